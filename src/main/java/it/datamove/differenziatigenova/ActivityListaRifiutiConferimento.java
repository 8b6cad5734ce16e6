package it.datamove.differenziatigenova;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import it.datamove.differenziatigenova.RealmObjects.Conferimento;

/**
 * Shows the items allowed in a disposal mode and, when there are any, those not allowed, as
 * swipeable tabs.
 */
public class ActivityListaRifiutiConferimento extends AppCompatActivity {
	// Declaring Your View and Variables
	
	ViewPager mPager;
	SlidingTabLayout mTabs;
	ViewPagerAdapter mAdapter;
	
	// Titles of the tabs
	CharSequence[] mTitles = {"Cosa mettere", "Cosa non mettere"};
	/**
	 * Overwritten by loadArgs before the adapter is built.
	 */
	private int mNumTabs = 2;

	private int mIDModalitaConferimento;
	private String mDescrizioneModalitaConferimento;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		// Must run before the subtitle and adapter use the loaded description and tab count.
		loadArgs();
		// Add up navigation button
		// and set subtitle on actionbar
		// set color as actionbar background color
		// set logo
		// enable display of logo
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setSubtitle(mDescrizioneModalitaConferimento);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbarColorDoveLoButto)));
		actionBar.setLogo(R.mipmap.ic_launcher);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		
		
		setContentView(R.layout.activity_lista_rifiuti_conferimento);
		
		/**
		 * Creating ViewPagerAdapter and Passing Fragment Manager, Titles fot the Tabs and Number Of Tabs.
		 */
		mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), mTitles, mNumTabs);
		
		/**
		 * Assigning ViewPager View and setting the adapter
		 */
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		
		/**
		 * Assiging the Sliding Tab Layout View
		 */
		mTabs = (SlidingTabLayout) findViewById(R.id.tabs);
		mTabs.setDistributeEvenly(true); // To make the Tabs Fixed set this true, This makes the tabs Space Evenly in Available width
		
		// Setting Custom Color for the Scroll bar indicator of the Tab View
		mTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
			@Override
			public int getIndicatorColor(int position) {
				return getResources().getColor(R.color.tabsScrollColor);
			}
		});
		mTabs.mTextColor = Color.WHITE;
		/**
		 * Setting the ViewPager For the SlidingTabsLayout
		 */
		mTabs.setViewPager(mPager);
		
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

	private void loadArgs() {
		mIDModalitaConferimento = getIntent().getIntExtra("IDMODCONF", -1);
		mDescrizioneModalitaConferimento = getIntent().getStringExtra("DESCMODCONF");
		// Missing "IDMODCONF" gives -1; the result is used without a null check.
		Conferimento c = DataManager.getInstance().readConferimento(this, mIDModalitaConferimento);
		// the second tab is shown only when there are items not admitted
		if (c.getRifiutiNonAmmessi().size() > 0) {
			mNumTabs = 2;
		} else {
			mNumTabs = 1;
		}
	}

	/**
	 * Page 0 lists admitted items; every later page lists the non-admitted ones.
	 */
	public class ViewPagerAdapter extends FragmentStatePagerAdapter {
		
		CharSequence Titles[]; // This will Store the Titles of the Tabs which are Going to be passed when ViewPagerAdapter is created
		int NumbOfTabs; // Store the number of tabs, this will also be passed when the ViewPagerAdapter is created
		
		
		// Build a Constructor and assign the passed Values to appropriate values in the class
		public ViewPagerAdapter(FragmentManager fm, CharSequence titles[], int numbOfTabs) {
			super(fm);
			
			this.Titles = titles;
			this.NumbOfTabs = numbOfTabs;
			
		}
		
		//This method return the fragment for the every position in the View Pager
		@Override
		public Fragment getItem(int position) {
			
			// if the position is 0 we are returning the First tab
			if (position == 0) {
				return FragmentListaRifiutiConferimento.newInstance(mIDModalitaConferimento, 0);
				// As we are having 2 tabs if the position is now 1 it must be 2nd Tabs
			} else  {
				// Any position other than 0 maps to type 1, so the count alone decides whether
				// this tab exists.
				return FragmentListaRifiutiConferimento.newInstance(mIDModalitaConferimento, 1);
			}
			
		}
		
		// This method return the titles for the Tabs in the Tab Strip
		
		@Override
		public CharSequence getPageTitle(int position) {
			// The position must stay below the length of Titles, which holds two entries.
			return Titles[position];
		}
		
		// This method return the Number of tabs for the tabs Strip
		
		@Override
		public int getCount() {
			return NumbOfTabs;
		}
	}
}
