/*
 * Compound edit that rebuilds a sheet's table at a position captured when it is built. Redo and
 * undo first run the base compound's own redo or undo and then call insertPage. insertPage
 * rebuilds merges, moves cells to the position, refreshes the structure and fires an insert
 * update, all inside one document batch. getOffset reports the stored position, and setOffset can
 * change it.
 */
package app.commands;

import app.attrs.ChangeEvent2;
import app.border2.TableHelper;
import app.layout.page.ShapeNode;
import sheet.edit.CompoundEdit;
import app.sheet.edit4.RangeEditor;
import app.sheet.edit4.SegmentChange;
import app.sheet.edit4.TableObject;
import app.style2.WpDocument;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;

public class InsertPageCommand extends CompoundEdit {

    // 数据源对象
    private ShapeNode sheet;

    // 当前的起点位置
    private long position;

    public InsertPageCommand(ShapeNode sheet) {
        this.sheet = sheet;
        // The start is captured at construction; later moves of the sheet do not change it unless
        // setOffset is called.
        position = sheet.getStart();
    }

    @Override
    public boolean redo() {
        if (canRedo()) {
            // The child edits are replayed before the table is rebuilt, so the rebuild sees their
            // result.
            super.redo();

            insertPage();

            return true;
        }

        return false;

    }

    @Override
    public boolean undo() {
        if (canUndo()) {
            super.undo();

            insertPage();

            return true;
        }

        return false;
    }

    // 更新页面
    private void insertPage() {
        // 1. 获取DocumentModel
        DocumentModel doc = sheet.getDocument();
        try {
            // endBatch sits in finally, so the batch is closed even if one of the steps throws.
            doc.beginBatch();
            // 2. 调用RangeEditor.rebuildMerges方法刷新表格
            RangeEditor.rebuildMerges(doc, sheet);

            // 3. 重新索引
            TableHelper.relocateCells(sheet, position);
            // 4. 重新设置偏移量
            ((TableObject) sheet).setOldOffset(position);
            // 5. 沿着结构处理布局
            RangeEditor.refreshStructure(sheet);
            // 6. 创建一个新的TextEvent对象
            TextEvent event = new ChangeEvent2(doc, position, 1L, 1, 0);
            // 7. 为这个TextEvent添加一个SegmentChange实例
            event.addChange(new SegmentChange(sheet, sheet, -1, null, null,
                    65536));
            // 8. 通知侦听器
            ((WpDocument) doc).fireInsertUpdate(event);
        } finally {
            doc.endBatch();
        }
    }

    @Override
    public void release() {
        sheet = null;
    }

    @Override
    public long getOffset() {
        return position;
    }

    @Override
    public long getLength() {
        // Computed from the sheet's current span, whereas getOffset returns the stored position,
        // so the two can drift apart after the sheet moves.
        return sheet.getEnd() - sheet.getStart();
    }

    @Override
    public void setOffset(long pos) {
        position = pos;
    }

}
