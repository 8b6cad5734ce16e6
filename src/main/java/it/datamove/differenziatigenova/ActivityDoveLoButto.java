/*
 * Lists disposal methods (Conferimento) loaded from DataManager. The action-bar search switches
 * the same ListView to a flat list of accepted waste items whose description contains the typed
 * text. The adapter currently set tells the click handler which list a position belongs to.
 * Tapping a method opens ActivityListaRifiutiConferimento for it, and tapping a filtered item
 * fills an HTML asset template and shows it in a WebView dialog. Clearing or closing the search
 * restores the full list.
 */
package it.datamove.differenziatigenova;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import it.datamove.differenziatigenova.Cells.CellConferimento;
import it.datamove.differenziatigenova.Cells.CellRifiutoConferimentoFiltrato;
import it.datamove.differenziatigenova.RealmObjects.Conferimento;
import it.datamove.differenziatigenova.RealmObjects.RifiutoConferimento;
import it.datamove.differenziatigenova.objects.RifiutoConferimentoFiltrato;
import it.knack.assets.AssetsUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityDoveLoButto extends AppCompatActivity implements ConferimentoSelectListener {

    private static final String TAG = "ActivityDoveLoButto";

    /**
     * Loaded once in onCreate; every search scans these objects and their accepted items without
     * reloading them.
     */
    private List<Conferimento> mConferimenti;
    private AdapterConferimenti mAdapter;
    /**
     * The filtered adapter wraps this very list object, so it is always cleared and refilled in
     * place, never replaced.
     */
    private List<RifiutoConferimentoFiltrato> mRifiutiConferimentiFiltrati;
    private AdapterRifiutiConferimentiFiltrati mAdapterFiltrato;

    private ListView mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSubtitle("L'alfabeto del rifiuto");
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbarColorDoveLoButto)));
        actionBar.setLogo(R.mipmap.ic_launcher);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_dove_lo_butto);

        mList = (ListView) findViewById(R.id.list);


        mConferimenti = DataManager.getInstance().readAllConferimenti(this);
        mAdapter = new AdapterConferimenti(this, mConferimenti);

        //Adapter per i rifiuti filtrati
        mRifiutiConferimentiFiltrati = new ArrayList<>();
        // Created now but attached to the ListView only when a non-empty search term arrives.
        mAdapterFiltrato = new AdapterRifiutiConferimentiFiltrati(this, R.layout.cell_rifiuto_conferimento, mRifiutiConferimentiFiltrati);



        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The current adapter decides which list the position indexes; a position from the
                // filtered view used against mConferimenti would point at the wrong method.
                if(mList.getAdapter() == mAdapter) {
                    onConferimentoChange(mConferimenti.get(position));
                }else{
                    //Filtrato
                    showInfo(mRifiutiConferimentiFiltrati.get(position));
                }
            }
        });




    }

    private void showInfo(RifiutoConferimentoFiltrato value){
        try {
            // The placeholders %NOME%, %DESCRIZIONE% and %IMG% are replaced by the item's name,
            // notes and icon URL. A missing asset, or a null field that makes replace throw, ends
            // up in the catch, and no dialog is shown.
            String html = AssetsUtils.loadAssetTextAsString(this, "dettaglio_rifiuto.html");
            html = html.replace("%NOME%", value.getDescrizioneRifiuto());
            html = html.replace("%DESCRIZIONE%", value.getNote());
            html = html.replace("%IMG%", value.getUrlIconaRifiuto());

            // Inflated without a parent because the dialog supplies the container through setView.
            WebView view = (WebView) getLayoutInflater().inflate(R.layout.inc_webview, null);

            new AlertDialog.Builder(this)
                    .setTitle("Informazioni")
                    .setView(view)
                    .setCancelable(true)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();

            // The HTML is loaded after show(); the WebView is already the dialog's content, so it
            // fills in place. With a null base URL, relative links in the template have no base to
            // resolve against.
            view.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }catch (Exception e){

        }

    }

    @Override
    public void onConferimentoChange(Conferimento conferimento) {
        //Lancio l'activity per visualizzare i rifiuti del tipo di conferimento
        Intent i = new Intent();
        // The next screen receives the method's ID under "IDMODCONF" and its description under
        // "DESCMODCONF".
        i.putExtra("IDMODCONF", conferimento.getIDModalitaConferimento());
        i.putExtra("DESCMODCONF", conferimento.getDescrizione());
        i.setClass(this, ActivityListaRifiutiConferimento.class);

        startActivity(i);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_dovelobutto, menu);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String searchTerm) {
                //eseguo la ricerca con il testo inserito
                filterRifiuti(searchTerm);
                // Returning false leaves the SearchView's default submit handling in place; the
                // list is already filtered on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // se il campo di testo viene svuotato viene ricaricato l'elenco completo
                filterRifiuti(newText);
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search passes null, which filterRifiuti treats like empty text and
                // restores the full list.
                filterRifiuti(null);
                return false;
            }
        });

        return true;
    }

    private void filterRifiuti(String filterValue){
        // Null or empty text empties the results and puts the full adapter back; the check skips
        // setting an adapter that is already in place.
        if(filterValue == null || filterValue.length() == 0) {
            //Carico la lista completa
            mRifiutiConferimentiFiltrati.clear();

            if(mList.getAdapter() != mAdapter)
                mList.setAdapter(mAdapter);
        }else {
            // The term is lowercased here and each description is lowercased before contains(), so
            // the match ignores case. For example, "Carta" matches "carta da pacchi".
            filterValue = filterValue.toLowerCase();

            //Cambio l'adapter con quello per la ricerca filtrata
            if(mList.getAdapter() != mAdapterFiltrato)
                mList.setAdapter(mAdapterFiltrato);

            // Each match becomes one flat row carrying the item's data plus its method's
            // description, ID and icon. An item accepted by two methods therefore appears twice,
            // once per method.
            mRifiutiConferimentiFiltrati.clear();
            for (Conferimento c : mConferimenti) {
                for (RifiutoConferimento rc : c.getRifiutiAmmessi()) {
                    if (rc.getDescrizione().toLowerCase().contains(filterValue)){
                        mRifiutiConferimentiFiltrati.add(new RifiutoConferimentoFiltrato(rc.getDescrizione(),
                                c.getDescrizione(),
                                c.getIDModalitaConferimento(),
                                c.getUrlIcona(),
                                rc.getUrlIcona(),
                                rc.getNote()));
                    }
                }
            }

            // Notifies the adapter after the list is refilled in place, so the ListView redraws
            // with the new rows.
            mAdapterFiltrato.notifyDataSetChanged();

        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        ActionBar actionBar = getSupportActionBar();
        if (item.getItemId() == android.R.id.home && null != actionBar) {
            if ((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP)!= 0){
                onBackPressed();
                return true;
            }

        }

        return false;
    }

    private class AdapterConferimenti extends ArrayAdapter<Conferimento> {

        private final Context mContext;
        /**
         * Layout resource passed to each new CellConferimento.
         */
        private int mResource = R.layout.cell_conferimento;

        public AdapterConferimenti(Context context, List<Conferimento> list) {
            super(context, R.layout.cell_conferimento, list);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row arrives as convertView and is reused after setItem; only when none is
            // given is a new CellConferimento built.
            CellConferimento view = (CellConferimento) convertView;
            if (view == null) {
                view = new CellConferimento(mContext, null, mResource);
            }

            view.setItem(getItem(position));
            return view;

        }

    }

    private class AdapterRifiutiConferimentiFiltrati extends ArrayAdapter<RifiutoConferimentoFiltrato> {

        private final Context mContext;
        private int mResource;

        public AdapterRifiutiConferimentiFiltrati(Context context, int resource, List<RifiutoConferimentoFiltrato> list) {
            super(context, resource, list);
            mResource = resource;
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Same reuse pattern as AdapterConferimenti, building a
            // CellRifiutoConferimentoFiltrato with the resource given to the constructor.
            CellRifiutoConferimentoFiltrato view = (CellRifiutoConferimentoFiltrato) convertView;
            if (view == null) {
                view = new CellRifiutoConferimentoFiltrato(mContext, null, mResource);
            }

            view.setItem(getItem(position));
            return view;

        }

    }
}
