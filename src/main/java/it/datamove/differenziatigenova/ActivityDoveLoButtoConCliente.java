/*
 * Shows the waste-disposal (conferimento) list for one client, or a list of clients while none is
 * set. The client id comes from saved state if present, otherwise from the stored profile. Picking
 * a client through onClienteChange fills the summary and swaps in the conferimenti list. Picking a
 * conferimento opens ActivityListaRifiutiConferimento with its id and description. The edit button
 * clears the id and goes back to the client list.
 */
package it.datamove.differenziatigenova;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import it.datamove.differenziatigenova.RealmObjects.Cliente;
import it.datamove.differenziatigenova.RealmObjects.Conferimento;
import it.knack.PreferencesManager;

public class ActivityDoveLoButtoConCliente extends AppCompatActivity implements ClienteSelectListener, ConferimentoSelectListener,
		View.OnClickListener {
	private final static String TAG = "ActivityDoveLoButto";

	private enum NextFragment {
		NONE,
		CLIENTE
	}

	/**
	 * Id of the selected client; -1 means none chosen, which makes goNext show the client list and
	 * hide the summary.
	 */
	private int mIDCliente = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setSubtitle("L'alfabeto del rifiuto");
		int mDefaultColor = getResources().getColor(R.color.actionbarColorDoveLoButto);
		actionBar.setBackgroundDrawable(new ColorDrawable(mDefaultColor));
		actionBar.setLogo(R.mipmap.ic_launcher);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		setContentView(R.layout.activity_isole_ecologiche);
		findViewById(R.id.summaryComune).setBackgroundColor(mDefaultColor);
		findViewById(R.id.buttonEditComune).setOnClickListener(this);

		if (savedInstanceState != null) {
			// Restored before loadProfile runs, so a client chosen in this session takes
			// precedence over the one stored in preferences.
			mIDCliente = savedInstanceState.getInt("IDC", -1);
		}

		loadProfile();

		// When loadProfile found a client, onClienteChange has already run goNext, and this call
		// replaces the fragment again with the same choice; with no client it is the only call and
		// shows the client list.
		goNext(NextFragment.NONE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("IDC", mIDCliente);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
	}

	public void loadProfile() {
		if (mIDCliente == -1) {
			mIDCliente = PreferencesManager.readInt(this, getPackageName() + "_profile", "idcliente_4", -1);
			// A stored id whose client readCliente can no longer find is dropped back to -1.
			if (mIDCliente != -1 && DataManager.getInstance().readCliente(this, mIDCliente) == null) {
				mIDCliente = -1;
			}
		}
		if (mIDCliente != -1) {
			onClienteChange(DataManager.getInstance().readCliente(this, mIDCliente));
		}
	}

	private void goNext(NextFragment n) {
		findViewById(R.id.summaryComune).setVisibility(mIDCliente != -1 ? View.VISIBLE : View.GONE);
		// The enum has only NONE and CLIENTE, so for any non-null n the choice rests on mIDCliente
		// alone.
		if (mIDCliente == -1 && (n == NextFragment.NONE || n == NextFragment.CLIENTE)) {
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, FragmentListaComuni.newInstance()).commit();
		} else {
			getSupportFragmentManager().beginTransaction()
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.replace(R.id.fragment_container, FragmentListaConferimenti.newInstance(mIDCliente)).commit();
		}
	}

	@Override
	public void onClienteChange(Cliente cliente) {
		String text = "-";
		if (cliente != null) {
			// A null cliente leaves mIDCliente as it was and shows "-" in the summary.
			mIDCliente = cliente.getIDCliente();
			text = cliente.getRagioneSociale();
		}
		((TextView) findViewById(R.id.comune)).setText(text);
		goNext(NextFragment.NONE);
	}

	@Override
	public void onConferimentoChange(Conferimento conferimento) {
		Intent intent = new Intent();
		// These two keys are the extras ActivityListaRifiutiConferimento reads in its loadArgs.
		intent.putExtra("IDMODCONF", conferimento.getIDModalitaConferimento());
		intent.putExtra("DESCMODCONF", conferimento.getDescrizione());
		intent.setClass(this, ActivityListaRifiutiConferimento.class);
		startActivity(intent);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		ActionBar actionBar = getSupportActionBar();

		// Up is treated as back only while the action bar shows it; returning false leaves other
		// items to the default handling.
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
			// Only the in-memory id is cleared; the stored profile is untouched, so a later
			// creation without saved state loads it again.
			mIDCliente = -1;
			goNext(NextFragment.CLIENTE);
		}
	}
}
