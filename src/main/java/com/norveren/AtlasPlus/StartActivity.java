/*
 * Each launch sends the user on to HomeActivity and finishes this activity, either at once or
 * after a two-second main-thread delay when the cached startup picture exists.
 */
package com.norveren.AtlasPlus;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.norveren.AtlasPlus.Class.DeskTopMenu;
import com.norveren.AtlasPlus.Class.LogUtils;
import com.norveren.AtlasPlus.Class.Module;
import com.norveren.AtlasPlus.Home.HomeActivity;

import java.io.File;

/**
 * The launcher: installs the crash handler, registers the category shortcuts, shows the startup picture
 * for two seconds when one was set, then opens HomeActivity.
 */
public class StartActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reports are written under Module.FilePath; the tests find them there with names
        // starting 崩溃异常——.
        LogUtils.init(getApplicationContext(), this, Module.FilePath);
        // Each shortcut uses one string as both its id and its label and targets ListActivity; the
        // tests show the three intents carrying a "data" extra of 0, 1 and 2, in this order.
        DeskTopMenu.AddMenu(this, R.mipmap.ic_launcher, "P站美图", "P站美图", ListActivity.class);
        DeskTopMenu.AddMenu(this, R.mipmap.ic_launcher, "动画番剧", "动画番剧", ListActivity.class);
        DeskTopMenu.AddMenu(this, R.mipmap.ic_launcher, "漫画", "漫画", ListActivity.class);
        // This file name matches what DetailsActivity writes when a picture is set as the startup
        // picture.
        File file = new File(Module.FileCachePath + "Startup diagram");
        if (file.exists()) {
            ImageView iv_start = new ImageView(this);
            iv_start.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv_start.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            setContentView(iv_start);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    openHome();
                }
            }, 2000);
        } else {
            openHome();
        }
    }

    private void openHome() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
