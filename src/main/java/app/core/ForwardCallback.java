package app.core;

import fm.SingleAction;

/**
 * Passes a finished text transfer to dispatchAsyncResult. Exceptions are swallowed.
 */
class ForwardCallback extends SingleAction<DownloadResult> {

	ForwardCallback(HttpTransport2 owner, HttpTransport2 transport) {
		this.owner = owner;
		this.transport = transport;
	}

	final HttpTransport2 transport;
	final HttpTransport2 owner;

	@Override
	public void invoke(DownloadResult arg) {
		forward(arg);
	}

	public void forward(DownloadResult result) {
		try {
			transport.dispatchAsyncResult(result);
		} catch (Exception ex) {
		}
	}
}
