/*
 * Builds clipboard copies of spreadsheet content. pasteClipItem fills a clip item with roots, a
 * CellBlock assistant and regions, trying selected shapes first, then a ChartObject held in the
 * sheet's door data, then the selected cell ranges. copyRegion copies a block's used area into a
 * new binder: cell values, row and column entries, styles, two sheet properties, chart series
 * ranges, merged regions and embedded objects. Most steps find the target sheet in the binder by
 * the source sheet's index. Objects are copied as column 49 entries through DoorsUtil.copyColumn;
 * the new column numbers are stored in the target's door data and the originals are linked to
 * their copies, with JalsaLio content re-created through its host's paste handler.
 */
package app.sheet.paste;

import game.commonkit.ObjectRenderUtil;
import game.commonkit.SheetUtils;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.link.ClipItem;

import app.sheet.edit2.CellEditor2;
import app.sheet.edit2.MergeRegionManager;
import app.sheet.drawing2.AttributeTable;
import app.chart.interaction.SheetShapeModel;
import app.bitset.RangeIterator;
import app.tablestyle.ObjectAttribute;
import app.tablestyle.StyleManager;
import app.chart.data.ChartObject;
import app.attrs.RowSpanElement;
import app.dispatch.Handler2;
import app.format2.DataSeries;
import app.shape.GroupShape;
import app.shape.JalsaLioShape;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.ShapeUtils;
import app.jalsalio.JalsaLioData;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 *   copies cells, styles and objects of a sheet into clip binders
 */
public class PasteOps {
    /**
     * Folds every range into the first by repeated union, so the first range is also united with
     * itself once; an empty array throws ArrayIndexOutOfBoundsException at ranges[0].
     */
    public static CellRange unionAll(CellRange[] ranges) {
        CellRange u = ranges[0];
        for (CellRange r : ranges) {
            u = u.union(r);
        }
        return u;
    }

    /**
     *   copy data in a block of a sheet
     * @param block the block to copy
     * @param newBinder the binder receiving the copy
     */
    protected static void copyRegion(CellBlock block, Document2 newBinder,
                                     boolean hasColumn) {
        SheetModel2 srcModel = block.getCursor();

        // All formats of the block are merged into one bounding range, which the steps below may
        // shrink before any copying starts.
        CellRange range = unionAll(block.getFormats());

        // whole columns selected: limit the rows to the used area
        if (range.getRowCount() == 1048576) {
            // With 30 or fewer columns the row count comes from findRow over those columns. Wider
            // ranges use the model's row count, or its content row count when the block's own
            // selection also spans all 1048576 rows.
            if (range.getColumnCount() <= 0x1e) {
                range.setRowCount(srcModel.findRow(range.getStartColumn(), range.getEndColumn()));
            } else {
                if (block.getSelectedRowCount() != 1048576)
                    range.setRowCount(srcModel.getRowCount());
                else
                    range.setRowCount(srcModel.getContentRowCount());
            }
        }

        // whole rows selected: limit the columns to the used area
        if (range.getColumnCount() == 16384) {
            // This runs after the row limit, so a whole-sheet range ends up bounded in both
            // directions before copying.
            range.setColumnCount(srcModel.getUsedColumnCount());
        }

        // Object-only blocks skip every cell-level step and reach only copySelectedObjects below.
        if (!block.isObjectOnly()) {
            copyCells(srcModel, range, newBinder);
            copyLayoutSizes(srcModel, range, newBinder);
            SheetModel2 targetModel = (SheetModel2) newBinder.getObject(srcModel.getIndex());
            CellRange[] srcRanges = {range};
            // Source and target get the same one-element range array and the caller's hasColumn
            // flag; this runs after cells and row and column entries are already in the target
            // sheet.
            srcModel.getSheet().fireFullAction(new SheetModel2[]{srcModel},
                    srcRanges, new SheetModel2[]{targetModel}, srcRanges, hasColumn, 29
                    , false, null);
            copyStyles(srcModel, newBinder);
            copyAttributes(srcModel, newBinder);
            copyChartSeries(block, newBinder);
            // Only merged regions lying wholly inside the limited range reach the target.
            copyMarkedRanges(srcModel, range, newBinder);

            /**
             * copy objects contained in the range regardless of objects' position
             */
            copyObjectContents(block, range, newBinder);
        }
        // Runs in both branches, so objects selected within the range are copied even for
        // object-only blocks.
        copySelectedObjects(srcModel, range, newBinder);
    }

    /**
     * Resolves the target sheet by the source sheet's index and delegates to copyCellData.
     */
    private static void copyCells(SheetModel2 srcModel, CellRange range, Document2 newBinder) {
        SheetModel2 targetModel = (SheetModel2) newBinder.getObject(srcModel.getIndex());
        copyCellData(srcModel, range, targetModel);
    }

    /**
     * copies the cells of the range into the target sheet
     */
    public static void copyCellData(SheetModel2 srcModel, CellRange range,
                                    SheetModel2 targetModel) {
        // These four locals first give the view request its corners; r and col are then reused for
        // each position the iterator reports.
        int r = range.getStartRow();
        int col = range.getStartColumn();
        int m = range.getEndRow();
        int n = range.getEndColumn();

        // Each iterator position gives the row through startIndex and the column through endIndex.
        RangeIterator ri = srcModel.getRangeView(r, col, m, n);
        while (ri.hasNext()) {
            r = ri.startIndex();
            // Cells in hidden rows or hidden columns are not copied.
            if (srcModel.isRowHidden(r)) {
                continue;
            }
            col = ri.endIndex();
            if (srcModel.isColumnHidden(col)) {
                continue;
            }
            // The cell goes to the same row and column in the target, so the copy keeps source
            // coordinates.
            CellData cellData = (CellData) DoorsUtil.copyCell(srcModel, r, col,
                    targetModel, r, col, 1342177280);
            if (cellData != null) {
                Object oValue = cellData.getValue();
                // A DataSeries value is replaced by what forSheet returns for the source sheet's
                // name before it is stored.
                if (oValue instanceof DataSeries) {
                    cellData = cellData.withValue(((DataSeries) oValue).forSheet(srcModel.getName()));
                }
                // When source and target are one model, nothing is written back; copyCell has
                // already run for that position.
                if (targetModel != srcModel) {
                    targetModel.setCellObject(r, col, cellData);
                }
            }
        }
    }

    /**
     * Copies row entries (column -1) and column entries (row -1) for the range, capping the counts
     * at the source model's counts. For example, a range of 1000 rows starting at row r on a
     * 300-row model copies row entries r to r+299.
     */
    protected static void copyLayoutSizes(SheetModel2 srcModel, CellRange range, Document2 newBinder) {
        int r = range.getStartRow();
        int col = range.getStartColumn();
        int rowCount = range.getRowCount();
        int limit = srcModel.getRowCount();
        if (rowCount > limit) {
            rowCount = limit;
        }

        int colCount = range.getColumnCount();
        limit = srcModel.getColumnCount();
        if (colCount > limit) {
            colCount = limit;
        }

        SheetModel2 targetModel = (SheetModel2) newBinder.getObject(srcModel.getIndex());
        SpreadsheetView view = newBinder.getView();
        // The value merged from the source sheet's id and the view's id becomes the target sheet's
        // default attribute before any row or column entry is copied.
        int oldRowSpan = AttrTable.mergeAttributes(srcModel.getSheet().getId(), view.getId(), 268435484, srcModel.getActiveIndex(), 0);
        targetModel.setDefaultAttribute(oldRowSpan);
        int offset, i;
        for (offset = 0; offset < rowCount; ++offset) {
            i = r + offset;
            DoorsUtil.copyCell(srcModel, i, -1, targetModel, i, -1, 1342177280);
        }

        for (offset = 0; offset < colCount; ++offset) {
            i = col + offset;
            DoorsUtil.copyCell(srcModel, -1, i, targetModel, -1, i, 1342177280);
        }
    }

    private static void copyStyles(SheetModel2 srcModel, Document2 newBinder) {
        SheetModel2 targetModel = (SheetModel2) newBinder.getObject(srcModel.getIndex());
        copyStyleVector(srcModel, targetModel);
    }

    /**
     * Replaces the target's style list wholesale: it is cleared, then one clone per source entry
     * is appended. Null entries stay null, so each style keeps the same position as in the source
     * list.
     */
    private static void copyStyleVector(SheetModel2 source, SheetModel2 target) {
        // Both style managers are found under entry 1 of their sheets and cast without a check.
        Object module = source.getSheet().findEntry(1);
        StyleManager srcSM = (StyleManager) module;
        module = target.getSheet().findEntry(1);
        StyleManager oSM = (StyleManager) module;
        Vector targetStyles = oSM.getStyleList();
        targetStyles.clear();
        Vector nv = srcSM.getStyleList();
        for (int i = 0; i < nv.size(); ++i) {
            ObjectAttribute attribute = (ObjectAttribute) nv.get(i);
            if (attribute != null) {
                attribute = (ObjectAttribute) attribute.clone(source,
                        -1, target, -1, 805306368);
            }
            targetStyles.add(attribute);
        }
    }

    /**
     * Copies two int[] properties of group 216 (keys 2 and 0) as deep copies, so the target does
     * not share the arrays; an absent or empty source array leaves the target's value untouched.
     */
    protected static void copyAttributes(SheetModel2 srcModel, Document2 newBinder) {
        SheetModel2 targetModel = (SheetModel2) newBinder.getObject(srcModel.getIndex());

        Object data = srcModel.getProperty(216, 2);
        if (data != null && ((int[]) data).length > 0) {
            targetModel.setProperty(216, 2, SheetUtils.deepCopy(data));
        }

        data = srcModel.getProperty(216, 0);
        if (data != null && ((int[]) data).length > 0) {
            targetModel.setProperty(216, 0, SheetUtils.deepCopy(data));
        }
    }

    /**
     * Copies the attribute table of the block's selection into the target sheet and fills its
     * ranges. Ranges come from getDataRanges when it returns a result, else from the block's
     * formats, else from the sheet's selection ranges.
     */
    protected static void copyChartSeries(CellBlock block, Document2 newBinder) {
        if (block == null) {
            return;
        }
        SheetModel2 vsm = block.getCursor();
        SheetModel2 nsm = (SheetModel2) newBinder.getObject(vsm.getIndex());
        if (vsm == null) {
            return;
        }

        // Without an attribute table for the selection id, the target sheet gets no table and
        // property 210 is not set.
        AttributeTable oat = (AttributeTable)
                vsm.getAttributeTable(block.getSelectionId());
        if (oat == null) {
            return;
        }

        AttributeTable oat2 = oat.copyTo(nsm);

        Vector data;
        CellRange[] ranges = block.getFormats();
        CellRange[] nRanges = vsm.getSheet().getDataRanges(vsm, ranges, null, 29);
        if (nRanges != null) {
            data = new Vector<>();
            for (CellRange cell : nRanges) {
                data.add(cell);
            }
        } else if (ranges != null) {
            data = new Vector<>();
            for (CellRange cell : ranges) {
                data.add(cell);
            }
        } else {
            data = vsm.getSelectionRanges(block.getSelectionId());
        }
        if (oat2 == null) {
            return;
        }
        // When either bit of 0xc is set in the copied table's flags, the same ranges go into slots
        // 0 to 3; otherwise only the slot given by its type is filled.
        if ((oat2.getFlags() & 0xc) != 0) {
            oat2.setRanges(0, data);
            oat2.setRanges(1, data);
            oat2.setRanges(2, data);
            oat2.setRanges(3, data);
        } else {
            oat2.setRanges(oat2.getType(), data);
        }

        // The copied table's index is recorded in the target sheet as a one-element array under
        // property 210, key 1.
        nsm.setProperty(210, 1, new int[]{oat2.getIndex()});
    }

    /**
     * Keeps the source's merged regions that lie fully inside the range. For example, a range
     * starting at row 2, column 1 with 4 rows and 3 columns covers rows 2 to 5 and columns 1 to 3;
     * a merge over rows 4 to 6 is dropped because 6 is past 5, while rows 3 to 4 and columns 2 to
     * 3 is kept.
     */
    protected static void copyMarkedRanges(SheetModel2 srcModel, CellRange range, Document2 newBinder) {
        SheetModel2 targetModel = (SheetModel2) newBinder.getObject(srcModel.getIndex());
        CellRange region = null;
        int r = range.getStartRow();
        int col = range.getStartColumn();
        int m = range.getRowCount();
        int n = range.getColumnCount();

        MergeRegionManager mrm = srcModel != null ? (MergeRegionManager) srcModel.getOperations(2) : null;
        Vector ranges = mrm != null ? mrm.getMerges() : null;
        int size = 0;
        if (ranges != null) {
            size = ranges.size();
        }
        Vector newv = new Vector();
        for (int k = 0; k < size; ++k) {
            region = (CellRange) ranges.elementAt(k);

            int cr1 = region.getFirstRow();
            int cc1 = region.getFirstColumn();
            int cr2 = region.getLastRow();
            int cc2 = region.getLastColumn();

            // keep only the regions lying completely inside the range
            if (cr1 >= r && cr2 <= r + m - 1 &&
                    cc1 >= col && cc2 <= col + n - 1) {
                newv.add(region.clone());
            }
        }
        // The target's merge manager is fetched, or built for the target model, and given a list
        // of clones rather than the source's region objects.
        MergeRegionManager nMRM = (MergeRegionManager) targetModel.getOperations(2);
        if (nMRM == null) {
            nMRM = new MergeRegionManager(targetModel);
        }

        nMRM.setMerges(newv);
    }

    /**
     * Walks each cell of the range, capped at the source's content row count and column count, and
     * copies each object found through a cell's object index into the target binder.
     */
    protected static void copyObjectContents(CellBlock block, CellRange range, Document2 targetBinder) {
        SheetModel2 sourceModel = block.getCursor();
        // Nothing is copied when the block does not ask for objects, has no sheet, or the source
        // sheet is locked.
        if (!block.isCopyObjects() || sourceModel == null || sourceModel.getSheet().isLocked()) {
            return;
        }
        DoorData sData = sourceModel.getDoorData();

        SheetModel2 targetModel = (SheetModel2) targetBinder.getObject(sourceModel.getIndex());
        int r = range.getStartRow();
        int col = range.getStartColumn();
        int m_rowCount = range.getRowCount();
        int rowEnd = sourceModel.getContentRowCount();
        if (m_rowCount > rowEnd) {
            m_rowCount = rowEnd;
        }
        int n_colCount = range.getColumnCount();
        int colEnd = sourceModel.getColumnCount();
        if (n_colCount > colEnd) {
            n_colCount = colEnd;
        }
        int[] oColumnNumbers;
        ISolidObject[] nObjects, oObjects;
        ISolidObject oObject, nObject;
        AppContext2 ac = sourceModel.getSheet().getAppContext();
        {
            Vector objectsLists = new Vector();
            Vector copyObjectsLists = new Vector();
            int type, clmNum;
            for (int i = 0; i < m_rowCount; i++) {
                for (int j = 0; j < n_colCount; j++) {
                    // An object index of -1 means the cell holds no object.
                    if ((type = CellEditor2.getObjectIndex(sourceModel, r + i,
                            col + j)) == -1) {
                        continue;
                    }

                    oObject = sourceModel.getSolidObject(type);
                    if (oObject == null) {
                        continue;
                    }

                    // The object's column 49 entry is copied from the source door data into the
                    // binder; the returned number identifies the new entry there.
                    clmNum = DoorsUtil.copyColumn(sData, 49, ((SheetShapeModel) sourceModel.getShapeModel()).getIndex(oObject), targetBinder, 49, -1, 0);
                    // The copy is read back from the binder object at position sData.size(),
                    // column 49, using that new number.
                    nObject = (ISolidObject) targetBinder.getObject(sData.size()).getEntry(49, clmNum);
                    if (nObject != null) {
                        nObject.setColumnNumber(clmNum);
                        // Originals and copies are added only as a pair, so both lists stay
                        // aligned index by index for copyObjectLinks.
                        objectsLists.add(oObject);
                        copyObjectsLists.add(nObject);
                    }
                    SolidContentInterface sci = oObject.getDataByPointer();
                    if (sci != null && sci instanceof JalsaLioData) {
                        JalsaLioData sad = (JalsaLioData) sci;
                        RowSpanElement persistObject = sad.getContent();
                        Handler2 pasteItem = sad.getHost().getPasteHandler().createPasteItem(targetBinder, persistObject);
                        // JalsaLio content is pasted into the new object even when the lookup
                        // above returned null, so a null nObject would fail here.
                        CustomBarActionListener.pasteJalsaLio(
                                (JalsaLioData) nObject.getDataByPointer(), pasteItem, nObject, false, null, null, ac);
                    }
                }
            }

            // Column numbers are stored under 201 and 43 in the target's door data, and links
            // copied, only when at least one copy was found.
            int objectsSize = copyObjectsLists.size();
            if (objectsSize > 0) {
                oColumnNumbers = new int[objectsSize];
                oObjects = (ISolidObject[]) objectsLists.
                        toArray(new ISolidObject[objectsSize]);
                nObjects = (ISolidObject[]) copyObjectsLists.
                        toArray(new ISolidObject[objectsSize]);
                for (int i = 0; i < objectsSize; i++) {
                    oColumnNumbers[i] = nObjects[i].getColumnNumber();
                }
                targetModel.getDoorData().putObject(201,
                        43, oColumnNumbers);
                ShapeUtils.copyObjectLinks(oObjects, nObjects);
            }
        }
    }

    /**
     * copy data in selected list
     */
    protected static void copySelectedObjects(SheetModel2 srcModel, CellRange range, Document2 newBinder) {
        // Returns early when there is no shape model, no saved layers, or no objects in the range.
        // Bounds are inclusive: a range starting at row 3 with 4 rows asks for rows 3 to 6.
        SheetShapeModel ssm = (SheetShapeModel) srcModel.getShapeModel();
        if (ssm == null) {
            return;
        }
        // The saved layers only decide whether copying goes on; their contents are not used here.
        int[] arrayIndex = ssm.loadSavedLayers();
        if (arrayIndex == null || arrayIndex.length == 0) {
            return;
        }
        int r = range.getStartRow();
        int col = range.getStartColumn();
        Vector objects = ssm.getObjectsInRange(r, r + range.getRowCount() - 1,
                col, col + range.getColumnCount() - 1, true);
        int n = 0;
        if (objects != null) {
            n = objects.size();
        }

        if (n == 0) {
            return;
        }
        ISolidObject so[] = new ISolidObject[n];
        objects.toArray(so);

        copyObjectArray(srcModel, so, newBinder);
    }

    /**
     * clones the objects into the target binder and links them to their copies
     *
     * @param on the objects to copy
     */
    protected static void copyObjectArray(SheetModel2 srcModel, ISolidObject on[],
                                          Document2 targetBinder) {
        // oColumnNumbers and oObjects run parallel to the input array, one slot per object.
        int[] oColumnNumbers;

        DoorData oData = srcModel.getDoorData();

        SheetModel2 nsm = (SheetModel2) targetBinder.getObject(srcModel.getIndex());
        int n = on.length;
        ISolidObject oObjects[] = new ISolidObject[n];
        ((SheetShapeModel) nsm.getShapeModel()).ensureCapacity(n);
        AppContext2 ac = nsm.getSheet().getAppContext();

        oColumnNumbers = new int[n];
        for (int i = 0; i < n; i++) {
            int oc = ((SheetShapeModel) srcModel.getShapeModel()).getIndex(on[i]);
            int dType = 0;
            // Objects of type 7 pass 268435456 as the copy flag to copyColumn; all others pass 0.
            if (on[i].getObjectType() == 7) {
                dType = 268435456;
            }
            oColumnNumbers[i] = DoorsUtil.copyColumn(oData, 49, oc,
                    targetBinder, 49, -1, dType);

            oObjects[i] = (ISolidObject) targetBinder
                    .getObject(oData.size()).getEntry(49, oColumnNumbers[i]);
            // The column number is set on the copy only when the binder lookup found it.
            if (oObjects[i] != null) {
                oObjects[i].setColumnNumber(oColumnNumbers[i]);
            }
            SolidContentInterface sci = on[i].getDataByPointer();
            if (sci != null && sci instanceof JalsaLioData) {
                JalsaLioData sad = (JalsaLioData) sci;
                RowSpanElement persistObject = sad.getContent();
                Handler2 pasteItem = sad.getHost().getPasteHandler().createPasteItem(targetBinder, persistObject);
                CustomBarActionListener.pasteJalsaLio((JalsaLioData) oObjects[i].getDataByPointer(),
                        pasteItem, oObjects[i], false, null, null, ac);
            }
            // A copied type-3 object holding a ChartObject gets its image created. For a group,
            // each member's JalsaLio content goes into the member at the same position in the
            // copied group, which relies on both groups listing members in one order.
            if (oObjects[i].getObjectType() == 3) {
                if (oObjects[i].getDataByPointer() instanceof ChartObject) {
                    ObjectRenderUtil.createObjectsImage(new ISolidObject[]{oObjects[i]}, true);
                }
            } else if (on[i] instanceof GroupShape) {
                ISolidObject[] gs = ((GroupShape) on[i]).getObjects();
                ISolidObject[] ns = ((GroupShape) oObjects[i]).getObjects();
                for (int j = 0; j < gs.length; j++) {
                    if (gs[j] != null) {
                        SolidContentInterface sci1 = gs[j].getDataByPointer();
                        if (sci1 != null && sci1 instanceof JalsaLioData) {
                            JalsaLioData sad = (JalsaLioData) sci1;
                            RowSpanElement persistObject = sad.getContent();
                            Handler2 pasteItem = sad.getHost().getPasteHandler()
                                    .createPasteItem(targetBinder, persistObject);
                            CustomBarActionListener.pasteJalsaLio((JalsaLioData) ns[j].getDataByPointer(), pasteItem, ns[j], false, null, null, ac);
                        }
                    }
                }
            }
        }
        // Column numbers for all n objects are stored, including any whose lookup returned null.
        nsm.getDoorData().putObject(201,
                43, oColumnNumbers);

        ShapeUtils.copyObjectLinks(on, oObjects);
    }

    /**
     *   fills the clip item with the selected objects, the chart or the
     *   selected cell ranges of the binder's sheet
     *
     * @param app      the application context
     * @param nClipItem the clip item to fill
     */
    public static void pasteClipItem(AppContext2 app, ClipItem nClipItem) {
        // Returns without filling the item when there is no binder, no view, or no sheet to use.
        Document2 doc2 = nClipItem.getDataBinder();
        if (doc2 == null) {
            return;
        }
        SpreadsheetView view = doc2.getView();
        if (view == null) {
            return;
        }
        // Without an active sheet, the first sheet of the view is used.
        SheetModel2 sm = view.getActiveSheet();
        if (sm == null) {
            Vector models = view.getSheets();
            if (models == null || models.size() == 0) {
                return;
            }
            sm = (SheetModel2) models.get(0);
            if (sm == null) {
                return;
            }
        }
        String bindName = view.getName();
        int id = sm.getIndex();

        // Selected shapes take priority; a chart stored under 202/1 comes next; only then are cell
        // ranges used.
        ISolidObject[] solids = getSelectedObjects2(sm);
        if (solids != null && solids.length > 0) {
            buildObjectPasteItem(app, nClipItem, sm, solids);
            return;
        }
        Object obj = sm.getDoorData().getValue(202,
                1);
        if (obj instanceof ChartObject) {
            buildShapePasteItem(app, nClipItem, sm, (ChartObject) obj);
            return;
        }

        int type = -1;
        // When getRowLimitType reports 10 for the sheet index, that index is the key for the
        // ranges; otherwise the view's selection id is.
        if (SheetUtils.getRowLimitType(id) == 10) {
            type = id;
        } else {
            type = view.getSelectionId();
        }
        Vector selVec = sm.getRangesFor(type);

        CellBlock block = null;
        int row, col, m, n;
        CellRange[][] secionRanges = null;

        if (selVec == null) {
            return;
        }
        int len = selVec.size();
        // Several ranges are deep-copied before sorting, so the sheet's own vector keeps its
        // order, then split into sections for a new block.
        if (len > 1) {
            selVec = (Vector) SheetUtils.deepCopy(selVec);
            CustomBarActionListener.sortRanges(selVec);
            secionRanges = CustomBarActionListener.splitSections(selVec);
            block = new CellBlock(app, view, sm, secionRanges, true, null);
        } else {
            CellRange cr = (CellRange) selVec.get(0);
            int r1 = cr.getStartRow();
            int c1 = cr.getStartColumn();
            int r2 = cr.getEndRow();
            int c2 = cr.getEndColumn();
            Handler2 handler = nClipItem.getAssistant();
            // An existing CellBlock assistant is re-initialised for the single range instead of
            // being replaced.
            if (handler instanceof CellBlock) {
                block = (CellBlock) handler;
                block.initialize(view, sm, r1, c1, r2, c2, true);
            } else {
                block = new CellBlock(view, sm, r1, c1, r2, c2);
            }

        }
        block.setSelectionId(type);
        // m and n come from the visible sizes: for row 2 and a visibleWidth of 5, m is 6.
        int width = block.visibleWidth;
        int height = block.visibleHeight;

        row = block.getRow();
        col = block.getColumn();
        m = row + width - 1;
        n = col + height - 1;

        // endRow and endCol use the block's full size. lastRow and lastCol are capped at the
        // model's counts only beyond 104857 rows or 8192 columns; for example, endRow 1048575 on a
        // 200-row sheet gives lastRow 200.
        int endRow = row + block.width - 1;
        int endCol = col + block.height - 1;
        int lastRow = endRow;
        int lastCol = endCol;
        if (lastRow > 104857) {
            int rows = sm.getRowCount();
            if (rows < lastRow) {
                lastRow = rows;
            }
        }
        if (lastCol > 8192) {
            int cols = sm.getColumnCount();
            if (cols < lastCol) {
                lastCol = cols;
            }
        }
        // One root of seven ints: slot 0 stays 0, slot 1 holds 983040, slot 2 the sheet index, and
        // slots 3 to 6 the start and visible-end corners.
        int[][][] roots = new int[1][][];
        int[][] rows = roots[0] = new int[1][];
        int[] root = rows[0] = new int[7];
        root[1] = 983040;
        root[2] = id;
        root[3] = row;
        root[4] = col;
        root[5] = m;
        root[6] = n;
        nClipItem.setRoots(roots);
        nClipItem.setAssistant(block);
        nClipItem.setSourceBinderName(bindName);

        // Each section range is capped at lastRow or lastCol for the block only when it straddles
        // that limit; the clip region keeps the range's own last row and column. For rows 10 to
        // 1048575 with lastRow 500, the block gets rows 10 to 500 and the clip region rows 10 to
        // 1048575.
        if (secionRanges != null) {
            int x = secionRanges.length;
            // The inner count comes from the first section and is used for every section.
            int y = secionRanges[0].length;
            for (int i = 0; i < x; i++) {
                for (int j = 0; j < y; j++) {
                    CellRange range = secionRanges[i][j];
                    int r0 = range.getFirstRow();
                    int c0 = range.getFirstColumn();
                    int r1 = range.getLastRow();
                    if (r0 < lastRow && r1 > lastRow) {
                        r1 = lastRow;
                    }
                    int c1 = range.getLastColumn();
                    if (c0 < lastCol && c1 > lastCol) {
                        c1 = lastCol;
                    }
                    ClipItemFactory.addRegion(sm, block, r0, c0, r1, c1);
                    ClipItemFactory.addClipRegion(sm, nClipItem, r0, c0, range.getLastRow(), range.getLastColumn(), true);
                }
            }
        } else {
            ClipItemFactory.addRegion(sm, block, row, col, m, n);
            ClipItemFactory.addClipRegion(sm, nClipItem, row, col, endRow,
                    endCol, true);
        }
        // Every path that fills the item ends by setting the delay flag.
        nClipItem.setDelayFlag(true);
    }

    /**
     * Builds one seven-int root per selected object, naming door data entry 49 at the object's
     * index. Any object or group member of type 3 marks the block as holding a chart, and JalsaLio
     * paste items are collected as text object nodes.
     */
    private static void buildObjectPasteItem(AppContext2 app, ClipItem nClipItem, SheetModel2 sm, ISolidObject[] solids) {
        int[][] root;
        int[][][] roots;
        boolean hasChart = false;
        List<Handler2> applicationItems = new ArrayList<Handler2>();

        int selLen = solids.length;
        roots = new int[1][][];

        root = new int[selLen][];

        for (int i = 0; i < selLen; i++) {
            int col = ((SheetShapeModel) sm.getShapeModel()).getIndex(solids[i]);
            root[i] = new int[]{1, 1769472, sm.getDoorData().size(),
                    49, col, -1, -1};
            if (solids[i].getObjectType() == 3) {
                hasChart = true;
            }

            SolidContentInterface sci = solids[i].getDataByPointer();
            if (sci != null && sci instanceof JalsaLioData) {
                JalsaLioData sad = (JalsaLioData) sci;
                RowSpanElement persistObject = sad.getContent();
                Handler2 pasteItem = sad.getHost().getPasteHandler()
                        .createPasteItem(nClipItem.getDataBinder(), persistObject);
                applicationItems.add(pasteItem);
            } else if (solids[i] instanceof GroupShape) {
                ISolidObject[] gs = ((GroupShape) solids[i]).getObjects();
                for (int j = 0; j < gs.length; j++) {
                    if (gs[j] != null) {
                        if (gs[j].getObjectType() == 3) {
                            hasChart = true;
                        }
                        SolidContentInterface sci1 = gs[j].getDataByPointer();
                        if (sci1 != null && sci1 instanceof JalsaLioData) {
                            JalsaLioData sad = (JalsaLioData) sci1;
                            RowSpanElement persistObject = sad.getContent();
                            Handler2 pasteItem = sad.getHost().getPasteHandler()
                                    .createPasteItem(nClipItem.getDataBinder(), persistObject);
                            applicationItems.add(pasteItem);
                        }
                    }
                }
            }
        }
        roots[0] = root;
        nClipItem.setRoots(roots);

        int r1 = -1;
        int c1 = -1;
        // top left cell of the selected objects
        for (int i = 0; i < selLen; i++) {
            // r1 and c1 start at -1, meaning unset. Each object's smaller start or end value
            // replaces them when unset or larger: objects spanning rows 7 to 3 and 5 to 9 give
            // minima 3 and 5, so r1 ends at 3.
            r1 = r1 <= Math.min(solids[i].getStartRow(), solids[i].getEndRow()) && r1 != -1 ? r1
                    : Math.min(solids[i].getStartRow(), solids[i].getEndRow());
            c1 = c1 <= Math.min(solids[i].getStartColumn(), solids[i].getEndColumn()) && c1 != -1 ? c1
                    : Math.min(solids[i].getStartColumn(), solids[i].getEndColumn());
        }

        app.getClipBoard().setCopyObjectType(nClipItem, solids);
        CellBlock cb = new CellBlock(sm.getSheet(), sm);
        // The barcode flag depends only on the first selected object.
        cb.setHasBarcode(BarcodeUtils.getBarcode(solids[0]) != null);
        // Negative values, such as the -1 start when no object set them, are raised to 0.
        if (r1 < 0) {
            r1 = 0;
        }
        if (c1 < 0) {
            c1 = 0;
        }
        cb.setRow(r1);
        cb.setColumn(c1);
        cb.setHasChart(hasChart);
        nClipItem.setAssistant(cb);
        nClipItem.setSourceBinderName(sm.getSheet().getName());

        // Text object nodes are set only when at least one JalsaLio paste item was created.
        if (applicationItems.size() > 0) {
            nClipItem.setTextObjectNodes(applicationItems
                    .toArray(new Handler2[0]));
        }
        nClipItem.setDelayFlag(true);
    }

    /**
     * get selected objects, a single selected smart art returns its own
     * selected objects
     *
     * @param sm the sheet
     * @return ISolidObject[]
     */
    public static ISolidObject[] getSelectedObjects2(SheetModel2 sm) {
        // Returns selected objects, or null when none are selected.
        int flag = 3;
        ISolidObject[] sos = sm.getShapeModel().getCurrentObjects();
        ISolidObject[] solids = null;
        // flag is fixed at 3, so group objects of type 16 are always skipped and a single JalsaLio
        // is always expanded to its selected parts.
        boolean ignoreGroup = (flag & 1) != 0;
        ArrayList objectsList = new ArrayList();
        if (sos != null) {
            int d2 = sos.length;
            int index = 0;
            for (int i = 0; i < d2; i++) {
                // Unselected objects are skipped; each object past the 1000th collected has border
                // painting turned off.
                if (!sos[i].isSelected()) {
                    continue;
                }
                if (ignoreGroup && sos[i].getObjectType() == 16) {
                    continue;
                }
                index++;
                objectsList.add(sos[i]);
                if (index > 1000) {
                    sos[i].setPaintBorder(false);
                }
            }
            // animation
            if (d2 > 0 && sos[0].getApplicationType() == 2
                    && objectsList.size() == 0) {
                for (int i = 0; i < d2; i++) {
                    int[] pRanges = sos[i].getAnimationPathByPointer();
                    if (pRanges == null) {
                        continue;
                    }
                    int dr = pRanges.length;
                    for (int k = 0; k < dr; k++) {
                        ISolidObject oObject = sos[i]
                                .getAnimationPath(pRanges[k]);
                        if (oObject != null && oObject.isSelected()) {
                            objectsList.add(oObject);
                        }
                    }
                }
            }
            // A single selected JalsaLio is replaced by its own selected parts; if that yields
            // null, the collected list is returned as an array.
            if (objectsList.size() > 0) {
                if ((flag & 2) != 0) {
                    solids = getSingleGroupObjects(objectsList);
                }
                if (solids == null) {
                    solids = new ISolidObject[objectsList.size()];
                    objectsList.toArray(solids);
                }
            }
        }
        // The list is cleared only after its contents are in the returned array.
        objectsList.clear();
        return solids;
    }

    /**
     * returns the selected objects of a single selected smart art
     *
     * @param objects the selected objects
     * @return ISolidObject[]
     */
    private static ISolidObject[] getSingleGroupObjects(ArrayList objects) {
        // Expands only when exactly one object is given and its type is 21; otherwise returns null
        // so the caller keeps the list as it is.
        if (objects.size() != 1) {
            return null;
        }
        ISolidObject oso = (ISolidObject) objects.get(0);
        if (oso.getObjectType() == 21) {
            return ((JalsaLioShape) oso).getSelectedObjects();
        }
        return null;
    }

    /**
     * Builds one root referring to the 202/1 entry in the sheet's door data and a block anchored
     * at row 0, column 0 with the chart flag set, and marks the item with shape type 5.
     */
    private static void buildShapePasteItem(AppContext2 app,
                                            ClipItem nClipItem, SheetModel2 sm, ChartObject cm) {
        int[][][] roots;
        int[][] rows;
        int[] root;
        root = new int[7];
        root[1] = 65536;
        root[2] = sm.getDoorData().size();
        root[3] = 202;
        root[4] = 1;
        root[5] = -1;
        root[6] = -1;
        rows = new int[][]{root};
        roots = new int[][][]{rows};
        CellBlock cb = new CellBlock(sm.getSheet(), sm);
        cb.setRow(0);
        cb.setColumn(0);
        cb.setHasChart(true);

        nClipItem.setAssistant(cb);
        nClipItem.setRoots(roots);
        nClipItem.setSourceBinderName(sm.getSheet().getName());
        nClipItem.setShapeType(5);
        nClipItem.setDelayFlag(true);
    }
}
