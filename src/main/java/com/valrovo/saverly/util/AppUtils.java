/*
 * Static helpers that find and create the media save folder, start the consent and main activities
 * with their task flags, and build a list of country codes. The class also holds the ad app and ad
 * unit id strings.
 */
package com.valrovo.saverly.util;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.valrovo.saverly.GDPRActivity;
import com.valrovo.saverly.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppUtils {
    public static File getSaveFolder(final Context context) {
        File mediaStorageDir;
        // With external storage unmounted, the folder goes under the app's internal files
        // directory; otherwise it goes at the root of external storage.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mediaStorageDir = new File(context.getFilesDir(), "SaverMusically/");
        } else {
            mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "SaverMusically/");
        }

        // mkdirs runs only when the folder is missing. If it fails the method returns null, so
        // callers must check for null before using the result.
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.d("SaverMusically diretory", "failed to create directory");
            return null;
        }

        return mediaStorageDir;
    }

    public static String adAppId = "YOUR_ADMOB_APP_ID";

    public static String adUnitId = "YOUR_ADMOB_AD_UNIT_ID";

    public static void openGdpr(final Context context) {
        Intent intent = new Intent(context, GDPRActivity.class);
        // NO_HISTORY keeps the consent screen out of the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(intent);
    }

    public static void openMain(final Context context) {
        final Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK with CLEAR_TASK wipes the existing task and starts MainActivity as its new
        // root, so Back does not return to earlier screens. NEW_TASK also lets a non-activity
        // context start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Builds a new mutable raw List of 32 lowercase two-letter codes on each call, so changes by
     * one caller do not reach later calls. A contains check matches only lowercase strings.
     */
    public static List getEuropeanCountryCodes() {
        final List countries = new ArrayList();
        countries.add("at");
        countries.add("be");
        countries.add("bg");
        countries.add("cy");
        countries.add("cz");
        countries.add("de");
        countries.add("dk");
        countries.add("ee");
        countries.add("es");
        countries.add("fi");
        countries.add("fr");
        countries.add("gb");
        countries.add("gr");
        countries.add("hr");
        countries.add("hu");
        countries.add("ie");
        countries.add("is");
        countries.add("it");
        countries.add("li");
        countries.add("lt");
        countries.add("lu");
        countries.add("lv");
        countries.add("mt");
        countries.add("nl");
        countries.add("no");
        countries.add("pl");
        countries.add("pt");
        countries.add("ro");
        countries.add("se");
        countries.add("si");
        countries.add("sk");
        countries.add("uk");
        return countries;
    }
}
