/*
 * Renders one calendar day as a row with day number, weekday, a month header and the collection
 * services chosen by the user. Services are kept only if they are in selectedServices. A cell made
 * with the three-argument constructor keeps the empty default list, so it shows no entries and
 * hides its description container. Either setItem stores the CalendarioGiorno and calls
 * updateView. updateView parses the date text, decides the month header and rebuilds the child
 * rows from scratch.
 */
package it.datamove.differenziatigenova.Cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.datamove.differenziatigenova.R;
import it.datamove.differenziatigenova.objects.CalendarioGiorno;
import it.datamove.differenziatigenova.objects.CalendarioGiornoSingolo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CellCalendarioGiorno extends LinearLayout {

    private static final String TAG = "CellCalendarioGiorno";

    private CalendarioGiorno mItem;
    private TextView mGiorno;
    private TextView mGiornoSett;
    private TextView mMese;
    private LinearLayout mDescrizione;
    private LinearLayout mDescrizioneContainer;

    /**
     * When a list is given, the field holds that list itself and not a copy, so later changes the
     * caller makes to it affect the next updateView.
     */
    private ArrayList<String> selectedServices = new ArrayList<>();
    Context mContext;
    int mLayout;

    public CellCalendarioGiorno(Context context, AttributeSet attrs, int layout)
    {
        super(context, attrs);
        mContext = context;
        mLayout = layout;

        setupCell();
    }

    public CellCalendarioGiorno(Context context, AttributeSet attrs, int layout, ArrayList<String> selectedItemsKey)
    {
        super(context, attrs);
        mContext = context;
        mLayout = layout;
        selectedServices = selectedItemsKey;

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

    public void setItem(CalendarioGiorno item)
    {
        mItem = item;

        // Uses -1 as the position, so only the first day of a month shows the month header.
        updateView(-1);
    }

    /**
     * Shared static formatters; the weekday and month names they write follow the default locale.
     */
    static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss");
    static SimpleDateFormat dfOutDay = new SimpleDateFormat("dd");
    static SimpleDateFormat dfOutDayofWeek = new SimpleDateFormat("EEE");
    static SimpleDateFormat dfOutMonthofWeek = new SimpleDateFormat("MMMM");

    public void updateView(int rowPosition)
    {
        try {
            Date date = df.parse(this.mItem.data);

            String day = dfOutDay.format(date);
            String dayofWeek = dfOutDayofWeek.format(date);
            String month = dfOutMonthofWeek.format(date);

            mGiorno.setText(day);
            mGiornoSett.setText(dayofWeek);
            mMese.setText(month.toUpperCase());

            // The header appears when the formatted day is "01" or the row is first in the list.
            // For example, day "15" at position 0 shows it, and day "15" at position 3 does not.
            if (day.equals("01") || rowPosition == 0) {
                findViewById(R.id.month_header).setVisibility(View.VISIBLE);
            }
            else{
                findViewById(R.id.month_header).setVisibility(View.GONE);
            }

            // Earlier children are cleared because the loop below only appends.
            mDescrizione.removeAllViews();
            View subView;

            for( CalendarioGiornoSingolo giorno : mItem.calendariSingoli ) {

                // Membership uses equals on the Servizio text, so matching is case-sensitive.
                if (selectedServices.contains(giorno.Servizio)) {
                    subView = LayoutInflater.from(mContext).inflate(R.layout.inc_cell_calendario, null);
                    TextView txtServizio = subView.findViewById(R.id.servizio);
                    TextView txtOrario = subView.findViewById(R.id.orario);

                    txtServizio.setText(giorno.Servizio);

                    // A non-empty street-specific time wins over the general Orario; a null or
                    // empty one falls back to Orario.
                    if (giorno.OrarioSullaVia != null && !giorno.OrarioSullaVia.isEmpty()){
                        txtOrario.setText(giorno.OrarioSullaVia);
                    }
                    else{
                        txtOrario.setText(giorno.Orario);
                    }
                    // The separator hides only for the entry equal to the last one in the full
                    // list. If that last entry is filtered out, the last row shown keeps its
                    // separator.
                    if(giorno.equals(mItem.calendariSingoli.get(mItem.calendariSingoli.size()-1))){
                        subView.findViewById(R.id.separator).setVisibility(GONE);
                    }
                    else{
                        subView.findViewById(R.id.separator).setVisibility(VISIBLE);
                    }
                    mDescrizione.addView(subView);
                }
            }
            if (mDescrizione.getChildCount() == 0) {
            mDescrizioneContainer.setVisibility(GONE);
            } else {
            mDescrizioneContainer.setVisibility(VISIBLE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes rowPosition on, so the first row always shows its month header.
     */
    public void setItem(CalendarioGiorno item, int rowPosition)
    {
        mItem = item;

        updateView(rowPosition);
    }
}
