/*
 * Handles responses coming back from WeChat. A successful non-share response whose state is
 * bbt_weixin_login is posted on EventBus as a WXLogin event carrying its code. Share results go to
 * the superclass.
 */
package com.baozi.bangbangtang.wxapi;

import com.baozi.bangbangtang.common.BBTEvent;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends WXCallbackActivity {

    @Override
    public void onResp(BaseResp resp) {
        if (!(resp instanceof SendMessageToWX.Resp)) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // 只有登陆的时候进行判断，状态为bbt_weixin_login
                if (((SendAuth.Resp) resp).state.equals("bbt_weixin_login")) {
                    String code = ((SendAuth.Resp) resp).code;
                    BBTEvent event = new BBTEvent();
                    event.setEventType(BBTEvent.EventType.WXLogin);
                    event.setMessage(code);
                    EventBus.getDefault().post(event);
                }
            }
            // Reached for every non-share response, failed ones included, so this screen closes.
            finish();
        } else {
            super.onResp(resp);
        }
    }

}
