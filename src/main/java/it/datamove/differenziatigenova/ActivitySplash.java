/*
 * Shows a splash screen unless the launch Intent carries extras that can be turned into a
 * notification action. Any extras are flattened into a string map and handed to
 * NotificationService.intentFromData. If that gives a PendingIntent that can be sent, the splash
 * is skipped and the activity finishes. Otherwise a ViewFlipper fades between its children. When
 * the first fade-out ends, flipping stops and, 1500 ms later, ActivityMain is opened and the
 * splash closes.
 */
package it.datamove.differenziatigenova;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ActivitySplash extends AppCompatActivity {

    @SuppressWarnings("unused")
    private static final String TAG = "ActivitySplash";

    private ViewFlipper mViewFlipper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            // Every extra becomes a string through concatenation with "", so a null value turns
            // into the text "null".
            Map<String, String> payload = new HashMap<>();
            for (String keyString : extra.keySet()) {
                payload.put(keyString, extra.get(keyString) + "");
            }

            PendingIntent pendingIntent = NotificationService.intentFromData(this, payload);
            if (pendingIntent != null) {
                try {
                    pendingIntent.send();
                    // finish and return only after a successful send; a CanceledException falls
                    // through and the splash is shown as usual.
                    finish();
                    return;
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        }

        setContentView(R.layout.activity_splash);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        mViewFlipper = findViewById(R.id.splashFlipper);
        mViewFlipper.setAutoStart(true);
        // Each child stays 1500 ms before the flipper moves to the next one with the fade
        // animations below.
        mViewFlipper.setFlipInterval(1500);

        Animation in = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        mViewFlipper.setInAnimation(in);

        Animation out = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        out.setAnimationListener(new Animation.AnimationListener() {

            // Counts fade-out animations that have ended. The listener is shared by every outgoing
            // child, so this is how it tells the first end apart.
            int counter = 0;

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                counter += 1;
                // Only the first end acts, so a later out animation cannot schedule a second
                // launch of ActivityMain. Example: the first flip starts at 1500 ms, its fade
                // ends, and ActivityMain starts 1500 ms after that.
                if (counter == 1) {
                    mViewFlipper.stopFlipping();
                    (new Timer()).schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Intent myIntent = new Intent();
                            myIntent.setClass(ActivitySplash.this, ActivityMain.class);
                            startActivity(myIntent);
                            finish();
                        }
                    }, 1500);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mViewFlipper.setOutAnimation(out);
    }

}
