package it.datamove.differenziatigenova;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Strip of tabs, one per page title of a ViewPager. A tap on a tab shows its page, and the tab of
 * the current page has the colorizer's colour as background.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the colour that marks the tab at position when it is the current one.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * Colour of the tab titles; read by setViewPager.
     */
    public int mTextColor = Color.BLACK;

    private boolean mDistributeEvenly;
    private TabColorizer mTabColorizer;
    private ViewPager mViewPager;
    private final LinearLayout mTabStrip;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The strip scrolls with no visible bar; markTab brings the current tab into view.
        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to the whole width when the tabs are distributed evenly.
        setFillViewport(true);

        mTabStrip = new LinearLayout(context);
        mTabStrip.setOrientation(LinearLayout.HORIZONTAL);
        // This single child holds all tabs, and markTab relies on child i being the tab of page i.
        addView(mTabStrip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabColorizer = tabColorizer;
    }

    /**
     * Builds one tab per page of the pager's adapter, so the adapter must be set first.
     */
    public void setViewPager(ViewPager viewPager) {
        // Drops the tabs of an earlier pager, so child indexes keep matching page positions.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;

        PagerAdapter adapter = viewPager.getAdapter();
        // 12dp in pixels for this screen, e.g. 24px at a density of 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setPadding(padding, padding, padding, padding);
            tab.setText(adapter.getPageTitle(i));
            tab.setTextColor(mTextColor);

            // Final copy of i for the click listener, so each tab opens its own page.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });

            // Width 0 with weight 1 splits the width equally; otherwise each tab is as wide as its
            // title.
            if (mDistributeEvenly) {
                mTabStrip.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            } else {
                mTabStrip.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        // Keeps the marked tab in step when the page changes by swipe or by tap.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markTab(position);
            }
        });
        // Marks the page already shown, since no selection event arrives for it.
        markTab(viewPager.getCurrentItem());
    }

    /**
     * Colours only the tab at position, clears the rest, and scrolls so that tab's left edge is at
     * the start.
     */
    private void markTab(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            mTabStrip.getChildAt(i).setBackgroundColor(i == position ? mTabColorizer.getIndicatorColor(i) : Color.TRANSPARENT);
        }

        View selected = mTabStrip.getChildAt(position);
        // getChildAt gives null for a position with no tab, e.g. with an empty adapter.
        if (selected != null) {
            smoothScrollTo(selected.getLeft(), 0);
        }
    }
}
