package com.lorlemex.mobily.dj.app;

import android.app.Application;

/**
 * The application; its instance serves as the app's Context where no other is at hand.
 */
public class App extends Application {

    private static App sInstance;

    public static App getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
