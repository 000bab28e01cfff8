/*
 * A popup button menu that builds the filter value list on demand and applies the user's checked
 * items back to the sheet. actionPerformed handles three cases. The OK button applies the
 * selection, an event with ID 0 tears the popup state down, and any other event builds a
 * FilterList in a scroll pane with an OK button below it. processKeyEvent moves the list selection
 * from the keyboard and commits on Enter or Space. applySelection turns the check flags into
 * joined text and a filter shape update. After an ID 0 event both list and context are null, so
 * keys do nothing until the list is built again.
 */
package app.filter.view;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonMenu;
import emo.interfaces.spreadsheet.SpreadsheetView;
import app.attrs.RowSpanElement;
import app.sheet.drawing.ObjectLayer;
import app.value.DecimalValue;
import app.value.LongValue;
import game.commonkit.SheetUtils;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 单元格筛选的下拉框
 */
class FilterDropdownMenu extends EButtonMenu implements ActionListener, ListSelectionListener {

    /**
     * 此类的序列化标识
     */
    private static final long serialVersionUID = 1L;

    /**
     * 数据项列表控件
     */
    private FilterList list;

    /**
     * 筛选按钮上下文信息
     */
    private DropDownList context;

    /**
     * 确定按钮
     */
    private EButton okButton;

    /**
     * 输入字符重选标记
     */
    private boolean typing = false;

    /**
     * 所属的下拉列表
     */
    final DropDownList owner;


    /**
     * owner supplies the items, label, format and sheet used when applying. context supplies the
     * items, flags and painter used when building. The menu's own actions are routed to
     * actionPerformed.
     */
    FilterDropdownMenu(DropDownList owner, DropDownList context) {
        super();
        this.owner = owner;
        this.context = context;
        this.setActionListener(this);
        this.exFlag |= 9;
        this.setOpaque(false);
    }


    /**
     * 处理键盘事件 对列表的选中项进行设置
     */
    @Override
    protected void processKeyEvent(KeyEvent e) {
        // The event is consumed before any check, so every key, even an ignored one, stops here.
        e.consume();
        if (this.list == null) {
            return;
        }
        int current = this.list.getSelectedIndex();
        // count is the last valid index. A current of -1, meaning nothing selected, is still
        // accepted.
        final int count = this.context.itemCount - 1;
        if (current < -1 || current > count) {
            return;
        }
        int page = this.list.getVisibleRowCount();
        int modifiers = e.getModifiers();
        int keyCode = e.getKeyCode();
        if (e.getID() == KeyEvent.KEY_PRESSED) {
            // typing is set on every press, Alt presses included. An Enter or Space release
            // commits only if a press came after the last commit.
            this.typing = true;
            if ((modifiers & InputEvent.ALT_MASK) > 0) { // alt 键不处理
                return;
            } else if (keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_LEFT) // UP ARROW, LEFT ARROW
            {   // 选择上一行
                // This is a post-decrement. A current of 3 selects row 2, while 0 or -1 selects
                // nothing.
                if (current-- > 0) {
                    selectRow(current);
                }
            } else if (keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_RIGHT) // DOWN ARROW, RIGHT ARROW
            {   // 选择下一行
                // This is a post-increment. With count 5, a current of 5 does nothing, and a
                // current of -1 selects row 0.
                if (current++ < count) {
                    selectRow(current);
                }
            } else if (keyCode == KeyEvent.VK_HOME) // HOME 选择第一行
            {
                selectRow(0);
            } else if (keyCode == KeyEvent.VK_END) // END 选择最后一行
            {
                selectRow(count);
            } else if (keyCode == KeyEvent.VK_PAGE_UP) // Page Up
            {
                // Moves up one visible page and clamps at the first row. For example, current 3
                // with a page of 10 gives row 0.
                current = current - page;
                if (current < 0) {
                    current = 0;
                }
                selectRow(current);
            } else if (keyCode == KeyEvent.VK_PAGE_DOWN) // Page Down
            {
                current = current + page;
                if (current > count) {
                    current = count;
                }
                selectRow(current);
            } else if (keyCode == KeyEvent.VK_ESCAPE) {
                // Escape closes through the arrow handler, clearing pressed and refocusing the
                // sheet, then hides the popup.
                this.context.painter.closeDropdown(false);
                this.context.showSimple(false, false);
            }
        } else if (e.getID() == KeyEvent.KEY_RELEASED) {
            if ((keyCode == KeyEvent.VK_ENTER || keyCode == KeyEvent.VK_SPACE) && modifiers == 0 && this.typing) {
                this.list.commitSelection();
                this.typing = false;
            }
        }
    }


    /**
     * 选择某行
     */
    protected void selectRow(int idx) {
        if (this.list != null) {
            this.list.setSelectionInterval(idx, idx);
            this.list.ensureIndexIsVisible(idx);
        }
    }

    /**
     * 从筛选列表中接收指定项及改变所选项
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.okButton) {
            applySelection();
        } else if (e.getID() == 0) {
            Point p = this.context.getSheet().getMousePosition();
            if (p == null || !this.context.painter.hitTest(p.x, p.y)) {
                this.context.painter.closeDropdown(false);
            }
            this.list = null;
            this.context = null;
        } else {
            this.context.painter.pressed = true;
            // The zoom is stored as fontSize. It scales the scroll bar width here and the row
            // height and font in FilterList.
            this.context.fontSize = this.context.getZoom();

            this.list = new FilterList(owner, this.context, this.context.items, this.context.checked);
            JScrollPane pane = EBeanUtilities.getPane(this.list, 148);

            //设置滚动条宽度
            int scrollWidth = (int) (16.0F * this.context.fontSize);
            JScrollBar sb = pane.getVerticalScrollBar();
            sb.setPreferredSize(new Dimension(scrollWidth, sb.getHeight()));


            // At most ten rows are shown. With fewer items, for example four, the list shows four
            // rows and scrollWidth drops to 0, which only affects the OK button's width set below.
            int showCount = 10;
            if (showCount > this.context.itemCount) {
                showCount = this.context.itemCount;
                scrollWidth = 0;
            }
            this.list.setVisibleRowCount(showCount);
            this.context.getPreferredWidth();
            // Width comes from the context's preferred width and height from the list's own
            // preferred height.
            Dimension listSize = new Dimension(this.context.getPreferredWidth(),
                    this.list.getPreferredSize().height);
            this.list.setPreferredSize(listSize);

            this.getPopupMenu().add(pane);
            // Starts the 50 ms timer that selects the active cell's value in the list.
            this.list.scheduleFocus();
            this.list.addListSelectionListener(this);
            this.okButton = new EButton("确认");
            this.okButton.addActionListener(this);
            this.okButton.setPreferredSize(new Dimension(scrollWidth, 20));
            this.getPopupMenu().add(this.okButton);
            this.okButton.setSize(scrollWidth, 20);
        }
    }


    /**
     * 应用所选项
     */
    protected void applySelection() {
        // The selected indices serve only to detect an empty selection below. The check flags come
        // from isSelected.
        int selected[] = this.list.getSelectedIndices();
        int count = this.list.getModel().getSize();
        boolean checks[] = new boolean[count];
        Vector vec = new Vector();
        // Index 0 is the select-all row. It is marked in checks but never added to vec, so vec
        // holds only real item indices as boxed Integers.
        for (int i = 0; i < count; i++) {
            if (this.list.isSelected(i)) {
                if (i != 0) {
                    vec.add(i);
                }
                checks[i] = true;
            }
        }
        // The same array becomes both the context's and the list's flags.
        this.context.checked = this.list.selectedFlags = checks;
        // The popup is hidden before the empty test, so an empty selection only closes it.
        this.owner.showSimple(false, false);
        if (selected == null || selected.length == 0) {
            return;
        }
        // Only without a custom format is the joined text committed at the active cell. The same
        // cell's filter shape on drawing layer 42 then gets the vector of checked indices.
        if (this.owner.format == null) {
            SpreadsheetView sheet = this.owner.sheet.getSheet();
            String text = buildValueText(checks);
            this.owner.commitValue(text, sheet.getActiveRow(), sheet.getActiveColumn());

            ObjectLayer layer = (ObjectLayer) sheet.getDrawingModel().getLayer(42);
            if (layer != null) {
                layer.getFilterShape(sheet.getActiveRow(), sheet.getActiveColumn()).applyFilter(vec);
            }
        }
    }


    /**
     * 由所选项的 Checkbox 状态获取过滤项信息
     */
    protected String buildValueText(boolean flags[]) {
        // Items are stored as triples with the value at i*3. Each checked value from index 1 on is
        // followed by owner.label, and one trailing character is cut. For flags {t,t,f,t}, label
        // "," and items[3]="A", items[9]="C", the text becomes "A,C," and then "A,C".
        String str = null;
        int len = flags.length;
        if (len == 0) {
            return null;
        }
        str = new String();
        for (int i = 1; i < len; i++) {
            if (flags[i]) {
                Object value = this.owner.items.get(i * 3);
                str = str.concat(formatValue(value)).concat(this.owner.label);
            }
        }
        // Returns null when nothing was appended, for example when only the select-all flag is
        // set.
        if (str.isEmpty()) {
            return null;
        }
        return str.substring(0, str.length() - 1);
    }

    /**
     * 格式化值信息
     *
     * @param value 所选项的值信息
     * @return 格式化后的文本信息
     */
    private String formatValue(Object value) {
        // Types not listed, and null, give an empty string. Booleans become upper case, such as
        // "TRUE".
        String text = "";
        if (value != null) {
            if (value instanceof String) {
                text = (String) value;
            } else if (value instanceof RowSpanElement) {
                text = SheetUtils.getTrimmedText((RowSpanElement) value);
            } else if (value instanceof Boolean) {
                text = ((Boolean) value).toString().toUpperCase();
            } else if (value instanceof Double || value instanceof DecimalValue) {
                text = value.toString();
            } else if (value instanceof Long) {
                text = Long.toString(((Number) value).longValue());
            } else if (value instanceof LongValue) {
                long temp = ((Number) value).longValue();
                // A LongValue within ±99999999999 prints as plain digits. A wider value such as
                // 123456789012 is formatted with the sheet's "General" format.
                if (temp <= 99999999999L && temp >= -99999999999L) {
                    text = Long.toString(temp);
                } else {
                    text = SheetUtils.formatValue(this.owner.sheet.getEditTarget().getSheet(), value, 1, 0, "General");
                }
            }
        }
        return text;
    }

    /**
     * 值改变事件响应
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        e.getSource();
        e.getFirstIndex();
        e.getLastIndex();
        e.getValueIsAdjusting();
    }


}
