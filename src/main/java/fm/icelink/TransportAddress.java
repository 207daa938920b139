package fm.icelink;

import java.net.InetAddress;

import app.core.IntegerFormatter;
import app.core.StringUtils;

/**
 * An IP address and port. The static helpers classify IPv4 and IPv6 address text without any DNS
 * lookup.
 */
public class TransportAddress
{
    private String _ipAddress;
    private int _port;

    public TransportAddress(String ipAddress, int port)
    {
        _ipAddress = ipAddress;
        _port = port;
    }

    public String getIPAddress()
    {
        return _ipAddress;
    }

    public int getPort()
    {
        return _port;
    }

    @Override
    public String toString()
    {
        return StringUtils.format("{0}:{1}", _ipAddress, IntegerFormatter.integerToString(_port));
    }

    /**
     * Two addresses are equal when their IP text and port are equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof TransportAddress))
        {
            return false;
        }
        TransportAddress other = (TransportAddress) obj;
        return _port == other._port && (_ipAddress == null ? other._ipAddress == null : _ipAddress.equals(other._ipAddress));
    }

    @Override
    public int hashCode()
    {
        return (_ipAddress == null ? 0 : _ipAddress.hashCode()) * 31 + _port;
    }

    /**
     * True for an IPv4 dotted quad or an IPv6 literal; host names are never resolved.
     */
    public static boolean isIPAddress(String ipAddress)
    {
        return getAddressBytes(ipAddress) != null;
    }

    /**
     * True for the unspecified address, 0.0.0.0 or ::.
     */
    public static boolean isAny(String ipAddress)
    {
        byte[] bytes = getAddressBytes(ipAddress);
        if (bytes == null)
        {
            return false;
        }
        for (byte b : bytes)
        {
            if (b != 0)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * IPv4 private ranges (10/8, 172.16/12, 192.168/16) and IPv6 unique local (fc00::/7) and
     * site-local (fec0::/10) addresses.
     */
    public static boolean isPrivate(String ipAddress)
    {
        byte[] bytes = getAddressBytes(ipAddress);
        if (bytes == null)
        {
            return false;
        }
        int b0 = bytes[0] & 0xFF;
        int b1 = bytes[1] & 0xFF;
        if (bytes.length == 4)
        {
            return b0 == 10 || (b0 == 172 && (b1 & 0xF0) == 16) || (b0 == 192 && b1 == 168);
        }
        return (b0 & 0xFE) == 0xFC || (b0 == 0xFE && (b1 & 0xC0) == 0xC0);
    }

    /**
     * IPv4 169.254/16 and IPv6 fe80::/10.
     */
    public static boolean isLinkLocal(String ipAddress)
    {
        byte[] bytes = getAddressBytes(ipAddress);
        if (bytes == null)
        {
            return false;
        }
        int b0 = bytes[0] & 0xFF;
        int b1 = bytes[1] & 0xFF;
        if (bytes.length == 4)
        {
            return b0 == 169 && b1 == 254;
        }
        return b0 == 0xFE && (b1 & 0xC0) == 0x80;
    }

    /**
     * Drops the brackets around an IPv6 literal and its zone suffix ("%eth0"), so the text can be
     * compared and encoded.
     */
    public static String sanitizeIPAddress(String ipAddress)
    {
        if (ipAddress == null)
        {
            return null;
        }
        String address = ipAddress.trim();
        if (address.startsWith("[") && address.endsWith("]"))
        {
            address = address.substring(1, address.length() - 1);
        }
        int zone = address.indexOf('%');
        if (zone >= 0)
        {
            address = address.substring(0, zone);
        }
        return address;
    }

    /**
     * A prefix of up to 32 bits gives an IPv4 mask ("255.255.255.0" for 24); a longer one gives an
     * IPv6 mask.
     */
    public static String maskFromPrefixLength(int prefixLength)
    {
        int length = (prefixLength > 32) ? 16 : 4;
        byte[] mask = new byte[length];
        for (int bit = 0; bit < prefixLength && bit < length * 8; bit++)
        {
            mask[bit / 8] |= (byte) (0x80 >>> (bit % 8));
        }
        try
        {
            return InetAddress.getByAddress(mask).getHostAddress();
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * The 4 or 16 address bytes, or null when the text is no IP literal. IPv6 text goes to
     * InetAddress only when it holds a colon, which InetAddress parses as a literal without a
     * lookup.
     */
    static byte[] getAddressBytes(String ipAddress)
    {
        String address = sanitizeIPAddress(ipAddress);
        if (address == null || address.length() == 0)
        {
            return null;
        }
        if (address.indexOf(':') >= 0)
        {
            try
            {
                return InetAddress.getByName(address).getAddress();
            }
            catch (Exception ex)
            {
                return null;
            }
        }
        String[] parts = address.split("\\.", -1);
        if (parts.length != 4)
        {
            return null;
        }
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++)
        {
            String part = parts[i];
            if (part.length() == 0 || part.length() > 3)
            {
                return null;
            }
            int value = 0;
            for (int j = 0; j < part.length(); j++)
            {
                char c = part.charAt(j);
                if (c < '0' || c > '9')
                {
                    return null;
                }
                value = value * 10 + (c - '0');
            }
            if (value > 255)
            {
                return null;
            }
            bytes[i] = (byte) value;
        }
        return bytes;
    }
}
