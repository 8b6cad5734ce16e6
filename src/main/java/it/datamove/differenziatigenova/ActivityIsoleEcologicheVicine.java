/*
 * Lists the collection areas near a position handed in as the "POSITION" intent extra, with the
 * client summary hidden. onCreate reads the position and builds a single area fragment from it.
 * Choosing an area opens ActivityArea with the area id. The position is also written to and read
 * back from instance state under the same key.
 */
package it.datamove.differenziatigenova;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import it.datamove.differenziatigenova.RealmObjects.Area;

public class ActivityIsoleEcologicheVicine extends AppCompatActivity implements AreaSelectListener {
	
	
	private final static String TAG = "ActivityIsoleEcologicheV";
	
	// variabili memorizzate nel savedInstanceState
	private Location mLocation;
	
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
		actionBar.setSubtitle("Isole ecologiche vicine");
		int mDefaultColor = getResources().getColor(R.color.actionbarColorIsoleEcologiche);
		actionBar.setBackgroundDrawable(new ColorDrawable(mDefaultColor));
		actionBar.setLogo(R.mipmap.ic_launcher);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		
		setContentView(R.layout.activity_isole_ecologiche);
		
		// hide the summary
		findViewById(R.id.summaryComune).setVisibility(View.GONE);
		
		loadArgs();
		
		// initial the fragment with list of area near the position
		goNext();
	}
	
	private void loadArgs() {
		// If the extra is missing, mLocation is null and is passed on to FragmentAree as such.
		mLocation = getIntent().getParcelableExtra("POSITION");
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
		
		// Uses the same "POSITION" key that loadArgs and onRestoreInstanceState read.
		outState.putParcelable("POSITION", mLocation);
		
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// This runs after onCreate, so the fragment was already built from the intent's position;
		// the restored value only updates the field.
		super.onRestoreInstanceState(savedInstanceState);
		
		mLocation = savedInstanceState.getParcelable("POSITION");
	}
	
	/**
	 * The area type is fixed to ID_TIPOLOGIA_AREARACCOLTA_AREA, and only the location and that
	 * type are passed to the fragment.
	 */
	private void goNext() {
		// initial the fragment with list of area near the position
		getSupportFragmentManager().beginTransaction()
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.replace(R.id.fragment_container, FragmentAree.newInstanceWithLocationAndType(mLocation, AppConsts.ID_TIPOLOGIA_AREARACCOLTA_AREA))
				.commit();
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
	public void onAreaChange(Area area) {
		Intent intent = new Intent();
		intent.setClass(this, ActivityArea.class);
		// ActivityArea receives the area through the same IDAREA extra as from the client-based
		// area list.
		intent.putExtra("IDAREA", area.getIDAreaRaccolta());
		startActivity(intent);
	}
}
