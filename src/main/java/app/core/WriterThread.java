package app.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.Charset;
import java.security.SecureRandom;

/**
 * Writes to the WebSocket: the HTTP upgrade request, then masked client frames (RFC 6455). It runs
 * its own Looper; forward() queues a message on it. A PongMessage ends the thread. Write errors go
 * to the client's handler as an ErrorMessage.
 */
class WriterThread extends Thread {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Handler master;
    private final Socket socket;
    private final WebSocketOptions2 options;
    private final SecureRandom random = new SecureRandom();
    private volatile Handler handler;
    private OutputStream out;

    WriterThread(Handler master, Socket socket, WebSocketOptions2 options, String name) {
        super(name);
        this.master = master;
        this.socket = socket;
        this.options = options;
    }

    /**
     * Queues a message for the writer thread.
     */
    public void forward(Object message) {
        Handler h = handler;
        h.sendMessage(h.obtainMessage(0, message));
    }

    @Override
    public void run() {
        try {
            socket.setTcpNoDelay(options.isTcpNoDelay());
            socket.setSendBufferSize(options.getSendBufferSize());
            out = new BufferedOutputStream(socket.getOutputStream(), options.getSendBufferSize());
        }
        catch (IOException ex) {
            notifyMaster(new MessageTypes.ErrorMessage(ex));
        }

        Looper.prepare();
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message message) {
                process(message.obj);
            }
        };

        // The creator waits on this object until the handler exists.
        synchronized (this) {
            notifyAll();
        }

        Looper.loop();
    }

    private void process(Object message) {
        if (message instanceof MessageTypes.PongMessage) {
            Looper.myLooper().quit();
            return;
        }
        try {
            if (message instanceof MessageTypes.HandshakeMessage) {
                writeHandshake((MessageTypes.HandshakeMessage) message);
            }
            else if (message instanceof MessageTypes.TextMessage) {
                writeFrame(1, ((MessageTypes.TextMessage) message).text.getBytes(UTF8));
            }
            else if (message instanceof MessageTypes.ByteMessage) {
                writeFrame(2, ((MessageTypes.ByteMessage) message).data);
            }
            else if (message instanceof MessageTypes.DataMessage) {
                // ping
                writeFrame(9, ((MessageTypes.DataMessage) message).data);
            }
            else if (message instanceof MessageTypes.FrameMessage) {
                // pong
                writeFrame(10, ((MessageTypes.FrameMessage) message).data);
            }
            else if (message instanceof MessageTypes.CloseMessage) {
                MessageTypes.CloseMessage close = (MessageTypes.CloseMessage) message;
                byte[] reason = close.getReason() == null ? new byte[0] : close.getReason().getBytes(UTF8);
                byte[] payload = new byte[2 + reason.length];
                payload[0] = (byte) (close.getCode() >> 8);
                payload[1] = (byte) close.getCode();
                System.arraycopy(reason, 0, payload, 2, reason.length);
                writeFrame(8, payload);
            }
            else {
                return;
            }
            out.flush();
        }
        catch (Exception ex) {
            notifyMaster(new MessageTypes.ErrorMessage(ex));
        }
    }

    private void writeHandshake(MessageTypes.HandshakeMessage message) throws IOException {
        URI uri = message.getSourceUri();
        String path = uri.getRawPath();
        if (path == null || path.length() == 0) {
            path = "/";
        }
        if (uri.getRawQuery() != null) {
            path = path + "?" + uri.getRawQuery();
        }
        String host = uri.getHost();
        if (uri.getPort() != -1) {
            host = host + ":" + uri.getPort();
        }
        byte[] key = new byte[16];
        random.nextBytes(key);

        StringBuilder request = new StringBuilder();
        request.append("GET ").append(path).append(" HTTP/1.1\r\n");
        request.append("Host: ").append(host).append("\r\n");
        request.append("Upgrade: websocket\r\n");
        request.append("Connection: Upgrade\r\n");
        request.append("Sec-WebSocket-Key: ").append(Base64Codec.encode(key)).append("\r\n");
        if (message.getTargetUri() != null) {
            request.append("Origin: ").append(message.getTargetUri().toString()).append("\r\n");
        }
        if (message.getProtocols() != null && message.getProtocols().length > 0) {
            request.append("Sec-WebSocket-Protocol: ");
            for (int i = 0; i < message.getProtocols().length; i++) {
                if (i > 0) {
                    request.append(", ");
                }
                request.append(message.getProtocols()[i]);
            }
            request.append("\r\n");
        }
        request.append("Sec-WebSocket-Version: 13\r\n");
        request.append("\r\n");
        out.write(request.toString().getBytes(UTF8));
    }

    /**
     * One final frame with a masked payload: client frames are always masked.
     */
    private void writeFrame(int opcode, byte[] payload) throws IOException {
        if (payload == null) {
            payload = new byte[0];
        }
        int length = payload.length;
        out.write(0x80 | opcode);
        if (length <= 125) {
            out.write(0x80 | length);
        }
        else if (length <= 0xFFFF) {
            out.write(0x80 | 126);
            out.write(length >> 8);
            out.write(length);
        }
        else {
            out.write(0x80 | 127);
            for (int shift = 56; shift >= 0; shift -= 8) {
                out.write((int) ((long) length >> shift));
            }
        }
        byte[] mask = new byte[4];
        random.nextBytes(mask);
        out.write(mask);
        byte[] masked = new byte[length];
        for (int i = 0; i < length; i++) {
            masked[i] = (byte) (payload[i] ^ mask[i % 4]);
        }
        out.write(masked);
    }

    private void notifyMaster(Object message) {
        master.sendMessage(master.obtainMessage(0, message));
    }
}
