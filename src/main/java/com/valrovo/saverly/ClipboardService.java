/*
 * Background service that keeps the clipboard listener alive on Honeycomb and later. onCreate
 * registers one ClipboardChangeListener with the system clipboard, and onDestroy removes it. The
 * service cannot be bound, and prefs is filled by the listener, not here.
 */
package com.valrovo.saverly;

import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

public class ClipboardService extends Service{

    private ClipboardManager.OnPrimaryClipChangedListener clipListener;
    private final String logTag = "[[ClipboardService]] ";
    SharedPreferences prefs;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only works through start requests.
        return null;
    }

    @Override
    public void onCreate() {
        try{
            // Older versions have no clip-change callback, so clipListener stays null and
            // onDestroy skips removal.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                clipListener = new ClipboardChangeListener(this);
                ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.addPrimaryClipChangedListener(clipListener);
            }
        }catch (Exception e){
            return;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the listener registered in onCreate goes with the service
        if (clipListener != null) {
            ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(clipListener);
        }
    }
}
