/*
 * Robolectric tests of the main page's link loading, saving, reposting, copying and translating.
 * Each runs on a MainActivity started after consent, with a local server holding the pages and
 * media. post() serves a page whose image meta tag, script contentUrl, caption paragraph and
 * profile link the app turns into page.mediaUrls in the order image, video, text, profile link.
 * Tests drive the page through its buttons and, since results arrive later, poll with
 * AppHost.waitFor for the visible result or a toast before asserting. ShadowToast.reset comes
 * before waits that could otherwise match an earlier toast.
 */
package com.valrovo.saverly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.valrovo.saverly.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MainPageTest {
    AppHost.Server server;
    MainActivity activity;
    MainActivity.MainFragment page;

    @Before
    public void setUp() throws Exception {
        server = new AppHost.Server();
        activity = AppHost.startAfterConsent();
        page = AppHost.page(activity, MainActivity.MainFragment.class);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * The contentUrl has each slash escaped as \/, as JSON inside a script may write it, so the
     * parser has to unescape it; the video URL comes back with a slash appended (clip.mp4/).
     */
    String post() {
        String page = "<html><head><meta property=\"og:image\" content=\"" + server.url("/img.jpg") + "\">"
                + "</head><body><p id=\"caption\">Sunny day #beach #fun</p>"
                + "<a ga_category=\"profile\" href=\"" + server.url("/profile") + "\">me</a>"
                + "<script>{\"contentUrl\":\"" + server.url("/clip.mp4").replace("/", "\\/") + "\"}</script></body></html>";
        server.serve("/post", page);
        return server.url("/post");
    }

    void load(String text) {
        page.urlInput.setText(text);
        page.loadButton.performClick();
    }

    @Test
    public void loadShowsThePost() throws IOException {
        // A real 8x8 PNG is served as /img.jpg so the image decodes and imageView gets a drawable,
        // which the wait below requires.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        server.bodies.put("/img.jpg", png.toByteArray());
        load(post());
        AppHost.waitFor(() -> page.postTextLayout.getVisibility() == View.VISIBLE && page.imageView.getDrawable() != null);

        assertEquals(Arrays.asList(server.url("/img.jpg"), server.url("/clip.mp4/"), "Sunny day #beach #fun", server.url("/profile")), page.mediaUrls);
        assertEquals(View.VISIBLE, page.imageLayout.getVisibility());
        assertEquals(View.VISIBLE, page.videoLayout.getVisibility());
        assertEquals(View.VISIBLE, page.saveVideoButton.getVisibility());
        assertEquals(View.VISIBLE, page.viewProfileButton.getVisibility());
        assertEquals("Sunny day #beach #fun", page.postText.getText().toString());
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void badLinksAndMissingMediaGiveTheirToasts() {
        // Text with no link is refused at once with provide_valid_url.
        load("not a link");
        assertEquals(activity.getString(R.string.provide_valid_url), toast());

        // Loading a good post first makes the layouts visible, so the later GONE checks prove they
        // were hidden again.
        load(post());
        AppHost.waitFor(() -> page.postTextLayout.getVisibility() == View.VISIBLE);
        // the network check's own host answers through the proxy: the page simply has no media
        server.serve("/", "ok").asProxy();
        // /gone is not served, so the page yields no media and no_media_found follows.
        load(server.url("/gone"));
        AppHost.waitFor(() -> activity.getString(R.string.no_media_found).equals(toast()));
        assertEquals(View.GONE, page.imageLayout.getVisibility());
        assertEquals(View.GONE, page.postTextLayout.getVisibility());
        assertTrue(page.viewProfileButton.getVisibility() != View.VISIBLE);

        // the network check fails: no internet
        server.close();
        ShadowToast.reset();
        load(post().replace("/post", "/gone"));
        AppHost.waitFor(() -> activity.getString(R.string.no_internet).equals(toast()));
    }

    String clipboard() {
        return ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void pasteFetchesTheCopiedLink() {
        // The link sits among other words: the input gets the whole clipboard text, while the
        // fetch uses only the extracted link.
        String text = "Watch this " + post() + " now";
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("link", text));

        page.pasteButton.performClick();

        assertEquals(text, page.urlInput.getText().toString());
        AppHost.waitFor(() -> page.postTextLayout.getVisibility() == View.VISIBLE);
        assertEquals(server.url("/img.jpg"), page.mediaUrls.get(0));
    }

    @Test
    public void sharedTextIsFetchedOnce() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look " + post() + " wow");
        ActivityController<MainActivity> shared = Robolectric.buildActivity(MainActivity.class, share).setup();
        MainActivity.MainFragment sharedPage = AppHost.page(shared.get(), MainActivity.MainFragment.class);

        // Unlike paste, a share puts only the extracted link into the input.
        assertEquals(server.url("/post"), sharedPage.urlInput.getText().toString());
        AppHost.waitFor(() -> sharedPage.postTextLayout.getVisibility() == View.VISIBLE);
        // Pausing and resuming must not fetch the shared text again; the always-true wait gives
        // any repeat fetch a chance to run before the requests are counted.
        shared.pause().resume();
        AppHost.waitFor(() -> true);
        assertEquals(1, server.requests.stream().filter(r -> r.equals("/post")).count());
    }

    @Test
    public void viewProfileFetchesTheAuthorLink() {
        load(post());
        AppHost.waitFor(() -> page.viewProfileButton.getVisibility() == View.VISIBLE);
        // The profile page is the post with its caption changed, so the new caption proves the
        // profile link, not the post, was fetched.
        server.serve("/profile", new String(server.bodies.get("/post")).replace("Sunny day", "Author page"));

        page.viewProfileButton.performClick();

        assertEquals(server.url("/profile"), page.urlInput.getText().toString());
        AppHost.waitFor(() -> page.postText.getText().toString().startsWith("Author page"));
    }

    @Test
    public void saveImageAndVideoWriteFilesAndRefreshDownloads() {
        // Both bodies are served so downloads succeed; the video path carries the slash the parser
        // appends.
        server.serve("/img.jpg", "JPEG").serve("/clip.mp4/", "MP4");
        load(post());
        AppHost.waitFor(() -> page.saveVideoButton.getVisibility() == View.VISIBLE);
        // The downloads page is fetched once and reused: its grid count rising from 1 to 2 shows
        // that each save refreshes it.
        MainActivity.FeedPage downloads = AppHost.page(activity, MainActivity.FeedPage.class);
        File folder = AppUtils.getSaveFolder(activity);

        page.saveImageButton.performClick();
        AppHost.waitFor(() -> activity.getString(R.string.download_complete).equals(toast()));
        // The saved file is named after the last segment of the URL path.
        assertTrue(new File(folder, "img.jpg").exists());
        assertEquals(1, downloads.mediaGrid.getAdapter().getCount());
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())));

        ShadowToast.reset();
        page.saveVideoButton.performClick();
        AppHost.waitFor(() -> toast() != null);
        assertEquals(2, downloads.mediaGrid.getAdapter().getCount());
        // files[0] is the video saved last, so the newest file comes first.
        assertTrue(downloads.files[0].getName().endsWith(".mp4"));

        // from the third download on, an interstitial is asked for
        assertNull(activity.interstitialAd);
        ShadowToast.reset();
        page.saveImageButton.performClick();
        AppHost.waitFor(() -> toast() != null);
        assertNotNull(activity.interstitialAd);

        // a failed download closes its dialog, leaves the downloading state and says so
        server.bodies.clear();
        ShadowToast.reset();
        page.saveImageButton.performClick();
        AppHost.waitFor(() -> toast() != null);
        assertEquals(activity.getString(R.string.download_failed), toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Notification 1 shows the paste prompt again after the failure.
        Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals(activity.getString(R.string.click_here_to_paste_link), shadowOf(notification).getContentText());
    }

    /**
     * peekNextStartedActivity waits without consuming the intent; getNextStartedActivity then
     * takes it, so a later call sees only newer starts.
     */
    Intent sentAfterClick(View button) {
        button.performClick();
        AppHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void repostSendsTheVideoToTheVideoApp() {
        server.serve("/clip.mp4/", "MP4");
        load(post());
        AppHost.waitFor(() -> page.repostButton.getVisibility() == View.VISIBLE);

        Intent sent = sentAfterClick(page.repostButton);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The video goes as ACTION_SEND with type video/mp4 straight to the package
        // com.zhiliaoapp.musically.
        assertEquals("com.zhiliaoapp.musically", sent.getPackage());
        assertEquals("video/mp4", sent.getType());

        // checkActivities(true) makes startActivity throw when nothing resolves the intent, so the
        // same click now ends in the instagram_not_found toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        page.repostButton.performClick();
        AppHost.waitFor(() -> activity.getString(R.string.instagram_not_found).equals(toast()));
    }

    @Test
    public void albumCellsSaveAndRepostTheirOwnFiles() {
        server.serve("/a.jpg", "A").serve("/a.mp4", "AV").serve("/b.jpg", "B");
        // Two og:image tags and one og:video:url give two cells; the video pairs with the first
        // image, so only the first cell keeps its save-video button.
        server.serve("/album", "<html><head><meta property=\"og:image\" content=\"" + server.url("/a.jpg") + "\">"
                + "<meta property=\"og:image\" content=\"" + server.url("/b.jpg") + "\">"
                + "<meta property=\"og:video:url\" content=\"" + server.url("/a.mp4") + "\"></head></html>");
        load(server.url("/album"));
        AppHost.waitFor(() -> page.mediaContainer.getChildCount() == 2);
        View first = page.mediaContainer.getChildAt(0), second = page.mediaContainer.getChildAt(1);
        assertEquals(View.VISIBLE, page.mediaScroll.getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.btnSaveVideo).getVisibility());

        first.findViewById(R.id.btnSaveVideo).performClick();
        AppHost.waitFor(() -> activity.getString(R.string.download_complete).equals(toast()));
        ShadowToast.reset();
        second.findViewById(R.id.btnSaveImage).performClick();
        AppHost.waitFor(() -> activity.getString(R.string.download_complete).equals(toast()));
        File folder = AppUtils.getSaveFolder(activity);
        // Each cell saves its own URL, named a.mp4 and b.jpg from the paths.
        assertTrue(new File(folder, "a.mp4").exists() && new File(folder, "b.jpg").exists());

        Intent sent = sentAfterClick(first.findViewById(R.id.btnRepost));
        assertEquals("video/mp4", sent.getType());
        // EXTRA_STREAM points at that cell's saved file, and the type follows the media: video/mp4
        // for the first cell, image/jpeg for the second.
        assertTrue(sent.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/a.mp4"));
        sent = sentAfterClick(second.findViewById(R.id.btnRepost));
        assertEquals("image/jpeg", sent.getType());
        assertTrue(sent.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/b.jpg"));
    }

    @Test
    public void copyButtonsPutTextHashtaglessTextAndHashtagsOnTheClipboard() {
        // The text is set directly, so no load is needed.
        page.postText.setText("Sunny day #beach #fun");

        page.copyTextButton.performClick();
        assertEquals("Sunny day #beach #fun", clipboard());
        // copyHashtagsButton copies the text with every # removed, while copyAllButton copies only
        // the tags, each followed by a space.
        page.copyHashtagsButton.performClick();
        assertEquals("Sunny day beach fun", clipboard());
        page.copyAllButton.performClick();
        assertEquals("#beach #fun ", clipboard());
        assertEquals(activity.getString(R.string.text_copied_to_clipboard), toast());

        page.postText.setText("no tags");
        // With no tags the toast is no_hashtag_found and the clipboard keeps the previous tags.
        page.copyAllButton.performClick();
        assertEquals(activity.getString(R.string.no_hashtag_found), toast());
        assertEquals("#beach #fun ", clipboard());
    }

    @Test
    public void translateSendsTheTextOrOffersTheTranslator() {
        page.urlInput.setText("Bonjour");
        // Without the translator package installed a dialog offers it: the positive button opens
        // its market page, the negative one only closes the dialog.
        page.translateButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.valrovo.instatranslator", shadowOf(activity).getNextStartedActivity().getDataString());

        page.translateButton.performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        PackageInfo translator = new PackageInfo();
        translator.packageName = "com.valrovo.instatranslator";
        translator.applicationInfo = new ApplicationInfo();
        translator.applicationInfo.packageName = translator.packageName;
        // Once the package is installed, the urlInput text is sent straight to it as EXTRA_TEXT,
        // with no dialog.
        shadowOf(activity.getPackageManager()).installPackage(translator);
        page.translateButton.performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.valrovo.instatranslator", sent.getPackage());
        assertEquals("Bonjour", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void linkRules() {
        // getFileName drops the query; ~p.image becomes p.jpg; with true it strips the extension
        // (a.b.jpg gives a.b); a path ending in / gets a generated name of 8, 6 and 3 digits plus
        // .mp4.
        assertEquals("b.jpg", MainActivity.getFileName("http://h/a/b.jpg?size=2", false));
        assertEquals("p.jpg", MainActivity.getFileName("http://h/~p.image", false));
        assertEquals("a.b", MainActivity.getFileName("http://h/a.b.jpg", true));
        assertTrue(MainActivity.getFileName("http://h/v/", false).matches("\\d{8}_\\d{6}_\\d{3}\\.mp4"));

        // Each tag is followed by one space, and text with no tags gives the empty string.
        assertEquals("#cat #dog ", activity.extractHashtags("Hi #cat and #dog"));
        assertEquals("", activity.extractHashtags("no tags"));

        // a shared musical.ly link is rebuilt from its marker on
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "see http://m.musical.ly/v/123.html");
        MainActivity shared = Robolectric.buildActivity(MainActivity.class, share).setup().get();
        assertEquals("https://www.musical.ly/v/123.html", AppHost.page(shared, MainActivity.MainFragment.class).urlInput.getText().toString());

        // the video link is read from a videoData script, unescaped, made absolute and given a slash
        server.serve("/data", "<script>{\"videoData\":{\"video\":{\"urls\":[\"\\/\\/cdn.example\\/v.mp4?a=1\\u0026b=2\"]}}}</script>");
        assertEquals("https://cdn.example/v.mp4?a=1&b=2/", page.fetchMediaUrls(server.url("/data")).get(1));
        // without its urls marker a videoData script gives no video link
        server.serve("/data", "<script>{\"videoData\":{\"video\":{\"id\":\"7\"}}}</script>");
        // The video slot stays in the list as an empty string, so index 1 still exists.
        assertEquals("", page.fetchMediaUrls(server.url("/data")).get(1));
    }
}
