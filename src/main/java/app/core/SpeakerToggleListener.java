/*
 * Click listener that flips the activity's voiceEnabled flag and applies the new value. It sets
 * in-communication audio mode, turns the speakerphone on or off to match, and swaps the speaker
 * button drawable.
 */
package app.core;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import com.telsavik.telsavik.R;
import com.telsavik.telsavik.VideoActivity;

public class SpeakerToggleListener implements View.OnClickListener
{
	final VideoActivity activity;
	
	public SpeakerToggleListener(final VideoActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View target)
	{
		// The flag is flipped before it is read, so a click while it is false turns the speaker
		// on.
		this.activity.voiceEnabled = !this.activity.voiceEnabled;
		final boolean vce = this.activity.voiceEnabled;
    	if(vce == true)
    	{
			try 
			{
				final AudioManager am = (AudioManager)this.activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
				// Both branches set in-communication mode. Only the speakerphone state and the button image
				// differ.
				am.setMode(AudioManager.MODE_IN_COMMUNICATION);
				am.setSpeakerphoneOn(true);			
				// The button image changes only after the audio calls succeed, because an
				// exception skips this line.
				this.activity.speakerButton.setBackgroundResource(R.drawable.speakeron);
			} 
			catch (Exception e1) 
			{

			}
    	}
    	else
    	{
			try 
			{
				final AudioManager am = (AudioManager)this.activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
				am.setMode(AudioManager.MODE_IN_COMMUNICATION);
				am.setSpeakerphoneOn(false);
				// Any exception in either branch is swallowed, leaving the flag toggled
				// regardless.
				this.activity.speakerButton.setBackgroundResource(R.drawable.speakeroff);				
			} 
			catch (Exception e1) 
			{

			}
    	}
	}
}
