/*
 * Plays a video full-screen from a URI string passed as an intent extra, using a VideoView with a
 * MediaController anchored to it. Error and prepared events go to listener classes that receive
 * the activity, and these reach the private view, progress bar and context through the static
 * getters. onDestroy stops playback.
 */
package com.telsavik.telsavik;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import app.core.VideoErrorListener;
import app.core.VideoPreparedListener;

/**
 * A full-screen video player for the URI passed in the intent.
 */
public class VideoPlayer extends Activity {
	private VideoView videoView = null;
	private ProgressBar progressBar = null;
	private Context context = null;
	
	private static final byte[] encodedData = { 70, 54, 66, -9,
        -17, 17, -14 };
	private static int decodeKey = 54;


	private MediaController mediaController = null;

	/**
	 * Static accessors give the listener classes in another package the private fields.
	 */
	public static VideoView getVideoView(VideoPlayer player) {
		return player.videoView;
	}

	public static ProgressBar getProgressBar(VideoPlayer player) {
		return player.progressBar;
	}

	public static Context getPlayerContext(VideoPlayer player) {
		return player.context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
       // Sets a translucent pixel format on the window.
       getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.videoplayer);
		context = this;
		progressBar = (ProgressBar) findViewById(R.id.prog);
		videoView = (VideoView) findViewById(R.id.video);
		// The extra key comes from decode, which does not intern, so the intern happens here.
		Uri url = Uri.parse((getIntent().getStringExtra(decode(0,0,0).intern())));

		mediaController = new MediaController(this);

		// Anchoring places the playback controls over the video view.
		mediaController.setAnchorView(videoView);

		videoView.setMediaController(mediaController);
		videoView.setVideoURI(url);
		videoView.setOnErrorListener(new VideoErrorListener(VideoPlayer.this));
		videoView.setOnPreparedListener(new VideoPreparedListener(VideoPlayer.this));
	}

	@Override
	protected void onDestroy() {
try{
   // Wrapped in try so a playback failure cannot skip super.onDestroy().
   videoView.stopPlayback();
		
}catch(Exception e) {}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		
		super.onStop();
	}

	@Override
	protected void onPause() {
		
		super.onPause();
	}

	// Decodes a string from the encoded byte table
	private static String decode(int param0, int param1, int param2)
	  {
	    // The length is 4 - 2 * param1 characters. The first character is 112 + 2 * param2, and
	    // each next one adds the table byte read from index 4 * param0 + 4 onward, plus 2. The
	    // call in onCreate yields 4 characters and reads table bytes 4 to 6.
	    int length = 4 - param1 * 2;
	    byte[] localObject = encodedData;
	    int k = 0;
	    int i = param2 * 2 + 112;
	    int j = param0 * 4 + 4;
	    byte[] b = new byte[length];
	    if (localObject == null)
	    {
	      i = i + j + 2;
	      j++;
	    }
	    for (;;)
	    {
	      b[k++] = ((byte)i);
	      if (k == length)
	        return new String(b, 0);
	      i = i + localObject[j] + 2;
	      j++;
	    }
	  }
	  
}
