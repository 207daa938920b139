/*
 * Keeps one WebSocket connection whose socket is opened and closed on a dedicated SocketConnector
 * looper thread. After connecting, the socket is handed to reader and writer threads, and they
 * report back through a WeakHandler bound to the constructing thread's looper. connect checks the
 * state and scheme, then startConnection blocks twice on the connector's monitor, first until its
 * looper is ready and then until the connect attempt ends. handleMessage2 sends each incoming
 * message by type either to the listener or back to the writer. Failures pass through
 * closeAndNotify and notifyError, which may post a delayed reconnect, but only after an open has
 * set reconnectAllowed and while a connected socket is still recorded.
 */
package app.core;

import android.net.SSLCertificateSocketFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.net.URI;

import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

/**
 * Lightweight WebSocket communication client for Android devices.
 */
public class WebSocketClient3 implements WebSocketClient2 {

    private static final String TAG = WebSocketClient3.class.getName();

    // WebSocket related.
    private final Handler handler;

    /**
     * Null until connect runs. The listener is held weakly, so once it is collected, callbacks are
     * skipped.
     */
    private WeakReference<Listener> listenerRef;
    private URI uri;
    private String[] subprotocols;

    private WebSocketOptions2 options;

    /**
     * Set to true only when an opening FlagMessage arrives, and reset by start().
     * scheduleReconnect needs it, so a connection that never opened is never retried.
     */
    private boolean reconnectAllowed = false;

    public WebSocketClient3() {

        // Handler's no-argument constructor binds to the current thread's looper, so the client
        // must be built on a thread that has one.
        this.handler = new WeakHandler(this);
    }

    // API methods
    @Override
    public void sendText(String data) {
        // Writer problems, including a null writer before any connection, are swallowed and the
        // text is dropped.
        try {
            writer.forward(new MessageTypes.TextMessage(data));
        }
        catch (Exception ex) {}
    }

    @Override
    public void close() {
        // Forwards a DataMessage to the writer. There is no null check here, so this needs a
        // writer created by an earlier startConnection.
        writer.forward(new MessageTypes.DataMessage());
    }

    @Override
    public boolean isConnected() {
        // All three checks must pass. A socket that is connected but already closed counts as
        // disconnected.
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    /**
     * Teardown order: stop the reader and wait for it, then send the writer a PongMessage and wait
     * for it to exit, then close the socket and quit the looper on the connector thread, and only
     * then report. Because of the joins, the calling thread blocks until both worker threads have
     * ended.
     */
    private void closeAndNotify(Listener.CloseCode code, String reason) {

        // clear out the reader.
        if (reader != null) {
            reader.quit();
            try {
                reader.join();
            }
            catch (InterruptedException ignore) {
            }
        }

        // try to clear out the writer.
        if (writer != null) {
            writer.forward(new MessageTypes.PongMessage());
            try {
                writer.join();
            }
            catch (InterruptedException ignore) {
            }
        }

        // The close is posted before the looper quit, so the queue runs closeSocket while the
        // looper is still alive.
        if (socket != null)
            connector.getHandler().post(new SocketCloseTask(this));

        connector.getHandler().post(new LooperQuitTask(this));

        // Reported last, after the worker threads have stopped, so a reconnect scheduled here
        // cannot race the old threads.
        notifyError(code, reason);
    }

    @Override
    public void connect(URI url, Listener listener) throws WebSocketException {
        // Uses default options and no subprotocols.
        connect(url, listener, new WebSocketOptions2());
    }

    public void connect(URI uri, WebSocketClient2.Listener listener, WebSocketOptions2 options) throws WebSocketException {

        // connect without subprotocols.
        connect(uri, null, listener, options);
    }

    /**
     * Connect the websocket to the given URI.
     * @param uri The endpoint to connect to.
     * @param subprotocols The subprotocols to utilize.
     * @param listener Place to send callbacks to.
     * @param options Extended options to use.
     * @throws WebSocketException Thrown if already connected or the URI is missing or has an unsupported scheme.
     */
    public void connect(URI uri, String[] subprotocols, Listener listener, WebSocketOptions2 options) throws WebSocketException {

        // Checks run in order: an active connection is refused first, then a missing URI, then an
        // unsupported scheme.
        if (isConnected()) throw new WebSocketException(decodeString(21, 26, ENCODED_STRINGS[151]));
        if (uri == null) throw new WebSocketException(decodeString(-ENCODED_STRINGS[43], -ENCODED_STRINGS[157], ENCODED_STRINGS[5]));

        // Stored before the scheme check, so a rejected scheme still leaves uri set for a later
        // reconnect() call.
        this.uri = uri;
        // The scheme comparison uses equals, so it is case-sensitive.
        if ((!this.uri.getScheme().equals(decodeString(36, -ENCODED_STRINGS[2], -ENCODED_STRINGS[43]))) && (!this.uri.getScheme().equals(decodeString(35, 129, -ENCODED_STRINGS[43])))) {
            byte seed = ENCODED_STRINGS[42];
            throw new WebSocketException(decodeString(seed, seed | 0x82, ENCODED_STRINGS[0]));
        }

        this.subprotocols = subprotocols;

        this.listenerRef = new WeakReference<>(listener);
        // A new options object is built from the argument and used for this connection.
        this.options = new WebSocketOptions2(options);

        // Runs on the caller's thread and blocks until the connect attempt and the worker start-up
        // are done.
        startConnection();
    }

    @Override
    public void start() {
        // The CloseMessage is only forwarded while the writer thread is alive. Turning
        // reconnectAllowed off means a later drop reports its real close code instead of
        // RECONNECT.
        if (writer != null && writer.isAlive()) {
            writer.forward(new MessageTypes.CloseMessage());
        }

        reconnectAllowed = false;
    }

    public boolean reconnect() {
        // Returns true once a new attempt has run, even if it failed; the failure itself reaches
        // the listener through notifyError.
        if (isConnected() || uri == null)
            return false;

        startConnection();
        return true;
    }

    // websocket implementation handling.
    private Socket socket;
    private ReaderThread reader;
    private WriterThread writer;
    SocketConnector connector;

    private void startConnection() {

        // Each attempt gets a new connector thread, because closeAndNotify quits the previous
        // one's looper.
        this.connector = new SocketConnector(uri, options);

        // wait until the connector's looper is ready. The thread starts inside the monitor, so its
        // notify cannot come before the wait.
        synchronized(connector) {
            this.connector.start();
            try {
                connector.wait();
            }
            catch (InterruptedException e) {
            }
        }

        // wait until the connection attempt has finished. The connect task runs on the connector
        // thread and notifies the connector when it ends; it is posted inside the monitor.
        synchronized(connector) {
            // Posted while the monitor is held, so connectSocket's synchronized notifyAll cannot
            // run before this thread is waiting.
            connector.getHandler().post(new SocketConnectTask(this));
            try {
                connector.wait();
            }
            catch (InterruptedException e) {
            }
        }

        // A null socket means connectSocket caught an IOException, and getError holds its message.
        socket = connector.getSocket();

        if (socket == null) {
            notifyError(Listener.CloseCode.CANNOT_CONNECT, connector.getError());
            return;
        }
        if (!socket.isConnected()) {
            byte seed = ENCODED_STRINGS[12];
            notifyError(Listener.CloseCode.CANNOT_CONNECT, decodeString(seed, seed | 0xb5, ENCODED_STRINGS[41]));
            return;
        }

        // The reader is started before the writer, and each start blocks until its thread signals.
        // The handshake is then queued on the writer, and a later FlagMessage with value true
        // marks the connection open.
        try {

            // Start the reader and writer threads.
            startReader();
            startWriter();

            // Build a handshake message.
            MessageTypes.HandshakeMessage handshake
                = new MessageTypes.HandshakeMessage(uri, null, subprotocols);

            // Load the writer with the handshake message.
            writer.forward(handshake);
        }
        catch (Exception ex) {
            // Reported as INTERNAL_ERROR, a code notifyError never retries.
            notifyError(Listener.CloseCode.INTERNAL_ERROR, ex.getLocalizedMessage());
        }
    }

    protected boolean scheduleReconnect() {
        WebSocketOptions2 options = this.options;
        // The retry count is passed to postDelayed as a delay in milliseconds. For example, 5000
        // runs SocketReconnectTask about five seconds later on the handler's thread, and 0 or less
        // disables retrying.
        int delay = options.getRetryCount();

        // A failed initial connect leaves socket null, so that CANNOT_CONNECT never schedules a
        // retry.
        boolean mustRetry = (socket != null) && (socket.isConnected()) && (reconnectAllowed) && (delay > 0);

        if (mustRetry) {
            handler.postDelayed(new SocketReconnectTask(this), delay);
        }

        return mustRetry;
    }

    private void notifyError(Listener.CloseCode code, String reason) {

        // Only CANNOT_CONNECT and CONNECTION_LOST can retry. When a retry is scheduled, the
        // listener gets RECONNECT in place of the original code, with the same reason.
        boolean willRetry = (code == Listener.CloseCode.CANNOT_CONNECT)
                || (code == Listener.CloseCode.CONNECTION_LOST);

        if (willRetry)
            willRetry = scheduleReconnect();

        WebSocketClient2.Listener listener = listenerRef.get();

        // Exceptions thrown by the listener are ignored, so they cannot break teardown or the
        // handler loop.
        if (listener != null) {
            try {
                if (willRetry)
                    listener.onClosed(Listener.CloseCode.RECONNECT, reason);
                else
                    listener.onClosed(code, reason);
            }
            catch (Exception ignore) {}
        }
    }

    /**
     * Hook for subclasses; message objects of any type not matched by handleMessage2 end up here,
     * and by default they are ignored.
     */
    protected void onUnknownMessage(Object message) { }

    /**
     * The thread is started while its monitor is held, so a notify it sends under that monitor
     * cannot come before this wait.
     */
    protected void startWriter() {

        // Construct the writer thread.
        writer = new WriterThread(handler, socket, options, decodeString(23, 167, ENCODED_STRINGS[5]));

        // sync to the writer.
        synchronized(writer) {
            writer.start();
            try {
                writer.wait();
            }
            catch (InterruptedException e) {
            }
        }
    }

    /**
     * Same start-and-wait pattern as startWriter, so the reader is running before the handshake is
     * queued.
     */
    protected void startReader() {

        // initialize the reader thread.
        reader = new ReaderThread(handler, socket, options, decodeString(23, 42, ENCODED_STRINGS[5]));

        synchronized(reader) {
            reader.start();
            try {
                reader.wait();
            }
            catch (InterruptedException e) {
            }
        }
    }

    /**
     * Read only as an argument to the decoder in the PingMessage branch.
     */
    private static int xorSeed = 105;

    /**
     * Runs on the handler's thread. When the listener has been collected, callbacks are skipped,
     * but the writer replies for DataMessage and CloseMessage are still sent.
     */
    private void handleMessage2(Message message) {

        WebSocketClient2.Listener listener = listenerRef.get();

        if (message.obj instanceof MessageTypes.TextMessage) {
            MessageTypes.TextMessage rxtmessage = (MessageTypes.TextMessage)message.obj;

            // Notify the caller.
            if (listener != null)
                listener.onText(rxtmessage.text);
        }
        else if (message.obj instanceof MessageTypes.ByteMessage) {

            MessageTypes.ByteMessage byteMessage = (MessageTypes.ByteMessage)message.obj;

            // Notify the caller.
            if (listener != null)
                listener.onBinary(byteMessage.data);
        }
        else if (message.obj instanceof MessageTypes.BinaryMessage) {
            MessageTypes.BinaryMessage binaryMessage = (MessageTypes.BinaryMessage)message.obj;

            // Notify the caller of the ping.
            if (listener != null)
                listener.onPing(binaryMessage.data);
        }
        else if (message.obj instanceof MessageTypes.DataMessage) {
            MessageTypes.DataMessage dataMessage = (MessageTypes.DataMessage) message.obj;

            // send a pong to the socket.
            MessageTypes.FrameMessage frameMessage = new MessageTypes.FrameMessage();
            // Uses the incoming data as the reply's data.
            frameMessage.data = dataMessage.data;
            writer.forward(frameMessage);
        }
        else if (message.obj instanceof MessageTypes.FrameMessage) {

            MessageTypes.FrameMessage frameMessage = (MessageTypes.FrameMessage) message.obj;

            if (listener != null)
                listener.onPong(frameMessage.data);
        }
        else if (message.obj instanceof MessageTypes.CloseMessage) {
            // Only a close reply goes to the writer; there is no listener callback and no teardown
            // in this branch.
            MessageTypes.CloseMessage closeMessage = (MessageTypes.CloseMessage)message.obj;

            // answer the close with a normal close.
            writer.forward(new MessageTypes.CloseMessage(1000));

        }
        else if (message.obj instanceof MessageTypes.FlagMessage) {

            MessageTypes.FlagMessage flagMessage = (MessageTypes.FlagMessage)message.obj;
            // A FlagMessage with value false is ignored.
            if (flagMessage.value) {
                if (listener != null)
                    listener.onOpen();

                reconnectAllowed = true;
            }
        }
        else if (message.obj instanceof MessageTypes.PingMessage) {
            // CONNECTION_LOST is one of the two codes notifyError may turn into a reconnect.
            closeAndNotify(Listener.CloseCode.CONNECTION_LOST, decodeString(ENCODED_STRINGS[20], xorSeed - 2, ENCODED_STRINGS[5]));
        }
        else if (message.obj instanceof MessageTypes.ResponseMessage) {
            // Close with reason and notify.
            closeAndNotify(Listener.CloseCode.PROTOCOL_ERROR, decodeString(-ENCODED_STRINGS[9], ENCODED_STRINGS[22], ENCODED_STRINGS[5]));
        }
        else if (message.obj instanceof MessageTypes.ErrorMessage) {

            MessageTypes.ErrorMessage errorMessage = (MessageTypes.ErrorMessage) message.obj;

            // The reason is a fixed prefix followed by the error's toString() and a closing
            // parenthesis. INTERNAL_ERROR never retries.
            closeAndNotify(Listener.CloseCode.INTERNAL_ERROR, decodeString(ENCODED_STRINGS[8], ENCODED_STRINGS[12], ENCODED_STRINGS[5]) + errorMessage.error.toString() + ")");
        }
        else if (message.obj instanceof MessageTypes.StatusMessage) {

            MessageTypes.StatusMessage errorMessage = (MessageTypes.StatusMessage) message.obj;

            // The reason is a prefix, then the status code, then the server's reason in
            // parentheses. SERVER_ERROR never retries.
            closeAndNotify(Listener.CloseCode.SERVER_ERROR, decodeString(25, 218, ENCODED_STRINGS[12]) + errorMessage.code + " (" + errorMessage.reason + ")");

        }
        else {
            onUnknownMessage(message.obj);

        } // -- end else

    } // -- end handle message.

    /**
     * Serves two roles: its entries are the decoder's per-character steps, and single entries are
     * also read as arguments to decodeString.
     */
    private static final byte[] ENCODED_STRINGS = {
        17, -83, -128, -67, -15, 2, 14, -29, 11, -9, 5, -16, 0, 82, -74, -6, -7, 14, -14,
        3, 12, -12, 75, -70, -14, -1, 2, -4, 81, -9, -12, -7, 12, 3, -4, -22, 88, -68, -13, 0, -1, 8, 1, -18, 14, 0,
        -15, 2, 14, -29, 11, -9, 5, -16, 33, -20, 3, -4, -2, -14, -15, 2, 14, -29, 11, -9, 5, -16, 0, 82, -54, 2, 8,
        40, -79, -8, 8, -1, 61, -15, 2, 14, -29, 11, -9, 5, -16, 0, 82, -81, -3, 2, -6, 4, 11, -13, 2, 75, -87, 12,
        -7, 2, 10, -20, 10, -7, 0, -15, 2, 14, -29, 11, -9, 5, -16, 0, 82, -68, -13, 0, -1, 8, 1, -18, 10, -7, 0,
        77, -77, -4, -5, -2, 3, 3, -1, 6, -6, -3, 4, -1, 0, -4, -3, 14, 0, 67, -84, 15, -6, 2, -9, 7, 68, -71, -10,
        -4, 81, -56, -15, 2, 14, -29, 11, -9, 5, -16, 0, 82, -54, 2, 8, -15, 2, 14, -29, 11, -9, 5, -16, 28, -28, 8,
        -12, 14, -14, -13, -7, 8, 7, 67, -79, -2, -6, 83, -68, -13, 0, -1, 8, 1, -18, 83, -85, 4, 78, -56, -15, 2,
        14, -29, 11, -9, 5, -16, 0, 82, -84, 13, -14, -5, 16, -14, -19, -14, -5, 16, -14, 81, -70, -14, -1, 2, -4,
        81
    };

    /**
     * Decodes a string from the encoded table.
     * @param start Determines the length of the result.
     * @param end Determines the position in the table.
     * @param key Determines the first character.
     * @return Returns the decoded string.
     */
    private static String decodeString(int start, int end, int key) {

        // The output has 38 - start bytes, and the first byte is 83 + 2*key. Each later byte
        // subtracts the table entry at the current position, plus 1, starting at index 4 + end.
        // Callers must keep 4 + end through 4 + end + resultSize - 2 inside the table.
        int resultSize = 38 - start;
        int position = 4 + end;
        int c = (83 + (key * 2));
        byte[] data = ENCODED_STRINGS;
        byte[] output = new byte[resultSize];

        int i = 0;
        if (data == null) {
            int previous = position;
            position++;
            c = previous + -c - 1;
        }

        while (true) {
            output[i++] = (byte) c;
            if (i == resultSize) {
                // Each byte becomes a char with high bits zero, and the result is interned before
                // it is returned.
                return new String(output, 0).intern();
            }

            c += -data[position] - 1;
            position++;
        }
    }

    /**
     * Thread that owns a looper on which the socket is connected and closed. Its own monitor
     * signals twice: once when the handler exists, and once when each connect attempt ends.
     */
    public static class SocketConnector extends Thread {

        private Handler looperHandler;

        private static final byte[] ENCODED_BYTES = {
                51, -100, -123, -123, -16, 1, 13, -30, 10, -10, 4, -17, 47, -46, -1, -2, 7,
                0, -19, 3, -5, 2, -2
        };

        private static int threadPriority = 76;

        /**
         * Decodes a string from the encoded table.
         * @param start Determines the position in the table.
         * @param end Determines the length of the result.
         * @param key Determines the first character.
         * @return Returns the decoded string.
         */
        private static String decodeString(int start, int end, int key) {

            // The length is 3 + 15*end, and the first byte is 87 + 32*key. Reading starts at 4 +
            // 17*start, and each step subtracts the entry and 2.
            int resultSize = (3 + (end * 15));
            int c = 87 + (key * 32);
            byte[] data = ENCODED_BYTES;
            int position = 4 + (start * 17);
            byte[] output = new byte[resultSize];

            int i = 0;
            if (data == null) {
                c = position + -resultSize - 2;
                position++;
            }

            while (true) {
                output[i] = (byte) c;
                if (++i == resultSize) {
                    return new String(output, 0);
                }

                c += -data[position] - 2;
                position++;
            }
        }

        /**
         * Creates the connector thread for the given URI.
         */
        public SocketConnector(URI uri, WebSocketOptions2 options) {

            // The thread name comes from the table. socket and error are cleared so that this
            // connector reports only its own attempt.
            this.setName(decodeString(ENCODED_BYTES[17], ENCODED_BYTES[5], ENCODED_BYTES[17]).intern());

            this.uri = uri;
            this.socket = null;
            this.error = null;

        }

        @Override
        public void run() {

            // prepare() must come before the Handler is built so that the Handler binds to this
            // thread's looper.
            Looper.prepare();

            this.looperHandler = new Handler();

            // The notify happens after looperHandler is assigned, so the waiter in startConnection
            // sees a ready handler.
            synchronized(this) {
                notifyAll();
            }

            // Blocks until LooperQuitTask quits this looper.
            Looper.loop();
        }

        public void connectSocket() {

            try {
                String hostName = this.uri.getHost();
                int port = this.uri.getPort();

                // URI.getPort() returns -1 when no port is given, so a default is picked: 443 for
                // the scheme named by the table, 80 for any other.
                if (port == -1) {
                    if (this.uri.getScheme().equals(decodeString(ENCODED_BYTES[5], ENCODED_BYTES[17], ENCODED_BYTES[5]).intern()))
                        port = 443;
                    else
                        port = 80;
                }

                if (this.uri.getScheme().equalsIgnoreCase(decodeString(ENCODED_BYTES[5], ENCODED_BYTES[17], ENCODED_BYTES[5]).intern())) {
                        SSLSocket sslSocket = (SSLSocket) SSLCertificateSocketFactory.getDefault().createSocket(hostName, port);
                        try {
                            // The handshake is forced here so that the session exists for the
                            // hostname check that follows.
                            sslSocket.startHandshake();
                            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, sslSocket.getSession())) {
                                throw new SSLPeerUnverifiedException("Cannot verify hostname: " + hostName);
                            }
                        }
                        catch (IOException handshakeError) {
                            // On any IOException, including the verification failure, the socket
                            // is closed and the error rethrown to the outer catch, so socket stays
                            // null.
                            try {
                                sslSocket.close();
                            }
                            catch (IOException ignore) {
                            }
                            throw handshakeError;
                        }
                        socket = sslSocket;
                }
                else {
                        socket = SocketFactory.getDefault().createSocket(hostName, port);
                }

            }
            catch (IOException ex) {
                // Only the message is kept. startConnection turns the null socket into
                // CANNOT_CONNECT with this text.
                error = ex.getLocalizedMessage();
            }

            // Runs after success and after a caught IOException, releasing the second wait in
            // startConnection.
            synchronized(this) {
                notifyAll();
            }
        }

        public void closeSocket() {

            try {
                // Runs on the connector thread through SocketCloseTask. If close throws, socket
                // stays set and the error message is recorded.
                this.socket.close();
                this.socket = null;
            }
            catch (IOException ex) {
                error = ex.getLocalizedMessage();
            }
        }

        public Handler getHandler() {
            return this.looperHandler;
        }

        private Socket socket = null;
        private String error = null;

        private final URI uri;

        public Socket getSocket() {
            return this.socket;
        }
        public String getError() {
            return this.error;
        }
    }

    /*
     * Handler that forwards messages to the client without keeping it alive.
     */
    static class WeakHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep the client alive.
         */
        private final WeakReference<WebSocketClient3> clientRef;
        public WeakHandler(WebSocketClient3 client) {
            this.clientRef = new WeakReference<>(client);
        }

        @Override
        public void handleMessage(Message message) {
            final WebSocketClient3 client = this.clientRef.get();
            // Messages that arrive after the client has been collected are dropped.
            if (client != null) {
                client.handleMessage2(message);
            }
        }
    }
}
