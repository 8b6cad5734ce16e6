/*
 * Runs the report flow: the report form stays in the container under the tag "reg", and pickers
 * for comune, street, day and service are pushed over it on the back stack. Each picker reports
 * through its listener interface. The handler empties the back stack, finds the form by tag and
 * passes the choice on, so all four callbacks share that tag and the pop-then-update order. The
 * form opens the pickers through SegnalazioneListener. The menu adds a screen with the user's
 * reports, and permission results are forwarded to the form.
 */
package it.datamove.differenziatigenova;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import it.datamove.differenziatigenova.RealmObjects.Cliente;
import it.datamove.differenziatigenova.RealmObjects.Via;
import it.datamove.differenziatigenova.objects.Servizio;

import java.util.Date;

/**
 * Hosts the report form under the tag "reg", swaps in the comune, street, day and service pickers,
 * and shows the user's reports and their state from the action bar menu.
 */
public class ActivitySegnalazione extends AppCompatActivity implements ClienteSelectListener,
        ViaSelectListener,
        GiornoSelectListener,
        ServizioSelectListener,
        SegnalazioneListener
{
    private static final String TAG = "ActivitySegnalazione";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The up arrow enabled here is what onOptionsItemSelected checks through
        // DISPLAY_HOME_AS_UP.
        ActionBar t = getSupportActionBar();
        t.setDisplayHomeAsUpEnabled(true);
        t.setSubtitle("Segnalazioni");
        t.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbarColorSegnalazione)));
        t.setLogo(R.mipmap.ic_launcher);
        t.setDisplayUseLogoEnabled(true);
        t.setDisplayShowHomeEnabled(true);

        // The layout is shared with the other hosting activities; this class uses only its
        // fragment_container.
        setContentView(R.layout.activity_registrazione);

        // Only on a fresh start, so a recreation keeps the restored form and does not apply the
        // extras again.
        if (savedInstanceState == null)
        {
            final FragmentSegnalazione fragment = FragmentSegnalazione.newInstance();
            final FragmentManager manager = getSupportFragmentManager();
            // commitNow runs the fragment's onCreate, which loads the profile, so the comune and
            // street passed by ActivityZona are applied after it and are not overwritten.
            manager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragment_container, fragment, "reg").commitNow();
            // Each extra is checked on its own, so a comune can be preset without a street; when
            // both are present the comune is applied before the street.
            if (getIntent().hasExtra("IDC"))
                fragment.updateCliente(getIntent().getIntExtra("IDC", -1));
            if (getIntent().hasExtra("IDVIA"))
                fragment.updateVia(getIntent().getIntExtra("IDVIA", -1));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // The superclass dispatch runs first; the form then gets the same request code and arrays
        // unchanged.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The form asks for the permissions through this activity, so the result is handed on to
        // it here.
        getSupportFragmentManager().findFragmentByTag("reg").onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClienteChange(Cliente cliente)
    {
        FragmentManager manager = getSupportFragmentManager();
        // Pops every entry, including a chain of pickers, so the form under "reg" is the visible
        // fragment again.
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The form is still found by tag because the picker's replace kept it on the back stack.
        FragmentSegnalazione f = (FragmentSegnalazione) manager.findFragmentByTag("reg");
        f.updateCliente(cliente.getIDCliente());
    }

    @Override
    public void onViaChange(Via via)
    {
        FragmentManager manager = getSupportFragmentManager();
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentSegnalazione f = (FragmentSegnalazione) manager.findFragmentByTag("reg");
        f.updateVia(via.getIDVia());
    }

    @Override
    public void onGiornoChange(Date giorno)
    {
        // Day and service hand over the chosen objects themselves, a Date and a Servizio, rather
        // than an id like the comune and street callbacks.
        FragmentManager manager = getSupportFragmentManager();
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentSegnalazione f = (FragmentSegnalazione) manager.findFragmentByTag("reg");
        f.updateGiorno(giorno);
    }

    @Override
    public void onServizioChange(Servizio servizio)
    {
        FragmentManager manager = getSupportFragmentManager();
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentSegnalazione f = (FragmentSegnalazione) manager.findFragmentByTag("reg");
        f.updateServizio(servizio);
    }

    @Override
    public void changeCliente()
    {
        // Plain newInstance(), without the flag ActivityPrenotazioneIngombranti passes, so this
        // comune list is built without that flag.
        final Fragment fragment = FragmentListaComuni.newInstance();
        final FragmentManager manager = getSupportFragmentManager();
        manager.beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    @Override
    public void changeGiorno()
    {
        Fragment fragment = FragmentListaGiorni.newInstance(4);
        FragmentManager manager = getSupportFragmentManager();
        manager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    @Override
    public void changeZona(int idCliente)
    {
    }

    @Override
    public void changeVia(int idCliente)
    {
        // The street list is built for the comune id the form passes in.
        Fragment fragment = FragmentListaVie.newInstance(idCliente);
        FragmentManager manager = getSupportFragmentManager();
        manager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    @Override
    public void changeServizio(int idCliente, int idVia, Date giorno)
    {
        // The service list is built from the comune, street and day the form passes in, so it
        // reflects all three of its current choices.
        Fragment fragment = FragmentListaServizi.newInstance(idCliente, idVia, giorno);
        FragmentManager manager = getSupportFragmentManager();
        manager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Menu.FIRST is the item id that onOptionsItemSelected matches to open the reports list.
        menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "Stato segnalazioni");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        ActionBar t = getSupportActionBar();
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home)
        {
            // Home acts as back only while the DISPLAY_HOME_AS_UP bit is on.
            if (t != null && (t.getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0)
            {
                onBackPressed();
                return true;
            }
        }
        else if (id == Menu.FIRST)
        {
            // The user's reports and their state, on the back stack like the pickers.
            Fragment fragment = FragmentListaAvanzamenti.newInstance();
            FragmentManager manager = getSupportFragmentManager();
            manager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
            // Returning true marks the item as handled, so no other handler receives it.
            return true;
        }

        // Any other item falls through here unhandled.
        return false;
    }
}
