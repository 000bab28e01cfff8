package chart.render;

import app.chart.data.ChartUtil;
import app.chart.edit.ChartEditAction;
import app.doc.style.AutofitParameters;
import app.text.run.FillStyle;
import app.attrs.AttributeSet2;
import app.attrs.StyleUtil;
import app.attrs.TextLeaf;
import app.doc.util.ChartPartBase;
import app.doc.util.TextEditor;
import sheet.edit.UndoManager2;
import app.shape.jalsalio.event.TextEvent;
import app.shape.jalsalio.model.JalsaLioData;
import app.shape.jalsalio.style.StyleSettings;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartActions;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartEditUtil;
import emo.chart.control.ChartHelper;
import game.commonkit.ColorUtil;
import game.commonkit.CommonKit;
import game.commonkit.SheetFormulaUtil;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.doors.DoorObject;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetSelection;
import emo.system.ValueResolver;

import java.awt.Point;
import java.awt.Rectangle;

public abstract class AbstractCellRenderer extends ChartPartBase {
    protected Rectangle[][] labelBounds;
    private int activeIndex = -1;
    protected ChartControl chartControl;
    protected int cellStyle;
    protected double factor;
    private JalsaLioData jalsaLio;
    private boolean editing;
    private int[] cachedPos = new int[2];
    protected boolean enabled;
    protected int[] itemIds;
    protected float[][][] labelOffsets;
    private int hitPart;
    private int baseWidth;
    private int baseY;
    private int anchorX;
    private int anchorWidth;
    private int labelMode = 0;
    private int labelLimit = 149;

    public void commitEdit(int cell, boolean setFocus) {
        SheetSelection cep = this.chartControl.document.getContext().getSelection();
        ChartEditAction chartEditAction = ChartActions.createAction(this.chartControl);
        int l = 327680;
        // the handle holds the 1-based series number in its high 16 bits and the 1-based item number in its low 16 bits
        int slotId = (cell >> 16) - 1;
        // Packs the 0-based series into the high 16 bits and the 0-based item into the low 16
        // bits. For example, cell 0x00020003 gives slotId 1 and objId 0x00010002.
        int objId = ((cell & 0xFFFF) - 1) + (slotId << 16);
        // Editing is cleared before the null check, so the renderer leaves edit mode even when
        // there is no JalsaLio target.
        this.editing = false;
        if (this.jalsaLio == null) {
            return;
        }
        try {
            TextEditor mediaPart = this.jalsaLio.getEditor();
            mediaPart.commit();
            mediaPart.removePreviewListener(this);
            this.jalsaLio.stopEdit(this.chartControl);
            boolean isRichText = this.jalsaLio.isRichText();
            // The modified flag is read here, before any write-back, and decides later whether the
            // chart edit is committed or the formula is applied.
            boolean c = this.jalsaLio.isModified();
            if (isRichText) {
                TextLeaf tl = (TextLeaf) this.jalsaLio.getContent();
                char[] array = tl.getChars();
                // Text counts as empty when it is null, has zero length, or is a single newline.
                // Empty text takes the else branch, which writes the text back and closes the
                // editor.
                if (array != null && array.length != 0 && (array.length != 1 || array[0] != '\n')) {
                    if (setFocus) {
                        ChartEditUtil.recordState(this.chartControl.getSurface(), this.chartControl, ChartEditUtil.captureState(this.chartControl, this.chartControl.getFillMode(), this.chartControl.getHandleSize()));
                    }
                    //\u8bbe\u7f6e\u5b57\u4f53\u5927\u5c0f
                    int tlfontHeight = tl.getFontHeight();
                    // The font height is written back only when it differs from the stored height
                    // at 100% scale. At any zoom other than 1, it is first converted back to the
                    // base size, so the stored value does not depend on zoom.
                    if (tlfontHeight != this.getFontHeight(objId, -1, true)) {
                        if (this.chartControl.getZoomScale() != 1.0f) {
                            tlfontHeight = ChartAccess.toBaseFontSize(this.chartControl, this.chartControl.getZoomScale(), tlfontHeight);
                        }
                        CommonKit.setIntAttribute(this.chartControl.document, this.chartControl.chartIndex, l, objId, 10, tlfontHeight);
                    }
                    if (this.jalsaLio.isModified()) {
                        // The drawing layer receives the bare TextLeaf content, while other hosts
                        // receive the whole JalsaLio object.
                        if (!this.chartControl.isDrawingLayer()) {
                            ChartUtil.setLabelText(this.chartControl.document, this.chartControl.chartIndex, l, objId, this.jalsaLio);
                        }
                        else {
                            ChartUtil.setLabelText(this.chartControl.document, this.chartControl.chartIndex, l, objId, (TextLeaf) this.jalsaLio.getContent());
                        }
                    }
                }
                else {
                    //\u8bbe\u7f6e\u6587\u672c
                    ChartUtil.setLabelText(this.chartControl.document, this.chartControl.chartIndex, l, objId, tl);
                    ChartEditUtil.clearEditor(this.chartControl.getSurface(), this.chartControl);
                    ChartAccess.refreshLabels(this.chartControl);
                    if (setFocus) {
                        this.chartControl.setEditMode(-2, false);
                        ChartEditUtil.finishEdit(this.chartControl.getSurface(), this.chartControl);
                        if (this.chartControl.getSurface().statusBar != null) {
                            this.chartControl.getSurface().statusBar.showMessage("");
                        }
                    }
                }
            }
            else {
                String s = this.jalsaLio.getText();
                // This uses the same emptiness rule as the rich-text branch: null, empty, or a
                // lone newline.
                if (s == null || s.length() == 0 || s.length() == 1 && s.equals("\n")) {
                    //\u8bbe\u7f6e\u6587\u672c
                    CommonKit.setFlagAttribute(this.chartControl.document, this.chartControl.chartIndex, 327680, objId, 31, -134, 64);
                    ChartUtil.setLabelRuns(this.chartControl.document, this.chartControl.chartIndex, 327680, objId, null, -1);
                    ChartEditUtil.clearEditor(this.chartControl.getSurface(), this.chartControl);
                    if (setFocus) {
                        this.chartControl.setEditMode(-2, false);
                        ChartEditUtil.finishEdit(this.chartControl.getSurface(), this.chartControl);
                        this.chartControl.getSurface().statusBar.showMessage("");
                    }
                }
                else {
                    if (setFocus) {
                        ChartEditUtil.recordState(this.chartControl.getSurface(), this.chartControl, ChartEditUtil.captureState(this.chartControl, this.chartControl.getFillMode(), this.chartControl.getHandleSize()));
                    }
                    if (this.jalsaLio.isModified()) {
                        ChartUtil.setLabelText(this.chartControl.document, this.chartControl.chartIndex, l, objId, this.jalsaLio);
                    }
                }
                this.jalsaLio = null;
            }
            // The undo history is cleared after the label text changes. The hub lookups are
            // skipped when no mediator hub exists.
            ObjectMediatorHub uIMediatorHub = this.chartControl.getSurface().getMediatorHub();
            if (uIMediatorHub != null) {
                if (uIMediatorHub.query(29, null) != null) {
                    ((UndoManager2) uIMediatorHub.query(29, null)).clear();
                }
                uIMediatorHub.query(49, mediaPart);
            }
            CommonKit.setModified(this.chartControl.document, this.chartControl.chartIndex, true);
            ChartHelper.refreshCharts(this.chartControl.getSurface());
            // The editing index returns to -1 only after the chart is marked modified and
            // refreshed.
            this.activeIndex = -1;
            this.chartControl.getSurface().getSelectionHandler().reset();
            boolean isselectShape = false;
            if (uIMediatorHub != null) {
                // The chart is reselected only when no shape is selected, the sheet is not in cell
                // editing, and the chart itself is not activated.
                isselectShape = (((IShapeMediator) uIMediatorHub.query(21, null)).getSelectedObjects() == null && (((SheetModel2) uIMediatorHub.query(11, null)) == null || !((SheetModel2) uIMediatorHub.query(11, null)).isEditing()) && !this.chartControl.isActivated());
            }
            if (isselectShape) {
                ChartAccess.selectChart(this.chartControl.getSurface());
                if (c) {
                    //\u63d0\u4ea4\u4e8b\u52a1
                    ChartHelper.commitChartEdit(this.chartControl.getSurface(), this.chartControl.getChartModel(), chartEditAction, "\u6570\u636e\u6807\u7b7e\u683c\u5f0f");
                }
            }
            else {
                this.chartControl.getSurface().getSelectionHandler().setState(-1);
                if (this.chartControl.isDrawingLayer() && uIMediatorHub != null) {
                    ((ValueResolver) uIMediatorHub.query(28, null)).resolve(4171, ColorUtil.valueOf(-1));
                }
                // On the drawing layer, the edit is applied through the sheet formula path against
                // the selection captured at entry.
                if (c && this.chartControl.isDrawingLayer()) {
                    SheetFormulaUtil.applyFormula(this.chartControl.getSurface(), chartEditAction, "\u6570\u636e\u6807\u7b7e\u683c\u5f0f", cep.getSheet(), cep.getRange(), true, true, true);
                }
            }
            ChartAccess.repaintChart(this.chartControl);
            ChartAccess.updateChart(this.chartControl);
        }
        catch (Exception ex) {}
    }

    public boolean isEditing() {
        return this.editing;
    }

    /**
     * Shifts p into label coordinates by the aux handle offsets and restores it on every return
     * path, so the caller's point ends unchanged.
     */
    public boolean isPointInCell(int handle, Point p) {
        int row = (handle >> 16) - 1;
        if (p != null) {
            p.x -= this.chartControl.getAuxHandles().getOffsetX();
            p.y -= this.chartControl.getAuxHandles().getOffsetY();
        }
        int index = this.indexOfSeries(row);
        if (index != -1) {
            // The column count is taken from the first series row, so every row of labelBounds is
            // expected to have this length.
            int cols = this.labelBounds[0].length;
            for (int col = 0; col < cols; ++col) {
                if (this.labelBounds[index][col] != null && this.labelBounds[index][col].contains(p)) {
                    if (p != null) {
                        p.x += this.chartControl.getAuxHandles().getOffsetX();
                        p.y += this.chartControl.getAuxHandles().getOffsetY();
                    }
                    return true;
                }
            }
        }
        if (p != null) {
            p.x += this.chartControl.getAuxHandles().getOffsetX();
            p.y += this.chartControl.getAuxHandles().getOffsetY();
        }
        return false;
    }

    /**
     * The stored label rectangle is scaled by the x and y factors and inset by 6 pixels per side.
     * For example, width 100 at scale 1 becomes 88.
     */
    public boolean isPointInEditor(int handle, Point p) {
        int slotId = (handle >> 16) - 1;
        int row = (handle & 0xFFF) - 1;
        int index = this.indexOfSeries(slotId);
        if (index != -1 && this.labelBounds[index][row] != null) {
            // The shared rectangle is overwritten here, and the same object is returned by
            // getEditorBounds.
            Rectangle textBounds = AttrTable.sharedRect;
            textBounds.setBounds(this.labelBounds[index][row]);
            float sx = this.chartControl.getScale();
            float sy = this.chartControl.getRotationAngle();
            textBounds.x = (int) (textBounds.x * sx + 6.0f);
            textBounds.y = (int) (textBounds.y * sy + 6.0f);
            textBounds.width = (int) (textBounds.width * sx - 12.0f);
            textBounds.height = (int) (textBounds.height * sy - 12.0f);
            if (textBounds.contains(p)) {
                return true;
            }
        }
        return false;
    }

    public int getEditingIndex() {
        return this.activeIndex;
    }

    public Rectangle[][] getCellBounds() {
        return this.labelBounds;
    }

    /**
     * Returns the raw bounds without checking for -1, so the series must already have a label row.
     */
    public Rectangle getCellRect(int slotId, int row) {
        int i = this.indexOfSeries(slotId);
        return this.labelBounds[i][row];
    }

    /**
     * The label rectangle is scaled and then inset by 3 pixels per side. For example, 100 by 40 at
     * scale 1 gives 94 by 34 at offset (3, 3). Returns null when the label has no bounds.
     */
    public Rectangle getEditorBounds(int handle) {
        int slotId = (handle >> 16) - 1;
        int row = (handle & 0xFFFF) - 1;
        Rectangle rect = this.getLabelBounds(slotId, row);
        if (rect == null) {
            return null;
        }
        float sx = this.chartControl.getScale();
        float sy = this.chartControl.getRotationAngle();
        int x = (int)(rect.x * sx);
        int y = (int)(rect.y * sy);
        int width = (int)(rect.width * sx);
        int height = (int)(rect.height * sy);
        // The returned rectangle is the shared one that isPointInEditor also writes into, so
        // callers should copy it before either method runs again.
        Rectangle textBounds = AttrTable.sharedRect;
        textBounds.x = x + 3;
        textBounds.y = y + 3;
        textBounds.width = width - 6;
        textBounds.height = height - 6;
        return textBounds;
    }

    //\u83b7\u53d6\u6587\u672c\u65b9\u5411\u6570\u503c
    public int getRotation(int objId) {
        int rotation = CommonKit.getSubAttribute(this.chartControl.document, this.chartControl.chartIndex, 327680, objId, 26, -255, false);
        //\u5773\u76f4\u6587\u672c
        int vert = CommonKit.getSubAttribute(this.chartControl.document, this.chartControl.chartIndex, 327680, objId, 26, -256, false);
        // Vertical text always reports rotation 0, so callers lay it out through the vertical
        // attributes instead of an angle.
        if(vert == 1){
        	return 0;
        } 
        // Integer.MAX_VALUE marks an unset item value, so the default is read from the series,
        // identified by the high 16 bits of objId.
        if (rotation == Integer.MAX_VALUE) {
            rotation = CommonKit.getDefaultSubAttribute(this.chartControl.document, this.chartControl.chartIndex, 655360, objId >> 16, 26, -255);
        }
        return rotation;
    }

    //\u662f\u5426\u662f\u5782\u76f4\u6587\u672c
    protected boolean isVerticalText(int objId) {
    	int vert = CommonKit.getSubAttribute(this.chartControl.document, this.chartControl.chartIndex, 327680, objId, 26, -256, false);
    	int rotation = CommonKit.getSubAttribute(this.chartControl.document, this.chartControl.chartIndex, 327680, objId, 26, -255, false);
        // An item with an explicit rotation but no vertical flag is never vertical, even if its
        // series default is vertical.
        if(vert==Integer.MAX_VALUE&rotation!=Integer.MAX_VALUE){
        	return false;
        }
        vert = (vert == Integer.MAX_VALUE) ? CommonKit.getDefaultSubAttribute(this.chartControl.document, this.chartControl.chartIndex, 655360, objId >> 16, 26, -256) : vert;
        if(vert==1){
        	return true;
        } 
        return false;
    }

    @Override
    public void updateEditorPosition(TextEvent e) {
        // The handle is split the same way as elsewhere: the series is in the high 16 bits and the
        // item in the low 16 bits, both 1-based.
        int slotId = this.chartControl.getHandleSize();
        int row = (slotId >> 16) - 1;
        int col = (slotId & 0xFFFF) - 1;
        int index = this.indexOfSeries(row);
        // Exits when the series has no label row or when the item part is 0.
        if (index == -1 || col == -1) {
            return;
        }
        TextEditor ee = this.getEditTarget((index << 16) + col).getEditor();
        AutofitParameters csectt = ee.getView().getAutofitParameters();
        int ex = ee.getX();
        int ey = ee.getY();
        int ew = (int)(csectt.getWidth() * this.chartControl.getScale());
        int eh = (int)(csectt.getHeight() * this.chartControl.getScale());
        // An anchorX of 0 means no anchor has been taken yet, so the first editor position becomes
        // the anchor.
        if (this.anchorX == 0) {
            this.anchorX = ex;
            this.anchorWidth = ew;
        }
        // The editor grows around the anchor's center. For example, anchor 100 with width 40 gives
        // center 120, and a new width of 60 moves x to 90.
        int centerX = this.anchorX + this.anchorWidth / 2;
        ex = centerX - ew / 2;
        // Clamps the right edge 3 pixels inside the limit, then keeps the left edge at least 3.
        // The left clamp runs second, so it wins when the editor is wider than the area.
        if (ex + ew > this.chartControl.getDragMode()) {
            ex = this.chartControl.getDragMode() - ew - 3;
        }
        if (ex < 3) {
            ex = 3;
        }
        // Keeps a bottom margin of 10 pixels times the scale. For example, at scale 2 the editor
        // bottom stays 20 pixels above the limit.
        int extra = (int)(10.0f * this.chartControl.getScale());
        if (ey + eh + extra > this.chartControl.getSnapMode()) {
            ey = this.chartControl.getSnapMode() - extra - eh;
        }
        ee.setBounds(ex, ey, ew, eh);
        this.anchorX = ex;
        this.anchorWidth = ew;
        this.hitPart = ey;
        // The base width and y are captured only while they are still -1, so they keep the first
        // measured values.
        if (this.baseWidth == -1) {
            this.baseWidth = ew;
        }
        if (this.baseY == -1) {
            this.baseY = ey;
        }
    }

    public JalsaLioData getEditTarget(int handle) {

        DoorObject obj = ChartUtil.getDoorObject(this.chartControl.document, this.chartControl.chartIndex, 327680, handle);
        // Only a stored object of the JalsaLio type is returned. Otherwise the editor falls back
        // to the JalsaLio currently being edited, which may be null.
        if (obj != null && obj.getDoorsObjectType() == 3670016) {
            return (JalsaLioData)obj;
        }
        return this.jalsaLio;
    }

    /**
     * Maps the slot to its cached item id and passes along that slot's row of cached text offsets.
     */
    protected int[] measureText(StringBuffer text, boolean includeLegendWidth, int handle, int index, CompositeFontMetrics oldMetric, FillStyle oldStyle, int validRegionLeft, int slot, int validRegionWest) {
        int cachedSlot = this.itemIds[slot];
        return this.measureTextCached(text, includeLegendWidth, handle, index, oldMetric, oldStyle, validRegionLeft, cachedSlot, validRegionWest, this.labelOffsets[slot], validRegionWest);
    }

    // Measures the label text and returns its padded width and height, or null when there is nothing to show.
    protected int[] measureTextCached(StringBuffer text, boolean includeLegendWidth, int handle, int index, CompositeFontMetrics oldMetric, FillStyle oldStyle, int validRegionLeft, int slot, int validRegionWest, float[][] cachedOffsets, int cachedSlot) {
        if (text == null || text.length() < 1) {
            return null;
        }
        float width = -1.0f;
        float height = -1.0f;
        // Text wraps at about a fifth of the chart width and half its height. For example, an 800
        // by 600 chart gives maxWidth 150 and maxHeight 300.
        int maxWidth = (int)(this.chartControl.getWidthPixels() / 5.33);
        int maxHeight = this.chartControl.getHeightPixels() / 2;
        CompositeFontMetrics metric = null;
        FillStyle fInfo = null;
        int fontsize = -1;
        DoorObject doorObjImg = ChartUtil.getDoorObject(this.chartControl.document, this.chartControl.chartIndex, 327680, handle);
        double angle = Math.toRadians(this.getRotation(handle));
        //\u5224\u65ad\u662fJalsaLio\u56fe\u5f62
        if (doorObjImg != null && doorObjImg.getDoorsObjectType() == 3670016) {
            final JalsaLioData sb = (JalsaLioData)doorObjImg;
            //\u8bbe\u7f6e\u6587\u672c\u65b9\u5411\u3001\u63a5\u7740\u8bbe\u7f6e\u6587\u672c\u683c\u5f0f
            if (sb.getStyle() != null) {
            	// At ±90 the style angle is reset to 0, because those rotations are handled by the
            	// text direction set below.
            	if (getRotation(handle) !=90 && getRotation(handle) != -90 ) {
            		((StyleSettings) sb.getStyle()).setRotation(angle);
            	}
            	else {
            		((StyleSettings) sb.getStyle()).setRotation(0.0);
                }
            }
            //设置文本排列
            if (this.isVerticalText(handle)) {
            	AttributeSet2 attrs=createBinding(sb.getEditor(), 1);
            	sb.setAttributes(attrs);//垂直排布
            } else if(getRotation(handle) == 90) {
            	sb.setTextDirection(2);
            } else if(getRotation(handle) == -90) {
            	sb.setTextDirection(3);
            }
            else {
            	sb.setTextDirection(0);
            }
            final float[] ars = sb.measure(maxWidth, maxHeight);
            // Measurements are shrunk by 0.78125 when the visible flag is set; this is the same
            // factor computeFontSize applies. For example, 64 becomes 50.
            if (this.chartControl.isVisibleFlag()) {
                ars[0] *= 0.78125f;
                ars[1] *= 0.78125f;
            }
            if (this.chartControl.isZoomApplied()) {
                float srt = this.chartControl.getZoomScale();
                // With a fixed scale, the zoom factor is forced to 1 so the size does not change
                // with zoom.
                if (this.chartControl.isFixedScale()) {
                    srt = 1.0f;
                }
                ars[0] *= srt;
                ars[1] *= srt;
            }
            width = ars[0];
            height = ars[1];
        }
        else if (this.findIndex(slot, handle) != -1 && (this.getRotation(handle) != 0 || this.isVerticalText(handle) || this.findSeriesX(handle) != 1)) {
            // With no source model, the size is 0 by 0, so the method returns null below.
            if (this.chartControl.getRendererA().getModel().getSource() == null) {
                width = 0.0f;
                height = 0.0f;
            }
            else {
                this.chartControl.getTextEditor().setChars(text.toString().toCharArray());
                //设置文本字体大小
                this.chartControl.getTextEditor().setFontHeight(this.getFontHeight(handle, -1, true), this.chartControl.document);
                if (this.getRotation(handle) != 90 && this.getRotation(handle) != -90 ) {
                	this.chartControl.getRendererA().layout(this.chartControl.getTextEditor(), maxWidth, maxHeight, angle, false);
                }
                else {
                	this.chartControl.getRendererA().layout(this.chartControl.getTextEditor(), maxWidth, maxHeight, 0d, false);
                }
                if (this.isVerticalText(handle)) {
                	TextEditor zhe = this.chartControl.getRendererA().getEditor();
                	AttributeSet2 attrs=createBinding(zhe, 1);
                	this.chartControl.getRendererA().setAttributes(attrs);//垂直排布
                } else if(getRotation(handle) == 90) {
                	this.chartControl.getRendererA().setTextDirection(2);
                } else if(getRotation(handle) == -90) {
                	this.chartControl.getRendererA().setTextDirection(3);
                }
                else {
                	this.chartControl.getRendererA().setTextDirection(0);
                }
                //当前编辑文字的宽，高
                final float[] ads = this.chartControl.getRendererA().measure(maxWidth, maxHeight);
                width = ads[0];
                height = ads[1];
            }
        }
        else {
            fontsize = this.getFontHeight(handle, index, true);
            // When no size is stored, the caller's index stands in as the font size, so an index
            // matching the cached size lets the old metrics be reused.
            fontsize = ((fontsize == -1) ? index : fontsize);
            float[] ars2 = null;
            if (oldMetric == null) {
                fontsize = this.getFontHeight(handle, -1, true);
                metric = AttrTable.getFontMetrics(fontsize, this.chartControl.document);
                fInfo = AttrTable.toFillStyle(StyleUtil.createStyle(fontsize, this.chartControl.document.getContext().getStyleSheet(), ChartAccess.defaultSheet));
            }
            else if (index == -1 || fontsize != index) {
                fontsize = this.getFontHeight(handle, -1, true);
                metric = AttrTable.getFontMetrics(fontsize, this.chartControl.document);
                fInfo = AttrTable.toFillStyle(StyleUtil.createStyle(fontsize, this.chartControl.document.getContext().getStyleSheet(), ChartAccess.defaultSheet));
            }
            else {
                metric = oldMetric;
                fInfo = oldStyle;
            }
            final CompositeFont comf = (CompositeFont)metric.getFont();
            final int mH = metric.getHeight();
            // Raises the height limit above one line, so a font taller than the limit still
            // measures at least one line.
            if (mH >= maxHeight) {
                maxHeight = 1 + mH;
            }
            ars2 = AttrTable.measureText(text.toString().toCharArray(), fInfo, metric, maxWidth, maxHeight, false, 0, comf.styleFlags, true, false);
            if (ars2 != null) {
                width = ars2[0];
                height = ars2[1];
            }
            // The raw measurement is cached only on this path; the JalsaLio and renderer paths
            // leave the cache untouched.
            cachedOffsets[cachedSlot] = ars2;
        }
        // Nonpositive measurements mean nothing to show, so the method returns null.
        if (width <= 0.0f || height <= 0.0f) {
            return null;
        }
        // The padding adds 6 and then 4 to the width and 5 to the height. For example, 50 by 20
        // becomes 60 by 25 without a legend key.
        width += 6.0f;
        //添加图例宽度
        if (includeLegendWidth) {
            int legendW;
            fontsize = this.getFontHeight(handle, index, true);
            fontsize = ((fontsize == -1) ? index : fontsize);
            if (oldMetric == null) {
                fontsize = this.getFontHeight(handle, -1, true);
                metric = AttrTable.getFontMetrics(fontsize, this.chartControl.document);
            }
            else if (index != -1 && fontsize == index) {
                metric = oldMetric;
            }
            else {
                fontsize = this.getFontHeight(handle, -1, true);
                metric = AttrTable.getFontMetrics(fontsize, this.chartControl.document);
            }
            // The legend key is half the font's ascent plus descent. For example, ascent 12 and
            // descent 4 give 8. Some chart kinds and slots use a fixed 25 instead.
            legendW = (metric.getAscent() + metric.getDescent()) / 2;
            int kind = this.getKind();
            int slot2 = this.getSlot();
            if (kind == 2 && slot2 != 6 || kind == 4 || (kind == 7 && slot2 != 2)) {
                legendW = 25;
            }
            width += legendW;
        }
        this.cachedPos[0] = (int)width + 4;
        this.cachedPos[1] = (int)height + 5;
        return this.cachedPos;
    }

    /**
     * Uses the smaller of the two scale factors, so text fits both dimensions.
     */
    public int getFontHeight(int objectId, int oldFontHeight, boolean isInvalid) {
        float wsize = this.chartControl.getScale();
        float hsize = this.chartControl.getRotationAngle();
        return this.computeFontSize(objectId, oldFontHeight, isInvalid, (wsize < hsize) ? wsize : hsize, 0);
    }

    /**
     * The size is looked up first on the item, then on its series (objectId >> 16). When neither
     * is stored, it falls back to the default of 17, scaled.
     */
    public int computeFontSize(int objectId, int oldFontHeight, boolean scale100, float scale, int row) {
        float sc = scale;
        if (scale100) {
            sc = 1.0f;
        }
        int fontsize = CommonKit.getIntAttribute(this.chartControl.document, this.chartControl.chartIndex, 327680, objectId, 10);
        // When the caller passes a previous height and the item has none, that height is returned
        // unchanged, except for four chart types, where it is adjusted by the resolved color.
        if (oldFontHeight == -1) {
            if (fontsize == -1) {
                fontsize = CommonKit.getIntAttribute(this.chartControl.document, this.chartControl.chartIndex, 655360, objectId >> 16, 10);
                if (fontsize == -1) {
                    // no stored size: fall back to the default size
                    return this.chartControl.computeLength(scale100, scale, true, 17);
                }
            }
        }
        else if (fontsize == -1) {
            int chartType = CommonKit.getChartType(this.chartControl.document, this.chartControl.chartIndex);
            if (chartType != 234 && chartType != 259 && chartType != 263 && chartType != 284) {
                return oldFontHeight;
            }
            if (this.isHighlighted()) {
                return ChartAccess.adjustFontSize(this.chartControl, oldFontHeight,
                        AttrTable.resolveColor(objectId, this.chartControl.getDefaultValue(), CommonKit.getSeriesColors(this.chartControl.document, this.chartControl.chartIndex), CommonKit.getThemeColors(this.chartControl.document, this.chartControl.chartIndex),
                        CommonKit.getColorStyle(this.chartControl.document, this.chartControl.chartIndex)));
            }
            return ChartAccess.adjustFontSize(this.chartControl, oldFontHeight,
                    AttrTable.resolveColor(row, ChartUtil.getDefaultColor(this.chartControl.document, this.chartControl.chartIndex), CommonKit.getSeriesColors(this.chartControl.document, this.chartControl.chartIndex),
                    CommonKit.getThemeColors(this.chartControl.document, this.chartControl.chartIndex), CommonKit.getColorStyle(this.chartControl.document, this.chartControl.chartIndex)));
        }
        if (this.chartControl.isVisibleFlag()) {
            return ChartAccess.scaleFontSize(this.chartControl, this.chartControl.getZoomScale() * 0.78125f, fontsize, 17);
        }else {
        	// An override of 0 leaves zoom out of the scale, and any other value multiplies zoom
        	// in.
        	int fonsize = this.getFontSizeOverride(objectId);
        	if(fonsize == 0) {
        		return ChartAccess.scaleFontSize(this.chartControl, sc, fontsize, 17);
        	}
        	else {
        		return ChartAccess.scaleFontSize(this.chartControl, this.chartControl.getZoomScale() * sc, fontsize, 17);
        	}
        }
    }

    /**
     * Uses the smaller of the two scale factors, matching getFontHeight.
     */
    protected int getRowFontHeight(int row, boolean scale100) {
        float wsize = this.chartControl.getScale();
        float hsize = this.chartControl.getRotationAngle();
        return (wsize < hsize) ? this.computeRowFontSizeScaled(row, scale100, wsize) : this.computeRowFontSizeScaled(row, scale100, hsize);
    }

    protected int computeRowFontSizeScaled(int row, boolean scale100, float scale) {
        float sc = scale;
        if (scale100) {
            sc = 1.0F;
        }

        int fontsize = CommonKit.getIntAttribute(this.chartControl.document, this.chartControl.chartIndex, 655360, row, 10);
        // A series with no stored size gets the default of 17, scaled.
        if (fontsize == -1) {
            return this.chartControl.computeLength(scale100, scale, true, 17);
        } else if (this.chartControl.isVisibleFlag()) {
            return ChartAccess.scaleFontSize(this.chartControl, this.chartControl.getZoomScale()  * 0.78125F, fontsize, 17);
        }else {
        	int fonsize = this.getRowFontSize(row);
        	if(fonsize == 0) {
        		return ChartAccess.scaleFontSize(this.chartControl, sc, fontsize, 17);
        	}
        	else {
        		return ChartAccess.scaleFontSize(this.chartControl, this.chartControl.getZoomScale() * sc, fontsize, 17);
        	}
        }
    }

    /**
     * The item override is read first. On -1, the series value is read under a different attribute
     * key.
     */
    public int getFontSizeOverride(int objectId) {
        final int fontSize = CommonKit.getIntAttribute(this.chartControl.document, this.chartControl.chartIndex, 327680, objectId, -173);
        if (fontSize == -1) {
            return CommonKit.getIntAttribute(this.chartControl.document, this.chartControl.chartIndex, 655360, objectId >> 16, -174);
        }
        return fontSize;
    }

    public int getRowFontSize(int row) {
        return CommonKit.getIntAttribute(this.chartControl.document, this.chartControl.chartIndex, 655360, row, -174);
    }

    /**
     * The item title size falls back to the series value. This returns -1 when neither is set.
     */
    protected int getTitleFontSize(int index) {
        int fontsize = CommonKit.getIntAttribute(this.chartControl.document, this.chartControl.chartIndex, 327680, index, 69);
        if (fontsize == -1) {
            fontsize = CommonKit.getIntAttribute(this.chartControl.document, this.chartControl.chartIndex, 655360, index >> 16, 67);
        }
        return fontsize;
    }

    /**
     * The item subtitle size falls back to the series value. This returns -1 when neither is set.
     */
    protected int getSubtitleFontSize(int index) {
        int fontsize = CommonKit.getIntAttribute(this.chartControl.document, this.chartControl.chartIndex, 327680, index, 75);
        if (fontsize == -1) {
            fontsize = CommonKit.getIntAttribute(this.chartControl.document, this.chartControl.chartIndex, 655360, index >> 16, 73);
        }
        return fontsize;
    }
}
