package com.baozi.bangbangtang.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.main.BBTMainActivity;
import com.baozi.bangbangtang.mall.search.BBTSearchResultActivity;
import com.baozi.bangbangtang.mall.search.BBTSearchSugActivity;
import com.baozi.bangbangtang.mall.search.SearchHistoryStore;
import com.baozi.bangbangtang.mall.sellitem.BBTSellItemActivity;
import com.baozi.bangbangtang.newusercenter.BBTMyFollowBrandActivity;
import com.baozi.bangbangtang.web.VcRouter;
import com.baozi.bangbangtang.web.WebPageTest;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Followed brands, search, item lists, tag pages and the item web pages, as routed. */
public class MallPagesTest extends AppTest {

    private BBTMainActivity main;


    /** Routes the openvc:// link from the main screen, as a banner or page link does, and opens the screen. */
    private Activity open(String openVc) throws Exception {
        if (main == null) {
            signIn("13800000001");
            main = launch(BBTMainActivity.class);
        }
        VcRouter.routeUrl(openVc, main);
        Intent next = nextStarted(main);
        Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        return a;
    }

    private String started(Activity a) {
        Intent next = nextStarted(a);
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void categoryListShowsItemsAndOpensOne() throws Exception {
        Activity list = open("openvc://?vc=sellitemlistvc&categoryid=11&title=T%E6%81%A4");
        waitFor(() -> shows(list.getWindow().getDecorView(), "黑色T恤"));
        assertTrue(shows(list.getWindow().getDecorView(), "白色基础T恤"));
        tap(list.findViewById(R.id.bbt_category_item_left_layout));
        run(300);
        assertEquals(BBTSellItemActivity.class.getName(), started(list));
    }

    @Test
    public void categoryListSortsNewestFirstAndOpensTheFilter() throws Exception {
        Activity list = open("openvc://?vc=sellitemlistvc&categoryid=11&title=T%E6%81%A4");
        View screen = list.getWindow().getDecorView();
        waitFor(() -> list.findViewById(R.id.bbt_category_item_left_layout) != null
                && shows(list.findViewById(R.id.bbt_category_item_left_layout), "白色基础T恤"));
        tap(shown(screen, "新品"));
        waitFor(() -> shows(list.findViewById(R.id.bbt_category_item_left_layout), "黑色T恤"));
        tap(shown(screen, "筛选"));
        waitFor(() -> shows(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "海风"));
    }

    @Test
    public void tagPageShowsItemsAndOpensOne() throws Exception {
        Activity tag = open("openvc://?vc=tagvc&tag=%E5%A4%8F%E6%97%A5");
        waitFor(() -> shows(tag.getWindow().getDecorView(), "碎花半身裙"));
        tap(tag.findViewById(R.id.bbt_brand_item_left_layout));
        run(300);
        assertEquals(BBTSellItemActivity.class.getName(), started(tag));
    }

    @Test
    public void followedBrandsShowTheUsersBrands() throws Exception {
        Activity brands = open("openvc://?vc=followbrandvc");
        assertEquals(BBTMyFollowBrandActivity.class, brands.getClass());
        waitFor(() -> shows(brands.getWindow().getDecorView(), "糖果家"));
    }

    @Test
    public void itemWebPagesLoadTheirUrls() throws Exception {
        String[][] pages = {{"openvc://?vc=boxvc&boxid=box1", "/m/uiforum/getitembox?boxId=box1"},
            {"openvc://?vc=itemrecommendvc&recommendid=r1", "/m/uiforum/getitemrecommend"},
            {"openvc://?vc=useritemvc&itemid=1", "/m/uimall/getUserItem?itemId=1"}};
        for (String[] p : pages) {
            Activity a = open(p[0]);
            WebView web = (WebView) a.findViewById(R.id.bbt_webview_mainweb);
            waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
            assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains(p[1]));
            run(1200);
        }
        Activity box = open("openvc://?vc=boxvc&boxid=box1");
        waitFor(() -> shows(box.getWindow().getDecorView(), "阿布"));
    }

    @Test
    public void albumPageShowsItsAuthorWithNoDeadFollowButton() throws Exception {
        Activity box = open("openvc://?vc=boxvc&boxid=box1");
        waitFor(() -> shows(box.getWindow().getDecorView(), "阿布"));
        assertFalse(box.findViewById(R.id.bbt_web_user_r0btn).isShown());
    }

    @Test
    public void searchSuggestsSavesHistoryAndOpensResults() throws Exception {
        BBTSearchSugActivity sug = launch(BBTSearchSugActivity.class);
        ((EditText) sug.findViewById(R.id.bbt_search_view_clear_edittext)).setText("T");
        ListView suggestions = (ListView) sug.findViewById(R.id.bbt_search_sug_listview);
        waitFor(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getCount() > 0);
        String first = (String) suggestions.getAdapter().getItem(0);
        run(100);
        tap(suggestions.getChildAt(0));
        run(300);
        Intent next = nextStarted(sug);
        assertEquals(BBTSearchResultActivity.class.getName(), next.getComponent().getClassName());
        BBTSearchResultActivity result = Robolectric.buildActivity(BBTSearchResultActivity.class, next).setup().get();
        WebView web = (WebView) result.findViewById(R.id.bbt_webview_mainweb);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null
                && shadowOf(web).getLastLoadedUrl().contains("/m/uimall/retrieval?query="));
        run(1200);

        BBTSearchSugActivity again = launch(BBTSearchSugActivity.class);
        waitFor(() -> shows(again.findViewById(R.id.bbt_search_sug_history_view), first)
                && shows(again.findViewById(R.id.bbt_search_sug_scrollview_layout), "热门搜索"));
        tap(shown(again.findViewById(R.id.bbt_search_sug_history_view), "清空"));
        assertEquals(View.GONE, again.findViewById(R.id.bbt_search_sug_history_view).getVisibility());
        assertNull(shown(again.getWindow().getDecorView(), "清空"));
        assertNull(SearchHistoryStore.loadHistory(again));
    }

    /** The view with this text that the user sees, or null. */
    public static View shown(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = shown(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }
}
