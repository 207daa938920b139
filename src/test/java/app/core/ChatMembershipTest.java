package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fm.SingleAction;
import fm.websync.Client;
import org.junit.Test;


/**
 * The chat join as one batch (bind, then subscribe with the subscribers mirror), and the
 * subscribers extension's rules for the mirror channels.
 */
public class ChatMembershipTest {

    @Test(timeout = 20000)
    public void joinSendsBindAndSubscribeWithMirrorsInOneRequest() throws Exception {
        try (LocalHttpListener listener = new LocalHttpListener("[]")) {
            Client client = new Client(listener.url());
            ChannelJoinRequest join = new ChannelJoinRequest(new String[] { "/room" }, "tag");
            join.setChannelId("user-1");
            join.setUserName("Nick");
            ChatMembership.joinChannel(client, join);

            String body = listener.nextBody(10);
            assertNotNull("no request", body);
            body = body.replace("\\/", "/");
            int bind = body.indexOf("\"channel\":\"/meta/bind\"");
            int subscribe = body.indexOf("\"channel\":\"/meta/subscribe\"");
            // bind first, then subscribe, in the one request
            assertTrue(body, bind > 0 && subscribe > bind);
            assertTrue(body, body.contains("\"subscription\":[\"/room\",\"/fm/subscribers/room\"]"));
            assertNull("the batch went out as more than one request", listener.nextBody(1));
        }
    }

    @Test
    public void joinRejectsAMissingUserIdBeforeSending() throws Exception {
        ChannelJoinRequest join = new ChannelJoinRequest(new String[] { "/room" }, "tag");
        join.setUserName("Nick");
        try {
            ChatMembership.joinChannel(new Client("http://127.0.0.1:9/"), join);
        }
        catch (Exception ex) {
            assertEquals("userId cannot be null.", ex.getMessage());
            return;
        }
        throw new AssertionError("no exception");
    }

    @Test
    public void mirrorChannelsAreAddedOnlyWithAnActionAndStrippedFromTheReply() throws Exception {
        Client client = new Client("http://127.0.0.1:9/");
        SharedChannelSession plain = new SharedChannelSession(new String[] { "/a", "/b" }, null);
        EntryRef before = new EntryRef();
        before.setSession(plain);
        SubscriptionHandlers.addSubscribeChannels(client, before);
        assertArrayEquals(new String[] { "/a", "/b" }, plain.getChannels());

        SharedChannelSession session = new SharedChannelSession(new String[] { "/a", "/b" }, null);
        SubscriptionHandlers.setSubscribeAction(session, new SingleAction<SuccessArgsWithData>() {
            public void invoke(SuccessArgsWithData e) { }
        });
        before.setSession(session);
        SubscriptionHandlers.addSubscribeChannels(client, before);
        assertArrayEquals(new String[] { "/a", "/fm/subscribers/a", "/b", "/fm/subscribers/b" }, session.getChannels());

        BayeuxMessage reply = new BayeuxMessage("/meta/subscribe");
        reply.setChannels(session.getChannels());
        EntrySet after = new EntrySet();
        after.setSession(session);
        after.setPeerSession(reply);
        SubscriptionHandlers.removeSubscribeChannels(client, after);
        assertArrayEquals(new String[] { "/a", "/b" }, session.getChannels());
        assertArrayEquals(new String[] { "/a", "/b" }, reply.getChannels());
    }
}
