/*
 * Update dialog button for the ad-config task. It opens the "update_link" value from the config
 * JSON with ACTION_VIEW; optString yields "" when the key is missing.
 */
package com.valrovo.saverly;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

class UpdateLinkDialogClickListener implements DialogInterface.OnClickListener {
    final MainActivity.MainFragment.AdConfigTask host;
    final JSONObject json;

    UpdateLinkDialogClickListener(MainActivity.MainFragment.AdConfigTask host, JSONObject json) {
        this.host = host;
        this.json = json;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        host.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(json.optString("update_link"))));
    }
}
