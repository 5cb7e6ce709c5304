/*
 * Opens a URL fixed at construction with ACTION_VIEW, using the ad-config task's context.
 * startActivity throws ActivityNotFoundException if no app handles the link.
 */
package com.valrovo.saverly;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class OpenLinkClickListener implements View.OnClickListener {
    final MainActivity.MainFragment.AdConfigTask host;
    final String url;

    OpenLinkClickListener(MainActivity.MainFragment.AdConfigTask host, String url) {
        this.host = host;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        host.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
