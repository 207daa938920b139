package fm.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fm.DoubleAction;
import fm.EmptyAction;
import fm.SingleAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class SCTPAssociationTest
{
	/**
	 * A component whose wire is a queue to the peer's manager; it can drop one DATA chunk once.
	 */
	private static class WireComponent extends ICEComponent
	{
		final ExecutorService wire = Executors.newSingleThreadExecutor();
		final Encryptor encryptor = new Encryptor(StreamProtocol.Sctp, EncryptionMode.Null, null, null, null, null);
		volatile ICESctpManager peer;
		volatile String dropPayload;

		WireComponent()
		{
			super(1);
		}

		@Override
		public Encryptor getEncryptor()
		{
			return encryptor;
		}

		@Override
		public int sendRaw(final byte[] data)
		{
			wire.execute(new Runnable()
			{
				public void run()
				{
					try
					{
						SCTPPacket packet = encryptor.decryptSCTP(data);
						List<SCTPChunk> kept = new ArrayList<SCTPChunk>();
						for (SCTPChunk chunk : packet.getChunks())
						{
							if (chunk instanceof SCTPDataChunk && new String(((SCTPDataChunk)chunk).getUserData(), "UTF-8").equals(dropPayload))
							{
								dropPayload = null;
								continue;
							}
							kept.add(chunk);
						}
						if (kept.size() < packet.getChunks().length)
						{
							if (kept.isEmpty())
							{
								return;
							}
							packet = SCTPPacket.parseBytes(new SCTPPacket(packet.getHeader(), kept.toArray(new SCTPChunk[0])).getBytes());
						}
						peer.processIncomingSCTPPacket(packet);
					}
					catch (Exception ex)
					{
						throw new RuntimeException(ex);
					}
				}
			});
			return data.length;
		}
	}

	private final WireComponent wireA = new WireComponent();
	private final WireComponent wireB = new WireComponent();
	private ICESctpManager a;
	private ICESctpManager b;

	@After
	public void tearDown()
	{
		if (a != null) a.close();
		if (b != null) b.close();
		wireA.wire.shutdownNow();
		wireB.wire.shutdownNow();
	}

	private static DoubleAction<SCTPMessage, Integer> collect(final List<SCTPMessage> messages, final List<Integer> channels)
	{
		return new DoubleAction<SCTPMessage, Integer>()
		{
			public void invoke(SCTPMessage message, Integer channel)
			{
				channels.add(channel);
				messages.add(message);
			}
		};
	}

	private static SendSCTPArgs send(ICESctpManager manager, int channel, byte[] payload, long ppid, final CountDownLatch acked) throws Exception
	{
		SCTPMessage message = new SCTPMessage(payload);
		message.setPayloadType(ppid);
		SendSCTPArgs args = new SendSCTPArgs(null, channel, message);
		args.setOnSuccess(new SingleAction<SendSCTPSuccessArgs>()
		{
			public void invoke(SendSCTPSuccessArgs e)
			{
				acked.countDown();
			}
		});
		manager.sendData(args);
		return args;
	}

	@Test(timeout = 60000)
	public void associationCarriesMessagesBothWaysInOrderAndResendsALostDataChunk() throws Exception
	{
		final CountDownLatch up = new CountDownLatch(2);
		EmptyAction onUp = new EmptyAction()
		{
			public void invoke()
			{
				up.countDown();
			}
		};
		a = new ICESctpManager(wireA, 4, 4, 100L, onUp, null);
		b = new ICESctpManager(wireB, 4, 4, 100L, onUp, null);
		wireA.peer = b;
		wireB.peer = a;
		List<SCTPMessage> atB = Collections.synchronizedList(new ArrayList<SCTPMessage>());
		List<Integer> channelsAtB = Collections.synchronizedList(new ArrayList<Integer>());
		List<SCTPMessage> atA = Collections.synchronizedList(new ArrayList<SCTPMessage>());
		List<Integer> channelsAtA = Collections.synchronizedList(new ArrayList<Integer>());
		a.setOnSCTPMessage(collect(atA, channelsAtA));
		b.setOnSCTPMessage(collect(atB, channelsAtB));
		a.open();
		b.open();
		a.initiate();
		assertTrue(up.await(5, TimeUnit.SECONDS));

		// The second text's DATA chunk is lost once; it comes again when the T3 timer (30 s) runs out.
		wireA.dropPayload = "text 1";
		CountDownLatch ackedAtA = new CountDownLatch(3);
		for (int i = 0; i < 3; i++)
		{
			send(a, 1, ("text " + i).getBytes("UTF-8"), 51, ackedAtA);
		}
		byte[] binary = new byte[3000];
		for (int i = 0; i < binary.length; i++)
		{
			binary[i] = (byte)i;
		}
		CountDownLatch ackedAtB = new CountDownLatch(1);
		send(b, 2, binary, 53, ackedAtB);

		assertTrue(ackedAtB.await(5, TimeUnit.SECONDS));
		assertEquals(1, atA.size());
		assertEquals(2, (int)channelsAtA.get(0));
		assertEquals(53, atA.get(0).getPayloadType());
		assertArrayEquals(binary, atA.get(0).getPayload());

		assertTrue(ackedAtA.await(45, TimeUnit.SECONDS));
		assertEquals(3, atB.size());
		for (int i = 0; i < 3; i++)
		{
			assertEquals(1, (int)channelsAtB.get(i));
			assertEquals(51, atB.get(i).getPayloadType());
			assertEquals("text " + i, new String(atB.get(i).getPayload(), "UTF-8"));
		}
	}
}
