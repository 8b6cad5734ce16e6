/*
 * Lists waste categories read from DataManager and hands the one the user taps to the host
 * activity. onViewCreated reads the list once and gives that same list to AdapterRifiuti, so list
 * positions match entries in mRifiuti. The host activity must implement RifiutoAreaSelectListener.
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

import it.datamove.differenziatigenova.Cells.CellRifiutoArea;
import it.datamove.differenziatigenova.RealmObjects.RifiutoArea;

import java.util.List;

public class FragmentListaRifiutiAree extends Fragment implements AdapterView.OnItemClickListener
{
    private ListView mList;

    private AdapterRifiuti mAdapter;
    private List<RifiutoArea> mRifiuti;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    public static Fragment newInstance()
    {
        return new FragmentListaRifiutiAree();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_lista_rifiuti, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        TextView title=(TextView) view.findViewById(R.id.title);
        // The text is set in code, so this layout's title stays the same no matter which fragment
        // inflates it.
        title.setText("Seleziona il tipo di rifiuto");

        mList = (ListView) view.findViewById(R.id.list);

        // Read synchronously while the view is being built; the same list object backs the
        // adapter, which is what onItemClick relies on.
        mRifiuti = DataManager.getInstance().readAllRifiutiAree(getActivity());
        mAdapter = new AdapterRifiuti(getActivity(), mRifiuti);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
    }

    /**
     * If the activity does not implement RifiutoAreaSelectListener, the cast throws
     * ClassCastException on the first tap.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        ((RifiutoAreaSelectListener)getActivity()).onRifiutoChange(mRifiuti.get(position));
    }

    /**
     * Shows each RifiutoArea in a CellRifiutoArea row built with the cell_rifiuto layout.
     */
    private class AdapterRifiuti extends ArrayAdapter<RifiutoArea>
    {
        private final Context mContext;
        private int mResource=R.layout.cell_rifiuto;

        public AdapterRifiuti(Context context, List<RifiutoArea> rifiuti)
        {
            super(context, R.layout.cell_rifiuto, rifiuti);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // convertView is reused when present; otherwise a new cell is created with mResource.
            CellRifiutoArea view = (CellRifiutoArea) convertView;
            if (view==null)
            {
                view=new CellRifiutoArea(mContext, null, mResource);
            }

            view.setItem(getItem(position));

            return view;
        }

    }
}
