/*
 * Settings entry that opens the privacy policy page with ACTION_VIEW and swallows any failure,
 * such as no app to handle it. Returning false leaves the click to the preference's default
 * handling.
 */
package com.valrovo.saverly;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

class PrivacyPreferenceClickListener implements Preference.OnPreferenceClickListener {
    final SettingPreferenceActivity activity;

    PrivacyPreferenceClickListener(SettingPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-vendor.example/privacy.html")));
        } catch (Exception e) {

        }
        return false;
    }
}
