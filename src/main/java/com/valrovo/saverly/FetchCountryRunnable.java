/*
 * Background job that GDPRActivity starts on the first consent display. It looks up the device's
 * country by IP and stores the lowercase code under "ctry", or "none" when the request fails or
 * throws. It then makes the yes/no buttons visible on the UI thread.
 */
package com.valrovo.saverly;

import android.content.SharedPreferences;

import com.valrovo.saverly.util.HttpRequest;

import org.json.JSONObject;

class FetchCountryRunnable implements Runnable {
    final GDPRActivity activity;
    final SharedPreferences.Editor editor;

    FetchCountryRunnable(GDPRActivity activity, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public void run() {
        try {
            HttpRequest request = HttpRequest.get("http://ip-api.com/json");
            if (request.isOk()) {
                String result = request.readBody();
                JSONObject resultJson = new JSONObject(result);
                // A missing countryCode gives an empty string, which is stored as "" rather than
                // "none".
                editor.putString("ctry", resultJson.optString("countryCode").toLowerCase()).apply();
            } else {
                editor.putString("ctry", "none").apply();
            }
        } catch (Exception e) {
            // On an exception this posts the error runnable, and the final post below also runs,
            // so the buttons are set visible twice.
            activity.runOnUiThread(new ShowConsentOnErrorRunnable(this));
            editor.putString("ctry", "none").apply();
        }
        // Reached after every path, so the consent buttons are shown whether or not the lookup
        // worked.
        activity.runOnUiThread(new ShowConsentRunnable(this));
    }
}
