package fm.icelink;

import java.util.HashMap;

import fm.SingleAction;
import fm.TimeoutTimer;

/**
 * A TURN allocation held by the server for one client address: the transaction id of the allocate
 * request that made it, the reservation token handed out with it, the username and realm later
 * requests must repeat, the peer permissions and the lifetime. When the lifetime runs out without a
 * refresh, the expiry action is called with the client address.
 */
abstract class TURNAllocation
{
    /**
     * Seconds a permission lasts after it is created or extended (RFC 5766 section 8).
     */
    private static final int PermissionLifetime = 300;

    private byte[] _transactionId;
    private byte[] _reservation;
    private TransportAddress _clientAddress;
    private String _username;
    private String _realm;
    private SingleAction<TransportAddress> _onExpired;

    private Object _lifetimeLock = new Object();
    private int _lastLifetime;
    private long _expiresAt;
    private TimeoutTimer _expiryTimer;
    private boolean _closed = false;

    /**
     * Expiry time in milliseconds, keyed by peer IP address.
     */
    private HashMap<String, Long> _permissions = new HashMap<String, Long>();

    public byte[] getTransactionId()
    {
        return _transactionId;
    }

    public byte[] getReservation()
    {
        return _reservation;
    }

    public TransportAddress getClientAddress()
    {
        return _clientAddress;
    }

    public String getUsername()
    {
        return _username;
    }

    public String getRealm()
    {
        return _realm;
    }

    /**
     * The lifetime in seconds set by the allocation or the latest refresh.
     */
    public int getLastLifetime()
    {
        synchronized (_lifetimeLock)
        {
            return _lastLifetime;
        }
    }

    public boolean getIsExpired()
    {
        synchronized (_lifetimeLock)
        {
            return System.currentTimeMillis() >= _expiresAt;
        }
    }

    /**
     * The relayed transport address.
     */
    public abstract String getLocalIPAddress();

    public abstract int getLocalPort();

    public TURNAllocation(byte[] transactionId, byte[] reservation, TransportAddress clientAddress, String username, String realm, int timeToExpirySeconds, SingleAction<TransportAddress> onExpired) throws Exception
    {
        if (clientAddress == null)
        {
            throw new Exception("clientAddress cannot be null");
        }
        if (onExpired == null)
        {
            throw new Exception("onExpired cannot be null");
        }

        _transactionId = transactionId;
        _reservation = reservation;
        _clientAddress = clientAddress;
        _username = username;
        _realm = realm;
        _onExpired = onExpired;

        refresh(timeToExpirySeconds);
    }

    /**
     * Restarts the lifetime at the given number of seconds from now.
     */
    public void refresh(int timeToExpirySeconds)
    {
        final TURNAllocation allocation = this;
        synchronized (_lifetimeLock)
        {
            if (_expiryTimer != null)
            {
                _expiryTimer.cancel();
            }

            _lastLifetime = timeToExpirySeconds;
            _expiresAt = System.currentTimeMillis() + timeToExpirySeconds * 1000L;

            _expiryTimer = new TimeoutTimer(new SingleAction<Object>()
            {
                public void invoke(Object state)
                {
                    try
                    {
                        allocation.expire();
                    }
                    catch (Exception ex)
                    {
                        // Do nothing.
                    }
                }
            }, null);
            _expiryTimer.start(timeToExpirySeconds * 1000);
        }
    }

    /**
     * Runs on the timer's thread while the timer holds its lock, so the expiry action (which takes
     * the server's allocation lock, under which close cancels this timer) runs on a thread of its
     * own. A closed allocation reports nothing.
     */
    private void expire()
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                synchronized (_lifetimeLock)
                {
                    if (_closed)
                    {
                        return;
                    }
                }
                _onExpired.invoke(getClientAddress());
            }
        }).start();
    }

    /**
     * Adds a permission for the peer IP address, or extends it when it exists. Returns true when
     * the permission is new (or had expired), false when an existing one was extended.
     */
    public boolean addPermission(String ipAddress)
    {
        long now = System.currentTimeMillis();
        synchronized (_permissions)
        {
            Long expiresAt = _permissions.put(ipAddress, now + PermissionLifetime * 1000L);
            return expiresAt == null || expiresAt <= now;
        }
    }

    /**
     * Whether an unexpired permission exists for the peer IP address; the port is not part of it.
     */
    public boolean hasPermission(String ipAddress)
    {
        synchronized (_permissions)
        {
            Long expiresAt = _permissions.get(ipAddress);
            return expiresAt != null && expiresAt > System.currentTimeMillis();
        }
    }

    /**
     * Stops the lifetime timer, so a closed allocation never reports expiry.
     */
    public void close()
    {
        synchronized (_lifetimeLock)
        {
            _closed = true;
            if (_expiryTimer != null)
            {
                _expiryTimer.cancel();
            }
        }
    }
}
