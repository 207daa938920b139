/*
 * Exchanges STUN traffic over one TCP connection, which is either a TcpSocket or a
 * VirtualTcpSocket; the real socket is used whenever it is set. startListening starts a receive
 * loop in which each completed receive calls listen again while the socket stays open. Each buffer
 * received may be unwrapped from a TURN indication and is then matched by Base64 transaction ID
 * against pending requests, routed to the request callback, or handed on as plain data. Outgoing
 * data, requests and responses pass a gate callback, are wrapped in a Send indication when a relay
 * is given, and are written to the socket, with requests registered in the shared pending map
 * under _transactionsLock first. The on* callbacks are invoked without null checks, so they must
 * be set before listening or sending.
 */
package fm.icelink;

import fm.Action3;
import fm.BooleanHolder;
import fm.Function3;
import fm.Holder;
import fm.SingleAction;
import fm.SingleFunction;
import fm.TcpReceiveArgs;
import fm.TcpReceiveCompleteArgs;
import fm.TcpReceiveFailureArgs;
import fm.TcpReceiveSuccessArgs;
import fm.TcpSendArgs;
import fm.TcpSendFailureArgs;
import fm.TcpSendSuccessArgs;
import fm.TcpSocket;

import java.util.HashMap;

import app.core.AppLog;
import app.core.ArrayUtil;
import app.core.Base64Codec;
import app.core.StunIndicationMessage;
import app.core.IntegerFormatter;
import app.core.MapUtil;
import app.core.StringUtils;

/*
* Handles reading and writing STUN messages over TCP.
*/
class ICETcpMessageBroker extends ICEMessageBroker
{
	/**
	 * Receives the payload, the source address and whether it came through a TURN relay, for each
	 * received buffer from which postProcess yields no STUN message.
	 */
	private Action3<byte[], TransportAddress, Boolean> _onData;
	
	/**
	 * Receives STUN binding requests whose transaction ID matches no pending request; other
	 * unmatched STUN messages are dropped.
	 */
	private Action3<STUNMessage, TransportAddress, Boolean> _onRequest;
	
	/**
	 * Gate for sendData, given the payload, the destination and the relay; returning false makes
	 * sendData return -1 without writing.
	 */
	private Function3<byte[], TransportAddress, TransportAddress, Boolean> _onSendData;
	
	/**
	 * Gate for sendRequest, consulted after the request's own before-send hook; false fails the
	 * request with stopped set to true, then raises complete.
	 */
	private SingleFunction<ICESendRequestArgs, Boolean> _onSendRequest;
	
	/**
	 * Gate for sendResponse; false makes sendResponse return without writing and without raising
	 * any response callbacks.
	 */
	private SingleFunction<ICESendResponseArgs, Boolean> _onSendResponse;
	
	/**
	 * Stored by the constructor; nothing else in this class reads it.
	 */
	private StreamProtocol _protocol;
	
	/**
	 * Every read, write and close goes to this socket when it is non-null, and to _virtualSocket
	 * otherwise.
	 */
	private TcpSocket _socket;
	
	private VirtualTcpSocket _virtualSocket;
	
	/**
	 * Outstanding requests keyed by the Base64 form of their transaction ID; sendRequest adds
	 * them, and a matching receive or cleanup removes them. Every access goes through
	 * _transactionsLock.
	 */
	private HashMap<String, ICESendRequestArgs> _pendingTransactions = new HashMap<String, ICESendRequestArgs>();
	private Object _transactionsLock = new Object();
	
	/**
	 * Set once under _listeningLock and never reset, so repeated startListening calls start only
	 * one receive loop, even after the socket has closed.
	 */
	private boolean _listening = false;
	private Object _listeningLock = new Object();

	/**
	 * Built on the first listen and reused for every later receive, so the three listen callbacks
	 * are attached once.
	 */
	private TcpReceiveArgs _listenArgs = null;
	
	/**
	 * Removes the request's pending entry if it is present; every success and failure path through
	 * raiseSendRequest* calls it, so a late reply to a finished request finds no match.
	 */
	private void cleanup(STUNMessage request)
	{
		String transId = Base64Codec.encode(request.getTransactionId());
					
		synchronized (_transactionsLock)
		{
			if (_pendingTransactions.containsKey(transId))
			{
				MapUtil.remove(_pendingTransactions, transId);
			}
		}
	}
	
	/**
	 * Ends the receive loop: once the active socket reports closed, no further receive is posted.
	 */
	private void doListen()
	{
		if (!getIsClosed())
		{
			listen();
		}		
	}
	
	/**
	 * True if the real socket exists and is closed, or the virtual socket exists and reports
	 * closed.
	 */
	public boolean getIsClosed()
	{
		return (getSocket() != null && getSocket().isClosed()) ||
			(getVirtualSocket() != null && getVirtualSocket().getIsClosed());
	}
	
	Action3<byte[], TransportAddress, Boolean> getOnData()
	{
		return _onData;
	}
	
	Action3<STUNMessage, TransportAddress, Boolean> getOnRequest()
	{
		return _onRequest;
	}
	
	Function3<byte[], TransportAddress, TransportAddress, Boolean> getOnSendData()
	{
		return _onSendData;
	}
	
	SingleFunction<ICESendRequestArgs, Boolean> getOnSendRequest()
	{
		return _onSendRequest;
	}
	
	SingleFunction<ICESendResponseArgs, Boolean> getOnSendResponse()
	{
		return _onSendResponse;
	}
	
	StreamProtocol getProtocol()
	{
		return _protocol;
	}
	
	public TcpSocket getSocket()
	{
		return _socket;
	}
	
	public VirtualTcpSocket getVirtualSocket()
	{
		return _virtualSocket;
	}
	
	/**
	* Initializes a new instance of the {@link ICETcpMessageBroker} class.
	* @param socket The socket to use.
	* @param virtualSocket The virtual socket to use.
	* @param protocol The underlying protocol.
	*/
	public ICETcpMessageBroker(TcpSocket socket, VirtualTcpSocket virtualSocket, StreamProtocol protocol) throws Exception
	{
		//preconditions
		if (socket == null && virtualSocket == null)
		{
			// Thrown only when both sockets are null; either one alone is enough.
			throw  new Exception("socket cannot be null.");
		}
		
		//logic
		setProtocol(protocol);
		// When both sockets are given, the real one wins in every later operation and the virtual
		// one goes unused.
		setSocket(socket);
		setVirtualSocket(virtualSocket);
	}
	
	/**
	 * Posts one asynchronous receive; its complete callback calls doListen to post the next one.
	 * If posting throws, the active socket is closed, and doListen then stops the loop because
	 * getIsClosed turns true.
	 */
	private void listen()
	{
		try
		{
			if (_listenArgs == null)
			{
				_listenArgs = new TcpReceiveArgs(null);
				_listenArgs.setSuccessAction(_listenReceiveSuccessEvent);
				_listenArgs.setFailureAction(_listenReceiveFailureEvent);
				_listenArgs.setCompleteAction(_listenReceiveCompleteEvent);
			}
			
			if (getSocket() != null)
			{
				getSocket().receiveAsync(_listenArgs);
			}
			else
			{
				getVirtualSocket().receiveAsync(_listenArgs);
			}
		}
		catch (Exception ex1)
		{
			if (AppLog.isDebugEnabled())
			{
				AppLog.debug(StringUtils.format("Could not receive on socket. {0}", ex1.getMessage()));
			}
			
			if (getSocket() != null)
			{
				getSocket().close();
			}
			else
			{
				getVirtualSocket().close();
			}
		}
	}
	
	/**
	 * Re-arms the receive so that reading continues after each completed receive.
	 */
	private void listenReceiveComplete(TcpReceiveCompleteArgs args)
	{
		doListen();
	}
	
	/**
	 * Failures are not acted on here; whether reading continues depends on the complete callback
	 * alone.
	 */
	private void listenReceiveFailure(TcpReceiveFailureArgs args)
	{
		//ignore
	}
	
	/**
	 * Classifies one received buffer. Non-STUN data goes to onData; a STUN message with a pending
	 * transaction ID resolves that request; an unmatched binding request goes to onRequest.
	 */
	private void listenReceiveSuccess(TcpReceiveSuccessArgs args)
	{		
		//logic
		byte[] data = args.getData();
		// The source is always the connected peer of the active socket; postProcess may replace it
		// with the relayed peer.
		TransportAddress remoteUri = new TransportAddress((getSocket() != null) ? getSocket().getRemoteIPAddress() : getVirtualSocket().getRemoteIPAddress(), (getSocket() != null) ? getSocket().getRemotePort() : getVirtualSocket().getRemotePort());
		
		Holder<byte[]> dataHolder = new Holder<byte[]>(data);
		Holder<TransportAddress> remoteUriHolder = new Holder<TransportAddress>(remoteUri);
		BooleanHolder isTurnHolder = new BooleanHolder(false);
		
		// postProcess returns the parsed message and writes the effective payload, source and TURN
		// flag into the three holders, which are read back just below.
		STUNMessage message = postProcess(data, remoteUri, dataHolder, remoteUriHolder, isTurnHolder);
		data = dataHolder.getValue();
		remoteUri = remoteUriHolder.getValue();
		boolean isTurn = isTurnHolder.getValue();
		
		//If the message is null, then the packet isn't a STUN message.
		if (message == null)
		{
			getOnData().invoke(data, remoteUri, isTurn);
		}
		else
		{
			String transId = Base64Codec.encode(message.getTransactionId());
			
			ICESendRequestArgs sendRequestArgs;
			
			synchronized (_transactionsLock)
			{
				Holder<ICESendRequestArgs> sendRequestArgsHolder = new Holder<ICESendRequestArgs>(null);
				// Removing and reading the entry in one locked step lets only one receive claim a
				// transaction; a second reply with the same ID then finds nothing and is dropped
				// unless it is a binding request.
				boolean sendRequestArgsExists = MapUtil.removeInto(_pendingTransactions, transId, sendRequestArgsHolder);
				sendRequestArgs = sendRequestArgsHolder.getValue();
				if (!sendRequestArgsExists)
				{
					sendRequestArgs = null;
				}
			}
			
			if (sendRequestArgs == null)
			{
				if (message instanceof STUNBindingRequest)
				{
					getOnRequest().invoke(message, remoteUri, isTurn);
				}
			}
			else
			{
				// raiseSendRequestSuccess validates the reply and reports failure instead when
				// validation fails; complete is raised in either case.
				raiseSendRequestSuccess(sendRequestArgs, message, remoteUri);
				raiseSendRequestComplete(sendRequestArgs);
			}
		}
	}
	
	/**
	 * Parses the buffer, and for an indication takes the inner data attribute as the payload, the
	 * XOR peer address as the source and sets isTurn, then parses that inner payload. Any
	 * exception falls through to reset the holders to the original buffer, address and false, and
	 * the outer parse result is returned: null if the first parse threw, or the indication itself
	 * if the inner parse threw.
	 */
	private STUNMessage postProcess(byte[] data, TransportAddress remoteUri, Holder<byte[]> dataHolder, Holder<TransportAddress> remoteUriHolder, BooleanHolder isTurnHolder)
	{
		STUNMessage message = null;
		
		try
		{
			message = STUNMessage.parseBytes(data);
			if (message instanceof StunIndicationMessage)
			{
				STUNDataAttribute dataAttribute = message.getData();
				STUNXorPeerAddressAttribute xpaAttribute = message.getXorPeerAddress();
				dataHolder.setValue(dataAttribute.getData());
				TransportAddress xorTransportAddress = new TransportAddress(xpaAttribute.getIPAddress(), xpaAttribute.getPort());
				remoteUriHolder.setValue(xorTransportAddress);
				isTurnHolder.setValue(true);
				return STUNMessage.parseBytes(dataHolder.getValue());
			}
		}
		catch (Exception ex)
		{
			//eat exception
		}
		
		// Reached for non-indication messages and after any exception, so callers never see a
		// half-updated set of holders.
		dataHolder.setValue(data);
		remoteUriHolder.setValue(remoteUri);
		isTurnHolder.setValue(false);
		return message;
	}
	
	/**
	 * With a relay, wraps the payload in a Send indication that names the real destination in its
	 * XOR peer attribute, and sends it toward the relay; without one, both values pass through.
	 * The socket write itself uses only the resulting bytes, because the TCP connection is already
	 * bound to its peer.
	 */
	private void preProcess(byte[] data, TransportAddress remoteUri, TransportAddress relayUri, Holder<byte[]> dataHolder, Holder<TransportAddress> remoteUriHolder)
	{
		if (relayUri != null)
		{
			//Create a STUN indication message.
			STUNSendIndication indication = new STUNSendIndication();
			// The XOR encoding of the peer address depends on a transaction ID, so the
			// indication's own ID is passed in.
			indication.setXorPeerAddress(new STUNXorPeerAddressAttribute(remoteUri.getIPAddress(), remoteUri.getPort(), indication.getTransactionId()));
			indication.setData(new STUNDataAttribute(data));
			dataHolder.setValue(indication.getBytes());
			remoteUriHolder.setValue(relayUri);
		}
		else
		{
			dataHolder.setValue(data);
			remoteUriHolder.setValue(remoteUri);
		}
	}
	
	/**
	 * Returns false only when a before-send hook exists and sets cancel; sendRequest then returns
	 * silently, raising neither failure nor complete.
	 */
	private boolean raiseSendRequestBeforeSend(ICESendRequestArgs sendRequestArgs)
	{
		if (sendRequestArgs.getOnBeforeSend() != null)
		{
			ICESendRequestBeforeSendArgs args = new ICESendRequestBeforeSendArgs();
			args.setMessageBroker(this);
			args.setRequest(sendRequestArgs.getRequest());
			args.setAddress(sendRequestArgs.getAddress());
			args.setAttempt(sendRequestArgs.getAttempt());
			args.setTurnRelay(sendRequestArgs.getTurnRelay());
			args.setDynamicProperties(sendRequestArgs.getDynamicProperties());
			args.setCancel(false);
	
			sendRequestArgs.getOnBeforeSend().invoke(args);
	
			return !args.getCancel();
		}
		
		return true;
	}
	
	/**
	 * Raised after both success and failure, so a listener can release per-request state here.
	 */
	private void raiseSendRequestComplete(ICESendRequestArgs sendRequestArgs)
	{
		if (sendRequestArgs.getOnComplete() != null)
		{
			ICESendRequestCompleteArgs args = new ICESendRequestCompleteArgs();
			args.setMessageBroker(this);
			args.setRequest(sendRequestArgs.getRequest());
			args.setAddress(sendRequestArgs.getAddress());
			args.setAttempt(sendRequestArgs.getAttempt());
			args.setMaxAttempts(sendRequestArgs.getMaxAttempts());
			args.setTurnRelay(sendRequestArgs.getTurnRelay());
			args.setDynamicProperties(sendRequestArgs.getDynamicProperties());

			sendRequestArgs.getOnComplete().invoke(args);
		}
	}
	
	/**
	 * Cleanup runs before the hook so the request can no longer match a reply; stopped is true
	 * only when the sendRequest gate refused the request.
	 */
	private void raiseSendRequestFailure(ICESendRequestArgs sendRequestArgs, Exception ex, boolean stopped)
	{
		cleanup(sendRequestArgs.getRequest());

		if (sendRequestArgs.getOnFailure() != null)
		{
			ICESendRequestFailureArgs args = new ICESendRequestFailureArgs();
			args.setMessageBroker(this);
			args.setRequest(sendRequestArgs.getRequest());
			args.setAddress(sendRequestArgs.getAddress());
			args.setAttempt(sendRequestArgs.getAttempt());
			args.setMaxAttempts(sendRequestArgs.getMaxAttempts());
			args.setTurnRelay(sendRequestArgs.getTurnRelay());
			args.setDynamicProperties(sendRequestArgs.getDynamicProperties());
			args.setException(ex);
			args.setStopped(stopped);

			sendRequestArgs.getOnFailure().invoke(args);
		}

	}
	
	/**
	 * Success is reported only if validateResponse returns null; otherwise the same request is
	 * routed to failure with stopped set to false.
	 */
	private void raiseSendRequestSuccess(ICESendRequestArgs sendRequestArgs, STUNMessage response, TransportAddress remoteAddress)
	{
		Exception ex = validateResponse(sendRequestArgs, response, remoteAddress);
		if (ex == null)
		{
			cleanup(sendRequestArgs.getRequest());
		
			if (sendRequestArgs.getOnSuccess() != null)
			{
				ICESendRequestSuccessArgs args = new ICESendRequestSuccessArgs();
				args.setMessageBroker(this);
				args.setRequest(sendRequestArgs.getRequest());
				args.setAddress(sendRequestArgs.getAddress());
				args.setAttempt(sendRequestArgs.getAttempt());
				args.setMaxAttempts(sendRequestArgs.getMaxAttempts());
				args.setTurnRelay(sendRequestArgs.getTurnRelay());
				args.setDynamicProperties(sendRequestArgs.getDynamicProperties());
				args.setResponse(response);
				args.setRemoteAddress(remoteAddress);

				sendRequestArgs.getOnSuccess().invoke(args);
			}
		}
		else
		{
			raiseSendRequestFailure(sendRequestArgs, ex, false);
		}
	}
	
	/**
	 * Unlike the request argument objects, the response ones carry no message broker reference.
	 */
	private void raiseSendResponseComplete(ICESendResponseArgs sendResponseArgs)
	{
		if (sendResponseArgs.getOnComplete() != null)
		{
         ICESendResponseCompleteArgs args = new ICESendResponseCompleteArgs();
			args.setResponse(sendResponseArgs.getResponse());
			args.setAddress(sendResponseArgs.getAddress());
			args.setTurnRelay(sendResponseArgs.getTurnRelay());
			args.setDynamicProperties(sendResponseArgs.getDynamicProperties());

			sendResponseArgs.getOnComplete().invoke(args);
		}

	}
	
	private void raiseSendResponseFailure(ICESendResponseArgs sendResponseArgs, Exception ex)
	{
		if (sendResponseArgs.getOnFailure() != null)
		{
			ICESendResponseFailureArgs args = new ICESendResponseFailureArgs();
			args.setResponse(sendResponseArgs.getResponse());
			args.setAddress(sendResponseArgs.getAddress());
			args.setTurnRelay(sendResponseArgs.getTurnRelay());
			args.setDynamicProperties(sendResponseArgs.getDynamicProperties());
			args.setException(ex);
	
			sendResponseArgs.getOnFailure().invoke(args);
		}

	}
	
	private void raiseSendResponseSuccess(ICESendResponseArgs sendResponseArgs)
	{
		if (sendResponseArgs.getOnSuccess() != null)
		{

			ICESendResponseSuccessArgs args = new ICESendResponseSuccessArgs();
			args.setResponse(sendResponseArgs.getResponse());
			args.setAddress(sendResponseArgs.getAddress());
			args.setTurnRelay(sendResponseArgs.getTurnRelay());
			args.setDynamicProperties(sendResponseArgs.getDynamicProperties());

			sendResponseArgs.getOnSuccess().invoke(args);
		}
	}
	
	/**
	* Write to the socket synchronously.
	* @param data The data to write.
	* @param remoteUri The remote URI.
	* @param turnUri The TURN URI to act as a relay, if applicable.
	* @return The number of bytes sent.
	* @throws Exception 
	*/
	public int sendData(byte[] data, TransportAddress remoteUri, TransportAddress turnUri) throws Exception
	{
		//preconditions
		if (data == null)
		{
			throw new Exception("buffer cannot be null.");
		}
		if (remoteUri == null)
		{
			throw new Exception("address cannot be null.");
		}
		
		// The gate runs before the closed check, so it sees every call, including those made while
		// the socket is closed.
		if (getOnSendData().invoke(data, remoteUri, turnUri))
		{
			//Can't send anything if socket is closed.
			if (getIsClosed())
			{
				// -1 is the shared result for gate refusal, a closed socket and a write error.
				return -1;
			}
			
			try
			{
				Holder<byte[]> dataHolder = new Holder<byte[]>(data);
				Holder<TransportAddress> remoteUriHolder = new Holder<TransportAddress>(remoteUri);
				preProcess(data, remoteUri, turnUri, dataHolder, remoteUriHolder);
				data = dataHolder.getValue();
				remoteUri = remoteUriHolder.getValue();
		
				if (getSocket() != null)
				{
					getSocket().send(data);
				}
				else
				{
					getVirtualSocket().send(data);
				}
				
				// The count covers the bytes actually written, so with a relay a 20-byte payload
				// reports the larger length of the Send indication that wraps it.
				return ArrayUtil.lengthOf(data);
			}
			catch (Exception ex1)
			{
				if (AppLog.isDebugEnabled())
				{
					AppLog.debug("Could not send on socket.", ex1);
				}
				
				// A failed write closes the active socket, which also stops the receive loop at
				// its next completion.
				if (getSocket() != null)
				{
					getSocket().close();
				}
				else
				{
					getVirtualSocket().close();
				}
		
				return -1;
			}
		}
		
		return -1;
	}
	
	/**
	* Write the request to the socket asynchronously.
	* @param sendRequestArgs The request to send.
	* @throws Exception 
	*/
	public void sendRequest(ICESendRequestArgs sendRequestArgs) throws Exception
	{
		if (sendRequestArgs == null)
		{
			// Thrown directly rather than reported through callbacks, since there is no args
			// object to report to.
			throw new Exception("sendRequestArgs cannot be null.");
		}
		
		if (raiseSendRequestBeforeSend(sendRequestArgs))
		{
			if (getOnSendRequest().invoke(sendRequestArgs))
			{
				try
				{
					// Raised inside the try so that a closed socket ends as failure plus complete,
					// not as an exception to the caller.
					if (getIsClosed())
					{
						throw new Exception("Socket closed.");
					}
					
					String transId = Base64Codec.encode(sendRequestArgs.getRequest().getTransactionId());
					synchronized (_transactionsLock)
					{
						// Registered before the write so that a reply arriving quickly can already
						// be matched in listenReceiveSuccess.
						MapUtil.ensureMap(_pendingTransactions).put(transId, sendRequestArgs);
					}
			
					byte[] data = sendRequestArgs.getRequest().getBytes();
					TransportAddress remoteUri = sendRequestArgs.getAddress();
			
					Holder<byte[]> dataHolder = new Holder<byte[]>(data);
					Holder<TransportAddress> remoteUriHolder = new Holder<TransportAddress>(remoteUri);
					preProcess(data, remoteUri, sendRequestArgs.getTurnRelay(), dataHolder, remoteUriHolder);
					data = dataHolder.getValue();
					remoteUri = remoteUriHolder.getValue();
			
					if (getSocket() != null)
					{
						// Only a failure action is attached; a successful write raises nothing,
						// and the request resolves when its reply arrives or when the write fails.
						TcpSendArgs sendArgs = new TcpSendArgs(data, sendRequestArgs);						
						sendArgs.setFailureAction(new SingleAction<TcpSendFailureArgs>() { public void invoke(TcpSendFailureArgs args) { try { sendRequestFailure(args); } catch (Exception ex) {} } });
						getSocket().sendAsync(sendArgs);
					}
					else
					{
						TcpSendArgs sendArgs = new TcpSendArgs(data, sendRequestArgs);						
						sendArgs.setFailureAction(new SingleAction<TcpSendFailureArgs>() { public void invoke(TcpSendFailureArgs args) { try { sendRequestFailure(args); } catch (Exception ex) {} } });
						getVirtualSocket().sendAsync(sendArgs);
					}
				}
				catch (Exception ex1)
				{
					// Wraps the cause so the message reads "Could not send request. " followed by
					// the original message, and keeps the original as the cause.
					raiseSendRequestFailure(sendRequestArgs, new Exception(StringUtils.format("Could not send request. {0}", ex1.getMessage()), ex1), false);
					raiseSendRequestComplete(sendRequestArgs);
				}
			}
			else
			{
				raiseSendRequestFailure(sendRequestArgs, new Exception("Request stopped before sending."), true);
				raiseSendRequestComplete(sendRequestArgs);
			}
		}
	}
	
	/**
	 * Runs when an asynchronous request write fails; the ICESendRequestArgs was passed as the
	 * TcpSendArgs state.
	 */
	private void sendRequestFailure(TcpSendFailureArgs args)
	{
		ICESendRequestArgs state = (ICESendRequestArgs)(ICESendRequestArgs)args.getState();
		Exception ex = args.getError();
		
		// A closed socket replaces the reported cause, so the failure reads "Could not send
		// request. Socket closed."
		if (getIsClosed())
		{
			ex = new Exception("Socket closed.");
		}
		
		raiseSendRequestFailure(state, new Exception(StringUtils.format("Could not send request. {0}", ex.getMessage()), ex), false);
		raiseSendRequestComplete(state);
	}
	
	/**
	* Write the response to the socket asynchronously.
	* @param sendResponseArgs The response to send.
	* @throws Exception 
	*/
	public void sendResponse(ICESendResponseArgs sendResponseArgs) throws Exception
	{
		if (sendResponseArgs == null)
		{
			throw new Exception("sendResponseArgs cannot be null.");
		}
		
		// Responses have no per-message before-send hook; this broker-level gate is the only check
		// before writing.
		if (getOnSendResponse().invoke(sendResponseArgs))
		{
			try
			{
				if (getIsClosed())
				{
					throw new Exception("Socket closed.");
				}
			
				byte[] data = sendResponseArgs.getResponse().getBytes();
				TransportAddress remoteUri = sendResponseArgs.getAddress();
			
				Holder<byte[]> dataHolder = new Holder<byte[]>(data);
				Holder<TransportAddress> remoteUriHolder = new Holder<TransportAddress>(remoteUri);
				preProcess(data, remoteUri, sendResponseArgs.getTurnRelay(), dataHolder, remoteUriHolder);
				data = dataHolder.getValue();
				remoteUri = remoteUriHolder.getValue();
			
				if (getSocket() != null)
				{
					TcpSendArgs sendArgs = new TcpSendArgs(data, sendResponseArgs);
					// A response counts as successful once the socket reports the write done; no
					// reply is awaited, so it never enters _pendingTransactions.
					sendArgs.setSuccessAction(new SingleAction<TcpSendSuccessArgs>() { public void invoke(TcpSendSuccessArgs args) { try { sendResponseSuccess(args); } catch (Exception ex) {} } });	
					sendArgs.setFailureAction(new SingleAction<TcpSendFailureArgs>() { public void invoke(TcpSendFailureArgs args) { try { sendResponseFailure(args); } catch (Exception ex) {} } });
					getSocket().sendAsync(sendArgs);
				}
				else
				{
					TcpSendArgs sendArgs = new TcpSendArgs(data, sendResponseArgs);
					sendArgs.setSuccessAction(new SingleAction<TcpSendSuccessArgs>() { public void invoke(TcpSendSuccessArgs args) { try { sendResponseSuccess(args); } catch (Exception ex) {} } });	
					sendArgs.setFailureAction(new SingleAction<TcpSendFailureArgs>() { public void invoke(TcpSendFailureArgs args) { try { sendResponseFailure(args); } catch (Exception ex) {} } });
					getVirtualSocket().sendAsync(sendArgs);
				}
			}
			catch (Exception ex1)
			{
				raiseSendResponseFailure(sendResponseArgs, new Exception(StringUtils.format("Could not send response. {0}", ex1.getMessage()), ex1));
				raiseSendResponseComplete(sendResponseArgs);
			}
		}
	}
	
	/**
	 * Mirrors sendRequestFailure for responses, preferring "Socket closed." as the cause when the
	 * socket has since closed.
	 */
	private void sendResponseFailure(TcpSendFailureArgs args)
	{
		ICESendResponseArgs state = (ICESendResponseArgs)(ICESendResponseArgs)args.getState();
		Exception ex = args.getError();
		
		if (getIsClosed())
		{
			ex = new Exception("Socket closed.");
		}
  
		raiseSendResponseFailure(state, new Exception(StringUtils.format("Could not end sending response. {0}", ex.getMessage()), ex));
		raiseSendResponseComplete(state);
	}
	
	/**
	 * Raises success and then complete for the response carried as the send state.
	 */
	private void sendResponseSuccess(TcpSendSuccessArgs args)
	{
		ICESendResponseArgs state = (ICESendResponseArgs)(ICESendResponseArgs)args.getState();
  
		raiseSendResponseSuccess(state);
		raiseSendResponseComplete(state);
	}
	
	void setOnData(Action3<byte[], TransportAddress, Boolean> value)
	{
		_onData = value;
	}
	
	void setOnRequest(Action3<STUNMessage, TransportAddress, Boolean> value)
	{
		_onRequest = value;
	}
	
	void setOnSendData(Function3<byte[], TransportAddress, TransportAddress, Boolean> value)
	{
		_onSendData = value;
	}
	
	void setOnSendRequest(SingleFunction<ICESendRequestArgs, Boolean> value)
	{
		_onSendRequest = value;
	}
	
	void setOnSendResponse(SingleFunction<ICESendResponseArgs, Boolean> value)
	{
		_onSendResponse = value;
	}

	private void setProtocol(StreamProtocol protocol)
	{
		_protocol = protocol;
	}
	
	private void setSocket(TcpSocket socket)
	{
		_socket = socket;
	}
	
	private void setVirtualSocket(VirtualTcpSocket socket)
	{
		_virtualSocket = socket;
	}
	
	/**
	 * The flag is checked and set under the lock, but doListen runs outside it so the first
	 * receive is posted without holding the lock.
	 */
	public void startListening()
	{
		synchronized (_listeningLock)
		{
			//return if already listening
			if (_listening)
			{
				return;
			}
			_listening = true;
		}
		
		doListen();
	}
	
	/**
	 * Returns null for an acceptable reply, otherwise the exception to report. A binding request
	 * answered by anything other than a binding response fails on type; the IDs must agree byte
	 * for byte over the request ID's length.
	 */
	private Exception validateResponse(ICESendRequestArgs sendRequestArgs, STUNMessage response, TransportAddress remoteAddress)
	{
		//check for invalid response type
		if (sendRequestArgs.getRequest() instanceof STUNBindingRequest && !(response instanceof STUNBindingResponse))
		{
			return new STUNInvalidResponseTypeException("Response type is invalid.");
		}

		//check for invalid transaction id
		for (int i = 0; i < ArrayUtil.lengthOf(sendRequestArgs.getRequest().getTransactionId()); i++)
		{
			if (sendRequestArgs.getRequest().getTransactionId()[i] != response.getTransactionId()[i])
			{
				return new STUNInvalidTransactionIdException("Response transaction ID does not match request transaction ID.");
			}
		}

		//check for an error code
		STUNMessageType type = response.getMessageType();
		// Null-safe equality against ErrorResponse; only error responses go on to the error-code
		// checks.
		if (type == null ? STUNMessageType.ErrorResponse == null : type.equals(STUNMessageType.ErrorResponse))
		{
			STUNErrorCodeAttribute error = response.getErrorCode();

			if (error == null)
			{
				return new STUNInvalidErrorCodeException("Error response received, but no error code was supplied.");
			}

			//raise standard exception
			Exception stdEx = STUNException.createException(error.getCode(), response);
			// createException maps known codes to specific exceptions; a code it returns null for
			// yields an unknown-error exception whose message and code field both carry that code.
			if (stdEx != null)
			{
				return stdEx;
			}

			//or unknown error
			return new STUNUnknownErrorCodeException(StringUtils.format("Server responded with an unknown error code ({0}).", IntegerFormatter.integerToString(error.getCode())), error.getCode());
		}

		//return result
		return null;
	}

	/**
	 * The three listen delegates are created in the instance initializer below, so they exist
	 * before the constructor body runs and are shared by every receive.
	 */
	private SingleAction<TcpReceiveSuccessArgs> _listenReceiveSuccessEvent;
	private SingleAction<TcpReceiveFailureArgs> _listenReceiveFailureEvent;
	private SingleAction<TcpReceiveCompleteArgs> _listenReceiveCompleteEvent;
	
	{
		// Each delegate swallows any exception thrown by its handler, so a failing callback does
		// not propagate into the socket's receive machinery.
		final ICETcpMessageBroker broker = this;
		
		_listenReceiveSuccessEvent = new SingleAction<TcpReceiveSuccessArgs>() { public void invoke(TcpReceiveSuccessArgs args) { try { broker.listenReceiveSuccess(args); } catch (Exception ex) {} } };
		_listenReceiveFailureEvent = new SingleAction<TcpReceiveFailureArgs>() { public void invoke(TcpReceiveFailureArgs args) { try { broker.listenReceiveFailure(args); } catch (Exception ex) {} } };
		_listenReceiveCompleteEvent = new SingleAction<TcpReceiveCompleteArgs>() { public void invoke(TcpReceiveCompleteArgs args) { try { broker.listenReceiveComplete(args); } catch (Exception ex) {} } };
	}
}
