/*
 * Declares what a page state must offer to lay out a sequence of lines. Lines are
 * PageStateExtended objects that are created by createLine, read back by getLine and dropped by
 * removeLine. Layout nodes are reached by int position through indexOf and getNodeCount. Beyond
 * PageState it adds sizing limits, side margins and paddings, a line-break mode and caret movement
 * by offset. Each flow is coupled to a TextFlowEditor through getEditor and measureWidth, and its
 * neighbours are held as plain PageState values.
 */
package app.layout.pagestate;

import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import app.doc.view.LayoutContext;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import app.draw.style.DrawStyle;
import app.text.run.CharStyle;
import app.format.style.ParagraphFormat;
import app.text.run.ShapeStyle;
import app.layout.page.ContainerNode;
import app.layout.page.PageContent;
import app.layout.page.PageNode;
import emo.commonkit.font.FontConfig;

import java.util.Vector;

public interface TextFlow extends PageState {
  int indexOf(LayoutNode node);

  /**
   * Counts layout nodes; getLineCount, inherited from PageState, is a separate member, and nothing
   * here requires the two counts to agree.
   */
  int getNodeCount();

  void setContent(PageContent content);

  @Override
  void changedUpdate(TextEvent event);

  @Override
  void endLayout();

  @Override
  boolean containsOffset(long offset, boolean forward);

  @Override
  boolean isCompatible(LayoutNode node);

  @Override
  boolean containsPoint(float x, float y);

  @Override
  void beginLayout();

  @Override
  float getTotalHeight();

  @Override
  float getLineHeight(int index);

  @Override
  DrawStyle getDrawStyle();

  @Override
  float getBorderWidth(byte side);

  @Override
  LayoutContext getLayoutContext();

  /**
   * The same long offset and boolean pair recurs in containsOffset, getCaretBounds and mergeAt, so
   * a pair a caller passes here can be reused unchanged for those calls.
   */
  @Override
  LayoutNode getNodeAt(long offset, boolean forward);

  /**
   * Both start and end pairs take the DocumentModel to read against; the content pair and the
   * plain pair are separate methods, and the interface does not relate their results.
   */
  @Override
  long getContentEnd(DocumentModel doc);

  @Override
  TextRun getTextRun();

  @Override
  long getContentStart(DocumentModel doc);

  @Override
  long getEndOffset(DocumentModel doc);

  @Override
  int getLayoutState();

  @Override
  float getPadding(byte side);

  @Override
  LayoutNode getFirstNode();

  /**
   * The bias array and the direction, point, select and extend flags appear in the same order in
   * computeOffset, moveOffsetForward and moveOffsetBackward. A call can be forwarded between them
   * without reordering arguments.
   */
  @Override
  long computeOffset(long offset, boolean forward, boolean[] bias, byte direction, float x, float y, boolean select, boolean extend);

  /**
   * moveLineUp and moveLineDown take select before the bias array and have no direction, x or y,
   * so unlike computeOffset their arguments cannot be forwarded to it without rebuilding the call.
   */
  @Override
  long moveLineUp(long offset, boolean forward, boolean select, boolean[] bias, boolean extend);

  /**
   * This is not an override. It is declared only on TextFlow, with exactly the parameter list of
   * computeOffset.
   */
  long moveOffsetForward(long offset, boolean forward, boolean[] bias, byte direction, float x, float y, boolean select, boolean extend);

  @Override
  long moveLineDown(long offset, boolean forward, boolean select, boolean[] bias, boolean extend);

  /**
   * Because bias is an array, any element an implementation writes into it is visible to the
   * caller once the call returns.
   */
  long moveOffsetBackward(long offset, boolean forward, boolean[] bias, byte direction, float x, float y, boolean select, boolean extend);

  @Override
  long getStartOffset(DocumentModel doc);

  @Override
  Bounds getBounds(Bounds bounds);

  @Override
  float getWidth();

  @Override
  void insertUpdate(TextEvent event);

  @Override
  boolean intersects(float x, float y, float width, float height);

  @Override
  Bounds getCaretBounds(long offset, boolean forward, Bounds bounds);

  @Override
  Bounds mergeAt(long offset, Bounds start, boolean forward, Bounds end);

  @Override
  void paint(FontConfig font, LayoutParams params, float x, float y, float scale);

  @Override
  void paintBackground(FontConfig font, LayoutParams params, float x, float y, float scale);

  @Override
  void removeUpdate(TextEvent event);

  /**
   * Returns a long offset, the same type the offset-moving methods take and return, so its result
   * can be passed straight into computeOffset or getCaretBounds.
   */
  @Override
  long hitTest(float x, float y, boolean[] bias, boolean strict);

  @Override
  int getKind();

  @Override
  void setPage(PageNode page);

  @Override
  PageNode getPage();

  /**
   * Takes a page, two ContainerNode bounds, a boolean and short flags, the same list as
   * TextFlowEditor.createSplitFlow; layoutRange takes the same two bounds and flags without the
   * page or boolean.
   */
  PageStateExtended createLine(PageNode page, ContainerNode start, ContainerNode end, boolean separator, short flags);

  void layoutRange(ContainerNode start, ContainerNode end, short flags);

  void setLineBreakMode(short mode);

  /**
   * Returns a TextFlow, so a frame reached from a flow can use TextFlow members without a cast.
   */
  @Override
  TextFlow getFrame();

  /**
   * Neighbours are typed PageState, not TextFlow, so code walking the chain must check the type
   * before calling TextFlow members on them.
   */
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

  void updateFrom(long offset, DocumentModel doc);

  void removeLine(int index);

  @Override
  void detach();

  @Override
  void attach();

  /**
   * Returns the same type that measureWidth takes, so a flow's own editor can be passed to
   * measureWidth.
   */
  @Override
  TextFlowEditor getEditor();

  ContainerNode getContainer();

  @Override
  void setDrawStyle(DrawStyle style);

  @Override
  void setDirty(boolean dirty, boolean propagate);

  @Override
  void setPosition(float position);

  @Override
  float getPosition();

  boolean hasBorder(byte side);

  @Override
  float getMargin(byte side);

  boolean isBordered();

  /**
   * The For variants add an inner flag to the side byte, while getOuterMargin and getOuterPadding
   * take the side alone.
   */
  float getMarginFor(byte side, boolean inner);

  float getPaddingFor(byte side, boolean inner);

  float getOuterMargin(byte side);

  float getOuterPadding(byte side);

  @Override
  int getLineCount();

  /**
   * The min and max setters are separate from setSize, and the interface does not say whether
   * setSize is held within them.
   */
  void setMinHeight(float height);

  void setMaxHeight(float height);

  float getMinHeight();

  float getMaxHeight();

  float getMinWidth();

  float getMaxWidth();

  void setMinWidth(float width);

  void setMaxWidth(float width);

  void setSize(float width, float height);

  @Override
  void setAlignment(byte alignment);

  @Override
  byte getAlignment();

  @Override
  float getAscent();

  @Override
  float getDescent();

  float getContentWidth();

  float getContentHeight();

  @Override
  void markChanged();

  @Override
  boolean isChanged();

  @Override
  ParaStyle getParaStyle();

  PageStateExtended getLine(int index);

  /**
   * The two Vector parameters are raw, so their elements come out as Object and callers must cast
   * them.
   */
  Bounds computeBounds(DocumentModel doc, CharStyle charStyle, ParagraphFormat paraFormat, ShapeStyle shapeStyle, Vector first, Vector second, long start, long end, short flags,
      int index, float width, boolean measure);

  boolean isWrapped();

  float getLeftIndent();

  float getRightIndent();

  @Override
  void updateNeighbours(boolean previous, boolean next);

  @Override
  void setVisible(boolean visible);

  @Override
  void updateState(boolean layout, boolean paint, boolean notify);

  int getBreakType();

  @Override
  boolean isSplit();

  boolean isBlank();

  @Override
  int getSplitIndex();

  @Override
  void clearSplit();

  @Override
  boolean isContinued();

  @Override
  boolean hasContinuation();

  @Override
  void setSelected(boolean selected);

  @Override
  void setLocked(boolean locked);

  @Override
  boolean isLocked();

  @Override
  void setActive(boolean active);

  @Override
  boolean isActive();

  @Override
  void setHidden(boolean hidden);

  @Override
  boolean isHidden();

  /**
   * Takes the editor as an argument rather than calling getEditor, so a caller can measure against
   * an editor other than this flow's own.
   */
  float measureWidth(TextFlowEditor editor, float width);
}
