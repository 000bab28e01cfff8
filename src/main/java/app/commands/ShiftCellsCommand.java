/*
 * Undoable command that switches a sheet between two style indices. execute uses trueIndex and
 * undo uses falseIndex. shiftCells builds an attribute set from the chosen index, adds it as an
 * entry on the sheet, records the document at the returned index, clears the style manager, and
 * then refreshes the view over the sheet's span. The document must supply an AttrStyleManager and
 * be a WpDocument.
 */
package app.commands;

import app.attrs.AttributeSet2;
import app.doc.attrs.undo.UndoableCommand;
import app.layout.page.ShapeNode;
import app.style2.AttrStyleManager;
import app.style2.ViewRefresher;
import app.style2.WpDocument;
import app.doc.model.DocumentModel;

/**
 * 撤消/重做的命令 由undo/redo manager与undoableCommand对象一起使用。
 */
public class ShiftCellsCommand extends UndoableCommand {

    // 数据源
    private DocumentModel transaction;

    private ShapeNode sheet;

    private int trueIndex;

    private int falseIndex;

    // construction function
    public ShiftCellsCommand(DocumentModel transaction,
                             ShapeNode sheet, int trueIndex, int falseIndex) {
        this.transaction = transaction;
        this.sheet = sheet;
        this.trueIndex = trueIndex;
        this.falseIndex = falseIndex;
    }

    /**
     * 执行
     */
    @Override
    public boolean execute() {
        if (canExecute()) {

            shiftCells(true);

            return true;
        }

        return false;

    }

    /**
     * 重写
     */
    @Override
    public boolean undo() {
        if (canUndo()) {

            shiftCells(false);

            return true;
        }

        return false;
    }

    // 更新片段对象的标识列表，刷新指定范围的视图
    private void shiftCells(boolean isTrue) {
        // trueIndex and falseIndex are only inputs. The variable is then overwritten with the
        // entry index that addEntries returns.
        int index = isTrue ? trueIndex : falseIndex;
        //获取文档的style state
        AttrStyleManager styles = (AttrStyleManager) transaction
                .getStyleManager();
        AttributeSet2 attrs = new AttributeSet2();
        // Fills attrs from the chosen style index before they are added to the sheet's entries.
        styles.applyLevelAttributes(attrs, index);
        index = styles.addEntries(sheet.getEntries(), null, attrs);
        // The new entry index, not the original style index, is where the document is recorded.
        sheet.getEntries().setEntryAt(index, transaction);

        // The style manager is cleared once the entry is in place, before the view refresh.
        styles.clear();

        // The refreshed span runs from the sheet's start for end minus start. For example, start
        // 200 and end 260 refresh 60 positions from 200.
        long pos = sheet.getStart();
        ViewRefresher.refreshRange((WpDocument) transaction, pos, sheet
                .getEnd()
                - pos);

    }

    /**
     * 回复数据状态
     */
    @Override
    public void release() {
        transaction = null;
        sheet = null;
    }
}
