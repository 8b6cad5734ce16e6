/*
 * Shows a fixed list of four option labels and passes the position of the tapped row to the
 * activity's OpzioneSelectListener.onOpzioneChange. Positions 0 to 3 follow the order the labels
 * are added, so reordering them changes which option the activity receives. The inner adapter
 * draws each row as a CellOpzione, reusing recycled rows when the list offers them.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import it.datamove.differenziatigenova.Cells.CellOpzione;

import java.util.ArrayList;
import java.util.List;

public class FragmentOpzioni extends Fragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "FragmentOpzioni";

    private ListView mList;
    private List<String> mOpzioni;
    private AdapterOpzioni mAdapter;

    public static Fragment newInstance()
    {
        return new FragmentOpzioni();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lista_opzioni, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mList = (ListView)view.findViewById(R.id.list);

        // The insertion order fixes each label's position, and that position is all the activity
        // receives.
        mOpzioni = new ArrayList<String>();
        mOpzioni.add("Profilo utente");
        mOpzioni.add("Sottoscrizioni news");
        mOpzioni.add("Notifiche ricevute");
        mOpzioni.add("Notifiche servizi");

        mAdapter = new AdapterOpzioni(getActivity(), R.layout.cell_opzione, mOpzioni);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
    }

    /**
     * The activity must implement OpzioneSelectListener, or this cast throws a ClassCastException
     * on the first tap.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((OpzioneSelectListener)getActivity()).onOpzioneChange(position);
    }

    private class AdapterOpzioni extends ArrayAdapter<String>
    {
        private int mResource;
        private final Context mContext;

        public AdapterOpzioni(@NonNull Context context, int resource, @NonNull List<String> objects) {
            super(context, resource, objects);
            mResource = resource;
            mContext = context;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

            // A recycled view always comes from this adapter and so is a CellOpzione; a new cell
            // is built only when there is none to reuse.
            CellOpzione v = (CellOpzione)convertView;
            if(v == null)
            {
                v = new CellOpzione(mContext, null, mResource);
            }

            // The label is set on every call, because a reused cell still shows the text of an
            // earlier position.
            v.setItem(getItem(position));

            return v;
        }
    }
}
