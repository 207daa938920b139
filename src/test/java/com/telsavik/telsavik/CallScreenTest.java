package com.telsavik.telsavik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;


import app.core.ChatMessageHandler;
import app.core.RequestHelper;

/**
 * Calls as a user meets them: placing one from the chat screen, the call screen it opens, and a
 * call that comes in as a "mycall" message.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallScreenTest extends ScreenTestBase {

    /**
     * Jobs 7 and 9: the call button sends the invite to the service (the backend invite's URL is
     * hidden and no request of it reaches the listener) and opens the call screen as the caller; the screen starts the signalling client at the host setting
     * (it stops at the first reply) and the end button tells the service and closes the screen.
     */
    @Test
    public void placeCallOpensCallScreenAndEndTellsService() throws Exception {
        resetStatic(VideoActivity.class, "instance");
        resetStatic(VideoActivity.class, "remoteContainer");
        ChatActivity chat = openChat();
        chat.findViewById(R.id.txtBtnCall).performClick();
        idle();
        assertNotNull(serviceTexts.poll());
        Intent call = shadowOf(chat).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), call.getComponent().getClassName());

        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, call).setup().get();
        assertNotNull(VideoActivity.getCallClient(video));
        assertNotNull(awaitRequest(r -> r.method.equals("POST") && r.body.trim().startsWith("["), 10));
        assertEquals(View.GONE, video.acceptButton.getVisibility());
        assertFalse(video.voiceButton.isEnabled());
        assertEquals(video.getString(R.string.msg_calling), video.callStatusView.getText().toString());
        assertEquals("Ann", ((TextView) video.findViewById(R.id.userName)).getText().toString());
        snapshot(video, "call-outgoing.png");

        serviceTexts.clear();
        video.findViewById(R.id.button_reject).performClick();
        idle();
        assertNotNull(serviceTexts.poll());
        assertEquals(video.getString(R.string.msg_stopcall), ShadowToast.getTextOfLatestToast());
        assertTrue(video.isFinishing());
    }

    /**
     * Job 8: a "mycall" message from a friend opens the call screen ringing, with accept; accept
     * tells the service, enables the controls and starts the timer.
     */
    @Test
    public void incomingCallRingsAndAcceptStartsTimer() throws Exception {
        resetStatic(VideoActivity.class, "instance");
        resetStatic(VideoActivity.class, "remoteContainer");
        String payload = RequestHelper.encodeBase64(Uri.encode(new JSONArray().put("mycall__7__1").put("99").toString()));
        ChatMessageHandler.getInstance(app).handleIncomingMessage(String.valueOf(PEER), "1", payload);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertNotNull(call);
        assertEquals(VideoActivity.class.getName(), call.getComponent().getClassName());

        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, call).setup().get();
        assertEquals(View.VISIBLE, video.acceptButton.getVisibility());
        assertEquals("Ann", ((TextView) video.findViewById(R.id.userName)).getText().toString());
        snapshot(video, "call-incoming.png");
        serviceTexts.clear();

        video.acceptButton.performClick();
        // The call timer reposts itself at once for as long as the call runs, so the main looper
        // is stepped a task at a time rather than idled.
        for (int i = 0; i < 200 && serviceTexts.isEmpty(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        assertNotNull(serviceTexts.poll());
        assertEquals(View.GONE, video.acceptButton.getVisibility());
        assertTrue(video.voiceButton.isEnabled());
        assertTrue(video.callStatusView.getText().toString().startsWith("0:0"));
    }
}
