/*
 * Shows one news subscription as a row with a multi-line description and a remove button. The
 * remove listener is passed to the constructor, and setupCell wires the button to it before any
 * item exists. setItem builds one labelled line each for Cliente, Servizio and Categoria, sets the
 * text, and then calls updateView.
 */
package it.datamove.differenziatigenova.Cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.datamove.differenziatigenova.NewsSubscriptionRemoveListener;
import it.datamove.differenziatigenova.R;
import it.datamove.differenziatigenova.objects.NewsSubscription;

public class CellNewsSubscription extends LinearLayout {

    private static final String TAG = "CellNewsSubscription";

    Context mContext;
    int mLayout;

    private TextView mDescrizione;
    private ImageButton mButtonRemove;

    private NewsSubscription mItem;
    private NewsSubscriptionRemoveListener mRemoveListener;

    public CellNewsSubscription(Context context, AttributeSet attrs, int layout, NewsSubscriptionRemoveListener listener) {
        super(context, attrs);
        this.mContext = context;
        this.mLayout = layout;
        this.mRemoveListener = listener;

        setupCell();
    }

    private void setupCell() {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(mLayout, this, true);

        this.mDescrizione = (TextView) this.findViewById(R.id.descrizione);
        this.mButtonRemove = (ImageButton) this.findViewById(R.id.buttonRemove);

        // mItem is read when the button is pressed, not when the listener is attached. A click
        // therefore reports whatever setItem stored last, and null if setItem was never called.
        this.mButtonRemove.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mRemoveListener != null)
                {
                    mRemoveListener.onNewsSubscriptionRemove(mItem);
                }
            }
        });
    }

    public void setItem(NewsSubscription item){

        this.mItem = item;

        String text = "";
        // A null or empty field is shown as "-", so all three labels always appear. For example,
        // Cliente "" and Servizio "X" give "Cliente: -" and "Servizio: X".
        text += "Cliente: " + (mItem.Cliente == null || mItem.Cliente.length() == 0? "-":mItem.Cliente) + "\n";
        text += "Servizio: " + (mItem.Servizio == null || mItem.Servizio.length() == 0? "-":mItem.Servizio) + "\n";
        text += "Categoria: " + (mItem.Categoria == null || mItem.Categoria.length() == 0? "-":mItem.Categoria) + "\n";

        // trim removes the newline after the Categoria line, so the text view ends without a blank
        // line.
        this.mDescrizione.setText(text.trim());

        updateView();
    }

    public void updateView(){
    }
}
