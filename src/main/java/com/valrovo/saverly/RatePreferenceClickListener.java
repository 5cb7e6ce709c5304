/*
 * Opens the consent screen through AppUtils.openGdpr; settings attaches it to the
 * ad-personalization entry. Errors are dropped, and false is returned.
 */
package com.valrovo.saverly;

import android.preference.Preference;

import com.valrovo.saverly.util.AppUtils;

class RatePreferenceClickListener implements Preference.OnPreferenceClickListener {
    final SettingPreferenceActivity activity;

    RatePreferenceClickListener(SettingPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        try {
            AppUtils.openGdpr(activity);
        } catch (Exception e) {

        }
        return false;
    }
}
