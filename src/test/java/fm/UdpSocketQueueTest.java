package fm;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class UdpSocketQueueTest
{
    private static void receive(UdpSocket socket, final AtomicReference<UdpReceiveSuccessArgs> received, final CountDownLatch handled, final CountDownLatch release)
    {
        UdpReceiveArgs args = new UdpReceiveArgs(null);
        args.setSuccessAction(new SingleAction<UdpReceiveSuccessArgs>() {
            public void invoke(UdpReceiveSuccessArgs e) {
                received.set(e);
                handled.countDown();
                try { release.await(5, TimeUnit.SECONDS); } catch (InterruptedException ex) { }
            }
        });
        socket.receive(args, null, null, null);
    }

    @Test(timeout = 20000)
    public void packetsPastTheQueueBoundAreDroppedOldestFirstAndCounted() throws Exception
    {
        UdpSocket receiver = new UdpSocket(false);
        UdpSocket sender = new UdpSocket(false);
        try
        {
            receiver.bind("127.0.0.1", 0, new BooleanHolder(false));
            sender.bind("127.0.0.1", 0, new BooleanHolder(false));
            receiver.setMaxQueuedPackets(2);

            // The first packet is held in its handler while five more arrive.
            AtomicReference<UdpReceiveSuccessArgs> first = new AtomicReference<UdpReceiveSuccessArgs>();
            CountDownLatch firstHandled = new CountDownLatch(1);
            CountDownLatch release = new CountDownLatch(1);
            receive(receiver, first, firstHandled, release);
            sender.sendDatagram(new byte[] { 0 }, "127.0.0.1", receiver.getLocalPort());
            assertTrue(firstHandled.await(5, TimeUnit.SECONDS));
            assertEquals(0, first.get().getDiscardedPacketCount());
            for (byte i = 1; i <= 5; i++)
            {
                sender.sendDatagram(new byte[] { i }, "127.0.0.1", receiver.getLocalPort());
            }
            Thread.sleep(300);
            release.countDown();

            AtomicReference<UdpReceiveSuccessArgs> next = new AtomicReference<UdpReceiveSuccessArgs>();
            CountDownLatch nextHandled = new CountDownLatch(1);
            receive(receiver, next, nextHandled, new CountDownLatch(0));
            assertTrue(nextHandled.await(5, TimeUnit.SECONDS));
            assertArrayEquals(new byte[] { 4 }, next.get().getData());
            assertEquals(3, next.get().getDiscardedPacketCount());
        }
        finally
        {
            receiver.close();
            sender.close();
        }
    }
}
