/*
 * Receives WeChat payment results and turns them into app events and navigation. onCreate hands
 * the launching intent to the SDK, which calls onResp. A successful payment posts WXPaySucceed and
 * opens either the URI saved in PayManager or the pay-success screen. A failure or a cancel posts
 * its event and shows a dialog that offers a retry or the order list. Any screen opened for a
 * result finishes this activity when it returns, and a tap on the background layout finishes it
 * too.
 */
package com.baozi.bangbangtang.wxapi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.cart.BBTCartPaySuccessActivity;
import com.baozi.bangbangtang.common.BBTEvent;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.newusercenter.BBTOrderActivity;
import com.baozi.bangbangtang.util.PayManager;
import com.baozi.bangbangtang.web.VcRouter;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends BaseActivity implements
        IWXAPIEventHandler {

    private IWXAPI wxApi;

    /**
     * Request codes for the screens opened from onResp; onActivityResult ignores them and finishes
     * for any result.
     */
    public static int REQUEST_CODE_PAY_SUCCESS = 8;
    public static int REQUEST_CODE_ORDER = 150;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wxpay_entry);

        RelativeLayout layout = (RelativeLayout)findViewById(R.id.bbt_wxpay_layout);
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // Without this call onResp is never invoked for the intent that started the activity.
        wxApi.handleIntent(this.getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {

        // Responses of other types are ignored and leave the activity open until the background is
        // tapped.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

            dismissProgress();

            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {

                BBTEvent event = new BBTEvent();
                event.setEventType(BBTEvent.EventType.WXPaySucceed);
                EventBus.getDefault().post(event);

                // The router gets this activity as its context; the pay-success screen is used
                // only when no URI was set.
                if (PayManager.finishPayUri != null) {
                    VcRouter.routeUrl(PayManager.finishPayUri, this);
                } else {

                    Intent intent = new Intent(WXPayEntryActivity.this, BBTCartPaySuccessActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_PAY_SUCCESS);
                }

            } else if (resp.errCode == BaseResp.ErrCode.ERR_COMM || resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {

                // Only ERR_COMM and ERR_USER_CANCEL reach this branch; other error codes post
                // nothing and show no dialog.
                BBTEvent event = new BBTEvent();
                if (resp.errCode == BaseResp.ErrCode.ERR_COMM)
                    event.setEventType(BBTEvent.EventType.WXPayFailed);
                else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL)
                    event.setEventType(BBTEvent.EventType.WXPayCanceled);
                EventBus.getDefault().post(event);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.text_pay_dialog_title)).setMessage(getString(R.string.text_pay_dialog_message));
                builder.setPositiveButton(getString(R.string.text_pay_dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Retries with the wxapppay channel. The activity finishes right after
                        // starting the retry, without waiting for the callbacks, and only
                        // onPayError dismisses the progress.
                        showLoading(true);
                        PayManager.getInstance().pay("wxapppay", new PayManager.PayCallback() {

                            @Override
                            public void onPaySuccess(String result) {
                            }

                            @Override
                            public void onPayFailed() {
                            }

                            @Override
                            public void onPayError(String code, String message) {
                                dismissProgress();
                            }
                        });
                        finish();
                    }
                });
                builder.setNegativeButton(getString(R.string.text_pay_dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(WXPayEntryActivity.this, BBTOrderActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_ORDER);
                        overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);

                        // finishConfirmActivity is posted after the order screen is started; this
                        // activity itself finishes once that screen returns.
                        BBTEvent event = new BBTEvent();
                        event.setEventType(BBTEvent.EventType.finishConfirmActivity);
                        EventBus.getDefault().post(event);
                    }
                }).setCancelable(false);
                builder.show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        finish();
    }
}
