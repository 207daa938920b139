package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A local HTTP listener on 127.0.0.1 for tests: records each request (method, path, body; plain
 * or chunked) and answers every one with the same body.
 */
public class LocalHttpListener implements AutoCloseable {

    public static class Request {
        public final String method;
        public final String path;
        public final String headers;
        public final String body;

        Request(String method, String path, String headers, String body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + body;
        }
    }

    final BlockingQueue<Request> requests = new LinkedBlockingQueue<>();
    private final ServerSocket server;
    public volatile String reply;
    /** Whether replies carry a Content-Type header. */
    public volatile boolean typed = true;

    public LocalHttpListener(String reply) throws IOException {
        this.reply = reply;
        server = new ServerSocket(0, 20, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "LocalHttpListener");
        thread.setDaemon(true);
        thread.start();
    }

    /** host:port, for the telsavik.host setting. */
    public String host() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    public String url() {
        return "http://" + host() + "/websync.ashx";
    }

    /** The next request, waiting at most the given seconds (null if none came). */
    public Request next(int seconds) throws InterruptedException {
        return requests.poll(seconds, TimeUnit.SECONDS);
    }

    /** The next request's body, or null. */
    public String nextBody(int seconds) throws InterruptedException {
        Request request = next(seconds);
        return request == null ? null : request.body;
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                socket.setSoTimeout(5000);
                InputStream in = socket.getInputStream();
                String[] first = readLine(in).split(" ");
                StringBuilder headers = new StringBuilder();
                int length = 0;
                boolean chunked = false;
                String line;
                while (!(line = readLine(in)).isEmpty()) {
                    headers.append(line).append('\n');
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-length:")) {
                        length = Integer.parseInt(line.substring(15).trim());
                    } else if (lower.startsWith("transfer-encoding:") && lower.contains("chunked")) {
                        chunked = true;
                    }
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if (chunked) {
                    int size;
                    while ((size = Integer.parseInt(readLine(in).trim().split(";")[0], 16)) > 0) {
                        body.write(in.readNBytes(size));
                        readLine(in);
                    }
                    readLine(in);
                } else {
                    body.write(in.readNBytes(length));
                }
                requests.add(new Request(first[0], first.length > 1 ? first[1] : "", headers.toString(),
                        body.toString(StandardCharsets.ISO_8859_1)));
                byte[] out = reply.getBytes(StandardCharsets.UTF_8);
                OutputStream os = socket.getOutputStream();
                os.write(("HTTP/1.1 200 OK\r\n" + (typed ? "Content-Type: application/json\r\n" : "") + "Content-Length: " + out.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                os.write(out);
                os.flush();
            } catch (IOException | RuntimeException ex) {
                // closed, or a client that went away
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
