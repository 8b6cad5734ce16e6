/*
 * Shows a Conferimento as a row with its description and an optional icon loaded from a URL with
 * Glide. setupCell inflates the caller's layout and caches both views; setItem stores the item and
 * calls updateView.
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
import it.datamove.differenziatigenova.RealmObjects.Conferimento;

public class CellConferimento extends LinearLayout {

    private static final String TAG = "CellConferimento";

    private Conferimento mItem;
    private TextView mDescrizione;
    private ImageView mImage;

    Context mContext;
    int mLayout;

    public CellConferimento(Context context, AttributeSet attrs, int layout)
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

        mDescrizione = (TextView) findViewById(R.id.descrizione);
        mImage = (ImageView) findViewById(R.id.image);
    }

    public void setItem(Conferimento item)
    {
        mItem = item;

        updateView();
    }

    public void updateView()
    {
        mDescrizione.setText(mItem.getDescrizione());
        String url = mItem.getUrlIcona();
        // A null or empty URL hides the icon; TextUtils.isEmpty covers both.
        if (TextUtils.isEmpty(url)) {
            mImage.setVisibility(GONE);
        } else {
            // Glide loads into mImage, scaled with centerInside to fit within the view. The view
            // is then made visible again, in case an earlier item had hidden it.
            Glide.with(getContext()).load(url).centerInside().into(mImage);
            mImage.setVisibility(VISIBLE);
        }
    }
}
