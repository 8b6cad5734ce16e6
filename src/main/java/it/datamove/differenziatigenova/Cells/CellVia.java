/*
 * Shows the name of a Via record as a text-only row. Either constructor inflates a layout,
 * cell_rifiuto by default or the caller's own. setupCell then hides the layout's image view and
 * caches the descrizione view. setItem stores the record and sets its name through updateView.
 */
package it.datamove.differenziatigenova.Cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.datamove.differenziatigenova.R;
import it.datamove.differenziatigenova.RealmObjects.Via;

public class CellVia extends LinearLayout {

    private static final String TAG = "CellVia";

    Context mContext;
    /**
     * The two-argument constructor keeps this default. The three-argument constructor overwrites
     * it before setupCell runs, because field initializers complete before the constructor body.
     */
    int mLayout = R.layout.cell_rifiuto;

    private TextView mDescrizione;
    boolean mIsOdd = false;

    private Via mItem;

    public CellVia(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        setupCell();
    }

    public CellVia(Context context, AttributeSet attrs, int layout) {
        super(context, attrs);
        this.mContext = context;
        this.mLayout = layout;

        setupCell();
    }

    private void setupCell() {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(mLayout, this, true);

        // Any layout used here must include a view with id image, since its visibility is set
        // without a null check. GONE makes the row show only the name.
        this.findViewById(R.id.image).setVisibility(GONE);
        this.mDescrizione = (TextView) this.findViewById(R.id.descrizione);
    }

    public void setItem(Via item){
        this.mItem = item;

        updateView();
    }

    public void setOdd(boolean isOdd) {
        this.mIsOdd = isOdd;
    }

    public void updateView(){
        this.mDescrizione.setText(mItem.getNome());
    }
}
