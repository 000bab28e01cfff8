/*
 * Draws one clickable entry of icon, title and detail lines, and reports clicks to its Action and
 * its action listeners. The mouse handlers keep a hover flag, and a release inside the bounds of
 * an enabled entry calls clicked, which selects the entry and fires an ActionEvent carrying the
 * title; MenuButton overrides clicked and setSelected to open its list instead. getDetailLines is
 * the one source of the rows under the title, so getPreferredSize and paintComponent agree on how
 * many rows there are. The title, subtitle and icon setters revalidate as well as repaint because
 * they change the measured size.
 */
package emo.file.print;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.event.EventListenerList;

import emo.system.AppContext2;

/**
 * An entry of the drop-down lists of the print settings: an icon, a title and, below it, a
 * subtitle (or, for a margin entry, its margins). A click selects it and tells its action
 * listeners. The style says how it is laid out: 1 shows the title alone beside a large icon, 3 is
 * a margin entry, 6 shows the text alone; the others show title and subtitle.
 */
public class MenuItemEntry extends JComponent {

    private static final long serialVersionUID = 1L;

    /** Style of an entry whose title stands alone beside its icon. */
    public static final int STYLE_TITLE = 1;
    /** Style of a margin entry. */
    public static final int STYLE_MARGINS = 3;
    /** Style of an entry of text alone. */
    public static final int STYLE_TEXT = 6;

    /**
     * When an entry is both selected and hovered, paintComponent picks SELECTED first.
     */
    private static final Color SELECTED = new Color(252, 228, 176);
    private static final Color HOVER = new Color(253, 238, 205);

    private final Action action;
    private Icon icon;
    private final int style;
    private String title;
    private String subtitle;
    private boolean selected;
    private boolean hover;
    private float[] marginValues;
    /**
     * fireActionPerformed calls the Action before these listeners, which are called in the order
     * the list returns them.
     */
    private final EventListenerList actionListeners = new EventListenerList();

    public MenuItemEntry(Action action, Icon icon, int style, String title, String subtitle) {
        this.action = action;
        this.icon = icon;
        this.style = style;
        this.title = title;
        this.subtitle = subtitle;
        setOpaque(false);
        // Plain entries take no focus; MenuButton turns focus back on for itself.
        setFocusable(false);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                hover = true;
                repaint();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                hover = false;
                repaint();
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // Only the release point is tested, so a press that is dragged off the entry is
                // not a click, and neither is a release on a disabled entry.
                if (isEnabled() && contains(e.getPoint())) {
                    clicked();
                }
            }
        });
    }

    /**
     * A margin entry of the application: the margins are left, right, top, bottom, header and
     * footer in centimetres.
     */
    public MenuItemEntry(Action action, Icon icon, int style, String title, String subtitle, float[] marginValues,
            AppContext2 app) {
        this(action, icon, style, title, subtitle);
        this.marginValues = marginValues;
    }

    /** Selects the entry and tells the listeners, as a click does. */
    protected void clicked() {
        // The entry is selected before firing, so listeners already see isSelected as true.
        setSelected(true);
        fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, title));
    }

    protected void fireActionPerformed(ActionEvent e) {
        // A null Action is allowed, and the listeners are still told.
        if (action != null) {
            action.actionPerformed(e);
        }
        for (ActionListener l : actionListeners.getListeners(ActionListener.class)) {
            l.actionPerformed(e);
        }
    }

    public void addActionListener(ActionListener l) {
        actionListeners.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        actionListeners.remove(ActionListener.class, l);
    }

    public ActionListener[] getActionListeners() {
        return actionListeners.getListeners(ActionListener.class);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        revalidate();
        repaint();
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        revalidate();
        repaint();
    }

    /** The text under the title. */
    public String getDescription() {
        return subtitle;
    }

    public Icon getItemIcon() {
        return icon;
    }

    public void setItemIcon(Icon icon) {
        this.icon = icon;
        revalidate();
        repaint();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        repaint();
    }

    public void setMarginValues(float[] marginValues) {
        this.marginValues = marginValues;
        repaint();
    }

    /** The lines under the title: the margins of a margin entry, else the subtitle. */
    protected String[] getDetailLines() {
        // Margins need at least four values; with fewer, or without a margin array, the entry
        // falls through to the subtitle rule below. For {2.5f, 2.5f, 3f, 3f}, the first line shows
        // indexes 2 and 3 as 3.00 and 3.00, and the second shows indexes 0 and 1 as 2.50 and 2.50,
        // each followed by the unit suffix. The pattern "0.00" keeps a leading zero, so 0.5
        // becomes 0.50.
        if (style == STYLE_MARGINS && marginValues != null && marginValues.length >= 4) {
            DecimalFormat f = new DecimalFormat("0.00");
            String cm = " \u5398\u7c73";
            return new String[] {
                    "\u4e0a: " + f.format(marginValues[2]) + cm + "  \u4e0b: " + f.format(marginValues[3]) + cm,
                    "\u5de6: " + f.format(marginValues[0]) + cm + "  \u53f3: " + f.format(marginValues[1]) + cm };
        }
        // Styles 1 and 6 never show a subtitle, and a null or empty subtitle adds no row, so the
        // title stands alone, drawn plain and centred.
        if (style == STYLE_TITLE || style == STYLE_TEXT || subtitle == null || subtitle.length() == 0) {
            return new String[0];
        }
        return new String[] { subtitle };
    }

    @Override
    public Dimension getPreferredSize() {
        // A preferred size set from outside wins over the measured one.
        if (isPreferredSizeSet()) {
            return super.getPreferredSize();
        }
        // This is the same 12-point fallback font that paintComponent uses, so the measured size
        // matches what is drawn.
        Font font = getFont() != null ? getFont() : new Font("Dialog", Font.PLAIN, 12);
        FontMetrics fm = getFontMetrics(font);
        // Style 6 ignores the icon in width as well as in height; an icon takes its width plus an
        // 8-pixel gap.
        int iconWidth = icon != null && style != STYLE_TEXT ? icon.getIconWidth() + 8 : 0;
        int width = title != null ? fm.stringWidth(title) : 0;
        String[] lines = getDetailLines();
        for (String line : lines) {
            width = Math.max(width, fm.stringWidth(line));
        }
        // For example, with a font height of 16, one subtitle row and a 32x32 icon, the text is 32
        // high, so the height is max(32, 32) + 8 = 40, and the width is 40 + the widest text + 16.
        int textHeight = fm.getHeight() * (1 + lines.length);
        int height = Math.max(textHeight, icon != null && style != STYLE_TEXT ? icon.getIconHeight() : 0) + 8;
        return new Dimension(iconWidth + width + 16, height);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            if (selected || hover) {
                g2.setColor(selected ? SELECTED : HOVER);
                g2.fillRect(0, 0, getWidth(), getHeight());
            }
            int x = 6;
            if (icon != null && style != STYLE_TEXT) {
                icon.paintIcon(this, g2, x, (getHeight() - icon.getIconHeight()) / 2);
                x += icon.getIconWidth() + 8;
            }
            Font font = getFont() != null ? getFont() : new Font("Dialog", Font.PLAIN, 12);
            String[] lines = getDetailLines();
            FontMetrics fm = g2.getFontMetrics(font);
            // This centres the block of 1 + n rows and gives the title's baseline; with a height
            // of 40, a font height of 16 and one row, y = (40 - 32) / 2 + ascent = 4 + ascent.
            int y = (getHeight() - fm.getHeight() * (1 + lines.length)) / 2 + fm.getAscent();
            g2.setColor(isEnabled() ? Color.BLACK : Color.GRAY);
            if (title != null) {
                // The title is bold only when detail rows follow it.
                g2.setFont(font.deriveFont(lines.length > 0 ? Font.BOLD : Font.PLAIN));
                g2.drawString(title, x, y);
            }
            g2.setFont(font);
            g2.setColor(isEnabled() ? Color.DARK_GRAY : Color.GRAY);
            for (String line : lines) {
                // Each detail row sits one font height below the previous baseline.
                y += fm.getHeight();
                g2.drawString(line, x, y);
            }
        } finally {
            // The Graphics copy made by create is released here even if painting throws.
            g2.dispose();
        }
    }
}
