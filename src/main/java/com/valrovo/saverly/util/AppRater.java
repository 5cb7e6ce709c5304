/*
 * Decides on each call whether to ask for a rating, keeping a launch counter, the first-launch
 * time and a dontshowagain flag in the apprater preferences. When the prompt fires, both counters
 * restart. The dialog's buttons get the same editor, so choosing rate or no-thanks writes the flag
 * that stops all later prompts.
 */
package com.valrovo.saverly.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.valrovo.saverly.R;

public class AppRater {
    public static void rateIfNeeded(final Context context) {
        try {
            final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);

            // Checked before counting, so once the flag is set the counter stops growing.
            if (prefs.getBoolean("dontshowagain", false)) { return; }

            final SharedPreferences.Editor editor = prefs.edit();

            // Increment launch counter
            long launch_count = prefs.getLong("launch_count", 0) + 1;
            editor.putLong("launch_count", launch_count);

            // Get date of first launch
            Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
            if (date_firstLaunch == 0) {
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", date_firstLaunch);
            }

            // Wait at least 8 launches and 4 days
            if (launch_count >= 8) {
                // 345600000 ms is 4 × 86400000, four days. Example: the 8th call on day 2 shows
                // nothing, and the count keeps rising until the first call after day 4 shows the
                // dialog.
                if (System.currentTimeMillis() >= date_firstLaunch + 345600000L) {
                    // Zeroing both restarts the cycle. The next call stores a new first-launch
                    // time, so remind-me-later means another 8 launches and 4 days.
                    editor.putLong("date_firstlaunch", 0);
                    editor.putLong("launch_count", 0);
                    showRateDialog(context, editor);
                }
            }

            // Apply changes
            editor.apply();
        } catch (final Exception e) {
        }
    }

    /**
     * Positive opens the store page and sets the flag, neutral does nothing, and negative only
     * sets the flag.
     */
    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.rate_title);
        builder.setMessage(R.string.rate_text)
                .setPositiveButton(R.string.rate_title, new RateNowListener(context, editor))
                .setNeutralButton(R.string.remind_me_later, new NoOpDialogListener())
                .setNegativeButton(R.string.no_thanks, new DontShowAgainListener(editor));
        builder.create().show();
    }
}
