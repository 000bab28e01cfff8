package app.filter.view;

import app.sheet.view.SheetView;
import app.ui.text4.TextStyle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The small box a sheet view shows beside a cell: the input message of a validation rule (with
 * its title) or a tip such as the one of the expand button. It belongs to one view and floats in
 * the popup layer of the view's window; its location is given on the screen.
 */
public class CellFormat extends JPanel {

    private static final long serialVersionUID = 1L;

    private final SheetView owner;
    private final JLabel titleLabel = new JLabel();
    private final JTextArea textArea = new JTextArea();

    public CellFormat(SheetView owner) {
        super(new BorderLayout(0, 2));
        this.owner = owner;
        setBackground(TextStyle.tipBackground);
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
                BorderFactory.createEmptyBorder(3, 5, 3, 5)));
        this.titleLabel.setFont(TextStyle.titleFont);
        this.textArea.setFont(TextStyle.bodyFont);
        this.textArea.setOpaque(false);
        this.textArea.setEditable(false);
        this.textArea.setFocusable(false);
        add(this.titleLabel, BorderLayout.NORTH);
        add(this.textArea, BorderLayout.CENTER);
        setVisible(false);
    }

    /** The view the box belongs to. */
    public SheetView getOwner() {
        return owner;
    }

    /** Puts the box into the popup layer of the view's window, once the view has one. */
    private void attach() {
        if (getParent() != null || owner == null) {
            return;
        }
        JRootPane root = SwingUtilities.getRootPane(owner);
        if (root != null) {
            root.getLayeredPane().add(this, JLayeredPane.POPUP_LAYER);
        }
    }

    /**
     * Fills the box with the title (none when null or empty) and the text, sized to them; mode 1
     * is the input message of the selected cell, 4 a tip. The box is not moved.
     */
    public void showTip(SheetView view, String title, String text, int mode) {
        attach();
        boolean hasTitle = title != null && title.length() > 0;
        this.titleLabel.setText(hasTitle ? title : "");
        this.titleLabel.setVisible(hasTitle);
        this.textArea.setText(text != null ? text : "");
        setSize(getPreferredSize());
        revalidate();
    }

    /** Moves the box to x, y on the screen. */
    @Override
    public void setLocation(int x, int y) {
        attach();
        Container parent = getParent();
        if (parent != null && parent.isShowing()) {
            Point origin = parent.getLocationOnScreen();
            x -= origin.x;
            y -= origin.y;
        }
        super.setLocation(x, y);
    }

    /**
     * Puts the box at x, y on the screen, moved back inside bounds (also on the screen) where it
     * would stand out of them, and shows it.
     */
    public void place(int x, int y, Rectangle bounds) {
        if (bounds != null) {
            x = Math.max(bounds.x, Math.min(x, bounds.x + bounds.width - getWidth()));
            y = Math.max(bounds.y, Math.min(y, bounds.y + bounds.height - getHeight()));
        }
        setLocation(x, y);
        setVisible(true);
    }

    /** Hides the box; with remove true it also leaves the view's window for good. */
    public void setActive(boolean remove) {
        setVisible(false);
        if (remove) {
            detach();
        }
    }

    /** Hides the box and takes it out of the view's window; with focus true the view takes the focus back. */
    public void release(boolean focus) {
        setVisible(false);
        detach();
        if (focus && owner != null) {
            owner.requestFocus();
        }
    }

    private void detach() {
        Container parent = getParent();
        if (parent != null) {
            parent.remove(this);
            parent.repaint();
        }
    }
}
