/*
 * Click handler for a ProfileActivity view. It shows a long snackbar with a fixed message and an
 * "Action" button that has no handler.
 */
package com.valrovo.saverly;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

class SnackbarClickListener implements View.OnClickListener {
    final ProfileActivity activity;

    SnackbarClickListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }
}
