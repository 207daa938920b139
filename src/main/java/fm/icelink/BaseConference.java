/*
 * Holds connection settings for a conference: server addresses, relay credentials, candidate
 * suppression flags, DTLS certificate, RTP and SCTP port ranges, candidate mode, early-candidate
 * timeout and streams. Server and relay values are stored as arrays, and each singular accessor
 * reads or replaces only element 0. The server port is derived by splitting the first address on
 * ':' in parseAddress, with 3478 as the fallback. copyFrom moves a subset of settings between
 * instances through the validating setters, and each instance gets a generated identifier when it
 * is constructed.
 */
package fm.icelink;

import fm.Holder;
import fm.IntegerHolder;

import java.lang.reflect.Array;

import app.core.AppLog;
import app.core.ArrayUtil;
import app.core.IntegerFormatter;
import app.core.StringParser;
import app.core.ParsedToken;
import app.core.StateBase;
import app.core.StringUtils;

public abstract class BaseConference extends StateBase
{
	// *** Fields ***

	private Certificate _dtlsCertificate;
	private String[] _relayPasswords;
	private String[] _relayRealms;
	private String[] _relayUsernames;
	/**
	 * A null array and an empty array both mean no server, since getServerAddress returns null in
	 * either case.
	 */
	private String[] _serverAddresses;
	private boolean _suppressPrivateCandidates;
	private boolean _suppressPublicCandidates;
	private boolean _suppressRelayCandidates;
	private VirtualAdapter[] _virtualAdapters;

	// *** Properties ***

	public String getServerAddress()
	{
		String[] serverAddresses = getServerAddresses();
		return serverAddresses != null && ArrayUtil.lengthOf(serverAddresses) > 0 ? serverAddresses[0] : null;
	}

	public void setServerAddress(String value) throws ClassNotFoundException
	{
		if (value == null)
		{
			setServerAddresses(null);
		}
		else
		{
			// Builds a one-element array whose component class is named by decodeString, so the
			// whole previous array, including any further addresses, is replaced rather than
			// updated.
			String[] serverAddresses = (String[])Array.newInstance(Class.forName(decodeString(0, -1, 0).intern()), 1);
			serverAddresses[0] = value;
			setServerAddresses(serverAddresses);
		}
	}

	public int getServerPort() throws ClassNotFoundException {
		boolean portSet = false;
		// Fallback port: an address of just 'host' yields 3478, while 'host:5000' yields 5000.
		int port = 3478;

		String serverAddress = getServerAddress();

		if (serverAddress != null)
		{
			Holder<String> host = new Holder<String>(null);
			IntegerHolder parsedPort = new IntegerHolder(0);
			portSet = BaseConference.parseAddress(serverAddress, host, parsedPort);
			host.getValue();
			port = parsedPort.getValue();
		}
		if (!portSet)
			port = 3478;

		return port;
	}

	public void setServerPort(int value)
			throws ClassNotFoundException {
		// Stays null when no address is set, so the loopback host is used when the address is
		// rebuilt below.
		String host = null;

		String serverAddress = getServerAddress();
		if (serverAddress != null) {
			Holder<String> parsedHost = new Holder<String>(null);
			IntegerHolder port = new IntegerHolder(0);
			boolean portSet = BaseConference.parseAddress(
					serverAddress, parsedHost, port);
			host = parsedHost.getValue();
			port.getValue();
			if (!portSet)
				AppLog.error("Could not parse existing server address.");
		}

		// Rebuilds the address as host:port, so an existing 'host:3478' with value 5000 becomes
		// 'host:5000', stored as a single-element array by setServerAddress.
		setServerAddress(StringUtils.format("{0}:{1}",
				host == null ? "127.0.0.1" : host,
				IntegerFormatter.integerToString(value)));
	}

	public String[] getServerAddresses()
	{
		return _serverAddresses;
	}

	public void setServerAddresses(String[] value)
	{
		_serverAddresses = value;
	}

	public String getServerIPAddress()
	{
		return getServerAddress();
	}

	public void setServerIPAddress(String value) throws ClassNotFoundException
	{
		setServerAddress(value);
	}

	public String getRelayUsername()
	{
		String[] relayUsernames = getRelayUsernames();
		// Returns the first username, or null for a null or empty array, the same way
		// getServerAddress does.
		return relayUsernames != null && ArrayUtil.lengthOf(relayUsernames) > 0 ? relayUsernames[0] : null;
	}

	public void setRelayUsername(String value)
	{
		// The try/rethrow lets a ClassNotFoundException from Class.forName escape without a throws
		// clause, whereas setRelayRealm declares it instead.
		try
		{
			if (value == null)
			{
				setRelayUsernames(null);
			}
			else
			{
				String[] relayUsernames = (String[])Array.newInstance(Class.forName(decodeString(0, -1, 0).intern()), 1);
				relayUsernames[0] = value;
				setRelayUsernames(relayUsernames);
			}
		}
		catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	public String[] getRelayUsernames()
	{
		return _relayUsernames;
	}

	public void setRelayUsernames(String[] value)
	{
		_relayUsernames = value;
	}

	public String getRelayPassword()
	{
		String[] relayPasswords = getRelayPasswords();
		return relayPasswords != null && ArrayUtil.lengthOf(relayPasswords) > 0 ? relayPasswords[0] : null;
	}

	public void setRelayPassword(String value)
	{
		try
		{
			if (value == null)
			{
				setRelayPasswords(null);
			}
			else
			{
				String[] relayPasswords = (String[])Array.newInstance(Class.forName(decodeString(0, -1, 0).intern()), 1);
				relayPasswords[0] = value;
				setRelayPasswords(relayPasswords);
			}
		}
		catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	public String[] getRelayPasswords()
	{
		return _relayPasswords;
	}

	public void setRelayPasswords(String[] value)
	{
		_relayPasswords = value;
	}

	public String getRelayRealm()
	{
		String[] relayRealms = getRelayRealms();
		return relayRealms != null && ArrayUtil.lengthOf(relayRealms) > 0 ? relayRealms[0] : null;
	}

	public void setRelayRealm(String value) throws ClassNotFoundException {
		if (value == null)
		{
			setRelayRealms(null);
		}
		else
		{
			String[] relayRealms = (String[])Array.newInstance(Class.forName(decodeString(0, -1, 0).intern()), 1);
			relayRealms[0] = value;
			setRelayRealms(relayRealms);
		}
	}

	public String[] getRelayRealms()
	{
		return _relayRealms;
	}

	public void setRelayRealms(String[] value)
	{
		_relayRealms = value;
	}

	public VirtualAdapter[] getVirtualAdapters()
	{
		return _virtualAdapters;
	}

	public void setVirtualAdapters(VirtualAdapter[] value)
	{
		_virtualAdapters = value;
	}

	public String getId()
	{
		return identifier;
	}
	/**
	 * Assigned once in the constructor and has no setter, so it stays fixed for the life of the
	 * instance.
	 */
	private String identifier;

	public boolean getSuppressPrivateCandidates()
	{
		return _suppressPrivateCandidates;
	}

	public void setSuppressPrivateCandidates(boolean value)
	{
		_suppressPrivateCandidates = value;
	}

	public boolean getSuppressPublicCandidates()
	{
		return _suppressPublicCandidates;
	}

	public void setSuppressPublicCandidates(boolean value)
	{
		_suppressPublicCandidates = value;
	}

	public boolean getSuppressRelayCandidates()
	{
		return _suppressRelayCandidates;
	}

	public void setSuppressRelayCandidates(boolean value)
	{
		_suppressRelayCandidates = value;
	}

	public Certificate getDtlsCertificate()
	{
		return _dtlsCertificate;
	}

	public void setDtlsCertificate(Certificate value)
	{
		_dtlsCertificate = value;
	}

	public int getRtpPortMin()
	{
		return rtpPortMin;
	}

	public void setRtpPortMin(int value) throws Exception {
		// Negative odd values pass this test because their remainder is -1, but the range check
		// below then refuses them.
		if (value % 2 == 1)
		{
			throw new Exception("RTP port numbers must be even.");
		}
		if (value < 1024 || value > 65534)
		{
			throw new Exception("Value must be greater than or equal to 1024 and less than or equal to 65,534.");
		}
		rtpPortMin = value;
	}
	/**
	 * The defaults span the full accepted range, 1024 to 65534, for both RTP and SCTP.
	 */
	private int rtpPortMin = 1024;

	public int getSctpPortMin()
	{
		return sctpPortMin;
	}

	/**
	 * Unlike the RTP setters, this one accepts odd values; only the 1024 to 65534 range is
	 * enforced.
	 */
	public void setSctpPortMin(int value) throws Exception {
		if (value < 1024 || value > 65534)
		{
			throw new Exception("Value must be greater than or equal to 1024 and less than or equal to 65,534.");
		}
		sctpPortMin = value;
	}
	private int sctpPortMin = 1024;

	public int getRtpPortMax()
	{
		return rtpPortMax;
	}

	public void setRtpPortMax(int value) throws Exception {
		if (value % 2 == 1)
		{
			throw new Exception("RTP port numbers must be even.");
		}
		if (value < 1024 || value > 65534)
		{
			throw new Exception("Value must be greater than or equal to 1024 and less than or equal to 65,534.");
		}
		rtpPortMax = value;
	}
	private int rtpPortMax = 65534;

	public int getSctpPortMax()
	{
		return sctpPortMax;
	}

	public void setSctpPortMax(int value) throws Exception {
		if (value < 1024 || value > 65534)
		{
			throw new Exception("Value must be greater than or equal to 1024 and less than or equal to 65,534.");
		}
		sctpPortMax = value;
	}
	private int sctpPortMax = 65534;

	public CandidateMode getCandidateMode()
	{
		return candidateMode;
	}

	public void setCandidateMode(CandidateMode value)
	{
		candidateMode = value;
	}
	private CandidateMode candidateMode = CandidateMode.Late;

	public int getEarlyCandidatesTimeout()
	{
		return earlyCandidatesTimeout;
	}

	public void setEarlyCandidatesTimeout(int value)
	{
		earlyCandidatesTimeout = value;
	}
	/**
	 * Its setter accepts any int, including zero and negative values.
	 */
	private int earlyCandidatesTimeout = 500;

	public Stream[] getStreams()
	{
		return streams;
	}

	public void setStreams(Stream[] value)
	{
		try
		{
			if (value == null)
			{
				// A null array is refused with a checked Exception thrown through rethrow, so
				// callers can receive it even though the method declares none; an empty array is
				// accepted.
				throw new Exception("Streams cannot be null.");
			}
			this.streams = value;
		}
		catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}
	private Stream[] streams;

	// *** Constructors ***

	protected BaseConference()
	{
		// Generates a fresh token per instance, so two conferences never share an identifier
		// unless they are copied by other means.
		identifier = ParsedToken.generate().toString();
	}

	/**
	 * Parses 'host[:port]' into the holders, which are reset first to a null host and port 3478,
	 * so a false return for a null address leaves those defaults in place. Any non-null address
	 * returns true, even when the port part is missing or cannot be parsed; for example,
	 * 'host:abc' gives host 'host' and port 3478.
	 */
	static boolean parseAddress(String address, Holder<String> host,
			IntegerHolder port) throws ClassNotFoundException {
		host.setValue(null);
		port.setValue(3478);

		if (address == null)
		{
			return false;
		}

		String[] colonSplitAddress = StringUtils.split2(address, new char[] { ':' });

		if (ArrayUtil.lengthOf(colonSplitAddress) > 0)
		{
			host.setValue(colonSplitAddress[0]);
		}

		boolean portParsed = ArrayUtil.lengthOf(colonSplitAddress) > 1
				&& StringParser.tryParseInt(colonSplitAddress[1], port);

		if (ArrayUtil.lengthOf(colonSplitAddress) > 1 && !portParsed)
		{
			// Resets the port so that a failed parse always yields 3478, whatever tryParseInt left
			// in the holder.
			port.setValue(3478);
		}

		return true;
	}

	/**
	 * Goes through the setters, so port values are validated again and an out-of-range value
	 * throws. Server addresses, relay credentials, streams and the identifier are not copied, and
	 * the adapters array is assigned by reference.
	 */
	void copyFrom(BaseConference peerConference) throws Exception {
		setSuppressPrivateCandidates(peerConference
				.getSuppressPrivateCandidates());
		setSuppressPublicCandidates(peerConference
				.getSuppressPublicCandidates());
		setSuppressRelayCandidates(peerConference.getSuppressRelayCandidates());
		setDtlsCertificate(peerConference.getDtlsCertificate());
		// Each port setter checks only its own value, so min and max can be set in either order.
		setRtpPortMin(peerConference.getRtpPortMin());
		setRtpPortMax(peerConference.getRtpPortMax());
		setSctpPortMin(peerConference.getSctpPortMin());
		setSctpPortMax(peerConference.getSctpPortMax());
		setCandidateMode(peerConference.getCandidateMode());
		setEarlyCandidatesTimeout(peerConference.getEarlyCandidatesTimeout());
		setVirtualAdapters(peerConference.getVirtualAdapters());
	}

	/**
	 * The cast to an inferred type parameter lets a checked exception pass out without a throws
	 * clause; callers write 'throw rethrow(e)' so the compiler sees the statement terminate.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown)
			throws T {
		throw (T) thrown;
	}

	// Decodes a string constant from encodedBytes.
	private static String decodeString(int lengthAdjust, int offset, int startAdjust)
	{
		// Builds a string of 16 + 2*lengthAdjust bytes. The first byte is 106 + 2*startAdjust, and
		// each later byte is the previous one minus encodedBytes[index] plus 2, with reads
		// starting at index offset + 5.
		int index = offset + 4;
		int ch = startAdjust * 2 + 106;
		int length = lengthAdjust * 2 + 16;
		byte[] data = encodedBytes;
		int count = 0;
		byte[] chars = new byte[length];
		int last = length - 1;
		if (data == null)
		{
			ch = ch + -index + 2;
		}
		while (true)
		{
			index++;
			chars[count] = (byte) ch;
			if (count++ == last)
			{
				return new String(chars, 0);
			}
			ch = ch + -data[index] + 2;
		}
	}
	private static final byte[] encodedBytes = { 'e', 15, -37, 11, 11, -19, 23, 53,
			-60, 13, -11, 9, 59, -35, -31, 4, 11, -3, 9 };

	private static int seed = 102;

}
