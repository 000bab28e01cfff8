package emo.ss.formatrule;

import emo.ebeans.ELabel;

import java.awt.Color;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Simple class that implements a forwarding label. In particular, it overrides <code>getForeground()</code> to
 * return the color definition referred by another object. Also, <code>processMouseEvent()</code> is overriden
 * so that any mouse event will also be dispatched to the parent.
 */
class ForwardingLabel
    extends ELabel
{

    private ColorStyle colorSource;
    final ColorStyle owner;

    /**
     * Construct a forwarding label with specified source of color.
     */
    public ForwardingLabel(ColorStyle owner, ColorStyle colorSource, String text)
    {

        super(text);
        this.owner = owner;
        this.colorSource = colorSource;
    }

    /**
     * Get the foreground color. If this object is associated with another <code>ColorStyle</code> object, this
     * object will return the color definition specified by it. Otherwise, the default foreground color is
     * returned.
     *
     * @return a <code>Color</code> object.
     */
    public Color getForeground()
    {
        // With no color source it falls back to the label's own foreground.
        return colorSource != null ? colorSource.getTextColor() : super.getForeground();
    }

    /**
     * Overriden from class <code>Component</code>.
     */
    public void processMouseEvent(MouseEvent e)
    {
        super.processMouseEvent(e);
        // Each mouse event is handled here, then re-sent to the parent in its coordinates, so
        // clicks on the label also reach the container.
        getParent().dispatchEvent(SwingUtilities.convertMouseEvent(this, e, getParent()));
    }
}
