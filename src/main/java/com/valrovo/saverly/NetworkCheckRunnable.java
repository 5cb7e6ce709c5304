/*
 * Connectivity probe: one GET whose outcome is stored on the activity for other code to read.
 */
package com.valrovo.saverly;

import com.valrovo.saverly.util.HttpRequest;

/**
 * Runs on a background thread: networkConnected is true only when a real request is answered
 * with OK.
 */
class NetworkCheckRunnable implements Runnable {
    final MainActivity activity;

    NetworkCheckRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            HttpRequest request = HttpRequest.get("http://www.google.com/");
            // The connect limit is set before isOk, so it applies to this request.
            request.setConnectTimeout(4000);
            activity.networkConnected = request.isOk();
        } catch (HttpRequest.HttpRequestException e) {
            // A failed request overwrites any earlier true.
            activity.networkConnected = false;
        }
    }
}
