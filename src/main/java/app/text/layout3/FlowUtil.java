package app.text.layout3;

import app.attrs.BitMaskUtil;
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
import app.shape.draw.ShapeUtil;
import app.geom.render.Container2;
import app.geom.render.GroupNode;
import java.util.Iterator;
import app.barcode.ShapeEditor;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.draw.pattern.FrameRenderer;
import app.draw.pattern.PooledFrameBorder;
import app.editor.input.SelectionUtil;
import app.layout.flow.ContainerBox;
import app.layout.page.ShapeNode;
import app.layout.select.SelectionInfo;
import app.style2.WpDocument;
import app.view.FrameLayoutPanel;
import emo.interfaces.graphics.ShapeView;
import app.barcode.ShapeLayoutUtil;
import app.style2.CellAttr;
import app.core.shape.table.TableShapeNode;
import app.graphics.view.SpacingConstants;
import java.util.Comparator;
import java.util.Map;
import app.shape.JalsaLioShape;
import app.table.util.TableShapeUtil;
import app.editor.input.TextContent;
import emo.interfaces.graphics.SolidContentInterface;
import java.awt.Rectangle;
import app.text.run.ShapeStyle;
import app.text.attr.ContentMsgUtils;

/**
 * Computes the free spans of one text line, or one column when flag 4 is set, that remain after
 * wrapping items cut into it. The static scratch lists are shared by all calls; only the
 * synchronized computeWrapLine touches them.
 *
 * 浮动对象布局工具类
 *
 * 浮动对象布局工具类
 * 负责浮动图形、文本框、图文框等浮动对象的布局计算
 * 包括相对定位、绝对定位、重叠处理等功能
 */
public class FlowUtil {
    /**
     * Smallest offset passed to updateTimeRange since the last reset; Long.MAX_VALUE means nothing
     * has been recorded yet. Read through getMinTime.
     */
    private static volatile long minTime = Long.MAX_VALUE;
    /**
     * Largest offset passed to updateTimeRange since the last reset, starting from 0; read through
     * getMaxTime.
     */
    private static volatile long cacheStamp;
    /**
     * Scratch list of the wrapping items for the band being computed; computeWrapLine clears it on
     * entry and on exit, so its contents never outlive one call.
     */
    private static volatile List pendingItems = new Vector<>();
    /**
     * Scratch list used by computeWrapLine (first the type-3 items, then the merged order) and by
     * findGuideOffset (its candidate items). Both methods are static synchronized, so they hold
     * the class lock and never fill it at the same time.
     */
    private static volatile List deferredItems = new Vector<>();

    /**
     * Returns the chain of free spans left in the band x, y, width, height of node once every
     * wrapping item in items has been subtracted, or null when no item yields blocked segments.
     * Flag 4 switches from a horizontal line to a vertical column, flag 2 picks the side that gets
     * the column spacing, and flag 1 reverses the resulting column chain. A zero-width (line) or
     * zero-height (column) result marks a fully blocked band, and scanning stops at the item that
     * caused it.
     */
    public static synchronized LinkedBounds computeWrapLine(DocumentModel doc, LayoutNode node, int flags, float x,
            float y, float width, float height, List items) {
        LinkedBounds result = null;
        AffineTransform transform = null;
        LayoutNode baseNode = null;
        float originX = 0.0F;
        float originY = 0.0F;
        pendingItems.clear();
        deferredItems.clear();
        // compatLevel, read through getValue639, gates older behaviour below: values under 15 take
        // the older branches, and 15 or more take the wrap-text-type handling.
        CellFormat format = doc.getEditor();
        int compatLevel = format.getValue639((CellRef) doc);
        // runType is the type-bit value of the line's own start offset; comparing it with the type
        // bits of item offsets keeps items and lines of different regions apart.
        long runType = BitMaskUtil.getTypeBits(node.getStartOffset(doc));
        int size = items.size();
        for (int i = 0; i < size; i++) {
            ItemNode item = (ItemNode) items.get(i);
            if (item != null) {
                LevelMargins margins = item.getMargins();
                if (margins != null) {
                    ISolidObject object = (ISolidObject) item.getData();
                    // Objects whose getHide() returns 1 never wrap text.
                    if (object == null || object.getHide() != 1) {
                        // On lines in the two tested regions, an object anchored at type bits 0 is
                        // ignored when its writing mode is neither 0 nor 4. Lines of the second
                        // region also ignore items whose start lies in the first region.
                        if (object != null && (runType == 1152921504606846976L || runType == 2305843009213693952L)) {
                            long position = doc.getTextModel().toDocOffset(object.getPositionID());
                            int depth = format.getWritingMode(doc.getAttributesAt(position));
                            if (BitMaskUtil.getTypeBits(position) == 0L && depth != 0 && depth != 4
                                    || runType == 2305843009213693952L
                                            && BitMaskUtil.getTypeBits(item.getStartOffset(doc)) == 1152921504606846976L) {
                                continue;
                            }
                        }
                        // An item anchored at type bits 0 reaches a line only when the line itself
                        // is outside both tested regions; items with non-zero type bits always
                        // pass this check.
                        if (BitMaskUtil.getTypeBits(item.getStartOffset(doc)) != 0L
                                || runType != 1152921504606846976L && runType != 2305843009213693952L) {
                            long offset = item.getStartOffset(doc);
                            byte layoutType = margins.getLayoutType();
                            // For layout types 0 to 3 on anything but a FrameLayoutBox, the anchor
                            // run decides whether the item really wraps. Layout type 5 is above 3,
                            // so an item turned into type 5 is dropped from both lists.
                            if (layoutType <= 3 && layoutType >= 0 && !(item instanceof FrameLayoutBox)) {
                                AttrStyleManager styles = (AttrStyleManager) doc.getEditor();
                                TextRun run;
                                if (item instanceof TextFrame) {
                                    run = item.getTextRun();
                                } else {
                                    run = doc.getLeafElement(offset);
                                }
                                // The item keeps wrapping when its run sits in a table with a
                                // non-zero span, has no int array for its attribute index, or ends
                                // with a page break. Even then, compatLevel under 15 drops it on
                                // lines of the two tested regions. Every other run turns the item
                                // into type 5.
                                if (TableHelper.hasTableAt(doc, offset) && run.getSpanLength(doc) != 0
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
                            // Type 3 goes to deferredItems; every other type not above 3,
                            // including negative ones, goes to pendingItems.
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
            // pendingItems is rebuilt as all type-3 items followed by the others in their original
            // order; e.g. pending [A, B] with deferred [C] becomes [C, A, B].
            int pendingCount = pendingItems.size();
            for (int i = 0; i < pendingCount; i++) {
                ItemNode item = (ItemNode) pendingItems.get(i);
                deferredItems.add(item);
            }
            pendingItems.clear();
            pendingItems.addAll(deferredItems);
        }
        // Items are processed in that order. A fully blocked result ends the loop, so later items
        // are never consulted.
        int count = pendingItems.size();
        for (int i = 0; i < count; i++) {
            ItemNode item = (ItemNode) pendingItems.get(i);
            LevelMargins margins = item.getMargins();
            long offset = item.getStartOffset(doc);
            byte layoutType = margins.getLayoutType();
            // Tolerance for matching a blocked segment to a free span: one eighth of
            // DlgUtility.SCALE for layout type 1, one quarter for every other type.
            float tolerance = layoutType == 1 ? 0.125F * DlgUtility.SCALE : 0.25F * DlgUtility.SCALE;
            byte coordinateState = margins.getCoordinateState();
            // Items in coordinate state 1 with a non-negative offset are skipped; unanchored items
            // (negative offset) always take part.
            if (offset < 0L || coordinateState != 1) {
                // The transform is built once per call, on the first item that needs it, from node
                // to its base node. translateToAnchor then moves it to the anchor leaf, and x and
                // y are shifted by that extra movement plus node's own position. As a result,
                // originX and originY give the band's corner in base-node coordinates, while x and
                // y stay relative to node.
                if (transform == null) {
                    baseNode = findBaseNode(node, false);
                    transform = getAccumulatedTransform(node, baseNode, false);
                    double translateX = transform.getTranslateX();
                    double translateY = transform.getTranslateY();
                    translateToAnchor(node, transform);
                    x -= node.getX() + (float) (transform.getTranslateX() - translateX);
                    y -= node.getY() + (float) (transform.getTranslateY() - translateY);
                    originX = (float) translateX + x;
                    originY = (float) translateY + y;
                }
                Bounds bounds = new Bounds();
                Rectangle2D.Float itemBounds = item.getRect();
                ISolidObject object = (ISolidObject) item.getData();
                // Rotated shapes use their rotated bounds. Below level 15, a type-20 shape with
                // zero height and a width over 400 points uses its line bounds instead.
                if (object != null && object instanceof ShapeObject) {
                    ShapeObject shape = (ShapeObject) object;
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
                // Bounds of coordinate-state-0 items are measured from the outermost base node, so
                // they are first shifted by that node's offset from the inner base node.
                if (coordinateState == 0) {
                    LayoutNode rootNode = findBaseNode(baseNode, true);
                    if (rootNode != baseNode) {
                        AffineTransform rootTransform = getAccumulatedTransform(baseNode, rootNode, false);
                        bounds.x = (float) (bounds.x - rootTransform.getTranslateX());
                        bounds.y = (float) (bounds.y - rootTransform.getTranslateY());
                    }
                }
                ISolidObject wrapObject = (ISolidObject) item.getData();
                // From compatLevel 15, wrap-text type 1 makes the item block everything from its
                // left edge to the right, and type 2 everything from 0 to its right edge; e.g. x
                // 50 and width 40 become x 0 and width 90.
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
                // Below level 15, text frames (kind 4) with horizontal alignment type 0 or 3 and
                // reference 0 or 2 add the first content line's left indent to the left wrap
                // distance.
                if (compatLevel < 15 && item.getKind() == 4 && (horAlignType == 0 || horAlignType == 3)
                        && (horAlignTo == 0 || horAlignTo == 2)) {
                    indent = ((TextFrame) item).getContentNode().getFirstChild().getLeftIndent();
                }
                float levelLeft = margins.getLevelLeft() + indent;
                float levelRight = margins.getLevelRight();
                // Below level 15, a kind-66 item on a plain line (flags 0) replaces its wrap
                // distances with the measured gaps between the item, less its border inset, and
                // node's edges. This happens when FloatMath.compare accepts the gap against both 0
                // and 100.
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
                // In column mode, size 16 is added to one side only. With flag 2 clear it goes on
                // the left, and a width that would pass the parent's width is clamped to it; with
                // flag 2 set it goes on the right.
                float spacing = item.getSize((byte) 16);
                if (spacing != 0.0F && (flags & 4) != 0) {
                    if ((flags & 2) == 0) {
                        levelLeft += spacing;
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
                // Type-49 items with layout type 1 or 2 wrap to their flattened outline: type 1
                // takes the single outer extent across the band, and type 2 takes every separate
                // piece. Polygon spans carry no wrap distances, so the clip methods add them
                // later.
                if (item.getType() == 49 && (layoutType == 1 || layoutType == 2)) {
                    ArrayList path = ShapePathUtil.flattenPath(
                            wrapObject.getFinalShape(((ShapeGeometry) wrapObject.getShapeByPointer()).getPathData(wrapObject)),
                            0.5F, null, true);
                    Point2D.Float[] points = null;
                    if (path != null) {
                        points = ((ISolidObject) item.getData()).getAllPoint(true);
                    }
                    // With no outline points the item falls back to its rectangle, widened by the
                    // left and right wrap distances only.
                    if (points != null) {
                        boolean horizontal = (flags & 4) == 0;
                        segments = layoutType == 1
                                ? clipRectSpan(originX, originY, width, height, points, horizontal)
                                : clipRectSpans(originX, originY, width, height, points, horizontal);
                        polygon = true;
                    } else {
                        bounds.x -= levelLeft;
                        bounds.width += levelLeft + levelRight;
                        segments = boundsToSegments(originX, originY, width, height, bounds);
                    }
                } else {
                    // Rectangular items get all four wrap distances; kind-4 items lose 0.05 point
                    // from the top distance.
                    float levelUp = margins.getLevelUp() - (item.getKind() == 4 ? 0.05F * DlgUtility.POINT_TO_PIXEL : 0.0F);
                    bounds.x -= levelLeft;
                    bounds.width += levelLeft + levelRight;
                    bounds.y -= levelUp;
                    bounds.height += levelUp + margins.getLevelDown();
                    segments = boundsToSegments(originX, originY, width, height, bounds);
                }
                if (segments != null) {
                    if ((flags & 4) == 0) {
                        result = clipHorizontalSegments(flags, x, y, width, height, originY, transform, margins, polygon,
                                layoutType, tolerance, segments, bounds, result, node);
                        // A zero-width result is the fully blocked marker. A height of exactly 1
                        // can come from an item whose bottom lies at or above originY, and that
                        // case keeps scanning.
                        if (result != null && result.width == 0.0F && result.height != 1.0F) {
                            // Outside legacy layout, layout types 1 and 2 on nodes whose type is
                            // not 4 make the blocked result as tall as the band, less the parent's
                            // top inset when the parent is of kind 1.
                            if (!format.isLegacyLayout((CellRef) doc) && node.getType() != 4
                                    && (layoutType == 1 || layoutType == 2)) {
                                if (node.getParent() != null && node.getParent().getKind() == 1) {
                                    height -= node.getParent().getTopInset();
                                }
                                result.height = height;
                            }
                            // Recording layoutType lets the caller see which kind of item blocked
                            // the line.
                            result.layoutType = layoutType;
                            break;
                        }
                    } else {
                        // In column mode the same subtraction runs along y, and a zero-height
                        // result ends the scan.
                        result = clipVerticalSegments(flags, x, y, width, height, originX, transform, margins, polygon,
                                layoutType, tolerance, segments, bounds, result);
                        if (result != null && result.height == 0.0F) {
                            break;
                        }
                    }
                }
            }
        }
        // Column chains with more than one piece are post-processed; a single piece is returned as
        // it is.
        if ((flags & 4) != 0 && result != null && result.next != null) {
            // flag 1 reverses the order of the segment chain
            if ((flags & 1) != 0) {
                List list = new LinkedList<>();
                for (; result != null; result = result.next) {
                    list.add(result);
                }
                Collections.reverse(list);
                LinkedBounds last = null;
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
            // trimSegments drops pieces whose width is at most one eighth of UNIT_SCALE, falling
            // back to an empty piece at the first start.
            result = trimSegments(result, flags);
        }
        // Both scratch lists are cleared before returning, so no item references survive between
        // calls.
        pendingItems.clear();
        deferredItems.clear();
        return result;
    }

    /**
     * Subtracts each blocked segment in the chain segment from the free chain free, splitting
     * spans where a segment cuts through them, and returns the new free chain. A zero-width span
     * at left, top means nothing is left; its height is the part of the band the item still
     * covers. When free is null on entry, the whole band left..left+width becomes the starting
     * free span.
     */
    private static LinkedBounds clipHorizontalSegments(int flags, float left, float top, float width, float height,
            float originY, AffineTransform transform, LevelMargins margins, boolean polygon, int layoutType,
            float tolerance, LinkedBounds segment, Bounds bounds, LinkedBounds free, LayoutNode node) {
        while (segment != null) {
            // lineHeight is the item's remaining height below originY, at least 1, further limited
            // by the current free height when that is at least 1; e.g. an item bottom of 30 with a
            // free height of 12 gives 12.
            float freeHeight = free != null && (int) free.height > 0 ? free.height : 0.0F;
            float itemBottom = bounds.height + bounds.y - originY;
            if ((int) itemBottom <= 0) {
                itemBottom = 1.0F;
            }
            float lineHeight = freeHeight == 0.0F ? itemBottom : Math.min(freeHeight, itemBottom);
            // Outline segments come without wrap distances, so the left and right distances are
            // added here.
            if (polygon) {
                segment.x -= margins.getLevelLeft();
                segment.width += margins.getLevelLeft() + margins.getLevelRight();
            }
            // Segments are in base-node coordinates; subtracting the transform brings them into
            // the same space as left and top.
            segment.x -= (float) transform.getTranslateX();
            segment.y -= (float) transform.getTranslateY();
            segment.height = lineHeight;
            // Each pass lowers tolerance by the node's gap tolerance and never lets it go below 0.
            tolerance = node.getGapTolerance() < tolerance ? tolerance - node.getGapTolerance() : 0.0F;
            // A segment that starts at left and spans at least width covers the whole band, so it
            // goes straight to the blocked result at the end of the loop.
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
                // With no free list yet, the whole band is the only free span, as tall as the
                // blocked area.
                if (free == null) {
                    free = new LinkedBounds(left, top, width, blocked.height);
                }
                LinkedBounds previous = null;
                LinkedBounds current = free;
                // Walks the free spans and replaces each span the block overlaps with its
                // surviving left and right parts.
                while (current != null) {
                    LinkedBounds next = current.next;
                    int remove = 0;
                    float freeStart = current.x;
                    float blockStart = blocked.x;
                    float blockEnd = blocked.x + blocked.width;
                    float freeEnd = current.x + current.width;
                    // A block that matches a span at both ends within tolerance removes the span
                    // whole.
                    if (Math.abs(blockStart - freeStart) <= tolerance && Math.abs(freeEnd - blockEnd) <= tolerance) {
                        remove = 1;
                    } else if (blockEnd > freeStart && blockStart < freeEnd) {
                        // Layout type 3 removes any span it touches instead of splitting it.
                        if (layoutType == 3) {
                            remove = 1;
                        } else {
                            // The span is unlinked first; its kept parts are linked back in below.
                            if (previous != null) {
                                previous.next = next;
                            }
                            // keepLeft is set when the block starts more than tolerance past the
                            // span's start, and keepRight when it ends more than tolerance before
                            // the span's end. E.g. span 0..100, block 30..50 and tolerance 0.25
                            // keep both parts, giving 0..30 and 50..100.
                            int keepLeft = blockStart > freeStart + tolerance && blockStart < freeEnd ? 1 : 0;
                            int keepRight = blockEnd + tolerance < freeEnd ? 1 : 0;
                            // Wrap-text type 1 keeps only the left part, unless layout type 0 has
                            // no left part; type 2 keeps only the right part; other types keep
                            // both.
                            if (layoutType == 0 && keepLeft == 0 || wrapTextType != 1) {
                                if (wrapTextType == 2) {
                                    keepLeft = 0;
                                }
                            } else {
                                keepRight = 0;
                            }
                            remove = keepLeft == 0 && keepRight == 0 ? 1 : 0;
                            if (keepLeft != 0) {
                                // Each new part takes the lower of the block's and the span's
                                // heights.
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
                // previous stays null only when every span was removed. The band is then fully
                // blocked, and the zero-width marker is returned at once without looking at the
                // remaining segments.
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
            // A segment covering the whole band also yields the zero-width marker.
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
     * Column-mode counterpart of clipHorizontalSegments. The same splitting runs along y, each
     * kept piece takes the smaller width, and a zero-height result marks a fully blocked column.
     * The width parameter is reused as the column width the item still covers.
     */
    private static LinkedBounds clipVerticalSegments(int flags, float left, float top, float width, float height,
            float originX, AffineTransform transform, LevelMargins margins, boolean polygon, int layoutType,
            float tolerance, LinkedBounds segment, Bounds bounds, LinkedBounds free) {
        while (segment != null) {
            float freeWidth = free != null && (int) free.width > 0 ? free.width : 0.0F;
            float extent;
            // extent is how far the item reaches across the column: from originX to the item's
            // right edge when flag 2 is clear, and from the other side when it is set; it is at
            // least 1. E.g. with flag 2 clear, originX 10, item x 40 and width 20 give 50.
            if ((flags & 2) == 0) {
                extent = bounds.width + bounds.x - originX;
            } else {
                extent = width - bounds.x + originX;
            }
            if ((int) extent <= 0) {
                extent = 1.0F;
            }
            // width becomes the extent, limited by the current free width when that is at least 1.
            width = freeWidth == 0.0F ? extent : Math.min(freeWidth, extent);
            // For outline segments, the left and right wrap distances are added along y.
            if (polygon) {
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
                // The starting free span is the whole column height, with the block's width.
                if (free == null) {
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
                            // Same rule as the horizontal case, with the part before and the part
                            // after in place of left and right: wrap-text type 1 keeps the part
                            // before, and type 2 keeps the part after.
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
                // When every span is removed, the marker's width for layout types other than 1 and
                // 2 is the largest of the old free width, the current width and the item's extent;
                // types 1 and 2 use width alone.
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
            // A segment covering the whole column height gives the same zero-height marker,
            // without the old free width in the maximum.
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

    // 去掉尺寸过小的片段;全部被去掉时返回一个位于原起点的空片段
    private static LinkedBounds trimSegments(LinkedBounds linkedBounds, int i) {
        LinkedBounds first = linkedBounds;
        // Pieces whose size is at most one eighth of UNIT_SCALE are dropped; with flag 4 set, the
        // size is the width, otherwise the height.
        float minSize = DlgUtility.UNIT_SCALE * 0.125F;
        // maxHeight and maxWidth keep the largest cross size seen, so a chain whose pieces were
        // all dropped still yields one piece of that size at the first piece's start.
        float maxHeight = 0.0F;
        float maxWidth = 0.0F;
        float left = linkedBounds.x;
        float top = linkedBounds.y;
        LinkedBounds previous = null;
        LinkedBounds current = linkedBounds;

        while(current != null) {
            LinkedBounds next = current.next;
            float size;
            if ((i & 4) == 0) {
                size = current.height;
                maxWidth = Math.max(maxWidth, current.width);
            } else {
                size = current.width;
                maxHeight = Math.max(maxHeight, current.height);
            }

            // A dropped head moves first on to the next piece, which is then checked in turn.
            if (size <= minSize) {
                if (previous == null) {
                    first = next;
                } else {
                    previous.next = next;
                }
            } else {
                if (first == null) {
                    first = current;
                }

                previous = current;
            }

            current = next;
        }

        if (first == null) {
            first = new LinkedBounds(left, top, 0.0F, 0.0F);
            if ((i & 4) == 0) {
                first.width = maxWidth;
            } else {
                first.height = maxHeight;
            }
        }

        return first;
    }

    /**
     * Splits the items anchored in [startOffset, endOffset) between pendingList and deferredList.
     * Wrapping type-49 items, and layoutNode itself, move to deferredList when they are in
     * coordinate state 1 or overlap nodes after layoutNode. A second pass returns deferred items
     * of the listed regions to pendingList, and takes deferred items above layout type 3 out of
     * deferredList, re-adding them to pendingList only when they are anchored in the range.
     */
    public static void distributeItems(DocumentModel model, LayoutNode layoutNode, long startOffset, long endOffset, List pendingList, List deferredList) {
        // Walking from the end lets items be removed by index without skipping the next one.
        for (int index = pendingList.size() - 1; index >= 0; --index) {
            ItemNode item = (ItemNode) pendingList.get(index);
            if (item == null) {
                pendingList.remove(index);
            } else {
                LevelMargins levelMargins = item.getMargins();
                if (levelMargins != null) {
                    // 获取项目的开始偏移量
                    long offset = item.getStartOffset(model);
                    if (offset < startOffset || offset >= endOffset) {
                        continue;
                    }

                    // Only type-49 items and layoutNode itself are redistributed; every other item
                    // stays where it is.
                    if (item.getType() == 49 || item == layoutNode) {
                        byte layoutType = levelMargins.getLayoutType();
                        // A type 0..3 item outside a table, or on a run of length 0, becomes type
                        // 5 when the style manager has an int array for the run's attribute ops,
                        // and type 5 leaves it in pendingList.
                        if (layoutType <= 3 && layoutType >= 0 && !(item instanceof FrameLayoutBox)) {
                            // 获取特定位置的文本运行
                            AttrStyleManager styleManager = (AttrStyleManager) model.getStyleManager();
                            TextRun textRun;
                            if (item instanceof TextFrame) {
                                textRun = item.getModel();
                            } else {
                                textRun = model.getLeafElement(offset);
                            }

                            if (!TableHelper.hasTableAt(model, offset) || textRun.getLength(model) == 0) {
                                if (styleManager.findIntArray(textRun.getAttrOps()) != null) {
                                    layoutType = 5;
                                }
                            }
                        }

                        if (layoutType > 3) {
                            continue;
                        }


                        long mask = TextEditUtil.getTypeBits(offset);
                        // 偏移量掩码为以下值之一时不处理该项目
                        boolean skip;
                        if (mask != 2305843009213693952L && mask != 1152921504606846976L && mask != 4611686018427387904L && mask != 3458764513820540928L) {
                            skip = false;
                        } else {
                            skip = true;
                        }

                        if (skip) {
                            continue;
                        }


                        // Items not in coordinate state 1 move only when their wrap rectangle
                        // overlaps a node after layoutNode; state-1 items always move.
                        if (levelMargins.getCoordinateState() != 1) {
                            boolean overlaps = false;
                            // The visible flag is switched on while the rectangle is read and
                            // switched off again afterwards.
                            item.setVisibleFlag(true);
                            Rectangle2D.Float bounds = item.getRect();
                            ISolidObject solidObject = (ISolidObject) item.getData();
                            if (solidObject != null && solidObject instanceof ShapeObject) {
                                // 处理形状对象的特殊情况
                                ShapeObject shapeObject = (ShapeObject) solidObject;
                                boolean shapeType20 = shapeObject.getShapeType() == 20;
                                int level = model.getStyleManager().getLevelOf((CellRef) model);

                                // Shapes with a text margin (getTextMarginRight not -1) grow by
                                // their four text margins in the pairing used here. Below level
                                // 15, wide, flat type-20 shapes use their visual bounds instead.
                                if (shapeObject.getTextMarginRight() != -1.0F) {
                                    // 根据形状的文本边距调整边界
                                    bounds = shapeObject.getRectBounds();
                                    bounds.x -= shapeObject.getTextMarginRight();
                                    bounds.y -= shapeObject.getTextMarginLeft();
                                    bounds.width += shapeObject.getTextMarginBottom() + shapeObject.getTextMarginRight();
                                    bounds.height += shapeObject.getTextMarginTop() + shapeObject.getTextMarginLeft();
                                } else if (level < 15 && shapeType20 && shapeObject.getHeight() == 0.0F && shapeObject.getWidth() > 400.0F * DlgUtility.POINT_TO_PIXEL) {
                                    bounds = ShapeUtil.getVisualBounds(shapeObject);
                                }
                            }

                            float boundsX = bounds.x;
                            float boundsY = bounds.y;
                            float boundsWidth = bounds.width;
                            float boundsHeight = bounds.height;
                            float levelLeft = levelMargins.getLevelLeft();
                            float levelRight = levelMargins.getLevelRight();
                            // Size 16 widens both wrap distances; e.g. left and right distances of
                            // 9 with a size 16 of 3 become 12 on each side.
                            float inset = item.getSize((byte) 16);
                            if (inset != 0.0F) {
                                levelLeft += inset;
                                levelRight += inset;
                            }

                            float itemLeft = boundsX - levelLeft;
                            float itemWidth = boundsWidth + (levelLeft + levelRight);
                            float itemTop = boundsY - levelMargins.getLevelUp();
                            float itemHeight = boundsHeight + (levelMargins.getLevelUp() + levelMargins.getLevelDown());
                            // The walk tests the parent, then each later sibling of the parent,
                            // then climbs from the last sibling through its ancestors. It stops at
                            // stopNode, the parent's start node, which is not tested when it is
                            // reached on the way up.
                            LayoutNode parentNode = layoutNode.getParent();
                            LayoutNode curNode = parentNode;
                            LayoutNode stopNode = getStartNode(layoutNode, false);
                            boolean ascending = false;

                            // 依次检查兄弟节点和上层节点,判断项目是否与其区域相交
                            while(!overlaps && curNode != null) {
                                AffineTransform affineTransform = getAccumulatedTransform(curNode, stopNode, false);
                                float nodeX = (float) affineTransform.getTranslateX();
                                float nodeY = (float) affineTransform.getTranslateY();
                                float nodeWidth = curNode.getWidth();
                                float nodeHeight = curNode.getHeight();
                                LayoutNode filledNode = null;
                                // For the parent itself, only the first filled node after
                                // layoutNode counts: its spacing replaces the parent's width (type
                                // 0), left edge (type 1) or height (types 2 and 3). With no filled
                                // node after layoutNode, the parent is not tested.
                                if (curNode == parentNode) {
                                    for(filledNode = layoutNode.getNext(); filledNode != null && !filledNode.isFilled(); filledNode = filledNode.getNext()) {
                                    }

                                    if (filledNode != null) {
                                        short type = curNode.getType();
                                        if (type == 0) {
                                            nodeWidth = filledNode.getSpacingAfter((byte) 0) + filledNode.getSpacingBefore((byte) 0);
                                        } else if (type == 1) {
                                            float nodeRight = nodeWidth + nodeX;
                                            nodeX += filledNode.getSpacingAfter((byte) 0);
                                            nodeWidth = nodeRight - nodeX;
                                        } else if (type == 2 || type == 3) {
                                            nodeHeight = filledNode.getSpacingAfter((byte) 1) + filledNode.getSpacingBefore((byte) 1);
                                        }
                                    }
                                }

                                // A filled layoutNode needs strict overlap. Otherwise touching
                                // edges also count, except that with index 4 an item whose top
                                // meets the node's bottom does not overlap.
                                if (curNode != parentNode || filledNode != null) {
                                    if (layoutNode.isFilled()) {
                                        overlaps = itemLeft + itemWidth > nodeX && itemLeft < nodeX + nodeWidth && itemTop + itemHeight > nodeY && itemTop < nodeY + nodeHeight;
                                    } else if (layoutNode.getIndex() == 4) {
                                        overlaps = itemLeft + itemWidth >= nodeX && itemLeft <= nodeX + nodeWidth && itemTop + itemHeight >= nodeY && itemTop < nodeY + nodeHeight;
                                    } else {
                                        overlaps = itemLeft + itemWidth >= nodeX && itemLeft <= nodeX + nodeWidth && itemTop + itemHeight >= nodeY && itemTop <= nodeY + nodeHeight;
                                    }
                                }

                                if (curNode == stopNode) {
                                    break;
                                }

                                if (!ascending && curNode.getNext() == null) {
                                    ascending = true;
                                }

                                if (!ascending) {
                                    curNode = curNode.getNext();
                                } else {
                                    curNode = curNode.getParent();
                                    if (curNode == stopNode) {
                                        break;
                                    }
                                }
                            }

                            // Type-49 items get their position written back from their own x and y
                            // after the flag is cleared.
                            if (item.getType() == 49) {
                                // 处理渲染文本片段节点
                                float itemX = item.getX();
                                float itemY = item.getY();
                                item.setVisibleFlag(false);
                                item.setPosition(itemX, itemY);
                            } else {
                                item.setVisibleFlag(false);
                            }

                            if (overlaps) {
                                // Overlapping items move to deferredList; removing at the current
                                // index keeps the backward loop valid.
                                pendingList.remove(index);
                                deferredList.add(item);
                            }
                        } else {
                            // Items in coordinate state 1 always move.
                            pendingList.remove(index);
                            deferredList.add(item);
                        }
                    }
                }
            }
        }

        // 处理延迟项目
        for (int index = deferredList.size() - 1; index >= 0; --index) {
            ItemNode item = (ItemNode) deferredList.get(index);
            if (item == null) {
                continue;
            }

            LevelMargins levelMargins = item.getMargins();
            if (levelMargins == null) {
                continue;
            }

            long offset = item.getStartOffset(model);
            byte layoutType = levelMargins.getLayoutType();
            long mask = TextEditUtil.getTypeBits(offset);
            boolean restore;
            // restore is true only for layout types up to 3 whose offset type bits equal one of
            // the five listed values, and it uses the unadjusted layout type from the margins.
            if (layoutType > 3 || mask != 2305843009213693952L && mask != 1152921504606846976L && mask != 4611686018427387904L && mask != 3458764513820540928L && mask != 5764607523034234880L) {
                restore = false;
            } else {
                restore = true;
            }

            if (restore) {
                deferredList.remove(index);
                pendingList.add(item);
            } else if (layoutType > 3) {
                deferredList.remove(index);
                if (offset >= startOffset && offset < endOffset) {
                    pendingList.add(item);
                }
            }
        }
    }

    /**
     * 检查位于当前节点范围内的浮动对象,更新其层级,或将超出范围的对象移出列表
     *
     * @param model 文档模型
     * @param node 当前布局节点
     * @param items 待处理的浮动对象列表
     * @return 如果有浮动对象被移出或层级被更新返回true,否则返回false
     */
    public static boolean moveItemsBefore(DocumentModel model, LayoutNode node, List items) {
        // 获取迭代器
        Iterator iterator = items != null ? items.iterator() : null;
        // A null list reports no change.
        if (iterator == null) {
            return false;
        }

        boolean movedFlag = false; // 标记是否有对象被移动

        // 获取当前节点在文档中的起始位置
        long startOffset = node.getStartOffset(model);
        // 获取当前节点所在行的偏移量
        long lineOffset = node.getLineOffset(model);

        AffineTransform transform = null; // 存储累积的变换矩阵
        LayoutNode rootNode = null; // 存储根节点

        // 如果当前节点是空元素,使用其结束位置作为判断依据
        long endOffset = lineOffset;
        // For an empty element, the node's end offset replaces the line offset as the limit at or
        // beyond which items are removed.
        if (node.isEmptyElement()) {
            endOffset = node.getEndOffset(model);
        }

        // 遍历所有浮动对象
        while (iterator.hasNext()) {
            ItemNode item = (ItemNode) iterator.next();
            LevelMargins margins = item.getMargins();

            // 跳过没有边距信息的对象
            if (margins == null) {
                continue;
            }

            // 获取浮动对象的起始位置
            long itemOffset = item.getStartOffset(model);
            // An unanchored item (negative offset) reports a change at once.
            if (itemOffset < 0) {
                movedFlag = true; // 标记对象已移动
                break;
            }

            // 只处理在当前节点范围内的浮动对象
            if (itemOffset < startOffset || itemOffset >= lineOffset) {
                continue;
            }

            // 获取布局类型
            byte layoutType = margins.getLayoutType();
            // Same run test as in distributeItems: a type 0..3 item turned into type 5 can be
            // removed below without reporting a change.
            if (layoutType <= 3 && layoutType >= 0 && !(item instanceof FrameLayoutBox)) {
                // 处理表格中的浮动对象
                AttrStyleManager styleManager = (AttrStyleManager) model.getStyleManager();
                TextRun textRun = item instanceof TextFrame ? item.getModel() : model.getLeafElement(itemOffset);

                // 不在表格中或文本为空且有属性时,将布局类型设置为 5
                if ((!TableHelper.hasTableAt(model, itemOffset) || textRun.getLength(model) == 0)
                        && styleManager.findIntArray(textRun.getAttrOps()) != null) {
                    layoutType = 5;
                }
            }

            // 如果对象在当前节点之后,需要处理它
            if (itemOffset >= endOffset) {
                iterator.remove();
                if (layoutType <= 3) {
                    movedFlag = true;
                    break;
                }
            } else {
                // 计算浮动对象应该在的层级
                if (transform == null || rootNode == null) {
                    rootNode = getStartNode(node, false);
                    transform = getAccumulatedTransform(node, rootNode, false);
                }

                // 获取对象应该在的层级,并更新标记
                int level = isOutsideFrame(node, startOffset, endOffset, transform, itemOffset, item, margins, layoutType);
                // A non-zero mark, or any change of mark, stores the new mark and stops with true,
                // so at most one item is updated per call.
                if (level != item.getMark() || level != 0) {
                    item.setMark((byte) level);
                    movedFlag = true;
                    break;
                }
            }
        }

        return movedFlag;
    }

    /**
     * Nearest node at or above node that can serve as a layout origin, with every index accepted.
     */
    public static LayoutNode getStartNode(LayoutNode node, boolean requireExpanded) {
        return findFirstNode(node, requireExpanded, true);
    }

    /**
     * Climbs from node (from its parent when node has index 66) to the first node that has index 8
     * or is a GroupNode or a Container2. It skips index 66, skips indexes 29 and 30 unless
     * includeAllTypes is set, and with requireExpanded skips GroupNodes that are not expanded.
     * When no ancestor qualifies, the topmost node is returned; a null node returns null.
     */
    public static LayoutNode findFirstNode(LayoutNode node, boolean requireExpanded, boolean includeAllTypes) {
        LayoutNode current = node;
        if (node != null && node.getIndex() == 66) {
            current = node.getParent();
        }

        // typeAccepted stays true for the whole climb when includeAllTypes is set.
        boolean typeAccepted = true;

        while(true) {
            while(true) {
                if (current == null) {
                    break;
                }

                int index = current.getIndex();
                if (!includeAllTypes) {
                    typeAccepted = index != 29 && index != 30;
                }

                if (typeAccepted && index != 66) {
                    if (index == 8 || current instanceof GroupNode || current instanceof Container2) {
                        if (!(current instanceof GroupNode) || !requireExpanded || ((GroupNode) current).isExpanded()) {
                            break;
                        }
                    }
                }

                LayoutNode parent = current.getParent();
                if (parent == null) {
                    break;
                }

                current = parent;
            }

            return current;
        }
    }

    // 处理并布局浮动对象
    public static void layoutItems(DocumentModel model, LayoutNode layoutNode, LayoutNode layoutNode2, long startOffset, long endOffset, List itemList, boolean flag) {
        // Lays out items with no list of removed items and with flag3 off.
        layoutItemsInRange(model, layoutNode, layoutNode2, startOffset, endOffset, itemList, (List) null, flag);
    }

    // 处理并布局指定范围内的浮动对象
    public static void layoutItemsInRange(DocumentModel model, LayoutNode layoutNode, LayoutNode layoutNode2, long startOffset, long endOffset, List itemList, List deferredItems, boolean flag) {
        // Same as layoutObjects with flag3 off.
        layoutObjects(model, layoutNode, layoutNode2, startOffset, endOffset, itemList, deferredItems, flag, false);
    }

	private static volatile List objectList = new Vector<>();

    /**
     * 布局浮动对象的主要方法
     * 计算并设置图形、文本框等浮动对象的位置
     * 
     * @param doc 文档模型
     * @param root 根布局节点
     * @param node 当前布局节点
     * @param p0 布局区域起始位置
     * @param p1 布局区域结束位置
     * @param items 需要布局的项目列表
     * @param removedItems 已删除的项目列表
     */
	public static void layoutObjects(DocumentModel doc, LayoutNode root, LayoutNode node, 
					long p0, long p1, List items, List removedItems, boolean flag, boolean flag3) {
		// target is the compatibility level read through getValue639; under 15 the older
		// positioning rules below apply.
		CellFormat format = doc.getEditor();
		int target = format.getValue639((CellRef) doc);
		TextEditor editor = EditorHelper.getActiveEditor(((WpDocument) doc).getAppContext());
		// isTrackMode, taken from isLegacyMode, drops the cell spacing limits in the level-15
		// vertical clamp further down.
		boolean isTrackMode = ((WpDocument) doc).isLegacyMode();
		boolean isOnlyRootLevel = false;
		boolean flag2 = false;
		// With neither node given, nothing can be placed.
		if (root == null && node == null) {
			return;
		}
		// Without node, every item counts as page-level: the [p0, p1) range check is skipped.
		if(node == null) {
			isOnlyRootLevel = true;
			node = root;
		}
		// pos, the root's alignment flags, is computed on the first item outside the two tested
		// regions and reused afterwards.
		int pos = -1;
		float minX = 0, maxX = 0, minY = 0, maxY = 0;
		// The allowed box is the root less its margins, each at least 1; e.g. width 600 with
		// margins of 72 gives minX 72 and maxX 528. Plain nodes use a 1-unit border, so width 600
		// gives 1 and 599.
		if (root != null) {
			float rw = root.getWidth();
			float rh = root.getHeight();
			if (root instanceof GroupNode) {
				GroupNode gn = (GroupNode) root;
				minX += Math.max(1, gn.getMarginFor((byte) 3));
				maxX = rw - Math.max(1, gn.getMarginFor((byte) 1));
				minY += Math.max(1, gn.getMarginFor((byte) 0));
				maxY = rh - Math.max(1, gn.getMarginFor((byte) 2));
			} else {
				minX += 1;
				maxX = rw - minX;
				minY += 1;
				maxY = rh - minY;
			}
		}
		// checkFootnote (node type 7) turns off overlap separation and marking, and changes how
		// coordinate state 2 is normalised.
		boolean checkFootnote = node != null && node.getNodeType() == 7;
		Vector wrapItems = null;
		for (int i = 0; i < items.size(); ++i) {
			ItemNode box2 = (ItemNode) items.get(i);
			int columnIndex = box2.zOrder();
			if (box2 == null) {
				continue;
			}
			LevelMargins info = box2.getMargins();
			if (info == null) {
				continue;
			}
			// When no root was given, it is derived from node on the first item and the allowed
			// box is computed then. Non-table items in a ContainerBox use the size of the ancestor
			// container instead.
			if (root == null) {
				root = getStartNode(node, false);
				float rw, rh;
				if (!info.isTableLayout() && root instanceof ContainerBox && 
							LayoutUtils.findAncestorByType(root)!= null) {
					LayoutNode container = LayoutUtils.findAncestorByType(root);
					rw = container.getWidth();
					rh = container.getHeight();
				} else {
					rw = root.getWidth();
					rh = root.getHeight();
				}
				if (root instanceof GroupNode) {
					GroupNode gn = (GroupNode) root;
					minX += Math.max(1, gn.getMarginFor((byte) 3));
					maxX = rw - Math.max(1, gn.getMarginFor((byte) 1));
					minY += Math.max(1, gn.getMarginFor((byte) 0));
					maxY = rh - Math.max(1, gn.getMarginFor((byte) 2));
				} else {
					minX += 1;
					maxX = rw - minX;
					minY += 1;
					maxY = rh - minY;
				}
			}
			// Any item that disallows overlap enables separateOverlapping at the end, unless
			// checkFootnote or isHidden4 holds.
			if (!info.isAllowOverlap() && !checkFootnote && !format.isHidden4((CellRef) doc)) {
				flag2 = true;
			}
			long start = box2.getStartOffset(doc);
			// Unanchored items are treated as anchored at offset 0.
			if (start < 0) {
				start = 0;
			}
			if (isOnlyRootLevel || (p0 <= start && p1 > start)) {
				long typeBit = BitMaskUtil.getTypeBits(start);
				// flag4 marks items in the two tested regions; they use alignment flags 0 instead
				// of pos.
				boolean flag4 = (typeBit == 2305843009213693952L || typeBit == 1152921504606846976L);
				if (!flag4 && pos < 0) {
					pos = getAlignFlags(root);
				}
				byte type = info.getCoordinateState();
				byte originalType = type;
				byte layoutType = info.getLayoutType();
				// Run test as elsewhere, here with countLines and getIntsOf: a type 0..3 item
				// outside a table, or on a run with no lines, becomes type 5 when the run has int
				// attributes.
				if (layoutType <= 3 && layoutType >= 0 && !(box2 instanceof FrameLayoutBox)) {
					AttrStyleManager cellFormat = (AttrStyleManager) doc.getEditor();
					TextRun box1;
					if (box2 instanceof TextFrame) {
						box1 = box2.getModel();
					} else {
						box1 = doc.getLeafElement(start);
					}
					if (!TableHelper.hasTableAt(doc, start) || box1.countLines(doc) == 0) {
						int[] attr = cellFormat.getIntsOf(box1.getCellRef());
						if (attr != null) {
							layoutType = 5;
						}
					}
				}
				// Coordinate state is normalised. Layout type 6 maps any non-zero state to 1. With
				// flag set, state 0 becomes 2 for type 0x31 (49) items. Other types above 3 become
				// 2 inside a node, or 1 under checkFootnote when they were 2, and page-level
				// non-zero states become 1. Types up to 3 inside a node map non-zero states to 1.
				if (layoutType == 6) {
					if (type != 0) {
						type = 1;
					}
				} else if (flag && type == 0) {
					if (box2.getType() == 0x31)
						type = 2;
				} else if (layoutType > 3) {
					if (!isOnlyRootLevel) {
						if (!checkFootnote) {
							type = 2;
						} else if (type == 2) {
							type = 1;
						}
					} else {
						if (type != 0)
							type = 1;
					}
				} else {
					if (!isOnlyRootLevel && type != 0) {
						type = 1;
					}
				}
				// State 2 means the item is already placed, so it is left untouched, including its
				// coordinate state and mark.
				if (type != 2) {
					if (layoutType == 6) {
						// Layout type 6 aligns the solid object to the leaf found through the
						// anchor style, and the editor's selected picture is moved by the same
						// distance.
						LayoutNode cb = findTargetNode(doc, root, node, start, columnIndex);
						if (cb != null && !(root instanceof FrameLayoutPanel)) {
							updateTimeRange(doc, root, start);
							ISolidObject pp = (ISolidObject) box2.getData();
							ShapeEditor se = (ShapeEditor) doc.getHandler(2);
							ShapeView sv = se.getView();

							float oldX = pp.getX();
							float oldY = pp.getY();
							alignSolidObjectTo(root, cb, box2, (ISolidObject) box2.getData(), null, false);
							float deltaX = pp.getX() - oldX, deltaY = pp.getY() - oldY;
							// The picture follows only for view app type 1, with the object
							// selected and no PC change.
							if (sv.getAppType() == 1 && pp.isSelected() && !sv.isPCChange()) {
								pp = se.getPicObj();
								if (pp != null) {
									pp.setXY(pp.getX() + deltaX, pp.getY() + deltaY);
								}
							}
						} else if (root instanceof CellBorder && ((CellBorder) root).getChildren() != null
								&& ((CellBorder) root).getChildren().contains(box2)) {
							((CellBorder) root).getChildren().remove(box2);
						}
					} else {
						updateTimeRange(doc, root, start);
						// The visible flag is on while the item is positioned and is switched off
						// after its coordinate state is recorded.
						box2.setVisibleFlag(true);
						Bounds bounds = new Bounds();
						LayoutNode cb1 = null;
						LayoutNode cb2 = null;
						int alignType = flag4 ? 0 : pos;
						// One alignment target per axis; bounds receives the reference range, x
						// and width from the first call and y and height from the second.
						cb1 = resolveAlignTarget(root, (isOnlyRootLevel || checkFootnote) ? null : node, p0, p1, alignType, 0, start, box2, info, bounds);
						cb2 = resolveAlignTarget(root, (isOnlyRootLevel || checkFootnote) ? null : node, p0, p1, alignType, 1, start, box2, info, bounds);

						// The "new" alignment values take precedence whenever they are positive.
						int hAlign = info.getHorAlignNewType() > 0 ? info.getHorAlignNewType() : info.getHorAlignType();
						int hAlignTo = info.getNewHorAlignTo() > 0 ? info.getNewHorAlignTo() : info.getHorAlignTo();
						Point2D.Double location = new Point2D.Double();
						// trans starts as the horizontal target's offset in root coordinates plus
						// the start of the reference range.
						AffineTransform trans = computeTransform(cb1, root, true, (layoutType != 6) ? start : -1);
						trans.translate(bounds.x, 0);
						boolean isAdjustTable = (target < 15 && cb1.getNodeType() == 29 && info.isTableLayout());
						// When this holds (flag3 or a below-15 table case, on a node of type 2),
						// the item is pushed right past other wrapping items anchored outside [p0,
						// p1).
						if (((flag3 || isAdjustTable) && (cb1.getNodeType() == 5 || isAdjustTable) &&
								start >= 0 && node.getType() == 2)) {
							if(wrapItems == null) {
								wrapItems = new Vector();
							} else {
								wrapItems.clear();
							}
							// wrapItems are items with no margins or with layout type below 3 that
							// are anchored outside [p0, p1), but not before the node at p0.
							int size2 = items==null? 0 : items.size();
							for (int j = 0; j < size2; j++) {
								ItemNode box3 = (ItemNode) items.get(j);
								if (box3 == null) {
									continue;
								}
								LevelMargins levelMargins = box3.getMargins();
								if (levelMargins == null || levelMargins.getLayoutType() < 3) {
									long start1 = box3.getStartOffset(doc);
									if ((start1 < p0 || start1 >= p1)
											&&  ((doc.findNodeAt(p0) == null) || 
													(start1 >= doc.findNodeAt(p0).getStartPosition(doc)))) {
										wrapItems.add(box3);	
									}
								}
							}
							// w, passed to computeWrapLine as the band height, is built from the
							// spacing of node.getFirst() and its previous siblings, plus node's
							// getX4 and, for a PooledFrameBorder, its top size and fixedLeft.
							float w = 0;
							LayoutNode tempNode = node.getFirst();
							while (tempNode != null) {
								w += tempNode.getSpacingBefore((byte) 1);
								tempNode = tempNode.getPrevious();
							}
							w += node.getX4();
							FrameRenderer bo = node.getColorModel();
							PooledFrameBorder pp = null;
							if (bo instanceof PooledFrameBorder) {
								pp = (PooledFrameBorder) bo;
							}
							if (pp != null) {
								w += pp.getTopSize()+ pp.fixedLeft;
							}
	
							float hh = 0;
							// Below level 15 only: lines are tried downward from node's top,
							// advancing by each line's advance, until one is blocked or stops
							// advancing; that line's shiftX then moves the item. E.g. advances of
							// 14 and 14 followed by a blocked line test y+0, y+14 and y+28, and
							// use the third line's shiftX.
							if (target < 15) {
								// 逐行下移，直到找到不被阻挡的位置
								while (hh >= 0) {
									LinkedBounds line = FlowUtil.computeWrapLine(doc, node, 0,
														node.getX(), node.getY() + hh, node.getSpacingBefore((byte) 0), w, wrapItems);
									if (line == null)
										break;

									if (line.blocked != 0 || line.advance <= 0) {
										trans.translate(line.shiftX, 0);
										hh = -1;
									} else
										hh += line.advance;
								}
							}
						}
						// For layout types 4 and 5 in a page root (node type 8) of type 2 or 3, a
						// horizontal target of node type 3 shifts the item by the target's x. The
						// target's spacing must reach at least the root's spacing less its right
						// and bottom spacing, and cb2's first child must be of node type 2.
						if (cb1 != null && cb1.getNodeType() == 3
							&& root != null && root.getNodeType() == 8
								&& (layoutType == 4 || layoutType == 5)
								&& (root.getType() == 2 || root.getType() == 3) 
								&& cb1.getSpacingBefore((byte) 0) >= (root.getSpacingBefore((byte) 0) 
											- ((CellBorder) root).getSpacingRight()- ((CellBorder) root).getSpacingBottom())
								&& cb2.getFirst().getNodeType() == 2) {
							trans.translate(cb1.getX(), 0);
						}
						location.x = trans.getTranslateX();
						trans = computeTransform(cb2, root, true, (layoutType != 6) ? start : -1);
						trans.translate(0, bounds.y);
						// The mirror case on y applies to page roots of type 0 or 1. Below level
						// 15, a first child of node type 2 adds its y; when the spacing test
						// fails, this happens only for column index 1 or 2.
						if (cb2 != null && cb2.getNodeType() == 3
								&& root != null && root.getNodeType() == 8
								&& (layoutType == 4 || layoutType == 5)
								&& (root.getType() == 0 || root.getType() == 1)) {
							if (cb2.getSpacingBefore((byte) 1) >= (root.getSpacingBefore((byte) 1)
													- ((CellBorder) root).getSpacingLeft()- ((CellBorder) root).getSpacingTop())){
								LayoutNode tempItem = cb2.getFirst();
								if ((target < 15) && (tempItem.getNodeType() == 2)) {
									trans.translate(0, tempItem.getY());
								}
							} else {
								LayoutNode tempItem = cb2.getFirst();
								if ((target < 15) && (tempItem.getNodeType() == 2)) {
									int columnType = ((BlockLayout) tempItem).getColumnIndex();
									if(columnType == 1 || columnType == 2) {
										trans.translate(0, tempItem.getY());
									}
								}
							}
						}
						// Below level 15 only: when the previous item in the list wraps (layout
						// type 1 or 2) and lies wholly outside [p0, p1], a non-type-4/5 item moves
						// down past the lines that the other wrapping items leave unblocked,
						// adding each line's advance until a blocked line is found.
						if (i > 0 && target < 15) {
							if (cb2 != null && cb2.getNodeType() == 3
									&& root != null
									&& root.getNodeType() == 8) {
								boolean prevFloating = false;
								ItemNode tempItem = (ItemNode) items.get(i - 1);
								LevelMargins tempInfo = tempItem.getMargins();
								if (tempInfo != null) {
									int layoutID = tempInfo.getLayoutType();
									if (layoutID == 1 || layoutID == 2) {
										prevFloating = true;
									}
								}
								if (prevFloating && layoutType != 4 && layoutType != 5
										&& (tempItem.getEndOffset(doc) < p0 || 
										tempItem.getStartOffset(doc) > p1)) {
									
									if(wrapItems == null) {
										wrapItems = new Vector();
									} else {
										wrapItems.clear();
									}
									int size2 = items==null? 0 : items.size();
									for (int j = 0; j < size2; j++) {
										ItemNode box3 = (ItemNode) items.get(j);
										if (box3 == null) {
											continue;
										}
										LevelMargins levelMargins = box3.getMargins();
										if (levelMargins == null || levelMargins.getLayoutType() < 3) {
											long start1 = box3.getStartOffset(doc);
											if ((start1 < p0 || start1 >= p1)
													&&  (doc.findNodeAt(p0) == null 
													|| (start1 >= doc.findNodeAt(p0).getStartPosition(doc)))) {
												wrapItems.add(box3);	
											}
										}
									}
									float w = 0, h = 0;
									LayoutNode tempNode = node.getFirst();
									while (tempNode != null) {
										w += tempNode.getSpacingBefore((byte) 1);
										tempNode = tempNode.getPrevious();
									}
									w += node.getX4();
									FrameRenderer bo = node.getColorModel();
									PooledFrameBorder pp = null;
									if (bo instanceof PooledFrameBorder) {
										pp = (PooledFrameBorder) bo;
									}
									if (pp != null) {
										w += pp.getTopSize()+ pp.fixedLeft;
									}
									LinkedBounds line = FlowUtil.computeWrapLine(doc, node, 0, 
											node.getX(), node.getY() , node.getSpacingBefore((byte) 0), w, wrapItems);
									while (line != null && line.blocked == 0) {
										h += line.advance;
										line = FlowUtil.computeWrapLine(doc, node, 0, 
												node.getX(), node.getY() + h, node.getSpacingBefore((byte) 0), w, wrapItems);
									}
									trans.translate(0, h);
								}							
							}
						}						
						location.y = trans.getTranslateY();
						Rectangle2D.Float r = box2.getRect();
						// Sizes 4 and 8 serve as the item's left and right spacing when the item
						// is clamped to the allowed box.
						float spaceLeft = box2.getSize((byte) 4);
						float spaceRight = box2.getSize((byte) 8);
						float boxW = r.width;
						float boxH = r.height;

						float visibleWidth = boxW - (spaceLeft + spaceRight);
						// inFrames: the expanded start node belongs to a container of node type
						// 47, and such items are always clamped.
						LayoutNode tmpRoot = getStartNode(root, true);
						boolean inFrames = tmpRoot.getContainer() != null
								&& (tmpRoot.getContainer().getNodeType() == 47);

						float right = 0;
						// Below level 15, text frames with horizontal type 0 or 3 and reference 0
						// or 2 are shifted by their frame padding.
						if (target < 15 && box2.getNodeType() == 4
								&& (hAlign == 0 
										|| hAlign == 3)
								&& (hAlignTo == 0 
										|| hAlignTo == 2)) {
							right = ((TextFrame) box2).getFrame().getMetrics().getPadding();
						}
						float up = 0;
						// Items with the second tested type-bit value keep clear of the enclosing
						// ItemBand's height at the bottom.
						if (typeBit == 2305843009213693952L) {
							LayoutNode tmp = box2.getParent();
							while (tmp != null && !(tmp instanceof ItemBand)) {
								tmp = tmp.getParent();
							}
							if(tmp != null) {
								up = tmp.getHeight();
							}
						}
						int vAlign2 = info.getNewVerAlignTo() > 0 ? info.getNewVerAlignTo() : info.getVerAlignTo();
						// State 0: the stored page coordinates (getPageX, getPageY) are turned
						// back into a location relative to the alignment targets.
						if (type == 0) {
							int hAlignTo2 = info.getNewHorAlignTo() > 0 ? info.getNewHorAlignTo() : info.getHorAlignTo();
							// References 5, 6 and 7 on an Anchor root measure from the right
							// margin edge; 6 does so only when the index is even, and 7 only when
							// it is odd.
							if (hAlignTo2 == 5) {
								if (root instanceof Anchor) {
									GroupNode cb = (GroupNode) root;
									location.x = cb.getWidth() - cb.getRightMargin();
								}
							} else if (hAlignTo2 == 6) {
								if (root instanceof Anchor) {
									GroupNode cb = (GroupNode) root;
									boolean isSecondPage = ((Anchor) root).getIndex() % 2 == 0;
									if (isSecondPage) {
										location.x = cb.getWidth() - cb.getRightMargin();
									}
								}
							} else if (hAlignTo2 == 7) {
								if (root instanceof Anchor) {
									GroupNode cb = (GroupNode) root;
									boolean isSecondPage = ((Anchor) root).getIndex() % 2 == 0;
									if (!isSecondPage) {
										location.x = cb.getWidth() - cb.getRightMargin();
									}
								}
							}

							float x = info.getPageX() + right;
							float y = info.getPageY();
							// Page coordinates are relative to the expanded start node, so a
							// different root subtracts its offset from them.
							if (tmpRoot != root) {
								AffineTransform transform = getAccumulatedTransform(root, tmpRoot, true);
								x -= transform.getTranslateX();
								y -= transform.getTranslateY();
							}
							// From level 15, vertical references 2 and 3 on a page root keep the
							// item between the border's spacingLeft and its height less
							// max(bottomEdge, up). These values overwrite minY and maxY for the
							// items that follow. E.g. maxY 700, height 100 and y 650 give y 600.
							if ((vAlign2 == 2 || vAlign2 == 3) && target >= 15
									&& layoutType <= 3
									&& root.getNodeType() == 8
									&& BitMaskUtil.getTypeBits(start) == 0
									&& box2.getNodeType() != 4) {
								CellBorder tb = (CellBorder) root;
								minY = tb.spacingLeft;
								maxY = tb.getHeight()- Math.max(tb.bottomEdge, up);
	
								if (boxH > maxY || (y < minY)) {
									y = minY;
								} else if ((y + boxH > maxY)) {
									y = maxY - boxH;
								}
							}
							float x1 = 0;
							// In mirrored flows (bit 2 of pos) whose horizontal target differs in
							// node type from root, adjustAlignedOffset mirrors the location and x1
							// is the remaining distance; type-49 items also lose the target's
							// getHeight6 and getWidth9.
							if (!flag4 && (pos & 0x2) != 0 && cb1.getNodeType() != root.getNodeType()){
								location.x = adjustAlignedOffset(root, cb1, flag4 ? 0 : pos, 0, box2, x, (float) location.x);
								x1 = (float) (x - location.x);
								if(box2.getType() == 49){
									x1 -= cb1.getHeight6() + cb1.getWidth9();
								}
								location.x = x - x1;
							} else {
								// Otherwise size 4 is removed from the location, and x1 is
								// measured past the left spacing.
								location.x -= box2.getSize((byte) 4);
								x1 = x - (float) location.x - spaceLeft;
							}
							vAlign2 = info.getNewVerAlignTo() > 0 ? info.getNewVerAlignTo() : info.getVerAlignTo();
							if (vAlign2 == 5) {
								if (root instanceof Anchor) {
									GroupNode cb = (GroupNode) root;
									location.y = cb.getHeight() - cb.getBottomMargin();
								}
							} else if (vAlign2 == 6) {
								if (root instanceof Anchor) {
									GroupNode cb = (GroupNode) root;
									boolean isSecondPage = ((Anchor) root).getIndex() % 2 == 0;
									if (isSecondPage) {
										location.y = cb.getHeight() - cb.getBottomMargin();
									}
								}
							} else if (vAlign2 == 7) {
								if (root instanceof Anchor) {
									GroupNode cb = (GroupNode) root;
									boolean isSecondPage = ((Anchor) root).getIndex() % 2 == 0;
									if (!isSecondPage) {
										location.y = cb.getHeight() - cb.getBottomMargin();
									}
								}
							}
							// Mirrored flows, or pos 4, subtract the vertical target's getX4 when
							// it differs in node type from root.
							if (!flag4 && ((pos & 0x2) != 0 || pos == 0x4)
									&& cb2.getNodeType() != root.getNodeType()) {
								location.y -= cb2.getX4();
							}
							float y1 = y - (float) location.y;
							// The context properties CtrlD and tableWithAutoshape suppress the
							// translation; a missing property counts as false.
							Object ctrlD = doc.getContext().getProperty("CtrlD");
							boolean ctlD = ctrlD != null && ((Boolean) ctrlD).booleanValue();
							Object tableAutoShape = doc.getContext().getProperty("tableWithAutoshape");
							boolean theTable = tableAutoShape != null && ((Boolean) tableAutoShape).booleanValue();
							if (!ctlD && !theTable) {
								box2.translate(location, x1, y1);
							}
							// Items in frames, and wrapping items aligned to reference 2 on either
							// axis, are clamped to the allowed box; e.g. minX 72 with r0.x 60 and
							// no left spacing moves the item 12 to the right.
							if (inFrames || layoutType <= 3 && (info.getHorAlignTo() == 2 || info.getVerAlignTo() == 2)) {
								box2.setVisibleFlag(true);
								Rectangle2D.Float r0 = box2.getRect();
								
								float minDx = 0, minDy = 0;
								if (r0.x + spaceLeft < minX) {
									minDx = minX - r0.x - spaceLeft;
								} else if (r0.x + r0.width - spaceRight > maxX) {
									minDx = maxX - r0.x - r0.width + spaceRight;
								}
								if(r0.height > maxY || (r0.y<minY)) {
									minDy = minY - r0.y;
								} else if ((r0.y + r0.height > maxY)) {
									minDy = maxY - r0.y - r0.height;
								} else {
									minDy = 0;
								}
								// Shifts are truncated to int, so corrections under 1 unit in both
								// axes are not applied.
								int left = (int)minDx;
								int top = (int)minDy;
								if(left != 0 || top != 0) {
									Point2D.Double pt = new Point2D.Double();
									Point2D location1 = box2.getPoint();
									pt.setLocation(location1.getX() + minDx, location1.getY() + minDy);
									// A wrapping item pushed to a negative x is pinned at 0,
									// except when the current selection is of type 27 inside an
									// active table that contains p1-1.
									if (layoutType <= 3 && layoutType >= 0 && pt.x < 0) {
										boolean isInTable = false;
										ShapeNode table = TableHelper.findTableContaining(doc, p1-1);
										if(editor != null && table != null && table.getMetrics().isActive() 
												&& table.getParentNode() != null) {
											SelectionInfo selectionInfo = editor.getCurrentSelectionInfo();
											if(selectionInfo != null && selectionInfo.getType() == 27) {
												isInTable = true;
											}
										}
										
										if(!isInTable) {
											pt.x = 0;
										}
									}
									box2.setPoint(pt);
								}
							}
						} else if (type == 1) {
							float lastLeft, lastTop;
	
							// lastLeft and lastTop are the item's stored offsets, which serve as
							// wrapOrigin in computeAlignedPosition.
							lastLeft = box2.getOffsetX(true);
							lastTop = box2.getOffsetY(true);
	
							int hAlign2 = info.getHorAlignNewType() > 0 ? info.getHorAlignNewType() : info.getHorAlignType();
							int vAlign = info.getVerAlignNewType() > 0 ? info.getVerAlignNewType() : info.getVerAlignType();
	
							location.x = computeAlignedPosition(root, cb1, flag4 ? 0 : pos, 0, hAlign2, box2, bounds,
									lastLeft, (float) location.x);
							location.y = computeAlignedPosition(root, cb2, flag4 ? 0 : pos, 1, vAlign, box2, bounds, lastTop,
									(float) location.y);
	
							float left = lastLeft + (float) location.x + right;
							float top = lastTop + (float) location.y;
	
							if (inFrames || layoutType <= 3 && (info.getHorAlignTo() == 2 || info.getVerAlignTo() == 2)) {
								// Horizontal clamp: an item too far left puts its left spacing at
								// minX. An item too far right moves back inside maxX, less the
								// width computeAvailableWidth gives for a showable page root.
								if (left + spaceLeft < minX) {
									left = minX - spaceLeft;
								} else if (left + r.width - spaceRight > maxX) {
									float dx = 0;
									if (root.getNodeType() == 8
											&& PageLayout3.isShowable(editor, doc, root.getContainer().getStyle())) {
										CellBorder cb = (CellBorder) root;
										int caretOffset = ((WpDocument) doc).getCaretModel().getOffset();
										dx = PageLayout3.computeAvailableWidth(doc, box2.getStartOffset(doc), cb,
												caretOffset);
									}
									// Items aligned to reference 0 with z-order -1, and kind-66
									// items, keep their left edge. Text frames move only when
									// their frame shape has an index and a parent. All others are
									// placed at maxX less their width.
									if (info.getHorAlignTo() == 0 && columnIndex == -1 || box2.getNodeType() == 4 
											|| box2.getNodeType() == 66) {
										if (box2.getNodeType() == 4) {
											ShapeNode shape = ((TextFrame) box2).getFrame();
											if(shape.hasIndex() && shape.getParentNode() != null) {
												left = maxX - boxW + spaceRight;
											}
										}
									} else {
										left = maxX - boxW + spaceRight - dx;
									}
									// Wrapping items pushed past the left edge are pinned at 0.
									if (layoutType <= 3 && layoutType >= 0 && left < 0) {
										left = 0;
									}
								}
								// Vertical clamp: an item taller than the box, or above minY,
								// snaps to minY. Kind-66 wrapping items in the main region also
								// keep clear of the root's bottom margin.
								if(boxH > maxY - up || (top<minY)) {
									top = minY;
								} else if(typeBit == 0L && layoutType <= 3 &&( box2.getNodeType() == 66)) {
									GroupNode cb = (GroupNode)root;
									if (top + boxH > maxY - cb.getBottomMargin() - up) {
										top = maxY - cb.getBottomMargin() - up - boxH;
									}
								} else if ((top + boxH > maxY - up)) {
									top = maxY - up - boxH;
								}
								location.x = left - lastLeft;
								location.y = top - lastTop;
							}
							// From level 15 the same page clamp as in state 0 applies; isTrackMode
							// widens the range to the full border height. A ShapeGroupItem pushed
							// up by the clamp is marked selected.
							if ((vAlign2 == 2 || vAlign2 == 3) && target >= 15
									&& layoutType <= 3
									&& root.getNodeType() == 8
									&& BitMaskUtil.getTypeBits(start) == 0
									&& box2.getNodeType() != 4) {
								CellBorder tb = (CellBorder) root;
								minY = isTrackMode? 0 : tb.spacingLeft;
								maxY = tb.getHeight()- (isTrackMode? 0 :  Math.max(tb.bottomEdge, up));
	
								if (boxH > maxY || top < minY) {
									top = minY;
								} else if (top + boxH > maxY) {
									if(target >= 15 && box2 instanceof ShapeGroupItem) {
										((ShapeGroupItem) box2).setSelected(true);
									}
									top = maxY - boxH;
								}
								location.x = left - lastLeft;
								location.y = top - lastTop;
							}
							// Text frames with vertical reference 0 or 1 in a page root stay below
							// the wrapping text frames of the page's ItemBand, walked from its
							// first node through getPrevious. From level 15, only frames reaching
							// below the top margin pct count, and the item is also kept at or
							// right of the border's left edge.
							if ((vAlign2 == 0 || vAlign2 == 1) && layoutType <= 3 && 
									root.getNodeType() == 8 
										&& BitMaskUtil.getTypeBits(start) == 0
											&&  box2.getNodeType() == 4) {
								CellBorder tb = (CellBorder) root;
								minX = tb.left;
								minY = tb.spacingLeft;
								AttrStyleManager cellFormat = (AttrStyleManager) doc.getEditor();
								LayoutNode tempNode = (editor == null) ? doc.findNodeAt(start) : 
									SelectionUtil.getObjectAt(editor, start);
								float pct = cellFormat.getTopMargin(cellFormat.resolveAttributes(tempNode.getAnchorInfo()));								
								
								ItemBand itemBand = tb.getItemBand();
								LayoutNode box = (itemBand != null) ? itemBand.getFirst() : null;
								while (box != null) {
									if (box.getNodeType() == 4) {
										if(((TextFrame) box).wrapFlag) {
											if (target < 15) {
												minY = itemBand.getY() + box.getY() + box.getHeight();
												if (top < minY)
													top = minY;
											} else {
												if (box.getY() + box.getHeight() > pct)
													minY = itemBand.getY() + box.getY() + box.getHeight();
												if (top < minY)
													top = minY;
												if (left < minX)
													left = minX;
											}
											location.x = left - lastLeft;
											location.y = top - lastTop;
										}
									}
									box = box.getPrevious();
								}
							}
							Point2D location2 = box2.getPoint();
	
							float deltaX1 = 0, deltaY1 = 0;
							// With an alignment type, the move is the difference between the new
							// absolute position and the item's current rectangle. Without one it
							// is relative to the stored point, or the whole location when no point
							// is stored.
							if (hAlign2 >= 0) {
								deltaX1 = (float) location.getX() + lastLeft - r.x;
							} else {
								if (location2 == null)
									deltaX1 = (float) location.x;
								else
									deltaX1 = (float) (location.x - location2.getX());
							}
							// Items with an index take their vertical move from their own
							// transform to root.
							if (box2.hasIndex()) {
								long anchorOffset = (layoutType == 5) ? start : -1L;
								AffineTransform t = computeTransform(box2, root, true, anchorOffset);
								deltaY1 = (float) (t.getTranslateY()- (location2 != null ? location2.getY() : 0) - lastTop);
							} else if (vAlign >= 0) {
								deltaY1 = (float) location.getY() + lastTop - r.y;
							} else {
								if (location2 == null)
									deltaY1 = (float) location.y;
								else
									deltaY1 = (float) (location.y - location2.getY());
							}
							// Moves under 1 unit in both axes are ignored.
							int deltaXi = (int) deltaX1, deltaYi = (int) deltaY1;
							if (deltaXi != 0 || deltaYi != 0) {
								location.x = deltaX1;
								location.y = deltaY1;
								if (location2 != null) {
									location.x += location2.getX();
									location.y += location2.getY();
								}
								// The editor's selected picture moves by the change in the item's
								// absolute offsets, so it follows the layout.
								float tmp1, tmp2;
								tmp1 = box2.getOffsetX(false);
								tmp2 = box2.getOffsetY(false);
								box2.setPoint(location);
								ShapeEditor se = (ShapeEditor) doc.getHandler(2);
								ShapeView sv = se.getView();
								ISolidObject so = (ISolidObject)box2.getData();
								if (sv != null && !sv.isPCChange() && so != null && so.isSelected()){
									ISolidObject pp = se.getPicObj();
									if (pp != null) {
										pp.setXY(pp.getX() + box2.getOffsetX(false) - tmp1, pp.getY() + box2.getOffsetY(false) - tmp2);
									}
								}
							}
						}
						// With flag set, a state-0 item whose root is already the expanded start
						// node keeps state 0; every other placed item records state 2.
						info.setCoordinateState(flag && originalType == 0 && root == tmpRoot ? originalType : (byte) 2);
						box2.setVisibleFlag(false);
						if (!checkFootnote) {
							// The mark comes from isOutsideFrame, where 1 means the widened item
							// does not fit inside node.
							box2.setMark((byte) ((node != null)? isOutsideFrame(node, p0, p1, null, start, box2, info, layoutType) : 0));
						}
					}
				}
			}
		}
		// Removed items come first in the combined list, followed by the items not already in it.
		if (flag2) {
			if(removedItems!=null && removedItems.size()>0){
				List allItems = new LinkedList();
				allItems.addAll(removedItems);
				for(Object o:items){
					if(!allItems.contains(o)){
						allItems.add(o);
					}
				}
				items = allItems;
			}
			if(items.size()>1) {
				if(root == null) {
					root = getStartNode(node, false);
				}
				// Page-level layouts separate layout type 5 and then type 4; node layouts separate
				// types 0 to 3 together.
				if(isOnlyRootLevel) {
					separateOverlapping(doc, root, node, p0, p1, items, 5, 5, pos);
					separateOverlapping(doc, root, node, p0, p1, items, 4, 4, pos);
				} else {
					separateOverlapping(doc, root, node, p0, p1, items, 0, 3, pos);
				}
			}
		}
	}

	/**
	 * Mirrors a horizontal position in flows with bit 2 of edgeFlags, when current is the item
	 * itself and is unfilled. The anchor edge is the next filled sibling's x or, when there is
	 * none, the parent's right edge, and the result is 2 * wrapOrigin - anchor + item width - size
	 * 8. E.g. wrapOrigin 100, anchor 300, width 50 and size 8 of 5 give -55. Every other case
	 * returns position unchanged.
	 */
	private static float adjustAlignedOffset(LayoutNode target, LayoutNode current, int edgeFlags, int axisFlags, ItemNode item, float wrapOrigin, float position) {
		if (axisFlags == 0) {
			LayoutNode previous;
			float anchor;
			if ((edgeFlags & 2) != 0 && current == item && !current.isFilled()) {
				if (current != null && !current.isFilled()) {
					while (current != null && !current.isFilled()) {
						current = current.getNext();
					}
				}

				if (current == null) {
					previous = item.getParent();
					anchor = (float)getAccumulatedTransform(previous, target, false).getTranslateX();
					if ((edgeFlags & 2) != 0) {
						anchor += previous.getWidth();
					}
				} else {
					anchor = (float)getAccumulatedTransform(current, target, false).getTranslateX();
					if ((edgeFlags & 2) == 0) {
						anchor += current.getWidth();
					}
				}

				position = wrapOrigin * 2.0F - anchor + item.getWidth() - item.getSize((byte)8);
			}
		}

		return position;
	}

	/**
	 * Turns an item's stored offset wrapOrigin into a position relative to current along one axis
	 * (axisFlags 0 horizontal, otherwise vertical). With an alignment type (alignModifier ≥ 0),
	 * the offset is replaced by the extent from computeAlignExtent. Without one, edge corrections
	 * for margins, mirroring and spacing are applied.
	 */
	private static float computeAlignedPosition(LayoutNode target, LayoutNode current, int edgeFlags, int axisFlags, int alignModifier, ItemNode item, Bounds bounds, float wrapOrigin, float position) {
		float width;
		LayoutNode block;
		if (axisFlags == 0) {
			if (current != item || current.isFilled()) {
				// position becomes position - wrapOrigin + extent - bounds.x; e.g. position 0,
				// wrapOrigin 40, extent 250 and bounds.x 72 give 138.
				if (alignModifier >= 0) {
					width = wrapOrigin - computeAlignExtent(target, current, edgeFlags, 0, item, item.getMargins(), bounds);
					position -= width + bounds.x;
					if (item.getType() != 49 && (edgeFlags & 2) != 0 && current.getIndex() != target.getIndex()) {
						position -= item.getSpacingBefore((byte)0);
					}
				} else if ((edgeFlags & 2) != 0 && current.getIndex() != target.getIndex()) {
					position += current.getStartInset() + current.getEndInset();
				}
			} else {
				// When current is the unfilled item itself, the reference is the next filled
				// sibling, or the parent when there is none. Bit 2 then measures from the far
				// edge, subtracting wrapOrigin and the item's width.
				if (current != null && !current.isFilled()) {
					while (current != null && !current.isFilled()) {
						current = current.getNext();
					}
				}

				if (current == null) {
					block = item.getParent();
					position = (float)getAccumulatedTransform(block, target, false).getTranslateX();
					if ((edgeFlags & 2) != 0) {
						position += block == target ? block.getWidth() : block.getSpacingBefore((byte)0);
					}
				} else {
					position = (float)getAccumulatedTransform(current, target, false).getTranslateX();
					if ((edgeFlags & 2) == 0) {
						position += current.getSpacingBefore((byte)0);
					}
				}

				if ((edgeFlags & 2) != 0) {
					Bounds temp = item.getBounds(DrawObjectFactory.defaultInstance());
					position -= wrapOrigin + temp.getWidth();
					// resetAndUpdate is called on the temporary Bounds once its width has been
					// read.
					temp.resetAndUpdate();
				}
			}

			// Without an alignment type, mirrored flows add size 8, reference 5 adds the right
			// margin edge, and 6 and 7 do so by page parity; size 4 is then subtracted in every
			// case.
			if (alignModifier < 0) {
				LevelMargins margins = item.getMargins();
				byte horAlignTo = margins.getNewHorAlignTo() > 0 ? margins.getNewHorAlignTo() : margins.getHorAlignTo();
				if ((edgeFlags & 2) != 0 && horAlignTo != 1 && horAlignTo != 0) {
					position += item.getSize((byte)8);
					if (item.getType() != 49) {
						position -= wrapOrigin;
					}
				} else if (horAlignTo == 5) {
					GroupNode group = (GroupNode)target;
					position = position + (group.getWidth() - group.getSpacingRight()) - item.getSize((byte)4);
				} else if (horAlignTo == 6) {
					GroupNode group = (GroupNode)target;
					if ((((Anchor)target).getPageIndex() % 2 == 0)) {
						position = position + (group.getWidth() - group.getSpacingRight()) - item.getSize((byte)4);
					}
				} else if (horAlignTo == 7) {
					GroupNode group = (GroupNode)target;
					if ((((Anchor)target).getPageIndex() % 2 != 0)) {
						position = position + (group.getWidth() - group.getSpacingRight()) - item.getSize((byte)4);
					}
				}

				position -= item.getSize((byte)4);
			}
		} else {
			LevelMargins margins = item.getMargins();
			byte verAlignTo = margins.getNewVerAlignTo() > 0 ? margins.getNewVerAlignTo() : margins.getVerAlignTo();
			// Text frames (index 4) in a target of type 3, with no alignment type and not on
			// reference 1, are placed above the bottom of the next filled sibling or the parent:
			// that bottom in target coordinates, less wrapOrigin and the item's height.
			if (target.getType() == 3 && alignModifier < 0 && item.getIndex() == 4 && verAlignTo != 1) {
				if (current == item && !current.isFilled()) {
					while (current != null && !current.isFilled()) {
						current = current.getNext();
					}
				}

				if (current == null) {
					current = item.getParent();
				}

				float anchorY = (float)getAccumulatedTransform(current, target, false).getTranslateY()
						+ (current != target ? current.getHeight() : current.getSpacingBefore((byte)1) - ((CellBorder)target).bottomEdge);
				Bounds temp = item.getBounds(DrawObjectFactory.defaultInstance());
				position = anchorY - (wrapOrigin + temp.getHeight());
				temp.resetAndUpdate();
			} else if (alignModifier >= 0) {
				width = wrapOrigin - computeAlignExtent(target, current, edgeFlags, 1, item, item.getMargins(), bounds);
				position -= width + bounds.y;
			} else {
				verAlignTo = margins.getNewVerAlignTo() > 0 ? margins.getNewVerAlignTo() : margins.getVerAlignTo();
				// Without an alignment type, reference 4 removes size 4, reference 5 adds the
				// bottom margin edge, and 6 and 7 do so by parity. Mirrored flows, or edgeFlags 4,
				// remove current's top inset when its index differs from the target's.
				if (verAlignTo == 4) {
					position -= item.getSize((byte)4);
				} else if (verAlignTo == 5) {
					GroupNode group = (GroupNode)target;
					position += group.getHeight() - group.getSpacingBottom();
				} else if (verAlignTo == 6) {
					GroupNode group = (GroupNode)target;
					if ((((Anchor)target).getPageIndex() % 2 == 0)) {
						position += group.getHeight() - group.getSpacingBottom();
					}
				} else if (verAlignTo == 7) {
					GroupNode group = (GroupNode)target;
					if ((((Anchor)target).getPageIndex() % 2 != 0)) {
						position += group.getHeight() - group.getSpacingBottom();
					}
				} else if ((edgeFlags & 2) != 0 || edgeFlags == 4) {
					if (current.getIndex() != target.getIndex()) {
						position -= current.getTopInset();
					}
				}
			}
		}

		return position;
	}

	/**
	 * Returns the start coordinate an alignment type gives the item along one axis. A range [left,
	 * offRight] (or [topVer, botVer]) is taken from the reference, and the item is placed at
	 * fraction offSpace of the room left after its size. E.g. range 72..540, width 100, centre
	 * (offSpace 0.5) and size 4 of 5 give 72 + (468 - 100) * 0.5 - 5 = 251.
	 */
	private static float computeAlignExtent(LayoutNode target, LayoutNode current, int edgeFlags, int axisFlags, ItemNode item, LevelMargins margins, Bounds bounds) {
		float offSpace = 0.0F;
		boolean docExtent = false;
		boolean addMargin = true;
		DocumentModel model = target.getScaleInfo();
		int modelOffset = model.getDocument().getIndexOf((CellRef)model);
		// hiddenShown makes the parity index come from the page index instead of getLastIndex + 1.
		boolean hiddenShown = ((WpDocument)model).isHiddenTextShown() || ((WpDocument)model).isFieldCodesShown();
		int anchorIndex = 0;
		byte alignType;
		byte alignTo;
		boolean evenAnchor;
		if (axisFlags == 0) {
			alignType = margins.getHorAlignNewType() > 0 ? margins.getHorAlignNewType() : margins.getHorAlignType();
			alignTo = margins.getNewHorAlignTo() > 0 ? margins.getNewHorAlignTo() : margins.getHorAlignTo();
			evenAnchor = alignType == 3 || alignType == 4;
		} else {
			alignType = margins.getVerAlignNewType() > 0 ? margins.getVerAlignNewType() : margins.getVerAlignType();
			alignTo = margins.getNewVerAlignTo() > 0 ? margins.getNewVerAlignTo() : margins.getVerAlignTo();
			evenAnchor = alignType == 3 || alignType == 4;
		}

		// alignment types 3 and 4 alternate with the parity of the anchor's index
		if (evenAnchor) {
			// For a plain target, the parity index counts the target and its following siblings.
			// For a GroupNode it comes from the nearest anchored GroupNode at or above it, when
			// that node is an Anchor.
			LayoutNode node = target;
			if (!(target instanceof GroupNode)) {
				while (node != null) {
					++anchorIndex;
					node = node.getNext();
				}
			} else {
				while (node != null && (!(node instanceof GroupNode) || !((GroupNode)node).isAnchored())) {
					node = node.getParent();
				}

				if (node instanceof Anchor) {
					Anchor anchor = (Anchor)node;
					if (hiddenShown) {
						anchorIndex = anchor.getPageIndex();
					} else {
						anchorIndex = anchor.getLastIndex() + 1;
					}
				}
			}
		}

		if (axisFlags == 0) {
			if (!evenAnchor) {
				// Type 5 is a percentage. Other non-alternating types map 0, 1 and 2 to fractions
				// 0, 0.5 and 1, and reference 0 on a GroupNode uses the margin range.
				if (alignType == 5) {
					offSpace = margins.getHorPercentValue() * 0.01F;
				} else {
					if (alignTo == 0) {
						docExtent = target instanceof GroupNode;
					}

					offSpace = alignType / 2.0F;
				}
			} else {
				// Alternating types: type 3 puts the item at the start (fraction 0) on odd indexes
				// and at the end on even ones, and type 4 does the reverse.
				boolean oddIndex = anchorIndex % 2 != 0;
				if (alignType != 3) {
					oddIndex = !oddIndex;
				}

				offSpace = oddIndex ? 0.0F : 1.0F;
				if (alignTo == 0) {
					docExtent = target instanceof GroupNode;
				}
			}

			// bw0 is the item's width without sizes 4 and 8; itemW keeps the full width.
			float bw0 = item.getRect().width;
			float itemW = bw0;
			bw0 -= item.getSize((byte)4) + item.getSize((byte)8);
			float left = 0.0F;
			float offRight;
			// Margin range: from the left spacing to current's width less the right spacing.
			if (docExtent && bounds == null) {
				float spaceLeft = 0.0F;
				float spaceRight = 0.0F;
				GroupNode group = (GroupNode)target;
				spaceLeft = group.getSpacingLeft();
				spaceRight = group.getSpacingRight();
				left = spaceLeft;
				offRight = current.getWidth() - spaceRight;
			} else if (alignTo == 1 && target instanceof Anchor) {
				GroupNode group = (GroupNode)target;
				offRight = group.getWidth();
				float spaceLeft = group.getSpacingLeft();
				float spaceRight = group.getSpacingRight();
				boolean wordArt = item instanceof ShapeGroupItem && ((ShapeGroupItem)item).getTargetObject().getObjectType() == 28;
				boolean kind66 = item.getIndex() == 66;
				if ((modelOffset < 15 || wordArt || kind66) && offSpace == 0.0F && itemW < spaceLeft) {
					offSpace = 0.0F;
					addMargin = false;
					left = spaceLeft - itemW - (item.getSize((byte)8) + item.getSize((byte)16));
					offRight = left;
				} else if ((modelOffset < 15 || wordArt || kind66) && offSpace == 1.0F && bw0 < spaceRight) {
					offSpace = 0.0F;
					if ((edgeFlags & 4) == 0) {
						addMargin = false;
						left = offRight - spaceRight + item.getSize((byte)16);
						offRight = left;
					} else {
						offRight -= bw0;
						left = offRight;
					}
				} else {
					bw0 = itemW;
					addMargin = offSpace != 1.0F;
				}
			} else if (alignTo == 4 && target instanceof Anchor) {
				offRight = ((GroupNode)target).getSpacingLeft();
			} else if (alignTo == 5 && target instanceof Anchor) {
				GroupNode group = (GroupNode)target;
				left = group.getWidth() - group.getSpacingRight();
				offRight = group.getWidth();
			} else if (alignTo == 6 && target instanceof Anchor) {
				GroupNode group = (GroupNode)target;
				if ((((Anchor)target).getPageIndex() % 2 == 0)) {
					left = group.getWidth() - group.getSpacingRight();
					offRight = group.getWidth();
				} else {
					offRight = group.getSpacingLeft();
				}
			} else if (alignTo == 7 && target instanceof Anchor) {
				GroupNode group = (GroupNode)target;
				if ((((Anchor)target).getPageIndex() % 2 == 0)) {
					offRight = group.getSpacingLeft();
				} else {
					left = group.getWidth() - group.getSpacingRight();
					offRight = group.getWidth();
				}
			} else {
				left = bounds.x;
				offRight = left + bounds.width;
			}

			// In vertical flows with a target of another index, the range collapses to its right
			// edge under bit 2 and to its left edge otherwise.
			if ((edgeFlags & 4) != 0 && current.getIndex() != target.getIndex()) {
				if ((edgeFlags & 2) != 0) {
					left = offRight;
				} else {
					offRight = left;
				}
			}

			float result;
			if (alignType != 5) {
				boolean wordArt = item instanceof ShapeGroupItem && ((ShapeGroupItem)item).getTargetObject().getObjectType() == 28;
				// Reference 3 with bits 2 and 4 both set puts the item at left less its width,
				// plus the parent's width except for word art.
				if (alignTo != 3 || (edgeFlags >>> 1 & 3) != 3) {
					// Word art leaves its width out of the free room, and addMargin decides
					// whether size 4 is subtracted.
					result = left + (offRight - left - (wordArt ? 0.0F : bw0)) * offSpace - (addMargin ? item.getSize((byte)4) : 0.0F);
				} else {
					result = left - bw0;
					if (!wordArt) {
						result += current != null && current.getParent() != null ? current.getParent().getWidth() : 0.0F;
					}
				}
			} else {
				// Percentage placement uses the whole range, not the room left after the item's
				// width.
				result = left + (offRight - left) * offSpace;
			}

			return result;
		} else {
			// Vertical axis: references 0 and 1 measure against the target itself.
			if (alignTo == 1 || alignTo == 0) {
				current = target;
			}

			// A GroupNode that is not anchored always places the item at the start.
			if (target instanceof GroupNode && !((GroupNode)target).isAnchored()) {
				offSpace = 0.0F;
			} else if (alignType == 3) {
				// Alternating types on reference 1 return fixed positions. In the two tested
				// regions this is a quarter of unitHeight from the top or from the bottom;
				// otherwise it is half the Anchor's bounds y, or the midpoint between the linked
				// node's bottom and the range's bottom less the item's height. Type 4 swaps the
				// parity of type 3.
				if (alignTo == 1) {
					long posFlag = TextEditUtil.getTypeBits(item.getStartOffset(target.getScaleInfo()));
					if (anchorIndex % 2 != 0) {
						if (posFlag == 1152921504606846976L || posFlag == 2305843009213693952L) {
							return 0.25F * DlgUtility.unitHeight;
						}

						LayoutNode start = getStartNode(target, true);
						if (start instanceof Anchor) {
							return ((Anchor)start).getBounds().getY() / 2.0F;
						}
					} else {
						if (posFlag == 1152921504606846976L || posFlag == 2305843009213693952L) {
							return (bounds == null ? current.getHeight() : bounds.height) - 0.25F * DlgUtility.unitHeight - item.getHeight();
						}

						LayoutNode start = getStartNode(target, true);
						if (start instanceof Anchor) {
							LayoutNode inline = ((Anchor)start).getLinkedNode();
							return ((bounds == null ? current.getHeight() : bounds.height) + inline.getY() + inline.getHeight()) / 2.0F - item.getHeight();
						}
					}
				} else {
					offSpace = anchorIndex % 2 != 0 ? 0.0F : 1.0F;
				}
			} else if (alignType == 4) {
				if (alignTo == 1) {
					long posFlag = TextEditUtil.getTypeBits(item.getStartOffset(target.getScaleInfo()));
					if (anchorIndex % 2 != 0) {
						if (posFlag == 1152921504606846976L || posFlag == 2305843009213693952L) {
							return (bounds == null ? current.getHeight() : bounds.height) - 0.25F * DlgUtility.unitHeight - item.getHeight();
						}

						LayoutNode start = getStartNode(target, true);
						if (start instanceof Anchor) {
							LayoutNode inline = ((Anchor)start).getLinkedNode();
							return ((bounds == null ? current.getHeight() : bounds.height) + inline.getY() + inline.getHeight()) / 2.0F - item.getHeight();
						}
					} else {
						if (posFlag == 1152921504606846976L || posFlag == 2305843009213693952L) {
							return 0.25F * DlgUtility.unitHeight;
						}

						LayoutNode start = getStartNode(target, true);
						if (start instanceof Anchor) {
							return ((Anchor)start).getBounds().getY() / 2.0F;
						}
					}
				} else {
					offSpace = anchorIndex % 2 == 0 ? 0.0F : 1.0F;
				}
			} else if (alignType == 5) {
				offSpace = margins.getVerPercentValue() * 0.01F;
			} else {
				offSpace = alignType / 2.0F;
			}

			// A bottom-aligned text frame (type 2) on reference 0 reduces bounds.height by the
			// height plus 0.5 of every later text frame aligned the same way; this changes the
			// caller's bounds as well.
			if (alignType == 2 && alignTo == 0) {
				LayoutNode nextNode = item.getNext();
				if (nextNode != null && item.getIndex() == 4) {
					while (nextNode != null) {
						if (nextNode.getIndex() == 4) {
							LevelMargins nextMargins = ((ItemNode)nextNode).getMargins();
							byte nextType = nextMargins.getVerAlignNewType() > 0 ? nextMargins.getVerAlignNewType() : nextMargins.getVerAlignType();
							byte nextTo = nextMargins.getNewVerAlignTo() > 0 ? nextMargins.getNewVerAlignTo() : nextMargins.getVerAlignTo();
							if (nextType == 2 && nextTo == 0) {
								bounds.height -= nextNode.getHeight() + 0.5F;
							}
						}

						nextNode = nextNode.getNext();
					}
				}
			}

			docExtent = alignTo == 0;
			if (docExtent) {
				docExtent = target instanceof GroupNode;
			}

			float bh0 = item.getRect().height;
			float topVer = 0.0F;
			float botVer = 0.0F;
			// botVer starts at the reference height, except for vertical reference 3, where it
			// stays 0.
			if (margins.getVerAlignTo() != 3) {
				botVer = bounds == null ? current.getHeight() : bounds.height;
			}

			GroupNode group = (GroupNode)target;
			// Without bounds the range is current's height, trimmed by the margins for reference 0
			// on a GroupNode.
			if (bounds == null) {
				float spaceTop = 0.0F;
				float spaceBot = 0.0F;
				if (docExtent) {
					spaceTop = group.getSpacingTop();
					spaceBot = group.getSpacingBottom();
				}

				topVer = spaceTop;
				botVer -= spaceBot;
			} else if (alignTo == 1 && target.getIndex() == 8 && (edgeFlags & 4) != 0) {
				botVer = group.getHeight();
				float spaceTop = group.getSpacingTop();
				float spaceBot = group.getSpacingBottom();
				boolean wordArt = item instanceof ShapeGroupItem && ((ShapeGroupItem)item).getTargetObject().getObjectType() == 28;
				if ((modelOffset < 15 || wordArt) && offSpace == 0.0F && bh0 < spaceTop) {
					offSpace = 0.0F;
					topVer = spaceTop - bh0;
					botVer = topVer;
				} else if ((modelOffset < 15 || wordArt) && offSpace == 1.0F && bh0 < spaceBot) {
					offSpace = 0.0F;
					botVer -= spaceBot;
					topVer = botVer;
				}
			} else if (alignTo == 4 && target.getIndex() == 8) {
				botVer = group.getSpacingTop();
			} else if (alignTo == 5 && target.getIndex() == 8) {
				topVer = botVer - group.getSpacingBottom();
			} else if (alignTo == 6 && target.getIndex() == 8) {
				evenAnchor = ((Anchor)target).getPageIndex() % 2 == 0;
				float spaceTop = group.getSpacingTop();
				float spaceBot = group.getSpacingBottom();
				if (evenAnchor) {
					topVer = group.getHeight() - spaceBot;
					botVer = group.getHeight();
				} else {
					botVer = spaceTop;
				}
			} else if (alignTo == 7 && target.getIndex() == 8) {
				evenAnchor = ((Anchor)target).getPageIndex() % 2 == 0;
				float spaceTop = group.getSpacingTop();
				float spaceBot = group.getSpacingBottom();
				if (evenAnchor) {
					botVer = spaceTop;
				} else {
					topVer = group.getHeight() - spaceBot;
					botVer = group.getHeight();
				}
			} else {
				// Otherwise the range is bounds, shifted by bounds.y.
				topVer = bounds.y;
				botVer += bounds.y;
			}

			float result;
			if (alignType != 5) {
				// E.g. range 72..720, height 48 and fraction 1 give 72 + (648 - 48) = 672.
				result = topVer + (botVer - topVer - bh0) * offSpace;
			} else {
				result = topVer + (botVer - topVer) * offSpace;
			}

			return result;
		}
	}

	/**
	 * Fills align, or a new Bounds, with current's range along one axis in target coordinates.
	 * Non-wrapping items (layout type above 3) get current's size, trimmed by the target's margins
	 * when current is the target and the reference is 0; vertically they default to one unitHeight
	 * unless current is the target. Wrapping items get the room from current's start to the
	 * target's far edge, or current's size when that room is not positive.
	 */
	private static Bounds buildAlignBounds(LayoutNode target, LayoutNode current, int axisFlags, LevelMargins margins, Bounds align) {
		if (align == null) {
			align = new Bounds();
		}

		AffineTransform localTransform = getAccumulatedTransform(current, target, false);
		if (axisFlags == 0) {
			align.x = (float)localTransform.getTranslateX();
			if (margins.getLayoutType() > 3) {
				align.width = current.getWidth();
				if (current == target && margins.getHorAlignTo() == 0 && target instanceof GroupNode) {
					GroupNode group = (GroupNode)target;
					align.x += group.getSpacingLeft();
					align.width -= group.getSpacingLeft() + group.getSpacingRight();
				}
			} else {
				align.width = target.getWidth() - align.x;
				if (align.width <= 0.0F) {
					align.width = current.getWidth();
				}
			}
		} else {
			align.y = (float)localTransform.getTranslateY();
			if (margins.getLayoutType() > 3) {
				align.height = DlgUtility.unitHeight;
				if (current == target) {
					align.height = current.getHeight();
					if (margins.getVerAlignTo() == 0 && target instanceof GroupNode) {
						GroupNode group = (GroupNode)target;
						align.y += group.getSpacingTop();
						align.height -= group.getSpacingTop() + group.getSpacingBottom();
					}
				}
			} else {
				align.height = target.getHeight() - align.y;
				if (align.height <= 0.0F) {
					align.height = current.getHeight();
				}
			}
		}

		return align;
	}

    /**
     * Removes from alist the items whose layout must be redone for an edit between startPos and
     * endPos, and resets the coordinate state of their margins when blist holds them. Returns the
     * smallest offset among removed items in endPos's region that are not type 49 or sit directly
     * under bodyNode, or 0 when there is none.
     */
    public static long removeAffectedItems(DocumentModel doc, LayoutNode bodyNode,
            long startPos, long endPos, List alist, List blist) {

        long lastOffset = 0L;

        Iterator alit = alist.iterator();

        // start is the region (type bits) of endPos; items of another region are tested
        // differently.
        long start = TextEditUtil.getTypeBits(endPos);

        while (alit.hasNext()) {
            ItemNode itemNode = (ItemNode) alit.next();
            if (null == itemNode) {
                alit.remove();
                continue;
            }
            LevelMargins item = itemNode.getMargins();
            if (item == null) {
                continue;
            }
            boolean needRemove = false;
            long offset = itemNode.getStartOffset(doc);
            long end = itemNode.getEndOffset(doc);
            long os = offset;
            if (offset >= 0) {
                os = TextEditUtil.getTypeBits(offset);
                if (os == start) {
                    // Items ending at or after startPos: a type-49 item not placed directly under
                    // bodyNode is removed when its parent or bodyNode no longer holds its offset;
                    // other items are removed when anchored at or after endPos.
                    if (end >= startPos) {
                        LayoutNode lnode = itemNode.getParent();
                        if (itemNode.getType() == 49 &&
                                lnode != bodyNode) {
                            if (lnode == null || !lnode.isAtOffset(offset, false)
                                    || !bodyNode.isAtOffset(offset, false)) {
                                needRemove = true;
                            }
                        } else {
                            if (offset >= endPos) {
                                needRemove = true;
                            }
                        }
                    } else {
                        // Items ending before startPos are removed only when they are type 49 and
                        // anchored at or after endPos.
                        if (itemNode.getType() == 49) {
                            if (offset >= endPos) {
                                needRemove = true;
                            }
                        }
                    }

                } else {
                    // Items of another region are removed when bodyNode does not hold their
                    // offset.
                    if (!bodyNode.isAtOffset(offset, false)) {
                        needRemove = true;
                    }
                }
            }
            if (needRemove) {
                alit.remove();
                if (blist != null) {
                    // blist holds margins objects, so the item's margins object is what is looked
                    // up there.
                    if (blist.contains(item)) {
                        item.setCoordinateState((byte) 0);
                    }
                }
                if (os == start) {
                    if (itemNode.getType() != 49 ||
                            itemNode.getParent() == bodyNode) {
                        // A running minimum that treats 0 as unset; e.g. removed offsets of 40 and
                        // then 25 return 25.
                        lastOffset = lastOffset <= 0 ? offset : Math.min(lastOffset, offset);
                    }
                }
            }
        }

        return lastOffset;
    }

    /**
     * Resets to state 0 every margins object in blist whose position is at or after endPos and in
     * endPos's region; null entries are skipped, and the list is walked from the end.
     */
    public static void resetCoordinatesFrom(DocumentModel doc, LayoutNode bodyNode, long startPos, long endPos, List blist) {
        long start = TextEditUtil.getTypeBits(endPos);
        if (blist != null) {
            for (int i = blist.size() - 1; i >= 0; i--) {
                LevelMargins item = (LevelMargins) blist.get(i);

                if (item == null) {
                    continue;
                }
                long pid = item.getPositionID();
                long os = doc.getPosition(pid);
                if (os >= endPos) {
                    if (TextEditUtil.getTypeBits(os) == start) {
                        item.setCoordinateState((byte) 0);

                    }
                }
            }
        }
    }

    /**
     * Resets every margins object in blist to coordinate state 0.
     */
    public static void resetCoordinates(List blist) {
        if (blist != null) {
            for (Iterator it = blist.iterator(); it.hasNext();) {
                LevelMargins item = (LevelMargins) it.next();
                item.setCoordinateState((byte) 0);
            }
        }
    }

    /**
     * Picks the node the item aligns to along dir (0 horizontal, 1 vertical) and writes its usable
     * range into bound (x and width, or y and height). The node itself is the target when it is
     * given, is not type 49 and the resolved type is not 8 or 5; otherwise findTargetByType
     * searches from bodyNode and parent.
     */
    private static LayoutNode resolveAlignTarget(LayoutNode bodyNode, LayoutNode parent, long layoutStart, long layoutEnd, int align, int dir, long offset, ItemNode node, LevelMargins item, Bounds bound) {

        int lastOffset = 0;

        int itemIndex = 0;

        int itemType = 0;

        int itemID = 0;

        if (bound == null) {
            bound = new Bounds();
        }

        boolean hasAlign = false;

        byte alignTo;
        if (dir == 0) {
            // hasAlign is true when the effective alignment type is 0 or more.
            hasAlign = (item.getHorAlignNewType() > 0 ?
                    item.getHorAlignNewType() : item.getHorAlignType()) >= 0;
            alignTo = (byte) (item.getNewHorAlignTo() > 0 ? item.getNewHorAlignTo() : item.getHorAlignTo());
        } else {
            hasAlign = (item.getVerAlignNewType() > 0 ?
                    item.getVerAlignNewType() : item.getVerAlignType()) >= 0;
            alignTo = (byte) (item.getNewVerAlignTo() > 0 ? item.getNewVerAlignTo() : item.getVerAlignTo());
        }
        int itemAlignType = resolveAlignType(align, dir, hasAlign, alignTo,
                item.getLayoutType(), offset, bodyNode, parent);
        LayoutNode alignTarget = null;


        if (node != null && node.getType() != 49 &&
                itemAlignType != 8 && itemAlignType != 5) {
            alignTarget = node;
        }
        if (alignTarget == null) {
            alignTarget = findTargetByType(bodyNode, parent, layoutStart, layoutEnd, itemAlignType, offset);
        }

        if (dir == 0) {
            bound.x = 0;
            // Non-table items in a ContainerBox take the width of the ancestor found by
            // LayoutUtils.findAncestorByType.
            if (!item.isTableLayout() && (alignTarget instanceof ContainerBox) && LayoutUtils.findAncestorByType(alignTarget) != null) {
                bound.width = LayoutUtils.findAncestorByType(alignTarget).getWidth();
            } else {
                // an empty node that is neither the body nor the parent has no usable width
                bound.width = (alignTarget.getFirstChild() == null && alignTarget != parent && alignTarget != bodyNode)
                        ? 0 : alignTarget.getWidth();
            }

            // Reference 0 with align 0 or 4, or reference 2 on a target whose index is not 5,
            // trims the GroupNode's insets from the range.
            boolean guideWidth = alignTo == 0 && (align == 0 || align == 4) ||
                    alignTo == 2 && alignTarget.getIndex() != 5;
            if (guideWidth && alignTarget instanceof GroupNode) {
                GroupNode group = (GroupNode) alignTarget;
                float guideL = group.getLeftInset();
                float guideR = group.getRightInset();
                // Text frames (index 4) in a page (index 8) outside the two tested regions use the
                // painter frame's left and right instead. When the page is showable, the gutter
                // side is widened by the width computeAvailableWidth returns.
                long region = TextEditUtil.getTypeBits(offset);
                if (region != 2305843009213693952L && region != 1152921504606846976L &&
                        alignTarget.getIndex() == 8 && node != null &&
                        node.getIndex() == 4) {
                    Container2 container2 = group.getContainer();
                    LayoutBase layoutCont = (LayoutBase) ((PageLayoutView) container2).getPainter();
                    if (layoutCont != null) {
                        guideL = layoutCont.frame.left;
                        guideR = layoutCont.frame.right;
                        TextEditor tec = (TextEditor) group.getComponent();
                        DocumentModel doctec = tec.getDocument();
                        boolean isShowable = PageLayout3.isShowable(tec, doctec, container2.getBounds());
                        if (isShowable) {
                            int gutterMode = ((WpDocument) (doctec)).getPageSettings().getGutterMode();
                            float pswidth = PageLayout3.computeAvailableWidth(doctec, node.getStartOffset(doctec), group, gutterMode);
                            if (((WpDocument) doctec).getPageSettings().getGutterSide() == 1) {
                                guideR = guideR + pswidth;
                            } else {
                                guideL = guideL + pswidth;
                            }
                        }
                    }


                }

                bound.x += guideL;
                bound.width -= (guideL + guideR);
            }
        } else {
            bound.y = 0;
            if (!item.isTableLayout() && (alignTarget instanceof ContainerBox) && LayoutUtils.findAncestorByType(alignTarget) != null) {
                bound.height = LayoutUtils.findAncestorByType(alignTarget).getHeight();
            } else {
                bound.height = (alignTarget.getFirstChild() == null
                        && alignTarget != parent && alignTarget != bodyNode) ? 0 : alignTarget.getHeight();
            }

            // Vertical guides apply for reference 0, or for reference 2 under bit 4 on a target
            // whose index is not 5.
            boolean guideHeight = alignTo == 0 ||
                    (align & 4) != 0 && alignTo == 2 && alignTarget.getIndex() != 5;
            if (guideHeight && alignTarget instanceof GroupNode) {
                boolean hasdefaultuot = true;
                // hasdefaultuot is true only when the file path ends with the suffix tested below;
                // page text frames use the painter frame's top and bottom only when it is false.
                String path = bodyNode.getScaleInfo().getOwner().getFrame().getFileInfo().getFilePath();
                if (path == null || path.length() - 4 < 0) {
                    hasdefaultuot = false;
                } else {
                    String typehou = path.substring(path.length() - 4);
                    if (typehou == null
                            || !typehou.equals(".uot")) {
                        hasdefaultuot = false;
                    }

                }
                GroupNode group = (GroupNode) alignTarget;
                float guideL = group.getTopInset();
                float guideR = group.getBottomInset();
                long region = TextEditUtil.getTypeBits(offset);
                if (region != 2305843009213693952L && region != 1152921504606846976L &&
                        alignTarget.getIndex() == 8 && node != null &&
                        node.getIndex() == 4 && hasdefaultuot == false) {
                    Container2 container2 = group.getContainer();
                    if (container2 != null && container2.getIndex() == 10) {
                        LayoutBase layoutCont = (LayoutBase) ((PageLayoutView) container2).getPainter();
                        if (layoutCont != null) {
                            guideL = layoutCont.frame.top;
                            guideR = layoutCont.frame.bottom;
                        }
                    }
                }
                bound.y += guideL;
                bound.height -= (guideL + guideR);
            }
        }
        return alignTarget;

    }

    /**
     * Returns the item's offset converted from its own reference to the reference alignFlag along
     * align (0 horizontal, 1 vertical). With no alignment type and alignFlag already the item's
     * own reference, it returns the object's coordinate. When root holds no item node for iobj, it
     * returns Float.MIN_VALUE.
     */
    public static float computeAlignOffset(DocumentModel doc, LayoutNode root, int align, int alignFlag, long offset, LevelMargins item, ISolidObject iobj) {
        float off = 0;

        byte h = (byte) (item.getNewHorAlignTo() > 0 ? item.getNewHorAlignTo() : item.getHorAlignTo());
        byte v = (byte) (item.getNewVerAlignTo() > 0 ? item.getNewVerAlignTo() : item.getVerAlignTo());
        if (doc != null && item != null && align != 0 ? item.getVerAlignType() < 0 && alignFlag == v
                : item.getHorAlignType() < 0 && alignFlag == h) {
            return align == 0 ? iobj.getX(true) : iobj.getY(true);
        }
        ItemNode itemNode = null;
        if (root instanceof GroupNode) {
            itemNode = ((GroupNode) root).findItemNode(iobj);
        }
        if (itemNode == null) {
            return Float.MIN_VALUE;
        }
        long layoutStart = 0L;
        long layoutEnd = 0L;

        LayoutNode anchor = itemNode.getParent();

        // The offset is the item's coordinate plus its reference's origin and edge (left inset for
        // 0, right margin edge for 5, and for 6 and 7 by parity, plus the width in mirrored
        // flows), less the same terms for the new reference. E.g. x 30 on reference 0 with a left
        // inset of 72, moved to reference 5 of a 612-wide anchor with a right inset of 72, gives
        // 30 + 72 - 540 = -438.
        if (align == 0) {
            byte borderLR_bottom_to = item.getNewHorAlignTo() > 0 ?
                    item.getNewHorAlignTo() : item.getHorAlignTo();
            float bx = item.getHorAlignType() < 0 ? iobj.getX(true) : 0;
            if (borderLR_bottom_to == alignFlag) {
                return bx;
            }
            int anchorOffset = getAlignFlags(anchor);
            int itemAlignType = resolveAlignType(anchorOffset, align,
                    false, borderLR_bottom_to, 0, offset, itemNode.getParent(), null);
            LayoutNode bound =
                    findTargetByType(anchor, null, layoutStart, layoutEnd,
                            itemAlignType, offset);

            int targetAlignType = resolveAlignType(anchorOffset, align,
                    false, alignFlag, 0, offset, itemNode.getParent(), null);
            LayoutNode trgetNode =
                    findTargetByType(anchor, null, layoutStart, layoutEnd,
                            targetAlignType, offset);
            off += bx +
                    (float) getAccumulatedTransform(bound, anchor, false).getTranslateX();
            float bl = 0;
            float br = 0;
            float bw = 0;
            boolean odd = false;
            if (anchor instanceof GroupNode) {
                GroupNode node = (GroupNode) anchor;
                bl = node.getLeftInset();
                br = node.getRightInset();
                bw = node.getWidth();
                if (anchor instanceof Anchor) {
                    // odd is set for even Anchor indexes and decides references 6 and 7.
                    odd = (((Anchor) anchor).getIndex() % 2) == 0;
                }
            }
            if (borderLR_bottom_to == 0) {
                off += bl;
            }
            if (borderLR_bottom_to == 7 && !odd ||
                    borderLR_bottom_to == 6 && odd ||
                    borderLR_bottom_to == 5) {
                off += bw - br;
            }

            if ((anchorOffset & 2) != 0 &&
                    itemAlignType != anchor.getIndex() &&
                    itemAlignType != 5) {
                off += bound.getWidth();
            }

            off -= (float) getAccumulatedTransform(trgetNode, anchor, false).getTranslateX();
            if (alignFlag == 5) {
                off -= bw - br;
            }
            if (alignFlag == 6 && odd) {
                off -= bw - br;
            }
            if (alignFlag == 7 && !odd) {
                off -= bw - br;
            }
            if (alignFlag == 0) {
                off -= bl;
            }
            if ((anchorOffset & 2) != 0 &&
                    targetAlignType != anchor.getIndex() &&
                    targetAlignType != 5) {
                off -= trgetNode.getWidth();
            }
        } else if (align == 1) {
            // The vertical conversion uses the same terms with top and bottom insets and height,
            // without the mirrored-width term.
            byte borderLR_bottom_to = item.getNewVerAlignTo() > 0 ?
                    item.getNewVerAlignTo() : item.getVerAlignTo();
            float bx = item.getVerAlignType() < 0 ? iobj.getY(true) : 0;
            if (borderLR_bottom_to == alignFlag) {
                return bx;
            }
            int itemAlignType = resolveAlignType(0, align, false,
                    borderLR_bottom_to, 0, 0, null, null);
            LayoutNode bound =
                    findTargetByType(anchor, null, layoutStart, layoutEnd, itemAlignType, offset);
            itemAlignType = resolveAlignType(0, align, false,
                    alignFlag, 0, 0, null, null);
            LayoutNode trgetNode =
                    findTargetByType(anchor, null, layoutStart, layoutEnd, itemAlignType, offset);
            off += bx + (float) getAccumulatedTransform(bound, anchor, false).getTranslateY();
            float guideL = 0;
            float guideR = 0;
            float boundH = 0;
            boolean odd = false;
            if (anchor instanceof GroupNode) {
                GroupNode node = (GroupNode) anchor;
                guideL = node.getTopInset();
                guideR = node.getBottomInset();
                boundH = node.getHeight();
                if (anchor instanceof Anchor) {
                    odd = (((Anchor) anchor).getIndex() % 2) == 0;
                }
            }
            if (borderLR_bottom_to == 0) {
                off += guideL;
            }
            if (borderLR_bottom_to == 7 && !odd ||
                    borderLR_bottom_to == 6 && odd ||
                    borderLR_bottom_to == 5) {
                off += boundH - guideR;
            }

            off -= (float) getAccumulatedTransform(trgetNode, anchor, false).getTranslateY();
            if (alignFlag == 5) {
                off -= boundH - guideR;
            }
            if (alignFlag == 6 && odd) {
                off -= boundH - guideR;
            }
            if (alignFlag == 7 && !odd) {
                off -= boundH - guideR;
            }
            if (alignFlag == 0) {
                off -= guideL;
            }
        }
        return off;
    }

    /**
     * Finds the node of index align that an item at offset aligns to. Index 8 means parent itself,
     * or anchor's start node when parent is null. Otherwise the search climbs from anchor to
     * parent, descends from there by offset, then descends by first children, and finally falls
     * back to anchor or parent.
     */
    private static LayoutNode findTargetByType(LayoutNode parent, LayoutNode anchor, long layoutStart, long layoutEnd, int align, long offset) {
        if (align == 8 && (anchor == null || parent != anchor)) {
            if (parent == null) {
                parent = getStartNode(anchor, false);
            }
            return parent;
        }
        // An unfilled anchor of the wanted index is returned at once. For a filled one, an offset
        // inside the layout range is replaced by layoutStart.
        if (anchor != null && anchor.getIndex() == align) {
            if (!anchor.isFilled()) {
                return anchor;
            }
            if (layoutStart <= offset &&
                    layoutEnd > offset) {
                offset = layoutStart;
            }
        }
        LayoutNode node;
        if (anchor != null) {
            // walk up from the anchor until the parent is reached
            node = anchor;
            while (node != null && node != parent) {
                if (node.getIndex() == align) {
                    return node;
                }

                node = node.getParent();
            }
        } else {
            node = parent;
        }

        while (node != null) { //锚点找内部
            // For index 0, the first childless node on the path (CellBorders excepted) is
            // returned, or its next sibling when the offset lies at or past its end.
            if (align == 0 && node.getFirstChild() == null &&
                    !(node instanceof CellBorder)) {
                if (node.getNext() != null && parent != null) {
                    LayoutNode next = node.getNext();
                    if (node.getEndOffset(parent.getScaleInfo()) <= offset) {
                        node = next;
                    }
                }
                return node;
            } else if (node.getIndex() == align) {
                return node;
            }
            node = node.getChildAt(offset);
        }

        if (parent != null) {
            node = parent.getFirstChild();
        }

        // Second descent, through first children from parent, used when the offset path found
        // nothing.
        while (node != null) {
            if (align == 0 &&
                    node.getFirstChild() == null) {
                if (node.getNext() != null && parent != null) {
                    LayoutNode next = node.getNext();
                    if (node.getEndOffset(parent.getScaleInfo()) <= offset) {
                        node = next;
                    }
                }
                return node;
            } else if (node.getIndex() == align) {
                return node;
            }
            node = node.getFirstChild();
        }

        return anchor != null ? anchor : parent;

    }

    /**
     * Maps an effective reference (toType) to the node index used as the alignment target along
     * align (0 horizontal). References 0, 1 and 4 to 7 map to 8, which findTargetByType treats as
     * the start node itself. Horizontal reference 3 maps to 0, and vertical reference 3 maps to 1,
     * or to 0 under bit 4 of alignFlag.
     */
    private static int resolveAlignType(int alignFlag, int align, boolean alignToType, int toType, int FlowType, long offset, LayoutNode parent, LayoutNode anchor) {
        int resultType;
        int type = toType;

        if (align == 0) {
            if (type == 0 || type == 1 ||
                    type == 4 || type == 5 ||
                    type == 6 || type == 7
                    || (type == 4) || (type == 5)) {
                resultType = 8;
            } else if (type == 3) {
                resultType = 0;
            } else {
                // Other horizontal references use 8 in non-zero regions or with no parent. Under
                // bit 4, with bit 2, no alignment type or an unfilled anchor, they use the
                // unfilled anchor's index or else 3. Otherwise they use 5 on a page (index 8) and
                // 8 elsewhere.
                resultType = -1;
                if (TextEditUtil.getTypeBits(offset) != 0L) {
                    resultType = 8;
                }

                if (parent == null && anchor != null) {
                    parent = getStartNode(anchor, false);
                }

                if (parent == null) {
                    resultType = 8;
                }
                if (resultType < 0) {
                    if ((alignFlag & 4) != 0 &&
                            ((alignFlag & 2) != 0 || !alignToType
                                    || anchor != null && !anchor.isFilled())
                            ) {
                        if (anchor != null && !anchor.isFilled()) {
                            resultType = anchor.getIndex();
                        } else {
                            resultType = 3;
                        }
                    } else {
                        if (parent.getIndex() == 8) {
                            resultType = 5;
                        } else {
                            resultType = 8;
                        }
                    }
                }
            }
        } else {
            if (type == 0 || type == 1 ||
                    type == 6 || type == 7 ||
                    type == 4 || type == 5) {
                resultType = 8;
            } else if (type == 3) {
                resultType = (alignFlag & 4) == 0 ? 1 : 0;
            } else {
                // Other vertical references use the anchor's index for wrapping items (type up to
                // 3), and 3 otherwise.
                resultType = anchor != null && FlowType <= 3 ?
                        anchor.getIndex() : 3;
            }
        }
        return resultType;

    }

    /**
     * Translation giving parent's origin in anchor's coordinates, with no anchor offset.
     */
    public static AffineTransform getAccumulatedTransform(LayoutNode parent, LayoutNode anchor, boolean scaleHeight) {
        return computeTransform(parent, anchor, scaleHeight, -1);
    }

    /**
     * Sums the x and y of parent and its ancestors, up to but not including anchor or the first
     * node with anchor's index, which gives parent's origin in anchor coordinates. An offset of 0
     * or more enables adjustments for the object anchored there. An unfilled parent uses the end
     * position of the previous filled sibling instead of its own origin.
     */
    private static AffineTransform computeTransform(LayoutNode parent, LayoutNode anchor, boolean scaleHeight, long offset) {

        AffineTransform transform = new AffineTransform();

        // Identity when there is nothing to accumulate or no document to read the version from.
        if (parent == null || parent == anchor ||
                parent.getScaleInfo() == null) {
            return transform;
        }

        int level = parent.getScaleInfo().getAttrTable().getVersion((CellRef) parent.getScaleInfo());

        LayoutNode alignTarget = parent;

        LayoutNode node = alignTarget.getParent();

        short dir = node != null ? node.getType() : (short) 2;

        int index = parent.getIndex();

        // With scaleHeight, nodes of index 3 or 1 add the gap between their location and their
        // origin: along y when the parent's type is 2, and along x otherwise.
        if (scaleHeight && (index == 3 || index == 1)) {
            float height = 0;

            if (dir == 2) {
                height = parent.getLocation((byte) 1) -
                        parent.getY();
                transform.translate(0, height);
            } else {
                float width = parent.getLocation((byte) 0) -
                        parent.getX();
                transform.translate(width, 0);
            }
        }

        // Walks back to the nearest filled sibling; its end, origin plus size in the flow
        // direction, stands in for parent's position.
        while (alignTarget != null && !alignTarget.isFilled()) {
            alignTarget = alignTarget.getPrevious();
        }

        if (alignTarget != parent) {
            transform.translate(-parent.getX(), -parent.getY());
            if (alignTarget != null) {
                float x = 0;
                float y = 0;
                if (dir == 0) {
                    x = alignTarget.getOrigin((byte) 0) + alignTarget.getSize((byte) 0);
                    if (parent.getType() == 2) {
                        node = null;
                    }
                    y = node != null ? node.getY() : alignTarget.getOrigin((byte) 1);
                } else if (dir == 1) {
                    x = alignTarget.getOrigin((byte) 0);
                    y = alignTarget.getOrigin((byte) 1);
                } else {
                    x = node != null ? node.getX() : alignTarget.getOrigin((byte) 1);
                    y = alignTarget.getOrigin((byte) 1) + alignTarget.getSize((byte) 1);
                }
                transform.translate(x, y);
            }
        }

        // Below level 15, with an offset in a node of index 5, the origin moves to the line
        // holding the offset, less its indent, unless a text frame (index 4) lies on the path down
        // to it. A positive indent makes the accumulation start from that line's parent.
        if (level < 15 &&
                offset >= 0 && parent.getIndex() == 5) {
            LayoutNode node2 = parent.getChildAt(offset);
            if (node2 == null &&
                    TextEditUtil.getTypeBits(offset) == 0L) {
                node2 = parent.getFirstChild();
                DocumentModel doc = parent.getScaleInfo();
                while (node2 != null) {
                    if (node2.getStartOffset(doc) <= offset &&
                            node2.getEndOffset(doc) > offset) {
                        break;
                    }
                    node2 = node2.getNext();
                }
            }
            boolean blocked = false;
            while (node2 != null && node2.getIndex() != 2) {
                if (node2.getIndex() == 4) {
                    blocked = true;
                    break;
                }

                node2 = node2.getFirstChild();
            }
            if (node2 != null && node2.getType() == 0 && !blocked) {
                BlockLayout bl = (BlockLayout) node2;
                if (bl.getSpacing() != 0) {
                    transform.translate(bl.getSpacing() - bl.getIndent(), node2.getY());
                } else {
                    transform.translate(node2.getX() - ((BlockLayout) node2).getIndent(), node2.getY());
                }

                if (((BlockLayout) node2).getIndent() > 0) {
                    parent = node2.getParent();
                }
            }

        }

        boolean objectLeft = false;
        boolean ishasObject = false;
        // objectLeft is set when the object at offset has object type 28; itemType is the
        // alignment of the element at offset.
        if (offset >= 0) {
            DocumentModel doc = parent.getScaleInfo();
            ISolidObject obj = ShapeLayoutUtil.getObjectAt(doc, offset);
            objectLeft =
                    (obj != null && obj.getObjectType() == 28) ? true : false;
            ishasObject = true;
        }
        int itemType = -1;
        if (ishasObject) {
            DocumentModel doc = parent.getScaleInfo();
            itemType = doc.getAttrTable().getAlignment(doc.getElementAt(offset).getCachedAttr());
        }
        boolean ish = false;
        int itemType2 = getAlignFlags(anchor);

        // Accumulation loop. Once an index-54 node has been added, the ancestors above it are
        // skipped until an index-8 node is reached.
        while (parent != null && parent != anchor &&
                parent.getIndex() != anchor.getIndex()) {
            int index2 = parent.getIndex();

            if (index2 == 8) {
                ish = false;
            }

            if (ish) {
                parent = parent.getParent();

                continue;
            }

            // For object type 28, nodes of index 3, 1 or 0 contribute their x with their shift
            // subtracted for alignments 7, 2 and 1, and added for any other alignment.
            if (objectLeft) {
                if (index2 == 3 ||
                        index2 == 1 ||
                        index2 == 0) {
                    float offx = 0;
                    if (itemType == 7 ||
                            itemType == 2 ||
                            itemType == 1) {
                        offx = parent.getShift();
                    } else {
                        offx = -parent.getShift();
                    }
                    transform.translate(parent.getX() - offx,

                            parent.getY());
                    parent = parent.getParent();
                    continue;
                }
            }

            // Below level 15, index-2 nodes are skipped unless the starting node had index 22.
            if (level < 15 &&
                    index2 == 2) {
                if (index != 22) {
                    parent = parent.getParent();
                    continue;
                }
            }

            transform.translate(parent.getX(),
                    parent.getY());
            // With an offset, alignment flags 6 on anchor add the width of index-3 nodes.
            if (offset >= 0 && itemType2 == 6 && index2 == 3) {
                transform.translate(parent.getWidth(), 0);
            }
            {
                float offx = 0;
                // Outside type-2 flows, a node directly inside a kind-66 box contributes its width
                // minus the box width in place of its x. When the box has no width, its layout
                // width times POINT_TO_PIXEL is used.
                if (dir != 2) {
                    node = parent.getParent();
                    if (node != null && node.getIndex() == 66) {
                        float w0 = node.getWidth();
                        if (w0 == 0) {
                            CellAttr layout = ((FrameLayoutBox) node).getLayoutProps();
                            w0 = layout == null ? 0 :
                                    (layout.getWidth() * DlgUtility.POINT_TO_PIXEL);
                        }
                        offx = parent.getWidth() - w0;
                    }
                }
                if (offx != 0) {
                    transform.translate(offx - parent.getX(), 0);
                }
            }

            if (parent.getIndex() == 54) {
                ish = true;
            }

            parent = parent.getParent();
        }

        return transform;

    }

	/**
	 * Moves at from node's origin to the first leaf at or after node among its next siblings.
	 * node's x and y are subtracted, and the leaf's end position is added along the parent's flow
	 * (types 0, 1, other). A leaf node leaves at unchanged; when no leaf is found, only node's
	 * position is subtracted.
	 */
	public static void translateToAnchor( LayoutNode node, AffineTransform at )
	{
		LayoutNode parent, lastLeaf = node;
		float tx, ty;

		while( lastLeaf != null && !lastLeaf.isLeaf() )
		{
			lastLeaf = lastLeaf.getNext( );
		}

		if( lastLeaf != node )
		{
			at.translate( -node.getX( ), -node.getY( ) );

			if( lastLeaf != null )
			{
				parent = node.getParent( );
				short type = parent != null ? parent.getType() : (short) 2;

				tx = 0.0f;
				ty = 0.0f;

				if( type == 0 )
				{
					tx = lastLeaf.getSpacingAfter( (byte) 0 ) +
					     lastLeaf.getSpacingBefore( (byte) 0 );
						
					ty = parent != null ? parent.getY() :
					     lastLeaf.getSpacingAfter( (byte) 1 );
				}
				else if( type == 1 )
				{
					tx = lastLeaf.getSpacingAfter( (byte) 0 );
					ty = lastLeaf.getSpacingAfter( (byte) 1 );
				}
				else
				{
					tx = parent != null ? parent.getX() : 
					     lastLeaf.getSpacingAfter( (byte) 1 );
						
					ty = lastLeaf.getSpacingAfter( (byte) 1 ) + 
					     lastLeaf.getSpacingBefore( (byte) 1 );
				}
				at.translate( tx, ty );
			}
		}
	}

	/**
	 * 调整浮动项的位置
	 */
	public static void adjustItemOffsets( DocumentModel dm,
	LayoutNode rowNode , int curNode , LayoutNode pageNode , long startOffset ,
	long endOffset , ItemNode node , Map floatingItemsInflate )
	{
		float x , y;
		long offset;
		LayoutNode anchNode;
		LayoutNode anchNodeX , anchNodeY;
		LevelMargins lm = node.getMargins( );
		int layoutType;
		if( lm == null )
		{
			return;
		}
		layoutType = lm.getLayoutType( );

		// Only wrapping items (layout type up to 3) anchored in [startOffset, endOffset) are
		// adjusted.
		if( layoutType > 3 )
		{
			return;
		}
		offset = node.getStartOffset( dm );
		if( offset < startOffset || offset >= endOffset )
		{
			return;
		}
		// curNode is passed as the alignment flags when resolving the horizontal and vertical
		// targets.
		anchNodeX = resolveAlignTarget( rowNode , pageNode , startOffset , endOffset , curNode , 0 , offset , null , lm , null );
		anchNodeY = resolveAlignTarget( rowNode , pageNode , startOffset , endOffset , curNode , 1 , offset , null , lm , null );
		Point2D.Float offset0 = null;
		for( int i = 0 ; i < 2 ; i++ )
		{
			anchNode = i == 0 ? anchNodeX : anchNodeY;
			// Climbs from each target to rowNode, adding the x (first pass) or y (second pass) of
			// every leaf listed in floatingItemsInflate; only leaves are looked up.
			for( ; anchNode != rowNode && anchNode != null ; anchNode = anchNode.getParent( ) )
			{
				Point2D.Float offsetTemp = null;
				if( anchNode.isLeaf( ) )
				{
					offsetTemp = (Point2D.Float)floatingItemsInflate.get( anchNode );
				}
				if( offsetTemp != null )
				{
					if( offset0 == null )
					{
						offset0 = new Point2D.Float( );
					}
					x = offset0.x;
					y = offset0.y;
					if( i == 0 )
					{
						x += offsetTemp.x;
					}
					else
					{
						y += offsetTemp.y;
					}
					offset0.setLocation( x , y );
				}
			}
		}
		// Nothing is written when no offset was found or both parts are zero.
		if( offset0 != null && ( offset0.x != 0 || offset0.y != 0 ) )
		{
			Point2D origiOffset = node.getPoint( );
			if( origiOffset != null )
			{
				offset0.setLocation( origiOffset.getX( ) , origiOffset.getY( ) );
			}
			node.setPoint( offset0 );
		}
	}

	/**
	 * 从startOffset处的叶节点开始向前查找，返回锚点样式索引等于curNode的叶节点；
	 * 找不到时返回最先找到的叶节点
	 */
	protected static LayoutNode findTargetNode(DocumentModel dm, LayoutNode rowNode,
			LayoutNode pageNode, long startOffset, int curNode)
	{
		LayoutNode anchNode = null, resultNode = null;
		long so = pageNode.getStartOffset(dm);
		long eo = pageNode.getEndOffset(dm);
		// Each step tests the leaf's anchor style index, then moves to the next sibling and lowers
		// startOffset to one before the leaf's start. The scan ends on a match, when there is no
		// sibling, or when startOffset drops below the page's start.
		while (startOffset < eo)
		{
			if (anchNode == null)
			{
				anchNode = pageNode;
				while (anchNode != null && anchNode.getFirst() != null)
					anchNode = anchNode.getChildAt(startOffset);
			}
			if (anchNode == null)
				break;
			if (resultNode == null)
				resultNode = anchNode;
			AttrStyleManager sm = (AttrStyleManager) dm.getStyleManager();
			TextRun anInfo = anchNode.getAnchorInfo();
			if (sm != null && anInfo != null
					&& sm.getStyleIndex(anInfo.getCachedAttr()) == curNode)
				break;
			startOffset = anchNode.getStartOffset(dm) - 1;
			anchNode = anchNode.getNext();
			if (anchNode == null || startOffset < so)
				break;
		}
		// With no leaf at the end, the result falls back to the first leaf examined, or to
		// rowNode's leaf at startOffset.
		if (anchNode == null)
		{
			if (resultNode != null)
			{
				anchNode = resultNode;
			}
			else
			{
				anchNode = rowNode;
				while (anchNode != null && anchNode.getFirst() != null)
					anchNode = anchNode.getChildAt(startOffset);
			}
		}
		return anchNode;
	}

	/**
	 * 对frameBandList中的浮动项按位置关系分组重排，组之间以null分隔；
	 * 没有需要处理的项时返回null。
	 */
	private static List arrangeNonOverlapping( DocumentModel dm , List frameBandList ,
	LayoutNode searchNode , long actualOffset , int boxIndex , int base , int type )
	{
		Rectangle2D.Float rect;
		ItemNode itemNode , prev;
		float x , y , w , h;
		Iterator frameBandIter = frameBandList.iterator( );
		LinkedList result = null;
		int size = frameBandList.size();
		// Fewer than two items cannot overlap.
		if(size <= 1)
		{
			return null;
		}
		float regionX = 0.0f , regionY = 0.0f , regionW = 0.0f , regionH = 0.0f;

		// 坐标统一按1/20磅取整后再比较
		if( searchNode != null )
		{
			regionX = 0.0f;
			regionW = searchNode.getWidth( );
			regionY = 0.0f;
			regionH = searchNode.getHeight( );
			// For a GroupNode, the region is shrunk by its border widths, each at least 1, before
			// rounding; e.g. 10.37 points becomes 207 twentieths, that is 10.35 points.
			if( searchNode instanceof GroupNode )
			{
				GroupNode grNode = (GroupNode)searchNode;
				float lbw = grNode.getBorderWidth( (byte) 3 );
				lbw = Math.max( 1 , lbw );
				regionX += lbw;
				regionW -= lbw;
				regionW -= Math.max( 1 , grNode.getBorderWidth( (byte) 1 ) );
				regionY += Math.max( 1 , grNode.getBorderWidth( (byte) 0 ) );
				regionH -= Math.max( 1 , grNode.getBorderWidth( (byte) 0 ) );
				regionH -= Math.max( 1 , grNode.getBorderWidth( (byte) 2 ) );
			}
			regionX = (int)( regionX / DlgUtility.POINT_TO_PIXEL * 20 + 0.5f ) / 20.0f * DlgUtility.POINT_TO_PIXEL;
			regionY = (int)( regionY / DlgUtility.POINT_TO_PIXEL * 20 + 0.5f ) / 20.0f * DlgUtility.POINT_TO_PIXEL;
			regionW = (int)( regionW / DlgUtility.POINT_TO_PIXEL * 20 + 0.5f ) / 20.0f * DlgUtility.POINT_TO_PIXEL;
			regionH = (int)( regionH / DlgUtility.POINT_TO_PIXEL * 20 + 0.5f ) / 20.0f * DlgUtility.POINT_TO_PIXEL;
		}
		int dataInserted = 0;
		boolean dataNeedInsert;
		for( ; frameBandIter.hasNext( ) ; )
		{
			itemNode = (ItemNode)frameBandIter.next( );
			if(itemNode == null)
			{
				continue;
			}

			dataNeedInsert = false;
			if( itemNode == null )
				continue;

			LevelMargins lm = itemNode.getMargins( );
			// Candidates are placed items (state 2) whose layout type lies between boxIndex and
			// base and whose run index equals actualOffset.
			if( lm != null && lm.getCoordinateState( ) == 2 )
			{
				if( boxIndex <= lm.getLayoutType( ) && base >= lm.getLayoutType( ) )
				{
					if( TextEditUtil.getRunIndex( itemNode.getStartOffset( dm ) ) == actualOffset )
						dataNeedInsert = true;
				}
			}
			if( dataNeedInsert )
			{
				rect = itemNode.getRect( );
				x = rect.x;
				y = rect.y;
				w = rect.width;
				h = rect.height;
				x = (int)( x / DlgUtility.POINT_TO_PIXEL * 20 + 0.5f ) / 20.0f * DlgUtility.POINT_TO_PIXEL;
				y = (int)( y / DlgUtility.POINT_TO_PIXEL * 20 + 0.5f ) / 20.0f * DlgUtility.POINT_TO_PIXEL;
				w = (int)( w / DlgUtility.POINT_TO_PIXEL * 20 + 0.5f ) / 20.0f * DlgUtility.POINT_TO_PIXEL;
				h = (int)( h / DlgUtility.POINT_TO_PIXEL * 20 + 0.5f ) / 20.0f * DlgUtility.POINT_TO_PIXEL;
				// Items wholly outside the region, or reaching its far corner for the flow given
				// by type, are left out.
				if( searchNode != null
				&& ( x + w <= regionX || x >= regionX + regionW
				|| y + h <= regionY || y >= regionY + regionH
				|| ( type != -1 && (type & 4) != 0
				? (type & 2) == 0 ? x + w >= regionX + regionW && y <= regionY : x <= regionX && y + h >= regionY + regionH
				: x + w >= regionX + regionW && y + h >= regionY + regionH ) ) )
				{
					continue;
				}
				// Items other than type 49 are widened by SpacingConstants.itemSpacing on both
				// sides.
				float internalSpace = itemNode.getType( ) == 49 ? 0 : SpacingConstants.itemSpacing;
				float itemX = (int)( ( x - internalSpace ) / DlgUtility.POINT_TO_PIXEL * 20 + 0.5f ) / 20.0f * DlgUtility.POINT_TO_PIXEL;
				float itemY = (int)( y / DlgUtility.POINT_TO_PIXEL * 20 + 0.5f ) / 20.0f * DlgUtility.POINT_TO_PIXEL;
				float itemW = (int)( w / DlgUtility.POINT_TO_PIXEL * 20 + 0.5f ) / 20.0f * DlgUtility.POINT_TO_PIXEL;
				float itemH = (int)( h / DlgUtility.POINT_TO_PIXEL * 20 + 0.5f ) / 20.0f * DlgUtility.POINT_TO_PIXEL;
				// result is a list of groups separated by null. Each new item starts its own group
				// and is then compared with every earlier group head.
				if(result == null)
				{
					result = new LinkedList<ItemNode>();
					result.addLast( itemNode );
				}
				else
				{
					float itemRight = itemW + itemX + 2 * internalSpace;
					float itemBottom = itemH + itemY;
					long nodeStart = itemNode.getStartOffset( dm );
					boolean lmAllowOverlap = lm.isAllowOverlap( );
					result.addLast( null );
					result.add( itemNode );
					for( int i = result.size( ) - 3 ; i >= 0 ; i-- )
					{
						// prev is the entry at i only when it heads a group, that is, when it is
						// the first entry or is preceded by null.
						prev = i != 0 && result.get( i - 1 ) != null ? null : (ItemNode)result.get( i );
						if( prev != null )
						{
							boolean canErase = prev.getMargins( ).isAllowOverlap( );
							if( prev != itemNode )
							{
								boolean insertAfterPrev = prev.getStartOffset( dm ) >= nodeStart;
								// Pairs in which both items allow overlap, and degenerate
								// rectangles, are not tested.
								if( ( !lmAllowOverlap || !canErase ) && itemRight != itemX && itemBottom != itemY )
								{
									rect = prev.getRect( );
									float aiSp = prev.getType( ) == 49 ? 0 : SpacingConstants.itemSpacing;
									float nodeX = rect.x;
									float nodeY = rect.y;
									float nodeW = rect.width;
									float nodeH = rect.height;
									nodeX = (int)( nodeX / DlgUtility.POINT_TO_PIXEL * 20 + 0.5f ) / 20.0f * DlgUtility.POINT_TO_PIXEL;
									nodeY = (int)( nodeY / DlgUtility.POINT_TO_PIXEL * 20 + 0.5f ) / 20.0f * DlgUtility.POINT_TO_PIXEL;
									nodeW = (int)( nodeW / DlgUtility.POINT_TO_PIXEL * 20 + 0.5f ) / 20.0f * DlgUtility.POINT_TO_PIXEL;
									nodeH = (int)( nodeH / DlgUtility.POINT_TO_PIXEL * 20 + 0.5f ) / 20.0f * DlgUtility.POINT_TO_PIXEL;
									if( searchNode == null
									|| ! ( itemX + itemRight <= regionX ) && ! ( itemX >= regionX + regionW )
									&& ! ( itemY + itemBottom <= regionY ) && ! ( itemY >= regionY + regionH )
									&& ( type != -1 && (type & 4) != 0
									? (type & 2) == 0 ? ! ( itemX + itemRight >= regionX + regionW ) || ! ( itemY <= regionY )
									: ! ( itemX <= regionX ) || ! ( itemY + itemBottom >= regionY + regionH )
									: ! ( itemRight >= regionX + regionW ) || ! ( itemBottom >= regionY + regionH ) ) )
									{
										nodeX = (int)( ( nodeX - aiSp ) / DlgUtility.POINT_TO_PIXEL * 20 + 0.5f ) / 20.0f * DlgUtility.POINT_TO_PIXEL;
										nodeY = (int)( nodeY / DlgUtility.POINT_TO_PIXEL * 20 + 0.5f ) / 20.0f * DlgUtility.POINT_TO_PIXEL;
										nodeW = (int)( nodeW / DlgUtility.POINT_TO_PIXEL * 20 + 0.5f ) / 20.0f * DlgUtility.POINT_TO_PIXEL;
										nodeH = (int)( nodeH / DlgUtility.POINT_TO_PIXEL * 20 + 0.5f ) / 20.0f * DlgUtility.POINT_TO_PIXEL;
										float nodeRight = nodeW + nodeX + 2 * aiSp;
										float nodeBottom = nodeH + nodeY;
										// On overlap, the new item is inserted after prev when
										// prev is anchored at or after it; otherwise prev is
										// appended after it. dataInserted records that some group
										// changed.
										if( ( itemRight < itemX || itemRight > nodeX ) && ( itemBottom < itemY || itemBottom > nodeY )
										&& ( nodeRight < nodeX || nodeRight > itemX ) && ( nodeBottom < nodeY || nodeBottom > itemY ) )
										{
											dataInserted = 1;
											if( insertAfterPrev )
												result.add( i + 1 , itemNode );
											else
												result.addLast( prev );
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// No overlap anywhere means there is nothing to rearrange.
		if( dataInserted == 0 )
		{
			return null;
		}
		LinkedList frameBandListClone = null;
		int subListStart , subListEnd;
		List list = result;
		itemNode = null;
		prev = null;
		subListStart = 0;
		int listSize = list == null ? 0 : list.size();
		// Second phase: the groups are copied into frameBandListClone. A group whose head already
		// appears in the copy is inserted, followed by a null, at the boundary where the backward
		// scan stops; the other groups are appended after a null separator.
		for( int i = 0 ; i < listSize ; i++ )
		{
			itemNode = (ItemNode)list.get( i );
			if( itemNode != null && prev == null )
			{
				subListStart = i;
			}
			if( i == listSize - 1 || itemNode == null && prev != null )
			{
				subListEnd = i == listSize - 1 ? listSize : i;
				if( subListEnd > subListStart )
				{
					if(frameBandListClone == null)
					{
						frameBandListClone = new LinkedList();
						frameBandListClone.addAll(list.subList( subListStart , subListEnd ));
					}
					else if(subListEnd == subListStart + 1)
					{
						frameBandListClone.add(null);
						frameBandListClone.addAll(list.subList( subListStart , subListEnd ));
					}
					else
					{
						ItemNode preNode = (ItemNode)frameBandListClone.getLast();
						ItemNode curNode = (ItemNode)list.get(subListStart);
						int curSize = frameBandListClone.size();
						boolean isFound = false;
						for(int j=curSize-1;j>=0;j--)
						{
							ItemNode node = (ItemNode)frameBandListClone.get( j );
							if(curNode.equals(node) )
							{
								isFound = true;
							}
							if((node == null || j == 0) && preNode != null)
							{
								if( !isFound )
								{
									break;
								}
								curSize = j + 1;
							}
							preNode = node;
						}
						if( curSize < frameBandListClone.size( ) )
						{
							frameBandListClone.add( curSize , null );
							frameBandListClone.addAll( curSize , list.subList(
									subListStart , subListEnd ) );						
						}
						else
						{
							frameBandListClone.add( null );
							frameBandListClone.addAll( list.subList(
									subListStart , subListEnd ) );
						}
					}
				}
			}
			prev = itemNode;
		}
		return frameBandListClone;
	}

	/**
	 * 对并排的浮动项进行判断，将与后续浮动项重叠的项移到不重叠的位置
	 */
	private static void separateOverlapping( DocumentModel dm , LayoutNode node , LayoutNode pageNode ,
	long startOffset , long endOffset , List frameBandList , int boxIndex , int base , int type )
	{
		List frameBandTemp;
		// actualOffset 0 is passed, so only items whose run index is 0 take part. The grouped list
		// is copied into an ArrayList for indexed access.
		frameBandTemp = arrangeNonOverlapping( dm , frameBandList , node , 0 , boxIndex , base , type );
		if( frameBandTemp != null )
		{
			List frameBandTemp2 = new ArrayList( );
			frameBandTemp2.addAll( frameBandTemp );
			frameBandTemp = frameBandTemp2;
		}

		ItemNode itemTemp, currLayoutItem, nextLayoutItem;
		itemTemp = null;
		LevelMargins lm;
		float x, y, w, h, left, right, bottom, offsetx, offsety;
		float maxX , maxY;
		Rectangle2D.Float rect, nextRect;
		float interval, interval2;
		float x2, y2, w2, h2, left2, right2, bottom2;
		int i;
		int j;
		Point2D curLocation;
		int maxIndex = frameBandTemp == null ? 0 : frameBandTemp.size() - 1;

		for( i = 0 ; i < maxIndex ; ++i )
		{
			currLayoutItem = (ItemNode)frameBandTemp.get( i );
			// Only a group head with at least one more member is moved; itemTemp holds the
			// previous entry, so a null there marks a group start.
			if( currLayoutItem != null && itemTemp == null && frameBandTemp.get( i + 1 ) != null )
			{
				lm = currLayoutItem.getMargins( );

				rect = currLayoutItem.getRect( );
				interval = currLayoutItem.getType( ) == 49 ? 0 : SpacingConstants.itemSpacing;
				x = rect.x;
				y = rect.y;
				// The head's rectangle is widened by the item spacing and padded by 1 unit at the
				// far sides; maxX and maxY start at its left and top.
				left = x - interval;
				maxX = left;
				maxY = y;
				w = rect.width;
				h = rect.height;
				right = w + ( w > 0.0f ? maxX + 1.0f : maxX - 1.0f ) + 2.0f * interval;
				bottom = h + ( h > 0.0f ? maxY + 1.0f : maxY - 1.0f );
				for( j = i + 1 ; j <= maxIndex ; j++ )
				{
					nextLayoutItem = (ItemNode)frameBandTemp.get( j );
					if( nextLayoutItem == null )
					{
						break;
					}
					nextRect = nextLayoutItem.getRect( );
					x2 = nextRect.x;
					y2 = nextRect.y;
					w2 = nextRect.width;
					h2 = nextRect.height;
					if( w2 <= 0.0f || h2 <= 0.0f )
					{
						continue;
					}
					interval2 = nextLayoutItem.getType( ) == 49 ? 0 : SpacingConstants.itemSpacing;
					right2 = w2 + ( w2 > 0.0f ? x2 + 1.0f : x2 - 1.0f ) + 2.0f * interval2;
					left2 = x2 - interval2;
					bottom2 = h2 + ( h2 > 0.0f ? y2 + 1.0f : y2 - 1.0f );
					// maxX and maxY grow to the far edges of every group member that overlaps the
					// head; zero-sized members are ignored.
					if( ( right < left || right > left2 ) && ( bottom < y || bottom > y2 )
					&& ( right2 < left2 || right2 > left ) && ( bottom2 < y2 || bottom2 > y ) )
					{
						maxX = Math.max( x2 + nextRect.width + interval2 * 2.0f , maxX );
						maxY = Math.max( y2 + nextRect.height , maxY );
					}
				}
				// The head first tries to move right to maxX within the alignment range, unless
				// alignment flags 6 apply in a wrapped table. Failing that, it moves down to maxY,
				// clamped to the range's bottom, or stays put when it already reaches that bottom.
				if( maxX != left || maxY != y )
				{
					long insterSectNodeOffset = currLayoutItem.getStartOffset( dm );
					Bounds bigRect = new Bounds();

					int k = 0;
					for( ; k < 2 ; k++ )
					{
						LayoutNode grandNode;
						if( currLayoutItem.getType( ) == 49 )
						{
							// Type-49 items take the range from their alignment target; other
							// items use node itself.
							grandNode = resolveAlignTarget( node , pageNode , startOffset , endOffset , type , k , insterSectNodeOffset , null , lm , null );
						}
						else
						{
							grandNode = node;
						}
						bigRect = buildAlignBounds( node , grandNode , k , lm , bigRect );

						TableShapeNode tn = TableHelper.findTableContaining( dm , insterSectNodeOffset );
						if( k == 0 )
						{
							if( ! ( maxX + rect.width > bigRect.x + bigRect.getWidth( ) )
							&& ( getAlignFlags( node ) != 6 || tn == null || !tn.getShapeAttr( ).isWrapped( ) ) )
							{
								maxY = y;
								break;
							}
							maxX = left;
						}
						else if( bottom >= bigRect.y + bigRect.getHeight( ) )
						{
							maxY = y;
						}
						else
						{
							if( ! ( maxY > bigRect.y + bigRect.getHeight( ) ) )
							{
								maxX = left;
								break;
							}
							maxY = bigRect.y + bigRect.getHeight( );
						}

					}

					// E.g. left 100 with maxX 180 moves the item 80 to the right.
					offsetx = maxX - left;
					offsety = maxY - y;

					if( offsetx != 0.0f || offsety != 0.0f )
					{
						// setDisabled brackets the move of the point. A selected shape in the
						// editor is moved by the change in absolute offset, and the margins record
						// state 2.
						currLayoutItem.setDisabled( true );
						Point2D.Double pTemp = new Point2D.Double( );
						curLocation = currLayoutItem.getPoint( );
						pTemp.x = offsetx;
						pTemp.y = offsety;
						if( curLocation != null )
						{
							pTemp.x += curLocation.getX( );
							pTemp.y += curLocation.getY( );
						}
						float lastAbsX = currLayoutItem.getOffsetX( false );
						float lastAbsY = currLayoutItem.getOffsetY( false );
						currLayoutItem.setLocation( pTemp );
						ShapeEditor shapeEd = (ShapeEditor)dm.getEditor( 2 );
						ShapeView view = shapeEd.getView( );
						ISolidObject shapeUserData = (ISolidObject)currLayoutItem.getData( );
						if( view != null && !view.isPCChange( ) && shapeUserData != null && shapeUserData.isSelected( ) )
						{	// 图形处于选中状态时，同步移动编辑器中的图形对象
							ISolidObject shapeObj = shapeEd.getPicObj( );
							if( shapeObj != null )
							{
								shapeObj.setXY( shapeObj.getX( ) + currLayoutItem.getOffsetX( false ) - lastAbsX ,
								shapeObj.getY( ) + currLayoutItem.getOffsetY( false ) - lastAbsY );
							}
						}
						lm.setCoordinateState( (byte) 2 );
						currLayoutItem.setDisabled( false );
					}
				}
			}
			itemTemp = currLayoutItem;
		}
	}

	/**
	 * 将参数list集合中的元素按compara比较器进行排序
	 * @param frameBandList 待排序的集合
	 * @param compara 比较大小的依据
	 */
	public static void sortList(List frameBandList, Comparator compara) 
	{
		if (frameBandList.size() <= 0)
			return;
		// Collections.sort is a stable sort, so items the comparator ranks equal keep their order.
		Collections.sort(frameBandList, compara);
	}

	/**
	 * 将list中除bandColumn下的文本框以外、且父节点类型不为8的项移到列表末尾。
	 */
	public static void removeItemsUnder( ItemBand bandColumn, List list )
	{	   
	    // Items that are neither TextFrame nor FrameLayoutBox children of bandColumn, and whose
	    // parent is not of node type 8, are collected; removeAll followed by addAll moves them to
	    // the end of the list in their original order.
	    List removedList = new ArrayList( );
	    int size = list.size();
	    for(int j=0;j<size;j++)
	    {
	    		ItemNode node = (ItemNode)list.get( j);
	    		if(node != null)
	    		{
		    		LayoutNode parent = node.getParent( );
		    		boolean isFLoatItem = ((node instanceof TextFrame) || (node instanceof FrameLayoutBox)) && 
		    					parent == bandColumn;
		    		if(!isFLoatItem && parent.getNodeType( ) != 8)
		    		{
		    			removedList.add( node );
		    		}
	    		}	    	   
	    }
	    if(removedList.size( ) > 0 )
	    {
	    		list.removeAll( removedList );
	    		list.addAll( removedList );
	    }
	    removedList.clear( );
	}

    /**
     * Re-parents the text frames of the node to the composer and realigns the node.
     */
    public static void relayout(LayoutNode composer, ItemNode node, Rectangle region, float clipZoom, boolean allObjects)
    {
        // Nothing is done when allObjects is set and composer has no siblings.
        if(allObjects && composer.getNext() == null
                && composer.getPrevious() == null)
            return;
        LevelMargins mar = node.getMargins();
        if(mar != null)
        {
            // For a JalsaLioShape, each current object of type 7 or 1 with a TextContent frame is
            // re-parented to composer when not all objects are being relaid, when it had another
            // parent, or when it is in word art.
            if(mar instanceof JalsaLioShape)
            {
                JalsaLioShape artShape = (JalsaLioShape)mar;
                ISolidObject objs[] = artShape.getCurrentObjects();
                int count = objs == null ? 0 : objs.length;
                for(int j = 0; j < count; j++)
                {
                    if(objs[j] == null)
                        continue;
                    int type = objs[j].getObjectType();
                    if(type == 7 || type == 1)
                    {
                        SolidContentInterface cont = objs[j].getDataByPointer();
                        if(cont instanceof TextContent)
                        {
                            app.text.layout3.TextFrame frame = ((TextContent)cont).getTextFrame();
                            if(node.getType() == 49 && frame != null)
                            {
                                LayoutNode preParent = frame.getParent();
                                if(preParent != null)
                                {
                                    boolean wordArt = false;
                                    if(frame instanceof app.text.layout3.TextFrame)
                                        wordArt = ((app.text.layout3.TextFrame)frame).isInWordArt();
                                    if(!allObjects || composer != preParent || wordArt)
                                    {
                                        frame.setParent(composer);
                                        // The content size before refreshShape is compared with
                                        // the size after it; when an auto-sizing inset (1 or 2)
                                        // changed the size, the editor view recalculates the text
                                        // box.
                                        float preWidth = frame.getContentWidth();
                                        float preHeight = frame.getContentHeight();
                                        frame.refreshShape();
                                        float line = 0.0F;
                                        float line1 = 0.0F;
                                        int len = frame.getInsetFor((byte)0);
                                        if(len == 2 || len == 1)
                                            line = frame.getContentWidth() - preWidth;
                                        len = frame.getInsetFor((byte)1);
                                        if(len == 2 || len == 1)
                                            line1 = frame.getContentHeight() - preHeight;
                                        if(line != 0.0F || line1 != 0.0F)
                                        {
                                            TextEditor editor = (TextEditor)node.getComponent();
                                            if(editor != null)
                                                editor.getShapeEditor().getView().recalcTextBox(objs[j], 0);
                                        }
                                        // The word-art flag is cleared once the frame has moved.
                                        if(wordArt)
                                            frame.setInWordArt(false);
                                    }
                                }
                            }
                        }
                    }
                }

            } else
            {
                mar.getLayoutType();
                // For other margins, a type-49 node re-parents its first child to composer under
                // the same conditions and reapplies its current bounds.
                LayoutNode parent = node.getFirst();
                if(node.getType() == 49 && parent != null)
                {
                    LayoutNode preParent = parent.getParent();
                    if(preParent != null)
                    {
                        boolean wordArt = false;
                        if(parent instanceof app.text.layout3.TextFrame)
                            wordArt = ((app.text.layout3.TextFrame)parent).isInWordArt();
                        if(!allObjects || composer != preParent || wordArt)
                        {
                            parent.setParent(composer);
                            node.setBounds(node.getX(), node.getY(), node.getWidth(), node.getHeight(), null);
                            if(wordArt)
                                ((app.text.layout3.TextFrame)parent).setInWordArt(false);
                        }
                    }
                }
            }
            // Every node with margins is realigned, whether or not anything was re-parented.
            alignObject(composer, node, mar, region, clipZoom);
        }
    }

    public static void resetLayout(LayoutNode composer, ItemNode object)
    {
        LevelMargins mar = object.getMargins();
        if(mar == null)
            return;
        // Layout type 6 items are left alone. A type-49 object with a parented first child
        // re-parents it to composer and reapplies its bounds, without realigning.
        int type = mar.getLayoutType();
        if(type == 6)
            return;
        LayoutNode parent = object.getFirst();
        if(object.getType() == 49 && parent != null)
            if(parent.getParent() != null)
            {
                parent.setParent(composer);
                object.setBounds(object.getX(), object.getY(), object.getWidth(), object.getHeight(), null);
            }
    }

    /**
     * Moves the item node to the position given by the alignment settings of its margins.
     */
    private static void alignObject(LayoutNode relayout, ItemNode object, LevelMargins mar, Rectangle region, float clipZoom)
    {
        // Works like the state-1 path of layoutObjects for a single object: it resolves both
        // alignment targets, replaces the offsets with aligned extents, clamps wrapping items,
        // writes the point and records state 2.
        Object textBox = null;
        DocumentModel docMan = relayout.getScaleInfo();
        long startPos = object.getStartOffset(docMan);
        Bounds bounds = new Bounds();
        boolean unUseRealNode = false;
        int alignMode = 0;
        // In the two tested regions the alignment flags stay 0, and layout type 6 items are not
        // aligned.
        long pos = TextEditUtil.getTypeBits(startPos);
        if(pos == 0x2000000000000000L || pos == 0x1000000000000000L)
            unUseRealNode = true;
        if(!unUseRealNode)
            alignMode = getAlignFlags(relayout);
        if(unUseRealNode)
        {
            byte pos2 = mar.getLayoutType();
            if(pos2 == 6)
                return;
        }
        LayoutNode refNode;
        LayoutNode realNode = refNode = relayout;
        LayoutNode textLine = object.getParent();
        // For a type-49 object in a line, the reference is the line's start node, unless relayout
        // shares the line's parent.
        if(textLine != null && object.getType() == 49)
            refNode = refNode.getParent() == textLine.getParent() ? refNode : getStartNode(textLine, false);
        LayoutNode parentx;
        // refNode must lie under relayout, or under a node of the same index; otherwise nothing is
        // done.
        for(parentx = refNode; parentx != null && parentx != realNode && parentx.getIndex() != realNode.getIndex(); parentx = parentx.getParent())
            ;

        if(parentx == null)
            return;
        float preXDelta = 0.0F;
        float preYDelta = 0.0F;
        // preXDelta and preYDelta are refNode's offset in relayout, added back when comparing and
        // storing the position.
        if(refNode != realNode)
        {
            AffineTransform reverseAT = getAccumulatedTransform(refNode, realNode, true);
            preXDelta = (float)reverseAT.getTranslateX();
            preYDelta = (float)reverseAT.getTranslateY();
        }
        object.setVisibleFlag(false);
        LayoutNode bounding = null;
        long leftPos = 0L;
        long rightPos = 0L;
        // Objects other than type 49 bound the target search with their own offset range.
        if(object.getType() != 49)
        {
            bounding = object;
            leftPos = bounding.getStartOffset(docMan);
            rightPos = bounding.getEndOffset(docMan);
        }
        LayoutNode relative = resolveAlignTarget(refNode, bounding, leftPos, rightPos, alignMode, 0, startPos, null, mar, bounds);
        LayoutNode base = resolveAlignTarget(refNode, bounding, leftPos, rightPos, alignMode, 1, startPos, null, mar, bounds);
        Point2D.Double offset = new Point2D.Double();
        float left = object.getOffsetX(true);
        float top = object.getOffsetY(true);
        Rectangle2D.Float boundingRect = object.getRect();
        float width = boundingRect.width;
        float height = boundingRect.height;
        AffineTransform at;
        at = getAccumulatedTransform(relative, refNode, true);
        at.translate(((double)(bounds.x)), 0.0D);
        offset.x = at.getTranslateX();
        at = getAccumulatedTransform(base, refNode, true);
        at.translate(0.0D, ((double)(bounds.y)));
        offset.y = at.getTranslateY();
        // The allowed box is refNode less its border widths, each at least 1, starting from 1;
        // e.g. a left border of 3 gives a leftBorder of 4.
        float leftBorder = 1.0F;
        float rightBorder = 0.0F;
        float topBorder = 1.0F;
        float bottomBorder = 0.0F;
        float xLen = 0.0F;
        float yLen = 0.0F;
        if(refNode != null)
        {
            float nodeWidth = refNode.getWidth();
            float nodeHeight = refNode.getHeight();
            if(refNode instanceof GroupNode)
            {
                GroupNode group = (GroupNode)refNode;
                leftBorder += Math.max(1f, group.getBorderWidth((byte)3));
                rightBorder = nodeWidth - Math.max(1f, group.getBorderWidth((byte)1));
                topBorder += Math.max(1f, group.getBorderWidth((byte)0));
                bottomBorder = nodeHeight - Math.max(1f, group.getBorderWidth((byte)2));
            } 
            else
            {
                rightBorder = nodeWidth - 1;
                bottomBorder = nodeHeight - 1;
            }
        }
        byte horType = mar.getHorAlignNewType() > 0 ? mar.getHorAlignNewType() : mar
                .getHorAlignType();
        // With an alignment type the x offset is replaced by the aligned extent; without one, the
        // stored align offset (getAlignOffset 4) is removed.
        if(horType >= 0)
        {
            xLen = computeAlignExtent(refNode, relative, 0,0, object, mar, bounds);
            offset.x -= left - xLen + bounds.x;
        } 
        else
            offset.x -= object.getAlignOffset((byte)4);
        byte verType = mar.getVerAlignNewType() > 0 ? mar.getVerAlignNewType() : mar
                .getVerAlignType();
        if(verType >= 0)
        {
            yLen = computeAlignExtent(refNode, base, 0, 1, object, mar, bounds);
            offset.y -= top - yLen + bounds.y;
        }
        float newLeft = left + (float)offset.x;
        float newTop = top + (float)offset.y;
        // Nothing changes, and the coordinate state is left as it was, when the new position
        // truncates to the current rectangle's.
        if((int)Math.abs(boundingRect.x - newLeft - preXDelta) <= 0 && (int)Math.abs(boundingRect.y - newTop - preYDelta) <= 0)
            return;
        float contLeft = leftBorder;
        float contRight = rightBorder;
        float contTop = topBorder;
        float contBottom = bottomBorder;
        // Wrapping items aligned to reference 2 on either axis are clamped into the allowed box.
        // Items with the second tested type-bit value also keep clear of their ItemBand's height
        // at the bottom, and kind-66 items are not pulled back from the right.
        if(mar.getLayoutType() <= 3 && (mar.getHorAlignTo() == 2 || mar.getVerAlignTo() == 2))
        {
            if(width > contRight || newLeft < contLeft)
                newLeft = contLeft;
            else
            if(newLeft + width > contRight && object.getIndex() != 66)
                newLeft = contRight - width;
            float maxHeightOffset = 0.0F;
            if(pos == 0x2000000000000000L)
            {
               LayoutNode band;
               for(band = object.getParent(); band != null && !(band instanceof ItemBand); band = band.getParent())
                   ;
               if(band != null)
                   maxHeightOffset = band.getHeight();
            }
            if(height > (contBottom - maxHeightOffset) || newTop < contTop)
                newTop = contTop;
            else
            if(newTop + height > (contBottom - maxHeightOffset))
                newTop = (contBottom - maxHeightOffset) - height;
            offset.x = newLeft - left;
            offset.y = newTop - top;
        }
        Point2D viewLocation = object.getPoint();
        boolean reset = true;
        // With a region given, the item moves only when its new rectangle, scaled by clipZoom,
        // intersects that region.
        if(region != null)
            reset = region.intersects((double)((offset.x + ((double)left)) * clipZoom), (double)((offset.y + ((double)top)) * clipZoom), (double)(boundingRect.width * clipZoom), (double)(boundingRect.height * clipZoom));
        if(reset)
        {
            // The stored point changes by the difference between the new and current positions, or
            // relative to the old point when there is no alignment type; moves under 1 unit are
            // dropped.
            if(horType >= 0)
                newLeft = (float)offset.getX() + left - boundingRect.x;
            else
            if(viewLocation == null)
                newLeft = (float)offset.x;
            else
                newLeft = (float)(offset.x - viewLocation.getX());
            if(verType >= 0)
                newTop = (float)offset.getY() + top - boundingRect.y;
            else
            if(viewLocation == null)
                newTop = (float)offset.y;
            else
                newTop = (float)(offset.y - viewLocation.getY());
            left = newLeft + preXDelta;
            top = newTop + preYDelta;
            reset = (int)left != 0 || ((int)top) != 0;
        }
        if(reset)
        {
            object.setVisibleFlag(true);
            offset.x = left;
            offset.y = top;
            if(viewLocation != null)
            {
                offset.x += viewLocation.getX();
                offset.y += viewLocation.getY();
            }
            object.setPoint(offset);
            object.setVisibleFlag(false);
        }
        // The margins record state 2 even when the region test skipped the move.
        mar.setCoordinateState((byte)2);
    }

    /**
     * Aligns object without an item node; when the object moves, the item node is then looked up
     * from the composer.
     */
    public static void alignSolidObject(LayoutNode composer, ISolidObject object, Rectangle2D.Float frame, boolean boundCheck)
    {
        // A null composer makes the callee derive it with getStartNode from relayout.
        FlowUtil.alignSolidObjectTo(null, composer, null, object, frame, boundCheck);
    }

    private static void alignSolidObjectTo(LayoutNode composer, LayoutNode relayout, ItemNode layoutReference,
                                           ISolidObject object, Rectangle2D.Float frame, boolean boundCheck)
    {
        boolean doRelayout = false;
        LevelMargins mar = object.getLayoutByPointer();
        if(mar == null)
            return;
        Point2D location = object.getLocationPoint();
        // composer defaults to relayout's start node, and realNode is composer's expanded start
        // node; viewRef gives relayout's origin in realNode.
        if(composer == null)
            composer = FlowUtil.getStartNode(relayout, false);
        LayoutNode realNode = getStartNode(composer, true);    
        
        AffineTransform viewRef = getAccumulatedTransform(relayout, realNode, true);
        float oldXDelta = (float)viewRef.getTranslateX();
        float oldYDelta = (float)viewRef.getTranslateY();
        if(frame == null)
            frame = new Rectangle2D.Float();
        // boundCheck allows a tolerance of 1 unit when deciding that the object is already in
        // place.
        int ve = boundCheck ? 1 : 0;
        Rectangle2D.Float boundingRect = ShapeLayoutUtil.getBoundsWithBorder(object, frame);
        DocumentModel docMan = composer.getScaleInfo();
        ShapeEditor shapeMan = (ShapeEditor)docMan.getHandler(2);
        ShapeView view = shapeMan.getView();
        long pos = docMan.getPosition(object.getPositionID());
        ShapeNode shapeNode = TableShapeUtil.getCurrentSuperShape(docMan, pos);
        boolean hasTable = false;
        if(shapeNode != null && shapeNode.getTable() != null)
        {
            hasTable = true;
        }
        // When the object is already in place, only the item node's stored position is refreshed,
        // relative to realNode. This happens only when composer is a GroupNode and there is no
        // table, or the composer holds no item node for the object; setLeft receives x and
        // setRight receives y.
        if(Math.abs((int)(boundingRect.x - oldXDelta)) <= ve && Math.abs((int)(boundingRect.y - oldYDelta)) <= ve)
        {
            if(layoutReference != null && (composer instanceof GroupNode))
            {
                if(!hasTable || hasTable && ((GroupNode)composer).getItemNode(object) == null)
                {
                    if(!layoutReference.isVisibleFlag())
                        layoutReference.setVisibleFlag(true);
                    layoutReference.getX();
                    layoutReference.getY();
                    layoutReference.setVisibleFlag(false);

                    float x = layoutReference.getX();
                    float y = layoutReference.getY();
                    AffineTransform realT = getAccumulatedTransform(composer, realNode, true);
                    x -= (float)realT.getTranslateX();
                    y -= (float)realT.getTranslateY();
                    layoutReference.setLeft(x);
                    layoutReference.setRight(y);
                }
            }
            return;
        }
        float viewXOffset = 0.0F;
        float viewYOffset = 0.0F;
        // When composer is not realNode, the deltas are made relative to composer.
        if(composer != realNode)
        {
            AffineTransform reverseAT = getAccumulatedTransform(composer, realNode, true);
            viewXOffset = (float)reverseAT.getTranslateX();
            viewYOffset = (float)reverseAT.getTranslateY();
            oldXDelta -= viewXOffset;
            oldYDelta -= viewYOffset;
        }
        // hasChild: realNode is a CellBorder holding shapes.
        boolean hasChild = false;
        if(realNode instanceof CellBorder)
        {
            if(((CellBorder)realNode).getAllShapes() != null &&  ((CellBorder)realNode).getAllShapes().size() != 0) {
                hasChild = true;
            }
        }
        // true when the shape is rotated, offset from its bounds or holds child shapes
        boolean rotate = object.getViewRotateAngle() != 0.0F || (int)object.getX() != (int)boundingRect.x || (int)object.getY() != (int)boundingRect.y || hasChild;
        // Unrotated objects are realigned from their alignment targets. Otherwise the location
        // point is shifted by how far the bounding box moved from the view origin.
        if(!rotate)
        {
            boolean unUseRealNode = false;
            int alignMode = 0;
            long pos2 = TextEditUtil.getTypeBits(pos);
            if(pos2 == 0x2000000000000000L || pos2 == 0x1000000000000000L)
                unUseRealNode = true;
            if(!unUseRealNode)
                alignMode = getAlignFlags(composer);
            float contentOffsetX = oldXDelta;
            float contentOffsetY = oldYDelta;
            Point2D.Double offset = new Point2D.Double();
            Bounds bounds = new Bounds();
            LayoutNode relative2 = resolveAlignTarget(composer, null, 0L, 0L, alignMode, 0, pos, null, mar, bounds);
            LayoutNode base2 = resolveAlignTarget(composer, null, 0L, 0L, alignMode, 1, pos, null, mar, bounds);
            AffineTransform at;
            at = getAccumulatedTransform(relative2, composer, true);
            at.translate(((double)(bounds.x)), 0.0D);
            offset.x = at.getTranslateX();
            float xLen = 0.0F;
            float yLen = 0.0F;

            float width = boundingRect.width;
            float height = boundingRect.height;

            float newX;
            // In mirrored flows with a target other than composer, x is measured from the target's
            // far edge: newX is the target offset less the object's width, plus the target's
            // width, less contentOffsetX.
            if(!unUseRealNode && (alignMode & 2) != 0 && relative2.getIndex() != composer.getIndex())
            {
                newX = (float)(offset.x - width + relative2.getWidth() - contentOffsetX);
                offset.x = contentOffsetX - newX;
            }
            else
                newX = contentOffsetX - (float)at.getTranslateX();
            at = getAccumulatedTransform(base2, composer, true);
            at.translate(0D, ((double)(bounds.y)));
            offset.y = at.getTranslateY();
            float newY;
            if(!unUseRealNode && (alignMode & 2) != 0 && base2.getIndex() != composer.getIndex())
            {
                newY = (float)(offset.y - height + base2.getHeight() - contentOffsetY);
                offset.y = contentOffsetY - newY;
            }
            else
                newY = contentOffsetY - (float)at.getTranslateY();
            // The object's coordinates are written when LayoutUtils.compareLengthsTwips with mode
            // 6 holds for x or y.
            if(LayoutUtils.compareLengthsTwips(newX, object.getX(true), 6)
                    || LayoutUtils.compareLengthsTwips(newY, object.getY(true), 6))
            {
            	// With CtrlD set, objects without children are not moved. Objects with children
            	// are moved, and the last child takes its previous x and y from the child before
            	// it.
            	Object flag = docMan.getEnvironment().getValue("CtrlD");
            	boolean doit = flag != null && ((Boolean)flag).booleanValue();
                ISolidObject childs[] = object.getDirectChild();
                if(childs != null && doit )
                {
                    int l = childs.length;
                    object.setXY(newX, newY, true);
                    if(l >= 2)
                    {
                    	float x = ((ShapeObject)childs[l - 2]).getX();
                    	float y = ((ShapeObject)childs[l - 2]).getY();
                        childs[l - 1].setPreXandY(x, y);
                    }

                } else
                if(!doit )
                    object.setXY(newX, newY, true);
                doRelayout = true;
            }
            offset.x += viewXOffset;
            offset.y += viewYOffset;
            // The location point is updated, and the page offsets are stored in the margins, when
            // its integer parts change or no point existed.
            if(location == null || ((int)offset.x != ((int)location.getX())) || (((int)offset.y) != ((int)location.getY())))
            {
                object.setLocationPoint(offset);
                mar.setPageX(contentOffsetX);
                mar.setPageY(contentOffsetY);
                doRelayout = true;
            }
        } else
        {
            Point2D.Double offset = new Point2D.Double();
            // Rotated objects: the shift between bounding box and origin is added to the old
            // location when there is one.
            float xOffset = oldXDelta + (viewXOffset - boundingRect.x);
            float yOffset = oldYDelta + (viewYOffset - boundingRect.y);

            if((xOffset != 0.0F || yOffset != 0.0F) && location != null)
            {
                xOffset += location.getX();
                yOffset += location.getY();
            }
            offset.setLocation(xOffset, yOffset);
            object.setLocationPoint(offset);
            doRelayout = true;
        }

        if(doRelayout)
        {
            // After a move the item node's stored position is refreshed in the same way, and a
            // rotated object being edited in mode 2 resets the editor bounds.
            if(layoutReference == null && (composer instanceof GroupNode))
                layoutReference = ((GroupNode)composer).getItemNode(object);
            if(layoutReference != null)
            {
                if(!layoutReference.isVisibleFlag())
                    layoutReference.setVisibleFlag(true);
                layoutReference.getX();
                layoutReference.getY();
                layoutReference.setVisibleFlag(false);
                float x = layoutReference.getX();
                float y = layoutReference.getY();
                AffineTransform realT = getAccumulatedTransform(composer, realNode, true);
                x -= (float)realT.getTranslateX();
                y -= (float)realT.getTranslateY();
                layoutReference.setLeft(x);
                layoutReference.setRight(y);
            }

            if(rotate && view != null && view.isEditing() && view.getEditMode() == 2)
                view.resetEditorBounds();
        }
        mar.setCoordinateState((byte)2);

    }

    /**
     * Derives the alignment flags of a node from its type and index.
     */
    public static int getAlignFlags(LayoutNode node)
    {
        // A page (index 8) of type 2 or 3 gives 4, plus 2 when its first child's type is non-zero,
        // and any other page type gives 0. Other nodes give 4 for type 0, 6 for type 1, 0 for
        // types 2 and 3, and their type itself for any other type.
        int res = 0;
        int childAligned = node.getType();
        if(node.getIndex() == 8) 
        {
            if(childAligned == 0 || childAligned == 1)
                res = 0;
            else
            if(childAligned == 2 || childAligned == 3)
                res = 4;
            else
                res = 0;
            if((res & 4) != 0)
            {
                LayoutNode first = node.getFirst();
                if(first != null)
                    res |= first.getType() == 0 ? 0 : 2;
            }
        } else
        if(childAligned == 2 || childAligned == 3)
            res = 0;
        else
        if(childAligned == 0 || childAligned == 1)
            res = 4 | (childAligned == 0 ? 0 : 2);
        else
            res = childAligned;
        return res;
    }

    /**
     * Intersects the given rectangle with dst.
     *
     * @return the intersection, or null when it is empty
     */
    private static LinkedBounds intersectBounds(float x, float y, float width, float height, Bounds dst)
    {
        // E.g. the band 0,0,100,20 and dst 80,10,50,50 give 80,10,20,10. The result is null when
        // LayoutUtils.compareLengthsTwips with mode 5 holds for left against right or for top
        // against bottom.
        float left = x > dst.x ? x : dst.x;
        float right = x + width < dst.x + dst.width ? x + width : dst.x + dst.width;
        float top = y > dst.y ? y : dst.y;
        float bottom = y + height < dst.y + dst.height ? y + height : dst.y + dst.height;
        if(LayoutUtils.compareLengthsTwips(left, right, 5) || LayoutUtils.compareLengthsTwips(top, bottom, 5))
            return null;
        // All the constructor values are overwritten by the intersection below.
        LinkedBounds result = new LinkedBounds(dst.x, dst.y, dst.width, dst.height);
        result.x = left;
        result.y = top;
        result.width = right - left;
        result.height = bottom - top;
        return result;
    }

    public static LinkedBounds findNearestBounds(float x, float y, float width, float height, List vector, long endIdx, DocumentModel docMan)
    {
        // Builds a chain of the parts of the band x, y, width, height covered by wrapping items'
        // rectangles widened by their wrap distances. Items anchored after endIdx (when given),
        // items with layout type above 3, and items in state 1 are skipped.
        LinkedBounds first = null;
        int count = vector.size();
        for(int i = 0; i < count; i++)
        {
            ItemNode node = (ItemNode)vector.get(i);
            if(node == null)
                continue;
            LevelMargins mar = node.getMargins();
            if(mar == null)
                continue;
            if(endIdx > -1 && docMan != null)
            {
                long idx = docMan.getPosition(mar.getPositionID());
                if(idx > endIdx)
                    continue;
            }
            byte layoutType = mar.getLayoutType();
            if(layoutType > 3 || mar.getCoordinateState() == 1)
                continue;
            Bounds bounds = new Bounds();
            Rectangle2D.Float rect = node.getRect();
            bounds.width = rect.width;
            bounds.height = rect.height;
            bounds.x = rect.x;
            bounds.y = rect.y;

            // widen the bounds by the object's wrap distances
            float levleLeft = mar.getLevelLeft();
            float levelRight = mar.getLevelRight();
            bounds.x -= levleLeft;
            bounds.width += levleLeft + levelRight;
            // Layout types 1 and 2 are widened only on the left and right.
            if(layoutType != 1 && layoutType != 2)
            {
                bounds.y -= mar.getLevelUp();
                bounds.height += mar.getLevelUp() + mar.getLevelDown();
            }
            LinkedBounds interRect = intersectBounds(x, y, width, height, bounds);

            if(interRect != null)
            {
                if(first != null)
                {
                    LinkedBounds curr = first;
                    LinkedBounds prev = null;
                    // A new part is dropped when an existing link intersects it, as
                    // curr.intersects reports; a part that reaches the end of the chain is
                    // appended.
                    while(curr != null && !curr.intersects(interRect))
                    {
                        if(interRect.intersects(curr))
                        {
                            if(prev != null)
                                prev.next = interRect;
                            interRect.next = curr.next;
                            curr = interRect;
                            break;
                        }
                        if(curr.next == null)
                        {
                            curr.next = interRect;
                            break;
                        }
                        prev = curr;
                        curr = curr.next;
                    }
                } else
                {
                    first = interRect;
                }
            }
        }
        return first;
    }

  // sorts the values at i, i + step, ... j in place; partition is declared with the other members
  private static void sortPairs(int[] list, int i, int j, int step)
  {
    // Quicksort: partition puts the pivot in its final place and returns its index, then the two
    // sides are sorted in turn. With step 2, whole pairs move, ordered by their first value.
    if (i < j) {
      int ppos = partition(list, i, j, step);
      sortPairs(list, i, ppos - step, step);
      sortPairs(list, ppos + step, j, step);
    }
  }

  // points[0] and points[1] hold the outline's bounding corners, the outline itself starts at points[2];
  // returns the extent of the outline inside the band, or null when there is none
  private static LinkedBounds clipRectSpan(float x, float y, float width, float height, Point2D.Float[] points, boolean doHeight)
  {
    int length = points.length;

    // The outline needs at least one point after the two bounding corners.
    if (length < 3) {
      return null;
    }
    // Outlines whose bounding corners miss the band return null at once.
    if ((points[0].x > x + width) || (points[0].y > y + height) || (points[1].x < x) || (points[1].y < y))
    {
      return null;
    }

    float xm = x;
    float ym = y;
    float xx = x + width;
    float yx = y + height;

    float outMinX = 2147483647.0F;
    float outMaxX = -2147483648.0F;

    int yp = 0; int yc = 0;
    float px = 0.0F; float py = 0.0F; float cx = 0.0F; float cy = 0.0F;
    // Horizontal band: each outline edge is classified by the zones of its ends, seg = 2 *
    // previous zone + current zone. So 3 and 15 mean both ends on the same outside, 6 both inside,
    // 4 and 5 one end inside and one before, 9 and 12 one inside and one after, and 7 and 11 an
    // edge crossing the whole band.
    if (doHeight == true)
    {
      // zone of a point: 1 before the band, 2 inside it, 5 after it
      if (LayoutUtils.compareLengthsTwips(points[2].y, ym, 2))
        yp = 1;
      else if (LayoutUtils.compareLengthsTwips(points[2].y, yx, 5))
        yp = 5;
      else
        yp = 2;
      int k = 3;
      while (
        k < length)
      {
        if (LayoutUtils.compareLengthsTwips(points[k].y, ym, 2))
          yc = 1;
        else if (LayoutUtils.compareLengthsTwips(points[k].y, yx, 5))
          yc = 5;
        else {
          yc = 2;
        }
        int seg = yp + yp + yc;
        if ((seg == 3) || (seg == 15)) {
          yp = yc;
          k++;
        } else
        {
          // When both ends are inside, the edge's x range widens the span.
          if (seg == 6) {
            px = points[(k - 1)].x;
            cx = points[k].x;
            if (px > cx) {
              cx = px;
              px = points[k].x;
            }
            if (px < outMinX)
              outMinX = px;
            if (cx > outMaxX) {
              outMaxX = cx;
            }
          }
          else {
            px = points[(k - 1)].x;
            py = points[(k - 1)].y;
            cx = points[k].x;
            cy = points[k].y;

            // Crossing edges are cut at both boundaries, and both cut points widen the span.
            if ((seg == 7) || (seg == 11)) {
              float t = yx;
              if (px == cx) {
                t = px;
              } else {
                t = (cx - px) * (ym - py) / (cy - py) + px;
                px = (cx - px) * (yx - py) / (cy - py) + px;
                if (t > px) {
                  float temp = t;
                  t = px;
                  px = temp;
                }
              }
              if (t < outMinX)
                outMinX = t;
              if (px > outMaxX)
                outMaxX = px;
            }
            else {
              // Edges with one end inside are cut at the boundary they cross, ym for 4 and 5 and
              // yx otherwise. E.g. with band 0..10, an edge from (0, -10) to (20, 5) is cut at y
              // 0, x 20 * 10 / 15 = 13.33.
              float t = yx;
              if ((seg == 4) || (seg == 5))
                t = ym;
              if (px == cx)
                cx = px;
              else {
                cx = (cx - px) * (t - py) / (cy - py) + px;
              }
              if (cx < outMinX)
                outMinX = cx;
              if (cx > outMaxX) {
                outMaxX = cx;
              }
            }
          }
          yp = yc;

          // the band is already covered across its whole width
          if ((outMinX <= xm) && (outMaxX >= xx)) {
            break;
          }
          k++;
        }
      }
      // The result spans from the smallest to the largest x found, across the whole band height,
      // or is null when that width is not positive.
      float minX = outMaxX - outMinX;
      if (minX > 0.0F)
        return new LinkedBounds(outMinX, y, minX, height);
    } else {
      // Column band: the same classification on x yields a span of y values across the band's
      // width; here only the first point's x is truncated to int.
      if ((int)points[2].x < xm)
        yp = 1;
      else if ((int)points[2].x > xx)
        yp = 5;
      else
        yp = 2;
      int k = 3;
      while (
        k < length)
      {
        if (points[k].x < xm)
          yc = 1;
        else if (points[k].x > xx)
          yc = 5;
        else {
          yc = 2;
        }
        int seg = yp + yp + yc;
        if ((seg == 3) || (seg == 15)) {
          yp = yc;
          k++;
        } else {
          if (seg == 6) {
            px = points[(k - 1)].y;
            cx = points[k].y;
            if (px > cx) {
              cx = px;
              px = points[k].y;
            }
            if (px < outMinX)
              outMinX = px;
            if (cx > outMaxX) {
              outMaxX = cx;
            }
          }
          else {
            px = points[(k - 1)].x;
            py = points[(k - 1)].y;
            cx = points[k].x;
            cy = points[k].y;

            if ((seg == 7) || (seg == 11)) {
              float t = yx;
              if (py == cy) {
                t = py;
              } else {
                t = (cy - py) * (xm - px) / (cx - px) + py;
                py = (cy - py) * (xx - px) / (cx - px) + py;
                if (t > py) {
                  float temp = t;
                  t = py;
                  py = temp;
                }
              }
              if (t < outMinX)
                outMinX = t;
              if (py > outMaxX)
                outMaxX = py;
            }
            else {
              float t = xx;
              if ((seg == 4) || (seg == 5))
                t = xm;
              if (py == cy)
                cx = py;
              else {
                cx = (cy - py) * (t - px) / (cx - px) + py;
              }
              if (cx < outMinX)
                outMinX = cx;
              if (cx > outMaxX) {
                outMaxX = cx;
              }
            }
          }
          yp = yc;

          // the band is already covered across its whole height
          if ((outMinX <= ym) && (outMaxX >= yx)) {
            break;
          }
          k++;
        }
      }
      float minX = outMaxX - outMinX;
      if (minX > 0.0F) {
        return new LinkedBounds(x, outMinX, width, minX);
      }
    }return null;
  }

  // like clipRectSpan, but returns every separate piece of the outline inside the band as a chain of bounds
  private static LinkedBounds clipRectSpans(float x, float y, float width, float height, Point2D.Float[] points, boolean doHeight)
  {
    int length = points.length;
    if (length < 3) {
      return null;
    }
    if ((points[0].x > x + width) || (points[0].y > y + height) || (points[1].x < x) || (points[1].y < y))
    {
      return null;
    }

    // xlist collects [min, max] spans of outline runs inside the band. ylist collects pairs of cut
    // points on the far boundary where the outline leaves and re-enters it. All arithmetic uses
    // truncated ints.
    int[] xlist = (int[])null; int xlistpos = 0;
    int[] ylist = (int[])null; int ylistpos = 0;
    int limitX1 = 2147483647; int limitX2 = -2147483648;
    int limitY1 = 2147483647; int limitY2 = -2147483648;
    // sawY2 marks an exit through the far boundary that still waits for its re-entry; saveY2 keeps
    // a re-entry seen before any exit, so it can be paired at the end.
    boolean sawY2 = false;
    boolean pairReady = false;
    int saveY2 = 0;
    int px = 0; int py = 0; int cx = 0; int cy = 0; int yp = 0; int yc = 0;
    int seg = 0;
    int ym;
    int yx;
    if (doHeight == true) {
      ym = (int)y;
      yx = (int)(y + height);
      if ((int)points[2].y < ym)
        yp = 1;
      else if ((int)points[2].y > yx)
        yp = 5;
      else
        yp = 2;
      int k = 3;
      while (
        k < length)
      {
        if ((int)points[k].y < ym)
          yc = 1;
        else if ((int)points[k].y > yx)
          yc = 5;
        else {
          yc = 2;
        }
        seg = yp + yp + yc;
        if ((seg == 3) || (seg == 15)) {
          yp = yc;
          k++;
        } else {
          px = (int)points[(k - 1)].x;
          py = (int)points[(k - 1)].y;
          cx = (int)points[k].x;
          cy = (int)points[k].y;

          // Seg 4 enters from before: the edge is clipped at ym.
          if (seg == 4) {
            if (px > cx) {
              int temp = (cx - px) * (ym - py) / (cy - py) + px;
              px = cx;
              cx = temp;
            }
            else if (px < cx) {
              px = (cx - px) * (ym - py) / (cy - py) + px;
            }
          }
          else if (seg == 9) {
            if (px > cx) {
              limitX1 = (cx - px) * (yx - py) / (cy - py) + px;
              cx = px;
              px = limitX1;
            }
            else if (px < cx) {
              limitX1 = (cx - px) * (yx - py) / (cy - py) + px;
              cx = limitX1;
            } else {
              limitX1 = px;
            }sawY2 = true;
          }
          else if (seg == 7) {
            if (px > cx) {
              int temp = (cx - px) * (ym - py) / (cy - py) + px;
              px = (cx - px) * (yx - py) / (cy - py) + px;
              cx = temp;
              limitX1 = px;
            }
            else if (px < cx) {
              int temp = (cx - px) * (ym - py) / (cy - py) + px;
              cx = (cx - px) * (yx - py) / (cy - py) + px;
              px = temp;
              limitX1 = cx;
            } else {
              limitX1 = px;
            }sawY2 = true;
          }
          else if (seg == 12) {
            if (px > cx) {
              limitX2 = (cx - px) * (yx - py) / (cy - py) + px;
              px = cx;
              cx = limitX2;
            }
            else if (px < cx) {
              limitX2 = (cx - px) * (yx - py) / (cy - py) + px;
              px = limitX2;
            } else {
              limitX2 = px;
            }if (sawY2 == true) {
              sawY2 = false;
              pairReady = true;
            }
            else {
              saveY2 = limitX2;
            }
          }
          else if (seg == 5) {
            if (px > cx) {
              int temp = (cx - px) * (ym - py) / (cy - py) + px;
              cx = px;
              px = temp;
            }
            else if (px < cx) {
              cx = (cx - px) * (ym - py) / (cy - py) + px;
            }
          }
          else if (seg == 11) {
            if (px > cx) {
              int temp = (cx - px) * (ym - py) / (cy - py) + px;
              cx = (cx - px) * (yx - py) / (cy - py) + px;
              px = temp;
              limitX2 = cx;
            }
            else if (px < cx) {
              int temp = (cx - px) * (ym - py) / (cy - py) + px;
              px = (cx - px) * (yx - py) / (cy - py) + px;
              cx = temp;
              limitX2 = px;
            } else {
              limitX2 = px;
            }if (sawY2 == true) {
              sawY2 = false;
              pairReady = true;
            }
            else {
              saveY2 = limitX2;
            }
          }
          else if ((seg == 6) && 
            (px > cx)) {
            int temp = px;
            px = cx;
            cx = temp;
          }

          yp = yc;

          // limitY1 and limitY2 widen with every clipped edge; an exit (9, 7, 5, 11) flushes them
          // to xlist as one span.
          if (px < limitY1)
            limitY1 = px;
          if (cx > limitY2) {
            limitY2 = cx;
          }
          if ((seg == 9) || (seg == 7) || (seg == 5) || (seg == 11))
          {
            // The arrays grow by 16 when fewer than two free slots remain.
            if (xlist == null)
              xlist = new int[16];
            else if (xlistpos >= xlist.length - 1) {
              int[] temp = new int[xlist.length + 16];
              System.arraycopy(xlist, 0, temp, 0, xlist.length);
              xlist = temp;
            }
            xlist[(xlistpos++)] = limitY1;
            xlist[(xlistpos++)] = limitY2;
            limitY1 = 2147483647; limitY2 = -2147483648;
          }
          if (pairReady == true) {
            if (limitX2 < limitX1) {
              int temp = limitX2;
              limitX2 = limitX1;
              limitX1 = temp;
            }

            if (ylist == null)
              ylist = new int[16];
            else if (ylistpos >= ylist.length - 1) {
              int[] temp = new int[ylist.length + 16];
              System.arraycopy(ylist, 0, temp, 0, ylist.length);
              ylist = temp;
            }
            ylist[(ylistpos++)] = limitX1;
            ylist[(ylistpos++)] = limitX2;
            pairReady = false;
            limitX1 = 2147483647; limitX2 = -2147483648;
          }
          k++;
        }
      }
    }
    else
    {
      ym = (int)x;
      yx = (int)(x + width);

      if ((int)points[2].x < ym)
        yp = 1;
      else if ((int)points[2].x > yx)
        yp = 5;
      else
        yp = 2;
      int k = 3;
      while (
        k < length)
      {
        if ((int)points[k].x < ym)
          yc = 1;
        else if ((int)points[k].x > yx)
          yc = 5;
        else {
          yc = 2;
        }
        seg = yp + yp + yc;
        if ((seg == 3) || (seg == 15)) {
          yp = yc;
          k++;
        } else {
          px = (int)points[(k - 1)].x;
          py = (int)points[(k - 1)].y;
          cx = (int)points[k].x;
          cy = (int)points[k].y;

          if (seg == 4) {
            if (py > cy) {
              int temp = (cy - py) * (ym - px) / (cx - px) + py;
              py = cy;
              cy = temp;
            }
            else if (py < cy) {
              py = (cy - py) * (ym - px) / (cx - px) + py;
            }
          }
          else if (seg == 9) {
            if (py > cy) {
              limitX1 = (cy - py) * (yx - px) / (cx - px) + py;
              cy = py;
              py = limitX1;
            }
            else if (py < cy) {
              limitX1 = (cy - py) * (yx - px) / (cx - px) + py;
              cy = limitX1;
            } else {
              limitX1 = py;
            }sawY2 = true;
          }
          else if (seg == 7) {
            if (py > cy) {
              int temp = (cy - py) * (ym - px) / (cx - px) + py;
              py = (cy - py) * (yx - px) / (cx - px) + py;
              cy = temp;
              limitX1 = py;
            }
            else if (py < cy) {
              int temp = (cy - py) * (ym - px) / (cx - px) + py;
              cy = (cy - py) * (yx - px) / (cx - px) + py;
              py = temp;
              limitX1 = cy;
            } else {
              limitX1 = py;
            }sawY2 = true;
          }
          else if (seg == 12) {
            if (py > cy) {
              limitX2 = (cy - py) * (yx - px) / (cx - px) + py;
              py = cy;
              cy = limitX2;
            }
            else if (py < cy) {
              limitX2 = (cy - py) * (yx - px) / (cx - px) + py;
              py = limitX2;
            } else {
              limitX2 = py;
            }if (sawY2 == true) {
              sawY2 = false;
              pairReady = true;
            }
            else {
              saveY2 = limitX2;
            }
          }
          else if (seg == 5) {
            if (py > cy) {
              int temp = (cy - py) * (ym - px) / (cx - px) + py;
              cy = py;
              py = temp;
            }
            else if (py < cy) {
              cy = (cy - py) * (ym - px) / (cx - px) + py;
            }
          }
          else if (seg == 11) {
            if (py > cy) {
              int temp = (cy - py) * (ym - px) / (cx - px) + py;
              cy = (cy - py) * (yx - px) / (cx - px) + py;
              py = temp;
              limitX2 = cy;
            }
            else if (py < cy) {
              int temp = (cy - py) * (ym - px) / (cx - px) + py;
              py = (cy - py) * (yx - px) / (cx - px) + py;
              cy = temp;
              limitX2 = py;
            } else {
              limitX2 = py;
            }if (sawY2 == true) {
              sawY2 = false;
              pairReady = true;
            }
            else {
              saveY2 = limitX2;
            }
          }
          else if ((seg == 6) && 
            (py > cy)) {
            int temp = py;
            py = cy;
            cy = temp;
          }

          yp = yc;

          if (py < limitY1)
            limitY1 = py;
          if (cy > limitY2) {
            limitY2 = cy;
          }
          if ((seg == 9) || (seg == 7) || (seg == 5) || (seg == 11))
          {
            if (xlist == null)
              xlist = new int[16];
            else if (xlistpos >= xlist.length - 1) {
              int[] temp = new int[xlist.length + 16];
              System.arraycopy(xlist, 0, temp, 0, xlist.length);
              xlist = temp;
            }
            xlist[(xlistpos++)] = limitY1;
            xlist[(xlistpos++)] = limitY2;
            limitY1 = 2147483647; limitY2 = -2147483648;
          }
          if (pairReady == true) {
            if (limitX2 < limitX1) {
              int temp = limitX2;
              limitX2 = limitX1;
              limitX1 = temp;
            }

            if (ylist == null)
              ylist = new int[16];
            else if (ylistpos >= ylist.length - 1) {
              int[] temp = new int[ylist.length + 16];
              System.arraycopy(ylist, 0, temp, 0, ylist.length);
              ylist = temp;
            }
            ylist[(ylistpos++)] = limitX1;
            ylist[(ylistpos++)] = limitX2;
            pairReady = false;
            limitX1 = 2147483647; limitX2 = -2147483648;
          }
          k++;
        }
      }
    }
    // close the span still open after the last segment
    if ((seg == 4) || (seg == 12) || (seg == 6))
    {
      if (xlist == null)
        xlist = new int[2];
      else if (xlistpos >= xlist.length - 1) {
        int[] temp = new int[xlist.length + 2];
        System.arraycopy(xlist, 0, temp, 0, xlist.length);
        xlist = temp;
      }
      xlist[(xlistpos++)] = limitY1;
      xlist[(xlistpos++)] = limitY2;
    }
    // An exit still unpaired at the end pairs with the re-entry saved in saveY2.
    if (sawY2 == true) {
      int temp = 0;
      if (limitX1 > saveY2) {
        temp = limitX1;
        limitX1 = saveY2;
      } else {
        temp = saveY2;
      }

      if (ylist == null)
        ylist = new int[2];
      else if (ylistpos >= ylist.length - 1) {
        int[] temp2 = new int[ylist.length + 2];
        System.arraycopy(ylist, 0, temp2, 0, ylist.length);
        ylist = temp2;
      }
      ylist[(ylistpos++)] = limitX1;
      ylist[(ylistpos++)] = temp;
    }

    if (ylist != null) {
      // ylist is sorted value by value, so consecutive values form the pairs that are checked
      // next.
      sortPairs(ylist, 0, ylistpos - 1, 1);

      // drop empty pairs
      int k = 0;
      while (k < ylistpos - 1)
        if (ylist[k] == ylist[(k + 1)])
        {
          if (ylistpos > k + 2) {
            System.arraycopy(ylist, k + 2, ylist, k, ylistpos - k - 2);
          }
          ylistpos -= 2;
        } else {
          k += 2;
        }
    }
    // Far-boundary pairs join xlist, which is sorted by span start and then merged; e.g. spans
    // 10..30, 25..40 and 50..60 become 10..40 and 50..60.
    if (xlist != null) {
      if (ylistpos > 0) {
        if (xlistpos + ylistpos <= xlist.length) {
          System.arraycopy(ylist, 0, xlist, xlistpos, ylistpos);
          xlistpos += ylistpos;
        } else {
          int[] temp = new int[xlistpos + ylistpos];
          System.arraycopy(xlist, 0, temp, 0, xlistpos);
          System.arraycopy(ylist, 0, temp, xlistpos, ylistpos);
          xlist = temp;
          xlistpos += ylistpos;
        }
      }
      sortPairs(xlist, 0, xlistpos - 2, 2);

      // merge overlapping spans
      int k = 2;
      while (k < xlistpos - 1)
        if (xlist[k] <= xlist[(k - 1)])
        {
          if (xlist[(k + 1)] > xlist[(k - 1)]) {
            xlist[(k - 1)] = xlist[(k + 1)];
          }
          if (xlistpos > k + 2) {
            System.arraycopy(xlist, k + 2, xlist, k, xlistpos - k - 2);
          }
          xlistpos -= 2;
        } else {
          k += 2;
        }
    }
    // The chain has one LinkedBounds per merged span: x spans across the full height for a
    // horizontal band, and y spans across the full width otherwise.
    if (xlistpos > 0) {
      LinkedBounds story = new LinkedBounds();
      LinkedBounds sl = story;

      int k = 0;
      if (doHeight == true) {
        while (k < xlistpos)
        {
          sl.x = xlist[k];
          sl.y = y;
          sl.width = (xlist[(k + 1)] - xlist[k]);
          sl.height = height;
          k += 2;
          if (k >= xlistpos) break;
          sl.next = new LinkedBounds();
          sl = sl.next;
        }
      }
      while (k < xlistpos)
      {
        sl.x = x;
        sl.y = xlist[k];
        sl.width = width;
        sl.height = (xlist[(k + 1)] - xlist[k]);
        k += 2;
        if (k >= xlistpos) break;
        sl.next = new LinkedBounds();
        sl = sl.next;
      }

      return story;
    }
    return null;
  }

	/**
	 * Partitions a[offset..len] around the first value (or pair) and returns the pivot's final
	 * index; e.g. [5, 3, 8, 1] becomes [1, 3, 5, 8] and 2 is returned.
	 */
	private static int partition(int a[], int offset, int len, int step) {
		if (step == 1) {
			// n为一,即一个单值
			int it = a[offset];
			while (offset < len) {
				while (offset < len && a[len] >= it) {
					len--;
				}
				a[offset] = a[len];
				while (offset < len && a[offset] <= it) {
					offset++;
				}
				a[len] = a[offset];
			}
			a[offset] = it;
		} else if (step == 2) {
			// n为2,即一个点
			int x = a[offset];
			int y = a[offset + 1];
			while (offset < len) {
				while (offset < len && a[len] >= x) {
					len -= 2;
				}
				a[offset] = a[len];
				a[offset + 1] = a[len + 1];
				while (offset < len && a[offset] <= x) {
					offset += 2;
				}
				a[len] = a[offset];
				a[len + 1] = a[offset + 1];
			}
			a[offset] = x;
			a[offset + 1] = y;
		}
		return offset;
	}

	/**
	 * 测试布局项是否在帧内(conta是否足够大能放下布局项box) 1,不在帧内,避让该帧 0,在帧内,不避让该帧
	 */
	private static int isOutsideFrame(LayoutNode cur, long start, long end,
			AffineTransform sysLocal2draw, long textOfs, ItemNode item,
			LevelMargins cc, int reformWay) {
		// 对浮动对象是否在切割区域视为在换行处理,而不管浮动对象的在切割区域外位置
		if (textOfs >= 0 && (textOfs < start || textOfs >= end
				|| reformWay > 3)) {
			return 0;
		}

		// 布局包围盒;
		Rectangle2D.Float r1 = item.getRect();
		// 布局项包围盒;
		float x1 = r1.x;
		// The item's rectangle is widened by its four wrap distances and tested against cur's
		// extent, placed at the transform's offset less cur's origin and clamped at 0. E.g. a cur
		// extent of 500 by 700 at 0,0 with a widened box from x 480 to 520 gives 1.
		float y1 = r1.y;
		float w1 = r1.width;
		float h1 = r1.height;

		// 包围盒加上留边;
		float bx_x = x1 - cc.getLevelLeft();
		float bx_w = w1 + (cc.getLevelLeft() + cc.getLevelRight());
		float bx_y = y1 - cc.getLevelUp();
		float bx_h = h1 + (cc.getLevelUp() + cc.getLevelDown());

		// 取容器转换,由设备坐标到系统坐标
		float cx = -cur.getOriginX();
		float cy = -cur.getOriginY();
		float cw = cur.getExtent((byte) 0);
		float ch = cur.getExtent((byte) 1);

		// Without a transform, one is built from cur to its start node.
		if (sysLocal2draw == null) {
			LayoutNode cont1 = getStartNode(cur, false);
			sysLocal2draw = getAccumulatedTransform(cur, cont1, false);

		}
		float tempX = cx + (float) sysLocal2draw.getTranslateX();
		if (tempX < 0) {
			tempX = 0;
		}
		float tempY = cy + (float) sysLocal2draw.getTranslateY();
		if (tempY < 0) {
			tempY = 0;
		}

		boolean b = tempX <= bx_x
				&& (bx_x + bx_w <= tempX + cw)
				&& (tempY <= bx_y) && (bx_y + bx_h <= tempY + ch);

		return b ? 0 : 1;
	}

	/**
	 * 移除空项以及文本偏移在[start, end)内的布局项；
	 */
    @SuppressWarnings("unchecked")
    static void removeInRange(DocumentModel doc, long start, long end,
            List filterItems) {
        for (Iterator it = filterItems.iterator(); it.hasNext();) {
            ItemNode item = (ItemNode) it.next();
            if (item == null) {
                it.remove();
            } else {
                long iotTemp = item.getStartOffset(doc);
                // The range is half open, so an item anchored exactly at end stays.
                if (iotTemp >= start && iotTemp < end) {
                    it.remove();
                }
            }
        }

    }

	/**
	 * 取得和绝对位置对齐时在设备坐标上的新位置;
	 * 
	 * @param se
	 *            编辑器;
	 * @param node
	 *            布局项;
	 * @param cc
	 *            该布局项当前角色的有关属性;
	 * @param to
	 *            待取位置的文档偏移字符头;
	 * @return 新位置；
	 */
    public final static Point2D getAlignedPosition(TextEditor se,
            LayoutNode node, LevelMargins cc, long to) {
        // h, a quarter of LOGIC_UNIT, is taken off the line origin on the axis that has no
        // alignment target.
        float h = 0.25f * DlgUtility.LOGIC_UNIT;

        Point2D.Float ret = new Point2D.Float();

        LayoutNode lineBx = null, topBx = null;

        float np = 0, nq = 0;
        LayoutNode n = null, q = null;

        LayoutNode cur = se.getEditorUI().getLayoutTarget().getRootNode().getOwner();
        // The starting line comes from the editor root's owner when node is that owner's parent
        // and a Container2; otherwise it comes from node's child at to.
        if (node != null && cur == node.getParent() && cur instanceof Container2) {
            lineBx = ((Container2) cur).getLineByOffset(to, false);
        } else if (node instanceof Container2 || node instanceof GroupNode) {
            lineBx = node.findChildByOffset(to);
        }

        // lineBx 是文本行或单元格,topBx是它的最顶的祖先(不包括根);
        topBx = node;
        // Descends through lists and tables until a text line of type 3, or a node with no parent,
        // is reached; expandable containers are descended with getLineByOffset.
        while (lineBx != null && lineBx.getType() != 3
                && lineBx.getParent() != null) {
            // lineBx还没有到文本行,表示它是列表或表格；
            if (lineBx instanceof Container2
                    && (!(lineBx instanceof GroupNode) || ((GroupNode) lineBx)
                            .isExpandable())) {
                topBx = lineBx;
                lineBx = ((Container2) lineBx).getLineByOffset(to, false);
            } else {
                topBx = lineBx;
                lineBx = lineBx.getChildByOffset(to, false);
            }
        }
        if (lineBx == null) {
            return ret;
        }

        // Without bit 4 the horizontal reference is resolved first; with bit 4, the vertical one
        // is.
        int flag = getAlignFlags(topBx);
        if ((flag & 4) == 0) {
            int xRel_t = cc.getHorAlignNewType() > 0 ? cc.getHorAlignNewType()
                    : cc.getHorAlignType();
            int yRel_t = cc.getNewHorAlignTo() > 0 ? (int) cc.getNewHorAlignTo()
                    : (int) cc.getHorAlignTo();
            int xRel = resolveAlignType(flag, 0, xRel_t >= 0, yRel_t,
                    cc.getLayoutType(), to, topBx, null);
            // Target index 0 gives both coordinates from the target's origin plus its ancestors up
            // to lineBx.
            if (xRel == 0) {
                n = resolveAlignTarget(topBx, lineBx, 0, 0, flag, 0, to, null,
                        cc, null);
                nq = n.getOrigin((byte) 1);
                np = n.getOrigin((byte) 0);
                q = n.getParent();
                while (q != null) {
                    nq += q.getY();
                    np += q.getX();
                    if (q == lineBx) {
                        break;
                    }
                    q = q.getParent();
                }
            } else {
            	int yRel_t1 = cc.getVerAlignNewType() > 0 ? cc.getVerAlignNewType()
            				: cc.getVerAlignType();
            	int yRel_t2 = cc.getNewVerAlignTo() > 0 ? (int) cc.getNewVerAlignTo()
            			: (int) cc.getVerAlignTo();
            	
                int yRel = resolveAlignType(flag, 1, yRel_t1 >= 0, yRel_t2,
                					cc.getLayoutType(), to, topBx, null);
                // Vertical targets 1 or 0 give y from the target; otherwise the line's own y is
                // used.
                if (yRel == 1 || yRel == 0) {
                    n = resolveAlignTarget(topBx, null, 0, 0, flag, 1, to, null,
                            cc, null);
                    nq = n.getOrigin((byte) 1);
                    q = n.getParent();
                    while (q != null) {
                        nq += q.getY();
                        if (q == lineBx) {
                            break;
                        }
                        q = q.getParent();
                    }
                } else {
                    nq = lineBx.getOrigin((byte) 1);
                    // 特别处理: 浮动相对于页边距的对齐;
                    ISolidObject[] objs = se.getShapeMediator().getSelectedObjects();
                    if (objs != null && objs.length == 1) {
                        byte layoutType = objs[0].getLayoutType();
                        byte vat = objs[0].getVerAlignTo();
                        if (layoutType == 3
                                && vat == 2) {
                            nq += lineBx.getParent().getOriginX();
                        }
                    }
                }
                np = lineBx.getOrigin((byte) 0) - h;
            }
        } // 自身环绕处理;

        else {
            int yRel_t1 = cc.getVerAlignNewType() > 0 ? cc.getVerAlignNewType()
                    : cc.getVerAlignType();
            int yRel_t2 = cc.getNewVerAlignTo() > 0 ? (int) cc.getNewVerAlignTo()
                    : (int) cc.getVerAlignTo();
            int yRel = resolveAlignType(flag, 1, yRel_t1 >= 0, yRel_t2,
                    cc.getLayoutType(), 0L, null, null);
            if (yRel == 0) {
                n = resolveAlignTarget(topBx, lineBx, 0, 0, flag, 1, to, null,
                        cc, null);
                np = n.getOrigin((byte) 0);
                nq = n.getOrigin((byte) 1);
                q = n.getParent();
                while (q != null) {
                    nq += q.getY();
                    np += q.getX();
                    if (q == lineBx) {
                        break;
                    }
                    q = q.getParent();
                }
            } else {
                int xRel_t = cc.getHorAlignNewType() > 0 ? cc.getHorAlignNewType()
                        : cc.getHorAlignType();
                int yRel_t = cc.getNewHorAlignTo() > 0 ? (int) cc.getNewHorAlignTo()
                        : (int) cc.getHorAlignTo();
                int xRel = resolveAlignType(flag, 0, xRel_t >= 0, yRel_t,
                        cc.getLayoutType(), 0L, null, null);
                if (xRel == 1 || xRel == 0) {
                    n = resolveAlignTarget(topBx, lineBx, 0, 0, flag, 0, to,
                            null, cc, null);
                    np = n.getOrigin((byte) 0);
                    q = n.getParent();
                    while (q != null) {
                        np += q.getX();
                        if (q == lineBx) {
                            break;
                        }
                        q = q.getParent();
                    }
                } else {
                    np = lineBx.getOrigin((byte) 0);
                    HeadFooter hf = (HeadFooter) lineBx.getParent();
                    if (lineBx.getPlacement() == 1) {
                        np += lineBx.getExtent((byte) 0);
                    } else if (hf != null && lineBx.getPlacement() == 0
                            && hf.getPlacement() == 2) {
                        np += hf.getExtent((byte) 0);
                    }
                }
                nq = lineBx.getOrigin((byte) 1) - h;
            }
        }

        if (topBx != node) {
            topBx = node;
        }
        if (lineBx == null)
            return ret;

        for (n = lineBx.getParent(); n != null; n = n.getParent()) {

            if (n == topBx || n.getType() == topBx.getType()) {
                break;
            }
            nq += n.getY();
            np += n.getX();
        }

        ret.setLocation(np, nq);
        return ret;
    }

	/**
	 * @param item
	 *            布局项;
	 * @param start
	 *            文本起始偏移;
	 * @param end
	 *            文本结束偏移;
	 * @param x1
	 *            新包围盒的X坐标;
	 * @param y1
	 *            新包围盒的Y坐标;
	 * @param w1
	 *            新包围盒的宽度;
	 * @param h1
	 *            新包围盒的高度;
	 * @param isMerge
	 *            高度为默认值时是否仍向上扩展;
	 * @param verAlign
	 *            为true时直接返回新包围盒;
	 * @return 新包围盒;
	 */
    public static Rectangle2D.Float computeBounds(ItemNode item, long start,
            long end, float x1, float y1, float w1, float h1,
            boolean isMerge, boolean verAlign) {
        Rectangle2D.Float ret = new Rectangle2D.Float();

        ret.x = x1;
        ret.y = y1;
        ret.width = w1;
        ret.height = h1;

        if (verAlign) {
            return ret;
        }

        // 布局项留边;
        LevelMargins cc = item.getMargins();
        if (cc.getCoordinateState() == 0) {
            // 页面的相对X值;
            float destx = cc.getPageX();
            // 页面的相对Y值;
            float desty = cc.getPageY();

            LayoutNode cur = item.getParent();
            LayoutNode content = getStartNode(cur, true);
            while (cur != null && cur != content) {
                destx -= cur.getX();
                desty -= cur.getY();
                cur = cur.getParent();
            }

            byte verAlignTo = cc.getVerAlignTo();
            if (verAlignTo != 0 && verAlignTo != 1) {
                if (ret.y > desty
                        && ContainerUtils.compareValue(h1,
                                DlgUtility.POINT_TO_PIXEL * 25.0F, 2)) {
                    if (isMerge) {
                        ret.height += ret.y - desty;
                    }
                } else {
                    ret.height += ret.y - desty;
                }
            }

        } else {
            Object tr1 = null;
            long index = start;
            if (index < 0) {
                index = 0;
            }
            long selInfo = ContentMsgUtils.getAnchorType(index);

            LayoutNode cont = getStartNode(item, false);
            int flags = (selInfo != 2305843009213693952L && selInfo != 1152921504606846976L)
                    ? getAlignFlags(cont) : 0;
            DocumentModel doc = item.getDocument();
            int n = doc.getEditor().getDocumentType((CellRef) doc);

            Bounds r = new Bounds();
            LayoutNode xrel = resolveAlignTarget(cont, item, start, end, flags, 0,
                    index, item, cc, r);
            LayoutNode yrel = resolveAlignTarget(cont, item, start, end, flags, 1,
                    index, item, cc, r);

            Point2D.Double q = new Point2D.Double();

            AffineTransform itemXZ = getAccumulatedTransform(xrel, cont, false);
            itemXZ.translate(r.x, 0);
            q.x = itemXZ.getTranslateX();

            AffineTransform itemYZ = getAccumulatedTransform(yrel, cont, false);
            itemYZ.translate(0, r.y);
            q.y = itemYZ.getTranslateY();

            Rectangle2D.Float r2 = item.getRect();

            float bx = item.getBaseX(true);
            float by = item.getBaseY(true);

            // 包围盒从基准点累加;
            ret.x = bx;
            ret.y = by;

            byte xRelType = cc.getHorAlignType();
            byte yRelType = cc.getVerAlignType();

            // 包围盒中间点位置;
            q.x = computeAlignedPosition(cont, xrel, flags, 0, xRelType, item,
                    r, bx, (float) q.x);
            q.y = computeAlignedPosition(cont, yrel, flags, 1, yRelType, item,
                    r, by, (float) q.y);

            Point2D ip = item.getRelativeOffset();
            if (ip != null) {
                ret.x += ip.getX();
                ret.y += ip.getY();
            }

            // 包围盒位置是包围中点加上新的居中差;
            if (xRelType >= 0)
            {
                ret.x += (float) q.getX() + bx - r2.x;
            } else if (ip == null) {
                ret.x += (float) q.x;
            } else {
                ret.x += (float) (q.x - ip.getX());
            }

            // 包围盒位置是包围中点加上新的居中差;
            if (item.isLineAnchored()) {
                AffineTransform detM = getAccumulatedTransform(item, cont, false);
                ret.y += (float) (detM.getTranslateY() - ((ip != null) ? ip.getY() : 0)
                        - by);
            } else {
                if (yRelType >= 0)
                {
                    ret.y += (float) q.getY() + by - r2.y;
                } else if (ip == null) {
                    ret.y += (float) q.y;
                } else {
                    ret.y += (float) (q.y - ip.getY());
                }
            }

            byte verAlignTo = cc.getVerAlignTo();
            float offsetx = 0, offsety = 0;

            LayoutNode layout = item.getParent();
            while (layout != null && layout != cont) {
                offsety += layout.getY();
                offsetx += layout.getX();
                layout = layout.getParent();
            }
            if (verAlignTo != 0 && verAlignTo != 1) // 文本浮动
            {
                float orgH = ret.height;

                ret.height = (float) (ret.height + (y1 - ret.y + offsety));

                if (yrel.getLinkedNode() != null && yrel.getType() == 4
                        && yrel.getLinkedNode().getType() == 4
                        && ((TextFrame) yrel.getLinkedNode()).isAutoGrow()) {
                    ret.height = h1 - yrel.getLinkedNode().getHeight()
                            - yrel.getLinkedNode().getY() + ret.y - offsety - by;
                }
            } else
            {
				ret.height = h1;
				layout = item.getLinkedNode();
				if (n != 11 && layout != null
						&& item.getType() == 4) {
					if ((layout.getType() == 4)
							&& ((TextFrame) layout).isAutoGrow()) {
						ret.height = h1 - layout.getHeight()
								- layout.getY();
					}
				}
            }
            ret.x -= offsetx;
            ret.y -= offsety;
        }// 流程结束，返回包围盒;

        return ret;
    }

    public static void updatePosition(LayoutNode lineBx, ItemNode item) {
        // 取得累计偏移量(在设备上)并设置新包围盒;
        Rectangle2D.Float r1 = item.getRect();
        float x = r1.x;
        float y = r1.y;
        LayoutNode m = item.getParent();
        while (m != null) {
            if (m == lineBx) {
                break;
            }
            x -= m.getX();
            y -= m.getY();
            m = m.getParent();
        }
        if ((int) item.getX() != (int) x || (int) item.getY() != (int) y) {
            item.setLocation(x, y);
        }
    }

    protected static List filterSiblings(List lst, Anchor bx) {
        List nlst = lst;

        for (int i = 0, n = lst.size(); i < n; i++) { // 以上层节点为界,进行分组;
            ItemNode rx = (ItemNode) lst.get(i);
            LayoutNode rx_cc = rx.getParent();

            if (rx_cc == null) {
                continue;
            }

            if (rx_cc == bx || rx_cc.getType() == bx.getType()) {
                if (nlst != lst) {
                    nlst.add(rx);
                }
            } else if ((rx instanceof TextFrame || rx instanceof FrameLayoutBox)
                    && (rx_cc == bx.getPrevLink() || rx_cc == bx
                            .getNextLink())) {
                if (nlst != lst) {
                    nlst.add(rx);
                }
            } else if (nlst == lst) {
                if (i > 0) {
                    nlst = new LinkedList(lst.subList(0, i));
                } else {
                    nlst = new LinkedList();
                }
            }
        }
        return nlst;
    }

	/**
	 * 修改图形包围盒,线条超出一半的缩小包围盒;
	 */
    public static LinkedBounds shiftList(LinkedBounds start, ShapeStyle shape) {
        LinkedBounds p = null;

        // 上一线条矩形空白处处理;
        start.y -= (shape.lineWidth - shape.miterLimit);
        start.height += (shape.lineWidth - shape.miterLimit);

        LinkedBounds tmp = start.next;

        // 倒序排列;
        while (start != null) {
            start.next = p;
            p = start;
            start = tmp;
            if (tmp != null) {
                tmp = tmp.next;
            }
        }

        // 下线条矩形底部矩形空白处处理;
        p.height -= (shape.lineWidth - shape.miterLimit);

        return p;
    }

    public static long minYOf(DocumentModel doc, List filterItems) {
        long mnY = 0;
        for (Iterator it = filterItems.iterator(); it.hasNext();) {
            ItemNode item = (ItemNode) it.next();
            mnY = (mnY <= 0) ? item.getStartOffset(doc) : Math
                    .min(mnY, item.getStartOffset(doc));
        }
        return (mnY >= 0) ? mnY : 0;
    }

    public static void reset() {
        minTime = Long.MAX_VALUE;
        cacheStamp = 0;
    }

    public static long getMinTime() {
        return minTime;
    }

    public static long getMaxTime() {
        return cacheStamp;
    }

    private static void updateTimeRange(DocumentModel doc, LayoutNode lx, long dm) {
        if (lx != null) {
            Container2 lxc = lx.getContainer();
            if (lxc != null && lxc.getType() == 10) {
                minTime = Math.min(minTime, dm);
                cacheStamp = Math.max(cacheStamp, dm);
            }
        }
    }

    /**
     * 
     * 查找布局参考线
     */
    public static synchronized float findGuideOffset(DocumentModel doc,
            LayoutNode lx, long textOfs, float lw, float sw, List filterItems) {
        LayoutNode baseBx = lx.getParent();
        ItemNode crossItem = null;
        ItemNode nextItem = null;

        float h = 0;
        long itot0 = -1;

        if (baseBx.getType() != 5) {
            return 0;
        }

        deferredItems.clear();

        for (int i = 0, n = filterItems.size(); i < n; i++) {
            ItemNode item = (ItemNode) filterItems.get(i);

            if (item == null) {
                continue;
            }

            LevelMargins cc = item.getMargins();
            if (cc == null) {
                continue;
            }

            // 取布局项属性的字符偏移;
            long iot = item.getStartOffset(doc);

            byte reformWay = cc.getLayoutType();

            if (!(reformWay > 3 || reformWay < 0 || item instanceof FrameLayoutBox)) {
                AttrStyleManager  tp = (AttrStyleManager) doc.getEditor();
                // 取布局项的文本属性;
                TextRun para;
                if (item instanceof TextFrame) {
                    para = item.getParagraph();
                } else {
                    para = doc.getParagraphElement(iot);
                }

                // 表格放在普通排版里,只有在处理第一行时才进行处理
                if (!(TableHelper.hasTableAt(doc, iot)
                        && para.getRowIndex(doc) != 0)) {
                    if (tp.getStyle(para.getCachedAttr()) != null) {
                        // 创建边框的段落不能升格为浮动;
                        if (!TextFrameUtil.hasBorder(doc, para)) {
                            reformWay = 5;
                        }
                    }
                }
            }

            if (reformWay < 3) {
                deferredItems.add(item);
            }
        }

        // 向上找实体
        crossItem = null;
        itot0 = -1;
        long itot1 = -1;
        for (int i = 0, n = deferredItems.size(); i < n; i++) {
            ItemNode item = (ItemNode) deferredItems.get(i);
            // 布局项行属性;
            LevelMargins cc = item.getMargins();
            // 取布局项的文本偏移;
            long iot = item.getStartOffset(doc);
            // 全局坐标的跨行或者根据页面浮动的不造成影响
            if (iot >= 0 && cc.getCoordinateState() == 1) {
                continue;
            }
            Rectangle2D.Float r1 = item.getRect();
            float crossH = (r1.y + r1.height)
                    - (baseBx.getY() + lw);
            if (crossH > 0 && crossH < sw) {
                if (crossItem == null) {
                    itot0 = iot;
                    h = crossH;
                    crossItem = item;
                } else {
                    Rectangle2D.Float rm0 = crossItem.getRect();
                    // 取最远处的;
                	if (rm0.y + rm0.height < r1.y + r1.height) {
                    	itot0 = iot;
                        h = crossH;
                        crossItem = item;
                    }
                }
            }
        }

        int n = deferredItems.size();
        for (int i = 0; i < n; i++) {
            ItemNode item = (ItemNode) deferredItems.get(i);
            // 布局项行属性;
            LevelMargins cc = item.getMargins();
            // 取布局项的文本偏移;
            long iot = item.getStartOffset(doc);
            // 全局坐标的跨行或者根据页面浮动的不造成影响
            if (iot >= 0 && cc.getCoordinateState() == 1) {
                continue;
            }

            Rectangle2D.Float r1 = item.getRect();

            float crossH = r1.y - (baseBx.getY() + lw);

            if (crossItem != null) {
                Rectangle2D.Float r0 = crossItem.getRect();

                if (crossH > 1 && crossH < sw && (item != crossItem) && (iot > itot0)
                        && (r0.x > r1.x || iot != textOfs
                                && (r0.y + r0.height + 1f >= r1.y || r0.x
                                        + r0.width < r1.x + r1.width))) {
                    nextItem = item;
                    break;
                }
            }
        }
        deferredItems.clear();
        if (crossItem == null || nextItem == null)
            return 0;

        if ((sw - h) < sw / 5f || crossItem.getY() + crossItem.getHeight() >= nextItem.getY()) {
            h = 0;
        }
        return h;
    }
}
