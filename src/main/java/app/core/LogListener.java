/*
 * Receives logged messages, with separate callbacks for info and debug levels.
 */
package app.core;

public interface LogListener {
	
	public void onInfoMessageLogged(String m);
	public void onDebugMessageLogged(String m);
}
