/*
 * Copies the post caption to the clipboard with every '#' removed, so "#cat #dog" becomes "cat
 * dog", then confirms with a toast; no hashtag extraction is done here.
 */
package com.valrovo.saverly;

import android.view.View;
import android.widget.Toast;

class CopyHashtagsClickListener implements View.OnClickListener {
    final MainActivity.MainFragment host;

    CopyHashtagsClickListener(MainActivity.MainFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        ((MainActivity) host.getActivity()).copyToClipboard(host.postText.getText().toString().replaceAll("#", ""));
        Toast.makeText(host.getActivity(), host.getString(R.string.text_copied_to_clipboard), Toast.LENGTH_SHORT).show();
    }
}
