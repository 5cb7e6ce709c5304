/*
 * Dialog button handler that sends the user to another app's store listing.
 */
package com.valrovo.saverly;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class InstallTranslatorListener implements DialogInterface.OnClickListener {
    final TranslateClickListener owner;

    InstallTranslatorListener(TranslateClickListener owner) {
        this.owner = owner;
    }

    /**
     * Which button fired is ignored. The launch uses the static appContext, which must already be
     * set when the dialog is shown.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Opens the translator app's store page.
        MainActivity.MainFragment.appContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.valrovo.instatranslator")));
    }
}
