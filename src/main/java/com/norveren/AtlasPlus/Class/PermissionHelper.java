/*
 * Checks which of a set of permissions the activity still lacks, asks only for those through a
 * launcher registered in the constructor, and reports one boolean to the caller's callback.
 * requestPermission stores the activity, the callback and the permission list in fields. Both the
 * immediate path and the launcher's result read those fields through missing().
 */
package com.norveren.AtlasPlus.Class;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Asks for the permissions not granted yet and tells the callback whether all of them are granted.
 * It must be created while the activity is created, as the result has to be registered before it starts.
 */
public class PermissionHelper {
    private final ActivityResultLauncher<String[]> launcher;
    private Activity activity;
    private String[] permissions;
    private PermissionResultCallback callback;

    public interface PermissionResultCallback {
        void onPermissionResult(boolean allPermissionsGranted);
    }

    public PermissionHelper(ComponentActivity componentActivity) {
        launcher = componentActivity.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        // The result map is ignored and every requested permission is checked
                        // again, so ones granted earlier count too: asking for A and B with A
                        // already held launches only B, and granting B empties missing(), so the
                        // callback gets true.
                        callback.onPermissionResult(missing().length == 0);
                    }
                });
    }

    public void requestPermission(Activity activity, PermissionResultCallback callback, String[] permissions) {
        this.activity = activity;
        this.callback = callback;
        this.permissions = permissions;
        // An empty permission array reports true at once and never launches the request.
        String[] missing = missing();
        if (missing.length == 0) {
            callback.onPermissionResult(true);
        } else {
            launcher.launch(missing);
        }
    }

    private String[] missing() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }
}
