/*
 * Checks BBTWebViewActivity against the test server. The page URL gets &isapp=android appended,
 * the session cookie AT is set for the base URL, and native handlers on the bridge answer the
 * page's calls. callFromPage imitates the page script. tapLink refetches the page's HTML with the
 * session cookie, finds a link by its text and replays the tap, so the client's own link handling
 * decides where it goes.
 */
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
import com.baozi.bangbangtang.main.BBTMainActivity;
import com.baozi.bangbangtang.util.ApiUrls;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** An in-app web page, its cookies and the JS-bridge handlers it registers. */
public class WebPageTest extends AppTest {

    /** What the page's bridge script does: a message to a native handler through a jsbridge:// URL. */
    public static void callFromPage(WebView web, String handler, String data, String callbackId) throws Exception {
        JSONObject m = new JSONObject().put("handlerName", handler).put("data", data);
        if (callbackId != null) {
            m.put("callbackId", callbackId);
        }
        // Uri.encode keeps the JSON inside one URL path segment; the bridge decodes it back before
        // parsing.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jsbridge://message/" + Uri.encode(m.toString()));
    }

    /**
     * A finger on the page's link with this text, as the WebView takes it: a script navigation is
     * offered to the client with no tapped anchor, a plain anchor with the anchor hit; a navigation
     * the client lets through loads.
     */
    public static void tapLink(WebView web, String text) throws Exception {
        // Fetches the page over HTTP again, since the shadow WebView keeps only the URL it was
        // asked to load, not the HTML.
        URLConnection c = new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        c.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(ApiUrls.getBaseUrl()));
        String html = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Group 1 tells the two link forms apart, an onclick setting location.href or a plain
        // href; group 2 is the target up to the next quote. For example, <a
        // href="/m/x?a=1&amp;b=2">Go</a> gives anchor true and the URL /m/x?a=1&b=2.
        Matcher m = Pattern.compile("<a (onclick=\"location.href='|href=\")([^'\"]*)'?\">" + Pattern.quote(text) + "</a>").matcher(html);
        assertTrue(text, m.find());
        String url = m.group(2).replace("&amp;", "&");
        boolean anchor = m.group(1).startsWith("href");
        // The hit result is what a real tap would leave: a plain anchor gives SRC_ANCHOR_TYPE with
        // its URL, and a script navigation gives UNKNOWN_TYPE with none.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(
                anchor ? WebView.HitTestResult.SRC_ANCHOR_TYPE : WebView.HitTestResult.UNKNOWN_TYPE, anchor ? url : null));
        // Only a navigation the client doesn't take over is loaded, as WebView does when
        // shouldOverrideUrlLoading returns false.
        if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) {
            web.loadUrl(url);
        }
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
        // The answer comes back as script evaluated in the page, carrying the call's id cb_1 and
        // the handler's answer, 1.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"responseId\":\"cb_1\",\"responseData\":\"1\""));

        callFromPage(web, "showsharebtn", "{}", null);
        assertEquals(View.VISIBLE, page.findViewById(R.id.bbt_actionbar_right_btn1).getVisibility());

        callFromPage(web, "bbtopen", "{\"vc\":\"cartvc\"}", null);
        assertEquals(BBTCartActivity.class.getName(), nextStarted(page).getComponent().getClassName());

        tapLink(web, "去发布");
        Intent publish = nextStarted(page);
        assertEquals(BBTMainActivity.class.getName(), publish.getComponent().getClassName());
        assertTrue(publish.getBooleanExtra("show_dialog", false));
    }
}
