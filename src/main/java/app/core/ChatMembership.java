/*
 * Joins and leaves a chat channel. A join validates the request, then in one client batch binds
 * two per-channel records (user id and nickname) and subscribes. A leave unsubscribes and unbinds
 * in one batch. The static callbacks put each pair of results back together through state stored
 * on the request under dynamic keys: bind callbacks leave a ConnectionOptions for the subscribe
 * callbacks, and leave callbacks share a LeaveState. After a successful subscribe the request also
 * holds a per-user cache of remote clients and its lock, which handleRemoteChange updates. The
 * failure notifiers may run join or leave again when a handler asks for a retry.
 */
package app.core;

import fm.Holder;
import fm.SingleAction;
import fm.websync.Client;
import fm.websync.Record;
import fm.websync.chat.ChatUser;
import fm.websync.chat.JoinFailureArgs;
import fm.websync.chat.JoinReceiveArgs;
import fm.websync.chat.JoinSuccessArgs;
import fm.websync.chat.LeaveFailureArgs;
import fm.websync.chat.LeaveSuccessArgs;
import fm.websync.chat.UserJoinArgs;
import fm.websync.chat.UserLeaveArgs;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds only static members; every callback recovers its request from the event's dynamic value
 * under argsKey.
 */
public abstract class ChatMembership {
    /**
     * Byte table read only by decodeString, which adds successive entries to a running byte value.
     */
    private static final byte[] encodedBytes =
        {95, -72, -70, -60, -11, 19, -23, -53, 60, -13, 11,
         -9, -59, 35, 31, -4, -11, 3, -9};
    private static int decodeSeed = 179;
    /**
     * Used in two ways: userIdKey(channel) appends a channel to it to form the bound record key,
     * and the bare prefix is the dynamic-value key under which the request keeps the local user's
     * id.
     */
    private static final String userIdKey = "fm.chat.userId";
    private static final String userNicknameKey = "fm.chat.userNickname";
    /**
     * Dynamic-value key for a map from remote user id to that user's clients (client id to
     * records). onSubscribeSuccess creates it, and until then remote changes are ignored.
     */
    private static final String userCacheKey = "fm.chat.userCache";
    /**
     * Dynamic-value key for the object that every read or write of the user cache synchronizes on.
     */
    private static final String userCacheLockKey = "fm.chat.userCacheLock";
    /**
     * Holds the ConnectionOptions written by a bind callback and read, then removed, by a
     * subscribe callback.
     */
    private static final String joinStateKey = "fm.chat.joinState";
    /**
     * Holds the LeaveState written by beginLeave and read, then removed, by the second leave
     * callback.
     */
    private static final String leaveStateKey = "fm.chat.leaveState";
    /**
     * Each outgoing bind, subscribe, unsubscribe and unbind carries its originating request under
     * this key, so the callbacks can cast it back.
     */
    private static final String argsKey = "fm.chat.args";

    /**
     * Returns null when the key is absent, so callers treat a missing record the same as an
     * unbound one.
     */
    private static String lookupMapValue(HashMap<String, Record> args, String key) {
        return args.containsKey(key) ? MapUtil.ensureMap(args).get(key).getValue() : null;
    }

    /**
     * Linear scan in which the first matching record wins if keys repeat. A null key matches only
     * a record whose key is null, and an empty array gives null.
     */
    private static String lookupArrayValue(Record[] args, String key) {
        for (Record i : args) {
            String recordKey = i.getKey();
            if (recordKey == null ? recordKey == key : recordKey.equals(key)) return i.getValue();
        }
        return null;
    }

    /**
     * Id and nickname come from the records bound for this channel; either may be null when the
     * remote client did not bind them.
     */
    private static ChatUser newChatUser(OptionalValue userId, HashMap<String, Record> args, String channel) {
        return new ChatUser(getUserId(args, channel), getUserNickname(args, channel), userId, args);
    }

    /**
     * Values were stored with JsonUtil.toJsonString in joinChannel, so they are JSON-decoded here
     * to recover the plain string.
     */
    private static String getUserId(HashMap<String, Record> args, String channel) {
        String value = lookupMapValue(args, userIdKey(channel));
        return value == null ? null : JsonUtil.parseString(value);
    }

    private static String getUserId(Record[] args, String channel) {
        String value = lookupArrayValue(args, userIdKey(channel));
        return value == null ? null : JsonUtil.parseString(value);
    }

    /**
     * Per-channel key, for example channel "/lobby" gives "fm.chat.userId/lobby". Because of this,
     * one client can bind separate identities in several channels without the keys colliding.
     */
    public static String userIdKey(String channel) {
        return StringUtils.concat(userIdKey, channel);
    }

    private static String getUserNickname(HashMap<String, Record> args, String channel) {
        String value = lookupMapValue(args, userNicknameKey(channel));
        return value == null ? null : JsonUtil.parseString(value);
    }

    private static String getUserNickname(Record[] args, String channel) {
        String value = lookupArrayValue(args, userNicknameKey(channel));
        return value == null ? null : JsonUtil.parseString(value);
    }

    /**
     * Same scheme as userIdKey, so the nickname record for a channel sits next to its id record.
     */
    public static String userNicknameKey(String channel) {
        return StringUtils.concat(userNicknameKey, channel);
    }

    /**
     * Binds the user ID and user nickname to the channel and subscribes to the channel, in one batch.
     * Results are reported through the callback actions of the request.
     * @param client The client to use
     * @param request The request parameters
     * @return The client.
     * @throws Exception If {@code Channel} or {@code UserId} or {@code UserNickname} are null or empty.
     */
    public static Client joinChannel(Client client, ChannelJoinRequest request) throws Exception {
        // Basic validation.
        if (StringUtils.isNullOrEmpty(request.getChannel())) {
            // The checks run in order (channel, then channel id, then user name), and the first
            // failure throws before any batch is opened.
            throw new Exception("channel cannot be null.");
        }
        // getChannelId supplies the value bound below as the user id record, so it must not be
        // empty.
        if (StringUtils.isNullOrEmpty(request.getChannelId())) {
            throw new Exception("userId cannot be null.");
        }
        if (StringUtils.isNullOrEmpty(request.getUserName())) {
            throw new Exception("userNickname cannot be null.");
        }

        // Validation comes first, so a bad request throws before this batch is opened. The bind
        // and subscribe below are queued inside the batch, and client.endBatch() closes it.
        client.startBatch();

        // Bind the user ID to the channel.
        {
            // Two records keyed for the single request channel, holding JSON-encoded values that
            // getUserId and getUserNickname decode later.
            BindRequest bindRequest = new BindRequest(new Record[] {
                new Record(userIdKey(request.getChannel()), JsonUtil.toJsonString(request.getChannelId())),
                new Record(userNicknameKey(request.getChannel()), JsonUtil.toJsonString(request.getUserName()))
            });

            bindRequest.setRequestUrl(request.getRequestUrl());
            bindRequest.setRequestTimeout(request.getRequestTimeout());
            bindRequest.setSynchronous(request.getSynchronous());
            bindRequest.setMediaHandler(new MediaEventHandler());
            bindRequest.setDataHandler(new DataEventHandler());
            bindRequest.setDynamicProperties(request.getDynamicProperties());
            // Attaching the request lets the bind callbacks store the join state on it for the
            // subscribe callbacks to find.
            bindRequest.setDynamicValue(argsKey, request);
            bindRequest.copyExtensions(request);

            client.bind(bindRequest);
        }

        // Subscribe to the new channels.
        {
            // The subscription uses getChannels and getTag, while the bound keys above use
            // getChannel alone.
            SharedChannelSession subscription = new SharedChannelSession(request.getChannels(), request.getTag());

            subscription.setRequestUrl(request.getRequestUrl());
            subscription.setRequestTimeout(request.getRequestTimeout());
            subscription.setSynchronous(request.getSynchronous());
            subscription.setStreamHandler(new StreamEventHandler());
            subscription.setTrackHandler(new TrackEventHandler());
            subscription.setSocketHandler(new SocketEventHandler());
            subscription.setDynamicProperties(request.getDynamicProperties());
            SubscriptionHandlers.setSubscribeAction(subscription, new SignalEventHandler());
            SubscriptionHandlers.setUnsubscribeAction(subscription, new ChannelEventAction());
            subscription.setDynamicValue(argsKey, request);
            subscription.copyExtensions(request);

            // Subscribe is queued after bind in the same batch. The subscribe callbacks expect a
            // bind callback to have stored the join state already.
            client.subscribe(subscription);
        }

        // Sets the requested identity before the results arrive. onBindSuccess later overwrites it
        // with the values read back from the bound records.
        request.setDynamicValue(userIdKey, request.getChannelId());
        request.setDynamicValue(userNicknameKey, request.getUserName());

        // Closes the batch so both queued operations go out together.
        client.endBatch();

        return client;
    }

    /**
     * Unsubscribes from the specified channel, then unbinds the current user ID and user nickname, in one batch.
     * Results are reported through the callback actions of the request.
     * @param client The client to use
     * @param request The request parameters
     * @return The client.
     * @throws Exception If {@code Channel} is null or empty.
     */
    public static Client leaveChannel(Client client, LeaveChannelRequest request) throws Exception {
        // Only the channel is checked on leave; the identity to remove is found from the
        // per-channel record keys.
        if (StringUtils.isNullOrEmpty(request.getChannel())) {
            throw new Exception("channel cannot be null.");
        }

        client.startBatch();

        // Unsubscribe from the channels.
        {
            // Unsubscribe is built first. The leave callbacks treat its outcome as the first
            // result in LeaveState.
            ConferenceConfig conference = new ConferenceConfig(request.getChannels(), request.getTag());

            conference.setRequestUrl(request.getRequestUrl());
            conference.setRequestTimeout(request.getRequestTimeout());
            conference.setSynchronous(request.getSynchronous());
            conference.setAttachCallback(new ConnectionEventAction());
            conference.setDetachCallback(new ChannelStateAction());
            conference.setDynamicProperties(request.getDynamicProperties());
            conference.setDynamicValue(argsKey, request);
            conference.copyExtensions(request);

            // Queued before the unbind, so beginLeave can create the LeaveState that the unbind
            // callbacks then read.
            client.unsubscribe(conference);
        }
        // Unbind the user ID from the channel.
        {
            // Unbind records carry keys only, with no values: the two per-channel identity keys.
            UnbindRequest unbind = new UnbindRequest(new Record[] {
                new Record(userIdKey(request.getChannel())),
                new Record(userNicknameKey(request.getChannel()))
            });

            unbind.setRequestUrl(request.getRequestUrl());
            unbind.setRequestTimeout(request.getRequestTimeout());
            unbind.setSynchronous(request.getSynchronous());
            unbind.setIceHandler(new IceEventHandler());
            unbind.setPeerHandler(new PeerEventHandler());
            unbind.setDynamicProperties(request.getDynamicProperties());
            unbind.setDynamicValue(argsKey, request);
            unbind.copyExtensions(request);

            client.unbind(unbind);
        }

        // Ends the batch so the unsubscribe and unbind are sent together.
        client.endBatch();

        return client;
    }

    /**
     * Starts fresh join state and records this event as its connection source, without stream
     * mode. The subscribe callbacks treat that as a failed bind and quote this source's exception.
     */
    static void beginBind(RecordListArgs event) {
        ChannelJoinRequest join = (ChannelJoinRequest)(Object)event.getDynamicValue(argsKey);
        ConnectionOptions options = new ConnectionOptions();
        join.setDynamicValue(joinStateKey, options);
        options.useConnectionSource(event);
    }

    /**
     * Starts fresh join state in stream mode, which the subscribe callbacks read as a successful
     * bind. It then replaces the request's identity with the values decoded from the returned
     * records, which become null if they are missing.
     */
    static void onBindSuccess(RecordSuccessArgs event) {
        ChannelJoinRequest join = (ChannelJoinRequest)(Object)event.getDynamicValue(argsKey);
        ConnectionOptions options = new ConnectionOptions();
        join.setDynamicValue(joinStateKey, options);
        options.useStreamSource(event);
        join.setDynamicValue(userIdKey, getUserId(event.getRecords(), join.getChannel()));
        join.setDynamicValue(userNicknameKey, getUserNickname(event.getRecords(), join.getChannel()));
    }

    /**
     * A remote client subscribed after the join, so schedule is true and the user handlers may
     * fire.
     */
    static void subscribe(SuccessArgsWithData event) {
        ChannelJoinRequest join = (ChannelJoinRequest)(Object)event.getDynamicValue(argsKey);
        handleRemoteChange(SubscriptionAction.Subscribe, event.getPayload(), event.getText(), join, event, true);
    }

    /**
     * A remote client unsubscribed. Same path as subscribe, taking the session and conference id
     * from the event.
     */
    static void unsubscribe(SignalingResult event) {
        ChannelJoinRequest join = (ChannelJoinRequest)(Object)event.getDynamicValue(argsKey);
        handleRemoteChange(SubscriptionAction.Unsubscribe, event.getSession(), event.getConferenceId(), join, event, true);
    }

    /**
     * Builds the publisher's ChatUser from its records for the request channel. If the publisher
     * has a set state and a bound id, the cached client map for that id is attached.
     */
    static void onPublishReceived(ChannelMessage message) {
        ChannelJoinRequest subscription = (ChannelJoinRequest)(Object)message.getDynamicValue(argsKey);
        ChatUser user = newChatUser(message.getPublishingClient().getState(), message.getPublishingClient().getRecords(), subscription.getChannel());
        if (message.getPublishingClient().getState().isSet() && user.getUserId() != null) {
            HashMap<String, HashMap<String, String>> clientCounter = (HashMap<String, HashMap<String, String>>)(Object)subscription.getDynamicValue(userCacheKey);
            Object counterLock = subscription.getDynamicValue(userCacheLockKey);
            // Before onSubscribeSuccess creates the cache and lock, the user is passed on without
            // its client map.
            if (clientCounter != null && counterLock != null) {
                synchronized (counterLock) {
                    HashMap<String, String> attributeCache = null;
                    Holder<HashMap<String, String>> attributeCacheHolder = new Holder<HashMap<String, String>>(attributeCache);
                    // tryGetValue fills the holder. When the user is not cached, attributeCache
                    // ends up null and setClients is skipped.
                    boolean found = MapUtil.tryGetValue(clientCounter, user.getUserId(), attributeCacheHolder);
                    attributeCache = attributeCacheHolder.getValue();
                    attributeCache = found ? attributeCache : null;
                    if (attributeCache != null) {
                        user.setClients(attributeCache);
                    }
                }
            }
        }

        JoinReceiveArgs eventArgs = new JoinReceiveArgs(message.getChannel(), message.getDataJson(), message.getDataBytes(), message.getConnectionType(), message.getReconnectAfter());
        eventArgs.user = user;
        // userId and userNickname on the args are the local user's identity from the request, not
        // the publisher's.
        eventArgs.userId = (String)subscription.getDynamicValue(userIdKey);
        eventArgs.userNickname = (String)subscription.getDynamicValue(userNicknameKey);
        eventArgs.setClient(message.getClient());
        eventArgs.setTimestamp(message.getTimestamp());
        eventArgs.setDynamicProperties(subscription.getDynamicProperties());
        eventArgs.copyExtensions(message);
        subscription.getJoinReceiveHandler().invoke(eventArgs);
    }

    /**
     * Second half of a failed join. It reads and removes the join state, so a retried join starts
     * again from the bind callbacks.
     */
    static void onSubscribeFailed(ChannelResult result) throws Exception {
        ChannelJoinRequest join = (ChannelJoinRequest)(Object)result.getDynamicValue(argsKey);
        ConnectionOptions options = (ConnectionOptions)(Object)join.getDynamicValue(joinStateKey);
        join.unsetDynamicValue(joinStateKey);
        options.useConfigSource(result);

        Exception ex;
        // Stream mode means the bind succeeded, so only the subscribe error is quoted. Otherwise
        // both the bind error and the subscribe error appear, as in "Join failed (bind failed [x]
        // and subscribe failed [y])."
        if (options.isStreamMode()) {
            ex = new Exception(StringUtils.format("Join failed (bind succeeded, but subscribe failed [{0}]).", result.getException().getMessage()));
            ChatMembership.notifyJoinFailure(join, result, result.getFlag(), result.getChannels(), ex);
        } else {
            ex = new Exception(StringUtils.format("Join failed (bind failed [{0}] and subscribe failed [{1}]).", options.getConnectionSource().getException().getMessage(), result.getException().getMessage()));
            ChatMembership.notifyJoinFailure(join, result, result.getFlag(), result.getChannels(), ex);
        }
    }

    /**
     * Creates an empty user cache and its lock before anything else, so remote changes are tracked
     * from here on even when the join is then reported as failed.
     */
    static void onSubscribeSuccess(ChannelSuccessArgs event) throws Exception {
        ChannelJoinRequest join = (ChannelJoinRequest)(Object)event.getDynamicValue(argsKey);
        ConnectionOptions options = (ConnectionOptions)(Object)join.getDynamicValue(joinStateKey);
        join.unsetDynamicValue(joinStateKey);
        options.useSocketSource(event);
        join.setDynamicValue(userCacheKey, new HashMap<String, HashMap<String, String>>());
        join.setDynamicValue(userCacheLockKey, new Object());

        Exception ex;
        // Without stream mode the bind failed. The bind's source becomes the failure result, and
        // getSentByMe supplies the rejoin flag.
        if (!options.isStreamMode()) {
            ex = new Exception(StringUtils.format("Join failed (subscribe succeeded, but bind failed [{0}]).", options.getConnectionSource().getException().getMessage()));
            ChatMembership.notifyJoinFailure(join, options.getConnectionSource(), event.getSentByMe(), event.getChannels(), ex);
            return;
        }

        // Collect the users already subscribed to the channel, one entry per user ID.
        ArrayList<ChatUser> users = null;
        {
            // Takes the existing subscribers of the event channel. Each goes through
            // handleRemoteChange with schedule false, which fills the cache but fires no per-user
            // handlers during the initial join.
            HashMap<String, ClientSession[]> subscriptions = ConfigMapUtil.buildParameterMap(event);
            ClientSession[] subscribers = MapUtil.ensureMap(subscriptions).get(event.getChannel());
            HashMap<String, ChatUser> usersById = new HashMap<String, ChatUser>();
            for (ClientSession subscriber : subscribers) {
                // Null results (no bound id, or the local user) are dropped.
                ChatUser user = handleRemoteChange(SubscriptionAction.Subscribe, subscriber, event.getChannel(), join, event, false);
                if (user != null) {
                    // Keyed by user id, so a user with several clients appears once. For clients
                    // A1 and A2 of user A plus B1 of user B, the list has 2 users and A's cache
                    // entry holds 2 clients.
                    MapUtil.ensureMap(usersById).put(user.getUserId(), user);
                }
            }
            // List order follows HashMap iteration, not subscription order.
            users = new ArrayList<ChatUser>();
            for (Object user : MapUtil.values(usersById)) {
                users.add((ChatUser) user);
            }
        }
        ChatMembership.notifyJoinSuccess(join, event, users);
    }

    /**
     * Finishes a leave whose second step failed, as the messages show. LeaveState says whether the
     * first step succeeded, and that choice selects both the message and the channel list
     * reported.
     */
    static void onUnsubscribeFailed(RecordListArgs event) throws Exception {
        LeaveChannelRequest leave = (LeaveChannelRequest)(Object)event.getDynamicValue(argsKey);
        LeaveState eventArgs = (LeaveState)(Object)leave.getDynamicValue(leaveStateKey);
        leave.unsetDynamicValue(leaveStateKey);
        eventArgs.recordEvent(event);
        if (eventArgs.isFirstSucceeded()) {
            Exception ex = new Exception(StringUtils.format("Leave failed (unsubscribe succeeded, but unbind failed [{0}]).", event.getException().getMessage()));
            ChatMembership.notifyLeaveFailure(leave, event, eventArgs.getSuccess().getChannels(), ex);
        } else {
            Exception ex = new Exception(StringUtils.format("Leave failed (unsubscribe failed [{0}] and unbind failed [{1}]).", eventArgs.getFailure().getException().getMessage(), event.getException().getMessage()));
            ChatMembership.notifyLeaveFailure(leave, event, eventArgs.getFailure().getChannels(), ex);
        }
    }

    /**
     * Finishes a leave whose second step succeeded. The identity is refreshed from the returned
     * records before notifying. The leave succeeds only when the first step also succeeded, and
     * otherwise the earlier failure is reported.
     */
    static void onUnbindComplete(RecordSuccessArgs event) throws Exception {
        LeaveChannelRequest leave = (LeaveChannelRequest)(Object)event.getDynamicValue(argsKey);
        LeaveState eventArgs = (LeaveState)(Object)leave.getDynamicValue(leaveStateKey);
        leave.unsetDynamicValue(leaveStateKey);
        eventArgs.recordEvent(event);
        leave.setDynamicValue(userIdKey, getUserId(event.getRecords(), leave.getChannel()));
        leave.setDynamicValue(userNicknameKey, getUserNickname(event.getRecords(), leave.getChannel()));
        if (!eventArgs.isFirstSucceeded()) {
            Exception ex = new Exception(StringUtils.format("Leave failed (unbind succeeded, but unsubscribe failed [{0}]).", eventArgs.getFailure().getException().getMessage()));
            ChatMembership.notifyLeaveFailure(leave, eventArgs.getFailure(), eventArgs.getFailure().getChannels(), ex);
        } else {
            notifyLeaveSuccess(leave, eventArgs.getSuccess());
        }
    }

    /**
     * First leave step failed. Stores a new LeaveState with this failure for the second-step
     * callbacks.
     */
    static void beginLeave(DetachArgs event) {
        LeaveChannelRequest leave = (LeaveChannelRequest)(Object)event.getDynamicValue(argsKey);
        LeaveState eventArgs = new LeaveState();
        leave.setDynamicValue(leaveStateKey, eventArgs);
        eventArgs.recordEvent(event);
    }

    /**
     * First leave step succeeded. The LeaveState recorded here later supplies getSuccess, which
     * notifyLeaveSuccess receives.
     */
    static void beginLeave(AttachSuccessArgs event) {
        LeaveChannelRequest leave = (LeaveChannelRequest)(Object)event.getDynamicValue(argsKey);
        LeaveState eventArgs = new LeaveState();
        leave.setDynamicValue(leaveStateKey, eventArgs);
        eventArgs.recordEvent(event);
    }

    /**
     * Updates the user cache for one remote client and returns its ChatUser. It returns null when
     * there is no cache yet, no bound id, the id equals the local user's, or an unsubscribe names
     * an unknown user. schedule decides whether handlers fire.
     */
    private static ChatUser handleRemoteChange(SubscriptionAction subscriptionAction, ClientSession subscriber, String channel, ChannelJoinRequest subscription, BaseTransport message, boolean schedule) {
        HashMap<String, HashMap<String, String>> clientCounter = (HashMap<String, HashMap<String, String>>)(Object)subscription.getDynamicValue(userCacheKey);
        Object counterLock = subscription.getDynamicValue(userCacheLockKey);
        if (clientCounter == null || counterLock == null) {
            return null;
        }

        // Reads the identity for the request channel rather than the channel argument, since the
        // keys were bound per request channel.
        ChatUser user = newChatUser(new OptionalValue(subscriber.getId()), subscriber.getRecords(), subscription.getChannel());
        if (user.getUserId() == null) {
            if (subscriptionAction == SubscriptionAction.Subscribe) {
                AppLog.warn2("A remote client subscribed but a user ID was not bound. Is the remote client using the Chat extension, or did they leave multiple times?");
            } else {
                AppLog.warn2("A remote client unsubscribed but a user ID was not bound. Is the remote client using the Chat extension, or did they leave multiple times?");
            }
            return null;
        }

        // Any client bound with the local user's id, including another client of that user, is
        // skipped and never enters the cache.
        if (user.getUserId().equals(subscription.getDynamicValue(userIdKey))) {
            // Skip over events from ourselves.
            return null;
        }

        if (subscriptionAction == SubscriptionAction.Subscribe) {
            boolean newUser;
            {
                HashMap<String, String> attributeCache = null;
                synchronized (counterLock) {
                    {
                        Holder<HashMap<String, String>> attributeCacheHolder = new Holder<HashMap<String, String>>(attributeCache);
                        boolean found = MapUtil.tryGetValue(clientCounter, user.getUserId(), attributeCacheHolder);
                        attributeCache = attributeCacheHolder.getValue();
                        attributeCache = found ? attributeCache : new HashMap<String, String>();
                    }
                    // Client id maps to records. The first client of a user finds no entry, gets a
                    // new map and reaches size 1, so the user is new. A second client finds the
                    // map and makes it size 2, so the user is not new.
                    MapUtil.ensureMap((HashMap) attributeCache).put(subscriber.getId().toString(), subscriber.getRecords());
                    // Re-subscribing the same client id replaces its entry. If that was the only
                    // client, the size stays 1 and the user counts as new again.
                    newUser = MapUtil.size(attributeCache) == 1;
                    user.setClients(attributeCache);

                    // Only a new user's map is inserted. Later clients change the map that is
                    // already cached, in place.
                    if (newUser) {
                        MapUtil.ensureMap(clientCounter).put(user.getUserId(), attributeCache);
                    }
                }
            }

            // Handlers run outside the lock, so a handler that touches the cache cannot hold up
            // other updates while it runs.
            if (newUser) {
                SingleAction<UserJoinArgs> userJoinHandler = subscription.getUserJoinHandler();
                if (schedule && userJoinHandler != null) {
                    UserJoinArgs eventArgs = new UserJoinArgs(channel, subscriber);
                    eventArgs.user = user;
                    eventArgs.userId = (String)subscription.getDynamicValue(userIdKey);
                    eventArgs.userNickname = (String)subscription.getDynamicValue(userNicknameKey);
                    eventArgs.setClient(message.getClient());
                    eventArgs.setTimestamp(message.getTimestamp());
                    eventArgs.setDynamicProperties(message.getDynamicProperties());
                    eventArgs.copyExtensions(message);
                    userJoinHandler.invoke(eventArgs);
                }
            }

            // The request handler fires on every remote subscribe, whether or not the user was
            // new.
            if (schedule) {
                SingleAction<ChatUserRequest> requestHandler = subscription.getRequestHandler();
                if (requestHandler != null) {
                    ChatUserRequest eventArgs = new ChatUserRequest(channel, subscriber);
                    eventArgs.chatUser = user;
                    eventArgs.nickname = (String)subscription.getDynamicValue(userIdKey);
                    eventArgs.message = (String)subscription.getDynamicValue(userNicknameKey);
                    eventArgs.setClient(message.getClient());
                    eventArgs.setTimestamp(message.getTimestamp());
                    eventArgs.setDynamicProperties(message.getDynamicProperties());
                    eventArgs.copyExtensions(message);
                    requestHandler.invoke(eventArgs);
                }
            }
        } else {
            boolean goneUser = false;
            {
                HashMap<String, String> attributeCache = null;
                synchronized (counterLock) {
                    {
                        Holder<HashMap<String, String>> attributeCacheHolder = new Holder<HashMap<String, String>>(attributeCache);
                        boolean found = MapUtil.tryGetValue(clientCounter, user.getUserId(), attributeCacheHolder);
                        attributeCache = attributeCacheHolder.getValue();
                        // An unknown user returns null before any handler fires; only a debug line
                        // is logged.
                        if (!found) {
                            AppLog.debug3("Unsubscribe notification received, but no user associated with the client ID was found.");
                            return null;
                        }
                    }
                    user.setClients(attributeCache);
                    // Removing a client id that is not present leaves the size unchanged.
                    MapUtil.remove(attributeCache, subscriber.getId().toString());
                    // Clients c1 and c2: c1 leaving leaves size 1, so the user stays; c2 leaving
                    // reaches 0, the user's entry is removed and the user leave handler fires.
                    goneUser = MapUtil.size(attributeCache) == 0;
                    if (goneUser) {
                        MapUtil.remove(clientCounter, user.getUserId());
                    }
                }
            }

            // The reply handler fires for every client that departs, before any user leave
            // handler.
            if (schedule) {
                SingleAction<UserClientLeaveArgs> replyHandler = subscription.getReplyHandler();
                if (replyHandler != null) {
                    UserClientLeaveArgs eventArgs = new UserClientLeaveArgs(channel, subscriber);
                    eventArgs.user = user;
                    eventArgs.userName = (String)subscription.getDynamicValue(userIdKey);
                    eventArgs.userToken = (String)subscription.getDynamicValue(userNicknameKey);
                    eventArgs.setClient(message.getClient());
                    eventArgs.setTimestamp(message.getTimestamp());
                    eventArgs.setDynamicProperties(message.getDynamicProperties());
                    eventArgs.copyExtensions(message);
                    replyHandler.invoke(eventArgs);
                }
            }
            if (goneUser) {
                SingleAction<UserLeaveArgs> userLeaveAction = subscription.getUserLeaveHandler();
                if (schedule && userLeaveAction != null) {
                    UserLeaveArgs eventArgs = new UserLeaveArgs(channel, subscriber);
                    eventArgs.user = user;
                    eventArgs.userId = (String)subscription.getDynamicValue(userIdKey);
                    eventArgs.userNickname = (String)subscription.getDynamicValue(userNicknameKey);
                    eventArgs.setClient(message.getClient());
                    eventArgs.setTimestamp(message.getTimestamp());
                    eventArgs.setDynamicProperties(message.getDynamicProperties());
                    eventArgs.copyExtensions(message);
                    userLeaveAction.invoke(eventArgs);
                }
            }
        }

        return user;
    }

    /**
     * Calls the failure handler, then the member handler. Each handler's exception goes to
     * raiseUnhandledException and is reported only when that returns false. Retry starts from
     * result.getRetry, and the handler may change it; without a failure handler it stays false.
     */
    private static void notifyJoinFailure(ChannelJoinRequest request, ErrorResult result, boolean sentByMe, String[] channels, Exception ex) throws Exception {
        boolean retry = false;
        {
            SingleAction<JoinFailureArgs> joinFailureHandler = request.getJoinFailureHandler();
            if (joinFailureHandler != null) {
                JoinFailureArgs eventArgs = new JoinFailureArgs();
                eventArgs.channels = channels;
                eventArgs.userId = (String)request.getDynamicValue(userIdKey);
                eventArgs.userNickname = (String)request.getDynamicValue(userNicknameKey);
                // rejoin carries sentByMe as passed in: the subscribe flag or the subscribe
                // event's sender flag.
                eventArgs.rejoin = sentByMe;
                eventArgs.setRetry(result.getRetry());
                eventArgs.setClient(result.getClient());
                eventArgs.setException(ex);
                eventArgs.setTimestamp(result.getTimestamp());
                eventArgs.setDynamicProperties(request.getDynamicProperties());
                eventArgs.copyExtensions(result);
                try {
                    joinFailureHandler.invoke(eventArgs);
                }
                catch (Exception handlerException) {
                    if (!result.getClient().raiseUnhandledException(handlerException)) {
                        ExceptionReporter.reportUnhandled(handlerException, "Client -> Join -> OnFailure");
                    }
                }
                retry = eventArgs.getRetry();
            }
        }
        {
            // The member handler runs after the failure handler whether or not a failure handler
            // exists.
            SingleAction<ChannelMember> memberHandler = request.getMemberHandler();
            if (memberHandler != null) {
                ChannelMember eventArgs = new ChannelMember();
                eventArgs.connected = sentByMe;
                eventArgs.setClient(result.getClient());
                eventArgs.setTimestamp(result.getTimestamp());
                eventArgs.setDynamicProperties(request.getDynamicProperties());
                eventArgs.copyExtensions(result);
                try {
                    memberHandler.invoke(eventArgs);
                }
                catch (Exception handlerException) {
                    if (!result.getClient().raiseUnhandledException(handlerException)) {
                        ExceptionReporter.reportUnhandled(handlerException, "Client -> Join -> OnComplete");
                    }
                }
            }
        }
        // Rejoins with the same request and the result's client. Validation exceptions from
        // joinChannel propagate to the caller.
        if (retry) {
            request.setIsRetry(true);
            ChatMembership.joinChannel(result.getClient(), request);
        }
    }

    /**
     * Same order as the failure path (success handler, then member handler), but with no retry.
     */
    private static void notifyJoinSuccess(ChannelJoinRequest request, ChannelSuccessArgs result, ArrayList<ChatUser> chatUsers) {
        {
            SingleAction<JoinSuccessArgs> joinSuccessHandler = request.getJoinSuccessHandler();
            if (joinSuccessHandler != null) {
                JoinSuccessArgs eventArgs = new JoinSuccessArgs();
                eventArgs.channels = result.getChannels();
                eventArgs.userId = (String)request.getDynamicValue(userIdKey);
                eventArgs.userNickname = (String)request.getDynamicValue(userNicknameKey);
                // Copies the collected users into an array, which is empty when no other user was
                // subscribed.
                eventArgs.users = chatUsers.toArray(new ChatUser[0]);
                eventArgs.rejoin = result.getSentByMe();
                eventArgs.setClient(result.getClient());
                eventArgs.setTimestamp(result.getTimestamp());
                eventArgs.setDynamicProperties(request.getDynamicProperties());
                eventArgs.copyExtensions(result);
                try {
                    joinSuccessHandler.invoke(eventArgs);
                }
                catch (Exception handlerException) {
                    if (!result.getClient().raiseUnhandledException(handlerException)) {
                        ExceptionReporter.reportUnhandled(handlerException, "Client -> Join -> OnSuccess");
                    }
                }
            }
        }
        {
            SingleAction<ChannelMember> memberHandler = request.getMemberHandler();
            if (memberHandler != null) {
                ChannelMember eventArgs = new ChannelMember();
                eventArgs.connected = result.getSentByMe();
                eventArgs.setClient(result.getClient());
                eventArgs.setTimestamp(result.getTimestamp());
                eventArgs.setDynamicProperties(request.getDynamicProperties());
                eventArgs.copyExtensions(result);
                try {
                    memberHandler.invoke(eventArgs);
                }
                catch (Exception handlerException) {
                    if (!result.getClient().raiseUnhandledException(handlerException)) {
                        ExceptionReporter.reportUnhandled(handlerException, "Client -> Join -> OnComplete");
                    }
                }
            }
        }
    }

    /**
     * Mirrors notifyJoinFailure for leave: failure handler, then leave handler, then an optional
     * rerun of leaveChannel.
     */
    private static void notifyLeaveFailure(LeaveChannelRequest request, ErrorResult result, String[] channels, Exception ex) throws Exception {
        boolean retry = false;
        {
            SingleAction<LeaveFailureArgs> leaveFailureHandler = request.getLeaveFailureHandler();
            if (leaveFailureHandler != null) {
                LeaveFailureArgs eventArgs = new LeaveFailureArgs();
                eventArgs.channels = channels;
                // Cast through the class whose name is stored encoded.
                eventArgs.userId = (String)TypeCaster.cast(request.getDynamicValue(userIdKey), Class.forName(decodeString(0, 0, 0).intern()));
                // Casts the nickname the same way as the id on the line above.
                eventArgs.userNickname = (String)TypeCaster.cast(request.getDynamicValue(userNicknameKey), Class.forName(decodeString(0, 0, 0).intern()));
                eventArgs.setRetry(result.getRetry());
                eventArgs.setClient(result.getClient());
                eventArgs.setException(ex);
                eventArgs.setTimestamp(result.getTimestamp());
                eventArgs.setDynamicProperties(request.getDynamicProperties());
                eventArgs.copyExtensions(result);
                try {
                    leaveFailureHandler.invoke(eventArgs);
                }
                catch (Exception handlerException) {
                    if (!result.getClient().raiseUnhandledException(handlerException)) {
                        ExceptionReporter.reportUnhandled(handlerException, "Client -> Leave -> OnFailure");
                    }
                }
                // Read after the handler runs, so the handler can ask for a retry through the
                // args.
                retry = eventArgs.getRetry();
            }
        }
        {
            // The leave handler runs after the failure handler even when no failure handler is
            // set.
            SingleAction<LeaveArgs> leaveHandler = request.getLeaveHandler();
            if (leaveHandler != null) {
                LeaveArgs eventArgs = new LeaveArgs();
                eventArgs.setClient(result.getClient());
                eventArgs.setTimestamp(result.getTimestamp());
                eventArgs.setDynamicProperties(request.getDynamicProperties());
                eventArgs.copyExtensions(result);
                try {
                    leaveHandler.invoke(eventArgs);
                }
                catch (Exception handlerException) {
                    if (!result.getClient().raiseUnhandledException(handlerException)) {
                        ExceptionReporter.reportUnhandled(handlerException, "Client -> Leave -> OnComplete");
                    }
                }
            }
        }
        // Marks the request as a retry and runs the whole leave again on the result's client.
        if (retry) {
            request.setIsRetry(true);
            ChatMembership.leaveChannel(result.getClient(), request);
        }
    }

    /**
     * Success handler first, then the general leave handler. Each handler's exceptions are routed
     * as in the failure paths.
     */
    private static void notifyLeaveSuccess(LeaveChannelRequest request, AttachSuccessArgs result) {
        {
            SingleAction<LeaveSuccessArgs> leaveSuccessHandler = request.getLeaveSuccessHandler();
            if (leaveSuccessHandler != null) {
                LeaveSuccessArgs eventArgs = new LeaveSuccessArgs();
                eventArgs.channels = result.getChannels();
                eventArgs.userId = (String)request.getDynamicValue(userIdKey);
                eventArgs.userNickname = (String)request.getDynamicValue(userNicknameKey);
                eventArgs.setClient(result.getClient());
                eventArgs.setTimestamp(result.getTimestamp());
                eventArgs.setDynamicProperties(request.getDynamicProperties());
                eventArgs.copyExtensions(result);
                try {
                    leaveSuccessHandler.invoke(eventArgs);
                }
                catch (Exception handlerException) {
                    if (!result.getClient().raiseUnhandledException(handlerException)) {
                        ExceptionReporter.reportUnhandled(handlerException, "Client -> Leave -> OnSuccess");
                    }
                }
            }
        }
        {
            SingleAction<LeaveArgs> leaveHandler = request.getLeaveHandler();
            if (leaveHandler != null) {
                LeaveArgs eventArgs = new LeaveArgs();
                eventArgs.setClient(result.getClient());
                eventArgs.setTimestamp(result.getTimestamp());
                eventArgs.setDynamicProperties(request.getDynamicProperties());
                eventArgs.copyExtensions(result);
                try {
                    leaveHandler.invoke(eventArgs);
                }
                catch (Exception handlerException) {
                    if (!result.getClient().raiseUnhandledException(handlerException)) {
                        ExceptionReporter.reportUnhandled(handlerException, "Client -> Leave -> OnComplete");
                    }
                }
            }
        }
    }

    /**
     * Builds a byte array of length 16 + 4 × seedOffset. The first byte comes from seedNumber, and
     * each later byte adds the next table entry plus 2, reading from index 4 + 4 × index. With all
     * arguments 0, it needs entries 4 through 18, the last of the 19-entry table.
     */
    private static String decodeString(int seedNumber, int seedOffset, int index) {
        int length = 16 + (4 * seedOffset);
        int value = 106 - (2 * seedNumber);
        int j = 4 + (4 * index);
        int i = 0;
        byte[] values = encodedBytes;
        byte[] copy = new byte[length];
        if (values == null) {
            value = value + length + 2;
            j += 1;
        }
        while (true) {
            copy[i] = (byte)value;
            i += 1;
            if (i == length) {
                // The String(byte[], int) constructor with high byte 0 maps each byte to the char
                // with its low 8 bits.
                return new String(copy, 0);
            }
            value = value + values[j] + 2;
            j += 1;
        }
    }
}
