/*
 * Shows the conferimenti of the client whose id arrives in the arguments, read through
 * DataManager, in a ListView. A search box in the options menu switches the list to a second
 * adapter, over a flat list of the rifiuti whose description matches the typed text, gathered from
 * every conferimento's admitted rifiuti. A tap on either list resolves to a Conferimento and
 * passes it to the hosting activity, which must implement ConferimentoSelectListener. The filtered
 * list is the same object the filtered adapter wraps, so filtering clears and refills it in place
 * and then calls notifyDataSetChanged.
 */
package it.datamove.differenziatigenova;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import it.datamove.differenziatigenova.Cells.CellConferimento;
import it.datamove.differenziatigenova.Cells.CellRifiutoConferimentoFiltrato;
import it.datamove.differenziatigenova.RealmObjects.Conferimento;
import it.datamove.differenziatigenova.RealmObjects.RifiutoConferimento;
import it.datamove.differenziatigenova.objects.RifiutoConferimentoFiltrato;

import java.util.ArrayList;
import java.util.List;

public class FragmentListaAnnuncioRifiuto extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Stores the client id under the key "IDC"; onCreate reads it back with that same key.
     */
    public static Fragment newInstance(int idCliente) {
        FragmentListaAnnuncioRifiuto f = new FragmentListaAnnuncioRifiuto();
        Bundle args = new Bundle();
        args.putInt("IDC", idCliente);
        f.setArguments(args);
        return f;
    }
    private ListView mList;
    private List<Conferimento> mConferimenti;
    private int mIDCliente;

    private List<RifiutoConferimentoFiltrato> mRifiutiConferimentiFiltrati;

    private AdapterConferimenti mAdapter;
    private AdapterRifiutiConferimentiFiltrati mAdapterFiltrato;

    public FragmentListaAnnuncioRifiuto() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set by newInstance; if the "IDC" key is absent the id becomes
        // -1.
        mIDCliente = getArguments().getInt("IDC", -1);
        // Without this call onCreateOptionsMenu is never invoked and the search action is not
        // added.
        setHasOptionsMenu(true);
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

        view.findViewById(R.id.title).setVisibility(View.GONE);
        mList = (ListView) view.findViewById(R.id.list);

        // The conferimenti are read once each time the view is created; filterRifiuti scans this
        // same list.
        this.mConferimenti = DataManager.getInstance().readConferimenti(getActivity(), mIDCliente);
        mAdapter = new AdapterConferimenti(getActivity(), R.layout.cell_conferimento, mConferimenti);
        // This list instance is handed to the filtered adapter, and filterRifiuti only clears and
        // refills it; assigning a new list here later would leave the adapter showing the old one.
        this.mRifiutiConferimentiFiltrati = new ArrayList<>();
        this.mAdapterFiltrato = new AdapterRifiutiConferimentiFiltrati(getActivity(), R.layout.cell_rifiuto_conferimento, this.mRifiutiConferimentiFiltrati);
        // The full list is shown first; the filtered adapter is attached only once a non-empty
        // query arrives.
        mList.setAdapter(mAdapter);

        mList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The attached adapter decides what position means: with the full list it indexes
        // mConferimenti directly, while with the filtered list it indexes
        // mRifiutiConferimentiFiltrati, whose rows keep only the modality id, so the Conferimento
        // is read again from DataManager.
        if (mList.getAdapter() == mAdapter) {
            ((ConferimentoSelectListener)getActivity()).onConferimentoChange(mConferimenti.get(position));
        } else if (mList.getAdapter() == mAdapterFiltrato) {

            int idModalitaConferimento = mRifiutiConferimentiFiltrati.get(position).getIDModalitaConferimento();
            Conferimento conferimento = DataManager.getInstance().readConferimento(getContext(), idModalitaConferimento);
            ((ConferimentoSelectListener)getActivity()).onConferimentoChange(conferimento);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_dovelobutto, menu);
        MenuItem itemSearch = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(itemSearch);
        // Both submit and every text change refilter, so results follow each keystroke; returning
        // false leaves the default SearchView handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                filterRifiuti(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterRifiuti(newText);
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search passes null, which filterRifiuti treats like an empty query,
                // restoring the full list.
                filterRifiuti(null);
                return false;
            }
        });
    }

    /**
     * Null or empty input empties the results and puts back the conferimenti adapter. Any other
     * input is lowercased and matched as a substring of each admitted rifiuto's lowercased
     * description; for example "Carta" becomes "carta" and matches "Carta da pacchi".
     */
    private void filterRifiuti(String query) {
        if (query == null || query.length() == 0) {
            this.mRifiutiConferimentiFiltrati.clear();
            // The adapter is swapped only when it differs, so repeated empty queries do not reset
            // the list.
            if (mList.getAdapter() != mAdapter) {
                mList.setAdapter(mAdapter);
            }
        } else {
            query = query.toLowerCase();
            if (mList.getAdapter() != mAdapterFiltrato) {
                mList.setAdapter(mAdapterFiltrato);
            }
            // Clearing before the scan keeps earlier results from piling up; a rifiuto admitted by
            // two conferimenti gives two rows, one for each.
            this.mRifiutiConferimentiFiltrati.clear();
            for (Conferimento conferimento: mConferimenti) {
                for (RifiutoConferimento rifiutoConferimento: conferimento.getRifiutiAmmessi()) {
                    if (rifiutoConferimento.getDescrizione().toLowerCase().contains(query)) {
                        // Each row copies the parent conferimento's modality id, which onItemClick
                        // uses to find the Conferimento again.
                        mRifiutiConferimentiFiltrati.add(new RifiutoConferimentoFiltrato(rifiutoConferimento.getDescrizione(), conferimento.getDescrizione(), conferimento.getIDModalitaConferimento(), conferimento.getUrlIcona(), rifiutoConferimento.getUrlIcona(), rifiutoConferimento.getNote()));
                    }
                }
            }
            // Needed because the list was changed directly rather than through the adapter, which
            // otherwise would not redraw.
            this.mAdapterFiltrato.notifyDataSetChanged();
        }
    }


    /**
     * Recycles convertView by casting it to CellConferimento, and only builds a new cell from the
     * given layout when there is none to reuse.
     */
    private class AdapterConferimenti extends ArrayAdapter<Conferimento> {

        private final Context mContext;
        private int mResource;

        public AdapterConferimenti(@NonNull Context context, @LayoutRes int resource, @NonNull List<Conferimento> objects) {
            super(context, resource, objects);
            this.mResource = resource;
            this.mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CellConferimento cell = (CellConferimento) convertView;
            if (cell == null) {
                cell = new CellConferimento(mContext, null, mResource);
            }

            cell.setItem(getItem(position));
            return cell;
        }
    }


    /**
     * Same reuse pattern as AdapterConferimenti, here with CellRifiutoConferimentoFiltrato cells
     * for the search results.
     */
    private class AdapterRifiutiConferimentiFiltrati extends ArrayAdapter<RifiutoConferimentoFiltrato> {

        private final Context mContext;
        private int mResource;

        public AdapterRifiutiConferimentiFiltrati(@NonNull Context context, @LayoutRes int resource, @NonNull List<RifiutoConferimentoFiltrato> objects) {
            super(context, resource, objects);
            this.mResource = resource;
            this.mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CellRifiutoConferimentoFiltrato cell = (CellRifiutoConferimentoFiltrato) convertView;
            if (cell == null) {
                cell = new CellRifiutoConferimentoFiltrato(mContext, null, mResource);
            }

            cell.setItem(getItem(position));
            return cell;
        }
    }
}
