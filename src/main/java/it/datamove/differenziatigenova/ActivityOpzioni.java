/*
 * Shows the options list in the fragment container and turns the position chosen there into an
 * explicit Intent for one of four screens. The choice arrives through the OpzioneSelectListener
 * method onOpzioneChange. The "IDC" extra this activity was started with is read again at that
 * moment and forwarded only for the service subscriptions screen. The up arrow in the action bar
 * acts as the back button.
 */
package it.datamove.differenziatigenova;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Options menu: shows FragmentOpzioni and opens the screen of the chosen entry. The "IDC" extra,
 * when received, is passed on to the service subscriptions.
 */
public class ActivityOpzioni extends AppCompatActivity implements OpzioneSelectListener
{
    private static final String TAG = "ActivityOpzioni";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The up arrow enabled here is the DISPLAY_HOME_AS_UP flag that onOptionsItemSelected
        // tests before treating home as back.
        ActionBar t = getSupportActionBar();
        t.setDisplayHomeAsUpEnabled(true);
        t.setSubtitle("Opzioni");
        t.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbarColorRegistrazione)));
        t.setLogo(R.mipmap.ic_launcher);
        t.setDisplayUseLogoEnabled(true);
        t.setDisplayShowHomeEnabled(true);

        setContentView(R.layout.activity_registrazione);

        // Only on a fresh start: after a recreation the FragmentManager restores the fragment
        // already in the container, and replacing it would throw away its restored state.
        if (savedInstanceState == null)
        {
            final Fragment fragment = FragmentOpzioni.newInstance();
            final FragmentManager manager = getSupportFragmentManager();
            // The tag "reg" is what the other hosting activities use to look up their form; in
            // this activity nothing looks it up.
            manager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragment_container, fragment, "reg").commit();
        }
    }

    @Override
    public void onOpzioneChange(int opzione)
    {
        // Positions follow the order of the list built in FragmentOpzioni.
        Intent intent = new Intent();
        switch (opzione)
        {
            case 0:
                intent.setClass(this, ActivityRegistrazione.class);
                break;
            case 1:
                intent.setClass(this, ActivityListaSubscriptions.class);
                break;
            case 2:
                intent.setClass(this, ActivityNotifiche.class);
                break;
            case 3:
                intent.setClass(this, ActivityListaServiziSubscriptions.class);
                // The extra is copied only when it was received, so the target gets no "IDC" at
                // all, rather than a 0, when none was given.
                if (getIntent().hasExtra("IDC"))
                    intent.putExtra("IDC", getIntent().getIntExtra("IDC", 0));
                break;
        }
        startActivity(intent);
    }

    /**
     * Only the home item is handled; any other item returns false so normal menu processing goes
     * on.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        ActionBar t = getSupportActionBar();
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home)
        {
            // Bitmask test: home is treated as back only while the DISPLAY_HOME_AS_UP bit, set in
            // onCreate, is still on.
            if (t != null && (t.getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0)
            {
                onBackPressed();
                return true;
            }
        }

        return false;
    }
}
