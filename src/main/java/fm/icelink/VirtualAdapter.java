package fm.icelink;

import java.util.HashMap;

/**
 * A network adapter that exists only inside this process. Virtual sockets bind on an adapter's IP
 * address and reach each other through one table of bound addresses shared by all adapters, so no
 * operating-system socket is used.
 */
public class VirtualAdapter
{
    private static final HashMap<String, Object> _bound = new HashMap<String, Object>();
    private static final int FirstDynamicPort = 49152;

    private String _ipAddress;

    public VirtualAdapter(String ipAddress)
    {
        _ipAddress = ipAddress;
    }

    public String getIPAddress()
    {
        return _ipAddress;
    }

    /**
     * Registers socket at protocol/ipAddress/port and returns the port. Port 0 takes the first
     * free port from 49152 up; a port already taken is an error.
     */
    static int bind(String protocol, String ipAddress, int port, Object socket) throws Exception
    {
        synchronized (_bound)
        {
            if (port == 0)
            {
                port = FirstDynamicPort;
                while (port <= 65535 && _bound.containsKey(key(protocol, ipAddress, port)))
                {
                    port++;
                }
                if (port > 65535)
                {
                    throw new Exception("No free virtual port.");
                }
            }
            else if (_bound.containsKey(key(protocol, ipAddress, port)))
            {
                throw new Exception("Virtual address is in use.");
            }
            _bound.put(key(protocol, ipAddress, port), socket);
            return port;
        }
    }

    static void unbind(String protocol, String ipAddress, int port, Object socket)
    {
        synchronized (_bound)
        {
            if (_bound.get(key(protocol, ipAddress, port)) == socket)
            {
                _bound.remove(key(protocol, ipAddress, port));
            }
        }
    }

    static Object getSocket(String protocol, String ipAddress, int port)
    {
        synchronized (_bound)
        {
            return _bound.get(key(protocol, ipAddress, port));
        }
    }

    private static String key(String protocol, String ipAddress, int port)
    {
        return protocol + "/" + ipAddress + "/" + port;
    }
}
