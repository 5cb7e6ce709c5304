/*
 * Backs the remind-me-later button; the dialog still closes when the button is pressed.
 */
package com.valrovo.saverly.util;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        //do nothing
    }
}
