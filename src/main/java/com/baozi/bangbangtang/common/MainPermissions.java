/*
 * Runs Android runtime-permission requests for five groups (camera, contacts, phone state,
 * accounts and storage) on behalf of a BaseActivity. Each requestXPermission method does one of
 * three things: calls the activity's method of the same name when the group is already held, hands
 * the activity a PermissionRequest for showing a rationale, or asks the system. The system's
 * answer is expected in onRequestPermissionsResult, which maps the request code back to its group
 * and reports grant, denial or never-ask-again to the activity. The request codes link each
 * request to its result, so every group's code must stay distinct and be used on both sides.
 */
package com.baozi.bangbangtang.common;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import com.baozi.bangbangtang.main.BaseActivity;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * The Class MainPermissions.
 */
public final class MainPermissions {

  /** The Constant CAMERA_REQUEST_CODE. */
  private static final int CAMERA_REQUEST_CODE = 0;

  /** The Constant CONTACTS_REQUEST_CODE. */
  private static final int CONTACTS_REQUEST_CODE = 1;

  /** The Constant PHONE_STATE_REQUEST_CODE. */
  private static final int PHONE_STATE_REQUEST_CODE = 2;

  /** The Constant ACCOUNTS_REQUEST_CODE. */
  private static final int ACCOUNTS_REQUEST_CODE = 3;

  /** The Constant STORAGE_REQUEST_CODE. */
  private static final int STORAGE_REQUEST_CODE = 4;

  /** The Constant CAMERA_PERMISSIONS. */
  private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};

  /** The Constant CONTACTS_PERMISSIONS. */
  private static final String[] CONTACTS_PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,};

  /** The Constant PHONE_STATE_PERMISSIONS. */
  private static final String[] PHONE_STATE_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,};

  /** The Constant ACCOUNTS_PERMISSIONS. */
  private static final String[] ACCOUNTS_PERMISSIONS = {Manifest.permission.GET_ACCOUNTS,};

  /** The Constant STORAGE_PERMISSIONS. */
  private static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
      Manifest.permission.WRITE_EXTERNAL_STORAGE};

  /**
   * Instantiates a new main permissions.
   */
  private MainPermissions() {
  }

  /**
   * Request camera permission.
   *
   * @param target the target
   */
  public static void requestCameraPermission(BaseActivity target) {
    // When the whole CAMERA_PERMISSIONS array is already held, the activity's own
    // requestCameraPermission runs at once with no dialog, and no result callback follows.
    if (PermissionUtils.hasSelfPermissions(target, CAMERA_PERMISSIONS)) {
      target.requestCameraPermission();
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, CAMERA_PERMISSIONS)) {
      target.showCameraRationale(new CameraPermissionRequest(target));
    } else {
      // The permission is neither held nor due a rationale, so the system dialog is shown; its
      // answer comes back tagged with CAMERA_REQUEST_CODE (0).
      ActivityCompat.requestPermissions(target, CAMERA_PERMISSIONS, CAMERA_REQUEST_CODE);
    }
  }

  /**
   * Request contacts permission.
   *
   * @param target the target
   */
  public static void requestContactsPermission(BaseActivity target) {
    // This is the same three-way choice as for the camera. Both READ_CONTACTS and WRITE_CONTACTS
    // are checked before the activity's requestContactsPermission is called directly.
    if (PermissionUtils.hasSelfPermissions(target, CONTACTS_PERMISSIONS)) {
      target.requestContactsPermission();
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, CONTACTS_PERMISSIONS)) {
      // If the user declines this rationale, ContactsPermissionRequest.cancel runs, which reports
      // nothing back to the activity.
      target.showContactsRationale(new ContactsPermissionRequest(target));
    } else {
      ActivityCompat.requestPermissions(target, CONTACTS_PERMISSIONS, CONTACTS_REQUEST_CODE);
    }
  }

  /**
   * Request phone state permission.
   *
   * @param target the target
   */
  public static void requestPhoneStatePermission(BaseActivity target) {
    // Same three-way choice, keyed to PHONE_STATE_REQUEST_CODE (2) when the result returns.
    if (PermissionUtils.hasSelfPermissions(target, PHONE_STATE_PERMISSIONS)) {
      target.requestPhoneStatePermission();
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PHONE_STATE_PERMISSIONS)) {
      target.showPhoneStateRationale(new PhoneStatePermissionRequest(target));
    } else {
      ActivityCompat.requestPermissions(target, PHONE_STATE_PERMISSIONS, PHONE_STATE_REQUEST_CODE);
    }
  }

  /**
   * Request accounts permission.
   *
   * @param target the target
   */
  public static void requestAccountsPermission(BaseActivity target) {
    // Same three-way choice for GET_ACCOUNTS, keyed to ACCOUNTS_REQUEST_CODE (3).
    if (PermissionUtils.hasSelfPermissions(target, ACCOUNTS_PERMISSIONS)) {
      target.requestAccountsPermission();
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, ACCOUNTS_PERMISSIONS)) {
      target.showAccountsRationale(new AccountsPermissionRequest(target));
    } else {
      ActivityCompat.requestPermissions(target, ACCOUNTS_PERMISSIONS, ACCOUNTS_REQUEST_CODE);
    }
  }

  /**
   * Request storage permission.
   *
   * @param target the target
   */
  public static void requestStoragePermission(BaseActivity target) {
    // Same three-way choice; both external-storage read and write must be held to skip the dialog.
    if (PermissionUtils.hasSelfPermissions(target, STORAGE_PERMISSIONS)) {
      target.requestStoragePermission();
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, STORAGE_PERMISSIONS)) {
      target.showStorageRationale(new StoragePermissionRequest(target));
    } else {
      ActivityCompat.requestPermissions(target, STORAGE_PERMISSIONS, STORAGE_REQUEST_CODE);
    }
  }

  /**
   * On request permissions result.
   *
   * @param target the target
   * @param requestCode the request code
   * @param grantResults the grant results
   */
  public static void onRequestPermissionsResult(BaseActivity target, int requestCode, int[] grantResults) {
    // Codes outside 0–4 fall to default and are ignored, so a result from another request made by
    // the activity can be passed here without effect.
    switch (requestCode) {
      case CAMERA_REQUEST_CODE:
        // For apps targeting below SDK 23, the actual permission state is checked first. If camera
        // permission is missing, it is reported as a denial without looking at grantResults.
        if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils
          .hasSelfPermissions(target, CAMERA_PERMISSIONS)) {
          target.onCameraDenied();
          return;
        }
        // When verifyPermissions accepts the results, the activity's requestCameraPermission runs.
        // A refusal for which the system no longer offers a rationale counts as never ask again;
        // any other refusal counts as a plain denial.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.requestCameraPermission();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, CAMERA_PERMISSIONS)) {
          target.onCameraNeverAskAgain();
        } else {
          target.onCameraDenied();
        }
        break;
      // Contacts results only report success: a denial, never-ask-again, and the missing case
      // below SDK 23 all end without any callback.
      case CONTACTS_REQUEST_CODE:
        if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils
          .hasSelfPermissions(target, CONTACTS_PERMISSIONS)) {
          return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.requestContactsPermission();
        }
        break;
      // Phone state follows the camera pattern, with its own denied and never-ask-again callbacks.
      case PHONE_STATE_REQUEST_CODE:
        if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils
          .hasSelfPermissions(target, PHONE_STATE_PERMISSIONS)) {
          target.onPhoneStateDenied();
          return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.requestPhoneStatePermission();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PHONE_STATE_PERMISSIONS)) {
          target.onPhoneStateNeverAskAgain();
        } else {
          target.onPhoneStateDenied();
        }
        break;
      // Accounts also follow the camera pattern.
      case ACCOUNTS_REQUEST_CODE:
        if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils
          .hasSelfPermissions(target, ACCOUNTS_PERMISSIONS)) {
          target.onAccountsDenied();
          return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.requestAccountsPermission();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, ACCOUNTS_PERMISSIONS)) {
          target.onAccountsNeverAskAgain();
        } else {
          target.onAccountsDenied();
        }
        break;
      // Storage, like contacts, reports only success.
      case STORAGE_REQUEST_CODE:
        if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils
          .hasSelfPermissions(target, STORAGE_PERMISSIONS)) {
          return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.requestStoragePermission();
        }
        break;
      default:
        break;
    }
  }

  /**
   * The Class CameraPermissionRequest.
   */
  private static final class CameraPermissionRequest implements PermissionRequest {

    /** The activity ref. */
    private final WeakReference<BaseActivity> activityRef;

    /**
     * Instantiates a new camera permission request.
     *
     * @param target the target
     */
    private CameraPermissionRequest(BaseActivity target) {
      // The activity is held through a weak reference, so a rationale left open does not keep it
      // reachable. Once the activity is collected, proceed and cancel do nothing.
      this.activityRef = new WeakReference<BaseActivity>(target);
    }

    /* (non-Javadoc)
     * @see permissions.dispatcher.PermissionRequest#proceed()
     */
    @Override
    public void proceed() {
      // Proceeding re-issues the system request with the camera code, so its result returns
      // through onRequestPermissionsResult just like a first request.
      BaseActivity target = activityRef.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, CAMERA_PERMISSIONS, CAMERA_REQUEST_CODE);
    }

    /* (non-Javadoc)
     * @see permissions.dispatcher.PermissionRequest#cancel()
     */
    @Override
    public void cancel() {
      // Cancelling the rationale is reported as onCameraDenied, not as never ask again.
      BaseActivity target = activityRef.get();
      if (target == null) return;
      target.onCameraDenied();
    }
  }

  /**
   * The Class PhoneStatePermissionRequest.
   */
  private static final class PhoneStatePermissionRequest implements PermissionRequest {

    /** The activity ref. */
    private final WeakReference<BaseActivity> activityRef;

    /**
     * Instantiates a new phone state permission request.
     *
     * @param target the target
     */
    private PhoneStatePermissionRequest(BaseActivity target) {
      // Holds the activity weakly, as CameraPermissionRequest does.
      this.activityRef = new WeakReference<BaseActivity>(target);
    }

    /* (non-Javadoc)
     * @see permissions.dispatcher.PermissionRequest#proceed()
     */
    @Override
    public void proceed() {
      BaseActivity target = activityRef.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PHONE_STATE_PERMISSIONS, PHONE_STATE_REQUEST_CODE);
    }

    /* (non-Javadoc)
     * @see permissions.dispatcher.PermissionRequest#cancel()
     */
    @Override
    public void cancel() {
      // Declining is reported as onPhoneStateDenied, but only if the activity is still alive.
      BaseActivity target = activityRef.get();
      if (target == null) return;
      target.onPhoneStateDenied();
    }
  }

  /**
   * The Class ContactsPermissionRequest.
   */
  private static final class ContactsPermissionRequest implements PermissionRequest {

    /** The activity ref. */
    private final WeakReference<BaseActivity> activityRef;

    /**
     * Instantiates a new contacts permission request.
     *
     * @param target the target
     */
    private ContactsPermissionRequest(BaseActivity target) {
      this.activityRef = new WeakReference<BaseActivity>(target);
    }

    @Override
    public void proceed() {
      BaseActivity target = activityRef.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, CONTACTS_PERMISSIONS, CONTACTS_REQUEST_CODE);
    }

    @Override
    public void cancel() {

    }
  }

  /**
   * The Class AccountsPermissionRequest.
   */
  private static final class AccountsPermissionRequest implements PermissionRequest {

    /** The activity ref. */
    private final WeakReference<BaseActivity> activityRef;

    /**
     * Instantiates a new accounts permission request.
     *
     * @param target the target
     */
    private AccountsPermissionRequest(BaseActivity target) {
      this.activityRef = new WeakReference<BaseActivity>(target);
    }

    @Override
    public void proceed() {
      BaseActivity target = activityRef.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, ACCOUNTS_PERMISSIONS, ACCOUNTS_REQUEST_CODE);
    }

    @Override
    public void cancel() {
      // Declining is reported as onAccountsDenied, the same callback used for a denial from the
      // system dialog.
      BaseActivity target = activityRef.get();
      if (target == null) return;
      target.onAccountsDenied();
    }
  }

  /**
   * The Class StoragePermissionRequest.
   */
  private static final class StoragePermissionRequest implements PermissionRequest {

    /** The activity ref. */
    private final WeakReference<BaseActivity> activityRef;

    /**
     * Instantiates a new storage permission request.
     *
     * @param target the target
     */
    private StoragePermissionRequest(BaseActivity target) {
      this.activityRef = new WeakReference<BaseActivity>(target);
    }

    @Override
    public void proceed() {
      BaseActivity target = activityRef.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, STORAGE_PERMISSIONS, STORAGE_REQUEST_CODE);
    }

    /**
     * Declining the storage rationale has no callback, matching the result handling for
     * STORAGE_REQUEST_CODE, which also has no denial path.
     */
    @Override
    public void cancel() {

    }
  }
}
