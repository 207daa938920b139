/*
 * Runnable that captures a message id, sender name, body and room id, and when run forwards them,
 * in that order, to ChatMessageHandler.postToMainThread.
 */
package app.core;

class PushNotifyTask implements Runnable
{
	final ChatMessageHandler owner;
	
	private final long messageId;
	private final String senderName;
	private final String body;
	private final String roomId;
	
	PushNotifyTask(final ChatMessageHandler owner, final long messageId, final String senderName, final String body, final String roomId)
	{
		this.owner = owner;
		
		this.messageId = messageId;
		this.senderName = senderName;
		this.body = body;
		this.roomId = roomId;
	}
	
	@Override
	public void run() 
	{
		ChatMessageHandler.postToMainThread(this.messageId, this.senderName, this.body, this.roomId);
	}
}
