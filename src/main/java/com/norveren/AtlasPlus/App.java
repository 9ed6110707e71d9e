package com.norveren.AtlasPlus;

import android.app.Application;

import com.kongzue.dialogx.DialogX;
import com.norveren.AtlasPlus.Class.Module;

/**
 * Sets up what every screen needs, so that one opened straight from a shortcut works too.
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        DialogX.init(this);
        Module.init(this);
    }
}
