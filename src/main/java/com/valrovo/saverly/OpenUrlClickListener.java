/*
 * Opens the stored URL with an ACTION_VIEW intent started from the fragment's static appContext.
 * If no app handles the URI, startActivity throws ActivityNotFoundException.
 */
package com.valrovo.saverly;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class OpenUrlClickListener implements View.OnClickListener {
    final MainActivity.MainFragment owner;
    final String url;

    OpenUrlClickListener(final MainActivity.MainFragment owner, final String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        MainActivity.MainFragment.appContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
