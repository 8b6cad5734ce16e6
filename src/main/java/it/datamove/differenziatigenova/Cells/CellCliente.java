/*
 * Shows a Cliente as one text row holding its ragione sociale, placed in the layout's descrizione
 * view. Either constructor inflates the layout, so the cell is ready before setItem, which redraws
 * at once.
 */
package it.datamove.differenziatigenova.Cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.datamove.differenziatigenova.R;
import it.datamove.differenziatigenova.RealmObjects.Cliente;

public class CellCliente extends LinearLayout {

    private static final String TAG = "CellCliente";

    private Cliente mItem;
    private TextView mRagioneSociale;

    boolean mIsOdd = false;
    Context mContext;
    /**
     * Used by the two-argument constructor; the three-argument constructor overrides it before
     * inflation.
     */
    int mLayout = R.layout.cell_cliente;

    public CellCliente(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        setupCell();
    }

    public CellCliente(Context context, AttributeSet attrs, int layout) {
        super(context, attrs);
        mContext = context;
        mLayout = layout;

        setupCell();
    }

    private void setupCell() {
        LayoutInflater inflater = (LayoutInflater)
        mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(mLayout, this, true);

        // The company name goes into the view with id descrizione, so any layout used must define
        // that id.
        mRagioneSociale = (TextView) findViewById(R.id.descrizione);
    }

    public void setItem(Cliente item) {
        mItem = item;

        updateView();
    }

    public void setOdd(boolean odd) {
        mIsOdd = odd;
    }

    public void updateView() {
        mRagioneSociale.setText(mItem.getRagioneSociale());
    }
}
