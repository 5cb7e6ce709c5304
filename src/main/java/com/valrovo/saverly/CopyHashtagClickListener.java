/*
 * Copy-hashtags button handler for the main fragment. It extracts hashtags from the post caption
 * through the activity and copies them, or shows a "no hashtag found" toast instead.
 */
package com.valrovo.saverly;

import android.view.View;
import android.widget.Toast;

class CopyHashtagClickListener implements View.OnClickListener {
    final MainActivity.MainFragment host;

    CopyHashtagClickListener(MainActivity.MainFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        String hashtags = ((MainActivity) host.getActivity()).extractHashtags(host.postText.getText().toString());
        // The extracted result is compared with "" to choose between the not-found toast and the
        // copy path.
        if(hashtags=="") {
            Toast.makeText(host.getActivity(), host.getString(R.string.no_hashtag_found), Toast.LENGTH_SHORT).show();
        } else {
            ((MainActivity) host.getActivity()).copyToClipboard(hashtags);
            Toast.makeText(host.getActivity(), host.getString(R.string.text_copied_to_clipboard), Toast.LENGTH_SHORT).show();
        }

    }
}
