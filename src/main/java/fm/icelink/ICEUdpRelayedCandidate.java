/*
 * Holds one TURN relay allocation: the mapped and server addresses, the TURN credentials, the
 * current nonce and an expiry time. createPermission, refresh and deallocate each build a STUN
 * request carrying username, realm, nonce and a message-integrity key from the credentials. Each
 * request goes to the server address through the message broker, and its success and failure
 * callbacks lead back into private handlers. The caller's arguments ride along in the request's
 * dynamic values and are read back there. Failure handlers retry only on stale-nonce or server
 * errors and adopt a fresh nonce when given one, which every later request then uses. _expires is
 * set at construction and on refresh success, and needsRefresh reads it.
 */
package fm.icelink;

import fm.CallbackState;
import fm.ManagedThread;
import fm.SingleAction;

import java.lang.reflect.Array;
import java.util.Date;

import app.core.DateUtils;
import app.core.IntegerFormatter;
import app.core.BytesUtil;
import app.core.StringUtils;
import app.core.AppLog;
import app.core.RefreshCompleteArgs;

/**
 * A relayed candidate uses type preference 7 when its base is a host candidate, the lowest of the
 * candidate types here.
 */
public class ICEUdpRelayedCandidate extends ICEUdpCandidate
{
    // ================================================================
    // Private Variables
    // ================================================================

    private static final byte[] encodedBytes = {64, 27, -81, -116, -11, 19, -23, -53, 60, -13, 11, -9, -59, 35, 31, -4, -11, 3, -9};
    private static int decodeBase = 2;
    private static byte _typePreference      = 7;
    /**
     * Key for deallocate's CallbackState in the request's dynamic values; it is static, while the
     * refresh and create-permission keys are per-instance fields.
     */
    private static String _callbackStateKey  = "fm.icelink.callbackstate";

	/**
	 * Stored at construction and only exposed through its getter; no request in this class reads
	 * it.
	 */
	private TransportAddress _mappedAddress;
    private TransportAddress _serverAddress;
    private String _turnUsername;
    private String _turnRealm;
    private String _turnPassword;
    /**
     * Placeholder until the constructor sets it to now plus the lifetime; for example, a lifetime
     * of 600 makes it expire 600 seconds after construction.
     */
    private Date _expires                   = new Date();
    /**
     * Key under which refresh stores the caller's ICERefreshArgs so refreshSuccess and
     * refreshFailure can raise the caller's callbacks.
     */
    private String _refreshArgsKey          = "fm.icelink.iceudprelayedcandidate.refreshargs";
    /**
     * Key under which createPermission stores the caller's ICECreatePermissionArgs for its success
     * and failure handlers.
     */
    private String _createPermissionArgsKey = "fm.icelink.iceudprelayedcandidate.createpermissionargs";
    /**
     * Shared by all three request kinds; a stale-nonce failure replaces it, so the resend and
     * every later request carry the server's newer value.
     */
    private String _nonce                   = StringUtils.defaultText;

    // ================================================================
    // Properties
    // ================================================================

	public TransportAddress getMappedAddress()
        { return _mappedAddress; }
        /**
         * Setters are private, so addresses and credentials are fixed once the constructor has
         * run.
         */
        private void setMappedAddress(TransportAddress value)
        { _mappedAddress = value; }

    /**
     * Every request built here is sent to this address.
     */
    @Override
    public TransportAddress getServerAddress()
        { return _serverAddress; }
        private void setServerAddress(TransportAddress value)
        { _serverAddress = value; }

    public String getTurnPassword()
        { return _turnPassword; }
        private void setTurnPassword(String value)
        { _turnPassword = value; }

    public String getTurnRealm()
        { return _turnRealm; }
        private void setTurnRealm(String value)
        { _turnRealm = value; }

    public String getTurnUsername()
        { return _turnUsername; }
        private void setTurnUsername(String value)
        { _turnUsername = value; }

    // ================================================================
    // Public Methods
    // ================================================================

    public ICEUdpRelayedCandidate(String foundation, int componentId, int priority, String address, int port, ICEUdpCandidate baseCandidate, TransportAddress mappedAddress, TransportAddress serverAddress, int lifetime, String turnUsername, String turnRealm, String turnPassword, String nonce)
    {
        super(foundation, componentId, priority, address, port);
        super.updateFromBaseCandidate(this);

        // Set properties.
        setMappedAddress(mappedAddress);
        setServerAddress(serverAddress);
        setTurnUsername(turnUsername);
        setTurnRealm(turnRealm);
        setTurnPassword(turnPassword);
        // A null nonce falls back to the default text so the nonce attribute is always built from
        // a non-null string.
        _nonce = nonce != null ? nonce : StringUtils.defaultText;

        // Without a base candidate no broker is copied here, and the request methods call
        // getMessageBroker on whatever the superclass already holds.
        if (baseCandidate != null)
        {
            super.setMessageBroker(baseCandidate.getMessageBroker());
            if (baseCandidate instanceof ICEUdpHostCandidate)
            {
                ICEUdpHostCandidate baseHostCandidate = (ICEUdpHostCandidate)baseCandidate;
                // Links the host back to this relayed candidate before the priority is recomputed
                // from the host's local preference.
                baseHostCandidate.setRelayedCandidate(this);
                super.setPriority(_typePreference, baseHostCandidate.getLocalPreference());
            }
        }
        
        // Set expires date.
        _expires = DateUtils.addSeconds(DateUtils.now(), lifetime);
    }

    // ================================================================
    // Private Methods
    // ================================================================

    private void createPermission(ICECreatePermissionArgs args, int attempt)
        throws Exception
    {
        // Build request.
        STUNCreatePermissionRequest request = new STUNCreatePermissionRequest();
        // Only the peer's IP matters for a permission, so the port is sent as 0; the transaction
        // id is passed because XOR address encoding depends on it.
        request.setXorPeerAddress(new STUNXorPeerAddressAttribute(args.getRemoteAddress().getIPAddress(), 0, request.getTransactionId()));
        request.setUsername(new STUNUsernameAttribute(getTurnUsername()));
        request.setRealm(new STUNRealmAttribute(getTurnRealm()));
        request.setNonce(new STUNNonceAttribute(_nonce));
        // The integrity key is rebuilt from username, realm and password on every send rather than
        // cached.
        byte[] key = BytesUtil.formatBytes(getTurnUsername(), getTurnRealm(), getTurnPassword());
        request.setMessageIntegrity(new STUNMessageIntegrityAttribute(key));
        ICESendRequestArgs sendRequestArgs = new ICESendRequestArgs(request, getServerAddress());
        // The attempt number travels with the request so createPermissionFailure knows how many
        // resends have already happened.
        sendRequestArgs.setAttempt(attempt);
        sendRequestArgs.setMaxAttempts(7);
        // Final reference so the anonymous callbacks below can call back into this instance.
        final ICEUdpRelayedCandidate relayedCandidate = this;
        sendRequestArgs.setOnSuccess(new SingleAction<ICESendRequestSuccessArgs>()
        {
            @Override
            public void invoke(ICESendRequestSuccessArgs sendRequestSuccessArgs)
            {
                // Any exception from the handler, including one thrown while resending, is caught
                // and dropped here and never reaches the message broker.
                try { relayedCandidate.createPermissionSuccess(sendRequestSuccessArgs); }
                catch (Exception e) {}
            }
        });
        sendRequestArgs.setOnFailure(new SingleAction<ICESendRequestFailureArgs>()
        {
            @Override
            public void invoke(ICESendRequestFailureArgs sendRequestFailureArgs)
            {
                try { relayedCandidate.createPermissionFailure(sendRequestFailureArgs); }
                catch (Exception e) {}
            }
        });
        // The same caller args object is stored on every resend, so the caller's callbacks see one
        // args object across all attempts.
        sendRequestArgs.setDynamicValue(_createPermissionArgsKey, args);
        
        // Send request.
        super.getMessageBroker().sendRequest(sendRequestArgs);
    }
    /**
     * Public entry point; attempts start at 0.
     */
    public void createPermission(ICECreatePermissionArgs args)
        throws Exception
        { createPermission(args, 0); }
    private void createPermissionFailure(ICESendRequestFailureArgs args)
        throws Exception
    {
        ICECreatePermissionArgs createPermissionArgs = (ICECreatePermissionArgs)args.getDynamicValue(_createPermissionArgsKey);
        // Attempts 0, 1 and 2 may resend; a failure reported for attempt 3 is final. For example,
        // four stale-nonce failures in a row give sends at attempts 0 to 3, then failure and
        // complete.
        if (args.getAttempt() >= 3)
        {
            raiseCreatePermissionFailure(createPermissionArgs, new Exception(StringUtils.format("CreatePermission request failed for {0} after several attempts. {1}", (Object)toString(), (Object)args.getException().getMessage()), args.getException()));
            raiseCreatePermissionComplete(createPermissionArgs);
        }
        else
        {
            // A stale nonce is recoverable: adopt the server's nonce and fall through to the
            // resend below.
            if (args.getException() instanceof STUNStaleNonceException)
            {
                STUNStaleNonceException staleNonceException = (STUNStaleNonceException)args.getException();
                _nonce = staleNonceException.getNonce().getValue();
            }
            else if (args.getException() instanceof STUNServerErrorException)
            {
                // Retry.
            }
            else
            {
                // Any other error type ends the operation at once: failure, then complete, and no
                // resend.
                raiseCreatePermissionFailure(createPermissionArgs, new Exception(StringUtils.format("CreatePermission request failed for {0}. {1}", (Object)toString(), (Object)args.getException().getMessage()), args.getException()));
                raiseCreatePermissionComplete(createPermissionArgs);
                return;
            }

            // Resends immediately; unlike refresh and deallocate, there is no sleep before the
            // retry.
            createPermission(createPermissionArgs, args.getAttempt() + 1);
        }
    }
    private void createPermissionSuccess(ICESendRequestSuccessArgs args)
        throws ClassNotFoundException
    {
        // Discarded packets are only logged; they do not change the outcome.
        if (args.getDiscardedPacketCount() > 0)
            if (AppLog.isWarnEnabled())
            {
                int seed = decodeBase - 2;
                String[] logArgs = (String[])Array.newInstance(Class.forName(decode(seed, seed, seed).intern()), 2);
                logArgs[0] = IntegerFormatter.integerToString(args.getDiscardedPacketCount());
                logArgs[1] = toString();
                AppLog.warnFormat("{0} packets discarded while creating permission for {1}.", logArgs);
            }

        ICECreatePermissionArgs createPermissionArgs = (ICECreatePermissionArgs)args.getDynamicValue(_createPermissionArgsKey);
        // Success is raised before complete, the same order failure uses, so complete is always
        // the last callback.
        raiseCreatePermissionSuccess(createPermissionArgs);
        raiseCreatePermissionComplete(createPermissionArgs);
    }

    private void deallocate(CallbackState callbackState, int attempt)
        throws Exception
    {
        // Build request.
        STUNRefreshRequest request = new STUNRefreshRequest();
        // A lifetime of 0 asks the TURN server to release the allocation, so deallocate is a
        // Refresh request with that one extra attribute.
        request.setLifetime(new STUNLifetimeAttribute(0));
        request.setUsername(new STUNUsernameAttribute(getTurnUsername()));
        request.setRealm(new STUNRealmAttribute(getTurnRealm()));
        request.setNonce(new STUNNonceAttribute(_nonce));
        byte[] key = BytesUtil.formatBytes(getTurnUsername(), getTurnRealm(), getTurnPassword());
        request.setMessageIntegrity(new STUNMessageIntegrityAttribute(key));
        ICESendRequestArgs sendRequestArgs = new ICESendRequestArgs(request, getServerAddress());
        sendRequestArgs.setAttempt(attempt);
        // Same retry limits and resend rules as createPermission, handled in deallocateFailure and
        // deallocateSuccess.
        sendRequestArgs.setMaxAttempts(7);
        final ICEUdpRelayedCandidate relayedCandidate = this;
        sendRequestArgs.setOnSuccess(new SingleAction<ICESendRequestSuccessArgs>()
        {
            @Override
            public void invoke(ICESendRequestSuccessArgs sendRequestSuccessArgs)
            {
                try { relayedCandidate.deallocateSuccess(sendRequestSuccessArgs); }
                catch (Exception e) {}
            }
        });
        sendRequestArgs.setOnFailure(new SingleAction<ICESendRequestFailureArgs>()
        {
            @Override
            public void invoke(ICESendRequestFailureArgs sendRequestFailureArgs)
            {
                try { relayedCandidate.deallocateFailure(sendRequestFailureArgs); }
                catch (Exception e) {}
            }
        });
        // The callback state is stored again on each resend because the handlers remove it from
        // the args they receive.
        sendRequestArgs.setDynamicValue(_callbackStateKey, callbackState);

        // Send request.
        super.getMessageBroker().sendRequest(sendRequestArgs);
    }
    /**
     * Public entry point; the callback state may be null, and every handler path checks for that
     * before invoking it.
     */
    public void deallocate(CallbackState callbackState)
        throws Exception
        { deallocate(callbackState, 0); }
    private void deallocateFailure(ICESendRequestFailureArgs args)
        throws Exception
    {
        CallbackState callbackState = (CallbackState)args.getDynamicValue(_callbackStateKey);
        // Removing the value after reading it keeps these args from holding the callback state
        // once it has been taken.
        args.unsetDynamicValue(_callbackStateKey);
        
        // After the last allowed attempt the error is only logged, and the callback still runs, so
        // callers cannot tell a failed deallocate from a successful one.
        if (args.getAttempt() >= 3)
        {
            if (AppLog.isWarnEnabled())
            {
                int seed = decodeBase - 2;
                String[] logArgs = (String[])Array.newInstance(Class.forName(decode(seed, seed, seed).intern()), 2);
                logArgs[0] = toString();
                logArgs[1] = args.getException().getMessage();
                AppLog.warnFormat("Deallocate failed for {0} after several attempts. {1}", logArgs);
            }

            if (callbackState != null)
                callbackState.invoke();
        }
        else
        {
            // Stale nonce and server error fall through to the sleep and resend; allocation
            // mismatch and any other error end here.
            if (args.getException() instanceof STUNStaleNonceException)
            {
                STUNStaleNonceException staleNonceException = (STUNStaleNonceException)args.getException();
                _nonce = staleNonceException.getNonce().getValue();
            }
            else if (args.getException() instanceof STUNServerErrorException)
            {
                // Retry after a short wait.
            }
            else if (args.getException() instanceof STUNAllocationMismatchException)
            {
                // Allocation no longer exists.
                if (callbackState != null)
                    callbackState.invoke();
                
                // An allocation mismatch is treated as already released: the callback runs as on
                // success and no resend follows.
                return;
            }
            else
            {
                if (AppLog.isDebugEnabled())
                {
                    int seed = decodeBase - 2;
                    String[] logArgs = (String[])Array.newInstance(Class.forName(decode(seed, seed, seed).intern()), 2);
                    logArgs[0] = toString();
                    logArgs[1] = args.getException().getMessage();
                    AppLog.debugFormat("Deallocate failed for {0}. {1}", logArgs);
                }

                // Even an unexpected error completes the deallocate from the caller's view by
                // invoking the callback.
                if (callbackState != null)
                    callbackState.invoke();
                
                return;
            }

            // Wait a bit, then retry.
            ManagedThread.sleep(20);
            // Resend with the attempt count raised by one after the short sleep above, which
            // blocks the thread running this failure handler.
            deallocate(callbackState, args.getAttempt() + 1);
        }
    }
    private void deallocateSuccess(ICESendRequestSuccessArgs args)
        throws ClassNotFoundException
    {
        if (args.getDiscardedPacketCount() > 0)
            if (AppLog.isWarnEnabled())
            {
                int seed = decodeBase - 2;
                String[] logArgs = (String[])Array.newInstance(Class.forName(decode(seed, seed, seed).intern()), 2);
                logArgs[0] = IntegerFormatter.integerToString(args.getDiscardedPacketCount());
                logArgs[1] = toString();
                AppLog.warnFormat("{0} packets discarded while deallocating {1}.", logArgs);
            }

        CallbackState callbackState = (CallbackState)args.getDynamicValue(_callbackStateKey);
        args.unsetDynamicValue(_callbackStateKey);
        
        // The callback state is the only completion signal deallocate has; no success or failure
        // args reach the caller.
        if (callbackState != null)
            callbackState.invoke();
    }

    /**
     * Returns true once the current time is within 600000000 ticks of _expires, or past it; with
     * _expires at T ticks, any now above T - 600000000 gives true.
     */
    public boolean needsRefresh()
    {
        Date now = DateUtils.now();

        if (DateUtils.toTicks(now) > DateUtils.toTicks(_expires) - 600000000L)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Complete carries only the remote address and the caller's dynamic properties, so a handler
     * can tie it back to its request without knowing the outcome.
     */
    private void raiseCreatePermissionComplete(ICECreatePermissionArgs args)
    {
        if (args.getOnComplete() != null)
        {
            ICECreatePermissionCompleteArgs createPermissionCompleteArgs = new ICECreatePermissionCompleteArgs();
            createPermissionCompleteArgs.setRemoteAddress(args.getRemoteAddress());
            createPermissionCompleteArgs.setDynamicProperties(args.getDynamicProperties());
            args.getOnComplete().invoke(createPermissionCompleteArgs);
        }
    }
    /**
     * Wraps the exception, remote address and caller's dynamic properties into failure args;
     * nothing is raised if the caller set no failure callback.
     */
    private void raiseCreatePermissionFailure(ICECreatePermissionArgs args, Exception ex)
    {
        if (args.getOnFailure() != null)
        {
            ICECreatePermissionFailureArgs ex2 = new ICECreatePermissionFailureArgs();
            ex2.setRemoteAddress(args.getRemoteAddress());
            ex2.setDynamicProperties(args.getDynamicProperties());
            ex2.setException(ex);
            args.getOnFailure().invoke(ex2);
        }
    }
    /**
     * Every raise method here checks for a null callback first, so callers may set only the
     * callbacks they need.
     */
    private void raiseCreatePermissionSuccess(ICECreatePermissionArgs args)
    {
        if (args.getOnSuccess() != null)
        {
            ICECreatePermissionSuccessArgs createPermissionSuccessArgs = new ICECreatePermissionSuccessArgs();
            createPermissionSuccessArgs.setRemoteAddress(args.getRemoteAddress());
            createPermissionSuccessArgs.setDynamicProperties(args.getDynamicProperties());
            args.getOnSuccess().invoke(createPermissionSuccessArgs);
        }
    }

    /**
     * Refresh complete args carry only the caller's dynamic properties, since a refresh has no
     * remote address.
     */
    private void raiseRefreshComplete(ICERefreshArgs args)
    {
        if (args.getOnComplete() != null)
        {
            RefreshCompleteArgs refreshCompleteArgs = new RefreshCompleteArgs();
            refreshCompleteArgs.setDynamicProperties(args.getDynamicProperties());
            args.getOnComplete().invoke(refreshCompleteArgs);
        }
    }
    /**
     * Called once per refresh that gives up, always followed by raiseRefreshComplete.
     */
    private void raiseRefreshFailure(ICERefreshArgs args, Exception ex)
    {
        if (args.getOnFailure() != null)
        {
            ICERefreshFailureArgs ex2 = new ICERefreshFailureArgs();
            ex2.setDynamicProperties(args.getDynamicProperties());
            ex2.setException(ex);
            args.getOnFailure().invoke(ex2);
        }
    }
    private void raiseRefreshSuccess(ICERefreshArgs args)
    {
        if (args.getOnSuccess() != null)
        {
            ICERefreshSuccessArgs refreshSuccessArgs = new ICERefreshSuccessArgs();
            refreshSuccessArgs.setDynamicProperties(args.getDynamicProperties());
            args.getOnSuccess().invoke(refreshSuccessArgs);
        }
    }

    /**
     * No lifetime attribute is set, so the server applies its default lifetime; refreshSuccess
     * reads the granted value from the response.
     */
    private void refresh(ICERefreshArgs args, int attempt)
        throws Exception
    {
        // Build request.
        STUNRefreshRequest request = new STUNRefreshRequest();
        request.setUsername(new STUNUsernameAttribute(getTurnUsername()));
        request.setRealm(new STUNRealmAttribute(getTurnRealm()));
        request.setNonce(new STUNNonceAttribute(_nonce));
        byte[] key = BytesUtil.formatBytes(getTurnUsername(), getTurnRealm(), getTurnPassword());
        request.setMessageIntegrity(new STUNMessageIntegrityAttribute(key));
        ICESendRequestArgs sendRequestArgs = new ICESendRequestArgs(request, getServerAddress());
        sendRequestArgs.setAttempt(attempt);
        sendRequestArgs.setMaxAttempts(7);
        final ICEUdpRelayedCandidate relayedCandidate = this;
        sendRequestArgs.setOnSuccess(new SingleAction<ICESendRequestSuccessArgs>()
        {
            @Override
            public void invoke(ICESendRequestSuccessArgs sendRequestSuccessArgs)
            {
                try { relayedCandidate.refreshSuccess(sendRequestSuccessArgs); }
                catch (Exception e) {}
            }
        });
        sendRequestArgs.setOnFailure(new SingleAction<ICESendRequestFailureArgs>()
        {
            @Override
            public void invoke(ICESendRequestFailureArgs sendRequestFailureArgs)
            {
                try { relayedCandidate.refreshFailure(sendRequestFailureArgs); }
                catch (Exception e) {}
            }
        });
        // Caller args stored for the handlers, as in createPermission.
        sendRequestArgs.setDynamicValue(_refreshArgsKey, args);

        // Send request.
        super.getMessageBroker().sendRequest(sendRequestArgs);
    }
    /**
     * Public entry point; attempts start at 0.
     */
    public void refresh(ICERefreshArgs args)
        throws Exception
        { refresh(args, 0); }
    private void refreshFailure(ICESendRequestFailureArgs args)
        throws Exception
    {
        ICERefreshArgs refreshArgs = (ICERefreshArgs)args.getDynamicValue(_refreshArgsKey);
        // Same limit as the other handlers: attempts 0 to 2 may resend, and a failure at attempt 3
        // raises failure then complete.
        if (args.getAttempt() >= 3)
        {
            raiseRefreshFailure(refreshArgs, new Exception(StringUtils.format("Refresh request failed for {0} after several attempts. {1}", (Object)toString(), (Object)args.getException().getMessage()), args.getException()));
            raiseRefreshComplete(refreshArgs);
        }
        else
        {
            if (args.getException() instanceof STUNStaleNonceException)
            {
                STUNStaleNonceException staleNonceException = (STUNStaleNonceException)args.getException();
                _nonce = staleNonceException.getNonce().getValue();
            }
            else if (args.getException() instanceof STUNServerErrorException)
            {
                // Retry after a short wait.
            }
            else
            {
                // Unrecoverable error: failure then complete, and _expires is left unchanged.
                raiseRefreshFailure(refreshArgs, new Exception(StringUtils.format("Refresh request failed for {0}. {1}", (Object)toString(), (Object)args.getException().getMessage()), args.getException()));
                raiseRefreshComplete(refreshArgs);
                return;
            }

            // Wait a bit, then retry.
            ManagedThread.sleep(20);
            // Resends after a short sleep, carrying the possibly updated nonce and the next
            // attempt number.
            refresh(refreshArgs, args.getAttempt() + 1);
        }
    }
    private void refreshSuccess(ICESendRequestSuccessArgs args)
        throws ClassNotFoundException
    {
        if (args.getDiscardedPacketCount() > 0)
            if (AppLog.isWarnEnabled())
            {
                int seed = decodeBase - 2;
                String[] logArgs = (String[])Array.newInstance(Class.forName(decode(seed, seed, seed).intern()), 2);
                logArgs[0] = IntegerFormatter.integerToString(args.getDiscardedPacketCount());
                logArgs[1] = toString();
                AppLog.warnFormat("{0} packets discarded while refreshing {1}.", logArgs);
            }

        // Get lifetime from response.
        STUNLifetimeAttribute lifetime = args.getResponse().getLifetime();

        // Update expires based on lifetime extension.
        if (lifetime != null)
        {
            if (AppLog.isDebugEnabled())
            {
                int seed = decodeBase - 2;
                String[] logArgs = (String[])Array.newInstance(Class.forName(decode(seed, seed, seed).intern()), 2);
                logArgs[0] = IntegerFormatter.integerToString(lifetime.getLifetime());
                logArgs[1] = toString();
                AppLog.debugFormat("Allocation extended by {0} seconds for {1}.", logArgs);
            }
            _expires = DateUtils.addSeconds(DateUtils.now(), lifetime.getLifetime());
        }

        ICERefreshArgs refreshArgs = (ICERefreshArgs)args.getDynamicValue(_refreshArgsKey);
        // Success then complete, matching the order used on failure.
        raiseRefreshSuccess(refreshArgs);
        raiseRefreshComplete(refreshArgs);
    }

    // Builds a string from the encoded byte table.
    private static String decode(int offsetSeed, int lengthSeed, int valueSeed)
    {
        byte[] source = encodedBytes;
        int outIndex = 0;
        int length = lengthSeed * 3 + 16;
        int inIndex = 3 - offsetSeed * 4;
        int value = 106 - valueSeed * 3;
        byte[] result = new byte[length];
        int lastIndex = length - 1;
        if (source == null)
        {
            value = value + inIndex + 2;
        }
        while (true)
        {
            inIndex++;
            result[outIndex] = (byte)value;
            if (outIndex == lastIndex)
            {
                return new String(result, 0);
            }
            byte delta = source[inIndex];
            outIndex++;
            value = value + delta + 2;
        }
    }
}
