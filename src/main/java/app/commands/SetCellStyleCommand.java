/*
 * Compound edit with two modes chosen at construction. The assign mode writes one entry of a
 * sheet's shape list, using trueValue on redo and falseValue on undo. The insert mode rebuilds the
 * table at a captured position and fires an insert update, the same way InsertPageCommand does.
 * The five-argument constructor fills the assign fields but leaves position at 0. The two-argument
 * one captures the start but leaves the values null, so each constructor fits one mode. Unlike
 * InsertPageCommand, redo and undo here do not call the base compound.
 */
package app.commands;

import app.attrs.ChangeEvent2;
import app.border2.TableHelper;
import app.layout.page.ContainerNode;
import app.layout.page.ShapeNode;
import sheet.edit.CompoundEdit;
import app.sheet.edit4.RangeEditor;
import app.sheet.edit4.SegmentChange;
import app.sheet.edit4.TableObject;
import app.style2.WpDocument;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;

public class SetCellStyleCommand extends CompoundEdit {

    /**
     * 定义一个常量 MODE_ASSIGN 的值为 0
     */
    public static final int MODE_ASSIGN = 0;

    /**
     * 定义一个常量 MODE_INSERT 的值为 1
     */
    public static final int MODE_INSERT = 1;

    // 数据源
    private ShapeNode sheet;

    // shapeNodeList中的位置
    private int index;

    // true value
    private ContainerNode trueValue;

    // false value
    private ContainerNode falseValue;

    // 当前开始节点的起点位置
    private long position;

    // 当前操作的模式
    private int mode;

    /**
     * 初始化一个值的设置
     */
    public SetCellStyleCommand(ShapeNode sheet, int index,
                               ContainerNode trueValue, ContainerNode falseValue, int mode) {
        this.sheet = sheet;

        this.index = index;

        this.trueValue = trueValue;
        this.falseValue = falseValue;

        this.mode = mode;
    }

    /**
     * 初始化值
     */
    public SetCellStyleCommand(ShapeNode sheet, int mode) {
        // Only position and mode are set here, so this form suits the insert mode. In the assign
        // mode the null values would fail.
        this.sheet = sheet;

        // 起点位置
        position = sheet.getStart();

        this.mode = mode;
    }

    @Override
    public long getLength() {
        // Follows the sheet's current span, not the captured position.
        return sheet.getEnd() - sheet.getStart();
    }

    // 执行
    @Override
    public boolean redo() {
        if (canRedo()) {

            // true picks trueValue in the assign mode; the insert mode ignores the flag and does
            // the same rebuild both ways.
            apply(true);

            return true;
        }

        return false;

    }

    // 恢复
    @Override
    public boolean undo() {
        if (canUndo()) {

            apply(false);

            return true;
        }

        return false;

    }

    private void apply(boolean isTrue) {
        switch (mode) {
            case MODE_ASSIGN: {
                ContainerNode style = isTrue ? trueValue : falseValue;
                // The batch belongs to the document of the chosen value's table.
                DocumentModel doc = style.getTable().getDocument();
                try {
                    doc.beginBatch();

                    sheet.getShapes().set(index, style);
                } finally {
                    doc.endBatch();
                }
            }

            break;
            case MODE_INSERT: {
                DocumentModel doc = sheet.getDocument();
                try {
                    doc.beginBatch();

                    // Steps in order: rebuild merges, move cells to the captured position, record
                    // it as the old offset, refresh the structure, then fire the insert event.
                    // endBatch sits in finally, so the batch always closes.
                    RangeEditor.rebuildMerges(doc, sheet);

                    TableHelper.relocateCells(sheet, position);

                    ((TableObject) sheet).setOldOffset(position);

                    RangeEditor.refreshStructure(sheet);

                    TextEvent event = new ChangeEvent2(doc, position, 1L, 1, 0);

                    event.addChange(new SegmentChange(sheet, sheet, -1, null, null,
                            65536));

                    ((WpDocument) doc).fireInsertUpdate(event);
                } finally {
                    doc.endBatch();
                }
            }

            break;
            // An unknown mode does nothing.
            default:
                break;
        }

    }

    @Override
    public void release() {
        sheet = null;
        trueValue = null;
        falseValue = null;
    }
}
