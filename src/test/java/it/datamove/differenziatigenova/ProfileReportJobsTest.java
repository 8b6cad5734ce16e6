/*
 * Drives the app's profile, bulky-waste booking, report, report-state and options screens under
 * Robolectric by tapping views and dialog buttons, then checks the JSON bodies recorded by
 * AppHost.server(). Each test starts from AppHost.home() after setUp resets that server, and most
 * tests first store a verified profile by writing the _4 keys into the private profile preferences
 * through verifiedProfile. Screens opened by a tap are picked up with AppHost.startNext, dialogs
 * are read as Robolectric's latest dialog, and asynchronous replies are awaited with
 * AppHost.waitUntil polling a condition. The helpers at the end find fragment lists, tap rows by
 * name and read dialog titles and messages, returning an empty string when a view is absent so
 * polling conditions never throw.
 */
package it.datamove.differenziatigenova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import it.datamove.differenziatigenova.RealmObjects.Cliente;
import it.datamove.differenziatigenova.RealmObjects.Via;
import it.knack.network.RunnableResponse;

/**
 * The profile, bulky-waste booking, report and options jobs, from the home
 * screen's buttons to what the backend stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileReportJobsTest {

    /**
     * The phone in the form the app stores it; the profile test types it with spaces, and the
     * server receives it with a +39 prefix, so +393471234567.
     */
    private static final String PHONE = "3471234567";

    /**
     * Robolectric's application, used for the preferences, content resolver, package manager and
     * shadow lookups below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Each test relies on this reset state for its size checks, such as exactly one booking or
        // one report.
        AppHost.server().reset();
    }

    /** Profile saved, phone verified with the SMS PIN on the same screen (a wrong PIN first), profile on the server. */
    @Test
    public void profileIsSavedAndPhoneVerifiedWithPin() {
        // The home button tapped next is expected to start ActivityOpzioni, whose row 0 opens the
        // profile screen.
        ActivityMain main = AppHost.home();
        main.findViewById(R.id.b9).performClick();
        ActivityOpzioni opzioni = AppHost.startNext(ActivityOpzioni.class);
        AppHost.tapRow(list(opzioni), 0);
        ActivityRegistrazione reg = AppHost.startNext(ActivityRegistrazione.class);
        // The PIN controls stay hidden until a profile with a phone has been saved.
        assertEquals(View.GONE, reg.findViewById(R.id.containerVerify).getVisibility());

        // Each edit button swaps a list fragment into the container; tapRow then picks the row by
        // its Cliente or Via name.
        reg.findViewById(R.id.buttonEditComune).performClick();
        tapRow(list(reg), "Genova");
        reg.findViewById(R.id.buttonEditVia).performClick();
        tapRow(list(reg), "Via Balbi");
        assertEquals("Genova", text(reg, R.id.comune));
        assertEquals("Via Balbi", text(reg, R.id.via));
        type(reg, R.id.editNome, "Mario");
        type(reg, R.id.editCognome, "Rossi");
        type(reg, R.id.editEmail, "mario@example.it");
        // Typed with spaces; phone_4 equals PHONE after saving, so the app strips the spaces
        // before storing.
        type(reg, R.id.editPhone, "347 123 4567");
        reg.findViewById(R.id.panelButton).performClick();
        // Saving shows a dialog but keeps the screen open, because the phone is verified on this
        // same activity.
        assertEquals("Profilo salvato con successo", message(dialog()));
        assertFalse(reg.isFinishing());
        assertEquals(PHONE, profile().getString("phone_4", null));
        assertEquals(View.VISIBLE, reg.findViewById(R.id.containerVerify).getVisibility());
        dialog().dismiss();
        reg.findViewById(R.id.buttonVerify).performClick();
        // The PIN request is asynchronous, so the wait polls until the latest dialog's message
        // announces the code.
        AppHost.waitUntil(() -> message(dialog()).contains("A breve riceverai il codice"));
        // The server keeps the PIN it issued under the full international number.
        String pin = AppHost.server().pinFor("+39" + PHONE);
        assertNotNull(pin);

        // Picks a PIN that surely differs from the real one: if the issued PIN is 1000 the test
        // enters 1001, otherwise it enters 1000.
        enterPin(reg, pin.equals("1000") ? "1001" : "1000");
        AppHost.waitUntil(() -> "Errore".equals(title(dialog())));
        // A rejected PIN must leave the profile unverified and without a session token.
        assertFalse(profile().getBoolean("validated_4", false));
        assertNull(profile().getString("token_4", null));

        enterPin(reg, pin);
        AppHost.waitUntil(() -> message(dialog()).contains("verificato con successo"));
        String token = profile().getString("token_4", null);
        assertTrue(profile().getBoolean("validated_4", false));
        assertNotNull(token);
        // The profile upload follows verification asynchronously, and the server keys it by the
        // session token.
        AppHost.waitUntil(() -> AppHost.server().profili.containsKey(token));
        JsonObject sent = AppHost.server().profili.get(token);
        assertEquals("+39" + PHONE, sent.get("NumCell").getAsString());
        // These are the ids the server expects for the Genova and Via Balbi rows chosen above.
        assertEquals(1443, sent.get("IDCliente").getAsInt());
        assertEquals(10002, sent.get("IDVia").getAsInt());
        // Confirming the success dialog is what closes the profile screen.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(reg::isFinishing);
    }

    /** Booking and report gate: without a verified phone both forms offer "Verifica profilo", which opens the profile. */
    @Test
    public void unverifiedProfileSendsBookingAndReportToProfile() {
        ActivityMain main = AppHost.home();
        // The same gate check runs for both form buttons: each form is expected to show the verify
        // dialog at once, because no profile was stored.
        for (int button : new int[]{R.id.b2, R.id.b7}) {
            main.findViewById(button).performClick();
            Activity form = button == R.id.b2 ? AppHost.startNext(ActivityPrenotazioneIngombranti.class) : AppHost.startNext(ActivitySegnalazione.class);
            AlertDialog verify = dialog();
            assertEquals("Verifica profilo", title(verify));
            verify.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The condition holds at once, so this is only a plain pass through AppHost.waitUntil
            // before isFinishing is checked.
            AppHost.waitUntil(() -> true);
            assertTrue(form.isFinishing());
            // startNext is expected to find the profile screen started by the verify button.
            AppHost.startNext(ActivityRegistrazione.class);
        }
    }

    /** Only bulky-waste comuni are offered; the booking reaches the server after the terms. */
    @Test
    public void bulkyWasteBookingReachesServer() {
        ActivityMain main = AppHost.home();
        // The profile is stored after home is shown; the booking form reads it when opened, as the
        // prefilled name shows.
        String token = verifiedProfile();
        main.findViewById(R.id.b2).performClick();
        ActivityPrenotazioneIngombranti act = AppHost.startNext(ActivityPrenotazioneIngombranti.class);
        assertEquals("Mario", ((EditText) act.findViewById(R.id.editNome)).getText().toString());

        act.findViewById(R.id.buttonEditComune).performClick();
        ListView comuni = list(act);
        // Only two comuni are offered for bulky waste, and in this order.
        assertEquals(2, comuni.getAdapter().getCount());
        assertEquals("Genova", ((Cliente) comuni.getAdapter().getItem(0)).getRagioneSociale());
        assertEquals("Campomorone", ((Cliente) comuni.getAdapter().getItem(1)).getRagioneSociale());
        tapRow(comuni, "Campomorone");
        act.findViewById(R.id.buttonEditVia).performClick();
        tapRow(list(act), "Via Gavino");
        assertEquals("Campomorone", text(act, R.id.comune));
        type(act, R.id.editCF, "RSSMRA80A01D969X");
        // A separate contact number: the booking sends it as Telefono, while NumCell stays the
        // verified profile phone.
        type(act, R.id.editPhone, "3470000000");
        act.findViewById(R.id.panelButton).performClick();

        // Sending first asks for the terms to be accepted; only the positive button sends the
        // booking.
        AlertDialog terms = dialog();
        assertEquals("Condizioni di utilizzo", title(terms));
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(() -> message(dialog()).contains("Richiesta prenotazione avvenuta con successo"));
        assertEquals(1, AppHost.server().prenotazioni.size());
        JsonObject b = AppHost.server().prenotazioni.get(0);
        assertEquals(token, b.get("Token").getAsString());
        assertEquals("+39" + PHONE, b.get("NumCell").getAsString());
        assertEquals("3470000000", b.get("Telefono").getAsString());
        // IDCliente follows the Campomorone pick, not the 1443 stored in the profile.
        assertEquals(2190, b.get("IDCliente").getAsInt());
        assertEquals("Via Gavino", b.get("Indirizzo").getAsString());
        assertEquals("RSSMRA80A01D969X", b.get("CF").getAsString());
        assertEquals("Mario", b.get("Nome").getAsString());
        assertEquals("Rossi", b.get("Cognome").getAsString());
        // The booking also carries the push token that NotificationService last stored.
        assertEquals(NotificationService.getLastToken(app), b.get("DeviceToken").getAsString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(act::isFinishing);
    }

    /** Type, street, description and a gallery photo; the report carries the photo as JPEG. */
    @Test
    public void reportWithGalleryPhotoReachesServer() throws Exception {
        ActivityMain main = AppHost.home();
        verifiedProfile();
        main.findViewById(R.id.b7).performClick();
        ActivitySegnalazione act = AppHost.startNext(ActivitySegnalazione.class);

        act.findViewById(R.id.buttonEditVia).performClick();
        tapRow(list(act), "Via Balbi");
        assertEquals("Via Balbi", text(act, R.id.via));
        // The type spinner ends with Altro; position 1 is Rifiuti abbandonati, and the report then
        // carries IDTipologiaTicket 2 for it.
        Spinner tipo = act.findViewById(R.id.spinner_tipologia);
        assertEquals("Altro", tipo.getAdapter().getItem(tipo.getAdapter().getCount() - 1));
        assertEquals("Rifiuti abbandonati", tipo.getAdapter().getItem(1));
        tipo.setSelection(1);
        type(act, R.id.editDescrizione, "Sacchi lasciati a terra");
        type(act, R.id.editCivico, "12");

        act.findViewById(R.id.buttonAttachPhoto).performClick();
        AlertDialog choice = dialog();
        assertEquals("Allega foto", title(choice));
        // Row 0 of the chooser is the gallery pick; row 1 is the camera, used in the FileProvider
        // test.
        ListView items = choice.getListView();
        AppHost.tapRow(items, 0);
        // Robolectric records the started-for-result intent instead of launching it; the test
        // answers it with the file URI of a real JPEG.
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpegFile())));
        // The photo is attached asynchronously; the view-photo button appears and shows the count
        // of attached photos.
        AppHost.waitUntil(() -> act.findViewById(R.id.buttonViewPhoto).getVisibility() == View.VISIBLE);
        assertEquals("Vedi foto (1)", ((TextView) act.findViewById(R.id.buttonViewPhoto)).getText().toString());

        act.findViewById(R.id.panelButton).performClick();
        AlertDialog terms = dialog();
        assertEquals("Condizioni di utilizzo", title(terms));
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(() -> message(dialog()).equals("Segnalazione inviata con successo"));
        assertEquals(1, AppHost.server().segnalazioni.size());
        JsonObject s = AppHost.server().segnalazioni.get(0);
        assertEquals(2, s.get("IDTipologiaTicket").getAsInt());
        assertEquals(1443, s.get("IDCliente").getAsInt());
        assertEquals(10002, s.get("IDVia").getAsInt());
        assertEquals("Via Balbi", s.get("Via").getAsString());
        assertEquals("12", s.get("NumeroCivico").getAsString());
        assertEquals("Sacchi lasciati a terra", s.get("Descrizione").getAsString());
        assertEquals("mario@example.it", s.get("Email").getAsString());
        assertEquals(1, s.getAsJsonArray("Images").size());
        // Images arrive as Base64 strings; a JPEG stream begins with the bytes FF D8, which shows
        // the app sent JPEG data and not raw pixels.
        byte[] jpeg = Base64.decode(s.getAsJsonArray("Images").get(0).getAsString(), Base64.DEFAULT);
        assertEquals(0xFF, jpeg[0] & 0xFF);
        assertEquals(0xD8, jpeg[1] & 0xFF);
    }

    /** "Scatta una foto" has the camera write into a file shared through the app's FileProvider. */
    @Test
    public void cameraPhotoIsSharedThroughFileProvider() throws Exception {
        ActivityMain main = AppHost.home();
        verifiedProfile();
        main.findViewById(R.id.b7).performClick();
        ActivitySegnalazione act = AppHost.startNext(ActivitySegnalazione.class);
        // A device installs the manifest's providers when the app starts.
        Robolectric.buildContentProvider(GenericFileProvider.class).create(app.getPackageManager().getProviderInfo(
                new android.content.ComponentName(app, GenericFileProvider.class), PackageManager.GET_META_DATA));

        act.findViewById(R.id.buttonAttachPhoto).performClick();
        ListView items = dialog().getListView();
        // Row 1 is the camera choice; the app creates a file and passes its content URI as
        // EXTRA_OUTPUT.
        AppHost.tapRow(items, 1);
        Intent camera = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The authority is the package name plus .fileprovider; with GenericFileProvider created
        // above, the resolver can open that URI for writing.
        assertEquals(app.getPackageName() + ".fileprovider", output.getAuthority());
        // Acts as the camera: writes a real JPEG through the content URI, then reports RESULT_OK
        // with no data intent, so the app must read back the file it named itself.
        try (java.io.OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(java.nio.file.Files.readAllBytes(jpegFile().toPath()));
        }
        shadowOf(act).receiveResult(camera, Activity.RESULT_OK, null);
        AppHost.waitUntil(() -> act.findViewById(R.id.buttonViewPhoto).getVisibility() == View.VISIBLE);
        assertEquals("Vedi foto (1)", ((TextView) act.findViewById(R.id.buttonViewPhoto)).getText().toString());
    }

    /** "Stato segnalazioni" lists the user's report with its state; a tap shows its details and photo. */
    @Test
    public void reportStateListAndDetail() throws Exception {
        ActivityMain main = AppHost.home();
        String token = verifiedProfile();
        // Set by the success callback; null means no reply yet, which the wait below polls for.
        AtomicReference<Boolean> sent = new AtomicReference<>();
        // NO_WRAP keeps the Base64 on one line, with no newlines inside the JSON string.
        String photo = Base64.encodeToString(java.nio.file.Files.readAllBytes(jpegFile().toPath()), Base64.NO_WRAP);
        // Files a report straight through the service instead of the form, so the state list has
        // exactly one entry to show.
        ServiceInterface.addSegnalazioneGenerica(app, token, PHONE, "90", 1443, "Mario", "Rossi", "mario@example.it", "12", 10002, "Via Balbi",
                0, 0, 2, new String[]{photo}, "Sacchi lasciati a terra", new RunnableResponse<Void>() {
                    @Override
                    public void success(Void data) {
                        sent.set(true);
                    }
                });
        AppHost.waitUntil(() -> sent.get() != null);
        // The server assigns the ticket id; the detail screen must receive it as the idticket
        // extra.
        int id = AppHost.server().segnalazioni.get(0).get("IDTicketCittadini").getAsInt();

        // A device installs the manifest's providers; Robolectric does not, and Picasso needs its own.
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        main.findViewById(R.id.b7).performClick();
        ActivitySegnalazione act = AppHost.startNext(ActivitySegnalazione.class);
        // The menu is built on a RoboMenu and the item is found by its title, so the test does not
        // depend on the item's position.
        RoboMenu menu = new RoboMenu(act);
        act.onCreateOptionsMenu(menu);
        MenuItem stato = null;
        for (int i = 0; i < menu.size(); i++)
            if ("Stato segnalazioni".contentEquals(menu.getItem(i).getTitle()))
                stato = menu.getItem(i);
        assertNotNull(stato);
        act.onOptionsItemSelected(stato);
        // The adapter can still be null right after the fragment swap, so the wait checks both.
        AppHost.waitUntil(() -> current(act) instanceof FragmentListaAvanzamenti && list(act).getAdapter() != null);
        ListView avanzamenti = list(act);
        assertEquals(1, avanzamenti.getAdapter().getCount());
        // getView builds the row straight from the adapter, so its texts can be read without
        // laying out the list.
        View row = avanzamenti.getAdapter().getView(0, null, avanzamenti);
        assertEquals("Segnalazione: Sacchi lasciati a terra", ((TextView) row.findViewById(R.id.descrizione)).getText().toString());
        assertEquals("Stato: In attesa di accettazione", ((TextView) row.findViewById(R.id.stato)).getText().toString());

        // The row tap is expected to open the detail screen for that ticket.
        avanzamenti.performItemClick(row, 0, 0);
        SegnalazioneDetailActivity detail = AppHost.startNext(SegnalazioneDetailActivity.class);
        assertEquals(id, detail.getIntent().getIntExtra("idticket", -1));
        // The detail fields fill in after an asynchronous load; an empty ticket number means the
        // load has not finished.
        AppHost.waitUntil(() -> !text(detail, R.id.ticket_n).isEmpty());
        assertEquals(AppHost.server().segnalazioni.get(0).get("TicketNumber").getAsString(), text(detail, R.id.ticket_n));
        assertEquals("In attesa di accettazione", text(detail, R.id.stato));
        assertEquals("Mario Rossi", text(detail, R.id.nome_cognome));
        // The address joins the street and the civic number with a comma.
        assertEquals("Via Balbi, 12", text(detail, R.id.indirizzo));
        assertEquals("Sacchi lasciati a terra", text(detail, R.id.descrizione));
        ViewGroup photos = detail.findViewById(R.id.viewgroup_photos);
        assertEquals(1, photos.getChildCount());
        // Picasso batches its results with a 200 ms delay on its own looper: let the clock run.
        AppHost.waitUntil(() -> {
            // At 50 ms per poll, four polls cover the 200 ms batch delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return ((ImageView) photos.getChildAt(0)).getDrawable() != null;
        });
    }

    /** Leaving "Stato segnalazioni" before the reply closes its dialog, and the reply finds no screen. */
    @Test
    public void reportStateLeftBeforeTheReply() {
        AppHost.home();
        verifiedProfile();
        // Inside this block the test expects no reply yet, so the loading dialog is still up when
        // the activity is destroyed.
        AppHost.withRepliesHeld(() -> {
            // Built through its own controller rather than from home, so the test can drive pause,
            // stop and destroy.
            ActivityController<ActivitySegnalazione> act = Robolectric.buildActivity(ActivitySegnalazione.class).setup();
            RoboMenu menu = new RoboMenu(act.get());
            act.get().onCreateOptionsMenu(menu);
            // Item 0 is selected; the wait below expects it to swap in the state list.
            act.get().onOptionsItemSelected(menu.getItem(0));
            AppHost.waitUntil(() -> current(act.get()) instanceof FragmentListaAvanzamenti);
            AlertDialog loading = dialog();
            assertEquals("Caricamento dati...", ((TextView) loading.findViewById(R.id.message)).getText().toString());
            // Tearing the activity down must close the loading dialog, so the later reply has no
            // dialog left to update.
            act.pause().stop().destroy();
            assertFalse(loading.isShowing());
        });
    }

    /** ActivitySegnalazione: the IDC/IDVIA extras win over the profile, and the permission result starts location. */
    @Test
    public void reportHostAppliesExtrasAndStartsLocationOnPermission() {
        AppHost.home();
        verifiedProfile();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(44.43);
        here.setLongitude(8.79);
        // Gives the location manager a last known GPS fix, so the report can carry coordinates
        // once location starts.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The screen resolves 2190 and 30001 to Campomorone and Via Gavino, overriding the 1443
        // stored in the profile.
        Intent intent = new Intent(app, ActivitySegnalazione.class).putExtra("IDC", 2190).putExtra("IDVIA", 30001);
        ActivitySegnalazione act = Robolectric.buildActivity(ActivitySegnalazione.class, intent).setup().get();
        AppHost.waitUntil(() -> true);
        assertEquals("Campomorone", text(act, R.id.comune));
        assertEquals("Via Gavino", text(act, R.id.via));

        // Grants exactly the permissions the activity asked for and delivers the result with its
        // own request code, which is what starts location.
        String[] asked = shadowOf(act).getLastRequestedPermission().requestedPermissions;
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Granting on the application too lets later permission checks pass, not only the result
        // callback's array.
        shadowOf(app).grantPermissions(asked);
        act.onRequestPermissionsResult(shadowOf(act).getLastRequestedPermission().requestCode, asked, granted);

        type(act, R.id.editDescrizione, "Cassonetto rotto");
        act.findViewById(R.id.panelButton).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits on the count of reports rather than on a success message.
        AppHost.waitUntil(() -> AppHost.server().segnalazioni.size() == 1);
        JsonObject s = AppHost.server().segnalazioni.get(0);
        assertEquals(2190, s.get("IDCliente").getAsInt());
        assertEquals(30001, s.get("IDVia").getAsInt());
        // Compared within 1e-9, so the coordinates must be the last known fix set above.
        assertEquals(44.43, s.get("Latitudine").getAsDouble(), 1e-9);
        assertEquals(8.79, s.get("Longitudine").getAsDouble(), 1e-9);
    }

    /** The options list has four entries, each opening its screen; IDC is passed on to the service subscriptions. */
    @Test
    public void optionsOpenTheirScreens() {
        ActivityMain main = AppHost.home();
        main.findViewById(R.id.b9).performClick();
        ActivityOpzioni opzioni = AppHost.startNext(ActivityOpzioni.class);
        ListView list = list(opzioni);
        // Labels and target screens are listed in the same order as the rows.
        String[] labels = {"Profilo utente", "Sottoscrizioni news", "Notifiche ricevute", "Notifiche servizi"};
        Class<?>[] screens = {ActivityRegistrazione.class, ActivityListaSubscriptions.class, ActivityNotifiche.class, ActivityListaServiziSubscriptions.class};
        assertEquals(4, list.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(labels[i], ((TextView) row.findViewById(R.id.titolo)).getText().toString());
            // getNextStartedActivity takes the oldest recorded start, so each row's intent is read
            // right after its own click.
            list.performItemClick(row, i, i);
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }

        // Options opened with IDC 2181 must pass that id on to the screen of row 3,
        // ActivityListaServiziSubscriptions.
        ActivityOpzioni withComune = Robolectric.buildActivity(ActivityOpzioni.class, new Intent().putExtra("IDC", 2181)).setup().get();
        AppHost.waitUntil(() -> list(withComune) != null);
        AppHost.tapRow(list(withComune), 3);
        assertEquals(2181, shadowOf(app).getNextStartedActivity().getIntExtra("IDC", -1));
    }

    // --- helpers ---

    /** Verifies PHONE through the service (validate, PIN, token) and stores the profile as the app does. */
    private String verifiedProfile() {
        // The token comes from AppHost; the preferences below use the _4 keys the app reads, with
        // idvia_4 set to -1.
        String token = AppHost.sessionToken(PHONE);
        // commit writes synchronously, so screens opened next read these values.
        profile().edit().putString("name_4", "Mario").putString("surname_4", "Rossi").putString("email_4", "mario@example.it")
                .putString("phone_4", PHONE).putInt("idcliente_4", 1443).putInt("idvia_4", -1)
                .putBoolean("validated_4", true).putString("token_4", token).commit();
        return token;
    }

    private SharedPreferences profile() {
        // The profile lives in a private preferences file named after the package plus _profile.
        return app.getSharedPreferences(app.getPackageName() + "_profile", Context.MODE_PRIVATE);
    }

    /** A small real JPEG in the app's cache dir. */
    private File jpegFile() throws Exception {
        // An 8 by 8 green bitmap compressed at quality 90 gives a small valid JPEG; each call
        // overwrites the same foto.jpg.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        File file = new File(app.getCacheDir(), "foto.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Opens the PIN dialog, types into the first EditText that find reaches in its window, and
     * confirms; callers wait for the reply themselves.
     */
    private void enterPin(ActivityRegistrazione reg, String pin) {
        reg.findViewById(R.id.buttonPin).performClick();
        AlertDialog dialog = dialog();
        assertEquals("Codice di verifica", title(dialog));
        find(dialog.getWindow().getDecorView(), EditText.class).setText(pin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static Fragment current(AppCompatActivity activity) {
        // The fragment now in the shared container, or null before the first transaction has run.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The list of the fragment now in the container, once the last transaction has run. */
    private static ListView list(AppCompatActivity activity) {
        // Without this wait a pending transaction would leave the fragment or its view null.
        AppHost.waitUntil(() -> current(activity) != null && current(activity).getView() != null);
        return current(activity).getView().findViewById(R.id.list);
    }

    /** Taps the comune or street row with that name. */
    private static void tapRow(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Rows are Cliente in a comune list and Via in a street list; any other item type
            // fails the cast.
            String label = item instanceof Cliente ? ((Cliente) item).getRagioneSociale() : ((Via) item).getNome();
            if (name.equals(label)) {
                AppHost.tapRow(list, i);
                return;
            }
        }
        // With no match the test fails and names the missing row.
        throw new AssertionError("no row " + name);
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static AlertDialog dialog() {
        // Robolectric's most recently created dialog, cast to the AppCompat AlertDialog the app is
        // expected to show.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(AlertDialog dialog) {
        TextView t = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        // Empty string when the dialog has no title view, so comparisons such as "Errore".equals
        // never throw.
        return t == null ? "" : t.getText().toString();
    }

    private static String message(AlertDialog dialog) {
        // Also tolerates a null dialog, so waitUntil conditions can call it before any dialog
        // exists.
        TextView m = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return m == null ? "" : m.getText().toString();
    }

    /**
     * Depth-first search that checks the root first, then the children in index order, and returns
     * the first view of the type, or null if there is none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }
}
