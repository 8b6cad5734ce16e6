/*
 * Shows the contacts screen as a single bundled image in a WebView, scaled to the full width of
 * the view.
 */
package it.datamove.differenziatigenova;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class ActivityContatti extends AppCompatActivity {
    private static final String TAG = "ActivityContatti";
    private WebView webView;

    /**
     * Builds a page whose only content is the image nomeImmagine plus ".jpg", resolved against the
     * base URL given when loading.
     */
    private String getHtml(String nomeImmagine) {
        return "<html><head></head><body><img src=\"" + nomeImmagine + ".jpg\" style=\"width:100%;height:auto;\" /></body></htm>";
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSubtitle(getString(R.string.contatti));
        int color = getResources().getColor(R.color.actionbarColorNews);
        actionBar.setBackgroundDrawable(new ColorDrawable(color));
        actionBar.setLogo(R.mipmap.ic_launcher);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_contatti);

        webView = (WebView) findViewById(R.id.webView);
        // Turns off the built-in zoom controls.
        webView.getSettings().setBuiltInZoomControls(false);

        String html = getHtml("genova_contatti");
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ActionBar actionBar = getSupportActionBar();
        // The up arrow behaves as the back button.
        if(item.getItemId() == android.R.id.home && actionBar != null && (actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0) {
            onBackPressed();
            return true;
        }
        return false;
    }
}
