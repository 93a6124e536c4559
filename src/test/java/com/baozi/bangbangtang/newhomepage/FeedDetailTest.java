/*
 * Opens BBTFeedDetailActivity on the multi-look page of "ml2" and plays the web page's side by
 * calling bridge handlers through WebPageTest.callFromPage. "loadFinished" with the feed JSON
 * fills the native header with the author, and "showinputbar" reveals the native comment bar. The
 * tests check that following the author writes one follow row, that a sent comment goes back to
 * the page as JavaScript for "inputbarcallback", and that tapping the author's name starts the
 * author's page with their id.
 */
package com.baozi.bangbangtang.newhomepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.newusercenter.BBTOtherUserCenterActivity;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.web.WebPageTest;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A feed item's page, with its native author header, follow menu and comment bar. */
public class FeedDetailTest extends AppTest {

    @Test
    public void detailPageFollowsAuthorAndSendsComment() throws Exception {
        signIn("13800000001");
        // The checks below use startsWith, so the page may load this url with more appended to it.
        String url = ApiUrls.getMultiLookUrl() + "ml2";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BBTFeedDetailActivity.class).putExtra("url", url);
        BBTFeedDetailActivity page = launch(BBTFeedDetailActivity.class, intent);
        WebView web = (WebView) page.findViewById(R.id.bbt_webview_mainweb);
        // The web view must have loaded before the page's handlers are called.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(url));
        run(1200);

        // the page reports its item once loaded
        WebPageTest.callFromPage(web, "loadFinished", "{\"feedType\":9,\"data\":{\"multiLook\":{\"multiLookId\":\"ml2\","
                + "\"sender\":{\"userId\":\"3\",\"nick\":\"桃子\",\"gender\":\"girl\",\"age\":\"22\",\"verify\":\"R\",\"relation\":0}}}}", null);
        assertTrue(shows(page.actionBar, "桃子"));
        // The second right button of the action bar opens the menu dialog that holds the follow
        // button.
        page.findViewById(R.id.bbt_actionbar_right_btn2).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.bbt_new_home_page_menu_follow_btn).performClick();
        // Exactly one follow row from user 1 to user 3; the signed-in number is expected to be
        // user 1.
        waitFor(() -> server.store.where("follows", "fromUserId", "1", "toUserId", "3").size() == 1);

        WebPageTest.callFromPage(web, "showinputbar", "{}", null);
        // The comment bar is hidden until the page asks for it through "showinputbar".
        assertEquals(View.VISIBLE, page.findViewById(R.id.bbt_web_edit_layout).getVisibility());
        ((EditText) page.findViewById(R.id.bbt_web_edit_input)).setText("好看");
        page.findViewById(R.id.bbt_web_edit_button_send).performClick();
        // Sending evaluates JavaScript that passes the typed text as data to the page's
        // "inputbarcallback" handler.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"handlerName\":\"inputbarcallback\",\"data\":\"好看\""));
    }

    @Test
    public void authorInTheHeaderOpensTheAuthorsPage() throws Exception {
        signIn("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BBTFeedDetailActivity.class)
                .putExtra("url", ApiUrls.getMultiLookUrl() + "ml2");
        BBTFeedDetailActivity page = launch(BBTFeedDetailActivity.class, intent);
        WebView web = (WebView) page.findViewById(R.id.bbt_webview_mainweb);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        run(1200);
        WebPageTest.callFromPage(web, "loadFinished", "{\"feedType\":9,\"data\":{\"multiLook\":{\"multiLookId\":\"ml2\","
                + "\"sender\":{\"userId\":\"3\",\"nick\":\"桃子\",\"gender\":\"girl\",\"age\":\"22\",\"relation\":0}}}}", null);
        // The author name in the native header must start BBTOtherUserCenterActivity with the
        // sender's id "3" under "userid".
        tap(drawn(() -> page.findViewById(R.id.bbt_feed_detail_user_name_view)));
        Intent next = nextStarted(page);
        assertEquals(BBTOtherUserCenterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("userid"));
    }
}
