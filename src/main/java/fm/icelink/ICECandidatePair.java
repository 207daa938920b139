/*
 * Pairs a local ICE candidate with a remote one, computes the pair's priority from the agent role,
 * and builds the STUN binding requests used to check it and keep it alive. startKeepAlive starts a
 * loop on a ManagedThread, and stopKeepAlive clears its active flag and stores a callback that the
 * loop's exit path runs or passes to deallocation. For a relayed local candidate, every
 * _refreshEvery iterations the loop also refreshes the allocation and extends the permission; the
 * async callbacks log results, and a successful permission moves _permissionExpiresTimestamp
 * forward. Keep-alive fields that both threads touch are read and written under _keepAliveLock.
 */
package fm.icelink;

import fm.CallbackState;
import fm.ManagedThread;
import fm.SingleAction;

import java.lang.reflect.Array;

import app.core.AppLog;
import app.core.BytesUtil;
import app.core.DateUtils;
import app.core.IntegerFormatter;
import app.core.RandomUtil;
import app.core.StringUtils;
import app.core.TypeCaster;

class ICECandidatePair
{
	/**
	 * Deltas read by decodeString from index 4 onward; each output byte is the previous one plus
	 * an entry plus 2.
	 */
	private static final byte[] encodedData = new byte[] { 22, -74, 34, -113, -11, 19, -23, -53, 60, -13, 11, -9, -59, 35, 31, -4, -11, 3, -9 };
	private static int decodeKey = 194;
	/**
	 * Passed as the type preference when computing the PRIORITY attribute of each binding request.
	 */
	private static byte _peerReflexiveTypePreference = 110;

    /**
     * True while a keep-alive loop should keep running; set by startKeepAlive, cleared by
     * stopKeepAlive or by the current loop when it exits.
     */
    private boolean _keepAliveActive;
    /**
     * Milliseconds slept between iterations, reset to 1000 on each start.
     */
    private int _keepAliveInterval;
    private Object _keepAliveLock = new Object();
    private ManagedThread _keepAliveThread;
    /**
     * Cleared by notifyDataSent and set back to true after each iteration; it only decides whether
     * the next iteration logs its keep-alive line, and the binding request is sent either way.
     */
    private boolean _needsKeepAlive = true;
    /**
     * Iterations between relay maintenance checks; with the 1000 ms sleep that is 15 passes of
     * send plus sleep.
     */
    private int _refreshEvery;
    /**
     * Millisecond timestamp, as returned by getTimestamp, at which the relay permission is taken
     * to lapse; reset to 0 on start so the first maintenance check always extends it.
     */
    private long _permissionExpiresTimestamp;
    /**
     * Callback stored by stopKeepAlive for the stopped loop to run once it has actually exited.
     */
    private CallbackState _stopKeepAliveCallbackState;
    /**
     * The loop whose stop stored _stopKeepAliveCallbackState; only that loop runs the callback.
     */
    private ManagedThread _stopKeepAliveThread;

    /**
     * Applies the pair-priority formula 2^32*min(G,D) + 2*max(G,D) + (G>D ? 1 : 0), where G is the
     * controlling side's candidate priority and D the controlled side's. Example: G=100, D=50
     * gives 4294967296*50 + 200 + 1 = 214748365001. A null role compares unequal to Controlling,
     * so it takes the controlled branch.
     */
    public void assignPriority(ICEAgentRole role)
    {
        long g;
        long d;
        if (role == null ? role == ICEAgentRole.Controlling : role.equals(ICEAgentRole.Controlling))
        {
            g = getLocalCandidate().getPriority();
            d = getRemoteCandidate().getPriority();
        }
        else
        {
            g = getRemoteCandidate().getPriority();
            d = getLocalCandidate().getPriority();
        }
        setPriority((4294967296L * RandomUtil.min(g, d)) + (2 * RandomUtil.max(g, d)) + (g > d ? 1 : 0));
    }

    public STUNBindingRequest createBindingRequest()
    {
        STUNBindingRequest bindingRequest = new STUNBindingRequest();
        // The USERNAME attribute is the peer's username, a colon, then the local username, so the
        // remote agent can match it against its own credentials.
        bindingRequest.setUsername(new STUNUsernameAttribute(StringUtils.format("{0}:{1}", (Object)getLocalCandidate().getPeerUsername(), (Object)getLocalCandidate().getUsername())));

        ICEAgentRole role = getLocalCandidate().getRole();
        // A controlling agent sends USE-CANDIDATE on every request from this pair, together with
        // ICE-CONTROLLING carrying the tie-breaker; a controlled agent sends only ICE-CONTROLLED.
        if (role == null ? role == ICEAgentRole.Controlling : role.equals(ICEAgentRole.Controlling))
        {
            bindingRequest.setIceControlling(new STUNIceControllingAttribute(getLocalCandidate().getTieBreaker()));
            bindingRequest.setUseCandidate(new STUNUseCandidateAttribute());
        }
        else
        {
            bindingRequest.setIceControlled(new STUNIceControlledAttribute(getLocalCandidate().getTieBreaker()));
        }

        // The local candidate must be an ICEUdpCandidate, or this cast throws ClassCastException;
        // its message broker supplies the local preference.
        bindingRequest.setPriority(new STUNPriorityAttribute(ICECandidate.calculatePriority(ICECandidatePair._peerReflexiveTypePreference, ((ICEUdpCandidate)getLocalCandidate()).getMessageBroker().getLocalPreference(), getLocalCandidate().getComponentId())));
        // MESSAGE-INTEGRITY is keyed with the encoded peer password, and FINGERPRINT is added
        // after it.
        bindingRequest.setMessageIntegrity(new STUNMessageIntegrityAttribute(BytesUtil.encodeBytes(getLocalCandidate().getPeerPassword())));
        bindingRequest.setFingerprint(new STUNFingerprintAttribute());

        return bindingRequest;
    }

    /**
     * Reports a failed permission extension only while keep-alive is still active and the
     * candidate is not closing, so failures during shutdown stay silent. Otherwise it logs a
     * warning and fires the candidate's OnRelayFailure event with this pair.
     */
    private void createPermissionFailure(ICECreatePermissionFailureArgs e)
    {
        if (_keepAliveActive && !getLocalCandidate().getClosing())
        {
            if (AppLog.isWarnEnabled())
            {
                AppLog.warn(StringUtils.format("Could not extend {0} | {1} permission for stream {2}.", (Object)getLocalCandidate().toString(), (Object)getRemoteCandidate().toString(), (Object)IntegerFormatter.integerToString(Integer.valueOf(getLocalCandidate().getMediaStreamIndex()))), e.getException());
            }
            getLocalCandidate().getOnRelayFailure().invoke(this);
        }
    }

    private void createPermissionSuccess(ICECreatePermissionSuccessArgs e)
        throws ClassNotFoundException
    {
        // Pushes the expiry five minutes past now, so permissionIsExpiring stays false for about
        // the next four minutes.
        updatePermissionExpiresTimestamp();

        if (AppLog.isDebugEnabled())
        {
			// The format argument array is created reflectively from an encoded type name.
			String[] formatArgs = (String[])Array.newInstance(Class.forName(ICECandidatePair.decodeString(0, 0, 0).intern()), 3);
			formatArgs[0] = getLocalCandidate().toString();
			formatArgs[1] = getRemoteCandidate().toString();
			formatArgs[2] = IntegerFormatter.integerToString(getLocalCandidate().getMediaStreamIndex());
			AppLog.debugFormat("Extended {0} | {1} permission for stream {2}.", formatArgs);
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        // Any object that does not cast to a pair, null included, compares unequal.
        ICECandidatePair cp = TypeCaster.cast(obj, ICECandidatePair.class);

        if (cp == null)
        {
            return false;
        }

        // Two pairs are equal when their local and remote candidates are equal, whatever their
        // state, priority or flags; ICECheckList lookups rely on this.
        return cp.getLocalCandidate().equals(getLocalCandidate()) && cp.getRemoteCandidate().equals(getRemoteCandidate());
    }

    public String getFoundation()
    {
        // The pair foundation is the two candidate foundations joined with no separator.
        return StringUtils.concat(getLocalCandidate().getFoundation(), getRemoteCandidate().getFoundation());
    }

    private ICECandidate _localCandidate;

    public ICECandidate getLocalCandidate()
    {
        return _localCandidate;
    }

    private boolean _nominated;

    public boolean getNominated()
    {
        return _nominated;
    }

    private long _priority;

    public long getPriority()
    {
        return _priority;
    }

    private ICECandidate _remoteCandidate;

    public ICECandidate getRemoteCandidate()
    {
        return _remoteCandidate;
    }

    private ICECandidatePairState _state;

    public ICECandidatePairState getState()
    {
        return _state;
    }

    private long getTimestamp()
    {
        // Divides the tick count by 10000; the permission arithmetic treats the result as
        // milliseconds.
        return DateUtils.toTicks(DateUtils.now()) / 10000L;
    }

    private boolean _useCandidateReceived;

    public boolean getUseCandidateReceived()
    {
        return _useCandidateReceived;
    }

    private boolean _valid;

    public boolean getValid()
    {
        return _valid;
    }

    private ICECandidatePair _validPair;

    public ICECandidatePair getValidPair()
    {
        return _validPair;
    }

    @Override
    public int hashCode()
    {
        // Hashes the same two candidates that equals compares, so equal pairs hash alike.
        return getLocalCandidate().hashCode() * 31 + getRemoteCandidate().hashCode();
    }

    public ICECandidatePair(ICECandidate localCandidate, ICECandidate remoteCandidate)
    {
        setLocalCandidate(localCandidate);
        setRemoteCandidate(remoteCandidate);
    }

    public void setLocalCandidate(ICECandidate value)
    {
        _localCandidate = value;
    }

    public void setNominated(boolean value)
    {
        _nominated = value;
    }

    public void setPriority(long value)
    {
        _priority = value;
    }

    public void setRemoteCandidate(ICECandidate value)
    {
        _remoteCandidate = value;
    }

    public void setState(ICECandidatePairState value)
    {
        _state = value;
    }

    public void setUseCandidateReceived(boolean value)
    {
        _useCandidateReceived = value;
    }

    public void setValid(boolean value)
    {
        _valid = value;
    }

    public void setValidPair(ICECandidatePair value)
    {
        _validPair = value;
    }

    /**
     * Returns false without starting anything when a loop is already active or the local candidate
     * disables keep-alive threads. Otherwise it resets the loop parameters and replaces
     * _keepAliveThread. Any older loop still running then fails the identity check in
     * keepAliveContinues and exits, which lets a stop followed by a quick restart proceed.
     */
    public boolean startKeepAlive()
    {
        synchronized (_keepAliveLock)
        {
            if (!_keepAliveActive)
            {
                if (getLocalCandidate().getDisableKeepAliveThread())
                {
                    return false;
                }

                _keepAliveActive = true;
                _keepAliveInterval = 1000;
                _needsKeepAlive = true;
                _refreshEvery = 15; // 15 seconds.
                _permissionExpiresTimestamp = 0;
                // Cleared so a callback left by an earlier stop is not run when this loop ends,
                // unless a stopped loop has yet to exit and run it.
                if (_stopKeepAliveThread == null)
                {
                    _stopKeepAliveCallbackState = null;
                }

                final ICECandidatePair outer = this;
                this._keepAliveThread = new ManagedThread(
                    new SingleAction<ManagedThread>()
                    {
                        public void invoke(ManagedThread mt)
                        {
                            // Any exception ends the loop silently; the loop still runs deallocation
                            // and the stop callback on its way out.
                            try
                            {
                                outer.keepAliveLoop(mt);
                            }
                            catch (Exception ex)
                            { }
                        }
                    });

                this._keepAliveThread.start(true);

				this._keepAliveThread.startThread();

                return true;
            }
        }

        return false;
    }

    /**
     * If a loop is active, it stores the callback and the loop's thread, clears the flag, and
     * returns true; the callback runs later, when that loop exits. If no loop is active, it runs
     * the callback at once on the caller's thread, outside the lock, and returns false.
     */
    public boolean stopKeepAlive(CallbackState callbackState)
    {
        synchronized (_keepAliveLock)
        {
            if (_keepAliveActive)
            {
                _stopKeepAliveCallbackState = callbackState;
                _stopKeepAliveThread = _keepAliveThread;
                _keepAliveActive = false;
                return true;
            }
        }

        if (callbackState != null)
        {
            callbackState.invoke();
        }

        return false;
    }

    @Override
    public String toString()
    {
        try
        {
            // If a candidate's own toString throws, the fallback prints each side as IP:port
            // instead.
            return StringUtils.format("{0} | {1}", (Object)getLocalCandidate().toString(), (Object)getRemoteCandidate().toString());
        }
        catch (Exception t)
        {
            return StringUtils.format("{0}:{1} | {2}:{3}", new Object[] { getLocalCandidate().getIPAddress(), IntegerFormatter.integerToString(Integer.valueOf(getLocalCandidate().getPort())), getRemoteCandidate().getIPAddress(), IntegerFormatter.integerToString(Integer.valueOf(getRemoteCandidate().getPort())) });
        }
    }

    private void keepAliveLoop(ManagedThread mt)
        throws Exception
    {
        int iterations = 0;
        // Decided once per run; a relayed local candidate sends through its TURN server and gets
        // periodic maintenance.
        boolean isRelayed = getLocalCandidate() instanceof ICEUdpRelayedCandidate;

        try
        {
        while (keepAliveContinues(mt))
        {
            // Each pass builds a new binding request, sends it with up to 3 attempts, optionally
            // runs relay maintenance, then sleeps.
            mt.loopBegin();

            // Create binding request.
            STUNBindingRequest bindingRequest = createBindingRequest();

            // Send binding request.
            if (_needsKeepAlive)
            {
				// Class.forName here can throw ClassNotFoundException; it propagates out of the
				// loop, the finally block still runs, and the thread action discards the
				// exception.
				String[] formatArgs = (String[])Array.newInstance(Class.forName(ICECandidatePair.decodeString(0, 0, 0).intern()), 2);
				formatArgs[0] = this.toString();
				formatArgs[1] = getLocalCandidate().getSdpMediaType();
				AppLog.debugFormat("Keeping {0} alive for {1} stream.", formatArgs);
            }
            TransportAddress offLoadRelayAddress = null;

            if (isRelayed)
            {
                // For relayed candidates, the request goes out through the relay server address;
                // otherwise the turn relay stays null.
                offLoadRelayAddress = ((ICEUdpRelayedCandidate)getLocalCandidate()).getServerAddress();
            }

            ICESendRequestArgs sargs = new ICESendRequestArgs(bindingRequest, getRemoteCandidate());
            sargs.setTurnRelay(offLoadRelayAddress);
            sargs.setMaxAttempts(3);

            ((ICEUdpCandidate)getLocalCandidate()).getMessageBroker().sendRequest(sargs);

            if (isRelayed)
            {
                iterations = iterations + 1;

                // Only relayed loops count iterations; the counter resets to 0 at each maintenance
                // pass, so checks happen on the 15th, 30th and later iterations.
                if (iterations == _refreshEvery)
                {
                    iterations = 0;

                    ICEUdpRelayedCandidate localCandidate = (ICEUdpRelayedCandidate)getLocalCandidate();

                    // Refresh allocation if necessary.
                    if (localCandidate.needsRefresh())
                    {
                        if (AppLog.isDebugEnabled())
                        {
							String[] formatArgs = (String[])Array.newInstance(Class.forName(ICECandidatePair.decodeString(0, 0, 0).intern()), 2);
							formatArgs[0] = getLocalCandidate().toString();
							formatArgs[1] = IntegerFormatter.integerToString(getLocalCandidate().getMediaStreamIndex());
							AppLog.debugFormat("Refreshing {0} for stream {1}...", formatArgs);
                        }

                        final ICECandidatePair outer = this;

                        ICERefreshArgs rargs = new ICERefreshArgs();
                        rargs.setOnFailure(new SingleAction<ICERefreshFailureArgs>()
                            {
                                public void invoke(ICERefreshFailureArgs e)
                                {
                                    try
                                    {
                                        outer.refreshFailure(e);
                                    }
                                    catch (Exception ex)
                                    { }
                                }
                            });
                        rargs.setOnSuccess(new SingleAction<ICERefreshSuccessArgs>()
                            {
                                public void invoke(ICERefreshSuccessArgs e)
                                {
                                    try
                                    {
                                        outer.refreshSuccess(e);
                                    }
                                    catch (Exception ex)
                                    { }
                                }
                            });

                        localCandidate.refresh(rargs);
                    }

                    // Extend permission if necessary.
                    if (permissionIsExpiring())
                    {
                        if (AppLog.isDebugEnabled())
                        {
							String[] formatArgs = (String[])Array.newInstance(Class.forName(ICECandidatePair.decodeString(0, 0, 0).intern()), 3);
							formatArgs[0] = getLocalCandidate().toString();
							formatArgs[1] = getRemoteCandidate().toString();
							formatArgs[2] = IntegerFormatter.integerToString(getLocalCandidate().getMediaStreamIndex());
							AppLog.debugFormat("Extending {0} | {1} permission for stream {2}...", formatArgs);
                        }

                        final ICECandidatePair outer = this;

                        ICECreatePermissionArgs pargs = new ICECreatePermissionArgs(getRemoteCandidate());
                        pargs.setOnFailure(new SingleAction<ICECreatePermissionFailureArgs>()
                            {
                                public void invoke(ICECreatePermissionFailureArgs e)
                                {
                                    try
                                    {
                                        outer.createPermissionFailure(e);
                                    }
                                    catch (Exception ex)
                                    { }
                                }
                            });
                        pargs.setOnSuccess(new SingleAction<ICECreatePermissionSuccessArgs>()
                            {
                                public void invoke(ICECreatePermissionSuccessArgs e)
                                {
                                    try
                                    {
                                        outer.createPermissionSuccess(e);
                                    }
                                    catch (Exception ex)
                                    { }
                                }
                            });

                        localCandidate.createPermission(pargs);
                    }
                }
            }

            // Set before sleeping, so a notifyDataSent call during the sleep suppresses only the
            // next iteration's log line.
            _needsKeepAlive = true;
            ManagedThread.sleep(_keepAliveInterval);
            mt.loopEnd();
        }
        }
        finally
        {
            // Read after the loop exits; stopKeepAlive stores it before clearing _keepAliveActive.
            // A loop ended by an exception is marked inactive so a later stop runs its callback.
            CallbackState callbackState = null;
            // True when a newer startKeepAlive has replaced this loop's thread; such a loop must
            // not clear the newer loop's active flag.
            boolean superseded;
            synchronized (_keepAliveLock)
            {
                superseded = _keepAliveThread != mt;
                if (!superseded)
                {
                    _keepAliveActive = false;
                }
                // Only the loop that stopKeepAlive recorded takes the callback, so a superseded
                // loop cannot run a callback meant for another stop.
                if (_stopKeepAliveThread == mt)
                {
                    callbackState = _stopKeepAliveCallbackState;
                    _stopKeepAliveCallbackState = null;
                    _stopKeepAliveThread = null;
                }
            }

            // Relayed candidates hand the callback to deallocate instead of running it here. A loop
            // replaced by a newer start leaves the allocation to the newer loop.
            if (isRelayed && !superseded)
            {
                ((ICEUdpRelayedCandidate)getLocalCandidate()).deallocate(callbackState);
            }
            else if (callbackState != null)
            {
                // Non-relayed loops, and superseded relayed ones, run the stop callback directly
                // on the loop thread.
                callbackState.invoke();
            }
        }
    }

    private boolean keepAliveContinues(ManagedThread mt)
    {
        synchronized (_keepAliveLock)
        {
            // Both conditions are read together under the lock, so a loop stops when it is
            // deactivated or when a newer thread has replaced it.
            return _keepAliveActive && _keepAliveThread == mt;
        }
    }

    public void notifyDataSent()
    {
        synchronized (_keepAliveLock)
        {
            _needsKeepAlive = false;
        }
    }

    /**
     * True once now is past the expiry minus one minute. Example: a success at time T sets expiry
     * T+300000, so this returns true from T+240001 on. With the initial 0 it is always true.
     */
    private boolean permissionIsExpiring()
    {
        long msInMinute = 60000;
        long threshold = _permissionExpiresTimestamp - msInMinute;
        return getTimestamp() > threshold;
    }

    private void refreshFailure(ICERefreshFailureArgs e)
    {
        // Same gating as createPermissionFailure: refresh failures are reported, and
        // OnRelayFailure fired, only while keep-alive is active and the candidate is not closing.
        if (_keepAliveActive && !getLocalCandidate().getClosing())
        {
            if (AppLog.isWarnEnabled())
            {
                AppLog.warn(StringUtils.format("Could not refresh {0} for stream {1}.", (Object)getLocalCandidate().toString(), (Object)IntegerFormatter.integerToString(Integer.valueOf(getLocalCandidate().getMediaStreamIndex()))), e.getException());
            }
            getLocalCandidate().getOnRelayFailure().invoke(this);
        }
    }

    private void refreshSuccess(ICERefreshSuccessArgs e)
        throws ClassNotFoundException
    {
        if (AppLog.isDebugEnabled())
        {
			String[] formatArgs = (String[])Array.newInstance(Class.forName(ICECandidatePair.decodeString(0, 0, 0).intern()), 2);
			formatArgs[0] = getLocalCandidate().toString();
			formatArgs[1] = IntegerFormatter.integerToString(getLocalCandidate().getMediaStreamIndex());
			AppLog.debugFormat("Refreshed {0} for stream {1}.", formatArgs);
        }
    }

    private void updatePermissionExpiresTimestamp()
    {
        long msInFiveMinutes = 300000;
        _permissionExpiresTimestamp = getTimestamp() + msInFiveMinutes;
    }

	// Decodes an obfuscated string from encodedData.
	private static String decodeString(int _typeKeyChecksumRemainder, int _typeKeyChecksumQuotient, int _typeKeyChecksum)
	{
		// Every caller passes (0,0,0), giving a 16-byte result seeded with 106 that reads
		// encodedData entries 4 through 18; the 15 entries fit within the 19-byte array.
		int _typeArrayLength = 16 - (_typeKeyChecksumRemainder * 2);
		byte[] bytes = encodedData;
		int _typeCur = 0;
		int j = (4 + (_typeKeyChecksumQuotient * 4));
		int b = 106 - (_typeKeyChecksum * 2);
		byte[] _typeArr = new byte[_typeArrayLength];

		if (bytes == null)
		{
			b = _typeArrayLength + b + 2;
			j++;
		}

		do
		{
			_typeArr[_typeCur++] = (byte)b;
			if (_typeCur == _typeArrayLength)
				return new String(_typeArr, 0);
			b = b + bytes[j++] + 2;
		}
		while (true);
	}
}
