package emo.spreadsheet;

import game.commonkit.CellPool;
import game.commonkit.CommonKit;
import game.commonkit.DlgUtility;
import game.commonkit.SheetUtils;
import emo.doors.BaseSheet;
import emo.doors.Anchored;
import emo.doors.Disposable;
import emo.doors.DoorsObject;
import emo.doors.DoorData;
import emo.doors.CellRange;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.CellArea;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetNumber;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;
import app.attrs.CellFormat;
import app.attrs.RowSpanElement;
import app.bitset.RangeIterator;
import app.layout.CellRangeUtil;
import app.value.CellValue;
import app.chart.data.ChartObject;
import app.chart.data.ChartUtil;
import app.chart.interaction.SheetShapeModel;
import app.format2.CellStyle2;
import app.hyperlink.dialog.BorderState;
import app.sheet.cellrender.RenderSnapshot;
import app.sheet.edit.CellTextBuilder;
import app.sheet.input.EditHandler;
import app.solver.SolverModel;
import formula.eval.CellDrawing;
import app.shape.GroupShape;
import app.shape.ShapeObject;
import app.editor.input.TextContent;
import doc.edit.EditController;
import app.doc.model.core.DocumentModel;
import sheet.edit.CompoundEdit;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class SheetContent extends BaseSheet implements Anchored, Disposable, SheetModel2 {
    public SpreadsheetView sheet;
    private DoorData attributeStore;
    public CellGrid cellTable;
    public int activeId = -1;

    /** 更新依赖关系期间置为 true */
    public boolean updating;
    public int sheetIndex;
    private int anchorState;
    private static int defaultWidth = DlgUtility.toPixels(409.0F);

    /** 扩展操作，按模式编号升序排列 */
    private Vector extensions;
    private boolean autoFit = false;
    private Vector customNames;
    private boolean dirtyFlag;
    private RenderSnapshot[] styleArray;

    private byte anchorCode = -1;
    private Vector chartList;
    private CellRange activeObject;
    private Vector filters;
    private Vector columnVector;
    private Vector frames;
    private Vector breaks;

    private Vector insertVector;
    private Vector comments;
    private boolean dirty;

    @Override
    public CellOperations findOperation(int operationId) {
        // Scans from the end, so when several extensions share a mode number the last one added
        // wins; null when none matches.
        if (extensions != null) {
            for (int i = extensions.size() - 1; i >= 0; i--) {
                if (operationId == ((CellOperations) extensions.get(i)).getLayoutMode())
                    return (CellOperations) extensions.get(i);
            }
            return null;
        }
        return null;
    }

    @Override
    public Object resolveValue(ActionTarget actionTarget, boolean isValid) {
        // Built-in target rules are checked before any extension, and the first non-null extension
        // answer wins.
        Object object = resolveSpecialValue(actionTarget, isValid);
        if (object != null)
            return object;
        if (extensions != null) {
            int size = extensions.size();
            for (int i = 0; i < size; i++) {
                Object returnObject = ((CellOperations) extensions.get(i)).fetchValue(actionTarget, isValid);
                if (returnObject != null)
                    return returnObject;
            }
        } else
            return null;
        return null;
    }

    // 得到一些特殊的事件操作区域特殊关系
    private Object resolveSpecialValue(ActionTarget actionTarget, boolean isValid) {
        int actionId = actionTarget.getTargetType();
        CellRange[] ref = actionTarget.getRanges();
        Object returnObj = null;
        switch (actionId) {
            // Target types 2, 4, 6 and 8 are checked against the given ranges; the other cases
            // decide from sheet state alone.
            case 2:
            case 4:
            case 6:
            case 8:
                returnObj = validateRanges(ref, actionId, isValid);
                break;
            case 16:
                if (isValid()) {
                    return Boolean.FALSE;
                } else {
                    if (getWidth() < 0 && getColumnCount() < 0)
                        returnObj = null;
                    else
                        return Boolean.FALSE;
                }
                break;
            case 60:
                if (isFlagged()) {
                    return Boolean.FALSE;
                } else {
                    returnObj = null;
                }
                break;
            // Type 70 on a valid sheet returns the message key and shows it only when isValid is
            // true. Otherwise it falls through to the default null.
            case 70:
                if (isValid()) {
                    if (isValid)
                        MessageBox.showMessage("w10112");
                    return "w10112";
                }

            default:
                returnObj = null;
        }
        return returnObj;
    }

    @Override
    public void applyStyles(ActionTarget actionTarget, CompoundEdit compoundEdit) {
        if (extensions != null)
            for (int i = extensions.size() - 1; i >= 0; i--) {
                ((CellOperations) extensions.get(i)).applyStyle(actionTarget, compoundEdit);
            }
        else
            return;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void fillRangeAll(SheetModel2 sheetModel , CellRange[] ranges, int fillType, int target, int operation, Object value) {
        if (extensions != null) {
            int size = extensions.size();
            for (int i = 0; i < size; i++) {
                ((CellOperations) extensions.get(i)).fillRange(sheetModel , ranges, fillType, target, operation, value);
            }
        } else
            return;
    }

    @Override
    public CellStyle2 resolveBoundsAt(int row, int col, CellStyle2 style2, int operationId) {
        if (extensions != null) {
            for (int i = extensions.size() - 1; i >= 0; i--) {
                CellOperations ext = (CellOperations) extensions.get(i);
                // 依次检测模式的编号，如果编号小于参数，则直接返回
                int mode = ext.getLayoutMode();
                // Relies on extensions being sorted by ascending mode: scanning down, a smaller
                // mode means no later entry can match.
                if (mode < operationId)
                    return null;
                if (mode == operationId)
                    return ext.resolveBounds(this, row, col, style2);
            }
            return null;
        } else {
            return null;
        }
    }

    @Override
    @SuppressWarnings("rawtypes")
    public CellRange[] mapCellsAll(SheetModel2 sheetModel, CellRange[] ranges, Object selectedObject, int mapIndex) {
        if (extensions != null) {
            for (int i = extensions.size() - 1; i >= 0; i--) {
                CellRange[] returnRanges = ((CellOperations) extensions.get(i)).mapCells(this, ranges, selectedObject, mapIndex);
                if (returnRanges != null)
                    return returnRanges;
            }
            return null;
        } else
            return null;
    }

    /**
     * 标记单元公式中引用到的内容
     */
    @Override
    public void markRefs(boolean[][] referenced) {
        boolean[][] nameReferece = null;
        RangeIterator iterator = getSelectionRange();
        SheetStorage herRef;
        CellValue oNCD;
        while (iterator.hasNext()) {
            CellData cell = (CellData) iterator.next();
            Object object = ((CellData) cell).getValueObject();
            if (!(object instanceof DoorsObject))
                continue;
            if (((DoorsObject) object).getDoorsObjectType() == 2883584) {
                herRef = (CellValue) object;
                if (herRef.getSize() == 1) {
                    CellArea NO = getObject(herRef.getCount());
                    if (NO == null)
                        continue;
                    herRef = NO.getContent();
                }
                oNCD = (CellValue) herRef;
                CellDrawing.markReferenced(oNCD.getItems(), sheet, sheetIndex, referenced, nameReferece);
            }
        }
    }

    @Override
    public void updateDependents(int iCom[], boolean[][] depend) {
        boolean modify = updating;
        updating = true;
        if (iCom != null) {
            if (!isDetached())
                compactCells(iCom, depend);
            // Re-tested after compaction because compactCells may change the detached state.
            if (isDetached()) {
                CellRangeUtil.applyToAllCells(getDocumentData());
            }
        } else {
            assignCellNames();
        }
        if (isUpdatePending() || isValid() || isFlagged() || isLocked()) {
            setRanges(null);
            refreshViews();
            saveCellIds();
            ((SheetShapeModel) getShapeModel()).refreshLayers();
        }
        if (extensions != null) {
            int size = extensions.size();
            for (int i = 0; i < size; i++) {
                ((CellOperations) extensions.get(i)).markFlags(iCom, depend);
            }
        }
        updating = modify;
    }

    /**
     * Replaces each cell holding link content that yields text with a text cell, then applies the
     * style built from that link.
     */
    private void assignCellNames() {
        CellStyle2 style2 = new CellStyle2(this);
        CellFormat stylem = SheetUtils.getCellStyle(this);
        DocumentModel model = SheetUtils.getCellStyleHolder(this);
        CellData cell;
        RangeIterator iterator = getSelectionRange();
        while (iterator.hasNext()) {
            cell = (CellData) iterator.next();
            Object object = ((CellData) cell).getValueObject();
            if (object instanceof RowSpanElement) {
                String text = CellTextBuilder.readLinkText((RowSpanElement) object);
                if (text != null) {
                    int r = iterator.startIndex();
                    int c = iterator.endIndex();
                    cell = cell.withText(text);
                    cellTable.setCellRaw(r + 1, c + 1, cell);
                    if (style2 != null) {
                        style2.flush();
                    }
                    style2 = CellTextBuilder.buildText(model, stylem, (RowSpanElement) object, style2);
                    if (style2 != null) {
                        applyCellStyle(r, c, style2, null);
                    }
                }
            }
        }
    }

    private void compactCells(int[] styleCounts, boolean[][] markers) {
        int styleLength = styleCounts.length;
        // The active style counts as one extra use before any cells are tallied; indices below 1
        // or past the counts array are not counted, here or in the cell loop.
        if (activeId >= 1 && activeId < styleLength)
            styleCounts[activeId]++;
        Object object = getProperty(210, 15);
        int[] valueIds = object instanceof int[] ? (int[]) object : null;
        int valueIdLength = valueIds != null ? valueIds.length : 0;
        // 记录仍在使用的取值对象
        boolean[] valueEdited = new boolean[valueIdLength];
        // Detached sheets skip the slot-23 and slot-30 scans: the lengths become 0, so the marker
        // arrays are empty and the cleanup loops for those slots never run.
        int chartLength = isDetached() ? 0 : attributeStore.getIndexAt(23);
        boolean[] activeElements = new boolean[chartLength];
        int structureLength = isDetached() ? 0 : attributeStore.getIndexAt(30);
        boolean[] structureMarks = new boolean[structureLength];
        int objectLength = attributeStore.getIndexAt(49);
        boolean[] markIndex = new boolean[objectLength];
        // Drops to 0 once any formula value found in the scan reports itself encrypted; setFlag2
        // then receives true.
        int integerMark = 1;
        ISolidObject[] objectArr = null;
        SheetShapeModel shapeModel = (SheetShapeModel) getShapeModel();
        if (shapeModel != null) {
            markUsedObjects(shapeModel.getSelectedObject(), activeElements);
            objectArr = shapeModel.getAllObjects2();
        }
        SheetNumber markers1 = CellPool.getBorderStyle(getBorderWidth(), 0, 0, UIConstants.MENU_FONTCOLOR.getRGB());
        // 从后向前扫描第0行的表头单元，清除与默认风格或默认取值相同的内容
        int maxRow = cellTable.getLastRowIndex(0);
        CellData cell;
        int[] rowMarkers = null;
        int sRow, c;
        for (int r = maxRow; r >= 0; r--) {
            cell = (CellData) cellTable.getCellAt(0, r);
            if (cell == null)
                continue;
            sRow = cell.getStyleIndex();
            boolean equ = markers1.equals(cell.getValueObject());
            // A header cell with the active style and the default border value carries nothing, so
            // it is removed outright and marked -1.
            if (sRow == activeId && equ) {
                cellTable.setCellRaw(0, r, null);
                if (rowMarkers != null)
                    rowMarkers[r] = -1;
                continue;
            }
            // A header cell that only repeats the active style loses its style index, keeping any
            // value, and is marked -1 so cells below it are not compared against it.
            if (sRow == activeId) {
                if (sRow != -1) {
                    cell = cell.withStyleIndex(-1);
                    cellTable.setCellRaw(0, r, cell);
                }
                if (rowMarkers != null)
                    rowMarkers[r] = -1;
                continue;
            }
            if (equ) {
                cell = cell.withText(null);
                cellTable.setCellRaw(0, r, cell);
            }
            if (rowMarkers == null)
                rowMarkers = new int[r + 1];
            rowMarkers[r] = sRow;
        }
        // 从后向前扫描第0列的表头单元，清除与默认风格或默认取值相同的内容
        maxRow = cellTable.getLastColumnIndex(0);
        int[] columnMarkers = null;
        SheetNumber markers2 = CellPool.getBorderStyle(getLineWidth(), 0, 0, UIConstants.MENU_FONTCOLOR.getRGB());
        for (int col = maxRow; col >= 0; col--) {
            cell = (CellData) cellTable.getCellAt(col, 0);
            if (cell == null)
                continue;
            sRow = cell.getStyleIndex();
            boolean equ = markers2.equals(cell.getValueObject());
            // Once any row header has kept a style, column headers only clear default values and
            // record their style. They are never removed or reset against the active style.
            if (rowMarkers != null) {
                if (equ) {
                    cell = cell.withText(null);
                    cellTable.setCellRaw(col, 0, cell);
                }
                // A style of -1 does not allocate the column array, so trailing unstyled column
                // headers leave it null.
                if (columnMarkers == null && sRow != -1)
                    columnMarkers = new int[col + 1];
                if (columnMarkers != null)
                    columnMarkers[col] = sRow;
                continue;
            }
            if (sRow == activeId && equ) {
                cellTable.setCellRaw(col, 0, null);
                if (columnMarkers != null)
                    columnMarkers[col] = sRow;
                continue;
            }
            if (sRow == activeId) {
                if (sRow != -1) {
                    cell = cell.withStyleIndex(-1);
                    cellTable.setCellRaw(col, 0, cell);
                }
                if (columnMarkers != null)
                    columnMarkers[col] = sRow;
                continue;
            }
            if (equ) {
                cell = cell.withText(null);
                cellTable.setCellRaw(col, 0, cell);
            }
            if (columnMarkers == null)
                columnMarkers = new int[col + 1];
            columnMarkers[col] = sRow;
        }
        CellStyle2 styleCache = new CellStyle2(this);
        getBook().getColumnCount();
        CellFormat stylem = SheetUtils.getCellStyle(this);
        DocumentModel model = SheetUtils.getCellStyleHolder(this);
        int columns, rows;
        {
            // Lengths of the header marker arrays; 0 when no header kept a style. They bound the
            // lookups in the main scan.
            columns = columnMarkers != null ? columnMarkers.length : 0;
            rows = rowMarkers != null ? rowMarkers.length : 0;
        }
        RangeIterator iter = getSelectionRange();
        while (iter.hasNext()) {
            cell = (CellData) iter.next();
            sRow = cell.getStyleIndex();
            if (sRow >= 1 && sRow < styleLength)
                styleCounts[sRow]++;
            if (cell.getExtra() != null) {
                if (objectArr != null) {
                    // Attribute 32716 is tried first and 32709 only when 32716 is not a valid
                    // index. An index outside slot 49's length is ignored, not marked.
                    int attrIndex = cell.getAttrInt(32716);
                    if (!SheetUtils.isValidIndex(attrIndex))
                        attrIndex = cell.getAttrInt(32709);
                    if (SheetUtils.isValidIndex(attrIndex)) {
                        if (attrIndex >= 0 && attrIndex < objectLength)
                            markIndex[attrIndex] = true;
                    }
                }
                int attrIndex = cell.getAttrInt(32715);
                if (SheetUtils.isValidIndex(attrIndex)) {
                    if (attrIndex >= 0 && attrIndex < structureLength)
                        structureMarks[attrIndex] = true;
                }
            }
            Object tempRef;
            tempRef = cell.getValueObject();
            if (!(tempRef instanceof DoorsObject))
                continue;
            int doorsObjectType = ((DoorsObject) tempRef).getDoorsObjectType();
            SheetStorage ore;
            if (doorsObjectType == 2883584) {
                ore = (CellValue) tempRef;
                // A size-1 value is an indirect reference: its count is an id into the shared
                // object table, and the referenced content is the one whose references get marked.
                // A dangling id skips the cell entirely, including the style compaction below.
                if (ore.getSize() == 1) {
                    int valueId = ore.getCount();
                    CellArea ref = getObject(valueId);
                    if (ref == null)
                        continue;
                    ore = ref.getContent();
                    // Ids at or past the stored list length are still followed but are not
                    // recorded as used.
                    if (valueId < valueIdLength)
                        valueEdited[valueId] = true;
                }
                CellDrawing.markReferenced(((CellValue) ore).getItems(), sheet, sheetIndex, markers, null);
                if (integerMark != 0 && (ore.isEncrypted()))
                    integerMark = 0;
            } else if (doorsObjectType == 995328) {
                RowSpanElement html = (RowSpanElement) tempRef;
                String newText = CellTextBuilder.readLinkText(html);
                if (newText != null) {
                    // Iterator indices are zero-based here while the grid is addressed one higher,
                    // hence the +1 when the rewritten cell is stored.
                    int row = iter.startIndex();
                    int col = iter.endIndex();
                    cell = cell.withText(newText);
                    cellTable.setCellRaw(row + 1, col + 1, cell);
                    // The previous style object is flushed before being reused as the builder's
                    // scratch object for the next link cell.
                    if (styleCache != null)
                        styleCache.flush();
                    styleCache = CellTextBuilder.buildText(model, stylem, html, styleCache);
                    if (styleCache != null) {
                        applyCellStyle(row, col, styleCache, null);
                    }
                } else {
                    int linkRef = html.getLinkRef();
                    if (linkRef >= 0 && linkRef < chartLength) {
                        activeElements[linkRef] = true;
                    }
                }
            } else if (doorsObjectType == 65536) {
                ChartUtil.collectChartRefs(attributeStore, (ChartObject) tempRef, activeElements);
            }
            if (sRow == -1)
                continue;
            // 与所在行或列表头风格相同的单元不再单独保存风格
            int r = iter.startIndex() + 1;
            c = iter.endIndex() + 1;
            if (r == 0 || c == 0)
                continue;
            // The column header style takes precedence: the row header is only consulted when the
            // column has no recorded header style. When neither exists, the active style is the
            // default. A cell whose style equals the applicable default stores -1 instead.
            if (r < columns && columnMarkers[r] != -1) {
                if (columnMarkers[r] == sRow) {
                    cell = cell.withStyleIndex(-1);
                    cellTable.setCellRaw(r, c, cell);
                }
            } else {
                if (c < rows && rowMarkers[c] != -1) {
                    if (rowMarkers[c] == sRow) {
                        cell = cell.withStyleIndex(-1);
                        cellTable.setCellRaw(r, c, cell);
                    }
                } else {
                    if (activeId == sRow) {
                        cell = cell.withStyleIndex(-1);
                        cellTable.setCellRaw(r, c, cell);
                    }
                }
            }
        }
        // 一列中同一风格的单元超过524287个时，把该风格移到列头单元保存
        maxRow = 524287;
        for (int r = styleCounts.length - 1; r >= 0; r--) {
            if (styleCounts[r] > maxRow) {
                // Each column is counted again exactly, so the per-sheet total in styleCounts is
                // only a trigger for this check.
                for (int col = cellTable.getRowCount(); col > 0; col--) {
                    int lastIndex = cellTable.getLastColumnIndex(col);
                    if (lastIndex > maxRow) {
                        c = 0;
                        for (sRow = lastIndex; sRow > 0; sRow--) {
                            cell = (CellData) cellTable.getCellAt(sRow, col);
                            if (cell == null)
                                continue;
                            if (cell.getStyleIndex() == r)
                                c++;
                        }
                        if (c > maxRow) {
                            cell = (CellData) cellTable.getCellAt(0, col);
                            // -2 stands for "no header style"; a header already at -1 is treated
                            // the same so the old default can be written back explicitly.
                            int headStyle = cell != null ? cell.getStyleIndex() : -2;
                            if (headStyle == -1) {
                                headStyle = -2;
                            }
                            cell = cell != null ? cell.withStyleIndex(r) : CellPool.findOrCreateCell(null, r);
                            cellTable.setCellRaw(0, col, cell);
                            CellData backup = null;
                            // Cells are rewritten from the bottom up. Cells that inherited the old
                            // header default receive that default explicitly, and empty cells are
                            // filled with a pooled cell carrying it. Cells of the promoted style
                            // become -1 because they now inherit from the header.
                            CellData backup2 = CellPool.findOrCreateCell(null, headStyle);
                            for (sRow = lastIndex; sRow > 0; sRow--) {
                                cell = (CellData) cellTable.getCellAt(sRow, col);
                                // Repeats of the cell object just rewritten reuse the same
                                // replacement, so each distinct pooled cell is converted only once
                                // per run.
                                if (cell == backup) {
                                    cellTable.setCellRaw(sRow, col, backup2);
                                    continue;
                                }
                                if (cell == null) {
                                    backup = cell;
                                    backup2 = CellPool.findOrCreateCell(null, headStyle);
                                    cellTable.setCellRaw(sRow, col, backup2);
                                    continue;
                                }
                                if (cell.getStyleIndex() == r) {
                                    backup = cell;
                                    backup2 = cell.withStyleIndex(-1);
                                    cellTable.setCellRaw(sRow, col, backup2);
                                } else if (cell.getStyleIndex() == -1) {
                                    backup = cell;
                                    backup2 = cell.withStyleIndex(headStyle);
                                    cellTable.setCellRaw(sRow, col, backup2);
                                }
                            }
                            // The extra 1 accounts for the header cell that now carries the style.
                            styleCounts[r] -= c + 1;
                        }
                    }
                }
            }
        }
        setFlag2(integerMark == 0 ? true : false);
        Vector solverCells = SolverModel.loadStoredCells(this);
        if (solverCells != null)
            for (int r = solverCells.size() - 1; r >= 0; r--) {
                CellValue temp = (CellValue) solverCells.get(r);
                CellDrawing.markReferenced(temp.getItems(), sheet, sheetIndex, markers, null);
            }
        int[] valueMaps = null;
        // Rebuilt backwards so the new array is just long enough to hold the highest used id.
        // Entries below it are copied even if unused. Unused trailing ids above 250 are passed to
        // removeValues, and the trimmed list, possibly null, is stored back.
        for (int r = valueIdLength - 1; r >= 0; r--) {
            if (valueEdited[r]) {
                if (valueMaps == null)
                    valueMaps = new int[r + 1];
                valueMaps[r] = valueIds[r];
            } else if (valueMaps != null)
                valueMaps[r] = valueIds[r];
            else if (valueIds[r] > 250)
                removeValues(valueIds[r]);
        }
        setProperty(210, 15, (Object) valueMaps);
        setObjects(null);
        // 删除没有单元再引用的对象
        for (int r = 0; r < objectLength; r++) {
            if (markIndex[r])
                continue;
            Object ca = attributeStore.getEntry(49, r);
            if (ca instanceof ShapeObject && ((ShapeObject) ca).getObjectType() == 10) {
                ShapeObject shape = (ShapeObject) ca;
                shape.detachFromSheet(shape.getCellObjectSheet(), 49, shape.getCellObjectSheet().size());
                shape.dispose();
                attributeStore.replaceItem(49, r, null);
                shapeModel.removeLayer(r);
            }
        }
        ChartObject chart = getDataObject();
        if (chart != null) {
            ChartUtil.collectChartRefs(attributeStore, chart, activeElements);
            // When a data chart or shape objects exist, the slot-30 border cleanup is skipped by
            // zeroing its length.
            structureLength = 0;
        }
        if (objectArr != null) {
            markUsedObjects(objectArr, activeElements);
            structureLength = 0;
        }
        // A store with exactly 4 slots is not searched for edit controllers. Failures while
        // collecting from one controller are ignored so the remaining ones are still marked.
        ArrayList collector = attributeStore.getSlotCount() == 4 ? null : CommonKit.collectRefs(attributeStore);
        if (collector != null) {
            int max = collector.size();
            for (int r = 0; r < max; r++) {
                try {
                    ChartUtil.collectChartRefs(((EditController) collector.get(r)).getCurrentShape(), (ChartObject) collector.get(r), activeElements);
                } catch (Exception e) {
                }
            }
        }
        // Slot-23 link entries that no cell, shape or chart marked are disposed and cleared.
        for (int r = 0; r < chartLength; r++) {
            if (activeElements[r])
                continue;
            Object ca = attributeStore.getEntry(23, r);
            if (ca instanceof RowSpanElement) {
                ((RowSpanElement) ca).dispose();
                attributeStore.replaceItem(23, r, null);
            }
        }
        for (int r = 0; r < structureLength; r++) {
            if (structureMarks[r])
                continue;
            Object ca = attributeStore.getEntry(30, r);
            if (ca instanceof BorderState) {
                ((BorderState) ca).release(attributeStore, 30, -1);
                attributeStore.replaceItem(30, r, null);
            }
        }
    }

    /**
     * Recursively marks link references held by shapes, groups and shape arrays. Link indices
     * outside the marker array are ignored.
     */
    private void markUsedObjects(Object object, boolean[] markers) {
        if (object instanceof GroupShape) {
            markUsedObjects(((GroupShape) object).getDirectChild(), markers);
        } else if (object instanceof ShapeObject) {
            SolidContentInterface value = ((ShapeObject) object).getDataByPointer();
            if (value instanceof TextContent) {
                RowSpanElement obj = ((TextContent) value).getRowSpan();
                if (obj instanceof RowSpanElement) {
                    int index = ((RowSpanElement) obj).getLinkRef();
                    if (index >= 0 && index < markers.length)
                        markers[index] = true;
                }
            } else if (value instanceof ChartObject) {
                ChartUtil.collectChartRefs(attributeStore, (ChartObject) value, markers);
            }
        } else if (object instanceof ISolidObject[]) {
            ISolidObject[] array = (ISolidObject[]) object;
            for (int r = array.length - 1; r >= 0; r--) {
                markUsedObjects(array[r], markers);
            }
        }
    }

    @Override
    public synchronized void setVisibleState(boolean visible) {
        super.setVisibleState(visible);
        if (sheet != null) {
            sheet.setActive(visible);
        }
    }

    @Override
    public boolean hasStorageItems() {
        if (cellTable == null)
            return false;
        CellData cell = null;
        Iterator iterator = getSelectionRange();
        while (iterator.hasNext()) {
            cell = (CellData) iterator.next();
            // True as soon as one cell in the selection range holds stored content; an absent cell
            // table means none.
            if (((CellData) cell).getValueObject() instanceof SheetStorage) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getAnchorState() {
        return anchorState;
    }

    @Override
    public void setAnchorState(int code) {
        anchorState = code;
    }

    @Override
    public boolean isAutoFit() {
        return autoFit;
    }

    @Override
    public void setAutoFit(boolean autoFit) {
        this.autoFit = autoFit;
    }

    @Override
    public void setCustomNames(Vector customNames) {
        this.customNames = customNames;
    }

    @Override
    public Vector getCustomNames() {
        return customNames;
    }

    @Override
    public boolean isDirtyFlag() {
        return dirtyFlag;
    }

    @Override
    public void setDirtyFlag(boolean dirtyFlag) {
        this.dirtyFlag = dirtyFlag;
    }

    @Override
    public void attachContext(AppContext2 ar) {
        if (extensions == null)
            return;
        Iterator it = extensions.iterator();
        while (it.hasNext()) {
            Object obj = it.next();
            if (obj instanceof EditHandler) {
                ((EditHandler) obj).setContext(ar);
            }
        }
    }

    @Override
    public RenderSnapshot[] getStyleArray() {
        return styleArray;
    }

    @Override
    public void setStyleArray(RenderSnapshot[] styleArray) {
        this.styleArray = styleArray;
    }

    @Override
    public byte getAnchorCode() {
        return anchorCode;
    }

    @Override
    public void setAnchorCode(byte anchorCode) {
        this.anchorCode = anchorCode;
    }

    public boolean isDirty2() {
        return dirty;
    }

    public void setDirty2(boolean dirty) {
        this.dirty = dirty;
    }

    public Vector getPendingIds() {
        return chartList;
    }

    public void addPendingId(Integer id) {
        // The list is created lazily on the first add, so the getter returns null until then.
        if (chartList == null)
            chartList = new Vector();
        chartList.add(id);
    }

    @Override
    public CellRange getActiveObject() {
        return activeObject;
    }

    @Override
    public void setActiveObject(CellRange activeObject) {
        this.activeObject = activeObject;
    }

    @Override
    public Vector getFilters() {
        return filters;
    }

    @Override
    public void setFilters(Vector filters) {
        this.filters = filters;
    }

    @Override
    public Vector getColumnVector() {
        return columnVector;
    }

    @Override
    public void setColumnVector(Vector columnVector) {
        this.columnVector = columnVector;
    }

    @Override
    public Vector getFrames() {
        return frames;
    }

    @Override
    public void setFrames(Vector frames) {
        // The field and sheet property 201/44 are set together; setBreaks uses 201/45 the same
        // way.
        this.frames = frames;
        setProperty(201, 44, frames);
    }

    @Override
    public Vector getBreaks() {
        return breaks;
    }

    @Override
    public void setBreaks(Vector breaks) {
        this.breaks = breaks;
        setProperty(201, 45, breaks);
    }

    @Override
    public Vector getInsertVector() {
        return insertVector;
    }

    @Override
    public void setInsertVector(Vector insertVector) {
        this.insertVector = insertVector;
    }

    @Override
    public Vector getComments() {
        return comments;
    }

    @Override
    public void setComments(Vector comments) {
        this.comments = comments;
    }
}
