/*
 * Four init overloads optionally set a crash-log file path and a start activity for the crash
 * screen's restart item, then install the singleton crash handler; the static fields are assigned
 * first so they are in place before any crash is handled.
 */
package com.norveren.AtlasPlus.Class;

import android.app.Activity;
import android.content.Context;

public class LogUtils {
    /**
     * 初始化方法，使用前请先调用
     */

    public static void init(Context context,Activity start,String path) {
        MyUncaughtExceptionHandler.ExceptionFilepath = path;

        UncaughtExceptionActivity.启动Activity = start;

        MyUncaughtExceptionHandler.getInstance(context).init();

    }

    public static void init(Context context,Activity start){

        UncaughtExceptionActivity.启动Activity = start;

        MyUncaughtExceptionHandler.getInstance(context).init();
    }

    public static void init(Context context,String path){

        MyUncaughtExceptionHandler.ExceptionFilepath = path;

        MyUncaughtExceptionHandler.getInstance(context).init();
    }

    public static void init(Context context){

        MyUncaughtExceptionHandler.getInstance(context).init();
    }

    public static boolean Device;
}
