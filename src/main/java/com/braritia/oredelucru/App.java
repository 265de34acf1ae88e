package com.braritia.oredelucru;

import android.app.Application;

import io.realm.Realm;

/**
 * Starts Realm before any screen asks for its default instance.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
    }
}
