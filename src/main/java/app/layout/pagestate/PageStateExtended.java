/*
 * Combines the PageState contract with GroupNode, so one implementing type serves both as a link
 * in a chain of page states and as a group of layout nodes. Many members are restated with
 * @Override, which only makes the compiler confirm that a supertype declares the same signature;
 * it adds no behaviour. The other members add offset navigation, line and block layout, bounds and
 * style queries, and links to a TextFlow, a LayoutContext and a DocumentModel. As an interface it
 * holds no state, and any required call order is left to the implementations.
 */
package app.layout.pagestate;

import app.draw.pattern.FrameRenderer;
import app.format2.CellStyle;
import app.layout.page.ContainerNode;
import app.layout.page.PageLayout;
import app.layout.page.PageNode;
import app.layout.page.TextStyle;
import app.query.context.LayoutContext;
import app.text.run.CharStyle;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;

import emo.doors.DoorData;

import emo.commonkit.font.FontConfig;

import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import app.geom.render.Bounds2;
import app.geom.render.GroupNode;
import app.geom.render.ItemNode;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;

import java.util.List;
import java.util.Vector;

public interface PageStateExtended extends PageState, GroupNode {
   @Override
   void invalidateLayout();

   @Override
   boolean containsOffset(long offset, boolean inclusive);

   @Override
   boolean isCompatible(LayoutNode other);

   int getPageCount();

   @Override
   float getColumnWidth(int column);

   @Override
   FrameRenderer getFrameRenderer();

   @Override
   float getInset(byte side);

   @Override
   Bounds2 getOuterBounds();

   @Override
   long getEndPosition(DocumentModel model);

   @Override
   TextRun getTextRun();

   @Override
   long getStartPosition(DocumentModel model);

   @Override
   long getContentEnd(DocumentModel model);

   @Override
   float getMarginFor(byte side);

   @Override
   float getPaddingFor(byte side);

   void onTextEvent(TextEvent event);

   @Override
   LayoutNode getFirstNode();

   /**
    * The boolean[] state argument is passed by reference, so the method can write results into it
    * and the caller will see them.
    */
   @Override
   long computeOffset(long offset, boolean forward, boolean[] state, byte mode, float x, float y, boolean extend, boolean strict);

   /**
    * nextOffset and previousOffset take the same parameter list, so a caller can choose the
    * direction and keep every other argument the same.
    */
   @Override
   long nextOffset(long offset, boolean wordWise, boolean extend, boolean[] state, boolean strict);

   /**
    * Takes the same arguments as computeOffset, so both can be called with one set of values.
    */
   long spanWidthOf(long offset, boolean forward, boolean[] state, byte mode, float x, float y, boolean extend, boolean strict);

   @Override
   long previousOffset(long offset, boolean wordWise, boolean extend, boolean[] state, boolean strict);

   /**
    * spanLayout has the same parameter list as computeOffset and spanWidthOf, so one set of values
    * can be passed to all three.
    */
   long spanLayout(long offset, boolean forward, boolean[] state, byte mode, float x, float y, boolean extend, boolean strict);

   @Override
   long getLastPosition(DocumentModel model);

   @Override
   int getStateCount();

   @Override
   Bounds getBounds(Bounds target);

   @Override
   boolean intersects(float x, float y, float width, float height);

   @Override
   Bounds getCaretBounds(long offset, boolean leading, Bounds target);

   /**
    * The list is raw, so the compiler does not check the types of the elements added to it.
    */
   @Override
   void collectNodes(LayoutNode from, LayoutNode to, List result);

   @Override
   void paint(FontConfig font, LayoutParams params, float x, float y, float scale);

   @Override
   long hitTest(float x, float y, boolean[] state, boolean strict);

   @Override
   boolean hasContent();

   @Override
   int getLineCount();

   /**
    * The three ContainerNode arguments let a break be placed relative to the current container and
    * its two neighbours.
    */
   void layoutBreak(CellStyle style, boolean force, ContainerNode current, ContainerNode previous, ContainerNode next, short kind);

   @Override
   void setNode(PageNode node);

   @Override
   PageNode getNode();

   /**
    * The return type is narrowed from PageState, so callers using this interface get a
    * PageStateExtended without a cast.
    */
   @Override
   PageStateExtended copyState();

   /**
    * This method returns the wider PageState type, unlike copyState and copyExtended.
    */
   PageState attachState(PageNode node);

   /**
    * The chain accessors keep the PageState types, so the neighbouring states need not be extended
    * ones. getNextExtended and getPrevExtended are the typed variants.
    */
   @Override
   PageState getLastState();

   @Override
   PageState getFirstState();

   @Override
   void setNext(PageState next);

   @Override
   void setPrevious(PageState previous);

   @Override
   void setPageIndex(int index);

   @Override
   int getIndexValue();

   @Override
   void setFrozen(boolean frozen);

   /**
    * There are two context getters, this one and getBaseContext. Only this one has a matching
    * setter.
    */
   LayoutContext getLayoutContext();

   void setLayoutContext(LayoutContext context);

   @Override
   void commit();

   @Override
   void clearAll();

   @Override
   TextFlowEditor getEditor();

   @Override
   void setRenderer(FrameRenderer renderer);

   PageLayout getPageLayout();

   @Override
   void setRenderFlags(boolean first, boolean second);

   float getScaleFactor();

   void setScaleFactor(float scale);

   float getTextScale();

   void setTextScale(float scale);

   void setMinWidth(float width);

   void setLeading(float leading);

   void setMaxWidth(float width);

   byte getStyleFlags();

   /**
    * These three take a Bounds and return a Bounds. Whether the argument itself is changed is left
    * to the implementation.
    */
   Bounds scaleBounds(Bounds bounds, float scale);

   Bounds mergeBounds(Bounds bounds, TextFlow flow);

   Bounds clipBounds(Bounds bounds, TextFlow flow);

   float getStyleWidth(byte side);

   void setBounds(float left, float top, float right, float bottom);

   @Override
   void setFlags(byte flags);

   @Override
   byte getFlags();

   /**
    * These four edge getters match the four values taken by setBounds, in the same left, top,
    * right, bottom order.
    */
   float getLeftEdge();

   float getTopEdge();

   float getRightEdge();

   float getBottomEdge();

   LayoutNode getStateAt(long offset, boolean forward);

   @Override
   float getLineHeight();

   @Override
   float getBaselineOffset();

   @Override
   boolean containsPoint(float x, float y);

   @Override
   void flush();

   @Override
   boolean isSplit();

   @Override
   StateParams getRenderParams();

   boolean isSplitRequired();

   boolean isEditable();

   @Override
   int getNodeKind();

   LayoutContext getBaseContext();

   float getContentWidth();

   boolean isBreakable();

   boolean hasStyleByte(byte style);

   boolean matchesStyle(byte style, short value);

   boolean checkStyle(byte style, boolean strict);

   boolean hasStyle(byte style);

   void setTextFlow(TextFlow flow);

   PageState getPageState();

   PageState getCurrentState();

   TextFlow getTextFlow();

   TextFlow getTextFlowCopy();

   @Override
   TextFlow getParentFlow();

   float getWidthAt(float width, byte side);

   /**
    * This returns the extended type directly and so parallels the narrowed copyState.
    */
   PageStateExtended copyExtended();

   PageStateExtended getNextExtended();

   PageStateExtended getPrevExtended();

   float getTotalHeight();

   /**
    * getLines and setLines use raw List, so the element type is not enforced and callers must cast
    * what they read.
    */
   List getLines();

   void setLines(List lines);

   void setItems(ItemNode items);

   TextStyle getTextStyle();

   /**
    * These per-side margin getters exist alongside getMarginFor, which takes the side as a byte.
    */
   @Override
   float getLeftMargin();

   @Override
   float getTopMargin();

   @Override
   float getRightMargin();

   @Override
   float getBottomMargin();

   @Override
   float getBorderWidth(byte side);

   @Override
   boolean isFloating();

   @Override
   boolean containsRange(DocumentModel model, long start, long end);

   @Override
   void clearSelection();

   @Override
   void setSelected(boolean selected);

   @Override
   long collectRange(DocumentModel model, long start, long end, List result);

   @Override
   void removeItems(List items);

   void clearCache();

   @Override
   void collectChildren(DocumentModel model, LayoutNode node, List result);

   void initFrom(DocumentModel model);

   @Override
   void removeNode(LayoutNode node);

   @Override
   void addItems(List items);

   @Override
   void insertItems(List items);

   @Override
   List filterItems(List items);

   @Override
   ItemNode findItem(Object key);

   @Override
   boolean hasItems();

   @Override
   List getItemsFor(DocumentModel model, DoorData data);

   @Override
   void setShown(boolean shown);

   @Override
   boolean isShown();

   /**
    * The raw Vector arguments are unchecked. The long values give a content range and an enclosing
    * block range, and the trailing node gives a context for the layout.
    */
   void layoutBlock(DocumentModel model, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, Vector first, Vector second, long start, long end, long blockStart, long blockEnd, short kind, int mode, float width, LayoutNode node);

   /**
    * layoutLine takes flags for the first and last line, while layoutLineAt instead takes a node,
    * a force switch and a float offset.
    */
   Bounds layoutLine(DocumentModel model, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, Vector first, Vector second, long start, long end, short kind, int mode, float width, boolean first2, boolean last);

   Bounds layoutLineAt(DocumentModel model, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, Vector first, Vector second, long start, long end, short kind, int mode, float width, LayoutNode node, boolean force, float offset);

   @Override
   void releaseNodes();

   float getDescent();

   void setDescent(float descent);

   @Override
   void setWidthHint(float width);

   @Override
   float getWidthHint();

   /**
    * Both span measures take the same pair of boolean switches.
    */
   float getSpanWidth(boolean first, boolean second);

   float getSpanHeight(boolean first, boolean second);

   float getOffsetFor(boolean leading);

   boolean isWithin(float position);

   /**
    * The open, closed, lock and flag-pair or flag-triple setters are all restatements of PageState
    * members.
    */
   @Override
   boolean isClosed();

   @Override
   void setOpen(boolean open);

   void setStyleIndex(int index);

   void setDocumentModel(DocumentModel model);

   @Override
   void setFlagPair(boolean first, boolean second);

   @Override
   void setLocked(boolean locked);

   @Override
   void setFlagTriple(boolean first, boolean second, boolean third);

   @Override
   void setClosed(boolean closed);

   @Override
   boolean isOpen();

   @Override
   int getDepth();

   @Override
   boolean isEmpty();

   @Override
   void rebuild();

   @Override
   boolean isDirty();

   /**
    * getStyleByte is separate from getStyleFlags and getFlags, and all three return a byte.
    */
   byte getStyleByte();
}
