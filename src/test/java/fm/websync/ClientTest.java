package fm.websync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.core.ConnectSuccessArgs;
import app.core.FlagArgs;
import app.core.LocalHttpListener;
import app.core.NetworkController;
import fm.SingleAction;
import org.junit.Test;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * connect() sends the handshake to a local listener, and the listener's reply (a successful
 * handshake as Bayeux writes it) is one the client cannot read: the codec's hidden field names
 * come from an empty table.
 */
public class ClientTest {

    @Test(timeout = 40000)
    public void handshakeIsSentAndTheUnreadableReplyIsReportedAsAFailure() throws Exception {
        handshake(true);
        // A reply without a Content-Type header is read the same way.
        handshake(false);
    }

    private static void handshake(boolean typed) throws Exception {
        String reply = "[{\"channel\":\"/meta/handshake\",\"successful\":true,\"version\":\"1.0\","
                + "\"clientId\":\"0b8e1c9e-2f6a-4c1d-9a57-3e2d1f0c4b5a\",\"supportedConnectionTypes\":[\"long-polling\"]}]";
        try (LocalHttpListener listener = new LocalHttpListener(reply)) {
            listener.typed = typed;
            BlockingQueue<FlagArgs> failures = new LinkedBlockingQueue<>();
            BlockingQueue<ConnectSuccessArgs> successes = new LinkedBlockingQueue<>();
            NetworkController args = new NetworkController();
            args.setOnStateChanged(new SingleAction<FlagArgs>() {
                public void invoke(FlagArgs e) {
                    e.setRetry(false);
                    failures.add(e);
                }
            });
            args.setOnRetry(new SingleAction<ConnectSuccessArgs>() {
                public void invoke(ConnectSuccessArgs e) {
                    successes.add(e);
                }
            });

            new Client(listener.url()).connect(args);

            String body = listener.nextBody(10);
            assertNotNull("no handshake request", body);
            body = body.replace("\\/", "/");
            assertTrue(body, body.startsWith("[{") && body.contains("\"channel\":\"/meta/handshake\""));
            assertTrue(body, body.contains("\"minimumVersion\":\"1.0\""));
            // The connection types (and the version after them) are not written: the codec stops at
            // the type name it reads from its empty table.
            assertFalse(body, body.contains("supportedConnectionTypes"));

            FlagArgs failure = failures.poll(10, TimeUnit.SECONDS);
            assertNotNull("no failure reported", failure);
            assertEquals("The server did not accept /meta/handshake.", failure.getException().getMessage());
            assertNull(successes.poll());
        }
    }
}
