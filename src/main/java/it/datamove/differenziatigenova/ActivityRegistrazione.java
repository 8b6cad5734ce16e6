/*
 * Runs the user profile flow: the profile form lives in the container under the tag "reg", and the
 * comune and street pickers replace it on the back stack until a choice is made. The form asks for
 * the pickers through RegistrazioneListener, whose changeCliente, changeVia and save are
 * implemented here. Choices come back through ClienteSelectListener and ViaSelectListener. Those
 * callbacks empty the back stack and pass the chosen id to the form found by its tag.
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
 * Hosts the profile form under the tag "reg" and swaps in the comune and street pickers.
 */
public class ActivityRegistrazione extends AppCompatActivity implements ClienteSelectListener,
        ViaSelectListener,
        RegistrazioneListener
{
    private static final String TAG = "ActivityRegistrazione";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ActionBar t = getSupportActionBar();
        t.setDisplayHomeAsUpEnabled(true);
        t.setSubtitle("Profilo utente");
        t.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbarColorRegistrazione)));
        t.setLogo(R.mipmap.ic_launcher);
        t.setDisplayUseLogoEnabled(true);
        t.setDisplayShowHomeEnabled(true);

        setContentView(R.layout.activity_registrazione);

        // Only on a fresh start: after a recreation the restored form is kept as it is, with its
        // entered data.
        if (savedInstanceState == null)
        {
            final Fragment fragment = FragmentRegistrazione.newInstance();
            final FragmentManager manager = getSupportFragmentManager();
            manager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragment_container, fragment, "reg").commit();
        }
    }

    @Override
    public void onClienteChange(Cliente cliente)
    {
        FragmentManager manager = getSupportFragmentManager();
        // Pops every back stack entry at once, so any picker, or a chain of them, is removed
        // before the form is updated.
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The tag "reg" given in onCreate is the only link between this activity and its form; a
        // different tag there would break every callback.
        FragmentRegistrazione f = (FragmentRegistrazione) manager.findFragmentByTag("reg");
        // Only the comune id travels back; the street is a separate choice made later through
        // changeVia and onViaChange.
        f.updateCliente(cliente.getIDCliente());
    }

    @Override
    public void onViaChange(Via via)
    {
        FragmentManager manager = getSupportFragmentManager();
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentRegistrazione f = (FragmentRegistrazione) manager.findFragmentByTag("reg");
        f.updateVia(via.getIDVia());
    }

    @Override
    public void changeCliente()
    {
        // No argument here, unlike the true passed by ActivityPrenotazioneIngombranti, so this
        // comune list is built without that flag.
        final Fragment fragment = FragmentListaComuni.newInstance();
        final FragmentManager manager = getSupportFragmentManager();
        manager.beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    @Override
    public void changeVia(int idCliente)
    {
        // The street list depends on the comune id the form passes in.
        Fragment fragment = FragmentListaVie.newInstance(idCliente);
        FragmentManager manager = getSupportFragmentManager();
        manager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    @Override
    public void save()
    {
        // the form stays open for the confirmation and the verify step; the Ok of "Verifica cellulare" closes it
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        ActionBar t = getSupportActionBar();
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home)
        {
            // Home acts as back only while the DISPLAY_HOME_AS_UP bit set in onCreate is on.
            if (t != null && (t.getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0)
            {
                onBackPressed();
                return true;
            }
        }

        return false;
    }
}
