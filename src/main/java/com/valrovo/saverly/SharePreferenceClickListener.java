/*
 * Share entry in settings. It delegates to the activity's shareApp and returns false, so the click
 * is not marked as handled.
 */
package com.valrovo.saverly;

import android.preference.Preference;

class SharePreferenceClickListener implements Preference.OnPreferenceClickListener {
    final SettingPreferenceActivity activity;

    SharePreferenceClickListener(SettingPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.shareApp();
        return false;
    }
}
