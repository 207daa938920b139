/*
 * Callback interface for captured video buffers and for logged info and error messages.
 */
package app.core;

import fm.video.Buffer;

public interface MediaEventListener
{
	void onBufferCaptured(Buffer buffer);
	void onInfoMessageLogged(String message);
	void onErrorMessageLogged(String errorMessage);
}
