package com.baozi.bangbangtang.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import com.android.volley.RequestQueue;
import com.baozi.bangbangtang.AppLauncher;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.cart.BBTCartActivity;
import com.baozi.bangbangtang.main.BBTMainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The pop-up notices of the first start and of each return, one at a time, each shown once. */
public class PopNoticeTest extends AppTest {

    private final AtomicInteger noticeAnswers = new AtomicInteger();

    private void publish(String stage, String version) {
        JsonObject notices = ((JsonObject) ReflectionHelpers.getField(server.store, "config")).getAsJsonObject("popNotice");
        notices.add(stage, new JsonParser().parse("{\"popVersion\":\"" + version + "\",\"popPic\":{\"picUrl\":\"/pic/pop-"
                + version + ".png\",\"w2hRatio\":1.2,\"uri\":\"openvc://?vc=cartvc\"}}"));
    }

    /** The user leaves the app (or a screen over it) and comes back to the main screen; its notice answer arrives. */
    private void comeBack(ActivityController<BBTMainActivity> main) {
        int answers = noticeAnswers.get();
        main.pause().stop().restart().resume();
        waitFor(() -> noticeAnswers.get() > answers);
    }

    @Test
    public void noticesShowOneAtATimeOnceEachAndThePictureOpensItsUri() {
        RequestQueue queue = ReflectionHelpers.getField(HttpRequestManager.getInstance(), "requestQueue");
        RequestQueue.RequestFinishedListener<Object> counter = r -> {
            if (r.getUrl().contains("getPopNotice")) {
                noticeAnswers.incrementAndGet();
            }
        };
        queue.addRequestFinishedListener(counter);
        publish("afterInstall", "7");
        ActivityController<BBTMainActivity> controller = Robolectric.buildActivity(BBTMainActivity.class).setup();
        BBTMainActivity main = controller.get();
        run(50);
        AppLauncher.answerPermissionRequest(main);
        waitFor(() -> "7".equals(SettingsStore.getInstance().loadString(main, "afterInstall")) && noticeAnswers.get() >= 2);
        BBTPopNoticeActivity notice = launch(BBTPopNoticeActivity.class, nextOf(BBTPopNoticeActivity.class));

        // a new notice for each start, published while the first one is up: it waits and is not seen yet
        publish("afterStart", "9");
        comeBack(controller);
        assertNull(nextOf(BBTPopNoticeActivity.class));
        assertNull(SettingsStore.getInstance().loadString(main, "afterStart"));

        tap(notice.findViewById(R.id.bbt_pop_image));
        waitFor(notice::isFinishing);
        assertEquals(BBTCartActivity.class.getName(), nextOf(BBTCartActivity.class).getComponent().getClassName());

        // back from the cart, the waiting notice shows; closed, it is not sent again
        comeBack(controller);
        Intent pop = nextOf(BBTPopNoticeActivity.class);
        assertNotNull(pop);
        assertEquals("9", SettingsStore.getInstance().loadString(main, "afterStart"));
        tap(launch(BBTPopNoticeActivity.class, pop).findViewById(R.id.bbt_pop_close));
        comeBack(controller);
        assertNull(nextOf(BBTPopNoticeActivity.class));
        queue.removeRequestFinishedListener(counter);
        controller.pause().stop().destroy();
    }
}
