package app.text.layout3;

import app.attrs.RowSpanElement;
import app.barcode.OleObjectEditor;
import app.barcode.ShapeLayoutUtil;
import app.contentcontrol.BorderPainter;
import app.doc.util.TextEditor;
import app.editor.input.CaretPainter;
import app.editor.input.DocumentPane;
import app.frontlayer.FrontLayerObjectPainter;
import app.shape.draw.ShapeUtil;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.text.run.BaseLayout;
import app.text.run.CharStyle;
import doc.api.layout.control.CaretState;
import doc.api.layout.model.CellRef;
import doc.api.layout.model.DocumentModel;
import doc.api.layout.view.Bounds;
import doc.api.layout.view.Container2;
import doc.api.layout.view.GroupNode;
import doc.api.layout.view.ItemNode;
import doc.api.layout.view.LayoutNode;
import doc.api.layout.view.LayoutParams;
import emo.commonkit.font.FontConfig;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetViewport;
import layout.shapes.BorderUtil;

import java.awt.Color;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Cell layout box that owns its paragraph children plus three shape groups (front layer, back
 * layer, center shapes), measures its content width and paints background, pattern, border,
 * guides, shapes and text in a fixed back-to-front order.
 */
public class CellBorder extends BaseLayout implements GroupNode, CellStyle {

    private static final int CELL_MIN_WIDTH = 10;

    protected float left;

    protected float leftGap;

    protected float spacingLeft;

    private float anchorPos;

    protected float bottomEdge;

    private float contentWidth;

    private List children;

    private List commentObjects;

    private List centerShapes;

    private ItemBand frontLayer;

    private ItemBand backLayer;

    private boolean dirty = false;

    private boolean reversed;

    private Rectangle2D.Float bounds;

    private int index;

    private boolean autoSize = false;


    private float measureExtent(List items, boolean isWidth) {
        float uLen = 0.0f;
        float vLen = 0.0f;
        if (items != null) {
            for (int i = 0, n = items.size(); i < n; i++) {
                ItemNode item = (ItemNode) items.get(i);
                if (item == null) continue;
                // Kinds 26 and 66 wrap a solid object whose bordered bounds are used; every other
                // item contributes its own offset plus size.
                if (item.kind() != 26
                        && item.kind() != 66) {
                    uLen = Math.max(uLen, item.getLeftOffset(false) + item.getWidth());
                    vLen = Math.max(vLen, item.getTopOffset(false) + item.getHeight());
                    continue;
                }
                ISolidObject obj = (ISolidObject) item.getObject();
                if (obj == null) continue;
                // A watermark object fills the whole cell, so measuring stops with the full width
                // and height.
                if (obj.getWaterMarkStringByPointer() != null) {
                    uLen = width;
                    vLen = height;
                    break;
                }
                // Layout type 6 objects are left out of the extent.
                if (obj.getLayoutType() == 6) continue;
                // Resets the shared rectangle so a call that leaves it untouched adds nothing
                // instead of the previous shape's bounds.
                bounds.setFrame(0, 0, 0, 0);
                ShapeLayoutUtil.getBoundsWithBorder(obj, bounds);
                uLen = Math.max(uLen, (float) (bounds.getX() + bounds.getWidth()));
                vLen = Math.max(vLen, (float) (bounds.getY() + bounds.getHeight()));
            }
        }

        return isWidth ? uLen : vLen;
    }


    public void updateWidth(boolean pervious) {
        if (getOwner() == null || getOwner().kind() == 47) {
            return;
        }

        float ff = left;

        float right = 0;
        LayoutNode child = getFirstChild();

        int[] ret = (int[]) ((RowSpanElement) styleElement).getExtra(1);

        // When limit starts true (previous pass requested, no child, or the extra value's first
        // entry is nonzero), every measuring step below is skipped and the full available width is
        // used.
        boolean limit = pervious || child == null || (ret != null && ret[0] != 0);

        //compute content width
        //comment objects: the last one sets the right edge
        if (!limit && commentObjects != null && commentObjects.size() > 0) {
            DocumentModel doc = this.getDocument();
            int orientation = ((AttrStyleManager) doc.getStyleManager()).getOrientation((CellRef) doc);
            if (orientation != 1 && orientation != 3) {
                ISolidObject obj = (ISolidObject) commentObjects.get(commentObjects.size() - 1);
                if (obj != null) {
                    right = Math.max(right, obj.getX(false) + obj.getWidth());
                    // Each step below only runs while limit is still false, so the first source
                    // that reaches width - leftGap stops all later measuring; later steps can only
                    // widen right, never shrink it.
                    limit = right >= width - leftGap;
                }
            }
        }

        //shapes
        List objs = this.getAllShapes();
        if (!limit && objs != null && objs.size() > 0) {
            RulerIndentMarker item = (RulerIndentMarker) objs.get(objs.size() - 1);
            if (item != null) {
                right = Math.max(right, item.getX() + item.getWidth());
                limit = right >= width - leftGap;
            }
        }

        // measureExtent writes shape bounds into this shared rectangle, so it must exist before
        // the back and front layer passes; the comment and shape passes above do not use it.
        if (bounds == null) {
            bounds = new Rectangle2D.Float();
        }

        if (!limit && backLayer != null) {
            right = Math.max(right, measureExtent(backLayer.getItems(), true));
            limit = right >= width - leftGap;
        }

        if (!limit && frontLayer != null) {
            float ww = measureExtent(frontLayer.getItems(), true);
            // measureExtent returns only values from max() over non-negative starts, width, or
            // height, so -1 is reached only if it can produce that value; keep this check in step
            // with measureExtent.
            if (ww == -1) {
                limit = true;
            } else {
                right = Math.max(right, ww);
                limit = right >= width - leftGap;
            }
        }

        //paragraph marks
        if (!limit) {
            float ww = measureExtent(children, true);
            right = Math.max(right, ww);
            limit = right >= width - leftGap;
        }

        // Content width is then the whole span after the left offset and right gap, e.g. width
        // 200, left 10, leftGap 15 gives 175.
        if (limit) {
            contentWidth = width - left - leftGap;
        } else {
            // w1 is the extent of shapes and marks measured from left; right is reset so the
            // paragraph scan below starts from zero before being merged with w1.
            float w1 = right - ff;
            right = 0;
            if (this.childCount() == 1) {
                if (child.kind() == 5) {
                    right = ((LayoutBox) child).getEndY();
                    // Clamps to the right gap; note the clamped value has left subtracted while
                    // the unclamped end does not.
                    if (right > width - leftGap) {
                        right = width - ff - leftGap;
                    }
                }
            } else {
                while (child != null) {
                    if (child.kind() == 5) {
                        right = Math.max(right, ((LayoutBox) child).getEndY());
                        if (right > width - leftGap) {
                            right = width - ff - leftGap;
                            // Once one paragraph reaches the gap no wider value is possible, so
                            // the scan stops early.
                            break;
                        }
                    }
                    child = child.getNext();
                }
            }
            right = Math.max(right, w1);

            // CELL_MIN_WIDTH keeps an empty or very narrow cell at least 10 units wide, so it
            // stays visible and hittable.
            contentWidth = Math.max(right, CELL_MIN_WIDTH);
        }
    }

    public void paintContent(FontConfig canvas, LayoutParams context, float x, float y, float scaleRatio, boolean antialias, boolean isWidth) {
        DocumentModel doc = getDocument();
        // Transform and clip are saved here and restored at the end; the early return when there
        // is no component skips that restore.
        AffineTransform oldTransform = canvas.getTransform();
        Shape oldClip = canvas.getClip();

        canvas.translate((int) (offsetX * scaleRatio), (int) (offsetY * scaleRatio));

        if (isWidth) {
            //clip the cell border
            float vvwf = (left + contentWidth + 6.0F) * scaleRatio - (left - 5.0F) * scaleRatio;
            // offsetX is added and then subtracted inside the scaled expression, so it cancels out
            // except for float rounding; the translate above already applied it.
            canvas.clipRect((int) ((left + offsetX - 5.0F) * scaleRatio - offsetX * scaleRatio), 0, (int) vvwf + 1, (int) (this.height * scaleRatio) + 2);
        } else {
            float f = (spacingLeft + anchorPos + 6.0F) * scaleRatio - (spacingLeft - 5.0F) * scaleRatio;
            canvas.clipRect(0, (int) ((spacingLeft + offsetY - 5.0F) * scaleRatio - offsetY * scaleRatio),
                    (int) (width * scaleRatio) + 2, (int) f + 1);
        }

        //paint background
        paintBackground(canvas, doc, scaleRatio, isWidth);
        //paint cell pattern
        paintPattern(canvas, doc, context, false, scaleRatio, isWidth);

        //paint lines
        drawGridLines(canvas, scaleRatio, doc);

        // The border is painted after background, pattern and grid lines so that it is drawn on
        // top of them.
        paintBorder(canvas, doc, scaleRatio, isWidth);

        drawSeparator(canvas, scaleRatio, doc, (TextEditor) getComponent(), getState());

        Shape lastShape = null;
        int searchFlag = resolveStyle(doc);
        Color highlightColor = ((WpDocument) doc).getSettings().getHighlightColor();

        // Raw mode follows the inverse of antialias while shapes are painted, is flipped back for
        // the text, and is cleared before returning.
        canvas.setRawMode(!antialias);

        //front layer images
        if (frontLayer != null) {
            List list = frontLayer.getItems();
            if (list != null && list.size() > 0) {
                // Each layer is drawn in two passes (flag true, then false) over the same list;
                // the pass order is kept per layer, and the front layer is painted before the back
                // layer.
                drawClippedShapes(canvas, doc, context, scaleRatio, true, true, list);
            }

            if (list != null && list.size() > 0) {
                drawClippedShapes(canvas, doc, context, scaleRatio, true, false, list);
            }
        }
        //back layer images
        if (backLayer != null) {
            List list = backLayer.getItems();
            if (list != null && list.size() > 0) {
                drawClippedShapes(canvas, doc, context, scaleRatio, true, true, list);
            }

            if (list != null && list.size() > 0) {
                drawClippedShapes(canvas, doc, context, scaleRatio, true, false, list);
            }
        }

        FrontLayerObjectPainter.paintForLayoutBox(this, scaleRatio);

        canvas.setRawMode(antialias);

        drawRulerMarks(canvas, scaleRatio);

        //paragraphs
        boolean visible = true;
        if (getOwner() != null) {
            visible = ((PageLayoutView) getOwner()).renderState != null ?
                    ((PageLayoutView) getOwner()).renderState.visibleFlag : true;
        }
        if (visible) {
            if (children != null && children.size() > 0) {
                drawClippedShapes(canvas, doc, context, scaleRatio, false, true, children);
            }

            LayoutNode line = getFirstChild();
            if (lastShape == null) {
                lastShape = canvas.getClip();
            }
            // lastShape is always null here, so lines are culled against the current clip bounds
            // in scaled units; lines outside it are not painted or highlighted.
            Rectangle bb = lastShape.getBounds();
            while (line != null) {
                if (bb.intersects(
                        line.offsetAlong((byte) 0) * scaleRatio, line.offsetAlong((byte) 1) * scaleRatio,
                        line.sizeAlong((byte) 0) * scaleRatio, line.sizeAlong((byte) 1) * scaleRatio)) {
                    line.paint(canvas, context, 0, 0, scaleRatio);
                    ((LayoutBox) line).paintHighlight(canvas, x, y, scaleRatio, searchFlag, highlightColor);
                }
                line = line.getNext();
            }

            FlatScrollBarUI.paintFrame(canvas, this, 0, 0, (float) 0, (float) 0, scaleRatio, true);

            if (children != null && children.size() > 0) {
                drawClippedShapes(canvas, doc, context, scaleRatio, false, false, children);
            }

        }

        TextEditor comp = (TextEditor) getComponent();
        if (comp == null) {
            return;
        }
        OleObjectEditor view = (OleObjectEditor) comp.getContext().getView();
        ISolidObject obj = view.getEditObject();
        if (obj != null && obj.isSelected() && doc.hasEditTarget()) {
            long apos = doc.resolveIndex(obj.getPositionID());
            // The drag outline is drawn only for a selected edit object whose anchor falls in this
            // cell's half-open position range.
            if (apos >= startPosition(doc) && apos < endPosition(doc)) {
                ShapeLayoutUtil.paintDragOutline(view, canvas, obj, scaleRatio, scaleRatio, null);
            }
        }


        //special mark paint
        drawCommentMarks(canvas, context, x, y, doc, scaleRatio, true, false, visible);

        if (centerShapes != null) {
            Marker.getInstance().paintItems(canvas, context, x, y, scaleRatio, centerShapes, doc, antialias);
        }
        BorderPainter.paintChain(canvas, doc, (TextEditor) getComponent(), this, x, y, scaleRatio);

        canvas.setRawMode(false);

        canvas.setTransform(oldTransform);
        canvas.setClip(oldClip);
    }

    private void paintBackground(FontConfig canvas, DocumentModel model, float atomWidth, boolean isWidth) {
        Color oldColor = canvas.getColor();

        Container2 layer = this.getContainer();
        CharStyle meta = null;
        canvas.getClip();
        if (layer != null) {
            meta = layer.getCharStyle();
        }
        // baseline 2 suppresses both background and border; baseline 1 forces the window color
        // whatever the document background is.
        if (meta != null && meta.baseline != 2) {
            TextEditor pane = (TextEditor) getComponent();
            if (meta.baseline == 1 || (!pane.getDocument().getCurrentStyle().hasBackground())) {
                canvas.setColor(UIConstants.WINDOW_BACKCOLOR);
            } else {
                canvas.setColor(pane.getDocument().getCurrentStyle().getBackground());
            }

            if (isWidth) {
                float vvwf = (left + contentWidth + 6.0F) * atomWidth - (left - 5.0F) * atomWidth;
                canvas.fillRect((int) ((left + offsetX - 5.0F) * atomWidth - offsetX * atomWidth), 0, (int) vvwf, (int) (this.height * atomWidth));
            } else {
                // The vertical case uses +5 here while the clip uses +6, so the filled band is one
                // unit shorter than the clip.
                float f = (spacingLeft + anchorPos + 5.0F) * atomWidth - (spacingLeft - 5.0F) * atomWidth;
                canvas.fillRect(0, (int) ((spacingLeft + offsetY - 5.0F) * atomWidth - offsetY * atomWidth), (int) (width * atomWidth), (int) f);
            }
        }

        canvas.setColor(oldColor);
    }

    private void paintBorder(FontConfig canvas, DocumentModel model, float atomWidth, boolean isWidth) {
        Color oldColor = canvas.getColor();

        Container2 layer = this.getContainer();
        CharStyle meta = null;
        canvas.getClip();
        if (layer != null) {
            meta = layer.getCharStyle();
        }
        if (meta != null && meta.baseline != 2) {
            if (isWidth) {
                float vvwf = (left + contentWidth + 6.0F) * atomWidth - (left - 5.0F) * atomWidth;
                float x = (left + offsetX - 5.0F) * atomWidth - offsetX * atomWidth;

                canvas.setColor(Color.black);
                // drawRect covers width-1 by height-1, and the two fillRects add a one-pixel
                // shadow along the right and bottom edges.
                canvas.drawRect((int) x, 0, (int) vvwf - 1, (int) (this.height * atomWidth - 1));
                canvas.fillRect((int) vvwf + (int) x, 1, 1, (int) (this.height * atomWidth));
                canvas.fillRect((int) x, (int) (this.height * atomWidth), (int) vvwf, 1);
            } else {
                float f = (spacingLeft + anchorPos + 5.0F) * atomWidth - (spacingLeft - 5.0F) * atomWidth;
                float y = (spacingLeft + offsetY - 5.0F) * atomWidth - offsetY * atomWidth;

                canvas.setColor(Color.black);
                canvas.drawRect(0, (int) y, (int) (width * atomWidth - 1), (int) f - 1);
                canvas.fillRect(1, (int) f + (int) y, (int) (width * atomWidth), 1);
                canvas.fillRect((int) (width * atomWidth), (int) y, 1, (int) f);
            }
        }

        canvas.setColor(oldColor);
    }

    private void paintPattern(FontConfig canvas, DocumentModel model, LayoutParams context, boolean antialias, float atomWidth, boolean isWidth) {
        Color oldColor = canvas.getColor();
        Container2 layer = getContainer();

        CharStyle meta = null;
        Paint tile = null;
        Image pattern = null;
        int type = 0;

        if (layer != null) {
            meta = layer.getCharStyle();
            int mode = layer.getPatternMode();
            type = layer.getPatternType();
            // Only pattern type 3 with mode 3 uses a tile image; every other combination uses the
            // container's fill paint.
            if (type == 3 && mode == 3) {
                pattern = layer.getTileImage();
            } else {
                tile = layer.getFillPaint();
            }
        }
        if ((pattern != null || tile != null) && meta != null && meta.noWrap) {
            if (!ShapeUtil.isExporting()) {
                int paintFlag = 0;
                boolean isShow = Marker.isShowable((TextEditor) getComponent(), model, getState());
                // paintFlag is always 0, so isShow alone picks the position-based fill over the
                // plain box fill.
                if (paintFlag == 0 && isShow) {
                    int mm = ((WpDocument) model).getSettings().getMode();
                    float minWidth = Marker.computeAvailableWidth(model, startPosition(model), this, mm);
                    // Layout mode 1 starts the fill at x 0; other modes start at minWidth. Both
                    // use width - minWidth as the fill width.
                    if (((WpDocument) model).getSettings().getLayoutMode() == 1) {
                        FlatScrollBarUI.drawTiledFill(canvas, 0, 0, width - minWidth, spacingLeft + anchorPos + 5.0F, atomWidth,
                                layer, tile, pattern, type, antialias);
                    } else {
                        FlatScrollBarUI.drawTiledFill(canvas, minWidth, 0, width - minWidth, spacingLeft + anchorPos + 5.0F, atomWidth,
                                layer, tile, pattern, type, antialias);
                    }
                } else {
                    if (isWidth) {
                        FlatScrollBarUI.drawTiledFill(canvas, 0, 0, left + contentWidth + 5.0F, height, atomWidth,
                                layer, tile, pattern, type, antialias);
                    } else {
                        FlatScrollBarUI.drawTiledFill(canvas, 0, 0, width, spacingLeft + anchorPos + 5.0F, atomWidth,
                                layer, tile, pattern, type, antialias);
                    }
                }
            }
        } else {
            if (meta != null && meta.baseline != 2) {
                if (meta.useDefaultSize) {
                    paintGuides(canvas, atomWidth, oldColor, isWidth);
                }
            }
        }
        canvas.setColor(oldColor);
    }


    protected void paintGuides(FontConfig canvas, float atomWidth, Color oldColor, boolean isWidth) {
        // An index of -1 turns off the corner guides.
        if (index == -1) {
            canvas.setColor(oldColor);
            return;
        }

        canvas.setColor(Color.lightGray);

        // Guide arms are 20 units long before scaling, and each corner is drawn only when both of
        // its margins are positive.
        int len = 20;

        //TOP LEFT
        if (spacingLeft > 0 && left > 0) {
            canvas.drawLine((int) (left * atomWidth), (int) ((spacingLeft - len) * atomWidth),
                    (int) (left * atomWidth), (int) (spacingLeft * atomWidth));
            canvas.drawLine((int) ((left - len) * atomWidth), (int) (spacingLeft * atomWidth),
                    (int) (left * atomWidth), (int) (spacingLeft * atomWidth));
        }

        //TOP right
        if (spacingLeft > 0 && leftGap > 0) {
            if (isWidth) {
                canvas.drawLine((int) ((left + contentWidth) * atomWidth), (int) ((spacingLeft - len) * atomWidth),
                        (int) ((left + contentWidth) * atomWidth), (int) (spacingLeft * atomWidth));
                canvas.drawLine((int) ((left + contentWidth) * atomWidth), (int) (spacingLeft * atomWidth),
                        (int) ((left + contentWidth + len) * atomWidth), (int) (spacingLeft * atomWidth));
            } else {
                canvas.drawLine((int) ((width - leftGap) * atomWidth), (int) ((spacingLeft - len) * atomWidth),
                        (int) ((width - leftGap) * atomWidth), (int) (spacingLeft * atomWidth));
                canvas.drawLine((int) ((width - leftGap) * atomWidth), (int) (spacingLeft * atomWidth),
                        (int) ((width - leftGap + len) * atomWidth), (int) (spacingLeft * atomWidth));
            }
        }

        //bottom left
        if (bottomEdge > 0 && left > 0) {
            if (isWidth) {
                canvas.drawLine((int) (left * atomWidth), (int) ((height - bottomEdge) * atomWidth),
                        (int) (left * atomWidth), (int) ((height - bottomEdge + len) * atomWidth));
                canvas.drawLine((int) ((left - len) * atomWidth), (int) ((height - bottomEdge) * atomWidth),
                        (int) (left * atomWidth), (int) ((height - bottomEdge) * atomWidth));
            } else {
                canvas.drawLine((int) (left * atomWidth), (int) ((spacingLeft + anchorPos) * atomWidth),
                        (int) (left * atomWidth), (int) ((spacingLeft + anchorPos + len) * atomWidth));
                canvas.drawLine((int) ((left - len) * atomWidth), (int) ((spacingLeft + anchorPos) * atomWidth),
                        (int) (left * atomWidth), (int) ((spacingLeft + anchorPos) * atomWidth));
            }
        }

        //bottom right
        if (bottomEdge > 0 && leftGap > 0) {
            if (isWidth) {
                canvas.drawLine((int) ((left + contentWidth) * atomWidth), (int) ((height - bottomEdge) * atomWidth),
                        (int) ((left + contentWidth) * atomWidth), (int) ((height - bottomEdge + len) * atomWidth));
                canvas.drawLine((int) ((left + contentWidth) * atomWidth), (int) ((height - bottomEdge) * atomWidth),
                        (int) ((left + contentWidth + len) * atomWidth), (int) ((height - bottomEdge) * atomWidth));
            } else {
                canvas.drawLine((int) ((width - leftGap) * atomWidth), (int) ((spacingLeft + anchorPos) * atomWidth),
                        (int) ((width - leftGap) * atomWidth), (int) ((spacingLeft + anchorPos + len) * atomWidth));
                canvas.drawLine((int) ((width - leftGap) * atomWidth), (int) ((spacingLeft + anchorPos) * atomWidth),
                        (int) ((width - leftGap + len) * atomWidth), (int) ((spacingLeft + anchorPos) * atomWidth));
            }
        }
    }


    /**
     * Returns 2 only when the first paragraph's first item is a kind 24 cell with an open viewport
     * whose cursor cell format is flagged; otherwise 0.
     */
    protected int getAlignmentFlag() {
        int s = 0;
        LayoutNode paragraph = getFirstChild();
        if (paragraph != null) {
            LayoutNode cell = paragraph.getFirstChild();
            if (cell != null && cell.kind() == 24) {
                SheetViewport c = ((FlowItem) cell).getViewport();
                SheetModel2 ec = c != null ? c.getCursorCell() : null;
                if (ec != null) {
                    if (c.isOpen()) {
                        s = ec.getFormatInfo().isFlagged() ? 2 : 0;
                    }
                }
            }
        }

        return s;
    }


    @Override
    public void distributeShapes(List objs, DocumentModel doc) {
        if (objs == null) return;
        List chols = new ArrayList();
        List chils = new ArrayList();
        List charts = new ArrayList();

        int mode = doc.getMode();
        for (int i = 0; i < objs.size(); i++) {
            RulerIndentMarker item = (RulerIndentMarker) objs.get(i);

            // In mode 2, shape type 2 items are left out of every group.
            if (mode == 2) {
                if (item.shapeType == 2) {
                    continue;
                }
            }

            long pos = item.getPosition(doc);
            ISolidObject ole = BorderUtil.findObject(doc, pos);
            // An anchored object's own position takes over from the item's, so the mark type comes
            // from where the object sits.
            if (ole != null) {
                pos = ShapeLayoutUtil.getPositionOf(doc, ole);
            }
            long type = TextEditUtil.getMarkType(pos);
            // The mark type sorts shapes into the front layer, the back layer, and everything else
            // into center shapes.
            if (type == 1152921504606846976L) {
                if (chols != null) {
                    chols.add(item);
                }
            } else if (type == 2305843009213693952L) {
                if (chils != null) {
                    chils.add(item);
                }
            } else {
                if (charts != null) {
                    charts.add(item);
                }
            }
        }

        // New lists replace the old groups, so a layer that is null keeps nothing and its shapes
        // are dropped.
        if (frontLayer != null) {
            frontLayer.setItems(chols);
        }
        if (backLayer != null) {
            backLayer.setItems(chils);
        }
        centerShapes = charts;
    }

    public boolean removeShape(RulerIndentMarker prop, DocumentModel doc) {
        long pos = prop.getPosition(doc);
        ISolidObject ole = BorderUtil.findObject(doc, pos);
        if (ole != null) {
            pos = ShapeLayoutUtil.getPositionOf(doc, ole);
        }

        long type = TextEditUtil.getMarkType(pos);
        if (type == 1152921504606846976L) {

            if (frontLayer != null) {
                if (frontLayer.getItemList() != null) {
                    frontLayer.getItemList().remove(prop);
                }
            }
        }

        // This is an else-if on its own, so a front-layer mark also falls through to the
        // centerShapes removal. Only the center-shape removal reports its result; layer removals
        // return false.
        if (type == 2305843009213693952L) {
            if (backLayer != null) {
                if (backLayer.getItemList() != null) {
                    backLayer.getItemList().remove(prop);
                }
            }
        } else if (centerShapes != null) {
            return centerShapes.remove(prop);
        }

        return false;
    }

    @Override
    public List getAllShapes() {
        // Builds a new list on each call in front, back, center order; updateWidth relies on the
        // last element being the last center shape, or the last layer shape if there are none.
        List shapes = new ArrayList();

        List items = null;
        if (frontLayer != null) {
            items = frontLayer.getItemList();
            for (int i = 0; items != null && i < items.size(); i++) {
                RulerIndentMarker item = (RulerIndentMarker) items.get(i);
                shapes.add(item);
            }
        }

        if (backLayer != null) {
            items = backLayer.getItemList();
            for (int i = 0; items != null && i < items.size(); i++) {
                RulerIndentMarker item = (RulerIndentMarker) items.get(i);
                shapes.add(item);
            }
        }

        for (int i = 0; centerShapes != null && i < centerShapes.size(); i++) {
            RulerIndentMarker item = (RulerIndentMarker) centerShapes.get(i);
            shapes.add(item);
        }

        return shapes;
    }

    @Override
    public boolean hasShapes() {
        List shapes = this.getAllShapes();
        if (shapes != null && shapes.size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isLocked() {
        return this.dirty;
    }

    @Override
    public void setLocked(boolean flag) {
        this.dirty = flag;
    }

    @Override
    public boolean isAutoSize() {
        return this.autoSize;
    }

    @Override
    public void setAutoSize(boolean flag) {
        this.autoSize = flag;
    }

    public Bounds getHitBounds(long disP, boolean backward, Bounds dim) {
        // When skipLookup is set, the caller's bounds come back unchanged.
        if (this.skipLookup) {
            return dim;
        }

        this.getAllShapes();

        DocumentPane pane = (DocumentPane) getComponent();
        if (pane == null) {
            return dim;
        }
        CaretState ctx = pane.getCaretState();
        long caretPos = ((CaretPainter) ctx).getCaretPos();

        RulerIndentMarker prop = Marker.getInstance().findItemAtPosition(this, disP, caretPos);
        if (prop != null) {
            dim = prop.getRange(disP, backward, dim);
            // Item ranges are local to this cell, so the cell offset is added to give the caller's
            // coordinates.
            dim.x += offsetX;
            dim.y += offsetY;
        }

        return dim;
    }

    void setClipping(boolean flag) {
        reversed = flag;
    }

    boolean isClipping() {
        return reversed;
    }


}
