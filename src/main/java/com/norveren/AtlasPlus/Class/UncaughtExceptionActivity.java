/*
 * Shows the crash report from the "error" intent extra as selectable text that scrolls both
 * vertically and horizontally. Its menu copies the report to the clipboard and, when a start
 * activity was registered through LogUtils, restarts the app.
 */
package com.norveren.AtlasPlus.Class;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

public class UncaughtExceptionActivity extends Activity {

    /**
     * Set through LogUtils.init; only its class is used, to build the restart intent, and when it
     * is null no restart item is offered.
     */
    public static Activity 启动Activity;

    public static final String TAG  = "UncaughtExceptionActivity";
    private String msg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        msg = intent.getStringExtra("error");

        ScrollView sv = new ScrollView(this);

        ViewGroup.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        sv.setLayoutParams(param);

        HorizontalScrollView hsv = new HorizontalScrollView(this);


        ViewGroup.LayoutParams param2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        hsv.setLayoutParams(param2);
        // Placing the horizontal scroll view inside the vertical one lets long unwrapped
        // stack-trace lines be read sideways; fill-viewport stretches both to the screen when the
        // text is short.
        sv.addView(hsv);
        hsv.setFillViewport(true);
        sv.setFillViewport(true);
        TextView tv = new TextView(this);
        tv.setText(msg);
        tv.setTextIsSelectable(true);
        hsv.addView(tv);
        setContentView(sv);
        setTitle("应用崩溃");
        ActionBar actionBar = getActionBar();
        if (actionBar != null){
            actionBar.show();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        if (启动Activity != null){
            // Item id 0 is restart and id 1 is copy; onOptionsItemSelected dispatches on these
            // ids.
            menu.add(0, 0, 0, "重启")
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        menu.add(0, 1, 0, "复制")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0: {
                if (启动Activity != null) {
                    // Restart opens the start activity's class in a new task, then exits this
                    // process.
                    Intent intent = new Intent(this,启动Activity.getClass());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    System.exit(1);
                }
            }
            break;
            case 1:{
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    cmb.setText(msg);
                    Toast.makeText(this,"已复制！",Toast.LENGTH_SHORT).show();
            }
            break;
            default:
                break;
        }
        // Returning true marks every item as handled, including unknown ids.
        return true;
    }
}
