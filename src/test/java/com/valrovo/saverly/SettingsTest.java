/*
 * Robolectric tests of the options menu. The settings item opens SettingPreferenceActivity, and
 * each of its preferences starts an intent checked here. The open-app item launches the video app,
 * or shows a toast when no launcher for it exists.
 */
package com.valrovo.saverly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void menuSettingsEntriesOpenTheirPages() {
        MainActivity main = AppHost.startAfterConsent();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent next = shadowOf(main).getNextStartedActivity();
        SettingPreferenceActivity settings = Robolectric.buildActivity(SettingPreferenceActivity.class, next).setup().get();

        // share starts a chooser; the real share intent is its EXTRA_INTENT, whose text begins
        // with share_message.
        Intent share = click(settings, "share").getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(settings.getString(R.string.share_message)));
        assertEquals("market://details?id=com.valrovo.saverly", click(settings, "rate").getDataString());
        assertEquals("market://search?q=pub:Valrovo", click(settings, "moreapps").getDataString());
        assertEquals("http://app-vendor.example/privacy.html", click(settings, "privacy").getDataString());
        // adPersonalization opens GDPRActivity through an explicit component rather than a URL.
        assertEquals(GDPRActivity.class.getName(), click(settings, "adPersonalization").getComponent().getClassName());
    }

    /**
     * Calls the preference's click listener directly instead of clicking the list, then returns
     * the intent it started, or null if it started none.
     */
    static Intent click(SettingPreferenceActivity settings, String key) {
        Preference preference = settings.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void openVideoAppLaunchesItOrToasts() {
        MainActivity main = AppHost.startAfterConsent();
        shadowOf(main).clickMenuItem(R.id.action_open_instagram);
        // With no launcher activity for the package, the item only shows instagram_not_found.
        assertEquals(main.getString(R.string.instagram_not_found), ShadowToast.getTextOfLatestToast());

        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.zhiliaoapp.musically";
        app.activityInfo.name = "com.zhiliaoapp.musically.Main";
        // A launcher registered for the package lets the app's lookup resolve it, so the second
        // click starts that package.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.activityInfo.packageName), app);
        shadowOf(main).clickMenuItem(R.id.action_open_instagram);
        assertEquals("com.zhiliaoapp.musically", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
    }
}
