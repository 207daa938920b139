/*
 * Rebuilds VP8 frames from RTP packets. Each payload becomes a fragment marked first by its
 * start-of-partition bit and last by the RTP marker. A fragment that is both is returned at once.
 * Other fragments are buffered per RTP timestamp until Vp8FragmentedPacket reports the frame
 * complete; the frame is then assembled, returned and removed. clearAged must be called
 * periodically to discard frames that never complete.
 */
package fm.icelink.webrtc;

import fm.Holder;
import fm.icelink.RTPPacket;

import java.util.ArrayList;
import java.util.HashMap;

import app.core.LongFormatter;
import app.core.MapUtil;

public class Vp8Accumulator
{
   /**
    * Holds one entry per frame still being assembled, keyed by the frame's RTP timestamp written
    * as text.
    */
   private HashMap<String, fm.icelink.webrtc.Vp8FragmentedPacket> _fragmentedPacketsMap;

   public Vp8Accumulator()
   {
      _fragmentedPacketsMap = new HashMap<String, fm.icelink.webrtc.Vp8FragmentedPacket>();
   }

   public byte[] add(RTPPacket packet)
   {
      fm.icelink.webrtc.Vp8Fragment fragment = extractFragment(packet);

      // Handle unfragmented packets.
      if (fragment.getFirst() && fragment.getLast())
      {
         return fragment.getData();
      }
      // Handle fragmented packets.
      else
      {
         // All packets of one VP8 frame share an RTP timestamp, so the timestamp identifies the
         // frame being gathered.
         String key = LongFormatter.format(Long.valueOf(packet.getTimestamp()));
         Holder<fm.icelink.webrtc.Vp8FragmentedPacket> fragmentedPacketHolder = new Holder<fm.icelink.webrtc.Vp8FragmentedPacket>(null);
         if (MapUtil.tryGetValue(_fragmentedPacketsMap, key, fragmentedPacketHolder))
         {
            // Try to add the fragment to an existing fragmented packet.
            fm.icelink.webrtc.Vp8FragmentedPacket fragmentedPacket = fragmentedPacketHolder.getValue();
            fragmentedPacket.add(fragment);

            // Return the VP8 packet if it is complete.
            if (fragmentedPacket.getIsComplete())
            {
               MapUtil.remove(_fragmentedPacketsMap, key);
               return fragmentedPacket.assemble();
            }
         }
         else
         {
            // Create a new fragmented packet.
            MapUtil.ensureMap(_fragmentedPacketsMap).put(key, new fm.icelink.webrtc.Vp8FragmentedPacket(fragment));
         }

         // Null means the frame is not yet complete.
         return null;
      }
   }

    /**
     * Copies the keys first so that removing entries does not disturb the iteration. Each call
     * ages every buffered frame by one step and drops those that report themselves aged. Returns
     * how many frames were dropped.
     */
    public int clearAged()
    {
        int cleared = 0;

        ArrayList<String> ageKeys = new ArrayList<String>();
        for (String ageKey : MapUtil.keySet(_fragmentedPacketsMap))
        {
            ageKeys.add(ageKey);
        }
        for (String ageKey : ageKeys)
        {
            fm.icelink.webrtc.Vp8FragmentedPacket fragmentedPacket = MapUtil.ensureMap(_fragmentedPacketsMap).get(ageKey);
            fragmentedPacket.increaseAge();
            if (fragmentedPacket.getIsAged())
            {
                MapUtil.remove(_fragmentedPacketsMap, ageKey);
                cleared++;
            }
        }

        return cleared;
    }

   private fm.icelink.webrtc.Vp8Fragment extractFragment(RTPPacket packet)
   {
      Vp8Packet vp8Packet = Vp8Packet.parseBytes(packet.getPayload());

      fm.icelink.webrtc.Vp8Fragment fragment = new fm.icelink.webrtc.Vp8Fragment();
      fragment.setFirst(vp8Packet.getStartOfPartition());
      // The RTP marker bit flags the last packet of a video frame, so it marks the final fragment.
      fragment.setLast(packet.getMarker());
      fragment.setSequenceNumber(packet.getSequenceNumber());
      fragment.setData(vp8Packet.getPayload());

      return fragment;
   }
}
