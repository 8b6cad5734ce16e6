/*
 * Lets the user browse photos received as a string-array extra, one full-page slide each, and drop
 * any of them; the remaining list goes back as the activity result. The single list photos feeds
 * the pager adapter. The page-change listener records the selected index, the remove button
 * deletes that index, and end() packs the list into a RESULT_OK Intent under the same extra key
 * before finishing. Both Up and Back go through end(), so the caller gets the edited list either
 * way.
 */
package it.datamove.differenziatigenova;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;

public class ActivityDettaglioFoto extends AppCompatActivity {

    /**
     * The pager widget, which handles animation and allows swiping horizontally between the photos.
     */
    private ViewPager mPager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private ScreenSlidePagerAdapter mPagerAdapter;

    /**
     * Backing list for the adapter: getCount and getItem read it directly, so every change to it
     * must be followed by notifyDataSetChanged.
     */
    private ArrayList<String> photos;

    /**
     * Index last reported by onPageSelected. It starts at 0, matching the first page shown.
     */
    private int selectedPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSubtitle(getString(R.string.foto_allegate));
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbarColorSegnalazione)));
        actionBar.setLogo(R.mipmap.ic_launcher);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_dettaglio_foto);

        Intent intent = getIntent();
        //Recupero le foto scattate
        String[] pickedPhotos = intent.getStringArrayExtra(getString(R.string.extra_picked_photos));

        photos = new ArrayList<>();
        // Copied into an ArrayList because Arrays.asList returns a fixed-size list, which would
        // reject the remove done in removePage.
        photos.addAll(Arrays.asList(pickedPhotos));

        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                selectedPage = position;

            }
        });


        Button btn = findViewById(R.id.rimuovi_foto);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Elimino la pagina corrente
                removePage(selectedPage);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            end();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Conclude the activity
     */
    private void end(){

        //Torno indietro e infilo le foto da restituire all'activity

        Intent resultIntent = new Intent();
        // The array holds the remaining photos in their current order. When every photo was
        // removed it is empty, not null.
        String[] pickedPhotos = photos.toArray(new String[photos.size()]);
        resultIntent.putExtra(getString(R.string.extra_picked_photos), pickedPhotos);
        setResult(Activity.RESULT_OK, resultIntent);

        finish();
    }

    @Override
    public void onBackPressed() {

       // Back does not call super; end() sets the result and finishes, so the edited list is
       // returned on Back as well.
       end();
    }

    public void removePage(int page){

        // Indexes outside the current list are ignored.
        if (page >= 0 && page < mPagerAdapter.getCount()) {
            // If the page to remove is on screen, the pager is first moved off it. From the last
            // page it steps back one, from the first page it goes to 1, and from a middle page the
            // next photo slides into the same index. Example: with 3 photos on page 2, it moves to
            // 1, removes index 2, and the count drops to 2.
            if (page == mPager.getCurrentItem()) {
                if (page == mPagerAdapter.getCount() - 1) {
                    //Ultima pagina
                    mPager.setCurrentItem(page - 1);
                } else if (page == 0) {
                    //Prima pagina
                    mPager.setCurrentItem(1);
                }
            }

            //Rimuovo la foto
            photos.remove(page);

            //Notifico la modifica al pager
            mPagerAdapter.notifyDataSetChanged();

            // Removing the only photo leaves nothing to show, so the activity ends at once and
            // returns an empty array.
            if(photos.size()== 0){
                end();
            }

        }


    }

    /**
     * A pager adapter with one {@link DettaglioFotoSlideFragment} per photo.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return DettaglioFotoSlideFragment.create(photos.get(position));
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager discard and rebuild every page on
            // notifyDataSetChanged. Slides after a removed index therefore show their new photo
            // instead of the one previously at that position.
            return POSITION_NONE;
        }

    }
}
