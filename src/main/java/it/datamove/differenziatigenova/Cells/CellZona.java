/*
 * Shows the description of a Zona record in a row. Either constructor inflates a layout, cell_zona
 * by default or the caller's own, and setupCell caches the descrizione text view. setItem stores
 * the record and sets the text through updateView. setOdd only records a flag on the cell.
 */
package it.datamove.differenziatigenova.Cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.datamove.differenziatigenova.R;
import it.datamove.differenziatigenova.RealmObjects.Zona;

public class CellZona extends LinearLayout {

    private static final String TAG = "CellZona";

    Context mContext;
    /**
     * The two-argument constructor inflates this default. Passing a layout to the other
     * constructor replaces it before setupCell runs.
     */
    int mLayout = R.layout.cell_zona;

    private TextView mDescrizione;
    boolean mIsOdd = false;

    private Zona mItem;

    public CellZona(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        setupCell();
    }

    public CellZona(Context context, AttributeSet attrs, int layout) {
        super(context, attrs);
        this.mContext = context;
        this.mLayout = layout;

        setupCell();
    }

    private void setupCell() {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(mLayout, this, true);

        // Unlike the text-only cells, this one does not look up or hide an image view, so the
        // layout needs only a descrizione view.
        this.mDescrizione = (TextView) this.findViewById(R.id.descrizione);
    }

    public void setItem(Zona item){
        this.mItem = item;
        updateView();
    }

    public void setOdd(boolean isOdd) {
        this.mIsOdd = isOdd;
    }

    public void updateView(){
        this.mDescrizione.setText(mItem.getDescrizione());
    }
}
