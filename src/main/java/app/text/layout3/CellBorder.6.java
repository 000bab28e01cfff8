package app.text.layout3;

import app.doc.api.layout.Container2;
import app.doc.api.layout.GroupNode;
import app.doc.api.layout.LayoutNode;
import app.doc.api.layout.LayoutParams;
import app.doc.api.model.CellRef;
import app.doc.api.model.DocumentModel;
import app.doc.api.model.TextRun;
import app.draw.border.BorderCorner;
import app.draw.pattern.BorderStroke;
import app.draw.pattern.BorderStrokeFactory;
import app.draw.pattern.PooledFrameBorder;
import app.style.WpCellStyle;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.attrs.CellFormat;
import app.doc.util.TextEditor;
import app.text.run.BaseLayout;
import app.text.run.CharStyle;
import app.text.run.ParaStyle;
import game.commonkit.DlgUtility;
import emo.commonkit.font.FamilyFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontNames;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;

// Layout of a cell: its children, the optional left and right border bands and the frame border.
public class CellBorder extends BaseLayout implements GroupNode, CellStyle {
    private float anchorPos;
    private boolean collapsed;
    private int index;
    private ItemBand frontLayer;
    private ItemBand backLayer;
    protected float spacingLeft;
    protected float bottomEdge;
    protected float left;
    protected float leftGap;
    private short flags;
    private int pageIndex;
    private int depth = 1;
    private boolean dirty = false;

    protected void drawBorderLines(Graphics g, float scale) {
        if (AppContext2.hideGuides) {
            return;
        }
        Color color = g.getColor();
        g.setColor(Color.lightGray);
        final int CROP_MARKER_LENGTH = UIConstants.DPIAdjust(24);
        getDocument().getCellFormat().getBorderType(getTextRun());
        int useStoredGaps = 0;
        // useStoredGaps is always 0, so the top and bottom offsets are always measured from the
        // cell format, never taken from spacingLeft or bottomEdge.
        float y = useStoredGaps != 0 ? spacingLeft : measureTopWidth();
        // Each corner gets an L-shaped crop mark CROP_MARKER_LENGTH pixels long. A mark is drawn
        // only where both the vertical and the horizontal inset are positive.
        if (y > 0.0F && left > 0.0F) {
            g.drawLine(
                    (int) (left * scale),
                    (int) ((y - CROP_MARKER_LENGTH) * scale),
                    (int) (left * scale),
                    (int) (y * scale));
            g.drawLine(
                    (int) ((left - CROP_MARKER_LENGTH) * scale),
                    (int) (y * scale),
                    (int) (left * scale),
                    (int) (y * scale));
        }
        if (y > 0.0F && leftGap > 0.0F) {
            g.drawLine(
                    (int) ((width - leftGap) * scale),
                    (int) ((y - CROP_MARKER_LENGTH) * scale),
                    (int) ((width - leftGap) * scale),
                    (int) (y * scale));
            g.drawLine(
                    (int) ((width - leftGap) * scale),
                    (int) (y * scale),
                    (int) ((width - leftGap + CROP_MARKER_LENGTH) * scale),
                    (int) (y * scale));
        }
        float bh = useStoredGaps != 0 ? bottomEdge : measureBottomWidth();
        if (bh > 0.0F && left > 0.0F) {
            g.drawLine(
                    (int) (left * scale),
                    (int) ((height - bh) * scale),
                    (int) (left * scale),
                    (int) ((height - bh + CROP_MARKER_LENGTH) * scale));
            g.drawLine(
                    (int) ((left - CROP_MARKER_LENGTH) * scale),
                    (int) ((height - bh) * scale),
                    (int) (left * scale),
                    (int) ((height - bh) * scale));
        }
        if (bh > 0.0F && leftGap > 0.0F) {
            g.drawLine(
                    (int) ((width - leftGap) * scale),
                    (int) ((height - bh) * scale),
                    (int) ((width - leftGap) * scale),
                    (int) ((height - bh + CROP_MARKER_LENGTH) * scale));
            g.drawLine(
                    (int) ((width - leftGap) * scale),
                    (int) ((height - bh) * scale),
                    (int) ((width - leftGap + CROP_MARKER_LENGTH) * scale),
                    (int) ((height - bh) * scale));
        }
        // Restores the caller's colour, because the Graphics object is shared.
        g.setColor(color);
    }

    protected void drawSeparator(Graphics g, float scale, DocumentModel doc, TextEditor editor, CharStyle charStyle) {
        if (0 != 0) {
            return;
        }
        if (!PageLayout3.isShowable(editor, doc, charStyle)) {
            return;
        }
        int rowAlign = ((WpDocument) doc).getPageFormat().getAlignment();
        // The separator is drawn at the available width. It is measured from the right edge when
        // the page direction is 1, otherwise from the left edge.
        float maxWidth = PageLayout3.computeAvailableWidth(doc, getStartOffset(doc), this, rowAlign);
        Color color = g.getColor();
        g.setColor(Color.lightGray);
        if (((WpDocument) doc).getPageFormat().getDirection() == 1) {
            g.drawLine((int) ((width - maxWidth) * scale), 0,
                    (int) ((width - maxWidth) * scale), (int) (height * scale));
        } else {
            g.drawLine((int) (maxWidth * scale), 0, (int) (maxWidth * scale), (int) (height * scale));
        }
        g.setColor(color);
    }

    private float measureBottomWidth() {
        DocumentModel doc = getDocument();
        TextRun run = getTextRun();
        if (run == null) {
            return 0.0F;
        }
        CellRef cellRef = run.getCellRef();
        CellFormat cellAttr = doc.getCellFormat();
        // Border widths are in points and are converted to pixels here. With no text run the width
        // is 0, so no bottom marks are drawn.
        return cellAttr.getBottomWidth(cellAttr.getBorderData(cellRef)) * DlgUtility.POINT_TO_PIXEL;
    }

    private float measureTopWidth() {
        DocumentModel doc = getDocument();
        TextRun run = getTextRun();
        if (run == null) {
            return 0.0F;
        }
        CellRef cellRef = run.getCellRef();
        CellFormat cellAttr = doc.getCellFormat();
        short[] borderData = cellAttr.getBorderData(cellRef);
        float topWidth = cellAttr.getTopWidth(borderData);
        // For direction 1 the top margin is added to the top border width, so the marks sit below
        // the margin.
        if (cellAttr.getDirection((CellRef) doc) == 1) {
            topWidth += cellAttr.getTopMargin(borderData);
        }
        return topWidth * DlgUtility.POINT_TO_PIXEL;
    }

    private void drawCaption(FontConfig font, DocumentModel doc) {
        Container2 caption = getOwner();
        // 47 is the type of a caption container
        if (caption != null && caption.getType() == 47) {
            Color oldColor = font.getColor();
            font.setColor(Color.black);
            // The caption is drawn at 9 points in the default font, centred on the cell width,
            // with its baseline 15 pixels from the top. The previous font colour is restored
            // afterwards, but the font is not.
            String label = ((CaptionNode) caption).getCaptionText(depth, index);
            float top = 15.0F;
            float x = width / 2.0F;
            FamilyFont f = FontCache.getScaledFont(FontNames.DEFAULT_FONT, 0, 9.0F * DlgUtility.POINT_TO_PIXEL);
            x -= FontCache.getSingleFontMetrics(f).stringWidth(label) / 2.0F;
            font.setFont(f);
            font.drawString(label, x, top);
            font.setColor(oldColor);
        }
    }

    @Override
    public void updateFrame(ParaStyle paraAttr, boolean isHeader) {
        // With no background style the frame is cleared, so drawCellContent draws nothing.
        WpCellStyle style = paraAttr.background;
        if (style == null) {
            frame = null;
        } else {
            BorderStroke lineLeft = null;
            BorderStroke lineRight = null;
            BorderStroke lineTop = null;
            BorderStroke lineBottom = null;
            BorderCorner lineLT = null;
            BorderCorner lineLB = null;
            BorderCorner lineRT = null;
            BorderCorner lineRB = null;
            if (style.leftLine != null) {
                lineLeft = BorderStrokeFactory.create(style.leftType, style.leftScale, style.leftWeight);
            }
            // Types 212 and 213 are swapped for the right and bottom sides. This writes back into
            // the shared style object, so every call flips them again.
            if (style.rightLine != null) {
                // the right side uses the mirrored dash pattern
                if (style.rightType == 212) {
                    style.rightType = 213;
                } else if (style.rightType == 213) {
                    style.rightType = 212;
                }
                lineRight = BorderStrokeFactory.create(style.rightType, style.rightScale, style.rightWeight);
            }
            if (style.topLine != null) {
                lineTop = BorderStrokeFactory.create(style.topType, style.topScale, style.topWeight);
                if (lineTop != null) {
                    lineTop.setOrientation(1);
                }
            }
            if (style.bottomLine != null) {
                if (style.bottomType == 212) {
                    style.bottomType = 213;
                } else if (style.bottomType == 213) {
                    style.bottomType = 212;
                }
                lineBottom = BorderStrokeFactory.create(style.bottomType, style.bottomScale, style.bottomWeight);
                if (lineBottom != null) {
                    lineBottom.setOrientation(1);
                }
            }
            // Each corner joins the two strokes that meet there. A side without a line passes
            // null.
            lineLT = BorderStrokeFactory.createCorner(null, lineLeft, lineTop, null);
            lineLB = BorderStrokeFactory.createCorner(null, null, lineBottom, lineLeft);
            lineRT = BorderStrokeFactory.createCorner(lineTop, lineRight, null, null);
            lineRB = BorderStrokeFactory.createCorner(lineBottom, null, null, lineRight);
            // A style limited to header cells or to body cells gets no frame in the other kind of
            // cell. If both flags are set, or neither is, the frame is always kept.
            if ((style.headerOnly && !style.bodyOnly && !isHeader) || (style.bodyOnly && !style.headerOnly && isHeader)) {
                frame = null;
            } else {
                // A missing top or bottom line uses -0.5 in place of its distance. A missing left
                // or right line uses 0.
                float topSize = lineTop != null ? style.topDistance : -0.5f;
                float bottomSize = lineBottom != null ? style.bottomDistance : -0.5f;
                float leftSize = lineLeft != null ? style.leftDistance : 0f;
                float rightSize = lineRight != null ? style.rightDistance : 0f;
                frame = new PooledFrameBorder(
                        lineTop, lineLeft, lineBottom, lineRight,
                        style.distanceMode, style.topDistance, style.leftDistance, style.bottomDistance, style.rightDistance,
                        style.fillColor, style.fillPattern, style.patternColor,
                        style.shadowed, style.shadowColor);
                ((PooledFrameBorder) frame).setDistances(style.distanceMode, topSize,
                        leftSize, bottomSize, rightSize);
                ((PooledFrameBorder) frame).setCorners(lineLT, lineLB, lineRB, lineRT);
                ((PooledFrameBorder) frame).setInsets(0.0F, -1.0F, -1.0F, 0.0F);
                ((PooledFrameBorder) frame).offsetZ = LayoutUtils.computeIndent(getDocument(), null,
                        paraAttr.firstIndent, paraAttr.bottom, paraAttr.right, (TextEditor) getView());
            }
        }
    }

    protected void drawCellContent(FontConfig g, LayoutParams constraint, float offsetX, float offsetY, float width, float height, float scale, Shape clip) {
        if (frame != null) {
            PooledFrameBorder border = (PooledFrameBorder) frame;
            float x;
            float y;
            float w;
            float h;
            // With side 0 the frame wraps the content area inside the four margins and grows
            // outward by each border's distance and line size.
            if (border.side == 0) {
                x = left - border.left - border.getLeftSize();
                y = spacingLeft - border.top - border.getTopSize();
                w = width - left - leftGap + border.left + border.right + border.getLeftSize() + border.getRightSize();
                h = height - spacingLeft - bottomEdge + border.top + border.bottom + border.getTopSize() + border.getBottomSize();
                // An active right band stretches the frame down to that band's bottom edge. An
                // active left band stretches it up to that band's top edge. h is updated before y
                // so that the old y is still used for the extra height.
                if (border.leftVisible && backLayer != null && backLayer.isActive()) {
                    h = backLayer.getY() + backLayer.getHeight() - y + border.bottom + border.getBottomSize();
                }
                if (border.rightVisible && frontLayer != null && frontLayer.isActive()) {
                    h += y - frontLayer.getY() + border.top + border.getTopSize();
                    y = frontLayer.getY() - border.top - border.getTopSize();
                }
            } else {
                // Otherwise the frame is inset from the whole cell. offsetZ shifts x only when the
                // page direction is 0, but it always reduces the width.
                int direction = ((WpDocument) getDocument()).getPageFormat().getDirection();
                x = border.left + (direction == 0 ? border.offsetZ : 0.0F);
                y = border.top;
                w = width - border.offsetZ - border.left - border.right - (border.stretch ? border.getRightSize() : 0.0F);
                h = height - border.top - border.bottom - (border.stretch ? border.getBottomSize() : 0.0F);
            }
            border.paintFrame(g, x, y, w, h, scale, clip);
        }
    }

    @Override
    public float getLeftBorderExtent() {
        // The left border extent comes from the front band and the right one from the back band. A
        // missing band gives 0.
        if (frontLayer != null) {
            return frontLayer.getExtent((byte) 1);
        }
        return 0.0F;
    }

    @Override
    public float getRightBorderExtent() {
        if (backLayer != null) {
            return backLayer.getExtent((byte) 1);
        }
        return 0.0F;
    }

    public float getLeftBorderOffset() {
        if (frontLayer != null) {
            return frontLayer.getExtent((byte) 0);
        }
        return 0.0F;
    }

    public float getRightBorderOffset() {
        if (backLayer != null) {
            return backLayer.getExtent((byte) 0);
        }
        return 0.0F;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    public void setLeftBorder(ItemBand border) {
        frontLayer = border;
    }

    @Override
    public ItemBand getLeftBorder() {
        return frontLayer;
    }

    public boolean hasLeftBorder() {
        return frontLayer != null ? frontLayer.isActive() : false;
    }

    public boolean hasRightBorder() {
        return backLayer != null ? backLayer.isActive() : false;
    }

    public void setRightBorder(ItemBand border) {
        backLayer = border;
    }

    @Override
    public ItemBand getRightBorder() {
        return backLayer;
    }

    @Override
    public boolean contains(long pos, boolean correct) {
        // Picks where to search from the part flag of pos: the left band, the right band, or
        // otherwise the chain of children from the first child. Only that chain is walked, so the
        // first hit returns true and an empty chain returns false.
        LayoutNode child = null;
        long partId = TextEditUtil.getPartFlag(pos);
        // the part flag tells whether the position lies in the left or the right border band
        if (partId == 1152921504606846976L) {
            child = frontLayer;
        } else if (partId == 2305843009213693952L) {
            child = backLayer;
        } else {
            child = getFirstChild();
        }
        while (child != null) {
            if (child.contains(pos, correct)) {
                return true;
            }
            child = child.getNext();
        }
        return false;
    }

    @Override
    public long findInBorders(long pos, boolean points, boolean[] correct, byte dir, float x, float y, boolean isPre, boolean isNext) {
        long fr;
        if (pos == -1L) {
            fr = backLayer.findPosition(pos, points, correct, dir, x, y, isPre, isNext);
        } else {
            fr = frontLayer.findPosition(pos, points, correct, dir, x, y, isPre, isNext);
        }
        return fr;
    }

    @Override
    public long findPosition(long pos, boolean points, boolean[] correct, byte dir, float x, float y, boolean isPre, boolean isNext) {
        // A negative position means entering the cell from outside. The probe point is moved to
        // the edge it comes in from: y is set to the height for direction 0, to 0 for directions 2
        // and 4, x is set to 0 for direction 1, and x is set to the width for any other direction.
        // Then the nearest position is resolved there.
        if (pos < 0L) {
            if (dir == 0) {
                y = height;
            } else if (dir != 2 && dir != 4) {
                if (dir == 1) {
                    x = 0.0F;
                } else {
                    x = width;
                }
            } else {
                y = 0.0F;
            }
            return resolveEdgePosition(-1L, x, y, 0.0F, 0.0F, correct, dir == 4);
        }
        long code = TextEditUtil.getPartFlag(pos);
        long r = -1L;
        // A position in the left band is searched there first. A result of -2 is passed on to the
        // right band, so it can continue from the left band's far edge.
        if (code == 1152921504606846976L) {
            long fr = frontLayer.findPosition(pos, points, correct, dir, x, y, isPre, isNext);
            if (fr == -2L) {
                fr = backLayer.findPosition(fr, points, correct, dir, x, y, isPre, isNext);
            }
            return fr;
        }
        if (code == 2305843009213693952L) {
            // Right-band positions fall back the other way. A result of -1 from the right band is
            // handed to the left band.
            long fr = backLayer.findPosition(pos, points, correct, dir, x, y, isPre, isNext);
            if (fr == -1L) {
                fr = frontLayer.findPosition(fr, points, correct, dir, x, y, isPre, isNext);
            }
            return fr;
        }
        // Directions 0, 2 and 4 always search along the flow. Directions 1 and 3 search across it
        // unless mode is 2 or 3, in which case they search along it too. Any other direction
        // returns -1.
        switch (dir) {
            case 0:
            case 2:
            case 4:
                r = findInFlow(pos, points, correct, dir, x, y, isPre, isNext);
                break;
            case 1:
            case 3:
                if (mode != 2 && mode != 3) {
                    r = findAcrossFlow(pos, points, correct, dir, x, y, isPre, isNext);
                    break;
                }
                r = findInFlow(pos, points, correct, dir, x, y, isPre, isNext);
                break;
            default:
                break;
        }
        return r;
    }

    @Override
    public long findInFlow(long pos, boolean points, boolean[] correct, byte dir, float x, float y, boolean isPre, boolean isNext) {
        // Only the first child that contains pos is searched. A negative result from it makes the
        // search go on in a neighbouring child that covers the probe point. The search runs
        // forward when the result is -2 and backward for any other negative result. If no child
        // contains pos, the result is -1.
        long fr = -1L;
        LayoutNode child = getFirstChild();
        while (child != null) {
            if (child.contains(pos, points)) {
                fr = child.findPosition(pos, points, correct, dir, x, y, isPre, isNext);
                LayoutNode next = null;
                if (fr < 0L && (next = findNeighbor(child, fr == -2L, x, y)) != null) {
                    fr = next.findPosition(fr, points, correct, dir, x, y, isPre, isNext);
                }
                break;
            }
            child = child.getNext();
        }
        return fr;
    }

    /**
     * Walks siblings from source, going forward when isWest is true and backward otherwise. It
     * skips siblings that share source's text run and returns the first one whose span on the flow
     * axis covers the target. For example, a sibling starting at 10 with an extent of 20 covers
     * targets from 10 to 30, inclusive at both ends.
     */
    private LayoutNode findNeighbor(LayoutNode source, boolean isWest, float x, float y) {
        if (isWest && source.getNext() == null && !isWest && source.getPrevious() == null) {
            return null;
        }
        TextRun run = source.getTextRun();
        int axis;
        float target;
        // For modes 0 and 1 the span is measured on axis 0 against x. For every other mode it is
        // measured on axis 1 against y.
        if (mode != 0 && mode != 1) {
            axis = 1;
            target = y;
        } else {
            axis = 0;
            target = x;
        }
        LayoutNode sibling = isWest ? source.getNext() : source.getPrevious();
        while (sibling != null) {
            if (sibling.getTextRun() != run) {
                float start = sibling.getStart((byte) axis);
                float end = sibling.getExtent((byte) axis) + start;
                if (start <= target && target <= end) {
                    return sibling;
                }
            }
            sibling = isWest ? sibling.getNext() : sibling.getPrevious();
        }
        return null;
    }

    @Override
    public long getFirstPosition() {
        // Returns the start offset of the first grandchild, or -1 when there is no first child or
        // that child has no children.
        LayoutNode row = getFirstChild();
        if (row != null) {
            LayoutNode cell = row.getFirstChild();
            if (cell != null) {
                return cell.getStartOffset(getDocument());
            }
        }
        return -1L;
    }

    @Override
    public void setMargins(float left, float leftGap, float topGap, float bottomGap) {
        this.left = left;
        this.leftGap = leftGap;
        spacingLeft = topGap;
        bottomEdge = bottomGap;
    }

    public void setStyleIndex(short index) {
        this.flags = index;
    }

    public short getStyleIndex() {
        return flags;
    }

    @Override
    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public int getDepth() {
        return depth;
    }

    @Override
    public void setDepth(int depth) {
        this.depth = depth;
    }

    /**
     * Each length is converted from the old factor to the new one. For example, left 30 at factor
     * 1.5 becomes 40 at factor 2.0. A factor of 0 gives infinity or NaN.
     */
    private void rescale(float factor, float newfactor) {
        left = left / factor * newfactor;
        leftGap = leftGap / factor * newfactor;
        spacingLeft = spacingLeft / factor * newfactor;
        bottomEdge = bottomEdge / factor * newfactor;
        width = width / factor * newfactor;
        height = height / factor * newfactor;
        anchorPos = anchorPos / factor * newfactor;
    }
}
