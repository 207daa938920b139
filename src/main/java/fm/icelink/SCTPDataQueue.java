/*
 * Keeps SCTP DATA chunks in a hash map keyed by the string form of each chunk's TSN. Add, lookup,
 * remove and membership tests all format the numeric TSN with LongFormatter before touching the
 * map, and getTSNs parses the keys back to numbers. Adding a chunk whose TSN is already present
 * replaces the earlier entry. getEarliestTSN scans every key and allows for 32-bit TSN
 * wrap-around, and removeAll works from a getTSNs snapshot.
 */
package fm.icelink;

import app.core.LongFormatter;
import app.core.MapUtil;
import app.core.StringParser;

	class SCTPDataQueue {
		public void add(SCTPDataChunk chunk)
		{
			MapUtil.put(_tsnDATADictionary, LongFormatter.format(chunk.getTSN()), chunk);
		}
		
		private java.util.HashMap<String, SCTPDataChunk> _tsnDATADictionary = new java.util.HashMap<String, SCTPDataChunk>();
		
		public boolean chunkExists(long tsn)
		{
			return _tsnDATADictionary.containsKey(LongFormatter.format(tsn));
		}
		
		public SCTPDataChunk getChunk(long tsn)
		{
			if (chunkExists(tsn))
			{
				return (SCTPDataChunk)MapUtil.ensureMap(_tsnDATADictionary).get(LongFormatter.format(tsn));
			}
			else
			{
				return null;
			}
		}
		
		public int getCount()
		{
			return MapUtil.size(_tsnDATADictionary);
		}
		
		public long getEarliestTSN()
		{
			long retTSN = -1;
        // An empty queue yields -1, which no 32-bit TSN can take.
        if (MapUtil.size(_tsnDATADictionary) == 0)
        {//case for no data chunk available
        	return retTSN; 
        }            
        
        // Starting at the largest 32-bit value lets the first key lower it.
        retTSN = 0xFFFFFFFFL;

			// with TSNs on both sides of the 32-bit wrap-around, the earliest is the lowest of the high ones
			boolean hasLowerTSNs = false;
			boolean hasHigherTSNs = false;
			long earlyHigherTSN = 4294967295L;
			for (String key : MapUtil.keySet(_tsnDATADictionary))
			{
				long tsn = StringParser.parseLong(key);

                if (retTSN > tsn)//normal case or lesser value
                {
                    retTSN = tsn;                    
                }

				// Example: keys 4294967290 and 5 set both flags, so the method returns 4294967290
				// rather than the plain minimum 5.
				if (tsn > 3435973836L && tsn <= earlyHigherTSN)
				{
					hasHigherTSNs = true;
					earlyHigherTSN = tsn;
				}
				else if (tsn < 858993459L)
				{
					hasLowerTSNs = true;
				}
			}
			
			if (hasLowerTSNs && hasHigherTSNs)
			{
				return earlyHigherTSN;
			}
			
			return retTSN;
		}
		
		public long[] getTSNs()
		{
			long[] tsns = new long[MapUtil.size(_tsnDATADictionary)];
			int i = 0;
			
			for (String key : MapUtil.keySet(_tsnDATADictionary))
			{
				tsns[i] = StringParser.parseLong(key);
				i++;
			}
			
			return tsns;
		}
		
		public boolean remove(long tsn)
		{
			return MapUtil.remove(_tsnDATADictionary, LongFormatter.format(tsn));
		}
		
		public void removeAll()
		{
			// Removal iterates a copied array of TSNs rather than the map's own keys.
			for (long tsn : getTSNs())
			{
				MapUtil.remove(_tsnDATADictionary, LongFormatter.format(tsn));
			}
		}
}
