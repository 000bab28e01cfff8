package emo.system;

import java.util.BitSet;

/**
 * On/off flags of a context by number (4, 64, 512, 518 ...): each number is one flag, all clear
 * at first.
 */
public class NumberedFlags {

    private final BitSet bits = new BitSet();

    /** Whether flag id is on. */
    public synchronized boolean isSet(int id) {
        return bits.get(id);
    }

    /** Turns flag id on or off. */
    public synchronized void set(int id, boolean on) {
        bits.set(id, on);
    }
}
