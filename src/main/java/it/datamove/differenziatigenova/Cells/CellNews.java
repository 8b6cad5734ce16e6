/*
 * Shows one news item as a list row with a date, a title, a body and an image. The constructor
 * inflates the caller's layout into this LinearLayout, and setupCell caches the four child views.
 * setItem then stores a News and calls updateView, which fills those views. The Data timestamp is
 * parsed with a formatter shared by every instance and shown in the device's default date style.
 * The first entry of Immagini, if there is one, is loaded through Glide.
 */
package it.datamove.differenziatigenova.Cells;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import it.datamove.differenziatigenova.R;
import it.datamove.differenziatigenova.objects.News;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CellNews extends LinearLayout {

    private static final String TAG = "CellNews";

    Context mContext;
    int mLayout;

    private TextView mData;
    private TextView mTitolo;
    private TextView mTesto;
    private ImageView mImage;

    private News mItem;

    public CellNews(Context context, AttributeSet attrs, int layout) {
        super(context, attrs);
        this.mContext = context;
        this.mLayout = layout;

        setupCell();
    }

    private void setupCell() {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true attaches the inflated hierarchy to this cell, so the findViewById calls
        // below search the new children.
        inflater.inflate(mLayout, this, true);

        this.mData = (TextView) this.findViewById(R.id.data);
        this.mTitolo = (TextView) this.findViewById(R.id.titolo);
        this.mTesto = (TextView) this.findViewById(R.id.testo);
        this.mImage = (ImageView) this.findViewById(R.id.image);
    }

    public void setItem(News item){
        this.mItem = item;

        updateView();
    }

    /**
     * Static, so every CellNews row parses dates with this one formatter instance.
     */
    @SuppressLint("SimpleDateFormat")
    static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss");

    public void updateView(){
        try {
            // A Data value that does not match the pattern throws ParseException here, which skips
            // every setter below. The row then keeps whatever date, title, text and image it
            // showed before.
            Date data = df.parse(mItem.Data);
            String sData = DateFormat.getDateInstance().format(data);

            this.mData.setText(sData);
            this.mTitolo.setText(mItem.Titolo);
            this.mTesto.setText(mItem.Testo);

            // Only the first image is used. A null or empty list sets the launcher icon
            // explicitly, so calling setItem again on this cell never leaves an earlier picture
            // behind.
            if(mItem.Immagini != null && mItem.Immagini.size() > 0)
            {
                String url = mItem.Immagini.get(0).Url;
                Glide.with(this.getContext()).load(url)
                        .centerInside()
                        .placeholder(R.mipmap.ic_launcher)
                        .into(mImage);
            }
            else {
                this.mImage.setImageResource(R.mipmap.ic_launcher);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
