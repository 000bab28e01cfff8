package app.sheet.selection2;

import app.api.format.AttributeSink;
import app.api.format.BorderAttributes;
import app.api.format.CellAttributes;
import app.api.format.FontAttributes;
import app.chart.data.ChartObject;
import app.doors.model.ClipUtils;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.format2.PictureObject;
import app.chart.style2.CharacterStyle;
import app.chart.style2.ChartStyle;
import app.macro.support.FormatAttributes;
import app.macro.support.StyleUtils;
import app.media.MediaObject;
import app.props.CellAddress;
import app.chart.interaction.CommentShape;
import app.sheet.edit.ProtectionHandler;
import app.sheet.edit.SheetUtil;
import formula.eval.FormulaFormatter;
import app.sheet.fill.FillHandler;
import app.sheet.fill.PrintNames;
import app.sheet.paste.ClipItemFactory;
import app.sheet.ops.paste.RangeUtil;
import app.pivot.SheetInteractions;
import app.search.RangeHelper;
import app.sheet.view.SheetView;
import app.sheet.border.PivotStyleBuilder;
import emo.chart.control.ChartControl;
import game.commonkit.ShapeObjectUtils;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.ss.ma.IRange;
import emo.system.AppContext2;
import java.util.Vector;

/**
 * A selection of one or more cell ranges within a spreadsheet.
 */
public class CellSelection implements IRange {

    private AppContext2 application;
    int[] cellFlags = {-3, -3, -3, -3, -3, -3, -3, -3};
    private WorksheetImpl host;
    private SheetModel2 sheet;
    private SpreadsheetView sheetContext;
    private Vector ranges;
    private boolean enabled = true;
    private boolean dirty;
    private boolean underline;

    private boolean active = true;

    private boolean hasWrapFlag = true;
    private boolean hasLevel = true;
    private boolean hasStyleIndex = true;
    private boolean hasChanged = true;
    private boolean hasMarked = true;
    private boolean hasIndent = true;
    private boolean bottomBorderFlag = true;
    private boolean diagonalFlag = true;
    private boolean hasExtra = true;
    private boolean hasText = true;
    private boolean hasSelectedIndex = true;
    private boolean hasReversed = true;
    private boolean hasVertical = true;
    private boolean reversed = false;
    private boolean vertical = false;

    private int anchorRow;
    private int anchorCol = -1;
    private int firstLevel;
    private int colorIndex = 1;
    private boolean changed;
    private boolean marked;
    private boolean bottomBorder;
    private boolean spanned;
    private boolean wrapped;

    private int alignCode;
    private int firstRow;
    private int extra;
    private String label = "";
    private IntList cellFormat;
    private FillHandler formatHelper;

    public boolean allowPrimary = true;
    public boolean allowSecondary = true;
    public boolean allOpsEnabled = true;

    Vector collected = new Vector();

    @Override
    public CellAttributes buildAttributes() {
        // An empty selection yields a blank style with an empty label, so callers always receive
        // an object and never a null.
        if (ranges.size() < 1) {
            CellStyle2 cellStyle = new CellStyle2(application);
            cellStyle.setLabel("");
            return cellStyle;
        }
        // Everything after this point reports a property as "mixed" when the selected cells
        // disagree on it: -1 for numeric and flag values, 100 for the align code and "" for the
        // label.
        int maxRow = sheet.getMaxRow();
        int maxColumn = sheet.getMaxColumn();
        boolean emptySheet = false;
        // A sheet with no used area is measured as a 1x1 area so the clamping below has bounds to
        // work with. The bounds are set back to 0 before the cell walk.
        if (maxRow == 0 && maxColumn == 0) {
            maxRow = 1;
            maxColumn = 1;
            emptySheet = true;
        }
        // The top-left cell of the first range seeds the state. Every later cell is compared
        // against it. The style is cloned before resetFrom, so clearing flags never changes the
        // style stored in the sheet.
        CellRange firstRange = (CellRange) ranges.get(0);
        CellStyle2 cellFormat = sheet.getCellStyle(firstRange.getStartRow(), firstRange.getStartColumn());
        if (cellFormat != null) {
            cellFormat = (CellStyle2) cellFormat.clone();
        }
        this.resetFrom(cellFormat);
        SheetFlags styleTable = sheetContext.getStyleTable();
        int lastStyleIndex = -1;
        boolean styleSeen = false;
        boolean allCellsDone = false;
        Vector mergedRanges = sheet.getMergedRanges();
        int mergedCount = 0;
        if (mergedRanges != null) {
            mergedCount = mergedRanges.size();
        }
        int containedCount = 0;
        int rangeCount = ranges.size();
        // When the containment is 2, only the first visited cell is compared, and that cell uses
        // the seed style itself. Otherwise every distinct style index found is compared.
        int containment = this.classifyContainment(sheet);
        for (int rangeIndex = 0; rangeIndex < rangeCount; rangeIndex++) {
            CellRange cellRange = (CellRange) ranges.get(rangeIndex);
            int startRow = cellRange.getStartRow();
            int endRow = cellRange.getEndRow();
            int startColumn = cellRange.getStartColumn();
            int endColumn = cellRange.getEndColumn();
            // Once two or more merged areas lie fully inside the selection, the spanned flag
            // becomes mixed (-1) and this scan stops for the remaining ranges. The count carries
            // across ranges, so one merged area in each of two ranges also triggers it.
            if (this.active) {
                for (int mergedIndex = 0; mergedIndex < mergedCount; mergedIndex++) {
                    CellRange mergedRange = (CellRange) mergedRanges.get(mergedIndex);
                    int mergedStartRow = mergedRange.getStartRow();
                    int mergedStartColumn = mergedRange.getStartColumn();
                    int mergedEndRow = mergedRange.getEndRow();
                    int mergedEndColumn = mergedRange.getEndColumn();
                    if (mergedStartRow >= startRow && mergedEndRow <= endRow && mergedStartColumn >= startColumn
                            && mergedEndColumn <= endColumn && ++containedCount >= 2) {
                        this.active = false;
                    }
                }
            }
            // A range that starts inside the used area but runs past it is cut to one row beyond
            // it, so a whole-column selection does not walk about a million empty rows. A range
            // that starts beyond the used area is not cut.
            if (startRow < maxRow && endRow > maxRow) {
                endRow = maxRow + 1;
            }
            if (startColumn < maxColumn && endColumn > maxColumn) {
                endColumn = maxColumn + 1;
            }
            if (emptySheet) {
                maxRow = 0;
                maxColumn = 0;
            }
            // The row check and the column check both take the row index. A negative result from
            // either one skips the whole row.
            for (int row = startRow; row <= endRow; row++) {
                int rowValue = this.rowValueOrZero(row, maxRow, sheet);
                int columnValue = this.colValueOrZero(row, maxRow, sheet);
                if (rowValue >= 0 && columnValue >= 0) {
                    int lastColumn = columnValue - 1;
                    // When the row's data ends before the range's end column, the style at the end
                    // column is compared too, so the blank cells past the data still count toward
                    // the mixed state.
                    if (lastColumn < startColumn || lastColumn < endColumn) {
                        this.compareAndClear(cellFormat, sheet.getCellStyle(row, endColumn));
                    }
                    if (lastColumn > endColumn) {
                        lastColumn = endColumn;
                    }
                    for (int column = startColumn; column <= lastColumn; column++) {
                        CellStyle2 cellStyle;
                        if (containment == 2) {
                            if (allCellsDone) {
                                continue;
                            }
                            cellStyle = cellFormat;
                            cellStyle.allCells = true;
                            allCellsDone = true;
                        } else {
                            int styleIndex = sheet.getStyleIndex(row, column);
                            // Cells that repeat the style index just compared are skipped. Only
                            // the most recent index is remembered, so alternating indices are
                            // compared again each time they change.
                            if (styleSeen && styleIndex == lastStyleIndex) {
                                continue;
                            }
                            styleSeen = true;
                            lastStyleIndex = styleIndex;
                            cellStyle = styleTable.getStyle(styleIndex);
                        }
                        this.compareAndClear(cellFormat, cellStyle);
                    }
                }
            }
        }
        CellAttributes attributes = new CellStyle2(application);
        // A flag cleared by compareAndClear turns the matching attribute into its mixed value.
        attributes.setLevel(this.hasLevel ? this.firstLevel : -1);
        attributes.setFirstRow(this.hasIndent ? this.firstRow : -1);
        attributes.setColorIndex(this.hasStyleIndex ? this.colorIndex : -1);
        attributes.setBottomBorder(this.bottomBorderFlag ? (this.bottomBorder ? 1 : 0) : -1);
        attributes.setChanged(this.hasChanged ? (this.changed ? 1 : 0) : -1);
        attributes.setMarked(this.hasMarked ? (this.marked ? 1 : 0) : -1);
        attributes.setSpanned(this.active ? (this.spanned ? 1 : 0) : -1);
        attributes.setAlignCode(this.diagonalFlag ? this.alignCode : 100);
        attributes.setExtra(this.hasExtra ? this.extra : -1);
        attributes.setLabel(this.hasText ? (this.label == null ? "" : this.label) : "");
        // The wrapped state is set only when level 7, first row 0 and a clear bottom border all
        // agree across the selection. Otherwise the attribute is left at the default of the new
        // style.
        if (this.hasLevel && this.firstLevel == 7 && this.hasIndent && this.firstRow == 0 && this.bottomBorderFlag && !this.bottomBorder) {
            attributes.setWrapped(this.hasWrapFlag ? (this.wrapped ? 1 : 0) : -1);
        }
        attributes.setSelectedIndex(this.hasSelectedIndex ? this.anchorCol : -1);
        attributes.setReversed(this.hasReversed ? (this.reversed ? 1 : 0) : -1);
        attributes.setVertical(this.hasVertical ? (this.vertical ? 1 : 0) : -1);
        // This is true only when none of these properties was found to be mixed. The label, extra,
        // selected index, reversed and vertical values do not take part.
        this.allOpsEnabled = this.hasLevel && this.hasIndent && this.hasStyleIndex && this.bottomBorderFlag && this.hasChanged && this.hasMarked && this.active && this.diagonalFlag && this.hasWrapFlag;
        return attributes;
    }

    /**
     * Applies the supplied font attributes to this cell range.
     */
    @Override
    public void applyFontAttributes(FontAttributes fontAttributes) {
        // One style is built from the font attributes and shared by every range.
        CellStyle2 cellStyle = buildCellFormat((CharacterStyle) fontAttributes);
        int rangeCount = ranges.size();
        for (int i = 0; i < rangeCount; ++i) {
            CellRange cellRange = (CellRange) ranges.get(i);
            int startRow = cellRange.getStartRow();
            int startColumn = cellRange.getStartColumn();
            int endRow = cellRange.getEndRow();
            int endColumn = cellRange.getEndColumn();
            // Both measurements are taken before the new style is applied. The trim step runs only
            // for ranges whose top-left content yields a text or path.
            int width = SheetUtil.getColumnIndexAt(sheet, startColumn, endColumn);
            int height = SheetUtil.getColumnRangeFit(sheet, startRow, endRow);
            sheet.setRangeStyle(startRow, startColumn, endRow, endColumn, cellStyle, null);
            if (this.getSourceFilePath() == null) continue;
            // If the font size is larger than the measured row extent, trimBottom runs. Otherwise,
            // if it is larger than the column extent, trimTop runs. At most one of them runs per
            // range.
            if (fontAttributes.getSize() > height) {
                this.trimBottom();
                continue;
            }
            if (fontAttributes.getSize() <= width) continue;
            this.trimTop();
        }
    }

    /**
     * Returns the font attributes currently in effect for this selection.
     */
    @Override
    public FontAttributes getFontAttributes() {
        CharacterStyle characterStyle = CharacterStyle.createDefault();
        if (this.ranges != null && this.ranges.size() > 0) {
            this.applyToWriter(characterStyle);
        }
        return characterStyle;
    }

    /**
     * Applies the supplied border attributes to this cell range.
     */
    @Override
    public void applyBorderAttributes(BorderAttributes borderAttributes) {
        // All ranges of this one sheet are styled in a single call, together with this selection's
        // cell flags.
        new PivotStyleBuilder(application).apply(sheetContext, new SheetModel2[]{sheet}, (ChartStyle) borderAttributes, ranges, cellFlags);
    }

    /**
     * Returns the border attributes of this selection.
     */
    @Override
    public BorderAttributes getBorderAttributes() {
        ChartStyle chartStyle = new ChartStyle();
        if (ranges != null && ranges.size() > 0) {
            this.applyBorders(chartStyle);
        }
        return chartStyle;
    }

    /**
     * Applies the supplied attributes to all cells in this range.
     */
    @Override
    public void applyAttributes(AttributeSink attributeSink) {
        CellStyle2 cellStyle = new CellStyle2(application);
        FormatAttributes formatAttributes = (FormatAttributes) attributeSink;
        // Only the number format is marked as set, so setRangeStyle changes that part and leaves
        // the other parts of the style as they are.
        cellStyle.numberFormatSet = true;
        cellStyle.numberFormat = StyleUtils.applyStyleFlags(formatAttributes, sheetContext.getWorkbook(), 268435479);
        int rangeCount = ranges.size();
        for (int i = 0; i < rangeCount; ++i) {
            CellRange cellRange = (CellRange) ranges.get(i);
            int startRow = cellRange.getStartRow();
            int startColumn = cellRange.getStartColumn();
            int endRow = cellRange.getEndRow();
            int endColumn = cellRange.getEndColumn();
            sheet.setRangeStyle(startRow, startColumn, endRow, endColumn, cellStyle, null);
        }
    }

    @Override
    public AttributeSink getAttributes() {
        if (ranges.size() == 0) {
            FormatAttributes formatAttributes = new FormatAttributes();
            return formatAttributes;
        }
        CellRange cellRange = (CellRange) ranges.elementAt(0);
        CellStyle2 cellFormat = sheet.getStoredStyle(cellRange.getAnchorRow(), cellRange.getAnchorColumn());
        // -1 stands for "no number format set", so cells without a style and cells whose style
        // sets no format count as equal.
        int firstFormat = cellFormat != null && cellFormat.hasNumberFormat() ? cellFormat.numberFormat : -1;
        int rangeIndex = ranges.size();
        // Ranges and rows are walked from last to first. The first cell whose format differs from
        // the anchor cell ends the scan with a mixed result.
        while (--rangeIndex >= 0) {
            cellRange = (CellRange) ranges.elementAt(rangeIndex);
            if (cellRange == null) continue;
            int startRow = cellRange.getStartRow();
            int startColumn = cellRange.getStartColumn();
            int endColumn = cellRange.getEndColumn();
            for (int row = cellRange.getEndRow(); row >= startRow; --row) {
                for (int column = startColumn; column <= endColumn; ++column) {
                    cellFormat = sheet.getStoredStyle(row, column);
                    int format = cellFormat != null && cellFormat.hasNumberFormat() ? cellFormat.numberFormat : -1;
                    if (format == firstFormat) continue;
                    FormatAttributes formatAttributes = new FormatAttributes();
                    formatAttributes.setMixed(true);
                    return formatAttributes;
                }
            }
        }
        // Reached only when every cell shares the anchor's format. A null result falls back to
        // empty attributes.
        FormatAttributes formatAttributes = StyleUtils.readStyle(sheetContext.getWorkbook(), 268435479, firstFormat);
        if (formatAttributes == null) {
            formatAttributes = new FormatAttributes();
        }
        return formatAttributes;
    }

    @Override
    public String getRangeText() {
        return RangeHelper.formatRanges(null, null, ranges, 0, 0, SheetFormulaUtil.useAbsoluteReference(), SheetFormulaUtil.useAbsoluteReference());
    }

    @Override
    public String formatRangeWith(Object first, Object second, int style, Object third, Object relativeTo) {
        boolean firstOption = true;
        boolean secondOption = true;
        boolean withSheet = false;
        int startRow = 0;
        int startColumn = 0;
        if (first instanceof Boolean) {
            firstOption = (Boolean) first;
        }
        if (second instanceof Boolean) {
            secondOption = (Boolean) second;
        }
        if (third instanceof Boolean) {
            withSheet = (Boolean) third;
        }
        // For style -4150, if either option is set, the reference is built from origin 0,0 with
        // both flags fixed to true. Only when both options are false is it made relative to the
        // start cell of relativeTo. Values that are not Boolean leave the options at their
        // defaults: true, true, and no sheet name.
        if (style == -4150) {
            if (firstOption || secondOption) {
                return RangeHelper.formatRanges(withSheet ? sheetContext : null, withSheet ? sheet : null, ranges, startRow, startColumn, true, true);
            }
            if (relativeTo instanceof IRange) {
                startRow = ((IRange) relativeTo).getStartRow();
                startColumn = ((IRange) relativeTo).getStartColumn();
            }
            return RangeHelper.formatRangesFull(withSheet ? sheetContext : null, withSheet ? sheet : null, ranges, startRow, startColumn, firstOption, secondOption, true);
        }
        return RangeHelper.formatRangesFull(withSheet ? sheetContext : null, withSheet ? sheet : null, ranges, 0, 0, firstOption, secondOption, false);
    }

    /**
     * Shifts the indent of every selected cell by the given offset.
     *
     * <p>Each cell's current value comes from its own style when that style
     * sets one, otherwise from the default style. Nothing is changed unless
     * every shifted value lies within [0, 250].</p>
     *
     * @return true if the offset was applied; false if any resulting value
     *         falls outside the allowed range.
     */
    public boolean applyOffset(int offset) {
        // Style used when a cell has no indent of its own.
        CellStyle2 defaultStyle = sheetContext.getDefaultStyle();
        // Validation runs fully before any write, so a rejected offset leaves every cell
        // unchanged. With a current indent of 3, an offset of -5 gives -2, and the whole call is
        // rejected.
        int rangeCount;

        // First pass: validate that the offset keeps all values within [0, 250].
        for (rangeCount = ranges.size() - 1; rangeCount >= 0; --rangeCount) {
            CellRange cellRange = (CellRange) ranges.elementAt(rangeCount);
            if (cellRange == null) continue;
            int rangeTopRow = cellRange.getStartRow();
            int rangeLeftColumn = cellRange.getStartColumn();
            int rangeRightColumn = cellRange.getEndColumn();

            for (int bottomRow = cellRange.getEndRow(); bottomRow >= rangeTopRow; --bottomRow) {
                for (int col = rangeRightColumn; col >= rangeLeftColumn; --col) {
                    CellStyle2 cellStyle = sheet.getStoredStyle(bottomRow, col);
                    int curIndent = (cellStyle != null && cellStyle.indentSet)
                            ? cellStyle.indent
                            : defaultStyle.indent;
                    int newIndent = curIndent + offset;
                    if (newIndent < 0 || newIndent > 250) {
                        return false;
                    }
                }
            }
        }

        // Second pass: apply the offset to every cell.
        CellStyle2 applyStyle = new CellStyle2(sheet);
        applyStyle.indentSet = true;
        for (rangeCount = ranges.size() - 1; rangeCount >= 0; --rangeCount) {
            CellRange cellRange = (CellRange) ranges.elementAt(rangeCount);
            if (cellRange == null) continue;
            int rangeTopRow = cellRange.getStartRow();
            int rangeLeftColumn = cellRange.getStartColumn();
            int rangeRightColumn = cellRange.getEndColumn();
            for (int bottomRow = cellRange.getEndRow(); bottomRow >= rangeTopRow; --bottomRow) {
                for (int col = rangeRightColumn; col >= rangeLeftColumn; --col) {
                    CellStyle2 cellStyle = sheet.getStoredStyle(bottomRow, col);
                    int curIndent = (cellStyle != null && cellStyle.indentSet)
                            ? cellStyle.indent
                            : defaultStyle.indent;
                    applyStyle.indent = curIndent + offset;
                    sheet.setCellStyle(bottomRow, col, applyStyle, null);
                }
            }
        }
        return true;
    }

    /**
     * Moves the picture held by the selected cell onto the sheet as a
     * positioned object and registers it with the sheet's drawing layer.
     */
    @Override
    public void insertPicture() {
        // Acts only on a single-range selection and only when that range's top-left cell holds a
        // picture. Otherwise the call does nothing.
        if (ranges.size() != 1) {
            return;
        }

        CellRange cellRange = (CellRange) ranges.get(0);
        int startRow = cellRange.getStartRow();
        int startCol = cellRange.getStartColumn();

        Object cellContent = sheet.getCellContent(startRow, startCol);
        PictureObject pictureObject;

        if (cellContent instanceof PictureObject) {
            pictureObject = (PictureObject) cellContent;

            DoorData doorData = sheet.getDoorData();
            ISolidObject solidObject = application.getObjectManager().getSolidObject(pictureObject);
            PictureObject implObject = (PictureObject) solidObject.getDataByPointer();

            implObject.setSolidObject(solidObject);
            solidObject.setCellPosition(1);

            implObject.setSheet(doorData);

            // The object is placed at the sheet offset of the cell and keeps the picture's own
            // physical size, not the cell's size.
            int x = SheetUtil.getColumnIndexAt(sheet, 0, startCol);
            int y = SheetUtil.getColumnRangeFit(sheet, 0, startRow);
            int width = implObject.getPhysicalWidth();
            int height = implObject.getPhysicalHeight();

            solidObject.setBounds(x, y, width, height);

            sheet.getDrawingLayer().addObject(solidObject);
            // The cell content is cleared only after the object is on the drawing layer, so the
            // picture stays reachable through either the cell or the layer.
            sheet.setCellContent(startRow, startCol, null);
            sheet.markChanged(33554432L);

            application.notifier.post(ShapeObjectUtils.getDisplayText(solidObject));

            SheetView sheetView = (SheetView) application.getActiveView();
            // The selection is moved to the new object only when a sheet view with a selection
            // mediator is active. The object is added in every case.
            if (sheetView != null) {
                CommentShape commentShape = sheetView.getSelectionMediator();
                if (commentShape != null) {
                    commentShape.deSelectAll();
                    commentShape.select(solidObject, true);
                    solidObject.setSelected(application.getObjectManager().getView(), true);

                    commentShape.synchronizeState(solidObject);
                }
            }
            ClipItemFactory.refresh(application);
        }
    }

    /**
     * Converts a chart-backed cell in this range into a standalone graphic
     * object placed on the sheet.
     */
    @Override
    public void insertChart() {
        if (ranges.size() != 1) {
            return;
        }
        CellRange cellRange = (CellRange) ranges.get(0);
        int row = cellRange.getStartRow();
        int column = cellRange.getStartColumn();
        Object content = sheet.getCellContent(row, column);
        // The chart takes exactly the cell's bounds. The position helpers receive column - 1 and
        // row - 1, the last column and row before the cell.
        if (content instanceof ChartObject) {
            ChartObject chartObject = (ChartObject) content;
            chartObject.removeShape(sheet.getDoorData());
            ISolidObject iSolidObject = application.getObjectManager().getSolidObject(chartObject);
            iSolidObject.setBounds(SheetUtils.getColumnPosition(sheet, 0, column - 1, 1.0f), SheetUtils.getRowPosition(sheet, 0, row - 1, 1.0f), sheet.getColumnWidth(column), sheet.getRowHeight(row));
            iSolidObject.setCellPosition(0);
            iSolidObject.setSelected(application.getObjectManager().getView(), true);
            sheet.getDrawingLayer().addObject(iSolidObject);
            // The object stays attached to its source cell, and that cell is redrawn after the
            // chart leaves it.
            ClipUtils.attach(sheet.getDoorData(), iSolidObject, row, column);
            sheetContext.updateRange(sheet, row, column, row, column, false, null);
            sheet.markChanged(33554432L);
            application.notifier.post(ShapeObjectUtils.getDisplayText(iSolidObject));
            SheetView sheetView = (SheetView) application.getActiveView();
            if (sheetView != null) {
                CommentShape commentShape = sheetView.getSelectionMediator();
                if (commentShape != null) {
                    commentShape.deSelectAll();
                    commentShape.select(iSolidObject, true);
                    ChartControl chartControl = chartObject.getChartEditor();
                    if (chartControl != null) {
                        chartControl.setStrokeWidth(0);
                    }
                    commentShape.synchronizeState(iSolidObject);
                }
            }
            ClipItemFactory.refresh(application);
        }
    }

    /**
     * Returns the text tied to the first range whose top-left cell holds a
     * media object, a picture or a constant value; null if there is none.
     */
    @Override
    public String getSourceFilePath() {
        String text = null;
        int rangeCount = ranges.size();
        // Only the top-left cell of each range is inspected, and the first match ends the search.
        // A media object wins over a picture, and a picture wins over a constant value within the
        // same cell.
        for (int i = 0; i < rangeCount; ++i) {
            CellRange cellRange = (CellRange) ranges.get(i);
            int row = cellRange.getStartRow();
            int column = cellRange.getStartColumn();
            Object content = sheet.getCellContent(row, column);
            if (content instanceof MediaObject) {
                text = ((MediaObject) content).getFilePath();
                break;
            }
            if (content instanceof PictureObject) {
                text = ((PictureObject) content).resolveImagePath();
                break;
            }
            if (!SheetUtils.isConstantValue(content)) continue;
            text = SheetUtils.toDisplayString(sheetContext, content, sheet.getCellStyle(row, column));
            break;
        }
        return text;
    }

    /**
     * Returns {@code true} if the top-left cell of any range holds storage data.
     */
    @Override
    public boolean hasStorageCell() {
        boolean found = false;
        // Only top-left cells are checked, scanning from the last range. An empty selection gives
        // false.
        for (int i = ranges.size() - 1; i >= 0; --i) {
            CellRange cellRange = (CellRange) ranges.get(i);
            int row = cellRange.getStartRow();
            int column = cellRange.getStartColumn();
            Object cellResource = this.sheet.getCellContent(row, column);
            if (!(cellResource instanceof SheetStorage)) continue;
            found = true;
            break;
        }
        return found;
    }

    /**
     * Returns TRUE if every selected cell holds storage data, FALSE if none
     * does, and null if the selection mixes both.
     */
    public Object isAllSpecial() {
        // -1 means no cell has been seen yet, 0 means none so far holds storage data, and 1 means
        // all so far hold it. An empty selection leaves -1, which gives FALSE.
        int state = -1;
        int rangeCount = this.ranges.size();
        for (int i = 0; i < rangeCount; ++i) {
            CellRange cellRange = (CellRange) this.ranges.get(i);
            int startRow = cellRange.getStartRow();
            int startColumn = cellRange.getStartColumn();
            int endRow = cellRange.getEndRow();
            int endColumn = cellRange.getEndColumn();
            for (int row = startRow; row <= endRow; ++row) {
                for (int column = startColumn; column <= endColumn; ++column) {
                    if (this.sheet.getCellContent(row, column) instanceof SheetStorage) {
                        if (state < 0) {
                            state = 1;
                        } else if (state == 0) {
                            return null;
                        }
                    } else if (state < 0) {
                        state = 0;
                    } else if (state > 0) {
                        return null;
                    }
                }
            }
        }
        return state > 0;
    }

    /**
     * Returns the formula text for the cell at the given position, or null if
     * the cell does not contain a storage object.
     */
    @Override
    public String getFormulaText(int row, int col) {
        Object value = sheet.getCellContent(row, col);
        return (value instanceof SheetStorage)
                ? FormulaFormatter.format((SheetStorage) value, sheet, row, col)
                : null;
    }

    /**
     * Selects this range's cells and then resets the application's notifier.
     */
    public void clearAndRefresh() {
        // Requires at least one range, because selectCells reads the first range.
        selectCells();
        application.notifier.reset();
    }

    @Override
    public IRange offsetRange(int rowOffset, int colOffset) {
        Vector newRanges = new Vector();
        int rangeCount = ranges.size();
        for (int i = 0; i < rangeCount; i++) {
            CellRange range = (CellRange) ranges.get(i);
            int startRow = range.getStartRow();
            int startCol = range.getStartColumn();
            int endRow = range.getEndRow();
            int endCol = range.getEndColumn();

            startRow = startRow + rowOffset;
            startCol = startCol + colOffset;
            endRow = endRow + rowOffset;
            endCol = endCol + colOffset;

            // When the shifted range leaves the sheet, coordinates below zero are clamped to zero.
            if (startRow < 0 || startCol < 0 || endRow > 1048575 || endCol > 16383) {
                if (startRow < 0) {
                    startRow = 0;
                }
                if (startCol < 0) {
                    startCol = 0;
                }
                if (endRow < 0) {
                    endRow = 0;
                }
                if (endCol < 0) {
                    endCol = 0;
                }
            }
            CellRange newRange = new CellRange(startRow, startCol, endRow, endCol);
            newRanges.add(newRange);
        }
        return new CellSelection(host, newRanges);
    }

    /**
     * Whether the specified object can be placed over this cell selection.
     *
     * @param object the object to evaluate for placement.
     *
     * @return {@code true} if the object can be placed over this cell selection;
     *       {@code false} otherwise.
     */
    @Override
    public boolean canPlaceObject(Object object) {
        if (sheet.isReadOnly()) {
            return false;
        }
        int rangeCount = ranges.size();
        CellRange[] cellRangeArray = new CellRange[rangeCount];
        ranges.toArray(cellRangeArray);
        // Any conflict reported for the selected ranges rules out placement before any cell is
        // tried.
        if (sheet.getOwner().findConflict(new SheetModel2[]{sheet}, cellRangeArray, 1) != null) {
            return false;
        }
        for (int i = 0; i < rangeCount; ++i) {
            CellRange cellRange = (CellRange) ranges.get(i);
            int startRow = cellRange.getStartRow();
            int startColumn = cellRange.getStartColumn();
            int endRow = cellRange.getEndRow();
            int endColumn = cellRange.getEndColumn();
            // For each range, a result of -1 rejects placement and 1 accepts it at once, without
            // checking the later ranges. Any other result falls through to the view hit test, and
            // a hit there rejects placement.
            int result = SheetInteractions.setCellValue(sheet, startRow, startColumn, object);
            if (result == -1) {
                return false;
            }
            if (result == 1) {
                return true;
            }
            if (!SheetInteractions.viewHitTest(sheet, startRow, startColumn, endRow, endColumn)) continue;
            return false;
        }
        return true;
    }

    public IRange nextRange() {
        int row = this.getStartRow();
        int column = this.getStartColumn();
        // On a protected sheet, locked cells are skipped until an unlocked cell is found in the
        // same row. Null is returned when there is none, or when the last column (16383) has been
        // reached.
        if (this.sheet.isProtected()) {
            for (int i = column + 1; i <= 16383; ++i) {
                CellStyle2 cellStyle = this.sheet.getCellStyle(row, i);
                if (cellStyle.locked) continue;
                Vector<CellRange> vector = new Vector<CellRange>();
                vector.add(new CellRange(row, i, row, i));
                return new CellSelection(this.host, vector);
            }
        } else if (column + 1 <= 16383) {
            Vector<CellRange> vector = new Vector<CellRange>();
            vector.add(new CellRange(row, column + 1, row, column + 1));
            return new CellSelection(this.host, vector);
        }
        return null;
    }

    public IRange previousRange() {
        int row = this.getStartRow();
        int column = this.getStartColumn();
        // The mirror of nextRange, moving left toward column 0.
        if (this.sheet.isProtected()) {
            for (int i = column - 1; i >= 0; --i) {
                CellStyle2 cellStyle = this.sheet.getCellStyle(row, i);
                if (cellStyle.locked) continue;
                Vector<CellRange> vector = new Vector<CellRange>();
                vector.add(new CellRange(row, i, row, i));
                return new CellSelection(this.host, vector);
            }
        } else if (column - 1 >= 0) {
            Vector<CellRange> vector = new Vector<CellRange>();
            vector.add(new CellRange(row, column - 1, row, column - 1));
            return new CellSelection(this.host, vector);
        }
        return null;
    }

    @Override
    public boolean isLockedRanges() {
        if (this.sheet.isReadOnly()) {
            return true;
        }
        // A read-only sheet always counts as locked. Without a protection handler, nothing is
        // locked. Otherwise one protected range is enough.
        ProtectionHandler protectionHandler = (ProtectionHandler) this.sheet.getHandler(0);
        if (protectionHandler == null) {
            return false;
        }
        int rangeCount = this.ranges.size();
        for (int i = 0; i < rangeCount; ++i) {
            CellRange cellRange = (CellRange) this.ranges.get(i);
            if (!protectionHandler.isProtected(cellRange.getStartRow(), cellRange.getStartColumn(), cellRange.getEndRow(), cellRange.getEndColumn(), 0, false, false)) continue;
            return true;
        }
        return false;
    }

    /**
     * Selects the cells and sets the cell pointer accordingly.
     */
    @Override
    public void selectCells() {
        // The active cell becomes the top-left cell of the first range. The ranges must not be
        // empty.
        this.sheet.setSelection(this.ranges, true);
        int row = ((CellRange) this.ranges.get(0)).getStartRow();
        int column = ((CellRange) this.ranges.get(0)).getStartColumn();
        this.sheet.setActiveCell(row, column);
    }

    /**
     * Moves this range's block of cells to the position the given reference names.
     */
    @Override
    public void moveToRange(String reference) {
        // An unresolvable reference leaves the sheet unchanged.
        CellAddress cellAddress = PrintNames.resolve(this.sheetContext, reference);
        if (cellAddress == null) {
            return;
        }
        int startRow = this.getStartRow();
        int startColumn = this.getStartColumn();
        // The block size is inclusive. Rows 2..4 and columns 1..1 move a block of 3 rows by 1
        // column to the resolved address.
        RangeUtil.moveRange(startRow, startColumn, this.getEndRow() - startRow + 1, this.getEndColumn() - startColumn + 1,
                cellAddress.getRow(), cellAddress.getColumn(), this.sheetContext, this.sheetContext);
    }

}
