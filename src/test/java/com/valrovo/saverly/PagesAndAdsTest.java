/*
 * Robolectric tests of MainActivity's three pages, their action bar tabs and the banner ads. Tab
 * selection and pager position follow each other, the pages lay out with nonzero height on a
 * 360x640dp screen, and ad requests carry the consent extras.
 */
package com.valrovo.saverly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class PagesAndAdsTest {
    @Test
    public void tabsAndPagesStayInStep() {
        MainActivity activity = AppHost.startAfterConsent();
        // the first run opens the how-to page, whose button returns to the first page
        assertEquals(2, activity.viewPager.getCurrentItem());
        AppHost.page(activity, MainActivity.HowToUseFragment.class).howToButton.performClick();
        assertEquals(0, activity.viewPager.getCurrentItem());

        activity.actionBar.selectTab(activity.actionBar.getTabAt(1));
        assertEquals(1, activity.viewPager.getCurrentItem());
        activity.viewPager.setCurrentItem(2);
        // Selection stays in step both ways, tab to page and page to tab.
        assertEquals(2, activity.actionBar.getSelectedNavigationIndex());

        assertEquals(0, AppHost.startAfterConsent().viewPager.getCurrentItem());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void pagesShowTheirContentAboveTheBanner() throws IOException {
        // The saved file gives the downloads grid a cell to measure.
        AppHost.save("a.jpg", 1000000);
        MainActivity activity = AppHost.startAfterConsent();
        // The page is switched without animation, and idling then lays out the pages before they
        // are measured.
        activity.viewPager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();

        MainActivity.MainFragment main = AppHost.page(activity, MainActivity.MainFragment.class);
        assertTrue(main.urlInput.getHeight() > 0 && main.loadButton.getHeight() > 0);
        GridView grid = AppHost.page(activity, MainActivity.FeedPage.class).mediaGrid;
        assertTrue(grid.getHeight() > 0);
        assertEquals(120, grid.getChildAt(0).getHeight()); // 120dp at this screen's density
    }

    @Test
    public void bannersCarryConsentExtrasAndRetryOnce() {
        MainActivity activity = AppHost.startAfterConsent();
        MainActivity.MainFragment main = AppHost.page(activity, MainActivity.MainFragment.class);
        MainActivity.FeedPage downloads = AppHost.page(activity, MainActivity.FeedPage.class);
        // npa "0" keeps ads personalized after consent, and "G" caps the ad content rating.
        assertEquals("0", MainActivity.adRequestExtras.getString("npa"));
        assertEquals("G", MainActivity.adRequestExtras.getString("max_ad_content_rating"));
        // the stand-in serves no ad: each banner's failure was retried once
        shadowOf(Looper.getMainLooper()).idle();
        // retryAdLoad is false on both pages once idling has run the posted failures.
        assertFalse(main.retryAdLoad);
        assertFalse(downloads.retryAdLoad);
    }
}
