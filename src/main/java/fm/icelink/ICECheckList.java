/*
 * Holds a check list's candidate pairs in a list guarded by a private lock, with lookups that
 * return the stored pair or candidate matching a pair, or an IP address and port. Callers get
 * array snapshots of the pairs, so they can iterate without holding the lock. The list's state is
 * stored alongside the pairs.
 */
package fm.icelink;

import java.util.ArrayList;

import app.core.StringUtils;
import app.core.TextAppender;

class ICECheckList
{
    public void addCandidatePair(ICECandidatePair candidatePair)
    {
        synchronized (__candidatePairsLock)
        {
            __candidatePairs.add(candidatePair);
        }
    }

    /**
     * Uses ICECandidatePair.equals, so it returns the list's own instance for the same local and
     * remote candidates, not the probe passed in. The first match wins, and null means no such
     * pair.
     */
    public ICECandidatePair findMatchingCandidatePair(ICECandidatePair candidatePair)
    {
        synchronized (__candidatePairsLock)
        {
            for (ICECandidatePair cp : __candidatePairs)
            {
                if (cp.equals(candidatePair))
                {
                    return cp;
                }
            }
        }

        return null;
    }

    public ICECandidate findMatchingLocalCandidate(String ipAddress, int port)
    {
        synchronized (__candidatePairsLock)
        {
            for (ICECandidatePair cp : __candidatePairs)
            {
				String _typeLeft = cp.getLocalCandidate().getIPAddress();
				String _typeRight = ipAddress;
				// IP comparison is null-safe: a null address matches only a null address. Returns
				// the first pair's local candidate with the same address and port, or null.
				if ((_typeLeft == null ? _typeLeft == _typeRight : _typeLeft.equals(_typeRight)) && cp.getLocalCandidate().getPort() == port)
                {
                    return cp.getLocalCandidate();
                }
            }
        }

        return null;
    }

    public ICECandidate findMatchingRemoteCandidate(String ipAddress, int port)
    {
        synchronized (__candidatePairsLock)
        {
            for (ICECandidatePair cp : __candidatePairs)
            {
				String _typeLeft = cp.getRemoteCandidate().getIPAddress();
				String _typeRight = ipAddress;

				// Same null-safe match as findMatchingLocalCandidate, applied to the remote side
				// of each pair.
				if ((_typeLeft == null ? _typeLeft == _typeRight : _typeLeft.equals(_typeRight)) && cp.getRemoteCandidate().getPort() == port)
                {
                    return cp.getRemoteCandidate();
                }
            }
        }

        return null;
    }

    public ICECandidatePair[] getCandidatePairs()
    {
        synchronized (__candidatePairsLock)
        {
            // Copies the list into a new array under the lock, so later adds do not affect a
            // caller iterating the result.
            return __candidatePairs.toArray(new ICECandidatePair[0]);
        }
    }

    private ICECheckListState _state;

    public ICECheckListState getState()
    {
        return _state;
    }

    public void setState(ICECheckListState value)
    {
        _state = value;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        for (ICECandidatePair cp : this.getCandidatePairs())
        {
            TextAppender.append(sb, StringUtils.concat(cp.toString(), "\n"));
        }

        // One line per pair with the trailing newline trimmed; an empty list yields an empty
        // string.
        return StringUtils.trimEnd(sb.toString(), new char[] { '\n' });
    }

    private ArrayList<ICECandidatePair> __candidatePairs = new ArrayList<ICECandidatePair>();
    private Object __candidatePairsLock = new Object();
}
