/*
 * Hosts the form for a new news subscription, together with the pickers it opens for client,
 * street, service and category. The form calls the NewSubscriptionListener methods, and each one
 * pushes a picker into fragment_container on the back stack. A picker answers through one of the
 * four select callbacks. Each callback pops the whole back stack and finds the form by its "reg"
 * tag. It then updates the form: with ids for client and street, and with the whole Servizio or
 * NewsCategory object for the other two. Unlike the service variant, there is no IDC extra, so the
 * form starts without a client.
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
import it.datamove.differenziatigenova.objects.NewsCategory;
import it.datamove.differenziatigenova.objects.Servizio;

public class ActivityNewSubscription extends AppCompatActivity implements ClienteSelectListener,
        ViaSelectListener,
        ServizioSelectListener,
        NewSubscriptionListener,
        CategoriaSelectListener
{
    private static final String TAG = "ActivityNewSubscription";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ActionBar t = getSupportActionBar();
        t.setDisplayHomeAsUpEnabled(true);
        t.setSubtitle("Nuova sottoscrizione");
        t.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbarColorNews)));
        t.setLogo(R.mipmap.ic_launcher);
        t.setDisplayUseLogoEnabled(true);
        t.setDisplayShowHomeEnabled(true);

        setContentView(R.layout.activity_registrazione);

        final Fragment fragment = FragmentNewSubscription.newInstance();
        final FragmentManager manager = getSupportFragmentManager();
        // Tagged "reg" so the selection callbacks below can find the form after popping the
        // pickers. A recreated activity keeps the fragments it had.
        if(savedInstanceState == null)
            manager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragment_container, fragment, "reg").commit();

    }

    @Override
    public void onClienteChange(Cliente cliente)
    {
        FragmentManager manager = getSupportFragmentManager();
        // Popping every back stack entry removes whatever chain of pickers is open, so the form is
        // back in the container before it is updated.
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The lookup depends on the "reg" tag from onCreate. The cast fails if that fragment is
        // not a FragmentNewSubscription.
        FragmentNewSubscription f = (FragmentNewSubscription) manager.findFragmentByTag("reg");
        // Only the client id is passed to the form.
        f.updateCliente(cliente.getIDCliente());

    }

    @Override
    public void onViaChange(Via via)
    {
        FragmentManager manager = getSupportFragmentManager();
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentNewSubscription f = (FragmentNewSubscription) manager.findFragmentByTag("reg");
        // Same sequence as onClienteChange, passing only the street id.
        f.updateVia(via.getIDVia());
    }

    @Override
    public void onServizioChange(Servizio servizio)
    {
        FragmentManager manager = getSupportFragmentManager();
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentNewSubscription f = (FragmentNewSubscription) manager.findFragmentByTag("reg");
        // Here the whole Servizio object goes to the form, not just an id.
        f.updateServizio(servizio);
    }

    @Override
    public void onCategoriaChange(NewsCategory categoria)
    {
        FragmentManager manager = getSupportFragmentManager();
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentNewSubscription f = (FragmentNewSubscription) manager.findFragmentByTag("reg");
        // The whole NewsCategory object is passed, as with services.
        f.updateCategoria(categoria);
    }

    @Override
    public void changeCliente()
    {
        final Fragment fragment = FragmentListaComuni.newInstance();
        final FragmentManager manager = getSupportFragmentManager();
        // The client picker is pushed without a fade. Back returns to the form because the
        // transaction is on the back stack.
        manager.beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    @Override
    public void changeVia(int idCliente)
    {
        // This overload takes only the client id, unlike the service variant, which also filters
        // by zone ids.
        Fragment fragment = FragmentListaVie.newInstance(idCliente);
        FragmentManager manager = getSupportFragmentManager();
        manager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    @Override
    public void changeServizio(int idCliente, int idVia)
    {
        // The service list is narrowed by client and street, and the third argument is left null.
        Fragment fragment = FragmentListaServizi.newInstance(idCliente, idVia, null);
        FragmentManager manager = getSupportFragmentManager();
        manager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    @Override
    public void changeCategoria()
    {
        // The category picker takes no arguments, so it does not depend on earlier choices in the
        // form.
        Fragment fragment = FragmentListaCategorie.newInstance();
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
