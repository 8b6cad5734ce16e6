/*
 * Shows received notifications under a tinted action bar. onCreate places a services-type
 * FragmentListaNotifiche into fragment_container_servizi under the tag "servizi". The class also
 * declares a tab title array and a pager adapter that maps tab positions to those titles. Home in
 * the action bar acts as Back.
 */
package it.datamove.differenziatigenova;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

public class ActivityNotifiche extends AppCompatActivity
{
    private static final String TAG = "ActivityNotifiche";

    /**
     * Tab titles by position: 0 is "Servizi" and 1 is "News".
     */
    CharSequence mTitles[] = {"Servizi", "News"};
    SlidingTabLayout mTabs;
    private ViewPagerAdapter mAdapter;
    private ViewPager mPager;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ActionBar t = getSupportActionBar();
        t.setDisplayHomeAsUpEnabled(true);
        t.setSubtitle("Notifiche ricevute");
        t.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbarColorSegnalazione)));
        t.setLogo(R.mipmap.ic_launcher);
        t.setDisplayUseLogoEnabled(true);
        t.setDisplayShowHomeEnabled(true);

        setContentView(R.layout.activity_notifiche);

        // Runs before the fragment is created, so anything it reads is available to the steps
        // below.
        loadArgs();
        // Tagged "servizi" and placed in the services container.
        final Fragment fragment = FragmentListaNotifiche.newInstance(FragmentListaNotifiche.TYPE_SERVIZI_1);
        final FragmentManager manager = getSupportFragmentManager();
        // No savedInstanceState check guards this replace, so each onCreate installs a new
        // services list.
        manager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragment_container_servizi, fragment, "servizi").commit();

    }


    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState)
    {
        super.onSaveInstanceState(outState, outPersistentState);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void loadArgs()
    {

    }

    private void hideKeyboard()
    {
        View view = this.getCurrentFocus();
        // With no focused view there is no window token to use, so the method returns early and
        // leaves the keyboard as it is.
        if (view == null)
            return;
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Passing 0 as flags hides the soft keyboard however it was opened.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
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

        return false;
    }


    /**
     * Pager adapter that takes its titles and tab count from the constructor.
     * FragmentStatePagerAdapter saves and drops the fragments of pages that go off screen.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter
    {

        /**
         * Indexed by page position in getPageTitle, so it needs at least NumbOfTabs entries.
         */
        CharSequence Titles[]; // This will Store the Titles of the Tabs which are Going to be passed when ViewPagerAdapter is created
        /**
         * The count is given separately from Titles. For example, passing mTitles with 2 gives two
         * pages, while 3 would make getPageTitle(2) go out of range.
         */
        int NumbOfTabs;
        /**
         * Starts at 0, the first tab.
         */
        int mCurrentSection = 0;

        // This is the Constructor
        public ViewPagerAdapter(FragmentManager fm, CharSequence titles[], int numbOfTabs)
        {
            super(fm);

            Titles = titles;
            NumbOfTabs = numbOfTabs;


        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return Titles[position];
        }

        @Override
        public int getCount()
        {
            return NumbOfTabs;
        }

        @Override
        public int getItemPosition(Object object)
        {
            // POSITION_NONE tells the pager to rebuild every page on each notifyDataSetChanged
            // instead of keeping existing fragments.
            return FragmentStatePagerAdapter.POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position)
        {
            return null;
        }
    }
}
