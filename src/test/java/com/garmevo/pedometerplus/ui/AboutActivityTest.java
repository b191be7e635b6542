/*
 * Opens AboutActivity from LogrosActivity through the Cajon helper, then checks the tabs and the
 * donate button. Each tab is selected and the main looper idled before the pager is read. Each
 * page's fragment is found by type, and its view tree is searched for visible text. The donate
 * test seeds the DialogSiguenos preferences before each opening.
 */
package com.garmevo.pedometerplus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmevo.pedometerplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The About screen as the drawer opens it: its two tabs and the donate button's rule. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 60L * 60 * 1000;

    private static AboutActivity openFromDrawer() {
        return Cajon.abre(LogrosActivity.class, R.id.nav_about, AboutActivity.class);
    }

    @Test
    public void bothTabsShow() {
        AboutActivity about = openFromDrawer();
        TabLayout tabs = about.findViewById(R.id.tab_layout);
        ViewPager pager = about.findViewById(R.id.pager);

        assertEquals(2, tabs.getTabCount());
        assertEquals("About", tabs.getTabAt(0).getText().toString());
        assertEquals("FAQ", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(0).select();
        // Idling runs the queued main-thread work, so the tab selection has reached the pager
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        TextView name = page(about, AboutFragment.class).findViewById(R.id.textoNombreApp);
        assertTrue(name.isShown());
        assertEquals("Pedometer Plus", name.getText().toString());

        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        View faq = page(about, FaqsFragment.class);
        assertTrue(showsText(faq, "Tips of use"));
        assertTrue(showsText(faq, "Frequent questions"));
    }

    @Test
    public void donateButtonShowsOnlyAfterEightLaunchesAndTwoDays() {
        long now = System.currentTimeMillis();
        // Forty-nine hours is just over two days. The three cases show that the button needs both
        // at least 8 launches and more than 48 hours: failing either one hides it.
        assertEquals(View.VISIBLE, donateVisibility(8, now - 49 * HOUR));
        assertEquals(View.GONE, donateVisibility(7, now - 49 * HOUR));
        assertEquals(View.GONE, donateVisibility(8, now - 47 * HOUR));
    }

    private static int donateVisibility(long launches, long firstLaunch) {
        // Mode 0 is private mode, and commit stores the values before the activity is opened and
        // reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("DialogSiguenos", 0).edit()
                .putLong("cont_lanzamientos", launches)
                .putLong("fecha_primer_lanzamiento", firstLaunch)
                .commit();
        return openFromDrawer().findViewById(R.id.layoutDona).getVisibility();
    }

    private static View page(AboutActivity about, Class<? extends Fragment> type) {
        // The pager's pages are among the fragments of the activity's manager, so the first
        // fragment of the requested type is the page.
        for (Fragment fragment : about.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        // The test fails here when no page of that type has been created.
        throw new AssertionError("no " + type.getSimpleName() + " page");
    }

    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            // A match that is not shown returns false, so the parent's loop keeps looking at later
            // siblings for a shown copy of the same text.
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
