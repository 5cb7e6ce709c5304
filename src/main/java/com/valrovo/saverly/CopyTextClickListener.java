/*
 * Copies the full post caption from the main fragment to the clipboard through the activity and
 * confirms with a short toast; the text is not filtered.
 */
package com.valrovo.saverly;

import android.view.View;
import android.widget.Toast;

class CopyTextClickListener implements View.OnClickListener {
    final MainActivity.MainFragment host;

    CopyTextClickListener(MainActivity.MainFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        ((MainActivity) host.getActivity()).copyToClipboard(host.postText.getText().toString());
        Toast.makeText(host.getActivity(), host.getString(R.string.text_copied_to_clipboard), Toast.LENGTH_SHORT).show();
    }
}
