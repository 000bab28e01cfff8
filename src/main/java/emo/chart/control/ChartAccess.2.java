package emo.chart.control;
import emo.chart.dialog.wizard.ChartHelper;
import game.commonkit.CommonKit;
import game.commonkit.MenuSupport;
import game.commonkit.SheetFormulaUtil;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.MessageBox;

import app.chart.data.ChartUtil;
import app.chart.data.SeriesSelection;
import app.chart.edit.ChartObjectEditAction;
import app.doc.control.DocumentController;
import app.editor.input.DocumentPane;
import app.res.text.ChartStrings;
import app.shape.edit.ShapeController;
import app.fill2.ObjectTaskPane;
import sheet.edit.Command;
import app.slide.view.SlideSelection;

import java.awt.Color;
import java.awt.Container;
import java.awt.Rectangle;

/**
 * Applies the chart control's edit action chosen by its fill mode, refreshes the chart and records
 * the undo edit.
 */
public class ChartAccess implements DocumentController {
    private static Color accentColor = new Color(87, 124, 164);
    private static Rectangle tempBounds;

    // Applies the action for the control's current fill mode, refreshes the chart and,
    // when pushUndo is set, records the undo edit.
    public static void executeAction(ChartControl control, boolean pushUndo) {
        SpreadsheetView view = control.document.getBook().getActiveView();
        // This protection check and the editing checks below return before any undo capture or
        // change, so a rejected call leaves the document untouched. A set 0x2000 bit in the
        // protection flags lets the action run on a protected sheet; a null view skips the check.
        if (view != null && view.getSheet() != null && view.getSheet().isProtected() && (view.getSheet().getProtectionFlags() & 0x2000) == 0) {
            MessageBox.showMessage("w11393");
            return;
        }
        ObjectMediatorHub mediatorHub = control.getSurface().getMediatorHub();
        if (mediatorHub != null && ((SpreadsheetView) mediatorHub.getObject(23, null)).isCellEditing()) {
            return;
        }
        Command undoCmd = null;
        if (control.getOwner() != null && control.getOwner().isEditing() || control.getRowEditor() != null && control.getRowEditor().isEditing() || control.getColumnEditor() != null && control.getColumnEditor().isEditing()) {
            return;
        }
        boolean layoutChanged = false;
        int fillMode = control.getFillMode();
        if (fillMode == 2) {
            undoCmd = ChartActions.captureUndo(control);
            // mergeBits with false turns bit n off. The fillMode 0 branch uses the same call to
            // write back bits it read with >> n & 1. Here bit 3 is cleared.
            int alignValue = CommonKit.mergeBits(CommonKit.getAttr(control.document, control.chartIndex, 196608, -197), false, 3);
            CommonKit.setAttr(control.document, control.chartIndex, 196608, -197, alignValue);
            ChartUtil.removeElement(control.document, control.chartIndex, 458752, -1);
            ChartUtil.removeElement(control.document, control.chartIndex, 524288, -1);
            control.disposeStyle();
        } else if (fillMode == 38) {
            undoCmd = ChartActions.captureUndo(control);
            // Each reset is followed by setting the same key to 1 with -210 or -155. Mode 38
            // applies mode 40's pairs (19, 27) and mode 39's pairs (69, 75) together, so keep the
            // three branches in step.
            ChartUtil.resetAttr(control.document, control.chartIndex, 262144, -1, -1, 19, true);
            CommonKit.setStyleAttr(control.document, control.chartIndex, 262144, 19, -210, 1);

            ChartUtil.resetAttr(control.document, control.chartIndex, 262144, -1, -1, 27, true);
            CommonKit.setStyleAttr(control.document, control.chartIndex, 262144, 27, -155, 1);

            ChartUtil.resetAttr(control.document, control.chartIndex, 262144, -1, -1, 69, true);
            CommonKit.setStyleAttr(control.document, control.chartIndex, 262144, 69, -210, 1);

            ChartUtil.resetAttr(control.document, control.chartIndex, 262144, -1, -1, 75, true);
            CommonKit.setStyleAttr(control.document, control.chartIndex, 262144, 75, -155, 1);
        } else if (fillMode == 40) {
            undoCmd = ChartActions.captureUndo(control);
            ChartUtil.resetAttr(control.document, control.chartIndex, 262144, -1, -1, 19, true);
            CommonKit.setStyleAttr(control.document, control.chartIndex, 262144, 19, -210, 1);

            ChartUtil.resetAttr(control.document, control.chartIndex, 262144, -1, -1, 27, true);
            CommonKit.setStyleAttr(control.document, control.chartIndex, 262144, 27, -155, 1);
        } else if (fillMode == 39) {
            undoCmd = ChartActions.captureUndo(control);
            ChartUtil.resetAttr(control.document, control.chartIndex, 262144, -1, -1, 69, true);
            CommonKit.setStyleAttr(control.document, control.chartIndex, 262144, 69, -210, 1);

            ChartUtil.resetAttr(control.document, control.chartIndex, 262144, -1, -1, 75, true);
            CommonKit.setStyleAttr(control.document, control.chartIndex, 262144, 75, -155, 1);
        } else if (fillMode == 37) {
            undoCmd = ChartActions.captureUndo(control);
            // Unlike modes 38 to 40, keys 68 and 74 go in the fifth argument of resetAttr, with
            // -210 and -155 in the sixth.
            ChartUtil.resetAttr(control.document, control.chartIndex, 262144, -1, 68, -210, true);
            CommonKit.setStyleAttr(control.document, control.chartIndex, 262144, 68, -210, 1);

            ChartUtil.resetAttr(control.document, control.chartIndex, 262144, -1, 74, -155, true);
            CommonKit.setStyleAttr(control.document, control.chartIndex, 262144, 74, -155, 1);
        } else if (fillMode == 33) {
            undoCmd = ChartActions.captureUndo(control);
            int alignValue = CommonKit.mergeBits(CommonKit.getAttr(control.document, control.chartIndex, 196608, -197), false, 9);
            CommonKit.setAttr(control.document, control.chartIndex, 196608, -197, alignValue);
        } else if (fillMode == 34) {
            undoCmd = ChartActions.captureUndo(control);
            control.disposeGrid();
            ChartUtil.removeElement(control.document, control.chartIndex, 786432, 9);
            int axisValue = CommonKit.mergeBits(CommonKit.getSubAttr(control.document, control.chartIndex, 786432, 9, -187), false, 0);
            CommonKit.setSubAttr(control.document, control.chartIndex, 786432, 9, -187, axisValue);
        } else if (fillMode == 35) {
            undoCmd = ChartActions.captureUndo(control);
            int axisValue = CommonKit.mergeBits(CommonKit.getSubAttr(control.document, control.chartIndex, 131072, 4, -190), false, 1);
            CommonKit.setSubAttr(control.document, control.chartIndex, 131072, 4, -190, axisValue);
        } else if (fillMode == 36) {
            undoCmd = ChartActions.captureUndo(control);
            int axisValue = CommonKit.mergeBits(CommonKit.getSubAttr(control.document, control.chartIndex, 131072, 4, -190), false, 6);
            CommonKit.setSubAttr(control.document, control.chartIndex, 131072, 4, -190, axisValue);
        } else if (fillMode == 3) {
            // A locked header shows the message and returns before undo is captured.
            if (control.getHeaderHandle().isHeaderLocked()) {
                MessageBox.showMessage("w10280");
                return;
            }
            undoCmd = ChartActions.captureUndo(control);
            int selSize = control.getHandleSize();
            if (control.getOriginX() != 13) {
                // The handle size packs a one-based position in the high 16 bits and a column in
                // the low 16. A high half that is not positive takes the else branch. For example,
                // 0x00030005 gives flags 2, colIdx 5 and the key 0x00020005.
                if (selSize >> 16 > 0) {
                    int flags = (selSize >> 16) - 1;  // Position index
                    int colIdx = selSize & 0xFFFF;  // Column index
                    int headerValue = CommonKit.mergeBits(CommonKit.getSubAttr(control.document, control.chartIndex, 851968, (flags << 16) + colIdx, -172), false, 0);
                    CommonKit.setSubAttr(control.document, control.chartIndex, 851968, (flags << 16) + colIdx, -172, headerValue);
                } else {
                    boolean useSimpleHeaderFormat = false;
                    int[] v = ChartUtil.getSelectedItems(control.document, control.chartIndex);
                    int headerPos = 0;
                    if (v != null) {
                        if (v.length == 1) {
                            int pos = CommonKit.getItemCell(control.document, control.chartIndex, v[0]);
                            int x = pos >> 16 & 0xFFFF;
                            int y = pos & 0xFFFF;
                            // A single selected item takes the simple header format when its
                            // values conflict or the origin is 3 or 6. With several items, only a
                            // selection count of one with origin 3 or 6 does. The fillMode 4
                            // branch uses the same test to return early, so keep both in step.
                            if (hasConflictingValues(control, v, x, y) || control.getOriginX() == 3 || control.getOriginX() == 6) {
                                useSimpleHeaderFormat = true;
                                // Only reached when selSize >> 16 is not positive. So for a
                                // non-negative selSize the item index takes the high half and
                                // selSize the low half. For example, v[0] 2 and selSize 5 give
                                // 0x00020005.
                                headerPos = (v[0] << 16) + selSize;
                            }
                        } else if (CommonKit.getSelectionCount(control.document, control.chartIndex) == 1 && (control.getOriginX() == 3 || control.getOriginX() == 6)) {
                            useSimpleHeaderFormat = true;
                            headerPos = (v[0] << 16) + selSize;
                        }
                    }

                    if (useSimpleHeaderFormat) {
                        CommonKit.setSubAttr(control.document, control.chartIndex, 327680, headerPos, -459, 0);
                    } else {
                        CommonKit.setSubAttr(control.document, control.chartIndex, 655360, selSize, -181, 0);
                    }

                }

                // Both header paths then remove the 524288 element for selSize. Origin 13 sets an
                // extended attribute instead and removes nothing.
                ChartUtil.removeElement(control.document, control.chartIndex, 524288, selSize);
            } else {
                CommonKit.setAttrExt(control.document, control.chartIndex, 524288, selSize, 16225, 1);
            }
        } else if (fillMode == 7) {
            undoCmd = ChartActions.captureUndo(control);
            control.disposeLegend();
            ChartUtil.removeElement(control.document, control.chartIndex, 786432, 0);
            int flags = CommonKit.mergeBits(CommonKit.getSubAttr(control.document, control.chartIndex, 786432, 0, -187), false, 0);
            CommonKit.setSubAttr(control.document, control.chartIndex, 786432, 0, -187, flags);
        } else if (fillMode == 9) {
            undoCmd = ChartActions.captureUndo(control);
            control.disposeTitle();
            ChartUtil.removeElement(control.document, control.chartIndex, 786432, 1);
        } else if (fillMode == 8) {
            undoCmd = ChartActions.captureUndo(control);
            control.disposeAxis();
            ChartUtil.removeElement(control.document, control.chartIndex, 786432, 2);
        } else if (fillMode == 23) {
            undoCmd = ChartActions.captureUndo(control);
            ChartUtil.removeElement(control.document, control.chartIndex, 786432, 4);
        } else if (fillMode == 16) {
            // Modes 16, 25, 24 and 15 each dispose one part. They then clear bit 6 of the -140
            // value at indices 1, 3, 2 and 0 respectively.
            undoCmd = ChartActions.captureUndo(control);
            control.disposeSeries();
            int axisValue = CommonKit.mergeBits(CommonKit.getIndexedAttr(control.document, control.chartIndex, 131072, 1, 29, -140), false, 6);
            CommonKit.setIndexedAttr(control.document, control.chartIndex, 131072, 1, 29, -140, axisValue);
        } else if (fillMode == 25) {
            undoCmd = ChartActions.captureUndo(control);
            control.disposeAnnotation();
            int axisValue = CommonKit.mergeBits(CommonKit.getIndexedAttr(control.document, control.chartIndex, 131072, 3, 29, -140), false, 6);
            CommonKit.setIndexedAttr(control.document, control.chartIndex, 131072, 3, 29, -140, axisValue);
        } else if (fillMode == 24) {
            undoCmd = ChartActions.captureUndo(control);
            control.disposeMarker();
            int axisValue = CommonKit.mergeBits(CommonKit.getIndexedAttr(control.document, control.chartIndex, 131072, 2, 29, -140), false, 6);
            CommonKit.setIndexedAttr(control.document, control.chartIndex, 131072, 2, 29, -140, axisValue);
        } else if (fillMode == 15) {
            undoCmd = ChartActions.captureUndo(control);
            control.disposePlot();
            int axisValue = CommonKit.mergeBits(CommonKit.getIndexedAttr(control.document, control.chartIndex, 131072, 0, 29, -140), false, 6);
            CommonKit.setIndexedAttr(control.document, control.chartIndex, 131072, 0, 29, -140, axisValue);
        } else if (fillMode == 6) {
            undoCmd = ChartActions.captureUndo(control);
            // Origin 7 sets style key 58 instead of clearing bit 4.
            if (control.getOriginX() != 7) {
                int flags = CommonKit.mergeBits(CommonKit.getAttr(control.document, control.chartIndex, 196608, -197), false, 4);
                CommonKit.setAttr(control.document, control.chartIndex, 196608, -197, flags);
            } else {
                CommonKit.setStyleAttr(control.document, control.chartIndex, 196608, 58, -460, 0);
            }
        } else if (fillMode == 5) {
            undoCmd = ChartActions.captureUndo(control);
            int flags = CommonKit.mergeBits(CommonKit.getAttr(control.document, control.chartIndex, 196608, -197), false, 5);
            CommonKit.setAttr(control.document, control.chartIndex, 196608, -197, flags);
        } else if (fillMode == 20) {
            undoCmd = ChartActions.captureUndo(control);
            // A missing or empty item 1 sets style key 59 instead of clearing bit 6.
            if (control.getModel().getItem(1) == null || control.getModel().getItem(1).isEmpty()) {
                CommonKit.setStyleAttr(control.document, control.chartIndex, 196608, 59, -460, 0);
            } else {
                int flags = CommonKit.mergeBits(CommonKit.getAttr(control.document, control.chartIndex, 196608, -197), false, 6);
                CommonKit.setAttr(control.document, control.chartIndex, 196608, -197, flags);
            }
        } else if (fillMode == 19) {
            undoCmd = ChartActions.captureUndo(control);
            int flags = CommonKit.mergeBits(CommonKit.getAttr(control.document, control.chartIndex, 196608, -197), false, 7);
            CommonKit.setAttr(control.document, control.chartIndex, 196608, -197, flags);
        } else if (fillMode == 1) {
            undoCmd = ChartActions.captureUndo(control);
            // Alternate models reset keys 66 and 72, others 19 and 27, each with the same -210 and
            // -155 pairing.
            if (control.getModel().isAlternate()) {
                ChartUtil.resetAttr(control.document, control.chartIndex, 262144, -1, 66, -210, true);
                CommonKit.setStyleAttr(control.document, control.chartIndex, 262144, 66, -210, 1);

                ChartUtil.resetAttr(control.document, control.chartIndex, 262144, -1, 72, -155, true);
                CommonKit.setStyleAttr(control.document, control.chartIndex, 262144, 72, -155, 1);
            } else {
                ChartUtil.resetAttr(control.document, control.chartIndex, 262144, -1, 19, -210, true);
                CommonKit.setStyleAttr(control.document, control.chartIndex, 262144, 19, -210, 1);

                ChartUtil.resetAttr(control.document, control.chartIndex, 262144, -1, 27, -155, true);
                CommonKit.setStyleAttr(control.document, control.chartIndex, 262144, 27, -155, 1);
            }
        } else if (fillMode == 12) {
            undoCmd = ChartActions.captureUndo(control);
            int flags = CommonKit.mergeBits(CommonKit.getAttr(control.document, control.chartIndex, 196608, -197), false, 2);
            CommonKit.setAttr(control.document, control.chartIndex, 196608, -197, flags);
            ChartUtil.removeElement(control.document, control.chartIndex, 393216, -1);
        } else if (fillMode != 13 && fillMode != 4) {
            if (fillMode == 14) {
                undoCmd = ChartActions.captureUndoWithFlag(control, true);
                // Converts the one-based high half of the handle size to a zero-based index. For
                // example, 0x00040000 gives 3.
                int selIndex = (control.getHandleSize() >> 16) - 1;
                int legend = CommonKit.getSubAttr(control.document, control.chartIndex, 786432, 0, -187);
                // The legend is removed only when all of these hold: the origin is 3 or the
                // selection kind is 1; the legend value is not the Integer.MAX_VALUE sentinel and
                // passes isAllowedIndex; exactly one item is selected.
                if ((control.getOriginX() == 3 || CommonKit.getSelectionKind(control.document, control.chartIndex) == 1) && legend != Integer.MAX_VALUE && CommonKit.isAllowedIndex(legend, 0) && CommonKit.getSelectionCount(control.document, control.chartIndex) == 1) {
                    control.disposeLegend();
                    ChartUtil.removeElement(control.document, control.chartIndex, 786432, 0);
                }
                ChartHelper.rebuildLayout(control.document, control.chartIndex, selIndex);
                // When no active element is left after the rebuild, slide view (type 2) reselects
                // the chart object itself. Document view (type 1) refreshes the pane's popups
                // instead.
                if (ChartUtil.getActiveElement(control.document, control.chartIndex, false) == null) {
                    control.invalidatePart(1, false, -1);
                    if (control.getSurface().getViewType() == 2) {
                        SlideSelection.getInstance(control.getSurface()).select(0, control.getChartEditor().getSolidObject());
                    } else if (control.getSurface().getViewType() == 1 && control.getParent() instanceof DocumentPane) {
                        ((DocumentPane) control.getParent()).refreshPopups();
                    }
                }

                // layoutChanged reaches the final repaintCharts call, so a rebuilt layout is
                // repainted with it set.
                layoutChanged = true;
                CommonKit.setRefreshEnabled(control.document, control.chartIndex, true);
                ChartHelper.resetWizard(control.getSurface(), control);
            } else if (fillMode == 21) {
                undoCmd = ChartActions.captureUndo(control);
                int selSize = control.getHandleSize();
                // Both halves are made zero-based for the 851968 key. The 524288 key below keeps
                // the high half as it is and lowers only the column. For example, selSize
                // 0x00030005 removes 0x00020004 here and 0x00030004 at 265.
                ChartUtil.removeElement(control.document, control.chartIndex, 851968, ((selSize >> 16) - 1 << 16) + ((selSize & 0xFFFF) - 1));
                int selIndex = selSize & -65536;

                int selX = selSize & 0xFFFF;

                ChartUtil.removeElement(control.document, control.chartIndex, 524288, selIndex + selX - 1);
            } else if (fillMode == 10) {
                undoCmd = ChartActions.captureUndo(control);
                // These modes pair up: 10 and 30, 11 and 31, 45 and 47, 46 and 48. The first of
                // each pair clears bit 1 and the second bit 6 of -190, at indices 1, 0, 3 and 2.
                int axisValue = CommonKit.mergeBits(CommonKit.getSubAttr(control.document, control.chartIndex, 131072, 1, -190), false, 1);
                CommonKit.setSubAttr(control.document, control.chartIndex, 131072, 1, -190, axisValue);
            } else if (fillMode == 30) {
                undoCmd = ChartActions.captureUndo(control);
                int axisValue = CommonKit.mergeBits(CommonKit.getSubAttr(control.document, control.chartIndex, 131072, 1, -190), false, 6);
                CommonKit.setSubAttr(control.document, control.chartIndex, 131072, 1, -190, axisValue);
            } else if (fillMode == 11) {
                undoCmd = ChartActions.captureUndo(control);
                int axisValue = CommonKit.mergeBits(CommonKit.getSubAttr(control.document, control.chartIndex, 131072, 0, -190), false, 1);
                CommonKit.setSubAttr(control.document, control.chartIndex, 131072, 0, -190, axisValue);
            } else if (fillMode == 31) {
                undoCmd = ChartActions.captureUndo(control);
                int axisValue = CommonKit.mergeBits(CommonKit.getSubAttr(control.document, control.chartIndex, 131072, 0, -190), false, 6);
                CommonKit.setSubAttr(control.document, control.chartIndex, 131072, 0, -190, axisValue);
            } else if (fillMode == 45) {
                undoCmd = ChartActions.captureUndo(control);
                int axisValue = CommonKit.mergeBits(CommonKit.getSubAttr(control.document, control.chartIndex, 131072, 3, -190), false, 1);
                CommonKit.setSubAttr(control.document, control.chartIndex, 131072, 3, -190, axisValue);
            } else if (fillMode == 47) {
                undoCmd = ChartActions.captureUndo(control);
                int axisValue = CommonKit.mergeBits(CommonKit.getSubAttr(control.document, control.chartIndex, 131072, 3, -190), false, 6);
                CommonKit.setSubAttr(control.document, control.chartIndex, 131072, 3, -190, axisValue);
            } else if (fillMode == 46) {
                undoCmd = ChartActions.captureUndo(control);
                int axisValue = CommonKit.mergeBits(CommonKit.getSubAttr(control.document, control.chartIndex, 131072, 2, -190), false, 1);
                CommonKit.setSubAttr(control.document, control.chartIndex, 131072, 2, -190, axisValue);
            } else if (fillMode == 48) {
                undoCmd = ChartActions.captureUndo(control);
                int axisValue = CommonKit.mergeBits(CommonKit.getSubAttr(control.document, control.chartIndex, 131072, 2, -190), false, 6);
                CommonKit.setSubAttr(control.document, control.chartIndex, 131072, 2, -190, axisValue);
            } else if (fillMode == 41) {
                undoCmd = ChartActions.captureUndo(control);
                ChartUtil.resetAttr(control.document, control.chartIndex, 196608, -1, -control.getHandleSize(), -121, true);
            } else if (fillMode == 44) {
                undoCmd = ChartActions.captureUndo(control);
                ChartUtil.resetAttr(control.document, control.chartIndex, 196608, -1, -control.getHandleSize(), -122, true);
            } else if (fillMode == 0) {
                // lastRow and lastCol are read before any branch runs and written back at the end
                // of this branch. The in-place path removes the whole 196608 element, and these
                // two raw values with it. The other two paths write back the same values
                // unchanged.
                int lastRow = CommonKit.getRawAttr(control.document, control.chartIndex, 196608, 16197);
                int lastCol = CommonKit.getRawAttr(control.document, control.chartIndex, 196608, 16198);
                if (control.isEditingInPlace()) {
                    // Everything that must survive the reset is read here, before
                    // captureUndoWithFlag and the removal at 316. Moving these reads after the
                    // removal would read the element after it was removed.
                    int flags = CommonKit.getAttr(control.document, control.chartIndex, 196608, -197);
                    // Only bits 1 and 8 of the -197 flags are carried over. For example, flags
                    // 0x102 give transparent and clipped both true.
                    boolean transparent = (flags >> 1 & 1) == 1;
                    boolean clipped = (flags >> 8 & 1) == 1;
                    int zOrder = CommonKit.getRawAttr(control.document, control.chartIndex, 196608, 16209);
                    int rowRange = CommonKit.getTopAttr(control.document, control.chartIndex);
                    int colRange = CommonKit.getLeftAttr(control.document, control.chartIndex);
                    int typeValue = CommonKit.getBorderAttr(control.document, control.chartIndex);
                    undoCmd = ChartActions.captureUndoWithFlag(control, true);
                    ChartUtil.removeElement(control.document, control.chartIndex, 196608, -1);
                    CommonKit.setRawAttr(control.document, control.chartIndex, 196608, 16209, zOrder);
                    CommonKit.setRawAttr(control.document, control.chartIndex, 196608, 16630, rowRange);
                    CommonKit.setRawAttr(control.document, control.chartIndex, 196608, 16629, colRange);
                    CommonKit.setRawAttr(control.document, control.chartIndex, 196608, 16432, typeValue);
                    // Writes bits 1 and 8 back into the fresh flags, so only those two bits of the
                    // old value survive the reset.
                    int stateValue = CommonKit.mergeBits(CommonKit.mergeBits(CommonKit.getAttr(control.document, control.chartIndex, 196608, -197), transparent, 1), clipped, 8);
                    CommonKit.setAttr(control.document, control.chartIndex, 196608, -197, stateValue);
                    // A negative index means no matching series was found, so nothing is restored.
                    int seriesIndex = SeriesSelection.findIndex(control);
                    if (seriesIndex >= 0) {
                        SeriesSelection.restore(control.document, control.chartIndex, seriesIndex);
                    }
                    control.invalidatePart(1, false, -1);
                    control.invalidatePart(4, false, -1);
                } else if (control.isDrawingLayer()) {
                    // The drawing layer records a ChartObjectEditAction instead of a captured
                    // undo.
                    undoCmd = new ChartObjectEditAction((SheetModel2) control.document.getSheetModel(), ChartActions.getSheetData(control.getSurface()), 0, (ShapeController) mediatorHub.getObject(21, null));
                } else {
                    undoCmd = ChartActions.captureUndoWithFlag(control, true);
                }

                CommonKit.setRawAttr(control.document, control.chartIndex, 196608, 16197, lastRow);
                CommonKit.setRawAttr(control.document, control.chartIndex, 196608, 16198, lastCol);
            } else if (fillMode == 17) {
                undoCmd = ChartActions.captureUndo(control);
                int rowIndex = control.getHandleSize();
                int selectionCount = CommonKit.getSelectionCount(control.document, control.chartIndex);
                if (control.getOriginX() == 3 && selectionCount == 1) {
                    ChartUtil.resetAttr(control.document, control.chartIndex, 196608, -1, -1, 31, true);
                }
                // The one-based high half of the handle size becomes the zero-based row for all
                // three calls.
                CommonKit.setSubAttr(control.document, control.chartIndex, 655360, (rowIndex >> 16) - 1, -1, 31);
                ChartActions.resetRow(control.document, control.chartIndex, (rowIndex >> 16) - 1, 0, 0);
                ChartActions.setRowHidden(control.document, control.chartIndex, (rowIndex >> 16) - 1, false);
            } else if (fillMode == 18) {
                undoCmd = ChartActions.captureUndo(control);
                int labelsPos = control.getHandleSize();
                // Every call below uses the same zero-based key. For example, labelsPos 0x00020003
                // gives 0x00010002.
                ChartUtil.resetAttr(control.document, control.chartIndex, 327680, ((labelsPos >> 16) - 1 << 16) + ((labelsPos & 0xFFFF) - 1), -1, 31, true);
                ChartUtil.resetAttr(control.document, control.chartIndex, 327680, ((labelsPos >> 16) - 1 << 16) + ((labelsPos & 0xFFFF) - 1), -1, 32765, false);
                ChartUtil.resetAttr(control.document, control.chartIndex, 327680, ((labelsPos >> 16) - 1 << 16) + ((labelsPos & 0xFFFF) - 1), -1, 69, true);
                ChartUtil.resetAttr(control.document, control.chartIndex, 327680, ((labelsPos >> 16) - 1 << 16) + ((labelsPos & 0xFFFF) - 1), -1, 75, true);
                ChartUtil.resetAttr(control.document, control.chartIndex, 327680, ((labelsPos >> 16) - 1 << 16) + ((labelsPos & 0xFFFF) - 1), -1, -173, true);
                ChartUtil.resetAttr(control.document, control.chartIndex, 327680, ((labelsPos >> 16) - 1 << 16) + ((labelsPos & 0xFFFF) - 1), -1, -177, true);
                ChartUtil.resetAttr(control.document, control.chartIndex, 327680, ((labelsPos >> 16) - 1 << 16) + ((labelsPos & 0xFFFF) - 1), -1, 10, true);
                ChartUtil.resetAttr(control.document, control.chartIndex, 327680, ((labelsPos >> 16) - 1 << 16) + ((labelsPos & 0xFFFF) - 1), -1, 25, true);
                ChartUtil.resetAttr(control.document, control.chartIndex, 327680, ((labelsPos >> 16) - 1 << 16) + ((labelsPos & 0xFFFF) - 1), -1, 26, true);
                CommonKit.setSubAttr(control.document, control.chartIndex, 327680, ((labelsPos >> 16) - 1 << 16) + ((labelsPos & 0xFFFF) - 1), -1, 31);
                ChartActions.setRowFormat(control.document, control.chartIndex, ((labelsPos >> 16) - 1 << 16) + ((labelsPos & 0xFFFF) - 1), 0);
            } else if (fillMode != 26 && fillMode != 27) {
                if (fillMode == 32) {
                    undoCmd = ChartActions.captureUndo(control);
                    // Both halves become zero-based. For example, a handle size of 0x00030005
                    // gives labelPos 0x00020004.
                    int labelPos = ((control.getHandleSize() >> 16) - 1 << 16) + ((control.getHandleSize() & 0xFFFF) - 1);
                    int labelAlign = CommonKit.getSubAttr(control.document, control.chartIndex, 851968, labelPos, -172);
                    // Clears bits 4, 5 and 6 of the -172 value before the attribute resets.
                    labelAlign = CommonKit.mergeBits(labelAlign, false, 4);
                    labelAlign = CommonKit.mergeBits(labelAlign, false, 5);
                    labelAlign = CommonKit.mergeBits(labelAlign, false, 6);
                    CommonKit.setSubAttr(control.document, control.chartIndex, 851968, labelPos, -172, labelAlign);
                    ChartUtil.resetAttr(control.document, control.chartIndex, 851968, labelPos, -1, 32763, false);
                    ChartUtil.resetAttr(control.document, control.chartIndex, 851968, labelPos, -1, 16232, false);
                    ChartUtil.resetAttr(control.document, control.chartIndex, 851968, labelPos, -1, 16233, false);
                    ChartUtil.resetAttr(control.document, control.chartIndex, 851968, labelPos, -1, 16230, false);
                    ChartUtil.resetAttr(control.document, control.chartIndex, 851968, labelPos, -1, 16231, false);
                    ChartUtil.resetAttr(control.document, control.chartIndex, 851968, labelPos, -1, 10, true);
                    ChartUtil.resetAttr(control.document, control.chartIndex, 851968, labelPos, -1, 68, true);
                    ChartUtil.resetAttr(control.document, control.chartIndex, 851968, labelPos, -1, 74, true);
                    ChartUtil.resetAttr(control.document, control.chartIndex, 851968, labelPos, -1, 26, true);
                    ChartUtil.resetAttr(control.document, control.chartIndex, 851968, labelPos, -1, 25, true);
                    ChartUtil.resetAttr(control.document, control.chartIndex, 851968, labelPos, -1, -164, true);
                }
            } else {
                undoCmd = ChartActions.captureUndo(control);
                ChartUtil.resetAttr(control.document, control.chartIndex, 196608, -1, -control.getHandleSize(), -120, true);
                ChartUtil.resetAttr(control.document, control.chartIndex, 196608, -1, 58, 63, true);
                // Picks style key 58 or 59 for the second reset from the row's -180 value. The row
                // is the one-based high half of the handle size, made zero-based.
                boolean attr = CommonKit.getSubAttr(control.document, control.chartIndex, 655360, (control.getHandleSize() >> 16) - 1, -180) == 1;
                ChartUtil.resetAttr(control.document, control.chartIndex, 196608, -1, attr ? 58 : 59, 64, true);
                CommonKit.commitRefresh(control.document, control.chartIndex, true);
                control.getModel().refresh();
            }
        } else {
            // fillMode 4 returns before any change or undo capture, under the same conditions
            // where fillMode 3 switches to the simple header format.
            if (fillMode == 4) {
                int[] v = ChartUtil.getSelectedItems(control.document, control.chartIndex);
                if (v != null) {
                    if (v.length == 1) {
                        int pos = CommonKit.getItemCell(control.document, control.chartIndex, v[0]);
                        int x = pos >> 16 & 0xFFFF;
                        int y = pos & 0xFFFF;
                        if (hasConflictingValues(control, v, x, y) || control.getOriginX() == 3 || control.getOriginX() == 6) {
                            return;
                        }
                    } else if (CommonKit.getSelectionCount(control.document, control.chartIndex) == 1 && (control.getOriginX() == 3 || control.getOriginX() == 6)) {
                        return;
                    }
                }
            }

            int selIndex = control.getHandleSize();
            // The high 16 bits of the item cell hold its type
            int itemType = CommonKit.getItemCell(control.document, control.chartIndex, selIndex) >> 16 & 0xFFFF;

            int i = CommonKit.getSelectionCount(control.document, control.chartIndex);
            // fillMode 4 on a type 3 or 6 item with at most one selection changes nothing. undoCmd
            // stays null and layoutChanged stays false, but the refresh steps after this block
            // still run.
            if (fillMode != 4 || itemType != 3 && itemType != 6 || i > 1) {
                undoCmd = ChartActions.captureUndoWithFlag(control, true);
                int selSize = control.getHandleSize();
                // fillMode 13 always takes this path. fillMode 4 takes it only when the high half
                // of the handle size is not positive.
                if (fillMode != 4 || selSize >> 16 <= 0) {
                    int x = selSize;
                    if (fillMode == 13) {
                        x = (selSize >> 16) - 1;  // Position index

                    }
                    int legend = CommonKit.getSubAttr(control.document, control.chartIndex, 786432, 0, -187);
                    if ((control.getOriginX() == 3 || CommonKit.getSelectionKind(control.document, control.chartIndex) == 1) && legend != Integer.MAX_VALUE && CommonKit.isAllowedIndex(legend, 0) && CommonKit.getSelectionCount(control.document, control.chartIndex) == 1) {
                        control.disposeLegend();
                        ChartUtil.removeElement(control.document, control.chartIndex, 786432, 0);
                    }
                    ChartActions.resetRow(control.document, control.chartIndex, x, 0, 0);
                    int[] xArray = ChartUtil.getSeriesIndices(control.document, control.chartIndex, true, true, true);
                    int[] yArray = ChartUtil.getSeriesIndices(control.document, control.chartIndex, false, true, true);
                    // The parts are invalidated when the reset row was the only x series or the
                    // only y series.
                    if (xArray.length == 1 && xArray[0] == x || yArray.length == 1 && yArray[0] == x) {
                        if (control.getOriginX() == 9) {
                            control.invalidatePart(1, false, -1);
                        }
                        control.invalidatePart(4, false, -1);
                        control.invalidatePart(5, true, -1);
                    }
                    // The selection count is sampled before the rebuild and again after the
                    // optional editSelection. A change forces a repaint, and a drop to exactly one
                    // also locks the items.
                    int repaintFlag_oo = CommonKit.getSelectionCount(control.document, control.chartIndex);
                    ChartHelper.rebuildLayout(control.document, control.chartIndex, x);
                    SelectionTarget owner = control.getOwner();
                    if (owner != null && owner.isSelecting()) {
                        editSelection(control.document, control.chartIndex);
                    }
                    int repaintFlag_nn = CommonKit.getSelectionCount(control.document, control.chartIndex);
                    if (repaintFlag_oo != repaintFlag_nn) {
                        control.invalidatePart(4, false, -1);
                        control.invalidatePart(5, true, -1);
                        if (repaintFlag_nn == 1) {
                            lockItems(control.document, control.chartIndex);
                        }
                    }
                    if (ChartUtil.getActiveElement(control.document, control.chartIndex, false) == null) {
                        control.invalidatePart(1, false, -1);
                        if (control.getSurface().getViewType() == 2) {
                            SlideSelection.getInstance(control.getSurface()).select(0, control.getChartEditor().getSolidObject());
                        } else if (control.getSurface().getViewType() == 1 && control.getParent() instanceof DocumentPane) {
                            ((DocumentPane) control.getParent()).refreshPopups();
                        }
                    }
                } else {
                    // Here only the high half is made zero-based. For example, selSize 0x00030005
                    // removes 0x00020005 from 851968 and then 0x00030005 from 524288.
                    ChartUtil.removeElement(control.document, control.chartIndex, 851968, ((selSize >> 16) - 1 << 16) + (selSize & 0xFFFF));
                    ChartUtil.removeElement(control.document, control.chartIndex, 524288, selSize);
                }
                layoutChanged = true;
                CommonKit.setRefreshEnabled(control.document, control.chartIndex, true);
                ChartHelper.resetWizard(control.getSurface(), control);
            }
        }

        // Modes 1 and 37 to 40 only reset style pairs. Together with -2, they keep the current
        // stroke width and handle size and skip the dispatch at 492.
        boolean keepHandles = fillMode == 1 || fillMode == 37 || fillMode == 38 || fillMode == 39 || fillMode == 40 || fillMode == -2;
        if (!keepHandles) {
            control.setStrokeWidth(0);
            control.setHandleSize(0);
        }

        control.getChartEditor().notifyEvent(9, null);
        if (ChartUtil.getActiveElement(control.document, control.chartIndex, false) == null) {
            refreshChartState(control.getSurface());
        }

        CommonKit.commitRefresh(control.document, control.chartIndex, true);
        control.resetState();
        control.setSnapping(true);
        control.setShowHandles(true);
        control.pack();
        control.setAnimated(false);
        ITaskPanel taskPane = control.getSurface().getTaskPanes().getTaskPane(67);
        if (taskPane != null && taskPane instanceof ObjectTaskPane) {
            ((ObjectTaskPane) taskPane).rebuildPanels();
        }

        if (!keepHandles) {
            Dispatch.dispatch(control.getSurface(), control, "\u56fe\u8868\u533a");
        }

        MenuSupport.refreshChartMenus(control);
        Container parent = control.getParent();
        if (parent != null) {
            Container outer = parent.getParent();
            // Focus moves to the outer ShapeView only when its app type is 0.
            if (outer instanceof ShapeView && ((ShapeView) outer).getAppType() == 0) {
                outer.requestFocus();
            }
        }

        // Charts are repainted here without layout, before recalculation. They are repainted again
        // at the end with layoutChanged, after the undo edit is recorded.
        ChartSync.repaintCharts(control.getSurface(), view, false);
        control.document.getBook().recalculate();
        control.repaint();

        // An undo edit is recorded only when a branch captured one and pushUndo is set. The route
        // depends on where the control lives: an embedded chart outside in-place editing, the
        // drawing layer with the view's formula text, or otherwise the surface's edit support.
        if (undoCmd != null && pushUndo) {
            if (control.getParent() instanceof ObjectMediatorHub && !control.isEditingInPlace()) {
                ChartSync.commitChartEdit(control.getSurface(), control.getEmbeddedObject(), undoCmd, ChartStrings.chartFormatLabels[6]);
            } else if (control.isDrawingLayer()) {
                SheetFormulaUtil.applyFormula(control.getSurface(), undoCmd, ChartStrings.chartFormatLabels[6], view.getFormulaText(), view.getFormulaRefs(), true, true, true);
            } else {
                control.getSurface().getEditSupport().fireUndoableEditUpdate(undoCmd, ChartStrings.chartFormatLabels[6]);
            }

        }
        ChartEffectController.getInstance(control.getSurface()).updateChartState(control);
        ChartSync.repaintCharts(control.getSurface(), view, layoutChanged);
    }

}
