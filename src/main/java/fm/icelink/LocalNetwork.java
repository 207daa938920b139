package fm.icelink;

import java.lang.reflect.Array;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * A class capable of detecting local network information such as IP addresses.
 */
public class LocalNetwork {
	private static final byte[] ENCODED = {73, -114, 64, -16, -11, 19, -23, -53, 60, -13, 11, -9, -59, 35, 31, -4, -11, 3, -9};
	private static int stringSeed = 29;

	/**
	 * Returns a list of all local IP addresses assigned to the current
	 * system, excluding link local addresses.
	 * @param ipv6 IPv6.
	 * @return A string array of IP addresses.
	 */
	public static String[] getIPAddresses(boolean ipv6) throws ClassNotFoundException {
		// Defaults to including private addresses.
		return LocalNetwork.getIPAddresses(ipv6, true);
	}

	/**
	 * Returns a list of all local IP addresses assigned to the current
	 * system, excluding link local addresses.
	 * @param ipv6 IPv6.
	 * @param includePrivateAddresses Whether to include private addresses.
	 * @return A string array of IP addresses.
	 */
	public static String[] getIPAddresses(boolean ipv6, boolean includePrivateAddresses) throws ClassNotFoundException {
		try {
			// One call covers only one address family, chosen by the ipv6 flag.
			ICELocalAddress[] localAddresses = LocalNetwork.getLocalAddresses(ipv6 ? AddressType.IPv6 : AddressType.IPv4);

			List<String> ipAddresses = new ArrayList<String>();

			for (int n=0; n<localAddresses.length; n++) {
				String ipAddress = localAddresses[n].getIPAddress();
				// Link-local addresses are always dropped. Private addresses are dropped only when
				// includePrivateAddresses is false.
				if (!TransportAddress.isLinkLocal(ipAddress) && (includePrivateAddresses || !TransportAddress.isPrivate(ipAddress))) {
					ipAddresses.add(ipAddress);
				}
			}

			return (String[]) ipAddresses.toArray((Object[]) Array.newInstance(Class.forName(decode(0, 0, 0).intern()), 0));
		}
		catch (Exception ex) {
			// Any failure while collecting addresses yields an empty array instead of an
			// exception. Only a failure of the type lookup here can still escape as
			// ClassNotFoundException.
			return (String[]) Array.newInstance(Class.forName(decode(0, 0, 0).intern()), 0);
		}
	}

	static ICELocalAddress[] getLocalAddresses(AddressType addressType) throws SocketException {
		List<ICELocalAddress> localAddresses = new ArrayList<ICELocalAddress>();

		Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();

		while (enumeration.hasMoreElements()) {
			NetworkInterface interface_ = enumeration.nextElement();

			// Loopback interfaces and interfaces that are down contribute no addresses.
			if (!interface_.isLoopback() && interface_.isUp()) {
				List<InterfaceAddress> interfaceAddresses = interface_.getInterfaceAddresses();

				for (InterfaceAddress interfaceAddress : interfaceAddresses) {
					InetAddress address = interfaceAddress.getAddress();

					if ((addressType == AddressType.IPv6 && address instanceof Inet6Address) || (addressType == AddressType.IPv4 && address instanceof Inet4Address)) {
						int prefixLength = interfaceAddress.getNetworkPrefixLength();
						String ip = address.getHostAddress();
						String mask = TransportAddress.maskFromPrefixLength(prefixLength);
						// Every address gets the same fixed network priority of 1000000, so
						// nothing here ranks one interface above another.
						long networkPriority = 1000000L;

						localAddresses.add(new ICELocalAddress(ip, mask, networkPriority));
					}
				}
			}
		}

		// Order follows the interface enumeration and each interface's address list. The result is
		// an empty array when nothing matches.
		return localAddresses.toArray(new ICELocalAddress[localAddresses.size()]);
	}

	/**
	 * The address type for an IP address.
	 * @param ipAddress An IP address.
	 * @return An address type.
	 */
	public static AddressType getAddressType(String ipAddress) {
		try {
			// Anything that fails to parse or resolve falls through to Unknown rather than
			// throwing.
			InetAddress inetAddress = InetAddress.getByName(ipAddress);
			if (inetAddress instanceof Inet6Address) {
				return AddressType.IPv6;
			}
			else if (inetAddress instanceof Inet4Address) {
				return AddressType.IPv4;
			}
		}
		catch (Exception ex) {
		}

		return AddressType.Unknown;
	}

	/**
	 * The actual bytes representing an IP address.
	 * @param ipAddress An IP address.
	 * @return Bytes representing the IP address.
	 */
	public static byte[] getAddressBytes(String ipAddress) throws UnknownHostException {
		// Yields 4 bytes for an IPv4 address and 16 for IPv6.
		return InetAddress.getByName(ipAddress).getAddress();
	}

	/**
	 * The IP address represented by the specified bytes.
	 * @param addressBytes Bytes representing the IP address.
	 * @return An IP address.
	 */
	public static String getAddress(byte[] addressBytes) throws UnknownHostException {
		// InetAddress.getByAddress throws UnknownHostException unless the array is 4 or 16 bytes
		// long.
		return InetAddress.getByAddress(addressBytes).getHostAddress();
	}

	/* Decodes a string from ENCODED. */
	private static String decode(int lengthUnits, int offset, int base) {
		int dataIndex = 3 - offset * 2;
		int outIndex = 0;
		int length = lengthUnits * 4 + 16;
		byte[] data = ENCODED;
		int value = base * 2 + 106;
		byte[] out = new byte[length];
		int last = length - 1;
		if (data == null) {
			value = last + dataIndex + 2;
		}
		while (true) {
			dataIndex++;
			out[outIndex] = (byte) value;
			if (outIndex == last) {
				return new String(out, 0);
			}
			outIndex++;
			value = value + data[dataIndex] + 2;
		}
	}

}
