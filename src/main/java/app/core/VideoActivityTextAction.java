/*
 * Action that forwards its data, cast to a String, to the video activity's log; null data is
 * dropped, and non-String data fails the cast.
 */
package app.core;

import com.telsavik.telsavik.VideoActivity;

import fm.SingleAction;

public class VideoActivityTextAction extends SingleAction
{
  final VideoActivity activity;
  
  public VideoActivityTextAction(final VideoActivity owner)
  {
    super();
    
    activity = owner;
  }
  
  @Override
  public void invoke(Object data)
  {
    forwardToActivity((String)data);
  }
  
  public void forwardToActivity(String error)
  {
    if (error != null)
    {
      activity.log(error);
    }
  }
}
