/*
 * Shows one reported issue as a row. The row holds the description and the status text, each with
 * a text prefix, a one-letter status badge whose colours depend on the numeric status, and the
 * issue date. setupCell inflates the layout passed to the constructor and caches the text views.
 * setItem stores the Avanzamento and calls updateView, which rewrites the views from it. The date
 * arrives as text and goes through the shared static parser before local formatting.
 */
package it.datamove.differenziatigenova.Cells;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.datamove.differenziatigenova.R;
import it.datamove.differenziatigenova.objects.Avanzamento;
import it.knack.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CellAvanzamento extends LinearLayout {

    private static final String TAG = "CellAvanzamento";

    private Avanzamento mItem;
    private TextView mDescrizione;
    private TextView mData;
    private TextView mTicketNumber;
    private TextView mStato;
    private TextView mStatoIcon;

    Context mContext;
    /**
     * Layout resource chosen by the caller; it must provide the descrizione, data, ticketNumber,
     * stato and statoIcon ids.
     */
    int mLayout;

    public CellAvanzamento(Context context, AttributeSet attrs, int layout)
    {
        super(context, attrs);
        mContext = context;
        mLayout = layout;

        setupCell();
    }

    private void setupCell()
    {
        LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(mLayout, this, true);

        mDescrizione = (TextView) findViewById(R.id.descrizione);
        mData = (TextView) findViewById(R.id.data);
        mTicketNumber = (TextView) findViewById(R.id.ticketNumber);

        mStato = (TextView) findViewById(R.id.stato);
        mStatoIcon = (TextView) findViewById(R.id.statoIcon);
    }

    public void setItem(Avanzamento item)
    {
        mItem = item;

        updateView();
    }

    /**
     * Shared by every cell and not thread safe, so parsing must stay on one thread.
     */
    static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    public void updateView()
    {
        mDescrizione.setText("Segnalazione: " + mItem.getDescrizione());

        mStato.setText("Stato: " + mItem.getStatoDescription());
        // The icon shows the status initial on a colour that depends on the status
        switch (mItem.getStato())
        {
            case 0:
                mStatoIcon.setTextColor(Color.BLACK);
                // The badge letter is the first character of the status description in upper case,
                // so on every branch that description must have at least one character.
                mStatoIcon.setText("" + mItem.getStatoDescription().toUpperCase().charAt(0));
                mStatoIcon.setBackgroundColor(0xFFFFD700);
                break;
            case 1:
                mStatoIcon.setTextColor(Color.WHITE);
                mStatoIcon.setText("" + mItem.getStatoDescription().toUpperCase().charAt(0));
                mStatoIcon.setBackgroundColor(0xFF008000);
                break;
            case 2:
                mStatoIcon.setTextColor(Color.WHITE);
                mStatoIcon.setText("" + mItem.getStatoDescription().toUpperCase().charAt(0));
                mStatoIcon.setBackgroundColor(Color.RED);
                break;
            case 3:
                mStatoIcon.setTextColor(Color.WHITE);
                mStatoIcon.setText("" + mItem.getStatoDescription().toUpperCase().charAt(0));
                mStatoIcon.setBackgroundColor(0xFF47679C);
                break;
            // Any status outside 0 to 3 gets black text on a transparent background.
            default:
                mStatoIcon.setTextColor(Color.BLACK);
                mStatoIcon.setText("" + mItem.getStatoDescription().toUpperCase().charAt(0));
                mStatoIcon.setBackgroundColor(Color.TRANSPARENT);
                break;
        }
        try {
            // A null date skips parsing and passes null on to the local formatter; non-null text
            // must match the yyyy-MM-dd'T'HH:mm:ss pattern of df.
            Date date = (mItem.getData() != null) ? df.parse(mItem.getData()) : null;
            mData.setText("Data: " + StringUtils.formatDateToLocal(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
