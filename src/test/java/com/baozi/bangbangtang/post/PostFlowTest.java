package com.baozi.bangbangtang.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.baozi.bangbangtang.AppTest;
import com.baozi.bangbangtang.main.BBTMainActivity;
import com.google.gson.JsonObject;
import java.util.List;
import org.junit.Before;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import server.Store;

/** Helpers of the posting tests: the device's media, the main screen, screen-to-screen steps. */
public abstract class PostFlowTest extends AppTest {

    @Before
    public void mountMedia() {
        DeviceMedia.install();
    }

    /** The main screen with its feed loaded, as the app's start leaves it. */
    protected BBTMainActivity openMain() {
        BBTMainActivity main = launch(BBTMainActivity.class);
        run(1500);
        return main;
    }

    /** The activity `from` started last, which must be of this class, created as Android would. */
    protected <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = nextStarted(from);
        // what it started before (e.g. an implicit intent no installed app answers) is passed over
        while (next != null && (next.getComponent() == null || !next.getComponent().getClassName().equals(cls.getName()))) {
            next = nextStarted(from);
        }
        return follow(next, cls);
    }

    /** As follow, once `from` has started something (after a network answer or a blur). */
    protected <T extends Activity> T followWhenStarted(Activity from, Class<T> cls) {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            next[0] = nextStarted(from);
            if (next[0] != null && next[0].getComponent() == null) {
                System.out.println("[test] passed over " + next[0]);
                next[0] = null;
            }
            return next[0] != null;
        });
        return follow(next[0], cls);
    }

    private <T extends Activity> T follow(Intent next, Class<T> cls) {
        assertNotNull("nothing started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        lastIntent = next;
        T activity = launch(cls, next);
        run(300);
        return activity;
    }

    protected Intent lastIntent;

    /** Hands the finished child's result back to the parent that started it for a result. */
    protected void returnTo(Activity parent, Intent started, Activity child) {
        ShadowActivity c = Shadows.shadowOf(child);
        Shadows.shadowOf(parent).receiveResult(started, c.getResultCode(), c.getResultIntent());
        run(100);
    }

    /** A tap at (x, y) of the view, as a finger's down and up. */
    protected static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The first view under v of this class. */
    protected static <V extends View> V find(View v, Class<V> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                V f = find(g.getChildAt(i), cls);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The user liked this sell item, as the heart on its item page stores it. */
    protected void likeItem(Store.User me, String itemId) {
        JsonObject like = new JsonObject();
        like.addProperty("storeId", server.store.newId());
        like.addProperty("userId", me.userId);
        like.addProperty("likeType", "sellItem");
        like.addProperty("likeId", itemId);
        like.addProperty("time", server.store.now());
        server.store.add("likes", like);
    }

    /** The rows the stand-in keeps in this table for this user. */
    protected List<JsonObject> stored(String table, String userId) {
        synchronized (server.store) {
            return server.store.where(table, "senderId", userId);
        }
    }
}
