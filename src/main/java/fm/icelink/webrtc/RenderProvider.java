/*
 * Supplies random draws for render providers: a packet delay of at least one, and drop or delay
 * decisions that succeed when the given percentage exceeds a random value from 0 to 100.
 */
package fm.icelink.webrtc;

import fm.Randomizer;

import app.core.StateBase;

public class RenderProvider extends StateBase
{
    private Randomizer _randomizer = new Randomizer();

    protected int getPacketDelay(int packetDelayMaximum)
    {
        return _randomizer.nextIntInRange(0, packetDelayMaximum) + 1;
    }

    protected boolean shouldDelayPacket(int packetDelayProbability)
    {
        return packetDelayProbability > _randomizer.nextIntInRange(0, 100);
    }

    protected boolean shouldDropPacket(int packetDropProbability)
    {
        return packetDropProbability > _randomizer.nextIntInRange(0, 100);
    }
}
