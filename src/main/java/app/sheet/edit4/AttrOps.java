package app.sheet.edit4;

import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;

import app.border2.TableHelper;
import app.commands.PropertyChangeAction;
import app.format2.CellStyle;
import app.layout.page.PageLayout;
import app.doc.model.DocumentModel;

/**
 * Base of the format of one table cell whose attributes are kept in a sheet: the cell's layout,
 * its document, the index of the sheet that holds the table and that sheet, and the border cache
 * the subclass fills. The sheet, document and index are taken once from the layout here, as
 * CellPropertyHandler does; later moves of the layout do not update them.
 */
public abstract class AttrOps {

    /**
     * 单元格的布局
     */
    protected PageLayout layout;

    /**
     * 单元格所在的文档
     */
    protected DocumentModel sheet;

    /**
     * 工作表索引 (the index of the sheet that holds the table)
     */
    protected int row;

    /**
     * 属性所在的工作表
     */
    protected SheetModel2 context;

    /**
     * 边框缓存; getOrCreateInfo and resolveInfo hand back this one object, so later calls
     * overwrite it.
     */
    protected CellStyle styleCache;

    /**
     * @param layout 单元格的布局
     */
    public AttrOps(PageLayout layout) {
        this.layout = layout;
        // The row container of the cell knows the sheet that holds the table.
        row = layout.getRow().getSheetIndex();
        sheet = layout.getModel();
        context = TableHelper.getSheetAt(sheet, row);
    }

    /**
     * 单元格起始行
     * @return the first row of the cell's range
     */
    public int getRow() {
        return layout.getCellRange().getStartRow();
    }

    /**
     * 单元格起始列
     * @return the first column of the cell's range
     */
    public int getCol() {
        return layout.getCellRange().getStartCol();
    }

    /**
     * 单元格所占的区域
     * @return the rows and columns the cell spans (a merged cell spans more than one)
     */
    public CellRange getCellRangeOf() {
        return layout.getCellRange();
    }

    /**
     * Whether the cell takes its size and margins from the enclosing table: cell attribute 16267
     * of its start cell is set (non-zero), the test CellPropertyHandler makes before it reads the
     * table's layout state.
     */
    public boolean isInTable() {
        return context.findCellIndex(getRow(), getCol(), 16267) != 0;
    }

    /**
     * Whether the sheet that holds the cell lies in the reserved range (its settings offset in
     * [500000, 600000)); such cells report alignment 0.
     */
    public boolean isInReserved() {
        return TableHelper.isInReservedRange(context);
    }

    /**
     * Sets the cell's flag 16609 (1 or 0) that goes with the section number; clearFlag turns it
     * off when it drops the number. An unchanged value writes nothing; a change records its own
     * undo event first, as CellPropertyHandler.setEnabled does for the same flag.
     */
    public void setSectionNoFlag(boolean b) {
        boolean old = context.findCellIndex(getRow(), getCol(), 16609) == 1;
        if (old == b) {
            return;
        }
        if (sheet.isRecording()) {
            PropertyChangeAction e = new PropertyChangeAction(layout, Boolean.valueOf(old), 16609);
            sheet.fireCommand(e);
        }
        TableHelper.setCellAttr(context, getRow(), getCol(), 16609, b ? 1 : 0);
    }

    public abstract app.sheet.style.CellStyle getCellAttr();

    public abstract app.sheet.style.CellStyle copyCellAttr();

    public abstract void setLevel(int level);

    public abstract int getLevel();

    public abstract int getSpacing();

    public abstract void setSpacing(int spacing);

    public abstract void setWidth(float width);

    public abstract float getWidth();

    public abstract void setHeight(float height);

    public abstract float getHeight();

    public abstract void setTop(float top);

    public abstract float getTop();

    public abstract void setBottom(float bottom);

    public abstract float getBottom();

    public abstract void setWrap(boolean wrap);

    public abstract boolean isWrap();

    public abstract void setLocked(boolean locked);

    public abstract boolean isLocked();

    public abstract void setAlign(byte align);

    public abstract byte getAlign();

    public abstract void clearFlag();

    public abstract boolean hasFlag();

    public abstract void resetAll();

    public abstract CellStyle getRenderInfo();

    public abstract CellStyle getOrCreateInfo();

    protected abstract CellStyle resolveInfo();

    public abstract void applyToRange(CellStyle info);

    public abstract void applyInfo(CellStyle info);

    public abstract void applyAll(CellStyle info);

    public abstract void applyBackground(CellStyle info);

    public abstract void clearBackground();

    public abstract void applyBottomBorder(CellStyle info);

    public abstract void clearBottomBorder();

    public abstract void applyLeftBorder(CellStyle info);

    public abstract void clearLeftBorder();

    public abstract void applyRightBorder(CellStyle info);

    public abstract void clearRightBorder();

    public abstract void setBorderInfo(CellStyle info);

    public abstract void clearBorder();

    public abstract void setShadow(CellStyle info);

    public abstract void clearShadow();

    public abstract void applyFormatSpan(CellStyle pkg);

    public abstract void setSectionNo(int sectionNo);

    public abstract int getSectionNo();
}
