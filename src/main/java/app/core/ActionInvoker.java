package app.core;

import fm.ManagedThread;
import fm.SingleAction;

public class ActionInvoker 
{
	/**
	 * Sleeps threadId milliseconds first (ManagedThread.sleep). The action then runs
	 * synchronously on the calling thread.
	 */
	public static void invokeOnThread(SingleAction<Object> action, int threadId, Object justReceivedEvent)
	{
		ManagedThread.sleep(threadId);
		action.invoke(justReceivedEvent);
	}
}
