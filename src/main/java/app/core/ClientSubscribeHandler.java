package app.core;

import fm.DoubleAction;

/**
 * Registered in the SubscriptionHandlers static block. A failure while adding subscriber channels
 * is logged rather than passed to the client.
 */
final class ClientSubscribeHandler extends DoubleAction
{
  @Override
  public void invoke(Object client, Object entryRef)
  {
    handleSubscribeRequest((fm.websync.Client)client, (EntryRef)entryRef);
  }
  
  /**
   * Adds the subscriber channels for the client.
   * @param client The client instance.
   * @param entryRef EntryRef information.
   */
  public void handleSubscribeRequest(fm.websync.Client client, EntryRef entryRef)
  {
    try
    {
      SubscriptionHandlers.addSubscribeChannels(client, entryRef);
    }
    catch (Exception ex) {
      AppLog.error("Could not add the subscribed channels.", ex);
    }
  }
}
