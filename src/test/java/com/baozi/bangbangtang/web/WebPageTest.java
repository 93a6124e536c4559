package com.baozi.bangbangtang.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.cart.BBTCartActivity;
import com.baozi.bangbangtang.util.ApiUrls;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job J52: an in-app web page, its cookies and the JS-bridge handlers it registers. */
public class WebPageTest extends AppTest {

    /** What the page's bridge script does: a message to a native handler through a jsbridge:// URL. */
    public static void callFromPage(WebView web, String handler, String data, String callbackId) throws Exception {
        JSONObject m = new JSONObject().put("handlerName", handler).put("data", data);
        if (callbackId != null) {
            m.put("callbackId", callbackId);
        }
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jsbridge://message/" + Uri.encode(m.toString()));
    }

    @Test
    public void pageLoadsWithSessionAndBridgeHandlersWork() throws Exception {
        signIn("13800000001");
        String url = ApiUrls.getBaseUrl() + "/m/uiforum/activity?id=10";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BBTWebViewActivity.class)
                .putExtra(BBTWebViewActivity.URL_KEY, url);
        BBTWebViewActivity page = launch(BBTWebViewActivity.class, intent);
        WebView web = (WebView) page.findViewById(R.id.bbt_webview_mainweb);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(url + "&isapp=android"));
        assertTrue(CookieManager.getInstance().getCookie(ApiUrls.getBaseUrl()).contains("AT="));

        callFromPage(web, "getuserid", null, "cb_1");
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"responseId\":\"cb_1\",\"responseData\":\"1\""));

        callFromPage(web, "showsharebtn", "{}", null);
        assertEquals(View.VISIBLE, page.findViewById(R.id.bbt_actionbar_right_btn1).getVisibility());

        callFromPage(web, "bbtopen", "{\"vc\":\"cartvc\"}", null);
        assertEquals(BBTCartActivity.class.getName(), nextStarted(page).getComponent().getClassName());
    }
}
