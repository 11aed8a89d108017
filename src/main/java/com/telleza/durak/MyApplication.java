/*
 * Application subclass whose onCreate only calls the superclass and adds nothing.
 */
package com.telleza.durak;

import android.app.Application;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
