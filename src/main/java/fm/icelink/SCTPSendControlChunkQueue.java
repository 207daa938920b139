package fm.icelink;

import java.util.ArrayList;

import core.ArrayListAccess;

/**
 * First-in, first-out queue of control chunks waiting to be sent.
 */
class SCTPSendControlChunkQueue
{
    private ArrayList<SCTPControlChunk> _controlChunks = new ArrayList<SCTPControlChunk>();
    public SCTPControlChunk dequeue()
    {
        // Returns null when the queue is empty instead of throwing.
        SCTPControlChunk dequeuedControlChunk = null;
        if (_controlChunks != null && ArrayListAccess.getCount(_controlChunks) > 0)
        {
            dequeuedControlChunk = (SCTPControlChunk) ArrayListAccess.getItems(_controlChunks).get(0);
            ArrayListAccess.removeAt(_controlChunks, 0);
        }

        return dequeuedControlChunk;
    }
    public void enqueue(SCTPControlChunk controlChunk)
    {
        _controlChunks.add(controlChunk);
    }
    public int getCount()
    {
        return ArrayListAccess.getCount(_controlChunks);
    }
    public SCTPSendControlChunkQueue()
	{
		_controlChunks = new ArrayList<SCTPControlChunk>();
	}
}
