/*
 * JSlider painted by SliderUI, which reads getDragging to highlight the slider. Despite its name,
 * the dragging flag follows the pointer: it turns true when the mouse enters with no modifier keys
 * held and false when it leaves. Only a change of the flag triggers a repaint.
 */
package app.shape.picture.ui;

import java.awt.event.MouseEvent;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JSlider;

public class Slider extends JSlider {

    protected boolean dragging;

    public Slider() {
    }

    public Slider(int orientation, int minimum, int maximum, int value) {
        checkOrientation(orientation);
        this.orientation = orientation;
        setModel(new DefaultBoundedRangeModel(value, 0, minimum, maximum));
        updateUI();
    }

    private void checkOrientation(int orientation) {
        switch(orientation) {
            case HORIZONTAL:
            case VERTICAL:
                break;
            default:
                throw new IllegalArgumentException("orientation must be one of: VERTICAL, HORIZONTAL");
        }
    }

    @Override
    protected void processMouseEvent(MouseEvent e) {
        int id = e.getID();
        // 505 = mouse exited, 504 = mouse entered
        if(id == 505 || id == 504 && e.getModifiers() == 0) {
            boolean entered = id == 504;
            if(entered != dragging) {
                dragging = entered;
                repaint();
            }
        }

        super.processMouseEvent(e);
    }

    public boolean getDragging() {
        return dragging;
    }
    
    @Override
    public void updateUI() {
        setUI(new SliderUI(this));
        setOpaque(false);
    }
}
