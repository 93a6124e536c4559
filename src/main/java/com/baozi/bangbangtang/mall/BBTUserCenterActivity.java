/*
 * Runs a user's own page inside the base web screen and answers three of its callbacks: making a
 * new album box, posting a look, and filling the action bar title. Making a box sends a user with
 * no access token to the login screen; otherwise it opens the album screen and reloads the page
 * when that returns RESULT_OK. Posting a look opens a two-item context menu. The gallery item asks
 * for storage permission and opens the photo selector. The camera item asks for camera permission
 * and starts a capture into a new MediaStore entry. Picked or captured images are passed from
 * onActivityResult to BBTPhotoCameraActivity under the "imageuri" extra.
 */
package com.baozi.bangbangtang.mall;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.MainPermissions;
import com.baozi.bangbangtang.common.JsonHelper;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.common.view.BBTPhotoSelectorActivity;
import com.baozi.bangbangtang.login.BBTLoginActivity;
import com.baozi.bangbangtang.post.BBTPhotoCameraActivity;
import com.baozi.bangbangtang.usercenter.UserTitleView;
import com.baozi.bangbangtang.web.BBTWebViewActivity;

import java.util.Map;

import permissions.dispatcher.NeedsPermission;

public class BBTUserCenterActivity extends BBTWebViewActivity {

    /**
     * Set by startCameraCapture to the MediaStore entry the camera app writes into, and read when
     * the capture result arrives; it stays null until a capture has been started.
     */
    private Uri cameraImageUri;
    private enum ContextMenuType {
        ContextMenu_Post,
    }
    /**
     * Set before showContextMenu so onCreateContextMenu knows which items to add; it is null until
     * postLook runs, and then no items are added.
     */
    private BBTUserCenterActivity.ContextMenuType contextMenuType;
    private static final int albumRequestCode = 100;
    public static int galleryRequestCode = 101;
    public static int cameraRequestCode = 102;

    @Override
    public void postLook() {
        contextMenuType = ContextMenuType.ContextMenu_Post;
        showContextMenu(webLayout);
    }

    @Override
    public void onUrlIntercepted(String url) {
    }

    @Override
    public void createItemBox() {
        // A null token and an empty token both count as signed out, so either one opens the login
        // screen instead of the album screen.
        if (SettingsStore.getInstance().getAccessToken() == null || SettingsStore.getInstance().getAccessToken().length() <= 0) {
            BBTLoginActivity.start(this);

        } else {
            Intent intent = new Intent(this, BBTAddToAlbumActivity.class);
            intent.putExtra(BBTAddToAlbumActivity.EXTRA_ONLY_CREATE, true);
            startActivityForResult(intent, albumRequestCode);
            overridePendingTransition(R.anim.activity_riseup, R.anim.activity_riseup_exit);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == albumRequestCode) {
            if (resultCode == RESULT_OK) {
                reloadWebView();
            }
        } else if (requestCode == galleryRequestCode && data != null) {
            // The chosen image arrives as a string under "single_choice_image" and is passed on
            // under "imageuri"; request code 10 has no branch in this method, so that screen's
            // result is not acted on here.
            if (resultCode == RESULT_OK) {
                String imageUri = data.getStringExtra("single_choice_image");
                Intent intent = new Intent(this, BBTPhotoCameraActivity.class);
                intent.putExtra("imageuri", imageUri);
                startActivityForResult(intent, 10);
            }
        } else if (requestCode == cameraRequestCode) {
            // The stored cameraImageUri locates the photo, not the returned intent, because
            // EXTRA_OUTPUT told the camera app where to write it.
            if (resultCode == RESULT_OK && cameraImageUri != null) {
                Intent intent = new Intent(this, BBTPhotoCameraActivity.class);
                intent.putExtra("imageuri", cameraImageUri);
                startActivityForResult(intent, 10);
            }
        }
    }

    /**
     * Registering only around openContextMenu opens the menu now without leaving the view with a
     * long-press context menu afterwards.
     */
    private void showContextMenu(View view) {
        registerForContextMenu(view);
        openContextMenu(view);
        unregisterForContextMenu(view);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (contextMenuType == ContextMenuType.ContextMenu_Post) {
            // Ids 0 (gallery) and 1 (camera) in group 0 are what onContextItemSelected branches
            // on; any group-0 id other than 0 takes the camera path there.
            menu.add(0, 0, 0, getResources().getString(R.string.text_post_gallery));
            menu.add(0, 1, 0, getResources().getString(R.string.text_post_camera));
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == 0) {
            if (item.getItemId() == 0) {
                MainPermissions.requestStoragePermission(this);
            } else {
                MainPermissions.requestCameraPermission(this);
            }
        }
        return super.onContextItemSelected(item);
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    @Override
    public void requestCameraPermission() {
        super.requestCameraPermission();
        startCameraCapture();
    }

    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    @Override
    public void requestStoragePermission() {
        super.requestStoragePermission();
        openPhotoSelector();
    }

    private void openPhotoSelector() {
        BBTPhotoSelectorActivity.start(this, 1100);
    }

    private void startCameraCapture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ContentValues values = new ContentValues(3);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // An empty JPEG row is inserted first so its content URI can be given to the camera app as
        // EXTRA_OUTPUT, and the full-size photo lands in that entry.
        cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        startActivityForResult(intent, cameraRequestCode);
    }

    @Override
    public void setUserCenterTitle(String json) {
        UserTitleView userInfoView = new UserTitleView(this);
        Map<String, String> info = JsonHelper.parseToStringMap(json);
        // If parsing gives null, the title view is still installed, only without name, age or
        // gender.
        if (info != null) {
            userInfoView.setUserName(info.get("nick"));
            userInfoView.setAge(info.get("age"));
            userInfoView.setGender(info.get("gender"));
        }
        actionBar.setTopCustomView(userInfoView);
    }
}
