/*
 * Checks the launch path and what StartActivity sets up: opening Home at once or after the startup
 * picture, the three category shortcuts and DeskTopMenu's edits to them. It also checks the crash
 * handler's report file and report screen, and the screen's copy and restart. Crash tests install
 * NoExit so that System.exit throws a SecurityException.
 */
package com.norveren.AtlasPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveren.AtlasPlus.Class.DeskTopMenu;
import com.norveren.AtlasPlus.Class.Module;
import com.norveren.AtlasPlus.Class.UncaughtExceptionActivity;
import com.norveren.AtlasPlus.Home.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /** Keeps the crash handler's and 重启's System.exit from ending the test run. */
    static class NoExit extends SecurityManager {
        /**
         * Every other permission check passes, so only exits are blocked.
         */
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkExit(int status) {
            // The message carries the status, so a test can assert the exit code, which is 1 for a
            // restart.
            throw new SecurityException("exit " + status);
        }
    }

    /**
     * Runs after each test, so later tests neither keep the crash handler nor have their exits
     * blocked.
     */
    @After
    public void uninstallTheCrashHandler() {
        System.setSecurityManager(null);
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private StartActivity start() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    private String nextStarted(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensHome() {
        StartActivity start = start();
        // With no startup picture file, Home is started inside onCreate and the activity is
        // already finishing.
        assertEquals(HomeActivity.class.getName(), nextStarted(start));
        assertTrue(start.isFinishing());
    }

    @Test
    public void showsTheStartupPictureFirst() throws IOException {
        new File(Module.FileCachePath).mkdirs();
        // Any decodable image will do; the launcher icon is written out as the startup picture.
        try (FileOutputStream out = new FileOutputStream(Module.FileCachePath + "Startup diagram")) {
            out.write(Files.readAllBytes(new File("src/main/res/mipmap/ic_launcher.png").toPath()));
        }
        StartActivity start = start();
        // The picture view is the only child of the content frame, since it was passed to
        // setContentView.
        ImageView picture = (ImageView) ((ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(picture.getDrawable());
        // Nothing starts before the two-second delay; idling the main looper for 2000 ms runs the
        // posted opening of Home.
        assertNull(shadowOf(start).peekNextStartedActivity());
        Ui.idle(2000);
        assertEquals(HomeActivity.class.getName(), nextStarted(start));
    }

    @Test
    public void registersTheCategoryShortcuts() {
        StartActivity start = start();
        ShortcutManager shortcuts = start.getSystemService(ShortcutManager.class);
        Map<String, ShortcutInfo> byId = shortcuts.getDynamicShortcuts().stream().collect(Collectors.toMap(ShortcutInfo::getId, s -> s));
        // Each shortcut id maps to its ListActivity category number in the "data" extra.
        assertEquals(0, byId.get("P站美图").getIntent().getIntExtra("data", -1));
        assertEquals(1, byId.get("动画番剧").getIntent().getIntExtra("data", -1));
        assertEquals(2, byId.get("漫画").getIntent().getIntExtra("data", -1));
        assertEquals("动画番剧", byId.get("动画番剧").getShortLabel());

        // Module.type is set to another category first, so the 动画番剧 title shows that the
        // shortcut's extra wins over it.
        Module.type = 0;
        ListActivity list = Robolectric.buildActivity(ListActivity.class, byId.get("动画番剧").getIntent()).setup().get();
        assertEquals("动画番剧", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void shortcutsAreRelabelledRetargetedAndDeleted() {
        Context context = RuntimeEnvironment.getApplication();
        ShortcutManager shortcuts = context.getSystemService(ShortcutManager.class);
        DeskTopMenu.AddMenu(context, R.mipmap.ic_launcher, "漫画", "漫画", ListActivity.class);
        // Shortcuts are addressed by id: the label and the target class can change after creation,
        // and deleting the only one leaves none.
        DeskTopMenu.UpdateMenu(context, "漫画", "看漫画");
        assertEquals("看漫画", shortcuts.getDynamicShortcuts().get(0).getShortLabel());
        DeskTopMenu.UpdateMenuClass(context, "漫画", HomeActivity.class);
        assertEquals(HomeActivity.class.getName(), shortcuts.getDynamicShortcuts().get(0).getIntent().getComponent().getClassName());
        DeskTopMenu.DeleteMenu(context, "漫画");
        assertTrue(shortcuts.getDynamicShortcuts().isEmpty());
    }

    @Test
    public void aCrashWritesItsReportAndShowsIt() throws Exception {
        start();
        // Installed after start(), so setup runs normally and only the crash handler's exit is
        // blocked.
        System.setSecurityManager(new NoExit());
        Thread crash = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("测试崩溃");
            }
        });
        // The exception escapes the thread's run, so the default handler installed by
        // LogUtils.init handles it on that thread, and join waits for it to finish.
        crash.start();
        crash.join();
        File[] reports = new File(Module.FilePath).listFiles((dir, name) -> name.startsWith("崩溃异常——"));
        // Exactly one report file must exist, and its text is what the report screen receives in
        // the "error" extra.
        assertEquals(1, reports.length);
        String report = new String(Files.readAllBytes(reports[0].toPath()));
        assertTrue(report.contains("java.lang.IllegalStateException: 测试崩溃"));
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UncaughtExceptionActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(report, shown.getStringExtra("error"));
    }

    @Test
    public void theReportIsCopiedAndRestartsTheStart() {
        start();
        UncaughtExceptionActivity screen = Robolectric.buildActivity(UncaughtExceptionActivity.class,
                new Intent().putExtra("error", "崩溃报告")).setup().get();
        // Menu item 1 copies the report text to the clipboard.
        shadowOf(screen).clickMenuItem(1);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("崩溃报告", clipboard.getText().toString());

        System.setSecurityManager(new NoExit());
        try {
            // Menu item 0 starts StartActivity and then exits with status 1, which NoExit turns
            // into the caught exception.
            shadowOf(screen).clickMenuItem(0);
        } catch (SecurityException exit) {
            assertEquals("exit 1", exit.getMessage());
        }
        assertEquals(StartActivity.class.getName(), nextStarted(screen));
    }
}
