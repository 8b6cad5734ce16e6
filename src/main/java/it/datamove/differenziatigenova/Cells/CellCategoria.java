/*
 * Shows a news category as a single text row. The layout's image view is hidden once at setup.
 * Each setItem writes the category's Descrizione, capitalized by StringUtils.capitalize, into the
 * descrizione view.
 */
package it.datamove.differenziatigenova.Cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.datamove.differenziatigenova.R;
import it.datamove.differenziatigenova.objects.NewsCategory;
import it.knack.utils.StringUtils;

public class CellCategoria extends LinearLayout {

    private static final String TAG = "CellCategoria";

    private NewsCategory mItem;
    private TextView mDescrizione;

    Context mContext;
    int mLayout;

    public CellCategoria(Context context, AttributeSet attrs, int layout)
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

        // The layout given must contain an image id, since the lookup result is used without a
        // check; no method here shows it again.
        View iv = findViewById(R.id.image);
        iv.setVisibility(GONE);

        mDescrizione = (TextView) findViewById(R.id.descrizione);
    }

    public void setItem(NewsCategory item)
    {
        mItem = item;

        updateView();
    }

    public void updateView()
    {
        mDescrizione.setText(StringUtils.capitalize(mItem.Descrizione));
    }
}
