/*
 * Leave-conference arguments for a named channel. They register a success action and a failure
 * action, and both are built around the same caller callback.
 */
package app.core;

import fm.SingleAction;
import fm.icelink.websync.LeaveConferenceArgs;

class LeaveConferenceCallback extends LeaveConferenceArgs
{
	final ClientHost owner;
	
	LeaveConferenceCallback(ClientHost clientHost, String channelName, SingleAction success)
	{
		super(channelName);
		owner = clientHost;
		setOnSuccess(new LeaveConferenceSuccessAction(this, success));
		setOnFailure(new LeaveFailureAction(this, success));
	}
}
