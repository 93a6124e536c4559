package com.baozi.bangbangtang.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.cart.BBTCartActivity;
import com.baozi.bangbangtang.chat.BBTCallCenterChatActivity;
import com.baozi.bangbangtang.login.BBTLoginActivity;
import com.baozi.bangbangtang.newusercenter.BBTCouponActivity;
import com.baozi.bangbangtang.newusercenter.BBTLikeActivity;
import com.baozi.bangbangtang.newusercenter.BBTMessageActivity;
import com.baozi.bangbangtang.newusercenter.BBTMyFlagActivity;
import com.baozi.bangbangtang.newusercenter.BBTMyFollowBrandActivity;
import com.baozi.bangbangtang.newusercenter.BBTOrderActivity;
import com.baozi.bangbangtang.newusercenter.BBTOtherUserCenterActivity;
import com.baozi.bangbangtang.newusercenter.BBTSearchUserActivity;
import com.baozi.bangbangtang.usercenter.BBTSettingActivity;
import com.baozi.bangbangtang.usercenter.BBTUserInfoEditActivity;
import com.baozi.bangbangtang.web.BBTWebViewActivity;
import org.junit.Test;

/** The me tab, logged out and logged in, its entries and the unread dot. */
public class UserCenterTest extends AppTest {

    private BBTMainActivity openMeTab() {
        BBTMainActivity main = launch(BBTMainActivity.class);
        main.findViewById(R.id.bbt_tab_main_4).performClick();
        run(300);
        return main;
    }

    private String opens(BBTMainActivity main, int id) {
        while (nextStarted(main) != null) {
        }
        main.findViewById(id).performClick();
        run(50);
        Intent next = nextStarted(main);
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void loggedOutShowsLoginPromptAndEntriesOpenLogin() {
        BBTMainActivity main = openMeTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.bbt_usercenter_imageview_unlogin).getVisibility());
        assertEquals(BBTLoginActivity.class.getName(), opens(main, R.id.bbt_option_coupon_layout));
        assertEquals(BBTLoginActivity.class.getName(), opens(main, R.id.bbt_new_usercenter_search));
    }

    @Test
    public void loggedInShowsUserUnreadDotAndOpensEachEntry() {
        signIn("13800000001");
        BBTMainActivity main = openMeTab();
        View content = main.findViewById(R.id.bbt_new_usercenter_main_layout);
        waitFor(() -> shows(content, "小糖"));
        // the seed's one notice to this user is unread
        assertEquals(View.VISIBLE, main.findViewById(R.id.bbt_qipao_layout).getVisibility());
        assertTrue(shows(main.findViewById(R.id.bbt_qipao_layout), "1"));
        assertTrue(shows(content, "1张可用"));

        Object[] entries = {R.id.bbt_new_usercenter_setting, BBTSettingActivity.class,
            R.id.bbt_new_usercenter_cart, BBTCartActivity.class, R.id.bbt_new_usercenter_search, BBTSearchUserActivity.class,
            R.id.bbt_new_usercenter_image, BBTUserInfoEditActivity.class,
            R.id.bbt_new_usercenter_user_layout, BBTOtherUserCenterActivity.class,
            R.id.bbt_option_order_layout, BBTOrderActivity.class, R.id.bbt_option_coupon_layout, BBTCouponActivity.class,
            R.id.bbt_option_message_layout, BBTMessageActivity.class, R.id.bbt_option_look_layout, BBTMyFlagActivity.class,
            R.id.bbt_option_itemrecommend_layout, BBTOtherUserCenterActivity.class,
            R.id.bbt_option_itembox_layout, BBTOtherUserCenterActivity.class, R.id.bbt_option_like_layout, BBTLikeActivity.class,
            R.id.bbt_option_follow_brand_layout, BBTMyFollowBrandActivity.class};
        for (int i = 0; i < entries.length; i += 2) {
            assertEquals(((Class<?>) entries[i + 1]).getName(), opens(main, (Integer) entries[i]));
        }
        // the server's pages: the town, the buyers, the super mamas, the points mall
        for (int id : new int[] {R.id.bbt_new_usercenter_vip, R.id.bbt_new_usercenter_buyer,
                R.id.bbt_new_usercenter_vip_super_mama, R.id.bbt_new_usercenter_fuli}) {
            assertEquals(BBTWebViewActivity.class.getName(), opens(main, id));
        }
        // the badge link is seen and tapped as a finger does
        View badges = main.findViewById(R.id.bbt_badge_message);
        assertTrue(shows(badges, "一个勋章都没有，来勋章馆逛逛吧"));
        tap(badges);
        assertEquals(BBTWebViewActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        main.findViewById(R.id.bbt_option_service_layout).performClick();
        waitFor(() -> {
            Intent chat = nextStarted(main);
            return chat != null && chat.getComponent().getClassName().equals(BBTCallCenterChatActivity.class.getName());
        });
    }
}
