package app.core;

import fm.DoubleAction;

/**
 * Binds the subscription actions once a connect completes. Failures while binding are logged,
 * but an argument of the wrong type still throws from invoke.
 */
final class ClientSubscriptionHandler extends DoubleAction
{
  @Override
  public void invoke(Object client, Object connectCompleteArgs)
  {
    handleSubscriptionSetup((fm.websync.Client)client, (ChannelItemList)connectCompleteArgs);
  }
  
  /**
   * Binds the subscription actions to the client.
   * @param client The client instance.
   * @param connectCompleteArgs A ChannelItemList object.
   */
  public void handleSubscriptionSetup(fm.websync.Client client, ChannelItemList connectCompleteArgs)
  {
    try
    {
      SubscriptionHandlers.bindSubscriptionActions(client, connectCompleteArgs);
    }
    catch (Exception ex) {
      AppLog.error("Could not bind the subscription actions.", ex);
    }
  }
}
