package app.core;

import fm.SingleAction;
import fm.TcpConnectArgs;
import fm.TcpConnectFailureArgs;
import fm.TcpConnectSuccessArgs;
import fm.TcpReceiveArgs;
import fm.TcpReceiveFailureArgs;
import fm.TcpReceiveSuccessArgs;
import fm.TcpSendArgs;
import fm.TcpSendFailureArgs;
import fm.TcpSendSuccessArgs;
import fm.TcpSocket;
import fm.TimeoutTimer;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Map;

/**
 * A WebSocket client (RFC 6455) over a TcpSocket: the HTTP upgrade, then masked client frames out
 * and server frames in. Text frames come back as the event's name, binary frames as its data. A
 * request that gets nothing back within its timeout, a failed send or receive, or the server's
 * close frame ends the connection and raises the close event; a failed open raises the error
 * event. close() ends it without an event.
 */
public class TcpConnection implements LinkHandler
{
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final String url;
	private static final SecureRandom random = new SecureRandom();
	private final Object lock = new Object();
	private WebSocketSession session;
	private TcpSocket socket;
	private ByteArrayOutputStream received = new ByteArrayOutputStream();
	private ByteArrayOutputStream fragments;
	private int fragmentOpcode;
	private boolean open;
	private boolean closed;
	private TimeoutTimer requestTimer;

	public TcpConnection(String url)
	{
		this.url = url;
	}

	static void access$3400(TcpConnection connection, TcpConnectFailureArgs e)
	{
		connection.fail(e.getError());
	}

	static void access$3700(TcpConnection connection, TcpReceiveSuccessArgs e)
	{
		connection.onReceive(e.getData());
	}

	static void onReceiveFailure(TcpConnection connection, TcpReceiveFailureArgs e)
	{
		connection.fail(e.getError());
	}

	/**
	 * Nothing is left to do once a frame is out: the request's timer already runs.
	 */
	static void onSendSuccess(TcpConnection connection, TcpSendSuccessArgs e)
	{
	}

	static void onSendFailure(TcpConnection connection, TcpSendFailureArgs e)
	{
		connection.fail(e.getError());
	}

	/**
	 * The request in the state got no reply in time: the connection is taken as lost.
	 */
	static void access$4000(TcpConnection connection, ChannelState state)
	{
		connection.fail(new Exception("WebSocket request timed out after " + state.getPayload().getTimeout() + " ms."));
	}

	public void connect(WebSocketSession session) throws Exception
	{
		this.session = session;
		final URI uri = new URI(url);
		if (!"ws".equalsIgnoreCase(uri.getScheme()))
		{
			throw new Exception("Only ws:// WebSockets are supported: " + url);
		}
		final int port = (uri.getPort() == -1) ? 80 : uri.getPort();
		socket = new TcpSocket(false, false, true);
		TcpConnectArgs args = new TcpConnectArgs(uri.getHost(), port, null);
		args.setTimeoutMs(session.getTimeout());
		args.setFailureAction(new TcpConnectFailureAction(this, this));
		args.setSuccessAction(new SingleAction<TcpConnectSuccessArgs>()
		{
			public void invoke(TcpConnectSuccessArgs e)
			{
				try
				{
					socket.send(handshake(uri, session.getHeaders()));
					receive();
				}
				catch (Exception ex)
				{
					fail(ex);
				}
			}
		});
		socket.connectAsync(args);
	}

	/**
	 * Sends the request's name as a text frame, or its data as a binary frame when it has data.
	 */
	public void send(RequestData request) throws Exception
	{
		synchronized (lock)
		{
			if (!open || closed)
			{
				throw new Exception("WebSocket is not open.");
			}
		}
		byte[] frame = (request.getData() != null) ? frame(2, request.getData()) : frame(1, request.getName().getBytes(UTF8));
		TcpSendArgs args = new TcpSendArgs(frame, request);
		startRequestTimer(request);
		args.setSuccessAction(new TcpSendSuccessHandler(this, this));
		args.setFailureAction(new TcpSendFailureHandler(this, this));
		socket.sendAsync(args);
	}

	/**
	 * Sends a normal close frame when open, then closes the socket.
	 */
	public void close()
	{
		boolean wasOpen;
		synchronized (lock)
		{
			if (closed || socket == null)
			{
				return;
			}
			closed = true;
			wasOpen = open;
		}
		stopRequestTimer();
		if (wasOpen)
		{
			try
			{
				socket.send(frame(8, new byte[] { (byte) (1000 >> 8), (byte) (1000 & 0xFF) }));
			}
			catch (Exception ex)
			{
				// the socket is closed below anyway
			}
		}
		socket.close();
	}

	/**
	 * The HTTP upgrade request for uri with the given extra headers (none when null); WriterThread
	 * sends it too.
	 */
	static byte[] handshake(URI uri, Map<String, String> headers)
	{
		String path = (uri.getRawPath() == null || uri.getRawPath().length() == 0) ? "/" : uri.getRawPath();
		if (uri.getRawQuery() != null)
		{
			path = path + "?" + uri.getRawQuery();
		}
		byte[] key = new byte[16];
		random.nextBytes(key);
		StringBuilder request = new StringBuilder();
		request.append("GET ").append(path).append(" HTTP/1.1\r\n");
		request.append("Host: ").append(uri.getHost()).append(uri.getPort() == -1 ? "" : ":" + uri.getPort()).append("\r\n");
		request.append("Upgrade: websocket\r\n");
		request.append("Connection: Upgrade\r\n");
		request.append("Sec-WebSocket-Key: ").append(Base64Codec.encode(key)).append("\r\n");
		request.append("Sec-WebSocket-Version: 13\r\n");
		if (headers != null)
		{
			for (Map.Entry<String, String> header : headers.entrySet())
			{
				request.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
			}
		}
		request.append("\r\n");
		return request.toString().getBytes(UTF8);
	}

	private void receive()
	{
		TcpReceiveArgs args = new TcpReceiveArgs(null, open ? 0 : session.getTimeout());
		args.setSuccessAction(new TcpReceiveSuccessAction(this, this));
		args.setFailureAction(new TcpReceiveFailureHandler(this, this));
		socket.receiveAsync(args);
	}

	private void onReceive(byte[] data)
	{
		try
		{
			received.write(data, 0, data.length);
			byte[] buffer = received.toByteArray();
			int offset = 0;
			if (!open)
			{
				offset = readHandshake(buffer);
				if (offset == 0)
				{
					receive();
					return;
				}
			}
			int used;
			while (!closed && (used = readFrame(buffer, offset)) > 0)
			{
				offset += used;
			}
			received = new ByteArrayOutputStream();
			received.write(buffer, offset, buffer.length - offset);
			if (!closed)
			{
				receive();
			}
		}
		catch (Exception ex)
		{
			fail(ex);
		}
	}

	/**
	 * Returns the length of the server's upgrade reply, or 0 while it is incomplete.
	 */
	private int readHandshake(byte[] buffer) throws Exception
	{
		int end = -1;
		for (int i = 0; i + 3 < buffer.length; i++)
		{
			if (buffer[i] == '\r' && buffer[i + 1] == '\n' && buffer[i + 2] == '\r' && buffer[i + 3] == '\n')
			{
				end = i;
				break;
			}
		}
		if (end < 0)
		{
			return 0;
		}
		String[] lines = new String(buffer, 0, end, UTF8).split("\r\n");
		String[] status = lines[0].split(" ", 3);
		if (status.length < 2 || !status[0].startsWith("HTTP/") || !status[1].equals("101"))
		{
			throw new Exception("WebSocket upgrade refused: " + lines[0]);
		}
		boolean upgrade = false;
		for (int i = 1; i < lines.length; i++)
		{
			int colon = lines[i].indexOf(':');
			if (colon > 0 && lines[i].substring(0, colon).trim().equalsIgnoreCase("Upgrade")
					&& lines[i].substring(colon + 1).trim().equalsIgnoreCase("websocket"))
			{
				upgrade = true;
			}
		}
		if (!upgrade)
		{
			throw new Exception("The server did not upgrade to WebSocket.");
		}
		synchronized (lock)
		{
			open = true;
		}
		if (session.getOpenListener() != null)
		{
			session.getOpenListener().invoke(new ErrorArgs());
		}
		return end + 4;
	}

	/**
	 * Handles one whole frame at offset and returns its length, or 0 while it is incomplete.
	 */
	private int readFrame(byte[] buffer, int offset) throws Exception
	{
		int available = buffer.length - offset;
		if (available < 2)
		{
			return 0;
		}
		int b0 = buffer[offset] & 0xFF;
		int b1 = buffer[offset + 1] & 0xFF;
		boolean fin = (b0 & 0x80) != 0;
		int opcode = b0 & 0x0F;
		if ((b0 & 0x70) != 0 || (b1 & 0x80) != 0)
		{
			throw new Exception("Bad WebSocket frame header.");
		}
		int header = 2;
		long length = b1 & 0x7F;
		if (length >= 126)
		{
			int size = (length == 126) ? 2 : 8;
			if (available < 2 + size)
			{
				return 0;
			}
			length = 0;
			for (int i = 0; i < size; i++)
			{
				length = (length << 8) | (buffer[offset + 2 + i] & 0xFF);
			}
			header += size;
		}
		if (length < 0 || length > Integer.MAX_VALUE - header || (opcode >= 8 && (!fin || length > 125)))
		{
			throw new Exception("Bad WebSocket frame length.");
		}
		if (available < header + length)
		{
			return 0;
		}
		byte[] payload = new byte[(int) length];
		System.arraycopy(buffer, offset + header, payload, 0, payload.length);
		switch (opcode)
		{
			case 0:
				if (fragments == null)
				{
					throw new Exception("WebSocket continuation frame without a start.");
				}
				fragments.write(payload, 0, payload.length);
				if (fin)
				{
					deliver(fragmentOpcode, fragments.toByteArray());
					fragments = null;
				}
				break;
			case 1:
			case 2:
				if (fin)
				{
					deliver(opcode, payload);
				}
				else
				{
					fragments = new ByteArrayOutputStream();
					fragments.write(payload, 0, payload.length);
					fragmentOpcode = opcode;
				}
				break;
			case 8:
				if (endConnection())
				{
					try
					{
						socket.send(frame(8, payload.length >= 2 ? new byte[] { payload[0], payload[1] } : new byte[0]));
					}
					catch (Exception ex)
					{
						// the server may already have gone
					}
					socket.close();
					raiseClose();
				}
				break;
			case 9:
				socket.send(frame(10, payload));
				break;
			case 10:
				break;
			default:
				throw new Exception("Unknown WebSocket opcode " + opcode + ".");
		}
		return header + (int) length;
	}

	private void deliver(int opcode, byte[] payload)
	{
		stopRequestTimer();
		LinkEventArgs args = new LinkEventArgs();
		args.setHandler(this);
		if (opcode == 1)
		{
			args.setName(new String(payload, UTF8));
		}
		else
		{
			args.setData(payload);
		}
		if (session.getMessageListener() != null)
		{
			session.getMessageListener().invoke(args);
		}
	}

	/**
	 * A client frame: final, masked. WriterThread writes these too.
	 */
	static byte[] frame(int opcode, byte[] payload)
	{
		int length = payload.length;
		ByteArrayOutputStream out = new ByteArrayOutputStream(length + 14);
		out.write(0x80 | opcode);
		if (length <= 125)
		{
			out.write(0x80 | length);
		}
		else if (length <= 0xFFFF)
		{
			out.write(0x80 | 126);
			out.write(length >> 8);
			out.write(length);
		}
		else
		{
			out.write(0x80 | 127);
			for (int shift = 56; shift >= 0; shift -= 8)
			{
				out.write((int) ((long) length >> shift));
			}
		}
		byte[] mask = new byte[4];
		random.nextBytes(mask);
		out.write(mask, 0, 4);
		for (int i = 0; i < length; i++)
		{
			out.write(payload[i] ^ mask[i % 4]);
		}
		return out.toByteArray();
	}

	private void startRequestTimer(RequestData request)
	{
		stopRequestTimer();
		ChannelState state = new ChannelState();
		state.setLabel(request.getName());
		state.setPayload(request);
		TimeoutTimer timer = new TimeoutTimer(new RelayAction(this, this), state);
		state.setOwner(timer);
		synchronized (lock)
		{
			if (closed || request.getTimeout() <= 0)
			{
				return;
			}
			requestTimer = timer;
			timer.start(request.getTimeout());
		}
	}

	/**
	 * Cancels outside the lock: a firing timer holds its own lock while it calls back in here.
	 */
	private void stopRequestTimer()
	{
		TimeoutTimer timer;
		synchronized (lock)
		{
			timer = requestTimer;
			requestTimer = null;
		}
		if (timer != null)
		{
			timer.cancel();
		}
	}

	/**
	 * Marks the connection ended; true for the first caller only.
	 */
	private boolean endConnection()
	{
		synchronized (lock)
		{
			if (closed)
			{
				return false;
			}
			closed = true;
		}
		stopRequestTimer();
		return true;
	}

	/**
	 * Before the upgrade the error event gets the error; after it the close event is raised.
	 */
	private void fail(Exception error)
	{
		if (!endConnection())
		{
			return;
		}
		if (socket != null)
		{
			socket.close();
		}
		if (open)
		{
			raiseClose();
		}
		else if (session.getErrorListener() != null)
		{
			LinkArgsWrapper args = new LinkArgsWrapper();
			args.setError(error);
			session.getErrorListener().invoke(args);
		}
	}

	private void raiseClose()
	{
		if (session.getCloseListener() != null)
		{
			HandlerHolder args = new HandlerHolder();
			args.setHandler(this);
			session.getCloseListener().invoke(args);
		}
	}
}
