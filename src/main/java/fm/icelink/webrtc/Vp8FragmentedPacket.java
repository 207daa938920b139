/*
 * Collects the VP8 fragments of one frame, keeps them in sequence-number order, reports whether
 * they form an unbroken run from a first-flagged fragment to a last-flagged one, and joins their
 * data into one buffer. A caller seeds it through the constructor, adds more fragments, and checks
 * getIsComplete before calling assemble. increaseAge counts ticks and getIsAged compares that
 * count against a maximum shared by every instance, 2 unless setMaxAge changes it.
 */
package fm.icelink.webrtc;

import java.util.ArrayList;

import app.core.ArrayUtil;
import app.core.ByteUtils;
import app.core.ListAccess;

public class Vp8FragmentedPacket {

    /**
     * Never empty once constructed, because the constructor adds its fragment; add keeps it sorted
     * ascending by sequence number.
     */
    private ArrayList<Vp8Fragment> _fragments;

    public void add(Vp8Fragment fragment) {
        // Keep the fragments ordered by sequence number.
        for (int i = 0; i < ListAccess.size(this._fragments); i++) {
            Vp8Fragment f = (Vp8Fragment) ListAccess.asList(this._fragments).get(i);
            long seq = fragment.getSequenceNumber();
            long seqSub = f.getSequenceNumber();
            // Inserts before the first fragment with a larger number, so one with an equal number
            // goes after the existing one and both are kept. Holding 5 and 7, adding 6 lands at
            // index 1; adding 9 falls through to the append.
            if (seq < seqSub) {
                ListAccess.insert(this._fragments, i, fragment);
                return;
            }
        }

        this._fragments.add(fragment);
    }

    /**
     * Sums all data lengths first so the output array is sized once, then copies each fragment's
     * data end to end in list order.
     */
    public byte[] assemble() {
        int length = 0;
        for (Vp8Fragment fragment : this._fragments) {
            length += ArrayUtil.lengthOf(fragment.getData());
        }

        int offset = 0;
        byte[] assembledFragment = new byte[length];
        for (Vp8Fragment fragment : this._fragments) {
            byte[] data = fragment.getData();
            int len = ArrayUtil.lengthOf(data);
            ByteUtils.copyBytes(data, 0, assembledFragment, offset, len);
            offset += len;
        }
        return assembledFragment;
    }

    public boolean getIsAged() {
        return this._age >= Vp8FragmentedPacket.getMaxAge();
    }

    private int _age;

    public boolean getIsComplete() {
        // Validate first.
        if (!((Vp8Fragment) ListAccess.asList(this._fragments).get(0)).getFirst()) {
            return false;
        }

        // Validate last.
        if (!((Vp8Fragment) ListAccess.asList(this._fragments).get(ListAccess.size(this._fragments) - 1)).getLast()) {
            return false;
        }

        // Validate sequence.
        long next = -1;
        for (Vp8Fragment fragment : this._fragments) {
            if (next == -1) {
                next = fragment.getSequenceNumber();
            }
            else {
                ++next;
                if (next != fragment.getSequenceNumber()) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Static, so setMaxAge changes the aging limit for all packets at once.
     */
    private static int __maxAge;

    public static int getMaxAge() {
        return __maxAge;
    }

    public void increaseAge() {
        ++this._age;
    }

    public static void setMaxAge(int value) {
        __maxAge = value;
    }

    public Vp8FragmentedPacket(Vp8Fragment fragment) {
        this._fragments = new ArrayList<Vp8Fragment>();
        this._age = 0;

        this.add(fragment);
    }

    // Class initializer.
    static {
        __maxAge = 2;
    }

}
