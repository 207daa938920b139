package app.core;

import android.view.View;
import android.view.ViewGroup;

import fm.SingleAction;
import fm.icelink.webrtc.AndroidLayoutManager;
import fm.icelink.webrtc.GetMediaSuccessArgs;

class LocalMediaSuccessAction extends SingleAction
{
  /**
   * The outer owner's localStream and layoutManager are overwritten on each successful media
   * capture.
   */
  final MediaRequestArgs owner;
  private final ViewGroup container;
  private final SingleAction callback;
  
  LocalMediaSuccessAction(final MediaRequestArgs owner, ViewGroup container, SingleAction callback)
  {
    super();
    
    this.owner = owner;
    this.container = container;
    this.callback = callback;
  }
  
  @Override
  public void invoke(Object context)
  {
    onMediaReady((GetMediaSuccessArgs)context);
  }
  
  /**
   * Stores the local stream, attaches the local video control to a new layout manager and invokes the callback.
   * @param success GetMediaSuccessArgs holding the captured local media.
   */
  public void onMediaReady(GetMediaSuccessArgs success)
  {
    // Any failure in this block is swallowed, and the callback is then never invoked.
    try
    {
      // Set local stream.
      owner.owner.localStream = success.getLocalStream();

      // Get the local video control.
      Object localVideoControl = success.getLocalVideoControl();

      // Attach the local video to a layout manager for the container.
      owner.owner.layoutManager = new AndroidLayoutManager(container);
      // If the control is not a View, this throws after layoutManager has already been replaced,
      // and the callback is skipped.
      owner.owner.layoutManager.setLocalVideoControl(((View)localVideoControl));

      // Notify the callback.
      callback.invoke(null);
    }
    catch (Exception ex)
    {
    }
  }
}
