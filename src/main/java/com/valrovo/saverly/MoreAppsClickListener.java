/*
 * Settings click handler that leaves the app for a store search of the publisher's other apps.
 */
package com.valrovo.saverly;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

class MoreAppsClickListener implements Preference.OnPreferenceClickListener {
    final SettingPreferenceActivity activity;

    MoreAppsClickListener(SettingPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Opens the maker's listing in the store. Any failure, such as no store app, is ignored.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Valrovo")));
        } catch (Exception e) {
        }
        // false reports the click as unhandled, so the preference's default click handling still
        // runs.
        return false;
    }
}
