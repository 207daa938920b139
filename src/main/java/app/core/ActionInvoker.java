package app.core;

import fm.ManagedThread;
import fm.SingleAction;

public class ActionInvoker 
{
	/**
	 * Makes the ManagedThread call with threadId first. The action then runs synchronously on the
	 * calling thread.
	 */
	public static void invokeOnThread(SingleAction<Object> action, int threadId, Object justReceivedEvent)
	{
		ManagedThread.ˊ(threadId);
		action.invoke(justReceivedEvent);
	}
}
