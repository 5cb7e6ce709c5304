/*
 * Dialog button handler for the ad-config task that does nothing, so pressing the button only lets
 * the dialog close.
 */
package com.valrovo.saverly;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    final MainActivity.MainFragment.AdConfigTask host;

    EmptyDialogClickListener(MainActivity.MainFragment.AdConfigTask host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
