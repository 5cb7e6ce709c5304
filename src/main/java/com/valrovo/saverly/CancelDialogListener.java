/*
 * Cancels the dialog it holds rather than the one passed to onClick. TranslateClickListener
 * registers it on that same dialog, so both are one object.
 */
package com.valrovo.saverly;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final TranslateClickListener owner;
    final AlertDialog dialog;

    CancelDialogListener(TranslateClickListener owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.cancel();
    }
}
