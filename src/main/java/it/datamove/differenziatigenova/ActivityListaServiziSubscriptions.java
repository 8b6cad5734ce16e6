/*
 * Hosts the service subscription list fragment under a tinted action bar, with a panel button
 * below it that opens ActivityNewServizioSubscription. When this screen was started with an "IDC"
 * client id extra, the button forwards that id to the new screen. The action bar Home item acts as
 * Back.
 */
package it.datamove.differenziatigenova;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class ActivityListaServiziSubscriptions extends AppCompatActivity implements View.OnClickListener
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ActionBar t = getSupportActionBar();
        t.setDisplayHomeAsUpEnabled(true);
        t.setSubtitle("Gestione sottoscrizioni");
        // The colour is read once and used for both the action bar and the panel button, so the
        // two always match.
        int color = getResources().getColor(R.color.actionbarColorRegistrazione);
        t.setBackgroundDrawable(new ColorDrawable(color));
        t.setLogo(R.mipmap.ic_launcher);
        t.setDisplayUseLogoEnabled(true);
        t.setDisplayShowHomeEnabled(true);

        setContentView(R.layout.activity_lista_subscriptions);

        findViewById(R.id.panelButton).setBackgroundColor(color);

        // buttonPanel1 is looked up inside panelButton, so the label changed here is the one
        // inside the clickable panel.
        TextView btnTitle1 = (TextView) findViewById(R.id.panelButton).findViewById(R.id.buttonPanel1);
        // The whole panel is the click target, and onClick tells it apart by its id.
        findViewById(R.id.panelButton).setOnClickListener(this);
        btnTitle1.setText("AGGIUNGI SOTTOSCRIZIONE");

        final Fragment fragment = FragmentListaServiziSubscriptions.newInstance();
        final FragmentManager manager = getSupportFragmentManager();
        // There is no savedInstanceState check, so every onCreate puts a new list fragment into
        // fragment_container, including after a recreation.
        manager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragment_container, fragment).commit();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        ActionBar t = getSupportActionBar();
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home)
        {
            // Home is consumed only while the up indicator is on. The bit test checks
            // DISPLAY_HOME_AS_UP in the current display options, and any other case falls through
            // to return false.
            if (t != null && (t.getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0)
            {
                onBackPressed();
                return true;
            }
        }

        return false;
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.panelButton)
        {
            Intent intent = new Intent();
            intent.setClass(this, ActivityNewServizioSubscription.class);
            // The id is forwarded only when present. For example, IDC=5 arrives as 5, while no
            // extra leaves the target screen with its own default of -1.
            if (getIntent().hasExtra("IDC"))
                intent.putExtra("IDC", getIntent().getIntExtra("IDC", 0));
            startActivity(intent);

        }
    }
}
