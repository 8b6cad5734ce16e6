/*
 * Shows a RifiutoConferimentoFiltrato as two capitalized descriptions, one for the rifiuto and one
 * for the conferimento, plus an optional icon. The constructor inflates the caller's layout, and
 * setupCell caches the two text views and the image view. setItem stores the item and runs
 * updateView, which fills both texts and then sets the image's visibility.
 */
package it.datamove.differenziatigenova.Cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import it.datamove.differenziatigenova.R;
import it.datamove.differenziatigenova.objects.RifiutoConferimentoFiltrato;
import it.knack.utils.StringUtils;

public class CellRifiutoConferimentoFiltrato extends LinearLayout {

    private static final String TAG = "CellRifiutoConferimentoFiltrato";

    Context mContext;
    int mLayout;

    private TextView mDescrizioneRifiuto;
    private TextView mDescrizioneConferimento;
    private ImageView mImage;

    private RifiutoConferimentoFiltrato mItem;

    public CellRifiutoConferimentoFiltrato(Context context, AttributeSet attrs, int layout) {
        super(context, attrs);
        this.mContext = context;
        this.mLayout = layout;

        setupCell();
    }

    private void setupCell() {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(mLayout, this, true);

        this.mDescrizioneRifiuto = (TextView) this.findViewById(R.id.descrizioneRifiuto);
        this.mDescrizioneConferimento = (TextView) this.findViewById(R.id.descrizioneConferimento);
        this.mImage = (ImageView) this.findViewById(R.id.image);

    }

    public void setItem(RifiutoConferimentoFiltrato item){
        this.mItem = item;

        updateView();
    }

    public void updateView(){
        // Each description goes to its own text view, so the layout must contain both
        // descrizioneRifiuto and descrizioneConferimento. setupCell looks them up without a null
        // check.
        this.mDescrizioneRifiuto.setText(StringUtils.capitalize(mItem.getDescrizioneRifiuto()));
        this.mDescrizioneConferimento.setText(StringUtils.capitalize(mItem.getDescrizioneConferimento()));

        String url = mItem.getUrlIcona();
        // Visibility is decided by getUrlIcona alone. When that value is null or empty, the image
        // is GONE and takes no space in the row.
        if(TextUtils.isEmpty(url)) {
            mImage.setVisibility(GONE);
        }
        else {
            Glide.with(this.getContext()).load(mItem.getUrlIconaRifiuto()).centerInside().into(mImage);
            // Setting VISIBLE explicitly restores an image hidden for a previous item when setItem
            // is called again on this cell.
            mImage.setVisibility(VISIBLE);
        }
    }
}
