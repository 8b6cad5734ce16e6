/*
 * Shows a plain string as the title of a row whose layout the caller chooses. The constructor
 * inflates that layout and caches the titolo view. setItem stores the string and copies it into
 * that view through updateView.
 */
package it.datamove.differenziatigenova.Cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.datamove.differenziatigenova.R;

public class CellOpzione extends LinearLayout {

    private static final String TAG = "CellOpzione";

    Context mContext;
    int mLayout;

    private TextView mTitolo;

    private String mItem;

    public CellOpzione(Context context, AttributeSet attrs, int layout) {
        super(context, attrs);
        this.mContext = context;
        this.mLayout = layout;

        setupCell();
    }

    private void setupCell() {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(mLayout, this, true);

        this.mTitolo = (TextView) this.findViewById(R.id.titolo);
    }

    /**
     * Must follow construction, because updateView writes into the mTitolo found by setupCell.
     */
    public void setItem(String item){
        this.mItem = item;
        updateView();
    }

    public void updateView(){
        this.mTitolo.setText(mItem);
    }
}
