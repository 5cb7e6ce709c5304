/*
 * Records a no-thanks choice by setting dontshowagain through the editor AppRater passes in.
 * commit writes it synchronously, and with a null editor nothing is stored.
 */
package com.valrovo.saverly.util;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class DontShowAgainListener implements DialogInterface.OnClickListener {
    final SharedPreferences.Editor editor;

    DontShowAgainListener(final SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (editor != null) {
            editor.putBoolean("dontshowagain", true);
            editor.commit();
        }
    }
}
