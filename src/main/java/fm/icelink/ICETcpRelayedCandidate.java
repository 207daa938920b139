/*
 * Represents a TURN-relayed TCP ICE candidate and drives three authenticated requests against its
 * TURN server: CreatePermission, refresh, and deallocate (a refresh with lifetime 0). Each entry
 * point builds a STUN request carrying the username, realm, current nonce and a message-integrity
 * key made by BytesUtil.formatBytes from username, realm and password. It then sends the request
 * through the message broker taken from the base candidate, with success and failure callbacks
 * routed back into this object. The failure handlers share one retry policy: a stale nonce
 * replaces the stored nonce and resends, a server error resends, and attempt 3 or any other error
 * ends the operation. The nonce and the expiry time are the mutable state shared by all three
 * flows.
 */
package fm.icelink;

import fm.CallbackState;
import fm.ManagedThread;
import fm.SingleAction;

import java.lang.reflect.Array;
import java.util.Date;

import app.core.AppLog;
import app.core.BytesUtil;
import app.core.DateUtils;
import app.core.IntegerFormatter;
import app.core.StringUtils;

/*package*/ class ICETcpRelayedCandidate extends ICETcpCandidate {

    /**
     * Delta table read by decode: each entry, together with a constant, steps the running byte
     * value to the next output byte.
     */
    private static final byte[] ENCODED = {28, 83, -93, 72, 11, -19, 23, 53, -60, 13, -11, 9, 59, -35, -31, 4, 11, -3, 9};

    /**
     * Type preference given to setPriority for relayed candidates; it is 0 here against 126 for
     * UDP host candidates.
     */
    private static byte _typePreference = 0;

    /**
     * Key under which deallocate stores the caller's CallbackState on the request args, so that
     * the success or failure handler can find it again.
     */
    private static String _callbackStateKey = "fm.icelink.callbackstate";

    /**
     * The lifetime is in seconds and fixes the first expiry. A non-null base candidate supplies
     * the message broker. If that base is an ICETcpHostCandidate, the two are linked, and priority
     * comes from the host's local preference instead of the localPreference argument.
     */
    public ICETcpRelayedCandidate(
        String ipAddress,
        int port,
        int componentId,
        String foundation,
        int localPreference,
        ICETcpCandidate baseCandidate,
        TransportAddress mappedAddress,
        TransportAddress serverAddress,
        int lifetime,
        String turnUsername,
        String turnRealm,
        String turnPassword,
        String nonce) {

        super(ipAddress, port, componentId, foundation, localPreference);
        super.updateFromBaseCandidate(this);

        setMappedAddress(mappedAddress);
        setServerAddress(serverAddress);
        setTurnUsername(turnUsername);
        setTurnRealm(turnRealm);
        setTurnPassword(turnPassword);
        // A null nonce becomes StringUtils.defaultText; the value is replaced whenever the server
        // reports it stale.
        _nonce = (nonce != null) ? nonce : StringUtils.defaultText;

        if (baseCandidate != null) {
            // Every request method below sends through super.getMessageBroker(), so they all share
            // the base candidate's broker.
            super.setMessageBroker(baseCandidate.getMessageBroker());
            if (baseCandidate instanceof ICETcpHostCandidate) {

                ICETcpHostCandidate baseCandidateObj = (ICETcpHostCandidate)(baseCandidate);
                // Links the host back to this candidate, so the host can reach its relayed
                // counterpart.
                baseCandidateObj.setRelayedCandidate(this);
                // Priority is recomputed from type preference 0 and the host's local preference,
                // which replaces the priority derived from the constructor's localPreference.
                super.setPriority(_typePreference, baseCandidateObj.getLocalPreference());

            }
        }

        // Expiry is now plus lifetime seconds, for example lifetime 600 gives ten minutes from
        // now; refresh measures its send window against this value.
        _expires = DateUtils.addSeconds(DateUtils.now(), lifetime);

    }

    private TransportAddress _mappedAddress;

    public TransportAddress getMappedAddress() {
        return _mappedAddress;
    }
    private void setMappedAddress(TransportAddress mappedAddress) {
        _mappedAddress = mappedAddress;
    }

    /**
     * Destination of every CreatePermission, refresh and deallocate request sent by this
     * candidate.
     */
    private TransportAddress _serverAddress;

    @Override
    public TransportAddress getServerAddress() {
        return _serverAddress;
    }
    private void setServerAddress(TransportAddress serverAddress) {
        _serverAddress = serverAddress;
    }

    /**
     * The TURN credentials go into every request, both as attributes and as input to the
     * message-integrity key.
     */
    private String _turnUsername;

    public String getTurnUsername() {
        return _turnUsername;
    }
    private void setTurnUsername(String turnUsername) {
        _turnUsername = turnUsername;
    }

    private String _turnRealm;

    public String getTurnRealm() {
        return _turnRealm;
    }
    private void setTurnRealm(String turnRealm) {
        _turnRealm = turnRealm;
    }

    private String _turnPassword;

    public String getTurnPassword() {
        return _turnPassword;
    }
    private void setTurnPassword(String turnPassword) {
        _turnPassword = turnPassword;
    }

    /**
     * Nonce echoed in every request; stale-nonce failures in any of the three flows overwrite it,
     * so a new value learned by one flow is used by the others.
     */
    private String _nonce = StringUtils.defaultText;

    /**
     * Replaced in the constructor by now plus lifetime, and moved forward by each successful
     * refresh that returns a lifetime.
     */
    private Date _expires = new Date();

    /**
     * Key under which the caller's ICECreatePermissionArgs ride on the send args, so the handlers
     * can raise the caller's callbacks.
     */
    private String _createPermissionArgsKey = "fm.icelink.icetcprelayedcandidate.createpermissionargs";

    /**
     * Builds and sends one CreatePermission attempt; the attempt number travels on the send args
     * so createPermissionFailure can count retries.
     */
    private void createPermission(ICECreatePermissionArgs args, int attempt) throws Exception {

        STUNCreatePermissionRequest request = new STUNCreatePermissionRequest();
        // Port 0 is passed because TURN permissions are keyed on the peer's IP address only.
        request.setXorPeerAddress(new STUNXorPeerAddressAttribute(args.getRemoteAddress().getIPAddress(), 0, request.getTransactionId()));
        request.setUsername(new STUNUsernameAttribute(getTurnUsername()));
        request.setRealm(new STUNRealmAttribute(getTurnRealm()));
        request.setNonce(new STUNNonceAttribute(_nonce));
        request.setMessageIntegrity(new STUNMessageIntegrityAttribute(BytesUtil.formatBytes(getTurnUsername(), getTurnRealm(), getTurnPassword())));

        ICESendRequestArgs sendRequestArgs = new ICESendRequestArgs(request, getServerAddress());
        sendRequestArgs.setAttempt(attempt);
        sendRequestArgs.setMaxAttempts(7);

        final ICETcpRelayedCandidate relayed = this;

        // These callbacks catch any exception thrown by the handlers and drop it, so it never
        // reaches the broker.
        sendRequestArgs.setOnSuccess(new SingleAction<ICESendRequestSuccessArgs>() {

            @Override
            public void invoke(ICESendRequestSuccessArgs args) {
                try {
                    relayed.createPermissionSuccess(args);
                }
                catch (Exception ex) { }
            }

        });

        sendRequestArgs.setOnFailure(new SingleAction<ICESendRequestFailureArgs>() {

            @Override
            public void invoke(ICESendRequestFailureArgs args) {
                try {
                    relayed.createPermissionFailure(args);
                }
                catch (Exception ex) { }
            }

        });

        sendRequestArgs.setDynamicValue(_createPermissionArgsKey, args);

        super.getMessageBroker().sendRequest(sendRequestArgs);

    }
    /**
     * Starts the permission request at attempt 0; the outcome arrives only through the callbacks
     * on args.
     */
    public void createPermission(ICECreatePermissionArgs args) throws Exception {
        createPermission(args, 0);
    }
    /**
     * Example: a first send at attempt 0 that fails with a stale nonce resends at attempt 1. A
     * failure that arrives at attempt 3 ends the operation, so this handler issues at most three
     * resends. Both terminal branches raise failure and then complete; the retrying branches raise
     * nothing.
     */
    private void createPermissionFailure(ICESendRequestFailureArgs args) throws Exception {

        ICECreatePermissionArgs thisArgs = (ICECreatePermissionArgs)args.getDynamicValue(_createPermissionArgsKey);

        if (args.getAttempt() >= 3) {
            //has failed to many times
            raiseCreatePermissionFailure(thisArgs, new Exception(StringUtils.format("CreatePermission request failed for {0} after several attempts. {1}", toString(), args.getException().getMessage()), args.getException()));
            raiseCreatePermissionComplete(thisArgs);
        }
        else if (args.getException() instanceof STUNStaleNonceException) {
            //stale nonce. update and retry
            STUNStaleNonceException exObj = (STUNStaleNonceException)(args.getException());
            // The nonce must be stored before the resend, because createPermission reads _nonce
            // when it builds the next request.
            _nonce = exObj.getNonce().getValue();
            createPermission(thisArgs, args.getAttempt() + 1);
        }
        else if (args.getException() instanceof STUNServerErrorException) {
            //server error. retry
            createPermission(thisArgs, args.getAttempt() + 1);
        }
        else {
            raiseCreatePermissionFailure(thisArgs, new Exception(StringUtils.format("CreatePermission request failed for {0}. {1}", toString(), args.getException().getMessage()), args.getException()));
            raiseCreatePermissionComplete(thisArgs);
        }

    }

    /**
     * On success, any discarded packets are logged first. Then success is raised, then complete,
     * so complete is always the last callback the caller sees.
     */
    private void createPermissionSuccess(ICESendRequestSuccessArgs args) throws Exception {
        if (args.getDiscardedPacketCount() > 0) {
            if (AppLog.isWarnEnabled()) {
                // Builds the two-element argument array for warnFormat, filling {0} with the
                // discarded count and {1} with this candidate's text.
                String[] formatArgs = (String[]) Array.newInstance(Class.forName(decode(0, 0, 0).intern()), 2);
                formatArgs[0] = IntegerFormatter.integerToString(args.getDiscardedPacketCount());
                formatArgs[1] = toString();
                AppLog.warnFormat("{0} packets discarded while creating permission for {1}.", formatArgs);
            }
        }

        ICECreatePermissionArgs thisArgs = (ICECreatePermissionArgs)args.getDynamicValue(_createPermissionArgsKey);

        raiseCreatePermissionSuccess(thisArgs);
        raiseCreatePermissionComplete(thisArgs);
    }

    /**
     * Each raise helper copies the remote address and dynamic properties from the caller's args
     * into a new event object. Nothing happens if that callback is null.
     */
    private void raiseCreatePermissionComplete(ICECreatePermissionArgs args) {
        if (args.getOnComplete() != null) {
            ICECreatePermissionCompleteArgs completeArgs = new ICECreatePermissionCompleteArgs();
            completeArgs.setRemoteAddress(args.getRemoteAddress());
            completeArgs.setDynamicProperties(args.getDynamicProperties());
            args.getOnComplete().invoke(completeArgs);
        }
    }

    private void raiseCreatePermissionFailure(ICECreatePermissionArgs args, Exception exception) {
        if (args.getOnFailure() != null) {
            ICECreatePermissionFailureArgs failureArgs = new ICECreatePermissionFailureArgs();
            failureArgs.setRemoteAddress(args.getRemoteAddress());
            failureArgs.setDynamicProperties(args.getDynamicProperties());
            failureArgs.setException(exception);
            args.getOnFailure().invoke(failureArgs);
        }
    }

    private void raiseCreatePermissionSuccess(ICECreatePermissionArgs args) {
        if (args.getOnSuccess() != null) {
            ICECreatePermissionSuccessArgs successArgs = new ICECreatePermissionSuccessArgs();
            successArgs.setRemoteAddress(args.getRemoteAddress());
            successArgs.setDynamicProperties(args.getDynamicProperties());
            args.getOnSuccess().invoke(successArgs);
        }
    }

    /**
     * A refresh with lifetime 0 asks the TURN server to release the allocation. Otherwise this is
     * built like the other requests, and the caller's callback is attached under
     * _callbackStateKey.
     */
    private void deallocate(CallbackState callback, int attempt) throws Exception {

        STUNRefreshRequest request = new STUNRefreshRequest();
        request.setLifetime(new STUNLifetimeAttribute(0));
        request.setUsername(new STUNUsernameAttribute(getTurnUsername()));
        request.setRealm(new STUNRealmAttribute(getTurnRealm()));
        request.setNonce(new STUNNonceAttribute(_nonce));
        request.setMessageIntegrity(new STUNMessageIntegrityAttribute(BytesUtil.formatBytes(getTurnUsername(), getTurnRealm(), getTurnPassword())));

        ICESendRequestArgs sendRequestArgs = new ICESendRequestArgs(request, getServerAddress());
        sendRequestArgs.setAttempt(attempt);
        sendRequestArgs.setMaxAttempts(7);

        final ICETcpRelayedCandidate relayed = this;

        sendRequestArgs.setOnSuccess(new SingleAction<ICESendRequestSuccessArgs>() {

            @Override
            public void invoke(ICESendRequestSuccessArgs args) {
                try {
                    relayed.deallocateSuccess(args);
                }
                catch (Exception ex) { }
            }

        });

        sendRequestArgs.setOnFailure(new SingleAction<ICESendRequestFailureArgs>() {

            @Override
            public void invoke(ICESendRequestFailureArgs args) {
                try {
                    relayed.deallocateFailure(args);
                }
                catch (Exception ex) { }
            }

        });

        sendRequestArgs.setDynamicValue(_callbackStateKey, callback);

        super.getMessageBroker().sendRequest(sendRequestArgs);

    }
    /**
     * The callback may be null. If it is not, it runs once when deallocation ends, whether through
     * success or through a terminal failure.
     */
    public void deallocate(CallbackState callback) throws Exception {
        deallocate(callback, 0);
    }
    private void deallocateFailure(ICESendRequestFailureArgs args) throws Exception {

        CallbackState thisCallback = (CallbackState)args.getDynamicValue(_callbackStateKey);
        // The key is removed after it is read. A retry stores the callback again on the new
        // request args, so each attempt carries it only once.
        args.unsetDynamicValue(_callbackStateKey);

        // A terminal failure still invokes the callback, so a caller waiting for deallocation is
        // released even when the server never confirmed it.
        if (args.getAttempt() >= 3) {
            //has failed to many times
            if (AppLog.isWarnEnabled()) {
                String[] formatArgs = (String[]) Array.newInstance(Class.forName(decode(0, 0, 0).intern()), 2);
                formatArgs[0] = toString();
                formatArgs[1] = args.getException().getMessage();
                AppLog.warnFormat("Deallocate failed for {0} after several attempts. {1}", formatArgs);
            }
            if (thisCallback != null) {
                thisCallback.invoke();
            }
        }
        else if (args.getException() instanceof STUNStaleNonceException) {
            //stale nonce. update and retry
            STUNStaleNonceException exObj = (STUNStaleNonceException)(args.getException());
            _nonce = exObj.getNonce().getValue();
            // The retry paths pause with ManagedThread.sleep(20) before resending, which blocks
            // the thread running this failure callback.
            ManagedThread.sleep(20);
            deallocate(thisCallback, args.getAttempt() + 1);
        }
        else if (args.getException() instanceof STUNServerErrorException) {
            //server error. retry
            ManagedThread.sleep(20);
            deallocate(thisCallback, args.getAttempt() + 1);
        }
        else {
            // A non-retryable error is logged only at debug level, unlike the warn level used
            // after repeated failures.
            if (AppLog.isDebugEnabled()) {
                String[] formatArgs = (String[]) Array.newInstance(Class.forName(decode(0, 0, 0).intern()), 2);
                formatArgs[0] = toString();
                formatArgs[1] = args.getException().getMessage();
                AppLog.debugFormat("Deallocate failed for {0}. {1}", formatArgs);
            }
            if (thisCallback != null) {
                thisCallback.invoke();
            }
        }

    }

    /**
     * Logs any discarded packets, then takes the callback off the args and invokes it if present.
     */
    private void deallocateSuccess(ICESendRequestSuccessArgs args) throws Exception {
        if (args.getDiscardedPacketCount() > 0) {
            if (AppLog.isWarnEnabled()) {
                String[] formatArgs = (String[]) Array.newInstance(Class.forName(decode(0, 0, 0).intern()), 2);
                formatArgs[0] = IntegerFormatter.integerToString(args.getDiscardedPacketCount());
                formatArgs[1] = toString();
                AppLog.warnFormat("{0} packets discarded while deallocating {1}.", formatArgs);
            }
        }

        CallbackState thisCallback = (CallbackState)args.getDynamicValue(_callbackStateKey);
        args.unsetDynamicValue(_callbackStateKey);

        if (thisCallback != null) {
            thisCallback.invoke();
        }

    }

    /**
     * Returns true only when a refresh request was sent, not when it succeeded; false means expiry
     * is not yet near.
     */
    public boolean refresh() throws Exception {
        return refresh(0);
    }
    private boolean refresh(int attempt) throws Exception {

        // A request goes out only once now is within 600,000,000 ticks (60 * 10 * 1000 * 1000) of
        // _expires, or past it. Earlier calls return false without contacting the server.
        if (DateUtils.toTicks(DateUtils.now()) > DateUtils.toTicks(_expires) - (60 * 10L * 1000L * 1000L)) {

            // No lifetime attribute is set, which leaves the granted lifetime to the server;
            // refreshSuccess reads it from the response.
            STUNRefreshRequest request = new STUNRefreshRequest();
            request.setUsername(new STUNUsernameAttribute(getTurnUsername()));
            request.setRealm(new STUNRealmAttribute(getTurnRealm()));
            request.setNonce(new STUNNonceAttribute(_nonce));
            request.setMessageIntegrity(new STUNMessageIntegrityAttribute(BytesUtil.formatBytes(getTurnUsername(), getTurnRealm(), getTurnPassword())));

            ICESendRequestArgs sendRequestArgs = new ICESendRequestArgs(request, getServerAddress());
            sendRequestArgs.setAttempt(attempt);
            sendRequestArgs.setMaxAttempts(7);

            final ICETcpRelayedCandidate relayed = this;

            sendRequestArgs.setOnSuccess(new SingleAction<ICESendRequestSuccessArgs>() {

                @Override
                public void invoke(ICESendRequestSuccessArgs args) {
                    try {
                        relayed.refreshSuccess(args);
                    }
                    catch (Exception ex) { }
                }

            });

            sendRequestArgs.setOnFailure(new SingleAction<ICESendRequestFailureArgs>() {

                @Override
                public void invoke(ICESendRequestFailureArgs args) {
                    try {
                        relayed.refreshFailure(args);
                    }
                    catch (Exception ex) { }
                }

            });

            // No caller state is attached because refresh has no caller callbacks. Its outcome
            // shows only in _expires and the log.
            super.getMessageBroker().sendRequest(sendRequestArgs);

            return true;

        }

        return false;

    }
    /**
     * The retries call refresh(attempt + 1), which checks the expiry window again before sending.
     * A failure leaves _expires unchanged, so the window still holds. A terminal failure is only
     * logged.
     */
    private void refreshFailure(ICESendRequestFailureArgs args) throws Exception {
        if (args.getAttempt() >= 3) {
            //has failed to many times
            if (AppLog.isWarnEnabled()) {
                String[] formatArgs = (String[]) Array.newInstance(Class.forName(decode(0, 0, 0).intern()), 2);
                formatArgs[0] = toString();
                formatArgs[1] = args.getException().getMessage();
                AppLog.warnFormat("Refresh failed for {0} after several attempts. {1}", formatArgs);
            }
        }
        else if (args.getException() instanceof STUNStaleNonceException) {
            //stale nonce. update and retry
            STUNStaleNonceException exObj = (STUNStaleNonceException)(args.getException());
            _nonce = exObj.getNonce().getValue();
            ManagedThread.sleep(20);
            refresh(args.getAttempt() + 1);
        }
        else if (args.getException() instanceof STUNServerErrorException) {
            //server error. retry
            ManagedThread.sleep(20);
            refresh(args.getAttempt() + 1);
        }
        else {
            if (AppLog.isWarnEnabled()) {
                String[] formatArgs = (String[]) Array.newInstance(Class.forName(decode(0, 0, 0).intern()), 2);
                formatArgs[0] = toString();
                formatArgs[1] = args.getException().getMessage();
                AppLog.warnFormat("Refresh failed for {0}. {1}", formatArgs);
            }
        }
    }

    private void refreshSuccess(ICESendRequestSuccessArgs args) throws Exception {
        if (args.getDiscardedPacketCount() > 0) {
            if (AppLog.isWarnEnabled()) {
                String[] formatArgs = (String[]) Array.newInstance(Class.forName(decode(0, 0, 0).intern()), 2);
                formatArgs[0] = IntegerFormatter.integerToString(args.getDiscardedPacketCount());
                formatArgs[1] = toString();
                AppLog.warnFormat("{0} packets discarded while refreshing {1}.", formatArgs);
            }
        }

        // If the response has no lifetime attribute, _expires stays the same, so the next
        // refresh() call sends again.
        STUNLifetimeAttribute lifetimeAttribute = args.getResponse().getLifetime();
        if (lifetimeAttribute != null) {
            if (AppLog.isDebugEnabled()) {
                String[] formatArgs = (String[]) Array.newInstance(Class.forName(decode(0, 0, 0).intern()), 2);
                formatArgs[0] = IntegerFormatter.integerToString(lifetimeAttribute.getLifetime());
                formatArgs[1] = toString();
                AppLog.debugFormat("Allocation extended by {0} seconds for {1}.", formatArgs);
            }
            // The new expiry counts from the time the response was handled, not from when the
            // request was sent.
            _expires = DateUtils.addSeconds(DateUtils.now(), lifetimeAttribute.getLifetime());
        }

    }

    // decodes a string stored in ENCODED
    private static String decode(int lengthOffset, int indexOffset, int valueOffset) {
        // Builds a byte array by starting from an initial value and, for each later byte,
        // subtracting the next table entry and adding 2. The offsets shift the start index, the
        // length and the first value. With all offsets 0, it writes 16 bytes and reads table
        // entries 4 through 18.
        int index = 4 - indexOffset * 3;
        byte[] encoded = ENCODED;
        int position = 0;
        int length = lengthOffset * 3 + 16;
        int value = 106 - valueOffset * 4;
        byte[] decoded = new byte[length];
        int last = length - 1;
        if (encoded == null) {
            int previousIndex = index;
            index++;
            value = previousIndex + -last + 2;
        }
        while (true) {
            decoded[position] = (byte) value;
            if (position++ == last) {
                // The String(byte[], int) constructor used here puts each byte in a char's low 8
                // bits, with 0 as the high byte.
                return new String(decoded, 0);
            }
            byte delta = encoded[index];
            index++;
            value = value + -delta + 2;
        }
    }

}
