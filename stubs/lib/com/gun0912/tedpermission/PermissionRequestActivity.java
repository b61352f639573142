// Part of the TedPermission stand-in: a transparent Activity that asks the platform for the permissions
// not yet granted, shows the denied message when some are refused, and reports to the listener.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequestActivity extends Activity {

    static final String EXTRA_ID = "tedpermission.id";
    static final String EXTRA_PERMISSIONS = "tedpermission.permissions";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        final TedPermission.Builder request;
        synchronized (TedPermission.PENDING) {
            request = TedPermission.PENDING.remove(getIntent().getIntExtra(EXTRA_ID, 0));
        }
        final List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) denied.add(permissions[i]);
        }
        if (request == null || request.listener == null) {
            finish();
        } else if (denied.isEmpty()) {
            finish();
            request.listener.onPermissionGranted();
        } else if (request.deniedMessage == null) {
            finish();
            request.listener.onPermissionDenied(denied);
        } else {
            // This dialog has only an OK button; TedPermission's own denied dialog also offers a
            // button that opens the app's settings.
            new AlertDialog.Builder(this)
                    .setMessage(request.deniedMessage)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        finish();
                        request.listener.onPermissionDenied(denied);
                    })
                    .show();
        }
    }
}
