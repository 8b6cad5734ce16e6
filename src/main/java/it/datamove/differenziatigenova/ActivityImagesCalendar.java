/*
 * Displays a bundled calendar image for one client in a WebView. The client id arrives as the
 * EXTRA_CLIENTE intent extra and picks an asset named from the id plus a suffix. The household
 * image loads first, and a radio group switches between the household and business images by
 * reloading the page.
 */
package it.datamove.differenziatigenova;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class ActivityImagesCalendar extends AppCompatActivity implements View.OnClickListener {
	
	/**
	 * Key under which the caller passes the client id; when it is absent the id is -1 and image
	 * names start with "-1".
	 */
	public static final String EXTRA_CLIENTE = "ActivityImagesCalendar.idCLiente";
	private final static String TAG = "ActivityPrenotazioneRitiri";
	
	// indicate the next screen to move to
	private enum NextFragment {
		NONE,
		CLIENTE
	}
	
	private int mIDCliente;
	
	private WebView webView = null;
	
	/**
	 * Wraps the asset name in a page whose image fills the view width and keeps its aspect ratio;
	 * for example, file "1443_domestiche" gives src "1443_domestiche.jpg".
	 */
	private String getHtml(String file) {
		return "<html><head></head><body><img src=\"" + file + ".jpg\" style=\"width:100%;height:auto;\" /></body></htm>";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int mDefaultColor = getResources().getColor(R.color.actionbarColorContenitoriStradali);
		
		
		// Add up navigation button
		// and set subtitle on actionbar
		// set color as actionbar background color
		// set logo
		// enable display of logo
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setSubtitle(getString(R.string.calendario_porta_porta));
		actionBar.setBackgroundDrawable(new ColorDrawable(mDefaultColor));
		actionBar.setLogo(R.mipmap.ic_launcher);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		
		setContentView(R.layout.activity_images_calendar);
		
		mIDCliente = getIntent().getIntExtra(EXTRA_CLIENTE, -1);
		
		webView = (WebView) findViewById(R.id.webView);
		// Built-in zoom lets the user scale the page beyond its full-width fit.
		webView.getSettings().setBuiltInZoomControls(true);
		
		// The asset base URL makes the relative src resolve inside the app's assets folder, so the
		// image name needs no path.
		webView.loadDataWithBaseURL("file:///android_asset/", getHtml(mIDCliente + "_domestiche"), "text/html", "utf-8", null);
		
		// switch between the household and the business calendar image
		((RadioGroup) findViewById(R.id.selector_eco)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than attivita, including -1 for a cleared selection, loads
				// the household image.
				String html = checkedId == R.id.attivita ? getHtml(mIDCliente + "_attivita") : getHtml(mIDCliente + "_domestiche");
				webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
			}
		});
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
	}
}
