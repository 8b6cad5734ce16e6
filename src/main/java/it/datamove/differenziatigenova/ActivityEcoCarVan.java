package it.datamove.differenziatigenova;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import it.datamove.differenziatigenova.RealmObjects.Cliente;
import it.knack.PreferencesManager;

/**
 * Booking screen for the eco car/van service; which fragment opens depends on the selected record
 * id.
 */
public class ActivityEcoCarVan extends AppCompatActivity implements View.OnClickListener, ClienteSelectListener {
	
	private final static String TAG = "ActivityEcoCarVan";
	
	// indicate the next screen to move to
	private enum NextFragment {
		NONE,
		CLIENTE
	}
	
	/**
	 * Not restored from saved state; loadProfile always rereads it from preferences on each
	 * create.
	 */
	private int mIDCliente;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int mDefaultColor = getResources().getColor(R.color.actionbarColorPrenotazione);
		
		// Add up navigation button
		// and set subtitle on actionbar
		// set color as actionbar background color
		// set logo
		// enable display of logo
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setSubtitle(getString(R.string.servizio_ecocar_ecovan));
		actionBar.setBackgroundDrawable(new ColorDrawable(mDefaultColor));
		actionBar.setLogo(R.mipmap.ic_launcher);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		
		setContentView(R.layout.activity_ecocar_van);
		
		// changing summary background color
		findViewById(R.id.summaryComune).setBackgroundColor(mDefaultColor);
		
		// set listener on button to change record
		findViewById(R.id.buttonEditComune).setOnClickListener(this);
		
		loadProfile();
	}
	
	public void loadProfile() {
		// A stored id whose record no longer exists is treated as no selection.
		mIDCliente = PreferencesManager.readInt(this, getPackageName() + "_profile", "idcliente_4", -1);
		
		if (mIDCliente != -1 && DataManager.getInstance().readCliente(this, mIDCliente) == null) {
			mIDCliente = -1;
		}
		
		if (mIDCliente != -1) {
			onClienteChange(DataManager.getInstance().readCliente(this, mIDCliente));
		} else {
			// With no valid record the list is opened here directly, whereas the other branch
			// reaches goNext through onClienteChange.
			goNext(NextFragment.CLIENTE);
		}
	}
	
	
	/**
	 * - if no record has been selected then a list of records is displayed to select from
	 * - otherwise the EcocarVan fragment is shown for record 1443, the calendar for any other record
	 *
	 * @param n the next screen to move to
	 */
	private void goNext(NextFragment n) {
		findViewById(R.id.summaryComune).setVisibility(mIDCliente != -1 ? View.VISIBLE : View.GONE);
		
		// if not record has been selected and the go next is to NONE then just initiate the list of records (cliente)
		if (mIDCliente == -1 && (n == NextFragment.NONE || n == NextFragment.CLIENTE)) {
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, FragmentListaComuni.newInstance()).commit();
		} else { // otherwise show the EcocarVan fragment for record 1443, the calendar for the others
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction()
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			// The id 1443 gets its own fragment with no id argument; every other id gets the
			// calendar built for that id.
			switch (mIDCliente) {
				case AppConsts.IDCLIENTE_GENOVA:
					ft.replace(R.id.fragment_container, new EcocarVanFragment()).commit();
					break;
				default:
					ft.replace(R.id.fragment_container, FragmentEcocarVanCalendario.newInstance(mIDCliente)).commit();
			}
		}
	}
	
	@Override
	public void onClienteChange(Cliente cliente) {
		// With a null record the name shows "-" and the previous id is kept.
		String text = "-";
		if (cliente != null) {
			mIDCliente = cliente.getIDCliente();
			text = cliente.getRagioneSociale();
		}
		((TextView) findViewById(R.id.comune)).setText(text);
		goNext(NextFragment.NONE);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		ActionBar actionBar = getSupportActionBar();
		
		if (item.getItemId() == android.R.id.home && actionBar != null &&
				(actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0) {
			onBackPressed();
			
			return true;
		}
		return false;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonEditComune) {
			mIDCliente = -1;
			goNext(NextFragment.CLIENTE);
		}
	}
}
