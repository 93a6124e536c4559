package com.baozi.bangbangtang.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.post.video.BBTVideoEditActivity;
import com.baozi.bangbangtang.post.video.BBTVideoSelectActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import server.Store;

/**
 * Job G42: a video from the device's videos to the trim screen. FFmpeg's binaries can't run on this
 * host, so the trim fails: the app says so, stays on the trim screen and posts nothing.
 */
public class VideoPostTest extends PostFlowTest {

    @Test
    public void videoOpensTrimScreenAndFailedTrimPostsNothing() throws Exception {
        Store.User me = signIn("13800000042");
        String video = DeviceMedia.addVideo("clip.mp4", 12000);
        BBTVideoSelectActivity select = launch(BBTVideoSelectActivity.class);
        GridView grid = select.findViewById(R.id.bbt_video_select_grid_view);
        waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        BBTVideoEditActivity edit = follow(select, BBTVideoEditActivity.class);
        assertEquals(video, lastIntent.getStringExtra("VIDEO_PATH"));

        edit.findViewById(R.id.bbt_video_edit_title_next).performClick();
        waitFor(() -> "视频裁剪失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted(edit));
        assertTrue(stored("videoLooks", me.userId).isEmpty());
    }
}
