package emo.system;

/**
 * The mode bits of a context: what the selection and the edit in front are. 16384 is set while
 * drawn objects (shapes, charts) are selected, 65536 while a drawn object is edited, so 81920
 * asks for either; other bits (8388608) mark modes that commands enter and leave. All bits are
 * clear at first.
 */
public class ControlState {

    private int flags;

    /** Whether any of the bits of mask is set. */
    public synchronized boolean isFlagSet(int mask) {
        return (flags & mask) != 0;
    }

    /** Sets the bits of mask; the others stay as they are. */
    public synchronized void setFlags(int mask) {
        flags |= mask;
    }

    /** Clears the bits of mask; the others stay as they are. */
    public synchronized void clearState(int mask) {
        flags &= ~mask;
    }
}
