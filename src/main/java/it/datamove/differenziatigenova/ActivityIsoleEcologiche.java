/*
 * Lists the collection areas for the client stored in the profile, or a client list when there is
 * none. loadProfile reads and checks the stored id and, on success, goes through onClienteChange,
 * which fills the summary and shows the area list. Choosing an area opens ActivityArea with its
 * id, and the edit button resets the id to return to the client list.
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
import androidx.fragment.app.FragmentTransaction;

import it.datamove.differenziatigenova.RealmObjects.Area;
import it.datamove.differenziatigenova.RealmObjects.Cliente;
import it.knack.PreferencesManager;

public class ActivityIsoleEcologiche extends AppCompatActivity implements ClienteSelectListener, AreaSelectListener,
		View.OnClickListener {
	
	private final static String TAG = "ActivityIsoleEcologiche";
	
	// indicate the next screen to move to
	private enum NextFragment {
		NONE,
		CLIENTE
	}
	
	/**
	 * Selected client id; -1 means none, which shows the client list and hides the summary.
	 */
	private int mIDCliente = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Add up navigation button
		// and set subtitle on actionbar
		// set color as actionbar background color
		// set logo
		// enable display of logo
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setSubtitle(getString(R.string.isole_ecologiche));
		int mDefaultColor = getResources().getColor(R.color.actionbarColorIsoleEcologiche);
		actionBar.setBackgroundDrawable(new ColorDrawable(mDefaultColor));
		actionBar.setLogo(R.mipmap.ic_launcher);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		
		setContentView(R.layout.activity_isole_ecologiche);
		
		// changing summary background color
		findViewById(R.id.summaryComune).setBackgroundColor(mDefaultColor);
		
		// set listener on button to change record
		findViewById(R.id.buttonEditComune).setOnClickListener(this);
		
		// goNext runs here only when loadProfile applied no client, because a successful load has
		// already shown the area list through onClienteChange.
		if (!loadProfile())
			goNext(NextFragment.NONE);
	}
	
	/**
	 * Always reads the id from preferences, with no saved-state restore, and drops it to -1 when
	 * readCliente finds no such client; returns true only when a client was applied.
	 */
	public boolean loadProfile() {
		mIDCliente = PreferencesManager.readInt(this, getPackageName() + "_profile", "idcliente_4", -1);
		
		if (mIDCliente != -1 && DataManager.getInstance().readCliente(this, mIDCliente) == null) {
			mIDCliente = -1;
		}
		if (mIDCliente != -1) {
			onClienteChange(DataManager.getInstance().readCliente(this, mIDCliente));
			return true;
		}
		return false;
	}
	
	/**
	 * With no client, shows the client list. Otherwise shows areas of type
	 * ID_TIPOLOGIA_AREARACCOLTA_AREA, fetched for IDCLIENTE_GENOVA unless the client is
	 * IDCLIENTE_BUSALLA, which uses its own id. As a result, every other client sees the same
	 * areas as IDCLIENTE_GENOVA.
	 */
	private void goNext(NextFragment n) {
		findViewById(R.id.summaryComune).setVisibility(mIDCliente != -1 ? View.VISIBLE : View.GONE);
		// if not record has been selected and the go next is to NONE then just initiate the list of records (cliente)
		if (mIDCliente == -1 && (n == NextFragment.NONE || n == NextFragment.CLIENTE)) {
			// Both enum values pass the test, so with no client the list is shown whatever n is.
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, FragmentListaComuni.newInstance()).commit();
		} else {
			// otherwise initial the fragment with list of area for cliente (1443 unless cliente is 2181)
			getSupportFragmentManager().beginTransaction()
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.replace(R.id.fragment_container, FragmentAree
							.newInstanceWithTipologia(mIDCliente != AppConsts.IDCLIENTE_BUSALLA ? AppConsts.IDCLIENTE_GENOVA : mIDCliente, AppConsts.ID_TIPOLOGIA_AREARACCOLTA_AREA))
					.commit();
		}
	}
	
	@Override
	public void onClienteChange(Cliente cliente) {
		String text = "-";
		if (cliente != null) {
			// A null cliente keeps the previous id and shows "-" in the summary.
			mIDCliente = cliente.getIDCliente();
			text = cliente.getRagioneSociale();
		}
		((TextView) findViewById(R.id.comune)).setText(text);
		goNext(NextFragment.NONE);
	}
	
	@Override
	public void onAreaChange(Area area) {
		Intent intent = new Intent();
		intent.setClass(this, ActivityArea.class);
		// ActivityArea receives the chosen area through this IDAREA extra.
		intent.putExtra("IDAREA", area.getIDAreaRaccolta());
		startActivity(intent);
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
			// Only the in-memory id is cleared; onCreate reads the stored profile again on the
			// next creation.
			mIDCliente = -1;
			goNext(NextFragment.CLIENTE);
		}
	}
}
