/*
 * Checks the saved-media grid: which files it lists and in what order, the refresh broadcast, and
 * the tap and long-press actions on a cell.
 */
package com.valrovo.saverly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadsPageTest {
    @Test
    public void gridListsSavedMediaNewestFirst() throws IOException {
        // Of these five files only three show. notes.txt and upper.JPG are left out, the one in
        // the album subfolder is kept, and the order is by modified time, newest first.
        AppHost.save("old.jpg", 1000000);
        AppHost.save("album/new.mp4", 3000000);
        AppHost.save("mid.jpg", 2000000);
        AppHost.save("notes.txt", 4000000);
        AppHost.save("upper.JPG", 4000000);

        MainActivity activity = AppHost.startAfterConsent();
        MainActivity.FeedPage page = AppHost.page(activity, MainActivity.FeedPage.class);

        assertEquals(3, page.mediaGrid.getAdapter().getCount());
        assertEquals("new.mp4", page.files[0].getName());
        assertEquals("mid.jpg", page.files[1].getName());
        assertEquals("old.jpg", page.files[2].getName());
        // Cells are built straight from the adapter, and only the video cell shows the play icon.
        View videoCell = page.mediaGrid.getAdapter().getView(0, null, page.mediaGrid);
        View imageCell = page.mediaGrid.getAdapter().getView(1, null, page.mediaGrid);
        assertEquals(View.VISIBLE, videoCell.findViewById(R.id.imagePlayIcon).getVisibility());
        assertEquals(View.GONE, imageCell.findViewById(R.id.imagePlayIcon).getVisibility());
    }

    @Test
    public void refreshBroadcastUpdatesTheGridWhileResumed() throws IOException {
        ActivityController<MainActivity> controller = AppHost.afterConsent();
        MainActivity.FeedPage page = AppHost.page(controller.get(), MainActivity.FeedPage.class);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(controller.get());
        assertEquals(0, page.mediaGrid.getAdapter().getCount());

        AppHost.save("a.jpg", 1000000);
        // While resumed, REFRESH_DOWNLOADS rereads the folder and the new file appears.
        broadcasts.sendBroadcast(new Intent("REFRESH_DOWNLOADS"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, page.mediaGrid.getAdapter().getCount());

        // After pause the same broadcast is ignored, so b.jpg does not show.
        controller.pause();
        AppHost.save("b.jpg", 2000000);
        broadcasts.sendBroadcast(new Intent("REFRESH_DOWNLOADS"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, page.mediaGrid.getAdapter().getCount());
    }

    @Test
    public void tapOpensTheFileAndLongPressSharesOrDeletes() throws IOException {
        File video = AppHost.save("clip.mp4", 2000000);
        AppHost.save("pic.jpg", 1000000);
        MainActivity activity = AppHost.startAfterConsent();
        MainActivity.FeedPage page = AppHost.page(activity, MainActivity.FeedPage.class);
        // A cached thumbnail named v_ plus the video's base name, which deleting the video must
        // also remove.
        new File(activity.getCacheDir(), "v_clip.jpg").createNewFile();

        page.mediaGrid.performItemClick(null, 0, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/mp4", view.getType());
        assertEquals("file://" + video.getAbsolutePath(), view.getDataString());

        // Entry 0 of the long-press menu shares: the chooser wraps an ACTION_SEND typed image/jpeg
        // for pic.jpg.
        chooseFromMenu(activity, page, 1, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());

        // Entry 1 deletes: the video and its thumbnail are gone, one cell is left and a toast
        // confirms.
        chooseFromMenu(activity, page, 0, 1);
        assertFalse(video.exists());
        assertFalse(new File(activity.getCacheDir(), "v_clip.jpg").exists());
        assertEquals(1, page.mediaGrid.getAdapter().getCount());
        assertEquals(activity.getString(R.string.file_deleted), ShadowToast.getTextOfLatestToast());
    }

    /** Long-presses a grid cell and taps an entry of the menu that pops up. */
    void chooseFromMenu(MainActivity activity, MainActivity.FeedPage page, int cell, int entry) {
        // A freshly built cell is passed as the pressed view, and the listener is called directly.
        View cellView = page.mediaGrid.getAdapter().getView(cell, null, page.mediaGrid);
        page.mediaGrid.getOnItemLongClickListener().onItemLongClick(page.mediaGrid, cellView, cell, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The popup menu is the last window added, and its ListView holds the entries. The
        // position and id are both the entry index.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        ListView menu = (ListView) AppHost.find(windows.get(windows.size() - 1), v -> v instanceof ListView);
        menu.performItemClick(null, entry, entry);
        // Idling lets the chosen action and any toast run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
