/*
 * Shows the description of a RifiutoContenitore record as a text-only row. Either constructor
 * inflates a layout, cell_rifiuto by default or the caller's own. setupCell then hides the
 * layout's image view and caches the descrizione view. setItem stores the record and sets the
 * capitalized description through updateView.
 */
package it.datamove.differenziatigenova.Cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.datamove.differenziatigenova.R;
import it.datamove.differenziatigenova.RealmObjects.RifiutoContenitore;
import it.knack.utils.StringUtils;

public class CellRifiutoContenitore extends LinearLayout {

    private static final String TAG = "CellRifiutoContenitore";

    Context mContext;
    /**
     * This default is kept by the two-argument constructor. The three-argument constructor
     * replaces it in its body, before setupCell inflates.
     */
    int mLayout = R.layout.cell_rifiuto;

    private TextView mDescrizione;

    private RifiutoContenitore mItem;

    public CellRifiutoContenitore(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        setupCell();
    }

    public CellRifiutoContenitore(Context context, AttributeSet attrs, int layout) {
        super(context, attrs);
        this.mContext = context;
        this.mLayout = layout;

        setupCell();
    }

    private void setupCell() {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(mLayout, this, true);

        // The image is hidden with GONE so the row shows only text. The result of findViewById is
        // used directly, so every layout given to this cell must contain a view with id image.
        this.findViewById(R.id.image).setVisibility(GONE);
        this.mDescrizione = (TextView) this.findViewById(R.id.descrizione);

    }

    public void setItem(RifiutoContenitore item){
        this.mItem = item;

        updateView();
    }

    public void updateView(){
        this.mDescrizione.setText(StringUtils.capitalize(mItem.getDescrizione()));
    }
}
