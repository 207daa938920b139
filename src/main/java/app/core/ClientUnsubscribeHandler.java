package app.core;

import fm.DoubleAction;

/**
 * Registered in the SubscriptionHandlers static block. A failure while stripping subscriber
 * channels is logged, not passed to the caller.
 */
final class ClientUnsubscribeHandler extends DoubleAction
{
  @Override
  public void invoke(Object client, Object entrySet)
  {
    handleUnsubscribeRequest((fm.websync.Client)client, (EntrySet)entrySet);
  }
  
  /**
   * Removes the subscriber channels for the client.
   * @param client The client instance.
   * @param entrySet EntrySet information.
   */
  public void handleUnsubscribeRequest(fm.websync.Client client, EntrySet entrySet)
  {
    try
    {
      SubscriptionHandlers.removeSubscribeChannels(client, entrySet);
    }
    catch (Exception ex) {
      AppLog.error("Could not remove the unsubscribed channels.", ex);
    }
  }
}
