/*
 * Application subclass whose onCreate initializes the Facebook SDK with the application context
 * before any activity runs.
 */
package com.weltanix.opinionsapp;

import android.app.Application;

import com.facebook.FacebookSdk;

public class MainApplication extends Application{

    @Override
    public void onCreate() {
        super.onCreate();

        FacebookSdk.sdkInitialize(getApplicationContext());
    }
}
