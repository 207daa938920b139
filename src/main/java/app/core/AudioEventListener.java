/*
 * Callback contract for captured audio buffers and for debug, error, info and warn log messages.
 */
package app.core;

import fm.audio.Buffer;

public interface AudioEventListener 
{
	void onBufferCaptured(Buffer buffer);
	void onDebugMessageLogged(String message);
	void onErrorMessageLogged(String message);
	void onInfoMessageLogged(String message);
	void onWarnMessageLogged(String message);
}
