/*
 * Covers the consent screen: when it is shown, how the choice and the looked-up country set npa,
 * and how closing it opens the app.
 */
package com.valrovo.saverly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    /**
     * The same preference file the app stores consent and country in.
     */
    SharedPreferences prefs = AppHost.context().getSharedPreferences("saverPrefs", 0);

    @Test
    public void firstLaunchOpensConsentScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GDPRActivity.class.getName(), next.getComponent().getClassName());
        // A null viewPager shows the main pages were not built.
        assertNull(main.viewPager);
    }

    @Test
    public void consentStoresTheChoiceThenCloseOpensTheApp() throws Exception {
        // asProxy routes the country lookup to this server, which answers US. The app stores it
        // lowercased as us.
        try (AppHost.Server server = new AppHost.Server().serve("/json", "{\"countryCode\":\"US\"}").asProxy()) {
            GDPRActivity consent = Robolectric.buildActivity(GDPRActivity.class).setup().get();
            AppHost.waitFor(() -> "us".equals(prefs.getString("ctry", null)));
            assertEquals(View.VISIBLE, consent.yesText.getVisibility());

            // Back is ignored while the choice is pending.
            consent.onBackPressed();
            assertFalse(consent.isFinishing());

            // Declining in the US still gives npa 0, and the second text block appears.
            consent.noText.performClick();
            assertTrue(prefs.getBoolean("GDPR_displayed", false));
            assertEquals("0", prefs.getString("npa", null));
            assertEquals(consent.getString(R.string.gdpr_disagree_text), consent.agreeText.getText().toString());
            assertEquals(View.VISIBLE, consent.secondTextLayout.getVisibility());

            consent.closeText.performClick();
            Intent next = shadowOf(consent).getNextStartedActivity();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // The app opened from close has three pages and three tabs, and its ad extras carry
            // the stored npa.
            assertEquals(3, main.pagerAdapter.getCount());
            assertEquals(3, main.actionBar.getTabCount());
            assertEquals("0", MainActivity.adRequestExtras.getString("npa"));
        }
    }

    @Test
    public void npaDependsOnChoiceAndCountry() {
        // the lookup fails here: no server answers
        GDPRActivity consent = Robolectric.buildActivity(GDPRActivity.class).setup().get();
        // With no server the lookup fails and ctry becomes none. Declining then gives npa 1, as it
        // also does for de, while agreeing gives 0.
        AppHost.waitFor(() -> "none".equals(prefs.getString("ctry", null)));
        consent.noText.performClick();
        assertEquals("1", prefs.getString("npa", null));

        prefs.edit().putString("ctry", "de").commit();
        consent.noText.performClick();
        assertEquals("1", prefs.getString("npa", null));

        consent.yesText.performClick();
        assertEquals("0", prefs.getString("npa", null));
        assertEquals(consent.getString(R.string.gdpr_agree_text), consent.agreeText.getText().toString());
    }
}
