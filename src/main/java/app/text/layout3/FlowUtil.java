package app.text.layout3;

import game.commonkit.DlgUtility;
import emo.interfaces.graphics.ISolidObject;

import app.attrs.CellFormat;
import app.border2.TableHelper;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import app.geom.render.ItemNode;
import app.geom.render.LayoutNode;
import app.geom.render.LevelMargins;
import app.graphics.LineShapeUtil;
import app.layout.flow.TextFrame;
import app.shape.ShapeObject;
import app.shape.geom.ShapeGeometry;
import app.shape.path.ShapePathUtil;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import app.text.shapes.ShapeBoundsUtil;
import app.textframe.TextFrameUtil;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Computes the free spans of one text line, or one column when flag 4 is set, that remain after
 * wrapping items cut into it. The static scratch lists are shared by all calls; only the
 * synchronized computeWrapLine touches them.
 */
public class FlowUtil {
    private static volatile long minTime = Long.MAX_VALUE;
    private static volatile long cacheStamp;
    private static volatile List pendingItems = new Vector<>();
    private static volatile List deferredItems = new Vector<>();

    /**
     * Returns the free spans as a LinkedBounds chain, or null when no item affects the line. A
     * single span of width 0 (horizontal) or height 0 (vertical) means the line is fully blocked,
     * and no later items are examined. Flag 4 selects vertical flow, flag 2 picks the side that
     * spacing goes to, and flag 1 reverses the vertical result.
     */
    public static synchronized LinkedBounds computeWrapLine(DocumentModel doc, LayoutNode node, int flags, float x,
            float y, float width, float height, List items) {
        LinkedBounds result = null;
        AffineTransform transform = null;
        LayoutNode baseNode = null;
        float originX = 0.0F;
        float originY = 0.0F;
        // Cleared on entry as well as on exit, so a call that threw earlier cannot leak stale
        // items into this one.
        pendingItems.clear();
        deferredItems.clear();
        CellFormat format = doc.getAttrs();
        int compatLevel = format.getValue639((CellRef) doc);
        long runType = TextEditUtil.getRunType(node.getStartOffset(doc));
        int size = items.size();
        for (int i = 0; i < size; i++) {
            ItemNode item = (ItemNode) items.get(i);
            if (item != null) {
                LevelMargins margins = item.getLevelMargins();
                if (margins != null) {
                    ISolidObject object = (ISolidObject) item.getObject();
                    if (object == null || object.getHide() != 1) {
                        // The two run types are the single-bit values 1L << 60 and 1L << 61; every
                        // check against them below treats them as a pair.
                        if (object != null && (runType == 1152921504606846976L || runType == 2305843009213693952L)) {
                            long position = doc.getTextModel().toDocOffset(object.getPositionID());
                            int depth = format.getDepth(doc.getAttrAt(position));
                            // Within those runs, objects anchored in run type 0 are skipped unless
                            // their depth is 0 or 4. Under 1L << 61, items whose own offset lies
                            // in run type 1L << 60 are also skipped.
                            if (TextEditUtil.getRunType(position) == 0L && depth != 0 && depth != 4
                                    || runType == 2305843009213693952L
                                            && TextEditUtil.getRunType(item.getOffset(doc)) == 1152921504606846976L) {
                                continue;
                            }
                        }
                        // Items whose offset has run type 0 only take part when the line itself is
                        // outside both special runs.
                        if (TextEditUtil.getRunType(item.getOffset(doc)) != 0L
                                || runType != 1152921504606846976L && runType != 2305843009213693952L) {
                            long offset = item.getOffset(doc);
                            byte layoutType = margins.getLayoutType();
                            // Layout types 0 to 3 are demoted to 5 unless the run is a non-empty
                            // table run, has no style array, or ends with a page break. Even then,
                            // pre-15 compatibility inside the special runs demotes them. Type 5 is
                            // dropped by the collection step below.
                            if (layoutType <= 3 && layoutType >= 0 && !(item instanceof FrameLayoutBox)) {
                                AttrStyleManager styles = (AttrStyleManager) doc.getAttrs();
                                TextRun run;
                                if (item instanceof TextFrame) {
                                    run = item.getTextRun();
                                } else {
                                    run = doc.getRunAt(offset);
                                }
                                if (TableHelper.hasTableAt(doc, offset) && run.getLengthIn(doc) != 0
                                        || styles.findIntArray(run.getAttrIndex()) == null
                                        || TextFrameUtil.endsWithPageBreak(doc, run)) {
                                    if (compatLevel < 15 && node != null
                                            && (runType == 1152921504606846976L || runType == 2305843009213693952L)) {
                                        layoutType = 5;
                                    }
                                } else {
                                    layoutType = 5;
                                }
                            }
                            // Anything above 3, including a demoted 5, is never collected.
                            if (layoutType == 3) {
                                deferredItems.add(item);
                            } else if (layoutType <= 3) {
                                pendingItems.add(item);
                            }
                        }
                    }
                }
            }
        }
        // items with layout type 3 are handled before all others
        if (deferredItems.size() > 0) {
            // Appending the pending items after the deferred ones and copying back keeps each
            // group in its original order.
            int pendingCount = pendingItems.size();
            for (int i = 0; i < pendingCount; i++) {
                ItemNode item = (ItemNode) pendingItems.get(i);
                deferredItems.add(item);
            }
            pendingItems.clear();
            pendingItems.addAll(deferredItems);
        }
        int count = pendingItems.size();
        for (int i = 0; i < count; i++) {
            ItemNode item = (ItemNode) pendingItems.get(i);
            LevelMargins margins = item.getLevelMargins();
            long offset = item.getOffset(doc);
            byte layoutType = margins.getLayoutType();
            // Type 1 gets half the tolerance of the other types when span edges are compared.
            float tolerance = layoutType == 1 ? 0.125F * DlgUtility.SCALE : 0.25F * DlgUtility.SCALE;
            byte coordinateState = margins.getCoordinateState();
            // Items with a non-negative offset and coordinate state 1 are skipped.
            if (offset < 0L || coordinateState != 1) {
                // The transform is computed once, on the first item that needs it, and reused for
                // the rest of the call. x and y become node-relative and also absorb any
                // translation that applyNodeTransform adds. With translateX 10 before and 15
                // after, node x 30 and x 100, x becomes 65 and originX becomes 75.
                if (transform == null) {
                    baseNode = findBaseNode(node, false);
                    transform = getNodeTransform(node, baseNode, false);
                    double translateX = transform.getTranslateX();
                    double translateY = transform.getTranslateY();
                    applyNodeTransform(node, transform);
                    x -= node.getX() + (float) (transform.getTranslateX() - translateX);
                    y -= node.getY() + (float) (transform.getTranslateY() - translateY);
                    originX = (float) translateX + x;
                    originY = (float) translateY + y;
                }
                Bounds bounds = new Bounds();
                Rectangle2D.Float itemBounds = item.getWrapBounds();
                ISolidObject object = (ISolidObject) item.getObject();
                if (object != null && object instanceof ShapeObject) {
                    ShapeObject shape = (ShapeObject) object;
                    // Shape type 20 is the only type handled as a line. A rotation angle of -1
                    // marks an unrotated shape; rotated shapes wrap by their rotated bounds.
                    int isLine = shape.getShapeType() == 20 ? 1 : 0;
                    if (shape.getRotateAngle() != -1.0F) {
                        itemBounds = ShapeBoundsUtil.getRotatedBounds(shape);
                    } else if (compatLevel < 15 && isLine != 0 && shape.getHeight() == 0.0F
                            && shape.getWidth() > 400.0F * DlgUtility.POINT_TO_PIXEL) {
                        itemBounds = LineShapeUtil.getLineBounds(shape);
                    }
                }
                bounds.width = itemBounds.width;
                bounds.height = itemBounds.height;
                bounds.x = itemBounds.x;
                bounds.y = itemBounds.y;
                // State 0 bounds are relative to the outermost base node, so the offset between
                // that node and this node's own base is removed.
                if (coordinateState == 0) {
                    LayoutNode rootNode = findBaseNode(baseNode, true);
                    if (rootNode != baseNode) {
                        AffineTransform rootTransform = getNodeTransform(baseNode, rootNode, false);
                        bounds.x = (float) (bounds.x - rootTransform.getTranslateX());
                        bounds.y = (float) (bounds.y - rootTransform.getTranslateY());
                    }
                }
                ISolidObject wrapObject = (ISolidObject) item.getObject();
                // Wrap type 1 blocks everything from the item rightwards. Type 2 blocks from the
                // line start, e.g. x 50 width 30 becomes x 0 width 80.
                if (compatLevel >= 15 && wrapObject != null) {
                    byte wrapTextType = wrapObject.getWrapTextType();
                    if (wrapTextType == 1) {
                        bounds.width = Float.MAX_VALUE;
                    } else if (wrapTextType == 2) {
                        bounds.width += bounds.x;
                        bounds.x = 0.0F;
                    }
                }
                float indent = 0.0F;
                byte horAlignType = margins.getHorAlignType();
                byte horAlignTo = margins.getHorAlignTo();
                // In pre-15 compatibility, kind 4 is cast to TextFrame, and its first paragraph's
                // left indent widens the left margin.
                if (compatLevel < 15 && item.getKind() == 4 && (horAlignType == 0 || horAlignType == 3)
                        && (horAlignTo == 0 || horAlignTo == 2)) {
                    indent = ((TextFrame) item).getContentNode().getFirstChild().getLeftIndent();
                }
                float levelLeft = margins.getLevelLeft() + indent;
                float levelRight = margins.getLevelRight();
                // For kind 66 with no flags, the measured gaps to the node edges, less the border
                // inset, replace the margins when they pass the FloatMath checks against 0 and
                // 100.
                if (compatLevel < 15 && item.getKind() == 66 && flags == 0) {
                    float inset = ((FrameLayoutBox) item).getBorder().getInset() * DlgUtility.POINT_TO_PIXEL;
                    float leftGap = item.getX() - inset;
                    float rightGap = node.getWidth() - item.getX() - item.getWidth() - inset;
                    if (FloatMath.compare(leftGap, 0.0F, 4) && FloatMath.compare(leftGap, 100.0F, 2)) {
                        levelLeft = leftGap;
                    }
                    if (FloatMath.compare(rightGap, 0.0F, 4) && FloatMath.compare(rightGap, 100.0F, 2)) {
                        levelRight = rightGap;
                    }
                }
                float spacing = item.getMargin((byte) 16);
                // Spacing applies only to vertical flow; flag 2 moves it from the left margin to
                // the right.
                if (spacing != 0.0F && (flags & 4) != 0) {
                    if ((flags & 2) == 0) {
                        levelLeft += spacing;
                        // Keeps the widened item within the parent's width by dropping the right
                        // margin.
                        if (bounds.width + levelRight > node.getParent().getWidth()) {
                            levelRight = 0.0F;
                            bounds.width = node.getParent().getWidth();
                        }
                    } else {
                        levelRight += spacing;
                    }
                }
                boolean polygon = false;
                LinkedBounds segments;
                // Shapes of object type 49 with wrap types 1 or 2 wrap along their outline points.
                // Without a path or points they fall back to the margined rectangle. Polygon
                // segments get their left and right margins later, in the clip step.
                if (item.getObjectType() == 49 && (layoutType == 1 || layoutType == 2)) {
                    ArrayList path = ShapePathUtil.flattenPath(
                            wrapObject.getFinalShape(((ShapeGeometry) wrapObject.getShapeByPointer()).getPathData(wrapObject)),
                            0.5F, null, true);
                    Point2D.Float[] points = null;
                    if (path != null) {
                        points = ((ISolidObject) item.getObject()).getAllPoint(true);
                    }
                    if (points != null) {
                        boolean horizontal = (flags & 4) == 0;
                        segments = layoutType == 1
                                ? tightPolygonSegments(originX, originY, width, height, points, horizontal)
                                : throughPolygonSegments(originX, originY, width, height, points, horizontal);
                        polygon = true;
                    } else {
                        bounds.x -= levelLeft;
                        bounds.width += levelLeft + levelRight;
                        segments = boundsToSegments(originX, originY, width, height, bounds);
                    }
                } else {
                    // Kind 4 items have their top margin reduced by 0.05 pt.
                    float levelUp = margins.getLevelUp() - (item.getKind() == 4 ? 0.05F * DlgUtility.POINT_TO_PIXEL : 0.0F);
                    bounds.x -= levelLeft;
                    bounds.width += levelLeft + levelRight;
                    bounds.y -= levelUp;
                    bounds.height += levelUp + margins.getLevelDown();
                    segments = boundsToSegments(originX, originY, width, height, bounds);
                }
                // result carries the free spans from earlier items into the next clip, so each
                // item narrows what the previous ones left.
                if (segments != null) {
                    if ((flags & 4) == 0) {
                        result = clipHorizontalSegments(flags, x, y, width, height, originY, transform, margins, polygon,
                                layoutType, tolerance, segments, bounds, result, node);
                        // A fully blocked line ends the scan unless its height is 1, the clamp
                        // used for an item ending at or above the origin. Outside legacy layout,
                        // for wrap types 1 and 2, the line then takes the full available height so
                        // flow moves past the item.
                        if (result != null && result.width == 0.0F && result.height != 1.0F) {
                            if (!format.isLegacyLayout((CellRef) doc) && node.getKind() != 4
                                    && (layoutType == 1 || layoutType == 2)) {
                                if (node.getOwner() != null && node.getOwner().getKind() == 1) {
                                    height -= node.getOwner().getTopInset();
                                }
                                result.height = height;
                            }
                            result.layoutType = layoutType;
                            break;
                        }
                    } else {
                        result = clipVerticalSegments(flags, x, y, width, height, originX, transform, margins, polygon,
                                layoutType, tolerance, segments, bounds, result);
                        if (result != null && result.height == 0.0F) {
                            break;
                        }
                    }
                }
            }
        }
        // Single-span results are returned as they are, without trimming.
        if ((flags & 4) != 0 && result != null && result.next != null) {
            // flag 1 reverses the order of the segment chain
            if ((flags & 1) != 0) {
                List list = new LinkedList<>();
                for (; result != null; result = result.next) {
                    list.add(result);
                }
                Collections.reverse(list);
                LinkedBounds last = null;
                // Each node's next is cleared as it is visited, so the last node terminates the
                // rebuilt chain.
                for (LinkedBounds current : (List<LinkedBounds>) list) {
                    if (last == null) {
                        result = current;
                    } else {
                        last.next = current;
                    }
                    last = current;
                    current.next = null;
                }
            }
            result = trimSegments(result, flags);
        }
        // Clearing here drops references to the items once the call returns.
        pendingItems.clear();
        deferredItems.clear();
        return result;
    }

    /**
     * Subtracts each blocked segment from the free spans along x. A null free means the whole
     * line, from left across width, is still free. The returned chain holds what remains, with
     * heights limited to the nearest item bottom.
     */
    private static LinkedBounds clipHorizontalSegments(int flags, float left, float top, float width, float height,
            float originY, AffineTransform transform, LevelMargins margins, boolean polygon, int layoutType,
            float tolerance, LinkedBounds segment, Bounds bounds, LinkedBounds free, LayoutNode node) {
        while (segment != null) {
            // The int casts treat values below 1 as empty. An item bottom below 1 is clamped to 1,
            // so the line never gets zero height.
            float freeHeight = free != null && (int) free.height > 0 ? free.height : 0.0F;
            float itemBottom = bounds.height + bounds.y - originY;
            if ((int) itemBottom <= 0) {
                itemBottom = 1.0F;
            }
            // E.g. a free height of 30 and an item bottom 12 below the origin give a line height
            // of 12.
            float lineHeight = freeHeight == 0.0F ? itemBottom : Math.min(freeHeight, itemBottom);
            if (polygon) {
                // Polygon segments skipped the margin widening done for rectangles, so the margins
                // are applied here.
                segment.x -= margins.getLevelLeft();
                segment.width += margins.getLevelLeft() + margins.getLevelRight();
            }
            segment.x -= (float) transform.getTranslateX();
            segment.y -= (float) transform.getTranslateY();
            segment.height = lineHeight;
            // The tolerance is lowered by the node's gap tolerance and never goes below zero.
            tolerance = node.getGapTolerance() < tolerance ? tolerance - node.getGapTolerance() : 0.0F;
            // A segment that starts at left and covers the full width blocks the whole line.
            if (segment.x != left || !(segment.width >= width)) {
                LinkedBounds blocked = new LinkedBounds();
                blocked.x = segment.x;
                blocked.y = segment.y;
                blocked.width = segment.width;
                blocked.height = segment.height;
                byte wrapTextType = margins.getWrapTextType();
                if (wrapTextType == 3) {
                    // extend the blocked area to the nearer side
                    if (blocked.x - left >= left + width - (blocked.x + blocked.width)) {
                        blocked.width = left + width - blocked.x;
                    } else {
                        blocked.width = blocked.x - left + blocked.width;
                        blocked.x = left;
                    }
                }
                if (free == null) {
                    // The first item starts from one free span covering the line, as tall as the
                    // blocked area.
                    free = new LinkedBounds(left, top, width, blocked.height);
                }
                LinkedBounds previous = null;
                LinkedBounds current = free;
                while (current != null) {
                    LinkedBounds next = current.next;
                    int remove = 0;
                    float freeStart = current.x;
                    float blockStart = blocked.x;
                    float blockEnd = blocked.x + blocked.width;
                    float freeEnd = current.x + current.width;
                    // A block matching a free span within tolerance at both ends removes the span
                    // outright.
                    if (Math.abs(blockStart - freeStart) <= tolerance && Math.abs(freeEnd - blockEnd) <= tolerance) {
                        remove = 1;
                    } else if (blockEnd > freeStart && blockStart < freeEnd) {
                        // Layout type 3 removes any free span it touches rather than splitting it.
                        if (layoutType == 3) {
                            remove = 1;
                        } else {
                            // The span is unlinked first; any pieces kept below are linked in its
                            // place.
                            if (previous != null) {
                                previous.next = next;
                            }
                            // A piece survives only if it is wider than the tolerance. E.g. with
                            // tolerance 2, a free span from 0 to 100 and a block from 1 to 40 keep
                            // only the right piece under wrap type 0.
                            int keepLeft = blockStart > freeStart + tolerance && blockStart < freeEnd ? 1 : 0;
                            int keepRight = blockEnd + tolerance < freeEnd ? 1 : 0;
                            // Wrap type 2 keeps only the right piece. Wrap type 1 keeps only the
                            // left piece, except for layout type 0 with no left piece, where the
                            // right piece stays.
                            if (layoutType == 0 && keepLeft == 0 || wrapTextType != 1) {
                                if (wrapTextType == 2) {
                                    keepLeft = 0;
                                }
                            } else {
                                keepRight = 0;
                            }
                            remove = keepLeft == 0 && keepRight == 0 ? 1 : 0;
                            if (keepLeft != 0) {
                                // New pieces are never taller than the blocked area.
                                current = new LinkedBounds(freeStart, current.y, blockStart - freeStart,
                                        Math.min(blocked.height, current.height));
                                if (previous != null) {
                                    previous.next = current;
                                } else {
                                    free = current;
                                }
                                current.next = next;
                                previous = current;
                            }
                            // previous already points at the left piece, so the right piece is
                            // chained after it.
                            if (keepRight != 0) {
                                current = new LinkedBounds(blockEnd, current.y, freeEnd - blockEnd,
                                        Math.min(blocked.height, current.height));
                                if (previous != null) {
                                    previous.next = current;
                                } else {
                                    free = current;
                                }
                                current.next = next;
                            }
                        }
                    }
                    // Removing the head span moves free on to the next span.
                    if (remove != 0) {
                        if (previous != null) {
                            previous.next = next;
                            current = next;
                            continue;
                        }
                        previous = null;
                        current = next;
                        free = next;
                        continue;
                    }
                    previous = current;
                    current = next;
                }
                // Every span was removed, so the line collapses to one zero-width span at its
                // start. The head node is reused when there is one.
                if (previous == null) {
                    if (free == null) {
                        free = new LinkedBounds();
                    }
                    free.x = left;
                    free.y = top;
                    free.width = 0.0F;
                    free.height = lineHeight;
                    free.next = null;
                    return free;
                }
                segment = segment.next;
                continue;
            }
            // A single segment blocks the line, giving the same zero-width result as above.
            if (free == null) {
                free = new LinkedBounds();
            }
            free.x = left;
            free.y = top;
            free.width = 0.0F;
            free.height = lineHeight;
            free.next = null;
            break;
        }
        return free;
    }

    /**
     * Same span subtraction as clipHorizontalSegments, but along y for vertical flow. Flag 2
     * measures the item's extent from the other side. width is narrowed on each pass and is the
     * width reported for a blocked column.
     */
    private static LinkedBounds clipVerticalSegments(int flags, float left, float top, float width, float height,
            float originX, AffineTransform transform, LevelMargins margins, boolean polygon, int layoutType,
            float tolerance, LinkedBounds segment, Bounds bounds, LinkedBounds free) {
        while (segment != null) {
            float freeWidth = free != null && (int) free.width > 0 ? free.width : 0.0F;
            float extent;
            if ((flags & 2) == 0) {
                extent = bounds.width + bounds.x - originX;
            } else {
                extent = width - bounds.x + originX;
            }
            if ((int) extent <= 0) {
                extent = 1.0F;
            }
            width = freeWidth == 0.0F ? extent : Math.min(freeWidth, extent);
            if (polygon) {
                // In vertical flow the left and right margins apply along y.
                segment.y -= margins.getLevelLeft();
                segment.height += margins.getLevelLeft() + margins.getLevelRight();
            }
            segment.x -= (float) transform.getTranslateX();
            segment.y -= (float) transform.getTranslateY();
            segment.width = width;
            if (segment.y != top || !(segment.height >= height)) {
                LinkedBounds blocked = new LinkedBounds();
                blocked.x = segment.x;
                blocked.y = segment.y;
                blocked.width = segment.width;
                blocked.height = segment.height;
                byte wrapTextType = margins.getWrapTextType();
                if (wrapTextType == 3) {
                    // extend the blocked area to the nearer side
                    if (blocked.y - top >= top + height - (blocked.y + blocked.height)) {
                        blocked.height = top + height - blocked.y;
                    } else {
                        blocked.height = blocked.y - top + blocked.height;
                        blocked.y = top;
                    }
                }
                if (free == null) {
                    // The first item starts from one free span covering the column, as wide as the
                    // blocked area.
                    free = new LinkedBounds(left, top, blocked.width, height);
                }
                LinkedBounds previous = null;
                LinkedBounds current = free;
                while (current != null) {
                    LinkedBounds next = current.next;
                    int remove = 0;
                    float freeStart = current.y;
                    float blockStart = blocked.y;
                    float blockEnd = blocked.y + blocked.height;
                    float freeEnd = current.y + current.height;
                    if (Math.abs(blockStart - freeStart) <= tolerance && Math.abs(freeEnd - blockEnd) <= tolerance) {
                        remove = 1;
                    } else if (blockEnd > freeStart && blockStart < freeEnd) {
                        if (layoutType == 3) {
                            remove = 1;
                        } else {
                            if (previous != null) {
                                previous.next = next;
                            }
                            int keepBefore = blockStart > freeStart + tolerance && blockStart < freeEnd ? 1 : 0;
                            int keepAfter = blockEnd + tolerance < freeEnd ? 1 : 0;
                            if (layoutType == 0 && keepBefore == 0 || wrapTextType != 1) {
                                if (wrapTextType == 2) {
                                    keepBefore = 0;
                                }
                            } else {
                                keepAfter = 0;
                            }
                            remove = keepBefore == 0 && keepAfter == 0 ? 1 : 0;
                            if (keepBefore != 0) {
                                current = new LinkedBounds(current.x, freeStart, Math.min(blocked.width, current.width),
                                        blockStart - freeStart);
                                if (previous != null) {
                                    previous.next = current;
                                } else {
                                    free = current;
                                }
                                current.next = next;
                                previous = current;
                            }
                            if (keepAfter != 0) {
                                current = new LinkedBounds(current.x, blockEnd, Math.min(blocked.width, current.width),
                                        freeEnd - blockEnd);
                                if (previous != null) {
                                    previous.next = current;
                                } else {
                                    free = current;
                                }
                                current.next = next;
                            }
                        }
                    }
                    if (remove != 0) {
                        if (previous != null) {
                            previous.next = next;
                            current = next;
                            continue;
                        }
                        previous = null;
                        current = next;
                        free = next;
                        continue;
                    }
                    previous = current;
                    current = next;
                }
                // A blocked column has height 0. For wrap types other than 1 and 2, its width
                // grows to the widest of the earlier free width, the current width and the item's
                // extent.
                if (previous == null) {
                    if (free == null) {
                        free = new LinkedBounds();
                    }
                    free.x = left;
                    free.y = top;
                    if ((flags & 2) == 0) {
                        free.width = layoutType != 2 && layoutType != 1
                                ? Math.max(Math.max(free.width, width), bounds.width + bounds.x - originX)
                                : width;
                    } else {
                        free.width = layoutType != 2 && layoutType != 1 ? Math.max(Math.max(free.width, width), extent)
                                : width;
                    }
                    free.height = 0.0F;
                    free.next = null;
                    return free;
                }
                segment = segment.next;
                continue;
            }
            if (free == null) {
                free = new LinkedBounds();
            }
            free.x = left;
            free.y = top;
            if ((flags & 2) == 0) {
                free.width = layoutType != 2 && layoutType != 1 ? Math.max(width, bounds.width + bounds.x - originX)
                        : width;
            } else {
                free.width = layoutType != 2 && layoutType != 1 ? Math.max(width, extent) : width;
            }
            free.height = 0.0F;
            free.next = null;
            break;
        }
        return free;
    }
}
