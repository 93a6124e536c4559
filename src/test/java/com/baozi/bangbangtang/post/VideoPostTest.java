/*
 * Drives the video post flow end to end: a clip is added to the device's media, picked from the
 * select grid, taken through the edit screen, then described and sent from the post screen. Each
 * screen is launched by hand from the intent the previous one started, so the steps follow the
 * app's screen order. Once the post screen has finished, the test waits for the store to hold a
 * single video look for the signed-in user and downloads its video from the test server to check
 * its bytes.
 */
package com.baozi.bangbangtang.post;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.main.BBTMainActivity;
import com.baozi.bangbangtang.post.video.BBTPostVideoActivity;
import com.baozi.bangbangtang.post.video.BBTVideoEditActivity;
import com.baozi.bangbangtang.post.video.BBTVideoSelectActivity;
import com.google.gson.JsonObject;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import server.Store;

/**
 * A video from the device's videos, trimmed on the trim screen, described and posted; the
 * feed compresses and uploads it in the background and creates the video look.
 */
public class VideoPostTest extends PostFlowTest {

    @Test
    public void trimmedVideoIsUploadedAndPosted() throws Exception {
        Store.User me = signIn("13800000042");
        openMain();
        String video = DeviceMedia.addVideo("clip.mp4", 2000);
        BBTVideoSelectActivity select = launch(BBTVideoSelectActivity.class);
        GridView grid = select.findViewById(R.id.bbt_video_select_grid_view);
        waitFor(() -> grid.getChildCount() == 1);
        tap(grid.getChildAt(0));
        BBTVideoEditActivity edit = follow(select, BBTVideoEditActivity.class);
        // The select screen must hand the edit screen the same path that the device media
        // returned.
        assertEquals(video, lastIntent.getStringExtra("VIDEO_PATH"));

        tap(edit.findViewById(R.id.bbt_video_edit_title_next));
        Intent[] trimmed = new Intent[1];
        waitFor(() -> (trimmed[0] = nextStarted(edit)) != null);
        assertEquals(BBTPostVideoActivity.class.getName(), trimmed[0].getComponent().getClassName());
        DeviceMedia.decodeFirstFrame(trimmed[0].getStringExtra(BBTPostVideoActivity.EXTRA_VIDEO_PATH));
        BBTPostVideoActivity post = launch(BBTPostVideoActivity.class, trimmed[0]);
        ((EditText) post.findViewById(R.id.bbt_post_video_edittext)).setText("两秒的测试片");
        ImageView thumbnail = post.findViewById(R.id.bbt_post_video_image_view);
        // Sending waits for the thumbnail, so the send tap comes only after the post screen has
        // shown an image for the trimmed video.
        waitFor(() -> thumbnail.getDrawable() != null);
        tap(post.findViewById(R.id.bbt_post_video_send_btn));
        waitFor(post::isFinishing);
        assertEquals(BBTMainActivity.class.getName(), nextStarted(post).getComponent().getClassName());

        // The post screen has already finished by this point, so the look is waited for in the
        // store rather than read right after sending.
        waitFor(() -> stored("videoLooks", me.userId).size() == 1);
        JsonObject look = stored("videoLooks", me.userId).get(0);
        assertEquals("两秒的测试片", look.get("videoLookDesc").getAsString());
        String url = look.getAsJsonObject("video").get("videoUrl").getAsString();
        byte[] uploaded;
        try (InputStream in = new URL(server.getBaseUrl() + url).openStream()) {
            uploaded = in.readAllBytes();
        }
        // An MP4 file starts with a box whose 4-byte size is followed by the type ftyp, so bytes 4
        // to 7 of the download, read as one char per byte, must spell ftyp.
        assertEquals("an MP4 was uploaded", "ftyp", new String(uploaded, 4, 4, StandardCharsets.ISO_8859_1));
    }
}
