/*
 * Paints a grid of up to two by two insert cells inside the bounds of an empty shape, records
 * where each cell was drawn, and turns pointer movement and left presses over those cells into
 * tooltips, hover highlighting and insert requests to the owner's toolbar. When the shape holds
 * text, painting goes to the inherited text rendering and the grid is dropped. paintCells fills
 * cellRects and dispatchEvent reads it back through cellAt, so hit testing only sees the layout
 * from the most recent paint. hoverCell links painting, which dims every cell except the hovered
 * one, with the tooltip text and the insert call. beginEdit and stopEdit attach the shape to an
 * editor layer from getLayer and detach it again.
 */
package app.imagecache;

import game.commonkit.ObjectRenderUtil;
import game.commonkit.CellAttributes;
import emo.doors.DoorData;
import emo.doors.AttrTable;
import emo.ebeans.ToolTip;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.commonkit.image.ImageUtils;
import emo.system.ImageLoader;
import emo.system.AppContext2;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.attrs.RowSpanElement;
import app.doors.model.ClipUtils;
import app.editor.input.CaretPainter;
import app.editor.input.TextBinding;
import app.editor.input.TextContent;
import app.view.text.caret.CaretState;
import app.editor.layout.links.LinkRemover;
import app.layout4.JalsaLioSync;
import app.border2.BorderResolver;
import app.border2.PGTableUtil;
import app.shape.draw.ShapeUtil;
import app.shape.edit.ShapeUtils;
import app.shape.types.ShapeTypes;
import app.text.layout3.FlowItem;
import app.text.layout3.TextFrame;
import app.view.layout.DrawObject;
import app.slide.view.SlideView;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * Acts as a text content and also listens to the shared tooltip component, so clicks and wheel
 * turns on a shown tip can dismiss it.
 */
public class ChartSheet extends TextContent implements MouseListener, MouseWheelListener {

    private transient DocumentModel owner;
    private transient Point2D origin;
    /**
     * One array per grid row with four ints per cell (x, y, width, height) in painted coordinates;
     * null whenever no grid is laid out.
     */
    private transient int[][] cellRects = null;
    /**
     * Packed cell id, row in the high 16 bits and column in the low 16 bits, both from 1; 0 means
     * a miss and -1 means no layout.
     */
    private transient int hoverCell;
    private transient JComponent tipComponent;
    /**
     * When true, pointer events are ignored and painted cells are always dimmed.
     */
    private transient boolean placeholder;

    public ChartSheet() {
        placeholder = false;
    }

    /**
     * Takes the document from the owner but, unlike setOwner, leaves environment unset.
     */
    public ChartSheet(DocumentModel owner, int objectType) {
        this.owner = owner;
        this.objectType = objectType;
        document = owner.getDocument();
        flags = 2;
        placeholder = false;

    }

    public ChartSheet(RowSpanElement textContent, TextFrame textLayout, AttrTable docSettings, DoorData doc, int objectType) {
        this.contentRef = textContent;
        this.textLayout = textLayout;
        this.docSettings = docSettings;
        this.document = doc;
        this.objectType = objectType;
        flags = 2;
        placeholder = false;
    }

    /**
     * A null owner is ignored, so the previous owner and environment stay in place.
     */
    public void setOwner(DocumentModel owner) {
        if (owner != null) {
            this.owner = owner;
            environment = owner.getEnvironment();
        }
    }

    /**
     * Does nothing while placeholder is set or while a non-null owner reports a nonzero state;
     * only press and move events are handled.
     */
    @Override
    public void dispatchEvent(MouseEvent me, JComponent c, float af, float af1, float f, float f1, double d, float f2, float f3) {
        if (!(placeholder || owner != null && owner.getState() != 0)) {
            int cid = me.getID();
            int cx = me.getX();
            int cy = me.getY();
            switch (cid) {
                case MouseEvent.MOUSE_PRESSED:
                    // A press detaches this sheet from the tooltip and restarts the tip with null
                    // text.
                    if (ToolTip.TOOL_TIP.getMouseListeners().length > 0) {
                        ToolTip.TOOL_TIP.removeMouseListener(this);
                        ToolTip.TOOL_TIP.removeMouseWheelListener(this);
                    }
                    ToolTip.startTip(c, null, 500, cx, cy);
                    if (me.getButton() == MouseEvent.BUTTON1) {
                        hoverCell = cellAt(cx, cy);
                        if (c instanceof SlideView) {
                            // The insert request runs here, before the check below, so that check
                            // only changes the hover state kept for later painting and tooltips.
                            applyInsert((SlideView) c);
                        }
                        // Unless the solid object's direct type is 36 or 7, a press that hit a
                        // real cell leaves hoverCell at -1.
                        if ((getSolidObject() == null || (getSolidObject().getObjectTypeDirect() != 36 && getSolidObject().getObjectTypeDirect() != 7)) && hoverCell != -1 && hoverCell != 0) {
                            hoverCell = -1;
                            break;
                        }

                    }
                    break;
                case MouseEvent.MOUSE_MOVED:
                    int lastCell = hoverCell;
                    hoverCell = cellAt(cx, cy);
                    // Any result other than 0, including -1 for no layout, resets the cursor when
                    // there is no owner, setting 288 is off, or shapes are pending.
                    if (hoverCell != 0 && (owner == null || (!owner.getEnvironment().getSettings().isEnabled(288)) || ShapeUtil.pendingCount > 0)) {
                        ((SlideView) c).setCursor(Cursor.getDefaultCursor());
                    }
                    // Records whether tooltip listener registration changed on this move, which
                    // forces a repaint even if the cell did not change.
                    boolean hj = false;
                    // Off the cells the listeners are removed; over a cell they are added only
                    // when the tooltip has no mouse listeners at all, which avoids registering
                    // twice.
                    if (hoverCell == 0 || hoverCell == -1) {
                        if (ToolTip.TOOL_TIP.getMouseListeners().length > 0) {
                            ToolTip.TOOL_TIP.removeMouseListener(this);
                            ToolTip.TOOL_TIP.removeMouseWheelListener(this);
                            hj = true;
                        }
                    } else if (ToolTip.TOOL_TIP.getMouseListeners().length == 0) {
                        ToolTip.TOOL_TIP.addMouseListener(this);
                        ToolTip.TOOL_TIP.addMouseWheelListener(this);
                        hj = true;
                    }
                    // For example, moving inside cell 0x10002 with listeners already attached
                    // changes neither value, so no repaint and no new tip occur.
                    if (lastCell != hoverCell || hj) {
                        ISolidObject ss = getSolidObject();
                        if (ss != null) {
                            DrawObject dobj = ss.getParent();
                            if (dobj != null) {
                                ISolidObject[] sss = dobj.getChildren();
                                if (sss != null && sss.length > 0) {
                                    for (int i = 0, len = sss.length; i < len; i++) {
                                        // Clears the hover on every other sheet under the same
                                        // parent, so only this shape shows a highlighted cell.
                                        if (sss[i] != null && sss[i].getObjectID() != ss.getObjectID() && sss[i].getDataByPointer() instanceof ChartSheet) {
                                            ((ChartSheet) sss[i].getDataByPointer()).setHoverCell(-1);
                                        }
                                    }
                                }
                            }
                        }
                        c.repaint();
                        ToolTip.startTip((JComponent) me.getComponent(), getTipText(), 500, cx, cy);
                    }

                    break;
            }
        }
    }

    /**
     * Returns the id of the insert cell at the given point: the high 16 bits hold the row and
     * the low 16 bits the column, both counted from 1. Returns 0 when no cell is hit and -1
     * when no cells are laid out.
     */
    public int cellAt(int x, int y) {
        // Without a layout every point reports -1, which callers treat like a miss.
        if (cellRects == null) {
            return -1;
        }
        for (int i = 0; i < cellRects.length; i++) {
            int[] row = cellRects[i];
            int len = row.length;
            // Each cell uses four ints, so the column count is the row length divided by four.
            len /= 4;
            for (int j = 0; j < len; j++) {
                Rectangle cellRect = new Rectangle(row[j * 4], row[j * 4 + 1], row[j * 4 + 2], row[j * 4 + 3]);
                if (cellRect.contains(x, y)) {
                    // For example, the first cell of the second row gives (2 << 16) | 1 = 0x20001;
                    // since both parts start at 1, a hit is never 0.
                    return ((i + 1) << 16) | (j + 1);
                }
            }
        }
        return 0;
    }

    public int getHoverCell() {
        return hoverCell;
    }

    public void setHoverCell(int id) {
        hoverCell = id;
    }

    private String getTipText() {
        String ret = null;
        // Only the four known cell ids have text; any other value gives null, which is passed to
        // startTip as the tip text.
        switch (hoverCell) {
            case 0x10001:
                ret = ("\u63d2\u5165\u8868\u683c");
                break;
            case 0x10002:
                ret = ("\u63d2\u5165\u56fe\u8868");
                break;
            case 0x20001:
                ret = ("\u63d2\u5165\u56fe\u7247");
                break;
            case 0x20002:
                ret = ("\u63d2\u5165\u5a92\u4f53\u526a\u8f91");
                break;
        }
        return ret;
    }

    private void applyInsert(SlideView sv) {
        // Only the four known ids reach the toolbar, and the owner must be set when one of them is
        // hit.
        switch (hoverCell) {
            case 0x10001:
            case 0x10002:
            case 0x20001:
            case 0x20002:
                owner.getSystemContext().getToolbar().insertContent(solidObject, hoverCell);
                break;
        }
    }

    public Point2D getOrigin() {
        return origin;
    }

    public void setOrigin(Point2D origin) {
        this.origin = origin;
    }

    @Override
    public int getContentType() {
        return 7;
    }

    @Override
    public void paint(Graphics g, float f, float f1, float f2, float f3, float f4, int i, float f5, float f6, boolean flag, int j, boolean flag1) {
        paintCells(g, f, f1, f2, f3, f4, i, f5, f6, flag, j, flag1, false, false);
    }

    public void paintCells(Graphics g, float f1, float f2, float f3, float f4, float f5, int i, float f6, float f7, boolean flag, int level, boolean flag1, boolean full, boolean forceRepaint) {
        Image cellImg;
        // Text frames use the inherited painting only and never get a cell grid.
        if (isTextFrame()) {
            super.paint(g, f1, f2, f3, f4, f5, i, f6, f7, flag, level, flag1);
            return;
        }
        boolean hasText = hasContent();
        if (hasText && !placeholder) {
            // The inherited paint runs when dirty is false, or when dirty and forceRepaint are
            // both set.
            if (!dirty || !placeholder && !dirty && f5 != 0f || dirty && forceRepaint) {
                super.paint(g, f1, f2, f3, f4, f5, i, f6, f7, flag, level, flag1);
            }
            // Once the shape has text the grid is dropped, so cellAt reports -1 and the tooltip
            // listeners are removed.
            clearCells();
        } else {
            // In full mode the inherited paint is skipped; when dirty it runs only if placeholder
            // and forceRepaint are both set.
            if (!full && (!dirty || !placeholder && !dirty && f5 != 0f || placeholder && dirty && forceRepaint)) {
                super.paint(g, f1, f2, f3, f4, f5, i, f6, f7, flag, level, flag1);
            }
            // Cells are drawn only when flag1 is false, no shape session is active, the shape
            // utility is not busy, and level is at most 2 or full or placeholder is set.
            if (!flag1 && !ShapeUtil.isSessionActive() && !ShapeUtil.busy) {
                if (level <= 2 || full || placeholder) {

                    Graphics2D g2d = (Graphics2D) g;
                    app.doc.model.DocumentModel me = getLayer().getDocument();
                    // The renderer is marked active for the drawing and set back to inactive after
                    // the grid is done.
                    me.getRenderer().setActive(true);
                    ISolidObject ss = getSolidObject();
                    if (!hasText || placeholder) {
                        // A selected text attribute on the shape hides the grid instead of drawing
                        // it.
                        if (ss != null && CellAttributes.isSelected(ss.getShareAttLib(), ss.getTextAttRow(), ss.getTextAttLib())) {
                            clearCells();
                        } else {
                            cellRects = null;
                            // Full mode renders the base cell image at twice f6; otherwise the
                            // cached image is scaled by f6 for width and f7 for height.
                            cellImg = full ? ImageLoader.renderImage(2524, 0, f6 * 2.0F) : ImageLoader.getImageFor(2524, true);
                            int w = full ? cellImg.getWidth(null) : (int) (cellImg.getWidth(null) * f6);
                            int h = full ? cellImg.getHeight(null) : (int) (cellImg.getHeight(null) * f7);
                            Rectangle2D rect2D = ObjectRenderUtil.transformShape(ss.getFinalShape(), f6, f7, origin).getBounds2D();
                            // Gap between cells and around the grid, scaled for the screen DPI.
                            int dist = UIConstants.DPIAdjust(0x2);

                            // Gives up when the image has no area or the shape bounds are not
                            // strictly larger than one cell in both width and height.
                            if (w <= 0 || h <= 0 || rect2D.getHeight() <= h || rect2D.getWidth() <= w) {
                                clearCells();
                                return;
                            }
                            int type = ss.getShapeType();
                            double x = rect2D.getX();
                            double y = rect2D.getY();
                            double width = rect2D.getWidth();
                            double height = rect2D.getHeight();
                            // Linked shape types take their bounds from the transformed object
                            // shape instead of the final shape.
                            if (ShapeTypes.isLinkedShapeType(type)) {
                                Rectangle r = ShapeUtils.transformObjectShape(ss, f6, f7, origin, true).getBounds();
                                x = r.getX();
                                y = r.getY();
                                width = r.getWidth();
                                height = r.getHeight();
                            }
                            double targetRatio = 16.0 / 9.0;
                            // Float division, so a row count of zero gives an infinite or NaN
                            // ratio rather than an exception; an infinite ratio makes scaledW
                            // larger than nw, so the width is not shrunk.
                            double sRatio = (float) owner.getColumnIndex() / owner.getRowCount();
                            // shrink the cells by the paper ratio when two of them do not fit
                            int nw = w;
                            // Example: w 100, dist 2, width 180; 206 exceeds 180, and with a ratio
                            // of 4/3 the scale is 0.75, giving 75; the floor (180 - 6) / 2 = 87
                            // then raises nw to 87, where exactly two cells fit.
                            if (nw * 2 + 3 * dist > width) {
                                int scaledW = (int) (nw * (sRatio / targetRatio));
                                if (scaledW < nw) {
                                    nw = scaledW;
                                    if (nw < (width - 3 * dist) / 2.0) {
                                        nw = (int) (width - 3 * dist) / 2;
                                    }
                                }
                            }
                            // Height uses the inverse ratio; with the same 4/3 ratio the factor is
                            // about 1.33, so scaledH is not smaller and nh stays unchanged.
                            int nh = h;
                            if (nh * 2 + 3 * dist > height) {
                                int scaledH = (int) (nh * (targetRatio / sRatio));
                                if (scaledH < nh) {
                                    nh = scaledH;
                                    if (nh < (height - 3 * dist) / 2.0) {
                                        nh = (int) (height - 3 * dist) / 2;
                                    }
                                }
                            }
                            try {

                                // allocateCells sets cellRects to a fresh row by column array, or
                                // null when not even one cell fits.
                                if (allocateCells(width, height, nw, nh, dist)) {
                                    int row = cellRects.length;
                                    int col = cellRects[0].length / 4;

                                    // Centers the grid horizontally: half of the width left over
                                    // after all cells and the gaps between them.
                                    int startX = (int) (x + (width - nw * col - (col - 1) * dist) / 2.0);

                                    int cx = startX;
                                    // Centers the grid vertically in the same way.
                                    int cy = (int) (y + (height - nh * row - (row - 1) * dist) / 2.0);

                                    for (int rowIdx = 0; rowIdx < row; rowIdx++) {
                                        for (int j = 0; j < col; j++) {
                                            int cellId = ((rowIdx + 1) << 16) | (j + 1);
                                            // legacy mode moves the second column to the next row as the picture cell
                                            if (AppContext2.legacyMode) {
                                                if (j == 1) {
                                                    rowIdx++;
                                                    cellId = 0x20001;
                                                }
                                            }
                                            // The first cell keeps the image loaded above, which
                                            // matches the image cellImage picks for 0x10001.
                                            if (rowIdx != 0 || j != 0) {
                                                cellImg = cellImage(cellId, full, f6);
                                            }

                                            // Outside full mode every cell except the hovered one
                                            // is dimmed, and all cells are dimmed when placeholder
                                            // is set.
                                            boolean dis = !full && (hoverCell != cellId || placeholder);

                                            // Each cell is drawn into its own RGB buffer at nw by
                                            // nh, so dimming and alpha only touch that cell.
                                            BufferedImage buff = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_RGB);
                                            ((Graphics2D) buff.getGraphics()).drawImage(cellImg, 0, 0, nw, nh, null);
                                            if (dis) {
                                                buff = ImageUtils.adjustImage(buff, null, 0.0, 0.0, 0.0, 0.0, 1, 0.0, 1.0, null, 0);
                                                buff = ImageUtils.applyAlpha(buff, .3f);
                                            }
                                            g2d.drawImage(buff, cx, cy, nw, nh, null);
                                            // Stores the drawn rectangle so cellAt hit tests
                                            // against exactly what was painted.
                                            cellRects[rowIdx][j * 4] = cx;
                                            cellRects[rowIdx][j * 4 + 1] = cy;
                                            cellRects[rowIdx][j * 4 + 2] = nw;
                                            cellRects[rowIdx][j * 4 + 3] = nh;
                                            // Steps right by one cell and one gap; after each row,
                                            // cy moves down and cx goes back to startX.
                                            cx = (cx + nw + dist);
                                        }
                                        cy = (cy + nh + dist);
                                        cx = startX;
                                    }
                                }
                            } catch (Exception err) {
                            }
                        }
                    }
                    me.getRenderer().setActive(false);
                    // lockEditor runs on the editor layer after every pass that reached the cell
                    // drawing branch.
                    lockEditor(getLayer());
                }
            }
        }
    }

    @Override
    public void setSolidObject(Object so) {
        solidObject = (ISolidObject) so;
        // The placeholder flag follows the object's placeholder type 26, replacing any value set
        // through setPlaceholder.
        placeholder = solidObject.getPlaceHolderType() == 26;
    }

    public void setPlaceholder(boolean placeholder) {
        this.placeholder = placeholder;
    }

    @Override
    public boolean canEdit() {
        return true;
    }

    @Override
    public JComponent getEditor() {
        return getLayer();
    }

    /**
     * Detaches from the tooltip and drops the layout and references, so the tooltip no longer
     * calls back into a disposed sheet.
     */
    @Override
    public void dispose() {
        super.dispose();
        origin = null;
        cellRects = null;
        ToolTip.TOOL_TIP.removeMouseListener(this);
        ToolTip.TOOL_TIP.removeMouseWheelListener(this);
        owner = null;
        tipComponent = null;
        environment = null;
    }

    /**
     * Dropping the layout makes cellAt return -1, and the listeners are removed along with it.
     */
    private void clearCells() {
        cellRects = null;
        ToolTip.TOOL_TIP.removeMouseListener(this);
        ToolTip.TOOL_TIP.removeMouseWheelListener(this);
    }

    /**
     * Each dimension allows 2 cells if two cells plus three gaps fit, 1 if one cell plus two gaps
     * fit, else 0; for example height 180, nh 87 and dist 2 give 174 + 6 = 180, which is two rows.
     */
    private boolean allocateCells(double w, double h, int nw, int nh, int dist) {
        cellRects = null;
        int row = h >= nh * 2 + 3 * dist ? 2 : h >= nh + 2 * dist ? 1 : 0;
        int col = w >= nw * 2 + 3 * dist ? 2 : w >= nw + 2 * dist ? 1 : 0;
        // If either count is zero the layout stays null, the tooltip listeners are removed, and
        // the caller draws nothing.
        if (row == 0 || col == 0) {
            ToolTip.TOOL_TIP.removeMouseListener(this);
            ToolTip.TOOL_TIP.removeMouseWheelListener(this);
            return false;
        } else {
            cellRects = new int[row][col * 4];
        }
        return true;
    }

    /**
     * Maps each of the four cell ids to an image id; any other id returns null.
     */
    private Image cellImage(int cellId, boolean full, float scale) {
        int imgId = 0;
        switch (cellId) {
            case 0x10001:
                imgId = 2524;
                break;
            case 0x10002:
                imgId = 2503;
                break;
            case 0x20001:
                imgId = 2506;
                break;
            case 0x20002:
                imgId = 2507;
                break;
        }
        if (imgId != 0) {
            // Full mode renders the image at twice the scale, matching the base image rendered in
            // paintCells.
            return full ? ImageLoader.renderImage(imgId, 0, 2 * scale) : ImageLoader.getImageFor(imgId, true);
        }
        return null;
    }

    @Override
    public TextEditor getLayer() {
        if (isTextFrame()) {
            return super.getLayer();
        }
        // The editor is created lazily and created again whenever the cached frame's editor type
        // no longer matches objectType.
        if (frame == null || frame.getEditorType() != objectType) {
            frame = EditorHelper.getNavigationService().createEditor(document, objectType);
        }
        return frame;
    }

    private app.doc.model.DocumentModel getEditorHandle() {
        return getLayer().getDocument();
    }

    @Override
    public void beginEdit(JComponent container, float af, float af1, float f, float f1, double angle, float f2) {
        setNeedsRefresh(false);
        if (isTextFrame()) {
            beginEditing(container, af, af1, f, f1, angle, f2);
            return;
        }
        SlideUtils.setEditingState(owner, solidObject, true);
        SlideUtils.updateState(owner, solidObject);
        setEditing(true);
        boolean rebuild = false;
        boolean f28 = false;
        TextEditor layer = getLayer();
        setHostView(layer);
        layer.setOpaque(false);
        boolean me = false;
        layer.getDocFlagTimer(this);
        float userScale = f2;
        app.doc.model.DocumentModel me2 = getEditorHandle();
        layer.getDocFlagTimer(this);
        if (solidObject != null) {
            solidObject.pauseAdjustByShape(false);
        }
        // Compares the zoom cut to two decimals with the layer's zoom, so 1.256 becomes 1.25 and
        // counts as resized only if the layer differs.
        boolean resized = (int) (f2 * 100) / 100f != EditorHelper.getBorderService().getZoom(layer);

        if (layer.getCursorHandler() == null) {
            layer.setCursorHandler(new TextBinding(layer, objectType));
        }
        contentRef = getOrCreateModel();
        // A missing layout is created here, and a shape refresh is forced after layoutShape.
        if (textLayout == null) {
            rebuild = true;
            textLayout = createLayout(false);
        }
        if (resized) {
            applyFontScale(userScale, layer);
        }

        // A rotation change also forces the refresh and passes true as the last argument to
        // layoutShape.
        if (angle != textLayout.getRotation()) {
            rebuild = true;
            me = true;
        }

        textLayout.setRotation(angle);
        notifyLayout(layer, textLayout);
        textLayout.applyBullet(me2);
        textLayout.setVertical(dirty);
        layoutShape(layer, me2, af, af1, f, f1, userScale, resized, true, me);
        if (rebuild) {
            textLayout.refreshShape();
        }
        AppContext2 appctx = layer.getMainControl();
        if (layer.getCaret() != null && appctx != null) {
            ObjectMediatorHub omh = appctx.getMediatorHub();

            // For object type 7 with a mediator hub, the caret is turned off when the active
            // sheet's row or column reported by the hub is hidden; otherwise its state is left as
            // it is.
            if (omh != null && objectType == 7) {

                if (omh != null && objectType == 7 && (((SpreadsheetView) omh.invoke(23, null)).
                        getActiveSheet().isRowHidden((Integer) omh.invoke(8, null))
                        || ((SpreadsheetView) omh.invoke(23, null)).
                        getActiveSheet().isColumnHidden((Integer) omh.invoke(10, null)))) {
                    layer.getCaret().setActive(false);
                }


            } else {
                // Other object types, or a missing hub, always get an active caret.
                layer.getCaret().setActive(true);
            }
            layer.getCaret().setBaseline(getCaretOffset());
        }
        layer.layoutCaret();
        attachView(container, getSolidObject());
        // Object type 7 keeps its layer out of the container and never requests focus for it.
        if (objectType != 7) {
            container.add(layer, 0);
            if (!AppContext2.focusLocked) {
                layer.requestFocusInWindow();
            }
            layer.revalidate();
        }
        layer.activate();

    }

    @Override
    public void stopEdit(JComponent container) {
        JalsaLioSync.flushPending();
        if (isTextFrame()) {
            endEditing(container);
            return;
        }
        if (frame != null) {
            frame.getNullHelper().clear();
        }
        setEditing(false);

        textLayout.setVertical(dirty);

        TextEditor layer = getLayer();
        setHostView(null);
        AppContext2 appctx = layer.getMainControl();
        // A free table shape closes its table helper and resets the related status and option 820.
        if (getSolidObject() != null && getSolidObject().isPGFreeTable() && layer.getTableHelper() != null) {
            layer.getTableHelper().close();
            if (appctx != null) {
                BorderResolver.updateStatus(appctx, null);
                appctx.getOptions().setState(820, 0);
            }
        }
        layer.getDocFlagTimer(null);
        layer.getCaret().setActive(false);
        layer.getLayoutHelper().flush();
        long baseLine = getCaretOffset();
        textLayout.setOffset(0f, 0f);
        // A nonnegative caret offset collapses the selection to that point, and a flow item is
        // switched off when it lies entirely within this content's range.
        if (baseLine >= 0) {
            CaretState cs = layer.getCaret();
            cs.setStart(baseLine);
            cs.setEnd(baseLine);
            ((CaretPainter) layer.getCaret()).reset();
            layer.childList(false);
            FlowItem lt = LinkRemover.findFlowItem(layer);
            if (lt != null) {
                app.doc.model.DocumentModel dm = layer.getDocument();
                if (dm != null) {
                    long ln = lt.getStartOffset(dm);
                    long rn = lt.getEndOffset(dm);
                    if (ln >= getContentStart() && rn <= getContentEnd()) {
                        lt.active = false;
                    }
                }
            }
        }

        // In legacy mode with app mode 2 this returns early, skipping the table update, layer
        // removal, clip unregistering and editing state reset below.
        if (AppContext2.legacyMode) {
            if (appctx != null && appctx.getAppMode() == 2) {
                return;
            }
        }
        PGTableUtil.updateTable(layer, false);
        layer.getLayout().getParaFormat().getTabStops().setDefaultTab(0);
        layer.getLayout().getCharFormat().setCharMode((byte) 1);
        layer.getLayout().getParaFormat().setAnchorPoint(new Point());
        layer.getBlinkTimer().stop();
        if (objectType != 7) {
            container.remove(layer);
            container.revalidate();
            boolean rev = true;
            // Object type 14 holding a solid object of type 23 outside app mode 2 does not pull
            // focus back to the container.
            if (objectType == 14) {
                if (appctx != null) {
                    if (appctx.getAppMode() != 2) {
                        ISolidObject so = getSolidObject();

                        if (so != null) {
                            int tp = so.getObjectType();
                            if (tp == 23) {
                                rev = false;
                            }
                        }
                    }
                }
            }
            if (rev) {
                container.requestFocus();
            }
        }
        ClipUtils.unregister(this);
        // Clears the editing mark in the owner that beginEdit set.
        SlideUtils.setEditingState(owner, solidObject, false);
        SlideUtils.updateState(owner, solidObject);
        if (appctx != null) {
            appctx.getOptions().clearOption(-65537);
        }
    }

    /**
     * Reached through the tooltip listener registration; a wheel turn detaches this sheet and
     * restarts the tip with null text and no delay.
     */
    @Override
    public void mouseWheelMoved(MouseWheelEvent mwe) {
        ToolTip.TOOL_TIP.removeMouseListener(this);
        ToolTip.TOOL_TIP.removeMouseWheelListener(this);
        ToolTip.startTip(tipComponent, null, 0, 0, 0);
    }

    /**
     * A click on the tooltip dismisses it the same way as a wheel turn.
     */
    @Override
    public void mouseClicked(MouseEvent me) {

        ToolTip.TOOL_TIP.removeMouseListener(this);
        ToolTip.TOOL_TIP.removeMouseWheelListener(this);
        ToolTip.startTip(tipComponent, null, 0, 0, 0);
    }

    @Override
    public void mouseEntered(MouseEvent mouseevent) {
    }

    @Override
    public void mouseExited(MouseEvent mouseevent) {
    }

    @Override
    public void mousePressed(MouseEvent mouseevent) {
    }

    @Override
    public void mouseReleased(MouseEvent mouseevent) {
    }

    /**
     * Locks the model while rebinding; the editor's document is rebound only when a document was
     * already set.
     */
    public void bindModel(DoorData model) {
        synchronized (model) {
            if (document != null) {
                document = model;
                docSettings = document.getBinder().getDocSettings();
                getEditorHandle().bindDocument(document);
            } else {
                document = model;
                docSettings = document.getBinder().getDocSettings();
            }
        }
    }

    /**
     * The clone takes its owner from the source's sheet document when one exists, starts with
     * hoverCell at 0, and copies the placeholder flag.
     */
    @Override
    public TextContent copyTo(DoorData doors, int index, DoorData source, int docType, int sharedDocTypes, boolean isResidentModel) {
        ChartSheet clone = (ChartSheet) super.copyTo(doors, index, source, docType, sharedDocTypes, isResidentModel);
        if ((DocumentModel) ShapeUtil.getDocumentFromSheet(source) != null) {
            clone.setOwner((DocumentModel) ShapeUtil.getDocumentFromSheet(source));
        }
        clone.hoverCell = 0;
        clone.placeholder = placeholder;
        return clone;
    }
}
