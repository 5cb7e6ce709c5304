/*
 * Paste button handler that puts the current clipboard text into the fragment's URL field and then
 * runs the same fetch as a manual submit.
 */
package com.valrovo.saverly;

import android.view.View;

class FillFieldClickListener implements View.OnClickListener {
    final MainActivity.MainFragment host;

    FillFieldClickListener(MainActivity.MainFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        String clipUrl = ((MainActivity) host.getActivity()).getClipboardText();
        host.urlInput.setText(clipUrl);
        host.fetchFromInput();
    }
}
