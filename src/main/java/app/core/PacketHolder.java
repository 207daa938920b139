/*
 * Mutable pair of a raw byte payload and a RequestData; both stay null until their setters run.
 */
package app.core;

class PacketHolder {

	private byte[] data;

	public byte[] getData() {
		return this.data;
	}

	private RequestData request;

	public RequestData getRequest() {
		return this.request;
	}

	public void setData(byte[] value) {
		this.data = value;
	}

	public void setRequest(RequestData value) {
		this.request = value;
	}

	public PacketHolder() {
	}

}
