package app.core;

import fm.SingleAction;

/**
 * Callback for a subscriber channel. It passes each message to dispatchSubscriptionEvent and
 * discards any exception that comes back.
 */
final class SubscriptionDispatchAction extends SingleAction
{
  @Override
  public void invoke(Object message)
  {
    onSubscriptionEvent((ChannelMessage)message);
  }
  
  /**
   * Dispatch incoming subscriber messages to the client-subscribe or
   * client-unsubscribe action stored on the client for the channel.
   * @param message The message.
   */
  public void onSubscriptionEvent(ChannelMessage message)
  {
    try
    {
      SubscriptionHandlers.dispatchSubscriptionEvent(message);
    }
    catch (Exception ex) {}
  }
}
