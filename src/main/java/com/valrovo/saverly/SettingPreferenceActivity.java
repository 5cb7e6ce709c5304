/*
 * Settings screen built from R.xml.settings. It looks up five preferences by key and attaches a
 * click handler to each; sharing is done by shareApp here, the rest by separate listener classes.
 * Every key must exist in the XML, or findPreference returns null and the listener call on it
 * throws.
 */
package com.valrovo.saverly;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class SettingPreferenceActivity extends PreferenceActivity {

    /**
     * Builds a plain-text share made of the localized message and the app's store link, and lets
     * the user pick the target app through a chooser. Errors are dropped.
     */
    public void shareApp(){
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String shareBody = getResources().getString(R.string.share_message) + " \n https://play.google.com/store/apps/details?id=com.valrovo.saverly \n\n";
            String shareSub = getString(R.string.app_name);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_using)));
        } catch (Exception e) {

        }

    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings);


        Preference sharePref = findPreference("share");
        Preference ratePref = findPreference("rate");
        Preference morePref = findPreference("moreapps");
        Preference privacyPref = findPreference("privacy");
        Preference adPersonalizationPref = findPreference("adPersonalization");


        sharePref.setOnPreferenceClickListener(new SharePreferenceClickListener(this));
        // rate and moreapps use RateAppClickListener and MoreAppsClickListener, while
        // adPersonalization gets RatePreferenceClickListener, which opens the consent screen.
        ratePref.setOnPreferenceClickListener(new RateAppClickListener(this));
        morePref.setOnPreferenceClickListener(new MoreAppsClickListener(this));
        privacyPref.setOnPreferenceClickListener(new PrivacyPreferenceClickListener(this));
        adPersonalizationPref.setOnPreferenceClickListener(new RatePreferenceClickListener(this));
    }
}
