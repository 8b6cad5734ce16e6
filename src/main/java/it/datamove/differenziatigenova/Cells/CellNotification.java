/*
 * Shows one notification-history entry as a date and a message text. The constructor inflates the
 * caller's layout, and setupCell caches both text views. setItem stores the entry and calls
 * updateView. updateView parses the Data timestamp with a formatter shared by every instance and
 * shows it in the device's default date style.
 */
package it.datamove.differenziatigenova.Cells;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.datamove.differenziatigenova.R;
import it.datamove.differenziatigenova.objects.NotificationHistory;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CellNotification extends LinearLayout {

    private static final String TAG = "CellNotification";

    Context mContext;
    int mLayout;

    private TextView mData;
    private TextView mTesto;

    private NotificationHistory mItem;

    public CellNotification(Context context, AttributeSet attrs, int layout) {
        super(context, attrs);
        this.mContext = context;
        this.mLayout = layout;

        setupCell();
    }

    private void setupCell() {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(mLayout, this, true);

        this.mData = (TextView) this.findViewById(R.id.data);
        this.mTesto = (TextView) this.findViewById(R.id.testo);
    }

    public void setItem(NotificationHistory item){
        this.mItem = item;

        updateView();
    }

    @SuppressLint("SimpleDateFormat")
    static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss");

    public void updateView(){
        try {
            // When Data does not match the pattern, ParseException skips both setters, so neither
            // the date nor the message is updated. The exception is only printed.
            Date data = df.parse(mItem.Data);
            String sData = DateFormat.getDateInstance().format(data);

            this.mData.setText(sData);
            this.mTesto.setText(mItem.Testo);

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
