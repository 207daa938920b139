/*
 * Defines message kinds as subclasses of an empty Message2 base, so they can share one type and be
 * told apart by class. Each kind carries only its payload: a status code and reason, text, a byte
 * array, a WebSocketException response, an error, handshake URIs and protocols, a close code and
 * reason, or a flag. Ping and pong carry nothing. Most payload fields are public and mutable,
 * while the handshake and close fields are set only in their constructors and read through
 * getters.
 */
package app.core;

import java.net.URI;

public class MessageTypes
{
	
	public static class Message2
	{
	}
	
	public static class StatusMessage extends Message2
	{
		
		public StatusMessage(int code, String reason)
		{
			super();
			this.code = code;
			this.reason = reason;
		}
		
		public int code;
		public String reason;
	}
	
	public static class TextMessage extends Message2
	{
		
		TextMessage(String text)
		{
			super();
			this.text = text;
		}
		
		public String text;
	}
	
	public static class DataMessage extends Message2
	{
		
		DataMessage(byte[] data)
		{
			super();
			this.data = data;
		}
		
		/**
		 * The no-argument form leaves data null, so readers must handle a null payload.
		 */
		DataMessage()
		{
			super();
			this.data = null;
		}
		
		public byte[] data;
	}
	
	public static class FrameMessage extends Message2
	{
		
		FrameMessage(byte[] data)
		{
			super();
			this.data = data;
		}
		
		FrameMessage()
		{
			super();
			this.data = null;
		}
		
		public byte[] data;
	}
	
	public static class ResponseMessage extends Message2
	{
		
		public ResponseMessage(WebSocketException response)
		{
			super();
			this.response = response;
		}
		
		public WebSocketException response;
	}
	
	public static class ErrorMessage extends Message2
	{
		
		public ErrorMessage(Exception error)
		{
			super();
			this.error = error;
		}
		
		public Exception error;
	}
	
	public static class HandshakeMessage extends Message2
	{
		
		HandshakeMessage(URI sourceUri, URI targetUri, String[] protocols)
		{
			super();
			this.sourceUri = sourceUri;
			this.targetUri = targetUri;
			this.protocols = protocols;
		}
		
		public URI getSourceUri()
		{
			return this.sourceUri;
		}
		/**
		 * The URIs and protocols are final and returned as stored; getProtocols returns the same
		 * array, so a caller's changes to it are visible through the message.
		 */
		private final URI sourceUri;
		
		public URI getTargetUri()
		{
			return this.targetUri;
		}
		private final URI targetUri;
		
		public String[] getProtocols()
		{
			return this.protocols;
		}
		private final String[] protocols;
	}
	
	public static class CloseMessage extends Message2
	{
		
		/**
		 * The default code is 1011 with a null reason; the other constructors let the caller
		 * choose the code.
		 */
		CloseMessage()
		{
			super();
			this.code = 1011;
			this.reason = null;
		}
		
		CloseMessage(int code)
		{
			super();
			this.code = code;
			this.reason = null;
		}
		
		CloseMessage(int code, String reason)
		{
			super();
			this.code = code;
			this.reason = reason;
		}
		
		public int getCode()
		{
			return this.code;
		}
		private int code;
		
		public String getReason()
		{
			return this.reason;
		}
		private String reason;
	}
	
	public static class PingMessage extends Message2
	{
	}
	
	public static class PongMessage extends Message2
	{
	}
	
	public static class FlagMessage extends Message2
	{
		
		public FlagMessage(boolean value)
		{
			super();
			this.value = value;
		}
		
		public boolean value;
	}
	
	public static class BinaryMessage extends Message2
	{
		
		BinaryMessage(byte[] data)
		{
			super();
			this.data = data;
		}
		
		public byte[] data;
	}
	
	public static class ByteMessage extends Message2
	{
		
		ByteMessage(byte[] data)
		{
			super();
			this.data = data;
		}
		
		public byte[] data;
	}

}
