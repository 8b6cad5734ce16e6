/*
 * Shows a single Date as one text row. Setup hides the layout's image view, and each setItem
 * writes the date, formatted by StringUtils.formatDateToLocal, into the descrizione view.
 */
package it.datamove.differenziatigenova.Cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.datamove.differenziatigenova.R;
import it.knack.utils.StringUtils;

import java.util.Date;

public class CellGiorno extends LinearLayout {

    private static final String TAG = "CellGiorno";

    private Date mItem;
    private TextView mDescrizione;

    Context mContext;
    int mLayout;

    public CellGiorno(Context context, AttributeSet attrs, int layout)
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

        // The layout passed in must contain an image id, since the result of findViewById is used
        // without a null check.
        View iv = findViewById(R.id.image);
        iv.setVisibility(GONE);

        mDescrizione = (TextView) findViewById(R.id.descrizione);
    }

    public void setItem(Date item)
    {
        mItem = item;

        updateView();
    }

    public void updateView()
    {
        // Redraws from the stored Date, so calling it again after that object changes shows the
        // new value.
        mDescrizione.setText(StringUtils.formatDateToLocal(mItem));
    }
}
