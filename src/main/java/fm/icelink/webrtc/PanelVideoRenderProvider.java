package fm.icelink.webrtc;

import fm.EmptyAction;
import fm.SingleAction;

import java.awt.Component;
import java.awt.EventQueue;

/**
 * A bridge to route inbound video traffic to a Java Panel for rendering.
 */
public class PanelVideoRenderProvider extends VideoRenderProvider
{
	private PanelVideoRenderer _renderer;
	private Component _control;
	private ContextMenu _contextMenu;
	
	/**
	 * Set in attachContextMenu and read later by the menu callbacks.
	 */
	private LocalMediaStream _localMedia;
	private MediaStream _remoteMedia;
	
	private SingleAction<AudioDeviceNumberChangedArgs> _onAudioDeviceNumberChanged;
	private SingleAction<VideoDeviceNumberChangedArgs> _onVideoDeviceNumberChanged;
	private SingleAction<MediaStream> _onAudioMuted;
	private SingleAction<MediaStream> _onVideoMuted;
	private SingleAction<MediaStream> _onAudioUnmuted;
	private SingleAction<MediaStream> _onVideoUnmuted;
	
	/**
	 * Creates a panel video render provider with context menu.
	 */
	public PanelVideoRenderProvider()
	{
		// The context menu is enabled by default.
		this(false);
	}
	
	/**
	 * Creates a panel video render provider with specified layout scale.
	 * @param scale
	 */
	public PanelVideoRenderProvider(LayoutScale scale)
	{
		this(false, scale);
	}
	
	/**
	 * Creates a panel video render provider, optionally without context menu.
	 * @param disableContextMenu
	 */
	public PanelVideoRenderProvider(boolean disableContextMenu)
	{
		this(disableContextMenu, LayoutScale.Contain);
	}
	
	/**
	 * Creates a panel video render provider, optionally without context menu, with specified layout scale.
	 * @param disableContextMenu
	 * @param scale
	 */
	public PanelVideoRenderProvider(boolean disableContextMenu, LayoutScale scale)
	{
		this(new PanelVideoRenderer(scale), disableContextMenu);
	}
	
	/**
	 * Creates a Java swing panel video render provider with context menu.
	 * @param renderer
	 */
	public PanelVideoRenderProvider(PanelVideoRenderer renderer)
	{
		this(renderer, false);
	}
	
	/**
	 * Creates a panel video render provider based on a specified renderer, optionally without context menu.
	 * @param renderer
	 * @param disableContextMenu
	 */
	public PanelVideoRenderProvider(PanelVideoRenderer renderer, boolean disableContextMenu)
	{
		_renderer = renderer;
		// The renderer's control must be an AWT Component, or this cast throws ClassCastException.
		_control = (Component)_renderer.getControl();
		
		// Leaving _contextMenu null turns off all menu work in initialize and destroy.
		if (!disableContextMenu)
		{
			_contextMenu = new ContextMenu();
		}
	}
	
	public boolean getMirror()
	{
		return _renderer.getMirror();
	}
	
	public void setMirror(boolean value)
	{
		_renderer.setMirror(value);
	}
	
	/**
	 * Called when an video render provider is initialized.
	 * @param args
	 */
	@Override
	public void initialize(final VideoRenderInitializeArgs renderArgs)
	{
		// The menu is attached on the AWT event dispatch thread, after initialize has returned.
		EventQueue.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				if (_contextMenu != null)
				{
					attachContextMenu(renderArgs);
				}
			}
		});
	}
	
	/**
	 * Called when an input video buffer needs to be rendered to an output.
	 * @param buffer
	 */
	@Override
	public void render(VideoBuffer buffer)
	{
		// Defaults to unordered conversion.
		render(buffer, false);
	}
	
	/**
	 * Called when an input video buffer needs to be rendered to an output.
	 * @param buffer
	 * @param ordered
	 */
	public void render(VideoBuffer buffer, boolean ordered)
	{
		_renderer.render(buffer, ordered);
	}
	
	/**
	 * Releases the resources used by the this Video render provider.
	 */
	@Override
	public void destroy()
	{
		// Detach is queued on the same event queue as attach. The queue runs tasks in order, so a
		// detach never runs before an attach queued earlier by initialize.
		EventQueue.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				if (_contextMenu != null)
				{
					_contextMenu.detach();
					removeStreamEvents();
				}
			}
		});
	}
	
	/**
	 * The control into which output video frames are rendered.
	 * @return
	 */
	@Override
	public Object getControl()
	{
		return _control;
	}
	
	/**
	 * A null remote stream means the view shows a local capture stream. Only then does the menu
	 * get device numbers and names; otherwise it gets 0 and null lists.
	 */
	private void attachContextMenu(VideoRenderInitializeArgs args)
	{
		_localMedia = args.getLocalStream();
		_remoteMedia = args.getRemoteStream();
		
		int audioDeviceNumber = 0;
		int videoDeviceNumber = 0;
		String[] audioDeviceNames = null;
		String[] videoDeviceNames = null;
		
		if (_remoteMedia == null) // local stream is a capture stream, all controls are valid.
		{
			audioDeviceNumber = _localMedia.getAudioDeviceNumber();
			videoDeviceNumber = _localMedia.getVideoDeviceNumber();
			audioDeviceNames = _localMedia.getAudioDeviceNames();
			videoDeviceNames = _localMedia.getVideoDeviceNames();
		}
		
		_contextMenu.attach(
			_control, 
			audioDeviceNumber, 
			videoDeviceNumber, 
			audioDeviceNames, 
			videoDeviceNames,
			new EmptyAction()
			{
				@Override
				public void invoke()
				{
					// Mute toggles target whichever stream this view shows.
					if (_remoteMedia == null)
					{
						_localMedia.toggleAudioMute();
					}
					else
					{
						_remoteMedia.toggleAudioMute();
					}
				}
			},
			new EmptyAction()
			{
				@Override
				public void invoke()
				{
					if (_remoteMedia == null)
					{
						// Local video mute and preview mute are toggled together. They stay in
						// step only if they started in step.
						_localMedia.toggleVideoMute();
						_localMedia.toggleVideoPreviewMute();
					}
					else
					{
						_remoteMedia.toggleVideoMute();
					}
				}
			},
			new SingleAction<Integer>()
			{
				@Override
				public void invoke(Integer deviceNumber)
				{
					// Device changes always target the local stream, even from a remote view's
					// menu.
					_localMedia.setAudioDeviceNumber(deviceNumber);
				}
			},
			new SingleAction<Integer>()
			{
				@Override
				public void invoke(Integer deviceNumber)
				{
					_localMedia.setVideoDeviceNumber(deviceNumber);
				}
			}
		);
		
		if (_remoteMedia == null) // local stream is a capture stream, all controls are valid.
		{
			// Keeps the menu in step when the device or mute state changes elsewhere. These
			// handlers are removed in destroy.
			_localMedia.addOnAudioDeviceNumberChanged(_onAudioDeviceNumberChanged = new SingleAction<AudioDeviceNumberChangedArgs>()
			{
				@Override
				public void invoke(AudioDeviceNumberChangedArgs args)
				{
					_contextMenu.setAudioDeviceNumber(args.getDeviceNumber());
				}
			});
			
			_localMedia.addOnVideoDeviceNumberChanged(_onVideoDeviceNumberChanged = new SingleAction<VideoDeviceNumberChangedArgs>()
			{
				@Override
				public void invoke(VideoDeviceNumberChangedArgs args)
				{
					_contextMenu.setVideoDeviceNumber(args.getDeviceNumber());
				}
			});
			
			_localMedia.addOnAudioMuted(_onAudioMuted = new SingleAction<MediaStream>()
			{
				@Override
				public void invoke(MediaStream mediaStream)
				{
					onAudioMuteChange(mediaStream);
				}
			});
			
			_localMedia.addOnVideoMuted(_onVideoMuted = new SingleAction<MediaStream>()
			{
				@Override
				public void invoke(MediaStream mediaStream)
				{
					onVideoMuteChange(mediaStream);
				}
			});
			
			_localMedia.addOnAudioUnmuted(_onAudioUnmuted = new SingleAction<MediaStream>()
			{
				@Override
				public void invoke(MediaStream mediaStream)
				{
					onAudioMuteChange(mediaStream);
				}
			});
			
			_localMedia.addOnVideoUnmuted(_onVideoUnmuted = new SingleAction<MediaStream>()
			{
				@Override
				public void invoke(MediaStream mediaStream)
				{
					onVideoMuteChange(mediaStream);
				}
			});
		}
		else // remote stream may only raise audio/video mute events.
		{
			// A remote view gets only mute listeners, because its menu has no device lists.
			_remoteMedia.addOnAudioMuted(_onAudioMuted = new SingleAction<MediaStream>()
			{
				@Override
				public void invoke(MediaStream mediaStream)
				{
					onAudioMuteChange(mediaStream);
				}
			});
			
			_remoteMedia.addOnVideoMuted(_onVideoMuted = new SingleAction<MediaStream>()
			{
				@Override
				public void invoke(MediaStream mediaStream)
				{
					onVideoMuteChange(mediaStream);
				}
			});
			
			_remoteMedia.addOnAudioUnmuted(_onAudioUnmuted = new SingleAction<MediaStream>()
			{
				@Override
				public void invoke(MediaStream mediaStream)
				{
					onAudioMuteChange(mediaStream);
				}
			});
			
			_remoteMedia.addOnVideoUnmuted(_onVideoUnmuted = new SingleAction<MediaStream>()
			{
				@Override
				public void invoke(MediaStream mediaStream)
				{
					onVideoMuteChange(mediaStream);
				}
			});
		}
	}
	
	/**
	 * Reads the current state from the stream, so mute and unmute events share one handler.
	 */
	private void onAudioMuteChange(MediaStream mediaStream)
	{
		_contextMenu.setAudioMuted(mediaStream.getAudioIsMuted());
	}
	
	private void onVideoMuteChange(MediaStream mediaStream)
	{
		_contextMenu.setVideoMuted(mediaStream.getVideoIsMuted());
	}
	
	private void removeStreamEvents()
	{
		if (_remoteMedia != null)
		{
			_remoteMedia.removeOnAudioMuted(_onAudioMuted);
			_remoteMedia.removeOnVideoMuted(_onVideoMuted);
			_remoteMedia.removeOnAudioUnmuted(_onAudioUnmuted);
			_remoteMedia.removeOnVideoUnmuted(_onVideoUnmuted);
		}
		else if (_localMedia != null)
		{
			_localMedia.removeOnAudioDeviceNumberChanged(_onAudioDeviceNumberChanged);
			_localMedia.removeOnVideoDeviceNumberChanged(_onVideoDeviceNumberChanged);
			_localMedia.removeOnAudioMuted(_onAudioMuted);
			_localMedia.removeOnVideoMuted(_onVideoMuted);
			_localMedia.removeOnAudioUnmuted(_onAudioUnmuted);
			_localMedia.removeOnVideoUnmuted(_onVideoUnmuted);
		}
	}
}
