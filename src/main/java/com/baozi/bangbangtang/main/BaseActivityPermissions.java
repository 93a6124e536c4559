/*
 * Drives the runtime-permission flow for BaseActivity in five groups: camera, contacts, phone
 * state, accounts and storage. Each check method calls the activity's needs-permission method when
 * every permission in the group is held. It shows the rationale with a request object when the
 * system says to, and otherwise asks the system directly with the group's request code.
 * handlePermissionResult maps the code back to its group and calls the activity's
 * needs-permission, never-ask-again or denied method. The request objects hold the activity
 * weakly, so an outliving dialog does nothing once it is gone.
 */
package com.baozi.bangbangtang.main;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class BaseActivityPermissions
{
	private BaseActivityPermissions() { }

	/**
	 * handlePermissionResult switches on these codes, so each must stay distinct and be sent
	 * together with its own group's array.
	 */
	private static final int REQUEST_CAMERA = 0;
	private static final int REQUEST_CONTACTS = 1;
	private static final int REQUEST_PHONE_STATE = 2;
	private static final int REQUEST_ACCOUNTS = 3;
	private static final int REQUEST_STORAGE = 4;

	/**
	 * Each array is checked as a whole: hasSelfPermissions needs every entry granted, so contacts
	 * counts as held only when both read and write are granted.
	 */
	private static final String[] CAMERA_PERMISSIONS = new String[] { Manifest.permission.CAMERA };
	private static final String[] CONTACTS_PERMISSIONS =
        new String[] { Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS };
    private static final String[] PHONE_STATE_PERMISSIONS =
        new String[] { Manifest.permission.READ_PHONE_STATE };
    private static final String[] ACCOUNTS_PERMISSIONS =
        new String[] { Manifest.permission.GET_ACCOUNTS };
    private static final String[] STORAGE_PERMISSIONS = new String[] {
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

    /**
     * Example: on the first call with camera not granted, the rationale flag is normally false, so
     * the system dialog opens with code 0. After one plain refusal the flag turns true, and the
     * rationale branch runs instead.
     */
    static void checkCameraPermission(BaseActivity target)
    {
		if (PermissionUtils.hasSelfPermissions(target, CAMERA_PERMISSIONS))
		{
			target.requestCameraPermission();
		}
		else if (PermissionUtils.shouldShowRequestPermissionRationale(target, CAMERA_PERMISSIONS))
		{
			target.showCameraRationale(new CameraPermissionRequest(target));
		}
		else
		{
			ActivityCompat.requestPermissions(target,
                CAMERA_PERMISSIONS, REQUEST_CAMERA);
		}
    }

    /**
     * Same three-way flow as camera, applied to the contacts pair.
     */
    static void checkContactsPermission(BaseActivity target)
    {
		if (PermissionUtils.hasSelfPermissions(target, CONTACTS_PERMISSIONS))
		{
			target.requestContactsPermission();
		}
		else if (PermissionUtils.shouldShowRequestPermissionRationale(target,
                CONTACTS_PERMISSIONS))
		{
			target.showContactsRationale(new ContactsPermissionRequest(target));
		}
		else
		{
			ActivityCompat.requestPermissions(target,
                CONTACTS_PERMISSIONS, REQUEST_CONTACTS);
		}
    }

    static void checkPhoneStatePermission(BaseActivity target)
    {
    	if (PermissionUtils.hasSelfPermissions(target, PHONE_STATE_PERMISSIONS))
    	{
    		target.requestPhoneStatePermission();
    	}
    	else if (PermissionUtils.shouldShowRequestPermissionRationale(target,
                PHONE_STATE_PERMISSIONS))
    	{
    		target.showPhoneStateRationale(new PhoneStatePermissionRequest(target));
    	}
    	else
    	{
    		ActivityCompat.requestPermissions(target,
                PHONE_STATE_PERMISSIONS, REQUEST_PHONE_STATE);
    	}
    }

    static void checkAccountsPermission(BaseActivity target)
    {
    	if (PermissionUtils.hasSelfPermissions(target, ACCOUNTS_PERMISSIONS))
    	{
    		target.requestAccountsPermission();
    	}
    	else if (PermissionUtils.shouldShowRequestPermissionRationale(target,
                ACCOUNTS_PERMISSIONS))
    	{
    		target.showAccountsRationale(new AccountsPermissionRequest(target));
    	}
    	else
    	{
    		ActivityCompat.requestPermissions(target,
                ACCOUNTS_PERMISSIONS, REQUEST_ACCOUNTS);
    	}
    }

    /**
     * Same three-way flow for the read and write storage pair.
     */
    static void checkStoragePermission(BaseActivity target)
    {
    	if (PermissionUtils.hasSelfPermissions(target, STORAGE_PERMISSIONS))
    	{
    		target.requestStoragePermission();
    	}
    	else if (PermissionUtils.shouldShowRequestPermissionRationale(target,
                STORAGE_PERMISSIONS))
    	{
    		target.showStorageRationale(new StoragePermissionRequest(target));
    	}
    	else
    	{
    		ActivityCompat.requestPermissions(target, STORAGE_PERMISSIONS, REQUEST_STORAGE);
    	}
    }

    /**
     * Unknown request codes match no case and do nothing.
     */
    static void handlePermissionResult(BaseActivity target, int requestCode, int[] grantResults)
    {
    	switch (requestCode)
    	{
    		case REQUEST_CAMERA:
    		{
    			// Below target SDK 23, grantResults is not consulted. The current permission state
    			// is checked instead, and a missing permission counts as denied.
    			if ((PermissionUtils.getTargetSdkVersion(target) < 23) &&
                    (!PermissionUtils.hasSelfPermissions(target, CAMERA_PERMISSIONS)))
    			{
    				target.onCameraDenied();
    				break;
    			}

    			// verifyPermissions treats the result as granted only if every entry in
    			// grantResults is granted.
    			if (PermissionUtils.verifyPermissions(grantResults))
                {
                    target.requestCameraPermission();
                }
                else if (!PermissionUtils.shouldShowRequestPermissionRationale(target,
                    CAMERA_PERMISSIONS))
                {
                    target.onCameraNeverAskAgain();
                }
                else
                {
                    target.onCameraDenied();
                }
    			break;
    		}
    		case REQUEST_CONTACTS:
    		{
    			// Contacts has no denial handler, so a refusal or missing permission ends here
    			// without any callback.
    			if ((PermissionUtils.getTargetSdkVersion(target) < 23) &&
                    (!PermissionUtils.hasSelfPermissions(target, CONTACTS_PERMISSIONS)))
    			{
    				break;
    			}

    			if (PermissionUtils.verifyPermissions(grantResults))
                {
                    target.requestContactsPermission();
                }
    			break;
    		}
    		case REQUEST_PHONE_STATE:
    		{
    			if ((PermissionUtils.getTargetSdkVersion(target) < 23)&&
                    (!PermissionUtils.hasSelfPermissions(target, PHONE_STATE_PERMISSIONS)))
    			{
    				target.onPhoneStateDenied();
    				break;
    			}

    			if (PermissionUtils.verifyPermissions(grantResults))
    			{
    				target.requestPhoneStatePermission();
    			}
    			else if (!PermissionUtils.shouldShowRequestPermissionRationale(target,
                    PHONE_STATE_PERMISSIONS))
    			{
    				target.onPhoneStateNeverAskAgain();
    			}
    			else
    			{
    				target.onPhoneStateDenied();
    			}
    			break;
    		}
    		case REQUEST_ACCOUNTS:
    		{
    			if ((PermissionUtils.getTargetSdkVersion(target) < 23) &&
                    (!PermissionUtils.hasSelfPermissions(target, ACCOUNTS_PERMISSIONS)))
    			{
    				target.onAccountsDenied();
    				break;
    			}

    			if (PermissionUtils.verifyPermissions(grantResults))
    			{
    				target.requestAccountsPermission();
    			}
    			else if (!PermissionUtils.shouldShowRequestPermissionRationale(target,
                    ACCOUNTS_PERMISSIONS))
    			{
    				target.onAccountsNeverAskAgain();
    			}
    			else
    			{
    				target.onAccountsDenied();
    			}
    			break;
    		}
    		case REQUEST_STORAGE:
    		{
    			// Storage has no denial handler either; only a full grant calls the activity.
    			if ((PermissionUtils.getTargetSdkVersion(target) < 23) &&
                    (!PermissionUtils.hasSelfPermissions(target, STORAGE_PERMISSIONS)))
    			{
    				break;
    			}

    			if (PermissionUtils.verifyPermissions(grantResults))
    			{
    				target.requestStoragePermission();
    			}
    			break;
    		}
    	}
    }

    /**
     * Passed to the rationale dialog. proceed re-asks the system with REQUEST_CAMERA, so the
     * answer comes back under the camera case of handlePermissionResult.
     */
    private static final class CameraPermissionRequest implements PermissionRequest
    {
    	/**
    	 * Held weakly so a dialog kept alive after the activity is gone does not retain it. A
    	 * cleared reference turns both proceed and cancel into no-ops.
    	 */
    	private final WeakReference<BaseActivity> activityRef;

    	private CameraPermissionRequest(BaseActivity activity)
    	{
    		activityRef = new WeakReference<BaseActivity>(activity);
    	}

    	@Override
    	public void proceed()
    	{
    		BaseActivity activity = activityRef.get();
    		if (activity == null) return;
    		ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, REQUEST_CAMERA);
    	}

    	@Override
    	public void cancel()
    	{
    		BaseActivity activity = activityRef.get();
    		if (activity == null) return;
    		// Declining the rationale is treated the same as a system denial.
    		activity.onCameraDenied();
    	}
    }

    private static final class ContactsPermissionRequest implements PermissionRequest
    {
    	private final WeakReference<BaseActivity> activityRef;

    	private ContactsPermissionRequest(BaseActivity activity)
    	{
    		activityRef = new WeakReference<BaseActivity>(activity);
    	}

    	@Override
    	public void proceed()
    	{
    		BaseActivity activity = activityRef.get();
    		if (activity == null) return;
    		ActivityCompat.requestPermissions(activity, CONTACTS_PERMISSIONS, REQUEST_CONTACTS);
    	}

    	/**
    	 * Declining the contacts rationale triggers nothing further.
    	 */
    	@Override
    	public void cancel()
    	{

    	}
    }

    private static final class PhoneStatePermissionRequest implements PermissionRequest
    {
    	private final WeakReference<BaseActivity> activityRef;

    	private PhoneStatePermissionRequest(BaseActivity activity)
    	{
    		activityRef = new WeakReference<BaseActivity>(activity);
    	}

    	@Override
    	public void proceed()
    	{
    		BaseActivity activity = activityRef.get();
    		if (activity == null) return;
    		ActivityCompat.requestPermissions(activity,
                PHONE_STATE_PERMISSIONS, REQUEST_PHONE_STATE);
    	}

    	@Override
    	public void cancel()
    	{
    		BaseActivity activity = activityRef.get();
    		if (activity == null) return;
    		activity.onPhoneStateDenied();
    	}
    }

    private static final class AccountsPermissionRequest implements PermissionRequest
    {
    	private final WeakReference<BaseActivity> activityRef;

    	private AccountsPermissionRequest(BaseActivity activity)
    	{
    		activityRef = new WeakReference<BaseActivity>(activity);
    	}

    	@Override
    	public void proceed()
    	{
    		BaseActivity activity = activityRef.get();
    		if (activity == null) return;
    		ActivityCompat.requestPermissions(activity, ACCOUNTS_PERMISSIONS, REQUEST_ACCOUNTS);
    	}

    	@Override
    	public void cancel()
    	{
    		BaseActivity activity = activityRef.get();
    		if (activity == null) return;
    		activity.onAccountsDenied();
    	}
    }

    private static final class StoragePermissionRequest implements PermissionRequest
    {
    	private final WeakReference<BaseActivity> activityRef;

    	private StoragePermissionRequest(BaseActivity activity)
    	{
    		activityRef = new WeakReference<BaseActivity>(activity);
    	}

    	@Override
    	public void proceed()
    	{
    		BaseActivity activity = activityRef.get();
    		if (activity == null)
    			return;
    		ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, REQUEST_STORAGE);
    	}

    	/**
    	 * Declining the storage rationale triggers nothing further.
    	 */
    	@Override
    	public void cancel()
    	{

    	}
    }
}
