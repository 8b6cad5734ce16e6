/*
 * Shows a SezioneZona as a row with a title and an icon, in a layout chosen by the caller. The
 * constructor inflates that layout, and setupCell caches the text and image views. setItem stores
 * the item and copies its title and icon into those views through updateView.
 */
package it.datamove.differenziatigenova.Cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.datamove.differenziatigenova.R;
import it.datamove.differenziatigenova.SezioneZona;

public class CellSezioneZona extends LinearLayout {

    private static final String TAG = "CellSezioneZona";

    Context mContext;
    int mLayout;

    private TextView mTitolo;
    private ImageView mImage;

    private SezioneZona mItem;

    public CellSezioneZona(Context context, AttributeSet attrs, int layout) {
        super(context, attrs);
        this.mContext = context;
        this.mLayout = layout;

        setupCell();
    }

    private void setupCell() {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(mLayout, this, true);

        this.mTitolo = (TextView) this.findViewById(R.id.titolo);
        this.mImage = (ImageView) this.findViewById(R.id.image);
    }

    public void setItem(SezioneZona item){
        this.mItem = item;
        updateView();
    }

    public void updateView(){
        this.mTitolo.setText(mItem.title);
        // icon is passed to setImageResource, so it has to be a drawable resource id that exists
        // in the app.
        this.mImage.setImageResource(mItem.icon);
    }
}
