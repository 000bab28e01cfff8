package app.symbol;

import game.commonkit.SheetUtils;
import emo.commonkit.font.FontConfig;
import emo.ebeans.EBorder;
import emo.ebeans.ECheckBox;
import emo.ebeans.UIConstants;
import ui.LayoutMetrics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renderer for one shared label: state is cached per call, then painted by paintComponent.
 */
public class CheckListCellRenderer extends JLabel implements ListCellRenderer {

    private static EBorder unselectedBorder; // border used when the cell has no focus

    private boolean selected;       // for background color
    private boolean checked;
    private boolean indeterminate;

    private Color background;
    private Color foreground;
    private int cellHeight;
    private int listWidth;

    private int iconWidth;

    private ECheckBox checkBox;
    private Icon checkIcon;

    private int rowHeight = LayoutMetrics.ROW_HEIGHT;

    public CheckListCellRenderer() {
        checkBox = new ECheckBox();
    }

    /**
     * The list calls this method for each cell before rendering;
     * the list and the cell value are all we need to configure the cell.
     */
    @Override
    public Component getListCellRendererComponent
    (
            JList list,
            Object value,
            int row,
            boolean isSelected,
            boolean hasFocus
    ) {
        // Cache off a local copy of the state we need.
        selected = isSelected;
        // The fixed cell height is used to centre the check icon vertically.
        cellHeight = list.getFixedCellHeight();
        listWidth = list.getWidth();

        if (isSelected) {
            background = list.getSelectionBackground();
            foreground = list.getSelectionForeground();
        } else {
            background = list.getBackground();
            foreground = list.getForeground();
        }

        setForeground(foreground);

        // Configure the checkbox
        checked = ((CheckItem) value).isChecked();
        setFont(SheetUtils.getCachedFont(((CheckItem) value).getFontFamily(), Font.PLAIN, UIConstants.DPIAdjust(14)));
        checkBox.setSelected(checked);
        // State 2 is checked and 0 unchecked; 1, the indeterminate state, overrides both.
        checkBox.setState(checked?2:0);
        // Nothing here sets this flag, so it stays false.
        if (indeterminate) {
            checkBox.setState(1);
        }

        checkIcon = checkBox.getIcon();
        iconWidth = checkBox.getIconWidth();

        // Set the label text
        if (value != null) {
            setText(value.toString());
        } else {
            setText("");
        }

        // Indicate whether or not it has focus
        if (hasFocus) {
            setBorder(EBorder.SELECT_BORDER);
        } else {
            if (unselectedBorder == null) {
                // Created lazily on first need and shared by all renderers.
                unselectedBorder = new EBorder(252);
            }
            setBorder(unselectedBorder);
        }
        return this;
    } // config method

    /**
     * Paints the check box icon and the item text.
     */
    @Override
    public void paintComponent(Graphics _g) {
        FontConfig g = FontConfig.wrap((Graphics2D)_g);
        int x = 0;
        int y = 0;

        if (selected) {
            g.setColor(background);
            g.fillRect(iconWidth, 0, listWidth - iconWidth, cellHeight);
            // The second fill covers the whole row, including the area of the first.
            g.fillRect(0, 0, listWidth, cellHeight);
        }

        // Text starts 20 scaled pixels past the icon width; the baseline sits 17 scaled pixels
        // down.
        int textX = x + iconWidth + UIConstants.DPIAdjust(20);
        int textY = UIConstants.DPIAdjust(17);

        if (checkIcon != null) {
            checkBox.paintIcon(checkBox, _g, x + iconWidth - checkIcon.getIconWidth()/2, y + (cellHeight - checkIcon.getIconHeight())/2);
        }

        g.setColor(foreground);
        SymbolConfig.drawSymbol(g, getText(), textX, textY);
    } // paintComponent method

    /**
     * Whether the point, relative to the cell, lies on the check box.
     */
    public boolean isOnCheckBox(int x, int y) {
        // The hit area is the icon width and a row height, each plus one pixel of slack.
        if (x >= 0 && x <= iconWidth + 1
                && y >= 0 && y <= rowHeight + 1)
            return true;

        return false;
    }

} // CheckListCellRenderer class
