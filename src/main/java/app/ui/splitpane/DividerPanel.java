package app.ui.splitpane;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * Divider of a {@link BasePanel}. A {@link DividerMouseHandler} drags it, a {@link DividerLayout}
 * places its two {@link DividerArrowButton}s, and the arrows jump it to an edge and back.
 */
public class DividerPanel extends BasicSplitPaneDivider {
    public static final Cursor DEFAULT_CURSOR = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    public static final Cursor HORIZONTAL_SPLIT_CURSOR = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
    public static final Cursor VERTICAL_SPLIT_CURSOR = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);

    BasePanel basePanel;
    SplitContainer splitContainer;
    /** DividerConstants.VERTICAL_SPLIT or HORIZONTAL_SPLIT, as the base panel is split. */
    int orientation;
    JButton firstArrow;
    JButton secondArrow;
    /** The drag in progress, or null. */
    HorizontalDividerDrag drag;
    /** The component that listens for the mouse while a non-continuous drag shows it. */
    Component trackedComponent;
    /**
     * Distance from the base panel's edge, in pixels, within which a horizontal drag follows the
     * mouse without the components' minimum sizes; 0 keeps every drag within them.
     */
    int collapseThreshold;
    private DividerMouseHandler handler;

    public DividerPanel(SplitContainer ui) {
        super(ui);
        setLayout(new app.ui.splitpane.DividerLayout(this));
        setCursor(orientation == DividerConstants.HORIZONTAL_SPLIT
                ? HORIZONTAL_SPLIT_CURSOR : VERTICAL_SPLIT_CURSOR);
    }

    /**
     * Binds the divider to its UI and base panel, and moves the mouse handling onto them.
     */
    @Override
    public void setBasicSplitPaneUI(BasicSplitPaneUI newUI) {
        if (basePanel != null && handler != null) {
            basePanel.removeMouseListener(handler);
            basePanel.removeMouseMotionListener(handler);
        }
        splitContainer = (SplitContainer) newUI;
        basePanel = newUI == null ? null : splitContainer.getBasePanel();
        if (basePanel != null) {
            orientation = basePanel.getOrientation();
        }
        super.setBasicSplitPaneUI(newUI);
        if (mouseHandler != null) {
            removeMouseListener(mouseHandler);
            removeMouseMotionListener(mouseHandler);
            if (splitPane != null) {
                splitPane.removeMouseListener(mouseHandler);
                splitPane.removeMouseMotionListener(mouseHandler);
            }
            mouseHandler = null;
        }
        if (handler == null) {
            handler = new DividerMouseHandler(this);
            addMouseListener(handler);
            addMouseMotionListener(handler);
        }
        if (basePanel != null) {
            basePanel.addMouseListener(handler);
            basePanel.addMouseMotionListener(handler);
        }
    }

    /**
     * Creates the two arrow buttons when the base panel becomes one-touch expandable.
     */
    @Override
    protected void oneTouchExpandableChanged() {
        if (basePanel == null || !basePanel.isOneTouchExpandable()
                || firstArrow != null || secondArrow != null) {
            return;
        }
        firstArrow = createArrow(0, true);
        secondArrow = createArrow(1, false);
        add(firstArrow);
        add(secondArrow);
        revalidate();
    }

    private JButton createArrow(int direction, boolean forward) {
        DividerArrowButton button = new DividerArrowButton(this, direction);
        button.setMinimumSize(new Dimension(ONE_TOUCH_SIZE, ONE_TOUCH_SIZE));
        button.setCursor(DEFAULT_CURSOR);
        button.setFocusPainted(false);
        button.setBorderPainted(false);
        button.setRequestFocusEnabled(false);
        button.addActionListener(new OneTouchExpandListener(this, forward));
        return button;
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        super.propertyChange(e);
        if (basePanel != null && e.getSource() == basePanel
                && DividerConstants.ORIENTATION.equals(e.getPropertyName())) {
            orientation = basePanel.getOrientation();
            setCursor(orientation == DividerConstants.HORIZONTAL_SPLIT
                    ? HORIZONTAL_SPLIT_CURSOR : VERTICAL_SPLIT_CURSOR);
        }
    }

    public void setCollapseThreshold(int threshold) {
        collapseThreshold = threshold;
    }

    public int getCollapseThreshold() {
        return collapseThreshold;
    }

    void beginDrag() {
        splitContainer.beginDrag();
    }

    void dragDivider(int location) {
        splitContainer.dragTo(location);
    }

    void commitDivider(int location) {
        splitContainer.finishAt(location);
    }
}
