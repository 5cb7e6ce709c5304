/*
 * Consent screen for ad personalisation. On the first visit it starts FetchCountryRunnable to
 * store the user's country, then wires the agree, disagree and two close controls. The agree and
 * disagree listeners write "GDPR_displayed" and "npa" through the one editor created here, and
 * swap the first text for the second. Back presses are ignored until a choice has been recorded
 * once.
 */
package com.valrovo.saverly;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class GDPRActivity extends AppCompatActivity {

    /**
     * Also read by GdprDisagreeClickListener, which decides its "npa" value from the "ctry" entry
     * stored here.
     */
    SharedPreferences prefs;

    TextView closeText;
    TextView yesText;
    TextView noText;
    TextView agreeText;
    LinearLayout closeButtonLayout;
    LinearLayout secondTextLayout;
    ScrollView firstScrollView;

    @Override
    public void onBackPressed() {
        // Back does nothing until "GDPR_displayed" is true, so the user must pick yes or no first.
        if (prefs.getBoolean("GDPR_displayed", false)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdpr);

        yesText = (TextView) findViewById(R.id.tv_yes);
        noText = (TextView) findViewById(R.id.tv_no);
        agreeText = (TextView) findViewById(R.id.tv_agree_text);

        closeText = (TextView) findViewById(R.id.tv_close);

        firstScrollView = (ScrollView) findViewById(R.id.sv_text_first);
        secondTextLayout = (LinearLayout) findViewById(R.id.sv_text_second);

        closeButtonLayout = (LinearLayout) findViewById(R.id.ll_button_close);

        // The consent listeners read this same "saverPrefs" file.
        prefs = getSharedPreferences("saverPrefs", Context.MODE_PRIVATE);

        // The buttons become visible here, before the country lookup finishes.
        yesText.setVisibility(View.VISIBLE);
        noText.setVisibility(View.VISIBLE);

        // A single editor is shared by the fetch thread and both consent listeners, and each of
        // them calls apply itself.
        SharedPreferences.Editor prefsEditor = prefs.edit();

        // Only the first visit fetches the country; later visits keep the stored "ctry".
        if (!prefs.getBoolean("GDPR_displayed", false)) {
            new Thread(new FetchCountryRunnable(this, prefsEditor)).start();
        } else {
            yesText.setVisibility(View.VISIBLE);
            noText.setVisibility(View.VISIBLE);
        }

        yesText.setOnClickListener(new GdprAgreeClickListener(this, prefsEditor));
        noText.setOnClickListener(new GdprDisagreeClickListener(this, prefsEditor));
        closeText.setOnClickListener(new GdprCloseClickListener(this));
        closeButtonLayout.setOnClickListener(new GdprButtonClickListener(this));
    }
}
