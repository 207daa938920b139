/*
 * Callback interface that is handed the text of each error message when it is logged.
 */
package app.core;

public interface ErrorLogListener
{
	void onErrorMessageLogged(String msg);
}
