/*
 * Reset handler that reruns the fetch for whatever is currently in the URL field.
 */
package com.valrovo.saverly;

import android.view.View;

class ResetClickListener implements View.OnClickListener {
    final MainActivity.MainFragment host;

    ResetClickListener(MainActivity.MainFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.fetchFromInput();
    }
}
