/*
 * Dialog button handler that asks the system for write access to external storage. The answer
 * comes back to MainActivity's permission callback with request code 1.
 */
package com.valrovo.saverly;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

class StoragePermissionDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    StoragePermissionDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ActivityCompat.requestPermissions(activity, permissions, 1);
    }
}
