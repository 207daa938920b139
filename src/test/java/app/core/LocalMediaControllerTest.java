package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;
import android.widget.FrameLayout;

import fm.DoubleAction;
import fm.SingleAction;
import fm.icelink.webrtc.AndroidVideoCaptureProvider;
import fm.icelink.webrtc.AudioFrameCapturedArgs;
import fm.icelink.webrtc.DefaultAndroidProviders;
import fm.icelink.webrtc.LocalMediaStream;
import fm.icelink.webrtc.MediaStreamTrack;
import fm.icelink.webrtc.VideoFrameCapturedArgs;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * Local media as the app starts it (LocalMediaController -> UserMedia.getMedia), on Robolectric's
 * shadow camera and microphone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocalMediaControllerTest.ShadowFocusingCamera.class)
public class LocalMediaControllerTest
{
	/** A camera that reports focus modes, as every device does (the plain shadow reports none). */
	@Implements(Camera.class)
	public static class ShadowFocusingCamera extends ShadowCamera
	{
		@Implementation
		@Override
		protected Camera.Parameters getParameters()
		{
			Camera.Parameters parameters = super.getParameters();
			if (parameters.getSupportedFocusModes() == null)
			{
				shadowOf(parameters).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}
			return parameters;
		}
	}

	private Application application;
	private FrameLayout container;
	private final AtomicReference<String> outcome = new AtomicReference<String>("none");

	private final SingleAction<String> onComplete = new SingleAction<String>()
	{
		@Override
		public void invoke(String message)
		{
			outcome.set(message);
		}
	};

	@Before
	public void setUp()
	{
		application = RuntimeEnvironment.getApplication();
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		ShadowCamera.addCameraInfo(0, front);
		shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO);
		DefaultAndroidProviders.setAndroidContext(application);
		container = new FrameLayout(application);
	}

	@Test
	public void startMediaShowsThePreviewAndCapturedFramesReachTheLocalTracks() throws Exception
	{
		shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
		LocalMediaController controller = new LocalMediaController();
		controller.startMedia(container, onComplete);

		assertNull("success hands the callback null", outcome.get());
		LocalMediaStream stream = controller.getLocalStream();
		AndroidVideoCaptureProvider video = (AndroidVideoCaptureProvider)stream.getVideoCaptureProvider();
		assertEquals(1, container.getChildCount());
		assertSame(video.getPreviewControl(), container.getChildAt(0));

		final CountDownLatch audioFrame = new CountDownLatch(1);
		stream.getAudioTracks()[0].addOnAudioCaptured(new DoubleAction<MediaStreamTrack, AudioFrameCapturedArgs>()
		{
			@Override
			public void invoke(MediaStreamTrack track, AudioFrameCapturedArgs args)
			{
				audioFrame.countDown();
			}
		});
		final AtomicReference<VideoFrameCapturedArgs> videoFrame = new AtomicReference<VideoFrameCapturedArgs>();
		final CountDownLatch videoFrameSeen = new CountDownLatch(1);
		stream.getVideoTracks()[0].addOnVideoCaptured(new DoubleAction<MediaStreamTrack, VideoFrameCapturedArgs>()
		{
			@Override
			public void invoke(MediaStreamTrack track, VideoFrameCapturedArgs args)
			{
				videoFrame.set(args);
				videoFrameSeen.countDown();
			}
		});

		Camera camera = video.getCamera();
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		nv21[0] = 42;
		shadowOf(camera).invokePreviewCallback(nv21);

		assertTrue("microphone frame", audioFrame.await(5, TimeUnit.SECONDS));
		assertTrue("camera frame", videoFrameSeen.await(5, TimeUnit.SECONDS));
		assertEquals(640, videoFrame.get().getBuffer().getWidth());
		assertEquals(480, videoFrame.get().getBuffer().getHeight());
		assertEquals(42, videoFrame.get().getBuffer().getPlane().getData()[0]);

		controller.stopMedia(onComplete);
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(0, container.getChildCount());
	}

	@Test
	public void refusedCameraPermissionEndsInTheFailureCallback() throws Exception
	{
		shadowOf(application).denyPermissions(Manifest.permission.CAMERA);
		LocalMediaController controller = new LocalMediaController();
		controller.startMedia(container, onComplete);

		assertNotNull(outcome.get());
		assertTrue(outcome.get(), outcome.get().startsWith("Could not access video device."));
		assertNull(controller.getLocalStream());
		assertEquals(0, container.getChildCount());
	}
}
