package app.sheet.edit3;

import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.attrs.CellStyle;
import app.format2.TableSpec;
import app.doc.util.TextEditor;
import app.shape.JalsaLioShape;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.layout.text.model.DocumentModel;
import app.layout.text.view.LayoutNode;
import app.layout.align.BorderApplier;
import app.border2.BorderResolver;
import app.border2.CalcContext;
import app.border2.CursorFinder;
import app.border2.TableHelper;
import app.contentcontrol.ContentControls;
import app.barcode.ShapeLayoutUtil;
import app.editor.input.CaretPainter;
import app.text.view.DocumentNavigation;
import app.editor.input.DocumentViewUtils;
import app.text.view.TextEditorView;

/**
 * Collects the cells next to a target table cell as sheet references, builds a =SUM(...) formula
 * from them and writes it into the table's backing sheet.
 */
public class AutoSumHelper {
    private static final String REF_COMMA = ",";

    // Returns 0 on a mismatch, 1 when multi-row ranges all match, 2 when no range spans more than one row.
    private static int getAlignmentState(DocumentModel documentModel, ShapeNode doc, long[] ranges,
                                         int alignment, float lineSpacing, CellStyle defaultStyle) {
        int rangeCount = ranges.length;
        boolean sameRowRange = false;
        for (int rangeIndex = 0; rangeIndex < rangeCount; rangeIndex += 2) {
            PageLayout startCell = doc.getCellAt(ranges[rangeIndex], documentModel);
            if (startCell == null) {
                return 0;
            }
            int spanIndex = startCell.getNode().getDepth();
            PageLayout endCell = doc.getCellAt(ranges[rangeIndex + 1] - 1, documentModel);
            if (endCell == null) {
                return 0;
            }
            int startRow = startCell.getRowIndex();
            int endRow = endCell.getRowIndex();
            // A range whose end offset falls on a partial end of a row stops at the row above.
            // Without this, a selection ending at a row boundary would also pull in the next row.
            int finalEndRow = endCell.isPartialEnd() ? endRow - 1 : endRow;
            if (startRow != finalEndRow) {
                sameRowRange = true;
                // The rows before the last one are checked on their lower side, and the loop below
                // checks the rows after the first on their upper side. So each inner boundary
                // between two rows is tested from both cells.
                for (int row = startRow; row < finalEndRow; ++row) {
                    PageLayout cell = doc.getCell(spanIndex, row);
                    if (cell == null) {
                        return 0;
                    }
                    if (cell.isSkipped()) continue;
                    CellStyle cellFormat = cell.getFormat().getStyle();
                    int cell_aligh_type = cellFormat.lowerKind;
                    float cell_line_space = cellFormat.lowerSize;
                    // A kind of -1 means the cell has no value of its own, so the default style's
                    // kind and size are used instead.
                    if (cell_aligh_type == -1) {
                        cell_aligh_type = defaultStyle.defaultKind;
                        cell_line_space = defaultStyle.defaultSize;
                    }
                    if (cell_aligh_type == alignment && cell_line_space == lineSpacing) continue;
                    return 0;
                }
                for (int row = startRow + 1; row <= finalEndRow; ++row) {
                    PageLayout cell = doc.getCell(spanIndex, row);
                    if (cell == null) {
                        return 0;
                    }
                    if (cell.isSkipped()) continue;
                    CellStyle cellFormat = cell.getFormat().getStyle();
                    int cell_aligh_type = cellFormat.upperKind;
                    float cell_line_space = cellFormat.upperSize;
                    if (cell_aligh_type == -1) {
                        cell_aligh_type = defaultStyle.defaultKind;
                        cell_line_space = defaultStyle.defaultSize;
                    }
                    if (cell_aligh_type == alignment && cell_line_space == lineSpacing) continue;
                    return 0;
                }
            }
        }
        // Returns 2 only when every range stayed within a single row, so no inner boundary was
        // checked.
        boolean sameAlignment = !sameRowRange;
        return sameAlignment ? 2 : 1;
    }

    /**
     * Returns true only when every non-skipped cell in every range has the given leading kind and
     * size, using the defaults where the cell's kind is -1. A null cell anywhere gives false.
     */
    private static boolean checkCellsUniform(DocumentModel documentModel, ShapeNode doc, long[] ranges,
                                             int alignment, float lineSpacing, CellStyle defaultStyle) {
        int rangeCount = ranges.length;
        for (int rangeIndex = 0; rangeIndex < rangeCount; rangeIndex += 2) {
            PageLayout startCell = doc.getCellAt(ranges[rangeIndex], documentModel);
            if (startCell == null) {
                return false;
            }
            int spanIndex = startCell.getNode().getDepth();
            PageLayout endCell = doc.getCellAt(ranges[rangeIndex + 1] - 1, documentModel);
            if (endCell == null) {
                return false;
            }
            int startRow = startCell.getRowIndex();
            int endRow = endCell.getRowIndex();
            int finalEndRow = endCell.isPartialEnd() ? endRow - 1 : endRow;
            for (int row = startRow; row <= finalEndRow; ++row) {
                PageLayout cell = doc.getCell(spanIndex, row);
                if (cell == null) {
                    return false;
                }
                if (cell.isSkipped()) continue;
                CellStyle cellFormat = cell.getFormat().getStyle();
                int cell_aligh_type = cellFormat.leadingKind;
                float cell_line_space = cellFormat.leadingSize;
                if (cell_aligh_type == -1) {
                    cell_aligh_type = defaultStyle.leadingKind;
                    cell_line_space = defaultStyle.leadingSize;
                }
                if (cell_aligh_type == alignment && cell_line_space == lineSpacing) continue;
                return false;
            }
        }
        return true;
    }

    /**
     * Does the same check as checkCellsUniform, but on the trailing kind and size.
     */
    private static boolean checkCellsAligned(DocumentModel documentModel, ShapeNode doc, long[] ranges,
                                             int alignment, float lineSpacing, CellStyle defaultStyle) {
        int rangeCount = ranges.length;
        for (int rangeIndex = 0; rangeIndex < rangeCount; rangeIndex += 2) {
            PageLayout startCell = doc.getCellAt(ranges[rangeIndex], documentModel);
            if (startCell == null) {
                return false;
            }
            int spanIndex = startCell.getNode().getDepth();
            PageLayout endCell = doc.getCellAt(ranges[rangeIndex + 1] - 1, documentModel);
            if (endCell == null) {
                return false;
            }
            int startRow = startCell.getRowIndex();
            int endRow = endCell.getRowIndex();
            int finalEndRow = endCell.isPartialEnd() ? endRow - 1 : endRow;
            for (int row = startRow; row <= finalEndRow; ++row) {
                PageLayout cell = doc.getCell(spanIndex, row);
                if (cell == null) {
                    return false;
                }
                if (cell.isSkipped()) continue;
                CellStyle cellFormat = cell.getFormat().getStyle();
                int cell_aligh_type = cellFormat.trailingKind;
                float cell_line_space = cellFormat.trailingSize;
                if (cell_aligh_type == -1) {
                    cell_aligh_type = defaultStyle.trailingKind;
                    cell_line_space = defaultStyle.trailingSize;
                }
                if (cell_aligh_type == alignment && cell_line_space == lineSpacing) continue;
                return false;
            }
        }
        return true;
    }

    /**
     * With no table passed in, the table is looked up from the selection. A single range that ends
     * exactly one past a table's end also counts as that table.
     */
    public static boolean isAutoSumTarget(TextEditor ctrl, ShapeNode layoutData) {
        if (!DocumentViewUtils.hasListItems(ctrl.getDocumentModel())) {
            return false;
        }
        if (ctrl.isFlatSelection()) {
            return AutoSumHelper.isRangeEditable(ctrl);
        }
        long[] ranges = BorderResolver.getSelectionRanges(ctrl);
        if (layoutData == null) {
            layoutData = BorderResolver.findTable(ctrl.getDocumentModel(), ranges[0], ranges[ranges.length - 1]);
        }
        if (layoutData == null && ranges.length == 2) {
            ShapeNode doc = TableHelper.findTableContaining(ctrl.getDocumentModel(), ranges[0]);
            // A selection that runs over the table's closing position ends at getEnd() + 1. It is
            // matched here so that selecting a whole table still counts.
            if (doc != null && ranges[1] == doc.getEnd() + 1) {
                layoutData = doc;
            }
        }
        if (layoutData == null) {
            return false;
        }
        LayoutNode root = CursorFinder.findPosition(layoutData, ctrl);
        if (root == null || root.isLocked()) {
            return false;
        }
        return BorderResolver.isRangeClear(layoutData, ranges) ? AutoSumHelper.isSelectionValid(ctrl) : false;
    }

    public static boolean isAutoSumRange(TextEditor ctrl) {
        if (!DocumentViewUtils.hasListItems(ctrl.getDocumentModel())) {
            return false;
        }
        CaretPainter caret = (CaretPainter) ctrl.getCaret();
        long[] ranges = caret.getSelectionRanges();
        if (ranges == null) {
            ShapeNode doc = TableHelper.getTableAt(ctrl.getCaret().getDot(), ctrl.getDocumentModel());
            if (doc == null) {
                return false;
            }
            PageLayout cell = doc.getCellAt(ctrl.getCaret().getDot(), ctrl.getDocumentModel());
            return !cell.isPartialEnd();
        }
        // The shared one-slot caches are created lazily, because compareObjectRange fills them.
        // autoSumDispatch reads them later for selection kind 29.
        if (BorderResolver.cachedOwners == null) {
            BorderResolver.cachedOwners = new ShapeNode[1];
            BorderResolver.cachedBlocks = new ShapeNode[1];
        }
        int compareResult = BorderResolver.compareObjectRange(ctrl.getDocumentModel(), null, BorderResolver.cachedOwners, BorderResolver.cachedBlocks, ranges[0], ranges[ranges.length - 1]);
        // Only result 4 from compareObjectRange leads on to the per-range check. Every other
        // result means the selection is not an auto-sum range.
        if (compareResult == 4) {
            return BorderResolver.isRangeClear(BorderResolver.cachedOwners[0], ranges);
        }
        return false;
    }

    public static void autoSumCell(TextEditor controller, ShapeNode node, int columnIndex, int rowIndex) {
        if (node == null) {
            return;
        }
        PageLayout cell = node.getCell(columnIndex, rowIndex);
        if (cell == null) {
            return;
        }
        long pos = cell.getStart();
        AutoSumHelper.insertSumFormula(controller, node, pos);
    }

    private static void insertSumFormula(TextEditor controller, ShapeNode shapeNode, long ranges2) {
        DocumentModel documentModel = controller.getDocumentModel();
        if (shapeNode == null) {
            return;
        }
        PageLayout rangesCell = shapeNode.getCellAt(ranges2, documentModel);
        if (rangesCell == null) {
            return;
        }
        int result = 0;
        boolean isEmpty = rangesCell.getFormat().isEmptyFormat();
        // An empty-format target cell needs confirmation first. A reply of 2 cancels, and any
        // other reply locks the calculation context before editing.
        if (isEmpty) {
            result = MessageBox.show("w21060");
            if (result == 2) {
                return;
            }
            CalcContext.setLocked(true);
        }
        if (BorderResolver.confirmAndRestore(controller)) {
            return;
        }
        controller.getDocumentModel().prepareEdit();
        int rowIndex = rangesCell.getRowIndex();
        int columns = rangesCell.getNode().getDepth();
        CellRange cellPosition = rangesCell.getRange();
        int curRow = cellPosition.getRow();
        int validCellCount = 0;
        // Depth 0 means the cell is in the first column, so there is nothing to its left. The sum
        // is then taken from the cells above it.
        if (columns != 0) {
            StringBuffer sb = new StringBuffer();
            int column = -1;
            int row = -1;
            int sheet = -1;
            int columnDepth = 1;
            int rowDepth = -1;
            int col = 0;
            // Walks the row from column 0 up to the target column. Consecutive items whose range
            // starts on the same first coordinate and sheet are merged into one reference, widened
            // by each item's span.
            while (col < columns) {
                PageLayout nearItem = shapeNode.getItemNear(col, curRow);
                if (nearItem == null) {
                    // An empty slot on the last column still has to flush the reference being
                    // built. Otherwise it would never be appended.
                    if (++col >= columns) {
                        String startref = SheetUtils.getRefText(0, 0, column, row, columnDepth, rowDepth, false, false);
                        sb.append(startref).append(',');
                    }
                    continue;
                }
                PageLayout itemCell = nearItem.getParent();
                CellRange tsr = itemCell.getRange();
                int cRow = tsr.getRow();
                int cCol = tsr.getColumn();
                int cSheet = tsr.getSheet();
                if (column == -1) {
                    column = cRow;
                    row = cCol;
                    sheet = cSheet;
                    columnDepth = tsr.getWidth();
                    rowDepth = tsr.getSpan();
                    // The column advances by the item's span, so a merged cell is visited only
                    // once.
                    col += rowDepth;
                } else if (cRow == column && cSheet == sheet) {
                    rowDepth += tsr.getSpan();
                    col += tsr.getSpan();
                } else {
                    String startref = SheetUtils.getRefText(0, 0, column, row, columnDepth, rowDepth, false, false);
                    sb.append(startref).append(',');
                    column = cRow;
                    row = cCol;
                    sheet = cSheet;
                    columnDepth = tsr.getWidth();
                    rowDepth = tsr.getSpan();
                    col += tsr.getSpan();
                }
                // Flushes the pending reference as soon as the walk reaches the target column.
                if (col >= columns) {
                    String startref = SheetUtils.getRefText(0, 0, column, row, columnDepth, rowDepth, false, false);
                    sb.append(startref).append(',');
                }
                if (itemCell.isSkipped() || itemCell.getFormat().isEmptyFormat()) continue;
                long start = itemCell.getStart();
                long end = itemCell.getEnd();
                SheetView sv = AutoSumHelper.getSheetView(controller);
                // The cell text is taken without its final character before it is evaluated. Only
                // cells whose text evaluates to a number count as valid.
                String temp = documentModel.getTextAt(start, end - start - 1);
                double num = sv.evaluateRange(temp, null, 3);
                if (Double.isNaN(num)) continue;
                ++validCellCount;
            }
            // If no cell to the left holds a number, the formula falls back to the cells above. A
            // target in row 0 has nothing above, so the message is shown instead.
            if (validCellCount == 0) {
                if (rowIndex == 0) {
                    MessageBox.show("w11045");
                    return;
                }
                sb = new StringBuffer();
                validCellCount = AutoSumHelper.appendCellRefs(controller, shapeNode, documentModel, columns, rowIndex, sb);
                if (validCellCount == 0) {
                    MessageBox.show("w11045");
                    return;
                }
                AutoSumHelper.writeSumFormula(shapeNode, controller, cellPosition.getColumn(), cellPosition.getRow(), sb);
                return;
            }
            AutoSumHelper.writeSumFormula(shapeNode, controller, cellPosition.getColumn(), cellPosition.getRow(), sb);
        } else {
            if (rowIndex == 0) {
                MessageBox.show("w11045");
                return;
            }
            StringBuffer sb = new StringBuffer();
            validCellCount = AutoSumHelper.appendCellRefs(controller, shapeNode, documentModel, columns, rowIndex, sb);
            if (validCellCount == 0) {
                MessageBox.show("w11045");
                return;
            }
            AutoSumHelper.writeSumFormula(shapeNode, controller, cellPosition.getColumn(), cellPosition.getRow(), sb);
        }
    }

    public static void autoSumSelection(TextEditor controller) {
        long dot;
        long[] ranges = controller.getRanges();
        if (ranges == null) {
            dot = controller.getCaret().getDot();
        } else {
            // With a selection, index 2 is used as the position, which is the start of the first
            // range after the header entries.
            dot = ranges[2];
        }
        ShapeNode doc = TableHelper.getTableAt(dot, controller.getDocumentModel());
        AutoSumHelper.insertSumFormula(controller, doc, dot);
    }

    /**
     * Appends a reference for every cell above rowIndex in the given column, from the nearest
     * upward. Every cell gets a reference, but only numeric, non-skipped, non-empty cells are
     * counted in the return value.
     */
    private static int appendCellRefs(TextEditor controller, ShapeNode shapeNode, DocumentModel documentModel, int columns, int rowIndex, StringBuffer sb) {
        int validCellCount = 0;
        int col = rowIndex - 1;
        while (col >= 0) {
            PageLayout parent = shapeNode.getCell(columns, col);
            CellRange parentPosition = parent.getRange();
            long start = parent.getStart();
            long end = parent.getEnd();
            String startref = SheetUtils.getRefText(0, 0, parentPosition.getRow(), parentPosition.getColumn(), parentPosition.getWidth(), parentPosition.getSpan(), false, false);
            sb.append(startref).append(',');
            if (!parent.isSkipped() && !parent.getFormat().isEmptyFormat()) {
                SheetView sv = AutoSumHelper.getSheetView(controller);
                String temp = documentModel.getTextAt(start, end - start - 1);
                double num = sv.evaluateRange(temp, null, 3);
                if (!Double.isNaN(num)) {
                    ++validCellCount;
                }
            }
            --col;
        }
        return validCellCount;
    }

    /**
     * Refreshes the app context before fetching the sheet view, so the evaluation sees the current
     * state.
     */
    private static SheetView getSheetView(TextEditor controller) {
        AppContext2 appContext = controller.getAppContext();
        appContext.refresh();
        return appContext.getSheetView();
    }

    // Turns the collected comma separated cell references into a =SUM(...) formula, joining adjacent ones into ranges.
    private static void writeSumFormula(ShapeNode shapeNode, TextEditor controller, int column, int row, StringBuffer sb) {
        if (sb == null || sb.length() <= 0) {
            return;
        }
        // Drops the trailing comma that every collected ref leaves behind.
        sb.deleteCharAt(sb.length() - 1);
        int textLength = sb.length() - 1;
        String eachTab = null;
        int colonIdx = sb.indexOf(":");
        if (colonIdx == -1) {
            int firstIdx = sb.indexOf(REF_COMMA);
            int secIdx = sb.lastIndexOf(REF_COMMA);
            // Several single refs with no ':' collapse to one range from the last ref to the
            // first. Refs are collected from the nearest cell outward, so the last one in the
            // buffer is the top-left end of the range.
            if (firstIdx != secIdx) {
                String begin = sb.substring(0, firstIdx);
                String end = sb.substring(secIdx + 1, sb.length());
                sb.delete(0, sb.length());
                sb.append("=SUM(");
                sb.append(end);
                sb.append(':');
                sb.append(begin);
                sb.append(')');
            } else {
                sb.insert(0, "=SUM(");
                sb.append(')');
            }
            eachTab = sb.toString();
        } else {
            StringBuffer sssb = new StringBuffer();
            textLength = sb.length() - 1;
            int firstIdx = sb.indexOf(REF_COMMA);
            int nextEachHead = 0;
            if (firstIdx != -1) {
                while (true) {
                    // With no ':' left, the remaining single refs are folded into one range, from
                    // the last ref to the next one.
                    if (colonIdx == -1) {
                        if (firstIdx == -1) {
                            sssb.append(sb.substring(nextEachHead + 1, textLength + 1));
                            break;
                        }
                        int trIdx = sb.lastIndexOf(REF_COMMA, textLength);
                        int tdidx = sb.indexOf(REF_COMMA, nextEachHead + 1);
                        String td = sb.substring(nextEachHead + 1, tdidx);
                        sssb.append(sb.substring(trIdx + 1, textLength + 1)).append(":").append(td);
                        break;
                    }
                    if (firstIdx == -1) {
                        sssb.append(sb.substring(nextEachHead + 1, textLength + 1));
                        break;
                    }
                    // A ':' comes before the next comma, so the entry ending at that comma is
                    // already a range. The pending single refs before it are folded, and the range
                    // is copied through unchanged.
                    if (colonIdx > firstIdx) {
                        int trIdx = sb.lastIndexOf(REF_COMMA, colonIdx);
                        if (trIdx == firstIdx) {
                            // If only one comma lies before the range, the single ref is copied as
                            // it is instead of being folded.
                            sssb.append(sb.substring(nextEachHead == 0 ? nextEachHead : nextEachHead + 1, trIdx + 1));
                        } else {
                            String td = sb.substring(nextEachHead == 0 ? nextEachHead : nextEachHead + 1, firstIdx);
                            int lastNext = sb.lastIndexOf(REF_COMMA, trIdx - 1);
                            sssb.append(sb.substring(lastNext + 1, trIdx)).append(":").append(td).append(',');
                        }
                        // Skips past the range entry to the next comma. The range text is then
                        // copied along with its trailing comma, if it has one.
                        firstIdx = sb.indexOf(REF_COMMA, colonIdx + 1);
                        sssb.append(sb.subSequence(trIdx + 1, firstIdx == -1 ? textLength + 1 : firstIdx + 1));
                        nextEachHead = firstIdx;
                        if (nextEachHead == -1) break;
                        colonIdx = sb.indexOf(":", firstIdx + 1);
                        firstIdx = sb.indexOf(REF_COMMA, firstIdx + 1);
                        continue;
                    }
                    sssb.append(sb.substring(nextEachHead == 0 ? nextEachHead : nextEachHead + 1, firstIdx + 1));
                    nextEachHead = firstIdx;
                    colonIdx = sb.indexOf(":", firstIdx + 1);
                    firstIdx = sb.indexOf(REF_COMMA, firstIdx + 1);
                }
                sssb.insert(0, "=SUM(");
                sssb.append(')');
                eachTab = sssb.toString();
            } else {
                sb.insert(0, "=SUM(");
                sb.append(')');
                eachTab = sb.toString();
            }
        }
        SheetModel2 sheetModel = TableHelper.getTableSheet(controller.getDocumentModel(), shapeNode.getSheetIndex());
        controller.finishEdit();
        // Finishes the open edit before parsing. The formula is applied and committed only when
        // parsing returns stored cell data. Any other result leaves the sheet unchanged.
        Object formula = sheetModel.parseFormula(eachTab, column, row);
        if (formula instanceof SheetStorage) {
            TableHelper.applyTableAttributes(controller.getDocumentModel(), shapeNode);
            sheetModel.setFormula((SheetStorage) formula, column, row);
            CalcContext.applyAutoSum(controller, (SheetStorage) formula, column, row, shapeNode);
            controller.commitText("自动求和");
        }
    }

    /**
     * Ranges come in start/end pairs, and either order is allowed. The start is inclusive and the
     * end exclusive, in the direction of the pair. An odd-length array throws when it reaches the
     * last unpaired entry.
     */
    public static boolean inRanges(long pos, long[] ranges) {
        if (ranges == null) {
            return false;
        }
        int i = 0;
        while (i < ranges.length) {
            if (ranges[i] < ranges[i + 1]) {
                if (pos >= ranges[i] && pos < ranges[i + 1]) {
                    return true;
                }
            } else if (pos < ranges[i] && pos >= ranges[i + 1]) {
                return true;
            }
            i += 2;
        }
        return false;
    }

    public static long getDefaultValue(TextEditor controller, long minpos) {
        return 0L;
    }

    public static void applySumToRange(TextEditor controller) {
        AppContext2 appctx = controller.getAppContext();
        if (appctx == null) {
            return;
        }
        String splitter = "*";
        byte splitType = BorderApplier.detectDelimiter(controller);
        // Delimiter kind 3 reads the separator from the settings and falls back to '*'. The other
        // kinds map to tab, comma, space or newline.
        if (splitType == 3) {
            splitter = (String) appctx.getSettings().getOption(0, 73, 6);
            if (splitter == null) {
                splitter = "*";
            }
        } else {
            splitter = splitType == 1 ? "\t" : (splitType == 2 ? "," : (splitType == 4 ? " " : "\n"));
        }
        char splitchar = splitter.charAt(0);
        int row = TableTextConverter.countLinesAtCursor(controller, splitchar);
        // More than 63 rows is handed to the command router instead of being converted.
        if (row > 63) {
            appctx.getCommandRouter().doSpecial(6, 217, -1, controller);
            return;
        }
        int column = TableTextConverter.countLinesForChar(controller, row, splitchar);
        long[] ranges = BorderResolver.getSelectionRanges(controller);
        ISolidObject[] selectedObjects = controller.getShapeMediator().getSelectedObjects(0);
        // A selected JalsaLio of object type 21 replaces the range with the one-character span at
        // its position.
        if (selectedObjects != null && selectedObjects[0].isJalsaLio() && selectedObjects[0].getObjectType() == 21) {
            long pos = ShapeLayoutUtil.getPositionOf(controller.getDocumentModel(), selectedObjects[0]);
            ranges[0] = pos;
            ranges[1] = pos + 1;
        }
        TableTextConverter.insertTableFromText(controller, ranges[0], ranges[ranges.length - 1] - ranges[0], splitchar, column, row, false);
    }

    public static void autoSumDispatch(AppContext2 appContext2, TextEditor controller) {
        if (appContext2 == null) {
            return;
        }
        if (appContext2.kind == 2) {
            appContext2.getCommandRouter().doSpecial(3, 191, -1, null);
        } else {
            // The kind comes from the selected object. With no object it is -1 for a text range
            // and 0 otherwise, and -2 is treated as 0.
            int type = controller.getSelectedObject() != null ? controller.getSelectedObject().getKind() : (controller.getRanges() != null ? -1 : 0);
            ISolidObject[] objects = controller.getShapeMediator().getSelectedObjects();
            if (type == -2) {
                type = 0;
            }
            if (type == 31) {
                AutoSumHelper.copySelectionAsText(controller);
            } else if (type == 0 || type == 30 || type == 32) {
                // A single selected group is replaced by its own selection, so the checks below
                // see the inner object.
                if (objects != null && objects.length == 1) {
                    if (objects[0].isGroup()) {
                        objects = objects[0].getSelectedObjects();
                    }
                }
                if (objects != null && objects[0].isJalsaLio()) {
                    ISolidObject xparent = objects[0].getParentObject();
                    if (xparent instanceof JalsaLioShape) {
                        objects[0] = controller.getShapeMediator().getCurrentCanvas();
                    }
                }
                if (type == 0 && objects != null && objects[0].getObjectType() != 6 && objects[0].getLayoutType() == 6 && !objects[0].isEditing()) {
                    AutoSumHelper.applySumToRange(controller);
                } else if (type == 0 && objects != null && !objects[0].isChartType() && !objects[0].isEditing()) {
                    try {
                        AutoSumHelper.copySelectionAsText(controller);
                    }
                    catch (Exception e) {
                        appContext2.getCommandRouter().doSpecial(6, 191, -1, controller);
                    }
                } else {
                    appContext2.getCommandRouter().doSpecial(6, 191, -1, controller);
                }
            } else if (type == 6 || type == 9 || type == 8 || type == 7 || type == 2 || type == 3) {
                controller.getOperator().applyTableSpec(controller, new TableSpec(1, 5), false);
            } else if (type == -1 || type == 4 || type == 5) {
                long[] rr = controller.getRanges();
                // When a one-range selection covers a single character that is a line break at its
                // own anchor, or a single field span, the command is handed to the router instead
                // of being converted.
                if (rr != null && (rr[0] == 1L && rr[3] - rr[2] == 1L && (controller.getSelectedText().endsWith("\n") || controller.getSelectedText().endsWith("\r")) && DocumentNavigation.getAnchor(controller, rr[3]) == rr[3] || ContentControls.isSingleFieldSpan(controller, rr[2], rr[3]))) {
                    appContext2.getCommandRouter().doSpecial(6, 191, -1, controller);
                } else {
                    AutoSumHelper.applySumToRange(controller);
                }
            } else if (type == 28) {
                if (objects != null && objects[0].isJalsaLio()) {
                    ISolidObject xparent = objects[0].getParentObject();
                    if (xparent instanceof JalsaLioShape) {
                        objects[0] = controller.getShapeMediator().getCurrentCanvas();
                    }
                }
                if (objects != null && objects[0].getLayoutType() == 6 && !objects[0].isEditing()) {
                    AutoSumHelper.applySumToRange(controller);
                } else {
                    appContext2.getCommandRouter().doSpecial(6, 191, -1, controller);
                }
            } else if (type == 33) {
                AutoSumHelper.applySumToRange(controller);
            } else if (type == 29) {
                long[] ranges = controller.getRanges();
                boolean range2 = false;
                // Uses the caches filled by isAutoSumRange. The selection qualifies only when its
                // first range starts at the cached owner and, if a block is also cached, ends at
                // that block's end.
                if (BorderResolver.cachedOwners[0] != null && BorderResolver.cachedBlocks[0] == null) {
                    if (BorderResolver.cachedOwners[0].getStart() == ranges[2]) {
                        range2 = true;
                    }
                } else if (BorderResolver.cachedOwners[0] != null && BorderResolver.cachedBlocks[0] != null && BorderResolver.cachedOwners[0].getStart() == ranges[2] && BorderResolver.cachedBlocks[0].getEnd() == ranges[2 * (int) ranges[0] + 1]) {
                    range2 = true;
                }
                if (range2) {
                    AutoSumHelper.applySumToRange(controller);
                } else {
                    appContext2.getCommandRouter().doSpecial(6, 191, -1, controller);
                }
            } else if (type == 1) {
                long[] ranges = controller.getRanges();
                if (BorderResolver.getPendingStarts()[0] != null || BorderResolver.getPendingEnds()[0] != null || ContentControls.isSingleFieldSpan(controller, ranges[2], ranges[3])) {
                    appContext2.getCommandRouter().doSpecial(6, 191, -1, controller);
                } else {
                    AutoSumHelper.applySumToRange(controller);
                }
            }
        }
        // In mode 1 the secondary IME is told that the command ran.
        if (appContext2.getMode() == 1) {
            ((TextEditorView) controller).getImeSecondary().notifyEvent(36, 1, appContext2, controller);
        }
    }
}
