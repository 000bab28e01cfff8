package app.layout.pagestate;

import app.doc.model.DocumentModel;
import app.draw.pattern.FrameRenderer;
import app.layout.page.PageNode;

import app.geom.render.LayoutNode;

/**
 * Layout state of a page, linked to neighbours through setPrevious and setNext and tied to one
 * PageNode.
 */
public interface PageState extends LayoutNode {
   void setFlags(byte flags);

   byte getFlags();

   void setRenderer(FrameRenderer renderer);

   TextFlowEditor getEditor();

   void clearAll();

   void commit();

   void setFrozen(boolean frozen);

   void setPageIndex(int index);

   int getIndexValue();

   void setNode(PageNode node);

   PageNode getNode();

   /**
    * The two flags are passed straight through, so their meaning depends on the implementing
    * class.
    */
   void setRenderFlags(boolean first, boolean second);

   void setWidthHint(float width);

   float getWidthHint();

   void flush();

   boolean isSplit();

   StateParams getRenderParams();

   PageState getFirstState();

   PageState getLastState();

   void setPrevious(PageState previous);

   void setNext(PageState next);

   /**
    * Returns a PageState; PageStateExtended narrows the return type to itself.
    */
   PageState copyState();

   int getStateCount();

   void setOpen(boolean open);

   boolean isCompatible(LayoutNode other);

   void setClosed(boolean closed);

   boolean isOpen();

   boolean isClosed();

   int getDepth();

   boolean isEmpty();

   void rebuild();

   boolean isDirty();

   void setFlagPair(boolean first, boolean second);

   void setLocked(boolean locked);

   void setFlagTriple(boolean first, boolean second, boolean third);

   /**
    * The end of the range of the element the state was made for (TextFlow, TextFlowEditor and
    * PageStateExtended restate it).
    */
   long getContentEnd(DocumentModel doc);

   /** The width of the border on the side. */
   float getBorderWidth(byte side);

   /** The margin kept on the side. */
   float getMargin(byte side);

   /** The number of lines the state holds. */
   int getLineCount();

   /** Sets the state's index (TextFlow and TextFlowEditor restate it). */
   void setIndex(int index);

   /** TextFlow and TextFlowEditor restate the members below; PageStateExtended restates setSelected and getFirstNode. */
   boolean isActive();

   void setActive(boolean active);

   float getPadding(byte side);

   LayoutNode getNodeAt(long offset, boolean forward);

   LayoutNode getFirstNode();

   void setPage(PageNode page);

   PageNode getPage();

   float getPosition();

   void setPosition(float position);

   void attach();

   void setAlignment(byte alignment);

   byte getAlignment();

   void setDirty(boolean dirty, boolean propagate);

   void markChanged();

   boolean isChanged();

   ParaStyle getParaStyle();

   void setVisible(boolean visible);

   void updateState(boolean layout, boolean paint, boolean notify);

   void setSelected(boolean selected);

   /**
    * Restated with @Override by PageStateExtended; TextFrame implements getBaselineOffset and
    * DelegatingNode isFloating.
    */
   float getBaselineOffset();

   boolean isFloating();

   /**
    * The frame the state belongs to. TextFlow and TextFlowEditor restate it with the return type
    * narrowed to their own type.
    */
   PageState getFrame();
}
