/*
 * Renders one calendar day as a row: day number, weekday, a month header that can be hidden, and a
 * list of stops filtered by service type. The constructor stores the layout, service type and
 * showMonth flag before inflating. Either setItem overload then replaces the item and calls
 * updateView. updateView parses the day's date text, fills the headers and rebuilds one
 * inc_cell_calendario child per matching entry. The position passed to updateView and showMonth
 * together decide whether the month header shows.
 */
package it.datamove.differenziatigenova.Cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.datamove.differenziatigenova.R;
import it.datamove.differenziatigenova.objects.CalendarioEcocarVanGiorno;
import it.datamove.differenziatigenova.objects.CalendarioEcocarVanGiornoSingolo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CellCalendarioEcocarVanGiorno extends LinearLayout {

    private static final String TAG = "CellCalendarioGiorno";

    private CalendarioEcocarVanGiorno mItem;
    private TextView mGiorno;
    private TextView mGiornoSett;
    private TextView mMese;
    private LinearLayout mDescrizione;
    private LinearLayout mDescrizioneContainer;

    Context mContext;
    int mLayout;

    private String serviceType;
    private boolean showMonth;

    public CellCalendarioEcocarVanGiorno(Context context, AttributeSet attrs, int layout, String serviceType, boolean showMonth)
    {
        super(context, attrs);
        mContext = context;
        mLayout = layout;
        this.serviceType = serviceType;
        this.showMonth = showMonth;

        setupCell();
    }

    private void setupCell()
    {
        LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(mLayout, this, true);

        mDescrizione = findViewById(R.id.descrizione);
        mDescrizioneContainer = findViewById(R.id.descr_container);

        mGiorno = findViewById(R.id.giorno);
        mGiornoSett = findViewById(R.id.giornoSett);

        mMese = findViewById(R.id.month_name);
    }


    /**
     * Passes -1 as the position, so the month header shows only when showMonth is true.
     */
    public void setItem(CalendarioEcocarVanGiorno item, int rowPosition, String serviceType,boolean showMonth)
    {
        mItem = item;
        this.showMonth = showMonth;
        this.serviceType = serviceType;
        updateView(-1);
    }

    /**
     * Shared static formatters: df reads the day's date text, and the others write the day of
     * month, the weekday name and the month with the year, all in the default locale.
     */
    static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss");
    static SimpleDateFormat dfOutDay = new SimpleDateFormat("dd");
    static SimpleDateFormat dfOutDayofWeek = new SimpleDateFormat("EEE");
    static SimpleDateFormat dfOutMonthofWeek = new SimpleDateFormat("MMMM yyyy");

    public void updateView(int position)
    {

        try {
            Date date = df.parse(this.mItem.data);

            String day = dfOutDay.format(date);
            String dayofWeek = dfOutDayofWeek.format(date);
            String monthofWeek = dfOutMonthofWeek.format(date);


            mGiorno.setText(day);
            mGiornoSett.setText(dayofWeek);
            mMese.setText(monthofWeek.toUpperCase());
            // Example: with showMonth false, position 0 shows the header and position 5 hides it.
            if (showMonth||position==0) {
                findViewById(R.id.month_header).setVisibility(View.VISIBLE);
            }
            else{
                findViewById(R.id.month_header).setVisibility(View.GONE);
            }

            // Children from a previous item are cleared first, since the loop below only adds.
            mDescrizione.removeAllViews();
            View subView;

            for( CalendarioEcocarVanGiornoSingolo giorno : mItem.calendariSingoli ) {

                // Matching ignores case on the Tipo field, and serviceType must be non-null
                // because it is the receiver of the call.
                if (this.serviceType.equalsIgnoreCase(giorno.Tipo)) {
                    subView = LayoutInflater.from(mContext).inflate(R.layout.inc_cell_calendario, null);
                    TextView txtServizio = subView.findViewById(R.id.servizio);
                    TextView txtOrario = subView.findViewById(R.id.orario);

                    txtServizio.setText(giorno.Via);
                    // Shows the time window as start and end joined by " - ", e.g. 08:00 and 10:00
                    // become "08:00 - 10:00".
                    txtOrario.setText(String.format("%s - %s",giorno.Dalle,giorno.Alle));

                    // The separator is hidden only for the entry equal, by equals, to the last
                    // element of the full list. If the filter drops that element, the last row
                    // shown keeps its separator.
                    if(giorno.equals(mItem.calendariSingoli.get(mItem.calendariSingoli.size()-1))){
                        subView.findViewById(R.id.separator).setVisibility(GONE);
                    }
                    else{
                        subView.findViewById(R.id.separator).setVisibility(VISIBLE);
                    }

                    mDescrizione.addView(subView);
                }
            }
            // With no matching entry the whole description container is hidden, leaving just the
            // date.
            if (mDescrizione.getChildCount() == 0) {
                mDescrizioneContainer.setVisibility(GONE);

            } else
                mDescrizioneContainer.setVisibility(VISIBLE);

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the showMonth value from the constructor or an earlier call and passes rowPosition
     * through, so the first row also gets the month header.
     */
    public void setItem(CalendarioEcocarVanGiorno item, int rowPosition, String serviceType)
    {
        mItem = item;
        this.serviceType = serviceType;
        updateView(rowPosition);
    }


}
