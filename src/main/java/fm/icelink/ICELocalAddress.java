package fm.icelink;

import app.core.StringUtils;

/**
 * A local interface address with its network mask and the adapter speed used to rank it.
 */
public class ICELocalAddress
{
    private String _ipAddress;
    private String _mask;
    private long _adapterSpeed;

    public ICELocalAddress(String ipAddress, String mask, long adapterSpeed)
    {
        _ipAddress = ipAddress;
        _mask = mask;
        _adapterSpeed = adapterSpeed;
    }

    public String getIPAddress()
    {
        return _ipAddress;
    }

    public String getMask()
    {
        return _mask;
    }

    public long getAdapterSpeed()
    {
        return _adapterSpeed;
    }

    /**
     * True when ipAddress lies in this address's network: both are of one family and agree on
     * every bit the mask sets. A missing or unparsable mask or address gives false.
     */
    public boolean isLocalAddress(String ipAddress)
    {
        byte[] local = TransportAddress.getAddressBytes(_ipAddress);
        byte[] other = TransportAddress.getAddressBytes(ipAddress);
        byte[] mask = TransportAddress.getAddressBytes(_mask);
        if (local == null || other == null || mask == null || local.length != other.length)
        {
            return false;
        }
        for (int i = 0; i < local.length; i++)
        {
            int m = (i < mask.length) ? mask[i] : 0;
            if ((local[i] & m) != (other[i] & m))
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString()
    {
        return StringUtils.format("{0} ({1})", _ipAddress, _mask);
    }
}
