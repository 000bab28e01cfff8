package emo.system;

import java.awt.Frame;

/**
 * What a context keeps of its main frame: the window state the frame was last put into, which
 * commands run later on the event thread apply again.
 */
public class FrameInfo {

    /** The frame's extended state ({@link Frame#NORMAL}, {@link Frame#MAXIMIZED_BOTH}, ...). */
    public int state = Frame.NORMAL;
}
