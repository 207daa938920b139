/*
 * Describes a request by name, byte payload and timeout; a new instance has timeout 15000, while
 * name and data stay null until set.
 */
package app.core;

public class RequestData extends StateBase {

	private byte[] data;

	public byte[] getData() {
		return this.data;
	}

	private String name;

	public String getName() {
		return this.name;
	}

	private int timeout;

	public int getTimeout() {
		return this.timeout;
	}

	public void setData(byte[] value) {
		this.data = value;
	}

	public void setName(String value) {
		this.name = value;
	}

	public void setTimeout(int value) {
		this.timeout = value;
	}

	public RequestData() {
		setTimeout(15000);
	}

}
