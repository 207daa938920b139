/*
 * Runs a one-to-one video call screen on top of the CallManager singleton. onCreate reads the call
 * id, direction, user and display names and extra data from the intent extras under keys built at
 * runtime. It disables the media toggles, wires button listeners that each receive the activity,
 * detaches the remote video container from the layout, and connects through startListening. Other
 * classes drive setup through the static runSetupMedia and runRemoteSetup methods, and finishCall
 * undoes that setup. The flags mediaReady, remoteReady and listening and the remoteContainer view
 * are static, so they are shared across activity instances. The live activity is published in the
 * static instance field, and the finishing flag makes endCall tear a call down only once, however
 * often it is reached.
 */
package com.telsavik.telsavik;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rockerhieu.emojicon.EmojiconTextView;

import fm.icelink.webrtc.DefaultAndroidProviders;

import app.core.ClockTicker;
import app.core.CameraToggleClickListener;
import app.core.CallManager;
import app.core.DisconnectAction;
import app.core.RejectClickListener;
import app.core.RequestHelper;
import app.core.SpeakerToggleListener;
import app.core.VideoActionHandler;
import app.core.VideoActivityStringAction;
import app.core.VideoActivityStringHandler;
import app.core.VideoActivityTextAction;
import app.core.VideoEndClickListener;
import app.core.VideoMessageAction;
import app.core.VideoToggleClickListener;
import app.core.VoiceToggleClickListener;

public class VideoActivity extends Activity {

    private CallManager callClient;
    /**
     * Static, so it outlives a recreated activity; onCreate adopts its own layout's container only
     * while this is null, and finishCall and onDestroy clear it.
     */
    private static RelativeLayout remoteContainer;
    /**
     * Set after the connect attempt even when connect threw, so stopListening still calls
     * disconnect.
     */
    private static boolean listening;
    private static boolean remoteReady;

    private GestureDetector gestureDetector;
    public Boolean hungUp = false;
    public Boolean cameraEnabled = false;
    public Boolean videoEnabled = false;
    public Boolean voiceEnabled = false;
    public float callStartTime; 

    public ImageButton acceptButton;
    public ImageButton cameraButton;
    public ImageButton videoButton;
    public ImageButton voiceButton;
    public ImageButton speakerButton;
    public TextView     callStatusView;
    public String callId;
    public String localUser;
    public String extraData;
    TextView userNameView;
    ImageButton rejectButton;
    
    Boolean incoming;
    String displayName;
    public static VideoActivity instance;
    /**
     * Guards endCall; once it is set, later endCall calls return at once.
     */
    Boolean finishing = false;
    
    /**
     * Read only by decode, which builds the intent extra keys at runtime.
     */
    private static final byte[] encodedData = { 14, -43, -116, -106,
        0, -12, 15, -7, -3, 0, -12, 15, -34, 21, 14, -6, 13, -1, 8, -3,
        -5, -3, 12, -46, 46, 0, -2, 7, -5, -12, 16, 2, -8, 8, 1, -35,
        -3 };
	private static int decodeKey = 102;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
			  // Any failure here, including a missing MainActivity instance, is swallowed so the
			  // call screen still opens.
			  MainActivity.getInstance().playSound(1);
          }catch(Exception e) {}
        // Published before any view work, so getInstance returns this even if later setup fails.
        instance = this;
        
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_video);
		rootLayout = (RelativeLayout) findViewById(R.id.layout);
        
        acceptButton = (ImageButton) this.findViewById(R.id.button_accept);
        rejectButton = (ImageButton) this.findViewById(R.id.button_reject);
        voiceButton = (ImageButton) this.findViewById(R.id.button_voice);
        cameraButton = (ImageButton) this.findViewById(R.id.button_camera);
        videoButton = (ImageButton) this.findViewById(R.id.button_video);
        speakerButton = (ImageButton) this.findViewById(R.id.button_speaker);
        userNameView = (EmojiconTextView) findViewById(R.id.userName);
        callStatusView = (TextView)findViewById(R.id.callStatus);
        // The toggles stay disabled until enableControls runs.
        voiceButton.setEnabled(false);
        cameraButton.setEnabled(false);
        videoButton.setEnabled(false);
        speakerButton.setEnabled(false);
        callId = getIntent().getExtras().getString(decode(encodedData[34], encodedData[4], encodedData[4]));
        // getBoolean gives false for a missing extra, so an absent flag is treated as an outgoing
        // call.
        incoming = getIntent().getExtras().getBoolean(decode(-encodedData[15], encodedData[27], encodedData[34]));
        
        localUser = getIntent().getExtras().getString(decode(encodedData[4], encodedData[4] | 25, -encodedData[8]));
        displayName = getIntent().getExtras().getString(decode(encodedData[4], encodedData[4] | 20, encodedData[34]));
        extraData = getIntent().getExtras().getString(decode(encodedData[27], encodedData[16], encodedData[31]));
        userNameView.setText(displayName);
        callStatusView.setText(getString( R.string.msg_calling));
        extraData = getIntent().getExtras().getString(decode(encodedData[27], encodedData[16], encodedData[31]));
        // Outgoing calls hide the accept button, leaving only reject.
        if (!incoming) {
            acceptButton.setVisibility(View.GONE);

        }        
        try {
	        callClient = CallManager.getInstance();
	        cameraButton.setOnClickListener(new CameraToggleClickListener(this));
	        speakerButton.setOnClickListener(new SpeakerToggleListener(this));
	        videoButton.setOnClickListener(new VideoToggleClickListener(this));
	        voiceButton.setOnClickListener(new VoiceToggleClickListener(this));
	        rejectButton.setOnClickListener(new RejectClickListener(this));
	        acceptButton.setOnClickListener(new VideoEndClickListener(this));
	        // The room id is set before startListening connects.
	        callClient.setRoomId(callId);
	        RelativeLayout remote = (RelativeLayout) findViewById(R.id.container);
	        if (remoteContainer == null) remoteContainer = remote;
	        // The container is taken out of the layout here and added back in onResume, which
	        // always follows onCreate.
	        rootLayout.removeView(remote);
        }catch(Exception e) {
        	
        }
        startListening();
    }

    private RelativeLayout rootLayout;
  
    private void startListening() {
        try {
            callClient.connect(new VideoMessageAction(this));
        } catch (Exception ex) {
        }
        listening = true;
    }

    private void stopListening() {
        // Disconnects only if a connect was attempted earlier in this process, because the flag is
        // static.
        if (!listening) {
            return;
        }
        try {
            callClient.disconnect(new DisconnectAction(this));
        } catch (Exception ex) {
        }
    }



	private static boolean mediaReady;
	/**
	 * Static entry point through which other classes start the private media setup.
	 */
	public static void runSetupMedia(VideoActivity activity) throws Exception {
		activity.setupMedia();
	}
	
	private void setupMedia() throws Exception {
        // The media library gets the Android context before the preview starts.
        DefaultAndroidProviders.setAndroidContext(this);
        callClient.startPreview(remoteContainer, new VideoActionHandler(this));
        
        // Set only if startPreview returned without throwing, so finishCall undoes only media that
        // actually started.
        mediaReady = true;
	}
	
	/**
	 * Stops the preview; finishCall calls this to undo setupMedia.
	 */
	private void registerLocalHandler() throws Exception {
        callClient.stopPreview(new VideoActivityStringAction(this));
	}
	
	public static void runRemoteSetup(VideoActivity activity) throws Exception {
		activity.setupRemote();
	}
    
	private void setupRemote() throws Exception {
		callClient.startCall(new VideoActivityTextAction(this));
		
		// Set only after startCall returns normally.
		remoteReady = true;
	}
	
	private void unregisterHandler() throws Exception {
        // finishCall calls this to undo the remote step while remoteReady is set.
        callClient.listPeers(new VideoActivityStringHandler(this));
	}
    @Override
    public void onBackPressed() {
    	// Back goes straight to finishCall and skips endCall, so no message is sent to the service
    	// and no toast is shown.
    	finishCall();
    }
    /**
     * Created when the activity is built on the main thread, so the timer ticks run there.
     */
    public Handler handler = new Handler();
	/**
	 * Teardown order is: stop the timer, remote part, then media, then drop the container,
	 * disconnect, finish. An exception in the remote or media step skips the other, but the
	 * flags are cleared and the container drop, disconnect and finish() still run.
	 */
	public void finishCall() {
		handler.removeCallbacks(timerTask);
		try {
			if(remoteReady) {
	        	unregisterHandler();
	        	remoteReady = false;
			}
			if(mediaReady) {
				registerLocalHandler();
				mediaReady = false;
			}
		}catch(Exception e) {
			
		} finally {
			remoteReady = false;
			mediaReady = false;
			// Dropping the static view lets the next call activity adopt its own container in
			// onCreate.
			remoteContainer = null;
			stopListening();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference only if a newer activity has not replaced it.
		if (instance == this) instance = null;
		// Keeps no static view bound to this destroyed activity.
		if (remoteContainer != null && remoteContainer.getContext() == this) remoteContainer = null;
		super.onDestroy();
	}

	 
		    @Override
		    protected void onPause() {

		    	// Video is muted while the screen is hidden, and the container is detached so
		    	// onResume can add it again without the view already having a parent.
		    	if (mediaReady) {callClient.muteVideo2();}
		    	if(remoteContainer != null) rootLayout.removeView(remoteContainer);
		    	

		        super.onPause();

		    }
		    @Override
		    protected void onResume() {

		 		super.onResume();
		 		
		 		 // Appended as the last child of the root layout, so it draws above the earlier
		 		 // siblings.
		 		 if(remoteContainer != null) rootLayout.addView(remoteContainer);
		 		if (mediaReady) {callClient.unmuteVideo2();}
		 	    
		    }
		    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches go to the gesture detector only when one is set; otherwise the default handling
        // runs.
        if (gestureDetector != null && gestureDetector.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void log(String format, Object... params) {
        final String message = String.format(format, params);
    }

	/**
	 * Posted by startCallTimer; finishCall removes it so no tick runs after the call ends.
	 */
	private Runnable timerTask = new ClockTicker(this);
    public void startCallTimer() {
    	callClient.unmuteAudio2();
    	try {
    		AudioManager audioManager =
    	            (AudioManager) getApplicationContext()
    	                    .getSystemService(Context.AUDIO_SERVICE);
    	            // Communication mode with the speakerphone off routes audio to the earpiece;
    	            // onStop restores normal mode with the speaker on.
    	            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    	            audioManager.setSpeakerphoneOn(false);
    	}catch(Exception e) {}
    	callStatusView.setText("0:00");
        callStartTime = SystemClock.uptimeMillis(); // Start Time
        // A zero delay runs the first tick on the next pass of the main loop.
        handler.postDelayed(timerTask, 0); // Run the timer

    }

    /**
     * Enables the four media toggles, leaving the accept button as it is, and starts the call
     * timer.
     */
    public void enableControls() {
        voiceButton.setEnabled(true);
        cameraButton.setEnabled(true);
        videoButton.setEnabled(true);
        speakerButton.setEnabled(true);
        startCallTimer();
    }

	/**
	 * A false received value means the local side ended the call: the service gets a URL chosen by
	 * mediaReady. Otherwise only a toast is picked; for example, an outgoing call ended remotely
	 * before media started shows msg_rejcall.
	 */
	public void endCall(Boolean received) {
		// onStop also calls endCall(false), so once a remote end has been handled, stopping the
		// activity adds nothing.
		if(finishing) return;
		finishing = true;
		if(!received) {
			if(mediaReady) {
				// MainActivity.getInstance() must be non-null here, because this call sits outside
				// any try.
				MainActivity.getInstance().sendMessageToService(1,  RequestHelper.buildUserUrl(localUser, callId));			
			}else {
				MainActivity.getInstance().sendMessageToService(1,  RequestHelper.buildDeviceUrlForUser(localUser, callId));				
			}
			Toast.makeText(this, R.string.msg_stopcall, Toast.LENGTH_SHORT).show();
		}else if(incoming) {
			if(mediaReady) {
			Toast.makeText(this, R.string.msg_stopcall, Toast.LENGTH_SHORT).show();
			}else {
			Toast.makeText(this, R.string.msg_endcall, Toast.LENGTH_SHORT).show();
			}
		}else {
			if(mediaReady) {
			Toast.makeText(this, R.string.msg_stopcall, Toast.LENGTH_SHORT).show();
			}else {
			Toast.makeText(this, R.string.msg_rejcall, Toast.LENGTH_SHORT).show();
			}

		}
		// Reached in every branch, so each endCall ends in teardown and finish().
		finishCall();
		
	}

	public static VideoActivity getInstance() {
		return instance;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		started = true;
	}
	 public boolean started = true;
	 public static CallManager getCallClient(VideoActivity vid){
			
			return vid.callClient;
			
		}
	 @Override
	 public void onStop() {
		 super.onStop();
		 // Leaving the foreground counts as a local hang-up unless an end is already in progress.
		 endCall(false);
		 started = false;
		 try {
	    		AudioManager audioManager =
	    	            (AudioManager) getApplicationContext()
	    	                    .getSystemService(Context.AUDIO_SERVICE);
	    	            audioManager.setMode(AudioManager.MODE_NORMAL);
	    	            audioManager.setSpeakerphoneOn(true);
		 }catch(Exception e) {}
	 }
	 
	 public static boolean isRemoteReady() {
		 return remoteReady;
	 }

	// Decodes a string from the encoded byte table
	private static String decode(int param0, int param1, int param2) {
		// The result has 9 - param2 characters, so param2 must stay below 9. The first character
		// is 117 - 2 * param0, and each next one adds the table byte read from index 29 - param1
		// onward, minus 2.
		int length = 9 - param2;
		byte[] b = new byte[length];
		byte[] localObject = encodedData;
		int i = 29 - param1;
		int j = 0;
		int k = 117 - param0 * 2;
		int last = length - 1;
		if (localObject == null) {
			k = last + i++ - 2;
		}
		while (true) {
			b[j] = ((byte) k);
			// The loop stops after writing the last character, so no table byte is read past it.
			if (j == last)
				return new String(b, 0).intern();
			k = k + localObject[i] - 2;
			j++;
			i++;
		}

	}	
   
}
