/*
 * Keeps outgoing control chunks in first-in, first-out order: enqueue appends to the tail and
 * dequeue removes from index 0.
 */
package fm.icelink;

import java.util.ArrayList;

import app.core.ListAccess;

class SCTPSendControlChunkQueue
{
    private ArrayList<SCTPControlChunk> _controlChunks = new ArrayList<SCTPControlChunk>();
    /**
     * Returns null when nothing is queued instead of throwing, so callers can keep dequeuing until
     * they get null.
     */
    public SCTPControlChunk dequeue()
    {
        SCTPControlChunk dequeuedControlChunk = null;
        if (_controlChunks != null && ListAccess.size(_controlChunks) > 0)
        {
            dequeuedControlChunk = (SCTPControlChunk) ListAccess.asList(_controlChunks).get(0);
            ListAccess.removeAt(_controlChunks, 0);
        }

        return dequeuedControlChunk;
    }
    public void enqueue(SCTPControlChunk controlChunk)
    {
        _controlChunks.add(controlChunk);
    }
    public int getCount()
    {
        return ListAccess.size(_controlChunks);
    }
    public SCTPSendControlChunkQueue()
	{
		_controlChunks = new ArrayList<SCTPControlChunk>();
	}
}
