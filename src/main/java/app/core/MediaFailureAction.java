package app.core;

import fm.SingleAction;
import fm.icelink.webrtc.GetMediaFailureArgs;

/**
 * Failure handler of a media request: hands the failure's message to the request's completion
 * callback (the success handler hands it null).
 */
class MediaFailureAction extends SingleAction
{
  final MediaRequestArgs owner;
  private final SingleAction callback;

  MediaFailureAction(final MediaRequestArgs owner, SingleAction callback)
  {
    super();

    this.owner = owner;
    this.callback = callback;
  }

  @Override
  public void invoke(Object context)
  {
    onMediaFailed((GetMediaFailureArgs)context);
  }

  public void onMediaFailed(GetMediaFailureArgs failure)
  {
    callback.invoke(failure.getException().getMessage());
  }
}
