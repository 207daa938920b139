/*
 * Binds an IceLink conference to WebSync channels so that the WebSync client carries the
 * conference's signalling. joinConference builds a State, stores it on the client under both the
 * conference and instance channel names and on the conference under State's conference key, then
 * sends one join request covering both channels. The static on* methods later find that same State
 * by channel name or by conference key and route each event from there. Join success attaches the
 * shared link handlers to the conference, onJoinReceive feeds remote offers, answers and
 * candidates back in, and onUserJoin/onUserLeave link or unlink peers. Leave success detaches the
 * handlers, removes all three stored entries and unlinks every peer, while the raise* helpers turn
 * WebSync args into conference args and invoke the user's callbacks.
 */
package fm.icelink.websync;

import fm.icelink.LinkCandidateArgs;
import fm.icelink.LinkOfferAnswerArgs;
import fm.websync.BaseSuccessArgs;
import fm.websync.chat.JoinFailureArgs;
import fm.websync.chat.JoinReceiveArgs;
import fm.websync.chat.JoinSuccessArgs;
import fm.websync.chat.LeaveFailureArgs;
import fm.websync.chat.LeaveSuccessArgs;
import fm.websync.chat.UserJoinArgs;
import fm.websync.chat.UserLeaveArgs;

import app.core.ChannelJoinRequest;
import app.core.ChatMembership;
import app.core.ExceptionReporter;
import app.core.JoinFailureAction;
import app.core.JoinReceiveHandler;
import app.core.JoinSuccessAction;
import app.core.LeaveChannelRequest;
import app.core.LeaveFailureAction2;
import app.core.LeaveSuccessAction;
import app.core.LinkCandidateHandler;
import app.core.LinkOfferAnswerHandler;
import app.core.TypeCaster;
import app.core.UserJoinAction;
import app.core.UserLeaveAction;

/**
 * <para>
 * A class that contains extension methods for WebSync client objects.
 * </para>
 */
public abstract class ClientExtensions {

/**
 * Read only by decodeString. Each output byte after the first is derived from the previous output
 * byte and one entry here, so changing any entry also changes every later character.
 */
private static final byte[] encodedStrings = {
72, 50, 79, 2, 11, -19, 23, 53, -60, 13, -11, 9, 59, -35, -31, 4, 11, -3, 9
};

private static int decodeKey = 121;

/**
 * A single handler object of each kind is registered with every joined conference. onLeaveSuccess
 * passes the same instance to the remove calls, which lets removal match the earlier add.
 */
private static fm.SingleAction<fm.icelink.LinkOfferAnswerArgs> _onLinkOfferAnswerEvent = new LinkOfferAnswerHandler();
private static fm.SingleAction<fm.icelink.LinkCandidateArgs> _onLinkCandidateEvent = new LinkCandidateHandler();

/**
 * Join a conference with a WebSync channel.
 * @param client The WebSync client.
 * @param args The join args.
 * @return A client.
 */
public static fm.websync.Client joinConference(fm.websync.Client client, JoinConferenceArgs args)
         throws Exception
{
    fm.icelink.Conference conference = args.getConference();
    String conferenceChannel = args.getConferenceChannel();
    // The channel is checked before the conference, so when both are missing the channel message
    // is thrown. Both checks run before any State is stored, so a throw here leaves the client and
    // the conference unchanged.
    if (app.core.StringUtils.isNullOrEmpty(conferenceChannel))
    {
        throw new Exception("Conference channel cannot be null.");
    }
    if (conference == null)
    {
        throw new Exception("Conference cannot be null.");
    }

    // This State carries the callbacks and the shouldLink decision for the whole membership. Later
    // handlers look it up by key rather than receiving it directly.
    State state = new State();
    state.setClient(client);
    state.setConference(conference);
    state.setConferenceChannel(conferenceChannel);
    state.setOnJoinSuccess(args.getOnSuccess());
    state.setOnJoinFailure(args.getOnFailure());
    state.setOnJoinComplete(args.getOnComplete());
    state.setOnJoinReceive(args.getOnReceive());
    state.setJoinShouldLink(args.getShouldLink());
    // It is stored under both channel names because join, leave and receive args report whichever
    // channel they concern in getChannel(), and both names must resolve to this same State.
    client.setDynamicValue(state.getConferenceChannel(), state);
    client.setDynamicValue(state.getInstanceChannel(), state);
    // IceLink link events carry only the conference, so onLinkCandidate and onLinkOfferAnswer need
    // this third entry to reach the State.
    conference.setDynamicValue(State.getConferenceKey(), state);

    // The channel array's element type is loaded reflectively from the name that decodeString
    // rebuilds. The cast to String[] on the next line throws ClassCastException unless that type
    // produces an array assignable to String[].
    String elementTypeName = decodeString(0, 0, 0);
    Class elementType = Class.forName(elementTypeName.intern());
    String[] channels = (String[])java.lang.reflect.Array.newInstance(elementType, 2);
    // The conference channel comes first and the instance channel second, the same order the leave
    // request uses.
    channels[0] = state.getConferenceChannel();
    channels[1] = state.getInstanceChannel();
    // The same literal also becomes the user nickname. onJoinReceive, onUserJoin and onUserLeave
    // compare a peer's nickname against this text to tell other instances of this extension apart
    // from other clients, so every copy of the literal must stay identical.
    String extensionName = "fm.icelink.websync";
    ChannelJoinRequest joinRequest = new ChannelJoinRequest(channels, extensionName);
    String instanceId = state.getInstanceId();
    joinRequest.setChannelId(instanceId);
    joinRequest.setUserName(extensionName);
    String requestUrl = args.getRequestUrl();
    joinRequest.setRequestUrl(requestUrl);
    fm.NullableBoolean synchronous = args.getSynchronous();
    joinRequest.setSynchronous(synchronous);
    // New handler objects are created for each request. None of them is given the State, which is
    // found again by channel name.
    JoinSuccessAction joinSuccessHandler = new JoinSuccessAction();
    joinRequest.setJoinSuccessHandler(joinSuccessHandler);
    JoinFailureAction joinFailureHandler = new JoinFailureAction();
    joinRequest.setJoinFailureHandler(joinFailureHandler);
    JoinReceiveHandler joinReceiveHandler = new JoinReceiveHandler();
    joinRequest.setJoinReceiveHandler(joinReceiveHandler);
    UserJoinAction userJoinHandler = new UserJoinAction();
    joinRequest.setUserJoinHandler(userJoinHandler);
    UserLeaveAction userLeaveHandler = new UserLeaveAction();
    joinRequest.setUserLeaveHandler(userLeaveHandler);
    joinRequest.setDynamicProperties(args.getDynamicProperties());
    // Extension values set on the caller's args travel on the request as well.
    joinRequest.copyExtensions(args);
    fm.websync.Client joinedClient = ChatMembership.joinChannel(client, joinRequest);
    return joinedClient;
}

/**
 * Leave a WebSync conference channel.
 * @param client The WebSync client.
 * @param args The leave conference args.
 * @return A client.
 */
public static fm.websync.Client leaveConference(fm.websync.Client client, LeaveConferenceArgs args)
         throws Exception
{
    // Only the channel is required. The conference and the join data come from the State that
    // joinConference stored.
    String conferenceChannel = args.getConferenceChannel();
    if (app.core.StringUtils.isNullOrEmpty(conferenceChannel))
    {
        throw new Exception("Conference channel cannot be null.");
    }

    // A null State means nothing usable is stored under this channel. That is the case when the
    // client never joined, or after a join failure or a leave success has removed the entries.
    Object dynamicValue = client.getDynamicValue(conferenceChannel);
    State state = TypeCaster.cast(dynamicValue, State.class);

    if (state == null)
    {
        // With no State, the leave is reported as a success at once and no request is sent. The
        // detached State exists only to carry the channel and the leave callbacks into
        // raiseLeaveSuccess. It is never stored, and both the success and the complete callbacks
        // can fire.
        LeaveSuccessArgs successArgs = new LeaveSuccessArgs();
        successArgs.setClient(client);
        successArgs.setDynamicProperties(args.getDynamicProperties());
        successArgs.copyExtensions(args);
        State detachedState = new State();
        detachedState.setClient(client);
        detachedState.setConferenceChannel(conferenceChannel);
        detachedState.setOnLeaveSuccess(args.getOnSuccess());
        detachedState.setOnLeaveFailure(args.getOnFailure());
        detachedState.setOnLeaveComplete(args.getOnComplete());
        raiseLeaveSuccess(detachedState, successArgs);
        return client;
    }

    // The leave callbacks are written onto the stored State, replacing those from any earlier
    // leave call. The join callbacks stay as they were.
    state.setOnLeaveSuccess(args.getOnSuccess());
    state.setOnLeaveFailure(args.getOnFailure());
    state.setOnLeaveComplete(args.getOnComplete());

    String elementTypeName = decodeString(0, 0, 0);
    Class elementType = Class.forName(elementTypeName.intern());
    // This builds the same reflective two-element array as the join, so both channels are left in
    // a single request.
    String[] channels = (String[])java.lang.reflect.Array.newInstance(elementType, 2);
    channels[0] = state.getConferenceChannel();
    channels[1] = state.getInstanceChannel();
    String extensionName = "fm.icelink.websync";
    // Unlike the join request, this request sets no user name and no channel id.
    LeaveChannelRequest leaveRequest = new LeaveChannelRequest(channels, extensionName);
    String requestUrl = args.getRequestUrl();
    leaveRequest.setRequestUrl(requestUrl);
    fm.NullableBoolean synchronous = args.getSynchronous();
    leaveRequest.setSynchronous(synchronous);
    LeaveSuccessAction leaveSuccessHandler = new LeaveSuccessAction();
    leaveRequest.setLeaveSuccessHandler(leaveSuccessHandler);
    LeaveFailureAction2 leaveFailureHandler = new LeaveFailureAction2();
    leaveRequest.setLeaveFailureHandler(leaveFailureHandler);
    leaveRequest.setDynamicProperties(args.getDynamicProperties());
    leaveRequest.copyExtensions(args);
    fm.websync.Client leftClient = ChatMembership.leaveChannel(client, leaveRequest);
    return leftClient;
}

/**
 * Called when a failure occurs when joining a WebSync channel.
 * @param args The failure args.
 */
public static void onJoinFailure(JoinFailureArgs args)
{
    // Either channel name resolves to the same State, so a failure reported for either channel is
    // handled the same way.
    Object dynamicValue = args.getClient().getDynamicValue(args.getChannel());
    State state = TypeCaster.cast(dynamicValue, State.class);

    if (state != null)
    {
        String conferenceChannel = state.getConferenceChannel();
        // All three entries are removed before the callback runs. A later leaveConference for this
        // channel then takes the no-state path and reports success without sending a request.
        state.getClient().unsetDynamicValue(conferenceChannel);
        String instanceChannel = state.getInstanceChannel();
        state.getClient().unsetDynamicValue(instanceChannel);
        String conferenceKey = State.getConferenceKey();
        state.getConference().unsetDynamicValue(conferenceKey);
        raiseJoinFailure(state, args);
        state.setConference(null);
    }
    else
    {
        app.core.AppLog.error("The IceLink/WebSync extension state was removed unexpectedly. WebSync could not join the conference channel, but without an extension state, a callback cannot be invoked.");
    }
}

/**
 * Called when a receive occurs when joining a WebSync channel.
 * @param args The receive args.
 */
public static void onJoinReceive(JoinReceiveArgs args)
         throws Exception
{
    Object dynamicValue = args.getClient().getDynamicValue(args.getChannel());
    State state = TypeCaster.cast(dynamicValue, State.class);

    if (state != null)
    {
        boolean isConfChannel = false;
        String channel = args.getChannel();
        String conferenceChannel = state.getConferenceChannel();
        // OR-ing into false is a null-safe equality test. Messages on the conference channel go
        // straight to the user's receive callback.
        isConfChannel |= (channel == null ? conferenceChannel == null : channel.equals(conferenceChannel));
        if (isConfChannel)
        {
            raiseJoinReceive(state, args);
        }
        else
        {
            // Any other channel is treated as signalling only when the publisher's nickname equals
            // the extension name that joinConference sets. Messages from any other publisher are
            // forwarded to the user.
            boolean isCallerInstance = false;
            String publisherName = args.getPublishingUser().getUserNickname();
            String extensionName = "fm.icelink.websync";
            isCallerInstance |= (publisherName == null ? extensionName == null : publisherName.equals(extensionName));
            if (isCallerInstance)
            {
                boolean isOfferAnswerTag = false;
                String tag = args.getTag();
                String offerAnswerTag = State.getOfferAnswerTag();
                isOfferAnswerTag |= (tag == null ? offerAnswerTag == null : tag.equals(offerAnswerTag));
                if (isOfferAnswerTag)
                {
                    // The publishing user's bound records are passed as the peer records, whereas
                    // the receive callback path reads the publishing client's records instead.
                    String peerId = args.getPublishingUser().getUserId();
                    java.util.HashMap<String, fm.websync.Record> peerRecords = args.getPublishingUser().getBoundRecords();
                    String dataJson = args.getDataJson();
                    fm.icelink.OfferAnswer offerAnswer = fm.icelink.OfferAnswer.fromJson(dataJson);
                    boolean isOffer = offerAnswer.getIsOffer();
                    // An incoming offer asks the shouldLink callback first, with initiator false
                    // because the remote side started the link. An answer is passed to the
                    // conference without asking.
                    if (isOffer == true)
                    {
                        boolean initiator = false;
                        boolean shouldLink = raiseShouldLink(state, args, peerId, peerRecords, initiator);
                        if (shouldLink)
                        {
                            state.getConference().receiveOfferAnswer(offerAnswer, peerId, peerRecords);
                        }
                        else
                        {
                            app.core.AppLog.debug("A remote WebSync client sent an offer, but an answer will NOT be created (denied by user code).");
                        }
                    }
                    else
                    {
                        state.getConference().receiveOfferAnswer(offerAnswer, peerId, peerRecords);
                    }
                }
                else
                {
                    String receivedTag = args.getTag();
                    String candidateTag = State.getCandidateTag();
                    // A candidate-tagged message is parsed and handed to the conference under the
                    // publisher's id. Any other tag from an extension peer falls back to the
                    // user's receive callback.
                    if (receivedTag == null ? candidateTag == null : receivedTag.equals(candidateTag))
                    {
                        fm.icelink.Conference conference = state.getConference();
                        String dataJson = args.getDataJson();
                        fm.icelink.Candidate candidate = fm.icelink.Candidate.fromJson(dataJson);
                        String peerId = args.getPublishingUser().getUserId();
                        conference.receiveCandidate(candidate, peerId);
                    }
                    else
                    {
                        raiseJoinReceive(state, args);
                    }
                }
            }
            else
            {
                raiseJoinReceive(state, args);
            }
        }
    }
    else
    {
        app.core.AppLog.error("The IceLink/WebSync extension state was removed unexpectedly. WebSync received a message, but without an extension state, the message must be discarded.");
    }
}

/**
 * Called when a success occurs when joining a WebSync channel.
 * @param args The success args.
 */
public static void onJoinSuccess(JoinSuccessArgs args)
{
    Object dynamicValue = args.getClient().getDynamicValue(args.getChannel());
    State state = TypeCaster.cast(dynamicValue, State.class);

    if (state != null)
    {
        // This flag makes sure the shared handlers are added only once per State, however many
        // times success arrives for it. raiseJoinSuccess still runs on every call.
        boolean eventsAttachedBool = state.getEventsAttached();
        if (!eventsAttachedBool)
        {
            state.getConference().addOnLinkOfferAnswer(_onLinkOfferAnswerEvent);
            state.getConference().addOnLinkCandidate(_onLinkCandidateEvent);
            state.setEventsAttached(true);
        }

        raiseJoinSuccess(state, args);
    }
    else
    {
        app.core.AppLog.error("The IceLink/WebSync extension state was removed unexpectedly. WebSync joined the conference channel, but without an extension state, a callback cannot be invoked.");
    }
}

/**
 * Called when a failure occurs when leaving a WebSync channel.
 * @param args The failure args.
 */
public static void onLeaveFailure(LeaveFailureArgs args)
{
    Object dynamicValue = args.getClient().getDynamicValue(args.getChannel());
    State state = TypeCaster.cast(dynamicValue, State.class);

    if (state != null)
    {
        // On a leave failure, only the callbacks run and the State stays stored. The client
        // therefore remains registered, and leaveConference can be called again.
        raiseLeaveFailure(state, args);
    }
    else
    {
        app.core.AppLog.error("The IceLink/WebSync extension state was removed unexpectedly. WebSync could not leave the conference channel, but without an extension state, a callback cannot be invoked.");
    }
}

/**
 * Called when a success occurs when leaving a WebSync channel.
 * @param args The success args.
 */
public static void onLeaveSuccess(LeaveSuccessArgs args)
         throws Exception
{
    Object dynamicValue = args.getClient().getDynamicValue(args.getChannel());
    State state = TypeCaster.cast(dynamicValue, State.class);

    if (state != null)
    {
        // The handlers are removed only if onJoinSuccess added them, in the reverse order of
        // adding, and the flag is reset afterwards.
        if (state.getEventsAttached())
        {
            state.getConference().removeOnLinkCandidate(_onLinkCandidateEvent);
            state.getConference().removeOnLinkOfferAnswer(_onLinkOfferAnswerEvent);
            state.setEventsAttached(false);
        }

        String conferenceChannel = state.getConferenceChannel();
        state.getClient().unsetDynamicValue(conferenceChannel);
        String instanceChannel = state.getInstanceChannel();
        state.getClient().unsetDynamicValue(instanceChannel);
        String conferenceKey = State.getConferenceKey();
        state.getConference().unsetDynamicValue(conferenceKey);
        // This drops every remote link with the given reason before the callbacks run. The
        // conference reference is cleared last, after the callbacks.
        state.getConference().unlinkAll("Local WebSync client left the conference.");
        raiseLeaveSuccess(state, args);
        state.setConference(null);
    }
    else
    {
        app.core.AppLog.error("The IceLink/WebSync extension state was removed unexpectedly. WebSync left the conference channel, but without an extension state, a callback cannot be invoked.");
    }
}

/**
 * Called when a conference link generates a candidate.
 * @param args The generated args.
 */
public static void onLinkCandidate(LinkCandidateArgs args)
         throws Exception
{
    // Link args carry the conference rather than a client, so the State is reached through the
    // conference key. Once a leave success or a join failure removes that key, any candidate
    // generated later is logged and dropped.
    String conferenceKey = State.getConferenceKey();
    Object dynamicValue = args.getConference().getDynamicValue(conferenceKey);
    State state = TypeCaster.cast(dynamicValue, State.class);

    if (state != null)
    {
        String peerId = args.getPeerId();
        fm.icelink.Candidate candidate = args.getCandidate();
        // The State publishes the candidate addressed to the peer named in the args.
        state.publishCandidate(peerId, candidate);
    }
    else
    {
        app.core.AppLog.error("The IceLink/WebSync extension state was removed unexpectedly. IceLink generated a candidate, but without an extension state, the candidate must be discarded.");
    }
}

/**
 * Called when a conference link generates an offer or answer.
 * @param args The generated args.
 */
public static void onLinkOfferAnswer(LinkOfferAnswerArgs args)
         throws Exception
{
    String conferenceKey = State.getConferenceKey();
    Object dynamicValue = args.getConference().getDynamicValue(conferenceKey);
    State state = TypeCaster.cast(dynamicValue, State.class);

    if (state != null)
    {
        String peerId = args.getPeerId();
        fm.icelink.OfferAnswer offerAnswer = args.getOfferAnswer();
        // This works like onLinkCandidate, except that the State publishes an offer or answer
        // addressed to the peer.
        state.publishOfferAnswer(peerId, offerAnswer);
    }
    else
    {
        app.core.AppLog.error("The IceLink/WebSync extension state was removed unexpectedly. IceLink generated an offer/answer, but without an extension state, the offer/answer must be discarded.");
    }
}

/**
 * Called when a WebSync conference has a user join.
 * @param args The user join args.
 */
public static void onUserJoin(UserJoinArgs args)
         throws Exception
{
    boolean isCallerInstance = false;
    String joinedName = args.getUser().getUserNickname();
    String extensionName = "fm.icelink.websync";
    // Only users whose nickname equals the extension name are considered for linking.
    isCallerInstance |= (joinedName == null ? extensionName == null : joinedName.equals(extensionName));
    if (isCallerInstance)
    {
        Object dynamicValue = args.getClient().getDynamicValue(args.getChannel());
        State state = TypeCaster.cast(dynamicValue, State.class);

        if (state != null)
        {
            String peerId = args.getUser().getUserId();
            // The peer records come from the client session here, not from bound records as in the
            // offer path of onJoinReceive.
            java.util.HashMap<String, fm.websync.Record> peerRecords = args.getClientSession().getRecords();
            // The initiator is true because this side starts the link with the peer that has just
            // joined. When there is no callback, raiseShouldLink returns true, so the link goes
            // ahead.
            boolean initiator = true;
            boolean shouldLink = raiseShouldLink(state, args, peerId, peerRecords, initiator);
            if (shouldLink)
            {
                fm.icelink.Conference conference = state.getConference();
                conference.link(peerId, peerRecords);
            }
            else
            {
                app.core.AppLog.debug("A remote WebSync client joined the conference, but an offer will NOT be created (denied by user code).");
            }
        }
    }
    else
    {
        app.core.AppLog.error("The IceLink/WebSync extension state was removed unexpectedly. A remote WebSync client joined the conference, but without an extension state, a link cannot be created.");
    }
}

/**
 * Called when a WebSync conference has a user leave.
 * @param args The user leave args.
 */
public static void onUserLeave(UserLeaveArgs args)
         throws Exception
{
    boolean isCallerInstance = false;
    String leftName = args.getUser().getUserNickname();
    String extensionName = "fm.icelink.websync";
    isCallerInstance |= (leftName == null ? extensionName == null : leftName.equals(extensionName));
    if (isCallerInstance)
    {
        Object dynamicValue = args.getClient().getDynamicValue(args.getChannel());
        State state = TypeCaster.cast(dynamicValue, State.class);

        if (state != null)
        {
            fm.icelink.Conference conference = state.getConference();
            String peerId = args.getUser().getUserId();
            String reason = "Remote WebSync client left the conference.";
            // The nickname check is the same as in onUserJoin. The link to the peer that left is
            // dropped with this reason.
            conference.unlink(peerId, reason);
        }
    }
    else
    {
        app.core.AppLog.error("The IceLink/WebSync extension state was removed unexpectedly. A remote WebSync client left the conference, but without an extension state, the link cannot be dropped.");
    }
}

private static void raiseJoinFailure(State state, JoinFailureArgs args)
{
    // The failure callback runs first and then the complete callback, each only when it is set.
    // The complete callback fires even when no failure callback exists.
    fm.SingleAction<JoinConferenceFailureArgs> onFailureAction = state.getOnJoinFailure();
    if (onFailureAction != null)
    {
        JoinConferenceFailureArgs failureArgs = null;
        failureArgs = new JoinConferenceFailureArgs();
        String conferenceChannel = state.getConferenceChannel();
        failureArgs.__conferenceChannel = conferenceChannel;
        boolean isRejoin = args.getIsRejoin();
        failureArgs.__isRejoin = isRejoin;
        boolean retry = args.getRetry();
        failureArgs.setRetry(retry);
        fm.websync.Client client = args.getClient();
        failureArgs.setClient(client);
        failureArgs.setException(args.getException());
        failureArgs.setTimestamp(args.getTimestamp());
        failureArgs.setDynamicProperties(args.getDynamicProperties());
        failureArgs.copyExtensions(args);
        // An exception from the callback goes to the client's raiseUnhandledException, and to
        // ExceptionReporter only when that call returns false. In either case the complete
        // callback still runs afterwards.
        try
        {
            onFailureAction.invoke(failureArgs);
        }
        catch (Exception ex)
        {
            boolean handledBool = false;
            handledBool = args.getClient().raiseUnhandledException(ex);
            if (!handledBool)
            {
                ExceptionReporter.reportUnhandled(ex, "Client -> Join -> OnFailure");
            }
        }
        // The callback may change retry on its own args, so the result is copied back onto the
        // WebSync args. For example, if the callback sets retry to false, args.getRetry() is false
        // once this method returns.
        boolean retryAfterCallback = failureArgs.getRetry();
        args.setRetry(retryAfterCallback);
    }
    fm.SingleAction<JoinConferenceCompleteArgs> onCompleteAction = state.getOnJoinComplete();
    if (onCompleteAction != null)
    {
        JoinConferenceCompleteArgs completeArgs = null;
        completeArgs = new JoinConferenceCompleteArgs();
        boolean isRejoin = args.getIsRejoin();
        completeArgs.__isRejoin = isRejoin;
        fm.websync.Client client = args.getClient();
        completeArgs.setClient(client);
        completeArgs.setTimestamp(args.getTimestamp());
        completeArgs.setDynamicProperties(args.getDynamicProperties());
        completeArgs.copyExtensions(args);
        try
        {
            onCompleteAction.invoke(completeArgs);
        }
        catch (Exception ex)
        {
            boolean handledBool = false;
            handledBool = args.getClient().raiseUnhandledException(ex);
            if (!handledBool)
            {
                ExceptionReporter.reportUnhandled(ex, "Client -> Join -> OnComplete");
            }
        }
    }
}

private static void raiseJoinReceive(State state, JoinReceiveArgs args)
{
    // There is no complete callback for receives, only the receive callback itself.
    fm.SingleAction<JoinConferenceReceiveArgs> onReceiveAction = state.getOnJoinReceive();
    if (onReceiveAction != null)
    {
        JoinConferenceReceiveArgs receiveArgs = null;
        String channel = args.getChannel();
        String dataJson = args.getDataJson();
        byte[] dataArray = args.getDataBytes();
        fm.websync.ConnectionType connectionType = args.getConnectionType();
        int reconnectAfter = args.getReconnectAfter();
        receiveArgs = new JoinConferenceReceiveArgs(channel, dataJson, dataArray, connectionType, reconnectAfter);
        String peerId = args.getPublishingUser().getUserId();
        // The peer records are read from the publishing client here, while the user id comes from
        // the publishing user.
        java.util.HashMap<String, fm.websync.Record> peerRecords = args.getPublishingClient().getRecords();
        PeerClient publishingPeer = new PeerClient(peerId, peerRecords);
        receiveArgs.__publishingPeer = publishingPeer;
        fm.websync.Client client = args.getClient();
        receiveArgs.setClient(client);
        receiveArgs.setTimestamp(args.getTimestamp());
        receiveArgs.setDynamicProperties(args.getDynamicProperties());
        receiveArgs.copyExtensions(args);
        // This call has no try/catch, unlike the other raise helpers, so an exception from the
        // receive callback reaches the caller of onJoinReceive.
        onReceiveAction.invoke(receiveArgs);
    }
}

private static void raiseJoinSuccess(State state, JoinSuccessArgs args)
{
    fm.SingleAction<JoinConferenceSuccessArgs> onSuccessAction = state.getOnJoinSuccess();
    if (onSuccessAction != null)
    {
        JoinConferenceSuccessArgs successArgs = null;
        String conferenceChannel = state.getConferenceChannel();
        successArgs = new JoinConferenceSuccessArgs();
        successArgs.__conferenceChannel = conferenceChannel;
        // The user list reported by the WebSync join is passed on to the success callback
        // unchanged.
        successArgs.__users = args.getUsers();
        boolean isRejoin = args.getIsRejoin();
        successArgs.__isRejoin = isRejoin;
        fm.websync.Client client = args.getClient();
        successArgs.setClient(client);
        successArgs.setTimestamp(args.getTimestamp());
        successArgs.setDynamicProperties(args.getDynamicProperties());
        successArgs.copyExtensions(args);
        // Callback exceptions are handled as in raiseJoinFailure. The complete callback below runs
        // whether or not the success callback exists or throws.
        try
        {
            onSuccessAction.invoke(successArgs);
        }
        catch (Exception ex)
        {
            boolean handledBool = false;
            handledBool = args.getClient().raiseUnhandledException(ex);
            if (!handledBool)
            {
                ExceptionReporter.reportUnhandled(ex, "Client -> Join -> OnSuccess");
            }
        }
    }
    fm.SingleAction<JoinConferenceCompleteArgs> onCompleteAction = state.getOnJoinComplete();
    if (onCompleteAction != null)
    {
        JoinConferenceCompleteArgs completeArgs = null;
        completeArgs = new JoinConferenceCompleteArgs();
        boolean isRejoin = args.getIsRejoin();
        completeArgs.__isRejoin = isRejoin;
        fm.websync.Client client = args.getClient();
        completeArgs.setClient(client);
        completeArgs.setTimestamp(args.getTimestamp());
        completeArgs.setDynamicProperties(args.getDynamicProperties());
        completeArgs.copyExtensions(args);
        try
        {
            onCompleteAction.invoke(completeArgs);
        }
        catch (Exception ex)
        {
            boolean handledBool = false;
            handledBool = args.getClient().raiseUnhandledException(ex);
            if (!handledBool)
            {
                ExceptionReporter.reportUnhandled(ex, "Client -> Join -> OnComplete");
            }
        }
    }
}

private static void raiseLeaveFailure(State state, LeaveFailureArgs args)
{
    fm.SingleAction<LeaveConferenceFailureArgs> onFailureAction = state.getOnLeaveFailure();
    if (onFailureAction != null)
    {
        LeaveConferenceFailureArgs failureArgs = null;
        failureArgs = new LeaveConferenceFailureArgs();
        String conferenceChannel = state.getConferenceChannel();
        failureArgs.__conferenceChannel = conferenceChannel;
        boolean retry = args.getRetry();
        failureArgs.setRetry(retry);
        fm.websync.Client client = args.getClient();
        failureArgs.setClient(client);
        failureArgs.setException(args.getException());
        failureArgs.setTimestamp(args.getTimestamp());
        failureArgs.setDynamicProperties(args.getDynamicProperties());
        failureArgs.copyExtensions(args);
        try
        {
            onFailureAction.invoke(failureArgs);
        }
        catch (Exception ex)
        {
            boolean handledBool = false;
            handledBool = args.getClient().raiseUnhandledException(ex);
            if (!handledBool)
            {
                ExceptionReporter.reportUnhandled(ex, "Client -> Leave -> OnFailure");
            }
        }
        // As on the join side, any retry value that the callback set is copied back onto the
        // WebSync args.
        boolean retryAfterCallback = failureArgs.getRetry();
        args.setRetry(retryAfterCallback);
    }
    // Leave completion uses ChannelErrorArgs and carries no rejoin flag.
    fm.SingleAction<app.core.ChannelErrorArgs> onCompleteAction = state.getOnLeaveComplete();
    if (onCompleteAction != null)
    {
        app.core.ChannelErrorArgs completeArgs = null;
        completeArgs = new app.core.ChannelErrorArgs();
        fm.websync.Client client = args.getClient();
        completeArgs.setClient(client);
        completeArgs.setTimestamp(args.getTimestamp());
        completeArgs.setDynamicProperties(args.getDynamicProperties());
        completeArgs.copyExtensions(args);
        try
        {
            onCompleteAction.invoke(completeArgs);
        }
        catch (Exception ex)
        {
            boolean handledBool = false;
            handledBool = args.getClient().raiseUnhandledException(ex);
            if (!handledBool)
            {
                ExceptionReporter.reportUnhandled(ex, "Client -> Leave -> OnComplete");
            }
        }
    }
}

private static void raiseLeaveSuccess(State state, LeaveSuccessArgs args)
{
    fm.SingleAction<LeaveConferenceSuccessArgs> onSuccessAction = state.getOnLeaveSuccess();
    if (onSuccessAction != null)
    {
        LeaveConferenceSuccessArgs successArgs = null;
        // On the detached-state path from leaveConference, this channel is the one the caller
        // passed in.
        String conferenceChannel = state.getConferenceChannel();
        successArgs = new LeaveConferenceSuccessArgs();
        successArgs.__conferenceChannel = conferenceChannel;
        fm.websync.Client client = args.getClient();
        successArgs.setClient(client);
        successArgs.setTimestamp(args.getTimestamp());
        successArgs.setDynamicProperties(args.getDynamicProperties());
        successArgs.copyExtensions(args);
        try
        {
            onSuccessAction.invoke(successArgs);
        }
        catch (Exception ex)
        {
            boolean handledBool = false;
            handledBool = args.getClient().raiseUnhandledException(ex);
            if (!handledBool)
            {
                ExceptionReporter.reportUnhandled(ex, "Client -> Leave -> OnSuccess");
            }
        }
    }
    fm.SingleAction<app.core.ChannelErrorArgs> onCompleteAction = state.getOnLeaveComplete();
    if (onCompleteAction != null)
    {
        app.core.ChannelErrorArgs completeArgs = null;
        completeArgs = new app.core.ChannelErrorArgs();
        fm.websync.Client client = args.getClient();
        completeArgs.setClient(client);
        completeArgs.setTimestamp(args.getTimestamp());
        completeArgs.setDynamicProperties(args.getDynamicProperties());
        completeArgs.copyExtensions(args);
        try
        {
            onCompleteAction.invoke(completeArgs);
        }
        catch (Exception ex)
        {
            boolean handledBool = false;
            handledBool = args.getClient().raiseUnhandledException(ex);
            if (!handledBool)
            {
                ExceptionReporter.reportUnhandled(ex, "Client -> Leave -> OnComplete");
            }
        }
    }
}

/**
 * The args parameter is typed as BaseTransport, so both the receive args from onJoinReceive and
 * the user join args from onUserJoin can be passed in.
 */
private static boolean raiseShouldLink(State state, app.core.BaseTransport args, String joinedInstanceId, java.util.HashMap<String, fm.websync.Record> joinedInstanceRecords, boolean initiator)
{
    ShouldLinkCallback callback = state.getJoinShouldLink();
    if (callback != null)
    {
        ShouldLinkArgs shouldLinkArgs = null;
        shouldLinkArgs = new ShouldLinkArgs();
        PeerClient joinedPeer = new PeerClient(joinedInstanceId, joinedInstanceRecords);
        shouldLinkArgs.__joinedPeer = joinedPeer;
        shouldLinkArgs.__initiator = initiator;
        fm.websync.Client client = args.getClient();
        shouldLinkArgs.setClient(client);
        shouldLinkArgs.setTimestamp(args.getTimestamp());
        shouldLinkArgs.setDynamicProperties(args.getDynamicProperties());
        shouldLinkArgs.copyExtensions(args);
        // The callback's result is returned as is. Exceptions from the callback are not caught
        // here.
        boolean shouldLink = callback.shouldLink(shouldLinkArgs);
        return shouldLink;
    }
    // With no callback set, the extension links with every peer.
    return true;
}

/**
 * Decodes a string from the encoded byte table.
 */
private static String decodeString(int entryOffset, int querySet, int fieldNumber)
{
    // The string is rebuilt as a running value. The first byte is a seed computed from querySet,
    // and each later byte equals the previous byte minus the next table entry plus 2, with the
    // usual wrap to a byte.
    byte[] inStor = encodedStrings;
    // fieldNumber moves the starting table position back by 2 per unit. When it is zero, the first
    // entry read is at index 4.
    int j = 3 - fieldNumber * 2;
    int combineByte = querySet * 3 + 106;
    int i = 0;
    // entryOffset shortens the output by 4 bytes per unit. With every argument zero, the output is
    // 16 bytes long and consumes table entries 4 through 18, which is the end of the 19-entry
    // table.
    int length = 16 - entryOffset * 4;
    byte[] deStor = new byte[length];
    int lSpot = length - 1;
    if (inStor == null)
    {
        combineByte = j + -lSpot + 2;
    }
    while (true)
    {
        j++;
        // Each byte is written before the end test, so the loop writes exactly length bytes while
        // reading only length-1 table entries.
        deStor[i] = (byte)combineByte;
        if (i == lSpot)
        {
            // This constructor uses a high byte of 0, so each byte b becomes the char (b & 0xFF)
            // and no charset is involved.
            return new String(deStor, 0);
        }
        byte next = inStor[j];
        i++;
        combineByte = combineByte + -next + 2;
    }
}

}
