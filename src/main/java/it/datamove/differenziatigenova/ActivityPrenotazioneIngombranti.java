/*
 * Runs the bulky-waste booking flow: the booking form stays in the container under the tag "reg",
 * and the comune and street pickers are pushed over it on the back stack. The pickers report back
 * through ClienteSelectListener and ViaSelectListener. Each callback first empties the whole back
 * stack so the form is shown again, then hands it the chosen id. changeCliente and changeVia open
 * the pickers, and an "IDC" extra preselects the comune on a fresh start.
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

/**
 * Hosts the bulky-waste booking form under the tag "reg" and swaps in the comune and street
 * pickers. Only the comuni with the bulky-waste service are offered.
 */
public class ActivityPrenotazioneIngombranti extends AppCompatActivity implements ClienteSelectListener,
        ViaSelectListener
{
    private static final String TAG = "ActivityPrenotazioneIngombranti";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ActionBar t = getSupportActionBar();
        t.setDisplayHomeAsUpEnabled(true);
        t.setSubtitle("Prenotazione ingombranti");
        t.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbarColorCalendario)));
        t.setLogo(R.mipmap.ic_launcher);
        t.setDisplayUseLogoEnabled(true);
        t.setDisplayShowHomeEnabled(true);

        setContentView(R.layout.activity_registrazione);

        // Skipped after a recreation, where the FragmentManager restores the form itself and the
        // extra is not applied again.
        if (savedInstanceState == null)
        {
            final Fragment fragment = FragmentPrenotazione.newInstance();
            final FragmentManager manager = getSupportFragmentManager();
            // commitNow runs the fragment's onCreate, which loads the profile, so the comune
            // passed as "IDC" is applied after it and is not overwritten.
            manager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragment_container, fragment, "reg").commitNow();
            // The -1 default is reached only if the extra holds something other than an int, since
            // its presence was checked first.
            if (getIntent().hasExtra("IDC"))
                ((FragmentPrenotazione) fragment).updateCliente(getIntent().getIntExtra("IDC", -1));
        }
    }

    @Override
    public void onClienteChange(Cliente cliente)
    {
        FragmentManager manager = getSupportFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so even a street picker
        // opened on top of the comune picker is removed in one call.
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The form is still found by its tag because the picker's transaction kept it on the back
        // stack when it replaced it.
        FragmentPrenotazione f = (FragmentPrenotazione) manager.findFragmentByTag("reg");
        f.updateCliente(cliente.getIDCliente());
    }

    @Override
    public void onViaChange(Via via)
    {
        FragmentManager manager = getSupportFragmentManager();
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentPrenotazione f = (FragmentPrenotazione) manager.findFragmentByTag("reg");
        // Only the street id is passed; the comune set earlier through updateCliente is left to
        // the form.
        f.updateVia(via.getIDVia());
    }

    public void changeCliente()
    {
        // The true argument sets this comune list apart from the one ActivityRegistrazione and
        // ActivitySegnalazione open with newInstance().
        final Fragment fragment = FragmentListaComuni.newInstance(true);
        final FragmentManager manager = getSupportFragmentManager();
        // addToBackStack lets back, or the up arrow, return to the form without making a choice.
        manager.beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    public void changeVia(int idCliente)
    {
        // The street list is built for the given comune id, which the caller takes from the form.
        Fragment fragment = FragmentListaVie.newInstance(idCliente);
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
            // Home acts as back only while DISPLAY_HOME_AS_UP, set in onCreate, is on.
            if (t != null && (t.getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0)
            {
                onBackPressed();
                return true;
            }
        }

        return false;
    }
}
