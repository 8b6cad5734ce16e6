/*
 * Shows the description of a RifiutoArea record, capitalized, as a one-line row. Either
 * constructor inflates a layout and caches the descrizione view: the two-argument form uses
 * cell_rifiuto, the three-argument form uses the caller's layout. setItem stores the record and
 * refreshes the text through updateView.
 */
package it.datamove.differenziatigenova.Cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.datamove.differenziatigenova.R;
import it.datamove.differenziatigenova.RealmObjects.RifiutoArea;
import it.knack.utils.StringUtils;

public class CellRifiutoArea extends LinearLayout {

    private static final String TAG = "CellRifiutoArea";

    Context mContext;
    /**
     * This default is kept by the two-argument constructor. The three-argument constructor
     * overwrites it in its body, after field initializers have run and before setupCell inflates.
     */
    int mLayout = R.layout.cell_rifiuto;

    private TextView mDescrizione;

    private RifiutoArea mItem;

    public CellRifiutoArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        setupCell();
    }

    public CellRifiutoArea(Context context, AttributeSet attrs, int layout) {
        super(context, attrs);
        this.mContext = context;
        this.mLayout = layout;

        setupCell();
    }

    private void setupCell() {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(mLayout, this, true);

        this.mDescrizione = (TextView) this.findViewById(R.id.descrizione);

    }

    public void setItem(RifiutoArea item){
        this.mItem = item;

        updateView();
    }

    public void updateView(){
        // The text is passed through StringUtils.capitalize, so the row shows the record's
        // description in that form rather than exactly as stored.
        this.mDescrizione.setText(StringUtils.capitalize(mItem.getDescrizione()));
    }
}
