/*
 * Serves as the common base for the app's activities. It lazily builds one progress HUD per
 * activity for spinners and progress rings, and fetches and shows a server-driven pop notice for a
 * given stage. Its lifecycle hooks push the page onto a router stack on create and pop it on
 * finish, report analytics on resume and pause, and signal when the whole app leaves the
 * foreground from onStop. It also hides the soft keyboard when a touch lands outside the focused
 * EditText and swallows DPAD-center and enter keys. It hosts the runtime-permission callbacks that
 * show rationale and denial dialogs. The `finished` flag set in finish() is how onStop tells a
 * finishing activity from one left behind by going to the background.
 */
package com.baozi.bangbangtang.main;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.StringRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTEvent;
import com.baozi.bangbangtang.common.BBTOutsideCallMessage;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.common.MainPermissions;
import com.baozi.bangbangtang.common.OutsideCallQueue;
import com.baozi.bangbangtang.common.PageRouter;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.basic.PopNotice;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.util.PopNoticeManager;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class BaseActivity extends android.support.v7.app.AppCompatActivity
{
	/**
	 * Prefixed to the package name to build the URI that opens this app's details screen in system
	 * settings.
	 */
	private static final String PACKAGE_PREFIX = "package:";

	/**
	 * Stage strings in the form showPopNotice accepts. Whatever stage is passed there is sent to
	 * the server and reused as the settings key for the last shown notice version.
	 */
	public static final String AFTER_INSTALL = "afterInstall";
	public static final String AFTER_START = "afterStart";
	public static final String AFTER_PAYMENT = "afterPayment";
	public static final String BEFORE_COMMENT_APP = "beforeCommentApp";
	public static final String AFTER_USAGE = "afterUsage";

	/**
	 * Created on first use by getProgressHud and then reused, so every show, progress and dismiss
	 * call in this activity restyles and acts on this one instance.
	 */
	private KProgressHUD progressHud;
	/**
	 * Set to true in finish(); onStop reads it to skip onAppInBackground for an activity that is
	 * being finished.
	 */
	private boolean finished = false;

    /**
     * Synchronized so two threads asking at the same time cannot each create a HUD and leave one
     * of them unreferenced.
     */
    public synchronized KProgressHUD getProgressHud() {
        if (progressHud == null) {
            progressHud = KProgressHUD.create(this);
        }
        return progressHud;
    }

    /**
     * Indeterminate spinner with a half-dimmed background; isCancelable decides whether the user
     * can dismiss it.
     */
    public void showLoading(boolean isCancelable)
    {
        getProgressHud()
                .setCancellable(isCancelable)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .show();
    }

    /**
     * Switches the shared HUD to a ring with a maximum of 100, so value reads as a percent: 40
     * shows the ring 40% filled. The HUD is restyled and shown first, then the progress is set.
     */
    public void showProgress(int value)
    {
        getProgressHud().setCancellable(true).setMaxProgress(100).setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE).show();
        getProgressHud().setProgress(value);
    }

    /**
     * Dismisses the shared HUD whatever style it was last given, spinner or ring.
     */
    public void dismissProgress()
    {
        getProgressHud().dismiss();
    }

    /**
     * Differs from showLoading in being always cancellable and having auto-dismiss turned on.
     */
    public void showBlockingLoading(String msg)
    {
        getProgressHud()
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .setAutoDismiss(true)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .show();
    }

    /**
     * Builds the request body from the stage, plus lastVersion when lastShow is non-empty, and
     * posts it to the pop-notice endpoint. A JSON error is only logged, and the request is still
     * sent with whatever fields were set.
     */
    public void showPopNotice(final Activity activity, final String stage, String lastShow){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("stage", stage);
            // A null or empty lastShow leaves the field out of the body entirely.
            if (!TextUtils.isEmpty(lastShow)) {
                jsonObject.put("lastVersion", lastShow);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequestManager.getInstance().postRequest(ApiUrls.getPopNoticeUrl(), jsonObject, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // The listener is raw-typed, so the response arrives as Object and is cast to the
                // app's respond wrapper.
                handleRespondData((BBTRespondData) response);
            }

            public void handleRespondData(BBTRespondData respondData) {
                // A response without data means there is no notice; nothing is shown and nothing
                // is saved.
                if (respondData.data != null) {
                    PopNotice popNotice = new Gson().fromJson(respondData.data, PopNotice.class);
                    // popVersion is both the trigger and the value that gets saved, so an empty
                    // one stops the whole step.
                    if (!TextUtils.isEmpty(popNotice.popVersion)) {
                        PopNoticeManager.getInstance().showNotice(activity, popNotice.popPic);
                        // The version is stored under the stage key only when the manager reports
                        // that the notice was shown, so a notice that did not appear is not
                        // recorded.
                        if (PopNoticeManager.getInstance().isNoticeShown()) {
                            SettingsStore.getInstance().saveString(activity, stage, popNotice.popVersion);
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            // Network errors are dropped: no notice is shown, nothing is retried and no version is
            // saved.
            @Override
            public void onErrorResponse(VolleyError e) {
            }
        });
    }

	@Override
    public void onResume()
    {
    	// Each time any activity resumes, the next pending outside-call message is taken off the
    	// shared queue and handed straight back to the queue's own check.
    	BBTOutsideCallMessage msg = OutsideCallQueue.getInstance().poll();
    	OutsideCallQueue.getInstance().isInvalidCall(msg);
        super.onResume();
        // Analytics session tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    @Override
	protected void onRestart() {
    	super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Checked after super.onStop, when this activity is no longer visible. False means no
		// process of this package has foreground importance, so the app as a whole has left the
		// screen rather than moving to another of its own activities.
		boolean isForeground = isAppInForeground();
		if (!isForeground)
		{
			// The getMsgNum event is posted on the default EventBus whenever the app leaves the
			// foreground, even when this activity is finishing.
			BBTEvent event = new BBTEvent();
			event.setEventType(BBTEvent.EventType.getMsgNum);
			org.greenrobot.eventbus.EventBus.getDefault().post(event);
		}
		// Only report going to background when the activity was not finished
		if (!finished && !isForeground)
		{
			onAppInBackground();
		}
	}

	/**
	 * Empty hook for subclasses to override. onStop calls it only when the app has gone to the
	 * background and this activity was not finished.
	 */
	public void onAppInBackground() {

	}

	/**
	 * Walks the running processes looking for one whose name equals the package name and whose
	 * importance is foreground. A null list from the system counts as not foreground. A process
	 * named with a suffix, such as package:remote, never matches because the comparison is exact.
	 */
	public boolean isAppInForeground()
	{
		ActivityManager activityManager = (ActivityManager)getApplicationContext()
				.getSystemService(ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
				return true;
		}
		return false;
	}

	@Override
    protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Pushes this class name onto the page router; finish() pops the same name, so the two
		// calls pair up per activity.
		PageRouter.getInstance().push(this.getClass().getName());
    }

	@Override
    public void finish()
	{
		super.finish();
		PageRouter.getInstance().pop(this.getClass().getName());
		// Set after the router pop so that the onStop that follows finishing does not call
		// onAppInBackground.
		finished = true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    // Only the initial press is checked, so a drag that starts inside the field and ends
	    // outside it keeps the keyboard open.
	    if(ev.getAction() == MotionEvent.ACTION_DOWN) {
	        View v = getCurrentFocus();
	        if (isTouchOutsideEditText(v, ev)) {
	        	// v cannot be null here, because isTouchOutsideEditText returns true only for a
	        	// non-null EditText.
	        	hideKeyboard(v.getWindowToken());
	        }
	    }
	    // The touch always continues to normal dispatch; hiding the keyboard does not consume it.
	    return super.dispatchTouchEvent( ev );
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch falls outside its
	 * window-relative bounds. Any other focused view, or no focus at all, gives false.
	 */
	private boolean isTouchOutsideEditText(View v, MotionEvent ev)
	{
		boolean isTouchOutsideEditText = false;
		if (v != null && (v instanceof EditText))
        {
            int location[] = new int[2];
            // Example: a field at window position (20,100) sized 300x50 spans x 20–320 and y
            // 100–150.
            v.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            // The comparisons are strict, so a touch exactly on an edge, such as x == 20, counts
            // as outside and hides the keyboard.
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom)
            {
                isTouchOutsideEditText =  false;
            }
            else
            {
            	isTouchOutsideEditText = true;
            }
        }
		return isTouchOutsideEditText;
	}

	private void hideKeyboard(IBinder token)
	{
		// A view that is not attached to a window gives a null token; in that case nothing is
		// hidden.
		if (token != null)
        {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;
		// DPAD center and enter keys are consumed here
	    switch (event.getKeyCode()) {
	        case KeyEvent.KEYCODE_DPAD_CENTER:
	        case KeyEvent.KEYCODE_ENTER:
	            // Returned as handled without calling super, so no view, including a focused
	            // EditText, receives these keys from this activity.
	            handled = true;
	            break;
	        default:
	            handled = super.dispatchKeyEvent(event);
	            break;
	    }
	    return handled;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code and grant results are passed on; the permission names are not.
        MainPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
	}

	/**
	 * These bodies are empty and are the entry points BaseActivityPermissions calls once the whole
	 * permission group is held. Subclasses override them to do the work that needs the permission.
	 */
	@NeedsPermission(Manifest.permission.CAMERA)
    public void requestCameraPermission()
    {

    }

	@NeedsPermission({Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS})
    public void requestContactsPermission()
	{

	}

    @NeedsPermission(Manifest.permission.READ_PHONE_STATE)
    public void requestPhoneStatePermission()
    {

    }

    @NeedsPermission(Manifest.permission.GET_ACCOUNTS)
    public void requestAccountsPermission()
    {

    }

    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void requestStoragePermission()
    {

    }

    /**
     * Each rationale handler gets a request whose proceed and cancel are wired to the dialog's
     * buttons.
     */
    @OnShowRationale(Manifest.permission.CAMERA)
    public void showCameraRationale(final PermissionRequest request)
    {
    	showRationaleDialog(R.string.bbt_permission_read_camera_rationale, request);
    }

    @OnShowRationale({Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS})
	public void showContactsRationale(PermissionRequest request)
	{
		showRationaleDialog(R.string.bbt_permission_read_contacts_rationale, request);
	}

    @OnShowRationale(Manifest.permission.READ_PHONE_STATE)
    public void showPhoneStateRationale(final PermissionRequest request)
    {
    	showRationaleDialog(R.string.bbt_permission_read_phone_state_rationale, request);
    }

    @OnShowRationale(Manifest.permission.GET_ACCOUNTS)
    public void showAccountsRationale(final PermissionRequest request)
    {
    	showRationaleDialog(R.string.bbt_permission_read_umeng_right_rationale, request);
    }

    @OnShowRationale({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void showStorageRationale(final PermissionRequest request)
    {
    	showRationaleDialog(R.string.bbt_permission_read_read_write_ext_storage_rationale, request);
    }

    /**
     * Camera, phone state and accounts use the same message whether denied or set to never ask
     * again. Contacts and storage have no denied or never-ask-again handlers.
     */
    @OnPermissionDenied(Manifest.permission.CAMERA)
    public void onCameraDenied()
    {
    	showPermissionDeniedDialog(R.string.bbt_string_no_camera_right);
    }

    @OnPermissionDenied(Manifest.permission.READ_PHONE_STATE)
    public void onPhoneStateDenied()
    {
    	showPermissionDeniedDialog(R.string.bbt_string_no_read_phone_right);
    }

    @OnPermissionDenied(Manifest.permission.GET_ACCOUNTS)
    public void onAccountsDenied()
    {
    	showPermissionDeniedDialog(R.string.bbt_string_no_umeng_right);
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    public void onCameraNeverAskAgain()
    {
    	showPermissionDeniedDialog(R.string.bbt_string_no_camera_right);
    }

    @OnNeverAskAgain(Manifest.permission.READ_PHONE_STATE)
    public void onPhoneStateNeverAskAgain()
    {
    	showPermissionDeniedDialog(R.string.bbt_string_no_read_phone_right);
    }

    @OnNeverAskAgain(Manifest.permission.GET_ACCOUNTS)
    public void onAccountsNeverAskAgain()
    {
    	showPermissionDeniedDialog(R.string.bbt_string_no_umeng_right);
    }

    /**
     * Not cancelable, so the user must pick a button. Allow calls request.proceed, which asks the
     * system again; deny calls request.cancel.
     */
    private void showRationaleDialog(@StringRes int messageResId, final PermissionRequest request)
    {
    	new android.support.v7.app.AlertDialog.Builder(this)
                .setPositiveButton(R.string.bbt_permission_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which)
                    {
                        request.proceed();
                    }
                })
                .setNegativeButton(R.string.bbt_permission_deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which)
                    {
                        request.cancel();
                    }
                })
                .setCancelable(false)
                .setMessage(messageResId)
                .show();
    }

    /**
     * The message is the permission-specific text, a newline, and then the shared help text. Quit
     * finishes this activity; the settings button opens the app's details page so the permission
     * can be granted there.
     */
    private void showPermissionDeniedDialog(@StringRes int messageResId)
    {
    	android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
    	builder.setTitle(R.string.bbt_help);
    	String message = getResources().getString(messageResId) + "\n" +
                getResources().getString(R.string.bbt_string_help_text);
    	builder.setMessage(message);
    	builder.setNegativeButton(R.string.bbt_quit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				BaseActivity.this.finish();
			}
    	});
    	builder.setPositiveButton(R.string.bbt_settings, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				openAppSettings();
			}
    	});
    	builder.show();
    }

    private void openAppSettings()
    {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The result is "package:" followed by the running app's package name, which is the form
        // the app-details settings action expects.
        intent.setData(Uri.parse(PACKAGE_PREFIX + getPackageName()));
        startActivity(intent);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
