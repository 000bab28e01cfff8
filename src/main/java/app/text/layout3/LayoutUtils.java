package app.text.layout3;

import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import app.geom.render.Container2;
import app.geom.render.LayoutNode;
import app.attrs.DecodedText;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.edit.check.RangeUtil;
import app.barcode.ShapeEditor;
import app.editor.input.DocumentPane;
import app.editor.input.TextContent;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import game.commonkit.DlgUtility;
import emo.commonkit.font.FontUtils;
import emo.ebeans.UIConstants;

import java.awt.BasicStroke;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Point2D;

public final class LayoutUtils {
    
    private static float indentLarge;
    
    private static float baseSpacing;
    
    private static float dpiScale;
    
    private static float indentSmall;
    
    private static boolean cacheValid;
    
    private static long[] longArrayCache;
    
    private static Stroke dashStroke;
    
    public static final float ONE_POINT = DlgUtility.POINT_TO_PIXEL;
    
    /**
     * A single Arabic tatweel character.
     */
    public static final char[] TATWEEL_CHARS = {'\u0640'};
    
    /**
     * Twelve times POINT_TO_PIXEL.
     */
    public static final float TWELVE_POINTS = 12.0F * DlgUtility.POINT_TO_PIXEL;
    
    private static CellRef[] refPair = new CellRef[2];
    
    private static Rectangle tempRect = new Rectangle();
    
    private LayoutUtils() {}
    
    /**
     * The value comes last. clamp(0, 10, 12) gives 10 and clamp(0, 10, -3) gives 0.
     */
    public static final float clamp(float lo, float hi, float val) {
        if (val < lo) {
            val = lo;
        }
        else if (val > hi) {
            val = hi;
        }
        return val;
    }
    
    // Looks through the field runs inside the given run for one of the marker field types.
    public static boolean hasMarkerRun(final DocumentModel model, final TextRun run, final boolean startOnly) {
        if (!model.hasFields()) {
            return false;
        }
        if (run != null) {
            long off = run.getStart(model);
            final long end = run.getEnd(model);
            TextRun current = null;
            while (off < end) {
                current = model.getRunAt(off);
                if (TextEditUtil.isFieldRun(current, model)) {
                    final int attr = TextEditUtil.getFieldType(off, model);
                    // With startOnly only type 55 counts; otherwise any of the five types does.
                    if ((!startOnly && (attr == 55 || attr == 58 || attr == 57 || attr == 60 || attr == 74)) || (startOnly && attr == 55)) {
                        return true;
                    }
                }
                // Each run is checked once, at its own start; the loop advances only while runs
                // have nonzero length.
                off += current.getLength(model);
            }
        }
        return false;
    }
    
    /**
     * Same as hasMarkerRun with startOnly false.
     */
    public static boolean hasDefaultMarker(final DocumentModel model, final TextRun run) {
        return hasMarkerRun(model, run, false);
    }
    
    /**
     * Like hasMarkerRun, but only type 74 counts.
     */
    public static boolean hasEndMarker(final DocumentModel model, final TextRun run) {
        if (!model.hasFields()) {
            return false;
        }
        if (run != null) {
            long off = run.getStart(model);
            final long end = run.getEnd(model);
            TextRun current = null;
            while (off < end) {
                current = model.getRunAt(off);
                if (TextEditUtil.isFieldRun(current, model) && TextEditUtil.getFieldType(off, model) == 74) {
                    return true;
                }
                off += current.getLength(model);
            }
        }
        return false;
    }
    
    /**
     * Scans the whole paragraph around the content offset, not one run, for a type-55 field. Null
     * content gives false.
     */
    public static final boolean hasStartMarker(final TextContent textContent) {
        if (textContent != null) {
            final DocumentModel model = textContent.getLayer().getDocument();
            if (!model.hasFields()) {
                return false;
            }
            final long offset = textContent.getOffset();
            // Offsets below this value return false before any paragraph lookup.
            if (offset < 5764607523034234880L) {
                return false;
            }
            final long end = model.getParagraphEnd(offset);
            long off = model.getParagraphStart(offset);
            TextRun current = null;
            while (off < end) {
                current = model.getRunAt(off);
                if (TextEditUtil.isFieldRun(current, model) && TextEditUtil.getFieldType(off, model) == 55) {
                    return true;
                }
                off += current.getLength(model);
            }
        }
        return false;
    }
    
    /**
     * True only when the editor has neither holder, and the leaf at the offset spans exactly its
     * paragraph.
     */
    public static boolean isLeafBoundary(final TextEditor textEditor, final long offset) {
        if (!textEditor.listenerHolder() && !textEditor.layoutHolder()) {
            final LayoutElement leaf = findLeafAt2(textEditor, offset, false);
            if (leaf != null) {
                final DocumentModel model = textEditor.getDocument();
                final long paragraphStart = model.getParagraphStart(offset);
                final long paragraphEnd = model.getParagraphEnd(offset);
                final long startOffset = leaf.getStartOffset(model);
                final long endOffset = leaf.getEndOffset(model);
                if (startOffset == paragraphStart && endOffset == paragraphEnd) {
                    // endOffset - 1 keeps the paragraph end out of the range check, and the style
                    // is read one position past the leaf start.
                    if (RangeUtil.isRangeUnbroken(model, startOffset, endOffset - 1L)) {
                        return model.getStyleManager().isSameStyle(model.getRunAt(startOffset + 1L).getAttributes(), leaf.getRun());
                    }
                    else if (endOffset >= leaf.getContentEnd(model)) {
                        // Walks down only while each node is an only child, so a leaf counts only
                        // if it sits at the end of a single-child chain; that leaf must have type
                        // 1.
                        for (LayoutNode layoutNode = leaf.getFirstChild(); layoutNode != null && layoutNode.getNext() == null; layoutNode = layoutNode.getFirstChild()) {
                            if (layoutNode.getFirstChild() == null) {
                                return layoutNode.getType() == 1;
                            }
                        }
                    }
                }
            }
            return false;
        }
        return false;
    }
    
    /**
     * Hit-tests the point in the first page view. Direction 1 picks the first leaf and 2 the last;
     * any other direction picks by the offset flags.
     */
    public static long adjustCursorByDirection(final TextEditor editor, final long offset, final Point2D.Float point, final int direction) {
        if (editor == null || point == null) {
            return offset;
        }
        long result = offset;
        final LayoutNode parent = editor.getView().getRootNode();
        final LayoutNode firstChild = parent.getFirstChild();
        if (firstChild.getType() == 10) {
            CellStyle cellStyle = hitTestNode((PageLayoutView) firstChild, point.x, point.y);
            if (cellStyle != null) {
                final long flags = TextEditUtil.getOffsetFlags(offset);
                final boolean firstFlag = flags == 1152921504606846976L;
                final boolean secondFlag = flags == 2305843009213693952L;
                // Already at the edge in the requested direction, so the offset stays.
                if ((firstFlag && direction == 1) || (secondFlag && direction == 2)) {
                    return offset;
                }
                LayoutNode target = null;
                if (direction == 1) {
                    target = cellStyle.getFirstLeaf();
                }
                else if (direction == 2) {
                    target = cellStyle.getLastLeaf();
                }
                else if (flags == 1152921504606846976L) {
                    target = cellStyle.getLastLeaf();
                }
                else {
                    target = cellStyle.getFirstLeaf();
                }
                if (target != null) {
                    // The caret is reset only when the offset carries neither flag and a direction
                    // is given; the second argument is false only for direction 2.
                    if (!firstFlag && !secondFlag && direction != 0) {
                        ((DocumentPane) editor).getInputHandler().reset();
                        editor.resetCaret();
                        editor.setCaretState(true, direction != 2);
                    }
                    result = target.getStartOffset(editor.getDocument());
                }
            }
        }
        return result;
    }
    
    /**
     * Moves to the previous or next hit node depending on the flags and leading, and writes the
     * caret position into point. Without a neighbour the offset comes back unchanged.
     */
    public static long adjustCursorToLineEdge(final TextEditor editor, final long offset, final Point2D.Float point, final boolean leading) {
        if (editor == null || point == null) {
            return offset;
        }
        long result = offset;
        final LayoutNode parent = editor.getView().getRootNode();
        final LayoutNode firstChild = parent.getFirstChild();
        if (firstChild.getType() == 10) {
            LayoutNode layoutNode = hitTestNode((PageLayoutView) firstChild, point.x, point.y);
            if (layoutNode != null) {
                LayoutNode target;
                if (TextEditUtil.getOffsetFlags(offset) == 1152921504606846976L) {
                    if (leading) {
                        final LayoutNode previous = layoutNode.getPrevious();
                        if (previous == null) {
                            return result;
                        }
                        layoutNode = previous;
                    }
                    target = ((CellStyle) layoutNode).getLastLeaf();
                }
                else {
                    if (!leading) {
                        final LayoutNode next = layoutNode.getNext();
                        if (next == null) {
                            return result;
                        }
                        layoutNode = next;
                    }
                    target = ((CellStyle) layoutNode).getFirstLeaf();
                }
                if (target != null) {
                    result = target.getStartOffset(editor.getDocument());
                    Bounds caret = target.getCaretBounds(result, false, DrawObjectFactory.obtainBounds());
                    point.x = caret.x;
                    point.y = caret.y;
                    // The caret bounds come from DrawObjectFactory and go back once copied into
                    // point.
                    caret.release();
                    // Adds the offsets of the node and its parents up to the first node of type 11.
                    for (LayoutNode ancestor = layoutNode; ancestor != null; ancestor = ancestor.getParent()) {
                        point.x += ancestor.getX();
                        point.y += ancestor.getY();
                        if (ancestor.getType() == 11) {
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Moves to the neighbouring node before or after the hit node and overwrites point with that
     * node's anchor position.
     */
    public static long adjustCursorToNeighbor(final TextEditor editor, final long offset, final Point2D.Float point, final boolean backward) {
        if (editor == null || point == null) {
            return offset;
        }
        long result = offset;
        final LayoutNode parent = editor.getView().getRootNode();
        final LayoutNode firstChild = parent.getFirstChild();
        if (firstChild.getType() == 10) {
            CellStyle node = hitTestNode((PageLayoutView) firstChild, point.x, point.y);
            if (node != null) {
                final TextRun run = node.getRun();
                final DocumentModel document = node.getDocument();
                final LayoutNode previous = node.getPrevious();
                final LayoutNode next = node.getNext();
                final AttrStyleManager styleManager = (AttrStyleManager) document.getStyleManager();
                if (backward) {
                    if (previous == null) {
                        return result;
                    }
                    // A neighbour from another run is taken directly; within the same run the
                    // choice depends on reverse layout and order.
                    if (previous.getRun() != run) {
                        node = (CellStyle) previous;
                    }
                    else {
                        final boolean reverseOrder = styleManager.isReverseOrder(run.getAttributes());
                        if (styleManager.isReverseLayout((CellRef) document) && (next == null || next.getRun() != run || (previous != null && (previous.getPrevious() == null || previous.getPrevious().getRun() != run)))) {
                            node = (CellStyle) previous;
                        }
                        else {
                            final long start = run.getStart(document);
                            // Jumps to the node holding the run start; unless the run is in
                            // reverse order, steps once more to the node before it.
                            node = findCellStyle(((PageLayoutView) firstChild).getNodeAt(start));
                            if (!reverseOrder) {
                                node = (CellStyle) node.getPrevious();
                            }
                        }
                    }
                }
                else {
                    if (next == null) {
                        return result;
                    }
                    if (next.getRun() != run) {
                        node = (CellStyle) next;
                    }
                    else {
                        final int mode = TextEditUtil.getOffsetMode(document, offset);
                        final boolean reverseOrder = styleManager.isReverseOrder(run.getAttributes());
                        final boolean reverseLayout = styleManager.isReverseLayout((CellRef) document);
                        if (reverseLayout && (previous == null || previous.getRun() != run)) {
                            node = (CellStyle) next;
                        }
                        else if (reverseOrder && ((previous != null && (previous.getPrevious() == null || previous.getPrevious().getRun() != run) && reverseLayout) || mode == 2)) {
                            node = (CellStyle) next;
                        }
                        else if (document.getParagraphCount() > 1) {
                            final long end = run.getEnd(document);
                            final LayoutNode endNode = findCellStyle(((PageLayoutView) firstChild).getNodeAt(end));
                            if (node != endNode) {
                                node = (CellStyle) endNode;
                            }
                            else if (endNode.getRun() == run) {
                                node = (CellStyle) next;
                            }
                        }
                    }
                }
                if (node != null) {
                    LayoutNode target;
                    // The offset flags decide between first and last leaf, whatever the direction.
                    if (TextEditUtil.getOffsetFlags(offset) == 1152921504606846976L) {
                        target = node.getFirstLeaf();
                    }
                    else {
                        target = node.getLastLeaf();
                    }
                    if (target != null) {
                        result = target.getStartOffset(document);
                        final Bounds anchor = accumulateAnchorOffset(node, DrawObjectFactory.obtainBounds());
                        if (anchor != null) {
                            point.x = anchor.x;
                            point.y = anchor.y;
                        }
                        anchor.release();
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Returns the width of the nearest type 5 or 7 ancestor when its orientation is 2 or 3,
     * otherwise its height. Without that ancestor gives 0; without a leaf, shape editors supply
     * their leading offset.
     */
    public static float getFirstOffset(final TextEditor textEditor, final long offset, final boolean leading) {
        float result = 0.0f;
        final LayoutNode leaf = findLeafAt2(textEditor, offset, leading);
        if (leaf != null) {
            for (LayoutNode layoutNode = leaf.getParent(); layoutNode != null; layoutNode = layoutNode.getParent()) {
                if (layoutNode.getType() == 5 || layoutNode.getType() == 7) {
                    final short orientation = layoutNode.getOrientation();
                    return ((orientation == 2 || orientation == 3) ? 0 : 1) == 0 ? layoutNode.getWidth() : layoutNode.getHeight();
                }
            }
        }
        else if (EditorHelper.isShapeType(textEditor.getEditorType())) {
            result = ((ShapeEditor) textEditor.getActiveComponent()).getLeadingOffset(null);
        }
        return result;
    }
    
    public static int computeIndexInGroup(final TextEditor textEditor, final long offset, final boolean leading) {
        return computeIndexOfRun(textEditor, offset, leading, resolveKind(textEditor, 0));
    }
    
    // Returns the position of the type-5 node among the siblings that share its text run.
    public static int computeIndexOfRun(final TextEditor textEditor, final long offset, final boolean leading, final int kind) {
        final Container2 container = EditorHelper.getInstance().findContainer(textEditor.getDocument(), kind);
        // The container must have exactly the requested kind, else 0.
        if (container != null && container.getType() == kind) {
            for (LayoutNode layoutNode = ((PageLayoutView) container).findNodeAt(offset, leading); layoutNode != null; layoutNode = layoutNode.getParent()) {
                if (layoutNode.getType() == 5) {
                    // A type-5 node without a parent ends the search with 0.
                    if (layoutNode.getParent() == null) {
                        break;
                    }
                    // The index restarts at 0 whenever the run changes, so it counts only earlier
                    // siblings of the same run. For child runs A, A, B, B, the second B node gives
                    // 1.
                    int index = 0;
                    LayoutNode sibling = layoutNode.getParent().getFirstChild();
                    TextRun textRun = sibling.getRun();
                    while (sibling != null) {
                        if (sibling == layoutNode) {
                            return index;
                        }
                        ++index;
                        sibling = sibling.getNext();
                        if (sibling != null && sibling.getRun() != textRun) {
                            index = 0;
                            textRun = sibling.getRun();
                        }
                    }
                }
            }
        }
        return 0;
    }
    
    /**
     * Adds to the incoming bounds without resetting them. With walkUp, sums the node and its
     * ancestors; at the first type-7 node its offset is included before the walk switches to the
     * replacement. Without a type-7 node, node ends as null and the bounds come back as summed.
     */
    public static Bounds accumulateOffset(LayoutNode node, final Bounds bounds, final boolean walkUp, final LayoutNode replacement) {
        if (walkUp) {
            while (node != null) {
                bounds.x += node.getX();
                bounds.y += node.getY();
                if (node.getType() == 7) {
                    node = replacement;
                    break;
                }
                node = node.getParent();
            }
        }
        return accumulateToEnd(node, bounds);
    }
    
    /**
     * Keeps the node's width and height but zeroes x and y before summing offsets.
     */
    public static Bounds accumulateOffsetFrom(LayoutNode node, final boolean walkUp, final LayoutNode replacement, final Bounds bounds) {
        if (node == null) {
            return bounds;
        }
        final Bounds result = node.getBounds(bounds);
        result.x = 0.0f;
        result.y = 0.0f;
        if (walkUp) {
            while (node != null) {
                result.x += node.getX();
                result.y += node.getY();
                if (node.getType() == 7) {
                    node = replacement;
                    break;
                }
                node = node.getParent();
            }
        }
        return accumulateToEnd(node, result);
    }
    
    /**
     * Type 18 and 54 nodes supply their own offset and end the walk. Otherwise offsets are added
     * up to and including the first type-11 ancestor.
     */
    public static Bounds accumulateToEnd(LayoutNode node, final Bounds bounds) {
        if (node == null) {
            return bounds;
        }
        if (node.getType() == 18) {
            return ((TextFrame) node).getFrameOffset(bounds);
        }
        if (node.getType() == 54) {
            return ((RulerIndentMarker) node).getMarkerOffset(bounds);
        }
        final Bounds result = bounds;
        result.x += node.getX();
        result.y += node.getY();
        if (node.getType() == 11) {
            return result;
        }
        for (node = node.getParent(); node != null; node = node.getParent()) {
            if (node.getType() == 18) {
                // Separate pooled bounds, so the frame call does not overwrite the running sum;
                // released once read.
                final Bounds temp = DrawObjectFactory.obtainBounds();
                final Bounds frameOffset = ((TextFrame) node).getFrameOffset(temp);
                result.x += frameOffset.x;
                result.y += frameOffset.y;
                frameOffset.release();
                // A frame's own offset stands in for its getX/getY contribution and ends the walk.
                return result;
            }
            if (node.getType() == 54) {
                final Bounds temp = DrawObjectFactory.obtainBounds();
                final Bounds markerOffset = ((RulerIndentMarker) node).getMarkerOffset(temp);
                result.x += markerOffset.x;
                result.y += markerOffset.y;
                markerOffset.release();
                return result;
            }
            result.x += node.getX();
            result.y += node.getY();
            if (node.getType() == 11) {
                return result;
            }
        }
        return bounds;
    }
    
    /**
     * Same walk as accumulateToEnd, but starts from the node's own bounds instead of adding to the
     * incoming values.
     */
    public static Bounds accumulateAnchorOffset(LayoutNode node, final Bounds bounds) {
        if (node == null) {
            return bounds;
        }
        if (node.getType() == 18) {
            return ((TextFrame) node).getFrameOffset(bounds);
        }
        if (node.getType() == 54) {
            return ((RulerIndentMarker) node).getMarkerOffset(bounds);
        }
        final Bounds result = node.getBounds(bounds);
        if (node.getType() == 11) {
            return result;
        }
        for (node = node.getParent(); node != null; node = node.getParent()) {
            if (node.getType() == 18) {
                final Bounds temp = DrawObjectFactory.obtainBounds();
                final Bounds frameOffset = ((TextFrame) node).getFrameOffset(temp);
                result.x += frameOffset.x;
                result.y += frameOffset.y;
                frameOffset.release();
                return result;
            }
            if (node.getType() == 54) {
                final Bounds temp = DrawObjectFactory.obtainBounds();
                final Bounds markerOffset = ((RulerIndentMarker) node).getMarkerOffset(temp);
                result.x += markerOffset.x;
                result.y += markerOffset.y;
                markerOffset.release();
                return result;
            }
            result.x += node.getX();
            result.y += node.getY();
            if (node.getType() == 11) {
                return result;
            }
        }
        return bounds;
    }
    
    /**
     * Gives the position relative to the nearest type 8, 53 or 16 ancestor, whose own offset is
     * not added. A type-8 node itself gives origin 0,0.
     */
    public static Bounds accumulateToBreak(LayoutNode node, final Bounds bounds) {
        if (node == null) {
            return bounds;
        }
        final Bounds result = node.getBounds(bounds);
        if (node.getType() == 8) {
            result.x = 0.0f;
            result.y = 0.0f;
            return result;
        }
        for (node = node.getParent(); node != null; node = node.getParent()) {
            if (node.getType() == 8 || node.getType() == 53 || node.getType() == 16) {
                return result;
            }
            result.x += node.getX();
            result.y += node.getY();
        }
        // No stop ancestor: the same object comes back holding the full sum.
        return bounds;
    }
    
    /**
     * Always allocates new bounds, whose width and height are never set. Unlike accumulateToBreak,
     * returns null when no type 8, 53 or 16 ancestor exists.
     */
    public static Bounds measureOffsetOrigin(LayoutNode node) {
        if (node == null) {
            return null;
        }
        final Bounds bounds = new Bounds();
        if (node.getType() == 8) {
            return bounds;
        }
        bounds.x = node.getOrigin((byte) 0);
        bounds.y = node.getOrigin((byte) 1);
        for (node = node.getParent(); node != null; node = node.getParent()) {
            if (node.getType() == 8 || node.getType() == 53 || node.getType() == 16) {
                return bounds;
            }
            bounds.x += node.getX();
            bounds.y += node.getY();
        }
        return null;
    }
    
    /**
     * Uses origins rather than getX/getY for the starting node. A type-11 node adds nothing and
     * ends the walk, whereas accumulateToEnd includes the type-11 offset.
     */
    public static Bounds accumulateOffsetBegin(LayoutNode node, final Bounds bounds) {
        if (node == null) {
            return bounds;
        }
        if (node.getType() == 18) {
            return ((TextFrame) node).getFrameOffset(bounds);
        }
        if (node.getType() == 11) {
            return bounds;
        }
        bounds.x += node.getOrigin((byte) 0);
        bounds.y += node.getOrigin((byte) 1);
        for (node = node.getParent(); node != null; node = node.getParent()) {
            if (node.getType() == 18) {
                final Bounds temp = DrawObjectFactory.obtainBounds();
                final Bounds frameOffset = ((TextFrame) node).getFrameOffset(temp);
                bounds.x += frameOffset.x;
                bounds.y += frameOffset.y;
                frameOffset.release();
                return bounds;
            }
            if (node.getType() == 11) {
                return bounds;
            }
            bounds.x += node.getX();
            bounds.y += node.getY();
        }
        return bounds;
    }
    
    /**
     * Clears x and y and fills width and height from the node's extents. With walkUp, starts from
     * the node's origin and adds ancestor offsets up to and including the first type-7 node, then
     * continues from the replacement.
     */
    public static Bounds accumulateRangeOffset(LayoutNode node, final boolean walkUp, final Bounds bounds, final LayoutNode replacement) {
        if (node == null) {
            return null;
        }
        bounds.x = 0.0f;
        bounds.y = 0.0f;
        bounds.width = node.getExtent((byte) 0);
        bounds.height = node.getExtent((byte) 1);
        if (walkUp) {
            bounds.x = node.getOrigin((byte) 0);
            bounds.y = node.getOrigin((byte) 1);
            for (LayoutNode ancestor = node.getParent(); ancestor != null; ancestor = ancestor.getParent()) {
                bounds.x += ancestor.getX();
                bounds.y += ancestor.getY();
                if (ancestor.getType() == 7) {
                    node = replacement;
                    break;
                }
            }
        }
        return accumulateOffsetBegin(node, bounds);
    }
    
    /**
     * Reads end - start characters, so end is exclusive.
     */
    public static final DecodedText getTextRange(final DocumentModel documentModel, final long start, final long end) {
        return getTextRangeNormalized(documentModel, start, end, false);
    }
    
    public static final DecodedText getTextRangeNormalized(final DocumentModel documentModel, final long start, final long end, final boolean normalize) {
        if (!normalize) {
            return documentModel.getText(start, end - start);
        }
        // Normalizes only the window text.offset to text.offset + count, then rewraps the chars
        // with start.
        final DecodedText text = documentModel.getText(start, end - start);
        final char[] chars = text.getChars();
        FontUtils.normalizeChars(chars, text.offset, text.count, 0);
        return text.withChars(chars, start, text.offset, text.count);
    }
    
    static {
        LayoutUtils.cacheValid = false;
        // Width 1, butt caps, round joins, miter limit 10, dashes one unit on and one unit off.
        LayoutUtils.dashStroke = new BasicStroke(1.0f, 0, 1, 10.0f, new float[] { 1.0f, 1.0f }, 0.0f);
        // These values pass through UIConstants.DPIAdjust once, at class load, and keep what it
        // returned then.
        LayoutUtils.indentLarge = UIConstants.DPIAdjust(18.673485f);
        LayoutUtils.dpiScale = UIConstants.DPIAdjust(4.0068607f);
        LayoutUtils.indentSmall = UIConstants.DPIAdjust(9.261141f);
        LayoutUtils.baseSpacing = UIConstants.DPIAdjust(10.735365f);
    }
}
