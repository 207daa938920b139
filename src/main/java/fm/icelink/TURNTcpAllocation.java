/*
 * Runs a TURN allocation over either a real TcpSocket or a VirtualTcpSocket, and uses the real one
 * whenever it is set. startAccepting starts an accept loop only once. accept issues an async
 * accept with a TcpAcceptArgs that is built once and reused, and whose callbacks lead to
 * acceptSuccess, acceptFailure and acceptComplete. acceptComplete starts the next accept while the
 * socket is open and the allocation has not expired. Each accepted socket goes to the onAccept
 * callback inside a TURNSocketAcceptedArgs.
 */
package fm.icelink;

import fm.SingleAction;
import fm.TcpAcceptArgs;
import fm.TcpAcceptCompleteArgs;
import fm.TcpAcceptFailureArgs;
import fm.TcpAcceptSuccessArgs;
import fm.TcpConnectArgs;
import fm.TcpSocket;

import app.core.AppLog;
import app.core.StringUtils;
import app.core.VirtualTcpAcceptSockets;

/**
 * TURN TCP allocation.
 *
 */
class TURNTcpAllocation extends TURNAllocation
{

	// members	
	private TcpSocket _socket;
	private VirtualTcpSocket _virtualSocket;
	private SingleAction<TURNSocketAcceptedArgs> _onAccept;

	private Object _acceptingLock = new Object();
	private boolean _accepting = false;
	private TcpAcceptArgs _acceptArgs = null;
	private SingleAction<TcpAcceptSuccessArgs> _acceptSuccessEvent;
	private SingleAction<TcpAcceptFailureArgs> _acceptFailureEvent;
	private SingleAction<TcpAcceptCompleteArgs> _acceptCompleteEvent;

	// properties
	public TcpSocket getSocket() {
		return _socket;
	}

	private void setSocket(TcpSocket value) {
		_socket = value;
	}

	public VirtualTcpSocket getVirtualSocket() {
		return _virtualSocket;
	}

	private void setVirtualSocket(VirtualTcpSocket value) {
		_virtualSocket = value;
	}

	public boolean getIsClosed() {
		// The allocation counts as closed when whichever socket is present reports that it is
		// closed.
		return (getSocket() != null && getSocket().isClosed()) || (getVirtualSocket() != null && getVirtualSocket().getIsClosed());
	}

	@Override
	public String getLocalIPAddress() {
		// The real socket wins when both are set, and the constructor ensures that at least one is
		// non-null.
		return (getSocket() != null) ? getSocket().getLocalAddress() : getVirtualSocket().getLocalIPAddress();
	}

	@Override
	public int getLocalPort() {
		return (getSocket() != null) ? getSocket().getLocalPort() : getVirtualSocket().getLocalPort();
	}

	// constructors
	public TURNTcpAllocation(byte[] transactionId, TcpSocket socket, VirtualTcpSocket virtualSocket, TransportAddress serverAddress, String username, String realm, int timeToExpirySeconds, SingleAction<TURNSocketAcceptedArgs> onAccept, SingleAction<TransportAddress> onError) throws Exception {
		// Call base constructor.
		super(transactionId, null, serverAddress, username, realm, timeToExpirySeconds, onError);

		// Validate socket.
		if (socket == null && virtualSocket == null) {
			// Only one socket is required; if both are supplied, every member uses the real
			// socket.
			throw new Exception("socket cannot be null");
		}

		// Validate onAccept.
		if (onAccept == null) {
			throw new Exception("onAccept cannot be null");
		}

		setSocket(socket);
		setVirtualSocket(virtualSocket);

		_onAccept = onAccept;

		// The anonymous callbacks call back into private methods through this reference and
		// discard their exceptions, so a failing handler never throws back into the socket's
		// completion path.
		final TURNTcpAllocation allocation = this;
		_acceptSuccessEvent = new SingleAction<TcpAcceptSuccessArgs>() { public void invoke(TcpAcceptSuccessArgs e)
		{
			try {
				allocation.acceptSuccess(e);
			} catch (Exception ex){
				// Do nothing.
			}
		}};
		_acceptFailureEvent = new SingleAction<TcpAcceptFailureArgs>() { public void invoke(TcpAcceptFailureArgs e)
		{
			try {
				allocation.acceptFailure(e);
			} catch (Exception ex){
				// Do nothing.
			}
		}};
		_acceptCompleteEvent = new SingleAction<TcpAcceptCompleteArgs>() { public void invoke(TcpAcceptCompleteArgs e)
		{
			try {
				allocation.acceptComplete(e);
			} catch (Exception ex){
				// Do nothing.
			}
		}};
	}

	// methods
	public void connect(TcpConnectArgs args) {
		// Only the real socket is used here, so this needs a non-null TcpSocket from the
		// constructor.
		getSocket().connectAsync(args);
	}

	@Override
	public void close() {
		// Errors during close are ignored.
		try {
			if (getSocket() != null) {
				getSocket().close();
			} else {
				getVirtualSocket().close();
			}
		} catch (Exception e) {
			// Do nothing.
		}
	}

	public void startAccepting() {
		// The flag is checked and set under the lock, so concurrent callers start at most one
		// loop. Nothing shown resets the flag, so any later call returns without doing anything.
		synchronized (_acceptingLock) {
			if (_accepting) {
				return;
			}
			_accepting = true;
		}
		doAccept();
	}

	// private methods
	private void doAccept() {
		if (!getIsClosed()) {
			accept();
		}
	}

	private void accept() {
		try {
			// One args object holds the three callbacks and is reused for every accept in the
			// loop.
			if (_acceptArgs == null) {
				TcpAcceptArgs acceptArgs = new TcpAcceptArgs(null);
				acceptArgs.setSuccessAction(_acceptSuccessEvent);
				acceptArgs.setFailureAction(_acceptFailureEvent);
				acceptArgs.setCompleteAction(_acceptCompleteEvent);
				_acceptArgs = acceptArgs;
			}
			if (getSocket() != null) {
				getSocket().acceptAsync(_acceptArgs);
			} else {
				getVirtualSocket().acceptAsync(_acceptArgs);
			}
		} catch (Exception e) {
			// A synchronous failure closes the active socket, and the closed check in doAccept and
			// acceptComplete then stops the loop.
			if (AppLog.isDebugEnabled()) {
				AppLog.debug3(StringUtils.format("Could not accept on allocation socket. {0}", (Object) e.getMessage()));
			}
			if (getSocket() != null) {
				getSocket().close();
			} else {
				getVirtualSocket().close();
			}
		}
	}

	private void acceptComplete(TcpAcceptCompleteArgs args) {
		// This is what keeps the loop running: it re-arms after every completion, whatever the
		// outcome, until the socket closes or the allocation expires.
		if (!getIsClosed() && !super.getIsExpired()) {
			doAccept();
		}
	}

	/**
	 * Any retry is left to acceptComplete.
	 */
	private void acceptFailure(TcpAcceptFailureArgs args) {
		// Do nothing.
	}

	private void acceptSuccess(TcpAcceptSuccessArgs args) {
		try {
			// The virtual accept socket is taken from the same args as the real one. Errors from
			// onAccept are swallowed so they cannot break the accept loop.
			_onAccept.invoke(new TURNSocketAcceptedArgs(this, args.getAcceptSocket(), VirtualTcpAcceptSockets.getVirtualAcceptSocket(args)));
		} catch (Exception ex){
			// Do nothing.
		}
	}

}
