package app.align;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicToggleButtonUI;

import ui.controls.AlignIconButton;

/**
 * Shared look of the picture buttons of the layout dialogs. The button's state (pressed,
 * selected, hover) is painted by the button itself; on it this UI draws the button's icon, or,
 * where the button has none, a small page picture of the option at the button's index: column
 * presets, drop-cap placements or text alignments, mirrored for right-to-left text. The
 * button's badge icon, where it has one, stands before its plain icon.
 */
public class AlignIconUi extends BasicToggleButtonUI {
    /** Kind: alignment of the text in table cells. */
    public static final byte KIND_TABLE_ALIGN = 1;
    /** Kind: wrap styles of a shape. */
    public static final byte KIND_WRAP = 3;
    /** Kind: column presets (one, two, three, narrow left, narrow right). */
    public static final byte KIND_COLUMNS = 4;
    /** Kind: enclosed character styles. */
    public static final byte KIND_CIRCLED = 7;
    /** Kind: text directions. */
    public static final byte KIND_TEXT_DIRECTION = 8;
    /** Kind: drop-cap placements (none, dropped, in margin). */
    public static final byte KIND_DROP_CAP = 10;

    private static final Color PAGE = Color.WHITE;
    private static final Color LINE = new Color(128, 128, 128);
    private static final Color MARK = new Color(64, 64, 64);

    private final byte kind;
    /** 1 for right-to-left text: the pictures are mirrored. */
    private int direction;
    /** The text direction of the cells the table alignment pictures stand for (0 horizontal). */
    private int alignment;
    /** The layout mode of the document; modes 0 and 4 lay text out in rows. */
    private int layoutMode;
    private int offsetX;
    private int offsetY;

    /**
     * @param kind what the buttons stand for, one of the KIND_ constants
     */
    public AlignIconUi(byte kind) {
        this.kind = kind;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    /** Horizontal shift of the drop-cap picture, in pixels. */
    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    /** Vertical shift of the drop-cap picture, in pixels. */
    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        c.setOpaque(false);
        ((AbstractButton) c).setRolloverEnabled(true);
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        AbstractButton b = (AbstractButton) c;
        ButtonModel model = b.getModel();
        int w = c.getWidth();
        int h = c.getHeight();
        int index = 0;
        Icon icon = b.isEnabled() ? b.getIcon() : b.getDisabledIcon();
        if (b instanceof AlignIconButton) {
            AlignIconButton button = (AlignIconButton) b;
            button.paintState(g, w, h, model.isSelected(), model.isRollover(), model.isArmed() && model.isPressed());
            index = button.getIndex();
            if (button.getBadgeIcon() != null) {
                icon = button.getBadgeIcon();
            }
        }
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            if (direction == 1) {
                g2.translate(w, 0);
                g2.scale(-1, 1);
            }
            if (icon != null) {
                icon.paintIcon(c, g2, (w - icon.getIconWidth()) / 2, (h - icon.getIconHeight()) / 2);
                return;
            }
            Rectangle page = new Rectangle(w / 4, h / 6, w / 2, h * 2 / 3);
            g2.setColor(PAGE);
            g2.fillRect(page.x, page.y, page.width, page.height);
            g2.setColor(LINE);
            g2.drawRect(page.x, page.y, page.width, page.height);
            Rectangle text = new Rectangle(page.x + 3, page.y + 3, page.width - 6, page.height - 6);
            switch (kind) {
                case KIND_COLUMNS:
                    paintColumns(g2, text, index);
                    break;
                case KIND_DROP_CAP:
                    paintDropCap(g2, text, index);
                    break;
                case KIND_TABLE_ALIGN:
                    paintAlignedLines(g2, text, index, alignment != 0);
                    break;
                default:
                    paintAlignedLines(g2, text, index % 3, false);
                    break;
            }
        } finally {
            g2.dispose();
        }
    }

    /** Columns of text lines: one, two, three, narrow left and wide right, wide left and narrow right. */
    private void paintColumns(Graphics2D g, Rectangle r, int index) {
        int gap = 2;
        int[] widths;
        switch (index) {
            case 1:
                widths = new int[] {(r.width - gap) / 2, (r.width - gap) / 2};
                break;
            case 2:
                widths = new int[] {(r.width - 2 * gap) / 3, (r.width - 2 * gap) / 3, (r.width - 2 * gap) / 3};
                break;
            case 3:
                widths = new int[] {(r.width - gap) / 3, (r.width - gap) * 2 / 3};
                break;
            case 4:
                widths = new int[] {(r.width - gap) * 2 / 3, (r.width - gap) / 3};
                break;
            default:
                widths = new int[] {r.width};
                break;
        }
        boolean rows = layoutMode == 0 || layoutMode == 4;
        int x = r.x;
        for (int columnWidth : widths) {
            Rectangle column = new Rectangle(x, r.y, columnWidth, r.height);
            paintAlignedLines(g, column, 0, !rows);
            x += columnWidth + gap;
        }
    }

    /** Text lines with a capital box: none, dropped into the first lines, or in the left margin. */
    private void paintDropCap(Graphics2D g, Rectangle r, int index) {
        int cap = Math.max(4, r.height / 3);
        if (index == 0) {
            paintAlignedLines(g, r, 0, false);
            return;
        }
        int capX = (index == 2 ? r.x - cap - 2 : r.x) + offsetX;
        int capY = r.y + offsetY;
        g.setColor(MARK);
        g.fillRect(capX, capY, cap, cap);
        g.setColor(LINE);
        for (int y = r.y + 1; y < r.y + r.height; y += 3) {
            int left = index == 1 && y < capY + cap + 1 ? capX + cap + 2 : r.x;
            g.drawLine(left, y, r.x + r.width, y);
        }
    }

    /**
     * Lines of text set left (0), centred (1) or right (2); vertical lines set top, middle or
     * bottom where the text runs vertically.
     */
    private void paintAlignedLines(Graphics2D g, Rectangle r, int index, boolean vertical) {
        g.setColor(LINE);
        int extent = vertical ? r.height : r.width;
        int across = vertical ? r.width : r.height;
        int n = 0;
        for (int p = 1; p < across; p += 3, n++) {
            int length = n % 2 == 0 ? extent : extent * 2 / 3;
            int start = index == 1 ? (extent - length) / 2 : index == 2 ? extent - length : 0;
            if (vertical) {
                g.drawLine(r.x + r.width - p, r.y + start, r.x + r.width - p, r.y + start + length);
            } else {
                g.drawLine(r.x + start, r.y + p, r.x + start + length, r.y + p);
            }
        }
    }
}
