/*
 * Disagree button handler. It marks consent as shown, picks "npa" from the stored country, then
 * swaps in the second layout with the disagree message.
 */
package com.valrovo.saverly;

import android.content.SharedPreferences;
import android.view.View;

import com.valrovo.saverly.util.AppUtils;

class GdprDisagreeClickListener implements View.OnClickListener {
    final GDPRActivity activity;
    final SharedPreferences.Editor editor;

    GdprDisagreeClickListener(GDPRActivity activity, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public void onClick(View v) {
        editor.putBoolean("GDPR_displayed", true);
        // "npa" becomes "0" only when a country is stored, is not "none" and is absent from the
        // AppUtils European list. For example, "none" or a listed code gives "1", and any unlisted
        // code gives "0".
        if (!activity.prefs.getString("ctry", "none").equals("none")
                && !AppUtils.getEuropeanCountryCodes().contains(activity.prefs.getString("ctry", "fr"))) {
            editor.putString("npa", "0");
        } else {
            editor.putString("npa", "1");
        }
        editor.apply();
        activity.agreeText.setText(activity.getString(R.string.gdpr_disagree_text));
        activity.firstScrollView.setVisibility(View.GONE);
        activity.secondTextLayout.setVisibility(View.VISIBLE);
    }
}
