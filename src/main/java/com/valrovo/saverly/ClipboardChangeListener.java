/*
 * Watches the system clipboard for the app's clipboard service. When auto-detection is on and the
 * copied text contains a musical.ly or tiktok.com link, it brings the main screen forward and asks
 * it to paste that link. ClipboardService registers one instance in its onCreate and removes it in
 * onDestroy. On every event this listener first refreshes the service's shared prefs field, then
 * reads it.
 */
package com.valrovo.saverly;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

class ClipboardChangeListener implements ClipboardManager.OnPrimaryClipChangedListener {
    final ClipboardService service;

    ClipboardChangeListener(ClipboardService service) {
        this.service = service;
    }

    @Override
    public void onPrimaryClipChanged() {
        try{
            // The default preferences are reloaded on every clip change, so a change to
            // "auto_detect" in settings applies to the next copy; a missing key counts as on.
            service.prefs = PreferenceManager.getDefaultSharedPreferences (service.getApplicationContext());
            if(service.prefs.getBoolean("auto_detect", true)) {
                ClipboardManager clipboard;
                String copiedText = "";
                // This branch uses the old text clipboard API, but ClipboardService only registers
                // the listener on Honeycomb and later.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
                    android.text.ClipboardManager  clipboardOld = (android.text.ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE);
                    copiedText = clipboardOld.getText().toString();
                }else{
                    clipboard = (ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Only the first item of the primary clip is read. An empty or null clip, or
                    // an item with no text, throws and falls into the outer catch, which drops the
                    // event.
                    ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                    copiedText = item.getText().toString();
                }

                // The test is a plain substring match, so a sentence with such a link anywhere
                // inside it also triggers the paste.
                if (copiedText.contains("musical.ly/") || copiedText.contains("tiktok.com/")) {
                    Intent mainActivity= new Intent(service, MainActivity.class);
                    mainActivity.putExtra("autoLinkPaste", true);
                    // NEW_TASK is needed because a service has no task of its own; CLEAR_TOP with
                    // SINGLE_TOP hands the intent to an existing main activity instead of stacking
                    // a new one.
                    mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    PendingIntent pi = PendingIntent.getActivity(service, 0, mainActivity, 0);

                    try {
                        pi.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }
            }
        }catch (Exception e){

        }
    }
}
