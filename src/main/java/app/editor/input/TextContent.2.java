package app.editor.input;

import app.attrs.CellFormat;
import app.attrs.CellHelper;
import app.doc.model.TextModel;
import app.doc.util.EditorHelper;
import app.doc.util.MathUtil;
import app.doc.util.TextEditor;
import app.text.layout3.LayoutEditor;
import app.text.layout3.LayoutElement;
import app.text.layout3.LayoutUtils;
import app.text.layout3.TextFrame;
import app.text.layout3.TextObject;
import app.shape.ShapeObject;
import app.shape.draw.ShapeUtil;
import app.text.core.api.JalsaLioData;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.LayoutNode;
import game.commonkit.CellAttributes;
import emo.commonkit.font.FontConfig;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.JustSaver;
import emo.file.print.PrintSettings;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * Text body of a shape, painted by the paint method below. Every early return must undo the inset
 * translation that was applied, and the finally block always releases the document lock.
 */
public class TextContent extends DoorObject implements JustSaver, JalsaLioData {
    transient Rectangle2D.Float textBounds = new Rectangle2D.Float();
    protected transient ISolidObject solidObject;
    protected int objectType;
    /**
     * A value of -1 skips the span-length query, so paint always goes through the text layout.
     */
    protected byte flags;
    protected transient DoorData document;
    /**
     * When set, paint skips both the single-span shortcut and the plain-mode left-inset drop.
     */
    protected transient boolean dirty;
    protected transient TextFrame textLayout;
    protected transient long lastUpdate;
    protected transient int startPos = 0;
    /**
     * Two entries that paint reads, after calling getContentSize(), as extra room left ([0]) and
     * right ([1]) of the text box.
     */
    private transient float[] contentSize = new float[2];

    @Override
    public synchronized void paint(Graphics g, float dx, float dy, float width, float height, float angle, int margin,
            float scaleX, float scaleY, boolean selected, int renderMode, boolean printing) {
        // For link ranges the scale goes into the Graphics transform. scaleX and scaleY then
        // become 1 so later arithmetic does not scale a second time. The saved transform is
        // restored at the very end.
        AffineTransform at = null;
        if (this.solidObject != null && this.solidObject.isLinkRange()) {
            at = ((Graphics2D) g).getTransform();
            ((Graphics2D) g).scale(scaleX, scaleY);
            scaleY = 1.0F;
            scaleX = 1.0F;
        }

        // Insets are stored in document units and converted to pixels once, here.
        float m_left = MathUtil.toPixels(getInsetLeft());
        float m_right = MathUtil.toPixels(getInsetRight());
        float m_bottom = MathUtil.toPixels(getInsetBottom());
        float m_top = MathUtil.toPixels(getInsetTop());

        // The rotation centre uses the full box before insets are applied. For example, dx=10,
        // width=100, scaleX=2 gives cx=120.
        double cx = (dx + width / 2.0F) * scaleX;
        double cy = (dy + height / 2.0F) * scaleY;

        int translateX = 0, translateY = 0;

        // Inner top-left corner in device pixels, truncated to int because Graphics.translate is
        // called with these values.
        int rx = (int) ((dx + m_left) * scaleX);
        int ry = (int) ((dy + m_top) * scaleY);

        // In plain mode, with a non-zero alignment and no pending change, the left inset is left
        // out of the translation.
        if (ShapeUtil.isPlainMode() && this.solidObject != null
                && CellAttributes.getAlignment(this.solidObject.getShareAttLib(), this.solidObject.getTextAttRow(),
                        this.solidObject.getTextAttLib()) > 0
                && !this.dirty) {
            rx = (int) (dx * scaleX);
        }
        // These type codes draw in a space whose origin is the inner corner. dx and dy become 0,
        // and cx and cy shift by the same amount so rotation stays about the same point. Every
        // exit must translate back by (-rx, -ry).
        boolean needTranslate = this.objectType == 10 || this.objectType == 14 || this.objectType == 12
                || this.objectType == 19 || this.objectType == 26;

        if (needTranslate) {
            dx = 0.0F;
            dy = 0.0F;
            ((Graphics2D) g).translate(rx, ry);
            width = width - m_left - m_right;
            height = height - m_bottom - m_top;
            cx -= rx;
            cy -= ry;
        } else if (!isTextFrame()) {
            dx += m_left;
            dy += m_top;
            width = width - m_left - m_right;
            height = height - m_bottom - m_top;
        }

        // The unmapped mode is kept for the single-span check further down.
        int savedMode = renderMode;

        // Render modes 4-6 and 7 and above map back onto the base modes.
        if (renderMode >= 4 && renderMode < 7) {
            renderMode -= 4;
        } else if (renderMode >= 7) {
            renderMode -= 7;
        }

        // Placeholder type 12 paints nothing during export or print of a preview document.
        if (getSolidObject() != null && getSolidObject().getParent() != null
                && solidObject.getParent().isExporting()
                && (ShapeUtil.inPictureExport || PrintSettings.printing)
                && solidObject.getPlaceHolderType() == 12
                && solidObject.getParent().getDocument().isPreview()) {
            if (needTranslate)
                ((Graphics2D) g).translate(-rx, -ry);
            return;
        }

        // The lock is set just before the try so that the finally block always clears it, even if
        // the model query throws.
        TextEditor ed = getLayer();
        DocumentModel wbdoc = findTextHolder();
        wbdoc.getLockState().setLocked(true);

        // Set only once the early layout checks have passed. From then on, every exit goes through
        // unlockEditor in finally.
        boolean lockedEditor = false;
        try {
            // A length of exactly 1, with flags not -1, selects the single-span path, which needs
            // no text layout.
            long len = this.flags != -1 ? getOrCreateModel().getSpanLength(wbdoc) : 0L;

            // The layout is created lazily. If it is still null and the single-span path does not
            // apply, there is nothing to draw.
            if (this.textLayout == null && (this.flags == -1 || len != 1L)) {
                this.textLayout = getTextLayout();
            }

            if (this.textLayout == null && (this.flags == -1 || len != 1L)) {
                if (needTranslate)
                    ((Graphics2D) g).translate(-rx, -ry);
                return;
            }
            // A layout built against another host document is rebound and reshaped. This happens
            // only when this object is unlocked and the context reports no display entries.
            if (this.textLayout != null && wbdoc != this.textLayout.getHost()) {
                AppContext2 ctx = ed.getContext();
                if (!isLocked() && ctx != null && ctx.getDisplayInfo().count == 0) {
                    this.textLayout.rebindHost(wbdoc);
                    this.textLayout.refreshShape();
                }
            }

            lockedEditor = true;

            // Edit kinds 7 and 24 ignore every lock. A selection lock implies the range, cell and
            // sheet locks.
            boolean chart = (ed.getEditKind() == 7 || ed.getEditKind() == 24);

            boolean rstLocked = chart ? false : ed.isSelectionLocked();
            boolean rngLocked = chart ? false : (rstLocked || ed.isRangeLocked());
            boolean colLocked = chart ? false : (rstLocked || ed.isCellLocked());
            boolean certLocked = chart ? false : (rstLocked || ed.isSheetLocked());

            if (this.solidObject != null) {
                // JalsaLio never takes the sheet lock.
                certLocked = this.solidObject.isJalsaLio() ? false : certLocked;
            }
            // Painting requires a header row. It is cast to LayoutEditor just below to pass the
            // lock states.
            if (this.textLayout != null && this.textLayout.getHeaderRow() == null) {
                if (needTranslate)
                    ((Graphics2D) g).translate(-rx, -ry);
                return;
            }
            if (this.textLayout != null) {
                ((LayoutEditor) this.textLayout.getHeaderRow()).setLockStates(rngLocked, colLocked, certLocked);
            }

            // Every branch below narrows the clip with clipRect, which intersects with the current
            // clip, so this saved clip is restored before leaving.
            Shape clip = g.getClip();

            Object sm = null, st = null;

            // Single-span text is drawn by the document timer, not the text layout. It is skipped
            // entirely when the original mode was above 2, even though that mode was mapped back
            // above.
            if (this.flags != -1 && len == 1L && !this.dirty) {
                if (savedMode > 2) {
                    if (needTranslate)
                        ((Graphics2D) g).translate(-rx, -ry);
                    return;
                }
                int type = 14;
                DocumentModel doc = EditorHelper.getPaintService().getObjectAt(this.document, type).getDocument();

                Graphics2D g2 = (Graphics2D) g;

                // Angle is in degrees here. Antialiasing and pure strokes are forced only while
                // rotated, and the previous hints are put back after drawing.
                if (angle != 0.0F) {
                    g2.rotate(angle * Math.PI / 180.0D, cx, cy);
                    sm = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
                    st = g2.getRenderingHint(RenderingHints.KEY_STROKE_CONTROL);
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
                }

                float sight = getBaseline();

                int align = getAlignKind();

                boolean flexible = (align == 0);

                float w, x, h, y;
                // The clip is deliberately larger than the box so that glyphs may overflow it.
                // Horizontally it spans from one width left of dx to 1.5 widths right of it. For
                // width=40, x=dx-40 and w=100. Vertically it is twice the height, or four
                // baselines when the height is below one baseline.
                if (!flexible && align != 4) {
                    x = dx - width;
                    w = (5.0F * width / 2.0F);
                    y = dy - height / 2.0F;
                    h = (height < sight) ? (4.0F * sight) : (2.0F * height);
                    if (this.solidObject != null) {
                        LayoutNode root;
                        // With alignment 2 and auto-size, the clip grows upward by the tallest
                        // node with a negative indent, plus the bottom inset, plus the
                        // decoration's text end.
                        if (align == 2 && CellAttributes.isEnabled(this.solidObject.getShareAttLib(),
                                this.solidObject.getTextAttRow(), this.solidObject.getTextAttLib())
                                && this.textLayout != null && (root = this.textLayout.getRootNode()) != null) {
                            float height_event_T = 0.0F;
                            for (LayoutNode node = root.getFirst(); node != null; node = node.getNext()) {
                                if (node.getIndent() < 0.0F && node.getHeight() > height_event_T) {
                                    height_event_T = node.getHeight();
                                }
                            }
                            height_event_T += m_bottom;
                            TextObject dObj = ((LayoutElement) root).getDecoration();
                            if (dObj != null) {
                                height_event_T += dObj.getTextEnd();
                            }
                            y -= height_event_T;
                            h += height_event_T;
                        }
                        // The clip is never narrower than twice the shape's text width.
                        int WIDTH = (int) this.solidObject.getTextSize().getWidth();
                        if (w < WIDTH * 2) {
                            w = (WIDTH * 2);
                        }
                    }
                } else {
                    // Alignments 0 and 4 swap the roles: the generous margin goes to the width,
                    // and the box is centred on the larger of baseline and width.
                    w = (width < sight) ? (4.0F * sight) : (2.0F * width);
                    x = dx - Math.max(sight, width) / 2.0F;
                    y = dy - height;
                    h = (5.0F * height / 2.0F);
                    LayoutNode root;
                    // Only alignment 0 extends the clip, by the decoration's text end, both upward
                    // and in width.
                    if (flexible && this.textLayout != null && (root = this.textLayout.getRootNode()) != null) {
                        TextObject dObj = ((LayoutElement) root).getDecoration();
                        if (dObj != null) {
                            float height_event_T = dObj.getTextEnd();
                            y -= height_event_T;
                            w += height_event_T;
                            h += height_event_T;
                        }
                    }
                }
                g.clipRect((int) (x * scaleX), (int) (y * scaleX), (int) (w * scaleX), (int) (h * scaleX));

                lockEditor(ed);

                // The whole single-span drawing happens here. Everything after the return serves
                // only the layout path.
                ShapeUtil.getDocumentOf(wbdoc).getTimer().draw(this, doc, width, height, renderMode, g2, dx, dy, scaleX);

                if (angle != 0.0F) {
                    g2.rotate(-angle * Math.PI / 180.0D, cx, cy);
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, sm);
                    g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, st);
                }

                g.setClip(clip);
                if (needTranslate)
                    ((Graphics2D) g).translate(-rx, -ry);
                return;
            }

            // The layout gets the mapped mode, 0 to 3.
            this.textLayout.setRenderMode(renderMode);
            // Type 19 paints at integer coordinates, clipped to the inner box.
            if (this.objectType == 19) {
                int px = (int) dx;
                int py = (int) dy;

                g.clipRect((int) (dx * scaleX), (int) (dy * scaleX), (int) (width * scaleX), (int) (height * scaleX));
                lockEditor(ed);
                this.textLayout.paintAt(g, px, py, scaleX);
                g.setClip(clip);
            } else {
                Graphics2D g2 = (Graphics2D) g;

                boolean simpleRotation = (Math.abs(angle - 1.5707963267948966D) < 0.009999999776482582D);
                if (angle != 0.0F) {
                    // Types 7 and 24 are not rotated here but still get the pure-stroke hint. The
                    // undo further down mirrors this exactly.
                    if (this.objectType != 7 && this.objectType != 24)
                        g2.rotate(angle * Math.PI / 180.0D, cx, cy);
                    st = g2.getRenderingHint(RenderingHints.KEY_STROKE_CONTROL);
                    g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
                }
                // Text frames apply their insets here, because the non-frame inset step above was
                // skipped for them.
                if (isTextFrame()) {
                    // The selection highlight is drawn only when the Graphics also implements
                    // FontConfig.
                    if (g instanceof FontConfig) {
                        LayoutUtils.drawSelectionHighlight((FontConfig) g, this.textLayout, dx + m_left, dy + m_top,
                                width - m_left - m_right, height - m_top - m_bottom, scaleX, true);
                    }

                    if (this.solidObject != null && !this.solidObject.isJalsaLio()) {
                        float fx = dx;
                        float fy = dy;
                        float fw = width;
                        float fh = height;
                        int align = getAlignKind();
                        boolean flexR = false;
                        // The clip is widened by one pixel to the left, unless the left inset
                        // covers less than one device pixel. The extra 1.0 on w2 and the +0.5
                        // terms round to the nearest pixel.
                        if (align != 0 && align != 4) {
                            float x2 = dx + m_left;
                            float w2 = width - m_left - m_right + 1.0F;
                            flexR = ((m_left * scaleX) < 1.0F);
                            g.clipRect((int) (x2 * scaleX + 0.5D) - (flexR ? 0 : 1), (int) (fy * scaleY + 0.5D),
                                    (int) (w2 * scaleX + 0.5D) + (flexR ? 0 : 1), (int) (fh * scaleY + 0.5D));
                        } else {
                            // The stored content size extends the clip to the left and right. A
                            // further 2 units of margin are added when the left extension is
                            // positive.
                            float tpd = 0.0F;
                            getContentSize();
                            if (this.contentSize[0] > 0.0F) {
                                tpd = 2.0F;
                            }
                            float x2 = dx - this.contentSize[0] - tpd;
                            float w2 = width + this.contentSize[0] + this.contentSize[1] + tpd;
                            float y2 = dy + m_top;
                            float h2 = height - m_bottom - m_top;
                            // Below compatibility level 15, shape type 4 keeps only half of the
                            // top and bottom insets inside the clip. Without a document the level
                            // counts as 15.
                            if ((wbdoc != null ? wbdoc.getCellFormat().getCompatibilityLevel((CellRef) wbdoc) : 15) < 15
                                    && getSolidObject().getShapeType() == 4) {
                                y2 = dy + m_top / 2.0F;
                                h2 = height - m_bottom / 2.0F - m_top / 2.0F;
                            }
                            flexR = ((m_top * scaleY) < 1.0F);
                            g.clipRect((int) (x2 * scaleX + 0.5D), (int) (y2 * scaleY + 0.5D) - (flexR ? 0 : 1),
                                    (int) (w2 * scaleX + 0.5D), (int) (h2 * scaleY + 0.5D) + (flexR ? 0 : 1) + 1);
                        }
                    }
                } else {
                    // edge is the one-pixel widening of the clip toward the text. pad enlarges the
                    // final clip on every side.
                    int edge = 1;
                    int pad = 0;
                    if (getSolidObject() != null && getSolidObject().isPGFreeTable())
                        pad = 2;

                    float px = dx, py = dy, pw = width, ph = height;
                    int align = getAlignKind();

                    AttrTable attrTable1 = this.solidObject.getShareAttLib();
                    int attrRow1 = this.solidObject.getTextAttRow();
                    int attrLib1 = this.solidObject.getTextAttLib();
                    int wrapType1 = CellAttributes.getStyle(attrTable1, attrRow1, attrLib1);
                    boolean bAutoSize = CellAttributes.isEnabled(attrTable1, attrRow1, attrLib1);
                    boolean autoTS = CellAttributes.isSelected(attrTable1, attrRow1, attrLib1);
                    int align2 = CellAttributes.getIndex(attrTable1, attrRow1, attrLib1);
                    // Full extent of the laid-out text, compared below with the inner box.
                    float contentW = (getTextExtent())[0];
                    float contentH = (getTextExtent())[1];
                    DoorData cellData = this.solidObject.getCellObjectSheet();

                    int flowRule = this.textLayout.getFlowIndex();
                    LayoutNode rootNode = this.textLayout.getRootNode();
                    int lineDir = 0;
                    if (rootNode != null)
                        lineDir = rootNode.getOrder();

                    Rectangle2D textSize = this.solidObject.getDefaultTextSize();

                    // Alignments 0 and 4 lay text along the other axis, so the measuring and
                    // clipping below switch from widths to heights.
                    boolean tH = (align == 0);
                    float textH = height;
                    float textW = width;
                    // Set when the first line alone is wider (or taller) than the frame.
                    boolean firstCut = false;
                    // Set when that first line still fits once the inset is counted in.
                    boolean firstFits = false;
                    // This runs only for type 12 with fill type 0, wrap style other than 3, and
                    // text wider than the box. It finds how much text fits. Whole nodes are summed
                    // while they fit. At a node that does not fit, its children are summed until
                    // one overflows. The inner break ends only that node's children, and later
                    // nodes are still examined. Example: width=100 and one node of 120 with
                    // children 60 and 50 gives textW=60.
                    if (!tH && align != 4) {
                        if (wrapType1 != 3 && this.objectType == 12 && getFillType() == 0 && this.textLayout != null
                                && this.textLayout.getRootNode() != null && contentW > width) {
                            LayoutNode currentNode = this.textLayout.getRootNode();
                            float sum = 0.0F;
                            for (; currentNode != null; currentNode = currentNode.getNext()) {
                                if (!(sum + currentNode.getWidth() < width)) {
                                    for (LayoutNode currentNode2 = currentNode.getFirst(); currentNode2 != null;
                                            currentNode2 = currentNode2.getNext()) {
                                        if (sum + currentNode2.getWidth() > width) {
                                            // The very first child already overflows. It still
                                            // counts as fitting if the inset on the side the text
                                            // grows into absorbs it: the right inset for alignment
                                            // 2, the left inset otherwise.
                                            if (sum == 0.0F) {
                                                firstCut = true;
                                                boolean fits;
                                                if (align == 2) {
                                                    fits = currentNode2.getWidth() < width + m_right;
                                                } else {
                                                    fits = currentNode2.getWidth() < width + m_left;
                                                }
                                                if (fits) {
                                                    firstCut = false;
                                                    firstFits = true;
                                                    sum = currentNode2.getWidth();
                                                }
                                            }
                                            break;
                                        }
                                        sum += currentNode2.getWidth();
                                    }
                                } else {
                                    sum += currentNode.getWidth();
                                }
                            }
                            textW = sum;
                        }
                    } else if (wrapType1 != 3 && this.objectType == 12 && getFillType() == 0 && this.textLayout != null
                            && this.textLayout.getRootNode() != null && contentH > height) {
                        LayoutNode currentNode = this.textLayout.getRootNode();
                        float sum = 0.0F;
                        for (; currentNode != null; currentNode = currentNode.getNext()) {
                            if (!(sum + currentNode.getHeight() < height)) {
                                for (LayoutNode currentNode2 = currentNode.getFirst(); currentNode2 != null;
                                        currentNode2 = currentNode2.getNext()) {
                                    if (sum + currentNode2.getHeight() > height) {
                                        if (sum == 0.0F) {
                                            firstCut = true;
                                            if (currentNode2.getHeight() < height + m_bottom) {
                                                firstCut = false;
                                                firstFits = true;
                                                sum = currentNode2.getHeight();
                                            }
                                        }
                                        break;
                                    }
                                    sum += currentNode2.getHeight();
                                }
                            } else {
                                sum += currentNode.getHeight();
                            }
                        }
                        textH = sum;
                    }
                    float clipX;
                    float clipW;
                    float clipY;
                    float clipH;
                    if (!tH && align != 4) {
                        // A left inset below one device pixel gets no one-pixel widening.
                        if (m_left * scaleX < 1.0F)
                            edge = 0;
                        // These types get a tight clip built from the measured text. Types 10, 14
                        // and 11, and type-5 content objects, instead take the generous clip
                        // further down and hide the layout's visible flag.
                        if (this.objectType != 10 && this.objectType != 14 && this.objectType != 11
                                && (this.objectType != 5 || !ShapeUtil.isContentObject(this.solidObject))) {
                            clipX = dx - edge;
                            clipY = dy - m_top;
                            // The clip width is the measured text, or the box plus the right inset
                            // when even the first piece overflows.
                            if (!firstCut) {
                                clipW = textW;
                            } else {
                                clipW = width + m_right;
                            }
                            clipH = height + m_bottom + m_top;
                            // The offsets below are skipped for object type 10, wrap style 3 and
                            // any JalsaLio.
                            if (this.solidObject.getObjectType() != 10 && wrapType1 != 3 && !this.solidObject.isJalsaLio()
                                    && !this.solidObject.isJalsaLioToShape()) {
                                // align2 selects how the text is placed along the box. The
                                // recurring case flowRule==1 with lineDir==1 keeps the text
                                // position and widens the clip left by the left inset. Assignments
                                // to dx replace any inset added earlier. Centring example:
                                // width=100 and contentW=140 give dx=-20, so 20 overflows each
                                // side.
                                switch (align2) {
                                    case 1:
                                        if (bAutoSize && !(contentW > width) || align == 2) {
                                            if (align == 2) {
                                                if (!bAutoSize && contentH <= height) {
                                                    if (contentW > width) {
                                                        if (!firstCut) {
                                                            dx -= (textW - width) / 2.0F;
                                                            clipX += dx - edge;
                                                            break;
                                                        }
                                                        if (flowRule == 1 && lineDir == 1) {
                                                            dx = (width - contentW) / 2.0F;
                                                            clipX -= m_left;
                                                            clipW += m_left;
                                                        }
                                                        break;
                                                    }
                                                    dx = (width - contentW) / 2.0F;
                                                    break;
                                                }
                                                if (contentW > width && flowRule == 1 && lineDir == 1) {
                                                    dx = (width - contentW) / 2.0F;
                                                    clipX -= m_left;
                                                    clipW += m_left;
                                                    break;
                                                }
                                                if (!firstCut) {
                                                    dx -= (textW - width) / 2.0F;
                                                    clipX += dx - edge;
                                                }
                                            }
                                            break;
                                        }
                                        if (bAutoSize && contentW > width) {
                                            if (flowRule == 1 && lineDir == 1) {
                                                dx = (contentW - width) / 2.0F;
                                                clipX -= m_left;
                                                clipW += m_left;
                                                break;
                                            }
                                            if (!firstCut && !firstFits) {
                                                dx -= (width - textW) / 2.0F;
                                                clipX += dx + edge + width - textW;
                                                break;
                                            }
                                            if (firstCut) {
                                                clipX = dx - m_left;
                                            }
                                            break;
                                        }
                                        if (flowRule == 1 && lineDir == 1
                                                || contentW <= width && (flowRule != 1 || lineDir != 1)) {
                                            dx = (width - contentW) / 2.0F;
                                            if (flowRule == 1 && lineDir == 1) {
                                                clipX -= m_left;
                                                clipW += m_left;
                                            }
                                            break;
                                        }
                                        dx = width - contentW;
                                        if (!firstCut) {
                                            clipX += edge + width - textW;
                                            break;
                                        }
                                        clipX = -m_left;
                                        break;
                                    case 2:
                                    case 5:
                                        if (align == 2) {
                                            if (bAutoSize) {
                                                if (contentW > width && (flowRule != 1 || lineDir != 1)) {
                                                    dx = contentW - width;
                                                    if (!firstCut && !firstFits) {
                                                        dx += width - textW;
                                                        clipW = width;
                                                    }
                                                    break;
                                                }
                                                if (contentW > width && flowRule == 1 && lineDir == 1) {
                                                    clipX -= m_left;
                                                    clipW += m_left;
                                                }
                                                break;
                                            }
                                            if (!bAutoSize) {
                                                if (!firstCut && contentW > width && (flowRule != 1 || lineDir != 1)
                                                        && !firstFits) {
                                                    dx += width - textW;
                                                    clipW = width;
                                                    break;
                                                }
                                                if (!(contentW <= width)
                                                        && (!(contentW > width) || flowRule != 1 || lineDir != 1)) {
                                                    break;
                                                }
                                                dx = width - contentW;
                                                clipX -= m_left;
                                                clipW += m_left;
                                            }
                                            break;
                                        }
                                        if (contentW > width && (flowRule != 1 || lineDir != 1)) {
                                            dx = width - contentW;
                                            if (!firstCut) {
                                                if (!firstFits) {
                                                    dx -= width - textW;
                                                    clipX += (float) edge;
                                                }
                                                break;
                                            }
                                            clipX = -m_left;
                                        }
                                        break;
                                    case 4:
                                        if (align == 2) {
                                            if (bAutoSize && contentW > width && (flowRule != 1 || lineDir != 1)) {
                                                dx = (contentW - width) / 2.0F;
                                                if (!firstCut && !firstFits) {
                                                    dx += (width - textW) / 2.0F;
                                                    clipW += (width - textW) / 2.0F;
                                                }
                                                break;
                                            }
                                            if (bAutoSize && contentW > width && flowRule == 1 && lineDir == 1) {
                                                clipX -= m_left;
                                                clipW += m_left;
                                                break;
                                            }
                                            if (!bAutoSize && (contentW <= width
                                                    || contentW > width && flowRule == 1 && lineDir == 1)) {
                                                dx = (width - contentW) / 2.0F;
                                                clipX -= m_left;
                                                clipW += m_left;
                                                break;
                                            }
                                            if (!bAutoSize && contentW > width && (flowRule != 1 || lineDir != 1)) {
                                                dx = (width - textW) / 2.0F;
                                                if (!firstCut) {
                                                    clipX += dx - edge;
                                                }
                                            }
                                            break;
                                        }
                                        if (!bAutoSize && contentW > width) {
                                            if (flowRule == 1 && lineDir == 1) {
                                                dx = (width - contentW) / 2.0F;
                                                clipX -= m_left;
                                                clipW += m_left;
                                                break;
                                            }
                                            dx = width - contentW;
                                            if (!firstCut) {
                                                clipX += edge + width - textW;
                                                break;
                                            }
                                            clipX = -m_left;
                                            break;
                                        }
                                        if (bAutoSize && (!(contentW > width) || flowRule == 1 && lineDir == 1)) {
                                            if (bAutoSize && contentW > width && flowRule == 1 && lineDir == 1) {
                                                clipX -= m_left;
                                                clipW += m_left;
                                            }
                                            break;
                                        }
                                        dx = (width - contentW) / 2.0F;
                                        if (!firstCut) {
                                            clipX += edge + width - textW;
                                            break;
                                        }
                                        clipX = -m_left;
                                        break;
                                    default:
                                        if (!bAutoSize && align != 2) {
                                            dx = width - contentW;
                                            if (!firstCut) {
                                                clipX += edge + width - textW;
                                                break;
                                            }
                                            clipX = -m_left;
                                            break;
                                        }
                                        if (!firstCut) {
                                            if (align != 2) {
                                                clipX = dx + width - textW;
                                                break;
                                            }
                                            if (firstFits) {
                                                clipW = width;
                                            }
                                            break;
                                        }
                                        if (firstCut && align != 2) {
                                            clipX = dx - m_left;
                                        }
                                        break;
                                }
                                // Unless the text is auto-sized and fits, it is also placed
                                // vertically. The anchor defaults to 1 and comes from the style of
                                // the model's first run only when align2 < 3.
                                if (!bAutoSize || contentW > width || contentH > height) {
                                    int anchor = 1;
                                    if (align2 < 3) {
                                        TextModel model = getOrCreateModel();
                                        if (model != null) {
                                            TextRun textRun = CellHelper.getItemAt(cellData, model.getStartRow(wbdoc), 0);
                                            anchor = wbdoc.getCellFormat().getAnchor(textRun.getStyleId());
                                        }
                                    }
                                    // Anchor 0 aligns to the bottom only for alignment 2. Anchor 1
                                    // centres. Anchor 2 aligns to the bottom only without
                                    // auto-size and for alignments other than 2.
                                    switch (anchor) {
                                        case 0:
                                            if (align == 2) {
                                                dy = height - contentH;
                                            }
                                            break;
                                        case 1:
                                            if (bAutoSize && !(contentH > height)) {
                                                break;
                                            }
                                            dy = (height - contentH) / 2.0F;
                                            break;
                                        case 2:
                                            if (!bAutoSize && align != 2) {
                                                dy = height - contentH;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        } else {
                            float sight = getBaseline();
                            // Cleared here and restored after paintText from the plain-mode flag.
                            this.textLayout.setVisibleFlag(false);
                            clipX = dx - width;
                            clipW = 5.0F * width / 2.0F;
                            // A negative height keeps the clip top at dy instead of lifting it by
                            // half the height.
                            clipY = height < 0.0F ? dy : dy - height / 2.0F;
                            clipH = height < sight ? 4.0F * sight : 2.0F * height;
                            LayoutNode root;
                            // Same upward extension as in the single-span path. It is skipped for
                            // JalsaLio, PG free tables and organization charts.
                            if (align == 2 && CellAttributes.isEnabled(attrTable1, attrRow1, attrLib1)
                                    && !this.solidObject.isJalsaLio() && !this.solidObject.isPGFreeTable()
                                    && !this.solidObject.isOrganization()
                                    && (root = this.textLayout.getRootNode()) != null) {
                                float height_event_T = 0.0F;
                                for (LayoutNode node = root.getFirst(); node != null; node = node.getNext()) {
                                    if (node.getIndent() < 0.0F && node.getHeight() > height_event_T) {
                                        height_event_T = node.getHeight();
                                    }
                                }
                                TextObject dObj = ((LayoutElement) root).getDecoration();
                                if (dObj != null) {
                                    height_event_T += dObj.getTextEnd();
                                }
                                float extra = height_event_T + m_bottom;
                                clipY -= extra;
                                clipH += extra;
                            }
                        }
                    } else {
                        // The vertical counterpart: a top inset below one device pixel gets no
                        // one-pixel widening.
                        if (m_top * scaleY < 1.0F)
                            edge = 0;
                        float sight = getBaseline();
                        // Boxes narrower than one baseline are centred on the baseline width,
                        // except for types 12, 14 and 10.
                        if (this.objectType != 12 && this.objectType != 14 && this.objectType != 10 && width < sight) {
                            dx -= (sight - width) / 2.0F;
                        }
                        if (this.objectType != 10 && this.objectType != 14 && this.objectType != 11
                                && (this.objectType != 5 || !ShapeUtil.isContentObject(this.solidObject))) {
                            clipX = dx - m_left;
                            // The clip hugs the measured height unless the first line is cut or
                            // autoTS is set. In those cases it covers the whole box plus insets.
                            if (!firstCut && !autoTS) {
                                clipY = dy - edge;
                            } else {
                                clipY = dy - m_top;
                            }
                            clipW = width + m_left + m_right;
                            if (!firstCut && !autoTS) {
                                clipH = textH;
                            } else {
                                clipH = height + m_top + m_bottom;
                            }
                            // A first run at level 4 clips from the top inset over the box plus
                            // the bottom inset. A ratio strictly between 0 and 1 raises the clip
                            // top by two edges.
                            if (getOrCreateModel() != null) {
                                TextRun textRun = CellHelper.getItemAt(cellData, getOrCreateModel().getStartRow(wbdoc), 0);
                                CellFormat cellFormat = wbdoc.getCellFormat();
                                float objectsize = textRun != null ? cellFormat.getRatio(textRun) : 0.0F;
                                if ((textRun != null ? cellFormat.getLevel(textRun) : 0) == 4) {
                                    clipY = dy - m_top;
                                    clipH = height + m_bottom;
                                } else if (objectsize < 1.0F && objectsize > 0.0F) {
                                    clipY -= (float) (2 * edge);
                                    clipH = height + m_bottom;
                                }
                            }
                            if (this.solidObject.getObjectType() != 10 && wrapType1 != 3 && !this.solidObject.isJalsaLio()
                                    && !this.solidObject.isJalsaLioToShape()) {
                                // Same placement rules as above, applied along the height.
                                switch (align2) {
                                    case 1:
                                        if (bAutoSize && contentW > width && flowRule == 1 && lineDir == 1) {
                                            if (contentH > height) {
                                                clipY = dy - m_top;
                                                dy = (height - contentH) / 2.0F;
                                            }
                                            break;
                                        }
                                        if (!bAutoSize && contentH <= height
                                                || contentH > height && flowRule == 1 && lineDir == 1) {
                                            clipY = dy - m_top;
                                            clipH = height + m_bottom + m_top;
                                            dy = (height - contentH) / 2.0F;
                                            break;
                                        }
                                        if (!firstCut) {
                                            if (!firstFits) {
                                                dy = (height - textH) / 2.0F;
                                            }
                                            clipH = dy + textH;
                                        }
                                        break;
                                    case 2:
                                    case 5:
                                        if (bAutoSize && contentH > height) {
                                            if (flowRule == 1 && lineDir == 1) {
                                                clipY = dy - m_top;
                                                clipH = height + m_bottom + m_top;
                                                break;
                                            }
                                            if (firstCut) {
                                                dy = contentH - height;
                                                break;
                                            }
                                            if (firstFits) {
                                                dy = contentH - height;
                                                clipH += height - height;
                                                break;
                                            }
                                            dy = contentH - textH;
                                            clipH += height - textH;
                                            break;
                                        }
                                        if (!bAutoSize && (contentH <= height
                                                || contentH > height && flowRule == 1 && lineDir == 1)) {
                                            if (contentH > height && flowRule == 1 && lineDir == 1) {
                                                clipY = dy - m_top;
                                                clipH = height + m_bottom + m_top;
                                            }
                                            dy = height - contentH;
                                            break;
                                        }
                                        if (!bAutoSize && contentH > height && (flowRule != 1 || lineDir != 1)
                                                && !firstCut) {
                                            if (!firstFits) {
                                                dy += height - textH;
                                            }
                                            clipH += dy;
                                        }
                                        break;
                                    case 4:
                                        if (this.solidObject.isIconObj()) {
                                            dy = (height - contentH) / 2.0F;
                                            break;
                                        }
                                        if (bAutoSize && contentH > height
                                                && (contentW <= width || flowRule != 1 || lineDir != 1)) {
                                            if (firstCut) {
                                                dy = (contentH - height) / 2.0F;
                                                break;
                                            }
                                            if (firstFits) {
                                                dy = (contentH - height) / 2.0F;
                                            } else {
                                                dy = (contentH - textH) / 2.0F;
                                            }
                                            clipH += (height - textH) / 2.0F;
                                            break;
                                        }
                                        if (!bAutoSize && (contentH <= height
                                                || contentH > height && flowRule == 1 && lineDir == 1)) {
                                            dy = (height - contentH) / 2.0F;
                                            break;
                                        }
                                        if (!bAutoSize && contentH > height && (flowRule != 1 || lineDir != 1)
                                                && !firstCut) {
                                            if (!firstFits) {
                                                dy += (height - textH) / 2.0F;
                                            }
                                            clipH += dy;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // Horizontal anchor for this orientation. Under auto-size,
                                // centring applies only when the text is wider than the default
                                // text width minus the left inset.
                                if (!bAutoSize || contentH > height || contentW > width) {
                                    int anchor = 1;
                                    if (align2 < 3) {
                                        TextModel model = getOrCreateModel();
                                        if (model != null) {
                                            TextRun textRun = CellHelper.getItemAt(cellData, model.getStartRow(wbdoc), 0);
                                            anchor = wbdoc.getCellFormat().getAnchor(textRun.getStyleId());
                                        }
                                    }
                                    switch (anchor) {
                                        case 1:
                                            if (!bAutoSize) {
                                                dx = (width - contentW) / 2.0F;
                                                break;
                                            }
                                            if (contentW > textSize.getWidth() - m_left) {
                                                dx = ((float) textSize.getWidth() - m_left - contentW) / 2.0F;
                                            }
                                            break;
                                        case 2:
                                            if (!bAutoSize) {
                                                dx = width - contentW;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        } else {
                            this.textLayout.setVisibleFlag(false);
                            // Generous clip: twice the box width, or four baselines if narrower,
                            // plus both insets. It spans four heights, centred on dy.
                            clipX = dx - Math.max(sight, width) / 2.0F - m_left;
                            clipW = (width < sight ? 4.0F * sight : 2.0F * width) + (m_left + m_right);
                            clipY = dy - height * 2.0F;
                            clipH = 4.0F * height;
                            LayoutNode root;
                            if (tH && (root = this.textLayout.getRootNode()) != null) {
                                TextObject dObj = ((LayoutElement) root).getDecoration();
                                if (dObj != null) {
                                    float height_event_T = dObj.getTextEnd();
                                    clipY -= height_event_T;
                                    clipH += height_event_T;
                                }
                            }
                        }
                    }
                    // Types 7 and 24, and JalsaLio of types 14 or 12, are painted unclipped.
                    if (this.objectType != 7 && this.objectType != 24
                            && (!this.solidObject.isJalsaLio() || this.objectType != 14 && this.objectType != 12)) {
                        // For application type 3 with a 23-slot cell sheet and unequal scales,
                        // scaleX is used on both axes.
                        if (this.solidObject != null && this.solidObject.getApplicationType() == 3
                                && this.solidObject.getCellObjectSheet() != null
                                && this.solidObject.getCellObjectSheet().getSlotCount() == 23 && scaleX != scaleY) {
                            g.clipRect((int) (clipX * scaleX + 0.5D) - pad, (int) (clipY * scaleX + 0.5D) - pad,
                                    (int) (clipW * scaleX + 0.5D) + 2 * pad, (int) (clipH * scaleX + 0.5D) + 2 * pad);
                        } else {
                            g.clipRect((int) (clipX * scaleX + 0.5D) - pad, (int) (clipY * scaleY + 0.5D) - pad,
                                    (int) (clipW * scaleX + 0.5D) + 2 * pad, (int) (clipH * scaleY + 0.5D) + 2 * pad);
                        }
                    }
                }
                // Text frames paint without taking the editor lock here.
                if (!isTextFrame()) {
                    lockEditor(ed);
                }
                float paintScale = scaleX;
                float paintX = dx;
                float paintY = dy;
                if (getSolidObject() != null) {
                    // With the custom flag set, the text takes the Graphics' current colour.
                    // Otherwise it takes the object's seal colour. The colour is reset to null
                    // after painting so it does not carry into the next paint.
                    if (((ShapeObject) getSolidObject()).hasCustomFlag()) {
                        this.textLayout.setFillColor(g.getColor());
                    } else {
                        this.textLayout.setFillColor(getSolidObject().getEsealColor());
                    }
                }
                this.textLayout.paintText(g, paintX, paintY, paintScale, printing);
                this.textLayout.setFillColor(null);
                // Restores the visible flag, which may have been cleared for the generous-clip
                // types above.
                this.textLayout.setVisibleFlag(!ShapeUtil.isPlainMode());
                if (angle != 0.0F) {
                    if (this.objectType != 7 && this.objectType != 24)
                        g2.rotate(-angle * Math.PI / 180.0D, cx, cy);
                    g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, st);
                }
                g.setClip(clip);
            }
        } finally {
            // Released only if the earlier checks were passed. The document lock is always
            // cleared.
            if (lockedEditor) {
                unlockEditor(ed);
            }
            wbdoc.getLockState().setLocked(false);
        }

        // Undo order is the reverse of setup: first the inset translation, then the saved
        // link-range transform.
        if (needTranslate) {
            ((Graphics2D) g).translate(-rx, -ry);
        }
        if (this.solidObject != null && this.solidObject.isLinkRange()) {
            ((Graphics2D) g).setTransform(at);
        }
    }
}
