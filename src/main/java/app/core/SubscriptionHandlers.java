package app.core;

import fm.SingleAction;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static helpers that pair each channel with a "/fm/subscribers" mirror channel and route
 * subscriber messages on those mirrors to per-channel subscribe and unsubscribe actions stored as
 * client dynamic values.
 */
public abstract class SubscriptionHandlers
{
  private static int maxCount = 16;
  private static String subscribeEventName = "fm.subscribers.onClientSubscribe";
  private static String unsubscribeEventName = "fm.subscribers.onClientUnsubscribe";
  
  /**
   * This block runs once, when the class is first initialised, so the five client handlers exist
   * only after something touches this class.
   */
  static
  {
    // Bind our handlers to client events.
    fm.websync.Client.addOnSubscribeRequest(new ClientSubscribeHandler());
    fm.websync.Client.addOnSubscribeResponse(new ClientUnsubscribeHandler());
    fm.websync.Client.addOnSubscribeEnd(new ClientSubscriptionHandler());
    fm.websync.Client.addOnUnsubscribeRequest(new ClientBindAction());
    fm.websync.Client.addOnUnsubscribeResponse(new ClientUnbindAction());
  }
  
  /**
   * Dispatch incoming subscriber messages to the client-subscribe or
   * client-unsubscribe action stored on the client for the channel.
   * @param message The subscriber message.
   */
  static void dispatchSubscriptionEvent(ChannelMessage message)
  {
    SubscriptionRequest subscriberMessage = SubscriberJsonParser.parseSubscriber(message.getDataJson());
    ParsedToken topicIdentity = subscriberMessage.getTopic().getId();
    ParsedToken messageIdentity = message.getClient().getClientId();
    // Skip when the subscriber's identity matches this client's.
    if ((topicIdentity == null) ? topicIdentity == messageIdentity : topicIdentity.equals(messageIdentity))
    {
      return;
    }
    
    // This reads back the properties that bindSubscriptionActions stored under this same
    // subscriber channel key, and both branches pass them on unchanged.
    @SuppressWarnings("unchecked")
    HashMap<String, Object> dynamicProperties = TypeCaster.cast(message.getClient().getDynamicValue(dynamicPropertiesKey(message.getChannel())), HashMap.class);
    SubscriptionAction action = subscriberMessage.getAction();
    // Any action other than Subscribe, including a null action, takes the unsubscribe branch.
    if ((action == null) ? action == SubscriptionAction.Subscribe : action.equals(SubscriptionAction.Subscribe))
    {
      SingleAction subscribeAction = TypeCaster.cast(message.getClient().getDynamicValue(subscribeActionKey(message.getChannel())), SingleAction.class);
      if (subscribeAction != null)
      {
        // This drops as many leading characters as StringUtils.length reports for
        // "/fm/subscribers". With a count of 15, "/fm/subscribers/chat" becomes "/chat".
        SuccessArgsWithData sendArgs = new SuccessArgsWithData(message.getChannel().substring(StringUtils.length("/fm/subscribers")), subscriberMessage.getTopic());
        sendArgs.setTimestamp(message.getTimestamp());
        sendArgs.setClient(message.getClient());
        sendArgs.setDynamicProperties(dynamicProperties);
        sendArgs.copyExtensions(message);
        try
        {
          subscribeAction.invoke(sendArgs);
        }
        catch (Exception ex)
        {
          // An exception from the handler goes to the client first, and it is reported as
          // unhandled only when that call returns false.
          if (!message.getClient().raiseUnhandledException(ex))
          {
            ExceptionReporter.reportUnhandled(ex, "Client -> Subscribe -> OnClientSubscribe");
          }
        }
      }
    }
    else
    {
      SingleAction unsubscribeAction = TypeCaster.cast(message.getClient().getDynamicValue(unsubscribeActionKey(message.getChannel())), SingleAction.class);
      if (unsubscribeAction != null)
      {
        // The prefix is stripped here the same way as in the subscribe branch.
        SignalingResult sendArgs = new SignalingResult(message.getChannel().substring(StringUtils.length("/fm/subscribers")), subscriberMessage.getTopic());
        sendArgs.setTimestamp(message.getTimestamp());
        sendArgs.setClient(message.getClient());
        sendArgs.setDynamicProperties(dynamicProperties);
        sendArgs.copyExtensions(message);
        try
        {
          unsubscribeAction.invoke(sendArgs);
        }
        catch (Exception ex)
        {
          if (!message.getClient().raiseUnhandledException(ex))
          {
            ExceptionReporter.reportUnhandled(ex, "Client -> Subscribe -> OnClientUnsubscribe");
          }
        }
      }
    }
  }
  
  /**
   * Bind handlers for incoming subscriptions to a given client.
   * @param client The client instance.
   * @param connectCompleteArgs The completion arguments.
   */
  static void bindSubscriptionActions(fm.websync.Client client, ChannelItemList connectCompleteArgs) throws Exception
  {
    // Nothing is stored or registered when the connect finished with an error.
    if (connectCompleteArgs.getError() == null)
    {
      SingleAction<SuccessArgsWithData> subscribeAction = getSubscribeAction(connectCompleteArgs.getSession());
      SingleAction<SignalingResult> unsubscribeAction = getUnsubscribeAction(connectCompleteArgs.getSession());
      // One action may be null while the other is set. The null one is still stored, and dispatch
      // then skips its branch.
      if (subscribeAction != null || unsubscribeAction != null)
      {
        for (String channel : connectCompleteArgs.getRequest().getChannels())
        {
          // The keys are built from the subscriber path, because dispatch rebuilds them from
          // message.getChannel().
          String subscriberChannel = StringUtils.concat("/fm/subscribers", channel);
          client.setDynamicValue(subscribeActionKey(subscriberChannel), subscribeAction);
          client.setDynamicValue(unsubscribeActionKey(subscriberChannel), unsubscribeAction);
          client.setDynamicValue(dynamicPropertiesKey(subscriberChannel), (((SharedChannelSession)connectCompleteArgs.getSession())).getDynamicProperties());
          // Each subscriber channel gets its own dispatch action, and that action calls back into
          // dispatchSubscriptionEvent.
          connectCompleteArgs.getSubscriptions().register(subscriberChannel, new SubscriptionDispatchAction());
        }
      }
    }
  }
  
  /**
   * Adds the matching subscriber channel for each channel when a subscribe or unsubscribe action is set.
   * @param client The client instance.
   * @param entryRef EntryRef information.
   */
  static void addSubscribeChannels(fm.websync.Client client, EntryRef entryRef) throws Exception
  {
    SingleAction<SuccessArgsWithData> subscribeAction = getSubscribeAction(entryRef.getSession());
    SingleAction<SignalingResult> unsubscribeAction = getUnsubscribeAction(entryRef.getSession());
    // When the session has neither action, its channel list is left as it is.
    if (subscribeAction != null || unsubscribeAction != null)
    {
      // Each channel is followed by its mirror, so ["/a", "/b"] becomes ["/a",
      // "/fm/subscribers/a", "/b", "/fm/subscribers/b"].
      ArrayList<String> channels = new ArrayList<String>();
      for (String channel : entryRef.getSession().getChannels())
      {
        channels.add(channel);
        channels.add(StringUtils.concat("/fm/subscribers", channel));
      }
      // Passing a zero-length array makes toArray allocate a new array of that component type,
      // sized to the list.
      entryRef.getSession().setChannels((String[]) channels.toArray((Object[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 0)));
    }
  }
  
  /**
   * Strips the subscriber channels from the channel lists of both sessions.
   * @param client The client instance.
   * @param entrySet EntrySet information.
   */
  static void removeSubscribeChannels(fm.websync.Client client, EntrySet entrySet) throws Exception
  {
    // On error, both sessions keep their channel lists.
    if (entrySet.getError() == null)
    {
      ArrayList<String> channels = new ArrayList<String>();
      for (String channel : entrySet.getSession().getChannels())
      {
        // This check includes the trailing slash, so a channel that is exactly "/fm/subscribers"
        // is kept.
        if (!channel.startsWith("/fm/subscribers/"))
        {
          channels.add(channel);
        }
      }
      // Each toArray call allocates its own array, so the two sessions never hold the same array
      // instance.
      entrySet.getPeerSession().setChannels((String[]) channels.toArray((Object[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 0)));
      entrySet.getSession().setChannels((String[]) channels.toArray((Object[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 0)));
    }
  }
  
  /**
   * This interleaves each path with its mirror, as addSubscribeChannels does, but it does so
   * whether or not any action is set.
   */
  static void addChannelPaths(fm.websync.Client client, MemberRef memberRef) throws Exception
  {
    ArrayList<String> paths = new ArrayList<String>();
    for (String path : memberRef.getSession().getChannels())
    {
      paths.add(path);
      paths.add(StringUtils.concat("/fm/subscribers", path));
    }
    memberRef.getSession().setChannels((String[]) paths.toArray((Object[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 0)));
  }
  
  static void cleanupSubscriptions(fm.websync.Client client, MemberSet memberSet) throws Exception
  {
    if (memberSet.getError() == null)
    {
      String[] allChannelPaths = memberSet.getSession().getChannels();
      for (String channelPath : allChannelPaths)
      {
        // This check has no trailing slash, unlike the filter below, so it matches any path that
        // starts with these characters.
        if (channelPath.startsWith("/fm/subscribers"))
        {
          memberSet.getClient().removeCustomReceiver(channelPath);
          // These three keys are exactly the values that bindSubscriptionActions sets for each
          // subscriber channel.
          memberSet.getClient().unsetDynamicValue(subscribeActionKey(channelPath));
          memberSet.getClient().unsetDynamicValue(unsubscribeActionKey(channelPath));
          memberSet.getClient().unsetDynamicValue(dynamicPropertiesKey(channelPath));
        }
      }
      
      ArrayList<String> channels = new ArrayList<String>();
      // This reads getChannelPaths again rather than reusing allChannelPaths.
      for (String channelPath : memberSet.getSession().getChannels())
      {
        if (!channelPath.startsWith("/fm/subscribers/"))
        {
          channels.add(channelPath);
        }
      }
      memberSet.getPeerSession().setChannels((String[]) channels.toArray((Object[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 0)));
      memberSet.getSession().setChannels((String[]) channels.toArray((Object[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 0)));
    }
  }
  
  /**
   * Generate the key for storing a subscription actions' dynamic properties.
   * @param channel Subscription channel.
   * @return The key.
   */
  private static String dynamicPropertiesKey(String channel)
  {
    // The key is the prefix joined directly to the path, for example
    // "fm.subscribers.dynamicProperties/fm/subscribers/chat".
    return StringUtils.concat("fm.subscribers.dynamicProperties", channel);
  }
  
  /**
   * Get the subscribe event handler for a session.
   * @param session The session to receive the event handler for.
   * @return The subscribe event handler.
   */
  public static SingleAction<SuccessArgsWithData> getSubscribeAction(SharedChannelSession session)
  {
    // The cast through the raw type satisfies the generics. The type argument is not checked at
    // runtime.
    return (SingleAction<SuccessArgsWithData>)(SingleAction)session.getDynamicValue(subscribeEventName);
  }
  
  /**
   * Generate the key for storing a subscription action.
   * @param channel Subscription channel.
   * @return The key.
   */
  private static String subscribeActionKey(String channel)
  {
    // The prefix is the same text as subscribeEventName, but this key is stored on the client
    // while that name is stored on the session.
    return StringUtils.concat("fm.subscribers.onClientSubscribe", channel);
  }
  
  /**
   * Get the unsubscribe event handler for a session.
   * @param session The session to receive the event handler for.
   * @return The unsubscribe event handler.
   */
  public static SingleAction<SignalingResult> getUnsubscribeAction(SharedChannelSession session)
  {
    return (SingleAction<SignalingResult>)(SingleAction)session.getDynamicValue(unsubscribeEventName);
  }
  
  /**
   * Generate the key for storing an unsubscription action.
   * @param channel Subscription channel.
   * @return The key.
   */
  private static String unsubscribeActionKey(String channel)
  {
    return StringUtils.concat("fm.subscribers.onClientUnsubscribe", channel);
  }
  
  /**
   * Apply the subscribe event handler to a session.
   * @param session The session that will receive the event.
   * @param handler The event handler.
   * @return An updated session with the specified action as the handler.
   */
  public static SharedChannelSession setSubscribeAction(SharedChannelSession session, SingleAction<SuccessArgsWithData> handler)
  {
    // The same session instance is returned, so calls can be chained.
    session.setDynamicValue(subscribeEventName, handler);
    return session;
  }
  
  /**
   * Apply the unsubscribe event handler to a session.
   * @param session The session that will receive the event.
   * @param handler The event handler.
   * @return An updated session with the specified action as the handler.
   */
  public static SharedChannelSession setUnsubscribeAction(SharedChannelSession session, SingleAction<SignalingResult> handler)
  {
    session.setDynamicValue(unsubscribeEventName, handler);
    return session;
  }
  
  //region Hard-Coded Strings
  
  private static final byte[] encodedBytes = {37, 105, 13, 19, -11, 19, -23, -53, 60, -13, 11, -9, -59, 35, 31, -4, -11, 3, -9};
  /**
   * The result has (lengthBlock * 4) + 16 bytes, starting from encodedBytes index 4 + sourceBlock
   * * 4. Every caller passes 0, 0, 0, which gives 16 bytes and reads indexes 4 through 18, the
   * last one in the table.
   */
  private static String decodeString(int seedStep, int sourceBlock, int lengthBlock)
  {
    byte[] ret = new byte[(lengthBlock * 4) + 16];
    int limit = ret.length - 1;
    int retI = 0;
    byte[] s = encodedBytes;
    int sI = 4;
    sI += sourceBlock * 4;
    int value = 106;
    value -= seedStep * 3;
    if (s == null)
    {
      sI++;
      value += limit + 2;
    }
    // The loop writes ret[limit] and then stops, so it reads one source byte fewer than it writes.
    for ( ; true; )
    {
      ret[retI] = (byte)value;
      if (retI++ == limit)
        break;
      value += s[sI++] + 2;
    }
    // With a high byte of 0, each char equals its byte's unsigned value, in the range 0 to 255.
    return new String(ret, 0);
  }
  
  //endregion
}
