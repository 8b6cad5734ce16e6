/*
 * Leads the user through a municipality zone and a street to a 28-day collection calendar.
 * onCreate takes the client and street from stored profile preferences, lets intent extras
 * override them, and then decides which fragment fills fragment_container. Without a client it
 * shows the municipality list; a missing or disallowed zone gets the zone list, a missing or
 * zoneless street the street list, and otherwise the calendar. The fragments call back through
 * onZonaChange and onViaChange, which move the sequence forward, while the edit buttons step it
 * back; updateViews keeps the summary bars in step with the three ids.
 */
package it.datamove.differenziatigenova;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import it.datamove.differenziatigenova.RealmObjects.Cliente;
import it.datamove.differenziatigenova.RealmObjects.Via;
import it.datamove.differenziatigenova.RealmObjects.Zona;
import it.knack.PreferencesManager;

import java.util.Calendar;
import java.util.Date;

public class ActivityCalendario extends AppCompatActivity implements ViaSelectListener, ZonaSelectListener, View.OnClickListener {
    private ViewPager mPager;
    /**
     * -1 in each id field means not chosen; updateViews and the fragment choice test for it.
     */
    private int mIDCliente = -1;
    private int mIDZona = -1;
    private int mIDVia = -1;
    private Date mDate;
    /**
     * Only these two zone ids lead on to the street list and the calendar; each check compares
     * against both entries.
     */
    private int allowedZones[] = {105, 106};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSubtitle(getString(R.string.calendario_porta_porta));
        int color = getResources().getColor(R.color.actionbarColorContenitoriStradali);
        actionBar.setBackgroundDrawable(new ColorDrawable(color));
        actionBar.setLogo(R.mipmap.ic_launcher);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_calendario);

        findViewById(R.id.summaryComune).setBackgroundColor(color);
        findViewById(R.id.summaryVia).setBackgroundColor(color);
        findViewById(R.id.buttonEditComune).setOnClickListener(this);
        findViewById(R.id.buttonEditVia).setOnClickListener(this);

        Intent i = getIntent();
        // Overwritten by loadProfile; the intent value takes effect again only through loadArgs,
        // which runs after it.
        mIDCliente = i.getIntExtra("IDC", -1);

        //carica il profilo
        loadProfile();

        //carica gli argomenti
        loadArgs();

        //Assegna la data di inizio rigenerando la data per evitare differenze orarie
        Calendar cal = Calendar.getInstance();
        // Clearing the time fields makes the calendar start at the beginning of today.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        mDate = cal.getTime();

        if (mIDCliente != -1) {
            //controlla l'identificativo del cliente
            Cliente cli = DataManager.getInstance().readCliente(this, mIDCliente);
            // An id with no stored client falls back to -1, but the zone and street checks below
            // still run.
            if (cli == null) {
                mIDCliente = -1;
            }

            // The zone list is shown when no zone is chosen or the zone is outside allowedZones,
            // e.g. zone 107.
            if (mIDZona == -1 || (allowedZones[0] != mIDZona && allowedZones[1] != mIDZona)) {
                updateViews();
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, FragmentListaZone.newInstance(mIDCliente, allowedZones)).commit();
            } else {
                // An unknown street id leaves the name empty; the checks below then ask for a street.
                Via v = DataManager.getInstance().readVia(this, mIDVia);
                if (v != null)
                    ((TextView) findViewById(R.id.via)).setText(v.getNome());

                boolean requires_via = false;
                Via via = DataManager.getInstance().readVia(this, mIDVia);

                // A street must exist and belong to at least one zone; otherwise the street list
                // is shown again.
                if (mIDVia == -1 || via == null || via.getZone().size() == 0) {
                    requires_via = true;
                } else if (allowedZones[0] == mIDZona || allowedZones[1] == mIDZona) {
                    // Re-reads the same street to set its name; it is non-null here because via
                    // was found above.
                    v = DataManager.getInstance().readVia(this, mIDVia);
                    ((TextView) findViewById(R.id.via)).setText(v.getNome());
                }

                if (requires_via) {
                    //controlla l'id via
                    updateViews();
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, FragmentListaVie.newInstance(mIDCliente, allowedZones)).commit();
                } else {
                    //setup del calendario
                    setupCalendario();
                }
            }
        } else {
            updateViews();
            //mostra la lista dei comuni
            FragmentListaComuni ftl = FragmentListaComuni.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, ftl).commit();
        }
    }

    private void loadArgs()
    {
        Intent i = getIntent();
        // Each default is the current field value, so a missing extra keeps the value loaded from
        // the profile.
        mIDCliente = i.getIntExtra("IDC", mIDCliente);
        mIDVia = i.getIntExtra("IDVIA", mIDVia);
        mIDZona = i.getIntExtra("IDZONA", mIDZona);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("IDC", mIDCliente);
        savedInstanceState.putInt("IDVIA", mIDVia);
        savedInstanceState.putInt("IDZONA", mIDZona);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate has chosen the fragment, so the restored ids only affect later
        // updateViews calls and callbacks.
        mIDCliente = savedInstanceState.getInt("IDC", mIDCliente);
        mIDVia = savedInstanceState.getInt("IDVIA", mIDVia);
        mIDZona = savedInstanceState.getInt("IDZONA", mIDZona);
    }

    private void setupCalendario()
    {
        updateViews();
        Calendar cal = Calendar.getInstance();
        cal.setTime(mDate);
        // The end date is 28 days after the start; e.g. a start on the 1st at midnight gives the
        // 29th at midnight.
        cal.add(Calendar.DATE, 28);
        Date dataFine = cal.getTime();
        FragmentGiorniCalendario ftl = FragmentGiorniCalendario.newInstance(mIDCliente, mIDVia, mDate, dataFine);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, ftl).commit();
    }

    /**
     * Reads "idcliente_4" and "idvia_4" from the "<package>_profile" preferences, -1 when absent;
     * the zone is not stored here.
     */
    private void loadProfile()
    {
        //get profilo
        mIDCliente = PreferencesManager.readInt(this, getPackageName() + "_profile", "idcliente_4", -1);
        mIDVia = PreferencesManager.readInt(this, getPackageName() + "_profile", "idvia_4", -1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ActionBar actionBar = getSupportActionBar();
        if(item.getItemId() == android.R.id.home && actionBar != null && (actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onZonaChange(Zona zona) {
        // A new zone makes any earlier street invalid, so mIDVia is reset before the summaries are
        // refreshed.
        mIDZona = zona.getIDZona();
        ((TextView) findViewById(R.id.comune)).setText(zona.getDescrizione());
        mIDVia = -1;
        updateViews();

        // For any other zone the current fragment stays in place and only the summary changes.
        if (mIDZona == allowedZones[0] || mIDZona == allowedZones[1]) {
            // Here the street list is filtered by the single chosen zone rather than by the
            // allowedZones array.
            FragmentListaVie ftv = FragmentListaVie.newInstance(mIDCliente, mIDZona);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, ftv).commit();
        }
    }

    @Override
    public void onViaChange(Via via) {
        // Setting the id before setupCalendario lets updateViews show the street summary.
        mIDVia = via.getIDVia();
        ((TextView) findViewById(R.id.via)).setText(via.getNome());
        setupCalendario();
    }

    public void onClick(View v) {
        if (v.getId() == R.id.buttonEditComune) {
            mIDZona = -1;
            mIDVia = -1;
            updateViews();
            findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, FragmentListaZone.newInstance(mIDCliente, allowedZones)).commit();
        } else if(v.getId() == R.id.buttonEditVia) {
            // Editing the street needs a client; without one the tap is ignored.
            if(mIDCliente == -1) return;

            mIDVia = -1;
            updateViews();
            findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, FragmentListaVie.newInstance(mIDCliente, allowedZones)).commit();
        }
    }

    private void updateViews() {
        // Each summary bar is visible only while its id is set.
        findViewById(R.id.summaryComune).setVisibility(mIDZona != -1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.summaryVia).setVisibility(mIDVia != -1 ? View.VISIBLE : View.GONE);

        // Without a street the municipality bar is anchored to the parent's bottom; with one,
        // passing 0 to addRule removes that anchor.
        if(mIDVia == -1) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.summaryComune).getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            findViewById(R.id.summaryComune).setLayoutParams(lp);
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.summaryComune).getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            findViewById(R.id.summaryComune).setLayoutParams(lp);
        }
    }
}
