package com.valrovo.saverly.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

public class AppHouseAdvertiser {
    /**
     * True from the sixth call on, or once a day has passed since the first call.
     * Nothing here resets the counter. Any exception returns false.
     */
    public static boolean shouldShowAd(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("appHouseAdvertiser", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            long launch_count = prefs.getLong("launch_count", 0) + 1;
            editor.putLong("launch_count", launch_count);

            // Despite its key name, days_count stores the first-launch time in milliseconds.
            Long date_firstLaunch = prefs.getLong("days_count", 0);
            if (date_firstLaunch == 0) {
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong("days_count", date_firstLaunch);
            }

            // Apply changes
            editor.apply();
            // 6 launches or one day since first launch
            return launch_count >= 6 || System.currentTimeMillis() >= date_firstLaunch + DateUtils.DAY_IN_MILLIS;
        } catch (Exception e) {
            return false;
        }
    }
}
