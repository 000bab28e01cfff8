package app.text.layout3;

import app.doc.base.chars.CharInfo;
import app.attrs.AttributeSet2;
import app.attrs.BitMaskUtil;
import app.attrs.CellFormat;
import app.doc.content.RangeGroup;
import app.attrs.RowSpanElement;
import app.text.run.FillStyle;
import app.text.run.GlyphLayout;
import app.doc.util.TextEditor;
import app.draw.pattern.FrameRenderer;
import app.draw.pattern.PooledFrameBorder;
import app.extra.core.SpecialRunUtil;
import app.shape.draw.ShapeUtil;
import app.shape.draw.TextFormatUtils;
import app.layout.page.ShapeNode;
import app.layout.pagestate.TextFlowEditor;
import app.doc.model.DocumentModel;
import app.geom.text.content.RunAttributes;
import app.geom.text.content.TextEditEvent;
import app.doc.model.TextRun;
import app.geom.text.render.CellRef;
import app.geom.render.Container2;
import app.geom.text.render.LayoutNode;
import app.border2.TableHelper;
import app.editor.input.DocumentPane;
import app.fields.FieldManager;
import app.preview.PreviewController;
import app.preview.ShapeStyle;
import app.style2.AttrStyleManager;
import app.style2.CellLookup;
import app.style2.TextEditUtil;
import emo.commonkit.font.ColoredGraphics;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontConfig;
import emo.file.print.PrintState;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingUtilities;

/**
 * Static helpers for shading colours, background fills, node bounds and routing edit events to
 * text flow elements.
 */
public final class LayoutUtils {

    /**
     * Written only by updateLayoutFlag.
     */
    private static boolean cacheValid = false;

    /**
     * Returns the background colour of the node, or {@code null} if none applies.
     *
     * @param as                     the attributes to use
     * @param o                      LayoutNode or CellRef
     * @param isPrinting             whether the colour is requested for printing
     * @return the colour specified by the node
     */
    public static Color resolveColor(AttrStyleManager as, boolean gray, boolean useAttrs, LayoutNode o, boolean inRangeOrPreserveColor, boolean isInNonDkbgContainer, boolean isPrinting) {
        // Sources are tried in order, each later one only while no colour is set: run or paragraph
        // shading with any preview fill, then the CellRef fill style, then the LineBox shading
        // walked outward.
        Color color = null;
        TextRun scaleFactor = o.getAnchorInfo();
        TextEditor poly = (TextEditor) o.getComponent();
        DocumentModel doc = poly.getDocument();

        if (useAttrs) {
            ShapeStyle attrs = null;

            if (o instanceof CellRef && poly instanceof DocumentPane) {
                // For a CellRef in a DocumentPane the paragraph run at the node's start, when
                // present, takes part in the shading lookup.
                long curOffset = o.getStartOffset(doc);
                TextRun textRun2 = doc.getParagraphRun(curOffset);

                if (textRun2 != null) {
                    color = as.getShadingColorForRun(scaleFactor.getAttributes(), textRun2);
                } else {
                    color = as.getShadingColor(scaleFactor.getAttributes());
                }

                DocumentPane pane1 = (DocumentPane) poly;
                // In view mode 1 the pane's preview style applies only when its range covers the
                // node's offsets.
                if (pane1.getViewMode() == 1) {
                    attrs = pane1.getPreviewStyle();
                    if (!PreviewController.covers(pane1, attrs.getRange(), o.getStartOffset(doc), o.getEndOffset(doc))) {
                        attrs = null;
                    }
                }
            } else {
                color = as.getShadingColor(scaleFactor.getAttributes());
            }

            if (attrs != null) {
                Color ttrel = attrs.getFillColor();
                // A preview style with no fill replaces the colour with null, clearing the shading
                // found above.
                if (ttrel != null || attrs.hasNoFill()) {
                    color = ttrel;
                }
            }
        }

        if (color == null && (o instanceof CellRef)) {
            FillStyle infillStyle = ((CellRef) o).getFillStyle();
            AppContext2 appContext2 = poly.getAppContext();

            boolean procesFile = 1 == appContext2.getViewSettings().getShadingMode();

            // Fill-style shading applies only in display mode 0, when isInNonDkbgContainer is
            // false and the style manager's mode is not 25.
            if (infillStyle != null && ((infillStyle.fieldShading && gray && inRangeOrPreserveColor) || infillStyle.forceShading) && 0 == poly.getAppContext().getDisplayOptions().mode && !isInNonDkbgContainer && as.getMode() != 25) {
                // Forced shading wins only when the shading mode is 1; otherwise field shading is
                // tried.
                if (infillStyle.forceShading && procesFile) {
                    color = Color.LIGHT_GRAY;
                } else if (infillStyle.fieldShading && gray && inRangeOrPreserveColor) {
                    FieldManager fieldManager = (FieldManager) doc.getHandler(5);
                    long offset = ((CellRef) o).getStartOffset(doc);
                    CharInfo charInfo = fieldManager.fieldAt(offset);
                    // No field at the node's start leaves the colour null.
                    if (charInfo != null) {
                        int structType = charInfo.getFieldType();
                        // Field types 131 to 133 follow the view's shading setting and can end
                        // with no colour; other field types are grey only when the shading mode is
                        // 1.
                        if (structType == 131 || structType == 132 || structType == 133) {
                            if (appContext2.getViewSettings().isShadingEnabled(appContext2)) {
                                color = Color.LIGHT_GRAY;
                            } else {
                                color = null;
                            }
                        } else if (procesFile) {
                            color = Color.LIGHT_GRAY;
                        }
                    }
                }
            }
            // Only the fill-style colour can be dropped here, as this block runs only when no
            // attribute colour was found: printing off the event dispatch thread paints no such
            // shading.
            if (PrintState.active && !SwingUtilities.isEventDispatchThread() && isPrinting) {
                color = null;
            }
        }

        if (color == null && o instanceof LineBox) {
            LayoutNode layoutNode = o;

            // Stops at the first colour found; each step goes to the outer node and then to the
            // node before it, ending when either is null.
            while (layoutNode != null && color == null) {
                long curOffset = layoutNode.getStartOffset(doc);
                TextRun tr1 = doc.getCharRun(curOffset);
                TextRun tr2 = doc.getParagraphRun(curOffset);

                // Both the character run and the paragraph run at the node's start feed the
                // lookup.
                color = as.getShadingColorWith(tr1.getAttributes(), tr2.getAttributes());

                DocumentPane pane3 = poly instanceof DocumentPane ? (DocumentPane) poly : null;
                if (pane3 != null && pane3.getViewMode() == 1) {
                    ShapeStyle attrs = pane3.getPreviewStyle();
                    // In view mode 1 a preview fill colour overrides the shading found at every
                    // level.
                    if (attrs != null && attrs.getFillColor() != null) {
                        color = attrs.getFillColor();
                    }
                }

                layoutNode = layoutNode.getOuter();
                if (layoutNode != null) {
                    layoutNode = layoutNode.getPrevious();
                }
            }
        }
        return color;
    }

    /**
     * Fills the background of {@code o} with colour {@code G}, reduced by the borders of {@code cfs}.
     *
     * @param g             Graphics
     * @param x             x
     * @param y             y
     * @param o             the node whose background is filled
     * @param a1            the child node giving the filled range
     * @param G             the fill colour
     * @param cfs           the frame border, or {@code null}
     * @param direction     0 or 1 to fill along the width, otherwise along the height
     * @param clipToParent  whether the extent is limited to the parent's extent
     * @param F             scaling factor
     */
    public static void fillBackground(Graphics g, float x, float y, Container2 oParentBox, LayoutNode o, LayoutNode a1, Color G, FrameRenderer cfs, short direction, boolean clipToParent, float F) {
        if (o == null) {
            return;
        }

        LayoutNode oParentBox1 = o.getParent();

        float h;
        float top;
        float w;
        float left;

        if (direction != 0 && direction != 1) {
            left = x;
            float pos = a1.getPosition((byte) 1);
            if (oParentBox1 != null && oParentBox1.getKind() != 40) {
                w = o.getWidth();
            } else {
                w = oParentBox1.getWidth();
            }
            h = a1.getExtent((byte) 1);
            if (a1 instanceof TextRun4
                    && o instanceof GlyphLayout
                    && a1.getPrevious() == null
                    && ((GlyphLayout) o).getLength() == 4
                    && ((TextRun4) a1).isWrapped()) {
                h = o.getExtent((byte) 1);
            }
            float limit = o.getHeight();
            if (o.getDirection() == 2) {
                if (clipToParent) {
                    float parentHeight = o.getParent().getHeight();
                    if (limit + o.getY() > parentHeight) {
                        float offset = 0.0F;
                        if (o.getKind() == 1) {
                            offset = ((LineBox) o).getLeading();
                        }
                        // The limit drops the line's leading but never ends above the parent's
                        // bottom edge. With parent height 100, y 90, height 20 and leading 4, 110
                        // exceeds 100, so the limit becomes max(100, 106) - 90 = 16.
                        limit = Math.max(parentHeight, limit + o.getY() - offset) - o.getY();
                    }
                } else if (o.getKind() == 1) {
                    limit -= ((LineBox) o).getLeading();
                }
                // Fill running past the limit is cut back to it, plus whatever computeIndentAdjust
                // returns for the overshoot.
                if (pos + h > limit) {
                    h = limit - pos + computeIndentAdjust(o.getParent(), a1, direction, null, pos + h - limit);
                }
                top = pos + y;
                // The border moves the top down by its top width and shrinks the height by the top
                // and bottom widths; only the left width comes off the width.
                if (cfs != null) {
                    top += ((PooledFrameBorder) cfs).getTopWidth();
                    h -= ((PooledFrameBorder) cfs).getTopWidth() + ((PooledFrameBorder) cfs).getBottomWidth();
                    w -= ((PooledFrameBorder) cfs).getLeftWidth();
                }
                LayoutNode parent = o.getParent();
                // o is cast to LineBox without a check from here on, so this branch needs a
                // LineBox. With marks present the fill extends left over the paragraph's and the
                // line's own left insets.
                if (((LineBox) o).getMarkCount() > 0 && parent instanceof ParagraphBox) {
                    left -= parent.getInsetLeft();
                    w += parent.getInsetLeft();
                }
                if (((LineBox) o).getMarkCount() > 0) {
                    left -= o.getInsetLeft();
                    w += o.getInsetLeft();
                }
            } else {
                if (clipToParent) {
                    o.getParent().getHeight();
                    // A node that starts above the parent's top grows upward by the adjustment for
                    // the overshoot, keeping its bottom edge where it was.
                    if (pos + o.getY() < 0.0F) {
                        float offset = Math.abs(pos + o.getY());
                        float adjust = computeIndentAdjust(o.getParent(), a1, direction, null, offset);
                        pos -= adjust;
                        h += adjust;
                    }
                } else if (o.getKind() == 1) {
                    float leading = ((LineBox) o).getLeading();
                    // Fill that begins inside the leading is moved to start at the leading, less
                    // the adjustment, and loses the skipped part. With pos 1, leading 4, h 10 and
                    // no adjustment, pos becomes 4 and h 7.
                    if (pos < leading) {
                        float shift = leading - pos;
                        float remaining = h - (leading - pos);
                        float adjust = computeIndentAdjust(o.getParent(), a1, direction, null, shift);
                        pos = leading - adjust;
                        h = remaining + adjust;
                    }
                }
                top = pos + y;
                if (cfs != null) {
                    top += ((PooledFrameBorder) cfs).getTopWidth();
                    h -= ((PooledFrameBorder) cfs).getTopWidth() + ((PooledFrameBorder) cfs).getBottomWidth();
                    w -= ((PooledFrameBorder) cfs).getLeftWidth();
                }
                LayoutNode parent = o.getParent();
                // With marks present the fill extends right over the paragraph's and the line's
                // right insets; the left edge stays.
                if (((LineBox) o).getMarkCount() > 0 && parent instanceof ParagraphBox) {
                    w += parent.getInsetRight();
                }
                if (((LineBox) o).getMarkCount() > 0) {
                    w += o.getInsetRight();
                }
            }
        } else {
            h = o.getHeight();

            DocumentModel info = o.getScaleInfo();
            CellFormat cfs1 = info.getStyleTable();

            // A special run whose base character has no font info gets a band 70% of the node's
            // height, moved down by 20% of that band: height 20 gives h 14 and y + 2.8.
            if (SpecialRunUtil.isSpecialRun(info, o.getStartOffset(info))
                    && cfs1.getFontInfo(info.getCharRun(SpecialRunUtil.findBaseOffset(info, a1.getStartOffset(info))).getAttributes()) == null) {
                h = o.getHeight() * 0.7F;
                y += h * 0.2F;
            }

            // A kind-40 parent supplies the height instead, replacing the reduced band too.
            if (oParentBox1 != null && oParentBox1.getKind() == 40) {
                h = oParentBox1.getHeight();
            }

            float pos = a1.getPosition((byte) 0);
            top = y;
            w = a1.getExtent((byte) 0);

            if (a1.getKind() == 22) {
                h += 1.0F;
            }

            if (a1 instanceof TextRun4
                    && o instanceof GlyphLayout
                    && a1.getPrevious() == null
                    && ((GlyphLayout) o).getLength() == 4
                    && ((TextRun4) a1).isWrapped()) {
                w = o.getExtent((byte) 0);
            }

            TextEditor editor = (TextEditor) o.getComponent();
            int option = 0;
            if (editor != null) {
                AppContext2 appContext2 = editor.getAppContext();
                if (appContext2 != null) {
                    option = appContext2.getOptions().getIntOption(156);
                }
            }

            // Unless option 156 is 1, a kind-22 child's width is capped at the width of its
            // nearest kind-5 ancestor; only that first one is checked.
            if (option != 1 && a1.getKind() == 22) {
                for (LayoutNode cnr = a1.getParent(); cnr != null; cnr = cnr.getParent()) {
                    if (cnr.getKind() == 5) {
                        if (w > cnr.getWidth()) {
                            w = cnr.getWidth();
                        }
                        break;
                    }
                }
            }

            float limit = o.getWidth();

            if (clipToParent) {
                float parentWidth = o.getParent().getWidth();
                if (limit + o.getX() > parentWidth) {
                    float offset = 0.0F;

                    if (o.getKind() == 1) {
                        offset = ((LineBox) o).getLeading();
                    }

                    // Same limit rule as the vertical case, applied along the width.
                    limit = Math.max(parentWidth, limit + o.getX() - offset) - o.getX();
                }
            } else if (o.getKind() == 1) {
                LineBox line = (LineBox) o;
                limit -= line.getLeading();
            }

            if (pos + w > limit) {
                w = limit - pos + computeIndentAdjust(o.getParent(), a1, direction, null, pos + w - limit);
            }
            left = pos + x;

            if (null != cfs) {
                PooledFrameBorder pool = (PooledFrameBorder) cfs;

                left += pool.getLeftWidth();
                w -= pool.getLeftWidth() + pool.getRightWidth();
                h -= pool.getBottomWidth();
            }

            // A locked line inside a kind-3 parent is stretched to the parent's decoration height
            // when that is taller, and its top moves up by the line's own y.
            if (oParentBox1 != null && oParentBox1.getKind() == 3
                    && o.getKind() == 1
                    && ((LineBox) o).isLocked()) {

                LayoutNode ht = ((LayoutElement) oParentBox1).getDecoration();
                if (ht != null) {
                    if (h < ht.getHeight()) {
                        h = ht.getHeight();
                        top -= o.getY();
                    }
                }
            }

            LayoutNode parent = o.getParent();
            // Marks extend the fill down over the paragraph's and the line's bottom insets.
            if (((LineBox) o).getMarkCount() > 0 && parent instanceof ParagraphBox) {
                h = h + parent.getInsetBottom();
            }

            if (((LineBox) o).getMarkCount() > 0) {
                h = h + o.getInsetBottom();
            }
        }
        // The caller's colour is saved and restored after the fill. ColoredGraphics receives the
        // grey form of G set raw, a FontConfig in render mode 2 paints white, and any other
        // Graphics paints G.
        Color colorbak = g.getColor();

        if (g instanceof ColoredGraphics) {
            ((ColoredGraphics) g).setColorRaw(ShapeUtil.toGrayColor(G));
        } else if (g instanceof FontConfig) {
            FontConfig color1 = (FontConfig) g;
            if (color1.getRenderMode() == 2) {
                g.setColor(Color.white);
            } else {
                g.setColor(G);
            }
        } else {
            g.setColor(G);
        }

        // Half a unit is added before scaling so that the truncation below rounds the near edges
        // instead of flooring them.
        float x2 = (float) ((left) + 0.5);
        float y2 = (float) ((top) + 0.5);

        float w2 = (x2 + w) * F;
        float h2 = (y2 + h) * F;

        // The far edge across the fill direction gets a further quarter unit before truncation, so
        // that side rounds up slightly.
        if (direction != 0 && direction != 1) {
            w2 = (float) (w2 + 0.25);
        } else {
            h2 = (float) (h2 + 0.25);
        }

        // Width and height are the scaled far edge minus the scaled near edge, each truncated
        // separately, so fills that meet at the same coordinate leave no gap. With left 10, w 20
        // and F 1.5, x2 is 10.5 and w2 is 45.75, so the rectangle starts at 15 with width 45 - 15
        // = 30.
        g.fillRect((int) ((x2) * F), (int) ((y2) * F), (int) (w2) - (int) ((x2) * F), (int) (h2) - (int) ((y2) * F));

        if (g instanceof ColoredGraphics) {
            ((ColoredGraphics) g).setColorRaw(colorbak);
        } else {
            g.setColor(colorbak);
        }
    }

    /**
     * Passes an edit event on to the text flow elements it touches: with {@code offset} 5 to the
     * elements of each table in the changed range, with -2 to the element holding the changed note
     * anchors, otherwise to the element at the start of the change.
     *
     * @param offset
     * @param event
     * @param document
     */
    public static void applyToRange(int offset, TextEditEvent event, Container2 document) {

        long start, end;
        DocumentModel doc;

        start = event.getOffset();
        doc = event.getDocument();

        // The end offset is inclusive: offset 10 with length 5 gives 14.
        end = event.getLength() + start - 1L;

        LayoutElement e;

        if (offset == 5) {

            long minStart;
            ShapeNode table = null;
            minStart = TableHelper.getMinStart(doc, start, end);
            if (minStart < 0L) {
                return;
            }
            table = TableHelper.findTopTable(minStart, doc);

            if (table == null) {
                return;
            }
            long tableEnd = table.getEnd();

            int func = 6;
            // Each pass handles one table. A table starting before the change is notified with 9
            // from the change start to its end, one starting inside it with 6 from its own start;
            // the next pass resumes after the table's last offset.
            while (minStart >= 0L) {
                long start1 = 0L;
                long end1 = 0L;
                if (minStart < start) {
                    start1 = start;
                    end1 = table.getEnd() - 1L;
                    func = 9;
                } else if (minStart >= start) {
                    start1 = minStart;
                    end1 = table.getEnd() - 1L;
                    func = 6;
                } else if (end < tableEnd) {
                    start1 = start;
                    end1 = end;
                    func = 9;
                }

                long cType = BitMaskUtil.getControlType(table.getStart());
                // A table whose start has either of these control types ends all processing, later
                // tables included.
                if (cType == 1152921504606846976L || cType == 2305843009213693952L) {
                    return;
                }

                e = (LayoutElement) document.findElementAt(BitMaskUtil.getElementIndex(doc, start1), start1);
                if (e == null) {
                    return;
                }
                // Only a kind-4 element is notified; anything else stops the walk.
                if (e.getKind() != 4) {
                    return;
                }

                ((TextFlowEditor) e).notifyChanged(event, document, func);
                start = end1 + 1L;
                // Once the next start passes the inclusive end, the walk stops.
                if (start > end) {
                    return;
                }

                minStart = TableHelper.getMinStart(doc, start, end);
                if (minStart < 0L) {
                    return;
                }
                table = TableHelper.findTopTable(minStart, doc);
                tableEnd = table.getEnd();
            }
            return;
        }

        if (offset == -2) {

            long cType = BitMaskUtil.getControlType(start);
            if (cType != 1152921504606846976L && cType != 2305843009213693952L) {
                boolean footIsChanged = false;
                long anchorsStart = Long.MAX_VALUE;
                long anchorsEnd = -1L;
                // Only these two control types collect anchors, as the least and greatest position
                // over the primary and secondary runs of both the old and new ranges; null runs
                // are skipped.
                if (cType == 3458764513820540928L || cType == 4611686018427387904L) {
                    boolean initialised = false;
                    RangeGroup rgroup = event.getOldRanges();
                    TextRun[] runs;
                    if (rgroup != null) {
                        if (rgroup.getPrimaryRuns() != null) {
                            runs = rgroup.getPrimaryRuns();
                            if (runs != null) {
                                for (int i = 0, size = runs.length; i < size; i++) {
                                    if (runs[i] != null) {
                                        long position = ((RowSpanElement) runs[i]).getPosition(doc);
                                        anchorsStart = Math.min(position, anchorsStart);
                                        anchorsEnd = Math.max(position, anchorsEnd);
                                    }
                                }
                            }
                        }
                        if (rgroup.getSecondaryRuns() != null) {
                            runs = rgroup.getSecondaryRuns();
                            if (runs != null) {
                                for (int i = 0, size = runs.length; i < size; i++) {
                                    if (runs[i] != null) {
                                        long position = ((RowSpanElement) runs[i]).getPosition(doc);
                                        anchorsStart = Math.min(position, anchorsStart);
                                        anchorsEnd = Math.max(position, anchorsEnd);
                                    }
                                }
                            }
                        }
                        initialised = true;
                    }
                    rgroup = event.getNewRanges();
                    if (rgroup != null) {
                        if (rgroup.getPrimaryRuns() != null) {
                            runs = rgroup.getPrimaryRuns();
                            if (runs != null) {
                                for (int i = 0, size = runs.length; i < size; i++) {
                                    if (runs[i] != null) {
                                        long position = ((RowSpanElement) runs[i]).getPosition(doc);
                                        anchorsStart = Math.min(position, anchorsStart);
                                        anchorsEnd = Math.max(position, anchorsEnd);
                                    }
                                }
                            }
                        }
                        if (rgroup.getSecondaryRuns() != null) {
                            runs = rgroup.getSecondaryRuns();
                            if (runs != null) {
                                for (int i = 0, size = runs.length; i < size; i++) {
                                    if (runs[i] != null) {
                                        long position = ((RowSpanElement) runs[i]).getPosition(doc);
                                        anchorsStart = Math.min(position, anchorsStart);
                                        anchorsEnd = Math.max(position, anchorsEnd);
                                    }
                                }
                            }
                        }
                        initialised = true;
                    }

                    if (initialised) {
                        // At least one position was collected, so the bounds hold real positions.
                        if (anchorsStart != Long.MAX_VALUE || anchorsEnd != -1L) {
                            long tableStart = TableHelper.getMinStart(doc, anchorsStart, anchorsEnd);
                            if (tableStart != -1L) {
                                ShapeNode table = TableHelper.getTableAt(tableStart, doc);
                                if (table != null) {
                                    long tableStart_ = table.getStart();
                                    long tableEnd = table.getEnd();
                                    // Anchors are refreshed only when every collected position
                                    // lies within one table.
                                    if (anchorsStart >= tableStart_ && anchorsEnd <= tableEnd) {
                                        footIsChanged = true;
                                    }
                                }
                            }
                        }
                    }
                }
                if (footIsChanged) {
                    // The element at the first anchor gets its footnote and then its endnote
                    // anchors refreshed, both counted from that anchor to the element's last
                    // offset.
                    e = (LayoutElement) document.findElementAt(TextEditUtil.getElementIndex(doc, anchorsStart), anchorsStart);
                    if (e != null && e.getKind() == 4) {
                        long curEnd = e.getLastOffset(doc);
                        // The span length is narrowed to int.
                        if (TextEditUtil.hasFootnotes(doc, anchorsStart, (int) (curEnd - anchorsStart))) {
                            TextRun[] runs = TextEditUtil.getFootnotes(doc, anchorsStart, (int) (curEnd - anchorsStart));
                            if (runs != null) {
                                int size = runs.length;
                                if (size > 0) {
                                    // Entries for null runs stay 0.
                                    long[] id = new long[size];
                                    for (int j = 0; j < size; j++) {
                                        if (runs[j] != null) {
                                            id[j] = ((RowSpanElement) runs[j]).getPosition(doc);
                                        }
                                    }
                                    ((TextFlowEditor) e).refreshAnchors(id, doc);
                                }
                            }
                        }
                        if (TextEditUtil.hasEndnotes(doc, anchorsStart, (int) (curEnd - anchorsStart))) {
                            TextRun[] runs = TextEditUtil.getEndnotes(doc, anchorsStart, (int) (curEnd - anchorsStart));
                            if (runs != null) {
                                int size = runs.length;
                                if (size > 0) {
                                    long[] id = new long[size];
                                    for (int j = 0; j < size; j++) {
                                        if (runs[j] != null) {
                                            id[j] = ((RowSpanElement) runs[j]).getPosition(doc);
                                        }
                                    }
                                    ((TextFlowEditor) e).refreshAnchors(id, doc);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        } else {

            // Any other offset is handed to the element at the change start as the notify code
            // itself.
            long cType = TextEditUtil.getControlType(start);
            if (cType != 1152921504606846976L && cType != 2305843009213693952L) {
                e = (LayoutElement) document.findElementAt(TextEditUtil.getElementIndex(doc, start), start);
                if (e != null && e.getKind() == 4) {
                    ((TextFlowEditor) e).notifyChanged(event, document, offset);
                }
            }
        }
    }

    /**
     * Derives a composite font for the document, using the descriptor of the enclosing text frame
     * when the node's third ancestor is one.
     * @param compositeFont
     * @param node
     * @param doc
     * @return the derived font
     */
    public static CompositeFont deriveFont(CompositeFont compositeFont, LayoutNode node, DocumentModel doc) {
        AttributeSet2 shapeStyleAttrSet = null;
        // Unlike hasGrandparentFlag this does no null checks, so node must have three ancestors.
        // Without a kind-18 one the shape attributes stay null.
        LayoutNode grandparent = node.getParent().getParent().getParent();
        if (grandparent.getKind() == 18) {
            shapeStyleAttrSet = (AttributeSet2) ((TextFrame) grandparent).getDescriptor();
        }
        return TextFormatUtils.deriveFont(compositeFont, doc, shapeStyleAttrSet);
    }

    /**
     * Returns whether the node's third ancestor is a text frame that has a descriptor.
     * @param node
     * @return
     */
    public static boolean hasGrandparentFlag(LayoutNode node){
        if(node != null && node.getParent() != null 
                && node.getParent().getParent() != null 
                        && node.getParent().getParent().getParent() != null) {
            LayoutNode grandparent = node.getParent().getParent().getParent();
            if(grandparent.getKind() == 18){
                return ((TextFrame)grandparent).hasDescriptor();
            } else {
                return false;
            }
        } else {
            return false;
        }
    }    
    
    /**
     * Rotate angle given the rotate type and the input angle
     * @param aDirection
     * @param aInputAngle
     * @return 
     */
    public static float rotateAngle(int aDirection, float aInputAngle){
        float ret = aInputAngle;
        
        // Adds 90, wrapping sums above 360: 300 gives 30, while 270 gives 360 because the test is
        // strict.
        if(aDirection == 2) {
            ret = aInputAngle + 90.0F > 360.0F ? aInputAngle + 90.0F - 360.0F : aInputAngle + 90.0F;
        } else if(aDirection == 3){
            // Distance from 90: 30 gives 60 and 120 gives 30.
            ret = Math.abs(aInputAngle - 90.0F);
        } else if(aDirection == 1) {
            // Adds 180 with the same wrap, so 200 gives 20. Any other direction returns the input
            // unchanged.
            ret = aInputAngle + 180.0F > 360.0F ? aInputAngle + 180.0F - 360.0F : aInputAngle + 180.0F;
        }
        
        return ret;
    }

    /**
     * 判断当前的锚点文本的内容是否超过文本框或者单元格
     *
     * @param anchor
     * @return
     */
    public static boolean isOverflowing(Anchor anchor) {	
        if (anchor == null) {
            return false;
        }
        DocumentModel model = ((TextEditor) anchor.getComponent()).getDocument();
        long startOffset = anchor.getStartOffset(model);
        long endOffset = anchor.getEndOffset(model);
        // Overflow means the anchor ends after the content end of the flow found at the anchor's
        // start offset.
        if (model.getFlowAt(startOffset).getContentEnd(model) < endOffset) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Updates {@code cacheValid} from the embedded object of the run at the given offset.
     *
     * @param doc
     * @param GoffSet
     */
    private static void updateLayoutFlag(DocumentModel doc, long GoffSet) {

        long goffset = GoffSet;
        CellFormat cs = doc.getStyleTable();
        TextRun pos = doc.getCharRun(goffset);
        // Only a run of source type 1 classified as kind 22 changes the flag; otherwise it keeps
        // its previous value.
        if (pos.getSourceType() == 1
                && (doc.getStyleTable().classifyKind(pos) == 22)) {
            RunAttributes attrs = pos.getAttributes();
            int charInfo = cs.getTextIndex(attrs);
            ISolidObject s = (ISolidObject) CellLookup.findObject(doc.getObjectStore(), 49, charInfo);
            // Set when the embedded object exists and its layout type is not 6.
            cacheValid = s != null && s.getLayoutType() != 6;
        }
    }

    /**
     * Computes the bounds of {@code o}, widened by the insets and borders of the enclosing column
     * (or of the parent) on the sides where {@code o} starts or ends it. Returns {@code null} when
     * the column lies directly on a page.
     *
     * @param component     component
     * @param o             LayoutNode or CellRef
     * @param offsetX       offset added to the x position
     * @param offsetY       offset added to the y position
     */
    public static Rectangle2D.Float computeBounds(TextEditor component, LayoutNode o, float offsetX, float offsetY) {
        // Only one dimension of the result is filled: the height for directions 2 and 3, the width
        // otherwise; the other stays 0.
        float x, y;
        Rectangle2D.Float tempRect = new Rectangle2D.Float(0.0F, 0.0F, 0.0F, 0.0F);

        LayoutNode parent = o.getParent();
        // Walks up to the nearest kind-3 ancestor; one sitting directly in a kind-27 node yields
        // null.
        while (parent != null && parent.getKind() != 3) {
            parent = parent.getParent();
        }
        if (parent != null && parent.getParent().getKind() == 27) {
            return null;
        }

        x = o.getPosition((byte) 0);
        y = o.getPosition((byte) 1);

        // Without a kind-3 ancestor the direct parent supplies offsets, insets and border.
        if (parent == null) {
            parent = o.getParent();
        }
        long ustart = o.getStartOffset(component.getDocument());
        long uend = o.getEndOffset(component.getDocument());
        long pstart = parent.getStartOffset(component.getDocument());
        long pend = parent.getEndOffset(component.getDocument());
        float offset1 = 0.0F;
        float offset2 = 0.0F;

        byte type = 2;
        if (parent != null) {
            type = (byte) parent.getDirection();
        }

        tempRect.x = x + offsetX;
        tempRect.y = y + offsetY;

        PooledFrameBorder cfs = null;
        if (parent.getColorModel() instanceof PooledFrameBorder) {
            cfs = (PooledFrameBorder) parent.getColorModel();
        }

        if (type == 2 || type == 3) {
            // A node ending where the parent ends gains the bottom inset, border width and
            // spacing, and one starting where it starts gains the same at the top with y moved up.
            // Extent 50, bottom 4 and top 6 give height 60.
            if (uend == pend) {
                offset1 = parent.getInsetBottom() + (cfs == null ? 0.0F : cfs.getBottomWidth() + cfs.spaceBottom); // bottom
            }
            if (ustart == pstart) {
                offset2 = parent.getInsetTop() + (cfs == null ? 0.0F : cfs.getTopWidth() + cfs.spaceTop); //top
                tempRect.y = y + offsetY - offset2;
            }

            tempRect.height = o.getExtent((byte) 1) + y + offsetY + offset1 - (y + offsetY - offset2);
        } else if (type == 1) {
            // In direction 1 the end side takes the left edge and the start side the right, the
            // reverse of the other horizontal case.
            if (uend == pend) {
                offset1 = parent.getInsetLeft() + (cfs == null ? 0.0F : cfs.getLeftWidth() + cfs.spaceLeft); // left
                tempRect.x = x + offsetX - offset1;
            }
            if (ustart == pstart) {
                offset2 = parent.getInsetRight() + (cfs == null ? 0.0F : cfs.getRightWidth() + cfs.spaceRight); // right
            }

            tempRect.width = o.getExtent((byte) 0) + x + offsetX + offset1 - (x + offsetX - offset2);
        } else {
            // The end side takes the right edge; the start side takes the left edge and moves x
            // left by it.
            if (uend == pend) {
                offset1 = parent.getInsetRight() + (cfs == null ? 0.0F : cfs.getRightWidth() + cfs.spaceRight); // right
            }
            if (ustart == pstart) {
                offset2 = parent.getInsetLeft() + (cfs == null ? 0.0F : cfs.getLeftWidth() + cfs.spaceLeft); //left
                tempRect.x = x + offsetX - offset2;
            }
            tempRect.width = o.getExtent((byte) 0) + x + offsetX + offset1 - (x + offsetX - offset2);
        }

        return tempRect;
    }

    /**
     * Returns {@code true} if {@code ch} is a representation of whitespace,
     * {@code false} otherwise.
     *
     * @param ch
     * @return
     */
    public static boolean isWhitespace(char ch) {
        boolean ret = false;
        // Backspace, en space and em space count as whitespace; tab and no-break space do not.
        switch (ch) {
            case '\b':
            case '\n':
            case '\r':
            case ' ':
            case '\u2002':
            case '\u2003':
                ret = true;
                break;
            default:
                break;
        }
        return ret;
    }
    public static final char[] tatweelChars = {'\u0640'};

}
