package com.valrovo.saverly;

import android.view.View;

class UseSuggestedLinkListener implements View.OnClickListener {
    final MainActivity.MainFragment owner;

    UseSuggestedLinkListener(final MainActivity.MainFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // In FetchMediaRunnable's append order, index 3 is the author profile link. The size check
        // skips a fetch that stopped early.
        if (owner.mediaUrls.size() > 3) {
            owner.urlInput.setText(owner.mediaUrls.get(3));
            owner.fetchFromInput();
        }
    }
}
