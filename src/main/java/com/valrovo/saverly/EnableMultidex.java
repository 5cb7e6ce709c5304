/*
 * Application class that installs multidex support when the base context is attached, and keeps
 * the application context in a static field for code that has no context of its own.
 */
package com.valrovo.saverly;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

public class EnableMultidex extends MultiDexApplication {
    private static EnableMultidex instance;
    public static Context appContext;

    public EnableMultidex() {
        // Set when the system constructs the application, before attachBaseContext runs.
        instance = this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // appContext stays null until this point, so readers must run after application onCreate.
        appContext = getApplicationContext();
    }
}
