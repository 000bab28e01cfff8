/*
 * Shows a popup grid of twelve style icons, two rows of six with a text label underneath, and
 * sends the chosen one back to the ToolbarMenuButton. The hovered cell is stored only in the
 * picker's selected index. Mouse motion updates that index, paint highlights the matching cell and
 * shows its label, and a left-button release calls the picker's applyAction. Leaving the panel
 * resets the index to -1.
 */
package g.a9.a.menu;

import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;
import emo.system.ImageLoader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import office.format.draw.style.StyleLabels;

class MenuPopupPanel extends JPanel {
    ToolbarMenuButton picker;
    private static final int iconSize = UIConstants.DPIAdjust(22);
    private static final int iconGap = UIConstants.DPIAdjust(3);
    /**
     * Icon order here fixes each cell's index, which paint also uses to look up
     * StyleLabels.labels, so the two lists must stay in the same order.
     */
    ImageIcon[] icons;

    MenuPopupPanel(final ToolbarMenuButton picker) {
        this.picker = picker;
        // Starts with nothing hovered, so the panel first shows the fallback label.
        picker.setSelectedIndex(-1);
        icons = new ImageIcon[12];
        int index = 0;
        this.icons[index++] = ImageLoader.getIcon(3015);
        this.icons[index++] = ImageLoader.getIcon(3016);
        this.icons[index++] = ImageLoader.getIcon(3009);
        this.icons[index++] = ImageLoader.getIcon(3013);
        this.icons[index++] = ImageLoader.getIcon(3011);
        this.icons[index++] = ImageLoader.getIcon(3012);
        this.icons[index++] = ImageLoader.getIcon(311);
        this.icons[index++] = ImageLoader.getIcon(3033);
        this.icons[index++] = ImageLoader.getIcon(3014);
        this.icons[index++] = ImageLoader.getIcon(3010);
        this.icons[index++] = ImageLoader.getIcon(276);
        this.icons[index++] = ImageLoader.getIcon(3021);
        this.setFont(UIConstants.TITLE_FONT);
        this.setOpaque(false);
        // Room for six columns with a gap on both sides and three rows of height; for example, if
        // iconSize is 22 and iconGap is 3, this gives 6*22+7*3 = 153 by 3*22+3*3 = 75, with the
        // third row holding the label.
        this.setPreferredSize(new Dimension(6 * MenuPopupPanel.iconSize + 7 * MenuPopupPanel.iconGap, 3 * MenuPopupPanel.iconSize + 3 * MenuPopupPanel.iconGap));
        // 48 is AWTEvent.MOUSE_EVENT_MASK (16) plus MOUSE_MOTION_EVENT_MASK (32), which the
        // process…Event overrides below depend on.
        this.enableEvents(48L);
    }

    @Override
    public void paint(final Graphics graphics) {
        final int selectedIndex = this.picker.getSelectedIndex();
        for (int i = 0; i < 12; ++i) {
            // Cell i sits in column i % 6 and row i / 6; with iconSize 22 and iconGap 3, cell 7 is
            // at x = 3 + 25*1 = 28, y = 3 + 1*25 = 28.
            final int x = MenuPopupPanel.iconGap + (MenuPopupPanel.iconGap + MenuPopupPanel.iconSize) * (i % 6);
            final int y = MenuPopupPanel.iconGap + i / 6 * (MenuPopupPanel.iconSize + MenuPopupPanel.iconGap);
            this.drawIcon(graphics, x, y, this.icons[i].getImage(), i == selectedIndex);
        }
        // Indexes outside 0..11, such as -1 or the 12 returned by indexAt, show the fixed fallback
        // text instead of a style label.
        final String s = (selectedIndex >= 0 && selectedIndex < 12) ? StyleLabels.labels[selectedIndex] : "取消";
        final FontMetrics fontMetrics = this.getFontMetrics(this.getFont());
        final int stringWidth = fontMetrics.stringWidth(s);
        final int height = fontMetrics.getHeight();
        graphics.setColor(UIConstants.MESSAGEBOX_FONTCOLOR);
        // Because >> binds more loosely than -, this is (grid width minus text width) / 2,
        // centring the text over the 6*iconSize + 5*iconGap span.
        final int textX = 6 * MenuPopupPanel.iconSize + 5 * MenuPopupPanel.iconGap - stringWidth >> 1;
        graphics.drawString(s, textX, 2 * (MenuPopupPanel.iconSize + MenuPopupPanel.iconGap) + height + 0);
        graphics.setColor(new Color(231, 231, 231));
        // Separator line across the grid, just below the second row of icons and above the label.
        graphics.drawLine(MenuPopupPanel.iconGap, MenuPopupPanel.iconGap + 2 * (MenuPopupPanel.iconSize + MenuPopupPanel.iconGap), 6 * MenuPopupPanel.iconSize + 5 * MenuPopupPanel.iconGap, MenuPopupPanel.iconGap + 2 * (MenuPopupPanel.iconSize + MenuPopupPanel.iconGap));
    }

    @Override
    protected void processMouseEvent(final MouseEvent mouseEvent) {
        super.processMouseEvent(mouseEvent);
        // 502 is MouseEvent.MOUSE_RELEASED and 0x10 is InputEvent.BUTTON1_MASK, so only a
        // left-button release applies the current choice.
        if (mouseEvent.getID() == 502 && (mouseEvent.getModifiers() & 0x10) != 0x0) {
            this.picker.applyAction(this.picker.findDocument(), true);
        }
        // 505 is MouseEvent.MOUSE_EXITED; clearing the index removes the highlight when the
        // pointer leaves.
        if (mouseEvent.getID() == 505) {
            this.picker.setSelectedIndex(-1);
            this.repaint();
        }
    }

    @Override
    protected void processMouseMotionEvent(final MouseEvent mouseEvent) {
        super.processMouseMotionEvent(mouseEvent);
        final int indexAt = this.indexAt(mouseEvent);
        // Repaints only when the hovered index changes, not on every motion event.
        if (indexAt != this.picker.getSelectedIndex()) {
            this.picker.setSelectedIndex(indexAt);
            this.repaint();
        }
    }

    /**
     * Each cell's hit box reaches half a gap past its edges, so the space between cells is split
     * between neighbours; a gap boundary on x counts for both cells, and the loop returns the
     * lower index first. Outside the grid, a box in the label row starting at x = iconGap gives
     * 12, and anything else gives -1.
     */
    private int indexAt(final MouseEvent mouseEvent) {
        final int x = mouseEvent.getX();
        final int y = mouseEvent.getY();
        for (int i = 0; i < 12; ++i) {
            final int dx = x - (MenuPopupPanel.iconGap + (MenuPopupPanel.iconGap + MenuPopupPanel.iconSize) * (i % 6));
            if (dx >= -MenuPopupPanel.iconGap / 2 && dx <= MenuPopupPanel.iconSize + MenuPopupPanel.iconGap / 2) {
                final int dy = y - (MenuPopupPanel.iconGap + (MenuPopupPanel.iconGap + MenuPopupPanel.iconSize) * (i / 6));
                if (dy >= -MenuPopupPanel.iconGap / 2 && dy < MenuPopupPanel.iconSize + MenuPopupPanel.iconGap / 2) {
                    return i;
                }
            }
        }
        final int x2 = x - MenuPopupPanel.iconGap;
        final int y2 = y - (3 * MenuPopupPanel.iconGap + 2 * MenuPopupPanel.iconSize);
        if (x2 >= 0 && y2 >= 0 && x2 < MenuPopupPanel.iconSize && y2 < MenuPopupPanel.iconSize - MenuPopupPanel.iconGap) {
            return 12;
        }
        return -1;
    }

    private void drawIcon(final Graphics graphics, final int x, final int y, final Image image, final boolean selected) {
        UI2019 ui2019 = UI2019.get(graphics, true);
        final int width = image.getWidth(this);
        final int height = image.getHeight(this);
        // Centres the image in the cell; an image wider or taller than iconSize gets an offset of
        // 0 on that axis, so it is drawn from the cell's corner.
        int offsetX = MenuPopupPanel.iconSize - width >> 1;
        if (offsetX < 0) {
            offsetX = MenuPopupPanel.iconSize;
            offsetX = 0;
        }
        int offsetY = MenuPopupPanel.iconSize - height >> 1;
        if (offsetY < 0) {
            offsetY = MenuPopupPanel.iconSize;
            offsetY = 0;
        }
        // The selected cell is painted with highlight colours through UI2019, once before the
        // image and once after it; other cells use the window background for both.
        final Color color = selected ? UIConstants.C2022_TOGGLE_ROLLOVER : UIConstants.WINDOW_BACKCOLOR;
        ui2019.rect(x, y, MenuPopupPanel.iconSize, MenuPopupPanel.iconSize, UIConstants.DPIAdjust(2), 0, color, 0.0f);
        graphics.drawImage(image, x + offsetX, y + offsetY, this);
        final Color color2 = selected ? UIConstants.C2019_SELECTED : UIConstants.WINDOW_BACKCOLOR;
        ui2019.rect(x, y, MenuPopupPanel.iconSize, MenuPopupPanel.iconSize, UIConstants.DPIAdjust(2), 0, color2, 1.0f);
    }

    /**
     * Draws a one-pixel frame with darker top and left edges and brighter bottom and right edges.
     */
    private void drawBorder(final Graphics graphics, final int x, final int y, final int width, final int height) {
        graphics.setColor(UIConstants.MENU_DARKER_BACKCOLOR);
        graphics.drawLine(x, y, x + width - 1, y);
        graphics.drawLine(x, y + 1, x, y + height - 2);
        graphics.setColor(UIConstants.MENU_BRIGHTER_BACKCOLOR);
        graphics.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
        graphics.drawLine(x + width - 1, y + 1, x + width - 1, y + height - 2);
    }
}
