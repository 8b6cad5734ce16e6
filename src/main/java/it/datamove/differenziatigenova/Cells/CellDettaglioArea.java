/*
 * Shows one section of an area's detail page: a title, a description and, for the Periodo type, a
 * time text. updateView sets the description first. The DettaglioArea's mTipoDettaglio then picks
 * the title text, the description style and whether the time view shows.
 */
package it.datamove.differenziatigenova.Cells;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.datamove.differenziatigenova.DettaglioArea;
import it.datamove.differenziatigenova.R;

public class CellDettaglioArea extends LinearLayout {

    private static final String TAG = "CellDettaglioArea";

    private DettaglioArea mItem;
    private TextView mTitolo;
    private TextView mDescrizione;
    private TextView mOrario;

    Context mContext;
    int mLayout;

    public CellDettaglioArea(Context context, AttributeSet attrs, int layout)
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

        mTitolo = (TextView) findViewById(R.id.titolo);
        mDescrizione = (TextView) findViewById(R.id.descrizione);
        mOrario = (TextView) findViewById(R.id.orario);
    }

    public void setItem(DettaglioArea item)
    {
        mItem = item;

        updateView();
    }

    public void updateView()
    {
        mDescrizione.setText(mItem.mDescrizione);

        // Styles are set in each case because they stay on the view between updates. Only Note
        // sets the description visible; the other cases leave its visibility as it was.
        switch (mItem.mTipoDettaglio) {
            case Rifiuti:
                mTitolo.setText("Rifiuti conferibili");
                // A null typeface with a style keeps the default family and applies only the
                // style.
                mDescrizione.setTypeface(null, Typeface.ITALIC);
                mOrario.setVisibility(GONE);
                break;
            case Dettaglio:
                mTitolo.setText("Indirizzi");
                mDescrizione.setTypeface(null, Typeface.NORMAL);
                mOrario.setVisibility(GONE);
                break;
            case Note:
                mTitolo.setText("Note");
                mDescrizione.setTypeface(null, Typeface.NORMAL);
                mDescrizione.setVisibility(VISIBLE);
                mOrario.setVisibility(GONE);
                break;
            case Periodo:
                mTitolo.setText("Orari");
                mOrario.setVisibility(VISIBLE);
                // On Periodo the time text is trimmed, so mOrario must be non-null for this type.
                mOrario.setText(mItem.mOrario.trim());
                mDescrizione.setTypeface(null, Typeface.BOLD);
                break;
        }
    }
}
