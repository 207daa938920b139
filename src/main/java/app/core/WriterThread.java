package app.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes to the WebSocket: the HTTP upgrade request, then masked client frames (RFC 6455), both as
 * TcpConnection makes them. It runs its own Looper; forward() queues a message on it. A PongMessage
 * ends the thread. Write errors go to the client's handler as an ErrorMessage.
 */
class WriterThread extends Thread {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Handler master;
    private final Socket socket;
    private final WebSocketOptions2 options;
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
        Map<String, String> headers = new LinkedHashMap<String, String>();
        if (message.getTargetUri() != null) {
            headers.put("Origin", message.getTargetUri().toString());
        }
        if (message.getProtocols() != null && message.getProtocols().length > 0) {
            headers.put("Sec-WebSocket-Protocol", TextUtils.join(", ", message.getProtocols()));
        }
        out.write(TcpConnection.handshake(message.getSourceUri(), headers));
    }

    private void writeFrame(int opcode, byte[] payload) throws IOException {
        out.write(TcpConnection.frame(opcode, payload == null ? new byte[0] : payload));
    }

    private void notifyMaster(Object message) {
        master.sendMessage(master.obtainMessage(0, message));
    }
}
