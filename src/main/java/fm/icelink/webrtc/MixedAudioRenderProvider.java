package fm.icelink.webrtc;

import app.core.AppLog;
import app.core.ParsedToken;

/**
 * Bridge to route outbound audio traffic to an Audio Mixer.
 */
public class MixedAudioRenderProvider extends AudioRenderProvider
{
	private AudioMixer __mixer;
	private String __mixerSourceId;
	
	/**
	 * Releases the resources used by the this audio render provider.
	 */
	@Override
	public void destroy()
	{
		// Removes only the source this provider registered, under the same identifier used by
		// initialize and render.
		__mixer.removeSource(__mixerSourceId);
	}
	
	/**
	 * The associated audio mixer.
	 * @return
	 */
	public AudioMixer getMixer()
	{
		return __mixer;
	}
	
	/**
	 * The source identifier of this render provider on the mixer.
	 * @return
	 */
	public String getMixerSourceId()
	{
		return __mixerSourceId;
	}
	
	/**
	 * Called when an audio render provider is initialized.
	 * @param args
	 */
	@Override
	public void initialize(AudioRenderInitializeArgs args)
	{
		// Registers the source with this provider's clock rate and channel count. render adds
		// frames under the same identifier.
		__mixer.addSource(__mixerSourceId, super.getClockRate(), super.getChannels());
	}
	
	/**
	 * Bridge to route outbound audio traffic to an Audio Mixer.
	 * @param mixer
	 */
	public MixedAudioRenderProvider(AudioMixer mixer)
	{
		// A newly generated token becomes the source identifier.
		this(mixer, ParsedToken.generate().toString());
	}
	
	/**
	 * Creates a mixed audio render provider.
	 * @param mixer
	 * @param sourceId
	 */
	public MixedAudioRenderProvider(AudioMixer mixer, String sourceId)
	{
		__mixer = mixer;
		__mixerSourceId = sourceId;
	}
	
	/**
	 * Called when an input audio buffer needs to be rendered to an output.
	 * @param buffer
	 */
	@Override
	public void render(AudioBuffer buffer)
	{
		// A frame that fails is logged and dropped. The exception never reaches the caller of
		// render.
		try
		{
			__mixer.addSourceFrame(__mixerSourceId, buffer);
		}
		catch (Exception ex)
		{
			AppLog.error2("Could not render frame to mixer.", ex);
		}
	}
}
