/*
 * Shows the Descrizione of a Servizio, capitalized, as a text-only row in a caller-chosen layout.
 * The constructor inflates the layout, and setupCell hides its image and caches the text view.
 * setItem stores the item and updates the text through updateView.
 */
package it.datamove.differenziatigenova.Cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.datamove.differenziatigenova.R;
import it.datamove.differenziatigenova.objects.Servizio;
import it.knack.utils.StringUtils;

public class CellServizio extends LinearLayout {

    private static final String TAG = "CellServizio";

    Context mContext;
    int mLayout;

    private TextView mDescrizione;

    private Servizio mItem;

    public CellServizio(Context context, AttributeSet attrs, int layout) {
        super(context, attrs);
        this.mContext = context;
        this.mLayout = layout;

        setupCell();
    }

    private void setupCell() {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(mLayout, this, true);

        // The layout must contain a view with id image, because this call uses the lookup result
        // without a null check. GONE removes it from the row's layout.
        this.findViewById(R.id.image).setVisibility(GONE);
        this.mDescrizione = (TextView) this.findViewById(R.id.descrizione);

    }

    public void setItem(Servizio item){
        this.mItem = item;

        updateView();
    }

    public void updateView(){
        this.mDescrizione.setText(StringUtils.capitalize(mItem.Descrizione));
    }
}
