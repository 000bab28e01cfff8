/*
 * Stores a line's formatting as attributes of one worksheet. Each getter reads
 * sheet.getRowCellAttribute at the owner's index with a fixed key, and each setter writes through
 * RangeEditor.setColumnAttribute at that same index. The owner, document and sheet are resolved
 * once in the constructor. Every setter follows one pattern: normalize the input, read the current
 * value through the owner's format, and return if it is unchanged. Otherwise it fires a
 * PropertyChangeAction carrying the old value while the document is recording, then writes.
 */
package app.sheet.edit4;

import game.commonkit.DlgUtility;
import emo.doors.DoorsUtil;
import emo.interfaces.spreadsheet.SheetModel2;

import app.commands.PropertyChangeAction;
import app.border2.TableHelper;
import app.layout.page.ContainerNode;
import app.layout.page.LineStyle;
import app.doc.model.DocumentModel;

/**
 * 文本行格式的实现，属性保存在工作表中。
 */
public class CellFormat implements LineStyle {

    /**
     * Line node whose index selects the attribute row; setters also read the current value through
     * its getFormat().
     */
    private ContainerNode owner;
    private int sheetIndex;
    private DocumentModel doc;
    /**
     * Resolved once from doc and sheetIndex; later changes to the owner's sheet index are not
     * reflected here.
     */
    private SheetModel2 sheet;
    
    /**
     * @param team 所属的行
     */
    public CellFormat(ContainerNode team) {
        // The line must be able to report its sheet index and document at construction time,
        // because both are read immediately below.
        this.owner = team;
        sheetIndex = team.getSheetIndex();
        doc = team.getDocument();
        sheet = TableHelper.getSheetAt(doc, sheetIndex);
    }
    
    /**
     * 获取工作表索引
     * @return 工作表索引
     */
    @Override
    public int getWidthValue() {
        // Returns the cached sheet index, not a width.
        return sheetIndex;
    }
    
    /**
     * 获取文档
     * @return 文档
     */
    @Override
    public DocumentModel getDocumentModel() {
        return doc;
    }
    
    /**
     * 获取所属行的索引号
     * @return 索引号
     */
    @Override
    public int getDashStyle() {
        // The line's own index is the coordinate for every attribute read and write in this class.
        return owner.getIndex();
    }
    
    /**
     * 获取宽度，负值会被重置为 0
     * @return 宽度值
     */
    @Override
    public float getWidth() {
        // Positive stored widths are decoded and scaled by 1/1000; invalid or zero values give 0.
        int width = sheet.getRowCellAttribute(getDashStyle(), 16260);
        if (DoorsUtil.isValid(width)) {
            if (width > 0) {
                return DlgUtility.decodeLength(width) / 1000f;
            }
            else if (width < 0) {
                // A negative stored width is rewritten to 0 in the sheet, so this getter can
                // modify the sheet, and it does so without firing an action.
                RangeEditor.setColumnAttribute(sheet, getDashStyle(), 16260, 0);
            }
        }
        return 0;
    }
    
    /**
     * 获取宽度的原始值，负值会被重置为 0
     * @return 原始值
     */
    @Override
    public int getStyleIndex() {
        // Same validity and sign handling as getWidth, but the raw stored integer is returned
        // without decoding.
        int index = sheet.getRowCellAttribute(getDashStyle(), 16260);
        if (DoorsUtil.isValid(index)) {
            if (index > 0) {
                return index;
            }
            else if (index < 0) {
                RangeEditor.setColumnAttribute(sheet, getDashStyle(), 16260, 0);
            }
        }
        return 0;
    }
    
    /**
     * 获取标志
     * @return 标志
     */
    @Override
    public boolean isFlagA() {
        int flag = sheet.getRowCellAttribute(getDashStyle(), 16261);
        // Only a stored 1 counts as set; 0, other numbers and invalid values read as false.
        return (flag == 1 ? true : false);
    }
    
    /**
     * 获取标志
     * @return 标志
     */
    @Override
    public boolean isFlagB() {
        int flag = sheet.getRowCellAttribute(getDashStyle(), 16262);
        return (flag == 1 ? true : false);
    }
    
    /**
     * 判断是否有宽度
     * @return 如果有，返回真
     */
    @Override
    public boolean hasWidth() {
        // Goes through getWidth, so a negative stored width is also reset here and yields false.
        return (getWidth() != 0f);
    }
    
    /**
     * 获取属性值
     * @return 属性值
     */
    @Override
    public int getValueD() {
        return sheet.getRowCellAttribute(getDashStyle(), 16403);
    }
    
    /**
     * 获取属性值
     * @return 属性值
     */
    @Override
    public int getValueE() {
        return sheet.getRowCellAttribute(getDashStyle(), 16412);
    }
    
    /**
     * 获取标志
     * @return 1 或 0
     */
    @Override
    public int getFlagC() {
        int flag = sheet.getRowCellAttribute(getDashStyle(), 16269);
        // Normalizes to 1 or 0; a stored 2, for example, reads as 0.
        return (flag == 1 ? 1 : 0);
    }
    
    /**
     * 设置宽度
     * @param lineWidth 宽度值
     */
    @Override
    public void setWidth(float lineWidth) {
        // Negative widths clamp to 0 before the comparison, so setWidth(-3) on a zero width does
        // nothing.
        if (lineWidth < 0) {
            lineWidth = 0;
        }
        float current = owner.getFormat().getWidth();
        if (current == lineWidth) {
            return;
        }
        // The action is built with the pre-change width under key 16260 before the sheet is
        // written.
        if (doc.isRecording()) {
            PropertyChangeAction action = new PropertyChangeAction(owner, current, 16260);
            doc.fireCommand(action);
        }
        // Stored as thousandths: a rounded width of 1.5 is written as 1500, and the write does not
        // pass through the decoding that getWidth applies.
        RangeEditor.setColumnAttribute(sheet, getDashStyle(), 16260,
                (int) (TableHelper.roundToThousandth(lineWidth) * 1000f));
    }
    
    /**
     * 设置宽度的原始值
     * @param styleIndex 原始值
     */
    @Override
    public void setStyleIndex(int styleIndex) {
        if (styleIndex < 0) {
            styleIndex = 0;
        }
        int current = owner.getFormat().getStyleIndex();
        if (current == styleIndex) {
            return;
        }
        if (doc.isRecording()) {
            // The old value is logged in the same float form getWidth returns, under the width
            // key, so both width setters produce the same kind of action.
            PropertyChangeAction action = new PropertyChangeAction(owner, DlgUtility.decodeLength(current) / 1000f, 16260);
            doc.fireCommand(action);
        }
        RangeEditor.setColumnAttribute(sheet, getDashStyle(), 16260,
                styleIndex);
    }
    
    /**
     * 设置标志
     * @param b 布尔值
     */
    @Override
    public void setFlagA(boolean b) {
        // Comparing first means no action is fired and nothing is written when the flag already
        // matches.
        boolean current = owner.getFormat().isFlagA();
        if (current == b) {
            return;
        }
        if (doc.isRecording()) {
            PropertyChangeAction action = new PropertyChangeAction(owner, current, 16261);
            doc.fireCommand(action);
        }
        // Booleans are stored as 1 or 0, matching the == 1 test in isFlagA.
        if (b) {
            RangeEditor.setColumnAttribute(sheet, getDashStyle(), 16261, 1);
        }
        else {
            RangeEditor.setColumnAttribute(sheet, getDashStyle(), 16261, 0);
        }
    }
    
    /**
     * 设置标志
     * @param b 布尔值
     */
    @Override
    public void setFlagB(boolean b) {
        boolean current = owner.getFormat().isFlagB();
        if (current == b) {
            return;
        }
        if (doc.isRecording()) {
            PropertyChangeAction action = new PropertyChangeAction(owner, current, 16262);
            doc.fireCommand(action);
        }
        if (b) {
            RangeEditor.setColumnAttribute(sheet, getDashStyle(), 16262, 1);
        }
        else {
            RangeEditor.setColumnAttribute(sheet, getDashStyle(), 16262, 0);
        }
    }
    
    /**
     * 设置属性值
     * @param value 值
     */
    @Override
    public void setValueD(int value) {
        int current = owner.getFormat().getValueD();
        if (current == value) {
            return;
        }
        if (doc.isRecording()) {
            PropertyChangeAction action = new PropertyChangeAction(owner, current, 16403);
            doc.fireCommand(action);
        }
        // The value is written unchanged, with no range check.
        RangeEditor.setColumnAttribute(sheet, getDashStyle(), 16403, value);
    }
    
    /**
     * 设置属性值
     * @param value 值
     */
    @Override
    public void setValueE(int value) {
        int current = owner.getFormat().getValueE();
        if (current == value) {
            return;
        }
        if (doc.isRecording()) {
            PropertyChangeAction action = new PropertyChangeAction(owner, current, 16412);
            doc.fireCommand(action);
        }
        RangeEditor.setColumnAttribute(sheet, getDashStyle(), 16412, value);
    }
    
    /**
     * 设置标志
     * @param type 标志值
     */
    @Override
    public void setFlagC(int type) {
        int current = owner.getFormat().getFlagC();
        if (current == type) {
            return;
        }
        if (doc.isRecording()) {
            PropertyChangeAction action = new PropertyChangeAction(owner, current, 16269);
            doc.fireCommand(action);
        }
        // Any int is written, but getFlagC reads back only 1 as 1, so after setFlagC(2) the flag
        // reads as 0.
        RangeEditor.setColumnAttribute(sheet, getDashStyle(), 16269, type);
    }
    
    @Override
    public void reset() {
        // The getters and setters that use the owner or sheet throw NullPointerException once
        // these are cleared.
        owner = null;
        doc = null;
        sheet = null;
    }
}
