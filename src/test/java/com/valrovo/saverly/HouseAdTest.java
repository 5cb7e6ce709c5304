/*
 * Robolectric tests of the house ad: an ad fetched as JSON at launch is shown, stored in the
 * appHouseAdvertiser preferences and shown again from there on later launches. setUp makes each
 * test's first launch due for an ad by recording five launches and the current time. It also
 * points the app's plain and TLS traffic at a local server whose requests list records each
 * CONNECT line and path. The tests cover an ad hidden by an installed advertised app or by a
 * matching disabled country, and an update ad whose dialog button follows its update link. The
 * last test checks the due rule directly.
 */
package com.valrovo.saverly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import com.valrovo.saverly.util.AppHouseAdvertiser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HouseAdTest {
    static final String AD = "{\"show_ad\":true,\"ad_type\":\"app\",\"is_app\":true,\"package_name\":\"com.example.other\","
            + "\"title\":\"Try Other\",\"picture\":\"http://ads.example/other.png\",\"link\":\"http://ads.example/other\"}";
    /**
     * Read directly so the tests can seed and check the counters and flags the advertiser keeps
     * there; mode 0 is MODE_PRIVATE.
     */
    SharedPreferences adPrefs = AppHost.context().getSharedPreferences("appHouseAdvertiser", 0);
    AppHost.Server server;

    @Before
    public void setUp() throws Exception {
        // Both proxy modes let the server answer for outside hosts, plain and over TLS, which is
        // how the CONNECT lines asserted below get recorded.
        server = new AppHost.Server().asProxy().asSecureProxy();
        // the next launch is the sixth
        adPrefs.edit().putLong("launch_count", 5).putLong("days_count", System.currentTimeMillis()).commit();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void fetchedAdIsShownStoredAndShownAgainFromStorage() {
        // the first source does not answer OK, so the second is asked
        server.serve("/housead.json", AD);
        MainActivity activity = AppHost.startAfterConsent();
        MainActivity.MainFragment page = AppHost.page(activity, MainActivity.MainFragment.class);
        AppHost.waitFor(() -> page.houseAdLayout.getVisibility() == View.VISIBLE);
        // both sources are asked over TLS
        assertTrue(server.requests.containsAll(Arrays.asList("CONNECT api.jsonbin.io:443", "/b/YOUR_BIN_ID/latest",
                "CONNECT ads.example:443", "/housead.json")));
        assertEquals("Try Other", page.houseAdTitle.getText().toString());
        page.houseAdImage.performClick();
        assertEquals("http://ads.example/other", shadowOf(activity).getNextStartedActivity().getDataString());

        // With every served body removed nothing can be fetched, so an ad seen on this launch can
        // only come from storage.
        server.bodies.clear();
        MainActivity.MainFragment again = AppHost.page(AppHost.startAfterConsent(), MainActivity.MainFragment.class);
        assertEquals(View.VISIBLE, again.houseAdLayout.getVisibility());
        assertEquals("Try Other", again.houseAdTitle.getText().toString());

        // an installed advertised app hides the stored ad
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.other";
        app.activityInfo.name = "com.example.other.Main";
        // A launcher activity registered for the ad's package_name makes the advertised app count
        // as installed.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.other"), app);
        again = AppHost.page(AppHost.startAfterConsent(), MainActivity.MainFragment.class);
        assertEquals(View.GONE, again.houseAdLayout.getVisibility());
    }

    @Test
    public void newerVersionShowsTheUpdateDialog() {
        server.serve("/b/YOUR_BIN_ID/latest", "{\"show_ad\":true,\"ad_type\":\"update\",\"version\":11,\"update_link\":\"market://details?id=com.valrovo.saverly\"}");
        MainActivity activity = AppHost.startAfterConsent();
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.valrovo.saverly", shadowOf(activity).getNextStartedActivity().getDataString());
        // Following the update sets launch_count back to 0, restarting the count toward the sixth
        // launch.
        assertEquals(0, adPrefs.getLong("launch_count", -1));

        // the next launch shows the stored ad, which has no picture, and opens the main page
        MainActivity.MainFragment page = AppHost.page(AppHost.startAfterConsent(), MainActivity.MainFragment.class);
        assertEquals(View.VISIBLE, page.houseAdLayout.getVisibility());
    }

    @Test
    public void disabledCountryHidesTheAd() {
        AppHost.context().getSharedPreferences("saverPrefs", 0).edit().putString("ctry", "US").commit();
        // Replacing the first brace puts disable_country ahead of the other fields; it is
        // lowercase while ctry is US, so the match ignores case.
        server.serve("/b/YOUR_BIN_ID/latest", AD.replace("{", "{\"disable_country\":\"us\","));
        MainActivity.MainFragment page = AppHost.page(AppHost.startAfterConsent(), MainActivity.MainFragment.class);
        // The stored show_ad flag marks that the fetch has been handled; it is false because the
        // country matched.
        AppHost.waitFor(() -> adPrefs.contains("show_ad"));
        assertFalse(adPrefs.getBoolean("show_ad", true));
        assertEquals(View.GONE, page.houseAdLayout.getVisibility());
    }

    @Test
    public void adIsDueOnTheSixthLaunchOrAfterADay() {
        adPrefs.edit().clear().commit();
        // Each call counts one launch: calls one to five give false, and the sixth gives true.
        for (int launch = 1; launch < 6; launch++) {
            assertFalse(AppHouseAdvertiser.shouldShowAd(AppHost.context()));
        }
        assertTrue(AppHouseAdvertiser.shouldShowAd(AppHost.context()));

        // 86400001 ms is one day plus one millisecond, so the elapsed-day rule alone makes the ad
        // due although launch_count is 0.
        adPrefs.edit().putLong("launch_count", 0).putLong("days_count", System.currentTimeMillis() - 86400001L).commit();
        assertTrue(AppHouseAdvertiser.shouldShowAd(AppHost.context()));
    }
}
