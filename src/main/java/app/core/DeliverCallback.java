package app.core;

import fm.SingleAction;

class DeliverCallback extends SingleAction<DownloadResult> {

	DeliverCallback(HttpTransport2 owner, HttpTransport2 transport) {
		this.owner = owner;
		this.transport = transport;
		
	}
		
	final HttpTransport2 transport;
	final HttpTransport2 owner;
	
	@Override
	public void invoke(DownloadResult arg) {
		deliver(arg); 
	}

	/**
	 * Any exception from dispatch or from the caller's callback is swallowed here.
	 */
	public void deliver(DownloadResult result) {
		
		try {
			transport.dispatchAsyncResult(result);
		} catch (Exception ex) {
		
		}	
	}
}
