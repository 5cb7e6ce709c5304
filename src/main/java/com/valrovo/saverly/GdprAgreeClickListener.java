/*
 * Agree button handler. It records consent as shown and sets "npa" to "0" whatever the country,
 * then hides the first scroll text and shows the second layout with the agree message.
 */
package com.valrovo.saverly;

import android.content.SharedPreferences;
import android.view.View;

class GdprAgreeClickListener implements View.OnClickListener {
    final GDPRActivity activity;
    final SharedPreferences.Editor editor;

    GdprAgreeClickListener(GDPRActivity activity, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public void onClick(View v) {
        editor.putBoolean("GDPR_displayed", true);
        editor.putString("npa", "0");
        editor.apply();
        activity.agreeText.setText(activity.getString(R.string.gdpr_agree_text));
        activity.firstScrollView.setVisibility(View.GONE);
        activity.secondTextLayout.setVisibility(View.VISIBLE);
    }
}
