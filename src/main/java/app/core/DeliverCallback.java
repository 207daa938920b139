/*
 * Adapts a transport's async completion into a callback that hands each DownloadResult back to
 * that transport's dispatchAsyncResult, logging rather than propagating anything thrown there.
 */
package app.core;

import android.util.Log;

import fm.SingleAction;

class DeliverCallback extends SingleAction<DownloadResult> {

	DeliverCallback(HttpTransportBase owner, HttpTransportBase transport) {
		this.owner = owner;
		this.transport = transport;
		
	}
		
	final HttpTransportBase transport;
	final HttpTransportBase owner;
	
	@Override
	public void invoke(DownloadResult arg) {
		deliver(arg); 
	}

	/**
	 * Any exception from dispatch or from the caller's callback is logged here.
	 */
	public void deliver(DownloadResult result) {
		
		try {
			transport.dispatchAsyncResult(result);
		} catch (Exception ex) {
			Log.e("DeliverCallback", "Failed to deliver download result", ex);
		
		}	
	}
}
