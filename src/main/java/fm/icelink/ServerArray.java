package fm.icelink;

import java.util.ArrayList;

import app.core.ArrayUtil;
import app.core.StateBase;

/**
 * Represents a STUN server array.
 */
public class ServerArray extends StateBase
{   

    private String __publicIPAddress;

    /**
     * The public IP address of the servers.
     */
    public String getPublicIPAddress()
    {
        return __publicIPAddress;   
    }

    /**
     * Null before start and again after stop.
     */
    private Server[] __servers;

    /**
     * The servers started by this array.
     */
    public Server[] getServers()
    {
        return __servers;   
    }

    private boolean __tcpEnabled;

    /**
     * Indicates whether the server can receive connections from TCP clients.
     */
    public boolean getTcpEnabled()
    {
        return __tcpEnabled;   
    }

    /**
     * Initializes a new instance of the ServerArray class.
     * @param tcpEnabled Whether TCP is enabled.
     */
    public ServerArray(boolean tcpEnabled)
    {
        __tcpEnabled = tcpEnabled;
    }

    /**
     * Initializes a new instance of the ServerArray class.
     */
    public ServerArray()
    {
        this(false);
    }

    /**
     * Sets the public IP address on this array and all of its servers.
     * @param value The public IP address.
     */
    public void setPublicIPAddress(String value)
    {
        // Stored for servers started later and pushed to any that are already running.
        __publicIPAddress = value;
        
        if (__servers != null)
        {
            for (Server server : __servers)
            {
                server.setPublicIPAddress(value);
            }
        }
    }

    /**
     * Starts the server array.
     * @param localIPAddresses The local IP addresses.
     * @param localPort The local port.
     */
    public void start(String[] localIPAddresses, int localPort) throws Exception
    {  
        if (__servers != null)
        {
            stop();
        }
        ArrayList<Server> servers = new ArrayList<Server>();
        
        for (String localIPAddress : localIPAddresses)
        {
            // Each local address gets its own server on the same port, with this array's TCP flag
            // and current public IP address.
            Server server = new Server(this.getTcpEnabled());
            server.setPublicIPAddress(this.getPublicIPAddress());
            try
            {
                server.start(localIPAddress, localPort);
            }
            catch (Exception ex)
            {
                for (Server started : servers)
                {
                    started.stop();
                }
                throw ex;
            }
            servers.add(server);
        }

        // Assigned only once every server has started, so getServers never returns a partly built
        // array.
        __servers = servers.toArray(new Server[]{});
    }

    /**
     * Starts the server array.
     * @param localIPAddresses The local IP addresses.
     */
    public void start(String[] localIPAddresses) throws Exception
    {
        // 3478 is the standard STUN port.
        start(localIPAddresses, 3478);
    }

    /**
     * Starts the server array on the local IP addresses.
     */
    public void start() throws Exception
    {
        String[] localIPAddresses = LocalNetwork.getIPAddresses(false, true);
        // Refuses to start with no addresses, since no server would be created.
        if (localIPAddresses == null || ArrayUtil.lengthOf(localIPAddresses) == 0)
        {
            throw new Exception("Local IP address could not be determined.");
        }
        this.start(localIPAddresses);
    }

    /**
     * Stops the server array.
     */
    public void stop() throws ClassNotFoundException
    {
        Server[] servers = this.getServers();
        for (Server server : (servers == null ? new Server[0] : servers))
        {
            server.stop();
        }
        // Once cleared, setPublicIPAddress only stores the value for the next start.
        __servers = null;
    }

}
