/*
 * Renders each SlideListItem as a label with a checked or unchecked icon, and also listens for
 * mouse and focus events on the list it renders. Each renderer call records the item being drawn,
 * and the item drawn with focus, for paint and mouseClicked to use later. paint adds a selection
 * border, a translucent overlay and a dotted focus box sized to the row number. Clicks toggle the
 * focused item's check and write the result into the item, the dialog's flags and checkedFlags,
 * which in turn overrides each item's check state on the next render.
 */
package app.shape.edit;

import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;
import emo.system.ImageLoader;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class SlideListRenderer extends ELabel implements ListCellRenderer, MouseListener, FocusListener {

    private ImageIcon checkedIcon;
    private ImageIcon uncheckedIcon;
    private SlideListItem selectedItem;    //鼠标选择项
    private SlideListItem focusItem;    //焦点的列表项
    /**
     * Item most recently passed to the renderer; paint and mouseClicked do nothing until one
     * exists.
     */
    private SlideListItem renderItem;
    private EList itemList;
    protected Graphics graphics;
    private boolean pending;
    private JList listView;
    /**
     * Check state per list position, indexed from 0; it must be set before a click toggles a
     * check, because mouseClicked writes into it.
     */
    private boolean[] checkedFlags;
    /**
     * Layout code rather than a count: 0 and 1 mean one item per row, 2 means two and 3 means
     * four.
     */
    private int columns;

    /**
     * The renderer registers itself as a listener on the list, so each list needs its own
     * renderer.
     */
    public SlideListRenderer(EList itemList) {
        this.itemList = itemList;
        checkedIcon = ImageLoader.getScaledIcon(8789, 2);
        uncheckedIcon = ImageLoader.getScaledIcon(8788, 2);
        itemList.addMouseListener(this);
        itemList.addFocusListener(this);
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value,
                                                  int index, boolean isSelected, boolean hasFocus) {

        listView = list;
        renderItem = (SlideListItem) value;
        // The cell drawn with focus becomes selectedItem, which is the item mouseClicked later
        // acts on.
        if (hasFocus) {
            selectedItem = renderItem;
        }

        // When flags are present, they override the item's own checked field for positions inside
        // the array.
        if (checkedFlags != null && index < checkedFlags.length) {
            if (checkedFlags[index]) {
                renderItem.checked = true;
            } else {
                renderItem.checked = false;
            }
        }

        // Highlight follows the list's selected index; isSelected is used only when there is no
        // list.
        if (list != null)
            renderItem.setHighlighted(list.getSelectedIndex() == index);
        else
            renderItem.setHighlighted(isSelected);

        setIcon(renderItem.isChecked() ? checkedIcon : uncheckedIcon);
        setText(renderItem.getLabel());
        return this;
    }

    @Override
    public void paint(Graphics g) {
        graphics = g;
        if (renderItem == null) return;
        super.paint(g);
        UI2019 ui = UI2019.get(g, true);
        if (renderItem.isHighlighted()) {
            ui.rect(0, 0, this.getWidth(), this.getHeight(), UIConstants.DPIAdjust(0), 0, UIConstants.C2019_SELECTED, UIConstants.DPIAdjust(1));
            ui.rect(0, 0, this.getWidth(), this.getHeight(), UIConstants.DPIAdjust(0), 0, UIConstants.C2019_SELECTED, UIConstants.DPIAdjust(1));
        }
        //绘制半透明选中效果
        if (renderItem.isHighlighted()) {
            // A translucent overlay with alpha 80 of 255 covers the highlighted cell: the pressed
            // colour while the list has focus and a selection, otherwise the disabled colour.
            int selIndex = listView.getSelectedIndex();
            if (itemList.hasFocus() && selIndex != -1) {
                Color c = UIConstants.C2019_BUTTON_D_PRESSED;
                Color chosenColor = new Color(c.getRed(), c.getGreen(), c.getBlue(), 80);
                ui.rect(0, 0, this.getWidth(), this.getHeight(), UIConstants.DPIAdjust(8), 0, chosenColor, 0);

            } else {
                Color c = UIConstants.C2019_CHECK_DISABLED;
                Color chosenColor = new Color(c.getRed(), c.getGreen(), c.getBlue(), 80);
                ui.rect(0, 0, this.getWidth(), this.getHeight(), UIConstants.DPIAdjust(8), 0, chosenColor, 0);
            }
        }

  //设置焦点框颜色及虚化
        Stroke oldStroke = ((Graphics2D) g).getStroke();
        // The dotted focus box starts 18 scaled pixels in and widens with the digit count of the
        // row number: 10 below 10, 18 below 100, 26 below 1000, else 34. Example: layout 2 with
        // number 25 gives column 2 and row 25/2+1 = 13, so the width is 18.
        int px = UIConstants.DPIAdjust(18);
        int value = renderItem.number;
        int column;
        if (columns == 0 || columns == 1) {
            column = 1;
        } else if (columns == 2) {
            column = 2;
        } else if (columns == 3) {
            column = 4;
        } else {
            column = 1;
        }
        int row = value / column + 1;
        int value2 = value % column;
        int width;
        if (row > 0 && row < 10) {      //画焦点矩形框宽度
            width = 10;
        } else if (row < 100) {
            width = 18;
        } else if (row < 1000) {
            width = 26;
        } else {
            width = 34;
        }
        // The box is drawn only for the highlighted cell while the list has focus, using a 1-pixel
        // dash pattern, and the previous stroke is restored afterwards.
        if (renderItem.isHighlighted() && itemList.hasFocus() && value != -1) {
            Rectangle2D rect;
            ((Graphics2D) g).setStroke(new BasicStroke(1.0F,
                    BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL,
                    0, new float[]{1.0F, 1.0F}, 0));
            if (columns == 0 || columns == 1) {
                rect = new Rectangle2D.Double(px, 1, width, getHeight() - 2);
            } else {
                if (value2 == 1)
                    rect = new Rectangle2D.Double(px, 1, width, getHeight() - 2);
                else
                    rect = new Rectangle2D.Double(px, 1, 1, getHeight() - 2);
            }
            g.setColor(Color.GRAY);
            ((Graphics2D) g).draw(rect);
            ((Graphics2D) g).setStroke(oldStroke);
        }
    }

    /**
     * Acts on selectedItem, the item last drawn with focus, rather than on a position computed
     * from the click.
     */
    @Override
    public void mouseClicked(MouseEvent evt) {
        if (renderItem == null) return;
        evt.getSource();
        int id = evt.getID();
        if (selectedItem == null) {
            return;
        }
        // A click on a newly focused item first disarms it, so clicks away from the icon need two
        // steps on each new item.
        if (focusItem == null || !focusItem.equals(selectedItem)) {
            focusItem = selectedItem;
            selectedItem.armed = false;
        }

        if (id == MouseEvent.MOUSE_CLICKED) {      //鼠标单击选中的列表项
            Point pt = new Point(evt.getPoint());
            int iconwidth = checkedIcon.getIconWidth();
            int iconheight = checkedIcon.getIconHeight();
            int number = selectedItem.number;
            // The y limit number*(iconheight+1)-1 grows with the item number; for example, a
            // 16-pixel icon and item 3 give 50. A click inside the icon width and within that
            // limit toggles the check at once.
            if (pt.x <= iconwidth && pt.y <= iconheight * number + number - 1) { //鼠标指向选中框允许选择多个列表项
                selectedItem.setChecked(!selectedItem.checked, selectedItem.number);
                checkedFlags[selectedItem.number - 1] = selectedItem.checked;
                itemList.repaint();
            } else {
                // Elsewhere, the first click only arms the item, and the next click toggles it,
                // under the same y limit.
                if (!selectedItem.armed) {                                //判断复选框
                    selectedItem.armed = true;
                } else if (selectedItem.armed && pt.y <= iconheight * number + number - 1) {
                    selectedItem.setChecked(!selectedItem.checked, selectedItem.number);
                    checkedFlags[selectedItem.number - 1] = selectedItem.checked;
                    itemList.repaint();
                }
            }
        }
    }

    /**
     * The array is kept by reference, so toggles made by clicks are visible to the caller through
     * the same array.
     */
    public void setCheckedFlags(boolean[] checkedFlags) {
        this.checkedFlags = checkedFlags;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    /**
     * Only clicks are handled; the other mouse events do nothing.
     */
    @Override
    public void mouseEntered(MouseEvent evt) {
    }

    @Override
    public void mouseExited(MouseEvent evt) {
    }

    @Override
    public void mousePressed(MouseEvent evt) {

    }

    @Override
    public void mouseReleased(MouseEvent evt) {

    }

    @Override
    public void focusGained(FocusEvent evt) {
        if (evt.getSource() == itemList) {
            int index = selectedItem != null ? selectedItem.number : -1;
        }
    }

    @Override
    public void focusLost(FocusEvent evt) {
        // Losing focus drops focusItem, so the next click disarms the focused item again.
        if (evt.getSource() == itemList) {
            focusItem = null;
        }
    }
}
