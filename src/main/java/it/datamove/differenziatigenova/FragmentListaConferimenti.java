/*
 * Shows the Conferimento items for one client and lets a search box swap them for matching
 * RifiutoConferimento rows. onViewCreated reads the items once and sets up two adapters over them.
 * filterRifiuti rebuilds the filtered list from those items and switches the ListView between the
 * two adapters. onItemClick checks which adapter is showing to decide how to find the chosen
 * Conferimento. Either way the result goes to the host activity, which must implement
 * ConferimentoSelectListener; setHasOptionsMenu in onCreate is what makes the search menu appear.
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

public class FragmentListaConferimenti extends Fragment implements AdapterView.OnItemClickListener {

    private ListView mList;
    private AdapterConferimenti mAdapter;
    private AdapterRifiutiConferimentiFiltrati mAdapterFiltrato;

    /**
     * Read once per view creation. The standard adapter and the search scan share this list, so
     * positions in the standard adapter index straight into it.
     */
    private List<Conferimento> mConferimenti;
    /**
     * This is the same list object that mAdapterFiltrato wraps, so filterRifiuti clears and
     * refills it in place and then notifies the adapter instead of building a new one.
     */
    private List<RifiutoConferimentoFiltrato> mRifiutiConferimentiFiltrati;

    private int mIDCliente;

    public static Fragment newInstance(int idcliente) {
        FragmentListaConferimenti f = new FragmentListaConferimenti();
        Bundle args = new Bundle();
        args.putInt("IDC", idcliente);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to -1 when the fragment was built without newInstance and has no IDC
        // argument.
        mIDCliente = getArguments().getInt("IDC", -1);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lista_comuni, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.title).setVisibility(View.GONE);
        mList = (ListView) view.findViewById(R.id.list);
        mConferimenti = DataManager.getInstance().readConferimenti(getActivity(), mIDCliente);

        mAdapter = new AdapterConferimenti(getActivity(), R.layout.cell_conferimento, mConferimenti);
        mRifiutiConferimentiFiltrati = new ArrayList<>();
        mAdapterFiltrato = new AdapterRifiutiConferimentiFiltrati(getActivity(), R.layout.cell_rifiuto_conferimento,
                mRifiutiConferimentiFiltrati);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position means different things under each adapter, so the adapter now attached
        // decides which list is indexed.
        if(mList.getAdapter() == mAdapter) {
            Conferimento conferimento = mConferimenti.get(position);
            ((ConferimentoSelectListener)getActivity()).onConferimentoChange(conferimento);
        }
        else if(mList.getAdapter() == mAdapterFiltrato) {
            RifiutoConferimentoFiltrato r = mRifiutiConferimentiFiltrati.get(position);
            int IDModalità = r.getIDModalitaConferimento();
            // A filtered row carries only the ID, so the full Conferimento is read again through
            // DataManager before it is handed to the activity.
            Conferimento c = DataManager.getInstance().readConferimento(getContext(), IDModalità);
            ((ConferimentoSelectListener)getActivity()).onConferimentoChange(c);
        }
    }

    // Filter ---------------------------------------------------
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_dovelobutto, menu);
        MenuItem customSearch = menu.findItem(R.id.action_search);
        // The cast assumes the menu declares an androidx SearchView as the action view of
        // action_search.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(customSearch);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                filterRifiuti(s);
                // Returning false keeps the SearchView's default handling after the list has been
                // filtered.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Filtering on each keystroke keeps the list in step with the box as the user
                // types.
                filterRifiuti(s);
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Null takes the empty-query branch of filterRifiuti, which brings back the full
                // list.
                filterRifiuti(null);
                return false;
            }
        });
    }

    /**
     * Null or empty text shows every item. Any other text is matched case-insensitively as a
     * substring of each accepted waste description. For example, the query "Vetro" becomes "vetro"
     * and matches "Bottiglie di vetro", which adds one row that also carries the parent's
     * description, ID and icon.
     */
    private void filterRifiuti(String text) {
        if(text == null || text.length() == 0) {
            // show standard cells
            mRifiutiConferimentiFiltrati.clear();
            // The adapter is reset only when it actually changes, so repeated empty queries leave
            // the list as it is.
            if(mList.getAdapter() != mAdapter)
                mList.setAdapter(mAdapter);
        } else {
            // show rifiuti cells
            text = text.toLowerCase();
            if(mList.getAdapter() != mAdapterFiltrato)
                mList.setAdapter(mAdapterFiltrato);
            // The rows are rebuilt from the full data on every query, so both narrowing and
            // widening the text give the right matches.
            mRifiutiConferimentiFiltrati.clear();
            for(Conferimento c : mConferimenti) {
                List<RifiutoConferimento> rifiuti = c.getRifiutiAmmessi();
                for(RifiutoConferimento r : rifiuti) {
                    if(r.getDescrizione().toLowerCase().contains(text)) {
                        mRifiutiConferimentiFiltrati.add(new RifiutoConferimentoFiltrato(r.getDescrizione(), c.getDescrizione(),
                                c.getIDModalitaConferimento(), c.getUrlIcona(), r.getUrlIcona(), r.getNote()));
                    }
                }
            }
            // Needed because the list was changed directly rather than through the adapter's own
            // add methods.
            mAdapterFiltrato.notifyDataSetChanged();
        }
    }

    /**
     * Binds one CellConferimento per row and reuses convertView when the ListView supplies one.
     */
    private class AdapterConferimenti extends ArrayAdapter<Conferimento> {

        private final Context mContext;
        private int mResource;

        public AdapterConferimenti(Context context, int resource, List<Conferimento> items) {
            super(context, resource, items);
            mResource = resource;
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast relies on recycled views coming from this adapter, which only ever creates
            // CellConferimento.
            CellConferimento view = (CellConferimento) convertView;
            if(view == null) {
                view = new CellConferimento(mContext, null, mResource);
            }
            view.setItem(getItem(position));
            return view;
        }
    }

    /**
     * Uses the same recycling pattern as AdapterConferimenti, but with
     * CellRifiutoConferimentoFiltrato rows.
     */
    private class AdapterRifiutiConferimentiFiltrati extends ArrayAdapter<RifiutoConferimentoFiltrato> {

        private final Context mContext;
        private int mResource;

        public AdapterRifiutiConferimentiFiltrati(Context context, int resource, List<RifiutoConferimentoFiltrato> items) {
            super(context, resource, items);
            mResource = resource;
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CellRifiutoConferimentoFiltrato view = (CellRifiutoConferimentoFiltrato) convertView;
            if(view == null) {
                view = new CellRifiutoConferimentoFiltrato(mContext, null, mResource);
            }
            view.setItem(getItem(position));
            return view;
        }
    }
}
