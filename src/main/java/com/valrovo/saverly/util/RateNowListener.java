/*
 * Opens the app's market: details page, then sets dontshowagain so AppRater stops prompting. The
 * editor comes from the apprater preferences, and commit saves the flag synchronously.
 */
package com.valrovo.saverly.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

final class RateNowListener implements DialogInterface.OnClickListener {
    final Context context;
    final SharedPreferences.Editor editor;

    RateNowListener(final Context context, final SharedPreferences.Editor editor) {
        this.context = context;
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // If no installed app handles the market: URI, startActivity throws
        // ActivityNotFoundException and the flag below is not written.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.valrovo.saverly")));

        if (editor != null) {
            editor.putBoolean("dontshowagain", true);
            editor.commit();
        }
    }
}
