/*
 * Records a chart layout edit and exchanges it with the chart's stored attributes each time it is
 * undone or redone. The edit is either four bound values or just two coordinates, plus an optional
 * second set of four. Each constructor captures a mode number from the chart's getFillMode.
 * applyEdit uses that mode to choose which attribute group and index to use, reading the current
 * values before overwriting them so the next call can restore them. swapExtras does the same
 * exchange for one fixed group, and each call ends by flagging the document modified and marking
 * the chart dirty.
 */
package app.chart.edit;

import g.a9.view.DocumentPanel;
import sheet.edit.Command;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartHelper;
import game.commonkit.CommonKit;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SpreadsheetView;

/**
 * Undo action for changing chart bounds/position.
 */
public class ChartBoundsAction extends Command {
    /**
     * Chart whose document attributes are read and written; applyEdit does nothing at all when it
     * is null.
     */
    private ChartControl chartControl;
    /**
     * Mode value taken from getFillMode at construction; applyEdit passes it back to
     * setStrokeWidth and branches on it, so it fixes which attribute set this action edits for its
     * whole life.
     */
    private int actionType;
    /**
     * Packed value from getHandleSize, set only by the two-coordinate constructor with extras and
     * left at -1 otherwise; mode 18 splits it into high and low 16-bit halves to build an
     * attribute index.
     */
    private int cellPosition;
    /**
     * The four bounds hold the values to write on the next applyEdit; after each call they hold
     * what the chart had before it, and -1 marks a value that was never given.
     */
    private float left;
    private float top;
    private float right;
    private float bottom;
    /**
     * Second set of bounds exchanged by swapExtras with one fixed attribute group, following the
     * same write-then-keep-old rule as the main bounds.
     */
    private float extraLeft;
    private float extraTop;
    private float extraRight;
    private float extraBottom;
    /**
     * Enables swapExtras; the long constructors set it true whatever their boolean argument, and
     * every shorter constructor resets it to false afterwards, so only direct callers of the long
     * forms get the extra exchange.
     */
    private boolean hasExtra;

    /**
     * Four-bound form without extras; the delegated call fills the extras with -1.
     */
    public ChartBoundsAction(ChartControl chart, float left, float top, float right, float bottom) {
        this(chart, left, top, right, bottom, -1.0F, -1.0F, -1.0F, -1.0F, false);
        // Overrides the true value left by the delegated constructor.
        this.hasExtra = false;
    }

    /**
     * Passes its flag on, but the line below leaves hasExtra false regardless of that flag.
     */
    public ChartBoundsAction(ChartControl chart, float left, float top, float right, float bottom, boolean hasExtra) {
        this(chart, left, top, right, bottom, -1.0F, -1.0F, -1.0F, -1.0F, hasExtra);
        this.hasExtra = false;
    }

    /**
     * Full four-bound form; cellPosition stays -1 in this form.
     */
    public ChartBoundsAction(ChartControl chartControl, float left, float top, float right, float bottom,
                              float extraLeft, float extraTop, float extraRight, float extraBottom, boolean hasExtra) {
        // Every field is first set to -1 before the real values are assigned, so anything not
        // passed in reads as -1.
        this.actionType = -1;
        this.cellPosition = -1;
        this.left = -1.0F;
        this.top = -1.0F;
        this.right = -1.0F;
        this.bottom = -1.0F;
        this.extraLeft = -1.0F;
        this.extraTop = -1.0F;
        this.extraRight = -1.0F;
        this.extraBottom = -1.0F;
        this.chartControl = chartControl;
        // Captured once here; later mode changes on the chart do not change which attributes this
        // action edits.
        this.actionType = chartControl.getFillMode();
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.extraLeft = extraLeft;
        this.extraTop = extraTop;
        this.extraRight = extraRight;
        this.extraBottom = extraBottom;
        // Set true regardless of the argument; the delegating constructors put it back to false.
        this.hasExtra = true;
    }

    /**
     * Two-coordinate form without extras; right, bottom and all extras stay -1.
     */
    public ChartBoundsAction(ChartControl chart, float left, float top) {
        this(chart, left, top, -1.0F, -1.0F, -1.0F, -1.0F, false);
        this.hasExtra = false;
    }

    public ChartBoundsAction(ChartControl chart, float left, float top, boolean hasExtra) {
        this(chart, left, top, -1.0F, -1.0F, -1.0F, -1.0F, hasExtra);
        this.hasExtra = false;
    }

    /**
     * Two-coordinate form with extras; unlike the four-bound form it also captures getHandleSize
     * into cellPosition, which the mode 18 branch of applyEdit reads.
     */
    public ChartBoundsAction(ChartControl chartControl, float left, float top,
                             float extraLeft, float extraTop, float extraRight, float extraBottom, boolean hasExtra) {
        this.actionType = -1;
        this.cellPosition = -1;
        this.left = -1.0F;
        this.top = -1.0F;
        this.right = -1.0F;
        this.bottom = -1.0F;
        this.extraLeft = -1.0F;
        this.extraTop = -1.0F;
        this.extraRight = -1.0F;
        this.extraBottom = -1.0F;
        this.chartControl = chartControl;
        this.actionType = chartControl.getFillMode();
        this.cellPosition = chartControl.getHandleSize();
        this.left = left;
        this.top = top;
        this.extraLeft = extraLeft;
        this.extraTop = extraTop;
        this.extraRight = extraRight;
        this.extraBottom = extraBottom;
        this.hasExtra = true;
    }

    /**
     * Runs the exchange only when the base Command accepts the undo; otherwise the chart is left
     * untouched and false is returned.
     */
    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        } else {
            this.applyEdit();
            return true;
        }
    }

    /**
     * The exchange is its own inverse, so alternating undo and redo flips the chart between the
     * two recorded states.
     */
    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        } else {
            this.applyEdit();
            return true;
        }
    }

    // Writes the stored values into the chart and keeps the previous ones, so the same call serves undo and redo.
    private void applyEdit() {
        if (this.chartControl == null) {
            return;
        }

        // These stay -1 when actionType matches no branch below; the stored bounds then become -1
        // while nothing is written to the chart.
        float curLeft = -1.0F;
        float curTop = -1.0F;
        float curRight = -1.0F;
        float curBottom = -1.0F;
        // Passes the captured mode back to setStrokeWidth before any attribute is read or written.
        this.chartControl.setStrokeWidth(this.actionType);
        // Mode 18 handles only left and top and returns early, so it skips the shape reselection
        // and repaint done for the other modes; right and bottom are not touched.
        if (this.actionType == 18) {
            // Restores the captured packed value on the chart before it is used to build the
            // index.
            this.chartControl.setHandleSize(this.cellPosition);
            // Subtracts one from each 16-bit half and repacks them: a cellPosition of (3 << 16) +
            // 5 gives (2 << 16) + 4.
            int lastPos = (((this.cellPosition >> 16) - 1) << 16) + ((this.cellPosition & 0xFFFF) - 1);
            // Both current values are read before either is overwritten, so they can become the
            // stored values for the next call.
            curLeft = CommonKit.getIndexedFloatAttr(this.chartControl.document, this.chartControl.chartIndex, 327680, lastPos, 16226);
            curTop = CommonKit.getIndexedFloatAttr(this.chartControl.document, this.chartControl.chartIndex, 327680, lastPos, 16227);
            CommonKit.setObjectFloat(this.chartControl.document, this.chartControl.chartIndex, 327680, lastPos, 16226, this.left);
            CommonKit.setObjectFloat(this.chartControl.document, this.chartControl.chartIndex, 327680, lastPos, 16227, this.top);
            this.left = curLeft;
            this.top = curTop;
            if (this.hasExtra) {
                this.swapExtras();
            }

            // Flags the document modified and the chart dirty; this path requests no repaint.
            CommonKit.setModified(this.chartControl.document, this.chartControl.chartIndex, true);
            this.chartControl.markDirty();
            return;
        }

        // Modes 2 and 1 each use their own non-indexed attribute group; the later modes share one
        // indexed group and differ only in object index: 0, 1, 2, 5, 6 or 8.
        if (this.actionType == 2) {
            // All four reads come before any write, so the stored bounds become exactly what the
            // chart held before this call.
            curLeft = CommonKit.getFloatAttr(this.chartControl.document, this.chartControl.chartIndex, 458752, 16221);
            curTop = CommonKit.getFloatAttr(this.chartControl.document, this.chartControl.chartIndex, 458752, 16222);
            curRight = CommonKit.getFloatAttr(this.chartControl.document, this.chartControl.chartIndex, 458752, 16223);
            curBottom = CommonKit.getFloatAttr(this.chartControl.document, this.chartControl.chartIndex, 458752, 16224);
            CommonKit.setFloat(this.chartControl.document, this.chartControl.chartIndex, 458752, 16221, this.left);
            CommonKit.setFloat(this.chartControl.document, this.chartControl.chartIndex, 458752, 16222, this.top);
            CommonKit.setFloat(this.chartControl.document, this.chartControl.chartIndex, 458752, 16223, this.right);
            CommonKit.setFloat(this.chartControl.document, this.chartControl.chartIndex, 458752, 16224, this.bottom);
        } else if (this.actionType == 1) {
            curLeft = CommonKit.getFloatAttr(this.chartControl.document, this.chartControl.chartIndex, 262144, 16211);
            curTop = CommonKit.getFloatAttr(this.chartControl.document, this.chartControl.chartIndex, 262144, 16212);
            curRight = CommonKit.getFloatAttr(this.chartControl.document, this.chartControl.chartIndex, 262144, 16213);
            curBottom = CommonKit.getFloatAttr(this.chartControl.document, this.chartControl.chartIndex, 262144, 16214);
            CommonKit.setFloat(this.chartControl.document, this.chartControl.chartIndex, 262144, 16211, this.left);
            CommonKit.setFloat(this.chartControl.document, this.chartControl.chartIndex, 262144, 16212, this.top);
            CommonKit.setFloat(this.chartControl.document, this.chartControl.chartIndex, 262144, 16213, this.right);
            CommonKit.setFloat(this.chartControl.document, this.chartControl.chartIndex, 262144, 16214, this.bottom);
        } else if (this.actionType == 7) {
            // Indexed form with object index 0; the four attribute keys are the same for every
            // indexed mode.
            curLeft = CommonKit.getIndexedFloatAttr(this.chartControl.document, this.chartControl.chartIndex, 786432, 0, 16215);
            curTop = CommonKit.getIndexedFloatAttr(this.chartControl.document, this.chartControl.chartIndex, 786432, 0, 16216);
            curRight = CommonKit.getIndexedFloatAttr(this.chartControl.document, this.chartControl.chartIndex, 786432, 0, 16217);
            curBottom = CommonKit.getIndexedFloatAttr(this.chartControl.document, this.chartControl.chartIndex, 786432, 0, 16218);
            CommonKit.setObjectFloat(this.chartControl.document, this.chartControl.chartIndex, 786432, 0, 16215, this.left);
            CommonKit.setObjectFloat(this.chartControl.document, this.chartControl.chartIndex, 786432, 0, 16216, this.top);
            CommonKit.setObjectFloat(this.chartControl.document, this.chartControl.chartIndex, 786432, 0, 16217, this.right);
            CommonKit.setObjectFloat(this.chartControl.document, this.chartControl.chartIndex, 786432, 0, 16218, this.bottom);
        } else if (this.actionType == 9) {
            curLeft = CommonKit.getIndexedFloatAttr(this.chartControl.document, this.chartControl.chartIndex, 786432, 1, 16215);
            curTop = CommonKit.getIndexedFloatAttr(this.chartControl.document, this.chartControl.chartIndex, 786432, 1, 16216);
            curRight = CommonKit.getIndexedFloatAttr(this.chartControl.document, this.chartControl.chartIndex, 786432, 1, 16217);
            curBottom = CommonKit.getIndexedFloatAttr(this.chartControl.document, this.chartControl.chartIndex, 786432, 1, 16218);
            CommonKit.setObjectFloat(this.chartControl.document, this.chartControl.chartIndex, 786432, 1, 16215, this.left);
            CommonKit.setObjectFloat(this.chartControl.document, this.chartControl.chartIndex, 786432, 1, 16216, this.top);
            CommonKit.setObjectFloat(this.chartControl.document, this.chartControl.chartIndex, 786432, 1, 16217, this.right);
            CommonKit.setObjectFloat(this.chartControl.document, this.chartControl.chartIndex, 786432, 1, 16218, this.bottom);
        } else if (this.actionType == 8) {
            curLeft = CommonKit.getIndexedFloatAttr(this.chartControl.document, this.chartControl.chartIndex, 786432, 2, 16215);
            curTop = CommonKit.getIndexedFloatAttr(this.chartControl.document, this.chartControl.chartIndex, 786432, 2, 16216);
            curRight = CommonKit.getIndexedFloatAttr(this.chartControl.document, this.chartControl.chartIndex, 786432, 2, 16217);
            curBottom = CommonKit.getIndexedFloatAttr(this.chartControl.document, this.chartControl.chartIndex, 786432, 2, 16218);
            CommonKit.setObjectFloat(this.chartControl.document, this.chartControl.chartIndex, 786432, 2, 16215, this.left);
            CommonKit.setObjectFloat(this.chartControl.document, this.chartControl.chartIndex, 786432, 2, 16216, this.top);
            CommonKit.setObjectFloat(this.chartControl.document, this.chartControl.chartIndex, 786432, 2, 16217, this.right);
            CommonKit.setObjectFloat(this.chartControl.document, this.chartControl.chartIndex, 786432, 2, 16218, this.bottom);
        } else if (this.actionType == 15) {
            curLeft = CommonKit.getIndexedFloatAttr(this.chartControl.document, this.chartControl.chartIndex, 786432, 5, 16215);
            curTop = CommonKit.getIndexedFloatAttr(this.chartControl.document, this.chartControl.chartIndex, 786432, 5, 16216);
            curRight = CommonKit.getIndexedFloatAttr(this.chartControl.document, this.chartControl.chartIndex, 786432, 5, 16217);
            curBottom = CommonKit.getIndexedFloatAttr(this.chartControl.document, this.chartControl.chartIndex, 786432, 5, 16218);
            CommonKit.setObjectFloat(this.chartControl.document, this.chartControl.chartIndex, 786432, 5, 16215, this.left);
            CommonKit.setObjectFloat(this.chartControl.document, this.chartControl.chartIndex, 786432, 5, 16216, this.top);
            CommonKit.setObjectFloat(this.chartControl.document, this.chartControl.chartIndex, 786432, 5, 16217, this.right);
            CommonKit.setObjectFloat(this.chartControl.document, this.chartControl.chartIndex, 786432, 5, 16218, this.bottom);
        } else if (this.actionType == 16) {
            curLeft = CommonKit.getIndexedFloatAttr(this.chartControl.document, this.chartControl.chartIndex, 786432, 6, 16215);
            curTop = CommonKit.getIndexedFloatAttr(this.chartControl.document, this.chartControl.chartIndex, 786432, 6, 16216);
            curRight = CommonKit.getIndexedFloatAttr(this.chartControl.document, this.chartControl.chartIndex, 786432, 6, 16217);
            curBottom = CommonKit.getIndexedFloatAttr(this.chartControl.document, this.chartControl.chartIndex, 786432, 6, 16218);
            CommonKit.setObjectFloat(this.chartControl.document, this.chartControl.chartIndex, 786432, 6, 16215, this.left);
            CommonKit.setObjectFloat(this.chartControl.document, this.chartControl.chartIndex, 786432, 6, 16216, this.top);
            CommonKit.setObjectFloat(this.chartControl.document, this.chartControl.chartIndex, 786432, 6, 16217, this.right);
            CommonKit.setObjectFloat(this.chartControl.document, this.chartControl.chartIndex, 786432, 6, 16218, this.bottom);
        } else if (this.actionType == 25) {
            curLeft = CommonKit.getIndexedFloatAttr(this.chartControl.document, this.chartControl.chartIndex, 786432, 8, 16215);
            curTop = CommonKit.getIndexedFloatAttr(this.chartControl.document, this.chartControl.chartIndex, 786432, 8, 16216);
            curRight = CommonKit.getIndexedFloatAttr(this.chartControl.document, this.chartControl.chartIndex, 786432, 8, 16217);
            curBottom = CommonKit.getIndexedFloatAttr(this.chartControl.document, this.chartControl.chartIndex, 786432, 8, 16218);
            CommonKit.setObjectFloat(this.chartControl.document, this.chartControl.chartIndex, 786432, 8, 16215, this.left);
            CommonKit.setObjectFloat(this.chartControl.document, this.chartControl.chartIndex, 786432, 8, 16216, this.top);
            CommonKit.setObjectFloat(this.chartControl.document, this.chartControl.chartIndex, 786432, 8, 16217, this.right);
            CommonKit.setObjectFloat(this.chartControl.document, this.chartControl.chartIndex, 786432, 8, 16218, this.bottom);
        }

        // Completes the exchange. For example, a stored left of 10 and a chart left of 20 leave
        // the chart at 10 and the stored value at 20, and the next call reverses it.
        this.left = curLeft;
        this.top = curTop;
        this.right = curRight;
        this.bottom = curBottom;
        // Extras are exchanged after the main bounds and always use the same fixed group, whatever
        // the mode.
        if (this.hasExtra) {
            this.swapExtras();
        }

        // Reselects the chart's shape only when the surface is hosted in a DocumentPanel;
        // beginEdit comes before setSelected on the same view, and both are skipped if the solid
        // object or the mediator is missing.
        if (this.chartControl.getSurface().getHost() instanceof DocumentPanel) {
            ISolidObject sourceSolid = (ISolidObject) this.chartControl.getChartEditor().getSolidObject();
            IShapeMediator shapeMediator = this.chartControl.getSurface().getShapeMediator();
            if (sourceSolid != null && shapeMediator != null) {
                shapeMediator.getView().beginEdit(sourceSolid);
                sourceSolid.setSelected(shapeMediator.getView(), true);
            }
        }

        // Marks the change, then repaints the charts of the document's active sheet through
        // ChartHelper.
        CommonKit.setModified(this.chartControl.document, this.chartControl.chartIndex, true);
        this.chartControl.markDirty();
        SpreadsheetView view = this.chartControl.document.getBinder().getActiveSheet();
        ChartHelper.repaintCharts(this.chartControl.getSurface(), view, false);
    }

    /**
     * Uses the same read, write and keep-old exchange as applyEdit, applied to a fixed group with
     * the four extras, so repeated calls toggle between two states.
     */
    private void swapExtras() {
        float tmpLeft = CommonKit.getFloatAttr(this.chartControl.document, this.chartControl.chartIndex, 262144, 16211);
        float tmpTop = CommonKit.getFloatAttr(this.chartControl.document, this.chartControl.chartIndex, 262144, 16212);
        float tmpRight = CommonKit.getFloatAttr(this.chartControl.document, this.chartControl.chartIndex, 262144, 16213);
        float tmpBottom = CommonKit.getFloatAttr(this.chartControl.document, this.chartControl.chartIndex, 262144, 16214);
        CommonKit.setFloat(this.chartControl.document, this.chartControl.chartIndex, 262144, 16211, this.extraLeft);
        CommonKit.setFloat(this.chartControl.document, this.chartControl.chartIndex, 262144, 16212, this.extraTop);
        CommonKit.setFloat(this.chartControl.document, this.chartControl.chartIndex, 262144, 16213, this.extraRight);
        CommonKit.setFloat(this.chartControl.document, this.chartControl.chartIndex, 262144, 16214, this.extraBottom);
        this.extraLeft = tmpLeft;
        this.extraTop = tmpTop;
        this.extraRight = tmpRight;
        this.extraBottom = tmpBottom;
    }
}
