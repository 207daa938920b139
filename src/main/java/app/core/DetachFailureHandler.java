/*
 * Turns a failed detach into a message for a callback. The incoming argument is cast to
 * DetachArgs, then formatted in the default locale with the session's conference ID and the
 * exception's message.
 */
package app.core;

import fm.SingleAction;

import java.util.Locale;

class DetachFailureHandler extends SingleAction
{
	
	DetachFailureHandler(ConferenceSession session, SingleAction callback)
	{
		super();
		this.session = session;
		this.callback = callback;
	}
	
	final ConferenceSession session;
	
	private final SingleAction callback;
	
	@Override
	public void invoke(Object args)
	{
		reportDetachFailure((DetachArgs)args);
	}
	
	public void reportDetachFailure(final DetachArgs e)
	{
		this.callback.invoke(String.format(
			Locale.getDefault(),
			"Could not detach signalling from conference %s. %s",
			this.session.registry.conferenceId,
			e.getException().getMessage()));
	}

}
