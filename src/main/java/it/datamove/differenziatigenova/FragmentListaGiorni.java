/*
 * Lists the last few calendar days, ending today, and reports the tapped day to the host activity,
 * which must implement GiornoSelectListener. The number of days comes from the giorni argument.
 * getDays builds the dates once when the view is created, and adapter positions index straight
 * into that list.
 */
package it.datamove.differenziatigenova;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import it.datamove.differenziatigenova.Cells.CellGiorno;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FragmentListaGiorni extends Fragment implements AdapterView.OnItemClickListener {

    private ListView mList;
    private AdapterDates mAdapter;
    private List<Date> mDates;
    private int mDays;

    public static Fragment newInstance(int days) {
        FragmentListaGiorni f = new FragmentListaGiorni();
        Bundle args = new Bundle();
        args.putInt("giorni", days);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses 4 days when the argument is missing.
        mDays = getArguments().getInt("giorni", 4);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lista_aree, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText("Seleziona la data");
        mList = (ListView) view.findViewById(R.id.list);

        mDates = getDays();
        mAdapter = new AdapterDates(getActivity(), mDates);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
    }

    /**
     * Steps back mDays days, then forward one day at a time, so the list runs oldest first and
     * ends with today at the current time of day. With mDays = 4 and today the 10th, the calendar
     * starts on the 6th and the list holds the 7th, 8th, 9th and 10th. An mDays of 0 gives an
     * empty list.
     */
    private List<Date> getDays() {
        ArrayList<Date> list = new ArrayList<Date>();
        Calendar c;
        c = Calendar.getInstance();
        c.add(Calendar.DATE, -mDays);
        for(int i = 0; i < mDays; i++) {
            c.add(Calendar.DATE, 1);
            // getTime returns a new Date on each call, so later add calls do not change the
            // entries already stored.
            list.add(c.getTime());
        }
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((GiornoSelectListener)getActivity()).onGiornoChange(mDates.get(position));
    }

    /**
     * Rows are CellGiorno views built with the cell_rifiuto layout, reusing convertView when one
     * is given.
     */
    private class AdapterDates extends ArrayAdapter<Date> {

        private final Context mContext;
        private int mResource = R.layout.cell_rifiuto;

        public AdapterDates(Context context, List<Date> items) {
            super(context, R.layout.cell_rifiuto, items);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CellGiorno view = (CellGiorno) convertView;
            if(view == null) {
                view = new CellGiorno(mContext, null, mResource);
            }
            view.setItem(getItem(position));
            return view;
        }
    }
}
