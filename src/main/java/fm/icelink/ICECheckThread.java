/*
 * Runs a background loop that takes waiting candidate pairs from a supplier and checks each one by
 * sending a STUN binding request through the local UDP candidate's message broker. A relayed local
 * candidate first asks its relay to create a permission; that success callback starts the check,
 * and that failure callback marks the pair Failed. The pair rides through each asynchronous step
 * as a dynamic value under one key, and the result callbacks read it back and remove it. A success
 * response is validated, may produce a peer reflexive candidate, yields a valid pair and, once
 * nominated, triggers the conclude callback; certain STUN error codes retry the check with a
 * higher attempt number. start and stop toggle a volatile running flag that both the loop and the
 * pre-send hook check.
 */
package fm.icelink;

import fm.EmptyAction;
import fm.EmptyFunction;
import fm.ManagedThread;
import fm.SingleAction;

import java.lang.reflect.Array;

import app.core.AppLog;
import app.core.BytesUtil;
import app.core.IntegerFormatter;

class ICECheckThread
{
    private static final byte[] encodedStrings = { 10, 48, -118, -74, -11, 19, -23, -53, 60, -13, 11, -9, -59, 35, 31, -4, -11, 3, -9 };
    private static int decodeSeed = 184;
	/**
	 * Builds a binding request for the pair and sends it to the remote candidate; results arrive
	 * later through the three callbacks below. attempt is 0 for a first check, and
	 * sendRequestFailure passes the previous attempt plus one on a retry. The cast further down
	 * requires the local candidate to be an ICEUdpCandidate; otherwise the ClassCastException
	 * reaches the caller.
	 */
	private void checkCandidatePair(final ICECandidatePair pair, int attempt) throws Exception 
	{
        final ICECheckThread checkThread = this;
		STUNBindingRequest request = pair.createBindingRequest();

        // Stays null unless the local candidate is relayed, in which case the relay server's
        // address travels with the request args.
        TransportAddress turnServerAddress = null;
        if (pair.getLocalCandidate() instanceof ICEUdpRelayedCandidate)
        {
            turnServerAddress = ((ICEUdpRelayedCandidate)pair.getLocalCandidate()).getServerAddress();
        }

        ICESendRequestArgs args = new ICESendRequestArgs(request, pair.getRemoteCandidate());
        args.setAttempt(attempt);
        args.setTurnRelay(turnServerAddress);
        args.setOnBeforeSend(new SingleAction<ICESendRequestBeforeSendArgs>() {
            @Override
            public void invoke(ICESendRequestBeforeSendArgs args) {
                try {
                    checkThread.sendRequestBeforeSend(args);
                } catch (Exception ex) {}
            }
        });
        args.setOnFailure(new SingleAction<ICESendRequestFailureArgs>() {
            @Override
            public void invoke(ICESendRequestFailureArgs args) {
                try {
                    checkThread.sendRequestFailure(args);
                } catch (Exception ex) {}
            }
        });
        args.setOnSuccess(new SingleAction<ICESendRequestSuccessArgs>() {
            @Override
            public void invoke(ICESendRequestSuccessArgs args) {
                try {
                    checkThread.sendRequestSuccess(args);
                } catch (Exception ex) {}
            }
        });
        // The callbacks read the pair back from their own args under the same key, which is how a
        // response is tied to the pair that sent it.
        args.setDynamicValue(_candidatePairKey, pair);
		
		ICEUdpCandidate udpCandidate = ((ICEUdpCandidate)pair.getLocalCandidate());
		udpCandidate.getMessageBroker().sendRequest(args);
	}
	
    /**
     * The relay could not create a permission for the remote address, so no binding request is
     * sent and the pair ends as Failed.
     */
    private void createPermissionFailure(ICECreatePermissionFailureArgs args) throws ClassNotFoundException
    {
        ICECandidatePair pair = (ICECandidatePair)args.getDynamicValue(_candidatePairKey);
        args.unsetDynamicValue(_candidatePairKey);
        
        // Only the log values depend on the warn level; the pair is marked Failed either way.
        if (AppLog.isWarnEnabled())
        {
            String[] values = (String[])Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 4);
            values[0] = pair.getLocalCandidate().toString();
            values[1] = pair.getRemoteCandidate().toString();
            values[2] = pair.getLocalCandidate().getSdpMediaType();
            values[3] = args.getException().getMessage();
            AppLog.warnFormat2("Check failed from {0} to {1} for {2} stream - could not create permission. {3}", values);
        }
        
        pair.setState(ICECandidatePairState.Failed);
    }

    /**
     * The permission exists now, so the check proceeds exactly as for a non-relayed pair, starting
     * at attempt 0.
     */
    private void createPermissionSuccess(ICECreatePermissionSuccessArgs args) throws Exception
    {
        ICECandidatePair pair = (ICECandidatePair)args.getDynamicValue(_candidatePairKey);
        args.unsetDynamicValue(_candidatePairKey);
        
        checkCandidatePair(pair, 0);
    }

    /**
     * Identifies the current worker. loop exits once this no longer refers to its own thread, so
     * after a stop and a new start the old thread quits even though _running is true again.
     */
    private volatile ManagedThread _thread;
	/**
	 * The dynamic-value key under which the pair is attached to permission and send-request args.
	 */
	private String _candidatePairKey = "fm.icelink.checkthread.candidatepair";
    public boolean getIsRunning() { return _running; }
	private volatile boolean _running = false;
	private ICEAgentRole _role;
	/**
	 * Polled once per loop pass; null means there is nothing to check this round.
	 */
	private EmptyFunction<ICECandidatePair> _getWaitingCandidatePair;
	/**
	 * Invoked each time a valid pair becomes nominated in sendRequestSuccess.
	 */
	private EmptyAction _concludeProcessing;
	
	/**
	 * The role decides how nomination is detected and how new valid pairs are prioritized. Nothing
	 * runs until start is called.
	 */
	public ICECheckThread(ICEAgentRole _role, EmptyFunction<ICECandidatePair> getWaitingCandidatePair, EmptyAction concludeProcessing)
	{
		this._role = _role;
		this._getWaitingCandidatePair = getWaitingCandidatePair;
		this._concludeProcessing = concludeProcessing;
	}
	
	/**
	 * Starts at most one pair per pass, then pauses with ManagedThread.sleep(20). An exception
	 * thrown here ends the loop, and the handler installed by start catches it.
	 */
	private void loop(ManagedThread currentThread) throws Exception
	{
        final ICECheckThread checkThread = this;
		// stop clears _running, and a later start replaces _thread, so either one ends this loop
		// after the current pass.
		while (_running && _thread == currentThread)
		{	
			currentThread.loopBegin();
			ICECandidatePair pair = _getWaitingCandidatePair.invoke();
			if (pair != null)
			{
				// The pair is marked InProgress before any asynchronous work begins.
				pair.setState(ICECandidatePairState.InProgress);

				// For a relayed local candidate the check is deferred to createPermissionSuccess,
				// so it runs only after the relay accepts the remote address.
				if (pair.getLocalCandidate() instanceof ICEUdpRelayedCandidate)
				{
					ICEUdpRelayedCandidate relayedCandidate = (ICEUdpRelayedCandidate)pair.getLocalCandidate();
                    ICECreatePermissionArgs args = new ICECreatePermissionArgs(pair.getRemoteCandidate());
                    args.setOnSuccess(new SingleAction<ICECreatePermissionSuccessArgs>() {
                        @Override
                        public void invoke(ICECreatePermissionSuccessArgs args) {
                            try {
                                checkThread.createPermissionSuccess(args);
                            } catch (Exception ex) {}
                        }
                    });
                    args.setOnFailure(new SingleAction<ICECreatePermissionFailureArgs>() {
                        @Override
                        public void invoke(ICECreatePermissionFailureArgs args) {
                            try {
                                checkThread.createPermissionFailure(args);
                            } catch (Exception ex) {}
                        }
                    });
                    args.setDynamicValue(_candidatePairKey, pair);
					
					relayedCandidate.createPermission(args);
				}
				else
				{
					checkCandidatePair(pair, 0);
				}
			}
			
			ManagedThread.sleep(20);
			currentThread.loopEnd();
		}
	}
	
	/**
	 * Runs before each send, retries included. Once stopped, it cancels the outgoing request and
	 * detaches the pair, so no checks go out after stop.
	 */
	private void sendRequestBeforeSend(ICESendRequestBeforeSendArgs args)
	{
		if (!_running)
		{
			args.unsetDynamicValue(_candidatePairKey);
			args.setCancel(true);
		}
	}

    /**
     * Only STUN errors with codes 401, 430, 431, 432 or 500 are retried. Any other code, or any
     * exception that is not a STUNException, marks the pair Failed.
     */
    private void sendRequestFailure(ICESendRequestFailureArgs args) throws Exception
    {
        ICECandidatePair pair = (ICECandidatePair)args.getDynamicValue(_candidatePairKey);
        args.unsetDynamicValue(_candidatePairKey);
        
        if (args.getException() instanceof STUNException)
        {
            int errorCode = 0;
            // An unknown-code exception carries its numeric code. Known STUN exceptions map their
            // class to a code through STUNException.getCode.
            if (args.getException() instanceof STUNUnknownErrorCodeException)
            {
                errorCode = ((STUNUnknownErrorCodeException)args.getException()).getErrorCode();
            }
            else
            {
                errorCode = STUNException.getCode(args.getException().getClass());
            }
            
            // The listed codes share one body. A retry that sends returns before the Failed state
            // is set. For example, a 401 on attempt 2 resends with attempt 3. If the retry throws,
            // a warning is logged and control falls out of the switch to Failed.
            switch (errorCode)
            {
                case 401:
                case 430:
                case 431:
                case 432:
                case 500:
                    
                    // These values are built whatever the log level, because the retry warning
                    // below reuses the first three.
                    String[] values = (String[])Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 4);
                    values[0] = pair.getLocalCandidate().toString();
                    values[1] = pair.getRemoteCandidate().toString();
                    values[2] = pair.getLocalCandidate().getSdpMediaType();
                    values[3] = args.getException().getMessage();
                    AppLog.debugFormat2("Retrying check from {0} to {1} for {2} stream. {3}", values);
                    
                    try
                    {
                        checkCandidatePair(pair, args.getAttempt() + 1);
                        return;
                    }
                    catch (Exception ex)
                    {
                        AppLog.warnFormat2("Could not retry check from {0} to {1} for {2} stream. {3}", new String[] { values[0], values[1], values[2], ex.toString() });
                    }
            }
        }
        
        pair.setState(ICECandidatePairState.Failed);
    }
	
	/**
	 * Checks the response in order: its source IP and port must equal the remote candidate's,
	 * message integrity must be present, that integrity must validate against the local
	 * candidate's peer password, and an XOR-mapped address must be present. The first check that
	 * fails marks the pair Failed. A response that passes all of them produces a valid pair and
	 * may conclude nomination.
	 */
	private void sendRequestSuccess(ICESendRequestSuccessArgs args) throws  ClassNotFoundException
	{
		ICECandidatePair pair = (ICECandidatePair)args.getDynamicValue(_candidatePairKey);
		args.unsetDynamicValue(_candidatePairKey);

        // Discarded packets are only reported; they do not change the outcome.
        if (args.getDiscardedPacketCount() > 0)
		{
            if (AppLog.isWarnEnabled())
            {
                String[] values = (String[])Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 4);
                values[0] = IntegerFormatter.integerToString(args.getDiscardedPacketCount());
                values[1] = pair.getRemoteCandidate().toString();
                values[2] = pair.getLocalCandidate().toString();
                values[3] = pair.getLocalCandidate().getSdpMediaType();
                AppLog.warnFormat2("{0} packets discarded from {1} to {2} for {3} stream.", values);
            }
		}

		String remoteIPAddress = args.getRemoteAddress().getIPAddress();
		// The IP comparison is null-safe, and two null IPs count as equal. A response from the
		// right IP but a different port still fails the pair.
		if (!((remoteIPAddress == null ? pair.getRemoteCandidate().getIPAddress() == null : remoteIPAddress.equals(pair.getRemoteCandidate().getIPAddress())) && 
			args.getRemoteAddress().getPort() == pair.getRemoteCandidate().getPort()))
		{
			pair.setState(ICECandidatePairState.Failed);
			return;
		}
		
		STUNMessageIntegrityAttribute integrityAttribute = (STUNMessageIntegrityAttribute)args.getResponse().getMessageIntegrity();
		if (integrityAttribute == null)
		{		
            if (AppLog.isDebugEnabled())
            {
                String[] values = (String[])Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 3);
                values[0] = pair.getLocalCandidate().toString();
                values[1] = pair.getRemoteCandidate().toString();
                values[2] = pair.getLocalCandidate().getSdpMediaType();
                AppLog.debugFormat2("Check discarded from {0} to {1} for {2} stream. Message integrity not found.", values);
            }
			
			pair.setState(ICECandidatePairState.Failed);
		}
		else if (!integrityAttribute.isValid(BytesUtil.encodeBytes(pair.getLocalCandidate().getPeerPassword())))
        {
            if (AppLog.isDebugEnabled())
            {
                String[] values = (String[])Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 3);
                values[0] = pair.getLocalCandidate().toString();
                values[1] = pair.getRemoteCandidate().toString();
                values[2] = pair.getLocalCandidate().getSdpMediaType();
                AppLog.debugFormat2("Check discarded from {0} to {1} for {2} stream. Message integrity check failed.", values);
            }

            pair.setState(ICECandidatePairState.Failed);
		}
		else
		{		
			STUNXorMappedAddressAttribute mappedAddressAttribute = (STUNXorMappedAddressAttribute)(args.getResponse().getXorMappedAddress());
			if (mappedAddressAttribute == null)
			{
				if (AppLog.isDebugEnabled())
				{
                    String[] values = (String[])Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 3);
                    values[0] = pair.getLocalCandidate().toString();
                    values[1] = pair.getRemoteCandidate().toString();
                    values[2] = pair.getLocalCandidate().getSdpMediaType();
                    AppLog.debugFormat2("Check discarded from {0} to {1} for {2} stream. XOR-mapped address not found.", values);
                }
				
				pair.setState(ICECandidatePairState.Failed);
			}
			else
			{
				ICECandidatePair validPair = null;
				 
				// Searches the existing local candidates for the mapped address. If none matches,
				// the address is new, so a peer reflexive candidate is built on the UDP candidate,
				// given the request's priority and announced through raiseLearnedCandidate.
				ICECandidate xorMappedAddressCandidate = pair.getLocalCandidate().getFindMatchingLocalCandidate().invoke(mappedAddressAttribute.getIPAddress(), mappedAddressAttribute.getPort());
				if (xorMappedAddressCandidate == null)
				{
					ICEUdpCandidate udpCandidate = (ICEUdpCandidate)pair.getLocalCandidate();

					ICEUdpPeerReflexiveCandidate peerReflexiveCandidate = new ICEUdpPeerReflexiveCandidate(
						mappedAddressAttribute.getIPAddress(), 
						mappedAddressAttribute.getPort(),
						udpCandidate.getComponentId(),
						udpCandidate.getSdpMediaType(),
						udpCandidate.getMediaStreamIndex(),
						udpCandidate);
					peerReflexiveCandidate.setPriority(args.getRequest().getPriority().getPriority());

					pair.getLocalCandidate().raiseLearnedCandidate(peerReflexiveCandidate);

                    if (AppLog.isDebugEnabled())
                    {
                        String[] values = (String[])Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 2);
                        values[0] = peerReflexiveCandidate.toString();
                        values[1] = pair.getLocalCandidate().getSdpMediaType();
                        AppLog.debugFormat2("Learned new local peer reflexive candidate {0} for {1} stream.", values);
                    }

					xorMappedAddressCandidate = peerReflexiveCandidate;
				}

				// The valid pair joins the mapped local candidate with the original remote
				// candidate. An existing matching pair is reused; only a new pair gets a priority
				// assigned for the role.
				ICECandidatePair mappedAddressPair = new ICECandidatePair(xorMappedAddressCandidate, pair.getRemoteCandidate());

				ICECandidatePair matchingCandidatePair = pair.getLocalCandidate().getFindMatchingCandidatePair().invoke(mappedAddressPair);
				if (matchingCandidatePair != null)
				{
					validPair = matchingCandidatePair;
				}
				else
				{
					validPair = mappedAddressPair;
					validPair.assignPriority(_role);
				}
		
				// The valid pair is flagged and announced before the checked pair is linked to it
				// and marked Succeeded.
				validPair.setValid(true);
				pair.getLocalCandidate().getOnValidPairFound().invoke(validPair);
				pair.setValidPair(validPair);
				pair.setState(ICECandidatePairState.Succeeded);
					
				// A controlling agent nominates when the request it sent carried a USE-CANDIDATE
				// value. A controlled agent nominates when the pair recorded USE-CANDIDATE as
				// received. Both paths mark the pair nominated, raise the nominated event and call
				// the conclude callback.
				if ((_role == ICEAgentRole.Controlling) && args.getRequest().getUseCandidate() != null)
				{						
					validPair.setNominated(true);
					validPair.getLocalCandidate().getOnNominatedPairFound().invoke();
					_concludeProcessing.invoke();		
				}
				else if ((_role == ICEAgentRole.Controlled) && pair.getUseCandidateReceived())
				{						
					validPair.setNominated(true);
					validPair.getLocalCandidate().getOnNominatedPairFound().invoke();
					_concludeProcessing.invoke();	
				}
			}
		}
	}
	
	/**
	 * Does nothing while running. The thread's handler clears _running only if it is still the
	 * current thread, so a failing stale thread cannot stop a newer one.
	 */
	public void start()
	{
		if (!_running) 
		{
            final ICECheckThread checkThread = this;
			_running = true;
			_thread = new ManagedThread(new SingleAction<ManagedThread>() {
                @Override
                public void invoke(ManagedThread arg) {
                    try {
                        checkThread.loop(arg);
                    } catch (Exception ex) {
                        AppLog.warnFormat2("Check thread stopped. {0}", new String[] { ex.toString() });
                        if (checkThread._thread == arg) {
                            checkThread._running = false;
                        }
                    }
                }
            });
			_thread.start(true);
			_thread.startThread();
		}
	}
	
	/**
	 * Only clears the flag. The loop ends after its current pass, and requests still in flight are
	 * cancelled by the pre-send hook.
	 */
	public void stop()
	{
		_running = false;
	}

    // Builds a string from the encoded byte table.
    private static String decodeString(int offset, int blockCount, int randomId)
    {
        // The output has 16 minus 3 times blockCount bytes. The first byte is 106 plus 4 times
        // randomId, and each later byte is the previous byte plus the next table entry plus 2,
        // reading from index 2 times offset plus 4.
        int offsetInternal = offset * 2 + 4;
        int index = -1;
        int terminatingZeroByte = randomId * 4 + 106;
        int bytesBlockLength = 16 - blockCount * 3;
        byte[] encodedBytes = encodedStrings;
        byte[] decodedBytes = new byte[bytesBlockLength];
        int lastIndex = bytesBlockLength - 1;
        if (encodedBytes == null)
        {
            terminatingZeroByte = offsetInternal + lastIndex + 2;
            ++offsetInternal;
        }
        while (true)
        {
            decodedBytes[++index] = (byte)(terminatingZeroByte);
            if (index == lastIndex)
            {
                // This String constructor turns each byte into one char with a zero high byte.
                return new String(decodedBytes, 0);
            }
            terminatingZeroByte = terminatingZeroByte + encodedBytes[offsetInternal] + 2;
            ++offsetInternal;
        }
    }
}
