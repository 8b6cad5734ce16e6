/*
 * Shows one service subscription as a row with a description and a remove button. The listener is
 * passed to the constructor, and setupCell wires the button to it right after inflating the
 * caller's layout. setItem stores the subscription, and updateView shows it through its toString.
 */
package it.datamove.differenziatigenova.Cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.datamove.differenziatigenova.R;
import it.datamove.differenziatigenova.ServizioSubscriptionRemoveListener;
import it.datamove.differenziatigenova.objects.ServizioSubscription;

public class CellServizioSubscription extends LinearLayout {

    private static final String TAG = "CellServizioSubscription";

    Context mContext;
    int mLayout;

    private TextView mDescrizione;
    private ImageButton mButtonRemove;

    private ServizioSubscription mItem;
    private ServizioSubscriptionRemoveListener mRemoveListener;

    public CellServizioSubscription(Context context, AttributeSet attrs, int layout, ServizioSubscriptionRemoveListener listener) {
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

        // The handler reads mItem at click time, so it reports the subscription most recently
        // passed to setItem. Before any setItem it passes null. Clicks do nothing when the
        // constructor was given a null listener.
        this.mButtonRemove.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mRemoveListener != null)
                {
                    mRemoveListener.onServizioSubscriptionRemove(mItem);
                }
            }
        });

    }

    public void setItem(ServizioSubscription item){
        this.mItem = item;

        updateView();
    }

    public void updateView(){
        // The row text is whatever ServizioSubscription.toString returns, so changing that method
        // changes what this row displays.
        this.mDescrizione.setText(mItem.toString());
    }
}
