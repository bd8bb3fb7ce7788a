// Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions3), which no registry serves.
// There is no permission prompt to wait for here: when some permission is missing it asks the
// system (ActivityCompat.requestPermissions) as the library would, then answers with the grant
// state as it stands, as ONE combined Permission.
package com.tbruyelle.rxpermissions3;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import io.reactivex.Observable;

public class RxPermissions {

    private static final int REQUEST_CODE = 42;

    private final Fragment fragment;

    public RxPermissions(Fragment fragment) {
        this.fragment = fragment;
    }

    public Observable<Permission> requestEachCombined(final String... permissions) {
        return Observable.fromCallable(() -> combined(permissions));
    }

    private Permission combined(String[] permissions) {
        Activity activity = fragment.requireActivity();
        if (!allGranted(activity, permissions)) {
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
        }
        boolean granted = true;
        boolean rationale = false;
        StringBuilder names = new StringBuilder();
        for (String p : permissions) {
            if (names.length() > 0) names.append(", ");
            names.append(p);
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                if (fragment.shouldShowRequestPermissionRationale(p)) rationale = true;
            }
        }
        return new Permission(names.toString(), granted, rationale);
    }

    private static boolean allGranted(Activity activity, String[] permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
