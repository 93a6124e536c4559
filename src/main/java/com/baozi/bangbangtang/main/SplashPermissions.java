/*
 * Gates BBTSplashActivity.requestPhoneStatePermission behind READ_PHONE_STATE.
 * checkPhoneStatePermission calls it straight away when the permission is already held, and
 * otherwise asks the system under request code 5. handlePermissionResult takes the grant results
 * for that code and calls it only when they show a grant; all other codes are ignored.
 */
package com.baozi.bangbangtang.main;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class SplashPermissions {
    private SplashPermissions() {

    }

    static void checkPhoneStatePermission(BBTSplashActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PHONE_STATE_PERMISSIONS)) {
            target.requestPhoneStatePermission();
        } else {
            ActivityCompat.requestPermissions(target, PHONE_STATE_PERMISSIONS,
                    REQUEST_CODE_READ_PHONE_STATE);
        }
    }

    static void handlePermissionResult(BBTSplashActivity target, int requestCode,
                                       int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_READ_PHONE_STATE:
                // Below API 23 the grant results are unreliable, so the actual permission state is checked too
                if ((PermissionUtils.getTargetSdkVersion(target) < 23 &&
                        !PermissionUtils.hasSelfPermissions(target, PHONE_STATE_PERMISSIONS)
                ) || !PermissionUtils.verifyPermissions(grantResults)) {
                    // A denial leaves quietly, so the target's method is reached only after an
                    // actual grant.
                    break;
                }
                target.requestPhoneStatePermission();
                break;
            default:
                break;
        }
    }

    private static final int REQUEST_CODE_READ_PHONE_STATE = 5;
    private static final String[] PHONE_STATE_PERMISSIONS =
            new String[]{"android.permission.READ_PHONE_STATE"};
}
