package fm.icelink;

import fm.ByteCollection;
import fm.DoubleAction;
import fm.EmptyAction;
import fm.Holder;
import fm.LongHolder;
import fm.ManagedCondition;
import fm.ManagedThread;
import fm.NullableLong;
import fm.SingleAction;

import java.util.ArrayList;

import app.core.SyncRandom;
import app.core.AppLog;
import app.core.RandomUtil;
import app.core.ArrayUtil;
import app.core.ListAccess;
import app.core.ProtocolUtil;
import app.core.ByteConstants;
import app.core.SctpCookieChunk;

/**
 * Implements the SCTP protocol over an ICE component.
 */
class ICESctpManager
{
    private ICEComponent _component;
    private int _dataChunksProcessedForSending;

    /**
     * The data retransmission mode.
     */
    private boolean _dataRetransmissionMode;

    /**
     * The last tsn examined for sending.
     */
    private long _lastTSNExaminedForSending;

    /**
     * Flag marking that new data was queued and requires processing.
     */
    private boolean _newDATAAvailable;

    /**
     * The number of packets sent since the last processor yield.
     */
    private int _numberOfPacketsSentSinceLastProcessorYield;

    private DoubleAction<SCTPMessage, Integer> _onSCTPMessage;
    private SCTPDataQueue _sendDATAQueue = new SCTPDataQueue();
    private SCTPSendControlChunkQueue _sendControlChunkQueue = new SCTPSendControlChunkQueue();
    private ManagedCondition _sendLock = new ManagedCondition();
    private boolean _shutdownInitated = false;
    private boolean _active = false;
    private ManagedThread _outgoingQueueThread = null;
    private SCTPDataQueue _receiveDATAQueue = new SCTPDataQueue();
    private SCTPAssociationState _associationState;

    /**
     * Collects Data chunks and returns the associated complete message.
     *
     * @param payload    Holder of the resulting complete message.
     * @param tsns       Holder of associated tsns.
     * @param lastTSN    Initial chunk's id for building backwards to the beginning.
     */
    private void assembleMessage(Holder<byte[]> payload, Holder<long[]> tsns, long lastTSN)
    {
        boolean messageAssembled = false;
        ArrayList<SCTPDataChunk> chunks = new ArrayList();
        ArrayList<LongHolder> tsnsHolder = new ArrayList();

        long tmpTSN = lastTSN;
        ByteCollection messageBytes = new ByteCollection();

        while (messageAssembled == false)
        {
            chunks.add(_receiveDATAQueue.getChunk(tmpTSN));
            tsnsHolder.add(new LongHolder(tmpTSN));

            if (_receiveDATAQueue.getChunk(tmpTSN).getBeginning())
            {
                messageAssembled = true;
            }
            else
            {
                tmpTSN = ProtocolUtil.previousSequenceNumber(tmpTSN);
                if (_receiveDATAQueue.chunkExists(tmpTSN) == false)
                {
                    AppLog.error3("SCTP: While assembling, did not encounter the beginning of the message in the receiving queue.");
                    messageAssembled = true;
                }
            }
        }

        for (int i = ListAccess.size(chunks) - 1; i > -1; i--)
        {
            messageBytes.addRange((((SCTPDataChunk)ListAccess.asList(chunks).get(i))).getUserData());
        }

        payload.setValue(messageBytes.toArray());

        tsns.setValue(new long[ListAccess.size(tsnsHolder)]);

        for(int i = 0; i < ArrayUtil.lengthOf(tsns.getValue()); i++)
        {
            (tsns.getValue())[i] = ((LongHolder)ListAccess.asList(tsnsHolder).get(i)).getValue();
        }
    }

    /**
     * Forms a packet and sends it to the component.
     * Bundles at most one control chunk, a due SACK and as many DATA chunks as fit.
     *
     * @return Flag indicating whether more chunks remain to be sent.
     * @throws Exception
     */
    private boolean buildSCTPPacket() throws Exception
    {
        boolean forceNewPacket;

        synchronized (_sendLock)
        {
            SingleAction<ManagedThread> initTimeoutThreadToInvoke = null;

            // The peer's verification tag, unless an INIT_ACK carries a different one in its state cookie.
            long sctpPeerVerificationTag = _associationState.getPeerVerificationTag();

            ArrayList<SCTPChunk> packetChunks = new ArrayList<SCTPChunk>();  // Chunks to be sent in this packet.
            boolean remChunk = true;  // Whether DATA chunks may be bundled into this packet.
            forceNewPacket = false;

            // Only one control chunk is sent per packet.
            if (_sendControlChunkQueue.getCount() > 0)
            {
                SCTPControlChunk tmpControlChunk = _sendControlChunkQueue.dequeue();

                if (tmpControlChunk.getType() == ByteConstants.getValue2())
                {
                    sctpPeerVerificationTag = ((SCTPInitAckChunk)tmpControlChunk).getStateCookieChunk().getStateCookie().getPeerVerificationTag();
                }

                remChunk &= tmpControlChunk.getCanBundleWithDataAndSACKChunks();
                packetChunks.add(tmpControlChunk);

                // Set when the control chunk requires monitoring for retransmission.
                initTimeoutThreadToInvoke = tmpControlChunk.getTimeoutTimerThread();

                if (_sendControlChunkQueue.getCount() > 0)
                {
                    forceNewPacket = true;
                }
            }

            int cumulativePacketSize = 0;

            // Send the SACK if it is due.
            if (_associationState.getEarliestAllowedSACKSendTime() < ProtocolUtil.currentTimestamp() && _associationState.getSACKCounter() > 0)
            {
                // enforcing maximum packet size of 1050 bytes.
                for (SCTPChunk chunk : packetChunks)
                {
                    cumulativePacketSize += ArrayUtil.lengthOf(chunk.getBytes());
                }

                SCTPSackChunk tempSACK = _associationState.getSACKOnReceivedDATA();

                // Checks if the SACK will fit in this packet.
                if (ArrayUtil.lengthOf(tempSACK.getBytes()) + cumulativePacketSize < 1050)
                {
                    // set the packet count back to 0 now that we're sending the SACK that should have been sent
                    _associationState.setSACKCounter(0);

                    packetChunks.add(tempSACK);

                    // The next SACK is sent no earlier than 500 ms from now.
                    _associationState.setEarliestAllowedSACKSendTime(ProtocolUtil.currentTimestamp() + 500);
                }
                else
                {
                    forceNewPacket = true;
                }
            }

            if (_sendDATAQueue.getCount() > 0 && remChunk && SCTPStates.canSendDataChunksInState(_associationState.getState()))
            {
                // Bundling Data Chunks for one-time send.
                cumulativePacketSize = 0;
                for (SCTPChunk chunk : packetChunks)
                {
                    cumulativePacketSize += ArrayUtil.lengthOf(chunk.getBytes());
                }

                boolean maximumPacketReached = false;

                while (maximumPacketReached == false &&
                     _sendDATAQueue.getCount() > _dataChunksProcessedForSending)
                {
                    SCTPDataChunk nextSCTPDataChunk = null;

                    long effectiveTSN = _lastTSNExaminedForSending;

                    while (nextSCTPDataChunk == null)
                    {
                        effectiveTSN = ProtocolUtil.nextSequenceNumber(_lastTSNExaminedForSending);

                        nextSCTPDataChunk = _sendDATAQueue.getChunk(effectiveTSN);
                    }

                    if (nextSCTPDataChunk.getAcked() == false &&
                        ((nextSCTPDataChunk.getTransmissionTime() < 0) || _dataRetransmissionMode))
                    {
                        int resultingPacketSize = cumulativePacketSize + ArrayUtil.lengthOf(nextSCTPDataChunk.getBytes());

                        if (resultingPacketSize < 1050)
                        {
                            ++_dataChunksProcessedForSending;
                            _lastTSNExaminedForSending = effectiveTSN;

                            packetChunks.add(nextSCTPDataChunk);

                            nextSCTPDataChunk.setTransmissionTime(ProtocolUtil.currentTimestamp());
                            cumulativePacketSize = resultingPacketSize;
                        }
                        else
                        {
                            maximumPacketReached = true;
                        }
                    }
                    else
                    {
                       ++_dataChunksProcessedForSending;
                       _lastTSNExaminedForSending = effectiveTSN;
                    }
                }
                if (_sendDATAQueue.getCount() > _dataChunksProcessedForSending)
                {
                    forceNewPacket = true;
                }
            }

            // Create the common header
            SCTPCommonHeader packetHeader = new SCTPCommonHeader(9, 9, sctpPeerVerificationTag);

            if (ListAccess.size(packetChunks) > 0)
            {
                // Create the packet to be sent
                SCTPPacket tempSCTPPacket = new SCTPPacket(packetHeader, packetChunks.toArray(new SCTPChunk[0]));

                if (tempSCTPPacket != null)
                {
                    // Send the packet
                    sendSCTP(tempSCTPPacket);

                    _numberOfPacketsSentSinceLastProcessorYield++;

                    // If not null, then this means we have control chunk which requires monitoring for retransmission.
                    if (initTimeoutThreadToInvoke != null)
                    {
                        ManagedThread resendInitThread = new ManagedThread(initTimeoutThreadToInvoke, true);
                        ICESctpResendInitArgs resendInitThreadArguments = new ICESctpResendInitArgs(tempSCTPPacket, _associationState.getState());
                        resendInitThread.setState(resendInitThreadArguments);
                        resendInitThread.start(true);
                        resendInitThread.startThread();
                    }
                }
            }
        }

        return forceNewPacket;
    }

    private boolean checkVerificationTag(SCTPPacket incomingPacket)
    {
        // Any verification tag is accepted in the CLOSED state (1).
        if (1 == _associationState.getState() || _associationState.getMyVerificationTag() == incomingPacket.getHeader().getVerificationTag())
        {
            return true;
        }

        return false;
    }

    /**
     * Closes the SCTP association and fails all unacknowledged messages.
     */
    public void close()
    {
        AppLog.debug3("SCTP: Shutdown association");

        _shutdownInitated = true;

        synchronized (_sendLock)
        {
            // Move into the CLOSED state.
            _associationState.setState(1);

            _active = false;

            long numAllDataChunks = _sendDATAQueue.getCount();

            if (numAllDataChunks > 0)
            {
                long tempTSN = _sendDATAQueue.getEarliestTSN();
                long chunksProcessed = 0;

                boolean continueRemovingTSN = true;

                // Invoke failure event for all chunks, flagged as ending, that have not been received yet.
                while (continueRemovingTSN)
                {
                    if (_sendDATAQueue.chunkExists(tempTSN))
                    {
                        SCTPDataChunk tempDataChunk = _sendDATAQueue.getChunk(tempTSN);
                        chunksProcessed++;

                        if (tempDataChunk.getEnding() && tempDataChunk.getSendArgs() != null)
                        {
                            tempDataChunk.getSendArgs().raiseFailure(null, null, new Exception("SCTP: message delivery not acknowledged before shutdown."));
                        }
                    }

                    tempTSN = ProtocolUtil.nextSequenceNumber(tempTSN);

                    continueRemovingTSN = (chunksProcessed < numAllDataChunks);
                }

                _sendDATAQueue.removeAll();
            }

            _sendLock.pulse();
        }

        // Unplug the component.
        this.setComponent(null);
    }

    /**
     * Gets the component associated with this manager.
     *
     * @return The component associated with this manager.
     */
    public ICEComponent getComponent()
    {
        return _component;
    }

    /**
     * Gets the trigger for enforcing a packet to be sent.
     *
     * @return The trigger for enforcing a packet to be sent.
     */
    private int getNewDataPacketCountTrigger()
    {
        return 2;
    }

    DoubleAction<SCTPMessage, Integer> getOnSCTPMessage() {
        return _onSCTPMessage;
    }

    /**
     * Gets the extension to be added to T3 timer on sending DATA.
     *
     * @return The extension to be added to T3 timer on sending DATA.
     */
    private int getT3TimerExtension()
    {
        return 30000;
    }

    /**
     * Initializes a new instance of the ICESctpManager class.
     *
     * @param component                The associated component.
     * @param applicationDesiredStreams Maximum desired number of outbound streams the application wants in trying to establish association with the peer.
     * @param applicationMaxStreamSize  Maximum number of inbound streams that this endpoint will support.
     * @param arwnd                    The size of arwnd to be available.
     * @param onAssociationStart       Callback raised when the association is established.
     * @param onAssociationFailure     Callback raised when the association fails.
     * @throws Exception If either number of channels is less than 1.
     */
    public ICESctpManager(ICEComponent component,
                          int applicationDesiredStreams,
                          int applicationMaxStreamSize,
                          long arwnd,
                          EmptyAction onAssociationStart,
                          EmptyAction onAssociationFailure) throws Exception
    {
        setComponent(component);

        if (applicationMaxStreamSize < 1)
        {
            throw new Exception("SCTP: Maximum supported number of inbound channels must be at least 1");
        }
        if (applicationDesiredStreams < 1)
        {
            throw new Exception("SCTP: Desirable number of outbound channels must be at least 1");
        }

        _associationState = new SCTPAssociationState(applicationDesiredStreams, applicationMaxStreamSize, arwnd);
        _associationState.setOnAssociationInitiationSuccess(onAssociationStart);
        _associationState.setOnAssociationInitiationFailure(onAssociationFailure);

        _sendControlChunkQueue = new SCTPSendControlChunkQueue();
        _sendDATAQueue = new SCTPDataQueue();
    }

    /**
     * Creates an INIT chunk and queues it for sending; the T1 INIT timer re-sends it until answered.
     */
    public void initiate()
    {
        // 1 is the CLOSED state.
        if (_associationState.getState() == 1)
        {
            synchronized (_sendLock)
            {
                // Setting a pseudo-randomly selected verification tag.
                // Allowed range is (1..2^32 -1)

                // Generate a random value
                double randValue = SyncRandom.nextDouble();

                // The upper value is 4,294,967,295
                long upperVal = (long)(4294967295L * randValue);

                // Set the tag.
                _associationState.setMyVerificationTag(RandomUtil.max(1L, upperVal));

                _associationState.setNextTSNToSend(_associationState.getMyVerificationTag());

                // Create an INIT chunk.
                SCTPInitChunk initChunk = new SCTPInitChunk(_associationState.getMyVerificationTag(), _associationState.getARWND(), _associationState.getOutboundChannels().getCount(), _associationState.getInboundChannels().getCount(), _associationState.getNextTSNToSend(), null, null, null, null);

                // Move to the COOKIE_WAIT state
                _associationState.setState(2);

                // Set timeout timer thread
                {
                    final ICESctpManager manager = this;

                    initChunk.setTimeoutTimerThread(new SingleAction<ManagedThread>() {
                        @Override
                        public void invoke(ManagedThread thread)
                        {
                            try {
                                manager.initT1Loop(thread);
                            } catch (Exception e) {
                                manager.setToClosedOnFailure();
                            }
                        }
                    });
                }

                // Enqueue the INIT chunk
                _sendControlChunkQueue.enqueue(initChunk);

                AppLog.debug3("SCTP: sending INIT and moving into the COOKIE_WAIT state");

                _sendLock.pulse();
            }
        }
        else
        {
            AppLog.error3("SCTP: Cannot initiate an association when connection is not closed.");

            if (_associationState.getOnAssociationInitiationFailure() != null)
            {
                _associationState.getOnAssociationInitiationFailure().invoke();
            }
        }
    }

    private void initT1Loop(ManagedThread thread) throws Exception
    {
        int initState = ((ICESctpResendInitArgs)thread.getState()).getState();

        while (_associationState.getState() == initState && _associationState.getInitRetransmitsRemaining() >= 0)
        {
            thread.loopBegin();

            ManagedThread.sleep(200);

            SCTPPacket packetToSend = ((ICESctpResendInitArgs)thread.getState()).getPacket();

            // If we have reached the maximum number of retransmissions associated with either INIT or COOKIE_ECHO chunks, then close the connection.
            if (_associationState.getInitRetransmitsRemaining() < 1 && _associationState.getState() == initState)
            {
                synchronized (_sendLock)
                {
                    int retransmits = _associationState.getInitRetransmitsRemaining();
                    _associationState.setInitRetransmitsRemaining(retransmits - 1);

                    setToClosedOnFailure();

                    AppLog.debug3("SCTP: Closing connection. Reached the maximum number of retransmissions at the initialization stage.");
                }
            }
            else if (_associationState.getState() == initState)
            {
                synchronized (_sendLock)
                {
                    // retransmit the chunk.
                    sendSCTP(packetToSend);

                    int retransmits = _associationState.getInitRetransmitsRemaining();
                    _associationState.setInitRetransmitsRemaining(retransmits - 1);
                }
            }

            thread.loopEnd();
        }
    }

    /**
     * Opens the SCTP connection.
     *
     * @return Value indicating whether or not the connection is opened or not.
     */
    public boolean open()
    {
        synchronized (_sendLock)
        {
            if (_active == false)
            {
                _active = true;
            }
            else
            {
                return false;
            }
        }

        final ICESctpManager manager = this;

        // Sends queued control and DATA chunks, SACKs and retransmissions for as long as the manager is active.
        _outgoingQueueThread = new ManagedThread(new SingleAction<ManagedThread>()
        {
           @Override
           public void invoke(ManagedThread thread)
            {
                try {
                    manager.processOutgoingQueueLoop(thread);
                } catch (Exception e) {
                    if (manager._active)
                    {
                        manager.setToClosedOnFailure();
                    }
                }
           }
        });
        _outgoingQueueThread.start(true);
        _outgoingQueueThread.startThread();

        return true;
    }

    /**
     * Processes an incoming SCTP packet.
     *
     * @param incomingPacket The incoming packet.
     * @throws Exception
     */
    public void processIncomingSCTPPacket(SCTPPacket incomingPacket) throws Exception
    {
        if (SCTPPacket.verifyCRC32cChecksum(incomingPacket))
        {
            if (checkVerificationTag(incomingPacket))
            {
                boolean continueChunkProcessing = true;

                int receivedDATAChunkCount = 0;
                int acceptedDATAPackets = 0;
                boolean receievedValidSACK = false;
                long previousGreatestCumulativeTSNReceived = _associationState.getGreatestCumulativeTSNReceived();

                for (int i = 0; i < ArrayUtil.lengthOf(incomingPacket.getChunks()) && continueChunkProcessing; i++)
                {
                    if (incomingPacket.getChunks()[i].getType() == ByteConstants.getValue1())
                    {
                        // INIT chunks are non-bundled chunks and must come first; they are only accepted in the CLOSED state.
                        if (_associationState.getState() == 1 && i == 0)
                        {
                            respondWithINIT_ACK((SCTPInitChunk)incomingPacket.getChunks()[0]);
                        }
                        else
                        {
                            AppLog.debug3("SCTP: Association not in CLOSED state when INIT received or control chunk not the first in sequence. Stale packet?");
                        }

                        // i.e. do not process any additional (bundled) inbound chunks.
                        continueChunkProcessing = false;
                    }
                    else if (incomingPacket.getChunks()[i].getType() == ByteConstants.getValue2())
                    {
                        // INIT_ACK chunks are non-bundled chunks and must come first; they are only accepted in the COOKIE_WAIT state.
                        if (_associationState.getState() == 2 && i == 0)
                        {
                            respondWithCOOKIE_ECHO((SCTPInitAckChunk)incomingPacket.getChunks()[0]);
                        }
                        else
                        {
                            AppLog.debug3("SCTP: Association not in COOKIE_WAIT state when INIT received or control chunk not the first in sequence. Stale packet?");
                        }

                        // i.e. do not process any additional (bundled) inbound chunks.
                        continueChunkProcessing = false;
                    }
                    else if (incomingPacket.getChunks()[i].getType() == ByteConstants.getValue10())
                    {
                        // A COOKIE_ECHO is accepted in the CLOSED state, or as a duplicate in the ESTABLISHED state.
                        if ((_associationState.getState() == 1 || _associationState.getState() == 4) && i == 0)
                        {
                            boolean cookieOK = respondWithCOOKIE_ACK((SCTPCookieEchoChunk)incomingPacket.getChunks()[0], incomingPacket.getHeader());

                            if (cookieOK == false)
                            {
                                // No need to process the rest if the cookie is not ok.
                                continueChunkProcessing = false;
                            }
                        }
                        else
                        {
                            continueChunkProcessing = false;
                            AppLog.debug3("SCTP: Cookie received in state other than CLOSED or control chunk not the first in sequence. Stale packet?");
                        }
                    }
                    else if (incomingPacket.getChunks()[i].getType() == ByteConstants.getValue11())
                    {
                        // Have to be in state of COOKIE_ECHOED when this comes in.
                        if (_associationState.getState() == 3 && i == 0)
                        {
                            synchronized (_sendLock)
                            {
                                setAssociationEstablished();

                                _associationState.setInitRetransmitsRemaining(6000);
                            }
                        }
                        else
                        {
                            continueChunkProcessing = false;
                            AppLog.debug3("SCTP: Cookie_ack received in state other than SCTPStates.COOKIE_ECHOED or control chunk not the first in sequence. Stale packet?");
                        }
                    }
                    else if (incomingPacket.getChunks()[i].getType() == ByteConstants.getValue0())
                    {
                        if (_associationState.getState() == 4 ||
                            _associationState.getState() == 5 ||
                            _associationState.getState() == 7 ||
                            _associationState.getState() == 6 ||
                            _associationState.getState() == 3)
                        {
                            receivedDATAChunkCount++;

                            SCTPDataChunk receivedDATA = (SCTPDataChunk)incomingPacket.getChunks()[i];

                            // Chunks whose TSN lies beyond the advertised receive window are dropped.
                            if (isWithinReceiveWindow(receivedDATA.getTSN()))
                            {
                                if (1 == ProtocolUtil.compareTimes(receivedDATA.getTSN(), _associationState.getGreatestReceivedTSN()))
                                {
                                    _associationState.setGreatestReceivedTSN(receivedDATA.getTSN());
                                }

                                // Only chunks past the cumulative TSN that were not already received are added to the receive DATA queue.
                                if (1 == ProtocolUtil.compareTimes(receivedDATA.getTSN(), _associationState.getGreatestCumulativeTSNReceived()) &&
                                    _receiveDATAQueue.chunkExists(receivedDATA.getTSN()) == false)
                                {
                                    acceptedDATAPackets++;
                                    _receiveDATAQueue.add(receivedDATA);
                                }
                            }
                            else
                            {
                                AppLog.debug3("SCTP: Dropping DATA chunk with a TSN beyond the receive window.");
                            }
                        }
                    }
                    else if (incomingPacket.getChunks()[i].getType() == ByteConstants.getValue3())
                    {
                        // A later SACK replaces the stored one; SACKs older than the stored one are ignored.
                        if (_associationState.getState() == 4 ||
                            _associationState.getState() == 5 ||
                            _associationState.getState() == 7 ||
                            _associationState.getState() == 3)
                        {
                            if (_associationState.getFreshestReceivedSACK() == null ||
                                2 > ProtocolUtil.compareTimes(((SCTPSackChunk)incomingPacket.getChunks()[i]).getCumulativeTSNACK(), _associationState.getFreshestReceivedSACK().getCumulativeTSNACK()))
                            {
                                _associationState.setFreshestReceivedSACK((SCTPSackChunk)incomingPacket.getChunks()[i]);
                                receievedValidSACK = true;
                            }
                        }
                    }
                } // end of for loop through chunks

                if (receivedDATAChunkCount > 0 && _receiveDATAQueue.getCount() > 0)
                {
                    long earliestTSNAvailable = _receiveDATAQueue.getEarliestTSN();

                    if (1 == ProtocolUtil.compareTimes(earliestTSNAvailable, ProtocolUtil.nextSequenceNumber(previousGreatestCumulativeTSNReceived)))
                    {
                        earliestTSNAvailable = ProtocolUtil.nextSequenceNumber(previousGreatestCumulativeTSNReceived);
                    }

                    long greatestTSNReceived = _associationState.getGreatestReceivedTSN();

                    int arrayDim = 0;
                    boolean wrappedAround = false;

                    if (earliestTSNAvailable <= greatestTSNReceived)
                    {
                        arrayDim = (int)(greatestTSNReceived - earliestTSNAvailable + 1);
                    }
                    else  // means it wrapped around
                    {
                        wrappedAround = true;
                        arrayDim = (int)(greatestTSNReceived + 2 + (4294967295L - earliestTSNAvailable));
                    }

                    boolean[] receievedMessagesArray = new boolean[arrayDim];

                    // Mark the index of every TSN in the receive queue, counted from earliestTSNAvailable.
                    for (long currentTSN : _receiveDATAQueue.getTSNs())
                    {
                        if (wrappedAround == false)
                        {
                            receievedMessagesArray[(int)(currentTSN - earliestTSNAvailable)] = true;
                        }
                        else // we make sure to mark the ending pieces of the array.
                        {
                            if (currentTSN > greatestTSNReceived) // this is the earlier block.
                            {
                                receievedMessagesArray[(int)(currentTSN - earliestTSNAvailable)] = true;
                            }
                            else  // this is the later block, and the arrayIndex = TSN + 1 + (4,294,967,295 minus the earliestTSNAvailable)
                            {
                                receievedMessagesArray[(int)(currentTSN + 1 + (4294967295L - earliestTSNAvailable))] = true;
                            }
                        }
                    }

                    int nextTSNToAcknowledge = 0;
                    boolean topWasContinuous = receievedMessagesArray[0];
                    ArrayList<SCTPGapAckBlock> sackableFragmentedParts = new ArrayList<SCTPGapAckBlock>();
                    SCTPGapAckBlock tempGap = null;
                    boolean currentlyTrackingGap = false;

                    boolean currentlyTrackingMessage = false;

                    for (int i = 0; i < ArrayUtil.lengthOf(receievedMessagesArray); i++)
                    {
                        if (topWasContinuous)  // Check for earliest block, which should start from the CGRTSN onwards
                        {
                            if (receievedMessagesArray[i])
                            {
                                nextTSNToAcknowledge++;
                            }
                            else
                            {
                                topWasContinuous = false;
                            }
                        }
                        else if (currentlyTrackingGap)
                        {
                            if (receievedMessagesArray[i] == false)  // There is a gap to be ended.
                            {
                                tempGap.setGapAckBlockEnd(i - nextTSNToAcknowledge);
                                sackableFragmentedParts.add(tempGap);

                                tempGap = null;
                                currentlyTrackingGap = false;
                            }
                        }
                        else // We're not tracking a gap yet, nor was our base continuous
                        {
                            if (receievedMessagesArray[i])
                            {
                                tempGap = new SCTPGapAckBlock(i - nextTSNToAcknowledge + 1, i - nextTSNToAcknowledge + 1);
                                currentlyTrackingGap = true;
                            }
                        }

                        if (receievedMessagesArray[i])
                        {
                            // This is the check for message completion.
                            SCTPDataChunk curChunk = _receiveDATAQueue.getChunk(translateIndextoTSN(i, wrappedAround, earliestTSNAvailable));

                            if (curChunk.getRaised() == false)
                            {
                                // If true, this means the message in progress has not been closed yet:
                                if (currentlyTrackingMessage)
                                {
                                    if (curChunk.getBeginning())
                                    {
                                        // This is invalid, since we're in the middle of a message.
                                        throw new Exception("SCTP: Encountered an unfinished message");
                                    }

                                    // The message is complete; notify the user.
                                    if (curChunk.getEnding())
                                    {
                                        if (curChunk.getUnordered())
                                        {
                                            raiseReceivedMessage(curChunk.getTSN());
                                        }
                                        else if (curChunk.getStreamSequenceNumber() == _associationState.getInboundChannels().getChannel(curChunk.getStreamIdentifier()).getNextSSN())
                                        {
                                            raiseReceivedMessage(curChunk.getTSN());
                                            _associationState.getInboundChannels().getChannel(curChunk.getStreamIdentifier()).setNextSSN(ProtocolUtil.nextChannelId(_associationState.getInboundChannels().getChannel(curChunk.getStreamIdentifier()).getNextSSN()));
                                        }

                                        currentlyTrackingMessage = false;
                                    }
                                }
                                else // If true, this means we've reached a new message:
                                {
                                    // An ordered message is only raised if it conforms to its stream's sequence number.
                                    if (curChunk.getBeginning())
                                    {
                                        if (curChunk.getEnding())
                                        {
                                            if (curChunk.getUnordered())
                                            {
                                                raiseReceivedMessage(curChunk.getTSN());
                                            }
                                            else if (curChunk.getStreamSequenceNumber() == _associationState.getInboundChannels().getChannel(curChunk.getStreamIdentifier()).getNextSSN())
                                            {
                                                raiseReceivedMessage(curChunk.getTSN());
                                                _associationState.getInboundChannels().getChannel(curChunk.getStreamIdentifier()).setNextSSN(ProtocolUtil.nextChannelId(_associationState.getInboundChannels().getChannel(curChunk.getStreamIdentifier()).getNextSSN()));
                                            }
                                        }
                                        else
                                        {
                                            currentlyTrackingMessage = true;
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            currentlyTrackingMessage = false;
                        }
                    }

                    if (currentlyTrackingGap)
                    {
                        tempGap.setGapAckBlockEnd(ArrayUtil.lengthOf(receievedMessagesArray) - nextTSNToAcknowledge);
                        sackableFragmentedParts.add(tempGap);
                    }

                    // Removes the leading raised chunks from the receive queue.
                    boolean seekMessageBeginning = true;
                    int seekIndex = 0;

                    while (seekMessageBeginning)
                    {
                        if (receievedMessagesArray[seekIndex])
                        {
                            SCTPDataChunk curChunk = _receiveDATAQueue.getChunk(translateIndextoTSN(seekIndex, wrappedAround, earliestTSNAvailable));

                            if (curChunk.getRaised())
                            {
                                _receiveDATAQueue.remove(curChunk.getTSN());
                                seekIndex += 1;

                                if (seekIndex >= ArrayUtil.lengthOf(receievedMessagesArray))
                                {
                                    seekMessageBeginning = false;
                                }
                            }
                            else
                            {
                                seekMessageBeginning = false;
                            }
                        }
                        else
                        {
                            seekMessageBeginning = false;
                        }
                    }

                    // The cumulative TSN may wrap around past 4,294,967,295.
                    if ((earliestTSNAvailable + nextTSNToAcknowledge - 1) > 4294967295L)
                    {
                        _associationState.setGreatestCumulativeTSNReceived(earliestTSNAvailable + nextTSNToAcknowledge - 1 - 4294967295L - 1);
                    }
                    else
                    {
                        _associationState.setGreatestCumulativeTSNReceived(earliestTSNAvailable + nextTSNToAcknowledge - 1);  // Subtract the 1 to make up for the fact that cumulative TSN arrays start from 1, while array indexes start from 0.
                    }

                    SCTPGapAckBlock[] sendableSACK = null;

                    if (sackableFragmentedParts != null)
                    {
                        sendableSACK = sackableFragmentedParts.toArray(new SCTPGapAckBlock[0]);
                    }

                    _associationState.setSACKOnReceivedDATA(new SCTPSackChunk(_associationState.getGreatestCumulativeTSNReceived(), 4294967295L, sendableSACK, null));
                }

                if (receievedValidSACK || receivedDATAChunkCount > 0)
                {
                    boolean newManagedThreadToInspectOutgoingQueue = false;

                    synchronized (_sendLock)
                    {
                        if (receivedDATAChunkCount > 0)
                        {
                            // Acknowledge immediately when most of the received DATA chunks were duplicates.
                            if (acceptedDATAPackets / (float)receivedDATAChunkCount < 0.4f)
                            {
                                _associationState.setSACKCounter(getNewDataPacketCountTrigger());
                            }
                            else
                            {
                                int currentPacketCountUntilNextSACKRequired = _associationState.getSACKCounter();
                                _associationState.setSACKCounter(currentPacketCountUntilNextSACKRequired + 1);
                            }
                        }

                        if (receievedValidSACK)
                        {
                            // If a valid SACK has arrived, it is OK to ask for the queue to be managed immediately.
                            newManagedThreadToInspectOutgoingQueue = true;

                            _associationState.setProcessIncomingSACK(true);
                        }
                        else
                        {
                            _associationState.setProcessIncomingSACK(false);
                        }

                        if (_associationState.getSACKCounter() >= getNewDataPacketCountTrigger())
                        {
                            // Force sending immediately.
                            _associationState.setEarliestAllowedSACKSendTime(ProtocolUtil.currentTimestamp());
                            newManagedThreadToInspectOutgoingQueue = true;
                        }
                        else if (_associationState.getSACKCounter() == 1 && receivedDATAChunkCount > 0)
                        {
                            // minimum wait enforced.
                            _associationState.setEarliestAllowedSACKSendTime(ProtocolUtil.currentTimestamp() + 500);
                        }

                        if (newManagedThreadToInspectOutgoingQueue)
                        {
                            _sendLock.pulse();
                        }
                    }
                }
            }
        }
    }

    private void processOutgoingQueueLoop(ManagedThread thread) throws Exception
    {
        while (_active)
        {
            thread.loopBegin();

            // Resets the number of data chunks processed, because this is the time when the outbound queue is inspected for sendable packets.
            _dataChunksProcessedForSending = 0;

            synchronized (_sendLock)
            {
                boolean receivedSACK = false;

                // Processes the incoming SACK if needs processing.
                if (_associationState.getFreshestReceivedSACK() != null && _associationState.getProcessIncomingSACK())
                {
                    receivedSACK = true;

                    SCTPSackChunk sackChunk = _associationState.getFreshestReceivedSACK();

                    long cumulativeTSNAckdFromPeer = sackChunk.getCumulativeTSNACK();
                    SCTPGapAckBlock[] receivedGaps = sackChunk.getGapAckBlocks();

                    long gapsCount = 0;

                    if (receivedGaps == null)
                    {
                        gapsCount = 0;
                    }
                    else
                    {
                        gapsCount = ArrayUtil.lengthOf(receivedGaps);
                    }

                    if (_sendDATAQueue.getCount() > 0)
                    {
                        long effectiveOutboundTSN = _sendDATAQueue.getEarliestTSN();
                        boolean moreTSNsToChange = false;

                        // Remove all chunks covered by the cumulative TSN ack and report their messages as delivered.
                        if (ProtocolUtil.compareTimes(cumulativeTSNAckdFromPeer, effectiveOutboundTSN) < 2)
                        {
                            moreTSNsToChange = true;
                        }
                        else
                        {
                            moreTSNsToChange = false;
                        }

                        while (moreTSNsToChange)
                        {
                            if (_sendDATAQueue.chunkExists(effectiveOutboundTSN))
                            {
                                SCTPDataChunk currentChunk = _sendDATAQueue.getChunk(effectiveOutboundTSN);

                                if (currentChunk.getEnding() && currentChunk.getSendArgs() != null)
                                {
                                    currentChunk.getSendArgs().raiseSuccess(null, null);
                                }

                                _sendDATAQueue.remove(effectiveOutboundTSN);
                            }

                            effectiveOutboundTSN = ProtocolUtil.nextSequenceNumber(effectiveOutboundTSN);

                            moreTSNsToChange = (ProtocolUtil.compareTimes(cumulativeTSNAckdFromPeer, effectiveOutboundTSN) < 2);
                        }

                        long queueSize = _sendDATAQueue.getCount();
                        long processedOutList = 0;
                        long currentCount = 0;
                        boolean seekNextOutboundChunk = false;

                        if (queueSize > 0)
                        {
                            // Taking care of the gaps now, starting with the first chunk after the cumulative TSN.
                            for (int curGap = 0; curGap < gapsCount; curGap++)
                            {
                                // Chunks before the gap ack block were not received by the peer.
                                while (receivedGaps[curGap].getGapAckBlockStart() > (1 + currentCount) && seekNextOutboundChunk == false)
                                {
                                    if (_sendDATAQueue.chunkExists(effectiveOutboundTSN))
                                    {
                                        receivedSACK = false;

                                        _sendDATAQueue.getChunk(effectiveOutboundTSN).setAcked(false);
                                        effectiveOutboundTSN = ProtocolUtil.nextSequenceNumber(effectiveOutboundTSN);

                                        processedOutList++;

                                        if (processedOutList >= queueSize)
                                        {
                                            seekNextOutboundChunk = true;
                                        }
                                    }

                                    currentCount++;
                                }

                                boolean markedVeryStart = false;
                                long tempVeryStart = -1;

                                // Chunks inside the gap ack block were received by the peer.
                                while (receivedGaps[curGap].getGapAckBlockStart() <= (1 + currentCount) &&
                                       receivedGaps[curGap].getGapAckBlockEnd() >= (1 + currentCount) && seekNextOutboundChunk == false)
                                {
                                    if (_sendDATAQueue.chunkExists(effectiveOutboundTSN))
                                    {
                                        _sendDATAQueue.getChunk(effectiveOutboundTSN).setAcked(true);

                                        if (_sendDATAQueue.getChunk(effectiveOutboundTSN).getUnordered() && _sendDATAQueue.getChunk(effectiveOutboundTSN).getBeginning())
                                        {
                                            markedVeryStart = true;
                                            tempVeryStart = effectiveOutboundTSN;
                                        }

                                        if (markedVeryStart && tempVeryStart == effectiveOutboundTSN)
                                        {
                                            if (_sendDATAQueue.getChunk(effectiveOutboundTSN).getEnding())
                                            {
                                                markedVeryStart = false;
                                            }
                                            else
                                            {
                                                tempVeryStart = ProtocolUtil.nextSequenceNumber(effectiveOutboundTSN);
                                            }
                                        }
                                        else
                                        {
                                            markedVeryStart = false;
                                        }

                                        effectiveOutboundTSN = ProtocolUtil.nextSequenceNumber(effectiveOutboundTSN);

                                        processedOutList++;

                                        if (processedOutList >= queueSize)
                                        {
                                            seekNextOutboundChunk = true;
                                        }
                                    }

                                    currentCount++;
                                }
                            }

                            // Chunks after the last gap ack block were not received by the peer.
                            while (seekNextOutboundChunk == false)
                            {
                                if (_sendDATAQueue.chunkExists(effectiveOutboundTSN))
                                {
                                    receivedSACK = false;

                                    _sendDATAQueue.getChunk(effectiveOutboundTSN).setAcked(false);

                                    processedOutList++;

                                    if (processedOutList >= queueSize)
                                    {
                                        seekNextOutboundChunk = true;
                                    }
                                }

                                effectiveOutboundTSN = ProtocolUtil.nextSequenceNumber(effectiveOutboundTSN);
                            }
                        }
                    }

                    // Turn-off receivedSACK processing
                    _associationState.setProcessIncomingSACK(false);
                } // end of Processing the SACK

                // Calculates whether it is time to retransmit.
                _dataRetransmissionMode = (_associationState.getEarliestAllowedRetransmissionTime() != -1 &&
                    _associationState.getEarliestAllowedRetransmissionTime() < ProtocolUtil.currentTimestamp());

                // DATA chunks are sent when new data was queued, or on retransmission timeout unless the processed SACK left no chunk unacknowledged.
                boolean sendDataChunks = _newDATAAvailable || (receivedSACK == false && _dataRetransmissionMode && _sendDATAQueue.getCount() > 0);

                boolean timeToComposePacket = _sendControlChunkQueue.getCount() > 0 || sendDataChunks ||
                    (_associationState.getEarliestAllowedSACKSendTime() < ProtocolUtil.currentTimestamp() && _associationState.getSACKCounter() > 0);

                _newDATAAvailable = false;

                // Sets the next retransmission time, if due.
                if (sendDataChunks && _associationState.getEarliestAllowedRetransmissionTime() < ProtocolUtil.currentTimestamp())
                {
                    _associationState.setEarliestAllowedRetransmissionTime(ProtocolUtil.currentTimestamp() + getT3TimerExtension());
                }

                // Sets the TSN preceding the first one to be examined during DATA-packet processing.
                if (_sendDATAQueue.getCount() > 0)
                {
                    _lastTSNExaminedForSending = ProtocolUtil.previousSequenceNumber(_sendDATAQueue.getEarliestTSN());
                }

                // Resets the packet counter.
                _numberOfPacketsSentSinceLastProcessorYield = 0;

                while (timeToComposePacket)
                {
                    if (_numberOfPacketsSentSinceLastProcessorYield >= 1)
                    {
                        ManagedThread.sleep(1);
                        _numberOfPacketsSentSinceLastProcessorYield = 0;
                    }

                    timeToComposePacket = buildSCTPPacket();
                }

                long timeNow = ProtocolUtil.currentTimestamp();

                long timeToNextActivityLoop = RandomUtil.min(
                    RandomUtil.max(_associationState.getEarliestAllowedSACKSendTime(), timeNow),
                    RandomUtil.max(_associationState.getEarliestAllowedRetransmissionTime(), timeNow));

                int timeToSleepUntilNextActivityLoop = 500;

                if (timeToNextActivityLoop > timeNow)
                {
                    timeToSleepUntilNextActivityLoop = (int)(timeToNextActivityLoop - timeNow);
                }

                _sendLock.halt(timeToSleepUntilNextActivityLoop);
            }

            thread.loopEnd();
        }
    }

    private void raiseReceivedMessage(long curTSN)
    {
        long[] tsns = new long[0];
        byte[] assembledMessage = new byte[0];

        Holder<byte[]> holderForAssembly = new Holder<byte[]>(assembledMessage);
        Holder<long[]> tsnsForAssembly = new Holder<long[]>(tsns);

        assembleMessage(holderForAssembly, tsnsForAssembly, curTSN);
        assembledMessage = holderForAssembly.getValue();
        tsns = tsnsForAssembly.getValue();

        SCTPMessage rawMessage = new SCTPMessage(assembledMessage);
        rawMessage.setPayloadType(_receiveDATAQueue.getChunk(curTSN).getPayloadProtocolIdentifier());
        rawMessage.setUnordered(_receiveDATAQueue.getChunk(curTSN).getUnordered());
        getOnSCTPMessage().invoke(rawMessage, _receiveDATAQueue.getChunk(curTSN).getStreamIdentifier());

        for (int i = 0; i < ArrayUtil.lengthOf(tsns); i++)
        {
            _receiveDATAQueue.getChunk(tsns[i]).setRaised(true);
        }
    }

    // Called when a COOKIE_ECHO comes in. Validates the cookie, answers with a COOKIE_ACK or an ERROR chunk
    // and, in the CLOSED state, moves into the ESTABLISHED state.
    private boolean respondWithCOOKIE_ACK(SCTPCookieEchoChunk cookieChunk, SCTPCommonHeader initHeaderOfCookie)
    {
        SCTPStateCookie extractedCookie = SCTPStateCookie.parseBytes(cookieChunk.getCookieBytes());

        if (_associationState.getState() == 1 && extractedCookie == null)
        {
            AppLog.error3("SCTP: Could not extract cookie.");

            return false;
        }

        if (_associationState.getState() == 4 && extractedCookie == null)
        {
            return false;
        }

        // Create a new association state with the content from the cookie.
        SCTPAssociationState extractedAssociationState = new SCTPAssociationState(extractedCookie);

        if (_associationState.getState() == 1)
        {
            if (initHeaderOfCookie.getVerificationTag() != extractedAssociationState.getMyVerificationTag())
            {
                AppLog.error3("SCTP: Verification flag in incoming cookie does not match declared verification flag.");

                return false;
            }
        }
        else if (_associationState.getState() == 4)
        {
            if (_associationState.getPeerVerificationTag() != extractedAssociationState.getPeerVerificationTag() ||
                _associationState.getMyVerificationTag() != extractedAssociationState.getMyVerificationTag())
            {
                AppLog.error3("SCTP: Verification tag mismatch on a duplicate COOKIE_ECHO. Discarding packet.");

                return false;
            }
            else
            {
                // The cookie duplicates a cookie we have previously received.
                // A COOKIE_ACK is sent again, but the rest of processing is discarded.
                AppLog.debug3("SCTP: Received a valid duplicate COOKIE_ECHO. Re-sending COOKIE_ACK.");

                SctpCookieChunk cookieAckChunk = new SctpCookieChunk();

                synchronized (_sendLock)
                {
                    _sendControlChunkQueue.enqueue(cookieAckChunk);

                    _sendLock.pulse();
                }

                return true;
            }
        }

        // Do not continue in case the cookie is stale. Cookie lifespan is 12000 ms.
        if (extractedCookie.getTimestamp() +  12000 < ProtocolUtil.currentTimestamp())
        {
            // Send an ERROR chunk stating the staleness and stay in the CLOSED state.
            SCTPStaleCookieError mostApropriateResponse = new SCTPStaleCookieError(new NullableLong(ProtocolUtil.currentTimestamp() - (extractedCookie.getTimestamp() + 12000)));
            SCTPErrorChunk errorChunkToCarryStaleness = new SCTPErrorChunk(new SCTPErrorCause[] { mostApropriateResponse});

            synchronized (_sendLock)
            {
                // This chunk will be picked up on the next send cycle.
                _sendControlChunkQueue.enqueue(errorChunkToCarryStaleness);

                AppLog.error3("SCTP: Stale cookie at initiation stage.");

                _sendLock.pulse();
            }

            return false;
        }

        // Else if cookie is OK, import values from it and send COOKIE ACK chunk, then go to ESTABLISHED state.
        synchronized (_sendLock)
        {
            _associationState.importSCTPAssociationStateArgsParameters(extractedAssociationState);

            // Enter Established State
            setAssociationEstablished();

            SctpCookieChunk cookieAckChunk = new SctpCookieChunk();
            _sendControlChunkQueue.enqueue(cookieAckChunk);

            _sendLock.pulse();
        }

        return true;
    }

    // Called when an INIT_ACK comes in. Echoes the state cookie and moves into the COOKIE_ECHOED state.
    private void respondWithCOOKIE_ECHO(SCTPInitAckChunk initialAckChunk)
    {
        synchronized (_sendLock)
        {
            byte[] stateCookieBytes = initialAckChunk.getStateCookieChunk().getStateCookieBytes();

            if (stateCookieBytes == null)
            {
                AppLog.error3("SCTP: init ack does not contain properly reflected cookie.");

                // Reset the Server or Client
                setToClosedOnFailure();
            }
            else
            {
                SCTPCookieEchoChunk receivedCookieForEchoing = new SCTPCookieEchoChunk(stateCookieBytes);

                {
                    final ICESctpManager manager = this;

                    // Set timeout timer thread
                    receivedCookieForEchoing.setTimeoutTimerThread(new SingleAction<ManagedThread>()
                    {
                        @Override
                        public void invoke(ManagedThread thread)
                        {
                            try {
                                manager.initT1Loop(thread);
                            } catch (Exception e) {
                            }
                        }
                    });
                }

                // The initiate tag may not be 0.
                if (initialAckChunk.getInitiateTag() == 0)
                {
                    // Reset the Server or Client
                    AppLog.error3("SCTP: initiate tag is 0. Aborting association establishment.");

                    setToClosedOnFailure();
                }
                else
                {
                    _associationState.setPeerVerificationTag(initialAckChunk.getInitiateTag());
                    _associationState.setPeerRWND(initialAckChunk.getA_RWND());

                    int minimumStreamsSupported = initialAckChunk.getMIS();

                    // Cap the outbound stream count at the number of inbound streams the peer supports.
                    if (minimumStreamsSupported < _associationState.getOutboundChannels().getCount())
                    {
                        _associationState.setOutboundChannels(new SCTPChannels(minimumStreamsSupported));
                    }

                    // at least one outbound stream should be supported
                    if (_associationState.getOutboundChannels().getCount() == 0)
                    {
                        // Reset the Server or Client
                        AppLog.error3("SCTP: The number of outbound channels must be a positive value.");

                        setToClosedOnFailure();
                    }
                    else
                    {
                        // The peer's initial TSN is the first one expected.
                        _associationState.setGreatestReceivedTSN(ProtocolUtil.previousSequenceNumber(initialAckChunk.getITSN()));
                        _associationState.setGreatestCumulativeTSNReceived(_associationState.getGreatestReceivedTSN());

                        _associationState.setState(3);

                        _associationState.setInitRetransmitsRemaining(6000);

                        _sendControlChunkQueue.enqueue(receivedCookieForEchoing);

                        AppLog.debug3("SCTP: Entering the COOKIE_ECHOED state");

                        _sendLock.pulse();
                    }
                }
            }
        }
    }

    // Called when an INIT comes in. Answers with an INIT_ACK carrying a state cookie and stays in the CLOSED state.
    private void respondWithINIT_ACK(SCTPInitChunk initialChunk)
    {
        long myVT = RandomUtil.max(1L, (long)(4294967295.0 * SyncRandom.nextDouble()));
        long peerIT = initialChunk.getInitiateTag();
        long peerARWND = initialChunk.getA_RWND();
        int mustBeOutbound = initialChunk.getMIS();
        int mustBeInbound = _associationState.getOutboundChannels().getCount();

        // at least one outbound stream should be supported
        int outboundCount = 0;

        if (mustBeOutbound < mustBeInbound)
        {
            outboundCount = mustBeOutbound;
        }
        else
        {
            outboundCount = mustBeInbound;
        }

        if (outboundCount == 0)
        {
            // Reset the Server or Client
            AppLog.error3("SCTP: The number of outbound channels must be a positive value.");

            setToClosedOnFailure();
        }
        else
        {
            long peerITSN = initialChunk.getITSN();

            // Create the SCTPAssociationState
            SCTPAssociationState sctpAssStateForCookie  = new SCTPAssociationState(myVT, peerIT, peerARWND, ProtocolUtil.previousSequenceNumber(peerITSN), outboundCount);

            // Create the cookie in the parameter
            SCTPStateCookieChunkParameter sctpStateCookieForInitAck = new SCTPStateCookieChunkParameter(sctpAssStateForCookie.getNewCookie());

            // Create an init ack chunk with the cookie.
            SCTPInitAckChunk sctpInitAckChunk = new SCTPInitAckChunk(myVT, _associationState.getARWND(), outboundCount, _associationState.getInboundChannels().getCount(), myVT, sctpStateCookieForInitAck, null, null, null);

            synchronized (_sendLock)
            {
                // Attach it to the outbound queue
                _sendControlChunkQueue.enqueue(sctpInitAckChunk);

                AppLog.debug3("SCTP: Responding with INIT_ACK. Remaining in CLOSED state.");

                _sendLock.pulse();
            }
        }
    }

    /**
     * Sends a message on an SCTP stream.
     *
     * @param message The message to send.
     * @throws Exception If the payload is null.
     */
    public void sendData(SendSCTPArgs message) throws Exception
    {
        if (message.getMessage() == null || message.getMessage().getPayload() == null)
        {
            throw new Exception("SCTP payload cannot be null.");
        }

        byte[] payloadData = message.getMessage().getPayload();
        boolean unordered = message.getMessage().getUnordered();
        int streamIdentifier = message.getChannelIndex();
        long payloadProtocolIdentifier = message.getMessage().getPayloadType();

        // In the ESTABLISHED state the data is queued for sending; otherwise the failure is reported to the user.
        synchronized (_sendLock)
        {
            if (_associationState.getState() == 4)
            {
                boolean firstSegment = true;
                boolean lastSegment = false;
                ByteCollection payloadBytes = new ByteCollection(payloadData);
                int segmentSize, pointSinceStart= 0;

                // Splits the payload into chunks of 950 bytes as a maximum, so that a DATA chunk fits in a packet.
                segmentSize = RandomUtil.min(payloadBytes.getCount(), 950);

                while(lastSegment == false)
                {
                    if (segmentSize == payloadBytes.getCount() - pointSinceStart)
                    {
                        lastSegment = true;
                    }

                    // Create the tempDataSubSegment associated with this message chunk
                    SCTPDataChunk tempDataSubSegment = new SCTPDataChunk(unordered, firstSegment, lastSegment, _associationState.getNextTSNToSend(), streamIdentifier,
                        _associationState.getOutboundChannels().getChannel(streamIdentifier).getNextSSN(), payloadProtocolIdentifier, payloadBytes.getRange(pointSinceStart, segmentSize));

                    // Associate the user callback handler with the chunk.
                    tempDataSubSegment.setSendArgs(message);
                    tempDataSubSegment.setAcked(false);

                    // Enqueue the DataChunk.
                    _sendDATAQueue.add(tempDataSubSegment);
                    pointSinceStart += segmentSize;

                    // Making sure we're capping it at available data.
                    segmentSize = RandomUtil.min(payloadBytes.getCount() - pointSinceStart, 950);

                    // The first segment has now been outputted.
                    firstSegment = false;

                    // Advance the next TSN to transmit
                    _associationState.setNextTSNToSend(ProtocolUtil.nextSequenceNumber(_associationState.getNextTSNToSend()));
                }

                // The SSN changes once per message; unordered messages do not affect it.
                if (unordered == false)
                {
                    _associationState.getOutboundChannels().getChannel(streamIdentifier).setNextSSN(ProtocolUtil.nextChannelId(_associationState.getOutboundChannels().getChannel(streamIdentifier).getNextSSN()));
                }

                // Set new Data available to initiate possible packet transfer.
                _newDATAAvailable = true;

                _sendLock.pulse();
            }
            else
            {
                message.raiseFailure(null, null, new Exception("SCTP: Communication is only allowed in Established state"));

                _sendLock.pulse();
            }
        }
    }

    /**Sends SCTP Packet
     * @param sctpPacket Packet to send.
     * @throws Exception If the socket is closed while no shutdown was initiated.
     * @return The result of sending the encrypted packet, or -1 if there is no encryptor or the packet could not be encrypted. */
    private int sendSCTP(SCTPPacket sctpPacket) throws Exception
    {
        ICEComponent comp = this.getComponent();

        if (comp.getEncryptor() != null)
        {
            byte[] data = comp.getEncryptor().encryptSCTP(sctpPacket);

            if (data == null)
            {
                return -1;
            }
            else
            {
                int si = comp.sendRaw(data);

                if (si == -1 && _shutdownInitated == false)
                {
                    throw new Exception("Socket closed.");
                }
                else
                {
                    return si;
                }
            }
        }

        return -1;
    }

    // Entering the established state by affecting our association state.
    private void setAssociationEstablished()
    {
        AppLog.debug3("SCTP: Moving into the ESTABLISHED state.");

        // Entering established state.
        _associationState.setState(4);

        // Raises the successful establishment of the association.
        if (_associationState.getOnAssociationInitiationSuccess() != null)
        {
            _associationState.getOnAssociationInitiationSuccess().invoke();
        }
    }

    /**Sets the component to bind to the SCTP manager.
     *
     * @param component The component to attach.
     */
    public void setComponent(ICEComponent component)
    {
        _component = component;
    }

    void setOnSCTPMessage(DoubleAction<SCTPMessage, Integer> value) {
        _onSCTPMessage = value;
    }

    /**
     * Closes the SCTP association after a failure and raises the failure callback.
     */
    private void setToClosedOnFailure()
    {
        AppLog.debug3("SCTP: Failure occurred. Proceeding to Close the SCTP Association.");

        close();

        _associationState.resetAssociationState();

        // raising connection failure using the user-specified Handler.
        if (_associationState.getOnAssociationInitiationFailure() != null)
        {
            _associationState.getOnAssociationInitiationFailure().invoke();
        }
    }

    /**
     * Translates an index of the received-chunk array into a TSN, wrapping around after 4,294,967,295.
     * @param curIndex The array index.
     * @param wrapAround Whether the TSN range wraps around.
     * @param earliestTSNAvailable The TSN at index 0.
     * @return The TSN at the index.
     */
    private boolean isWithinReceiveWindow(long tsn)
    {
        long distance = (tsn - _associationState.getGreatestCumulativeTSNReceived()) & 4294967295L;
        return distance <= _associationState.getARWND();
    }

    private long translateIndextoTSN(int curIndex, boolean wrapAround, long earliestTSNAvailable)
    {
        if (wrapAround == false)
        {
            return curIndex + earliestTSNAvailable;
        }
        else
        {
            if (curIndex + earliestTSNAvailable <= 4294967295L)
            {
                return curIndex + earliestTSNAvailable;
            }
            else
            {
                return curIndex + earliestTSNAvailable - 4294967295L - 1L;
            }
        }
    }
}
