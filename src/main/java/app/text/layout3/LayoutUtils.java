package app.text.layout3;

import app.geom.render.CellRef;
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
import app.text.run.CharStyle;
import app.text.run.FillStyle;
import app.text.run.FlagUtil;
import app.text.run.GlyphLayout;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.constants2.GlyphSpacing;
import app.border2.TableHelper;
import app.text.model.TextStyleManager;
import app.style2.WpDocument;
import app.contentcontrol.ContentControls;
import app.contentcontrol.ShapeElement;
import app.barcode.ShapeLayoutUtil;
import app.editor.input.DocumentViewUtils;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.UnicodeBlockScripts;
import emo.interfaces.graphics.ISolidObject;
import emo.system.ComponentAccess;
import java.awt.Font;
import emo.commonkit.font.FontFeatureUtil;
import app.doc.layout.LayoutLine;
import app.layout.pagestate.PageStateExtended;
import app.draw.frame.BorderFrame;
import app.draw.measure.MeasureState;
import app.shape.edit.ShapeUtils;
import app.doc.shape.BorderUtil;
import app.writer.layout.spacing.TextSpacingAdjuster;
import java.awt.geom.Rectangle2D;
import app.doc.core.model.DocElement;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.draw.pattern.BorderStrokeFactory;
import app.draw.text.AlignParams;
import app.attrs.FormatOptions;
import emo.commonkit.font.CompositeFont;
import java.util.Arrays;
import app.attr.base.StyleGroups;
import app.attr.run.ScriptChars;
import app.doc.model.node.CellNode;
import app.gfx.view.ViewConstants;
import app.list.format.ListNumbering;
import app.editor.input.SelectionUtil;
import emo.commonkit.font.TextLayoutState;
import java.awt.FontMetrics;
import app.constants2.glyph.SpacingConstants;
import app.doc.model.core.CellDocument;
import app.geom.render.ViewNode;
import app.render.context.LayoutContext;
import app.sheet.model.cell.CellTextLayout;
import app.text.style.TextStyleSheet;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontVariant;
import java.awt.Color;
import sun.font.StandardGlyphVector;
import app.text.flow.FlowFlags;
import emo.commonkit.font.TextFontMetrics;
import app.doc.core.view.DocumentView;
import app.layout.format.AttributeUtil;
import app.layout.format.StyleSet;
import app.math.edit.LayoutUtil;
import app.shape.draw.ShapeUtil;
import g.x.b.OfdExporter;
import emo.commonkit.font.FontEntry;
import emo.commonkit.font.FontInfoCache;
import app.text.attr.AttributeTypes;
import app.core.view.MarkMetrics;
import app.text.edit.TextEditUtilRef;
import app.geom.render.RenderCell;
import app.doc.run.RunLayout;
import app.render.text.model.TextContext;
import app.border2.CursorFinder;
import app.doc.util.MathUtil;
import app.doc.view.ViewContext;
import app.geom.render.ElementMap;
import app.geom.render.GroupNode;
import app.text.caret.CaretHelper;
import emo.system.AppContext2;
import app.fields.CharInfo;
import app.geom.render.ItemNode;
import app.view.text.caret.CaretState;
import app.fields.FieldCodeUtil;
import app.fields.FieldManager;
import emo.interfaces.graphics.SolidContentInterface;
import java.util.List;
import app.geom.render.Bounds2;
import app.geom.render.Drawable;
import app.attrs.RowSpanElement;
import app.format.text.StyledItemHelper;
import app.dialog.numbering.FontProvider;
import app.editor.input.LockedTextHelper;
import app.ui.shape.MarkManager;
import java.awt.Graphics;
import java.awt.Point;
import java.util.ArrayList;
import app.doc.util.DocumentGroups;
import app.geom.render.node.LineGroup;
import emo.dialog.texture.GradientFillPaint;
import java.awt.Image;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.util.Vector;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.doc.text.render.TextNode;
import app.draw.pattern.BorderPainter;
import app.draw.pattern.BorderStroke;
import app.draw.pattern.FrameRenderer;
import app.draw.pattern.PooledFrameBorder;
import app.style2.CellLookup;
import app.text.style.OffsetFlags;
import emo.dialog.texture.TextureGridPanel;
import java.awt.Shape;
import java.awt.TexturePaint;
import app.text.run.DrawingDefaults;
import emo.interfaces.graphics.IShapeMediator;
import app.geom.render.ShapeListener;
import app.doc.model.TextEvent;
import app.attrs.CellCursor;
import app.attrs.TextLeaf;
import g.a9.view.DocumentPanel;
import app.layout.comment.CommentLayout;
import app.comment.nav.CommentSorter;
import emo.doors.DoorData;
import emo.file.print.PrintSettings;
import emo.file.print.DocumentHandle;
import app.jalsalio.JalsaLioData;
import app.doc.kit.view.LayoutPoint;
import app.editor.input.SolidLinkUtils;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.system.ShellMethods;
import app.chart.context.ColorContext;
import app.doc.run.BlockStyle9;
import app.layout2.FrameBox;
import app.layout2.segment.SegmentUtil;
import emo.commonkit.font.ColoredGraphics;
import emo.commonkit.font.PooledGraphics;
import java.awt.Component;
import app.attrs.BitMaskUtil;
import app.doc.content.RangeGroup;
import app.extra.core.SpecialRunUtil;
import app.shape.draw.TextFormatUtils;
import app.layout.pagestate.TextFlowEditor;
import app.geom.text.content.RunAttributes;
import app.geom.text.content.TextEditEvent;
import app.preview.PreviewController;
import emo.file.print.PrintState;
import javax.swing.SwingUtilities;
import app.format2.PictureObject;
import app.text.run.LayoutContainer;
import app.core.units.Sizes;
import app.lang.script.CharTypes;
import app.math.edit.MathSymbols;
import emo.commonkit.font.GlyphAnalysis;
import app.attrs.TextDocument;
import app.query.check.OffsetFilter;
import app.render.draw.MarkStyles;
import app.render.draw.RenderHint;
import app.listformat.ShapeBorderAttributes;
import app.shape.ShapeObject;
import app.text.paragraph.ParagraphLocator;
import app.ui.resources.text.BreakLabels;
import emo.commonkit.font.FontInfo;
import emo.commonkit.font.FontMetricsFactory;
import emo.commonkit.font.HmtxTable;
import sun.font.FontUtilities;
import app.text.run2.TextLine;

/**
 * Maps a horizontal position to a character index within a run, measuring character by character
 * until the position falls inside one.
 *
 * Static helpers that place and paint a line of text one character at a time.
 */
// Static helpers that lay out and draw the characters of text runs.
/**
 * Layout utility class.
 *
 * <p>Provides static methods for layout tree queries, node-to-offset lookups,
 * caret geometry and the drawing of vertical text runs.</p>
 *
 * Utility class for text layout operations including hit-testing,
 * node lookup, position resolution, and number formatting.
 */
// Hit-testing, bounds lookup and text-index computation for layout nodes.
/**
 * 排版/布局工具集。
 *
 * <h3>方法摘要</h3>
 * <ul>
 *   <li>{@link #segmentStart} — 计算 run 的起点坐标</li>
 *   <li>{@link #drawDecoration} — 绘制下划线等装饰线</li>
 *   <li>{@link #drawSpan} — 绘制 span 底纹</li>
 *   <li>{@link #computeExtent} / {@link #nodeExtent} — 计算 run 各组字体的极值</li>
 * </ul>
 *
 *
 * Static helpers for shading colours, background fills, node bounds and routing edit events to
 * text flow elements.
 *
 * 排版处理
 *
 * Draws runs of characters glyph by glyph, either forward or backward along the line,
 * stopping once the clip area has been left.
 */
public final class LayoutUtils {
    
    private static float indentLarge;
    
   private static float baseSpacing = UIConstants.DPIAdjust(10.735365F);
    
   private static float dpiScale = UIConstants.DPIAdjust(4.0068607F);
    
    private static float indentSmall;
    
    private static boolean cacheValid = false;
    
    private static long[] longArrayCache;
    
    private static Stroke dashStroke = new BasicStroke(1.0f, 0, 1, 10.0f, new float[]{1.0f, 1.0f}, 0.0f);
    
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
                current = model.getLeafElement(off);
                if (TextEditUtil.isRunFlagged(current, model)) {
                    final int attr = TextEditUtil.getRunLevel(off, model);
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
                current = model.getLeafElement(off);
                if (TextEditUtil.isRunFlagged(current, model) && TextEditUtil.getRunLevel(off, model) == 74) {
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
            final long offset = textContent.getStartOffset();
            // Offsets below this value return false before any paragraph lookup.
            if (offset < 5764607523034234880L) {
                return false;
            }
            final long end = model.getParagraphEnd(offset);
            long off = model.getParagraphStart(offset);
            TextRun current = null;
            while (off < end) {
                current = model.getLeafElement(off);
                if (TextEditUtil.isRunFlagged(current, model) && TextEditUtil.getRunLevel(off, model) == 55) {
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
        if (!textEditor.isCaretStyleE() && !textEditor.isCaretStyleF()) {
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
                        return model.getStyleManager().isSameStyle(model.getLeafElement(startOffset + 1L).getCellRef(), leaf.getAnchorInfo());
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
        final LayoutNode parent = editor.getEditorUI().getLayoutTarget().getRootNode();
        final LayoutNode firstChild = parent.getFirstChild();
        if (firstChild.getType() == 10) {
            Anchor cellStyle = hitTestNode((PageLayoutView) firstChild, point.x, point.y);
            if (cellStyle != null) {
                final long flags = TextEditUtil.getTypeBits(offset);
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
                        ((DocumentPane) editor).getMarker().reset();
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
        final LayoutNode parent = editor.getEditorUI().getLayoutTarget().getRootNode();
        final LayoutNode firstChild = parent.getFirstChild();
        if (firstChild.getType() == 10) {
            LayoutNode layoutNode = hitTestNode((PageLayoutView) firstChild, point.x, point.y);
            if (layoutNode != null) {
                LayoutNode target;
                if (TextEditUtil.getTypeBits(offset) == 1152921504606846976L) {
                    if (leading) {
                        final LayoutNode previous = layoutNode.getPrevious();
                        if (previous == null) {
                            return result;
                        }
                        layoutNode = previous;
                    }
                    target = ((Anchor) layoutNode).getLastLeaf();
                }
                else {
                    if (!leading) {
                        final LayoutNode next = layoutNode.getNext();
                        if (next == null) {
                            return result;
                        }
                        layoutNode = next;
                    }
                    target = ((Anchor) layoutNode).getFirstLeaf();
                }
                if (target != null) {
                    result = target.getStartOffset(editor.getDocument());
                    Bounds caret = target.getCaretBounds(result, false, Bounds.getShared());
                    point.x = caret.x;
                    point.y = caret.y;
                    // The caret bounds come from DrawObjectFactory and go back once copied into
                    // point.
                    caret.flush();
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
        final LayoutNode parent = editor.getEditorUI().getLayoutTarget().getRootNode();
        final LayoutNode firstChild = parent.getFirstChild();
        if (firstChild.getType() == 10) {
            Anchor node = hitTestNode((PageLayoutView) firstChild, point.x, point.y);
            if (node != null) {
                final TextRun run = node.getAnchorInfo();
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
                    if (previous.getAnchorInfo() != run) {
                        node = (Anchor) previous;
                    }
                    else {
                        final boolean reverseOrder = styleManager.isReverseOrder(run.getCellRef());
                        if (styleManager.isReverseLayout((CellRef) document) && (next == null || next.getAnchorInfo() != run || (previous != null && (previous.getPrevious() == null || previous.getPrevious().getAnchorInfo() != run)))) {
                            node = (Anchor) previous;
                        }
                        else {
                            final long start = run.getStart(document);
                            // Jumps to the node holding the run start; unless the run is in
                            // reverse order, steps once more to the node before it.
                            node = findCellStyle(((PageLayoutView) firstChild).getElementAt(start));
                            if (!reverseOrder) {
                                node = (Anchor) node.getPrevious();
                            }
                        }
                    }
                }
                else {
                    if (next == null) {
                        return result;
                    }
                    if (next.getAnchorInfo() != run) {
                        node = (Anchor) next;
                    }
                    else {
                        final int mode = TextEditUtil.getOffsetMode(document, offset);
                        final boolean reverseOrder = styleManager.isReverseOrder(run.getCellRef());
                        final boolean reverseLayout = styleManager.isReverseLayout((CellRef) document);
                        if (reverseLayout && (previous == null || previous.getAnchorInfo() != run)) {
                            node = (Anchor) next;
                        }
                        else if (reverseOrder && ((previous != null && (previous.getPrevious() == null || previous.getPrevious().getAnchorInfo() != run) && reverseLayout) || mode == 2)) {
                            node = (Anchor) next;
                        }
                        else if (document.getMainParagraphCount() > 1) {
                            final long end = run.getEnd(document);
                            final LayoutNode endNode = findCellStyle(((PageLayoutView) firstChild).getElementAt(end));
                            if (node != endNode) {
                                node = (Anchor) endNode;
                            }
                            else if (endNode.getAnchorInfo() == run) {
                                node = (Anchor) next;
                            }
                        }
                    }
                }
                if (node != null) {
                    LayoutNode target;
                    // The offset flags decide between first and last leaf, whatever the direction.
                    if (TextEditUtil.getTypeBits(offset) == 1152921504606846976L) {
                        target = node.getFirstLeaf();
                    }
                    else {
                        target = node.getLastLeaf();
                    }
                    if (target != null) {
                        result = target.getStartOffset(document);
                        final Bounds anchor = accumulateAnchorOffset(node, Bounds.getShared());
                        if (anchor != null) {
                            point.x = anchor.x;
                            point.y = anchor.y;
                        }
                        anchor.flush();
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
            result = ((ShapeEditor) textEditor.getShapeMediator()).getLeadingOffset(null);
        }
        return result;
    }
    
    public static int computeIndexInGroup(final TextEditor textEditor, final long offset, final boolean leading) {
        return computeIndexOfRun(textEditor, offset, leading, resolveKind(textEditor, 0));
    }
    
    // Returns the position of the type-5 node among the siblings that share its text run.
    public static int computeIndexOfRun(final TextEditor textEditor, final long offset, final boolean leading, final int kind) {
        final Container2 container = EditorHelper.getNavigationService().findContainer(textEditor.getDocument(), kind);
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
                    TextRun textRun = sibling.getAnchorInfo();
                    while (sibling != null) {
                        if (sibling == layoutNode) {
                            return index;
                        }
                        ++index;
                        sibling = sibling.getNext();
                        if (sibling != null && sibling.getAnchorInfo() != textRun) {
                            index = 0;
                            textRun = sibling.getAnchorInfo();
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
            return ((RulerIndentMarker) node).computeBounds(bounds);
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
                final Bounds temp = Bounds.getShared();
                final Bounds frameOffset = ((TextFrame) node).getFrameOffset(temp);
                result.x += frameOffset.x;
                result.y += frameOffset.y;
                frameOffset.flush();
                // A frame's own offset stands in for its getX/getY contribution and ends the walk.
                return result;
            }
            if (node.getType() == 54) {
                final Bounds temp = Bounds.getShared();
                final Bounds markerOffset = ((RulerIndentMarker) node).computeBounds(temp);
                result.x += markerOffset.x;
                result.y += markerOffset.y;
                markerOffset.flush();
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
            return ((RulerIndentMarker) node).computeBounds(bounds);
        }
        final Bounds result = node.getBounds(bounds);
        if (node.getType() == 11) {
            return result;
        }
        for (node = node.getParent(); node != null; node = node.getParent()) {
            if (node.getType() == 18) {
                final Bounds temp = Bounds.getShared();
                final Bounds frameOffset = ((TextFrame) node).getFrameOffset(temp);
                result.x += frameOffset.x;
                result.y += frameOffset.y;
                frameOffset.flush();
                return result;
            }
            if (node.getType() == 54) {
                final Bounds temp = Bounds.getShared();
                final Bounds markerOffset = ((RulerIndentMarker) node).computeBounds(temp);
                result.x += markerOffset.x;
                result.y += markerOffset.y;
                markerOffset.flush();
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
                final Bounds temp = Bounds.getShared();
                final Bounds frameOffset = ((TextFrame) node).getFrameOffset(temp);
                bounds.x += frameOffset.x;
                bounds.y += frameOffset.y;
                frameOffset.flush();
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
        final char[] chars = text.base;
        FontUtils.normalizeChars(chars, text.start, text.length, 0);
        return text.withChars(chars, start, text.start, text.length);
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

    // Widths reserved in front of the content of a content control
    private static float emptyPlaceholderWidth = UIConstants.DPIAdjust(18.673485F);

    private static float textPlaceholderWidth = UIConstants.DPIAdjust(10.735365F);

    private static float placeholderGap = UIConstants.DPIAdjust(4.0068607F);

    private static float multiItemWidth = UIConstants.DPIAdjust(9.261141F);

    private static boolean isWPS = false;

    public static int layoutRun(char[] chars, CompositeFontMetrics metrics, FillStyle fillStyle,
                                float maxWidth, GlyphLayout layout, int startUnicode,
                                boolean useRomanFont, int digitConversionMode, CellRef item,
                                long absPos, int runFlags, CharStyle charStyle,
                                ParaStyle paraStyle, ShapeStyle shapeStyle, DocumentModel model,
                                byte insertionMode, short lineBreakMode, int fontScriptHint,
                                int directionFlags) {

        if (!FontLayoutUtil.isBit4Set(directionFlags) && !FontLayoutUtil.isBit18Set(directionFlags)) {
            // Initialize state
            boolean hasReplacements = item.getReplacementCount() > 0;
            if (hasReplacements) {
                fillStyle.visible = false;
            }

            long containerFlags = TextEditUtil.getTypeBits(absPos);
            float bulletExtraWidth = 0.0F;

            // Check for Bullet logic
            if (layout instanceof LayoutNode && paraStyle.level == 2 && fillStyle.visible) {
                // Check if not inside a shape
                if (containerFlags != 1152921504606846976L && containerFlags != 2305843009213693952L) {
                    float bulletSize = paraStyle.bulletSize;
                    bulletExtraWidth = bulletSize - charStyle.leftMargin;
                    ((LayoutNode) layout).findAttribute2 = paraStyle.level;
                    ((LayoutNode) layout).horizontalOffset = bulletExtraWidth;
                }
            }

            if (FlagUtil.isSet(runFlags, 29)) {
                fillStyle.shiftX = 0.0F;
            }

            // Get layout state flags
            boolean lineFullFlag = FlagUtil.isSet(runFlags, 5);
            boolean atLineStartFlag = FlagUtil.isSet(runFlags, 4);

            int breakState = 0;
            float spaceCharWidth = metrics.roman.charAdvance(' ', fillStyle, useRomanFont, fontScriptHint);
            float cjkSpaceWidth = metrics.cjk.getEmWidth(fillStyle);

            // Track dimensions
            float returnLineWidth = 0.0F; // Cumulative width including the current character
            float totalWidth = 0.0F; // Width that still fits
            float charWidth = 0.0F;
            float measuredWidth = 0.0F; // Gap adjustment of the current character
            int runLength = chars.length;
            int charIterator = 0;

            // Feature flags
            ComponentAccess access = ((WpDocument) model).getComponentAccess();
            TextEditor editor = (TextEditor) item.getComponent();

            int baselineShift = 0;
            if (editor != null && editor.getProperties().mode == 1) {
                baselineShift = editor.getActiveView() != null && editor.getActiveView().isEditing()
                        || charStyle.baseline != 0 ? 1 : 0;
            }
            boolean isFeatureEnabled = DocumentViewUtils.isFeatureEnabled(access) && baselineShift == 0;
            boolean useJavaRendering = FontUtils.useCjkSpaceWidth(insertionMode, lineBreakMode, metrics);
            boolean isHaliItem = item.getItemType() == 69 && item.getVariant() == 1;
            int itemType = item.getItemType();

            // Paragraph flags
            boolean isIndianScript = itemType == 0 && FontLayoutUtil.testBit(((TextRun7) item).paragraphFlags, (byte) 0);
            boolean isTibetanScript = itemType == 0 && FontLayoutUtil.testBit(((TextRun7) item).paragraphFlags, (byte) 1);

            int scriptMode = -1;

            // Space in front of a content control
            if (itemType == 68) {
                ShapeElement shapeElement = ContentControls.getControlAtPosition(model, absPos);
                if (shapeElement != null && (shapeElement.getLayer() == 1 || isFeatureEnabled)) {
                    if (shapeElement.isFlag10() && model.getStyleManager().getItemCount(item.getId()) > 1) {
                        returnLineWidth += multiItemWidth + placeholderGap;
                    } else {
                        String preview = shapeElement.getPreview();
                        if (preview == null || preview.length() == 0) {
                            returnLineWidth += emptyPlaceholderWidth + placeholderGap;
                        } else if (chars.length > 0) {
                            returnLineWidth += textPlaceholderWidth + placeholderGap;
                        }
                    }
                } else {
                    returnLineWidth = 0.0F;
                    runLength = 0;
                }
            }

            // Main Layout Loop
            for (; charIterator < runLength; charIterator++) {
                char currentChar = chars[charIterator];
                boolean isLast = charIterator == runLength - 1;
                char nextChar = isLast ? '\u0000' : chars[charIterator + 1];

                // ---------------------------------------------------------
                // Case A: Digit
                // ---------------------------------------------------------
                if (digitConversionMode == 2 && Character.isDigit(currentChar)) {
                    scriptMode = 0;
                    if (fontScriptHint != 512) {
                        FontUtils.convertDigits(chars, charIterator, 1, digitConversionMode);
                        currentChar = chars[charIterator];
                    }

                    if (FontUtils.isLatinDigit(currentChar)) {
                        charWidth = metrics.roman.charAdvance(currentChar, fillStyle, useRomanFont, fontScriptHint);
                    } else {
                        charWidth = metrics.glyphWidth(currentChar, fillStyle, useRomanFont, fontScriptHint);
                    }

                    measuredWidth = layout != null ? layout.measureRun(metrics.cjk, startUnicode + charIterator, charWidth, charStyle, paraStyle, shapeStyle, model) : 0.0F;

                    returnLineWidth = returnLineWidth + (charWidth - measuredWidth) + bulletExtraWidth / 2.0F;

                    if (layout != null && fillStyle.linked) {
                        returnLineWidth += layout.measureChar(startUnicode + charIterator, currentChar, nextChar, fillStyle, metrics.roman, isLast);
                    }

                    // ---------------------------------------------------------
                    // Case B: CJK characters
                    // ---------------------------------------------------------
                } else if (FontUtils.isCjkChar(currentChar, useRomanFont, fontScriptHint)) {
                    // A run of ideographic or en/em spaces keeps mode 1
                    if (scriptMode == 0 || !(currentChar == '\u3000' || currentChar == '\u2002' || currentChar == '\u2003')) {
                        scriptMode = 0;
                    } else {
                        scriptMode = 1;
                    }

                    if (itemType == 69 && ((TextRun6) item).getTabWidth() != 0) {
                        int tabWidth = ((TextRun6) item).getTabWidth();
                        if (isHaliItem) {
                            charWidth = FontUtils.measureSymbolWidth(metrics.roman, model.getCharAt(absPos), tabWidth, fillStyle, fontScriptHint);
                            charIterator++;
                        } else {
                            charWidth = FontUtils.measureCodePoint(metrics, tabWidth, fillStyle, fontScriptHint);
                        }
                    } else if (useJavaRendering) {
                        charWidth = metrics.cjk.getUniformWidth(fillStyle);
                    } else if (FontUtils.isVariationChar(currentChar) && insertionMode >> 4 != 1 && (insertionMode & 0xf) != 3 && insertionMode != 0) {
                        charWidth = FontUtils.measureCjkChar(metrics, FontUtils.mapChar(currentChar), fillStyle, useRomanFont, fontScriptHint);
                    } else if (isTibetanScript) {
                        charWidth = metrics.fallback.measureDisplayWidth(currentChar, fillStyle, useRomanFont, fontScriptHint);
                        Font devicePrimary = metrics.fallback.getFont();
                        if (!FontFileParseKit.canDisplay(devicePrimary, currentChar)) {
                            Font fbDev = FontUtils.findFallbackFont(currentChar, metrics.getFallbackFont());
                            if (fbDev != null) {
                                charWidth = FontCache.getFontMetrics(fbDev).charWidth(currentChar);
                            }
                        }
                    } else {
                        charWidth = FontUtils.measureCjkChar(metrics, currentChar, fillStyle, useRomanFont, fontScriptHint);
                    }

                    // Content controls are measured with the UI font
                    if (itemType == 68) {
                        boolean isSupplementary = false;
                        int codePoint = 0;
                        if (Character.isHighSurrogate(currentChar) && nextChar != '\u0000' && Character.isLowSurrogate(nextChar)) {
                            charIterator++;
                            isSupplementary = true;
                            codePoint = Character.toCodePoint(currentChar, nextChar);
                        }
                        ShapeElement shapeElement = ContentControls.getControlAtPosition(model, absPos);
                        if (shapeElement != null && (shapeElement.getLayer() == 1 || isFeatureEnabled)) {
                            if (isSupplementary) {
                                charWidth = FontUtils.measureCodePoint(FontCache.getCompositeMetrics(UIConstants.FONT), codePoint, fillStyle, fontScriptHint);
                            } else {
                                charWidth = FontUtils.measureCjkChar(FontCache.getCompositeMetrics(UIConstants.FONT), currentChar, fillStyle, useRomanFont, fontScriptHint);
                            }
                        }
                    }

                    if (currentChar != '\u3000' && FontLayoutUtil.isNotVisible(metrics.cjk)) {
                        measuredWidth = layout != null ? layout.measureRun(metrics.cjk, startUnicode + charIterator, charWidth, charStyle, paraStyle, shapeStyle, model) : 0.0F;
                    }

                    returnLineWidth = returnLineWidth + (charWidth - measuredWidth) + bulletExtraWidth;

                    // ---------------------------------------------------------
                    // Case C: Standard Space ' '
                    // ---------------------------------------------------------
                } else if (currentChar == ' ' && itemType != 68) {
                    scriptMode = (scriptMode == 0) ? 0 : 1;
                    char prevChar = (charIterator == 0) ? '\u0000' : chars[charIterator - 1];

                    if (isIndianScript || isTibetanScript) {
                        returnLineWidth += metrics.fallback.measureDisplayWidth(' ', fillStyle, useRomanFont, fontScriptHint);
                    } else {
                        if (FontUtils.useFullSpace(prevChar, nextChar)) {
                            returnLineWidth += spaceCharWidth;
                        } else if (layout != null && layout.canJoin(prevChar, nextChar, startUnicode + charIterator, metrics.roman.family)) {
                            returnLineWidth += cjkSpaceWidth;
                            float offset = 0.0F;
                            if (layout instanceof LayoutNode) {
                                if (charStyle.doubleStrike && metrics.roman.info.latin) {
                                    offset = ((LayoutNode) layout).measureCompressedSpace(null, startUnicode + charIterator, cjkSpaceWidth, charStyle, paraStyle, shapeStyle, model, false);
                                }
                            }
                            returnLineWidth = returnLineWidth - offset + bulletExtraWidth / 2.0F;
                        } else {
                            float adjust = spaceCharWidth;
                            if (layout != null) {
                                if (metrics.roman.info.latin || charStyle.level >= 15) {
                                    adjust = spaceCharWidth - layout.measureRun(metrics.cjk, startUnicode + charIterator, spaceCharWidth, charStyle, paraStyle, shapeStyle, model);
                                }
                            }
                            returnLineWidth = returnLineWidth + adjust + bulletExtraWidth;
                        }
                    }

                    // ---------------------------------------------------------
                    // Case D: Special spaces
                    // ---------------------------------------------------------
                } else if (FontUtils.isSpecialSpace(currentChar)) {
                    scriptMode = (scriptMode == 0) ? 0 : 1;
                    charWidth = FontUtils.measureSpecialSpace(metrics, currentChar);
                    returnLineWidth = returnLineWidth + charWidth + bulletExtraWidth / 2.0F;

                    // ---------------------------------------------------------
                    // Case E: Tab
                    // ---------------------------------------------------------
                } else if (currentChar == '\t') {
                    scriptMode = scriptMode == 0 ? 0 : 3;
                    returnLineWidth += spaceCharWidth;

                    // ---------------------------------------------------------
                    // Case F: everything but \u0010, which takes no width
                    // ---------------------------------------------------------
                } else if (currentChar != '\u0010') {

                    // ---------------------------------------------------------
                    // Case G: Visible/Printable Characters
                    // ---------------------------------------------------------
                    if (FlagUtil.isPrintableChar(currentChar)) {
                        scriptMode = 0;

                        if (!FontUtils.isArabicChar(currentChar) && !isIndianScript) {
                            if (isTibetanScript) {
                                if (FontFileParseKit.canDisplay(metrics.fallback.getFont(), currentChar)) {
                                    charWidth = metrics.fallback.charAdvance(currentChar, fillStyle, useRomanFont, fontScriptHint);
                                } else {
                                    Font fbDev = FontUtils.findFallbackFont(currentChar, metrics.getFallbackFont());
                                    if (fbDev != null) {
                                        charWidth = FontCache.getFontMetrics(fbDev).charWidth(currentChar);
                                    } else {
                                        charWidth = FontCache.getNamedFamilyMetrics("Menk Qagan Tig", metrics.fallback.style, metrics.fallback.size)
                                                .charAdvance(currentChar, fillStyle, useRomanFont, fontScriptHint);
                                    }
                                }

                                measuredWidth = layout != null ? layout.measureRun(metrics.cjk, startUnicode + charIterator, charWidth, charStyle, paraStyle, shapeStyle, model) : 0.0F;
                                returnLineWidth = returnLineWidth + (charWidth - measuredWidth) + bulletExtraWidth / 2.0F;

                                if (layout != null && fillStyle.linked) {
                                    returnLineWidth += layout.measureChar(startUnicode + charIterator, currentChar, nextChar, fillStyle, metrics.roman, isLast);
                                }
                            } else {
                                // Standard Char Width Logic
                                AttrStyleManager styleManager = model.getStyleManager();
                                WpDocument doc = (WpDocument) model;

                                if (charStyle.level == Integer.MIN_VALUE && doc.isCompatMode() && TableHelper.hasTables(model) && editor.getProperties().mode == 1) {
                                    charWidth = FontUtils.measureCharWithFallback(metrics, currentChar, fillStyle, useRomanFont, fontScriptHint, useAlternateWidthInTable(currentChar, fontScriptHint));
                                } else if (UnicodeBlockScripts.scriptOfChar(currentChar) == 9 && metrics.roman.info.latin) {
                                    charWidth = FontCache.getNamedFamilyMetrics(FontCache.getStyledFontGroup((TextStyleManager) styleManager, 0, null).font
                                            .getFamily(), metrics.roman.style, metrics.roman.size).charAdvance(currentChar, fillStyle, useRomanFont, fontScriptHint);
                                } else {
                                    charWidth = FontUtils.measureCharWithFallback(metrics, currentChar, fillStyle, useRomanFont, fontScriptHint, FontUtils.useAlternateWidth(currentChar, fontScriptHint));
                                }

                                // Content controls are measured with the UI font
                                if (itemType == 68) {
                                    ShapeElement shapeElement = ContentControls.getControlAtPosition(model, absPos);
                                    if (shapeElement != null && (shapeElement.getLayer() == 1 || isFeatureEnabled)) {
                                        charWidth = FontUtils.measureCjkChar(FontCache.getCompositeMetrics(UIConstants.FONT), currentChar, fillStyle, useRomanFont, fontScriptHint);
                                    }
                                }

                                measuredWidth = layout != null ? layout.measureRun(metrics.cjk, startUnicode + charIterator, charWidth, charStyle, paraStyle, shapeStyle, model) : 0.0F;
                                returnLineWidth = returnLineWidth + (charWidth - measuredWidth) + bulletExtraWidth / 2.0F;

                                if (layout != null && fillStyle.linked) {
                                    returnLineWidth += layout.measureChar(startUnicode + charIterator, currentChar, nextChar, fillStyle, metrics.roman, isLast);
                                }
                            }
                        } else {
                            if (!FontFileParseKit.canDisplay(metrics.fallback.getFont(), currentChar)) {
                                returnLineWidth += FontCache.getMetricsForFont(FontCache.createFont("Times New Roman", metrics.fallback.size,
                                        metrics.fallback.style)).measureDisplayWidth(currentChar, fillStyle, useRomanFont, fontScriptHint);
                            } else {
                                returnLineWidth += metrics.fallback.measureDisplayWidth(currentChar, fillStyle, useRomanFont, fontScriptHint);
                            }

                            // The high byte holds the number of inserted tatweel (U+0640) characters
                            int gNum = layout != null ? layout.getCharGlyph(startUnicode + charIterator) : 0;
                            if (gNum != 0) {
                                int tabSpacingI = (gNum & ~0xffffff) >> 24;
                                if (tabSpacingI != 0) {
                                    returnLineWidth += metrics.cjkAdvance('\u0640', fillStyle, useRomanFont, fontScriptHint) * tabSpacingI;
                                }
                            }
                        }
                    } else if (currentChar != '\u000b' && currentChar != '\n' && currentChar != '\r') {

                        // ---------------------------------------------------------
                        // Case H: Page, column and section breaks
                        // ---------------------------------------------------------
                        if (currentChar == '\f' || currentChar == '\u000e' || currentChar == '\u000f') {
                            if (scriptMode != 0) {
                                scriptMode = 2;
                            }
                            if (!FlagUtil.isSet(runFlags, 22)) {
                                if (!lineFullFlag || charIterator <= 0 && item.getPreviousItem() == null && !reachesEndWithoutBreak(item)
                                        || atLineStartFlag && charIterator == 0 && !reachesEndWithoutBreak(item)) {
                                    charIterator++; // Consume the break char

                                    if (currentChar == '\u000f' && containerFlags == 0L && !charStyle.subscript) {
                                        if (isLast) {
                                            nextChar = model.getCharAt(absPos + charIterator);
                                            while (nextChar == '\b') {
                                                updateLayoutFlag(model, absPos + charIterator);
                                                ISolidObject object = ShapeLayoutUtil.getObjectAt(model, absPos + charIterator);
                                                if (!isWPS || object.getObjectType() == 28) {
                                                    break;
                                                }
                                                try {
                                                    nextChar = model.getCharAt(absPos + charIterator + 1L);
                                                    charIterator++;
                                                } catch (Exception ex) {
                                                    nextChar = model.getCharAt(absPos + charIterator);
                                                    break;
                                                }
                                            }
                                        }

                                        if ((nextChar == '\r' || nextChar == '\n' || nextChar == '\f' || nextChar == '\u0014')
                                                && absPos + charIterator + 1L != model.getParagraphEnd(absPos)) {
                                            totalWidth = returnLineWidth + GlyphSpacing.paragraphMarkWidth;
                                            charIterator++;
                                            item.setTrailingSpace(GlyphSpacing.paragraphMarkSpace);
                                            breakState = 3;
                                            if (nextChar == '\u0014') {
                                                breakState = 0;
                                            }
                                            break;
                                        }
                                    }
                                    item.setTrailingSpace(maxWidth - returnLineWidth);
                                }
                                breakState = 4;
                                if (FlagUtil.isSet(runFlags, 29)) {
                                    breakState = 2;
                                }
                                break;
                            }
                        }
                    } else {
                        // Hard break \v, \n, \r
                        if (scriptMode != 0) {
                            scriptMode = 2;
                        }
                        breakState = 3;
                        if (isWPS && model.getCharAt(startUnicode - 1) == '\b') {
                            breakState = 3;
                            isWPS = false;
                        }
                        charIterator++; // Include newline
                        item.setTrailingSpace(GlyphSpacing.paragraphMarkSpace);
                        if (charStyle.level < 15 || compareLengthsTwips(returnLineWidth, maxWidth, 2)) {
                            break;
                        }
                    }
                }

                // ---------------------------------------------------------
                // Boundary Checking / Overflow
                // ---------------------------------------------------------
                if (returnLineWidth - maxWidth > 0.001F) {
                    breakState = breakState == 3 ? breakState : 2;

                    if (!hasReplacements) {
                        boolean zeroIndentParent = false;
                        if (layout instanceof LayoutNode) {
                            LayoutNode parent = ((LayoutNode) layout).getParent();
                            zeroIndentParent = parent != null && parent.getIndent() == 0.0F && parent.getItemType() == 2;
                        }

                        if (atLineStartFlag && charIterator == 0 && !zeroIndentParent) {
                            // Keep at least one character on the line
                            charIterator++;
                            totalWidth = returnLineWidth;
                        } else if (layout != null && shapeStyle.selected && !charStyle.smallCaps && !FlagUtil.isSet(runFlags, 27)
                                && model.getDocType() == 0 && (absPos & ~0xffffffffL) == 5764607523034234880L) {
                            int docType = 13;
                        }

                        if (measuredWidth < 0.0F) {
                            // Compressed character still fits
                            if (maxWidth - (returnLineWidth - charWidth + measuredWidth) >= charWidth) {
                                charIterator++;
                                totalWidth = returnLineWidth;
                            }
                        }

                        if (itemType != 68) {
                            break;
                        }
                    }
                }
                totalWidth = returnLineWidth;
            }

            // --------------------------------------------------------
            // Update Item State
            // --------------------------------------------------------
            if (isHaliItem) {
                charIterator = 1;
            }

            item.setBreakType((byte) scriptMode);
            item.setEndOffset(startUnicode + Math.min(charIterator, runLength));

            if (lineBreakMode != 0 && lineBreakMode != 1) {
                item.setVerticalExtent(totalWidth);
                if (itemType == 68) {
                    ((EnclosedTextItem) item).setStemLength(totalWidth);
                }
            } else {
                item.setHorizontalExtent(totalWidth);
                if (itemType == 68) {
                    ((EnclosedTextItem) item).setStemOffset(totalWidth);
                }
            }

            return breakState;
        }

        return layoutSimpleRun(chars, metrics, fillStyle, maxWidth, layout, startUnicode,
                useRomanFont, digitConversionMode, item, runFlags, charStyle,
                paraStyle, shapeStyle, model, insertionMode, lineBreakMode, fontScriptHint, directionFlags);
    }

    public static int measureRun(char[] textArray, CompositeFontMetrics fontMetrics, FillStyle fillStyle,
                                 float maxAvailableWidth, GlyphLayout glyphLayout, int charOffset,
                                 boolean isComplex, int conversionMode, CellRef cellRef,
                                 long logicalPosition, int renderingFlags, CharStyle charStyle,
                                 ParaStyle paraStyle, int bounds) {

        DocumentModel model = cellRef.getDocument();
        boolean isLineFull = FlagUtil.isSet(renderingFlags, 5);
        boolean isLineStart = FlagUtil.isSet(renderingFlags, 4);
        int breakState = 0;
        float totalWidth = 0.0F;
        float measuredWidth = 0.0F; // Width that still fits
        float spaceWidth = fontMetrics.roman.getFixedWidth(fillStyle);

        int textLength = textArray.length;
        long caretOffset = TextEditUtil.getTypeBits(logicalPosition);
        int currentIndex = 0;
        while (currentIndex < textLength) {
            char character = textArray[currentIndex];
            boolean isLast = currentIndex == textLength - 1;
            char nextCharacter;
            if (isLast) {
                nextCharacter = '\0';
            } else {
                nextCharacter = textArray[currentIndex + 1];
            }

            if (conversionMode == 2 && Character.isDigit(character)) {
                if (bounds != 512) {
                    FontUtils.convertDigits(textArray, currentIndex, 1, conversionMode);
                    character = textArray[currentIndex];
                }
                totalWidth += spaceWidth;
                if (glyphLayout != null && fillStyle.linked) {
                    totalWidth += glyphLayout.measureChar(charOffset + currentIndex, character, nextCharacter, fillStyle, fontMetrics.roman, isLast);
                }
            } else if (FontUtils.isCjkChar(character, isComplex, bounds)) {
                totalWidth += spaceWidth;
            } else if (character == ' ') {
                totalWidth += spaceWidth;
            } else if (FontUtils.isSpecialSpace(character)) {
                totalWidth += spaceWidth;
            } else if (character == '\t') {
                totalWidth += spaceWidth;
            } else if (FlagUtil.isPrintableChar(character)) {
                boolean isArabic = FontUtils.isArabicChar(character);
                boolean isIndianScript = cellRef.getItemType() == 0 && FontLayoutUtil.testBit(((TextRun7) cellRef).paragraphFlags, (byte) 0);
                if (!isArabic && !isIndianScript) {
                    totalWidth += spaceWidth;
                    if (glyphLayout != null && fillStyle.linked) {
                        totalWidth += glyphLayout.measureChar(charOffset + currentIndex, character, nextCharacter, fillStyle, fontMetrics.roman, isLast);
                    }
                } else {
                    totalWidth += spaceWidth;
                    int n2 = glyphLayout != null ? glyphLayout.getCharGlyph(charOffset + currentIndex) : 0;
                    if (n2 != 0) {
                        int n3 = (n2 & ~0xffffff) >> 24;
                        if (n3 != 0) {
                            totalWidth += fontMetrics.romanHeight(fillStyle) * n3;
                        }
                    }
                }
            } else {
                if (character == '\u000b' || character == '\n' || character == '\r') {
                    breakState = 3;
                    currentIndex++;
                    cellRef.setTrailingSpace(GlyphSpacing.paragraphMarkSpace);
                    break;
                }
                if ((character == '\f' || character == '\u000e' || character == '\u000f') && !FlagUtil.isSet(renderingFlags, 22)) {
                    if (!isLineFull || currentIndex <= 0 && cellRef.getPreviousItem() == null || isLineStart && currentIndex == 0) {
                        currentIndex++;
                        if (character == '\u000f' && caretOffset == 0L && !charStyle.subscript) {
                            long position = cellRef.getPosition(model);
                            if (isLast) {
                                nextCharacter = model.getCharAt(position + currentIndex);
                            }
                            if ((nextCharacter == '\r' || nextCharacter == '\n' || nextCharacter == '\f' || nextCharacter == '\u0014')
                                    && position + currentIndex + 1L != model.getParagraphEnd(position)) {
                                float markWidth = totalWidth + GlyphSpacing.paragraphMarkWidth;
                                currentIndex++;
                                cellRef.setTrailingSpace(GlyphSpacing.paragraphMarkSpace);
                                breakState = 3;
                                if (nextCharacter == '\u0014') {
                                    breakState = 0;
                                }
                                break;
                            }
                        }
                        cellRef.setTrailingSpace(maxAvailableWidth - totalWidth);
                    }
                    breakState = 4;
                    break;
                }
            }

            if ((int) (totalWidth * 1000.0F) <= (int) (maxAvailableWidth * 1000.0F)) {
                measuredWidth = totalWidth;
                currentIndex++;
                continue;
            }

            breakState = 2;
            if (isLineStart && currentIndex == 0) {
                currentIndex++;
                measuredWidth = totalWidth;
            } else if (glyphLayout.isHangingEnabled()) {
                int docType = model.getDocType();
                if (docType == 0 && (cellRef.getPosition(model) & ~0xffffffffL) == 5764607523034234880L) {
                    docType = 13;
                }
                if (FontUtils.isHangingChar(textArray[currentIndex], docType)) {
                    currentIndex++;
                    measuredWidth = totalWidth;
                }
            }
            break;
        }

        cellRef.setEndOffset(charOffset + currentIndex);
        short ai = cellRef.getOrientation();
        if (ai != 0 && ai != 1) {
            cellRef.setVerticalExtent(measuredWidth);
        } else {
            cellRef.setHorizontalExtent(measuredWidth);
        }
        return breakState;
    }

    private static app.doc.model.CellRef[] cacheSlots = new app.doc.model.CellRef[2];

    public static int findBreakIndex(char[] chars, CompositeFontMetrics metrics, FillStyle fill,
            float limit, GlyphLayout glyphs,
            int offset, boolean vertical, int breakMode,
            LayoutLine startRef,int flags,final CharStyle nFillStyle, final ParaStyle nParaStyle,
            int renderHints)
    {
        boolean isDotPara  = FlagUtil.isSet(flags, 5);
        boolean isRtlPara  = FlagUtil.isSet(flags, 4);

        int result = 0;
        float offset3 = 0.0F;
        float spaceW = metrics.roman.getGlyphAdvance(' ', fill, vertical, renderHints);
        float spaceWJoin = metrics.cjk.getEmWidth(fill);
        int length = chars.length;
        int first = 0;
        while (first < length) {
            char format = chars[first];
            
            boolean isLastChar = first == length - 1;
            char nextChar;
            if (isLastChar) {
                nextChar = '\0';
            } else {
                nextChar = chars[first + 1];
            }
            
            if ((breakMode == 2) && (Character.isDigit(format))) {
                if (renderHints != 512){
                    FontUtils.convertDigits(chars, first, 1, breakMode);
                    format = chars[first];
                }
                
                if (FontUtils.isCjkIdeograph(format)){
                    offset3 += metrics.roman.charAdvance(format, fill, vertical, renderHints);
                }else{
                    offset3 += metrics.glyphWidth(format, fill, vertical,0);
                }

                if(glyphs!= null && fill.linked) {
                	offset3 += glyphs.measureChar(offset + first, format, nextChar, fill, metrics.roman, isLastChar);
			 	}
            
            } else if (FontUtils.isWordBreak(format, vertical, renderHints)) {
                offset3 += metrics.cjk.getGlyphAdvance(format, fill, vertical, renderHints);
            }
            else if (format == ' ') { 
            	char prevChar = (first == 0) ? '\0' : chars[first-1];
            	if((glyphs != null) && glyphs.canJoin(prevChar, nextChar, offset+first, metrics.roman.family)) {
            		offset3 += spaceWJoin;
            	}else{
            		offset3 += spaceW;
            	}
            }else if (FontUtils.isKashida(format)) {
                offset3 += FontUtils.tatweelWidth(metrics, format);
            }
            
            //---Tab
            else if (format == '\t'){
                offset3 += spaceW;
            }
            else if (FlagUtil.isPrintableChar(format)) {
            	
            	if (FontUtils.isKashida(format)) {
            	    offset3 += metrics.fallback.getRawCharAdvance(format, fill, vertical, renderHints);
            	    int flag = glyphs != null ? glyphs.getCharGlyph(offset + first) : 0;
            	    
					if (flag != 0) {
						// the top byte holds the number of tatweel glyphs to add
						int tatCount = (flag & ~0xffffff) >> 24;
						if (tatCount != 0) {
							offset3 += metrics.cjkAdvance('\u0640', fill, vertical, renderHints) * tatCount;
						}
					}
            	}else{
					offset3 += metrics.roman.getGlyphAdvance(format, fill, vertical, renderHints);
				
					if (glyphs != null && fill.linked) {
						offset3 += glyphs.measureChar(offset + first, format, nextChar, fill, metrics.roman, isLastChar);
					}
            	}
            }
            else {
                if ((format == '\u000b') || (format == '\n') || (format == '\r')) {
                    result = 3;
                    ++first;
                    return result;
                }
                if (((format == '\f') || (format == '\u000e') || (format == '\u000f')) && !FlagUtil.isSet(flags, 22))
                {
                    if (!isDotPara || first <= 0 && startRef.getNextRef() == null || isRtlPara && first == 0) {
                        ++first;
                    }
                    return 4;
                }
            }
            
            if ((int)(offset3 * 1000.0F) <= (int)(limit * 1000.0F)) {
				++first;
				continue;
			}
			result = 2;
			if (isRtlPara && (first == 0)) {
				++first;
			} 
			else if (glyphs.isBreakable())
			{
                DocumentModel doc = startRef.getDocument();
                int bodytype = doc.getCharCount();
                if (bodytype == 0 && (startRef.getStartOffset(doc) & ~0xffffffffL) == 5764607523034234880L) {
                    bodytype = 13;
                }
                if (FontUtils.isBreakChar(chars[first], bodytype)) {
                    ++first;
                }
			}
			break;
        }
        return result;
    }

    public static float measureRunWidth(DocumentModel doc,final CharStyle nFillStyle,final ParaStyle nParaStyle,
    		final ShapeStyle abParaStyle, final TextRun textRun,GlyphLayout glyphs,
            int start, int count, float lineLimitWidth,
            boolean vertical, int renderHints){
    	DecodedText text = textRun.getText();
    	if(text == null){
    		return 0F; 
    		}
    	int features = FontFeatureUtil.getDefaultFeatures(doc, nFillStyle, nParaStyle, abParaStyle, -1, 0);
		// on this page type the decimal point is measured as a comma
		if (((LineLayout)glyphs).getOwner().getContainer() instanceof PageStateExtended) {
            for (int i = text.start; i < text.length(); i++) {
                if (text.charAt(i) == '.') {
                    text.setCharAt(i, ',');
                }
            }
        }
		int layoutFlags = nFillStyle.layoutFlags;
		int firstRun = textRun.findFirst(start);
		if (firstRun < 0)
		{
			return 0.0F;
		}
		DecodedText item = DecodedText.obtain();
		boolean bool = false;
		boolean isSeparet = false;
		int lastDigit = -1;
		float offset = 0.0F;
		boolean keepBreaks = FlagUtil.isSet(renderHints, 22);
		for(int runIndex = firstRun;runIndex<textRun.size();++runIndex){
			cacheSlots = textRun.fill(runIndex,cacheSlots);
			AttrStyleManager attrStyle = (AttrStyleManager)doc.getStyleManager();
			CompositeFontMetrics compFontmetrics = FontCache.getCompositeFontMetrics(FontCache.getCellFont(cacheSlots[0],cacheSlots[1],attrStyle));
			FillStyle fillStyle = attrStyle.getFill(cacheSlots[0],cacheSlots[1],cacheSlots[0].getStyleIndex());
			boolean hidden = attrStyle.isHidden(cacheSlots[0],cacheSlots[1]);
			int start2 = runIndex == firstRun?start +1:textRun.getStartPosition(runIndex);
			int end2   = textRun.endOf(runIndex);
			
			if(count == 0){
				for(int pos = start2;pos<end2;++pos){
					char ch = text.charAt(pos+text.start);
					if(ch == '\t'){
						end2 = pos;
						bool = true;
					}
					else if((ch >= '\n' && ch <= '\u000f') && (!keepBreaks || (ch != '\u000f' && ch != '\f' && ch != '\u000e'))){
						end2 = pos;
						isSeparet = true;
					}
				}
				if (attrStyle.hasObjectAt(cacheSlots[0])) {
					ISolidObject solidObj = BorderUtil.getObject(doc ,attrStyle.getObjectId(cacheSlots[0]));
					if ((solidObj != null) && (solidObj.getLayoutType() == 6)) {
						Rectangle2D.Float rect = ShapeLayoutUtil.getBoundsWithBorder(solidObj, new Rectangle2D.Float());
						offset += (vertical ? rect.height : rect.width);
					}
				}
				item.set(text.base, -1L, text.start + start2, end2 - start2);
				if(!attrStyle.isSkipped(cacheSlots[0],cacheSlots[1],nFillStyle,true)){
					offset+= measureSegments(null,item.getChars(), 0, item.length, compFontmetrics, fillStyle,doc, nFillStyle, nParaStyle, abParaStyle, 0.0F, 
							glyphs, item.start, hidden, (byte) 0, (short) 0, layoutFlags, lineLimitWidth , 0, (byte) 0, false, features,false);
				}
				
			}
			else {
				boolean hasDigits = false;
				for (int pos = start2; pos < end2; ++pos) {
					char ch = text.charAt(pos+text.start);

					if (ch =='.') {
						end2 = pos;
						bool = true;
					}
					else if (ch == '\t') {
						end2 = pos;
						isSeparet = true;
					}
					else if ((ch >= '\n') && (ch <= '\u000f')) {
						if (!keepBreaks || ((ch != '\u000f') && (ch != '\f') && (ch != '\u000e'))) {
							end2 = pos;
							isSeparet = true;
						}
					}
					else if ((ch >= '0') && (ch <= '9') && ((lastDigit < 0) || ((pos - lastDigit) == 1))) {
						lastDigit = pos;
						hasDigits = true;
					}
					else if ((ch == ',') && (lastDigit >= 0) && ((pos - lastDigit) == 1)) {
						lastDigit = pos;
						hasDigits = true;
					}
				}
				if (attrStyle.hasObjectAt(cacheSlots[0])) {
					ISolidObject solidObj = BorderUtil.getObject(doc, attrStyle.getObjectId(cacheSlots[0]));
					if ((solidObj != null) && (solidObj.getLayoutType() == 6)) {
						Rectangle2D.Float rect = ShapeLayoutUtil.getBoundsWithBorder(solidObj, new Rectangle2D.Float());
						offset += (vertical ? rect.height : rect.width);
					}
				}
				if (hasDigits) {
					item.set(text.base, -1L, text.start + start2, lastDigit - start2 + 1);
					// width up to the last digit; measured but not added to the result
					float digitsWidth = offset;
					if (!attrStyle.isSkipped(cacheSlots[0],cacheSlots[1],nFillStyle, true)) {
						digitsWidth += measureSegments(null,item.getChars(), 0, item.length, compFontmetrics, fillStyle,doc, nFillStyle, nParaStyle, abParaStyle, 0.0F, 
							glyphs, item.start, hidden, (byte) 0, (short) 0, layoutFlags, lineLimitWidth , 0, (byte) 0, false, features,false);
					}
				}
				item.set(text.base, -1L, text.start + start2, end2 - start2);
				
				if (!attrStyle.isSkipped(cacheSlots[0],cacheSlots[1],nFillStyle, true)) {
					offset += measureSegments(null,item.getChars(), 0, item.length, compFontmetrics, fillStyle,doc, nFillStyle, nParaStyle, abParaStyle, 0.0F, 
						glyphs, item.start, hidden, (byte) 0, (short) 0, layoutFlags, lineLimitWidth , 0, (byte) 0, false, features,false);
				}
			}
			if (bool || isSeparet) {
				break;
			}
        
		}
		if (item.getEndIndex() > item.getBeginIndex()) {
			char ch = item.charAt(item.getEndIndex()-1);
			if ((ch == '\u000b') || (ch == '\n') || (ch == '\r')) {
				offset -= (float) GlyphSpacing.offset;
			}
		}
		item.set(null, -1L, 0, 0);
		DecodedText.release(item);
		return offset;
	}

	public static float measureWidth(DocumentModel doc, LayoutNode node){
		return measureHeight(doc, node, null, null);
	}

	public static float measureHeight(DocumentModel doc,LayoutNode node,final CharStyle nParaStyle,final ShapeStyle abParaStyle)
    {
        float result 		= 0.0F;
    	Bounds linePos		= TreeUtils.obtainBounds();

        MeasureState meas = (MeasureState)FontUtils.getMeasurer();
        meas.clear(); 
    	   
        try {
	        long from 	= node.getStartOffset(doc);
	        long to 	= node.getEndOffset(doc);
	         
	        TextSpacingAdjuster pi = doc.hasHandler(21) ? (TextSpacingAdjuster)doc.getHandler(21) : null;
	        AttrStyleManager abi = (AttrStyleManager)doc.getStyleManager();
	        DecodedText txtInfo = doc.getRange(from, to - from);
	         
	        long lastPara	= from;
	        int pos 		= txtInfo.start;
	        int lineEnd 	= pos + txtInfo.length;
	        float breakWidth = 0.0F;
	        meas.configure(true, false);
	        boolean wholeLine 	= true;
	        float t = node.getMarginTop();
	        meas.begin(txtInfo, pos); 
	        boolean hasObjects = abParaStyle != null && abParaStyle.textStyle != null && abParaStyle.textStyle.hasObjects();
	        
	        while ( pos < lineEnd )
	        { 
	        	int limit = meas.valueAt(pos);
	        	
	        	if (TextEditor.hasStyledItemAt(doc, pos + txtInfo.baseOffset))
	        	{
	        		limit = (int)(node.getChildAt(from + pos - txtInfo.start).getLimit(doc) - from + txtInfo.start);    
	        	}		         
	        	
		        if (doc.getEditor().getBreakMode((CellRef) doc) == 11) 
		        {
		        	for (int c = pos; c < limit; ++c) 
		        	{
		        		if (txtInfo.charAt(c) == ' ') 
		        		{
		        			limit = c;		
		    	            break;
		                }
		    	    }        
		        }
		         
	        	if (limit <= pos)
	        		limit = pos + 1;
	        	       	
	        	char ch = txtInfo.charAt(pos);
		         
		        if (ch == ' ' || ch == '\u3000' || ch == '\u2003' ||
		        	ch == '\t' || ch >= '\n' && ch <= '\u000f') 
		         {
		        	 pos = limit;
		        	 continue;
		         } 
		        boolean wordBreak = false;
		        if (FontUtils.isWordBreak(ch, true, 0)){		         
		        	 if((from + pos - txtInfo.start) < lastPara)
		        	 {		        		 
		        		 result = Math.max(result, breakWidth + t);
		        		 pos = limit;
		        		 continue;
		        	 }
		        	 wordBreak = true;
		        	 lastPara = doc.alignPos(from + pos - txtInfo.start);	  
		         }
		         if (hasObjects)
		         {
		        	 for (int c = pos; c < limit; ++c) 
			         {
	                        if (txtInfo.charAt(c) == '\b') 
	                        {
	                            app.doc.model.CellRef cache   = doc.getLeafElement(from + c).asCursor();
	                            ISolidObject obj  = BorderUtil.getObject(doc, abi.getObjectId(cache));
	                            
	                            if (obj != null) {
	                                if (obj.getLayoutType() <= 3L)
	                                {	                            	
	                                    result = Math.max(result, objectWidth(doc, node.getModel(), nParaStyle, abParaStyle, cache, obj));
	                                } 
	                                else if (c + 1 < lineEnd &&  txtInfo.charAt(c+1) == '\b') 
	                                {
	                                    ++limit;
	                                }
	                            }
	                        }
			         } 
		        }
		        long startPos = from + pos - txtInfo.start;
		        long endPos = from + limit - txtInfo.start;
		        linePos = node.locate(startPos, false, linePos);
		        float startX = linePos.h;
		        if (linePos == null) {
		        	break;
		        }
		        LayoutNode leaf;
		        // descend to the innermost node at the start position
		        for (leaf = node; leaf != null && leaf.getFirstChild() != null; leaf = leaf.getChildAtOffset(startPos, false)) {
		        }
		        if (leaf != null && pi != null && abi.compare(leaf.getModel(), node.getModel()) > 0) {
		        	float oldEnd = endPos;
		        	endPos = pi.endOfKind(leaf);
		        	limit = (int) (limit + (oldEnd > endPos ? oldEnd : endPos - oldEnd));
		        }
		        if (leaf != null) {
		        	BorderFrame frame = (BorderFrame) leaf.getFrame();
		        	if (frame != null) {
		        		if ((float) leaf.getStartOffset(doc) == startPos) {
		        			LayoutNode prev = leaf.getPrevious();
		        			if (prev == null || prev.getFrame() != frame) {
		        				frame = null;
		        			}
		        		}
		        		if (frame != null) {
		        			linePos.h -= frame.getInset();
		        		}
		        	}
		        }
		        float lineStart;
		        if (wholeLine) {
		        	lineStart = pos == txtInfo.start ? 0.0F : linePos.h;
		        } else {
		        	lineStart = linePos.h;
		        }
		        linePos = node.locate(endPos, true, linePos);
		        if (linePos == null) {
		        	break;
		        }
		        LayoutNode endLeaf;
		        // descend to the innermost node at the end position
		        for (endLeaf = node; endLeaf != null && endLeaf.getFirstChild() != null; endLeaf = endLeaf.getChildAtOffset(endPos, true)) {
		        }
		        if (endLeaf != null) {
		        	BorderFrame frame = (BorderFrame) endLeaf.getFrame();
		        	if (frame != null) {
		        		if (endLeaf.getEndOffset(doc) == endPos) {
		        			LayoutNode next = endLeaf.getNext();
		        			if (next == null || next.getFrame() != frame) {
		        				frame = null;
		        			}
		        		}
		        		if (frame != null) {
		        			linePos.h += frame.getInset();
		        		}
		        	}
		        }
		        if (wordBreak) {
		        	breakWidth = linePos.h - lineStart;
		        }
		        if (wholeLine) {
		        	wholeLine = false;
		        	TextElement para = doc.getParaAt(from, abParaStyle.textStyle);
		        	if (para != null) {
		        		para.resolve(doc);
		        		if (para.getCount(doc) != 0) {
		        			float labelWidth = 0.0F;
		        			if (node instanceof ParaNode && ((ParaNode) node).getLabel() != null) {
		        				labelWidth = ((ParaNode) node).getLabel().getWidth();
		        			}
		        			result = Math.max(result, Math.abs(startX - linePos.h) + (abParaStyle.layoutMode == 0 ? t : node.getBaseHeight() + labelWidth));
		        		} else {
		        			result = Math.max(result, linePos.h - lineStart + t);
		        		}
		        	} else {
		        		result = Math.max(result, linePos.h - lineStart + t);
		        	}
		        } else {
		        	result = Math.max(result, linePos.h - lineStart + t);
		        }
	        	pos = limit;  
	        } 
	        meas.end();
	        
	        if (wholeLine) {
	        	result = node.getBaseHeight() + t;
	        	if (node.getNodeType() == 3 && ((ParaNode) node).getLabel() != null) {
	        		result += node.getFirstChild().getExtent();
	        	}
	        	result = result > 0.0F ? result : 0.0F;
	        }
	        DecodedText.release(txtInfo);
        }catch ( Exception ex ) {
        	// the width measured so far is returned
        } finally {
        	linePos.flush();
        	meas.release();
        }
	      
	      return result;
    }

	private static float objectWidth(DocumentModel doc, TextElement attr, CharStyle nav,ShapeStyle style,
		                                                   app.doc.model.CellRef cellRef,ISolidObject obj){
        boolean hide = ((AttrStyleManager)doc.getStyleManager()).isSuppressed(cellRef,attr.getFlags(),nav,true);
        if(!hide && obj != null){
    		if(nav.baseline != 0 && obj.getPrintMode() == 0)
    			hide = true;   
    		else if(TextEditUtil.isTextObject(obj) && ((ShapeEditor)doc.getRootStore(2)).isMarkHide())
    		    hide = true; 
    		
    		if(!hide){ 
                return ShapeLayoutUtil.getBoundsWithBorder(obj, new Rectangle2D.Float()).width;
    	     }	
    	}
        return 0.0F;
	}

	public static boolean checkPlacement(DocumentModel doc, AttrStyleManager abInf,CharStyle fillStyle,ShapeStyle paraStyle,
			long from,long to,long pageFlag){		 
		 
		 LayoutHelper.applyRun(doc, from, to, pageFlag, fillStyle, paraStyle);  
		 if(paraStyle.textStyle.hasRuns() && paraStyle.textStyle.isClosed())
			 return true; 
		 return false;
		 
	 }

    public static final char[] tatweelChars = {'\u0640'};

    // Measures the text word by word without a full layout; the result holds the overall width
    // and the width of the first word. Returns null where the text needs a full layout.
    private static float[] measureLine(DocumentModel docModel, TextRun firstRun, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, FormatOptions formatOptions, long lStart, long lEnd, long lTime, float fGap, float fBase, boolean bCalc) {
        float fWidth = 0.0f;
        float fHeight = 0.0f;
        LayoutNode drawObject = null;
        float maxWidth = DlgUtility.toPixels(1584.0f);
        DocumentPane documentPane = (DocumentPane) EditorHelper.getActiveEditor(docModel.getApplication().getFrame().getActiveViewId());
        AlignParams alignParams = (AlignParams) FontUtils.getAlignParams();
        boolean bAborted = false;
        float[] fCache;
        try {
            if (shapeStyle != null) {
                alignParams.setOptions(shapeStyle.locked, bCalc);
            }
            alignParams.begin();
            if (shapeStyle.textStyle == null) {
                HeadTable.prepareText(docModel, lStart, lEnd, lTime, charStyle, shapeStyle, true);
            }
            AttrStyleManager attrStyleManager = (AttrStyleManager) docModel.getStyleManager();
            boolean bIsJustify0 = charStyle.bold;
            boolean bIsJustify = charStyle.wrapped || shapeStyle.printable || shapeStyle.editable || shapeStyle.grouped;
            DecodedText decodedText = shapeStyle.textStyle.getText();
            int nIndex2 = decodedText.start;
            int nEndIndex = nIndex2 + decodedText.length;
            alignParams.setOptions(true, false);
            alignParams.setText(decodedText, nIndex2);
            boolean bHasRun = false;
            CompositeFont compositeFont = null;
            CompositeFontMetrics compositeFontMetrics = null;
            FillStyle fillStyle = null;
            boolean bIsTwoByte = true;
            int currType = 0;
            short[] attr2 = null;
            short[] prevShadowAttr = null;
            short[] prevAttr1 = null;
            short[] shadowAttr = null;
            float borderWidth = 0.0f;
            boolean bIsMath = false;
            float fWidth2 = 0.0f;
            long timeBase = lStart - nIndex2;
            int i2 = nIndex2;
            loop0: while (true) {
                if (i2 < nEndIndex) {
                    if (TextEditor.hasStyledItemAt(docModel, i2 + decodedText.offset)) {
                        bAborted = true;
                        break loop0;
                    }
                    char c = decodedText.charAt(i2);
                    char chNext = '\uffff';
                    if (i2 + 1 < nEndIndex) {
                        chNext = decodedText.charAt(i2 + 1);
                    }
                    if (chNext != '\uffff' && Character.isHighSurrogate(c) && Character.isLowSurrogate(chNext)) {
                        ++i2;
                    }
                    if (c == '\u0000' || c != '\b' && shapeStyle.textStyle.isHiddenAt(i2)) {
                        ++i2;
                        continue;
                    }
                    int nCharIndex2 = alignParams.nextBreak(i2);
                    // a break at the end of the text stops before its last character
                    if (nCharIndex2 != nEndIndex || i2 != --nCharIndex2) {
                        if (nCharIndex2 <= i2)
                            nCharIndex2 = i2 + 1;
                        float _wordWidth2 = 0.0f;
                        float fHyphenWidth = 0.0f;
                        boolean bHyphen = false;
                        if (c != '\u0010' && c != '\u0011' && c != ' ' && c != '\u3000' && c != '\u2003' && (c < '\n' || c > '\u000f')) {
                            int i3 = i2;
                            while (true) {
                                wordScan: {
                                    if (i3 < nCharIndex2) {
                                        if (!bHasRun) {
                                            bIsMath = shapeStyle.textStyle.isHiddenAt(i3);
                                        }
                                        c = decodedText.charAt(i3);
                                        if (c == '\u00b7') {
                                            nCharIndex2 = alignParams.nextBreak(i3 + 1);
                                        }
                                        int docType = docModel.getStyleManager().getDocType((DocElement) docModel);
                                        if (c == '-' && docType == 15) {
                                            nCharIndex2 = i3 + 1;
                                        }
                                        if (c >= '\u2460' && c <= '\u2473') {
                                            nCharIndex2 = i3 + 1;
                                        }
                                        if (c == '\u00a0') {
                                            nCharIndex2 = alignParams.nextBreak(i3 + 1);
                                        }
                                        if (bIsMath && c != '\b') {
                                            bHasRun = shapeStyle.textStyle.isHiddenFrom(i3, 1);
                                            if (i3 == i2) {
                                                i2++;
                                            }
                                            i3++;
                                            continue;
                                        }
                                        if (c == ' ' || c == '\u3000' || c == '\u2003') {
                                            boolean specialSpaceKern = false;
                                            if (!bIsJustify0 || c != ' ' || FontUtils.isSpecialFamily(compositeFontMetrics.getFont().getFamily()))
                                                ;
                                            else {
                                                char c1 = i3 == 0 ? (char) 0 : decodedText.charAt(i3);
                                                char c2 = i3 == nEndIndex - 1 ? (char) 0 : decodedText.charAt(i3 + 1);
                                                specialSpaceKern = FontUtils.needsKerning(c1, c2);
                                            }
                                            if (specialSpaceKern)
                                                _wordWidth2 = compositeFontMetrics.cjk.getEmWidth(fillStyle);
                                            else
                                                _wordWidth2 = compositeFontMetrics.charWidth(c, fillStyle, true, 0);
                                            fWidth2 += _wordWidth2;
                                            nCharIndex2 = i3 + 1;
                                        } else {
                                            if (c >= '\n' && c <= '\u000f') {
                                                fWidth = Math.max(fWidth2, fWidth);
                                                fWidth2 = 0.0f;
                                            }
                                            if (!bHasRun) {
                                                shapeStyle.runs = shapeStyle.textStyle.getRunsAt(i3, 0, shapeStyle.runs);
                                                compositeFont = FontCache.getFont(shapeStyle.runs[0], shapeStyle.runs[1], attrStyleManager);
                                                compositeFontMetrics = FontCache.getCompositeFontMetrics(compositeFont);
                                                fillStyle = attrStyleManager.getFillStyle(formatOptions, shapeStyle.runs[0], shapeStyle.runs[1], shapeStyle.runs[0].getStyleAttributes());
                                                if (!attrStyleManager.canMeasureDirectly(shapeStyle.runs[0], shapeStyle.runs[1], charStyle) && (attrStyleManager.getFieldLevel(shapeStyle.runs[0], shapeStyle.runs[1]) > 0 || attrStyleManager.getSpecialCount(shapeStyle.runs[0]) > 0)) {
                                                    bAborted = true;
                                                    break loop0;
                                                }
                                                if (c == '\b') {
                                                    currType = 1;
                                                } else {
                                                    DocElement cellRef = shapeStyle.runs[0];
                                                    short[] sArrayM = cellRef.getAttributes(docModel);
                                                    int sPosture = attrStyleManager.getAttrBits(sArrayM, 16040, 64) >> 2 & 3;
                                                    if (sPosture == 0 || sPosture == 2) {
                                                        if (attrStyleManager.getAttrValue(sArrayM, -282) > 0 || attrStyleManager.getAttrValue(sArrayM, -277) == 1) {
                                                            currType = 2;
                                                        } else if (attrStyleManager.getAttrValue(cellRef.getStyleAttributes(), 32733) >= 0) {
                                                            currType = 2;
                                                        } else {
                                                            currType = 0;
                                                        }
                                                    } else {
                                                        currType = 2;
                                                    }
                                                }
                                                attr2 = prevAttr1;
                                                prevShadowAttr = shadowAttr;
                                                float temp = borderWidth;
                                                prevAttr1 = attrStyleManager.getBorderAttrs(shapeStyle.runs[0], shapeStyle.runs[1]);
                                                if (prevAttr1 != null) {
                                                    shapeStyle.autoSize = false;
                                                    borderWidth = BorderStrokeFactory.getStrokeWidth(attrStyleManager.getValue205(prevAttr1), attrStyleManager.getPercent203(prevAttr1) * DlgUtility.POINT_TO_PIXEL);
                                                    if ((shadowAttr = attrStyleManager.getShadowAttrs(shapeStyle.runs[0], shapeStyle.runs[1])) != null && attrStyleManager.hasShadow(shadowAttr)) {
                                                        borderWidth *= 2.0f;
                                                    }
                                                } else {
                                                    shadowAttr = null;
                                                    borderWidth = 0.0f;
                                                }
                                                if (attr2 != null && (attr2 != prevAttr1 || !Arrays.equals(prevShadowAttr, shadowAttr))) {
                                                    if (i3 > i2) {
                                                        _wordWidth2 += temp;
                                                    }
                                                    fWidth2 += temp;
                                                }
                                            }
                                            if (currType == 0) {
                                                float fAdvance;
                                                if (c == '\t') {
                                                    fAdvance = computeTabAdvance(docModel, charStyle, paraStyle, shapeStyle, fWidth2, firstRun, i3, fBase);
                                                    if (i3 == i2)
                                                        _wordWidth2 += fAdvance;
                                                } else {
                                                    fAdvance = compositeFontMetrics.charWidth(c, fillStyle, attrStyleManager.isKerningOn(shapeStyle.runs[0]), compositeFont.flags);
                                                    if (bIsJustify) {
                                                        fAdvance = HeadTable.adjustWidth(compositeFontMetrics.cjk, i3, fAdvance, null, charStyle, paraStyle, shapeStyle, docModel, true);
                                                    }
                                                    _wordWidth2 += fAdvance;
                                                }
                                                fWidth2 += fAdvance;
                                            } else if (currType == 1) {
                                                Rectangle2D.Float bounds = new Rectangle2D.Float();
                                                ISolidObject solidObject = BorderUtil.getObject(docModel, attrStyleManager.getObjectIndex(shapeStyle.runs[0]));
                                                if (solidObject == null) {
                                                    if (i3 == i2) {
                                                        i2++;
                                                    }
                                                    i3++;
                                                    continue;
                                                }
                                                byte layoutType = solidObject.getLayoutType();
                                                if (layoutType > 3 && (layoutType != 6 || bIsMath)) {
                                                    if (i3 == i2) {
                                                        i2++;
                                                    }
                                                } else {
                                                    float _wordWidth3;
                                                    if (solidObject.getObjectType() == 3 && TableHelper.isInTableCell(docModel, timeBase) && paraStyle.layoutMode > 1) {
                                                        _wordWidth3 = fBase;
                                                    } else {
                                                        _wordWidth3 = ShapeLayoutUtil.getOriginalBounds(solidObject, bounds).width;
                                                    }
                                                    _wordWidth2 += _wordWidth3 + fGap;
                                                    fWidth2 += _wordWidth3;
                                                    if (bIsTwoByte) {
                                                        fHeight += fGap;
                                                        fHeight += shapeStyle.lineWidth + shapeStyle.miterLimit;
                                                        fHeight += shapeStyle.dashStyle == 1 ? shapeStyle.dashOffset : 0.0f;
                                                        ShapeNode textNode = TableHelper.getShapeNode(docModel, lStart);
                                                        if (layoutType == 6 && shapeStyle.miterLimit < 0.0f && textNode != null && textNode.getCellAtOffset(lStart, docModel) != null) {
                                                            PageLayout pageLayout = textNode.getCellAtOffset(lStart, docModel);
                                                            if (pageLayout.getFrame().getWrapType() == 0) {
                                                                fHyphenWidth = pageLayout.getFrame().getIndent();
                                                                bHyphen = true;
                                                            }
                                                        }
                                                    }
                                                    if (layoutType <= 3) {
                                                        _wordWidth2 -= shapeStyle.lineWidth + shapeStyle.miterLimit;
                                                    }
                                                }
                                            } else {
                                                int endPos = (int) (docModel.getElementEnd(i3 + lStart) - lStart);
                                                if (drawObject == null) {
                                                    drawObject = DrawObjectFactory.createFromType(firstRun, (short) 4, docModel);
                                                }
                                                CellRef cellRef = (CellRef) DrawObjectFactory.createFromType(docModel.getElementAt(i3 + lStart), (short) 0, docModel);
                                                cellRef.setParent(drawObject);
                                                cellRef.setStart(i3);
                                                cellRef.setEnd(endPos);
                                                cellRef.init(docModel, firstRun, charStyle, shapeStyle, paraStyle, 0);
                                                float cellWidth = cellRef.measureWidth(docModel, charStyle, paraStyle, shapeStyle);
                                                _wordWidth2 += cellWidth;
                                                fWidth2 += cellWidth;
                                                cellRef.dispose();
                                                if (endPos >= nCharIndex2) {
                                                    nCharIndex2 = endPos;
                                                    break wordScan;
                                                }
                                                i3 = endPos;
                                            }
                                            if (prevAttr1 != null) {
                                                if (i3 == i2 || !bHasRun && (prevAttr1 != attr2 || !Arrays.equals(prevShadowAttr, shadowAttr))) {
                                                    _wordWidth2 += borderWidth;
                                                }
                                                if (bIsTwoByte && i3 == i2) {
                                                    fWidth2 += borderWidth;
                                                } else if (i3 >= i2 && i3 < nCharIndex2 && !bHasRun && (prevAttr1 != attr2 || !Arrays.equals(prevShadowAttr, shadowAttr))) {
                                                    fWidth2 += borderWidth;
                                                }
                                            }
                                            if (!(_wordWidth2 + shapeStyle.lineWidth + shapeStyle.miterLimit > maxWidth)) {
                                                bHasRun = shapeStyle.textStyle.isHiddenFrom(i3, 1);
                                                i3++;
                                                continue;
                                            }
                                        }
                                    }
                                }
                                // the word is complete: record the first word's width
                                if (prevAttr1 != null) {
                                    _wordWidth2 += borderWidth;
                                }
                                float fGap0;
                                if (bHyphen) {
                                    fGap0 = _wordWidth2 + (shapeStyle.lineWidth + fHyphenWidth);
                                } else {
                                    fGap0 = _wordWidth2 + (shapeStyle.lineWidth + shapeStyle.miterLimit);
                                }
                                if (bIsTwoByte) {
                                    int docType = docModel.getStyleManager().getDocType((DocElement) docModel);
                                    fGap0 = fGap0 + (shapeStyle.dashStyle == 1 && docType != 14 ? shapeStyle.dashOffset : 0.0f) + fGap;
                                }
                                if (bIsTwoByte) {
                                    fHeight = fGap0;
                                }
                                if (fGap0 >= maxWidth) {
                                    fGap0 = maxWidth;
                                }
                                if (fHeight <= maxWidth) {
                                    fHeight = Math.max(fHeight, fGap0);
                                } else {
                                    fHeight = Math.min(fHeight, maxWidth);
                                }
                                bIsTwoByte = false;
                                bHasRun = shapeStyle.textStyle.isHiddenFrom(nCharIndex2 - 1, 1);
                                break;
                            }
                        } else {
                            if (fillStyle == null) {
                                shapeStyle.runs = shapeStyle.textStyle.getRunsAt(i2, 0, shapeStyle.runs);
                                compositeFont = FontCache.getFont(shapeStyle.runs[0], shapeStyle.runs[1], attrStyleManager);
                                compositeFontMetrics = FontCache.getCompositeFontMetrics(compositeFont);
                                fillStyle = attrStyleManager.getFillStyle(formatOptions, shapeStyle.runs[0], shapeStyle.runs[1], shapeStyle.runs[0].getStyleAttributes());
                                if (attrStyleManager.getFieldLevel(shapeStyle.runs[0], shapeStyle.runs[1]) > 0 || attrStyleManager.getSpecialCount(shapeStyle.runs[0]) > 0) {
                                    bAborted = true;
                                    break loop0;
                                }
                            }
                            if (c != ' ' && c != '\u3000' && c != '\u2003') {
                                fWidth = Math.max(fWidth2, fWidth);
                                fWidth2 = 0.0f;
                            } else {
                                boolean specialSpaceKern = false;
                                if (!bIsJustify0 || c != ' ' || FontUtils.isSpecialFamily(compositeFontMetrics.getFont().getFamily()))
                                    ;
                                else {
                                    char c1 = i2 == 0 ? (char) 0 : decodedText.charAt(i2);
                                    char c2 = decodedText.charAt(i2 + 1);
                                    specialSpaceKern = FontUtils.needsKerning(c1, c2);
                                }
                                float _wordWidth;
                                if (specialSpaceKern)
                                    _wordWidth = compositeFontMetrics.cjk.getEmWidth(fillStyle);
                                else
                                    _wordWidth = compositeFontMetrics.charWidth(c, fillStyle, true, 0);
                                nCharIndex2 = i2 + 1;
                                fWidth2 += _wordWidth;
                            }
                            bHasRun = false;
                        }
                        i2 = nCharIndex2;
                        if (i2 < nEndIndex - 1) {
                            continue;
                        }
                    }
                }
                if (prevAttr1 != null) {
                    fWidth2 += borderWidth;
                }
                fWidth = Math.max(fWidth, fWidth2);
                break;
            }
        }
        catch (Exception exception) {
            // a failed measure keeps the widths gathered so far
        }
        finally {
            float fTotal = fWidth + (shapeStyle.lineWidth + shapeStyle.miterLimit + (shapeStyle.dashStyle == 1 ? shapeStyle.dashOffset : 0.0f)) + fGap;
            fCache = shapeStyle.cachedPath;
            if (fCache == null || fCache.length != 2) {
                fCache = new float[2];
                shapeStyle.cachedPath = fCache;
            }
            fCache[0] = fTotal;
            fCache[1] = fHeight;
            if (drawObject != null) {
                drawObject.dispose();
            }
            alignParams.end();
            alignParams.release();
        }
        return bAborted ? null : fCache;
    }

    // Uses the quick measure where the paragraph allows it, else lays the text out in full.
    public static float[] measureBlock(DocumentModel docModel, TextRun firstRun, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, FormatOptions formatOptions, long lStart, long lEnd, long lTime, float fGap, float fBase, LayoutNode parentNode, boolean bCalc) {
        byte oldLineStyle;
        byte oldShapeType;
        float oldMiterLimit;
        float oldDashLength;
        float oldScale;
        float[] result = null;
        if (paraStyle.bulletType == 1 || paraStyle.bulletType == 0) {
            result = LayoutUtils.measureLine(docModel, firstRun, charStyle, paraStyle, shapeStyle, formatOptions, lStart, lEnd, lTime, fGap, fBase, bCalc);
        }
        if (result == null) {
            oldLineStyle = shapeStyle.lineStyle;
            oldShapeType = shapeStyle.shapeType;
            oldMiterLimit = shapeStyle.miterLimit;
            oldDashLength = shapeStyle.dashLength;
            oldScale = shapeStyle.scale;
            try {
                int hints;
                LayoutElement layoutElement = (LayoutElement) DrawObjectFactory.createFromType(firstRun, (short) 4, docModel);
                layoutElement.setParent(parentNode);
                layoutElement.setLayoutMode((short) 2);
                shapeStyle.lineStyle = 0;
                shapeStyle.shapeType = 0;
                hints = FlagUtil.setTextFlag(FlagUtil.setTextFlag(FlagUtil.setTextFlag(0, 2, true), 8, true), 4, true);
                layoutElement.setSize(2.1474836E09F, paraStyle.hangIndent);
                shapeStyle.dirtyFlag = true;
                layoutElement.layout(docModel, charStyle, paraStyle, shapeStyle, null, null, null, lStart, lEnd, lTime, (short) 2, hints, paraStyle.hangIndent);
                result = shapeStyle.cachedPath;
                if (result == null || result.length != 2) {
                    result = new float[2];
                    shapeStyle.cachedPath = result;
                }
                result[0] = layoutElement.getLayoutWidth();
                result[1] = LayoutUtils.measureHeight(docModel, layoutElement, charStyle, shapeStyle);
                layoutElement.recycle();
            } catch (Exception exception) {
                // a failed layout keeps whatever was measured
            } finally {
                shapeStyle.lineStyle = oldLineStyle;
                shapeStyle.shapeType = oldShapeType;
                shapeStyle.miterLimit = oldMiterLimit;
                shapeStyle.dashLength = oldDashLength;
                shapeStyle.scale = oldScale;
                shapeStyle.dirtyFlag = false;
            }
            if (result == null) {
                result = new float[2];
            }
        }
        return result;
    }

    // Distance from the current position to the next tab stop.
    private static final float computeTabAdvance(DocumentModel doc, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, float currentWidth, TextRun textRun, int placementIndex, float allocatedWidth) {
        boolean tabHandled = false;
        float delta = 0.0f;
        int arraySize = shapeStyle.gradientIndex;
        float newWidth = shapeStyle.dashStyle == 2 ? shapeStyle.dashOffset + shapeStyle.lineWidth : currentWidth;
        for (int tabIndex = 0; tabIndex < arraySize; ++tabIndex) {
            if ((int) (shapeStyle.dashPattern[tabIndex] + 0.95f) <= (int) (currentWidth + 0.95f)) continue;
            if (charStyle.level && (int) (newWidth + 0.95f) > (int) (currentWidth + 0.95f) && (int) (shapeStyle.dashPattern[tabIndex] + 0.95f) > (int) (newWidth + 0.95f)) {
                delta = newWidth - currentWidth;
            } else {
                delta = shapeStyle.dashPattern[tabIndex] - currentWidth;
                if (delta > 0.0f) {
                    delta = delta > allocatedWidth ? allocatedWidth : delta;
                }
                if (delta < 0.0f) {
                    delta = 0.0f;
                }
            }
            tabHandled = true;
            break;
        }
        if (!tabHandled) {
            if (charStyle.level && (int) (newWidth + 0.95f) > (int) (currentWidth + 0.95f)) {
                delta = newWidth - currentWidth;
            } else {
                float tabSpacing = charStyle.lineSpacing;
                if (EditorHelper.isGroupF(doc.getAppType())) {
                    tabSpacing = doc.getStyleManager().getDefaultTabStop(textRun) * DlgUtility.POINT_TO_PIXEL;
                }
                if (currentWidth >= 0.0f) {
                    delta = ((int) ((double) (currentWidth / tabSpacing) + 1.0E-4) + 1) * tabSpacing - currentWidth;
                } else {
                    delta = -currentWidth - (float) ((int) ((double) (-currentWidth / tabSpacing) - 1.0E-4)) * tabSpacing;
                }
                if (delta < 1.0E-4) {
                    delta = tabSpacing;
                }
            }
        }
        return delta;
    }

    public final static float measureHeight(DocumentModel doc, TextRun run, CharStyle style,
                                            ParaStyle ppr, ShapeStyle shapeStyle,
                                            FormatOptions opt, long offset, float extra) {
        long start = run.getStartPosition(doc);
        long end = run.getEndPosition(doc);
        if (end - start == 1L) {
            char ch = doc.getCharAt(start);
            if (ch == '\r' || ch == '\n') {
                return 0.0F;
            }
        }

        float max = 0.0F, width = 0.0F;

        try {
            if (shapeStyle.textStyle == null) {
                LayoutHelper.prepareLayout(doc, start, end, offset, style, shapeStyle);
            }

            DecodedText txt = shapeStyle.textStyle.getDecodedText();
            AttrStyleManager mgr = (AttrStyleManager) doc.getStyleManager();

            boolean same = true;

            int s = txt.start;
            int e = s + txt.length;
            int index = 0;

            while (shapeStyle.textStyle.isSkipped(s) && s < e) {
                s = shapeStyle.textStyle.nextVisible(index++);
            }

            if (s >= e) {
                // nothing visible: the line extras are not added
                return width;
            }

            shapeStyle.runs = shapeStyle.textStyle.fetchRuns(s, 2, shapeStyle.runs);
            CompositeFontMetrics cfm = FontCache.getCompositeFontMetrics(
                    FontCache.getCellFont(shapeStyle.runs[0], shapeStyle.runs[1], mgr));
            FillStyle brush = mgr.buildFillStyle(opt, shapeStyle.runs[0], shapeStyle.runs[1], shapeStyle.runs[0].getFlags());

            char ch;

            for (int i = s; i < e; i++) {
                boolean skip = shapeStyle.textStyle.isSkipped(i);
                if (skip) {
                    same = false;
                    continue;
                }
                if (!same) {
                    shapeStyle.runs = shapeStyle.textStyle.fetchRuns(i, 2, shapeStyle.runs);
                    cfm = FontCache.getCompositeFontMetrics(
                            FontCache.getCellFont(shapeStyle.runs[0], shapeStyle.runs[1], mgr));
                    brush = mgr.buildFillStyle(opt, shapeStyle.runs[0], shapeStyle.runs[1], shapeStyle.runs[0].getFlags());
                }

                ch = txt.charAt(i);
                if (ch == '\t') {
                    float bpp = style.lineSpacing;
                    if (StyleGroups.isTextBoxGroup(doc.getStyleGroup())) {
                        bpp = doc.getStyleManager().getTabWidth(run) * DlgUtility.POINT_TO_PIXEL;
                    }
                    width += bpp;
                } else {
                    float advance = cfm.glyphWidth(ch, brush, mgr.isBoldRun(shapeStyle.runs[0]), 0);
                    width += LayoutHelper.measureRunAdvance(cfm.cjk, i, advance, null, style, ppr, shapeStyle, doc, true);
                }
                same = shapeStyle.textStyle.isSameRun(i, 1);

                if (ch == '\u000b') {
                    max = Math.max(max, width);
                    width = 0.0F;
                }
            }
        } catch (Exception e) {
            // keep the width measured so far
        } finally {
            if (shapeStyle.textStyle != null) shapeStyle.textStyle.release();
            if (shapeStyle.runList != null) shapeStyle.runList.release();
        }

        max = Math.max(max, width);
        max += shapeStyle.lineWidth + shapeStyle.miterLimit + (shapeStyle.dashStyle == 1 ? shapeStyle.dashOffset : 0);
        return max + extra;
    }

    public final static boolean isDrawable(TextEditor tex, DocumentModel doc, CharStyle opt, TextRun run) {
        AttrStyleManager mgr = (AttrStyleManager) doc.getStyleManager();
        if (mgr.isEmptyRun(run)) {
            return false;
        }
        CellNode ref = run.getCellRef();

        return ListNumbering.shouldShowLabel(doc, run, tex, opt, mgr.getIndentLevel(ref), mgr.getMarkerType(ref), false);
    }

    public final static float measureWidth(char[] text, int start, int end,
                                           FontMetrics metrics, FillStyle style, boolean boldFix,
                                           int mode, int flags, boolean virtual) {
        return measureSegments(null, text, start, end, metrics, style, null, null, null, null, 0.0F, null,
                0, boldFix, (byte) 0, (short) 0, 0, 0.0F,
                mode, (byte) 1, false, FontLayoutUtil.clearBit(flags, (byte) 20), virtual);
    }

    /**
     * 测量字符序列的宽度
     */
    public static final float measureSegments(CellRef cellRef, char[] text, int start, int end, FontMetrics metrics,
                                              FillStyle style, DocumentModel doc, CharStyle cs, ParaStyle ps, ShapeStyle sh,
                                              float origin, GlyphLayout layout, int offset, boolean boldFix,
                                              byte eva, short key, int shapeOpt, float jValue, int textMode, byte runType,
                                              boolean virtual, int flags, boolean vertical) {
        if (text == null || text.length == 0) {
            return 0.0F;
        }

        byte flg;
        char[] chs;
        float wid = 0;

        TextLayoutState layoutState = FontLayoutUtil.obtainLayoutState();
        int cnt = start;
        while (cnt < end) {
            layoutState = FontLayoutUtil.layoutChars(text, cnt, end, layoutState);
            chs = (cnt == 0 && layoutState.position == text.length) ? text : Arrays.copyOfRange(text, cnt, (int) layoutState.position);
            flg = layoutState.flags;

            if (flg != 0) {
                GlyphRun gran = FontLayoutUtil.createSimpleRun(metrics, chs, chs.length, layoutState.advances, flg, flags, vertical);
                wid += measureRows(gran, 0, chs.length, metrics, style, doc, origin, layout, textMode,
                        eva, key, flg, flags);
            } else if (runType == 1) {
                wid += SelectionUtil.measureChars(chs, 0, chs.length, (CompositeFontMetrics) metrics, style, boldFix, textMode);
            } else {
                wid += measureRun(cellRef, chs, chs.length, metrics, style, doc, cs, ps, sh, origin, layout, offset,
                        boldFix, eva, key, shapeOpt, jValue, virtual, textMode, flags);
            }
            cnt = (int) layoutState.position;
        }
        FontLayoutUtil.releaseLayoutState(layoutState);
        return wid;
    }

    /**
     * 测量某段文字的宽度
     */
    public static final float measureRun(CellRef cellRef, char[] text, int length, FontMetrics metrics,
                                         FillStyle style, DocumentModel doc, CharStyle cs, ParaStyle ps, ShapeStyle sh,
                                         float origin, GlyphLayout layout, int offset, boolean boldFix,
                                         byte eva, short key, int shapeOpt, float jValue, boolean autoFill, int limit,
                                         int textMode) {

        if (FontLayoutUtil.isBit4Set(textMode) || FontLayoutUtil.isBit18Set(textMode)) {
            return measureText(cellRef, text, length, metrics, style, doc, origin, layout, offset, boldFix,
                    eva, autoFill, limit, textMode);
        }

        if (text == null || text.length == 0 || length == 0) {
            return 0;
        }

        float width = origin;
        boolean has3bits = false;
        boolean has4bits = false;
        byte breakType = 0;
        float ascent = 0.0F;
        boolean direction = true;

        if (layout != null) {
            int kind = layout.getLength();
            has3bits = kind == 3;
            has4bits = kind == 4;
            breakType = layout.getBreakType();

            if (breakType == 2 && style.visible) {
                long s = TextEditUtil.getTypeBits(((LayoutNode) layout).getStartOffset(doc));
                boolean hasEntry = s == 1152921504606846976L || s == 2305843009213693952L;
                if (!hasEntry) {
                    ascent = layout.getAscent();
                }
            }

            if (layout instanceof LayoutNode) {
                direction = ((LayoutNode) layout).dirty && style.linked;
            }
        }

        CompositeFontMetrics cfm = FontCache.getCompositeMetrics(metrics.getFont());

        float spaceWidth = cfm.glyphAdvance(' ', style, boldFix, limit);
        float norm = cfm.cjk.getEmWidth(style);

        int count = Math.min(text.length, length);
        boolean shapingDisabled = FontUtils.isShapingDisabled(eva, key, cfm);
        if (breakType == 3 && style.visible) {
            float cellWidth = 0.0F;
            char first = text[0];
            if (FontUtils.isMeasurable(first, boldFix, limit)) {
                ascent = layout.getAscent();
                byte charClass = FontUtils.getCharClass(first);
                if (charClass == 6 && direction) {
                    for (int index = 0; index < count; index++) {
                        if (index == 0) {
                            float advance = cfm.fallbackAdvance(first, style, boldFix, limit);
                            cellWidth = advance / 2.0F;
                        }

                        width += cellWidth;
                    }

                    return width - origin;
                }

                if (charClass == 5 && direction) {
                    for (int index = 0; index < count; index++) {
                        if (index == 0) {
                            float advance = cfm.fallbackAdvance(first, style, boldFix, limit);
                            cellWidth = advance / 2.0F;
                        }

                        width += cellWidth;
                    }

                    return width - origin;
                }

                int codePoint = 0;

                for (int index = 0; index < count; index++) {
                    boolean pair = false;
                    if (index == 0 && SelectionUtil.isSurrogatePairAt(text, index, length)) {
                        pair = true;
                        codePoint = Character.toCodePoint(first, text[index + 1]);
                    }

                    if (index == 0) {
                        float advance;
                        if (pair) {
                            advance = FontUtils.getSurrogateWidth(cfm, codePoint, style, limit);
                        } else {
                            advance = cfm.fallbackAdvance(first, style, boldFix, limit);
                        }

                        // round the advance up to whole grid cells
                        float stepped = 0.0F;
                        while (advance > 0.0F) {
                            advance -= ascent;
                            stepped += ascent;
                        }
                        cellWidth = stepped;
                    }

                    width += cellWidth;
                    if (pair) {
                        ++index;
                    }
                }

                return width - origin;
            }
        }

        int codePoint = 0;
        long mask = TextEditUtil.getTypeBits(layout instanceof LayoutNode ? ((LayoutNode) layout).getStartOffset(doc) :
                (layout instanceof TextObject ? ((TextObject) layout).getStartPosition(doc) : 0L));

        boolean fallbackMode = FontLayoutUtil.testBit(textMode, (byte) 1);
        boolean symbolMode = FontLayoutUtil.testBit(textMode, (byte) 0);

        for (int index = 0; index < count; index++) {
            char ch = text[index];
            boolean pair = false;
            boolean last = index == text.length - 1;
            if (Character.isHighSurrogate(ch) && index + 1 < count && Character.isLowSurrogate(text[index + 1])) {
                pair = true;
                last = index == count - 2;
                codePoint = Character.toCodePoint(ch, text[index + 1]);
            }

            char next = last && !pair ? '\0' : text[index + 1];

            if (shapeOpt == 2 && Character.isDigit(ch)) {
                if (limit != 512) {
                    FontUtils.convertDigits(text, index, 1, shapeOpt);
                    ch = text[index];
                }

                float digitWidth;
                if (FontUtils.isLatinChar(ch)) {
                    digitWidth = cfm.roman.charWidth(ch, style, boldFix, limit);
                } else {
                    digitWidth = cfm.glyphWidth(ch, style, boldFix, limit);
                }

                width = width + (digitWidth - (layout != null ? layout.measureRun(cfm.cjk, offset + index, digitWidth, null, null, null, null) : 0.0F))
                        + ascent / 2.0F;
                if (has4bits) {
                    width += layout.getCharWidth(offset + index);
                }

                if (layout != null && style.linked) {
                    width += layout.measureChar(offset + index, ch, next, style, cfm.roman, last);
                }
            } else if (FontUtils.isMeasurable(ch, boldFix, limit)) {
                float advance;
                if (pair) {
                    advance = FontUtils.getSurrogateWidth(cfm, codePoint, style, limit);
                } else if (shapingDisabled || FontUtils.isSpecialJoin(ch, eva, key)) {
                    advance = cfm.cjk.getNominalWidth(style);
                } else if (FontUtils.isVariationChar(ch) && eva >> 4 != 1 && (eva & 0xf) != 3 && eva != 0) {
                    advance = FontUtils.getCharAdvance(cfm, FontUtils.toVariantChar(ch), style, boldFix, limit);
                } else {
                    advance = FontUtils.getCharAdvance(cfm, ch, style, boldFix, limit);
                }

                float total = width + advance;
                if (ch != '\u3000' && FontLayoutUtil.isNotVisible(cfm.cjk)) {
                    total -= layout != null ? layout.measureRun(cfm.cjk, offset + index, advance, null, null, null, null) : 0.0F;
                }

                width = total + ascent;
                if (has3bits || has4bits) {
                    width += layout.getCharWidth(offset + index);
                }

                if (pair) {
                    ++index;
                }
            } else if (ch == 32) {
                char prev = index == 0 ? '\0' : text[index - 1];
                float total;
                if (!fallbackMode && !symbolMode) {
                    if (layout != null && layout.canJoin(prev, next, offset + index, cfm.roman.family)) {
                        total = width + norm - (layout instanceof LayoutNode && cs != null && cs.adjustSpaces && cfm.roman.metricsInfo.scalable
                                ? ((LayoutNode) layout).computeRemaining(null, offset + index, norm, cs, ps, sh, doc, false) : 0.0F);
                    } else {
                        total = width + (layout != null && cs != null && (cfm.roman.metricsInfo.scalable || cs.level >= 15)
                                ? spaceWidth - layout.measureRun(null, offset + index, spaceWidth, cs, ps, sh, doc) : spaceWidth);
                    }
                } else {
                    total = width + cfm.fallback.getRawCharAdvance(' ', style, boldFix, limit);
                }

                width = total + ascent / 2.0F;
                if (has3bits || has4bits) {
                    width += layout.getCharWidth(offset + index);
                }
            } else if (FontUtils.isSpecialWidthChar(ch)) {
                width = width + FontUtils.getSpecialWidth(cfm, ch) + ascent / 2.0F;
                if (has3bits || has4bits) {
                    width += layout.getCharWidth(offset + index);
                }
            } else if (ch == 9) {
                float tabWidth = spaceWidth;
                width += tabWidth;
            } else if (ch != 11 && ch != 10 && ch != 13) {
                if (ch == 8) {
                    continue;
                }
                if (ScriptChars.isPrintableChar(ch)) {
                    boolean symbol = FontUtils.isSymbolChar(ch);
                    if (symbol || symbolMode) {
                        width += cfm.cjkAdvance(ch, style, boldFix, limit);
                        int glyph = layout != null ? layout.getCharGlyph(offset + index) : 0;
                        if (glyph != 0) {
                            // the high byte holds the number of tatweels to add
                            int tatweels = (glyph & -16777216) >> 24;
                            if (tatweels != 0) {
                                width += cfm.cjkAdvance('\u0640', style, boldFix, limit) * tatweels;
                            }
                        }
                    }

                    float charWidth;
                    if (fallbackMode) {
                        if (FontFileParseKit.canDisplay(cfm.fallback.getFont(), ch)) {
                            charWidth = cfm.fallback.charWidth(ch, style, boldFix, limit);
                        } else {
                            Font font = FontUtils.findFallbackFont(ch, cfm.getFallbackFont());
                            if (font != null) {
                                charWidth = FontCache.getFontMetrics(font).charWidth(ch);
                            } else {
                                charWidth = FontCache.getNamedFamilyMetrics("Menk Qagan Tig", cfm.fallback.style, cfm.fallback.size)
                                        .charWidth(ch, style, boldFix, limit);
                            }
                        }

                        float adjust = layout != null ? layout.measureRun(cfm.cjk, offset + index, charWidth, null, null, null, null) : 0.0F;
                        width = width + (charWidth - adjust) + ascent / 2.0F;
                        if (layout != null && style.linked) {
                            width += layout.measureChar(offset + index, ch, next, style, cfm.roman, last);
                        }
                    } else {
                        if (doc != null && UnicodeBlockScripts.scriptOfChar(ch) == 9 && cfm.roman.metricsInfo.scalable) {
                            charWidth = FontCache.getNamedFamilyMetrics(FontCache.getStyledFontGroup((AttrStyleManager) doc.getStyleManager(), 0, null).primaryFont.getFamily(), cfm.roman.style, cfm.roman.size)
                                    .glyphAdvance(ch, style, boldFix, limit);
                        } else {
                            charWidth = FontUtils.getGlyphWidth(cfm, ch, style, boldFix, limit, FontUtils.getMeasureMode(ch, limit));
                        }

                        float adjust = layout != null ? layout.measureRun(cfm.cjk, offset + index, charWidth, null, null, null, null) : 0.0F;
                        width = width + (charWidth - adjust) + ascent / 2.0F;
                        if (layout != null && style.linked) {
                            width += layout.measureChar(offset + index, ch, next, style, cfm.roman, last);
                        }
                    }

                    if (has4bits && !symbol) {
                        width += layout.getCharWidth(offset + index);
                    }
                } else if (ch == 15 && (next == 10 || next == 13 || next == 12) && doc != null && doc instanceof CellNode && !(mask != 0L || doc.getStyleManager().isRowEmpty((CellNode) doc))) {
                    width += (float) ViewConstants.HIDDEN_BREAK_WIDTH;
                }
            } else {
                width += (float) ViewConstants.HIDDEN_LINE_WIDTH;
            }

            if (width - origin > jValue) {
                break;
            }
        }

        return width - origin;
    }

    public static float measureText(CellRef cell, char[] chars, int count, FontMetrics metrics, FillStyle style, DocumentModel doc, float startX, GlyphLayout layout, int offset, boolean eastAsian, byte fontMode, boolean applyAlign, int langMode, int flags) {
        if (chars != null && chars.length != 0 && count != 0) {
            byte gridType = 0;
            float gridPitch = 0.0F;
            boolean justify = false;
            boolean fixedSpace = false;
            boolean kerning = true;
            if (layout != null) {
                gridType = layout.getBreakType();
                gridPitch = style.visible && gridType == 2 ? layout.getAscent() : gridPitch;
                justify = layout.getLength() == 3 || layout.getLength() == 4;
                int layoutFlags = layout.getCount();
                kerning = FontLayoutUtil.testBit(layoutFlags, (byte)2);
                fixedSpace = FontLayoutUtil.testBit(layoutFlags, (byte)3);
            }

            byte alignType = -1;
            boolean align = applyAlign && layout instanceof TextObject && FontLayoutUtil.testBit(flags, (byte)26);
            if (align) {
                alignType = FontLayoutUtil.getAlignType(flags);
                ((TextObject)layout).resetAlignment();
            }

            boolean compressed = FontLayoutUtil.testBit(flags, (byte)1) || FontLayoutUtil.testBit(flags, (byte)0);
            byte primaryMode = FontUtils.highNibble(fontMode);
            byte secondaryMode = FontUtils.lowNibble(fontMode);
            byte charClass = 1;
            int limit = Math.min(chars.length, count);
            int renderMode = FontLayoutUtil.getRenderMode(flags);
            float x = startX;
            LayoutContext context = doc == null ? null : doc.getLayoutContext();
            CompositeFontMetrics fontMetrics = FontCache.getFontMetrics(metrics.getFont());
            Object[] buffer = FontLayoutUtil.obtainObjectPool();
            if (gridType == 3 && style.visible && !FontLayoutUtil.testBit(layout.getCount(), (byte)1) && cell != null && FontLayoutUtil.testBit(cell.getStyleFlags(), (byte)11)) {
                // Grid layout: every character takes a whole number of grid cells.
                float pitch = layout.getAscent();

                for(int index = 0; index < limit; ++index) {
                    int codePoint = Character.isHighSurrogate(chars[index]) && index + 1 < chars.length && Character.isLowSurrogate(chars[index + 1]) ? Character.toCodePoint(chars[index], chars[index + 1]) : chars[index];
                    float width = FontFeatureUtil.measureChar(cell, chars, index, codePoint, layout, offset, doc, null, null, fontMetrics, style, context, primaryMode, secondaryMode, eastAsian, langMode, compressed, FontFeatureUtil.getCharClass(codePoint, compressed, true, langMode), 0.0F, kerning, renderMode, flags, false, buffer, null)
                            - (layout != null ? layout.measureRun(null, offset + index, 0.0F, null, null, null, null) : 0.0F);
                    x += ((int)(width / pitch) + (width % pitch > 0.0F ? 1 : 0)) * pitch;
                    if (codePoint > 65535) {
                        ++index;
                    }
                }

                FontLayoutUtil.releaseObjectPool(buffer);
                return x - startX;
            } else {
                float extra = 0.0F;
                boolean simpleSpacing = kerning && !compressed && !fontMetrics.roman.hasOtherMetrics() && !FontLayoutUtil.testBit(flags, (byte)25) && !(layout instanceof TextObject) && gridType != 3 && (!(cell instanceof TextRun4) || !((TextRun4)cell).isWrapped());

                for(int index = 0; index < limit; ++index) {
                    if (justify) {
                        extra = layout.getCharWidth(offset + index);
                    }

                    int codePoint = Character.isHighSurrogate(chars[index]) && index + 1 < chars.length && Character.isLowSurrogate(chars[index + 1]) ? Character.toCodePoint(chars[index], chars[index + 1]) : chars[index];
                    if (!isSkippableChar(codePoint, langMode)) {
                        if (codePoint == 32) {
                            charClass = FontFeatureUtil.getCharClass(codePoint, compressed, false, langMode);
                            float spaceWidth;
                            if (simpleSpacing && (fixedSpace || FontFeatureUtil.isFixedSpace(cell, chars, index, layout, offset, doc, null, null, context, eastAsian, buffer))) {
                                spaceWidth = FontFeatureUtil.getSpaceWidth(fontMetrics, style, gridPitch, secondaryMode, kerning, renderMode, langMode, flags, null);
                            } else {
                                spaceWidth = FontFeatureUtil.measureChar(cell, chars, index, codePoint, layout, offset, doc, null, null, fontMetrics, style, context, primaryMode, secondaryMode, eastAsian, langMode, compressed, charClass, gridPitch, kerning, renderMode, flags, false, buffer, null);
                            }

                            x += spaceWidth + extra - (layout != null ? layout.measureRun(null, offset + index, 0.0F, null, null, null, null) : 0.0F);
                        } else if (codePoint <= 15 && codePoint >= 10) {
                            if (codePoint != 10 && codePoint != 11 && codePoint != 13) {
                                x += cell != null && cell.getControlCharWidth() > 0.0F ? cell.getControlCharWidth() : SpacingConstants.spaceAdvance;
                            } else {
                                x += (float)SpacingConstants.lineAdvance;
                            }
                        } else {
                            charClass = FontFeatureUtil.getCharClass(codePoint, compressed, FontUtils.isWideChar(codePoint, eastAsian, langMode), langMode);
                            x += FontFeatureUtil.measureChar(cell, chars, index, codePoint, layout, offset, doc, null, null, fontMetrics, style, context, primaryMode, secondaryMode, eastAsian, langMode, compressed, charClass, gridPitch, kerning, renderMode, flags, false, buffer, null) + extra
                                    - (layout != null ? layout.measureRun(null, offset + index, 0.0F, null, null, null, null) : 0.0F);
                        }
                    }

                    if (align) {
                        applyAlignment(cell, chars, index, codePoint, layout, offset, doc, null, null, alignType, fontMetrics, style, context, eastAsian, false, charClass, renderMode, langMode, flags, buffer);
                    }

                    if (codePoint > 65535) {
                        ++index;
                    }
                }

                FontLayoutUtil.releaseObjectPool(buffer);
                return x - startX;
            }
        } else {
            return 0.0F;
        }
    }

    public static final float measureRows(TextSegment segment, int row, int count, FontMetrics metrics, FillStyle style, DocumentModel doc, float startX, GlyphLayout layout, int offset, byte fontMode, short direction, byte scriptType, int flags) {
        if (segment != null && count != 0) {
            float x = startX;
            float gap = 0.0F;
            if (layout != null && layout.getBreakType() == 2 && style.visible) {
                long layoutFlags = TextEditUtil.getLayoutFlags(((LayoutNode)layout).getStyleValue(doc));
                if (layoutFlags != 1152921504606846976L && layoutFlags != 2305843009213693952L) {
                    gap = layout.getAscent();
                }
            }

            for(int index = 0; index < count; ++index) {
                x += FontLayoutUtil.measureSegment(segment, row, index, 1, metrics, style, scriptType, flags);
                if (segment.hasGapAfter(index, row)) {
                    x += gap / 2.0F;
                }
            }

            return x - startX;
        } else {
            return 0.0F;
        }
    }

    public static final float measureWidth(char[] chars, FontMetrics metrics, FillStyle style, float startX, GlyphLayout layout, int offset, boolean eastAsian, short direction, int digitMode, float maxWidth, int langMode, int flags) {
        return chars != null && chars.length != 0 ? measureWidthLimited(chars, chars.length, metrics, style, startX, layout, offset, eastAsian, direction, digitMode, maxWidth, langMode, flags) : 0.0F;
    }

    public static final float measureWidthLimited(char[] chars, int count, FontMetrics metrics, FillStyle style, float startX, GlyphLayout layout, int offset, boolean eastAsian, short direction, int digitMode, float maxWidth, int langMode, int flags) {
        if (chars != null && chars.length != 0 && count != 0) {
            float x = startX;
            boolean distributed = false;
            boolean justified = false;
            if (layout != null) {
                int justifyMode = layout.getLength();
                distributed = justifyMode == 3;
                justified = justifyMode == 4;
            }

            CompositeFontMetrics fontMetrics = FontCache.getFontMetrics(metrics.getFont());
            float standardWidth = fontMetrics.romanHeight(style);
            float narrowSpace = fontMetrics.cjk.getHeightMetric(style);
            int limit = Math.min(chars.length, count);
            long layoutFlags = TextEditUtil.getLayoutFlags(((LayoutNode)layout).getStyleValue(((LayoutNode)layout).getModelInfo()));
            boolean fallbackSpace = FontLayoutUtil.testBit(flags, (byte)1);
            boolean compressed = FontLayoutUtil.testBit(flags, (byte)0);

            for(int index = 0; index < limit; ++index) {
                char ch = chars[index];
                boolean last = index == chars.length - 1;
                char next = last ? '\0' : chars[index + 1];
                if (digitMode == 2 && Character.isDigit(ch)) {
                    if (langMode != 512) {
                        FontUtils.convertDigits(chars, index, 1, digitMode);
                        ch = chars[index];
                    }

                    x += fontMetrics.romanHeight(style);
                    if (justified) {
                        x += layout.getCharWidth(offset + index);
                    }

                    if (layout != null && style.linked) {
                        x += layout.measureChar(offset + index, ch, next, style, fontMetrics.roman, last);
                    }
                } else if (FontUtils.isWideChar(ch, eastAsian, langMode)) {
                    x += fontMetrics.romanHeight(style);
                    if (distributed || justified) {
                        x += layout.getCharWidth(offset + index);
                    }
                } else if (ch == ' ') {
                    char previous = index == 0 ? '\0' : chars[index - 1];
                    float advanced;
                    if (!fallbackSpace && !compressed) {
                        if (layout != null && layout.canJoin(previous, next, offset + index, fontMetrics.roman.family)) {
                            advanced = x + narrowSpace;
                        } else {
                            advanced = x + standardWidth;
                        }
                    } else {
                        advanced = x + fontMetrics.fallback.getRawCharAdvance(' ', style, eastAsian, langMode);
                    }

                    if (distributed || justified) {
                        advanced += layout.getCharWidth(offset + index);
                    }

                    x = advanced - (layout != null ? layout.measureRun(null, offset + index, 0.0F, null, null, null, null) : 0.0F);
                } else if (FontUtils.isSpaceChar(ch)) {
                    x += standardWidth;
                    if (distributed || justified) {
                        x += layout.getCharWidth(offset + index);
                    }
                } else if (ch == '\t') {
                    x += standardWidth;
                } else if (FlagUtil.isArabicChar(ch)) {
                    boolean joining = FontUtils.isJoiningChar(ch);
                    if (!joining && !compressed) {
                        x += fontMetrics.romanHeight(style);
                        if (layout != null && style.linked) {
                            x += layout.measureChar(offset + index, ch, next, style, fontMetrics.roman, last);
                        }
                    } else {
                        x += fontMetrics.romanHeight(style);
                        int kashidaInfo = layout != null ? layout.getCharGlyph(offset + index) : 0;
                        if (kashidaInfo != 0) {
                            // The high byte holds the number of inserted kashidas.
                            int kashidaCount = (kashidaInfo & ~0xffffff) >> 24;
                            if (kashidaCount != 0) {
                                x += fontMetrics.romanHeight(style) * kashidaCount;
                            }
                        }
                    }

                    if (justified && !joining) {
                        x += layout.getCharWidth(offset + index);
                    }
                } else if (ch == '\u000f' && (next == '\n' || next == '\r' || next == '\f') && layout instanceof ViewNode) {
                    DocumentModel model = ((ViewNode)layout).getScaleInfo();
                    if (model != null && model instanceof CellDocument && layoutFlags == 0L && !model.getLayoutContext().isParagraphMarkHidden((CellDocument)model)) {
                        x += (float)SpacingConstants.spaceAdvance;
                    }
                }

                if (x - startX > maxWidth) {
                    break;
                }
            }

            return x - startX;
        } else {
            return 0.0F;
        }
    }

    public static final float measureWidthBackward(char[] chars, FontMetrics metrics, FillStyle style, float startX, GlyphLayout layout, int offset, boolean eastAsian, int digitMode, float maxWidth, int langMode, int flags) {
        float x = startX;
        boolean distributed = false;
        boolean justified = false;
        byte gridType = 0;
        if (layout != null) {
            int justifyMode = layout.getLength();
            distributed = justifyMode == 3;
            justified = justifyMode == 4;
            gridType = layout.getBreakType();
            if (gridType == 2 && style.visible) {
                long layoutFlags = TextEditUtil.getLayoutFlags(((LayoutNode)layout).getStyleValue(((LayoutNode)layout).getModelInfo()));
                if (layoutFlags != 1152921504606846976L && layoutFlags != 2305843009213693952L) {
                    layout.getAscent();
                }
            }
        }

        CompositeFontMetrics fontMetrics = FontCache.getFontMetrics(metrics.getFont());
        float spaceWidth = fontMetrics.glyphAdvance(' ', style, eastAsian, langMode);
        float compactSpace = fontMetrics.cjk.getEmWidth(style);
        int length = chars.length;
        int index = 0;
        if (gridType == 3 && style.visible) {
            float cellWidth = 0.0F;
            char first = chars[0];
            if (FontUtils.isWideChar(first, eastAsian, langMode)) {
                float pitch = layout.getAscent();

                for(; index < length; ++index) {
                    if (index == 0) {
                        // Round the first character's width up to whole grid cells.
                        float remaining = fontMetrics.fallbackAdvance(first, style, eastAsian, langMode);
                        float snapped = 0.0F;
                        while (remaining > 0.0F) {
                            remaining -= pitch;
                            snapped += pitch;
                        }

                        cellWidth = snapped;
                    }

                    x -= cellWidth;
                }

                return startX - x;
            }
        }

        boolean fallbackSpace = FontLayoutUtil.testBit(flags, (byte)1);
        boolean compressed = FontLayoutUtil.testBit(flags, (byte)0);

        for(; index < length; ++index) {
            char ch = chars[index];
            boolean last = index == length - 1;
            char next = last ? '\0' : chars[index + 1];
            if (digitMode == 2 && Character.isDigit(ch)) {
                if (langMode != 512) {
                    FontUtils.convertDigits(chars, index, 1, digitMode);
                    ch = chars[index];
                }

                float digitWidth;
                if (FontUtils.isLatinDigit(ch)) {
                    digitWidth = fontMetrics.roman.charAdvance(ch, style, eastAsian, 0);
                } else {
                    digitWidth = fontMetrics.glyphWidth(ch, style, eastAsian, 0);
                }

                x -= digitWidth - (layout != null ? layout.measureRun(null, offset + index, digitWidth, null, null, null, null) : 0.0F);
                if (justified) {
                    x -= layout.getCharWidth(offset + index);
                }

                if (layout != null && style.linked) {
                    x -= layout.measureChar(offset + index, ch, next, style, fontMetrics.roman, last);
                }
            } else if (FontUtils.isWideChar(ch, eastAsian, langMode)) {
                float width = fontMetrics.fallbackAdvance(ch, style, eastAsian, langMode);
                x -= width;
                if (ch != '\u3000') {
                    x += layout != null ? layout.measureRun(null, offset + index, width, null, null, null, null) : 0.0F;
                }

                if (distributed || justified) {
                    x -= layout.getCharWidth(offset + index);
                }
            } else if (ch == ' ') {
                char previous = index == 0 ? '\0' : chars[index - 1];
                float advanced;
                if (!fallbackSpace && !compressed) {
                    if (layout != null && layout.canJoin(previous, next, offset + index, fontMetrics.roman.family)) {
                        advanced = x - compactSpace;
                    } else {
                        advanced = x - spaceWidth;
                    }
                } else {
                    advanced = x - fontMetrics.fallback.getRawCharAdvance(' ', style, eastAsian, langMode);
                }

                if (distributed || justified) {
                    advanced -= layout.getCharWidth(offset + index);
                }

                x = advanced + (layout != null ? layout.measureRun(null, offset + index, 0.0F, null, null, null, null) : 0.0F);
            } else if (FontUtils.isSpaceChar(ch)) {
                x -= FontUtils.getSpaceLikeWidth(fontMetrics, ch);
                if (distributed || justified) {
                    x -= layout.getCharWidth(offset + index);
                }
            } else if (ch == '\t') {
                x -= spaceWidth;
            } else if (FlagUtil.isArabicChar(ch)) {
                boolean joining = FontUtils.isJoiningChar(ch);
                if (!joining && !compressed) {
                    float width = fontMetrics.glyphAdvance(ch, style, eastAsian, langMode);
                    x -= width - (layout != null ? layout.measureRun(null, offset + index, width, null, null, null, null) : 0.0F);
                    if (layout != null && style.linked) {
                        x -= layout.measureChar(offset + index, ch, next, style, fontMetrics.roman, last);
                    }
                } else {
                    x -= fontMetrics.cjkAdvance(ch, style, eastAsian, langMode);
                    int kashidaInfo = layout != null ? layout.getCharGlyph(offset + index) : 0;
                    if (kashidaInfo != 0) {
                        // The high byte holds the number of inserted kashidas.
                        int kashidaCount = (kashidaInfo & ~0xffffff) >> 24;
                        if (kashidaCount != 0) {
                            x -= fontMetrics.cjkAdvance('\u0640', style, eastAsian, langMode) * kashidaCount;
                        }
                    }
                }

                if (justified && !joining) {
                    x -= layout.getCharWidth(offset + index);
                }
            }

            if (startX - x > maxWidth) {
                break;
            }
        }

        return startX - x;
    }

    public static final int fitCharCountDefault(char[] chars, FontMetrics metrics, FillStyle style, float startX, float maxWidth, GlyphLayout layout, int offset, short direction, boolean eastAsian, int digitMode, int langMode, int flags) {
        return fitCharCountByMode(chars, metrics, style, startX, maxWidth, layout, offset, true, direction, eastAsian, digitMode, langMode, flags);
    }

	/*
	 * Obtain char (offset and offset edge) with given
	 * horizontal location in a string. This is used
	 * for mouse / hit testing.
	 */
	public static final int fitCharCountByStyle(CellRef cell, char[] chars, CompositeFontMetrics metrics, FillStyle fillStyle,
			float xLeft, float xRight, GlyphLayout lm, int offset, boolean closest, byte ct0, short ct1, boolean markCjk,
			int digitMode, int size, DocumentModel doc, int layoutFlag) {

		// These layout modes are measured by the dedicated routine
		if (FontLayoutUtil.isBit4Set(layoutFlag) || FontLayoutUtil.isBit18Set(layoutFlag)) {
			// The layout flag bits 4 and 18 hand the whole measurement to findCharIndexAt, so none
			// of the rules below apply to them.
			return findCharIndexAt(cell, chars, metrics, fillStyle, xLeft, xRight, lm, offset, closest, ct0, markCjk, size, doc, layoutFlag);
		}

		// An empty or inverted span fits no characters, and nothing is measured.
		if (xRight <= xLeft) {
			return 0;
		}

		float x1 = xLeft;
		float x2 = x1;

		int chLen = 0;
		boolean isBreakTypeJustify = false;
		boolean isBreakTypeEndOfLine = false;

		byte mBreakType = 0;
		float mJustifySpaceEmpty = 0.0f;
		long runStyleFlags = lm != null
				? TextEditUtil.getRunFlags(((LayoutNode) lm).getStartX(((LayoutNode) lm).getLayoutContext()))
				: 0L;
		boolean isLayoutAndFillStyleLinked = false;
		
		if (lm != null) {
			chLen = lm.getLength();
			// The run length selects the mode: a length of 3 sets the justify flag and 4 the
			// end-of-line flag. Both stay false without lm, which is why later lm.getCharWidth
			// calls guarded by them need no null check.
			isBreakTypeJustify = (chLen == 3) ? true :false;
			isBreakTypeEndOfLine = (chLen == 4) ? true :false;
			mBreakType = lm.getBreakType();
			
			// Break type 2 spreads the ascent as extra space: wide characters get all of it, and
			// digits, spaces, kana and other printable characters get half. Visible styles with
			// either of the two listed run flag values get none.
			if (mBreakType == 2) {
				if (fillStyle.visible && runStyleFlags != 1152921504606846976L
						&& runStyleFlags != 2305843009213693952L) {
					mJustifySpaceEmpty = lm.getAscent();
				}
			}
			if(lm instanceof LayoutNode){
				isLayoutAndFillStyleLinked = ((LayoutNode)lm).dirty & fillStyle.linked;
			}
		}

		float spaceAdv = metrics.glyphAdvance(' ', fillStyle, markCjk, size); 
 
		float romanalCjkSpaceAdv = metrics.cjk.getEmWidth(fillStyle);
		int scanChLen = chars.length;
		
		boolean supplementary = FontUtils.isSupplementary(ct0, ct1, metrics);
		
		// Break type 3 is only ever set when lm is non-null, so lm is usable here. chars must be
		// non-empty because chars[0] is read before any length check.
		if (mBreakType == 3)
			if (fillStyle.visible) {
				char currentChar = chars[0];
				boolean isWideChar = FontUtils.isWideChar(currentChar, markCjk, size);
				if (isWideChar) {
					float adv = 0.0f;
					float jusBreakA = lm.getAscent();

					// Joining chars take half of their width as first step
					boolean useJoining = isLayoutAndFillStyleLinked
							&& FontUtils.getJoiningType(currentChar) != 0;

					// Only the first character computes adv, and later iterations reuse it, so
					// every character in the run steps by that same width.
					for (int i = 0; i < scanChLen; i++) {
						if (i == 0) {
							if (useJoining) {
								adv = metrics.fallbackAdvance(currentChar,
										fillStyle, markCjk, size) / 2f;
							} else {
								// Round the first char's width up to whole steps of the ascent
								float capStrHeight = metrics.fallbackAdvance(
										currentChar, fillStyle, markCjk, size);
								float steps = 0.0f;
								// Rounds up to whole ascent steps: a width of 25 with an ascent of
								// 10 gives 30. A width of exactly 20 stays 20.
								while (capStrHeight > 0) {
									capStrHeight -= jusBreakA;
									steps += jusBreakA;
								}
								adv = steps;
							}
						}

						x2 += adv;
						// A hit means xRight lies in [x1, x2). With closest, the right half and
						// the exact midpoint return i + 1. For x1 = 10, x2 = 20 and xRight = 15, 5
						// < 5 is false, so i + 1 is returned.
						if (xRight >= x1 && xRight < x2) {

							if (closest) {
								if (!(xRight - x1 < x2 - xRight)) {
									return i + 1;
								}
							}

							return i;
						}
						x1 = x2;
					}

					// xRight lies past the last character, so the full length is returned.
					return scanChLen;
				}
			}

		float adv = 0.0f;

		boolean lineBreakWithAttrText = FontLayoutUtil.testBit(layoutFlag, (byte) 1);
		boolean lineBreakTypeEnd = FontLayoutUtil.testBit(layoutFlag, (byte) 0);
		
		for (int i = 0; i < scanChLen; i++) {

			char currentChar = chars[i];
			boolean isLastChar = (i == scanChLen - 1) ? true : false;

			char nextChar = isLastChar ? 0 : chars[i + 1];

			if (Character.isDigit(currentChar)) {
				
				// Digit mode 2 rewrites the digit in the caller's array, so chars is changed in
				// place. The width is then taken from the rewritten digit.
				if (digitMode == 2) {
					FontUtils.convertDigits(chars, i, 1, digitMode);
					currentChar = chars[i];
				}

				if (FontUtils.isEastArabicDigit(currentChar))
					adv = metrics.roman.charAdvance(currentChar, fillStyle, markCjk, size);
				else {
					adv = metrics.glyphWidth(currentChar, fillStyle, markCjk, size);
				}

				// The run adjustment from lm is subtracted from each advance. It is zero when
				// there is no lm.
				x2 += adv - (lm != null ? lm.measureRun(metrics.cjk, offset + i, adv, null, null, null, null) : 0);
				x2 += (mJustifySpaceEmpty) / 2f;					
				if (isBreakTypeEndOfLine) {
					x2 += lm.getCharWidth(offset + i);
				}
				if (lm != null && fillStyle.linked) {
					x2 += lm.measureChar(offset + i, currentChar, nextChar, fillStyle, metrics.roman, isLastChar);
				}

			} else if (FontUtils.isWideChar(currentChar, markCjk, size)) {
				
				if (!supplementary && !FontUtils.isSupplementaryChar(currentChar, ct0, ct1))
					adv = FontUtils.getIdeographWidth(metrics, currentChar,
							fillStyle, markCjk, size);
				else
					adv = metrics.cjk.getAdvance(fillStyle);
				
				x2 += adv;
				// The ideographic space keeps its full width
				if(currentChar != 0x3000){
					// The run adjustment is subtracted only when the CJK metrics report not
					// visible.
					if((FontLayoutUtil.isNotVisible(metrics.cjk))){
						x2 -= (lm != null ? lm.measureRun(metrics.cjk, offset + i, adv, null, null, null, doc) : 0);
					}
				}
				
				x2 += mJustifySpaceEmpty;
				if (isBreakTypeJustify || isBreakTypeEndOfLine) {
					x2 += lm.getCharWidth(offset + i);
				}

			} else if (currentChar == ' ') {
				
				char previousChar = (i == 0) ? 0 : chars[i - 1];
				float spacing;
				// Space width is chosen in this order: complex-script width when layout flag bit 1
				// or bit 0 is set, then the CJK space width where lm allows joining, then the
				// plain space width.
				if (lineBreakWithAttrText || lineBreakTypeEnd) {
					spacing = x2 + metrics.fallback.getRawCharAdvance(' ', fillStyle, markCjk,
							size);
				} else if (lm != null && lm.canJoin(previousChar, nextChar, 
						offset + i, metrics.roman.family)) {
					spacing = x2 + romanalCjkSpaceAdv;
				}
				else {
					spacing = x2 + spaceAdv;
				}

				spacing += (mJustifySpaceEmpty) / 2f;
				if (isBreakTypeJustify || isBreakTypeEndOfLine) {
					spacing += lm.getCharWidth(offset + i);
				}

				// The space adjustment is queried with no metrics and a zero advance.
				x2 = spacing - (lm != null ? lm.measureRun(null, offset + i, 0, null, null, null, null) : 0);
				
			} else if (FontUtils.isKanaChar(currentChar)) {
					
				adv = FontUtils.getKanaWidth(metrics, currentChar);
				x2 += adv;
				x2 += (mJustifySpaceEmpty) / 2f;
				if (isBreakTypeJustify || isBreakTypeEndOfLine) {
					x2 += lm.getCharWidth(offset + i);
				}
				
			} else if (currentChar == '\t') {
	
				// A tab is measured as one plain space, with no justify or end-of-line extra.
				x2 += spaceAdv;
	
			} else if (FlagUtil.isPrintableChar(currentChar)) {
	
				boolean isNonSpacingMark = FontUtils.isNonSpacingMark(currentChar);
	
				// Non-spacing marks, and every printable character when bit 0 is set, take the
				// shaped-advance branch instead.
				if (!isNonSpacingMark && !lineBreakTypeEnd) {
					
					if (lineBreakWithAttrText) {
						
						if (FontFileParseKit.canDisplay(metrics.fallback.getFont(), currentChar)) {
							adv = metrics.fallback.charAdvance(currentChar, fillStyle, markCjk,
									size);
						} else {
							Font font = FontUtils.findFontForChar(currentChar, metrics.getBaseFont());
							if (font != null) {
								adv = FontCache.getFontMetrics(font).charWidth(currentChar);
							} else {
								// Used only when neither the complex-script font nor any font
								// found for the character covers it.
								adv = FontCache.getNamedFamilyMetrics(
										"Menk Qagan Tig", metrics.fallback.style,
										metrics.fallback.size).charAdvance(currentChar,
										fillStyle, markCjk, size);
							}
						}
					} else {

						if (UnicodeBlockScripts.getScriptType(currentChar) == 9 && metrics.roman.settings.fallbackEnabled) {
							// Measure with the font family resolved from the document's styles
							if (doc != null) {
								adv = FontCache.getNamedFamilyMetrics(
										FontCache.resolveFont((TextStyleSheet) doc.getEditor(), 0, null).font.getFamily(),
										metrics.roman.style, metrics.roman.size).charAdvance(currentChar,
										fillStyle, markCjk, size);
							}
						} else {
							adv = FontUtils.getCharAdvance(metrics, currentChar, fillStyle,
									markCjk, size, FontUtils.getScriptFlags(currentChar, size));
						}
					}
					
					x2 += adv
							- (lm != null ? 
									lm.measureRun(metrics.cjk, offset + i, adv, null, null, null, null)
									:
									0);					
					x2 += (mJustifySpaceEmpty) / 2f;
					
					if (lm != null && fillStyle.linked) {
						x2 += lm.measureChar(offset + i, currentChar, nextChar,
								fillStyle, metrics.roman, isLastChar);
					}
					
				} else {
	
					x2 += metrics.cjkAdvance(currentChar, fillStyle, markCjk, size);
					x2 += (mJustifySpaceEmpty) / 2f;
	
					// The high byte of the glyph flag holds the number of tatweels
					int glyphFlag = lm != null ? lm.getCharGlyph(offset + i) : 0;
					if (glyphFlag != 0) {
						// Keeps only the top byte of the glyph flag, so 0x03000041 gives 3
						// tatweels, each measured at the width of U+0640. A set top bit gives a
						// negative count after the arithmetic shift.
						int tatweelCount = (glyphFlag & ~0xffffff) >> 24;
						if (tatweelCount != 0) {
							x2 += metrics.cjkAdvance('\u0640', fillStyle, markCjk, size) * tatweelCount;
						}
					}
					
				}
				
				if (isBreakTypeEndOfLine && !isNonSpacingMark) {
					x2 += lm.getCharWidth(offset + i);
				}

			} else if (currentChar == 0xf
					&& (nextChar == '\n' || nextChar == '\r' || nextChar == '\f')
					&& lm instanceof CellTextLayout && doc != null && doc instanceof CellDocument
					&& runStyleFlags == 0 && !doc.getEditor().isCellLocked((CellDocument) doc)) {
				// Width of the marker shown before a line end
				adv = SpacingConstants.softBreakWidth;
				x2 += adv;
			}
			
			// Characters that match no branch add no width, so x1 equals x2 and they can never be
			// hit. The index then moves on to the next character.
			if (xRight >= x1 && xRight < x2) {
				if (closest) {
					if (!(xRight - x1 < x2 - xRight)) {
						return i + 1;
					}
				}
	
				return i;
			}
			x1 = x2;
			
		}
		
		// Right (further) edge is found, returns
		// full length of chars not current index.

		return scanChLen;
	}

    public static final int fitCharCountByMode(char[] chars, FontMetrics metrics, FillStyle style, float startX, float maxWidth, GlyphLayout layout, int offset, boolean allowBreak, short direction, boolean eastAsian, int digitMode, int langMode, int flags) {
        return direction == 2 ? offsetForXWithMetrics(chars, metrics, style, startX, maxWidth, layout, offset, allowBreak, eastAsian, digitMode, langMode, flags) : findWrapIndex(chars, metrics, style, startX, maxWidth, layout, offset, allowBreak, eastAsian, digitMode, langMode, flags);
    }

	/**
	 * for right-to-left (xLeft is the starting right edge)
	 */
	public static final int fitCharCountByStyleRtl(char[] chars, 
			CompositeFontMetrics metrics, FillStyle fillStyle,
			float xLeft, float xRight, GlyphLayout lm, int offset, boolean closest, 
			byte ct0, short ct1, boolean markCjk,
			int digitMode, int size, int layoutFlag) {

		// Positions decrease from right to left here, so xLeft must exceed xRight. Otherwise
		// nothing fits.
		if (xLeft <= xRight) {
			return 0;
		}

		float x1 = xLeft;
		float x2 = x1;

		int chLen = 0;
		boolean isBreakTypeJustify = false;
		boolean isBreakTypeEndOfLine = false;

		byte mBreakType = 0;
		float mJustifySpaceEmpty = 0.0f;
		boolean isLayoutAndFillStyleLinked = false;
		
		boolean supplementary = FontUtils.isSupplementary(ct0, ct1, metrics);
		if (lm != null) {
			chLen = lm.getLength();
			isBreakTypeJustify = (chLen == 3) ? true :false;
			isBreakTypeEndOfLine = (chLen == 4) ? true :false;
			mBreakType = lm.getBreakType();
			
			if (mBreakType == 2) {
				if (fillStyle.visible) {
					long runStyleFlags = TextEditUtil.getRunFlags(((LayoutNode)lm).getStartX(((LayoutNode)lm).getLayoutContext())); 
					if (runStyleFlags != 1152921504606846976L && runStyleFlags != 2305843009213693952L) {
						mJustifySpaceEmpty = lm.getAscent();
					}
				}
			}
			if(lm instanceof LayoutNode){
				isLayoutAndFillStyleLinked = ((LayoutNode)lm).dirty & fillStyle.linked;
			}
		}

		// Widths come from the group metrics of the font, not from metrics directly.
		CompositeFontMetrics m = FontCache.getCompositeMetrics(metrics.getFont());

		float spaceAdv = m.glyphAdvance(' ', fillStyle, markCjk, size);
		float romanalCjkSpaceAdv = m.cjk.getEmWidth(fillStyle);
		int scanChLen = chars.length;
		
		if (mBreakType == 3) {
			if (fillStyle.visible) {
				char firstChar = chars[0];
				boolean isWideChar = FontUtils.isWideChar(firstChar, markCjk, size);
				if (isWideChar) {
					float adv = 0.0f;
					float jusBreakA = lm.getAscent();

					// Joining chars take half of their width as first step
					boolean useJoining = isLayoutAndFillStyleLinked
							&& FontUtils.getJoiningType(firstChar) != 0;

					for (int i = 0; i < scanChLen; i++) {
						if (i == 0) {
							if (useJoining) {
								adv = m.fallbackAdvance(firstChar, fillStyle, markCjk, size)
										/ 2f;
							} else {
								// Round the first char's width up to whole steps of the ascent
								float capStrHeight = m.fallbackAdvance(firstChar, fillStyle, markCjk, size);
								float steps = 0.0f;
								while (capStrHeight > 0) {
									capStrHeight -= jusBreakA; 
									steps += jusBreakA;
								}
								adv = steps;
							}
						}
						x2 -= adv;
						
						// Mirrors the left-to-right test: a hit means xRight lies in (x2, x1].
						// With closest, the left half and the exact midpoint return i + 1.
						if (xRight <= x1 && xRight > x2) {
							if (closest) {
								if (!(x1 - xRight < xRight - x2)) {
									return i + 1;
								}
							}
							return i;
						}
						x1 = x2;
					}
					return scanChLen;
				}
			}
		}

		float adv = 0.0f;

		char nextChar, currentChar, previousChar;
		boolean isLastChar;

		boolean lineBreakWithAttrText = FontLayoutUtil.testBit(layoutFlag, (byte) 1);
		boolean lineBreakTypeEnd = FontLayoutUtil.testBit(layoutFlag, (byte) 0);
		
		for (int i = 0; i < scanChLen; i++) {

			currentChar = chars[i];
			isLastChar = (i == scanChLen - 1) ? true : false;
			nextChar = isLastChar ? 0 : chars[i + 1];
			previousChar = (i == 0) ? 0 : chars[i - 1];

			/** digits **/
			if (digitMode == 2 && Character.isDigit(currentChar)) {

				// A size of 512 leaves the digit as written, so it is measured without
				// normalizing.
				if (size != 512) {
					FontUtils.convertDigits(chars, i, 1, digitMode);
					currentChar = chars[i];
				}

				// East Arabic digits are measured with a size of 0 in this direction.
				if (FontUtils.isEastArabicDigit(currentChar))
					adv = m.roman.charAdvance(currentChar, fillStyle, markCjk, 0);
				else
					adv = m.glyphWidth(currentChar, fillStyle, markCjk, size);

				x2 -= adv
						- (lm != null ? lm.measureRun(m.cjk, offset + i, adv, null, null, null, null)
								: 0);

				x2 -= ((mJustifySpaceEmpty) / 2f);
				if (isBreakTypeEndOfLine)
					if(lm != null){
						x2 -= lm.getCharWidth(offset + i);
					}
				
				if (lm != null && fillStyle.linked) {
					x2 -= lm.measureChar(offset + i, currentChar, nextChar, fillStyle, m.roman, isLastChar);
				}

			/** cjk chars **/
			} else if (FontUtils.isWideChar(currentChar, markCjk, size)) {
				
				if ((!supplementary && !FontUtils.isSupplementaryChar(currentChar, ct0, ct1)))
					adv = m.fallbackAdvance(currentChar, fillStyle, markCjk, size);
				else
					adv = m.cjk.getAdvance(fillStyle);

				x2 -= adv;
				// The ideographic space keeps its full width
				if(currentChar != 0x3000){
					if((FontLayoutUtil.isNotVisible(m.cjk))){
						float cjkAdvna = adv;
						// Adds the run adjustment back because positions decrease here.
						x2 += (lm != null ? lm.measureRun(m.cjk, offset + i, cjkAdvna, null, null, null, null) : 0);
					}
				}

				x2 -= mJustifySpaceEmpty;
				if (isBreakTypeJustify || isBreakTypeEndOfLine){
					x2 -= lm.getCharWidth(offset + i);
				}

			/** spaces **/
			} else if (currentChar == ' ') {

				float spacing;
				if (lineBreakWithAttrText || lineBreakTypeEnd) {
					spacing = x2 - m.fallback.getRawCharAdvance(' ', fillStyle, markCjk, size);

				} else if (lm != null && lm.canJoin(previousChar, nextChar, offset + i, m.roman.family)) {
					spacing = x2 - romanalCjkSpaceAdv;

				} else {
					spacing = x2 - spaceAdv;
				}

				spacing -= ((mJustifySpaceEmpty) / 2f);
				if (isBreakTypeJustify || isBreakTypeEndOfLine)
					spacing -= lm.getCharWidth(offset + i);

				x2 = spacing + (lm != null ? lm.measureRun(null, offset + i, 0, null, null, null, null):0);
			
			} else if (FontUtils.isKanaChar(currentChar)) {

				adv = FontUtils.getKanaWidth(m, currentChar);
				x2 = x2 - adv - ((mJustifySpaceEmpty) / 2f);
				if (isBreakTypeJustify || isBreakTypeEndOfLine)
					x2 -= lm.getCharWidth(offset + i);

			} else if (currentChar == '\t') {

				x2 -= spaceAdv;

			} else if (FlagUtil.isPrintableChar(currentChar)) {

				boolean isNonSpacingMark = FontUtils.isNonSpacingMark(currentChar);

				if (!isNonSpacingMark && !lineBreakTypeEnd) {

					// The width comes from the first font that can display the character: complex
					// script, then roman, then the named font.
					if (FontUtils.isCjkFlagged(currentChar)) {

						if (FontFileParseKit.canDisplay(m.fallback.getFont(), currentChar))
							adv = m.fallback.getRawCharAdvance(currentChar, fillStyle, markCjk, size);
						else if (FontFileParseKit.canDisplay(m.roman.getFont(), currentChar))
							adv = m.roman.charAdvance(currentChar, fillStyle, markCjk, size);
						else
							adv = FontCache.getNamedFamilyMetrics("Menk Qagan Tig", m.fallback.style, m.fallback.size).charAdvance(currentChar, fillStyle, markCjk, size);

					} else {

						// Bit 0x10 of size selects the italic advance.
						if((size & 0x10) != 0)
							adv = m.italicAdvance(currentChar, fillStyle, markCjk);
						else
							adv = m.glyphAdvance(currentChar, fillStyle, markCjk, size);

					}

					x2 -= adv
                            - (lm != null ? lm.measureRun(m.cjk, offset + i, adv, null, null, null, null)
									: 0);

					x2 -= ((mJustifySpaceEmpty) / 2f);
					if (lm != null && fillStyle.linked) {
						x2 -= lm.measureChar(offset + i, currentChar, nextChar, fillStyle, m.roman, isLastChar);
					}

				} else {

					x2 -= m.cjkAdvance(currentChar, fillStyle, markCjk, size);
					x2 -= ((mJustifySpaceEmpty) / 2f);

					// The high byte of the glyph flag holds the number of tatweels
					int glyphFlag = lm != null ? lm.getCharGlyph(offset + i) : 0;
					if (glyphFlag != 0) {
						int tatweelCount = (glyphFlag & ~0xffffff) >> 24;
						if (tatweelCount != 0) {
							x2 -= m.cjkAdvance('\u0640', fillStyle, markCjk, size) * tatweelCount;
						}
					}
				}

				if (isBreakTypeEndOfLine && !isNonSpacingMark)
					x2 -= lm.getCharWidth(offset + i);

			}

			if (xRight <= x1 && xRight > x2) {

				if (closest) {

					if (!(x1 - xRight < xRight - x2)) {
						return i + 1;
					}
				}
				return i;
			}
			x1 = x2;
		}

		// Right (further) edge is found, returns
		// full length of chars not current index.

		return scanChLen;
	}

	/**
	 * Similar as above, but measures with the metrics
	 * of the given FontMetrics' font.
	 */
	public static final int offsetForXWithMetrics(char[] chars, FontMetrics metrics,
			FillStyle fillStyle, float xLeft, float xRight, GlyphLayout lm, int offset,
			boolean closest, boolean cjkMetrics, int digitMode, int segCount, int layoutFlag) {

		if (xRight <= xLeft) {
			return 0;
		}

		float x1 = xLeft;
		float x2 = x1;

		int chLen = 0;
		boolean isBreakTypeJustify = false;
		boolean isBreakTypeEndOfLine = false;

		if (lm != null) {
			chLen = lm.getLength();
			isBreakTypeJustify = (chLen == 3) ? true :false;
			isBreakTypeEndOfLine = (chLen == 4) ? true :false;
		}

		// Only the font is taken from the given FontMetrics, and all widths come from its group
		// metrics.
		CompositeFontMetrics m = FontCache.getCompositeMetrics(metrics.getFont());

		// This single roman height serves as the width of wide characters, kana, tabs and ordinary
		// printable characters. This variant adds no justify ascent and has no break type 3 path.
		float romanAdv = m.romanHeight(fillStyle);
		float romanalCjkSpaceAdv = m.cjk.getHeightMetric(fillStyle);

		int scanChLen = chars.length;
		char nextChar, currentChar, previousChar;

		boolean isLastChar;
		boolean lineBreakWithAttrText = FontLayoutUtil.testBit(layoutFlag, (byte) 1);
		boolean lineBreakTypeEnd = FontLayoutUtil.testBit(layoutFlag, (byte) 0);
		
		for (int i = 0; i < scanChLen; i++) {
			currentChar = chars[i];
			isLastChar = (i == scanChLen - 1) ? true : false;

			nextChar = isLastChar ? 0 : chars[i + 1];
			previousChar = (i == 0) ? 0 : chars[i - 1];

			if (digitMode == 2 && Character.isDigit(currentChar)) {

				// A segCount of 512 leaves the digit unnormalized. Otherwise the digit in chars is
				// rewritten in place.
				if (segCount != 512) {
					FontUtils.convertDigits(chars, i, 1, digitMode);
					currentChar = chars[i];
				}

				if (FontUtils.isEastArabicDigit(currentChar))
					x2 += m.roman.charAdvance(currentChar, fillStyle, cjkMetrics, segCount);
				else
					x2 += m.glyphWidth(currentChar, fillStyle, cjkMetrics, segCount);

				if (isBreakTypeEndOfLine)
					x2 += lm.getCharWidth(offset + i);

				if (lm != null && fillStyle.linked) {
					x2 += lm.measureChar(offset + i, currentChar, nextChar, fillStyle, m.roman, isLastChar);
				}

			} else if ((FontUtils.isWideChar(currentChar, cjkMetrics, segCount))) {

				x2 += m.romanHeight(fillStyle);

				if (isBreakTypeJustify || isBreakTypeEndOfLine)
					x2 += lm.getCharWidth(offset + i);

			} else if (currentChar == ' ') {

				float spacing;
				if (!lineBreakWithAttrText && !lineBreakTypeEnd) {

					if (lm != null && lm.canJoin(previousChar, nextChar, offset + i, m.roman.family))
						spacing = x2 + romanalCjkSpaceAdv;
					else
						spacing = x2 + romanAdv;
				} else {
					spacing = x2 + m.fallback.getRawCharAdvance(' ', fillStyle, cjkMetrics, segCount);
				}

				if (isBreakTypeJustify || isBreakTypeEndOfLine)
					spacing += lm.getCharWidth(offset + i);

				x2 = spacing - (lm != null ? lm.measureRun(null, offset + i, 0, null, null, null, null) : 0);

			} else if (FontUtils.isKanaChar(currentChar)) {

				x2 += romanAdv;

				if (isBreakTypeJustify || isBreakTypeEndOfLine)
					x2 += lm.getCharWidth(offset + i);

			} else if (currentChar == '\t') {
				x2 += romanAdv;

			} else if (FlagUtil.isPrintableChar(currentChar)) {

				boolean isNonSpacingMark = FontUtils.isNonSpacingMark(currentChar);
				if (!isNonSpacingMark && !lineBreakTypeEnd) {

					x2 += m.romanHeight(fillStyle);

					if (lm != null && fillStyle.linked) {
						x2 += lm.measureChar(offset + i, currentChar, nextChar, fillStyle, m.roman, isLastChar);
					}

				} else {

					x2 += m.cjkAdvance(currentChar, fillStyle, cjkMetrics, segCount);

					// The high byte of the glyph flag holds the number of tatweels
					int glyphFlag = lm != null ? lm.getCharGlyph(offset + i) : 0;
					if (glyphFlag != 0) {
						int tatweelCount = (glyphFlag & ~0xffffff) >> 24;
						if (tatweelCount != 0) {
							x2 += m.cjkAdvance('\u0640', fillStyle, cjkMetrics, segCount) * tatweelCount;
						}
					}

				}

				if (isBreakTypeEndOfLine && !isNonSpacingMark)
					x2 += lm.getCharWidth(offset + i);
			}

			if (xRight >= x1 && xRight < x2) {
				if (closest) {
					if (!(xRight - x1 < x2 - xRight)) {
						return i + 1;
					}
				}
				return i;
			}
			x1 = x2;

		}

		// Right (further) edge is found, returns
		// full length of chars not current index.

		return scanChLen;
	}	

    public static final int findWrapIndex(final char[] chars, final FontMetrics metrics, final app.text.run.FillStyle style, final float start, final float target, final app.text.layout3.LineLayout fontLayout, final int offset, final boolean roundUp, final boolean vertical, final int digitMode, final int fontFlags, final int layoutFlags) {
        if (start <= target) {
            return 0;
        }
        int i = 0;
        float previous = start;
        float position = start;
        boolean justifyAll = false;
        boolean distribute = false;
        if (fontLayout != null) {
            final int justifyMode = fontLayout.getJustifyMode();
            justifyAll = (justifyMode == 3);
            distribute = (justifyMode == 4);
        }
        final CompositeFontMetrics groupMetrics = FontCache.getCompositeMetrics(metrics.getFont());
        final float romanHeight = groupMetrics.romanHeight(style);
        final float height = groupMetrics.cjk.getHeightMetric(style);
        final int length = chars.length;
        final boolean rawSpace = FontLayoutUtil.testBit(layoutFlags, (byte)1);
        final boolean fixedAdvance = FontLayoutUtil.testBit(layoutFlags, (byte)0);
        while (i < length) {
            char c = chars[i];
            final boolean last = i == length - 1;
            final char next = last ? '\0' : chars[i + 1];
            if (digitMode == 2 && Character.isDigit(c)) {
                if (fontFlags != 512) {
                    FontUtils.convertDigits(chars, i, 1, digitMode);
                    c = chars[i];
                }
                if (FontUtils.isLatinDigit(c)) {
                    position -= groupMetrics.roman.charAdvance(c, style, vertical, fontFlags);
                }
                else {
                    position -= groupMetrics.glyphWidth(c, style, vertical, fontFlags);
                }
                if (distribute && fontLayout != null) {
                    position -= fontLayout.getCharSpacing(offset + i);
                }
                if (fontLayout != null && style.linked) {
                    position -= fontLayout.getKerning(offset + i, c, next, style, groupMetrics.roman, last);
                }
            }
            else if (FontUtils.usesFallbackFont(c, vertical, fontFlags)) {
                position -= groupMetrics.romanHeight(style);
                if (justifyAll || distribute) {
                    position -= fontLayout.getCharSpacing(offset + i);
                }
            }
            else if (c == ' ') {
                final char before = (i == 0) ? '\0' : chars[i - 1];
                if (rawSpace || fixedAdvance) {
                    position -= groupMetrics.fallback.getRawCharAdvance(' ', style, vertical, fontFlags);
                }
                else if (fontLayout != null && fontLayout.isNarrowSpace(before, next, offset + i, groupMetrics.roman.family)) {
                    position -= height;
                }
                else {
                    position -= romanHeight;
                }
                if (justifyAll || distribute) {
                    position -= fontLayout.getCharSpacing(offset + i);
                }
            }
            else if (FontUtils.isSpecialWidthChar(c)) {
                position -= romanHeight;
                if (justifyAll || distribute) {
                    position -= fontLayout.getCharSpacing(offset + i);
                }
            }
            else if (c == '\t') {
                position -= romanHeight;
            }
            else if (app.text.run.FlagUtil.isPrintableChar(c)) {
                final boolean arabic = FontUtils.isArabicChar(c);
                if (arabic || fixedAdvance) {
                    position -= groupMetrics.romanHeight(style);
                    final int kashidaInfo = (fontLayout != null) ? fontLayout.getKashidaInfo(offset + i) : 0;
                    if (kashidaInfo != 0) {
                        // the top byte holds the number of inserted kashidas
                        final int kashidaCount = (kashidaInfo & 0xFF000000) >> 24;
                        if (kashidaCount != 0) {
                            position -= groupMetrics.cjkAdvance('\u0640', style, vertical, fontFlags) * kashidaCount;
                        }
                    }
                }
                else {
                    position -= groupMetrics.romanHeight(style);
                    if (fontLayout != null && style.linked) {
                        fontLayout.getKerning(offset + i, c, next, style, groupMetrics.roman, last);
                    }
                }
                if (distribute && !arabic) {
                    position -= fontLayout.getCharSpacing(offset + i);
                }
            }
            if (target <= previous && target > position) {
                if (roundUp && !(previous - target < target - position)) {
                    return i + 1;
                }
                return i;
            }
            else {
                previous = position;
                ++i;
            }
        }
        return length;
    }

    /*
     * Wraps the text to the given width. Element 0 of the result is the widest line, element 1 the total
     * height and the following elements the end offsets of the lines; returns null for empty text.
     */
    public static float[] wrapLines(final char[] chars, final app.text.run.FillStyle style, final CompositeFontMetrics groupMetrics, final CompositeFont font, final float maxWidth, final float maxHeight, final boolean vertical, final int digitMode, final boolean limitHeight) {
        final int fontFlags = font.styleFlags | 0x6000;
        if (chars == null || chars.length == 0) {
            return null;
        }
        float[] result = new float[3];
        int lineSlot = 2;
        int lineStart = 0;
        final float spaceAdvance = groupMetrics.glyphAdvance(' ', style, vertical, fontFlags);
        float lineWidth = 0.0f;
        float romanHeight = groupMetrics.romanHeight(style);
        if (style.emphasisLevel > 0) {
            romanHeight += romanHeight / 3.6f;
        }
        final float lineHeight = romanHeight + Math.abs(style.baselineShift);
        final int length = chars.length;
        if (app.util.chars.CharArrayOps.needsNormalization(chars)) {
            FontUtils.normalizeChars(chars, 0, length, 0);
        }
        final app.attrs.DecodedText breaker = app.attrs.DecodedText.obtain();
        char[][] currentChars = null;
        final float[] advances = new float[length];
        for (int index = 0; index < length; ++index) {
            char c = chars[index];
            float charAdvance = 0.0f;
            if (digitMode == 2 && Character.isDigit(c)) {
                if (fontFlags != 512) {
                    FontUtils.convertDigits(chars, index, 1, digitMode);
                    c = chars[index];
                }
                if (FontUtils.isLatinDigit(c)) {
                    charAdvance = groupMetrics.roman.charAdvance(c, style, vertical, fontFlags);
                }
                else {
                    charAdvance = groupMetrics.glyphWidth(c, style, vertical, fontFlags);
                }
            }
            else if (FontUtils.usesFallbackFont(c, vertical, fontFlags)) {
                charAdvance = groupMetrics.fallbackAdvance(c, style, vertical, fontFlags);
            }
            else if (FontUtils.isSpecialWidthChar(c)) {
                charAdvance = FontUtils.specialCharWidth(groupMetrics, c);
            }
            else if (c == ' ' || c == '\t') {
                charAdvance = spaceAdvance;
            }
            else if (app.text.run.FlagUtil.isPrintableChar(c)) {
                if (FontUtils.isArabicChar(c)) {
                    charAdvance = groupMetrics.cjkAdvance(c, style, vertical, fontFlags);
                }
                else if ((fontFlags & 0x10) != 0x0) {
                    if (!FontUtils.useExtendedAdvance(c, fontFlags)) {
                        charAdvance = groupMetrics.roman.getCharAdvance(c, style, vertical, fontFlags);
                    }
                    else {
                        charAdvance = groupMetrics.extendedAdvance(c, style, vertical);
                    }
                }
                else {
                    charAdvance = groupMetrics.glyphAdvance(c, style, vertical, fontFlags);
                }
            }
            else if (c >= '\n' && c <= '\u000f') {
                // line break character
                result[0] = Math.max(lineWidth, result[0]);
                result[1] += lineHeight;
                if (limitHeight && result[1] >= maxHeight) {
                    result[1] = maxHeight;
                    break;
                }
                if (lineSlot >= result.length) {
                    final float[] previous = result;
                    System.arraycopy(previous, 0, result = new float[lineSlot + 1], 0, lineSlot);
                }
                result[lineSlot] = index + 1;
                if (index == length - 1) {
                    break;
                }
                lineStart = index + 1;
                lineWidth = 0.0f;
                ++lineSlot;
            }
            advances[index] = charAdvance;
            boolean fitsWidth = true;
            if (charAdvance > maxWidth) {
                fitsWidth = false;
                lineWidth = 0.0f;
                result[0] = maxWidth;
                if (index < length - 1 && length > 2) {
                    result[1] += lineHeight;
                }
                if (limitHeight && result[1] >= maxHeight) {
                    result[1] = maxHeight;
                    break;
                }
                if (currentChars == null) {
                    currentChars = new char[][] { chars };
                }
                breaker.reset(currentChars, -1L, lineStart, length - lineStart);
                lineStart = FontUtils.findLineBreak(breaker, index - lineStart + ((index == lineStart) ? 1 : 0)) + lineStart;
                index = lineStart;
                if (lineSlot >= result.length) {
                    final float[] previous = result;
                    System.arraycopy(previous, 0, result = new float[lineSlot + 1], 0, lineSlot);
                }
                result[lineSlot] = index;
                ++lineSlot;
            }
            else {
                lineWidth += charAdvance;
            }
            if (fitsWidth) {
                if (lineWidth > maxWidth) {
                    lineWidth = 0.0f;
                    result[0] = maxWidth;
                    result[1] += lineHeight;
                    if (limitHeight && result[1] >= maxHeight) {
                        result[1] = maxHeight;
                        break;
                    }
                    if (currentChars == null) {
                        currentChars = new char[][] { chars };
                    }
                    breaker.reset(currentChars, -1L, lineStart, length - lineStart);
                    lineStart = FontUtils.findLineBreak(breaker, index - lineStart) + lineStart;
                    index = lineStart;
                    if (lineSlot >= result.length) {
                        final float[] previous = result;
                        System.arraycopy(previous, 0, result = new float[lineSlot + 1], 0, lineSlot);
                    }
                    result[lineSlot] = index;
                    --index;
                    ++lineSlot;
                }
                else if (index == length - 1) {
                    result[0] = Math.max(lineWidth, result[0]);
                    result[1] += lineHeight;
                    if (limitHeight && result[1] >= maxHeight) {
                        result[1] = maxHeight;
                    }
                    if (lineSlot >= result.length) {
                        final float[] previous = result;
                        System.arraycopy(previous, 0, result = new float[lineSlot + 1], 0, lineSlot);
                    }
                    result[lineSlot] = index + 1;
                    break;
                }
            }
        }
        app.attrs.DecodedText.release(breaker);
        // recompute the widest line from the stored advances
        int slot = 2;
        int lineEnd = (int)result[slot];
        float width = 0.0f;
        result[0] = 0.0f;
        for (int j = 0; j < lineEnd; ++j) {
            width += ((j >= advances.length) ? 0.0f : advances[j]);
            if (j + 1 == lineEnd) {
                result[0] = Math.max(result[0], width);
                if (slot + 1 >= result.length) {
                    break;
                }
                ++slot;
                lineEnd = (int)result[slot];
                width = 0.0f;
            }
        }
        result[0] = Math.min(result[0], maxWidth);
        return result;
    }

    public static final float drawDecoratedText(final char[] chars, final int count, final float x, final float y, final FontConfig fontConfig, final CompositeFontMetrics groupMetrics, final app.text.layout3.LineLayout fontLayout, final byte orientation, final boolean highlight, final int attrFlags, final byte alignBits, final int styleFlags, final float scale) {
        if (chars == null || count <= 0 || count > chars.length) {
            return 0.0f;
        }
        float drawX = x;
        float drawY = y;
        final app.text.run.FillStyle style = fontConfig.getFillStyle();
        final short direction = CellRange.resolveDirection(orientation, alignBits);
        final byte alignment = CellRange.resolveAlignment(orientation, alignBits);
        final float romanAscent = groupMetrics.romanAscent(style);
        final Font font = fontConfig.getFont();
        Font scaledFont = groupMetrics.getFont();
        if (scale != 1.0f) {
            scaledFont = FontCache.scale((CompositeFont)scaledFont, scale);
        }
        fontConfig.applyFont(scaledFont, style);
        if (direction == 0 || direction == 1) {
            drawY += romanAscent;
        }
        else {
            drawX += romanAscent;
        }
        final float drawRun = measureRun(chars, count, drawX, drawY, fontConfig, groupMetrics, fontLayout, 0, 0, direction, alignment, highlight, attrFlags, styleFlags, scale);
        if (style.decorationFlags > 1) {
            final boolean vertical = direction == 2 || direction == 3;
            final Color color = fontConfig.getColor();
            float lineLength = 0.0f;
            float columnHeight = 0.0f;
            if (vertical) {
                columnHeight = count * groupMetrics.romanHeight(style);
                if (direction == 3) {
                    drawY -= columnHeight;
                }
                drawX = drawX - romanAscent * 0.8f - scale;
            }
            else {
                lineLength = groupMetrics.charsAdvance(chars, 0, count, style, FontUtils.defaultBold(), 0x0);
                if (direction == 1) {
                    drawX -= lineLength;
                }
                final int size = scaledFont.getSize();
                float gap = size * 0.06f;
                if (size < 12) {
                    gap *= 0.4f;
                }
                else {
                    gap *= 0.6f;
                }
                if (scale < 0.7f) {
                    drawY = drawY + 1.0f / scale + gap;
                }
                else if (scale < 0.75) {
                    drawY = drawY + 2.0f + gap;
                }
                else {
                    drawY = drawY + 1.1f / scale + gap;
                }
            }
            fontConfig.setColor(style.decorationColor);
            fontConfig.drawDecorationLine(drawX, drawY, (int)(vertical ? columnHeight : lineLength), vertical, scale);
            fontConfig.setColor(color);
        }
        fontConfig.applyFont(font, style);
        return drawRun;
    }

    public static final float drawRuns(final app.geom.render.CellRef cellRef, final char[] chars, final int count, final float x, final float y, final FontConfig fontConfig, final CompositeFontMetrics groupMetrics, final app.text.layout3.LineLayout fontLayout, final int offset, final int drawFlags, final short direction, final byte alignment, final boolean highlight, final int attrFlags, final int styleFlags, final int scriptFlags, final float extraOffset, final float scale, final boolean shaping) {
        final boolean horizontal = direction == 0 || direction == 1;
        if (chars == null) {
            return horizontal ? x : y;
        }
        TextLayoutState state = FontLayoutUtil.obtainState();
        float position = horizontal ? x : y;
        fontConfig.getPaint();
        int runStart = 0;
        while (runStart < count) {
            state = FontLayoutUtil.nextRun(chars, runStart, count, state);
            final char[] run = (runStart == 0 && state.limit == chars.length) ? chars : Arrays.copyOfRange(chars, runStart, (int)state.limit);
            if (state.level != 0) {
                position = layoutSegment(run, FontLayoutUtil.createGlyphLayout(groupMetrics, run, run.length, state.runFlags, state.level, scriptFlags, shaping), 0, run.length, horizontal ? position : x, horizontal ? y : position, fontConfig, groupMetrics, fontLayout, offset, direction, alignment, styleFlags, state.level, scriptFlags, null, extraOffset, scale);
            }
            else {
                position = drawRun(cellRef, run, run.length, horizontal ? position : x, horizontal ? y : position, fontConfig, groupMetrics, fontLayout, offset, drawFlags, direction, alignment, highlight, attrFlags, styleFlags, scriptFlags, extraOffset, null, scale);
            }
            runStart = (int)state.limit;
        }
        FontLayoutUtil.releaseState(state);
        return position;
    }

    public static final float measureRun(final char[] chars, final int count, final float x, final float y, final FontConfig fontConfig, final CompositeFontMetrics groupMetrics, final app.text.layout3.LineLayout fontLayout, final int offset, final int drawFlags, final short direction, final byte alignment, final boolean highlight, final int attrFlags, final int styleFlags, final float scale) {
        return drawRun(null, chars, count, x, y, fontConfig, groupMetrics, fontLayout, offset, drawFlags, direction, alignment, highlight, attrFlags, styleFlags, 0, -1.0f, null, scale);
    }

    /*
     * Picks the drawing routine for the run direction and alignment.
     */
    public static final float drawRun(final app.geom.render.CellRef cellRef, final char[] chars, final int count, final float x, final float y, final FontConfig fontConfig, final CompositeFontMetrics groupMetrics, final app.text.layout3.LineLayout fontLayout, final int offset, final int drawFlags, final short direction, final byte alignment, final boolean highlight, final int attrFlags, final int styleFlags, final int scriptFlags, final float extraOffset, final app.geom.render.style.RenderStyle renderStyle, final float scale) {
        fontConfig.setDirection((byte)direction);
        fontConfig.setRotation(FontUtils.getRotation(alignment));
        if (fontLayout instanceof LeaderResolver && ((LeaderResolver)fontLayout).getMode() == 1 && ((LeaderResolver)fontLayout).getDirection() != direction) {
            fontConfig.setDirection((byte)((LeaderResolver)fontLayout).getDirection());
        }
        if (direction == 1) {
            return layoutRun(cellRef, chars, count, x, y, fontConfig, groupMetrics, fontLayout, offset, drawFlags, alignment, highlight, attrFlags, styleFlags, scriptFlags, extraOffset, renderStyle, scale);
        }
        if (direction == 2) {
            if ((byte)(alignment >> 4) == 3 && (byte)(alignment & 0xF) == 3) {
                return layoutLine2(cellRef, chars, count, x, y, fontConfig, groupMetrics, fontLayout, offset, drawFlags, alignment, highlight, attrFlags, styleFlags, scriptFlags, extraOffset, renderStyle, scale);
            }
            if ((byte)(alignment >> 4) == 0 && (byte)(alignment & 0xF) == 0) {
                return paintTextRun(cellRef, chars, count, x, y, fontConfig, groupMetrics, fontLayout, offset, drawFlags, alignment, highlight, attrFlags, styleFlags, scriptFlags, extraOffset, renderStyle, scale);
            }
            return layoutChars(cellRef, chars, count, x, y, fontConfig, groupMetrics, fontLayout, offset, drawFlags, alignment, highlight, attrFlags, styleFlags, scriptFlags, extraOffset, renderStyle, scale);
        }
        else {
            if (direction == 3) {
                if ((byte)(alignment >> 4) == 3 && (byte)(alignment & 0xF) == 3) {
                    return layoutChars2(cellRef, chars, count, x, y, fontConfig, groupMetrics, fontLayout, offset, drawFlags, alignment, highlight, attrFlags, styleFlags, scriptFlags, extraOffset, renderStyle, scale);
                }
                if ((byte)(alignment >> 4) == 0 && (byte)(alignment & 0xF) == 0) {
                    return drawCharacters(chars, count, x, y, fontConfig, groupMetrics, fontLayout, offset, drawFlags, alignment, highlight, attrFlags, styleFlags, scriptFlags, scale);
                }
                return layoutLine(cellRef, chars, count, x, y, fontConfig, groupMetrics, fontLayout, offset, drawFlags, alignment, highlight, attrFlags, styleFlags, scriptFlags, extraOffset, renderStyle, scale);
            }
            else {
                return layoutAndDraw(cellRef, chars, count, x, y, fontConfig, groupMetrics, fontLayout, offset, drawFlags, alignment, highlight, attrFlags, styleFlags, scriptFlags, extraOffset, renderStyle, scale);
            }
        }
    }

    public static final float layoutSegment(final char[] chars, final app.text.layout3.GlyphLayout glyphs, final int start, final int count, final float x, final float y, final FontConfig fontConfig, final CompositeFontMetrics groupMetrics, final app.text.layout3.LineLayout fontLayout, final int offset, final short direction, final byte alignment, final int styleFlags, final byte level, final int scriptFlags, final byte[] fillMarks, final float extraOffset, final float scale) {
        fontConfig.setDirection((byte)direction);
        fontConfig.setRotation(FontUtils.getRotation(alignment));
        if (direction == 0) {
            return layoutGlyphSegment(chars, glyphs, start, count, x, y, fontConfig, groupMetrics, fontLayout, offset, styleFlags, level, scriptFlags, fillMarks, extraOffset, scale);
        }
        if (direction == 1) {
            return drawBackwardRunX(chars, glyphs, start, count, x, y, fontConfig, groupMetrics, fontLayout, offset, alignment, styleFlags, level, scriptFlags, extraOffset, scale);
        }
        byte rotated = alignment;
        if (FontUtils.getRotation(alignment) == 0) {
            rotated = FontUtils.withRotation(alignment, (byte)1);
        }
        if (direction == 3) {
            return drawBackwardRunY(chars, glyphs, start, count, x, y, fontConfig, groupMetrics, fontLayout, offset, direction, rotated, styleFlags, level, scriptFlags, fillMarks, extraOffset, scale);
        }
        return drawForwardRun(chars, glyphs, start, count, x, y, fontConfig, groupMetrics, fontLayout, offset, direction, rotated, styleFlags, level, scriptFlags, fillMarks, extraOffset, scale);
    }

    private static final float layoutGlyphSegment(final char[] chars, final app.text.layout3.GlyphLayout glyphs, final int start, final int count, final float x, final float y, final FontConfig fontConfig, final CompositeFontMetrics groupMetrics, final app.text.layout3.LineLayout fontLayout, int offset, final int styleFlags, final byte level, final int scriptFlags, final byte[] fillMarks, final float extraOffset, final float scale) {
        if (glyphs == null || chars == null) {
            return x;
        }
        float position = x;
        final app.text.run.FillStyle style = fontConfig.getFillStyle();
        final Rectangle clipBounds = fontConfig.getClipBounds();
        int clipRight = (int)((clipBounds.x + clipBounds.width + 0.5f) / scale);
        float spacing = 0.0f;
        if (fontLayout != null && fontLayout.getAlignment() == 2 && style.distributed) {
            final long elementType = app.style2.TextEditUtil.getElementType(((LeaderResolver)fontLayout).getElementAt(((LeaderResolver)fontLayout).getElementIndex()));
            if (elementType != 1152921504606846976L && elementType != 2305843009213693952L) {
                spacing = fontLayout.getDistributedSpacing();
            }
        }
        int markTail = 0;
        if ((style.decorationFlags & 0x20) != 0x0) {
            markTail = 1;
        }
        long markStart = -1L;
        int colorChanged = 0;
        Color savedColor = null;
        if (markTail != 0) {
            markStart = getLongArrayCache()[0];
            if (markStart >= 0L) {
                savedColor = fontConfig.getColor();
            }
        }
        final boolean batch = fontConfig.isBatchDrawing();
        int fillCount = 0;
        float fillGap = 0.0f;
        final float fillWidth = style.shiftX;
        app.text.layout3.GlyphLayout fillGlyph = null;
        float fillAdvance = 0.0f;
        if (fillMarks != null) {
            final StandardGlyphVector prototype = new StandardGlyphVector(glyphs.getFont(), new char[0], FontLayoutUtil.RENDER_CONTEXT);
            fillGlyph = new app.text.layout3.GlyphLayout(glyphs.getSource());
            fillGlyph.applyLayout(prototype, new char[0], 0, 1, 1, null, null, null, level);
            style.shiftX = 0.0f;
            fillAdvance = FontLayoutUtil.measureWidth(fillGlyph, 0, 0, 1, groupMetrics, style, level, scriptFlags);
            style.shiftX = fillWidth;
            fillCount = (int)(fillWidth / fillAdvance) + 1;
            fillGap = ((fillCount == 1) ? ((fillAdvance - fillWidth % fillAdvance) / 2.0f) : ((fillAdvance - fillWidth % fillAdvance) / (fillCount - 1)));
        }
        float baselineOffset = 0.0f;
        if (FontLayoutUtil.isSuperscript(scriptFlags) || FontLayoutUtil.isSubscript(scriptFlags)) {
            final boolean flag5 = FontLayoutUtil.testBit(scriptFlags, (byte)5);
            final boolean bit29 = FontUtils.hasFlag(styleFlags, 29);
            final FontVariant variant = FontLayoutUtil.resolveVariant(groupMetrics, glyphs.isLayoutBit8(), scriptFlags);
            baselineOffset = FontUtils.baselineOffset(variant, (byte)2, false, flag5, bit29, false) + extraOffset - FontUtils.baselineOffset(variant, FontLayoutUtil.positionKind(scriptFlags), false, flag5, bit29, false);
        }
        for (int index = 0; index < count && position <= clipRight; ++index) {
            if (markStart >= 0L && colorChanged == 0 && markStart <= offset + index) {
                fontConfig.setColor(UIConstants.WINDOW_FONTCOLOR);
                colorChanged = 1;
            }
            final float advance = FontLayoutUtil.glyphAdvance(glyphs, start, index, 1, groupMetrics, style, level, scriptFlags);
            final float adjustment = (fontLayout != null) ? fontLayout.getAdjustment(null, offset + index, 0.0f, null, null, null, null) : 0.0f;
            float drawX = position;
            if (index == count - 1 && fontLayout != null) {
                final int tabAlignment = fontLayout.getTabAlignment(offset + index);
                if (tabAlignment != 0) {
                    drawX = alignRunOffset(drawX, advance, tabAlignment, 0, groupMetrics, style, glyphs, start, index, level, scriptFlags);
                }
            }
            if (!batch) {
                fontConfig.drawGlyph(chars, glyphs, start, index, drawX, y + baselineOffset, advance + spacing / 2.0f, spacing / 2.0f, (short)0, (short)0, styleFlags, level, scriptFlags, scale);
            }
            position += advance - adjustment;
            if (glyphs.containsCharIndex(index, start)) {
                position += spacing / 2.0f;
            }
            if (!batch && fillCount > 0 && fillMarks[index] == 0) {
                // repeat the fill glyph across the extra width after this glyph
                float fillX = position - spacing / 2.0f - style.shiftX;
                style.shiftX = 0.0f;
                if (fillCount == 1) {
                    fillX -= fillGap;
                }
                for (int j = 0; j < fillCount; ++j) {
                    if (j != 0) {
                        fillX -= fillGap;
                    }
                    fontConfig.drawGlyph(null, fillGlyph, 0, 0, fillX, y + baselineOffset, fillAdvance, 0.0f, (short)0, (short)0, styleFlags, level, scriptFlags, scale);
                    fillX += fillAdvance;
                }
                style.shiftX = fillWidth;
            }
        }
        if (batch) {
            fontConfig.drawGlyphRun(glyphs, start, count, (level == 1) ? glyphs.collectGlyphCodes(start, count, null) : null, x, y + baselineOffset, (short)0, styleFlags, level, scriptFlags, scale);
        }
        if (colorChanged != 0 && savedColor != null) {
            fontConfig.setColor(savedColor);
        }
        return position;
    }

	private static final float drawForwardRun(char[] cs, app.text.layout3.GlyphLayout layout, int off, int len, float width, float height, FontConfig g,
											  CompositeFontMetrics font, app.text.run.GlyphRun glyph, int gvOffset, short rtl, byte textDirection, int measureType,
											  byte fontLevel, int styleFlags, byte[] backFill, float shift_x, float dpi_scale) {
		if(layout == null || cs == null) return height;

		float _height = height;
		float semicolonWidth = 0;
		FillStyle fs = g.getFillStyle();
		if(glyph != null && glyph.getBreakType() == 2 && fs.visible)
		{
			long line = FlowFlags.classifyFlags(((LayoutNode) glyph).getStartX(((LayoutNode) glyph).getLineIndex()));
			if(line != 1152921504606846976L && line != 2305843009213693952L)
			{
				semicolonWidth = glyph.getAscent();
			}
		}

		boolean isUnderLine = (fs.fillType & (0x1 << 5)) != 0;
		long clickIdx = -1;
		boolean isInUnderLineClickIdx = false;
		Color oldClr = null;
		if(isUnderLine)
		{
			oldClr = g.getColor();
			clickIdx = getLongArrayCache()[0];
		}
		boolean isPaint = g.isPainting();
        int fillnull = 0;
        float nullwidth = 0.0f;
        float gap = 0.0f;
        app.text.layout3.GlyphLayout nulllayout = null;
        float shiftbake = fs.shiftX;
		if(backFill != null) {
		    StandardGlyphVector glyphVector = new StandardGlyphVector(layout.getFont(), new char[]{}, FontLayoutUtil.RENDER_CONTEXT);
		    nulllayout = new app.text.layout3.GlyphLayout(layout.getSource());
		    nulllayout.applyLayout(glyphVector, new char[]{}, 0, 1, 1, null, null, null, fontLevel);
		    fs.shiftX = 0;
            nullwidth = FontLayoutUtil.measureWidth(nulllayout, 0, 0, 1, font, fs, fontLevel, styleFlags);
            fs.shiftX = shiftbake;
            fillnull = (int) (shiftbake/nullwidth) + 1;
            gap = fillnull == 1 ? (nullwidth - shiftbake % nullwidth) / 2 : (nullwidth - shiftbake % nullwidth) / (fillnull - 1);
        }
        float attr = 0.0f;

		if(FontLayoutUtil.isBit4Set(styleFlags) || FontLayoutUtil.isBit18Set(styleFlags)) {
			boolean isCompact = FontLayoutUtil.testBit(styleFlags, (byte) 5);
			boolean isJa = FontUtils.hasFlag(measureType, 29);
			TextFontMetrics tsfont = FontLayoutUtil.selectMetricsFont(font, layout.isLayoutBit8(),styleFlags);
			attr = FontUtils.getDirection(textDirection) == 3 ? FontUtils.measureOffset(tsfont, (byte) 2, true, isCompact, isJa, false)
					+ shift_x - FontUtils.measureOffset(tsfont, FontLayoutUtil.unpackLevel(styleFlags), true, isCompact, isJa, false)
					: FontUtils.measureOffset(tsfont, (byte) 2, true, isCompact, isJa, true) + shift_x - FontUtils.measureOffset(tsfont, FontLayoutUtil.unpackLevel(styleFlags), true, isCompact, isJa, true);
		}


		for(int i = 0; i < len; i++)
		{
			g.setRunMode((byte) ((textDirection & 0xf)));
			if(clickIdx >= 0 && !isInUnderLineClickIdx)
			{
				if(clickIdx <= gvOffset + i) {
				    g.setColor(UIConstants.WINDOW_FONTCOLOR);
					isInUnderLineClickIdx = true;
				}
			}
			if(fontLevel == 1)
			{
				float w = FontLayoutUtil.measureWidth(layout, off, i, 1, font, fs, fontLevel, styleFlags);
				float saveHeight = 0;
				if((byte) (textDirection >> 4) == 3
						&& (byte) (textDirection & 0xf) == 3)
				{
					height += w;
					if(layout.containsCharIndex(i, off))
						height += semicolonWidth / 2;
					saveHeight = height;
					if(i == len - 1 && glyph != null)
					{
						int align = glyph.getGlyphIndex(gvOffset + i);
						if(align != 0)
						{
							saveHeight = alignRunOffset(saveHeight, w, align, 3, font,
									fs, layout, off, i, fontLevel, styleFlags);
						}
					}
				}
				else
				{
					saveHeight = height;
					if(i == len - 1 && glyph != null)
					{
						int align = glyph.getGlyphIndex(gvOffset + i);
						if(align != 0)
						{
							saveHeight = alignRunOffset(saveHeight, w, align, 3, font, fs, layout, off,
									i, fontLevel, styleFlags);
						}
					}
					height += w;
					if(layout.containsCharIndex(i, off))
						height += semicolonWidth / 2;
				}
				if(!isPaint)
				{
					g.drawCharRun(cs, layout, off, i, width + attr, saveHeight, w + semicolonWidth / 2, semicolonWidth / 2,
							(short) 1, (short) 2, measureType, fontLevel, styleFlags, dpi_scale);
				}
			}
			else
			{
				float w = FontLayoutUtil.measureWidth(layout, off, i, 1, font, fs, fontLevel, styleFlags);
				float adjustWidth = 0;
				if(glyph != null) {
					adjustWidth = glyph.measureRun(null, gvOffset + i, 0, null, null, null, null);
				}
				float saveHeight = height;
				if(i == len - 1 && glyph != null)
				{
					int align = glyph.getGlyphIndex(gvOffset + i);
					if(align != 0)
					{
						saveHeight = alignRunOffset(saveHeight, w, align, 2, font, fs, layout, off, i,
								fontLevel, styleFlags);
					}
				}
				if(!isPaint)
				{
					g.drawCharRun(cs, layout, off, i, width + attr, saveHeight, w + semicolonWidth / 2, semicolonWidth / 2,
							(short) 1, (short) 2, measureType, fontLevel, styleFlags, dpi_scale);
				}
				height += w - adjustWidth;
				if(layout.containsCharIndex(i, off))
					height += semicolonWidth / 2;

				if(!isPaint && fillnull > 0 && backFill[i] == 0) {
                    float rightBorder = height - semicolonWidth/2 - fs.shiftX;
                    fs.shiftX = 0;
                    if (fillnull == 1) {
                        rightBorder = rightBorder - gap;
                    }
                    for (int j = 0; j < fillnull; j++) {
                        if (j != 0) {
                            rightBorder = rightBorder - gap;
                        }
                        g.drawCharRun(null, nulllayout, 0, 0, width + attr, rightBorder, nullwidth, 0, (short) 1, (short) 2, measureType, fontLevel, styleFlags, dpi_scale);
                        rightBorder = rightBorder + nullwidth;
                    }
                    fs.shiftX = shiftbake;
                }

			}
		}
		if(isPaint)
		{
			g.setRunMode((byte) ((textDirection & 0xf)));
			int[] gv = null;
			if(fontLevel == 1)
			{
				gv = layout.collectGlyphCodes(off, len, null);
				if(glyph instanceof LayoutNode && ((LayoutNode) glyph).getStyleCode() == rtl)
				{
					g.setMarkerKind((byte) 3);
				}
				else
				{
					gv = FontLayoutUtil.reverseArray(gv);
					_height = height;
				}
			}
			g.drawGlyphRun(layout, off, len, gv, width + attr, _height, (short) 1,
					measureType, fontLevel, styleFlags, dpi_scale);
		}
		g.setRunMode((byte) 0);
		if(isInUnderLineClickIdx)
		{
			if(oldClr != null) g.setColor(oldClr);
		}
		return height;
	}

	private static final float drawBackwardRunY(char[] cs, app.text.layout3.GlyphLayout layout, int off, int len, float width, float height, FontConfig g,
												CompositeFontMetrics fontLizeInfo, app.text.run.GlyphRun glyph, int gvOffset, short rtl, byte textDirection, int measureType, byte fontLevel,
												int styleFlags, byte[] backFill, float shift_x, float dpi_scale)
	{
		if(layout == null || cs == null) return height;

		float _height = height;
		FillStyle fs = g.getFillStyle();
		int maxY = (int) (g.getClipBounds().y/dpi_scale);
		float semicolonWidth = 0;
		if(glyph != null && glyph.getBreakType() == 2 && fs.visible)
		{
			long line = FlowFlags.classifyFlags(((LayoutNode) glyph).getStartX(((LayoutNode) glyph).getLineIndex()));
			if(line != 1152921504606846976L && line != 2305843009213693952L)
			{
				semicolonWidth = glyph.getAscent();
			}
		}
        boolean isPaint = g.isPainting();
        int fillnull = 0;
        float nullwidth = 0.0f;
        float gap = 0.0f;
        app.text.layout3.GlyphLayout nulllayout = null;
		float shiftbake = fs.shiftX;
        if(backFill != null) {
            StandardGlyphVector glyphVector = new StandardGlyphVector(layout.getFont(), new char[]{}, FontLayoutUtil.RENDER_CONTEXT);
            nulllayout = new app.text.layout3.GlyphLayout(layout.getSource());
            nulllayout.applyLayout(glyphVector, new char[]{}, 0, 1, 1, null, null, null, fontLevel);
            fs.shiftX = 0;
            nullwidth = FontLayoutUtil.measureWidth(nulllayout, 0, 0, 1, fontLizeInfo, fs, fontLevel, styleFlags);
            fs.shiftX = shiftbake;
            fillnull = (int) (shiftbake/nullwidth) + 1;
            gap = fillnull == 1 ? (nullwidth - shiftbake % nullwidth) / 2 : (nullwidth - shiftbake % nullwidth) / (fillnull - 1);
        }

		float attr = 0.0f;
		if(FontLayoutUtil.isBit4Set(styleFlags) || FontLayoutUtil.isBit18Set(styleFlags)) {
			boolean isCompact = FontLayoutUtil.testBit(styleFlags, (byte) 5);
			boolean isJa = FontUtils.hasFlag(measureType, 29);
			TextFontMetrics tsfont = FontLayoutUtil.selectMetricsFont(fontLizeInfo, layout.isLayoutBit8(),styleFlags);
			attr = FontUtils.getDirection(textDirection) == 1 ? FontUtils.measureOffset(tsfont, (byte)2, true, isCompact, isJa, true)
					+ shift_x - FontUtils.measureOffset(tsfont, FontLayoutUtil.unpackLevel(styleFlags), true, isCompact, isJa, true)
					: FontUtils.measureOffset(tsfont, (byte)2, true, isCompact, isJa, false)
					+ shift_x - FontUtils.measureOffset(tsfont, FontLayoutUtil.unpackLevel(styleFlags), true, isCompact, isJa, false);
		}

		for(int i = 0; i < len; i++)
		{
			if(height < maxY)
				break;
			g.setRunMode((byte) ((textDirection & 0xf)));
			if(fontLevel == 1)
			{
				float w = FontLayoutUtil.measureWidth(layout, off, i, 1, fontLizeInfo, fs, fontLevel, styleFlags);
				float adjustWidth = 0;
				if(glyph != null) {
					adjustWidth = glyph.measureRun(null, gvOffset + i, 0, null, null, null, null);
				}
				float saveWidth = 0;
				if((byte) (textDirection >> 4) == 3
						&& (byte) (textDirection & 0xf) == 3)
				{
					saveWidth = height;
					if(i == len - 1 && glyph != null)
					{
						int align = glyph.getGlyphIndex(gvOffset + i);
						if(align != 0)
						{
							saveWidth = alignRunOffset(saveWidth, w, align, 3, fontLizeInfo, fs,
									layout, off, i, fontLevel, styleFlags);
						}
					}
					height -= w - adjustWidth;
					if(layout.containsCharIndex(i, off))
						height -= semicolonWidth / 2;
				}
				else
				{
					height -= w - adjustWidth;
					if(layout.containsCharIndex(i, off))
						height -= semicolonWidth / 2;
					saveWidth = height;
					if(i == len - 1 && glyph != null)
					{
						int align = glyph.getGlyphIndex(gvOffset + i);
						if(align != 0)
						{
							saveWidth = alignRunOffset(saveWidth, w, align, 2, fontLizeInfo, fs,
									layout, off, i, fontLevel, styleFlags);
						}
					}
				}
				if(!isPaint)
					g.drawCharRun(cs, layout, off, i, width + attr, saveWidth, w + semicolonWidth / 2, semicolonWidth / 2,
							(short) 1, (short) 3, measureType, fontLevel, styleFlags, dpi_scale);
			}
			else
			{
				float w = FontLayoutUtil.measureWidth(layout, off, i, 1, fontLizeInfo, fs, fontLevel, styleFlags);
				float saveHeight = height;
				if(i == len - 1 && glyph != null)
				{
					int align = glyph.getGlyphIndex(gvOffset + i);
					if(align != 0)
					{
						saveHeight = alignRunOffset(saveHeight, w, align, 3, fontLizeInfo, fs,
								layout, off, i, fontLevel, styleFlags);
					}
				}
				if(!isPaint)
					g.drawCharRun(cs, layout, off, i, width + attr, saveHeight, w + semicolonWidth / 2, semicolonWidth / 2,
							(short) 1, (short) 3, measureType, fontLevel, styleFlags, dpi_scale);
				height -= w;
				if(layout.containsCharIndex(i, off))
					height -= semicolonWidth / 2;

                if(!isPaint) {
                    if(fillnull > 0 && backFill[i] == 0) {
                        float rightBorder = height + semicolonWidth/2 + fs.shiftX;
                        fs.shiftX = 0;
                        if (fillnull == 1) {
                            rightBorder = rightBorder + gap;
                        }
                        for (int j = 0; j < fillnull; j++) {
                            if (j != 0) {
                                rightBorder = rightBorder + gap;
                            }
                            g.drawCharRun(null, nulllayout, 0, 0, width + attr, rightBorder, nullwidth, 0, (short) 1, (short) 3, measureType, fontLevel, styleFlags, dpi_scale);
                            rightBorder = rightBorder - nullwidth;
                        }
                    }
                    fs.shiftX = shiftbake;
                }
			}
		}
		if(isPaint)
		{
			g.setRunMode((byte) ((textDirection & 0xf)));
			int[] gv = null;
			if(fontLevel == 1)
			{
				gv = layout.collectGlyphCodes(off, len, null);
				if(glyph instanceof LayoutNode && ((LayoutNode) glyph).getStyleCode() == rtl)
				{
					g.setMarkerKind((byte) 2);
				}
				else
				{
					gv = FontLayoutUtil.reverseArray(gv);
					_height = height;
				}
			}
			g.drawGlyphRun(layout, off, len, gv, width + attr, _height, (short) 1,
					measureType, fontLevel, styleFlags, dpi_scale);
		}
		g.setRunMode((byte) 0);
		return height;
	}

	private static final float drawBackwardRunX(char[] cs, app.text.layout3.GlyphLayout layout, int off, int len, float width, float height, FontConfig g,
												CompositeFontMetrics fontLizeInfo, app.text.run.GlyphRun glyph, int gvOffset, byte textDirection, int measureType,
												byte fontLevel, int styleFlags, float shift_x, float dpi_scale)
	{
		if(layout == null || cs == null) return width;
		FillStyle fs = g.getFillStyle();
		int minX = (int) (g.getClipBounds().x/dpi_scale);
		float semicolonWidth = 0;
		if(glyph != null && glyph.getBreakType() == 2 && fs.visible)
		{
			long line = FlowFlags.classifyFlags(((LayoutNode) glyph).getStartX(((LayoutNode) glyph).getLineIndex()));
			if(line != 1152921504606846976L && line != 2305843009213693952L)
			{
				semicolonWidth = glyph.getAscent();
			}
		}
		float attr = 0.0f;
		if(FontLayoutUtil.isBit4Set(styleFlags) || FontLayoutUtil.isBit18Set(styleFlags)) {
			boolean isCompact = FontLayoutUtil.testBit(styleFlags, (byte) 5);
			boolean isJa = FontUtils.hasFlag(measureType, 29);
			TextFontMetrics tsfont = FontLayoutUtil.selectMetricsFont(fontLizeInfo,layout.isLayoutBit8(),styleFlags);
			attr = FontUtils.measureOffset(tsfont, (byte)2, false, isCompact, isJa, false) + shift_x
					- FontUtils.measureOffset(tsfont, FontLayoutUtil.unpackLevel(styleFlags), false, isCompact, isJa, false);
		}

        boolean isPaint = g.isPainting();
		for(int i = 0; i < len; i++)
		{
			if(width < minX && !isPaint)
				break;
			float w = FontLayoutUtil.measureWidth(layout, off, i, 1, fontLizeInfo, fs, fontLevel, styleFlags);
			float adjustWidth = 0;
			if(glyph != null) {
				adjustWidth = glyph.measureRun(null, gvOffset + i, 0, null, null, null, null);
			}
			width -= w - adjustWidth;
			if(layout.containsCharIndex(i, off))
				width -= semicolonWidth / 2;
			float saveWidth2 = width;
			if(i == len - 1 && glyph != null)
			{
				int align = glyph.getGlyphIndex(gvOffset + i);
				if(align != 0)
				{
					saveWidth2 = alignRunOffset(saveWidth2, w, align, 1, fontLizeInfo, fs, layout,
							off, i, fontLevel, styleFlags);
				}
			}
			if(!isPaint)
				g.drawCharRun(cs, layout, off, i, saveWidth2, height + attr, w, semicolonWidth / 2,
						(short) 0, (short) 1, measureType, fontLevel, styleFlags, dpi_scale);

		}
		if(isPaint)
			g.drawGlyphRun(layout, off, len, FontLayoutUtil.reverseArray(layout.collectGlyphCodes(off, len, null)), width,
					height + attr, (short) 0,
					measureType, fontLevel, styleFlags, dpi_scale);

		return width;
	}

	public static float alignRunOffset(float left_top, float block_width, int align, int direction, CompositeFontMetrics fontLizeInfo, FillStyle fs, app.text.layout3.GlyphLayout layout,
									   int lpStartOffset, int left, byte fontLevel, int styleFlags)
	{
	    float shiftbake = fs.shiftX;
	    if (shiftbake > 0) {
            fs.shiftX = 0;
            float charsWidth = FontLayoutUtil.measureWidth(layout, lpStartOffset, left, 1, fontLizeInfo, fs, fontLevel, styleFlags);
            switch(align)
            {
                case 1:
                    if(direction == 3)
                    {
                        left_top = left_top - (block_width - charsWidth) / 2;
                    }
                    else
                    {
                        left_top = left_top + (block_width - charsWidth) / 2;
                    }
                    break;
                case 2:
                    left_top = left_top + block_width - charsWidth;
                    break;
                default:
                    break;
            }
            fs.shiftX = shiftbake;
        }
		return left_top;
	}

	/**
	 * Hit test along a run; the draw mode chooses the direction.
	 */
	public static final int hitTest(char[] cs, app.text.layout3.GlyphLayout layout, int off, int len, float width,
									float cursorPos, TextRun7 run, CompositeFontMetrics fontLizeInfo, FillStyle fs, DocumentModel dr,
									app.text.run.GlyphRun gva, int gvOffset, boolean isRtl, int styleFlags, byte lineOri, short dl, byte runMode)
	{
		if(dl != 0 && dl != 2)
		{
			return hitTestBackward(cs, layout, off, len, width, cursorPos, run, fontLizeInfo, fs, dr, gva,
					gvOffset, isRtl, styleFlags, lineOri, dl, runMode, run.paragraphFlags);
		}
		else
		{
			return hitTestForward(cs, layout, off, len, width, cursorPos, run, fontLizeInfo, fs, dr, gva,
					gvOffset, isRtl, styleFlags, lineOri, dl, runMode, run.paragraphFlags);
		}
	}

	public static final int hitTestForward(char[] cs, app.text.layout3.GlyphLayout layout, int lpStartOffset, int left, float width,
										   float compare, TextRun7 run, CompositeFontMetrics fontLizeInfo, FillStyle fs, DocumentModel dr,
										   app.text.run.GlyphRun gva, int gvOffset, boolean isRtl, int styleFlags, byte lineOri, short drawLinse, byte runMode, int paragraphStyle)
	{
		if(compare <= width || layout == null || cs == null || left == 0)
			return 0;

		float semicolonWidth = (gva != null && fs.visible && (gva.getBreakType() == 2)
				? gva.getAscent() : 0);
		float h = width;
		long gap = run.getStart(dr);
		long startDelta = gap - lpStartOffset;
		int offset_i = 0;
		for(; offset_i < left; offset_i++)
		{
			float maxWidth = FontLayoutUtil.measureWidth(layout, lpStartOffset, offset_i, 1, fontLizeInfo, fs, runMode, paragraphStyle);
			float adjustWidth = 0;
			if(gva != null) {
				adjustWidth = gva.measureRun(null, gvOffset + offset_i, 0, null, null, null, null);
			}
			width = width + maxWidth - adjustWidth;
			if(layout.containsCharIndex(offset_i, lpStartOffset))
				width += semicolonWidth / 2;
			if(compare >= h && compare < width)
			{
				// past the middle of the character the position after it is taken
				if(isRtl && !(compare - h < width - compare))
					offset_i++;
				break;
			}
			h = width;
		}
		long startOffset = gap + offset_i;
		if(startOffset >= startDelta && startOffset < startDelta + layout.getEndOffset())
		{
			return Math.min(layout.adjustIndex((int) (startOffset - startDelta), true) - (int) (gap - startDelta),
					(int) (run.getNode().getEndX(dr) - gap));
		}
		else
		{
			return offset_i;
		}
	}

	public static final int hitTestBackward(char[] cs, app.text.layout3.GlyphLayout layout, int lpStartOffset, int left, float width,
											float compare, TextRun7 run, CompositeFontMetrics fontLizeInfo, FillStyle fs, DocumentModel dr,
											app.text.run.GlyphRun gva, int gvOffset, boolean isRtl, int styleFlags, byte lineOri, short drawLinse, byte runMode, int paragraphStyle)
	{
		if(compare >= width || layout == null || cs == null || left == 0)
			return 0;
		float semicolonWidth = (gva != null && fs.visible && (gva.getBreakType() == 2)
				? gva.getAscent() : 0);
		float h = width;
		int offset_i = 0;
		for(; offset_i < left; offset_i++)
		{
			float maxWidth = FontLayoutUtil.measureWidth(layout, lpStartOffset, offset_i, 1, fontLizeInfo, fs, runMode, paragraphStyle);
			float adjustWidth = 0;
			if(gva != null) {
				adjustWidth = gva.measureRun(null, gvOffset + offset_i, 0, null, null, null, null);
			}
			width = width - maxWidth - adjustWidth;
			if(layout.containsCharIndex(offset_i, lpStartOffset))
				width -= semicolonWidth / 2;
			if(compare <= h && compare > width)
			{
				// past the middle of the character the position after it is taken
				if(isRtl && !(h - compare < compare - width))
					offset_i++;
				break;
			}
			h = width;
		}
		return offset_i;
	}

    private static final float layoutAndDraw(CellRef cell, char[] chars, int count, float x,
                                             float y, FontConfig fc, CompositeFontMetrics metrics,
                                             GlyphLayout layout, int layoutOffset, int fillColor,
                                             byte groupIndex, boolean isKerning, int numberMode,
                                             int fontFlags, int flags, float yOffset,
                                             DocumentModel documentModel, float magnification) {

        if (FontLayoutUtil.isBit4Set(flags) || FontLayoutUtil.isBit18Set(flags)) {
            return layoutForward(cell, chars, count, x, y, fc, metrics, layout, layoutOffset,
                    fillColor, groupIndex, isKerning, fontFlags, flags, yOffset,
                    documentModel, magnification);
        }

        FillStyle theFillStyle = fc.getFillStyle();
        float mSpaceWidth = metrics.glyphAdvance(' ', theFillStyle, isKerning, fontFlags);
        float mSpaceBase = metrics.cjk.getEmWidth(theFillStyle);

        float endX = x;
        Rectangle clip = fc.getClipBounds();
        int tx = (int) ((clip.x + clip.width + 0.5F) / magnification);

        int mSpaceCount = 0;
        float mSpaceX1 = 0.0F;
        boolean fillWide1 = false;
        boolean fillWide2 = false;
        byte spaceFillFlag = 0;
        float pitch = 0.0F;
        boolean halveFirst = true;
        float cWidth = 0.0F;
        if (layout != null) {
            fillWide1 = layout.getLength() == 3;
            fillWide2 = layout.getLength() == 4;
            spaceFillFlag = layout.getSpaceFillMode();
            if (spaceFillFlag == 2 && theFillStyle.visible) {
                long scriptFlags = AttributeUtil.getScriptFlags(
                        ((LayoutNode) layout).getAttributeKey(((LayoutNode) layout).getStart()));
                if (scriptFlags != 1152921504606846976L && scriptFlags != 2305843009213693952L) {
                    pitch = layout.getCharPitch();
                }
            }
            if (layout instanceof LayoutNode) {
                halveFirst = ((LayoutNode) layout).halveLeading && theFillStyle.linked;
            }
        }
        float dizzierLen = 0.0F;
        float posOffset = 0.0F;
        float justHerInterval = 0.0F;
        float spaceOffY = 0.0F;
        boolean isSum = FontUtils.isFixedPitchGroup(groupIndex, (short) 0, metrics);
        float markOffset = 0.0F;
        float spacing = 0.0F;
        float dismountableStateMemory = 0.0F;
        float[] scripts = null;
        boolean inverSign = true;
        boolean isMongol = false;
        float hMax = 0.0F;
        float hV = 0.0F;
        float hR = 0.0F;
        boolean layElaborated = FontLayoutUtil.isBit4Set(flags);
        if (layElaborated) {
            byte ahead = FontLayoutUtil.unpackLevel(flags);
            boolean mR = FontLayoutUtil.testBit(flags, (byte) 5);
            boolean tcy2d = FontUtils.hasFlag(fontFlags, 29);

            hMax = FontUtils.measureTrailing(metrics.cjk, (byte) 2, false, mR, tcy2d, false) + yOffset
                    - FontUtils.measureTrailing(metrics.cjk, ahead, false, mR, tcy2d, false);
            hV = FontUtils.measureTrailing(metrics.roman, (byte) 2, false, mR, tcy2d, false) + yOffset
                    - FontUtils.measureTrailing(metrics.roman, ahead, false, mR, tcy2d, false);
            hR = FontUtils.measureTrailing(metrics.fallback, (byte) 2, false, mR, tcy2d, false) + yOffset
                    - FontUtils.measureTrailing(metrics.fallback, ahead, false, mR, tcy2d, false);

            if (FontUtils.getScriptKind(groupIndex) == 3) {
                isMongol = true;
                dismountableStateMemory = FontUtils.getLineSpacing(metrics.cjk, false, mR, tcy2d);
                if (theFillStyle.mode > 0) {
                    scripts = FontFileParseKit.getScriptData(metrics.cjk.family, metrics.cjk.style);
                }
                if (inverSign) {
                    spacing = FontInfoCache.getFontInfo(metrics.cjk.family, metrics.cjk.style)
                            .getSpacingValue(metrics.cjk.size) * theFillStyle.strength;
                    if (scripts != null) {
                        if (theFillStyle.mode == 2) {
                            spacing *= scripts[0];
                        } else {
                            spacing *= scripts[2];
                        }
                    }
                }
            }
        }

        if (spaceFillFlag == 3 && theFillStyle.visible) {
            char ch = chars[0];
            if (FontUtils.isWideChar(ch, isKerning, fontFlags)) {
                byte groupCode = FontUtils.getGroupCode(ch);
                if (groupCode != 0) {
                    for (int i = 0; i < count && !(endX > tx); i++) {
                        if (i == 0) {
                            cWidth = metrics.glyphAdvance(ch, theFillStyle, isKerning, fontFlags);
                            if (halveFirst) {
                                cWidth /= 2.0F;
                            }
                        }
                        ch = chars[i];
                        endX += cWidth;
                        boolean mongolChar = false;
                        if (FontUtils.isUprightChar(ch)) {
                            fc.setAttrLevel((byte) (groupIndex & 0xf));
                        } else if (FontUtils.usesFullAttr(ch)) {
                            fc.setAttrLevel(groupIndex);
                        } else {
                            fc.setAttrLevel((byte) (groupIndex >> 4));
                            mongolChar = layElaborated && FontUtils.getScriptKind(groupIndex) == 3;
                        }

                        if (mongolChar) {
                            float width = FontUtils.measureGlyphWidth(metrics, ch, FillStyle.DEFAULT, isKerning, 0);
                            float offsetX = hMax - (dismountableStateMemory - width) / 2.0F;

                            if (scripts != null) {
                                if (theFillStyle.mode == 2) {
                                    offsetX *= scripts[0];
                                    width *= scripts[0];
                                } else {
                                    offsetX *= scripts[2];
                                    width *= scripts[2];
                                }
                            }

                            markOffset = hMax - offsetX + width;
                        }

                        fc.drawGlyphRun(chars, i, 1, (mongolChar ? x + spacing : x) - (groupCode == 5 && halveFirst ? cWidth : 0.0F),
                                mongolChar ? y + markOffset : y + hMax, x, Float.MIN_VALUE, cWidth + dizzierLen, dizzierLen,
                                (short) 0, fontFlags, flags, magnification);
                        x = endX;
                        fc.setAttrLevel((byte) 0);
                    }
                    return endX;
                }
                float gridOffset = layout != null ? layout.getCharPitch() : 0.0F;
                int unicode = 0;
                char[] pairChars = null;
                boolean isPair;
                for (int i = 0; i < count && !(endX > tx); i = isPair ? i + 1 : i, i++) {
                    float d = -1.0F;
                    isPair = false;
                    char ch1 = chars[i];
                    fontFlags &= ~0x400;

                    if (Character.isHighSurrogate(ch1) && i + 1 < count) {
                        char low = chars[i + 1];
                        if (Character.isLowSurrogate(low)) {
                            isPair = true;
                            unicode = Character.toCodePoint(ch1, low);
                            pairChars = Character.toChars(unicode);
                            fontFlags |= 0x400;
                        }
                    }

                    if (i == 0) {
                        float ww;
                        if (isPair) {
                            ww = FontUtils.measureCodePoint(metrics, unicode, theFillStyle, fontFlags);
                        } else {
                            ww = metrics.glyphAdvance(ch1, theFillStyle, isKerning, fontFlags);
                        }
                        // rounds the first glyph's width up to whole grid cells
                        float cellWidth = 0.0F;
                        float rest = ww;
                        while (rest > 0.0F) {
                            rest -= gridOffset;
                            cellWidth += gridOffset;
                        }
                        gridOffset = (cellWidth - ww) / 2.0F;
                        cWidth = cellWidth;
                    }
                    float gap2 = x + gridOffset;
                    endX += cWidth;
                    boolean mongolChar = false;
                    if (FontUtils.isUprightChar(ch1)) {
                        fc.setAttrLevel((byte) (groupIndex & 0xf));
                    } else if (FontUtils.usesFullAttr(ch1)) {
                        fc.setAttrLevel(groupIndex);
                    } else {
                        fc.setAttrLevel((byte) (groupIndex >> 4));
                        mongolChar = isMongol;
                    }

                    if (ch1 != '\u3000' && ch1 != '\u2003') {
                        if (ch1 == '\u000b') {
                            fc.drawLineBreak(gap2, y + hV, (short) 0, false, layElaborated, magnification);
                        } else if (ch1 == '\u000e') {
                            if (layout != null) {
                                layout.drawGlyph(fc, gap2, y + hV, layoutOffset + i, (byte) 1, (short) 0, groupIndex, magnification, flags);
                            }
                        } else if (ch1 == '\u000f') {
                            if (layout != null) {
                                layout.drawGlyph(fc, gap2, y + hV, layoutOffset + i, (byte) 0, (short) 0, groupIndex, magnification, flags);
                            }
                        } else if (ch1 == '\f') {
                            if (layout != null) {
                                layout.drawGlyph(fc, gap2, y + hV, layoutOffset + i, (byte) 2, (short) 0, groupIndex, magnification, flags);
                            }
                        } else if (ch1 != '\n' && ch1 != '\r') {
                            if (mongolChar) {
                                float width = isPair ? FontUtils.measureCodePoint(metrics, unicode, FillStyle.DEFAULT, 0)
                                        : FontUtils.measureGlyphWidth(metrics, ch1, FillStyle.DEFAULT, isKerning, 0);
                                float offsetX = hMax - (dismountableStateMemory - width) / 2.0F;

                                if (scripts != null) {
                                    if (theFillStyle.mode == 2) {
                                        offsetX *= scripts[0];
                                        width *= scripts[0];
                                    } else {
                                        offsetX *= scripts[2];
                                        width *= scripts[2];
                                    }
                                }

                                d = hMax - offsetX + width;
                            }

                            if (isPair && pairChars.length >= 2) {
                                fc.drawGlyphRun(pairChars, 0, 2, mongolChar ? gap2 + spacing : gap2, mongolChar ? y + d : y + hMax,
                                        gap2 - gridOffset, mongolChar ? y + hMax : Float.MIN_VALUE, cWidth + dizzierLen, dizzierLen,
                                        (short) 0, fontFlags, flags, magnification);
                            } else {
                                fc.drawGlyphRun(chars, i, 1, mongolChar ? gap2 + spacing : gap2, mongolChar ? y + d : y + hMax,
                                        gap2 - gridOffset, mongolChar ? y + hMax : Float.MIN_VALUE, cWidth + dizzierLen, dizzierLen,
                                        (short) 0, fontFlags, flags, magnification);
                            }
                        } else {
                            fc.drawParagraphMark(gap2 - gridOffset, y + hV, (short) 0, false, magnification);
                        }
                    } else if (layElaborated) {
                        fc.drawWideSpace(gap2 - gridOffset, y + hMax, cWidth, true, false, flags, magnification);
                    } else {
                        fc.drawFillBlock(gap2 - gridOffset, y, 1, false, fillColor, endX - gap2 + gridOffset, magnification);
                    }
                    x = endX;
                    fc.setAttrLevel((byte) 0);
                }
                return endX;
            }
        }

        boolean fillWideFlag = (theFillStyle.fillType & 0x20) != 0;
        long control = -1L;
        boolean colock = false;
        Color preColor = null;
        if (fillWideFlag) {
            control = getLongArrayCache()[0];
            if (control >= 0L) {
                preColor = fc.getColor();
            }
        }

        int uwsTemp = 0;
        char[] pairChars = null;
        boolean flagTongue = FontLayoutUtil.testBit(flags, (byte) 1);
        boolean shallPass = FontLayoutUtil.testBit(flags, (byte) 0);
        for (int idx = 0; idx < count && !(endX > tx); idx++) {
            boolean single = true;
            boolean rVirtual = false;
            char ch = chars[idx];
            boolean isLast = idx == count - 1;
            if (Character.isHighSurrogate(ch) && idx + 1 < count && Character.isLowSurrogate(chars[idx + 1])) {
                isLast = idx == count - 2;
                single = false;
                rVirtual = true;
            }

            if (ch == '\u2061' && layout != null && layout instanceof LayoutNode
                    && (theFillStyle.inverted || ((LayoutNode) layout).getParent().getType() == 27)) {
                cWidth = FontUtils.measureCharWithFlag(metrics, ch, theFillStyle, isKerning, fontFlags,
                        FontUtils.needsEmphasis(ch, fontFlags));
                endX += cWidth;
                x = endX;
            } else {
                if (theFillStyle.inverted && ch >= '\u2145' && ch <= '\u2149') {
                    ch = LayoutUtil.toPlainLetter(ch);
                    chars[idx] = ch;
                }

                if (control >= 0L && !colock && control <= layoutOffset + idx) {
                    fc.setColor(UIConstants.WINDOW_FONTCOLOR);
                    colock = true;
                }

                char next = isLast && single ? '\0' : chars[idx + 1];
                if (rVirtual) {
                    fontFlags |= 0x400;
                    uwsTemp = Character.toCodePoint(ch, next);
                    pairChars = Character.toChars(uwsTemp);
                } else {
                    fontFlags &= ~0x400;
                }

                if (numberMode == 2 && Character.isDigit(ch)) {
                    float extra = 0.0F;
                    if (fillWide2) {
                        extra = layout.getCharWidth(layoutOffset + idx);
                    }
                    if (layout != null && theFillStyle.linked) {
                        posOffset = layout.measureChar(layoutOffset + idx, ch, next, theFillStyle, metrics.roman, isLast);
                    }

                    if (fontFlags != 512) {
                        FontUtils.convertDigits(chars, idx, 1, numberMode);
                        ch = chars[idx];
                    }

                    if (FontUtils.isLatinDigit(ch)) {
                        cWidth = metrics.roman.measureChar(ch, theFillStyle, isKerning, fontFlags);
                    } else {
                        cWidth = metrics.glyphWidth(ch, theFillStyle, isKerning, fontFlags);
                    }
                    float gap = endX + (cWidth + extra + posOffset) + pitch / 2.0F;
                    justHerInterval = layout != null
                            ? layout.measureRun(null, layoutOffset + idx, 0.0F, null, null, null, null) : 0.0F;
                    float gap2 = x;
                    if (isLast && layout != null) {
                        int mFlag = layout.getGlyphIndex(layoutOffset + idx);
                        if (mFlag != 0) {
                            gap2 = measureAlignedOffset(gap2, cWidth, mFlag, 2, 0, metrics, theFillStyle, ch, isKerning, fontFlags, false);
                        }
                    }

                    if (FontUtils.isOverlayChar(ch)) {
                        fc.drawOverlay(chars, idx, 1, gap2, y + hV, cWidth + extra + posOffset - justHerInterval + pitch / 2.0F,
                                extra, (short) 0, fontFlags, flags, magnification);
                    }
                    fc.drawGlyphs(chars, idx, 1, gap2, y + hV, cWidth + extra + posOffset - justHerInterval + pitch / 2.0F,
                            extra, (short) 0, fontFlags, flags, magnification);
                    endX = gap - justHerInterval;
                    x = endX;
                } else if (FontUtils.isWideChar(ch, isKerning, fontFlags)) {
                    boolean selBG = false;
                    if (FontUtils.isUprightChar(ch) || (ch >= '\u0400' && ch <= '\u04ff')) {
                        fc.setAttrLevel((byte) (groupIndex & 0xf));
                    } else if (FontUtils.usesFullAttr(ch)) {
                        fc.setAttrLevel(groupIndex);
                    } else {
                        fc.setAttrLevel((byte) (groupIndex >> 4));
                        selBG = isMongol;
                    }
                    float extra = 0.0F;
                    if (fillWide1 || fillWide2) {
                        extra = layout.getCharWidth(layoutOffset + idx);
                    }

                    if (rVirtual) {
                        cWidth = FontUtils.measureCodePoint(metrics, uwsTemp, theFillStyle, fontFlags);
                    } else if (!isSum && !FontUtils.isFixedPitch(ch, groupIndex, (short) 0) || rVirtual) {
                        if (FontUtils.usesFullAttr(ch) && groupIndex >> 4 == 3) {
                            cWidth = FontUtils.measureGlyphWidth(metrics, FontUtils.fullWidthForm(ch), theFillStyle, isKerning, fontFlags);
                        } else if (flagTongue) {
                            cWidth = metrics.fallback.getRawCharAdvance(ch, theFillStyle, isKerning, fontFlags);
                            if (!FontFileParseKit.canDisplay(metrics.fallback.getFont(), ch)) {
                                Font font = FontUtils.findFallbackFont(ch, metrics.getFallbackFont());
                                if (font != null) {
                                    cWidth = FontCache.getFontMetrics(font).charWidth(ch);
                                }
                            }
                        } else {
                            cWidth = FontUtils.measureGlyphWidth(metrics, ch, theFillStyle, isKerning, fontFlags);
                        }
                    } else {
                        cWidth = metrics.cjk.measureBlockWidth(theFillStyle);
                    }

                    float gap = endX + (cWidth + extra);
                    if (ch != '\u3000' && !rVirtual && FontLayoutUtil.isNotVisible(metrics.cjk)) {
                        justHerInterval = layout != null
                                ? layout.measureRun(metrics.cjk, layoutOffset + idx, 0.0F, null, null, null, null) : 0.0F;
                    }
                    endX = gap + pitch;
                    float gap2 = x;
                    if (isLast && layout != null) {
                        int mFlag = layout.getGlyphIndex(layoutOffset + idx);
                        if (mFlag != 0) {
                            gap2 = measureAlignedOffset(gap2, cWidth, mFlag, 0, 0, metrics, theFillStyle, ch, isKerning, fontFlags, false);
                        }
                    }

                    if (ch != '\u3000' && ch != '\u2003' && ch != '\u2002') {
                        if (OfdExporter.isOfdGraphics(fc)) {
                            spaceOffY = theFillStyle.shiftX < 0.0F ? theFillStyle.shiftX : 0.0F;
                        }
                        if (selBG) {
                            float width = rVirtual ? FontUtils.measureCodePoint(metrics, uwsTemp, FillStyle.DEFAULT, 0)
                                    : FontUtils.measureGlyphWidth(metrics, ch, FillStyle.DEFAULT, isKerning, 0);
                            float offsetX = hMax - (dismountableStateMemory - width) / 2.0F;

                            if (scripts != null) {
                                if (theFillStyle.mode == 2) {
                                    offsetX *= scripts[0];
                                    width *= scripts[0];
                                } else {
                                    offsetX *= scripts[2];
                                    width *= scripts[2];
                                }
                            }

                            markOffset = hMax - offsetX + width;
                        }

                        if (flagTongue) {
                            fc.drawText(chars, idx, 1, (selBG ? gap2 + spacing : gap2) - (FontUtils.isAlignedChar(ch) ? justHerInterval : 0.0F),
                                    selBG ? y + markOffset : y + hMax, cWidth + extra - spaceOffY + pitch, (short) 0, fontFlags, flags, magnification);
                        } else if (metrics.roman.getFont().getFamily().hashCode() == 539664572 && ShapeUtil.isSlideViewActive()) {
                            fc.drawOverlay(chars, idx, 1, gap2, y + fc.getFontMetrics().getHeight() / 4 / magnification,
                                    cWidth + extra - justHerInterval + pitch, extra, (short) 0, fontFlags, flags, magnification);
                        } else if (rVirtual && pairChars.length >= 2) {
                            fc.drawGlyphRun(pairChars, 0, 2, selBG ? gap2 + spacing : gap2, selBG ? y + markOffset : y + hMax, gap2,
                                    selBG ? y + hMax : Float.MIN_VALUE, cWidth + extra - spaceOffY + pitch, extra, (short) 0, fontFlags,
                                    flags, magnification);
                        } else {
                            fc.drawGlyphRun(chars, idx, 1, (selBG ? gap2 + spacing : gap2) - (FontUtils.isAlignedChar(ch) ? justHerInterval : 0.0F),
                                    selBG ? y + markOffset : y + hMax, gap2, selBG ? y + hMax : Float.MIN_VALUE,
                                    cWidth + extra - spaceOffY + pitch, extra, (short) 0, fontFlags, flags, magnification);
                        }
                        endX -= justHerInterval;
                    } else if (layElaborated) {
                        fc.drawWideSpace(x, y + hMax, endX - x, true, false, flags, magnification);
                    } else {
                        fc.drawFillBlock(x, y, 1, false, fillColor, endX - x, magnification);
                    }
                    x = endX;
                    fc.setAttrLevel((byte) 0);
                    // a surrogate pair takes two slots
                    idx = rVirtual ? idx + 1 : idx;
                } else if (ch == ' ') {
                    float extra = 0.0F;
                    if (fillWide1 || fillWide2) {
                        extra = layout.getCharWidth(layoutOffset + idx);
                    }
                    if (++mSpaceCount == 1) {
                        mSpaceX1 = endX;
                    }

                    char prech = idx == 0 ? '\0' : chars[idx - 1];
                    float gap;
                    if (!flagTongue && !shallPass) {
                        if (layout != null && layout.canJoin(prech, next, layoutOffset + idx, metrics.roman.family)) {
                            gap = endX + mSpaceBase + pitch / 2.0F;
                        } else {
                            gap = endX + mSpaceWidth + pitch;
                        }
                    } else {
                        gap = endX + metrics.fallback.getRawCharAdvance(' ', theFillStyle, isKerning, fontFlags);
                    }
                    float gap2 = gap + extra;
                    justHerInterval = layout != null
                            ? layout.measureRun(null, layoutOffset + idx, 0.0F, null, null, null, null) : 0.0F;
                    endX = gap2 - justHerInterval;

                    // a run of spaces is drawn once, at its last space
                    if (idx == count - 1 || chars[idx + 1] != ' ' || layElaborated && endX > tx) {
                        if (layElaborated) {
                            fc.drawSpaces(chars, idx, mSpaceX1, y + hV, endX - mSpaceX1, 0, mSpaceCount, true, fontFlags, flags, magnification);
                        } else {
                            fc.drawSpaceRun(mSpaceX1, y, mSpaceCount, false, fillColor, endX - mSpaceX1, 0, (short) 0, magnification);
                        }
                        mSpaceCount = 0;
                    }

                    if (OfdExporter.isOfdGraphics(fc)) {
                        fc.drawChars(chars, idx, 1, (int) x, (int) (y + hV));
                    }
                    x = endX;
                } else if (FontUtils.isWordChar(ch)) {
                    float extra = 0.0F;
                    if (fillWide1 || fillWide2) {
                        extra = layout.getCharWidth(layoutOffset + idx);
                    }
                    if (++mSpaceCount == 1) {
                        mSpaceX1 = endX;
                    }

                    cWidth = FontUtils.measureSpaceChar(metrics, ch);
                    endX += cWidth + extra;

                    if (idx == count - 1 || !FontUtils.isWordChar(chars[idx + 1])) {
                        if (layElaborated) {
                            fc.drawSpaces(chars, idx, mSpaceX1, y + hV, endX - mSpaceX1, 1, mSpaceCount, true, fontFlags, flags, magnification);
                        } else {
                            fc.drawSpaceRun(mSpaceX1, y, mSpaceCount, false, fillColor, endX - mSpaceX1, 1, (short) 0, magnification);
                        }
                        mSpaceCount = 0;
                    }
                    x = endX;
                } else if (ch == '\t') {
                    float gap = endX;
                    int saveFlag = 0;
                    endX += mSpaceWidth;
                    fc.drawTabLeader(gap, y + yOffset, endX - gap, (short) 0, saveFlag, magnification);
                    x = endX;
                } else if (ch != '\n' && ch != '\r') {
                    if (ch == '\u000b') {
                        fc.drawLineBreak(endX, y + hV, (short) 0, false, layElaborated, magnification);
                        endX += (float) SpacingConstants.breakWidth;
                        x = endX;
                    } else if (ch == '\u0010') {
                        x = endX;
                    } else if (ch == '\f') {
                        x = endX;
                        if (layout != null) {
                            layout.drawGlyph(fc, x, y + hV, layoutOffset + idx, (byte) 2, (short) 0, groupIndex, magnification, flags);
                        }
                    } else if (ch == '\u000e') {
                        x = endX;
                        if (layout != null) {
                            layout.drawGlyph(fc, x, y + hV, layoutOffset + idx, (byte) 1, (short) 0, groupIndex, magnification, flags);
                        }
                    } else if (ch == '\u000f') {
                        if (layout != null) {
                            layout.drawGlyph(fc, x, y + hV, layoutOffset + idx, (byte) 0, (short) 0, groupIndex, magnification, flags);
                            if (next == '\n' || next == '\r' || next == '\f') {
                                endX += (float) SpacingConstants.markWidth;
                            }
                        }
                        x = endX;
                    } else if (ch == '\uffff') {
                        x = endX;
                    } else if (FontUtils.isEmbeddedChar(ch)) {
                        fc.drawSymbol(ch, endX, y + hV, false, true, magnification);
                        x = endX;
                    } else if (ch == '\b') {
                        x = endX;
                    } else {
                        float extra = 0.0F;
                        posOffset = 0.0F;
                        if (!FontUtils.isCombiningMark(ch) && !shallPass) {
                            if (flagTongue) {
                                if (fillWide2) {
                                    extra = layout.getCharWidth(layoutOffset + idx);
                                }
                                if (layout != null && theFillStyle.linked) {
                                    posOffset = layout.measureChar(layoutOffset + idx, ch, next, theFillStyle, metrics.roman, isLast);
                                }
                                if (FontFileParseKit.canDisplay(metrics.fallback.getFont(), ch)) {
                                    cWidth = metrics.fallback.measureChar(ch, theFillStyle, isKerning, fontFlags);
                                } else {
                                    Font font = FontUtils.findFallbackFont(ch, metrics.getFallbackFont());
                                    if (font != null) {
                                        cWidth = FontCache.getFontMetrics(font).charWidth(ch);
                                    } else {
                                        cWidth = FontCache.getCachedFont("Menk Qagan Tig", metrics.fallback.style, metrics.fallback.size)
                                                .measureChar(ch, theFillStyle, isKerning, fontFlags);
                                    }
                                }
                                float gap = endX + (cWidth + extra + posOffset) + pitch / 2.0F;
                                justHerInterval = layout != null
                                        ? layout.measureRun(null, layoutOffset + idx, 0.0F, null, null, null, null) : 0.0F;
                                float gap2 = x;
                                if (isLast && layout != null) {
                                    int mFlag = layout.getGlyphIndex(layoutOffset + idx);
                                    if (mFlag != 0) {
                                        gap2 = measureAlignedOffset(gap2, cWidth, mFlag, 1, 0, metrics, theFillStyle, ch, isKerning, fontFlags, false);
                                    }
                                }
                                fc.drawText(chars, idx, 1, gap2, y + hR, cWidth - justHerInterval + pitch / 2.0F + extra, (short) 0,
                                        fontFlags, flags, magnification);
                                endX = gap - justHerInterval;
                                x = endX;
                            } else {
                                if (fillWide2) {
                                    extra = layout.getCharWidth(layoutOffset + idx);
                                }
                                if (layout != null && theFillStyle.linked) {
                                    posOffset = layout.measureChar(layoutOffset + idx, ch, next, theFillStyle, metrics.roman, isLast);
                                }
                                boolean emphasis = FontUtils.needsEmphasis(ch, fontFlags);
                                FontEntry fontEntry = null;
                                if (UnicodeBlockScripts.getScript(ch) == 9 && metrics.roman.options.useDocumentFont) {
                                    if (documentModel == null && layout != null) {
                                        documentModel = ((DocumentView) layout).getDocument();
                                    }
                                    if (documentModel != null) {
                                        fontEntry = FontCache.resolveFont((StyleSet) documentModel.getStyleSet(), 0, null);
                                        cWidth = FontCache.getCachedFont(fontEntry.font.getFamily(), metrics.roman.style, metrics.roman.size)
                                                .measureGlyph(ch, theFillStyle, isKerning, fontFlags);
                                    }
                                } else {
                                    cWidth = FontUtils.measureCharWithFlag(metrics, ch, theFillStyle, isKerning, fontFlags, emphasis);
                                }
                                float gap = endX + (cWidth + extra + posOffset) + pitch / 2.0F;
                                justHerInterval = layout != null
                                        ? layout.measureRun(metrics.cjk, layoutOffset + idx, 0.0F, null, null, null, null) : 0.0F;
                                float gap2 = x;
                                if (theFillStyle.inverted && LayoutUtil.isLeftShifted(ch)) {
                                    gap2 += metrics.measureEm(theFillStyle) * 0.24F;
                                }
                                if (theFillStyle.inverted && LayoutUtil.isRightShifted(ch)) {
                                    gap2 -= metrics.measureEm(theFillStyle) * 0.24F;
                                }
                                if (isLast && layout != null) {
                                    int mFlag = layout.getGlyphIndex(layoutOffset + idx);
                                    if (mFlag != 0) {
                                        gap2 = measureAlignedOffset(gap2, cWidth, mFlag, 1, 0, metrics, theFillStyle, ch, isKerning, fontFlags, emphasis);
                                    }
                                }
                                int familyHash = metrics.roman.getFont().getFamily().hashCode();
                                if (!emphasis && ch != '\u00a0') {
                                    if (fontEntry != null) {
                                        Font oldFont = fc.getFont();
                                        fc.setFont(FontCache.createFont(fontEntry.font.getFamily(), metrics.roman.style,
                                                metrics.roman.size * magnification));
                                        fc.drawGlyphs(chars, idx, 1, gap2, y + hV, cWidth - justHerInterval + pitch / 2.0F + extra, extra,
                                                (short) 0, fontFlags, flags, magnification);
                                        fc.setFont(oldFont);
                                    } else if (familyHash == 539664572 && ShapeUtil.isSlideViewActive()) {
                                        fc.drawGlyphs(chars, idx, 1, gap2, y + fc.getFontMetrics().getHeight() / 4 / magnification,
                                                cWidth - justHerInterval + pitch / 2.0F, extra, (short) 0, fontFlags, flags, magnification);
                                    } else if (OfdExporter.isOfdGraphics(fc)) {
                                        fc.drawGlyphs(chars, idx, 1, gap2, y + hV,
                                                cWidth - justHerInterval + pitch / 2.0F + (theFillStyle.shiftX < 0.0F ? -theFillStyle.shiftX : 0.0F) + extra,
                                                extra, (short) 0, fontFlags, flags, magnification);
                                    } else {
                                        fc.drawGlyphs(chars, idx, 1, gap2, y + hV, cWidth - justHerInterval + pitch / 2.0F + extra, extra,
                                                (short) 0, fontFlags, flags, magnification);
                                    }
                                } else {
                                    fc.drawCharAt(ch, gap2, y + hV, cWidth - justHerInterval + pitch / 2.0F + extra, (short) 0, magnification);
                                }
                                endX = gap - justHerInterval;
                                x = endX;
                            }
                        } else {
                            // packed as repeat count (bits 24-31) and side (bits 16-23) of the tatweel fill
                            int kashida = layout != null ? layout.getCharGlyph(layoutOffset + idx) : 0;
                            if (kashida != 0) {
                                int repeat = (kashida & ~0xffffff) >> 24;
                                int side = (kashida & 0xff0000) >> 16;
                                if (side == 1) {
                                    char[] tatweel = {'\u0640'};
                                    for (int j = 0; j < repeat; j++) {
                                        float tatweelWidth = metrics.cjkAdvance(tatweel[0], theFillStyle, isKerning, fontFlags);
                                        endX += tatweelWidth;
                                        fc.drawText(tatweel, 0, 1, x, y + hR, tatweelWidth, (short) 0, fontFlags, flags, magnification);
                                        x = endX;
                                    }
                                }

                                cWidth = metrics.glyphWidth(ch, theFillStyle, isKerning, fontFlags);
                                float gap = endX + cWidth + pitch / 2.0F;
                                fc.drawText(chars, idx, 1, x, y + hR, cWidth + pitch / 2.0F, (short) 0, fontFlags, flags, magnification);
                                x = gap;
                                if (side == 2) {
                                    char[] tatweel = {'\u0640'};
                                    for (int j = 0; j < repeat; j++) {
                                        cWidth = metrics.cjkAdvance(tatweel[0], theFillStyle, isKerning, fontFlags);
                                        gap += cWidth;
                                        fc.drawText(tatweel, 0, 1, x, y + hR, cWidth, (short) 0, fontFlags, flags, magnification);
                                        x = gap;
                                    }
                                }
                            } else {
                                if (!FontUtils.isNonSpacingMark(ch)) {
                                    cWidth = metrics.glyphWidth(ch, theFillStyle, isKerning, fontFlags);
                                    endX = endX + cWidth + pitch / 2.0F;
                                }
                                fc.drawText(chars, idx, 1, x, y + hR, cWidth + pitch / 2.0F, (short) 0, fontFlags, flags, magnification);
                                x = endX;
                            }
                            endX = x;
                        }
                    }
                } else {
                    fc.drawParagraphMark(endX, y + hV, (short) 0, false, magnification);
                    endX += (float) SpacingConstants.breakWidth;
                    x = endX;
                }
            }
        }
        if (colock && preColor != null) {
            fc.setColor(preColor);
        }

        if (mSpaceCount > 0) {
            fc.drawSpaceRun(mSpaceX1, y, mSpaceCount, false, fillColor, endX - mSpaceX1, 0, (short) 0, magnification);
        }

        return endX;
    }

    private static final float layoutBackward(CellRef cell, char[] ch, int len, float x, float y, FontConfig fc,
            CompositeFontMetrics fm, GlyphLayout cfa, int cb, int underhang, byte align, boolean bs, int numMode,
            int fontFlag, int layoutFlags, float fmDescent, DocumentModel model, float x_addin) {
        if (!FontLayoutUtil.isBit4Set(layoutFlags) && !FontLayoutUtil.isBit18Set(layoutFlags)) {
            FillStyle fs = fc.getFillStyle();
            float ws = fm.glyphAdvance(' ', fs, bs, fontFlag);
            float kern = fm.cjk.getEmWidth(fs);
            float curX = x;
            int cl = (int) (fc.getClipBounds().x / x_addin);
            int nSpaces = 0;
            float savedX = 0.0F;
            boolean asianSpace = false;
            boolean tabSpace = false;
            float righttab = 0.0F;
            if (cfa != null) {
                asianSpace = cfa.getSpacingMode() == 3;
                tabSpace = cfa.getSpacingMode() == 4;
                if (cfa.getDirection() == 2 && fs.bidi) {
                    long type = AttributeTypes.getType(
                            ((LineGlyphLayout) cfa).getParagraphAttributes(((LineGlyphLayout) cfa).getParagraphIndex()));
                    if (type != 1152921504606846976L && type != 2305843009213693952L) {
                        righttab = cfa.getRightTabWidth();
                    }
                }
            }
            float mov = 0.0F;
            float kernAdj = 0.0F;
            float charW = 0.0F;
            boolean tailSymbol = FontLayoutUtil.testBit(layoutFlags, (byte) 1);
            boolean leadSymbol = FontLayoutUtil.testBit(layoutFlags, (byte) 0);
            float multiYOffset = 0.0F;
            float xKashida = 0.0F;
            float glyphSpace = 0.0F;
            float[] pts = null;
            boolean computeShift = true;
            boolean combined = false;
            float alignOffset = 0.0F;
            float yOffset = 0.0F;
            float xOffset = 0.0F;
            boolean isLTR = FontLayoutUtil.isBit4Set(layoutFlags);
            if (isLTR) {
                byte startChar = FontLayoutUtil.unpackLevel(layoutFlags);
                boolean nss = FontLayoutUtil.testBit(layoutFlags, (byte) 5);
                boolean dq = FontUtils.hasFlag(fontFlag, 29);
                alignOffset = FontUtils.getSpacingOffset(fm.cjk, (byte) 2, false, nss, dq, false) + fmDescent
                        - FontUtils.getSpacingOffset(fm.cjk, startChar, false, nss, dq, false);
                yOffset = FontUtils.getSpacingOffset(fm.roman, (byte) 2, false, nss, dq, false) + fmDescent
                        - FontUtils.getSpacingOffset(fm.roman, startChar, false, nss, dq, false);
                xOffset = FontUtils.getSpacingOffset(fm.fallback, (byte) 2, false, nss, dq, false) + fmDescent
                        - FontUtils.getSpacingOffset(fm.fallback, startChar, false, nss, dq, false);
                if (FontUtils.getAlignmentMode(align) == 3) {
                    combined = true;
                    glyphSpace = FontUtils.measureSpacing(fm.cjk, false, nss, dq);
                    if (fs.mode > 0) {
                        pts = FontFileParseKit.getScriptData(fm.cjk.family, fm.cjk.style);
                    }
                    if (computeShift) {
                        xKashida = FontInfoCache.getFontInfo(fm.cjk.family, fm.cjk.style)
                                .getRatio(fm.cjk.size) * fs.strength;
                        if (pts != null) {
                            if (fs.mode == 2) {
                                xKashida *= pts[0];
                            } else {
                                xKashida *= pts[2];
                            }
                        }
                    }
                }
            }
            boolean ofd = OfdExporter.isOfdGraphics(fc);
            // Characters are laid out from right to left until the clip's left edge is passed.
            for (int i = 0; i < len && !(curX < cl); i++) {
                char ch1 = ch[i];
                boolean isLast = i == len - 1;
                char pch = isLast ? '\0' : ch[i + 1];
                if (numMode == 2 && Character.isDigit(ch1)) {
                    float tabW = 0.0F;
                    if (tabSpace) {
                        tabW = cfa.getCharWidth(cb + i);
                    }
                    if (cfa != null && fs.linked) {
                        mov = cfa.measureChar(cb + i, ch1, pch, fs, fm.roman, isLast);
                    }
                    if (fontFlag != 512) {
                        FontUtils.convertDigits(ch, i, 1, numMode);
                        ch1 = ch[i];
                    }
                    if (FontUtils.isLatinChar(ch1)) {
                        charW = fm.roman.charAdvance(ch1, fs, bs, fontFlag);
                    } else {
                        charW = fm.glyphWidth(ch1, fs, bs, fontFlag);
                    }
                    float next = curX - (charW + tabW + mov) - righttab / 2.0F;
                    kernAdj = cfa != null ? cfa.measureRun(fm.cjk, cb + i, 0.0F, null, null, null, null) : 0.0F;
                    curX = next - kernAdj;
                    x = curX;
                    float drawX = x;
                    if (isLast && cfa != null) {
                        int halfmask = cfa.getGlyphIndex(cb + i);
                        if (halfmask != 0) {
                            drawX = measureAlignedOffset(drawX, charW, halfmask, 2, 1, fm, fs, ch1, bs, fontFlag, false);
                        }
                    }
                    if (FontUtils.isCombiningMark(ch1)) {
                        fc.drawSymbolChar(ch, i, 1, drawX, y + yOffset, charW + mov - kernAdj, tabW, (short) 0, fontFlag, layoutFlags, x_addin);
                    } else if (FontUtils.isLatinChar(ch1)) {
                        fc.drawCharRun(ch, i, 1, drawX, y + yOffset, charW + mov - kernAdj, tabW, (short) 0, fontFlag, layoutFlags, x_addin);
                    } else {
                        fc.drawCharRun(ch, i, 1, drawX, y + yOffset, charW + mov - kernAdj, tabW, (short) 0, fontFlag, layoutFlags, x_addin);
                    }
                } else if (FontUtils.isCjkChar(ch1, bs, fontFlag)) {
                    boolean multi = false;
                    if (FontUtils.isUprightChar(ch1)) {
                        fc.setAlignment((byte) (align & 0xF));
                    } else if (FontUtils.isTrailingChar(ch1)) {
                        fc.setAlignment(align);
                    } else {
                        fc.setAlignment((byte) (align >> 4));
                        multi = combined;
                    }
                    float tabW = 0.0F;
                    if ((asianSpace || tabSpace) && cfa != null) {
                        tabW = cfa.getCharWidth(cb + i);
                    }
                    charW = fm.getCjkAdvance(ch1, fs, bs, fontFlag);
                    curX = curX - (charW + tabW) - righttab;
                    if (ch1 != '\u3000') {
                        kernAdj = cfa != null ? cfa.measureRun(fm.cjk, cb + i, 0.0F, null, null, null, null) : 0.0F;
                    }
                    x = curX;
                    float drawX = x;
                    if (isLast && cfa != null) {
                        int halfmask = cfa.getGlyphIndex(cb + i);
                        if (halfmask != 0) {
                            drawX = measureAlignedOffset(drawX, charW, halfmask, 0, 1, fm, fs, ch1, bs, fontFlag, false);
                        }
                    }
                    if (ch1 != '\u3000' && ch1 != '\u2003') {
                        if (multi) {
                            float offset = FontUtils.getCharOffset(fm, ch1, FillStyle.DEFAULT, bs, 0);
                            float shift = alignOffset - (glyphSpace - offset) / 2.0F;
                            if (pts != null) {
                                if (fs.mode == 2) {
                                    shift *= pts[0];
                                    offset *= pts[0];
                                } else {
                                    shift *= pts[2];
                                    offset *= pts[2];
                                }
                            }
                            multiYOffset = alignOffset - shift + offset;
                        }
                        fc.drawCharSegment(ch, i, 1, (multi ? drawX + xKashida : drawX) + (FontUtils.isNoBreakBefore(ch1) ? 0.0F : kernAdj),
                                multi ? y + multiYOffset : y + alignOffset, drawX, multi ? y + alignOffset : Float.MIN_VALUE,
                                charW + tabW - (ofd ? 0.0F : kernAdj), kernAdj, (short) 0, fontFlag, layoutFlags, x_addin);
                        curX += kernAdj;
                    } else if (isLTR) {
                        fc.drawSpaceMark(drawX, y + alignOffset, charW + tabW, true, false, layoutFlags, x_addin);
                    } else {
                        fc.drawSpaceRun(drawX, y, 1, false, underhang, charW + tabW, x_addin);
                    }
                    fc.setAlignment((byte) 0);
                } else if (ch1 == ' ') {
                    float tabW = 0.0F;
                    if (asianSpace || tabSpace) {
                        tabW = cfa.getCharWidth(cb + i);
                    }
                    if (++nSpaces == 1) {
                        savedX = curX;
                    }
                    char lch = i == 0 ? '\0' : ch[i - 1];
                    float next;
                    if (!tailSymbol && !leadSymbol) {
                        if (cfa != null && cfa.canJoin(lch, pch, cb + i, fm.roman.family)) {
                            next = curX - kern;
                        } else {
                            next = curX - ws;
                        }
                    } else {
                        next = curX - fm.fallback.charAdvance(' ', fs, bs, fontFlag);
                    }
                    float shifted = next - tabW - righttab / 2.0F;
                    kernAdj = cfa != null ? cfa.measureRun(null, cb + i, 0.0F, null, null, null, null) : 0.0F;
                    curX = shifted + kernAdj;
                    x = curX;
                    if (i == len - 1 || ch[i + 1] != ' ' || isLTR && curX < cl) {
                        if (isLTR) {
                            fc.drawJustifiedSpace(ch, i, x, y + yOffset, savedX - curX, 0, nSpaces, true, fontFlag, layoutFlags, x_addin);
                        } else {
                            fc.drawSpacing(x, y, nSpaces, false, underhang, savedX - curX, 0, (short) 0, x_addin);
                        }
                        nSpaces = 0;
                    }
                } else if (FontUtils.isSpecialSpace(ch1)) {
                    float tabW = 0.0F;
                    if (asianSpace || tabSpace) {
                        tabW = cfa.getCharWidth(cb + i);
                    }
                    if (++nSpaces == 1) {
                        savedX = curX;
                    }
                    charW = FontUtils.getJoiningWidth(fm, ch1);
                    curX = curX - (charW + tabW) - righttab / 2.0F;
                    x = curX;
                    if (i == len - 1 || !FontUtils.isSpecialSpace(ch[i + 1])) {
                        if (isLTR) {
                            fc.drawJustifiedSpace(ch, i, x, y + yOffset, savedX - curX, 1, nSpaces, true, fontFlag, layoutFlags, x_addin);
                        } else {
                            fc.drawSpacing(x, y, nSpaces, false, underhang, savedX - curX, 1, (short) 0, x_addin);
                        }
                        nSpaces = 0;
                    }
                } else if (ch1 == '\t') {
                    float nextT = curX;
                    int fillType = 0;
                    curX -= ws;
                    fc.drawTab(nextT, y + fmDescent, nextT - curX, (short) 1, fillType, x_addin);
                    x = curX;
                } else if (ch1 == '\n' || ch1 == '\r') {
                    fc.drawBreakMark(curX, y + yOffset, (short) 1, false, x_addin);
                    curX -= (float) SpacingConstants.glyphSpaceWidth;
                    x = curX;
                } else if (ch1 == '\u000b') {
                    fc.drawLineBreakMark(curX, y + yOffset, (short) 1, false, isLTR, x_addin);
                    curX -= (float) SpacingConstants.glyphSpaceWidth;
                    x = curX;
                } else if (ch1 == '\u0010') {
                    x = curX;
                } else if (ch1 == '\f') {
                    x = curX;
                    if (cfa != null) {
                        cfa.drawGlyph(fc, x, y + yOffset, cb + i, (byte) 2, (short) 1, align, x_addin, layoutFlags);
                    }
                } else if (ch1 == '\u000e') {
                    x = curX;
                    if (cfa != null) {
                        cfa.drawGlyph(fc, x, y + yOffset, cb + i, (byte) 1, (short) 1, align, x_addin, layoutFlags);
                    }
                } else if (ch1 == '\u000f') {
                    if (cfa != null) {
                        cfa.drawGlyph(fc, x, y + yOffset, cb + i, (byte) 0, (short) 1, align, x_addin, layoutFlags);
                        if (pch == '\n' || pch == '\r' || pch == '\f') {
                            curX -= (float) SpacingConstants.glyphSpaceAlt;
                        }
                    }
                    x = curX;
                } else if (ch1 == '\uffff') {
                    x = curX;
                } else if (FontUtils.isControlChar(ch1)) {
                    fc.drawSpecialGlyph(ch1, curX, y, false, true, x_addin);
                    x = curX;
                } else {
                    float tabW = 0.0F;
                    if (!FontUtils.isSpacingMark(ch1) && !leadSymbol) {
                        if (tailSymbol) {
                            if (tabSpace) {
                                tabW = cfa.getCharWidth(cb + i);
                            }
                            if (cfa != null && fs.linked) {
                                mov = cfa.measureChar(cb + i, ch1, pch, fs, fm.roman, isLast);
                            }
                            charW = fm.fallback.charAdvance(ch1, fs, bs, fontFlag);
                            curX = curX - (charW + tabW + mov) - righttab / 2.0F
                                    - (cfa != null ? cfa.measureRun(fm.cjk, cb + i, 0.0F, null, null, null, null) : 0.0F);
                            float drawX = x - (x - curX);
                            if (isLast && cfa != null) {
                                int halfmask = cfa.getGlyphIndex(cb + i);
                                if (halfmask != 0) {
                                    drawX = measureAlignedOffset(drawX, charW, halfmask, 1, 1, fm, fs, ch1, bs, fontFlag, false);
                                }
                            }
                            fc.drawCharRunBase(ch, i, 1, drawX, y + xOffset, charW + tabW + mov, (short) 0, fontFlag, layoutFlags, x_addin);
                            x = curX;
                        } else {
                            if (tabSpace) {
                                tabW = cfa.getCharWidth(cb + i);
                            }
                            if (cfa != null && fs.linked) {
                                mov = cfa.measureChar(cb + i, ch1, pch, fs, fm.roman, isLast);
                            }
                            float next;
                            if ((fontFlag & 0x10) != 0) {
                                charW = fm.extendedAdvance(ch1, fs, bs);
                                next = curX - (charW + tabW + mov);
                            } else {
                                charW = fm.glyphAdvance(ch1, fs, bs, fontFlag);
                                next = curX - (charW + tabW + mov);
                            }
                            curX = next - righttab / 2.0F
                                    - (cfa != null ? cfa.measureRun(fm.cjk, cb + i, 0.0F, null, null, null, null) : 0.0F);
                            float drawX = x - (x - curX);
                            if (isLast && cfa != null) {
                                int halfmask = cfa.getGlyphIndex(cb + i);
                                if (halfmask != 0) {
                                    drawX = measureAlignedOffset(drawX, charW, halfmask, 1, 1, fm, fs, ch1, bs, fontFlag, false);
                                }
                            }
                            fc.drawCharRun(ch, i, 1, drawX, y + yOffset, charW + tabW + mov, tabW, (short) 0, fontFlag, layoutFlags, x_addin);
                            x = curX;
                        }
                    } else {
                        int kashida = cfa != null ? cfa.getCharGlyph(cb + i) : 0;
                        if (kashida != 0) {
                            // Top byte: number of tatweels; next byte: where they go relative to the character.
                            int inum = (kashida & ~0xffffff) >> 24;
                            int itype = (kashida & 0xff0000) >> 16;
                            if (itype == 2) {
                                char[] its = {'\u0640'};
                                for (int k = 0; k < inum; k++) {
                                    float tatweelW = fm.cjkAdvance(its[0], fs, bs, fontFlag);
                                    curX -= tatweelW;
                                    fc.drawCharRunBase(its, 0, 1, curX, y + xOffset, tatweelW, (short) 0, fontFlag, layoutFlags, x_addin);
                                    float lastX = curX;
                                }
                            }
                            charW = fm.fallback.charAdvance(ch1, fs, bs, fontFlag);
                            curX = curX - charW - righttab / 2.0F;
                            fc.drawCharRunBase(ch, i, 1, curX, y + xOffset, charW, (short) 0, fontFlag, layoutFlags, x_addin);
                            x = curX;
                            if (itype == 1) {
                                char[] its = {'\u0640'};
                                for (int k = 0; k < inum; k++) {
                                    charW = fm.cjkAdvance(its[0], fs, bs, fontFlag);
                                    curX -= charW;
                                    fc.drawCharRunBase(its, 0, 1, curX, y + xOffset, charW, (short) 0, fontFlag, layoutFlags, x_addin);
                                    x = curX;
                                }
                            }
                        } else {
                            if (!FontUtils.isNonSpacingMark(ch1)) {
                                if (!FontFileParseKit.canDisplay(fm.getComplexDisplayFont(), ch1)) {
                                    charW = FontCache.getFamilyMetrics(FontCache.getFamilyFont("Times New Roman",
                                            fm.fallback.style, fm.fallback.size)).charAdvance(ch1, fs, bs, fontFlag);
                                } else {
                                    charW = fm.fallback.charAdvance(ch1, fs, bs, fontFlag);
                                }
                                curX = curX - charW - righttab / 2.0F;
                            }
                            fc.drawCharRunBase(ch, i, 1, curX, y + xOffset, charW, (short) 0, fontFlag, layoutFlags, x_addin);
                            x = curX;
                        }
                    }
                }
            }
            if (nSpaces > 0) {
                fc.drawSpacing(curX, y, nSpaces, false, underhang, savedX - curX, 0, (short) 0, x_addin);
            }
            return curX;
        }
        return layoutBackward(cell, ch, len, x, y, fc, fm, cfa, cb, underhang, align, bs, fontFlag, layoutFlags,
                fmDescent, model, x_addin);
    }

    /**
     * Lays out and paints one run of characters, advancing along the line; returns the new position.
     */
    private static final float layoutChars(CellRef cell, char[] chars, int count, float x, float y, FontConfig painter,
            CompositeFontMetrics metrics, GlyphLayout layout, int offset, int options, byte styleBits, boolean rtl,
            int numberMode, int fontFlags, int attrs, float baseOffset, DocumentModel docModel, float scale) {
        if (FontLayoutUtil.isBit4Set(attrs) || FontLayoutUtil.isBit18Set(attrs)) {
            return layoutVertical(cell, chars, count, x, y, painter, metrics, layout, offset, options, styleBits, rtl,
                    fontFlags, attrs, baseOffset, docModel, scale);
        }
        FillStyle fillStyle = painter.getFillStyle();
        float spaceAdvance = metrics.glyphAdvance(' ', fillStyle, rtl, fontFlags);
        float wideSpaceAdvance = metrics.cjk.getEmWidth(fillStyle);
        float romanAscent = metrics.romanAscent(fillStyle);
        float currentY = y;
        Rectangle clipBounds = painter.getClipBounds();
        int clipBottom = (int) ((clipBounds.y + clipBounds.height) / scale);
        int spaceCount = 0;
        float spaceStart = 0.0f;
        boolean distributeAlign = false;
        boolean justifyAlign = false;
        byte gridType = 0;
        float gridExtra = 0.0f;
        boolean halfGrid = true;
        boolean fixedCjkWidth = FontUtils.usesFixedCjkWidth(styleBits, (short) 2, metrics);
        if (layout != null) {
            distributeAlign = layout.getLength() == 3;
            justifyAlign = layout.getLength() == 4;
            gridType = layout.getBreakType();
            if (gridType == 2 && fillStyle.visible) {
                long effect = TextEditUtilRef.getEffect(
                        ((LayoutNode) layout).getAttributesAt(((LayoutNode) layout).getStartOffset()));
                if (effect != 1152921504606846976L && effect != 2305843009213693952L) {
                    gridExtra = layout.getAscent();
                }
            }
            if (layout instanceof LayoutNode) {
                halfGrid = ((LayoutNode) layout).halfWidth && fillStyle.linked;
            }
        }
        float baseSpacing = 0.0f;
        float autoSpacing = 0.0f;
        float paintWidth = 0.0f;
        float emWidth = 0.0f;
        float baselineShift = 0.0f;
        float centerShift = 0.0f;
        float[] scriptData = null;
        boolean shiftBaseline = true;
        float cjkOffset = 0.0f;
        float romanOffset = 0.0f;
        float fallbackOffset = 0.0f;
        boolean vertical = FontLayoutUtil.isBit4Set(attrs);
        if (vertical) {
            byte level = FontLayoutUtil.unpackLevel(attrs);
            boolean bold = FontLayoutUtil.testBit(attrs, (byte) 5);
            boolean flag29 = FontUtils.hasFlag(fontFlags, 29);
            cjkOffset = FontUtils.levelOffset(metrics.cjk, (byte) 2, true, bold, flag29, true) + baseOffset
                    - FontUtils.levelOffset(metrics.cjk, level, true, bold, flag29, true);
            romanOffset = FontUtils.levelOffset(metrics.roman, (byte) 2, true, bold, flag29, true) + baseOffset
                    - FontUtils.levelOffset(metrics.roman, level, true, bold, flag29, true);
            fallbackOffset = FontUtils.levelOffset(metrics.fallback, (byte) 2, true, bold, flag29, true) + baseOffset
                    - FontUtils.levelOffset(metrics.fallback, level, true, bold, flag29, true);
            emWidth = FontUtils.cellWidth(metrics.cjk, true, bold, flag29);
            if (fillStyle.mode > 0) {
                scriptData = FontFileParseKit.getScriptData(metrics.cjk.family, metrics.cjk.style);
            }
            if (shiftBaseline) {
                baselineShift = FontInfoCache.getFontInfo(metrics.cjk.family, metrics.cjk.style)
                        .baselineOffset(metrics.cjk.size) * fillStyle.sizeScale;
                if (scriptData != null) {
                    if (fillStyle.mode == 2) {
                        baselineShift *= scriptData[0];
                    } else {
                        baselineShift *= scriptData[2];
                    }
                }
            }
        }
        if (gridType == 3 && fillStyle.visible) {
            float cellPitch = 0.0f;
            char ch = chars[0];
            if (FontUtils.isUprightChar(ch, rtl, fontFlags)) {
                byte script = FontUtils.scriptType(ch);
                if (script != 0) {
                    for (int idx = 0; idx < count && !(currentY > clipBottom); idx++) {
                        if (idx == 0) {
                            paintWidth = metrics.fallbackAdvance(ch, fillStyle, rtl, fontFlags);
                            if (halfGrid) {
                                paintWidth /= 2.0f;
                            }
                        }
                        ch = chars[idx];
                        currentY += paintWidth;
                        boolean centered = false;
                        if (FontUtils.isUprightChar(ch)) {
                            painter.setTextDirection((byte) (styleBits & 0xf));
                        } else if (FontUtils.usesFullStyle(ch)) {
                            painter.setTextDirection(styleBits);
                        } else {
                            painter.setTextDirection((byte) (styleBits >> 4));
                            centered = vertical && FontUtils.styleMode(styleBits) == 0;
                        }
                        if (centered) {
                            float glyphShift = cjkOffset
                                    - (emWidth - FontUtils.charWidth(metrics, ch, FillStyle.DEFAULT, rtl, 0)) / 2.0f;
                            if (scriptData != null) {
                                if (fillStyle.mode == 2) {
                                    glyphShift *= scriptData[0];
                                } else {
                                    glyphShift *= scriptData[2];
                                }
                            }
                            painter.drawRotatedChars(chars, idx, 1, x + (cjkOffset - glyphShift),
                                    y + baselineShift - (script == 5 && halfGrid ? paintWidth : 0.0f),
                                    Float.MIN_VALUE, y, paintWidth + baseSpacing, baseSpacing, (short) 1, fontFlags,
                                    attrs, scale);
                        } else if (FontUtils.isShiftedChar(ch) && (byte) (styleBits >> 4) != 1) {
                            painter.drawRotatedChars(chars, idx, 1, vertical ? x + cjkOffset : x - romanAscent,
                                    (vertical ? y : y + romanAscent) - (script == 5 && halfGrid ? paintWidth : 0.0f),
                                    Float.MIN_VALUE, y, paintWidth + baseSpacing, baseSpacing, (short) 1, fontFlags,
                                    attrs, scale);
                        } else {
                            painter.drawRotatedChars(chars, idx, 1, x + cjkOffset,
                                    y - (script == 5 && halfGrid ? paintWidth : 0.0f), Float.MIN_VALUE, y,
                                    paintWidth + baseSpacing, baseSpacing, (short) 1, fontFlags, attrs, scale);
                        }
                        y = currentY;
                        painter.setTextDirection((byte) 0);
                    }
                    return currentY;
                }
                float gridPitch = layout.getAscent();
                int codePoint = 0;
                char[] pairChars = null;
                boolean surrogatePair;
                for (int idx = 0; idx < count && !(currentY > clipBottom); idx = surrogatePair ? idx + 1 : idx, idx++) {
                    surrogatePair = false;
                    char current = chars[idx];
                    fontFlags &= ~0x400;
                    if (Character.isHighSurrogate(current) && idx + 1 < count) {
                        char low = chars[idx + 1];
                        if (Character.isLowSurrogate(low)) {
                            surrogatePair = true;
                            codePoint = Character.toCodePoint(current, low);
                            pairChars = Character.toChars(codePoint);
                            fontFlags |= 0x400;
                        }
                    }
                    if (idx == 0) {
                        float firstWidth;
                        if (surrogatePair) {
                            firstWidth = FontUtils.codePointWidth(metrics, codePoint, fillStyle, fontFlags);
                        } else {
                            firstWidth = metrics.fallbackAdvance(current, fillStyle, rtl, fontFlags);
                        }
                        // round the first glyph up to whole grid cells; from here on gridPitch holds the
                        // offset that centres a glyph in its cell
                        float cells = 0.0f;
                        float rest = firstWidth;
                        while (rest > 0.0f) {
                            rest -= gridPitch;
                            cells += gridPitch;
                        }
                        gridPitch = (cells - firstWidth) / 2.0f;
                        cellPitch = cells;
                    }
                    currentY += cellPitch;
                    float cellY = y + gridPitch;
                    if (FontUtils.isUprightChar(current)) {
                        painter.setTextDirection((byte) (styleBits & 0xf));
                    } else if (FontUtils.usesFullStyle(current)) {
                        painter.setTextDirection(styleBits);
                    } else {
                        painter.setTextDirection((byte) (styleBits >> 4));
                    }
                    if ((byte) (styleBits >> 4) == 0) {
                        if (!FontUtils.usesFullStyle(current) && !FontUtils.isUprightChar(current)) {
                            if (current == '\u000b') {
                                painter.drawLineBreakMark(x + romanOffset, cellY, (short) 2, false, vertical, scale);
                            } else if (current == '\u000e') {
                                if (layout != null) {
                                    layout.drawGlyph(painter, x + romanOffset, cellY, offset + idx, (byte) 1,
                                            (short) 2, styleBits, scale, attrs);
                                }
                            } else if (current == '\u000f') {
                                if (layout != null) {
                                    layout.drawGlyph(painter, x + romanOffset, cellY, offset + idx, (byte) 0,
                                            (short) 2, styleBits, scale, attrs);
                                }
                            } else if (current != '\n' && current != '\r') {
                                if (vertical) {
                                    float glyphShift = cjkOffset - (emWidth - (surrogatePair
                                            ? FontUtils.codePointWidth(metrics, codePoint, FillStyle.DEFAULT, 0)
                                            : FontUtils.charWidth(metrics, current, FillStyle.DEFAULT, rtl, 0))) / 2.0f;
                                    if (scriptData != null) {
                                        if (fillStyle.mode == 2) {
                                            glyphShift *= scriptData[0];
                                        } else {
                                            glyphShift *= scriptData[2];
                                        }
                                    }
                                    centerShift = cjkOffset - glyphShift;
                                }
                                if (surrogatePair && pairChars.length == 2) {
                                    painter.drawRotatedChars(pairChars, 0, 2,
                                            vertical ? x + centerShift : x - romanAscent,
                                            vertical ? cellY + baselineShift : cellY + romanAscent, x + cjkOffset,
                                            cellY - gridPitch, cellPitch + baseSpacing, baseSpacing, (short) 1,
                                            fontFlags, attrs, scale);
                                } else {
                                    painter.drawRotatedChars(chars, idx, 1,
                                            vertical ? x + centerShift : x - romanAscent,
                                            vertical ? cellY + baselineShift : cellY + romanAscent, x + cjkOffset,
                                            cellY - gridPitch, cellPitch + baseSpacing, baseSpacing, (short) 1,
                                            fontFlags, attrs, scale);
                                }
                            } else {
                                painter.drawParagraphMark(vertical ? x + romanOffset : x - romanAscent + 8.0f, cellY,
                                        (short) 2, true, scale);
                            }
                        } else {
                            painter.drawRotatedChars(chars, idx, 1, x + cjkOffset, cellY, Float.MIN_VALUE,
                                    cellY - gridPitch, cellPitch + baseSpacing, baseSpacing, (short) 1, fontFlags,
                                    attrs, scale);
                        }
                    } else if (current == '\u000b') {
                        painter.drawLineBreakMark(x + romanOffset, cellY, (short) 2, false, vertical, scale);
                    } else if (current == '\u000e') {
                        if (layout != null) {
                            layout.drawGlyph(painter, x + romanOffset, cellY, offset + idx, (byte) 1, (short) 2,
                                    styleBits, scale, attrs);
                        }
                    } else if (current == '\u000f') {
                        if (layout != null) {
                            layout.drawGlyph(painter, x + romanOffset, cellY, offset + idx, (byte) 0, (short) 2,
                                    styleBits, scale, attrs);
                        }
                    } else if (current != '\n' && current != '\r') {
                        if (surrogatePair && pairChars.length >= 2) {
                            painter.drawRotatedChars(pairChars, 0, 2, x + cjkOffset, cellY, Float.MIN_VALUE,
                                    cellY - gridPitch, cellPitch + baseSpacing, baseSpacing, (short) 1, fontFlags,
                                    attrs, scale);
                        } else {
                            painter.drawRotatedChars(chars, idx, 1, x + cjkOffset, cellY, Float.MIN_VALUE,
                                    cellY - gridPitch, cellPitch + baseSpacing, baseSpacing, (short) 1, fontFlags,
                                    attrs, scale);
                        }
                    } else {
                        painter.drawParagraphMark(x + romanOffset, cellY, (short) 2, true, scale);
                    }
                    y = currentY;
                    painter.setTextDirection((byte) 0);
                }
                return currentY;
            }
        }
        boolean recolorTail = (fillStyle.flags & 0x20) != 0;
        long recolorFrom = -1L;
        boolean colorSwitched = false;
        Color color = null;
        if (recolorTail) {
            color = painter.getColor();
            recolorFrom = getLongArrayCache()[0];
        }
        int codePoint = 0;
        char[] pairChars = null;
        boolean mongolianRun = FontLayoutUtil.testBit(attrs, (byte) 1);
        boolean arabicRun = FontLayoutUtil.testBit(attrs, (byte) 0);
        for (int idx = 0; idx < count; idx++) {
            boolean single = true;
            boolean surrogatePair = false;
            if (currentY > clipBottom) {
                break;
            }
            char ch = chars[idx];
            boolean isLast = idx == count - 1;
            if (Character.isHighSurrogate(ch) && idx + 1 < count && Character.isLowSurrogate(chars[idx + 1])) {
                isLast = idx == count - 2;
                single = false;
                surrogatePair = true;
            }
            if (recolorFrom >= 0L && !colorSwitched && recolorFrom <= offset + idx) {
                painter.setColor(UIConstants.WINDOW_FONTCOLOR);
                colorSwitched = true;
            }
            char nextChar;
            if (isLast && single) {
                nextChar = '\0';
            } else {
                nextChar = chars[idx + 1];
            }
            if (surrogatePair) {
                codePoint = Character.toCodePoint(ch, nextChar);
                pairChars = Character.toChars(codePoint);
                fontFlags |= 0x400;
            } else {
                fontFlags &= ~0x400;
            }
            if (numberMode == 2 && Character.isDigit(ch)) {
                painter.setTextDirection((byte) (styleBits & 0xf));
                float extraSpacing = 0.0f;
                if (justifyAlign && layout != null) {
                    extraSpacing = layout.getCharWidth(offset + idx);
                }
                if (layout != null && fillStyle.linked) {
                    autoSpacing = layout.measureChar(offset + idx, ch, nextChar, fillStyle, metrics.roman, isLast);
                }
                if (fontFlags != 512) {
                    FontUtils.convertDigits(chars, idx, 1, numberMode);
                    ch = chars[idx];
                }
                if (FontUtils.isLatinDigit(ch)) {
                    paintWidth = metrics.roman.charWidth(ch, fillStyle, rtl, fontFlags);
                } else {
                    paintWidth = metrics.glyphWidth(ch, fillStyle, rtl, fontFlags);
                }
                float drawY = y;
                if (isLast && layout != null) {
                    int alignKind = layout.getGlyphIndex(offset + idx);
                    if (alignKind != 0) {
                        drawY = measureAlignedOffset(drawY, paintWidth, alignKind, 2, 2, metrics, fillStyle, ch, rtl,
                                fontFlags, false);
                    }
                }
                float nextY = currentY + (paintWidth + extraSpacing + autoSpacing) + gridExtra / 2.0f;
                float compression = layout != null
                        ? layout.measureRun(metrics.cjk, offset + idx, 0.0f, null, null, null, null) : 0.0f;
                if (FontUtils.drawsUpright(ch)) {
                    painter.setTextDirection((byte) 0);
                    painter.drawUprightChars(chars, idx, 1, vertical ? x + romanOffset : x - 0.95f * romanAscent,
                            drawY + romanAscent, paintWidth + extraSpacing + gridExtra / 2.0f + autoSpacing - compression,
                            extraSpacing, (short) 1, fontFlags, attrs, scale);
                } else if (FontUtils.isLatinDigit(ch)) {
                    painter.drawChars(chars, idx, 1, x + romanOffset, drawY, paintWidth + autoSpacing - compression,
                            extraSpacing, (short) 0, fontFlags, attrs, scale);
                } else {
                    painter.drawChars(chars, idx, 1, x + romanOffset, drawY,
                            paintWidth + extraSpacing + gridExtra / 2.0f + autoSpacing - compression, extraSpacing,
                            (short) 1, fontFlags, attrs, scale);
                }
                currentY = nextY - compression;
                y = currentY;
                painter.setTextDirection((byte) 0);
            } else if (FontUtils.isUprightChar(ch, rtl, fontFlags)) {
                if (!FontUtils.isUprightChar(ch) && (!ShapeUtil.isShapingEnabled() || !FontUtils.isSpecialScriptChar(ch))
                        && (ch < '\u0400' || ch > '\u04ff')) {
                    if (!FontUtils.usesFullStyle(ch) && !FontUtils.isFixedWidthChar(ch, styleBits, (short) 2)) {
                        if (fillStyle.rotateAll) {
                            painter.setTextDirection((byte) 1);
                        } else {
                            painter.setTextDirection((byte) (styleBits >> 4));
                        }
                    } else {
                        painter.setTextDirection(styleBits);
                    }
                } else {
                    painter.setTextDirection((byte) (styleBits & 0xf));
                }
                float extraSpacing = 0.0f;
                if (distributeAlign || justifyAlign) {
                    extraSpacing = layout.getCharWidth(offset + idx);
                }
                if (surrogatePair) {
                    paintWidth = FontUtils.codePointWidth(metrics, codePoint, fillStyle, fontFlags);
                } else if (!fixedCjkWidth && !FontUtils.isFixedWidthChar(ch, styleBits, (short) 2)) {
                    if (FontUtils.usesFullStyle(ch) && (byte) (styleBits >> 4) != 1 && (byte) (styleBits & 0xf) != 3) {
                        paintWidth = metrics.fallbackAdvance(FontUtils.fullWidthForm(ch), fillStyle, rtl, fontFlags);
                    } else {
                        paintWidth = metrics.fallbackAdvance(ch, fillStyle, rtl, fontFlags);
                    }
                } else {
                    paintWidth = metrics.cjk.fixedWidth(fillStyle);
                }
                currentY = currentY + (paintWidth + extraSpacing) + gridExtra;
                float drawY = y;
                if (isLast && layout != null) {
                    int alignKind = layout.getGlyphIndex(offset + idx);
                    if (alignKind != 0) {
                        drawY = measureAlignedOffset(drawY, paintWidth, alignKind, 0, 2, metrics, fillStyle, ch, rtl,
                                fontFlags, false);
                    }
                }
                float compression = layout != null && !surrogatePair
                        ? layout.measureRun(null, offset + idx, 0.0f, null, null, null, null) : 0.0f;
                if (ch != '\u3000' && ch != '\u2003' && ch != '\u2002') {
                    float widthCut = compression;
                    if (OfdExporter.isOfdGraphics(painter)) {
                        widthCut = FontUtils.isPunctuation(ch) ? 0.0f
                                : fillStyle.charSpacing < 0.0f ? -fillStyle.charSpacing : 0.0f;
                    }
                    if (!FontUtils.isUprightChar(ch) && styleBits >> 4 != 1 && !FontUtils.usesFullStyle(ch)
                            && !FontUtils.isFixedWidthChar(ch, styleBits, (short) 2)
                            && (!ShapeUtil.isShapingEnabled() || !FontUtils.isSpecialScriptChar(ch))
                            && (ch < '\u0400' || ch > '\u04ff')) {
                        if (vertical) {
                            float glyphShift = cjkOffset - (emWidth - (surrogatePair
                                    ? FontUtils.codePointWidth(metrics, codePoint, FillStyle.DEFAULT, 0)
                                    : FontUtils.charWidth(metrics, ch, FillStyle.DEFAULT, rtl, 0))) / 2.0f;
                            if (scriptData != null) {
                                if (fillStyle.mode == 2) {
                                    glyphShift *= scriptData[0];
                                } else {
                                    glyphShift *= scriptData[2];
                                }
                            }
                            centerShift = cjkOffset - glyphShift;
                        }
                        if (surrogatePair && pairChars.length >= 2) {
                            painter.drawRotatedChars(pairChars, 0, 2, vertical ? x + centerShift : x - romanAscent,
                                    vertical ? drawY + baselineShift : drawY + romanAscent, x + cjkOffset, drawY,
                                    paintWidth + extraSpacing - compression, extraSpacing, (short) 1, fontFlags, attrs,
                                    scale);
                        } else if (fillStyle.rotateAll) {
                            painter.drawRotatedChars(chars, idx, 1, x, drawY, x + cjkOffset, drawY,
                                    paintWidth + extraSpacing - widthCut, extraSpacing, (short) 1, fontFlags, attrs,
                                    scale);
                        } else {
                            painter.drawRotatedChars(chars, idx, 1, vertical ? x + centerShift : x - romanAscent,
                                    vertical ? drawY + baselineShift : drawY + romanAscent, x + cjkOffset, drawY,
                                    paintWidth + extraSpacing - widthCut, extraSpacing, (short) 1, fontFlags, attrs,
                                    scale);
                        }
                    } else if (surrogatePair && pairChars.length >= 2) {
                        painter.drawUprightChars(pairChars, 0, 2, x + cjkOffset, drawY,
                                paintWidth + extraSpacing + gridExtra - widthCut, extraSpacing, (short) 1, fontFlags,
                                attrs, scale);
                    } else {
                        painter.drawRotatedChars(chars, idx, 1, x + cjkOffset,
                                FontUtils.isPunctuation(ch) ? drawY - compression : drawY, Float.MIN_VALUE, drawY,
                                paintWidth + extraSpacing + gridExtra - widthCut, extraSpacing, (short) 1, fontFlags,
                                attrs, scale);
                    }
                    currentY -= compression;
                } else if (vertical) {
                    painter.drawVerticalFullSpace(x + cjkOffset, drawY, currentY - y, false, false, attrs, scale);
                } else {
                    painter.drawFullSpace(x, drawY, 1, true, options, currentY - y, scale);
                }
                y = currentY;
                painter.setTextDirection((byte) 0);
                // a surrogate pair also consumes its low half
                idx = surrogatePair ? idx + 1 : idx;
            } else if (ch == ' ') {
                float extraSpacing = 0.0f;
                if (distributeAlign || justifyAlign) {
                    extraSpacing = layout.getCharWidth(offset + idx);
                }
                if (++spaceCount == 1) {
                    spaceStart = currentY;
                }
                char prevChar = idx == 0 ? '\0' : chars[idx - 1];
                float spaceEnd;
                if (!mongolianRun && !arabicRun) {
                    if (layout != null && layout.canJoin(prevChar, nextChar, offset + idx, metrics.roman.family)) {
                        spaceEnd = currentY + wideSpaceAdvance;
                    } else {
                        spaceEnd = currentY + spaceAdvance;
                    }
                } else {
                    spaceEnd = currentY + metrics.fallback.getRawCharAdvance(' ', fillStyle, rtl, fontFlags);
                }
                currentY = spaceEnd + extraSpacing + gridExtra / 2.0f
                        - (layout != null ? layout.measureRun(null, offset + idx, 0.0f, null, null, null, null)
                                : 0.0f);
                // paint a run of spaces at once, at its last space
                if (idx == count - 1 || chars[idx + 1] != ' ' || vertical && currentY > clipBottom) {
                    if (vertical) {
                        painter.setTextDirection((byte) 1);
                        painter.drawVerticalSpaces(chars, idx, x + romanOffset, spaceStart, currentY - spaceStart, 0,
                                spaceCount, false, fontFlags, attrs, scale);
                    } else {
                        painter.drawSpaces((int) (x - romanAscent), (int) spaceStart, spaceCount, true, options,
                                currentY - spaceStart, 0, (short) 1, scale);
                    }
                    spaceCount = 0;
                }
                y = currentY;
            } else if (FontUtils.isSpaceChar(ch)) {
                float extraSpacing = 0.0f;
                if (distributeAlign || justifyAlign) {
                    extraSpacing = layout.getCharWidth(offset + idx);
                }
                if (++spaceCount == 1) {
                    spaceStart = currentY;
                }
                paintWidth = FontUtils.spaceWidth(metrics, ch);
                currentY = currentY + (paintWidth + extraSpacing) + gridExtra / 2.0f;
                if (idx == count - 1 || !FontUtils.isSpaceChar(chars[idx + 1])) {
                    if (vertical) {
                        painter.setTextDirection((byte) 1);
                        painter.drawVerticalSpaces(chars, idx, x + romanOffset, spaceStart, currentY - spaceStart, 1,
                                spaceCount, false, fontFlags, attrs, scale);
                    } else {
                        painter.drawSpaces(x - romanAscent, spaceStart, spaceCount, true, options,
                                currentY - spaceStart, 1, (short) 1, scale);
                    }
                    spaceCount = 0;
                }
                y = currentY;
            } else if (ch == '\t') {
                currentY -= spaceAdvance;
            } else if (ch != '\n' && ch != '\r') {
                if (ch == '\u000b') {
                    painter.drawLineBreakMark(x + romanOffset, y, (short) 2, true, vertical, scale);
                    currentY += (float) MarkMetrics.lineBreakWidth;
                    y = currentY;
                } else if (ch == '\u0010') {
                    y = currentY;
                } else if (ch == '\f') {
                    y = currentY;
                    if (layout != null) {
                        layout.drawGlyph(painter, x + romanOffset, y, offset + idx, (byte) 2, (short) 2, styleBits,
                                scale, attrs);
                    }
                } else if (ch == '\u000e') {
                    y = currentY;
                    if (layout != null) {
                        layout.drawGlyph(painter, x + romanOffset, y, offset + idx, (byte) 1, (short) 2, styleBits,
                                scale, attrs);
                    }
                } else if (ch == '\u000f') {
                    if (layout != null) {
                        layout.drawGlyph(painter, x + romanOffset, y, offset + idx, (byte) 0, (short) 2, styleBits,
                                scale, attrs);
                        if (nextChar == '\n' || nextChar == '\r' || nextChar == '\f') {
                            currentY += (float) MarkMetrics.sectionEndWidth;
                        }
                    }
                    y = currentY;
                } else if (ch == '\uffff') {
                    y = currentY;
                } else if (FontUtils.isCombiningMark(ch)) {
                    painter.drawMark(ch, x + romanOffset, y, false, true, scale);
                    y = currentY;
                } else {
                    painter.setTextDirection((byte) (styleBits & 0xf));
                    float extraSpacing = 0.0f;
                    if (!FontUtils.isArabicChar(ch) && !arabicRun) {
                        if (mongolianRun) {
                            if (justifyAlign) {
                                extraSpacing = layout.getCharWidth(offset + idx);
                            }
                            if (layout != null && fillStyle.linked) {
                                autoSpacing = layout.measureChar(offset + idx, ch, nextChar, fillStyle,
                                        metrics.roman, isLast);
                            }
                            if (FontFileParseKit.canDisplay(metrics.fallback.getFont(), ch)) {
                                paintWidth = metrics.fallback.charWidth(ch, fillStyle, rtl, fontFlags);
                            } else {
                                Font font = FontUtils.findFallbackFont(ch, metrics.getFallbackFont());
                                if (font != null) {
                                    paintWidth = FontCache.getFontMetrics(font).charWidth(ch);
                                } else {
                                    paintWidth = FontCache.getNamedFamilyMetrics("Menk Qagan Tig",
                                            metrics.fallback.style, metrics.fallback.size)
                                            .charWidth(ch, fillStyle, rtl, fontFlags);
                                }
                            }
                            float drawY = y;
                            if (isLast && layout != null) {
                                int alignKind = layout.getGlyphIndex(offset + idx);
                                if (alignKind != 0) {
                                    drawY = measureAlignedOffset(drawY, paintWidth, alignKind, 1, 2, metrics,
                                            fillStyle, ch, rtl, fontFlags, false);
                                }
                            }
                            float compression = layout != null
                                    ? layout.measureRun(metrics.cjk, offset + idx, 0.0f, null, null, null, null)
                                    : 0.0f;
                            painter.drawShapedChars(chars, idx, 1, x + fallbackOffset, drawY,
                                    paintWidth + extraSpacing + gridExtra / 2.0f + autoSpacing - compression,
                                    (short) 1, fontFlags, attrs, scale);
                            currentY = currentY + (paintWidth + extraSpacing + autoSpacing) + gridExtra / 2.0f
                                    - compression;
                            y = currentY;
                        } else {
                            if (justifyAlign) {
                                extraSpacing = layout.getCharWidth(offset + idx);
                            }
                            if (layout != null && fillStyle.linked) {
                                autoSpacing = layout.measureChar(offset + idx, ch, nextChar, fillStyle,
                                        metrics.roman, isLast);
                            }
                            boolean specialGlyph = FontUtils.isSpecialGlyph(ch, fontFlags);
                            if ((fontFlags & 0x10) != 0) {
                                paintWidth = metrics.extendedAdvance(ch, fillStyle, rtl);
                            } else if ((fontFlags & 1) != 0 && FontUtils.isSymbolChar(ch, fontFlags)) {
                                paintWidth = metrics.fallback.getGlyphAdvance(ch, fillStyle, rtl, fontFlags);
                            } else {
                                paintWidth = FontUtils.measureChar(metrics, ch, fillStyle, rtl, fontFlags, specialGlyph);
                            }
                            float drawY = y;
                            if (isLast && layout != null) {
                                int alignKind = layout.getGlyphIndex(offset + idx);
                                if (alignKind != 0) {
                                    drawY = measureAlignedOffset(drawY, paintWidth, alignKind, 1, 2, metrics,
                                            fillStyle, ch, rtl, fontFlags, false);
                                }
                            }
                            float compression = layout != null
                                    ? layout.measureRun(metrics.cjk, offset + idx, 0.0f, null, null, null, null)
                                    : 0.0f;
                            if (!specialGlyph && ch != '\u00a0') {
                                if (OfdExporter.isOfdGraphics(painter)) {
                                    painter.drawChars(chars, idx, 1, x + romanOffset, drawY,
                                            paintWidth + extraSpacing + gridExtra / 2.0f + autoSpacing - compression
                                                    + (fillStyle.charSpacing < 0.0f ? -fillStyle.charSpacing : 0.0f),
                                            extraSpacing, (short) 1, fontFlags, attrs, scale);
                                } else {
                                    painter.drawChars(chars, idx, 1, x + romanOffset, drawY,
                                            paintWidth + extraSpacing + gridExtra / 2.0f + autoSpacing - compression,
                                            extraSpacing, (short) 1, fontFlags, attrs, scale);
                                }
                            } else {
                                painter.drawSpecialChar(ch, x + romanOffset, drawY,
                                        paintWidth + extraSpacing + gridExtra / 2.0f + autoSpacing - compression,
                                        (short) 1, scale);
                            }
                            currentY = currentY + (paintWidth + extraSpacing + autoSpacing) + gridExtra / 2.0f
                                    - compression;
                            y = currentY;
                        }
                    } else {
                        int kashida = layout != null ? layout.getCharGlyph(offset + idx) : 0;
                        if (kashida != 0) {
                            // top byte: number of tatweels, next byte: 1 before the char, 2 after it
                            int repeats = (kashida & ~0xffffff) >> 24;
                            int side = (kashida & 0xff0000) >> 16;
                            if (side == 1) {
                                char[] tatweel = {'\u0640'};
                                for (int rep = 0; rep < repeats; rep++) {
                                    float tatweelWidth = metrics.cjkAdvance(tatweel[0], fillStyle, rtl, fontFlags);
                                    painter.drawShapedChars(tatweel, 0, 1, x + fallbackOffset, y,
                                            tatweelWidth + extraSpacing, (short) 1, fontFlags, attrs, scale);
                                    currentY += tatweelWidth + extraSpacing;
                                    y = currentY;
                                }
                            }
                            paintWidth = metrics.fallback.getRawCharAdvance(ch, fillStyle, rtl, fontFlags);
                            painter.drawShapedChars(chars, idx, 1, x + fallbackOffset, y, paintWidth + extraSpacing,
                                    (short) 1, fontFlags, attrs, scale);
                            currentY = currentY + (paintWidth + extraSpacing) + gridExtra / 2.0f;
                            y = currentY;
                            if (side == 2) {
                                char[] tatweel = {'\u0640'};
                                for (int rep = 0; rep < repeats; rep++) {
                                    paintWidth = metrics.cjkAdvance(tatweel[0], fillStyle, rtl, fontFlags);
                                    painter.drawShapedChars(tatweel, 0, 1, x + fallbackOffset, y,
                                            paintWidth + extraSpacing + gridExtra / 2.0f, (short) 1, fontFlags, attrs,
                                            scale);
                                    currentY += paintWidth + extraSpacing;
                                    y = currentY;
                                }
                            }
                        } else {
                            if (!FontUtils.reusesLastWidth(ch)) {
                                paintWidth = metrics.fallback.getRawCharAdvance(ch, fillStyle, rtl, fontFlags);
                            }
                            painter.drawShapedChars(chars, idx, 1, x + fallbackOffset, y,
                                    paintWidth + extraSpacing + gridExtra / 2.0f, (short) 1, fontFlags, attrs, scale);
                            currentY += paintWidth + extraSpacing;
                            y = currentY;
                        }
                    }
                }
            } else {
                painter.drawParagraphMark(vertical ? x + romanOffset : x - romanAscent / 2.0f + 5.0f, currentY,
                        (short) 2, true, scale);
                currentY += (float) MarkMetrics.lineBreakWidth;
                y = currentY;
            }
            painter.setTextDirection((byte) 0);
        }
        if (colorSwitched && color != null) {
            painter.setColor(color);
        }
        if (spaceCount > 0) {
            painter.drawSpaces((int) (x - romanAscent), (int) spaceStart, spaceCount, true, options,
                    currentY - spaceStart, 0, (short) 1, scale);
        }
        return currentY;
    }

   private static Rectangle scratchRect = new Rectangle();

   /**
    * Lays out and draws count chars of chars, starting the pen at y, and returns the pen position
    * after the last char drawn. Most characters move the pen toward smaller values. count must not
    * exceed chars.length; with count 0, y is returned and nothing is drawn. glyphLayout may be
    * null, which drops lead widths, run widths, joining and tatweels. base offsets each index into
    * glyphLayout.
    */
   private static final float layoutLine(CellRef cell, char[] chars, int count, float x, float y, FontConfig painter, CompositeFontMetrics metrics, GlyphLayout glyphLayout, int base, int mode, byte bidiByte, boolean rtl, int digitMode, int renderFlags, int layoutFlags, float extraOffset, DocumentModel document, float scale) {
      // When bit 4 or bit 18 is set in layoutFlags, the line goes to layoutLineBackward instead;
      // digitMode is not passed on.
      if (!FontLayoutUtil.isBit4Set(layoutFlags) && !FontLayoutUtil.isBit18Set(layoutFlags)) {
         FillStyle fill = painter.getFillStyle();
         float spaceWidth = metrics.glyphAdvance(' ', fill, rtl, renderFlags);
         float spaceCache = metrics.cjk.getEmWidth(fill);
         float pos = y;
         float romanAscent = metrics.romanAscent(fill);
         // Converts the clip top into layout units so it compares with pos; the cast truncates
         // toward zero.
         int clipTop = (int)(painter.getClipBounds().y / scale);
         int spaceRun = 0;
         float runStart = 0.0F;
         int len3 = 0;
         int len4 = 0;
         float ascentExtra = 0.0F;
         if (glyphLayout != null) {
            // len3 and len4 can be 1 only when glyphLayout is non-null, so the getCharWidth calls
            // guarded by them need no null check. len4 adds lead width to digits and other text;
            // either flag adds it to wide chars and spaces.
            len3 = glyphLayout.getLength() == 3 ? 1 : 0;
            len4 = glyphLayout.getLength() == 4 ? 1 : 0;
            // Most characters later take half of ascentExtra as extra advance; wide characters
            // take all of it.
            if (glyphLayout.getBreakType() == 2 && fill.visible) {
               // Layouts with break type 2 must be LayoutNode instances, or this cast throws.
               long styleBits = TextEditUtil.getStyleBits(((LayoutNode)glyphLayout).getStartX(((LayoutNode)glyphLayout).getStartIndex()));
               if (styleBits != 1152921504606846976L && styleBits != 2305843009213693952L) {
                  ascentExtra = glyphLayout.getAscent();
               }
            }
         }

         float charMeasure = 0.0F;
         float runWidth = 0.0F;
         float advance = 0.0F;
         boolean flagBit1 = FontLayoutUtil.testBit(layoutFlags, (byte)1);
         boolean flagBit0 = FontLayoutUtil.testBit(layoutFlags, (byte)0);
         float metric12 = 0.0F;
         float heightB = 0.0F;
         float offsetY = 0.0F;
         int enableHeight = 1;
         float offsetCjk = 0.0F;
         float offsetRoman = 0.0F;
         float offsetFallback = 0.0F;
         boolean bit4 = FontLayoutUtil.isBit4Set(layoutFlags);
         if (bit4) {
            byte level = FontLayoutUtil.unpackLevel(layoutFlags);
            boolean bit5 = FontLayoutUtil.testBit(layoutFlags, (byte)5);
            boolean cpFlag = FontUtils.hasFlag(renderFlags, 29);
            offsetCjk = FontUtils.baselineOffset(metrics.cjk, (byte)2, true, bit5, cpFlag, true) + extraOffset - FontUtils.baselineOffset(metrics.cjk, level, true, bit5, cpFlag, true);
            offsetRoman = FontUtils.baselineOffset(metrics.roman, (byte)2, true, bit5, cpFlag, true) + extraOffset - FontUtils.baselineOffset(metrics.roman, level, true, bit5, cpFlag, true);
            offsetFallback = FontUtils.baselineOffset(metrics.fallback, (byte)2, true, bit5, cpFlag, true) + extraOffset - FontUtils.baselineOffset(metrics.fallback, level, true, bit5, cpFlag, true);
            metric12 = FontUtils.cellExtent(metrics.cjk, true, bit5, cpFlag);
            if (enableHeight != 0) {
               heightB = FontInfoCache.getFontInfo(metrics.cjk.family, metrics.cjk.style).getHeight(metrics.cjk.size) * fill.strength;
            }
         }

         // pos falls as characters are placed. Once it is above clipTop the loop stops and the
         // remaining characters are not drawn.
         for(int index = 0; index < count && !((float)clipTop > pos); ++index) {
            char ch = chars[index];
            boolean isLast = index == count - 1;
            char next = isLast ? 0 : chars[index + 1];
            if (digitMode == 2 && Character.isDigit(ch)) {
               painter.setTextDirection((byte)(bidiByte & 15));
               float leadWidth = 0.0F;
               if (len4 != 0) {
                  leadWidth = glyphLayout.getCharWidth(base + index);
               }

               if (glyphLayout != null && fill.linked) {
                  charMeasure = glyphLayout.measureChar(base + index, ch, next, fill, metrics.roman, isLast);
               }

               if (renderFlags != 512) {
                  // convertDigits rewrites the caller's chars array in place, so ch is reread and
                  // the width below is measured for the converted digit. When renderFlags is
                  // exactly 512, the digit is drawn as given.
                  FontUtils.convertDigits(chars, index, 1, digitMode);
                  ch = chars[index];
               }

               if (FontUtils.isLatinChar(ch)) {
                  advance = metrics.roman.charAdvance(ch, fill, rtl, renderFlags);
               } else {
                  advance = metrics.glyphWidth(ch, fill, rtl, renderFlags);
               }

               float nextX = pos - (advance + leadWidth + charMeasure) - ascentExtra / 2.0F;
               runWidth = glyphLayout != null ? glyphLayout.measureRun(metrics.cjk, base + index, 0.0F, null, null, null, null) : 0.0F;
               pos = nextX - runWidth;
               y = pos;
               float drawY = y;
               if (isLast && glyphLayout != null) {
                  int glyphIndex = glyphLayout.getGlyphIndex(base + index);
                  if (glyphIndex != 0) {
                     // Only the last char of the line, and only with a non-zero glyph index, has
                     // its draw position realigned.
                     drawY = measureAlignedOffset(drawY, advance, glyphIndex, 2, 3, metrics, fill, ch, rtl, renderFlags, false);
                  }
               }

               if (FontUtils.isRotatableChar(ch)) {
                  painter.setTextDirection((byte)0);
                  painter.drawRotatedChars(chars, index, 1, bit4 ? x + offsetCjk : x - 0.95F * romanAscent, drawY + romanAscent, advance + leadWidth + ascentExtra / 2.0F + charMeasure - runWidth, leadWidth, (short)1, renderFlags, layoutFlags, scale);
               } else if (FontUtils.isLatinChar(ch)) {
                  painter.drawChars(chars, index, 1, x + offsetRoman, drawY, advance + leadWidth + ascentExtra / 2.0F + charMeasure - runWidth, leadWidth, (short)1, renderFlags, layoutFlags, scale);
               } else {
                  painter.drawChars(chars, index, 1, x + offsetRoman, drawY, advance + leadWidth + ascentExtra / 2.0F + charMeasure - runWidth, leadWidth, (short)1, renderFlags, layoutFlags, scale);
               }

               painter.setTextDirection((byte)0);
            } else if (FontUtils.isWideChar(ch, rtl, renderFlags)) {
               if (FontUtils.isUprightChar(ch)) {
                  // Direction comes from the low nibble for rotated wide chars, from the whole
                  // byte for rotated symbols, and from the high nibble otherwise.
                  painter.setTextDirection((byte)(bidiByte & 15));
               } else if (FontUtils.isRotatedSymbol(ch)) {
                  painter.setTextDirection(bidiByte);
               } else {
                  painter.setTextDirection((byte)(bidiByte >> 4));
               }

               float leadWidth = 0.0F;
               if (len3 != 0 || len4 != 0) {
                  leadWidth = glyphLayout.getCharWidth(base + index);
               }

               advance = metrics.fallbackAdvance(ch, fill, rtl, renderFlags);
               pos = pos - (advance + leadWidth) - ascentExtra;
               // Ideographic (U+3000) and em (U+2003) spaces are drawn as a space mark rather than
               // a glyph. For them the run width is not taken off pos.
               if (ch != '\u3000') {
                  runWidth = glyphLayout != null ? glyphLayout.measureRun(metrics.cjk, base + index, 0.0F, null, null, null, null) : 0.0F;
               }

               if (bit4) {
                  offsetY = (metric12 - FontUtils.charExtent(metrics, ch, FillStyle.DEFAULT, rtl, 0)) / 2.0F;
               }

               y = pos;
               float drawY = y;
               if (isLast && glyphLayout != null) {
                  int glyphIndex = glyphLayout.getGlyphIndex(base + index);
                  if (glyphIndex != 0) {
                     drawY = measureAlignedOffset(drawY, advance, glyphIndex, 0, 3, metrics, fill, ch, rtl, renderFlags, false);
                  }
               }

               if (ch != '\u3000' && ch != '\u2003') {
                  // OFD output draws rotated wide chars without subtracting the run width from
                  // their drawn width.
                  float glyphY = OfdExporter.isOfdGraphics(painter) ? 0.0F : runWidth;
                  // Upright drawing is used unless the char is a rotated wide char or rotated
                  // symbol, or the high nibble of bidiByte is 1.
                  if (!FontUtils.isUprightChar(ch) && bidiByte >> 4 != 1 && !FontUtils.isRotatedSymbol(ch)) {
                     painter.drawUprightChars(chars, index, 1, bit4 ? x + offsetY : x - romanAscent, bit4 ? drawY + heightB : drawY + romanAscent, x + offsetCjk, drawY, advance + leadWidth + ascentExtra - runWidth, leadWidth, (short)1, renderFlags, layoutFlags, scale);
                  } else {
                     painter.drawRotatedChars(chars, index, 1, x + offsetCjk, FontUtils.isRunShifted(ch) ? drawY - runWidth : drawY, advance + leadWidth + ascentExtra - glyphY, leadWidth, (short)1, renderFlags, layoutFlags, scale);
                  }

                  pos -= runWidth;
               } else if (bit4) {
                  painter.drawVerticalSpaceMark(x + offsetRoman, drawY, advance + leadWidth, false, false, layoutFlags, scale);
               } else {
                  painter.drawWideSpaceMark(x, drawY, 1, true, mode, advance + leadWidth, scale);
               }

               painter.setTextDirection((byte)0);
            } else if (ch == ' ') {
               float leadWidth = 0.0F;
               if (len3 != 0 || len4 != 0) {
                  leadWidth = glyphLayout.getCharWidth(base + index);
               }

               // spaceRun counts consecutive spaces and runStart keeps pos at the first of them,
               // so the whole run is drawn once with width runStart - pos.
               ++spaceRun;
               if (spaceRun == 1) {
                  runStart = pos;
               }

               char prev = index == 0 ? 0 : chars[index - 1];
               float nextX;
               // With neither flag bit set, a space that canJoin its neighbours takes the compact
               // width. With either bit set, the fallback font's space advance is used.
               if (!flagBit1 && !flagBit0) {
                  if (glyphLayout != null && glyphLayout.canJoin(prev, next, base + index, metrics.roman.family)) {
                     nextX = pos - spaceCache;
                  } else {
                     nextX = pos - spaceWidth;
                  }
               } else {
                  nextX = pos - metrics.fallback.getRawCharAdvance(' ', fill, rtl, renderFlags);
               }

               float drawY = nextX - leadWidth - ascentExtra / 2.0F;
               runWidth = glyphLayout != null ? glyphLayout.measureRun(null, base + index, 0.0F, null, null, null, null) : 0.0F;
               // Unlike other characters, a space adds the run width back onto pos.
               pos = drawY + runWidth;
               y = pos;
               // a run of spaces is drawn once, at its last space
               if (index != count - 1 && chars[index + 1] == ' ' && (!bit4 || !(pos < (float)clipTop))) {
                  continue;
               }

               if (bit4) {
                  painter.setTextDirection((byte)1);
                  painter.drawVerticalSpaces(chars, index, x + offsetRoman, y, runStart - pos, 0, spaceRun, false, renderFlags, layoutFlags, scale);
               } else {
                  painter.drawSpaces(x - romanAscent, y, spaceRun, true, mode, runStart - pos, 0, (short)1, scale);
               }

               spaceRun = 0;
            } else if (FontUtils.isSpecialSpace(ch)) {
               float leadWidth = 0.0F;
               if (len3 != 0 || len4 != 0) {
                  leadWidth = glyphLayout.getCharWidth(base + index);
               }

               ++spaceRun;
               if (spaceRun == 1) {
                  runStart = pos;
               }

               advance = FontUtils.specialSpaceWidth(metrics, ch);
               pos = pos - (advance + leadWidth) - ascentExtra / 2.0F;
               y = pos;
               // A special-space run continues only through further special spaces; a following
               // ordinary space starts a new run. The 1 passed below differs from the 0 passed for
               // ordinary spaces.
               if (index != count - 1 && FontUtils.isSpecialSpace(chars[index + 1])) {
                  continue;
               }

               if (bit4) {
                  painter.setTextDirection((byte)1);
                  painter.drawVerticalSpaces(chars, index, x + offsetRoman, y, runStart - pos, 1, spaceRun, false, renderFlags, layoutFlags, scale);
               } else {
                  painter.drawSpaces(x - romanAscent, y, spaceRun, true, mode, runStart - pos, 1, (short)1, scale);
               }

               spaceRun = 0;
            } else if (ch == '\t') {
               // leadWidth holds the tab's start position here. A tab always advances exactly one
               // space width.
               float leadWidth = pos;
               int tabIndex = 0;
               pos -= spaceWidth;
               painter.drawTab(leadWidth + extraOffset, y, leadWidth - pos, (short)3, tabIndex, scale);
               y = pos;
            } else if (ch == '\n' || ch == '\r') {
               painter.drawParagraphMark(bit4 ? x + offsetRoman : x - romanAscent + metrics.romanDescent(fill), pos, (short)3, true, scale);
               // Paragraph marks and line breaks (char 11) advance by a fixed amount. Chars 16 and
               // 65535 take no room and draw nothing.
               pos -= (float)GlyphSpacing.lineBreakAdvance;
               y = pos;
            } else if (ch == 11) {
               painter.drawLineBreak(x + offsetRoman, pos, (short)3, true, bit4, scale);
               pos -= (float)GlyphSpacing.lineBreakAdvance;
               y = pos;
            } else if (ch == 16) {
               y = pos;
            } else if (ch == '\f') {
               y = pos;
               if (glyphLayout != null) {
                  glyphLayout.drawGlyph(painter, x + offsetRoman, y, base + index, (byte)2, (short)3, bidiByte, scale, layoutFlags);
               }
            } else if (ch == 14) {
               y = pos;
               if (glyphLayout != null) {
                  glyphLayout.drawGlyph(painter, x + offsetRoman, y, base + index, (byte)1, (short)3, bidiByte, scale, layoutFlags);
               }
            } else if (ch == 15) {
               if (glyphLayout != null) {
                  glyphLayout.drawGlyph(painter, x + offsetRoman, y, base + index, (byte)0, (short)3, bidiByte, scale, layoutFlags);
                  // A break mark directly before a newline, carriage return or form feed takes
                  // extra room, but only when glyphLayout is non-null.
                  if (next == '\n' || next == '\r' || next == '\f') {
                     pos -= (float)GlyphSpacing.breakMarkAdvance;
                  }
               }

               y = pos;
            } else if (ch == 65535) {
               y = pos;
            } else if (FontUtils.isCombiningMark(ch)) {
               // Mark chars are drawn at pos without advancing it.
               painter.drawMarkChar(ch, x + offsetRoman, pos, false, true, scale);
               y = pos;
            } else {
               float leadWidth = 0.0F;
               painter.setTextDirection((byte)(bidiByte & 15));
               if (!FontUtils.isArabicChar(ch) && !flagBit0) {
                  if (flagBit1) {
                     if (len4 != 0) {
                        leadWidth = glyphLayout.getCharWidth(base + index);
                     }

                     if (glyphLayout != null && fill.linked) {
                        charMeasure = glyphLayout.measureChar(base + index, ch, next, fill, metrics.roman, isLast);
                     }

                     advance = metrics.fallback.charAdvance(ch, fill, rtl, renderFlags);
                     float nextX = pos - (advance + leadWidth + charMeasure) - ascentExtra / 2.0F;
                     // Both terms are truncated to whole units: y 10.7 and nextX 3.2 give 10 - 7 =
                     // 3, not 3.2.
                     float drawY = (float)((int)y - (int)(y - nextX));
                     if (isLast && glyphLayout != null) {
                        int glyphIndex = glyphLayout.getGlyphIndex(base + index);
                        if (glyphIndex != 0) {
                           drawY = measureAlignedOffset(drawY, advance, glyphIndex, 1, 3, metrics, fill, ch, rtl, renderFlags, false);
                        }
                     }

                     painter.drawFallbackChars(chars, index, 1, x + offsetFallback, drawY, advance + leadWidth + ascentExtra / 2.0F + charMeasure, (short)1, renderFlags, layoutFlags, scale);
                     pos = nextX - (glyphLayout != null ? glyphLayout.measureRun(null, base + index, 0.0F, null, null, null, null) : 0.0F);
                     y = pos;
                  } else {
                     if (len4 != 0) {
                        leadWidth = glyphLayout.getCharWidth(base + index);
                     }

                     if (glyphLayout != null && fill.linked) {
                        charMeasure = glyphLayout.measureChar(base + index, ch, next, fill, metrics.roman, isLast);
                     }

                     if ((renderFlags & 16) != 0) {
                        advance = metrics.extendedAdvance(ch, fill, rtl);
                     } else {
                        advance = metrics.glyphAdvance(ch, fill, rtl, renderFlags);
                     }

                     float nextX;
                     // A low nibble of 3 in bidiByte places the char ahead of pos instead of
                     // behind it.
                     if ((byte)(bidiByte & 15) == 3) {
                        nextX = pos + (advance + leadWidth + charMeasure) + ascentExtra / 2.0F;
                     } else {
                        nextX = pos - (advance + leadWidth + charMeasure) - ascentExtra / 2.0F;
                     }

                     float drawY = y - (y - nextX);
                     if (isLast && glyphLayout != null) {
                        int glyphIndex = glyphLayout.getGlyphIndex(base + index);
                        if (glyphIndex != 0) {
                           drawY = measureAlignedOffset(drawY, advance, glyphIndex, 1, 3, metrics, fill, ch, rtl, renderFlags, false);
                        }
                     }

                     painter.drawChars(chars, index, 1, x + offsetRoman, drawY, advance + leadWidth + ascentExtra / 2.0F + charMeasure, 0.0F, (short)1, renderFlags, layoutFlags, scale);
                     pos = nextX - (glyphLayout != null ? glyphLayout.measureRun(null, base + index, 0.0F, null, null, null, null) : 0.0F);
                     y = pos;
                  }
               } else {
                  int glyphInfo = glyphLayout != null ? glyphLayout.getCharGlyph(base + index) : 0;
                  if (glyphInfo != 0) {
                     // high byte: number of tatweels; next byte: 2 draws them before the char, 1 after it
                     int repeatCount = (glyphInfo & -16777216) >> 24;
                     int kindCode = (glyphInfo & 16711680) >> 16;
                     if (kindCode == 2) {
                        char[] tatweelRun = new char[]{'\u0640'};

                        for(int rep = 0; rep < repeatCount; ++rep) {
                           // Each tatweel moves pos back by its own advance, so a count of 3
                           // stretches the char by three tatweel widths.
                           float tatweelAdv = metrics.cjkAdvance(tatweelRun[0], fill, rtl, renderFlags);
                           pos -= tatweelAdv;
                           painter.drawFallbackChars(tatweelRun, 0, 1, x + offsetFallback, y - (y - pos), tatweelAdv, (short)1, renderFlags, layoutFlags, scale);
                           y = pos;
                        }
                     }

                     advance = metrics.fallback.getRawCharAdvance(ch, fill, rtl, renderFlags);
                     pos = pos - advance - ascentExtra / 2.0F;
                     painter.drawFallbackChars(chars, index, 1, x + offsetFallback, y - (y - pos), advance, (short)1, renderFlags, layoutFlags, scale);
                     y = pos;
                     if (kindCode == 1) {
                        for(int rep = 0; rep < repeatCount; ++rep) {
                           advance = metrics.cjkAdvance(tatweelChars[0], fill, rtl, renderFlags);
                           pos -= advance;
                           painter.drawFallbackChars(tatweelChars, 0, 1, x + offsetFallback, y - (y - pos), advance + ascentExtra / 2.0F, (short)1, renderFlags, layoutFlags, scale);
                           y = pos;
                        }
                     }
                  } else {
                     // Combining characters do not move pos, so they are drawn at the same
                     // position as the preceding glyph.
                     if (!FontUtils.isCombiningMark(ch)) {
                        advance = metrics.fallback.getRawCharAdvance(ch, fill, rtl, renderFlags);
                        pos = pos - advance - ascentExtra / 2.0F;
                     }

                     painter.drawFallbackChars(chars, index, 1, x + offsetFallback, y - (y - pos), advance + ascentExtra / 2.0F, (short)1, renderFlags, layoutFlags, scale);
                     y = pos;
                  }
               }

               // In the plain-width path this undoes the forward step. With pos 100, advance 8 and
               // no lead, measure, ascent or run width, the char is drawn at 108 and pos ends back
               // at 100.
               if ((byte)(bidiByte & 15) == 3) {
                  pos = pos - (advance + leadWidth + charMeasure) - ascentExtra / 2.0F;
               }

               painter.setTextDirection((byte)0);
            }
         }

         // A run is still pending only when the loop stopped at clipTop before its last space. It
         // is drawn here as ordinary spaces.
         if (spaceRun > 0) {
            painter.drawSpaces(x - romanAscent, y, spaceRun, true, mode, runStart - pos, 0, (short)1, scale);
         }

         return pos;
      } else {
         return layoutLineBackward(cell, chars, count, x, y, painter, metrics, glyphLayout, base, mode, bidiByte, rtl, renderFlags, layoutFlags, extraOffset, document, scale);
      }
   }

   // Draws the characters one by one along the pen direction and returns the final pen position;
   // style bits it does not handle are passed on to layoutLineForward.
   private static final float layoutLine2(RenderCell cell, char[] chars, int count, float originX, float segStart, FontConfig painter, CompositeFontMetrics metrics, GlyphLayout glyphs, int glyphBase, int lineMode, byte packedLevels, boolean rtl, int numberMode, int layoutFlags, int styleBits, float baseOffset, DocumentModel doc, float scale) {
      if (!FontLayoutUtil.isBit4Set(styleBits) && !FontLayoutUtil.isBit18Set(styleBits)) {
         FillStyle fillStyle = painter.getFillStyle();
         float spaceWidth = metrics.glyphAdvance(' ', fillStyle, rtl, layoutFlags);
         float spaceAdvance = metrics.cjk.getEmWidth(fillStyle);
         float pen = segStart;
         float ascentOffset = metrics.romanAscent(fillStyle);
         Rectangle clipBounds = painter.getClipBounds();
         // The clip bottom is converted from device units to layout units and truncated to an int.
         // For example, clip y 100, height 500 and scale 2 give 300.
         int clipLimit = (int)((clipBounds.y + clipBounds.height) / scale);
         int spaceRunLength = 0;
         float spaceRunStart = 0.0F;
         byte hasLength3 = 0;
         byte hasLength4 = 0;
         float extraSpacing = 0.0F;
         // With no glyph layout, every glyph width, per-char adjustment and run measure below
         // counts as zero.
         if (glyphs != null) {
            hasLength3 = (byte)(glyphs.getLength() == 3 ? 1 : 0);
            hasLength4 = (byte)(glyphs.getLength() == 4 ? 1 : 0);
            if (glyphs.getBreakType() == 2 && fillStyle.visible) {
               // Reaching here requires glyphs to be a LayoutNode whenever its break type is 2 and
               // the fill is visible; any other type fails the cast with ClassCastException.
               long flagBits = TextEditUtil.getLayoutFlags(((LayoutNode)glyphs).getStartX(((LayoutNode)glyphs).getStart()));
               if (flagBits != 1152921504606846976L && flagBits != 2305843009213693952L) {
                  extraSpacing = glyphs.getAscent();
               }
            }
         }

         // These are declared outside the loop, so they keep their last value into later
         // characters unless a branch recomputes them.
         float charAdjust = 0.0F;
         float charAdvance = 0.0F;
         boolean widthBit1 = FontLayoutUtil.testBit(styleBits, (byte)1);
         boolean widthBit0 = FontLayoutUtil.testBit(styleBits, (byte)0);
         float cjkShift = 0.0F;
         float romanShift = 0.0F;
         float fallbackShift = 0.0F;
         boolean hasBit4 = FontLayoutUtil.isBit4Set(styleBits);
         if (hasBit4) {
            byte level = FontLayoutUtil.unpackLevel(styleBits);
            boolean bit5 = FontLayoutUtil.testBit(styleBits, (byte)5);
            boolean flag29 = FontUtils.hasFlag(layoutFlags, 29);
            cjkShift = FontUtils.baselineOffset(metrics.cjk, (byte)2, true, bit5, flag29, false) + baseOffset - FontUtils.baselineOffset(metrics.cjk, level, true, bit5, flag29, false);
            romanShift = FontUtils.baselineOffset(metrics.roman, (byte)2, true, bit5, flag29, false) + baseOffset - FontUtils.baselineOffset(metrics.roman, level, true, bit5, flag29, false);
            fallbackShift = FontUtils.baselineOffset(metrics.fallback, (byte)2, true, bit5, flag29, false) + baseOffset - FontUtils.baselineOffset(metrics.fallback, level, true, bit5, flag29, false);
         }

         // Layout stops as soon as the pen passes the clip limit, so characters beyond it are
         // neither drawn nor measured, and the returned pen is where drawing stopped.
         for(int i = 0; i < count && !(pen > (float)clipLimit); ++i) {
            char ch = chars[i];
            boolean isLast = i == count - 1;
            // On the last character nextCh is 0, so lookahead never reads past count.
            char nextCh = isLast ? 0 : chars[i + 1];
            if (numberMode == 2 && Character.isDigit(ch)) {
               // packedLevels holds two levels: the low 4 bits are used for digits, upright CJK
               // and ordinary characters, and the upper bits for non-upright CJK. For example,
               // 0x32 gives 2 and 3. The byte shift sign-extends, so a negative packedLevels gives
               // a negative upper level.
               painter.setLevel((byte)(packedLevels & 15));
               float glyphWidth = 0.0F;
               if (hasLength4 != 0) {
                  glyphWidth = glyphs.getCharWidth(glyphBase + i);
               }

               if (glyphs != null && fillStyle.linked) {
                  charAdjust = glyphs.measureChar(glyphBase + i, ch, nextCh, fillStyle, metrics.roman, isLast);
               }

               if (layoutFlags != 512) {
                  // This rewrites the caller's chars array in place, so the converted digit is
                  // what later code and the caller see. When layoutFlags is exactly 512 the digit
                  // is left unchanged.
                  FontUtils.convertDigits(chars, i, 1, numberMode);
                  ch = chars[i];
               }

               if (FontUtils.isLatinChar(ch)) {
                  charAdvance = metrics.roman.charAdvance(ch, fillStyle, rtl, layoutFlags);
               } else {
                  charAdvance = metrics.glyphWidth(ch, fillStyle, rtl, layoutFlags);
               }

               // Worked example: advance 10, glyphWidth 2, charAdjust 1 and extraSpacing 4 move
               // the pen from p to p + 15.
               float nextPen = pen + (charAdvance + glyphWidth + charAdjust) + extraSpacing / 2.0F;
               float runMeasure = glyphs != null ? glyphs.measureRun(null, glyphBase + i, 0.0F, null, null, null, null) : 0.0F;
               if (FontUtils.isRotatedChar(ch)) {
                  painter.drawRotatedChars(chars, i, 1, originX + fallbackShift, nextPen, charAdvance + glyphWidth + extraSpacing / 2.0F + charAdjust - runMeasure, glyphWidth, (short)1, layoutFlags, styleBits, scale);
               } else if (FontUtils.isLatinChar(ch)) {
                  painter.drawChars(chars, i, 1, originX + fallbackShift, nextPen, charAdvance + glyphWidth + extraSpacing / 2.0F + charAdjust - runMeasure, glyphWidth, (short)1, layoutFlags, styleBits, scale);
               } else {
                  painter.drawChars(chars, i, 1, originX + fallbackShift, nextPen, charAdvance + glyphWidth + extraSpacing / 2.0F + charAdjust - runMeasure, glyphWidth, (short)1, layoutFlags, styleBits, scale);
               }

               // After drawing, the pen is pulled back by the run measure, so the net advance is
               // the drawn width minus that measure.
               pen = nextPen - runMeasure;
               segStart = pen;
               painter.setLevel((byte)0);
            } else if (FontUtils.isCjkChar(ch, rtl, layoutFlags)) {
               if (FontUtils.isUprightChar(ch)) {
                  painter.setLevel((byte)(packedLevels & 15));
               } else {
                  painter.setLevel((byte)(packedLevels >> 4));
               }

               float glyphWidth = 0.0F;
               if (hasLength3 != 0 || hasLength4 != 0) {
                  glyphWidth = glyphs.getCharWidth(glyphBase + i);
               }

               charAdvance = metrics.fallbackAdvance(ch, fillStyle, rtl, layoutFlags);
               // CJK characters take the full extraSpacing, while the other character branches
               // take only half of it.
               pen = pen + (charAdvance + glyphWidth) + extraSpacing;
               float nextPen = 0.0F;
               nextPen = glyphs != null ? glyphs.measureRun(null, glyphBase + i, 0.0F, null, null, null, null) : 0.0F;
               // The ideographic space (U+3000) and the em space (U+2003) get a wide-space mark
               // instead of a glyph.
               if (ch != 12288 && ch != 8195) {
                  float runMeasure = 0.0F;
                  // For OFD output, the drawn width keeps the run measure, but the pen is still
                  // pulled back by it further down.
                  if (!OfdExporter.isOfdGraphics(painter)) {
                     runMeasure = nextPen;
                  }

                  // A CJK character is drawn rotated only when it is not upright, its upper level
                  // is not 3 and it is not an upright symbol.
                  if (!FontUtils.isUprightChar(ch) && packedLevels >> 4 != 3 && !FontUtils.isUprightSymbol(ch)) {
                     painter.drawRotatedChars(chars, i, 1, originX - ascentOffset, pen + ascentOffset, charAdvance + glyphWidth + extraSpacing - nextPen, glyphWidth, (short)1, layoutFlags, styleBits, scale);
                  } else {
                     painter.drawUprightChars(chars, i, 1, originX + cjkShift, FontUtils.isShiftedChar(ch) ? pen - nextPen : pen, Float.MIN_VALUE, pen, charAdvance + glyphWidth + extraSpacing - runMeasure, glyphWidth, (short)1, layoutFlags, styleBits, scale);
                  }

                  pen -= nextPen;
               } else if (hasBit4) {
                  painter.drawWideSpaceRun(originX + cjkShift, segStart, pen - segStart, false, true, styleBits, scale);
               } else {
                  painter.drawWideSpaceMark(originX, pen, 1, true, lineMode, pen - segStart, scale);
               }

               segStart = pen;
               painter.setLevel((byte)0);
            } else if (ch == ' ') {
               float glyphWidth = 0.0F;
               if (hasLength3 != 0 || hasLength4 != 0) {
                  glyphWidth = glyphs.getCharWidth(glyphBase + i);
               }

               // Consecutive spaces form one run that is drawn once, when the run ends;
               // spaceRunStart marks the pen at its first space.
               ++spaceRunLength;
               if (spaceRunLength == 1) {
                  spaceRunStart = pen;
               }

               char prevCh = i == 0 ? 0 : chars[i - 1];
               // With both width bits clear, a space the glyph layout can join takes the CJK space
               // advance and any other space takes the roman space width. With either bit set, the
               // fallback font's advance is used.
               if (!widthBit1 && !widthBit0) {
                  if (glyphs != null && glyphs.canJoin(prevCh, nextCh, glyphBase + i, metrics.roman.family)) {
                     pen += spaceAdvance;
                  } else {
                     pen += spaceWidth;
                  }
               } else {
                  pen += metrics.fallback.getRawCharAdvance(' ', fillStyle, rtl, layoutFlags);
               }

               pen = pen + glyphWidth + extraSpacing / 2.0F - (glyphs != null ? glyphs.measureRun(null, glyphBase + i, 0.0F, null, null, null, null) : 0.0F);
               // The run closes on the last character or when the next character is not a plain
               // space.
               if (isLast || chars[i + 1] != ' ' || hasBit4 && pen > (float)clipLimit) {
                  if (hasBit4) {
                     painter.setLevel((byte)3);
                     painter.drawSpaceRun(chars, i, originX + romanShift, spaceRunStart, pen - spaceRunStart, 0, spaceRunLength, false, layoutFlags, styleBits, scale);
                  } else {
                     // The width passed here is negative, because the marks are laid from the
                     // current pen back to the run start.
                     painter.drawSpaceMarks(originX - ascentOffset, pen, spaceRunLength, true, lineMode, spaceRunStart - pen, 0, (short)1, scale);
                  }

                  // Resetting the count makes the next space start a fresh run.
                  spaceRunLength = 0;
               }

               segStart = pen;
            } else if (FontUtils.isSpaceChar(ch)) {
               float glyphWidth = 0.0F;
               if (hasLength3 != 0 || hasLength4 != 0) {
                  glyphWidth = glyphs.getCharWidth(glyphBase + i);
               }

               ++spaceRunLength;
               if (spaceRunLength == 1) {
                  spaceRunStart = pen;
               }

               charAdvance = FontUtils.spaceLikeAdvance(metrics, ch);
               pen = pen + (charAdvance + glyphWidth) + extraSpacing / 2.0F;
               if (isLast || !FontUtils.isSpaceChar(chars[i + 1])) {
                  if (hasBit4) {
                     painter.setLevel((byte)3);
                     painter.drawSpaceRun(chars, i, originX + romanShift, spaceRunStart, pen - spaceRunStart, 1, spaceRunLength, false, layoutFlags, styleBits, scale);
                  } else {
                     painter.drawSpaceMarks(originX - ascentOffset, pen, spaceRunLength, true, lineMode, spaceRunStart - pen, 1, (short)1, scale);
                  }

                  spaceRunLength = 0;
               }

               segStart = pen;
            } else if (ch == '\t') {
               float tabStart = pen;
               int tabIndex = 0;
               // A tab advances the pen by exactly one space width here, whatever tab stops exist.
               pen += spaceWidth;
               painter.drawTabMark(tabStart + baseOffset, segStart, tabStart - pen, (short)2, tabIndex, scale);
               segStart = pen;
            } else if (ch != '\n' && ch != '\r') {
               // After control code 11 the pen moves back by breakMarkWidth instead of forward,
               // and the paragraph mark at the end of this branch does the same.
               if (ch == 11) {
                  painter.drawLineBreakMark(originX + romanShift, pen, (short)2, scale);
                  pen -= (float)GlyphSpacing.breakMarkWidth;
                  segStart = pen;
               } else if (ch == 16) {
                  segStart = pen;
               } else if (ch == 12) {
                  segStart = pen;
                  if (glyphs != null) {
                     glyphs.drawGlyph(painter, originX + romanShift, segStart, glyphBase + i, (byte)2, (short)2, packedLevels, scale, styleBits);
                  }
               } else if (ch == 14) {
                  segStart = pen;
                  if (glyphs != null) {
                     glyphs.drawGlyph(painter, originX + romanShift, segStart, glyphBase + i, (byte)1, (short)2, packedLevels, scale, styleBits);
                  }
               } else if (ch == 15) {
                  if (glyphs != null) {
                     glyphs.drawGlyph(painter, originX + romanShift, segStart, glyphBase + i, (byte)0, (short)2, packedLevels, scale, styleBits);
                     // The trailing gap is added only when the next character is a line feed,
                     // carriage return or form feed.
                     if (nextCh == '\n' || nextCh == '\r' || nextCh == '\f') {
                        pen += (float)GlyphSpacing.trailingGap;
                     }
                  }

                  segStart = pen;
               } else if (ch == '\uffff') {
                  segStart = pen;
               } else if (FontUtils.isControlChar(ch)) {
                  painter.drawSpecialChar(ch, originX + romanShift, pen, false, true, scale);
                  segStart = pen;
               } else {
                  float glyphWidth = 0.0F;
                  painter.setLevel((byte)(packedLevels & 15));
                  // Joining characters, and any character when width bit 0 is set, go through the
                  // glyph-code path below so that tatweels can be inserted.
                  if (!FontUtils.isArabicChar(ch) && !widthBit0) {
                     if (widthBit1) {
                        if (hasLength4 != 0) {
                           glyphWidth = glyphs.getCharWidth(glyphBase + i);
                        }

                        if (glyphs != null && fillStyle.linked) {
                           charAdjust = glyphs.measureChar(glyphBase + i, ch, nextCh, fillStyle, metrics.roman, isLast);
                        }

                        charAdvance = metrics.cjkAdvance(ch, fillStyle, rtl, layoutFlags);
                        float nextPen = pen + (charAdvance + glyphWidth + charAdjust) + extraSpacing / 2.0F;
                        float runMeasure = 0.0F;
                        runMeasure = glyphs != null ? glyphs.measureRun(null, glyphBase + i, 0.0F, null, null, null, null) : 0.0F;
                        // This position works out to nextPen.
                        painter.drawComplexChars(chars, i, 1, originX + fallbackShift, segStart - (segStart - nextPen), charAdvance + glyphWidth + extraSpacing / 2.0F + charAdjust - runMeasure, (short)1, layoutFlags, styleBits, scale);
                        pen = nextPen - runMeasure;
                        segStart = pen;
                     } else {
                        if (hasLength4 != 0) {
                           glyphWidth = glyphs.getCharWidth(glyphBase + i);
                        }

                        if (glyphs != null && fillStyle.linked) {
                           charAdjust = glyphs.measureChar(glyphBase + i, ch, nextCh, fillStyle, metrics.roman, isLast);
                        }

                        if ((layoutFlags & 16) != 0) {
                           charAdvance = metrics.extendedAdvance(ch, fillStyle, rtl);
                        } else {
                           charAdvance = metrics.glyphAdvance(ch, fillStyle, rtl, layoutFlags);
                        }

                        float nextPen = pen + (charAdvance + glyphWidth + charAdjust) + extraSpacing / 2.0F;
                        float runMeasure = 0.0F;
                        runMeasure = glyphs != null ? glyphs.measureRun(null, glyphBase + i, 0.0F, null, null, null, null) : 0.0F;
                        painter.drawChars(chars, i, 1, originX + romanShift, segStart - (segStart - nextPen), charAdvance + glyphWidth + extraSpacing / 2.0F + charAdjust - runMeasure, glyphWidth, (short)1, layoutFlags, styleBits, scale);
                        pen = nextPen - runMeasure;
                        segStart = pen;
                     }
                  } else {
                     int glyphCode = 0;
                     if (glyphs != null) {
                        glyphCode = glyphs.getCharGlyph(glyphBase + i);
                     }

                     if (glyphCode != 0) {
                        // top byte: number of tatweels, next byte: 2 = before the char, 1 = after it
                        int repeatCount = (glyphCode & -16777216) >> 24;
                        // Worked example: a code of 0x03020000 gives repeatCount 3 and repeatMode
                        // 2, so three tatweels are drawn before the character. The shift is
                        // arithmetic, so a top byte of 0x80 or more yields a negative count and no
                        // tatweels are drawn.
                        int repeatMode = (glyphCode & 16711680) >> 16;
                        if (repeatMode == 2) {
                           for(int r = 0; r < repeatCount; ++r) {
                              float tatweelWidth = 0.0F;
                              tatweelWidth = metrics.cjkAdvance(tatweelChars[0], fillStyle, rtl, layoutFlags);
                              pen += tatweelWidth;
                              painter.drawComplexChars(tatweelChars, 0, 1, originX + fallbackShift, segStart - (segStart - pen), tatweelWidth, (short)1, layoutFlags, styleBits, scale);
                              segStart = pen;
                           }
                        }

                        charAdvance = metrics.fallback.getRawCharAdvance(ch, fillStyle, rtl, layoutFlags);
                        pen = pen + charAdvance + extraSpacing / 2.0F;
                        painter.drawComplexChars(chars, i, 1, originX + fallbackShift, segStart - (segStart - pen), charAdvance + extraSpacing / 2.0F, (short)1, layoutFlags, styleBits, scale);
                        segStart = pen;
                        // Repeat mode 1 places the tatweels after the character.
                        if (repeatMode == 1) {
                           for(int r = 0; r < repeatCount; ++r) {
                              charAdvance = metrics.cjkAdvance(tatweelChars[0], fillStyle, rtl, layoutFlags);
                              pen += charAdvance;
                              painter.drawComplexChars(tatweelChars, 0, 1, originX + fallbackShift, segStart - (segStart - pen), charAdvance + extraSpacing / 2.0F, (short)1, layoutFlags, styleBits, scale);
                              segStart = pen;
                           }
                        }
                     } else {
                        // Zero-width characters are still drawn but leave the pen where it is.
                        if (!FontUtils.isZeroWidth(ch)) {
                           charAdvance = metrics.fallback.getRawCharAdvance(ch, fillStyle, rtl, layoutFlags);
                           pen = pen + charAdvance + extraSpacing / 2.0F;
                        }

                        painter.drawComplexChars(chars, i, 1, originX + fallbackShift, segStart - (segStart - pen), charAdvance + extraSpacing / 2.0F, (short)1, layoutFlags, styleBits, scale);
                        segStart = pen;
                     }
                  }

                  painter.setLevel((byte)0);
               }
            } else {
               painter.drawParagraphMark(originX + romanShift, pen, (short)2, scale);
               pen -= (float)GlyphSpacing.breakMarkWidth;
               segStart = pen;
            }
         }

         // A space run still open when the loop ends, including one cut short by the clip limit,
         // is flushed here with kind 0.
         if (spaceRunLength > 0) {
            painter.drawSpaceMarks(originX - ascentOffset, pen, spaceRunLength, true, lineMode, spaceRunStart - pen, 0, (short)1, scale);
         }

         return pen;
      } else {
         // numberMode is not passed on, so digit conversion never happens on this path.
         return layoutLineForward(cell, chars, count, originX, segStart, painter, metrics, glyphs, glyphBase, lineMode, packedLevels, rtl, layoutFlags, styleBits, baseOffset, doc, scale);
      }
   }

    private static float baseGap = UIConstants.DPIAdjust(4.0068607F);

    /** The Arabic tatweel (kashida) character. */
    public static final char[] TATWEEL = {'\u0640'};

    private static CellRef[] cellRefs = new CellRef[2];

    // Lays out and draws a run of characters from top to bottom; returns the position after the last one.
    private static final float layoutVerticalRun(LineLayout lineLayout, char[] chars, int count, float x, float y,
            FontConfig graphics, CompositeFontMetrics metrics, RunLayout run, int start, int markStyle,
            byte fillIndices, boolean altMetrics, int digitMode, int charFlags, int layoutFlags, float baselineOffset,
            TextContext context, float scale) {
        if (!FontLayoutUtil.isBit4Set(layoutFlags) && !FontLayoutUtil.isBit18Set(layoutFlags)) {
            FillStyle style = graphics.getFillStyle();
            float spaceAdvance = metrics.glyphAdvance(' ', style, altMetrics, charFlags);
            float cjkSpace = metrics.cjk.getEmWidth(style);
            float pos = y;
            float ascent = metrics.romanAscent(style);
            int clipTop = (int) (graphics.getClipBounds().y / scale);
            int spaceCount = 0;
            float spaceStart = 0.0F;
            int justify = 0;
            int distribute = 0;
            byte gridType = 0;
            float gridExtra = 0.0F;
            int halve = 1;
            if (run != null) {
                justify = run.getAlignment() == 3 ? 1 : 0;
                distribute = run.getAlignment() == 4 ? 1 : 0;
                gridType = run.getBreakType();
                if (gridType == 2 && style.visible) {
                    long positionFlags = TextEditUtil.getPositionFlags(((LayoutNode) run).getElement(((LayoutNode) run).getStartIndex()));
                    if (positionFlags != 1152921504606846976L && positionFlags != 2305843009213693952L) {
                        gridExtra = run.getAscent();
                    }
                }
                if (run instanceof LayoutNode) {
                    halve = ((LayoutNode) run).dirty && style.linked ? 1 : 0;
                }
            }
            float extra = 0.0F;
            float kerning = 0.0F;
            float runAdjust = 0.0F;
            float advance = 0.0F;
            float cjkShift = 0.0F;
            float romanShift = 0.0F;
            float fallbackShift = 0.0F;
            boolean rotated = FontLayoutUtil.isBit4Set(layoutFlags);
            if (rotated) {
                byte level = FontLayoutUtil.unpackLevel(layoutFlags);
                boolean bit5 = FontLayoutUtil.testBit(layoutFlags, (byte) 5);
                boolean flag29 = FontUtils.hasFlag(charFlags, 29);
                cjkShift = FontUtils.levelOffset(metrics.cjk, (byte) 2, true, bit5, flag29, false) + baselineOffset - FontUtils.levelOffset(metrics.cjk, level, true, bit5, flag29, false);
                romanShift = FontUtils.levelOffset(metrics.roman, (byte) 2, true, bit5, flag29, false) + baselineOffset - FontUtils.levelOffset(metrics.roman, level, true, bit5, flag29, false);
                fallbackShift = FontUtils.levelOffset(metrics.fallback, (byte) 2, true, bit5, flag29, false) + baselineOffset - FontUtils.levelOffset(metrics.fallback, level, true, bit5, flag29, false);
            }
            if (gridType == 3 && style.visible) {
                advance = 0.0F;
                char ch = chars[0];
                if (FontUtils.isComplexChar(ch, altMetrics, charFlags)) {
                    byte joinKind = FontUtils.getJoinKind(ch);
                    if (joinKind != 0) {
                        for (int index = 0; index < count && !(pos < clipTop); index++) {
                            if (index == 0) {
                                advance = metrics.glyphAdvance(ch, style, altMetrics, charFlags);
                                if (halve != 0) {
                                    advance /= 2.0F;
                                }
                            }
                            ch = chars[index];
                            pos -= advance;
                            if (FontUtils.isUprightChar(ch)) {
                                graphics.setFillIndex((byte) (fillIndices & 0xf));
                            } else {
                                graphics.setFillIndex((byte) (fillIndices >> 4));
                            }
                            graphics.drawTextRun(chars, index, 1, x + cjkShift, y + (joinKind == 5 && halve != 0 ? advance : 0.0F), Float.MIN_VALUE, y,
                                    advance + extra, extra, (short) 1, charFlags, layoutFlags, scale);
                            y = pos;
                            graphics.setFillIndex((byte) 0);
                        }
                        return pos;
                    }
                    // Grid pitch; after the first character it holds the offset that centres a glyph in its cell.
                    float pitch = run.getAscent();
                    int codePoint = 0;
                    char[] pair = null;
                    int pairFlag;
                    for (int index = 0; index < count; index = pairFlag != 0 ? index + 1 : index, index++) {
                        pairFlag = 0;
                        if (pos < clipTop) {
                            break;
                        }
                        char current = chars[index];
                        charFlags &= ~0x400;
                        if (Character.isHighSurrogate(current) && index + 1 < count) {
                            char low = chars[index + 1];
                            if (Character.isLowSurrogate(low)) {
                                pairFlag = 1;
                                codePoint = Character.toCodePoint(current, low);
                                pair = Character.toChars(codePoint);
                                charFlags |= 0x400;
                            }
                        }
                        if (index == 0) {
                            float width;
                            if (pairFlag != 0) {
                                width = FontUtils.measureCodePoint(metrics, codePoint, style, charFlags);
                            } else {
                                width = metrics.glyphAdvance(current, style, altMetrics, charFlags);
                            }
                            float cellSize = 0.0F;
                            float remaining = width;
                            while (remaining > 0.0F) {
                                remaining -= pitch;
                                cellSize += pitch;
                            }
                            pitch = (cellSize - width) / 2.0F;
                            advance = cellSize;
                        }
                        pos -= advance;
                        float top = y - pitch;
                        if (FontUtils.isUprightChar(current)) {
                            graphics.setFillIndex((byte) (fillIndices & 0xf));
                        } else {
                            graphics.setFillIndex((byte) (fillIndices >> 4));
                        }
                        if (current == '\u3000' || current == '\u2003') {
                            if (rotated) {
                                graphics.drawUnderline(x + romanShift, pos, top - pos + pitch, false, true, layoutFlags, scale);
                            } else {
                                graphics.drawStrike(x, top + pitch, 1, true, markStyle, top - pos + pitch, scale);
                            }
                        }
                        if (current == '\u000b') {
                            graphics.drawBreak(x + romanShift, top, (short) 2, scale);
                        } else if (current == '\u000e') {
                            if (run != null) {
                                run.drawGlyph(graphics, x + romanShift, top, start + index, (byte) 1, (short) 3, fillIndices, scale, layoutFlags);
                            }
                        } else if (current == '\u000f') {
                            if (run != null) {
                                run.drawGlyph(graphics, x + romanShift, top, start + index, (byte) 0, (short) 3, fillIndices, scale, layoutFlags);
                            }
                        } else if (current != '\n' && current != '\r') {
                            if (pairFlag != 0 && pair.length >= 2) {
                                graphics.drawTextRun(pair, 0, 2, x + cjkShift, top, Float.MIN_VALUE, top + pitch, advance + extra, extra, (short) 1, charFlags,
                                        layoutFlags, scale);
                            } else {
                                graphics.drawTextRun(chars, index, 1, x + cjkShift, top, Float.MIN_VALUE, top + pitch, advance + extra, extra, (short) 1, charFlags,
                                        layoutFlags, scale);
                            }
                        } else {
                            graphics.drawParagraphMark(x + romanShift, top, (short) 3, scale);
                        }
                        y = pos;
                        graphics.setFillIndex((byte) 0);
                    }
                    return pos;
                }
            }
            int codePoint = 0;
            char[] pair = null;
            boolean bit1 = FontLayoutUtil.testBit(layoutFlags, (byte) 1);
            boolean bit0 = FontLayoutUtil.testBit(layoutFlags, (byte) 0);
            for (int index = 0; index < count; index++) {
                int single = 1;
                int pairFlag = 0;
                if (pos < clipTop) {
                    break;
                }
                char ch = chars[index];
                boolean last = index == count - 1;
                if (Character.isHighSurrogate(ch) && index + 1 < count && Character.isLowSurrogate(chars[index + 1])) {
                    last = index == count - 2;
                    single = 0;
                    pairFlag = 1;
                }
                char next;
                if (last && single != 0) {
                    next = '\0';
                } else {
                    next = chars[index + 1];
                }
                if (pairFlag != 0) {
                    codePoint = Character.toCodePoint(ch, next);
                    pair = Character.toChars(codePoint);
                    charFlags |= 0x400;
                } else {
                    charFlags &= ~0x400;
                }
                if (digitMode == 2 && Character.isDigit(ch)) {
                    graphics.setFillIndex((byte) (fillIndices & 0xf));
                    float spacing = 0.0F;
                    if (distribute != 0) {
                        spacing = run.getCharWidth(start + index);
                    }
                    if (run != null && style.linked) {
                        kerning = run.measureChar(start + index, ch, next, style, metrics.roman, last);
                    }
                    if (charFlags != 512) {
                        FontUtils.convertDigits(chars, index, 1, digitMode);
                        ch = chars[index];
                    }
                    if (FontUtils.isLatinDigit(ch)) {
                        advance = metrics.roman.charAdvance(ch, style, altMetrics, charFlags);
                    } else {
                        advance = metrics.glyphWidth(ch, style, altMetrics, charFlags);
                    }
                    float nextPos = pos - (advance + spacing + kerning) - gridExtra / 2.0F;
                    float drawY = y;
                    if (last && run != null) {
                        int alignMode = run.getGlyphIndex(start + index);
                        if (alignMode != 0) {
                            drawY = measureAlignedOffset(drawY, advance, alignMode, 1, 3, metrics, style, ch, altMetrics, charFlags, false);
                        }
                    }
                    runAdjust = run != null ? run.measureRun(null, start + index, 0.0F, null, null, null, null) : 0.0F;
                    if (FontUtils.isNarrowChar(ch)) {
                        graphics.drawTextRunAlt(chars, index, 1, x + cjkShift, drawY, advance + spacing + gridExtra / 2.0F + kerning - runAdjust, spacing, (short) 1, charFlags, layoutFlags, scale);
                    } else if (FontUtils.isLatinDigit(ch)) {
                        graphics.drawTextRunPlain(chars, index, 1, x + romanShift, drawY, advance + spacing + gridExtra / 2.0F + kerning - runAdjust, spacing, (short) 1, charFlags, layoutFlags, scale);
                    } else {
                        graphics.drawTextRunPlain(chars, index, 1, x + romanShift, drawY, advance + spacing + gridExtra / 2.0F + kerning - runAdjust, spacing, (short) 1, charFlags, layoutFlags, scale);
                    }
                    pos = nextPos + runAdjust;
                    y = pos;
                    graphics.setFillIndex((byte) 0);
                } else if (FontUtils.isComplexChar(ch, altMetrics, charFlags)) {
                    if (FontUtils.isUprightChar(ch)) {
                        graphics.setFillIndex((byte) (fillIndices & 0xf));
                    } else {
                        graphics.setFillIndex((byte) (fillIndices >> 4));
                    }
                    float spacing = 0.0F;
                    if (justify != 0 || distribute != 0) {
                        spacing = run.getCharWidth(start + index);
                    }
                    if (pairFlag != 0) {
                        advance = FontUtils.measureCodePoint(metrics, codePoint, style, charFlags);
                    } else if (FontUtils.isDisplayed(ch, fillIndices, (short) 3)) {
                        advance = metrics.cjk.getFullWidthAdvance(style);
                    } else {
                        advance = metrics.glyphAdvance(ch, style, altMetrics, charFlags);
                    }
                    pos = pos - (advance + spacing) - gridExtra;
                    if (ch != '\u3000' && pairFlag == 0) {
                        runAdjust = run != null ? run.measureRun(null, start + index, 0.0F, null, null, null, null) : 0.0F;
                    }
                    float drawY = y;
                    if (last && run != null) {
                        int alignMode = run.getGlyphIndex(start + index);
                        if (alignMode != 0) {
                            drawY = measureAlignedOffset(drawY, advance, alignMode, 0, 3, metrics, style, ch, altMetrics, charFlags, false);
                        }
                    }
                    if (ch != '\u3000' && ch != '\u2003' && ch != '\u2002') {
                        float shift = FontUtils.isPunctuation(ch) ? 0.0F : style.shift < 0.0F ? -style.shift : 0.0F;
                        if (!FontUtils.isUprightChar(ch) && fillIndices >> 4 != 3 && !FontUtils.isExcluded(ch)) {
                            if (pairFlag != 0 && pair.length >= 2) {
                                graphics.drawTextRunAlt(pair, 0, 2, x - ascent, drawY + ascent, advance + spacing - runAdjust, spacing, (short) 1, charFlags, layoutFlags, scale);
                            } else {
                                graphics.drawTextRunAlt(chars, index, 1, x - ascent, drawY + ascent, advance + spacing - runAdjust, spacing, (short) 1, charFlags, layoutFlags, scale);
                            }
                        } else if (pairFlag != 0 && pair.length >= 2) {
                            graphics.drawTextRunAlt(pair, 0, 2, x + cjkShift, drawY, advance + spacing + gridExtra - shift, spacing, (short) 1, charFlags, layoutFlags, scale);
                        } else {
                            graphics.drawTextRun(chars, index, 1, x + cjkShift, FontUtils.isPunctuation(ch) ? drawY + runAdjust : drawY, Float.MIN_VALUE, drawY,
                                    advance + spacing + gridExtra - runAdjust - shift, spacing, (short) 1, charFlags, layoutFlags, scale);
                        }
                        pos += runAdjust;
                    } else if (rotated) {
                        graphics.drawUnderline(x + cjkShift, pos, y - pos, false, true, layoutFlags, scale);
                    } else {
                        graphics.drawStrike(x, drawY, 1, true, markStyle, y - pos, scale);
                    }
                    y = pos;
                    graphics.setFillIndex((byte) 0);
                    index = pairFlag != 0 ? index + 1 : index;
                } else if (ch == ' ') {
                    float spacing = 0.0F;
                    if (justify != 0 || distribute != 0) {
                        spacing = run.getCharWidth(start + index);
                    }
                    if (++spaceCount == 1) {
                        spaceStart = pos;
                    }
                    char prev = index == 0 ? '\0' : chars[index - 1];
                    float afterSpace;
                    if (!bit1 && !bit0) {
                        if (run != null && run.canJoin(prev, next, start + index, metrics.roman.family)) {
                            afterSpace = pos - cjkSpace;
                        } else {
                            afterSpace = pos - spaceAdvance;
                        }
                    } else {
                        afterSpace = pos - metrics.fallback.getCharAdvance(' ', style, altMetrics, charFlags);
                    }
                    float afterSpacing = afterSpace - spacing - gridExtra / 2.0F;
                    runAdjust = run != null ? run.measureRun(null, start + index, 0.0F, null, null, null, null) : 0.0F;
                    pos = afterSpacing + runAdjust;
                    if (rotated) {
                        if (index == count - 1 || chars[index + 1] != ' ' || pos < clipTop) {
                            graphics.setFillIndex((byte) 3);
                            graphics.drawSpaceSeq(chars, index, x + romanShift, pos, spaceStart - pos, 0, spaceCount, false, charFlags, layoutFlags, scale);
                            spaceCount = 0;
                        }
                    } else if (index == count - 1 || chars[index + 1] != ' ') {
                        graphics.drawSpaceRun(x - ascent, pos, spaceCount, true, markStyle, spaceStart - pos, 0, (short) 1, scale);
                        spaceCount = 0;
                    }
                    y = pos;
                } else if (FontUtils.isSpaceChar(ch)) {
                    float spacing = 0.0F;
                    if (justify != 0 || distribute != 0) {
                        spacing = run.getCharWidth(start + index);
                    }
                    if (++spaceCount == 1) {
                        spaceStart = pos;
                    }
                    if (!rotated && (index == count - 1 || !FontUtils.isSpaceChar(chars[index + 1]))) {
                        graphics.drawSpaceRun(x - ascent, pos, spaceCount, true, markStyle, spaceStart - pos, 1, (short) 1, scale);
                        spaceCount = 0;
                    }
                    advance = FontUtils.measureSpaceLike(metrics, ch);
                    pos = pos - (advance + spacing) - gridExtra / 2.0F;
                    if (rotated && (index == count - 1 || !FontUtils.isSpaceChar(chars[index + 1]))) {
                        graphics.setFillIndex((byte) 3);
                        graphics.drawSpaceSeq(chars, index, x + romanShift, pos, spaceStart - pos, 1, spaceCount, false, charFlags, layoutFlags, scale);
                        spaceCount = 0;
                    }
                    y = pos;
                } else if (ch == '\t') {
                    float tabStart = pos;
                    graphics.drawTabLeader(tabStart + baselineOffset, y, tabStart - pos, (short) 3, 0, scale);
                    pos -= spaceAdvance;
                    y = pos;
                } else if (ch != '\n' && ch != '\r') {
                    if (ch == '\u000b') {
                        graphics.drawBreak(x + romanShift, pos, (short) 2, scale);
                        pos -= (float) GlyphSpacing.spaceWidth;
                        y = pos;
                    } else if (ch == '\u0010') {
                        y = pos;
                    } else if (ch == '\f') {
                        y = pos;
                        if (run != null) {
                            run.drawGlyph(graphics, x + romanShift, y, start + index, (byte) 2, (short) 3, fillIndices, scale, layoutFlags);
                        }
                    } else if (ch == '\u000e') {
                        y = pos;
                        if (run != null) {
                            run.drawGlyph(graphics, x + romanShift, y, start + index, (byte) 1, (short) 3, fillIndices, scale, layoutFlags);
                        }
                    } else if (ch == '\u000f') {
                        if (run != null) {
                            run.drawGlyph(graphics, x + romanShift, y, start + index, (byte) 0, (short) 3, fillIndices, scale, layoutFlags);
                            if (next == '\n' || next == '\r') {
                                pos -= (float) GlyphSpacing.lineGap;
                            }
                        }
                        y = pos;
                    } else if (ch == '\uffff') {
                        y = pos;
                    } else if (FontUtils.isControlChar(ch)) {
                        graphics.drawSpecialChar(ch, x + romanShift, pos, false, true, scale);
                        y = pos;
                    } else {
                        float spacing = 0.0F;
                        graphics.setFillIndex((byte) (fillIndices & 0xf));
                        if (!FontUtils.isLineBreakLike(ch) && !bit0) {
                            if (distribute != 0) {
                                spacing = run.getCharWidth(start + index);
                            }
                            if (run != null && style.linked) {
                                kerning = run.measureChar(start + index, ch, next, style, metrics.roman, last);
                            }
                            float width;
                            if ((charFlags & 0x10) != 0) {
                                width = metrics.extendedAdvance(ch, style, altMetrics);
                            } else if ((charFlags & 1) != 0 && FontUtils.isSymbolChar(ch, charFlags)) {
                                width = metrics.fallback.getGlyphAdvance(ch, style, altMetrics, charFlags);
                            } else {
                                width = FontUtils.measureAdvance(metrics, ch, style, altMetrics, charFlags, false);
                            }
                            runAdjust = run != null ? run.measureRun(null, start + index, 0.0F, null, null, null, null) : 0.0F;
                            advance = width + (spacing + kerning);
                            float drawY = y - (y - pos);
                            if (last && run != null) {
                                int alignMode = run.getGlyphIndex(start + index);
                                if (alignMode != 0) {
                                    drawY = measureAlignedOffset(drawY, advance, alignMode, 1, 3, metrics, style, ch, altMetrics, charFlags, false);
                                }
                            }
                            if (OfdExporter.isOfdGraphics(graphics)) {
                                graphics.drawTextRunPlain(chars, index, 1, x + romanShift, drawY, advance + gridExtra / 2.0F - runAdjust + (style.shift < 0.0F ? -style.shift : 0.0F),
                                        spacing, (short) 1, charFlags, layoutFlags, scale);
                            } else {
                                graphics.drawTextRunPlain(chars, index, 1, x + romanShift, drawY, advance + gridExtra / 2.0F - runAdjust, spacing, (short) 1, charFlags, layoutFlags, scale);
                            }
                            pos = pos - advance - gridExtra / 2.0F + runAdjust;
                            y = pos;
                        } else {
                            int glyphInfo = run != null ? run.getCharGlyph(start + index) : 0;
                            if (glyphInfo != 0) {
                                // High byte: number of tatweel characters; next byte: 2 = before, 1 = after the character.
                                int repeat = (glyphInfo & ~0xffffff) >> 24;
                                int side = (glyphInfo & 0xff0000) >> 16;
                                if (side == 2) {
                                    for (int n = 0; n < repeat; n++) {
                                        advance = metrics.cjkAdvance(LayoutUtils.TATWEEL[0], style, altMetrics, charFlags);
                                        graphics.drawSymbolRun(LayoutUtils.TATWEEL, 0, 1, x + fallbackShift, y - (y - pos), advance, (short) 1, charFlags, layoutFlags, scale);
                                        pos -= advance;
                                        y = pos;
                                    }
                                }
                                graphics.drawSymbolRun(chars, index, 1, x + fallbackShift, y - (y - pos), advance, (short) 1, charFlags, layoutFlags, scale);
                                pos = pos - metrics.cjkAdvance(ch, style, altMetrics, charFlags) - gridExtra / 2.0F;
                                y = pos;
                                if (side == 1) {
                                    for (int n = 0; n < repeat; n++) {
                                        advance = metrics.cjkAdvance(LayoutUtils.TATWEEL[0], style, altMetrics, charFlags);
                                        graphics.drawSymbolRun(LayoutUtils.TATWEEL, 0, 1, x + fallbackShift, y - (y - pos), advance + gridExtra / 2.0F, (short) 1, charFlags, layoutFlags,
                                                scale);
                                        pos -= advance;
                                        y = pos;
                                    }
                                }
                            } else {
                                if (!FontUtils.isDbcsForm(ch)) {
                                    advance = metrics.cjkAdvance(ch, style, altMetrics, charFlags);
                                }
                                graphics.drawSymbolRun(chars, index, 1, x + fallbackShift, y - (y - pos), advance, (short) 1, charFlags, layoutFlags, scale);
                                pos -= advance;
                                y = pos;
                            }
                        }
                    }
                } else {
                    graphics.drawParagraphMark(x + romanShift, pos, (short) 3, scale);
                    pos -= (float) GlyphSpacing.spaceWidth;
                    y = pos;
                }
                graphics.setFillIndex((byte) 0);
            }
            if (spaceCount > 0) {
                graphics.drawSpaceRun(x - ascent, pos, spaceCount, true, markStyle, spaceStart - pos, 0, (short) 1, scale);
            }
            return pos;
        }
        return layoutLineStretched(lineLayout, chars, count, x, y, graphics, metrics, run, start, markStyle, fillIndices, altMetrics, charFlags, layoutFlags, baselineOffset, context, scale);
    }

    private static final float paintTextRun(final CellRef cellRef, final char[] chars, final int count, final float x, float y, final FontConfig fontConfig, final CompositeFontMetrics fontMetrics, final GlyphLayout glyphLayout, final int startIndex, final int markStyle, final byte packedModes, final boolean altForm, final int digitMode, int charFlags, final int styleFlags, final float baseOffset, final DocumentModel documentModel, final float zoom) {
        if (FontLayoutUtil.isBit18Set(styleFlags)) {
            return layoutVertical(cellRef, chars, count, x, y, fontConfig, fontMetrics, glyphLayout, startIndex, markStyle, packedModes, altForm, charFlags, styleFlags, baseOffset, documentModel, zoom);
        }
        final FillStyle style = fontConfig.getFillStyle();
        final float romanHeight = fontMetrics.romanHeight(style);
        final float internalLeading = fontMetrics.cjkInternalLeading(style);
        final float romanAscent = fontMetrics.romanAscent(style);
        float advance = 0.0f;
        float charStep = fontMetrics.romanHeight(style);
        float pos = y;
        final Rectangle clipBounds = fontConfig.getClipBounds();
        // Drawing stops once the run passes the bottom of the clip area
        final int clipBottom = (int)((clipBounds.y + clipBounds.height) / zoom);
        int runCount = 0;
        float runStart = 0.0f;
        final int spreadAll = (glyphLayout != null) ? ((glyphLayout.getLength() == 3) ? 1 : 0) : 0;
        final int spreadChars = (glyphLayout != null) ? ((glyphLayout.getLength() == 4) ? 1 : 0) : 0;
        float kerning = 0.0f;
        int codePoint = 0;
        char[] pairChars = null;
        final boolean uniformSpace = FontLayoutUtil.testBit(styleFlags, (byte)1);
        final boolean plainGlyphs = FontLayoutUtil.testBit(styleFlags, (byte)0);
        float descent = 0.0f;
        float latinDescent = 0.0f;
        float visualOffsetY = 0.0f;
        float extraOffset = 0.0f;
        float[] scriptData = null;
        float[] latinScriptData = null;
        final int useOffsetY = 1;
        float visualOffsetX = 0.0f;
        float latinOffsetX = 0.0f;
        final boolean gridLayout = FontLayoutUtil.isBit4Set(styleFlags);
        if (gridLayout) {
            final byte unpackLevel = FontLayoutUtil.unpackLevel(styleFlags);
            final boolean narrowMode = FontLayoutUtil.testBit(styleFlags, (byte)5);
            final boolean charFlag29 = FontUtils.hasFlag(charFlags, 29);
            visualOffsetX = FontUtils.computeAdvance(fontMetrics.cjk, (byte)2, true, narrowMode, charFlag29, true) + baseOffset - FontUtils.computeAdvance(fontMetrics.cjk, unpackLevel, true, narrowMode, charFlag29, true);
            latinOffsetX = FontUtils.computeAdvance(fontMetrics.roman, (byte)2, true, narrowMode, charFlag29, true) + baseOffset - FontUtils.computeAdvance(fontMetrics.roman, unpackLevel, true, narrowMode, charFlag29, true);
            descent = FontUtils.computeDescent(fontMetrics.cjk, true, narrowMode, charFlag29);
            latinDescent = FontUtils.computeDescent(fontMetrics.roman, true, narrowMode, charFlag29);
            if (style.scriptPosition > 0) {
                scriptData = FontFileParseKit.getScriptData(fontMetrics.cjk.family, fontMetrics.cjk.style);
                latinScriptData = FontFileParseKit.getScriptData(fontMetrics.roman.family, fontMetrics.roman.style);
            }
            if (useOffsetY != 0) {
                visualOffsetY = FontInfoCache.getFontInfo(fontMetrics.cjk.family, fontMetrics.cjk.style).spacingFor(fontMetrics.cjk.arabFont) * style.fontSize;
                if (scriptData != null) {
                    if (style.scriptPosition == 2) {
                        visualOffsetY *= scriptData[0];
                    }
                    else {
                        visualOffsetY *= scriptData[2];
                    }
                }
            }
        }
        for (int idx = 0; idx < count; ++idx) {
            if (pos > clipBottom) {
                break;
            }
            float shiftX = 0.0f;
            boolean single = true;
            boolean surrogatePair = false;
            char ch = chars[idx];
            boolean last = idx == count - 1;
            char next;
            if (Character.isHighSurrogate(ch) && idx + 1 < count && Character.isLowSurrogate(chars[idx + 1])) {
                last = (idx == count - 2);
                next = chars[idx + 1];
                single = false;
                surrogatePair = true;
            }
            else {
                next = (last && single) ? '\0' : chars[idx + 1];
            }
            // Bit 0x400 marks a character that starts a surrogate pair
            if (surrogatePair) {
                charFlags |= 0x400;
                codePoint = Character.toCodePoint(ch, next);
                pairChars = Character.toChars(codePoint);
            }
            else {
                charFlags &= 0xFFFFFBFF;
            }
            if (digitMode == 2 && Character.isDigit(ch)) {
                fontConfig.setRenderMode((byte)(packedModes & 0xF));
                float extra = 0.0f;
                if (spreadChars != 0 && glyphLayout != null) {
                    extra = glyphLayout.getCharWidth(startIndex + idx);
                }
                if (glyphLayout != null && style.useKerning) {
                    kerning = glyphLayout.measureChar(startIndex + idx, ch, next, style, fontMetrics.roman, last);
                }
                if (charFlags != 512) {
                    FontUtils.convertDigits(chars, idx, 1, digitMode);
                    ch = chars[idx];
                }
                pos += charStep + extra + kerning;
                if (FontUtils.isArabicChar(ch)) {
                    advance = fontMetrics.roman.charAdvance(ch, style, altForm, charFlags);
                }
                else {
                    advance = fontMetrics.glyphWidth(ch, style, altForm, charFlags);
                }
                if (FontUtils.isTibetanChar(ch)) {
                    fontConfig.drawCharsClipped(chars, idx, 1, x - charStep / 3.0f - advance / 3.0f, y + romanAscent, advance + extra, extra, (short)2, charFlags, styleFlags, zoom);
                }
                else if (FontUtils.isArabicChar(ch)) {
                    fontConfig.drawCharsFill(chars, idx, 1, x - charStep / 3.0f - advance / 3.0f, y + romanAscent, advance + extra, extra, (short)2, charFlags, styleFlags, zoom);
                }
                else {
                    fontConfig.drawCharsFill(chars, idx, 1, x - charStep / 3.0f - advance / 3.0f, y + romanAscent, advance + extra + kerning, extra, (short)2, charFlags, styleFlags, zoom);
                }
                y = pos;
                fontConfig.setRenderMode((byte)0);
            }
            else if (FontUtils.isVisibleChar(ch, altForm, charFlags)) {
                boolean shifted = gridLayout;
                if (FontUtils.isCombiningMark(ch)) {
                    fontConfig.setRenderMode((byte)16);
                    shifted = false;
                }
                else {
                    fontConfig.setRenderMode((byte)(packedModes >> 4));
                }
                float extra = 0.0f;
                if (spreadAll != 0 || spreadChars != 0) {
                    extra = glyphLayout.getCharWidth(startIndex + idx);
                }
                pos += charStep + extra;
                if (ch != '\u3000' && ch != '\u2003') {
                    if (shifted) {
                        float offset = visualOffsetX - (descent - (surrogatePair ? FontUtils.measureCodePoint(fontMetrics, codePoint, FillStyle.DEFAULT, 0) : FontUtils.measureChar(fontMetrics, ch, FillStyle.DEFAULT, altForm, 0))) / 2.0f;
                        if (scriptData != null) {
                            if (style.scriptPosition == 2) {
                                offset *= scriptData[0];
                            }
                            else {
                                offset *= scriptData[2];
                            }
                        }
                        shiftX = visualOffsetX - offset;
                    }
                    if (surrogatePair && pairChars.length >= 2) {
                        advance = FontUtils.measureCodePoint(fontMetrics, codePoint, style, charFlags);
                        fontConfig.drawCodePoint(pairChars, 0, 2, shifted ? (x + shiftX) : (x - romanAscent * 0.8f), shifted ? (y + visualOffsetY) : (y + romanAscent), x + visualOffsetX, y, shifted ? (pos - y) : advance, extra, (short)2, charFlags, styleFlags, zoom);
                    }
                    else {
                        advance = fontMetrics.cjk.charAdvance(ch, style, altForm, charFlags);
                        if (!FontUtils.isCombiningMark(ch) && packedModes >> 4 != 1) {
                            fontConfig.drawCodePoint(chars, idx, 1, shifted ? (x + shiftX) : (x - romanAscent * 0.8f), shifted ? (y + visualOffsetY) : (y + romanAscent), x + visualOffsetX, y, shifted ? (pos - y) : advance, extra, (short)2, charFlags, styleFlags, zoom);
                        }
                        else {
                            fontConfig.drawCharsClipped(chars, idx, 1, x + visualOffsetX, y, advance, extra, (short)2, charFlags, styleFlags, zoom);
                        }
                    }
                }
                else if (gridLayout) {
                    fontConfig.drawStrikeLine(x + visualOffsetX, y, pos - y, false, false, styleFlags, zoom);
                }
                else {
                    fontConfig.drawBackgroundBar(x, y, 1, true, markStyle, pos - y, zoom);
                }
                y = pos;
                fontConfig.setRenderMode((byte)0);
                if (surrogatePair) {
                    ++idx;
                }
            }
            else if (ch == ' ') {
                float extra = 0.0f;
                if (spreadAll != 0 || spreadChars != 0) {
                    extra = glyphLayout.getCharWidth(startIndex + idx);
                }
                if (++runCount == 1) {
                    runStart = pos;
                }
                final char prev = (idx == 0) ? '\0' : chars[idx - 1];
                if (!uniformSpace && !plainGlyphs) {
                    if (glyphLayout != null && glyphLayout.canJoin(prev, next, startIndex + idx, fontMetrics.roman.family)) {
                        pos += internalLeading;
                    }
                    else {
                        pos += romanHeight;
                    }
                }
                else {
                    pos += fontMetrics.fallback.getRawCharAdvance(' ', style, altForm, charFlags);
                }
                pos += extra;
                if (idx == count - 1 || chars[idx + 1] != ' ' || (gridLayout && pos > clipBottom)) {
                    if (gridLayout) {
                        fontConfig.setRenderMode((byte)1);
                        fontConfig.drawSpaceRun(chars, idx, x + latinOffsetX, runStart, pos - runStart, 0, runCount, false, charFlags, styleFlags, zoom);
                    }
                    else {
                        fontConfig.drawJustifiedRun(x - romanAscent, runStart, runCount, true, markStyle, pos - runStart, 0, (short)2, zoom);
                    }
                    runCount = 0;
                }
                y = pos;
            }
            else if (FontUtils.isSpaceChar(ch)) {
                float extra = 0.0f;
                if (spreadAll != 0 || spreadChars != 0) {
                    extra = glyphLayout.getCharWidth(startIndex + idx);
                }
                if (++runCount == 1) {
                    runStart = pos;
                }
                pos += romanHeight + extra;
                if (idx == count - 1 || !FontUtils.isSpaceChar(chars[idx + 1])) {
                    if (gridLayout) {
                        fontConfig.setRenderMode((byte)1);
                        fontConfig.drawSpaceRun(chars, idx, x + latinOffsetX, runStart, pos - runStart, 1, runCount, false, charFlags, styleFlags, zoom);
                    }
                    else {
                        fontConfig.drawJustifiedRun(x - romanAscent, runStart, runCount, true, markStyle, pos - runStart, 1, (short)2, zoom);
                    }
                    runCount = 0;
                }
                y = pos;
            }
            else if (ch == '\t') {
                pos -= romanHeight;
            }
            else if (ch == '\n' || ch == '\r') {
                fontConfig.drawLineEnd(gridLayout ? (x + baseOffset) : (x - romanAscent + 8.0f), pos, (short)2, zoom);
                pos -= (float)GlyphSpacing.leadingGap;
                y = pos;
            }
            else if (ch == '\u000b') {
                if (gridLayout) {
                    fontConfig.drawTabStop(x + latinOffsetX, pos, (short)2, true, gridLayout, zoom);
                }
                else {
                    fontConfig.drawBreakMark(x + latinOffsetX, y, (short)2, zoom);
                }
                pos -= (float)GlyphSpacing.leadingGap;
                y = pos;
            }
            else if (ch == '\u0010') {
                y = pos;
            }
            else if (ch == '\f') {
                y = pos;
                if (glyphLayout != null) {
                    glyphLayout.drawGlyph(fontConfig, x + latinOffsetX, y, startIndex + idx, (byte)2, (short)2, packedModes, zoom, styleFlags);
                }
            }
            else if (ch == '\u000e') {
                y = pos;
                if (glyphLayout != null) {
                    glyphLayout.drawGlyph(fontConfig, x, y + latinOffsetX, startIndex + idx, (byte)1, (short)2, packedModes, zoom, styleFlags);
                }
            }
            else {
                if (ch == '\u000f') {
                    if (glyphLayout != null) {
                        glyphLayout.drawGlyph(fontConfig, x + latinOffsetX, y, startIndex + idx, (byte)0, (short)2, packedModes, zoom, styleFlags);
                        if (next == '\n' || next == '\r' || next == '\f') {
                            pos += (float)GlyphSpacing.trailingGap;
                        }
                    }
                    y = pos;
                    continue;
                }
                if (ch == '\uffff') {
                    y = pos;
                    continue;
                }
                if (FontUtils.isHalfWidthChar(ch)) {
                    fontConfig.drawSpecialChar(ch, x + latinOffsetX, y, false, true, zoom);
                    y = pos;
                    continue;
                }
                fontConfig.setRenderMode((byte)(packedModes & 0xF));
                float extra = 0.0f;
                if (!FontUtils.isSymbolChar(ch) && !plainGlyphs) {
                    if (FontLayoutUtil.isMongolianRange(ch)) {
                        if (spreadChars != 0) {
                            extra = glyphLayout.getCharWidth(startIndex + idx);
                        }
                        if (glyphLayout != null && style.useKerning) {
                            kerning = glyphLayout.measureChar(startIndex + idx, ch, next, style, fontMetrics.roman, last);
                        }
                        advance = fontMetrics.fallback.charAdvance(ch, style, altForm, charFlags);
                        fontConfig.drawGlyphRun(chars, idx, 1, x - charStep / 3.0f - advance / 3.0f, y + romanAscent, advance, (short)2, charFlags, styleFlags, zoom);
                        pos += charStep + extra + kerning;
                        y = pos;
                    }
                    else {
                        if (spreadChars != 0) {
                            extra = glyphLayout.getCharWidth(startIndex + idx);
                        }
                        if (glyphLayout != null && style.useKerning) {
                            kerning = glyphLayout.measureChar(startIndex + idx, ch, next, style, fontMetrics.roman, last);
                        }
                        advance = fontMetrics.glyphWidth(ch, style, altForm, charFlags);
                        pos += charStep + extra + kerning;
                        if (FontUtils.isFullWidthPunct(ch)) {
                            fontConfig.setRenderMode((byte)1);
                            fontConfig.drawCharsFill(chars, idx, 1, x + latinOffsetX, y, gridLayout ? (pos - y) : advance, extra, (short)2, charFlags, styleFlags, zoom);
                        }
                        else {
                            if (gridLayout) {
                                float offset = latinOffsetX - (latinDescent - fontMetrics.glyphWidth(ch, FillStyle.DEFAULT, altForm, 0)) / 2.0f;
                                if (latinScriptData != null) {
                                    if (style.scriptPosition == 2) {
                                        offset *= latinScriptData[0];
                                    }
                                    else {
                                        offset *= latinScriptData[2];
                                    }
                                }
                                shiftX = latinOffsetX - offset;
                            }
                            fontConfig.drawCharRun(chars, idx, 1, gridLayout ? (x + shiftX) : (x - charStep / 3.0f - advance / 3.0f), y + romanAscent, x + latinOffsetX, y, gridLayout ? (pos - y) : advance, extra, (short)2, charFlags, styleFlags, zoom);
                        }
                        y = pos;
                    }
                }
                else {
                    int charGlyph = 0;
                    if (glyphLayout != null) {
                        charGlyph = glyphLayout.getCharGlyph(startIndex + idx);
                    }
                    if (charGlyph != 0) {
                        // High byte: tatweel count; next byte: 1 draws them before the char, 2 after it
                        final int tatweelCount = (charGlyph & 0xFF000000) >> 24;
                        final int placement = (charGlyph & 0xFF0000) >> 16;
                        if (placement == 1) {
                            for (int j = 0; j < tatweelCount; ++j) {
                                fontConfig.drawGlyphRun(LayoutUtils.tatweelChars, 0, 1, x, y, extra, (short)2, charFlags, styleFlags, zoom);
                                pos += charStep + extra;
                                y = pos;
                            }
                        }
                        fontConfig.drawGlyphRun(chars, idx, 1, x, y, charStep + extra, (short)2, charFlags, styleFlags, zoom);
                        pos += charStep + extra;
                        y = pos;
                        if (placement == 2) {
                            for (int j = 0; j < tatweelCount; ++j) {
                                advance = fontMetrics.glyphWidth(LayoutUtils.tatweelChars[0], style, altForm, charFlags);
                                fontConfig.drawGlyphRun(LayoutUtils.tatweelChars, 0, 1, x - charStep / 2.0f - advance / 3.0f, y + romanAscent, advance, (short)2, charFlags, styleFlags, zoom);
                                pos += charStep + extra;
                                y = pos;
                            }
                        }
                    }
                    else {
                        if (!FontUtils.isControlSymbol(ch)) {
                            advance = fontMetrics.glyphWidth(ch, style, altForm, charFlags);
                        }
                        fontConfig.drawGlyphRun(chars, idx, 1, x - charStep / 3.0f - advance / 3.0f, y + romanAscent, advance, (short)2, charFlags, styleFlags, zoom);
                        pos += charStep + extra;
                        y = pos;
                    }
                }
                fontConfig.setRenderMode((byte)0);
            }
        }
        if (runCount > 0) {
            fontConfig.drawJustifiedRun(x - romanAscent, runStart, runCount, true, markStyle, pos - runStart, 0, (short)2, zoom);
        }
        return pos;
    }

    /**
     * Draws one vertical run from startPos and returns the position after the last character
     * drawn.
     */
    private static final float drawCharacters(char[] text, int len, float x,
            float startPos, FontConfig dc2, CompositeFontMetrics fm,
            GlyphLayout gl, int gStart, int charCount, byte softHyphenPolicy,
            boolean isNonBreakingSpace, int aScriptSymbol, int fontflag, int compatible, float zoom) {
        FillStyle vfi = dc2.getFillStyle();

        float vw = fm.romanHeight(vfi);
        float vcw = fm.cjk.advance(vfi);
        float pos = startPos;
        float space = fm.romanLeading(vfi);

        // The clip top is divided by zoom, which puts it in the same unzoomed units as pos.
        int cy = (int) (dc2.getClipBounds().y / zoom);

        int dChar = 0;
        float spaceStart = 0.0F;
        float charWidth = 0.0F;
        float advance = fm.romanHeight(vfi);

        boolean isclefChar = false;
        boolean iskeysChar = false;
        if (gl != null) {
            // A glyph layout of length 3 or 4 adds per-character widths in the CJK and space
            // branches, but in the digit and other branches only length 4 does.
            isclefChar = gl.getLength() == 3;
            iskeysChar = gl.getLength() == 4;
        }
        float clefDistance = 0.0F;
        boolean isRTLM = FontLayoutUtil.testBit(compatible, (byte) 1);
        boolean isHPA = FontLayoutUtil.testBit(compatible, (byte) 0);
        // drawing stops once the position has left the visible clip area
        for (int index = 0; index < len && !(pos < cy); index++) {
            char ch = text[index];
            boolean isLast = index == len - 1;
            char nextCh;
            if (isLast) {
                nextCh = '\0';
            } else {
                nextCh = text[index + 1];
            }

            // Digits take their script mode from the low nibble of softHyphenPolicy and CJK text
            // takes it from the high nibble. Example: 0x32 gives mode 2 for digits and 3 for CJK.
            if (aScriptSymbol == 2 && Character.isDigit(ch)) {
                dc2.setScriptMode((byte) (softHyphenPolicy & 0xf));

                float cw = 0.0F;
                if (iskeysChar) {
                    cw = gl.getCharWidth(gStart + index);
                }

                if (gl != null && vfi.linked) {
                    clefDistance = gl.measureChar(gStart + index, ch, nextCh, vfi, fm.roman, isLast);
                }
                // Unless fontflag is 512, the digit is rewritten in the caller's array in place,
                // so ch is read again after the conversion.
                if (fontflag != 512) {
                    FontUtils.convertDigits(text, index, 1, aScriptSymbol);
                    ch = text[index];
                }

                // Vertical runs advance toward smaller positions, so every advance is subtracted
                // from pos, while the glyph is still drawn at startPos, the position before this
                // advance.
                pos -= advance + cw + clefDistance;

                if (FontUtils.usesRomanMetrics(ch)) {
                    charWidth = fm.roman.charWidth(ch, vfi, isNonBreakingSpace, fontflag);
                } else {
                    charWidth = fm.glyphWidth(ch, vfi, isNonBreakingSpace, fontflag);
                }

                if (FontUtils.isRotatedDigit(ch)) {
                    // The glyph is shifted left by a third of advance and a third of its width.
                    // Example: an advance of 12 and a width of 6 move it 6 units left.
                    dc2.drawRotatedChars(text, index, 1, x - advance / 3f - charWidth / 3f, startPos, charWidth, cw,
                            (short) 2, fontflag, compatible, zoom);
                } else if (FontUtils.usesRomanMetrics(ch)) {
                    dc2.drawChars(text, index, 1, x - advance / 3f - charWidth / 3f, startPos, charWidth, cw,
                            (short) 2, fontflag, compatible, zoom);
                } else {
                    dc2.drawChars(text, index, 1, x - advance / 3f - charWidth / 3f,
                            (int) startPos, charWidth, cw, (short) 2,
                            fontflag, compatible, zoom);
                }
                startPos = pos;
                dc2.setScriptMode((byte) 0);
            }
            else if (FontUtils.isCjkChar(ch, isNonBreakingSpace, fontflag)) {
                if (FontUtils.isFullWidthSymbol(ch))
                    dc2.setScriptMode((byte) 0x10);
                else
                    dc2.setScriptMode((byte) (softHyphenPolicy >> 4));

                float cw = 0;
                if (isclefChar || iskeysChar) {
                    cw = gl.getCharWidth(gStart + index);
                }

                pos -= advance + cw;

                // The ideographic space and the em space draw a full-width space mark spanning
                // startPos - pos, the advance already taken.
                if (ch != 0x3000 && ch != 0x2003) {
                    charWidth = fm.cjk.charWidth(ch, vfi, isNonBreakingSpace, fontflag);
                    // A high nibble of 3, or a full-width symbol, draws the glyph at x and
                    // startPos without the leading offset.
                    if (!FontUtils.isFullWidthSymbol(ch) && (softHyphenPolicy >> 4) != 3)
                        dc2.drawRotatedChars(text, index, 1, x - space, startPos + space, charWidth, 0f, (short) 2, fontflag, compatible, zoom);
                    else
                        dc2.drawRotatedChars(text, index, 1, x, startPos, charWidth, 0f, (short) 2, fontflag, compatible, zoom);
                }
                else {
                    dc2.drawFullWidthSpace(x, startPos, 1, true, charCount, startPos - pos, zoom);
                }

                startPos = pos;
                dc2.setScriptMode((byte) 0);
            }
            else if (ch == ' ') {
                float cw = 0f;
                if (isclefChar || iskeysChar) {
                    cw = gl.getCharWidth(gStart + index);
                }

                // dChar counts a run of consecutive spaces and spaceStart keeps pos at its first
                // one; the marks are drawn once, at the last space of the run. Example: three
                // spaces with vw 5 from pos 100 are drawn at the third space with pos 90 and a
                // span of 10.
                dChar++;
                if (dChar == 1) {
                    spaceStart = pos;
                }
                // The index test is checked first so that text[index + 1] is never read past the
                // end.
                if (index == len - 1 || text[index + 1] != ' ') {
                    dc2.drawSpaceMarks(x - space, pos, dChar, true, charCount, spaceStart - pos, 0, (short) 2, zoom);
                    dChar = 0;
                }

                char chPre = 0;
                if (index != 0) {
                    chPre = text[index - 1];
                }

                // When neither bit 0 nor bit 1 of compatible is set, a space advances by the CJK
                // advance if the glyph layout joins its neighbours, otherwise by the roman height;
                // with either bit set it takes the fallback font's space advance.
                if (!isRTLM && !isHPA) {
                    if (gl != null && gl.canJoin(chPre, nextCh, gStart + index, fm.roman.font)) {
                        pos -= vcw + cw;
                    } else {
                        pos -= vw + cw;
                    }
                } else {
                    pos -= fm.fallback.charAdvance(' ', vfi, isNonBreakingSpace, fontflag) + cw;
                }

                startPos = pos;
            }
            else if (FontUtils.isSpaceVariant(ch)) {
                float cw = 0f;
                if (isclefChar || iskeysChar) {
                    cw = gl.getCharWidth(gStart + index);
                }

                dChar++;
                if (dChar == 1) {
                    spaceStart = pos;
                }
                // Space variants share dChar with plain spaces but draw mark kind 1.
                if (index == len - 1 || !FontUtils.isSpaceVariant(text[index + 1])) {
                    dc2.drawSpaceMarks(x - space, pos, dChar, true, charCount, spaceStart - pos, 1, (short) 2, zoom);
                    dChar = 0;
                }

                pos -= vw + cw;
                startPos = pos;
            }
            else if (ch == '\t') {
                float tabPos = pos;
                dc2.drawTabMark(tabPos, startPos, tabPos - pos, (short) 3, 0, zoom);
                pos -= vw;
                startPos = pos;
            }
            else if (ch == '\n' || ch == '\r') {
                dc2.drawParagraphMark((int) x, (int) pos, (short) 3, zoom);
                pos -= (float) GlyphSpacing.lineAdvance;
                startPos = pos;
            }
            else if (ch == 11) {
                // Shift + Enter
                dc2.drawLineBreakMark(x, pos, (short) 3, zoom);
                pos -= (float) GlyphSpacing.lineAdvance;
                startPos = pos;
            }
            else if (ch == 0xffff) {
                startPos = pos;
            }
            else if (ch == (char) 0x10) {
                startPos = pos;
            }
            else if (ch == (char) 0xc) {
                startPos = pos;
                if (gl != null) {
                    gl.drawGlyph(dc2, x, startPos, gStart + index,
                            (byte) 2, (short) 3, softHyphenPolicy, zoom, compatible);
                }
            }
            else if (ch == (char) 0xe) {
                startPos = pos;
                if (gl != null) {
                    gl.drawGlyph(dc2, x, startPos, gStart + index,
                            (byte) 1, (short) 3, softHyphenPolicy, zoom, compatible);
                }
            }
            else if (ch == (char) 0xf) {
                if (gl != null) {
                    gl.drawGlyph(dc2, x, startPos, gStart + index, (byte) 0,
                            (short) 3, softHyphenPolicy, zoom, compatible);

                    // nextCh is '\0' on the last character, so the break advance is added only
                    // when a break character follows inside this run.
                    if (nextCh == '\n' || nextCh == '\r' || nextCh == '\f') {
                        pos -= (float) GlyphSpacing.breakAdvance;
                    }
                }
                startPos = pos;
            }
            else if (FontUtils.isCombiningMark(ch)) {
                dc2.drawSpecialChar(ch, x, pos, false, true, zoom);
                startPos = pos;
            }
            else {
                float cw = 0f;
                dc2.setScriptMode((byte) (softHyphenPolicy & 0xf));
                // Arabic characters, and all characters when bit 0 of compatible is set, take the
                // upright path below using CJK advances.
                if (!FontUtils.isArabicChar(ch) && !isHPA) {
                    if (FontUtils.isRotatableSymbol(ch)) {
                        if (iskeysChar) {
                            cw = gl.getCharWidth(gStart + index);
                        }

                        if (gl != null && vfi.linked) {
                            clefDistance = gl.measureChar(gStart + index, ch, nextCh, vfi, fm.roman, isLast);
                        }
                        advance += cw + clefDistance;
                        charWidth = fm.fallback.charWidth(ch, vfi, isNonBreakingSpace, fontflag);
                        dc2.drawUprightChars(text, index, 1, (int) (x - advance / 2f - charWidth / 3f),
                                (int) startPos - (int) (startPos - pos), charWidth, (short) 2,
                                fontflag, compatible, zoom);
                        pos -= advance;
                        startPos = pos;
                    } else {
                        if (iskeysChar) {
                            cw = gl.getCharWidth(gStart + index);
                        }

                        if (gl != null && vfi.linked) {
                            clefDistance = gl.measureChar(gStart + index, ch, nextCh, vfi, fm.roman, isLast);
                        }
                        advance += cw + clefDistance;
                        if ((fontflag & 0x10) != 0) {
                            charWidth = fm.extendedAdvance(ch, vfi, isNonBreakingSpace);
                        } else {
                            charWidth = fm.glyphAdvance(ch, vfi, isNonBreakingSpace, fontflag);
                        }
                        dc2.drawChars(text, index, 1, (int) (x - advance / 2f - charWidth / 3f),
                                (int) startPos - (int) (startPos - pos), charWidth, cw, (short) 2,
                                fontflag, compatible, zoom);
                        pos -= advance;
                        startPos = pos;
                    }
                }
                else {
                    int tatweelFlag = gl != null ? gl.getCharGlyph(gStart + index) : 0;
                    if (tatweelFlag != 0) {
                        // high byte: number of tatweels, next byte: 2 = before the char, 1 = after it
                        int tatweelCount = (tatweelFlag & ~0xffffff) >> 24;
                        int repeatMode = (tatweelFlag & 0xff0000) >> 16;

                        if (repeatMode == 2) {
                            for (int j = 0; j < tatweelCount; j++) {
                                float tatw = fm.cjkAdvance(tatweelChars[0], vfi, isNonBreakingSpace, fontflag);
                                dc2.drawUprightChars(tatweelChars, 0, 1, (int) (x - advance / 2f - tatw / 3f),
                                        (int) startPos - (int) (startPos - pos), tatw, (short) 2,
                                        fontflag, compatible, zoom);
                                pos -= advance;
                                startPos = pos;
                            }
                        }

                        charWidth = fm.cjkAdvance(ch, vfi, isNonBreakingSpace, fontflag);
                        dc2.drawUprightChars(text, index, 1, (int) (x - advance / 2f - charWidth / 3f),
                                (int) startPos - (int) (startPos - pos), charWidth, (short) 2,
                                fontflag, compatible, zoom);
                        // After the base character, pos moves by the roman height instead of
                        // advance.
                        pos -= fm.romanHeight(vfi);
                        startPos = pos;

                        if (repeatMode == 1) {
                            for (int j = 0; j < tatweelCount; j++) {
                                charWidth = fm.cjkAdvance(tatweelChars[0], vfi, isNonBreakingSpace, fontflag);
                                dc2.drawUprightChars(tatweelChars, 0, 1, (int) (x - advance / 2f - charWidth / 3f),
                                        (int) startPos - (int) (startPos - pos), charWidth,
                                        (short) 2, fontflag, compatible, zoom);
                                pos -= advance;
                                startPos = pos;
                            }
                        }
                    } else {
                        // A combining mark keeps the previous charWidth, so it is placed using the
                        // width of the character before it.
                        if (!FontUtils.isCombiningMark(ch)) {
                            charWidth = fm.cjkAdvance(ch, vfi, isNonBreakingSpace, fontflag);
                        }
                        dc2.drawUprightChars(text, index, 1, (int) (x - advance / 2f - charWidth / 3f),
                                (int) startPos - (int) (startPos - pos), charWidth, (short) 2,
                                fontflag, compatible, zoom);
                        pos -= advance;
                        startPos = pos;
                    }
                }
                dc2.setScriptMode((byte) 0);
            }
        }

        // A space run that was still open when the clip test ended the loop is drawn here, always
        // with mark kind 0, even if it was a run of space variants.
        if (dChar > 0)
            dc2.drawSpaceMarks(x - space, pos, dChar, true, charCount, spaceStart - pos, 0,
                    (short) 2, zoom);
        return pos;
    }

    public static final LayoutNode getNodeByIndex(TextEditor manager,
            int index) {
        int docIndex = resolveKind(manager, 0);
        Container2 frm = EditorHelper.getNavigationService().getContainer(manager.getDocument(), docIndex);
        // A node is returned only when the container's node type equals the resolved kind.
        if (frm != null && frm.getNodeType() == docIndex) {
            return ((PageLayoutView) frm).getPrimaryStore().getNodeAt(index);
        }
        return null;
    }

    public static final LayoutElement findNodeBefore(ElementMap astore,
            DocumentModel aDoc, long offset) {
        return findNodeBeforeChecked(astore, aDoc, offset, false);
    }

    public static final LayoutElement findNodeBeforeChecked(ElementMap astore,
            DocumentModel aDoc, long offset, boolean isRtl) {
        // A negative offset is clamped to 0. At a paragraph end, or in right-to-left text, the
        // element before the offset is taken, so offset 0 at a paragraph end becomes -1.
        if (offset < 0)
            offset = 0;
        if ((isRtl && offset > 0) || offset == aDoc.getParagraphEnd(offset))
            offset--;
        return (LayoutElement) astore.getAt(offset, aDoc);
    }

    public static final LayoutElement findLeafAt2(TextEditor manager,
            long offset, boolean isRtl) {
        // The anchor cache is tried first and the layout tree is walked only when the cache gives
        // nothing.
        LayoutElement node = (LayoutElement) findCachedNode(manager, offset, isRtl);
        if (node != null)
            return node;
        LayoutNode root = manager.getDocManager().getLayoutContext().getRoot();
        if (root instanceof Container2) {
            node = (LayoutElement) ((Container2) root).findElement(offset, isRtl);
        }
        return node;
    }

    public static final LayoutNode findNodeAt(TextEditor manager,
            long offset, boolean isRtl, boolean searchParent) {
        LayoutNode node = findCachedNode(manager, offset, isRtl);
        if (node != null)
            return node;
        LayoutNode root = manager.getDocManager().getLayoutContext().getRoot();
        if (root instanceof Container2) {
            node = ((Container2) root).findElement(offset, isRtl);
        }
        return node;
    }

    public static final LayoutElement findNodeAtPoint(
            TextEditor aViewManager, long offset, boolean isRtl, Point2D.Float point) {
        LayoutNode frm = aViewManager.getDocManager().getLayoutContext().getRoot();
        if (frm instanceof PageLayoutView) {
            return (LayoutElement) ((PageLayoutView) frm).getItemWithPoint(offset, isRtl, point);
        }
        if (frm instanceof Container2)
            return (LayoutElement) ((Container2) frm).findElement(offset, isRtl);
        return null;
    }

    public static final LayoutElement findTopmostNode(TextEditor manager,
            long offset, boolean isRtl) {
        LayoutElement element = findLeafAt2(manager, offset, isRtl);
        // For a node of type 4, the path down by offset is followed and the deepest node of type 4
        // on it is kept.
        if (element != null && element.getNodeType() == 4) {
            for (LayoutNode node = element.getChildAtOffset(offset, isRtl); node != null;
                    node = node.getChildAtOffset(offset, isRtl)) {
                if (node.getNodeType() == 4) {
                    element = (LayoutElement) node;
                }
            }
        }

        // walks the children of the parent; nothing is collected
        for (LayoutNode preSibling = element.getParent().getFirst(); preSibling != null;
                preSibling = preSibling.getPrevious()) {
            for (LayoutNode lastChild = preSibling.getFirst(); lastChild != null;
                    lastChild = lastChild.getPrevious()) {
            }
        }
        return element;
    }

    public static final LayoutNode findCachedNode(TextEditor manager,
            long offset, boolean isRtl) {
        // In simple mode the cache is skipped and callers fall back to the tree walk.
        if (AppContext2.simpleMode)
            return null;
        Anchor cellptr = getFirstAt(manager, offset);
        ViewContext view = manager.getViewContext();
        AnchorGroup group = AnchorCache.getInstance().findGroup(cellptr, offset, view.getLayoutMode());
        if (group != null) {
            // The first node in the group that contains the offset wins.
            for (LayoutNode node = group.getFirst(); node != null; node = node.getPrevious()) {
                if (node.containsOffset(offset, isRtl)) {
                    return node;
                }
            }
            return null;
        }
        return null;
    }

    public final static float measureSpanInFrame(TextEditor pmanager,
            long pstart, long pend, boolean isRtl) {
        LayoutNode aNode = pmanager.getDocManager().getLayoutContext().getRoot();
        if (aNode instanceof Container2) {
            return measureSpan((Container2) aNode, pstart, pend, isRtl);
        }
        return 0;
    }

    public final static float measureSpan(Container2 aframe,
            long pstart, long pend, boolean isRtl) {
        float r = 0;
        LayoutNode aNode = aframe.findElement(pstart, isRtl);
        if (aNode != null) {
            Bounds bds = DrawObjectFactory.defaultInstance();
            Bounds bds1 = DrawObjectFactory.defaultInstance();
            while (aNode != null) {
                // The walk descends by offset to the first node of type 3 and then measures once;
                // if no such node is reached the result stays 0.
                if (aNode.getNodeType() != 3) {
                    aNode = aNode.getChildAtOffset(pstart, isRtl);
                    continue;
                }
                bds = aNode.splitAt(pstart, isRtl, bds);
                bds1 = aNode.splitAt(pend, isRtl, bds1);
                if (bds != null && bds1 != null) {
                    short type = aNode.getType();
                    // Type 1 measures along y, type 0 along y reversed because positions decrease,
                    // and type 2 and any other type along x.
                    switch (type) {
                    case 2:
                        r = bds1.x - bds.x;
                        break;
                    case 1:
                        r = bds1.y - bds.y;
                        break;
                    case 0:
                        r = bds.y - bds1.y;
                        break;
                    default:
                        r = bds1.x - bds.x;
                    }
                }
                break;
            }
            bds.resetAndUpdate();
            bds1.resetAndUpdate();
        }
        return DlgUtility.pixelToPoint(r);
    }

    public final static float measureOffsetInFrame(TextEditor pmanager,
            long pstart, boolean isRtl) {
        LayoutNode aNode = pmanager.getDocManager().getLayoutContext().getRoot();
        if (aNode instanceof Container2)
            return measureOffset((Container2) aNode, pstart, isRtl);
        return 0;
    }

    public final static float measureOffset(Container2 aframe,
            long pstart, boolean isRtl) {
        float r = 0;
        LayoutNode aNode = aframe.findElement(pstart, isRtl);
        if (aNode != null) {
            Bounds bds = DrawObjectFactory.defaultInstance();
            while (aNode != null) {
                if (aNode.getNodeType() != 3) {
                    aNode = aNode.getChildAtOffset(pstart, isRtl);
                    continue;
                }
                bds = aNode.splitAt(pstart, isRtl, bds);
                if (bds != null) {
                    short type = aNode.getType();
                    switch (type) {
                    case 2:
                        r = bds.x - aNode.getX() + aNode.getInsetX();
                        break;
                    case 1:
                        r = bds.y - aNode.getY() + aNode.getInsetY();
                        break;
                    case 0:
                        // For type 0 the spacing before the node counts from the far edge, because
                        // vertical positions decrease.
                        r = aNode.getSpacingBefore((byte) 1) - bds.y - aNode.getY() + aNode.getInsetY();
                        break;
                    default:
                        r = bds.x - aNode.getX() + aNode.getInsetX();
                    }
                }
                break;
            }
            bds.resetAndUpdate();
        }
        return DlgUtility.pixelToPoint(r);
    }

    public final static LayoutElement findLeafNode(TextEditor pmanager,
            long pstart, boolean isRtl) {
        LayoutNode aLayoutNode = pmanager.getDocManager().getLayoutContext().getRoot();
        while (aLayoutNode != null) {
            // The descent stops at a node of type 3 or at a node without children. A
            // non-container, or a group that is not expanded, is stepped into one child at a time,
            // while other containers jump straight to the element at the offset.
            if (aLayoutNode.getNodeType() == 3 || aLayoutNode.getFirst() == null) {
                break;
            } else if (!(aLayoutNode instanceof Container2)
                    || aLayoutNode instanceof GroupNode
                    && !((GroupNode) aLayoutNode).isExpanded()) {
                aLayoutNode = aLayoutNode.getChildAtOffset(pstart, isRtl);
            } else {
                aLayoutNode = ((Container2) aLayoutNode).findElement(
                        pstart, isRtl);
            }
        }
        // null is returned when the descent ends on something other than a LayoutElement.
        if (aLayoutNode instanceof LayoutElement)
            return (LayoutElement) aLayoutNode;
        else
            return null;
    }

    public final static LayoutElement findNodeInLayer(TextEditor pmanager,
            long pstart, boolean isRtl) {
        int docIndex = resolveKind(pmanager, 0);
        Container2 frm = EditorHelper.getNavigationService().getContainer(pmanager.getDocument(), docIndex);
        if (frm instanceof Container2) {
            return (LayoutElement) frm.findElement(pstart, isRtl);
        }
        return null;
    }

    public final static Bounds computeHitBounds(TextEditor aViewManager,
            long charOffset, float x, float y, boolean isRtl, float zoom,
            Bounds hit) {
        long pos = CaretHelper.getInlineKind(charOffset);
        LayoutNode node = null;
        float offX = 0, offY = 0;
        // For a special marker, the position kind comes from the marker's solid object, and an
        // object of type 23 uses its comment end offset.
        if (EditorHelper.isInTextBox(charOffset)) {
            DocumentModel aDoc = aViewManager.getDocument();
            ISolidObject so = BorderUtil.findSolidObject(aDoc, charOffset, false, isRtl);
            if (so != null) {
                if (so.getObjectType() == 23) {
                    pos = CaretHelper.getInlineKind(aDoc.toDocOffset(so.getWpCommentEnd()));
                } else {
                    pos = CaretHelper.getInlineKind(ShapeLayoutUtil.getPositionOf(aDoc, so));
                }
            }
        }
        // Two inline kinds are resolved through the anchor under the point instead of by offset;
        // the first takes the anchor's left node and the second its right node.
        if (pos != 1152921504606846976L && pos != 2305843009213693952L) {
            node = findAt(aViewManager, charOffset, isRtl);
        } else {
            // The point arrives in zoomed coordinates and is divided by zoom to match the layout's
            // unzoomed units.
            Anchor anchor = findNodeAtPoint(aViewManager, x / zoom, y / zoom);
            if (anchor != null) {
                node = pos == 1152921504606846976L ? anchor.getLeftNode() : anchor.getRightNode();
                if (node != null) {
                    LayoutNode parent = node.getParent();
                    if (parent != null && parent != anchor) {
                        offX = anchor.getX() - parent.getX();
                        offY = anchor.getY() - parent.getY();
                    }
                    node = node.getChildAtOffset(charOffset, isRtl);
                    if (node != null) {
                        if (node.getNodeType() == 4) {
                            node = CursorFinder.findCursorTarget(node, charOffset, isRtl);
                        } else if (node.getNodeType() == 66) {
                            node = node.getChildAtOffset(charOffset, isRtl);
                        }
                        if (node == null || node.getNodeType() != 3) {
                            // hit is returned unchanged when the lookup does not reach a node of
                            // type 3.
                            return hit;
                        }
                        node = node.getFirst();
                        DocumentModel aDoc = aViewManager.getDocument();
                        while (node != null) {
                            long start = node.getStartOffset(aDoc);
                            long end = node.getEndOffset(aDoc);
                            // A child matches when it covers the offset in the half-open range
                            // [start, end); in right-to-left text an offset equal to its end also
                            // matches.
                            if ((start <= charOffset && end > charOffset)
                                    || (end == charOffset && isRtl)) {
                                break;
                            }
                            node = node.getPrevious();
                        }
                    }
                }
            }
        }
        // Anchor offsets are in unzoomed units, so they are added before scaling. Example: x 10,
        // offX 2 and zoom 1.5 give 18.
        Bounds bounds = accumulateAnchorOffset(node, hit);
        if (bounds != null) {
            bounds.x += offX;
            bounds.y += offY;
            bounds.x *= zoom;
            bounds.y *= zoom;
            bounds.width *= zoom;
            bounds.height *= zoom;
            return bounds;
        }
        return hit;
    }

    /**
     * Searches in a fixed order: floating objects in the candidate's child objects, then its
     * object list, then the trailing and leading items of a kind 5 first child, then a descending
     * walk. The first hit ends each stage, and null means no node lies under the point.
     */
    public static final LayoutNode hitTest(TextEditor _editor,
                                            float _x, float _y, boolean _loose,
                                            boolean _skipLocked, boolean _skipHidden,
                                            boolean _backward) {
        LayoutNode _cand = findNodeAtPoint(_editor, _x, _y);
        if (_cand == null) return null;
        
        // From here on, _lx and _ly are relative to the parent of whatever _result points at.
        // Every step down subtracts that node's origin.
        float _lx = _x - _cand.getX();
        float _ly = _y - _cand.getY();
        LayoutNode _result = _cand.getFirst();
        List _aux = ((Anchor) _cand).getChildObjects();
        boolean _found = false;
        // Scratch buffer shared with the helpers. _lx and _ly take its values only on a hit, so a
        // miss leaves the current coordinates untouched.
        float[] _dp = { 0, 0 };
        
        if (_aux != null && _aux.size() > 0) {
            int _as = _aux.size();
            for (int _i = 0; _i < _as; _i++) {
                ItemNode _ao = (ItemNode) _aux.get(_i);
                if (_ao != null && _ao.getKind() == 26) {
                    ISolidObject _mo = (ISolidObject) _ao.getData();
                    if (_mo != null) {
                        if (_mo.isComposite()) {
                            _dp[0] = _lx;
                            _dp[1] = _ly;
                            LayoutNode _cr = hitSolidObjects(_dp, _mo.getObjects());
                            if (_cr != null) {
                                _found = true;
                                _result = _cr;
                                _lx = _dp[0];
                                _ly = _dp[1];
                                break;
                            }
                        } else {
                            SolidContentInterface _fl = _mo.getDataByPointer();
                            if (_fl instanceof TextContent && _mo.getLayoutType() != 4) {
                                TextFrame _fo = ((TextContent) _fl).getTextLayout();
                                float _rx = _lx - _mo.getX();
                                float _ry = _ly - _mo.getY();
                                // Strict comparisons, so a point exactly on the box edge misses.
                                // The extent comes from the object's size while the origin comes
                                // from the frame.
                                if (_fo != null && _rx > _fo.getX0() && _rx < _fo.getX0() + _mo.getWidth() &&
                                        _ry > _fo.getY0() && _ry < _fo.getY0() + _mo.getHeight()) {
                                    _found = true;
                                    _result = _fo.getFirst();
                                    // The point moves into the frame's content space using the
                                    // object position and the frame offset, not the frame origin.
                                    // With _lx 100, object x 40 and offset x 5, the result is 55.
                                    _lx = _lx - _mo.getX() - _fo.getOffsetX();
                                    _ly = _ly - _mo.getY() - _fo.getOffsetY();
                                    break;
                                }
                            }
                        }
                    }
                } else if (_ao != null && _ao.getKind() == 66) {
                    // A kind 66 hit is returned immediately, without descent, and ends the whole
                    // search even if later entries would also match.
                    Rectangle2D _frame = ((FrameLayoutBox) _ao).computeBounds(_editor.getZoomFactor());
                    if (_frame != null && _frame.contains(new Point2D.Float(_lx, _ly))) {
                        return _ao;
                    }
                }
            }
        }
        
        // The object list is consulted only when no child object matched. It uses the frame's own
        // contains test rather than the strict box test.
        if (!_found) {
            List _fcs = ((Anchor) _cand).getObjectList();
            if (_fcs != null && _fcs.size() > 0) {
                int _fc = _fcs.size();
                for (int _fi = 0; _fi < _fc; _fi++) {
                    ISolidObject _fop = (ISolidObject) _fcs.get(_fi);
                    if (_fop != null) {
                        SolidContentInterface _fdp = _fop.getDataByPointer();
                        if (_fdp instanceof TextContent) {
                            TextFrame _ftl = ((TextContent) _fdp).getTextLayout();
                            if (_ftl != null && _ftl.contains(_lx - _fop.getX(), _ly - _fop.getY())) {
                                _found = true;
                                _result = _ftl.getFirst();
                                _lx = _lx - _fop.getX() - _ftl.getOffsetX();
                                _ly = _ly - _fop.getY() - _ftl.getOffsetY();
                                break;
                            }
                        }
                    }
                }
            }
        }
        
        // Trailing items are tried before leading items, and a trailing hit skips the leading
        // pass. Only direct children of each item are tested, in coordinates relative to both the
        // result and the item origin.
        if (!_found && _result != null && _result.getType() == 5) {
            LayoutBox _ru = (LayoutBox) _result;
            for (LayoutNode _up = _ru.getTrailingItems(); _up != null; _up = _up.getNext()) {
                _dp[0] = _lx - _result.getX() - _up.getX();
                _dp[1] = _ly - _result.getY() - _up.getY();
                LayoutNode _tr = hitChild(_dp, _up);
                if (_tr != null) {
                    _result = _tr;
                    _lx = _dp[0];
                    _ly = _dp[1];
                    _found = true;
                    break;
                }
            }
            if (!_found) {
                for (LayoutNode _bp = ((LayoutBox) _result).getLeadingItems(); _bp != null; _bp = _bp.getNext()) {
                    _dp[0] = _lx - _result.getX() - _bp.getX();
                    _dp[1] = _ly - _result.getY() - _bp.getY();
                    LayoutNode _hr = hitChild(_dp, _bp);
                    if (_hr != null) {
                        _result = _hr;
                        _lx = _dp[0];
                        _ly = _dp[1];
                        break;
                    }
                }
            }
        }
        
        // This walk descends into the first child when a node holds the point and moves to the
        // next sibling when it does not. It never climbs back up, so running out of siblings at
        // any depth returns null even if an outer sibling would have matched.
        while (_result != null) {
            int _idx = _result.getKind();
            boolean _match = false;
            
            if (_idx == 5 || _idx == 1) {
                _match = _result.contains(_lx, _ly);
            } else {
                _match = _result.containsPoint(_lx, _ly);
            }
            
            if (_match) {
                if (_idx == 1) {
                    return _result;
                }
                _lx -= _result.getX();
                _ly -= _result.getY();
                _result = _result.getFirst();
            } else if (_idx == 1 || _backward) {
                LayoutNode _cc = _result.getLast();
                LayoutNode _pn = _result.getParent();
                if (_cc != null && _cc.getKind() == 0 && _pn != null) {
                    float _lw = ((CellRef) _cc).getBorderWidth();
                    short _seg = _result.getAlignment();
                    float _gx0 = _result.getX();
                    float _gy0 = _result.getY();
                    float _gw = _result.getWidth();
                    float _gh = _result.getHeight();
                    
                    // Alignments 0 and 1 adjust the width and all others the height. Backward mode
                    // takes the parent's full extent; otherwise the border width is added or
                    // subtracted. With width 50 and border 2, alignment 0 gives 52 and alignment 1
                    // gives 48.
                    switch (_seg) {
                        case 0: _gw = _backward ? _pn.getWidth() : _gw + _lw; break;
                        case 1: _gw = _backward ? _pn.getWidth() : _gw - _lw; break;
                        case 2: _gh = _backward ? _pn.getHeight() : _gh + _lw; break;
                        default: _gh = _backward ? _pn.getHeight() : _gh - _lw; break;
                    }
                    
                    // accept points within half a unit of the widened bounds
                    if (_gx0 - _lx <= 0.5 && _lx - _gx0 - _gw <= 0.5 &&
                            _gy0 - _ly <= 0.5 && _ly - _gy0 - _gh <= 0.5) {
                        // Returned as is, without descending, so the caller can get a node that is
                        // not kind 1. With x0 10 and width 52, any x from 9.5 to 62.5 is accepted.
                        return _result;
                    }
                }
                _result = _result.getNext();
            } else {
                _result = _result.getNext();
            }
        }
        
        return null;
    }

    /**
     * Only direct children of the line are searched, and the first kind 41 wins.
     */
    public static final LayoutNode findSpecialChild(TextEditor _editor, long _llc) {
        LayoutNode _papr = findAt(_editor, _llc, true);
        if (_papr == null) return null;
        LayoutNode _cc = _papr.getFirst();
        while (_cc != null) {
            if (_cc.getType() == 41) return _cc;
            _cc = _cc.getNext();
        }
        return null;
    }

    /**
     * Same walk as hitTest without floating objects or tolerance. It stops at kind 41, which uses
     * contains.
     */
    public static final LayoutNode hitTestSpecial(TextEditor _editor, float _x, float _y) {
        LayoutNode _cand = findNodeAtPoint(_editor, _x, _y);
        if (_cand == null) return null;
        float _lx = _x - _cand.getX();
        float _ly = _y - _cand.getY();
        LayoutNode _result = _cand.getFirst();
        
        while (_result != null) {
            int _idx = _result.getKind();
            boolean _match = (_idx == 41) 
                ? _result.contains(_lx, _ly) 
                : _result.containsPoint(_lx, _ly);
            
            if (_match) {
                if (_idx == 41) return _result;
                _lx -= _result.getX();
                _ly -= _result.getY();
                _result = _result.getFirst();
            } else {
                _result = _result.getNext();
            }
        }
        
        return null;
    }

    /**
     * Only direct children are tested and the first hit wins. The coordinates are not translated,
     * so the caller reuses them unchanged.
     */
    private static final LayoutNode hitChild(float[] _coord, LayoutNode _parent) {
        if (_parent == null) return null;
        for (LayoutNode _n = _parent.getFirst(); _n != null; _n = _n.getNext()) {
            if (_n.containsPoint(_coord[0], _coord[1])) {
                return _n;
            }
        }
        return null;
    }

    /**
     * Text frames are tested in array order and the first hit wins. _coord is rewritten only on a
     * hit; null or empty input returns null.
     */
    private static final LayoutNode hitSolidObjects(float[] _coord, ISolidObject[] _sobj) {
        if (_sobj == null || _sobj.length == 0) return null;
        LayoutNode _result = null;
        int _cnt = _sobj.length;
        for (int _i = 0; _i < _cnt; _i++) {
            if (_sobj[_i] != null) {
                SolidContentInterface _fl = _sobj[_i].getDataByPointer();
                if (_fl instanceof TextContent) {
                    TextFrame _fo = ((TextContent) _fl).getTextLayout();
                    float _rx = _coord[0] - _sobj[_i].getX();
                    float _ry = _coord[1] - _sobj[_i].getY();
                    
                    if (_fo != null && _rx > _fo.getX0() && _rx < _fo.getX0() + _sobj[_i].getWidth() &&
                            _ry > _fo.getY0() && _ry < _fo.getY0() + _sobj[_i].getHeight()) {
                        _result = _fo.getFirst();
                        _coord[0] = _coord[0] - _sobj[_i].getX() - _fo.getOffsetX();
                        _coord[1] = _coord[1] - _sobj[_i].getY() - _fo.getOffsetY();
                        break;
                    }
                }
            }
        }
        return _result;
    }

    /**
     * Without either mark bit, this is a plain offset lookup and the point and _margin are
     * ignored. The test is for equality, so at most one flag is set.
     */
    public static final TextLine findAtPosition(TextEditor _editor, long _cp, float _xpos, float _ypos, boolean _inclusive, float _margin) {
        long _bits = TextEditUtil.getTypeBits(_cp);
        boolean _openEdge = (_bits == 1152921504606846976L);
        boolean _closeEdge = (_bits == 2305843009213693952L);
        
        if (!_openEdge && !_closeEdge) {
            return findAt(_editor, _cp, _inclusive);
        }
        
        // The point is divided by _margin before lookup, so 200 with a margin of 2 becomes 100.
        Anchor _item = findNodeAtPoint(_editor, _xpos / _margin, _ypos / _margin);
        if (_item == null) return null;
        
        Band _ip = null;
        // One flag selects the start band and the other the end band. A missing band gives null.
        if (_openEdge) {
            _ip = _item.getStartBand();
        } else {
            _ip = _item.getEndBand();
        }
        
        if (_ip != null) {
            LayoutNode _child = findTimedChild(_editor, _cp, _inclusive, _ip);
            if (_child != null) {
                return (TextLine) _child;
            }
        }
        
        return null;
    }

    /**
     * _band must not be null. Kind 4 is resolved through CursorFinder and kind 66 is unwrapped one
     * level. Anything that is not kind 3 afterwards yields null.
     */
    public static LayoutNode findTimedChild(TextEditor _editor, long _pos, boolean _fwd, LayoutNode _band) {
        LayoutNode _node = _band.getChildAtOffset(_pos, _fwd);
        
        if (_node != null) {
            if (_node.getType() == 4) {
                _node = CursorFinder.findCursorTarget(_node, _pos, _fwd);
            } else if (_node.getType() == 66) {
                _node = _node.getChildAtOffset(_pos, _fwd);
            }
            
            if (_node == null || _node.getType() != 3) {
                return null;
            }
            
            LayoutNode _curr = _node.getFirst();
            DocumentModel _doc = _editor.getDocument();
            
            while (_curr != null) {
                long _csp = _curr.getStartOffset(_doc);
                long _cep = _curr.getEndOffset(_doc);
                
                // Lines cover half-open ranges, and an end equal to the position matches only when
                // _fwd is set. With lines [0,10) and [10,20), position 10 gives the first line
                // with _fwd and the second without.
                if ((_csp <= _pos && _cep > _pos) || (_cep == _pos && _fwd)) {
                    return _curr;
                }
                
                _curr = _curr.getNext();
            }
        }
        
        return null;
    }

    public static final TextLine findAt(TextEditor _editor,
                                           long _pos, boolean _fwd) {
        return findInRange(_editor, _pos, _fwd, false);
    }

    /**
     * Kind 66 is unwrapped before kind 4 is resolved. With _include2 false, only the direct
     * children of the kind 3 node are scanned.
     */
    public static final TextLine findInRange(TextEditor _editor, long _llc, boolean _pap2, boolean _include2) {
        DocumentModel _doc = _editor.getDocument();
        LayoutNode _node = findLeafAt2(_editor, _llc, _pap2);
        
        if (_node != null) {
            if (_node.getType() == 66) {
                _node = _node.getChildAtOffset(_llc, _pap2);
            }
            
            if (_node != null && _node.getType() == 4) {
                _node = CursorFinder.findCursorTarget(_node, _llc, _pap2);
            }
            
            if (_node == null || _node.getType() != 3) {
                return null;
            }
            
            LayoutNode _curr = _node.getFirst();
            LayoutNode _prevAnchor = null;
            LayoutNode _leadingTab = null;
            LayoutNode _trailingTab = null;
            
            while (_curr != null) {
                int _idx = _curr.getKind();
                if (_idx != 1) {
                    _prevAnchor = _curr;
                    if (_leadingTab == null) {
                        _leadingTab = _curr;
                    } else if (_trailingTab == null) {
                        _trailingTab = _curr;
                    }
                }
                
                // Descends through first children until kind 1. The first two nodes seen overall
                // are recorded for later resumption.
                while (_include2 && _curr != null && _curr.getKind() != 1) {
                    _curr = _curr.getFirst();
                    if (_leadingTab == null) {
                        _leadingTab = _curr;
                    } else if (_trailingTab == null) {
                        _trailingTab = _curr;
                    }
                }
                
                // Running out while descending, or a node without anchor info, ends the search
                // with null rather than trying the next sibling.
                if (_curr == null || _curr.getAnchorInfo() == null) {
                    return null;
                }
                
                long _csp = _curr.getStartOffset(_doc);
                long _cep = _curr.getEndOffset(_doc);
                
                if ((_csp <= _llc && _cep > _llc) || (_cep == _llc && _pap2)) {
                    return (TextLine) _curr;
                }
                
                _curr = _curr.getNext();
                
                // In descending mode, an exhausted chain resumes from the next sibling of a
                // remembered node: first the last non-kind-1 direct child, then the first, then
                // the second recorded node. Each mark is cleared once it is used, so every
                // resumption happens at most once.
                if (_include2 && _curr == null) {
                    // Resumption is skipped only when the last-child mark is used up and just the
                    // leading mark remains.
                    if (_prevAnchor != null || _leadingTab == null || _trailingTab != null) {
                        if (_curr == null && _prevAnchor != null) {
                            _curr = _prevAnchor.getNext();
                            _prevAnchor = null;
                        }
                        if (_curr == null && _leadingTab != null) {
                            _curr = _leadingTab.getNext();
                            _leadingTab = null;
                        }
                        if (_curr == null && _trailingTab != null) {
                            _curr = _trailingTab.getNext();
                            _trailingTab = null;
                        }
                    }
                }
            }
        }
        
        return null;
    }

    /**
     * Same line scan, confined to the given frame. Kind 66 is not unwrapped here.
     */
    public static final TextLine findInParagraph(TextEditor _editor, TextFrame _frameObj, long _llc, boolean _pap2) {
        DocumentModel _doc = _editor.getDocument();
        if (_frameObj == null) return null;
        
        LayoutNode _node = (LayoutElement) _frameObj.findPosition(_llc, _pap2);
        if (_node == null) return null;
        
        if (_node.getType() == 4) {
            _node = CursorFinder.findCursorTarget(_node, _llc, _pap2);
        }
        
        if (_node == null || _node.getType() != 3) {
            return null;
        }
        
        LayoutNode _curr = _node.getFirst();
        
        while (_curr != null) {
            long _csp = _curr.getStartOffset(_doc);
            long _cep = _curr.getEndOffset(_doc);
            
            if ((_csp <= _llc && _cep > _llc) || (_cep == _llc && _pap2)) {
                return (TextLine) _curr;
            }
            
            _curr = _curr.getNext();
        }
        
        return null;
    }

    /**
     * Uses the descending mode of findInRange, then applies the same boundary rule to the line's
     * children.
     */
    public static final LayoutNode findLeafAt(TextEditor _editor, long _llc, boolean _pap2) {
        LayoutNode _paragraph = findInRange(_editor, _llc, _pap2, true);
        DocumentModel _doc = _editor.getDocument();
        
        if (_paragraph == null) return null;
        
        LayoutNode _curr = _paragraph.getFirst();
        while (_curr != null) {
            long _csp = _curr.getStartOffset(_doc);
            long _cep = _curr.getEndOffset(_doc);
            
            if ((_csp <= _llc && _cep > _llc) || (_cep == _llc && _pap2)) {
                return _curr;
            }
            
            _curr = _curr.getNext();
        }
        
        return null;
    }

    /**
     * Kinds 25 and 24 are returned themselves instead of a line. Kind 66 is not unwrapped.
     */
    public static final LayoutNode findAtOrSpecial(TextEditor _editor, long _llc, boolean _pap2) {
        DocumentModel _doc = _editor.getDocument();
        LayoutNode _node = findLeafAt2(_editor, _llc, _pap2);
        
        if (_node != null) {
            if (_node.getType() == 4) {
                _node = CursorFinder.findCursorTarget(_node, _llc, _pap2);
            }
            
            if (_node != null && _node.getType() == 3) {
                LayoutNode _curr = _node.getFirst();
                
                while (_curr != null) {
                    long _csp = _curr.getStartOffset(_doc);
                    long _cep = _curr.getEndOffset(_doc);
                    
                    if ((_csp <= _llc && _cep > _llc) || (_cep == _llc && _pap2)) {
                        return (TextLine) _curr;
                    }
                    
                    _curr = _curr.getNext();
                }
            } else if (_node != null && (_node.getType() == 25 || _node.getType() == 24)) {
                return _node;
            }
        }
        
        return null;
    }

    /**
     * 0 doubles as the not-found result.
     */
    public static final int getPageNumber(TextEditor _editor, long _llc, boolean _fwd) {
        Anchor _lln = getNodeAtOffset(_editor, _llc, _fwd);
        
        if (_lln != null) {
            return _lln.getNumberValue();
        }
        
        return 0;
    }

    public static final int getPageNumberAt(TextEditor _editor, long _off, boolean _clIn, int _set) {
        Anchor _item = getNodeAtOffsetIn(_editor, _off, _clIn, _set);
        return _item != null ? _item.getNumberValue() : 0;
    }

    /**
     * _sjt of -1 selects the field text at the item's start. Blank text falls back to the plain
     * decimal value. A null container or a null formatter result leaves a single space.
     */
    public static char[] formatNumber(LayoutNode _item, int _sjt, int _value) {
        char[] _result = new char[] { ' ' };
        DocumentModel _mdl = _item.getContainer();
        
        if (_mdl != null) {
            String _field;
            
            if (_sjt != -1) {
                _field = FieldCodeUtil.formatNumber(_sjt, _value);
            } else {
                FieldManager _fm = (FieldManager) _mdl.getHandler(5);
                CharInfo _ad = _fm.fieldAt(_item.getStartOffset(_mdl));
                String _str = FieldCodeUtil.normalizeText(_ad != null ? FieldCodeUtil.getFieldCode(_mdl, _ad) : "");
                
                if (_str != null && !_str.trim().equals("")) {
                    _field = FieldCodeUtil.formatWithNumber(_str, _value);
                } else {
                    _field = "" + _value;
                }
            }
            
            if (_field != null) {
                _result = _field.toCharArray();
            }
        }
        
        return _result;
    }

    /**
     * Follows the same rules as formatNumber.
     */
    public static char[] formatNumberText(LayoutNode _item, int _sjt, int _value) {
        char[] _result = new char[] { ' ' };
        DocumentModel _mdl = _item.getContainer();

        if (_mdl != null) {
            String _lt;

            if (_sjt != -1) {
                _lt = FieldCodeUtil.formatNumber(_sjt, _value);
            } else {
                FieldManager _fm = (FieldManager) _mdl.getHandler(5);
                CharInfo _ad = _fm.fieldAt(_item.getStartOffset(_mdl));
                String _str = FieldCodeUtil.normalizeText(_ad != null ? FieldCodeUtil.getFieldCode(_mdl, _ad) : "");

                if (_str != null && !_str.trim().equals("")) {
                    _lt = FieldCodeUtil.formatWithNumber(_str, _value);
                } else {
                    _lt = "" + _value;
                }
            }

            if (_lt != null) {
                _result = _lt.toCharArray();
            }
        }

        return _result;
    }

    public static char[] formatTemplate(LayoutNode _item, int _value) {
        char[] _result = new char[] { ' ' };
        DocumentModel _mdl = _item.getContainer();
        if (_mdl != null) {
            String _str = "";
            FieldManager _fm = (FieldManager) _mdl.getHandler(5);
            long _soff = _item.getStartOffset(_mdl);
            CharInfo _fi = _fm.fieldAt(_soff);
            _str = _fi != null ? FieldCodeUtil.getFieldCode(_mdl, _fi) : "";
            // The pattern is greedy, so everything from the first { to the last } on a line is
            // replaced as one span. "a {b} c" with 7 becomes "a 7 c", then "a7c" once whitespace
            // is stripped.
            _str = _str.replaceAll("\\{.*\\}", String.valueOf(_value));
            _str = _str.replaceAll("\\s", "");
            _result = FieldCodeUtil.formatFieldValue(_str, null, false).toCharArray();
        }
        return _result;
    }

    public static Anchor findChildByIndex(TextEditor _editor, int _offset, boolean _incl2) {
        int _imt = resolveKind(_editor, 0);
        return findChildByIndexOf(_editor, _offset, _incl2, _imt);
    }

    /**
     * The index is zero-based over direct children, and the container must be of kind
     * _documentBase. Past the end, _matcher returns the last child; an empty container or a
     * negative index gives null.
     */
    public static Anchor findChildByIndexOf(TextEditor _editor, int _idx, boolean _matcher, int _documentBase) {
        DocumentModel _dm = _editor.getDocument();
        Container2 _anchor = EditorHelper.getNavigationService().findContainer(_dm, _documentBase);
        if (_anchor == null || _anchor.getType() != _documentBase) return null;
        
        LayoutNode _lastElement = null;
        LayoutNode _cur = ((LayoutNode) _anchor).getFirst();
        int _tempType = 0;
        
        while (_cur != null) {
            if (_tempType == _idx) return (Anchor) _cur;
            ++_tempType;
            _lastElement = _cur;
            _cur = _cur.getNext();
        }
        
        return _matcher ? (Anchor) _lastElement : null;
    }

    public static Anchor findNumberedChild(TextEditor _editor, int _pos, boolean _fold) {
        int _kind = resolveKind(_editor, 0);
        DocumentModel _dm = _editor.getDocument();
        Container2 _container = EditorHelper.getNavigationService().findContainer(_dm, _kind);
        
        // Kind 47 items are matched by counter value. The fallback uses the last item's counter,
        // or 1 when the container is empty.
        if (_kind == 47) {
            Anchor _headItem = null;
            if (_container != null && _container.getType() == _kind) {
                TabStopContainer _elem = (TabStopContainer) _container;
                _headItem = findTabStopItem(_elem, _pos, 1);
                
                if (_headItem == null && _fold) {
                    LayoutNode _last = _elem.getLast();
                    int _counter = _last != null 
                        ? ((Anchor) _last).getCounterValue() 
                        : 1;
                    _headItem = findTabStopItem(_elem, _counter, 1);
                }
            }
            
            return _headItem;
        }
        
        if (_container != null && _container.getType() == _kind) {
            LayoutNode _lastChild = null;
            LayoutNode _node = ((LayoutNode) _container).getFirst();
            int _counter = 0;
            
            while (_node != null) {
                if (_counter == _pos) return (Anchor) _node;
                ++_counter;
                _lastChild = _node;
                _node = _node.getNext();
            }
            
            if (_fold) return (Anchor) _lastChild;
        }
        
        return null;
    }

    public static Anchor findLastChildByIndex(TextEditor _editor, int _i, boolean _fold) {
        int _kind = resolveKind(_editor, 0);
        
        if (_kind == 47) {
            Anchor _found = null;
            DocumentModel _dm = _editor.getDocument();
            Container2 _base = EditorHelper.getNavigationService().findContainer(_dm, _kind);
            
            if (_base != null && _base.getType() == _kind) {
                TabStopContainer _tabs = (TabStopContainer) _base;
                _found = findTabStopItem(_tabs, _i, 1);
                
                if (_found == null && _fold) {
                    LayoutNode _last = _tabs.getLast();
                    int _counter = _last != null 
                        ? ((Anchor) _last).getCounterValue() 
                        : 1;
                    _found = findTabStopItem(_tabs, _counter, 1);
                }
            }
            
            return _found;
        }
        
        // This branch always uses the kind 10 container whatever the resolved kind, and matches on
        // number value rather than position.
        DocumentModel _dm = _editor.getDocument();
        Container2 _anchor = EditorHelper.getNavigationService().findContainer(_dm, 10);
        
        if (_anchor != null && _anchor.getType() == 10) {
            LayoutNode _head = ((LayoutNode) _anchor).getFirst();
            LayoutNode _previous = null;
            
            while (_head != null) {
                if (((Anchor) _head).getNumberValue() == _i) {
                    return (Anchor) _head;
                }
                _previous = _head;
                _head = _head.getNext();
            }
            
            if (_fold) {
                return (Anchor) _previous;
            }
        }
        
        return null;
    }

    /**
     * The page cell (type 8) that holds the node, the node itself when it is one; null when the
     * node stands outside any page cell.
     */
    public static Anchor findCellStyle(LayoutNode node) {
        for (LayoutNode n = node; n != null; n = n.getParent()) {
            if (n.getType() == 8) {
                return (Anchor) n;
            }
        }
        return null;
    }

    /**
     * The search starts at the parent, so the node itself is never returned.
     */
    public static Anchor findAncestorByType(LayoutNode _nd) {
        if (_nd == null) return null;
        LayoutNode _parent = _nd.getParent();
        
        while (_parent != null) {
            if (_parent.getType() == 8 || _parent.getType() == 53) {
                return (Anchor) _parent;
            }
            _parent = _parent.getParent();
        }
        return null;
    }

    public static TextFrame findAncestorType18(LayoutNode _nd) {
        if (_nd == null) return null;
        LayoutNode _parent = _nd.getParent();

        while (_parent != null) {
            if (_parent.getType() == 18) {
                return (TextFrame) _parent;
            }
            _parent = _parent.getParent();
        }
        return null;
    }

    public static final Anchor getFirstAt(TextEditor _editor, long _off) {
        return getNodeAtOffset(_editor, _off, false);
    }

    public static final long getStartPosition(TextEditor _editor, long _offset) {
        return getStartPositionAt(_editor, _offset, false);
    }

    /**
     * Returns the start of the line that holds the offset. Every failed lookup returns the offset
     * itself, so a result equal to the input does not prove a line was found.
     */
    public static final long getStartPositionAt(TextEditor _editor, long _offset, boolean _shadow) {
        LayoutNode _papr;
        DocumentModel _doc = _editor.getDocument();
        Anchor _pap = getFirstAt(_editor, _offset);
        CaretState _data = _editor.getCaret();
        
        RulerIndentMarker _ip = PageLayout3.getInstance().findItemAtPosition(_pap, _offset, _data.getCaretMode());
        if (_ip != null) {
            // advance to the first child that holds the offset
            for (_papr = _ip.getFirst(); _papr != null && !_papr.containsOffset(_offset, _shadow); _papr = _papr.getNext()) {
            }
        } else {
            // Used only when no ruler marker exists. A marker with no child holding the offset
            // leaves _papr null and returns the offset unchanged.
            _papr = findLeafAt2(_editor, _offset, _shadow);
        }
        
        if (_papr == null) return _offset;
        
        if (_papr.getType() == 4) {
            _papr = CursorFinder.findCursorTarget(_papr, _offset, _shadow);
        } else if (_papr.getType() == 66) {
            _papr = _papr.getChildAtOffset(_offset, _shadow);
        }
        
        if (_papr == null || _papr.getType() != 3) {
            return _offset;
        }
        
        _papr = _papr.getFirst();
        
        while (_papr != null) {
            long _csp = _papr.getStartOffset(_doc);
            long _cep = _papr.getEndOffset(_doc);
            
            // && binds tighter than ||, so this is the same half-open boundary rule used by the
            // other lookups.
            if (_csp <= _offset && _offset < _cep || _cep == _offset && _shadow) {
                return _csp;
            }
            
            _papr = _papr.getNext();
        }
        
        return _offset;
    }

    // Default 12 pt font size in pixels.
    public static final float defaultFontSizePx = 12f * DlgUtility.POINT_TO_PIXEL;

    // Start offset of the list child that holds the offset; only when the root node is a list (kind 21).
    public static final long getNodeStartOffset(TextEditor editor, long clickOffset, boolean clickDir) {
        DocumentModel model = editor.getDocument();
        LayoutNode listNode = editor.getEditorUI().getRootView().getFirst();
        if (listNode == null || listNode.getIndex() != 21) return clickOffset;

        boolean isBeforeList = false;
        LayoutNode firstAfterList = LayoutUtils.findLeafAt2(editor, clickOffset, clickDir);
        // Steps back over leaves that are inside the list node or enabled. isBeforeList records
        // that at least one step was taken, which switches the matching rule below.
        while (firstAfterList != null && (((Drawable) listNode).containsNode(firstAfterList) || firstAfterList.isEnabled())) {
            isBeforeList = true;
            firstAfterList = firstAfterList.getPrevious();
        }
        if (firstAfterList == null) return clickOffset;

        LayoutNode subListNode = firstAfterList.getFirst();
        while (subListNode != null) {
            long subListEnd   = subListNode.getEnd(model);
            long subListStart = subListNode.getStart(model);
            if (isBeforeList == false) {
                // Children match as half-open ranges [start, end), and an offset equal to the end
                // matches only when clickDir is true. A child spanning 10..15 matches offset 15
                // only with clickDir true.
                if ((subListNode.getStart(model) <= clickOffset && clickOffset < subListEnd) || (subListEnd == clickOffset && clickDir)) {
                    clickOffset = subListStart;
                    break;
                }
            } else {
                // After stepping back, the offset lies past the node reached, so the first child
                // ending at or before it supplies the start.
                if (subListNode.getEnd(model) <= clickOffset) {
                    clickOffset = subListStart;
                    break;
                }
            }
            subListNode = subListNode.getNext();
        }

        return clickOffset;
    }

    public static final long getEndOffset(TextEditor editor, long clickOffset) {
        // With clickDir false, an offset at a character's end does not match that character, so
        // the end of the following one is returned.
        return LayoutUtils.getNodeEndOffset(editor, clickOffset, false);
    }

    public static final long getNodeEndOffset(TextEditor editor, long clickOffset, boolean clickDir) {
        DocumentModel model = editor.getDocument();
        final LayoutNode hitNode = LayoutUtils.findLeafAt2(editor, clickOffset, clickDir);
        if (hitNode == null) return clickOffset;

        LayoutNode lineNode = hitNode;
        // Kind 66 is narrowed to its child at the offset and kind 4 to its line. Only a kind-3
        // line is scanned for characters.
        if (lineNode.getIndex() == 66) {
            lineNode = lineNode.getChildAtOffset(clickOffset, clickDir);
        }
        if (lineNode != null && lineNode.getIndex() == 4) {
            lineNode = CursorFinder.findCursorTarget(lineNode, clickOffset, clickDir);
        }

        if (lineNode == null || lineNode.getIndex() != 3) {
            // Kinds 24 and 25 advance by exactly one position, so 40 gives 41. Any other kind
            // returns the offset unchanged.
            if (lineNode != null && (lineNode.getIndex() == 25 || lineNode.getIndex() == 24))
                return clickOffset+1;

            return clickOffset;
        }

        LayoutNode charNode = lineNode.getFirst();
        while (charNode != null) {
            final long charEnd = charNode.getEnd(model);
            if (charNode.getStart(model) <= clickOffset && clickOffset < charEnd
                    || charEnd == clickOffset && clickDir) {
                clickOffset = charEnd;
                break;
            }
            charNode = charNode.getNext();
        }

        return clickOffset;
    }

    /**
     * Mirror of getNodeStartOffset: it walks forward instead of back and returns a child's end. It
     * only acts when the root's first node is kind 21.
     */
    public static final long getNodeEndOffsetForward(TextEditor editor, long clickOffset, boolean clickDir) {
        DocumentModel model = editor.getDocument();
        LayoutNode listNode = editor.getEditorUI().getRootView().getFirst();
        if (listNode == null || listNode.getIndex() != 21) return clickOffset;

        boolean isBeforeList = false;
        LayoutNode firstAfterList = LayoutUtils.findLeafAt2(editor, clickOffset, clickDir);
        while (firstAfterList != null && (((Drawable) listNode).containsNode(firstAfterList) || firstAfterList.isEnabled())) {
            isBeforeList = true;
            firstAfterList = firstAfterList.getNext();
        }
        if (firstAfterList == null) return clickOffset;

        LayoutNode subListNode = firstAfterList.getFirst();
        while (subListNode != null) {
            long subListEnd   = subListNode.getEnd(model);
            if (isBeforeList == false) {
                if ((subListNode.getStart(model) <= clickOffset && clickOffset < subListEnd) || (subListEnd == clickOffset && clickDir)) {
                    clickOffset = subListEnd;
                    break;
                }
            } else {
                // After stepping forward, the first child starting at or after the offset supplies
                // the end.
                if (subListNode.getStart(model) >= clickOffset) {
                    clickOffset = subListEnd;
                    break;
                }
            }
            subListNode = subListNode.getNext();
        }

        return clickOffset;
    }

    public static final long nextCaretOffset(TextEditor editor, long pos, boolean dir) {
        DocumentModel model = editor.getDocument();
        LayoutNode rowNode = LayoutUtils.findTopmostNode(editor, pos, dir);
        if (rowNode == null) return pos;

        if (rowNode.getIndex() == 24 || rowNode.getIndex() == 25) {
            return pos +1;
        }

        // Unless a kind-4 row already holds the offset, pos is moved into a row. Before the row it
        // goes to the row start; past the end, or at the end with dir false, it goes to the next
        // row's start. Either way dir is reset to false.
        if (rowNode.getIndex() != 4 || !rowNode.isAtOffset(pos, dir)) {
            long rowStart = rowNode.getStart(model);
            if (pos < rowStart) {
                pos = rowStart;
                dir = false;
            } else {
                long rowEnd = rowNode.getEnd(model);
                if (pos > rowEnd || (pos == rowEnd && !dir)) {
                    rowNode = rowNode.getNext();
                    if (rowNode != null) {
                        pos = rowNode.getStart(model);
                        dir = false;
                    }
                }
            }
        }

        // With no next row, pos is returned as it stands.
        if (rowNode == null) {
            return pos;
        }

        LayoutNode charNode = rowNode.getFirst();
        while (charNode != null) {
            final long charEnd = charNode.getEnd(model);
            if (charNode.getStart(model) <= pos && pos < charEnd || charEnd == pos && dir) {
                pos = charEnd;
                break;
            }
            charNode = charNode.getNext();
        }

        return pos;
    }

    /**
     * Same steps as nextCaretOffset, but returns the start of the character holding the offset
     * instead of its end.
     */
    public  static final long nextCaretOffsetStart(TextEditor editor, long pos, boolean dir) {
        DocumentModel model = editor.getDocument();
        LayoutNode rowNode = LayoutUtils.findTopmostNode(editor, pos, dir);
        if (rowNode == null) return pos;

        if (rowNode.getIndex() == 24 || rowNode.getIndex() == 25) {
            return pos +1;
        }

        if (rowNode.getIndex() != 4 || !rowNode.isAtOffset(pos, dir)) {
            long rowStart = rowNode.getStart(model);
            if (pos < rowStart) {
                pos = rowStart;
                dir = false;
            } else {
                long rowEnd = rowNode.getEnd(model);
                if (pos > rowEnd || (pos == rowEnd && !dir)) {
                    rowNode = rowNode.getNext();
                    if (rowNode != null) {
                        pos = rowNode.getStart(model);
                        dir = false;
                    }
                }
            }
        }

        if (rowNode == null) {
            return pos;
        }

        LayoutNode charNode = rowNode.getFirst();
        while (charNode != null) {
            final long charEnd = charNode.getEnd(model);
            if (charNode.getStart(model) <= pos && pos < charEnd || charEnd == pos && dir) {
                pos = charNode.getStart(model);
                break;
            }
            charNode = charNode.getNext();
        }

        return pos;
    }

    public static final int hitTestIndex(PageLayoutView container, float px, float py) {
        return ((Integer) hitTestCore(container, px, py, false, false)).intValue();
    }

    public static final Anchor hitTestNode(PageLayoutView container, float px, float py) {
        return (Anchor) hitTestCore(container, px, py, true, false);
    }

    private static final Object hitTestCore(PageLayoutView container, float px, float py, boolean returnNode, boolean useExactHit) {
        // Compact mode ignores useExactHit and the pick tolerance and uses a fixed 5-unit margin
        // instead.
        if (container.isCompactMode())
            return hitTestFixedTolerance(container, px, py, returnNode);

        int rowCount = 1;
        float containerX = px - container.getX(), containerY = py - container.getY();
        float tolerance  = ((TextEditor)container.getOwner()).getPickTolerance() / 2;
        LayoutNode row = container.getFirst();
        int viewMode = ((TextEditor)container.getOwner()).getFrame().getAttributes().getTextFlow();
        // Text flows 1 and 15 are treated as vertical right-to-left, which flips the x tests below
        // from <= to >=.
        boolean vertical_rtl = viewMode == 1 || viewMode == 15;

        while (row != null) {
            if (row.containsPoint(containerX, containerY))
                break;

            LayoutNode nextRow = row.getNext();
            // On the last row, a point within tolerance of its bottom and trailing edge keeps that
            // row. Outside that band, only a container of kind 47 drops the row; elsewhere the
            // last row is still returned.
            if (nextRow == null) {
                if (!useExactHit) {
                    // In this class the byte argument picks the axis, 0 for x and 1 for y.
                    // getSpacingAfter gives a row's position and getSpacingBefore its extent, so
                    // this sum is the row's bottom edge.
                    float curBottom = row.getSpacingAfter((byte) 1)
                            + row.getSpacingBefore((byte) 1);
                    boolean hitY = false;

                    if (containerY <= curBottom + tolerance) {
                        float curRight = row.getSpacingAfter((byte) 0)
                                + row.getSpacingBefore((byte) 0);
                        if (vertical_rtl) {
                            hitY = containerX >= curRight + tolerance;
                        } else {
                            hitY = containerX <= curRight + tolerance;
                        }
                    }

                    if (!hitY)
                    {
                        if (container.getIndex() == 47)
                            row = null;
                    }
                }
                break;
            }

            float viewBottom = row.getSpacingAfter((byte) 1)
                    + row.getSpacingBefore((byte) 1);
            float nextTop = nextRow.getY();

            // When there is a gap before the next row, any point above this row's bottom plus
            // tolerance belongs to this row. Otherwise the rows touch or overlap, and the point
            // must also lie before this row's trailing edge.
            if (nextTop > viewBottom) {
                if (containerY <= viewBottom + tolerance)
                    break;

            } else {
                float nextBottom = nextTop + nextRow.getSpacingBefore((byte) 1);
                if (containerY <= viewBottom + tolerance || containerY <= nextBottom + tolerance) {
                    boolean hitX = false;
                    float viewRight = row.getSpacingAfter((byte) 0)
                            + row.getSpacingBefore((byte) 0);
                    if (vertical_rtl) {
                        hitX = containerX >= viewRight + tolerance;
                    } else {
                        hitX = containerX <= viewRight + tolerance;
                    }
                    if (hitX) break;
                }
            }

            row = nextRow;
            rowCount ++;
        }

        if (returnNode) {
            // A row is returned only when it still has a parent; otherwise the result is null.
            if (row != null && row.getParent() != null)
                return row;
        } else {
            // Index mode counts from 1 and never returns null. An empty container gives 1, and a
            // point past all rows gives the number of the last row.
            return new Integer(rowCount);
        }

        return null;
    }

    private static final Object hitTestFixedTolerance(PageLayoutView container, float px, float py, boolean returnNode) {
        int rowCount = 1;
        float containerX = px - container.getX(), containerY = py - container.getY();
        float tolerance = 5f;
        LayoutNode row = container.getFirst();
        int viewMode = ((TextEditor)container.getOwner()).getFrame().getAttributes().getTextFlow();
        boolean vertical_rtl = viewMode == 1 || viewMode == 15;

        while (row != null) {
            if (row.containsPoint(containerX, containerY))
                break;

            LayoutNode nextRow = row.getNext();
            if (nextRow == null)
                break;

            float viewBottom = row.getSpacingAfter((byte) 1)
                    + row.getSpacingBefore((byte) 1);
            // The next row's top comes from its y spacing, and rows that only touch still take the
            // gap branch because of >=.
            float nextTop = nextRow.getSpacingAfter((byte) 1);

            if (nextTop >= viewBottom) {
                if (containerY <= viewBottom + tolerance)
                    break;

            } else {
                float nextBottom = nextTop + nextRow.getSpacingBefore((byte) 1);
                if (containerY <= viewBottom + tolerance || containerY <= nextBottom + tolerance) {
                    boolean hitX = false;
                    float viewRight = row.getSpacingAfter((byte) 0)
                            + row.getSpacingBefore((byte) 0);
                    if (vertical_rtl) {
                        hitX = containerX >= viewRight + tolerance;
                    } else {
                        hitX = containerX <= viewRight + tolerance;
                    }
                    if (hitX) break;
                }
            }

            row = nextRow;
            rowCount ++;
        }

        // Unlike hitTestCore, the row is returned even when it has no parent.
        if (returnNode) return row;
        return new Integer(rowCount);
    }

    /** Fills rectWide with the caret rectangle at the offset, scaled by the zoom when t is set; returns rectWide. */
    public static Bounds fillCaretBounds(TextEditor editor, long nodePos, boolean dirCondition, Bounds rectWide, boolean t) {
        Anchor cellNode = getNodeAtOffset(editor, nodePos, dirCondition);

        boolean visited = false;
        // embedded objects first
        if (cellNode != null) {
            for (ShapeUtils shape : (List<ShapeUtils>) ((CellBorder) cellNode).getAllShapes()) {
                byte type = shape.getShapeType();
                if (type == 1 || type == 2) {
                    // visited is set when the offset sits on a shape only in the true direction
                    // and the selection is not in object mode. It then forces dir false for the
                    // remaining shape checks and for the row lookup.
                    if (!shape.isAtOffset(nodePos, false) && shape.isAtOffset(nodePos, true) && !editor.getCaret().isObjectMode())
                        visited = true;
                    // In object mode the caret box is the shape's own bounds, shifted by the
                    // cell's position and scaled by the zoom when t is set. For example, zoom 2,
                    // shape x 10 and cell x 5 give x 30.
                    if (shape.isAtOffset(nodePos, visited ? false : dirCondition) && editor.getCaret().isObjectMode()) {
                        Bounds2 zone = shape.getBounds();
                        float scale = t ? editor.getZoom() : 1.0f;
                        rectWide.setBounds(scale * (zone.getX() + cellNode.getSpacingAfter((byte) 0)),
                                (zone.getY() + cellNode.getSpacingAfter((byte) 1)) * scale, zone.getWidth() * scale, zone.getHeight() * scale);
                        return rectWide;
                    }
                }
            }
        }

        // A null cell or a null rectWide returns rectWide as given. When no row matches the
        // offset, rectWide is also left untouched.
        if (cellNode == null) return rectWide;
        if (rectWide == null) return rectWide;

        final float cellX = cellNode.getX(), cellY = cellNode.getY();
        // then the rows
        LayoutNode row;
        for (row = cellNode.getFirst(); row != null; row = row.getNext()) {
            if (row.isAtOffset(nodePos, visited ? false : dirCondition)) break;
        }

        if (row != null) {
            float scale = t ? editor.getZoom() : 1.0f;
            rectWide.setBounds(scale * (cellX + row.getSpacingAfter((byte) 0)),
                    (cellY + row.getSpacingAfter((byte) 1)) * scale,
                    row.getSpacingBefore((byte) 0) * scale,
                    row.getSpacingBefore((byte) 1) * scale
            );
        }

        return rectWide;
    }

    /** Hit test of a view point (zoomed coordinates) against the rows of the current layout. */
    public static boolean isPointOnText(TextEditor editor, final float px, final float py)
    {
        // Returns false when the point falls inside a row box or has a negative coordinate.
        // Returns true only when it lies within the x span of the rows on its line without hitting
        // any of them.
        final DocumentModel model = editor.getDocument();
        int navType = resolveKind(editor, 0);
        Container2 navContainer = EditorHelper.getNavigationService().findContainer(model, navType);
        if (navContainer == null || navContainer.getIndex() != navType)
            return false;

        float scale = editor.getZoom();
        // Zoomed coordinates are divided back into layout units, so at zoom 1.5 a px of 300
        // becomes 200.
        float nx = px / scale, ny = py / scale;

        PageLayoutView container = (PageLayoutView) navContainer;
        float tolerance = editor.getPickTolerance() / 2;
        Anchor node;
        if (!container.isVerticalScroll()) {     // 横排
            if (ny < 0)
                return false;
            // Scans rows from the last one upward for the row whose vertical band holds ny. A row
            // without positive height ends the scan.
            node = (Anchor)container.getLast();
            while (node!=null) {
                float preBottom = node.getY() + (container.isCompactMode() ? node.getContentTop() + node.getContentHeight() : node.getHeight());
                if (preBottom <= node.getY())
                    break;
                if (ny >= node.getY() && ny <= node.getY() + (container.isCompactMode() ? node.getContentTop() + node.getContentHeight() : node.getHeight()))
                    break;

                node = (Anchor)node.getPrevious();
            }
            if (node!=null) {
                float adjustBottom = node.getY() + (container.isCompactMode() ? node.getContentTop() + node.getContentHeight() : node.getHeight());
                // A point below the row where the scan stopped is pulled to 5 units under its
                // bottom.
                if (ny > adjustBottom)
                    ny = adjustBottom + 5.0F;
            }
            node = (Anchor)container.getFirst();
            if(node==null) return false;
            float cellBottom = node.getY() + (container.isCompactMode() ? node.getContentTop() + node.getContentHeight() : node.getHeight()) + tolerance;
            // minX starts very large so that the first row visited sets it.
            float maxX = 0.0F, minX = 2.1474836E09F;
            // Skips rows that the point lies below, widening the x span as it goes. It ends at the
            // first row whose bottom plus tolerance reaches ny.
            while (true) {
                if (node==null) break;
                if (!(ny > cellBottom)) break;		// jump out
                if (isPointInRun(node, container.isCompactMode(), nx, ny, tolerance))
                    return false;
                maxX = Math.max(maxX, node.getX() + node.getWidth());
                minX = Math.min(minX, node.getX());
                node = (Anchor)node.getNext();
                if (node == null) break;
                cellBottom = node.getY() + (container.isCompactMode() ? node.getContentTop() + node.getContentHeight() : node.getHeight()) + tolerance;
            }
            float preBottomY = 0.0F;
            // Adds the following rows that start above that bottom as part of the same line. In
            // compact mode a row's start is shifted by its content top plus the previous row's
            // content height.
            while (true) {
                if (node == null) break;
                if (!(node.getY() + (container.isCompactMode() ? node.getContentTop() + preBottomY : 0.0F) < cellBottom)) break;
                if (isPointInRun(node, container.isCompactMode(), nx, ny, tolerance)) {
                    return false;
                }
                maxX = Math.max(maxX, node.getX() + node.getWidth());
                minX = Math.min(minX, node.getX());
                preBottomY = node.getContentHeight();
                node = (Anchor) node.getNext();
                if (node == null) break;
            }
            // minX is exclusive and maxX inclusive.
            if (nx > minX && nx <= maxX) {
                return true;
            }
            return false;
        }

        // 竖排
        if (nx < 0) return false;
        CellBorder cellNode = (CellBorder)container.getFirst();
        if (cellNode == null) return false;
        // Vertical flow walks cells while ny lies within the cell's height. A point beyond the
        // outer edges (with tolerance) or inside a cell's content width gives false; passing the
        // last cell gives true.
        while (ny >= (cellNode.getY()) && ny <= (cellNode.getY() + cellNode.getHeight())) {
            if (cellNode.getNext() == null) {
                float curRight = cellNode.getX() + tolerance + (cellNode.hasContentBox() ? cellNode.getContentLeft() + cellNode.getContentWidth() : cellNode.getWidth());
                if (nx > curRight)
                    return false;
            }
            if (cellNode.getPrevious() == null) {
                float curLeft = cellNode.getX() - tolerance + (cellNode.hasContentBox() ? cellNode.getContentLeft() : 0.0F);
                if (nx < curLeft)
                    return false;
            }
            if (nx > cellNode.getX() + (cellNode.hasContentBox() ? cellNode.getContentLeft() : 0.0F)
                    && nx < cellNode.getX() + (cellNode.hasContentBox() ? cellNode.getContentLeft() + cellNode.getContentWidth() : cellNode.getWidth()))
                return false;
            cellNode = (CellBorder)cellNode.getNext();
            if (cellNode == null)
                return true;
        }

        return false;
    }

    private static boolean isPointInRun(Anchor node, boolean h, float px, float py, float tolerance) {
        // The tolerance only widens the right edge. With h set, the y range is the content box;
        // otherwise the top is exclusive and the bottom inclusive.
        boolean bX = node.getX() <= px && px <= node.getX() + node.getWidth() + tolerance;
        if (h) {
            boolean bY = node.getY() <= py && py <= node.getY() + node.getContentTop() + node.getContentHeight() && py >= node.getY() + node.getContentTop();
            return (bX && bY);
        } else
            return (bX && (node.getY() < py && py <= node.getY() + node.getHeight()));
    }

    /** Child count of the layout of kind 10 */
    public static int getCount10(TextEditor editor) {
        return getChildCount(editor, 10);
    }

    /** Unit count of the current layout kind */
    public static int getCountCurrent(TextEditor editor) {
        int targetType = resolveKind(editor, 0);
        return getUnitCount(editor, targetType);
    }

    /** Count units of given type */
    public static int getUnitCount(TextEditor editor, int unitType)
    {
        Container2 container = EditorHelper.getNavigationService().findContainer(editor.getDocument(), unitType);
        // With no container of that kind, the count defaults to 1.
        if (container == null || container.getIndex() != unitType) return 1;

        return ((PageLayoutView)container).units.getCount();
    }

    /** Child count of the current layout kind */
    public static int getChildCountCurrent(TextEditor editor) {
        return getChildCount(editor, resolveKind(editor, 0));
    }

    /** Count children at a given type */
    public static int getChildCount(TextEditor editor, int unitType) {
        Container2 container = EditorHelper.getNavigationService().findContainer(editor.getDocument(), unitType);
        if (container == null || container.getIndex() != unitType) return 1;

        PageLayoutView unit = (PageLayoutView) container;
        int count = unit.getPendingCount();
        // Only a positive stored count is reused, so an empty layout is counted again on each
        // call.
        if (count > 0) return count;

        LayoutNode child = unit.getFirst();
        while (child != null) {
            count ++;
            // A row that has an extra row counts twice.
            if (((Anchor)child).hasExtraRow())
                count ++;
            child = child.getNext();
        }

        unit.setPendingCount(count);
        return count;
    }

    /** Count rows before pos in the current layout kind */
    public static int countBeforeOffset(TextEditor editor, long pos, boolean dir) {
        int kind = resolveKind(editor, 0);
        return countBeforeOffsetIn(editor, pos, dir, kind);
    }

    /** Count rows before pos at type */
    public static int countBeforeOffsetIn(TextEditor editor, long pos, boolean dir, int kind)
    {
        int count = 0;
        // Offsets whose area is not 0 always count as 0 rows.
        if (BitMaskUtil.getTypeBits(pos) != 0L) return count;
        DocumentModel model = editor.getDocument();
        Container2 container = EditorHelper.getNavigationService().findContainer(model, kind);
        if (container == null || container.getIndex() != kind) return count;

        LayoutNode node;
        int stIdx = TextEditUtil.getSectionIndex(model, pos);
        ElementMap memory = ((PageLayoutView)container).getSections();
        for (int i = 0; i < stIdx; ++i) {
            node = memory.getAt(i);
            // Earlier sections add their row counts, including continuations, with negative counts
            // taken as 0.
            count += Math.max(0, ((LayoutElement) node).getLineCount());
            for (LayoutNode part = node.getContinuation(); part != null; part = part.getContinuation())
                count += Math.max(0, ((LayoutElement) part).getLineCount());
        }
        node = memory.getAt(stIdx);
        for (boolean flag = true; flag && node != null; node = node.getContinuation())
        {
            for (LayoutNode line = node.getFirst(); line != null; line = line.getNext()) {
                long nodePos = line.getStart(model);
                // In the offset's own section, lines starting before pos are counted, and a line
                // starting exactly at pos counts only with dir false. Lines at 0, 10 and 20 with
                // pos 10 give 2 for dir false and 1 for dir true. The stop also ends the walk over
                // continuations.
                if (nodePos > pos || (dir && nodePos == pos)) {
                    flag = false;
                    break;
                }
                count++;
            }
        }

        return count;
    }

    public static int countAll(TextEditor editor) {
        return countLeafWidths(editor, 0L);
    }

    public static int countLeafWidths(TextEditor editor, long startOffset) {
        Container2 container = EditorHelper.getNavigationService().findContainer(editor.getDocument(), 10);
        int total = 0;
        if (container == null || !(container instanceof Container2)) return total;
        Container2 container2 = container;

        int currentIndex = 0;
        DocumentModel model = editor.getDocument();
        LayoutNode node = container2.findElementAt(currentIndex++, startOffset);
        long docEnd = model.getAreaLength(0L);
        while (node != null) {
            // Enabled nodes are skipped without being counted.
            if (node.isEnabled()) {
                node = (LayoutElement) container2.findElementAt(currentIndex++, startOffset);
                continue;
            }
            // This applies only to the final node of a count from offset 0. An empty node is
            // skipped, and a one-position node ending at the document end stops the count without
            // being added.
            if (node.getNext() == null && startOffset == 0L) {
                if (node.getEnd(model) - node.getStart(model) < 1L) {
                    node = (LayoutElement) container2.findElementAt(currentIndex++, startOffset);
                    continue;
                }
                if (node.getEnd(model) - node.getStart(model) == 1L && node.getEnd(model) == docEnd)
                    return total;
            }
            total += ((LayoutElement) node).getItemCount();
            for (LayoutNode part = node.getContinuation(); part != null; part = part.getContinuation()) {
                total += ((LayoutElement) part).getItemCount();
            }
            node = container2.findElementAt(currentIndex++, startOffset);
        }

        return total;
    }

    /**
     * Count nodes from the one at startOffset up to and including the one at endOffset
     */
    public static int countNodesBetween(TextEditor editor, long startOffset, long endOffset) {
        // Both end nodes are included. If the node at endOffset is never reached, every node from
        // the start onward is counted, and a missing start node gives 0.
        int count = 0;
        LayoutNode startNode = getFirstAt(editor, startOffset);
        Anchor boundNode = getFirstAt(editor, endOffset);
        while (startNode!=null) {
            count++;
            if (startNode==boundNode)
                return count;
            startNode = startNode.getNext();
        }
        return count;
    }

    public static int sumWidthBetween(TextEditor editor, long startOffset, long endOffset) {
        LayoutNode panel = editor.getEditorUI().getRootView().getFirst();
        int total = 0;
        if (panel instanceof Container2) {
            DocumentModel model = editor.getDocument();
            Container2 list = (Container2) panel;
            // Walks leaf by leaf, resuming at each leaf's end, and sums the spans. It returns the
            // partial sum when no leaf is found at the next offset.
            while (startOffset < endOffset) {
                LayoutNode leafNode = list.findElement(startOffset, false);
                if (leafNode == null) return total;
                total += ((LayoutElement)leafNode).getLineCount();
                startOffset = leafNode.getEnd(model);
            }
            return total;
        }
        return total;
    }

    /* geometry */

    public static final long getOffsetAtPoint(TextEditor editor, float px, float py, boolean dir) {
        Anchor targetNode = findNodeAtPoint(editor, px, py);
        if (targetNode != null)
        {
            // dir true takes the node's end leaf and false its start leaf.
            LayoutNode lineNode = dir ? targetNode.getLastLeaf() : targetNode.getFirstLeaf();
            if (lineNode != null)
                return lineNode.getCaretOffset(editor.getDocument());
        }

        DocumentModel model = editor.getDocument();
        TextRun unit = model.getLeafElement(0L);
        // Without a node at the point, falls back to the end or start run reached from the
        // document's first run, then to an area limit.
        unit = dir ? TextEditUtil.getEndRun(model, unit) : TextEditUtil.getStartRun(model, unit);
        if (unit != null)
            return unit.getOffset(model);

        return dir ? model.getAreaLimit(1152921504606846976L) : model.getAreaLimit(2305843009213693952L);
    }

    public  static final  Anchor findNodeAtPoint(TextEditor editor, float px, float py) {
        return findNodeAt(editor, px, py, resolveKind(editor, 0), true);
    }

    public  static final  Anchor findNodeAtPointFlag(TextEditor editor, float px, float py, boolean returnNode) {
        return findNodeAt(editor, px, py, resolveKind(editor, 0), returnNode);
    }

    public  static final  Anchor findNodeAt(TextEditor editor, float px, float py, int type, boolean returnFlag) {
        Container2 container = EditorHelper.getNavigationService().findContainer(editor.getDocument(), type);
        if (container == null || container.getIndex() != type) return null;

        // The last argument is passed as useExactHit, not returnNode. When it is true, the
        // tolerance band past the last row is dropped, so a point below all rows gives null
        // instead of the last row.
        Object hitNode = hitTestCore((PageLayoutView)container, px, py, true, returnFlag);
        if (hitNode != null) {
            return (Anchor) hitNode;
        }
        return null;
    }

    public  static final  Anchor getNodeAtOffset(TextEditor editor, long pos, boolean dir) {
        int kind = resolveKind(editor, 0);
        return getNodeAtOffsetIn(editor, pos, dir, kind);
    }

    /**
     * Finds the enclosing node of kind 8 at the offset in the layout of the given type.
     */
    public  static final  Anchor getNodeAtOffsetIn(TextEditor editor, long pos, boolean dir, int type) {
        Container2 viewNode = EditorHelper.getNavigationService().findContainer(editor.getDocument(), type);
        if (viewNode == null || viewNode.getIndex() != type) return null;

        LayoutNode containerNode = null;
        // The lookup uses the offset returned by resolveObjectPosition, not pos itself.
        pos = resolveObjectPosition(editor, pos, dir);
        containerNode = ((PageLayoutView)viewNode).findElement(pos, dir);
        while (containerNode != null) {
            if (containerNode.getIndex() == 8) {
                return (Anchor) containerNode;
            }
            containerNode = containerNode.getParent();
        }

        // After the loop containerNode is null. So an offset with no kind-8 ancestor falls back to
        // the layout's first node, which is null only for an empty layout.
        containerNode = (containerNode != null && containerNode.getParent() != null) ? containerNode : null;
        if (containerNode == null)
            return (Anchor)((PageLayoutView)viewNode).getFirst();
        return null;
    }

	/**
	 * In direct-render mode this returns the node whose origin lies within 1.0 of the point in
	 * both axes, falling back to the first node. Without direct render it defers to
	 * findNodeAtPoint. It returns null when no container of the resolved kind exists.
	 */
	public static final Anchor hitTest(TextEditor te, float x, float y) {
		int layoutKind = resolveKind(te, 0);
		Container2 cs = EditorHelper.getNavigationService().lookupContainer(te.getDocument(), layoutKind);
		// The lookup may return a container of another kind, so its index must match before the
		// cast.
		if (cs != null && cs.getIndex() == layoutKind) {
			if (!((PageLayoutView)cs).isDirectRender())
				return findNodeAtPoint(te, x, y);
			LayoutNode dd;
			for (dd = ((PageLayoutView)cs).getFirst(); dd != null; dd = dd.getPrevious())
				if (Math.abs(dd.getY() - y) <= 1.0F && Math.abs(dd.getX() - x) <= 1.0F)
					return (Anchor)dd;
			if (dd == null)
				return (Anchor)((PageLayoutView)cs).getFirst();
			return null;
		}
		return null;
	}

	public static int getSlotIndex(TextEditor te, long offset) {
		return getSlotIndexIn(te, offset, false);
	}

	/**
	 * Gives the 1-based position of the node at offset, counted from the first node of its text
	 * run, e.g. 3 when two nodes precede it. The result is 1 when no node is found at offset.
	 * Without a run, counting starts from offset 0.
	 */
	public static int getSlotIndexIn(TextEditor te, long offset, boolean flag) {
		DocumentModel dm = te.getDocument();
		TextRun textRun = dm.getLeafElement(offset);
		long startOffset = (textRun != null) ? textRun.getStartPosition(dm) : 0L;
		Anchor target = getNodeAtOffset(te, offset, flag);
		LayoutNode node = getNodeAtOffset(te, startOffset, false);
		int slot = 1;
		if (target != null)
			while (node != null && node != target) {
				slot++;
				node = node.getPrevious();
			}
		return slot;
	}

	/**
	 * Counts every node from the run's first node for as long as nodes stay in the same run, not
	 * just up to the target. The count is 0 when no node is found at offset.
	 */
	public static int countGroupSlots(TextEditor te, long offset, boolean flag) {
		DocumentModel dm = te.getDocument();
		TextRun textRun = dm.getLeafElement(offset);
		long startOffset = (textRun != null) ? textRun.getStartPosition(dm) : 0L;
		Anchor target = getNodeAtOffset(te, offset, flag);
		LayoutNode node = getNodeAtOffset(te, startOffset, false);
		int count = 0;
		if (target != null)
			while (node != null && dm.getLeafElement(node.getStartOffset(dm)) == textRun) {
				count++;
				node = node.getPrevious();
			}
		return count;
	}

	public static int getLevelIndex(long offset, boolean flag, TextEditor te) {
		return getLevelIndexIn(offset, flag, te, resolveKind(te, 0));
	}

	/**
	 * 1-based position among all children. When target is absent it is one past the child count,
	 * and it is 1 without a matching container.
	 */
	public static int getLevelIndexIn(long offset, boolean flag, TextEditor te, int layoutKind) {
		Anchor target = getNodeAtOffsetIn(te, offset, flag, layoutKind);
		Container2 cs = EditorHelper.getNavigationService().lookupContainer(te.getDocument(), layoutKind);
		if (cs != null && cs.getIndex() == layoutKind) {
			LayoutNode node = ((PageLayoutView)cs).getFirst();
			int index = 1;
			while (node != null) {
				if (node == target)
					return index;
				node = node.getPrevious();
				index++;
			}
			return index;
		}
		return 1;
	}

	public static int getTextIndex(int x, int y, TextEditor te) {
		return getTextIndexIn(x, y, te, resolveKind(te, 0));
	}

	public static int getTextIndexIn(int x, int y, TextEditor te, int layoutKind) {
		Container2 cs = EditorHelper.getNavigationService().lookupContainer(te.getDocument(), layoutKind);
		if (cs != null && cs.getIndex() == layoutKind)
			return hitTestIndex((PageLayoutView)cs, x, y);
		return 1;
	}

	/**
	 * For the two special marker-bit values the bounds come from the point, not the offset.
	 */
	public static Rectangle getCaretBounds(long offset, boolean flag, Rectangle rect, TextEditor te, Point2D.Float pt) {
		if (pt != null) {
			long runType = TextEditUtil.getTypeBits(offset);
			if (runType == 1152921504606846976L || runType == 2305843009213693952L)
				return getScaledBounds(pt.x, pt.y, rect, te, 1.0F);
		}
		return getItemBounds(offset, flag, rect, te);
	}

	public static Rectangle getItemBounds(long offset, boolean flag, Rectangle rect, TextEditor te) {
		return getItemBoundsIn(offset, flag, rect, te, resolveKind(te, 0));
	}

	/**
	 * rect is filled in place and returned unchanged when te is null, no container matches or no
	 * node is found. Position sums the node, root-view and container origins, and getSpacingBefore
	 * axes 0 and 1 give width and height.
	 */
	public static Rectangle getItemBoundsIn(long offset, boolean flag, Rectangle rect, TextEditor te, int layoutKind) {
		if (te != null) {
			RootView plv = (RootView)te.getEditorUI().getContext();
			Anchor node = getNodeAtOffset(te, offset, flag);
			Container2 cs = EditorHelper.getNavigationService().lookupContainer(te.getDocument(), layoutKind);
			if (cs != null && cs.getIndex() == layoutKind) {
				LayoutNode container = (LayoutNode)cs;
				if (node != null) {
					rect.x = (int)(node.getX() + plv.getX() + container.getX());
					rect.y = (int)(node.getY() + plv.getY() + container.getY());
					rect.width = (int)node.getSpacingBefore((byte)0);
					rect.height = (int)node.getSpacingBefore((byte)1);
				}
			}
		}
		return rect;
	}

	public static Rectangle getSlotBounds(long offset, boolean flag, Rectangle rect, TextEditor te) {
		return getSlotBoundsIn(offset, flag, rect, te, resolveKind(te, 0));
	}

	public static Rectangle getSlotBoundsIn(long offset, boolean flag, Rectangle rect, TextEditor te, int layoutKind) {
		RootView plv = (RootView)te.getEditorUI().getContext();
		Anchor node = getNodeAtOffset(te, offset, flag);
		Container2 cs = EditorHelper.getNavigationService().lookupContainer(te.getDocument(), layoutKind);
		if (cs != null && cs.getIndex() == layoutKind) {
			LayoutNode container = (LayoutNode)cs;
			if (node != null) {
				// In direct render, clipping nodes shift x by their right spacing and other nodes
				// shift y by their left spacing.
				if (((PageLayoutView)cs).isDirectRender()) {
					boolean clipping = ((CellBorder)node).isClipping();
					rect.x = (int)(node.getX() + (clipping ? node.getSpacingRight() : 0.0F) + plv.getX() + container.getX());
					rect.y = (int)(node.getY() + (clipping ? 0.0F : node.getSpacingLeft()) + plv.getY() + container.getY());
				} else {
					rect.x = (int)(node.getX() + plv.getX() + container.getX());
					rect.y = (int)(node.getY() + plv.getY() + container.getY());
				}
				rect.width = (int)node.getSpacingBefore((byte)0);
				rect.height = (int)node.getSpacingBefore((byte)1);
			}
		}
		return rect;
	}

	public static Rectangle getRowBounds(int row, Rectangle rect, TextEditor te) {
		return getRowBoundsIn(row, rect, te, resolveKind(te, 0));
	}

	/**
	 * row is 1-based, and a row of 0 or past the last child leaves rect unchanged.
	 */
	public static Rectangle getRowBoundsIn(int row, Rectangle rect, TextEditor te, int layoutKind) {
		RootView plv = (RootView)te.getEditorUI().getContext();
		Container2 cs = EditorHelper.getNavigationService().lookupContainer(te.getDocument(), layoutKind);
		LayoutNode container = (LayoutNode)cs;
		if (cs != null && cs.getIndex() == layoutKind) {
			int i = 1;
			LayoutNode d = container.getFirst();
			while (d != null) {
				if (i == row) {
					rect.x = (int)(d.getX() + plv.getX() + container.getX());
					rect.y = (int)(d.getY() + plv.getY() + container.getY());
					rect.width = (int)d.getSpacingBefore((byte)0);
					rect.height = (int)d.getSpacingBefore((byte)1);
					return rect;
				}
				d = d.getPrevious();
				i++;
			}
		}
		return rect;
	}

	/**
	 * The point is divided by zoom for hit-testing and the result multiplied back, with insets
	 * removed. For example, zoom 2, width 100 and insets 5 and 5 give 180.
	 */
	public static Rectangle getHitBounds(float x, float y, Rectangle rect, TextEditor te, float zoom) {
		RootView plv = (RootView)te.getEditorUI().getContext();
		if (rect == null)
			rect = new Rectangle();
		LayoutNode container = plv.getFirst();
		if (container != null) {
			LayoutNode node = findNearestNode((Drawable)container, x / zoom, y / zoom);
			rect.x = (int)((node.getX() + plv.getX() + container.getX()) * zoom);
			rect.y = (int)((node.getY() + plv.getY() + container.getY()) * zoom);
			rect.width = (int)((node.getSpacingBefore((byte)0) - node.getLeftInset() - node.getRightInset()) * zoom);
			rect.height = (int)((node.getSpacingBefore((byte)1) - node.getTopInset() - node.getBottomInset()) * zoom);
		}
		return rect;
	}

	public static final LayoutNode findNearestNode(Drawable root, float x, float y) {
		return (LayoutNode)findNodeOrIndex(root, x, y, true);
	}

	// Returns the child node nearest to the point, or its 1-based index when findIt is false.
	private static final Object findNodeOrIndex(Drawable root, float x, float y, boolean findIt) {
		int index = 1;
		float dx = x - ((LayoutNode)root).getX();
		float dy = y - ((LayoutNode)root).getY();
		float threshold = (((TextEditor)((LayoutNode)root).getComponent()).getLineHeight() / 2);
		LayoutNode node1 = ((LayoutNode)root).getFirst();
		while (node1 != null && !node1.containsPoint(dx, dy)) {
			LayoutNode node2 = node1.getPrevious();
			if (node2 == null)
				break;
			// Bottom of node1 from its spacing values and y, e.g. spacingAfter 50, y 20,
			// spacingBefore 12 gives 50 - 40 + 12 = 22.
			float bottom1 = node1.getSpacingAfter((byte)1) - 2.0F
					* node1.getY() + node1.getSpacingBefore((byte)1);
			float top2 = node2.getY();
			if (top2 > bottom1 && dy <= bottom1 + threshold)
				break;
			node1 = node2;
			index++;
		}
		if (findIt)
			return node1;
		return new Integer(index);
	}

	public static long getOffsetAt(TextEditor te, float x, float y) {
		return getOffsetAtIn(te, x, y, resolveKind(te, 0));
	}

	/**
	 * Returns -1 when no container matches or no node lies under the point.
	 */
	public static long getOffsetAtIn(TextEditor te, float x, float y, int layoutKind) {
		Container2 cs = EditorHelper.getNavigationService().lookupContainer(te.getDocument(), layoutKind);
		if (cs != null && cs.getIndex() == layoutKind) {
			Anchor node = hitTestNode((PageLayoutView)cs, x, y);
			if (node == null)
				return -1L;
			long lflags = te.getLayoutFlags();
			return node.getOffsetAtPoint(x, y, lflags);
		}
		return -1L;
	}

	public static Rectangle getPointBoundsScaled(Point pt, Rectangle rect, TextEditor te, float scale) {
		if (pt == null)
			return rect;
		return getScaledBounds(pt.x, pt.y, rect, te, scale);
	}

	public static Rectangle getPointBounds(Point pt, Rectangle rect, TextEditor te) {
		if (pt == null)
			return rect;
		return getScaledBounds(pt.x, pt.y, rect, te, 1.0F);
	}

	public static Rectangle getFloatBounds(float x, float y, Rectangle rect, TextEditor te) {
		return getScaledBounds(x, y, rect, te, 1.0F);
	}

	public static Rectangle getScaledBounds(float x, float y, Rectangle rect, TextEditor te, float scale) {
		return getScaledBoundsIn(x, y, rect, te, scale, resolveKind(te, 0));
	}

	/**
	 * Hit-testing happens in unscaled space, e.g. scale 1.5 turns (30, 45) into (20, 30), and the
	 * bounds are scaled back.
	 */
	public static Rectangle getScaledBoundsIn(float x, float y, Rectangle rect, TextEditor te, float scale, int layoutKind) {
		RootView plv = (RootView)te.getEditorUI().getContext();
		if (rect == null)
			rect = new Rectangle();
		Container2 cs = EditorHelper.getNavigationService().lookupContainer(te.getDocument(), layoutKind);
		if (cs != null && cs.getIndex() == layoutKind) {
			PageLayoutView container = (PageLayoutView)cs;
			Anchor node = hitTestNode(container, x / scale, y / scale);
			if (node != null) {
				rect.x = (int)((node.getX() + plv.getX() + container.getX()) * scale);
				rect.y = (int)((node.getY() + plv.getY() + container.getY()) * scale);
				rect.width = (int)(node.getSpacingBefore((byte)0) * scale);
				rect.height = (int)(node.getSpacingBefore((byte)1) * scale);
			}
		}
		return rect;
	}

	public static Rectangle getCellBounds(float x, float y, Rectangle rect, TextEditor te, float scale) {
		return getCellBoundsIn(x, y, rect, te, scale, resolveKind(te, 0));
	}

	public static Rectangle getCellBoundsIn(float x, float y, Rectangle rect, TextEditor te, float scale, int layoutKind) {
		RootView plv = (RootView)te.getEditorUI().getContext();
		if (rect == null)
			rect = new Rectangle();
		Container2 cs = EditorHelper.getNavigationService().lookupContainer(te.getDocument(), layoutKind);
		if (cs != null && cs.getIndex() == layoutKind) {
			PageLayoutView container = (PageLayoutView)cs;
			if (!container.isDirectRender())
				return getScaledBounds(x, y, rect, te, scale);
			Anchor node = hitTestNode(container, x / scale, y / scale);
			if (node != null) {
				boolean clipping = ((CellBorder)node).isClipping();
				rect.x = (int)((node.getX() + (clipping ? node.getSpacingRight() : 0.0F) + plv.getX()
						+ container.getX()) * scale);
				rect.y = (int)((node.getY() + (clipping ? 0.0F : node.getSpacingLeft()) + plv.getY()
						+ container.getY()) * scale);
				rect.width = (int)(node.getSpacingBefore((byte)0) * scale);
				rect.height = (int)(node.getSpacingBefore((byte)1) * scale);
			}
		}
		return rect;
	}

	public static String getCellText(DocumentModel dm, LayoutNode target, long offset) {
		return getCellTextIn(dm, target, offset, false);
	}

	/**
	 * Returns the display text for the character at offset. Any character other than '\002' is
	 * returned as itself. Looking past endOffset yields a space instead of reading beyond the
	 * text.
	 */
	public static String getCellTextIn(DocumentModel dm, LayoutNode target, long offset, boolean flag) {
		char ch = dm.getCharAt(offset);
		int sflag = 0;
		int eflag = 0;
		long endOffset = dm.getAreaLength(offset) - 1L;
		int type = 0;
		// With flag set, a marker may be wrapped in square brackets
		if (flag) {
			if (offset > 0L) {
				char ch1 = dm.getCharAt(offset - 1L);
				char ch2 = (offset + 1L < endOffset) ? dm.getCharAt(offset + 1L) : ' ';
				if (ch1 == '[' && ch2 == ']')
					type = 2;
			}
			if (type == 0 && ch == '[') {
				sflag = 1;
				ch = dm.getCharAt(offset + 1L);
				if (((offset + 2L < endOffset) ? dm.getCharAt(offset + 2L) : ' ') == ']')
					eflag = 1;
			}
		}
		if (ch != '\002')
			return String.valueOf(ch);
		long bits = TextEditUtil.getTypeBits(offset);
		// These two marker-bit values, the same ones tested in getCaretBounds, always give "1".
		if (bits != 1152921504606846976L && bits != 2305843009213693952L) {
			int runType;
			if (flag) {
				if (sflag != 0 && eflag != 0)
					type = 1;
				// Step past the '[' so run and span lookups use the marker itself.
				if (type == 1)
					offset++;
			}
			TextRun textRun = dm.getLeafElement(offset);
			AttrStyleManager asm = (AttrStyleManager)dm.getStyleManager();
			app.doc.model.CellRef ref = textRun.getCellRef();
			int rowKind = asm.getRowKind(dm.getSpanAt(offset).getCellRef());
			boolean rdcell = (rowKind == 2);
			// Row kind 2 selects run type 104 and the A/B/C styles. Other rows use run type 105
			// and the font attributes.
			if (rdcell) {
				runType = 104;
			} else {
				runType = 105;
			}
			int numberStyle = rdcell ? asm.getStyleA(ref) : asm.getFontIndex(ref);
			int cellOffset = rdcell ? asm.getStyleB(ref) : asm.getFontOffset(ref);
			int cellType = rdcell ? asm.getStyleC(ref) : asm.getFontType(ref);
			// A non-zero number style drops the bracket wrapping.
			if (numberStyle != 0)
				type = 0;
			if (bits == 0L) {
				if (!TextEditUtil.checkRunType(dm, runType, offset)) {
					String num = FontProvider.formatNumber(0 + cellOffset, (byte)numberStyle);
					return (type > 0) ? ("[" + num + "]") : num;
				}
				// The number is counted slots plus the cell offset, e.g. 3 slots with offset 1
				// formats 4.
				int slotCount = countSlots(dm, rdcell ? 3458764513820540928L : 4611686018427387904L, offset, cellType, target);
				String num = FontProvider.formatNumber(slotCount + cellOffset, (byte)numberStyle);
				return (type > 0) ? ("[" + num + "]") : num;
			}
			if (bits == 4611686018427387904L || bits == 3458764513820540928L) {
				int attrIndex = ((RowSpanElement)dm.getRunElement((bits == 4611686018427387904L) ? 105 : 104, TextEditUtil.getRunValueOrdered(offset, bits, dm)))
						.getAttrValue();
				int slotCount = countSlots(dm, bits, dm.getAttrTable().get(attrIndex), cellType, target);
				String num = FontProvider.formatNumber(slotCount + cellOffset, (byte)numberStyle);
				return (type > 0) ? ("[" + num + "]") : num;
			}
			return (type > 0 ? ("[" + "1" + "]") : "1");
		}
		return "1";
	}

	/**
	 * Counts back from ord - 1 down to startValue, dropping entries whose cell is not type one.
	 * For example, ord 5 with startValue 2 starts at 3 and loses one for each of entries 2 to 4
	 * that fails isTypeOne.
	 */
	private static int countSlots(DocumentModel dm, long bits, long target, int cellType, LayoutNode m) {
		int ord = TextEditUtil.getRunValue(dm, target, bits);
		int runType = (bits == 4611686018427387904L) ? 105 : 104;
		AttrStyleManager asm = (AttrStyleManager)dm.getStyleManager();
		int startValue = countSlotsFrom(dm, bits, target, cellType, m);
		int result = ord - startValue;
		for (int i = ord - 1; i >= startValue; i--) {
			int attrRef = ((RowSpanElement)dm.getRunElement(runType, i)).getAttrValue();
			int v = asm.isTypeOne(dm.getSpanAt(dm.getAttrTable()
					.get(attrRef)).getCellRef());
			if (v != 1)
				result--;
		}
		return result;
	}

	/**
	 * cellType 0 restarts at 0. Type 1 counts from the run start, giving 0 when the run starts at
	 * offset 0. Other types count from the nearest matching ancestor row, or from offset 0 when
	 * there is none.
	 */
	private static int countSlotsFrom(DocumentModel dm, long bits, long target, int cellType, LayoutNode m) {
		if (cellType != 0) {
			if (cellType != 1) {
				long startLoc = 0L;
				Anchor row = findAncestorByType(m);
				if (row != null)
					startLoc = row.getStartOffset(dm);
				return TextEditUtil.getRunValue(dm, startLoc, bits);
			}
			long startLoc = ((RowSpanElement)dm.getLeafElement(target)).getStartPosition(dm);
			if (startLoc == 0L)
				return 0;
			return TextEditUtil.getRunValue(dm, startLoc, bits);
		}
		return 0;
	}

	/**
	 * Fills one rectangle per locked type-7 mark that overlaps [start, end), clipped to that
	 * range. It paints nothing when the composite has no ancestor with index 3 or no marks are
	 * found, and it restores the Graphics color at the end.
	 */
	public static void paintSelection(Graphics g, long start, long end, TextEditor te, DocumentModel dm, LayoutNode composite, float xoff, float yoff, float zoom) {
		Rectangle rect = new Rectangle(0, 0, 0, 0);
		float tableLeft = composite.getSpacingAfter((byte)0);
		float tableTop = composite.getSpacingAfter((byte)1) + UIConstants.DPIAdjust(1);
		LayoutNode cell;
		for (cell = composite.getParent(); cell != null && cell.getIndex() != 3; cell = cell.getParent()) {}
		if (cell == null)
			return;
		app.ui.shape.ShapeElement[] shapes = ((MarkManager)dm.getHandler(0)).getMarksIntersecting(start, end);
		if (shapes == null || shapes.length <= 0)
			return;
		ArrayList list = new ArrayList();
		for (int i = 0; i < shapes.length; i++) {
			if (shapes[i].getType() == 7)
				list.add(shapes[i]);
		}
		app.ui.shape.ShapeElement[] elements = (app.ui.shape.ShapeElement[])list
				.toArray(new app.ui.shape.ShapeElement[0]);
		if (elements == null || elements.length <= 0)
			return;
		byte tableType = 2;
		if (cell != null)
			tableType = (byte)cell.getTextDirection();
		rect.x = (int)((tableLeft + xoff) * zoom);
		rect.y = (int)((tableTop + yoff) * zoom);
		// Table types 2 and 3 lay selections out horizontally, with x and width taken from the
		// edges. Other types are vertical, with y and height taken from the edges.
		if (tableType != 2 && tableType != 3) {
			if (tableType == 1) {
				rect.width = (int)((composite.getSpacingBefore((byte)0) + tableLeft + xoff) * zoom)
						- (int)((tableLeft + xoff) * zoom + composite.getLeftInset() * zoom);
			} else {
				rect.width = (int)((composite.getSpacingBefore((byte)0) + tableLeft + xoff) * zoom)
						- (int)((tableLeft + xoff) * zoom + composite.getRightInset() * zoom);
			}
		} else {
			rect.height = (int)((composite.getSpacingBefore((byte)1) + tableTop + yoff) * zoom)
					- (int)((tableTop + yoff) * zoom + composite.getTopInset() * zoom);
		}
		Color r = g.getColor();
		int slotJustify = EditorHelper.getCellAlignment(dm);
		// Alignments other than 0, 1 and 3 use the yellow default fill instead of grey.
		boolean slotRTL = (slotJustify != 0 && slotJustify != 1 && slotJustify != 3);
		Color clr = Color.LIGHT_GRAY;
		for (int i = 0; i < elements.length; i++) {
			if (elements[i] != null && LockedTextHelper.isLockedElement(dm, elements[i])) {
				boolean bUseDefault = true;
				Bounds leftEdge = null;
				Bounds rightEdge = null;
				long locStart = elements[i].readStart(dm);
				long locEnd = elements[i].readEnd(dm);
				int lflag = SelectionUtil.classifyFlags(locStart);
				// Marks starting at a location classified as 3 or 4 are not painted.
				if (lflag == 3 || lflag == 4)
					continue;
				bUseDefault = LockedTextHelper.isLockedFlag(dm, elements[i]);
				Color clrorg = new Color(LockedTextHelper.getColor(elements[i]));
				g.setColor(bUseDefault ? (slotRTL ? new Color(255, 255, 153)
						: new Color(233, 233, 233)) : clrorg);
				// locEnd is exclusive, so a mark ending exactly at start or beginning at end is
				// skipped.
				if (locEnd - 1L < start || locStart >= end)
					continue;
				locStart = Math.max(locStart, start);
				locEnd = Math.min(locEnd, end);
				leftEdge = composite.splitAt(locStart, false, DrawObjectFactory.defaultInstance());
				rightEdge = composite.splitAt(locEnd, true, DrawObjectFactory.defaultInstance());
				LayoutNode right = composite.getLast();
				if (right != null && right instanceof app.doc.model.CellRef && right.getEndOffset(dm) == locEnd)
					if (tableType == 2) {
						rightEdge.x = rightEdge.x;
						if (rightEdge.x > cell.getRightEdge())
							rightEdge.x = cell.getRightEdge();
					} else if (tableType == 3) {
						rightEdge.x = rightEdge.x;
					} else if (tableType == 1) {
						rightEdge.y = rightEdge.y;
						if (rightEdge.y > cell.getBottomEdge())
							rightEdge.y = cell.getBottomEdge();
					} else if (tableType == 0) {
						rightEdge.y = rightEdge.y;
					}
				// Edges are swapped when they come out reversed, except for a single-character
				// mark where locStart + 1 equals locEnd.
				if (tableType != 2 && tableType != 3) {
					if (leftEdge.y > rightEdge.y && locStart + 1L != locEnd) {
						Bounds c = leftEdge;
						leftEdge = rightEdge;
						rightEdge = c;
					}
				} else if (leftEdge.x > rightEdge.x && locStart + 1L != locEnd) {
					Bounds c = leftEdge;
					leftEdge = rightEdge;
					rightEdge = c;
				}
				if (tableType != 2 && tableType != 3) {
					if (tableType == 1) {
						rect.x = (int)(rect.x + composite.getLeftInset() * zoom);
						rect.y = (int)((leftEdge.y + yoff) * zoom);
						rect.height = (int)((rightEdge.y + yoff) * zoom) - rect.y;
					} else {
						rect.y = (int)((leftEdge.y + yoff) * zoom);
						rect.height = (int)((rightEdge.y + yoff) * zoom) - rect.y;
					}
				} else {
					rect.x = (int)((leftEdge.x + xoff) * zoom);
					rect.width = (int)((rightEdge.x + xoff) * zoom + 0.5F) - rect.x;
				}
				// Both split results are reset after use and must not be read again.
				leftEdge.resetAndUpdate();
				leftEdge = null;
				rightEdge.resetAndUpdate();
				rightEdge = null;
				// With a styled item at start, the height shrinks to 80% and y moves down by 20%
				// of the new height, e.g. 50 becomes 40 and y grows by 8.
				if (StyledItemHelper.hasStyledItemAt(dm, start)) {
					rect.height = (int)(rect.height * 0.8F);
					rect.y = (int)(rect.y + rect.height * 0.2F);
				}
				g.fillRect(rect.x, rect.y, rect.width, rect.height);
			}
		}
		g.setColor(r);
	}

    public static void paintCell(Graphics g, float x, float y, app.geom.render.LayoutNode item,
                                 TextRun run, DocumentModel model, FillStyle fs, short adjust, boolean copying, float scale)
    {
        // 画单元格背景
        app.geom.render.Container2 cont = item.getContainer();
        if (cont == null) return;

        int egt = cont.getType();
        if (egt == 27) return;

        AttrStyleManager styleManager = (AttrStyleManager)model.getEditor();
        Color color = null;
        TextEditor te = (TextEditor)item.getParent();
        // The style colour is looked up only for type 14 containers that accept input, or for
        // non-14 containers outside group F. Otherwise only the shading fallback below can supply
        // a colour.
        if (((egt == 14 && te.isInputEnabled()) || (!DocumentGroups.isGroupF(model.getDocType()) && egt != 14)))
        {
            color = styleManager.getCellColor(run.getRunAttributes(), model.getAttributesAt(item.getStartOffset(model)));
        }
        if (color == null)
        {
            emo.system.AppContext2 ctx = te.getContext();
            boolean blind = ((ctx.getOptions().getDisplayMode() == 1) ? true : false);

            // The fallback shading applies only in state mode 0, and never when painting into
            // PooledGraphics.
            if (fs != null && ((fs.reflective && DocumentGroups.isGroupG(model.getDocType())) ||
                               fs.beveled) && te.getContext().getEditState().mode == 0
                    && !(g instanceof emo.commonkit.font.PooledGraphics))
            {
                {
                    int cs = styleManager.getViewMode();
                    // View mode 25 suppresses all fallback shading.
                    if (cs == 25) {
                        // empty
                    } else if (fs.beveled && blind) {
                        color = Color.LIGHT_GRAY;
                    } else if (fs.reflective && DocumentGroups.isGroupG(model.getDocType())) {
                        app.geom.render.node.ElementNode ref = (app.geom.render.node.ElementNode)item;
                        FieldManager
                                fm = (FieldManager)model.getHandler(5);
                        app.fields.CharInfo info = fm.getField(ref.getStartOffset(model));
                        if (info != null) {
                            int index = info.getKind();
                            // Field kinds 131 to 133 follow the gray-shading option. All other
                            // field kinds are shaded only in display mode 1.
                            if (index == 131 ||
                                index == 132 ||
                                index == 133) {
                                color = ctx.getOptions().isGrayShading(ctx) ? Color.LIGHT_GRAY : null;
                            } else {
                                if (blind)
                                    color = Color.LIGHT_GRAY;
                            }
                        }
                    }
                }
            }
        }
        // With no colour from either source, nothing is painted.
        if (color == null) return;

        fillBackground(g, x, y, cont, item.getParent(), item, color, item.getDecoration(), adjust, false, scale);
    }

    public static void fillPattern(FontConfig g, float x, float y, float w, float h, float scale,
        app.geom.render.Container2 cont, Paint paint, java.awt.Image patternImage, int fillStyle, boolean isDraw)
    {
        float scl = scale;
        Paint old = g.getPaint();
        int style = cont.getWidthValue();
        if (style == 0)   // 渐变
        {
            if (isDraw) // 调用setPaint, 为了保证整个选区无缝衔接,所以只需要定义图的宽高,
                // 然后平移图,以覆盖整个背景,不需要在乘以scale,因为g.setPaint已自动乘以scale了.
            {
                // When drawing, the scale is folded into the graphics and the local scale is set
                // to 1, so tile sizes stay in unscaled units. The end of this branch undoes it
                // with 1/scl, so the two steps must stay paired.
                g.scale(scale, scale);
                scale = 1;
            }
            int xp = 300, yp = 400;
            GradientFillPaint gfp = (GradientFillPaint)paint;
            int st = gfp.getCycleMethod();
            // istp keeps the caller's cycle method, because st is rewritten per tile and the same
            // GradientFillPaint object is mutated for every tile.
            int istp = st;
            int type = gfp.getShapeType();
            if (type == 0)
            {
                xp = (int)(w * scale);
                if (istp == 0 || istp == 1) yp = 300;
                else yp = 600;
            } else if (type == 1)
            {
                if (st == 0 || st == 1) xp = 400;
                else xp = 800;
                yp = (int)(h * scale);
            } else if (type == 2 || type == 3)
            {
                if (st == 2 || st == 3) {xp = 400; yp = 300;}
                else {xp = 800; yp = 600;}
            } else if (type == 5)
            {xp = 800; yp = 600;}
            else if (type == 4)
            {xp = 400; yp = 300;}
            // Tile counts round up and leave a spare tile when the span divides exactly. For
            // w*scale = 1000 and xp = 400, 2.5 + 0.5 rounds to 3 tiles. For 800, 2.0 + 0.5 = 2.5
            // also rounds to 3, and the clip below hides the overflow.
            int tx = Math.round((w * scale) / xp + 0.5f); // 横向的图的个数
            int ty = Math.round((h * scale) / yp + 0.5f); // 纵向图的个数
            Rectangle r = new Rectangle();
            int tmpx = (int)(x + 1);
            int tmpy = (int)(y + 1);
            int st2 = st;

            Rectangle oldClip = g.getClipBounds();
            // The clip is inset by one pixel on every side and starts at y = 1. The tiles may run
            // past the area without drawing outside it.
            g.clipRect((int)(scale * tmpx + 1), 1, (int)(w * scale) - 2, (int)(h * scale) - 2);
            if (type == 0) // 水平
            {
                for (int i = 0; i < ty; i ++)
                {
                    r.setFrame(scale * tmpx, tmpy, xp, yp);
                    Paint tpaint = applyTexture(gfp, st, r);
                    g.setPaint(tpaint);
                    if (isDraw)
                        game.commonkit.Image.fillEx_(g, (GradientFillPaint)tpaint, r);
                    else g.fillRect((int)(tmpx * scale), tmpy, xp, yp);
                    tmpy += yp;
                    // For cycle methods 0 and 1, neighbouring stripes alternate between 0 and 1,
                    // so each tile flips relative to the one before it.
                    if (istp == 0 || istp == 1)
                        st = (st + 1) % 2;
                }
            } else if (type == 1) // 垂直
            {
                for (int i = 0; i < tx; i ++)
                {
                    r.setFrame(scale * tmpx, tmpy, xp, yp);
                    Paint tpaint = applyTexture(gfp, st, r);
                    g.setPaint(tpaint);
                    if (isDraw)
                        game.commonkit.Image.fillEx_(g, (GradientFillPaint)tpaint, r);
                    else g.fillRect((int)(tmpx * scale), tmpy, xp, yp);
                    // tmpx is an int, so the compound assignment drops the fraction of xp/scale on
                    // every step. The x position is then multiplied by scale again when the tile
                    // is placed.
                    tmpx += xp / scale;
                    if (istp == 0 || istp == 1)
                        st = (st + 1) % 2;
                }
            } else if (type == 2 || type == 3)
            {
                // Rows and columns here count from 1, so i % 2 and j % 2 pick the checker position
                // of each tile from istp. The cycle method of every tile depends only on istp, i
                // and j, never on the previous tile.
                for (int i = 1; i <= ty; i ++)
                {
                    for (int j = 1; j <= tx; j ++)
                    {
                        if (i % 2 != 0)
                            if (istp == 2 || istp == 3)
                                if (j % 2 != 0) st = istp;
                                else {if (istp == 2) st = istp + 1; else st = istp - 1;}
                            else
                                if (istp == 0)
                                    if (j % 2 != 0) st = istp + 2;
                                    else st = istp + 3;
                                else
                                    if (j % 2 != 0) st = istp + 2;
                                    else st = istp + 1;
                        else
                            if (j % 2 != 0)
                                if (istp == 0) st = istp + 3;
                                else if (istp == 1) st = istp + 1;
                                else if (istp == 2) st = istp + 1;
                                else if (istp == 3) st = istp - 1;
                                else  ;
                            else
                                if (istp == 0 || istp == 1) st = istp + 2;
                                else st = istp;

                        r.setFrame(scale * tmpx, tmpy, xp, yp);
                        Paint tpaint = applyTexture(gfp, st, r);
                        g.setPaint(tpaint);
                        if (isDraw)
                            game.commonkit.Image.fillEx_(g, (GradientFillPaint)tpaint, r);
                        else g.fillRect((int)(tmpx * scale), tmpy, xp, yp);
                        tmpx += xp / scale;
                    }
                    tmpx = (int)(x + 1);
                    tmpy += yp;
                }
            } else if (type == 4)
            {
                for (int i = 1; i <= ty; i ++)
                {
                    for (int j = 1; j <= tx; j ++)
                    {
                        if (i % 2 != 0)
                        {
                            if (istp == 2 || istp == 3)
                                if (j % 2 != 0) st = istp;
                                else {if (istp == 2) st = istp + 1; else st = istp - 1;}

                            r.setFrame(scale * tmpx, tmpy, xp, yp);
                            Paint tpaint = applyTexture(gfp, st, r);
                            g.setPaint(tpaint);
                            if (isDraw)
                                game.commonkit.Image.fillEx_(g, (GradientFillPaint)tpaint, r);
                            else g.fillRect((int)(tmpx * scale), tmpy, xp, yp);
                            tmpx += xp / scale;
                            if (istp == 0 || istp == 1)
                                st = (st + 1) % 2;
                        } else
                        {
                            if (j == 1)
                                if (istp == 0 || istp == 1) st = istp + 2;
                                else st = istp - 2;
                            else
                                if (istp == 0 || istp == 1)
                                    st = (st + 1) % 2 + 2;
                                else
                                {
                                    if (j % 2 == 0) st = (istp - 1) % 2;
                                    else st = (istp - 2) % 2;
                                }
                            r.setFrame(scale * tmpx, tmpy, xp, yp);
                            g.setPaint(applyTexture(gfp, st, r));
                            // Even rows of this pattern always use fillRect, whatever isDraw is.
                            g.fillRect((int)(tmpx * scale), tmpy, xp, yp);
                            tmpx += xp / scale;
                        }
                    }
                    // Each row restarts from the saved cycle method, so the alternation in one row
                    // does not carry into the next.
                    st = st2;
                    tmpx = (int)(x + 1);
                    tmpy += yp;
                }
            } else if (type == 5)
            {
                for (int i = 0; i < ty; i ++)
                {
                    for (int j = 0; j < tx; j ++)
                    {
                        r.setFrame(scale * tmpx, tmpy, xp, yp);
                        Paint tpaint = applyTexture(gfp, st, r);
                        g.setPaint(tpaint);
                        if (isDraw)
                            game.commonkit.Image.fillEx_(g, (GradientFillPaint)tpaint, r);
                        else g.fillRect((int)(tmpx * scale), tmpy, xp, yp);
                        tmpx += xp / scale;
                    }
                    tmpx = (int)(x + 1);
                    tmpy += yp;
                }
            }

            // 渐变累积,最后设为初始值, 为了防止多次paint, 多次累积
            gfp.setCycleMethod(istp);
            // 设置回原始的clip
            g.setClip(oldClip);
            if (isDraw)
                g.scale(1 / scl, 1 / scl);
        } else if (fillStyle == 3 && style == 3) // 图片
        {
            // On OS value 1 the image is drawn without folding the scale into the graphics, so the
            // coordinates below are scaled by hand.
            if (isDraw && UIConstants.OS != 1)
            {
                g.scale(scale, scale);
                scale = 1;
            }
            // The image is inset by one pixel at the left and top, and shrunk by one unscaled unit
            // in each dimension.
            g.drawImage(patternImage, (int)(x * scale + 1), 1, (int)((w - 1) * scale),
                        (int)((h - 1) * scale), null);
            if (isDraw && UIConstants.OS != 1)
                g.scale(1 / scl, 1 / scl);
        } else // 纯色 以及 preset类型
        {
            // The transform is cloned so the exact original can be restored afterwards, whatever
            // this branch adds.
            AffineTransform at = g.getTransform(), at2 = (AffineTransform)at.clone();
            at2.scale(scale, scale);
            g.setTransform(at2);
            g.setPaint(paint);
            if (isDraw)
            {
                if (style > 0)
                {
                    scratchRect.setFrame(0, 0, w, h);
                    emo.file.print.LineChain.fill(g, scratchRect);
                } else
                    g.fillRect(0, 0, (int)(w - 1/scale), (int)(h - 1/scale));
            } else
                g.fillRect(0, 0, (int)(w - 1/scale), (int)(h - 1/scale));
            g.setTransform(at);
        }

        // The caller's paint is restored on every branch. The gradient branch also restores the
        // clip and the cycle method before this point.
        g.setPaint(old);
    }

    private static Paint applyTexture(GradientFillPaint paint, int type, Rectangle r)
    {
        // This mutates and returns the same paint object, so each tile overwrites the cycle method
        // and bounds left by the previous one.
        paint.setCycleMethod(type);
        paint.setBounds(r);
        return paint;
    }

    public static void fillSolid(FontConfig g, float x, float y, float w, float h, float scale,
        app.geom.render.Container2 cont, Paint paint)
    {
        // The previous paint is restored after the fill, which starts at the origin and is sized
        // w*scale by h*scale.
        Paint old = g.getPaint();
        g.setPaint(paint);
        g.fillRect(0, 0, (int)(w * scale), (int)(h * scale));
        g.setPaint(old);
    }

    public static final float getTextWidth(DocumentModel model,
                                        AttrStyleManager styleManager, app.doc.model.CellRef cellRef)
    {
        float[] shdata = styleManager.getFixedWidths(cellRef);
        // A fixed width takes precedence. Only its first entry is used, converted from points to
        // pixels.
        if (shdata != null && shdata.length > 0)
        {
            return shdata[0] * DlgUtility.POINT_TO_PIXEL;
        }
        short[] textStyles = styleManager.getTextStyle(cellRef);
        short[] cellStyles = styleManager.getCellStyle(cellRef);
        app.doc.model.CellRef styles = (app.doc.model.CellRef)model;
        int alignKind = styleManager.getFormatId(styles);
        styleManager.applyCellStyle(styleManager.getCellStyle(cellRef));
        float w = styleManager.getBaseWidth(textStyles);
        // Alignments 2, 3 and 4 halve the base width before the indents are subtracted. For a base
        // of 200 pt and indents of 10 and 10, this gives 100 - 20 = 80 pt.
        if (alignKind == 2
                || alignKind == 3
                || alignKind == 4)
        {
            w /= 2;
        }

        w -= styleManager.getMeasureOf(cellStyles);
        w -= styleManager.getRightIndent(cellStyles);
        return w * DlgUtility.POINT_TO_PIXEL;
    }

    /** 比较标准位置, 寻找逻辑位置位于此标准位置的项目
     * @param io 标准位置
     * @param after 是否位于其后
     */
    public static final app.geom.render.LayoutNode findItemAt(DocumentModel dm, long io, boolean after, app.geom.render.LayoutNode root)
    {
        app.geom.render.Container2 cont = (app.geom.render.Container2)root;
        // Negative offsets are clamped to 0 before the lookup.
        if (io < 0) io = 0;
        app.geom.render.LayoutNode item = cont.findElement(io, after);

        while (item != null)
        {
            long end = item.getEndOffset(dm);
            // The walk stops at the first node that holds io strictly, or that ends exactly at io
            // when after is true. It returns null if it runs past the last node.
            if (io < end || (io == end && after)) break;

            item = item.getNext();
        }
        return item;
    }

    private static final void collectRects(app.geom.render.LayoutNode start, Vector myVector,
                                           float offx, float offy)
    {
        while (start != null)
        {
            int itemType = start.getType();
            // Only type 4 nodes produce bounds. Other node types in the chain are skipped.
            if (itemType == 4)  // char node的坐标未在_coord_中加入offset
            {
                float left = offx + start.getX();
                float top =  offy + start.getY();
                float right = left + start.getWidth();
                float bottom = top + start.getHeight();
                myVector.add(new app.geom.render.Bounds(left, top, right - left, bottom - top));
            }
            start = start.getNext();
        }
    }

    public static final app.geom.render.Bounds[] getHitRects(TextEditor te, float x, float y, byte mode)
    {
        app.geom.render.LayoutNode temp;
        TableNode item = findNodeAtPoint(te, x, y);
        if (item == null) return null;

        Vector rv = new Vector();
        float offx = 0, offy = 0;

        // 累加父节点的偏移
        temp = item.getParent();
        // The offsets add up every ancestor up to and including the first type 11 node, which
        // gives the item's position in that node's space.
        while (temp != null)
        {
            offx += temp.getX();
            offy += temp.getY();
            if (temp.getType() == 11) break;
            temp = temp.getParent();
        }
        if (item != null)
        {
            float fullOffx = offx + item.getX();
            float fullOffy = offy + item.getY();
            switch (mode)
            {
                // Mode 5 collects nothing, so the method returns null.
                case 5: break;

                case 1:
                case 2:
                {
                    app.geom.render.LayoutNode part = (mode == 1) ? item.getTableBox() : item.getColumnBox();
                    if (part != null)
                    {
                        offx = fullOffx + part.getX();
                        offy = fullOffy + part.getY();
                        collectRects(part.getFirstChild(), rv, offx, offy);
                    }
                }
                break;

                default:
                {
                    app.geom.render.LayoutNode subItem = item.getFirstChild();
                    while (subItem != null)
                    {
                        boolean hit = subItem.contains(x - fullOffx, y - fullOffy);
                        if (hit)
                        {
                            offx = fullOffx + subItem.getX();
                            offy = fullOffy + subItem.getY();
                            if (mode != 3 && mode != 4)
                            {
                                collectRects(subItem.getFirstChild(), rv, offx, offy);
                                break;
                            }
                            // Modes 3 and 4 gather every sibling in the row or cell box chain.
                            // Every other mode gathers only the hit child's own children.
                            app.geom.render.LayoutNode part = (mode == 3) ? ((LayoutBox)subItem).getRowBox() : ((LayoutBox)subItem).getCellBox();
                            while (part != null)
                            {
                                collectRects(part.getFirstChild(), rv, offx + part.getX(), offy + part.getY());
                                part = part.getNext();
                            }
                            break;
                        }
                        subItem = subItem.getNext();
                    }
                }
                break;
            }
        }

        int size = rv.size();
        // An empty result is returned as null, never as an empty array.
        if (size > 0)
        {
            app.geom.render.Bounds[] rects = new app.geom.render.Bounds[size];
            rv.copyInto(rects);
            return rects;
        }
        return null;
    }

    public static final app.geom.render.LayoutNode hitTestCell(TextEditor te,
        float x, float y, boolean strict)
    {
        app.geom.render.LayoutNode tableNode = te.getEditorUI().getLayoutTarget().getRootNode(), item = null;
        app.geom.render.LayoutNode rootNode = tableNode.getFirstChild();
        if (rootNode == null) return null;

        boolean[] before = new boolean[1];
        long io = rootNode.hitTest(x, y, before, false);
        if (rootNode instanceof app.geom.render.Container2)
        {
            item = ((app.geom.render.Container2)rootNode).findElement(io, before[0]);
            // Only in non-strict mode is the found node checked against the point, and it is
            // dropped if the point lies outside it. The edges count as inside.
            if (item != null && !strict)
            {
                float ax = item.getX(), ay = item.getY();
                app.geom.render.LayoutNode cur = item.getParent();
                while (cur != null)
                {
                    ax += cur.getX();
                    ay += cur.getY();
                    if (cur.getType() == 11) break;
                    cur = cur.getParent();
                }
                if (ax <= x && x <= ax + item.getWidth() && ay <= y && y <= ay + item.getHeight())
                {
                }
                else item = null;
            }
        }
        return item;
    }

    public static final app.geom.render.LayoutNode hitTestItem(app.geom.render.LayoutNode root, float x, float y, boolean strict)
    {
        if (root == null) return null;
        app.geom.render.LayoutNode item = null;

        boolean[] before = new boolean[1];
        long io = root.hitTest(x, y, before, false);
        app.geom.render.LayoutNode temp = root;
        while (temp != null)
        {
            // The lookup uses the nearest Container2, starting with root itself and going up
            // through its parents.
            if (temp instanceof app.geom.render.Container2)
            {
                item = ((app.geom.render.Container2)temp).findElement(io, before[0]);
                break;
            }

            temp = temp.getParent();
        }
        if (item != null && !strict)
        {
            float ax = item.getX(), ay = item.getY();
            app.geom.render.LayoutNode cur = item.getParent();
            while (cur != null)
            {
                ax += cur.getX();
                ay += cur.getY();
                // The summed offset includes root's own x and y before stopping.
                if (root == cur) break;
                cur = cur.getParent();
            }
            if (ax <= x && x <= ax + item.getWidth() && ay <= y && y <= ay + item.getHeight())
            {
            }
            else item = null;
        }
        return item;
    }

    /**
     * 用折半查找的方法计算出指定已 x, y 坐标点所在的行 
     */
    public final static app.geom.render.LayoutNode findRowAt(FormulaNode root, 
    		AttrStyleManager style, float x, float y)
    {
    	
    	// x is clamped to [0, layoutWidth]. y is capped at layoutHeight, and anything above the
    	// top margin is treated as 0.
    	if(x > root.layoutWidth) x = root.layoutWidth;
    	if(x < 0)x = 0;
        
    	if(y > root.layoutHeight)y = root.layoutHeight;
    	else if (y < GlyphSpacing.TOP_MARGIN)
    	{
    	    y = 0;
    	}        
    	
    	DocumentModel dm = root.getDocument();
    	int start = 0;
    	// The upper bound is the smaller of the lines' last index and the last rowList index.
    	int stop = root.lines.getLastIndex() < root.rowList.size() ? root.lines.getLastIndex() : root.rowList.size() - 1;
    	app.geom.render.LayoutNode row, end;
        int i = (start + stop) / 2;
        row = root.rowList.get(i);

        while(row != null && stop >= start)
        {
            float rw = row.getWidth();
            
            // A placeholder or hidden row cannot be matched itself. The search looks at the next
            // visible row to decide which half to keep.
            if(row.isPlaceholder() || ((LineGroup)root).isHiddenRow(row))
            {
                // 跳过占位行
                int j = i + 1;
                end = root.rowList.get(j);
                while(end != null && (end.isPlaceholder() || ((LineGroup)root).isHiddenRow(end)))
                {
                    end = root.rowList.get(++j);
                }
                if(end == null) // 包括占位的行数超出总行数,应向上搜索
                    stop = i - 1;
                else if(end.getY() > y)//超过了目标所在的范围,向上搜索
                    stop = i - 1;
                else// 位于 [start, end-1]
                    start = i + 1;
            }
            else if(x >= 0 && x <= rw + row.getX() + row.getLeadingSpace() + row.getTrailingSpace() &&  y >= row.getY() && y <= row.getY() + getRowHeight(style, row) + row.getBottomSpace())
            {
                // A hit on a hidden row with an element continues the search upwards, except in
                // type 16 groups.
                if(root.getType() == 16 || row.getAnchorInfo() == null || !((LineGroup)root).isHiddenRow(row))
                    break;
                else
                    stop = i - 1;
            }
        	else if(row.getY() > y || (row.getY() == 0 && row.getLength(dm) > 0 && ((LineGroup)root).isHiddenRow(row)))
            {
            	stop = i - 1;
            }
            else if(row.getY() < y) // 向下搜索
            {
            	start = i + 1;
            }
            else if(row.getY() == y)
                break;
            i = (start + stop) / 2;
            row = root.rowList.get(i);
        }

        // The search can end on a hidden row. Outside type 16 groups that gives null rather than
        // the row.
        if(root.getType() != 16 && row != null 
    		&& row.getAnchorInfo() != null && ((LineGroup)root).isHiddenRow(row))
        	return null; 
        return row;
    }

    /**
     * 公式,默认的布局;
     */
    public static boolean layoutRows(FormulaNode root, AttrStyleManager styleManager)
    {
	    if (root == null) return false;
	    
    	app.geom.render.LayoutNode row = root.getFirstChild();
	    // Stacking starts at the first row's current y, so that offset is preserved.
	    float y = row.getY();
	    while (row != null)
	    {
	        // A zero-height row that is not a placeholder aborts with true before finishLayout
	        // runs. Placeholder rows keep their old y and add no height.
	        if (row.getHeight() <= 0) // 占位行
            {
                if (!row.isPlaceholder())
                    return true;
                row = row.getNext();
                continue;
            }

	        row.setY(y);

	        y += getRowHeight(styleManager, row);
	        row = row.getNext();
	    }

	    ((LineGroup)root).finishLayout();
	    return false;
    }

    // 光标位于行首节点末尾之后时,移回到该节点末尾之前
    public static void adjustScrollForCaret(FormulaNode root, AttrStyleManager styleManager, TextEditor te)
    {
    	if(!te.getContext().getOptions().isSkipHiddenRows())
    		return;
    	
    	DocumentModel dm = root.getDocument();
        // The caret is moved only when hidden rows are skipped and its paragraph has hide level 0.
        long co = te.getCaret().getDot();
   		if (styleManager.getHideLevel(dm.getParagraphAt(co).getCellRef()) > 0)
    		return;// 行被隐藏:不做调整
    	
    	app.geom.render.LayoutNode rtLineNode = LayoutUtils.findItemAt(dm, co, true, root);
    	if (rtLineNode != null)
    	{
    		app.geom.render.LayoutNode firstNode = rtLineNode.getFirstChild();
    		// A caret at or past the end of the line's first node is pulled back to one position
    		// before that end.
    		if (firstNode != null && co >= firstNode.getEndOffset(dm))
    			te.getCaret().moveTo(firstNode.getEndOffset(dm) - 1, true);// 精确定位至首个字符offset前面
    	}
    }

    public static boolean layoutRowsFrom(FormulaNode root, AttrStyleManager styleManager, long start, long stop)
    {
    	if (root == null) return false;

	    DocumentModel dm = root.getDocument();
	    // Layout restarts one row before the row holding start, unless that row is the first one.
	    // The earlier row's existing y anchors the restacking.
	    app.geom.render.LayoutNode row = root.rowList.findRow(start, dm);
        row = (row == root.rowList.get(0)) ? row : row.getPrevious();
	    if (row == null) return false;

	    float y = row.getY();

	    // Rows that end at or before stop are restacked top to bottom. Each row's new y is the
	    // previous row's y plus its computed height.
	    while (row != null && row.getEndOffset(dm) <= stop)
	    {
            row.setY(y);
	        y += getRowHeight(styleManager, row);
            row = row.getNext();
	    }

        if (row != null)
        {
            // Later rows are only shifted, not remeasured. If the first row past stop moves from
            // 100 to 120, every following row gains 20.
            float dy = y - row.getY();
            for (; row != null; row = row.getNext())
            {
                if (row.getHeight() <= 0) // 占位行
                {
                    // A zero-height row stops the shift and returns true, and finishLayout is not
                    // called.
                    return true;
                }

                row.setY(row.getY() + dy);
            }
        }

	    ((LineGroup)root).finishLayout();
	    return false;
    }

    public static float getRowHeight(AttrStyleManager styleManager, app.geom.render.LayoutNode row)
    {
        int groupType = row.getParent().getType();
        if (groupType == 16) return row.getHeight();

        app.doc.model.CellRef ref = row.getAnchorInfo().asCursor();
        // An explicit row height that is not auto wins over hidden state and folding.
        if (styleManager.getFixedRowHeight(ref) >= 0 && !styleManager.isAutoRowHeight(ref)) return row.getHeight(); // 当前行已设定行高属性

        // Hidden rows and placeholders contribute 0.
        boolean f = ((LineGroup)row.getParent()).isHiddenRow(row) || row.isPlaceholder() || styleManager.isRowHidden(ref);
        float rowHeight = f ? 0 : row.getHeight();

        if (f) return rowHeight;

        // When hidden rows are skipped, a visible type 14 row counts only its first line. Type 3
        // rows use their line height, and other types use their first child's height.
        if (styleManager.getHideLevel(ref) == 0
            && row.getDocument().getAppContext().getOptions().isSkipHiddenRows()
            && groupType == 14
            && row.getType() != 4)
        {
            // 可能被折成多行
            if (row.getType() == 3) rowHeight = ((LayoutElement)row).getLineHeight(false);
            else if (row.getFirstChild() != null) rowHeight = row.getFirstChild().getHeight();
        }

        return rowHeight;
    }

    public static float getIndentWidth(DocumentModel dm, long pos) {
        CellFormat format = dm.getEditor();
        TextRun run = dm.getLeafElement(pos);
        if (run != null) {
            short[] properties = format.getShadowList(run);
            int levelR = format.getValue36(properties);
            if (levelR == 2 || levelR == 3) {
                return (float) format.getCharPitch(properties);
            }

            properties = format.getData(0);
            float fontSize = (float) format.getAttrValue(properties, -304) / 1000F;
            float scale = (float) format.getAttrValue(properties, -290) / 100F;
            float indentWidth = fontSize * scale + 2 * (float) format.getAttrValue(properties, -293) / 100;

            indentWidth = indentWidth > 0 ? indentWidth : 0;
            return indentWidth;
        }

        short[] properties = format.getData(0);
        float fontSize = (float) format.getAttrValue(properties, -304) / 1000F;
        float scale = (float) format.getAttrValue(properties, -290) / 100F;
        float indentWidth = fontSize * scale + 2 * (float) format.getAttrValue(properties, -293) / 100;
        indentWidth = indentWidth > 0 ? indentWidth : 0;
        return indentWidth;

    }

    public static float getSpanWidth(DocumentModel dm, long pos) {
        AttrStyleManager format = (AttrStyleManager) dm.getEditor();
        TextRun run = dm.getLeafElement(pos);
        float spanWidth = 0;
        if (run != null) {
            short[] properties = format.getShadowList(run);
            int levelR = format.getValue36(properties);
            if (levelR == 2 || levelR == 3) {
                long flags = OffsetFlags.flagsOf(pos);
                if (flags != 1152921504606846976L && flags != 2305843009213693952L) {
                    short[] defaults = format.getData(0);
                    float fontSize = (float) format.getAttrValue(defaults, -304) / 1000F;
                    float scale = (float) format.getAttrValue(defaults, -290) / 100F;
                    float indentWidth = fontSize * scale + 2 * (float) format.getAttrValue(defaults, -293) / 100;
                    spanWidth = (float) format.getLength34(properties) - indentWidth;
                }
            }
        }

        long tempPos = pos;
        run = dm.getLeafElement(pos);
        int levelR = format.classifyKind(run);
        long endOffset = dm.getLastOffset(pos);
        boolean isTemp = false;

        // step over the following runs of kind 22 whose objects are of type 7
        while (levelR == 22) {
            isTemp = true;
            ISolidObject model = (ISolidObject) CellLookup.getObjectAt(dm.getLayoutRoot(), 49, format.getObjectIndex(run.getCellRef()));
            if (model.getObjectType() == 7) {
                pos++;
                if (pos > endOffset) {
                    break;
                }
                run = dm.getLeafElement(pos);
                levelR = format.classifyKind(run);
            } else {
                break;
            }
        }

        TextRun prevRun = dm.getLeafElement(tempPos);
        long endPos = prevRun.offsetIn(dm);
        TextRun run2 = dm.getLeafElement(endPos == tempPos ? pos : tempPos);

        float fontSize = (float) format.getAttrValueBetween(run2, prevRun, -304) / 1000F;
        float scale = (float) format.getAttrValueBetween(run2, prevRun, -290) / 100F;
        float indentWidth = fontSize * scale;
        if (!isTemp) {
            indentWidth = indentWidth + (float) format.getAttrValueBetween(run2, prevRun, -293) * 2 / 100;
        }

        indentWidth = indentWidth + spanWidth;
        indentWidth = indentWidth > 0 ? indentWidth : 0;
        return indentWidth;
    }

    public static float getFontSize(DocumentModel dm, long pos) {
        AttrStyleManager format = (AttrStyleManager) dm.getEditor();
        TextRun run = dm.getLeafElement(pos);
        long posflag = OffsetFlags.flagsOf(pos);
        if (run == null || posflag == 1152921504606846976L || posflag == 2305843009213693952L) {
            return 12;
        }
        short[] properties = format.getShadowList(run);

        int levelR = format.getValue36(properties);
        if (levelR == 0) {
            return 12;
        }

        float fontSize = format.getLength32(properties);
        if (fontSize <= 0 || fontSize == Float.MIN_VALUE) {
            return 12;
        }
        return fontSize;
    }

    public static float getDefaultCharWidth(DocumentModel dm) {
        AttrStyleManager mgr = (AttrStyleManager) dm.getEditor();
        short[] properties = mgr.getData(0);
        AttributeSet2 set = new AttributeSet2();
        set.load(properties);
        float fontSize = mgr.getFontSize(set);
        String name = mgr.getAsianFontName(set);
        if (name == null) {
            name = UIConstants.ASIAN_FONT_NAME;
        }
        int fontStyle = (mgr.isBold(set) ? Font.BOLD : 0) | ((mgr.isItalic(set) ? Font.ITALIC : 0));
        CompositeFontMetrics metrics = FontCache.getCompositeMetrics(FontCache.getPointFont(name, fontStyle, fontSize));
        float scale = mgr.getFontScale(set);
        float width = mgr.getSize293(set);
        float charWidth = metrics.fallbackAdvance('\u6c38', FillStyle.DEFAULT, true, 0) * scale + 2 * width * DlgUtility.POINT_TO_PIXEL;
        return charWidth;
    }

    public static float getCharAdvance(DocumentModel dm, long offset) {
        AttrStyleManager mgr = (AttrStyleManager) dm.getEditor();
        TextRun run;
        run = dm.getLeafElement(offset);
        TextRun run2;
        run2 = dm.getLeafElement(offset);
        if (run == null || run2 == null) {
            return 0;
        }
        float fontSize = mgr.getFontSize(run, run2);
        String name = mgr.getAsianFontName(run);
        int fontStyle = (mgr.isBold(run) ? Font.BOLD : 0) | ((mgr.isItalic(run) ? Font.ITALIC : 0));
        CompositeFontMetrics metrics = FontCache.getCompositeMetrics(FontCache.getPointFont(name, fontStyle, fontSize));
        float scale = mgr.getFontScale(run);
        float width = mgr.getSize293(run);
        DecodedText stringPair;
        stringPair = dm.getText(offset, 1);
        char ch = stringPair.getChars()[0];
        DecodedText.release(stringPair);
        float charWidth = metrics.fallbackAdvance(ch, FillStyle.DEFAULT, true, 0);
        if (charWidth == 0 && (ch == '\n' || ch == '\r')) {
            return 8;
        }
        charWidth = charWidth * scale + 2 * width * DlgUtility.POINT_TO_PIXEL;

        return charWidth;
    }

    public static float adjustBorders(LayoutNode node, int specifiedLen) {
        float dif = 0;
        if (node != null && node.getColorModel() != null) {
            PooledFrameBorder border = (PooledFrameBorder) node.getColorModel();

            if (specifiedLen == 2) {
                if (node.isEmptyElement()) {
                    border.setTopEmpty(true);
                } else if (node.copy() != null) {
                    border.setBottomEmpty(true);
                }
                if (!border.isTopEmpty()) {
                    dif += border.getTopSize() + border.fixedTop;
                }
                if (!border.isBottomEmpty()) {
                    dif += border.getBottomSize() + border.fixedBottom;
                } else if (border.hidden) {
                    dif += border.fixedTop;
                }
                node.setTop(node.getBoxHeight() + dif);
            } else if (specifiedLen == 1) {
                if (node.isEmptyElement()) {
                    border.setRightEmpty(true);
                } else if (node.copy() != null) {
                    border.setLeftEmpty(true);
                }
                if (!border.isRightEmpty()) {
                    dif += border.getRightSize() + border.fixedRight;
                }
                if (!border.isLeftEmpty()) {
                    dif += border.getLeftSize() + border.fixedLeft;
                } else if (border.hidden) {
                    dif += border.fixedRight;
                }
                node.setBottom(node.getBoxWidth() + dif);
            } else if (specifiedLen == 0) {
                if (node.isEmptyElement()) {
                    border.setLeftEmpty(true);
                } else if (node.copy() != null) {
                    border.setRightEmpty(true);
                }
                if (!border.isLeftEmpty()) {
                    dif += border.getLeftSize() + border.fixedLeft;
                }
                if (!border.isRightEmpty()) {
                    dif += border.getRightSize() + border.fixedRight;
                } else if (border.hidden) {
                    dif += border.fixedLeft;
                }
                node.setBottom(node.getBoxWidth() + dif);
            }
        }
        return dif;
    }

    protected static FrameRenderer createBorder(DocumentModel dm, TextRun run, LayoutNode node) {
        short[] properties = ((AttrStyleManager) ((WpDocument) dm).getEditor()).getSecondaryArrayFrom(node.getAnchorInfo().asCursor(), run);
        return createBorderWithStyle(dm, run, node, properties);
    }

    protected static FrameRenderer createBorderWithStyle(DocumentModel dm, TextRun run, LayoutNode node, short[] properties) {
        FrameRenderer border = null;
        if (properties != null) {
            AttrStyleManager fmtClass = (AttrStyleManager) ((WpDocument) dm).getEditor();
            TextRun ownerRun = node.getAnchorInfo();
            CellRef cellRef = ownerRun == null ? null : ownerRun.getCellRef();
            TextRun prcRun = run;
            if (run != null && fmtClass.getLevelE(run) == 1) {
                return null;
            }

            long start = node.getStartOffset(dm);
            DecodedText stringPair = dm.getText(start, node.getEndOffset(dm) - start);
            char ch = stringPair.first();
            int len = stringPair.length;
            DecodedText.release(stringPair);
            if (len < 3 && (ch >= '\n' && ch <= '\u000F')) {
                FrameRenderer currBorder = null;
                if (node.getPrevious() != null) {
                    currBorder = node.getPrevious().getColorModel();
                }
                if (currBorder != null) {
                    ((PooledFrameBorder) currBorder).setRightEmpty(false);
                }
                return null;
            }
            int levelR2 = fmtClass.getValue205(properties);
            if (levelR2 < 0) {
                return null;
            }
            float fontSize = 0;
            Color color = fmtClass.getColor204(properties);
            if (color == null) {
                color = UIConstants.WINDOW_FONTCOLOR;
            }
            fontSize = fmtClass.getPercent203(properties);

            fontSize = ((float) fontSize) * DlgUtility.POINT_TO_PIXEL;
            BorderStroke edgeBorder = null;
            BorderStroke midBorder = null;
            BorderStroke edgeMBorder = null;
            BorderStroke midMBorder = null;
            BorderPainter hideMBorder = null;
            BorderPainter hideBorder = null;
            BorderPainter horiMBorder = null;
            BorderPainter vertMBorder = null;
            edgeBorder = BorderStrokeFactory.create(levelR2, color, (float) fontSize);
            midBorder = BorderStrokeFactory.create(levelR2, color, (float) fontSize);
            midBorder.setStyle(1);

            short[] attributes = prcRun == null ? null : fmtClass.getTertiaryArrayFrom(cellRef, prcRun);
            if (attributes != null) {
                int levelM = fmtClass.getValue205(attributes);
                Color mColor = fmtClass.getColor204(attributes);
                if (mColor == null) {
                    mColor = UIConstants.WINDOW_FONTCOLOR;
                }
                float mfontSize = fmtClass.getPercent203(attributes);
                float mSize = ((float) mfontSize) * DlgUtility.POINT_TO_PIXEL;
                edgeMBorder = BorderStrokeFactory.create(levelM, mColor, (float) mSize);
                midMBorder = BorderStrokeFactory.create(levelM, mColor, (float) mSize);
                midMBorder.setStyle(1);
            } else {
                edgeMBorder = BorderStrokeFactory.create(levelR2, color, (float) fontSize);
                midMBorder = BorderStrokeFactory.create(levelR2, color, (float) fontSize);
                midMBorder.setStyle(1);
            }
            short[] editAttributes = run == null ? null : fmtClass.getChildRecordBetween(cellRef, run);
            boolean editChanged = false;
            if (editAttributes != null) {
                editChanged = fmtClass.isEditable(editAttributes);
            }

            hideBorder = BorderStrokeFactory.createPainter(null, edgeBorder, midBorder, null);
            hideMBorder = BorderStrokeFactory.createPainter(null, null, midMBorder, edgeBorder);
            horiMBorder = BorderStrokeFactory.createPainter(midBorder, edgeMBorder, null, null);
            vertMBorder = BorderStrokeFactory.createPainter(midMBorder, null, null, edgeMBorder);

            border = new PooledFrameBorder(midBorder, edgeBorder, midMBorder, edgeMBorder, editChanged);
            ((PooledFrameBorder) border).setPieces(hideBorder, hideMBorder, vertMBorder, horiMBorder);
            FrameRenderer prev = null;
            if (node.getPrevious() != null) {
                prev = node.getPrevious().getColorModel();
            }
            short nodeTyp = 0;
            if (node.getParent() != null) {
                nodeTyp = node.getParent().getType();
            }
            // a neighbouring border drawn with the same stroke is joined to this one
            if (nodeTyp == 0 || nodeTyp == 1) {
                if (!editChanged) {
                    ((PooledFrameBorder) border).setOffsets(-1.0F, -1.0F, 0, 0);
                } else {
                    ((PooledFrameBorder) border).setOffsets(-1.0F, -2.0F, 0, 1.0F);
                }
                if (edgeMBorder != null && prev != null && edgeMBorder.equals(((PooledFrameBorder) prev).getStroke())
                        && ((PooledFrameBorder) prev).getSideKey() == ((PooledFrameBorder) border).getSideKey()) {
                    ((PooledFrameBorder) border).setLeftEmpty(true);
                    ((PooledFrameBorder) prev).setRightEmpty(true);
                }
            } else {
                if (!editChanged) {
                    ((PooledFrameBorder) border).setOffsets(0, 0, -1.0F, -1.0F);
                } else {
                    ((PooledFrameBorder) border).setOffsets(1.0F, 0, -2.0F, -1.0F);
                }
                if (nodeTyp == 2) {
                    if (edgeMBorder != null && prev != null && edgeMBorder.equals(((PooledFrameBorder) prev).getStroke())
                            && ((PooledFrameBorder) prev).getSideKey() == ((PooledFrameBorder) border).getSideKey()) {
                        ((PooledFrameBorder) border).setTopEmpty(true);
                        ((PooledFrameBorder) prev).setBottomEmpty(true);
                    }
                } else if (nodeTyp == 3) {
                    if (edgeMBorder != null && prev != null && edgeMBorder.equals(((PooledFrameBorder) prev).getStroke())
                            && ((PooledFrameBorder) prev).getSideKey() == ((PooledFrameBorder) border).getSideKey()) {
                        ((PooledFrameBorder) border).setBottomEmpty(true);
                        ((PooledFrameBorder) prev).setTopEmpty(true);
                    }
                }
            }
        }
        return border;
    }

    protected static FrameRenderer createBorderSimple(DocumentModel dm, TextRun run, LayoutNode node, short[] properties, CellRef cellRef) {
        FrameRenderer border = null;
        AttrStyleManager fmtClass = (AttrStyleManager) ((WpDocument) dm).getEditor();
        TextRun prcRun = run;
        if (properties != null) {
            if (run != null && fmtClass.getLevelE(run) == 1) {
                return null;
            }

            Color color = null;
            float fontSize = 0;
            short[] attributes;
            int levelM;
            Color mColor;
            BorderStroke edgeBorder = null;
            BorderStroke midBorder = null;
            BorderStroke edgeMBorder = null;
            BorderStroke midMBorder = null;
            BorderPainter hideBorder = null;
            BorderPainter hideMBorder = null;
            BorderPainter horiMBorder = null;
            BorderPainter vertMBorder = null;
            int levelR2 = fmtClass.getValue205(properties);
            if (levelR2 < 0) {
                return null;
            }
            color = fmtClass.getColor204(properties);
            if (color == null) {
                color = UIConstants.WINDOW_FONTCOLOR;
            }
            fontSize = fmtClass.getPercent203(properties);
            fontSize = ((float) fontSize) * DlgUtility.POINT_TO_PIXEL;
            edgeBorder = BorderStrokeFactory.create(levelR2, color, (float) fontSize);
            midBorder = BorderStrokeFactory.create(levelR2, color, (float) fontSize);
            midBorder.setStyle(1);

            if (prcRun == null) {
                attributes = null;
            } else {
                attributes = fmtClass.getTertiaryArrayFrom(cellRef, prcRun);
            }
            if (attributes != null) {
                levelM = fmtClass.getValue205(attributes);
                mColor = fmtClass.getColor204(attributes);
                if (mColor == null) {
                    mColor = UIConstants.WINDOW_FONTCOLOR;
                }
                float mfontSize = fmtClass.getPercent203(attributes);
                float mSize = ((float) mfontSize) * DlgUtility.POINT_TO_PIXEL;
                edgeMBorder = BorderStrokeFactory.create(levelM, mColor, (float) mSize);
                midMBorder = BorderStrokeFactory.create(levelM, mColor, (float) mSize);
                midMBorder.setStyle(1);
            } else {
                edgeMBorder = BorderStrokeFactory.create(levelR2, color, (float) fontSize);
                midMBorder = BorderStrokeFactory.create(levelR2, color, (float) fontSize);
                midMBorder.setStyle(1);
            }
            short[] editAttributes;
            if (prcRun == null) {
                editAttributes = null;
            } else {
                editAttributes = fmtClass.getChildRecordBetween(cellRef, prcRun);
            }
            boolean editChanged = false;
            if (editAttributes != null) {
                editChanged = fmtClass.isEditable(editAttributes);
            }

            hideBorder = BorderStrokeFactory.createPainter(null, edgeBorder, midBorder, null);
            hideMBorder = BorderStrokeFactory.createPainter(null, null, midMBorder, edgeBorder);
            horiMBorder = BorderStrokeFactory.createPainter(midBorder, edgeMBorder, null, null);
            vertMBorder = BorderStrokeFactory.createPainter(midMBorder, null, null, edgeMBorder);

            border = new PooledFrameBorder(midBorder, edgeBorder, midMBorder, edgeMBorder, editChanged);
            ((PooledFrameBorder) border).setPieces(hideBorder, hideMBorder, vertMBorder, horiMBorder);
            short nodeTyp = 0;
            if (node.getParent() != null) {
                nodeTyp = node.getParent().getType();
            }
            if (nodeTyp == 0 || nodeTyp == 1) {
                if (!editChanged) {
                    ((PooledFrameBorder) border).setOffsets(-1.0F, -1.0F, 0, 0);
                } else {
                    ((PooledFrameBorder) border).setOffsets(-1.0F, -2.0F, 0, 1.0F);
                }
            } else {
                if (!editChanged) {
                    ((PooledFrameBorder) border).setOffsets(0, 0, -1.0F, -1.0F);
                } else {
                    ((PooledFrameBorder) border).setOffsets(1.0F, 0, -2.0F, -1.0F);
                }
            }
        }
        return border;
    }

    public static Paint createTexturePaint(DocumentModel dm, TextRun run, LayoutNode node) {
        TexturePaint texturePaint = null;
        CellFormat format = dm.getEditor();
        short[] properties = format.getQuaternaryArrayFrom(node.getAnchorInfo().asCursor(), run);
        if (properties != null) {
            int loadStyleIndex = format.getValue230(properties);
            Color color1 = format.getColor229(properties);
            Color color2 = format.getColor212(properties);
            texturePaint = TextureGridPanel.createPaint(loadStyleIndex, color1, color2, true);
        }
        return texturePaint;
    }

    protected static void paintBorder(FrameRenderer border, LayoutNode node, Graphics gc, float startX, float startY, float maginfiedr) {
        if (border != null) {
            float dif;
            float margX, margW, margY, margW2;
            PooledFrameBorder bdrdraw = (PooledFrameBorder) border;
            margX = node.getLeftPos() + bdrdraw.marginTop;
            margW = bdrdraw.marginBottom;
            margY = node.getTopPos() + bdrdraw.marginLeft;
            margW2 = bdrdraw.marginRight;

            short nodeTyp = node.getType();

            if (nodeTyp == 0 || nodeTyp == 1) {
                dif = bdrdraw.getSideSize(2, maginfiedr) / maginfiedr;
                margY = margY + dif;
                margW2 = margW2 - 2 * dif;
            } else {
                dif = bdrdraw.getSideSize(0, maginfiedr) / maginfiedr;
                margX = margX + dif;
                margW = margW - 2 * dif;
            }

            Shape src = gc.getClip();
            border.draw(gc, startX + margX, startY + margY,
                    margW, margW2, maginfiedr, src, false);
        }
    }

    public static float computeIndentAdjust(LayoutNode node, LayoutNode val, int tableCode, PooledFrameBorder bdrdraw, float result) {
        float adjust = 0f;
        boolean isTemp = true;
        LayoutNode secondNode = node.getParent();
        if (secondNode != null) {
            int secondCode = secondNode.getIndex();
            if (secondCode == 18) {
                float vertial;
                if (tableCode == 0 || tableCode == 1) {
                    vertial = secondNode.getHorizontalLimit();
                } else if (tableCode == 2) {
                    vertial = secondNode.getVerticalLimit();
                } else {
                    vertial = secondNode.getDefaultLimit();
                }
                DocumentModel scaleModel = val.getOwnerModel();
                DecodedText stringPair;
                stringPair = scaleModel.getText(val.getStartOffset(scaleModel), val.getEndOffset(scaleModel) - val.getStartOffset(scaleModel));
                if (stringPair.length == 1 && result >= vertial && ((TextEditor) secondNode.getComponent()).getDocTypeCode() != 12) {
                    if (((TextNode) val).getFlag() != 1) {
                        adjust += vertial;
                        isTemp = false;
                    }
                } else if (stringPair.length == 1) {
                    adjust += result;
                } else if (result >= vertial && stringPair.length >= 2
                        && (stringPair.charAt(stringPair.getBeginIndex() + 1) == '\n' || stringPair.charAt(stringPair.getBeginIndex() + 1) == '\r')) {
                    adjust += result - GlyphSpacing.value + 2;
                }
                DecodedText.release(stringPair);
            } else if (secondCode == 29) {
                float breakHeight = ((PageStateExtended) secondNode).getBreakHeight();
                if (result > breakHeight) {
                    adjust += breakHeight;
                    isTemp = false;
                }
            }
        }
        if (bdrdraw != null) {
            if (tableCode == 0 || tableCode == 1) {
                if (isTemp && bdrdraw.isRightEmpty()) {
                    bdrdraw.setRightEmpty(false);
                } else if (!isTemp && !bdrdraw.isRightEmpty()) {
                    bdrdraw.setRightEmpty(true);
                }
            } else if (tableCode == 2) {
                if (isTemp && bdrdraw.isBottomEmpty()) {
                    bdrdraw.setBottomEmpty(false);
                } else if (!isTemp && !bdrdraw.isBottomEmpty()) {
                    bdrdraw.setBottomEmpty(true);
                }
            } else {
                if (isTemp && bdrdraw.isTopEmpty()) {
                    bdrdraw.setTopEmpty(false);
                } else if (!isTemp && !bdrdraw.isTopEmpty()) {
                    bdrdraw.setTopEmpty(true);
                }
            }
        }
        return adjust;
    }

    public static void assignSequenceNumbers(PageLayoutView pv, Anchor stoppingPoint) {
        if (pv == null) {
            return;
        }
        DocumentModel dm = pv.getOwnerModel();
        AttrStyleManager mgr = (AttrStyleManager) dm.getEditor();
        LayoutNode node = pv.getFirst();
        int count = 1;
        long priorTo = node.getLineOffset(dm);
        while (node != null) {
            if (node.isFiltered()) {
                node.getNext();
                return;
            }
            LayoutBox box = (LayoutBox) node.getFirst();
            while (box != null) {
                if (box.isFiltered() || !mgr.isUnderlined(box.getAttributes().getCell())) {
                    if (box.charIndex > 0) {
                        box.charIndex = 0;
                    }
                    box = (LayoutBox) box.getNext();
                    continue;
                }

                LayoutNode line = box.getFirst();
                while (line != null) {
                    if (line.isFiltered()) {
                        line = line.getNext();
                        continue;
                    }
                    if (mgr.getOrder(line.getAnchorInfo().asCursor()) == Integer.MIN_VALUE) {
                        count += Math.max(0, ((LayoutElement) line).getLineCount());
                    }
                    line = line.getNext();
                }

                box.charIndex = count;

                box = (LayoutBox) box.getNext();
                if (box != null) {
                    long limit = box.getLineOffset(dm);
                    if (limit > priorTo) {
                        int decider = mgr.getSkewY(box.getAttributes().getCell());
                        if (decider == 1) {
                            count = 1;
                        }
                        priorTo = limit;
                    }
                }
            }

            node = node.getNext();
            if (node != null) {
                if (node == stoppingPoint) {
                    return;
                }
                long limit = node.getLineOffset(dm);

                int decider = mgr.getSkewY(node.getAnchorInfo().asCursor());
                if (limit > priorTo) {
                    if (decider != 2) {
                        count = 1;
                    }
                    priorTo = limit;
                } else if (decider == 0) {
                    count = 1;
                }
            }
        }
    }

    public static float computeAdvance(TextFontMetrics desc, float[] mRawAdvance, TextNode cell, CharStyle myStyle, boolean reversed, byte rightToLeft, float advance, boolean beginning) {
        float result;
        FillStyle style = cell.getFillStyle();
        int type = cell.getIndex();
        int flags = cell.getFontFlags();

        if (myStyle.endOffset == 1) {
            mRawAdvance = FontUtils.adjustSpacingLeft(desc, mRawAdvance, style, myStyle.doubleStrike, reversed, flags);
        } else if (myStyle.endOffset == 2) {
            mRawAdvance = FontUtils.adjustSpacingRight(desc, mRawAdvance, style, myStyle.doubleStrike, reversed, flags);
        }
        float offset = 0;
        if (beginning) {
            offset = -FontFeatureUtil.computeOffset(desc, 0, rightToLeft, style, flags);
        } else {
            offset = FontFeatureUtil.computeOffset(desc, 0, rightToLeft, style, flags);
        }
        if (!reversed) {
            if (beginning) {
                result = advance + cell.getIndentOffset() + offset - mRawAdvance[0];
            } else {
                result = advance + cell.getIndentOffset() + offset + mRawAdvance[0];
            }
        } else {
            if (type == 13) {
                result = ((TextRun2) cell).getPad() + ((TextRun2) cell).getTrailing() + FontUtils.measureHeight(((TextRun2) cell).bodyFontSet.primary, FontLayoutUtil.unpackLevel(flags), false, false, myStyle.doubleStrike, false);
            } else {
                result = advance + cell.getIndentOffset() + offset + mRawAdvance[0];
            }
        }
        return result;
    }

    /**
     * 计算 run 的起点坐标（水平排版为 X，垂直排版为 Y）。
     *
     * <p>对垂直排版且类型为 13 的 run，使用其自身的内边距与字体高度；
     * 其余情况为 {@code baseline + 偏移 + leading}，再加上（垂直）或减去（水平）
     * 字体偏移量的第一个值。</p>
     *
     * @param fontSet      字体度量
     * @param scaleFactors 传给字体偏移计算的数值
     * @param run          文本运行
     * @param style        字符样式
     * @param isVertical   是否垂直排版
     * @param subScript    未使用
     * @param baseline     基准坐标
     * @param leading      附加偏移
     * @return 起点坐标
     */
    public static float segmentStart(TextFontMetrics fontSet,
                                      float[] scaleFactors,
                                      CellRef run,
                                      CharStyle style, boolean isVertical,
                                      byte subScript, float baseline, float leading) {
        float shiftX = 0.0F;

        FillStyle fillStyle = run.getFill();
        int segmentType = run.getIndex();
        int runProps = run.getProps();

        // The offsets are computed on every path, although vertical runs of type 13 do not use
        // them.
        float[] positions = FontUtils.computeOffsets(fontSet, scaleFactors, fillStyle, style.doubleStrike, isVertical, runProps);

        float coord;
        if (isVertical) {
            // A vertical run with index 13 is cast to TextRun2, so such runs must be of that
            // class.
            if (segmentType == 13)
                coord = ((TextRun2) run).getPad()
                        + ((TextRun2) run).getTrailing()
                        + FontUtils.measureHeight(((TextRun2) run).bodyFontSet.roman, FontLayoutUtil.unpackLevel(runProps), false, false, style.doubleStrike, false);
            else {
                shiftX = baseline + run.getBaselineShift() + leading;
                shiftX += positions[0];
                coord = shiftX;
            }
        } else {
            // Horizontal layout subtracts the first offset; the vertical path adds it.
            coord = baseline + run.getBaselineShift() + leading - positions[0];
        }

        return coord;
    }

    /**
     * 在 scale 缩放下绘制 run 的下划线等装饰线。
     *
     * <p>若 {@code fillType > 1} 则绘制线条（含阴影、浮凸/雕刻效果与部分绘制），
     * 若 {@code kind} 为 1 或 2 则另外绘制对应的标记。</p>
     *
     * @param run            所属运行
     * @param fillStyle      装饰样式 (决定装饰线有无以及线型)
     * @param g              绘图上下文
     * @param fontSet        字体度量 (提供 script 偏移量)
     * @param x1             起点 X
     * @param y1             起点 Y
     * @param clipWidth      未使用
     * @param verticalSpace  未使用
     * @param beforeSpace    水平排版时的长度
     * @param clipHeight     垂直排版时的长度
     * @param lineWidth      线宽
     * @param verticalOffset 线条偏移
     * @param subScript      排版方向 (2/3 为垂直)
     * @param alignment      上下标对齐模式 (高 4 位 / 低 4 位)
     * @param runProps       run 属性位
     * @param scaleFactor    绘制缩放
     */
    public static void drawDecoration(CellRef run,
                                      FillStyle fillStyle,
                                      FontConfig g,
                                      CompositeFontMetrics fontSet,
                                      float x1, float y1,
                                      float clipWidth, float verticalSpace,
                                      float beforeSpace, float clipHeight,
                                      float lineWidth, float verticalOffset,
                                      short subScript, byte alignment,
                                      int runProps, float scaleFactor) {
        // Nothing is drawn when there is no line (fillType 1 or less) and no mark (kind 0), so the
        // clip is never touched in that case.
        if (fillStyle.fillType <= 1 && fillStyle.kind == 0) {
            return;
        }
        int j;
        ViewNode line = run.getParent();
        /**
         * 上下标修正
         */
        float x2 = x1;
        float y2 = y1;

        int defaultResolution = 0;
        int fontStyle = fontSet.roman.style;
        // When the roman style is 1 or 3 the line is 5% thicker: lineWidth 2 becomes 2.1.
        defaultResolution = ((fontStyle == 1 || fontStyle == 3) ? 1 : 0)
                | defaultResolution;
        float lw = lineWidth;
        if (defaultResolution != 0) {
            lw *= 1.05f;
        }
        float down = verticalOffset;
        // lineAlign comes from the line's parent. It decides which way shiftY moves the line and
        // is passed to the mark drawing.
        short lineAlign = line.getParent().getType();

        float offsetX = 0.0F;
        float fcHeight = 0;

        if (fillStyle.fillType > 1) {
            if (fillStyle.mode == 2) {
                float delta = fontSet.getFont().getSize();
                offsetX = (delta * FontFileParseKit.SCRIPT[0]) / 5.0F;
            }
            // shiftY is skipped only when layout mode is 1 and lineAlign is 2. Otherwise it moves
            // the line down, or up when lineAlign is 1.
            if (AppContext2.findContext(null).getLayoutMode() != 1 || lineAlign != 2) {
                if (fillStyle.shiftY > 0.0F)
                    if (lineAlign != 1)
                        down += fillStyle.shiftY;
                    else
                        down -= fillStyle.shiftY;
            }
        }
        boolean isV = subScript == 2 || subScript == 3;
        boolean superScript = (run.getIndex() == 19);
        boolean subScript_ = (run.getIndex() == 13);
        if (isV) {
            if (subScript == 3) {
                // j is the line length in whole units, truncated differently per direction:
                // clipHeight 10.7 and y1 3.4 give 7 + 3 = 10 for subScript 3, but 14 - 3 = 11
                // otherwise.
                j = (int) (clipHeight - y1) + (int) y1;
            } else
                j = (int) (clipHeight + y1) - (int) y1;
            // alignment is a signed byte, so for values of 0x80 and above (alignment >> 4) is
            // negative and none of these nibble cases match.
            if ((byte) (alignment >> 4) == 1 && (byte) (alignment & 0xF) == 1) {
                if (fillStyle.mode == 2) {
                    x1 = (float) (x1 + 0.4D * down);
                    float delta = fontSet.getFont().getSize();
                    fcHeight = (delta * FontFileParseKit.SCRIPT[0]) / 5.0F;
                    x2 -= (fcHeight * 2);
                    if (superScript)
                        x2 -= (fcHeight * 2);
                } else if (fillStyle.mode == 1) {
                    x1 = (float) (x1 + 1.95D * down);
                }
            } else if ((byte) (alignment >> 4) == 3 && (byte) (alignment & 0xF) == 3) {
                if (fillStyle.mode == 2) {
                    if (!superScript) {
                        float delta = fontSet.getFont().getSize();
                        offsetX = (delta * FontFileParseKit.SCRIPT[0]) / 5.0F;
                        x2 += (offsetX * 2);
                    }
                } else if (fillStyle.mode == 1) {
                    x1 = x1 + 2.5F * down;
                    float delta = fontSet.getFont().getSize();
                    fcHeight = (delta * FontFileParseKit.SCRIPT[3]) / 5.0F;
                    x2 -= (fcHeight * 8);
                }
            } else if ((byte) (alignment >> 4) == 0 && (byte) (alignment & 0xF) == 1) {
                if (fillStyle.mode == 2) {
                    float delta = fontSet.getFont().getSize();
                    offsetX = (delta * FontFileParseKit.SCRIPT[0]);
                    if (superScript) {
                        x2 -= offsetX * 0.87F;
                        y1 += offsetX * 0.13F;
                        y2 += offsetX * 0.13F;
                    } else {
                        x2 -= offsetX * 0.5F;
                    }
                } else if (fillStyle.mode == 1) {
                    float delta = fontSet.getFont().getSize();
                    fcHeight = (delta * FontFileParseKit.SCRIPT[3]) / 5.0F;

                    if (lineAlign == 0) {
                        if (superScript) {
                            y1 += 0.85F * fcHeight;
                            y2 += 0.85F * fcHeight;
                        } else {
                            x1 -= 1.7F * down;
                            x2 -= fcHeight * 0.5F;
                        }
                    } else if (superScript) {
                        y1 += 0.85F * fcHeight;
                        y2 += 0.85F * fcHeight;
                    } else {
                        x1 += 1.7F * down;
                    }
                    x2 -= fcHeight * 2;
                }
            } else if ((byte) (alignment >> 4) == 0 && (byte) (alignment & 0xF) == 0) {
                x1 += 1;
            }
            if (fillStyle.fillType > 1) {

                // For lines of type 2, the start is moved back by the roman ascent and the offset,
                // plus a further 1.5 inside a table cell.
                if (line.getType() == 2) {
                    x1 -= fontSet.romanAscent(fillStyle);
                    x1 += fontSet.roman.size / 4.5F;
                    x1 -= down;
                    if (run.getDocument() != null
                            && TableHelper.isInTableCell(run.getDocument(),
                            run.getStartOffset(run.getDocument()))) {
                        x1 -= 1.5F;
                    }
                    CharStyle vs = null;
                    Container2 container = run.getContainer();
                    if (container != null) {
                        vs = container.getBounds();
                    }
                    int convert_type = vs.shapeInfo.shapeType;
                    if (vs.startOffset == 1
                            && convert_type == 7
                            && fillStyle.fillType == 3 &&
                            FontUtils.highNibble(alignment) == 1
                            && FontUtils.lowNibble(alignment) == 1) {
                        x1 += 1.5F;
                    }
                } else {
                    if (subScript != 3 || fillStyle.mode != 1) {
                        x1 += 2.5F * down;
                    }
                    if (run.getIndex() == 19) {
                        x1 -= 0.4F * down;
                    }
                }
            }
        } else {
            if (subScript == 1) {
                // Same truncation as the vertical case: beforeSpace 10.7 and x1 3.4 give 10 for
                // subScript 1 and 11 otherwise.
                j = (int) (beforeSpace - x1) + (int) x1;
            } else
                j = (int) (beforeSpace + x1) - (int) x1;
            if (fillStyle.mode == 1 && superScript) {
                float delta = fontSet.getFont().getSize();
                fcHeight = (delta * FontFileParseKit.SCRIPT[3]) * 0.75F;
                y2 -= fcHeight;
            }
            if (fillStyle.fillType > 1) {
                if ((fillStyle.fillType & 0x20) != 0) {
                    y1 += down;
                } else {
                    CharStyle vs = null;
                    Container2 container = run.getContainer();
                    if (container != null) {
                        vs = container.getBounds();
                    }
                    int convert_type = vs.shapeInfo.shapeType;
                    if (vs.startOffset == 1
                            && convert_type == 10
                            && fillStyle.fillType == 3)
                        y1 += down * 1.8F;
                    else if (fillStyle.mode == 2 && (superScript || subScript_)) {
                        y1 += down * 0.5F;
                    } else {
                        y1 += down;
                    }
                }
            }
            // Both the line start and the mark start move by the run's horizontal offset, so they
            // stay aligned.
            x1 -= run.getHorizontalOffset();
            x2 -= run.getHorizontalOffset();
        }
        Rectangle clip = null;
        CharStyle vs = null;
        Container2 container = run.getContainer();
        boolean adjustClip = EditorHelper.isGroupF(line.getScaleInfo().getScaleType());
        if (container != null) {
            vs = container.getBounds();
        }
        if (vs != null && !ShapeUtil.isSimpleView() && vs.shapeInfo.shapeType != 98) {
            clip = g.getClipBounds();
            // Extra clip room grows with zoom: below scale 2 it is 4, otherwise 3 * scaleFactor
            // truncated, so scale 2.5 gives 7.
            int dela = adjustClip ? scaleFactor < 2.0F ? 4 : (int) (3.0F * scaleFactor) : 0;
            // Vertical lines widen the clip on both sides (x moves back dela / 2, width grows by
            // dela); horizontal lines only extend the clip downward.
            if (adjustClip)
                if (isV) {
                    g.setClip(clip.x - (int) (dela / 2), clip.y, clip.width + (int) dela, clip.height);
                } else {
                    g.setClip(clip.x, clip.y, clip.width, clip.height + (int) dela);
                }
        }
        // For subScript 1 and 3 the line runs backward from the start point, so the start is moved
        // back by the full length before drawing.
        if (j > 0) {
            if (subScript == 1) {
                x1 -= beforeSpace;
                x2 -= beforeSpace;
            } else if (subScript == 3) {
                y1 -= clipHeight;
                y2 -= clipHeight;
                // A start above 0 is clamped to 0 and the length shrinks by the same amount: y1 -5
                // with j 20 gives j 15.
                if (y1 < 0.0F) {
                    j = (int) (j + y1);
                    y1 = 0.0F;
                    y2 = 0.0F;
                }
            }
            // flag 为 true 时按外层容器的范围截断线条长度
            boolean startsAtFirst = false;
            boolean flag;
            // flag is false when startOffset is 2, or when startOffset is not 1 and outline is
            // off; in every other case it is true, including vs null, where startsAtFirst keeps
            // false because the assignment inside the condition never runs.
            if (vs != null && (!(startsAtFirst = (vs.startOffset == 1)) && !vs.outline || vs.startOffset == 2)) {
                flag = false;
            } else {
                flag = true;
            }
            if (!isV) {
                float fa = run.getOrigin((byte) 0);
                float fb = run.getSize((byte) 0);
                clipWidth = line.getWidth();
                if (flag) {
                    ViewNode layoutNode = line.getParent();
                    ViewNode rf = line;
                    // rf moves in step one level below layoutNode, so when the loop stops rf is
                    // the direct child of the first ancestor with index 3 and rf.getX() is the
                    // line's offset inside it.
                    while (layoutNode != null && layoutNode.getIndex() != 3) {
                        layoutNode = layoutNode.getParent();
                        rf = rf.getParent();
                    }
                    float maxwidth = layoutNode.getWidth();
                    if (clipWidth + rf.getX() > maxwidth) {
                        float leading = 0.0F;
                        if (!startsAtFirst && line.getIndex() == 1) {
                            leading = ((app.text.layout3.LayoutNode) line).getLeading();
                        }
                        // The clip never shrinks below the ancestor's width: maxwidth 100,
                        // clipWidth 90, rf x 20 and leading 5 give max(100, 105) - 20 = 85.
                        clipWidth = Math.max(maxwidth, clipWidth + rf.getX() - leading) - rf.getX();
                    }
                } else if (line.getIndex() == 1) {
                    clipWidth -= ((app.text.layout3.LayoutNode) line).getLeading();
                }
                // The length is cut to what is left of the clip after the run's position; fa 80,
                // fb 15 and clipWidth 85 give j 5. ShapeUtil.noTruncate turns this off.
                if (fa + fb > clipWidth && !ShapeUtil.noTruncate) {
                    j = (int) (clipWidth - fa);
                }
            } else if (line.getType() == 2) {
                float fa = run.getOrigin((byte) 1);
                float fb = run.getSize((byte) 1);
                clipHeight = line.getHeight();
                if (flag) {
                    ViewNode layoutNode = line.getParent();
                    ViewNode rf = line;
                    while (layoutNode != null && layoutNode.getIndex() != 3) {
                        layoutNode = layoutNode.getParent();
                        rf = rf.getParent();
                    }
                    float maxheight = layoutNode.getHeight();
                    if (clipHeight + rf.getY() > maxheight) {
                        float leading = 0.0F;
                        if (line.getIndex() == 1) {
                            leading = ((app.text.layout3.LayoutNode) line).getLeading();
                        }
                        clipHeight = Math.max(maxheight, clipHeight + rf.getY() - leading) - rf.getY();
                    }
                } else if (line.getIndex() == 1) {
                    clipHeight -= ((app.text.layout3.LayoutNode) line).getLeading();
                }
                // Same cut as the horizontal case, measured along the height of the line.
                if (fa + fb > clipHeight && !ShapeUtil.noTruncate) {
                    j = (int) (clipHeight - fa);
                }
            } else {
                float leftWidth = run.getOrigin((byte) 1);
                if (flag) {
                    line.getParent().getHeight();
                    if (leftWidth + line.getY() < 0.0F) {
                        y1 -= line.getY();
                        y2 -= line.getY();
                        j = (int) (j + line.getY());
                    }
                } else if (line.getIndex() == 1) {
                    float leading = ((app.text.layout3.LayoutNode) line).getLeading();
                    if (leftWidth < leading) {
                        float rightWidth = clipHeight - (leading - leftWidth);
                        float limit = leading;
                    }
                }
            }
            // Border insets along the drawing direction are taken off the length; if nothing is
            // left, the method returns.
            PooledFrameBorder frameBorderDecoration = (PooledFrameBorder) run.getBorder();
            if (frameBorderDecoration != null) {
                if (isV) {
                    j = (int) (j - (frameBorderDecoration.getTopSize() + frameBorderDecoration.getBottomSize()));
                } else {
                    j = (int) (j - (frameBorderDecoration.getLeftSize() + frameBorderDecoration.getRightSize()));
                }
            }
            if (j <= 0) {
                return;
            }

            // Marks are drawn from x2/y2, which only get the mark-specific adjustments, while the
            // line below uses x1/y1.
            if (fillStyle.kind == 1) {
                g.drawPrimaryMark(x2, y2, j, lineAlign, isV, scaleFactor);
            } else if (fillStyle.kind == 2) {
                g.drawSecondaryMark(x2, y2, j, lineAlign, isV, scaleFactor);
            }

            if (fillStyle.fillType > 1) {
                int mode = g.getRenderMode();
                // The shadow is drawn first so the main line covers it. Its offset is roman.size /
                // 25 with a floor of 1, so size 12 gives 1 and size 50 gives 2.
                if (fillStyle.enabled && mode != 2) {
                    float offset = fontSet.roman.size / 25.0F;
                    offset = (offset < 1.0F) ? 1.0F : offset;
                    if (FontUtils.hasFlag(runProps, 24)) {
                        g.setColor(Color.BLACK);
                    } else
                        g.setColor(Color.lightGray);
                    g.drawUnderline(x1 + offset, y1 + offset, j, lw, fillStyle.fillType, false, isV, scaleFactor);
                }
                // For fadeMode 2 or 3 the base line is gray unless render mode is 1, and a
                // coloured copy is then drawn one device pixel away. In render mode 2 the line is
                // always black.
                if ((fillStyle.fadeMode != 2 && fillStyle.fadeMode != 3) || mode == 1) {
                    if (mode == 2) {
                        g.setColor(Color.BLACK);
                    } else if (fillStyle.antialias && fillStyle.paint != null) {
                        g.setPaint(fillStyle.paint);
                    } else {
                        g.setColor(fillStyle.fillColor);
                    }
                } else {
                    g.setColor(DrawingDefaults.grayLine);
                }
                g.drawUnderline(x1, y1, j, lw, fillStyle.fillType, false, isV, scaleFactor);
                if (mode != 2) {
                    if (fillStyle.fadeMode == 2) {
                        if (fillStyle.antialias && fillStyle.paint != null) {
                            g.setPaint(fillStyle.paint);
                        } else {
                            g.setColor(fillStyle.fillColor);
                        }
                        // At scaleFactor 2 the copy moves 0.5 units up and left, which is one
                        // pixel after scaling; fadeMode 3 moves it down and right.
                        g.drawUnderline(x1 - 1.0F / scaleFactor, y1 - 1.0F / scaleFactor, j, lw, fillStyle.fillType, false, isV, scaleFactor);
                    } else if (fillStyle.fadeMode == 3) {
                        if (fillStyle.antialias && fillStyle.paint != null) {
                            g.setPaint(fillStyle.paint);
                        } else {
                            g.setColor(fillStyle.fillColor);
                        }
                        g.drawUnderline(x1 + 1.0F / scaleFactor, y1 + 1.0F / scaleFactor, j, lw, fillStyle.fillType, false, isV, scaleFactor);
                    }
                }
                // With flag 0x20 the line is split at the offset stored in getLongArrayCache()[0].
                // A negative offset stops drawing, and only runs with index 0 are split.
                if ((fillStyle.fillType & 0x20) != 0) {
                    float gcw = 0.0F;
                    long offset = getLongArrayCache()[0];
                    if (offset < 0L)
                        return;
                    if (run.getIndex() == 0) {
                        DocumentModel doc = run.getDocument();
                        long startPos = run.getStartOffset(doc);
                        // If the offset is at or past the run's end, the whole line is drawn as
                        // the first part.
                        if (offset >= run.getEndOffset(doc)) {
                            g.drawUnderlinePart(x1, y1, j, lw, fillStyle.fillType, false, isV, scaleFactor, true);
                        } else {
                            long len = offset - startPos;
                            if (len > 0L) {
                                String text = doc.getString(startPos, len);
                                int offset_ = 0;
                                if (text != null) {
                                    for (offset_ = 0; offset_ < text.length(); offset_++) {
                                        // The width of the first part is the sum of the character
                                        // widths from the run start up to the offset; with no text
                                        // it stays 0 and only the second part is drawn.
                                        gcw += fontSet.charWidth(text.charAt(offset_), fillStyle, false, 0);
                                    }
                                }
                                if (gcw > 0.0F) {
                                    g.drawUnderlinePart(x1, y1, gcw, lw, fillStyle.fillType, false, isV, scaleFactor, true);
                                }
                            }
                            // Gap between the two parts: 2 at scale 1 or less, otherwise 2 /
                            // scaleFactor, so it stays 2 pixels. Only horizontal lines shift their
                            // second part by this gap.
                            float ff = (scaleFactor <= 1.0F) ? 2.0F : (2.0F / scaleFactor);
                            if (isV) {
                                g.drawUnderlinePart(x1, y1 + gcw, j - gcw + ff, lw, fillStyle.fillType, false, isV, scaleFactor, false);
                            } else
                                g.drawUnderlinePart(x1 + gcw + ff, y1, j - gcw + ff, lw, fillStyle.fillType, false, isV, scaleFactor, false);
                        }
                    }
                }
            }
        }
        // Restores the clip that was widened above.
        if (clip != null)
            g.setClip(clip);
    }

    /**
     * 绘制一个 span 的底纹。
     *
     * <p>由 {@link FillStyle#fillType} 决定是否绘制，并通过
     * {@link FontConfig#drawShading} 渲染；带 0x20 标志时再按位置分段绘制。</p>
     *
     * @param run            文本运行（可为 null 表示无 span 上下文）
     * @param line           所在的布局对象
     * @param fillStyle      填充样式
     * @param g              绘图上下文
     * @param fontSet        字体度量 (用于计算字符宽度)
     * @param x              起点 X
     * @param y              起点 Y
     * @param fragmentWidth  水平排版时的长度
     * @param boundingHeight 垂直排版时的长度
     * @param verticalSpace  底纹厚度
     * @param lineindex      附加偏移
     * @param subScript      排版方向 (2/3 为垂直)
     * @param alignment      对齐模式
     * @param runProps       run 属性位
     * @param imgType        传给底纹绘制的类型
     * @param outsideMargin  附加偏移
     * @param adjustPadding  是否扣除边框内边距
     * @param insideMargin   绘制缩放
     */
    public static void drawSpan(CellRef run,
                                GlyphLayout line,
                                FillStyle fillStyle,
                                FontConfig g,
                                CompositeFontMetrics fontSet,
                                float x, float y,
                                float fragmentWidth,
                                float boundingHeight,
                                float verticalSpace,
                                float lineindex,
                                short subScript,
                                byte alignment,
                                int runProps,
                                int imgType,
								float outsideMargin,
                                boolean adjustPadding,
                                float insideMargin) {
        // Nothing is drawn unless fillType is at least 1 and all three sizes are positive,
        // including the one not used for the current direction.
        if (fillStyle.fillType >= 1 && !(verticalSpace <= 0.0F) && !(fragmentWidth <= 0.0F) &&
                !(boundingHeight <= 0.0F)) {
            FontConfig graphics2 = g;
            short s1 = subScript;
            // A null run gives flags 0, which skips the floating offset, the border insets and the
            // split drawing.
            int categoryId = (run != null) ? run.getLayoutFlags() : 0;
            boolean vText = (s1 == 2 || s1 == 3);
            float length = vText ? boundingHeight : fragmentWidth;
            // The floating offset is taken off the length only for LayoutNode lines whose run
            // flags have bit 1 or 3.
            if (line instanceof LayoutNode && (FontLayoutUtil.testBit(categoryId, (byte) 1) || FontLayoutUtil.testBit(categoryId, (byte) 3))) {
                float floatingOffset = LayoutUtils.computeFloatingOffset(run, (LayoutNode) line, fragmentWidth, boundingHeight);
                length -= floatingOffset;
            }
            PooledFrameBorder frameBorder = null;
            if (adjustPadding && run != null) {
                frameBorder = (PooledFrameBorder) run.getBorder();
            }

            if (vText) {
                x += outsideMargin + lineindex;
                if (frameBorder != null)
                    length -= (frameBorder.getTopSize() + frameBorder.getBottomSize());
                // For subScript 3 the shading runs upward, so y moves back by the full length; for
                // subScript 1 x moves back instead.
                if (s1 == 3) {
                    y -= length;
                }
            } else {
                y += outsideMargin + lineindex;
                if (frameBorder != null)
                    length -= (frameBorder.getLeftSize() + frameBorder.getRightSize());
                if (s1 == 1) {
                    x -= length;
                }
            }
            // Shading shorter than half a unit, for example after the insets are taken off, is
            // skipped.
            if (length < 0.5D) {
                return;
            }

            // The seventh argument is true only for vertical text whose alignment low nibble is 3.
            graphics2.drawShading(x, y, length, verticalSpace, fillStyle.fillType, vText, vText && FontUtils.lowNibble(alignment) == 3, runProps, imgType, insideMargin);

            // This is the same split at the cached offset as in drawDecoration, but without a gap
            // between the two parts.
            if ((fillStyle.fillType & 0x20) != 0) {
                float gcw = 0.0F;
                long offset = getLongArrayCache()[0];
                if (offset < 0L)
                    return;
                if (run != null && run.getIndex() == 0) {
                    DocumentModel doc = run.getDocument();
                    long startPos = run.getStartOffset(doc);
                    if (offset >= run.getEndOffset(doc)) {
                        graphics2.drawUnderlinePart(x, y, length, verticalSpace, fillStyle.fillType, false, vText, insideMargin, true);
                    } else {
                        long len = offset - startPos;

                        if (len > 0L) {
                            String text = doc.getString(startPos, len);
                            int offset_ = 0;
                            if (text != null) {
                                for (offset_ = 0; offset_ < text.length(); offset_++) {
                                    gcw += fontSet.charWidth(text.charAt(offset_), fillStyle, false, 0);
                                }
                            }
                            if (gcw > 0.0F) {
                                graphics2.drawUnderlinePart(x, y, gcw, verticalSpace, fillStyle.fillType, false, vText, insideMargin, true);
                            }
                        }
                        if (vText) {
                            graphics2.drawUnderlinePart(x, y + gcw, length - gcw, verticalSpace, fillStyle.fillType, false, vText, insideMargin, false);
                        } else
                            graphics2.drawUnderlinePart(x + gcw, y, length - gcw, verticalSpace, fillStyle.fillType, false, vText, insideMargin, false);
                    }
                }
            }
        }
    }

    /**
     * 对从 {@code startRun} 到 {@code endRun} 的各个 run 计算 {@link #nodeExtent}，
     * 并合并为一个值：{@code isVertical ^ graphicsMode} 时取最小值，否则取最大值。
     *
     * @param startRun     起始 run
     * @param endRun       结束 run（包含在内）
     * @param compNode     布局节点
     * @param compChild    字符样式
     * @param composite    段落样式
     * @param shape        图形样式
     * @param isVertical   排版(横/纵)
     * @param subScript    对齐模式
     * @param graphicsMode 为 true 时取负值
     * @return 合并后的极值
     */
    public static float computeExtent(CellRef startRun,
                                      CellRef endRun,
                                      LayoutNode compNode,
                                      CharStyle compChild,
                                      ParaStyle composite,
                                      ShapeStyle shape,
                                      boolean isVertical,
                                      byte subScript,
                                      boolean graphicsMode) {
        boolean isExt = isVertical ^ graphicsMode;
        float min = nodeExtent(startRun, compNode, compChild, composite, shape, isVertical, subScript, graphicsMode);
        // endRun is included and must be reachable from startRun through getNext. When startRun
        // equals endRun, only startRun is measured.
        for (CellRef run = startRun; run != endRun; ) {
            run = (CellRef) run.getNext();
            float min2 = nodeExtent(run, compNode, compChild, composite, shape, isVertical, subScript, graphicsMode);
            // Values are combined with the same rule as in nodeExtent: minimum when isVertical
            // differs from graphicsMode, otherwise FontUtils.pickMax.
            if (isExt) {
                min = Math.min(min, min2);
                continue;
            }
            min = FontUtils.max(min, min2);
        }


        return min;
    }

    /**
     * 计算单个 run 的字体极值。
     *
     * <p>分两路走：属性位 26 置位时交由 {@link TextRun7#getMinWidth}；
     * 否则对属性位中标出的各组字体取值，{@code isVertical ^ graphicsMode}
     * 时取最小值，否则取最大值。</p>
     *
     * @param run          文本运行
     * @param compNode     布局节点
     * @param child        字符样式
     * @param composite    段落样式
     * @param shape        图形样式
     * @param isVertical   排版(横/纵)
     * @param subScript    对齐模式
     * @param graphicsMode 为 true 时取负值
     * @return 极值
     */
    public static float nodeExtent(CellRef run,
                                   LayoutNode compNode,
                                   CharStyle child,
                                   ParaStyle composite,
                                   ShapeStyle shape,
                                   boolean isVertical,
                                   byte subScript,
                                   boolean graphicsMode) {
        int p = run.getProps();
        // When bit 26 is set, the run is cast to TextRun7 and the font groups are not examined.
        if (FontLayoutUtil.testBit(p, (byte) 26))
            return ((TextRun7) run).getMinWidth(compNode, child, composite, shape, isVertical, subScript);
        // TextRun4 runs take their metrics from the shared group cache; other runs use their own
        // metrics.
        CompositeFontMetrics fontSet = (run instanceof TextRun4) ? FontCache.getCompositeFontMetrics(((TextRun4) run).getFontGroup()) : run.getFontMetrics();

        // The start value is +infinity when taking a minimum and -infinity otherwise, so with no
        // group bit set that infinity is returned.
        float min = Float.POSITIVE_INFINITY;
        boolean isExt = isVertical ^ graphicsMode;
        if (!isExt) {
            min = Float.NEGATIVE_INFINITY;
        }
        // Bits 0 to 4 select the cjk, roman, eudc, fallback and extended fonts. Each selected
        // extent is negated when graphicsMode is true.
        if (FontLayoutUtil.testFlagAt(p, (byte) 0))
            if (isExt) {
                min = Math.min(min,
                        graphicsMode ? -FontFeatureUtil.glyphExtent(fontSet.cjk, 0, subScript, FillStyle.DEFAULT, p)
                                : FontFeatureUtil.glyphExtent(fontSet.cjk, 0, subScript, FillStyle.DEFAULT, p));
            } else {
                min = FontUtils.max(min, graphicsMode ? -FontFeatureUtil.glyphExtent(fontSet.cjk, 0, subScript, FillStyle.DEFAULT, p)
                        : FontFeatureUtil.glyphExtent(fontSet.cjk, 0, subScript, FillStyle.DEFAULT, p));
            }
        if (FontLayoutUtil.testFlagAt(p, (byte) 1))
            if (isExt) {
                min = Math.min(min, graphicsMode ? -FontFeatureUtil.glyphExtent(fontSet.roman, 0, subScript, FillStyle.DEFAULT, p)
                        : FontFeatureUtil.glyphExtent(fontSet.roman, 0, subScript, FillStyle.DEFAULT, p));
            } else {
                min = FontUtils.max(min, graphicsMode ? -FontFeatureUtil.glyphExtent(fontSet.roman, 0, subScript, FillStyle.DEFAULT, p)
                        : FontFeatureUtil.glyphExtent(fontSet.roman, 0, subScript, FillStyle.DEFAULT, p));
            }
        if (FontLayoutUtil.testFlagAt(p, (byte) 2))
            if (isExt) {
                min = Math.min(min, graphicsMode ? -FontFeatureUtil.glyphExtent(fontSet.eudc, 0, subScript, FillStyle.DEFAULT, p)
                        : FontFeatureUtil.glyphExtent(fontSet.eudc, 0, subScript, FillStyle.DEFAULT, p));
            } else {
                min = FontUtils.max(min, graphicsMode ? -FontFeatureUtil.glyphExtent(fontSet.eudc, 0, subScript, FillStyle.DEFAULT, p)
                        : FontFeatureUtil.glyphExtent(fontSet.eudc, 0, subScript, FillStyle.DEFAULT, p));
            }
        if (FontLayoutUtil.testFlagAt(p, (byte) 3))
            if (isExt) {
                min = Math.min(min, graphicsMode ? -FontFeatureUtil.glyphExtent(fontSet.fallback, 0, subScript, FillStyle.DEFAULT, p)
                        : FontFeatureUtil.glyphExtent(fontSet.fallback, 0, subScript, FillStyle.DEFAULT, p));
            } else {
                min = FontUtils.max(min, graphicsMode ? -FontFeatureUtil.glyphExtent(fontSet.fallback, 0, subScript, FillStyle.DEFAULT, p)
                        : FontFeatureUtil.glyphExtent(fontSet.fallback, 0, subScript, FillStyle.DEFAULT, p));
            }
        if (FontLayoutUtil.testFlagAt(p, (byte) 4))
            if (isExt) {
                min = Math.min(min, graphicsMode ? -FontFeatureUtil.glyphExtent(fontSet.extended, 0, subScript, FillStyle.DEFAULT, p)
                        : FontFeatureUtil.glyphExtent(fontSet.extended, 0, subScript, FillStyle.DEFAULT, p));
            } else {
                min = FontUtils.max(min, graphicsMode ? -FontFeatureUtil.glyphExtent(fontSet.extended, 0, subScript, FillStyle.DEFAULT, p)
                        : FontFeatureUtil.glyphExtent(fontSet.extended, 0, subScript, FillStyle.DEFAULT, p));
            }
        return min;
    }

    // Arabic tatweel (kashida)
    public static final char[] KASHIDA = {'\u0640'};

    protected static float computeFloatingOffset(CellRef cell, app.text.layout3.LayoutNode line, float width, float height) {
        float offset = 0.0F;
        short direction = cell.getDirection();
        boolean vertical = direction == 2 || direction == 3;
        float baseX = 0.0F;
        float baseY = 0.0F;
        LayoutNode node = line.getParent();
        float totalX = baseX + line.getX();
        float totalY = baseY + line.getY();
        // accumulate positions up to the enclosing node of kind 3
        for (; node != null && node.getIndex() != 3; node = node.getParent()) {
            totalX += node.getX();
            totalY += node.getY();
        }

        LayoutElement element = (LayoutElement) node;
        boolean horizontalFlow = element.getOrientation() == 0;
        if (vertical) {
            if (line != null && element != null) {
                if (line.getDirection() == 2 ^ !horizontalFlow) {
                    offset = totalY + cell.getY() + height - element.getHeight();
                } else {
                    offset = -(cell.getY() + totalY);
                }
            }
        } else if (line != null && element != null) {
            if (!horizontalFlow) {
                offset = -(totalX + cell.getX());
            } else {
                offset = totalX + cell.getX() + width - element.getWidth();
            }
        }

        return offset < 0.0F ? 0.0F : offset;
    }

    protected static boolean isInRangeUnobstructed(DocumentModel doc, LayoutNode node, long start, long end, long position, List obstacles, int direction) {
        if (position <= end && position >= start) {
            if (obstacles == null) {
                return true;
            }
            return FlowUtil.computeWrapLine(doc, node, direction, node.getX(), node.getY(), node.getWidth(), node.getHeight(), obstacles) == null;
        } else {
            return false;
        }
    }

    protected static boolean canPlaceShape(DocumentModel doc, LayoutNode node, Container2 container, long start, long end, List obstacles) {
        if (findAnchorPosition(container, start, end) == -1L) {
            return false;
        } else {
            if (obstacles != null && container != null) {
                if (FlowUtil.computeWrapLine(doc, node, node.getTextDirection(), node.getX(), node.getY(), node.getWidth(), node.getHeight(), obstacles) != null) {
                    return false;
                }

                for (LayoutNode child = node.getFirst(); child != null; child = child.getNext()) {
                    if (child.getIndex() == 40) {
                        return false;
                    }
                }
            }

            return true;
        }
    }

    protected static long findAnchorPosition(Container2 container, long start, long end) {
        if (container != null) {
            TextEvent anchor = container.getAnchor();
            if (anchor != null) {
                long anchorOffset = anchor.getOffset();
                if (anchor.isActive() && start <= anchorOffset && anchorOffset < end) {
                    return anchorOffset;
                }
            }
        }

        return -1L;
    }

    protected static long getAnchorOffsetValue(Container2 container) {
        TextEvent anchor = container.getAnchor();
        return anchor.getType() == 1 ? anchor.getLength() : (anchor.getType() == 2 ? -anchor.getLength() : 0L);
    }

    protected static LayoutNode findNodeAtPosition(LayoutNode parent, long position) {
        LayoutNode found = parent.getChildAt(position);
        if (found != null) {
            LayoutNode previous = found.getPrevious();
            if (previous != null) {
                return previous;
            }
        }

        return found;
    }

    protected static void clearNodeBinding(LayoutNode parent, LayoutNode node, Bounds bounds, byte axis) {
    }

    public static void detachNode(LayoutNode parent, LayoutNode node) {
        if (node != null && parent.getFirst() != node) {
            if (node.getPrevious() != null) {
                node.getPrevious().setNext(null);
                node.setPrevious(null);
            }
        } else {
            parent.setFirst(null);
        }
    }

    public static void shiftNodesAfter(DocumentModel doc, app.text.layout3.LayoutNode first, long position, long delta) {
        if (delta != 0L) {
            for (app.text.layout3.LayoutNode line = first; line != null; line = (app.text.layout3.LayoutNode) line.getNext()) {
                if (line.getLastOffset(doc) > position) {
                    shiftNodeOffset(line, delta);
                }
            }

        }
    }

    private static void shiftNodeOffset(LayoutNode node, long delta) {
        if (delta != 0L && node != null) {
            if (node instanceof app.text.layout3.LayoutNode) {
                app.text.layout3.LayoutNode line = (app.text.layout3.LayoutNode) node;
                line.startOffset = (int) (line.startOffset + delta);
                if (((app.text.layout3.LayoutNode) node).layoutParams != null) {
                    ((app.text.layout3.LayoutNode) node).layoutParams.shift(delta);
                }
            } else if (node instanceof CellRef) {
                CellRef cell = (CellRef) node;
                cell.setRefIndex((int) (cell.getRefIndex() + delta));
                if (cell.getCacheOffsetValue() > 0) {
                    cell.setCacheOffset(-1L);
                }
            }

            for (LayoutNode child = node.getFirst(); child != null; child = child.getNext()) {
                shiftNodeOffset(child, delta);
            }
        }

    }

    public static boolean isSameRowAdjacent(DocumentModel doc, float offsetX, app.text.layout3.LayoutNode line, app.text.layout3.LayoutNode other, long position) {
        if (line != null && other != null) {
            if (line.getLastOffset(doc) <= position) {
                return false;
            } else if (line.startOffset == other.startOffset && (int) (offsetX + other.getX4() + 0.05D) == (int) (other.getY() + 0.05D)) {
                return line.getPrevious() != null;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static void removeNodeRange(LayoutNode from, LayoutNode to) {
        if (from == null) {
            return;
        }
        if (from == to) {
            from.reset();
            return;
        }
        LayoutNode node = from;
        while (node != null) {
            LayoutNode next = node.getNext();
            node.reset();
            node = next;
            if (node == to) {
                break;
            }
        }
    }

    public static void replaceNode(LayoutNode parent, LayoutNode after, LayoutNode first) {
        if (after != null) {
            LayoutNode next = after.getNext();
            after.setNext(null);
            if (next != null) {
                next.setPrevious(null);
            }
        }

        if (after == null) {
            parent.setFirst(first);
        } else {
            after.setNext(first);
            first.setPrevious(after);
        }

        for (LayoutNode node = first; node != null; node = node.getNext()) {
            node.setParent(parent);
        }

    }

    protected static int getTrailingBreakType(DocumentModel doc, LayoutNode node, int flags) {
        int type = 0;
        if (node == null) {
            return type;
        } else {
            long end = node.getEndOffset(doc);
            if ((int) end <= 0) {
                return type;
            } else {
                long last = end - 1L;
                char ch = ((TextLeaf) doc.getBlock(last)).getChars()[(int) (last - doc.getBlockOffset(last))];
                if (ch != '\u000b' && ch != '\n' && ch != '\r') {
                    if ((ch == '\f' || ch == '\u000e' || ch == '\u000f') && !FlagUtil.isSet(flags, 22)) {
                        type = 4;
                    } else {
                        type = 2;
                    }
                } else {
                    type = 3;
                }

                return type;
            }
        }
    }

    protected static void layoutNodeBounds(LayoutNode node, LayoutNode first, LayoutNode last, Bounds bounds, CharStyle style, short order, byte axis, float extent) {
        float margin = 17.0F;
        PooledFrameBorder border = (PooledFrameBorder) node.getColorModel();
        accumulateToEnd(node, bounds);
        LayoutNode parent = node.getParent();
        float gap = GlyphSpacing.gap;
        float start;
        if (axis == 0) {
            if (parent != null) {
                bounds.x -= node.getX() + parent.getX() - parent.getSpacingAfter((byte) 0);
                if (parent.getIndex() == 7) {
                    LayoutNode grandParent = parent.getParent();
                    if (grandParent != null) {
                        bounds.width = grandParent.getSpacingBefore((byte) 0);
                    }
                } else if (parent.getIndex() == 18) {
                    bounds.width = ((TextFrame) parent).getSize((byte) 0);
                } else {
                    bounds.width = parent.getSpacingBefore((byte) 0);
                }

                if (parent.getIndex() != 5) {
                    bounds.x -= gap;
                    bounds.width += 2.0F * gap;
                }
            }

            if (first != null && node.getFirst() != first) {
                start = first.getSpacingAfter((byte) 1);
            } else {
                start = -node.getX4() - (border != null ? border.getTopSize() + border.fixedLeft : 0.0F);
            }

            bounds.y += start;
            if (last != null && last.getNext() != null) {
                bounds.height += last.getSpacingAfter((byte) 1) - start + last.getSpacingBefore((byte) 1);
            } else {
                bounds.height += Math.max(node.getSpacingBefore((byte) 1),
                        extent + node.getX4() + node.getY4() + (border != null ? border.getTopSize() + border.fixedLeft + border.getBottomSize() + border.fixedRight : 0.0F));
            }

            if (parent != null && parent.getIndex() != 5) {
                bounds.y -= margin;
                bounds.height += margin * 2.0F;
            }

            if (style.ligature) {
                LayoutNode cellNode;
                for (cellNode = node.getParent(); cellNode != null && cellNode.getIndex() != 8; cellNode = cellNode.getParent()) {
                }

                if (cellNode != null) {
                    bounds.height = Math.min(((Anchor) cellNode).getLimitY(), bounds.height);
                    bounds.y = Math.max(bounds.y, ((Anchor) cellNode).getHeightLimit() + cellNode.getY());
                }
            }
        } else {
            if (order == 0) {
                if (first != null && node.getFirst() != first) {
                    start = first.getSpacingAfter((byte) 0);
                } else {
                    start = -node.getHeight6() - (border != null ? border.getLeftSize() + border.fixedTop : 0.0F);
                }

                bounds.x += start;
                if (last != null && last.getNext() != null) {
                    bounds.width += last.getSpacingAfter((byte) 0) - start + last.getSpacingBefore((byte) 0);
                } else {
                    bounds.width += Math.max(node.getSpacingBefore((byte) 0),
                            extent + node.getHeight6() + node.getWidth9() + (border != null ? border.getLeftSize() + border.fixedTop + border.getRightSize() + border.fixedBottom : 0.0F));
                }
            } else {
                if (last != null && last.getNext() != null) {
                    start = last.getSpacingAfter((byte) 0);
                } else {
                    start = -node.getHeight6() - (border != null ? border.getLeftSize() + border.fixedTop : 0.0F);
                }

                bounds.x += start;
                if (first != null && node.getFirst() != first) {
                    bounds.width += first.getSpacingAfter((byte) 0) - start + first.getSpacingBefore((byte) 0);
                } else {
                    bounds.width += Math.max(node.getSpacingBefore((byte) 0),
                            extent + node.getHeight6() + node.getWidth9() + (border != null ? border.getLeftSize() + border.fixedTop + border.getRightSize() + border.fixedBottom : 0.0F));
                }
            }

            if (parent != null) {
                bounds.y -= node.getY() + parent.getY() - parent.getSpacingAfter((byte) 1);
                bounds.height = parent.getSpacingBefore((byte) 1);
                if (parent.getIndex() != 5) {
                    bounds.y -= gap;
                    bounds.height += 2.0F * gap;
                    bounds.x -= margin;
                    bounds.width += margin * 2.0F;
                }
            }
        }

    }

    public static final void applyStyleToNode(TextEditor editor, ShapeListener listener) {
        int kind = resolveKind(editor, 0);
        Container2 container = EditorHelper.getNavigationService().findContainer(editor.getDocument(), kind);
        if (container != null && container.getIndex() == kind) {
            ((PageLayoutView) container).addChangeListener(listener);
        }

    }

    public static final void clearStyleOnNode(TextEditor editor, ShapeListener listener) {
        int kind = resolveKind(editor, 0);
        Container2 container = EditorHelper.getNavigationService().findContainer(editor.getDocument(), kind);
        if (container != null && container.getIndex() == kind) {
            ((PageLayoutView) container).removeChangeListener(listener);
        }

    }

    public static final float computeSpacing(DocumentModel doc, CharStyle style, float viewWidth, float leftSpace, float rightSpace, TextEditor editor) {
        return computeSpacingWithOptions(doc, style, viewWidth, leftSpace, rightSpace, editor, false);
    }

    public static final float computeSpacingWithOptions(DocumentModel doc, CharStyle style, float viewWidth, float leftSpace, float rightSpace, TextEditor editor, boolean enforceMinimum) {
        boolean hasComments = CellLookup.getValueCount(doc.getDocument(), 65) > 0;
        boolean tracked = ((CommentLayout) doc.getHandler(22)).getTracker().contains(editor);
        float spacing = 0.0F;
        if (hasComments || tracked) {
            TextEditor target = editor == null ? EditorHelper.getNavigationService().getEditor(doc) : editor;
            if (target == null) {
                return 0.0F;
            }

            DocumentPanel panel = (DocumentPanel) EditorHelper.getParentDocView(target);
            PrintSettings printSettings = doc.getPrintSettings();
            if (!AppContext2.headless && panel == null && (printSettings == null || !printSettings.isReady())) {
                return 0.0F;
            }

            if (!AppContext2.headless && hasComments && (!hasVisibleComments(doc) || panel != null && !panel.isEmpty() || target.getFormat() != null && target.getFormat().isLocked()) && !tracked) {
                spacing = 0.0F;
            } else {
                boolean visible;
                if (style != null) {
                    visible = style.dirty;
                } else {
                    int viewType = doc.getViewType();
                    visible = viewType == 0 || viewType == 2;
                }

                if (!visible) {
                    spacing = 0.0F;
                } else {
                    boolean relative = false;
                    int unitMode = ((WpDocument) doc).getRevisionTracker().getColorType();
                    int buttonWidth = (int) (UIConstants.DPIAdjust(24) * DlgUtility.POINT_TO_PIXEL);
                    if (unitMode != 1) {
                        int alignMode = ((WpDocument) doc).getRevisionTracker().getMarginValue();
                        int scaleMode = ((WpDocument) doc).getRevisionTracker().getWidthValue();
                        float paneWidth = 0.0F;
                        float sideSpace = alignMode == 0 ? leftSpace : rightSpace;
                        if (scaleMode == 1) {
                            paneWidth = DlgUtility.toPixels(((WpDocument) doc).getRevisionTracker().getZoom());
                            spacing = relative ? Math.max(paneWidth - sideSpace, 5.0F) : Math.max(paneWidth, 5.0F);
                            if (enforceMinimum) {
                                paneWidth = Math.max(paneWidth, 80.0F);
                            }
                        } else if (scaleMode == 0) {
                            float ratio = ((WpDocument) doc).getRevisionTracker().getZoom() / 100.0F;
                            if (relative) {
                                spacing = Math.min(DlgUtility.toPixels(1491.1F) - viewWidth, Math.max(viewWidth * ratio - sideSpace, 5.0F) + 5.0F);
                            } else {
                                spacing = viewWidth * ratio;
                            }
                        }

                        if (relative) {
                            float extra = 35.0F + paneWidth - sideSpace;
                            if (extra > 0.0F && scaleMode == 1) {
                                spacing = extra + 5.0F;
                            }
                        } else {
                            spacing -= (float) buttonWidth;
                        }
                    }
                }
            }
        }

        if (doc.hasHandler(3)) {
            ((CommentSorter) doc.getHandler(3)).setLineHeight(spacing);
        }

        return spacing;
    }

    public static boolean hasSpacingFlag(DocumentModel doc, CharStyle style, TextEditor editor) {
        TextEditor target = editor == null ? EditorHelper.getNavigationService().getEditor(doc) : editor;
        if (target == null) {
            return false;
        }

        DocumentHandle view = EditorHelper.getParentDocView(target);
        if (view == null) {
            return false;
        }

        boolean hasComments = CellLookup.getValueCount(doc.getDocument(), 65) > 0;
        boolean tracked = ((CommentLayout) doc.getHandler(22)).getTracker().contains(target);
        float flag = 0.0F;
        if (hasComments || tracked) {
            if (hasComments && (!hasVisibleComments(doc) || !view.isEmpty() || target.getFormat() != null && target.getFormat().isLocked()) && !tracked) {
                return false;
            }

            boolean visible;
            if (style != null) {
                visible = style.dirty;
            } else {
                int viewType = doc.getViewType();
                visible = viewType == 0 || viewType == 2;
            }

            if (!visible) {
                flag = 0.0F;
            } else {
                flag = 1.0F;
            }
        }

        return flag != 0.0F;
    }

    public static final boolean hasVisibleComments(DocumentModel doc) {
        DoorData data = doc.getDocument();
        if (CellLookup.getValueCount(data, 65) > 0) {
            int count = CellLookup.getValueCount(data, 65);
            if (count > 0) {
                for (int index = 0; index < count; ++index) {
                    int author = ((ISolidObject) CellLookup.getItemOf(doc.getDocument(), 65, index)).getWpCommentAuthor();
                    if (((WpDocument) doc).getRevisionTracker().isAuthorVisible(author)) {
                        return true;
                    }
                }

                return false;
            }
        }
        return false;
    }

    public static final void drawSelectionHighlight(FontConfig graphics, LayoutNode node, float x, float y, float width, float height, float scale, boolean asRect) {
        TextEditor editor = (TextEditor) node.getComponent();
        if (editor == null) {
            return;
        }
        if (!graphics.isPrinting() && editor.getModel().getSettings().mode == 0 && editor.getModel().getFlags().isEnabled() && !isCellView(node)) {
            Stroke oldStroke = graphics.getStroke();
            Color oldColor = graphics.getColor();
            Rectangle clipBounds = graphics.getClipBounds();
            graphics.setClip(clipBounds.x, clipBounds.y, clipBounds.width, clipBounds.height + 10);
            graphics.setStroke(dashStroke);
            graphics.setColor(UIConstants.WINDOW_FONTCOLOR);
            graphics.setXORMode(Color.white);
            if (asRect) {
                if (node != null && node.getIndex() == 8) {
                    LayoutNode child = node.getFirst();
                    if (child == null) {
                        return;
                    }

                    int left = (int) (child.getX() * scale);
                    int top = (int) (child.getY() * scale);
                    int rectWidth = (int) (child.getWidth() * scale);
                    float childHeight = child.getHeight();
                    Anchor cell = (Anchor) node;
                    float limit = cell.getLimitY();
                    if (cell.isClipped() && child.getY() + childHeight > limit + cell.getHeightLimit()) {
                        childHeight = limit + cell.getHeightLimit() - child.getY();
                    }

                    int rectHeight = (int) (childHeight * scale);
                    int rowBottom = top + rectHeight;
                    int maxTop = top;
                    graphics.drawRect(left, top, rectWidth, rectHeight);

                    LayoutNode sibling = child.getNext();
                    while (sibling != null) {
                        int siblingLeft = (int) (sibling.getX() * scale);
                        int siblingTop = (int) (sibling.getY() * scale);
                        int siblingWidth = (int) (sibling.getWidth() * scale);
                        float siblingHeight = sibling.getHeight();
                        if (cell.isClipped() && sibling.getY() + siblingHeight > limit + cell.getHeightLimit()) {
                            siblingHeight = limit + cell.getHeightLimit() - sibling.getY();
                        }

                        int scaledHeight = (int) (siblingHeight * scale);
                        maxTop = maxTop < siblingTop ? siblingTop : maxTop;
                        // keep adjoining rectangles from sharing an edge
                        if (rowBottom == siblingTop) {
                            siblingTop++;
                        }
                        graphics.drawRect(siblingLeft, siblingTop, siblingWidth, scaledHeight);
                        sibling = sibling.getNext();
                        if (sibling != null && (int) (sibling.getX() * scale) <= siblingLeft) {
                            rowBottom = siblingTop + scaledHeight;
                        }
                    }
                } else {
                    graphics.drawRect((int) (x * scale), (int) (y * scale), (int) (width * scale), (int) (height * scale));
                }
            } else {
                graphics.drawLine((int) (x * scale), (int) (y * scale), (int) ((x + width) * scale), (int) (y * scale));
            }

            graphics.setClip(clipBounds);
            graphics.setColor(oldColor);
            graphics.setPaintMode();
            graphics.setStroke(oldStroke);
        }
    }

    public static boolean canAdvanceOverRange(DocumentModel doc, CellFormat format, CharStyle style, ParaStyle paraStyle, TextRun run) {
        if (run == null) {
            return false;
        }
        long start = run.getStart(doc);
        long end = run.getEnd(doc);
        long runKind = TextEditUtil.getTypeBits(start);
        if (runKind == 3458764513820540928L) {
            long blockOffset = ((RowSpanElement) doc.getElementAt(start)).getBlockOffset(doc);
            if (format.isConflicting(doc.getBlock(blockOffset), doc.getOffsetAt(blockOffset), style)) {
                return true;
            }
        }

        if (runKind == 4611686018427387904L) {
            long blockOffset = ((RowSpanElement) doc.getElementAfter(start)).getBlockOffset(doc);
            if (format.isConflicting(doc.getBlock(blockOffset), doc.getOffsetAt(blockOffset), style)) {
                return true;
            }
        }

        boolean firstOrder = format.getOrder(run) == 0;
        if (firstOrder) {
            IShapeMediator mediator = doc.getEditorContext().getMediator();
            boolean jalsaLioEditing = false;
            if (mediator != null && mediator.getSelectedObjects() != null
                    && mediator.getSelectedObjects()[0].isJalsaLio() && doc.isJalsaLioEditing()) {
                jalsaLioEditing = true;
            }

            if (paraStyle != null && paraStyle.marginA > 0 && !jalsaLioEditing) {
                return true;
            }

            ShapeNode table = TableHelper.getFreeTableOf(run, doc);
            if (table != null && table.getFormat().getKind() == 2) {
                return false;
            }
        }

        CellCursor cursor = doc.createCursor(start);
        CellCursor lastCursor = cursor;
        boolean endOfLine = false;
        if (firstOrder) {
            boolean blocked = format.isBlockedNone(doc.getBlock(run.getEnd(doc) - 1L), run, style, true);
            ShapeNode table = TableHelper.getFreeTableOf(run, doc);
            if (table != null) {
                PageLayout pageInfo = table.getPageInfo(run.getEnd(doc) - 1L, doc);
                endOfLine = pageInfo != null && pageInfo.isEndOfLine();
            }

            if (blocked && !endOfLine) {
                CellCursor.release(lastCursor);
                return true;
            }
        }

        while (cursor != null && cursor.getPosition() < end) {
            TextRun current = cursor.getRun();
            if (firstOrder) {
                run = (TextRun) CellLookup.getItemOf(cursor.getDocument(), (int) cursor.getIndex(), 0);
            }

            if (current != null && !format.isBlockedNone(current, run, style, true)) {
                CellCursor.release(lastCursor);
                return false;
            }

            cursor = cursor.next();
            lastCursor = cursor != null ? cursor : lastCursor;
        }

        CellCursor.release(lastCursor);
        return true;
    }

    public static int getEndOfRunState(DocumentModel doc, LayoutNode node) {
        long position = node.getStartOffset(doc);
        long last = node.getEndOffset(doc);
        // skip leading page, column and section break characters
        for (; position <= last; position++) {
            char ch = doc.getCharAt(position);
            if (ch != '\u000f' && ch != '\u000e' && ch != '\f') {
                break;
            }
        }

        int state;
        if (position > last) {
            state = 1;
        } else if (position == last) {
            state = 0;
        } else {
            state = 2;
        }

        return state;
    }

    // 判断指定位置字符是否为特殊字符
    public static int findCharTypeAt(DocumentModel model, AttrStyleManager attrManager, CharStyle oldStyle,
            ParaStyle paraStyle, LayoutNode item) {

        if (item == null || item.getIndex() != 3) {
            return 0;
        }

        TextRun inRun = item.getAnchorInfo();
        if (inRun == null) {
            return 0;
        }

        app.doc.model.CellRef inRunAttr = inRun.getCellRef();

        long start = item.getStartOffset(model);
        long end = item.getEndOffset(model);

        CellCursor ci = model.createCursor(start);
        CellCursor top = ci;
        while (ci != null && ci.getRun() != null && ci.getOffset() < end) {
            app.doc.model.CellRef ca = ci.getRun().getCellRef();
            if (!attrManager.matchesRun(ca, inRunAttr, oldStyle, true)) {
                long off = ci.getOffset();
                if (off < start) {
                    if (ci.getEndOffset() > off) {
                        off = start;
                    }
                }
                CellCursor.release(top);
                char val = model.getCharAt(off);
                if (val == '\u000f') {
                    return 1;
                }
                if (val == '\u000e') {
                    return 2;
                }
                if (val == '\f') {
                    return 3;
                }
                return 0;
            }
            ci = ci.next();
            top = ci != null ? ci : top;
        }
        CellCursor.release(top);
        return 0;
    }

    public static boolean isBlockedForType(ISolidObject floater, int objType) {
        if (objType == 14 || objType == 16 || objType == 10) {
            if (floater == null) {
                return true;
            }
            int obj = floater.getObjectType();
            if (objType != 10) {
                if (obj == 8 || obj == 35) {
                    return false;
                }
            }
            return !ShapeLayoutUtil.isLayoutObject(floater)
                    || (objType == 14 && obj == 3);
        }
        return false;
    }

    public static void applyNumberingToTable(PageLayoutView tableFrame, int tableNum) {
        if (tableFrame != null && tableNum > 0) {

            Anchor tr = (Anchor) tableFrame.getFirst();
            while (tr != null) {
                ItemBand cells = tr.getLeftBand();
                if (cells != null && cells.hasItems()) {
                    applyNumberingToRows(cells, tableNum, tableFrame, tr);
                }
                if (cells != null) {
                    applyNumberingToEmbedded(cells.getItems(), tableNum, tableFrame, tr);
                }
                cells = tr.getRightBand();
                if (cells != null && cells.hasItems()) {
                    applyNumberingToRows(cells, tableNum, tableFrame, tr);
                }
                if (cells != null) {
                    applyNumberingToEmbedded(cells.getItems(), tableNum, tableFrame, tr);
                }
                tr = (Anchor) tr.getNext();
            }
        }
    }

    public static void refreshFormulasInTable(PageLayoutView tableFrame) {
        if (tableFrame == null) {
            return;
        }
        Anchor tr = (Anchor) tableFrame.getFirst();
        while (tr != null) {
            ItemBand cells = tr.getLeftBand();
            if (cells != null) {
                LayoutNode node = (LayoutNode) cells.getFirst();
                while (node != null) {
                    if (node.getIndex() == 4) {
                        walkNestedTables(node, (Anchor) tableFrame
                                .getFirst());
                    } else if (node.getIndex() == 66) {
                        walkSubtree(node, tr);
                    } else {
                        applyStyleToCells(node, (Anchor) tableFrame
                                .getFirst());
                    }
                    node = node.getNext();
                }
            }
            if (cells != null) {
                walkEmbeddedTables(cells.getItems(), (Anchor) tableFrame
                        .getFirst());
            }
            cells = tr.getRightBand();
            if (cells != null) {
                LayoutNode node = (LayoutNode) cells.getFirst();
                while (node != null) {
                    if (node.getIndex() == 4) {
                        walkNestedTables(node, (Anchor) tableFrame
                                .getFirst());
                    } else {
                        applyStyleToCells(node, (Anchor) tableFrame
                                .getFirst());
                    }
                    node = node.getNext();
                }
            }
            if (cells != null) {
                walkEmbeddedTables(cells.getItems(), (Anchor) tableFrame
                        .getFirst());
            }
            tr = (Anchor) tr.getNext();
        }
    }

    private static void walkEmbeddedTables(List embItems, Anchor headerTr) {
        if (embItems != null && embItems.size() != 0) {
            for (int i = 0; i < embItems.size(); i++) {
                ItemNode eItem = (ItemNode) embItems.get(i);
                if (eItem != null && eItem.getType() == 49) {
                    ISolidObject solid = (ISolidObject) eItem
                            .getData();
                    if (solid != null) {
                        SolidContentInterface linkInterface = solid
                                .getDataByPointer();
                        if (linkInterface != null
                                && linkInterface instanceof TextContent) {
                            TextFrame tf = ((TextContent) linkInterface).getLayoutRef();
                            if (tf != null && tf.isLinked()) {
                                LayoutNode eNode = (LayoutNode) tf
                                        .getFirst();
                                while (eNode != null) {
                                    if (eNode.getIndex() == 4) {
                                        walkNestedTables(eNode, headerTr);
                                    } else if (eNode.getIndex() == 66) {
                                        walkSubtree(eNode, headerTr);
                                    } else {
                                        applyStyleToCells(eNode, headerTr);
                                    }
                                    eNode = eNode.getNext();
                                }
                            } else {
                                break;
                            }
                        }
                    }
                }
            }

        }
    }

    private static void applyStyleToCells(LayoutNode node, Anchor headerTr) {
        LayoutNode row = (LayoutNode) node.getFirst();
        while (row != null) {
            LayoutNode cell = (LayoutNode) row.getFirst();
            while (cell != null) {
                if (cell != null && cell.getIndex() == 48) {
                    ((TextRun3) cell)
                            .setText((CellBorder) (headerTr));
                }
                cell = (LayoutNode) cell.getNext();
            }
            row = (LayoutNode) row.getNext();
        }
    }

    private static void walkNestedTables(LayoutNode node, Anchor headerTr) {
        LayoutNode row = (LayoutNode) node.getFirst();
        while (row != null) {
            LayoutNode cell = (LayoutNode) row.getFirst();
            while (cell != null) {
                LayoutNode elem = (LayoutNode) cell.getFirst();
                while (elem != null) {
                    if (elem.getIndex() == 4) {
                        walkNestedTables(elem, headerTr);
                    } else {
                        applyStyleToCells(elem, headerTr);
                    }
                    elem = (LayoutNode) elem.getNext();
                }
                cell = (LayoutNode) cell.getNext();
            }
            row = (LayoutNode) row.getNext();
        }
    }

    private static void walkSubtree(LayoutNode groupNode, Anchor headerTr) {
        LayoutNode child = (LayoutNode) groupNode.getFirst();
        while (child != null) {
            if (child.getIndex() == 4) {
                walkNestedTables(child, headerTr);
            } else {
                applyStyleToCells(child, headerTr);
            }
            child = (LayoutNode) child.getNext();
        }
    }

    private static void applyNumberingToRows(ItemBand cells, int tableNum, PageLayoutView tableFrame, Anchor tr) {
        LayoutNode cell = (LayoutNode) cells.getFirst();

        while (cell != null) {
            if (cell.getIndex() == 4) {
                applyNumberingRecursive(cell, tableNum, tableFrame, tr);
            } else if (cell.getIndex() == 66) {
                applyNumberingToGroup(cell, tableNum, tableFrame, tr);
            } else {
                assignSequenceNumbers(cell, tableNum, tableFrame, tr);
            }
            cell = (LayoutNode) cell.getNext();
        }
    }

    private static void applyNumberingToGroup(LayoutNode groupNode, int tableNum, PageLayoutView tableFrame, Anchor tr) {
        LayoutNode child = (LayoutNode) groupNode.getFirst();

        while (child != null) {
            if (child.getIndex() == 4) {
                applyNumberingRecursive(child, tableNum, tableFrame, tr);
            } else {
                assignSequenceNumbers(child, tableNum, tableFrame, tr);
            }
            child = (LayoutNode) child.getNext();
        }
    }

    private static void applyNumberingRecursive(LayoutNode tableNode, int tableNum, PageLayoutView tableFrame, Anchor tr) {
        LayoutNode row = (LayoutNode) tableNode.getFirst();

        while (row != null) {
            LayoutNode cell2 = (LayoutNode) row.getFirst();

            while (cell2 != null) {
                LayoutNode elem = (LayoutNode) cell2.getFirst();

                while (elem != null) {
                    if (elem.getIndex() == 4) {
                        applyNumberingRecursive(elem, tableNum, tableFrame, tr);
                    } else {
                        assignSequenceNumbers(elem, tableNum, tableFrame, tr);
                    }
                    elem = (LayoutNode) elem.getNext();
                }
                cell2 = (LayoutNode) cell2.getNext();
            }
            row = (LayoutNode) row.getNext();
        }
    }

    private static void applyNumberingToEmbedded(List embItems, int tableNum, PageLayoutView tableFrame, Anchor tr) {
        if (embItems != null && embItems.size() != 0) {
            for (int i = 0; i < embItems.size(); i++) {
                ItemNode eItem = (ItemNode) embItems.get(i);
                if (eItem != null && eItem.getType() == 49) {
                    ISolidObject solid = (ISolidObject) eItem
                            .getData();
                    if (solid != null) {
                        SolidContentInterface linkInterface = solid
                                .getDataByPointer();
                        if (linkInterface != null
                                && linkInterface instanceof TextContent) {
                            TextFrame tf = ((TextContent) linkInterface).getLayoutRef();
                            if (tf != null && tf.isLinked()) {
                                LayoutNode eNode = (LayoutNode) tf
                                        .getFirst();
                                while (eNode != null) {
                                    if (eNode.getIndex() == 4) {
                                        applyNumberingRecursive(eNode, tableNum, tableFrame, tr);
                                    } else {
                                        assignSequenceNumbers(eNode, tableNum, tableFrame, tr);
                                    }
                                    eNode = eNode.getNext();
                                }
                            } else {
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    private static void assignSequenceNumbers(LayoutNode rowElem, int tableNum, PageLayoutView tableFrame, Anchor tr) {
        LayoutNode row = (LayoutNode) rowElem.getFirst();

        while (row != null) {
            LayoutNode node = (LayoutNode) row.getFirst();

            int pageCount = -1;
            int pageNum = -1;
            while (node != null) {
                if (node != null && tr != null) {
                    if (node.getIndex() == 23) {
                        FieldTextRun fieldTxt = (FieldTextRun) node;
                        byte type = fieldTxt.getFieldType();

                        if (type == 2) {
                            if (pageCount == -1) {
                                DocumentModel doc = tableFrame.getHost();

                                if (doc != null) {
                                    long fpos = rowElem.getStartOffset(doc);
                                    long flags = TextEditUtil.getTypeBits(fpos);
                                    TextRun inRun;

                                    if (flags != 0L && flags != 0x4000000000000000L
                                            && flags != 0x3000000000000000L) {
                                        inRun = tr.getAnchorInfo();
                                    } else {
                                        inRun = doc.getLeafElement(fpos);
                                    }

                                    if (inRun != null) {
                                        pageCount = indexOfNodeInList(tableFrame, inRun.getEndPosition(doc) - 1L)
                                                - indexOfNodeInList(tableFrame, inRun.getStartPosition(doc))
                                                + 1;
                                    }
                                }
                            }
                            if (pageCount != -1) {
                                tableNum = pageCount;
                            }
                        } else if (type == 8) {
                            if (pageNum == -1) {
                                DocumentModel doc = tableFrame.getHost();

                                if (doc != null) {
                                    long fpos = rowElem.getStartOffset(doc);
                                    long flags = TextEditUtil.getTypeBits(fpos);
                                    TextRun inRun;

                                    if (flags != 0L && flags != 0x4000000000000000L
                                            && flags != 0x3000000000000000L) {
                                        inRun = tr.getAnchorInfo();
                                    } else {
                                        inRun = doc.getLeafElement(fpos);
                                    }
                                    if (inRun != null) {
                                        pageNum = doc.getRowIndex(inRun.getStartPosition(doc)) + 1;
                                    }
                                }
                            }
                            if (pageNum != -1) {
                                tableNum = pageNum;
                            }
                        }

                        fieldTxt.updateText(tableNum);
                    }
                }
                node = (LayoutNode) node.getNext();
            }
            row = (LayoutNode) row.getNext();
        }
    }

    public static int indexOfNodeInList(PageLayoutView v, long position) {
        LayoutNode n = v.getItemAtPos(position);
        while (n != null && n.getIndex() != 8) {
            n = n.getParent();
        }
        if (n != null) {
            int count = 1;
            LayoutNode list = v.getFirst();
            while (list != null) {
                if (list == n)
                    return count;
                list = list.getNext();
                count++;
            }
            return count;
        }
        return 1;
    }

    public static void resetPropertyFlags(boolean defVal, FormatOptions f) {
        f.flagA = defVal;
        f.flagB = defVal;
        f.flagC = defVal;
        f.flagD = defVal;
        f.flagE = defVal;
        f.flagF = defVal;
        f.flagG = defVal;
        f.flagH = defVal;
        f.flagI = true;
        f.flagJ = defVal;
        f.flagK = defVal;
        f.flagM = defVal;
        f.flagN = defVal;
        f.flagO = defVal;
        f.flagP = defVal;
        f.flagR = defVal;
        f.flagS = defVal;
        f.flagT = defVal;
        f.flagU = defVal;
        f.flagV = defVal;

        f.flagBigA = false;
        f.flagBigB = true;
        f.flagBigC = false;
        f.flagBigD = false;
        f.flagBigE = false;
        f.flagBigF = false;
        f.flagBigG = false;
        f.flagBigH = false;
        f.flagBigI = false;
        f.flagBigJ = false;
        f.flagBigK = false;
        f.flagBigL = false;
        f.flagBigM = false;
        f.flagBigO = false;
        f.flagBigP = false;
        f.flagBigQ = false;
        f.flagBigR = false;
        f.flagBigS = false;
        f.flagBigT = false;
        f.flagBigU = false;
        f.flagBigV = true;
        f.flagBigW = false;
        f.flagBigX = false;
        f.flagBigY = false;
        f.flagBigZ = false;
        f.flagA0 = false;
        f.flagA1 = false;
        f.flagA2 = false;
        f.flagA3 = false;

        f.flagA6 = false;
        f.flagA7 = false;
        f.flagA8 = false;
        f.flagA9 = false;
        f.flagAa = false;
        f.flagAb = false;
        f.flagAc = false;
        f.flagAd = false;
        f.flagAe = false;
        f.flagAf = false;
        f.flagAg = false;
        f.flagAh = false;
        f.flagAi = false;
        f.flagAj = false;
        f.flagAk = false;
        f.flagAl = false;
        f.flagAm = false;
        f.flagAn = false;
        f.flagAo = false;
        f.flagAp = false;
        f.flagAq = false;
        f.flagAr = false;
        f.flagAs = false;
        f.flagAt = false;
        f.flagAu = false;
        f.flagAv = false;
        f.flagAw = false;
        f.flagAx = false;
        f.flagAy = false;
        f.flagAz = false;
        f.flagAbigA = false;
        f.flagAbigB = false;
        f.flagAbigC = false;
        f.flagAbigD = false;
        f.flagAbigE = false;
        f.flagAbigF = false;
        f.flagAbigG = false;
        f.flagAbigH = false;
        f.flagAbigI = false;
        f.flagAbigJ = true;
        f.flagAbigK = true;
    }

    public static int classifyObjectType(int type) {
        if ((type < 0 || type > 5) && type != 13 && type != 23
                && type != 25) {
            if (EditorHelper
                    .isGroupF(type)) {
                return 2;
            }

            if (type == 6 || type == 7 || type == 12) {
                return 1;
            } else {
                return type == 27 || type == 30 ? 4 : 3;
            }
        } else {
            return 0;
        }
    }

    public static int getObjectSizeAt(TextEditor eEngine, long offset) {
        long f = EditorHelper.getFieldId(offset);
        boolean vflag = f == 2305843009213693952L
                || f == 1152921504606846976L;
        if (vflag) {
            return 0;
        }

        LayoutElement entry = findLeafNode(eEngine,
                offset, false);

        if (entry != null) {
            LayoutNode flagEntry = FlowUtil.getStartNode(entry, false);
            return FlowUtil.getAlignFlags(flagEntry);
        }
        return 0;
    }

    public static final void refreshTable(TextEditor eEngine) {
        DocumentModel doc = eEngine.getModel();
        Container2 node = EditorHelper.getNavigationService().findNode(doc, 10);

        // 确保找到的节点是表格节点
        if (node != null && node.getIndex() == 10) {
            PageLayoutView layoutTable = (PageLayoutView) node;

            layoutTable.reloadItems();
        }
    }

    public static final boolean isNotSupported() {
        return false;
    }

    public static final float sumSizeUntilType(LayoutNode acc, int type, int dir) {
        if (acc == null) {
            return 0.0F;
        } else {
            float len = 0.0F;

            for (LayoutNode cur = acc.getParent(); cur != null
                    && cur.getIndex() != type; cur = cur.getParent()) {
                len += dir == 0 ? cur.getWidth() : cur
                        .getHeight();
                if (cur instanceof RulerIndentMarker) {
                    break;
                }
            }

            return len;
        }
    }

    public static boolean compareLengthsTwips(float a, float b, int flags) {
        float SCALE_FACTOR = DlgUtility.POINT_TO_PIXEL;
        int ti1 = (int) (a / SCALE_FACTOR * 20.0F + 0.025);
        int ti2 = (int) (b / SCALE_FACTOR * 20.0F + 0.025);

        switch (flags) {
            case 1:
                return ti1 < ti2;
            case 2:
                return ti1 <= ti2;
            case 3:
                return ti1 == ti2;
            case 4:
                return ti1 > ti2;
            case 5:
                return ti1 >= ti2;
            case 6:
                return ti1 != ti2;
        }

        return false;
    }

    public static void setLongArrayCache(long[] longArrayCache) {
        LayoutUtils.longArrayCache = longArrayCache;
    }

    public static long[] getLongArrayCache() {
        if (longArrayCache == null) {
            longArrayCache = new long[]{-1};
        }
        return longArrayCache;
    }

    // 向上查找类型为40的节点，途中遇到类型54则返回false
    public static boolean reachesEndWithoutBreak(LayoutNode stair) {
        while (stair != null) {
            int idx = stair.getIndex();
            if (idx == 40) {
                break;
            }
            if (idx == 54) {
                return false;
            }
            stair = stair.getParent();
        }

        return stair != null;
    }

    public static int computeLayoutWidth(DocumentModel d, TextRun run1, TextRun run2, AttrStyleManager attrManager,
            CharStyle oldStyle, SectionNode p1, long starter, long position, short level) {
        TextSpacingAdjuster s = (TextSpacingAdjuster) d.getHandler(21);
        return s.computeFlags(run1, run2, attrManager, oldStyle, p1, starter, position, level);
    }

    public static long[] getLayoutRanges(DocumentModel d, long position, boolean adjust) {
        TextSpacingAdjuster s = (TextSpacingAdjuster) d.getHandler(21);
        return s.findRunBounds(d, position, adjust);

    }

    public static short getLayoutFlags(DocumentModel d, long position) {
        TextSpacingAdjuster s = (TextSpacingAdjuster) d.getHandler(21);
        return s.spacingAt(position);
    }

    public static void applyLayoutParams(DocumentModel d, CharStyle oldStyle, ParaStyle pAttr2, ShapeStyle attrManagerStyle,
            SectionNode p1, LayoutPoint point, boolean flag,
            int pos) {
        TextSpacingAdjuster s = (TextSpacingAdjuster) d.getHandler(21);
        s.layoutSpacing(oldStyle, pAttr2, attrManagerStyle, p1, point, flag, pos);
    }

    public static float measureAlignedOffset(float oldX, float oldY, int startPoint, int mode, int level,
            CompositeFontMetrics f, FillStyle fs, char c, boolean flag, int pos,
            boolean approximate) {

        float oldWidth = 0.0F;
        float offset = 0.0F;
        if (fs.shiftX > 0.0F) {
            // 测量时暂时清除偏移，结束后恢复
            oldWidth = fs.shiftX;
            fs.shiftX = 0.0F;

            if (mode == 0) {
                if (level != 0) {
                    offset = f.fallbackAdvance(c, fs, flag, pos);
                } else {
                    offset = FontUtils.glyphAdvanceOf(f, c, fs, flag, pos);
                }
            } else if (mode == 1) {
                if (level == 2) {
                    if ((pos & 16) != 0) {
                        offset = f.extendedAdvance(c, fs, flag);
                    } else if ((pos & 1) != 0 && FontUtils.isSymbolChar(c, pos)) {
                        offset = f.fallback.getGlyphAdvance(c, fs, flag, pos);
                    } else {
                        offset = f.glyphAdvance(c, fs, flag, pos);
                    }
                } else if (level != 1 && level != 3) {

                    offset = FontUtils.fallbackAdvanceOf(f, c, fs, flag, pos, approximate);
                } else {
                    if ((pos & 16) != 0) {
                        offset = f.extendedAdvance(c, fs, flag);
                    } else {
                        offset = f.glyphAdvance(c, fs, flag, pos);
                    }
                }
            } else if (mode == 2) {
                if (FontUtils.isCjkBreakChar(c)) {
                    offset = f.roman.charAdvance(c, fs, flag, pos);
                } else {
                    offset = f.glyphWidth(c, fs, flag, pos);
                }
            }

            if (startPoint == 1) {
                if (level == 3) {
                    oldX -= (oldY - offset) / 2.0F;
                } else {
                    oldX += (oldY - offset) / 2.0F;
                }
            } else if (startPoint == 2) {
                oldX += oldY - offset;
            }
            fs.shiftX = oldWidth;
        }

        return oldX;
    }

    public static final SectionNode findSectionBefore(LayoutNode p, long position) {

        LayoutNode node = null;
        if (p != null) {
            // 找到position所在的item
            node = p.getChildAt(position);
            while (node != null && node.getIndex() != 1) {
                node = node.getChildAt(position);
            }
        }
        if (node != null && node.getIndex() == 1) {
            return (SectionNode) node;
        } else {
            return null;
        }
    }

    public static final SectionNode findFirstChildSection(LayoutNode p) {
        LayoutNode node = null;
        if (p != null) {
            node = p.getFirst();
            while (node != null && node.getIndex() != 1) {
                node = node.getFirst();
            }
        }
        if (node != null && node.getIndex() == 1) {
            return (SectionNode) node;
        } else {
            return null;
        }
    }

    public static TextFrame findTextBoxAt(TextEditor eEngine, long point, float iPosX, float iPosY) {

        long flags = TextEditUtil.getTypeBits(point);

        if (flags == 0x5000000000000000L) {
            JalsaLioData action = eEngine.getContentHolder();

            if (action != null) {
                ISolidObject object = action.getSolidObject();
                if (ObjectRenderUtil.isLinked(object)) {
                    TextFrame layout2 = SolidLinkUtils
                            .getHeadCursor(((TextContent) action).getLayoutRef());
                    while (layout2 != null && !layout2.containsPoint(iPosX, iPosY)) {
                        layout2 = SolidLinkUtils.getNextCursor(layout2);
                    }
                    return layout2;
                } else {
                    TextContent frameAdapter = (TextContent) action;
                    return frameAdapter.getLayoutRef();
                }
            }
        }
        return null;
    }

    protected static long getPollIntervalByCpu() {
        String cpuFreq = ShellMethods.getCpuFreq();
        if (cpuFreq != null) {
            int cpu = (int) Double.parseDouble(cpuFreq);
            if (cpu <= 1000) {
                return 300;
            } else if (cpu <= 2000) {
                return 100;
            } else if (cpu <= 3000) {
                return 50;
            } else {
                return 5;
            }
        } else {
            return 100;
        }
    }

    protected static long resolveObjectPosition(TextEditor editor, long charPosition, boolean read) {
        long position = charPosition;
        if (editor != null && editor.getModel() != null) {
            DocumentModel doc = editor.getModel();
            long marker = TextEditUtil.getTypeBits(charPosition);
            if (marker == 0x5000000000000000L) {
                ISolidObject border = BorderUtil.findBorderObject(doc, charPosition, false, read);
                if (border != null) {
                    ISolidObject parent = ShapeObjectUtils.getRootParent(border);
                    if (parent != null) {
                        border = parent;
                    }
                    long anchorPosition = border.getObjectType() == 23 ? border.getWpCommentEnd()
                            : border.getPositionID();
                    position = doc.getOffsetOf(anchorPosition);
                }
            }
            return position;
        }
        return position;
    }

    public static Anchor findFirstPageNode(Container2 layoutController, long position, boolean isEnd) {
        if (layoutController == null || layoutController.getIndex() != 10
                && layoutController.getIndex() != 47) {
            return null;
        }
        LayoutNode node = (LayoutNode) ((PageLayoutView) layoutController).findElement(position, isEnd);

        while (node != null) {
            if (node.getIndex() == 8) {
                return (Anchor) node;
            }
            node = node.getParent();
        }
        if (node == null) {
            return (Anchor) ((PageLayoutView) layoutController).getFirst();
        }
        return null;
    }

    public static Anchor findLeafAt(AnchorList page, int findLevel, int pos) {
        int listNum = page.getCount();

        if (listNum < 1) {
            return null;
        }

        int endListNum = listNum;
        int index = searchIndex(page, findLevel, 0, listNum - 1);
        while (index < endListNum && index >= 0) {
            Anchor layoutRow = page.getAt(index);
            if (layoutRow == null) {
                break;
            } else if (layoutRow.isClosed()) {
                return null;
            }

            int level = layoutRow.getLevel();
            int order = layoutRow.getOrder();

            if (findLevel != level) {
                return null;
            }
            if (order == pos && findLevel == level) {
                return layoutRow;
            }
            if (order > pos) {
                index--;
            } else {
                index++;
            }
        }
        return null;
    }

	/** Binary search over the list's items by key; when absent, returns the last position below the key. */
	private static int findIndexByKey(ItemList list, int key, int lo, int hi) {
		// Keys must be ascending. When the key is absent, hi ends on the last item below it. Keys
		// 10, 20 and 30 with key 25 give 1. A key below all of them leaves hi at -1, which is
		// clamped to 0.
		int mid = (lo + hi) / 2;
		if (lo > hi) {
			return Math.max(0, hi);
		}
		int midKey = list.getItemAt(mid).getKey();
		if (midKey == key) {
			return mid;
		}
		if (midKey > key) {
			return findIndexByKey(list, key, lo, mid - 1);
		}
		return findIndexByKey(list, key, mid + 1, hi);
	}

	public static int resolveKind(TextEditor textEditor, int editorMode) {
		// The result is 10 unless the mode is 0 and the editor's document type selects 47 or -1.
		int kind = 10;
		if (editorMode == 0 && textEditor != null) {
			int docType = textEditor.getEditorType();
			if (docType == 25) {
				Container2 container = textEditor.getOwnerView().getRootView().getContainer();
				if (container != null && container.getIndex() == 47) {
					kind = 47;
				}
			} else if (docType == 31) {
				kind = -1;
			}
		}

		return kind;
	}

	public static boolean isCellView(LayoutNode viewComp) {
		if (viewComp != null) {
			Component component = viewComp.getComponent();
			if (component instanceof TextEditor) {
				if (((TextEditor) component).getEditorType() == 25) {
					return true;
				}
				return false;
			}
		}

		return false;
	}

	public static boolean isEditableCell(LayoutNode viewComp) {
		if (isCellView(viewComp)) {
			// A cell counts as editable only while its editor's layout is inactive.
			return !((TextEditor) viewComp.getComponent()).isLayoutActive();
		}

		return false;
	}

	public static boolean isWrappedInKind43(LayoutNode viewComp) {
		LayoutNode sibling = null;
		if (isCellView(viewComp)) {
			LayoutNode container = (LayoutNode) viewComp.getContainer();
			// The container is checked first, then the first child of the container's parent.
			if (container != null && container.getIndex() == 10 && ((PageLayoutView) container).getViewMode() == 43) {
				return true;
			}
			sibling = container != null && container.getParent() != null ? container.getParent().getFirst() : null;
		}

		if (sibling != null && sibling.getIndex() == 10 && ((PageLayoutView) sibling).getViewMode() == 43) {
			return true;
		}

		return false;
	}

	public static boolean isWrappedInKind47(LayoutNode viewComp) {
		LayoutNode sibling = null;
		if (isCellView(viewComp)) {
			LayoutNode container = (LayoutNode) viewComp.getContainer();
			if (container != null && container.getIndex() == 47) {
				return true;
			}
			sibling = container != null && container.getParent() != null ? container.getParent().getFirst() : null;
		}

		if (sibling != null && sibling.getIndex() == 47) {
			return true;
		}

		return false;
	}

	public static short computeShrinkPercent(TextEditor targetComp) {
		short percent = 100;
		if (targetComp != null && targetComp.isLayoutActive()) {
			Container2 container = EditorHelper.getNavigationService().resolveContainer(targetComp.getSessionKey(), 10);
			Rectangle clip = targetComp.getViewBounds();
			int width = clip != null ? clip.width : 0;
			int height = clip != null ? clip.height : 0;
			if (container != null && container.getIndex() == 10) {
				PageLayoutView pageView = (PageLayoutView) container;
				int selected = EditorHelper.getBorderService().getSelectedIndex();
				int count = pageView.getChildCount();
				// A selection past the last page falls back to the last page. With no children
				// this gives -1.
				int pageIndex = selected < count ? selected : count - 1;
				Anchor page = pageView.getItemAsPage(pageIndex);
				if (!targetComp.isPrinting() && width != 0 && height != 0) {
					if (page != null) {
						float pageWidth = page.getExtent((byte) 0);
						float pageHeight = page.getExtent((byte) 1);
						if (pageWidth > 0.0F && pageHeight > 0.0F) {
							// The zoom is the smaller of the height and width fits, capped at 100,
							// with 16 units of slack added to the page. For example, a 800x600
							// clip on a 600x800 page gives min(73.5, 129.8), so 73.
							percent = (short) (int) Math.min(height * 100 / (pageHeight + 16.0F),
									(short) (int) Math.min(width * 100 / (pageWidth + 16.0F), percent));
						}
					}
				} else if (width != 0 && height != 0) {
					LayoutNode nextPage = pageView.getItemAsPage(pageIndex + 1 < count ? pageIndex + 1 : count - 1);
					if (page != null) {
						float pageWidth = page.getExtent((byte) 0);
						float pageHeight = page.getExtent((byte) 1);
						float nextWidth = 0.0F;
						float nextHeight = 0.0F;
						if (nextPage != null) {
							nextWidth = nextPage.getExtent((byte) 0);
							nextHeight = nextPage.getExtent((byte) 1);
						}

						// While printing, two pages are fitted side by side. If the next page has
						// no size, the current width is doubled, and 22 units of slack are used
						// across instead of 16.
						float totalWidth = nextWidth > 0.0F && nextHeight > 0.0F ? pageWidth + nextWidth : 2.0F * pageWidth;
						float maxHeight = Math.max(pageHeight, nextHeight);
						if (totalWidth > 0.0F && maxHeight > 0.0F) {
							percent = (short) (int) Math.min(height * 100 / (maxHeight + 16.0F),
									(short) (int) Math.min(width * 100 / (totalWidth + 22.0F), percent));
						}
					}
				}
			}
		}

		return percent;
	}

	public static float measureSpan(TextEditor textEditor, int paraIndex, int charOffset, float ctx, byte kind) {
		Container2 container = EditorHelper.getNavigationService().resolveContainer(textEditor.getSessionKey(),
				resolveKind(textEditor, 0));
		if (container != null) {
			return FlowPainter.computeTrailingSpace((PageLayoutView) container, 0.0F, 0.0F, paraIndex, charOffset,
					ctx, kind);
		}

		// Without a resolved container, the default span is returned.
		return GlyphSpacing.DEFAULT_SPAN;
	}

	public static boolean isPointBeyond(Anchor cell, Point2D pt) {
		if (cell == null) {
			return false;
		}
		// Only the far edges are tested, so a point before the cell's origin is not reported as
		// beyond.
		float limit = cell.getOrigin((byte) 0) + cell.getExtent((byte) 0);
		if (pt.getX() >= limit) {
			return true;
		}
		limit = cell.getOrigin((byte) 1) + cell.getExtent((byte) 1);
		if (pt.getY() >= limit) {
			return true;
		}
		return false;
	}

	public static boolean isAtContainerEdge(LayoutNode cell) {
		if (cell != null) {
			LayoutNode container = (LayoutNode) cell.getContainer();
			if (container != null) {
				LayoutNode parent = container.getParent();
				LayoutNode first = parent instanceof LayoutEditor ? ((LayoutEditor) parent).getFirst() : null;
				if (first != null && (first.getIndex() == 47 || first.getIndex() == 10)) {
					// This is true only when the container is not the first child of its editor
					// parent.
					if (parent instanceof LayoutEditor && first != container) {
						return true;
					}
					return false;
				}
				return false;
			}
		}

		return false;
	}

	public static boolean isAboveLimit(LayoutNode child, float limit) {
		for (LayoutNode node = child; node != null; node = node.getNext()) {
			// This returns true at the first node from child onward whose bottom is at or above
			// limit. An empty chain gives false.
			if (node.getY() + node.getExtent((byte) 1) <= limit) {
				return true;
			}
		}

		return false;
	}

	public static long firstSiblingValue(LayoutNode cell, DocumentModel doc) {
		if (cell == null) {
			return -1L;
		}
		long offset = -1L;
		LayoutNode child = cell.getFirst();

		// Children reporting a negative offset are skipped. The result stays -1 when no child has
		// one.
		while (child != null && offset < 0L) {
			offset = child.getStartOffset(doc);
			child = child.getNext();
		}

		return offset;
	}

	public static long lastSiblingValue(LayoutNode cell, DocumentModel doc) {
		if (cell == null) {
			return -1L;
		}
		long offset = -1L;
		LayoutNode child = cell.getLast();

		// This walks back from the last child and returns the first non-negative end offset, or
		// -1.
		while (child != null && offset < 0L) {
			offset = child.getEndOffset(doc);
			child = child.getPrevious();
		}

		return offset;
	}

	public static Anchor findNeighbor(TextEditor textEditor, Anchor anchor, int direction) {
		LayoutEditor root = (LayoutEditor) textEditor.getOwnerView().getRootView();
		LayoutNode first = root != null ? root.getFirst() : null;
		if (first != null && first.getIndex() == 47 && anchor != null) {
			ItemList list = (ItemList) first;
			LayoutNode target;
			// Directions 2 and -2 jump to the last or first item. Any other value steps one item,
			// with 0 counting as forward.
			if (direction != 2 && direction != -2) {
				boolean backward = direction < 0;
				LayoutNode neighbor = backward ? anchor.getPrevious() : anchor.getNext();
				// skip one more node when the neighbour sits on the same row
				target = neighbor != null && neighbor.getY() == anchor.getY()
						? backward ? neighbor.getPrevious() : neighbor.getNext()
						: neighbor;
			} else {
				target = direction == 2 ? list.getLast() : list.getFirst();
			}

			int size = list.getSize();
			Anchor result = target != null ? (Anchor) target : null;
			if (size > 0) {
				result = result == null ? anchor : result;
				// If no target is found, the anchor itself is used. An absent key is added to the
				// list after the entry is set, and an existing key sets entry -1 and is not added
				// again.
				int key = result != null ? result.getKey() : size;
				boolean add = !list.containsIndex(key);
				list.setEntry(add ? key : -1, 1, 0.0F);
				list.attachItem(textEditor.getSessionKey(), (CellBorder) list.getItemAt(0), 1);
				if (add) {
					list.addItem((CellBorder) result);
				}
			}

			return result;
		}

		return null;
	}

	public static Anchor findCellAt(TextEditor textEditor, float x, float y, boolean flag) {
		LayoutNode hit = findNodeAtPointFlag(textEditor, x, y, true);
		LayoutNode current = hit;
		LayoutNode last = hit;
		LayoutNode rowStart = last;
		float lastY = 0.0F;
		// walk back until the previous row is reached
		while (current != null) {
			current.getX();
			float nodeY = current.getY();
			if (nodeY < lastY) {
				rowStart = last;
				break;
			}

			last = current;
			current = last.getPrevious();
			lastY = nodeY;
		}

		// The row start is registered in the list only when flag is set and the root's first child
		// is kind 47.
		if (rowStart != null && flag) {
			Anchor cell = (Anchor) rowStart;
			LayoutEditor root = (LayoutEditor) textEditor.getOwnerView().getRootView();
			LayoutNode first = root != null ? root.getFirst() : null;
			if (first != null && first.getIndex() == 47) {
				ItemList list = (ItemList) first;
				list.getSize();
				list.setEntry(-1, 1, 0.0F);
				list.attachItem(textEditor.getSessionKey(), (CellBorder) list.getItemAt(0), 1);
				if (!list.containsIndex(cell.getKey())) {
					list.addItem((CellBorder) cell);
				}
			}
		}

		return rowStart != null ? (Anchor) rowStart : null;
	}

	public static void paintChildren(Graphics g, LayoutNode node, DocumentModel doc, Container2 rootParent,
			float paintY, float yOffset, float zoom) {
		if (!(node instanceof LeaderResolver)) {
			return;
		}
		if (rootParent == null) {
			return;
		}

		int rootKind = rootParent.getIndex();
		if (rootKind == 27) {
			return;
		}

		BlockStyle9 blockStyle = rootParent.getBlockStyle();
		// Children are clipped to the parent unless the block style exists and has outline
		// cleared.
		boolean clipToParent = blockStyle == null || blockStyle.outline;
		AttrStyleManager styleManager = (AttrStyleManager) doc.getStyleManager();
		int viewMode = doc.getViewMode();
		EditorHelper.checkViewMode(viewMode);
		boolean plainView = EditorHelper.isPlainViewMode(viewMode);
		TextEditor editor = (TextEditor) node.getComponent();
		// For root kind 14, editability follows the editor's input flag. Any other root kind is
		// editable in every view mode except 8 and 11.
		boolean editable = rootKind == 14 && editor.isInputEnabled() || viewMode != 8 && viewMode != 11 && rootKind != 14;
		LayoutNode child = node.getFirst();
		boolean tracking = doc.hasHandler(5) && ((FieldManager) doc.getHandler(5)).isTrackFlag();
		boolean pooled = g instanceof PooledGraphics;
		boolean colored = g instanceof ColoredGraphics;
		boolean flaggedAncestor = false;
		boolean adjacentFlag = false;
		boolean skipChild = false;
		for (; child != null; child = child.getNext()) {
			boolean clip = clipToParent;
			Color color = resolveColor(styleManager, plainView, editable, child, tracking, pooled, colored);
			if (color != null) {
				// The colour is adjusted for view modes 10, 14 and 9 only while no shape session
				// is active.
				if ((viewMode == 10 || viewMode == 14 || viewMode == 9) && !ShapeUtil.isSessionActive()) {
					ColorContext context = (ColorContext) ShapeUtil.getDocumentOf(doc);
					color = ShapeUtil.adjustColorForMode(color, context != null ? context.getColorMode() : 0);
				}

				// Kind-22 children are never clipped to the parent.
				if (child.getIndex() == 22) {
					clip = false;
				}

				if (node instanceof LeaderResolver) {
					flaggedAncestor = ((LeaderResolver) node).hasFlaggedAncestor(node);
					adjacentFlag = ((LeaderResolver) node).hasAdjacentFlag(child);
					if (node != null && node.getIndex() != 72 && child instanceof LeaderResolver) {
						skipChild = child.getFirst() instanceof TextRun7;
					} else if (node instanceof FrameBox && ((FrameBox) node).getBorder() == null
							&& child instanceof LeaderResolver && child.getIndex() == 1
							&& child.getPrevious() != null && child.getPrevious().getIndex() != 73) {
						skipChild = true;
					} else {
						skipChild = false;
					}
				}

				// A background is filled only when none of the three leader flags is set for this
				// child.
				if (!flaggedAncestor && !adjacentFlag && !skipChild) {
					fillBackground(g, paintY, yOffset, rootParent, node, child, color, child.getBoundaryDecl(),
							child.getType(), clip, zoom);
				}
			}
		}
	}

	public static void paintSingle(Graphics g, LayoutNode node, DocumentModel doc, Container2 anchor,
			float paintY, float yOffset, float zoom, LayoutNode child,
			float child_y, float child_x) {
		if (child == null) {
			return;
		}
		if (!(node instanceof LeaderResolver)) {
			return;
		}
		if (anchor == null) {
			return;
		}

		int rootKind = anchor.getIndex();
		if (rootKind == 27) {
			return;
		}

		BlockStyle9 blockStyle = anchor.getBlockStyle();
		boolean clipToParent = blockStyle == null || blockStyle.outline;
		AttrStyleManager styleManager = (AttrStyleManager) doc.getStyleManager();
		int viewMode = doc.getViewMode();
		EditorHelper.checkViewMode(viewMode);
		boolean plainView = EditorHelper.isPlainViewMode(viewMode);
		TextEditor editor = (TextEditor) node.getComponent();
		boolean editable = rootKind == 14 && editor.isInputEnabled() || viewMode != 8 && viewMode != 11 && rootKind != 14;
		boolean tracking = doc.hasHandler(5) && ((FieldManager) doc.getHandler(5)).isTrackFlag();
		boolean pooled = g instanceof PooledGraphics;
		boolean colored = g instanceof ColoredGraphics;
		boolean flaggedAncestor = false;
		boolean adjacentFlag = false;
		boolean skipChild = false;
		boolean clip = clipToParent;
		Color color = resolveColor(styleManager, plainView, editable, child, tracking, pooled, colored);
		if (color != null) {
			// Here the colour adjustment does not depend on the shape session.
			if (viewMode == 10 || viewMode == 14 || viewMode == 9) {
				ColorContext context = (ColorContext) ShapeUtil.getDocumentOf(doc);
				color = ShapeUtil.adjustColorForMode(color, context != null ? context.getColorMode() : 0);
			}

			if (child.getIndex() == 22) {
				clip = false;
			}

			if (node instanceof LeaderResolver) {
				flaggedAncestor = ((LeaderResolver) node).hasFlaggedAncestor(node);
				adjacentFlag = ((LeaderResolver) node).hasAdjacentFlag(child);
				if (node != null && node.getIndex() != 72 && child instanceof LeaderResolver) {
					skipChild = child.getFirst() instanceof TextRun7;
				} else if (node instanceof FrameBox && ((FrameBox) node).getBorder() == null
						&& child instanceof LeaderResolver && child.getIndex() == 1
						&& child.getPrevious() != null && child.getPrevious().getIndex() != 73) {
					skipChild = true;
				} else {
					skipChild = false;
				}
			}

			if (!flaggedAncestor && !adjacentFlag && !skipChild) {
				fillCellRect(g, paintY, yOffset, anchor, node, child, color, child.getBoundaryDecl(),
						child.getType(), clip, zoom, child_y, child_x);
			}
		}
	}

	public static void fillCellRect(Graphics g, float paintY, float yOffset, Container2 rootParent,
			LayoutNode node, LayoutNode target, Color bgColor, FrameRenderer marginRect, short ctx,
			boolean clipToParent, float zoom, float child_y, float child_x) {
		if (node == null) {
			return;
		}

		LayoutNode parent = node.getParent();
		float height;
		float top;
		float width;
		float left;
		// A ctx of 0 or 1 takes the else branch, which lays the run out along x: origin is read on
		// axis 0, top is yOffset, and height comes from the node. Any other ctx measures origin on
		// axis 1, takes left from paintY and takes width from the node or its kind-40 parent.
		if (ctx != 0 && ctx != 1) {
			left = paintY;
			float origin = target.getOrigin((byte) 1);
			if (parent == null || parent.getIndex() != 40) {
				width = node.getWidth();
			} else {
				width = parent.getWidth();
			}

			height = target.getExtent((byte) 1);
			if (target instanceof TextRun4 && node instanceof GlyphLayout && target.getNext() == null
					&& ((GlyphLayout) node).getLength() == 4 && ((TextRun4) target).isWrapped()) {
				height = node.getExtent((byte) 1);
			}

			float limit = node.getHeight();
			if (node.getType() == 2) {
				if (clipToParent) {
					float parentHeight = node.getParent().getHeight();
					if (limit + node.getY() > parentHeight) {
						float leading = 0.0F;
						if (node.getIndex() == 1) {
							leading = ((LeaderResolver) node).getLeadingSpace();
						}
						// The overflow past the parent bottom is reduced by the leading but never
						// below the parent bottom. For example, parent height 100, node y 20, node
						// height 90 and leading 5 give max(100, 105) - 20 = 85.
						limit = Math.max(parentHeight, limit + node.getY() - leading) - node.getY();
					}
				} else if (node.getIndex() == 1) {
					limit -= ((LeaderResolver) node).getLeadingSpace();
				}

				if (origin + height > limit) {
					height = limit - origin + computeIndentAdjust(node.getParent(), target, ctx, null,
							origin + height - limit);
				}

				top = origin + yOffset;
				if (marginRect != null) {
					// The vertical branch removes only the left margin from the width. The
					// horizontal branch below removes the left and right margins from the width
					// and only the bottom margin from the height.
					top += ((PooledFrameBorder) marginRect).getTop();
					height -= ((PooledFrameBorder) marginRect).getTop() + ((PooledFrameBorder) marginRect).getBottom();
					width -= ((PooledFrameBorder) marginRect).getLeft();
				}

				LayoutNode owner = node.getParent();
				// When marks are present, the fill extends left by the owning paragraph's
				// extension and by the node's own extension.
				if (((LeaderResolver) node).getMarkCount() > 0 && owner instanceof ParagraphBox) {
					left -= owner.getLeftInset();
					width += owner.getLeftInset();
				}

				if (((LeaderResolver) node).getMarkCount() > 0) {
					left -= node.getLeftInset();
					width += node.getLeftInset();
				}
			} else {
				if (clipToParent) {
					node.getParent().getHeight();
					if (origin + node.getY() < 0.0F) {
						float overflow = Math.abs(origin + node.getY());
						float adjust = computeIndentAdjust(node.getParent(), target, ctx, null, overflow);
						origin -= adjust;
						height += adjust;
					}
				} else if (node.getIndex() == 1) {
					float leading = ((LeaderResolver) node).getLeadingSpace();
					if (origin < leading) {
						float overflow = leading - origin;
						float remaining = height - (leading - origin);
						float adjust = computeIndentAdjust(node.getParent(), target, ctx, null, overflow);
						// When adjust equals the overflow, origin and height come back unchanged.
						// For example, leading 4, origin 1 and height 10 give overflow 3 and
						// remaining 7. An adjust of 3 then restores origin 1 and height 10.
						origin = leading - adjust;
						height = remaining + adjust;
					}
				}

				top = origin + yOffset;
				if (marginRect != null) {
					top += ((PooledFrameBorder) marginRect).getTop();
					height -= ((PooledFrameBorder) marginRect).getTop() + ((PooledFrameBorder) marginRect).getBottom();
					width -= ((PooledFrameBorder) marginRect).getLeft();
				}

				LayoutNode owner = node.getParent();
				if (((LeaderResolver) node).getMarkCount() > 0 && owner instanceof ParagraphBox) {
					width += owner.getRightInset();
				}

				if (((LeaderResolver) node).getMarkCount() > 0) {
					width += node.getRightInset();
				}
			}
		} else {
			height = node.getHeight();
			DocumentModel doc = node.getDocument();
			CellFormat format = doc.getStyleManager();
			if (SegmentUtil.hasStyledItemAt(doc, node.getStartOffset(doc)) && format.lookupStyle(
					doc.getItemAt(SegmentUtil.findSegmentEnd(doc, target.getStartOffset(doc))).getStyleIndex()) == null) {
				// A styled item with no matching style is drawn at 70% of the node height and
				// shifted down by 20% of that. For example, height 20 becomes 14 and yOffset grows
				// by 2.8.
				height = node.getHeight() * 0.7F;
				yOffset += height * 0.2F;
			}

			if (parent != null && parent.getIndex() == 40) {
				height = parent.getHeight();
			}

			float origin = target.getOrigin((byte) 0);
			top = yOffset;
			width = target.getExtent((byte) 0);
			if (ShapeUtil.layoutMode && child_y != 0.0F) {
				width = child_y;
			}

			if (ShapeUtil.layoutMode && child_x != 0.0F) {
				height = child_x;
			}

			if (target.getIndex() == 22) {
				height += 1.0F;
			}

			if (target instanceof TextRun4 && node instanceof GlyphLayout && target.getNext() == null
					&& ((GlyphLayout) node).getLength() == 4 && ((TextRun4) target).isWrapped()) {
				width = node.getExtent((byte) 0);
			}

			TextEditor editor = (TextEditor) node.getComponent();
			int option = 0;
			if (editor != null) {
				AppContext2 context = editor.getMainControl();
				if (context != null) {
					// When this option is 1, kind-22 targets are not narrowed to their kind-5
					// ancestor.
					option = context.getDocumentManager().getInt(156);
				}
			}

			if (option != 1 && target.getIndex() == 22) {
				// Only the nearest kind-5 ancestor is considered. The search stops there whether
				// or not it narrows the width.
				for (LayoutNode ancestor = target.getParent(); ancestor != null; ancestor = ancestor.getParent()) {
					if (ancestor.getIndex() == 5) {
						if (width > ancestor.getWidth()) {
							width = ancestor.getWidth();
						}
						break;
					}
				}
			}

			float limit = node.getWidth();
			if (clipToParent) {
				float parentWidth = node.getParent().getWidth();
				if (limit + node.getX() > parentWidth) {
					float leading = 0.0F;
					if (node.getIndex() == 1) {
						leading = ((LeaderResolver) node).getLeadingSpace();
					}
					limit = Math.max(parentWidth, limit + node.getX() - leading) - node.getX();
				}
			} else if (node.getIndex() == 1) {
				limit -= ((LeaderResolver) node).getLeadingSpace();
			}

			if (origin + width > limit) {
				width = limit - origin + computeIndentAdjust(node.getParent(), target, ctx, null,
						origin + width - limit);
			}

			left = origin + paintY;
			if (marginRect != null) {
				left += ((PooledFrameBorder) marginRect).getLeft();
				width -= ((PooledFrameBorder) marginRect).getLeft() + ((PooledFrameBorder) marginRect).getRight();
				height -= ((PooledFrameBorder) marginRect).getBottom();
			}

			// A hidden leader under a kind-3 parent is grown to the decoration's height, and top
			// is moved up by the node's y so the fill covers the decoration.
			if (parent != null && parent.getIndex() == 3 && node.getIndex() == 1 && ((LeaderResolver) node).isHidden()) {
				LayoutNode decoration = ((LayoutElement) parent).getDecoration();
				if (decoration != null && height < decoration.getHeight()) {
					height = decoration.getHeight();
					top -= node.getY();
				}
			}

			LayoutNode owner = node.getParent();
			if (((LeaderResolver) node).getMarkCount() > 0 && owner instanceof ParagraphBox) {
				height += owner.getBottomInset();
			}

			if (((LeaderResolver) node).getMarkCount() > 0) {
				height += node.getBottomInset();
			}
		}

		// The caller's colour is restored after the fill. ColoredGraphics is set and restored
		// through the raw setter and receives a gray version of bgColor.
		Color previous = g.getColor();
		if (g instanceof ColoredGraphics) {
			((ColoredGraphics) g).setColorRaw(ShapeUtil.toGrayColor(bgColor));
		} else if (g instanceof FontConfig && ((FontConfig) g).getMode() == 2) {
			// FontConfig in mode 2 always fills white, whatever bgColor is.
			g.setColor(Color.white);
		} else {
			g.setColor(bgColor);
		}

		// The layout-mode overrides are applied again after every margin and extension adjustment,
		// so nonzero child_y and child_x set the final width and height.
		if (ShapeUtil.layoutMode && child_y != 0.0F) {
			width = child_y;
		}

		if (ShapeUtil.layoutMode && child_x != 0.0F) {
			height = child_x;
		}

		// Half a unit is added before truncation so positions round to the nearest pixel, and
		// width and height come from the truncated ends, so rectangles that share an edge meet.
		// For example, left 10, width 20 and zoom 1 give x0 10.5 and x1 30.5, so the fill starts
		// at 10 and is 20 wide.
		float x0 = (float) (left + 0.5);
		float y0 = (float) (top + 0.5);
		float x1 = (x0 + width) * zoom;
		float y1 = (y0 + height) * zoom;
		// The extra quarter unit goes on the far edge across the run's flow direction: on x for
		// ctx other than 0 or 1, otherwise on y.
		if (ctx != 0 && ctx != 1) {
			x1 = (float) (x1 + 0.25);
		} else {
			y1 = (float) (y1 + 0.25);
		}

		g.fillRect((int) (x0 * zoom), (int) (y0 * zoom), (int) x1 - (int) (x0 * zoom), (int) y1 - (int) (y0 * zoom));
		if (g instanceof ColoredGraphics) {
			((ColoredGraphics) g).setColorRaw(previous);
		} else {
			g.setColor(previous);
		}
	}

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
        // shading with any preview fill, then the CellRef fill style, then the line's shading
        // walked outward.
        Color color = null;
        TextRun scaleFactor = o.getAnchorInfo();
        TextEditor poly = (TextEditor) o.getComponent();
        DocumentModel doc = poly.getDocument();

        if (useAttrs) {
            app.preview.ShapeStyle attrs = null;

            if (o instanceof CellRef && poly instanceof DocumentPane) {
                // For a CellRef in a DocumentPane the paragraph run at the node's start, when
                // present, takes part in the shading lookup.
                long curOffset = o.getStartOffset(doc);
                TextRun textRun2 = doc.getParagraphElement(curOffset);

                if (textRun2 != null) {
                    color = as.getShadingColorForRun(scaleFactor.getCellRef(), textRun2);
                } else {
                    color = as.getShadingColor(scaleFactor.getCellRef());
                }

                DocumentPane pane1 = (DocumentPane) poly;
                // In scroll mode 1 the pane's preview style applies only when its range covers the
                // node's offsets.
                if (pane1.getScrollMode() == 1) {
                    attrs = pane1.getRenderState();
                    if (!PreviewController.containsRange(pane1, attrs.getRanges(), o.getStartOffset(doc), o.getEndOffset(doc))) {
                        attrs = null;
                    }
                }
            } else {
                color = as.getShadingColor(scaleFactor.getCellRef());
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
            FillStyle infillStyle = ((CellRef) o).getFill();
            AppContext2 appContext2 = poly.getMainControl();

            boolean procesFile = 1 == appContext2.getViewSettings().getShadingMode();

            // Fill-style shading applies only in display mode 0, when isInNonDkbgContainer is
            // false and the style manager's mode is not 25.
            if (infillStyle != null && ((infillStyle.fieldShading && gray && inRangeOrPreserveColor) || infillStyle.forceShading) && 0 == poly.getMainControl().getDisplayOptions().mode && !isInNonDkbgContainer && as.getMode() != 25) {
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

        if (color == null && o instanceof app.text.layout3.LayoutNode) {
            LayoutNode layoutNode = o;

            // Stops at the first colour found; each step goes to the outer node and then to the
            // node before it, ending when either is null.
            while (layoutNode != null && color == null) {
                long curOffset = layoutNode.getStartOffset(doc);
                TextRun tr1 = doc.getLeafElement(curOffset);
                TextRun tr2 = doc.getParagraphElement(curOffset);

                // Both the character run and the paragraph run at the node's start feed the
                // lookup.
                color = as.getShadingColorWith(tr1.getCellRef(), tr2.getCellRef());

                DocumentPane pane3 = poly instanceof DocumentPane ? (DocumentPane) poly : null;
                if (pane3 != null && pane3.getScrollMode() == 1) {
                    app.preview.ShapeStyle attrs = pane3.getRenderState();
                    // In scroll mode 1 a preview fill colour overrides the shading found at every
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
            float pos = a1.getOrigin((byte) 1);
            if (oParentBox1 != null && oParentBox1.getType() != 40) {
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
            if (o.getTextDirection() == 2) {
                if (clipToParent) {
                    float parentHeight = o.getParent().getHeight();
                    if (limit + o.getY() > parentHeight) {
                        float offset = 0.0F;
                        if (o.getKind() == 1) {
                            offset = ((app.text.layout3.LayoutNode) o).getLeading();
                        }
                        // The limit drops the line's leading but never ends above the parent's
                        // bottom edge. With parent height 100, y 90, height 20 and leading 4, 110
                        // exceeds 100, so the limit becomes max(100, 106) - 90 = 16.
                        limit = Math.max(parentHeight, limit + o.getY() - offset) - o.getY();
                    }
                } else if (o.getKind() == 1) {
                    limit -= ((app.text.layout3.LayoutNode) o).getLeading();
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
                // o is cast to a line (LayoutNode of this package) without a check from here on, so this branch needs a
                // line. With marks present the fill extends left over the paragraph's and the
                // line's own left insets.
                if (((app.text.layout3.LayoutNode) o).getMarkCount() > 0 && parent instanceof ParagraphBox) {
                    left -= parent.getLeftInset();
                    w += parent.getLeftInset();
                }
                if (((app.text.layout3.LayoutNode) o).getMarkCount() > 0) {
                    left -= o.getLeftInset();
                    w += o.getLeftInset();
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
                    float leading = ((app.text.layout3.LayoutNode) o).getLeading();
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
                if (((app.text.layout3.LayoutNode) o).getMarkCount() > 0 && parent instanceof ParagraphBox) {
                    w += parent.getRightInset();
                }
                if (((app.text.layout3.LayoutNode) o).getMarkCount() > 0) {
                    w += o.getRightInset();
                }
            }
        } else {
            h = o.getHeight();

            DocumentModel info = o.getScaleInfo();
            CellFormat cfs1 = info.getAttrTable();

            // A special run whose base character has no font info gets a band 70% of the node's
            // height, moved down by 20% of that band: height 20 gives h 14 and y + 2.8.
            if (SpecialRunUtil.isSpecialRun(info, o.getStartOffset(info))
                    && cfs1.getFontInfo(info.getLeafElement(SpecialRunUtil.findBaseOffset(info, a1.getStartOffset(info))).getAttributes()) == null) {
                h = o.getHeight() * 0.7F;
                y += h * 0.2F;
            }

            // A kind-40 parent supplies the height instead, replacing the reduced band too.
            if (oParentBox1 != null && oParentBox1.getType() == 40) {
                h = oParentBox1.getHeight();
            }

            float pos = a1.getOrigin((byte) 0);
            top = y;
            w = a1.getExtent((byte) 0);

            if (a1.getType() == 22) {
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
                AppContext2 appContext2 = editor.getMainControl();
                if (appContext2 != null) {
                    option = appContext2.getOptions().getInt(156);
                }
            }

            // Unless option 156 is 1, a kind-22 child's width is capped at the width of its
            // nearest kind-5 ancestor; only that first one is checked.
            if (option != 1 && a1.getType() == 22) {
                for (LayoutNode cnr = a1.getParent(); cnr != null; cnr = cnr.getParent()) {
                    if (cnr.getType() == 5) {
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
                        offset = ((app.text.layout3.LayoutNode) o).getLeading();
                    }

                    // Same limit rule as the vertical case, applied along the width.
                    limit = Math.max(parentWidth, limit + o.getX() - offset) - o.getX();
                }
            } else if (o.getKind() == 1) {
                app.text.layout3.LayoutNode line = (app.text.layout3.LayoutNode) o;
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
            if (oParentBox1 != null && oParentBox1.getType() == 3
                    && o.getType() == 1
                    && ((app.text.layout3.LayoutNode) o).isLocked()) {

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
            if (((app.text.layout3.LayoutNode) o).getMarkCount() > 0 && parent instanceof ParagraphBox) {
                h = h + parent.getBottomInset();
            }

            if (((app.text.layout3.LayoutNode) o).getMarkCount() > 0) {
                h = h + o.getBottomInset();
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

                long cType = BitMaskUtil.getTypeBits(table.getStart());
                // A table whose start has either of these control types ends all processing, later
                // tables included.
                if (cType == 1152921504606846976L || cType == 2305843009213693952L) {
                    return;
                }

                e = (LayoutElement) document.findElementAt(BitMaskUtil.getIndex(doc, start1), start1);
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

            long cType = BitMaskUtil.getTypeBits(start);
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
                                        long position = ((RowSpanElement) runs[i]).getStartPosition(doc);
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
                                        long position = ((RowSpanElement) runs[i]).getStartPosition(doc);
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
                                        long position = ((RowSpanElement) runs[i]).getStartPosition(doc);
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
                                        long position = ((RowSpanElement) runs[i]).getStartPosition(doc);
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
                    e = (LayoutElement) document.findElementAt(TextEditUtil.getIndex(doc, anchorsStart), anchorsStart);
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
                                            id[j] = ((RowSpanElement) runs[j]).getStartPosition(doc);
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
                                            id[j] = ((RowSpanElement) runs[j]).getStartPosition(doc);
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
            long cType = TextEditUtil.getTypeBits(start);
            if (cType != 1152921504606846976L && cType != 2305843009213693952L) {
                e = (LayoutElement) document.findElementAt(TextEditUtil.getIndex(doc, start), start);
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
        if (grandparent.getType() == 18) {
            shapeStyleAttrSet = (AttributeSet2) ((TextFrame) grandparent).getDescriptor();
        }
        return TextFormatUtils.deriveRunFont(compositeFont, doc, shapeStyleAttrSet);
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
            if(grandparent.getType() == 18){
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
        CellFormat cs = doc.getAttrTable();
        TextRun pos = doc.getLeafElement(goffset);
        // Only a run of source type 1 classified as kind 22 changes the flag; otherwise it keeps
        // its previous value.
        if (pos.getSourceType() == 1
                && (doc.getAttrTable().classifyKind(pos) == 22)) {
            RunAttributes attrs = pos.getCellRef();
            int charInfo = cs.getTextIndex(attrs);
            ISolidObject s = (ISolidObject) CellLookup.findObject(doc.getDocument(), 49, charInfo);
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
        while (parent != null && parent.getType() != 3) {
            parent = parent.getParent();
        }
        if (parent != null && parent.getParent().getType() == 27) {
            return null;
        }

        x = o.getOrigin((byte) 0);
        y = o.getOrigin((byte) 1);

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
            type = (byte) parent.getTextDirection();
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
                offset1 = parent.getBottomInset() + (cfs == null ? 0.0F : cfs.getBottomWidth() + cfs.spaceBottom); // bottom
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
                offset1 = parent.getLeftInset() + (cfs == null ? 0.0F : cfs.getLeftWidth() + cfs.spaceLeft); // left
                tempRect.x = x + offsetX - offset1;
            }
            if (ustart == pstart) {
                offset2 = parent.getRightInset() + (cfs == null ? 0.0F : cfs.getRightWidth() + cfs.spaceRight); // right
            }

            tempRect.width = o.getExtent((byte) 0) + x + offsetX + offset1 - (x + offsetX - offset2);
        } else {
            // The end side takes the right edge; the start side takes the left edge and moves x
            // left by it.
            if (uend == pend) {
                offset1 = parent.getRightInset() + (cfs == null ? 0.0F : cfs.getRightWidth() + cfs.spaceRight); // right
            }
            if (ustart == pstart) {
                offset2 = parent.getLeftInset() + (cfs == null ? 0.0F : cfs.getLeftWidth() + cfs.spaceLeft); //left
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

    public static boolean isPunctuationChar(char c) {

        switch(c) {
            case '，': //0xFF0C
            case '。': //0x3002
            case '：': //0xFF1A
            case '；': //0xFF1B
            case '！': //0xFF01
            case '？': //0xFF1F
            case '\u201c': //0x201c
            case '\u201d': //0x201d
            case ',': //0x002c
            case '.': //0x002e
            case ':': //0x003a
            case ';': //0x003b
            case '（': //0xff08
            case '）': //0xff09
            case '(': //0x0028
            case ')': //0x0029
            case '《': //0x300a
            case '》': //0x300b
            case '【': //0x3010
            case '】': //0x3011
            case '<': //0x003c
            case '>': //0x003e
            case '?': //0x003f
            case '!': //0x0021
            case '[': //0x005b
            case ']': //0x005d
            case '{': //0x007b
            case '}': //0x007d
            case '｛': //0xff5b
            case '｝': //0xff5d
            case '~':
                return true;
        }
        return false;
    }

    public static boolean isBlankToLineEnd(DocumentModel document, long index, long lastIndex) {

        char c;
        while (index < lastIndex) {

            //获取当前字符
            c = document.getCharAt(index);

            //跳过退格字符
            if (c == '\b') {
                index++;
                continue;
            }

            //遇到非回车换行字符返回false
            if (c != '\n' && c != '\r') {
                return false;
            }
            //遇到回车换行符返回true
            return true;
        }
        return true;
    }

    /**
     * 根据标志位判断字符是否为不换行字符<br>
     *
     * @param c 当前字符
     * @param extPosType 标志位
     * @return boolean
     */
    public static boolean isNonBreakingChar(char c, int extPosType) {

        if ((extPosType & 0x14) == 0) {
            return c == ((char) 0x0A0) /*0x0000A0 ：空白格*/
                    || c == ((char) 0x1a)
                    || c == '\u001f'
                    || c == '\u2011' /*0x002011 ：不间断连字符*/
                    || c == (char) 7;
        }

        return false;
    }

    public static boolean isLineEndChar(char c) {

        switch(c) {
            case (char) 0xb:
            case (char) 0xc:
            case (char) 0xf:
            case '\r':
            case '\n':
                return true;
        }

        return false;
    }

    public static int fitFirstLine(char[] guestArray, app.text.layout3.GlyphLayout run, int realIndex,
            CompositeFontMetrics fontMetrics, FillStyle textColorAttr, float totalSize,
            CellRef solidRef, long standardStyle, LayoutContainer vSolid, int matchCharIndex,
            int extTextPos, CharStyle baseStyle, ParaStyle solidStyle, ShapeStyle sdStyle,
            DocumentModel model, int fmtCharBasePos, byte sdLang, int fontStyle) {

        if (run == null || guestArray == null) {
            return 0;
        }

        float vSize = vSolid == null || !textColorAttr.visible
                || vSolid.getBreakType() != 2 ? 0
                : vSolid.getAscent();

        int result = 0;
        boolean isFirst = solidRef.getSolidIndex() > 0;

        boolean singlePrintedSolid = FlagUtil.isSet(extTextPos, 4);
        int len = guestArray.length;
        float size = 0;
        float all_size = 0;
        int j;

        for (j = 0; j < len; j++) {

            float cSize = FontLayoutUtil.measureWidth(run, realIndex, j, 1, fontMetrics, textColorAttr, sdLang, fontStyle);

            float cScaleSize = 0;

            if (vSolid != null) {
                cScaleSize = vSolid.measureRun(
                        fontMetrics.cjk, matchCharIndex + j, cSize, baseStyle, solidStyle, sdStyle, model);
            }

            size += (cSize - cScaleSize);

            if (run.containsCharIndex(j, realIndex)) {
                size += (vSize / 2);
            }

            if (!LayoutUtils.compareLengthsTwips(size, totalSize, 4) || isFirst) {
                all_size = size;
                continue;
            }

            result = 2;
            boolean isBigSolid = false;
            if (vSolid instanceof LayoutNode) {

                LayoutNode layout = ((LayoutNode) vSolid).getRootNode();
                isBigSolid = layout.getType() == 2;
            }

            if (singlePrintedSolid && j == 0 && !isBigSolid) {
                j++;
                all_size = size;
            }
            break;
        }
        solidRef.setState((byte) 0);
        solidRef.setEndIndex(matchCharIndex + j);
        short type = solidRef.getDirection();
        if (type == 0 || type == 1) {
            solidRef.setWidth(all_size);
        } else {
            solidRef.setHeight(all_size);
        }
        return result;
    }

    public static void fillRectSnapped(Graphics graphics, float x, float y, float width, float height, boolean roundCo) {

        if (roundCo) {
            graphics.fillRect((int) x, (int) y, (int) width, (int) height);
        } else {
            graphics.fillRect(
                    (int) (x + 0.5f),
                    (int) (y + 0.5f),
                    (int) (x + width + 0.5f) - (int) (x + 0.5f),
                    (int) (y + height + 0.5f) - (int) (y + 0.5f));
        }
    }

    //拍平边框的处理,只处理相同的边框
    public static void linkPairedFlags(LayoutNode node, short borderType) {
        if (node == null || node.getColorModel() == null) {
            return;
        }

        LayoutNode pairNode = node.getPrevious();
        if (pairNode == null || pairNode.getColorModel() == null) {
            return;
        }

        PooledFrameBorder pairBorder = (PooledFrameBorder) node.getColorModel();
        PooledFrameBorder borderPair = (PooledFrameBorder) pairNode.getColorModel();
        //获取边框样式
        BorderStroke borderStroke = pairBorder.getStroke();
        BorderStroke pairStroke = borderPair.getStroke();

        //获取边框颜色
        boolean wFlag = false;
        if (borderStroke != null && borderStroke.equals(pairStroke)) {
            if (pairBorder.getColor() == borderPair.getColor()) {
                wFlag = true;
            }
        }
	    if (!wFlag)
	    {
		    return;
	    }

        if (borderType == 0 ||
                borderType == 1) {
            pairBorder.setRightEmpty(true);
            borderPair.setLeftEmpty(true);
        } else if (borderType == 2) {
            pairBorder.setBottomEmpty(true);
            borderPair.setTopEmpty(true);
        } else {
            pairBorder.setTopEmpty(true);
            borderPair.setBottomEmpty(true);
        }

    }

    /**
     * 是否单段落单行
     *
     * @param rootNode 行节点
     * @return boolean
     */
    public static boolean isSingleLineChain(LayoutNode rootNode) {
        // 单段落
        if (rootNode.getOrder() > 1) {
            return false;
        }
        //单行
        LayoutNode lineNode = rootNode.getFirst();
        LayoutNode parentNode = lineNode == null
                ? null
                : lineNode.getFirst();
        if (parentNode != null) {
            do {
                if (parentNode.getOrder() > 1) {
                    return false;
                }
                parentNode = parentNode.getPrevious();
            } while (parentNode != null);
        }
        return true;
    }

    public static int layoutLineRun(char[] guestArray, app.text.layout3.GlyphLayout run,
            int realIndex, byte guestType, CompositeFontMetrics fontRenter,
            FillStyle textColorAttr, float maxSize, LayoutContainer vSolid, int matchCharIndex,
            boolean isFirst, int extTextPos, CellRef solidRef, long standardStyle,
            int pageNumericType, CharStyle baseStyle, ParaStyle solidStyle,
            DocumentModel model, int fmtCharBasePos, TextRun sdRenter, ShapeStyle sdStyle, byte vertTypeOfPage, short markerMask, int fontStyle) {

        if (solidRef.getSolidIndex() > 0) {
            maxSize -= FontFeatureUtil.getExtraSpace(solidRef, vSolid, (byte) 15,
                    solidStyle, sdStyle, TextEditUtil.lowBits(standardStyle));
            if (solidRef.getFitMode() != 0) {
                return fitFirstLine(guestArray, run, realIndex, fontRenter, textColorAttr,
                        maxSize, solidRef, standardStyle, vSolid, matchCharIndex,
                        pageNumericType, baseStyle, solidStyle, sdStyle, model, fmtCharBasePos,
                        guestType, fontStyle);
            }
            return layoutRun(guestArray, fontRenter, textColorAttr, maxSize, vSolid,
                    matchCharIndex, isFirst, extTextPos, solidRef, standardStyle,
                    pageNumericType, baseStyle, solidStyle, sdStyle, model,
                    vertTypeOfPage, markerMask, fmtCharBasePos, fontStyle);
        }


        boolean l_f = textColorAttr.visible;
        float fontHeight = 0f;
        boolean isGlyphRun = true;
        if (vSolid instanceof TextFlowView) {
            fontHeight = vSolid.getAscent();
            int breakType = vSolid.getCount();
            l_f = !FontLayoutUtil.testBit(breakType, (byte) 1);
            isGlyphRun = FontLayoutUtil.testBit(breakType, (byte) 2);
        }

        boolean o_printable = sdStyle.printable;
        boolean o_editable = sdStyle.editable;

        if (textColorAttr.visible) {
            //排版期间关闭打印与编辑标志，结束时恢复
            sdStyle.printable = false;
            sdStyle.editable = false;
        }

        CellFormat docFmt = model.getEditor();

        long sm_prop = TextEditUtil.highBits(standardStyle);

        boolean alignRun = markerMask == 2
                || markerMask == 3;

        boolean condi = FontLayoutUtil.testBit(fontStyle, (byte) 1) ||
                FontLayoutUtil.testBit(fontStyle, (byte) 0);

        byte char_leng_0 = FontUtils.getPrimaryType(vertTypeOfPage);
        byte char_leng_1 = FontUtils.getSecondaryType(vertTypeOfPage);
        int lastChar = -1;
        int solidType = solidRef.getType();
        final int solidCharClass = solidRef.getCharClass();
        int state = 0;
        int firstLevel = FontLayoutUtil.unpackFirst(fontStyle);

        int result = 0;
        float size = 0;
        float perSize = 0;
        float resultAllSize = 0;
        float resultSize = 0;
        float limit = Float.MIN_VALUE;
        float gridSize = Float.MIN_VALUE;
        Object[] rect = FontLayoutUtil.obtainObjectPool();
        while (result < guestArray.length) {
            int code = (solidType == 69 && guestArray.length == 2)
                    ?
                    ((SupplementaryCharRun) solidRef).getCodePoint() : (int) guestArray[result];

            float scale = 0;
            byte char_extPosType;

            if (FontUtils.isEastAsian(code, isFirst, fmtCharBasePos)) {

                //同一个节点内，必须同一类
                if (lastChar == -1) {
                    if (l_f) {
                        lastChar = FontUtils.isLeadingPunct(code) ? 13 :
                                ((FontUtils.isTrailingPunct(code)) ? 14 : 11);
                    } else {
                        lastChar = 12;
                    }
                    perSize = FontFeatureUtil.getExtraSpace(solidRef, vSolid, (byte) lastChar, solidStyle,
                            sdStyle, sm_prop);
                } else {
                    int char_leng = l_f ? (FontUtils.isLeadingPunct(code) ? 13 : (
                        FontUtils.isTrailingPunct(code) ? 14 : 11)) : 12;
                    if (lastChar != char_leng) {
                        break;
                    }
                }
                char_extPosType = FontFeatureUtil.getCharFlag(code, condi,
                        FontUtils.isEastAsian(code, isFirst, fmtCharBasePos), fmtCharBasePos);

                float charSize = FontFeatureUtil.measureChar(solidRef, guestArray, result, code,
                        vSolid, matchCharIndex, model, baseStyle, sdStyle, fontRenter,
                        textColorAttr, docFmt, char_leng_0, char_leng_1,
                        isFirst, fmtCharBasePos, condi, char_extPosType, 0f,
                        isGlyphRun, firstLevel, fontStyle, false, rect, null);

                scale = vSolid != null ? vSolid.measureRun(fontRenter.cjk, matchCharIndex + result, charSize,
                        baseStyle, solidStyle, sdStyle, model) : 0;
                size = charSize - scale;
                //网格对齐时按网格宽度取整
                if (l_f && lastChar == 11) {
                    resultAllSize += ((int) (size / fontHeight) + ((size % fontHeight) > 0 ? 1 : 0)) * fontHeight;
                } else {
                    resultAllSize += size;
                }
            } else if (code <= 15 && code >= 10) {

                if (code == 10 || code == 13 || code == 11) {
                    if (lastChar == -1) {
                        lastChar = 15;
                        FontFeatureUtil.getExtraSpace(solidRef, vSolid, (byte) lastChar, solidStyle,
                                sdStyle, sm_prop);
                    } else {
                        if (lastChar != 15) {
                            break;
                        }
                    }
                    fontStyle = FontLayoutUtil.setFlagAt(fontStyle,
                            FontFeatureUtil.getCharFlag(code, condi, false, fmtCharBasePos));

                    solidRef.setBreakWidth(GlyphSpacing.breakWidth);
                    state = 3;
                    result++;
                    break;
                }
                if (lastChar == -1) {
                    lastChar = 15;
                    perSize = FontFeatureUtil.getExtraSpace(solidRef, vSolid, (byte) lastChar, solidStyle,
                            sdStyle, sm_prop);
                } else {
                    if (lastChar != 15) {
                        break;
                    }
                }
                char_extPosType = FontFeatureUtil.getCharFlag(code, condi, false, fmtCharBasePos);

                if (!FlagUtil.isSet(pageNumericType, 22)) {

                    state = FontFeatureUtil.checkControlChar(guestArray, result, code,
                            solidRef, vSolid, matchCharIndex, model,
                            baseStyle, sdStyle, docFmt, rect);

                    if (state == 4) {
                        if (FlagUtil.isSet(pageNumericType, 5) && !FlagUtil.isSet(pageNumericType, 4)) {
                            break;
                        }
                        solidRef.setBreakWidth(maxSize - resultAllSize - perSize);
                        result++;
                        if (FlagUtil.isSet(pageNumericType, 29)) {
                            state = 2;
                        }
                        break;
                    }
                    maxSize += GlyphSpacing.controlWidth + perSize;
                    resultAllSize += (float) GlyphSpacing.controlWidth;
                }
            } else {

                if (lastChar == -1) {
                    lastChar = 12;
                    perSize = FontFeatureUtil.getExtraSpace(solidRef, vSolid, (byte) lastChar, solidStyle,
                            sdStyle, sm_prop);
                } else {
                    if (lastChar != 12) {
                        break;
                    }
                }
                char_extPosType = FontFeatureUtil.getCharFlag(code, condi, false, fmtCharBasePos);

                size = run != null ? FontLayoutUtil.measureWidth(run, realIndex, result, 1, fontRenter, textColorAttr, guestType, fontStyle) :
                        FontFeatureUtil.measureChar(solidRef, guestArray, result, code,
                                vSolid, matchCharIndex, model, baseStyle, sdStyle, fontRenter,
                                textColorAttr, docFmt, char_leng_0, char_leng_1,
                                isFirst, fmtCharBasePos, condi, char_extPosType, 0f,
                                isGlyphRun, firstLevel, fontStyle, false, rect, null);

                scale = vSolid != null && code != 32 ? vSolid.measureRun(fontRenter.cjk, matchCharIndex + result, size,
                        baseStyle, solidStyle, sdStyle, model) : 0;
                resultAllSize += (size - scale);
            }


            float overflow = resultAllSize;
            limit = limit != Float.MIN_VALUE ? limit : maxSize;

            if (textColorAttr.visible && perSize + resultAllSize > (maxSize - fontHeight)) {

                if (lastChar == 11) {
                    int next_index = (code > 0xffff) ? result + 1 : result;
                    int nextId = next_index + 1 < guestArray.length ? (int) guestArray[next_index + 1] : 0;
                    if (nextId == 0) {
                        FontFeatureUtil.fetchNextChar(solidRef, vSolid,
                                matchCharIndex + next_index, model, baseStyle, sdStyle, docFmt, rect);
                        nextId = (Integer) rect[2];
                    }
                    if (nextId < 10 || nextId > 15) {
                        overflow = resultSize + (resultAllSize - resultSize) / 2 + size / 2;
                    }
                } else if (lastChar != 15) {

                    //首次进入时累计后续同类节点的尺寸
                    if (gridSize == Float.MIN_VALUE) {

                        CellRef cellFirst = (CellRef) solidRef.getNext();
                        while (cellFirst != null && FontLayoutUtil.testBit(cellFirst.getCharClass(), (byte) lastChar)) {

                            gridSize += alignRun ? cellFirst.getHeight() : cellFirst.getWidth();

                            PooledFrameBorder border = (PooledFrameBorder) cellFirst.getColorModel();
                            if (border != null) {
                                gridSize -= alignRun
                                        ? border.getTopSize() + border.getBottomSize()
                                        : border.getLeftSize() + border.getRightSize();
                            }
                            cellFirst = (CellRef) cellFirst.getNext();
                        }
                        limit += gridSize;
                        gridSize += resultAllSize;
                    } else {
                        gridSize += resultAllSize - resultSize;
                    }

                    int popCount = (int) (gridSize / fontHeight) + ((gridSize % fontHeight) > 0 ? 1 : 0);

                    if (lastChar == 12) {
                        overflow = fontHeight * popCount;
                    } else {

                        int next_index = (code > 0xffff) ? result + 1 : result;
                        int nextId = (next_index + 1 < guestArray.length) ? (int) guestArray[next_index + 1] : 0;
                        if (nextId == 0) {
                            FontFeatureUtil.fetchNextChar(solidRef, vSolid,
                                    matchCharIndex + next_index, model, baseStyle, sdStyle, docFmt, rect);
                            nextId = (Integer) rect[2];
                        }

                        if (nextId >= 10 && nextId <= 15) {
                            overflow = fontHeight * popCount;
                        } else {
                            overflow = (fontHeight * popCount - gridSize) / 2 + gridSize;
                        }
                    }
                }
            }

            if (!(perSize + overflow + scale - limit > 0.001f)) {
                resultSize = resultAllSize;
                fontStyle = FontLayoutUtil.setFlagAt(fontStyle, char_extPosType);
                result = (code > 0xffff) ? result + 1 : result;
                result++;
                continue;
            }

            state = 2;
            if (result == 0 && FlagUtil.isSet(pageNumericType, 4)) {
                boolean isBigSolid = false;

                if (vSolid instanceof LayoutNode) {

                    LayoutNode layout = ((LayoutNode) vSolid).getRootNode();

                    isBigSolid = layout != null
                            && layout.getX4() == 0
                            && layout.getType() == 2;

                }

                if (!isBigSolid) {
                    result++;
                    resultSize = resultAllSize;
                    fontStyle = FontLayoutUtil.setFlagAt(fontStyle, char_extPosType);
                }
            }
            break;
        }
        FontLayoutUtil.releaseObjectPool(rect);

        solidRef.setCharClass(FontLayoutUtil.setBit(solidCharClass, (byte) lastChar));

        solidRef.setFontStyle(fontStyle);
        solidRef.setEndIndex(matchCharIndex + result);

        if (markerMask != 0 && markerMask != 1) {
            solidRef.setHeight(resultSize);
        } else {
            solidRef.setWidth(resultSize);
        }
        sdStyle.printable = o_printable;
        sdStyle.editable = o_editable;

        return state;
    }

    public static int layoutSimpleRun(char[] guestArray, CompositeFontMetrics fontMetrics,
            FillStyle textColorAttr, float maxSize, LayoutContainer vSolid,
            int realIndex, boolean isFirst, int extTextPos, CellRef solidRef,
            int pageNumericType, CharStyle baseStyle, ParaStyle solidStyle,
            ShapeStyle sdStyle, DocumentModel model, byte vertTypeOfPage, short markerMask, int fmtCharBasePos, int fontStyle) {

        float fontHeight = 0f;  //用来自适应
        boolean isGlyphRun = true;
        if (vSolid != null) {
            int breakType = vSolid.getCount();
            isGlyphRun = FontLayoutUtil.testBit(breakType, (byte) 2);
            fontHeight = textColorAttr.visible && vSolid.getBreakType() == 2 ? vSolid.getAscent() : fontHeight;
        }

        byte defVisLevel = (byte) 2;
        boolean changeLevel = FontLayoutUtil.testBit(fontStyle, (byte) 26);
        if (changeLevel) {
            defVisLevel = FontLayoutUtil.unpackLevel(fontStyle);
            solidRef.resetLevels();
        }

        CellFormat docFmt = model.getEditor();

        boolean condi = FontLayoutUtil.testBit(fontStyle, (byte) 1) ||
                FontLayoutUtil.testBit(fontStyle, (byte) 0);
        boolean trueType = isGlyphRun && !condi && !fontMetrics.roman.hasExtraMetrics() &&
                !FontLayoutUtil.testBit(fontStyle, (byte) 25);

        byte char_leng_0 = FontUtils.getPrimaryType(vertTypeOfPage);
        byte char_leng_1 = FontUtils.getSecondaryType(vertTypeOfPage);
        byte char_extPosType = (byte) 1;
        int layoutFlags = baseStyle.layoutFlags;
        int result = 0;
        int solidType = solidRef.getType();
        int index = 0;
        float resultSize = 0;
        float committedSize = 0;
        Object[] rect = FontLayoutUtil.obtainObjectPool();
        while (index < guestArray.length) {
            int code = (solidType == 69 && guestArray.length == 2)
                    ?
                    ((SupplementaryCharRun) solidRef).getCodePoint() : (int) guestArray[index];

            float sizeCar = 0;

            if (!isSkippableChar(code, fmtCharBasePos)) {
                if (code == 32) {

                    char_extPosType = FontFeatureUtil.getCharFlag(code, condi, false, fmtCharBasePos);
                    float size;
                    if (trueType && (sdStyle.justifySpaces || FontFeatureUtil.isStretchableSpace(solidRef, guestArray, index,
                            vSolid, realIndex, model, baseStyle, sdStyle, docFmt,
                            isFirst, rect))) {

                        size = FontFeatureUtil.measureSpace(fontMetrics, textColorAttr,
                                fontHeight, char_leng_1, isGlyphRun, layoutFlags, fmtCharBasePos, fontStyle, null);

                        sizeCar = vSolid instanceof TextFlowView && baseStyle.doubleStrike
                                ? ((TextFlowView) vSolid).measureSpaceRun(fontMetrics.cjk, realIndex + index, size, baseStyle,
                                solidStyle, sdStyle, model, false) : 0;
                    } else {

                        size = FontFeatureUtil.measureChar(solidRef, guestArray, index, code,
                                vSolid, realIndex, model, baseStyle, sdStyle, fontMetrics,
                                textColorAttr, docFmt, char_leng_0, char_leng_1,
                                isFirst, fmtCharBasePos, condi, char_extPosType, fontHeight,
                                isGlyphRun, layoutFlags, fontStyle, false, rect, null);

                        sizeCar = vSolid != null ? vSolid.measureRun(fontMetrics.cjk, realIndex + index, size,
                                baseStyle, solidStyle, sdStyle, model) : 0;
                    }
                    resultSize += size - sizeCar;
                } else if (code <= 15 && code >= 10) {
                    if (changeLevel) {
                        applyAlignment(solidRef, guestArray, index,
                                code, vSolid, realIndex, model, baseStyle, sdStyle, defVisLevel,
                                fontMetrics, textColorAttr, docFmt, isFirst, true, (byte) 1, layoutFlags,
                                fmtCharBasePos, fontStyle, rect);
                    }

                    if (code == 10 || code == 13 || code == 11) {
                        fontStyle = FontLayoutUtil.setFlagAt(fontStyle,
                                FontFeatureUtil.getCharFlag(code, condi, false, fmtCharBasePos));
                        solidRef.setBreakWidth(GlyphSpacing.breakWidth);

                        result = 3;
                        index++;
                        break;
                    }

                    char_extPosType = FontFeatureUtil.getCharFlag(code, condi, false, fmtCharBasePos);

                    if (!FlagUtil.isSet(pageNumericType, 22)) {

                        result = FontFeatureUtil.checkControlChar(guestArray, index, code, solidRef, vSolid,
                                realIndex, model, baseStyle, sdStyle, docFmt, rect);

                        if (result == 4) {
                            if (FlagUtil.isSet(pageNumericType, 5) && !FlagUtil.isSet(pageNumericType, 4)) {
                                break;
                            }

                            solidRef.setBreakWidth(maxSize - resultSize);
                            index++;

                            if (FlagUtil.isSet(pageNumericType, 29)) {
                                result = 2;
                            }
                            break;
                        }
                        resultSize += (float) GlyphSpacing.controlWidth;
                    }
                } else {

                    char_extPosType = FontFeatureUtil.getCharFlag(code, condi,
                            FontUtils.isEastAsian(code,
                                    isFirst, fmtCharBasePos), fmtCharBasePos);
                    float size = FontFeatureUtil.measureChar(solidRef, guestArray, index, code,
                            vSolid, realIndex, model, baseStyle, sdStyle, fontMetrics,
                            textColorAttr, docFmt, char_leng_0, char_leng_1,
                            isFirst, fmtCharBasePos, condi, char_extPosType, fontHeight,
                            isGlyphRun, layoutFlags, fontStyle, false, rect, null);

                    sizeCar = vSolid != null ? vSolid.measureRun(fontMetrics.cjk, realIndex + index, size,
                            baseStyle, solidStyle, sdStyle, model) : 0;

                    resultSize += size - sizeCar;

                }
            }
            if (!(resultSize + sizeCar - maxSize > 0.001f)
                    || solidRef.getSolidIndex() > 0 || (solidType == 23 && FlagUtil.isSet(pageNumericType, 4))) {
                if (changeLevel) {
                    applyAlignment(solidRef, guestArray, index,
                            code, vSolid, realIndex, model, baseStyle, sdStyle, defVisLevel,
                            fontMetrics, textColorAttr, docFmt, isFirst, false, char_extPosType,
                            layoutFlags, fmtCharBasePos, fontStyle, rect);
                }

                committedSize = resultSize;
                fontStyle = FontLayoutUtil.setFlagAt(fontStyle, char_extPosType);
                index = (code > 0xffff) ? index + 1 : index;
                index++;
                continue;
            }

            result = 2;

            if (index == 0 && FlagUtil.isSet(pageNumericType, 4)) {
                boolean isBigSolid = false;

                if (vSolid instanceof LayoutNode) {

                    LayoutNode layout = ((LayoutNode) vSolid).getRootNode();

                    isBigSolid = layout != null
                            && (markerMask == 3
                            ?
                            layout.getY4() == 0 : layout.getX4() == 0)
                            && layout.getType() == 2;

                }

                if (!isBigSolid) {
                    index++;
                    committedSize = resultSize;
                    fontStyle = FontLayoutUtil.setFlagAt(fontStyle, char_extPosType);
                }
            }
            break;
        }
        FontLayoutUtil.releaseObjectPool(rect);

        solidRef.setFontStyle(fontStyle);
        solidRef.setEndIndex(realIndex + index);

        if (markerMask != 0 && markerMask != 1) {
            solidRef.setHeight(committedSize);
        } else {
            solidRef.setWidth(committedSize);
        }

        return result;
    }

    public static void updateSolidContent(Anchor floatStack) {

        List<?> solids = floatStack.getFloatingItems();
        if (solids != null) {
            List<Object> solidInList = new ArrayList();
            for (int i = 0; i < solids.size(); i++) {
                ItemNode floatNode = (ItemNode) solids.get(i);
                Object obj = floatNode.getData();
                if (obj instanceof ISolidObject) {
                    ISolidObject solid = (ISolidObject) obj;
                    SolidContentInterface content = solid.getDataByPointer();
                    if (content != null && content instanceof PictureObject) {
                        solidInList.add(solid);
                    }
                }
            }
            if (solidInList.size() > 0) {
                for (int i = 0; i < solidInList.size(); i++) {
                    ISolidObject solidObj = (ISolidObject) solidInList.get(i);
                    SolidContentInterface solidBuffer = solidObj.getDataByPointer();
                    if (solidBuffer != null && solidBuffer instanceof PictureObject) {
                        solidBuffer.getImage();
                        ((PictureObject) solidBuffer).clearCachedImages();
                    }
                }
            }

        }
    }

    public static int countWordChars(DocumentModel model, long startIndex, long endIndex) {

        char[] run = model.getText(startIndex, endIndex).getChars();

        int count = 0;
        for (int i = 0, length = run.length; i < length; i++) {

            final char c = run[i];

            //遇到换行字符停止统计
            if (isNewlineChar(c)) {
                break;
            }

            //跳过可忽略的字符
            if (FontUtils.isIgnorable(c)) {
                continue;
            }

            //跳过空格
            if (isWhitespace(c)) {
                continue;
            }

            //跳过标点
            if (isPunctuationChar(c)) {
                continue;
            }

            count++;

        }

        return count;
    }

    //换行、分页等断行控制字符
    public static boolean isNewlineChar(char c) {

        switch(c) {
            case '\u000b':
            case '\f':
            case '\n':
            case '\u000f':
            case '\u000e':
            case '\r':
                return true;
        }
        return false;
    }

	private static float PU_RO_H_LO = UIConstants.DPIAdjust(18.673485f);

	private static float PU_RO_P_CO = UIConstants.DPIAdjust(10.735365f);

	private static float PU_RO_EQ = UIConstants.DPIAdjust(4.0068607f);

	private static float PU_RO_EQ_ = UIConstants.DPIAdjust(9.261141f);

	private static void applyAlignment(CellRef cell, char[] chars, int index, int codePoint, GlyphLayout layout,
			int offset, DocumentModel doc, CharStyle charStyle, ShapeStyle shapeStyle, byte alignment,
			CompositeFontMetrics fontMetrics, FillStyle style, CellFormat format, boolean layoutFlag,
			boolean useOwnerStyle, byte direction, int renderMode, int options, int drawFlags, Object[] pool) {
		TextFontMetrics groupMetrics = FontFeatureUtil.resolveFontGroup(fontMetrics, direction);
		// Only the fill style and the size come from the owner. Family name and style stay those
		// of this cell's roman metrics.
		if (useOwnerStyle && cell != null && cell.getParent() instanceof CellRef) {
			CellRef owner = (CellRef) cell.getParent();
			style = owner.getFill();
			groupMetrics = FontCache.getNamedFamilyMetrics(fontMetrics.roman.family, fontMetrics.roman.style,
					owner.getFontMetrics().roman.size);
		}

		float combined = FontUtils.combinedWidth(groupMetrics, style, drawFlags);
		float glyphWidth = groupMetrics.getGlyphAdvanceAt((int) FontFeatureUtil.measureRunSegment(cell, chars, index,
				codePoint, layout, offset, doc, charStyle, shapeStyle, fontMetrics, style, format, (byte) 0, (byte) 0,
				layoutFlag, options, false, direction, 0f, false, renderMode, drawFlags, true, pool, null));
		// The larger of the style's combined width and the measured glyph advance, so the result
		// is never narrower than the glyph.
		float total = combined < glyphWidth ? glyphWidth : combined;

		float bottom;
		// Top (total - bottom) plus bottom always equals total. With total 20 and glyphWidth 12:
		// alignment 0 gives 0/20, 1 gives 10/10, 3 gives 18/2, and any other value gives 16/4.
		if (alignment == 0) {
			bottom = total;
		} else if (alignment == 1) {
			bottom = total / 2f;
		} else if (alignment == 3) {
			bottom = (total - glyphWidth) / 4f;
		} else {
			bottom = (total - glyphWidth) / 2f;
		}

		// A TextObject only widens its running max top and bottom. Any other layout overwrites the
		// cell's offsets, so cell must be non-null on that path.
		if (layout instanceof TextObject) {
			((TextObject) layout).updateMaxTop(total - bottom);
			((TextObject) layout).updateMaxBottom(bottom);
		} else {
			cell.setLeadOffset(total - bottom);
			cell.setTrailOffset(bottom);
		}
	}

	/**
	 * 字符 31(除非设置了标志 26)和 16 不参与排版
	 */
	public static boolean isSkippableChar(int codePoint, int options) {
		// Returning true makes the draw loops step over the character without advancing the
		// position.
		if (codePoint == 31
				&& !FontUtils.hasFlag(options, 26)) {
			return true;
		} else {
			if (codePoint == 16)
				return true;
		}
		return false;
	}

	/**
	 * @return 超出最大宽度时为 2, 否则为 0
	 */
	public static int layoutLine(char[] chars, CompositeFontMetrics fontMetrics,
			FillStyle fillStyle, float maxWidth, GlyphLayout layout, int start,
			boolean layoutFlag, int option, CellRef cell, long position,
			CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, DocumentModel doc, byte spacing,
			short direction, int extraFlags, int flags) {

		float width = 0.0f;
		int length = chars.length;

		// cell must be non-null here. It is dereferenced unconditionally, and again below for
		// flags and offsets.
		boolean isEditFlow = FontFeatureUtil.isEditable((TextEditor) cell.getEditor(), doc, charStyle);
		ShapeElement control = ContentControls.getControlAtPosition(doc, position);
		// Width is added only at a content control that is editable or on layer 1. Otherwise width
		// stays 0 and the cell still gets zero offsets.
		if (control != null && (isEditFlow || control.getLayer() == 1)) {
			if (control.isFlag10() &&
				doc.getEditor().getAttr16659(cell.getNodeRef()) > 1) {
				width += PU_RO_EQ_ + PU_RO_EQ;
			} else {
				String preview = control.getPreview();
				if (preview != null && preview.length() != 0) {
					// A control with a preview adds width only when there is text. A control with
					// no preview always adds the wider amount.
					if (length > 0) {
						width += PU_RO_P_CO + PU_RO_EQ;
					}
				} else {
					width += PU_RO_H_LO + PU_RO_EQ;
				}
			}
			// Measured in the UI font group with no width limit, starting from the width already
			// added for the control.
			width += measureSegments(cell, chars, 0, chars.length, FontCache.getCompositeMetrics(UIConstants.FONT), fillStyle, doc, charStyle,
					paraStyle, shapeStyle, width, layout, start, layoutFlag, spacing, direction, option,
					Float.MAX_VALUE, extraFlags, (byte) 0, true, flags, true);
		}
		int status = 0;
		// Past maxWidth (with the tolerance argument 4), the line reports 2 and width drops to 0.
		// Nothing extra is then reserved on the cell.
		if (compareLengthsTwips(width, maxWidth, 4)) {
			status = 2;
			cell.setWidth(cell.getWidth());
			width = 0.0f;
		}

		// Bit 1 is set whether or not the width was exceeded.
		cell.setStyleFlags(FontLayoutUtil.setBit(flags, (byte) 1));

		// Directions 0 and 1 store the width as bottom and stem offset, all others as top and stem
		// length. The cell must be an EnclosedTextItem.
		if (direction == 0 || direction == 1) {
			cell.setBottom(width);
			((EnclosedTextItem) cell).setStemOffset(width);
		} else {
			cell.setTop(width);
			((EnclosedTextItem) cell).setStemLength(width);
		}
		return status;
	}

	/**
	 * 从左往右绘制,返回绘制结束的横向位置
	 */
	private static final float layoutForward(CellRef cell, char[] chars, int count, float x, float y, FontConfig g,
			CompositeFontMetrics fontMetrics, GlyphLayout layout, int offset, int endOffset, byte spacing,
			boolean layoutFlag, int options, int drawFlags, float baselineShift, DocumentModel doc, float scale) {
		FillStyle style = g.getFillStyle();
		byte gridType = 0;
		float gridSpacing = 0.0F;
		boolean hasExtraSpacing = false;
		boolean forceSpaceWidth = false;
		boolean normalSpacing = true;
		if (layout != null) {
			// Per-character extra spacing is read only when the layout length is 3 or 4. Otherwise
			// extra stays 0.
			hasExtraSpacing = layout.getLength() == 3 || layout.getLength() == 4;
			gridType = layout.getBreakType();
			// Grid spacing applies only with snap-to-grid and break type 2. Break type 3 takes the
			// whole-cell grid path instead.
			gridSpacing = style.visible && gridType == 2 ? layout.getAscent() : gridSpacing;
			int layoutFlags = layout.getCount();
			normalSpacing = FontLayoutUtil.testBit(layoutFlags, (byte) 2);
			forceSpaceWidth = FontLayoutUtil.testBit(layoutFlags, (byte) 3);
		}

		// Either rotation bit counts as rotated, which turns off space stretching below.
		boolean rotated = FontLayoutUtil.testBit(drawFlags, (byte) 1) || FontLayoutUtil.testBit(drawFlags, (byte) 0);
		byte highNibble = FontUtils.highNibble(spacing);
		byte lowNibble = FontUtils.lowNibble(spacing);
		CellFormat format = doc == null ? null : doc.getEditor();
		int renderMode = FontLayoutUtil.getRenderMode(drawFlags);
		float pos = x;
		Rectangle clipBounds = g.getClipBounds();
		// The clip's right edge, rounded and converted to unscaled units. Drawing stops once x
		// passes it, so the returned position covers only what was drawn, not the full run.
		int clipEnd = (int) ((clipBounds.x + clipBounds.width + 0.5f) / scale);
		Paint paint = g.getPaint();
		// The pool is released on both return paths, so any new early return must release it too.
		Object[] pool = FontLayoutUtil.obtainObjectPool();

		// 网格排版:每个字符占整数个网格
		if (gridType == 3 && style.visible && !FontLayoutUtil.testBit(layout.getCount(), (byte) 1) && cell != null
				&& FontLayoutUtil.testBit(cell.getFlagsValue(), (byte) 11)) {
			float gridPitch = layout.getAscent();
			int index = 0;
			while (index < count && x < clipEnd) {
				// A high surrogate is combined only when a low surrogate follows within the array.
				// Otherwise the single code unit is used as is.
				int codePoint = Character.isHighSurrogate(chars[index]) && index + 1 < chars.length
						&& Character.isLowSurrogate(chars[index + 1])
						? Character.toCodePoint(chars[index], chars[index + 1]) : (int) chars[index];
				byte direction = FontFeatureUtil.resolveDirection(codePoint, rotated, true, options);
				float runWidth = FontFeatureUtil.measureRunSegment(cell, chars, index, codePoint, layout, offset, doc, null, null,
						fontMetrics, style, format, highNibble, lowNibble, layoutFlag, options, rotated, direction, 0.0F,
						normalSpacing, renderMode, drawFlags, false, pool, g);
				float kern = layout != null ? layout.measureRun(null, offset + index, 0.0F, null, null, null, null) : 0.0F;
				float netWidth = runWidth - kern;
				// Each character takes a whole number of grid cells, rounded up. With netWidth 25
				// and gridPitch 10 that is 2 + 1 = 3 cells, so pos moves by 30 and the glyph is
				// centred by (30 - 25) / 2 = 2.5. A net width of 0 takes no cell.
				int cells = (int) (netWidth / gridPitch) + (netWidth % gridPitch > 0.0F ? 1 : 0);
				pos += cells * gridPitch;
				g.drawGlyphs(chars, index, x, y, fontMetrics, direction, baselineShift, (short) 0, lowNibble, pos - x, kern,
						(cells * gridPitch - netWidth) / 2.0F, options, drawFlags, scale);
				x = pos;
				// A combined pair is above 65535 and uses two chars, so index skips the low
				// surrogate.
				index = codePoint > 65535 ? index + 1 : index;
				index++;
			}
			FontLayoutUtil.releaseObjectPool(pool);
			return pos;
		}

		float extra = 0.0F;
		// Spaces may be stretched to the justified width only for unrotated, normally spaced text
		// outside grid mode and TextObject layouts. SpanCells are excluded when they keep
		// character spacing.
		boolean adjustSpaces = normalSpacing && !rotated && !fontMetrics.roman.hasSpecialFlagK()
				&& !FontLayoutUtil.testBit(drawFlags, (byte) 25) && !(layout instanceof TextObject) && gridType != 3
				&& (!(cell instanceof SpanCell) || !((SpanCell) cell).keepsCharSpacing());
		int index = 0;
		while (index < count && x < clipEnd) {
			if (hasExtraSpacing) {
				extra = layout.getSpacingAt(offset + index);
			}
			int codePoint = Character.isHighSurrogate(chars[index]) && index + 1 < chars.length
					&& Character.isLowSurrogate(chars[index + 1])
					? Character.toCodePoint(chars[index], chars[index + 1]) : (int) chars[index];
			// Skipped characters still move index on, and x is reset to an unchanged pos.
			if (!isSkippableChar(codePoint, options)) {
				if (codePoint == 32) {
					byte direction = FontFeatureUtil.resolveDirection(codePoint, rotated, false, options);
					float runWidth;
					if (adjustSpaces && (forceSpaceWidth || FontFeatureUtil.isStretchableSpace(cell, chars, index, layout,
							offset, doc, null, null, format, layoutFlag, pool))) {
						runWidth = FontFeatureUtil.measureJustifiedSpace(fontMetrics, style, gridSpacing, lowNibble,
								normalSpacing, renderMode, options, drawFlags, g);
					} else {
						runWidth = FontFeatureUtil.measureRunSegment(cell, chars, index, codePoint, layout, offset, doc,
								null, null, fontMetrics, style, format, highNibble, lowNibble, layoutFlag, options, rotated,
								direction, gridSpacing, normalSpacing, renderMode, drawFlags, false, pool, g);
					}
					float kern = layout != null ? layout.measureRun(null, offset + index, 0.0F, null, null, null, null) : 0.0F;
					// The advance is the measured width plus per-character spacing minus kerning.
					// drawGlyphs receives that advance as pos - x.
					pos += runWidth + extra - kern;
					g.drawGlyphs(chars, index, x, y, fontMetrics, direction, baselineShift, (short) 0, lowNibble, pos - x,
							kern, Float.MIN_VALUE, options, drawFlags, scale);
				} else if (codePoint <= 15 && codePoint >= 10) {
					if (codePoint != 10 && codePoint != 11 && codePoint != 13) {
						drawControlChar(cell, codePoint, x, y, fontMetrics,
								FontFeatureUtil.resolveDirection(codePoint, rotated, false, options), (short) 0, lowNibble,
								layout, doc, format, options, drawFlags, baselineShift, scale, g);
					} else {
						// 换行标记
						byte direction = FontFeatureUtil.resolveDirection(codePoint, rotated, false, options);
						pos += (float) Sizes.BREAK_MARK_WIDTH;
						g.setSpacingFlags(lowNibble);
						g.drawGlyphs(chars, index, x, y, fontMetrics, direction, baselineShift, (short) 0, lowNibble,
								pos - x, 0.0F, Float.MIN_VALUE, options, drawFlags, scale);
					}
				} else {
					byte direction = FontFeatureUtil.resolveDirection(codePoint, rotated,
							FontUtils.isUpright(codePoint, layoutFlag, options), options);
					float runWidth = FontFeatureUtil.measureRunSegment(cell, chars, index, codePoint, layout, offset, doc,
							null, null, fontMetrics, style, format, highNibble, lowNibble, layoutFlag, options, rotated,
							direction, gridSpacing, normalSpacing, renderMode, drawFlags, false, pool, g);
					float kern = layout != null ? layout.measureRun(null, offset + index, 0.0F, null, null, null, null) : 0.0F;
					pos += runWidth + extra - kern;
					float drawX = x;
					// Leading and trailing punctuation is drawn 0.24 em further along: 2.4 at font
					// size 10. The advance itself is unchanged.
					if (style.compressPunctuation) {
						drawX += CharTypes.isLeadingPunct(codePoint) ? fontMetrics.getFontSize(style) * 0.24F
								: CharTypes.isTrailingPunct(codePoint) ? fontMetrics.getFontSize(style) * 0.24F : 0.0F;
					}
					g.drawGlyphs(chars, index, drawX, y, fontMetrics, direction, baselineShift, (short) 0, lowNibble,
							pos - x, kern, Float.MIN_VALUE, options, drawFlags, scale);
				}
			}
			// x follows pos so the clip test sees where the last character ended.
			x = pos;
			index = codePoint > 65535 ? index + 1 : index;
			index++;
		}

		FontLayoutUtil.releaseObjectPool(pool);
		// The paint is restored because drawing may change it.
		g.setPaint(paint);
		return pos;
	}

	/**
	 * 从右往左绘制,返回绘制结束的横向位置
	 */
	private static final float layoutBackward(CellRef cell, char[] chars, int count, float x, float y, FontConfig g,
			CompositeFontMetrics fontMetrics, GlyphLayout layout, int offset, int endOffset, byte spacing,
			boolean layoutFlag, int options, int drawFlags, float baselineShift, DocumentModel doc, float scale) {
		FillStyle style = g.getFillStyle();
		float gridSpacing = 0.0F;
		boolean hasExtraSpacing = false;
		boolean forceSpaceWidth = false;
		boolean normalSpacing = true;
		if (layout != null) {
			hasExtraSpacing = layout.getLength() == 3 || layout.getLength() == 4;
			gridSpacing = style.visible && layout.getBreakType() == 2 ? layout.getAscent() : gridSpacing;
			int layoutFlags = layout.getCount();
			normalSpacing = FontLayoutUtil.testBit(layoutFlags, (byte) 2);
			forceSpaceWidth = FontLayoutUtil.testBit(layoutFlags, (byte) 3);
		}

		boolean rotated = FontLayoutUtil.testBit(drawFlags, (byte) 1) || FontLayoutUtil.testBit(drawFlags, (byte) 0);
		byte highNibble = FontUtils.highNibble(spacing);
		byte lowNibble = FontUtils.lowNibble(spacing);
		CellFormat format = doc == null ? null : doc.getEditor();
		int renderMode = FontLayoutUtil.getRenderMode(drawFlags);
		float pos = x;
		// Drawing runs leftward and stops once x reaches the clip's left edge in unscaled units.
		int clipStart = (int) (g.getClipBounds().x / scale);
		Paint paint = g.getPaint();
		Object[] pool = FontLayoutUtil.obtainObjectPool();

		float extra = 0.0F;
		// Unlike the forward and vertical paths, grid type 3 does not disable space stretching
		// here.
		boolean adjustSpaces = normalSpacing && !rotated && !fontMetrics.roman.hasSpecialFlagK()
				&& !FontLayoutUtil.testBit(drawFlags, (byte) 25) && !(layout instanceof TextObject)
				&& (!(cell instanceof SpanCell) || !((SpanCell) cell).keepsCharSpacing());
		int index = 0;
		// This direction has no whole-cell grid path. Grid break type 3 is treated like any other
		// break type here.
		while (index < count && x > clipStart) {
			if (hasExtraSpacing) {
				extra = layout.getSpacingAt(offset + index);
			}
			int codePoint = Character.isHighSurrogate(chars[index]) && index + 1 < chars.length
					&& Character.isLowSurrogate(chars[index + 1])
					? Character.toCodePoint(chars[index], chars[index + 1]) : (int) chars[index];
			if (!isSkippableChar(codePoint, options)) {
				if (codePoint == 32) {
					byte direction = FontFeatureUtil.resolveDirection(codePoint, rotated, false, options);
					float runWidth;
					if (adjustSpaces && (forceSpaceWidth || FontFeatureUtil.isStretchableSpace(cell, chars, index, layout,
							offset, doc, null, null, format, layoutFlag, pool))) {
						runWidth = FontFeatureUtil.measureJustifiedSpace(fontMetrics, style, gridSpacing, lowNibble,
								normalSpacing, renderMode, options, drawFlags, g);
					} else {
						runWidth = FontFeatureUtil.measureRunSegment(cell, chars, index, codePoint, layout, offset, doc,
								null, null, fontMetrics, style, format, highNibble, lowNibble, layoutFlag, options, rotated,
								direction, gridSpacing, normalSpacing, renderMode, drawFlags, false, pool, g);
					}
					float kern = layout != null ? layout.measureRun(null, offset + index, 0.0F, null, null, null, null) : 0.0F;
					// pos moves left by the advance, and the glyph is drawn starting at the new
					// pos with width x - pos.
					pos -= runWidth + extra - kern;
					g.drawGlyphs(chars, index, pos, y, fontMetrics, direction, baselineShift, (short) 1, lowNibble,
							x - pos, kern, Float.MIN_VALUE, options, drawFlags, scale);
				} else if (codePoint <= 15 && codePoint >= 10) {
					if (codePoint != 10 && codePoint != 11 && codePoint != 13) {
						drawControlChar(cell, codePoint, x, y, fontMetrics,
								FontFeatureUtil.resolveDirection(codePoint, rotated, false, options), (short) 1, lowNibble,
								layout, doc, format, options, drawFlags, baselineShift, scale, g);
					} else {
						// 换行标记
						byte direction = FontFeatureUtil.resolveDirection(codePoint, rotated, false, options);
						pos -= (float) Sizes.BREAK_MARK_WIDTH;
						g.setSpacingFlags(lowNibble);
						g.drawGlyphs(chars, index, x, y, fontMetrics, direction, baselineShift, (short) 1, lowNibble,
								x - pos, 0.0F, Float.MIN_VALUE, options, drawFlags, scale);
					}
				} else {
					byte direction = FontFeatureUtil.resolveDirection(codePoint, rotated,
							FontUtils.isUpright(codePoint, layoutFlag, options), options);
					float runWidth = FontFeatureUtil.measureRunSegment(cell, chars, index, codePoint, layout, offset, doc,
							null, null, fontMetrics, style, format, highNibble, lowNibble, layoutFlag, options, rotated,
							direction, gridSpacing, normalSpacing, renderMode, drawFlags, false, pool, g);
					float kern = layout != null ? layout.measureRun(null, offset + index, 0.0F, null, null, null, null) : 0.0F;
					pos -= runWidth + extra - kern;
					g.drawGlyphs(chars, index, pos, y, fontMetrics, direction, baselineShift, (short) 1, lowNibble,
							x - pos, kern, Float.MIN_VALUE, options, drawFlags, scale);
				}
			}
			x = pos;
			index = codePoint > 65535 ? index + 1 : index;
			index++;
		}

		FontLayoutUtil.releaseObjectPool(pool);
		g.setPaint(paint);
		return pos;
	}

	/**
	 * 从上往下绘制,返回绘制结束的纵向位置
	 */
	private static final float layoutVertical(CellRef cell, char[] chars, int count, float x, float y, FontConfig g,
			CompositeFontMetrics fontMetrics, GlyphLayout layout, int offset, int endOffset, byte spacing,
			boolean layoutFlag, int options, int drawFlags, float baselineShift, DocumentModel doc, float scale) {
		FillStyle style = g.getFillStyle();
		byte gridType = 0;
		float gridSpacing = 0.0F;
		boolean hasExtraSpacing = false;
		boolean forceSpaceWidth = false;
		boolean normalSpacing = true;
		if (layout != null) {
			hasExtraSpacing = layout.getLength() == 3 || layout.getLength() == 4;
			gridType = layout.getBreakType();
			gridSpacing = style.visible && gridType == 2 ? layout.getAscent() : gridSpacing;
			int layoutFlags = layout.getCount();
			normalSpacing = FontLayoutUtil.testBit(layoutFlags, (byte) 2);
			forceSpaceWidth = FontLayoutUtil.testBit(layoutFlags, (byte) 3);
		}

		boolean rotated = FontLayoutUtil.testBit(drawFlags, (byte) 1) || FontLayoutUtil.testBit(drawFlags, (byte) 0);
		byte highNibble = FontUtils.highNibble(spacing);
		byte lowNibble = FontUtils.lowNibble(spacing);
		CellFormat format = doc == null ? null : doc.getEditor();
		int renderMode = FontLayoutUtil.getRenderMode(drawFlags);
		float pos = y;
		Rectangle clipBounds = g.getClipBounds();
		// The clip's bottom edge in unscaled units, truncated without the 0.5 rounding used
		// horizontally.
		int clipEnd = (int) ((clipBounds.y + clipBounds.height) / scale);
		Paint paint = g.getPaint();
		Object[] pool = FontLayoutUtil.obtainObjectPool();

		// 网格排版:每个字符占整数个网格
		if (gridType == 3 && style.visible && !FontLayoutUtil.testBit(layout.getCount(), (byte) 1) && cell != null
				&& FontLayoutUtil.testBit(cell.getFlagsValue(), (byte) 11)) {
			float gridPitch = layout.getAscent();
			int index = 0;
			// Stops once y reaches the clip bottom. Characters below it are not measured, so pos
			// is where drawing stopped.
			while (index < count && y < clipEnd) {
				int codePoint = Character.isHighSurrogate(chars[index]) && index + 1 < chars.length
						&& Character.isLowSurrogate(chars[index + 1])
						? Character.toCodePoint(chars[index], chars[index + 1]) : (int) chars[index];
				byte direction = FontFeatureUtil.resolveDirection(codePoint, rotated, true, options);
				float runWidth = FontFeatureUtil.measureRunSegment(cell, chars, index, codePoint, layout, offset, doc, null, null,
						fontMetrics, style, format, highNibble, lowNibble, layoutFlag, options, rotated, direction, 0.0F,
						normalSpacing, renderMode, drawFlags, false, pool, g);
				float kern = layout != null ? layout.measureRun(null, offset + index, 0.0F, null, null, null, null) : 0.0F;
				float netWidth = runWidth - kern;
				// Same rounding as the horizontal grid case, applied down the column. netWidth 25
				// with gridPitch 10 takes 3 cells, the column advances 30 and the glyph is offset
				// 2.5.
				int cells = (int) (netWidth / gridPitch) + (netWidth % gridPitch > 0.0F ? 1 : 0);
				pos += cells * gridPitch;
				g.drawGlyphs(chars, index, x, y, fontMetrics, direction, baselineShift, (short) 2, lowNibble, pos - y, kern,
						(cells * gridPitch - netWidth) / 2.0F, options, drawFlags, scale);
				y = pos;
				index = codePoint > 65535 ? index + 1 : index;
				index++;
			}
			FontLayoutUtil.releaseObjectPool(pool);
			return pos;
		}

		float extra = 0.0F;
		boolean adjustSpaces = normalSpacing && !rotated && !fontMetrics.roman.hasSpecialFlagK()
				&& !FontLayoutUtil.testBit(drawFlags, (byte) 25) && !(layout instanceof TextObject) && gridType != 3
				&& (!(cell instanceof SpanCell) || !((SpanCell) cell).keepsCharSpacing());
		int index = 0;
		while (index < count && y < clipEnd) {
			if (hasExtraSpacing) {
				extra = layout.getSpacingAt(offset + index);
			}
			int codePoint = Character.isHighSurrogate(chars[index]) && index + 1 < chars.length
					&& Character.isLowSurrogate(chars[index + 1])
					? Character.toCodePoint(chars[index], chars[index + 1]) : (int) chars[index];
			if (!isSkippableChar(codePoint, options)) {
				if (codePoint == 32) {
					byte direction = FontFeatureUtil.resolveDirection(codePoint, rotated, false, options);
					float runWidth;
					if (adjustSpaces && (forceSpaceWidth || FontFeatureUtil.isStretchableSpace(cell, chars, index, layout,
							offset, doc, null, null, format, layoutFlag, pool))) {
						runWidth = FontFeatureUtil.measureJustifiedSpace(fontMetrics, style, gridSpacing, lowNibble,
								normalSpacing, renderMode, options, drawFlags, g);
					} else {
						runWidth = FontFeatureUtil.measureRunSegment(cell, chars, index, codePoint, layout, offset, doc,
								null, null, fontMetrics, style, format, highNibble, lowNibble, layoutFlag, options, rotated,
								direction, gridSpacing, normalSpacing, renderMode, drawFlags, false, pool, g);
					}
					float kern = layout != null ? layout.measureRun(null, offset + index, 0.0F, null, null, null, null) : 0.0F;
					pos += runWidth + extra - kern;
					g.drawGlyphs(chars, index, x, y, fontMetrics, direction, baselineShift, (short) 2, lowNibble, pos - y,
							kern, Float.MIN_VALUE, options, drawFlags, scale);
				} else if (codePoint <= 15 && codePoint >= 10) {
					if (codePoint != 10 && codePoint != 11 && codePoint != 13) {
						drawControlChar(cell, codePoint, x, y, fontMetrics,
								FontFeatureUtil.resolveDirection(codePoint, rotated, false, options), (short) 2, lowNibble,
								layout, doc, format, options, drawFlags, baselineShift, scale, g);
					} else {
						// 换行标记
						byte direction = FontFeatureUtil.resolveDirection(codePoint, rotated, false, options);
						pos += (float) Sizes.BREAK_MARK_WIDTH;
						g.setSpacingFlags(lowNibble);
						g.drawGlyphs(chars, index, x, y, fontMetrics, direction, baselineShift, (short) 2, lowNibble,
								pos - y, 0.0F, Float.MIN_VALUE, options, drawFlags, scale);
					}
				} else {
					byte direction = FontFeatureUtil.resolveDirection(codePoint, rotated,
							FontUtils.isUpright(codePoint, layoutFlag, options), options);
					float runWidth = FontFeatureUtil.measureRunSegment(cell, chars, index, codePoint, layout, offset, doc,
							null, null, fontMetrics, style, format, highNibble, lowNibble, layoutFlag, options, rotated,
							direction, gridSpacing, normalSpacing, renderMode, drawFlags, false, pool, g);
					float kern = layout != null ? layout.measureRun(null, offset + index, 0.0F, null, null, null, null) : 0.0F;
					pos += runWidth + extra - kern;
					// Compressed punctuation is shifted down the column by 0.24 em. The advance is
					// unaffected.
					float drawY = y;
					if (style.compressPunctuation) {
						drawY += CharTypes.isLeadingPunct(codePoint) ? fontMetrics.getFontSize(style) * 0.24F
								: CharTypes.isTrailingPunct(codePoint) ? fontMetrics.getFontSize(style) * 0.24F : 0.0F;
					}
					g.drawGlyphs(chars, index, x, drawY, fontMetrics, direction, baselineShift, (short) 2, lowNibble,
							pos - y, kern, Float.MIN_VALUE, options, drawFlags, scale);
				}
			}
			// y follows pos so the clip test uses the end of the last character.
			y = pos;
			index = codePoint > 65535 ? index + 1 : index;
			index++;
		}

		FontLayoutUtil.releaseObjectPool(pool);
		g.setPaint(paint);
		return pos;
	}

    /**
     * Lays out and draws a run left to right from x and returns the pen position after the last
     * character handled. Segments are drawn with direction code 2.
     */
    private static final float layoutLineForward(CellRef ref, char[] cArray,
                                                 final int len,
                                                 final float x1,
                                                 float x,
                                                 final FontConfig g,
                                                 final CompositeFontMetrics metrics,
                                                 final GlyphLayout layout,
                                                 final int off,
                                                 final int off2,
                                                 final byte mode,
                                                 final boolean rtl,
                                                 final int sLevel,
                                                 final int flags,
                                                 final float y,
                                                 final DocumentModel doc,
                                                 final float scale) {
        final FillStyle fillStyle = g.getFillStyle();
        float ascent = 0f;
        int swAdjust = 0;
        boolean check4Adv = false;
        boolean hasKern = true;
        if (layout != null) {
            // Only layouts of length 3 or 4 add a per-character width from getCharWidth. For all
            // others advLength stays 0.
            swAdjust = (layout.getLength() == 3 || layout.getLength() == 4) ? 1 : 0;
            final int info = layout.getCount();
            hasKern = FontLayoutUtil.testBit(info, (byte) 2);
            check4Adv = FontLayoutUtil.testBit(info, (byte) 3);
        }
        final boolean symbol = FontUtils.hasFlag(flags, (byte) 1) || FontUtils.hasFlag(flags, (byte) 0);
        // Merged space advances apply only to kerned, non-symbol text outside TextObject layouts
        // and unwrapped TextRun4 refs. Any one failing condition sends spaces through charAdvance.
        final boolean merge = hasKern && !symbol && !metrics.roman.hasOtherMetrics() && !FontLayoutUtil.testBit(flags, (byte) 25) && !(layout instanceof TextObject) && (!(ref instanceof TextRun4) || !((TextRun4) ref).isWrapped());
        final byte level = GlyphAnalysis.getStartMode(mode);
        final byte runLevel = GlyphAnalysis.getEndMode(mode);
        final int fStyle = FontUtils.getFontStyle(flags);
        float x2 = x;
        final Rectangle clipBounds = g.getClipBounds();
        // Forward drawing stops once x reaches the far clip edge in unscaled units. For example,
        // clip y 100, height 200 and scale 2 give 150. The cast truncates toward zero.
        final int maxLen = (int) ((clipBounds.y + clipBounds.height) / scale);
        final CellFormat activeAttrs = doc == null ? null : doc.getActiveNames();
        final Paint paint0 = g.getPaint();
        // The pool taken here must be released on every exit, and that includes the early
        // pitch-cell return.
        final Object[] scr = FontLayoutUtil.obtainObjectPool();
        float advLength = 0f;
        int stamp = 0;
        while (stamp < len && x < maxLen) {
            if (swAdjust != 0) {
                advLength = layout.getCharWidth(off + stamp);
            }
            // A pair is combined only if the low surrogate exists within the array. A lone
            // surrogate is handled as a single char.
            int ch = Character.isHighSurrogate(cArray[stamp])
                    && stamp + 1 < cArray.length
                    && Character.isLowSurrogate(cArray[stamp + 1])
                    ? Character.toCodePoint(cArray[stamp], cArray[stamp + 1]) : cArray[stamp];
            // Skipped characters leave x alone. x2 still resyncs below, which leaves it unchanged.
            if (isSkippableChar(ch, sLevel)) {
                // nothing to draw or advance
            } else if (' ' == ch) {
                final byte display = FontLayoutUtil.charLevel(ch, symbol, false, sLevel);
                float adv;
                if (merge && hasKern && !symbol && !metrics.roman.hasOtherMetrics()) {
                    // When check4Adv is set or a fallback is needed, the space uses the font's own
                    // space advance instead of the per-character one.
                    if (check4Adv || FontLayoutUtil.needsFallback(ref, cArray, stamp, layout, off, doc, null, null, activeAttrs, rtl, scr)) {
                        adv = FontLayoutUtil.spaceAdvance(metrics, fillStyle, ascent, runLevel, hasKern, fStyle, sLevel, flags, g);
                    } else {
                        adv = FontLayoutUtil.charAdvance(ref, cArray, stamp, ch, layout, off, doc, null, null, metrics, fillStyle, activeAttrs, level, runLevel, rtl, sLevel, symbol, display, ascent, hasKern, fStyle, flags, false, scr, g);
                    }
                } else {
                    adv = FontLayoutUtil.charAdvance(ref, cArray, stamp, ch, layout, off, doc, null, null, metrics, fillStyle, activeAttrs, level, runLevel, rtl, sLevel, symbol, display, ascent, hasKern, fStyle, flags, false, scr, g);
                }
                final float laa = layout != null ? layout.measureRun(null, off + stamp, 0f, null, null, null, null) : 0f;
                // The pen moves past the glyph before drawing, so the segment spans x2 up to x -
                // laa. laa is then taken back so the next glyph starts at x - laa.
                x += adv + advLength;
                g.drawCharSegment(cArray, stamp, x1, x, metrics, display, y, (short) 2, runLevel, x - laa - x2, laa, Float.MIN_VALUE, sLevel, flags, scale);
                x -= laa;
            } else if (0xF < ch || 0xA > ch) {
                final byte display = FontLayoutUtil.charLevel(ch, symbol, GlyphAnalysis.resolveCharClass(ch, rtl, sLevel), sLevel);
                final float adv = FontLayoutUtil.charAdvance(ref, cArray, stamp, ch, layout, off, doc, null, null, metrics, fillStyle, activeAttrs, level, runLevel, rtl, sLevel, symbol, display, ascent, hasKern, fStyle, flags, false, scr, g);
                final float laa = layout != null ? layout.measureRun(null, off + stamp, 0f, null, null, null, null) : 0f;
                x += adv + advLength;
                g.drawCharSegment(cArray, stamp, x1, x, metrics, display, y, (short) 2, runLevel, x - laa - x2, laa, Float.MIN_VALUE, sLevel, flags, scale);
                x -= laa;
            } else if (0xD == ch || 0xB == ch || 0xA == ch) {
                final byte display = FontLayoutUtil.charLevel(ch, symbol, false, sLevel);
                g.applyFlags(runLevel);
                // Line-break characters always advance by the fixed default width and draw no
                // glyph extent (laa 0).
                x += GlyphSpacing.defaultWidth;
                g.drawCharSegment(cArray, stamp, x1, x2, metrics, display, y, (short) 2, runLevel, x - x2, 0f, Float.MIN_VALUE, sLevel, flags, scale);
            } else {
                // 0xC, 0xE and 0xF never move the pen here. Only break markers are drawn at x2.
                drawBreakMarkers(ref, ch, x1, x2, metrics, FontLayoutUtil.charLevel(ch, symbol, false, sLevel), (short) 2, runLevel, layout, doc, activeAttrs, sLevel, flags, y, scale, g);
            }
            // x2 holds the start of the next glyph. The draw width for each character is measured
            // from it.
            x2 = x;
            // A supplementary code point (above 0xFFFF) uses two chars, so stamp skips the low
            // surrogate as well. For example, a pair at index 4 moves stamp to 6. len counts
            // chars, not code points.
            stamp = ch > 0xffff ? stamp + 1 : stamp;
            stamp++;
        }
        FontLayoutUtil.releaseObjectPool(scr);
        // The paint captured before drawing is put back, because the draw and applyFlags calls may
        // change it.
        g.setPaint(paint0);
        return x;
    }

    /**
     * Mirror of layoutLineForward that walks the pen backward from x and draws with direction code
     * 3. It also takes the ascent from the layout when the fill is visible and the fill type is 2.
     */
    private static final float layoutLineBackward(CellRef ref, char[] cArray,
                                                  final int len,
                                                  final float x1,
                                                  float x,
                                                  final FontConfig g,
                                                  final CompositeFontMetrics metrics,
                                                  final GlyphLayout layout,
                                                  final int off,
                                                  final int off2,
                                                  final byte mode,
                                                  final boolean rtl,
                                                  final int sLevel,
                                                  final int flags,
                                                  final float y,
                                                  final DocumentModel doc,
                                                  final float scale) {
        final FillStyle fillStyle = g.getFillStyle();
        float ascent = 0f;
        int swAdjust = 0;
        boolean check4Adv = false;
        boolean hasKern = true;
        if (layout != null) {
            swAdjust = (layout.getLength() == 3 || layout.getLength() == 4) ? 1 : 0;
            final int type = layout.getFillType();
            // The ascent is passed to the advance calculations only for visible type-2 fills.
            // Otherwise it stays 0.
            ascent = fillStyle.visible && type == 2 ? layout.getAscent() : ascent;
            final int info = layout.getCount();
            hasKern = FontLayoutUtil.testBit(info, (byte) 2);
            check4Adv = FontLayoutUtil.testBit(info, (byte) 3);
        }
        final boolean symbol = FontUtils.hasFlag(flags, (byte) 1) || FontUtils.hasFlag(flags, (byte) 0);
        final boolean merge = hasKern && !symbol && !metrics.roman.hasOtherMetrics() && !FontLayoutUtil.testBit(flags, (byte) 25) && !(layout instanceof TextObject) && (!(ref instanceof TextRun4) || !((TextRun4) ref).isWrapped());
        final byte level = GlyphAnalysis.getStartMode(mode);
        final byte runLevel = GlyphAnalysis.getEndMode(mode);
        final int fStyle = FontUtils.getFontStyle(flags);
        float x2 = x;
        final Rectangle clipBounds = g.getClipBounds();
        // Backward drawing stops once x is at or before the near clip edge. For example, clip y
        // 100 and scale 2 give 50.
        final int maxLen = (int) (clipBounds.y / scale);
        final CellFormat activeAttrs = doc == null ? null : doc.getActiveNames();
        final Paint paint0 = g.getPaint();
        final Object[] scr = FontLayoutUtil.obtainObjectPool();
        float advLength = 0f;
        int stamp = 0;
        while (stamp < len && x > maxLen) {
            if (swAdjust != 0) {
                advLength = layout.getCharWidth(off + stamp);
            }
            int ch = Character.isHighSurrogate(cArray[stamp])
                    && stamp + 1 < cArray.length
                    && Character.isLowSurrogate(cArray[stamp + 1])
                    ? Character.toCodePoint(cArray[stamp], cArray[stamp + 1]) : cArray[stamp];
            if (isSkippableChar(ch, sLevel)) {
                // nothing to draw or advance
            } else if (' ' == ch) {
                final byte display = FontLayoutUtil.charLevel(ch, symbol, false, sLevel);
                float adv;
                if (merge && hasKern && !symbol && !metrics.roman.hasOtherMetrics()) {
                    if (check4Adv || FontLayoutUtil.needsFallback(ref, cArray, stamp, layout, off, doc, null, null, activeAttrs, rtl, scr)) {
                        adv = FontLayoutUtil.spaceAdvance(metrics, fillStyle, ascent, runLevel, hasKern, fStyle, sLevel, flags, g);
                    } else {
                        adv = FontLayoutUtil.charAdvance(ref, cArray, stamp, ch, layout, off, doc, null, null, metrics, fillStyle, activeAttrs, level, runLevel, rtl, sLevel, symbol, display, ascent, hasKern, fStyle, flags, false, scr, g);
                    }
                } else {
                    adv = FontLayoutUtil.charAdvance(ref, cArray, stamp, ch, layout, off, doc, null, null, metrics, fillStyle, activeAttrs, level, runLevel, rtl, sLevel, symbol, display, ascent, hasKern, fStyle, flags, false, scr, g);
                }
                final float laa = layout != null ? layout.measureRun(null, off + stamp, 0f, null, null, null, null) : 0f;
                // Moving right to left, the pen steps back by the advance less laa. The segment
                // width is x2 - x, which stays non-negative while adv + advLength >= laa.
                x -= (adv + advLength - laa);
                g.drawCharSegment(cArray, stamp, x1, x, metrics, display, y, (short) 3, runLevel, x2 - x, laa, Float.MIN_VALUE, sLevel, flags, scale);
            } else if (0xF < ch || 0xA > ch) {
                final byte display = FontLayoutUtil.charLevel(ch, symbol, GlyphAnalysis.resolveCharClass(ch, rtl, sLevel), sLevel);
                final float adv = FontLayoutUtil.charAdvance(ref, cArray, stamp, ch, layout, off, doc, null, null, metrics, fillStyle, activeAttrs, level, runLevel, rtl, sLevel, symbol, display, ascent, hasKern, fStyle, flags, false, scr, g);
                final float laa = layout != null ? layout.measureRun(null, off + stamp, 0f, null, null, null, null) : 0f;
                x -= (adv + advLength - laa);
                g.drawCharSegment(cArray, stamp, x1, x, metrics, display, y, (short) 3, runLevel, x2 - x, laa, Float.MIN_VALUE, sLevel, flags, scale);
            } else if (0xD == ch || 0xB == ch || 0xA == ch) {
                final byte display = FontLayoutUtil.charLevel(ch, symbol, false, sLevel);
                x -= GlyphSpacing.defaultWidth;
                g.applyFlags(runLevel);
                g.drawCharSegment(cArray, stamp, x1, x2, metrics, display, y, (short) 3, runLevel, x2 - x, 0f, Float.MIN_VALUE, sLevel, flags, scale);
            } else {
                drawBreakMarkers(ref, ch, x1, x2, metrics, FontLayoutUtil.charLevel(ch, symbol, false, sLevel), (short) 3, runLevel, layout, doc, activeAttrs, sLevel, flags, y, scale, g);
            }
            x2 = x;
            stamp = ch > 0xffff ? stamp + 1 : stamp;
            stamp++;
        }
        FontLayoutUtil.releaseObjectPool(scr);
        g.setPaint(paint0);
        return x;
    }

    /**
     * Backward layout that also supports whole-cell pitch spacing for fill type 3 and
     * inverted-fill math offsets. Like the backward layout, it returns the final pen position.
     */
    private static final float layoutLineStretched(CellRef ref, char[] cArray,
                                                   final int len,
                                                   final float x1,
                                                   float x,
                                                   final FontConfig g,
                                                   final CompositeFontMetrics metrics,
                                                   final GlyphLayout layout,
                                                   final int off,
                                                   final int off2,
                                                   final byte mode,
                                                   final boolean rtl,
                                                   final int sLevel,
                                                   final int flags,
                                                   final float y,
                                                   final DocumentModel doc,
                                                   final float scale) {
        final FillStyle fillStyle = g.getFillStyle();
        byte type = 0;
        float ascent = 0f;
        int swAdjust = 0;
        boolean hasKern = true;
        boolean check4Adv = false;
        if (layout != null) {
            swAdjust = (layout.getLength() == 3 || layout.getLength() == 4) ? 1 : 0;
            type = layout.getFillType();
            ascent = fillStyle.visible && type == 2 ? layout.getAscent() : ascent;
            final int info = layout.getCount();
            hasKern = FontLayoutUtil.testBit(info, (byte) 2);
            check4Adv = FontLayoutUtil.testBit(info, (byte) 3);
        }
        final boolean symbol = FontUtils.hasFlag(flags, (byte) 1) || FontUtils.hasFlag(flags, (byte) 0);
        final byte level = GlyphAnalysis.getStartMode(mode);
        final byte runLevel = GlyphAnalysis.getEndMode(mode);
        final int fStyle = FontUtils.getFontStyle(flags);
        float x2 = x;
        final Rectangle clipBounds = g.getClipBounds();
        final int maxLen = (int) (clipBounds.y / scale);
        final CellFormat activeAttrs = doc == null ? null : doc.getActiveNames();
        final Paint paint0 = g.getPaint();
        final Object[] scr = FontLayoutUtil.obtainObjectPool();
        // This pitch-cell path is taken only when type is 3, and type is set only when layout is
        // non-null, so calling layout.getCount() here cannot hit a null layout. Every character
        // gets cells, because this loop never calls isSkippableChar and has no line-break
        // handling.
        if (type == 3 && fillStyle.visible && !FontLayoutUtil.testBit(layout.getCount(), (byte) 1) && ref != null && FontLayoutUtil.testBit(ref.getMode(), (byte) 11)) {
            // each glyph takes a whole number of pitch cells and is centred in them
            final float opa = layout.getAscent();
            int stamp = 0;
            while (stamp < len && x > maxLen) {
                int ch = Character.isHighSurrogate(cArray[stamp])
                        && stamp + 1 < cArray.length
                        && Character.isLowSurrogate(cArray[stamp + 1])
                        ? Character.toCodePoint(cArray[stamp], cArray[stamp + 1]) : cArray[stamp];
                final byte display = FontLayoutUtil.charLevel(ch, symbol, true, sLevel);
                final float adv = FontLayoutUtil.charAdvance(ref, cArray, stamp, ch, layout, off, doc, null, null, metrics, fillStyle, activeAttrs, level, runLevel, rtl, sLevel, symbol, display, 0f, hasKern, fStyle, flags, false, scr, g);
                final float laa = layout != null ? layout.measureRun(null, off + stamp, 0f, null, null, null, null) : 0f;
                // Cells are whole multiples of opa. With adv - laa = 25 and opa = 10, offset is 5
                // and delta is 3, so x moves back by 30. With adv - laa = 20, offset is 0 and
                // delta is 2.
                final float offset = (adv - laa) % opa;
                // The remainder test rounds up, so a glyph narrower than one cell still takes one
                // full cell.
                final int delta = (int) ((adv - laa) / opa) + (offset > 0f ? 1 : 0);
                x -= (delta * opa);
                // The last argument centres the glyph in its cells. For 25 units in 30 it is -(30
                // - 25) / 2 = -2.5. It is 0 when the glyph fills its cells exactly.
                g.drawCharSegment(cArray, stamp, x1, x2, metrics, display, y, (short) 3, runLevel, x2 - x, laa, -(delta * opa - (adv - laa)) / 2f, sLevel, flags, scale);
                x2 = x;
                stamp = ch > 0xffff ? stamp + 1 : stamp;
                stamp++;
            }
            FontLayoutUtil.releaseObjectPool(scr);
            return x;
        }
        // Unlike the other two loops, merge also requires type != 3.
        final boolean merge = hasKern && !symbol && !metrics.roman.hasOtherMetrics() && !FontLayoutUtil.testBit(flags, (byte) 25) && !(layout instanceof TextObject) && type != 3 && (!(ref instanceof TextRun4) || !((TextRun4) ref).isWrapped());
        float advLength = 0f;
        int stamp = 0;
        while (stamp < len && x > maxLen) {
            if (swAdjust != 0) {
                advLength = layout.getCharWidth(off + stamp);
            }
            final int ch = Character.isHighSurrogate(cArray[stamp])
                    && stamp + 1 < cArray.length
                    && Character.isLowSurrogate(cArray[stamp + 1])
                    ? Character.toCodePoint(cArray[stamp], cArray[stamp + 1]) : cArray[stamp];
            if (isSkippableChar(ch, sLevel)) {
                // nothing to draw or advance
            } else if (' ' == ch) {
                final byte display = FontLayoutUtil.charLevel(ch, symbol, false, sLevel);
                float adv;
                if (merge) {
                    if (check4Adv || FontLayoutUtil.needsFallback(ref, cArray, stamp, layout, off, doc, null, null, activeAttrs, rtl, scr)) {
                        adv = FontLayoutUtil.spaceAdvance(metrics, fillStyle, ascent, runLevel, hasKern, fStyle, sLevel, flags, g);
                    } else {
                        adv = FontLayoutUtil.charAdvance(ref, cArray, stamp, ch, layout, off, doc, null, null, metrics, fillStyle, activeAttrs, level, runLevel, rtl, sLevel, symbol, display, ascent, hasKern, fStyle, flags, false, scr, g);
                    }
                } else {
                    adv = FontLayoutUtil.charAdvance(ref, cArray, stamp, ch, layout, off, doc, null, null, metrics, fillStyle, activeAttrs, level, runLevel, rtl, sLevel, symbol, display, ascent, hasKern, fStyle, flags, false, scr, g);
                }
                float laa = 0f;
                laa = layout != null ? layout.measureRun(null, off + stamp, 0f, null, null, null, null) : laa;
                x -= (adv + advLength - laa);
                g.drawCharSegment(cArray, stamp, x1, x2, metrics, display, y, (short) 3, runLevel, x2 - x, laa, Float.MIN_VALUE, sLevel, flags, scale);
            } else if (0xF < ch || 0xA > ch) {
                final byte display = FontLayoutUtil.charLevel(ch, symbol, GlyphAnalysis.resolveCharClass(ch, rtl, sLevel), sLevel);
                final float adv = FontLayoutUtil.charAdvance(ref, cArray, stamp, ch, layout, off, doc, null, null, metrics, fillStyle, activeAttrs, level, runLevel, rtl, sLevel, symbol, display, ascent, hasKern, fStyle, flags, false, scr, g);
                final float laa = layout != null ? layout.measureRun(null, off + stamp, 0f, null, null, null, null) : 0f;
                x -= (adv + advLength - laa);
                float shiftY = x2;
                // In inverted fill, math operators and function-application characters are moved
                // by 0.24 of the roman height. For example, a height of 20 gives 4.8. All other
                // characters stay at x2.
                if (fillStyle.inverted) {
                    shiftY -= MathSymbols.isMathOperatorChar(ch)
                        ? metrics.romanHeight(fillStyle) * 0.24f
                        : MathSymbols.isFunctionApplication(ch)
                            ? metrics.romanHeight(fillStyle) * 0.24f
                            : 0f;
                }
                g.drawCharSegment(cArray, stamp, x1, shiftY, metrics, display, y, (short) 3, runLevel, x2 - x, laa, Float.MIN_VALUE, sLevel, flags, scale);
            } else if (0xD == ch || 0xB == ch || 0xA == ch) {
                final byte display = FontLayoutUtil.charLevel(ch, symbol, false, sLevel);
                x -= GlyphSpacing.defaultWidth;
                g.applyFlags(runLevel);
                g.drawCharSegment(cArray, stamp, x1, x2, metrics, display, y, (short) 3, runLevel, x2 - x, 0f, Float.MIN_VALUE, sLevel, flags, scale);
            } else {
                drawBreakMarkers(ref, ch, x1, x2, metrics, FontLayoutUtil.charLevel(ch, symbol, false, sLevel), (short) 3, runLevel, layout, doc, activeAttrs, sLevel, flags, y, scale, g);
            }
            x2 = x;
            stamp = ch > 0xffff ? stamp + 1 : stamp;
            stamp++;
        }
        FontLayoutUtil.releaseObjectPool(scr);
        g.setPaint(paint0);
        return x;
    }

	// Draws the page, column or section break mark, and the emphasis or underline of a page break.
	private static void drawBreakMark(CellRef cell, int markType, float x, float y, CompositeFontMetrics groupFont,
									  byte scriptType, short rotation, byte direction, GlyphLayout lineNode,
									  DocumentModel doc, CellFormat attrs, int layoutFlags, int unitType,
									  float ascent, float zoom, FontConfig graphics) {
		if (lineNode instanceof LayoutNode && cell != null && doc != null) {
			boolean vertical = rotation == 2 || rotation == 3;
			if (FontUtils.hasFlag(layoutFlags, 26) && !PrintState.printing) {
				LayoutNode node = (LayoutNode) lineNode;
				int frameType = node.getFrame().getType();
				long startOffset = node.getRootNode().getStartOffset(doc);
				if (frameType == 27 || OffsetFilter.isHiddenAt(doc, startOffset)) {
					return;
				}
				Stroke stroke = graphics.getStroke();
				char[] label = null;
				if (markType == 15) {
					label = " \u5206\u9875\u7b26 ".toCharArray();
					graphics.setStroke(MarkStyles.pageBreakStroke);
				} else if (markType == 14) {
					label = " \u5206\u680f\u7b26 ".toCharArray();
					graphics.setStroke(MarkStyles.columnBreakStroke);
				} else if (markType == 12) {
					graphics.setStroke(MarkStyles.pageBreakStroke);
					int labelIndex = 0;
					int layoutType = attrs.getLayoutType((TextDocument) doc);
					if (layoutType != 4 && layoutType != 3
							|| !attrs.isSectionEnd(ParagraphLocator.getParagraph(doc, startOffset))) {
						long endOffset = ParagraphLocator.getParagraph(doc, startOffset).getEndOffset(doc);
						if (doc.getParagraphStart(endOffset) == endOffset) {
							endOffset -= 1L;
						}
						switch ((byte) attrs.getBreakType(ParagraphLocator.getParagraph(doc, endOffset))) {
							case 0:
								labelIndex = 0;
								break;
							case 1:
								labelIndex = 1;
								break;
							case 2:
								labelIndex = 2;
								break;
							case 3:
								labelIndex = 3;
								break;
							case 4:
								labelIndex = 4;
								break;
							default:
								break;
						}
					} else {
						labelIndex = 5;
					}
					label = BreakLabels.texts[labelIndex].toCharArray();
				}
				float markWidth = cell.getMarkWidth() > 0.0F ? cell.getMarkWidth() : GlyphSpacing.defaultMarkWidth;
				if (cell.getLayoutMode() == 2) {
					markWidth -= (float) GlyphSpacing.lineBreakWidth;
				}
				if (markWidth > 1584.0F * DlgUtility.POINT_TO_PIXEL) {
					return;
				}
				float scaledX = x * zoom;
				float scaledY = y * zoom;
				float scaledAscent = ascent * zoom;
				float scaledWidth = markWidth * zoom;
				float sizeRatio = (vertical ? node.getFontSize((byte) 0) : node.getFontSize((byte) 1))
						/ MarkStyles.markFont.primary.getSize();
				CompositeFontMetrics markFont = MarkStyles.markFont;
				if (sizeRatio < 1.0F) {
					markFont = FontMetricsFactory.getMetrics(FontMetricsFactory.deriveFont(markFont.primary.font, sizeRatio));
				}
				if (zoom < 1.0F) {
					markFont = FontMetricsFactory.getMetrics(FontMetricsFactory.deriveFont(markFont.primary.font, zoom));
				}
				Paint paint = graphics.getPaint();
				RenderHint renderHint = graphics.renderHint;
				FillStyle fillStyle = graphics.getFillStyle();
				Font font = graphics.getFont();
				graphics.applyFont(markFont.getFont(), FillStyle.DEFAULT);
				graphics.setTextDirection(direction);
				graphics.renderHint = null;
				float labelWidth = measureChars(cell, label, label.length, markFont, FillStyle.DEFAULT, doc, 0.0F,
						lineNode, 0, true, direction, false, layoutFlags, unitType);
				// The label sits centered, with a line on each side of it.
				int lineLength = (int) ((scaledWidth - labelWidth) / 2.0F + 0.5F);
				if (scaledWidth < labelWidth) {
					lineLength = (int) (scaledWidth / 2.0F + 0.5F);
					labelWidth = 0.0F;
				}
				float startX = scaledX;
				float startY = scaledY;
				byte baselineMode = FontLayoutUtil.getBaselineMode(unitType);
				if (vertical) {
					if (lineLength >= 1) {
						float lineX;
						if (direction == 3) {
							lineX = startX + (scaledAscent + FontFeatureUtil.getBaselineOffset(markFont.primary, 0,
									baselineMode, FillStyle.DEFAULT, unitType))
									- FontFeatureUtil.getBaselineOffset(markFont.primary, 0, (byte) 1, FillStyle.DEFAULT,
									unitType);
						} else {
							lineX = startX + (scaledAscent - FontFeatureUtil.getBaselineOffset(markFont.primary, 0,
									baselineMode, FillStyle.DEFAULT, unitType))
									+ FontFeatureUtil.getBaselineOffset(markFont.primary, 0, (byte) 1, FillStyle.DEFAULT,
									unitType);
						}
						if (rotation == 3) {
							lineLength = -lineLength;
							labelWidth = -labelWidth;
						}
						drawBreakLine(lineX, startY, lineLength, markType, true, direction, graphics);
						drawBreakLine(lineX, startY + (lineLength + labelWidth), lineLength, markType, true, direction,
								graphics);
					}
					scaledY += (float) lineLength;
				} else {
					if (lineLength >= 1) {
						float lineY = startY + (scaledAscent + FontFeatureUtil.getBaselineOffset(markFont.primary, 0,
								baselineMode, FillStyle.DEFAULT, unitType))
								- FontFeatureUtil.getBaselineOffset(markFont.primary, 0, (byte) 1, FillStyle.DEFAULT,
								unitType);
						drawBreakLine(startX, lineY, lineLength, markType, false, direction, graphics);
						drawBreakLine(startX + (lineLength + labelWidth), lineY, lineLength, markType, false, direction,
								graphics);
					}
					scaledX += (float) lineLength;
				}
				graphics.setColor(Color.BLACK);
				if (labelWidth != 0.0F) {
					drawChars(null, label, label.length, scaledX, scaledY, graphics, markFont, lineNode, 0, 0, rotation,
							FontUtils.combineAlign(direction, direction), true, 0, layoutFlags, unitType, scaledAscent,
							doc, 1.0F);
				}
				graphics.renderHint = renderHint;
				graphics.applyFont(font, fillStyle);
				graphics.setStroke(stroke);
				graphics.setPaint(paint);
			}
			FillStyle fillStyle = graphics.getFillStyle();
			if ((fillStyle.emphasisMark != 0 || (fillStyle.fillType & 0xdf) == 1) && markType == 15
					&& cell.getBreakInfo() != null) {
				byte baselineMode = FontLayoutUtil.getBaselineMode(unitType);
				TextFontMetrics metrics = FontFeatureUtil.getMetrics(groupFont, scriptType);
				float markWidth = cell.getMarkWidth() > 0.0F ? cell.getMarkWidth() : GlyphSpacing.defaultMarkWidth;
				if (vertical) {
					x += ascent + (direction == 3
							? FontFeatureUtil.getBaselineOffset(metrics, 0, baselineMode, fillStyle, 1)
							: -FontFeatureUtil.getBaselineOffset(metrics, 0, baselineMode, fillStyle, 1));
					if (rotation == 3) {
						y -= markWidth;
					}
				} else {
					y += ascent + FontFeatureUtil.getBaselineOffset(metrics, 0, baselineMode, fillStyle, unitType);
				}
				if (fillStyle.emphasisMark != 0) {
					graphics.drawEmphasis(graphics.getFont(), x * zoom, y * zoom, markWidth * zoom, vertical, unitType,
							zoom);
				}
				if ((fillStyle.fillType & 0xdf) == 1) {
					graphics.drawUnderline(vertical ? fillStyle.underlinePos : x, vertical ? y : fillStyle.underlinePos,
							markWidth, fillStyle.fillColor, fillStyle.fillType, vertical, false, layoutFlags,
							unitType, zoom);
				}
			}
		}
	}

	// Section breaks (markType 12) are drawn as a double line.
	private static void drawBreakLine(float x, float y, float length, int markType, boolean vertical, byte direction,
									  FontConfig graphics) {
		int lineX = (int) (x + 0.5F);
		int lineY = (int) (y + 0.5F);
		int lineLength = (int) (length + 0.5F);
		if (vertical) {
			if (markType == 12) {
				graphics.drawLine(lineX, lineY, lineX, lineY + lineLength);
				int gap = direction == 1 ? -2 : 2;
				graphics.drawLine(lineX + gap, lineY, lineX + gap, lineY + lineLength);
			} else {
				graphics.drawLine(lineX, lineY, lineX, lineY + lineLength);
			}
		} else if (markType == 12) {
			graphics.drawLine(lineX, lineY, lineX + lineLength, lineY);
			graphics.drawLine(lineX, lineY + 2, lineX + lineLength, lineY + 2);
		} else {
			graphics.drawLine(lineX, lineY, lineX + lineLength, lineY);
		}
	}

	public static final int findCharIndexAt(CellRef cell, char[] text,
											CompositeFontMetrics groupFont, FillStyle fill, float xStart, float xEnd,
											GlyphLayout lineNode,
											int textStartPos, boolean snapToNearest, byte alignment,
											boolean wrapText, int layoutFlags, DocumentModel doc,
											int unitType) {
		float runX = xStart;
		if (xEnd <= xStart) {
			return 0;
		} else {
			boolean isBrokenRun = false;
			float kasumiTabPos = 0.0F;
			int flipMode = 0;
			boolean isWordEnd = false;
			boolean isWordStart = true;
			if (lineNode != null) {
				isBrokenRun = lineNode.getLength() == 3 || lineNode.getLength() == 4;
				flipMode = lineNode.getBreakType();
				kasumiTabPos = fill.visible && flipMode == 2 ? lineNode.getAscent() : kasumiTabPos;
				int alignFlags = lineNode.getCount();
				isWordStart = FontLayoutUtil.testBit(alignFlags, (byte) 2);
				isWordEnd = FontLayoutUtil.testBit(alignFlags, (byte) 3);
			}

			boolean isKatakana = FontLayoutUtil.testBit(unitType, (byte) 1) || FontLayoutUtil.testBit(unitType, (byte) 0);
			byte startAlign = FontUtils.getPrimaryAlign(alignment);
			byte endAlign = FontUtils.getSecondaryAlign(alignment);
			int uflag = FontLayoutUtil.getUnitFlags(unitType);
			int charIndex = 0;
			int ch = 0;
			byte flags = 0;
			CellFormat attrs = doc == null ? null : doc.getEditor();
			Object[] uni_obj = FontLayoutUtil.obtainObjectPool();
			int len;
			if (flipMode == 3 && fill.visible && !FontLayoutUtil.testBit(lineNode.getCount(), (byte) 1) &&
					cell != null && FontLayoutUtil.testBit(cell.getStyleFlags(), (byte) 11)) {
				float kasumiCharWidth = lineNode.getAscent();
				len = text.length;

				while (charIndex < len) {
					if (Character.isHighSurrogate(text[charIndex]) && charIndex + 1 < len && Character.isLowSurrogate(text[charIndex + 1])) {
						ch = Character.toCodePoint(text[charIndex], text[charIndex + 1]);
					} else {
						ch = (int) text[charIndex];
					}

					float charWidth = FontFeatureUtil.getCharWidth(cell, text, charIndex, ch,
							lineNode, textStartPos, doc, null, null, groupFont, fill, attrs, startAlign, endAlign, wrapText, layoutFlags, isKatakana, FontFeatureUtil.getCharClass(ch, isKatakana, true, layoutFlags), 0.0F, isWordStart, uflag, unitType, false, uni_obj, null);
					charWidth -= lineNode != null ? lineNode.measureRun(null, textStartPos + charIndex, 0.0F, null, null, null, null) : 0.0F;
					// Each character takes a whole number of grid cells.
					charWidth = (float) ((int) (charWidth / kasumiCharWidth) + (charWidth % kasumiCharWidth > 0.0F ? 1 : 0)) * kasumiCharWidth;
					runX += charWidth;
					if (xEnd >= xStart && xEnd < runX) {
						FontLayoutUtil.releaseObjectPool(uni_obj);
						if (snapToNearest && !(xEnd - xStart < runX - xEnd)) {
							return charIndex + 1;
						}

						return charIndex;
					}

					xStart = runX;
					++charIndex;
					if (ch > '\uffff') {
						++charIndex;
					}
				}

				FontLayoutUtil.releaseObjectPool(uni_obj);
				return text.length;
			} else {
				float layoutGap = 0.0F;
				boolean useFixedSpace = isWordStart && !isKatakana && !groupFont.primary.hasSpecialLayout() &&
						!FontLayoutUtil.testBit(unitType, (byte) 25) && !(lineNode instanceof InlineGlyphLayout) &&
						flipMode != 3 && (!(cell instanceof TextRun4) || !((TextRun4) cell).usesOwnSpacing());

				len = text.length;
				charIndex = 0;
				while (charIndex < len) {
					if (isBrokenRun) {
						layoutGap = lineNode.getCharWidth(textStartPos + charIndex);
					}

					if (Character.isHighSurrogate(text[charIndex]) && charIndex + 1 < len && Character.isLowSurrogate(text[charIndex + 1])) {
						ch = Character.toCodePoint(text[charIndex], text[charIndex + 1]);
					} else {
						ch = (int) text[charIndex];
					}

					if (!isSkippableChar(ch, layoutFlags)) {
						if (ch == 32) {
							flags = FontFeatureUtil.getCharClass(ch, isKatakana, false, layoutFlags);
							float charWidth;
							if (useFixedSpace && (isWordEnd || FontFeatureUtil.isJustifiedSpace(cell, text, charIndex, lineNode, textStartPos, doc, null, null, attrs, wrapText, uni_obj))) {
								charWidth = FontFeatureUtil.getSpaceWidth(groupFont, fill, kasumiTabPos, endAlign, isWordStart, uflag, layoutFlags, unitType, null);
							} else {
								charWidth = FontFeatureUtil.getCharWidth(cell, text, charIndex, ch, lineNode, textStartPos, doc, null, null, groupFont, fill, attrs, startAlign, endAlign, wrapText, layoutFlags, isKatakana, flags, kasumiTabPos, isWordStart, uflag, unitType, false, uni_obj, null);
							}

							charWidth += layoutGap;
							charWidth -= lineNode != null ? lineNode.measureRun(null, textStartPos + charIndex, 0.0F, null, null, null, null) : 0.0F;
							runX += charWidth;
						} else if (ch <= 15 && ch >= '\n') {
							if (ch != '\n' && ch != '\u000b' && ch != '\r') {
								runX += cell != null && cell.getMarkWidth() > 0.0F ? cell.getMarkWidth() : GlyphSpacing.defaultMarkWidth;
							} else {
								runX += (float) GlyphSpacing.lineBreakWidth;
							}
						} else {
							flags = FontFeatureUtil.getCharClass(ch, isKatakana, FontUtils.isWideChar(ch, wrapText, layoutFlags), layoutFlags);
							float charWidth = FontFeatureUtil.getCharWidth(cell, text, charIndex, ch, lineNode, textStartPos, doc, null, null, groupFont, fill, attrs, startAlign, endAlign, wrapText, layoutFlags, isKatakana, flags, kasumiTabPos, isWordStart, uflag, unitType, false, uni_obj, null);
							charWidth += layoutGap;
							charWidth -= lineNode != null ? lineNode.measureRun(null, textStartPos + charIndex, 0.0F, null, null, null, null) : 0.0F;
							runX += charWidth;
						}
					}

					if (xEnd >= xStart && xEnd < runX) {
						FontLayoutUtil.releaseObjectPool(uni_obj);
						if (snapToNearest && !(xEnd - xStart < runX - xEnd)) {
							return charIndex + 1;
						}

						return charIndex;
					}

					xStart = runX;
					++charIndex;
					if (ch > '\uffff') {
						++charIndex;
					}
				}

				FontLayoutUtil.releaseObjectPool(uni_obj);
				return text.length;
			}
		}
	}

	public static float alignOffset(float x, float boxWidth, CompositeFontMetrics groupFont, byte alignment, int direction, int rotationMode, FillStyle fill, int layoutFlags) {
		TextFontMetrics metrics = FontFeatureUtil.getMetrics(groupFont, alignment);
		float calcWidth = boxWidth - fill.shiftX;
		if (fill.shiftX != 0.0F && FontUtils.hasFlag(layoutFlags, 27)) {
			FontInfo fontInfo = FontInfoCache.getFontInfo(metrics.family, metrics.style);
			if (alignment == 0 && fontInfo.hasGlyphMetrics() && metrics.font.canDisplay('\u300c')) {
				HmtxTable hmtxTable = fontInfo.getHmtxTable(metrics.family, metrics.style);
				if (hmtxTable != null) {
					int charL = hmtxTable.getAdvance(FontUtilities.getFont2D(metrics.font).charToGlyph('一'));
					if (charL == fontInfo.getEmAdvance()
							&& charL == hmtxTable.getAdvance(FontUtilities.getFont2D(metrics.font).charToGlyph(12300))) {
						calcWidth -= fill.shiftX;
					}
				}
			}
		}

		if (direction == 1) {
			if (rotationMode == 3) {
				x -= (boxWidth - calcWidth) / 2.0F;
			} else {
				x += (boxWidth - calcWidth) / 2.0F;
			}
		} else if (direction == 2) {
			x += boxWidth - calcWidth;
		}
		return x;
	}

	public static long[] getRunBounds(long offset, CharStyle charAttrs, DocumentModel model, CellFormat contextAttrs, long[] cachedBounds) {
		if (cachedBounds != null && offset >= cachedBounds[0] && offset < cachedBounds[1]) {
			return cachedBounds;
		} else {
			TextSpacingAdjuster spacing = (TextSpacingAdjuster) model.getHandler(21);
			return spacing.getSpacingRange(offset, charAttrs, model, contextAttrs, cachedBounds);
		}
	}

	public static long clampRunEnd(long runStart, long runEnd, CellRef cell, boolean keepEnd, LayoutNode lineRoot, long lineOffset, DocumentModel model, long[] spacingBounds, byte rtlFlag) {
		if (runStart >= spacingBounds[0] && runStart < spacingBounds[1]) {
			runEnd = Math.min(runEnd, spacingBounds[1]);
		}

		if (runEnd == spacingBounds[1] && runEnd > runStart + 1L && !(cell instanceof TextRun4) && !(cell instanceof TextRun2) && !keepEnd) {
			--runEnd;
			if (rtlFlag != 0) {
				RunSegment lastRun = FontLayoutUtil.findRun((int) (runStart - lineOffset), (int) (runEnd - runStart), lineRoot);
				if (lastRun != null) {
					long lastStart = lastRun.getOffset(model);
					long lastAdvance = lastRun.getBoundary((int) (runEnd - lastStart), false);
					runEnd = Math.max(lastAdvance + lastStart, runStart + 1L);
				}
			}
		}

		return runEnd;
	}

	public static float getFitWidthScale(Container2 textFrame) {
		float fitWidthScale = 1.0F;
		if (textFrame != null && textFrame.getType() == 18) {
			TextFrame frame = (TextFrame) textFrame;
			ISolidObject solidObj = frame.getSolidObject();
			if (solidObj != null && solidObj.getObjectType() == 7) {
				CellFormat contextAttrs = frame.getDocument().getEditor();
				ShapeObject shape = (ShapeObject) solidObj;
				short[] shapeAttrs = shape.getOrder();
				if (contextAttrs.isAutoFit(shapeAttrs)) {
					double border = ShapeBorderAttributes.getLineWidth(solidObj.getShareAttLib(), solidObj.getLineAttRow(), solidObj.getLineAttLib()) * DlgUtility.POINT_TO_PIXEL;
					border = border > 0.0 ? border : 0.0;

					float width = solidObj.getWidthFit();
					float spAutoFitRight = contextAttrs.getAutoFitWidth(shapeAttrs);
					float widthRatio = spAutoFitRight > 0.0F ? width / spAutoFitRight : 1.0F;
					fitWidthScale = (float) (widthRatio / UIConstants.DPIZoom);
				}
			}
		}

		return fitWidthScale;
	}

	public static float getFitHeightScale(Container2 textFrame) {
		float fitHeightScale = 1.0F;
		if (textFrame != null && textFrame.getType() == 18) {
			TextFrame frame = (TextFrame) textFrame;
			ISolidObject solidObj = frame.getSolidObject();
			if (solidObj != null && solidObj.getObjectType() == 7) {
				CellFormat contextAttrs = frame.getDocument().getEditor();
				ShapeObject shape = (ShapeObject) solidObj;
				short[] shapeAttrs = shape.getOrder();
				if (contextAttrs.isAutoFit(shapeAttrs)) {
					double border = ShapeBorderAttributes.getLineWidth(solidObj.getShareAttLib(), solidObj.getLineAttRow(), solidObj.getLineAttLib()) * DlgUtility.POINT_TO_PIXEL;
					border = border > 0.0 ? border : 0.0;

					float height = solidObj.getHeightBeforeFit() + (float) (border / 2.0);
					float spAutoFitBottom = contextAttrs.getAutoFitHeight(shapeAttrs);
					float heightRatio = spAutoFitBottom > 0.0F ? height / (spAutoFitBottom + (float) (border / 2.0)) : 1.0F;
					fitHeightScale = (float) (heightRatio / UIConstants.DPIZoom);
				}
			}
		}

		return fitHeightScale;
	}
}
