package emo.macro.modules.form;

import java.awt.Component;

import javax.swing.JPanel;

/**
 * The design surface of a macro form: the container its controls are laid out on, shown at a zoom
 * (in percent, 25 to 200). Its size is the form's size at that zoom.
 */
public class Layer extends JPanel {

    private static final long serialVersionUID = 1L;

    private int zoom = 100;

    public Layer() {
        super(null);
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
        revalidate();
        repaint();
    }

    /**
     * @return the form's width, the surface's width at zoom 100
     */
    public int getLeftPos() {
        return getWidth() * 100 / zoom;
    }

    /**
     * @return the form's height, the surface's height at zoom 100
     */
    public int getTopPos() {
        return getHeight() * 100 / zoom;
    }

    /**
     * @return the place of a control in the order of the surface's controls, or -1
     */
    public int getPosition(Component component) {
        Component[] components = getComponents();
        for (int i = 0; i < components.length; i++) {
            if (components[i] == component) {
                return i;
            }
        }
        return -1;
    }
}
