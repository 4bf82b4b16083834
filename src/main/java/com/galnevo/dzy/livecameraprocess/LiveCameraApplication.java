/*
 * Initialises ConfigProvider with the application when the process starts, before any activity is
 * created.
 */
package com.galnevo.dzy.livecameraprocess;

import android.app.Application;

public class LiveCameraApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // getSystemInfo() reads what init sets.
        ConfigProvider.init(this);
    }
}
