/*
 * Keeps a thread-safe list of candidate pairs. add, remove and snapshot operations all lock on one
 * private object. getHasNominated scans a snapshot array, so it holds no lock while calling
 * getNominated.
 */
package fm.icelink;

import java.util.ArrayList;

class ICEValidList
{
    /**
     * Guarded by __candidatePairsLock; duplicates are allowed because add does not check
     * membership.
     */
    private ArrayList<ICECandidatePair> __candidatePairs;
    private Object __candidatePairsLock;

    public ICEValidList()
    {
        __candidatePairs = new ArrayList<ICECandidatePair>();
        __candidatePairsLock = new Object();
    }

    public void addCandidatePair(ICECandidatePair candidatePair)
    {
        synchronized (__candidatePairsLock)
        {
            __candidatePairs.add(candidatePair);
        }
    }

    public ICECandidatePair[] getCandidatePairs()
    {
        synchronized (__candidatePairsLock)
        {
            // Returns a copy, so callers can iterate while other threads add or remove pairs.
            return __candidatePairs.toArray(new ICECandidatePair[0]);
        }
    }

    public boolean getHasNominated()
    {
        for (ICECandidatePair candidatePair : getCandidatePairs())
        {
            if (candidatePair.getNominated())
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Removes the first matching occurrence only, and returns false when the pair is absent.
     */
    public boolean removeCandidatePair(ICECandidatePair candidatePair)
    {
        synchronized (__candidatePairsLock)
        {
            return __candidatePairs.remove(candidatePair);
        }
    }
}
