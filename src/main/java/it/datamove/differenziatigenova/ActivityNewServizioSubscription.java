/*
 * Hosts the form for a new service subscription, together with the pickers the form opens. Through
 * NewServizioSubscriptionListener the form asks for a client, zone, street or service picker. Each
 * picker replaces the form in fragment_container and is pushed onto the back stack. A picker
 * reports its choice through the Cliente, Zona or Via select callbacks. The activity then pops the
 * whole back stack to bring the form back, finds the form by its "reg" tag and hands it the chosen
 * id. An optional "IDC" extra seeds the form with a client id.
 */
package it.datamove.differenziatigenova;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import it.datamove.differenziatigenova.RealmObjects.Cliente;
import it.datamove.differenziatigenova.RealmObjects.Via;
import it.datamove.differenziatigenova.RealmObjects.Zona;

public class ActivityNewServizioSubscription extends AppCompatActivity implements ClienteSelectListener,
        ZonaSelectListener,
        ViaSelectListener,
        NewServizioSubscriptionListener
{
    private static final String TAG = "ActivityNewServizioSubscription";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ActionBar t = getSupportActionBar();
        t.setDisplayHomeAsUpEnabled(true);
        t.setSubtitle("Nuova sottoscrizione servizio");
        t.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbarColorRegistrazione)));
        t.setLogo(R.mipmap.ic_launcher);
        t.setDisplayUseLogoEnabled(true);
        t.setDisplayShowHomeEnabled(true);

        setContentView(R.layout.activity_registrazione);

        // The value -1 is passed when the caller gave no IDC extra.
        // ActivityListaServiziSubscriptions sets this extra only when it received one itself.
        int idCliente = -1;
        if(getIntent().hasExtra("IDC"))
            idCliente = getIntent().getIntExtra("IDC", 0);

        final Fragment fragment = FragmentNewServizioSubscription.newInstance(idCliente);
        final FragmentManager manager = getSupportFragmentManager();
        // The "reg" tag lets the selection callbacks find this form again after the pickers are
        // popped. A recreated activity keeps the fragments it had.
        if(savedInstanceState == null)
            manager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragment_container, fragment, "reg").commit();
    }

    @Override
    public void onClienteChange(Cliente cliente)
    {
        FragmentManager manager = getSupportFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. A chain such as zone picker
        // followed by street picker is removed in one step, and the form is back in the container.
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The lookup depends on the "reg" tag set in onCreate. The cast requires that fragment to
        // be a FragmentNewServizioSubscription.
        FragmentNewServizioSubscription f = (FragmentNewServizioSubscription) manager.findFragmentByTag("reg");
        // Only the numeric id reaches the form, not the Cliente object.
        f.updateCliente(cliente.getIDCliente());

    }

    @Override
    public void onViaChange(Via via)
    {
        FragmentManager manager = getSupportFragmentManager();
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentNewServizioSubscription f = (FragmentNewServizioSubscription) manager.findFragmentByTag("reg");
        // Same pop-and-update sequence as onClienteChange, passing the street id.
        f.updateVia(via.getIDVia());
    }

    @Override
    public void onZonaChange(Zona zona)
    {
        FragmentManager manager = getSupportFragmentManager();
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentNewServizioSubscription f = (FragmentNewServizioSubscription) manager.findFragmentByTag("reg");
        // Same pop-and-update sequence, passing the zone id.
        f.updateZona(zona.getIDZona());
    }

    @Override
    public void changeCliente()
    {
        final Fragment fragment = FragmentListaComuni.newInstance();
        final FragmentManager manager = getSupportFragmentManager();
        // The client picker is pushed without the fade transition the other pickers use. Back
        // still returns to the form because of addToBackStack.
        manager.beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    @Override
    public void changeZona(int idCliente)
    {
        final Fragment fragment = FragmentListaZone.newInstance(idCliente);
        final FragmentManager manager = getSupportFragmentManager();
        // The zone list is built for the given client id. Being on the back stack lets Back return
        // to the form.
        manager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    @Override
    public void changeVia(int idCliente, int[] idZone)
    {
        // The street list is narrowed by both the client and the chosen zone ids passed in by the
        // form.
        Fragment fragment = FragmentListaVie.newInstance(idCliente, idZone);
        FragmentManager manager = getSupportFragmentManager();
        manager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    @Override
    public void changeServizio(int idCliente, int idVia)
    {
        // The third argument is null here, as in ActivityNewSubscription.
        Fragment fragment = FragmentListaServizi.newInstance(idCliente, idVia, null);
        FragmentManager manager = getSupportFragmentManager();
        manager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        ActionBar t = getSupportActionBar();
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home)
        {
            // Home is consumed only while the up indicator is on, and then acts as Back, which
            // also pops an open picker.
            if (t != null && (t.getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0)
            {
                onBackPressed();
                return true;
            }
        }

        return false;
    }

}
