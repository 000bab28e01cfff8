/*
 * Applies a preset paper style to the active editor straight from a menu click, without opening a
 * dialog. On click it builds the same eight-slot settings list PaperStyleDialog reads and writes,
 * fills in presets chosen by the clicked item's order, and passes the list to the editor's action
 * manager. The two static builders wrap each border-line entry in a one-element array, the shape
 * StyleIcon's constructor takes its caption from.
 */
package app.paper.style;

import emo.ebeans.EMenuItem;
import emo.system.AppContext2;

import app.doc.model.DocumentModel;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.format.presets.BorderStyles;
import app.writer.quaverio.support.FormatUtil;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

/**
 * 应用稿纸信笺设置的菜单项
 */

public class StyleMenuItem extends EMenuItem implements ActionListener {
    /**
     * 宿主上下文
     */
    private AppContext2 owner;

    public static int[] styleIdsOn = {6697, 6699};

    public static int[] styleIdsOff = {6698, 6700};

    public static int[] styleIdsAlt = {6701, 6703};

    public static int[] styleIdsAltOff = {6702, 6704};

    /**
     * Registers itself as the listener, so its own clicks reach actionPerformed.
     */
    public StyleMenuItem(AppContext2 c, String house, Object port, int right,
                         int usage) {
        super(house, port, right, usage);
        this.owner = c;
        this.addActionListener(this);
    }

    /**
     * 由 BorderStyles.solidBorderLines 构造选项
     */
    public static Object[] buildFirstItems() {
        // One single-element array per solid border line, in the same order.
        Object[] options = new Object[BorderStyles.solidBorderLines.length];
        for (int k = 0; k < options.length; k++) {
            options[k] = new Object[]{BorderStyles.solidBorderLines[k]};
        }
        return options;
    }

    /**
     * 由 BorderStyles.doubleBorderLines 构造选项
     */
    public static Object[] buildSecondItems() {
        // Same wrapping for the double border lines.
        Object[] options2 = new Object[BorderStyles.doubleBorderLines.length];
        for (int k = 0; k < options2.length; k++) {
            options2[k] = new Object[]{BorderStyles.doubleBorderLines[k]};
        }
        return options2;
    }

    /**
     * 处理ActionEvent事件
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // Sources that are not menu items are ignored, and nothing is applied for them.
        if (source instanceof EMenuItem) {
            EMenuItem item = (EMenuItem) source;
            // 获取活动编辑器
            TextEditor view = EditorHelper.getActiveEditor(this.owner);
            // 获取视图对应的DocumentModel对象
            DocumentModel model = view.getDocument();
            // 获取插入点的类型
            int caretType = model.getTextTree().getRegionType(model.getCaretPosition(0L));
            // Slot layout as in PaperStyleDialog, with slot 5 holding the view's scope type. Slot
            // 4 is then overwritten with the region type at the caret.
            List attr = new Vector(7);
            attr.add(0, 0);
            attr.add(1, 0);
            attr.add(2, 0);
            attr.add(3, null);
            attr.add(4, 0);
            attr.add(5, FormatUtil.getApplyScopeType(view));
            attr.add(6, 0);
            attr.add(7, 0);
            attr.set(4, caretType);
            // For region types 0 to 7 the preset starts as grid style, third spec, flag 1, black
            // lines and the first scope. Item order 1 makes the lines green, 2 gives a red letter
            // style with flag 0, and 3 a red letter style keeping flag 1; other orders keep the
            // black grid. Outside 0 to 7 the defaults pass unchanged: style 0 with a null color.
            if (caretType >= 0 && caretType <= 7) {
                // 样式：稿纸
                attr.set(0, 1);
                // 规格索引
                attr.set(1, 2);
                // 线型标志
                attr.set(2, 1);
                // 颜色：黑色
                attr.set(3, new Color(0, 0, 0));
                // 应用范围索引
                attr.set(6, 0);
                // 如果是第一个
                if (item.order == 1) {
                    attr.set(3, new Color(0, 128, 0));
                }
                // 如果是第二个
                else if (item.order == 2) {
                    // 样式：信纸
                    attr.set(0, 2);
                    attr.set(2, 0);
                    attr.set(3, new Color(255, 0, 0));
                }
                // 如果是第三个
                else if (item.order == 3) {
                    // 样式：信纸
                    attr.set(0, 2);
                    attr.set(3, new Color(255, 0, 0));
                }
            }

            // The settings take effect on the active view immediately.
            view.getActionManager().applyPaperSettings(view, attr);
        }
    }
}
