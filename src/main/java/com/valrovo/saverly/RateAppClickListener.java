/*
 * Settings click handler that opens this app's own store page so the user can rate it.
 */
package com.valrovo.saverly;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

class RateAppClickListener implements Preference.OnPreferenceClickListener {
    final SettingPreferenceActivity activity;

    RateAppClickListener(SettingPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Opens this app's store page. Any failure, such as no store app, is ignored.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.valrovo.saverly")));
        } catch (Exception e) {
        }
        // false reports the click as unhandled, leaving the preference's default click handling to
        // run.
        return false;
    }
}
