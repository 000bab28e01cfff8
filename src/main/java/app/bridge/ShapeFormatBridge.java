/*
 * Takes a snapshot of the column and frame attributes at one document position and lets callers
 * edit that column layout in a ColumnModel. The constructor reads core, extended and cell-level
 * attributes from the AttrStyleManager once; setters for count, width and gap then rebuild the
 * model through ColumnDialog using those cached values, while the flag setters change the model in
 * place. Nothing in this class writes the model back to the document; getModel returns it to the
 * caller.
 */
package app.bridge;

import app.api.control.ColumnLayout;
import app.columns.ColumnDialog;
import app.columns.ColumnModel;
import app.doc.util.TextEditor;
import app.doc.model.CellRef;
import app.style2.AttrStyleManager;
import app.style2.WpDocument;
import game.commonkit.SheetUtils;

public class ShapeFormatBridge implements ColumnLayout {

    private ColumnModel geometry;
    private boolean clipped;
    private float borderWidth, scaleX;
    private float textInsetLeft, textInsetTop;
    private float[] dashPattern;
    private float offsetX, offsetY, lineWidth;
    private int colorIndex;
    /**
     * Stays 0: no method here changes it, and it is passed unchanged into every ColumnDialog
     * rebuild.
     */
    private int fillMode = 0;

    public ShapeFormatBridge(TextEditor controller, long position) {
        AttrStyleManager styleMgr;
        WpDocument doc = (WpDocument) controller.getDocument();
        CellRef cell = doc.getElementAt(position).getCellRef();
        styleMgr = (AttrStyleManager) doc.getStyleManager();
        short[] coreAttrs = styleMgr.getCoreAttributes(cell);
        short[] extAttrs = styleMgr.getExtendedAttributes(cell);
        // Clipping needs both the cell's clip flag equal to 1 and SheetUtils.isNumeric true for
        // the frame.
        this.clipped = styleMgr.getClipFlag(cell) == 1;
        if (this.clipped)
            this.clipped = SheetUtils.isNumeric(controller.getFrame());
        this.borderWidth = styleMgr.getBorderWidth(extAttrs);
        this.scaleX = styleMgr.getScaleX(extAttrs);
        this.geometry = new ColumnModel();
        this.geometry.setWidths(styleMgr.getDashPattern(cell));
        this.geometry.setGaps(styleMgr.getGapValues(cell));
        this.geometry.setSeparator(styleMgr.getSeparatorFlag(cell));
        this.geometry.setRightToLeft(styleMgr.getRightToLeftFlag(cell));
        this.geometry.setDirection(styleMgr.getDirection(cell));
        this.offsetX = styleMgr.getOffsetX(coreAttrs);
        this.offsetY = styleMgr.getOffsetY(coreAttrs);
        this.textInsetLeft = styleMgr.getTextInsetLeft(coreAttrs);
        this.textInsetTop = styleMgr.getTextInsetTop(coreAttrs);
        this.dashPattern = styleMgr.getDashPattern(cell);
        this.lineWidth = styleMgr.getLineWidth(coreAttrs);
        this.colorIndex = styleMgr.getColorIndex(doc);
    }

    @Override
    public int getColumnCount() {
        return this.geometry.getColumnCount();
    }

    @Override
    public void setColumnCount(int count) {
        // Replaces the whole model; apart from count, only the separator setting and clip flag
        // come from current state, and the cached frame values supply the rest.
        this.geometry = ColumnDialog.buildWidthsFromArray(
                this.borderWidth, this.offsetX, this.offsetY, this.scaleX,
                this.textInsetLeft, this.textInsetTop,
                count, this.fillMode, this.colorIndex, this.lineWidth,
                this.dashPattern, this.isSeparator(), this.clipped);
    }

    @Override
    public float getColumnWidth(int index) {
        // No bounds check: index must lie within the widths array or an
        // ArrayIndexOutOfBoundsException is thrown; getColumnGap behaves the same.
        return this.geometry.getWidths()[index];
    }

    @Override
    public void setColumnWidth(int index, float width) {
        // With equal widths the index is ignored and the width is spread over all columns;
        // otherwise only the column at index changes.
        if (this.isEqualWidth()) {
            this.geometry = ColumnDialog.distributeWidths(
                    this.borderWidth, this.offsetX, this.offsetY, this.scaleX,
                    this.textInsetLeft, this.textInsetTop,
                    this.getColumnCount(), this.fillMode, this.colorIndex, this.lineWidth,
                    this.geometry, width);
        } else {
            this.geometry = ColumnDialog.setColumnWidth(this.getColumnCount(), this.geometry, index, width);
        }
    }

    @Override
    public void setColumnGap(int index, float gap) {
        // Gaps follow the same rule as widths: equal-width layouts apply the gap to all columns,
        // others only at index.
        if (this.isEqualWidth()) {
            this.geometry = ColumnDialog.distributeGaps(
                    this.borderWidth, this.offsetX, this.offsetY, this.scaleX,
                    this.textInsetLeft, this.textInsetTop,
                    this.getColumnCount(), this.fillMode, this.colorIndex, this.lineWidth,
                    this.geometry, gap);
        } else {
            this.geometry = ColumnDialog.setGapAt(this.getColumnCount(), this.geometry, index, gap);
        }
    }

    @Override
    public float getColumnGap(int index) {
        return this.geometry.getGaps()[index];
    }

    @Override
    public boolean isEqualWidth() {
        return this.geometry.isEqualWidth();
    }

    @Override
    public boolean isSeparator() {
        return this.geometry.isSeparator();
    }

    @Override
    public void setSeparator(boolean flag) {
        this.geometry.setSeparator(flag);
    }

    @Override
    public void setRightToLeft(boolean rtl) {
        this.geometry.setRightToLeft(rtl);
    }

    @Override
    public void setLayoutMode(int mode) {
        // The modified flag is raised only on an actual change, so setting the current mode again
        // leaves it as it was.
        if (mode != this.geometry.getLayoutMode()) {
            this.geometry.setLayoutMode(mode);
            this.geometry.setModified(true);
        }
    }

    @Override
    public int getLayoutMode() {
        return this.geometry.getLayoutMode();
    }

    @Override
    public void setEqualWidth(boolean equal) {
        this.geometry.setEqualWidth(equal);
    }

    @Override
    public boolean isWordLayout() {
        return this.geometry.isWordLayout();
    }

    @Override
    public ColumnModel getModel() {
        return this.geometry;
    }
}
