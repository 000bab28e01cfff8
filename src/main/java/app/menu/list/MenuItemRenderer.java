/*
 * Renders one row of a popup menu list and answers hit tests on that row.
 * getListCellRendererComponent copies colours, size, flags and text from the list and the
 * CellFlags value into fields. paint then draws from those fields: the hover or pressed
 * background, an optional arrow, the label and the check box icon. The hit-test methods use the
 * same stored sizes, so they describe the row that was rendered last.
 */
package app.menu.list;

import emo.commonkit.font.FontCache;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.ECheckBox;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuSelectionManager;
import emo.ebeans.EPopupMenu;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import app.sheet.view.SheetView;

import app.filter.ui.CellFlags;
import app.pivot.style2.BorderPainter;
import app.filter.menu.FilterMenu;

import ui.LayoutMetrics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.MenuElement;

/**
 * 菜单项自定义显示
 */
public class MenuItemRenderer extends ELabel implements ListCellRenderer {

    /**
     * Depth 0 rows show a check box and read their flags from CellFlags; any other depth draws a
     * right-hand arrow instead.
     */
    private int depth;
    private String label;
    private Font font;
    private boolean hasArrow;
    private boolean arrowHidden;
    private AppContext2 frame;
    private boolean selected;
    private boolean checked;
    private boolean tristate;
    /**
     * Set only in paint, so isOnArrow needs paint to have run first.
     */
    private Rectangle arrowBounds;
    private Color background;
    private Color foreground;
    private int rowHeight;
    private int rowWidth;
    private int checkWidth;
    private ECheckBox checkBox;
    /**
     * Height limit of the check box hit area.
     */
    private int limit = LayoutMetrics.CHECK_BOX_SIZE;

    public MenuItemRenderer() {
        setOpaque(false);
    }

    public MenuItemRenderer(int depth, AppContext2 frame) {
        setOpaque(false);
        this.depth = depth;
        this.frame = frame;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) {
        selected = isSelected;
        // Row height and list width are kept because paint and the hit tests size everything from
        // them.
        rowHeight = list.getFixedCellHeight();
        rowWidth = list.getWidth();

        if (isSelected) {
            background = list.getSelectionBackground();
            foreground = list.getSelectionForeground();
        } else {
            background = list.getBackground();
            foreground = list.getForeground();
        }

        setForeground(foreground);

        // Flags are refreshed only for depth 0 rows; at other depths checked stays as it was, so
        // the font is chosen from the old value.
        if (depth == 0) {
            checked = ((CellFlags) value).isFlagA();
            tristate = ((CellFlags) value).isFlagB();
            hasArrow = ((CellFlags) value).isFlagD();
            arrowHidden = ((CellFlags) value).isFlagE();

            checkBox = new ECheckBox();
            checkBox.setSelected(checked);

            // State 2 is checked and 0 unchecked; a tristate value then forces state 1, whatever
            // checked says.
            checkBox.setState(checked ? 2 : 0);
            checkBox.setThreeState(tristate);

            if (tristate) {
                checkBox.setState(1);
            }

            setIcon(checkBox.getIcon());
            checkWidth = checkBox.getIconWidth();
        }

        if (value != null) {
            // Checked items are drawn bold, unchecked ones plain.
            if (checked) {
                font = UIConstants.FONT.deriveFont(Font.BOLD);
            } else {
                font = UIConstants.FONT.deriveFont(Font.PLAIN);
            }

            label = value.toString();
        } else {
            label = "";
        }

        return this;
    }

    @Override
    public void paint(Graphics graphics) {
        // The arrow hit area is the rightmost 20 pixels of the row; a 200-wide row hits for x from
        // 180 to 199.
        arrowBounds = new Rectangle(rowWidth - 20, 0, 20, rowHeight);
        Color color1 = null;
        Color color2 = null;
        Color color3 = null;
        Color color4 = null;

        UI2019 ui = UI2019.get(graphics, true);
        float radius = UIConstants.DPIAdjust(4.0F); // 圆角半径

        // Unselected rows below the top level draw the rollover gradient only in the older style,
        // then always draw their submenu arrow.
        if (depth != 0) {
            if (!selected) {
                graphics.setColor(background);

                if (!frame.use2019Style) {
                    color1 = UIConstants.MENU_ROLLOVER_GRADIENT_COLOR_1;
                    color2 = UIConstants.MENU_ROLLOVER_GRADIENT_COLOR_2;
                    color3 = UIConstants.MENU_ROLLOVER_GRADIENT_COLOR_3;
                    color4 = UIConstants.MENU_ROLLOVER_GRADIENT_COLOR_4;

                    EBeanUtilities.drawHorizontalGradient((Graphics2D) graphics, 1, 1, rowWidth - 2, rowHeight - 2,
                            rowHeight / 2 - 2, color1, color2, color3, color4);
                }

                graphics.setColor(foreground);
                EBeanUtilities.drawArrow(graphics, rowHeight / 2 - 3, rowWidth - 15, 5, 0, null);
            }
        }

        if (selected) {
            graphics.setColor(background);

            // In 2019 style the hover is a rounded rectangle fill followed by a 1-pixel border,
            // skipped while an instant bar is open or when the first open popup was invoked by a
            // FilterMenu.
            if (frame.use2019Style) {
                // 由 FilterMenu 弹出的菜单显示时不绘制悬停样式
                MenuElement firstPopup = EMenuSelectionManager.manager().getFirstPopup();
                if (!((SheetView) frame.getView()).hasInstantBarOpen() && (firstPopup == null || ((EPopupMenu) firstPopup).getInvoker() == null || !(((EPopupMenu) firstPopup).getInvoker() instanceof FilterMenu))) {
                    ui.rect(0.0F, 0.0F, rowWidth, rowHeight, radius, 0,UIConstants.C2019_BUTTON_ROLLOVER,0.0F);
                    ui.rect(0.0F, 0.0F, rowWidth, rowHeight, radius, 0,UIConstants.C2019_BUTTON_ROLLOVER_BORDER,UIConstants.DPIAdjust(1.0F));
                }
            } else {
                color1 = UIConstants.MENU_PRESSED_GRADIENT_COLOR_1;
                color2 = UIConstants.MENU_PRESSED_GRADIENT_COLOR_2;
                color3 = UIConstants.MENU_PRESSED_GRADIENT_COLOR_3;
                color4 = UIConstants.MENU_PRESSED_GRADIENT_COLOR_4;
                EBeanUtilities.drawHorizontalGradient((Graphics2D) graphics, 0, 0, rowWidth, rowHeight, rowHeight / 2 - 1, color1, color2, color3, color4);
            }

            if (!arrowHidden) {
                graphics.setColor(UIConstants.disableEIOLAF ? Color.BLACK : UIConstants.C2019_TPLIST_ARROW);
                MenuElement firstPopup = EMenuSelectionManager.manager().getFirstPopup();
                // The arrow follows the same popup test; the instant bar test applies only to
                // depth 0 rows.
                if (!(depth == 0 && ((SheetView) frame.getView()).hasInstantBarOpen())
                        && (firstPopup == null || ((EPopupMenu) firstPopup).getInvoker() == null || !(((EPopupMenu) firstPopup).getInvoker() instanceof FilterMenu))) {
                    EBeanUtilities.drawArrow(graphics, rowHeight / 2 - 3, rowWidth - 15, 5, 0, UIConstants.disableEIOLAF ? null : graphics.getColor());
                }
            }
        }

        // 字体颜色为黑色
        graphics.setColor(Color.BLACK);
        FontMetrics fontMetrics = FontCache.getCompositeMetrics(font);
        // 居中
        int textTop = (rowHeight - fontMetrics.getHeight()) / 2;

        // Depth 0 text starts 4 pixels after the check box; the width rowWidth - 25 keeps the
        // label clear of the arrow area.
        EBeanUtilities.paintText(graphics, label, depth == 0 ? checkWidth + 4 : 6, depth == 0 ? 1 : textTop + 1, font, rowWidth - 25, 0, 1, 0, 1024);
        if (hasArrow) {
            graphics.setColor(UIConstants.C2019_TPLIST_ARROW);
            // With no popup open, a selected row moves the drop arrow 18 pixels further left:
            // rowWidth - 43 instead of rowWidth - 25.
            if (selected && EMenuSelectionManager.manager().getFirstPopup() == null) {
                BorderPainter.drawDropArrow(graphics, rowWidth - 31 - 12, 0);
            } else {
                BorderPainter.drawDropArrow(graphics, rowWidth - 13 - 12, 0);
            }
            graphics.setColor(foreground);
        }

        Icon icon = getIcon();
        if (icon != null) {
            // The rectangle is freshly made, so the icon is drawn at x 2, y 0.
            Rectangle rectangle = new Rectangle();
            icon.paintIcon(this, graphics, rectangle.x + 2, rectangle.y);
        }
    }

    /**
     * 判断点在复选框位置
     */
    public boolean isOnCheckBox(int x, int y) {
        // Only depth 0 rows have a check box, so other rows never hit it.
        if (depth != 0) {
            return false;
        }
        return x >= 0 && x <= (checkWidth + 1) && y >= 0 && y <= limit + 1;
    }

    /**
     * 判断点在列表项上
     */
    public boolean isOnItem(int x, int y) {
        return x >= 0 && x <= rowWidth && y >= 0 && y <= rowHeight;
    }

    /**
     * 判断点在列表项文字位置
     */
    public boolean isOnText(int x, int y) {
        // Text lies between the check box edge and the 20-pixel arrow strip; at depth 0 with a
        // 16-wide box and a 200-wide row that is x 17 to 180.
        return x >= (checkWidth + 1) && x <= rowWidth - 20 && y >= 0 && y <= rowHeight;
    }

    /**
     * 判断点在箭头位置
     */
    public boolean isOnArrow(int x, int y) {
        return arrowBounds.contains(x, y);
    }
}
