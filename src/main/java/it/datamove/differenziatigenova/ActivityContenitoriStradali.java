/*
 * Guides the user through choosing a client and then a waste category, and finally lists the
 * collection areas for that pair. The two ids live in this activity. goNext reads them to refresh
 * the summary bars and to put the next fragment into fragment_container; the fragment callbacks
 * onClienteChange and onRifiutoChange set the ids before calling it. The edit buttons and back
 * clear ids to step back, while choosing an area or the special calendar entry opens another
 * activity.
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
import androidx.fragment.app.FragmentTransaction;

import it.datamove.differenziatigenova.RealmObjects.Area;
import it.datamove.differenziatigenova.RealmObjects.Cliente;
import it.datamove.differenziatigenova.RealmObjects.RifiutoContenitore;
import it.knack.PreferencesManager;

/**
 * ActivityContenitoriStradali - Mostra l'interfaccia relativa alle voci contenitori stradali
 */
public class ActivityContenitoriStradali extends AppCompatActivity implements ClienteSelectListener, RifiutoContenitoreSelectListener, AreaSelectListener, View.OnClickListener {
    /**
     * TAG - Identificativo da utilizzare per eventuale debug
     */
    private static final String TAG = "ActivityContenitoriStradali";

    /**
     * -1 means no client selected; this and the waste category drive which fragment goNext
     * shows.
     */
    private int mIDCliente = -1;

    /**
     * Waste category chosen from FragmentListaRifiutiContenitori; -1 until then, and again after
     * back or either edit button.
     */
    private int mIDCategoriaRifiuto = -1;

    /**
     * NONE shows the list for the first id still at -1; CLIENTE and RIFIUTO limit that choice to
     * their own step's list, and any other outcome falls through to the area list.
     */
    private enum NextFragment {
        NONE,
        CLIENTE,
        RIFIUTO
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSubtitle(getString(R.string.altre_raccolte));
        int color = getResources().getColor(R.color.actionbarColorContenitoriStradali);
        actionBar.setBackgroundDrawable(new ColorDrawable(color));
        actionBar.setLogo(R.mipmap.ic_launcher);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_contenitori_stradali);

        findViewById(R.id.summaryComune).setBackgroundColor(color);
        findViewById(R.id.summaryRifiuto).setBackgroundColor(color);
        findViewById(R.id.buttonEditComune).setOnClickListener(this);
        findViewById(R.id.buttonEditRifiuto).setOnClickListener(this);
        // Hidden until goNext shows it for a known client.
        findViewById(R.id.summaryComune).setVisibility(View.GONE);

        loadProfile();

        goNext(NextFragment.NONE);
    }

    private void loadProfile()
    {
        //carica il profilo
        mIDCliente = PreferencesManager.readInt(this, getPackageName() + "_profile", "idcliente_4", -1);
        // A stored id whose client no longer exists is dropped, so the municipality list is shown.
        if (mIDCliente != -1) {
            //controlla l'identificativo del cliente
            Cliente cli = DataManager.getInstance().readCliente(this, mIDCliente);
            if (cli == null) {
                mIDCliente = -1;
            }
        }

        if (mIDCliente != -1) {
            Cliente c = DataManager.getInstance().readCliente(this, mIDCliente);
            // Also fills the summary text and calls goNext, before onCreate calls goNext again.
            onClienteChange(c);
        }
    }

    @Override
    public void onClienteChange(Cliente cliente) {
        // "-" is shown when no client is passed; the id then stays unchanged.
        String ragioneSociale = "-";
        if (cliente != null) {
            mIDCliente = cliente.getIDCliente();
            ragioneSociale = cliente.getRagioneSociale();
        }
        ((TextView) findViewById(R.id.comune)).setText(ragioneSociale);
        goNext(NextFragment.NONE);
    }

    private void goNext(NextFragment nextFragment) {
        // Each summary bar appears only while its id is set.
        findViewById(R.id.summaryComune).setVisibility(mIDCliente != -1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.summaryRifiuto).setVisibility(mIDCategoriaRifiuto != -1 ? View.VISIBLE : View.GONE);

        // Without a category the client bar is anchored to the parent's bottom; with one, passing
        // 0 to addRule removes that anchor.
        if(mIDCategoriaRifiuto == -1) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.summaryComune).getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            findViewById(R.id.summaryComune).setLayoutParams(lp);
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.summaryComune).getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            findViewById(R.id.summaryComune).setLayoutParams(lp);
        }

        // Example: after the edit-client button both ids are -1 and CLIENTE is passed, so the
        // municipality list appears.
        if (mIDCliente == -1 && (nextFragment == NextFragment.NONE || nextFragment == NextFragment.CLIENTE)) {
            FragmentListaComuni ftl = FragmentListaComuni.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, ftl).commit();
        } else if (mIDCategoriaRifiuto == -1 && (nextFragment == NextFragment.NONE || nextFragment == NextFragment.RIFIUTO)) {
            getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragment_container, FragmentListaRifiutiContenitori.newInstance(mIDCliente)).commit();
        } else {
            // With both ids set, shows the areas for the chosen client and category, restricted to
            // the platform type.
            getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragment_container, FragmentAree.newInstanceWithCategoriaRifiuto(mIDCliente, mIDCategoriaRifiuto, AppConsts.ID_TIPOLOGIA_AREARACCOLTA_AREA)).commit();
        }
    }

    @Override
    public void onRifiutoChange(RifiutoContenitore rifiuto) {
        // This entry stands for the calendar, not a category, so the category and the current
        // fragment are left as they are.
        if (rifiuto.getIDCategoriaRifiuto() == FragmentListaRifiutiContenitori.FAKE_RIFIUTO_CALENDAR) {
            // The Genova client gets the interactive calendar; any other client gets the image
            // calendar, which uses a different extra key.
            if(mIDCliente ==AppConsts.IDCLIENTE_GENOVA) {
                Intent intent = new Intent();
                intent.setClass(this, ActivityCalendario.class);
                intent.putExtra("IDC", mIDCliente);
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setClass(this, ActivityImagesCalendar.class);
                intent.putExtra("ActivityImagesCalendar.idCLiente", mIDCliente);
                startActivity(intent);
            }
        } else {
            mIDCategoriaRifiuto = rifiuto.getIDCategoriaRifiuto();
            ((TextView) findViewById(R.id.rifiuto)).setText(rifiuto.getDescrizione());
            goNext(NextFragment.NONE);
        }
    }

    @Override
    public void onAreaChange(Area area) {
        // Passes the id under "IDAREA", the extra that ActivityArea reads.
        Intent intent = new Intent();
        intent.setClass(this, ActivityArea.class);
        intent.putExtra("IDAREA", area.getIDAreaRaccolta());
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ActionBar actionBar = getSupportActionBar();
        if (item.getItemId() == android.R.id.home && actionBar != null && (actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The first back press from the area list only clears the category and returns to the
        // waste list; the next one leaves the activity.
        if(mIDCategoriaRifiuto != -1) {
            mIDCategoriaRifiuto = -1;
            goNext(NextFragment.NONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonEditComune) {
            mIDCliente = -1;
            // Changing the client also clears the category, since the waste list is built per
            // client.
            mIDCategoriaRifiuto = -1;
            goNext(NextFragment.CLIENTE);
        } else if(v.getId() == R.id.buttonEditRifiuto) {
            mIDCategoriaRifiuto = -1;
            goNext(NextFragment.RIFIUTO);
        }
    }
}
