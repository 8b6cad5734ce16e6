/*
 * Drives the launch and home-screen flows end to end in Robolectric by starting the app's real
 * activities, letting the main looper run, and then checking the store held by DataManager, the
 * shared preferences, the dialogs on screen and the server state reached through AppHost. The
 * server is reset before every test, so edits a test makes to it do not reach the next test.
 * Calling AppHost.home() more than once stands for successive app starts against the same store
 * and preferences. Dialogs are found by their text: dialogWith walks Robolectric's record of shown
 * dialogs from newest to oldest, and findText searches each window's view tree.
 */
package it.datamove.differenziatigenova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.datamove.differenziatigenova.RealmObjects.Area;
import it.datamove.differenziatigenova.RealmObjects.Via;
import it.knack.network.CacheManager;
import it.knack.network.RunnableResponse;

/**
 * The jobs of the launch and the home screen, through the app's own activities
 * against the backend stand-in. Native graphics, so that views draw and the splash's out
 * animation ends as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeJobsTest {

    /**
     * Robolectric's application for the current test, used for its package manager, its record of
     * started activities, and the preferences files named after the package.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Clears server state that earlier tests changed, such as fuoriServizio or the edited
        // lastVersion object; without this reset the outcome would depend on test order.
        AppHost.server().reset();
    }

    /** The launcher shows the splash, which then opens the home screen and finishes. */
    @Test
    public void launcherSplashLeadsToHome() throws Exception {
        // Resolves the launcher entry the way the system does, so the test fails if the manifest
        // stops pointing MAIN/LAUNCHER at ActivitySplash.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        assertEquals(ActivitySplash.class.getName(), launcher.activityInfo.name);
        // Makes the intent explicit, so buildActivity starts exactly the resolved class while
        // keeping the launcher action and category.
        launch.setClassName(app, launcher.activityInfo.name);

        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, launch).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splashFlipper).getVisibility());

        // The splash leaves on real timing, so the loop advances the looper clock by 100 ms per
        // pass and also sleeps 20 ms of wall time, for at most 20 seconds, until a started
        // activity is recorded.
        Intent next = null;
        long end = System.currentTimeMillis() + 20000;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the splash never left", next);
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        // isFinishing shows that the splash called finish after starting the home screen, instead
        // of staying below it.
        assertTrue(splash.isFinishing());
    }

    /** A tapped news notification (Tipo "1") goes straight to the news list. */
    @Test
    public void newsNotificationOpensNews() {
        // Tipo "1" is the extra that routes to the news list. Only create() runs, so the route
        // must already be taken before any looper time passes.
        Intent tap = new Intent(app, ActivitySplash.class).putExtra("Tipo", "1");
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, tap).create().get();

        List<String> started = new ArrayList<>();
        // Drains every recorded start, because the splash may start more than one activity. The
        // check only needs the news list to be among them.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity())
            started.add(i.getComponent().getClassName());
        assertTrue(started.toString(), started.contains(ActivityNews.class.getName()));
        assertTrue(splash.isFinishing());
    }

    /** The four datasets fill the store and the blacklisted streets are dropped. */
    @Test
    public void downloadFillsStoreWithoutBlacklistedStreets() {
        // The reads below happen right after AppHost.home() returns, so the download must be
        // complete by that point.
        ActivityMain main = AppHost.home();
        DataManager data = DataManager.getInstance();

        assertEquals(3, data.readAllClienti(main).size());
        // Minus one for each numeric argument and null for the last is how all stored areas are
        // read here; 10 is the size of the area set the reset server serves.
        assertEquals(10, data.readAree(main, -1, -1, -1, -1, null).size());
        assertEquals(4, data.readTipologieSegnalazioni(main).size());
        assertEquals(5, data.readAllConferimenti(main).size());

        // Streets 20003 and 30002 are blacklisted, so the import skips them but keeps their
        // neighbours. 2181 keeps 20001 and 20002 in that order, and 2190 keeps only 30001.
        assertNull(data.readVia(main, 20003));
        assertNull(data.readVia(main, 30002));
        assertEquals(Arrays.asList(20001, 20002), viaIds(data.readVie(main, 2181)));
        assertEquals(Arrays.asList(30001), viaIds(data.readVie(main, 2190)));
    }

    /** A later start sends the stored hashes and imports nothing new unless a hash is reset. */
    @Test
    public void unchangedDataIsNotImportedAgain() {
        ActivityMain first = AppHost.home();
        DataManager data = DataManager.getInstance();
        // Overwrites the stored areas with an empty list, so any re-import would show up as the
        // areas coming back.
        data.add(first, "[]", Area.class, Arrays.asList(Area.class));

        // On the second start the stored hash for the areas is sent unchanged, nothing is
        // imported, and the store stays empty.
        AppHost.home();
        assertTrue(data.readAree(first, -1, -1, -1, -1, null).isEmpty());

        // Resetting only the aree2 cache status drops that one stored hash, so the next start
        // downloads the areas again and all 10 return.
        CacheManager.resetCacheStatus(first, "aree2");
        AppHost.home();
        assertEquals(10, data.readAree(first, -1, -1, -1, -1, null).size());
    }

    /** A first start without network closes its progress dialog; the next resume downloads. */
    @Test
    public void firstStartWithoutNetworkRetriesOnResume() {
        // With fuoriServizio set the server does not serve, so the first download cannot complete.
        AppHost.server().fuoriServizio = true;
        ActivityController<ActivityMain> home = Robolectric.buildActivity(ActivityMain.class).setup();
        // Waiting for the progress dialog to close shows that the failure path dismisses it and
        // does not leave the screen blocked.
        AppHost.waitUntil(() -> dialogWith("Aggiornamento dati in corso...") == null);

        AppHost.server().fuoriServizio = false;
        // pause().resume() runs onResume again, and that must retry the download now that the
        // server is back.
        home.pause().resume();
        // The top panel flipping is taken as the sign that the home screen has loaded; after that
        // the three clients must be in the store.
        AppHost.waitUntil(((ViewFlipper) home.get().findViewById(R.id.topPanel))::isFlipping);
        assertEquals(3, DataManager.getInstance().readAllClienti(app).size());
    }

    /** A newer version shows the update dialog; "Aggiorna" opens the link; mandatory has no cancel. */
    @Test
    public void newerVersionShowsUpdateDialog() {
        AppHost.home();
        // settle lets the first start's version check finish, so the null check below is not just
        // early.
        AppHost.settle();
        assertNull(dialogWith("Aggiornamento"));

        // lastVersion is the object the server replies with, so editing it in place changes every
        // later reply.
        JsonObject version = AppHost.server().lastVersion;
        // Raising Versione above the installed app's version turns the reply into an update offer.
        version.addProperty("Versione", 16400);
        AppHost.home();
        AppHost.waitUntil(() -> dialogWith("Aggiornamento") != null);
        AlertDialog dialog = (AlertDialog) dialogWith("Aggiornamento");
        assertNotNull(findText(dialog.getWindow().getDecorView(), version.get("Messaggio").getAsString()));
        // An optional update keeps a visible cancel button.
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(AppHost.server().endpoint + "/app", link.getDataString());

        // Dismissing the dialog first means dialogWith, which skips dialogs no longer showing,
        // finds the new dialog and not this one.
        dialog.dismiss();
        // AggiornamentoObbligatorio set to 1 makes the update mandatory, so the next dialog hides
        // its negative button.
        version.addProperty("AggiornamentoObbligatorio", 1);
        AppHost.home();
        AppHost.waitUntil(() -> dialogWith("Aggiornamento") != null);
        AlertDialog mandatory = (AlertDialog) dialogWith("Aggiornamento");
        assertEquals(View.GONE, mandatory.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    /** On the second start the version and the stored profile reach the server. */
    @Test
    public void secondStartReportsVersionAndProfile() {
        // The returned token is the key that profili is looked up by below.
        String session = AppHost.sessionToken("3331234567");
        SharedPreferences profile = app.getSharedPreferences(app.getPackageName() + "_profile", Context.MODE_PRIVATE);
        // The keys carry the same _4 suffix as the profilesent_4 and versionsent_4 flags that are
        // waited on below.
        profile.edit().putString("token_4", session).putString("phone_4", "3331234567").putInt("idcliente_4", 1443).commit();

        // Two starts are needed, because the reports go out on the second one.
        AppHost.home();
        AppHost.home();
        // Both flags must be set: the profile was sent, and version 1.1 was reported.
        AppHost.waitUntil(() -> profile.getBoolean("profilesent_4", false) && "1.1".equals(profile.getString("versionsent_4", null)));

        String device = NotificationService.getLastToken(app);
        assertEquals("1.1", AppHost.server().versioni.get(device));
        JsonObject sent = AppHost.server().profili.get(session);
        assertEquals(device, sent.get("DeviceToken").getAsString());
        assertEquals(1443, sent.get("IDCliente").getAsInt());
        // The stored local number reaches the server with the +39 prefix added.
        assertEquals("+393331234567", sent.get("NumCell").getAsString());
    }

    /** A changed push token moves the server's subscriptions to the new token. */
    @Test
    public void changedPushTokenRenewsSubscriptions() {
        // Seeds a stale push token and subscribes it to news, so the server holds one subscription
        // under old-token.
        app.getSharedPreferences(app.getPackageName() + "_gcm", Context.MODE_PRIVATE).edit().putString("token", "old-token").commit();
        ServiceInterface.subscribe(app, "90", "old-token", new RunnableResponse<>());
        AppHost.waitUntil(() -> AppHost.server().iscrizioniNews.containsKey("old-token"));

        // Starting home obtains the current push token; once it differs from the stored one, the
        // subscriptions must move to it.
        AppHost.home();
        AppHost.waitUntil(() -> !"old-token".equals(NotificationService.getLastToken(app)));

        // The old key is gone, and the single subscription now sits under the new token.
        assertFalse(AppHost.server().iscrizioniNews.containsKey("old-token"));
        assertEquals(1, AppHost.server().iscrizioniNews.get(NotificationService.getLastToken(app)).size());
    }

    /** The banner strip appears once the banners arrive. */
    @Test
    public void bannersBecomeVisible() {
        ActivityMain main = AppHost.home();
        View banner = main.findViewById(R.id.bannerBottom);
        // The banner view turns visible only once the banners arrive, so waiting for VISIBLE is
        // the whole check.
        AppHost.waitUntil(() -> banner.getVisibility() == View.VISIBLE);
    }

    /** News newer than lastnews are announced with their number; Ok opens the news. */
    @Test
    public void newNewsPromptOpensNews() {
        AppHost.home();
        AppHost.settle();
        // With no lastnews stored, this start shows no prompt counting two new news.
        assertNull(dialogWith("Ci sono 2 nuove news"));

        // lastnews is kept as epoch seconds in the device zone, cast to int. Set below the Data of
        // two served news items, it makes the next start count exactly 2.
        int lastNews = (int) LocalDateTime.of(2025, 5, 10, 0, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
        app.getSharedPreferences(app.getPackageName() + "_profile", Context.MODE_PRIVATE).edit().putInt("lastnews", lastNews).commit();
        AppHost.home();
        AppHost.waitUntil(() -> dialogWith("Ci sono 2 nuove news") != null);

        ((AlertDialog) dialogWith("Ci sono 2 nuove news")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(() -> true);
        // The Ok button must lead to the news list, taken here as the next started activity.
        AppHost.startNext(ActivityNews.class);
    }

    /** The top image offers the social links; YouTube opens its page. */
    @Test
    public void topImageOffersYoutube() {
        ActivityMain main = AppHost.home();
        // A tap on the top panel opens the social dialog, which is found below by its title text.
        main.findViewById(R.id.topPanel).performClick();
        AppHost.waitUntil(() -> true);

        Dialog social = dialogWith("Visualizza EcoCitta su...");
        social.findViewById(R.id.buttonYoutube).performClick();
        Intent youtube = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, youtube.getAction());
        assertEquals("https://www.youtube.com/user/EcoCitta", youtube.getDataString());
    }

    /**
     * Keeps list order, so the equality checks above also pin the order of the streets.
     */
    private static List<Integer> viaIds(List<Via> vie) {
        List<Integer> ids = new ArrayList<>();
        for (Via via : vie)
            ids.add(via.getIDVia());
        return ids;
    }

    /** The newest dialog on screen that shows this text, or null. */
    private static Dialog dialogWith(String text) {
        // Walks backwards because Robolectric lists shown dialogs oldest first. Dialogs no longer
        // showing are skipped, so a dismissed dialog with the same text is not returned.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing() && findText(shown.get(i).getWindow().getDecorView(), text) != null)
                return shown.get(i);
        return null;
    }

    /**
     * Depth-first search for a TextView whose whole text equals the string; a partial match does
     * not count. Returns the first hit in child order, or null.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
