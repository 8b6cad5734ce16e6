/*
 * Robolectric test that starts the app from the launcher activity in its manifest, after
 * AppHost.server() has run. It keeps the newest activity in current and swaps it whenever the app
 * asks to start another one. Between checks it moves the main looper forward in 100 ms steps,
 * until an ActivityMain's topPanel flipper starts flipping or 60 seconds pass. Home-screen text
 * comes from walking the view tree, and the image comes from AppHost.drawFrame.
 */
package it.datamove.differenziatigenova;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: launches the manifest's launcher activity with the backend stand-in running and
 * builds each activity the app starts, as a device would, until the home screen has its data.
 * Then it prints what the home screen shows and writes target/home.png.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.server();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // A MAIN/LAUNCHER intent limited to this package finds the launcher activity in the
        // manifest; if none is declared, resolveActivity gives null and the next line throws a
        // NullPointerException.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        // Setting the class makes the intent explicit, so the activity gets the intent a launcher
        // would send.
        launch.setClassName(app, launcher.activityInfo.name);
        System.out.println("Launching " + launcher.activityInfo.name);

        Activity current = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        long end = System.currentTimeMillis() + 60000;
        // Home counts as reached only when the flipper is flipping, which is taken as the sign
        // that the download finished; an ActivityMain that is merely created does not stop the
        // loop.
        while (!(current instanceof ActivityMain && ((android.widget.ViewFlipper) current.findViewById(R.id.topPanel)).isFlipping())) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("the home screen did not finish its download");
            // idleFor runs the tasks posted to the main looper within the next 100 ms of the
            // looper's clock, while the real sleep gives other threads time to answer.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
            // Robolectric only records start requests, so each request is built and set up here,
            // one per pass; the previous activity is not finished.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                System.out.println("Starting " + next.getComponent().getClassName());
                current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        }
        AppHost.waitUntil(() -> true);

        System.out.println("Home screen sections:");
        int[] buttons = {R.id.b1, R.id.b2, R.id.b3, R.id.b4, R.id.b5, R.id.b6, R.id.b7, R.id.b8, R.id.b9};
        for (int id : buttons)
            System.out.println("  " + texts(current.findViewById(id)));
        // The latest dialog may already be dismissed, so it is printed only while showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            System.out.println("Dialog: " + texts(dialog.getWindow().getDecorView()));

        Bitmap bitmap = AppHost.drawFrame(current);
        File png = new File("target/home.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    /**
     * Depth first; a ViewGroup with TextViews "A", "" and "B" gives "A B", and any other view, or
     * a null one, gives "".
     */
    private static String texts(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty())
                    all.append(all.length() > 0 ? " " : "").append(text);
            }
        return all.toString();
    }
}
