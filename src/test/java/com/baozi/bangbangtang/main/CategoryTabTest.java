/*
 * Opens the main screen's third tab and waits for its web view to load a URL that starts with
 * ApiUrls' mobile find-goods URL. It then taps a link in that page through WebPageTest.tapLink and
 * expects BBTSellItemListActivity to start. Tapping the top area of the tab's action bar must
 * start BBTSearchSugActivity.
 */
package com.baozi.bangbangtang.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.mall.BBTSellItemListActivity;
import com.baozi.bangbangtang.mall.search.BBTSearchSugActivity;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.web.WebPageTest;
import org.junit.Test;

/** The category tab, a web page whose links open screens. */
public class CategoryTabTest extends AppTest {

    @Test
    public void categoryPageLoadsAndItsLinksOpenScreens() throws Exception {
        BBTMainActivity main = launch(BBTMainActivity.class);
        run(500);
        tap(main.findViewById(R.id.bbt_tab_main_3));
        // The tab's web view is only found after the tap, so the test waits for it.
        waitFor(() -> main.findViewById(R.id.bbt_assortment_webview) != null);
        WebView web = (WebView) main.findViewById(R.id.bbt_assortment_webview).findViewById(R.id.bbt_webview_mainweb);
        // getLastLoadedUrl stays null until the page has called loadUrl.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(ApiUrls.getMobileFindGoodsUrl()));

        WebPageTest.tapLink(web, "T恤");
        Intent next = nextStarted(main);
        assertEquals(BBTSellItemListActivity.class.getName(), next.getComponent().getClassName());

        tap(main.findViewById(R.id.bbt_actionbar_assortment).findViewById(R.id.bbt_actionbar_layout_top));
        // Lets 300 ms pass so the search screen's start has happened before the next started
        // intent is read.
        run(300);
        assertEquals(BBTSearchSugActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }
}
