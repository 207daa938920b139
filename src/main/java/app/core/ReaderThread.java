package app.core;

import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * Reads from the WebSocket: the server's HTTP upgrade reply, then frames (RFC 6455). Everything it
 * reads goes to the client's handler: FlagMessage(true) once the upgrade is accepted, StatusMessage
 * when the server refuses it, TextMessage, ByteMessage, DataMessage (a ping to answer),
 * FrameMessage (a pong), CloseMessage, ResponseMessage (a protocol violation) and PingMessage (the
 * connection was lost).
 */
class ReaderThread extends Thread {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Handler master;
    private final Socket socket;
    private final WebSocketOptions2 options;
    private volatile boolean stopped = false;

    ReaderThread(Handler master, Socket socket, WebSocketOptions2 options, String name) {
        super(name);
        this.master = master;
        this.socket = socket;
        this.options = options;
    }

    /**
     * Stops reading; a read in progress ends without reporting a lost connection.
     */
    public void quit() {
        stopped = true;
        try {
            socket.shutdownInput();
        }
        catch (IOException ignore) {
        }
    }

    @Override
    public void run() {
        // The creator waits on this object until the thread runs.
        synchronized (this) {
            notifyAll();
        }
        try {
            socket.setReceiveBufferSize(options.getReceiveBufferSize());
            InputStream in = new BufferedInputStream(socket.getInputStream(), options.getReceiveBufferSize());
            if (readHandshake(in)) {
                readFrames(in);
            }
        }
        catch (WebSocketException ex) {
            if (!stopped) {
                notifyMaster(new MessageTypes.ResponseMessage(ex));
            }
        }
        catch (IOException ex) {
            if (!stopped) {
                notifyMaster(new MessageTypes.PingMessage());
            }
        }
        catch (Exception ex) {
            if (!stopped) {
                notifyMaster(new MessageTypes.ErrorMessage(ex));
            }
        }
    }

    /**
     * Returns true when the server switched protocols.
     */
    private boolean readHandshake(InputStream in) throws IOException, WebSocketException {
        String status = readLine(in);
        String[] parts = status.split(" ", 3);
        if (parts.length < 2 || !parts[0].startsWith("HTTP/")) {
            throw new WebSocketException("Bad HTTP status line: " + status);
        }
        int code;
        try {
            code = Integer.parseInt(parts[1]);
        }
        catch (NumberFormatException ex) {
            throw new WebSocketException("Bad HTTP status line: " + status);
        }
        boolean upgrade = false;
        String line;
        while ((line = readLine(in)).length() > 0) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Upgrade")
                    && line.substring(colon + 1).trim().equalsIgnoreCase("websocket")) {
                upgrade = true;
            }
        }
        if (code != 101) {
            notifyMaster(new MessageTypes.StatusMessage(code, parts.length > 2 ? parts[2] : ""));
            return false;
        }
        if (!upgrade) {
            throw new WebSocketException("The server did not upgrade to WebSocket.");
        }
        notifyMaster(new MessageTypes.FlagMessage(true));
        return true;
    }

    private void readFrames(InputStream in) throws IOException, WebSocketException {
        ByteArrayOutputStream fragments = null;
        int fragmentOpcode = 0;
        while (!stopped) {
            int b0 = readByte(in);
            int b1 = readByte(in);
            boolean fin = (b0 & 0x80) != 0;
            int opcode = b0 & 0x0F;
            if ((b0 & 0x70) != 0) {
                throw new WebSocketException("RSV bits set without an extension.");
            }
            if ((b1 & 0x80) != 0) {
                throw new WebSocketException("Server frames must not be masked.");
            }
            long length = b1 & 0x7F;
            if (length == 126) {
                length = ((long) readByte(in) << 8) | readByte(in);
            }
            else if (length == 127) {
                length = 0;
                for (int i = 0; i < 8; i++) {
                    length = (length << 8) | readByte(in);
                }
            }
            if (opcode >= 8 && (!fin || length > 125)) {
                throw new WebSocketException("Fragmented or oversized control frame.");
            }
            if (length > Integer.MAX_VALUE || length < 0) {
                throw new WebSocketException("Frame too large.");
            }
            byte[] payload = readFully(in, (int) length);

            switch (opcode) {
                case 0:
                    if (fragments == null) {
                        throw new WebSocketException("Continuation frame without a start.");
                    }
                    fragments.write(payload);
                    if (fin) {
                        deliver(fragmentOpcode, fragments.toByteArray());
                        fragments = null;
                    }
                    break;
                case 1:
                case 2:
                    if (fragments != null) {
                        throw new WebSocketException("New message inside a fragmented one.");
                    }
                    if (fin) {
                        deliver(opcode, payload);
                    }
                    else {
                        fragments = new ByteArrayOutputStream();
                        fragments.write(payload);
                        fragmentOpcode = opcode;
                    }
                    break;
                case 8:
                    int code = 1005;
                    String reason = null;
                    if (payload.length >= 2) {
                        code = ((payload[0] & 0xFF) << 8) | (payload[1] & 0xFF);
                        reason = new String(payload, 2, payload.length - 2, UTF8);
                    }
                    notifyMaster(new MessageTypes.CloseMessage(code, reason));
                    break;
                case 9:
                    notifyMaster(new MessageTypes.DataMessage(payload));
                    break;
                case 10:
                    notifyMaster(new MessageTypes.FrameMessage(payload));
                    break;
                default:
                    throw new WebSocketException("Unknown opcode " + opcode + ".");
            }
        }
    }

    private void deliver(int opcode, byte[] payload) {
        if (opcode == 1) {
            notifyMaster(new MessageTypes.TextMessage(new String(payload, UTF8)));
        }
        else {
            notifyMaster(new MessageTypes.ByteMessage(payload));
        }
    }

    private static int readByte(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        int offset = 0;
        while (offset < length) {
            int read = in.read(data, offset, length - offset);
            if (read < 0) {
                throw new EOFException();
            }
            offset += read;
        }
        return data;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        while (true) {
            int b = readByte(in);
            if (b == '\n') {
                break;
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return new String(line.toByteArray(), UTF8);
    }

    private void notifyMaster(Object message) {
        master.sendMessage(master.obtainMessage(0, message));
    }
}
