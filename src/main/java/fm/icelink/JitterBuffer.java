/*
 * Reorders packets by 16-bit sequence number and hands them out in order, holding back briefly
 * when one is missing. addPacket rejects packets at or behind the last released number, skips
 * repeats, and when full forces a release to make room. removePacket is polled and returns the
 * next packet or null. Both rely on _lastSequenceNumber, which is -1 until the first release and
 * returns to -1 after enough empty polls.
 */
package fm.icelink;

import fm.DoubleFunction;

import java.lang.reflect.Array;

import app.core.AppLog;

class JitterBuffer
{
	private int _lastSequenceNumber = -1;

	/* queue is sorted by sequence number */
	private PriorityQueue<JitterBufferPacket> _queue = null;

	private int _maxDepth;
 
	private String _name;

	private int _empty = 0;

	/**
	 * Set when the head was held back once for a gap, and cleared whenever a packet is released.
	 */
	private  boolean _oneLeft = false;

	/**
	 * Returns a - b folded into the 16-bit sequence space, so a small step forward across the wrap
	 * counts as positive: a=2, b=65534 gives x=-65532, returned as 4.
	 */
	static int getSequenceNumberDelta(int a, int b)
	{
		int x = a - b;
		if (x < -32768)
		{
			return (65536 + x);
		}
		else if (x > 32768)
		{
			return (x - 65536);
		}

		return x;
	}

	public JitterBuffer(int maxDepth)
	{
		_queue = new PriorityQueue<JitterBufferPacket>(new DoubleFunction<JitterBufferPacket, JitterBufferPacket, CompareResult>()
		{
			@Override
			public CompareResult invoke(JitterBufferPacket arg1, JitterBufferPacket arg2)
			{
				try
				{
					return JitterBuffer.comparePackets(arg1, arg2);
				}
				catch (java.lang.Exception e)
				{
					return null;
				}
			}
		});

		setMaxDepth(maxDepth);

		setName("unknown");
	}

	public int getMaxDepth()
	{
		return _maxDepth;
	}

	private void setMaxDepth(int maxDepth)
	{
		_maxDepth = maxDepth;
	}

	/**
	 * Orders by raw sequence number, and a null sorts before any packet.
	 */
	static CompareResult comparePackets(JitterBufferPacket x, JitterBufferPacket y)
	{
		if (x == null)
		{
			return CompareResult.Negative;
		}
		else if (y == null)
		{
			return CompareResult.Positive;
		}

		int xs = x.getPacket().getSequenceNumber();
		int ys = y.getPacket().getSequenceNumber();

		if (xs < ys)
		{
			return CompareResult.Negative;
		}
		else if (xs > ys)
		{
			return CompareResult.Positive;
		}
		else
		{
			return CompareResult.Equal;
		}
	}

	public boolean addPacket(JitterBufferPacket packet) throws ClassNotFoundException
	{
		// Checked only after a first release; a delta of zero or less means the packet is at or
		// behind the last one handed out.
		if (_lastSequenceNumber >= 0 && getSequenceNumberDelta(packet.getPacket().getSequenceNumber(), _lastSequenceNumber) <= 0)
		{
			String[] args = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
			args[0] = getName();
			AppLog.debugFormat2("Jitter buffer ({0}) added too late.", args);

			/* discard */
			return false;
		}
		if (_queue.exists(packet))
		{
			String[] args = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
			args[0] = getName();
			AppLog.debugFormat2("Jitter buffer ({0}) added duplicate.", args);

			/* high likely that this is a duplicate packet */
			return true;
		}
		// Makes room by releasing the head through removePacket, which also advances
		// _lastSequenceNumber; the released packet is dropped.
		if (_queue.getCount() >= getMaxDepth())
		{
			removePacket();
		}

		_queue.enqueue(packet);

		return true;
	}

	public JitterBufferPacket removePacket()
	{
        boolean shouldReturn = false;
		JitterBufferPacket packet  = _queue.peek();
		if (packet == null)
		{
			// Counts polls in a row that find nothing; after more than maxDepth of them any next
			// number is accepted again.
			_empty++;
			if (_empty > getMaxDepth())
			{
				_lastSequenceNumber = -1;
			}

			return null;
		}

		_empty = 0;

		// The mask wraps 65535 to 0.
		int expected = (_lastSequenceNumber + 1) & (int)0xffff;
		int sequenceNumber = packet.getPacket().getSequenceNumber();

		// A gap is passed over at once while more packets wait. If only the head is queued and it
		// is out of order, the first poll returns null and sets _oneLeft, and the next one
		// releases it. Example: last 10 with 12 alone gives null, then 12.
		if ((_lastSequenceNumber < 0) /* this is the first packet */
			|| (sequenceNumber == expected) /* this is an expected packet */
			|| (_queue.getCount() > 1)) /* at least one more in queue */
		{
			_oneLeft = false;
			shouldReturn = true;
		}
		else if (_oneLeft) /* already waited once for the missing packet */
		{
			_oneLeft = false;
			shouldReturn = true;
		}
		else
		{
			_oneLeft = true;
		}

		if (shouldReturn)
		{
			_lastSequenceNumber = sequenceNumber;
			return _queue.dequeue();
		}

		return null;
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	private static final byte[] encodedBytes = new byte[] { 96, 63, 125, 112, -11, 19, -23, -53, 60, -13, 11, -9, -59, 35, 31, -4, -11, 3, -9 };
	private static int seed = 36;

	/* decodes an obfuscated string from encodedBytes */
	private static String decodeString(int startIndex, int skipCount, int skipCount2)
	{
		byte[] bytes = encodedBytes;
		int length = 16 - skipCount * 3;
		int byteIndex = 4 - startIndex * 4;
		int charIndex = -1;
		int currentValue = skipCount2 * 3 + 106;

		byte[] retVal = new byte[length];
		int limit = length - 1;

		if (bytes == null)
		{
			byteIndex++;
			currentValue = currentValue + limit + 2;
		}

		while (true)
		{
			charIndex++;
			retVal[charIndex] = (byte) currentValue;
			if (charIndex == limit)
			{
				return new String(retVal, 0);
			}

			byte delta = bytes[byteIndex];
			byteIndex++;
			currentValue = currentValue + delta + 2;
		}
	}
	
}
