/*
 * Exercises the app's work outside the main download flow: the paste-link notification, the
 * clipboard service started at boot, the rating prompt, periodic cache cleanup, the storage
 * permission request and the profile snackbar. Robolectric gives every test a fresh application,
 * so preferences, notifications and started activities begin empty.
 */
package com.valrovo.saverly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * The default preferences hold user settings such as keep_notif and auto_detect. Writes use
     * commit, and the app's reaction is checked straight after without idling the looper.
     */
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * The app's clipboard listener sees this at once, as the assertions just after each copy show.
     */
    void copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("copied", text));
    }

    @Test
    public void pasteLinkNotificationPastesAndFetchesOnce() throws Exception {
        try (AppHost.Server server = new AppHost.Server()) {
            // Just enough markup for the fetch: one og:image tag and a caption paragraph.
            server.serve("/post", "<meta property=\"og:image\" content=\"" + server.url("/i.jpg") + "\"><p id=\"caption\">Hi</p>");
            ActivityController<MainActivity> controller = AppHost.afterConsent();
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification id 1 is posted during startup.
            Notification notification = shadowOf(notifications).getNotification(1);
            assertEquals(app.getString(R.string.click_here_to_paste_link), shadowOf(notification).getContentText());

            copy(server.url("/post"));
            Intent[] tapped = shadowOf(notification.contentIntent).getSavedIntents();
            // The last saved intent of the content PendingIntent is what a tap delivers.
            Intent tap = tapped[tapped.length - 1];
            assertTrue(tap.getBooleanExtra("autoLinkPaste", false));
            // newIntent followed by a pause and resume is the path a tap takes while the activity
            // is running. The link is pasted from the clipboard set just above.
            controller.newIntent(tap);
            controller.pause().resume();
            MainActivity.MainFragment page = AppHost.page(controller.get(), MainActivity.MainFragment.class);
            // The post layout shows only after the fetch from the local server has finished.
            AppHost.waitFor(() -> page.postTextLayout.getVisibility() == View.VISIBLE);
            assertEquals(server.url("/post"), page.urlInput.getText().toString());
            // A second resume must not paste and fetch again, so the server sees /post exactly
            // once.
            controller.pause().resume();
            AppHost.waitFor(() -> true);
            assertEquals(1, server.requests.stream().filter(r -> r.equals("/post")).count());

            // the keep_notif setting removes and restores it
            settings.edit().putBoolean("keep_notif", false).commit();
            assertEquals(0, shadowOf(notifications).size());
            settings.edit().putBoolean("keep_notif", true).commit();
            assertEquals(1, shadowOf(notifications).size());
        }
    }

    @Test
    public void copiedVideoLinkBringsTheAppForward() {
        // The boot broadcast must start ClipboardService. create then runs its onCreate, so it
        // listens to the clipboard.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ClipboardService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(ClipboardService.class, started).create();

        // A link inside other text still counts and opens MainActivity with autoLinkPaste set.
        copy("look at https://www.tiktok.com/@me/video/1 now");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("autoLinkPaste", false));

        copy("just some text");
        assertNull(shadowOf(app).getNextStartedActivity());
        // With auto_detect off, even a link-shaped clip opens nothing.
        settings.edit().putBoolean("auto_detect", false).commit();
        copy("https://musical.ly/v/1");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void ratePromptAfterEightLaunchesAndFourDays() {
        SharedPreferences rater = app.getSharedPreferences("apprater", 0);
        // 345600001 ms is four days plus 1 ms. Each start adds a launch: the first makes 7 and
        // shows nothing, and the next makes 8 and shows the prompt.
        rater.edit().putLong("launch_count", 6).putLong("date_firstlaunch", System.currentTimeMillis() - 345600001L).commit();
        AppHost.startAfterConsent();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        MainActivity activity = AppHost.startAfterConsent();
        // The neutral button postpones the prompt, so dontshowagain stays false.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rater.getBoolean("dontshowagain", false));

        // the counters started again: eight more launches, then rate now
        rater.edit().putLong("launch_count", 7).putLong("date_firstlaunch", System.currentTimeMillis() - 345600001L).commit();
        // With 7 stored, this start is the eighth. The positive button opens the store page and
        // stops further prompts.
        activity = AppHost.startAfterConsent();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.valrovo.saverly", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(rater.getBoolean("dontshowagain", false));
    }

    @Test
    public void cacheIsEmptiedEverySixDays() throws Exception {
        File cached = new File(app.getCacheDir(), "v_old.jpg");
        cached.createNewFile();
        // Without a stored last_cache_cleared, a start and destroy keep the cached file.
        AppHost.afterConsent().destroy();
        assertTrue(cached.exists());

        // 518400000 ms is six days, so the next destroy empties the cache.
        settings.edit().putLong("last_cache_cleared", System.currentTimeMillis() - 518400000L).commit();
        AppHost.afterConsent().destroy();
        assertFalse(cached.exists());
    }

    @Test
    public void storagePermissionIsAskedForWithItsRationale() {
        AppHost.consent();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without the grant, the activity asks at once with request code 1.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        // When a rationale is due, a dialog comes first and the request is made only after its
        // positive button.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Both results are fed in by hand, and each shows its own toast.
        activity.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(app.getString(R.string.permission_storage_success), ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permission_storage_failure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileButtonShowsTheSnackbar() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The snackbar is found by its text anywhere under the decor view.
        assertNotNull(AppHost.find(profile.getWindow().getDecorView(),
                v -> v instanceof TextView && ((TextView) v).getText().toString().equals("Replace with your own action")));
    }
}
