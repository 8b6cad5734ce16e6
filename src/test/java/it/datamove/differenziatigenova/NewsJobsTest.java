/*
 * Covers the news screens, the news and service subscription flows, the received-notification
 * history and push-message handling, driving the real activities from the home screen and the
 * options menu. Each test starts from a reset server and moves through helpers: options opens the
 * menu, openOption taps a menu row and takes the activity it started, and current, list and tapRow
 * reach into whatever fragment sits in fragment_container. Server replies arrive asynchronously,
 * so checks wait through AppHost.waitUntil on a view state or on dialog text instead of asserting
 * right after a click. Dialog outcomes are read with dialogText and confirmed with ok.
 */
package it.datamove.differenziatigenova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import it.datamove.differenziatigenova.RealmObjects.Cliente;
import it.datamove.differenziatigenova.RealmObjects.Via;
import it.datamove.differenziatigenova.RealmObjects.Zona;
import it.datamove.differenziatigenova.objects.News;
import it.datamove.differenziatigenova.objects.NewsCategory;
import it.datamove.differenziatigenova.objects.NotificationHistory;
import it.datamove.differenziatigenova.objects.Servizio;
import it.knack.PreferencesManager;
import it.knack.network.RunnableResponse;

/**
 * News, news and service subscriptions, received notifications and push messages.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

    /**
     * Robolectric's application, used for preferences named after the package and for the record
     * of started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Resets the server's subscriptions and data before each test; several tests assert exact
        // counts that state left from earlier tests would break.
        AppHost.server().reset();
    }

    @Test
    public void newsListStoresNewestDateAndOpensDetail() throws Exception {
        // Reaching the detail through home and the news list also stores lastnews as a side effect
        // of showing the list.
        ActivityDettaglioNews detail = firstNewsDetail();
        // The exact epoch seconds, as the app parses the Data (device zone): a float rounding on
        // the way would lose seconds here.
        long expected = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse("2025-06-02T10:00:00").getTime() / 1000L;
        // The default of -1 makes a missing lastnews fail the check instead of passing as zero.
        assertEquals(expected, PreferencesManager.readInt(app, app.getPackageName() + "_profile", "lastnews", -1));

        assertEquals("Nuovo calendario della raccolta", text(detail, R.id.titolo));
        assertTrue(text(detail, R.id.testo).startsWith("Dal mese prossimo cambiano i giorni della raccolta carta nel Centro."));
        ViewGroup allegati = detail.findViewById(R.id.allegati);
        // One attachment row, labelled with its file name; a tap opens that file under the
        // endpoint's /img path.
        assertEquals(1, allegati.getChildCount());
        assertEquals("calendario-centro.png", text(allegati.getChildAt(0), R.id.titolo));

        allegati.getChildAt(0).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertNotNull("a tap on the attachment row opened nothing", view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(AppHost.server().endpoint + "/img/calendario-centro.png", view.getDataString());
    }

    @Test
    public void newsSubscriptionTurnsOnAndOffFromOptions() {
        ActivityOpzioni opzioni = options();
        // The push token the app obtained; the server keys news subscriptions by it.
        String token = NotificationService.getLastToken(app);
        assertNotNull(token);

        // Row 1 of the options list is the news subscription screen.
        ActivityListaSubscriptions screen = openOption(opzioni, 1, ActivityListaSubscriptions.class);
        // The screen shows a progress dialog while it asks for the current state; once that dialog
        // closes, the status text is final.
        AppHost.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("La sottoscrizione news non è attiva", text(screen, R.id.statoNews));
        // The same panelButton subscribes when no subscription exists and unsubscribes when one
        // does.
        screen.findViewById(R.id.panelButton).performClick();
        AppHost.waitUntil(() -> "Sottoscrizione effettuata".equals(dialogText()));
        assertEquals(1, AppHost.server().iscrizioniNews.get(token).size());
        // Confirming the success dialog also closes the screen.
        ok();
        assertTrue(screen.isFinishing());

        // When reopened, the screen must read the new, active state from the server.
        screen = openOption(opzioni, 1, ActivityListaSubscriptions.class);
        AppHost.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("La sottoscrizione news è attiva", text(screen, R.id.statoNews));
        screen.findViewById(R.id.panelButton).performClick();
        AppHost.waitUntil(() -> "Sottoscrizione rimossa".equals(dialogText()));
        assertTrue(AppHost.server().iscrizioniNews.get(token).isEmpty());
    }

    @Test
    public void withoutPushTokenSubscriptionScreensSaySo() {
        ActivityOpzioni opzioni = options();
        // Clearing the _gcm preferences removes the stored push token, so each subscription screen
        // must refuse to load.
        app.getSharedPreferences(app.getPackageName() + "_gcm", Context.MODE_PRIVATE).edit().clear().commit();

        openOption(opzioni, 1, ActivityListaSubscriptions.class);
        assertEquals("Le notifiche push non sono attivate", dialogText());
        openOption(opzioni, 2, ActivityNotifiche.class);
        assertEquals("Le notifiche push non sono attivate", dialogText());
        // Row 3 reports the missing token in its fragment's message view instead of a dialog.
        ActivityListaServiziSubscriptions servizi = openOption(opzioni, 3, ActivityListaServiziSubscriptions.class);
        assertEquals("Le notifiche push non sono attivate", text(current(servizi), R.id.message));
        AppHost.settle();
        // settle lets any stray request finish, and none of them may have created a subscription.
        assertTrue(AppHost.server().iscrizioniNews.isEmpty() && AppHost.server().iscrizioniEsecuzione.isEmpty());
    }

    @Test
    public void filteredNewsSubscriptionSendsCategoryComuneAndService() {
        AppHost.home();
        String token = NotificationService.getLastToken(app);
        // Nothing in the app starts ActivityNewSubscription: building it directly is the only way in.
        // (FragmentListaNewsSubscriptions has no starter at all, so it has no test.)
        ActivityNewSubscription screen = Robolectric.buildActivity(ActivityNewSubscription.class).setup().get();
        AppHost.waitUntil(() -> true);

        // Submitting with no criterion set is refused with a dialog.
        current(screen).findViewById(R.id.panelButton).performClick();
        assertEquals("È necessario definire almeno un criterio", dialogText());

        // Each edit button swaps in a picker list; tapRow waits for the matching row and taps it,
        // and the choice then shows in the form's field.
        current(screen).findViewById(R.id.buttonEditCategoria).performClick();
        tapRow(screen, NewsCategory.class, c -> c.Descrizione.equals("Isole ecologiche"));
        AppHost.waitUntil(() -> "Isole ecologiche".equals(text(current(screen), R.id.categoria)));

        current(screen).findViewById(R.id.buttonEditComune).performClick();
        tapRow(screen, Cliente.class, c -> c.getRagioneSociale().equals("Genova"));
        AppHost.waitUntil(() -> "Genova".equals(text(current(screen), R.id.comune)));

        // The service picker has two steps: first a street, then one of that street's services.
        current(screen).findViewById(R.id.buttonEditServizio).performClick();
        tapRow(screen, Via.class, v -> v.getIDVia() == 10001);
        tapRow(screen, Servizio.class, v -> v.Descrizione.equals("raccolta carta"));
        AppHost.waitUntil(() -> "raccolta carta".equals(text(current(screen), R.id.servizio)));

        current(screen).findViewById(R.id.panelButton).performClick();
        AppHost.waitUntil(() -> "Sottoscrizione effettuata".equals(dialogText()));
        // The only subscription under this token carries the three chosen values as descriptions,
        // not ids.
        JsonObject s = AppHost.server().iscrizioniNews.get(token).get(0);
        assertEquals("Isole ecologiche", s.get("Categoria").getAsString());
        assertEquals("Genova", s.get("Cliente").getAsString());
        assertEquals("raccolta carta", s.get("Servizio").getAsString());
    }

    @Test
    public void serviceSubscriptionAddedThroughPickersThenRemoved() {
        ActivityOpzioni opzioni = options();
        String token = NotificationService.getLastToken(app);
        // The data has three comuni, so home passes no IDC and the form starts from the comune picker.
        ActivityListaServiziSubscriptions lista = openOption(opzioni, 3, ActivityListaServiziSubscriptions.class);
        AppHost.waitUntil(() -> "Nessuna sottoscrizione".equals(text(current(lista), R.id.message)));
        // With no subscriptions, the panel button reads as an add button.
        assertEquals("AGGIUNGI SOTTOSCRIZIONE", text(lista, R.id.buttonPanel1));

        lista.findViewById(R.id.panelButton).performClick();
        ActivityNewServizioSubscription nuova = AppHost.startNext(ActivityNewServizioSubscription.class);
        // The comune button is used twice: once a comune is chosen the checkboxes appear, and the
        // same button then offers that comune's zones.
        current(nuova).findViewById(R.id.buttonEditComune).performClick();
        tapRow(nuova, Cliente.class, c -> c.getRagioneSociale().equals("Genova"));
        AppHost.waitUntil(() -> current(nuova).findViewById(R.id.checkboxes) != null);
        current(nuova).findViewById(R.id.buttonEditComune).performClick();
        tapRow(nuova, Zona.class, z -> z.getIDZona() == 105);
        AppHost.waitUntil(() -> "Centro".equals(text(current(nuova), R.id.comune)));
        current(nuova).findViewById(R.id.buttonEditVia).performClick();
        tapRow(nuova, Via.class, v -> v.getIDVia() == 10001);
        // Choosing the street loads its services as checkboxes; the served data lists 5 of them
        // for street 10001.
        AppHost.waitUntil(() -> ((ViewGroup) current(nuova).findViewById(R.id.checkboxes)).getChildCount() == 5);
        assertEquals("Via XX Settembre", text(current(nuova), R.id.via));
        // Ticking raccolta carta and submitting creates one subscription of each kind: an
        // execution one with IDServizio 1 and a variation one with IDVia 10001.
        checkbox(current(nuova), "raccolta carta").performClick();
        current(nuova).findViewById(R.id.panelButton).performClick();
        AppHost.waitUntil(() -> "Sottoscrizione effettuata".equals(dialogText()));
        assertEquals(1, AppHost.server().iscrizioniEsecuzione.get(token).get(0).get("IDServizio").getAsInt());
        assertEquals(10001, AppHost.server().iscrizioniVariazioni.get(token).get(0).get("IDVia").getAsInt());
        ok();
        assertTrue(nuova.isFinishing());

        ActivityListaServiziSubscriptions again = openOption(opzioni, 3, ActivityListaServiziSubscriptions.class);
        AppHost.waitUntil(() -> list(again) != null);
        ListView rows = list(again);
        // There are four rows: one separator and one row for each kind of subscription. The
        // execution row names the zone, and the variation row does not.
        assertEquals(4, rows.getAdapter().getCount());
        assertEquals("Esecuzione servizi", rowText(rows, 0, R.id.textSeparator));
        assertEquals("Comune: Genova\nZona: Centro\nVia: Via XX Settembre\nServizio: raccolta carta", rowText(rows, 1, R.id.descrizione));
        assertEquals("Variazione servizi", rowText(rows, 2, R.id.textSeparator));
        assertEquals("Comune: Genova\nVia: Via XX Settembre\nServizio: raccolta carta", rowText(rows, 3, R.id.descrizione));

        // getView builds a fresh row for position 1, so its remove button can be clicked;
        // afterwards the list reloads with two rows left.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.buttonRemove).performClick();
        AppHost.waitUntil(() -> "Sottoscrizione eliminata".equals(dialogText()));
        ok();
        AppHost.waitUntil(() -> list(again) != null && list(again).getAdapter().getCount() == 2);
        // After the reload, the remaining subscription sits at position 1, below its own
        // separator.
        list(again).getAdapter().getView(1, null, list(again)).findViewById(R.id.buttonRemove).performClick();
        AppHost.waitUntil(() -> "Sottoscrizione eliminata".equals(dialogText()));
        ok();
        AppHost.waitUntil(() -> "Nessuna sottoscrizione".equals(text(current(again), R.id.message)));
        assertTrue(AppHost.server().iscrizioniEsecuzione.get(token).isEmpty());
        assertTrue(AppHost.server().iscrizioniVariazioni.get(token).isEmpty());
    }

    /** The service subscription form left before the services arrive: the late reply finds no form. */
    @Test
    public void serviceSubscriptionLeftBeforeTheReplyIgnoresIt() {
        AppHost.home();
        // Sets a stored street id before the form is built, together with the IDC extra.
        PreferencesManager.writeInt(app, app.getPackageName() + "_profile", "idvia_4", 10001);
        // withRepliesHeld keeps server replies back while the form runs through its whole
        // lifecycle to destroy. The test passes if the replies that come afterwards do not crash
        // the app.
        AppHost.withRepliesHeld(() -> Robolectric.buildActivity(ActivityNewServizioSubscription.class,
                new Intent(app, ActivityNewServizioSubscription.class).putExtra("IDC", 1443)).setup().pause().stop().destroy());
    }

    /** A picker on screen stays on screen when its form is recreated, e.g. on rotation. */
    @Test
    public void subscriptionFormsKeepTheirPickerWhenRecreated() {
        AppHost.home();
        // Both subscription forms open the comune picker from the same button id.
        for (Class<? extends AppCompatActivity> form : List.of(ActivityNewServizioSubscription.class, ActivityNewSubscription.class)) {
            ActivityController<? extends AppCompatActivity> screen = Robolectric.buildActivity(form).setup();
            current(screen.get()).findViewById(R.id.buttonEditComune).performClick();
            AppHost.waitUntil(() -> list(screen.get()) != null);
            // recreate destroys and rebuilds the activity as a rotation does; the picker fragment
            // must come back in fragment_container instead of the form.
            screen.recreate();
            AppHost.waitUntil(() -> true);
            assertTrue(screen.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentListaComuni);
        }
    }

    @Test
    public void receivedNotificationsListNewestFirst() {
        ActivityOpzioni opzioni = options();
        // Before any subscription exists, the history is empty.
        ActivityNotifiche empty = openOption(opzioni, 2, ActivityNotifiche.class);
        AppHost.waitUntil(() -> "Nessuna notifica trovata".equals(text(empty, R.id.message)));

        String token = NotificationService.getLastToken(app);
        ArrayList<Integer> carta = new ArrayList<>(List.of(1));
        // Subscribes the token directly to service 1 on street 10001, in zone 105 of client 1443;
        // the history then lists what the server has for it.
        ServiceInterface.serviceSubscribe(app, "90", token, 1, 1443, 105, 10001, carta, new RunnableResponse<Void>());
        AppHost.waitUntil(() -> AppHost.server().iscrizioniVariazioni.containsKey(token));

        ActivityNotifiche notifiche = openOption(opzioni, 2, ActivityNotifiche.class);
        AppHost.waitUntil(() -> notifiche.findViewById(R.id.list) instanceof ListView && ((ListView) notifiche.findViewById(R.id.list)).getAdapter() != null);
        ListView rows = notifiche.findViewById(R.id.list);
        // Raccolta carta in Via XX Settembre: a Monday and a Thursday run in the last week (Tipo 2)
        // and yesterday's change (Tipo 3).
        assertEquals(3, rows.getAdapter().getCount());
        // Each row's Data is no older than the next row's, and the first is strictly newer than
        // the last, so the order is really checked and is not a tie.
        for (int i = 1; i < 3; i++)
            assertTrue(((NotificationHistory) rows.getAdapter().getItem(i - 1)).Data.compareTo(((NotificationHistory) rows.getAdapter().getItem(i)).Data) >= 0);
        assertTrue(((NotificationHistory) rows.getAdapter().getItem(0)).Data.compareTo(((NotificationHistory) rows.getAdapter().getItem(2)).Data) > 0);
        NotificationHistory first = (NotificationHistory) rows.getAdapter().getItem(0);
        // The row view built by the adapter shows the item's Testo.
        assertEquals(first.Testo, rowText(rows, 0, R.id.testo));
    }

    @Test
    public void pushMessageNotifiesOnChannelAndOpensNewsOrHome() {
        // Only create runs, and onMessageReceived is called directly with built messages, so no
        // messaging backend is involved.
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        service.onMessageReceived(new RemoteMessage("sender", Map.of("Tipo", "1"), new RemoteMessage.Notification("Nuova news", "Nuovo calendario")));
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        // The notification goes to the CleanAppCity channel and carries the message's title and
        // body.
        assertEquals("CleanAppCity", n.getChannelId());
        assertEquals("Nuova news", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Nuovo calendario", n.extras.getString(Notification.EXTRA_TEXT));
        // The content PendingIntent may hold a back stack; the last intent is the one on top,
        // which is the news list for Tipo 1.
        Intent[] opens = shadowOf(n.contentIntent).getSavedIntents();
        assertEquals(ActivityNews.class.getName(), opens[opens.length - 1].getComponent().getClassName());

        manager.cancelAll();
        service.onMessageReceived(new RemoteMessage("sender", Map.of("Tipo", "2"), new RemoteMessage.Notification("Servizio", "Eseguito")));
        n = shadowOf(manager).getAllNotifications().get(0);
        // Tipo 2 opens the home screen instead.
        assertEquals(ActivityMain.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        manager.cancelAll();
        // A message with no notification part posts nothing.
        service.onMessageReceived(new RemoteMessage("sender", Map.of("Tipo", "1"), null));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    /** Home, b8, the news list newest first, and a tap on the first news. */
    private static ActivityDettaglioNews firstNewsDetail() {
        ActivityMain main = AppHost.home();
        // b8 opens the news list.
        main.findViewById(R.id.b8).performClick();
        ActivityNews news = AppHost.startNext(ActivityNews.class);
        AppHost.waitUntil(() -> list(news) != null);
        ListView list = list(news);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Nuovo calendario della raccolta", ((News) list.getAdapter().getItem(0)).Titolo);
        // Data strictly decreases, so the list is newest first with no ties.
        for (int i = 1; i < 3; i++)
            assertTrue(((News) list.getAdapter().getItem(i - 1)).Data.compareTo(((News) list.getAdapter().getItem(i)).Data) > 0);
        AppHost.tapRow(list, 0);
        return AppHost.startNext(ActivityDettaglioNews.class);
    }

    /** The home screen, then b9 to the options menu. */
    private static ActivityOpzioni options() {
        ActivityMain main = AppHost.home();
        main.findViewById(R.id.b9).performClick();
        return AppHost.startNext(ActivityOpzioni.class);
    }

    private static <T extends Activity> T openOption(ActivityOpzioni opzioni, int position, Class<T> expected) {
        // position is the row index in the options list; the started activity is returned as the
        // expected class.
        AppHost.tapRow(list(opzioni), position);
        return AppHost.startNext(expected);
    }

    /** The view of the fragment now shown in the activity's fragment_container. */
    private static View current(AppCompatActivity activity) {
        // Runs pending transactions first, so a fragment that a click just swapped in is the one
        // returned, not the earlier one.
        activity.getSupportFragmentManager().executePendingTransactions();
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return f == null ? null : f.getView();
    }

    /** The list of the screen's current fragment (or of the activity), once it has rows. */
    private static ListView list(Activity activity) {
        // Falls back to the window's decor view for activities that are not AppCompat or have no
        // fragment in fragment_container.
        View root = activity instanceof AppCompatActivity && current((AppCompatActivity) activity) != null
                ? current((AppCompatActivity) activity) : activity.getWindow().getDecorView();
        ListView list = root.findViewById(R.id.list);
        // A list with no adapter or no rows counts as absent, so waiting for a non-null list waits
        // for data and not just for the view.
        return list == null || list.getAdapter() == null || list.getAdapter().getCount() == 0 ? null : list;
    }

    /** Waits until the screen's list shows a row of that type matching the condition, and taps it. */
    private static <T> void tapRow(Activity activity, Class<T> type, Predicate<T> which) {
        // found is a one-cell array so the lambda can write to it; when several rows match, the
        // last one wins.
        int[] found = {-1};
        AppHost.waitUntil(() -> {
            ListView list = list(activity);
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++)
                if (type.isInstance(list.getAdapter().getItem(i)) && which.test(type.cast(list.getAdapter().getItem(i))))
                    found[0] = i;
            return found[0] >= 0;
        });
        // Looks the list up again, since the fragment shown may have changed since the wait found
        // the row.
        AppHost.tapRow(list(activity), found[0]);
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        // Returns null when the root or the view is missing, so callers can poll for a field that
        // has not appeared yet.
        return root == null || root.findViewById(id) == null ? null : ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String rowText(ListView list, int i, int id) {
        // Builds the row view afresh from the adapter, so positions not on screen can be checked
        // too.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Matches the whole label text and fails with the label named if no checkbox has it.
     */
    private static CheckBox checkbox(View root, String label) {
        ViewGroup boxes = root.findViewById(R.id.checkboxes);
        for (int i = 0; i < boxes.getChildCount(); i++)
            if (boxes.getChildAt(i) instanceof CheckBox && ((CheckBox) boxes.getChildAt(i)).getText().toString().equals(label))
                return (CheckBox) boxes.getChildAt(i);
        throw new AssertionError("no checkbox " + label);
    }

    /** The message of the latest dialog, or null for one without (the progress dialogs). */
    private static String dialogText() {
        // Only the latest dialog is read, so an older dialog's message is never returned.
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null ? null : d.findViewById(android.R.id.message);
        return t == null ? null : t.getText().toString();
    }

    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(() -> true);
    }}
