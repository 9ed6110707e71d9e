/*
 * Creates, removes and edits the app's dynamic launcher shortcuts through the platform
 * ShortcutManager, and does nothing below API 25 (N_MR1), where that service is absent. Each
 * method fetches the service from the given Context into the shared static field before using it,
 * so no call depends on another having run first. Shortcuts are keyed by their id string: AddMenu
 * creates one, and the two Update methods patch the label or the target of an existing shortcut
 * with the same id.
 */
package com.norveren.AtlasPlus.Class;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import java.util.Collections;

public class DeskTopMenu {


    /**
     * Each method overwrites this before using it, so it only ever holds the most recently fetched
     * service.
     */
    private static ShortcutManager shortcutManager;

    public static void AddMenu(Context context, int id, String ShortcutInfoId, String ShortLabel, Class className) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {

            shortcutManager = context.getSystemService(ShortcutManager.class);

            // Passed to the launched activity as the "data" extra: the two ids matched below give
            // 1 and 2, and any other id leaves 0.
            int type = 0;

            switch (ShortcutInfoId) {
                case "动画番剧":
                    type = 1;
                    break;
                case "漫画":
                    type = 2;
                    break;
            }


            ShortcutInfo shortcut =
                    new ShortcutInfo.Builder(context, ShortcutInfoId)
                            .setShortLabel(ShortLabel)
                            .setIcon(Icon.createWithResource(context, id))
                            .setIntent(new Intent(context, className)
                                    .setAction(Intent.ACTION_MAIN)
                                    .putExtra("data", type)
                            )
                            .build();

            // If a shortcut with the same id is already published, the platform updates it instead
            // of adding a second one.
            shortcutManager.addDynamicShortcuts(Collections.singletonList(shortcut));
        }
    }

    public static void DeleteMenu(Context context, String ShortcutInfoId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            shortcutManager = context.getSystemService(ShortcutManager.class);
            shortcutManager.removeDynamicShortcuts(Collections.singletonList(ShortcutInfoId));
        }
    }


    public static void UpdateMenu(Context context, String ShortcutInfoId, String ShortLabel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {

            // A null label skips the update entirely; updateShortcuts changes only the fields set
            // on this builder, so the icon and intent are kept.
            if (ShortLabel != null) {
                shortcutManager = context.getSystemService(ShortcutManager.class);


                ShortcutInfo scut =
                        new ShortcutInfo.Builder(context, ShortcutInfoId)
                                .setShortLabel(ShortLabel)
                                .build();

                shortcutManager.getDynamicShortcuts();
                shortcutManager.updateShortcuts(Collections.singletonList(scut));
            }

        }
    }

    public static void UpdateMenuClass(Context context, String ShortcutInfoId, Class className) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // A null class skips the update; the new intent carries no "data" extra, unlike the
            // one set by AddMenu.
            if (className != null) {
                shortcutManager = context.getSystemService(ShortcutManager.class);


                ShortcutInfo scut =
                        new ShortcutInfo.Builder(context, ShortcutInfoId)
                                .setIntent(new Intent(context, className).setAction(Intent.ACTION_MAIN))
                                .build();

                shortcutManager.getDynamicShortcuts();
                shortcutManager.updateShortcuts(Collections.singletonList(scut));
            }
        }
    }

}
