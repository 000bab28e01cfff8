/*
 * Draws a spreadsheet's column header strip and turns mouse input on it into column selection,
 * resizing, unhiding and format painting. Painting walks the visible columns of one or two panes
 * and takes each width from columnWidth, so a resize in progress is previewed live with XOR guide
 * lines. Input arrives through dispatchMouse: pointer movement classifies the position into a mode
 * and cursor, and press, drag and release then act on that mode. The handlers and the painter
 * share mode, selectedIndex, section, dragAnchor, offsetX, lastX, pendingIndex and pendingWidth,
 * so a press must set these before drags and the release that commits a width as one compound
 * edit. Column labels are cached per column, and cursors are cached in static fields.
 */
package app.sheet.menu;

import game.commonkit.DlgUtility;
import game.commonkit.ColorUtil;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.Disposable;
import emo.doors.DoorsConfig;
import emo.doors.CellRange;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.InstantBar;
import emo.ebeans.PaintGraphics;
import emo.ebeans.RUIConstants;
import emo.ebeans.ToolTip;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.Updatable;
import emo.system.ImageLoader;
import emo.system.AppContext2;
import emo.system.ShapeContextMenu;
import emo.chart.control.ChartAccess;

import app.doc.util.TextEditor;
import app.sheet.edit.SheetUtil;
import app.sheet.paste.ClipItemFactory;
import app.format2.CellStyle2;
import app.render.HandleMetrics;
import app.shape.edit.ShapeController;
import app.clipboard.ShapeCursor;
import app.sheet.selection.BorderModel;
import app.sheet.view.SheetView;
import app.about.ContextBar;
import app.chart.data.ChartObject;
import sheet.edit.CompoundEdit;
import app.sheet.drawing2.AttributeTable;
import app.sheet.drawing2.ShapeAnchor;
import app.sheet.edit2.TrackChanges;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.text.DecimalFormat;
import java.util.Vector;

/**
 * Implements Disposable so dispose can drop its references, and Updatable so update can apply a
 * width value passed back to it; release hands this object to the model's postUpdate together with
 * the new width.
 */
public class ColumnHeader implements Disposable, Updatable
{
    /**
     * Pixel width of the zone beside a column edge that counts as grabbing that edge; it starts
     * DPI-scaled at 6 and is widened to a DPI-scaled 30 once dispatchMouse sees the sheet busy,
     * and it is not narrowed again here.
     */
    private int margin = UIConstants.DPIAdjust(6);
    private SheetView sheet;
    private AppContext2 view;

    private SpreadsheetView model;
    /**
     * Records whether the cached labels were built as 1-based numbers or as column names; cellText
     * compares it with SheetFormulaUtil.isEnabled and flushes the cache when the two differ.
     */
    private boolean numberMode;

    /**
     * One lazily filled label slot per column index 0 to 16383; the painter and several loops
     * treat 16383 as the last column.
     */
    private String[] labelCache = new String[16384];
    /**
     * Unscaled upper bound for a dragged width; refreshFont multiplies it by the zoom into
     * maxWidth, so at zoom 2 the cap is twice this value.
     */
    private final int baseWidth = DlgUtility.toPixels(1530.0F);
    /**
     * Dash pattern used for the XOR guide lines drawn while a column edge is dragged.
     */
    private final BasicStroke dashStroke = new BasicStroke(1.0F, 0, 1,
            10.0F, new float[]{0.2F, 0.2F}, 0.1F);

    /**
     * Cursors are shared by every header instance and created on first use by the getters at the
     * end of the class.
     */
    private static Cursor showHideCursor;
    private static Cursor resizeCursor;
    private static Cursor defaultCursor;

    // 0 none, 1 select, 2 resize, 3 show hidden columns, 4 format painter
    private int mode;
    /**
     * Header rectangle in sheet coordinates; setBounds mutates this object in place and getBounds
     * hands out the same object.
     */
    private Rectangle bounds = new Rectangle(0, 0, 0, 0);

    /**
     * Column under the pointer, or during a resize the column whose right edge is being dragged;
     * -1 means none.
     */
    private int selectedIndex = -1;
    /**
     * Cap applied to offsetX in onDrag when positive; set by refreshFont.
     */
    private int maxWidth;
    /**
     * Pointer x at the press that started a resize; drag widths are measured from it.
     */
    private int dragStartX;
    /**
     * -2 means no column collapse is previewed; otherwise the visible column left of the
     * collapsing run, or -1 when none remains.
     */
    private int pendingIndex = -2;
    /**
     * Width the pendingIndex column is given when a collapse ends inside it.
     */
    private int pendingWidth;
    /**
     * Proposed pixel width of selectedIndex during a resize; zero or below means the drag
     * collapses the column.
     */
    private int offsetX;
    /**
     * Screen x of the dragged column's left edge minus one; guide lines are drawn at dragAnchor
     * plus a width.
     */
    private int dragAnchor;
    /**
     * Width at which the moving guide was last drawn, so the next XOR draw at that spot erases it.
     */
    private int lastX;
    /**
     * Pane index, 0 or 1, of the last hit position, as computed by sectionOf.
     */
    private int section;

    /**
     * Zoom used for fonts and widths, clamped by refreshFont to at least 0.25.
     */
    private float scale;
    /**
     * Set once a resize drag moves inside the sheet; release commits a width only while it is
     * true, and columnWidth previews only while it is true.
     */
    private boolean resizing;
    /**
     * Cleared for the duration of a resize drag: presses are swallowed and plain mouse moves are
     * routed to onDrag until release sets it back.
     */
    private boolean enabled = true;
    private Font font;
    private FontMetrics fontMetrics;

    /**
     * Alternates on successive busy presses over a fully selected column, so every other such
     * press shows the bar or menu.
     */
    private boolean editFlag;
    /**
     * Set from outside through setFilterActive; every read of getSelectedDoors in this class is
     * gated on it.
     */
    private boolean filterActive;
    /**
     * True when a control-press started on a column already selected, so drags and release remove
     * columns instead of adding them.
     */
    private boolean pendingDrag;

    /**
     * Written by paint: the column at the split line when split flag 8 is set, otherwise -1.
     */
    private int frozenEdge = -1;

    /**
     * Caches the sheet view, its application context and model, then calls refreshFont so scale,
     * font, metrics and maxWidth exist before the first paint or hit test.
     */
    public ColumnHeader(SheetView sheetView) {
        this.sheet = sheetView;
        this.view = this.sheet.getAppContext();
        this.model = this.sheet.getSheet();
        this.refreshFont();
    }

    /**
     * Routes by AWT event id: 500 clicked, 501 pressed, 502 released, 503 moved and 506 dragged;
     * any other id returns false so the caller can handle it.
     */
    public boolean dispatchMouse(MouseEvent e, int x, int y) {
        if(this.sheet.isBusy()) {
            this.margin = UIConstants.DPIAdjust(30);
        }

        // While a resize drag is running, a new press is consumed and reported as handled so it
        // cannot start a second drag.
        if(!this.enabled && e.getID() == 501) {
            e.consume();
            return true;
        } else {
            switch(e.getID()) {
                case 500:
                    return this.onDoubleClick(e, x, y);
                case 501:
                    return this.onMousePress(e, x, y);
                case 502:
                    return this.onMouseRelease(e);
                case 503:
                    return this.onMouseMove(x, y);
                case 506:
                    return this.onDrag(x);
                default:
                    return false;
            }
        }
    }

    public void setBounds(int x, int y, int width, int height) {
        this.bounds.x = x;
        this.bounds.y = y;
        this.bounds.width = width;
        this.bounds.height = height;
    }

    public Rectangle getBounds() {
        return this.bounds;
    }

    /**
     * Header flag bit 512 makes every point count as inside; otherwise the test is half-open, so
     * with x 0 and width 100, x 99 is inside and x 100 is not.
     */
    public boolean contains(int x, int y) {
        return (this.sheet.getHeaderFlags() & 512) != 0 ? true : (x >= this.bounds.x && y >= this.bounds.y && x < this.bounds.x + this.bounds.width && y < this.bounds.y + this.bounds.height ? true : false);
    }

    /**
     * Ignores clicks that arrive while mouse button 1 is still held (mask 1024); a double click
     * acts on the mode left by the last pointer move, and every path returns true.
     */
    private boolean onDoubleClick(MouseEvent e, int x, int y) {
        if((e.getModifiersEx() & 1024) != 0) {
            return true;
        } else {
            if(e.getClickCount() == 2) {
                int first;
                SheetModel2 editTarget = this.sheet.getEditTarget();
                CellRange[] ranges;
                // Walks left from the edge column over hidden columns to the nearest visible one,
                // then acts on the run between them; with columns 3 to 5 hidden and 2 visible,
                // selectedIndex 5 stops first at 2 and the range covers columns 3 to 5 over all
                // rows.
                if(this.mode == 3) {
                    CompoundEdit edit = new CompoundEdit();
                    // walk back over the hidden columns before the edge
                    for(first = this.selectedIndex; first >= 0 && editTarget.isColumnHidden(first); --first) {
                        ;
                    }

                    ranges = new CellRange[]{new CellRange(0, first + 1, 1048575, this.selectedIndex)};
                    this.model.applyToSelected(ranges, false, edit);
                    // The edit is closed before it is handed to applyToSheet with the column-width
                    // label, the same order release uses.
                    edit.end();
                    SheetFormulaUtil.applyToSheet(edit, this.model, "设置列宽");
                }

                // When the edge column lies in a selection made only of whole columns, every
                // selected range is auto-fitted; otherwise just that column is.
                if(this.mode == 2) {
                    first = this.findMergedStart(editTarget, this.selectedIndex);
                    if(first >= 0) {
                        ranges = editTarget.getSelectedRanges();
                    } else {
                        ranges = new CellRange[]{new CellRange(0, this.selectedIndex, 1048575, this.selectedIndex)};
                    }

                    this.model.autoFitColumns(ranges);
                }

                // Widths may have changed under the pointer, so the header repaints and the mode
                // and cursor are recomputed for the same point.
                this.sheet.repaint();
                this.updateCursor(x, y);
            }

            return true;
        }
    }

    /**
     * Returns the x where the grab zone past the last column edge begins: right of the split, the
     * split line (plus divider width with split flag 2) plus spacing minus the second pane's left;
     * otherwise the row-header width plus spacing minus the first pane's left. Above zoom 1 the
     * cell margin replaces the spacing.
     */
    private int computeResizeLimit(int x) {
        AttributeTable attrs = this.sheet.getViewState();
        int spacing = this.scale > 1.0D?this.sheet.getCellMargin(0):this.sheet.getCellSpacing(0);
        if(attrs.getPane(1) != null) {
            int total = this.sheet.getSplitX();
            if((attrs.getSplitFlags() & 2) != 0) {
                total += HandleMetrics.splitWidth;
            }

            if(x > total) {
                return total + spacing - this.sheet.getPaneLeft(1);
            }
        }

        return this.sheet.getRowHeaderWidth() + spacing - this.sheet.getPaneLeft(0);
    }

    /**
     * Classifies the point: a point within margin past computeResizeLimit maps to column 16383, a
     * point further right sets mode 0, and otherwise resolveHitTarget decides whether x is on a
     * column edge. An edge gives resize or reveal, and anything else gives selection, format
     * painting, or none when restricted.
     */
    private void updateCursor(int x, int y) {
        if(this.contains(x, y)) {
            this.section = this.sectionOf(x);
            this.selectedIndex = this.sheet.findRowIndexAt(this.section, x, true);
            boolean flag = false;
            int limit = this.computeResizeLimit(x);
            if(x >= limit) {
                if(x <= limit + this.margin) {
                    flag = true;
                } else {
                    this.setMode(0);
                    return;
                }
            }

            ShapeController controller = this.sheet.getSelectionMediator();
            // Edge and painter handling happen only outside formula input, with no instant bar
            // open and drawing edit mode 0; otherwise the grab zone gives mode 0 and any other
            // point mode 1.
            if(!this.sheet.getAppContext().isFormulaInput() && !this.sheet.hasInstantBarOpen() && controller.getView().getEditMode() == 0) {
                int edgeX = this.sheet.computeRowScreenY(this.section, this.selectedIndex, true);
                int target = -1;
                if(flag) {
                    target = 16383;
                } else {
                    SheetModel2 editTarget = this.sheet.getEditTarget();
                    // A selected shape blocks edge hits unless protection bit 8 is set.
                    target = editTarget.isShapeSelected() && (editTarget.getProtectionFlags() & 8) == 0?-1:this.resolveHitTarget(this.section, x, this.selectedIndex, edgeX);
                }

                // An edge is ignored while the selection handler is dragging, so an ongoing
                // selection cannot turn into a resize.
                if(target >= 0 && !this.sheet.getSelectionHandler().isDragging()) {
                    this.selectedIndex = target;
                    if(this.sheet.getEditTarget().isColumnHidden(this.selectedIndex)) {
                        // For a hidden edge column, the edge stored at the last press is compared
                        // with this column's edge: within a DPI-scaled 2 pixels gives resize mode,
                        // anything else gives reveal mode.
                        if(this.dragAnchor >= edgeX && this.dragAnchor <= edgeX + UIConstants.DPIAdjust(2)) {
                            this.setMode(2);
                        } else {
                            this.setMode(3);
                        }
                    } else {
                        this.setMode(2);
                    }
                } else if(this.sheet.getAppContext().getPermissions().isRestricted(360)) {
                    this.setMode(0);
                } else if(SheetFormulaUtil.getMode() != 0) {
                    this.setMode(4);
                } else if(this.sheet.getSelectionMediator().getFormatPainterMode() == 1) {
                    this.sheet.setCursor(ShapeCursor.getClipCursor(this.sheet.getAppContext()));
                    this.setMode(4);
                } else {
                    this.setMode(1);
                }
            } else if(flag) {
                this.setMode(0);
            } else {
                this.setMode(1);
            }

        }
    }

    public boolean isSelecting() {
        return this.mode == 1 || this.mode == 4;
    }

    /**
     * Does nothing while the sheet is busy; during a resize or a pending deselect drag, moves are
     * handled as drags so the guide keeps following the pointer.
     */
    private boolean onMouseMove(int x, int y) {
        if(!this.sheet.isBusy()) {
            if(this.enabled && !this.pendingDrag) {
                this.updateCursor(x, y);
            } else {
                this.onDrag(x);
            }
        }

        return true;
    }

    private boolean onMousePress(MouseEvent event, int startX, int startY) {
        // A press of another button while button 1 is held is ignored, so it cannot disturb a
        // running gesture.
        if((event.getModifiersEx() & 1024) != 0 && event.getButton() != 1) {
            return true;
        } else {
            SheetModel2 editTarget = this.sheet.getEditTarget();
            // In selection mode, with a shape selected and protection bit 1 clear, a press on a
            // locked column is swallowed.
            if(this.mode == 1 && editTarget.isShapeSelected() && (editTarget.getProtectionFlags() & 1) == 0 && editTarget.isLocked(0, this.selectedIndex, 1048575, this.selectedIndex)) {
                return true;
            } else {
                // Mode and selectedIndex are refreshed at the press point, because the last move
                // may have been elsewhere.
                this.updateCursor(startX, startY);
                app.sheet.edit.SheetUtil.mouseButton1Down = true;
                // With no cell spacing in the first pane, every press targets the last column,
                // 16383.
                if(this.sheet.getCellSpacing(0) <= 0) {
                    this.selectedIndex = 16383;
                }

                byte multiSelect = 0;
                byte shiftSelect = 0;
                // Control without shift, or selection mode 2, adds a column; shift without
                // control, or selection mode 1, extends. Shift with control sets neither unless
                // the selection mode does.
                if(!event.isShiftDown() && event.isControlDown() || this.sheet.getAppContext().getSelectionMode() == 2) {
                    multiSelect = 1;
                }

                if(event.isShiftDown() && !event.isControlDown() || this.sheet.getAppContext().getSelectionMode() == 1) {
                    shiftSelect = 1;
                }

                // During formula input the press puts a column reference into the formula instead
                // of selecting: shift extends it, control adds one, and a plain press replaces the
                // current reference.
                if(this.sheet.getAppContext().isFormulaInput()) {
                    if(!EBeanUtilities.isPopupTrigger(event) && (this.sheet.getHeaderFlags() & 256) == 0) {
                        boolean deleteContent = false;
                        ToolTip.startTip(this.sheet, (String)null, -3, 0, 0);
                        Component ie = this.sheet.getActiveEditor() == null?null:this.sheet.getActiveEditor().getComponent();
                        if(ie != null && ie instanceof TextEditor) {
                            // With a TextEditor active, the reference change is bracketed by
                            // beginEdit and endEdit so it lands as one typing step.
                            TextEditor textEditor = (TextEditor)ie;
                            textEditor.beginEdit();
                            this.sheet.getSelectionHandler().setReferencing(true);
                            if(shiftSelect != 0) {
                                this.sheet.getInputHandler().extendLine(this.selectedIndex, false, deleteContent);
                            } else if(multiSelect != 0) {
                                this.sheet.getInputHandler().selectLineRange(this.selectedIndex, false, deleteContent);
                            } else {
                                this.sheet.getInputHandler().clearSelection();
                                this.sheet.getInputHandler().selectLineRange(this.selectedIndex, false, deleteContent);
                            }

                            textEditor.endEdit("键入");
                        } else if(shiftSelect != 0) {
                            this.sheet.getInputHandler().extendLine(this.selectedIndex, false, deleteContent);
                        } else if(multiSelect != 0) {
                            this.sheet.getInputHandler().selectLineRange(this.selectedIndex, false, deleteContent);
                        } else {
                            this.sheet.getInputHandler().clearSelection();
                            this.sheet.getInputHandler().selectLineRange(this.selectedIndex, false, deleteContent);
                        }
                    }

                    return true;
                } else {
                    // A chart that is the only selected object keeps its edit session; any other
                    // case stops chart and text editing first.
                    boolean chartSelected = false;
                    if(this.sheet.getSelectionMediator() != null) {
                        ISolidObject[] selectedObjects = this.sheet.getSelectionMediator().getSelectedObjects();
                        if(selectedObjects != null && selectedObjects.length == 1 && selectedObjects[0].getDataByPointer() instanceof ChartObject) {
                            chartSelected = true;
                        }
                    }

                    if(!chartSelected) {
                        this.sheet.getTextEditor().stopChartEdit();
                        this.sheet.getTextEditor().stopEdit();
                    }

                    // If the pending cell edit cannot be committed, the press ends here without
                    // selecting anything.
                    if(this.sheet.commitEdit()) {
                        if(this.mode == 0) {
                            return true;
                        } else {
                            BorderModel borderModel = this.sheet.getSelectionHandler();
                            this.pendingDrag = false;
                            borderModel.clearDeselect();
                            boolean selected;
                            // Popup branch: clears drawing-object selection, selects the column
                            // unless an active filter covers it, then opens the context menu for
                            // the resulting range kind.
                            if(EBeanUtilities.isPopupTrigger(event) && !this.sheet.getAppContext().isFormulaInput() && !this.sheet.isBusy()) {
                                if((event.getModifiersEx() & 1024) != 0) {
                                    return true;
                                }

                                if(this.sheet.isModeActive()) {
                                    this.sheet.resetMode();
                                }

                                selected = this.sheet.getSelectionMediator().getView().isSelected();
                                if(selected) {
                                    this.sheet.getSelectionMediator().deSelectAll();
                                    if(this.sheet.getAppContext().getSelectionState().selectedState == 2) {
                                        this.sheet.getAppContext().getSelectionState().selectedState = 0;
                                    }

                                    this.sheet.getAppContext().repaintAll();
                                }

                                this.sheet.getAppContext().getInputManager().reset();
                                this.sheet.startEditingWith(!selected);
                                // Updates are suspended while the column is selected and the
                                // previous suspension flag is restored afterwards; the same
                                // save-and-restore wraps the plain selection path below.
                                boolean objectSelected = this.sheet.getAppContext().isUpdateSuspended();
                                this.sheet.getAppContext().setUpdateSuspended(selected);
                                // A column inside an active filter range keeps its current
                                // selection, so the menu acts on that.
                                if(!this.hasFilterMatch(this.selectedIndex)) {
                                    borderModel.clearSelection();
                                    this.applyFreeze(startX);
                                    borderModel.selectRowOrColumn(this.selectedIndex, 1, true);
                                    if(this.mode == 1) {
                                        this.sheet.getSelectionHandler().finishSelection();
                                    }
                                }

                                this.sheet.getAppContext().setUpdateSuspended(objectSelected);
                                if(!this.sheet.getEditTarget().isAllowed(32)) {
                                    return true;
                                }

                                this.sheet.refreshCellTip();
                                boolean multiple = true;
                                int rangeKind;
                                // A single range passes its kind to the menu; several ranges pass
                                // -1 and mark the selection as multiple.
                                if(borderModel.getRanges().length == 1) {
                                    multiple = false;
                                    rangeKind = borderModel.getRanges()[0].getKind();
                                } else {
                                    rangeKind = -1;
                                }

                                ShapeContextMenu menu = new ResourceContextMenu(this.sheet.getAppContext(), false, this.sheet.isProtectedView()?128:0, false, false, false, false, rangeKind, multiple);
                                menu.showAt(2, (Component)event.getSource(), event.getX(), startY);
                                if(this.sheet.getAppContext().ribbonStyle) {
                                    InstantBar bar = this.sheet.showInstantBar(2, menu);
                                    if(bar != null) {
                                        bar.show(this.sheet, 0, 0);
                                    }
                                }

                                // In format painter mode the painter is applied once the menu is
                                // up, then the mode is cleared.
                                if(this.mode == 4) {
                                    ClipItemFactory.applyFormatPainter(this.model);
                                }

                                this.setMode(0);
                                return true;
                            } else {
                                if(this.mode != 4 && (!this.sheet.isBusy() || !EBeanUtilities.isPopupTrigger(event))) {
                                    EBeanUtilities.setCursor(this.sheet, this.sheet.getCursor(), 3);
                                }

                                // Starting a resize: disables the input handler, stores the press
                                // x, sets dragAnchor to the column's left edge minus one and
                                // offsetX and lastX to its current width, and draws the first
                                // guide. Clearing enabled then swallows further presses until
                                // release.
                                if(this.mode == 2 || this.mode == 3) {
                                    this.sheet.getInputHandler().setEnabled(false);
                                    this.dragStartX = startX;
                                    this.dragAnchor = this.sheet.computeRowScreenY(this.section, this.selectedIndex, true) - 1;
                                    this.offsetX = this.lastX = this.sheet.getRowHeightPixels(this.selectedIndex);
                                    this.pendingIndex = -2;
                                    this.drawResizeGuide();
                                    this.enabled = false;
                                    if(!this.sheet.isBusy()) {
                                        int tipX = startX;
                                        int tipY = startY - 30;
                                        // In a mirrored sheet the tip x is measured from the right
                                        // edge, so it sits by the edge the user sees.
                                        if(this.sheet.isMirrored()) {
                                            tipX = this.sheet.getWidth() + 1 - this.sheet.getRowHeightPixels(this.selectedIndex) - this.dragAnchor;
                                        }

                                        ToolTip.startTip(this.sheet, this.buildWidthTip(this.sheet.getEditTarget().getColumnWidthAt(this.selectedIndex)), 0, tipX, tipY);
                                    }
                                }

                                // Resize and reveal presses stop here; only selection and format
                                // painter modes go on to change the selection.
                                if(this.mode != 1 && this.mode != 4) {
                                    return true;
                                } else {
                                    if(this.sheet.isModeActive()) {
                                        this.sheet.resetMode();
                                    }

                                    selected = this.sheet.getSelectionMediator().getView().isSelected();
                                    if(selected) {
                                        // With drawing objects selected, a format painter press
                                        // stops without deselecting them.
                                        if(this.mode != 1) {
                                            return true;
                                        }

                                        this.sheet.getSelectionMediator().deSelectAll();
                                        if(this.sheet.getAppContext().getSelectionState().selectedState == 2) {
                                            this.sheet.getAppContext().getSelectionState().selectedState = 0;
                                        }

                                        this.sheet.getAppContext().repaintAll();
                                    }

                                    this.sheet.getAppContext().getInputManager().reset();
                                    this.sheet.startEditingWith(!selected);
                                    boolean objectSelected = this.sheet.getAppContext().isUpdateSuspended();
                                    this.sheet.getAppContext().setUpdateSuspended(selected);
                                    // Control-press on a selected column starts a deselect drag
                                    // from it; on an unselected column it adds the column to the
                                    // selection.
                                    if(multiSelect != 0 && !this.sheet.isBusy()) {
                                        this.pendingDrag = borderModel.isColumnSelected(this.selectedIndex);
                                        if(this.pendingDrag) {
                                            borderModel.setDeselecting(this.pendingDrag);
                                            borderModel.startDeselect(this.selectedIndex, false);
                                        } else {
                                            borderModel.selectRowOrColumn(this.selectedIndex, 1, true);
                                        }
                                    } else if(shiftSelect != 0 && !this.sheet.isBusy()) {
                                        this.sheet.getSelectionHandler().setSelecting(true);
                                        borderModel.extendRowOrColumn(this.selectedIndex, 1, true);
                                    } else {
                                        byte selectionType = this.cellType(this.selectedIndex);
                                        // While busy, a plain press on a fully selected column
                                        // toggles the instant bar or context menu instead of
                                        // reselecting.
                                        if(this.sheet.isBusy() && selectionType == 2) {
                                            ShapeContextMenu contextMenu = new ShapeContextMenu(this.sheet.getAppContext(), false, this.sheet.isProtectedView()?128:0, false, false, false);
                                            if(!this.editFlag) {
                                                InstantBar bar = this.sheet.showInstantBar(43, (ShapeContextMenu)null);
                                                if(bar != null) {
                                                    bar.show(this.sheet, event.getX(), event.getY());
                                                    if(bar instanceof ContextBar) {
                                                        ((ContextBar)bar).setState(2);
                                                    }
                                                } else {
                                                    contextMenu.showAt(2, (Component)event.getSource(), event.getX(), event.getY());
                                                }

                                                this.editFlag = true;
                                            } else {
                                                this.editFlag = false;
                                            }
                                        } else {
                                            // A plain press replaces the selection with this
                                            // column; the grid offset is set from the pane the
                                            // press is in, and an unpinned instant bar is closed
                                            // in ribbon style.
                                            borderModel.clearSelection();
                                            this.applyFreeze(startX);
                                            this.sheet.getSelectionHandler().setSelecting(true);
                                            borderModel.selectRowOrColumn(this.selectedIndex, 1, true);
                                            if(this.view.ribbonStyle && this.sheet.showInstantBar(-1, (ShapeContextMenu)null) != null && !this.sheet.getInstantBarHost().isPinned()) {
                                                this.sheet.closeInstantBar();
                                            }
                                        }
                                    }

                                    this.sheet.getAppContext().setUpdateSuspended(objectSelected);
                                    return true;
                                }
                            }
                        }
                    } else {
                        return true;
                    }
                }
            }
        }
    }

    /**
     * Picks grid offset 1 when the press lies right of the split edge and offset 0 otherwise; with
     * the edge at 250, x 300 gives 1, and with no split the edge is 0 so the result is always 0.
     */
    private void applyFreeze(int x) {
        boolean rowMode = false;
        int gridOffset = this.getFrozenEdge();
        if(gridOffset > 0 && x > gridOffset) {
            rowMode = true;
        }
        this.sheet.setGridOffset(rowMode ? 1 : 0);
    }

    /**
     * Builds the drag tooltip: the width converted to points, then to the user's length unit with
     * two decimals and the unit name, followed by the raw pixel count in parentheses.
     */
    private String buildWidthTip(int px) {
        return new StringBuilder()
                .append("宽度: ")
                .append(new DecimalFormat("0.00").format(DlgUtility.pointsToDisplay(this.sheet.getAppContext(), DlgUtility.pixelToPoint(px))))
                .append(DlgUtility.getUnitName(DlgUtility.getLengthUnit(this.sheet.getAppContext())))
                .append(' ')
                .append('(')
                .append(Integer.toString(px))
                .append(" 像素)")
                .toString();
    }

    /**
     * In resize modes turns pointer movement into a proposed width and previews it. In selection
     * modes extends or shrinks the column selection, including across a frozen or split pane. Both
     * paths repaint the header strip.
     */
    private boolean onDrag(int x) {
        if(this.mode == 0) {
            return true;
        } else {
            // While busy, a drag is honoured only near the end column of a selected range, or the
            // column just after it; otherwise it returns false.
            boolean en = true;
            if(this.sheet.isBusy()) {
                en = false;
                Vector doors = this.sheet.getSelectedDoors();
                if(this.filterActive && doors != null) {
                    int column = this.sheet.findRowIndexAt(this.section, x, true);

                    for(int i = doors.size() - 1; i >= 0; --i) {
                        CellRange range = (CellRange)doors.get(i);
                        if(range.getEndColumn() + 1 == column || range.getEndColumn() == column) {
                            en = true;
                            break;
                        }
                    }
                }
            }

            if(!en) {
                return false;
            } else {
                if(this.mode == 2 || this.mode == 3) {
                    this.resizing = true;
                    AttributeTable attrs = this.sheet.getViewState();
                    // When revealing a hidden column that is scrolled out to the left, the pane is
                    // scrolled so that column becomes its first.
                    if(this.mode == 3 && attrs.getLeftColumn(this.section) > this.selectedIndex && this.selectedIndex >= 0) {
                        attrs.setFirstColumn(this.section, this.selectedIndex);
                    }

                    // The pane's left edge minus one is the furthest left the dragged edge may go.
                    int leftLimit = this.section == 0?this.bounds.x:this.getFrozenEdge();
                    --leftLimit;
                    int startWidth = this.sheet.getRowHeightPixels(this.selectedIndex);
                    // New width equals current width plus pointer travel: a 64-pixel column
                    // pressed at 500 and dragged to 520 gives offsetX 84, and the edge is drawn at
                    // dragAnchor plus 84.
                    this.offsetX = startWidth + (x - this.dragStartX);
                    int edgeX = this.dragAnchor + this.offsetX;
                    // An edge at or beyond the sheet's sides restores the start width and cancels
                    // resizing, so release commits nothing for that drag.
                    if(edgeX > 0 && edgeX < this.sheet.getWidth()) {
                        // An edge left of the pane start is pinned there; an edge past the
                        // header's right side is pinned to that side while the pointer is still
                        // inside the sheet.
                        if(edgeX > 0 && edgeX <= leftLimit) {
                            edgeX = leftLimit;
                            this.offsetX = leftLimit - this.dragAnchor;
                        } else if(edgeX >= this.bounds.x + this.bounds.width && x < this.sheet.getWidth()) {
                            edgeX = this.bounds.x + this.bounds.width;
                            this.offsetX = edgeX - this.dragAnchor;
                        }
                    } else {
                        this.offsetX = startWidth;
                        this.resizing = false;
                    }

                    // Collapse preview: if the edge is pinned at the pane start, the nearest
                    // column left of the pane start with non-zero width becomes pendingIndex, or
                    // -1 if none. Otherwise the column under the edge is shrunk so its right edge
                    // meets the pointer.
                    if(this.offsetX <= 0 && this.resizing) {
                        if(edgeX == leftLimit) {
                            this.pendingIndex = this.sheet.findRowIndexAt(this.section, leftLimit + 1, true);

                            do {
                                if(--this.pendingIndex < 0) {
                                    break;
                                }

                                this.pendingWidth = this.sheet.getRowHeightPixels(this.pendingIndex);
                            } while(this.pendingWidth == 0);
                        } else {
                            this.pendingIndex = this.sheet.findRowIndexAt(this.section, edgeX, true);
                            int columnX = this.sheet.computeRowScreenY(this.section, this.pendingIndex, true);
                            // An edge at 350 inside a column starting at 321 gives pendingWidth
                            // 350 minus 320, which is 30.
                            this.pendingWidth = edgeX - (columnX - 1);
                        }
                    } else {
                        this.pendingIndex = -2;
                        // Positive widths are capped at maxWidth, and pendingIndex is reset to -2
                        // so no collapse is shown.
                        if(this.maxWidth > 0 && this.maxWidth < this.offsetX) {
                            this.offsetX = this.maxWidth;
                        }
                    }

                    if(!this.sheet.isBusy()) {
                        int width = this.offsetX > 0?this.offsetX:0;
                        // The tooltip shows the width at zoom 1, rounded: 84 pixels at zoom 1.5
                        // gives 56.
                        int pixels = (int)(width / this.scale + 0.5);
                        ToolTip.startTip(this.sheet, this.buildWidthTip(pixels), -2, this.dragAnchor, - ToolTip.TOOL_TIP.getHeight());
                    }

                    // drawMoveGuides erases the line at lastX and draws the one at offsetX, so
                    // lastX may only be updated after it.
                    this.drawMoveGuides();
                    this.lastX = this.offsetX;
                }

                if((this.mode == 1 || this.mode == 4) && !this.sheet.isBusy()) {
                    AttributeTable viewState = this.sheet.getViewState();
                    int splitFlags = viewState.getSplitFlags();
                    int startSection = this.section;
                    int targetSection = startSection;
                    int column = -1;
                    boolean crossPane = false;
                    // With a frozen split (bit 8), entering the right pane sets sheet flag 64 and
                    // may jump to the frozen column. In the right pane, pointer positions left of
                    // the frozen column are clamped to it.
                    if((splitFlags & 8) != 0) {
                        int frozenColumn = viewState.getFrozenColumn();
                        int splitX = this.sheet.getSplitX();
                        if(startSection == 0) {
                            if(x >= splitX) {
                                targetSection = 1;
                                if((this.sheet.getFlags() & 64) == 0) {
                                    this.sheet.setFlags(64);
                                    if(this.sheet.getRowPadding(targetSection) != frozenColumn) {
                                        column = frozenColumn;
                                    }
                                }
                            } else if((this.sheet.getFlags() & 64) != 0 && this.sheet.getRowPadding(1) != frozenColumn) {
                                targetSection = 1;
                                column = this.sheet.findRowIndexAt(targetSection, x, true);
                                if(column < frozenColumn) {
                                    column = frozenColumn;
                                }
                            }
                        } else if(x < splitX && this.sheet.getRowPadding(startSection) != frozenColumn) {
                            column = this.sheet.findRowIndexAt(startSection, x, true);
                            if(column < frozenColumn) {
                                column = frozenColumn;
                            }
                        }
                    } else if((splitFlags & 2) != 0 && (this.section == 0 && x > this.getFrozenEdge() || this.section == 1 && x < this.sheet.getSplitX())) {
                        crossPane = true;
                    }

                    if(column >= 0) {
                        crossPane = true;
                    } else {
                        int firstSection = 0;
                        // A pointer left of the header while the first pane shows its first column
                        // selects column 0.
                        if(x <= this.bounds.x && this.sheet.computeRowScreenY(firstSection, this.sheet.getRowPadding(firstSection), false) == 0) {
                            column = 0;
                        } else {
                            column = this.sheet.findRowIndexAt(targetSection, x, true);
                        }
                    }

                    boolean objectSelected = this.sheet.getAppContext().isUpdateSuspended();
                    this.sheet.getAppContext().setUpdateSuspended(false);
                    // Crossing panes or leaving the header moves the active cell, so the view
                    // follows the drag.
                    if(crossPane || x < this.bounds.x || x > this.bounds.x + this.bounds.width) {
                        this.sheet.setActiveCell(targetSection, this.sheet.getRowPixels(0), column);
                    }

                    // Staying on the same column changes nothing, apart from restoring the update
                    // suspension.
                    if(column == this.selectedIndex) {
                        this.sheet.getAppContext().setUpdateSuspended(objectSelected);
                        return true;
                    }

                    this.selectedIndex = column;
                    // Outside formula input the drag extends the selection, or the deselection
                    // when pendingDrag is set; in formula input it extends the reference and shows
                    // it, unless header flag bit 256 is set.
                    if(!this.sheet.getAppContext().isFormulaInput()) {
                        if(this.pendingDrag) {
                            this.sheet.getSelectionHandler().extendDeselect(this.selectedIndex, false);
                        } else {
                            this.sheet.getSelectionHandler().extendRowOrColumn(this.selectedIndex, 1, true);
                        }
                    } else if((this.sheet.getHeaderFlags() & 256) == 0) {
                        this.sheet.getInputHandler().extendLine(this.selectedIndex, false, false);
                        this.sheet.getAppContext().showReference(this.sheet, SheetUtil.getPaneIndex(this.sheet, false, x, this.sheet.getAnchorRow()), 0, this.selectedIndex);
                    }

                    this.sheet.getAppContext().setUpdateSuspended(objectSelected);
                    // Only selection mode autoscrolls; scroll flag 2 is passed once the column
                    // reaches the visible end column.
                    if(this.mode == 1) {
                        byte scrollFlags = 0;
                        if(this.selectedIndex >= this.sheet.getSelectionHandler().getVisibleEndColumn()) {
                            scrollFlags = 2;
                        }

                        this.sheet.getSelectionHandler().autoScroll(this.section, scrollFlags);
                    }
                }

                // In a mirrored sheet the header's repaint area is reflected across the sheet
                // width.
                int repaintX = this.bounds.x;
                if(this.sheet.isMirrored()) {
                    repaintX = this.sheet.getWidth() - repaintX - this.bounds.width;
                }

                this.sheet.repaint(repaintX, this.bounds.y, this.bounds.width, this.bounds.height);
                return true;
            }
        }
    }

    /**
     * Ignores releases while button 1 is still reported down. A busy resize that was left in
     * selection mode is finished as a resize.
     */
    private boolean onMouseRelease(MouseEvent e) {
        if((e.getModifiersEx() & 1024) != 0) {
            return true;
        } else {
            app.sheet.edit.SheetUtil.mouseButton1Down = false;
            if(this.sheet.isBusy() && this.resizing && this.mode == 1) {
                this.mode = 2;
            }

            // Ends a selection drag: the final column is applied to the selection or the formula
            // reference, a pending deselect is applied and cleared, and listeners are told the
            // selection changed.
            if(this.mode == 1) {
                boolean dragging = this.sheet.getSelectionHandler().isDragging();
                this.sheet.getSelectionHandler().setDragging(false);
                boolean formulaInput = this.sheet.getAppContext().isFormulaInput();
                if(dragging && !formulaInput) {
                    this.sheet.getSelectionHandler().extendRowOrColumn(this.selectedIndex, 1, true);
                    this.sheet.getSelectionHandler().setSelecting(false);
                } else if(dragging && formulaInput) {
                    this.sheet.getInputHandler().extendLine(this.selectedIndex, false, false);
                    this.sheet.getSelectionHandler().setReferencing(false);
                }

                if(this.pendingDrag) {
                    this.pendingDrag = false;
                    this.sheet.getSelectionHandler().applyDeselect();
                    this.sheet.getSelectionHandler().clearDeselect();
                } else {
                    this.sheet.getSelectionHandler().finishSelection();
                }

                this.sheet.getSelectionHandler().fireSelectionChanged();
            } else {
                int mergedStart;
                if(this.mode == 4) {
                    this.sheet.getSelectionHandler().finishSelection();
                    ClipItemFactory.applyFormatPainter(this.model);
                } else if(this.mode == 2 || this.mode == 3) {
                    this.sheet.getInputHandler().setEnabled(true);
                    ToolTip.startTip(null, null);
                    this.eraseGuides();
                    this.enabled = true;
                    if(this.resizing) {
                        CompoundEdit edit = new CompoundEdit();
                        SheetModel2 editTarget = this.sheet.getEditTarget();
                        mergedStart = this.findMergedStart(editTarget, this.selectedIndex);
                        CellRange[] ranges;
                        int lastRow;
                        // The edge column lies in a whole-column selection, so every active range
                        // changes: a collapse applies applyToSelected with true, and a positive
                        // width applies it with false, then the scale, and passes the width to
                        // postUpdate.
                        if(mergedStart >= 0) {
                            ranges = this.model.getActiveSheetRanges();
                            if(this.offsetX <= 0) {
                                this.model.applyToSelected(ranges, true, edit);
                            } else {
                                this.model.applyToSelected(ranges, false, edit);
                                this.model.applyScale(ranges, this.offsetX, true, edit);
                                this.model.postUpdate(this, this.offsetX);
                            }
                        } else {
                            // A single column: a collapse covers pendingIndex plus one through
                            // selectedIndex, so pendingIndex 2 and selectedIndex 5 cover columns 3
                            // to 5, and column 2 gets pendingWidth. With pendingIndex -1 the run
                            // starts at column 0 and no column is shrunk.
                            lastRow = 1048575;
                            if(this.offsetX <= 0) {
                                ranges = new CellRange[]{new CellRange(0, this.pendingIndex + 1, lastRow, this.selectedIndex)};
                                this.model.applyToSelected(ranges, true, edit);
                                if(this.pendingIndex >= 0) {
                                    CellRange[] pendingRanges = new CellRange[]{new CellRange(0, this.pendingIndex, lastRow, this.pendingIndex)};
                                    this.model.setColumnWidth(pendingRanges, this.pendingWidth, true, edit);
                                }
                            } else {
                                // A positive width on a hidden column first goes through
                                // applyToSelected with false before the new scale is applied.
                                ranges = new CellRange[]{new CellRange(0, this.selectedIndex, lastRow, this.selectedIndex)};
                                if(editTarget.isColumnHidden(this.selectedIndex)) {
                                    this.model.applyToSelected(ranges, false, edit);
                                }

                                this.model.applyScale(ranges, this.offsetX, true, edit);
                            }
                        }

                        // The compound edit is closed and recorded under the column-width label,
                        // the preview state is reset so painting uses real widths again, and chart
                        // views are refreshed.
                        edit.end();
                        SheetFormulaUtil.applyToSheet(edit, this.model, "设置列宽");
                        this.pendingIndex = -2;
                        this.resizing = false;
                        ChartAccess.updateChartView(this.view, false, true, 0, true);
                    }

                    this.sheet.setSelectionIndex(-1);
                    this.sheet.updateHoverState();
                }

                return true;
            }

            return true;
        }
    }

    /**
     * True when any active filter range contains row 0 of the given column; a missing filter list
     * gives false.
     */
    private boolean hasFilterMatch(int colIndex) {
        Vector filters = this.model.getFilterRanges();
        if(filters != null) {
            for(int i = filters.size() - 1; i >= 0; --i) {
                CellRange r = (CellRange)filters.get(i);
                if(r.isActive() && r.contains(0, colIndex)) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Setting a mode first clears sheet flag 64 (-65 is every bit except 64), then picks the
     * cursor; a resize keeps the current cursor while the sheet is busy.
     */
    private void setMode(int modeIndex) {
        this.sheet.setFlags(-65);
        this.mode = modeIndex;
        switch(this.mode) {
            case 0:
                this.sheet.setCursor((Cursor)null);
                break;
            case 1:
                this.sheet.setCursor(this.getDefaultCursor());
                break;
            case 2:
                if(!this.sheet.isBusy()) {
                    this.sheet.setCursor(this.getResizeCursor());
                }
                break;
            case 3:
                this.sheet.setCursor(this.getShowHideCursor());
                break;
            case 4:
                this.sheet.setCursor(SheetUtil.formatBrushCursor);
        }

    }

    /**
     * Returns the smallest start column among the selection ranges that contain colIndex, but only
     * when every range spans all rows 0 to 1048575; otherwise, or with no selection, -1. With
     * ranges over columns 2 to 4 and 3 to 6, colIndex 3 gives 2.
     */
    private int findMergedStart(SheetModel2 editTarget, int colIndex) {
        Vector ranges = editTarget.getSelectionList();
        if(ranges != null && ranges.size() != 0) {
            int start = -1;
            int lastRow = 1048575;
            int size = ranges.size();

            for(int i = 0; i < size; ++i) {
                CellRange range = (CellRange)ranges.get(i);
                if(range.getStartRow() != 0 || range.getEndRow() != lastRow) {
                    return -1;
                }

                if(colIndex >= range.getStartColumn() && colIndex <= range.getEndColumn()) {
                    start = start < range.getStartColumn() && start >= 0?start:range.getStartColumn();
                }
            }

            return start;
        } else {
            return -1;
        }
    }

    /**
     * Returns the column whose right edge is at x, or -1. Near a column's left edge it returns the
     * previous column, near its right edge the column itself. Next to a hidden run, the outer 2
     * pixels give the nearest visible column before it and the rest give the hidden column for
     * revealing.
     */
    private int resolveHitTarget(int section, int x, int originalIndex, int screenY) {
        if(originalIndex == -1) {
            return originalIndex;
        } else {
            // While busy with an active filter, every selected range must span all rows and end at
            // or just before this column, or no edge is hit.
            if(this.sheet.isBusy()) {
                Vector doors = this.sheet.getSelectedDoors();
                if(this.filterActive && doors != null) {
                    int size = doors.size();

                    for(int i = 0; i < size; ++i) {
                        CellRange r = (CellRange)doors.get(i);
                        if(r.getEndColumn() != originalIndex && r.getEndColumn() + 1 != originalIndex) {
                            return -1;
                        }

                        if(r.getStartRow() != 0 || r.getEndRow() != 1048575) {
                            return -1;
                        }
                    }
                }
            }

            int width = this.sheet.getRowHeightPixels(originalIndex);
            // Narrow columns get a narrower grab zone: with margin 6 and DPIAdjust(1) of 1, widths
            // above 14 use 6, while a 12-pixel column uses 12/3 = 4.
            int margin = width > (this.margin + UIConstants.DPIAdjust(1)) * 2?this.margin:width / 3;
            if(x >= screenY && x <= screenY + margin) {
                if(this.sheet.getEditTarget().isColumnHidden(originalIndex - 1)) {
                    if(x <= screenY + UIConstants.DPIAdjust(2)) {
                        int hidden;
                        for(hidden = originalIndex - 1; hidden >= 0 && this.sheet.getEditTarget().isColumnHidden(hidden); --hidden) {
                            ;
                        }

                        return hidden;
                    } else {
                        return originalIndex - 1;
                    }
                } else {
                    // The left edge of the pane has no column before it in view, so it yields no
                    // hit.
                    return screenY == (section == 0?this.bounds.x:this.getFrozenEdge())?-1:originalIndex - 1;
                }
            } else {
                return x <= screenY + width && x >= screenY + width - margin?originalIndex:-1;
            }
        }
    }

    public void setFilterActive(boolean filterActive) {
        this.filterActive = filterActive;
    }

    public int getHeightPx() {
        return this.computeHeight(this.sheet.getZoom());
    }

    /**
     * Rebuilds font and scale when the zoom differs, then scales the model's header height with
     * the clamped scale, so zoom 0.1 gives a quarter of the header height.
     */
    public int computeHeight(float scale) {
        if(this.fontMetrics == null || scale != this.scale) {
            this.refreshFont();
        }

        return (int)(this.model.getHeaderHeight() * this.scale + 0.5);
    }

    /**
     * Pane 1 starts at the frozen edge; with no split the edge is 0 and everything is pane 0.
     */
    private int sectionOf(int x) {
        int edge = this.getFrozenEdge();
        return edge > 0 && x >= edge?1:0;
    }

    /**
     * During a resize reports preview widths: pendingWidth for the column being shrunk, 0 for the
     * columns being collapsed after it up to the dragged one, and offsetX for the dragged column
     * when positive. All other columns use the sheet's value.
     */
    private int columnWidth(int colIndex) {
        if(this.resizing) {
            if(colIndex == this.pendingIndex) {
                return this.pendingWidth;
            }

            if(this.pendingIndex != -2 && colIndex > this.pendingIndex && colIndex <= this.selectedIndex) {
                return 0;
            }

            if(colIndex == this.selectedIndex && this.offsetX > 0) {
                return this.offsetX;
            }
        }

        return this.sheet.getRowHeightPixels(colIndex);
    }

    /**
     * Clamps the zoom to 0.25, derives the header font from the default cell style or a fallback,
     * and caches its metrics and the zoomed width cap; computeHeight calls it whenever the zoom
     * changes.
     */
    public void refreshFont() {
        this.scale = this.sheet.getZoom();
        if(this.scale < 0.25F) {
            this.scale = 0.25F;
        }

        CellStyle2 cellStyle = this.model.getDefaultStyle();
        if(cellStyle != null) {
            this.font = cellStyle.font;
        } else {
            this.font = DoorsConfig.italicFont;
        }

        if(this.scale != 1.0F) {
            this.font = SheetUtils.deriveFont(this.font, this.scale);
        }

        this.fontMetrics = SheetUtils.getFontMetrics(this.font);
        this.maxWidth = (int)(this.baseWidth * this.scale + 0.5);
    }

    /**
     * Applies the mirror transform if needed, then paints one pane or two around the split and
     * divider; the finally block restores the transform even on early returns.
     */
    public void paint(Graphics g, Rectangle clipBounds) {
        boolean mirrored = this.sheet.isMirrored();
        Graphics2D graphics = (Graphics2D)g;
        AffineTransform oldTransform = graphics.getTransform();
        if(mirrored) {
            graphics.transform(this.sheet.getMirrorTransform());
            clipBounds = graphics.getClipBounds();
        }

        try {
            if(!clipBounds.intersects(this.bounds)) {
                return;
            }

            AttributeTable viewState = this.sheet.getViewState();
            ShapeAnchor mainAnchor = (ShapeAnchor)viewState.getPane(0);
            ShapeAnchor frozenAnchor = (ShapeAnchor)viewState.getPane(1);
            if(frozenAnchor == null) {
                this.frozenEdge = -1;
                this.paintRange(g, clipBounds, mainAnchor, this.bounds.x, this.bounds.width);
                return;
            }

            int splitFlags = viewState.getSplitFlags();
            int splitWidth = 0;
            if((splitFlags & 2) != 0) {
                splitWidth = HandleMetrics.splitWidth;
            }

            int totalHeight = this.sheet.getSplitX();
            if((splitFlags & 8) != 0) {
                this.frozenEdge = this.sheet.findRowIndexAt(0, totalHeight - 1, true);
            } else {
                this.frozenEdge = -1;
            }

            int secondStart = totalHeight + splitWidth;
            // With no split width, the second pane's anchor is painted across the header on its
            // own.
            if(totalHeight <= 0) {
                this.paintRange(g, clipBounds, frozenAnchor, this.bounds.x, this.bounds.x + this.bounds.width);
            } else {
                // The first pane runs from the header's left to the split line, the second from
                // after the divider to the header's right edge.
                this.paintRange(g, clipBounds, mainAnchor, this.bounds.x, totalHeight - this.bounds.x);
                this.paintRange(g, clipBounds, frozenAnchor, secondStart, this.bounds.x + this.bounds.width - secondStart);
            }
        } finally {
            if(mirrored) {
                graphics.setTransform(oldTransform);
            }

        }

    }

    /**
     * Fills the visible part of the range with the header background, clips painting to the range,
     * paints the columns from the pane's first column, then restores the caller's clip.
     */
    private void paintRange(Graphics g, Rectangle clip, ShapeAnchor anchor, int xStart, int width) {
        if(anchor != null && clip.intersects((double)xStart, (double)this.bounds.y, (double)width, (double)this.bounds.height)) {
            Rectangle via = clip.intersection(new Rectangle(xStart, this.bounds.y, width, this.bounds.height));
            via.y = this.bounds.y;
            via.height = this.bounds.height;
            g.setColor(this.view.ribbonStyle? PaintGraphics.headBack : UIConstants.OBJECT_BACKCOLOR);
            g.fillRect(via.x, via.y, via.width, via.height);
            g.clipRect(xStart, this.bounds.y, width, this.bounds.height);
            Rectangle clipBounds = g.getClipBounds();
            this.paintCells(g, anchor.getStartColumn(), xStart, clipBounds.x, clipBounds.width);
            g.setClip(clip);
        }

    }

    /**
     * Skips columns ending before the clip, paints each column ending within it, then the one
     * crossing its right end; zero-width columns are not drawn. With 64-pixel columns from x 40
     * and a clip starting at 150, the column from 40 to 104 is skipped and painting starts at the
     * one from 104.
     */
    private void paintCells(Graphics g, int viewIndex, int xOffset, int xStart, int clipWidth) {
        int section = this.sectionOf(xOffset);
        int startX = xOffset - this.sheet.getScrollOffset(section);
        int startX2 = startX;
        int index = viewIndex;
        int colWidth = this.columnWidth(viewIndex);
        int colIndex = viewIndex;
        while(startX2 + colWidth < xStart && colIndex < 16383) {
            startX2 += colWidth;
            ++colIndex;
            colWidth = this.columnWidth(colIndex);
        }

        SheetModel2 editTarget = this.sheet.getEditTarget();
        xStart += clipWidth;
        while(startX2 + colWidth <= xStart && colIndex < 16383) {
            if(colWidth > 0) {
                this.paintCell(g, editTarget, startX2, this.bounds.y, colWidth, this.bounds.height, colIndex);
            }

            startX2 += colWidth;
            ++colIndex;
            colWidth = this.columnWidth(colIndex);
        }

        if(colWidth > 0) {
            this.paintCell(g, editTarget, startX2, this.bounds.y, colWidth, this.bounds.height, colIndex);
            startX2 += colWidth;
        }

        // Past the last column the rest of the strip is filled with the plain background.
        if(colIndex == 16383) {
            g.setColor(this.view.ribbonStyle?Color.white:UIConstants.APP_BACKCOLOR);
            g.fillRect(startX2, this.bounds.y, xStart - startX2, this.bounds.height);
        }

        // While busy with an active filter, a marker image is drawn centred on the right edge of
        // each range spanning all rows, found by summing widths from the pane's first column.
        if(this.sheet.isBusy()) {
            Vector doors = this.sheet.getSelectedDoors();
            if(this.filterActive && doors != null) {
                int offset = 0;
                int size = doors.size();

                for(int i = 0; i < size; ++i) {
                    CellRange r = (CellRange)doors.get(i);
                    if(r.getStartRow() == 0 && r.getEndRow() == 1048575) {
                        offset = 0;

                        for(int col = index; col <= r.getEndColumn(); ++col) {
                            offset += this.columnWidth(col);
                        }

                        g.drawImage(SheetUtil.getGridImage(), startX + offset - 12, this.bounds.y - 3, 24, 26, null);
                    }
                }

            }
        }
    }

    /**
     * Length of the guide lines: the visible height of the active sheet.
     */
    private int getTextHeight() {
        return this.sheet.getEditTarget().getVisibleHeight(this.sheet.getActiveSheet());
    }

    /**
     * Split line x, plus the divider width when split flag 2 is set.
     */
    private int getFrozenEdge() {
        int total = this.sheet.getSplitX();
        if((this.sheet.getViewState().getSplitFlags() & 2) != 0) {
            total += HandleMetrics.splitWidth;
        }

        return total;
    }

    /**
     * XOR with white makes a second identical draw erase the first. In resize mode the original
     * edge is drawn too, unless it coincides with a pane's start; the moving edge is always drawn.
     */
    private void drawResizeGuide() {
        Graphics2D graphics = (Graphics2D)this.sheet.getGraphics();
        if(this.sheet.isMirrored()) {
            graphics.transform(this.sheet.getMirrorTransform());
        }

        int top = this.sheet.getColumnHeaderHeight();
        int text = this.getTextHeight();
        graphics.setXORMode(Color.white);
        graphics.setStroke(this.dashStroke);
        if(this.mode == 2 && this.dragAnchor != this.getFrozenEdge() - 1 && this.dragAnchor != this.bounds.x - 1) {
            graphics.drawLine(this.dragAnchor, top, this.dragAnchor, top + text);
        }

        graphics.drawLine(this.dragAnchor + this.offsetX, top, this.dragAnchor + this.offsetX, top + text);
        graphics.dispose();
    }

    /**
     * The first line erases the guide at its previous width and the second draws it at the new
     * one.
     */
    private void drawMoveGuides() {
        int text = this.getTextHeight();
        int top = this.sheet.getColumnHeaderHeight();
        Graphics2D graphics = (Graphics2D)this.sheet.getGraphics();
        if(this.sheet.isMirrored()) {
            graphics.transform(this.sheet.getMirrorTransform());
        }

        graphics.setXORMode(Color.white);
        graphics.setStroke(this.dashStroke);
        graphics.drawLine(this.dragAnchor + this.lastX, top, this.dragAnchor + this.lastX, top + text);
        graphics.drawLine(this.dragAnchor + this.offsetX, top, this.dragAnchor + this.offsetX, top + text);
        graphics.dispose();
    }

    /**
     * Draws the same lines as drawResizeGuide again so XOR removes them; this relies on mode being
     * the one that was set at the press.
     */
    private void eraseGuides() {
        Graphics2D graphics = (Graphics2D)this.sheet.getGraphics();
        if(this.sheet.isMirrored()) {
            graphics.transform(this.sheet.getMirrorTransform());
        }

        int top = this.sheet.getColumnHeaderHeight();
        int text = this.getTextHeight();
        graphics.setXORMode(Color.white);
        graphics.setStroke(this.dashStroke);
        graphics.drawLine(this.dragAnchor + this.lastX, top, this.dragAnchor + this.lastX, top + text);
        if(this.mode == 2 && this.dragAnchor != this.getFrozenEdge() - 1 && this.dragAnchor != this.bounds.x - 1) {
            graphics.drawLine(this.dragAnchor, top, this.dragAnchor, top + text);
        }

        graphics.dispose();
    }

    // 0 not selected, 1 partly selected, 2 whole column, 3 whole sheet
    private byte cellType(int index) {
        if(this.sheet.getAppContext().isReferenceMode() && this.sheet.getEditingSheet() != null && this.sheet.getEditTarget().getIndex() != this.sheet.getEditingSheet().getIndex()) {
            return 0;
        } else {
            byte selBorderIndex = 0;
            if((this.sheet.getSelectionHandler().getStateFlags() & 32) != 0) {
                return selBorderIndex;
            } else {
                Vector doors = this.sheet.getSelectedDoors();
                if(this.filterActive && doors != null) {
                    int size = doors.size();

                    for(int i = 0; i < size; ++i) {
                        CellRange r = (CellRange)doors.get(i);
                        if(index >= r.getStartColumn() && index <= r.getEndColumn()) {
                            selBorderIndex = 1;
                            if(r.getStartRow() == 0 && r.getEndRow() == 1048575 && r.getStartColumn() == 0 && r.getEndColumn() == 16383) {
                                selBorderIndex = 3;
                                break;
                            }

                            if(r.getStartRow() == 0 && r.getEndRow() == 1048575) {
                                selBorderIndex = 2;
                                break;
                            }
                        }
                    }
                }
            }

            return selBorderIndex;
        }
    }

    /**
     * Clips slightly wider than the column, picks background and text colours from the selection
     * type, draws the label centred in a horizontally flipped frame when mirrored, and draws the
     * borders. A side line moves inward when the neighbour is hidden, or is being collapsed during
     * a resize.
     */
    private void paintCell(Graphics g, SheetModel2 editTarget, int x, int y, int width, int height, int colIndex) {
        boolean mirrored = this.sheet.isMirrored();
        byte cellType = this.cellType(colIndex);
        String text = this.cellText(colIndex);
        if(editTarget.isTableMode()) {
            text = this.cellTextOverride(editTarget, colIndex, text);
        }

        Color foreground = editTarget.getHeaderColor(colIndex);
        Object value = null;
        boolean ribbon = this.view.ribbonStyle;
        if(foreground == null) {
            foreground = ribbon?PaintGraphics.headFore:UIConstants.MENU_FONTCOLOR;
        }

        if(foreground == UIConstants.MENU_FONTCOLOR && ribbon) {
            foreground = PaintGraphics.headFore;
        }

        if(editTarget.isTableMode()) {
            foreground = ribbon?PaintGraphics.headFore:UIConstants.MENU_FONTCOLOR;
        }

        int fillX = x;
        if(mirrored) {
            --fillX;
        }

        Shape oldClip = g.getClip();
        g.clipRect(fillX - 3, y, width + 4, height);
        Color borderColor;
        if(cellType == 1) {
            Color background = ribbon? RUIConstants.SS_HEAD_NOR_BACKGROUND :UIConstants.MENU_SELECTED_BACKCOLOR;
            borderColor = ribbon? RUIConstants.SS_HEAD_BORDER_NOR_COLOR :Color.gray;
            if(background.getAlpha() != 255) {
                g.setColor(UIConstants.OBJECT_BACKCOLOR);
                g.fillRect(fillX, y, width - 1, height);
            }

            g.setColor(background);
            g.fillRect(fillX, y, width - 1, height);
            if(ribbon) {
                foreground = RUIConstants.SS_HEAD_CELLSELECT_FONT_COLOR;
            }
        } else if(cellType != 2 && cellType != 3) {
            borderColor = ribbon? RUIConstants.SS_HEAD_BORDER_NOR_COLOR :Color.gray;
        } else {
            Color background = ribbon? RUIConstants.SS_HEAD_SELECT_BACK_COLOR :UIConstants.HEADER_SELECTED_COLOR;
            if(foreground != UIConstants.HEADER_SELECTED_COLOR) {
                // Outside ribbon style, a fully selected column inverts the text colour: black
                // becomes 255, 255, 255.
                foreground = ribbon? RUIConstants.SS_HEAD_CELLSELECT_FONT_COLOR :ColorUtil.getColor(255 - foreground.getRed(), 255 - foreground.getGreen(), 255 - foreground.getBlue());
            } else {
                foreground = ribbon?PaintGraphics.tabScheme:UIConstants.MENU_FONTCOLOR;
            }

            borderColor = ribbon? RUIConstants.SS_HEAD_BORDER_NOR_COLOR :Color.white;
            if(background.getAlpha() != 255) {
                g.setColor(UIConstants.OBJECT_BACKCOLOR);
                g.fillRect(fillX, y, width, height);
            }

            g.setColor(background);
            g.fillRect(fillX, y, width - 1, height);
        }

        // Columns with tracked changes in table mode get the tracking colour regardless of
        // selection.
        if(editTarget.getBinder().isTableMode() && TrackChanges.columnHasChange(editTarget, colIndex)) {
            foreground = TrackChanges.trackColor;
        }

        g.setColor(foreground);
        Graphics2D graphics = (Graphics2D)g;
        AffineTransform oldTransform = graphics.getTransform();
        if(mirrored) {
            AffineTransform flip = AffineTransform.getTranslateInstance((double)(x + width), (double)y);
            flip.scale(-1.0D, 1.0D);
            graphics.transform(flip);
        } else {
            graphics.translate(x, y);
        }

        int textWidth = this.fontMetrics.stringWidth(text);
        int textX = 0;
        // Text that fits is centred: a 20-pixel label in a 64-pixel column starts at 22; wider
        // text starts at 0.
        int textY = height - this.fontMetrics.getHeight() + 1;
        if(textWidth < width) {
            textX = (width - textWidth) / 2;
        }

        EBeanUtilities.paintText(g, text, textX, textY, this.font, 512);
        graphics.setTransform(oldTransform);
        g.setColor(borderColor);
        if(!ribbon) {
            g.drawLine(x, y, x + width - 1, y);
        }

        boolean hiddenBefore;
        if(this.resizing && colIndex - 1 == this.selectedIndex) {
            hiddenBefore = this.pendingIndex != -2;
        } else {
            hiddenBefore = colIndex > 0 ? editTarget.isColumnHidden(colIndex - 1) : false;
        }

        if(hiddenBefore) {
            g.drawLine(x + 1, y, x + 1, y + height - 1);
        } else {
            g.drawLine(x - 1, y, x - 1, y + height - 1);
        }

        boolean hiddenAfter;
        if(this.resizing && colIndex + 1 == this.selectedIndex) {
            hiddenAfter = this.pendingIndex != -2;
        } else {
            hiddenAfter = colIndex < 16383 ? editTarget.isColumnHidden(colIndex + 1) : false;
        }

        if(hiddenAfter) {
            g.drawLine(x + width - 3, y, x + width - 3, y + height - 1);
        } else {
            g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
        }

        g.drawLine(x, y + height - 1, x, y + height - 1);
        g.drawLine(x + width - 2, y + height - 1, x + width - 1, y + height - 1);
        // In ribbon style a selected column gets a two-pixel accent line along its bottom;
        // otherwise a single bottom line is drawn.
        if(cellType != 0 && ribbon) {
            g.setColor(UIConstants.C2019_SELECTED);
            int lineStart = x - (hiddenBefore?-1:1);
            int lineEnd = x + width - (hiddenAfter?3:2);
            g.drawLine(lineStart, y + height - 2, lineEnd, y + height - 2);
            g.drawLine(lineStart, y + height - 1, lineEnd, y + height - 1);
        } else {
            g.drawLine(x + 1, y + height - 1, x + width - 3, y + height - 1);
        }

        g.setClip(oldClip);
    }

    /**
     * Flushes the whole cache when number mode toggles. Number labels are 1-based, so index 0
     * reads 1; otherwise the model's column name is used.
     */
    private String cellText(int colIndex) {
        if(this.labelCache == null) {
            this.labelCache = new String[16384];
        }

        if(SheetFormulaUtil.isEnabled() != this.numberMode) {
            for(int i = 0; i < this.labelCache.length; ++i) {
                this.labelCache[i] = null;
            }

            this.numberMode = SheetFormulaUtil.isEnabled();
        }

        if(this.labelCache[colIndex] == null) {
            this.labelCache[colIndex] = this.numberMode?String.valueOf(colIndex + 1):this.model.getColumnName(colIndex);
        }

        return this.labelCache[colIndex];
    }

    /**
     * In table mode column 0 has a fixed label, and other columns use a string title from the
     * object pool when attribute 32693 holds an index.
     */
    private String cellTextOverride(SheetModel2 editTarget, int colIndex, String cellText) {
        if(editTarget.isTableMode()) {
            if(colIndex == 0) {
                return "MainID";
            }

            CellData data = editTarget.getCellData(-1, colIndex);
            if(data != null && data.getAttribute(32693) >= 0) {
                Object title = editTarget.getObjectPool().getObject(99, data.getAttribute(32693));
                if(title instanceof String) {
                    cellText = (String)title;
                }
            }
        }

        return cellText;
    }

    public int getMargin() {
        return this.margin;
    }

    /**
     * Drops the sheet, model, font, bounds and cache; any later paint or input would reach a null
     * sheet or model.
     */
    @Override
    public void dispose() {
        this.font = null;
        this.sheet = null;
        this.fontMetrics = null;
        this.model = null;
        this.bounds = null;
        if(this.labelCache != null) {
            for(int i = 0; i < this.labelCache.length; ++i) {
                this.labelCache[i] = null;
            }

            this.labelCache = null;
        }

    }

    /**
     * Expects an Integer width: the active sheet ranges get applyToSelected with false and then
     * the scale, with no compound edit.
     */
    @Override
    public void update(Object widthValue) {
        int colWidth = ((Integer)widthValue).intValue();
        CellRange[] ranges = this.model.getActiveSheetRanges();
        this.model.applyToSelected(ranges, false, (CompoundEdit)null);
        this.model.applyScale(ranges, colWidth, true, (CompoundEdit)null);
    }

    /**
     * Plain-cursor settings use the default cursor. The choice is stored statically, so whatever
     * is made first is used by every header afterwards.
     */
    private Cursor getShowHideCursor() {
        if(showHideCursor == null) {
            if(AppContext2.plainCursors) {
                showHideCursor = Cursor.getDefaultCursor();
            } else {
                showHideCursor = ImageLoader.getCursor(1049, SheetUtil.cursorOffset, "show hide column", 0);
            }
        }

        return showHideCursor;
    }

    private Cursor getResizeCursor() {
        if(resizeCursor == null) {
            if(AppContext2.plainCursors) {
                resizeCursor = Cursor.getDefaultCursor();
            } else {
                resizeCursor = ImageLoader.getCursor(1048, SheetUtil.cursorOffset, "chage column height", 0);
            }
        }

        return resizeCursor;
    }

    private Cursor getDefaultCursor() {
        if(defaultCursor == null) {
            if(AppContext2.plainCursors) {
                defaultCursor = Cursor.getDefaultCursor();
            } else {
                defaultCursor = ImageLoader.getCursor(3045, SheetUtil.cursorOffset, "default",0);
            }
        }

        return defaultCursor;
    }
}
