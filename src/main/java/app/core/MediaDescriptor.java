/*
 * Mutable holder for an enabled flag, a name-keyed map of action holders and an array of action
 * holders; setters store and getters return the same references without copying.
 */
package app.core;

import java.util.HashMap;

public class MediaDescriptor {

	public boolean getEnabled () {
		return this.enabled;
	}
	private boolean enabled;

	public HashMap<String, SingleActionHolder> getStreams () {
		return this.streams;
	}
	private HashMap<String, SingleActionHolder> streams;

	public SingleActionHolder[] getTracks () {
		return this.tracks;
	}
	private SingleActionHolder[] tracks;

	public void setEnabled (boolean value) {
		this.enabled = value;
	}

	public void setStreams (HashMap<String, SingleActionHolder> value) {
		this.streams = value;
	}

	public void setTracks (SingleActionHolder[] value) {
		this.tracks = value;
	}
	
}
