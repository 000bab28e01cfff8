/*
 * One editable sort key: a caption, a column combo, a sort-type combo and, in the last slot,
 * either an order combo (type 0) or a SwatchMenu filled from the owner's getCellColors,
 * getFontColors or getCellIcons plus a position combo (types 1 to 3). The row listens to its own
 * combos: a type change swaps the last slot through updateSubPanel, a column change reloads swatch
 * data, and choosing the last order entry opens a custom-sequence dialog. saveState and
 * restoreState convert the row to and from an int array whose layout depends on the type, and
 * focus and mouse events are forwarded to the owning SortKeyList so it can track the selected row.
 */
package app.ui.widget;

import emo.ebeans.EComboBox;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SpreadsheetView;

import gui.layout.Layout;
import ui.LayoutMetrics;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;

import app.format2.IntList;
import app.value.LongValue;

public class SortKeyRow extends EPanel implements FocusListener, ItemListener, Cloneable {

    SortKeyList list;

    private KeyLabel keyLabel;

    private EComboBox columnCombo;
    private EComboBox typeCombo;
    private EComboBox orderCombo;

    private SwatchMenu valuePanel;
    private SwatchMenu colorPanel;
    private SwatchMenu iconPanel;
    private EComboBox positionCombo;

    private String[] typeItems = {"数值", "单元格颜色", "字体颜色", "单元格图标"};
    /**
     * The first two order entries are fixed and the last opens the custom-sequence dialog; a
     * chosen sequence adds two entries at indices 2 and 3, in front of it.
     */
    private String[] orderItems = {"升序", "降序", "自定义序列..."};
    private String[] verticalItems = {"在顶端", "在底端"};
    private String[] horizontalItems = {"在左侧", "在右侧"};

    private SpreadsheetView sheet;
    private Object previousItem;

    /**
     * Id chosen in the dialog or restored from a state array; saveState writes it as a fourth
     * element when the order index is above 1.
     */
    private int customSequenceId;
    private boolean selected;
    /**
     * setColumn refreshes panel data only while this is true.
     */
    private boolean linked;

    // x position of the order combo and of the panels that replace it
    private int rowTop;

    /**
     * The sheet is read from the list's owner here so swatch panels created later in
     * updateSubPanel can use it; mouse events are enabled for the forwarding in processMouseEvent.
     */
    SortKeyRow(SortKeyList list) {
        this.list = list;
        sheet = list.owner.sheet;
        createControls();
        setOpaque(true);
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }

    /**
     * Places the controls left to right at y = 1, advancing left by each width plus one and a half
     * gaps, and records the order combo's x in rowTop so updateSubPanel can put its replacements
     * in the same spot.
     */
    private void createControls() {
        keyLabel = new KeyLabel(this, this, "次要关键字");
        int left = UIConstants.DPIAdjust(3);
        keyLabel.added(this, left, 1);

        left += Layout.keyLabelWidth;

        // With more than one column name the combo uses an OwnerComboModel of the owner; otherwise
        // it takes the plain name array.
        if (list.owner.columnNames.length > 1) {
            columnCombo = new EComboBox(new OwnerComboModel(list.owner),
                    Layout.columnComboWidth);
        } else
            columnCombo = new EComboBox(list.owner.columnNames,
                    Layout.columnComboWidth);

        columnCombo.added(this, left, 1);
        columnCombo.setBorder(null);
        columnCombo.addFocusListener(this);
        columnCombo.addItemListener(this);

        left += (Layout.columnComboWidth + 3 * LayoutMetrics.gap / 2);
        typeCombo = new EComboBox(typeItems, Layout.typeComboWidth);
        typeCombo.added(this, left, 1);
        typeCombo.setBorder(null);
        typeCombo.addFocusListener(this);
        typeCombo.addItemListener(this);

        left += (Layout.typeComboWidth + 3 * LayoutMetrics.gap / 2);
        rowTop = left;
        orderCombo = new EComboBox(orderItems,
                Layout.orderComboWidth);
        orderCombo.added(this, rowTop, 1);
        orderCombo.setBorder(null);
        orderCombo.addFocusListener(this);
        orderCombo.addItemListener(this);
    }
    
    /**
	  * 根据类型显示面板
	  * @param type
	  */
    private void updateSubPanel(int type) {

        // Clears the last slot first, whichever control holds it, so only one control sits at
        // rowTop after the switch.
        if (orderCombo.getParent() != null) remove(orderCombo);
        if (valuePanel != null && valuePanel.getParent() != null)
            remove(valuePanel);
        if (colorPanel != null && colorPanel.getParent() != null)
            remove(colorPanel);
        if (iconPanel != null && iconPanel.getParent() != null)
            remove(iconPanel);
        if (positionCombo != null && positionCombo.getParent() != null)
            remove(positionCombo);

        // These items are used only when positionCombo is first created; later calls keep its
        // existing model.
        String[] items = isColumnMode() ? verticalItems : horizontalItems;
        int left = rowTop;
        if (type == 0) {
            // A fresh model drops any inserted sequence entries, leaving the three base order
            // items.
            orderCombo.setModel(new DefaultComboBoxModel(orderItems));
            orderCombo.added(this, left, 1);
        } else if (type == 1) {
            // Swatch panels are created lazily, once per type, and filled for the column selected
            // at that moment; later column changes update them in itemStateChanged.
            if (valuePanel == null) {
                valuePanel = new SwatchMenu(sheet, Layout.swatchWidth, 1);
                IntList sorts = getValueSort(columnCombo.getSelectedIndex());
                valuePanel.setData(sorts, null);
            }
            valuePanel.addTo(this, left, 1);
            if (positionCombo == null) {
                positionCombo = new EComboBox(items, Layout.positionComboWidth);
                positionCombo.setBorder(null);
            }
            positionCombo.added(this, left + Layout.swatchWidth + 3 * LayoutMetrics.gap / 2, 1);
        } else if (type == 2) {
            if (colorPanel == null) {
                colorPanel = new SwatchMenu(sheet, Layout.swatchWidth, 2);
                ArrayList pl = getOrderList(columnCombo.getSelectedIndex());
                colorPanel.setData(pl, null);
            }
            colorPanel.addTo(this, left, 1);
            if (positionCombo == null) {
                positionCombo = new EComboBox(items, Layout.positionComboWidth);
                positionCombo.setBorder(null);
            }
            positionCombo.added(this, left + Layout.swatchWidth + 3 * LayoutMetrics.gap / 2, 1);
        } else {
            if (iconPanel == null) {
                iconPanel = new SwatchMenu(sheet, Layout.swatchWidth, 3);
                IntList sorts = getIconSort(columnCombo.getSelectedIndex());
                iconPanel.setData(sorts, null);
            }
            iconPanel.addTo(this, left, 1);
            if (positionCombo == null) {
                positionCombo = new EComboBox(items, Layout.positionComboWidth);
                positionCombo.setBorder(null);
            }
            positionCombo.added(this, left + Layout.swatchWidth + 3 * LayoutMetrics.gap / 2, 1);
        }
    }

    protected int getSelectedColumn() {
        return columnCombo.getSelectedIndex();
    }


    /**
     * With userAction the position items are reset for the current orientation and the column
     * combo gets a fresh owner model; otherwise the model is replaced first and the given column
     * is then selected. Swatch data is reloaded only for a type above 0 with a selected column
     * while linked is true.
     */
    protected void setColumn(int column, boolean userAction) {
        int type = typeCombo.getSelectedIndex();
        if (userAction) {
            if (type > 0) {
                String[] items = isColumnMode() ? verticalItems : horizontalItems;
                positionCombo.setModel(new DefaultComboBoxModel(items));
            }
            columnCombo.setSelectedIndex(type > 0 ? 0 : -1);
            columnCombo.setModel(new OwnerComboModel(list.owner));
        } else {
            columnCombo.setModel(new OwnerComboModel(list.owner));
            columnCombo.setSelectedIndex(column);
        }

        int selectColumn = columnCombo.getSelectedIndex();
        if (type > 0 && selectColumn >= 0) {
            if (type == 1) {
                if (linked)
                    valuePanel.setData(getValueSort(selectColumn), null);
            } else if (type == 2) {
                if (linked)
                    colorPanel.setData(getOrderList(selectColumn), null);
            } else {
                if (linked)
                    valuePanel.setData(getValueSort(selectColumn), null);
            }
        }
    }

    /**
     * Reads the layout saveState writes: [column, type, order], or [column, 0, order, sequenceId]
     * for type 0, and [column, type, state, value, position] for types 1 to 3. A column outside -1
     * to itemCount - 1 becomes -1, e.g. 5 with three columns, and no column forces type 0.
     */
    protected void restoreState(int[] states) {
        int column = states[0];
        if (column < -1 || column >= columnCombo.getItemCount()) column = -1;
        columnCombo.setSelectedIndex(column);

        int type = states[1];
        if (column == -1) type = 0;
        if (type > 0) {
            // The panel must exist before selectValue is called, so updateSubPanel runs before the
            // type combo is set.
            updateSubPanel(type);
            typeCombo.setSelectedIndex(type);
            int first = states[3];
            if (type == 1) {
                if (first >= 0) valuePanel.selectValue(first);
            } else if (type == 2) {
                // State 0 means a colour is stored in the value element; -1 restores no colour.
                boolean hasColor = states[2] >= 0;
                colorPanel.selectValue(hasColor ? new Color(first) : null);
            } else {
                if (first >= 0) iconPanel.selectValue(first);
            }
            positionCombo.setSelectedIndex(states[4]);
        } else {
            typeCombo.setSelectedIndex(0);

            // A four-element array carries a sequence id; its two entries are inserted at 2 and 3
            // before the saved order index is selected, so indices above 1 land on them.
            if (states.length == 4) {
                int id = states[3];
                if (id != 0) {
                    customSequenceId = id;
                    String[] ids = Big5FontNameComparator.getSequenceItems(sheet.getDocument(), id);
                    ((DefaultComboBoxModel) orderCombo.getModel()).insertElementAt(ids[0], 2);
                    ((DefaultComboBoxModel) orderCombo.getModel()).insertElementAt(ids[1], 3);
                }
            }
            orderCombo.setSelectedIndex(states[2]);
        }
    }

    protected void setPrimaryLabel(boolean first) {
        keyLabel.setText(first ? "主要关键字" : "次要关键字");
    }

    protected void refreshColumns() {
        columnCombo.setModel(new DefaultComboBoxModel(list.owner.columnNames));
    }

    protected void setActive(boolean selected) {
        this.selected = selected;
        repaint();
    }

    private boolean isColumnMode() {
        return list.owner.isRowOriented();
    }

    /**
     * Each lookup returns null for -1, meaning no selected column, instead of asking the owner.
     */
    private IntList getValueSort(int columnIndex) {
        if (columnIndex < 0) return null;
        return list.owner.getCellColors(columnIndex);
    }

    private ArrayList getOrderList(int columnIndex) {
        if (columnIndex < 0) return null;
        return list.owner.getFontColors(columnIndex);
    }

    private IntList getIconSort(int columnIndex) {
        if (columnIndex < 0) return null;
        return list.owner.getCellIcons(columnIndex);
    }

    /**
     * The selected text colour is used only while the row is selected and the list itself has
     * focus.
     */
    protected Color getLabelColor() {
        if (selected && list.hasFocus())
            return UIConstants.SELECTED_FONTCOLOR;
        else
            return UIConstants.WINDOW_FONTCOLOR;
    }

    /**
     * Three cases: selected with list focus, selected without it, and unselected; SortKeyList
     * repaints on focus events so this is read again.
     */
    public Color getBackground() {
        Color bg;
        if (selected)
            bg = list.hasFocus() ? UIConstants.C2019_SELECTED : UIConstants.C2019_BUTTON_NORMAL_BORDER;
        else
            bg = UIConstants.C2019_PANEL;
        return bg;
    }

    /**
     * After normal handling the event is converted to the parent's coordinates and redispatched,
     * so a press on the row reaches SortKeyList.processMouseEvent, which maps the point to this
     * row's index.
     */
    public void processMouseEvent(MouseEvent e) {
        super.processMouseEvent(e);
        MouseEvent me = (MouseEvent) SwingUtilities.convertMouseEvent(this, e, getParent());
        getParent().dispatchEvent(me);
    }

    /**
     * Only sources whose class is exactly EComboBox count, so focusing one of the row's combos
     * selects the row in the list.
     */
    public void focusGained(FocusEvent e) {
        if (e.getSource().getClass() == EComboBox.class)
            list.onRowFocused(this);
    }

    public void focusLost(FocusEvent e) {
    }

    /**
     * Handles all three combos; every event ends with revalidate and repaint because a type change
     * swaps child components.
     */
    public void itemStateChanged(ItemEvent e) {
        Object source = e.getSource();
        if (source == columnCombo) {
            // The existing swatch panel keeps its current pick, which is passed to setData with
            // the new column's data.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                int selColumn = columnCombo.getSelectedIndex();
                int type = typeCombo.getSelectedIndex();
                if (type > 0) {
                    if (type == 1) {
                        if (valuePanel != null) {
                            int paintId = valuePanel.getSelectedPaintId();
                            IntList sorts = getValueSort(selColumn);
                            valuePanel.setData(sorts, paintId);
                        }
                    } else if (type == 2) {
                        if (colorPanel != null) {
                            Color color = colorPanel.getSelectedColor();
                            ArrayList pl = getOrderList(selColumn);
                            colorPanel.setData(pl, color);
                        }
                    } else if (type == 3) {
                        if (iconPanel != null) {
                            int iconId = iconPanel.getSelectedId();
                            IntList sorts = getIconSort(columnCombo.getSelectedIndex());
                            iconPanel.setData(sorts, iconId);
                        }
                    }
                }
            }
        } else if (source == typeCombo) {
            updateSubPanel(typeCombo.getSelectedIndex());
        } else if (source == orderCombo) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                int index = orderCombo.getSelectedIndex();
                int count = orderCombo.getItemCount();
                // The last entry opens the dialog, and index != 0 keeps a one-item combo from
                // doing so. E.g. with three items index 2 opens it; after a sequence is added
                // there are five items and index 4 does.
                if (index == count - 1 && index != 0) {
                    LongValue value = new LongValue(-1);
                    CustomBarActionListener cal = new CustomBarActionListener(list.owner, sheet.getDocument(), value);
                    cal.show();
                    if (value.value >= 0) {
                        customSequenceId = (int) value.value;
                        // With more than three items, the two entries of an earlier sequence sit
                        // at 2 and 3; removing index 2 twice clears both before the new pair is
                        // inserted and its first entry selected.
                        if (count - 1 > 2) {
                            ((DefaultComboBoxModel) orderCombo.getModel()).removeElementAt(2);
                            ((DefaultComboBoxModel) orderCombo.getModel()).removeElementAt(2);
                        }
                        String[] ids = Big5FontNameComparator.getSequenceItems(sheet.getDocument(), customSequenceId);
                        ((DefaultComboBoxModel) orderCombo.getModel()).insertElementAt(ids[0], 2);
                        ((DefaultComboBoxModel) orderCombo.getModel()).insertElementAt(ids[1], 3);
                        orderCombo.setSelectedIndex(2);
                    } else
                        orderCombo.setSelectedItem(previousItem);
                }
            } else {
                // JComboBox fires the deselection before the new selection, so this holds the item
                // being left for a cancelled dialog to restore.
                previousItem = e.getItem();
            }
        }
        revalidate();
        repaint();
    }

    /**
     * Returns null when no column is chosen. For types 1 to 3, state is 0 and the value holds the
     * paint id, RGB or icon id when a pick exists, else both stay -1; type 3 always sets state 0.
     * For type 0 an order index above 1 adds customSequenceId, e.g. column 2 with the first
     * sequence entry gives [2, 0, 2, id].
     */
    protected int[] saveState() {
        int selColumn = columnCombo.getSelectedIndex();
        if (selColumn < 0) return null;

        int type = typeCombo.getSelectedIndex();
        if (type > 0) {
            int state = -1, rgb = -1;
            if (type == 1) {
                int paintId = valuePanel.getSelectedPaintId();
                if (paintId != -1) {
                    state = 0;
                    rgb = paintId;
                }
            } else if (type == 2) {
                Color c = colorPanel.getSelectedColor();
                if (c != null) {
                    state = 0;
                    rgb = c.getRGB();
                }
            } else if (type == 3) {
                int iconId = iconPanel.getSelectedId();
                state = 0;
                rgb = iconId;
            }
            int position = positionCombo.getSelectedIndex();
            return new int[]{selColumn, type, state, rgb, position};
        }
        int order = orderCombo.getSelectedIndex();
        if (order > 1) {
            int id = customSequenceId;
            return new int[]{selColumn, type, order, id};
        }
        return new int[]{selColumn, type, order};
    }

    /**
     * Builds a new row on the same list rather than copying fields, then copies column, type and
     * sub-panel choices. For an order index above 1 the copy first receives every order item,
     * including the inserted sequence entries, so that index exists.
     */
    public Object clone() {
        SortKeyRow nc = new SortKeyRow(list);
        nc.columnCombo.setSelectedIndex(columnCombo.getSelectedIndex());
        int type = typeCombo.getSelectedIndex();
        nc.typeCombo.setSelectedIndex(type);
        nc.updateSubPanel(type);
        if (type == 0) {
            int index = orderCombo.getSelectedIndex();
            if (index > 1) {
                nc.orderCombo.removeAllItems();
                int count = orderCombo.getItemCount();
                for (int i = 0; i < count; i++)
                    nc.orderCombo.addItem(orderCombo.getItemAt(i));
            }
            nc.orderCombo.setSelectedIndex(index);
        } else {
            nc.updateSubPanel(type);
            if (type == 1) {
                int paintId = valuePanel.getSelectedPaintId();
                nc.valuePanel.selectValue(paintId);
            } else if (type == 2) {
                Color color = colorPanel.getSelectedColor();
                nc.colorPanel.selectValue(color);
            } else if (type == 3) {
                int iconId = iconPanel.getSelectedId();
                nc.iconPanel.selectValue(iconId);
            }
            nc.positionCombo.setSelectedIndex(positionCombo.getSelectedIndex());
        }
        return nc;
    }

    public EComboBox getOrderCombo() {
        return orderCombo;
    }

    /**
     * Only replaces the field; the combo already added to the row stays where it is.
     */
    public void setOrderCombo(EComboBox orderCombo) {
        this.orderCombo = orderCombo;
    }
}
