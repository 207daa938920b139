/*
 * Adapts a packet-based byte channel to the BouncyCastle DTLS DatagramTransport interface.
 * Incoming datagrams are queued by push and handed out one per receive call, which polls the
 * shared queue until a deadline. Outgoing records go to a callback supplied by the caller.
 */
package fm.icelink;

import fm.ManagedThread;
import fm.SingleAction;

import java.util.Vector;

import app.core.ByteUtils;
import app.core.DateUtils;
import app.core.RandomUtil;
import org.bouncycastle.tls.DatagramTransport;

class DTLSUdpTransport implements DatagramTransport
{
  private static int MIN_IP_OVERHEAD = 20;
  /**
   * Allows for up to 64 bytes of IP options beyond the 20-byte minimum header.
   */
  private static int MAX_IP_OVERHEAD = DTLSUdpTransport.MIN_IP_OVERHEAD + 64;
  private static int UDP_OVERHEAD = 8;

  private Vector<byte[]> receivedPackets;
  private Object receivedPacketsLock;

  private int receiveLimit;
  private int sendLimit;
  private SingleAction<byte[]> sendCallback;

  /**
   * Gets the application's maximum receive payload size.
   *
   * @return The maximum receive payload size.
   */
  @Override
  public int getReceiveLimit()
  {
    return receiveLimit;
  }

  /**
   * Gets the application's maximum send payload size.
   *
   * @return The maximum send payload size.
   */
  @Override
  public int getSendLimit()
  {
    return sendLimit;
  }

  public DTLSUdpTransport(SingleAction<byte[]> sendCallback)
  {
    receivedPackets = new Vector<byte[]>();
    receivedPacketsLock = new Object();

    // With a 1500-byte MTU, receive allows 1500-20-8 = 1472 bytes, while send plans for the
    // largest IP header: 1500-84-8 = 1408.
    receiveLimit = 1500 - DTLSUdpTransport.MIN_IP_OVERHEAD - DTLSUdpTransport.UDP_OVERHEAD;
    sendLimit = 1500 - DTLSUdpTransport.MAX_IP_OVERHEAD - DTLSUdpTransport.UDP_OVERHEAD;

    this.sendCallback = sendCallback;
  }

  public void push(byte[] packet)
  {
    // push and pull may run on different threads, so both take this lock.
    synchronized (receivedPacketsLock)
    {
      receivedPackets.add(packet);
    }
  }

  /**
   * Removes and returns the oldest queued packet, or null if the queue is empty.
   */
  private byte[] pull()
  {
    byte[] packet = null;

    synchronized (receivedPacketsLock)
    {
      if (receivedPackets.size() > 0)
      {          
        packet = receivedPackets.get(0);
        receivedPackets.remove(0);
      }
    }

    return packet;
  }

  private long getCurrentMillis()
  {
    return DateUtils.toTicks(DateUtils.now()) / 10000;
  }

  @Override
  public int receive(byte[] buffer, int offset, int maxLength, int timeoutMillis)
  {
    // A timeout of zero or less returns -1 without checking the queue.
    long deadline = getCurrentMillis() + timeoutMillis;

    while (getCurrentMillis() < deadline)
    {
      byte[] packet = pull();

      if (packet != null)
      {
        // A packet longer than maxLength is truncated, and its remaining bytes are dropped.
        int length = RandomUtil.min(maxLength, packet.length);
        ByteUtils.copyBytes(packet, 0, buffer, offset, length);
        return length;
      }

      // Polls every 20 ms until a packet arrives or the deadline passes.
      ManagedThread.sleep(20);
    }

    return -1;
  }

  @Override
  public void send(byte[] buffer, int offset, int count)
  {
    int sendLimit = this.sendLimit;

    // Without a callback, outgoing data is discarded.
    if (sendCallback != null)
    {
      sendCallback.invoke(ByteUtils.copyRange(buffer, offset, count));
    }
  }

  @Override
  public void close()
  {
    // We don't manage the lifecycle of sendCallback.
  }
}
