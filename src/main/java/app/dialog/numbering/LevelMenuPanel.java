/*
 * Builds a popup panel that offers each level of the current list as a menu item with a LevelIcon
 * preview. buildMenuData is the static first step: it reads the current selection and returns a
 * list holding the level paragraphs (or null), the list format, the selection offsets and the
 * current level, in that order. The constructor turns that list into menu items and sizes itself
 * from how many there are. Choosing an item decodes its level from the item's order and applies it
 * through the editor's list handler, using the stored offsets.
 */
package app.dialog.numbering;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import game.commonkit.ShapeObjectUtils;

import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.attrs.CellFormat;
import app.doc.list.BorderUtil;
import doc.paragraph.Paragraph;
import doc.paragraph.ParagraphStub;
import app.doc.util.TextEditor;
import app.editor.input.SelectionUtil;
import app.list.format.ListNumbering;
import app.style2.AttrStyleManager;
import app.style2.CellLookup;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Action;

/**
 * 菜单中的选择“多级别列表”按钮弹出的菜单面板
 */
public class LevelMenuPanel extends EPanel implements ActionListener {

    /**
     * columnIndex fills the low two bits of each item's order; itemCount is 0, 1 or 9 for data
     * built by buildMenuData.
     */
    int columnIndex, itemCount;

    int padding = UIConstants.DPIAdjust(4);

    protected static int itemWidth = UIConstants.DPIAdjust(202);

    protected static int itemHeight = UIConstants.DPIAdjust(30);

    // 单元格宽度
    int cellWidth = itemWidth + padding + 1;

    // 单元格高度
    int cellHeight = itemHeight + padding + 1;

    private TextEditor owner;

    private CellFormat context;

    private Action action;

    private Paragraph[] values;

    private LevelIcon[] items;

    private int format;

    private ArrayList data;

    /**
     * Despite the names, these hold the smallest align position and the smallest indent over all
     * levels; they become each icon's left and right margins.
     */
    private float maxWidth, maxHeight; // 各级位置的最小值

    /**
     * 构建函数
     *
     * @param columnIndex 写入菜单项 order 的低两位
     * @param owner       编辑器
     * @param action      菜单项的动作
     * @param data        由 buildMenuData 生成的数据
     */
    public LevelMenuPanel(int columnIndex, TextEditor owner, Action action, ArrayList data) {
        super(null);
        setOpaque(false);
        this.columnIndex = columnIndex;
        this.owner = owner;
        this.action = action;
        this.data = data;

        initItems(owner.getMainControl());
        // For 9 items and unscaled pixels, cellHeight is 30 + 4 + 1 = 35, so the height is 9 * 35
        // + 8 * 4 + 6 = 353 and the width is 35 + 4 + 1 + 8 = 215 wider than the item... that is,
        // 207 + 8 = 215.
        setPreferredSize(new Dimension(cellWidth + 2 * padding,
                itemCount * cellHeight + (itemCount - 1) * padding + UIConstants.DPIAdjust(6)));
    }

    @Override
    public String getName() { // 标记
        return ".N00";
    }

    private void initItems(AppContext2 style) {
        context = AlignParams.getPageFormat(style);
        Object t = data.get(0);
        values = t == null ? null : (Paragraph[]) t;
        // Index 1 of the data list holds the list format, which is used as each icon's align
        // value.
        format = (Integer) data.get(1);

        itemCount = values == null ? 0 : values.length;

        if (itemCount > 0) {
            // The current level is -1 when the text is not in a list, in which case no item starts
            // selected.
            byte level = (Byte) data.get(3);
            items = new LevelIcon[itemCount];
            EMenuItem[] menuItems = new EMenuItem[itemCount];

            String[] prefixs = new String[itemCount];
            prefixs[0] = "1 级";

            // Data from buildMenuData holds either 1 or 9 levels, so this branch fills all nine
            // labels.
            if (itemCount > 1) {
                prefixs[1] = "2 级";
                prefixs[2] = "3 级";
                prefixs[3] = "4 级";
                prefixs[4] = "5 级";
                prefixs[5] = "6 级";
                prefixs[6] = "7 级";
                prefixs[7] = "8 级";
                prefixs[8] = "9 级";
            }

            char[][] chars = new char[9][];
            // buildLabels must run before the icons are made because it also sets maxWidth and
            // maxHeight.
            buildLabels(chars);

            for (int i = 0; i < itemCount; i++) {
                items[i] = new LevelIcon(values[i], format, context, itemWidth,
                        itemHeight, chars[i], maxWidth, maxHeight);
                menuItems[i] = EMenuItem.create(null, items[i], prefixs[i], i << 8,
                        32800, 128);
                menuItems[i].flag |= 0x40000000;
                menuItems[i].addActionListener(this);
                menuItems[i].setAction(action);
                // The level is packed above two bits of column: level 3 in column 1 gives (3 << 2)
                // | 1 = 13, and actionPerformed reads back 13 >> 2 = 3.
                menuItems[i].order = ((i << 2) | (columnIndex & 3));
                if (level == i) {
                    menuItems[i].setSelected(true);
                }
                // Items are stacked from y = 3 with a step of cellHeight plus padding, which
                // matches the height set in the constructor.
                EBeanUtilities.added(menuItems[i], this, UIConstants.DPIAdjust(5), UIConstants.DPIAdjust(3) + i
                        * (cellHeight + padding), cellWidth, cellHeight);
            }
        }

    }

    private void buildLabels(char[][] chars) {
        String[] prefixs = new String[9];
        String[] subPrefixs = new String[9];

        int valueCount = values.length;
        float minWidth = 0;
        float minHeight = 0;
        int listId = 0;
        boolean first = true;

        for (int i = 0; i < valueCount; i++) {
            byte type = values[i].getKind();

            // Kinds 127 and 23 get empty number texts; any other kind is formatted with its list
            // id, and the suffix text uses kind 0 except for kind 22.
            if ((type != 127) && (type != 23)) {
                listId = values[i].getListId();
                prefixs[i] = FontProvider.formatNumber(listId, type);
                subPrefixs[i] = type == 22 ? prefixs[i]
                    : FontProvider.formatNumber(listId, (byte) 0);
            } else {
                prefixs[i] = "";
                subPrefixs[i] = "";
            }

            // The whole prefix arrays are passed along with the level index, so labels can draw on
            // entries of levels already processed.
            chars[i] = AlignParams.buildLabel(i, values[i], prefixs, subPrefixs, format);

            float width = values[i].getAlignPositionValue();
            // Negative values are skipped, but first is cleared regardless; if level 0 is negative
            // the minimum starts from 0 and stays there.
            if (width >= 0) {
                minWidth = first ? width : Math.min(width, minWidth);
            }

            float height = values[i].getIndentValue();
            if (height >= 0) {
                minHeight = first ? height : Math.min(height, minHeight);
            }
            first = false;
        }
        maxWidth = minWidth;
        maxHeight = minHeight;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();
        if (source instanceof EMenuItem) {
            EMenuItem item = (EMenuItem) source;
            byte value = (byte) (item.order >> 2);
            // The level comes back from bits 2 and up of order; a negative byte skips the apply.
            if (value >= 0) {
                // Index 2 of the data list holds the selection offsets captured by buildMenuData.
                owner.getListHandler().applyListLevel(owner, (long[]) data
                        .get(2), value);
            }
        }
    }

    @Override
    public void clearReference() {
        context = null;
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                items[i].clearReference();
                items[i] = null;
            }
            items = null;
        }
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                // Each level paragraph clears its buffers before the array is dropped; the panel
                // must not be shown after this.
                values[i].clearBuffers();
                values[i] = null;
            }
            values = null;
        }
    }

    public static ArrayList buildMenuData(TextEditor owner) {
        ISolidObject[] objs = ShapeObjectUtils.getSelectedChildren(owner.getShapeMediator().getSelectedObjects(2));

        boolean listmode = SelectionUtil.isListMode(objs);
        // A single selected object whose layout type is 6 is treated as a text selection, not as
        // list mode.
        if (listmode && objs.length == 1
                && objs[0].getLayoutType() == 6) {
            listmode = false;
        }
        int m;
        long[] paras;
        if (listmode) {
            // 列表方式
            paras = ListNumbering.collectOffsets(owner, objs, false);
        } else {
            paras = owner.getSelectionOffsets();
        }

        DocumentModel model = owner.getDocument();

        ArrayList data = new ArrayList();

        // paras[0] holds the count; with a count of 0 the returned list is empty.
        m = (int) paras[0];
        if (m == 0) {
            return data;
        }
        AttrStyleManager mgr = (AttrStyleManager) model.getStyleManager();
        // The run at paras[m * 2] decides the list format, the list index and the level for the
        // whole menu.
        TextRun run = model.getLeafElement(paras[m * 2]);

        int message = mgr.getListFormat(run);
        int count = mgr.getListIndex(run);
        // A negative list index forces the level to -1 without asking the style manager.
        byte msgString = (count < 0) ? -1 : mgr.getListLevel(run);

        if (BorderUtil.isListDefined(model, count, msgString)) {
            ParagraphStub ps = (ParagraphStub) CellLookup.getValueAt(model
                    .getEditor(), 52, count);
            // The stub from lookup 52 decides between one level and nine; level i is read from
            // lookup 53 + i.
            int levelCount = ps.isFlagBit6() ? 1 : 9;
            Paragraph[] values = new Paragraph[levelCount];
            for (int i = 0; i < levelCount; i++) {
                Paragraph level = (Paragraph) CellLookup.getValueAt(model.getEditor(),
                        53 + i, count);
                // Each level is cloned and then prepared before being kept in the menu data.
                values[i] = (Paragraph) level.clone();
                AlignParams.prepareLevel(owner
                        .getMainControl(), model.getStyleManager(), values[i]);
            }
            data.add(values);

        } else {
            // Index 0 still holds a slot so the format, offsets and level stay at indexes 1 to 3.
            data.add(null);
        }
        data.add(Integer.valueOf(message));
        data.add(paras);
        data.add(Byte.valueOf(msgString));

        return data;
    }

}
