/*
 * Shows nearby street containers. It reads a Location from the launching Intent's "POSITION"
 * extra, sets up the action bar and hides the two summary blocks of the layout. It then puts a
 * FragmentAree, built for that location and the area-collection type, into the fragment container.
 * The fragment reports a chosen Area through onAreaChange, which opens ActivityArea for that area.
 * The location is also written to and read back from the saved state under the same key.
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import it.datamove.differenziatigenova.RealmObjects.Area;

public class ActivityContenitoriStradaliVicini extends AppCompatActivity implements AreaSelectListener {

    private final static String TAG = "ActivityContenitoriStradaliV";

    /**
     * Position handed over by the caller. It is null when the Intent has no "POSITION" extra, and
     * it is passed on to the fragment unchanged.
     */
    private Location mLocation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSubtitle("Contenitori stradali vicini");
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbarColorContenitoriStradali)));
        actionBar.setLogo(R.mipmap.ic_launcher);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_contenitori_stradali);

        // Nascondo i blocchi di summary
        findViewById(R.id.summaryComune).setVisibility(View.GONE);
        findViewById(R.id.summaryRifiuto).setVisibility(View.GONE);

        // loadArgs must run before goNext, because goNext builds the fragment from mLocation.
        loadArgs();

        goNext();
    }

    private void loadArgs() {
        mLocation = getIntent().getParcelableExtra("POSITION");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle outPersistentState) {

        super.onSaveInstanceState(savedInstanceState, outPersistentState);
        savedInstanceState.putParcelable("POSITION", mLocation);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        mLocation = savedInstanceState.getParcelable("POSITION");
    }


    private void goNext() {

        // Every onCreate replaces the container with a new fragment, so after recreation the
        // restored one is discarded.
        Fragment newFragment = FragmentAree.newInstanceWithLocation(mLocation, AppConsts.ID_TIPOLOGIA_AREARACCOLTA_AREA);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(R.id.fragment_container, newFragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ActionBar actionBar = getSupportActionBar();
        if (item.getItemId() == android.R.id.home && null != actionBar) {
            // Up acts as Back only while the home-as-up display flag is set. Otherwise the method
            // returns false without passing the item to the superclass.
            if ((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP)!= 0){
                onBackPressed();
                return true;
            }

        }

        return false;
    }

    @Override
    public void onAreaChange(Area area) {
        Intent i = new Intent();
        i.setClass(this, ActivityArea.class);
        // Only the area's ID is passed, under the "IDAREA" key, not the Area object itself.
        i.putExtra("IDAREA", area.getIDAreaRaccolta());

        startActivity(i);
    }
}
