/*
 * Shows the recycling services near the user's position. After location permission is granted, the
 * last GPS fix is reverse-geocoded through ServiceInterface. The city is matched to a Cliente and
 * the street to a Via through DataManager. The resulting ids and address fill the summary view and
 * choose the FragmentSezioniZona that is loaded. Later GPS fixes repeat the lookup without a
 * dialog. When the fragment reports a chosen section, the stored location or ids are passed as
 * extras to the matching activity.
 */
package it.datamove.differenziatigenova;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import it.datamove.differenziatigenova.RealmObjects.Cliente;
import it.datamove.differenziatigenova.RealmObjects.Via;
import it.datamove.differenziatigenova.objects.ReverseGeocode;
import it.knack.network.RunnableResponse;

import java.util.List;

public class ActivityZona extends AppCompatActivity implements SezioneZonaSelectListener, View.OnClickListener {

    private static final String TAG = "ActivityZona";

    /**
     * Request code sent with the permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_GPS = 100;
    /**
     * Most recent fix, either the provider's cached one or one from the listener. It stays null
     * until a fix exists, and the container and island sections need it.
     */
    private Location mLastKnownLocation;
    private LocationManager mLocationManager;
    /**
     * City and street joined by a newline. It is null until a geocode succeeds, and the summary
     * then shows a placeholder text.
     */
    private String mAddress;
    private AlertDialog mProgressDialog;
    /**
     * -1 means no Cliente has been matched yet. The value is still passed as is to the fragment
     * and to the launched activities.
     */
    private int mIDCliente = -1;
    /**
     * -1 until a Via is matched. It keeps its last value when a later geocode finds no street.
     */
    private int mIDVia = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSubtitle("La raccolta vicino a te");

        int color = getResources().getColor(R.color.actionbarColorZona);
        actionBar.setBackgroundDrawable(new ColorDrawable(color));
        actionBar.setLogo(R.mipmap.ic_launcher);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        setContentView(R.layout.activity_zona);

        findViewById(R.id.summaryLocation).setBackgroundColor(color);

        // Shows the summary with the placeholder text before any location has been resolved.
        updateViews();

        // Check permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
            startLocation();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            showAlertDialog("Attenzione",
                    "La funzione è attiva solo se si ha l'autorizzazione alla georeferenziazione",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        } else {
            // Solicit
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_GPS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        switch (requestCode) {
            // Results follow the order of the request array: index 0 is fine location and index 1
            // is coarse location. Both must be granted.
            case REQUEST_GPS:
                // Check permission
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted
                    if (ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager
                            .PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager
                            .PERMISSION_GRANTED) {
                        return;
                    }
                    startLocation();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the cached GPS fix and resolves it once with a progress dialog. It then subscribes to
     * updates from that provider, at most every 5000 ms and only after 50 m of movement.
     */
    private void startLocation() {
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        mLastKnownLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // Runs even when the cached fix is null, because parseLocation then still loads the
        // fragment with the unresolved ids.
        parseLocation(true);
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 50.0f,
                mLocationListener);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // mLocationManager stays null when startLocation never ran, for example when permission
        // was refused.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any open progress dialog before the activity is torn down, so the dialog does not
        // outlive its window.
        dismissProgressDialog();
        super.onDestroy();
    }

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            mLastKnownLocation = location;
            Log.i(TAG, "lastKnownLocation: " + mLastKnownLocation.toString());
            parseLocation(false);
        }

        @Override
        public void onProviderDisabled(final String provider) {
        }

        @Override
        public void onProviderEnabled(final String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Resolves mLastKnownLocation into address and ids through reverseGeocode. dialog is true only
     * for the first pass from startLocation. That pass always ends by loading the fragment, on
     * success as well as on failure.
     */
    private void parseLocation(final boolean dialog) {
        if (dialog) {
            showProgressDialog(R.layout.alert_progress, "Ricerca della posizione in corso...");
        }

        // Without a fix, only the first pass loads the fragment, with ids still at -1. A listener
        // call just returns.
        if (mLastKnownLocation == null) {
            if (dialog) {
                dismissProgressDialog();
                goNext();
            }
            return;
        }

        ServiceInterface.reverseGeocode(this, AppConsts.IDENTE, mLastKnownLocation.getLatitude(),
                mLastKnownLocation.getLongitude(),
                new RunnableResponse<ReverseGeocode>() {
                    @Override
                    public void success(ReverseGeocode object) {
                        super.success(object);

                        // An empty or null reply leaves the address and ids unchanged, but the
                        // view is still refreshed and the fragment reloaded.
                        if (object != null && !object.empty()) {
                            mAddress = object.City + "\n" + object.Street;
                            Cliente cliente = DataManager.getInstance()
                                    .searchCliente(ActivityZona.this, object.City);
                            if (cliente != null) {
                                mIDCliente = cliente.getIDCliente();
                                Via via = DataManager.getInstance()
                                        .searchVia(ActivityZona.this, mIDCliente,
                                        object.Street);
                                if (via != null) {
                                    // A fix on the same street as before ends here, without
                                    // refreshing the view or replacing the fragment. Example: the
                                    // first fix resolves Via 12 and loads the fragment; a later
                                    // fix that also gives 12 returns at this point, though
                                    // mAddress was already overwritten.
                                    if (mIDVia == via.getIDVia()) {
                                        dismissProgressDialog();
                                        return;
                                    }
                                    mIDVia = via.getIDVia();
                                }
                            }
                        }

                        dismissProgressDialog();

                        updateViews();

                        goNext();
                    }

                    @Override
                    public void failure(String text) {
                        super.failure(text);
                        dismissProgressDialog();
                        goNext();
                    }
                });
    }

    /**
     * Replaces the container with a FragmentSezioniZona for the current cliente. commit can throw
     * IllegalStateException after the activity state is saved, which an asynchronous geocode reply
     * can reach; such errors are only logged.
     */
    private void goNext() {
        try {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, FragmentSezioniZona
                            .newInstance(mIDCliente)).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ActionBar actionBar = getSupportActionBar();
        // Up acts as Back only while the action bar is set to show home as up, which onCreate
        // does.
        if (item.getItemId() == android.R.id.home && (actionBar != null && (actionBar
                .getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0)) {
            onBackPressed();
            return true;
        }
        return false;
    }

    private void updateViews() {
        View summaryLocation = findViewById(R.id.summaryLocation);
        summaryLocation.setVisibility(View.VISIBLE);
        TextView location = findViewById(R.id.location);
        location.setText(mAddress == null ? "Posizione non rilevata" : mAddress);
    }

    /**
     * Dismisses any earlier dialog first, so mProgressDialog holds at most one. The dialog cannot
     * be cancelled and stays until parseLocation dismisses it.
     */
    private void showProgressDialog(int layoutId, String message) {
        dismissProgressDialog();
        View v = getLayoutInflater().inflate(layoutId, null);
        TextView tv = (TextView) v.findViewById(R.id.message);
        tv.setText(message);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(v);
        alert.setCancelable(false);
        mProgressDialog = alert.create();
        mProgressDialog.show();
    }

    /**
     * Clears the field after dismissing, so repeated calls do nothing.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
    }

    private void showAlertDialog(String title, String message,
            DialogInterface.OnClickListener onClickListener) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton("Ok", onClickListener)
                .create();
        dialog.show();
    }

    @Override
    public void onSezioneZonaChange(SezioneZona nextType) {
        Intent myIntent;
        switch (nextType.type) {
            // The container and island screens need a position, so without a fix a dialog is shown
            // instead.
            case contenitori:
                if (mLastKnownLocation == null) {
                    showNoGpsDialog();
                    return;
                }

                myIntent = new Intent();
                myIntent.setClass(this, ActivityContenitoriStradaliVicini.class);
                myIntent.putExtra(AppConsts.ARG_POSITION, mLastKnownLocation);
                startActivity(myIntent);
                break;
            case isole:
                if (mLastKnownLocation == null) {
                    showNoGpsDialog();
                    return;
                }

                myIntent = new Intent();
                myIntent.setClass(this, ActivityIsoleEcologicheVicine.class);
                myIntent.putExtra(AppConsts.ARG_POSITION, mLastKnownLocation);
                startActivity(myIntent);
                break;
            case segnalazioni:
                myIntent = new Intent();
                myIntent.setClass(this, ActivitySegnalazione.class);
                // Report and calendar screens receive the ids even when they are still -1.
                myIntent.putExtra(AppConsts.ARG_IDCLIENTE, mIDCliente);
                myIntent.putExtra(AppConsts.ARG_IDVIA, mIDVia);
                startActivity(myIntent);
                break;
            case calendario:
                myIntent = new Intent();
                myIntent.setClass(this, ActivityCalendario.class);
                myIntent.putExtra(AppConsts.ARG_IDCLIENTE, mIDCliente);
                myIntent.putExtra(AppConsts.ARG_IDVIA, mIDVia);

                List<Cliente> clienteList = DataManager.getInstance().readAllClienti(this);
                // With exactly one Cliente stored, its id replaces the geocoded one under the same
                // extra key; mIDVia is kept as it is.
                if (clienteList.size() == 1) {
                    myIntent.putExtra(AppConsts.ARG_IDCLIENTE, clienteList.get(0).getIDCliente());
                }

                startActivity(myIntent);
                break;
            default:
                break;
        }
    }

    private void showNoGpsDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Attenzione")
                .setMessage("Nessuna posizione GPS disponibile")
                .setCancelable(true)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        dialog.show();
    }

}
