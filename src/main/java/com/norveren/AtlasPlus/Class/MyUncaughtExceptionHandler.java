/*
 * Replaces the process-wide default uncaught-exception handler with a singleton that builds a
 * plain-text crash report, optionally writes it to a file, opens UncaughtExceptionActivity with
 * the report and then ends the process. init must be called to install it, and it keeps the
 * previous default handler as a fallback. The report is assembled section by section in a
 * StringBuilder through addMessage: package details, the non-null static fields of Build, and the
 * stack traces of the exception and its causes.
 */
package com.norveren.AtlasPlus.Class;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private StringBuilder stringBuilder;
    private Context context;
    private static MyUncaughtExceptionHandler myUncaughtExceptionHandler;
    /**
     * Only the Context from the first getInstance call is kept; later calls return the same
     * instance and ignore their argument.
     */
    private MyUncaughtExceptionHandler(Context context){
        this.context = context;
    }

    public static synchronized MyUncaughtExceptionHandler getInstance(Context context){
        if(myUncaughtExceptionHandler == null)
            myUncaughtExceptionHandler = new MyUncaughtExceptionHandler(context);
        return myUncaughtExceptionHandler;
    }

    private Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;

    public static String ExceptionFilepath = "";

    public void init() {
        // The current default is captured before it is replaced, so the fallback handler stays
        // reachable.
        defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t,  Throwable e) {
        if (e == null) {
            defaultUncaughtExceptionHandler.uncaughtException(t, e);
        }

        // Millisecond precision, used both in the report and in the log file name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss.SSS秒", Locale.getDefault());
        String time = dateFormat.format(new Date());
        stringBuilder = new StringBuilder();
        //应用信息
        //-----------------------------
        addMessage(null, "<==========应用信息==========>");
        addMessage(null, "\n");
        //获取包信息
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            ApplicationInfo info = pi.applicationInfo;
            addMessage("应用名称", pm.getApplicationLabel(info).toString());
            addMessage("应用包名", pi.packageName);
            addMessage("版本名", pi.versionName);
            addMessage("版本号", pi.versionCode);
            addMessage("最小SDK版本", info.minSdkVersion);
            addMessage("目标SDK版本", info.targetSdkVersion);
        } catch (PackageManager.NameNotFoundException notFound) {
            notFound.printStackTrace();
            addMessage("error", "记录版本信息失败！" + notFound.getMessage());
        }
        addMessage("崩溃时间", time);
        addMessage(null, "\n");
        //设备信息
        //-----------------------
        addMessage(null, "<==========设备信息==========>");
        addMessage(null, "\n");
        // Reflection over Build picks up its static constants; String[] values such as the
        // supported ABIs are printed as lists by addMessage.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = field.get(null);
                if (value != null) {
                    addMessage(field.getName(), value);
                }
            } catch (IllegalAccessException ie) {
                ie.printStackTrace();
                addMessage("error", "记录设备信息失败！" + ie.getMessage());
            }
        }
        addMessage(null, "\n");
        //崩溃信息
        //------------------------
        addMessage(null, "<==========崩溃信息==========>");
        addMessage(null, "\n");
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        // printStackTrace already prints the "Caused by" chain, so each cause appears again here
        // as a full trace of its own.
        Throwable cause = e.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();
        addMessage(null, sw.toString());

        try {
            // An empty path disables file output. For an existing directory, a new timestamped
            // file is created inside it; any other path is used as the file itself, created with
            // its parent folders when missing and overwritten when present.
            if (!ExceptionFilepath.equals("")){
                File saveFile = new File(ExceptionFilepath);
                //判断文件是否存在
                if(saveFile.exists()){
                    //判断是文件夹还是文件
                    if(saveFile.isDirectory()){
                        //是文件夹
                        saveFile = new File(getDirectory(ExceptionFilepath)+  "崩溃异常——" + time + ".log");
                    }
                }
                if (!saveFile.exists()){
                    createFile(saveFile);
                }

                FileOutputStream outputStream = new FileOutputStream(saveFile);
                outputStream.write(stringBuilder.toString().getBytes());
                outputStream.close();
            }

        } catch (IOException ie) {
            ie.printStackTrace();
            // When writing fails, the previous default handler also receives the crash.
            defaultUncaughtExceptionHandler.uncaughtException(t, e);
        }
        // NEW_TASK is needed because the Context need not be an activity; the report travels in
        // the "error" extra because System.exit ends this process.
        Intent intent = new Intent(context, UncaughtExceptionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("error", stringBuilder.toString());
        context.startActivity(intent);
        System.exit(1);
    }

    /**
     * 添加信息
     */
    private void addMessage(String keys, Object values){
        // A String[] prints as "key = [a, b]", a null key prints only the value (used for headers
        // and blank lines), and anything else prints "key = value"; each entry ends with a
        // newline.
        if (values instanceof String[]){
            stringBuilder.append(keys).append(" = ").append(Arrays.asList((String[]) values).toString()).append("\n");
            return;
        }
        if (keys == null){
            stringBuilder.append(values).append("\n");
        }else {
            stringBuilder.append(keys).append(" = ").append(values).append("\n");
        }
    }

    /**
     * 创建文件
     */
    private static boolean createFile(File destFile) {
        boolean isSuccess = false;
        try {
            // Missing parent folders are created first; the result says whether a new file was
            // made, and IOExceptions are printed rather than rethrown.
            if(!destFile.getParentFile().exists()){
                destFile.getParentFile().mkdirs();
            }
            isSuccess =  destFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * 确保路径以/结尾
     */
    private String getDirectory(String filePath){
        // For example "/sdcard/logs" becomes "/sdcard/logs/", so the appended file name lands
        // inside the folder.
        if(!filePath.endsWith("/")){
            filePath+="/";
        }
        return filePath;
    }


}
