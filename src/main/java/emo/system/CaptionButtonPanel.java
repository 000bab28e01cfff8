package emo.system;

import app.cloud.account.UserButton;

import emo.ebeans.EButton;
import emo.ebeans.EPanel;

import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * A panel that fills the main frame (the start page, the new-document page, the print and export
 * page) under its own caption: the account button and the minimize, maximize and close buttons.
 * The caption strip (captionHeight high) moves the frame. A panel may hold one child panel, which
 * it shows in its place with {@link #activateChild()}; the child goes back with
 * {@link #activateParent(boolean)}.
 * <p>
 * Subclasses place their components themselves (no layout manager). While the panel is still
 * hidden, just before it is shown, {@link #onHide()} builds its components; {@link #onShow()}
 * follows once it is shown, {@link #onLayout()} after each layout and {@link #onRefresh()} each
 * time it comes to front. The caption buttons and Escape end in {@link #onButtonAction(int)}.
 */
public abstract class CaptionButtonPanel extends EPanel implements ActionListener {

    /** The close button of the caption was pressed. */
    private static final int ACTION_CLOSE = 0;
    /** Escape left the panel. */
    private static final int ACTION_ESCAPE = 1;
    /** The panel is taken away and gives up what it holds. */
    private static final int ACTION_RELEASE = 2;

    /** The context whose frame shows the panel. */
    protected AppContext2 context;
    /** The panel this one was attached to as child, or null. */
    protected CaptionButtonPanel parentPanel;
    /** The child panel attached to this one, or null. */
    protected CaptionButtonPanel childPanel;

    /** Height of the caption strip at the top, by which the frame is dragged. */
    protected int captionHeight;
    /** Width and height the frame takes when it comes back from maximized. */
    protected int anchorX;
    protected int anchorY;

    /** The account button of the caption, made by {@link #initContent(boolean, boolean)}. */
    protected UserButton contentPanel;
    /** The window buttons, made by {@link #createFrameButtons(int, int, int, int, int)}. */
    protected EButton minimizeItem;
    protected EButton maximizeItem;
    protected EButton closeItem;

    /** When set, Escape takes the panel out of the frame as the close button does. */
    public boolean autoClose;

    private ImageIcon maximizeIcon;
    private ImageIcon restoreIcon;
    /** Screen point of the last press in the caption, while the frame is dragged. */
    private Point dragStart;

    /**
     * @param context the context whose frame shows the panel
     * @param parent the panel this one is attached to, or null
     */
    public CaptionButtonPanel(AppContext2 context, CaptionButtonPanel parent) {
        super((java.awt.LayoutManager) null);
        this.context = context;
        this.parentPanel = parent;
        setOpaque(true);
        enableEvents(java.awt.AWTEvent.MOUSE_EVENT_MASK | java.awt.AWTEvent.MOUSE_MOTION_EVENT_MASK);
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "captionEscape");
        getActionMap().put("captionEscape", new javax.swing.AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                buttonAction(ACTION_ESCAPE);
            }
        });
    }

    /**
     * Makes the minimize, maximize and close buttons from their icons; the restore icon stands on
     * the maximize button while the frame is maximized.
     *
     * @param minimizeId icon of the minimize button
     * @param maximizeId icon of the maximize button
     * @param restoreId icon of the maximize button while the frame is maximized
     * @param closeId icon of the close button
     * @param size width and height of each button
     */
    protected void createFrameButtons(int minimizeId, int maximizeId, int restoreId, int closeId, int size) {
        maximizeIcon = ImageLoader.getIcon(maximizeId);
        restoreIcon = ImageLoader.getIcon(restoreId);
        minimizeItem = createFrameButton(ImageLoader.getIcon(minimizeId), size);
        maximizeItem = createFrameButton(isFrameMaximized() ? restoreIcon : maximizeIcon, size);
        closeItem = createFrameButton(ImageLoader.getIcon(closeId), size);
    }

    private EButton createFrameButton(ImageIcon icon, int size) {
        EButton button = new EButton(icon);
        button.setFocusable(false);
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        java.awt.Dimension d = new java.awt.Dimension(size, size);
        button.setPreferredSize(d);
        button.setMaximumSize(d);
        button.setSize(d);
        button.addActionListener(this);
        return button;
    }

    /**
     * Makes the account button of the caption.
     *
     * @param narrow true for the narrow form of the button
     * @param topBar true for the large form shown in a top bar
     */
    protected void initContent(boolean narrow, boolean topBar) {
        contentPanel = new UserButton(context, narrow, topBar);
        contentPanel.setOpaque(false);
    }

    /**
     * Attaches a child panel to this one.
     *
     * @param child the panel to show in place of this one on {@link #activateChild()}
     * @param activate true to show the child at once
     */
    public void attachChild(CaptionButtonPanel child, boolean activate) {
        childPanel = child;
        if (child != null) {
            child.parentPanel = this;
            if (activate) {
                activateChild();
            }
        }
    }

    /** Shows the attached child panel in the frame in place of this one. */
    public void activateChild() {
        if (childPanel != null) {
            context.showPanel(childPanel, false);
        }
    }

    /**
     * Shows the parent panel in the frame again in place of this one.
     *
     * @param release true to let this panel give up what it holds first
     */
    public void activateParent(boolean release) {
        if (release) {
            onButtonAction(ACTION_RELEASE);
        }
        if (parentPanel != null) {
            context.showPanel(parentPanel, false);
        }
    }

    /** Whether the frame of the context stands maximized. */
    private boolean isFrameMaximized() {
        Frame frame = context != null ? context.getMainFrame() : null;
        return frame != null && (frame.getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH;
    }

    private void buttonAction(int cmd) {
        onButtonAction(cmd);
        if ((cmd == ACTION_CLOSE || autoClose) && context.getShownPanel() == this) {
            context.showPanel(null, false);
        }
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        Frame frame = context.getMainFrame();
        if (source == closeItem) {
            buttonAction(ACTION_CLOSE);
        } else if (frame == null) {
            return;
        } else if (source == minimizeItem) {
            frame.setExtendedState(frame.getExtendedState() | Frame.ICONIFIED);
        } else if (source == maximizeItem) {
            if (isFrameMaximized()) {
                frame.setExtendedState(Frame.NORMAL);
                if (anchorX > 0 && anchorY > 0) {
                    frame.setSize(anchorX, anchorY);
                    frame.setLocationRelativeTo(null);
                }
                maximizeItem.setIcon(maximizeIcon);
            } else {
                frame.setExtendedState(Frame.MAXIMIZED_BOTH);
                maximizeItem.setIcon(restoreIcon);
            }
        }
    }

    /** A press in the caption starts moving the frame; a double click maximizes or restores it. */
    @Override
    protected void processMouseEvent(MouseEvent e) {
        super.processMouseEvent(e);
        if (e.getY() >= captionHeight || e.getButton() != MouseEvent.BUTTON1) {
            dragStart = null;
            return;
        }
        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            dragStart = isFrameMaximized() ? null : e.getLocationOnScreen();
        } else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
            dragStart = null;
        } else if (e.getID() == MouseEvent.MOUSE_CLICKED && e.getClickCount() == 2 && maximizeItem != null) {
            maximizeItem.doClick();
        }
    }

    @Override
    protected void processMouseMotionEvent(MouseEvent e) {
        super.processMouseMotionEvent(e);
        Frame frame = context.getMainFrame();
        if (e.getID() == MouseEvent.MOUSE_DRAGGED && dragStart != null && frame != null) {
            Point p = e.getLocationOnScreen();
            frame.setLocation(frame.getX() + p.x - dragStart.x, frame.getY() + p.y - dragStart.y);
            dragStart = p;
        }
    }

    @Override
    public void addNotify() {
        onHide();
        super.addNotify();
        if (maximizeItem != null) {
            maximizeItem.setIcon(isFrameMaximized() ? restoreIcon : maximizeIcon);
        }
        onShow();
        onRefresh();
    }

    @Override
    public void doLayout() {
        super.doLayout();
        onLayout();
    }

    /** Called after the panel is shown in the frame. */
    protected abstract void onShow();

    /** Called while the panel is still hidden, just before it is shown: builds its components. */
    protected abstract void onHide();

    /** Called after each layout of the panel. */
    protected abstract void onLayout();

    /** Called each time the panel comes to front: lays it out and paints it again. */
    protected void onRefresh() {
        revalidate();
        repaint();
    }

    /**
     * Acts on a caption button or Escape.
     *
     * @param cmd {@link #ACTION_CLOSE} (0), {@link #ACTION_ESCAPE} (1) or {@link #ACTION_RELEASE} (2)
     */
    protected abstract void onButtonAction(int cmd);
}
