/*
 * Inflates a row layout into this LinearLayout, caches its description, street and phone text
 * views, and fills them from an Area passed to setItem. The public fromLocation flag changes which
 * description is shown. setItem redraws at once, so the flag must be set before setItem.
 */
package it.datamove.differenziatigenova.Cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.realm.RealmList;
import it.datamove.differenziatigenova.R;
import it.datamove.differenziatigenova.RealmObjects.Area;
import it.datamove.differenziatigenova.RealmObjects.Contenitore;

public class CellArea extends LinearLayout {

    private static final String TAG = "CellArea";

    private Area mItem;
    private TextView mDescrizione;
    private TextView mVia;
    private TextView mTelefono;

    boolean mIsOdd = false;
    Context mContext;
    /**
     * Default layout for the two-argument constructor; the three-argument constructor replaces it
     * before setupCell inflates it.
     */
    int mLayout = R.layout.cell_cliente;

    public boolean fromLocation;

    public CellArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        setupCell();
    }

    public CellArea(Context context, AttributeSet attrs, int layout) {
        super(context, attrs);
        mContext = context;
        mLayout = layout;

        setupCell();
    }

    /**
     * Runs from each constructor once mLayout is settled; the layout must contain the descrizione,
     * via and telefono ids, or findViewById leaves the fields null.
     */
    private void setupCell() {
        LayoutInflater inflater = (LayoutInflater)
        mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(mLayout, this, true);

        mDescrizione = (TextView) findViewById(R.id.descrizione);
        mVia = (TextView) findViewById(R.id.via);
        mTelefono = (TextView) findViewById(R.id.telefono);
    }

    public void setItem(Area item) {
        mItem = item;

        updateView();
    }

    public void setOdd(boolean odd) {
        mIsOdd = odd;
    }

    public void updateView() {
        // When listed by location, type 1 areas show the description of their first container
        if (fromLocation && mItem.getIDTipologia() == 1) {
            // Only the first container is read, so on this path the area must have at least one.
            RealmList<Contenitore> contenitori = mItem.getContenitori();
            mDescrizione.setText(contenitori.get(0).getDescrizione());
        } else {
            mDescrizione.setText(mItem.getDescrizione());
        }

        mVia.setText(mItem.getVia());

        // Hides the phone row for a null or empty number and shows it otherwise, so a second
        // setItem never keeps the earlier visibility.
        mTelefono.setVisibility(mItem.getTelefono() == null || mItem.getTelefono().isEmpty() ? GONE : VISIBLE);
        mTelefono.setText(mItem.getTelefono());
    }
}
