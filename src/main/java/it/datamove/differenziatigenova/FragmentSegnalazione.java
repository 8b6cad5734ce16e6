/*
 * Collects and submits a waste report from a citizen. It loads the stored profile, sends
 * unverified users to registration, asks for location, camera and storage permissions, follows GPS
 * fixes and reverse-geocodes them. It fills a type spinner and lets the user attach a photo. On
 * submit it validates the form, shows the terms, and posts everything through
 * ServiceInterface.addSegnalazioneGenerica on a worker thread. The host activity pushes the chosen
 * cliente, via, day and service in through the update methods. The next updateGUI checks them
 * against DataManager, so a change shows after resume. Location updates are registered in
 * startLocation and onResume, and removed in onPause and onDestroyView.
 */
package it.datamove.differenziatigenova;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mlsdev.rximagepicker.RxImagePicker;
import com.mlsdev.rximagepicker.Sources;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import io.reactivex.functions.Consumer;

import it.datamove.differenziatigenova.RealmObjects.TipologiaSegnalazione;
import it.datamove.differenziatigenova.objects.ReverseGeocode;
import it.datamove.differenziatigenova.objects.Servizio;
import it.datamove.differenziatigenova.utils.ImageUtils;
import it.knack.PreferencesManager;
import it.knack.network.RunnableResponse;
import it.knack.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Kept across configuration changes by setRetainInstance, so photos, selected ids and location
 * survive rotation while the views are rebuilt.
 */
public class FragmentSegnalazione extends Fragment implements View.OnClickListener {

    private static final String TAG = "FragmentSegnalazione";

    private Spinner tipoSegnalazioneView;
    /**
     * Runs parallel to the spinner's strings from buildTipologie, so a spinner position indexes
     * the matching type object here.
     */
    private List<TipologiaSegnalazione> tipologieObj;

    /**
     * Only the entry at index 1 is read, by updateGUI, which sets it as the title and then hides
     * the title view.
     */
    private String[] mSubTitles = {
            "Segnala mancati ritiri per servizi specifici",
            "Segnala rifiuti abbandonati o non raccolti",
            "Segnala contenitori danneggiati",
            "Il riepilogo e lo stato delle segnalazioni eseguite"
    };

    /**
     * Request code for the gallery picker, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_CHOOSE = 23;
    /**
     * Same value as Activity.RESULT_OK, used to accept results from both started activities.
     */
    private static final int RESULT_OK = -1;
    /**
     * Caps the gallery picker's selection; addPhoto also clears the list, so each pick replaces
     * the previous photo.
     */
    private static final int MAX_PHOTOS = 1;

    /**
     * The value -1 means no cliente is chosen; the ids are set by loadProfile, updateCliente and
     * updateVia, and updateGUI resets them to -1 when DataManager can't resolve them.
     */
    private int mIDCliente = -1;
    private int mIDVia = -1;
    private String mNomeVia;
    /**
     * Id of the chosen report type sent to the server; -1 fails validation as "Tipologia
     * segnalazione".
     */
    private int mTipoSegnalazione = -1;
    private String mNome, mCognome, mEmail, mCivico, mPhone, mEtaBidone, mDescrizione;
    /**
     * Read from preferences; when false, onCreate shows the verification dialog and requests no
     * permissions.
     */
    private boolean mValidated;
    private String mToken;

    /**
     * At most one progress dialog is referenced at a time; showProgressDialog dismisses the old
     * one before creating a new one.
     */
    private AlertDialog mProgressDialog;

    private EditText mEditNome, mEditCognome,
            mEditEmail, mEditCivico, mEditPhone, mEditEtaBidone, mEditDescrizione;

    private EditText mEditComune, mEditIndirizzo;

    /**
     * Builds the fragment with the argument SEGNALAZIONE_TIPO set to 18; the type actually sent is
     * mTipoSegnalazione, set by the spinner or setTipoSegnalazione.
     */
    public static FragmentSegnalazione newInstance() {
        FragmentSegnalazione f = new FragmentSegnalazione();

        Bundle args = new Bundle();
        args.putInt("SEGNALAZIONE_TIPO", 18);
        f.setArguments(args);

        return f;
    }

    private Date mGiorno;
    private Servizio mServizio;

    private Location mLastKnownLocation;
    /**
     * Preferred over mLastKnownLocation when send picks the coordinates; if both are null, 0,0 is
     * sent.
     */
    private Location mPhotoLocation;
    private LocationManager mLocationManager;
    /**
     * Stores each new fix and reverse-geocodes it with first=false, so no progress dialog appears
     * and the comune and indirizzo inputs are not overwritten.
     */
    private final LocationListener mLocationListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mLastKnownLocation = location;
            Log.i(TAG, "lastKnownLocation: "+mLastKnownLocation.toString());
            parseLocation(false);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };

    /**
     * Request code for the five-permission request in onCreate.
     */
    private static final int REQUEST_GPS = 200;
    /**
     * Request code for the photo detail screen, whose result can shrink the photo list.
     */
    private static final int REQUEST_DETTAGLIO_FOTO = 101;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public FragmentSegnalazione() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Profile values must be loaded before the checks below, since mValidated decides which
        // branch runs.
        setRetainInstance(true);

        loadProfile();

        // Unverified users get only the verification dialog, and location tracking never starts in
        // that case.
        if (!mValidated) {
            showVerifyDialog();
        } else if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {

                // With the rationale pending, ask again only if some other permission is already granted
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ){
                    return;
                }
            }

            // Asks for all five permissions together; the grant order matches the order of this
            // array, which onRequestPermissionsResult relies on when it reads indices 0 to 4.
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_GPS);

        } else {
            startLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_GPS: {
                // Location starts only when every one of the five requested permissions came back
                // granted.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED &&  grantResults[1] == PackageManager.PERMISSION_GRANTED &&  grantResults[2] == PackageManager.PERMISSION_GRANTED &&  grantResults[3] == PackageManager.PERMISSION_GRANTED &&  grantResults[4] == PackageManager.PERMISSION_GRANTED) {
                    // Re-checks the live state; it returns early only when all five are denied at
                    // this moment.
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    startLocation();
                }
            }
            break;
        }
    }

    private void startLocation(){
        // The manager is kept even when the permission check below returns early, so onResume
        // still tries to register updates, behind its own check.
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Seeds the position from the GPS provider's cached fix, which may be null; parseLocation
        // then only closes its dialog.
        mLastKnownLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // Passing true shows the "Ricerca della posizione" dialog and lets a geocode result fill
        // the comune and indirizzo inputs.
        parseLocation(true);
        // Requests updates at most every 5000 ms and only after moving at least 50 meters.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 50, mLocationListener);
    }

    /**
     * Inflates without attaching to the container; the views are bound in onViewCreated.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_segnalazione, container, false);
    }

    /**
     * Moves the type described "altro" (any case) to the end of both lists, keeping the others in
     * input order. Example: [Altro, Rifiuti, Contenitore] gives [Rifiuti, Contenitore, Altro]. If
     * several match, only the last one seen is kept.
     */
    private List<String> buildTipologie(List<TipologiaSegnalazione> tipologieList) {
        // Replaced on each call, so the spinner and the type objects stay the same length and
        // order.
        this.tipologieObj = new ArrayList<>();
        List<String> descriptions = new ArrayList<>();

        TipologiaSegnalazione other = null;
        for (TipologiaSegnalazione tipologiaSegnalazione : tipologieList) {
            if (!tipologiaSegnalazione.getDescrizione().equalsIgnoreCase("altro")) {
                this.tipologieObj.add(tipologiaSegnalazione);
                descriptions.add(tipologiaSegnalazione.getDescrizione());
            } else
                other = tipologiaSegnalazione;
        }
        if (other != null) {
            descriptions.add(other.getDescrizione());
            this.tipologieObj.add(other);
        }

        return descriptions;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEditNome = view.findViewById(R.id.editNome);
        mEditCognome = view.findViewById(R.id.editCognome);
        mEditEmail = view.findViewById(R.id.editEmail);
        mEditPhone = view.findViewById(R.id.editPhone);
        mEditCivico = view.findViewById(R.id.editCivico);
        mEditEtaBidone = view.findViewById(R.id.editEtaBidone);
        mEditDescrizione = view.findViewById(R.id.editDescrizione);

        mEditComune = view.findViewById(R.id.editComune);
        mEditIndirizzo = view.findViewById(R.id.editIndirizzo);

        tipoSegnalazioneView = view.findViewById(R.id.spinner_tipologia);

        // Loads the types from DataManager every time the view is created, and rebuilds the
        // spinner from them.
        List<TipologiaSegnalazione> tipologieDataManager = DataManager.getInstance().readTipologieSegnalazioni(getContext());
        List<String> tipologie = buildTipologie(tipologieDataManager);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1, tipologie);
        tipoSegnalazioneView.setAdapter(dataAdapter);
        // Preselects the first type's id, matching the spinner's default position; with an empty
        // list the previous value, initially -1, stays.
        if (tipologieObj.size() > 0) {
            mTipoSegnalazione = tipologieObj.get(0).getIDTipologiaTicket();
        }

        tipoSegnalazioneView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is used as an index into tipologieObj, which is valid because both
                // lists come from buildTipologie.
                mTipoSegnalazione = tipologieObj.get(position).getIDTipologiaTicket();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Prefills only the profile fields; civico, eta bidone and descrizione start empty.
        mEditNome.setText(mNome);
        mEditCognome.setText(mCognome);
        mEditEmail.setText(mEmail);
        // Phone is shown here, but the submit handler doesn't read it back; the value sent is
        // mPhone from the profile.
        mEditPhone.setText(mPhone);
        mImage = view.findViewById(R.id.image);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the summary each resume so selections made in other screens via the update
        // methods appear.
        updateGUI(getView());
        // Non-null only after startLocation has run, so users who were never asked or never
        // granted get no updates.
        if (mLocationManager != null) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Re-registers the listener removed in onPause; for the same listener, Android
            // replaces any earlier request.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 50, mLocationListener);
        }
    }

    /**
     * Setters called by the host; the values are checked and shown on the next updateGUI.
     */
    public void updateCliente(int idCliente) {
        mIDCliente = idCliente;
    }

    public void updateVia(int idVia) {
        mIDVia = idVia;
    }

    public void updateGiorno(Date data) {
        mGiorno = data;
    }

    public void updateServizio(Servizio servizio) {
        mServizio = servizio;
    }

    /**
     * Street and city from the latest non-empty reverse-geocode result, written by parseLocation.
     */
    private String mNomeViaGPS;
    private String mNomeComuneGPS;

    /**
     * Shows the comune and via summaries with their edit buttons, and hides the day, service, bin
     * age and manual address inputs. It resolves the selected ids to names, wires click handling
     * and sizes the photo buttons. Any failed lookup resets the ids, which then fail validation on
     * submit.
     */
    private void updateGUI(View parent) {
        String title = mSubTitles[1];

        parent.findViewById(R.id.summaryComune).setVisibility(View.VISIBLE);
        parent.findViewById(R.id.summaryVia).setVisibility(View.VISIBLE);
        parent.findViewById(R.id.editCivico).setVisibility(View.VISIBLE);
        parent.findViewById(R.id.summaryGiorno).setVisibility(View.GONE);
        parent.findViewById(R.id.summaryServizio).setVisibility(View.GONE);
        parent.findViewById(R.id.editEtaBidone).setVisibility(View.GONE);
        parent.findViewById(R.id.editDescrizione).setVisibility(View.VISIBLE);
        parent.findViewById(R.id.editComune).setVisibility(View.GONE);
        parent.findViewById(R.id.editIndirizzo).setVisibility(View.GONE);

        ((TextView) parent.findViewById(R.id.title)).setText(title);

        parent.findViewById(R.id.title).setVisibility(View.GONE);

        String comune;

        // Any exception from the lookup, such as an unknown id, clears the cliente, via and
        // service, because a via belongs to a cliente.
        try {
            comune = DataManager.getInstance().readCliente(this.getActivity(), mIDCliente).getRagioneSociale();
        } catch (Exception e) {
            mIDCliente = -1;
            mIDVia = -1;
            mServizio = null;
            comune = "-";
        }
        ((TextView) parent.findViewById(R.id.comune)).setText(comune);

        // mNomeVia is rewritten on every refresh, and send passes it, so the name sent matches the
        // last resolved via, or "-".
        mNomeVia = "-";
        try {
            mNomeVia = DataManager.getInstance().readVia(this.getActivity(), mIDVia).getNome();
        } catch (Exception e) {
            // A via that can't be found leaves the service unset too; submitting then reports the
            // missing "Via".
            mIDVia = -1;
            mServizio = null;
        }
        ((TextView) parent.findViewById(R.id.via)).setText(mNomeVia);

        ((TextView) parent.findViewById(R.id.giorno)).setText(mGiorno == null ? "-" : StringUtils.formatDateToLocal(mGiorno));
        ((TextView) parent.findViewById(R.id.servizio)).setText(mServizio != null ? StringUtils.capitalize(mServizio.Descrizione) : "-");

        // Listeners are set again on each refresh; this fragment is the single handler, which
        // branches on the view id.
        parent.findViewById(R.id.buttonEditGiorno).setOnClickListener(this);
        parent.findViewById(R.id.buttonEditServizio).setOnClickListener(this);

        parent.findViewById(R.id.buttonEditComune).setOnClickListener(this);
        parent.findViewById(R.id.buttonEditVia).setOnClickListener(this);
        parent.findViewById(R.id.buttonAttachPhoto).setOnClickListener(this);
        parent.findViewById(R.id.buttonViewPhoto).setOnClickListener(this);

        Button b = parent.findViewById(R.id.buttonViewPhoto);
        // Shows the count, for example "(1)" for one photo, and hides the button when there are
        // none.
        b.setText(getString(R.string.vedi_foto) + " (" + photos.size() + ")");
        b.setVisibility(photos.size() > 0 ? View.VISIBLE : View.GONE);

        // The attach button is hidden only at three or more photos.
        parent.findViewById(R.id.buttonAttachPhoto).setVisibility(photos.size() >= 3 ? View.GONE : View.VISIBLE);

        int titleColor = getResources().getColor(R.color.actionbarColorSegnalazione);
        parent.findViewById(R.id.panelButton).setBackgroundColor(titleColor);
        parent.findViewById(R.id.panelButton).setOnClickListener(this);

        // Setup panel button text

        TextView buttonText = parent.findViewById(R.id.panelButton).findViewById(R.id.buttonPanel1);
        // The panel button is the submit action, handled in onClick under panelButton.
        buttonText.setText("Invia segnalazione");
    }

    @Override
    public void onPause() {
        // Stops GPS updates while not visible; onResume registers them again.
        super.onPause();
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
    }

    @Override
    public void onClick(View item) {
        int id = item.getId();

        switch (id) {
            case R.id.panelButton:
                // Copies the inputs into fields before validating, so send on the worker thread
                // reads these values and not the views.
                mNome = String.valueOf(mEditNome.getText());
                mCognome = String.valueOf(mEditCognome.getText());
                mEmail = String.valueOf(mEditEmail.getText());
                mCivico = String.valueOf(mEditCivico.getText());
                mEtaBidone = String.valueOf(mEditEtaBidone.getText());
                mDescrizione = String.valueOf(mEditDescrizione.getText()) ;

                // Collects every missing required field, so one dialog lists them all; civico and
                // eta bidone are optional.
                ArrayList<String> errors = new ArrayList<>();
                if (mTipoSegnalazione == -1) {
                    errors.add("Tipologia segnalazione");
                }
                if (isNullorEmpty(mNome)) {
                    errors.add("Nome");
                }
                if (isNullorEmpty(mCognome)) {
                    errors.add("Cognome");
                }
                if (isNullorEmpty(mEmail)) {
                    errors.add("Email");
                }
                if (isNullorEmpty(mDescrizione)) {
                    errors.add("Descrizione");
                }
                if (mIDVia == -1) {
                    errors.add("Via");
                }
                // The phone is checked from the stored profile value, not from the phone input.
                if (isNullorEmpty(mPhone)) {
                    errors.add("Telefono");
                }

                if (errors.size() > 0) {
                    showAlertDialog("Attenzione", getErrorFieldsDescription(errors), null);
                } else {
                    // Submission waits for the user to accept the terms loaded from the bundled
                    // HTML asset; only "Acconsento" calls send.
                    WebView webView = (WebView) LayoutInflater.from(getActivity()).inflate(R.layout.inc_webview, null);
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Condizioni di utilizzo")
                            .setView(webView)
                            .setCancelable(true)
                            .setPositiveButton("Acconsento", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    send();
                                }
                            })
                            .setNegativeButton("Non acconsento", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            })
                            .show();
                    webView.loadUrl("file:///android_asset/eula_segnalazione.html");
                }
                break;
            case R.id.buttonAttachPhoto:
                showPictureDialog();
                break;
            case R.id.buttonEditGiorno:
                ((SegnalazioneListener) getActivity()).changeGiorno();
                break;
            case R.id.buttonEditComune:
                ((SegnalazioneListener) getActivity()).changeCliente();
                break;
            case R.id.buttonEditServizio:
                // Changing the service needs a cliente, a day and a via; otherwise the click is
                // ignored.
                if (mIDCliente != -1 && mGiorno != null && mIDVia != -1)
                    ((SegnalazioneListener) getActivity()).changeServizio(mIDCliente, mIDVia, mGiorno);
                break;
            case R.id.buttonEditVia:
                // A via can only be picked once a cliente is set.
                if (mIDCliente != -1)
                    ((SegnalazioneListener) getActivity()).changeVia(mIDCliente);
                break;
            case R.id.buttonViewPhoto:
                startDettaglioFoto();
                break;
        }
    }

    /**
     * Passes the photo URIs as strings to the detail screen; the returned list is read in
     * onActivityResult under REQUEST_DETTAGLIO_FOTO.
     */
    private void startDettaglioFoto() {
        String[] photoArray = new String[photos.size()];
        for (int k = 0; k < photos.size(); k++) {
            photoArray[k] = photos.get(k).toString();
        }
        Intent intent = new Intent(getActivity(), ActivityDettaglioFoto.class);
        intent.putExtra(getString(R.string.extra_picked_photos), photoArray);
        startActivityForResult(intent, REQUEST_DETTAGLIO_FOTO);
    }

    private Uri imageUri;
    private ImageView mImage;

    /**
     * Attached photo URIs in display order; send encodes them to Base64.
     */
    private ArrayList<Uri> photos = new ArrayList<>();

    /**
     * A row's label and icon resource for the picker adapter.
     */
    class PickerItem {
        public String text;
        public int iconResId;

        public PickerItem(String text, int id) {
            this.text = text;
            this.iconResId = id;
        }
    }

    /**
     * Adapter for rows of row_photo_picker that show a PickerItem's text and icon.
     */
    class PickerItemAdapter extends ArrayAdapter<PickerItem> {
        Context context;

        public PickerItemAdapter(Context context, int resourceId, List<PickerItem> items) {
            super(context, resourceId, items);
            this.context = context;
        }

        /*private view holder class*/
        private class ViewHolder {
            ImageView imageView;
            TextView txtTitle;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Caches the row's child views in the view tag, so a recycled row skips the
            // findViewById calls.
            PickerItem rowItem = getItem(position);
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.row_photo_picker, null);
                holder = new ViewHolder();
                holder.txtTitle = convertView.findViewById(R.id.text_view);
                holder.imageView = convertView.findViewById(R.id.image_view);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            holder.txtTitle.setText(rowItem.text);
            holder.imageView.setImageResource(rowItem.iconResId);

            return convertView;
        }
    }

    /**
     * Offers two sources: the gallery, whose result returns through onActivityResult, and the
     * camera, whose URI arrives in the subscriber.
     */
    private void showPictureDialog() {
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(getContext());
        pictureDialog.setTitle("Allega foto");
        String[] pictureDialogItems = {
                "Seleziona dalla galleria",
                "Scatta una foto"};

        pictureDialog.setItems(pictureDialogItems,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Gallery picking is limited to MAX_PHOTOS images, and the result
                                // is matched by REQUEST_CODE_CHOOSE.
                                Matisse.from(FragmentSegnalazione.this)
                                        .choose(MimeType.ofImage())
                                        .countable(true)
                                        .maxSelectable(MAX_PHOTOS)
                                        .imageEngine(new Glide4Engine())
                                        .forResult(REQUEST_CODE_CHOOSE);
                                break;
                            case 1:
                                // The camera result goes straight to addPhoto, without passing
                                // through onActivityResult.
                                RxImagePicker.Companion.with(getActivity().getSupportFragmentManager()).requestImage(Sources.CAMERA).subscribe(new Consumer<Uri>() {
                                    @Override
                                    public void accept(Uri uri) throws Exception {
                                        addPhoto(uri);
                                    }
                                });
                                break;
                        }
                    }
                });
        pictureDialog.show();
    }

    /**
     * Replaces any attached photo with this one, so after the call the list holds exactly one URI.
     * It then re-geocodes the current fix silently and refreshes the buttons.
     */
    private void addPhoto(Uri uri) {
        photos.clear();
        photos.add(uri);
        parseLocation(false);
        updateGUI(getView());
    }

    /**
     * Builds the validation message. For ["Nome"] it gives the single-field sentence, and for
     * ["Nome","Email"] the header followed by "- Nome" and "- Email", each on its own line. An
     * empty list gives "".
     */
    private String getErrorFieldsDescription(ArrayList<String> fields) {
        if (fields.size() == 0) {
            return "";
        } else if (fields.size() == 1) {
            return "Il campo \"" + fields.get(0) + "\" è obbligatorio.";
        } else {
            StringBuilder sb = new StringBuilder("I seguenti campi sono obbligatori:\n");
            for (int i = 0; i < fields.size(); i++) {
                sb.append("- ").append(fields.get(i)).append("\n");
            }
            return sb.toString();
        }
    }

    /**
     * Reads the profile from the preferences file named after the package plus "_profile", using
     * keys ending in "_4". Needs an attached activity, since it uses getActivity as the context.
     */
    public void loadProfile() {
        Context context = getActivity();

        mNome = PreferencesManager.readString(context, context.getPackageName() + "_profile", "name_4");
        mCognome = PreferencesManager.readString(context, context.getPackageName() + "_profile", "surname_4");
        mPhone = PreferencesManager.readString(context, context.getPackageName() + "_profile", "phone_4");
        mEmail = PreferencesManager.readString(context, context.getPackageName() + "_profile", "email_4");
        // A cliente already set, such as through updateCliente, is kept; only an unset one is
        // taken from preferences.
        if (mIDCliente == -1)
            mIDCliente = PreferencesManager.readInt(context, context.getPackageName() + "_profile", "idcliente_4", -1);
        if (mIDVia != -1)
            mIDVia = -1;
        // The via is always replaced by the stored value, so one set earlier through updateVia
        // doesn't survive a reload.
        mIDVia = PreferencesManager.readInt(context, context.getPackageName() + "_profile", "idvia_4", -1);
        mValidated = PreferencesManager.readBoolean(context, context.getPackageName() + "_profile", "validated_4");
        mToken = PreferencesManager.readString(context, context.getPackageName() + "_profile", "token_4");
    }

    /**
     * Lets the user choose between verifying the phone number and leaving the screen.
     */
    private void showVerifyDialog() {
        FragmentActivity activity = getActivity();

        DialogInterface.OnClickListener verifyListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goRegistrazione();
            }
        };
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().onBackPressed();
            }
        };

        // The later setCancelable(false) overrides the earlier true, so back or an outside tap
        // can't dismiss it.
        new AlertDialog.Builder(activity)
                .setTitle("Verifica profilo")
                .setMessage("Attenzione, devi verificare il tuo numero di cellulare per effettuare una segnalazione.")
                .setCancelable(true)
                .setPositiveButton("Verifica", verifyListener)
                .setNegativeButton("Annulla", cancelListener)
                .setCancelable(false)
                .create().show();
    }

    /**
     * A null listener is allowed; "Ok" then just closes the dialog.
     */
    private void showAlertDialog(String title, String message, DialogInterface.OnClickListener listener) {
        FragmentActivity activity = getActivity();

        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton("Ok", listener)
                .create().show();
    }

    /**
     * Finishes the host activity after starting registration, so back doesn't return to an
     * unverified report form.
     */
    private void goRegistrazione() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ActivityRegistrazione.class);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * The layout must contain a TextView with id message. The dialog can't be cancelled by the
     * user and closes only through dismissProgressDialog.
     */
    private void showProgressDialog(int layoutId, String message) {
        dismissProgressDialog();

        View view = LayoutInflater.from(getActivity()).inflate(layoutId, null);
        TextView messageTextView = view.findViewById(R.id.message);
        messageTextView.setText(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setCancelable(false);

        mProgressDialog = builder.create();
        mProgressDialog.show();
    }

    /**
     * Clearing the reference makes repeated calls do nothing.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Shows the sending dialog, then encodes the photos and makes the network call off the main
     * thread, because Base64-encoding images is heavy.
     */
    private void send() {
        showProgressDialog(R.layout.alert_progress, "Invio in corso...");

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                System.gc();

                // Photos are encoded in list order, so the server gets them in the order they were
                // attached.
                String[] formattedPhotos = new String[photos.size()];
                for (int k = 0; k < photos.size(); k++) {
                    formattedPhotos[k] = ImageUtils.getBase64String(getActivity(), photos.get(k));
                    System.gc();
                }


                RunnableResponse<Void> runnableResponse = new RunnableResponse<Void>() {
                    @Override
                    public void success(Void object) {
                        super.success(object);

                        // Success and failure both close the progress dialog and show a message
                        // whose "Ok" leaves the screen.
                        dismissProgressDialog();
                        showAlertDialog("Segnalazione", "Segnalazione inviata con successo", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().onBackPressed();
                            }
                        });
                    }

                    @Override
                    public void failure(String errorMessage) {
                        super.failure(errorMessage);

                        dismissProgressDialog();
                        showAlertDialog("Errore", errorMessage, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().onBackPressed();
                            }
                        });
                    }
                };

                // Uses the photo's location when set, else the last GPS fix; with neither, the
                // coordinates sent are 0,0.
                Location location = mPhotoLocation != null ? mPhotoLocation : mLastKnownLocation;
                ServiceInterface.addSegnalazioneGenerica(getActivity(), mToken, mPhone, AppConsts.IDENTE, mIDCliente, mNome, mCognome, mEmail, mCivico, mIDVia, mNomeVia, location != null ? location.getLatitude() : 0, location != null ? location.getLongitude() : 0, mTipoSegnalazione, formattedPhotos, mDescrizione, runnableResponse);
            }
        });
        thread.start();
    }

    /**
     * True for null or "" only; a string of spaces counts as filled, and any non-String object
     * counts as present.
     */
    private boolean isNullorEmpty(Object object) {
        return object == null ||
                object instanceof String && ((String) object).isEmpty();
    }

    /**
     * Sets the type directly; the GUI refresh and a geocode with the progress dialog run only
     * while the view exists.
     */
    public void setTipoSegnalazione(int tipo) {
        mTipoSegnalazione = tipo;
        View view = getView();
        if (view != null) {
            updateGUI(view);
            parseLocation(true);
        }
    }

    /**
     * Reverse-geocodes mLastKnownLocation. When first is true it shows a progress dialog and fills
     * the comune and indirizzo inputs from the result. When false it only updates the stored GPS
     * names.
     */
    private void parseLocation(final boolean first) {

        if (first)
            showProgressDialog(R.layout.alert_progress, "Ricerca della posizione in corso...");

        // With no fix there is nothing to look up; the dialog is closed only if this call opened
        // it.
        if (mLastKnownLocation == null) {
            if (first)
                dismissProgressDialog();
        } else {
            ServiceInterface.reverseGeocode(getActivity(), AppConsts.IDENTE, mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude(), new RunnableResponse<ReverseGeocode>() {
                @Override
                public void success(ReverseGeocode reverseGeocode) {
                    super.success(reverseGeocode);

                    // Null or empty results leave the previous GPS street and city in place.
                    if (reverseGeocode != null && !reverseGeocode.empty()) {
                        mNomeViaGPS = reverseGeocode.Street;
                        mNomeComuneGPS = reverseGeocode.City;

                        if (first) {
                            mEditComune.setText(reverseGeocode.City);
                            mEditIndirizzo.setText(reverseGeocode.Street);
                        }
                    }

                    // Closes whatever progress dialog is current, then refreshes the summary if
                    // the view still exists.
                    dismissProgressDialog();
                    if (getView() != null) {
                        updateGUI(getView());
                    }
                }

                @Override
                public void failure(String errorMessage) {
                    super.failure(errorMessage);

                    dismissProgressDialog();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each picked URI goes through addPhoto, which clears the list first, so with several
        // picks only the last one is kept.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            List<Uri> uriList = Matisse.obtainResult(data);

            for (Uri uri : uriList)
                addPhoto(uri);
        }
        if (requestCode == REQUEST_DETTAGLIO_FOTO && resultCode == RESULT_OK) {
            String[] values = data.getStringArrayExtra(getString(R.string.extra_picked_photos));

            // Only a change in count is applied; for example, removing the one photo in the detail
            // screen empties the list and hides the view button.
            if (values.length != photos.size()) {
                photos = new ArrayList<Uri>();
                for (int k = 0; k < values.length; k++) {
                    Uri value = Uri.parse(values[k]);
                    photos.add(value);
                }

                updateGUI(getView());
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The retained fragment outlives its view, so updates are removed here as well to stop the
        // listener from firing without a view.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
    }
}
