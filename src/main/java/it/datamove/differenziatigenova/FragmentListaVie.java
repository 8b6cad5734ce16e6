/*
 * Lists the streets stored for the customer id passed in the arguments. If zone ids are passed, a
 * street is kept only when one of its zones is among them. A search view in the options menu
 * filters the list by a case-insensitive substring of the name, by switching the ListView to a
 * second adapter over a filtered list. Tapping a row passes the street to the host activity, which
 * must implement ViaSelectListener.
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
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import it.datamove.differenziatigenova.Cells.CellVia;
import it.datamove.differenziatigenova.RealmObjects.Via;
import it.datamove.differenziatigenova.RealmObjects.Zona;

import java.util.ArrayList;
import java.util.List;

public class FragmentListaVie extends Fragment implements AdapterView.OnItemClickListener {
    private int mIDCliente;
    private ListView mList;
    private AdapterVia mAdapter;
    private List<Via> mVie;
    private AdapterVia mAdapterFiltrato;
    private List<Via> mVieFiltrate;
    /**
     * Overwritten in onCreate, where it becomes null when the arguments hold no zones key.
     */
    private int[] allowedZones = new int[]{};

    /**
     * Passes no zones, so every street of the customer is listed.
     */
    public static Fragment newInstance(int IDC)
    {
        FragmentListaVie listaVie = new FragmentListaVie();
        Bundle args = new Bundle();
        args.putInt("IDC", IDC);
        listaVie.setArguments(args);
        return listaVie;
    }

    public static Fragment newInstance(int IDC, int[] zones)
    {
        FragmentListaVie listaVie = new FragmentListaVie();
        Bundle args = new Bundle();
        args.putInt("IDC", IDC);
        args.putIntArray("zones", zones);
        listaVie.setArguments(args);
        return listaVie;
    }

    /**
     * Wraps a single zone into a one-element array, so filtering works as in the array version.
     */
    public static FragmentListaVie newInstance(int IDC, int zone)
    {
        FragmentListaVie listaVie = new FragmentListaVie();
        Bundle args = new Bundle();
        args.putInt("IDC", IDC);
        args.putIntArray("zones", new int[]{zone});
        listaVie.setArguments(args);
        return listaVie;
    }

    public FragmentListaVie()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to -1 when no id was passed.
        mIDCliente = getArguments().getInt("IDC", -1);
        allowedZones = getArguments().getIntArray("zones");
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        return inflater.inflate(R.layout.fragment_lista_aree, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView textView = (TextView)view.findViewById(R.id.title);
        textView.setText("Seleziona la tua via");

        mList = (ListView)view.findViewById(R.id.list);

        // Filtering applies only to a non-empty zone array; null or empty shows every street.
        if(allowedZones != null && allowedZones.length > 0) {
            mVie = filterByZones(DataManager.getInstance().readVie(getActivity(), mIDCliente));
        }
        else {
            mVie = DataManager.getInstance().readVie(getActivity(), mIDCliente);
        }
        mAdapter = new AdapterVia(getActivity(), mVie);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        // The filtered list is shared with its adapter, so filterVie edits it in place and then
        // notifies.
        mVieFiltrate = new ArrayList<>();
        mAdapterFiltrato = new AdapterVia(getActivity(), mVieFiltrate);
    }

    /**
     * Keeps the input order, and a street stays if any of its zones matches any allowed id.
     * Example: with allowed ids 3 and 7, a street with zones 5 and 7 is kept.
     */
    private List<Via> filterByZones(List<Via> vie){

        List<Via> vie1 = new ArrayList<>();
        for(Via via : vie){
            if(hasValidZone(via.getZone()))
                vie1.add(via);
        }
        return vie1;
    }

    private boolean hasValidZone(List<Zona> zones){

        // A null array allows every street, although onViewCreated only filters with a non-empty
        // array.
        if(allowedZones == null)
            return true;

        for(int i = 0; i < zones.size(); i++){
            for(int j = 0; j < allowedZones.length; j++){
                if(zones.get(i).getIDZona() == allowedZones[j])
                    return true;
            }
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Reads from whichever adapter is installed, so during a search the position maps into the
        // filtered list.
        Via via = (Via)mList.getAdapter().getItem(position);
        ((ViaSelectListener)getActivity()).onViaChange(via);
    }

    private class AdapterVia extends ArrayAdapter<Via> {
        private final Context mContext;
        private int mResource = R.layout.cell_rifiuto;

        public AdapterVia(Context context, List<Via> items) {
            super(context, R.layout.cell_rifiuto, items);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled as CellVia, since this adapter creates no other view.
            CellVia c = (CellVia)convertView;

            if (c == null)
                c = new CellVia(mContext, null, mResource);

            Via item = getItem(position);
            c.setItem(item);

            return c;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_dovelobutto, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        // Filters on each keystroke and on submit. Returning false leaves the search view's
        // default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                filterVie(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                filterVie(s);
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search restores the full list.
                filterVie(null);
                return false;
            }
        });
    }

    /**
     * An empty or null query restores the full adapter. Otherwise the filtered adapter is
     * installed and refilled from mVie, which is already limited to the allowed zones. Both sides
     * are lowercased, so the query roma finds a name containing Roma.
     */
    private void filterVie(String name) {
        if (name == null || name.length() == 0) {
            mVieFiltrate.clear();
            if (mList.getAdapter() != mAdapter)
                mList.setAdapter(mAdapter);
        } else {
            name = name.toLowerCase();
            if (mList.getAdapter() != mAdapterFiltrato)
                mList.setAdapter(mAdapterFiltrato);
            mVieFiltrate.clear();
            for (Via via : mVie)
            {
                if (via.getNome().toLowerCase().contains(name))
                {
                    mVieFiltrate.add(via);
                }
            }
        }

        // Called in both branches, so after clearing, the filtered adapter is also left empty for
        // the next search.
        mAdapterFiltrato.notifyDataSetChanged();
    }
}
