package it.datamove.differenziatigenova;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewFlipper;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import backend.BackendServer;
import it.knack.network.RunnableResponse;

/**
 * The host's part of a device for the tests and the start: the backend stand-in, the main looper
 * run while the network answers, and the activities the app starts built from their intents.
 */
public final class AppHost {

    static {
        // Before ServiceInterface loads, so that its URLs point at the stand-in.
        BackendServer.shared();
    }

    /**
     * Static helpers only; never instantiated.
     */
    private AppHost() {
    }

    public static BackendServer server() {
        return BackendServer.shared();
    }

    /** Runs the main looper until the condition holds, giving the worker threads time to answer. */
    public static void waitUntil(BooleanSupplier condition) {
        // Gives up after 15 seconds, e.g. on a reply that never comes, instead of hanging the
        // test.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs the queued main-thread work first, so a condition set by a callback is seen.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            try {
                // A short pause lets the worker threads progress between looper runs.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Taps the row at that position of the list, as a finger would, and lets the app answer. */
    public static void tapRow(ListView list, int position) {
        // Builds a fresh row view for the position and passes the position as the id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // A condition that already holds runs the main looper once, delivering the tap's effects.
        waitUntil(() -> true);
    }

    /**
     * Runs the steps while the stand-in answers no request (it serves one at a time, under its own
     * lock), then lets the held requests answer: for a screen left before its reply.
     */
    public static void withRepliesHeld(Runnable steps) {
        // Holding the server's lock keeps replies waiting until the block ends; an exception in
        // steps still releases it but skips settle.
        synchronized (server()) {
            steps.run();
        }
        settle();
    }

    /** Lets the requests in flight answer, for checks that something did not happen. */
    public static void settle() {
        // A fixed half second with the looper running, since there is no state to wait for.
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** Draws the activity's screen once, as a device draws a frame, and gives the picture. */
    public static Bitmap drawFrame(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        // At least 1x1, because createBitmap throws for a zero size, as before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A real session token for that phone, through the app's PIN request and check. */
    public static String sessionToken(String phone) {
        Application app = RuntimeEnvironment.getApplication();
        ServiceInterface.validatePhone(app, "90", phone, new RunnableResponse<>());
        // The server keeps the PIN under the phone with the +39 prefix; wait until the request has
        // reached it.
        waitUntil(() -> server().pinFor("+39" + phone) != null);
        // One-slot array, so the anonymous callback can hand the token back.
        String[] token = new String[1];
        ServiceInterface.getToken(app, "90", phone, server().pinFor("+39" + phone), new RunnableResponse<String>() {
            @Override
            public void success(String data) {
                token[0] = data;
            }
        });
        waitUntil(() -> token[0] != null);
        return token[0];
    }

    /** Builds the activity the app started last, from its intent, as the device would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext(Class<T> expected) {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(application).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        // Fails with the class actually started, so a wrong screen is named in the error.
        if (!intent.getComponent().getClassName().equals(expected.getName()))
            throw new AssertionError("started " + intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        waitUntil(() -> true);
        return activity;
    }

    /** The home screen once its four-dataset download has ended (the top images then flip). */
    public static ActivityMain home() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ViewFlipper top = main.findViewById(R.id.topPanel);
        waitUntil(top::isFlipping);
        return main;
    }
}
