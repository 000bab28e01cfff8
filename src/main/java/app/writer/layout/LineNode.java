/*
 * Represents one laid-out line and paints it in layers, and maps document offsets to the line's
 * child nodes. paintContent first narrows the graphics clip to the line's extent, widened by the
 * parent's inset and border on the sides where the line begins or ends its range. It then paints
 * spacing, layout, markup, backgrounds, handler-specific objects, children, borders, the
 * decorator, marks, frame and shading in a fixed order, and restores the saved clip at the end.
 * drawFontText and measureFontText pass work on to children that are TextRenderer instances. The
 * offset lookups walk children from getFirstChild along getPrevious and can retry with a stepped
 * offset.
 */
package app.writer.layout;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import app.draw.pattern.PooledFrameBorder;
import app.pool.Poolable;
import app.export.canvas.ControlCanvas;
import g.x.b.OfdExporter;
import app.layout2.FrameBox;
import app.frame.util.FrameUtils;
import app.shape.draw.ShapeUtil;
import app.attrs.AttributeSet2;
import app.attrs.FtRangeAttr;
import app.text.run.BaseLayout;
import app.text.run.CharStyle;
import app.text.run.GlyphLayout;
import app.text.run.GlyphPainter;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doc.model.DocumentModel;
import app.geom.render.Container2;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import app.view.model.node.RangePainter;
import app.view.layout.TextRenderer;
import app.style2.WpDocument;
import app.editor.input.DocumentViewUtils;
import app.editor.input.LockedTextHelper;
import app.doc.layout.DocumentHelper2;
import app.mark.BookmarkManager;
import app.comment.nav.CommentSorter;
import app.writer.render.frame.FrameHelper;
import app.writer.render.markup.MarkupTool;
import app.ui.shape.MarkManager;
import app.writer.layout.spacing.TextSpacingAdjuster;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.PooledGraphics;
import emo.system.AppContext2;
import app.text.layout3.LayoutUtils;
import app.text.layout3.TextFrame;
import app.text.layout3.PageLayout3;
import app.text.layout3.TextRun7;

public class LineNode extends BaseLayout implements Poolable, GlyphLayout, TextRenderer {

   private int layoutMode;
   /**
    * Height or width used to clip the line when the chosen parent has type 2 and this value is
    * above zero.
    */
   protected float fixedExtent;
   public float ascent4;
   protected int startOffset;
   protected int length;
   /**
    * Extra painter drawn after the children and borders in paintContent. Set through setPainter
    * and may be null.
    */
   protected GlyphPainter decorator;
   /**
    * Set once layoutPaints has run, so later paints skip that step.
    */
   protected boolean dirty2;
   /**
    * Forces the overflow clip even when no overflow value is negative.
    */
   protected boolean clipped;
   private float ascent3;

   /**
    * Shared by paint (simple false) and paintAll (simple true). A simple pass, or one on
    * PooledGraphics, skips the decoration layers that are gated by decorate. The early returns
    * happen before the clip is saved or changed, so they leave the graphics untouched.
    */
   public synchronized void paintContent(FontConfig g, LayoutParams params, float x, float y, float scale, boolean simple) {
      if(this.hidden) {
         return;
      }

      DocumentModel doc = this.getDocument();
      if(doc == null) {
         return;
      }

      boolean pooled = g instanceof PooledGraphics;
      TextEditor view = (TextEditor)this.getComponent();
      if(view == null) {
         return;
      }

      Shape clip = g.getClip();
      Rectangle bounds = clip.getBounds();
      // Runs layoutPaints at the line's current offsets the first time, then sets the flag so it
      // is not repeated.
      if(!this.dirty2) {
         this.layoutPaints(this.offsetX, this.offsetY);
         this.dirty2 = true;
      }

      // These document offsets bound every range painter called below.
      long start = this.getStartOffset(doc);
      long end = this.getEndOffset(doc);
      float leadInset = 0.0F;
      float trailInset = 0.0F;
      LayoutNode parent = this.getParent();
      int type = parent.getType();
      if(type == 2) {
         // prefer the nearest ancestor of type 3
         for(LayoutNode ancestor = parent.getParent(); ancestor != null; ancestor = ancestor.getParent()) {
            int ancestorType = ancestor.getType();
            if(ancestorType == 3) {
               type = ancestorType;
               parent = ancestor;
               break;
            }
         }
      }

      // The border comes from whichever parent was chosen above. Its side sizes plus fixed sizes
      // are added to the insets when the line starts or ends the range.
      PooledFrameBorder border = (PooledFrameBorder)parent.getColorModel();
      Container2 container = this.getContainer();
      // Directions other than 0 and 1 clip along x, as intersects also treats them. The else
      // branch clips along y.
      if(this.direction != 0 && this.direction != 1) {
         // Clips only when the line overflows sideways or is marked clipped. It is skipped when
         // the container's bounds have widowControl set together with startOffset 0, and when the
         // document style type is 12.
         if((this.overflowLeft < 0.0F || this.overflowRight < 0.0F || this.clipped) && (container == null || container.getBounds() == null || !container.getBounds().widowControl || container.getBounds().startOffset != 0) && doc.getStyleType() != 12) {
            float origin = this.getOrigin((byte)0);
            // atStart and atEnd tell whether this line holds the first or last offset of its
            // range. Only those edges get the parent's inset and border added.
            boolean atStart = start == this.getRangeStart(doc);
            boolean atEnd = end >= this.getRangeEnd(doc);
            // With container bounds endOffset 1, the parent's flow direction decides which end
            // gets the lead or trail inset. This happens only for a type 3 parent.
            if(container != null && container.getBounds() != null && container.getBounds().endOffset == 1) {
               if((atStart || atEnd) && type == 3) {
                  short flow = parent.getFlowDirection();
                  if(atStart && flow == 0 || atEnd && flow == 1) {
                     leadInset = parent.getLeftInset() + (border != null?border.getLeftSize() + border.fixedLeft:0.0F);
                  }

                  if(atStart && flow == 1 || atEnd && flow == 0) {
                     trailInset = parent.getRightInset() + (border != null?border.getRightSize() + border.fixedRight:0.0F);
                  }
               }

               // Rounding worked through: x=10, origin=5, leadInset=2, scale=1.5 gives left=19.5
               // and leftPixel=20. With extent 40 and no trail inset, the width is
               // 82.5-19.5-0.5+0.5=63, plus 2, so 65. The clip starts one pixel early to cover
               // rounding.
               float left = (x + origin - leadInset) * scale;
               int leftPixel = (int)(left + 0.5F);
               // Skipped only when both the container index is 18 and the graphics are pooled.
               if(container.getIndex() != 18 || !pooled) {
                  g.clipRect(leftPixel - 1, bounds.y, (int)((x + origin + this.getExtent((byte)0) + trailInset) * scale - left + (left - leftPixel) + 0.5F) + 2, bounds.height);
               }
            } else {
               // Without the endOffset 1 case, this line's own direction picks the sides.
               // Direction 3 puts the start inset on the left and direction 2 puts it on the
               // right.
               if(atStart && this.direction == 3 || atEnd && this.direction == 2) {
                  leadInset = parent.getLeftInset() + (border != null?border.getLeftSize() + border.fixedLeft:0.0F);
               }

               if(atStart && this.direction == 2 || atEnd && this.direction == 3) {
                  trailInset = parent.getRightInset() + (border != null?border.getRightSize() + border.fixedRight:0.0F);
               }

               if(container != null && container.getIndex() == 18) {
                  // A container with index 18 is cast to TextFrame. It is clipped only when its
                  // visible flag is set and the graphics are not pooled, and only the right side
                  // gets the margin.
                  if(((TextFrame)container).isVisibleFlag() && !pooled) {
                     // The margin grows with zoom above 1. Scale 2 gives 6 and scale 1 or less
                     // gives 4.
                     float margin = scale > 1.0F?3.0F * scale:4.0F;
                     g.clipRect((int)((x + origin - leadInset) * scale + 0.5F) - 1, bounds.y, (int)((x + origin + this.getExtent((byte)0) + trailInset) * scale - (x + origin - leadInset) * scale + 0.5F + margin), bounds.height);
                  }
               } else {
                  float margin = scale > 1.0F?3.0F * scale:4.0F;
                  // The margin is applied on both sides: the left edge moves left by the margin
                  // and the width grows by twice the margin.
                  g.clipRect((int)((x + origin - leadInset) * scale + 0.5F - margin) - 1, bounds.y, (int)((x + origin + this.getExtent((byte)0) + trailInset) * scale - (x + origin - leadInset) * scale + 0.5F + margin * 2.0F), bounds.height);
               }
            }
         }

         // type is still 2 only when no type 3 ancestor was found. A type 29 great-grandparent
         // supplies the extent through getSize2 in place of fixedExtent.
         if(type == 2 && this.fixedExtent > 0.0F) {
            float extent = this.fixedExtent;
            if(this.getParent().getParent() != null && this.getParent().getParent().getParent() != null && this.getParent().getParent().getParent().getType() == 29) {
               extent = this.getParent().getParent().getParent().getSize2();
            }

            // Direction 2 cuts the clip below the extent, direction 3 keeps the band that ends at
            // the line's far edge, and any other direction passes the extent unscaled as the
            // height.
            if(this.direction == 2) {
               g.clipRect(bounds.x, bounds.y, bounds.width, (int)((y + this.offsetY - this.getTopInset() + extent) * scale) - bounds.y);
            } else if(this.direction == 3) {
               g.clipRect(bounds.x, (int)((y + this.offsetY + this.getExtent((byte)1) - this.fixedExtent) * scale), bounds.width, (int)((y + extent) * scale));
            } else {
               g.clipRect(bounds.x, (int)((y + this.offsetY + this.getExtent((byte)1) - this.fixedExtent) * scale), bounds.width, (int)extent);
            }
         }
      } else {
         // Same rule as the horizontal case but on the y axis. Here lead and trail follow start
         // and end directly, with no direction check.
         if((this.overflowTop < 0.0F || this.overflowBottom < 0.0F || this.clipped) && (container == null || container.getBounds() == null || !container.getBounds().widowControl || container.getBounds().startOffset != 0) && doc.getStyleType() != 12) {
            float origin = this.getOrigin((byte)1);
            if(start == this.getRangeStart(doc)) {
               leadInset = parent.getTopInset() + (border != null?border.getTopSize() + border.fixedTop:0.0F);
            }

            if(end >= this.getRangeEnd(doc)) {
               trailInset = parent.getBottomInset() + (border != null?border.getBottomSize() + border.fixedBottom:0.0F);
            }

            if(container != null && container.getBounds() != null && container.getBounds().endOffset == 1) {
               float top = (y + origin - leadInset) * scale;
               int topPixel = (int)(top + 0.5F);
               if(container.getIndex() != 18 || !pooled) {
                  g.clipRect(bounds.x, topPixel - 1, bounds.width, (int)((y + origin + this.getExtent((byte)1) + trailInset) * scale - top + (top - topPixel) + 0.5F) + 2);
               }
            } else if(container != null && container.getIndex() == 18) {
               if(((TextFrame)container).isVisibleFlag() && !pooled) {
                  float margin = scale > 1.0F?3.0F * scale:4.0F;
                  g.clipRect(bounds.x, (int)((y + origin - leadInset) * scale + 0.5F) - 1, bounds.width, (int)((y + origin + this.getExtent((byte)1) + trailInset) * scale - (y + origin - leadInset) * scale + 0.5F + margin));
               }
            } else {
               float margin = scale > 1.0F?3.0F * scale:4.0F;
               g.clipRect(bounds.x, (int)((y + origin - leadInset) * scale + 0.5F) - 1, bounds.width, (int)((y + origin + this.getExtent((byte)1) + trailInset) * scale - (y + origin - leadInset) * scale + 0.5F + margin));
            }
         }

         // The extent bounds the clip's right edge. A type 29 great-grandparent supplies it
         // through getSize, not getSize2.
         if(type == 2 && this.fixedExtent > 0.0F) {
            float extent = this.fixedExtent;
            if(this.getParent().getParent() != null && this.getParent().getParent().getParent() != null && this.getParent().getParent().getParent().getType() == 29) {
               extent = this.getParent().getParent().getParent().getSize();
            }

            g.clipRect(bounds.x, bounds.y, (int)((x + this.offsetX - this.getLeftInset() + extent) * scale) - bounds.x, bounds.height);
         }

         // For an index 18 container with negative overflowLeft, the current clip is widened
         // leftward. With overflowLeft -3 and scale 2, x moves 6 pixels left and the width grows
         // by 6. setClip replaces the clip rather than intersecting it.
         if(container != null && container.getIndex() == 18 && this.overflowLeft < 0.0F) {
            Rectangle clipBounds = g.getClip().getBounds();
            g.setClip((int)(clipBounds.x + this.overflowLeft * scale), clipBounds.y, (int)(clipBounds.width - this.overflowLeft * scale), clipBounds.height);
         }
      }

      // 0 stands for no container, so later index checks still work without a null check.
      int containerIndex = container != null?container.getIndex():0;
      // Printing paints the range through RangeOperations. On screen, handler 21 is cast to
      // TextSpacingAdjuster and paints the spacing. Neither runs on pooled graphics, during an
      // active ShapeUtil session, or in container index 27.
      if(container != null && containerIndex != 27 && !pooled && !ShapeUtil.isSessionActive()) {
         if(g.isPrinting()) {
            RangeOperations.paintRange(g, this.getStartOffset(doc), this.getEndOffset(doc), (TextEditor)this.getComponent(), this, x, y, scale);
         } else {
            ((TextSpacingAdjuster)doc.getHandler(21)).paintSpacing(g, start, end, (TextEditor)this.getComponent(), this, x, y, scale);
         }
      }

      this.paintLayout(g, x, y, scale);
      MarkupTool.paintMarkup(g, this, x, y, scale);
      // Gates the range painter, object 0 and object 23 layers further down.
      boolean decorate = false;
      if(!simple && !pooled) {
         decorate = true;
         boolean hideBackground = false;
         // Mode -1 follows the document's background setting, 0 hides, 1 shows, and any other
         // value leaves the background shown.
         int mode = view.getDocument().getLayoutView().getMode();
         if(mode == -1) {
            hideBackground = !DocumentViewUtils.isDocBackgroundDisabled(view.getDocument());
         } else if(mode == 0) {
            hideBackground = true;
         } else if(mode == 1) {
            hideBackground = false;
         }

         if(this.width > 0.0F && containerIndex != 27 && !hideBackground) {
            BookmarkManager bookmarks = (BookmarkManager)doc.getHandler(23);
            if(bookmarks != null) {
               bookmarks.paintRangeBackground(g, start, end, view, doc, this, x, y, scale);
            }
         }
      } else if(OfdExporter.isOfdGraphics(g.getCanvas())) {
         ControlCanvas canvas = (ControlCanvas)g.getCanvas();
         Rectangle2D.Float area = LayoutUtils.computeBounds(view, this, x, y);
         if(this.direction == 0) {
            if(FrameUtils.isFrameAt(this.getDocument(), this.getStartOffset(this.getDocument())) && this.findAncestorByKind(this) != null) {
               canvas.drawAt(area.y, this.findAncestorByKind(this).getHeightValue());
            } else {
               canvas.drawAt(area.y, area.height);
            }
         } else {
            canvas.drawAt(area.x, area.width);
         }
      }

      // Handlers 8, 24 and 25 are each painted only when the document has that handler.
      if(doc.hasHandler(8)) {
         DocumentHelper2.paintObject(g, start, end, this, 8, x, y, scale);
      }

      if(doc.hasHandler(24)) {
         DocumentHelper2.paintObject(g, start, end, this, 24, x, y, scale);
      }

      if(doc.hasHandler(25)) {
         DocumentHelper2.paintObject(g, start, end, this, 25, x, y, scale);
      }

      // Children are painted unless hasAdjacentFlag holds. When the parent has type 40, the offset
      // along one axis is left out: y for these directions and x for directions 0 and 1.
      if(container != null && !this.hasAdjacentFlag(this)) {
         if(this.direction != 0 && this.direction != 1) {
            if(this.getParent() != null && this.getParent().getType() == 40) {
               LayoutUtils.paintChildren(g, this, doc, container, x, y + this.offsetY, scale);
            } else {
               LayoutUtils.paintChildren(g, this, doc, container, x + this.offsetX, y + this.offsetY, scale);
            }
         } else if(this.getParent() != null && this.getParent().getType() == 40) {
            LayoutUtils.paintChildren(g, this, doc, container, x + this.offsetX, y, scale);
         } else {
            LayoutUtils.paintChildren(g, this, doc, container, x + this.offsetX, y + this.offsetY, scale);
         }
      }

      // Paints selection and object 0 only in a full, unpooled pass when component 0 exists. Also
      // requires the container index not to be 27, the document to be edit-locked, and the root
      // node not to be range-locked.
      if(!simple && !pooled && DocumentHelper2.hasComponentAt(0, doc) && containerIndex != 27 && LockedTextHelper.isEditLocked(view.getDocument()) && !LockedTextHelper.isRangeLocked(view.getRootNode())) {
         LayoutUtils.paintSelection(g, start, end, view, doc, this, x, y, scale);
         DocumentHelper2.paintObject(g, start, end, this, 0, x, y, scale);
      }

      // Marks are dropped when a group F style has a ShapeUtil session active, or when PageLayout3
      // reports the line inside a container.
      boolean paintMarks = true;
      if(EditorHelper.isGroupF(doc.getStyleType()) && ShapeUtil.isSessionActive() || PageLayout3.getInstance().isInsideContainer(this)) {
         paintMarks = false;
      }

      if(paintMarks && pooled && container != null) {
         // On pooled graphics, marks also need the container bounds to be dirty.
         paintMarks &= container.getBounds().dirty;
      }

      if(paintMarks) {
         if(!pooled) {
            DocumentHelper2.paintObject(g, start, end, this, 5, x, y, scale);
         }

         if(this.width > 0.0F && DocumentHelper2.hasComments(doc, start) && containerIndex != 27 && containerIndex != 98) {
            ((CommentSorter)doc.getHandler(3)).paintHighlight(g, start, end, view, doc, this, x, y, scale);
         }
      }

      if(!pooled && view.getDocument().getSettings().mode == 0 && doc instanceof WpDocument && doc.hasHandler(23) && this.getContainer().getIndex() != 27) {
         BookmarkManager bookmarks = (BookmarkManager)doc.getHandler(23);
         if(bookmarks != null) {
            bookmarks.paintRangeHighlight(g, start, end, view, doc, this, x, y, scale);
         }
      }

      // The base layout paints after these overlays, so it draws over them.
      super.paint(g, params, x, y, scale);

      // Each child with a border triggers one drawLabel at the line's own origin, using the insets
      // computed for the clip. shouldPaintSegment can suppress it.
      for(LayoutNode child = this.getFirstChild(); child != null; child = child.getPrevious()) {
         PooledFrameBorder childBorder = (PooledFrameBorder)child.getColorModel();
         if(childBorder != null && this.shouldPaintSegment(this, child, doc)) {
            this.drawLabel(g, x, y, scale, childBorder, leadInset, trailInset);
         }
      }

      if(this.decorator != null) {
         this.decorator.draw(g, x, y, scale);
      }

      // Baseline defaults to 0 when there is no container or no bounds style.
      byte baseline = 0;
      RangePainter rangePainter = null;
      if(container != null) {
         rangePainter = container.getRange();
         CharStyle style = container.getBounds();
         if(style != null) {
            baseline = style.baseline;
         }
      }

      if(decorate) {
         if(rangePainter != null) {
            rangePainter.drawElement(doc, g, this, x, y, start, end, scale);
         }

         if(!LayoutUtils.isCellView(this) && containerIndex != 27) {
            DocumentHelper2.paintObject(g, start, end, this, 0, x, y, scale);
         }
      }

      // Marks for object -1 are painted on non-pooled graphics, and on pooled graphics only when
      // the baseline and settings match. Lines whose parent is a FrameBox never get them.
      if((!pooled || baseline == 1 && !EditorHelper.isAutoSpacing(view.getDocument()) || baseline == 0 && (view.getDocument().getSettings().mode == -1 || view.getDocument().getSettings().mode == 1)) && !(this.getParent() instanceof FrameBox)) {
         long markStart = start;
         long markEnd = end;
         AppContext2 context = ((WpDocument)doc).getAppContext();
         int runState = doc.getEditor().getRunState(this.attrRange);
         // When the document is editable, the run state of attrRange is 1 and the range is not
         // dirty, the mark span narrows to attrRange's caret X and Y.
         if(!context.readOnly && runState == 1 && !((FtRangeAttr)this.attrRange).isDirty()) {
            markStart = this.attrRange.getCaretX(doc);
            markEnd = this.attrRange.getCaretY(doc);
         }

         DocumentHelper2.paintObject(g, markStart, markEnd, this, -1, x, y, scale);
      }

      if(paintMarks && containerIndex != 27 && containerIndex != 98) {
         DocumentHelper2.paintObject(g, start, end, this, 3, x, y, scale);
      }

      if(doc.hasHandler(19)) {
         FrameHelper.paintFrame(g, this, x, y, scale);
      }

      // The last argument is true only for pooled graphics that are not OFD.
      if(containerIndex != 27) {
         ((MarkManager)doc.getHandler(0)).paintShading(g, start, end, (TextEditor)this.getComponent(), doc, this, x, y, scale, pooled && !OfdExporter.isOfdGraphics(g));
      }

      if(decorate) {
         DocumentHelper2.paintObject(g, start, end, this, 23, x, y, scale);
      }

      // Resets the OFD canvas position recorded earlier in this pass.
      if(OfdExporter.isOfdGraphics(g)) {
         ((ControlCanvas)g.getCanvas()).drawAt(0.0F, 0.0F);
      }

      // Every clipRect above narrowed g's clip. Restoring the clip saved at the start keeps it
      // from leaking into the next node's paint.
      g.setClip(clip);
   }

   /**
    * Returns true for any node except a TextRun7 with break kind 1. Such a run is painted only if
    * a neighbour breaks the chain of kind 1 or 2 runs. For example, when every neighbour checked
    * is a run of kind 2, the result is false.
    */
   public boolean shouldPaintSegment(LineNode line, LayoutNode node, DocumentModel doc) {
      boolean paint = true;
      if(node instanceof TextRun7 && ((TextRun7)node).getBreakKind() == 1) {
         paint = false;
         LayoutNode sibling = node.getPrevious();
         long lineEnd = line.getEndOffset(doc);

         // Walks getPrevious siblings that end at or before the line end. A non-run or a run of
         // another break kind allows painting.
         for(; sibling != null && sibling.getEndOffset(doc) <= lineEnd; sibling = sibling.getPrevious()) {
            if(!(sibling instanceof TextRun7)) {
               paint = true;
               break;
            }

            byte kind = ((TextRun7)sibling).getBreakKind();
            if(kind != 1 && kind != 2) {
               paint = true;
               break;
            }
         }

         LayoutNode otherSibling = node.getNext();
         long lineStart = line.getStartOffset(doc);

         // Walks getNext siblings while they have a border and start at or after the line start.
         // The first one that qualifies returns true at once.
         for(; otherSibling != null && ((PooledFrameBorder)otherSibling.getColorModel() != null && otherSibling.getStartOffset(doc) >= lineStart); otherSibling = otherSibling.getNext()) {
            if(!(otherSibling instanceof TextRun7)) {
               return true;
            }

            byte kind = ((TextRun7)otherSibling).getBreakKind();
            if(kind != 1 && kind != 2) {
               return true;
            }
         }

         return paint;
      }

      return paint;
   }

   @Override
   public void drawFontText(FontConfig g, float x, float y, float scale, long offset, long count, AttributeSet2 attrs) {
      LayoutNode child = this.getChildAt(offset);
      long current = offset;
      long limit = offset + count;
      long rangeStart = offset;
      long rangeEnd = limit;
      DocumentModel doc = this.getDocument();
      long lineEnd = this.getEndOffset(doc);
      if (child != null) {
         long childStart = child.getStartOffset(doc);
         long childEnd = child.getEndOffset(doc);

         while (current < limit && child != null && current <= childEnd && limit > childStart) {
            long partStart = childStart > offset ? childStart : offset;
            long partEnd = childEnd < limit ? childEnd : limit;
            if (child == null) {
               return;
            }

            if (child instanceof TextRenderer) {
               ((TextRenderer) child).drawFontText(g, x, y, scale, partStart, partEnd - partStart, attrs);
            }

            // Stops once a child reaching the line's end has been drawn.
            if (childEnd == lineEnd) {
               return;
            }

            LayoutNode next;
            // When a field sits at the child's end, the next child comes from getPrevious instead
            // of a lookup by offset.
            if (DocumentHelper2.hasFieldsIn(doc, childEnd, childEnd)) {
               next = child.getPrevious();
            } else {
               next = this.getChildAt(childEnd);
            }

            // Returning when the same child comes back prevents an endless loop.
            if (next == null || next == child) {
               return;
            }

            child = next;
            current = childEnd;
            childStart = child.getStartOffset(doc);
            childEnd = child.getEndOffset(doc);
         }
      }
   }

   @Override
   public void measureFontText(FontConfig g, float x, float y, float scale, AttributeSet2 attrs) {
      for(LayoutNode child = this.getFirstChild(); child != null; child = child.getPrevious()) {
         if(child instanceof TextRenderer) {
            ((TextRenderer)child).measureFontText(g, x, y, scale, attrs);
         }
      }

   }

   @Override
   public void paint(FontConfig g, LayoutParams params, float x, float y, float scale) {
      this.paintContent(g, params, x, y, scale, false);
   }

   @Override
   public void paintAll(FontConfig g, LayoutParams params, float x, float y, float scale) {
      this.paintContent(g, params, x, y, scale, true);
   }

   @Override
   public boolean intersects(float left, float top, float areaWidth, float areaHeight) {
      float right = areaWidth + left;
      float bottom = areaHeight + top;
      boolean vertical = this.direction == 0 || this.direction == 1;
      float minX = this.offsetX - this.overflowLeft;
      float minY = this.offsetY - this.overflowTop;
      float maxX = this.width + this.offsetX + this.overflowRight;
      float maxY = this.height + this.offsetY + this.overflowBottom;
      if(!vertical && minX < right && left <= maxX || vertical && top <= maxY && minY < bottom) {
         return true;
      }

      return false;
   }

   /**
    * Paints only the base layout, without any of paintContent's layers.
    */
   public void paintBase(FontConfig g, LayoutParams params, float x, float y, float scale) {
      super.paint(g, params, x, y, scale);
   }

   public void setPainter(GlyphPainter painter) {
      this.decorator = painter;
   }

   @Override
   public LayoutNode getChildAtOffset(long offset, boolean forward) {
      DocumentModel doc = this.getDocument();
      if(doc == null) {
         return null;
      }

      long end = -1L;
      long start = -1L;
      LayoutNode child = null;
      boolean searching = true;
      boolean inclusive = false;
      // Upper bound for the stepped offset, taken from the original offset.
      long limit = doc.clampOffset(offset);

      while(searching) {
         for(child = this.getFirstChild(); child != null; child = child.getPrevious()) {
            long childStart = child.getStartOffset(doc);
            long childEnd = child.getEndOffset(doc);
            if(childStart < offset && offset < childEnd || childStart == offset && (!forward || inclusive) || offset == childEnd && (forward || inclusive)) {
               searching = false;
               break;
            }
         }

         if(child == null) {
            // retry once accepting both boundaries, then step the offset within this node's range
            if(!inclusive) {
               inclusive = true;
               continue;
            }

            // On the first miss the line's range is read. An offset inside it that is not at the
            // wrong edge for the direction is stepped one position and the search repeats.
            // Otherwise null is returned.
            if(end == -1L) {
               end = this.getEndOffset(doc);
               start = this.getStartOffset(doc);
               if(offset >= start && offset <= end && offset <= limit && (offset != limit || forward) && (offset != start || !forward) && (offset != end || forward)) {
                  // Going forward from the line end, the offset steps back one first so
                  // getNextOffset stays inside the range.
                  if(offset == end && forward) {
                     --offset;
                  }

                  if(forward) {
                     offset = doc.getNextOffset(offset);
                  } else {
                     offset = doc.getPreviousOffset(offset);
                  }
                  continue;
               }

               return child;
            }

            // Later misses step forward from offset-1, so a forward step is measured from the
            // position just before the current offset.
            if(offset >= start && offset <= end && offset <= limit && (offset != limit || forward) && (offset != start || !forward) && (offset != end || forward)) {
               if(forward) {
                  offset = doc.getNextOffset(offset - 1L);
               } else {
                  offset = doc.getPreviousOffset(offset);
               }
               continue;
            }

            return child;
         }
      }

      return child;
   }

   /**
    * Offset rules match getChildAtOffset, except that the start edge is never accepted going
    * forward, even on the inclusive pass. Unlike getChildAtOffset, it does not check for a missing
    * document.
    */
   public LayoutNode findChildBefore(long offset, boolean forward) {
      DocumentModel doc = this.getDocument();
      long end = -1L;
      long start = -1L;
      LayoutNode child = null;
      boolean searching = true;
      boolean inclusive = false;
      long limit = doc.clampOffset(offset);

      while(searching) {
         child = this.getFirstChild();
         while(child != null) {
            long childStart = child.getStartOffset(doc);
            long childEnd = child.getEndOffset(doc);
            if((childStart >= offset || offset >= childEnd) && (childStart != offset || forward) && (offset != childEnd || !forward && !inclusive)) {
               child = child.getPrevious();
               continue;
            }

            // Only a type 41 line that spans the offset descends into a matching child. The child
            // must not be a TextRun7 and must have a first child that is not of type 13. Otherwise
            // the match ends the search.
            if(child instanceof TextRun7 || this.getType() != 41 || this.getStartOffset(doc) > offset || this.getEndOffset(doc) <= offset || child.getFirstChild() == null || child.getFirstChild().getType() == 13) {
               searching = false;
               break;
            }

            // descend into the matching child's own children
            child = child.getFirstChild();
         }

         if(child == null) {
            if(!inclusive) {
               inclusive = true;
               continue;
            }

            if(end == -1L) {
               end = this.getEndOffset(doc);
               start = this.getStartOffset(doc);
               if(offset >= start && offset <= end && offset <= limit && (offset != limit || forward) && (offset != start || !forward) && (offset != end || forward)) {
                  if(offset == end && forward) {
                     --offset;
                  }

                  if(forward) {
                     offset = doc.getNextOffset(offset);
                  } else {
                     offset = doc.getPreviousOffset(offset);
                  }
                  continue;
               }

               return child;
            }

            if(offset >= start && offset <= end && offset <= limit && (offset != limit || forward) && (offset != start || !forward) && (offset != end || forward)) {
               if(forward) {
                  offset = doc.getNextOffset(offset - 1L);
               } else {
                  offset = doc.getPreviousOffset(offset);
               }
               continue;
            }

            return child;
         }
      }

      return child;
   }

   /**
    * Single pass using the first-pass edge rules of getChildAtOffset, with no retry or stepping.
    * Returns null when no child matches.
    */
   public LayoutNode findFirstAfter(DocumentModel doc, long offset, boolean forward) {
      Object result = null;
      LayoutNode child;

      for(child = this.getFirstChild(); child != null; child = child.getPrevious()) {
         long childStart = child.getStartOffset(doc);
         long childEnd = child.getEndOffset(doc);
         if(childStart < offset && offset < childEnd || childStart == offset && !forward || offset == childEnd && forward) {
            break;
         }
      }

      return child;
   }

}
