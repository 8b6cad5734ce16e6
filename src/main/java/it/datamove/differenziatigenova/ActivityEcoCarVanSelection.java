/*
 * Sets up a static screen for the ecocar/ecovan service: the action bar gets up navigation, a
 * subtitle, a colour and a logo, and then the layout is inflated. After that, the only code path
 * is the up button acting as back.
 */
package it.datamove.differenziatigenova;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class ActivityEcoCarVanSelection extends AppCompatActivity {
	
	private final static String TAG = "ActivityEcoSelection";
	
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
		actionBar.setSubtitle(getString(R.string.servizio_ecocar_ecovan));
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbarColorPrenotazione)));
		actionBar.setLogo(R.mipmap.ic_launcher);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		
		// All content of this screen comes from this layout; no views are looked up or wired here.
		setContentView(R.layout.activity_ecocar_van_selection);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		ActionBar actionBar = getSupportActionBar();
		
		// Home counts as back only while up display is enabled; otherwise false is returned so
		// other items get default handling.
		if (item.getItemId() == android.R.id.home && actionBar != null &&
				(actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0) {
			onBackPressed();
			
			return true;
		}
		return false;
	}
	
}
