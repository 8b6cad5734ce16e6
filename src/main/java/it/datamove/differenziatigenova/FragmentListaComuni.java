/*
 * Lists the clienti stored locally through DataManager, either all of them or the subset chosen
 * when the fragment is created with ingombranti set to true. A tap passes the chosen Cliente to
 * the hosting activity, which must implement ClienteSelectListener.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import it.datamove.differenziatigenova.Cells.CellCliente;
import it.datamove.differenziatigenova.RealmObjects.Cliente;

import java.util.List;

public class FragmentListaComuni extends Fragment implements AdapterView.OnItemClickListener {
    private ListView mList;
    private List<Cliente> mClienti;

    private AdapterClienti mAdapter;

    /**
     * Sets no arguments, so onViewCreated takes the branch that reads every cliente.
     */
    public static FragmentListaComuni newInstance() {
        return new FragmentListaComuni();
    }

    /**
     * With servizioIngombranti true, lists only the clienti that offer the bulky-waste service.
     */
    public static Fragment newInstance(boolean servizioIngombranti) {
        Fragment f = new FragmentListaComuni();
        Bundle args = new Bundle();
        args.putBoolean("ingombranti", servizioIngombranti);
        f.setArguments(args);
        return f;
    }

    public FragmentListaComuni() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_lista_comuni, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText("Seleziona il tuo comune");

        mList = (ListView) view.findViewById(R.id.list);

        // getArguments is null when the fragment comes from the no-argument newInstance, and a
        // missing key reads as false; both cases pick the unfiltered readAllClienti.
        this.mClienti = getArguments() != null && getArguments().getBoolean("ingombranti") ? DataManager.getInstance().readAllClienti(getActivity(), true) : DataManager.getInstance().readAllClienti(getActivity());

        this.mAdapter = new AdapterClienti(getActivity(), this.mClienti);

        mList.setAdapter(this.mAdapter);
        mList.setOnItemClickListener(this);
    }


    /**
     * The adapter wraps this same list, so the clicked position indexes it directly.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((ClienteSelectListener)getActivity()).onClienteChange(mClienti.get(position));
    }



    /**
     * Recycles convertView as a CellCliente and builds a new cell from cell_cliente only when none
     * is handed back.
     */
    private class AdapterClienti extends ArrayAdapter<Cliente> {

        private final Context mContext;
        private int mResource = R.layout.cell_cliente;

        public AdapterClienti(@NonNull Context context, @NonNull List<Cliente> objects) {
            super(context, R.layout.cell_cliente, objects);
            this.mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CellCliente cell = (CellCliente) convertView;
            if (cell == null) {
                cell = new CellCliente(mContext, null, mResource);
            }

            cell.setItem(getItem(position));

            return cell;
        }
    }

}
