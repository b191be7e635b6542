/*
 * Hosts an About screen with two swipeable tabs: an AboutFragment page and a FaqsFragment page.
 * onCreate inflates the layout, sets up the toolbar, attaches a PagerAdapter to the ViewPager and
 * then links the TabLayout to it. The tabs take their labels from the adapter's getPageTitle.
 * Tapping the home button opens the navigation drawer instead of navigating up.
 */
package com.garmevo.pedometerplus.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import butterknife.ButterKnife;

import com.garmevo.pedometerplus.R;
import com.garmevo.pedometerplus.ui.base.BaseActivity;

public class AboutActivity extends BaseActivity {

    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    public boolean providesActivityToolbar() {
        return true;
    }

    /**
     * Replaces the up arrow with the menu icon, so the home button looks like a drawer toggle;
     * onOptionsItemSelected opens the drawer for it.
     */
    private void setupToolbar() {
        ActionBar actionBar = initActionBar();

        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Tells the base activity which navigation item is the current screen.
     */
    @Override
    protected int getSelectedItemId() {
        return R.id.nav_about;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ButterKnife.bind(this);

        setupToolbar();
        viewPager = (ViewPager) findViewById(R.id.pager);
        // The application context is passed so the static adapter can resolve tab titles without
        // holding the activity.
        mPagerAdapter = new PagerAdapter(getSupportFragmentManager(), getApplicationContext());
        viewPager.setAdapter(mPagerAdapter);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // Must come after setAdapter, because the tabs are built from the adapter's count and page
        // titles.
        tabLayout.setupWithViewPager(viewPager);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                openNavDrawer();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    PagerAdapter mPagerAdapter;

    /**
     * Maps positions 0 and 1 to the About and FAQ pages and their titles; getCount fixes the page
     * count at two.
     */
    public static class PagerAdapter extends FragmentPagerAdapter {

        Context context;

        public PagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int page) {
            Fragment fragment = null;
            if (page == 0) {
                fragment = new AboutFragment();
            } else if (page == 1) {
                fragment = new FaqsFragment();
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            if (position == 0) {
                title = context.getResources().getString(R.string.navigation_about);
            } else if (position == 1) {
                title = context.getResources().getString(R.string.faq);
            }
            return title;
        }
    }
}
