/*
 * Reads and writes the formatting of one table cell, which is held as a PageLayout and backed by a
 * SheetModel2 style store. The constructor binds the handler to the cell, its document and the
 * sheet that TableHelper finds for the cell's sheet index. Getters read the CellStyle2 at the
 * start cell of the cell's range, then fall back to the sheet default style and then to a fixed
 * value. Setters take a style from getOrCreateAttr, change fields and store it back at that start
 * cell with DialogConfig.setStyleAt. Flag-like values are int attributes written by
 * TableHelper.setCellAttr and read by sheet.findCellIndex, and their setters first fire a
 * PropertyChangeAction holding the old value when the document is recording. Border edits can also
 * touch neighbouring cells' shared edges and two table-wide grids kept in the sheet's DoorData
 * (border entries and indent entries), which applyBorderChange and applyIndentLevel remap after
 * structural changes and syncBorders copies back into the cells.
 */
package app.sheet.edit4;

import game.commonkit.DlgUtility;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.ActionManager;

import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.commands.PropertyChangeAction;
import app.style2.WpDocument;
import app.format2.CellStyle;
import app.format2.CellStyle2;
import app.common.text.Defaults;
import app.border2.TableHelper;
import app.layout.page.PageLayout;
import app.layout.page.TextStyle;
import app.layout.page.ShapeNode;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;

import java.awt.Color;

/**
 * 表格属性类, 该类用来办理表格对象的属性操作
 */
public class CellPropertyHandler implements TextStyle {

    /**
     * 单元格对象
     */
    protected PageLayout cell;

    /**
     * Set only by setOpacity and returned only by getOpacity; no other member of this class reads
     * it.
     */
    public float scale;
    /**
     * 边框属性
     */
    protected CellStyle borderSet;
    /**
     * 锁定标志
     */
    protected boolean locked;

    /**
     * Sheet index copied from the cell at construction. It selects the sheet in the constructor
     * and the default style in isDirty, and getFontSize returns it as is.
     */
    protected int styleIndex;

    /**
     * Document model of the cell; fireCommand and isRecording on it decide whether changes are
     * recorded. It is set to null by release.
     */
    protected DocumentModel document;

    /**
     * Sheet that holds the per-cell styles, the int attributes and the DoorData grids. It is
     * resolved once here, so the handler stays bound to this sheet even if the cell later reports
     * another sheet index.
     */
    protected SheetModel2 sheet;

    /**
     * Order matters: the cell must be stored first because the sheet index and model come from it,
     * and the sheet lookup needs both. Every accessor reaches the model through sheet, so no
     * method works before this has run.
     */
    public CellPropertyHandler(PageLayout c) {
        cell = c;
        styleIndex = c.getSheetIndex();
        document = c.getModel();
        sheet = TableHelper.getSheetAt(document, styleIndex);
    }

    /**
     * Builds a fresh borderSet from the start cell's style and replaces whatever object the field
     * held before. A side whose has-flag is off, or whose style is null, gets style -1 and keeps
     * the colour and width of the new CellStyle. Unlike readBorderSet it keeps zero widths and
     * never looks at the end cells of a merged range.
     */
    void loadBorders(PageLayout c) {
        borderSet = new CellStyle();
        CellRange range = c.getRange();
        CellStyle2 a = TableHelper.getCellStyle(sheet, range.getStartRow(), range.getStartColumn());
        if (a != null && a.hasTop) {
            borderSet.topStyle = a.topStyle;
            borderSet.topColor = a.topColor;
            borderSet.topWidth = a.topWidth;
        } else
            borderSet.topStyle = -1;
        if (a != null && a.hasBottom) {
            borderSet.bottomStyle = a.bottomStyle;
            borderSet.bottomColor = a.bottomColor;
            borderSet.bottomWidth = a.bottomWidth;
        } else
            borderSet.bottomStyle = -1;
        if (a != null && a.hasLeft) {
            borderSet.leftStyle = a.leftStyle;
            borderSet.leftColor = a.leftColor;
            borderSet.leftWidth = a.leftWidth;
        } else
            borderSet.leftStyle = -1;
        if (a != null && a.hasRight) {
            borderSet.rightStyle = a.rightStyle;
            borderSet.rightColor = a.rightColor;
            borderSet.rightWidth = a.rightWidth;
        } else
            borderSet.rightStyle = -1;
        // Diagonal A of the stored style maps to the down diagonal of the border set and diagonal
        // B to the up diagonal; readBorderSet, applyBorderSet and fillAttr use the same pairing.
        if (a != null && a.hasDiagA) {
            borderSet.diagDownStyle = a.diagAStyle;
            borderSet.diagDownColor = a.diagAColor;
            borderSet.diagDownWidth = a.diagAWidth;
        } else
            borderSet.diagDownStyle = -1;
        if (a != null && a.hasDiagB) {
            borderSet.diagUpStyle = a.diagBStyle;
            borderSet.diagUpColor = a.diagBColor;
            borderSet.diagUpWidth = a.diagBWidth;
        } else
            borderSet.diagUpStyle = -1;
    }

    /**
     * Returns the sheet index held in styleIndex, not a size in points.
     */
    @Override
    public int getFontSize() {
        return styleIndex;
    }

    /**
     * Returns the document model; getTracking goes through this to reach the document handler and
     * the document kind.
     */
    @Override
    public DocumentModel getFontFamily() {
        return document;
    }

    /**
     * 获取单元格所占的区域
     *
     * @return 单元格区域
     */
    @Override
    public CellRange getDocument() {
        // Asks the cell for its range on every call, so a merge or split done elsewhere shows up
        // at once in all the methods that use getStartRow and getStartCol.
        return cell.getRange();
    }

    /**
     * 获取属性开始行
     *
     * @return 开始行
     */
    @Override
    public int getStartRow() {
        // All style and attribute reads and writes in this class are keyed by the start cell of
        // the range; only the border code also touches the end row or end column.
        return cell.getRange().getStartRow();
    }

    /**
     * 获取属性开始列
     *
     * @return 开始列
     */
    @Override
    public int getStartCol() {
        return cell.getRange().getStartColumn();
    }

    /**
     * 获取属性对象
     *
     * @return 返回属性对象
     */
    public CellStyle2 getAttr() {
        // May return null when the start cell has no style; every getter checks for that before
        // falling back. Getters use this method while setters use getOrCreateAttr and then store
        // the result.
        return TableHelper.getCellStyle(sheet, getStartRow(),
                                      getStartCol());
    }

    /**
     * 获取属性对象的副本
     *
     * @return 返回属性对象
     */
    public CellStyle2 getOrCreateAttr() {
        // Setters use this, change the returned style and hand it to DialogConfig.setStyleAt. Some
        // callers test the result for null (clearStyle, the diagonal clears, the indent setters)
        // while most set fields on it directly.
        return TableHelper.copyCellStyle(sheet, getStartRow(),
                                       getStartCol());
    }

    /**
     * 设置字间距
     */
    @Override
    public void setSpacingValue(int value) {
        // Sets the has-flag together with the value, because the getters only accept a stored
        // value when its has-flag is true.
        CellStyle2 attr = getOrCreateAttr();
        attr.hasSpacing = true;
        attr.spacingValue = value;
        // The edited style reaches the cell only through this call; after it getSpacingValue
        // returns the new value.
        DialogConfig.setStyleAt(document, sheet, getStartRow(), getStartCol(), attr);
    }

    /**
     * 获取字间距设置
     */
    @Override
    public int getSpacingValue() {
        // Lookup order is the cell style, then the sheet default style, then 0. For example, a
        // cell with no spacing flag on a sheet whose default has spacing 3 reports 3.
        CellStyle2 attr = getAttr();
        if (attr != null && attr.hasSpacing) {
            return attr.spacingValue;
        } else {
            attr = sheet.getDefaultStyle();
            if (attr != null && attr.hasSpacing) {
                return attr.spacingValue;
            }
        }
        return 0;
    }

    /**
     * 获取行模式
     */
    @Override
    public int getLineMode() {
        // Same cell, then default, lookup as getSpacingValue, but the last fallback depends on the
        // alignment.
        CellStyle2 attr = getAttr();
        if (attr != null && attr.hasLineMode) {
            return attr.lineMode;
        } else {
            attr = sheet.getDefaultStyle();
            if (attr != null && attr.hasLineMode) {
                return attr.lineMode;
            }
        }

        // With no stored mode, alignment 1 or 2 yields mode 2 and anything else yields 0; for
        // example alignment 1 gives 2 and alignment 0 gives 0. A full or dummy cell has alignment
        // 0 and so gets 0.
        byte alignment = getAlignment();
        if (alignment != 1 && alignment != 2) {
            return 0;
        }
        return 2;
    }

    /**
     * 设置行模式
     */
    @Override
    public void setLineMode(int value) {
        // Writes hasLineMode as well, so the alignment-based fallback in getLineMode no longer
        // applies to this cell.
        CellStyle2 attr = getOrCreateAttr();
        attr.hasLineMode = true;
        attr.lineMode = value;
        DialogConfig
                .setStyleAt(document, sheet, getStartRow(), getStartCol(), attr);
    }

    /**
     * 设置行间距
     */
    @Override
    public void setLineSpacing(float value) {
        // Stored as an int count of thousandths, truncated toward zero. A value the rounding
        // leaves at 1.25 becomes 1250. The getter passes it through roundInt and divides by
        // 1000 again.
        CellStyle2 attr = getOrCreateAttr();
        attr.hasLineSpacing = true;
        attr.lineSpacing = (int) (TableHelper.roundToThousandth(value) * 1000);
        // The stored int is what getLineSpacing reads back from the same start cell.
        DialogConfig.setStyleAt(document, sheet, getStartRow(), getStartCol(), attr);
    }

    /**
     * 获取行间距
     *
     * @return 返回行间距
     */
    @Override
    public float getLineSpacing() {
        // When the shadow attribute is non-zero the value comes from the table's layout state, not
        // from the cell style; getCharSpacing, getIndent and getSpaceBefore branch the same way.
        if (isShadow()) {
            return ((ShapeNode) cell.getRow().getTable()).getLayoutState()
                    .getLineSpacing();
        }
        CellStyle2 a = getAttr();
        if (a != null && a.hasLineSpacing) {
            // The stored thousandths become a float again here; a stored 1500 that roundInt leaves
            // unchanged reads back as 1.5.
            return DlgUtility.roundInt(a.lineSpacing) / 1000f;
        } else {
            a = sheet.getDefaultStyle();
            if (a != null && a.hasLineSpacing) {
                return DlgUtility.roundInt(a.lineSpacing) / 1000f;
            }
            // With no value on the cell or the sheet default the result is 0, unlike getIndent and
            // getSpaceBefore, which fall back to Defaults.DEFAULT_SPACING.
            return 0f;
        }
    }

    /**
     * 设置字间距
     *
     * @param value 字间距
     */
    @Override
    public void setCharSpacing(float value) {
        CellStyle2 attr = getOrCreateAttr();
        attr.hasCharSpacing = true;
        // Uses the same thousandths scaling as setLineSpacing, so getCharSpacing divides by 1000
        // again.
        attr.charSpacing = (int) (TableHelper.roundToThousandth(value) * 1000);
        DialogConfig.setStyleAt(document, sheet, getStartRow(), getStartCol(), attr);
    }

    /**
     * 获取字间距
     *
     * @return 返回字间距
     */
    @Override
    public float getCharSpacing() {

        if (isShadow()) {
            return ((ShapeNode) cell.getRow().getTable()).getLayoutState()
                    .getCharSpacing();
        }
        CellStyle2 a = getAttr();
        // Once a is known to be non-null the inner null test is false, so this reduces to a
        // non-null style whose hasCharSpacing is true.
        if (a != null && (a == null || a.hasCharSpacing)) {
            return DlgUtility.roundInt(a.charSpacing) / 1000f;
        } else {
            a = sheet.getDefaultStyle();
            // Same reduced test on the sheet default style; a default without the flag falls
            // through to 0.
            if (a != null && (a == null || a.hasCharSpacing)) {
                return DlgUtility.roundInt(a.charSpacing) / 1000f;
            }
            return 0f;
        }
    }

    /**
     * 设置首行缩进
     *
     * @param indent 首行缩进
     */
    @Override
    public void setIndent(float indent) {
        CellStyle2 attr = getOrCreateAttr();
        attr.hasIndent = true;
        // Stored in thousandths like the other spacing setters; getIndent divides by 1000.
        attr.indent = (int) (TableHelper.roundToThousandth(indent) * 1000);
        DialogConfig.setStyleAt(document, sheet, getStartRow(), getStartCol(), attr);
    }

    /**
     * 获取段首缩进
     *
     * @return 返回段首缩进
     */
    @Override
    public float getIndent() {
        if (isShadow()) {
            return ((ShapeNode) cell.getRow().getTable()).getLayoutState()
                    .getIndent();
        }

        CellStyle2 a = getAttr();
        // As in getCharSpacing, the condition comes down to a non-null style with hasIndent set.
        if (a != null && (a == null || a.hasIndent)) {
            return DlgUtility.roundInt(a.indent) / 1000f;
        } else {
            a = sheet.getDefaultStyle();
            if (a != null && a.hasIndent) {
                return DlgUtility.roundInt(a.indent) / 1000f;
            }
            // The fallback here is Defaults.DEFAULT_SPACING rather than 0, so a cell and sheet
            // without an indent still report that constant.
            return Defaults.DEFAULT_SPACING;
        }
    }

    /**
     * 设置前段间距
     */
    @Override
    public void setSpaceBefore(float space) {
        CellStyle2 attr = getOrCreateAttr();
        attr.hasSpaceBefore = true;
        // Same thousandths scaling as the other spacing setters; getSpaceBefore reverses it.
        attr.spaceBefore = (int) (TableHelper.roundToThousandth(space) * 1000);
        DialogConfig.setStyleAt(document, sheet, getStartRow(), getStartCol(), attr);
    }

    /**
     * 获取前段间距
     */
    @Override
    public float getSpaceBefore() {
        if (isShadow()) {
            return ((ShapeNode) cell.getRow().getTable()).getLayoutState()
                    .getSpaceBefore();
        }

        CellStyle2 a = getAttr();
        if (a != null && a.hasSpaceBefore) {
            return DlgUtility.roundInt(a.spaceBefore) / 1000f;
        } else {
            a = sheet.getDefaultStyle();
            if (a != null && a.hasSpaceBefore) {
                return DlgUtility.roundInt(a.spaceBefore) / 1000f;
            }
            // Like getIndent, the last fallback is Defaults.DEFAULT_SPACING, not 0.
            return Defaults.DEFAULT_SPACING;
        }
    }

    /**
     * 设置粗体
     */
    @Override
    public void setBold(boolean bold) {
        CellStyle2 attr = getOrCreateAttr();
        attr.hasBold = true;
        // hasBold is set as well, though isBold reads only the bold field.
        attr.bold = bold;
        DialogConfig.setStyleAt(document, sheet, getStartRow(), getStartCol(), attr);
    }

    /**
     * 检测是否是粗体
     */
    @Override
    public boolean isBold() {
        // Reading can write: when the cell has no style, setBold(true) stores a style with bold
        // set and the method reports true. When a style exists its bold field is returned without
        // checking hasBold, and the sheet default is not consulted.
        CellStyle2 attr = getAttr();
        if (attr == null) {
            setBold(true);
            return true;
        }
        return attr.bold;
    }

    /**
     * 设置斜体
     */
    @Override
    public void setItalic(boolean italic) {
        CellStyle2 attr = getOrCreateAttr();
        attr.hasItalic = true;
        attr.italic = italic;
        DialogConfig.setStyleAt(document, sheet, getStartRow(), getStartCol(), attr);
    }

    /**
     * 检测是否是斜体
     */
    @Override
    public boolean isItalic() {
        // No style gives false and an existing style returns its italic field as is; there is no
        // default-style fallback and, unlike isBold, no write.
        CellStyle2 attr = getAttr();
        if (attr == null) {
            return false;
        }
        return attr.italic;
    }

    /**
     * 设置对齐
     */
    @Override
    public void setAlignment(byte alignment) {
        // Besides the cell style, updates this cell's entry in the indent grid that setIndentLevel
        // and applyIndentLevel keep, but only when that grid and the entry already exist.
        CellStyle2 attr = getOrCreateAttr();

        attr.hasAlign = true;
        attr.align = alignment;
        // The table is found from the active editor's selection start, not from the cell's own
        // row, so the table that is searched is the one holding the selection.
        TextEditor editor = EditorHelper.getActiveEditor(((WpDocument) document).getAppContext());
        ShapeNode shape =
                TableHelper.findTableContaining(document, editor.getSelectionStart());
        DoorData skey2 = sheet.getDoorData();
        // The grid under 203 and 35 is the same indent grid used by setIndentLevel,
        // applyIndentLevel and syncBorders.
        Object[][] oldValue = (Object[][]) skey2.getValue(203, 35);

        if (oldValue != null && editor != null) {
            // clone on an array copies only the outer array, so the row arrays, and the entry
            // written into one of them below, are shared with the grid already stored.
            Object[][] old = (Object[][]) oldValue.clone();
            // findCellIndex gives {0,0} when the cell is not in the found table, so the entry at
            // row 0, column 0 is the one examined then.
            int[] xy = findCellIndex(shape, cell);
            int targetRow = xy[0];
            int targetCol = xy[1];
            // A null entry is left as it is; no entry is created for a cell that has none.
            if (old[targetRow][targetCol] != null) {
                // The entry is cloned, given the new alignment and cloned again before it goes
                // into the array, so the stored object is not the one edited here.
                CellStyle2 a = (CellStyle2) ((CellStyle2) old[targetRow][targetCol]).clone();
                a.hasAlign = true;
                a.align = alignment;
                old[targetRow][targetCol] = a.clone();
                skey2.putObject(203, 35, old.clone());
            }
        }
        // The cell's own style is written last, after the grid update.
        DialogConfig.setStyleAt(document, sheet, getStartRow(), getStartCol(), attr);
    }

    /**
     * 获取块对齐
     */
    @Override
    public byte getAlignment() {
        // Full and dummy cells report 0 without reading any style; getLineMode and isVerticalText
        // rely on this.
        if (cell.isFull() || cell.isDummy()) {
            return 0;
        }
        CellStyle2 attr = getAttr();

        // Otherwise the lookup is the cell style, then the sheet default, then 0, with the stored
        // int narrowed to a byte.
        if (attr != null && attr.hasAlign) {
            return (byte) attr.align;
        }
        attr = sheet.getDefaultStyle();
        if (attr != null && attr.hasAlign) {
            return (byte) attr.align;
        }
        return 0;
    }

    /**
     * Only stored in the locked field, not in the sheet, so the value is lost when a new handler
     * is made for the cell; isUnderline returns it.
     */
    @Override
    public void setLocked(boolean u) {
        locked = u;
    }

    /**
     * Returns the locked field set by setLocked.
     */
    @Override
    public boolean isUnderline() {
        return locked;
    }

    /**
     * 设置删除线
     *
     * @param b 删除线
     */
    @Override
    public void setStrike(boolean b) {
        // The current value is read from the cell's text style, not from this handler directly. If
        // it already matches b nothing is recorded or written.
        boolean hasStrike = cell.getTextStyle().isStrike();
        if (hasStrike == b) {
            return;
        }
        // The action is fired before the write so it captures the old value, paired with the same
        // attribute key written below.
        if (document.isRecording()) {
            PropertyChangeAction event = new PropertyChangeAction(cell, Boolean
                    .valueOf(hasStrike), 16264);
            document.fireCommand(event);
        }
        // On is stored as 1 and off as 0; isStrike accepts only an exact 1.
        if (b) {
            TableHelper.setCellAttr(sheet, getStartRow(), getStartCol(),
                                        16264, 1);

        } else {
            TableHelper.setCellAttr(sheet, getStartRow(), getStartCol(),
                                        16264, 0);
        }
    }

    /**
     * 检测是否是删除线
     */
    @Override
    public boolean isStrike() {
        // Any value other than exactly 1, including one that was never set, reads as off.
        return sheet
                       .findCellIndex(getStartRow(), getStartCol(), 16264) ==
               1;
    }

    /**
     * 检测是否是阴影
     */
    @Override
    public boolean isShadow() {
        // Any non-zero value counts as shadow, unlike isStrike and isEnabled, which require
        // exactly 1. The four spacing getters switch to the table's layout state when this is
        // true.
        return sheet
                       .findCellIndex(getStartRow(), getStartCol(), 16267) != 0;
    }

    /**
     * 设置阴影
     */
    @Override
    public void setShadow(boolean b) {
        // Same pattern as setStrike: compare with the cell's text style, record the old value when
        // recording, then store 1 or 0.
        boolean shadow = cell.getTextStyle().isShadow();
        if (shadow == b) {
            return;
        }
        if (document.isRecording()) {
            PropertyChangeAction e = new PropertyChangeAction(cell, Boolean
                    .valueOf(shadow), 16267);
            document.fireCommand(e);
        }
        if (b) {
            TableHelper.setCellAttr(sheet, getStartRow(), getStartCol(),
                                        16267, 1);
        } else {
            TableHelper.setCellAttr(sheet, getStartRow(), getStartCol(),
                                        16267, 0);
        }
    }

    /**
     * 设置所有大写
     */
    @Override
    public void setCaps(boolean b) {
        ((ShapeNode) cell.getRow().getTable()).getLayoutState()
                .setCaps(b);
    }

    /**
     * Read from the table's layout state, so every cell of the same table reports the same value;
     * isCaps works the same way.
     */
    @Override
    public boolean isOutline() {
        return ((ShapeNode) cell.getRow().getTable()).getLayoutState()
                .isOutline();
    }

    @Override
    public boolean isCaps() {
        return ((ShapeNode) cell.getRow().getTable()).getLayoutState()
                .isCaps();
    }

    /**
     * True only when the table has both caps and outline set; getTracking uses this to pick the
     * scale-value branch.
     */
    public boolean hasBothFlags() {
        if (isCaps() && isOutline()) {
            return true;
        }
        return false;
    }

    /**
     * 获取小型大写
     */
    @Override
    public boolean isSmallCaps() {
        // Both conditions must hold: the attribute must be exactly 1 and DialogConfig must hold a
        // non-null extra object for the start cell.
        if (sheet
                    .findCellIndex(getStartRow(), getStartCol(), 16318) ==
            1) {
            return DialogConfig.getCellExtra(sheet, getStartRow(), getStartCol()) != null;
        }
        return false;
    }

    /**
     * 设置小型大写
     */
    @Override
    public void setSmallCaps(boolean b) {
        // Same compare, record and write pattern as setStrike, checked against the cell's text
        // style.
        boolean caps = cell.getTextStyle().isSmallCaps();
        if (caps == b) {
            return;
        }
        if (document.isRecording()) {
            PropertyChangeAction e = new PropertyChangeAction(cell,
                                                              Boolean.valueOf(caps), 16318);
            document.fireCommand(e);
        }
        // Turning on stores 1 but no extra object, so isSmallCaps stays false until an extra
        // object is stored for the cell by other code.
        if (b) {
            TableHelper.setCellAttr(sheet, getStartRow(), getStartCol(),
                                        16318, 1);
        } else {
            TableHelper.setCellAttr(sheet, getStartRow(), getStartCol(),
                                        16318, 0);
            // Turning off also removes the cell's extra object, so both of isSmallCaps' conditions
            // fail afterwards.
            DialogConfig
                    .setCellExtra(document, sheet, getStartRow(), getStartCol(), null);
        }
    }

    /**
     * 获取间距
     */
    @Override
    public float getTracking() {
        // Dummy cells report 12.0 without reading the sheet.
        if (cell.isDummy()) {
            return 12.0f;
        }
        // The same attribute key is written by setTracking and setKerning and read back raw by
        // getKerning.
        int value = sheet
                .findCellIndex(getStartRow(), getStartCol(), 16265);
        // With no valid stored value, a document of kind 12 takes the start column's attribute
        // 16263 divided by 1000, and any other kind gets 0.
        if (!DoorsUtil.isValid(value)) {
            DocumentModel doc = getFontFamily();
            if (doc.getDocumentHandler()
                        .getDocumentKind((CellRef) doc) ==
                12) {
                return DlgUtility
                               .roundInt(sheet.getColumnAttribute(getStartCol(),
                                                                        16263)) /
                       1000f;
            } else {
                return 0f;
            }
        } else {
            // For a document of kind 14 whose table has both caps and outline, the result comes
            // from the cell's scale value as thousandths times 100; a scale value of 750 that
            // roundInt leaves unchanged gives 75.
            if (getFontFamily().getDocumentHandler()
                        .getDocumentKind((CellRef) getFontFamily()) ==
                14 && hasBothFlags()) {
                return DlgUtility.roundInt(cell.getScaleValue()) /
                       1000f * 100f;
            }
            // With outline on, the stored value is taken as plain thousandths without
            // roundInt. setTracking and setKerning follow the same rule, so the three must
            // change together.
            if (isOutline()) {
                return value / 1000f;
            }
            // Without outline the stored value passes through roundInt first; a stored 1500 left
            // unchanged by roundInt gives 1.5.
            return DlgUtility.roundInt(value) / 1000f;
        }
    }

    /**
     * 获取字距
     */
    @Override
    public int getKerning() {
        // Unlike getTracking, this returns the raw stored int, and 0 for an invalid value. Dummy
        // cells report 12 rounded by roundToThousandth.
        if (cell.isDummy()) {
            // The value is truncated to an int after rounding, so any fraction is dropped.
            return (int) TableHelper.roundToThousandth(12.0f);
        }
        int value = sheet
                .findCellIndex(getStartRow(), getStartCol(), 16265);
        // Only validity is checked; a valid stored value is returned as the raw int, with no
        // scaling.
        if (!DoorsUtil.isValid(value)) {
            return 0;
        } else {
            return value;
        }
    }

    /**
     * 设置间距
     *
     * @param t 间距
     */
    @Override
    public void setTracking(float t) {
        // The current value comes from the cell's text style, which may be another handler
        // instance for the same cell.
        TextStyle tab = cell.getTextStyle();
        float cur = tab.getTracking();
        // The early return compares t with the current tracking after rounding and scaling by
        // 1000; a current tracking of 1.5 is compared against 1500.
        if (t == TableHelper.roundToThousandth(cur) * 1000) {
            return;
        }
        // The recorded old value is the unscaled float read above, paired with the tracking
        // attribute key.
        if (document.isRecording()) {
            PropertyChangeAction e = new PropertyChangeAction(cell, Float
                    .valueOf(cur), 16265);
            document.fireCommand(e);
        }
        // With outline on, t is scaled by 1000 and truncated without rounding first, so 1.5 is
        // stored as 1500; otherwise it passes through roundToThousandth before the same scaling.
        if (isOutline()) {
            TableHelper.setCellAttr(sheet, getStartRow(), getStartCol(),
                                        16265, (int) (t * 1000));
        } else {
            TableHelper.setCellAttr(sheet, getStartRow(), getStartCol(),
                                        16265,
                                        (int) (TableHelper.roundToThousandth(t) * 1000));
        }
    }

    /**
     * 设置字距
     *
     * @param t 字距
     */
    @Override
    public void setKerning(int t) {
        TextStyle tab = cell.getTextStyle();
        float num = tab.getTracking();
        // The current tracking is brought to the stored scale before the comparison: raw for
        // outline, roundToThousandth times 1000 otherwise, then truncated to int. t itself is written
        // unscaled.
        float lastNum = isOutline() ? num : TableHelper.roundToThousandth(num) * 1000;
        if (t == (int) lastNum) {
            return;
        }
        // The action records the float tracking as the old value, while the new value written
        // below is the raw int t.
        if (document.isRecording()) {
            PropertyChangeAction e = new PropertyChangeAction(cell, Float
                    .valueOf(num), 16265);
            document.fireCommand(e);
        }
        // t goes into the same attribute that getTracking scales and getKerning returns raw, with
        // no conversion.
        TableHelper.setCellAttr(sheet, getStartRow(), getStartCol(),
                                    16265, t);
    }

    /**
     * 清空缩进级别
     */
    @Override
    public void clearStyle() {
        // Clears the indent level, then sets the enabled attribute to 0 through setEnabled, which
        // can fire its own recorded action, and finally stores the style.
        CellStyle2 a = getOrCreateAttr();
        if (a != null) {
            a.hasIndentLevel = false;
            a.indentLevel = 0;
            setEnabled(false);
            DialogConfig.setStyleAt(document, sheet, getStartRow(),
                                    getStartCol(), a);
        }
    }

    /**
     * 判断当前单元格是否设置了缩进级别
     */
    @Override
    public boolean isEmpty() {
        // Reports whether the start cell has an indent level flag; a cell with no style reports
        // false.
        CellStyle2 a = getAttr();
        return a != null ? a.hasIndentLevel : false;
    }

    /**
     * 清除所有边框
     */
    @Override
    public void apply() {
        // Removes all six borders by calling each clear method. The four edge clears also reset
        // the neighbour's matching side when the table spacing is zero; the diagonal clears touch
        // only this cell.
        clearTopBorder();
        clearBottomBorder();
        clearLeftBorder();
        clearRightBorder();
        clearDiagonalA();
        clearDiagonalB();
    }

    /**
     * 获取当前边框对象的值
     */
    @Override
    public CellStyle getRange() {
        // Dummy cells, and cells with no style, return the table's shared border object, which
        // needs the table object to be a TableObject. Otherwise readBorderSet fills and returns
        // this handler's borderSet field, so each call overwrites what an earlier call returned.
        CellStyle2 a = getAttr();
        if (cell.isDummy() || a == null) {
            return ((TableObject) cell.getRow().getTable())
                    .sharedHandle();
        }
        return readBorderSet(a);
    }

    /**
     * 获取当前边框对象的值
     */
    @Override
    public CellStyle getSelection() {
        // For dummy or unstyled cells all six styles become -1 while colours and widths keep
        // whatever the reused borderSet held; readInheritedBorders then fills those -1 sides from
        // the table.
        CellStyle2 a = getAttr();
        if (cell.isDummy() || a == null) {
            if (borderSet == null) {
                borderSet = new CellStyle();
            }
            borderSet.topStyle = -1;
            borderSet.bottomStyle = -1;
            borderSet.leftStyle = -1;
            borderSet.rightStyle = -1;
            borderSet.diagUpStyle = -1;
            borderSet.diagDownStyle = -1;
            return borderSet;
        }
        return readBorderSet(a);
    }

    /**
     * Fills the shared borderSet from the start cell style, turning a stored width of 0 into 0.5
     * for every side read, so a side stored with width 0 reads back as 0.5. A side without its
     * has-flag gets style -1.
     */
    private CellStyle readBorderSet(CellStyle2 a) {
        if (borderSet == null) {
            borderSet = new CellStyle();
        }
        if (a.hasTop) {
            borderSet.topStyle = a.topStyle;
            borderSet.topColor = a.topColor;
            borderSet.topWidth = a.topWidth == 0 ? 0.5f : a.topWidth;
        } else {
            borderSet.topStyle = -1;
        }
        if (a.hasLeft) {
            borderSet.leftStyle = a.leftStyle;
            borderSet.leftColor = a.leftColor;
            borderSet.leftWidth = a.leftWidth == 0 ? 0.5f : a.leftWidth;
        } else {
            borderSet.leftStyle = -1;
        }
        if (a.hasDiagA) {
            borderSet.diagDownStyle = a.diagAStyle;
            borderSet.diagDownColor = a.diagAColor;
            borderSet.diagDownWidth = a.diagAWidth == 0 ? 0.5f : a.diagAWidth;
        } else {
            borderSet.diagDownStyle = -1;
        }
        if (a.hasDiagB) {
            borderSet.diagUpStyle = a.diagBStyle;
            borderSet.diagUpColor = a.diagBColor;
            borderSet.diagUpWidth = a.diagBWidth == 0 ? 0.5f : a.diagBWidth;
        } else {
            borderSet.diagUpStyle = -1;
        }
        CellRange range = getDocument();
        // 合并单元格的下边框和右边框存放在末尾单元格上
        if (range.getColumnCount() > 1) {
            // With more than one column in the range, the bottom side is read from the end-column
            // cell of the start row, the same cell that applyBorderSet and setBottomBorder write
            // it to.
            int row = range.getStartRow();
            int col = range.getEndColumn();
            CellStyle2 _a = TableHelper.getCellStyle(sheet, row, col);
            if (_a != null && _a.hasBottom) {
                borderSet.bottomStyle = _a.bottomStyle;
                borderSet.bottomColor = _a.bottomColor;
                borderSet.bottomWidth = _a.bottomWidth == 0 ? 0.5f : _a.bottomWidth;
            } else {
                borderSet.bottomStyle = -1;
            }
        } else {
            if (a.hasBottom) {
                borderSet.bottomStyle = a.bottomStyle;
                borderSet.bottomColor = a.bottomColor;
                borderSet.bottomWidth = a.bottomWidth == 0 ? 0.5f : a.bottomWidth;
            } else {
                borderSet.bottomStyle = -1;
            }
        }
        // With more than one row, the right side is read from the end-row cell in the start
        // column, matching where applyBorderSet and setRightBorder store it.
        if (range.getRowCount() > 1) {
            int row = range.getEndRow();
            int col = range.getStartColumn();
            CellStyle2 _a = TableHelper.getCellStyle(sheet, row, col);

            if (_a != null && _a.hasRight) {
                borderSet.rightStyle = _a.rightStyle;
                borderSet.rightColor = _a.rightColor;
                borderSet.rightWidth = _a.rightWidth == 0 ? 0.5f : _a.rightWidth;
            } else {
                borderSet.rightStyle = -1;
            }
        } else {
            if (a.hasRight) {
                borderSet.rightStyle = a.rightStyle;
                borderSet.rightColor = a.rightColor;
                borderSet.rightWidth = a.rightWidth == 0 ? 0.5f : a.rightWidth;
            } else {
                borderSet.rightStyle = -1;
            }
        }

        return borderSet;
    }

    /**
     * 用表格的默认边框补齐单元格未设置的边框
     *
     * @return 边框属性
     */
    protected CellStyle readInheritedBorders() {
        // Starts from getSelection and replaces each side whose style is -1 with a value from the
        // table's layout-state borders, so the result shows what the cell would draw.
        ShapeNode shape = (ShapeNode) cell.getRow().getTable();
        CellStyle border = shape.getLayoutState()
                .getBorders();

        // The result is also kept in the borderSet field, so later calls to getRange or
        // getSelection overwrite it.
        borderSet = getSelection();

        if (borderSet.topStyle == -1) {
            // Top uses the table's top border only for the cell with index 0 in its row, and the
            // outer border for the others.
            if (cell.getIndex() == 0) {
                borderSet.topStyle = border.topStyle;
                borderSet.topColor = border.topColor;
                borderSet.topWidth = border.topWidth;
            } else {
                borderSet.topStyle = border.outerStyle;
                borderSet.topColor = border.outerColor;
                borderSet.topWidth = border.outerWidth;
            }
        }
        if (borderSet.leftStyle == -1) {
            // Left uses the table's left border when the row has index 0, and the alt border for
            // later rows.
            if (cell.getRow().getIndex() == 0) {
                borderSet.leftStyle = border.leftStyle;
                borderSet.leftColor = border.leftColor;
                borderSet.leftWidth = border.leftWidth;
            } else {
                borderSet.leftStyle = border.altStyle;
                borderSet.leftColor = border.altColor;
                borderSet.leftWidth = border.altWidth;
            }
        }
        if (borderSet.diagDownStyle == -1) {
            borderSet.diagDownStyle = border.diagDownStyle;
            borderSet.diagDownColor = border.diagDownColor;
            borderSet.diagDownWidth = border.diagDownWidth;
        }
        if (borderSet.diagUpStyle == -1) {
            borderSet.diagUpStyle = border.diagUpStyle;
            borderSet.diagUpColor = border.diagUpColor;
            borderSet.diagUpWidth = border.diagUpWidth;
        }
        if (borderSet.bottomStyle == -1) {
            // Bottom uses the table's bottom border only when the cell index is entry count minus
            // 2; for a row with 5 entries that is the cell at index 3, and the cells before it get
            // the outer border.
            if (cell.getIndex() ==
                cell.getRow().getEntryCount() - 2) {
                borderSet.bottomStyle = border.bottomStyle;
                borderSet.bottomColor = border.bottomColor;
                borderSet.bottomWidth = border.bottomWidth;
            } else {
                borderSet.bottomStyle = border.outerStyle;
                borderSet.bottomColor = border.outerColor;
                borderSet.bottomWidth = border.outerWidth;
            }
        }
        if (borderSet.rightStyle == -1) {
            // Right uses the table's right border when the range ends on the table's last row, and
            // the alt border otherwise.
            if (cell.getRange().getEndRow() ==
                shape.getLastRow()) {
                borderSet.rightStyle = border.rightStyle;
                borderSet.rightColor = border.rightColor;
                borderSet.rightWidth = border.rightWidth;
            } else {
                borderSet.rightStyle = border.altStyle;
                borderSet.rightColor = border.altColor;
                borderSet.rightWidth = border.altWidth;
            }
        }

        return borderSet;
    }

    /**
     * 合并单元格时写入边框设置
     *
     * @param borderSet 边框属性
     */
    @Override
    public void writeStyle(CellStyle borderSet) {
        // Only merged ranges are written; for a single cell with one row and one column the call
        // does nothing.
        CellRange range = cell.getRange();
        if (range.getRowCount() > 1 ||
            range.getColumnCount() > 1) {
            applyBorderSet(borderSet);
        }
    }

    @Override
    public void applyStyleToRows(CellStyle borderSet) {
        // Applies the full set to this cell, then for a range spanning several rows copies just
        // the top and bottom sides into each later row's cell at the start column. For rows 2 to 4
        // that means the cells found at rows 3 and 4.
        applyBorderSet(borderSet);
        CellRange range = cell.getRange();
        if (range.getRowCount() > 1) {
            int startRow = range.getStartRow() + 1;
            int endRow = range.getEndRow();
            int startCol = range.getStartColumn();
            ShapeNode shape = (ShapeNode) cell.getRow().getTable();

            for (int j = startRow; j <= endRow; j++) {
                PageLayout lay = shape.getCellAt(j, startCol);

                if (lay != null) {
                    // Each of those cells is updated through its own text style, reading its
                    // current borders with getSelection, so its left, right and diagonal sides
                    // keep their values.
                    TextStyle tab = lay.getTextStyle();
                    CellStyle border = tab.getSelection();
                    border.topStyle = borderSet.topStyle;
                    border.topWidth = borderSet.topWidth;
                    border.topColor = borderSet.topColor;
                    border.bottomStyle = borderSet.bottomStyle;
                    border.bottomWidth = borderSet.bottomWidth;
                    border.bottomColor = borderSet.bottomColor;

                    tab.applyBorderSet(border);
                }
            }
            return;
        }
    }

    /**
     * 把边框设置写入单元格属性, 合并单元格的右边框和下边框写入末尾单元格
     *
     * @param borderSet 边框属性
     */
    @Override
    public void applyBorderSet(CellStyle borderSet) {
        // Every side is stored with its has-flag set to true, even when the incoming style is -1.
        // The right side of a range spanning several rows goes to the end-row cell in the start
        // column and the bottom of a range spanning several columns goes to the end-column cell in
        // the start row, which is where readBorderSet reads them back.
        CellRange range = cell.getRange();
        int row = range.getStartRow();
        int col = range.getStartColumn();
        CellStyle2 a = getOrCreateAttr();
        a.hasTop = true;
        a.topStyle = borderSet.topStyle;
        a.topColor = borderSet.topColor;
        a.topWidth = borderSet.topWidth;
        a.hasLeft = true;
        a.leftStyle = borderSet.leftStyle;
        a.leftColor = borderSet.leftColor;
        a.leftWidth = borderSet.leftWidth;
        a.hasDiagA = true;
        a.diagAStyle = borderSet.diagDownStyle;
        a.diagAColor = borderSet.diagDownColor;
        a.diagAWidth = borderSet.diagDownWidth;
        a.hasDiagB = true;
        a.diagBStyle = borderSet.diagUpStyle;
        a.diagBColor = borderSet.diagUpColor;
        a.diagBWidth = borderSet.diagUpWidth;
        if (range.getRowCount() > 1) {
            int row3 = range.getEndRow();
            // For a range over rows 1 to 3 in column 0, the right side is written to the cell at
            // row 3, column 0 and not to the start cell.
            CellStyle2 a1 = TableHelper.copyCellStyle(sheet, row3, col);
            a1.hasRight = true;
            a1.rightStyle = borderSet.rightStyle;
            a1.rightColor = borderSet.rightColor;
            a1.rightWidth = borderSet.rightWidth;
            DialogConfig.setStyleAt(document, sheet, row3, col, a1);
        } else {
            a.hasRight = true;
            a.rightStyle = borderSet.rightStyle;
            a.rightColor = borderSet.rightColor;
            a.rightWidth = borderSet.rightWidth;
        }
        if (range.getColumnCount() > 1) {
            int col3 = range.getEndColumn();
            CellStyle2 a1 = TableHelper.copyCellStyle(sheet, row, col3);
            a1.hasBottom = true;
            a1.bottomStyle = borderSet.bottomStyle;
            a1.bottomColor = borderSet.bottomColor;
            a1.bottomWidth = borderSet.bottomWidth;
            DialogConfig.setStyleAt(document, sheet, row, col3, a1);
        } else {
            a.hasBottom = true;
            a.bottomStyle = borderSet.bottomStyle;
            a.bottomColor = borderSet.bottomColor;
            a.bottomWidth = borderSet.bottomWidth;
        }
        // The start cell is written last, holding top, left, both diagonals and whichever of right
        // and bottom stayed with it.
        DialogConfig.setStyleAt(document, sheet, row, col, a);
    }

    /**
     * Writes the same fields as applyBorderSet, then remaps the table border grid through
     * applyBorderChange before the start cell is stored.
     */
    @Override
    public void writeStyleWithShift(CellStyle borderSet, int[] params, boolean changeSelection, boolean must) {
        CellRange range = cell.getRange();
        int row = range.getStartRow();
        int col = range.getStartColumn();

        CellStyle2 a = getOrCreateAttr();
        a.hasTop = true;
        a.topStyle = borderSet.topStyle;
        a.topColor = borderSet.topColor;
        a.topWidth = borderSet.topWidth;
        a.hasLeft = true;
        a.leftStyle = borderSet.leftStyle;
        a.leftColor = borderSet.leftColor;
        a.leftWidth = borderSet.leftWidth;
        a.hasDiagA = true;
        a.diagAStyle = borderSet.diagDownStyle;
        a.diagAColor = borderSet.diagDownColor;
        a.diagAWidth = borderSet.diagDownWidth;
        a.hasDiagB = true;
        a.diagBStyle = borderSet.diagUpStyle;
        a.diagBColor = borderSet.diagUpColor;
        a.diagBWidth = borderSet.diagUpWidth;

        if (range.getRowCount() > 1) {
            int row3 = range.getEndRow();
            CellStyle2 a1 = TableHelper.copyCellStyle(sheet, row3, col);
            a1.hasRight = true;
            a1.rightStyle = borderSet.rightStyle;
            a1.rightColor = borderSet.rightColor;
            a1.rightWidth = borderSet.rightWidth;
            DialogConfig.setStyleAt(document, sheet, row3, col, a1);
        } else {
            a.hasRight = true;
            a.rightStyle = borderSet.rightStyle;
            a.rightColor = borderSet.rightColor;
            a.rightWidth = borderSet.rightWidth;
        }

        if (range.getColumnCount() > 1) {
            int col3 = range.getEndColumn();
            CellStyle2 a1 = TableHelper.copyCellStyle(sheet, row,
                                                    col3);
            a1.hasBottom = true;
            a1.bottomStyle = borderSet.bottomStyle;
            a1.bottomColor = borderSet.bottomColor;
            a1.bottomWidth = borderSet.bottomWidth;
            DialogConfig.setStyleAt(document, sheet, row, col3, a1);
        } else {
            a.hasBottom = true;
            a.bottomStyle = borderSet.bottomStyle;
            a.bottomColor = borderSet.bottomColor;
            a.bottomWidth = borderSet.bottomWidth;
        }

        // The must flag arrives in applyBorderChange's changeSelection parameter, which is the
        // boolean that method tests when deciding whether to store the grid.
        applyBorderChange(row, col, a, params, changeSelection, must);
        DialogConfig.setStyleAt(document, sheet, row, col, a);
    }

    /**
     * 表格结构变化(插入、删除、合并、拆分)后重排表格的边框数据
     */
    public void applyBorderChange(int row, int col, CellStyle2 a, int[] params, boolean formulaChange, boolean changeSelection) {
        // Rebuilds the table border grid kept under 203 and 36 after a structural change.
        // params[0] picks how entries move and the later params give positions and counts. cell2,
        // a clone of a, is stored on the cell first and then collects the sides of copied entries
        // through mergeAttr.
        CellStyle2 cell2 = (CellStyle2) a.clone();

        ShapeNode shape = (ShapeNode) cell.getRow().getTable();

        DoorData skey = sheet.getDoorData();
        DialogConfig.setStyleAt(document, sheet, getStartRow(), getStartCol(), cell2);
        if (shape != null) {
            Object[][] o = (Object[][]) skey.getValue(203, 36);
            Object[][] old;
            // The new grid has one more row and one more column than the table reports, which
            // leaves room for every index findCellIndex can return.
            old = new Object[shape.getRowCount() + 1][shape.getColumnCount() + 1];
            // With no stored grid nothing is built or stored.
            if (o != null) {
                // With no params, or a grid of unchanged size and a code other than 20014 and
                // 20016, entries are copied to the same positions.
                if (params == null
                        || o.length == old.length && o[0].length == old[0].length && params[0] != 20014 && params[0] != 20016) {
                    // Copying stops at the smaller size in each dimension, so a stored grid larger
                    // than the new one loses its extra rows and columns.
                    int min = Math.min(o.length, old.length);
                    for (int i = 0; i < min; i++) {
                        int min1 = Math.min(o[i].length, old[i].length);
                        for (int j = 0; j < min1; j++) {
                            if (o[i][j] != null) {
                                old[i][j] = o[i][j];
                                // mergeAttr copies the entry's set sides into cell2 and leaves the
                                // entry as it is.
                                mergeAttr(cell2, (CellStyle2) old[i][j]);
                            }
                        }
                    }
                } else {
                    switch (params[0]) {
                        case 20000:
                        case 20009:
                            // For codes 20000 and 20009 with params[1] equal to 1, rows from
                            // params[2] move down by params[3] and the rows above are kept. With
                            // params[2] equal to 2 and params[3] equal to 1, old row 3 receives
                            // row 2 and old row 4 receives row 3.
                            if (params[1] == 1) {
                                for (int i = params[2]; i < o.length; i++) {
                                    for (int j = 0; j < o[i].length; j++) {
                                        old[i + params[3]][j] = o[i][j];
                                        CellStyle2 a1 = (CellStyle2) old[i + params[3]][j];
                                    }
                                }
                                for (int i = 0; i < params[2]; i++) {
                                    for (int j = 0; j < o[i].length; j++) {
                                        old[i][j] = o[i][j];
                                    }
                                }
                                // The outer loops repeat the same assignment; the net effect is
                                // that rows params[2] up to params[2]+params[3]-1 all take row
                                // params[2]'s entries.
                                for (int i = 0; i < o.length; i++) {
                                    for (int j = 0; j < o[i].length; j++) {
                                        for (int k = params[2]; k < params[2] + params[3]; k++) {
                                            old[k][j] = o[params[2]][j];
                                        }
                                    }
                                }
                                break;
                            }
                            // In the other case, rows up to and including params[2] are kept and
                            // later rows move down by params[3]. With params[2] equal to 1 and
                            // params[3] equal to 2, row 4 takes old row 2, and rows 2 and 3 both
                            // take row 1's entries.
                            for (int i = 0; i <= params[2]; i++) {
                                for (int j = 0; j < old[i].length; j++) {
                                    old[i][j] = o[i][j];
                                }
                            }
                            for (int i = params[2] + params[3] + 1; i < old.length; i++) {
                                for (int j = 0; j < old[i].length; j++) {
                                    old[i][j] = o[i - params[3]][j];
                                }
                            }
                            for (int i = 0; i < old.length; i++) {
                                for (int j = 0; j < old[i].length; j++) {
                                    for (int k = params[2] + 1; k <= params[2] + params[3]; k++) {
                                        old[k][j] = o[params[2]][j];
                                    }
                                }
                            }
                            break;
                        case 20001:
                        case 20008:
                            // For codes 20001 and 20008 with params[1] equal to 4, columns from
                            // params[2] move right by params[3]. Each moved or kept non-null entry
                            // is merged into cell2, and the opened columns get clones of column
                            // params[2].
                            if (params[1] == 4) {
                                for (int i = 0; i < old.length; i++) {
                                    for (int j = params[2]; j < o[i].length; j++) {
                                        if (o[i][j] != null) {
                                            CellStyle2 c1 = (CellStyle2) o[i][j];
                                            mergeAttr(cell2, c1);
                                            old[i][j + params[3]] = c1;
                                        }
                                    }
                                    for (int j = 0; j < params[2]; j++) {
                                        if (o[i][j] != null) {
                                            CellStyle2 c1 = (CellStyle2) o[i][j];
                                            mergeAttr(cell2, c1);
                                            old[i][j] = c1;
                                        }
                                    }
                                }
                                for (int i = 0; i < old.length; i++) {
                                    for (int j = params[2]; j < params[2] + params[3]; j++) {
                                        old[i][j] = o[i][params[2]];
                                        if (o[i][params[2]] != null) {
                                            CellStyle2 c1 = (CellStyle2) ((CellStyle2) o[i][params[2]]).clone();
                                            old[i][j] = c1;
                                        }
                                    }
                                }
                                // Code 20008 then goes through the column before params[2]: where
                                // it has an entry, column params[2]'s entry, or a copy of the
                                // sheet style, is cloned and takes that neighbour's bottom side.
                                // When the column after it is empty, top, left and right are
                                // switched off on the clone.
                                if (params[0] == 20008) {
                                    int column = params[2] - 1;
                                    for (int i = 0; i < old.length; i++) {
                                        CellStyle2 c1 = (CellStyle2) old[i][column];
                                        if (c1 != null) {
                                            CellStyle2 c2 = (CellStyle2) old[i][params[2]];
                                            if (c2 == null) {
                                                c2 = TableHelper.copyCellStyle(sheet, i, params[2]);
                                            }
                                            CellStyle2 c3 = (CellStyle2) c2.clone();
                                            c3.hasBottom = c1.hasBottom;
                                            c3.bottomColor = c1.bottomColor;
                                            c3.bottomStyle = c1.bottomStyle;
                                            c3.bottomWidth = c1.bottomWidth;
                                            if (old[i][params[2] + 1] == null) {
                                                c3.hasLeft = false;
                                                c3.hasTop = false;
                                                c3.hasRight = false;
                                            }
                                            old[i][params[2]] = c3;
                                        }
                                    }
                                }
                                break;
                            }
                            // Otherwise columns up to and including params[2] are kept and later
                            // ones move right by params[3]. The opened columns params[2]+1 to
                            // params[2]+params[3] get clones of column params[2] with the
                            // indent-level flag off.
                            for (int i = 0; i < old.length; i++) {
                                for (int j = 0; j <= params[2]; j++) {
                                    if (o[i][j] != null) {
                                        CellStyle2 c1 = (CellStyle2) o[i][j];
                                        mergeAttr(cell2, c1);
                                        old[i][j] = c1;
                                    }
                                }
                                for (int j = params[2] + params[3] + 1; j < old[i].length; j++) {
                                    old[i][j] = o[i][j - params[3]];
                                }
                            }
                            for (int i = 0; i < old.length; i++) {
                                for (int j = params[2] + 1; j <= params[2] + params[3]; j++) {
                                    old[i][j] = o[i][params[2]];
                                    if (o[i][params[2]] != null) {
                                        CellStyle2 c1 = (CellStyle2) ((CellStyle2) o[i][params[2]]).clone();
                                        c1.hasIndentLevel = false;
                                        old[i][j] = c1;
                                    }
                                }
                            }
                            break;
                        // Code 20002 moves rows from params[2] onward up by params[3]; with
                        // params[2] equal to 1 and params[3] equal to 2, old row 1 takes row 3.
                        case 20002:
                            for (int i = 0; i < params[2]; i++) {
                                for (int j = 0; j < old[i].length; j++) {
                                    old[i][j] = o[i][j];
                                }
                            }
                            for (int i = params[2]; i < old.length; i++) {
                                for (int j = 0; j < old[i].length; j++) {
                                    old[i][j] = o[i + params[3]][j];
                                }
                            }
                            // Row params[2] is then rebuilt column by column: where the last row
                            // that moved out had an entry, the next row's entry, or a sheet copy,
                            // takes that entry's right side as its left side.
                            for (int i = 0; i < old[params[2]].length; i++) {
                                CellStyle2 c1 = (CellStyle2) o[params[2] + params[3] - 1][i];
                                if (c1 != null) {
                                    CellStyle2 c2 =
                                            (CellStyle2) o[params[2] + params[3]][i];
                                    if (c2 == null) {
                                        c2 = TableHelper.copyCellStyle(sheet, params[2] + params[3], i);
                                    }
                                    c2.hasLeft = c1.hasRight;
                                    c2.leftColor = c1.rightColor;
                                    c2.leftStyle = c1.rightStyle;
                                    c2.leftWidth = c1.rightWidth;
                                    // When params[4] lies between 14 and 20 and exactly one row
                                    // was taken at row 0, top and bottom are switched off on that
                                    // rebuilt entry.
                                    if (params[4] >= 14 && params[4] <= 20 && params[2] == 0 &&
                                        params[3] == 1) {
                                        c2.hasTop = false;
                                        c2.hasBottom = false;
                                    }
                                    old[params[2]][i] = c2;
                                }
                            }
                            break;
                        // Code 20003 moves columns from params[2] onward left by params[3] in
                        // every row.
                        case 20003:
                            for (int i = 0; i < old.length; i++) {
                                for (int j = 0; j < params[2]; j++) {
                                    old[i][j] = o[i][j];
                                }
                                for (int j = params[2]; j < old[i].length; j++) {
                                    old[i][j] = o[i][j + params[3]];
                                }
                                CellStyle2 c1 = (CellStyle2) o[i][params[2]];
                                CellStyle2 c2 = (CellStyle2) o[i][params[2] + params[3] - 1];
                                // When params[2] is above 0, the column before the gap takes the
                                // first moved-out entry's top as its bottom and keeps its own top
                                // flag only if it had an entry.
                                if (c1 != null && params[2] > 0) {
                                    CellStyle2 c3 = (CellStyle2) o[i][params[2] - 1];
                                    if (c3 == null) {
                                        c3 = TableHelper.copyCellStyle(sheet, i, params[2] - 1);
                                    }
                                    c3.hasBottom = c1.hasTop;
                                    c3.bottomColor = c1.topColor;
                                    c3.bottomStyle = c1.topStyle;
                                    c3.bottomWidth = c1.topWidth;
                                    CellStyle2 c4 = (CellStyle2) o[i][params[2] - 1];
                                    if (c4 != null) {
                                        c3.hasTop = c4.hasTop;
                                    } else {
                                        c3.hasTop = false;
                                    }
                                    old[i][params[2] - 1] = c3;
                                }
                                // Likewise, the entry after the gap takes the last moved-out
                                // entry's bottom as its top, and its bottom flag survives only if
                                // the stored grid had that entry.
                                if (c2 != null && params[2] > 0) {
                                    CellStyle2 c3 = (CellStyle2) o[i][params[2] + params[3]];
                                    if (c3 == null) {
                                        c3 = TableHelper.copyCellStyle(sheet, i, params[2] + params[3]);
                                    }
                                    c3.hasTop = c2.hasBottom;
                                    c3.topColor = c2.bottomColor;
                                    c3.topStyle = c2.bottomStyle;
                                    c3.topWidth = c2.bottomWidth;
                                    CellStyle2 c4 = (CellStyle2) o[i][params[2] + params[3]];
                                    if (c4 != null) {
                                        c3.hasBottom = c4.hasBottom;
                                    } else {
                                        c3.hasBottom = false;
                                    }
                                    old[i][params[2]] = c3;
                                }
                            }
                            break;
                        case 20006:
                            // For code 20006 with params[1] equal to 2, rows from params[2] move
                            // down by params[3], rows above are kept and row params[2] keeps its
                            // own entries.
                            if (params[1] == 2) {
                                for (int i = params[2]; i < o.length; i++) {
                                    for (int j = 0; j < old[i].length; j++) {
                                        old[i + params[3]][j] = o[i][j];
                                        CellStyle2 a1 = (CellStyle2) old[i + params[3]][j];
                                    }
                                }
                                for (int i = 0; i < params[2]; i++) {
                                    for (int j = 0; j < o[i].length; j++) {
                                        old[i][j] = o[i][j];
                                    }
                                }
                                for (int i = 0; i < old.length; i++) {
                                    for (int j = 0; j < old[i].length; j++) {
                                        old[params[2]][j] = o[params[2]][j];
                                    }
                                }
                                break;
                            }
                            // Otherwise rows before params[2] are kept and every row after it
                            // moves down by exactly one, whatever params[3] holds.
                            for (int i = 0; i < o.length; i++) {
                                for (int j = 0; j < o[i].length; j++) {
                                    if (i < params[2]) {
                                        old[i][j] = o[i][j];
                                    } else if (i == params[2]) {
                                        // Row params[2] gets a new entry built from its own entry,
                                        // or from a sheet copy when only the row above has one.
                                        // When the row above has an entry, its right side becomes
                                        // both the right and the left side of the new entry.
                                        CellStyle2 old1 = (CellStyle2) o[i][j];
                                        CellStyle2 old2 = (CellStyle2) o[i - 1][j];
                                        old[i + 1][j] = old1;
                                        CellStyle2 a1 = null;
                                        if (old1 == null) {
                                            if (old2 != null) {
                                                a1 = TableHelper.copyCellStyle(sheet, i, j);
                                            }
                                        } else {
                                            a1 = (CellStyle2) old1.clone();
                                        }
                                        if (old2 != null) {
                                            a1.hasRight = old2.hasRight;
                                            a1.rightStyle = old2.rightStyle;
                                            a1.rightColor = old2.rightColor;
                                            a1.rightWidth = old2.rightWidth;
                                            a1.hasLeft = old2.hasRight;
                                            a1.leftStyle = old2.rightStyle;
                                            a1.leftColor = old2.rightColor;
                                            a1.leftWidth = old2.rightWidth;
                                        }
                                        old[i][j] = a1;
                                    } else {
                                        old[i + 1][j] = o[i][j];
                                    }
                                }
                            }
                            break;
                        case 20010:
                            // For code 20010 with params[1] equal to 3, everything is copied, then
                            // in the params[4] rows from params[2] the columns from params[3] move
                            // right by params[5], and the opened columns repeat column params[3].
                            if (params[1] == 3) {
                                for (int i = 0; i < o.length; i++) {
                                    for (int j = 0; j < o[i].length; j++) {
                                        old[i][j] = o[i][j];
                                    }
                                }
                                for (int i = params[2]; i < params[2] + params[4]; i++) {
                                    for (int j = params[3]; j < o[i].length; j++) {
                                        old[i][j + params[5]] = o[i][j];
                                    }
                                }
                                for (int i = params[2]; i < params[2] + params[4]; i++) {
                                    for (int j = params[3]; j < params[3] + params[5]; j++) {
                                        old[i][j] = o[i][params[3]];
                                    }
                                }
                                break;
                            }
                            // In the other case, columns before params[3]+params[5] in rows from
                            // params[2] move down by params[4], and the opened band repeats row
                            // params[2].
                            for (int i = 0; i < o.length; i++) {
                                for (int j = 0; j < o[i].length; j++) {
                                    old[i][j] = o[i][j];
                                }
                            }
                            for (int i = params[2]; i < o.length; i++) {
                                for (int j = 0; j < params[3] + params[5]; j++) {
                                    old[i + params[4]][j] = o[i][j];
                                }
                            }
                            for (int i = params[2]; i < params[2] + params[4]; i++) {
                                for (int j = params[3]; j < params[3] + params[5]; j++) {
                                    old[i][j] = o[params[2]][j];
                                }
                            }
                            break;
                        // Code 20011 shifts by quadrant around row params[4] and column params[5]:
                        // the right part moves right by params[2]-1 and the lower part moves down
                        // by params[1]-1. With params[1] equal to 2 and params[2] equal to 3, an
                        // entry at row 1, column 1 lands at row 2, column 3.
                        case 20011:
                            for (int i = 0; i < params[4]; i++) {
                                for (int j = 0; j < params[5]; j++) {
                                    old[i][j] = o[i][j];
                                }
                            }
                            for (int i = 0; i < params[4]; i++) {
                                for (int j = params[5]; j < o[i].length; j++) {
                                    old[i][j + params[2] - 1] = o[i][j];
                                }
                            }
                            for (int i = params[4]; i < o.length; i++) {
                                for (int j = 0; j < params[5]; j++) {
                                    old[i + params[1] - 1][j] = o[i][j];
                                }
                            }
                            for (int i = params[4]; i < o.length; i++) {
                                for (int j = params[5]; j < o[i].length; j++) {
                                    // The lower right quadrant is bounds-checked, so entries that
                                    // would land outside the new grid are dropped.
                                    if (i + params[1] - 1 < old.length && j + params[2] - 1 < old[i + params[1] - 1].length) {
                                        old[i + params[1] - 1][j + params[2] - 1] = o[i][j];
                                    }
                                }
                            }
                            // Finally the params[2] columns starting at params[5] all repeat
                            // column params[5] in each row that fits.
                            for (int i = 0; i < o.length; i++) {
                                for (int j = 0; j < params[2]; j++) {
                                    if (i < old.length && params[5] + j < old[i].length) {
                                        old[i][params[5] + j] = o[i][params[5]];
                                    }
                                }
                            }
                            break;
                        case 20012: {
                            // Code 20012 with params[1] equal to 1 keeps rows up to params[2] and
                            // moves rows after params[3] up by params[3]-params[2]; with params[2]
                            // equal to 1 and params[3] equal to 3, row 4 moves to row 2.
                            if (params[1] == 1) {
                                for (int i = 0; i <= params[2]; i++) {
                                    for (int j = 0; j < o[i].length; j++) {
                                        old[i][j] = o[i][j];
                                    }
                                }
                                int lastIndex = params[3] - params[2];
                                for (int i = params[3] + 1; i < o.length; i++) {
                                    for (int j = 0; j < o[i].length; j++) {
                                        old[i - lastIndex][j] = o[i][j];
                                    }
                                }
                                break;
                            }
                            // With params[1] equal to 2 the same shift is done on columns, over
                            // only the rows both grids have.
                            if (params[1] == 2) {
                                int lastIndex = params[3] - params[2];
                                int len = o.length <= old.length ? o.length : old.length;
                                for (int i = 0; i < len; i++) {
                                    for (int j = 0; j <= params[2]; j++) {
                                        old[i][j] = o[i][j];
                                    }
                                }
                                for (int i = 0; i < len; i++) {
                                    for (int j = params[3] + 1; j < o[i].length; j++) {
                                        old[i][j - lastIndex] = o[i][j];
                                    }
                                }
                                break;
                            }
                            // For any other params[1], the rows params[2] to params[3] each close
                            // their own column gap, read as a pair from params starting at index
                            // 4, two values per row; rows outside that band are copied as they
                            // stand.
                            for (int i = 0; i < params[2]; i++) {
                                for (int j = 0; j < o[i].length; j++) {
                                    old[i][j] = o[i][j];
                                }
                            }
                            int idx = 0;
                            for (int i = params[2]; i <= params[3]; i++) {
                                int left = params[4 + idx * 2];
                                int right = params[4 + idx * 2 + 1];
                                for (int j = params[3] + 1; j < o[i].length; j++) {
                                    old[i][j - (right - left)] = o[i][j];
                                }
                                idx++;
                            }
                            for (int i = params[3] + 1; i < o.length; i++) {
                                for (int j = 0; j < o[i].length; j++) {
                                    old[i][j] = o[i][j];
                                }
                            }
                            break;
                        }
                        // Code 20013 follows the 20011 layout but divides the offsets: the column
                        // shift is params[2]/params[7]-1 and the row shift is params[1]/params[6],
                        // minus 1 unless that would give a negative index. With params[1] equal to
                        // 4 and params[6] equal to 2 the rows move down by 1.
                        case 20013:
                            for (int i = 0; i < params[4]; i++) {
                                for (int j = 0; j < params[5]; j++) {
                                    old[i][j] = o[i][j];
                                }
                            }
                            for (int i = 0; i < params[4]; i++) {
                                for (int j = params[5]; j < o[i].length; j++) {
                                    old[i][j + params[2] / params[7] - 1] = o[i][j];
                                }
                            }
                            for (int i = params[4]; i < o.length; i++) {
                                for (int j = 0; j < params[5]; j++) {
                                    int flag = 1;
                                    if (i + params[1] / params[6] - 1 < 0) {
                                        flag = 0;
                                    }
                                    old[i + params[1] / params[6] - flag][j] = o[i][j];
                                }
                            }
                            for (int i = params[4]; i < o.length; i++) {
                                for (int j = params[5]; j < o[i].length; j++) {
                                    int flag = 1;
                                    if (i + params[1] / params[6] - 1 < 0) {
                                        flag = 0;
                                    }
                                    if (j + params[2] - params[7] < old[i + params[1] / params[6] - flag].length) {
                                        old[i + params[1] / params[6] - flag][j + params[2] - params[7]] = o[i][j];
                                    }
                                }
                            }
                            // With params[1] equal to 1, row params[4] repeats its params[5] entry
                            // across params[2] columns, and every other row is then copied back
                            // from the stored grid as it stands, undoing the shifts on those rows.
                            if (params[1] == 1) {
                                for (int i = 0; i < params[2]; i++) {
                                    old[params[4]][params[5] + i] = o[params[4]][params[5]];
                                }
                                for (int i = 0; i < o.length; i++) {
                                    if (i != params[4]) {
                                        for (int j = 0; j < o[i].length; j++) {
                                            old[i][j] = o[i][j];
                                        }
                                    }
                                }
                                break;
                            }
                            // Otherwise every row repeats its params[5] entry across the next
                            // params[2] columns.
                            for (int i = 0; i < o.length; i++) {
                                for (int j = 0; j < params[2]; j++) {
                                    old[i][params[5] + j] = o[i][params[5]];
                                }
                            }
                            break;
                        // Code 20014 copies the rows both grids share, then in rows params[2] to
                        // params[3] moves columns after params[5] left by params[5]-params[4]+1.
                        // With params[4] equal to 1 and params[5] equal to 2, column 3 moves to
                        // column 1.
                        case 20014: {
                            int lastHeight = params[3] - params[2] + 1;
                            int lastWidth = params[5] - params[4] + 1;
                            int len = Math.min(o.length, old.length);
                            for (int i = 0; i < len; i++) {
                                for (int j = 0; j < old[i].length; j++) {
                                    old[i][j] = o[i][j];
                                }
                            }
                            for (int i = params[2]; i <= params[3]; i++) {
                                if (i < len) {
                                    for (int j = params[5] + 1; j < o[i].length; j++) {
                                        old[i][j - lastWidth] = o[i][j];
                                    }
                                }
                            }
                            break;
                        }
                        // Code 20016 copies everything, then in columns params[4] to params[5]
                        // each row from params[2] takes the entry params[3]-params[2]+1 rows
                        // below, unless that row and the one after it are past the end, in which
                        // case it keeps its own.
                        case 20016: {
                            int lastHeight = params[3] - params[2] + 1;
                            int lastWidth = params[5] - params[4] + 1;
                            for (int i = 0; i < o.length; i++) {
                                for (int j = 0; j < old[i].length; j++) {
                                    old[i][j] = o[i][j];
                                }
                            }
                            for (int i = params[2]; i < o.length; i++) {
                                for (int j = params[4]; j <= params[5]; j++) {
                                    if (i + lastHeight + 1 >= o.length) {
                                        old[i][j] = o[i][j];
                                    } else {
                                        old[i][j] = o[i + lastHeight][j];
                                    }
                                }
                            }
                            break;
                        }
                        // Any other code leaves the new grid with no entries, which replaces the
                        // stored grid with empty entries if the store below happens.
                        default:
                            break;
                    }
                }
                // 是否是表格的最后一个单元格
                boolean flag;
                // The cell tested depends on whether the table's row count is even: the last row's
                // last column if it is, the row before the last if not.
                if (shape.getRowCount() % 2 == 0) {
                    flag = cell == shape.getCellAt(shape.getLastRow(), shape.getColumnCount() - 1);
                } else {
                    flag = cell == shape.getCellAt(shape.getLastRow() - 1, shape.getColumnCount() - 1);
                }

                // The grid is stored only while the document is recording, and only for the
                // matching last cell, when changeSelection is set, or for codes 20014 and 20016;
                // otherwise the remapped grid is thrown away.
                if (document.isRecording() && (flag || changeSelection ||
                                                   params != null && (params[0] == 20014 || params[0] == 20016))) {
                    skey.putObject(203, 36, old);
                    // The action holds the grid as it was before this call, under code 10005; the
                    // indent grid uses 10004.
                    PropertyChangeAction e = new PropertyChangeAction(document, sheet
                            .getSheetKey(), 203, 36, o, 10005);
                    document.fireCommand(e);
                }
            }
        }
    }

    @Override
    public void setTopBorder(CellStyle borderSet) {
        // borderMode decides, through clearOtherSides, which sides of the clone reach the table
        // grid.
        int mode = borderSet.borderMode;
        int top = borderSet.topStyle;
        Color col = borderSet.topColor;
        float size = borderSet.topWidth;
        ShapeNode shape = (ShapeNode) cell.getRow().getTable();
        CellRange ranges = cell.getRange();
        int topRow = ranges.getStartRow();
        int bottomRow = ranges.getEndRow();
        int column = ranges.getStartColumn();
        CellStyle2 a = TableHelper.copyCellStyle(sheet, topRow, column);
        a.hasTop = true;
        a.topStyle = top;
        a.topColor = col;
        a.topWidth = size;
        // The clone keeps clearOtherSides from changing a, which still has all its sides when
        // stored below. With mode 3 only the top stays set on the clone; with mode 2 even the top
        // flag is cleared, so the grid entry gets its top switched off.
        applyStyleOp(clearOtherSides((CellStyle2) a.clone(), mode), 3);
        DialogConfig.setStyleAt(document, sheet, topRow,
                                column, a);

        // Only when the table spacing is zero and the cell is not the first in its row: for every
        // row in the range, the cell in the previous column takes this top as its bottom. With the
        // start column 3, the cells of column 2 are updated at each one's end column.
        if (shape.getLayoutState().getSpacing() == 0 && cell.getIndex() != 0) {
            int idx = column - 1;
            for (int i = topRow; i <= bottomRow; i++) {
                PageLayout lay = shape.getCellAt(i, idx);
                if (lay != null) {
                    int x = lay.getRange().getEndColumn();
                    CellStyle2 _a = TableHelper.copyCellStyle(sheet, i, x);
                    _a.hasBottom = true;
                    _a.bottomStyle = top;
                    _a.bottomColor = col;
                    _a.bottomWidth = size;
                    DialogConfig.setStyleAt(document, sheet, i,
                                            x, _a);
                }
            }
            return;
        }
    }

    @Override
    public void clearTopBorder() {
        // Clears the top side on the start-column cell of every row in the range, skipping rows
        // where no style is returned.
        ShapeNode shape = (ShapeNode) cell.getRow().getTable();
        CellRange range = cell.getRange();
        int top = range.getStartRow();
        int bottom = range.getEndRow();
        int column = range.getStartColumn();
        for (int i = top; i <= bottom; i++) {
            CellStyle2 _a = TableHelper.copyCellStyle(sheet, i, column);
            if (_a != null) {
                _a.hasTop = false;
                _a.topStyle = -1;
                DialogConfig.setStyleAt(document, sheet, i,
                                        column, _a);
            }
        }
        // A non-zero table spacing stops here and leaves the neighbours' sides alone, matching
        // setTopBorder.
        if (shape.getLayoutState().getSpacing() != 0) {
            return;
        }
        int prevColumn = column - 1;
        // For a cell that is not first in its row, the previous column's bottom side is cleared on
        // the same rows.
        if (cell.getIndex() != 0) {
            for (int i = top; i <= bottom; i++) {
                CellStyle2 _a = TableHelper.copyCellStyle(sheet, i, prevColumn);
                if (_a != null) {
                    _a.hasBottom = false;
                    _a.bottomStyle = -1;
                }
                DialogConfig.setStyleAt(document, sheet, i, prevColumn, _a);
            }
        }
    }

    @Override
    public void setBottomBorder(CellStyle borderSet) {
        int mode = borderSet.borderMode;
        int bottom = borderSet.bottomStyle;
        Color col = borderSet.bottomColor;
        float size = borderSet.bottomWidth;
        ShapeNode shape = (ShapeNode) cell.getRow().getTable();
        CellRange range = cell.getRange();
        int topRow = range.getStartRow();
        int bottomRow = range.getEndRow();
        int column = range.getStartColumn();
        // Despite its name this holds the end column; the bottom of a range spanning several
        // columns is stored on that end-column cell, as applyBorderSet does.
        int row2 = range.getEndColumn();

        if (range.getColumnCount() > 1) {
            CellStyle2 _a = TableHelper.copyCellStyle(sheet, topRow,
                                                    row2);

            _a.hasBottom = true;
            _a.bottomStyle = bottom;
            _a.bottomColor = col;
            _a.bottomWidth = size;

            // Type 4 tells applyStyleOp to copy only the bottom side into the grid entry.
            applyStyleOp(clearOtherSides((CellStyle2) _a.clone(), mode), 4);
            DialogConfig.setStyleAt(document, sheet, topRow,
                                    row2, _a);
        } else {
            CellStyle2 a = getOrCreateAttr();
            a.hasBottom = true;
            a.bottomStyle = bottom;
            a.bottomColor = col;
            a.bottomWidth = size;
            applyStyleOp(clearOtherSides((CellStyle2) a.clone(), mode), 4);

            DialogConfig.setStyleAt(document, sheet, topRow,
                                    column, a);
        }
        // With zero table spacing and a cell that is not dummy, each row's cell in the column
        // after the end takes this bottom as its top, written at that cell's start column.
        if (shape.getLayoutState().getSpacing() == 0 &&
            !cell.isDummy()) {
            int row3 = row2 + 1;
            for (int i = topRow; i <= bottomRow; i++) {
                PageLayout lay = shape.getCellAt(i, row3);
                if (lay != null) {
                    CellRange rect = lay.getRange();
                    int column2 = rect.getStartColumn();
                    CellStyle2 _a = TableHelper.copyCellStyle(sheet, i, column2);
                    _a.hasTop = true;
                    _a.topStyle = bottom;
                    _a.topColor = col;
                    _a.topWidth = size;
                    DialogConfig.setStyleAt(document, sheet, i,
                                            column2, _a);
                }
            }
            return;
        }
    }

    @Override
    public void clearBottomBorder() {
        // Clears the bottom side at the end column for every row of the range, the column where
        // merged ranges keep it.
        ShapeNode shape = (ShapeNode) cell.getRow().getTable();
        CellRange range = cell.getRange();
        int top = range.getStartRow();
        int bottom = range.getEndRow();
        int column = range.getEndColumn();
        for (int i = top; i <= bottom; i++) {
            CellStyle2 _a = TableHelper.copyCellStyle(sheet, i, column);
            if (_a != null) {
                _a.hasBottom = false;
                _a.bottomStyle = -1;
                DialogConfig.setStyleAt(document, sheet, i,
                                        column, _a);
            }
        }

        // Zero spacing and a cell that is not dummy are needed before the top side of the next
        // column is cleared as well.
        if (shape.getLayoutState().getSpacing() != 0 ||
            cell.isDummy()) {
            return;
        }
        column += 1;
        for (int i = top; i <= bottom; i++) {
            CellStyle2 _a = TableHelper.copyCellStyle(sheet, i, column);
            if (_a != null) {
                _a.hasTop = false;
                _a.topStyle = -1;
                DialogConfig.setStyleAt(document, sheet, i,
                                        column, _a);
            }
        }
    }

    /**
     * Fires no PropertyChangeAction of its own; any recording happens inside applyStyleOp for the
     * grid entry.
     */
    @Override
    public void setLeftBorderWithUndo(CellStyle borderSet) {
        int mode = borderSet.borderMode;
        int top = borderSet.leftStyle;
        Color col = borderSet.leftColor;
        float size = borderSet.leftWidth;
        ShapeNode shape = (ShapeNode) cell.getRow().getTable();
        CellRange range = cell.getRange();
        int row = range.getStartRow();
        int column = range.getStartColumn();
        int column2 = range.getEndColumn();
        CellStyle2 a = TableHelper.copyCellStyle(sheet, row,
                                               column);
        a.hasLeft = true;
        a.leftStyle = top;
        a.leftColor = col;
        a.leftWidth = size;
        // Type 2 copies only the left side into the table grid entry.
        applyStyleOp(clearOtherSides((CellStyle2) a.clone(), mode), 2);

        DialogConfig.setStyleAt(document, sheet, row,
                                column, a);

        // With zero spacing and a start row above 0, neighbours in the previous row that lie
        // wholly inside the range's columns take this left as their right side. A neighbour that
        // reaches outside the span is skipped.
        if (shape.getLayoutState().getSpacing() == 0 && row != 0) {
            int row2 = row - 1;
            for (int i = column; i <= column2; i++) {
                PageLayout lay = shape.getCellAt(row2, i);
                if (lay != null) {
                    CellRange range2 = lay.getRange();
                    if (range2.getStartColumn() >= range.getStartColumn() && range2.getEndColumn() <= range.getEndColumn()) {
                        CellStyle2 _a2 =
                                TableHelper.copyCellStyle(sheet, range2.getStartRow(),
                                                        range2.getStartColumn());
                        _a2.hasRight = true;
                        _a2.rightStyle = top;
                        _a2.rightColor = col;
                        _a2.rightWidth = size;
                        DialogConfig.setStyleAt(document, sheet,
                                                range2.getStartRow(), range2.getStartColumn(), _a2);
                    }
                }
            }
            return;
        }
    }

    @Override
    public void clearLeftBorder() {
        // Clears the left side on the start row across every column of the range.
        ShapeNode shape = (ShapeNode) cell.getRow().getTable();
        CellRange range = cell.getRange();
        int row = range.getStartRow();
        int column = range.getStartColumn();
        int column2 = range.getEndColumn();
        for (int i = column; i <= column2; i++) {
            CellStyle2 _a = TableHelper.copyCellStyle(sheet, row, i);
            if (_a != null) {
                _a.hasLeft = false;
                _a.leftStyle = -1;
                DialogConfig.setStyleAt(document, sheet, row, i, _a);
            }
        }
        if (shape.getLayoutState().getSpacing() != 0) {
            return;
        }

        // When spacing is zero and the range does not start at row 0, the previous row's right
        // side is cleared over the same columns.
        if (row != 0) {
            int row2 = row - 1;

            for (int i = column; i <= column2; i++) {
                CellStyle2 _a = TableHelper.copyCellStyle(sheet, row2, i);
                if (_a != null) {
                    _a.hasRight = false;
                    _a.rightStyle = -1;
                    DialogConfig.setStyleAt(document, sheet, row2, i, _a);
                }
            }
        }
    }

    /**
     * Unlike setRightBorderWithUndo, this skips clearOtherSides and applyStyleOp, so the table
     * border grid is not updated.
     */
    @Override
    public void setRightBorder(CellStyle borderSet) {
        int top = borderSet.rightStyle;
        Color col = borderSet.rightColor;
        float size = borderSet.rightWidth;
        ShapeNode shape = (ShapeNode) cell.getRow().getTable();
        CellRange range = cell.getRange();
        int row = range.getStartRow();
        int row2 = range.getEndRow();
        int column = range.getStartColumn();
        int column2 = range.getEndColumn();

        // A range spanning several rows keeps its right side on the end-row cell in the start
        // column, the cell readBorderSet reads it from.
        if (range.getRowCount() > 1) {
            CellStyle2 _a = TableHelper.copyCellStyle(sheet, row2,
                                                    column);
            _a.hasRight = true;
            _a.rightStyle = top;
            _a.rightColor = col;
            _a.rightWidth = size;

            DialogConfig.setStyleAt(document, sheet, row2,
                                    column, _a);
        } else {
            CellStyle2 _a = getOrCreateAttr();
            _a.hasRight = true;
            _a.rightStyle = top;
            _a.rightColor = col;
            _a.rightWidth = size;

            DialogConfig.setStyleAt(document, sheet, row,
                                    column, _a);
        }

        // When spacing is zero and the range does not end on the table's last row, cells in the
        // next row that lie wholly inside the column span take this right as their left side.
        if (shape.getLayoutState().getSpacing() == 0 && row2 != shape.getLastRow()) {
            row = row2 + 1;
            for (int i = column; i <= column2; i++) {
                PageLayout lay = shape.getCellAt(row, i);
                if (lay != null) {
                    CellRange rect = lay.getRange();
                    if (rect.getStartColumn() >= range.getStartColumn() &&
                        rect.getEndColumn() <= range.getEndColumn()) {
                        CellStyle2 _a = TableHelper.copyCellStyle(sheet, row, i);
                        _a.hasLeft = true;
                        _a.leftStyle = top;
                        _a.leftColor = col;
                        _a.leftWidth = size;

                        DialogConfig.setStyleAt(document, sheet, row,
                                                i, _a);
                    }
                }
            }
            return;
        }
    }

    /**
     * Same writes as setRightBorder, plus a grid update of the right side through applyStyleOp
     * with type 1.
     */
    @Override
    public void setRightBorderWithUndo(CellStyle borderSet) {
        int mode = borderSet.borderMode;
        int top = borderSet.rightStyle;
        Color col = borderSet.rightColor;
        float size = borderSet.rightWidth;
        ShapeNode shape = (ShapeNode) cell.getRow().getTable();
        CellRange range = cell.getRange();
        int row = range.getStartRow();
        int row2 = range.getEndRow();
        int column = range.getStartColumn();
        int column2 = range.getEndColumn();

        if (range.getRowCount() > 1) {
            CellStyle2 _a = TableHelper.copyCellStyle(sheet, row2,
                                                    column);
            _a.hasRight = true;
            _a.rightStyle = top;
            _a.rightColor = col;
            _a.rightWidth = size;
            // Only the clone is trimmed by clearOtherSides; _a is stored with all of its sides.
            applyStyleOp(clearOtherSides((CellStyle2) _a.clone(), mode), 1);

            DialogConfig.setStyleAt(document, sheet, row2,
                                    column, _a);
        } else {
            CellStyle2 _a = getOrCreateAttr();
            _a.hasRight = true;
            _a.rightStyle = top;
            _a.rightColor = col;
            _a.rightWidth = size;
            applyStyleOp(clearOtherSides((CellStyle2) _a.clone(), mode), 1);

            DialogConfig.setStyleAt(document, sheet, row,
                                    column, _a);
        }

        if (shape.getLayoutState().getSpacing() == 0 && row2 != shape.getLastRow()) {
            row = row2 + 1;
            for (int i = column; i <= column2; i++) {
                PageLayout lay = shape.getCellAt(row, i);
                if (lay != null) {
                    CellRange rect = lay.getRange();
                    if (rect.getStartColumn() >= range.getStartColumn() &&
                        rect.getEndColumn() <= range.getEndColumn()) {
                        CellStyle2 _a = TableHelper.copyCellStyle(sheet, row, i);
                        _a.hasLeft = true;
                        _a.leftStyle = top;
                        _a.leftColor = col;
                        _a.leftWidth = size;

                        DialogConfig.setStyleAt(document, sheet, row,
                                                i, _a);
                    }
                }
            }
            return;
        }
    }

    /**
     * 把单边的边框设置同步到表格的边框数据中
     *
     * @param a    边框属性
     * @param type 边的类型: 1 右, 2 左, 3 上, 4 下, 5 斜线A, 6 斜线B
     */
    public void applyStyleOp(CellStyle2 a, int type) {
        // Copies one side of a into this cell's entry in the table border grid. Dummy cells return
        // at once, and so do tables whose layout state reports style info 0, which keep no grid.
        if (cell.isDummy()) {
            return;
        }
        ShapeNode shape = (ShapeNode) cell.getRow().getTable();
        int[] xy = findCellIndex(shape, cell);
        int targetRow = xy[0];
        int targetCol = xy[1];

        if (shape != null) {
            if (shape.getLayoutState().getStyleInfo()[0] == 0) {
                return;
            }

            DoorData skey =
                    sheet.getDoorData();
            // A grid with one extra row and column is made fresh, so the stored array is replaced
            // rather than changed.
            Object[][] old = new Object[shape.getRowCount() + 1][shape.getColumnCount() + 1];
            Object[][] skeyValue =
                    (Object[][]) skey.getValue(203, 36);
            Object[][] vs = new Object[shape.getRowCount() + 1][shape.getColumnCount() + 1];
            if (skeyValue != null) {
                for (int i = 0; i < skeyValue.length; i++) {
                    for (int j = 0; j < skeyValue[i].length; j++) {
                        // Only the target position changes: an existing entry is cloned and gets
                        // the side that type selects, and every other entry is carried over.
                        if (i == targetRow && j == targetCol) {
                            if (skeyValue[i][j] != null) {
                                CellStyle2 oldA = (CellStyle2) skeyValue[i][j];
                                vs[i][j] = applyStyleFields((CellStyle2) oldA.clone(), a, type);
                            } else {
                                // With no entry, a itself is stored with all its fields.
                                // setTopBorder and the other edge setters pass a trimmed clone,
                                // while setDiagonalA and setDiagonalB pass the same object they
                                // then store on the cell.
                                vs[i][j] = a;
                            }
                        } else {
                            // Positions beyond the new grid's size throw and are skipped, so
                            // entries outside the current table size are dropped.
                            try {
                                vs[i][j] = skeyValue[i][j];
                            } catch (Exception e) {

                            }
                        }
                    }
                }
                skey.putObject(203, 36, vs);
            } else {
                // With no grid yet, one is created holding only this cell's entry.
                old[targetRow][targetCol] = a;
                skey.putObject(203, 36, old);
            }
            // The action records the previous grid, which is null when none existed, under code
            // 10005.
            if (document.isRecording()) {
                PropertyChangeAction e =
                        new PropertyChangeAction(document, sheet.getSheetKey(), 203, 36, skeyValue, 10005);
                document.fireCommand(e);
            }
        }
    }

    /**
     * Copies one side chosen by type from a into old, has-flag included even when it is false. 1
     * is right, 2 left, 3 top, 4 bottom, 5 diagonal A and 6 diagonal B; any other type leaves old
     * unchanged. Returns old itself.
     */
    public CellStyle2 applyStyleFields(CellStyle2 old, CellStyle2 a, int type) {
        switch (type) {
            case 1:
                old.hasRight = a.hasRight;
                old.rightStyle = a.rightStyle;
                old.rightColor = a.rightColor;
                old.rightWidth = a.rightWidth;
                break;
            case 2:
                old.hasLeft = a.hasLeft;
                old.leftStyle = a.leftStyle;
                old.leftColor = a.leftColor;
                old.leftWidth = a.leftWidth;
                break;
            case 3:
                old.hasTop = a.hasTop;
                old.topStyle = a.topStyle;
                old.topColor = a.topColor;
                old.topWidth = a.topWidth;
                break;
            case 4:
                old.hasBottom = a.hasBottom;
                old.bottomStyle = a.bottomStyle;
                old.bottomColor = a.bottomColor;
                old.bottomWidth = a.bottomWidth;
                break;
            case 5:
                old.hasDiagA = a.hasDiagA;
                old.diagAStyle = a.diagAStyle;
                old.diagAColor = a.diagAColor;
                old.diagAWidth = a.diagAWidth;
                break;
            case 6:
                old.hasDiagB = a.hasDiagB;
                old.diagBStyle = a.diagBStyle;
                old.diagBColor = a.diagBColor;
                old.diagBWidth = a.diagBWidth;
                break;
            default:
                break;
        }
        return old;
    }

    /**
     * Copies into old only the sides that a has set, so an unset side in a never clears old. If a
     * has only its top set, old gains a's top and keeps its own right, left, bottom and diagonals.
     */
    public CellStyle2 mergeAttr(CellStyle2 old, CellStyle2 a) {
        if (a.hasRight) {
            old.hasRight = a.hasRight;
            old.rightStyle = a.rightStyle;
            old.rightColor = a.rightColor;
            old.rightWidth = a.rightWidth;
        }
        if (a.hasLeft) {
            old.hasLeft = a.hasLeft;
            old.leftStyle = a.leftStyle;
            old.leftColor = a.leftColor;
            old.leftWidth = a.leftWidth;
        }
        if (a.hasTop) {
            old.hasTop = a.hasTop;
            old.topStyle = a.topStyle;
            old.topColor = a.topColor;
            old.topWidth = a.topWidth;
        }
        if (a.hasBottom) {
            old.hasBottom = a.hasBottom;
            old.bottomStyle = a.bottomStyle;
            old.bottomColor = a.bottomColor;
            old.bottomWidth = a.bottomWidth;
        }
        if (a.hasDiagA) {
            old.hasDiagA = a.hasDiagA;
            old.diagAStyle = a.diagAStyle;
            old.diagAColor = a.diagAColor;
            old.diagAWidth = a.diagAWidth;
        }
        if (a.hasDiagB) {
            old.hasDiagB = a.hasDiagB;
            old.diagBStyle = a.diagBStyle;
            old.diagBColor = a.diagBColor;
            old.diagBWidth = a.diagBWidth;
        }
        return old;
    }

    /**
     * Same merge as mergeAttr except that the bottom side is never copied, whatever a holds.
     */
    public CellStyle2 mergeAttrWithoutBottom(CellStyle2 old, CellStyle2 a) {
        if (a.hasRight) {
            old.hasRight = a.hasRight;
            old.rightStyle = a.rightStyle;
            old.rightColor = a.rightColor;
            old.rightWidth = a.rightWidth;
        }
        if (a.hasLeft) {
            old.hasLeft = a.hasLeft;
            old.leftStyle = a.leftStyle;
            old.leftColor = a.leftColor;
            old.leftWidth = a.leftWidth;
        }
        if (a.hasTop) {
            old.hasTop = a.hasTop;
            old.topStyle = a.topStyle;
            old.topColor = a.topColor;
            old.topWidth = a.topWidth;
        }
        if (a.hasDiagA) {
            old.hasDiagA = a.hasDiagA;
            old.diagAStyle = a.diagAStyle;
            old.diagAColor = a.diagAColor;
            old.diagAWidth = a.diagAWidth;
        }
        if (a.hasDiagB) {
            old.hasDiagB = a.hasDiagB;
            old.diagBStyle = a.diagBStyle;
            old.diagBColor = a.diagBColor;
            old.diagBWidth = a.diagBWidth;
        }
        return old;
    }

    /**
     * Copies five sides from the border set into a with their flags set true, mapping down to
     * diagonal A and up to diagonal B. The bottom side is not touched. Returns a itself.
     */
    public CellStyle2 fillAttr(CellStyle2 a, CellStyle borderSet) {
        a.hasTop = true;
        a.topStyle = borderSet.topStyle;
        a.topColor = borderSet.topColor;
        a.topWidth = borderSet.topWidth;
        a.hasLeft = true;
        a.leftStyle = borderSet.leftStyle;
        a.leftColor = borderSet.leftColor;
        a.leftWidth = borderSet.leftWidth;
        a.hasDiagA = true;
        a.diagAStyle = borderSet.diagDownStyle;
        a.diagAColor = borderSet.diagDownColor;
        a.diagAWidth = borderSet.diagDownWidth;
        a.hasDiagB = true;
        a.diagBStyle = borderSet.diagUpStyle;
        a.diagBColor = borderSet.diagUpColor;
        a.diagBWidth = borderSet.diagUpWidth;
        a.hasRight = true;
        a.rightStyle = borderSet.rightStyle;
        a.rightColor = borderSet.rightColor;
        a.rightWidth = borderSet.rightWidth;
        return a;
    }

    @Override
    public void clearRightBorder() {
        // Clears the right side on the end row, where ranges spanning several rows keep it, across
        // every column of the range.
        ShapeNode shape = (ShapeNode) cell.getRow().getTable();
        CellRange range = cell.getRange();
        int row = range.getEndRow();
        int column = range.getStartColumn();
        int column2 = range.getEndColumn();
        for (int i = column; i <= column2; i++) {
            CellStyle2 _a = TableHelper.copyCellStyle(sheet, row, i);
            if (_a != null) {
                _a.hasRight = false;
                _a.rightStyle = -1;
                DialogConfig.setStyleAt(document, sheet, row,
                                        i, _a);
            }
        }
        if (shape.getLayoutState().getSpacing() != 0) {
            return;
        }
        // When spacing is zero and the end row is not the table's last row, the next row's left
        // side is cleared over the same columns.
        if (row != shape.getLastRow()) {
            row++;
            for (int i = column; i <= column2; i++) {
                CellStyle2 _a = TableHelper.copyCellStyle(sheet, row, i);
                if (_a != null) {
                    _a.hasLeft = false;
                    _a.leftStyle = -1;
                    DialogConfig.setStyleAt(document, sheet, row, i, _a);
                }
            }
        }
    }

    @Override
    public void setDiagonalA(CellStyle borderSet) {
        int obliqueLeft = borderSet.diagDownStyle;
        Color leftColor = borderSet.diagDownColor;
        float leftSize = borderSet.diagDownWidth;
        // Diagonal A is stored only on the start cell, with no end-cell or neighbour handling.
        CellStyle2 a = getOrCreateAttr();
        a.hasDiagA = true;
        a.diagAStyle = obliqueLeft;
        a.diagAColor = leftColor;
        a.diagAWidth = leftSize;
        // Type 5 copies diagonal A into the grid entry; a goes in untrimmed, so an empty entry
        // receives all of a's fields.
        applyStyleOp(a, 5);

        DialogConfig.setStyleAt(document, sheet, getStartRow(),
                                getStartCol(), a);
    }

    @Override
    public void clearDiagonalA() {
        // Clears only the cell style; the table border grid entry keeps its diagonal.
        CellStyle2 a = getOrCreateAttr();
        if (a != null) {
            a.hasDiagA = false;
            a.diagAStyle = -1;
            DialogConfig.setStyleAt(document, sheet, getStartRow(),
                                    getStartCol(), a);
        }
    }

    @Override
    public void setDiagonalB(CellStyle borderSet) {
        int rightType = borderSet.diagUpStyle;
        Color rightColor = borderSet.diagUpColor;
        float rightSize = borderSet.diagUpWidth;
        CellStyle2 a = getOrCreateAttr();
        a.hasDiagB = true;
        a.diagBStyle = rightType;
        a.diagBColor = rightColor;
        a.diagBWidth = rightSize;

        // Type 6 copies diagonal B into the grid; as in setDiagonalA, the same object is then
        // stored on the cell.
        applyStyleOp(a, 6);
        DialogConfig.setStyleAt(document, sheet, getStartRow(),
                                getStartCol(), a);
    }

    @Override
    public void clearDiagonalB() {
        // As with clearDiagonalA, the grid entry is left as is.
        CellStyle2 a = getOrCreateAttr();
        if (a != null) {
            a.hasDiagB = false;
            a.diagBStyle = -1;
            DialogConfig.setStyleAt(document, sheet, getStartRow(),
                                    getStartCol(), a);
        }
    }

    @Override
    public void setAllBorders(CellStyle borderSet) {
        // Writes all six sides to this cell, then with zero table spacing gives each of the four
        // neighbours the matching shared side. The table border grid is not updated.
        applyBorderSet(borderSet);
        ShapeNode shape = (ShapeNode) cell.getRow().getTable();

        CellRange range = cell.getRange();

        int topRow = range.getStartRow();
        int bottomRow = range.getEndRow();
        int column = range.getStartColumn();
        int column2 = range.getEndColumn();

        if (shape.getLayoutState()
                    .getSpacing() !=
            0) {
            return;

        } else {
            // Cells in the previous column take this top as their bottom, written at each one's
            // start column, unless this cell is first in its row.
            if (cell.getIndex() != 0) {
                int row = column - 1;
                for (int i = topRow; i <= bottomRow; i++) {
                    PageLayout lay = shape.getCellAt(i, row);
                    if (lay == null) {
                        continue;
                    }
                    int col = lay.getRange().getStartColumn();
                    CellStyle2 _a = TableHelper.copyCellStyle(sheet, i, col);
                    _a.hasBottom = true;
                    _a.bottomStyle = borderSet.topStyle;
                    _a.bottomColor = borderSet.topColor;
                    _a.bottomWidth = borderSet.topWidth;

                    DialogConfig.setStyleAt(document, sheet, i,
                                            col, _a);
                }
            }

            // Cells in the column after the end take this bottom as their top, unless this cell is
            // a dummy.
            if (!cell.isDummy()) {
                int row2 = column2 + 1;
                for (int i = topRow; i <= bottomRow; i++) {
                    PageLayout lay = shape.getCellAt(i, row2);

                    if (lay == null) {
                        continue;
                    }

                    int col = lay.getRange().getStartColumn();
                    CellStyle2 _a = TableHelper.copyCellStyle(sheet, i, col);
                    _a.hasTop = true;
                    _a.topStyle = borderSet.bottomStyle;
                    _a.topColor = borderSet.bottomColor;
                    _a.topWidth = borderSet.bottomWidth;
                    DialogConfig.setStyleAt(document, sheet, i,
                                            col, _a);
                }
            }

            // Cells in the previous row that lie wholly inside the column span take this left as
            // their right side.
            if (topRow != 0) {
                topRow--;
                for (int i = column; i <= column2; i++) {
                    PageLayout lay = shape.getCellAt(topRow, i);
                    if (lay == null) {
                        continue;
                    }
                    CellRange rect = lay.getRange();
                    if (rect.getStartColumn() < range.getStartColumn() ||
                        rect.getEndColumn() > range.getEndColumn()) {
                        continue;
                    }
                    CellStyle2 _a = TableHelper.copyCellStyle(sheet,
                                                            rect.getStartRow(),
                                                            rect.getStartColumn());
                    _a.hasRight = true;
                    _a.rightStyle = borderSet.leftStyle;
                    _a.rightColor = borderSet.leftColor;
                    _a.rightWidth = borderSet.leftWidth;
                    DialogConfig.setStyleAt(document, sheet,
                                            rect.getStartRow(), rect.getStartColumn(), _a);
                }
            }
            // A range ending on the table's last row has no next row to update.
            if (bottomRow == shape.getLastRow()) {

                return;
            }

            bottomRow++;
            for (int i = column; i <= column2; i++) {
                PageLayout lay = shape.getCellAt(bottomRow, i);
                if (lay == null) {
                    continue;
                }
                CellRange rect = lay.getRange();
                if (rect.getStartColumn() < range.getStartColumn() ||
                    rect.getEndColumn() > range.getEndColumn()) {
                    continue;
                }
                // The next row's cells inside the span take this right as their left side, written
                // at the column being scanned rather than at the neighbour's start column.
                CellStyle2 _a =
                        TableHelper.copyCellStyle(sheet, bottomRow, i);
                _a.hasLeft = true;
                _a.leftStyle = borderSet.rightStyle;
                _a.leftColor = borderSet.rightColor;
                _a.leftWidth = borderSet.rightWidth;
                DialogConfig.setStyleAt(document, sheet, bottomRow,
                                        i, _a);
            }
        }
    }

    @Override
    public void setBorders(CellStyle borderSet) {
    }

    /**
     * Depends on the text rotation being non-zero, not on the attribute that setVerticalText
     * writes; a full cell reports false.
     */
    @Override
    public boolean isVerticalText() {
        if (cell.isFull()) {
            return false;
        }
        return getTextRotation() != 0;
    }

    @Override
    public void setVerticalText(boolean b) {
        // Compared with the cell's text style, which reports isVerticalText and so depends on the
        // rotation.
        boolean vtext = cell.getTextStyle().isVerticalText();
        if (vtext == b) {
            return;
        }
        if (document.isRecording()) {
            PropertyChangeAction e = new PropertyChangeAction(cell, Boolean
                    .valueOf(vtext), 16268);
            document.fireCommand(e);
        }
        // Turning on stores 1 but sets no rotation, so isVerticalText stays false until a rotation
        // is set.
        if (b) {
            TableHelper.setCellAttr(sheet, getStartRow(), getStartCol(),
                                        16268, 1);
        } else {
            TableHelper.setCellAttr(sheet, getStartRow(), getStartCol(),
                                        16268, 0);

            // Turning off also resets the rotation, which can fire a second recorded action from
            // setTextRotation.
            this.setTextRotation(0);
        }
    }

    @Override
    public int getTextRotation() {
        // An invalid stored value reads as 0, which isVerticalText takes to mean not vertical.
        int t = sheet
                .findCellIndex(getStartRow(), getStartCol(), 16270);
        if (!DoorsUtil.isValid(t))
            return 0;
        else {
            return t;
        }
    }

    @Override
    public void setTextRotation(int t) {
        // Compared with the cell's text style; an unchanged value records and writes nothing.
        int r = cell.getTextStyle()
                .getTextRotation();
        if (r == t)
            return;
        if (document.isRecording()) {
            PropertyChangeAction e = new PropertyChangeAction(cell,
                                                              Integer.valueOf(r),
                                                              16270);
            document.fireCommand(e);
        }
        TableHelper.setCellAttr(sheet, getStartRow(), getStartCol(),
                                    16270, t);
    }

    @Override
    public void setIndentLevel(int t) {
        // The table is taken from the active editor's selection when there is one, and from the
        // cell's own row otherwise.
        ShapeNode shape = null;
        TextEditor editor = EditorHelper.getActiveEditor(((WpDocument) document)
                                                                 .getAppContext());
        if (editor != null) {
            shape =
                    TableHelper.findTableContaining(document, editor.getSelectionStart());
        }
        if (shape == null) {
            shape = (ShapeNode) cell.getRow().getTable();
        }

        CellStyle2 a = getOrCreateAttr();
        if (a == null) {
            a = new CellStyle2(sheet);
        }

        a.hasIndentLevel = true;
        a.indentLevel = t;

        if (shape != null) {
            int[] defs = shape.getLayoutState().getStyleInfo();
            // With table style info from 0 to 105 and a non-zero level, eight actions are enabled
            // by id through the application's action manager.
            if (defs[0] >= 0 && defs[0] <= 105 && t != 0) {
                ActionManager manager = document.getAppContext()
                        .getActionManager();
                manager.setEnabled3(1130, true);
                manager.setEnabled3(1124, true);
                manager.setEnabled3(1125, true);
                manager.setEnabled3(1126, true);
                manager.setEnabled3(1127, true);
                manager.setEnabled3(1128, true);
                manager.setEnabled3(1129, true);
                manager.setEnabled3(1131, true);
            }

            // The indent grid is only kept for style info from 1 to 105; outside that range only
            // the cell style changes.
            if (defs[0] > 0 &&
                defs[0] <= 105) {
                PageLayout lay = cell;
                DoorData skey =
                        sheet.getDoorData();
                // If the cell is not in the table found from the selection, this gives {0,0} and
                // the entry at row 0, column 0 is replaced.
                int[] rowCol = findCellIndex(shape, lay);
                int targetRow = rowCol[0];
                int targetCol = rowCol[1];
                Object[][] old = new Object[shape.getRowCount() + 1][shape.getColumnCount() + 1];
                Object[][] skeyValue =
                        (Object[][]) skey.getValue(203, 35);
                Object[][] vs = new Object[shape.getRowCount() + 1][shape.getColumnCount() + 1];
                if (skeyValue != null) {
                    // The loop runs over the new grid's size, so positions missing from a smaller
                    // stored grid throw, are skipped and stay null.
                    for (int i = 0; i < vs.length; i++) {
                        for (int j = 0; j < vs[i].length; j++) {
                            if (i == targetRow && j == targetCol) {
                                // The grid entry is the same object stored on the cell below, not
                                // a clone.
                                vs[i][j] = a;
                            } else {
                                try {
                                    vs[i][j] = skeyValue[i][j];
                                } catch (Exception e) {

                                }
                            }
                        }
                    }
                    skey.putObject(203, 35, vs);
                } else {
                    old[targetRow][targetCol] = a;
                    skey.putObject(203, 35, old);
                }
                // The action records the previous indent grid under code 10004.
                if (document.isRecording()) {
                    PropertyChangeAction e =
                            new PropertyChangeAction(document, sheet.getSheetKey(), 203, 35, skeyValue, 10004);
                    document
                            .fireCommand(e);
                }
            }
        }

        // The cell style is written after the grid in every case.
        DialogConfig.setStyleAt(document, sheet, getStartRow(),
                                getStartCol(), a);
    }

    /**
     * 表格结构变化后重排表格的缩进级别数据
     */
    @Override
    public void applyIndentLevel(int t, int[] params, boolean flag, boolean b) {
        // Stores the level on the start cell, then rebuilds the indent grid under 203 and 35 with
        // the same params codes as applyBorderChange. While moving entries it copies their indent
        // fields into the matching entries of the border grid.
        DoorData skey = sheet.getDoorData();
        ShapeNode shape = (ShapeNode) cell.getRow().getTable();
        CellStyle2 a = getOrCreateAttr();
        if (a == null) {
            a = new CellStyle2(sheet);
        }
        a.hasIndentLevel = true;
        a.indentLevel = t;
        DialogConfig.setStyleAt(document, sheet, getStartRow(),
                                getStartCol(), a);
        if (shape != null) {
            int[] xy = findCellIndex(shape, cell);
            int targetRow = xy[0];
            int targetCol = xy[1];
            Object[][] o = (Object[][]) skey.getValue(203, 35);
            Object[][] old;
            old = new Object[shape.getRowCount() + 1][shape.getColumnCount() + 1];
            // The border grid entries fetched here are changed in place, but that grid is not
            // stored again by this method.
            Object[][] backup = (Object[][]) skey.getValue(203, 36);
            if (o != null) {
                // The straight copy is used for no params, an unchanged size other than codes
                // 20014 and 20016, or code 20007.
                if (params == null
                        || o.length == old.length && o[0].length == old[0].length && params[0] != 20014 && params[0] != 20016
                        || params[0] == 20007) {
                    // Code 20007 treats each later value in params as a row index and clears that
                    // row's entry three from the end in the stored grid itself before copying.
                    if (params != null && params[0] == 20007) {
                        for (int i = 1; i < params.length; i++) {
                            int index = o[i].length - 3;
                            o[params[i]][index] = null;
                        }
                    }
                    int min = Math.min(o.length, old.length);
                    for (int i = 0; i < min; i++) {
                        int min1 = Math.min(o[i].length, old[i].length);
                        for (int j = 0; j < min1; j++) {
                            if (o[i][j] != null) {
                                old[i][j] = o[i][j];
                                CellStyle2 c1 = (CellStyle2) old[i][j];
                                // Each copied entry passes its indent flag and level to the border
                                // grid entry at the same position.
                                if (backup != null && backup[i][j] != null) {
                                    CellStyle2 c2 = (CellStyle2) backup[i][j];
                                    c2.hasIndentLevel = c1.hasIndentLevel;
                                    c2.indentLevel = c1.indentLevel;
                                }
                            }
                        }
                    }
                } else {
                    switch (params[0]) {
                        case 20000:
                        case 20009:
                            // Same row shift as in applyBorderChange. Where a border-grid entry
                            // exists for the source, that entry, given the moved indent values, is
                            // stored instead of the indent entry.
                            if (params[1] == 1) {
                                for (int i = params[2]; i < o.length; i++) {
                                    for (int j = 0; j < old[i].length; j++) {
                                        old[i + params[3]][j] = o[i][j];
                                        CellStyle2 c1 = (CellStyle2) old[i + params[3]][j];
                                        if (backup != null && backup[i][j] != null && c1 != null) {
                                            CellStyle2 c2 = (CellStyle2) backup[i][j];
                                            c2.hasIndentLevel = c1.hasIndentLevel;
                                            c2.indentLevel = c1.indentLevel;
                                            old[i + params[3]][j] = c2;
                                        } else {
                                            old[i + params[3]][j] = o[i][j];
                                        }
                                    }
                                }
                                for (int i = 0; i < params[2]; i++) {
                                    for (int j = 0; j < o[i].length; j++) {
                                        old[i][j] = o[i][j];
                                        CellStyle2 c1 = (CellStyle2) old[i][j];
                                        if (backup != null && backup[i][j] != null && c1 != null) {
                                            CellStyle2 c2 = (CellStyle2) backup[i][j];
                                            c2.hasIndentLevel = c1.hasIndentLevel;
                                            c2.indentLevel = c1.indentLevel;
                                            old[i][j] = c2;
                                        } else {
                                            old[i][j] = o[i][j];
                                        }
                                    }
                                }
                                for (int i = 0; i < old.length; i++) {
                                    for (int j = 0; j < old[i].length; j++) {
                                        for (int k = params[2]; k < params[2] + params[3]; k++) {
                                            old[k][j] = o[params[2]][j];
                                        }
                                    }
                                }
                                break;
                            }
                            // Rows up to params[2] are kept and later rows move down by params[3],
                            // each preferring the border-grid entry updated with the indent
                            // values.
                            for (int i = 0; i <= params[2]; i++) {
                                for (int j = 0; j < old[i].length; j++) {
                                    old[i][j] = o[i][j];
                                    CellStyle2 c1 = (CellStyle2) old[i][j];
                                    if (backup != null && backup[i][j] != null && c1 != null) {
                                        CellStyle2 c2 = (CellStyle2) backup[i][j];
                                        c2.hasIndentLevel = c1.hasIndentLevel;
                                        c2.indentLevel = c1.indentLevel;
                                        old[i][j] = c2;
                                    } else {
                                        old[i][j] = o[i][j];
                                    }
                                }
                            }
                            for (int i = params[2] + params[3] + 1; i < old.length; i++) {
                                for (int j = 0; j < old[i].length; j++) {
                                    old[i][j] = o[i - params[3]][j];
                                    CellStyle2 c1 = (CellStyle2) old[i][j];
                                    if (backup != null && backup[i - params[3]][j] != null && c1 != null) {
                                        CellStyle2 c2 = (CellStyle2) backup[i - params[3]][j];
                                        c2.hasIndentLevel = c1.hasIndentLevel;
                                        c2.indentLevel = c1.indentLevel;
                                        old[i][j] = c2;
                                    } else {
                                        old[i][j] = o[i - params[3]][j];
                                    }
                                }
                            }
                            for (int i = 0; i < old.length; i++) {
                                for (int j = 0; j < old[i].length; j++) {
                                    for (int k = params[2] + 1; k <= params[2] + params[3]; k++) {
                                        old[k][j] = o[params[2]][j];
                                    }
                                }
                            }
                            break;
                        case 20001:
                        case 20008:
                            // Column shift right by params[3] from params[2]; moved entries are
                            // copied as they stand, while entries left of params[2] take the
                            // border-grid entry when there is one.
                            if (params[1] == 4) {
                                for (int i = 0; i < old.length; i++) {
                                    for (int j = params[2]; j < o[i].length; j++) {
                                        old[i][j + params[3]] = o[i][j];
                                        CellStyle2 c1 = (CellStyle2) old[i][j + params[3]];
                                        old[i][j + params[3]] = o[i][j];
                                    }
                                    for (int j = 0; j < params[2]; j++) {
                                        old[i][j] = o[i][j];
                                        CellStyle2 c1 = (CellStyle2) old[i][j];
                                        if (backup != null && backup[i][j] != null && c1 != null) {
                                            CellStyle2 c2 = (CellStyle2) backup[i][j];
                                            c2.hasIndentLevel = c1.hasIndentLevel;
                                            c2.indentLevel = c1.indentLevel;
                                            old[i][j] = c2;
                                        } else {
                                            old[i][j] = o[i][j];
                                        }
                                    }
                                }
                                for (int i = 0; i < old.length; i++) {
                                    for (int j = params[2]; j < params[2] + params[3]; j++) {
                                        old[i][j] = o[i][params[2]];
                                    }
                                }
                                break;
                            }
                            // Columns up to params[2] are kept, then later columns shift right by
                            // params[3], but only as far as the stored row is long.
                            for (int i = 0; i < old.length; i++) {
                                for (int j = 0; j <= params[2]; j++) {
                                    old[i][j] = o[i][j];
                                    CellStyle2 c1 = (CellStyle2) old[i][j];
                                    old[i][j] = o[i][j];
                                }
                                int maxLen = old[i].length;
                                for (int j = params[2] + params[3] + 1; j < old[i].length; j++) {
                                    if (j - params[3] >= o[i].length) {
                                        maxLen = o[i].length;
                                    }
                                }
                                for (int j = params[2] + params[3] + 1; j < maxLen; j++) {
                                    old[i][j] = o[i][j - params[3]];
                                    CellStyle2 c1 = (CellStyle2) old[i][j];
                                    if (backup != null && backup[i][j - params[3]] != null && c1 != null) {
                                        CellStyle2 c2 = (CellStyle2) backup[i][j - params[3]];
                                        c2.hasIndentLevel = c1.hasIndentLevel;
                                        c2.indentLevel = c1.indentLevel;
                                        old[i][j] = c2;
                                    } else {
                                        old[i][j] = o[i][j - params[3]];
                                    }
                                }
                            }
                            // The opened columns repeat column params[2]+1 of the stored grid, not
                            // column params[2] as in applyBorderChange.
                            for (int i = 0; i < old.length; i++) {
                                for (int j = params[2] + 1; j <= params[2] + params[3]; j++) {
                                    old[i][j] = o[i][params[2] + 1];
                                }
                            }
                            // Column params[2]+1 is then set again: from column params[2] when
                            // params[2] is the table's column count minus 2, otherwise from its
                            // own stored entry when that is not null.
                            for (int i = 0; i < old.length; i++) {
                                if (params[2] == shape.getColumnCount() - 2) {
                                    old[i][params[2] + 1] = o[i][params[2]];
                                } else if (o[i][params[2] + 1] != null) {
                                    old[i][params[2] + 1] = o[i][params[2] + 1];
                                }
                            }
                            break;
                        // Codes 20002 and 20003 only shift rows up or columns left by params[3];
                        // the border fix-ups done for them in applyBorderChange are absent here.
                        case 20002:
                            for (int i = 0; i < params[2]; i++) {
                                for (int j = 0; j < old[i].length; j++) {
                                    old[i][j] = o[i][j];
                                }
                            }
                            for (int i = params[2]; i < old.length; i++) {
                                for (int j = 0; j < old[i].length; j++) {
                                    old[i][j] = o[i + params[3]][j];
                                }
                            }
                            break;
                        case 20003:
                            for (int i = 0; i < old.length; i++) {
                                for (int j = 0; j < params[2]; j++) {
                                    old[i][j] = o[i][j];
                                }
                                for (int j = params[2]; j < old[i].length; j++) {
                                    old[i][j] = o[i][j + params[3]];
                                }
                            }
                            break;
                        case 20006:
                            // Code 20006 with params[1] equal to 2 moves rows from params[2] down
                            // by params[3], preferring border-grid entries, and row params[2]
                            // keeps its own entries.
                            if (params[1] == 2) {
                                for (int i = params[2]; i < o.length; i++) {
                                    for (int j = 0; j < old[i].length; j++) {
                                        old[i + params[3]][j] = o[i][j];
                                        CellStyle2 c1 = (CellStyle2) old[i + params[3]][j];
                                        if (backup != null && backup[i][j] != null && c1 != null) {
                                            CellStyle2 c2 = (CellStyle2) backup[i][j];
                                            c2.hasIndentLevel = c1.hasIndentLevel;
                                            c2.indentLevel = c1.indentLevel;
                                            old[i + params[3]][j] = c2;
                                        } else {
                                            old[i + params[3]][j] = o[i][j];
                                        }
                                    }
                                }
                                for (int i = 0; i < params[2]; i++) {
                                    for (int j = 0; j < o[i].length; j++) {
                                        old[i][j] = o[i][j];
                                        CellStyle2 c1 = (CellStyle2) old[i][j];
                                        if (backup != null && backup[i][j] != null && c1 != null) {
                                            CellStyle2 c2 = (CellStyle2) backup[i][j];
                                            c2.hasIndentLevel = c1.hasIndentLevel;
                                            c2.indentLevel = c1.indentLevel;
                                            old[i][j] = c2;
                                        } else {
                                            old[i][j] = o[i][j];
                                        }
                                    }
                                }
                                for (int i = 0; i < old.length; i++) {
                                    for (int j = 0; j < old[i].length; j++) {
                                        old[params[2]][j] = o[params[2]][j];
                                    }
                                }
                                break;
                            }
                            // Otherwise rows before params[2] are kept and rows from params[2]
                            // read params[3] rows back, so with params[3] equal to 1, row 3 takes
                            // old row 2.
                            for (int i = 0; i < params[2]; i++) {
                                for (int j = 0; j < old[i].length; j++) {
                                    old[i][j] = o[i][j];
                                    CellStyle2 c1 = (CellStyle2) old[i][j];
                                    if (backup != null && backup[i][j] != null && c1 != null) {
                                        CellStyle2 c2 = (CellStyle2) backup[i][j];
                                        c2.hasIndentLevel = c1.hasIndentLevel;
                                        c2.indentLevel = c1.indentLevel;
                                        old[i][j] = c2;
                                    } else {
                                        old[i][j] = o[i][j];
                                    }
                                }
                            }
                            for (int i = params[2]; i < old.length; i++) {
                                for (int j = 0; j < old[i].length; j++) {
                                    old[i][j] = o[i - params[3]][j];
                                    CellStyle2 c1 = (CellStyle2) old[i][j];
                                    if (backup != null && backup[i - params[3]][j] != null && c1 != null) {
                                        CellStyle2 c2 = (CellStyle2) backup[i - params[3]][j];
                                        c2.hasIndentLevel = c1.hasIndentLevel;
                                        c2.indentLevel = c1.indentLevel;
                                        old[i][j] = c2;
                                    } else {
                                        old[i][j] = o[i - params[3]][j];
                                    }
                                }
                            }
                            // Row params[2]+1 then repeats row params[2] of the stored grid.
                            for (int i = 0; i < old.length; i++) {
                                for (int j = 0; j < old[i].length; j++) {
                                    old[params[2] + 1][j] = o[params[2]][j];
                                }
                            }
                            break;
                        case 20010:
                            // Code 20010 follows applyBorderChange, except that the columns before
                            // params[3] in the affected rows are copied explicitly before the
                            // shift.
                            if (params[1] == 3) {
                                for (int i = 0; i < o.length; i++) {
                                    for (int j = 0; j < o[i].length; j++) {
                                        old[i][j] = o[i][j];
                                    }
                                }
                                for (int i = params[2]; i < params[2] + params[4]; i++) {
                                    for (int j = 0; j < params[3]; j++) {
                                        old[i][j] = o[i][j];
                                    }
                                    for (int j = params[3]; j < o[i].length; j++) {
                                        old[i][j + params[5]] = o[i][j];
                                    }
                                }
                                for (int i = params[2]; i < params[2] + params[4]; i++) {
                                    for (int j = params[3]; j < params[3] + params[5]; j++) {
                                        old[i][j] = o[i][params[3]];
                                    }
                                }
                                break;
                            }
                            for (int i = 0; i < o.length; i++) {
                                for (int j = 0; j < o[i].length; j++) {
                                    old[i][j] = o[i][j];
                                }
                            }
                            for (int i = params[2]; i < o.length; i++) {
                                for (int j = 0; j < params[3] + params[5]; j++) {
                                    old[i + params[4]][j] = o[i][j];
                                }
                            }
                            for (int i = params[2]; i < params[2] + params[4]; i++) {
                                for (int j = params[3]; j < params[3] + params[5]; j++) {
                                    old[i][j] = o[params[2]][j];
                                }
                            }
                            break;
                        // Unlike applyBorderChange, the lower right quadrant of code 20011 has no
                        // bounds check.
                        case 20011:
                            for (int i = 0; i < params[4]; i++) {
                                for (int j = 0; j < params[5]; j++) {
                                    old[i][j] = o[i][j];
                                }
                            }
                            for (int i = 0; i < params[4]; i++) {
                                for (int j = params[5]; j < o[i].length; j++) {
                                    old[i][j + params[2] - 1] = o[i][j];
                                }
                            }
                            for (int i = params[4]; i < o.length; i++) {
                                for (int j = 0; j < params[5]; j++) {
                                    old[i + params[1] - 1][j] = o[i][j];
                                }
                            }
                            for (int i = params[4]; i < o.length; i++) {
                                for (int j = params[5]; j < o[i].length; j++) {
                                    old[i + params[1] - 1][j + params[2] - 1] = o[i][j];
                                }
                            }
                            for (int i = 0; i < o.length; i++) {
                                for (int j = 0; j < params[2]; j++) {
                                    old[i][params[5] + j] = o[i][params[5]];
                                }
                            }
                            break;
                        // Code 20012 matches the border version: row collapse, column collapse, or
                        // per-row gaps read in pairs from params starting at index 4.
                        case 20012: {
                            if (params[1] == 1) {
                                int lastIndex = params[3] - params[2];
                                for (int i = 0; i <= params[2]; i++) {
                                    for (int j = 0; j < o[i].length; j++) {
                                        old[i][j] = o[i][j];
                                    }
                                }
                                for (int i = params[3] + 1; i < o.length; i++) {
                                    for (int j = 0; j < o[i].length; j++) {
                                        old[i - lastIndex][j] = o[i][j];
                                    }
                                }
                                break;
                            }
                            if (params[1] == 2) {
                                int lastIndex = params[3] - params[2];
                                int len = o.length;
                                if (old.length < o.length) {
                                    len = old.length;
                                }
                                for (int i = 0; i < len; i++) {
                                    for (int j = 0; j <= params[2]; j++) {
                                        old[i][j] = o[i][j];
                                    }
                                }
                                for (int i = 0; i < len; i++) {
                                    for (int j = params[3] + 1; j < o[i].length; j++) {
                                        old[i][j - lastIndex] = o[i][j];
                                    }
                                }
                                break;
                            }
                            for (int i = 0; i < params[2]; i++) {
                                for (int j = 0; j < o[i].length; j++) {
                                    old[i][j] = o[i][j];
                                }
                            }
                            int idx = 0;
                            for (int i = params[2]; i <= params[3]; i++) {
                                int left = params[4 + idx * 2];
                                int right = params[4 + idx * 2 + 1];
                                for (int j = params[3] + 1; j < o[i].length; j++) {
                                    old[i][j - (right - left)] = o[i][j];
                                }
                                idx++;
                            }
                            for (int i = params[3] + 1; i < o.length; i++) {
                                for (int j = 0; j < o[i].length; j++) {
                                    old[i][j] = o[i][j];
                                }
                            }
                            break;
                        }
                        // Code 20013 uses the same divided offsets as in applyBorderChange, with
                        // the row shift reduced by 1 unless that would give a negative index.
                        case 20013:
                            for (int i = 0; i < params[4]; i++) {
                                for (int j = 0; j < params[5]; j++) {
                                    old[i][j] = o[i][j];
                                }
                            }
                            for (int i = 0; i < params[4]; i++) {
                                for (int j = params[5]; j < o[i].length; j++) {
                                    old[i][j + params[2] / params[7] - 1] = o[i][j];
                                }
                            }
                            for (int i = params[4]; i < o.length; i++) {
                                for (int j = 0; j < params[5]; j++) {
                                    int flag2 = 1;
                                    if (i + params[1] / params[6] - 1 < 0) {
                                        flag2 = 0;
                                    }
                                    old[i + params[1] / params[6] - flag2][j] = o[i][j];
                                }
                            }
                            for (int i = params[4]; i < o.length; i++) {
                                for (int j = params[5]; j < o[i].length; j++) {
                                    int flag2 = 1;
                                    if (i + params[1] / params[6] - 1 < 0) {
                                        flag2 = 0;
                                    }
                                    if (j + params[2] - params[7] < old[i + params[1] / params[6] - flag2].length) {
                                        old[i + params[1] / params[6] - flag2][j + params[2] - params[7]] = o[i][j];
                                    }
                                }
                            }
                            if (params[1] == 1) {
                                for (int i = 0; i < params[2]; i++) {
                                    old[params[4]][params[5] + i] = o[params[4]][params[5]];
                                }
                                for (int i = 0; i < o.length; i++) {
                                    if (i != params[4]) {
                                        for (int j = 0; j < o[i].length; j++) {
                                            old[i][j] = o[i][j];
                                        }
                                    }
                                }
                                break;
                            }
                            for (int i = 0; i < o.length; i++) {
                                for (int j = 0; j < params[2]; j++) {
                                    old[i][params[5] + j] = o[i][params[5]];
                                }
                            }
                            break;
                        // Code 20014 shifts columns after params[5] left by the width
                        // params[5]-params[4]+1 within rows params[2] to params[3].
                        case 20014: {
                            int lastHeight = params[3] - params[2] + 1;
                            int lastWidth = params[5] - params[4] + 1;
                            int length = Math.min(o.length, old.length);
                            for (int i = 0; i < length; i++) {
                                for (int j = 0; j < old[i].length; j++) {
                                    old[i][j] = o[i][j];
                                }
                            }
                            for (int i = params[2]; i <= params[3]; i++) {
                                if (i < length) {
                                    for (int j = params[5] + 1; j < o[i].length; j++) {
                                        old[i][j - lastWidth] = o[i][j];
                                    }
                                }
                            }
                            break;
                        }
                        // Code 20016 pulls rows up by params[3]-params[2]+1 within columns
                        // params[4] to params[5], keeping rows whose source would be past the end.
                        case 20016: {
                            int lastHeight = params[3] - params[2] + 1;
                            int lastWidth = params[5] - params[4] + 1;
                            for (int i = 0; i < o.length; i++) {
                                for (int j = 0; j < old[i].length; j++) {
                                    old[i][j] = o[i][j];
                                }
                            }
                            for (int i = params[2]; i < o.length; i++) {
                                for (int j = params[4]; j <= params[5]; j++) {
                                    if (i + lastHeight + 1 >= o.length) {
                                        old[i][j] = o[i][j];
                                    } else {
                                        old[i][j] = o[i + lastHeight][j];
                                    }
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }

                // 是否是表格的最后一个单元格
                boolean flags;
                // Uses the same last-cell test as applyBorderChange.
                if (shape.getRowCount() % 2 == 0) {
                    flags = cell == shape.getCellAt(shape.getLastRow(), shape.getColumnCount() - 1);
                } else {
                    flags = cell == shape.getCellAt(shape.getLastRow() - 1, shape.getColumnCount() - 1);
                }
                // Stored only while recording, and only for the matching last cell, when b is set,
                // or for codes 20014 and 20016.
                if (document.isRecording() && (flags || b ||
                                                   params != null && (params[0] == 20014 || params[0] == 20016))) {
                    skey.putObject(203, 35, old);
                    PropertyChangeAction e =
                            new PropertyChangeAction(document, sheet.getSheetKey(), 203, 35, o, 10004);
                    document
                            .fireCommand(e);
                }
            }
        }
    }

    /**
     * 把表格保存的边框和缩进数据同步回各单元格, 并补齐相邻单元格共用的边
     */
    public static void syncBorders(ShapeNode shape, TextEditor editor) {
        // Copies the table's border and indent grids back into the cells of its sheet. When no
        // cell is protected, the first pass also gives each neighbour a shared edge it lacks.
        DocumentModel doc = editor.getDocument();
        SheetModel2 sheetModel = TableHelper.getSheetAt(doc, shape.getSheetIndex());
        DoorData skey = sheetModel.getDoorData();
        if (shape != null) {
            Object[][] indentValue = (Object[][]) skey.getValue(203, 35);
            Object[][] borderValue = (Object[][]) skey.getValue(203, 36);
            int rows = shape.getRowCount();
            int cols = shape.getColumnCount();
            boolean addendsOn = false;

            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < shape.getRowAt(i).getEntryCount(); j++) {
                    // A single protected cell anywhere in the table turns off edge propagation and
                    // turns on the width adjustments in the second pass.
                    if (shape.getCellAt(i, j) != null && shape.getCellAt(i, j).isProtected()) {
                        addendsOn = true;
                    }
                }
            }

            if (!addendsOn) {
                for (int i = 0; i < rows; i++) {
                    for (int j = 0; j < shape.getRowAt(i).getEntryCount(); j++) {
                        if (borderValue != null && borderValue[i][j] != null) {
                            CellStyle2 old = (CellStyle2) borderValue[i][j];
                            if (j < cols - 1) {
                                CellStyle2 old2 = (CellStyle2) borderValue[i][j + 1];
                                if (old2 == null) {
                                    old2 = TableHelper.copyCellStyle(sheetModel, i, j + 1);
                                }

                                // The next column's cell takes this entry's bottom as its top when
                                // it has no grid entry or no top of its own. If (0,0) has a bottom
                                // of style 1 and (0,1) has no entry, (0,1)'s sheet style gets a
                                // top of style 1.
                                if (old.hasBottom && (!old2.hasTop || borderValue[i][j + 1] == null)) {
                                    CellStyle2 _clone = TableHelper.copyCellStyle(sheetModel, i, j + 1);
                                    _clone.hasTop = old.hasBottom;
                                    _clone.topStyle = old.bottomStyle;
                                    _clone.topColor = old.bottomColor;
                                    _clone.topWidth = old.bottomWidth;
                                    DialogConfig.setStyleAt(doc, sheetModel, i, j + 1, _clone);
                                }
                            }
                            if (j > 0) {
                                CellStyle2 old2 = (CellStyle2) borderValue[i][j - 1];
                                if (old2 == null) {
                                    old2 = TableHelper.copyCellStyle(sheetModel, i, j - 1);
                                }

                                // The previous column's cell takes this entry's top as its bottom
                                // under the same rule.
                                if (old.hasTop && (!old2.hasBottom || borderValue[i][j - 1] == null)) {
                                    CellStyle2 _clone = TableHelper.copyCellStyle(sheetModel, i, j - 1);
                                    _clone.hasBottom = old.hasTop;
                                    _clone.bottomStyle = old.topStyle;
                                    _clone.bottomColor = old.topColor;
                                    _clone.bottomWidth = old.topWidth;
                                    DialogConfig.setStyleAt(doc, sheetModel, i, j - 1, _clone);
                                }
                            }
                            if (i > 0) {
                                CellStyle2 old2 = (CellStyle2) borderValue[i - 1][j];
                                if (old2 == null) {
                                    old2 = TableHelper.copyCellStyle(sheetModel, i - 1, j);
                                }

                                // The previous row's cell takes this entry's left as its right.
                                if (old.hasLeft && (!old2.hasRight || borderValue[i - 1][j] == null)) {
                                    CellStyle2 _clone = TableHelper.copyCellStyle(sheetModel, i - 1, j);
                                    _clone.hasRight = old.hasLeft;
                                    _clone.rightStyle = old.leftStyle;
                                    _clone.rightColor = old.leftColor;
                                    _clone.rightWidth = old.leftWidth;
                                    DialogConfig.setStyleAt(doc, sheetModel, i - 1, j, _clone);
                                }
                            }
                            if (i < rows - 1) {
                                CellStyle2 old2 = (CellStyle2) borderValue[i + 1][j];
                                if (old2 == null) {
                                    old2 = TableHelper.copyCellStyle(sheetModel, i + 1, j);
                                }

                                // The next row's cell takes this entry's right as its left.
                                if (old.hasRight && (!old2.hasLeft || borderValue[i + 1][j] == null)) {
                                    CellStyle2 _clone = TableHelper.copyCellStyle(sheetModel, i + 1, j);
                                    _clone.hasLeft = old.hasRight;
                                    _clone.leftStyle = old.rightStyle;
                                    _clone.leftColor = old.rightColor;
                                    _clone.leftWidth = old.rightWidth;
                                    DialogConfig.setStyleAt(doc, sheetModel, i + 1, j, _clone);
                                }
                            }
                        }
                    }
                }
            }

            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < cols; j++) {
                    // The second pass starts again from the sheet style, so sides written in the
                    // first pass survive unless the cell's own grid entry has that side set.
                    CellStyle2 _clone = TableHelper.copyCellStyle(sheetModel, i, j);
                    // The indent level, its flag and the extra data come from the indent grid when
                    // it has an entry.
                    if (indentValue != null && indentValue[i][j] != null) {
                        CellStyle2 old = (CellStyle2) indentValue[i][j];
                        _clone.indentLevel = old.indentLevel;
                        _clone.hasIndentLevel = old.hasIndentLevel;
                        _clone.extraData = old.extraData;
                    }
                    if (borderValue != null && borderValue[i][j] != null) {
                        CellStyle2 old = (CellStyle2) borderValue[i][j];

                        if (old.hasTop) {
                            _clone.hasTop = old.hasTop;
                            _clone.topStyle = old.topStyle;
                            _clone.topColor = old.topColor;
                            _clone.topWidth = old.topWidth;
                            // With a protected cell in the table, a top or bottom width of exactly
                            // 0.5 is stored as 0.6.
                            if (addendsOn && old.topWidth == 0.5f) {
                                _clone.topWidth = 0.6f;
                            }
                        }
                        if (old.hasLeft) {
                            _clone.hasLeft = old.hasLeft;
                            _clone.leftStyle = old.leftStyle;
                            _clone.leftColor = old.leftColor;
                            _clone.leftWidth = old.leftWidth;
                        }
                        if (old.hasRight) {
                            _clone.hasRight = old.hasRight;
                            _clone.rightStyle = old.rightStyle;
                            _clone.rightColor = old.rightColor;
                            _clone.rightWidth = old.rightWidth;
                            // With a protected cell in the table, a right width of 0.25 or less is
                            // stored as 0.5.
                            if (addendsOn && old.rightWidth <= 0.25f) {
                                _clone.rightWidth = 0.5f;
                            }
                        }
                        if (old.hasBottom) {
                            _clone.hasBottom = old.hasBottom;
                            _clone.bottomStyle = old.bottomStyle;
                            _clone.bottomColor = old.bottomColor;
                            _clone.bottomWidth = old.bottomWidth;
                            if (addendsOn && old.bottomWidth == 0.5f) {
                                _clone.bottomWidth = 0.6f;
                            }
                        }
                        if (old.hasDiagA) {
                            _clone.hasDiagA = old.hasDiagA;
                            _clone.diagAStyle = old.diagAStyle;
                            _clone.diagAColor = old.diagAColor;
                            _clone.diagAWidth = old.diagAWidth;
                        }
                        if (old.hasDiagB) {
                            _clone.hasDiagB = old.hasDiagB;
                            _clone.diagBStyle = old.diagBStyle;
                            _clone.diagBColor = old.diagBColor;
                            _clone.diagBWidth = old.diagBWidth;
                        }
                    }
                    if (_clone != null) {
                        // Every cell position in the table is written back, whether or not either
                        // grid had an entry for it.
                        DialogConfig.setStyleAt(doc, sheetModel, i, j, _clone);
                    }
                }
            }
        }
    }

    /**
     * 查找单元格在表格中的行列位置
     *
     * @return 行列位置, 找不到时为 {0, 0}
     */
    @Override
    public int[] findCellIndex(ShapeNode shape, PageLayout cell) {
        // Compares identity, scans by row, and returns the first match.
        int[] ret = new int[2];
        boolean next = false;
        for (int i = 0; i < shape.getRowCount(); i++) {
            // The last column index of the table is never scanned; a cell found only there yields
            // {0,0}, the same as a cell that is absent.
            for (int j = 0; j < shape.getColumnCount() - 1; j++) {
                if (shape.getCellAt(i, j) == cell) {
                    next = true;
                    ret[0] = i;
                    ret[1] = j;
                    break;
                }
            }
            if (next) {
                return ret;
            }
        }
        return ret;
    }

    /**
     * 获取缩进级别
     */
    @Override
    public int isDirty() {

        // Returns the indent level despite its name; dummy cells report 0.
        if (cell.isDummy()) {
            return 0;
        }
        CellStyle2 a = getAttr();
        if (a != null && a.hasIndentLevel) {
            return a.indentLevel;
        }
        // The fallback is DialogConfig's default style for the sheet index, not
        // sheet.getDefaultStyle as in the other getters, and then 0.
        a = DialogConfig.getDefaultStyle(document, styleIndex);
        if (a != null && a.hasIndentLevel) {
            return a.indentLevel;
        }
        return 0;
    }

    @Override
    public boolean isReadOnly() {
        // Uses the cell's protected flag, the same one syncBorders checks.
        return cell.isProtected();
    }

    @Override
    public boolean isEnabled() {
        // Only an exact 1 counts as enabled.
        return sheet
                       .findCellIndex(getStartRow(), getStartCol(), 16609) ==
               1;
    }

    @Override
    public void setEnabled(boolean b) {
        // Compared with the cell's text style; clearStyle calls this with false.
        boolean lock = cell.getTextStyle()
                .isEnabled();
        if (lock == b) {
            return;
        }
        if (document.isRecording()) {
            PropertyChangeAction e = new PropertyChangeAction(cell, Boolean
                    .valueOf(lock), 16609);
            document.fireCommand(e);
        }
        if (b) {
            TableHelper.setCellAttr(sheet, getStartRow(), getStartCol(),
                                        16609, 1);
        } else {
            TableHelper.setCellAttr(sheet, getStartRow(), getStartCol(),
                                        16609, 0);
        }
    }

    /**
     * 释放当前对象占用的资源
     */
    @Override
    public void release() {
        // After this every method that reads cell, document or sheet fails with a
        // NullPointerException.
        cell = null;
        if (borderSet != null) {
            // borderSet may be the object that getRange, getSelection or readInheritedBorders
            // returned earlier, so callers still holding it see it cleared.
            borderSet.clear();
            borderSet = null;
        }
        document = null;
        sheet = null;
    }

    /**
     * 按照传入的边框属性修改持有的属性
     *
     * @param borderSet 边框属性
     */
    @Override
    public void applyStyle(CellStyle borderSet) {
        // Writes the same fields to the same cells as applyBorderSet.
        CellRange range = cell.getRange();
        int rowIndex = range.getStartRow();
        int colIndex = range.getStartColumn();

        CellStyle2 a = getOrCreateAttr();

        a.hasTop = true;
        a.topStyle = borderSet.topStyle;
        a.topColor = borderSet.topColor;
        a.topWidth = borderSet.topWidth;
        a.hasLeft = true;
        a.leftStyle = borderSet.leftStyle;
        a.leftColor = borderSet.leftColor;
        a.leftWidth = borderSet.leftWidth;
        a.hasDiagA = true;
        a.diagAStyle = borderSet.diagDownStyle;
        a.diagAColor = borderSet.diagDownColor;
        a.diagAWidth = borderSet.diagDownWidth;
        a.hasDiagB = true;
        a.diagBStyle = borderSet.diagUpStyle;
        a.diagBColor = borderSet.diagUpColor;
        a.diagBWidth = borderSet.diagUpWidth;
        if (range.getRowCount() > 1) {
            // Despite its name this holds the end row; the right side of a range spanning several
            // rows is stored there in the start column.
            int column = range.getEndRow();
            CellStyle2 _a = TableHelper.copyCellStyle(sheet, column,
                                                    colIndex);
            _a.hasRight = true;
            _a.rightStyle = borderSet.rightStyle;
            _a.rightColor = borderSet.rightColor;
            _a.rightWidth = borderSet.rightWidth;

            DialogConfig.setStyleAt(document, sheet, column,
                                    colIndex, _a);
        } else {
            a.hasRight = true;
            a.rightStyle = borderSet.rightStyle;
            a.rightColor = borderSet.rightColor;
            a.rightWidth = borderSet.rightWidth;
        }

        if (range.getColumnCount() > 1) {
            // Despite its name this holds the end column, where the bottom side of a range
            // spanning several columns is stored.
            int rowIndex2 = range.getEndColumn();
            CellStyle2 _a = TableHelper.copyCellStyle(sheet,
                                                    rowIndex, rowIndex2);
            _a.hasBottom = true;
            _a.bottomStyle = borderSet.bottomStyle;
            _a.bottomColor = borderSet.bottomColor;
            _a.bottomWidth = borderSet.bottomWidth;

            DialogConfig.setStyleAt(document, sheet, rowIndex,
                                    rowIndex2, _a);
        } else {
            a.hasBottom = true;
            a.bottomStyle = borderSet.bottomStyle;
            a.bottomColor = borderSet.bottomColor;
            a.bottomWidth = borderSet.bottomWidth;
        }
        DialogConfig.setStyleAt(document, sheet, rowIndex,
                                colIndex, a);

    }

    /**
     * 只设置缩进级别
     */
    @Override
    public void setIndentLevelOnly(int level) {
        // Changes only the cell style: no grid update, no action enabling and no recorded event,
        // unlike setIndentLevel.
        CellStyle2 a = getOrCreateAttr();
        if (a == null) {
            a = new CellStyle2(sheet);
        }
        a.hasIndentLevel = true;
        a.indentLevel = level;
        DialogConfig.setStyleAt(document, sheet, getStartRow(), getStartCol(), a);
    }

    /**
     * 按照边框模式去掉不需要同步的边
     */
    private CellStyle2 clearOtherSides(CellStyle2 a, int mode) {
        // Modes 0 and 1, and any value not listed, return a unchanged. Mode 2 keeps only left, 3
        // only top, 8 only right and 9 only bottom set among the four edges. The diagonal flags
        // are never touched.
        if (mode != 0 && mode != 1) {
            if (mode == 2) {
                a.hasTop = false;
                a.hasBottom = false;
                a.hasRight = false;
            } else if (mode == 3) {
                a.hasLeft = false;
                a.hasBottom = false;
                a.hasRight = false;
            } else if (mode == 8) {
                a.hasTop = false;
                a.hasBottom = false;
                a.hasLeft = false;
            } else if (mode == 9) {
                a.hasTop = false;
                a.hasLeft = false;
                a.hasRight = false;
            }
            return a;
        }
        return a;
    }

    @Override
    public void setOpacity(float opacity) {
        // The value is kept in scale with no range check.
        this.scale = opacity;
    }

    @Override
    public float getOpacity() {
        return scale;
    }

}
