/*
 * A wrapping, non-editable text area whose colours always come from UIConstants, whatever colours
 * are set on it.
 */
package app.ui.widget;

import emo.ebeans.ETextArea;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;

/**
 * 只读并自动换行的文本区。
 */
class ReadOnlyTextArea extends ETextArea {
    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Starts empty, at 100 by 100 DPI-adjusted pixels.
     */
    public ReadOnlyTextArea() {
        this("", UIConstants.DPIAdjust(100), UIConstants.DPIAdjust(100));
    }

    public ReadOnlyTextArea(String text, int width, int height) {
        this(text, width, height, false);
    }

    public ReadOnlyTextArea(String text, int width, int height, boolean coustomBounce) {
        super(text, width, height, coustomBounce);
        // Only this constructor path sets a preferred size; the constructor that places the area
        // in a container leaves it to the superclass.
        setPreferredSize(new Dimension(width, height));
    }

    public ReadOnlyTextArea(String text, Container container, int x, int y, int width, int height) {
        super(text, container, x, y, width, height);
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.swing.JTextArea#updateUI()
     */
    public void updateUI() {
        // These are reapplied every time the UI delegate is installed, so wrapping and read-only
        // survive a delegate reset.
        super.updateUI();
        setLineWrap(true);
        setLineWrap(true);
        setEditable(false);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.awt.Component#getForeground()
     */
    public Color getForeground() {
        // Overrides the getter, so setForeground has no visible effect; getBackground below does
        // the same.
        return UIConstants.WINDOW_FONTCOLOR;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.awt.Component#getBackground()
     */
    public Color getBackground() {
        return UIConstants.OBJECT_BACKCOLOR;
    }
}
