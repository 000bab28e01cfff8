/*
 * Declares what a paragraph style offers the page layout: it finds the TextFlowEditor,
 * PageStateExtended or LayoutNode that covers a long document offset, steps between neighbouring
 * PageState objects, and runs layout, relayout, painting and printing over a PageNode array passed
 * with a separate int count. It holds no state except one constant, and every query is supplied by
 * the implementing class. TextFlow and TextFlowEditor each return a ParaStyle from getParaStyle,
 * and this interface in turn returns those types.
 */
package app.layout.pagestate;

import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.LayoutNode;
import app.attrs.AttributeSet2;
import app.text.run.CellInfo;
import app.layout.page.PageNode;
import emo.doors.DoorModel;

public interface ParaStyle {
  /**
   * As an interface field, PARASPACE is implicitly public, static and final, so the compiler
   * inlines 12.0 into calling classes, and changing it means recompiling them.
   */
  float PARASPACE = 12.0F;

  boolean isEmpty();

  void reset();

  TextFlowEditor getCurrentEditor();

  boolean isModified();

  float getSpacing();

  CellInfo getCurrentCell();

  boolean isHeader();

  boolean isFooter();

  void setFixed(boolean fixed);

  boolean isFixed();

  void setEnabled(boolean enabled);

  DocumentModel getDocument();

  AttributeSet2 getAttributes();

  FlowGroup getFlowGroup();

  float getTopSpacing();

  float getBottomSpacing();

  /**
   * Both take and return PageState, so a caller can step from state to state whether each one is a
   * TextFlow or a TextFlowEditor, since both of those extend PageState.
   */
  PageState getNextState(PageState state);

  PageState getPreviousState(PageState state);

  TextFlowEditor getEditorFor(PageState state);

  boolean containsNode(LayoutNode node);

  float getDistance(LayoutNode from, LayoutNode to);

  float getStateHeight(PageStateExtended state);

  float adjustHeight(PageStateExtended state, float height);

  LayoutNode locateNode(TextFlowEditor editor, long offset, boolean forward);

  TextFlowEditor getFirstEditor();

  TextFlowEditor findEditor(PageState state);

  PageStateExtended findState(TextFlowEditor editor, long offset, boolean forward);

  PageStateExtended getStateAt(long offset);

  PageStateExtended getStateForRun(long offset, TextRun run);

  TextFlowEditor getEditorAt(long offset);

  PageStateExtended getLineAt(long offset);

  TextFlowEditor getEditorForCell(long offset, CellInfo cell, DocumentModel doc);

  PageStateExtended getState(int page, int index);

  TextFlow getFlowAt(int index);

  /**
   * Unlike relayoutPages, layoutPages also takes short flags; paintPages and printPages share one
   * parameter list that swaps the TextFlow for a DoorModel.
   */
  void layoutPages(PageNode[] pages, int count, TextFlow flow, short flags);

  void relayoutPages(PageNode[] pages, int count, TextFlow flow);

  void paintPages(PageNode[] pages, int count, DoorModel door);

  void printPages(PageNode[] pages, int count, DoorModel door);

  boolean needsLayout();

  void layout();

  boolean isLaidOut();

  boolean hasPage(int index);

  boolean containsState(PageStateExtended state);

  void setSpacing(float spacing);

  void alignEditor(TextFlowEditor editor, boolean horizontal, boolean vertical, float offset);

  void positionEditor(TextFlowEditor editor, boolean horizontal, boolean vertical, float offset);

  void splitState(PageStateExtended state, int index, LayoutNode[] first, LayoutNode[] second, int count);

  void removeEditor(TextFlowEditor editor);

  void updateRange(long start, long end, int flags);

  void invalidateRange(long start, long end);

  void setPageCount(int count);

  float[] lineBorderColor(float[] color);

  byte getDirection();

  float measureFlow(float width, TextFlow flow);

  boolean hasBorderFlag();

  short getStyleType();

  boolean isVerticalText();

  /**
   * Here the inner flag comes before the byte side, whereas TextFlow.getMarginFor and
   * getPaddingFor take the side first; since boolean and byte do not convert, swapped arguments
   * fail to compile rather than silently mixing up.
   */
  float getMarginWidth(boolean inner, byte side);

  float getBorderSpacing(boolean inner, byte side);
}
