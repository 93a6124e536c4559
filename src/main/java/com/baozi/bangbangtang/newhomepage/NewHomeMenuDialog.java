/*
 * Bottom-aligned, full-width menu dialog for an item on the new home page; depending on data set
 * beforehand, it offers follow or unfollow, share, report, delete and cancel. setMenuData stores
 * the user name, menu type, share payload, target id and position. show then picks which buttons
 * are visible and binds their actions, and each action reports back through MenuListener after
 * dismissing the dialog. Buttons are looked up in onCreate, which Dialog runs during the first
 * show, so show must call super.show() before it touches them.
 */
package com.baozi.bangbangtang.newhomepage;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.model.ShareData;

public class NewHomeMenuDialog extends Dialog {
    private Context context;

    private TextView cancelButton;
    private TextView followButton;
    private TextView shareButton;
    private TextView reportButton;
    private TextView deleteButton;

    private MenuListener listener;
    private ShareData shareData;
    private String userName;
    private int menuType;
    private String targetId;
    private int position;

    public NewHomeMenuDialog(@NonNull Context context) {
        this(context, R.style.quick_option_dialog);
    }

    public NewHomeMenuDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The layout is inflated with no parent and becomes the dialog's content. The no-title
        // feature has to be requested before setContentView, because Android rejects it
        // afterwards.
        View alertDialogView = layoutInflater.inflate(R.layout.menu_new_home_page, null);

        // 无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 设置内容
        this.setContentView(alertDialogView);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window is pinned to the bottom and stretched to the display's full width, overriding
        // the width from the theme.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        lp.width = d.getWidth();
        dialogWindow.setAttributes(lp);

        // Buttons are found here rather than in initView, so their fields stay null until the
        // first show has created the dialog.
        initButtons();
    }

    private void initButtons() {
        cancelButton = (TextView) findViewById(R.id.bbt_new_home_page_menu_cancel_btn);
        cancelButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                dismiss();
            }
        });
        followButton = (TextView) findViewById(R.id.bbt_new_home_page_menu_follow_btn);
        shareButton = (TextView) findViewById(R.id.bbt_new_home_page_menu_share_btn);

        reportButton = (TextView) findViewById(R.id.bbt_new_home_page_menu_report_btn);
        // Reporting only shows a confirmation toast and closes the dialog; no listener is called.
        reportButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Toast.makeText(context, "举报成功", Toast.LENGTH_SHORT).show();
                dismiss();
            }
        });

        deleteButton = (TextView) findViewById(R.id.bbt_new_home_page_menu_delete_btn);
        deleteButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Without a listener, a delete tap does nothing, not even close the dialog. With
                // one, the dialog closes before onDelete receives the stored targetId and
                // position.
                if (listener != null) {
                    dismiss();
                    listener.onDelete(targetId, position);
                }
            }
        });
    }

    public void setListener(MenuListener listener) {
        this.listener = listener;
    }

    /**
     * Values are only stored here; call this before show, which reads them to choose and bind the
     * buttons.
     */
    public void setMenuData(String userName, int menuType, ShareData shareData, String targetId, int position ) {
        this.userName = userName;
        this.shareData = shareData;
        this.menuType = menuType;
        this.targetId = targetId;
        this.position = position;
    }

    @Override
    public void show() {
        // super.show() comes first because on the first show it runs onCreate, which looks up the
        // button fields used below.
        super.show();

        // Type 1 offers unfollow and report, type 4 offers delete only, and any other value offers
        // follow and report. The follow button's listener is replaced on each show, so it matches
        // the current mode.
        switch (menuType) {
            case 1: // 已关注的用户
                followButton.setText("取消关注");
                followButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.GONE);
                followButton.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        dismiss();
                        if (listener != null) {
                            listener.onUnfollow(userName);
                        }
                    }
                });
                reportButton.setVisibility(View.VISIBLE);
                break;

            case 4: // 自己的内容
                followButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.VISIBLE);
                reportButton.setVisibility(View.GONE);
                break;

            default:
                followButton.setText("关注");
                followButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.GONE);
                followButton.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        dismiss();
                        if (listener != null) {
                            listener.onFollow(userName);
                        }
                    }
                });
                reportButton.setVisibility(View.VISIBLE);
                break;
        }

        // With null shareData, the share button is hidden.
        shareButton.setVisibility(shareData != null ? View.VISIBLE : View.GONE);
        // The share click reads the shareData field at tap time, so it sends whatever setMenuData
        // last stored.
        if (shareData != null) {
            shareButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onShare(shareData);
                    }
                }
            });
        }


    }

    /**
     * Callbacks for the menu actions; each one is called after the dialog has been dismissed.
     */
    public interface MenuListener {
        void onFollow(String userName);
        void onUnfollow(String userName);
        void onShare(ShareData shareData);
        void onDelete(String targetId, int position);
    }
}
