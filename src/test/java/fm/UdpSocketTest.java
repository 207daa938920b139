package fm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class UdpSocketTest {

    @Test
    public void datagramReachesReceiverWithSenderAddressAndPort() throws Exception {
        UdpSocket receiver = new UdpSocket(false);
        UdpSocket sender = new UdpSocket(false);
        try {
            receiver.bind("127.0.0.1", 0, new BooleanHolder(false));
            sender.bind("127.0.0.1", 0, new BooleanHolder(false));

            final AtomicReference<UdpReceiveSuccessArgs> received = new AtomicReference<UdpReceiveSuccessArgs>();
            final CountDownLatch done = new CountDownLatch(2);
            UdpReceiveArgs receiveArgs = new UdpReceiveArgs("rx");
            receiveArgs.setSuccessAction(new SingleAction<UdpReceiveSuccessArgs>() {
                public void invoke(UdpReceiveSuccessArgs e) { received.set(e); }
            });
            receiveArgs.setCompleteAction(new SingleAction<UdpReceiveCompleteArgs>() {
                public void invoke(UdpReceiveCompleteArgs e) { done.countDown(); }
            });
            receiver.receive(receiveArgs, null, null, null);

            final AtomicReference<UdpSendSuccessArgs> sent = new AtomicReference<UdpSendSuccessArgs>();
            UdpSendArgs sendArgs = new UdpSendArgs(new byte[] { 1, 2, 3 }, "127.0.0.1", receiver.getLocalPort(), "tx");
            sendArgs.setSuccessAction(new SingleAction<UdpSendSuccessArgs>() {
                public void invoke(UdpSendSuccessArgs e) { sent.set(e); done.countDown(); }
            });
            sender.send(sendArgs);

            assertTrue(done.await(5, TimeUnit.SECONDS));
            assertEquals(sender, sent.get().getSocket());
            assertEquals("tx", sent.get().getTag());
            UdpReceiveSuccessArgs e = received.get();
            assertArrayEquals(new byte[] { 1, 2, 3 }, e.getData());
            assertEquals("127.0.0.1", e.getRemoteAddress());
            assertEquals(sender.getLocalPort(), e.getPort());
            assertEquals(receiver, e.getSocket());
            assertEquals("rx", e.getTag());
        } finally {
            receiver.close();
            sender.close();
        }
    }
}
