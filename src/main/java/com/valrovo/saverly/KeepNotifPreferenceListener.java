/*
 * Reacts to changes of the "keep_notif" setting. It copies the new value into the activity's
 * keepNotification, then immediately shows the download notification or cancels it; other keys are
 * ignored.
 */
package com.valrovo.saverly;

import android.content.SharedPreferences;

class KeepNotifPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final MainActivity activity;

    KeepNotifPreferenceListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPref, String key) {
        if (key.equals("keep_notif")){
            activity.keepNotification = sharedPref.getBoolean("keep_notif", true);
            if(activity.keepNotification)
                activity.showDownloadNotification(false, 0, 0);
            else
                activity.cancelNotification();
        }
    }
}
