package fm.websync;

import app.core.AppLog;
import app.core.AttachSuccessArgs;
import app.core.BindRequest;
import app.core.DisconnectRequest;
import app.core.ChannelErrorArgs;
import app.core.ChannelFailureArgs;
import app.core.ChannelItemList;
import app.core.ChannelMessage;
import app.core.ChannelOpenArgs;
import app.core.ChannelRequest;
import app.core.ChannelResult;
import app.core.ChannelSuccessArgs;
import app.core.ClientBridge;
import app.core.ClientDispatchHandler;
import app.core.ClientErrorAction;
import app.core.ClientEventArgs;
import app.core.ClientEventHandler;
import app.core.ClientMessage;
import app.core.ClientStateHandler;
import app.core.ConferenceConfig;
import app.core.ConnectRequest;
import app.core.UnsubscribeCompleteArgs;
import app.core.ConnectSuccessArgs;
import app.core.ConnectionState;
import app.core.ConnectionTypeBox;
import app.core.DetachArgs;
import app.core.DispatchMessage;
import app.core.EntryRef;
import app.core.EntrySet;
import app.core.ErrorArgs;
import app.core.ErrorEvent;
import app.core.ExceptionReporter;
import app.core.ExtensibleBase;
import app.core.FlagArgs;
import app.core.HandlerHolder;
import app.core.StreamFailureArgs;
import app.core.HttpTransferBase;
import app.core.HttpTransferChannel;
import app.core.JsonUtil;
import app.core.LinkArgsWrapper;
import app.core.MemberRef;
import app.core.MemberSet;
import app.core.BayeuxMessage;
import app.core.MessageSender;
import app.core.MessageType;
import app.core.NetworkController;
import app.core.NotifyMessage;
import app.core.NotifyRequest;
import app.core.OptionalValue;
import app.core.ParsedToken;
import app.core.PublishSuccessArgs;
import app.core.RecordListArgs;
import app.core.RecordSuccessArgs;
import app.core.ReconnectAdvice;
import app.core.RelayClient;
import app.core.RelayEvent;
import app.core.RelayMessage;
import app.core.ResolveRequest;
import app.core.ResponseEvent;
import app.core.SessionJoinAction;
import app.core.SessionLeaveAction;
import app.core.SessionReconnectAction;
import app.core.SessionRefreshAction;
import app.core.SessionRetryAction;
import app.core.SessionSyncAction;
import app.core.SharedChannelSession;
import app.core.SocketClientDispatcher;
import app.core.StatusEvent;
import app.core.TaskFailure;
import app.core.TransportOptions;
import app.core.UnbindRequest;
import fm.DoubleAction;
import fm.SingleAction;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The WebSync (Bayeux) client. connect() sends /meta/handshake and then keeps a long-poll
 * /meta/connect request open, over which the server delivers messages; after each reply the next
 * connect follows the server's advice (retry after the interval, handshake again, or stop).
 * Subscribe, unsubscribe, bind, unbind, publish and notify each send one message; between
 * startBatch and endBatch they are queued and go out in one request. Every request's
 * success, failure and complete callbacks are raised from the matching reply.
 */
public class Client extends Extensible implements MessageSender, RelayClient, ClientBridge {

    /**
     * Receive actions that replace a subscription's own for a channel (the subscribers
     * extension registers its mirror channels here).
     */
    public static class CustomReceivers {
        private final HashMap<String, SingleAction> actions = new HashMap<String, SingleAction>();

        public void register(String channel, SingleAction action) {
            synchronized (actions) {
                actions.put(channel, action);
            }
        }

        void unregister(String channel) {
            synchronized (actions) {
                actions.remove(channel);
            }
        }

        SingleAction get(String channel) {
            synchronized (actions) {
                return actions.get(channel);
            }
        }
    }

    private static final String handshakeChannel = "/meta/handshake";
    private static final String connectChannel = "/meta/connect";
    private static final String disconnectChannel = "/meta/disconnect";
    private static final String subscribeChannel = "/meta/subscribe";
    private static final String unsubscribeChannel = "/meta/unsubscribe";
    private static final String bindChannel = "/meta/bind";
    private static final String unbindChannel = "/meta/unbind";
    private static final String notifyChannel = "/meta/notify";
    private static final String bayeuxVersion = "1.0";
    private static final int defaultRequestTimeout = 15000;

    private static final ArrayList<DoubleAction> onSubscribeRequest = new ArrayList<DoubleAction>();
    private static final ArrayList<DoubleAction> onSubscribeResponse = new ArrayList<DoubleAction>();
    private static final ArrayList<DoubleAction> onSubscribeEnd = new ArrayList<DoubleAction>();
    private static final ArrayList<DoubleAction> onUnsubscribeRequest = new ArrayList<DoubleAction>();
    private static final ArrayList<DoubleAction> onUnsubscribeResponse = new ArrayList<DoubleAction>();

    private final String requestUrl;
    private final HttpTransferBase transfer;
    private final ParsedToken instanceId = ParsedToken.generate();
    private final Object lock = new Object();
    private final CustomReceivers customReceivers = new CustomReceivers();
    private final LinkedHashMap<String, SharedChannelSession> subscriptions = new LinkedHashMap<String, SharedChannelSession>();
    private final LinkedHashMap<String, Record> boundRecords = new LinkedHashMap<String, Record>();
    private final ArrayList<SingleAction<NotifyMessage>> onNotify = new ArrayList<SingleAction<NotifyMessage>>();
    private final ArrayList<ClientEventArgs> batch = new ArrayList<ClientEventArgs>();
    private int batchCounter;

    private OptionalValue clientId = new OptionalValue();
    private OptionalValue sessionId = new OptionalValue();
    private NetworkController connectArgs;
    private boolean connecting;
    private boolean connected;
    private boolean disconnecting;
    private TransportOptions advice;
    private int serverTimeout;
    private int attempt;
    private int lastDelay;
    private Timer timer;

    public Client(String requestUrl) {
        super();
        this.requestUrl = requestUrl;
        this.transfer = new HttpTransferChannel();
    }

    // ---------------------------------------------------------------- static extension events

    /** Adds a handler run before each subscribe request (EntryRef). */
    public static void addOnSubscribeRequest(DoubleAction handler) {
        add(onSubscribeRequest, handler);
    }

    /** Adds a handler run on each subscribe reply, before the callbacks (EntrySet). */
    public static void addOnSubscribeResponse(DoubleAction handler) {
        add(onSubscribeResponse, handler);
    }

    /** Adds a handler run after each subscribe's callbacks (ChannelItemList). */
    public static void addOnSubscribeEnd(DoubleAction handler) {
        add(onSubscribeEnd, handler);
    }

    /** Adds a handler run before each unsubscribe request (MemberRef). */
    public static void addOnUnsubscribeRequest(DoubleAction handler) {
        add(onUnsubscribeRequest, handler);
    }

    /** Adds a handler run on each unsubscribe reply, before the callbacks (MemberSet). */
    public static void addOnUnsubscribeResponse(DoubleAction handler) {
        add(onUnsubscribeResponse, handler);
    }

    private static void add(ArrayList<DoubleAction> list, DoubleAction handler) {
        synchronized (list) {
            list.add(handler);
        }
    }

    private static void raiseStatic(ArrayList<DoubleAction> list, Client client, Object args) {
        DoubleAction[] handlers;
        synchronized (list) {
            handlers = list.toArray(new DoubleAction[0]);
        }
        for (DoubleAction handler : handlers) {
            handler.invoke(client, args);
        }
    }

    // ---------------------------------------------------------------- accessors for the callbacks

    static public void processBatchResponse(Client client, DispatchMessage response) {
        client.processBatchResponse(response);
    }

    static public void processDisconnectResponse(Client client, Object disconnectReply) {
        client.processDisconnectResponse((ClientEventArgs) disconnectReply);
    }

    static public void processHandshakeResponse(Client client, ClientEventArgs reply) {
        client.processHandshakeResponse(reply);
    }

    static public void processConnectResponse(Client client, ClientEventArgs reply) {
        client.processConnectResponse(reply);
    }

    static public void processSubscribeResponse(Client client, ClientEventArgs reply) {
        client.processSubscribeResponse(reply);
    }

    static public void processUnsubscribeResponse(Client client, ClientEventArgs reply) {
        client.processUnsubscribeResponse(reply);
    }

    static public void processBindResponse(Client client, ClientEventArgs reply) {
        client.processBindResponse(reply);
    }

    static public void processUnbindResponse(Client client, ClientEventArgs reply) {
        client.processUnbindResponse(reply);
    }

    static public void processPublishResponse(Client client, ClientEventArgs reply) {
        client.processPublishResponse(reply);
    }

    static public void processNotifyResponse(Client client, ClientEventArgs reply) {
        client.processNotifyResponse(reply);
    }

    static public void raiseSubscribeReceive(Client client, ChannelMessage message) {
        client.raiseSubscribeReceive(message);
    }

    static public void onWebSocketOpen(Client client, ErrorArgs args) {
        client.onWebSocketOpen(args);
    }

    static public void onWebSocketOpenFailure(Client client, LinkArgsWrapper args) {
        client.onWebSocketOpenFailure(args);
    }

    static public void onWebSocketClose(Client client, HandlerHolder args) {
        client.onWebSocketClose(args);
    }

    // ---------------------------------------------------------------- identity

    /**
     * The instance ID: made once per client, it stays the same across reconnects.
     */
    public ParsedToken getInstanceId() {
        return instanceId;
    }

    /**
     * The client ID the server gave in the last handshake, or null before one succeeded.
     */
    public ParsedToken getClientId() {
        return clientId.getStored();
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public CustomReceivers getCustomReceivers() {
        return customReceivers;
    }

    /**
     * Removes the receive action registered for the channel.
     */
    public void removeCustomReceiver(String channel) {
        customReceivers.unregister(channel);
    }

    /**
     * Adds a handler for notifications sent to this client.
     */
    public Client addOnNotify(SingleAction<NotifyMessage> handler) {
        synchronized (onNotify) {
            onNotify.add(handler);
        }
        return this;
    }

    /**
     * Offers an exception thrown by a callback to the client. No unhandled-exception handler is
     * registered on this client, so it is never handled here and the caller reports it.
     */
    public boolean raiseUnhandledException(Exception exception) {
        AppLog.debug("Unhandled exception in a client callback.", exception);
        return false;
    }

    // ---------------------------------------------------------------- batching

    /**
     * Starts a batch: requests are queued until the matching endBatch().
     */
    public Client startBatch() {
        synchronized (lock) {
            batchCounter++;
        }
        return this;
    }

    /**
     * Ends a batch; the outermost end sends the queued requests in one HTTP request.
     */
    public Client endBatch() {
        ArrayList<ClientEventArgs> pending = null;
        synchronized (lock) {
            if (batchCounter > 0) {
                batchCounter--;
            }
            if (batchCounter == 0 && !batch.isEmpty()) {
                pending = new ArrayList<ClientEventArgs>(batch);
                batch.clear();
            }
        }
        if (pending != null) {
            sendNow(pending);
        }
        return this;
    }

    private void send(ClientEventArgs request) {
        synchronized (lock) {
            if (batchCounter > 0) {
                batch.add(request);
                return;
            }
        }
        ArrayList<ClientEventArgs> single = new ArrayList<ClientEventArgs>();
        single.add(request);
        sendNow(single);
    }

    /**
     * The first request's URL and timeout apply to the whole batch. A stream (connect) request
     * waits as long as the server may hold it, plus the request timeout.
     */
    private void sendNow(List<ClientEventArgs> requests) {
        BayeuxMessage[] messages = new BayeuxMessage[requests.size()];
        for (int i = 0; i < messages.length; i++) {
            messages[i] = requests.get(i).getRequest();
        }
        Object first = requests.get(0).getArgs();
        String url = requestUrl;
        int timeout = defaultRequestTimeout;
        boolean synchronous = false;
        if (first instanceof ExtensibleBase) {
            ExtensibleBase args = (ExtensibleBase) first;
            if (args.getRequestUrl() != null) {
                url = args.getRequestUrl();
            }
            if (args.getRequestTimeout() != null && args.getRequestTimeout().hasValue()) {
                timeout = args.getRequestTimeout().getValue();
            }
            synchronous = args.getSynchronous() != null && args.getSynchronous().hasValue() && args.getSynchronous().getValue();
        }
        if (messages[0].isConnect()) {
            timeout += serverTimeout;
        }

        ConnectRequest request = new ConnectRequest(new HashMap<String, String>());
        request.setMessages(messages);
        request.setUrl(url);
        request.setTimeout(timeout);
        request.setState(requests);
        try {
            if (synchronous) {
                processBatchResponse(transfer.getResponse(request));
            }
            else {
                transfer.sendRequest(request, new ClientDispatchHandler(this, this));
            }
        }
        catch (Exception ex) {
            DispatchMessage failed = new DispatchMessage(request);
            failed.setError(ex);
            processBatchResponse(failed);
        }
    }

    /**
     * Each request takes the first unused reply on its channel. Replies that match no request are
     * deliveries (published messages and notifications) and are received first.
     */
    @SuppressWarnings("unchecked")
    private void processBatchResponse(DispatchMessage response) {
        List<ClientEventArgs> requests = (List<ClientEventArgs>) response.getRequest().getState();
        BayeuxMessage[] replies = response.getMessages();
        if (response.getError() != null || replies == null) {
            Exception error = response.getError() != null ? response.getError() : new Exception("The server sent no reply.");
            for (ClientEventArgs request : requests) {
                request.setException(error);
            }
        }
        else {
            boolean[] used = new boolean[replies.length];
            for (ClientEventArgs request : requests) {
                String url = request.getRequest().getUrl();
                for (int i = 0; i < replies.length; i++) {
                    if (!used[i] && replies[i] != null && url != null && url.equals(replies[i].getUrl())) {
                        used[i] = true;
                        request.setResponse(replies[i]);
                        break;
                    }
                }
                BayeuxMessage reply = request.getResponse();
                if (reply == null) {
                    request.setException(new Exception("The server did not reply to " + url + "."));
                }
                else if (!reply.isSuccessful()) {
                    request.setException(new Exception(reply.getError() != null ? reply.getError() : "The server did not accept " + url + "."));
                }
            }
            for (int i = 0; i < replies.length; i++) {
                if (!used[i] && replies[i] != null) {
                    receive(replies[i]);
                }
            }
        }
        for (ClientEventArgs request : requests) {
            request.getCallback().invoke(request);
        }
    }

    private ClientEventArgs newRequest(Object args, String url, SingleAction callback) throws Exception {
        BayeuxMessage message = new BayeuxMessage(url);
        if (args instanceof Extensible) {
            message.copyExtensions((Extensible) args);
        }
        if (clientId.isSet()) {
            message.setIdentifier(clientId);
        }
        return new ClientEventArgs(args, message, callback);
    }

    // ---------------------------------------------------------------- connect

    /**
     * Handshakes, then starts the connect loop. Success, failure and complete are raised from the
     * handshake reply.
     */
    public Client connect(NetworkController args) throws Exception {
        synchronized (lock) {
            if (connecting || connected) {
                throw new Exception("The client is already connected or connecting.");
            }
            connectArgs = args;
            connecting = true;
            disconnecting = false;
            attempt = 0;
            lastDelay = 0;
        }
        handshake();
        return this;
    }

    private void handshake() throws Exception {
        ClientEventArgs request = new ClientEventArgs(connectArgs, new BayeuxMessage(handshakeChannel), new ClientEventHandler(this, this));
        BayeuxMessage message = request.getRequest();
        message.copyExtensions(connectArgs);
        message.setUserId(bayeuxVersion);
        message.setName(bayeuxVersion);
        message.setConnectionTypes(new ConnectionType[] { ConnectionType.LongPolling });
        OptionalValue lastClientId = clientId.isSet() ? clientId : connectArgs.getSentStats();
        OptionalValue lastSessionId = sessionId.isSet() ? sessionId : connectArgs.getReceivedStats();
        if (lastClientId != null && lastClientId.isSet()) {
            message.setLocalId(lastClientId);
        }
        if (lastSessionId != null && lastSessionId.isSet()) {
            message.setRemoteId(lastSessionId);
        }
        ArrayList<ClientEventArgs> single = new ArrayList<ClientEventArgs>();
        single.add(request);
        sendNow(single);
    }

    private void processHandshakeResponse(ClientEventArgs reply) {
        if (disconnecting) {
            return;
        }
        boolean reconnect = clientId.isSet();
        if (reply.getException() != null) {
            handshakeFailed(reply, reconnect);
            return;
        }
        BayeuxMessage response = reply.getResponse();
        synchronized (lock) {
            clientId = response.getIdentifier();
            if (response.getSessionId().isSet()) {
                sessionId = response.getSessionId();
            }
            if (response.getCallback() != null) {
                advice = response.getCallback();
            }
            serverTimeout = response.getTimeout().hasValue() ? response.getTimeout().getValue() : 0;
            connecting = false;
            connected = true;
            attempt = 0;
            lastDelay = 0;
        }

        ConnectSuccessArgs success = new ConnectSuccessArgs();
        success.setConnectionType(ConnectionType.LongPolling);
        success.setEnabled(reconnect);
        fill(success, connectArgs, response);
        raise(connectArgs.getOnRetry(), success, "Client -> Connect -> OnSuccess");
        raiseConnectComplete(true, response);

        if (reconnect) {
            restore();
        }
        sendConnect();
    }

    private void handshakeFailed(ClientEventArgs reply, boolean reconnect) {
        synchronized (lock) {
            connecting = false;
            connected = false;
        }
        FlagArgs failure = new FlagArgs();
        failure.setException(reply.getException());
        failure.setRetry(true);
        failure.setFlag(reconnect);
        fill(failure, connectArgs, reply.getResponse());
        raise(connectArgs.getOnStateChanged(), failure, "Client -> Connect -> OnFailure");
        raiseConnectComplete(false, reply.getResponse());
        if (failure.getRetry() && !disconnecting) {
            synchronized (lock) {
                connecting = true;
            }
            schedule(new Runnable() {
                public void run() {
                    try {
                        handshake();
                    }
                    catch (Exception ex) {
                        AppLog.error("Could not handshake again.", ex);
                    }
                }
            }, backoff());
        }
    }

    private void raiseConnectComplete(boolean isConnected, BayeuxMessage response) {
        ConnectionState complete = new ConnectionState();
        complete.setConnected(isConnected);
        fill(complete, connectArgs, response);
        raise(connectArgs.getOnConnected(), complete, "Client -> Connect -> OnComplete");
    }

    /**
     * After a new handshake the server knows neither the bound records nor the subscriptions, so
     * both are sent again in one batch.
     */
    private void restore() {
        ArrayList<Record> records;
        ArrayList<SharedChannelSession> sessions = new ArrayList<SharedChannelSession>();
        synchronized (lock) {
            records = new ArrayList<Record>(boundRecords.values());
            for (SharedChannelSession session : subscriptions.values()) {
                if (!sessions.contains(session)) {
                    sessions.add(session);
                }
            }
        }
        try {
            startBatch();
            if (!records.isEmpty()) {
                BindRequest bind = new BindRequest(records.toArray(new Record[0]));
                bind.setIsRetry(true);
                bind(bind);
            }
            for (SharedChannelSession session : sessions) {
                session.setIsRetry(true);
                subscribe(session);
            }
        }
        catch (Exception ex) {
            AppLog.error("Could not restore the bindings and subscriptions.", ex);
        }
        finally {
            endBatch();
        }
    }

    private int backoff() {
        int delay = 0;
        if (connectArgs != null && connectArgs.getStrategy() != null) {
            Integer resolved = connectArgs.getStrategy().resolve(new ResolveRequest(attempt, lastDelay));
            delay = resolved == null ? 0 : resolved;
        }
        attempt++;
        lastDelay = delay;
        return delay;
    }

    private void schedule(final Runnable task, int delay) {
        synchronized (lock) {
            if (timer == null) {
                timer = new Timer("fm.websync.Client", true);
            }
            timer.schedule(new TimerTask() {
                public void run() {
                    task.run();
                }
            }, Math.max(0, delay));
        }
    }

    // ---------------------------------------------------------------- the connect loop

    private void sendConnect() {
        try {
            ClientEventArgs request = newRequest(connectArgs, connectChannel, new SessionRefreshAction(this, this));
            request.getRequest().setMetadata(new ConnectionTypeBox(ConnectionType.LongPolling));
            ArrayList<ClientEventArgs> single = new ArrayList<ClientEventArgs>();
            single.add(request);
            sendNow(single);
        }
        catch (Exception ex) {
            AppLog.error("Could not send the connect request.", ex);
        }
    }

    private ReconnectAdvice getReconnectAdvice() {
        TransportOptions current = advice;
        if (current != null) {
            if (current.getSecond() != null && current.getSecond().getReconnectAdvice().isSet()) {
                return current.getSecond().getReconnectAdvice().getValue();
            }
            if (current.getReconnectAdvice().isSet()) {
                return current.getReconnectAdvice().getValue();
            }
        }
        return ReconnectAdvice.Retry;
    }

    private int getInterval() {
        TransportOptions current = advice;
        if (current != null) {
            if (current.getSecond() != null && current.getSecond().getInterval().hasValue()) {
                return current.getSecond().getInterval().getValue();
            }
            if (current.getInterval().hasValue()) {
                return current.getInterval().getValue();
            }
        }
        return 0;
    }

    /**
     * The next connect follows the server's advice: retry after the interval, handshake again, or
     * stop. A failed connect is retried no sooner than the backoff.
     */
    private void processConnectResponse(ClientEventArgs reply) {
        synchronized (lock) {
            if (!connected || disconnecting) {
                return;
            }
            if (reply.getResponse() != null && reply.getResponse().getCallback() != null) {
                advice = reply.getResponse().getCallback();
            }
        }
        if (reply.getException() != null) {
            StreamFailureArgs failure = new StreamFailureArgs();
            failure.setException(reply.getException());
            failure.setRetry(true);
            fill(failure, connectArgs, reply.getResponse());
            raise(connectArgs.getOnDisconnect(), failure, "Client -> Connect -> OnStreamFailure");
            if (!failure.getRetry()) {
                synchronized (lock) {
                    connected = false;
                }
                return;
            }
        }
        else {
            attempt = 0;
            lastDelay = 0;
        }

        ReconnectAdvice reconnect = getReconnectAdvice();
        int interval = getInterval();
        if (reconnect == ReconnectAdvice.Retry) {
            int delay = reply.getException() != null ? Math.max(interval, backoff()) : interval;
            schedule(new Runnable() {
                public void run() {
                    if (connected && !disconnecting) {
                        sendConnect();
                    }
                }
            }, delay);
        }
        else if (reconnect == ReconnectAdvice.Handshake) {
            synchronized (lock) {
                connected = false;
                connecting = true;
            }
            schedule(new Runnable() {
                public void run() {
                    try {
                        if (!disconnecting) {
                            handshake();
                        }
                    }
                    catch (Exception ex) {
                        AppLog.error("Could not handshake again.", ex);
                    }
                }
            }, interval);
        }
        else {
            synchronized (lock) {
                connected = false;
            }
            AppLog.info("The server advised not to reconnect.");
        }
    }

    // ---------------------------------------------------------------- receiving

    private void receive(BayeuxMessage message) {
        MessageType type = message.getType();
        Date timestamp = message.getTimestamp().hasValue() ? message.getTimestamp().getValue() : new Date();
        if (type == MessageType.Notify) {
            NotifyMessage notification = new NotifyMessage(message.getData(), message.getDataBytes(), ConnectionType.LongPolling, getInterval());
            notification.setClient(this);
            notification.setTimestamp(timestamp);
            notification.copyExtensions(message);
            SingleAction<NotifyMessage>[] handlers;
            synchronized (onNotify) {
                handlers = onNotify.toArray(new SingleAction[0]);
            }
            for (SingleAction<NotifyMessage> handler : handlers) {
                raise(handler, notification, "Client -> OnNotify");
            }
        }
        else if (type == MessageType.Publish) {
            String channel = message.getChannel();
            ChannelMessage received = new ChannelMessage(channel, message.getData(), message.getDataBytes(), ConnectionType.LongPolling, getInterval());
            received.setClient(this);
            received.setTimestamp(timestamp);
            received.copyExtensions(message);
            SharedChannelSession session;
            synchronized (lock) {
                session = subscriptions.get(channel);
            }
            if (session != null) {
                received.setDynamicProperties(session.getDynamicProperties());
            }
            SingleAction action = customReceivers.get(channel);
            if (action == null) {
                action = new SocketClientDispatcher(this, this);
            }
            action.invoke(received);
        }
        else {
            AppLog.debug("Dropped a message on " + message.getUrl() + " that matches no request.");
        }
    }

    private void raiseSubscribeReceive(ChannelMessage message) {
        SharedChannelSession session;
        synchronized (lock) {
            session = subscriptions.get(message.getChannel());
        }
        if (session == null) {
            AppLog.debug("Dropped a message on " + message.getChannel() + ", which is not subscribed.");
            return;
        }
        raise(session.getSocketHandler(), message, "Client -> Subscribe -> OnReceive");
    }

    // ---------------------------------------------------------------- subscribe / unsubscribe

    public Client subscribe(SharedChannelSession args) throws Exception {
        if (args.getChannels() == null || args.getChannels().length == 0) {
            throw new Exception("channels cannot be null.");
        }
        EntryRef before = new EntryRef();
        before.setSession(args);
        fill(before, args, null);
        raiseStatic(onSubscribeRequest, this, before);
        if (before.getCancel()) {
            return this;
        }
        ClientEventArgs request = newRequest(args, subscribeChannel, new SessionJoinAction(this, this));
        request.getRequest().setChannels(args.getChannels());
        send(request);
        return this;
    }

    private void processSubscribeResponse(ClientEventArgs reply) {
        SharedChannelSession args = (SharedChannelSession) reply.getArgs();
        BayeuxMessage response = reply.getResponse();
        Exception error = reply.getException();

        EntrySet after = new EntrySet();
        after.setSession(args);
        after.setPeerSession(response);
        after.setError(error);
        fill(after, args, response);
        raiseStatic(onSubscribeResponse, this, after);

        if (error == null) {
            synchronized (lock) {
                for (String channel : args.getChannels()) {
                    subscriptions.put(channel, args);
                }
            }
            ChannelSuccessArgs success = new ChannelSuccessArgs();
            success.channels = args.getChannels();
            success.setSentByMe(args.getIsRetry());
            fill(success, args, response);
            raise(args.getStreamHandler(), success, "Client -> Subscribe -> OnSuccess");
        }
        else {
            ChannelResult failure = new ChannelResult();
            failure.channels = args.getChannels();
            failure.setFlag(args.getIsRetry());
            failure.setException(error);
            fill(failure, args, response);
            raise(args.getTrackHandler(), failure, "Client -> Subscribe -> OnFailure");
            retryIf(failure.getRetry(), args);
        }
        ChannelErrorArgs complete = new ChannelErrorArgs();
        fill(complete, args, response);
        raise(args.getOnComplete(), complete, "Client -> Subscribe -> OnComplete");

        ChannelItemList end = new ChannelItemList();
        end.setSession(args);
        end.setRequest(response);
        end.setError(error);
        fill(end, args, response);
        raiseStatic(onSubscribeEnd, this, end);
    }

    public Client unsubscribe(ConferenceConfig args) throws Exception {
        if (args.getChannels() == null || args.getChannels().length == 0) {
            throw new Exception("channels cannot be null.");
        }
        MemberRef before = new MemberRef();
        before.setSession(args);
        fill(before, args, null);
        raiseStatic(onUnsubscribeRequest, this, before);
        if (before.getCancel()) {
            return this;
        }
        ClientEventArgs request = newRequest(args, unsubscribeChannel, new SessionLeaveAction(this, this));
        request.getRequest().setChannels(args.getChannels());
        send(request);
        return this;
    }

    private void processUnsubscribeResponse(ClientEventArgs reply) {
        ConferenceConfig args = (ConferenceConfig) reply.getArgs();
        BayeuxMessage response = reply.getResponse();
        Exception error = reply.getException();

        MemberSet after = new MemberSet();
        after.setSession(args);
        after.setPeerSession(response);
        after.setError(error);
        fill(after, args, response);
        raiseStatic(onUnsubscribeResponse, this, after);

        if (error == null) {
            synchronized (lock) {
                for (String channel : args.getChannels()) {
                    subscriptions.remove(channel);
                }
            }
            AttachSuccessArgs success = new AttachSuccessArgs();
            success.channels = args.getChannels();
            fill(success, args, response);
            raise(args.getAttachCallback(), success, "Client -> Unsubscribe -> OnSuccess");
        }
        else {
            DetachArgs failure = new DetachArgs();
            failure.channels = args.getChannels();
            failure.setException(error);
            fill(failure, args, response);
            raise(args.getDetachCallback(), failure, "Client -> Unsubscribe -> OnFailure");
            retryIf(failure.getRetry(), args);
        }
        UnsubscribeCompleteArgs complete = new UnsubscribeCompleteArgs();
        complete.succeeded = error == null;
        fill(complete, args, response);
        raise(args.getJoinCallback(), complete, "Client -> Unsubscribe -> OnComplete");
    }

    // ---------------------------------------------------------------- bind / unbind

    public Client bind(BindRequest args) throws Exception {
        if (args.getRecords() == null || args.getRecords().length == 0) {
            throw new Exception("records cannot be null.");
        }
        ClientEventArgs request = newRequest(args, bindChannel, new SessionRetryAction(this, this));
        request.getRequest().setRecords(args.getRecords());
        send(request);
        return this;
    }

    private void processBindResponse(ClientEventArgs reply) {
        BindRequest args = (BindRequest) reply.getArgs();
        BayeuxMessage response = reply.getResponse();
        if (reply.getException() == null) {
            Record[] records = response.getRecords() != null ? response.getRecords() : args.getRecords();
            synchronized (lock) {
                for (Record record : records) {
                    boundRecords.put(record.getKey(), record);
                }
            }
            RecordSuccessArgs success = new RecordSuccessArgs();
            success.records = records;
            fill(success, args, response);
            raise(args.getMediaHandler(), success, "Client -> Bind -> OnSuccess");
        }
        else {
            RecordListArgs failure = new RecordListArgs();
            failure.records = args.getRecords();
            failure.setException(reply.getException());
            fill(failure, args, response);
            raise(args.getDataHandler(), failure, "Client -> Bind -> OnFailure");
            retryIf(failure.getRetry(), args);
        }
    }

    public Client unbind(UnbindRequest args) throws Exception {
        if (args.getRecords() == null || args.getRecords().length == 0) {
            throw new Exception("records cannot be null.");
        }
        ClientEventArgs request = newRequest(args, unbindChannel, new SessionSyncAction(this, this));
        request.getRequest().setRecords(args.getRecords());
        send(request);
        return this;
    }

    private void processUnbindResponse(ClientEventArgs reply) {
        UnbindRequest args = (UnbindRequest) reply.getArgs();
        BayeuxMessage response = reply.getResponse();
        if (reply.getException() == null) {
            Record[] records = response.getRecords() != null ? response.getRecords() : args.getRecords();
            synchronized (lock) {
                for (Record record : records) {
                    boundRecords.remove(record.getKey());
                }
            }
            RecordSuccessArgs success = new RecordSuccessArgs();
            success.records = records;
            fill(success, args, response);
            raise(args.getIceHandler(), success, "Client -> Unbind -> OnSuccess");
        }
        else {
            RecordListArgs failure = new RecordListArgs();
            failure.records = args.getRecords();
            failure.setException(reply.getException());
            fill(failure, args, response);
            raise(args.getPeerHandler(), failure, "Client -> Unbind -> OnFailure");
            retryIf(failure.getRetry(), args);
        }
    }

    // ---------------------------------------------------------------- publish / notify

    public Client publish(ChannelRequest args) throws Exception {
        if (args.getChannel() == null) {
            throw new Exception("channel cannot be null.");
        }
        ClientEventArgs request = newRequest(args, args.getChannel(), new ClientStateHandler(this, this));
        request.getRequest().setData(args.getJson());
        send(request);
        return this;
    }

    private void processPublishResponse(ClientEventArgs reply) {
        ChannelRequest args = (ChannelRequest) reply.getArgs();
        BayeuxMessage response = reply.getResponse();
        String tag = JsonUtil.parseString(args.getExtensionValueJson("fm.tag"));
        if (reply.getException() == null) {
            PublishSuccessArgs success = new PublishSuccessArgs();
            success.channel = args.getChannel();
            success.tag = tag;
            success.data = args.jsonBytes;
            fill(success, args, response);
            raise(args.getOnSuccess(), success, "Client -> Publish -> OnSuccess");
        }
        else {
            ChannelFailureArgs failure = new ChannelFailureArgs();
            failure.channel = args.getChannel();
            failure.tag = tag;
            failure.data = args.jsonBytes;
            failure.setException(reply.getException());
            fill(failure, args, response);
            raise(args.getOnFailure(), failure, "Client -> Publish -> OnFailure");
            retryIf(failure.getRetry(), args);
        }
        ChannelOpenArgs complete = new ChannelOpenArgs();
        fill(complete, args, response);
        raise(args.getOnOpen(), complete, "Client -> Publish -> OnComplete");
    }

    public Client notifyClient(NotifyRequest args) throws Exception {
        ClientEventArgs request = newRequest(args, notifyChannel, new SessionReconnectAction(this, this));
        request.getRequest().setData(args.getJson());
        send(request);
        return this;
    }

    private void processNotifyResponse(ClientEventArgs reply) {
        NotifyRequest args = (NotifyRequest) reply.getArgs();
        BayeuxMessage response = reply.getResponse();
        if (reply.getException() == null) {
            ResponseEvent success = new ResponseEvent();
            fill(success, args, response);
            raise(args.getOnResponse(), success, "Client -> Notify -> OnSuccess");
        }
        else {
            ErrorEvent failure = new ErrorEvent();
            failure.setException(reply.getException());
            fill(failure, args, response);
            raise(args.getOnError(), failure, "Client -> Notify -> OnFailure");
            retryIf(failure.getRetry(), args);
        }
        StatusEvent complete = new StatusEvent();
        fill(complete, args, response);
        raise(args.getOnStatus(), complete, "Client -> Notify -> OnComplete");
    }

    // ---------------------------------------------------------------- disconnect

    /**
     * Stops the connect loop and sends /meta/disconnect; the complete callback follows its reply.
     */
    public Client disconnect(DisconnectRequest args) throws Exception {
        boolean wasConnected;
        synchronized (lock) {
            wasConnected = connected;
            disconnecting = true;
            connected = false;
            connecting = false;
        }
        ClientEventArgs request = newRequest(args, disconnectChannel, new ClientErrorAction(this, this));
        if (!wasConnected) {
            request.setException(new Exception("The client is not connected."));
            processDisconnectResponse(request);
            return this;
        }
        ArrayList<ClientEventArgs> single = new ArrayList<ClientEventArgs>();
        single.add(request);
        sendNow(single);
        return this;
    }

    private void processDisconnectResponse(ClientEventArgs reply) {
        DisconnectRequest args = (DisconnectRequest) reply.getArgs();
        synchronized (lock) {
            clientId = new OptionalValue();
            subscriptions.clear();
            boundRecords.clear();
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
        TaskFailure complete = new TaskFailure();
        complete.setError(reply.getException());
        fill(complete, args, reply.getResponse());
        raise(args.getCallback(), complete, "Client -> Disconnect -> OnComplete");
        transfer.close();
    }

    // ---------------------------------------------------------------- WebSocket stream events

    /**
     * This client keeps its stream on long-polling; a WebSocket stream's events are only logged,
     * and a lost WebSocket hands the stream back to the long-poll loop.
     */
    private void onWebSocketOpen(ErrorArgs args) {
        AppLog.debug("WebSocket stream opened.");
    }

    private void onWebSocketOpenFailure(LinkArgsWrapper args) {
        AppLog.debug("WebSocket stream could not open.", args.getError());
    }

    private void onWebSocketClose(HandlerHolder args) {
        AppLog.debug("WebSocket stream closed.");
        if (connected && !disconnecting) {
            sendConnect();
        }
    }

    // ---------------------------------------------------------------- transfer hooks

    /** No HTTP response hook is registered on this client. */
    public void send(RelayEvent event) {
    }

    /** No HTTP request hook is registered on this client. */
    public void send(RelayMessage message) {
    }

    public void onRelayEvent(RelayEvent event) {
        send(event);
    }

    public void onRelayMessage(RelayMessage message) {
        send(message);
    }

    /** No session hook is registered on this client. */
    public void send(ClientMessage message) {
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Callback args carry the client, the time, the request's dynamic properties and the reply's
     * extensions (or the request's, when there is no reply).
     */
    private void fill(app.core.BaseTransport eventArgs, Object args, BayeuxMessage response) {
        eventArgs.setClient(this);
        eventArgs.setTimestamp(response != null && response.getTimestamp().hasValue() ? response.getTimestamp().getValue() : new Date());
        if (args instanceof Extensible) {
            eventArgs.setDynamicProperties(((Extensible) args).getDynamicProperties());
        }
        if (response != null) {
            eventArgs.copyExtensions(response);
        }
        else if (args instanceof Extensible) {
            eventArgs.copyExtensions((Extensible) args);
        }
    }

    private <T> void raise(SingleAction<T> handler, T args, String stack) {
        if (handler == null) {
            return;
        }
        try {
            handler.invoke(args);
        }
        catch (Exception ex) {
            if (!raiseUnhandledException(ex)) {
                ExceptionReporter.reportUnhandled(ex, stack);
            }
        }
    }

    /**
     * A failure callback that set retry sends the same request again, marked as a retry.
     */
    private void retryIf(boolean retry, ExtensibleBase args) {
        if (!retry) {
            return;
        }
        args.setIsRetry(true);
        try {
            if (args instanceof SharedChannelSession) {
                subscribe((SharedChannelSession) args);
            }
            else if (args instanceof ConferenceConfig) {
                unsubscribe((ConferenceConfig) args);
            }
            else if (args instanceof BindRequest) {
                bind((BindRequest) args);
            }
            else if (args instanceof UnbindRequest) {
                unbind((UnbindRequest) args);
            }
            else if (args instanceof ChannelRequest) {
                publish((ChannelRequest) args);
            }
            else if (args instanceof NotifyRequest) {
                notifyClient((NotifyRequest) args);
            }
        }
        catch (Exception ex) {
            AppLog.error("Could not retry the request.", ex);
        }
    }
}
