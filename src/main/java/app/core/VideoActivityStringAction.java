/*
 * Callback that casts its argument to a String and passes it to the video activity's log, skipping
 * null; any other argument type throws ClassCastException.
 */
package app.core;

import com.telsavik.telsavik.VideoActivity;

import fm.SingleAction;

public class VideoActivityStringAction extends SingleAction
{
  final VideoActivity activity;
  
  public VideoActivityStringAction(final VideoActivity owner)
  {
    super();
    
    activity = owner;
  }
  
  @Override
  public void invoke(Object arg)
  {
    forwardToActivity((String)arg);
  }
  
  public void forwardToActivity(String error)
  {
    if (error != null)
    {
      activity.log(error);
    }
  }
}
