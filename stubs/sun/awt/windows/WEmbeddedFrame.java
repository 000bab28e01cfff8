package sun.awt.windows;

import java.awt.AWTKeyStroke;

import sun.awt.EmbeddedFrame;

/**
 * Stands in for sun.awt.windows.WEmbeddedFrame of the Windows JDK, which a JDK for another system
 * does not carry: a frame embedded in the native window whose handle it is given. Where the
 * running JDK has the real class, that one is loaded. Like the Windows JDK's frame, it keeps no
 * table of accelerators.
 */
public class WEmbeddedFrame extends EmbeddedFrame {

    private static final long serialVersionUID = 1L;

    public WEmbeddedFrame(long handle) {
        super(handle);
    }

    @Override
    public void registerAccelerator(AWTKeyStroke stroke) {
    }

    @Override
    public void unregisterAccelerator(AWTKeyStroke stroke) {
    }
}
