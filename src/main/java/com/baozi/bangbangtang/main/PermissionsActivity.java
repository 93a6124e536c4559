/*
 * Shows a permission screen for a list of permission names passed in an intent extra, and reports
 * the outcome to the caller as RESULT_GRANTED or RESULT_DENIED. startForResult builds the launch
 * intent, and onCreate refuses to run without that extra. When the system delivers the result of a
 * request, a full grant finishes the screen at once. Any other outcome shows a dialog. From the
 * dialog the user can quit with RESULT_DENIED or open this app's system settings page.
 */
package com.baozi.bangbangtang.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.MainPermissions;

public class PermissionsActivity extends BaseActivity {
    public static final int RESULT_GRANTED = 0;
    public static final int RESULT_DENIED = 1;
    private static final int REQUEST_CODE_PERMISSIONS = 0;
    private boolean permissionsGranted;
    private MainPermissions permissionHelper;
    private static final String EXTRA_PERMISSIONS =
            "com.baozi.bangbangtang.permission.extra_permission";
    private static final String PACKAGE_SCHEME = "package:";

    /**
     * With a non-null activity the screen is started for a result, so that activity gets the
     * result code. With a null activity it falls back to the application context and starts
     * without a result, so no caller receives RESULT_GRANTED or RESULT_DENIED.
     * FLAG_ACTIVITY_NEW_TASK is added there because Android requires it when starting an activity
     * from a non-Activity context.
     */
    public static void startForResult(Activity activity, int requestCode, String... permissions) {
        if(activity!=null){
            Intent intent = new Intent(activity, PermissionsActivity.class);
            intent.putExtra(EXTRA_PERMISSIONS, permissions);
            ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
            return;
        }
        Intent intent = new Intent(AppContext.getInstance(), PermissionsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        AppContext.getInstance().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enforces the launch contract: any start that skips startForResult, and so lacks the
        // extra, crashes here instead of running without a permission list.
        if (getIntent() == null || !getIntent().hasExtra(EXTRA_PERMISSIONS)) {
            throw new RuntimeException("PermissionsActivity需要使用静态startActivityForResult" +
                    "方法启动!");
        }
        setContentView(R.layout.activity_bbtpermissions);
        permissionsGranted = true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns the varargs array stored by startForResult; onCreate has already guaranteed the
     * extra is present.
     */
    private String[] getPermissions() {
        return getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
    }

    private void requestPermissions(String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSIONS);
    }

    private void finishWithResult(){
        setResult(RESULT_GRANTED);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // A result counts as a grant only for this screen's request code and only when no entry is
        // denied; anything else, including another request code, goes to the denial dialog.
        if (requestCode == REQUEST_CODE_PERMISSIONS && allGranted(grantResults)) {
            permissionsGranted = true;
            finishWithResult();
        } else {
            permissionsGranted = false;
            showPermissionDeniedDialog();
        }
    }

    /**
     * Fails on the first PERMISSION_DENIED entry, so {GRANTED, DENIED} gives false. An empty array
     * has no denied entry and returns true.
     */
    private boolean allGranted(@NonNull int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Quitting finishes with RESULT_DENIED. Choosing settings leaves this screen open with no
     * result set, so the user returns to it afterwards.
     */
    private void showPermissionDeniedDialog() {
        AlertDialog.Builder negativeDialog = new AlertDialog.Builder(this);
        negativeDialog.setTitle(R.string.bbt_help);
        negativeDialog.setMessage(R.string.bbt_string_help_text);
        negativeDialog.setNegativeButton(R.string.bbt_quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_DENIED);
                finish();
            }
        });
        negativeDialog.setPositiveButton(R.string.bbt_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
            }
        });
        negativeDialog.show();
    }

    private void openAppSettings(){
        // Targets the system details page for this app, addressed by a URI of the form
        // package:<this app's package name>.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse(PACKAGE_SCHEME + getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }
}
