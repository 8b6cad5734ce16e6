/*
 * Shows the detail of one collection area chosen by the integer extra "IDAREA": a map centred on
 * the area's first container and a list of detail rows. onCreate reads the id, inflates the
 * layout, requests the map asynchronously and binds the list adapter to mDettagliArea, then
 * retrieveArea fills that same list from DataManager. onMapReady arrives later, so
 * updateMapLocation reads the mArea that retrieveArea has already set. The action bar subtitle
 * depends on the area's type, and the options menu toggles the map between hybrid and normal.
 */
package it.datamove.differenziatigenova;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import it.datamove.differenziatigenova.Cells.CellDettaglioArea;
import it.datamove.differenziatigenova.RealmObjects.Area;
import it.datamove.differenziatigenova.RealmObjects.Contenitore;
import it.datamove.differenziatigenova.RealmObjects.DettaglioOrarioArea;
import it.datamove.differenziatigenova.RealmObjects.Orario;

import java.util.ArrayList;
import java.util.List;

public class ActivityArea extends AppCompatActivity implements OnMapReadyCallback {
    private static final String TAG = "ActivityArea";

    /**
     * Area id from the intent extra "IDAREA", -1 when absent; also written to the instance state
     * bundle under the same key.
     */
    private int mIDAreaRaccolta;
    private GoogleMap mMap;
    /**
     * Null until retrieveArea finds the id; the subtitle check and updateMapLocation both handle
     * null.
     */
    private Area mArea;
    private ListView mList;
    private AdapterDettaglioArea mAdapter;
    /**
     * Backing list shared with mAdapter; retrieveArea clears and refills it in display order.
     */
    private List<DettaglioArea> mDettagliArea = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSubtitle("Dettaglio");
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbarColor)));
        actionBar.setLogo(R.mipmap.ic_launcher);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // Must run before retrieveArea, which reads mIDAreaRaccolta.
        loadArgs();

        setContentView(R.layout.activity_area);
        //aggiunge la mappa
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // mMap stays null until onMapReady runs, so the map-type menu action does nothing before
        // then.
        mapFragment.getMapAsync(this);

        mList = (ListView) findViewById(R.id.list);
        // The adapter receives this list object, so the rows that retrieveArea adds below are the
        // ones shown.
        mAdapter = new AdapterDettaglioArea(this, mDettagliArea);
        mList.setAdapter(mAdapter);

        // An unknown id leaves mArea null and the list empty.
        retrieveArea();
        //carica l'area in base all'identificativo

        if(mArea != null) {
            // Only the platform type gets the "Piattaforma" subtitle; every other type is labelled
            // as a single container.
            if(mArea.getIDTipologia() == AppConsts.ID_TIPOLOGIA_AREARACCOLTA_AREA) {
                actionBar.setSubtitle("Dettaglio Piattaforma");
            } else {
                actionBar.setSubtitle("Dettaglio Contenitore");
            }
        }
    }

    private void loadArgs() {
        //carica l'identificativo dell'area se presente
        Intent i = getIntent();
        mIDAreaRaccolta = i.getIntExtra("IDAREA", -1);
    }

    private void retrieveArea() {
        //carica l'area per identificativo
        mArea = DataManager.getInstance().readArea(this, mIDAreaRaccolta);
        // An unknown id, including -1, leaves mDettagliArea as it was.
        if(mArea == null)
            return;

        // Clearing first keeps a second call, as from onRestoreInstanceState, from duplicating
        // rows; rows then follow in order: identification, notes if any, one per schedule, waste
        // categories.
        mDettagliArea.clear();
        //aggiunge il dettaglio identificativo
        mDettagliArea.add(new DettaglioArea(mArea.getDescrizione(), mArea.getVia(), mArea.getCap(), mArea.getTelefono(), DettaglioArea.TipoDettaglio.Dettaglio));
        //aggiunge il dettaglio note se presenti
        if(!TextUtils.isEmpty(mArea.getNote()))
            mDettagliArea.add(new DettaglioArea(mArea.getNote(), DettaglioArea.TipoDettaglio.Note));
        //aggiunge il dettaglio orario se presente

        if(mArea.getIDTipologia() != 1) {
            for (Orario orario: mArea.getOrari()) {
                // One Periodo row per schedule, spanning its start and end dates, with each daily
                // time slot attached.
                DettaglioArea dArea = new DettaglioArea(orario.getDataInizio(), orario.getDataFine(), DettaglioArea.TipoDettaglio.Periodo);
                for (DettaglioOrarioArea ora: orario.getDettagliOrarioArea()) {
                    dArea.addOrario(ora);
                }

                // A schedule with no time slots still gets a row, carrying its free-text
                // description instead.
                if (orario.getDettagliOrarioArea().size() != 0) {
                    mDettagliArea.add(dArea);
                } else {
                    dArea.addDescrizioneOrario(orario.getDescrizione());
                    mDettagliArea.add(dArea);
                }
            }
        }

        //aggiunge il dettaglio rifiuti se il contenitore specifico
        if(mArea.getIDTipologia() != 1) {
            // Joins each container's waste category with newlines; e.g. two containers give
            // "A\nB\n", and trim below removes the trailing newline.
            String stringRifiuti = "";
            for (Contenitore contenitore : mArea.getContenitori()) {
                stringRifiuti += contenitore.getCategoriaRifiuto() + "\n";
            }

            stringRifiuti = stringRifiuti.trim();
            // An area with no containers gets no waste row.
            if (stringRifiuti.length() > 0) {
                mDettagliArea.add(new DettaglioArea(stringRifiuti, DettaglioArea.TipoDettaglio.Rifiuti));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(savedInstanceState, outPersistentState);
        //salva l'identificativo dell'area
        savedInstanceState.putInt("IDAREA", mIDAreaRaccolta);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        //carica l'identificativo dell'area
        mIDAreaRaccolta = savedInstanceState.getInt("IDAREA", mIDAreaRaccolta);
        // Reloads the rows for the restored id into the shared list.
        retrieveArea();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ActionBar actionBar = getSupportActionBar();
        // Up navigation is handled only while the bar shows the up arrow, and then behaves as the
        // back button.
        if(item.getItemId() == android.R.id.home && actionBar != null && (actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0) {
            onBackPressed();
            return true;
        } else if(item.getItemId() == R.id.action_map_type) {
            if(mMap != null) {
                // Alternates between hybrid and normal; any other current type switches to hybrid.
                if(mMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                } else {
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                }
            }
        }
        // Also reached after toggling the map type, so that item is reported as not consumed.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_activity_area, menu);
        return true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Kept so the menu's map-type toggle can act on it.
        mMap = googleMap;
        updateMapLocation();
    }

    /**
     * Centres the map on the first container of the area; without an area or a container the map
     * is hidden.
     */
    private void updateMapLocation() {
        if(mArea == null || mArea.getContenitori().size() == 0) {
            findViewById(R.id.map).setVisibility(View.GONE);
            return;
        }
        //Utilizza la latitudine e la longitudine dell'area per il contenitore base
        Contenitore contenitore = mArea.getContenitori().get(0);
        // A coordinate of exactly 0 on either axis counts as missing, so the map is hidden as
        // well.
        if(contenitore.getLatitudine() == 0 || contenitore.getLongitudine() == 0) {
            findViewById(R.id.map).setVisibility(View.GONE);
            return;
        }

        LatLng startPoint = new LatLng(contenitore.getLatitudine(), contenitore.getLongitudine());
        // Zoom level 18, centred directly on the container.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startPoint, 18.0f));
        final Marker mk = mMap.addMarker(new MarkerOptions()
                .position(startPoint)
                .title(mArea.getDescrizione()));
        // Opens the marker's title bubble without a tap, so the area description is visible at
        // once.
        mk.showInfoWindow();


    }

    /**
     * Renders each DettaglioArea with a CellDettaglioArea built from R.layout.cell_dettaglioarea.
     */
    private class AdapterDettaglioArea extends ArrayAdapter<DettaglioArea> {
        private final Context mContext;
        private int mResource = R.layout.cell_dettaglioarea;

        public AdapterDettaglioArea(Context context, List<DettaglioArea> dettagli) {
            super(context, R.layout.cell_dettaglioarea, dettagli);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; the cast relies on this adapter being the only one that
            // creates rows for this list.
            CellDettaglioArea cell = (CellDettaglioArea) convertView;
            if(cell == null) {
                cell = new CellDettaglioArea(mContext, null, mResource);
            }

            DettaglioArea dettaglio = getItem(position);
            cell.setItem(dettaglio);

            return cell;
        }
    }
}
