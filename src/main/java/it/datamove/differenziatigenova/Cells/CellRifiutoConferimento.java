/*
 * Shows a RifiutoConferimento record as a capitalized description plus an optional icon. The
 * constructor inflates the caller's layout, and setupCell caches the text and image views. setItem
 * stores the record and runs updateView, which sets the text and then decides whether the icon is
 * shown.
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
import it.datamove.differenziatigenova.RealmObjects.RifiutoConferimento;
import it.knack.utils.StringUtils;

public class CellRifiutoConferimento extends LinearLayout {

    private static final String TAG = "CellRifiutoConferimento";

    Context mContext;
    int mLayout;

    private TextView mDescrizione;
    private ImageView mImage;

    private RifiutoConferimento mItem;

    public CellRifiutoConferimento(Context context, AttributeSet attrs, int layout) {
        super(context, attrs);
        this.mContext = context;
        this.mLayout = layout;

        setupCell();
    }

    private void setupCell() {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(mLayout, this, true);

        this.mDescrizione = (TextView) this.findViewById(R.id.descrizione);
        this.mImage = (ImageView) this.findViewById(R.id.image);

    }

    public void setItem(RifiutoConferimento item){
        this.mItem = item;

        updateView();
    }

    public void updateView(){
        this.mDescrizione.setText(StringUtils.capitalize(mItem.getDescrizione()));

        String url = mItem.getUrlIcona();
        // A null or empty icon URL hides the image with GONE, so it takes no space in the row.
        // Otherwise Glide loads the URL, and the view is made VISIBLE again. That undoes a GONE
        // left by an earlier item when setItem is called again on this cell.
        if(TextUtils.isEmpty(url)) {
            mImage.setVisibility(GONE);
        }
        else {
            Glide.with(this.getContext()).load(url).centerInside().into(mImage);
            mImage.setVisibility(VISIBLE);
        }
    }
}
