/*
 * Hosts a three-page tabbed screen: one page fetches a post's media from a pasted or shared link,
 * one shows the saved media, and one shows usage help. MainFragment reads the link, and
 * FetchMediaTask fills the shared mediaUrls and albumItems lists through a joined worker thread.
 * DownloadMediaTask streams one URL into the save folder, drives the progress dialog, and
 * broadcasts REFRESH_DOWNLOADS so that FeedPage rebuilds its grid. A persistent notification
 * reopens the activity with the autoLinkPaste extra, which makes MainFragment paste the clipboard
 * and fetch. onCreate must get past the GDPR check before the tabs, prefs or notification manager
 * exist.
 */
package com.valrovo.saverly;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.valrovo.saverly.util.AppHouseAdvertiser;
import com.valrovo.saverly.util.AppRater;
import com.valrovo.saverly.util.AppUtils;
import com.valrovo.saverly.util.HttpRequest;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The activity is its own tab listener, so tabs drive the pager. The deprecation suppression
 * covers the tab navigation mode, ProgressDialog, showDialog and dismissDialog, the old clipboard
 * API and AsyncTask, all of which the class relies on.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends AppCompatActivity implements ActionBar.TabListener {

    /**
     * Static and shared by both dialog ids, and replaced each time onCreateDialog builds a dialog.
     * DownloadMediaTask writes progress to it from onProgressUpdate, onCancelled and
     * onPostExecute, so a dialog must have been created through showDialog before any of those
     * callbacks run.
     */
    private static ProgressDialog progressDialog;
    /**
     * A single static bundle is passed as network extras to all three ad requests: the
     * interstitial, the downloads banner and the main banner. onCreate fills it before the pager
     * adapter exists, so every fragment's request sees the consent and rating values.
     */
    static Bundle adRequestExtras = new Bundle();

    SectionsPagerAdapter pagerAdapter;
    ViewPager viewPager;
    SharedPreferences prefs;
    /**
     * appPrefs is the private "saverPrefs" file holding GDPR_displayed, npa and ctry. prefs is the
     * default preference file, holding keep_notif, first_time, nbdownloads and last_cache_cleared.
     */
    SharedPreferences appPrefs;
    SharedPreferences.OnSharedPreferenceChangeListener prefListener;
    /**
     * Read once in onCreate from keep_notif (default true). KeepNotifPreferenceListener is
     * registered for later changes. showDownloadNotification does nothing at all while this is
     * false.
     */
    boolean keepNotification;

    ActionBar actionBar;
    InterstitialAd interstitialAd;
    NotificationManager notificationManager;
    /**
     * notify and cancel both use this same id, so each call replaces or removes the one
     * notification instead of stacking new ones.
     */
    final int notificationId = 1;

    /**
     * checkNetwork resets this to false on every call and returns it at the end. On its
     * showProgress path, the result is whatever the field holds after the check thread has been
     * joined.
     */
    boolean networkConnected = false;

    /*Called when the activity is first created.*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Started on every launch. BootUpReceiver starts the same service from a broadcast.
        startService(new Intent(this, ClipboardService.class));

        // Loaded before the GDPR gate so that onResume can read it even when onCreate returns
        // early.
        appPrefs = getSharedPreferences("saverPrefs", Context.MODE_PRIVATE);

        // Until the GDPR flag is stored, onCreate stops here. actionBar, prefs,
        // notificationManager and viewPager then stay null, and onResume reopens the GDPR screen
        // on each return to the activity.
        if (appPrefs.getBoolean("GDPR_displayed", false) == false) {
            AppUtils.openGdpr(this);

            return;
        }

        // Runs before any download can be started, so that the save folder can be prepared once
        // the permission is granted.
        checkStoragePermission();

        actionBar = getSupportActionBar();
        // Tab navigation mode makes each ActionBar tab a page switch. The loop below adds one tab
        // per adapter page.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        actionBar.setTitle(R.string.title_section1);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The preference is read before the listener is registered, so the first
        // showDownloadNotification call below already respects it.
        keepNotification = prefs.getBoolean("keep_notif", true);
        prefListener = new KeepNotifPreferenceListener(this);
        prefs.registerOnSharedPreferenceChangeListener(prefListener);

        MobileAds.initialize(this, AppUtils.adAppId);

        // Passes the stored consent value under AdMob's "npa" key. When nothing is stored, the
        // default "1" asks for non-personalized ads.
        adRequestExtras.putString("npa", appPrefs.getString("npa", "1"));
        // Limits the ad content rating of every request that uses this bundle to the "G" level.
        adRequestExtras.putString("max_ad_content_rating", "G");

        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 4 is more than the three pages, so all three fragments are created up front
        // and none is torn down while swiping. MainFragment's fields and FeedPage's grid therefore
        // survive page changes.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setOnPageChangeListener(new PageChangeListener(this));

        // Each page gets one tab. Because the tab position equals the page index, onTabSelected
        // can map a tab straight to a page.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            ActionBar.Tab tab = actionBar.newTab();
            tab.setText(pagerAdapter.getPageTitle(i));
            tab.setTabListener(this);
            actionBar.addTab(tab);
        }

        // show the paste-link notification
        showDownloadNotification(false, 0, 0);

        // first_time defaults to true. Page 2 is the how-to page. The flag is stored right after,
        // so the tutorial opens on the first launch only.
        if (prefs.getBoolean("first_time", true)) {
            // display tutorial page if this is the first time user is using the app
            viewPager.setCurrentItem(2);
            prefs.edit().putBoolean("first_time", false).apply();
        }

        // AppRater decides for itself whether to prompt. It is called on every full onCreate.
        AppRater.rateIfNeeded(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 0 is the download dialog: a determinate horizontal bar from 0 to 100, matching the
        // percentages DownloadMediaTask publishes. Id 1 is the indeterminate spinner shown by
        // FetchMediaTask while a link is checked. Any other id yields no dialog.
        switch (id) {
            case 0:
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.downloading_media));
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(true);
                progressDialog.show();
                return progressDialog;
            case 1:
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.checking_url));
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(true);
                progressDialog.show();
                return progressDialog;
            default:
                return null;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cache pruning runs only when the activity is destroyed. clearOldCache itself decides
        // whether six days have passed.
        clearOldCache();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The notification relaunches this single-top activity with new extras. Replacing the
        // stored intent lets MainFragment.onResume read autoLinkPaste from the new intent rather
        // than the original one.
        setIntent(intent);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingPreferenceActivity.class));
            return true;
        }
        // Opens another app by its package name. A null launch intent means the package is not
        // installed, and it is routed into the same catch as a missing package, so a single toast
        // covers both cases.
        if (id == R.id.action_open_instagram) {
            PackageManager pm = getPackageManager();
            try {
                Intent intent = pm.getLaunchIntentForPackage("com.zhiliaoapp.musically");
                if (intent == null) throw new PackageManager.NameNotFoundException();
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                startActivity(intent);
            } catch (PackageManager.NameNotFoundException e) {
                Toast.makeText(this, R.string.instagram_not_found, Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is the code requestStoragePermission passes. Only one permission is asked
        // for, so a grant shows up as exactly one PERMISSION_GRANTED entry.
        if (requestCode == 1) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_storage_success), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_storage_failure), Toast.LENGTH_LONG).show();
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This covers the early return in onCreate. The GDPR screen keeps reopening on each resume
        // until GDPR_displayed is stored as true.
        if (appPrefs.getBoolean("GDPR_displayed", false) == false) {
            AppUtils.openGdpr(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void showInterstitial() {
        // Precondition: loadInterstitial must have run first, because interstitialAd is only
        // assigned there. If the ad has not finished loading, nothing is shown.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @SuppressLint("NewApi")
    public String getClipboardText() {
        try {
            // Below Honeycomb, the text-only clipboard service is used; from Honeycomb on, the
            // text of the first item of the primary clip is read. An empty clipboard makes one of
            // the chained calls throw, and the catch turns that into "". MainFragment then writes
            // "" into the input, and fetchFromInput reports an invalid URL.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                return clipboard.getText().toString();
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData data = clipboard.getPrimaryClip();

                // Get the ClipData.Item from data
                ClipData.Item item = data.getItemAt(0);

                // Get the text
                return item.getText().toString();
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Load interstitial ads.
     */
    public void loadInterstitial() {
        // A fresh ad object is built on every call. DownloadMediaTask calls this after each
        // successful download once the download counter has reached 2.
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(AppUtils.adUnitId);
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, adRequestExtras);
        AdRequest adRequest = adRequestBuilder.build();
        // The load only starts when the configured ad unit id ends in these digits. The listener
        // is attached in either case.
        if (interstitialAd.getAdUnitId().endsWith("284")) {
            // only load when the configured ad unit id matches
            interstitialAd.loadAd(adRequest);
        }
        interstitialAd.setAdListener(new InterstitialLoadListener(this));
    }

    public void requestStoragePermission() {
        // Below Android M, storage permission is granted at install, so nothing is requested. If
        // the user has already refused once, an explanation dialog is shown first and its button
        // listener takes over. Otherwise the system prompt is shown directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                new AlertDialog.Builder(this)
                        .setMessage(R.string.permission_storage)
                        .setPositiveButton(R.string.i_understand, new StoragePermissionDialogListener(this))
                        .show();

            } else {

                // Request code 1 is checked in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        }
    }

    public boolean deleteCachedVideo(String url) {
        // Cache entries are named "v_" plus the URL's file name without extension, plus ".jpg".
        // The same scheme is used by getCachedVideo, isCached and saveBitmap, so all four must
        // change together. For a URL path ending in /abc.mp4?x=1, the key becomes "v_abc.jpg".
        // Returns false when no such file exists.
        File video = new File(getCacheDir(), "v_" + getFileName(url, true) + ".jpg");
        if (video.exists()) {
            return video.delete();
        } else {
            return false;
        }
    }

    /**
     * Returns null, not a File, when nothing is cached for this URL.
     */
    public File getCachedVideo(String url) {
        File video = new File(getCacheDir(), "v_" + getFileName(url, true) + ".jpg");
        if (video.exists()) {
            return video;
        } else {
            return null;
        }
    }

    public boolean isCached(String url) {
        File video = new File(getCacheDir(), "v_" + getFileName(url, true) + ".jpg");
        return video.exists();
    }

    // tab selected: show the matching page
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Tab position and page index are the same numbering, because the tabs were added in page
        // order in onCreate.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    /**
     * Static, so the system can create it without an activity. It starts ClipboardService on any
     * broadcast it receives. Any exception from the start, for example if the platform refuses to
     * start the service, is swallowed.
     */
    public static class BootUpReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                context.startService(new Intent(context, ClipboardService.class));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Collects every "#" token from the text, each followed by a space. The group takes a run of
     * word characters or else a run of non-word characters. For "Fun day #beach #sun!", the result
     * is "#beach #sun ", with a trailing space.
     */
    final String extractHashtags(String rawText) {
        String parsed = "";
        Pattern pattern;
        Matcher matcher;

        if (rawText != "") {
            pattern = Pattern.compile("#(\\w+|\\W+)");
            matcher = pattern.matcher(rawText);
            while (matcher.find()) {
                parsed += "#" + matcher.group(1) + " ";
            }
        }

        return parsed;
    }

    /**
     * If the text contains the marker path this split uses, everything after it is appended to a
     * fixed prefix. Otherwise the text is cut to start at the first "http" and to end before the
     * next space. Example: with "http" at index 6 and the next space at index 30, the result is
     * substring(6, 30). With no following space, it runs to the end. Text without "http" is
     * returned unchanged.
     */
    private static String extractUrl(String rawUrl) {
        String[] musicalUrl = rawUrl.split("musical.ly/v/");
        if (musicalUrl.length > 1) {
            rawUrl = "https://www.musical.ly/v/" + musicalUrl[1];
        } else {
            if (!rawUrl.equals("")) {
                // remove extra text before url
                int urlStart = rawUrl.indexOf("http");
                int urlEnd = rawUrl.indexOf(" ", urlStart);
                if (urlStart >= 0 && urlEnd > 0) {
                    // remove extra text after url
                    rawUrl = rawUrl.substring(urlStart, urlEnd);
                } else if (urlStart >= 0) {
                    rawUrl = rawUrl.substring(urlStart);
                }
            }
        }

        return rawUrl;
    }

    @SuppressLint("NewApi")
    final void copyToClipboard(String content) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(content);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                    getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData
                    .newPlainText("post text", content);
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Takes the text after the last "/". A "?" that comes after that slash ends the name, and a
     * "?" before it is ignored. Text with no slash is used whole, because slashIndex is -1.
     * Example: a path ending in /abc.image?sig=1 gives "abc.image", then "abc.jpg", and then "abc"
     * when removeExt is true.
     */
    public static String getFileName(String imagePath, boolean removeExt) {
        // extract filename from url
        int slashIndex = imagePath.lastIndexOf("/");
        int questionMarkIndex = imagePath.lastIndexOf("?");
        String fileName;

        // check for params in url
        if (questionMarkIndex > slashIndex) {
            fileName = imagePath.substring(slashIndex + 1, questionMarkIndex);
        } else {
            fileName = imagePath.substring(slashIndex + 1);
        }

        // fix some strange naming issues
        fileName = fileName.replace(".image", ".jpg");
        // Every "~" is removed, so the name keeps only the other characters of the URL segment.
        fileName = fileName.replace("~", "");

        // some filenames don't have extensions, unable to determine if image or video
        if (fileName.equals("") || (!removeExt && !fileName.contains("."))) {
            // Such names are assumed to be video and get a millisecond timestamp name such as
            // "20240101_120000_123.mp4", so two calls never return the same name. A name without
            // a dot whose extension is to be cut stays as it is, a stable cache key.
            fileName = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.ENGLISH).format(new Date()) + ".mp4";
        }

        // only filenames without ext
        if (removeExt && fileName.contains(".")) {
            // Only the last extension is cut, so "a.b.mp4" becomes "a.b".
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
        }

        return fileName;
    }

    /**
     * An inner, non-static class, so it can reach the activity's getString for titles. Position 0
     * is the fetch page, 1 the saved-media grid, and any other position the how-to page. Each
     * fragment gets its position plus one as its section number.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            if (position == 0) {
                return MainFragment.newInstance(position + 1);
            } else if (position == 1) {
                return FeedPage.newInstance(position + 1);
            } else {
                return HowToUseFragment.newInstance(position + 1);
            }
        }

        /**
         * The page count must stay in step with the branches in getItem() and the title switch.
         * Positions past 2 get a null title.
         */
        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }

        @Override
        @SuppressLint("DefaultLocale")
        public CharSequence getPageTitle(int position) {
            // Titles are upper-cased with the device's default locale, which is what the
            // DefaultLocale suppression refers to.
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return MainActivity.this.getString(R.string.title_section1).toUpperCase(l);
                case 1:
                    return MainActivity.this.getString(R.string.title_section2).toUpperCase(l);
                case 2:
                    return MainActivity.this.getString(R.string.title_section3).toUpperCase(l);
            }
            return null;
        }
    }

    /**
     * The help page. Its single button gets a PagerHomeClickListener built from this fragment.
     */
    public static class HowToUseFragment extends Fragment {
        Button howToButton;

        public static HowToUseFragment newInstance(int sectionNumber) {
            HowToUseFragment fragment = new HowToUseFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_howtouse, container, false);
            // The button is looked up in the inflated help layout. onCreateView fails if the
            // layout lacks this id.
            howToButton = (Button) rootView.findViewById(R.id.btnokunderstand);
            howToButton.setOnClickListener(new PagerHomeClickListener(this));

            return rootView;
        }
    }

    /**
     * Shows every .jpg and .mp4 under the save folder, subfolders included, in a grid sorted by
     * FileDateComparator. It rebuilds the list on creation and again whenever a REFRESH_DOWNLOADS
     * local broadcast arrives, which MainFragment.refreshDownloads sends after each finished
     * download.
     */
    public static class FeedPage extends Fragment {

        public static FeedPage newInstance(int sectionNumber) {
            FeedPage fragment = new FeedPage();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        private View rootView;
        GridView mediaGrid;
        RefreshReceiver refreshReceiver;

        @Override
        public void onPause() {
            super.onPause();
            // The receiver registered in onResume() is unregistered here, so the two must stay paired.
            // Registering twice without this would leak a receiver.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
        }

        @Override
        public void onResume() {
            super.onResume();

            // A new receiver is made on every resume. The action string must match the one
            // refreshDownloads sends.
            refreshReceiver = new RefreshReceiver();
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, new IntentFilter("REFRESH_DOWNLOADS"));
        }

        private class RefreshReceiver extends BroadcastReceiver {

            @Override
            public void onReceive(Context context, Intent intent) {
                // LocalBroadcastManager delivers sendBroadcast on the main thread, so the grid
                // adapter can be replaced directly here.
                refreshList();
            }

        }

        AdView adView;
        PictureGridAdapter adapter;
        /**
         * A snapshot array that is handed to the grid adapter. mediaFiles is the scratch list that
         * loadFiles appends to while walking the folders.
         */
        File files[];
        final List<File> mediaFiles = new ArrayList<File>();
        boolean retryAdLoad = true;

        @Override
        public View onCreateView(final LayoutInflater inflater,
                               final ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.fragment_downloads, container, false);
            // The grid must be found before refreshList runs, because refreshList sets the adapter
            // on it.
            mediaGrid = (GridView) rootView.findViewById(R.id.fragmentDownloads);

            // load data
            refreshList();

            // load ads
            adView = (AdView) rootView.findViewById(R.id.adView);
            adView.setVisibility(View.VISIBLE);
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, adRequestExtras); // add bundle for GDPR
            AdRequest adRequest = adRequestBuilder.build();
            // The listener receives this fragment. The load itself is gated on the ad unit id
            // suffix below.
            adView.setAdListener(new RetryInterstitialAdListener(this));

            // The banner only loads when the configured ad unit id ends in these digits.
            if (adView.getAdUnitId().endsWith("279")) {
                adView.loadAd(adRequest);
            }

            // Both grid listeners receive this fragment, so they can use its files array and
            // refreshList.
            mediaGrid.setOnItemLongClickListener(new GridItemLongClickListener(this));
            mediaGrid.setOnItemClickListener(new GridItemClickListener(this));

            return rootView;
        }

        public void refreshList() {
            // loadFiles only appends, so without this clear each refresh would add every file a
            // second time.
            mediaFiles.clear();

            loadFiles(null);
            // Converts the collected list to an array and sorts it. The array, not the list, backs
            // the new adapter.
            files = getSortedFiles();

            // A new adapter is built on every refresh instead of updating the old one, so the grid
            // always matches the current files array.
            adapter = new PictureGridAdapter(getActivity(), files);
            mediaGrid.setAdapter(adapter);
        }

        public File[] getSortedFiles() {
            File[] files = mediaFiles.toArray(new File[mediaFiles.size()]);
            // sort by last modified
            Arrays.sort(files, new FileDateComparator(this));
            return files;

        }

        /**
         * A null dir means "start at the save folder". If getSaveFolder also returns null, or
         * listFiles returns null for an unreadable folder, nothing is added. Subfolders are walked
         * recursively. Only names ending in lowercase ".jpg" or ".mp4" are kept: for a.jpg,
         * sub/b.mp4, c.txt and d.JPG, only a.jpg and b.mp4 are added.
         */
        public void loadFiles(File dir) {
            if (dir == null) {
                dir = AppUtils.getSaveFolder(getActivity());
            }

            if (dir != null) {
                File[] files = dir.listFiles();
                if (null == files) return;

                for (File file : files) {
                    if (null == file) {
                        continue;
                    }
                    if (file.isDirectory()) {
                        loadFiles(file);
                    } else {
                        if (file.getName().endsWith(".jpg") || file.getName().endsWith(".mp4")) {
                            mediaFiles.add(file);
                        }
                    }
                }
            }
        }
    }

    /**
     * The fetch page. It takes a link from the input, the clipboard or a share intent, runs
     * FetchMediaTask to fill mediaUrls and albumItems, and shows the media with buttons that start
     * downloads, reposts and copies. It also shows a house ad from a downloaded or cached config.
     */
    public static class MainFragment extends Fragment {

        /**
         * Static and set in onCreateView from the current activity. The cached house-ad branch
         * uses it to look up installed packages.
         */
        static Context appContext;

        public static MainFragment newInstance(int sectionNumber) {
            MainFragment fragment = new MainFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        boolean retryAdLoad = true;
        EditText urlInput;
        HorizontalScrollView mediaScroll;
        LinearLayout
                mediaContainer,
                noAlbumContainer,
                mediaLayout,
                postTextLayout,
                houseAdLayout;
        RelativeLayout
                imageLayout,
                videoLayout;
        Button
                copyTextButton,
                copyHashtagsButton,
                copyAllButton,
                pasteButton,
                loadButton,
                saveImageButton,
                saveVideoButton,
                repostButton,
                translateButton,
                viewProfileButton;
        ImageView
                imageView,
                videoView,
                loadingView,
                houseAdImage;
        TextView
                postText,
                houseAdTitle;
        AdView adView;

        /**
         * Filled by FetchMediaRunnable. As read by FetchMediaTask.onPostExecute, index 0 is the
         * image URL, 1 is the video URL or "", 2 is the post text, and 3 is the suggested link.
         * Indexes 2 and 3 are optional.
         */
        List<String> mediaUrls = new ArrayList<String>();
        /**
         * One raw list per album entry. Index 0 is the image URL, and index 1, when present, is
         * the video URL or "".
         */
        List<ArrayList> albumItems = new ArrayList<ArrayList>();

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public void onResume() {
            super.onResume();
            // fetch a link pasted from the notification or shared from another app
            if (getActivity().getIntent().hasExtra("autoLinkPaste")) {
                // The flag is set to false on the intent after use, so the same notification
                // intent does not paste and fetch again the next time onResume() runs.
                if (getActivity().getIntent().getExtras().getBoolean("autoLinkPaste", false)) {
                    // The clipboard is pasted into the input, and fetchFromInput then reads it
                    // back from there, so both paths go through the same URL trimming.
                    String clipboardText = ((MainActivity) getActivity()).getClipboardText();
                    urlInput.setText(clipboardText);
                    getActivity().getIntent().putExtra("autoLinkPaste", false);
                    fetchFromInput();
                }
            } else {
                // Runs when the intent has no autoLinkPaste extra. A plain-text share from another
                // app is reduced to its link by extractUrl and fetched.
                Intent intent = getActivity().getIntent();
                String action = intent.getAction();
                String type = intent.getType();
                if (Intent.ACTION_SEND.equals(action) && type != null && "text/plain".equals(type)) {
                    String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                    if (sharedText != null) {
                        String sharedUrl = extractUrl(sharedText);
                        urlInput.setText(sharedUrl);
                        // Putting the extra, even as false, makes hasExtra true on later resumes.
                        // The first branch is then taken, finds false and does nothing, so the
                        // same shared text is not fetched again.
                        getActivity().getIntent().putExtra("autoLinkPaste", false);
                        fetchFromInput();
                    }
                }
            }
        }

        @Override
        @SuppressLint("NewApi")
        public View onCreateView(final LayoutInflater inflater,
                               final ViewGroup container, Bundle savedInstanceState) {

            super.onCreateView(inflater, container, savedInstanceState);

            final View v = inflater.inflate(R.layout.fragment_main, container, false);
            // Stores the activity in the static field before the house-ad code further down uses
            // it.
            appContext = getActivity();

            // Load ads
            adView = (AdView) v.findViewById(R.id.adView);
            adView.setVisibility(View.VISIBLE);
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, adRequestExtras);
            AdRequest adRequest = adRequestBuilder.build();
            // The retry listener receives this fragment. The load itself is gated on the ad unit
            // id suffix below.
            adView.setAdListener(new RetryBannerAdListener(this));

            // The banner only loads when the configured ad unit id ends in these digits.
            if (adView.getAdUnitId().endsWith("636")) {
                adView.loadAd(adRequest);
            }

            postText = (TextView) v.findViewById(R.id.tvPostText);

            copyTextButton = (Button) v.findViewById(R.id.btnCopyText);
            copyHashtagsButton = (Button) v.findViewById(R.id.btnCopyHashtags);
            copyAllButton = (Button) v.findViewById(R.id.btnCopyAll);
            pasteButton = (Button) v.findViewById(R.id.btnPaste);
            loadButton = (Button) v.findViewById(R.id.btnLoad);

            saveImageButton = (Button) v.findViewById(R.id.btnSaveImage);
            saveVideoButton = (Button) v.findViewById(R.id.btnSaveVideo);
            repostButton = (Button) v.findViewById(R.id.btnRepost);
            translateButton = (Button) v.findViewById(R.id.btnTranslate);
            viewProfileButton = (Button) v.findViewById(R.id.btnViewProfile);

            urlInput = (EditText) v.findViewById(R.id.etShareUrl);
            mediaScroll = (HorizontalScrollView) v.findViewById(R.id.mediaScrollView);
            noAlbumContainer = (LinearLayout) v.findViewById(R.id.llNoAlbumContainer);
            mediaContainer = (LinearLayout) v.findViewById(R.id.svMediaContainer);
            mediaLayout = (LinearLayout) v.findViewById(R.id.llMedia);
            postTextLayout = (LinearLayout) v.findViewById(R.id.llPostText);

            imageView = (ImageView) v.findViewById(R.id.ivImageDisplay);
            videoView = (ImageView) v.findViewById(R.id.ivVideoDisplay);
            loadingView = (ImageView) v.findViewById(R.id.ivLoading);
            imageLayout = (RelativeLayout) v.findViewById(R.id.rlImageDisplay);
            videoLayout = (RelativeLayout) v.findViewById(R.id.rlVideoDisplay);
            houseAdLayout = (LinearLayout) v.findViewById(R.id.llHouseAd);
            houseAdTitle = (TextView) v.findViewById(R.id.houseAdTitle);
            houseAdImage = (ImageView) v.findViewById(R.id.houseAdImage);

            // The paste and load buttons each get a listener built from this fragment.
            // fetchFromInput disables both while a fetch is running.
            pasteButton.setOnClickListener(new FillFieldClickListener(this));
            loadButton.setOnClickListener(new ResetClickListener(this));

            saveImageButton.setOnClickListener(new DownloadImageClickListener(this));

            // The repost button stays hidden until a fetch finds media.
            // FetchMediaTask.onPostExecute shows it again.
            repostButton.setVisibility(View.GONE);
            repostButton.setOnClickListener(new RepostClickListener(this));

            saveVideoButton.setOnClickListener(new DownloadVideoClickListener(this));

            copyTextButton.setOnClickListener(new CopyTextClickListener(this));
            copyHashtagsButton.setOnClickListener(new CopyHashtagsClickListener(this));
            copyAllButton.setOnClickListener(new CopyHashtagClickListener(this));

            viewProfileButton.setOnClickListener(new UseSuggestedLinkListener(this));

            translateButton.setOnClickListener(new TranslateClickListener(this));

            // The house-ad config lives in its own "appHouseAdvertiser" file. When
            // AppHouseAdvertiser asks for a refresh, the config is downloaded again. Otherwise,
            // the copy that AdConfigTask stored earlier is shown, if show_ad is true.
            SharedPreferences showAdConfig = getActivity().getSharedPreferences("appHouseAdvertiser", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = showAdConfig.edit();
            if (AppHouseAdvertiser.shouldShowAd(getActivity())) {
                // Download house ad config
                AdConfigTask adConfigTask = new AdConfigTask(getActivity(), editor);
                // The first URL is tried first. The second is fetched only when the first answers
                // with a non-OK status.
                adConfigTask.execute("https://api.jsonbin.io/b/YOUR_BIN_ID/latest", "https://ads.example/housead.json");
            } else if (showAdConfig.getBoolean("show_ad", false)) {
                houseAdLayout.setVisibility(View.VISIBLE);
                // Redraws the ad from the stored copy. Keys that are missing fall back to false or
                // "", so a never-filled file shows an empty title and image.
                Boolean isApp = showAdConfig.getBoolean("is_app", false);
                String packageName = showAdConfig.getString("package_name", ""),
                        title = showAdConfig.getString("title", ""),
                        pic = showAdConfig.getString("picture", ""),
                        link = showAdConfig.getString("link", "");

                // If the House Ad is an app, hide it after it has been installed
                if (isApp) {
                    PackageManager pm = appContext.getPackageManager();
                    Intent intent = pm.getLaunchIntentForPackage(packageName);
                    // A non-null launch intent means the advertised app is already installed. The
                    // ad is hidden, but its title, image and click target are still filled in
                    // below.
                    if (intent != null) {
                        houseAdLayout.setVisibility(View.GONE);
                    }
                }

                houseAdTitle.setText(title);
                UrlImageViewHelper.setUrlDrawable(houseAdImage, pic);
                houseAdImage.setOnClickListener(new OpenUrlClickListener(this, link));
            }

            return v;
        }

        /**
         * Downloads the house-ad JSON on a worker thread. On the UI thread, it stores the config
         * in the editor's preference file, then shows either an update dialog or the house-ad
         * banner.
         */
        public class AdConfigTask extends AsyncTask<String, Long, String> {
            Context context;
            SharedPreferences.Editor editor;
            public AdConfigTask(Context context, SharedPreferences.Editor editor) {
                this.context = context;
                this.editor = editor;
            }

            /**
             * The system calls this to perform work in a worker thread and delivers it the parameters given to AsyncTask.execute()
             */
            @Override
            protected String doInBackground(String... urls) {
                try {
                    // The header and the 4000 ms connect timeout are applied only to this first
                    // request.
                    HttpRequest httpRequest = HttpRequest.get(urls[0]);
                    httpRequest.setHeader("secret-key", "YOUR_SECRET_KEY");
                    httpRequest.setConnectTimeout(4000);
                    String content = null;
                    if (httpRequest.isOk()) {
                        content = httpRequest.readBody();
                    } else {
                        // The fallback request is sent without the header and without the timeout.
                        // If it is not OK either, content stays null.
                        httpRequest = HttpRequest.get(urls[1]);
                        if (httpRequest.isOk()) {
                            content = httpRequest.readBody();
                        }
                    }

                    return content;
                } catch (HttpRequest.HttpRequestException exception) {
                    // On a request failure, the exception message is returned in place of JSON.
                    // onPostExecute then fails to parse it, and the broad catch there drops it
                    // silently.
                    return exception.getMessage();
                }
            }

            /**
             * The system calls this to perform work in the UI thread and delivers the result from doInBackground()
             */
            @Override
            protected void onPostExecute(String configData) {
                try {
                    if (configData != null) {
                        // Throws for non-JSON text, and the empty catch below then skips the whole
                        // update. Missing keys read as false, "" or 0 through the opt getters.
                        JSONObject config = new JSONObject(configData);

                        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                        Boolean country = true;
                        SharedPreferences appPrefs = getActivity().getSharedPreferences("saverPrefs", Context.MODE_PRIVATE);

                        // The stored show_ad value follows the config, with a missing key counting
                        // as false.
                        editor.putBoolean("show_ad", config.optBoolean("show_ad"));

                        // Compares the stored country code, lowercased and defaulting to "none",
                        // with the config's disable_country. For ctry "DE" and disable_country
                        // "de", they match, so show_ad is stored as false and the banner branch is
                        // skipped.
                        if (appPrefs.getString("ctry", "none").toLowerCase().equals(config.optString("disable_country"))) {
                            editor.putBoolean("show_ad", false);
                            country = false;
                        }

                        editor.apply();

                        // The update dialog only needs show_ad, ad_type "update" and a config
                        // version above 10. Unlike the banner branch, it is shown even for a
                        // disabled country.
                        if (config.optBoolean("show_ad") && config.optString("ad_type").equals("update") && 10 < config.optInt("version")) {
                            // Reset the launch count and days count
                            editor.putLong("launch_count", 0);
                            editor.putLong("days_count", 0);
                            editor.apply();

                            builder.setTitle(R.string.app_update_dialog_title);

                            builder.setMessage(R.string.app_update_dialog_message)
                                    .setPositiveButton(R.string.update, new UpdateLinkDialogClickListener(this, config))
                                    .setNegativeButton(R.string.cancel, new EmptyDialogClickListener(this));
                            // Create the AlertDialog object and show it
                            builder.create().show();

                        } else if (config.optBoolean("show_ad") && country) {
                            // The banner is made visible before the installed-app check, which may
                            // hide it again.
                            houseAdLayout.setVisibility(View.VISIBLE);
                            // Reset the launch count and days count
                            editor.putLong("launch_count", 0);
                            editor.putLong("days_count", 0);

                            // optString gives "" for missing keys, so a partial config stores and
                            // shows empty fields instead of failing.
                            Boolean isApp = config.optBoolean("is_app");
                            String packageName = config.optString("package_name"),
                                    updateLink = config.optString("update_link"),
                                    title = config.optString("title"),
                                    pic = config.optString("picture"),
                                    link = config.optString("link");
                            // Store temp copy of House Ad config
                            editor.putBoolean("is_app", isApp);
                            editor.putString("package_name", packageName);
                            editor.putString("title", title);
                            editor.putString("picture", pic);
                            editor.putString("link", link);
                            editor.apply();

                            // If the House Ad is an app, hide it after it has been installed
                            if (isApp) {
                                PackageManager pm = context.getPackageManager();
                                Intent intent = pm.getLaunchIntentForPackage(packageName);
                                if (intent != null) {
                                    // An installed app hides the ad again and stops here, before
                                    // the title, image and click target are filled.
                                    houseAdLayout.setVisibility(View.GONE);
                                    return;
                                }
                            }

                            houseAdTitle.setText(title);
                            UrlImageViewHelper.setUrlDrawable(houseAdImage, pic);
                            houseAdImage.setOnClickListener(new OpenLinkClickListener(this, link));
                        }
                    } else {
                        // A null result means neither URL answered OK. Nothing is stored and
                        // nothing is shown.
                        Log.d("MyApp", "Download failed");
                    }
                } catch (Exception e) {
                }
            }

            /**
             * The system calls this to perform work in the UI thread and delivers progress values periodically
             */
            @Override
            protected void onProgressUpdate(Long... values) {
                // Logs the first progress value with the "MyApp" tag.
                Log.d("MyApp", "Downloaded bytes: " + values[0]);
            }

        }

        /**
         * Resets the result area and disables the paste and load buttons. It trims the input to
         * the link, the same way extractUrl does without its marker case, then starts
         * FetchMediaTask only if a network is up and the text is a full web URL. On either
         * refusal, a toast is shown and the buttons are re-enabled at the bottom.
         */
        public void fetchFromInput() {
            loadButton.setEnabled(false);
            pasteButton.setEnabled(false);
            imageLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            postTextLayout.setVisibility(View.GONE);

            saveImageButton.setVisibility(View.GONE);
            saveVideoButton.setVisibility(View.GONE);
            repostButton.setVisibility(View.GONE);
            viewProfileButton.setVisibility(View.INVISIBLE);

            String rawUrl = urlInput.getText().toString();

            // Extract only URL text
            if (rawUrl != "") {
                // remove extra text before url
                int urlStart = rawUrl.indexOf("http");
                // When no "http" is found, urlStart is -1. indexOf treats a negative start as 0,
                // so urlEnd may be positive, but both branches require urlStart >= 0 and the text
                // is kept unchanged.
                int urlEnd = rawUrl.indexOf(" ", urlStart);
                if (urlStart >= 0 && urlEnd > 0) {
                    // remove extra text after url
                    rawUrl = rawUrl.substring(urlStart, urlEnd);
                } else if (urlStart >= 0) {
                    rawUrl = rawUrl.substring(urlStart);
                }
            }

            // only fetch if internet available
            if (((MainActivity) getActivity()).checkNetwork(false)) {
                // The whole trimmed string must match Patterns.WEB_URL. A partial match is not
                // enough.
                if (Patterns.WEB_URL.matcher(rawUrl).matches()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // From Honeycomb on, execute() runs tasks one at a time. The thread pool
                        // lets this fetch run without waiting behind AdConfigTask or a download.
                        new FetchMediaTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rawUrl);
                    } else {
                        new FetchMediaTask().execute(rawUrl);
                    }
                    // the buttons are enabled again when the task ends, in onPostExecute
                    return;
                } else {
                    Toast.makeText(getActivity(), getString(R.string.provide_valid_url), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }

            loadButton.setEnabled(true);
            pasteButton.setEnabled(true);
        }

        /**
         * Clears both shared lists, then runs FetchMediaRunnable on a new thread and joins it, so
         * this call blocks until the lists are filled. It is called from doInBackground, so the
         * block falls on the worker, not the UI. The returned list is the mediaUrls field itself.
         * If the join is interrupted, whatever is filled so far is returned.
         */
        public List<String> fetchMediaUrls(String postUrl) {
            mediaUrls.clear();
            albumItems.clear();

            FetchMediaRunnable fetchTask = new FetchMediaRunnable(this, postUrl);
            Thread fetchThread = new Thread(fetchTask);
            fetchThread.start();

            // Thread must wait for task to finish
            try {
                fetchThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return mediaUrls;
        }

        public void refreshDownloads() {
            // Sent to the local REFRESH_DOWNLOADS action that FeedPage registers for, so the grid
            // reloads after a download.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("REFRESH_DOWNLOADS"));
        }

        /**
         * params[0] is the media URL, and params[2] is the mode. With "repost", the saved file's
         * absolute path is returned for sharing; any other mode returns "". With fewer than three
         * params, the repost check throws, and the catch cancels the task.
         */
        class DownloadMediaTask extends AsyncTask<String, String, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    // If the dialog cannot be shown, the download still goes ahead. The
                    // notification switches to its downloading text either way.
                    getActivity().showDialog(0);
                } catch (Exception e) {
                }
                ((MainActivity) getActivity()).showDownloadNotification(true, 0, 0);
            }

            @Override
            protected String doInBackground(String... params) {
                InputStream input = null;
                FileOutputStream output = null;
                File dl = null;
                int count;

                try {
                    URL url = new URL(params[0]);
                    String fileName = getFileName(params[0], false);
                    // Two connections are opened: one only for the content length, and one for the
                    // stream itself.
                    int lengthOfFile = url.openConnection().getContentLength();
                    input = new BufferedInputStream(url.openStream(), 8192);
                    // The file goes into the save folder under getFileName(url, false). A URL name
                    // without an extension gets a fresh timestamp .mp4 name, so each such download
                    // makes a new file.
                    dl = new File(AppUtils.getSaveFolder(getActivity()), fileName);
                    output = new FileOutputStream(dl);

                    byte data[] = new byte[8192];
                    long total = 0;
                    while ((count = input.read(data)) != -1) {
                        // A cancelled AsyncTask gets onCancelled instead of onPostExecute.
                        if(isCancelled()){
                            input.close();
                            return "";
                        }
                        total += count;
                        // The percentage is computed in long arithmetic, so large files do not
                        // overflow. For example, 50000 of 200000 bytes gives 25.
                        publishProgress("" + (int) ((total * 100) / lengthOfFile));
                        output.write(data, 0, count);
                    }

                    output.flush();

                    try {
                        output.close();
                        input.close();
                    } catch (IOException ignored) {
                    }

                    getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + dl)));

                    // Only the repost mode returns the path. onPostExecute treats a non-empty
                    // result as a file to share.
                    if (params[2].equals("repost")) {
                        return dl.getAbsolutePath();
                    }

                } catch (Exception e) {
                    // Any failure cancels the task, so onCancelled reports it instead of
                    // onPostExecute.
                    cancel(true);

                } finally {
                    try {
                        if (output != null)
                            output.close();
                        if (input != null)
                            input.close();
                    } catch (IOException ignored) {
                    }
                }
                // The normal, non-repost result. onPostExecute shows the "download complete" toast
                // for it.
                return "";
            }

            @Override
            protected void onProgressUpdate(String... progress) {
                // The percentage arrives as text from publishProgress and is parsed back to an int
                // for the bar.
                progressDialog.setProgress(Integer.parseInt(progress[0]));
            }

            @Override
            protected void onCancelled() {
                // Reached both on a user cancel seen in the read loop and on any exception, since
                // the catch cancels the task. The dialog is reset, the notification goes back to
                // its paste-link state, and a failure toast is shown.
                progressDialog.setProgress(0);
                try {
                    getActivity().dismissDialog(0);
                } catch (Exception e) {
                }
                ((MainActivity) getActivity()).showDownloadNotification(false, 0, 0);
                Toast.makeText(getActivity(), R.string.download_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onPostExecute(String fileUri) {
                // The dialog is reset and dismissed, the notification is restored, and the
                // downloads grid is refreshed, in that order, before the result is handled.
                progressDialog.setProgress(0);
                try {
                    getActivity().dismissDialog(0);

                } catch (Exception e) {
                }
                ((MainActivity) getActivity()).showDownloadNotification(false, 0, 0);
                refreshDownloads();

                if (fileUri.equals("sdcard not found")) {
                    Toast.makeText(getActivity(), "SD card not mounted", Toast.LENGTH_LONG).show();
                } else if (!fileUri.equals("")) {
                    try {
                        // open and share file with another app
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fileUri));

                        shareIntent.setPackage("com.zhiliaoapp.musically");

                        // The MIME type is chosen by extension alone: ".mp4" is sent as video, and
                        // anything else as a JPEG image.
                        if (fileUri.endsWith(".mp4")) {
                            shareIntent.setType("video/mp4");
                        } else {
                            shareIntent.setType("image/jpeg");
                        }

                        MainFragment.this.startActivity(shareIntent);

                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), R.string.instagram_not_found, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.download_complete, Toast.LENGTH_SHORT).show();
                }

                // load an interstitial ad after a few downloads
                int nbDl = ((MainActivity) getActivity()).prefs.getInt("nbdownloads", 0);

                // The first two successful downloads only raise nbdownloads, from 0 to 1 and then
                // to 2. From the third on, the counter stays at 2 and a new interstitial is loaded
                // after every download.
                if (nbDl >= 2) {
                    ((MainActivity) getActivity()).loadInterstitial();
                } else {
                    SharedPreferences.Editor editor = ((MainActivity) getActivity()).prefs.edit();
                    editor.putInt("nbdownloads", nbDl + 1);
                    editor.apply();
                }

            }
        }

        /**
         * Shows the spinner, fills the shared lists on a worker thread, and then rebuilds the
         * result area. The result is "true" when media was found. When none was found, it is the
         * answer of a full network check, as "true" or "false". It is null when the fetch threw.
         */
        class FetchMediaTask extends AsyncTask<String, String, String> {
            // the album cells' listeners reach the fragment through this
            final MainFragment owner = MainFragment.this;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    getActivity().showDialog(1);
                } catch (Exception e) {
                }
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    // fetch post media URLs
                    fetchMediaUrls(params[0]);

                    if (mediaUrls.size() == 0) {
                        // With no media, the deeper connectivity check decides whether the user
                        // sees "no internet" or "no media found".
                        return String.valueOf(((MainActivity) getActivity()).checkNetwork(true));
                    }

                    return "true";

                } catch (Exception e) {
                    return null;
                }

            }

            @Override
            protected void onPostExecute(final String signalConnected) {
                // The buttons are re-enabled before the try block, so they work again even if
                // building the views below fails.
                loadButton.setEnabled(true);
                pasteButton.setEnabled(true);
                try {
                    getActivity().dismissDialog(1);
                    // Old album cells are removed, and the single-item layout is restored as the
                    // default. The album branch below switches back to the scroll view only when
                    // album entries exist.
                    mediaContainer.removeAllViews();
                    noAlbumContainer.setVisibility(View.VISIBLE);
                    mediaScroll.setVisibility(View.GONE);

                    if (mediaUrls.size() > 0) {

                        // prepare and display post or album 1st image
                        UrlImageViewHelper.setUrlDrawable(imageView, mediaUrls.get(0));
                        imageLayout.setVisibility(View.VISIBLE);

                        // The image save and repost buttons appear for any fetch that found at
                        // least one URL.
                        saveImageButton.setVisibility(View.VISIBLE);

                        // show the repost button
                        repostButton.setVisibility(View.VISIBLE);

                        // display video button if url exists
                        if (!mediaUrls.get(1).equals("")) {
                            // The video preview draws the image URL at index 0. The video URL at
                            // index 1 only decides whether the video controls are shown.
                            UrlImageViewHelper.setUrlDrawable(videoView, mediaUrls.get(0));
                            videoLayout.setVisibility(View.VISIBLE);

                            saveVideoButton.setVisibility(View.VISIBLE);
                        }

                        // display sharable post text
                        if (mediaUrls.size() > 2 && !mediaUrls.get(2).equals("")) {
                            postText.setText(mediaUrls.get(2));
                            postTextLayout.setVisibility(View.VISIBLE);
                        }

                        if (mediaUrls.size() > 3 && !mediaUrls.get(3).equals("")) {
                            viewProfileButton.setVisibility(View.VISIBLE);
                        } else {
                            viewProfileButton.setVisibility(View.INVISIBLE);
                        }

                        // process albums
                        if (albumItems.size() > 0) {
                            noAlbumContainer.setVisibility(View.GONE);
                            mediaScroll.setVisibility(View.VISIBLE);
                            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            // One album_item cell is inflated per album entry. Its local buttons
                            // and layouts shadow the fragment fields of the same names, so each
                            // cell's listeners act only on that entry's list.
                            for (final ArrayList item : albumItems) {
                                final View albumItem = inflater.inflate(R.layout.album_item, null);
                                RelativeLayout imageLayout = (RelativeLayout) albumItem.findViewById(R.id.rlImageDisplay);
                                RelativeLayout videoLayout = (RelativeLayout) albumItem.findViewById(R.id.rlVideoDisplay);

                                ImageView albumImage = (ImageView) albumItem.findViewById(R.id.ivImageDisplay);
                                ImageView albumVideo = (ImageView) albumItem.findViewById(R.id.ivVideoDisplay);

                                Button
                                        saveImageButton = (Button) albumItem.findViewById(R.id.btnSaveImage),
                                        saveVideoButton = (Button) albumItem.findViewById(R.id.btnSaveVideo),
                                        repostButton = (Button) albumItem.findViewById(R.id.btnRepost);

                                UrlImageViewHelper.setUrlDrawable(albumImage, (String) item.get(0));
                                imageLayout.setVisibility(View.VISIBLE);
                                saveImageButton.setVisibility(View.VISIBLE);
                                repostButton.setVisibility(View.VISIBLE);

                                // The video controls need a second, non-empty URL in the entry.
                                // Entries with only an image get just the image save and repost
                                // buttons.
                                if (item.size() > 1 && !((String) item.get(1)).equals("")) {
                                    videoLayout.setVisibility(View.VISIBLE);
                                    saveVideoButton.setVisibility(View.VISIBLE);
                                    UrlImageViewHelper.setUrlDrawable(albumVideo, (String) item.get(0));
                                    saveVideoButton.setOnClickListener(new GridDownloadVideoClickListener(this, item));
                                }

                                saveImageButton.setOnClickListener(new GridDownloadImageClickListener(this, item));

                                repostButton.setOnClickListener(new GridRepostClickListener(this, item));

                                // Cells are appended in albumItems order, so the scroll view shows
                                // the entries in the order FetchMediaRunnable added them.
                                mediaContainer.addView(albumItem);
                            }
                        }

                    } else {
                        // Only the string "false" from checkNetwork leads to the no-internet
                        // toast. Any other value is treated as connected, and the no-media toast
                        // is shown instead.
                        if (signalConnected.equals("false")) {
                            Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.no_media_found), Toast.LENGTH_LONG).show();
                        }
                    }

                } catch (Exception e) {
                }

            }

            @Override
            protected void onProgressUpdate(String... progress) {
            }
        }

    }

    // show the persistent notification, in downloading state if requested
    public void showDownloadNotification(boolean show, int progress, int max) {
        // Does nothing while keep_notif is off. With show true, the text says "downloading", and
        // only before Ice Cream Sandwich is a tap target added. Otherwise, the text asks the user
        // to tap to paste a link, and a tap reopens the activity with autoLinkPaste true.
        if (keepNotification) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create a notification channel for Android O and above
                NotificationChannel mChannel = new NotificationChannel("1", "my_channel", NotificationManager.IMPORTANCE_LOW);
                mChannel.setDescription("TopSaver Channel");
                mChannel.enableLights(false);
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(false);
                mChannel.setShowBadge(false);
                notificationManager.createNotificationChannel(mChannel);
            }

            // The builder uses the same channel id "1" that is created above.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "1");

            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setContentTitle(getString(R.string.app_name));
            builder.setContentText(getString(R.string.click_here_to_paste_link));

            if (show) {
                builder.setContentText(getString(R.string.downloading));
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    Intent notificationIntent = new Intent(this, MainActivity.class);
                    PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
                    builder.setContentIntent(contentIntent);
                }

            } else {
                Intent resultIntent = new Intent(this, MainActivity.class);
                resultIntent.putExtra("autoLinkPaste", true);
                // CLEAR_TOP with SINGLE_TOP reuses a running instance, which then gets
                // onNewIntent. That stores the intent, so MainFragment.onResume sees
                // autoLinkPaste.
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                stackBuilder.addParentStack(MainActivity.class);
                stackBuilder.addNextIntent(resultIntent);
                // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with
                // request code 0, so the autoLinkPaste value is always the current one.
                PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(resultPendingIntent);
            }

            // show notification
            notificationManager.notify(notificationId, builder.build());
        }

    }

    // save downloaded image as a temp cache file
    public File saveBitmap(Bitmap bitmap, String filename) {
        // Uses the same "v_" cache naming as isCached and getCachedVideo, so a saved bitmap is
        // found later by its source URL. It is compressed as JPEG at quality 85. Returns null if
        // the file cannot be written.
        File file = new File(getCacheDir(), "v_" + getFileName(filename, true) + ".jpg");

        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
            fos.flush();
            fos.close();
            return file;


        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same id as notify, so the one persistent notification is removed.
     */
    public void cancelNotification() {
        // cancel the notification
        notificationManager.cancel(notificationId);
    }

    /**
     * On the first call, only today's timestamp is stored. A later call deletes the entries
     * directly under the cache directory once six days have passed, then stores a new timestamp.
     * Example: stamped on day 0, a call on day 5 does nothing, and a call on day 6 clears. The
     * outer catch also absorbs a call made while prefs is unset, after onCreate returned early.
     */
    public void clearOldCache() {
        // clear the cache directory every 6 days
        try {
            Long aDay = DateUtils.DAY_IN_MILLIS;
            Long sixDays = aDay * 6L;
            Long lastClearTs = prefs.getLong("last_cache_cleared", 0);
            SharedPreferences.Editor editor = prefs.edit();

            // Set the cache timing stamp if it doesn't exist
            if (lastClearTs == 0) {
                lastClearTs = System.currentTimeMillis();
                editor.putLong("last_cache_cleared", lastClearTs);
            }

            // Only clear the cache every 6 days
            if (System.currentTimeMillis() >= (lastClearTs + sixDays)) {
                try {
                    File[] files = getCacheDir().listFiles();

                    if (files != null) {
                        for (File file : files) {
                            // File.delete removes files and empty folders only. A non-empty
                            // subfolder stays, with its contents.
                            file.delete();
                        }
                    }

                    editor.putLong("last_cache_cleared", System.currentTimeMillis());
                } catch (Exception ignored) {
                }
            }

            // A single apply covers both the first-run stamp and the stamp after a clear.
            editor.apply();
        } catch (Exception ignored) {
        }
    }

    /**
     * On Android M and above, a granted write permission lets AppUtils prepare the save folder,
     * and a missing one starts the permission request. Below M, the permission comes from the
     * install, so the folder is prepared at once.
     */
    public void checkStoragePermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    AppUtils.getSaveFolder(this);
                } else {
                    // request permission to write to sdcard
                    requestStoragePermission();
                }
            } else {
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    AppUtils.getSaveFolder(this);
                } else {
                    // request permission to write to sdcard
                    requestStoragePermission();
                }
            }
        } else {
            AppUtils.getSaveFolder(this);
        }
    }

    /**
     * With showProgress false, only the platform's active-network state counts. With true,
     * NetworkCheckRunnable runs on a new thread that is joined, so the call blocks until that
     * check ends, and the result is whatever networkConnected holds after the join. FetchMediaTask
     * calls the blocking form from its worker thread, while fetchFromInput uses the quick form on
     * the UI thread.
     */
    public boolean checkNetwork(boolean showProgress) {
        networkConnected = false;
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.isConnected()) {
                if (showProgress) {
                    try {
                        Thread checkConn = new Thread(new NetworkCheckRunnable(this));
                        checkConn.start();
                        checkConn.join();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    networkConnected = true;
                }
            }
        }
        return networkConnected;
    }
}
