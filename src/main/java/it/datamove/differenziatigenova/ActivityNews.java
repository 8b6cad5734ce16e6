/*
 * Hosts the news list fragment under a tinted action bar. The options menu handles Home as Back.
 * The info item opens a dialog whose WebView shows an HTML page bundled in the app's assets.
 */
package it.datamove.differenziatigenova;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class ActivityNews extends AppCompatActivity implements View.OnClickListener
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ActionBar t = getSupportActionBar();
        t.setDisplayHomeAsUpEnabled(true);
        t.setSubtitle(getString(R.string.contatti));
        int color = getResources().getColor(R.color.actionbarColorNews);
        t.setBackgroundDrawable(new ColorDrawable(color));
        t.setLogo(R.mipmap.ic_launcher);
        t.setDisplayUseLogoEnabled(true);
        t.setDisplayShowHomeEnabled(true);

        setContentView(R.layout.activity_news);

        final Fragment fragment = FragmentListaNews.newInstance();
        final FragmentManager manager = getSupportFragmentManager();
        // The list fragment is put into fragment_container on every onCreate, because there is no
        // savedInstanceState check.
        manager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragment_container, fragment).commit();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning true keeps the options menu enabled even though no menu resource is inflated
        // here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        ActionBar t = getSupportActionBar();
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home)
        {
            // Home is consumed only while the up indicator is on, and then acts as Back.
            if (t != null && (t.getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0)
            {
                onBackPressed();
                return true;
            }
        }

        if (id == R.id.action_info)
        {
            // The WebView comes from its own layout, inflated without a parent because the dialog
            // hosts it.
            WebView view = (WebView)getLayoutInflater().inflate(R.layout.inc_webview, null);
            new AlertDialog.Builder(this)
                    .setTitle("Informazioni")
                    .setView(view)
                    .setCancelable(true)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                    {
                        // The empty listener means Ok only closes the dialog.
                        public void onClick(DialogInterface arg0, int arg1)
                        {
                        }
                    })
                    .show();
            view.loadUrl("file:///android_asset/eula_sottoscrizioni.html");
            return true;
        }

        return false;

    }

    @Override
    public void onClick(View v)
    {

    }

}
