/*
 * Checks VcRouter against PageRouter. Each key in KEYS, sent from the main screen with one shared
 * parameter string, must start exactly the class PageRouter maps that key to. Each tab key must
 * start an intent whose EXTRA_SELECT_TAB holds that tab's index; handed back to the running main
 * screen as a new intent, it shows that tab's fragment.
 */
package com.baozi.bangbangtang.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.common.PageRouter;
import com.baozi.bangbangtang.main.BBTMainActivity;
import com.baozi.bangbangtang.main.NewHomePageFragment;
import com.baozi.bangbangtang.main.UserCenterFragment;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Each openvc:// key of PageRouter opens its screen, tab= opens its tab. */
public class RouterTest extends AppTest {

    /**
     * The same parameters go with every key; url and shareurl are percent-encoded so that their
     * own ?, = and / don't split the outer query.
     */
    private static final String PARAMS = "&url=http%3A%2F%2F127.0.0.1%2Fm%2Fuiforum%2Factivity%3Fid%3D10"
            + "&lookid=lk1&userid=2&itemid=1&categoryid=11&title=T&tag=x&boxid=box1&recommendid=r1&query=T"
            + "&orderid=o1&skuid=s1-1-S&shareurl=http%3A%2F%2F127.0.0.1%2F";

    /**
     * Spelled and cased exactly as PageRouter is asked for them; userinfoeditvc and
     * userInfoEditViewController are both listed.
     */
    private static final String[] KEYS = {"webvc", "loginvc", "lookdetailvc", "otherscentervc", "userinfoeditvc",
        "userInfoEditViewController", "cartvc", "chooseCoupontvc", "orderconfirmvc", "fanstvc", "usercenterFansVc",
        "othercenterFansVc", "messagetvc", "settingtvc", "addresstvc", "chooseAddresstvc", "cartEditAddressTVC",
        "addaddresstvc", "editAddresstvc", "sharevc", "sellitemvc", "sellitemlistvc", "useritemvc", "tagvc", "boxvc",
        "itemrecommendvc", "paySuccessVC", "usercenterorderlisttvc", "releaseitemboxvc", "searchresultvc",
        "usercentercoupontvc", "orderDetailVC", "clothesSizeRecommendPostVC", "shoesSizeRecommendPostVC",
        "followbrandvc", "feeddetailvc"};

    @Test
    public void everyScreenKeyOpensItsScreen() {
        signIn("13800000001");
        BBTMainActivity main = launch(BBTMainActivity.class);
        for (String key : KEYS) {
            VcRouter.routeUrl("openvc://?vc=" + key + PARAMS, main);
            Intent next = nextStarted(main);
            // The key is the assertion message, so a failure names the key that opened nothing or
            // the wrong screen.
            assertNotNull(key, next);
            assertEquals(key, PageRouter.getInstance().getClassForKey(key).getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void tabKeysOpenTheirTabs() {
        // setup() takes the activity through create, start, resume and visible, which the fragment
        // visibility checks below rely on.
        ActivityController<BBTMainActivity> controller = Robolectric.buildActivity(BBTMainActivity.class).setup();
        BBTMainActivity main = controller.get();
        VcRouter.routeUrl("openvc://?tab=selfcentervc", main);
        assertEquals(3, nextStarted(main).getIntExtra(BBTMainActivity.EXTRA_SELECT_TAB, -1));
        VcRouter.routeUrl("openvc://?tab=feedtablevc", main);
        Intent feed = nextStarted(main);
        assertEquals(0, feed.getIntExtra(BBTMainActivity.EXTRA_SELECT_TAB, -1));
        VcRouter.routeUrl("openvc://?tab=mallhomevc", main);
        assertEquals(1, nextStarted(main).getIntExtra(BBTMainActivity.EXTRA_SELECT_TAB, -1));

        VcRouter.routeUrl("openvc://?tab=selfcentervc", main);
        // newIntent delivers the started intent back to the same running activity instead of
        // building a new one.
        controller.newIntent(nextStarted(main));
        run(300);
        assertTrue(main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof UserCenterFragment && f.isVisible()));
        // The feed intent kept from earlier switches the screen back from the user center to the
        // home feed.
        controller.newIntent(feed);
        run(300);
        assertTrue(main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof NewHomePageFragment && f.isVisible()));
    }
}
