package app.sheet.edit3;

import emo.system.AppContext2;
import emo.system.link.ClipItem;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.layout.pagestate.TextFlowEditor;
import app.model.table.handler.CommandHandler;
import app.layout.page.ContainerNode;
import app.model.table.node.TableNode;
import app.model.text.document.DocumentModel;
import app.model.text.document.TextRun;
import app.model.text.layout.Bounds;
import app.model.text.layout.LayoutNode;
import app.chart.style2.ShapeStyle;
import app.border2.BorderHelper;
import app.border2.BorderResolver;
import app.border2.CursorFinder;
import app.border2.TableHelper;
import app.border.BorderUtil;
import app.text.layout3.LayoutUtils;
import app.barcode.ShapeLayoutUtil;
import app.editor.input.DocumentViewUtils;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * Commands in the function range.
 */
public class FunctionCommands implements CommandHandler {

    /**
     * Returns how the given clip item is to be inserted.
     *
     * @param controller the active editor
     * @param clip       the clip to inspect
     * @return the insert type
     */
    @Override
    public int getInsertType(TextEditor controller, ClipItem clip) {
        int key;
        ArrayList<ArrayList<Object>> clipList = BorderResolver.getClipList(clip);

        if (clipList == null) {
            return 24;
        }

        // key is the number of items in the first clip row. The last table row must have key + 1
        // cells, which counts the row end cell, for rows to be appended (27); otherwise the result
        // is a plain insert (24).
        key = clipList.get(0).size();
        // A single item from a source of type 0 is always pasted as plain content.
        if (key == 1 && clipList.size() == 1 && clip.getSourceObjectType() == 0) {
            return 24;
        }

        DocumentModel model = controller.getDocument();
        // The table, if any, is looked up just before the paragraph that holds the caret, so a
        // paste right after a table can extend it.
        long paraBegin = EditorHelper.findParagraphStart(model, controller.getSelectionStart(), -2);
        TableNode table = TableHelper.getTableAt(paraBegin - 1, model);

        if (table != null && !table.isDeleted()) {
            // Tables with layout type 2 never take appended rows.
            if (table.getStyle().getLayoutType() == 2) {
                return 24;
            } else if (table.getRow(table.getChildCount() - 1).getCellCount() == key + 1) {
                return 27;
            } else {
                return 24;
            }
        }

        long end = controller.getSelectionEnd();
        TextRun run = model.getRunAt(end);

        // When the run at the selection end has wrap type -48, the nearby table is not checked.
        if (model.getLayoutManager().getWrapType(run) == -48) {
            return 24;
        }

        table = TableHelper.findTopTable(ShapeLayoutUtil.findNearestPosition(model, end) + 1, model);

        if (table != null && !table.isDeleted()) {
            if (table.getRow(table.getChildCount() - 1).getCellCount() == key + 1) {
                return 27;
            }
        }

        return 24;
    }

    /**
     * Returns whether the given position hits the editor's area.
     *
     * @param controller the active editor
     * @param startX     the start x position
     * @param startY     the start y position
     * @return true when the position is a hit
     */
    @Override
    public boolean isHit(TextEditor controller, float startX, float startY) {
        float scaleZoom = EditorHelper.getBorderService().getScale(controller);
        Rectangle rect = null;
        boolean hit = false;

        if (controller.getEditorType() == 14) {
            Rectangle bounds = controller.getBounds();
            if (bounds == null) {
                return false;
            }
            // Bounds are moved to the origin so the test is in the editor's own coordinates. This
            // changes the Rectangle that getBounds returned.
            bounds.setBounds(0, 0, bounds.width, bounds.height);
            hit = bounds.contains(startX, startY);
        } else {
            rect = new Rectangle();
            // The lookup runs in unscaled units at scale 1, and the result is then scaled back to
            // view units before the hit test.
            rect = LayoutUtils.getBoundsAt((startX / scaleZoom), (startY / scaleZoom), rect, controller, 1.0f);
            if (rect == null || rect.width <= 0 || rect.height <= 0) {
                return false;
            }
            rect.setBounds((int) (rect.x * scaleZoom), (int) (rect.y * scaleZoom),
                    (int) (rect.width * scaleZoom), (int) (rect.height * scaleZoom));
            hit = rect.contains(startX, startY);
        }
        AppContext2 app = controller.getAppContext();

        if (app == null) {
            return false;
        }
        int domainType = app.getSettings().getInt(510);

        // Only setting 510 values of 1 or 2 allow a hit, whatever the geometry says.
        if (!(domainType == 1 || domainType == 2)) {
            return false;
        }

        return (hit) ? true : false;
    }

    /**
     * Finds the text flow at the given position.
     *
     * @param controller           the active editor
     * @param caret                the caret
     * @param understandInputState whether to understand the input state
     * @param point                the point to query
     * @return the text flow at the given position
     */
    @Override
    public TextFlowEditor findShapeAt(TextEditor controller, long caret, boolean understandInputState, Point2D.Float point) {
        LayoutNode spBox = LayoutUtils.findLayoutAt(controller, caret, understandInputState, point);

        // A type 4 node is returned as it is. Otherwise a flow is returned only when the point is
        // on a type 66 node, text flow is enabled, and a layout exists at the selection start.
        if (spBox != null && spBox.getType() == 4) {
            return (TextFlowEditor) spBox;
        }

        LayoutNode tempLayout = CursorFinder.findLayout(controller, controller.getSelectionStart());

        if (spBox == null || spBox.getType() != 66
                || tempLayout == null || !DocumentViewUtils.isTextFlowEnabled(controller.getDocument())) {
            tempLayout = null;
        }

        return (TextFlowEditor) tempLayout;
    }

    /**
     * Gets the bounds of the item at the given point.
     *
     * @param controller the active editor
     * @param point      the point to query
     * @return the bounds at the point
     */
    @Override
    public Bounds findItemAt(TextEditor controller, Point point) {
        long cp = controller.viewToModel((int) point.getX(), (int) point.getY());
        LayoutNode layout = null;

        if (cp < 0) {
            return null;
        }
        TableNode table = TableHelper.getTableAt(cp, controller.getDocument());

        if (table == null) {
            return null;
        }
        layout = CursorFinder.findLayout(controller, cp);
        if (layout == null) {
            return null;
        }
        Bounds bounds = Bounds.obtain();

        LayoutUtils.getLayoutBounds(layout, bounds);
        // The hit area is widened by 12 units on the right, so points just past the item still
        // count.
        bounds.set(bounds.x, bounds.y, bounds.width + 12.0f, bounds.height);
        float zoomRate = controller.getZoom();

        // Bounds are in unzoomed units, so the point is divided by the zoom first.
        if (bounds != null && bounds.contains(point.x / zoomRate, point.y / zoomRate)) {

            // The object is recycled before it is returned to the caller.
            bounds.recycle();
            return bounds;
        }
        bounds.recycle();
        return null;
    }

    /**
     * Creates the selection object for the current selection.
     *
     * @param controller the active editor
     * @return the selection
     */
    @Override
    public ShapeStyle createSelection(TextEditor controller) {
        DocumentModel model = controller.getDocument();
        long begin = controller.getSelectionStart(), end = controller.getSelectionEnd();
        TableNode table = null;
        long[] arrange = BorderHelper.getSelectedRange(controller, controller.getSelection());

        table = TableHelper.getEnclosingTable(model, begin);
        // When the selection ends one position past a table that is the last node, the end is
        // pulled back by one so it does not reach past the table; arrange is kept in step.
        if (table != null && table.getEnd() == end - 1 && table.getNext() == null) {
            --end;
            --arrange[1];
        }
        if (BorderResolver.spansTables(model, begin, end)) {
            table = BorderHelper.getCommonTable(model, new long[] { begin, end });
        } else {
            // With a non-empty selection the end is exclusive, so the table is looked up at end -
            // 1.
            table = TableHelper.getTableAt(begin == end ? end : end - 1, model);
        }

        return buildRangeSelection(controller, table, arrange);
    }

    /**
     * Builds the selection for the given table and range.
     *
     * @param controller the active editor
     * @param table      the table
     * @param range      the range to select
     * @return the selection
     */
    @Override
    public ShapeStyle buildRangeSelection(TextEditor controller, TableNode table, long[] range) {
        DocumentModel model = controller.getDocument();
        ShapeStyle rgs = new ShapeStyle(model);
        // Saved before ragPoints is replaced, so an empty range still yields selection type 3
        // further down.
        boolean contained = range[0] == range[1];
        long[] ragPoints = null;

        // An empty range stands for every row of the table.
        if (range[0] == range[1]) {
            int count = table.getRowCount();

            // Two entries per row, start then end; for 3 rows the array holds 6 values.
            ragPoints = new long[2 * count];
            for (int i = 0; i < count; i++) {
                ragPoints[2 * i] = table.getRow(i).getStart();
                ragPoints[2 * i + 1] = table.getRow(i).getEnd();
            }
        } else {
            ragPoints = range;
        }

        int len = ragPoints.length;
        // These names do not match their use: rightCp and rightCpEnd are both the first start, and
        // leftCp is the start of the last pair.
        long rightCp = ragPoints[0], leftCp = ragPoints[len - 2], rightCpEnd = ragPoints[0];
        ContainerNode container = table.getRowAt(ragPoints[0], model);
        // When the first pair ends exactly at its row's end, the last cell is taken two positions
        // before that end, so the row end mark is skipped as well as the exclusive end. Otherwise
        // it is one before the pair's exclusive end.
        long leftCpEnd = ragPoints[1] == container.getEnd() ? container.getEnd() - 2 : ragPoints[1] - 1;
        int firstRow = table.getRowAt(rightCp, model).getIndex();
        // True when the first and last pairs fall in different rows.
        boolean leftOnPageStart = firstRow != table.getRowAt(leftCp, model).getIndex();
        int firstColumn = table.getCellAt(rightCpEnd, model).getIndex();
        // True when the first and last cells of the selection lie in different columns. With the
        // flag above this picks single cell, single column, single row or multi cell below.
        boolean leftOnFrameStart = firstColumn != table.getCellAt(leftCpEnd, model).getIndex();

        // The whole table counts as selected whether the range ends at the table end or one
        // position before it.
        if (ragPoints[0] == table.getStart() && ragPoints[len - 1] == table.getEnd()
                || ragPoints[0] == table.getStart() && ragPoints[len - 1] == table.getEnd() - 1) {
            // A row with a cell count of 2 is treated here as one column, and len == 2 means one
            // [start, end) pair, that is one row; both together give a single cell.
            if (table.getRowAt(ragPoints[0], model).getCellCount() == 2 && len == 2) {
                rgs.setSingleCell(true);
                rgs.setOuterEnabled(true);
                rgs.setNoInnerLines(true);
            } else if (table.getRowAt(ragPoints[0], model).getCellCount() == 2) {
                rgs.setSingleColumn(true);
                rgs.setOuterEnabled(true);
                rgs.setInnerHorizontal(true);
            } else if (len == 2) {
                rgs.setSingleRow(true);
                rgs.setOuterEnabled(true);
                rgs.setInnerVertical(true);
            } else {
                rgs.setMultiCell(true);
                rgs.setOuterFull(true);
                rgs.setInnerBoth(true);
            }
        } else if (!leftOnPageStart && !leftOnFrameStart) {
            rgs.setSingleCell(true);
            rgs.setOuterEnabled(true);
            rgs.setNoInnerLines(true);
        } else if (leftOnPageStart && !leftOnFrameStart) {
            rgs.setSingleColumn(true);
            rgs.setOuterEnabled(true);
            rgs.setInnerHorizontal(true);
        } else if (!leftOnPageStart && leftOnFrameStart) {
            rgs.setSingleRow(true);
            rgs.setOuterEnabled(true);
            rgs.setInnerVertical(true);
        } else if (leftOnPageStart && leftOnFrameStart) {
            rgs.setMultiCell(true);
            rgs.setOuterEnabled(true);
            rgs.setInnerBoth(true);
        }

        // Type 3 covers whole cells (or the empty, all-rows range); type 2 covers exactly one cell
        // span or one text run; type 0 is anything else. Only types 2 and 3 get the fill summary
        // below, and the others are passed to completeSelection.
        if (BorderHelper.coversCells(model, table, ragPoints) || contained) {
            rgs.setSelectionType(3);
        } else if (ragPoints[0] == table.getCellAt(ragPoints[0], model).getStart()
                && ragPoints[len - 1] == table.getCellAt(ragPoints[len - 1] - 1, model).getEnd()) {
            rgs.setSelectionType(2);
        } else {
            TextRun run = model.getRunAt(ragPoints[0]);

            if (run.getStart(model) == ragPoints[0] && run.getEnd(model) - 1 == ragPoints[len - 1]) {
                rgs.setSelectionType(2);
            } else {
                rgs.setSelectionType(0);
            }
        }

        if (rgs.getSelectionType() == 2 || rgs.getSelectionType() == 3) {
            int fillFg = table.getCellAt(ragPoints[0], model).getAttributes().getFillColor(), pos;
            boolean isFill = table.getCellAt(ragPoints[0], model).getAttributes().isFilled(),
                    contiFill = true,
                    contiColumn = true;

            // Walks each [start, end) pair of ragPoints; when the pair's end is the row's end, the
            // last position is left out so the row mark is not read as a cell. The scan stops at
            // the first cell whose fill colour differs from the first cell's.
            for (pos = 0; pos < len - 1; pos += 2) {
                boolean b = false;

                for (long i = ragPoints[pos]; i < (table.getRowAt(ragPoints[pos], model).getEnd() == ragPoints[pos + 1]
                        ? ragPoints[pos + 1] - 1 : ragPoints[pos + 1]); i++) {
                    if (TableHelper.getTableAt(i, model).getCellAt(i, model) != null) {
                        if (fillFg != TableHelper.getTableAt(i, model).getCellAt(i, model).getAttributes().getFillColor()) {
                            contiFill = false;
                            b = true;
                            break;
                        } else {
                            // Filled/unfilled agreement is checked only while the colours still
                            // match; once a colour differs the outer loop ends, so contiColumn can
                            // stay true even though later cells were never read.
                            if (contiColumn) {
                                boolean f = TableHelper.getTableAt(i, model).getCellAt(i, model).getAttributes().isFilled();

                                if (f != isFill) {
                                    contiColumn = false;
                                }
                            }
                        }
                    }
                }
                if (b) {
                    break;
                }
            }

            if (contiFill) {
                rgs.setFillColor(fillFg);

                int[] types = table.getStyle().getTableStyleIds();

                // With some table style ids the first column or first row carries style fill, so a
                // -1 fill colour is reported instead of the cell's own colour. Because of && and
                // || precedence, the first-row test in the second branch does not check types for
                // null.
                if (types != null && leftOnPageStart && !leftOnFrameStart && firstColumn == 0
                        && (types[0] >= 21 && types[0] <= 27
                                || types[0] >= 49 && types[0] <= 55)) {
                    rgs.setFillColor(-1);
                } else if (!leftOnPageStart && leftOnFrameStart && firstRow == 0 || !leftOnFrameStart && leftOnPageStart && firstColumn == 0
                        && types != null && types[0] <= 105 && types[0] > 0) {
                    rgs.setFillColor(-1);
                }
            } else {
                // When colours are mixed, whole-table and partial selections are flagged apart,
                // using the same two table-end forms as above.
                if (ragPoints[0] == table.getStart() && ragPoints[len - 1] == table.getEnd()
                        || ragPoints[0] == table.getStart() && ragPoints[len - 1] == table.getEnd() - 1) {
                    rgs.setWholeTableMixed(true);
                } else {
                    rgs.setPartialMixed(true);
                }
                rgs.setFillColor(-1);
            }
            if (contiColumn) {
                // Fill state 2 means all filled, 0 means all unfilled, and 1 means mixed.
                rgs.setFillState(isFill ? (byte) 2 : (byte) 0);
            } else {
                rgs.setFillState((byte) 1);
            }

            return (rgs);
        } else {
            return BorderUtil.completeSelection(rgs, model, ragPoints[0], ragPoints[len - 1]);
        }

    }

}
