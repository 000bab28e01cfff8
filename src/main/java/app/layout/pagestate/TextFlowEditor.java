/*
 * Declares what a page state that is also an ItemNode must offer. It holds cell data through
 * CellInfo, row and column indexes, and per-index column widths and row heights. It is placed by a
 * point, an offset, a rotation and a scale. It creates TextFlow objects through createFlow and
 * createSplitFlow, and reaches them by index through countChildren and getFlow. Frames are linked
 * through getNext, getPrevious and linkNext, may have a parent frame, and report through
 * isLastInChain and needsRelayout how a chain ends. Caret and offset queries mirror those of
 * TextFlow, with findPosition and its Next and Loop variants in place of computeOffset.
 */
package app.layout.pagestate;

import emo.doors.DoorData;

import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextRun;
import app.core.frame.view.RowNode;
import app.draw.pattern.FrameRenderer;
import app.geom.render.Bounds;
import app.geom.render.Container2;
import app.geom.render.ElementMap;
import app.geom.render.ItemNode;
import app.doc.view.LayoutContext;
import app.doc.view.LayoutFilter;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import app.draw.style.DrawStyle;
import app.attrs.AttributeSet2;
import app.text.run.CharStyle;
import app.format.style.FormatRun;
import app.format.style.ParagraphFormat;
import app.text.run.ShapeStyle;
import app.text.run.CellInfo;
import app.layout.page.ContainerNode;
import app.layout.page.PageNode;
import app.layout.page.ShapeNode;
import app.layout.flow.TableLayout;
import emo.commonkit.font.FontConfig;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

public interface TextFlowEditor extends PageState, ItemNode {
  /**
   * Returns a general Point2D, while getAnchor and getAbsoluteOrigin return Point2D.Float, so code
   * that needs the float fields directly should use those two or convert.
   */
  @Override
  Point2D getPoint();

  @Override
  void movePoint(Point2D location, int mode, boolean notify);

  @Override
  void setPoint(Point2D location);

  @Override
  CellInfo getCellInfo();

  @Override
  float getOffsetX(boolean inner);

  @Override
  float getOffsetY(boolean inner);

  @Override
  void setOffset(float width, float height, boolean notify);

  @Override
  void translate(Point2D location, float width, float height);

  @Override
  Rectangle2D.Float getRect();

  @Override
  float getSize(byte side);

  @Override
  int getRowIndex();

  @Override
  void setRowIndex(int event);

  @Override
  int getColumnIndex();

  @Override
  void setColumnIndex(int door);

  /**
   * Typed as Object, so whatever a caller stores must be cast back by the reader; the interface
   * sets no rule on its type.
   */
  @Override
  Object getData();

  @Override
  void setData(Object param);

  @Override
  void setStyleByte(byte side);

  @Override
  byte getStyleByte();

  @Override
  boolean isDirty();

  @Override
  void paintItem(AttributeSet2 attributes, FontConfig font, LayoutParams params, float scale);

  /**
   * Unlike paint and paintItem, it takes the DocumentModel and an int flags value instead of
   * LayoutParams.
   */
  void paintText(DocumentModel doc, FontConfig font, float x, float y, float scale, int flags);

  @Override
  boolean isValidFor(DocumentModel doc);

  void updateRuns(long[] offsets, DocumentModel doc);

  void handleEvent(TextEvent event, Container2 container, int type);

  void setParaStyle(ParaStyle style);

  void refresh();

  @Override
  void paint(FontConfig font, LayoutParams params, float x, float y, float scale);

  @Override
  int getNodeType();

  @Override
  long hitTest(float x, float y, boolean[] bias, boolean strict);

  /**
   * Overloads the offset-returning hitTest and answers only whether the point hits, with no bias
   * array or strict flag.
   */
  @Override
  boolean hitTest(float x, float y);

  @Override
  Bounds getCaretBounds(long offset, boolean forward, Bounds bounds);

  @Override
  long getEndOffset(DocumentModel doc);

  @Override
  long getStartOffset(DocumentModel doc);

  boolean isRowHidden(int index);

  @Override
  LayoutNode getLinkedNode();

  void copyFrom(TextFlowEditor editor);

  /**
   * Shares its parameter order with TextFlow.computeOffset, so a call can be handed to a flow
   * obtained through getFlow without reordering arguments.
   */
  @Override
  long findPosition(long offset, boolean forward, boolean[] bias, byte direction, float x, float y, boolean select, boolean extend);

  @Override
  boolean isActive();

  @Override
  void detach();

  @Override
  LayoutContext getLayoutContext();

  /**
   * The Next and Loop variants take exactly the same parameter list as findPosition.
   */
  long findPositionNext(long offset, boolean forward, boolean[] bias, byte direction, float x, float y, boolean select, boolean extend);

  long findPositionLoop(long offset, boolean forward, boolean[] bias, byte direction, float x, float y, boolean select, boolean extend);

  /**
   * The table node whose rows and cells this editor lays out.
   */
  ShapeNode getShapeAttr();

  /**
   * The table layout that owns this editor's rows and cells.
   */
  TableLayout getController();

  @Override
  long getContentStart(DocumentModel doc);

  @Override
  long getContentEnd(DocumentModel doc);

  @Override
  void dispose();

  @Override
  LayoutNode getLastChild();

  @Override
  TextRun getTextRun();

  @Override
  void onEnd(TextEvent event);

  @Override
  void onBegin(TextEvent event);

  @Override
  void onUpdate(TextEvent event);

  @Override
  float getMargin(byte side);

  @Override
  float getPadding(byte side);

  @Override
  LayoutNode getNodeAt(long offset, boolean forward);

  @Override
  boolean containsOffset(long offset, boolean forward);

  @Override
  boolean isCompatible(LayoutNode node);

  @Override
  LayoutNode findNode(float x, float y, float width, float height, LayoutFilter filter);

  @Override
  void setModel(TextRun run);

  @Override
  DrawStyle getDrawStyle();

  DrawStyle getEffectiveDrawStyle();

  @Override
  float getBorderWidth(byte side);

  int getColumnCount();

  float getColumnWidth(int index);

  float getRowHeight(int index);

  @Override
  boolean intersects(float x, float y, float width, float height);

  @Override
  Bounds mergeAt(long offset, Bounds start, boolean forward, Bounds end);

  @Override
  void destroy();

  @Override
  void setPage(PageNode page);

  @Override
  PageNode getPage();

  /**
   * Rotation has both a setter and a getter, but scale has only a getter in this interface.
   */
  void setRotation(float rotation);

  float getRotation();

  float getScale();

  @Override
  float getPosition();

  /**
   * createSplitFlow has the same parameter list as TextFlow.createLine but returns a TextFlow
   * rather than a PageStateExtended.
   */
  TextFlow createFlow(PageNode page);

  TextFlow createSplitFlow(PageNode page, ContainerNode start, ContainerNode end, boolean separator, short flags);

  /**
   * The return type is narrowed to TextFlowEditor, so no cast is needed after getFrame().
   */
  @Override
  TextFlowEditor getFrame();

  @Override
  PageState getNext();

  @Override
  PageState getPrevious();

  @Override
  void setNext(PageState next);

  @Override
  void setPrevious(PageState previous);

  @Override
  void setIndex(int index);

  @Override
  int getIndex();

  @Override
  void setActive(boolean active);

  @Override
  void attach();

  @Override
  TextFlowEditor getEditor();

  CellInfo getOwnerCell();

  @Override
  void setDrawStyle(DrawStyle style);

  @Override
  void setAlignment(byte alignment);

  @Override
  byte getAlignment();

  @Override
  void setEditable(boolean editable);

  @Override
  void setDirty(boolean dirty, boolean propagate);

  void invalidateCells(boolean needsLayout);

  @Override
  void setPosition(float position);

  @Override
  void markChanged();

  @Override
  boolean isChanged();

  @Override
  ParaStyle getParaStyle();

  @Override
  int getLineCount();

  short getLayoutFlags();

  /**
   * Flows are reached by int index through getFlow, and countChildren gives the count.
   */
  int countChildren();

  TextFlow getFlow(int index);

  float getBaseline();

  boolean isTight();

  int getParagraphCount(DocumentModel doc);

  char lastCharAt();

  @Override
  boolean isEditable();

  FormatRun getFormatRun(DocumentModel doc);

  float getTopInset();

  float getBottomInset();

  float getBaselineOffset();

  /**
   * Besides the model, it takes a DoorData, an ElementMap and a FormatRun of the type getFormatRun
   * returns.
   */
  void applyFormat(DocumentModel doc, DoorData data, ElementMap map, boolean apply, float scale, FormatRun run, short flags);

  /**
   * Takes a Bounds and also returns one, so an implementation may fill the given object or return
   * another; the interface does not say which. The raw Vectors sit in the same place as in
   * TextFlow.computeBounds, with a limit offset after end.
   */
  Bounds computeRangeBounds(DocumentModel doc, CharStyle charStyle, ParagraphFormat paraFormat, ShapeStyle shapeStyle, Vector first, Vector second, Bounds bounds, long start,
      long end, long limit, short flags, int index, float width);

  @Override
  void markDisposed(boolean previous, boolean next);

  @Override
  void setVisible(boolean visible);

  @Override
  void updateState(boolean layout, boolean paint, boolean notify);

  @Override
  void setSelected(boolean selected);

  int getZOrder();

  TextFlowEditor getOriginal();

  @Override
  void setLocked(boolean locked);

  @Override
  boolean isLocked();

  @Override
  boolean isSplit();

  short getStyleFlags();

  boolean isLinked();

  @Override
  int getTotalCount();

  @Override
  void shareBorder();

  @Override
  boolean isEmpty();

  @Override
  boolean isFlowLayout();

  void setAutoFit(boolean autoFit);

  boolean isAutoFit();

  Point2D.Float getAnchor();

  /**
   * True when this frame, ending its chain, still has rows that must be laid out again.
   */
  boolean needsRelayout();

  /**
   * Read together with needsRelayout, whose stated case is a frame that ends its chain.
   */
  boolean isLastInChain();

  /** The width left for the content inside the frame's margins. */
  float getContentWidth();

  // Members its implementer app.layout.flow.TextFrame overrides (first commit), with their names
  // and signatures.

  void updateLocation(Point2D location, int flags, boolean drawDecoration);

  /**
   * setLocation, moveTo and updateLocation each take a Point2D; moveTo adds left and top floats,
   * and updateLocation adds int flags and a drawDecoration switch.
   */
  void setLocation(Point2D position);

  /** The table (or shape) the frame lays out. */
  ShapeNode getFrameAttr();

  /** The table frame that holds this one (nested tables), or null at the top level. */
  TextFlowEditor getParentFlow();

  void moveTo(Point2D position, float left, float top);

  /**
   * Takes the document and is unrelated to TextFlow.hasBorder, which takes a side byte.
   */
  boolean hasBorder(DocumentModel document);

  void updateCaFlags();

  boolean containsPixel(float x, float y);

  /** Chains frame after this one. */
  void linkNext(TextFlowEditor frame);

  boolean isEmbedded();

  void setEmbedded(boolean embedded);

  /**
   * Returns a LayoutNode like getNodeAt, but its boolean is named paragraphStart rather than
   * forward.
   */
  LayoutNode findChildByOffset(long offset, boolean paragraphStart);

  FrameRenderer getBorderPaint();

  /**
   * setAttr and getAttr hold a PageNode, which is separate from the ShapeNode returned by
   * getFrameAttr and getShapeAttr.
   */
  void setAttr(PageNode attr);

  PageNode getAttr();

  void setWidthAdjust(float value);

  float getWidthAdjust();

  float computeHeightDefault();

  RowNode createLayoutFor(PageNode spec);

  /**
   * Follows the page, two ContainerNode, boolean and short pattern of createSplitFlow, with the
   * boolean named paragraphStart and the short named direction, and returns a RowNode.
   */
  RowNode createRowFor(PageNode rowSpec, ContainerNode prevSpec, ContainerNode nextSpec, boolean paragraphStart, short direction);

  void setUpdateFlag(int updateFlag);

  void setPadType(byte padType);

  byte getPadType();

  void invalidate(boolean refresh);

  void setTopOffset(float top);

  boolean isPrimary();

  /**
   * Returns a short, so a count above 32767 cannot be represented.
   */
  short countPrimaryRows();

  float getPaddingValue();

  int getStartLevel(DocumentModel document);

  boolean isInline();

  void setSuppressed(boolean suppressed);

  /**
   * Separate from getLineCount and getTotalCount; the interface does not relate the three counts.
   */
  int getTotalLines();

  boolean isOutdated();

  boolean isRefreshing();

  void setContentCover(boolean contentCover);

  boolean isContentCover();

  /** The frame's origin in the coordinates of the page. */
  Point2D.Float getAbsoluteOrigin();
}
