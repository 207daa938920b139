package com.telsavik.telsavik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.core.ChatMessageHandler;
import app.core.ChatMessageItem;
import app.core.RequestHelper;
import app.core.ViewItem;
import o.ﻳ;

/**
 * Media in the chat: a video sent from the chat screen (stored, shown with its progress, uploaded
 * to the host setting), the video bubble that opens the player, and the "fq" message that fetches
 * a new friend's photo and asks the backend about them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaMessageTest extends ScreenTestBase {

    /**
     * Jobs 3 and 10: the video is stored, shown with its progress and uploaded as the "userfile"
     * part (the job stops at the upload's reply, read under a hidden key); its bubble opens the
     * video player when no other player takes the video.
     */
    @Test
    public void sentVideoUploadsAndBubbleOpensPlayer() throws Exception {
        ChatActivity chat = openChat();
        File clip = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write("not really a video".getBytes("UTF-8"));
        }
        chat.sendVideo(clip);
        idle();

        List<ViewItem> rows = chat.chatAdapter.getItems();
        ChatMessageItem bubble = (ChatMessageItem) rows.get(rows.size() - 1);
        assertEquals(View.VISIBLE, bubble.getContentVisibility());
        assertEquals(1, ﻳ.ˊ(app).ˏ(PEER).getCount());
        LocalBackend.Request upload = awaitRequest(r -> r.body.contains("name=\"userfile\""), 10);
        assertNotNull(upload);
        assertTrue(upload.body, upload.body.contains("filename=\"" + PEER + "_"));
        assertTrue(upload.body.contains("not really a video"));
        snapshot(chat, "chat-video.png");

        shadowOf(app).checkActivities(true);
        ListView list = chat.messagesContainer;
        View row = chat.getItemView(rows.size() - 1, list);
        row.findViewById(R.id.imageView_video).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, play).setup().get();
        assertTrue(player.getIntent().getExtras().toString().contains(bubble.getTag()));
        snapshot(player, "video-player.png");
    }

    /**
     * Job 6 ("fq"): the new friend's photo is fetched and the backend is asked about them, both
     * at the host setting (the job stops at the reply, whose keys are hidden).
     */
    @Test
    public void friendRequestFetchesPhotoAndAsksBackend() throws Exception {
        String payload = RequestHelper.encodeBase64(Uri.encode(new JSONArray().put("fq__5__1").put("x").toString()));
        ChatMessageHandler.getInstance(app).handleIncomingMessage("77", "1", payload);
        assertNotNull(awaitRequest(r -> r.method.equals("GET"), 10));
        assertNotNull(awaitRequest(r -> r.method.equals("POST"), 10));
    }
}
