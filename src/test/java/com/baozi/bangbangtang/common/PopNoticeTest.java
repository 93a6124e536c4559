package com.baozi.bangbangtang.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.baozi.bangbangtang.AppLauncher;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.cart.BBTCartActivity;
import com.baozi.bangbangtang.main.BBTMainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** Job A6: the pop-up notice of the first start, and its picture's link. */
public class PopNoticeTest extends AppTest {

    @Test
    public void afterInstallNoticeShowsAndItsPictureOpensItsUri() {
        // the stand-in's operator publishes a notice for the first start
        JsonObject notices = ((JsonObject) ReflectionHelpers.getField(server.store, "config")).getAsJsonObject("popNotice");
        notices.add("afterInstall", new JsonParser().parse("{\"popVersion\":\"7\",\"popPic\":{\"picUrl\":\"/pic/pop-7.png\","
                + "\"w2hRatio\":1.2,\"uri\":\"openvc://?vc=cartvc\"}}"));
        BBTMainActivity main = launch(BBTMainActivity.class);
        AppLauncher.answerPermissionRequest(main);
        waitFor(() -> "7".equals(SettingsStore.getInstance().loadString(main, "afterInstall")));
        Intent pop = nextOf(BBTPopNoticeActivity.class);
        BBTPopNoticeActivity notice = launch(BBTPopNoticeActivity.class, pop);
        notice.findViewById(R.id.bbt_pop_image).performClick();
        assertTrue(notice.isFinishing());
        assertEquals(BBTCartActivity.class.getName(), nextOf(BBTCartActivity.class).getComponent().getClassName());
    }
}
