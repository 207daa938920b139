package com.telsavik.telsavik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;


import app.core.CallManager;
import app.core.ChatMessageHandler;
import app.core.LocalMediaController;
import app.core.LocalMediaControllerTest;
import app.core.VideoMessageAction;
import fm.icelink.webrtc.LocalMediaStream;
import app.core.RequestHelper;

/**
 * Calls as a user meets them: placing one from the chat screen, the call screen it opens, and a
 * call that comes in as a "mycall" message.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallScreenTest extends ScreenTestBase {

    /**
     * Jobs 7 and 9: the call button posts the invite to the backend for the friend, sends it to the
     * service and opens the call screen as the caller; the screen starts the signalling client at
     * the host setting (it stops at the first reply) and the end button tells the service and
     * closes the screen.
     */
    @Test
    public void placeCallOpensCallScreenAndEndTellsService() throws Exception {
        resetStatic(VideoActivity.class, "instance");
        resetStatic(VideoActivity.class, "remoteContainer");
        ChatActivity chat = openChat();
        chat.findViewById(R.id.txtBtnCall).performClick();
        idle();
        assertNotNull(serviceTexts.poll());
        assertNotNull(awaitRequest(r -> r.method.equals("POST") && r.body.contains("sendpz") && r.body.contains("=" + PEER), 10));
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
        VideoActivity video = ringingCall();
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

        // A second call while this one runs goes to the service, not to a second screen.
        serviceTexts.clear();
        ring();
        assertNull(shadowOf(app).getNextStartedActivity());
        for (int i = 0; i < 200 && serviceTexts.isEmpty(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        assertNotNull(serviceTexts.poll());
    }

    /**
     * Job 9, the controls: once signalling is up (its reply is hidden, so the connect's success
     * is handed to the screen's own callback) the camera's preview fills the container and the
     * microphone stays muted until accept; voice and video mute and unmute the own tracks, the
     * camera button moves to the next camera, speaker routes the sound, and end stops the media.
     */
    @Test
    @Config(shadows = LocalMediaControllerTest.ShadowFocusingCamera.class)
    public void callControlsActOnTheLocalMedia() throws Exception {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        VideoActivity video = ringingCall();
        new VideoMessageAction(video).invoke(null);
        java.lang.reflect.Field field = CallManager.class.getDeclaredField("mediaController");
        field.setAccessible(true);
        LocalMediaStream stream = ((LocalMediaController) field.get(VideoActivity.getCallClient(video))).getLocalStream();
        android.view.ViewGroup container = video.findViewById(R.id.container);
        assertEquals(1, container.getChildCount());
        assertTrue(stream.getAudioIsMuted());

        video.acceptButton.performClick();
        assertFalse(stream.getAudioIsMuted());
        video.voiceButton.performClick();
        assertTrue(stream.getAudioIsMuted());
        video.voiceButton.performClick();
        assertFalse(stream.getAudioIsMuted());
        video.videoButton.performClick();
        assertTrue(stream.getVideoIsMuted());
        video.videoButton.performClick();
        assertFalse(stream.getVideoIsMuted());
        int camera = stream.getVideoDeviceNumber();
        video.cameraButton.performClick();
        assertNotEquals(camera, stream.getVideoDeviceNumber());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        video.speakerButton.performClick();
        assertTrue(audio.isSpeakerphoneOn());
        video.speakerButton.performClick();
        assertFalse(audio.isSpeakerphoneOn());

        video.findViewById(R.id.button_reject).performClick();
        assertEquals(0, container.getChildCount());
        assertTrue(video.isFinishing());
    }

    /** A "mycall" message from the friend, and the call screen it opens, ringing. */
    private VideoActivity ringingCall() throws Exception {
        resetStatic(VideoActivity.class, "instance");
        resetStatic(VideoActivity.class, "remoteContainer");
        ring();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertNotNull(call);
        assertEquals(VideoActivity.class.getName(), call.getComponent().getClassName());
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, call).setup().get();
        assertEquals(View.VISIBLE, video.acceptButton.getVisibility());
        return video;
    }

    private void ring() {
        String payload = RequestHelper.encodeBase64(Uri.encode(new JSONArray().put("mycall__7__1").put("99").toString()));
        ChatMessageHandler.getInstance(app).handleIncomingMessage(String.valueOf(PEER), "1", payload);
    }
}
