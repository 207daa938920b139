package fm.icelink;

import java.lang.reflect.Array;
import java.util.ArrayList;

import app.core.ListAccess;

/**
 * Arguments passed to a link's local addresses collected event.
 */
public class LinkLocalAddressesArgs extends BaseLinkArgs {
	private static final byte[] ENCODED = {37, 105, 13, 19, -11, 19, -23, -53, 60, -13, 11, -9, -59, 35, 31, -4, -11, 3, -9};
	private static int stringSeed = 167;
	/**
	 * Created at declaration so the constructor's addAll has a list to fill; entries keep the
	 * order they were passed in.
	 */
	private ArrayList<String> __localAddresses = new ArrayList<>();

	/**
	 * Finds the index of the specified local address, if it already exists in the
	 * list.
	 * @param localAddress A local address.
	 * @return The index of the local address, or -1 if it is not found.
	 */
	public int findLocalAddressIndex(final String localAddress) {
		for (int n=0; n<ListAccess.size(__localAddresses); n++) {
			// A null entry matches only a null argument, otherwise String.equals is used, so
			// matching is by exact value. The first match wins, so a duplicate reports its lowest
			// index.
			if (ListAccess.asList(__localAddresses).get(n) == null ? localAddress == null : ListAccess.asList(__localAddresses).get(n).equals(localAddress)) {
				return n;
			}
		}
		return -1;
	}

	/**
	 * Returns the list of local addresses to generate ICE candidates for.
	 * @return A string array of local IP addresses.
	 */
	public String[] getLocalAddresses() throws ClassNotFoundException {
		// The array's component type is looked up by name on every call, which is why this can
		// throw ClassNotFoundException. toArray returns a new array, so changing it does not alter
		// the list.
		return (String[]) __localAddresses.toArray((Object[]) Array.newInstance(Class.forName(decode(0, 0, 0).intern()), 0));
	}

	/**
	 * Initializes a new instance of the LinkLocalAddressesArgs class.
	 * @param localAddresses The local addresses collected.
	 */
	public LinkLocalAddressesArgs(String[] localAddresses) {
		ListAccess.addAll(__localAddresses, localAddresses);
	}

	/**
	 * Removes the local address at the specified index.
	 * @param localAddressIndex An index.
	 * @return Removed = true, not removed = false.
	 */
	public boolean removeLocalAddress(int localAddressIndex) {
		// An out-of-range index, including any index on an empty list, returns false instead of
		// throwing.
		if (localAddressIndex < 0 || localAddressIndex >= ListAccess.size(__localAddresses)) {
			return false;
		}
		ListAccess.removeAt(__localAddresses, localAddressIndex);
		return true;
	}

	/**
	 * Swaps the specified local addresses.
	 * @param index1 An index.
	 * @param index2 An index.
	 * @return Swapped = true, not swapped = false.
	 */
	public boolean swapLocalAddresses(int index1, int index2) {
		// Both indices are checked before any write, so a rejected call leaves the list unchanged.
		// Equal indices pass and return true without changing anything.
		if (index1 < 0 || index1 >= ListAccess.size(__localAddresses) || index2 < 0 || index2 >= ListAccess.size(__localAddresses)) {
			return false;
		}
		String tempValue = ListAccess.asList(__localAddresses).get(index1);
		ListAccess.asList(__localAddresses).set(index1, ListAccess.asList(__localAddresses).get(index2));
		ListAccess.asList(__localAddresses).set(index2, tempValue);
		return true;
	}

	/* Decodes a string from ENCODED. */
	private static String decode(int offset, int lengthUnits, int base) {
		int value = 106 - base * 4;
		int dataIndex = 4 - offset * 3;
		byte[] data = ENCODED;
		int outIndex = 0;
		// Output is lengthUnits * 4 + 16 bytes, so a call with 0 yields 16. Each byte is the
		// previous one plus the next ENCODED byte plus 2.
		int length = lengthUnits * 4 + 16;
		byte[] out = new byte[length];
		int last = length - 1;
		if (data == null) {
			value = last + dataIndex++ + 2;
		}
		while (true) {
			out[outIndex] = (byte) value;
			if (outIndex == last) {
				return new String(out, 0);
			}
			byte b = data[dataIndex];
			outIndex++;
			dataIndex++;
			value = value + b + 2;
		}
	}
}
