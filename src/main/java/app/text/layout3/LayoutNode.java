package app.text.layout3;

import app.attrs.BitMaskUtil;
import java.awt.Font;
import java.awt.Paint;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import app.text.run.BaseLayout;
import app.text.run.BufferState;
import app.text.run.CharStyle;
import app.text.run.GlyphLayout;
import app.text.run.GlyphPainter;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.pool.Poolable;
import app.pool.Segment;
import app.view.layout.TextRenderer;
import app.attrs.AttributeSet2;
import app.draw.pattern.FrameRenderer;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.CellRef;
import app.shape.draw.TextFormatUtils;
import app.common.spacing.SpacingConstants;
import app.style2.AttrStyleManager;
import emo.commonkit.font.CompositeFontMetrics;
import app.frame.host.HostFrame;
import app.constants2.GlyphSpacing;
import app.doc.util.EditorHelper;
import app.style2.TextEditUtil;
import emo.commonkit.font.FontFeatureUtil;
import emo.commonkit.font.FontLayoutUtil;
import g.a2.b.text.TextElement;
import app.text.run.FillStyle;
import game.commonkit.DlgUtility;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontUtils;
import emo.ebeans.UIConstants;
import app.text.util.CharClassUtil;
import app.attrs.DecodedText;
import app.attrs.CellFormat;
import app.attrs.FtRangeAttr;
import app.geom.render.ViewNode;
import app.geom.render.Bounds;
import app.geom.render.LayoutParams;
import app.draw.pattern.PooledFrameBorder;
import app.style2.WpDocument;
import app.ui.shape.MarkManager;
import app.ui.shape.ShapeElement;
import emo.system.AppContext2;
import java.util.ArrayList;
import app.attrs.TextDocument;
import app.editor.input.SelectionUtil;
import app.writer.layout.spacing.TextSpacingAdjuster;
import game.commonkit.SheetFormulaUtil;
import app.gfx.values.LayoutDefaults;
import app.shape.draw.ShapeUtil;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.TextFontMetrics;
import emo.file.print.PrintState;
import app.config.AppConfig;
import app.attrs.FormatOptions;
import app.core.util.LayoutUtil;
import app.text.attr.AttrUtil;
import app.doc.model.DocumentNode;
import app.text.layout3.TextRun7;
import app.text.layout3.OffsetValueTable;
import app.layout2.DelimiterDrawer;
import app.layout2.FrameBox;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import app.export.canvas.ControlCanvas;
import g.x.b.OfdExporter;
import app.frame.util.FrameUtils;
import app.doc.util.TextEditor;
import app.geom.render.Container2;
import app.view.model.node.RangePainter;
import app.editor.input.DocumentViewUtils;
import app.editor.input.LockedTextHelper;
import app.doc.layout.DocumentHelper2;
import app.mark.BookmarkManager;
import app.comment.nav.CommentSorter;
import app.writer.render.frame.FrameHelper;
import app.writer.render.markup.MarkupTool;
import emo.commonkit.font.PooledGraphics;

/**
 * A layout node that lines up its child leaves and places itself against its parent box.
 *
 * A line of CellRef children. It measures them into a line box and adds line-spacing insets to
 * itself and to any AttrOps passed in.
 */
// This file shows one part of the class: child layout and alignment, decoration placement,
// leading-item placement and range text extraction. Members used here but declared elsewhere:
// public int getType()
// public long getStartX(DocumentModel model)
// public long getEndX(DocumentModel model)
// protected RunSpan breakAndJustify(CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, float amount)
// protected RunSpan breakLine(CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, float amount)
// public float getRatio()
// public BufferState getRangeInfo()
// public void drawFontText(FontConfig font, float x, float y, float w, long start, long end, AttributeSet2 attrs)
// public void measureFontText(FontConfig font, float x, float y, float w, AttributeSet2 attrs)
// protected void layoutChildren(CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, TextObject textObj, float amount, short kind)
// public float getLeading()
/**
 * A line whose children are CellRef runs. layoutChildren measures the runs, sets each one's y, and
 * sets the line's ascent, lineHeight and totalAdvance.
 *
 * A line of laid-out children. Whitespace, justification points and compressed positions are read
 * from the document text starting at startOffset for length characters.
 *
 * A pooled line node that measures its child runs per font slot and sets the line's ascent and
 * total height. It then places each child vertically within that height.
 */
public class LayoutNode extends BaseLayout implements Poolable, GlyphLayout, TextRenderer, ViewNode {

	protected float fixedExtent;

	protected int layoutMode;

	private float leading;

	protected float ascent;

   /**
    * Set by the line layout passes and read by the alignment and spacing steps, which see 0 if
    * they run first.
    */
   private float ascent2;
	private float ascent3;

	public byte align;

	public float ascent4;

    /**
     * While true, release leaves the node out of the pool.
     */
    protected boolean visible = true;
	protected boolean dirty;

	protected boolean dirty2;

	protected boolean cellFixed;

	protected boolean hasBreak;

	protected boolean clipped;

    /**
     * Gates the non-layout path of layoutLine. layoutLine clears it after every pass that reaches
     * alignment.
     */
    private boolean closing;

	protected OffsetValueTable layoutParams;

	protected int startOffset;

	protected int length;

	private int flags;

	private boolean breakable;

	/*
	 * Measures of the last layout pass over the line, kept between its steps: the line's height
	 * and the total height of its content, the advance summed over its children, the widths taken
	 * by its content, the offsets of the alignment and of the caret, and the extra leading.
	 */
	protected float lineHeight;

	protected float totalHeight;

	protected float maxLineHeight;

	protected float totalAdvance;

	protected float totalWidth;

	protected float extraWidth;

	protected float extraHeight;

	protected float alignOffset;

	protected float cursorX;

	protected float extraLeading;

   /**
    * There is no width limit until one is set.
    */
   private float limitWidth = Float.MAX_VALUE;

	private int firstLine;

	protected float indent;

	protected float spacing;

	private BufferState breakInfo;

	protected byte direction;

	protected float baseline;

	private long cursorOffset;

	private RulerIndentMarker firstChild;

	/** The space added above and below the line by its spacing; see applyLineSpacing. */
	private float topSpace;

	private float bottomSpace;

	private List items;

    /**
     * Flat list of boxed Integer pairs: even index is a start offset, the next is its exclusive
     * end. inExcludedRange reads it two at a time, so the size must stay even.
     */
    private Vector breakOffsets;

	private Hashtable attributeCache;

	private Segment lineSpacing;

	private Paint[] paints;

	protected GlyphPainter decorator;

	private boolean deferred;

	private float[] paintBounds;

	private byte alignment;
	private int cellIndex;
	private boolean compressed;

	private boolean frozen;
	private boolean breakOnly;


	protected LayoutNode(TextRun source) {
		setSource(source);
	}

	/*-------------------------------------------------------*\
	|*			View tree methods			 *|
	\*-------------------------------------------------------*/

    @Override
    public ViewNode getParent() {
        return (ViewNode) super.getParent();
    }

    @Override
    public ViewNode getPrevious() {
        return (ViewNode) super.getPrevious();
    }

    @Override
    public ViewNode getNext() {
        return (ViewNode) super.getNext();
    }

    @Override
    public ViewNode getFirst() {
        return (ViewNode) super.getFirst();
    }

    @Override
    public ViewNode getLast() {
        return (ViewNode) super.getLast();
    }

    /**
     * The caret bounds of the child that holds the offset, moved by this node's position; a node
     * without such a child answers with its own left edge and height.
     */
    @Override
    public synchronized Bounds locateBounds(long offset, boolean back, Bounds target) {
        app.geom.render.LayoutNode child = getChildAtOffset(offset, back);
        if (child instanceof ViewNode) {
            Bounds bounds = ((ViewNode) child).locateBounds(offset, back, target);
            if (bounds != null) {
                bounds.x += x;
                bounds.y += y;
            }
            return bounds;
        }
        if (target == null) {
            target = new Bounds();
        }
        target.setBounds(x, y, 0.0F, height);
        return target;
    }

   @Override
   public void paint(FontConfig g, LayoutParams params, float x, float y, float scale) {
      // Full paint with all decorations.
      this.paintContent(g, params, x, y, scale, false);
   }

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

      // The incoming clip is saved here and restored as the last step. Every clipRect below only
      // narrows it, so any new return added after this point must restore it first.
      Shape clip = g.getClip();
      Rectangle bounds = clip.getBounds();
      // layoutPaints runs only while dirty2 is false. Setting the flag afterwards makes later
      // paints skip it.
      if(!this.dirty2) {
         this.layoutPaints(this.x, this.y);
         this.dirty2 = true;
      }

      long start = this.getStartOffset(doc);
      long end = this.getEndOffset(doc);
      float leadInset = 0.0F;
      float trailInset = 0.0F;
      app.geom.render.LayoutNode parent = this.getParent();
      int type = parent.getType();
      // When the parent is type 2, the nearest type 3 ancestor supplies the insets, border and
      // flow direction. If no such ancestor exists, the direct parent is kept.
      if(type == 2) {
         // prefer the nearest ancestor of type 3
         for(app.geom.render.LayoutNode ancestor = parent.getParent(); ancestor != null; ancestor = ancestor.getParent()) {
            int ancestorType = ancestor.getType();
            if(ancestorType == 3) {
               type = ancestorType;
               parent = ancestor;
               break;
            }
         }
      }

      PooledFrameBorder border = (PooledFrameBorder)parent.getColorModel();
      Container2 container = this.getContainer();
      // Directions 2 and 3 clip along x using the left and right overflow. Directions 0 and 1 (the
      // else branch) clip along y using the top and bottom overflow, which matches the axis that
      // intersects tests.
      if(this.direction != 0 && this.direction != 1) {
         // A clip is applied only when one side overflows negatively or the line is marked
         // clipped. It is skipped for style type 12 and when the container bounds have
         // widowControl set with startOffset 0.
         if((this.overflowLeft < 0.0F || this.overflowRight < 0.0F || this.clipped) && (container == null || container.getBounds() == null || !container.getBounds().widowControl || container.getBounds().startOffset != 0) && doc.getStyleType() != 12) {
            float origin = this.getOrigin((byte)0);
            // Parent insets and border sizes are added only on the side where the line starts or
            // ends the parent's range, so that side is not cut off.
            boolean atStart = start == this.getRangeStart(doc);
            boolean atEnd = end >= this.getRangeEnd(doc);
            if(container != null && container.getBounds() != null && container.getBounds().endOffset == 1) {
               if((atStart || atEnd) && type == 3) {
                  short flow = parent.getFlowDirection();
                  // Flow 0 puts the range start on the left; flow 1 swaps the sides.
                  if(atStart && flow == 0 || atEnd && flow == 1) {
                     leadInset = parent.getLeftInset() + (border != null?border.getLeftSize() + border.fixedLeft:0.0F);
                  }

                  if(atStart && flow == 1 || atEnd && flow == 0) {
                     trailInset = parent.getRightInset() + (border != null?border.getRightSize() + border.fixedRight:0.0F);
                  }
               }

               // The left edge is rounded to the nearest pixel, and the width adds back the
               // fraction lost by that rounding, plus one pixel of slack on each side (the -1 and
               // the +2). For example, with scale 2, a left edge of 10.3 and a right edge of 30.3,
               // left is 20.6 and leftPixel is 21. The clip starts at 20 and has width (int)(60.6
               // - 20.6 - 0.4 + 0.5) + 2 = 42, so it covers 20 to 62.
               float left = (x + origin - leadInset) * scale;
               int leftPixel = (int)(left + 0.5F);
               if(container.getIndex() != 18 || !pooled) {
                  g.clipRect(leftPixel - 1, bounds.y, (int)((x + origin + this.getExtent((byte)0) + trailInset) * scale - left + (left - leftPixel) + 0.5F) + 2, bounds.height);
               }
            } else {
               // Direction 3 puts the range start on the left; direction 2 puts the range end
               // there.
               if(atStart && this.direction == 3 || atEnd && this.direction == 2) {
                  leadInset = parent.getLeftInset() + (border != null?border.getLeftSize() + border.fixedLeft:0.0F);
               }

               if(atStart && this.direction == 2 || atEnd && this.direction == 3) {
                  trailInset = parent.getRightInset() + (border != null?border.getRightSize() + border.fixedRight:0.0F);
               }

               if(container != null && container.getIndex() == 18) {
                  // The cast relies on containers with index 18 being TextFrame instances.
                  if(((TextFrame)container).isVisibleFlag() && !pooled) {
                     // The margin grows with zoom only above scale 1: scale 2 gives 6, while scale
                     // 1 or below gives a fixed 4.
                     float margin = scale > 1.0F?3.0F * scale:4.0F;
                     g.clipRect((int)((x + origin - leadInset) * scale + 0.5F) - 1, bounds.y, (int)((x + origin + this.getExtent((byte)0) + trailInset) * scale - (x + origin - leadInset) * scale + 0.5F + margin), bounds.height);
                  }
               } else {
                  float margin = scale > 1.0F?3.0F * scale:4.0F;
                  // Outside index-18 containers the margin widens the clip on both sides: the
                  // start moves left by the margin and the width grows by twice the margin.
                  g.clipRect((int)((x + origin - leadInset) * scale + 0.5F - margin) - 1, bounds.y, (int)((x + origin + this.getExtent((byte)0) + trailInset) * scale - (x + origin - leadInset) * scale + 0.5F + margin * 2.0F), bounds.height);
               }
            }
         }

         // A type 2 parent with a positive fixedExtent adds a second clip at that extent. When the
         // great-grandparent is type 29, that node's size replaces the extent.
         if(type == 2 && this.fixedExtent > 0.0F) {
            float extent = this.fixedExtent;
            if(this.getParent().getParent() != null && this.getParent().getParent().getParent() != null && this.getParent().getParent().getParent().getType() == 29) {
               extent = this.getParent().getParent().getParent().getSize2();
            }

            if(this.direction == 2) {
               g.clipRect(bounds.x, bounds.y, bounds.width, (int)((y + this.y - this.getTopInset() + extent) * scale) - bounds.y);
            } else if(this.direction == 3) {
               g.clipRect(bounds.x, (int)((y + this.y + this.getExtent((byte)1) - this.fixedExtent) * scale), bounds.width, (int)((y + extent) * scale));
            } else {
               g.clipRect(bounds.x, (int)((y + this.y + this.getExtent((byte)1) - this.fixedExtent) * scale), bounds.width, (int)extent);
            }
         }
      } else {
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

         if(type == 2 && this.fixedExtent > 0.0F) {
            float extent = this.fixedExtent;
            if(this.getParent().getParent() != null && this.getParent().getParent().getParent() != null && this.getParent().getParent().getParent().getType() == 29) {
               extent = this.getParent().getParent().getParent().getSize();
            }

            g.clipRect(bounds.x, bounds.y, (int)((x + this.x - this.getLeftInset() + extent) * scale) - bounds.x, bounds.height);
         }

         // This uses setClip rather than clipRect, so the clip can grow beyond the previous one.
         // It grows to the left by the overflow. For example, overflowLeft -5 at scale 2 moves x
         // 10 pixels left and adds 10 to the width.
         if(container != null && container.getIndex() == 18 && this.overflowLeft < 0.0F) {
            Rectangle clipBounds = g.getClip().getBounds();
            g.setClip((int)(clipBounds.x + this.overflowLeft * scale), clipBounds.y, (int)(clipBounds.width - this.overflowLeft * scale), clipBounds.height);
         }
      }

      int containerIndex = container != null?container.getIndex():0;
      // Range painting is skipped for pooled graphics, for container index 27 and during an active
      // shape session. Printing goes through RangeOperations; screen painting goes through plugin
      // 21.
      if(container != null && containerIndex != 27 && !pooled && !ShapeUtil.isSessionActive()) {
         if(g.isPrinting()) {
            RangeOperations.paintRange(g, this.getStartOffset(doc), this.getEndOffset(doc), (TextEditor)this.getComponent(), this, x, y, scale);
         } else {
            ((TextSpacingAdjuster)doc.getHandler(21)).paintSpacing(g, start, end, (TextEditor)this.getComponent(), this, x, y, scale);
         }
      }

      this.paintLayout(g, x, y, scale);
      MarkupTool.paintMarkup(g, this, x, y, scale);
      boolean decorate = false;
      // decorate is true only for full, non-pooled paints. It later gates drawElement and
      // paintObject kinds 0 and 23.
      if(!simple && !pooled) {
         decorate = true;
         boolean hideBackground = false;
         // Mode -1 follows the document background setting, mode 0 always hides the background and
         // mode 1 always shows it. Any other mode leaves hideBackground false.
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

      if(doc.hasHandler(8)) {
         DocumentHelper2.paintObject(g, start, end, this, 8, x, y, scale);
      }

      if(doc.hasHandler(24)) {
         DocumentHelper2.paintObject(g, start, end, this, 24, x, y, scale);
      }

      if(doc.hasHandler(25)) {
         DocumentHelper2.paintObject(g, start, end, this, 25, x, y, scale);
      }

      // Under a type 40 parent, the offset along one axis is dropped: offsetX for directions 2 and
      // 3, offsetY for directions 0 and 1.
      if(container != null && !this.hasAdjacentFlag(this)) {
         if(this.direction != 0 && this.direction != 1) {
            if(this.getParent() != null && this.getParent().getType() == 40) {
               LayoutUtils.paintChildren(g, this, doc, container, x, y + this.y, scale);
            } else {
               LayoutUtils.paintChildren(g, this, doc, container, x + this.x, y + this.y, scale);
            }
         } else if(this.getParent() != null && this.getParent().getType() == 40) {
            LayoutUtils.paintChildren(g, this, doc, container, x + this.x, y, scale);
         } else {
            LayoutUtils.paintChildren(g, this, doc, container, x + this.x, y + this.y, scale);
         }
      }

      // Selection is drawn here only when editing is locked but the root range is not.
      if(!simple && !pooled && DocumentHelper2.hasComponentAt(0, doc) && containerIndex != 27 && LockedTextHelper.isEditLocked(view.getDocument()) && !LockedTextHelper.isRangeLocked(view.getRootNode())) {
         LayoutUtils.paintSelection(g, start, end, view, doc, this, x, y, scale);
         DocumentHelper2.paintObject(g, start, end, this, 0, x, y, scale);
      }

      boolean paintMarks = true;
      if(EditorHelper.isGroupF(doc.getStyleType()) && ShapeUtil.isSessionActive() || PageLayout3.getInstance().isInsideContainer(this)) {
         paintMarks = false;
      }

      // For pooled graphics, marks are painted only when the container bounds are flagged dirty.
      if(paintMarks && pooled && container != null) {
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

      super.paint(g, params, x, y, scale);

      for(app.geom.render.LayoutNode child = this.getFirstChild(); child != null; child = child.getPrevious()) {
         PooledFrameBorder childBorder = (PooledFrameBorder)child.getColorModel();
         if(childBorder != null && this.shouldPaintSegment(this, child, doc)) {
            this.drawLabel(g, x, y, scale, childBorder, leadInset, trailInset);
         }
      }

      if(this.decorator != null) {
         this.decorator.draw(g, x, y, scale);
      }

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

      // The mark range normally spans the whole line. A FrameBox parent never gets this pass.
      if((!pooled || baseline == 1 && !EditorHelper.isAutoSpacing(view.getDocument()) || baseline == 0 && (view.getDocument().getSettings().mode == -1 || view.getDocument().getSettings().mode == 1)) && !(this.getParent() instanceof FrameBox)) {
         long markStart = start;
         long markEnd = end;
         AppContext2 context = ((WpDocument)doc).getAppContext();
         int runState = doc.getEditor().getRunState(this.attrRange);
         // When the document is editable, the run state is 1 and the attribute range is not dirty,
         // the mark range is replaced by the attribute range's caret positions.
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

      if(containerIndex != 27) {
         ((MarkManager)doc.getHandler(0)).paintShading(g, start, end, (TextEditor)this.getComponent(), doc, this, x, y, scale, pooled && !OfdExporter.isOfdGraphics(g));
      }

      if(decorate) {
         DocumentHelper2.paintObject(g, start, end, this, 23, x, y, scale);
      }

      if(OfdExporter.isOfdGraphics(g)) {
         ((ControlCanvas)g.getCanvas()).drawAt(0.0F, 0.0F);
      }

      // Restores the clip saved at the start.
      g.setClip(clip);
   }

    /**
     * Draws the node's frame and children; frames that draw a border or a background override it.
     */
    public synchronized void paint(FontConfig g, LayoutParams params, float x, float y, float scale, boolean selected) {
        paintChildren(g, params, x, y, scale, selected);
    }

    /**
     * Paints the children that hold the part from document offset start, length characters long,
     * each with the piece of the part that falls in it.
     */
    @Override
    public void paintRange(FontConfig g, float x, float y, float scale, long start, long length, AttributeSet2 attrs) {
        DocumentModel doc = getDocument();
        long limit = start + length;
        for (app.geom.render.LayoutNode child = super.getFirst(); child != null; child = child.getNext()) {
            if (!(child instanceof TextRenderer)) {
                continue;
            }
            long childStart = child.getStartOffset(doc);
            long childEnd = child.getEndOffset(doc);
            if (childEnd < start || childStart >= limit) {
                continue;
            }
            long partStart = Math.max(childStart, start);
            long partEnd = Math.min(childEnd, limit);
            ((TextRenderer) child).drawFontText(g, x, y, scale, partStart, partEnd - partStart, attrs);
        }
    }

    /**
     * Paints every child that paints text, whatever its offsets.
     */
    @Override
    public void paintAll(FontConfig g, float x, float y, float scale, AttributeSet2 attrs) {
        for (app.geom.render.LayoutNode child = super.getFirst(); child != null; child = child.getNext()) {
            if (child instanceof TextRenderer) {
                ((TextRenderer) child).measureFontText(g, x, y, scale, attrs);
            }
        }
    }

    /**
     * Draws the children at this node's position within its parent.
     */
    public synchronized void paintChildren(FontConfig g, LayoutParams params, float x, float y, float scale, boolean selected) {
        float px = x + this.x;
        float py = y + this.y;
        for (app.geom.render.LayoutNode child = super.getFirst(); child != null; child = child.getNext()) {
            if (child instanceof ViewNode) {
                ((ViewNode) child).paint(g, params, px, py, scale);
            } else if (child.isVisibleFlag()) {
                child.drawText(g, params, px, py, scale);
            }
        }
    }

	/*-------------------------------------------------------*\
	|*			Text State Methods			 *|
	\*-------------------------------------------------------*/

    @Override
    public short getType() {
        return 1;
    }

    @Override
    public synchronized void recycle() {
        super.recycle();
    }

	/*-------------------------------------------------------*\
	|*			Layout methods				 *|
	\*-------------------------------------------------------*/

	/**
	 * Restores this layout to its initial state.
	 */
    @Override
    public synchronized void reset() {
        // The first child is read before the base reset so that the loop below clears the rows
        // this node held on entry.
        app.geom.render.LayoutNode first = getFirst();
        super.reset();

        this.startOffset = 0;
        this.length = 0;
        breakInfo = null;
        ascent = 0.0F;
        fixedExtent = 0.0F;
        leading = 0.0F;
        topSpace = 0.0F;
        bottomSpace = 0.0F;

        if (this.decorator != null) {
            this.decorator.release();
            this.decorator = null;
        }

        this.hasCellBounds = false;

        dirty2 = false;
        cellFixed = false;

        this.alignment = 0;

        align = 0;
        ascent4 = 0.0F;

        this.setBoundsRect(0.0F, 0.0F, 0.0F, 0.0F);

        this.compressed = false;

        app.geom.render.LayoutNode next;
        for (app.geom.render.LayoutNode node = first; node != null; node = next) {
            next = node.getPrevious();
            node.clearChildren();
        }

        app.geom.render.LayoutNode nextChild;
        for (app.geom.render.LayoutNode node = this.firstChild; node != null; node = nextChild) {
            // A child whose parent is another node stops the reset at once: replaceFrame(null)
            // runs, and every field below, including layoutParams and the final release(), keeps
            // its current value.
            if (node.getParent() != this) {
                replaceFrame(null);
                return;
            }
            nextChild = node.getPrevious();
            node.clearChildren();
        }

        this.firstChild = null;

        if (this.layoutParams != null) {
            this.layoutParams.recycle();
            this.layoutParams = null;
        }

        hasBreak = false;

        attributeCache = null;
        breakOffsets = null;

        closing = false;
        clipped = false;

        items = null;

        spacing = 0.0F;

        ascent2 = -1.0F;

        indent = 0.0F;

        flags = 0;

        ascent3 = 0.0F;

        direction = (byte)0;

        cursorOffset = -1L;

        baseline = 0.0F;

        firstLine = 0;

        breakable = false;

        release();
    }

    public void setBaseOffset(int offset)
    {
    	this.startOffset = offset;
    }
    
    @Override
    public long getStartX(DocumentModel doc) {
        return getAnchorInfo().getStartPosition(doc) + this.startOffset;
    }

	/**
	 * The argument is an end offset from the same base as setBaseOffset, so set the base first: a
	 * base of 10 and an end of 25 give a length of 15.
	 */
	public void setExtraOffset(int offset) {

		this.length = offset - this.startOffset;
	}

    @Override
    public long getEndX(DocumentModel doc) {
        long anchorStart = getAnchorInfo().getStartPosition(doc);

        return anchorStart + this.startOffset + this.length;
    }

    @Override
    public FrameRenderer getOutline() {
        return null;
    }

    /**
     * Adds the given child to this text object.
     */
    @Override
    public synchronized void insertChild(app.geom.render.LayoutNode row, boolean tail) {
        super.insertChild(row, tail);
    }

	/**
	 * Aligns text on lines.
	 */
	private void layoutLines(CharStyle str, ParaStyle elt, ShapeStyle bg, TextObject pf, short flag) {
		app.geom.render.LayoutNode row = getFirst();
		boolean anchoredOlEntry = false;
		boolean bulleted = false;
		boolean bulletedNumberTab = false;
		boolean indented = false;
		boolean tabs = true;
		// Any parent other than index 3 sends the lines to the general layout, whatever the rows
		// hold.
		boolean numeric = getParent() != null && getParent().getIndex() != 3;

		// The scan stops at the first row that needs the general layout, and the remaining rows
		// are not looked at.
		for (app.geom.render.LayoutNode node = row; node != null; node = node.getPrevious()) {
			CellRef row2 = (CellRef) node;

			if (row2.getStyle().extent != 0.0D) {
				anchoredOlEntry = true;

				break;
			}

			if (row2.getStyle().count > 0) {
				indented = true;

				break;
			}

			if (node.getIndex() == 13 || node.getIndex() == 19) {
				bulletedNumberTab = true;

				break;
			}

			if (node.getColorModel() != null) {
				bulleted = true;

				break;
			}

			// Tabs stays true only if every scanned row has style mode 1. A row with any other
			// mode forces the general layout.
			if ((tabs) && row2.getFill().mode != 1) {
				tabs = false;
			}
		}

		// lines that need the general layout
		if ((bulletedNumberTab) || (bulleted) || (anchoredOlEntry) || (indented) || (!tabs) || (numeric)) {
			alignLines(str, elt, bg, pf, flag);

			return;
		}

		totalHeight = 0.0F;

		byte position = bg.fillStyle;

		// In mode 8 the fill style is ignored and the rows take the path of position 2.
		if (this.getScaleInfo().getMode() == 8) {
			position = 2;
		}

		float y = 0.0F;

		float throbHeight = 0.0F;
		float throbMax = 0.0F;

		boolean b = true;

		for (; row != null; row = row.getPrevious()) {
			CellRef row2 = (CellRef) row;
			// Total height sums every row, break-only rows included, even though those rows are
			// left out of the line measure.
			totalHeight += row.getHeight();

			/*
			 * A break-only run is left out of the measuring when it ends the
			 * paragraph after its first run, or when it follows the first run
			 * of a fixed cell.
			 */
			boolean skipped = ((!b) && (row2.getPrevious() == null)) || ((b) && (this.cellFixed) && (row2.getPrevious() != null));

			// The cast to TextRun7 is reached only for index-0 rows that are already skipped. Keep
			// it as the last operand so that no other row is cast.
			boolean breakOnly = ((row2.getIndex() == 0) && (skipped) && (((TextRun7) row2).isBreakOnly()));

			if (!breakOnly) {
				CompositeFontMetrics period = row2.getFontMetrics();
				Font strDraw = period.getFont();

				float delta = row2.getLineHeight() + row2.getSpacing(true) + row2.getSpacing(false);

				if (row.getIndex() != 13) {
					delta = TextFormatUtils.toPoints(strDraw.getSize2D()) + row2.getSpacing(true) + row2.getSpacing(false);

					if (strDraw.getSize2D() == 27.0F) {
						delta += 1.0F;
					}
				}

				float lineHeight = row2.getLineHeight();
				float title = lineHeight * row.getAngle(1);

				if (row2.getFill().mode == 1) {
					delta -= period.roman.getScriptMetrics()[3] * row2.getFontMetrics().romanHeight(row2.getFill());
				} else if (row2.getFill().mode == 2) {
					delta -= period.roman.getScriptMetrics()[1] * row2.getFontMetrics().romanHeight(row2.getFill());
				}

				if (title > throbHeight) {
					throbHeight = title;
				}

				if (delta > y) {
					y = delta;
				}

				if (throbMax < lineHeight) {
					throbMax = lineHeight;
				}
			}

			// b is true only while the first row is handled, so the skip test can tell the first
			// row from the rest.
			if (b) {
				b = false;
			}
		}

		this.maxLineHeight = y;

		if (this.getScaleInfo().getMode() == 8) {
			int mul = ((AttrStyleManager) getScaleInfo().getStyleManager()).lookupFlag(getParent().getAnchorInfo().getKey());

			// The minimum height applies only in mode 8, and only when the parent's key has flag
			// 0. It never lowers a larger height.
			if (this.maxLineHeight < SpacingConstants.minHeight && mul == 0) {
				this.maxLineHeight = SpacingConstants.minHeight;
			}
		}

		app.geom.render.LayoutNode node;

		switch (position) {
		case 0:
			node = this.getFirst();
			// Ascent is the tallest scaled line part plus the gap between the largest measured
			// height and the tallest line: y 20, throbMax 16 and throbHeight 12 give 16.
			ascent = throbHeight + (y - throbMax);

			while (node != null) {
				float layoutY2 = node.getRotation();

				node.setPosition(node.getX(), 0.0F - layoutY2);
				node = node.getPrevious();
			}

			if (pf != null) {
				pf.measure();
				pf.setVerticalShift(0.0F - pf.getVerticalShift());
			}

			break;

		case 1:
			node = getFirst();

			float height6 = this.maxLineHeight;
			ascent = throbHeight + (y - throbMax);

			while (node != null) {
				// Each row is centred in the line: a 20 high line and a 14 high row give an offset
				// of 3 before the rotation is subtracted.
				float layoutY = (height6 - node.getLineHeight()) / 2.0F;
				float layoutY2 = node.getRotation();

				node.setPosition(node.getX(), layoutY - layoutY2);
				node = node.getPrevious();
			}

			if (pf != null) {
				float height4 = pf.measure();
				float height5 = (height6 - height4) / 2.0F + this.padding - pf.getVerticalShift();

				pf.setVerticalShift(pf.getBaseHeight() + height5);
			}
			break;


		case 2:
		case 4:
			node = getFirst();

			// Only five eighths of the room above the tallest line goes above it: a maxLineHeight
			// of 24 and a tallest line of 16 give 5. This case uses maxLineHeight, which mode 8
			// may have raised, while the other cases use y.
			float height3 = (this.maxLineHeight - throbMax) * 5.0F / 8.0F;

			ascent = height3 + throbHeight;

			while (node != null) {
				float layoutY = node.getLineHeight() * node.getAngle(1);
				float layoutY2 = node.getRotation();
				node.setPosition(node.getX(), height3 + throbHeight - layoutY - layoutY2);

				node = node.getPrevious();
			}

			if (pf != null) {
				pf.measure();

				float wid = pf.getTextWidth();
				float t = this.ascent + this.padding - wid - pf.getVerticalShift();
				pf.setVerticalShift(pf.getBaseHeight() + t);
			}
			break;


		case 3:
			node = this.getFirst();

			float height2 = this.maxLineHeight;
			ascent = throbHeight + (y - throbMax);

			while (node != null) {
				// Rows sit on the bottom of the line, so a 14 high row in a 20 high line moves
				// down by 6.
				float layoutY = height2 - node.getLineHeight();
				float layoutY2 = node.getRotation();
				node.setPosition(node.getX(), layoutY - layoutY2);

				node = node.getPrevious();
			}

			if (pf != null) {
				pf.measure();

				float height = this.ascent + this.padding - pf.getTextWidth() - pf.getVerticalShift();
				pf.setVerticalShift(pf.getBaseHeight() + height);
			}
			break;


		// Any other fill style leaves the rows where they were and keeps ascent at its earlier
		// value.
		default:
			break;
		}

		layoutSpacing(str, elt, bg, pf, this.maxLineHeight, this.maxLineHeight, 0.0F);
	}



    private float afterSpacing;

    /**
     * Aligns children logical boxes according to the given layout style.
     *
     * @param style the character style
     * @param paraStyle the paragraph style
     * @param shapeStyle the shape style
     */
    private void alignLines(CharStyle style, ParaStyle paraStyle, ShapeStyle shapeStyle, AttrOps  vparent, short aWriteMode) {
        // Each fill style gathers the largest extents of the measurable children, places every
        // child against them, then, with a parent box, moves this node or the parent so their
        // baselines meet and both end at the same height. The default case leaves totalHeight as
        // it was.
        DocumentModel model = getDocument();
        CellRef line = (CellRef) getFirstChild();
        float maxUp = 0;
        float maxDown = 0;
        // Reset on every call because the loops add to spacing and take the minimum into
        // limitWidth.
        spacing = 0;
        limitWidth = Float.MAX_VALUE;
        float maxAscent = 0;
        float maxBottom = 0;
        float jccHeight = 0;
        int jccLevels = 0;
        boolean firstLine = true;
        if (getPrevious() != null && getPrevious().getType() == 41) {
            firstLine = false;
        }
        float maxDescent = 0;
        boolean paraMark = style.startOffset == 0;
        boolean txtFrame = style.startOffset == 1;
        boolean widowControl = style.widowControl;
        float markSpan = 0;

        switch (shapeStyle.fillStyle){
            case 0:
            {
                float totalRun = 0;
                while (line != null) {
                    // Children that cannot be measured add only spacing. A kind-1 child followed
                    // by a kind-4 child records its height in markSpan, used when no other child
                    // sets maxDescent.
                    if (!line.isMeasurable()) {
                        if (line.getLeafKind() != 2 || line.getType() == 0 && !((ActionTarget2) line).isCollapsed()) {
                            spacing += line.getSpacingBefore((byte)0);
                        }
                        if (line.getLeafKind() == 1 && line.getNext() != null
                                && ((CellRef) line.getNext()).getLeafKind() == 4) {
                            markSpan = line.getAscentValue(model) + line.getTopInset() + line.getBottomInset();
                        }
                        line = (CellRef) line.getNext();
                        continue;
                    }
                    // Type-0 children are measured first so the heights read below reflect their
                    // current content.
                    if (line.getType() == 0) {
                        ((ActionTarget2) line).measure(model);
                    }
                    float span;
                    // Text height is used unless the style is a paragraph mark, a text frame child
                    // flagged 0x10, or widow control; those use the box height.
                    if (!paraMark && (!txtFrame || (line.getFlags() & 0x10) == 0) && !widowControl) {
                        span = line.getAscentValue(model);
                    } else {
                        span = line.getDescentValue(model);
                    }

                    spacing += line.getSpacingBefore((byte)0);
                    float after = line.getBaselineShift();
                    float before = line.getTopInset();
                    float bottom = line.getBottomInset();
                    if(line.getType() != 22) {
                        // Type-22 children never raise maxDescent, but they still count toward the
                        // other extents.
                        maxDescent = Math.max(maxDescent, span + before + bottom);
                    }
                    float ab = before + after;
                    if(ab > maxAscent){
                        maxAscent = ab;
                    }
                    // Example: span 12, top inset 2, bottom inset 1, shift 3 gives ab 5 and ca 10,
                    // so ascent is 5, height 15, and the child's Y is 5 - 3 = 2.
                    float ca = span + (bottom - after);
                    if(ca > totalRun){
                        totalRun = ca;
                    }
                    int jcc = line.getCombineInfo().count;
                    if(jcc > 0){
                        // jccLevels follows the last child with a nonzero combine count, so a
                        // later count of 1 resets it to 0 after an earlier count above 1.
                        // jccHeight keeps the largest value, e.g. ca 18 gives 18 / 3.6 = 5.
                        jccLevels = jcc > 1 ? 1 : 0;
                        jccHeight = Math.max(ca / 3.6F, jccHeight);
                    }
                    line = (CellRef) line.getNext();
                    if (firstLine) {
                        firstLine = false;
                    }
                }

                this.ascent = maxAscent;
                totalHeight = totalRun + maxAscent;

                for (app.geom.render.node.LayoutNode child = getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (jccLevels > 0) {
                        child.setY(jccHeight + maxAscent - child.getBaselineShift());
                    } else {
                        child.setY(maxAscent - child.getBaselineShift());
                    }

                    // clipped only ever turns true here; it is not cleared by this method.
                    clipped = clipped || child.getY() < 0;
                }
                // Adjusts the position of textline or shape.
                if (vparent != null) {
                    float ach = vparent.getHeight();
                    float after = vparent.getBaselineShift();
                    float before = vparent.getMargin(true);
                    float bottom = vparent.getMargin(false);

                    // A positive parent shift widens the parent's top margin, a negative one its
                    // bottom margin.
                    if (after > 0) {
                        before += after;
                    } else if (after < 0) {
                        bottom -= after;
                    }
                    // If the parent reaches higher than this node's ascent, this node moves down
                    // by the difference and the parent height used below shrinks by it.
                    if(before > maxAscent){
                        setX(getX() + before - maxAscent);
                        setY(getY() + before - maxAscent);
                        ach -= before - maxAscent;
                    }
                    if(maxAscent > before){
                        bottom += maxAscent - before;
                    }
                    if (jccLevels > 0) {
                        bottom += jccHeight;
                    }
                    vparent.setX(vparent.getX() + bottom);
                    vparent.setY(vparent.getY() + bottom);

                    // The shorter box gets a span equal to the difference. Example: parent 20,
                    // node 15 gives parent span 0 and node span 5.
                    float newHeight = ach + bottom;
                    float maxHeight = Math.max(newHeight, totalHeight);
                    vparent.setSpan(maxHeight - newHeight);
                    setSpan(maxHeight - totalHeight); // Segment and paragraph must be same height.
                }
                break;
            }
            case 1:
                while (line != null) {
                    if (!line.isMeasurable()) {
                        if (line.getLeafKind() != 2 || line.getType() == 0 && !((ActionTarget2) line).isCollapsed()) {
                            spacing += line.getSpacingBefore((byte)0);
                        }
                        if (line.getLeafKind() == 1 && line.getNext() != null
                                && ((CellRef) line.getNext()).getLeafKind() == 4) {
                            markSpan = line.getAscentValue(model) + line.getTopInset() + line.getBottomInset();
                        }
                        line = (CellRef) line.getNext();
                        continue;
                    }
                    if (line.getType() == 0) {
                        ((ActionTarget2) line).measure(model);
                    }
                    float span;
                    if (!paraMark && (!txtFrame || (line.getFlags() & 0x10) == 0) && !widowControl) {
                        span = line.getAscentValue(model);
                    } else {
                        span = line.getDescentValue(model);
                    }

                    spacing += line.getSpacingBefore((byte)0);
                    float after = line.getBaselineShift();
                    float before = line.getTopInset();
                    float bottom = line.getBottomInset();

                    if(line.getType() != 22) {
                        maxDescent = Math.max(maxDescent, span + before + bottom);
                    }
                    // Each child is split at its middle. Example: span 10, top inset 2, bottom
                    // inset 1 gives 7 above and 6 below.
                    float dh = span / 2 + before;
                    float uh = span / 2 + bottom;

                    float af = dh + after;
                    float ab = uh - after;
                    if(af > maxUp){
                        maxUp = af;
                    }
                    if(ab > maxDown){
                        maxDown = ab;
                    }
                    int jcc = line.getCombineInfo().count;
                    if(jcc > 0){
                        jccLevels = jcc > 1 ? 1 : 0;
                        jccHeight = Math.max(span / 3.6F, jccHeight);
                    }
                    line = (CellRef) line.getNext();
                    if (firstLine) {
                        firstLine = false;
                    }
                }

                this.ascent = maxUp;
                totalHeight = maxUp + maxDown;
                for (CellRef child = (CellRef) getFirstChild(); child != null; child = (CellRef) child.getNext()) {
                    if (jccLevels > 0) {
                        // Children are centered on the line maxUp using text height, even when the
                        // extents used box height.
                        child.setY(jccHeight + maxUp - child.getAscentValue(model) / 2 - child.getBaselineShift());
                    } else {
                        child.setY(maxUp - child.getAscentValue(model) / 2 - child.getBaselineShift());
                    }
                    clipped = clipped || child.getY() < 0;
                }
                // Adjust the position of segment.
                if (vparent != null) {
                    float after = vparent.getBaselineShift();
                    float before = vparent.getMargin(true);
                    float bottom = vparent.getMargin(false);

                    float cafe = vparent.getHeight();
                    float up = cafe / 2 + before;
                    float down = cafe / 2 + bottom;

                    if (after > 0) {
                        up += after;
                    } else if (after < 0) {
                        down -= after;
                    }
                    float srcY;
                    if(up > maxUp){
                        setX(getX() + up - maxUp);
                        setY(getY() + up - maxUp);
                        srcY = up;
                    } else {
                        srcY = maxUp;
                    }

                    // The parent offset puts its middle, less its shift, on the shared center line
                    // at srcY.
                    float ys = srcY - (after + cafe / 2);
                    if (jccLevels > 0) {
                        ys += jccHeight;
                    }
                    vparent.setX(ys);
                    vparent.setY(vparent.getY() + ys);
                    // This break leaves the whole switch, so the parent span below is not set when
                    // the parent reaches lower. The code still goes on to layoutSpacing.
                    if(down > maxDown){
                        setSpan(down - maxDown);
                        break;
                    }
                    if(down < maxDown){
                        vparent.setSpan(maxDown - down);
                    }
                }
                break;
            case 2:
            case 4:{
                int which = 0;
                while (line != null) {
                    float[] matches = null;
                    if (line.getLeafKind() == 4) {
                        which = 1;
                    }
                    boolean skip = false;
                    // In mode 2 with a HostFrame grandparent, a kind-2 child after a shorter
                    // type-22 sibling is measured even when it reports itself as not measurable.
                    boolean searchForHeight = getContainer() != null && getContainer().getContainer() != null;
                    if (line.getLeafKind() == 2 && getMode() == 2 && searchForHeight
                            && getContainer().getContainer() instanceof HostFrame) {
                        app.geom.render.node.LayoutNode prev = line.getPreviousSibling();
                        skip = prev != null && prev.getType() == 22 && prev.getHeight() < line.getHeight();
                    }

                    if (!line.isMeasurable() && !skip) {
                        if (line.getLeafKind() == 2 && (line.getType() != 0 || ((ActionTarget2) line).isCollapsed())) {
                            // Collapsed or non-zero-type kind-2 children add spacing only when it
                            // equals FIXED_SPACING exactly; other values are dropped.
                            if (line.getSpacingBefore((byte)0) == GlyphSpacing.FIXED_SPACING) {
                                spacing += (float) GlyphSpacing.FIXED_SPACING;
                            }
                        } else {
                            spacing += line.getSpacingBefore((byte)0);
                        }
                        if (line.getLeafKind() == 1 && line.getNext() != null
                                && ((CellRef) line.getNext()).getLeafKind() == 4) {
                            markSpan = line.getAscentValue(model) + line.getTopInset() + line.getBottomInset();
                        }
                        line = (CellRef) line.getNext();
                        continue;
                    }
                    if (line.getType() == 0) {
                        ((ActionTarget2) line).measure(model);
                    }
                    float dh;
                    float uh;
                    float span;
                    if (line.getType() == 0 && (paraMark || txtFrame && (line.getFlags() & 0x10) != 0 || widowControl)) {
                        float[] metrics = ((ActionTarget2) line).getMetrics(matches);
                        limitWidth = Math.min(metrics[2], limitWidth);
                        dh = metrics[0];
                        float lower = metrics[1];
                        // For leaf kind 1 or a reduced target, the lower part is scaled to 0.36 of
                        // its measured value, e.g. 10 becomes 3.6.
                        uh = line.getLeafKind() == 1 || ((ActionTarget2) line).isReduced() ? lower * 0.36F : lower;
                        // A kind-2 child whose previous sibling is neither kind 1 nor kind 3 gets
                        // no lower part at all.
                        if (line.getLeafKind() == 2 && line.getPrevious() != null
                                && ((CellRef) line.getPrevious()).getLeafKind() != 1
                                && ((CellRef) line.getPrevious()).getLeafKind() != 3) {
                            uh = 0;
                        }
                        span = dh + uh;
                    } else {
                        span = line.getAscentValue(model);
                        // The baseline is added only when box height applies. Example: span 10,
                        // ascent ratio 0.8, extra 5 gives dh 8 + 2 = 10, uh 10 + 5 - 10 = 5, and
                        // span then becomes the box height.
                        float extra = !paraMark && (!txtFrame || (line.getFlags() & 0x10) == 0) && !widowControl
                                ? 0 : line.getBaseline();
                        dh = span * line.getBaselineRatio(1) + 0.4F * extra;
                        uh = span + extra - dh;
                        if (extra != 0) {
                            span = line.getDescentValue(model);
                        }
                    }

                    spacing += line.getSpacingBefore((byte)0);
                    float after = line.getBaselineShift();
                    float before = line.getTopInset();
                    float bottom = line.getBottomInset();
                    if (after != 0) {
                        // Vertical alignment 4 cancels the shift for extents, but the child still
                        // forces the combined-extent height below.
                        if (shapeStyle.vertAlign == 4) {
                            after = 0;
                        }
                        which = 1;
                    }

                    if(line.getType() != 22) {
                        maxDescent = Math.max(maxDescent, span + before + bottom);
                    }

                    float af = dh + after;
                    float ab = uh - after;
                    if(af + before > maxUp){
                        maxUp = af + before;
                    }
                    if(ab + bottom > maxDown){
                        maxDown = ab + bottom;
                    }
                    int jcc = line.getCombineInfo().count;
                    if(jcc > 0){
                        jccLevels = jcc > 1 ? 1 : 0;
                        jccHeight = Math.max(span / 3.6F, jccHeight);
                    }
                    line = (CellRef) line.getNext();
                    if (firstLine) {
                        firstLine = false;
                    }
                }

                this.ascent = maxUp;
                // Without any kind-4 child or baseline shift, the height is the tallest single
                // child (maxDescent) rather than the combined extents above and below the
                // baseline.
                totalHeight = which != 0 ? maxUp + maxDown : maxDescent;
                for (CellRef child = (CellRef) getFirstChild(); child != null; child = (CellRef) child.getNext()) {
                    // Each child's ascent part ends on the shared baseline at maxUp.
                    float h = child.getAscentValue(model) * child.getBaselineRatio(1);
                    if (jccLevels > 0) {
                        child.setY(jccHeight + maxUp - h - child.getBaselineShift());
                    } else {
                        child.setY(maxUp - h - child.getBaselineShift());
                    }
                    // A negative baseline shift also marks the node clipped, even if its Y stays
                    // at or above 0.
                    clipped = clipped || child.getY() < 0 || child.getBaselineShift() < 0;
                }
                // Adjust the position of segment.
                if (vparent != null) {
                    float after = vparent.getBaselineShift();
                    float up = vparent.getMargin(true);
                    float down = vparent.getMargin(false);

                    float cafe = vparent.getHeight();
                    float mL = vparent.getBaseline();
                    // The parent is split at its own baseline, not its middle.
                    float mR = cafe - mL;
                    float upYs = mL;
                    float downYs = mR;

                    if (after > 0) {
                        upYs += after;
                    } else if (after < 0) {
                        downYs -= after;
                    }
                    float srcY;
                    // Until some child takes the metrics path, limitWidth stays Float.MAX_VALUE
                    // and this test cannot be true for finite sizes, so the parent box is the one
                    // moved down. Only a measured width limit lets this node move instead.
                    if(upYs + up > maxUp + limitWidth){
                        srcY = upYs + up - maxUp - limitWidth;
                        setX(srcY);
                        setY(getY() + srcY);
                    }else {
                        srcY = maxUp - upYs - (after < 0 ? after : 0);
                        if (jccLevels > 0) {
                            srcY += jccHeight;
                        }
                        // A negative offset would move the parent up. Instead this node grows: its
                        // height and ascent rise by the shortfall, every child moves down by it,
                        // and the parent offset becomes 0. Example: srcY -3 adds 3 to totalHeight
                        // and ascent and to each child's Y.
                        if(srcY < 0){
                            float ys = -srcY;
                            srcY = 0;
                            totalHeight += ys;
                            this.ascent += ys;
                            for (CellRef l = (CellRef) getFirstChild();
                                 l != null; l = (CellRef) l.getNext()) {
                                l.setY(l.getY() + ys);
                            }
                        }
                        if(vparent instanceof BinderImpl){
                            srcY = Math.max(srcY, 0);
                        }
                        vparent.setX(srcY);
                        vparent.setY(vparent.getY() + srcY);
                    }
                    if (downYs + down > maxDown) {
                        float ys = downYs + down - maxDown;
                        setSpan(ys);
                        vparent.setSpan(ys);
                        // This break leaves the switch, so the parent span below is skipped; both
                        // boxes have just been given the same extra span.
                        break;
                    }
                    // Here the parent's lower part is at most maxDown, so this span is zero or
                    // more.
                    vparent.setSpan(maxDown - downYs - down);
                }
                break;
            }
            case 3:{
                float maxTop = 0;
                while (line != null) {
                    if (!line.isMeasurable()) {
                        if (line.getLeafKind() != 2 || line.getType() == 0 && !((ActionTarget2) line).isCollapsed()) {
                            spacing += line.getSpacingBefore((byte)0);
                        }
                        if (line.getLeafKind() == 1 && line.getNext() != null
                                && ((CellRef) line.getNext()).getLeafKind() == 4) {
                            markSpan = line.getAscentValue(model) + line.getTopInset() + line.getBottomInset();
                        }
                        line = (CellRef) line.getNext();
                        continue;
                    }
                    if (line.getType() == 0) {
                        ((ActionTarget2) line).measure(model);
                    }
                    float span;
                    if (!paraMark && (!txtFrame || (line.getFlags() & 0x10) == 0) && !widowControl) {
                        span = line.getAscentValue(model);
                    } else {
                        span = line.getDescentValue(model);
                    }

                    spacing += line.getSpacingBefore((byte)0);
                    float after = line.getBaselineShift();
                    float before = line.getTopInset();
                    float bottom = line.getBottomInset();

                    if(line.getType() != 22) {
                        maxDescent = Math.max(maxDescent, span + before + bottom);
                    }
                    // Bottom alignment: maxTop holds the tallest extent above the bottom line,
                    // maxBottom the deepest part below it.
                    float dh = before + after;
                    float uh = bottom - after;

                    if(uh > maxBottom){
                        maxBottom = uh;
                    }
                    if(span + dh > maxTop){
                        maxTop = span + dh;
                    }
                    int jcc = line.getCombineInfo().count;
                    if(jcc > 0){
                        jccLevels = jcc > 1 ? 1 : 0;
                        jccHeight = Math.max(span / 3.6F, jccHeight);
                    }
                    line = (CellRef) line.getNext();
                    if (firstLine) {
                        firstLine = false;
                    }
                }

                this.ascent = maxTop;
                totalHeight = maxBottom + maxTop;
                for (CellRef child = (CellRef) getFirstChild(); child != null; child = (CellRef) child.getNext()) {
                    if (jccLevels > 0) {
                        // Text bottoms line up. Example: maxTop 14, text height 10, shift 1 gives
                        // Y 3.
                        child.setY(jccHeight + totalHeight - maxBottom - child.getAscentValue(model) - child.getBaselineShift());
                    } else {
                        child.setY(totalHeight - maxBottom - child.getAscentValue(model) - child.getBaselineShift());
                    }
                    clipped = clipped || child.getY() < 0;
                }
                // Adjust the position of segment.
                if (vparent != null) {
                    float after = vparent.getBaselineShift();
                    float up = vparent.getMargin(true);
                    float down = vparent.getMargin(false);

                    if (after > 0) {
                        up += after;
                    } else if (after < 0) {
                        down -= after;
                    }
                    // Bottoms are made equal first, then the taller top decides which box moves.
                    if(down > maxBottom){
                        setSpan(down - maxBottom);
                    } else if(down < maxBottom){
                        vparent.setSpan(maxBottom - down);
                    }

                    float ys = vparent.getHeight() + up;
                    if (ys > maxTop) {
                        setY(getY() + ys - maxTop);
                        setX(ys - maxTop);
                    } else if (ys < maxTop) {
                        ys = maxTop;
                    }

                    ys = ys - vparent.getHeight() - after;
                    if (jccLevels > 0) {
                        ys += jccHeight;
                    }

                    vparent.setY(vparent.getY() + ys);
                    vparent.setX(ys);
                }
                break;
            }
            default:
                break;
        }

        // With no measurable child, maxDescent falls back to markSpan, or stays 0 if there is
        // none.
        if(maxDescent == 0){
            maxDescent = markSpan;
        }
        // Runs after every fill style, including unknown ones.
        layoutSpacing(style, paraStyle, shapeStyle, vparent, maxDescent, totalHeight, jccHeight);
    }

    public void layoutBox(CharStyle style, ParaStyle paraStyle, ShapeStyle shapeStyle,
                          AttrOps vparent, float aLineSpace, short aWriteMode,
                          boolean aContainsChangeText, DocumentModel model) {
        // Floating layout replaces all of the steps below.
        if (style.endOffset == 1 || style.endOffset == 2) {
            layoutFloating(style, model, paraStyle, shapeStyle, vparent, aLineSpace, aWriteMode, aContainsChangeText);
            return;
        }
        // The shape style is adjusted to the run at the end of the last child before breaks are
        // resolved with it.
        ShapeStyle style2 = adjustForLineBreak(shapeStyle, style, model);
        resolveBreaks(style, paraStyle, style2, vparent != null);
        // Write modes 0 and 1 take the box path; every other mode takes the line path.
        if (aWriteMode != 0 && aWriteMode != 1) {
            // Group-F documents without widow control use layoutLines instead of alignLines.
            if(EditorHelper.isGroupF(getDocument().getDocType()) && !style.widowControl){
                layoutLines(style, paraStyle, style2, vparent, aWriteMode);
            }else {
                alignLines(style, paraStyle, style2, vparent, aWriteMode);
            }
            refreshHost();
            if (aContainsChangeText) {
                placeLeadingItem(style, paraStyle, style2, vparent, aLineSpace);
            } else {
                closing = true;
            }
        } else {
            layoutBoxLines(style, paraStyle, style2, vparent, aWriteMode);
            if (aContainsChangeText) {
                layoutBoxSpacing(style, paraStyle, style2, vparent, aLineSpace, aWriteMode);
            }
        }
        // Children are laid out last in both paths, after this node's own position is known.
        layoutChildren(style, style2, vparent);
    }

    public void layoutFloating(CharStyle style, DocumentModel model, ParaStyle paraStyle, ShapeStyle shapeStyle, AttrOps frame,
            float aLineSpace, short aWriteMode, boolean aContainsChangeText) {
        ShapeStyle style2 = adjustForLineBreak(shapeStyle, style, model);
        // prepareLayout runs only for end offset 1 when neither hyphenation nor widow control is
        // set.
        if(style.endOffset == 1 && !style.hyphenate && !style.widowControl){
            prepareLayout(this, style, paraStyle, style2);
        }

        if (aWriteMode != 0 && aWriteMode != 1) {
            layoutByType(style, paraStyle, style2, model, frame, false);
            if (aContainsChangeText) {
                placeLeadingItem(style, paraStyle, style2, frame, aLineSpace);
            } else {
                closing = true;
            }
        } else {
            layoutAligned(style, paraStyle, style2, model, frame, true);
            if (aContainsChangeText) {
                layoutBoxSpacing(style, paraStyle, style2, frame, aLineSpace, aWriteMode);
            }
        }
        layoutChildren(style, style2, frame);

        LayoutHelper.markShapeType(this, style2.shapeType == 0);
    }

    private ShapeStyle adjustForLineBreak(ShapeStyle shapeStyle, CharStyle style, DocumentModel model) {
        // Only for end offset 1 with children, and only when the last child ends past this node's
        // base offset.
        if (style.endOffset == 1 && getFirstChild() != null) {
            CellRef tail = (CellRef) getLastChild();
            long pos = tail.getEndOffset(model);
            if (pos > baseOffset(model)) {
                // A tail ending in a form feed with font feature 4 reads its style at the tail's
                // first character instead. The exception is when the level is below 15 and a
                // MainFrame sibling comes before any sibling with feature 0.
                if(FontLayoutUtil.testBit(tail.getFontFlags(), (byte) 4) && model.getCharAt(pos - 1) == '\f'){
                    boolean paging = false;
                    boolean bk = true;
                    if(style.level < 15){
                        CellRef prev = (CellRef) tail.getPrevious();
                        while (prev != null) {
                            if(prev instanceof MainFrame){
                                paging = true;
                            }else if (FontLayoutUtil.testBit(prev.getFontFlags(), (byte) 0)) {
                                bk = false;
                                break;
                            }
                            prev = (CellRef) prev.getPrevious();
                        }
                    }
                    if(style.level >= 15 || !paging || !bk){
                        pos = tail.getStartOffset(model) + 1;
                    }
                }
                shapeStyle = stateAtOffset(pos, style, shapeStyle, model);
            }
        }
        return shapeStyle;
    }

    protected ShapeStyle stateAtOffset(long pos, CharStyle style, ShapeStyle shapeStyle, DocumentModel model) {
        // The style comes from the run just before pos. With no run, the given style is returned
        // as it came.
        TextRun run = model.getLeafElement(pos - 1);
        if(run != null){
            ShapeStyle mid = new ShapeStyle();
            long code = TextEditUtil.getTypeBits(pos);
            // Two offset flag codes take the default shape style instead of the one for
            // styleIndex.
            if (code != 1152921504606846976L && code != 2305843009213693952L) {
                model.getEditor().fillShapeStyle(style.styleIndex, run, mid);
            } else {
                model.getEditor().fillDefaultShapeStyle(run, mid);
            }

            // The returned object comes from clone(), and only the three vertical fields are
            // overwritten on it.
            shapeStyle = (ShapeStyle) shapeStyle.clone();
            shapeStyle.vertAlign = mid.vertAlign;
            shapeStyle.vertOffset = mid.vertOffset;
            shapeStyle.vertFlags = mid.vertFlags;
        }
        return shapeStyle;
    }

    private void layoutByType(CharStyle style, ParaStyle paraStyle, ShapeStyle shapeStyle, DocumentModel model, AttrOps vparent, boolean aContainsChangeText){
        // Widow control or hyphenation outranks the end-offset-2 check.
        if(style.widowControl || style.hyphenate){
            layoutDirectional(style, paraStyle, shapeStyle, model, vparent, aContainsChangeText);
        }else{
            if (style.endOffset == 2) {
                layoutHorizontalLines(style, paraStyle, shapeStyle, model, vparent, aContainsChangeText);
            } else {
                layoutLine(style, paraStyle, shapeStyle, model, vparent, aContainsChangeText);
            }
        }
    }

    private void layoutAligned(CharStyle style, ParaStyle paraStyle, ShapeStyle shapeStyle, DocumentModel model, AttrOps vparent, boolean aContainsChangeText){
        // The fill style is normalized against the writing mode before any branch uses it.
        byte fillStyle = FontLayoutUtil.normalizeDirection(shapeStyle.fillStyle, paraStyle.writingMode);
        // Writing mode 5 wins over widow control, hyphenation and end offset 2.
        if(paraStyle.writingMode == 5){
            layoutElements(style, paraStyle, shapeStyle, model, vparent, aContainsChangeText, fillStyle);
        }else if(style.widowControl || style.hyphenate){
            layoutDirectionalAligned(style, paraStyle, shapeStyle, model, vparent, aContainsChangeText, fillStyle);
        }else{
            if (style.endOffset == 2) {
                layoutMarginLines(style, paraStyle, shapeStyle, model, vparent, aContainsChangeText, fillStyle);
            } else if(paraStyle.writingMode == 2){
                layoutVertical(style, paraStyle, shapeStyle, model, vparent, aContainsChangeText, fillStyle);
            }else{
                layoutHorizontal(style, paraStyle, shapeStyle, model, vparent, aContainsChangeText, fillStyle);
            }
        }
    }

    public void layoutSpaced(CharStyle style, ParaStyle paraStyle, ShapeStyle shapeStyle, AttrOps  vparent, float aLineSpace, float offset, byte aWriteMode, DocumentModel model) {
        // End offset 2, widow control or hyphenation adjust the existing spacing instead of
        // spacing the lines.
        if (style.endOffset == 2 || style.widowControl || style.hyphenate) {
            adjustSpacing(style, shapeStyle, vparent, offset, model);
        } else {
            layoutSpacedLines(style, paraStyle, shapeStyle, vparent, aLineSpace, offset, aWriteMode);
        }
        // Keeps the node from having zero spacing.
        if (getSpacingBefore((byte)1) == 0) {
            adjust += 1e-06F;
        }
    }

	private int locateIndex;

	private boolean locked;

	private RulerIndentMarker tabStops;

	public void layoutItem(CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, AttrOps attrOps, float contentWidth, float autoWidth, byte writingMode, byte dir, DocumentModel model) {
		// dir is normalized for the paragraph's writing mode before any branch uses it.
		dir = FontLayoutUtil.normalizeDirection(dir, paraStyle.writingMode);
		// Writing mode 5 sizes by height alone and ignores the content width.
		if (paraStyle.writingMode == 5)
			adjustHeight(shapeStyle, attrOps, autoWidth);
		else if ((charStyle.endOffset == 2 || charStyle.widowControl || charStyle.hyphenate))
			adjustSpacing(charStyle, paraStyle, shapeStyle, attrOps, autoWidth, model);
		else if (paraStyle.writingMode == 7 && paraStyle.marginA == 0)
			alignTrailing(charStyle, paraStyle, shapeStyle, attrOps, contentWidth, autoWidth, writingMode, dir);
		else if (paraStyle.writingMode == 2)
			alignLeading(charStyle, paraStyle, shapeStyle, attrOps, contentWidth, autoWidth, writingMode, dir);
		else
			alignLine(charStyle, paraStyle, shapeStyle, attrOps, contentWidth, autoWidth, writingMode, dir);

		float currentExtent = getExtent((byte) 0);
		// Keep the node from having a zero extent.
		if (currentExtent == 0)
			width = width + 0.000001f;
	}

	/**
	 * This measures every child to set the line's ascent, height and width. It then places each
	 * child vertically against the shared baseline.
	 */
	private void layoutLine(CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, DocumentModel model, AttrOps attrOps, boolean fillEnd) {
		float maxHeight = 0.0f;
		float lineAscent = 0.0f;
		float lineDescent = 0.0f;
		float lineWidth = 0.0f;
		float markOffset = 0.0f;
		float combinedAscent = 0.0f;
		int evalCount = 0;
		byte detectedDirection = 0;
		byte fillStyle = shapeStyle.fillStyle;
		boolean boxed = charStyle.boxed;
		boolean groupTracking = charStyle.doubleStrike;
		// combinedTracking is set once per line. It makes every tab item raise maxHeight to the
		// roman font's height.
		int combinedTracking = (charStyle.level >= 15
				&& (paraStyle.bulletType == 0 || !shapeStyle.hasGlow)
				&& shapeStyle.arrowType != 3) ? 1 : 0;

		CellRef item = (CellRef) getFirstChild();
		// An item may be visited twice: first for its upper and then for its lower characters.
		while (item != null) {
			if (item.getFill().index > 0) {
				detectedDirection = item.getFill().index > 1 ? FontUtils.addDoubleBorder(detectedDirection) : FontUtils.addSingleBorder(detectedDirection);
			}

			float itemHeight = 0.0f;
			float itemAscent = 0.0f;
			int itemKind = item.getKind();
			CompositeFontMetrics compositeMetrics = item.getFontMetrics();

			// Items without token flag 5 only add width, and for kind 0 they store their metrics.
			// They never widen lineAscent or lineDescent; they raise maxHeight only when flag 6 is
			// set.
			if (!FontLayoutUtil.testBit(item.getStyleFlags(), (byte) 5)) {
				// Update the current line width.
				lineWidth += item.getExtent((byte) 0);

				if (itemKind == 0) {
					int fontMask = FontUtils.computeFontMask(item, compositeMetrics, shapeStyle, model, false);

					if (FontLayoutUtil.testFlagAt(fontMask, (byte) 0)) {
						itemAscent = FontUtils.max(FontUtils.getAscent(compositeMetrics.cjk, fillStyle, fillEnd, boxed, groupTracking, false), itemAscent);
						itemHeight = FontUtils.max(FontUtils.getHeight(compositeMetrics.cjk, fillEnd, boxed, groupTracking), itemHeight);
					}
					if (FontLayoutUtil.testFlagAt(fontMask, (byte) 1)) {
						itemAscent = FontUtils.max(FontUtils.getAscent(compositeMetrics.roman, fillStyle, fillEnd, boxed, groupTracking, false), itemAscent);
						itemHeight = FontUtils.max(FontUtils.getHeight(compositeMetrics.roman, fillEnd, boxed, groupTracking), itemHeight);
					}
					if (FontLayoutUtil.testFlagAt(fontMask, (byte) 2)) {
						itemAscent = FontUtils.max(FontUtils.getAscent(compositeMetrics.eudc, fillStyle, fillEnd, boxed, groupTracking, false), itemAscent);
						itemHeight = FontUtils.max(FontUtils.getHeight(compositeMetrics.eudc, fillEnd, boxed, groupTracking), itemHeight);
					}
					if (FontLayoutUtil.testFlagAt(fontMask, (byte) 3)) {
						itemAscent = FontUtils.max(FontUtils.getAscent(compositeMetrics.fallback, fillStyle, fillEnd, boxed, groupTracking, false), itemAscent);
						itemHeight = FontUtils.max(FontUtils.getHeight(compositeMetrics.fallback, fillEnd, boxed, groupTracking), itemHeight);
					}
					if (FontLayoutUtil.testFlagAt(fontMask, (byte) 4)) {
						itemAscent = FontUtils.max(FontUtils.getAscent(compositeMetrics.extended, fillStyle, fillEnd, boxed, groupTracking, false), itemAscent);
						itemHeight = FontUtils.max(FontUtils.getHeight(compositeMetrics.extended, fillEnd, boxed, groupTracking), itemHeight);
					}

					if (FontLayoutUtil.testBit(item.getStyleFlags(), (byte) 6)) {
						maxHeight = FontUtils.max(itemHeight, maxHeight);
					}

					item.setSpacing(itemAscent);
					item.setHeight(itemHeight);
					item.setState(fontMask);
				}

				item = (CellRef) item.getNext();
				continue;
			}

			float spaceBefore;
			float spaceAfter;
			// Kind 13 uses its after-space on both sides.
			if (itemKind == 13) {
				spaceBefore = item.getExtraSpace(false);
				spaceAfter = spaceBefore;
			} else {
				spaceBefore = item.getExtraSpace(true);
				spaceAfter = item.getExtraSpace(false);
			}

			float raise = item.getRaise();

			// A tab item takes its ascent from its own stored height, and font mask bit 1 is
			// forced on so it is drawn as roman.
			if (itemKind == 22) {
				float tabHeight = item.getHeight();

				if (combinedTracking != 0) {
					maxHeight = FontUtils.max(FontUtils.getHeight(compositeMetrics.roman, fillEnd, boxed, groupTracking), maxHeight);
				}

				float tabAscent = FontUtils.getAscentForHeight(tabHeight, fillStyle, fillEnd, false);
				float ascentValue = FontUtils.max(tabAscent, itemAscent);
				// Tab height, split into the parts above and below the baseline.
				float above = FontUtils.max(0.0f, tabAscent + raise);
				float below = FontUtils.max(0.0f, tabHeight - tabAscent - raise);
				lineAscent = FontUtils.max(above + spaceBefore, lineAscent);
				lineDescent = FontUtils.max(below + spaceAfter, lineDescent);

				item.setSpacing(ascentValue);
				item.setState(FontLayoutUtil.setFlagAt(item.getState(), (byte) 1));

				// Under fill styles 2, 3 and 4, an underlined tab extends the descent by the roman
				// ascent minus the raise.
				if (item.getFill().fillType > 0 && (fillStyle == 4 || fillStyle == 2 || fillStyle == 3)) {
					lineDescent = FontUtils.max(FontUtils.max(0.0f, FontUtils.getAscent(compositeMetrics.roman, fillStyle, fillEnd, boxed, groupTracking, true) - raise) + spaceAfter, lineDescent);
				}
			} else {
				int fontMask = FontUtils.computeFontMask(item, compositeMetrics, shapeStyle, model, false);

				if (itemKind == 19) {
					TextRun4 markRun = (TextRun4) item;

					// A mark run with marks takes the mark's height and ascent into the line. A
					// run with no marks is read in two passes: one for its upper characters and
					// one for its lower characters.
					if (markRun.getSegmentCount() > 0) {
						float markRaise = markRun.getMarkRaise();
						float markHeight = FontUtils.getHeight(compositeMetrics.cjk, fillEnd, boxed, groupTracking);
						markRun.setPadding(markHeight);
						maxHeight = FontUtils.max(maxHeight, markHeight + spaceBefore + spaceAfter);

						float markAscent = FontUtils.getAscent(compositeMetrics.cjk, fillStyle, fillEnd, boxed, groupTracking, false);
						markRun.setExtraSpacing(markAscent);

						float above = FontUtils.max(0.0f, markAscent + markRaise);
						float below = FontUtils.max(0.0f, markHeight - markAscent - markRaise);
						lineAscent = FontUtils.max(above + spaceBefore, lineAscent);
						lineDescent = FontUtils.max(below + spaceAfter, lineDescent);

						if (markRun.getAltStyle().index > 0) {
							detectedDirection = markRun.getAltStyle().index > 1 ? FontUtils.addDoubleBorder(detectedDirection)
									: FontUtils.addSingleBorder(detectedDirection);
						}
						// From here on, the glyph checks read the mark font's metrics, but
						// fontMask still comes from the item's own metrics.
						compositeMetrics = FontCache.getCompositeFontMetrics(markRun.getScaledFont());
					} else {
						compositeMetrics = FontCache.getCompositeFontMetrics(markRun.getScaledFont());
						// The first visit reads the upper characters and sets evalCount to 1
						// before the glyph checks, so the upper offset is already applied there.
						// The second visit reads the lower characters with a fresh base mask of 0.
						if (evalCount == 1) {
							char[] lowerChars = markRun.getSecondPart();
							if (lowerChars != null) {
								fontMask = FontUtils.computeCharMask(lowerChars, 0, lowerChars.length, compositeMetrics, item.getAttributes(), item.getFontAttributes(), 0, true, true);
							}
							markOffset = markRun.getDescentOffset();
							evalCount = 2;
						} else {
							char[] upperChars = markRun.getFirstPart();
							if (upperChars != null) {
								fontMask = FontUtils.computeCharMask(upperChars, 0, upperChars.length, compositeMetrics, item.getAttributes(), item.getFontAttributes(), item.getState(), true, true);
							}
							markOffset = markRun.getAscentOffset();
							evalCount = 1;
						}
					}
				} else if (itemKind == 13) {
					TextRun2 framedRun = (TextRun2) item;
					TextElement element = framedRun.getTextBuffer();
					float frameHeight = FontUtils.getHeight(framedRun.bodyFontSet.roman, fillEnd, boxed, groupTracking);
					framedRun.setFrameHeight(frameHeight);
					maxHeight = FontUtils.max(maxHeight, frameHeight + spaceBefore + spaceAfter);

					// Offset of the framed text, one point less than the font's baseline value.
					float textOffset = (FontLayoutUtil.testFlagAt(fontMask, (byte) 3) ? compositeMetrics.fallback.baseline : compositeMetrics.roman.baseline)
							- 1.0f * DlgUtility.POINT_TO_PIXEL + element.getPixelSize();
					framedRun.setFocusWidth(textOffset);

					float frameAscent = FontUtils.getAscent(framedRun.bodyFontSet.roman, fillStyle, fillEnd, boxed, groupTracking, false);
					framedRun.setTrailing(frameAscent);

					float above = FontUtils.max(0.0f, frameAscent + raise);
					float below = FontUtils.max(0.0f, frameHeight - frameAscent - raise);
					// The framed text is shifted down by textOffset, so the part above the
					// baseline grows and the part below shrinks by the same amount.
					float shiftedAbove = above + textOffset;
					float shiftedBelow = below - textOffset;
					lineAscent = FontUtils.max(shiftedAbove + spaceBefore, lineAscent);
					lineDescent = FontUtils.max(shiftedBelow + spaceAfter, lineDescent);
				}

				if (FontLayoutUtil.testFlagAt(fontMask, (byte) 0)) {
					float glyphHeight = FontUtils.getHeight(compositeMetrics.cjk, fillEnd, boxed, groupTracking);
					itemHeight = FontUtils.max(glyphHeight, itemHeight);
					float glyphAscent = FontUtils.getAscent(compositeMetrics.cjk, fillStyle, fillEnd, boxed, groupTracking, false);
					itemAscent = FontUtils.max(glyphAscent, itemAscent);
					float above = FontUtils.max(0.0f, glyphAscent + raise);
					float below = FontUtils.max(0.0f, glyphHeight - glyphAscent - raise);
					// During a two-pass item, the current pass offset moves glyph space from below
					// the baseline to above it.
					if (evalCount > 0) {
						above += markOffset;
						below -= markOffset;
					}
					lineAscent = FontUtils.max(above + spaceBefore, lineAscent);
					lineDescent = FontUtils.max(below + spaceAfter, lineDescent);
				}
				if (FontLayoutUtil.testFlagAt(fontMask, (byte) 1)) {
					float glyphHeight = FontUtils.getHeight(compositeMetrics.roman, fillEnd, boxed, groupTracking);
					itemHeight = FontUtils.max(glyphHeight, itemHeight);
					float glyphAscent = FontUtils.getAscent(compositeMetrics.roman, fillStyle, fillEnd, boxed, groupTracking, false);
					itemAscent = FontUtils.max(glyphAscent, itemAscent);
					float above = FontUtils.max(0.0f, glyphAscent + raise);
					float below = FontUtils.max(0.0f, glyphHeight - glyphAscent - raise);
					if (evalCount > 0) {
						above += markOffset;
						below -= markOffset;
					}
					lineAscent = FontUtils.max(above + spaceBefore, lineAscent);
					lineDescent = FontUtils.max(below + spaceAfter, lineDescent);
				}
				if (FontLayoutUtil.testFlagAt(fontMask, (byte) 2)) {
					float glyphHeight = FontUtils.getHeight(compositeMetrics.eudc, fillEnd, boxed, groupTracking);
					itemHeight = FontUtils.max(glyphHeight, itemHeight);
					float glyphAscent = FontUtils.getAscent(compositeMetrics.eudc, fillStyle, fillEnd, boxed, groupTracking, false);
					itemAscent = FontUtils.max(glyphAscent, itemAscent);
					float above = FontUtils.max(0.0f, glyphAscent + raise);
					float below = FontUtils.max(0.0f, glyphHeight - glyphAscent - raise);
					if (evalCount > 0) {
						above += markOffset;
						below -= markOffset;
					}
					lineAscent = FontUtils.max(above + spaceBefore, lineAscent);
					lineDescent = FontUtils.max(below + spaceAfter, lineDescent);
				}
				if (FontLayoutUtil.testFlagAt(fontMask, (byte) 3)) {
					float glyphHeight = FontUtils.getHeight(compositeMetrics.fallback, fillEnd, boxed, groupTracking);
					itemHeight = FontUtils.max(glyphHeight, itemHeight);
					float glyphAscent = FontUtils.getAscent(compositeMetrics.fallback, fillStyle, fillEnd, boxed, groupTracking, false);
					itemAscent = FontUtils.max(glyphAscent, itemAscent);
					float above = FontUtils.max(0.0f, glyphAscent + raise);
					float below = FontUtils.max(0.0f, glyphHeight - glyphAscent - raise);
					if (evalCount > 0) {
						above += markOffset;
						below -= markOffset;
					}
					lineAscent = FontUtils.max(above + spaceBefore, lineAscent);
					lineDescent = FontUtils.max(below + spaceAfter, lineDescent);
				}
				if (FontLayoutUtil.testFlagAt(fontMask, (byte) 4)) {
					float glyphHeight = FontUtils.getHeight(compositeMetrics.extended, fillEnd, boxed, groupTracking);
					itemHeight = FontUtils.max(glyphHeight, itemHeight);
					float glyphAscent = FontUtils.getAscent(compositeMetrics.extended, fillStyle, fillEnd, boxed, groupTracking, false);
					itemAscent = FontUtils.max(glyphAscent, itemAscent);
					float above = FontUtils.max(0.0f, glyphAscent + raise);
					float below = FontUtils.max(0.0f, glyphHeight - glyphAscent - raise);
					if (evalCount > 0) {
						above += markOffset;
						below -= markOffset;
					}
					lineAscent = FontUtils.max(above + spaceBefore, lineAscent);
					lineDescent = FontUtils.max(below + spaceAfter, lineDescent);
				}

				// Space before and after counts toward maxHeight, so a tall spaced item still
				// reserves its full height.
				maxHeight = FontUtils.max(maxHeight, itemHeight + spaceBefore + spaceAfter);

				if (evalCount == 0) {
					item.setHeight(itemHeight);
					item.setSpacing(itemAscent);
					item.setState(fontMask);
				} else {
					if (evalCount == 1) {
						// Visit the same item again for its lower characters.
						combinedAscent = markOffset + itemAscent;
						item.setAscent(combinedAscent);
						item.setState(fontMask);
						// The item is not advanced, so the loop reads this same item again with
						// evalCount 1. Its width is added only after the lower pass.
						continue;
					}
					if (evalCount == 2) {
						// The item height spans the upper part and the lower part. With an upper
						// offset of 3 and an upper ascent of 10, combinedAscent starts at 13. With
						// a lower offset of 2, a lower height of 12 and a lower ascent of 9, the
						// height becomes 13 - 2 + 3 = 14.
						combinedAscent += -markOffset + itemHeight - itemAscent;
						item.setHeight(combinedAscent);
						((TextRun4) item).setExtraSpacing(itemAscent);
						evalCount = 0;
					}
				}
			}

			// Update the current line width.
			lineWidth += item.getExtent((byte) 0);
			item = (CellRef) item.getNext();
		}

		// Any extra height goes above the baseline, and lineDescent is left as it was. For
		// example, maxHeight 20 with ascent 12 and descent 4 makes the ascent 16.
		if (maxHeight > lineAscent + lineDescent)
			lineAscent += maxHeight - lineAscent - lineDescent;

		if (attrOps != null) {
			lineAscent = attrOps.adjustAscent(charStyle, shapeStyle, lineAscent, lineDescent, fillEnd, false);

			FillStyle fillInfo = attrOps.getFillStyle();
			if (fillInfo.index > 0) {
				detectedDirection = fillInfo.index > 1 ? FontUtils.addDoubleBorder(detectedDirection) : FontUtils.addSingleBorder(detectedDirection);
			}
		}

		ascent2 = lineAscent;
		totalHeight = lineAscent + lineDescent;
		totalWidth = lineWidth;
		// The line's maxHeight is kept in indent, and the collected border flags are kept in
		// direction.
		indent = maxHeight;
		direction = detectedDirection;

		// Traverse again and set the vertical position of all items.
		for (CellRef child = (CellRef) getFirstChild(); child != null; child = (CellRef) child.getNext()) {
			int childKind = child.getKind();
			// This puts each child's baseline on the line baseline. With lineAscent 16, raise 2
			// and ascent 10, top is 4, and the bottom space is totalHeight - 4 - height.
			float top = lineAscent - child.getRaise() - child.getAscent();
			child.setTopSpace(top);
			child.setTopMargin(top);
			child.setBottomSpace(totalHeight - top - child.getHeight());

			if (childKind == 13) {
				// The frame's top has the text offset taken away, so the frame sits above the
				// shifted text.
				TextRun2 framedRun = (TextRun2) child;
				framedRun.setFrameTop(lineAscent - framedRun.getRaise() - framedRun.getTrailing() - framedRun.getFocusWidth());
			} else if (childKind == 19) {
				TextRun4 markRun = (TextRun4) child;
				if (markRun.getSegmentCount() > 0)
					markRun.setMarkTop(lineAscent - markRun.getMarkRaise() - markRun.getExtraSpacing());
			}
		}

		// layoutSpaced runs only after every child has its vertical position.
		layoutSpaced(charStyle, paraStyle, shapeStyle, attrOps, maxHeight, totalHeight, detectedDirection, model);
	}

	/**
	 * This adds leading and trailing blanks to this node, and to attrOps when present. The blanks
	 * come from arrowType, the document grid and the border flags.
	 */
	private void alignContent(CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, AttrOps attrOps, float contentWidth, float autoWidth, byte dir) {
		float extra = 0.0f;
		float leftBlank = 0.0f;
		float rightBlank = 0.0f;
		// The fraction taken of rotation depends on fillStyle: 0.2, 0.5, or 0.8 otherwise. The
		// line's own ascent is subtracted from it. For example, rotation 100, autoWidth 30,
		// fillStyle 1 and ascent2 20 give 30 above and 40 below.
		if (shapeStyle.arrowType == 4) {
			// Specified by text rotation angle.
			float availableSpace = shapeStyle.rotation - autoWidth;
			float deltaValue = 0;
			if (shapeStyle.fillStyle == 0) {
				deltaValue = shapeStyle.rotation * 0.2f;
			} else if (shapeStyle.fillStyle == 1) {
				deltaValue = shapeStyle.rotation * 0.5f;
			} else {
				deltaValue = shapeStyle.rotation * 0.8f;
			}
			deltaValue = deltaValue - ascent2;
			availableSpace = availableSpace - deltaValue;

			setTopSpace(getTopSpace() + deltaValue);
			setMarginTop(getTopMargin() + deltaValue);
			setBottomSpace(getBottomSpace() + availableSpace);

			if (attrOps != null) {
				attrOps.setTopSpace(attrOps.getTopSpace() + deltaValue);
				attrOps.setTopMargin(attrOps.getTopMargin() + deltaValue);
				attrOps.setBottomSpace(attrOps.getBottomSpace() + availableSpace);
			}

			return;
		}
		float aSecCount = 0;
		boolean hasTo = false, hasOff = false;
		// A positive dir carries border flags. A top border reserves space on the left and a
		// bottom border on the right, each sized from autoWidth.
		if (dir > 0) {
			hasTo = FontUtils.hasBottomBorder(dir);
			hasOff = FontUtils.hasTopBorder(dir);
			aSecCount = FontUtils.getBorderSpace(autoWidth);
		}

		long nt = TextEditUtil.getTypeBits(getStartOffset(getDocument()));

		// Whether the line is laid out on the document grid.
		boolean oe = shapeStyle.hasGlow && paraStyle.bulletType != 0
				&& nt != 1152921504606846976L && nt != 2305843009213693952L
				&& paraStyle.visibleFlag;

		// The grid layout and arrowType 3 measure against autoWidth, and the rest measure against
		// contentWidth. Flag bit 0 forces autoWidth outside the grid.
		float baseExtent = !oe && shapeStyle.arrowType != 3 ? contentWidth : autoWidth;
		float extent = FontLayoutUtil.testBit(flags, (byte) 0) && !oe ? autoWidth : baseExtent;

		if (oe) {
			float cellGap = shapeStyle.rotation;
			float scale = LayoutUtils.getFitHeightScale(getContainer());
			float gridPitch = paraStyle.bulletIndent <= 0.0f ? extent : paraStyle.bulletIndent * scale;
			if (shapeStyle.arrowType == 3) {
				if (cellGap <= 0.0f) {
					if (dir > 0) {
						leftBlank = hasOff ? aSecCount : 0.0f;
						rightBlank = hasTo ? aSecCount : 0.0f;
					}
				} else {
					// This is the number of grid lines the extent needs, rounded up. An extent of
					// 25 with a pitch of 10 gives 3, and an extent of 20 gives 2.
					float lineCount = (int) (extent / gridPitch) + (extent % gridPitch > 0.0f ? 1 : 0);
					if (cellGap >= lineCount * gridPitch) {
						float remaining = cellGap - extent;
						if (dir > 0) {
							if (hasOff) {
								remaining -= aSecCount;
								leftBlank = aSecCount;
							}
							if (hasTo) {
								remaining -= aSecCount;
								rightBlank = aSecCount;
							}
						}
						// If the border space does not fit, the border blanks are kept and the
						// unreduced gap is still added on the left.
						leftBlank += remaining >= 0.0f ? remaining : cellGap - extent;
					} else {
						float remaining = lineCount * gridPitch - extent;
						if (dir > 0) {
							if (hasOff) {
								remaining -= aSecCount;
								leftBlank = aSecCount;
							}
							if (hasTo) {
								remaining -= aSecCount;
								rightBlank = aSecCount;
							}
						}
						// The content is centred in its grid lines. For example, 3 lines of pitch
						// 10 around an extent of 25 give 2.5 on each side.
						float half = (remaining >= 0.0f ? remaining : lineCount * gridPitch - extent) / 2.0f;
						leftBlank += half;
						rightBlank += half;
					}
				}
			} else if (cellGap == 0.0f && shapeStyle.arrowType == 5) {
				// With a zero cellGap and arrowType 5, the left blank scales the gap by rotation.
				// The right blank takes what is left of the extra.
				float multipleExtra = extent * (shapeStyle.rotation - 1.0f);
				float gap = contentWidth - (autoWidth - ascent2);
				leftBlank = gap * shapeStyle.rotation - gap;
				rightBlank = multipleExtra - leftBlank;
				if (dir > 0) {
					leftBlank += hasOff ? aSecCount : 0.0f;
					rightBlank += hasTo ? aSecCount : 0.0f;
				}
			} else {
				if (shapeStyle.arrowType == 0)
					cellGap = 1.0f;
				else if (shapeStyle.arrowType == 1)
					cellGap = 1.5f;
				else if (shapeStyle.arrowType == 2)
					cellGap = 2.0f;
				else if (cellGap < 1.0f)
					cellGap = 1.0f;
				float lineCount = (int) (extent / gridPitch) + (extent % gridPitch > 0.0f ? 1 : 0);

				// An extent that is an exact multiple of a fractional grid pitch takes one more line.
				if (charStyle.doubleStrike) {
					// Rounding to four decimals absorbs float noise before the exact-multiple test
					// below.
					float extentPoints = Math.round(extent / DlgUtility.POINT_TO_PIXEL * 10000.0f) / 10000.0f;
					float pitchPoints = gridPitch / DlgUtility.POINT_TO_PIXEL;
					if (extentPoints > pitchPoints && pitchPoints % 1.0f != 0.0f && extentPoints % pitchPoints == 0.0f)
						lineCount += 1.0f;
				}
				// cellGap works as a minimum number of grid lines: 1, 1.5 or 2 for arrowType 0, 1
				// or 2. For example, 1 line, cellGap 1.5 and pitch 12 give a total of 18.
				float total = Math.max(lineCount, cellGap) * gridPitch;
				if (spacing > 0.0f
						&& contentWidth > UIConstants.DPIAdjust(25)
						&& contentWidth < UIConstants.DPIAdjust(35)) {
					// Spacing that is not a whole multiple of total is shared among the whole
					// units. Spacing 50 over a total of 18 leaves 14 over 2 units, so total grows
					// by 7 to 25.
					float remainder = spacing % total;
					if (remainder > UIConstants.DPIAdjust(1)) {
						int units = (int) (spacing / total);
						total += remainder / (units > 0 ? units : 1);
					}
				}
				float remaining = total - extent;
				float original = remaining;
				if (dir > 0) {
					if (hasOff) {
						remaining -= aSecCount;
						leftBlank = aSecCount;
					}
					if (hasTo) {
						remaining -= aSecCount;
						rightBlank = aSecCount;
					}
				}
				float half = (remaining >= 0.0f ? remaining : original) / 2.0f;
				leftBlank += half;
				rightBlank += half;
			}
		} else {
			// Outside the grid, arrowType 1 adds half the extent and arrowType 2 adds the whole
			// extent. arrowType 3 pads up to rotation, and arrowType 5 adds extent times (rotation
			// - 1). For example, an extent of 20 with rotation 1.15 adds 3.
			switch (shapeStyle.arrowType) {
				case 1:
					extra = extent / 2.0f;
					break;
				case 2:
					extra = extent;
					break;
				case 3:
					extra = Math.max(extent, shapeStyle.rotation) - extent;
					break;
				case 5:
					extra = extent * (shapeStyle.rotation - 1.0f);
					break;
				default:
					break;
			}
			// A negative extra here only comes from a rotation below 1.
			if (extra < 0.0f && shapeStyle.arrowType == 5) {
				float gap = contentWidth - (autoWidth - ascent2);
				leftBlank = gap * shapeStyle.rotation - gap;
				rightBlank = extra - leftBlank;
				if (dir > 0) {
					leftBlank += hasOff ? aSecCount : 0.0f;
					rightBlank += hasTo ? aSecCount : 0.0f;
				}
			} else {
				float original = extra;
				if (dir > 0) {
					if (hasOff) {
						extra -= aSecCount;
						leftBlank = aSecCount;
					}
					if (hasTo) {
						extra -= aSecCount;
						rightBlank = aSecCount;
					}
				}
				// If the border blanks would make extra negative, the unreduced extra is used
				// instead. arrowType 3 puts the padding on the left, and all other types put it on
				// the right.
				float applied = extra >= 0.0f ? extra : original;
				if (shapeStyle.arrowType == 3)
					leftBlank += applied;
				else
					rightBlank += applied;
			}
		}

		setTopSpace(getTopSpace() + leftBlank);
		setMarginTop(getTopMargin() + leftBlank);
		setBottomSpace(getBottomSpace() + rightBlank);

		if (attrOps != null) {
			attrOps.setTopSpace(attrOps.getTopSpace() + leftBlank);
			attrOps.setTopMargin(attrOps.getTopMargin() + leftBlank);
			attrOps.setBottomSpace(attrOps.getBottomSpace() + rightBlank);
		}
	}

    /**
     * Bit positions tested in the covered-sides mask; each covered side is measured with the
     * matching font of the CompositeFontMetrics.
     */
    private static final byte SIDE_CJK = 0;

    private static final byte SIDE_ROMAN = 1;

    private static final byte SIDE_EUDC = 2;

    private static final byte SIDE_FALLBACK = 3;

    private static final byte SIDE_EXTENDED = 4;

    /**
     * Walks the cell chain from getFirst and accumulates the front and end gaps of the line,
     * storing them in ascent2 and totalHeight. It then places each cell and calls layoutItem with
     * the final values. Kind-19 cells must be TextRun4 and kind-13 cells TextRun2, or the casts
     * fail.
     */
    private void layoutChildren(CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, DocumentModel doc, AttrOps attrs, boolean isLeftJustified, byte alignType) {

        float maxWidth = 0;
        float frontGap = 0;
        float endGap = 0;
        float totalSpacing = 0.0F;
        float innerkLeading = 0.0F;
        float splitOffset = 0.0F;
        int cjkState = 0;

        byte direction = (byte) 0;
        boolean isBold = charStyle.bold;
        boolean isOutline = charStyle.outline;
        // roundGap applies only from compatLevel 15 on, when the paragraph grid is off or the
        // shape does not use it, and arrowType is not 3.
        boolean roundGap = (charStyle.level >= 15) && ((paraStyle.bulletType == 0) || !shapeStyle.hasGlow) && (shapeStyle.arrowType != 3);
        CellRef currentCell = (CellRef) getFirst();
        while (currentCell != null) {
            if (currentCell.getFill().index > 0) {
                // The direction level steps up for an index above 1, steps down for index 1, and
                // is unchanged for 0. The same rule applies to the run style and the line fill
                // below.
                direction = currentCell.getFill().index > 1 ? FontUtils.nextLevel(direction) : FontUtils.prevLevel(direction);
            }

            float segmentWidth = (float) 0.0;
            float segmentOffset = (float) 0.0;
            int cellKind = currentCell.getKind();
            CompositeFontMetrics fontSet = currentCell.getFontMetrics();
            // Cells without feature 5 only get their own extent, span and covered sides. They add
            // nothing to the line's gaps, and add to maxWidth only when feature 6 is set. Their
            // spacing is added here because the continue skips the add at the end of the loop.
            if (!FontLayoutUtil.testBit(currentCell.getStyleFlags(), (byte) 5)) {
                totalSpacing += currentCell.getSpacingBefore((byte) 1);
                if (cellKind == 0) {
                    int coveredSides = FontUtils.computeBorders(currentCell, fontSet, shapeStyle, doc, false);
                    if (FontLayoutUtil.testFlagAt(coveredSides, SIDE_CJK)) {
                        float metric = FontUtils.measureSide(fontSet.cjk, isLeftJustified, isBold, isOutline);
                        float offset = FontUtils.computeSideOffset(fontSet.cjk, alignType, isLeftJustified, isBold, isOutline, false);
                        segmentOffset = FontUtils.max(offset, segmentOffset);
                        segmentWidth = FontUtils.max(metric, segmentWidth);
                    }
                    if (FontLayoutUtil.testFlagAt(coveredSides, SIDE_ROMAN)) {
                        float metric = FontUtils.measureSide(fontSet.roman, isLeftJustified, isBold, isOutline);
                        float offset = FontUtils.computeSideOffset(fontSet.roman, alignType, isLeftJustified, isBold, isOutline, false);
                        segmentOffset = FontUtils.max(offset, segmentOffset);
                        segmentWidth = FontUtils.max(metric, segmentWidth);
                    }
                    if (FontLayoutUtil.testFlagAt(coveredSides, SIDE_EUDC)) {
                        float metric = FontUtils.measureSide(fontSet.eudc, isLeftJustified, isBold, isOutline);
                        float offset = FontUtils.computeSideOffset(fontSet.eudc, alignType, isLeftJustified, isBold, isOutline, false);
                        segmentOffset = FontUtils.max(offset, segmentOffset);
                        segmentWidth = FontUtils.max(metric, segmentWidth);
                    }
                    if (FontLayoutUtil.testFlagAt(coveredSides, SIDE_FALLBACK)) {
                        float metric = FontUtils.measureSide(fontSet.fallback, isLeftJustified, isBold, isOutline);
                        float offset = FontUtils.computeSideOffset(fontSet.fallback, alignType, isLeftJustified, isBold, isOutline, false);
                        segmentOffset = FontUtils.max(offset, segmentOffset);
                        segmentWidth = FontUtils.max(metric, segmentWidth);
                    }
                    if (FontLayoutUtil.testFlagAt(coveredSides, SIDE_EXTENDED)) {
                        float metric = FontUtils.measureSide(fontSet.extended, isLeftJustified, isBold, isOutline);
                        float offset = FontUtils.computeSideOffset(fontSet.extended, alignType, isLeftJustified, isBold, isOutline, false);
                        segmentOffset = FontUtils.max(offset, segmentOffset);
                        segmentWidth = FontUtils.max(metric, segmentWidth);
                    }
                    if (FontLayoutUtil.testBit(currentCell.getStyleFlags(), (byte) 6)) {
                        maxWidth = FontUtils.max(segmentWidth, maxWidth);
                    }
                    currentCell.setSpacing(segmentOffset);
                    currentCell.setContentHeight(segmentWidth);
                    currentCell.setState(coveredSides);
                }
                currentCell = (CellRef) currentCell.getNext();
                continue;
            }

            float frontPad;
            float backPad;
            // Kind 13 uses the getBearing(false) value on both sides.
            if (cellKind == 13) {
                frontPad = currentCell.getBearing(false);
                backPad = frontPad;
            } else {
                frontPad = currentCell.getBearing(true);
                backPad = currentCell.getBearing(false);
            }

            float adjustAmount = currentCell.getGap();
            if (cellKind == 22) {
                float totalHeight = currentCell.getWidth();
                // roundGap lets a kind-22 box widen maxWidth to the roman font's measure, though
                // the box itself is not measured by font sides.
                if (roundGap) {
                    maxWidth = FontUtils.max(FontUtils.measureSide(fontSet.roman, isLeftJustified, isBold, isOutline), maxWidth);
                }

                float shareOffset = FontUtils.computeAscentShare(totalHeight, alignType, isLeftJustified, false);
                // segmentOffset is still zero for this cell, so this only keeps a negative share
                // out of the span.
                float availableWidth = FontUtils.max(shareOffset, segmentOffset);
                // Gaps are clamped at zero. Height 30, share 24 and gap -4 give topGap 20 and
                // sideGap 10; a gap of -30 gives topGap 0 rather than a negative value.
                float topGap = FontUtils.max((float) 0.0, shareOffset + adjustAmount);
                float sideGap = FontUtils.max((float) 0.0, (totalHeight - shareOffset) - adjustAmount);
                frontGap = FontUtils.max(topGap + frontPad, frontGap);
                endGap = FontUtils.max(sideGap + backPad, endGap);
                currentCell.setSpacing(availableWidth);
                currentCell.setState(FontLayoutUtil.setFlagAt(currentCell.getState(), (byte) 1));

                // A filled box under alignType 2, 3 or 4 also reserves the roman font's offset in
                // the end gap, computed with the shape's alignType and the last flag true.
                if (currentCell.getFill().fillType > 0) {
                    if ((alignType == 4) || (alignType == 2) || (alignType == 3)) {
                        float shareOffset2 = FontUtils.computeSideOffset(fontSet.roman, shapeStyle.fillStyle, isLeftJustified, isBold, isOutline, true);
                        float topGap2 = FontUtils.max((float) 0.0, shareOffset2 - adjustAmount);
                        endGap = FontUtils.max(topGap2 + backPad, endGap);
                    }
                }
            } else {
                int coveredSides = FontUtils.computeBorders(currentCell, fontSet, shapeStyle, doc, false);
                if (cellKind == 19) {
                    TextRun4 spanCell = (TextRun4) currentCell;
                    if (spanCell.getSegmentCount() > 0) {
                        float segmentOffsetAdjusted = spanCell.getAltWidth();
                        float metric = FontUtils.measureSide(fontSet.cjk, isLeftJustified, isBold, isOutline);
                        spanCell.setPadding(metric);
                        maxWidth = FontUtils.max(maxWidth, metric + backPad + frontPad);
                        float shareOffset = FontUtils.computeSideOffset(fontSet.cjk, alignType, isLeftJustified, isBold, isOutline, false);
                        spanCell.setExtraSpacing(shareOffset);
                        float topGap = FontUtils.max((float) 0.0, shareOffset + segmentOffsetAdjusted);
                        float sideGap = FontUtils.max((float) 0.0, (metric - shareOffset) - segmentOffsetAdjusted);
                        frontGap = FontUtils.max(topGap + frontPad, frontGap);
                        endGap = FontUtils.max(sideGap + backPad, endGap);
                        if (spanCell.getAltStyle().index > 0) {
                            direction = spanCell.getAltStyle().index > 1 ? FontUtils.nextLevel(direction) : FontUtils.prevLevel(direction);
                        }
                        // From here fontSet holds the scaled font's group metrics, so the side
                        // checks below measure with them. coveredSides still comes from the
                        // unscaled set computed above.
                        fontSet = FontCache.getCompositeFontMetrics(spanCell.getScaledFont());
                    } else {
                        // split run: the first pass measures the first part, the second pass the second part
                        fontSet = FontCache.getCompositeFontMetrics(spanCell.getScaledFont());
                        // cjkState 0 means no split is in progress, 1 means the first part was
                        // measured on the previous pass, and 2 means the second part is being
                        // measured. innerkLeading holds the current part's offset and shifts the
                        // gaps of every covered side below.
                        if (cjkState == 1) {
                            char[] leading = spanCell.getSecondPart();
                            // With no chars for the part, coveredSides keeps the computeBorders
                            // result from above.
                            if (leading != null) {
                                coveredSides = FontUtils.computeRunBorders(leading, 0, leading.length, fontSet, currentCell.getFontObject(), currentCell.getStyleFlags(), 0, true, true);
                            }
                            innerkLeading = spanCell.getDescentOffset();
                            cjkState = 2;
                        } else {
                            char[] leading = spanCell.getFirstPart();
                            if (leading != null) {
                                coveredSides = FontUtils.computeRunBorders(leading, 0, leading.length, fontSet, currentCell.getFontObject(), currentCell.getStyleFlags(), currentCell.getFlagsValue(), true, true);
                            }
                            innerkLeading = spanCell.getAscentOffset();
                            cjkState = 1;
                        }
                    }
                } else if (cellKind == 13) {
                    TextRun2 spanCell = (TextRun2) currentCell;
                    TextElement spanTxt = spanCell.getTextBuffer();
                    float metric = FontUtils.measureSide(spanCell.bodyFontSet.roman, isLeftJustified, isBold, isOutline);
                    spanCell.setAscent(metric);
                    maxWidth = FontUtils.max(maxWidth, metric + backPad + frontPad);

                    // Uses the fallback ascent when that side is covered, else the roman one, less
                    // one point in pixels, plus the text's pixel size.
                    float focusWidth = (FontLayoutUtil.testFlagAt(coveredSides, SIDE_FALLBACK) ? fontSet.fallback.ascent : fontSet.roman.ascent) - 1.0F * DlgUtility.POINT_TO_PIXEL + spanTxt.getPixelSize();

                    spanCell.setFocusWidth(focusWidth);
                    float shareOffset = FontUtils.computeSideOffset(spanCell.bodyFontSet.roman, alignType, isLeftJustified, isBold, isOutline, false);
                    spanCell.setTrailing(shareOffset);
                    float topGap = FontUtils.max((float) 0.0, shareOffset + adjustAmount);
                    float sideGap = FontUtils.max((float) 0.0, (metric - shareOffset) - adjustAmount);
                    // focusWidth moves the split between the gaps: focusTop gains what focusBottom
                    // loses, so their sum is unchanged before pads and the max.
                    float focusTop = topGap + focusWidth;
                    float focusBottom = sideGap - focusWidth;

                    frontGap = FontUtils.max(focusTop + frontPad, frontGap);
                    endGap = FontUtils.max(focusBottom + backPad, endGap);
                }
                if (FontLayoutUtil.testFlagAt(coveredSides, SIDE_CJK)) {
                    float metric = FontUtils.measureSide(fontSet.cjk, isLeftJustified, isBold, isOutline);
                    segmentWidth = FontUtils.max(metric, segmentWidth);
                    float shareOffset = FontUtils.computeSideOffset(fontSet.cjk, alignType, isLeftJustified, isBold, isOutline, false);
                    segmentOffset = FontUtils.max(shareOffset, segmentOffset);
                    float topGap = FontUtils.max((float) 0.0, shareOffset + adjustAmount);
                    float sideGap = FontUtils.max((float) 0.0, (metric - shareOffset) - adjustAmount);

                    if (cjkState > 0) {// shift by the offset of the split part
                        topGap += innerkLeading;
                        sideGap -= innerkLeading;
                    }

                    frontGap = FontUtils.max(topGap + frontPad, frontGap);
                    endGap = FontUtils.max(sideGap + backPad, endGap);
                }
                if (FontLayoutUtil.testFlagAt(coveredSides, SIDE_ROMAN)) {
                    float metric = FontUtils.measureSide(fontSet.roman, isLeftJustified, isBold, isOutline);
                    segmentWidth = FontUtils.max(metric, segmentWidth);
                    float shareOffset = FontUtils.computeSideOffset(fontSet.roman, alignType, isLeftJustified, isBold, isOutline, false);
                    segmentOffset = FontUtils.max(shareOffset, segmentOffset);
                    float topGap = FontUtils.max((float) 0.0, shareOffset + adjustAmount);
                    float sideGap = FontUtils.max((float) 0.0, (metric - shareOffset) - adjustAmount);

                    if (cjkState > 0) {// shift by the offset of the split part
                        topGap += innerkLeading;
                        sideGap -= innerkLeading;
                    }

                    frontGap = FontUtils.max(topGap + frontPad, frontGap);
                    endGap = FontUtils.max(sideGap + backPad, endGap);
                }
                if (FontLayoutUtil.testFlagAt(coveredSides, SIDE_EUDC)) {
                    float metric = FontUtils.measureSide(fontSet.eudc, isLeftJustified, isBold, isOutline);
                    segmentWidth = FontUtils.max(metric, segmentWidth);
                    float shareOffset = FontUtils.computeSideOffset(fontSet.eudc, alignType, isLeftJustified, isBold, isOutline, false);
                    segmentOffset = FontUtils.max(shareOffset, segmentOffset);
                    float topGap = FontUtils.max((float) 0.0, shareOffset + adjustAmount);
                    float sideGap = FontUtils.max((float) 0.0, (metric - shareOffset) - adjustAmount);

                    if (cjkState > 0) {// shift by the offset of the split part
                        topGap += innerkLeading;
                        sideGap -= innerkLeading;
                    }

                    frontGap = FontUtils.max(topGap + frontPad, frontGap);
                    endGap = FontUtils.max(sideGap + backPad, endGap);
                }
                if (FontLayoutUtil.testFlagAt(coveredSides, SIDE_FALLBACK)) {
                    float metric = FontUtils.measureSide(fontSet.fallback, isLeftJustified, isBold, isOutline);
                    segmentWidth = FontUtils.max(metric, segmentWidth);
                    float shareOffset = FontUtils.computeSideOffset(fontSet.fallback, alignType, isLeftJustified, isBold, isOutline, false);
                    segmentOffset = FontUtils.max(shareOffset, segmentOffset);
                    float topGap = FontUtils.max((float) 0.0, shareOffset + adjustAmount);
                    float sideGap = FontUtils.max((float) 0.0, (metric - shareOffset) - adjustAmount);

                    if (cjkState > 0) {// shift by the offset of the split part
                        topGap += innerkLeading;
                        sideGap -= innerkLeading;
                    }

                    frontGap = FontUtils.max(topGap + frontPad, frontGap);
                    endGap = FontUtils.max(sideGap + backPad, endGap);
                }
                if (FontLayoutUtil.testFlagAt(coveredSides, SIDE_EXTENDED)) {
                    float metric = FontUtils.measureSide(fontSet.extended, isLeftJustified, isBold, isOutline);
                    segmentWidth = FontUtils.max(metric, segmentWidth);
                    float shareOffset = FontUtils.computeSideOffset(fontSet.extended, alignType, isLeftJustified, isBold, isOutline, false);
                    segmentOffset = FontUtils.max(shareOffset, segmentOffset);
                    float topGap = FontUtils.max((float) 0.0, shareOffset + adjustAmount);
                    float sideGap = FontUtils.max((float) 0.0, (metric - shareOffset) - adjustAmount);

                    if (cjkState > 0) {// shift by the offset of the split part
                        topGap += innerkLeading;
                        sideGap -= innerkLeading;
                    }

                    frontGap = FontUtils.max(topGap + frontPad, frontGap);
                    endGap = FontUtils.max(sideGap + backPad, endGap);
                }
                // maxWidth counts the bearings on both sides of the widest side measure.
                maxWidth = FontUtils.max(maxWidth, segmentWidth + backPad + frontPad);

                if (cjkState == 0) {
                    currentCell.setContentHeight(segmentWidth);
                    currentCell.setSpacing(segmentOffset);
                    currentCell.setState(coveredSides);
                } else if (cjkState == 1) {
                    // the same cell is measured again for its second part
                    splitOffset = innerkLeading + segmentOffset;
                    currentCell.setSpan(splitOffset);
                    currentCell.setState(coveredSides);
                    // Leaves currentCell unchanged, so the same kind-19 cell goes through the loop
                    // again with cjkState 1 and is measured for its second part. This also skips
                    // the spacing add at the end of the loop, so the cell's spacing is counted
                    // once, on the second pass.
                    continue;
                } else if (cjkState == 2) {
                    // Extent joins both parts. Worked example: the first pass has ascent offset 2
                    // and segmentOffset 10, giving span 12. The second pass has descent offset 3,
                    // segmentWidth 16 and segmentOffset 10, giving extent 12 - 3 + 16 - 10 = 15.
                    // Resetting cjkState lets the next cell be measured whole.
                    splitOffset += -innerkLeading + segmentWidth - segmentOffset;
                    currentCell.setContentHeight(splitOffset);
                    cjkState = 0;
                }
            }
            totalSpacing += currentCell.getSpacingBefore((byte) 1);
            currentCell = (CellRef) currentCell.getNext();
        }
        // The widest run, bearings included, sets a floor on the line height, and any shortfall
        // goes to the front gap only. Example: maxWidth 20, frontGap 8 and endGap 6 give frontGap
        // 14 and a total of 20.
        if (maxWidth > (frontGap + endGap)) {
            frontGap += maxWidth - frontGap - endGap;
        }

        if (attrs != null) {
            // Only frontGap is replaced, and endGap keeps the value from the cells, so totalHeight
            // below includes the resolved front gap. Without attrs the line fill cannot change the
            // direction.
            frontGap = attrs.resolveSpacing(charStyle, paraStyle, shapeStyle, frontGap, endGap, isLeftJustified, false);
            FillStyle fillRes = attrs.getLineFillStyle();
            if (fillRes.index > 0) {
                direction = fillRes.index > 1 ? FontUtils.nextLevel(direction) : FontUtils.prevLevel(direction);
            }
        }

        this.ascent2 = frontGap;
        this.totalHeight = frontGap + endGap;
        this.limitWidth = maxWidth;
        this.totalWidth = totalSpacing;
        this.direction = direction;

        // This pass must follow the first, because each cell's top depends on the final frontGap
        // and totalHeight.
        currentCell = (CellRef) getFirst();
        while (currentCell != null) {
            int kind = currentCell.getKind();
            // Example: frontGap 20, gap 2 and spacingAfter 3 put the top at 15. With totalHeight
            // 30 and boxHeight 10, width gets 5.
            float topY = frontGap - currentCell.getGap() - currentCell.getSpacingAfter();

            currentCell.setLeft(topY);
            currentCell.setHeight(topY);
            currentCell.setWidth(this.totalHeight - topY - currentCell.getWidth());
            if (kind == 13) {
                TextRun2 spanCell = (TextRun2) currentCell;
                spanCell.setPad(frontGap - currentCell.getGap() - spanCell.getFocusWidth() - spanCell.getTrailing());
            } else if (kind == 19) {
                TextRun4 runCh = (TextRun4) currentCell;
                if (runCh.getSegmentCount() > 0) {
                    runCh.setBaseline(frontGap - runCh.getAltWidth() - runCh.getExtraSpacing());
                }
            }
            currentCell = (CellRef) currentCell.getNext();
        }
        layoutItem(charStyle, paraStyle, shapeStyle, attrs, maxWidth, this.totalHeight, direction, alignType, doc);
    }

    /**
     * Shifts this line, and attributeOps when given, by a leading delta added to left and height
     * and a trailing delta added to width.
     */
    private void alignLine(CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, AttrOps attributeOps, float lineWidth, float rightMargin, byte horizontalAlignment, byte lineDirection) {
        float argOffset = 0;
        float argDeltaRight = 0.0F;
        float argDeltaLeft = 0.0F;

        // arrowType 4 places the line at 80%, 50% or 20% of rotation by lineDirection (50% for 1
        // and 4) and returns early, ignoring borders and grid. Example: rotation 100, direction 0,
        // ascent2 20 and rightMargin 30 give lineOffset 60 and leftSpace 10.
        if (shapeStyle.arrowType == 4) {
            float totalHeight = shapeStyle.rotation - rightMargin;
            float offsetBase;
            if (lineDirection == 0) {
                offsetBase = shapeStyle.rotation * 0.8F;
            } else if ((lineDirection == 1) || (lineDirection == 4)) {
                offsetBase = shapeStyle.rotation * 0.5F;
            } else {
                offsetBase = shapeStyle.rotation * 0.2F;
            }
            float lineOffset = offsetBase - this.ascent2;
            float leftSpace = totalHeight - lineOffset;
            this.setLeft(this.getX() + lineOffset);
            this.setHeight(this.getHeight() + lineOffset);
            this.setWidth(this.getWidth() + leftSpace);

            if (attributeOps != null) {
                attributeOps.setLeft(attributeOps.getLeft() + lineOffset);
                attributeOps.setHeight(attributeOps.getHeight() + lineOffset);
                attributeOps.setWidth(attributeOps.getWidth() + leftSpace);
            }
            return;
        }

        float borderWidth = 0.f;
        boolean hasLeftBorder = false;
        boolean hasRightBorder = false;

        if (horizontalAlignment > 0) {
            hasLeftBorder = FontUtils.hasLeftEdge(horizontalAlignment);
            hasRightBorder = FontUtils.hasRightEdge(horizontalAlignment);
            float referenceSize = rightMargin;
            borderWidth = FontUtils.scaleValue(referenceSize);
        }

        long flagBits = TextEditUtil.getTypeBits(this.getStartX(this.getDocument()));
        // Grid snapping needs useGrid, a non-zero gridMode and snapEnabled, and the start
        // position's flag value must not be one of the two excluded values.
        boolean isJustifyMode = shapeStyle.hasGlow && (paraStyle.bulletType != 0) && (flagBits != 1152921504606846976L) && (flagBits != 2305843009213693952L) && paraStyle.snapEnabled;

        float usedHeight = rightMargin;
        // Outside grid mode, except for arrowType 3, the measured lineWidth replaces rightMargin;
        // flag 0 in flags restores rightMargin.
        if (!isJustifyMode && (shapeStyle.arrowType != 3)) {
            usedHeight = lineWidth;
        }
        float argDelta = usedHeight;
        if (FontLayoutUtil.testBit(flags, (byte) 0) && !isJustifyMode) {
            argDelta = rightMargin;
        }

        if (isJustifyMode) {

            float totalHeiht = shapeStyle.rotation;
            // A non-positive pitch uses argDelta itself, so the line takes one pitch.
            float baseLine = paraStyle.gridPitch <= 0 ? argDelta : paraStyle.gridPitch;

            if (shapeStyle.arrowType == 3) {
                if (totalHeiht > 0) {

                    int res = (int) (argDelta / baseLine) + (argDelta % baseLine > 0 ? 1 : 0);
                    // res is the pitch count rounded up: argDelta 25 with pitch 10 gives 3. If
                    // rotation covers all res pitches, all extra goes after the line; rotation 40
                    // adds 15. Otherwise the line is padded to res pitches and the rest is split
                    // evenly: 30 - 25 gives 2.5 on each side.
                    if (totalHeiht >= res * baseLine) {
                        float deltaH = (totalHeiht - argDelta);

                        if (horizontalAlignment > 0) {
                            if (hasRightBorder) {
                                deltaH -= borderWidth;
                                argDeltaRight = borderWidth;
                            }
                            if (hasLeftBorder) {
                                deltaH -= borderWidth;
                                argDeltaLeft = borderWidth;
                            }
                        }
                        // When borders take more than the room, the border widths stay and the
                        // full unbordered extra is added on top; the branch below does the same.
                        if (deltaH >= 0) {
                            argDeltaRight += deltaH;
                        } else {
                            argDeltaRight += (totalHeiht - argDelta);
                        }
                    } else {

                        float deltaH = (res * baseLine) - argDelta;
                        if (horizontalAlignment > 0) {
                            if (hasRightBorder) {
                                deltaH -= borderWidth;
                                argDeltaRight = borderWidth;
                            }
                            if (hasLeftBorder) {
                                deltaH -= borderWidth;
                                argDeltaLeft = borderWidth;
                            }
                        }
                        if (deltaH >= 0) {
                            deltaH = deltaH / 2;
                        } else {
                            deltaH = ((res * baseLine) - argDelta) / 2;
                        }
                        argDeltaLeft += deltaH;
                        argDeltaRight += deltaH;
                    }
                } else if (horizontalAlignment > 0) {
                    argDeltaRight = hasRightBorder ? borderWidth : 0;
                    argDeltaLeft = hasLeftBorder ? borderWidth : 0;
                }

            } else if ((totalHeiht == 0) && (shapeStyle.arrowType == 5)) {

                // Left plus right always equals argDelta times rotation minus one before borders.
                // With rotation 0 here, that is -argDelta, so the line shrinks.
                float leading = (argDelta * (shapeStyle.rotation - 1));
                float deltaH = lineWidth - this.ascent2;
                argDeltaRight = (deltaH * shapeStyle.rotation) - deltaH;
                argDeltaLeft = leading - argDeltaRight;
                if (horizontalAlignment > 0) {
                    argDeltaLeft += hasLeftBorder ? borderWidth : 0;
                    argDeltaRight += hasRightBorder ? borderWidth : 0;
                }
            } else {
                // Line multiple: arrowType 0, 1 and 2 give 1, 1.5 and 2; otherwise rotation is
                // used with a floor of 1.
                if (shapeStyle.arrowType == 0) {
                    totalHeiht = 1f;
                } else if (shapeStyle.arrowType == 1) {
                    totalHeiht = 1.5f;
                } else if (shapeStyle.arrowType == 2) {
                    totalHeiht = 2f;
                } else if (totalHeiht < 1) {
                    totalHeiht = 1f;
                }

                int res = (int) (argDelta / baseLine) + (argDelta % baseLine > 0 ? 1 : 0);

                // an exact multiple of a fractional point pitch takes one more line
                if (charStyle.outline) {
                    // Rounding the point value to four decimals absorbs float noise from the pixel
                    // conversion so the multiple test can match. For example, pitch 15.6 pt and
                    // argDelta 31.2 pt raise res from 2 to 3.
                    float deltaRound10000 = (float) Math.round(argDelta / DlgUtility.POINT_TO_PIXEL * 10000) / 10000;
                    float uppBaseLinePt = baseLine / DlgUtility.POINT_TO_PIXEL;
                    if ((deltaRound10000 > uppBaseLinePt) && (uppBaseLinePt % 1 != 0) && (deltaRound10000 % uppBaseLinePt) == 0) {
                        res++;
                    }
                }

                // The line grows to the larger of the pitch count and the multiple. argDelta 25,
                // pitch 10 and multiple 1.5 give 3 pitches and 2.5 per side; argDelta 8 with
                // multiple 2 gives 20 - 8 = 12, so 6 per side.
                float deltaH = (Math.max(res, totalHeiht) * baseLine) - argDelta;

                float finalDeltaH = deltaH;
                if (horizontalAlignment > 0) {
                    if (hasRightBorder) {
                        deltaH -= borderWidth;
                        argDeltaRight = borderWidth;
                    }
                    if (hasLeftBorder) {
                        deltaH -= borderWidth;
                        argDeltaLeft = borderWidth;
                    }
                }
                // If borders take more than the extra, the unbordered extra is split instead, on
                // top of the border widths.
                deltaH = deltaH >= 0 ? deltaH : finalDeltaH;
                deltaH = deltaH / 2;

                argDeltaLeft += deltaH;
                argDeltaRight += deltaH;
            }
        } else {
            // Offsets outside grid mode: 0 adds nothing, 1 adds half of argDelta, 2 adds all of
            // it, 3 adds what rotation exceeds argDelta, and 5 adds argDelta times rotation minus
            // one. Type 4 and all others add nothing.
            switch (shapeStyle.arrowType) {
                case 0:
                    argOffset = 0.0F;
                    break;
                case 1:
                    argOffset = argDelta / 2;
                    break;
                case 2:
                    argOffset = argDelta;
                    break;
                case 3:
                    argOffset = Math.max(argDelta, shapeStyle.rotation) - argDelta;
                    break;
                case 4:
                    argOffset = 0.0F;
                    break;
                case 5:
                    argOffset = argDelta * (shapeStyle.rotation - 1);
                    break;
                default:
                    argOffset = 0.0F;
                    break;
            }
            // Rotation below 1 makes the type-5 offset negative and shrinks the line, split so
            // that left plus right equals argOffset before borders.
            if ((argOffset < 0) && (shapeStyle.arrowType == 5)) {
                float deltaH = lineWidth - this.ascent2;
                argDeltaRight = (deltaH * shapeStyle.rotation) - deltaH;
                argDeltaLeft = argOffset - argDeltaRight;

                if (horizontalAlignment > 0) {

                    argDeltaLeft += hasLeftBorder ? borderWidth : 0;
                    argDeltaRight += hasRightBorder ? borderWidth : 0;
                }
            } else {

                float finalDeltaH = argOffset;
                if (horizontalAlignment > 0) {
                    if (hasRightBorder) {
                        argOffset -= borderWidth;
                        argDeltaRight = borderWidth;
                    }
                    if (hasLeftBorder) {
                        argOffset -= borderWidth;
                        argDeltaLeft = borderWidth;
                    }
                }
                // Borders larger than the offset fall back to the unbordered offset on top of the
                // border widths.
                argOffset = argOffset >= 0 ? argOffset : finalDeltaH;

                // arrowType 3 puts the offset after the line; every other type puts it before.
                if (shapeStyle.arrowType == 3) {
                    argDeltaRight += argOffset;
                } else {
                    argDeltaLeft += argOffset;
                }
            }
        }

        // Left and height move together by the leading delta, and attributeOps gets the same
        // shifts so it stays aligned with the line.
        this.setLeft(this.getX() + argDeltaLeft);
        this.setHeight(this.getHeight() + argDeltaLeft);
        this.setWidth(this.getWidth() + argDeltaRight);
        if (attributeOps != null) {
            attributeOps.setLeft(attributeOps.getLeft() + argDeltaLeft);
            attributeOps.setHeight(attributeOps.getHeight() + argDeltaLeft);
            attributeOps.setWidth(attributeOps.getWidth() + argDeltaRight);
        }
    }

   private void alignTrailing(app.text.run.CharStyle charStyle, app.text.run.ParaStyle paraStyle, app.text.run.ShapeStyle shapeStyle, AttrOps attrs, float lineExtent, float textExtent, byte edgeFlags, byte valign) {
      float spacing = 0.0F;
      float beforeSpace = 0.0F;
      float afterSpace = 0.0F;
      if (shapeStyle.arrowType == 4) {
         // fixed spacing: the free space is split by the vertical alignment
         float free = shapeStyle.rotation - textExtent;
         float anchor;
         // Valign 0 anchors at 80% of rotation, 1 and 4 at the middle, and every other value at
         // 20%. alignLeading swaps the 20% and 80% cases.
         if (valign == 0) {
            anchor = shapeStyle.rotation * 0.8F;
         } else if (valign != 1 && valign != 4) {
            anchor = shapeStyle.rotation * 0.2F;
         } else {
            anchor = shapeStyle.rotation * 0.5F;
         }

         // before + after always equals rotation - textExtent. Example: rotation 20, textExtent
         // 12, ascent2 9 and valign 1 give anchor 10, before 1 and after 7.
         float before = anchor - this.ascent2;
         float after = free - before;
         this.setLeftInset(this.getLeftInset() + before);
         this.setLeftMargin(this.getLeftMargin() + before);
         this.setRightInset(this.getRightInset() + after);
         if (attrs != null) {
            attrs.setLeftInset(attrs.getLeftInset() + before);
            attrs.setLeftMargin(attrs.getLeftMargin() + before);
            attrs.setRightInset(attrs.getRightInset() + after);
         }

         return;
      }

      float edgeSpace = 0.0F;
      boolean startEdge = false;
      boolean endEdge = false;
      if (edgeFlags > 0) {
         startEdge = FontUtils.hasStartEdge(edgeFlags);
         endEdge = FontUtils.hasEndEdge(edgeFlags);
         edgeSpace = FontUtils.getEdgeSpace(textExtent);
      }

      long layoutType = TextEditUtil.getTypeBits(this.getStartX(this.getDocument()));
      // Grid snapping needs glow, a bullet type, a visible paragraph and a layout type other than
      // the two excluded values.
      boolean onGrid = shapeStyle.hasGlow && paraStyle.bulletType != 0
         && layoutType != 1152921504606846976L
         && layoutType != 2305843009213693952L
         && paraStyle.visibleFlag;
      // On the grid or with type 3 the text extent is used, otherwise the line extent. Off the
      // grid, feature flag 0 forces the text extent.
      float chosen = !onGrid && shapeStyle.arrowType != 3 ? lineExtent : textExtent;
      float extent = FontLayoutUtil.testBit(this.flags, (byte)0) && !onGrid ? textExtent : chosen;
      if (onGrid) {
         float value = shapeStyle.rotation;
         float pitch = paraStyle.bulletIndent <= 0.0F ? extent : paraStyle.bulletIndent;
         if (shapeStyle.arrowType == 3) {
            if (value <= 0.0F) {
               if (edgeFlags > 0) {
                  afterSpace = endEdge ? edgeSpace : 0.0F;
                  beforeSpace = startEdge ? edgeSpace : 0.0F;
               }
            } else {
               // This rounds up to whole grid cells: extent 25 and pitch 10 give 2 + 1 = 3 cells,
               // or 30 units. When bulletIndent is not positive, the pitch is the extent itself,
               // so the count is one cell.
               float cells = (int)(extent / pitch) + (extent % pitch > 0.0F ? 1 : 0);
               // A rotation covering at least the rounded-up cells is used as is. Otherwise the
               // gap fills out the last cell.
               if (shapeStyle.rotation >= cells * pitch) {
                  float rest = value - extent;
                  if (edgeFlags > 0) {
                     if (endEdge) {
                        rest -= edgeSpace;
                        afterSpace = edgeSpace;
                     }

                     if (startEdge) {
                        rest -= edgeSpace;
                        beforeSpace = edgeSpace;
                     }
                  }

                  // Edge space is taken out of the gap. If that makes the gap negative, the
                  // unreduced gap is used and the edge spaces still stand, so the total then
                  // exceeds the gap.
                  afterSpace += rest >= 0.0F ? rest : value - extent;
               } else {
                  float rest = cells * pitch - extent;
                  if (edgeFlags > 0) {
                     if (endEdge) {
                        rest -= edgeSpace;
                        afterSpace = edgeSpace;
                     }

                     if (startEdge) {
                        rest -= edgeSpace;
                        beforeSpace = edgeSpace;
                     }
                  }

                  afterSpace += rest >= 0.0F ? rest : cells * pitch - extent;
               }
            }
         } else if (value == 0.0F && shapeStyle.arrowType == 5) {
            // This is reached only with rotation 0, so total is -extent and afterSpace is -gap.
            // Example: textExtent 20, lineExtent 20 and ascent2 15 give gap 5, afterSpace -5 and
            // beforeSpace -15.
            float total = extent * (shapeStyle.rotation - 1.0F);
            float gap = lineExtent - this.ascent2;
            afterSpace = gap * shapeStyle.rotation - gap;
            beforeSpace = total - afterSpace;
            if (edgeFlags > 0) {
               beforeSpace += startEdge ? edgeSpace : 0.0F;
               afterSpace += endEdge ? edgeSpace : 0.0F;
            }
         } else {
            // Types 0, 1 and 2 request 1, 1.5 and 2 cells. Any other type uses rotation as the
            // cell count, at least 1.
            if (shapeStyle.arrowType == 0) {
               value = 1.0F;
            } else if (shapeStyle.arrowType == 1) {
               value = 1.5F;
            } else if (shapeStyle.arrowType == 2) {
               value = 2.0F;
            } else if (value < 1.0F) {
               value = 1.0F;
            }

            float cells = (int)(extent / pitch) + (extent % pitch > 0.0F ? 1 : 0);
            if (charStyle.doubleStrike) {
               float points = Math.round(extent / DlgUtility.POINT_TO_PIXEL * 10000.0F) / 10000.0F;
               float pitchPoints = pitch / DlgUtility.POINT_TO_PIXEL;
               // Points are rounded to four decimals. One more cell is added when the text spans
               // more than one cell, the pitch in points has a fraction, and the text is an exact
               // multiple of it. Example: pitch 10.5 pt and text 21 pt give 3 cells, not 2.
               if (points > pitchPoints && pitchPoints % 1.0F != 0.0F && points % pitchPoints == 0.0F) {
                  cells += 1.0F;
               }
            }

            // The larger of measured and requested cells wins. Example: extent 12, pitch 10 and
            // type 1 give max(2, 1.5) * 10 - 12 = 8.
            float rest = Math.max(cells, value) * pitch - extent;
            float full = rest;
            if (edgeFlags > 0) {
               if (endEdge) {
                  rest -= edgeSpace;
                  afterSpace = edgeSpace;
               }

               if (startEdge) {
                  rest -= edgeSpace;
                  beforeSpace = edgeSpace;
               }
            }

            afterSpace += rest >= 0.0F ? rest : full;
         }
      } else {
         // Off the grid, type 1 adds half the extent and type 2 the whole extent. Type 3 tops up
         // to rotation and never goes below zero. Type 5 adds extent * (rotation - 1), which is
         // negative below 1. Other types add nothing.
         switch (shapeStyle.arrowType) {
            case 1:
               spacing = extent / 2.0F;
               break;
            case 2:
               spacing = extent;
               break;
            case 3:
               spacing = Math.max(extent, shapeStyle.rotation) - extent;
               break;
            case 5:
               spacing = extent * (shapeStyle.rotation - 1.0F);
               break;
            default:
               break;
         }

         // Negative type 5 spacing is split around gap. Before and after sum to spacing until edge
         // space is added to each.
         if (spacing < 0.0F && shapeStyle.arrowType == 5) {
            float gap = lineExtent - this.ascent2;
            afterSpace = gap * shapeStyle.rotation - gap;
            beforeSpace = spacing - afterSpace;
            if (edgeFlags > 0) {
               beforeSpace += startEdge ? edgeSpace : 0.0F;
               afterSpace += endEdge ? edgeSpace : 0.0F;
            }
         } else {
            float full = spacing;
            if (edgeFlags > 0) {
               if (endEdge) {
                  spacing -= edgeSpace;
                  afterSpace = edgeSpace;
               }

               if (startEdge) {
                  spacing -= edgeSpace;
                  beforeSpace = edgeSpace;
               }
            }

            afterSpace += spacing >= 0.0F ? spacing : full;
         }
      }

      // The insets are added to, not set, so each call stacks on the current values. attrs, when
      // given, gets the same amounts.
      this.setLeftInset(this.getLeftInset() + beforeSpace);
      this.setLeftMargin(this.getLeftMargin() + beforeSpace);
      this.setRightInset(this.getRightInset() + afterSpace);
      if (attrs != null) {
         attrs.setLeftInset(attrs.getLeftInset() + beforeSpace);
         attrs.setLeftMargin(attrs.getLeftMargin() + beforeSpace);
         attrs.setRightInset(attrs.getRightInset() + afterSpace);
      }
   }

   /**
    * This mirrors alignTrailing. The end edge feeds the space before and the start edge the space
    * after. Where alignTrailing puts a grid gap after the text, this splits it evenly.
    */
   private void alignLeading(app.text.run.CharStyle charStyle, app.text.run.ParaStyle paraStyle, app.text.run.ShapeStyle shapeStyle, AttrOps attrs, float lineExtent, float textExtent, byte edgeFlags, byte valign) {
      float spacing = 0.0F;
      float beforeSpace = 0.0F;
      float afterSpace = 0.0F;
      if (shapeStyle.arrowType == 4) {
         // fixed spacing: the free space is split by the vertical alignment
         float free = shapeStyle.rotation - textExtent;
         float anchor;
         if (valign == 0) {
            anchor = shapeStyle.rotation * 0.2F;
         } else if (valign != 1 && valign != 4) {
            anchor = shapeStyle.rotation * 0.8F;
         } else {
            anchor = shapeStyle.rotation * 0.5F;
         }

         float before = anchor - this.ascent2;
         float after = free - before;
         this.setLeftInset(this.getLeftInset() + before);
         this.setLeftMargin(this.getLeftMargin() + before);
         this.setRightInset(this.getRightInset() + after);
         if (attrs != null) {
            attrs.setLeftInset(attrs.getLeftInset() + before);
            attrs.setLeftMargin(attrs.getLeftMargin() + before);
            attrs.setRightInset(attrs.getRightInset() + after);
         }

         return;
      }

      float edgeSpace = 0.0F;
      boolean startEdge = false;
      boolean endEdge = false;
      if (edgeFlags > 0) {
         startEdge = FontUtils.hasStartEdge(edgeFlags);
         endEdge = FontUtils.hasEndEdge(edgeFlags);
         edgeSpace = FontUtils.getEdgeSpace(textExtent);
      }

      long layoutType = TextEditUtil.getTypeBits(this.getStartX(this.getDocument()));
      boolean onGrid = shapeStyle.hasGlow && paraStyle.bulletType != 0
         && layoutType != 1152921504606846976L
         && layoutType != 2305843009213693952L
         && paraStyle.visibleFlag;
      float chosen = !onGrid && shapeStyle.arrowType != 3 ? lineExtent : textExtent;
      float extent = FontLayoutUtil.testBit(this.flags, (byte)0) && !onGrid ? textExtent : chosen;
      if (onGrid) {
         float value = shapeStyle.rotation;
         float pitch = paraStyle.bulletIndent <= 0.0F ? extent : paraStyle.bulletIndent;
         if (shapeStyle.arrowType == 3) {
            if (value <= 0.0F) {
               if (edgeFlags > 0) {
                  beforeSpace = endEdge ? edgeSpace : 0.0F;
                  afterSpace = startEdge ? edgeSpace : 0.0F;
               }
            } else {
               float cells = (int)(extent / pitch) + (extent % pitch > 0.0F ? 1 : 0);
               if (value >= cells * pitch) {
                  float rest = value - extent;
                  if (edgeFlags > 0) {
                     if (endEdge) {
                        rest -= edgeSpace;
                        beforeSpace = edgeSpace;
                     }

                     if (startEdge) {
                        rest -= edgeSpace;
                        afterSpace = edgeSpace;
                     }
                  }

                  // When rotation is used, the whole gap goes before the text. A gap that only
                  // fills out the last cell is split in half below.
                  beforeSpace += rest >= 0.0F ? rest : value - extent;
               } else {
                  float rest = cells * pitch - extent;
                  if (edgeFlags > 0) {
                     if (endEdge) {
                        rest -= edgeSpace;
                        beforeSpace = edgeSpace;
                     }

                     if (startEdge) {
                        rest -= edgeSpace;
                        afterSpace = edgeSpace;
                     }
                  }

                  float half = (rest >= 0.0F ? rest : cells * pitch - extent) / 2.0F;
                  beforeSpace += half;
                  afterSpace += half;
               }
            }
         } else if (value == 0.0F && shapeStyle.arrowType == 5) {
            float total = extent * (shapeStyle.rotation - 1.0F);
            // The gap is taken from the other side of the baseline here: lineExtent - (textExtent
            // - ascent2).
            float gap = lineExtent - (textExtent - this.ascent2);
            beforeSpace = gap * shapeStyle.rotation - gap;
            afterSpace = total - beforeSpace;
            if (edgeFlags > 0) {
               afterSpace += startEdge ? edgeSpace : 0.0F;
               beforeSpace += endEdge ? edgeSpace : 0.0F;
            }
         } else {
            if (shapeStyle.arrowType == 0) {
               value = 1.0F;
            } else if (shapeStyle.arrowType == 1) {
               value = 1.5F;
            } else if (shapeStyle.arrowType == 2) {
               value = 2.0F;
            } else if (value < 1.0F) {
               value = 1.0F;
            }

            float cells = (int)(extent / pitch) + (extent % pitch > 0.0F ? 1 : 0);
            if (charStyle.doubleStrike) {
               float points = Math.round(extent / DlgUtility.POINT_TO_PIXEL * 10000.0F) / 10000.0F;
               float pitchPoints = pitch / DlgUtility.POINT_TO_PIXEL;
               if (points > pitchPoints && pitchPoints % 1.0F != 0.0F && points % pitchPoints == 0.0F) {
                  cells += 1.0F;
               }
            }

            float rest = Math.max(cells, value) * pitch - extent;
            float full = rest;
            if (edgeFlags > 0) {
               if (endEdge) {
                  rest -= edgeSpace;
                  beforeSpace = edgeSpace;
               }

               if (startEdge) {
                  rest -= edgeSpace;
                  afterSpace = edgeSpace;
               }
            }

            float half = (rest >= 0.0F ? rest : full) / 2.0F;
            beforeSpace += half;
            afterSpace += half;
         }
      } else {
         switch (shapeStyle.arrowType) {
            case 1:
               spacing = extent / 2.0F;
               break;
            case 2:
               spacing = extent;
               break;
            case 3:
               spacing = Math.max(extent, shapeStyle.rotation) - extent;
               break;
            case 5:
               spacing = extent * (shapeStyle.rotation - 1.0F);
               break;
            default:
               break;
         }

         if (spacing < 0.0F && shapeStyle.arrowType == 5) {
            float gap = lineExtent - (textExtent - this.ascent2);
            beforeSpace = gap * shapeStyle.rotation - gap;
            afterSpace = spacing - beforeSpace;
            if (edgeFlags > 0) {
               afterSpace += startEdge ? edgeSpace : 0.0F;
               beforeSpace += endEdge ? edgeSpace : 0.0F;
            }
         } else {
            float full = spacing;
            if (edgeFlags > 0) {
               if (endEdge) {
                  spacing -= edgeSpace;
                  beforeSpace = edgeSpace;
               }

               if (startEdge) {
                  spacing -= edgeSpace;
                  afterSpace = edgeSpace;
               }
            }

            float resolved = spacing >= 0.0F ? spacing : full;
            // Type 3 tops up before the text. Every other type adds after it.
            if (shapeStyle.arrowType == 3) {
               beforeSpace += resolved;
            } else {
               afterSpace += resolved;
            }
         }
      }

      this.setLeftInset(this.getLeftInset() + beforeSpace);
      this.setLeftMargin(this.getLeftMargin() + beforeSpace);
      this.setRightInset(this.getRightInset() + afterSpace);
      if (attrs != null) {
         attrs.setLeftInset(attrs.getLeftInset() + beforeSpace);
         attrs.setLeftMargin(attrs.getLeftMargin() + beforeSpace);
         attrs.setRightInset(attrs.getRightInset() + afterSpace);
      }
   }

   /**
    * This measures each child cell per script and sets its content height, baseline and script
    * mask. The line height is the tallest cell, split into ascent and descent in proportion to the
    * largest extents above and below the baseline.
    */
   private void layoutHorizontalLines(
      app.text.run.CharStyle charStyle, app.text.run.ParaStyle paraStyle, app.text.run.ShapeStyle shapeStyle, app.doc.model.DocumentModel doc, AttrOps attrs, boolean update
   ) {
      float totalExtent = 0.0F;
      float maxAbove = 0.0F;
      float maxBelow = 0.0F;
      float maxHeight = 0.0F;

      for(CellRef cell = (CellRef)this.getFirstChild(); cell != null; cell = (CellRef)cell.getNext()) {
         float baseline = 0.0F;
         float below = 0.0F;
         float above = 0.0F;
         app.text.run.FillStyle fill = cell.getFill();
         CompositeFontMetrics metrics = cell.getFontMetrics();
         int scripts = FontUtils.getScriptMask(cell, metrics, shapeStyle, doc, false);
         float cellHeight = FontUtils.getLineHeight(metrics.roman, fill, scripts);
         float shift = cell.getBaselineShift();
         if (FontLayoutUtil.testBit(scripts, (byte)0)) {
            float ascent = FontUtils.getAscent(metrics.cjk, fill, shapeStyle.fillStyle, scripts, false);
            baseline = FontUtils.max(ascent, baseline);
            // Clamping at zero keeps a shift larger than the ascent or descent from making either
            // side negative.
            float up = FontUtils.max(ascent + shift, 0.0F);
            float down = FontUtils.max(cellHeight - ascent - shift, 0.0F);
            above = FontUtils.max(up, above);
            below = FontUtils.max(down, below);
         }

         if (FontLayoutUtil.testBit(scripts, (byte)1)) {
            float ascent;
            // This branch replaces cellHeight with the preceding cell's line height. The scripts
            // checked after it, and maxHeight, use that replaced value, so this check must stay
            // ahead of scripts 2 to 4.
            if (FontLayoutUtil.testBit(cell.getFeatureFlags(), (byte)4) && cell.getPrevious() != null) {
               // measure against the preceding cell's font
               CellRef previous = (CellRef)cell.getPrevious();
               cellHeight = FontUtils.getLineHeight(previous.getFontMetrics().roman, previous.getFill(), scripts);
               ascent = FontUtils.getMixedAscent(metrics.roman.family, metrics.roman.style, previous.getFontMetrics().roman.size, previous.getFill(), shapeStyle.fillStyle, scripts, false);
            } else {
               ascent = FontUtils.getAscent(metrics.roman, fill, shapeStyle.fillStyle, scripts, false);
            }

            baseline = FontUtils.max(ascent, baseline);
            float up = FontUtils.max(ascent + shift, 0.0F);
            float down = FontUtils.max(cellHeight - ascent - shift, 0.0F);
            above = FontUtils.max(up, above);
            below = FontUtils.max(down, below);
         }

         if (FontLayoutUtil.testBit(scripts, (byte)2)) {
            float ascent = FontUtils.getAscent(metrics.eudc, fill, shapeStyle.fillStyle, scripts, false);
            baseline = FontUtils.max(ascent, baseline);
            float up = FontUtils.max(ascent + shift, 0.0F);
            float down = FontUtils.max(cellHeight - ascent - shift, 0.0F);
            above = FontUtils.max(up, above);
            below = FontUtils.max(down, below);
         }

         if (FontLayoutUtil.testBit(scripts, (byte)3)) {
            float ascent = FontUtils.getAscent(metrics.fallback, fill, shapeStyle.fillStyle, scripts, false);
            baseline = FontUtils.max(ascent, baseline);
            float up = FontUtils.max(ascent + shift, 0.0F);
            float down = FontUtils.max(cellHeight - ascent - shift, 0.0F);
            above = FontUtils.max(up, above);
            below = FontUtils.max(down, below);
         }

         if (FontLayoutUtil.testBit(scripts, (byte)4)) {
            float ascent = FontUtils.getAscent(metrics.extended, fill, shapeStyle.fillStyle, scripts, false);
            baseline = FontUtils.max(ascent, baseline);
            float up = FontUtils.max(ascent + shift, 0.0F);
            float down = FontUtils.max(cellHeight - ascent - shift, 0.0F);
            above = FontUtils.max(up, above);
            below = FontUtils.max(down, below);
         }

         maxAbove = FontUtils.max(above, maxAbove);
         maxBelow = FontUtils.max(below, maxBelow);
         maxHeight = FontUtils.max(maxHeight, cellHeight);
         cell.setContentHeight(above + below);
         cell.setBaseline(baseline);
         cell.setScriptMask(scripts);
         totalExtent += cell.getExtent((byte)0);
      }

      // Example: maxAbove 12, maxBelow 4 and maxHeight 20 give ascentPart 15 and descentPart 5.
      float ascentPart = maxAbove / (maxAbove + maxBelow) * maxHeight;
      float descentPart = maxHeight - ascentPart;
      this.ascent2 = ascentPart;
      // The line height must be set before the loop below, which sizes each cell's bottom inset
      // from it.
      this.height = ascentPart + descentPart;
      this.width = totalExtent;
      if (attrs != null) {
         attrs.alignHorizontal(charStyle, shapeStyle, ascentPart, descentPart, update, false);
      }

      for(CellRef cell = (CellRef)this.getFirstChild(); cell != null; cell = (CellRef)cell.getNext()) {
         // Each cell is offset so its shifted baseline lands at ascentPart. The bottom inset takes
         // the rest of the line height.
         float top = ascentPart - cell.getBaseline() - cell.getBaselineShift();
         cell.setTopInset(top);
         cell.setTopMargin(top);
         cell.setBottomInset(this.height - top - cell.getHeight());
      }

      // This runs only after the line size and cell insets are final, with the line height passed
      // as both extents.
      this.layoutSpaced(charStyle, paraStyle, shapeStyle, attrs, this.height, this.height, (byte)0, doc);
   }

   /**
    * This works like layoutHorizontalLines with the axes swapped. The line width is the tallest
    * cell, the height is the summed extents, and fillKind replaces shapeStyle.fillStyle.
    */
   private void layoutVerticalLines(
      app.text.run.CharStyle charStyle,
      app.text.run.ParaStyle paraStyle,
      app.text.run.ShapeStyle shapeStyle,
      app.doc.model.DocumentModel doc,
      AttrOps attrs,
      boolean update,
      byte fillKind
   ) {
      float totalExtent = 0.0F;
      float maxAbove = 0.0F;
      float maxBelow = 0.0F;
      float maxHeight = 0.0F;
      boolean flipped = paraStyle.writingMode == 2;

      for(CellRef cell = (CellRef)this.getFirstChild(); cell != null; cell = (CellRef)cell.getNext()) {
         float baseline = 0.0F;
         float below = 0.0F;
         float above = 0.0F;
         app.text.run.FillStyle fill = cell.getFill();
         CompositeFontMetrics metrics = cell.getFontMetrics();
         int scripts = FontUtils.getScriptMask(cell, metrics, shapeStyle, doc, false);
         float cellHeight = FontUtils.getLineHeight(metrics.roman, fill, scripts);
         float shift = cell.getBaselineShift();
         if (FontLayoutUtil.testBit(scripts, (byte)0)) {
            float ascent = FontUtils.getAscent(metrics.cjk, fill, fillKind, scripts, false);
            // In vertical text the baseline is measured from the far side, as cellHeight - ascent.
            baseline = FontUtils.max(cellHeight - ascent, baseline);
            float up = FontUtils.max(ascent + shift, 0.0F);
            float down = FontUtils.max(cellHeight - ascent - shift, 0.0F);
            above = FontUtils.max(up, above);
            below = FontUtils.max(down, below);
         }

         if (FontLayoutUtil.testBit(scripts, (byte)1)) {
            float ascent;
            // This branch replaces cellHeight with the preceding cell's line height. The later
            // script checks and maxHeight use that value, so the order of these checks matters.
            if (FontLayoutUtil.testBit(cell.getFeatureFlags(), (byte)4) && cell.getPrevious() != null) {
               // measure against the preceding cell's font
               CellRef previous = (CellRef)cell.getPrevious();
               cellHeight = FontUtils.getLineHeight(previous.getFontMetrics().roman, previous.getFill(), scripts);
               ascent = FontUtils.getMixedAscent(metrics.roman.family, metrics.roman.style, previous.getFontMetrics().roman.size, previous.getFill(), fillKind, scripts, false);
            } else {
               ascent = FontUtils.getAscent(metrics.roman, fill, fillKind, scripts, false);
            }

            baseline = FontUtils.max(cellHeight - ascent, baseline);
            float up = FontUtils.max(ascent + shift, 0.0F);
            float down = FontUtils.max(cellHeight - ascent - shift, 0.0F);
            above = FontUtils.max(up, above);
            below = FontUtils.max(down, below);
         }

         if (FontLayoutUtil.testBit(scripts, (byte)2)) {
            float ascent = FontUtils.getAscent(metrics.eudc, fill, fillKind, scripts, false);
            baseline = FontUtils.max(cellHeight - ascent, baseline);
            float up = FontUtils.max(ascent + shift, 0.0F);
            float down = FontUtils.max(cellHeight - ascent - shift, 0.0F);
            above = FontUtils.max(up, above);
            below = FontUtils.max(down, below);
         }

         if (FontLayoutUtil.testBit(scripts, (byte)3)) {
            float ascent = FontUtils.getAscent(metrics.fallback, fill, fillKind, scripts, false);
            baseline = FontUtils.max(cellHeight - ascent, baseline);
            float up = FontUtils.max(ascent + shift, 0.0F);
            float down = FontUtils.max(cellHeight - ascent - shift, 0.0F);
            above = FontUtils.max(up, above);
            below = FontUtils.max(down, below);
         }

         if (FontLayoutUtil.testBit(scripts, (byte)4)) {
            float ascent = FontUtils.getAscent(metrics.extended, fill, fillKind, scripts, false);
            baseline = FontUtils.max(cellHeight - ascent, baseline);
            float up = FontUtils.max(ascent + shift, 0.0F);
            float down = FontUtils.max(cellHeight - ascent - shift, 0.0F);
            above = FontUtils.max(up, above);
            below = FontUtils.max(down, below);
         }

         maxAbove = FontUtils.max(above, maxAbove);
         maxBelow = FontUtils.max(below, maxBelow);
         maxHeight = FontUtils.max(maxHeight, cellHeight);
         cell.setContentWidth(above + below);
         // Writing mode 2 stores the baseline measured from the near side instead.
         cell.setBaseline(flipped ? cellHeight - baseline : baseline);
         cell.setScriptMask(scripts);
         totalExtent += cell.getExtent((byte)1);
      }

      float ascentPart = maxAbove / (maxAbove + maxBelow) * maxHeight;
      float descentPart = maxHeight - ascentPart;
      // This is the ascent part in writing mode 2 and the descent part otherwise.
      this.ascent2 = flipped ? ascentPart : descentPart;
      this.width = ascentPart + descentPart;
      this.height = totalExtent;
      if (attrs != null) {
         attrs.alignVertical(charStyle, paraStyle, shapeStyle, ascentPart, descentPart, update, false);
      }

      for(CellRef cell = (CellRef)this.getFirstChild(); cell != null; cell = (CellRef)cell.getNext()) {
         float left = flipped ? ascentPart - cell.getBaselineShift() - cell.getBaseline() : descentPart + cell.getBaselineShift() - cell.getBaseline();
         cell.setLeftInset(left);
         cell.setLeftMargin(left);
         cell.setRightInset(this.width - left - cell.getWidth());
      }

      this.layoutItem(charStyle, paraStyle, shapeStyle, attrs, this.width, this.width, (byte)0, fillKind, doc);
   }

   private void adjustSpacing(app.text.run.CharStyle charStyle, app.text.run.ShapeStyle shapeStyle, AttrOps attrs, float lineHeight, app.doc.model.DocumentModel doc) {
      float target = 0.0F;
      float bottomSpace = 0.0F;
      switch (shapeStyle.arrowType) {
         case 1:
            target = lineHeight * 1.5F;
            break;
         case 2:
            target = lineHeight * 2.0F;
            break;
         case 4:
            // A non-positive fixed value becomes a tiny positive target instead of zero. A
            // non-positive multiple becomes a flat target of 1.0, not a multiple of lineHeight.
            target = shapeStyle.rotation > 0.0F ? shapeStyle.rotation : 1.0E-4F;
            break;
         case 5:
            target = shapeStyle.rotation > 0.0F ? lineHeight * shapeStyle.rotation : 1.0F;
            break;
         default:
            // Single spacing changes nothing except on documents of type 8 with grid mode 0. There
            // a line shorter than GlyphSpacing.minLineHeight is raised to that minimum.
            if (doc.getDocType() != 8
               || lineHeight >= GlyphSpacing.minLineHeight
               || doc.getGridSettings().getGridMode(this.getElement()) != 0) {
               return;
            }

            target = GlyphSpacing.minLineHeight;
      }

      float extra = target - lineHeight;
      float quarter = extra * 0.25F;
      // Room is a quarter of the target minus the current descent. Example: lineHeight 20, ascent2
      // 15 and type 2 give target 40, extra 20, quarter 5 and room 10 - 5 = 5, so bottomSpace is 5
      // and topSpace 15. With ascent2 16, room is 6, bottomSpace 6 and topSpace 14.
      float room = target * 0.25F - (lineHeight - this.ascent2);
      // When growing, the space below is at least a quarter of the extra, or none when room is not
      // positive. When shrinking, the space below is only reduced when room is not positive, and
      // then by the smaller of room and the quarter.
      if (extra > 0.0F) {
         bottomSpace = room > 0.0F ? FontUtils.max(room, quarter) : 0.0F;
      } else {
         bottomSpace = room > 0.0F ? 0.0F : FontUtils.max(room, quarter);
      }

      // topSpace is fixed here, so zeroing bottomSpace below does not move that space to the top.
      // The line then grows by extra - bottomSpace only.
      float topSpace = extra - bottomSpace;
      // the last line of a paragraph gets no extra space below
      if (!charStyle.keepTrailingSpace) {
         // Bottom space is dropped only when three things hold: the line ends exactly at the
         // paragraph end, the run before that offset also ends there, and keepTrailingSpace is
         // off.
         long end = this.getEndX(doc);
         if (end == this.getParagraphEnd(doc)) {
            app.doc.model.TextRun run = doc.getLeafElement(end - 1L);
            if (run != null && end == run.getEndOffset(doc)) {
               bottomSpace = 0.0F;
            }
         }
      }

      this.setTopInset(this.getTopInset() + topSpace);
      this.setMarginTop(this.getTopMargin() + topSpace);
      this.setBottomInset(this.getBottomInset() + bottomSpace);
      if (attrs != null) {
         attrs.setTopInset(attrs.getTopInset() + topSpace);
         attrs.setTopMargin(attrs.getTopMargin() + topSpace);
         attrs.setBottomInset(attrs.getBottomInset() + bottomSpace);
      }
   }

    private RulerIndentMarker parentContext;

    protected float maxAscent;

    /**
     * Applies the shape's line spacing rule (1.5 lines, double, exact, multiple)
     * to this node and the text object, splitting the extra space between the
     * left offset and the width.
     */
    private void adjustSpacing(CharStyle charStyle, ParaStyle paraStyle,
                               ShapeStyle shapeStyle, TextObject textObject,
                               float textHeight, DocumentModel docModel) {
        float desired;
        switch (shapeStyle.arrowType) {
            case 1:
                desired = textHeight * 1.5F;
                break;
            case 2:
                desired = textHeight * 2.0F;
                break;
            case 4:
                // A rule 4 height that is zero or less falls back to 0.0001, which makes delta
                // close to -textHeight rather than zero.
                desired = (shapeStyle.rotation > 0.0F) ? shapeStyle.rotation : 0.0001F;
                break;
            case 5:
                // For rule 5, a multiple that is zero or less gives a fixed desired height of 1,
                // not a multiple of textHeight.
                desired = (shapeStyle.rotation > 0.0F) ? textHeight * shapeStyle.rotation : 1.0F;
                break;
            default:
                // Line spacing rules other than 1, 2, 4 and 5 leave the node and the text object
                // untouched.
                return;
        }
        boolean isRTL = paraStyle.writingMode == 2;
        float delta = desired - textHeight;
        float half = delta * 0.25F;
        // maxAscent here is whatever the last layout pass stored: the leading in layoutHorizontal,
        // the trailing in layoutDirectional, or the largest descent in layoutVertical. A layout
        // pass must run before this method, or the shift is measured against a stale value.
        float shift2 = desired * 0.25F - (isRTL ? textHeight - this.maxAscent : this.maxAscent);
        float vOffset;
        if (delta > 0.0F) {
            // Worked example, not right-to-left: textHeight 20 with rule 1 gives desired 30, delta
            // 10 and half 2.5. With maxAscent 5, shift2 = 7.5 - 5 = 2.5, so vOffset =
            // FontUtils.max(2.5, 2.5) = 2.5 and vSpacing = 10 - 2.5 = 7.5.
            vOffset = shift2 > 0.0F ? FontUtils.max(shift2, half) : 0.0F;
        } else {
            vOffset = shift2 > 0.0F ? 0.0F : FontUtils.max(shift2, half);
        }
        float vSpacing = delta - vOffset;
        // In writing mode 2 the two parts trade places, so the larger share lands on the other
        // side of the line.
        if (isRTL) {
            float s = vOffset;
            vOffset = vSpacing;
            vSpacing = s;
        }
        // When whitespace is not preserved, the node's end offsets coincide, and the run before
        // them ends exactly there, one side of the extra space is dropped. In modes 2 and 7 it is
        // the width share; otherwise it is the left shift.
        if (!charStyle.preserveWhitespace) {
            long startOffset = this.getEndX(docModel);
            long endOffset = this.getLastEnd(docModel);
            if (startOffset == endOffset) {
                // startOffset - 1 is looked up, so a node whose end offset is 0 asks for offset
                // -1. A null run leaves both parts as computed.
                TextRun prev = docModel.getLeafElement(startOffset - 1L);
                if (prev != null && startOffset == prev.getEndOffset(docModel)) {
                    if (isRTL || paraStyle.writingMode == 7) {
                        vSpacing = 0.0F;
                    } else {
                        vOffset = 0.0F;
                    }
                }
            }
        }
        // Left and height move by the same vOffset, so the node's other edge stays in place
        // relative to its start.
        this.setLeft(this.getX() + vOffset);
        this.setHeight(this.getHeight() + vOffset);
        this.setWidth(this.getWidth() + vSpacing);
        if (textObject != null) {
            textObject.setLeft(textObject.getX() + vOffset);
            textObject.setHeight(textObject.getHeight() + vOffset);
            textObject.setWidth(textObject.getWidth() + vSpacing);
        }
    }

    /**
     * Iterates child cells for vertical (top-to-bottom) layout, computing per-cell
     * extent and offset, then delegates to layoutItem.
     */
    private void layoutVertical(CharStyle charStyle, ParaStyle paraStyle,
                                ShapeStyle shapeStyle, DocumentModel docModel,
                                TextObject textObject, boolean fit, byte spacedStyle) {
        this.ascent = 0.0F;
        float maxA = 0.0F;
        float maxD = 0.0F;
        float totalHeight = 0.0F;
        boolean hasTracking = charStyle.widowControl || charStyle.preserveWhitespace;
        for (CellRef cell = (CellRef) this.getFirstChild(); cell != null; cell = (CellRef) cell.getNext()) {
            int flags = FontUtils.computeFlags(cell, cell.getFontMetrics(), shapeStyle, docModel, hasTracking);
            float a = cell.getAscent();
            float d = cell.getDescent();
            // totalHeight is the tallest single cell (ascent plus descent), not a sum over the
            // cells. An empty chain leaves everything at 0.
            totalHeight = FontUtils.max(a + d, totalHeight);
            maxA = FontUtils.max(a, maxA);
            maxD = FontUtils.max(d, maxD);
            cell.setExtent(a + d);
            cell.setOffset(d);
            cell.setStyleFlags(flags);
            this.ascent += cell.getSpacingBefore((byte) 1);
        }
        if (textObject != null) {
            // The text object receives the largest ascent and descent before the cells are placed.
            // The second loop depends on maxD, so it cannot be merged into the first.
            textObject.layoutDirectionalRun(charStyle, paraStyle, shapeStyle, maxA, maxD, fit, false);
        }
        this.maxAscent = maxD;
        this.maxDescent = totalHeight;
        for (CellRef cell = (CellRef) this.getFirstChild(); cell != null; cell = (CellRef) cell.getNext()) {
            // Cells are placed from the largest descent, shifted by their own margin and trailing.
            // Left and height receive the same value.
            float pos = maxD + cell.getMargin() - cell.getTrailing();
            cell.setLeft(pos);
            cell.setHeight(pos);
            cell.setWidth(this.maxDescent - pos - cell.getBottomPad());
        }
        this.layoutItem(charStyle, paraStyle, shapeStyle, textObject, totalHeight, totalHeight, (byte) 0, spacedStyle, docModel);
    }

    /** Widens this node and the text object by the extra space of the shape's line spacing rule. */
    private void adjustHeight(ShapeStyle shapeStyle, TextObject textObject, float textHeight) {
        float desired;
        switch (shapeStyle.arrowType) {
            case 1:
                desired = textHeight * 1.5F;
                break;
            case 2:
                desired = textHeight * 2.0F;
                break;
            case 4:
                desired = (shapeStyle.rotation > 0.0F) ? shapeStyle.rotation : 0.0001F;
                break;
            case 5:
                desired = (shapeStyle.rotation > 0.0F) ? textHeight * shapeStyle.rotation : 1.0F;
                break;
            default:
                return;
        }
        // Worked example: textHeight 12 under rule 2 gives desired 24, so both widths grow by 12.
        // Under rule 4 with armSize 0, delta is about -12 and the widths shrink.
        float delta = desired - textHeight;
        this.setWidth(this.getWidth9() + delta);
        if (textObject != null) {
            textObject.setWidth(textObject.getWidth9() + delta);
        }
    }

    /**
     * Iterates child cells for horizontal layout. For each font slot flagged on
     * a cell, accumulates leading, trailing and baseline offset, then positions
     * the cells and delegates to layoutSpaced.
     */
    private void layoutHorizontal(CharStyle charStyle, ParaStyle paraStyle,
                                  ShapeStyle shapeStyle, DocumentModel docModel,
                                  TextObject textObject, boolean fit) {
        float textBottom = 0.0F;
        // a is not reset per cell. A cell with no flagged font slot contributes the previous
        // cell's ascent to the cell maximum. Within a cell, the last flagged slot decides a.
        float a = 0.0F;
        float maxLeading = 0.0F;
        float maxTrailing = 0.0F;
        float maxAscent = 0.0F;
        byte layoutStyle = shapeStyle.colorIndex;
        for (CellRef cell = (CellRef) this.getFirstChild(); cell != null; cell = (CellRef) cell.getNext()) {
            float cellOffset = 0.0F;
            float cellTrailing = 0.0F;
            float cellLeading = 0.0F;
            CompositeFontMetrics metrics = cell.getFontMetrics();
            int flags = FontUtils.computeFlags(cell, metrics, shapeStyle, docModel, true);
            float m = cell.getMargin();
            if (FontLayoutUtil.testFlagAt(flags, (byte) 0)) {
                a = FontUtils.ascentOf(metrics.roman);
                float baselineOffset = FontUtils.offsetOf(metrics.roman, layoutStyle, false);
                cellOffset = FontUtils.max(baselineOffset, cellOffset);
                // Leading and trailing are clamped at 0. Worked example: ascent 10, baseline
                // offset 3 and margin 1 give lead 4, trail 6 and a span of 10.
                float lead = FontUtils.max(baselineOffset + m, 0.0F);
                float trail = FontUtils.max(a - baselineOffset - m, 0.0F);
                cellLeading = FontUtils.max(lead, cellLeading);
                cellTrailing = FontUtils.max(trail, cellTrailing);
            }
            if (FontLayoutUtil.testFlagAt(flags, (byte) 1)) {
                a = FontUtils.ascentOf(metrics.fallback);
                float baselineOffset;
                // With feature 4 and a previous cell, the fallback slot takes its ascent from the
                // previous cell's fallback metrics. Its offset mixes this cell's fallback with the
                // previous cell's cjk metrics. The first cell in the chain always uses its own
                // fallback metrics.
                if (FontLayoutUtil.testBit(cell.getFeatures(), (byte) 4) && cell.getPrevious() != null) {
                    CellRef prev = (CellRef) cell.getPrevious();
                    a = FontUtils.ascentOf(prev.getFontMetrics().fallback);
                    baselineOffset = FontUtils.mixedOffset(metrics.fallback.roman, metrics.fallback.baselineOffset, prev.getFontMetrics().fallback.cjk, layoutStyle, false);
                } else {
                    baselineOffset = FontUtils.offsetOf(metrics.fallback, layoutStyle, false);
                }
                cellOffset = FontUtils.max(baselineOffset, cellOffset);
                float lead = FontUtils.max(baselineOffset + m, 0.0F);
                float trail = FontUtils.max(a - baselineOffset - m, 0.0F);
                cellLeading = FontUtils.max(lead, cellLeading);
                cellTrailing = FontUtils.max(trail, cellTrailing);
            }
            if (FontLayoutUtil.testFlagAt(flags, (byte) 2)) {
                a = FontUtils.ascentOf(metrics.cjk);
                float baselineOffset = FontUtils.offsetOf(metrics.cjk, layoutStyle, false);
                cellOffset = FontUtils.max(baselineOffset, cellOffset);
                float lead = FontUtils.max(baselineOffset + m, 0.0F);
                float trail = FontUtils.max(a - baselineOffset - m, 0.0F);
                cellLeading = FontUtils.max(lead, cellLeading);
                cellTrailing = FontUtils.max(trail, cellTrailing);
            }
            if (FontLayoutUtil.testFlagAt(flags, (byte) 3)) {
                a = FontUtils.ascentOf(metrics.extended);
                float baselineOffset = FontUtils.offsetOf(metrics.extended, layoutStyle, false);
                cellOffset = FontUtils.max(baselineOffset, cellOffset);
                float lead = FontUtils.max(baselineOffset + m, 0.0F);
                float trail = FontUtils.max(a - baselineOffset - m, 0.0F);
                cellLeading = FontUtils.max(lead, cellLeading);
                cellTrailing = FontUtils.max(trail, cellTrailing);
            }
            if (FontLayoutUtil.testFlagAt(flags, (byte) 4)) {
                a = FontUtils.ascentOf(metrics.eudc);
                float baselineOffset = FontUtils.offsetOf(metrics.eudc, layoutStyle, false);
                cellOffset = FontUtils.max(baselineOffset, cellOffset);
                float lead = FontUtils.max(baselineOffset + m, 0.0F);
                float trail = FontUtils.max(a - baselineOffset - m, 0.0F);
                cellLeading = FontUtils.max(lead, cellLeading);
                cellTrailing = FontUtils.max(trail, cellTrailing);
            }
            maxLeading = FontUtils.max(cellLeading, maxLeading);
            maxTrailing = FontUtils.max(cellTrailing, maxTrailing);
            maxAscent = FontUtils.max(maxAscent, a);
            cell.setSpan(cellLeading + cellTrailing);
            cell.setOffset(cellOffset);
            cell.setStyleFlags(flags);
            // textBottom is a running sum of each cell's spacing before, whereas leading and
            // trailing are maxima.
            textBottom += cell.getSpacingBefore((byte) 0);
        }
        if (textObject != null) {
            textObject.layoutHorizontalRun(charStyle, shapeStyle, maxLeading, maxTrailing, fit, false);
        }
        // These fields must be set before the placing loop, which reads this.ascent.
        this.maxAscent = maxLeading;
        this.ascent = maxLeading + maxTrailing;
        this.maxDescent = textBottom;
        for (CellRef cell = (CellRef) this.getFirstChild(); cell != null; cell = (CellRef) cell.getNext()) {
            // Each cell sits below the largest leading by its own trailing and margin. Right and x
            // receive the same value.
            float pos = maxLeading - cell.getTrailing() - cell.getMargin();
            cell.setRight(pos);
            cell.setX(pos);
            cell.setTop(this.ascent - pos - cell.getTopPad());
        }
        this.layoutSpaced(charStyle, paraStyle, shapeStyle, textObject, this.ascent, this.ascent, (byte) 0, docModel);
    }

    /**
     * Like layoutVertical, but measures each cell from its flagged font slots.
     * Writing mode 2 places the cells from the other side of the baseline.
     */
    private void layoutDirectional(CharStyle charStyle, ParaStyle paraStyle,
                                   ShapeStyle shapeStyle, DocumentModel docModel,
                                   TextObject textObject, boolean fit, byte spacedStyle) {
        float textBottom = 0.0F;
        float a = 0.0F;
        float maxLeading = 0.0F;
        float maxTrailing = 0.0F;
        float maxAscent = 0.0F;
        boolean isRTL = paraStyle.writingMode == 2;
        for (CellRef cell = (CellRef) this.getFirstChild(); cell != null; cell = (CellRef) cell.getNext()) {
            float cellOffset = 0.0F;
            float cellTrailing = 0.0F;
            float cellLeading = 0.0F;
            CompositeFontMetrics metrics = cell.getFontMetrics();
            // Unlike layoutHorizontal, flags are computed with false, and offsets use spacedStyle
            // instead of the shape's colorIndex.
            int flags = FontUtils.computeFlags(cell, metrics, shapeStyle, docModel, false);
            float m = cell.getMargin();
            if (FontLayoutUtil.testFlagAt(flags, (byte) 0)) {
                a = FontUtils.ascentOf(metrics.roman);
                float baselineOffset = FontUtils.offsetOf(metrics.roman, spacedStyle, false);
                // The cell offset here is measured from the ascent side (a - baselineOffset).
                // layoutHorizontal uses the baseline offset itself.
                cellOffset = FontUtils.max(a - baselineOffset, cellOffset);
                float lead = FontUtils.max(baselineOffset + m, 0.0F);
                float trail = FontUtils.max(a - baselineOffset - m, 0.0F);
                cellLeading = FontUtils.max(lead, cellLeading);
                cellTrailing = FontUtils.max(trail, cellTrailing);
            }
            if (FontLayoutUtil.testFlagAt(flags, (byte) 1)) {
                a = FontUtils.ascentOf(metrics.fallback);
                float baselineOffset;
                if (FontLayoutUtil.testBit(cell.getFeatures(), (byte) 4) && cell.getPrevious() != null) {
                    CellRef prev = (CellRef) cell.getPrevious();
                    a = FontUtils.ascentOf(prev.getFontMetrics().fallback);
                    baselineOffset = FontUtils.mixedOffset(metrics.fallback.roman, metrics.fallback.baselineOffset, prev.getFontMetrics().fallback.cjk, spacedStyle, false);
                } else {
                    baselineOffset = FontUtils.offsetOf(metrics.fallback, spacedStyle, false);
                }
                cellOffset = FontUtils.max(a - baselineOffset, cellOffset);
                float lead = FontUtils.max(baselineOffset + m, 0.0F);
                float trail = FontUtils.max(a - baselineOffset - m, 0.0F);
                cellLeading = FontUtils.max(lead, cellLeading);
                cellTrailing = FontUtils.max(trail, cellTrailing);
            }
            if (FontLayoutUtil.testFlagAt(flags, (byte) 2)) {
                a = FontUtils.ascentOf(metrics.cjk);
                float baselineOffset = FontUtils.offsetOf(metrics.cjk, spacedStyle, false);
                cellOffset = FontUtils.max(a - baselineOffset, cellOffset);
                float lead = FontUtils.max(baselineOffset + m, 0.0F);
                float trail = FontUtils.max(a - baselineOffset - m, 0.0F);
                cellLeading = FontUtils.max(lead, cellLeading);
                cellTrailing = FontUtils.max(trail, cellTrailing);
            }
            if (FontLayoutUtil.testFlagAt(flags, (byte) 3)) {
                a = FontUtils.ascentOf(metrics.extended);
                float baselineOffset = FontUtils.offsetOf(metrics.extended, spacedStyle, false);
                cellOffset = FontUtils.max(a - baselineOffset, cellOffset);
                float lead = FontUtils.max(baselineOffset + m, 0.0F);
                float trail = FontUtils.max(a - baselineOffset - m, 0.0F);
                cellLeading = FontUtils.max(lead, cellLeading);
                cellTrailing = FontUtils.max(trail, cellTrailing);
            }
            if (FontLayoutUtil.testFlagAt(flags, (byte) 4)) {
                a = FontUtils.ascentOf(metrics.eudc);
                float baselineOffset = FontUtils.offsetOf(metrics.eudc, spacedStyle, false);
                cellOffset = FontUtils.max(a - baselineOffset, cellOffset);
                float lead = FontUtils.max(baselineOffset + m, 0.0F);
                float trail = FontUtils.max(a - baselineOffset - m, 0.0F);
                cellLeading = FontUtils.max(lead, cellLeading);
                cellTrailing = FontUtils.max(trail, cellTrailing);
            }
            maxLeading = FontUtils.max(cellLeading, maxLeading);
            maxTrailing = FontUtils.max(cellTrailing, maxTrailing);
            maxAscent = FontUtils.max(maxAscent, a);
            cell.setExtent(cellLeading + cellTrailing);
            // In writing mode 2 the offset is flipped against a, the ascent of the last flagged
            // slot.
            cell.setOffset(isRTL ? a - cellOffset : cellOffset);
            cell.setStyleFlags(flags);
            textBottom += cell.getSpacingBefore((byte) 1);
        }
        if (textObject != null) {
            textObject.layoutDirectionalRun(charStyle, paraStyle, shapeStyle, maxLeading, maxTrailing, fit, false);
        }
        // Stores trailing into maxAscent, the value adjustSpacing later reads.
        this.maxAscent = maxTrailing;
        this.maxDescent = maxLeading + maxTrailing;
        this.ascent = textBottom;
        for (CellRef cell = (CellRef) this.getFirstChild(); cell != null; cell = (CellRef) cell.getNext()) {
            // Writing mode 2 places cells from the leading side. Other modes place them from the
            // trailing side plus the margin.
            float pos = isRTL ? maxLeading - cell.getTrailing() - cell.getMargin() : maxTrailing + cell.getMargin() - cell.getTrailing();
            cell.setLeft(pos);
            cell.setHeight(pos);
            cell.setWidth(this.maxDescent - pos - cell.getBottomPad());
        }
        this.layoutItem(charStyle, paraStyle, shapeStyle, textObject, this.maxDescent, this.maxDescent, (byte) 0, spacedStyle, docModel);
    }

    /**
     * Sets the break-after flag of every cell in the chain. A cell of kind 0
     * marks cells of kind 0 and 4; otherwise the flags depend on which of the
     * kinds 1 to 4 occur together and on the style settings.
     */
    private void resolveBreaks(CharStyle charStyle, ParaStyle paraStyle,
                               ShapeStyle shapeStyle, boolean fit) {

        // A chain whose first child is missing or not a CellRef keeps every break flag unchanged.
        if (!(this.getFirstChild() instanceof CellRef)) return;

        CellRef firstCell = (CellRef) this.getFirstChild();
        boolean hasAlignType1 = false, hasAlignType2 = false, hasAlignType3 = false, hasAlignType4 = false;

        for (CellRef cell = firstCell; cell != null; cell = (CellRef) cell.getNext()) {
            byte t = cell.getAlignType();
            switch (t) {
                // The first kind-0 cell ends the method. By then every cell in the chain has been
                // set, so earlier cells of kinds 1 to 3 end up false.
                case 0: {
                    for (CellRef c = (CellRef) this.getFirstChild(); c != null; c = (CellRef) c.getNext()) {
                        byte ct = c.getAlignType();
                        c.setBreakAfter(ct == 0 || ct == 4);
                    }
                    return;
                }
                case 1: hasAlignType1 = true; break;
                case 2: hasAlignType2 = true; break;
                case 3: hasAlignType3 = true; break;
                case 4: hasAlignType4 = true; break;
            }
        }

        // Only kinds 1 to 4 are recorded. A chain holding none of them matches no branch below,
        // and its flags are left as they were.
        if (hasAlignType1 && !hasAlignType2 && !hasAlignType3 && !hasAlignType4) {
            for (CellRef c = (CellRef) this.getFirstChild(); c != null; c = (CellRef) c.getNext())
                c.setBreakAfter(true);
        } else if (!hasAlignType1 && hasAlignType2 && !hasAlignType3 && !hasAlignType4) {
            for (CellRef c = (CellRef) this.getFirstChild(); c != null; c = (CellRef) c.getNext())
                c.setBreakAfter(true);
        } else if (!hasAlignType1 && !hasAlignType2 && hasAlignType3 && !hasAlignType4) {
            for (CellRef c = (CellRef) this.getFirstChild(); c != null; c = (CellRef) c.getNext())
                c.setBreakAfter(true);
        } else if (!hasAlignType1 && !hasAlignType2 && !hasAlignType3 && hasAlignType4) {
            for (CellRef c = (CellRef) this.getFirstChild(); c != null; c = (CellRef) c.getNext())
                c.setBreakAfter(true);
        } else if (hasAlignType1 && hasAlignType2 && !hasAlignType3 && !hasAlignType4) {
            for (CellRef c = (CellRef) this.getFirstChild(); c != null; c = (CellRef) c.getNext())
                c.setBreakAfter(c.getAlignType() == 2);
        } else if (hasAlignType1 && !hasAlignType2 && hasAlignType3 && !hasAlignType4) {
            for (CellRef c = (CellRef) this.getFirstChild(); c != null; c = (CellRef) c.getNext())
                c.setBreakAfter(c.getAlignType() == 1);
        } else if (hasAlignType1 && !hasAlignType2 && !hasAlignType3 && hasAlignType4) {
            CellRef c = (CellRef) this.getFirstChild(), prev = null;
            byte prevType = 0;
            while (c != null) {
                byte t = c.getAlignType();
                c.setBreakAfter(t == 4);
                // Besides the kind-4 cell itself, a cell of kind 1 directly before a kind-4 cell
                // is also marked.
                if (prev != null && t == 4 && prevType == 1) prev.setBreakAfter(true);
                prev = c;
                prevType = t;
                c = (CellRef) c.getNext();
            }
        } else if (!hasAlignType1 && hasAlignType2 && hasAlignType3 && !hasAlignType4) {
            for (CellRef c = (CellRef) this.getFirstChild(); c != null; c = (CellRef) c.getNext())
                c.setBreakAfter(c.getAlignType() == 2);
        } else if (!hasAlignType1 && hasAlignType2 && !hasAlignType3 && hasAlignType4) {
            CellRef c = (CellRef) this.getFirstChild();
            for (; c != null; c = (CellRef) c.getNext()) {
                byte t = c.getAlignType();
                // Only view mode 1 looks at the level, bullet type and character attributes. Other
                // view modes mark every cell unless arrow type 3 is set, in which case only kind 4
                // is marked.
                if (charStyle.viewMode == 1) {
                    boolean canBreak = charStyle.level < 15 && paraStyle.bulletType == 0 && shapeStyle.arrowType != 3;
                    c.setBreakAfter(t == 4);
                    long rl = CharClassUtil.highBits(c.attributesAt(c.getStartOffset()));
                    // The cast is reached only for a lone cell at index 0 whose kind is not 4.
                    // When fit is true it breaks; otherwise it keeps false and gets flag bit 11
                    // instead.
                    if (t != 4 && canBreak && c.getNext() == null && c.getIndex() == 0 && ((TextRun7) c).isBreakOnly()) {
                        if (fit) {
                            c.setBreakAfter(true);
                        } else {
                            c.setStyleFlags(FontLayoutUtil.setBit(c.getStyleFlags(), (byte) 11));
                        }
                    } else if (charStyle.level < 15 && shapeStyle.arrowType != 3) {
                        // Only these two high-bit values override the kind-4 flag set above; any
                        // other value keeps it.
                        if (rl == 1152921504606846976L || rl == 2305843009213693952L) {
                            c.setBreakAfter(t == 2);
                        }
                    }
                } else {
                    c.setBreakAfter(t == 4 || shapeStyle.arrowType != 3);
                }
            }
        } else if (!hasAlignType1 && !hasAlignType2 && hasAlignType3 && hasAlignType4) {
            CellRef c = (CellRef) this.getFirstChild(), prev = null;
            byte prevType = 0;
            while (c != null) {
                byte t = c.getAlignType();
                c.setBreakAfter(t == 4);
                if (prev != null && t == 4 && prevType == 3) prev.setBreakAfter(true);
                prev = c;
                prevType = t;
                c = (CellRef) c.getNext();
            }
        } else if (hasAlignType1 && hasAlignType2 && hasAlignType3 && !hasAlignType4) {
            for (CellRef c = (CellRef) this.getFirstChild(); c != null; c = (CellRef) c.getNext())
                c.setBreakAfter(c.getAlignType() == 2);
        } else if (hasAlignType1 && hasAlignType2 && !hasAlignType3 && hasAlignType4) {
            CellRef c = (CellRef) this.getFirstChild(), prev = null;
            byte prevType = 0;
            // markedPrevious keeps the trailing kind-2 rule from applying once any kind-1 cell was
            // marked ahead of a kind-4 cell.
            boolean markedPrevious = false;
            while (c != null) {
                byte t = c.getAlignType();
                c.setBreakAfter(t == 4);
                if (prev != null && t == 4 && prevType == 1 && shapeStyle.arrowType != 3 && paraStyle.bulletType == 0) {
                    markedPrevious = true;
                    prev.setBreakAfter(true);
                }
                prev = c;
                prevType = t;
                c = (CellRef) c.getNext();
            }
            // After the loop, prev is the last cell. A final kind-2 cell is marked only when arrow
            // type 3 and bullets are both off.
            if (!markedPrevious && prev != null && prevType == 2 && shapeStyle.arrowType != 3 && paraStyle.bulletType == 0)
                prev.setBreakAfter(true);
        } else if (hasAlignType1 && !hasAlignType2 && hasAlignType3 && hasAlignType4) {
            CellRef c = (CellRef) this.getFirstChild(), prev = null;
            byte prevType = 0;
            while (c != null) {
                byte t = c.getAlignType();
                c.setBreakAfter(t == 4);
                // Both kind 3 and kind 1 cells directly before a kind-4 cell are marked.
                if (prev != null && t == 4 && (prevType == 3 || prevType == 1)) prev.setBreakAfter(true);
                prev = c;
                prevType = t;
                c = (CellRef) c.getNext();
            }
        } else if (!hasAlignType1 && hasAlignType2 && hasAlignType3 && hasAlignType4) {
            CellRef c = (CellRef) this.getFirstChild(), prev = null;
            byte prevType = 0;
            boolean markedPrevious = false;
            while (c != null) {
                byte t = c.getAlignType();
                c.setBreakAfter(t == 4);
                if (prev != null && t == 4 && prevType == 3 && shapeStyle.arrowType != 3 && paraStyle.bulletType == 0) {
                    markedPrevious = true;
                    prev.setBreakAfter(true);
                }
                prev = c;
                prevType = t;
                c = (CellRef) c.getNext();
            }
            if (!markedPrevious && prev != null && prevType == 2 && shapeStyle.arrowType != 3 && paraStyle.bulletType == 0)
                prev.setBreakAfter(true);
        } else if (hasAlignType1 && hasAlignType2 && hasAlignType3 && hasAlignType4) {
            CellRef c = (CellRef) this.getFirstChild(), prev = null;
            byte prevType = 0;
            boolean markedPrevious = false;
            while (c != null) {
                byte t = c.getAlignType();
                c.setBreakAfter(t == 4);
                // Same pairing as the kinds 1, 3 and 4 case, but it depends on the arrow type and
                // bullet type. The trailing kind-2 rule follows.
                if (prev != null && t == 4 && (prevType == 3 || prevType == 1) && shapeStyle.arrowType != 3 && paraStyle.bulletType == 0) {
                    markedPrevious = true;
                    prev.setBreakAfter(true);
                }
                prev = c;
                prevType = t;
                c = (CellRef) c.getNext();
            }
            if (!markedPrevious && prev != null && prevType == 2 && shapeStyle.arrowType != 3 && paraStyle.bulletType == 0)
                prev.setBreakAfter(true);
        }
    }

    private int decorationFlags;

    /**
     * Marks line-end runs in child with style flags 5 and 6, and keeps flag 0 in decorationFlags
     * only while no run carries style flag 0.
     */
    private void applyDecorations_layout(LayoutNode child, CharStyle charStyle,
                                                ParaStyle paraStyle, ShapeStyle shapeStyle) {
        CellRef first = (CellRef) child.getFirstChild();
        if (first == null) {
            return;
        }
        boolean needJustify = charStyle.bulletType < 15
                && (!shapeStyle.flagHighlight || paraStyle.bulletType == 0)
                && shapeStyle.arrowType != 3;

        // Set up front and removed at the first run that carries flag 0, so it survives only when
        // no run has that flag.
        this.decorationFlags = FontLayoutUtil.setBit(this.decorationFlags, (byte) 0);

        boolean needJustify2 = false;
        for (CellRef run = first; run != null; run = (CellRef) run.getNext()) {
            int sf = run.getStyleFlags();
            if (!FontLayoutUtil.testBit(sf, (byte) 0)) {
                continue;
            }
            // Every run carrying flag 0 also gets flag 5, whatever the outcome below.
            run.setStyleFlags(FontLayoutUtil.setBit(sf, (byte) 5));
            if (!needJustify2) {
                // Becomes true on the first flagged run unless needJustify holds and that run is
                // type 22. Once true, later flagged runs are still marked but this test is
                // skipped.
                needJustify2 = !needJustify || run.getType() != 22;
                this.decorationFlags = FontLayoutUtil.clearBit(this.decorationFlags, (byte) 0);
            }
        }

        // The tail marking below runs only when no run had flag 0, or when every flagged run was
        // type 22 with needJustify set.
        if (needJustify2) {
            return;
        }
        // Cannot be null here, because first was non-null.
        CellRef last = (CellRef) child.getLastChild();
        if (!needJustify) {
            last.setStyleFlags(FontLayoutUtil.setBit(last.getStyleFlags(), (byte) 5));
        } else {
            boolean foundBreak = false;
            boolean breakMarked = false;
            boolean prevBreak = false;
            // Walks from the end backwards. The non-22 run just before each stretch of type-22
            // runs gets flag 6. For A, 22, B, 22, 22 this marks B and A.
            while (last != null) {
                if (last.getType() == 22) {
                    breakMarked = true;
                    foundBreak = true;
                } else if (breakMarked) {
                    breakMarked = false;
                    last.setStyleFlags(FontLayoutUtil.setBit(last.getStyleFlags(), (byte) 6));
                    prevBreak = true;
                }
                last = (CellRef) last.getPrevious();
            }
            // No run was marked. That happens when there are no type-22 runs, or when they all
            // lead the list. The last run then gets 6 if any type-22 run exists, else 5.
            if (!prevBreak) {
                CellRef lastAgain = (CellRef) child.getLastChild();
                lastAgain.setStyleFlags(FontLayoutUtil.setBit(lastAgain.getStyleFlags(),
                        foundBreak ? (byte) 6 : (byte) 5));
            }
        }
    }

    private void alignOwnChildren(CharStyle charStyle, ShapeStyle shapeStyle, TextObject textObj) {
        alignChildren(this, charStyle, shapeStyle, textObj);
    }

    /**
     * Two passes over the bordered children. The first splits each child's border spacing between
     * the two sides of the border. The second computes the border box, merges it with matching
     * neighbours, clips it and stores it.
     */
    protected void alignChildren(ViewNode parent, CharStyle charStyle, ShapeStyle shapeStyle, TextObject textObj) {
        byte pad = shapeStyle.navAlign;
        short insetType = getDirection();
        boolean isSeparator = charStyle.textFlow == 1;

        // In separator flow the split is skipped, and the side offsets keep whatever values the
        // border already holds.
        if (!isSeparator) {
            // Declared outside the loop and assigned, not summed. A child whose insetMode test
            // fails reuses the previous bordered child's spacing.
            float totalInset = 0.0f;
            for (ViewNode child = parent.getFirstChild(); child != null; child = child.getNext()) {
                PooledFrameBorder g = (PooledFrameBorder) child.getBorder();
                if (g == null) {
                    continue;
                }

                if (charStyle != null) {
                    if (charStyle.insetMode == 0
                            || (charStyle.insetMode == 1 && (((CellRef) child).getFlags() & 0x10) != 0)) {
                        totalInset = ((CellRef) child).getBorderSpacing();
                    }
                }

                // pad 0 puts everything on one side and pad 3 on the other. pad 1 halves it. Any
                // other pad splits 2/5 and 3/5, so a spacing of 10 gives 4 and 6. Type 3 mirrors
                // type 2.
                if (insetType != 0 && insetType != 1) {
                    if (insetType == 2) {
                        if (pad == 0) {
                            g.offsetY = totalInset;
                        } else if (pad == 1) {
                            g.offsetZ = totalInset / 2.0f;
                            g.offsetY = totalInset / 2.0f;
                        } else if (pad == 3) {
                            g.offsetZ = totalInset;
                        } else {
                            g.offsetZ = (totalInset * 2.0f) / 5.0f;
                            g.offsetY = (totalInset * 3.0f) / 5.0f;
                        }
                    } else if (insetType == 3) {
                        if (pad == 0) {
                            g.offsetZ = totalInset;
                        } else if (pad == 1) {
                            g.offsetZ = totalInset / 2.0f;
                            g.offsetY = totalInset / 2.0f;
                        } else if (pad == 3) {
                            g.offsetY = totalInset;
                        } else {
                            g.offsetY = (totalInset * 2.0f) / 5.0f;
                            g.offsetZ = (totalInset * 3.0f) / 5.0f;
                        }
                    }
                } else {
                    if (pad == 0) {
                        g.offsetX = totalInset;
                    } else if (pad == 1) {
                        g.insetScale = totalInset / 2.0f;
                        g.offsetX = totalInset / 2.0f;
                    } else if (pad == 3) {
                        g.insetScale = totalInset;
                    } else {
                        g.insetScale = (totalInset * 2.0f) / 5.0f;
                        g.offsetX = (totalInset * 3.0f) / 5.0f;
                    }
                }
            }
        }

        for (ViewNode child = parent.getFirstChild(); child != null; child = child.getNext()) {
            PooledFrameBorder g = (PooledFrameBorder) child.getBorder();
            if (g == null) {
                continue;
            }

            float x = child.getX();
            float y = child.getY();
            float endX = x + child.getWidth();
            float endY = y + child.getHeight();

            if (insetType != 0 && insetType != 1) {
                // Added to the far x edge for type 2 and taken from the near x edge for type 3.
                float leftInset = ((CellRef) child).getBaselineOffset(true) - g.getVerticalInset();

                // A type-19 run with fragments is measured over its fragment span, which starts at
                // the lower of its own start and the fragment start.
                if (isSeparator && child.getType() == 19 && ((TextRun4) child).getFragmentCount() > 0) {
                    x = Math.min(child.getX(), ((TextRun4) child).getFragmentStart());
                    endX = x + ((TextRun4) child).getFragmentExtent();
                }

                if (insetType == 2) {
                    endX += leftInset;
                    y -= child.getTopExtent();
                    endY += child.getBottomExtent();
                } else if (insetType == 3) {
                    x -= leftInset;
                    y -= child.getTopExtent();
                    endY += child.getBottomExtent();
                }

                if (!isSeparator) {
                    x -= g.offsetY;
                    endX += g.offsetZ;
                }
            } else {
                if (isSeparator && child.getType() == 19 && ((TextRun4) child).getFragmentCount() > 0) {
                    y = Math.min(child.getY(), ((TextRun4) child).getFragmentStart());
                    endY = y + ((TextRun4) child).getFragmentExtent();
                }

                float topInset = ((CellRef) child).getBaselineOffset(true);
                // Subtracting (topInset - horizontalInset) moves the top edge up by the baseline
                // offset, less the border's own inset.
                y -= topInset - g.getHorizontalInset();

                if (!isSeparator) {
                    y -= g.insetScale;
                    endY += g.offsetX;
                }

                x -= child.getLeftExtent();
                endX += child.getRightExtent();

                CellRef child1 = (CellRef) child;
                byte hint = child1.getLineStyle().kind;

                PooledFrameBorder prevGlyph = null;
                PooledFrameBorder nextGlyph = null;
                if (child.getPrevious() != null) {
                    prevGlyph = (PooledFrameBorder) child.getPrevious().getBorder();
                }
                if (child.getNext() != null) {
                    nextGlyph = (PooledFrameBorder) child.getNext().getBorder();
                }

                // A lone bordered run with a line style needs room below for the line itself.
                if (child instanceof RunSpan0 && prevGlyph == null && nextGlyph == null && hint > 0) {
                    RunSpan0 child0 = (RunSpan0) child;
                    if (hint == 3) {
                        endY += child0.getLineThickness() + child0.posX * 4.0f;
                    } else if (hint == 4) {
                        endY += child0.getLineThickness() * 2.0f + child0.posX / 2.0f;
                    } else {
                        if (hint == 15 || hint == 16) {
                            endY += child0.getLineThickness() + child0.posX;
                        } else if (hint == 17) {
                            endY += child0.getLineThickness() * 2.0f + child0.posX * 2.0f;
                        } else {
                            endY += child0.getLineThickness() * 2.0f + child0.posX;
                        }
                    }
                }
            }

            // Widen the bounds over neighbouring runs that share the same border.
            for (ViewNode sibling = child.getPrevious(); sibling != null; sibling = sibling.getPrevious()) {
                PooledFrameBorder g1 = (PooledFrameBorder) sibling.getBorder();
                if (insetType == 0 || insetType == 1) {
                    if (g1 == null || !g.getHorizontalStyle().equals(g1.getHorizontalStyle())
                            || g1.getThickness() != g.getThickness()) {
                        break;
                    }

                    float val = ((CellRef) sibling).getBaselineOffset(true) - g1.getHorizontalInset() + g1.insetScale;

                    float x1 = sibling.getY();
                    float x2 = x1 + sibling.getHeight();

                    if (isSeparator) {
                        if (sibling.getType() == 19 && ((TextRun4) sibling).getFragmentCount() > 0) {
                            x1 = Math.min(sibling.getY(), ((TextRun4) sibling).getFragmentStart());
                            x2 = x1 + ((TextRun4) sibling).getFragmentExtent();
                        }
                    }

                    if (x1 - val < y) {
                        y = x1 - val;
                    }
                    if (x2 + g1.offsetX > endY) {
                        endY = x2 + g1.offsetX;
                    }
                } else {
                    if (g1 == null || !g.getVerticalStyle().equals(g1.getVerticalStyle())
                            || g1.getThickness() != g.getThickness()) {
                        break;
                    }

                    float inseter = ((CellRef) sibling).getBaselineOffset(true) - g1.getVerticalInset();

                    float x1 = sibling.getX();
                    float x2 = x1 + sibling.getWidth();

                    if (isSeparator) {
                        if (sibling.getType() == 19 && ((TextRun4) sibling).getFragmentCount() > 0) {
                            x1 = Math.min(sibling.getX(), ((TextRun4) sibling).getFragmentStart());
                            x2 = x1 + ((TextRun4) sibling).getFragmentExtent();
                        }
                    }

                    // This tests the child's own direction, not insetType. In direction 3 the
                    // sibling's inset widens the near edge; otherwise it widens the far edge,
                    // mirroring the type 2 and 3 cases above.
                    if (child.getTextDirection() == 3) {
                        inseter = g1.offsetY + inseter;
                        if (x1 - inseter < x) {
                            x = x1 - inseter;
                        }
                        if (x2 + g1.offsetZ > endX) {
                            endX = x2 + g1.offsetZ;
                        }
                    } else {
                        if (x1 - g1.offsetY < x) {
                            x = x1 - g1.offsetY;
                        }
                        if (x2 + inseter + g1.offsetZ > endX) {
                            endX = x2 + inseter + g1.offsetZ;
                        }
                    }
                }
            }

            for (ViewNode sibling = child.getNext(); sibling != null; sibling = sibling.getNext()) {
                PooledFrameBorder g1 = (PooledFrameBorder) sibling.getBorder();
                if (insetType == 0 || insetType == 1) {
                    if (g1 == null || !g.getHorizontalStyle().equals(g1.getHorizontalStyle())
                            || g1.getThickness() != g.getThickness()) {
                        break;
                    }

                    float val = ((CellRef) sibling).getBaselineOffset(true) - g1.getHorizontalInset() + g1.insetScale;

                    float x1 = sibling.getY();
                    float x2 = x1 + sibling.getHeight();

                    if (isSeparator) {
                        if (sibling.getType() == 19 && ((TextRun4) sibling).getFragmentCount() > 0) {
                            x1 = Math.min(sibling.getY(), ((TextRun4) sibling).getFragmentStart());
                            x2 = x1 + ((TextRun4) sibling).getFragmentExtent();
                        }
                    }

                    if (x1 - val < y) {
                        y = x1 - val;
                    }
                    if (x2 + g1.offsetX > endY) {
                        endY = x2 + g1.offsetX;
                    }
                } else {
                    if (g1 == null || !g.getVerticalStyle().equals(g1.getVerticalStyle())
                            || g1.getThickness() != g.getThickness()) {
                        break;
                    }

                    float inseter = ((CellRef) sibling).getBaselineOffset(true) - g1.getVerticalInset();

                    float x1 = sibling.getX();
                    float x2 = x1 + sibling.getWidth();

                    if (isSeparator) {
                        if (sibling.getType() == 19 && ((TextRun4) sibling).getFragmentCount() > 0) {
                            x1 = Math.min(sibling.getX(), ((TextRun4) sibling).getFragmentStart());
                            x2 = x1 + ((TextRun4) sibling).getFragmentExtent();
                        }
                    }

                    if (child.getTextDirection() == 3) {
                        inseter = g1.offsetY + inseter;
                        if (x1 - inseter < x) {
                            x = x1 - inseter;
                        }
                        if (x2 + g1.offsetZ > endX) {
                            endX = x2 + g1.offsetZ;
                        }
                    } else {
                        if (x1 - g1.offsetY < x) {
                            x = x1 - g1.offsetY;
                        }
                        if (x2 + inseter + g1.offsetZ > endX) {
                            endX = x2 + inseter + g1.offsetZ;
                        }
                    }
                }
            }

            // totalWidth holds the extent along y and totalHeight the extent along x. The margin
            // fields at the end receive them in that crossed form.
            float totalWidth = endY - y;
            // Clamped before the x extent is taken, so a box that starts left of 0 is cut on that
            // side rather than shifted.
            if (x < 0.0f) {
                x = 0.0f;
            }
            float totalHeight = endX - x;

            // With a null charStyle or fitToParent, the limit may grow past this node's own size,
            // up to the ancestor's extent.
            boolean linePopup = charStyle == null || charStyle.fitToParent;
            ViewNode root = getParent();
            boolean navSelected = ((CellRef) child).getPlacement() == 1;
            boolean tabNear = root != null && root.getRoot().getType() == 18;

            if (insetType == 0 || insetType == 1) {
                float maxWidth = getWidth();
                if (linePopup) {
                    // A type-2 root limits to fixedExtent when it is positive, otherwise to its
                    // parent's width less the root's x. Any other root limits to its own width.
                    float maxLeft = (root == null || root.getType() != 2) ? root.getWidth()
                            : ((fixedExtent > 0.0f) ? fixedExtent : root.getParent().getWidth() - root.getX());
                    if (maxWidth + getX() > maxLeft) {
                        float subtract = 0.0f;
                        if (getType() == 1) {
                            subtract = getLeading();
                        }
                        // Example: x 10, width 100, limit 80, leading 5 gives max(80, 105) - 10 =
                        // 95. The leading is deducted only when the node overruns the limit.
                        maxWidth = Math.max(maxLeft, (maxWidth + getX()) - subtract) - getX();
                    }
                } else if (getType() == 1) {
                    maxWidth -= getLeading();
                }

                // A box that starts past the limit is hidden on all four sides. One that crosses
                // the limit is truncated to it.
                if (x > maxWidth) {
                    g.setTopEmpty(true);
                    g.setRightEmpty(true);
                    g.setLeftEmpty(true);
                    g.setBottomEmpty(true);
                } else if (x + totalHeight > maxWidth) {
                    totalHeight = maxWidth - x;
                    g.setRightEmpty(false);
                    // A truncated box thinner than 2 along the other axis collapses, unless the
                    // child has placement 1 and the root's root is type 18.
                    if (totalWidth < 2.0f && (!navSelected || !tabNear)) {
                        totalHeight = 0.0f;
                        g.setTopEmpty(true);
                        g.setRightEmpty(true);
                        g.setLeftEmpty(true);
                        g.setBottomEmpty(true);
                    }
                }
            } else {
                if (insetType == 2) {
                    float maxHeight = getHeight();
                    if (linePopup) {
                        float maxTop;
                        if (root != null && root.getType() == 2) {
                            maxTop = (fixedExtent > 0.0f) ? fixedExtent : root.getParent().getHeight() - root.getY();
                        } else {
                            maxTop = root.getHeight();
                        }

                        if (maxHeight + getY() > maxTop) {
                            float subtract = 0.0f;
                            if (getType() == 1) {
                                subtract = getLeading();
                            }
                            maxHeight = Math.max(maxTop, (maxHeight + getY()) - subtract) - getY();
                        }
                    } else if (getType() == 1) {
                        maxHeight -= getLeading();
                    }

                    if (y > maxHeight) {
                        g.setTopEmpty(true);
                        g.setRightEmpty(true);
                        g.setLeftEmpty(true);
                        g.setBottomEmpty(true);
                    } else if (y + totalWidth > maxHeight) {
                        totalWidth = maxHeight - y;
                        g.setBottomEmpty(false);
                        if (totalHeight < 2.0f && (!navSelected || !tabNear)) {
                            totalWidth = 0.0f;
                            g.setTopEmpty(true);
                            g.setRightEmpty(true);
                            g.setLeftEmpty(true);
                            g.setBottomEmpty(true);
                        }
                    }
                } else if (linePopup) {
                    // With a node above the parent's origin, only a box with no part left below
                    // the origin is hidden.
                    if (y + getY() < 0.0f) {
                        float overflow = Math.abs(y + getY());
                        totalWidth -= -getY() - y;
                        y = -getY();
                        if (totalWidth <= 0.0f) {
                            g.setTopEmpty(true);
                            g.setRightEmpty(true);
                            g.setLeftEmpty(true);
                            g.setBottomEmpty(true);
                        } else {
                            y -= overflow;
                            totalWidth += overflow;
                            if (totalHeight < 2.0f && (!navSelected || !tabNear)) {
                                totalWidth = 0.0f;
                                g.setTopEmpty(true);
                                g.setRightEmpty(true);
                                g.setLeftEmpty(true);
                                g.setBottomEmpty(true);
                            }
                        }
                    }
                } else if (getType() == 1) {
                    float leading = getLeading();
                    // For a type-1 node the leading works as the top limit, under the same rule as
                    // the linePopup case.
                    if (y < leading) {
                        float shift = leading - y;
                        totalWidth -= leading - y;
                        y = leading;
                        if (totalWidth <= 0.0f) {
                            g.setTopEmpty(true);
                            g.setRightEmpty(true);
                            g.setLeftEmpty(true);
                            g.setBottomEmpty(true);
                        } else {
                            y -= shift;
                            totalWidth += shift;
                        }
                    }
                }
            }

            // The horizontal start goes to marginTop and the vertical start to marginLeft.
            // marginBottom takes the x extent and marginRight the y extent.
            g.marginTop = x;
            g.marginLeft = y;
            g.marginBottom = totalHeight;
            g.marginRight = totalWidth;
        }
    }

    public void layoutLine(CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle,
                           TextObject textObj, float width, short availWidth) {
        // Kinds 0 and 1 always lay out. Any other kind does work only while closing is set, and
        // returns without aligning or clearing the flag otherwise.
        if (availWidth == 0 || availWidth == 1) {
            layoutChildren(charStyle, paraStyle, shapeStyle, textObj, width, availWidth);
        } else if (!closing) {
            return;
        } else {
            placeLeadingItem(charStyle, paraStyle, shapeStyle, textObj, width);
        }
        alignOwnChildren(charStyle, shapeStyle, textObj);
        closing = false;
    }

    /**
     * Returns the text for [startTick, startTick + length). A clean level-1 anchor yields
     * placeholder text, and whole text boxes with a title are replaced by that title. In that case
     * the result length can differ from length.
     */
    private DecodedText extractRangeText(DocumentModel doc, long startTick, long length) {
        WpDocument wpDoc = (WpDocument) doc;
        AppContext2 ctx = wpDoc.getAppContext();

        if (doc.getEditor().getLevelE(anchorObject) == 1 && !((FtRangeAttr) anchorObject).isDirty()) {
            long anchorOff = anchorObject.getOffset(doc);
            // The placeholder is a single newline in plain mode, otherwise a fixed label followed
            // by a newline.
            char[] defaultText = (ctx.plainMode ? "\n" : "[文本]\n").toCharArray();
            int len = ctx.plainMode ? 1 : "[文本]\n".length();
            // s is clamped to [0, len - 1] and e to [0, len]. With a non-negative length, e - s is
            // never negative. For an anchor at 100, startTick 98 and length 5, s goes from -2 to 0
            // and e is 3.
            int s = (int) (startTick - anchorOff);
            if (s < 0) {
                s = 0;
            } else if (s >= len) {
                s = len - 1;
            }

            int e = (int) ((startTick + length) - anchorOff);
            if (e < 0) {
                e = 0;
            } else if (e > len) {
                e = len;
            }

            return DecodedText.obtain().set(defaultText, startTick, s, e - s);
        }

        MarkManager markMgr = (MarkManager) doc.getHandler(0);
        ShapeElement[] textBoxes = markMgr.getShapesInRange(startTick, startTick + length);
        if (textBoxes != null) {
            CellFormat attrSet = doc.getEditor();
            ArrayList innerBoxes = new ArrayList();
            for (int i = 0; i < textBoxes.length; i++) {
                if (textBoxes[i].getKind() != 15) {
                    continue;
                }
                long ms = textBoxes[i].readStart(doc);
                long me = textBoxes[i].readEnd(doc);
                // Only kind-15 boxes lying wholly inside the range count. Each must also have a
                // title for which selectIf returns non-null at its indent level.
                if (startTick <= ms && me <= startTick + length) {
                    TextRun innerAnchor = doc.getLeafElement(ms);
                    int nestLevel = attrSet.getIndentLevel(innerAnchor);
                    String boxTitle = attrSet.getTitleText(innerAnchor);
                    if (FlowPainter.selectIf(nestLevel, boxTitle) != null) {
                        innerBoxes.add(textBoxes[i]);
                    }
                }
            }
            int boxCount = innerBoxes.size();
            if (boxCount > 0) {
                ArrayList pieces = new ArrayList();
                int totalLen = 0;
                long cursor = startTick;
                // Boxes are consumed in the order getShapesInRange returns them. Gap text is
                // copied only when a box starts after the cursor, so an overlapping box adds its
                // title and no gap.
                for (int bi = 0; bi < boxCount; bi++) {
                    ShapeElement box = (ShapeElement) innerBoxes.get(bi);
                    long ms = box.readStart(doc);
                    long me = box.readEnd(doc);
                    TextRun anchor = doc.getLeafElement(ms);
                    // The inserted text is selected at level 1, whatever indent level passed the
                    // filter above.
                    String boxText = FlowPainter.selectIf(1, attrSet.getTitleText(anchor));
                    if (cursor < ms) {
                        DecodedText dt = doc.getText(cursor, ms - cursor);
                        char[] content = dt.getChars();
                        pieces.add(content);
                        totalLen += content.length;
                    }
                    char[] boxChars = boxText.toCharArray();
                    pieces.add(boxChars);
                    totalLen += boxChars.length;
                    cursor = me;
                }
                if (cursor < startTick + length) {
                    DecodedText dt = doc.getText(cursor, (startTick + length) - cursor);
                    char[] tail = dt.getChars();
                    pieces.add(tail);
                    totalLen += tail.length;
                }
                char[] result = new char[totalLen];
                int pos = 0;
                for (int pi = 0; pi < pieces.size(); pi++) {
                    char[] chunk = (char[]) pieces.get(pi);
                    System.arraycopy(chunk, 0, result, pos, chunk.length);
                    pos += chunk.length;
                }
                return DecodedText.obtain().set(result, startTick, 0, totalLen);
            }
        }

        return doc.getText(startTick, length);
    }

    /**
     * Spreads remaining space over break characters and returns what is left. Each kinds entry
     * holds a priority in bits 2 and up and a break class in bits 0-1. Class 0 is never stretched.
     */
    private float distributeSpace(DocumentModel doc, float remaining, BufferState info,
                                   byte paraAlign, ShapeStyle sStyle) {
        float initial = remaining;
        long startP = getStartX(doc);
        long endP = getEndX(doc);
        DecodedText chars = extractRangeText(doc, startP, endP - startP);
        byte[] kinds = FontUtils.classify(chars.getChars());

        int lastPaint = 0;

        if (kinds != null) {
            int arrLen = kinds.length;
            // Per character: low 16 bits index, bits 16-17 break class, top byte hit count.
            int[] hitInfos = new int[arrLen];

            // Priorities run 3 down to 0, characters right to left. The first node that yields no
            // expansion ends every round.
            for (int pri = 3; pri >= 0; --pri) {
                for (int i = arrLen - 1; i >= 0; --i) {
                    if ((kinds[i] >> 2) != pri || (kinds[i] & 3) == 0) {
                        continue;
                    }

                    ViewNode gNode = getNodeAt(startP + i);
                    if (gNode != null) {
                        CellRef printNode = (CellRef) gNode;
                        float leng = printNode.getExpansion(paraAlign, remaining);

                        if (leng > 0.0f) {
                            if (hitInfos[i] == 0) {
                                hitInfos[i] = i;
                                ++lastPaint;
                                // The break class is non-zero here, so even index 0 leaves a
                                // non-zero entry. Example: index 5, class 2, hit twice gives
                                // 0x02020005.
                                hitInfos[i] |= (kinds[i] & 0x00000003) << 16;
                            }
                            // The count lives in the top byte, so more than 255 hits on one
                            // character carry into the sign bit.
                            hitInfos[i] += 1 << 24;
                            remaining -= leng;

                        } else {
                            pri = -1;
                            break;
                        }
                    }
                }

                // If space is still left after priority 0, setting 4 restarts the rounds at
                // priority 3 once the loop decrements it.
                if (lastPaint > 0 && pri == 0 && remaining > 0) {
                    pri = 4;
                }
            }

            if (lastPaint > 0) {
                int[] actualInfo = new int[lastPaint];
                int j = 0;

                // Compacted in character order, not in hit order.
                for (int i = 0; i < arrLen; ++i) {
                    if (hitInfos[i] != 0) {
                        actualInfo[j] = hitInfos[i];
                        j++;
                    }
                }
                info.values = actualInfo;
            }
        }

        // A values array left over from an earlier call also triggers the repositioning below.
        if (info.values == null) {
            return remaining;
        }

        ViewNode entry1 = getFirstChild();
        float offset = 0;

        // Children are restacked along x or y from offset 0, and the space consumed is added to
        // extraWidth or extraHeight.
        if (paraAlign == 0) {
            for (; entry1 != null; entry1 = entry1.getNext()) {
                entry1.setX(offset);
                float size = entry1.getSize((byte) 0);
                offset += size;
            }
            extraWidth = extraWidth + (initial - remaining);
        } else {
            for (; entry1 != null; entry1 = entry1.getNext()) {
                entry1.setY(offset);
                float size = entry1.getSize(paraAlign);
                offset += size;
            }
            extraHeight = extraHeight + (initial - remaining);
        }

        return remaining;
    }

    private boolean containsMark(int offset) {
        if (breakInfo == null || breakInfo.indices == null) {
            return false;
        }

        // Linear scan over every index.
        int count = breakInfo.indices.length;
        for (int i = 0; i < count; ++i) {
            if (breakInfo.indices[i] == offset) {
                return true;
            }
        }
        return false;
    }

    private boolean inExcludedRange(int offset) {
        if (breakOffsets == null) {
            return false;
        }

        int pairCount = breakOffsets.size();
        for (int i = 0; i < pairCount; i += 2) {
            int start = (Integer) breakOffsets.get(i);
            int end = (Integer) breakOffsets.get(i + 1);

            if (offset >= start && offset < end) {
                return true;
            }
        }
        return false;
    }

    /**
     * Types 72 and 74 place nothing. Other types break the line, then set the trailing space on
     * the resulting run and position textObj. Content is shifted by however far contentStart
     * moved.
     */
    protected void placeLeadingItem(CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle,
                                     TextObject textObj, float width) {
        switch (getType()) {
            case 72:
                return;

            case 74: {
                return;
            }

            default: {
                float old = contentStart;
                CellRef renderLine;
                // Vertical flows (1 and 2) only break. Horizontal flow breaks and justifies, and
                // only horizontal flow gets a trailing space.
                boolean usVert = charStyle.textFlow == 1 || charStyle.textFlow == 2;

                if (usVert) {
                    renderLine = breakLine(charStyle, paraStyle, shapeStyle, width);
                } else {
                    renderLine = breakAndJustify(charStyle, paraStyle, shapeStyle, width);
                }

                if (renderLine != null && !usVert) {
                    // Nearest type-3 ancestor, unless it sits directly in a type-29 node.
                    ViewNode parentNode = getParent();
                    while (parentNode != null) {
                        if (parentNode.getType() != 3) {
                            parentNode = parentNode.getParent();
                            continue;
                        }
                        if (parentNode.getParent().getType() == 29) {
                            parentNode = null;
                        } else {
                            for (parentNode = getParent(); parentNode != null && parentNode.getType() != 3;
                                 parentNode = parentNode.getParent()) {
                            }
                        }
                        break;
                    }

                    if (parentNode != null) {
                        float fixedLeft;
                        float lineWidth = width + leftPadding + rightPadding;

                        if (parentNode.getType() == 2) {
                            fixedLeft = contentStart + parentNode.getX();
                            lineWidth = parentNode.getParent().getWidth();
                        } else {
                            fixedLeft = contentStart;
                        }

                        // Example: width 200 with paddings of 10 each and contentStart 30 gives
                        // fixedLeft 30. With extraWidth 15 the excess is 175, and a negative
                        // excess is stored as 0.
                        float excess = lineWidth - fixedLeft - extraWidth;
                        DocumentModel doc = getDocument();
                        char[] strBuffer = ((TextRun7) renderLine).getChars(doc, renderLine.getStartOffset(doc), renderLine
                                .getEndOffset(doc));

                        // Reads strBuffer[0], so the run is expected to hold at least one char.
                        if (strBuffer != null && strBuffer[0] == 15
                                && PageLayout3.getInstance().isRegistered(renderLine)) {
                            excess += (float) GlyphSpacing.MARK_WIDTH;
                        }

                        renderLine.setTrailingSpace(excess > 0.0F ? excess : 0.0F);
                    }
                }

                if (textObj != null) {
                    if (shapeStyle.shapeType == 0) {
                        // With shapeType 0, textObj sits left of this node by its own size.
                        // Otherwise it follows the extra width and its own left extent.
                        textObj.setX(getX() + (-textObj.getSize((byte) 0)));
                    } else {
                        textObj.setX(extraWidth + textObj.getLeftExtent() + getX());
                    }
                }
                // The breaking calls above may move contentStart. A delta of zero means no shift.
                shiftContent(contentStart - old);
            }
            break;
        }
    }

    private float margin;

    private BufferState lineBuffer;

    private Vector rangePairs;

    protected CellRef breakAndJustify(CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, float lineWidth) {
        DocumentModel document = getScaleInfo();
        long lineStart = getStartOffset(document);
        long styleFlags = TextEditUtil.getTypeBits(lineStart);
        AttrStyleManager styleManager = (AttrStyleManager) document.getStyleManager();
        int autoAlign = shapeStyle.hasGlow && paraStyle.bulletType == 3 && styleFlags != 1152921504606846976L
                && styleFlags != 2305843009213693952L ? 1 : 0;
        boolean rightToLeft = shapeStyle.shapeType == 1;
        boolean marked = styleManager.isMarked(document.getAttributesAt(lineStart));
        if (autoAlign != 0 && !marked) {
            shapeStyle.lineStyle = !rightToLeft ? (byte) 0 : (byte) 2;
        }
        alignment = shapeStyle.lineStyle;
        float spaceWidth = 0.0F;
        float breakWidth = 0.0F;
        float usedWidth = (decorator != null ? decorator.getOffset() : 0.0F) + consumedWidth;
        int spaceCount = 0;
        int reverse = rightToLeft && cellFixed ? 1 : 0;
        int inCell = getParent().getParent() != null && getParent().getParent().getIndex() == 29 ? 1 : 0;
        ViewNode node = reverse != 0 ? getFirst() : getLast();
        int index = -1;
        long lineEnd = lineStart + length;
        int pageBreakOnly = 0;
        DecodedText text = extractRangeText(document, lineStart, lineEnd - lineStart);
        long rangeEnd = 0L;
        long rangeStart = 0L;
        int whitespaceOnly = 1;
        char ch = ' ';
        CellRef breakNode = null;
        // Measure the trailing whitespace and break characters of the line.
        if (!shapeStyle.ignoreTrailing && !shapeStyle.fixedLayout) {
            for (; node != null; node = reverse != 0 ? node.getNext() : node.getPrevious()) {
                if (((CellRef) node).isRightToLeft() != rightToLeft || isInlineObject(node)) {
                    index = -1;
                    break;
                }
                long nodeStart = node.getStartOffset(document);
                long nodeEnd = nodeStart + ((CellRef) node).getLength();
                boolean special = styleManager.isSpecialAnchor(node.getAttributes());
                int textStart = (int) (text.start + nodeStart - lineStart);
                index = (int) (nodeEnd - nodeStart + textStart - 1L);
                float spaceAdvance = 0.0F;
                float ideographicAdvance = 0.0F;
                float enAdvance = 0.0F;
                float emAdvance = 0.0F;
                if (node.getIndex() == 0) {
                    frozen = ((TextRun7) node).getRunType() == 3 ? true : frozen;
                    spaceAdvance = ((TextRun7) node).getSpaceWidth(compressed);
                    if ((paraStyle.charGrid > 0 || paraStyle.bulletType == 3 && ((TextRun7) node).getStyle().wrapped)
                            && styleFlags != 1152921504606846976L && styleFlags != 2305843009213693952L) {
                        spaceAdvance += paraStyle.gridSpacing;
                    }
                    ideographicAdvance = ((TextRun7) node).getMetrics().getCharWidth('\u3000', ((TextRun7) node).charStyle, true, 0);
                    if (paraStyle.bulletType == 2 && ((TextRun7) node).getStyle().wrapped
                            && styleFlags != 1152921504606846976L && styleFlags != 2305843009213693952L) {
                        ideographicAdvance += paraStyle.gridSpacing - charStyle.baseSpacing;
                    }
                    enAdvance = ((TextRun7) node).getMetrics().getCharWidth('\u2002', ((TextRun7) node).charStyle, true, 0);
                    emAdvance = ((TextRun7) node).getMetrics().getCharWidth('\u2003', ((TextRun7) node).charStyle, true, 0);
                    if (styleManager.isCompatLayout((TextDocument) document)) {
                        break;
                    }
                }
                for (; index >= textStart && (index >= text.start && index < text.start + text.length); index--) {
                    char prevCh = ch;
                    ch = text.charAt(index);
                    if (ch == ' ') {
                        if (++spaceCount == 1 && node.getIndex() == 0) {
                            boolean joined = canJoin('\0', '\0', this.startOffset + index - text.start,
                                    ((TextRun7) node).getMetrics().glyphs.fontName);
                            spaceWidth += special ? 0.0F : ((TextRun7) node).getSpaceWidth(joined);
                            if ((paraStyle.charGrid > 0 || paraStyle.bulletType == 3 && ((TextRun7) node).getStyle().wrapped)
                                    && styleFlags != 1152921504606846976L && styleFlags != 2305843009213693952L) {
                                spaceWidth += special ? 0.0F : paraStyle.gridSpacing;
                            }
                        } else {
                            spaceWidth += special ? 0.0F : spaceAdvance;
                        }
                    } else if (ch == '\u2002') {
                        spaceCount++;
                        spaceWidth += special ? 0.0F : enAdvance;
                    } else if (ch == '\u2003') {
                        spaceCount++;
                        spaceWidth += special ? 0.0F : emAdvance;
                    } else if (ch == '\u3000') {
                        spaceCount++;
                        spaceWidth += special ? 0.0F : ideographicAdvance;
                    } else if (ch != '\u000b' && ch != '\n' && ch != '\r') {
                        if (ch != '\f' && ch != '\u000e' && ch != '\u000f') {
                            whitespaceOnly = 0;
                            break;
                        }
                        pageBreakOnly = length == 1 ? 1 : 0;
                        spaceCount++;
                        if (styleFlags == 0L && charStyle.compatBreak || ch != '\u000f' || prevCh != '\n' && prevCh != '\r') {
                            if (ch == '\u000f' && prevCh == '\f') {
                                breakWidth += (float) GlyphSpacing.SPACE_ADVANCE;
                            } else {
                                breakNode = (CellRef) node;
                            }
                        } else {
                            breakWidth += (float) (inCell != 0 ? 0 : GlyphSpacing.SPACE_ADVANCE);
                        }
                    } else {
                        spaceCount++;
                        ((CellRef) node).setBreakAdvance(GlyphSpacing.BREAK_ADVANCE);
                    }
                }
                if (whitespaceOnly == 0) {
                    break;
                }
            }
        }
        if (SheetFormulaUtil.isBusy() && (styleFlags == 1152921504606846976L || styleFlags == 2305843009213693952L)) {
            spaceWidth = 0.0F;
        }
        margin = spaceWidth + breakWidth;
        if (charStyle.spacingMode == 1 && spaceWidth > 0.0F) {
            computeTrailingSpaceWidth(text, lineStart, document, shapeStyle.shapeType);
        }
        if (!rightToLeft && shapeStyle.lineStyle == 0) {
            return breakNode;
        }
        if (rightToLeft) {
            alignOffset -= spaceWidth + breakWidth;
            if (shapeStyle.lineStyle == 0) {
                lineBuffer = null;
                DecodedText.release(text);
                return breakNode;
            }
        }
        float extra = lineWidth - usedWidth + spaceWidth + breakWidth;
        if (inCell != 0 && shapeStyle.tabAlignments != null && shapeStyle.tabAlignments.length == 1
                && shapeStyle.tabAlignments[0] == 3) {
            extra -= alignOffset;
        }
        if (extra <= 0.0F && (document.getDocType() == 12 || document.getDocType() == 14)) {
            extra += ((CellRef) getLast()).getTrailingWidth();
        } else if (extra <= 0.0F) {
            return breakNode;
        }
        if (alignment == 2) {
            char firstCh = text.charAt(text.start);
            int skipLead = usedWidth == 0.0F && (firstCh == '\u000e' || firstCh == '\f') ? 1 : 0;
            alignOffset += skipLead != 0 ? 0.0F : extra;
            lineBuffer = null;
            DecodedText.release(text);
            return breakNode;
        }
        if (alignment == 1) {
            char firstCh = text.charAt(text.start);
            if (firstCh != '\f' && firstCh != '\u000e') {
                alignOffset += extra / 2.0F;
            }
            lineBuffer = null;
            DecodedText.release(text);
            return breakNode;
        }
        if (alignment == 3) {
            char lastCh = text.last();
            char beforeLast;
            if ((charStyle.compatVersion == 15 && lastCh == '\u000e' || lastCh == '\n' || lastCh == '\r'
                    || charStyle.legacyMarks && (lastCh == '\u000b' || lastCh == '\u000f' || lastCh == '\f')
                    || !charStyle.legacyMarks && lastCh == '\f' && (text.length <= 2
                            || (beforeLast = text.charAt(text.start + text.length - 2)) == '\n' || beforeLast == '\r'))
                    && (charStyle.compatVersion >= 15 || charStyle.compatVersion < 15 && findFirstAfter(document, lineEnd, true) != null)) {
                if (rightToLeft) {
                    alignOffset += extra;
                }
                lineBuffer = null;
                DecodedText.release(text);
                return breakNode;
            }
        }
        if (extra < 1.0F) {
            lineBuffer = null;
            DecodedText.release(text);
            return breakNode;
        }
        if (lineBuffer == null) {
            lineBuffer = new BufferState();
        } else {
            lineBuffer.threshold = 0.0F;
            lineBuffer.values = null;
            lineBuffer.indices = null;
        }
        if (cellFixed || frozen) {
            if (charStyle.compressPunctuation) {
                extra = distributeSpace(document, extra, lineBuffer, (byte) 0, shapeStyle);
            }
            if (extra < 1.0F) {
                DecodedText.release(text);
                return breakNode;
            }
        }
        int gapCount = 0;
        Vector positions = null;
        int distribute = alignment == 3 ? 1 : 0;
        int scanning = 1;
        int first = 1;
        if (cellFixed || frozen) {
            positions = new Vector<>();
        }
        TextSpacingAdjuster adjuster = null;
        // Collect the positions where the remaining width may be inserted.
        while (node != null && scanning != 0) {
            long nodeStart = node.getStartOffset(document);
            long nodeEnd = nodeStart + ((CellRef) node).getLength();
            int textStart = (int) (text.start + nodeStart - lineStart);
            boolean nodeBreakable = ((CellRef) node).isBreakable();
            if (styleManager.compareAnchor(node.getAttributes(), getAnchorInfo()) > 0) {
                if (adjuster == null) {
                    adjuster = (TextSpacingAdjuster) document.getHandler(21);
                }
                long kindStart = adjuster.startOfKind(node, getAnchorInfo());
                if (rangePairs == null) {
                    rangePairs = new Vector<>();
                }
                rangePairs.add(Integer.valueOf((int) (kindStart - lineStart)));
                rangePairs.add(Integer.valueOf((int) (adjuster.endOfKind(node) - lineStart)));
                if (first == 0) {
                    gapCount++;
                    if (!cellFixed && !frozen) {
                        rangeStart = kindStart;
                    } else if (reverse != 0 && node.getNext() == null) {
                        gapCount--;
                    } else {
                        positions.add(new Integer((int) (kindStart - lineStart)));
                    }
                } else {
                    if (reverse != 0) {
                        gapCount++;
                        positions.add(new Integer((int) (kindStart - lineStart)));
                    }
                    rangeEnd = kindStart - 1L;
                    first = 0;
                }
                node = reverse != 0 ? TextSpacingAdjuster.nextSameKind(node) : adjuster.prevSameKind(node);
                continue;
            }
            if (isInlineObject(node)) {
                if (first == 0) {
                    gapCount++;
                    if (!cellFixed && !frozen) {
                        rangeStart = nodeStart;
                    } else if (reverse != 0 && node.getNext() == null) {
                        gapCount--;
                    } else {
                        positions.add(new Integer((int) (nodeStart - lineStart)));
                    }
                } else {
                    if (reverse != 0 || getNext() instanceof TextSpan) {
                        if (positions == null) {
                            positions = new Vector<>();
                        }
                        gapCount++;
                        positions.add(new Integer((int) (nodeStart - lineStart)));
                    }
                    rangeEnd = nodeStart - 1L;
                    first = 0;
                }
                node = reverse != 0 ? node.getNext() : node.getPrevious();
                continue;
            }
            if (first == 0 || first != 0 && index == -1) {
                index = (int) (nodeEnd - nodeStart + textStart - 1L);
                if (first == 0 && reverse != 0 && !((CellRef) node).isRightToLeft() && node.getNext() == null) {
                    index--;
                }
            }
            if (first != 0) {
                if (reverse == 0 || ((CellRef) node).isRightToLeft()) {
                    char last = text.charAt(index);
                    if (reverse == 0 && index - 1 >= textStart && Character.isHighSurrogate(text.charAt(index - 1))
                            && Character.isLowSurrogate(last)) {
                        index--;
                        last = text.charAt(index);
                    }
                    if (last == '\t') {
                        break;
                    }
                    if (isAtParagraphEnd()) {
                        index--;
                    }
                }
                rangeEnd = nodeStart + index - textStart;
                first = 0;
            }
            ViewNode next = node.getNext();
            int atBoundary = !isInlineObject(next) && styleManager.compareAnchor(document.getAttributesAt(nodeEnd), getAnchorInfo()) <= 0 ? 0 : 1;
            long parentStart = getParent().getStartOffset(document);
            while (index >= textStart) {
                int allSpaces = 1;
                char current = text.charAt(index);
                int surrogate = 0;
                if (reverse == 0 && index - 1 >= textStart) {
                    char high = text.charAt(index - 1);
                    if (Character.isLowSurrogate(current) && Character.isHighSurrogate(high)) {
                        index--;
                        current = text.charAt(index);
                        surrogate = 1;
                    }
                }
                int specialRun = node.getIndex() == 0
                        && (((TextRun7) node).getRunType() == 2 || ((TextRun7) node).getRunType() == 4) ? 1 : 0;
                char nextCh = index + nodeStart - textStart + 2L <= nodeEnd ? text.charAt(index + 1)
                        : next instanceof TextRun7 ? text.charAt((int) (text.start + next.getStartOffset(document) - lineStart)) : '\0';
                if (current == '\t') {
                    scanning = 0;
                    break;
                }
                if (distribute == 0 && specialRun != 0) {
                    index = textStart;
                } else {
                    if (surrogate == 0 && distribute == 0 && index + nodeStart - textStart + 1L == nodeEnd && current != ' '
                            && !FontUtils.isWordSeparator(current, nodeBreakable) && specialRun == 0
                            && next instanceof TextRun7
                            && (((TextRun7) next).getRunType() == 2 || ((TextRun7) next).getRunType() == 4)) {
                        index--;
                        continue;
                    }
                    if (surrogate == 0 && distribute == 0 && !FontUtils.isWordSeparator(current, nodeBreakable) && current != ' '
                            && nextCh != '\0' && FontUtils.isNoBreakBefore(nextCh)) {
                        index--;
                        continue;
                    }
                    if (distribute != 0 && (atBoundary != 0 || FontUtils.isDistributable(current) || FontUtils.isWordSeparator(current, nodeBreakable))
                            || distribute == 0 && !FontUtils.isNoBreakAfter(current) && !FontUtils.isNoBreakBefore(current)
                            && !FontLayoutUtil.isJoiningChar(current)) {
                        if (parentStart == nodeStart) {
                            for (int i = index; i >= textStart; i--) {
                                if (text.charAt(i) != ' ') {
                                    allSpaces = 0;
                                    break;
                                }
                            }
                            if (allSpaces != 0) {
                                break;
                            }
                        }
                        gapCount++;
                        if (!cellFixed && !frozen) {
                            rangeStart = nodeStart + index - textStart;
                        } else {
                            positions.add(new Integer((int) (nodeStart + index - textStart - lineStart)));
                        }
                        if (atBoundary != 0) {
                            atBoundary = 0;
                        }
                    }
                }
                index--;
            }
            node = reverse != 0 ? node.getNext() : node.getPrevious();
        }
        if (gapCount <= 0) {
            if (distribute != 0) {
                if (rightToLeft) {
                    alignOffset += extra;
                }
            } else if (!(getParent() instanceof TextSpan) && pageBreakOnly == 0) {
                alignOffset += extra / 2.0F;
            }
            if (lineBuffer.values == null) {
                lineBuffer = null;
            }
        } else {
            if (cellFixed || frozen) {
                int size = positions.size();
                lineBuffer.indices = new int[size];
                for (int i = 0; i < size; i++) {
                    lineBuffer.indices[i] = (Integer) positions.get(i);
                }
                positions.clear();
            } else {
                lineBuffer.indices = new int[2];
                lineBuffer.indices[0] = (int) (rangeStart - lineStart);
                lineBuffer.indices[1] = (int) (rangeEnd - lineStart);
            }
            lineBuffer.threshold = extra / gapCount;
            float offsetX = 0.0F;
            ViewNode child = getFirst();
            int done = 0;
            if (distribute != 0) {
                // Distributed alignment: widen every child by the gaps it contains.
                while (child != null) {
                    if (done != 0) {
                        child.setLeft(offsetX + child.getLeftMargin());
                        offsetX += child.getExtent((byte) 0);
                        child = child.getNext();
                        continue;
                    }
                    long expandCount = 0L;
                    long childStart = child.getStartOffset(document);
                    long childEnd = childStart + ((CellRef) child).getLength();
                    boolean childBreakable = ((CellRef) child).isBreakable();
                    int textStart = (int) (text.start + childStart - lineStart);
                    long relStart = childStart - lineStart;
                    int pos = textStart;
                    int textEnd = (int) (textStart + childEnd - childStart);
                    while (pos < textEnd) {
                        if (styleManager.compareAnchor(child.getAttributes(), getAnchorInfo()) > 0) {
                            if (adjuster == null) {
                                adjuster = (TextSpacingAdjuster) document.getHandler(21);
                            }
                            if (adjuster.isKindEnd(child)) {
                                int relPos = (int) (relStart + pos - textStart);
                                if (!cellFixed && !frozen && relPos >= lineBuffer.indices[0] && relPos <= lineBuffer.indices[1]
                                        || (cellFixed || frozen) && containsMark(relPos)) {
                                    expandCount += 1L;
                                }
                            }
                            break;
                        }
                        if (!isInlineObject(child)) {
                            char current = text.charAt(pos);
                            if (Character.isHighSurrogate(current) && pos + 1 < textEnd
                                    && Character.isLowSurrogate(text.charAt(pos + 1))) {
                                pos++;
                            }
                            int relPos = (int) (relStart + pos - textStart);
                            ViewNode next = child.getNext();
                            int boundary = pos + 1 < textEnd ? 0
                                    : !isInlineObject(next) && styleManager.compareAnchor(document.getAttributesAt(childEnd), getAnchorInfo()) <= 0 ? 0 : 1;
                            if ((boundary != 0 || FontUtils.isDistributable(current) || FontUtils.isWordSeparator(current, childBreakable))
                                    && (!cellFixed && !frozen && relPos >= lineBuffer.indices[0] && relPos <= lineBuffer.indices[1]
                                            || (cellFixed || frozen) && containsMark(relPos))) {
                                expandCount += 1L;
                            }
                            pos++;
                            continue;
                        }
                        int relPos = (int) (relStart + pos - textStart);
                        if (!cellFixed && !frozen && relPos >= lineBuffer.indices[0] && relPos <= lineBuffer.indices[1]
                                || (cellFixed || frozen) && containsMark(relPos)) {
                            expandCount += 1L;
                        }
                        break;
                    }
                    child.setLeft(offsetX + child.getLeftMargin());
                    float delta = expandCount * lineBuffer.threshold;
                    child.setWidth(child.getWidth() + delta);
                    offsetX += child.getExtent((byte) 0);
                    if (!cellFixed && !frozen && relStart + (childEnd - childStart) > lineBuffer.indices[1]) {
                        done = 1;
                    }
                    child = child.getNext();
                }
            } else {
                ArrayList skipped = new ArrayList<>();
                while (child != null) {
                    if (done != 0) {
                        child.setLeft(offsetX + child.getLeftMargin());
                        offsetX += child.getExtent((byte) 0);
                        child = child.getNext();
                        continue;
                    }
                    long childStart = child.getStartOffset(document);
                    long childEnd = childStart + ((CellRef) child).getLength();
                    int textStart = (int) (text.start + childStart - lineStart);
                    child.setLeft(offsetX + child.getLeftMargin());
                    long expandCount = 0L;
                    if (cellFixed || frozen) {
                        int textEnd = (int) (childEnd - childStart + textStart);
                        for (int pos = textStart; pos < textEnd; pos++) {
                            text.charAt(pos);
                            if (containsMark((int) (childStart + pos - textStart - lineStart))) {
                                expandCount += 1L;
                                if (isInlineObject(child) || styleManager.compareAnchor(child.getAttributes(), getAnchorInfo()) > 0) {
                                    break;
                                }
                            }
                        }
                    } else {
                        long relStart = childStart - lineStart;
                        childEnd -= lineStart;
                        if (childEnd > lineBuffer.indices[0] && relStart <= lineBuffer.indices[1]) {
                            if (styleManager.compareAnchor(child.getAttributes(), getAnchorInfo()) > 0) {
                                if (adjuster == null) {
                                    adjuster = (TextSpacingAdjuster) document.getHandler(21);
                                }
                                if (adjuster.isKindEnd(child)) {
                                    expandCount = 1L;
                                }
                            } else if (isInlineObject(child)) {
                                expandCount = 1L;
                            } else if (!(child instanceof TextRun7)
                                    || ((TextRun7) child).getRunType() != 2 && ((TextRun7) child).getRunType() != 4) {
                                int skipCount = 0;
                                long max = Math.max(lineBuffer.indices[0], relStart);
                                long min = Math.min(lineBuffer.indices[1] + 1, childEnd);
                                int endsOnSurrogate = 0;
                                ViewNode next = child.getNext();
                                for (long pos = max; pos < min; pos += 1L) {
                                    char current = text.charAt((int) (pos + text.start));
                                    char nextCh = pos + 1L < childEnd ? text.charAt((int) (pos + 1L + text.start))
                                            : next instanceof TextRun7 ? text.charAt((int) (text.start + next.getStartOffset(document) - lineStart)) : '\0';
                                    if (FontUtils.isNoBreakBefore(current) || !SelectionUtil.canSplitBetween(current, nextCh)
                                            && !FontUtils.isWordSeparator(current, ((CellRef) child).isBreakable())
                                            && current != ' ' && nextCh != '\0' && FontUtils.isNoBreakBefore(nextCh)) {
                                        skipCount++;
                                        skipped.add(Integer.valueOf((int) pos));
                                    }
                                    if (Character.isHighSurrogate(current) && pos + 1L < min
                                            && Character.isLowSurrogate(text.charAt((int) (pos + 1L + text.start)))) {
                                        skipCount++;
                                        pos += 1L;
                                        if (pos == min - 1L) {
                                            endsOnSurrogate = 1;
                                        }
                                    }
                                }
                                expandCount = min - max - skipCount;
                                if (min == childEnd) {
                                    char lastCh = text.charAt((int) (min - 1L + text.start));
                                    if (endsOnSurrogate == 0 && distribute == 0 && expandCount > 0L && lastCh != ' '
                                            && !FontUtils.isWordSeparator(lastCh, ((CellRef) child).isBreakable())
                                            && (!(child instanceof TextRun7)
                                                    || ((TextRun7) child).getRunType() != 2 && ((TextRun7) child).getRunType() != 4)
                                            && child.getNext() instanceof TextRun7
                                            && (((TextRun7) child.getNext()).getRunType() == 2 || ((TextRun7) child.getNext()).getRunType() == 4)) {
                                        expandCount -= 1L;
                                        skipped.add(Integer.valueOf((int) (min - 1L)));
                                    }
                                }
                            } else {
                                expandCount = 0L;
                            }
                        }
                    }
                    float delta = expandCount * lineBuffer.threshold;
                    child.setWidth(child.getWidth() + delta);
                    offsetX += child.getExtent((byte) 0);
                    if (!cellFixed && !frozen && childEnd >= lineBuffer.indices[1] + 1) {
                        done = 1;
                    }
                    child = child.getNext();
                }
                if (!skipped.isEmpty()) {
                    int size = skipped.size();
                    lineBuffer.weights = new int[size];
                    for (int i = 0; i < size; i++) {
                        lineBuffer.weights[i] = (Integer) skipped.get(i);
                    }
                }
            }
            consumedWidth += extra;
        }
        DecodedText.release(text);
        return breakNode;
    }

    protected CellRef breakLine(CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, float offsetX)
    {
        DocumentModel doc = getDocument();
        long startAbs = getStartX( doc );
        long runType = BitMaskUtil.getTypeBits( startAbs );
        AttrStyleManager styles = (AttrStyleManager) doc.getStyleManager();
        boolean hideLine = shapeStyle.hasGlow && paraStyle.bulletType == 3 && runType != 1152921504606846976L &&
            runType != 2305843009213693952L;
        boolean isFirst = shapeStyle.shapeType == 0;
        styles.ensureCharRun( doc.getLeafElement( startAbs ) );

        if ( hideLine )
            shapeStyle.lineStyle = isFirst ? (byte) 0 : (byte) 2;

        this.alignment = shapeStyle.lineStyle;

        if (charStyle.endOffset == 1 && breakable && alignment <= 2 && paraStyle.bulletType < 3)
            alignment = 4;

        float usedWidth = this.usedWidth;
        app.geom.render.LayoutNode cur = getFirstChild();
        int childIndex = -1;
        long breakRightSb = startAbs + length;
        DecodedText text = extractRangeText( doc, startAbs, breakRightSb - startAbs );
        if (alignment == 3 && charStyle.effects.kind == 98 && paraStyle.endPosition == breakRightSb)
            return null;

        float coreWidth = 0.0F;
        CellRef extendingNode = null;

        // Skip leading runs that only advance the pen; their width counts towards the margin
        if (!shapeStyle.hiddenShape && !shapeStyle.pathCached && usedWidth < offsetX)
        {
            boolean monoAlign = charStyle.endOffset == 2 && getContainer() != null &&
                    getContainer().getType() == 18;

            for ( ; cur != null; cur = cur.getNext())
            {
                long nextBreakRightSb = cur.getStartOffset( doc ) + ((CellRef) cur).getLength();
                if (((CellRef) cur).getExtra() != 0.0F)
                {
                    extendingNode = (CellRef) cur;
                }
                if ((!FontLayoutUtil.testBit(((CellRef) cur).getStyleFlags(), (byte) 1) || monoAlign && closing)
                        && (!FontLayoutUtil.testBit(((CellRef) cur).getStyleFlags(), (byte) 3) || charStyle.level >= 15)
                        && !FontLayoutUtil.testBit(((CellRef) cur).getStyleFlags(), (byte) 4))
                {
                    break;
                }
                coreWidth += cur.getWidth();
            }
        }

        if (SheetFormulaUtil.isBusy() && (runType == 1152921504606846976L || runType == 2305843009213693952L))
            setLevel(0);

        if (firstLine > 0)
        {
            for ( ; cur != null && FontLayoutUtil.testBit(((CellRef) cur).getStyleFlags(), (byte) 19); cur = cur.getNext())
            {
                coreWidth += cur.getWidth();
            }
            if (breakable && coreWidth > 0.0F && charStyle.endOffset == 2
                    && (alignment == 1 || usedWidth > offsetX && alignment == 2))
            {
                coreWidth -= cur.getWidth();
                cur = cur.getPrevious();
            }
        }

        margin = coreWidth;
        float extra = offsetX - usedWidth + coreWidth;

        if (extra <= 0.0F && (doc.getDocType() == 12 || doc.getDocType() == 14 ||
                    doc.getDocType() == 9 || doc.getDocType() == 10)
                || !(extra <= 0.0F))
        {
            if (alignment == 0)
            {
                DecodedText.release( text );
                return extendingNode;
            }
            if (alignment == 2)
            {
                char first = text.charAt( text.start );
                boolean cornerCase = usedWidth == 0.0F && (first == '\u000e' || first == '\f')
                        || offsetX + coreWidth < usedWidth;
                cursorX += cornerCase ? 0.0F : extra;
                breakInfo = null;
                DecodedText.release( text );
                return extendingNode;
            }
            if (alignment == 1)
            {
                char test = text.charAt( text.start );
                if (test != '\f' && test != '\u000e')
                    cursorX += extra / 2.0F;

                if (extendingNode != null && FontLayoutUtil.testBit(extendingNode.getStyleFlags(), (byte) 3))
                {
                    extendingNode.setExtra( extendingNode.getExtra() - extra / 2.0F );
                }
                breakInfo = null;
                DecodedText.release( text );
                return extendingNode;
            }
            if (alignment == 3)
            {
                char lastLast = text.last();
                char beforeLast;
                if ((lastLast == '\n' || lastLast == '\r' || charStyle.level >= 15 && lastLast == '\u000e'
                        || charStyle.emboss && (lastLast == '\u000b' || lastLast == '\u000f' || lastLast == '\f')
                        || !charStyle.emboss && lastLast == '\f' && (text.length <= 2
                            || (beforeLast = text.charAt( text.start + text.length - 2 )) == '\n' || beforeLast == '\r'))
                        && (charStyle.level >= 15 || charStyle.level < 15 && findFirstAfter( doc, breakRightSb, true ) != null))
                {
                    if (!isFirst)
                        cursorX += extra;
                    breakInfo = null;
                    DecodedText.release( text );
                    return extendingNode;
                }
            }

            int scanLimit = getScanLimit( text, startAbs );
            int unusedFlag = 1;
            if (extra < 1.0F)
            {
                breakInfo = null;
                DecodedText.release( text );
                return extendingNode;
            }
            if (breakInfo == null)
                breakInfo = new BufferState();
            else
            {
                breakInfo.threshold = 0.0F;
                breakInfo.values = null;
                breakInfo.indices = null;
            }

            // Collect the offsets at which the remaining width may be distributed
            boolean firstItem = true;
            Vector breaks = new Vector<>();
            TextSpacingAdjuster span = null;
            boolean distributed = alignment == 3;
            boolean stop = false;
            boolean inlineMode = allInlineObjects();
            while (cur != null && !stop)
            {
                long irAbsStart = cur.getStartOffset( doc );
                boolean noBreak = ((CellRef) cur).isSoftBreak();
                long irAbsStop = irAbsStart + ((CellRef) cur).getLength();
                if (((CellRef) cur).getGroupCount() > 0)
                {
                    if (span == null)
                        span = (TextSpacingAdjuster) doc.getHandler(21);
                    if (breakOffsets == null)
                        breakOffsets = new Vector<>();
                    breakOffsets.add(Integer.valueOf((int) (irAbsStart - startAbs)));
                    breakOffsets.add(Integer.valueOf((int) (span.endOfKind(cur) - startAbs)));
                    long irAbsGroupStop = span.endOfKind(cur);
                    if (firstItem)
                        firstItem = false;
                    else
                        breaks.add(Integer.valueOf((int) (irAbsGroupStop - startAbs)));
                    cur = span.prevSameKind(cur);
                    continue;
                }
                if (isInlineObject(cur) && !inlineMode)
                {
                    app.geom.render.LayoutNode previous = cur.getPrevious();
                    if (firstItem)
                        firstItem = false;
                    else if (previous != null && !isInlineObject(previous) || alignment == 4)
                        breaks.add(Integer.valueOf((int) (irAbsStop - startAbs - 1L)));
                    cur = cur.getNext();
                    continue;
                }
                int marker = (int) (text.start + irAbsStart - startAbs);
                int target = (int) (irAbsStop - irAbsStart + marker - 1L);
                boolean hasField = ((CellRef) cur).getFieldCount() > 0
                        || FontLayoutUtil.testBit(((CellRef) cur).getStyleFlags(), (byte) 1);
                if (firstItem)
                {
                    char test = text.charAt( target );
                    if (test == '\t')
                    {
                        boolean tabFound = true;
                        break;
                    }
                    if (test >= '\n' && test <= '\u000f')
                    {
                        if (distributed)
                            break;
                        cur = cur.getNext();
                        continue;
                    }
                    if (!shapeStyle.hiddenShape && !shapeStyle.pathCached
                            && FontLayoutUtil.testBit(((CellRef) cur).getStyleFlags(), (byte) 1))
                    {
                        extra += cur.getWidth();
                        cur = cur.getNext();
                        continue;
                    }
                    if (hasField)
                    {
                        cur = cur.getNext();
                        firstItem = false;
                        continue;
                    }
                    firstItem = false;
                    if (skipsLastChar())
                        target--;
                }
                else if (cur.getType() == 69)
                {
                    breaks.add(Integer.valueOf((int) (irAbsStop - startAbs - 1L)));
                    cur = cur.getNext();
                    continue;
                }
                for ( ; target >= marker && target - (startAbs - text.startPosition) >= scanLimit; target--)
                {
                    char test = text.charAt( target );
                    if (test == '\t')
                    {
                        stop = true;
                        break;
                    }
                    if (charStyle.endOffset == 2)
                    {
                        if (hasField)
                            break;
                        if (text.baseOffset == irAbsStart && test == ' ')
                        {
                            firstItem = false;
                            break;
                        }
                        if (!firstItem)
                        {
                            boolean canBreak = true;
                            boolean nextSoft = noBreak;
                            if (test != ' ')
                            {
                                boolean previousField = hasField;
                                if (target == marker + irAbsStop - irAbsStart - 1L)
                                {
                                    app.geom.render.LayoutNode previous = cur.getPrevious();
                                    if (previous != null)
                                        previousField = ((CellRef) previous).getFieldCount() > 0
                                                || FontLayoutUtil.testBit(((CellRef) previous).getStyleFlags(), (byte) 1);
                                    nextSoft = previous != null ? ((CellRef) previous).isSoftBreak() : nextSoft;
                                }
                                boolean breakBefore = true;
                                boolean breakAfter = true;
                                if (shapeStyle.scriptInfo != null)
                                {
                                    breakBefore = FontUtils.allowsBreak(shapeStyle.scriptInfo.getScriptAt(target + this.startOffset - text.start));
                                    breakAfter = FontUtils.allowsBreak(shapeStyle.scriptInfo.getScriptAt(target + 1 + this.startOffset - text.start));
                                }
                                if (previousField || distributed && (!FontUtils.canBreakAt(test, noBreak) || !breakBefore)
                                        && target + 1 < text.getEndIndex()
                                        && (!FontUtils.canBreakAt(text.charAt( target + 1 ), nextSoft) || !breakAfter))
                                {
                                    canBreak = false;
                                }
                            }
                            if (canBreak || alignment == 4 && !FontFeatureUtil.isNonBreaking(test))
                                breaks.add(Integer.valueOf(target - text.start));
                        }
                        firstItem = false;
                    }
                    else
                    {
                        if (hasField)
                        {
                            if (!firstItem)
                            {
                                app.geom.render.LayoutNode previous = cur.getPrevious();
                                if (FontUtils.canBreakAt(text.charAt( (int) (text.start + previous.getStartOffset( doc ) - startAbs) ),
                                            ((CellRef) previous).isSoftBreak())
                                        && !FontLayoutUtil.testBit(((CellRef) previous).getStyleFlags(), (byte) 1))
                                {
                                    breaks.add(Integer.valueOf((int) (irAbsStop - startAbs - 1L)));
                                }
                            }
                            break;
                        }
                        if (text.baseOffset == irAbsStart && test == ' ')
                        {
                            firstItem = false;
                            break;
                        }
                        if (!firstItem)
                        {
                            boolean nextSoft = noBreak;
                            if (target == marker + irAbsStop - irAbsStart - 1L)
                            {
                                app.geom.render.LayoutNode previous = cur.getPrevious();
                                nextSoft = previous != null ? ((CellRef) previous).isSoftBreak() : nextSoft;
                            }
                            boolean canBreak = false;
                            if (test == ' ' || FontUtils.canBreakAt(test, noBreak)
                                    || target + 1 < text.getEndIndex()
                                        && (text.charAt( target + 1 ) == ' ' || FontUtils.canBreakAt(text.charAt( target + 1 ), nextSoft)))
                            {
                                canBreak = true;
                            }
                            if (canBreak || alignment == 4 && !FontFeatureUtil.isNonBreaking(test))
                                breaks.add(Integer.valueOf(target - text.start));
                        }
                        firstItem = false;
                    }
                }
                cur = cur.getNext();
            }

            int size = breaks.size();
            if (size == 0 && getParent().getType() == 41)
            {
                breakInfo = null;
                DecodedText.release( text );
                return extendingNode;
            }
            if (size != 0)
            {
                breakInfo.indices = new int[size];
                for (int i = 0; i < size; i++)
                {
                    breakInfo.indices[size - i - 1] = (Integer) breaks.get(i);
                }
                breaks.clear();
                breakInfo.threshold = extra / size;

                // Widen each child by its share of the distributed width and shift it accordingly
                app.geom.render.LayoutNode item = getLastChild();
                float shift = 0.0F;
                int record = 0;
                for ( ; item != null; item = item.getPrevious())
                {
                    long adv = 0L;
                    long oini = item.getStartOffset( doc );
                    long oend = oini + ((CellRef) item).getLength();
                    int itemMarker = (int) (text.start + oini - startAbs);
                    item.setLeft( shift + item.getHeight6() );
                    long relStart = oini - startAbs;
                    long relEnd = oend - startAbs;
                    for ( ; record < size && (breakInfo.indices[record] >= relStart && breakInfo.indices[record] < relEnd); record++)
                    {
                        adv += 1L;
                    }
                    item.setBottom( item.getWidth() + adv * breakInfo.threshold );
                    shift += item.getSpacingBefore((byte) 0);
                }
                this.usedWidth += extra;
            }
            else
            {
                breaks.clear();
                if (breakInfo.values == null)
                    breakInfo = null;
                if (distributed)
                {
                    if (charStyle.endOffset == 2)
                        cursorX += extra / 2.0F;
                    else if (!isFirst)
                        cursorX += extra;
                }
                else
                    cursorX += extra / 2.0F;
            }
            DecodedText.release( text );
            return extendingNode;
        }
        DecodedText.release( text );
        return extendingNode;
    }

    public void computeTrailingSpaceWidth(DecodedText text, long startAbs, DocumentModel doc, byte direction)
    {
        boolean fromEnd = direction == 1;
        app.geom.render.LayoutNode item = fromEnd ? getLastChild() : getFirstChild();
        boolean found = false;
        float width = 0.0F;
        float emptyWidth = 0.0F;
        char[] chars = null;
        for ( ; item != null && item.getType() == 0; item = fromEnd ? item.getPrevious() : item.getNext())
        {
            TextRun7 run = (TextRun7) item;
            int remaining = run.getLength();
            long runStart = run.getStartOffset( doc );
            long runEnd = runStart + remaining;
            int pos = (int) (runEnd - startAbs + text.start - 1L);
            while (remaining > 0)
            {
                char ch = text.charAt( pos );
                if (ch != '\u000b' && ch != '\n' && ch != '\r')
                {
                    if (ch != ' ' && ch != '\u2002' && ch != '\u2003' && ch != '\u3000')
                    {
                        pos++;
                        found = true;
                    }
                }
                else
                    runEnd -= 1L;

                if (found)
                {
                    long spaceStart = pos - text.start + startAbs;
                    int count = (int) (runEnd - spaceStart);
                    if (count > 0)
                    {
                        if (chars == null || count > chars.length)
                            chars = new char[count];
                        text.getChars((int) (spaceStart - startAbs), (int) (runEnd - startAbs), chars);
                        width += TextMeasurer.measureWidth(run, chars, count, run.getMetrics(), run.getFontStyle(), doc, null, null, null, 0.0F,
                                this, startOffset + (int) (spaceStart - runStart), (run.getDecorationFlags() & 1) != 0, run.getLayoutFlags(),
                                run.getScriptKind(), doc.getDocType(), Float.MAX_VALUE, false, run.getScale(), run.getFlags());
                    }
                    break;
                }
                if (remaining != 1)
                {
                    pos--;
                    remaining--;
                    continue;
                }
                if (runEnd == runStart)
                    emptyWidth += writingMode != 2 && writingMode != 3 ? run.getSpacingBefore((byte) 0) : run.getSpacingBefore((byte) 1);
                else
                    width += writingMode != 2 && writingMode != 3 ? run.getSpacingBefore((byte) 0) : run.getSpacingBefore((byte) 1);
                break;
            }
            if (found)
                break;
        }
        if (width > 0.0F)
            width += emptyWidth;
        ascent3 = width;
    }

    public float measureTrailingSpaces(ShapeStyle shapeStyle)
    {
        DocumentModel doc = getDocument();
        long startAbs = getStartX( doc );
        boolean rightToLeft = shapeStyle.shapeType == 1;
        alignment = shapeStyle.lineStyle;
        float width = 0.0F;
        float padding = (decorator != null ? decorator.getWidth() : 0.0F) + indentWidth;
        int spaceCount = 0;
        boolean fromEnd = rightToLeft && cellFixed;
        app.geom.render.LayoutNode item = fromEnd ? getLastChild() : getFirstChild();
        int childIndex = -1;
        DecodedText text = extractRangeText( doc, startAbs, startAbs + length - startAbs );
        boolean onlySpaces = true;
        if (!shapeStyle.hiddenShape)
        {
            for ( ; item != null; item = fromEnd ? item.getPrevious() : item.getNext())
            {
                if (((CellRef) item).isRightToLeft() != rightToLeft || isInlineObject(item))
                {
                    int stopIndex = -1;
                    return width;
                }
                long itemStart = item.getStartOffset( doc );
                long itemEnd = item.getEndOffset( doc );
                int marker = (int) (text.start + itemStart - startAbs);
                app.doc.model.CellRef attrs = item.getAttributes();
                boolean hidden = doc.getStyleManager().isHidden(attrs);
                int pos = (int) (itemEnd - itemStart + marker - 1L);
                float spaceWidth = 0.0F;
                float ideoWidth = 0.0F;
                float enWidth = 0.0F;
                float emWidth = 0.0F;
                if (item.getType() == 0)
                {
                    byte layoutFlags = ((TextRun7) item).getLayoutFlags();
                    if ((byte) (layoutFlags >> 4) == 0 && (byte) (layoutFlags & 0xf) == 0
                            && (item.getScriptKind() == 3 || item.getScriptKind() == 2))
                    {
                        spaceWidth = ((TextRun7) item).getIndentWidth( doc );
                    }
                    else
                    {
                        spaceWidth = ((TextRun7) item).getSpaceWidth( compressed );
                        ideoWidth = ((TextRun7) item).getMetrics().measureChar('\u3000', ((TextRun7) item).charStyle, true, 0);
                        enWidth = ((TextRun7) item).getMetrics().measureChar('\u2002', ((TextRun7) item).charStyle, true, 0);
                        emWidth = ((TextRun7) item).getMetrics().measureChar('\u2003', ((TextRun7) item).charStyle, true, 0);
                    }
                }
                for ( ; pos >= marker; pos--)
                {
                    char ch = text.charAt( pos );
                    if (ch == ' ')
                    {
                        if (++spaceCount == 1 && item.getType() == 0)
                        {
                            boolean compressedSpace = isSpaceCompressed('\0', '\0', this.startOffset + pos - text.start,
                                    ((TextRun7) item).getMetrics().fontInfo.name);
                            width += hidden ? 0.0F : ((TextRun7) item).getSpaceWidth( compressedSpace );
                        }
                        else
                            width += hidden ? 0.0F : spaceWidth;
                    }
                    else if (ch == '\u2002')
                    {
                        spaceCount++;
                        width += hidden ? 0.0F : enWidth;
                    }
                    else if (ch == '\u2003')
                    {
                        spaceCount++;
                        width += hidden ? 0.0F : emWidth;
                    }
                    else if (ch == '\u3000')
                    {
                        spaceCount++;
                        width += hidden ? 0.0F : ideoWidth;
                    }
                    else if (ch != '\u000b' && ch != '\n' && ch != '\r')
                    {
                        if (ch != '\f' && ch != '\u000e' && ch != '\u000f')
                        {
                            onlySpaces = false;
                            break;
                        }
                        spaceCount++;
                    }
                    else
                    {
                        spaceCount++;
                        ((CellRef) item).setExtra( LayoutDefaults.LINE_END_EXTRA );
                    }
                }
                if (!onlySpaces)
                    return width;
            }
            return width;
        }
        return width;
    }

    public float measureBoundedTrailingSpaces(ShapeStyle shapeStyle)
    {
        DocumentModel doc = getDocument();
        long startAbs = getStartX( doc );
        int childIndex = -1;
        DecodedText text = extractRangeText( doc, startAbs, startAbs + length - startAbs );
        boolean onlySpaces = true;
        int spaceCount = 0;
        float width = 0.0F;
        boolean rightToLeft = shapeStyle.shapeType == 1;
        boolean fromEnd = rightToLeft && cellFixed;
        app.geom.render.LayoutNode lastChild = getLastChild();
        app.geom.render.LayoutNode firstChild = getFirstChild();
        app.geom.render.LayoutNode item = fromEnd ? lastChild : firstChild;
        // The scan stops at the start of the child at the opposite end of the line
        long limit = startAbs;
        if (fromEnd && firstChild != null)
            limit = firstChild.getStartOffset( doc );
        else if (!fromEnd && lastChild != null)
            limit = lastChild.getStartOffset( doc );
        for ( ; item != null; item = fromEnd ? item.getPrevious() : item.getNext())
        {
            if (((CellRef) item).isRightToLeft() != rightToLeft || isInlineObject(item))
            {
                int stopIndex = -1;
                break;
            }
            long itemStart = item.getStartOffset( doc );
            long itemEnd = itemStart + ((CellRef) item).getLength();
            app.doc.model.CellRef attrs = item.getAttributes();
            boolean hidden = doc.getStyleManager().isHidden(attrs);
            int marker = (int) (text.start + itemStart - startAbs);
            int pos = (int) (itemEnd - itemStart + marker - 1L);
            float spaceWidth = 0.0F;
            float ideoWidth = 0.0F;
            float enWidth = 0.0F;
            float emWidth = 0.0F;
            if (item.getType() == 0)
            {
                spaceWidth = ((TextRun7) item).getSpaceWidth( compressed );
                ideoWidth = ((TextRun7) item).getMetrics().measureChar('\u3000', ((TextRun7) item).charStyle, true, 0);
                enWidth = ((TextRun7) item).getMetrics().measureChar('\u2002', ((TextRun7) item).charStyle, true, 0);
                emWidth = ((TextRun7) item).getMetrics().measureChar('\u2003', ((TextRun7) item).charStyle, true, 0);
            }
            for ( ; pos >= marker && pos > limit; pos--)
            {
                char ch = text.charAt( pos );
                if (ch == ' ')
                {
                    if (++spaceCount == 1 && item.getType() == 0)
                    {
                        boolean compressedSpace = isSpaceCompressed('\0', '\0', this.startOffset + pos - text.start,
                                ((TextRun7) item).getMetrics().fontInfo.name);
                        width += hidden ? 0.0F : ((TextRun7) item).getSpaceWidth( compressedSpace );
                    }
                    else
                        width += hidden ? 0.0F : spaceWidth;
                }
                else if (ch == '\u2002')
                {
                    spaceCount++;
                    width += hidden ? 0.0F : enWidth;
                }
                else if (ch == '\u2003')
                {
                    spaceCount++;
                    width += hidden ? 0.0F : emWidth;
                }
                else if (ch == '\u3000')
                {
                    spaceCount++;
                    width += hidden ? 0.0F : ideoWidth;
                }
                else if (ch != '\u000b' && ch != '\n' && ch != '\r')
                {
                    if (ch != '\f' && ch != '\u000e' && ch != '\u000f')
                    {
                        onlySpaces = false;
                        break;
                    }
                    spaceCount++;
                }
                else
                {
                    spaceCount++;
                    ((CellRef) item).setExtra( LayoutDefaults.LINE_END_EXTRA );
                }
            }
            if (!onlySpaces)
                return width;
        }
        return width;
    }

    private Segment owner;

    @Override
    public long findPosition(long target, boolean flag, boolean metrics, boolean[] result, boolean head) {
        ViewNode hit = null;
        long count = target;

        if (target >= 0) {
            DocumentModel hv = getDocument();
            boolean loop = true;
            long item = -1;
            long end = -1;
            long page = hv.clampOffset(target);

            // Find the child holding the position, stepping over positions that no child covers.
            while (loop) {
                hit = getFirstChild();
                while (hit != null) {
                    long m = hit.getStartOffset(hv);
                    long k = hit.getEndOffset(hv);
                    // Interior offsets always match. A boundary offset matches the child that
                    // starts there only when metrics is false, and the child that ends there only
                    // when metrics is true, so among contiguous children a boundary belongs to
                    // exactly one of them.
                    if (m < target && target < k || m == target && !metrics || target == k && metrics) {
                        loop = false;
                        break;
                    }
                    hit = hit.getNext();
                }

                if (hit == null) {
                    if (end == -1) {
                        end = getEndOffset(hv);
                        item = getStartOffset(hv);

                        // Step only while the target stays inside this node and the normalized
                        // limit, and is not already at the edge it would step past. Otherwise the
                        // search stops, and count still holds the caller's original target.
                        if (target >= item && target <= end && target <= page
                                && (target != page || metrics)
                                && (target != item || !metrics)
                                && (target != end || metrics)) {
                            if (target == end && metrics) {
                                target--;
                            }
                            target = metrics ? hv.getNextOffset(target) : hv.getPreviousOffset(target);
                            continue;
                        } else {
                            loop = false;
                        }
                    } else {
                        // Later passes reuse the bounds cached on the first pass and always step
                        // from target - 1 when moving forward.
                        if (target >= item && target <= end && target <= page
                                && (target != page || metrics)
                                && (target != item || !metrics)
                                && (target != end || metrics)) {
                            target = metrics ? hv.getNextOffset(target - 1) : hv.getPreviousOffset(target);
                            continue;
                        } else {
                            loop = false;
                        }
                    }
                }
            }
        } else if (target == -1) {
            // -1 enters from the first child in reading order; direction 0 or 2 makes the last
            // child count as first.
            hit = (direction != 0 && direction != 2) ? getFirstChild() : getLastChild();
        } else {
            // Any other negative sentinel, such as -2, enters from the opposite end.
            hit = (direction != 0 && direction != 2) ? getLastChild() : getFirstChild();
        }

        // A negative result moves to the neighbouring child and passes a sentinel naming the end
        // to enter from: -2 when flag is set, -1 otherwise. If every child declines, the last
        // negative result is returned.
        while (hit != null) {
            count = hit.findPosition(target, flag, metrics, result, head);
            if (count < 0) {
                if (flag) {
                    hit = (direction != 0 && direction != 2) ? hit.getPrevious() : hit.getNext();
                    target = -2;
                } else {
                    hit = (direction != 0 && direction != 2) ? hit.getNext() : hit.getPrevious();
                    target = -1;
                }
            } else {
                break;
            }
        }

        return count;
    }

    @Override
    public long findPositionBackward(long position, boolean direction, boolean cursor, boolean[] compositeCell, boolean headerFooterNode) {
        ViewNode count = null;
        DocumentModel start = getDocument();

        if (position == -1) {
            compositeCell[0] = false;
            return getEndOffset(start) - (getLastChild().getType() == 69 ? 2 : 1);
        }

        if (position == -2) {
            if (length == 1 && !headerFooterNode) {
                compositeCell[0] = false;
                return getStartOffset(start);
            } else {
                compositeCell[0] = true;
                return getStartOffset(start) + (getFirstChild().getType() == 69 ? 2 : 1);
            }
        }

        long offset = position;
        long posIndex = -1;
        long posEnd = -1;
        boolean searching = true;
        long normalized = start.clampOffset(position);

        while (searching) {
            count = getFirstChild();
            while (count != null) {
                long childStart = count.getStartOffset(start);
                long childEnd = count.getEndOffset(start);
                // Empty children never hold the position.
                if (childStart == childEnd) {
                    count = count.getNext();
                    continue;
                }
                if (childStart < position && position < childEnd
                        || childStart == position && !cursor
                        || position == childEnd && cursor) {
                    searching = false;
                    break;
                }
                count = count.getNext();
            }

            if (count == null) {
                if (posEnd == -1) {
                    posEnd = getEndOffset(start);
                    posIndex = getStartOffset(start);

                    if (position >= posIndex && position <= posEnd && position <= normalized
                            && (position != normalized || cursor)
                            && (position != posIndex || !cursor)
                            && (position != posEnd || cursor)) {
                        if (position == posEnd && cursor) {
                            position--;
                        }

                        position = cursor ? start.getNextOffset(position) : start.getPreviousOffset(position);
                        offset = position;
                    } else {
                        searching = false;
                    }
                } else if (position >= posIndex && position <= posEnd && position <= normalized
                        && (position != normalized || cursor)
                        && (position != posIndex || !cursor)
                        && (position != posEnd || cursor)) {
                    position = cursor ? start.getNextOffset(position - 1) : start.getPreviousOffset(position);
                } else {
                    searching = false;
                }
            }
        }

        // A child that returns a negative offset could not place the position. The search restarts
        // at that child's end with cursor false, or at its start with cursor true. Because a
        // boundary offset then matches the neighbour that starts or ends there, the next pass
        // lands on the adjacent child rather than the same one.
        while (count != null) {
            offset = count.findPositionBackward(position, direction, cursor, compositeCell, headerFooterNode);
            if (offset >= 0) {
                break;
            }
            if (direction) {
                position = count.getEndOffset(start);
                cursor = false;
            } else {
                position = count.getStartOffset(start);
                cursor = true;
            }
            boolean retry = true;
            while (retry) {
                count = getFirstChild();
                while (count != null) {
                    long currentStart = count.getStartOffset(start);
                    long currentEnd = count.getEndOffset(start);
                    if (currentStart < position && position < currentEnd
                            || currentStart == position && !cursor
                            || position == currentEnd && cursor) {
                        retry = false;
                        break;
                    }
                    count = count.getNext();
                }
                if (count == null) {
                    if (posEnd == -1) {
                        posEnd = getEndOffset(start);
                        posIndex = getStartOffset(start);

                        if (position >= posIndex && position <= posEnd && position <= normalized
                                && (position != normalized || cursor)
                                && (position != posIndex || !cursor)
                                && (position != posEnd || cursor)) {
                            if (position == posEnd && cursor) {
                                position--;
                            }

                            position = cursor ? start.getNextOffset(position) : start.getPreviousOffset(position);
                        } else {
                            retry = false;
                        }
                    } else if (position >= posIndex && position <= posEnd && position <= normalized
                            && (position != normalized || cursor)
                            && (position != posIndex || !cursor)
                            && (position != posEnd || cursor)) {
                        position = cursor ? start.getNextOffset(position - 1) : start.getPreviousOffset(position);
                    } else {
                        retry = false;
                    }
                }
            }
        }

        return offset;
    }

    /** The text run this node lays out. */
    protected TextRun run;

    public void setSource(TextRun tr) {
        run = tr;
    }

    @Override
    public Object copy() {
        LayoutNode ref = new LayoutNode(run);
        copyTo(ref);
        return ref;
    }

    /**
     * breakInfo is rebuilt with only its indices and threshold, so the copy's weights and values
     * stay as a new BufferState leaves them. items is shared by reference, and changes to the list
     * show in both nodes.
     */
    protected void copyTo(LayoutNode cell) {
        cell.startOffset = startOffset;
        cell.length = length;
        if (breakInfo != null) {
            cell.breakInfo = new BufferState();
            cell.breakInfo.indices[0] = breakInfo.indices[0];
            cell.breakInfo.indices[1] = breakInfo.indices[1];
            cell.breakInfo.threshold = breakInfo.threshold;
        }
        cell.ascent = ascent;
        cell.ascent2 = ascent2;
        cell.items = items;
        cell.indent = indent;
        cell.ascent3 = ascent3;
        cell.flags = flags;
    }

    @Override
    public void release() {
        if (!visible) {
            FormulaRefs.pool.recycle(this);
            visible = true;
        }
    }

    @Override
    public void setInUse(boolean value) {
        visible = value;
    }

    @Override
    public Segment getSegment() {
        return owner;
    }

    @Override
    public void setSegment(Segment ld) {
        owner = ld;
    }

    @Override
    public int getSlot() {
        return cellIndex;
    }

    @Override
    public void setSlot(int index) {
        this.cellIndex = index;
    }

    public float getRatio() {
        return ascent;
    }

    public BufferState getRangeInfo() {
        return breakInfo;
    }

    public void setRangeInfo(BufferState info) {
        breakInfo = info;
    }

    public void setKerningEnabled(boolean value) {
        compressed = value;
    }

    /**
     * Joins only when the pair is not a break pair, compression is on, cmp is non-empty and the
     * pair is compressible. A zero character is read from the text before or after lineStart. Past
     * the end it counts as a space, and a 0x14 neighbour is compared as kind itself.
     */
    @Override
    public boolean canJoin(char kind, char kind2, int lineStart, String cmp) {
        if (FontUtils.isBreakPair(kind, kind2)) {
            return false;
        }
        if (compressed && !FontUtils.isEmptyText(cmp)) {
            int o;
            // If lineStart is the node's first offset there is no previous character, so kind
            // stays 0.
            if (kind == 0 && (o = lineStart - startOffset - 1) >= 0) {
                DocumentModel lj = this.getDocument();
                kind = lj.getCharAt(getStartOffset(lj) + o);
            }

            if (kind2 == 0) {
                DocumentModel lj = this.getDocument();
                if (getStartOffset(lj) + lineStart < getAbsoluteEnd(lj)) {
                    int tmp = lineStart - startOffset + 1;
                    kind2 = lj.getCharAt(getStartOffset(lj) + tmp);
                } else {
                    kind2 = ' ';
                }
                if (kind2 == (char) 0x14) {
                    kind2 = kind;
                }
            }

            if (FontUtils.isCompressiblePair(kind, kind2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Extra justification width for a document index, or 0. The index is made relative to
     * startOffset first. For example, startOffset 10 and indices {2, 5} give index 14 the
     * threshold, because its relative index 4 lies in the inclusive range. Relative indices listed
     * in weights always get 0. The first child must be a CellRef.
     */
    @Override
    public float getCharWidth(int index) {
        if (breakInfo == null || disabled || breakInfo.indices == null) {
            return 0;
        }

        index -= startOffset;
        if (breakInfo.weights != null) {
            for (int i = breakInfo.weights.length - 1; i >= 0; i--) {
                if (breakInfo.weights[i] == index) {
                    return 0;
                }
            }
        }

        if (!FontLayoutUtil.hasSpreadSpacing(((CellRef) getFirstChild()).getStyleFlags())
                && !FontLayoutUtil.hasAltSpreadSpacing(((CellRef) getFirstChild()).getStyleFlags())) {
            if ((cellFixed || frozen) && containsMark(index)
                    || !cellFixed && !frozen && index >= breakInfo.indices[0] && index <= breakInfo.indices[1]) {
                if (inExcludedRange(index)) {
                    return 0;
                }
                return breakInfo.threshold;
            }
        } else if (containsMark(index)) {
            if (inExcludedRange(index)) {
                return 0;
            }
            return breakInfo.threshold;
        }
        return 0;
    }

    @Override
    public float measureChar(int firstIndex, char first, char second, FillStyle fill, TextFontMetrics tm, boolean startPageIndex) {
        if (startPageIndex) {
            return 0;
        }

        // A base font marked empty has no kerning data, so no adjustment applies.
        if (tm.baseFont.empty) {
            return 0;
        }

        return FontFileParseKit.getKerning(tm.family, tm.style, tm.size, first, second);
    }

    /**
     * Each entry of values packs a relative index in its low 16 bits. The whole packed int of the
     * first match is returned; for example, 0x00030007 matches relative index 7. Relative indices
     * above 65535 never match.
     */
    @Override
    public int getCharGlyph(int index) {
        if (breakInfo == null || disabled || breakInfo.values == null) {
            return 0;
        }

        index -= startOffset;

        int size = breakInfo.values.length;
        for (int i = 0; i < size; i++) {
            if (index == (breakInfo.values[i] & 0x0000FFFF)) {
                return breakInfo.values[i];
            }
        }

        return 0;
    }

    @Override
    public int indexAtX(float index) {
        return 0;
    }

    /**
     * A parent of type 2 or 40 is skipped once, so marks paint only under a type 3 ancestor and
     * never while printing. The casts require the cell found to be an ActionTarget2 and that
     * ancestor to be a LayoutElement.
     */
    @Override
    public void drawGlyph(FontConfig wi, float fontSize, float yPosition, int index, byte position, short flags, byte u, float f2, int breakInfo) {
        ViewNode parent = getParent();
        if (parent != null) {
            if (parent.getType() == 2 || parent.getType() == 40) {
                parent = parent.getParent();
            }
        }
        if (parent != null && parent.getType() == 3) {
            DocumentModel info = parent.getDocument();
            float carrotRatio = 0;

            long startIndex = index + parent.getStartOffset(info);
            ViewNode cell = findChildAt(startIndex, false);
            if (cell != null) {
                carrotRatio = ((ActionTarget2) cell).getWidthRatio();

                // At position 0, with more than one offset left before this node's end, the fixed
                // spacing value replaces the cell's own ratio.
                if (position == 0) {
                    long rightStart = getEndOffset(info);

                    if (rightStart - startIndex > 1) {
                        carrotRatio = GlyphSpacing.value;
                    }
                }
            }

            if (!PrintState.printing) {
                ((LayoutElement) parent).paintBreakMarks(wi, fontSize, yPosition, carrotRatio, position, flags, u, f2, this, breakInfo);
            }
        }
    }

    @Override
    public boolean isBreakable() {
        return getContext().getTextStyles().containsRun(run.getIndex());
    }

    public void setAlignType(byte type) {
        this.alignment = type;
    }

    @Override
    public int getLength() {
        return alignment;
    }

    public void clearRangeInfo() {
        this.breakInfo = null;
    }

    /**
     * Adjusts this node's box, and proo's when given, for paragraph line spacing. The grid branch
     * returns early after its own pendingSpace update.
     */
    protected void layoutSpacing(CharStyle sa, ParaStyle pa, ShapeStyle sb,
                                  AttrOps proo,
                                  float f1, float f2, float b1) {
        float t = 0;
        long start = TextEditUtil.getTypeBits(getStartOffset(this.getDocument()));
        // Snap to the document grid unless the run is one of the two special field kinds.
        boolean b = sb.hasGlow && pa.bulletType != 0
                && start != 1152921504606846976L && start != 2305843009213693952L
                && pa.visibleFlag;
        // Grid layout and the at-least and exact types measure with f2; the others use f1. ch is
        // the taller of that and proo.
        float f = (b || sb.arrowType == 3 || sb.arrowType == 4) ? f2 : f1;
        float ch = Math.max(f, (proo != null) ? proo.getHeight() : 0);

        if (b) {
            float a = sb.rotation;
            float dd = pa.bulletIndent;
            if (sb.arrowType == 3) {
                if (a <= 0) {
                    return;
                } else {
                    // d becomes the smallest multiple of the grid pitch not below ch. For example,
                    // pitch 12 and ch 30 give 36.
                    float d = dd;
                    while (ch > d) {
                        d += dd;
                    }
                    if (a > ch && a > dd && a > d) {
                        a -= ch;
                        setLeft(getX() + a);
                        setTop(getY() + a);
                        if (proo != null) {
                            proo.setLeft(proo.getLeft() + a);
                            proo.setTop(proo.getTop() + a);
                        }
                    } else {
                        d = a > d ? a : d;
                        a = d - ch;
                        a /= 2;
                        // When the half gap exceeds b1, b1 moves from the top offset to the bottom
                        // and the total stays 2a. For example, a = 6 and b1 = 2 give 4 on top and
                        // 8 below.
                        if (a > b1) {
                            setLeft(getX() + a - b1);
                            setTop(getY() + a - b1);
                            setBottom(getBottom() + a + b1);
                            if (proo != null) {
                                proo.setLeft(proo.getLeft() + a - b1);
                                proo.setTop(proo.getTop() + a - b1);
                                proo.setBottom(proo.getBottom() + a + b1);
                            }
                        } else {
                            setLeft(getX() + a);
                            setTop(getY() + a);
                            setBottom(getBottom() + a);
                            if (proo != null) {
                                proo.setLeft(proo.getLeft() + a);
                                proo.setTop(proo.getTop() + a);
                                proo.setBottom(proo.getBottom() + a);
                            }
                        }
                    }
                }
            } else if (sb.arrowType == 4) {
                if (a <= 0) {
                    return;
                } else {
                    a -= ch;
                    applySpacing(sa, sb, proo, f, a);
                }
            } else {
                // Types 0, 1 and 2 use fixed multiples 1, 1.5 and 2; any other type uses rotation,
                // floored at 1.
                float ratio = a;
                if (sb.arrowType == 0) {
                    ratio = 1;
                } else if (sb.arrowType == 1) {
                    ratio = 1.5f;
                } else if (sb.arrowType == 2) {
                    ratio = 2;
                } else if (ratio < 1) {
                    ratio = 1;
                }
                // A non-positive pitch falls back to the text height so the division below never
                // uses a zero pitch.
                dd = (dd <= 0) ? ch : dd;

                // Grid lines needed, in whole twentieths of a point. For example, a height of 300
                // and a pitch of 240 twentieths gives ceil(1.25) = 2. With ratio 1.5 the larger
                // value wins, so d = 2 * dd.
                float d = Math.max((float) Math.ceil(
                        (float) Math.floor(ch / DlgUtility.POINT_TO_PIXEL * 20) /
                                (float) Math.floor(dd / DlgUtility.POINT_TO_PIXEL * 20)
                ), ratio) * dd;

                // For mid-size fonts the remainder of spacing over d is spread across the whole
                // lines. For example, spacing 100 and d 30 leave h = 10 over 3 lines, so d becomes
                // 33.33. Remainders of one adjusted pixel or less are ignored.
                if (this.spacing > 0 && f1 > UIConstants.DPIAdjust(25) && f1 < UIConstants.DPIAdjust(35)) {
                    float h = this.spacing % d;
                    if (h > UIConstants.DPIAdjust(1)) {
                        int pageCount = (int) (this.spacing / d);
                        d += h / (pageCount > 0 ? pageCount : 1);
                    }
                }

                a = (d - ch) / 2;
                if (a > b1) {
                    setLeft(getX() + a - b1);
                    setTop(getY() + a - b1);
                    setBottom(getBottom() + a + b1);
                    if (proo != null) {
                        proo.setLeft(proo.getLeft() + a - b1);
                        proo.setTop(proo.getTop() + a - b1);
                        proo.setBottom(proo.getBottom() + a + b1);
                    }
                } else {
                    setLeft(getX() + a);
                    setTop(getY() + a);
                    setBottom(getBottom() + a);
                    if (proo != null) {
                        proo.setLeft(proo.getLeft() + a);
                        proo.setTop(proo.getTop() + a);
                        proo.setBottom(proo.getBottom() + a);
                    }
                }

            }

            if (sb.arrowType != 4 && pa.bulletType != 3) {
                pendingSpace += b1;
            }
            return;
        }

        // t is the space beyond the tallest content ch. Type 3 never goes below zero. Type 4 can
        // be negative and uses 1.0 when no positive rotation is set. Type 5 is a multiple: f 20
        // and rotation 1.5 give 10.
        switch (sb.arrowType) {
            case 0 :
                t = 0;
                break;
            case 1 :
                t = f / 2;
                break;
            case 2 :
                t = f;
                break;
            case 3 :
                t = Math.max(ch, sb.rotation) - ch;
                break;
            case 4 :
                t = (sb.rotation > 0)
                        ? (sb.rotation - ch)
                        : (1.0f - ch);
                break;
            case 5 :
                if (sb.rotation <= 0) {
                    if (EditorHelper.isGroupF(getContext().getMode())) {
                        t = -f + 1;
                    } else {
                        t = f;
                    }
                } else if (ShapeUtil.isSlideViewActive() && sb.rotation > 1) {
                    if (sb.rotation < 2) {
                        extraLeading = f * sb.rotation * 0.19f * (sb.rotation - 1);
                    } else if (sb.rotation < 10) {
                        extraLeading = f * sb.rotation * (0.15f + 0.02f * sb.rotation);
                    } else {
                        extraLeading = f * sb.rotation * 0.32f;
                    }
                    t = f * sb.rotation - f - extraLeading;
                } else {
                    t = f * sb.rotation - f;
                }
                break;
            default :
                break;
        }

        // Positive extra space is split between the left/top offset and the bottom. Type 3 puts up
        // to b1 on top and only the excess over b1 beyond that below. Group F modes with types 1
        // and 2 split 80/20, widow control splits 70/30, and otherwise all of it goes to the
        // bottom. proo, when present, is shifted by the same amounts.
        if (t > 0) {
            if (sb.arrowType == 3) {
                if (t <= b1) {
                    setLeft(getX() + t);
                    setTop(getY() + t);
                    if (proo != null) {
                        proo.setLeft(proo.getLeft() + t);
                        proo.setTop(proo.getTop() + t);
                    }
                } else {
                    setLeft(getX() + t - b1);
                    setTop(getY() + t - b1);
                    setBottom(getBottom() + b1);
                    if (proo != null) {
                        proo.setLeft(proo.getLeft() + t - b1);
                        proo.setTop(proo.getTop() + t - b1);
                        proo.setBottom(getBottom() + b1);
                    }
                }
            } else if (sb.arrowType == 4) {
                applySpacing(sa, sb, proo, f, t);
            } else {
                if (EditorHelper.isGroupF(getContext().getMode())) {
                    if (sb.arrowType == 1 || sb.arrowType == 2) {
                        setLeft(getX() + t * 0.8f);
                        setTop(getY() + t * 0.8f);
                        setBottom(getBottom() + t * 0.2f);
                        if (proo != null) {
                            proo.setLeft(proo.getLeft() + t * 0.8f);
                            proo.setTop(proo.getTop() + t * 0.8f);
                            proo.setBottom(proo.getBottom() + t * 0.2f);
                        }
                    } else {
                        setLeft(getX() + t);
                        setTop(getY() + t);
                        if (proo != null) {
                            proo.setLeft(proo.getLeft() + t);
                            proo.setTop(proo.getTop() + t);
                        }
                    }
                } else {
                    if (getContext().getMode() == 12) {
                        float a = t * 0.83f;
                        float c = t * 0.3f;
                        setLeft(getX() + a);
                        setTop(getY() + a);
                        setBottom(getBottom() + c);
                        if (proo != null) {
                            proo.setLeft(proo.getLeft() + a);
                            proo.setTop(proo.getTop() + a);
                            proo.setBottom(proo.getBottom() + c);
                        }
                    } else {
                        if (sa.widowControl) {
                            setLeft(getX() + t * 0.7f);
                            setTop(getY() + t * 0.7f);
                            setBottom(getBottom() + t * 0.3f);
                            if (proo != null) {
                                proo.setLeft(proo.getLeft() + t * 0.7f);
                                proo.setTop(proo.getTop() + t * 0.7f);
                                proo.setBottom(proo.getBottom() + t * 0.3f);
                            }
                        } else {
                            setBottom(getBottom() + t);
                            if (proo != null) {
                                proo.setBottom(proo.getBottom() + t);
                            }
                        }
                    }
                }
            }
        } else if (t < 0) {
            applySpacing(sa, sb, proo, f, t);
        }

        // pendingSpace grows by b1 only when the extra space did not already cover it, and never
        // for type 4.
        if (sb.arrowType != 4 && t < b1) {
            pendingSpace += b1;
        }
    }

    /**
     * Applies b1, which may be negative, by fill style: 0 puts all of it at the bottom, 1 splits
     * it evenly, 3 puts all of it on top, and 2 and 4 split it by ascent over f. For example, b1
     * 10, ascent 16 and f 20 give 8 on top and 2 below.
     */
    private void applySpacing(CharStyle sa, ShapeStyle sb,
                              AttrOps po, float f, float b1) {
        switch (sb.fillStyle) {
            case 0:
                setBottom(getBottom() + b1);
                if (po != null) {
                    po.setBottom(po.getBottom() + b1);
                }
                break;
            case 1: {
                float a = b1 / 2;
                setLeft(getX() + a);
                setTop(getY() + a);
                setBottom(getBottom() + a);
                if (po != null) {
                    po.setLeft(po.getLeft() + a);
                    po.setTop(po.getTop() + a);
                    po.setBottom(po.getBottom() + a);
                }
                break;
            }
            case 2:
            case 4: {
                float a = 0;
                if (limitWidth == Float.MAX_VALUE) {
                    a = b1 * ascent / f;
                } else {
                    if (b1 < 0 && (!EditorHelper.isGroupF(getContext().getMode()) || sa.widowControl)) {
                        limitWidth = -limitWidth;
                    }

                    a = limitWidth * 0.4f + (b1 - limitWidth) * ascent / f;

                    if (b1 > 0) {
                        a += f * (sa.widowControl ? 0.05f : 0.1f);
                    }
                }

                setLeft(getX() + a);
                setTop(getY() + a);
                setBottom(getBottom() + b1 - a);
                if (po != null) {
                    po.setLeft(po.getLeft() + a);
                    po.setTop(po.getTop() + a);
                    po.setBottom(po.getBottom() + b1 - a);
                }
                break;
            }
            case 3:
                setTop(getY() + b1);
                setLeft(getX() + b1);
                if (po != null) {
                    po.setTop(po.getTop() + b1);
                    po.setLeft(po.getLeft() + b1);
                }
                break;
            default:
                break;
        }
    }

    private void refreshHost() {
        if (decorator != null) {
            decorator.setPosition(decorator.getX(), baseLine + getFirstChild().getX());
        }
    }

    /**
     * Measures and places the children in two passes. The first pass finds the extents above and
     * below the line and the total advance. The second pass sets each run's y and fits tLayout, if
     * there is one, beside the line. Line 0 is placed from the top; every other line is placed
     * from the opposite edge.
     */
    private void layoutChildren(CharStyle chars, ParaStyle lstyle,
                                ShapeStyle gstyle, TextObject tLayout,
                                short lineIndex) {
        DocumentModel model = getDocument();
        CellRef n = (CellRef)getFirstChild();
        boolean isFirst = true;

        float maxTopAsc = 0, maxBtnDesc = 0;
        // Both values are reset on each call, so measuring the same line again does not add to the
        // last result.
        totalAdvance = 0;
        limitWidth = Float.MAX_VALUE;
        float maxTopSpace = 0, maxBottomSpace = 0;
        float extraDesc = 0;
        boolean hasSetExtraDesc = false;
        float itemHeight = 0;

        // A parent of type 41 starts the line as not-first.
        if (getParent() != null && getParent().getType() == 41) {
            isFirst = false;
        }
        // These three flags decide whether a run contributes its full height or only its text
        // height.
        boolean quietRun = chars.startOffset == 0;
        boolean hasAltStyle = chars.startOffset == 1;
        boolean compressLine = chars.widowControl;
        byte fillStyle = gstyle.fillStyle;

        // In writing modes 1, 5 and 7, fill style 4 is laid out with the centered case instead of
        // sharing the baseline case with style 2.
        if (((lstyle.writingMode == 1 || lstyle.writingMode == 5 ||
              lstyle.writingMode == 7) && fillStyle == 4)) {
            fillStyle = 1;
        }
        switch (fillStyle) {
            // Top-aligned line.
            case 0: {
                float maxBottom = 0;
                while (n != null) {
                    if (n.isVisible()) {
                        if (n.getType() == 0)
                            ((TextRun7)n).classifyChars(model);
                        // Full height is used for a quiet run, for an alt-style run with flag bit
                        // 0x10 set, or when the line is compressed.
                        float runHeight = (quietRun || (hasAltStyle && (n.getFlags()&0x10) != 0)
                                || compressLine) ? n.getDescentValue(model) : n.getAscentValue(model);
                        totalAdvance += n.getAdvance((byte)1);

                        float shift = n.getBaselineShift();
                        float leftIndent = n.getMargin(true);
                        float rightIndent = n.getMargin(false);

                        // Type 22 runs are left out of itemHeight, but they still count toward
                        // ascent and lineHeight.
                        if (n.getType() != 22) {
                            itemHeight = Math.max(itemHeight, runHeight+leftIndent+rightIndent);
                        }

                        float origTop = leftIndent+shift;
                        if (origTop > maxTopSpace)
                            maxTopSpace = origTop;
                        float origBot = runHeight+(rightIndent-shift);
                        if (origBot > maxBottom)
                            maxBottom = origBot;

                        int emphasisLevel = n.getEmphasis().level;
                        if (emphasisLevel > 0) {
                            // Each emphasized run overwrites hasSetExtraDesc, so it follows the
                            // last emphasized run, while extraDesc keeps the largest value. For
                            // example, origBot 36 gives extraDesc 10.
                            hasSetExtraDesc = emphasisLevel > 1;
                            extraDesc = Math.max(origBot/3.6f, extraDesc);
                        }
                        n = (CellRef)n.getNext();
                        if (isFirst) {
                            isFirst = false;
                        }
                    } else {
                        // Runs without height still add their advance, except bare breaks.
                        if (n.getBreakKind() != 2 || (n.getType() == 0
                                && !((TextRun7)n).isBreakOnly())) {
                            totalAdvance += n.getAdvance((byte)1);
                        }
                        n = (CellRef)n.getNext();
                    }
                }
                // Top-aligned. Example: leftIndent 2 and shift 3 give origTop 5. runHeight 20,
                // rightIndent 1 and shift 3 give origBot 18. So ascent is 5 and lineHeight is 23.
                ascent = maxTopSpace;
                lineHeight = maxBottom + maxTopSpace;

                n = (CellRef)getFirstChild();
                if (lineIndex == 0) {
                    while (n != null) {
                        if (hasSetExtraDesc)
                            n.setY(extraDesc+maxTopSpace-n.getBaselineShift());
                        else
                            n.setY(maxTopSpace-n.getBaselineShift());
                        // Once clipped is set it stays set. Nothing here clears it.
                        clipped = clipped ? clipped :
                            n.getY() < 0;
                        n = (CellRef)n.getNext();
                    }
                    // The object and the line share one top edge. Whichever has less space above
                    // it is padded down, and whichever ends higher gets bottom space. A positive
                    // shift adds to the object's top; a negative shift adds to its bottom.
                    if (tLayout != null) {
                        float objHeight = tLayout.getHeight();
                        float objShift = tLayout.getShift();
                        float objTop = tLayout.getTopPad();
                        float objBottom = tLayout.getBottomPad();
                        if (objShift > 0) {
                            objTop += objShift;
                        } else if (objShift < 0) {
                            objBottom -= objShift;
                        }
                        // The object reaches higher than the runs, so the whole line moves down by
                        // the difference. Example: objTop 8 and maxTopSpace 5 move the line by 3
                        // and shorten objHeight by 3.
                        if (objTop > maxTopSpace) {
                            setTopSpace(getTopSpace() + objTop - maxTopSpace);
                            setY(getY() + objTop - maxTopSpace);
                            objHeight -= objTop - maxTopSpace;
                        }
                        if (maxTopSpace > objTop) {
                            objBottom += maxTopSpace - objTop;
                        }
                        if (hasSetExtraDesc) {
                            objBottom += extraDesc;
                        }
                        tLayout.setTopPad(tLayout.getTopPad() + objBottom);
                        tLayout.setY(tLayout.getY() + objBottom);
                        float objExtent = objHeight + objBottom;
                        // The shorter of object and line gets bottom space, so both end at
                        // maxHeight.
                        float maxHeight = Math.max(objExtent, lineHeight);
                        tLayout.setBottomPad(maxHeight - objExtent);
                        setBottomSpace(maxHeight - lineHeight);
                    }
                } else {
                    // Here y is measured from the bottom edge, so each run is offset by its own
                    // text height.
                    while (n != null) {
                        if (hasSetExtraDesc)
                            n.setY(lineHeight-(extraDesc+maxTopSpace-n.getBaselineShift())-n.getAscentValue(model));
                        else
                            n.setY(lineHeight-(maxTopSpace-n.getBaselineShift())-n.getAscentValue(model));
                        clipped = clipped ? clipped :
                            n.getY() < 0;
                        n = (CellRef)n.getNext();
                    }
                    if (tLayout != null) {
                        float objHeight = tLayout.getHeight();
                        float objShift = tLayout.getShift();
                        float objTop = tLayout.getTopPad();
                        float objBottom = tLayout.getBottomPad();
                        if (objShift > 0) {
                            objTop += objShift;
                        } else if (objShift < 0) {
                            objBottom -= objShift;
                        }
                        // On these lines the overflow above becomes the line's bottom space,
                        // because the placement is flipped.
                        if (objTop > maxTopSpace) {
                            setBottomSpace(getBottomSpace() + objTop - maxTopSpace);
                            objHeight -= objTop - maxTopSpace;
                        }
                        if (maxTopSpace > objTop) {
                            objBottom += maxTopSpace - objTop;
                        }
                        tLayout.setBottomPad(tLayout.getBottomPad() + objBottom);
                        float objExtent = objHeight + objBottom;
                        float maxHeight = Math.max(objExtent, lineHeight);
                        float topGap = maxHeight - objExtent;
                        if (hasSetExtraDesc) {
                            topGap -= extraDesc;
                        }
                        tLayout.setTopPad(topGap);
                        tLayout.setY(tLayout.getY() + topGap);
                        setTopSpace(maxHeight - lineHeight);
                        setY(getY() + maxHeight - lineHeight);
                    }
                }
                break;
            }
            // Center-aligned line.
            case 1: {
                while (n != null) {
                    if (n.isVisible()) {
                        if (n.getType() == 0)
                            ((TextRun7)n).classifyChars(model);
                        // Unlike the other cases, the centered case does not switch to full height
                        // for a compressed line.
                        float runHeight = (quietRun || (hasAltStyle && (n.getFlags()&0x10) != 0)) ?
                            n.getDescentValue(model) : n.getAscentValue(model);
                        totalAdvance += n.getAdvance((byte)1);

                        float shift = n.getBaselineShift();
                        float baseIndent = n.getMargin(true);
                        float offset = n.getMargin(false);

                        if (n.getType() != 22) {
                            itemHeight = Math.max(itemHeight, runHeight+baseIndent+offset);
                        }

                        // Each run is centered on the line's middle, with half its height on each
                        // side. Example: runHeight 20, baseIndent 2 and shift 1 give origTop 13.
                        // offset 3 then gives origBot 12, so lineHeight is 25.
                        float origTop = runHeight/2+baseIndent+shift;
                        float origBot = runHeight/2+offset-shift;
                        if (origTop > maxTopAsc)
                            maxTopAsc = origTop;
                        if (origBot > maxBtnDesc)
                            maxBtnDesc = origBot;

                        int emphasisLevel = n.getEmphasis().level;
                        if (emphasisLevel > 0) {
                            hasSetExtraDesc = emphasisLevel > 1;
                            extraDesc = Math.max(runHeight/3.6f, extraDesc);
                        }
                        n = (CellRef)n.getNext();
                        if (isFirst) {
                            isFirst = false;
                        }
                    } else {
                        if (n.getBreakKind() != 2 || (n.getType() == 0
                                && !((TextRun7)n).isBreakOnly())) {
                            totalAdvance += n.getAdvance((byte)1);
                        }
                        n = (CellRef)n.getNext();
                    }
                }
                ascent = maxTopAsc;
                lineHeight = maxTopAsc+maxBtnDesc;

                n = (CellRef)getFirstChild();
                // Both branches set run y the same way. They differ only in whether extraDesc is
                // subtracted from the object's top gap or added to it.
                if (lineIndex != 0 && lstyle.writingMode != 7) {
                    while (n != null) {
                        if (hasSetExtraDesc)
                            n.setY(lineHeight-(extraDesc+maxTopAsc+n.getAscentValue(model)/2-n.getBaselineShift()));
                        else
                            n.setY(lineHeight-(maxTopAsc+n.getAscentValue(model)/2-n.getBaselineShift())+((compressLine)?extraDesc/2:0));
                        clipped = clipped ? clipped :
                            n.getY() < 0;
                        n = (CellRef)n.getNext();
                    }
                    if (tLayout != null) {
                        float objShift = tLayout.getShift();
                        float objTop = tLayout.getTopPad();
                        float objBottom = tLayout.getBottomPad();
                        float objHeight = tLayout.getHeight();
                        // Half of the object lies above the centre and half below, each plus its
                        // own padding.
                        float upper = objHeight/2 + objTop;
                        float lower = objHeight/2 + objBottom;
                        if (objShift > 0) {
                            upper += objShift;
                        } else if (objShift < 0) {
                            lower -= objShift;
                        }
                        if (upper > maxTopAsc) {
                            setBottomSpace(upper - maxTopAsc);
                        } else if (upper < maxTopAsc) {
                            tLayout.setBottomPad(maxTopAsc - upper);
                        }
                        float gap = objShift > 0 ? objShift : 0;
                        if (lower > maxBtnDesc) {
                            setTopSpace(lower - maxBtnDesc);
                            setY(getY() + lower - maxBtnDesc);
                        } else if (lower < maxBtnDesc) {
                            gap += maxBtnDesc - lower;
                        }
                        float topGap = gap + objBottom;
                        if (hasSetExtraDesc) {
                            topGap -= extraDesc;
                        }
                        tLayout.setY(tLayout.getY() + topGap);
                        tLayout.setTopPad(topGap);
                    }
                } else {
                    while (n != null) {
                        if (hasSetExtraDesc)
                            n.setY(lineHeight-(extraDesc+maxTopAsc+n.getAscentValue(model)/2-n.getBaselineShift()));
                        else
                            n.setY(lineHeight-(maxTopAsc+n.getAscentValue(model)/2-n.getBaselineShift())+((compressLine)?extraDesc/2:0));
                        clipped = clipped ? clipped :
                            n.getY() < 0;
                        n = (CellRef)n.getNext();
                    }
                    if (tLayout != null) {
                        float objShift = tLayout.getShift();
                        float objTop = tLayout.getTopPad();
                        float objBottom = tLayout.getBottomPad();
                        float objHeight = tLayout.getHeight();
                        float upper = objHeight/2 + objTop;
                        float lower = objHeight/2 + objBottom;
                        if (objShift > 0) {
                            upper += objShift;
                        } else if (objShift < 0) {
                            lower -= objShift;
                        }
                        if (upper > maxTopAsc) {
                            setBottomSpace(upper - maxTopAsc);
                        } else if (upper < maxTopAsc) {
                            tLayout.setBottomPad(maxTopAsc - upper);
                        }
                        float gap = objShift > 0 ? objShift : 0;
                        if (lower > maxBtnDesc) {
                            setTopSpace(lower - maxBtnDesc);
                            setY(getY() + lower - maxBtnDesc);
                        } else if (lower < maxBtnDesc) {
                            gap += maxBtnDesc - lower;
                        }
                        float topGap = gap + objBottom;
                        if (hasSetExtraDesc) {
                            topGap += extraDesc;
                        }
                        tLayout.setTopPad(topGap);
                        tLayout.setY(tLayout.getY() + topGap);
                    }
                }
                break;
            }
            // Baseline-aligned line.
            case 2:
            case 4: {
                // The array that fillFontMetrics returns is passed back for the next run. Index 0
                // is used as ascent, index 1 as descent, and index 2 as a width limit.
                float[] mt = null;

                while (n != null) {
                    if (n.isVisible()) {
                        if (n.getType() == 0)
                            ((TextRun7)n).classifyChars(model);
                        float dAsc = 0, dDesc = 0, dHeight = 0;

                        if (n.getType() == 0 &&
                            (quietRun || (hasAltStyle && (n.getFlags()&0x10) != 0)
                             || compressLine) ) {
                            mt = ((TextRun7)n).fillFontMetrics(mt);
                            limitWidth = Math.min(mt[2], limitWidth);
                            dAsc = mt[0];
                            dDesc = mt[1];
                            if (n.getBreakKind()==1 ||
                                ((TextRun7)n).isMarked()) {
                                // A break of kind 1, or a marked run, keeps only 36% of its
                                // descent. A descent of 10 becomes 3.6.
                                dDesc *= 0.36f;
                            }
                            // A kind 2 break inside a parent whose break kind is neither 1 nor 3
                            // adds no descent.
                            if (n.getBreakKind()==2 && n.getParent() != null &&
                                ((CellRef)n.getParent()).getBreakKind()!=1 && ((CellRef)n.getParent()).getBreakKind()!=3) {
                                dDesc = 0;
                            }
                            dHeight = dAsc+dDesc;
                        } else {
                            dHeight = n.getAscentValue(model);
                            float margin = (quietRun ||
                                    (hasAltStyle && (n.getFlags()&0x10) != 0)
                                    || compressLine) ? n.getExtraHeight() : 0;
                            // The extra height is split 40% above the baseline and 60% below it.
                            // Example: dHeight 20, ratio 0.8 and margin 5 give dAsc 18 and dDesc
                            // 7. A non-zero margin then makes dHeight the full height.
                            dAsc = dHeight*n.getBaselineRatio(1) + 0.4f*margin;
                            dDesc = dHeight+margin - dAsc;
                            if (margin != 0)
                                dHeight = n.getDescentValue(model);
                        }
                        totalAdvance += n.getAdvance((byte)1);

                        float shift = n.getBaselineShift();
                        float baseIndent = n.getMargin(true);
                        float offset = n.getMargin(false);
                        if (n.getType() != 22) {
                            itemHeight = Math.max(itemHeight, dHeight+baseIndent+offset);
                        }
                        // A positive shift raises a run, which adds to the extent above the
                        // baseline and takes the same amount off the extent below it.
                        if (dAsc+shift+baseIndent > maxTopAsc)
                            maxTopAsc = dAsc+shift+baseIndent;
                        if (dDesc-shift+offset > maxBtnDesc)
                            maxBtnDesc = dDesc-shift+offset;

                        int emphasisLevel = n.getEmphasis().level;
                        if (emphasisLevel > 0) {
                              hasSetExtraDesc = emphasisLevel > 1;
                              extraDesc = Math.max(dHeight/3.6f, extraDesc);
                        }
                        n = (CellRef)n.getNext();
                        if (isFirst) {
                            isFirst = false;
                        }
                    } else {
                        // A bare break adds an advance only when its advance is exactly
                        // GlyphSpacing.BREAK_ADVANCE. Any other value adds nothing.
                        if (n.getBreakKind()==2 && (n.getType()!=0
                                          || ((TextRun7)n).isBreakOnly())) {
                            if (n.getAdvance((byte)1)==GlyphSpacing.BREAK_ADVANCE)
                                totalAdvance += GlyphSpacing.BREAK_ADVANCE;
                        } else {
                            totalAdvance += n.getAdvance((byte)1);
                        }
                        n = (CellRef)n.getNext();
                    }
                }
                ascent = maxTopAsc;
                lineHeight = maxTopAsc+maxBtnDesc;

                n = (CellRef)getFirstChild();
                if (lineIndex != 0 && lstyle.writingMode != 7) {
                    while (n != null) {
                        float ascPart = n.getAscentValue(model)*n.getBaselineRatio(1);
                        if (hasSetExtraDesc) {
                            n.setY(lineHeight-(extraDesc+maxTopAsc-ascPart-n.getBaselineShift()+n.getAscentValue(model)));
                        } else {
                            n.setY(lineHeight-(maxTopAsc-ascPart-n.getBaselineShift()+n.getAscentValue(model))+((compressLine)?extraDesc:0));
                        }

                        // In writing modes 2 and 3 a run counts as clipped when it starts above 0.
                        // In every other mode it counts as clipped when it runs past lineHeight.
                        if (lstyle.writingMode != 2 && lstyle.writingMode != 3) {
                            clipped = clipped ? clipped :
                                n.getY() + n.getHeight() > lineHeight;
                        } else {
                            clipped = clipped ? clipped :
                                n.getY() < 0;
                        }
                        n = (CellRef)n.getNext();
                    }
                    if (tLayout != null) {
                        float objShift = tLayout.getShift();
                        float objTop = tLayout.getTopPad();
                        float objBottom = tLayout.getBottomPad();
                        float objHeight = tLayout.getHeight();
                        float objAscent = tLayout.getAscent();
                        float objDescent = objHeight - objAscent;
                        if (objShift > 0) {
                            objAscent += objShift;
                        } else if (objShift < 0) {
                            objDescent -= objShift;
                        }
                        float gap;
                        if (objAscent + objTop > maxTopAsc) {
                            gap = objAscent + objTop - maxTopAsc;
                            setBottomSpace(gap);
                        } else {
                            // With a negative shift this subtracts a negative value, so the object
                            // moves down by the size of the shift.
                            gap = maxTopAsc - objAscent - (objShift < 0 ? objShift : 0);
                            tLayout.setBottomPad(gap);
                        }
                        if (objDescent + objBottom > maxBtnDesc) {
                            gap = objDescent + objBottom - maxBtnDesc;
                            setTopSpace(gap);
                            setY(getY() + gap);
                            // maxBtnDesc is raised to the object's descent so that the gap below
                            // is measured against the enlarged line.
                            maxBtnDesc = objDescent + objBottom;
                        }
                        // When compressLine, hasAltStyle and writing mode 3 all hold, gap keeps
                        // the value set by the branches above.
                        if (!compressLine || !hasAltStyle || lstyle.writingMode != 3) {
                            gap = maxBtnDesc - objDescent - objBottom + (objShift > 0 ? objShift : 0);
                        }
                        if (hasSetExtraDesc) {
                            gap -= extraDesc;
                        }
                        tLayout.setTopPad(gap);
                        tLayout.setY(tLayout.getY() + gap);
                    }
                } else {
                    while (n != null) {
                        float ascPart = n.getAscentValue(model)*n.getBaselineRatio(1);
                        if (hasSetExtraDesc)
                            n.setY(extraDesc+maxTopAsc-ascPart-n.getBaselineShift());
                        else
                            n.setY(maxTopAsc-ascPart-n.getBaselineShift());
                        clipped = clipped ? clipped :
                            n.getY() < 0;
                        n = (CellRef)n.getNext();
                    }
                    if (tLayout != null) {
                        float objShift = tLayout.getShift();
                        float objTop = tLayout.getTopPad();
                        float objBottom = tLayout.getBottomPad();
                        float objHeight = tLayout.getHeight();
                        float objAscent = tLayout.getAscent();
                        float objDescent = objHeight - objAscent;
                        if (objShift > 0) {
                            objAscent += objShift;
                        } else if (objShift < 0) {
                            objDescent -= objShift;
                        }
                        // On line 0, the object and the runs are matched at the baseline. The side
                        // with the smaller ascent is padded down, and the side with the smaller
                        // descent gets bottom space.
                        if (objAscent + objTop > maxTopAsc) {
                            float gap = objAscent + objTop - maxTopAsc;
                            setTopSpace(gap);
                            setY(getY() + gap);
                        } else {
                            float gap = maxTopAsc - objAscent - (objShift < 0 ? objShift : 0);
                            if (hasSetExtraDesc) {
                                gap += extraDesc;
                            }
                            tLayout.setTopPad(gap);
                            tLayout.setY(tLayout.getY() + gap);
                        }
                        if (objDescent + objBottom > maxBtnDesc) {
                            setBottomSpace(objDescent + objBottom - maxBtnDesc);
                        } else {
                            tLayout.setBottomPad(maxBtnDesc - objDescent - objBottom);
                        }
                    }
                }
                break;
            }
            // Bottom-aligned line.
            case 3: {
                float maxTop = 0;
                while (n != null) {
                    if (n.isVisible()) {
                        if (n.getType() == 0)
                            ((TextRun7)n).classifyChars(model);
                        float runHeight = (quietRun || (hasAltStyle && (n.getFlags()&0x10) != 0)
                                || compressLine) ? n.getDescentValue(model) : n.getAscentValue(model);
                        totalAdvance += n.getAdvance((byte)1);

                        float shift = n.getBaselineShift();
                        float baseIndent = n.getMargin(true);
                        float offset = n.getMargin(false);

                        if (n.getType() != 22) {
                            itemHeight = Math.max(itemHeight, runHeight+baseIndent+offset);
                        }

                        // Bottom-aligned. Example: runHeight 20, baseIndent 2 and shift 1 give a
                        // maxTop of 23. offset 4 then gives a bottom space of 3, so lineHeight is
                        // 26.
                        float origTop = baseIndent+shift;
                        float origBot = offset-shift;
                        if (origBot > maxBottomSpace)
                            maxBottomSpace = origBot;
                        if (runHeight+origTop > maxTop)
                            maxTop = runHeight+origTop;

                        int emphasisLevel = n.getEmphasis().level;
                        if (emphasisLevel > 0) {
                            hasSetExtraDesc = emphasisLevel > 1;
                            extraDesc = Math.max(runHeight/3.6f, extraDesc);
                        }
                        n = (CellRef)n.getNext();
                        if (isFirst) {
                            isFirst = false;
                        }
                    } else {
                        if (n.getBreakKind() != 2 || (n.getType() == 0
                                && !((TextRun7)n).isBreakOnly())) {
                            totalAdvance += n.getAdvance((byte)1);
                        }
                        n = (CellRef)n.getNext();
                    }
                }
                // ascent is the full extent above the shared bottom edge, not a baseline ascent.
                ascent = maxTop;
                lineHeight = maxBottomSpace + maxTop;

                n = (CellRef)getFirstChild();
                if (lineIndex == 0) {
                    while (n != null) {
                        if (hasSetExtraDesc)
                            n.setY(lineHeight-extraDesc-maxBottomSpace-n.getAscentValue(model)-n.getBaselineShift());
                        else
                            n.setY(lineHeight-maxBottomSpace-n.getAscentValue(model)-n.getBaselineShift());
                        clipped = clipped ? clipped :
                            n.getY() < 0;
                        n = (CellRef)n.getNext();
                    }
                    if (tLayout != null) {
                        float objShift = tLayout.getShift();
                        float objTop = tLayout.getTopPad();
                        float objBottom = tLayout.getBottomPad();
                        if (objShift > 0) {
                            objTop += objShift;
                        } else if (objShift < 0) {
                            objBottom -= objShift;
                        }
                        if (objBottom > maxBottomSpace) {
                            setBottomSpace(objBottom - maxBottomSpace);
                        } else if (objBottom < maxBottomSpace) {
                            tLayout.setBottomPad(maxBottomSpace - objBottom);
                        }
                        float objExtent = tLayout.getHeight() + objTop;
                        if (objExtent > maxTop) {
                            setY(getY() + objExtent - maxTop);
                            setTopSpace(objExtent - maxTop);
                        } else if (objExtent < maxTop) {
                            // The gap is measured from the taller of the object and the runs, so
                            // the object's top lines up with the line's top.
                            objExtent = maxTop;
                        }
                        float gap = objExtent - tLayout.getHeight() - tLayout.getShift();
                        if (hasSetExtraDesc) {
                            gap -= extraDesc;
                        }
                        tLayout.setY(tLayout.getY() + gap);
                        tLayout.setTopPad(gap);
                    }
                } else {
                    while (n != null) {
                        // On these lines y is measured from the shared bottom edge, so only the
                        // bottom space and the shift offset a run.
                        if (hasSetExtraDesc)
                            n.setY(extraDesc+maxBottomSpace+n.getBaselineShift());
                        else
                            n.setY(maxBottomSpace+n.getBaselineShift());
                        clipped = clipped ? clipped :
                            n.getY() < 0;
                        n = (CellRef)n.getNext();
                    }
                    if (tLayout != null) {
                        float objShift = tLayout.getShift();
                        float objTop = tLayout.getTopPad();
                        float objBottom = tLayout.getBottomPad();
                        if (objShift > 0) {
                            objTop += objShift;
                        } else if (objShift < 0) {
                            objBottom -= objShift;
                        }
                        if (objBottom > maxBottomSpace) {
                            setTopSpace(objBottom - maxBottomSpace);
                            setY(getY() + objBottom - maxBottomSpace);
                        } else if (objBottom < maxBottomSpace) {
                            // Clamped so the gap below starts from the larger of the two bottom
                            // spaces.
                            objBottom = maxBottomSpace;
                        }
                        float objExtent = tLayout.getHeight() + objTop;
                        if (objExtent > maxTop) {
                            setBottomSpace(objExtent - maxTop);
                        } else if (objExtent < maxTop) {
                            tLayout.setBottomPad(maxTop - objExtent);
                        }
                        float gap = objBottom + tLayout.getShift();
                        if (hasSetExtraDesc) {
                            gap += extraDesc;
                        }
                        tLayout.setY(tLayout.getY() + gap);
                        tLayout.setTopPad(gap);
                    }
                }
                break;
            }
            default:
                break;
        }
        // For a fill style outside 0 to 4, nothing is measured or placed. totalAdvance, itemHeight
        // and extraDesc stay 0, and lineHeight and ascent keep their earlier values.
        alignLine(chars, lstyle, gstyle, tLayout, lineIndex,
                  itemHeight, lineHeight, extraDesc);
    }

	/**
	 * Lays out this node's line and positions its children.
	 *
	 * <p>The line's last cell is indented when the node sits inside a contour,
	 * the attached text object is placed on the matching side, the children are
	 * stacked down from this node's extent, and the node is finally moved by the
	 * change of its origin.
	 *
	 * @param charStyle character style; an end offset of 1 or 2 selects the alternate line layout
	 * @param paraStyle paragraph style for the line
	 * @param shapeStyle shape style deciding the side of the indent
	 * @param lineword text object attached to this line, or {@code null}
	 * @param startX extent used when the enclosing node is not a line
	 * @param mode layout mode; children are stacked only for {@code 0} and {@code 1}
	 */
	protected void layoutChildren(CharStyle charStyle,ParaStyle paraStyle,ShapeStyle shapeStyle,TextObject lineword,float startX,short mode){
		// The origin is captured before the line is laid out, so the final moveBy shifts the node
		// only by whatever change the line layout made to originX.
		float x=originX;
		boolean checkInter=(charStyle.endOffset==1 || charStyle.endOffset==2);
		CellRef lastNode=checkInter?layoutLine2(charStyle,paraStyle,shapeStyle,startX):layoutLine(charStyle,paraStyle,shapeStyle,startX);
		if(lastNode!=null &&!checkInter){
			//Find the nearest enclosing node of type 3
			app.geom.render.LayoutNode firstLine=getParent();
			while(firstLine!=null && firstLine.getType()!=3){
				firstLine=firstLine.getParent();
			}
			if(firstLine!=null){
				// An enclosing type-3 node whose parent is of type 29 gets no indent.
				if(firstLine.getParent().getType()==29){
					firstLine=null;
				}else{
					firstLine=getParent();
					while(firstLine!=null && firstLine.getType()!=3){
						firstLine=firstLine.getParent();
					}
				}
			}
			if(firstLine!=null){
				boolean isTopDown=false;
				if(paraStyle.writingMode==2){
					if(shapeStyle.shapeType==0){
						isTopDown=true;
					}else{
						isTopDown=false;
					}
				}else{
					if(shapeStyle.shapeType==1){
						isTopDown=true;
					}else{
						isTopDown=false;
					}
				}
				float valueIdent=originX;
				float extent;
				if(firstLine.getType()==2){
					valueIdent+=firstLine.getPosition();
					extent=firstLine.getParent().getExtent();
				}
				else{
					extent=startX;
				}
				float available=extent-GlyphSpacing.MARGIN;
				// If the node is not top-down, the indent is measured from the far side. For
				// example, available 90, valueIdent 10 and indentWidth 5 give 75. Negative results
				// become 0.
				valueIdent=isTopDown?valueIdent:available-valueIdent-indentWidth;
				lastNode.setIndent(valueIdent>0?valueIdent:0);
			}
		}
		if(lineword!=null){
			// These modes swap the side on which the text object is placed for each shape type.
			if(mode==1 || paraStyle.writingMode==7 || (paraStyle.writingMode==5 && paraStyle.columns==0)){
				if(shapeStyle.shapeType==0){
					lineword.setPosition(-lineword.getSize((byte)1)+getPosition());
				}else{
					lineword.setPosition(indentWidth+lineword.getAscent()+getPosition());
				}
			}else{
				if(shapeStyle.shapeType==0){
					lineword.setPosition(indentWidth+lineword.getAscent()+getPosition());
				}else{
					lineword.setPosition(-lineword.getSize((byte)1)+getPosition());
				}
			}
		}
		if(mode==0 || mode==1){
			//Stack the children down from this node's extent
			if(paraStyle.writingMode==2){
				app.geom.render.LayoutNode current=getFirst();
				float startY=getExtent();
				float txtHeight=0;
				while(current!=null){
					txtHeight+=current.getSize((byte)1);
					// Each child sits below the previous one by its own size, then is offset by
					// its ascent. With extent 100 and a first size of 20, the baseline is 80 plus
					// the ascent.
					current.setPosition(startY-txtHeight+current.getAscent());
					current=current.getPrevious();
				}
			}else{
				CellRef lastCell=(CellRef)getHeadCell();
				float startY=getExtent();
				float txtHeight=0;
				while(lastCell!=null){
					if(lastCell.isBlock()){
						txtHeight=txtHeight+lastCell.getSize((byte)1);
					}else{
						//Kind-2 cells add height only when of type 0 and not an extra blank line
						if(lastCell.getKind()!=2 || lastCell.getType()==0 && !((LineMarker)lastCell).isExtraBlank()){
							txtHeight=txtHeight+lastCell.getSize((byte)1);
						}
					}
					lastCell.setPosition(startY-txtHeight+lastCell.getAscent());
					lastCell=(CellRef)lastCell.getNext();
				}
			}
		}
		//Move this node by the change of its origin
		moveBy(originX-x);
	}

	protected app.geom.render.CellRef layoutLine2(CharStyle para, ParaStyle metrics, ShapeStyle cs,
		float maxLineWidth)
	{
		DocumentModel master = getDocument();
		long pOffset = getStartOffset(master);
		AttrStyleManager styleManager = (AttrStyleManager) master.getStyleManager();
		long segmentType = TextEditUtil.getTypeBits(pOffset);
		boolean simple = cs.hasGlow && metrics.bulletType == 3
			&& segmentType != 1152921504606846976L && segmentType != 2305843009213693952L;
		boolean isWeightedLayout = cs.shapeType == 0;
		if (simple)
		{
			// This runs before alignment is copied from lineStyle, so the override decides the
			// alignment.
			cs.lineStyle = isWeightedLayout ? (byte) 0 : (byte) 2;
		}
		boolean justified = layoutMode == 2 || metrics.writingMode == 7;

		this.alignment = cs.lineStyle;
		// Alignment 4 makes the scan below record a break after every non-whitespace character.
		if (para.endOffset == 1 && breakable && alignment <= 2 && metrics.bulletType < 3)
		{
			alignment = 4;
		}

		float adjustWidth = decorator != null ? decorator.measureWidth() : 0f;
		float width = adjustWidth + consumed;

		// Weighted layout (shapeType 0) scans from the last run backwards, otherwise from the
		// first run forwards. Every later step keeps that direction.
		app.geom.render.LayoutNode candidate = isWeightedLayout ? getLast() : getFirst();
		int oldAdjust = -1;
		long endOffset = pOffset + (long) length;
		DecodedText paragraphContent = extractRangeText(master, pOffset, endOffset - pOffset);
		float lastSeg = 0f;
		app.geom.render.CellRef lastAdj = null;

		if (!cs.pathCached && width < maxLineWidth)
		{
			boolean hideStuff = para.endOffset == 2 && getContainer() != null
				&& getContainer().getIndex() == 18;
			// Sums the widths of trailing kind 1, 3 and 4 runs. Kind 3 counts only below level
			// 0xf, and kind 1 is not counted when hideStuff and closing are both set.
			while (candidate != null)
			{
				long ePos = candidate.getStartOffset(master) + ((app.geom.render.CellRef) candidate).getLength();
				float lm = ((app.geom.render.CellRef) candidate).getAdjust();
				if (lm != 0)
				{
					// Remembers the last run with a non-zero adjust. Every exit returns it.
					lastAdj = (app.geom.render.CellRef) candidate;
				}
				if (FontFeatureUtil.isKind(
					((app.geom.render.CellRef) candidate).getKindCode(), (byte) 1)
					&& (!hideStuff || !this.closing))
				{
					lastSeg += candidate.getWidth();
					candidate = isWeightedLayout ? candidate.getPrevious() : candidate.getNext();
				}
				else if (FontFeatureUtil.isKind(
					((app.geom.render.CellRef) candidate).getKindCode(), (byte) 3) && para.level < 0xf)
				{
					lastSeg += candidate.getWidth();
					candidate = isWeightedLayout ? candidate.getPrevious() : candidate.getNext();
				}
				else if (FontFeatureUtil.isKind(
					((app.geom.render.CellRef) candidate).getKindCode(), (byte) 4))
				{
					lastSeg += candidate.getWidth();
					candidate = isWeightedLayout ? candidate.getPrevious() : candidate.getNext();
				}
				else
				{
					break;
				}
			}
		}
		if (firstLine > 0)
		{
			while (candidate != null
				&& FontLayoutUtil.testBit(((app.geom.render.CellRef) candidate).getStyleFlags(), (byte) 0x13))
			{
				lastSeg += candidate.getWidth();
				candidate = isWeightedLayout ? candidate.getPrevious() : candidate.getNext();
			}
			if (breakable && lastSeg > 0 && para.endOffset == 2)
			{
				if (alignment == 1
					|| (((width > maxLineWidth) && (alignment == 2))))
				{
					lastSeg -= candidate.getWidth();
					candidate = candidate.getNext();
				}
			}
		}
		leading = lastSeg;

		// Trailing widths counted in leading are handed back as free space. For example,
		// maxLineWidth 200, width 170 and leading 10 give rem 40.
		float rem = maxLineWidth - width + leading;

		// justified
		if (justified)
		{
			// For document kinds 12 and 14, a full line borrows the last run's adjust instead of
			// giving up.
			if (rem <= 0 && (master.getDocType() == 12 || master.getDocType() == 14))
			{
				rem += ((app.geom.render.CellRef) getLast()).getAdjust();
			}
			else if (rem <= 0)
			{
				breakInfo = null;
				DecodedText.release(paragraphContent);
				return lastAdj;
			}

			if (alignment == 0)
			{
				if (!isWeightedLayout)
				{
					setRight(maxLineWidth > width ? -leading : this.origin);
				}
				breakInfo = null;
				DecodedText.release(paragraphContent);
				return lastAdj;
			}
			else if (alignment == 2)
			{
				if (isWeightedLayout)
				{
					if (maxLineWidth > consumed)
					{
						setRight(this.origin + rem);
					}
				}
				else
				{
					setRight(maxLineWidth - consumed);
				}
				breakInfo = null;
				DecodedText.release(paragraphContent);
				return lastAdj;
			}
			else if (alignment == 1)
			{
				if (isWeightedLayout)
				{
					if (lastAdj != null
						&& FontFeatureUtil.isKind(lastAdj.getKind(), (byte) 3))
					{
						lastAdj.setAdjust(lastAdj.getAdjust() - rem / 2);
					}
				}
				else
				{
					if (lastAdj != null
						&& FontFeatureUtil.isKind(lastAdj.getKind(), (byte) 3))
					{
						lastAdj.setAdjust(lastAdj.getAdjust() - this.origin);
					}
				}
				setRight(this.origin + rem / 2);
				breakInfo = null;
				DecodedText.release(paragraphContent);
				return lastAdj;
			}
		}
		else // non-justified
		{
			if (rem <= 0 && (master.getDocType() == 12 || master.getDocType() == 14))
			{
				rem += ((app.geom.render.CellRef) getLast()).getAdjust();
			}
			else if (rem <= 0)
			{
				setRight(maxLineWidth - consumed);
				breakInfo = null;
				DecodedText.release(paragraphContent);
				return lastAdj;
			}
			if (alignment == 0)
			{
				if (isWeightedLayout)
				{
					if (cs.pathCached && maxLineWidth - width + leading <= 0)
					{
						breakInfo = null;
						DecodedText.release(paragraphContent);
						return lastAdj;
					}
					if (maxLineWidth > metrics.tabStop)
					{
						setRight(metrics.tabStop - consumed);
					}
					else
					{
						setRight(maxLineWidth - consumed);
					}
				}
				else
				{
					setRight(this.origin + maxLineWidth - consumed);
				}
				breakInfo = null;
				DecodedText.release(paragraphContent);
				return lastAdj;
			}
			else if (alignment == 2)
			{
				if (isWeightedLayout)
				{
					if (maxLineWidth < consumed)
					{
						setRight(this.origin + maxLineWidth - consumed);
					}
					else
					{
						setRight(this.origin - lastSeg);
					}
				}
				else
				{
					setRight(this.origin + lastSeg);
				}
				breakInfo = null;
				DecodedText.release(paragraphContent);
				return lastAdj;
			}
			else if (alignment == 1)
			{
				if (lastAdj != null
					&& FontFeatureUtil.isKind(lastAdj.getKind(), (byte) 3))
				{
					lastAdj.setAdjust(isWeightedLayout ? rem / 2 - lastSeg : rem / 2);
				}
				setRight(this.origin + rem / 2 - lastSeg);
				breakInfo = null;
				DecodedText.release(paragraphContent);
				return lastAdj;
			}

			// Remaining alignments fall through to break-point collection.
			if (isWeightedLayout && lastSeg > 0)
			{
				setRight(-lastSeg);
			}
		}

		if (alignment == 3)
		{
			char ch = paragraphContent.last();
			char prev;
			// The line ends in a break character and either the level is at least 0xf or something
			// follows endOffset. No space is distributed in that case.
			if ((ch == '\n' || ch == '\r' || (para.level >= 0xf && ch == 0x000E)
				|| (para.emboss && (ch == 0x000b || ch == 0x000f || ch == 0x000c))
				|| (!para.emboss && ch == 0x000c
					&& (paragraphContent.length <= 2
						|| (prev = paragraphContent.charAt(paragraphContent.start + paragraphContent.length - 2)) == '\n'
						|| prev == '\r')))
				&& (para.level >= 0xf
					|| (para.level < 0xf && findFirstAfter(master, endOffset, true) != null)))
			{
				// The origin moves only when exactly one of justified and weighted holds.
				if ((justified && !isWeightedLayout) || (!justified && isWeightedLayout))
				{
					this.origin = maxLineWidth - consumed;
				}
				breakInfo = null;
				DecodedText.release(paragraphContent);
				return lastAdj;
			}
		}

		// The inner scan stops at this count, so leading spaces never become break points.
		int hyphenInset = countLeadingSpaces(paragraphContent, pOffset);
		boolean isStartSpan = true;
		// Less than one unit of space is not spread, and breakInfo is dropped.
		if (rem < 1)
		{
			breakInfo = null;
			DecodedText.release(paragraphContent);
			return lastAdj;
		}
		if (breakInfo == null)
		{
			breakInfo = new BufferState();
		}
		else
		{
			// The existing BufferState is reused with its fields cleared.
			breakInfo.threshold = 0;
			breakInfo.values = null;
			breakInfo.indices = null;
		}
		boolean distributeFirst = alignment == 3;
		Vector tmpBreaks = new Vector();
		TextSpacingAdjuster info = null;

		boolean flag = false;
		boolean inlineOnly = allInlineObjects();
		while (candidate != null && !flag)
		{
			long start = candidate.getStartOffset(master);
			boolean segmentBreak = ((app.geom.render.CellRef) candidate).isBreakAfter();
			long seEndOffset = start + ((app.geom.render.CellRef) candidate).getLength();
			if (((app.geom.render.CellRef) candidate).getPartCount() > 0)
			{
				if (info == null)
				{
					info = (TextSpacingAdjuster) master.getHandler(21);
				}
				if (this.breakOffsets == null)
				{
					this.breakOffsets = new Vector();
				}
				long endOffset1 = info.endOfKind(candidate);
				// Start and end pairs relative to pOffset are appended here and never cleared in
				// this method.
				this.breakOffsets.add(Integer.valueOf((int) (start - pOffset)));
				this.breakOffsets.add(Integer.valueOf((int) (endOffset1 - pOffset)));
				if (isStartSpan)
				{
					isStartSpan = false;
				}
				else
				{
					tmpBreaks.add(Integer.valueOf((int) (endOffset1 - pOffset)));
				}
				// Grouped runs are skipped as a whole via prevSameKind.
				candidate = info.prevSameKind(candidate);
			}
			else if (isInlineObject(candidate) && !inlineOnly)
			{
				app.geom.render.LayoutNode prev = isWeightedLayout ? candidate.getNext() : candidate.getPrevious();
				if (isStartSpan)
				{
					isStartSpan = false;
				}
				else if (prev != null && !isInlineObject(prev))
				{
					// A break is added before an inline object only when its neighbour is not also
					// one.
					tmpBreaks.add(Integer.valueOf((int) (seEndOffset - pOffset - 1)));
				}
				candidate = isWeightedLayout ? candidate.getPrevious() : candidate.getNext();
			}
			else
			{
				int i = (int) (paragraphContent.start + start - pOffset);
				int end = (int) ((seEndOffset - start) + i - 1);
				boolean inline = ((app.geom.render.CellRef) candidate).getRunCount() > 0
					|| FontLayoutUtil.testBit(((app.geom.render.CellRef) candidate).getStyleFlags(), (byte) 1);
				if (isStartSpan)
				{
					char ch0 = paragraphContent.charAt(end);
					if (ch0 == 0x0009)
					{
						// A tab in the first span stops break collection entirely.
						break;
					}

					else if (ch0 >= 0x000a && ch0 <= 0x000f)
					{
						// Control characters 0x0a to 0x0f at the line end are skipped unless
						// distributing.
						if (!distributeFirst)
						{
							candidate = isWeightedLayout ? candidate.getPrevious() : candidate.getNext();
							continue;
						}
						break;
					}
					else if (!cs.hiddenShape && !cs.pathCached && FontFeatureUtil.isKind(((app.geom.render.CellRef) candidate).getKindCode(), (byte) 1))
					{
						// A trailing kind 1 run returns its extent to rem instead of taking
						// breaks.
						rem += candidate.getExtent();
						candidate = isWeightedLayout ? candidate.getPrevious() : candidate.getNext();
						continue;
					}
					else if (inline)
					{
						candidate = isWeightedLayout ? candidate.getPrevious() : candidate.getNext();
						isStartSpan = false;
						continue;
					}
					else
					{
						isStartSpan = false;
						if (isAtParagraphEnd())
						{
							// At paragraph end the last character is excluded from the scan.
							end--;
						}
					}
				}
				else if (candidate.getIndex() == 0x00000045)
				{
					tmpBreaks.add(Integer.valueOf((int) (seEndOffset - pOffset - 1)));
					candidate = isWeightedLayout ? candidate.getPrevious() : candidate.getNext();
					continue;
				}

				for (int j = end; j >= i && (j - (pOffset - paragraphContent.spanBase)) >= hyphenInset; j--)
				{
					char ch = paragraphContent.charAt(j);
					if (ch == 0x0009)
					{
						// A tab ends the whole outer loop, not just this run.
						flag = true;
						break;
					}
					if (para.endOffset == 2)
					{
						if (inline)
						{
							break;
						}
						// A space at the very start of the content ends this span's scan.
						if (paragraphContent.base == start && ch == ' ')
						{
							isStartSpan = false;
							break;
						}
						if (!isStartSpan)
						{
							boolean breaker = true;
							boolean state = segmentBreak;
							if (ch != ' ')
							{
								boolean addIt = inline;
								if (j == i + (seEndOffset - start) - 1)
								{
									app.geom.render.LayoutNode tNext = isWeightedLayout ? candidate.getNext() : candidate.getPrevious();
									if (tNext != null)
									{
										addIt = ((app.geom.render.CellRef) tNext).getRunCount() > 0
											|| FontLayoutUtil.testBit(((app.geom.render.CellRef) tNext).getStyleFlags(), (byte) 1);
									}
									state = tNext != null ? ((app.geom.render.CellRef) tNext).isBreakAfter() : state;
								}
								boolean breakBefore = true;
								boolean breakAfter = true;
								if (cs.charClasses != null)
								{
									// charClasses is indexed relative to startOffset, so
									// breakBefore and breakAfter test positions j and j + 1.
									breakBefore = FontUtils.allowsLineBreak(
										cs.charClasses.valueAt(j + this.startOffset - paragraphContent.start));
									breakAfter = FontUtils.allowsLineBreak(
										cs.charClasses.valueAt(j + 1 + this.startOffset - paragraphContent.start));
								}
								// No break is added next to inline content. When distributing,
								// none is added either when neither side allows one.
								if (addIt || distributeFirst && !FontUtils.canBreakAt(ch, segmentBreak) && !breakBefore
									&& j + 1 < paragraphContent.getEndIndex()
									&& (!FontUtils.canBreakAt(paragraphContent.charAt(j + 1), state) || !breakAfter))
								{
									breaker = false;
								}
							}
							if (breaker || (alignment == 4 && !FontFeatureUtil.isWhitespace(ch)))
							{
								tmpBreaks.add(Integer.valueOf(j - paragraphContent.start));
							}
						}
						isStartSpan = false;
					}
					else
					{
						if (inline)
						{
							if (!isStartSpan)
							{
								app.geom.render.LayoutNode tNext = isWeightedLayout ? candidate.getNext() : candidate.getPrevious();
								if (FontUtils.canBreakAt(
									paragraphContent.charAt((int) (paragraphContent.start
										+ tNext.getStartOffset(master) - pOffset)),
									((app.geom.render.CellRef) tNext).isBreakAfter())
									&& !FontLayoutUtil.testBit(((app.geom.render.CellRef) tNext).getStyleFlags(),
										(byte) 1))
								{
									tmpBreaks.add(Integer.valueOf((int) (seEndOffset - pOffset - 1)));
								}
							}
							break;
						}
						else if (paragraphContent.base == start && ch == ' ')
						{
							isStartSpan = false;
							break;
						}
						else if (!isStartSpan)
						{
							boolean addBreak = false;
							boolean lastIn = segmentBreak;
							if (j == i + (seEndOffset - start) - 1)
							{
								app.geom.render.LayoutNode lastPart = isWeightedLayout ? candidate.getNext() : candidate.getPrevious();
								lastIn = lastPart != null ? ((app.geom.render.CellRef) lastPart).isBreakAfter()
									: segmentBreak;
							}
							if (ch == ' '
								|| FontUtils.canBreakAt(ch, segmentBreak)
								|| (j + 1 < paragraphContent.getEndIndex()
									&& ((paragraphContent.charAt(j + 1) == ' ')
										|| FontUtils.canBreakAt(paragraphContent.charAt(j + 1), lastIn))))
							{
								addBreak = true;
							}
							if (addBreak || (alignment == 4 && !FontFeatureUtil.isWhitespace(ch)))
							{
								tmpBreaks.add(Integer.valueOf(j - paragraphContent.start));
							}
						}
						isStartSpan = false;
					}
				}
				candidate = isWeightedLayout ? candidate.getPrevious() : candidate.getNext();
			}
		}
		int breakCount = tmpBreaks.size();
		// A line with no breaks under a parent of index 41 keeps no break state.
		if (breakCount == 0 && getParent().getIndex() == 41)
		{
			breakInfo = null;
		}
		else if (breakCount > 0)
		{
			breakInfo.indices = new int[breakCount];
			for (int j = 0; j < breakCount; j++)
			{
				// Breaks were collected in scan order, so they are stored reversed. The loop below
				// walks runs from getFirst and only advances j while the index falls inside the
				// current run, so it needs them in that order.
				breakInfo.indices[breakCount - j - 1] = ((Integer) tmpBreaks.get(j)).intValue();
			}
			tmpBreaks.clear();
			// breakCount is at least 1 here, so the division is safe. For example, rem 12 over 4
			// breaks gives 3 per break.
			breakInfo.threshold = rem / breakCount;
			float isAutoFill = 0;
			app.geom.render.LayoutNode fi = getFirst();
			int j = 0;
			int k = 0;
			while (fi != null)
			{
				int count = 0;
				long fOffset = fi.getStartOffset(master);
				long se_end = fOffset + ((app.geom.render.CellRef) fi).getLength();
				int fbreak = (int) (paragraphContent.start + fOffset - pOffset);
				// Each run is shifted by the spacing-before total of the runs before it, not
				// counting its own.
				fi.setRight(isAutoFill + fi.getX4());

				fOffset -= pOffset;
				se_end -= pOffset;
				while (j < breakCount && breakInfo.indices[j] >= fOffset
					&& breakInfo.indices[j] < se_end)
				{
					j++;
					count++;
				}
				// Each run widens by its share of the extra space. A run holding 2 breaks with
				// threshold 3 grows by 6.
				fi.setTop(fi.getWidth() + count * breakInfo.threshold);
				isAutoFill += fi.getSpacingBefore((byte) 1);
				fi = fi.getNext();
			}
			// The distributed space now belongs to the line, so consumed grows by the full rem.
			consumed += rem;
		}
		else
		{
			// breakInfo is kept only when values were set outside this method.
			if (breakInfo.values == null)
			{
				breakInfo = null;
			}
			if (distributeFirst)
			{
				if (para.endOffset == 2)
				{
					// With no break points, the leftover space is split evenly to centre the
					// content.
					origin += rem / 2;
				}
				else if ((justified && !isWeightedLayout) || (!justified && isWeightedLayout))
				{
					origin += rem;
				}
			}
			else
			{
				origin += rem / 2;
			}
		}

		DecodedText.release(paragraphContent);
		return lastAdj;
	}

	private int lineMode;

    /** Moves the line and its box to fit the paragraph's line spacing and document grid. */
    protected void applyLineSpacing(CharStyle charStyle, ParaStyle paraStyle, ShapeStyle paraAttribute,
            LayoutNode box, short direction, float naturalHeight, float fixedHeight, float padding)
    {
        float extraSpace = 0.0F;
        long spacingFlags = AttrUtil.getSpacingFlags(getAttributeKey(getDocument()));
        // Grid snapping needs the paragraph's gridSnap, a non-zero gridType and useDocGrid. The
        // two listed spacing-flag values turn it off.
        int snapToGrid = paraAttribute.gridSnap && paraStyle.bulletType != 0
                && spacingFlags != 1152921504606846976L && spacingFlags != 2305843009213693952L
                && paraStyle.useDocGrid ? 1 : 0;
        // Grid snapping and spacing rules 3 and 4 measure from fixedHeight, and every other case
        // uses naturalHeight.
        float baseHeight = snapToGrid == 0 && paraAttribute.arrowType != 3 && paraAttribute.arrowType != 4
                ? naturalHeight : fixedHeight;
        // A null box counts as zero height, so maxHeight is never below baseHeight.
        float maxHeight = Math.max(baseHeight, box != null ? box.getContentHeight() : 0.0F);
        if (snapToGrid != 0)
        {
            float spacing = paraAttribute.rotation;
            float pitch = paraStyle.gridPitch;
            if (paraAttribute.arrowType == 3)
            {
                if (spacing <= 0.0F)
                {
                    return;
                }
                float gridHeight;
                // This finds the smallest multiple of pitch that is at least maxHeight, starting
                // from one pitch. Pitch 18 and maxHeight 40 give 54. Pitch must be positive here,
                // or the loop does not end once maxHeight exceeds it.
                for (gridHeight = pitch; maxHeight > gridHeight; gridHeight += pitch)
                {
                }
                if (spacing > gridHeight)
                {
                    gridHeight = spacing;
                }
                // Exact spacing larger than both the content and one pitch puts the whole gap on
                // one side: above for direction 0, below otherwise. Smaller spacing is centred
                // instead.
                if (spacing > maxHeight && spacing > pitch)
                {
                    float delta = gridHeight - maxHeight;
                    if (direction == 0)
                    {
                        setY(getOffsetY() + delta);
                        setTopSpace(getTopSpace() + delta);
                        if (box != null)
                        {
                            box.setY(box.getOffsetY() + delta);
                            box.setTopSpace(box.getTopSpace() + delta);
                        }
                    }
                    else
                    {
                        setY(getOffsetY() - delta);
                        setBottomSpace(getBottomSpace() + delta);
                        if (box != null)
                        {
                            box.setY(box.getOffsetY() - delta);
                            box.setBottomSpace(box.getBottomSpace() + delta);
                        }
                    }
                }
                else
                {
                    // Padding moves from the top share to the bottom share only when the half gap
                    // exceeds it. With delta 7 and padding 3, the top grows by 4 and the bottom by
                    // 10.
                    float delta = (gridHeight - maxHeight) / 2.0F;
                    if (delta > padding)
                    {
                        if (direction == 0)
                        {
                            setY(getOffsetY() + delta - padding);
                            setTopSpace(getTopSpace() + delta - padding);
                            setBottomSpace(getBottomSpace() + delta + padding);
                            if (box != null)
                            {
                                box.setY(box.getOffsetY() + delta - padding);
                                box.setTopSpace(box.getTopSpace() + delta - padding);
                                box.setBottomSpace(box.getBottomSpace() + delta + padding);
                            }
                        }
                        else
                        {
                            setY(getOffsetY() - delta + padding);
                            setTopSpace(getTopSpace() + delta + padding);
                            setBottomSpace(getBottomSpace() + delta - padding);
                            if (box != null)
                            {
                                box.setY(box.getOffsetY() - delta + padding);
                                box.setTopSpace(box.getTopSpace() + delta + padding);
                                box.setBottomSpace(box.getBottomSpace() + delta - padding);
                            }
                        }
                    }
                    else if (direction == 0)
                    {
                        setY(getOffsetY() + delta);
                        setTopSpace(getTopSpace() + delta);
                        setBottomSpace(getBottomSpace() + delta);
                        if (box != null)
                        {
                            box.setY(box.getOffsetY() + delta);
                            box.setTopSpace(box.getTopSpace() + delta);
                            box.setBottomSpace(box.getBottomSpace() + delta);
                        }
                    }
                    else
                    {
                        setY(getOffsetY() - delta);
                        setTopSpace(getTopSpace() + delta);
                        setBottomSpace(getBottomSpace() + delta);
                        if (box != null)
                        {
                            box.setY(box.getOffsetY() - delta);
                            box.setTopSpace(box.getTopSpace() + delta);
                            box.setBottomSpace(box.getBottomSpace() + delta);
                        }
                    }
                }
            }
            else if (paraAttribute.arrowType == 4)
            {
                if (spacing <= 0.0F)
                {
                    return;
                }
                distributeSpace(charStyle, paraAttribute, box, baseHeight, spacing - maxHeight, direction);
            }
            else
            {
                // Rules 0, 1 and 2 mean 1, 1.5 and 2 grid lines. Any other rule uses the
                // attribute's spacing as a multiplier of at least 1.
                if (paraAttribute.arrowType == 0)
                {
                    spacing = 1.0F;
                }
                else if (paraAttribute.arrowType == 1)
                {
                    spacing = 1.5F;
                }
                else if (paraAttribute.arrowType == 2)
                {
                    spacing = 2.0F;
                }
                else if (spacing < 1.0F)
                {
                    spacing = 1.0F;
                }
                // With no pitch the content height itself becomes the grid step, so the rounded
                // line count comes out as 1.
                if (pitch <= 0.0F)
                {
                    pitch = maxHeight;
                }
                // number of grid lines the content needs, rounded up
                float lines = (float) (int) (maxHeight / DlgUtility.POINT_TO_PIXEL * 20.0F)
                        / (int) (pitch / DlgUtility.POINT_TO_PIXEL * 20.0F);
                // Both heights are divided by DlgUtility.POINT_TO_PIXEL, scaled by 20 and
                // truncated to ints before dividing, then rounded up. For example, 500 over 360
                // gives 1.39, which becomes 2 grid lines.
                if (lines > (int) lines)
                {
                    lines = (int) lines + 1;
                }
                // Half the gap between the grid-rounded height and the content is added on each
                // side. With lines 2, spacing 1.5, pitch 18 and maxHeight 25, delta is (36 - 25) /
                // 2 = 5.5.
                float delta = (Math.max(lines, spacing) * pitch - maxHeight) / 2.0F;
                if (delta > padding)
                {
                    if (direction == 0)
                    {
                        setY(getOffsetY() + delta - padding);
                        setTopSpace(getTopSpace() + delta - padding);
                        setBottomSpace(getBottomSpace() + delta + padding);
                        if (box != null)
                        {
                            box.setY(box.getOffsetY() + delta - padding);
                            box.setTopSpace(box.getTopSpace() + delta - padding);
                            box.setBottomSpace(box.getBottomSpace() + delta + padding);
                        }
                    }
                    else
                    {
                        // Layout type 7 moves the line down rather than up in the reverse
                        // direction.
                        if (paraStyle.layoutType == 7)
                        {
                            setY(getOffsetY() + delta + padding);
                        }
                        else
                        {
                            setY(getOffsetY() - delta + padding);
                        }
                        setTopSpace(getTopSpace() + delta + padding);
                        setBottomSpace(getBottomSpace() + delta - padding);
                        if (box != null)
                        {
                            box.setY(box.getOffsetY() + delta + padding);
                            box.setTopSpace(box.getTopSpace() + delta + padding);
                            box.setBottomSpace(box.getBottomSpace() + delta - padding);
                        }
                    }
                }
                else if (direction == 0 && paraStyle.layoutType != 7)
                {
                    setY(getOffsetY() + delta);
                    setTopSpace(getTopSpace() + delta);
                    setBottomSpace(getBottomSpace() + delta);
                    if (box != null)
                    {
                        box.setY(box.getOffsetY() + delta);
                        box.setTopSpace(box.getTopSpace() + delta);
                        box.setBottomSpace(box.getBottomSpace() + delta);
                    }
                }
                else if (paraStyle.layoutType == 7)
                {
                    setY(getOffsetY() + delta + padding);
                    setTopSpace(getTopSpace() + delta + padding);
                    setBottomSpace(getBottomSpace() + delta - padding);
                    if (box != null)
                    {
                        box.setY(box.getOffsetY() + delta + padding);
                        box.setTopSpace(box.getTopSpace() + delta + padding);
                        box.setBottomSpace(box.getBottomSpace() + delta - padding);
                    }
                }
                else
                {
                    setY(getOffsetY() - delta + padding);
                    setTopSpace(getTopSpace() + delta + padding);
                    setBottomSpace(getBottomSpace() + delta - padding);
                    if (box != null)
                    {
                        box.setY(box.getOffsetY() + delta + padding);
                        box.setTopSpace(box.getTopSpace() + delta + padding);
                        box.setBottomSpace(box.getBottomSpace() + delta - padding);
                    }
                }
            }
            // The grid path ends here, so the rule switch below only runs without snapping. Rule 4
            // never adds padding to the width.
            if (paraAttribute.arrowType != 4)
            {
                width += padding;
            }
            return;
        }
        // This sets extra space per rule: 1 adds half the base height, 2 adds a full base height,
        // 3 adds whatever exceeds the content, and 4 can go negative. Rule 5 adds the base height
        // times the multiplier minus one, so base 20 at 1.2 adds 4.
        switch (paraAttribute.arrowType)
        {
            case 1:
                extraSpace = baseHeight / 2.0F;
                break;
            case 2:
                extraSpace = baseHeight;
                break;
            case 3:
                extraSpace = Math.max(maxHeight, paraAttribute.rotation) - maxHeight;
                break;
            case 4:
                // Exact spacing that is zero or negative is treated as 1, so the line shrinks to
                // almost nothing.
                extraSpace = paraAttribute.rotation > 0.0F ? paraAttribute.rotation - maxHeight : 1.0F - maxHeight;
                break;
            case 5:
                if (paraAttribute.rotation <= 0.0F)
                {
                    extraSpace = baseHeight;
                    break;
                }
                // In compat mode, a layout type 1 multiplier below 1 also sets rightInset to a
                // seventh of the base height, so base 14 gives 2.
                if (AppConfig.isCompatMode() && paraStyle.layoutType == 1 && paraAttribute.rotation < 1.0F)
                {
                    extraSpace = baseHeight * paraAttribute.rotation - baseHeight;
                    rightInset = baseHeight / 7.0F;
                    break;
                }
                extraSpace = baseHeight * paraAttribute.rotation - baseHeight;
                break;
            default:
                break;
        }
        // Positive space is placed by rule and direction. Negative space always goes through
        // distributeSpace, and zero only does so in the compat case below.
        if (extraSpace > 0.0F)
        {
            if (paraAttribute.arrowType == 3)
            {
                // At-least spacing keeps padding on the opposite side from the added space when
                // the space exceeds it.
                if (extraSpace > padding)
                {
                    if (direction == 0)
                    {
                        setY(getOffsetY() + extraSpace - padding);
                        setTopSpace(getTopSpace() + extraSpace - padding);
                        setBottomSpace(getBottomSpace() + padding);
                        if (box != null)
                        {
                            box.setY(box.getOffsetY() + extraSpace - padding);
                            box.setTopSpace(box.getTopSpace() + extraSpace - padding);
                            box.setBottomSpace(box.getBottomSpace() + padding);
                        }
                    }
                    else
                    {
                        setTopSpace(getTopSpace() + padding);
                        setBottomSpace(getBottomSpace() + extraSpace - padding);
                        if (box != null)
                        {
                            box.setTopSpace(box.getTopSpace() + padding);
                            box.setBottomSpace(box.getBottomSpace() + extraSpace - padding);
                        }
                    }
                }
                else if (direction == 0)
                {
                    setY(getOffsetY() + extraSpace);
                    setTopSpace(getTopSpace() + extraSpace);
                    if (box != null)
                    {
                        box.setY(box.getOffsetY() + extraSpace);
                        box.setTopSpace(box.getTopSpace() + extraSpace);
                    }
                }
                else
                {
                    setBottomSpace(getBottomSpace() + extraSpace);
                    if (box != null)
                    {
                        box.setBottomSpace(box.getBottomSpace() + extraSpace);
                    }
                }
            }
            else if (paraAttribute.arrowType == 4)
            {
                distributeSpace(charStyle, paraAttribute, box, baseHeight, extraSpace, direction);
            }
            else if (direction == 0)
            {
                // Rules 1, 2 and 5 normally add space below the line, but a flipped document type
                // adds it above. The reverse direction swaps both.
                if (LayoutUtil.isFlipped(getDocument().getDocType()))
                {
                    setY(getOffsetY() + extraSpace);
                    setTopSpace(getTopSpace() + extraSpace);
                    if (box != null)
                    {
                        box.setY(box.getOffsetY() + extraSpace);
                        box.setTopSpace(box.getTopSpace() + extraSpace);
                    }
                }
                else
                {
                    setBottomSpace(getBottomSpace() + extraSpace);
                    if (box != null)
                    {
                        box.setBottomSpace(box.getBottomSpace() + extraSpace);
                    }
                }
            }
            else if (LayoutUtil.isFlipped(getDocument().getDocType()))
            {
                setBottomSpace(getBottomSpace() + extraSpace);
                if (box != null)
                {
                    box.setBottomSpace(box.getBottomSpace() + extraSpace);
                }
            }
            else
            {
                setY(getOffsetY() + extraSpace);
                setTopSpace(getTopSpace() + extraSpace);
                if (box != null)
                {
                    box.setY(box.getOffsetY() + extraSpace);
                    box.setTopSpace(box.getTopSpace() + extraSpace);
                }
            }
        }
        else if (extraSpace < 0.0F)
        {
            distributeSpace(charStyle, paraAttribute, box, baseHeight, extraSpace, direction);
        }
        else if (AppConfig.isCompatMode() && paraAttribute.arrowType == 0 && layoutKind == 3
                && paraStyle.layoutType == 2 && paraAttribute.extraSpacing == 0.0F)
        {
            // This applies only when nothing was added. Base 16 gives a right inset of 1.0 and a
            // left inset of 1.44.
            rightInset = 0.125F * baseHeight / 2.0F;
            leftInset = 0.18F * baseHeight / 2.0F;
            distributeSpace(charStyle, paraAttribute, box, baseHeight, extraSpace, direction);
        }
        // Width gains the padding only when the extra space is smaller than it.
        if (paraAttribute.arrowType != 4 && extraSpace < padding)
        {
            width += padding;
        }
    }

    /**
     * This spreads a possibly negative amount per spaceAlign. 0 puts it below (above in reverse),
     * 1 splits it evenly, 2 and 4 follow the ascent ratio, and 3 puts it above (below in reverse).
     * The top and bottom shares always add up to the amount given.
     */
    private void distributeSpace(CharStyle charStyle, ShapeStyle paraAttribute, LayoutNode box,
            float baseHeight, float space, short direction)
    {
        switch (paraAttribute.spaceAlign)
        {
            case 0:
                if (direction == 0)
                {
                    setBottomSpace(getBottomSpace() + space);
                    if (box != null)
                    {
                        box.setBottomSpace(box.getBottomSpace() + space);
                    }
                    break;
                }
                setY(getOffsetY() + space);
                setTopSpace(getTopSpace() + space);
                if (box != null)
                {
                    box.setY(box.getOffsetY() + space);
                    box.setTopSpace(box.getTopSpace() + space);
                }
                break;
            case 1:
            {
                float half = space / 2.0F;
                setY(getOffsetY() + half);
                setTopSpace(getTopSpace() + half);
                setBottomSpace(getBottomSpace() + half);
                if (box != null)
                {
                    box.setY(box.getOffsetY() + half);
                    box.setTopSpace(box.getTopSpace() + half);
                    box.setBottomSpace(box.getBottomSpace() + half);
                }
                break;
            }
            case 2:
            case 4:
            {
                float unused = 0.0F;
                float shift;
                // With no width limit, the share above follows ascent over baseHeight, which must
                // be non-zero. Space 6, ascent 15 and base 20 put 4.5 above and 1.5 below.
                if (limitWidth == Float.MAX_VALUE)
                {
                    shift = space * ascent / baseHeight;
                }
                else
                {
                    if (space < 0.0F)
                    {
                        limitWidth = -limitWidth;
                    }
                    shift = limitWidth * 0.4F + (space - limitWidth) * ascent / baseHeight;
                    if (space > 0.0F)
                    {
                        shift += baseHeight * (charStyle.widowControl ? 0.05F : 0.1F);
                    }
                }
                if (direction == 0)
                {
                    setY(getOffsetY() + shift);
                    setTopSpace(getTopSpace() + shift);
                    setBottomSpace(getBottomSpace() + space - shift);
                    if (box != null)
                    {
                        box.setY(box.getOffsetY() + shift);
                        box.setTopSpace(box.getTopSpace() + shift);
                        box.setBottomSpace(box.getBottomSpace() + space - shift);
                    }
                    break;
                }
                setY(getOffsetY() + space - shift);
                setTopSpace(getTopSpace() + space - shift);
                setBottomSpace(getBottomSpace() + shift);
                if (box != null)
                {
                    box.setY(box.getOffsetY() + space - shift);
                    box.setTopSpace(box.getTopSpace() + space - shift);
                    box.setBottomSpace(box.getBottomSpace() + shift);
                }
                break;
            }
            case 3:
                if (direction == 0)
                {
                    setY(getOffsetY() + space);
                    setTopSpace(getTopSpace() + space);
                    if (box != null)
                    {
                        box.setY(box.getOffsetY() + space);
                        box.setTopSpace(box.getTopSpace() + space);
                    }
                    break;
                }
                setBottomSpace(getBottomSpace() + space);
                if (box != null)
                {
                    box.setBottomSpace(box.getBottomSpace() + space);
                }
                break;
            default:
                break;
        }
    }

	public void setEnabled(boolean enable) {
		// The enabled state is held in cellFixed.
		cellFixed = enable;
	}

	public boolean isEnabled() {
		return cellFixed;
	}

	@Override
	public byte getBreakType() {
		// The break type is kept in align.
		return align;
	}

	@Override
	public float getAscent() {
		// This reports ascent4, not the protected ascent field.
		return ascent4;
	}

	@Override
	public float measureRun(TextFontMetrics metrics, long startOffset,
			float extent, CharStyle charStyle, ParaStyle intervalStyle,
			ShapeStyle paraAttribute, DocumentModel help) {
		// Measuring from outside always validates.
		return computeRemaining(metrics, startOffset, extent, charStyle, intervalStyle,
				paraAttribute, help, true);		
	}

	/**
	 * Offsets are cast to int before measuring. The result is the part of extent left after the
	 * measured width, or 0 whenever no measuring applies.
	 */
	public float computeRemaining(TextFontMetrics metrics, long startOffset, float extent,
			CharStyle charStyle, ParaStyle intervalStyle, ShapeStyle paraAttribute,
			DocumentModel help, boolean validate) {

		// Hosts with index 41 never report a width.
		if (getHost().getIndex() == 41)
			return 0;
		// Before the layout is ready, the stored per-offset table answers instead, or 0 when there
		// is none.
		if (!layoutReady) {
			 if (layoutParams == null)
	            {
	                return 0;
	            }
	            else
	            {
	                return layoutParams.getValue(startOffset);
	            }
		}
       

		if (charStyle != null && paraAttribute != null && !hasBreak) {
			float endWidth = 0.0F;
			if (charStyle.kerned || charStyle.wrapped || paraAttribute.printable || paraAttribute.editable || paraAttribute.grouped)
			{
				// endOffset 1 measures with the given font metrics. Other values measure without
				// them and without the interval style.
				if (charStyle.endOffset == 1)
				{
					endWidth = extent - LineMeasurer.measureWithFont(metrics, (int) startOffset, extent, this, charStyle, intervalStyle, paraAttribute, help, validate);
				}
				else
				{
					endWidth = extent - LineMeasurer.measureWidth((int) startOffset, extent, this, charStyle, null, paraAttribute, help, validate);
				}
				return endWidth;
			}else
			{
				return 0;
			}			
		}else if (paraAttribute != null && paraAttribute.runList!= null) {
            return paraAttribute.runList.getWidth(startOffset);
        }
        else
        {
            return 0;
        }	
	}

    public void layoutRange(long startOffset, long docOffset, float maxWidth, CharStyle charStyle,
            ParaStyle paraStyle, ShapeStyle paraAttribute, FormatOptions options,
            byte rulerFlag, int endCp, long cpStyleId)
    {
        // These defaults are shared with layoutRangeWithLists: no back flag, layout flag -1, level
        // 0 and an unbounded second style id. The returned list is dropped.
        layoutSegment(startOffset, docOffset, 0, maxWidth, charStyle, paraStyle,
                paraAttribute, options, rulerFlag, endCp, null, null, null,
                cpStyleId, -1, 0, Long.MAX_VALUE);
    }

    public void layoutRangeWithLists(long startOffset, long docOffset, float maxWidth, CharStyle charStyle,
            ParaStyle paraStyle, ShapeStyle paraAttribute, FormatOptions options,
            byte rulerFlag, int endCp, List list1, List list2, long cpStyleId)
    {
        layoutSegment(startOffset, docOffset, 0, maxWidth, charStyle, paraStyle,
                paraAttribute, options, rulerFlag, endCp, list1, list2, null,
                cpStyleId, -1, 0, Long.MAX_VALUE);
    }

    /**
     * endOffset 1 or 2 takes the complex path, which is the only one that replaces list3. The
     * simple path only runs when one of the kerned, wrapped, printable, editable or grouped flags
     * is set. Otherwise nothing is laid out and list3 comes back unchanged.
     */
    public List layoutSegment(long startOffset, long docOffset, int backFlag, float maxWidth,
            CharStyle charStyle, ParaStyle paraStyle, ShapeStyle paraAttribute,
            FormatOptions options, byte rulerFlag, int endCp, List list1,
            List list2, List list3, long cpStyleId, int layoutFlag, int level,
            long cpStyleId2)
    {
        if ((charStyle.endOffset == 1) || (charStyle.endOffset == 2))
        {
            // Java binds && tighter than ||, so the marginA and cpStyleId tests only count
            // together, while layoutFlag 6 or zOrder alone is enough to take this early return.
            if ((paraStyle.marginA == 1) &&
                ((cpStyleId == 5764607523034234880L) || (cpStyleId == 0L)) ||
                (layoutFlag == 6) || (paraAttribute.zOrder == true))
            {
                // The width is read one position before the range start, relative to docOffset. A
                // negative stored width is cleared and then added to the owner run's bottom for
                // type 0, or to its top for types 2 and 3. Other types only get the clear.
                float tempWidth = paraAttribute.runList.getWidth(startOffset - docOffset - 1L);
                if (tempWidth < 0.0F)
                {
                    paraAttribute.runList.clearWidth(startOffset - docOffset - 1L);
                    app.geom.render.LayoutNode tempAttri4 = getOwnerRun();
                    if (tempAttri4 != null)
                    {
                        short typeTemp = tempAttri4.getType();
                        if (typeTemp == 0)
                        {
                            tempAttri4.setBottom(tempAttri4.getBottom() + tempWidth);
                        }
                        else if ((typeTemp == 2) || (typeTemp == 3))
                        {
                            tempAttri4.setTop(tempAttri4.getY() + tempWidth);
                        }
                    }
                }
                return list3;
            }
            // Line style 3 together with widow control skips layout entirely on both paths.
            if ((paraAttribute.lineStyle == 3) && (charStyle.widowControl == true))
            {
                return list3;
            }
            list3 = LineMeasurer.layoutComplex((int) (startOffset - docOffset),
                    backFlag, maxWidth, this, charStyle, paraStyle, paraAttribute, options, rulerFlag,
                    endCp, list1, list2, list3, level, cpStyleId2);
            return list3;
        }
        if ((charStyle.kerned) || (charStyle.wrapped) || (paraAttribute.printable) ||
            (paraAttribute.editable) || (paraAttribute.grouped))
        {
            // Unkerned runs, marginA 1 or zOrder only close the line without measuring. finishLine
            // runs on both simple outcomes.
            if ((!charStyle.kerned) || (paraStyle.marginA == 1) || (paraAttribute.zOrder))
            {
                float tempWidth = paraAttribute.runList.getWidth(startOffset - docOffset - 1L);
                if (tempWidth < 0.0F)
                {
                    paraAttribute.runList.clearWidth(startOffset - docOffset - 1L);
                    app.geom.render.LayoutNode tempAttri4 = getOwnerRun();
                    if (tempAttri4 != null)
                    {
                        short typeTemp = tempAttri4.getType();
                        if (typeTemp == 0)
                        {
                            tempAttri4.setBottom(tempAttri4.getBottom() + tempWidth);
                        }
                        else if ((typeTemp == 2) || (typeTemp == 3))
                        {
                            tempAttri4.setTop(tempAttri4.getY() + tempWidth);
                        }
                    }
                }
                LineMeasurer.finishLine(this, paraAttribute);
                return list3;
            }
            if ((paraAttribute.lineStyle == 3) && (charStyle.widowControl == true))
            {
                return list3;
            }
            LineMeasurer.layoutSimple((int) (startOffset - docOffset), maxWidth, this, charStyle, paraStyle, paraAttribute, options,
                    rulerFlag, endCp, list1, list2);
            LineMeasurer.finishLine(this, paraAttribute);
            return list3;
        }
        return list3;
    }

	public OffsetValueTable getLineData()
	{
		return layoutParams;
	}

	public void setDeferred(boolean deferred) {
		this.deferred = deferred;
	}

	/**
	 * A deferred line counts as attached even without children.
	 */
	public boolean isAttached() {
		if(firstChild != null || deferred)
		{
			return true;
		}
		return false;
	}

	@Override
	public String toString()
	{
		return "Line :{[" + startOffset + "," + length +
		"][(x,y,h,w)" + x + "," + y
		+ "," + height + "," + width +  "][(t,l,b,r)" + topInset
		+ "," + leftInset + "," + bottomInset + "," + rightInset +
		"]}";
	}

    public float getLeading() {
        return leading;
    }

    public void setLeading(float f) {
        leading = f;
    }

    /** The space the line spacing or the document grid added above the line's content. */
    public float getTopSpace() {
        return topSpace;
    }

    public void setTopSpace(float space) {
        topSpace = space;
    }

    /** The space the line spacing or the document grid added below the line's content. */
    public float getBottomSpace() {
        return bottomSpace;
    }

    public void setBottomSpace(float space) {
        bottomSpace = space;
    }

    /**
     * Indices 13, 19 and 22 count as inline. Index 15 counts unless its layout mode is 2, and the
     * cast assumes every index 15 node is a TextRun.
     */
    private boolean isInlineObject(app.geom.render.LayoutNode p)
    {
        if (p == null)
            return false;
        int index = p.getIndex();
        if (index == 0)
            return false;
        else if (index == 19 || index == 22 || index == 13)
        {
            return true;
        }
        else if (index == 15)
        {
            if(((app.text.layout3.TextRun)p).getLayoutMode() == 2)
            {
                return false;
            }
            else
            {
                return true;
            }
        }
        return false;
    }

    /**
     * This walks backward from the last child and stops at the first non-inline node. A line with
     * no children returns false.
     */
    public boolean allInlineObjects()
    {
        boolean all = true;
        app.geom.render.LayoutNode p = getLastChild();
        if (p == null)
            return false;

        while (p!=null)
        {
            if(isInlineObject(p) == false)
            {
                all = false;
                break;
            }
            p = p.getPrevious();
        }
        return all;
    }

    /**
     * dirty2 and hasBreak are reset rather than copied, and the paints array is shared, not
     * cloned. Offsets, length, tables, caches, children, the lock and limitWidth keep this node's
     * own values.
     */
    public void copyFrom(LayoutNode node) {
        fixedExtent = node.fixedExtent;
        leading = node.leading;
        align = node.align;
        ascent4 = node.ascent4;
        dirty = node.dirty;
        ascent = node.ascent;
        cellFixed = node.cellFixed;
        compressed = node.compressed;
        alignment = node.alignment;
        dirty2 = false;
        hasBreak = false;
        deferred = node.deferred;
        lineAttr = node.lineAttr;
        paints = node.paints;
        x = node.x;
        y = node.y;
        width = node.width;
        height = node.height;
        leftInset = node.leftInset;
        rightInset = node.rightInset;
        topInset = node.topInset;
        bottomInset = node.bottomInset;
        layoutKind = node.layoutKind;
        ascent2 = node.ascent2;
        lineMode = node.lineMode;
    }

    public void setLineHeight(float extent) {
        this.fixedExtent = extent;
    }

    public float getLineHeight() {
        return this.fixedExtent;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }

    @Override
    public int getCount() {
        return this.flags;
    }

    @Override
    public void setMode(int flags) {
        this.flags = flags;
    }

	@Override
	public int getGlyphIndex(int offset) {

		// A missing cache and a missing entry both give 0, which reads the same as a stored glyph
		// index of 0.
		if(attributeCache == null)
		{
			return 0;
		}
		
		if(attributeCache!=null && attributeCache.size() > 0){
			 
			Integer tmpIndex = (Integer) attributeCache.get(offset);
	    	
	    	if(tmpIndex!=null){
	    	
	    		return tmpIndex.intValue();
	    	}
		}		
		
    	return 0;
    	
   }

	public void putIndexValue(int offset, int glyphIndex){
		
		// The cache is created on first store. Storing the same offset again replaces the earlier
		// index.
		if(attributeCache == null)
		{
			attributeCache = new java.util.Hashtable();
		}
		
		attributeCache.put(offset, glyphIndex);
	}

	public Vector getSegments()
	{
	    return breakOffsets;
	}

	public float extentWidth;

	private boolean fontUpdated;

	/**
	 * Measures the trailing whitespace of this line, then counts the positions at which the line
	 * can be justified.
	 */
	protected int countJustifiableSpaces(ShapeStyle shape, ParaStyle para, CharStyle style, boolean ignoreTrailing) {
		int type = getType();
		// Types 72 and 74 skip the text scan and give at most one point.
		if (type != 72 && type != 74) {
			DocumentModel doc = getDocument();
			long startOfs = getStartOffset(doc);
			long marked = TextEditUtil.getTypeBits(startOfs);
			AttrStyleManager ss = (AttrStyleManager) doc.getStyleManager();
			boolean midJoin = shape.hasGlow && para.bulletType == 3 && marked != 1152921504606846976L
					&& marked != 2305843009213693952L;
			boolean rtl = shape.shapeType == 1;
			if (midJoin) {
				// This writes into the caller's shape, and the value is read back at once. A
				// mid-join line gets lineStyle 0 or 2, so bulletMet below is false and non-word
				// characters are counted instead.
				shape.lineStyle = !rtl ? (byte) 0 : (byte) 2;
			}
			byte lineStyle = shape.lineStyle;
			float justifyWidth = 0;
			float whiteSpaceWidth = (decorator != null ? decorator.measureWidth() : 0) + totalWidth;
			int spaceCount = 0;
			boolean fromFirst = rtl && cellFixed;
			app.geom.render.LayoutNode c = fromFirst ? getFirstChild() : getLastChild();
			int k = -1;
			DecodedText reader = extractRangeText(doc, startOfs, startOfs + length - startOfs);
			boolean hasMore = true;
			if (!shape.hiddenShape) {
				for (; c != null; c = fromFirst ? c.getNext() : c.getPrevious()) {
					// k = -1 tells the boundary count below to start from the end of this run
					// instead of a position left by this scan.
					if (((CellRef) c).isCompressed() != rtl || isInlineObject(c)) {
						k = -1;
						break;
					}
					long startChar2 = c.getStartOffset(doc);
					long endChar2 = startChar2 + ((CellRef) c).getLength();
					boolean deleted = ss.isCollapsed(c.getAnchorInfo());
					int offset = (int) (reader.start + startChar2 - startOfs);
					k = (int) (endChar2 - startChar2 + offset - 1L);
					float spaceWidth = 0;
					float spaceWidth2 = 0;
					float spaceWidth3 = 0;
					float spaceWidth4 = 0;
					if (c.getType() == 0) {
						spaceWidth = ((TextRun7) c).getSpaceWidth(compressed);
						// The extra bulletSize is never added when marked equals either of the two
						// mark values.
						if ((para.marginA > 0 || para.bulletType == 3 && ((TextRun7) c).getStyle().wordSpacing)
								&& marked != 1152921504606846976L && marked != 2305843009213693952L) {
							spaceWidth += para.bulletSize;
						}
						spaceWidth3 = ((TextRun7) c).getMetrics().glyphWidth('\u3000', ((TextRun7) c).charStyle, true, 0);
						if (para.bulletType == 2 && ((TextRun7) c).getStyle().wordSpacing && marked != 1152921504606846976L
								&& marked != 2305843009213693952L) {
							spaceWidth3 += para.bulletSize - style.leftIndent;
						}
						spaceWidth2 = ((TextRun7) c).getMetrics().glyphWidth('\u2002', ((TextRun7) c).charStyle, true, 0);
						spaceWidth4 = ((TextRun7) c).getMetrics().glyphWidth('\u2003', ((TextRun7) c).charStyle, true, 0);
					}
					for (; k >= offset; k--) {
						char chr = reader.charAt(k);
						if (chr == ' ') {
							// Only the first space found takes its width from canJoin. Later
							// spaces use the width precomputed for the run.
							if (++spaceCount == 1 && c.getType() == 0) {
								boolean joined = canJoin('\0', '\0', this.startOffset + k - reader.start,
										((TextRun7) c).getMetrics().family.name);
								justifyWidth += deleted ? 0 : ((TextRun7) c).getSpaceWidth(joined);
							} else
								justifyWidth += deleted ? 0 : spaceWidth;
						} else if (chr == '\u2002') {
							spaceCount++;
							justifyWidth += deleted ? 0 : spaceWidth2;
						} else if (chr == '\u2003') {
							spaceCount++;
							justifyWidth += deleted ? 0 : spaceWidth4;
						} else if (chr == '\u3000') {
							spaceCount++;
							justifyWidth += deleted ? 0 : spaceWidth3;
						} else if (chr != 11 && chr != '\n' && chr != 13) {
							if (chr != 12 && chr != 14 && chr != 15) {
								hasMore = false;
								break;
							}
							spaceCount++;
						} else {
							spaceCount++;
							((CellRef) c).setTrailingWidth(GlyphSpacing.SPACE_WIDTH);
						}
					}
					if (!hasMore)
						break;
				}
			}

			int lastBoundary = 0;
			boolean bulletMet = lineStyle == 3;
			boolean scanOn = true;
			boolean first = true;
			TextSpacingAdjuster adj = null;
			int kindCount = 0;
			while (c != null && scanOn) {
				long startChar2 = c.getStartOffset(doc);
				long endChar2 = startChar2 + ((CellRef) c).getLength();
				int offset = (int) (reader.start + startChar2 - startOfs);
				boolean disabled = ((CellRef) c).isSplit();
				// A run whose style compares above this line's anchor is one unit: the adjuster
				// jumps to the other end of that kind. It adds one boundary, except when it is the
				// first unit met and the scan is not from the first child.
				if (ss.compareStyle(c.getAnchorInfo(), getAnchorInfo()) > 0) {
					if (adj == null)
						adj = (TextSpacingAdjuster) doc.getHandler(21);
					adj.startOfKind(c, getAnchorInfo());
					if (!first) {
						lastBoundary++;
						// Scanning from the first child in a fixed cell, the last child adds no
						// boundary.
						if (cellFixed && fromFirst && c.getNext() == null)
							lastBoundary--;
					} else {
						if (fromFirst)
							lastBoundary++;
						first = false;
					}
					c = fromFirst ? TextSpacingAdjuster.nextSameKind(c) : adj.prevSameKind(c);
					continue;
				}
				if (isInlineObject(c)) {
					if (!first) {
						lastBoundary++;
						if (cellFixed && fromFirst && c.getNext() == null)
							lastBoundary--;
					} else {
						// An inline object met first counts only when scanning from the first
						// child or when this line's next sibling is an InlineNode.
						if (fromFirst || getNext() instanceof InlineNode)
							lastBoundary++;
						first = false;
					}
					c = fromFirst ? c.getNext() : c.getPrevious();
					continue;
				}
				// k still marks where the trailing scan stopped, so trailing whitespace is not
				// counted as a boundary. It is recomputed from the run end for later runs, or when
				// that scan ended on a run it could not read (k == -1).
				if (!first || k == -1) {
					k = (int) (endChar2 - startChar2 + offset - 1L);
					if (!first && fromFirst && !((CellRef) c).isCompressed() && c.getNext() == null)
						k--;
				}
				if (first) {
					if (!fromFirst || ((CellRef) c).isCompressed()) {
						// A tab at the line end stops the count before any boundary is found, so
						// only the type-72 rule below can still give one.
						if (reader.charAt(k) == '\t')
							break;
						if (ignoreTrailing)
							k--;
					}
					first = false;
				}
				// The last character of a run counts when the next run is an inline object or of another kind.
				boolean fullWord = isInlineObject(c.getNext())
						|| ss.compareStyle(doc.getLeafElement(endChar2), getAnchorInfo()) > 0;
				for (; k >= offset; k--) {
					char chr = reader.charAt(k);
					if (chr == '\t') {
						scanOn = false;
						break;
					}
					// With lineStyle 3, CJK characters, CJK boundaries and once a run-ending full
					// word are counted. Otherwise every non-word character counts.
					if (bulletMet && (fullWord || FontUtils.isCjkChar(chr) || FontUtils.isCjkBoundary(chr, disabled))
							|| !bulletMet && !FontUtils.isWordChar(chr)) {
						lastBoundary++;
						if (fullWord)
							fullWord = false;
					}
				}
				c = fromFirst ? c.getNext() : c.getPrevious();
			}
			if (lastBoundary == 0) {
				app.geom.render.LayoutNode next = getNext();
				if (getType() < 72 && next != null && next.getType() == 72)
					lastBoundary++;
			}
			return lastBoundary;
		}
		DocumentModel doc = getDocument();
		app.geom.render.LayoutNode next = getNext();
		// One point when text remains in the parent past the next sibling's start, taken as 0 with
		// no sibling. For example, next at 10 and parent end 12 gives 11 < 12, so 1.
		return (next == null ? 0L : next.getStartOffset(doc)) + 1L >= getParent().getEndOffset(doc) ? 0 : 1;
	}

	/** Counts the leading spaces of the full-width text runs at the start of this line. */
	public int countLeadingSpaces(DecodedText reader, long startOfs) {
		int cjkLeads = 0;
		DocumentModel doc = getDocument();
		app.geom.render.LayoutNode c = getFirstChild();
		boolean done = false;
		// Only leading type-0 runs with state bit 1 are read. Counting stops at the first
		// non-space character.
		for (; c != null && !done
				&& (c.getType() == 0 && FontLayoutUtil.testBit(((CellRef) c).getStateBits(), (byte) 1)); c = c.getNext()) {
			long startChar = c.getStartOffset(doc);
			long endChar = startChar + ((CellRef) c).getLength();
			for (int i = (int) (reader.start + startChar - startOfs); i < endChar && i < reader.getEndIndex(); i++) {
				if (reader.charAt(i) != ' ') {
					done = true;
					break;
				}
				cjkLeads++;
			}
		}
		return cjkLeads;
	}

	// False only when the parent is of type 40 and another node follows this one.
	private boolean isAtParagraphEnd() {
		if (getParent().getType() == 40) {
			if (getNext() == null)
				return true;
			else
				return false;
		} else
			return true;
	}

	public boolean endsWithNewline(DocumentModel doc) {
		app.geom.render.LayoutNode c = getFirstChild();
		// Follows first children down to the first type-0 node and tests the character at its
		// start offset. Returns false when there is no such node.
		while (c != null && c.getType() != 0)
			c = c.getFirstChild();
		if (c == null)
			return false;
		char chr = doc.getCharAt(c.getStartOffset(doc));
		if (chr != '\r' && chr != '\n')
			return false;
		return true;
	}

	/** Measures the width of the trailing whitespace of this line. */
	protected float measureSpaceWidth(CharStyle style, ParaStyle para, ShapeStyle shape) {
		int type = getType();
		if (type != 72 && type != 74) {
			DocumentModel doc = getDocument();
			long startOfs = getStartOffset(doc);
			long marked = TextEditUtil.getTypeBits(startOfs);
			boolean midJoin = shape.hasGlow && para.bulletType == 3 && marked != 1152921504606846976L
					&& marked != 2305843009213693952L;
			boolean rtl = shape.shapeType == 1;
			TextRun r = doc.getLeafElement(startOfs);
			boolean collapsed = doc.getEditor().isCollapsedRun(r);
			// Unlike countJustifiableSpaces, lineStyle is overridden only when the run at the line
			// start is not collapsed.
			if (midJoin && !collapsed)
				shape.lineStyle = !rtl ? (byte) 0 : (byte) 2;

			float justifyWidth = 0;
			float result = 0;
			float whiteSpaceWidth = (decorator != null ? decorator.measureWidth() : 0) + totalWidth;
			int spaceCount = 0;
			boolean fromFirst = rtl && cellFixed;
			app.geom.render.LayoutNode c = fromFirst ? getFirstChild() : getLastChild();
			DecodedText reader = extractRangeText(doc, startOfs, startOfs + length - startOfs);
			boolean hasMore = true;
			if (!shape.hiddenShape) {
				for (; c != null; c = fromFirst ? c.getNext() : c.getPrevious()) {
					if (((CellRef) c).isCompressed() != rtl || isInlineObject(c))
						break;
					long startChar2 = c.getStartOffset(doc);
					long endChar2 = startChar2 + ((CellRef) c).getLength();
					TextRun p = c.getAnchorInfo();
					// Characters in collapsed runs still count as spaces but add no width.
					boolean collapsed2 = doc.getEditor().isCollapsed(p);
					int offset = (int) (reader.start + startChar2 - startOfs);
					int k = (int) (endChar2 - startChar2 + offset - 1L);
					float spaceWidth = 0;
					float spaceWidth2 = 0;
					float spaceWidth3 = 0;
					float spaceWidth4 = 0;
					if (c.getType() == 0) {
						spaceWidth = ((TextRun7) c).getSpaceWidth(compressed);
						if ((para.marginA > 0 || para.bulletType == 3 && ((TextRun7) c).getStyle().wordSpacing)
								&& marked != 1152921504606846976L && marked != 2305843009213693952L)
							spaceWidth += para.bulletSize;
						spaceWidth3 = ((TextRun7) c).getMetrics().glyphWidth('\u3000', ((TextRun7) c).charStyle, true, 0);
						if (para.bulletType == 2 && ((TextRun7) c).getStyle().wordSpacing && marked != 1152921504606846976L
								&& marked != 2305843009213693952L)
							spaceWidth3 += para.bulletSize - style.leftIndent;
						spaceWidth2 = ((TextRun7) c).getMetrics().glyphWidth('\u2002', ((TextRun7) c).charStyle, true, 0);
						spaceWidth4 = ((TextRun7) c).getMetrics().glyphWidth('\u2003', ((TextRun7) c).charStyle, true, 0);
					}
					for (; k >= offset; k--) {
						char chr = reader.charAt(k);
						if (chr == ' ') {
							if (++spaceCount == 1 && c.getType() == 0) {
								boolean joined = canJoin('\0', '\0', this.startOffset + k - reader.start,
										((TextRun7) c).getMetrics().family.name);
								justifyWidth += collapsed2 ? 0 : ((TextRun7) c).getSpaceWidth(joined);
							} else
								justifyWidth += collapsed2 ? 0 : spaceWidth;
						} else if (chr == '\u2002') {
							spaceCount++;
							justifyWidth += collapsed2 ? 0 : spaceWidth2;
						} else if (chr == '\u2003') {
							spaceCount++;
							justifyWidth += collapsed2 ? 0 : spaceWidth4;
						} else if (chr == '\u3000') {
							spaceCount++;
							justifyWidth += collapsed2 ? 0 : spaceWidth3;
						} else if (chr != 11 && chr != '\n' && chr != 13) {
							if (chr != 12 && chr != 14 && chr != 15) {
								hasMore = false;
								break;
							}
							spaceCount++;
						} else
							spaceCount++;
					}
					if (!hasMore)
						break;
				}
			}
			// result never changes, so this is the summed trailing whitespace width.
			return justifyWidth + result;
		}
		return 0;
	}

	/**
	 * Returns the last run, in scan order, whose trailing characters include 12, 14 or 15 before
	 * any other character, and sets its trailing width. Returns null for types 72 and 74 or when
	 * no such run ends the line.
	 */
	protected app.geom.render.LayoutNode findTrailingSpace(CharStyle style, ParaStyle para, ShapeStyle shape, float j, short mode,
			boolean second) {
		if (getType() == 72 || getType() == 74)
			return null;
		DocumentModel doc = getDocument();
		long startOfs = getStartOffset(doc);
		boolean rtl = shape.shapeType == 1;
		boolean fromFirst = rtl && cellFixed;
		app.geom.render.LayoutNode c = fromFirst ? getFirstChild() : getLastChild();
		DecodedText reader = extractRangeText(doc, startOfs, startOfs + length - startOfs);
		boolean hasMore = true;
		CellRef ts = null;
		for (; c != null; c = fromFirst ? c.getNext() : c.getPrevious()) {
			if (((CellRef) c).isCompressed() != rtl || isInlineObject(c))
				break;
			long startChar2 = c.getStartOffset(doc);
			long endChar2 = startChar2 + ((CellRef) c).getLength();
			int offset = (int) (reader.start + startChar2 - startOfs);
			for (int i = (int) (endChar2 - startChar2 + offset - 1L); i >= offset; --i) {
				char chr = reader.charAt(i);
				if (chr != 12 && chr != 14 && chr != 15) {
					hasMore = false;
					break;
				}
				ts = (CellRef) c;
			}
			if (!hasMore)
				break;
		}
		setTrailingSpaceWidth(ts, shape, mode, second);
		return ts;
	}

	private void setTrailingSpaceWidth(CellRef reverseBreak, ShapeStyle shape, short overflow, boolean preserveExtent) {
		if (reverseBreak != null && preserveExtent) {
			app.geom.render.LayoutNode frame = getParent();
			while (frame != null) {
				if (frame.getType() != 3) {
					frame = frame.getParent();
					continue;
				}
				// A type-3 ancestor whose parent is type 29 gets no trailing width. Without any
				// type-3 ancestor nothing is set either.
				if (frame.getParent().getType() == 29)
					frame = null;
				else
					for (frame = getParent(); frame != null && frame.getType() != 3; frame = frame.getParent()) {
					}
				break;
			}
			if (frame != null) {
				float limit = this.leftBound;
				float margin;
				if (frame.getType() == 2) {
					limit += frame.getOffsetX();
					margin = frame.getParent().getWidth();
				} else
					margin = frame.getWidth();
				float available = margin - GlyphSpacing.SPACE_WIDTH;
				// For width 500, leftBound 40 and totalWidth 300, the left-to-right offset is 160
				// minus SPACE_WIDTH. Negative results are clamped to 0.
				float offset = shape.shapeType == 1 ? limit : available - limit - totalWidth;
				reverseBreak.setTrailingWidth(offset > 0 ? offset : 0);
			}
		}
		if (reverseBreak != null && !preserveExtent) {
			app.geom.render.LayoutNode frame = getParent();
			while (frame != null) {
				if (frame.getType() != 3) {
					frame = frame.getParent();
					continue;
				}
				if (frame.getParent().getType() == 29)
					frame = null;
				else
					for (frame = getParent(); frame != null && frame.getType() != 3; frame = frame.getParent()) {
					}
				break;
			}
			if (frame != null) {
				boolean vertical;
				// overflow picks which shapeType uses rightBound directly rather than the space
				// left after the line.
				if (overflow == 1)
					vertical = shape.shapeType == 1;
				else
					vertical = shape.shapeType == 0;
				float limit = this.rightBound;
				float margin;
				if (frame.getType() == 2) {
					limit += frame.getOffsetY();
					margin = frame.getParent().getHeight();
				} else
					margin = frame.getHeight();
				float available = margin - GlyphSpacing.SPACE_WIDTH;
				float offset = vertical ? limit : available - limit - totalHeight;
				reverseBreak.setTrailingWidth(offset > 0 ? offset : 0);
			}
		}
	}

	/** Lays out the children along the x axis, shrinking them by the compressed justification points. */
	protected void adjustXPositions() {
		DocumentModel doc = getDocument();
		AttrStyleManager ss = (AttrStyleManager) doc.getStyleManager();
		float x = 0;
		app.geom.render.LayoutNode c = getFirstChild();
		boolean overcutLine = false;
		int unusedCount = 0;
		TextSpacingAdjuster adj = null;
		long startChar = getStartOffset(doc);
		DecodedText reader = extractRangeText(doc, startChar, getEndOffset(doc) - startChar);
		while (c != null) {
			if (overcutLine) {
				c.setLeft(x + c.getLeftInset());
				x += c.getSpacingBefore((byte) 0);
				c = c.getNext();
				continue;
			}
			long k = 0L;
			long startChar2 = c.getStartOffset(doc);
			long endChar2 = startChar2 + ((CellRef) c).getLength();
			boolean disabled = ((CellRef) c).isSplit();
			int offset = (int) (reader.start + startChar2 - startChar);
			long rel = startChar2 - startChar;
			int i = offset;
			int iTo = (int) (offset + endChar2 - startChar2);
			while (i < iTo) {
				if (ss.compareStyle(c.getAnchorInfo(), getAnchorInfo()) > 0) {
					if (adj == null)
						adj = (TextSpacingAdjuster) doc.getHandler(21);
					// A style kind adds at most one point, and only at its end when that position
					// is marked.
					if (adj.isKindEnd(c) && containsMark((int) (rel + i - offset)))
						k += 1L;
					break;
				}
				if (!isInlineObject(c)) {
					char chr = reader.charAt(i);
					int pos = (int) (rel + i - offset);
					// Only the last character of a run can count as a full word, when the next run
					// is inline or of another kind.
					boolean fullWord = i + 1 < iTo ? false
							: isInlineObject(c.getNext()) || ss.compareStyle(doc.getLeafElement(endChar2), getAnchorInfo()) > 0;
					if ((fullWord || FontUtils.isCjkChar(chr) || FontUtils.isCjkBoundary(chr, disabled)) && containsMark(pos))
						k += 1L;
					i++;
					continue;
				}
				if (containsMark((int) (rel + i - offset)))
					k += 1L;
				break;
			}

			c.setLeft(x + c.getLeftInset());
			// Each marked point shrinks the child by threshold. For example, 3 points at 1.5 take
			// 4.5 off.
			float totalWhiteSpaceWidth = k * breakInfo.threshold;
			c.setBottom(c.getWidth() - totalWhiteSpaceWidth);
			x += c.getSpacingBefore((byte) 0);
			// Past the last break index the remaining children are only positioned, never shrunk.
			// This needs breakInfo set with a non-empty indices array.
			if (!cellFixed && rel + (endChar2 - startChar2) > breakInfo.indices[breakInfo.indices.length - 1])
				overcutLine = true;
			c = c.getNext();
		}
		// The line width is the summed spacing of all children, shrunk or not.
		totalWidth = x;
	}

	/** Lays out the children along the y axis, shrinking them by the compressed justification points. */
	protected void adjustYPositions() {
		DocumentModel doc = getDocument();
		AttrStyleManager ss = (AttrStyleManager) doc.getStyleManager();
		float y = 0;
		app.geom.render.LayoutNode c = getFirstChild();
		boolean overcutLine = false;
		int unusedCount = 0;
		TextSpacingAdjuster adj = null;
		long startChar = getStartOffset(doc);
		long endChar = getEndOffset(doc);
		boolean vertical = layoutDirection == 2;
		DecodedText reader = extractRangeText(doc, startChar, endChar - startChar);
		while (c != null) {
			if (overcutLine) {
				c.setRight(y + c.getTopInset());
				y += c.getSpacingBefore((byte) 1);
				c = c.getNext();
				continue;
			}
			long k = 0L;
			long startChar2 = c.getStartOffset(doc);
			long endChar2 = c.getEndOffset(doc);
			int offset = (int) (reader.start + startChar2 - startChar);
			boolean disabled = ((CellRef) c).isSplit();
			long rel = startChar2 - startChar;
			int i = offset;
			int iTo = (int) (endChar2 - startChar2 + offset);
			while (i < iTo) {
				if (ss.compareStyle(c.getAnchorInfo(), getAnchorInfo()) > 0) {
					if (adj == null)
						adj = (TextSpacingAdjuster) doc.getHandler(21);
					if (adj.isKindEnd(c) && containsMark((int) (rel + i - offset)))
						k += 1L;
					break;
				}
				if (!isInlineObject(c)) {
					char chr = reader.charAt(i);
					int pos = (int) (rel + i - offset);
					boolean fullWord = i + 1 < iTo ? false
							: isInlineObject(c.getNext()) || ss.compareStyle(doc.getLeafElement(endChar2), getAnchorInfo()) > 0;
					if ((fullWord || FontUtils.isCjkChar(chr) || FontUtils.isCjkBoundary(chr, disabled)) && containsMark(pos))
						k += 1L;
					i++;
					continue;
				}
				if (containsMark((int) (rel + i - offset)))
					k += 1L;
				break;
			}

			c.setRight(y + c.getTopInset());
			float totalWhiteSpaceWidth = k * breakInfo.threshold;
			// In a non-vertical layout a type-22 child keeps its height, and the shrink amount
			// goes through setX instead.
			if (!vertical && c.getType() == 22)
				c.setX(totalWhiteSpaceWidth);
			else
				c.setTop(c.getHeight() - totalWhiteSpaceWidth);
			y += c.getSpacingBefore((byte) 1);
			if (!cellFixed && rel + (endChar2 - startChar2) > breakInfo.indices[breakInfo.indices.length - 1])
				overcutLine = true;
			c = c.getNext();
		}
		totalHeight = y;
	}

	public void attachToFrame(RulerIndentMarker f) {
		f.setHost(this);
		f.setNext(null);
		app.geom.render.LayoutNode p = getParent();
		// A type-3 ancestor must exist. Otherwise getParent ends in null and this throws a
		// NullPointerException.
		while (p.getType() != 3)
			p = p.getParent();
		if (!((LayoutElement) p).isLocked())
			((LayoutElement) p).setLocked(true);
		// f is appended after the last marker in the chain, so it must not already be in it.
		if (this.firstChild == null) {
			this.firstChild = f;
			return;
		}
		app.geom.render.LayoutNode child = this.firstChild;
		while (child.getNext() != null)
			child = child.getNext();
		child.setNext(f);
		f.setPrevious(child);
	}

	public void replaceFrame(RulerIndentMarker f) {
		this.firstChild = f;
		app.geom.render.LayoutNode p = getParent();
		// A null f clears the chain and locks nothing. Nothing is ever unlocked here.
		while (p != null && p.getType() != 3 && p.getType() != 4 && p.getType() != 25 && p.getType() != 24)
			p = p.getParent();
		if (f != null && p != null && !((LayoutElement) p).isLocked())
			((LayoutElement) p).setLocked(true);
	}

	public List getOverflowItems() {
		// Never returns null, even after setOverflowItems(null).
		if (items == null)
			items = new ArrayList<>();
		return items;
	}

	public void setOverflowItems(List items) {
		this.items = items;
	}

	public boolean hasFrame() {
		if (firstChild != null)
			return true;
		return false;
	}

	public RulerIndentMarker getFrame() {
		return firstChild;
	}

	private float preferredWidth;
	private int lastLine;
	
	protected CellRef layoutLine(CharStyle charStyle, ParaStyle paraStyle,
			ShapeStyle textExt, float limitWidth) {
		
		DocumentModel docBase=getDocument();
		long startX=getStartOffset(docBase);
		AttrStyleManager attrBase=(AttrStyleManager)docBase.getEditor();
		long areaType=BitMaskUtil.getTypeBits(startX);
		int intent=textExt.hasGlow&&paraStyle.bulletType==3&&areaType!=1152921504606846976L&&areaType!=2305843009213693952L?1:0;
		
		boolean reversedDirection=textExt.shapeType==1;
		if(intent==1) {
			textExt.lineStyle=!reversedDirection?(byte)0:(byte)2;
		}
		boolean vertical=(layoutMode==2||paraStyle.textDirection==7)?true:false;
		this.alignment=textExt.lineStyle;
		float align=0, gapSize=0;
		float siz=decorator!=null?decorator.measureWidth():0;
		siz+=extraOffset;
		int spaceIndex=0;
		boolean compressionTrap=false;
		if(reversedDirection && cellFixed){
			compressionTrap=true;
		}
		
		ViewNode currentCell=compressionTrap ? getFirst() : getLast();
		int endOffset=-1;
		long endPos=startX+length;
		
		DecodedText decodedText=extractRangeText(docBase, startX, endPos-startX);
		long staleTime=0;
		long endTime=0;
		boolean lineValid=true;
		CellRef lineBreakAtRun=null;
		char lastChar=' ';
		// measure the trailing white space of the line, walking the runs backwards
		if(!textExt.ignoreTrailing && !textExt.autoFit){
			while(currentCell!=null){
				if(((CellRef)currentCell).isCompressed()!=reversedDirection || isInlineObject(currentCell)){
					endOffset=-1;
					break;
				}
				
				TextRun7 textCell=currentCell.getIndex()==0?(TextRun7)currentCell:null;
				long cellStart=currentCell.getStartOffset(docBase);
				long cellEnd=cellStart+((CellRef)currentCell).getLength();
				
				int startIndex=(int)(decodedText.start+cellStart-startX);
				boolean inEditMode=attrBase.isSpaced(currentCell.getAnchorInfo());
				endOffset=(int)(cellEnd-cellStart+startIndex-1);
				float spaceWidth=0, tsize=0, xsiz=0, msiz=0;
				if(currentCell.getIndex()==0){
					if(textCell.getKind()==3){
						frozen=true;
					}
					byte b=textCell.getParagraphFlags();
					byte eb=(byte)(b>>4);
					byte sb=(byte)(b&15);
					if(eb==0 && sb==0 && (currentCell.getType()==3 || currentCell.getType()==2)){
						spaceWidth=textCell.measureWidth(docBase);
					}else{
						spaceWidth=textCell.getSpaceWidth(compressed);
						if((paraStyle.extraSpacing>0 || (paraStyle.alignMode==3 && textCell.getBinding().trailing)) && areaType!=1152921504606846976L && areaType!=2305843009213693952L){
							spaceWidth+=paraStyle.spaceAdjust;
						}
						tsize=textCell.getMetrics().measureChar('\u3000', textCell.fontAttrs, true, 0);
						if(paraStyle.alignMode==2 && textCell.getBinding().trailing && areaType!=1152921504606846976L && areaType!=2305843009213693952L){
							tsize+=paraStyle.spaceAdjust-charStyle.spaceReduction;
						}
						xsiz=textCell.getMetrics().measureChar('\u2002', textCell.fontAttrs, true, 0);
						msiz=textCell.getMetrics().measureChar('\u2003', textCell.fontAttrs, true, 0);
					}
				}
				for(;endOffset>=startIndex;endOffset--){
					char previousChar=lastChar;
					lastChar=decodedText.charAt(endOffset);
					
					if(lastChar==' '){
						spaceIndex++;
						if(spaceIndex==1 && currentCell.getIndex()==0){
							boolean just=canJoin('\0','\0', startOffset+endOffset-decodedText.start, textCell.getMetrics().base.font);
							align+=inEditMode?0:textCell.getSpaceWidth(just);
							if((paraStyle.extraSpacing>0 || (paraStyle.alignMode==3 && textCell.getBinding().trailing)) && areaType!=1152921504606846976L && areaType!=2305843009213693952L){
								align+=inEditMode?0:paraStyle.spaceAdjust;
							}
						}else{
							align+=inEditMode?0:spaceWidth;
						}
					}else if(lastChar=='\u2002'){
						spaceIndex++;
						align+=inEditMode?0:xsiz;
						continue;
					}else if(lastChar=='\u2003'){
						spaceIndex++;
						align+=inEditMode?0:msiz;
						continue;
					}else if(lastChar=='\u3000'){
						spaceIndex++;
						align+=inEditMode?0:tsize;
						continue;
					}else if(lastChar=='\u000b' || lastChar=='\n' || lastChar=='\r'){
						spaceIndex++;
						((CellRef)currentCell).setSpacingFlag(SpacingConstants.LINE_BREAK);
						continue;
					}else if(lastChar=='\f' || lastChar=='\u000e' || lastChar=='\u000f'){
						spaceIndex++;
						if(areaType!=0 || charStyle.keepBreakRun || lastChar!='\u000f' || (previousChar!='\n' && previousChar!='\r')){
							lineBreakAtRun=(CellRef)currentCell;
						}
						continue;
					}else{
						lineValid=false;
						break;
					}
					
				}
				if(!lineValid){
					break;
				}
				currentCell=compressionTrap ? currentCell.getPrevious() : currentCell.getNext();
			}
		}
		
		preferredWidth=align+gapSize;
		if(charStyle.justifyMode==1 && align>0){
			computeTrailingSpaceWidth(decodedText, startX, docBase, textExt.shapeType);
		}
		
		if(vertical){
			if(!reversedDirection && textExt.lineStyle==0){
				return lineBreakAtRun;
			}else if(reversedDirection && textExt.lineStyle==2){
				setRight(limitWidth-extraOffset);
				return lineBreakAtRun;
			}
		}else{
			if(!reversedDirection){
				if(textExt.autoFit && (limitWidth-siz+preferredWidth)<=0){
					return lineBreakAtRun;
				}
				if(limitWidth>paraStyle.maxWidth){
					setRight(paraStyle.maxWidth-extraOffset);
				}else{
					setRight(limitWidth-extraOffset);
				}
				if(textExt.lineStyle==0){
					return lineBreakAtRun;
				}
			}else{
				setRight(getX4());
				if(textExt.lineStyle==2){
					return lineBreakAtRun;
				}
			}
		}
		float extraSpace=0;
		if(vertical){
			if(alignment==0){
				offset=-(align+gapSize);
				breakInfo=null;
				DecodedText.release(decodedText);
				return lineBreakAtRun;
			}
			extraSpace=limitWidth-siz+align+gapSize;
			if(extraSpace<=0){
				return lineBreakAtRun;
			}
			if(alignment==2){
				offset+=extraSpace;
				breakInfo=null;
				DecodedText.release(decodedText);
				return lineBreakAtRun;
			}
			if(alignment==1){
				if(!reversedDirection){
					offset+=extraSpace/2F;
				}else{
					offset=extraSpace/2F-(align+gapSize);
				}
				breakInfo=null;
				DecodedText.release(decodedText);
				return lineBreakAtRun;
			}
			if(reversedDirection){
				offset=-(align+gapSize);
			}
			if(alignment==3){
				char break0=decodedText.last();
				int level=docBase.getEditor().getLevel((DocumentNode)docBase);
				char beforeLast;
				if((level==15 && break0=='\u000e' || break0=='\n' || break0=='\r'
					    || (charStyle.softBreakEndsLine && (break0=='\u000b' || break0=='\u000f' || break0=='\f'))
					    || (!charStyle.softBreakEndsLine && break0=='\f' && (decodedText.length<=2 || (beforeLast=decodedText.charAt(decodedText.start+decodedText.length-2))=='\n' || beforeLast=='\r'))
					    				)
					    && (level>=15 || (level<15 && findFirstAfter(docBase, endPos, true)!=null))){
					if(reversedDirection){offset=limitWidth-extraOffset;}
					breakInfo=null;
					DecodedText.release(decodedText);
					return lineBreakAtRun;
				}
			}
		}else{
			if(alignment==2){
				offset=-(align+gapSize);
				breakInfo=null;
				DecodedText.release(decodedText);
				return lineBreakAtRun;
			}
			extraSpace=limitWidth-siz+align+gapSize;
			if(extraSpace<=0){
				return lineBreakAtRun;
			}
			if(alignment==0){
				offset+=extraSpace;
				breakInfo=null;
				DecodedText.release(decodedText);
				return lineBreakAtRun;
			}
			if(alignment==1){
				if(reversedDirection){
					offset+=extraSpace/2F;
				}else{
					offset=extraSpace/2F-(align+gapSize);
				}
				breakInfo=null;
				DecodedText.release(decodedText);
				return lineBreakAtRun;
			}
			if(!reversedDirection){
				offset=-(align+gapSize);
			}
			if(alignment==3){
				char break0=decodedText.last();
				int level=docBase.getEditor().getLevel((DocumentNode)docBase);
				char beforeLast;
				if((level==15 && break0=='\u000e' || break0=='\n' || break0=='\r'
					    || (charStyle.softBreakEndsLine && (break0=='\u000b' || break0=='\u000f' || break0=='\f'))
					    || (!charStyle.softBreakEndsLine && break0=='\f' && (decodedText.length<=2 || (beforeLast=decodedText.charAt(decodedText.start+decodedText.length-2))=='\n' || beforeLast=='\r'))
					    
					    )&& (level>=15 || (level<15 && findFirstAfter(docBase, endPos, true)!=null))){
					if(!reversedDirection){offset=limitWidth-extraOffset;}
					breakInfo=null;
					DecodedText.release(decodedText);
					return lineBreakAtRun;
				}
			}
		}
		if(extraSpace<1){
			breakInfo=null;
			DecodedText.release(decodedText);
			return lineBreakAtRun;
		}
		if(breakInfo==null){
			breakInfo=new BufferState();
		}else{
			breakInfo.threshold=0;
			breakInfo.values = null;
			breakInfo.indices =null;
		}
		if(cellFixed || frozen){
			if(charStyle.distributeEnabled){
				extraSpace=distributeSpace(docBase, extraSpace, breakInfo, (byte)1, textExt);
			}
			if(extraSpace<1){
				DecodedText.release(decodedText);
				return lineBreakAtRun;
			}
		}
		int breakable=0;
		Vector compressedGapIndices=null;
		boolean justified=alignment==3;
		boolean basic=true;
		boolean firstRun=true;
		if(cellFixed || frozen){
			compressedGapIndices=new Vector();
		}
		TextSpacingAdjuster extractor=null;
		// collect the positions where the remaining space may be distributed
		while(currentCell!=null && basic){
			long cellStart=currentCell.getStartOffset(docBase);
			long cellEnd=currentCell.getEndOffset(docBase);

			int startIndex=(int)(decodedText.start+cellStart-startX);
			boolean breakRule=((CellRef)currentCell).isBreakable();
			boolean inEditMode=attrBase.compareStyle(currentCell.getAnchorInfo(), getAnchorInfo())>0;
			if(inEditMode){
				if(extractor==null){
					extractor=(TextSpacingAdjuster)docBase.getHandler(21);
				}
				long punctStart=extractor.startOfKind(currentCell, getAnchorInfo());
				if(breakOffsets == null) breakOffsets = new Vector();
				breakOffsets.add(Integer.valueOf( (int)(punctStart-startX)));
				breakOffsets.add(Integer.valueOf( (int) (extractor.endOfKind(currentCell)-startX)));
				if(!firstRun){
					breakable++;
					if(cellFixed || frozen){
						if(compressionTrap && currentCell.getPrevious()==null){
							breakable--;
						}else{
							compressedGapIndices.add(new Integer((int)(punctStart-startX)));
						}
					}else{
						endTime=punctStart;	
					}
				}else{
					if(compressionTrap){
						breakable++;
						compressedGapIndices.add(new Integer((int)(punctStart-startX)));
					}
					staleTime=punctStart-1;
					firstRun=false;
				}
				currentCell=compressionTrap ? TextSpacingAdjuster.nextSameKind(currentCell) : extractor.prevSameKind(currentCell);
				continue;
			}else if(isInlineObject(currentCell)){
				if(!firstRun){
					breakable++;
					if(cellFixed || frozen){
						if(compressionTrap && currentCell.getPrevious()==null){
							breakable--;
						}else{
							compressedGapIndices.add(new Integer((int)(cellStart-startX)));
						}
					}else{
						endTime=cellStart;	
					}
				}else{
					if(compressionTrap){
						breakable++;
						compressedGapIndices.add(new Integer((int)(cellStart-startX)));
					}
					staleTime=cellStart-1;
					firstRun=false;
				}
				currentCell=compressionTrap ? currentCell.getPrevious() : currentCell.getNext();
				continue;
			}
			
			if(!firstRun ||(firstRun && endOffset==-1)){
				endOffset=(int)(cellEnd-cellStart+startIndex-1);
				if(!firstRun && compressionTrap && !((CellRef)currentCell).isCompressed() && currentCell.getPrevious()==null){
					endOffset-=1;
				}
			}
			if(firstRun){
				if(!compressionTrap || ((CellRef)currentCell).isCompressed()){
					char last=decodedText.charAt(endOffset);
					if(!compressionTrap && (endOffset-1)>=startIndex && Character.isHighSurrogate(decodedText.charAt(endOffset-1)) && Character.isLowSurrogate(last)){
						endOffset-=1;
						last=decodedText.charAt(endOffset);
					}
					
					if(last=='\t'){
						break;
					}
					
					if(isAtParagraphEnd()){
						endOffset-=1;
					}
				}
				staleTime=cellStart+endOffset-startIndex;
				firstRun=false;
			}
			ViewNode gapAtRun=currentCell.getPrevious();
			boolean jius=!inEditMode && (isInlineObject(gapAtRun) || attrBase.compareStyle(docBase.getNodeAt(cellEnd), getAnchorInfo())>0);
			while(endOffset>=startIndex){
				char current=decodedText.charAt(endOffset);
				boolean highNlow=false;
				if(!compressionTrap && (endOffset-1)>=startIndex){
					char previous=decodedText.charAt(endOffset-1);
					if(Character.isLowSurrogate(current) && Character.isHighSurrogate(previous)){
						endOffset-=1;
						current=decodedText.charAt(endOffset);
						highNlow=true;
					}
				}
				boolean inlineImage=currentCell.getIndex()==0 && (((TextRun7)currentCell).getKind()==2 || ((TextRun7)currentCell).getKind()==4);
				char nextInRun=((endOffset+cellStart-startIndex+2)<=cellEnd ? decodedText.charAt(endOffset+1) : (gapAtRun instanceof TextRun7)?decodedText.charAt((int)(decodedText.start+gapAtRun.getStartOffset(docBase)-startX)):'\0');
				if(current=='\t'){
					basic=false;					
					break;
				}
				if(!justified && inlineImage){
					endOffset=startIndex;
				}else{
					if(!highNlow && !justified && (endOffset+cellStart-startIndex+1)==cellEnd && current!=' ' && !FontUtils.canBreakAt(current, breakRule) && !inlineImage && gapAtRun instanceof TextRun7 && (((TextRun7)gapAtRun).getKind()==2 || ((TextRun7)gapAtRun).getKind()==4)){
						endOffset-=1;
						continue;
					}
					if(!highNlow && !justified && !FontUtils.canBreakAt(current, breakRule) && current!=' ' && nextInRun!='\0' && FontUtils.isCombiningMark(nextInRun)){
						endOffset-=1;
						continue;
					}

					if(justified && (jius || FontUtils.isJustifiable(current) || FontUtils.canBreakAt(current,breakRule))){
						breakable++;
						if(cellFixed || frozen){
							compressedGapIndices.add(new Integer((int)(cellStart+endOffset-startIndex-startX)));
						}else{
							endTime=cellStart+endOffset-startIndex;
						}
						if(jius){
							jius=false;
						}
					}else if(!justified && !FontUtils.isZeroWidth(current) && !FontUtils.isCombiningMark(current) && !FontLayoutUtil.isTibetanRange(current)){
						breakable++;
						if(cellFixed || frozen){
							compressedGapIndices.add(new Integer((int)(cellStart+endOffset-startIndex-startX)));
						}else{
							endTime=cellStart+endOffset-startIndex;
						}
						if(jius){
							jius=false;
						}
					}
				}
				endOffset-=1;
			}
			
			currentCell=compressionTrap ? currentCell.getPrevious() : currentCell.getNext();
		}
		
		if(breakable>0){
			
			if(cellFixed || frozen){
				int len=compressedGapIndices.size();
				breakInfo.indices=new int[len];
				for(int k=0;k<len;k++){
					breakInfo.indices[k]=((Integer)compressedGapIndices.get(k)).intValue();
				}
				compressedGapIndices.clear();
			}else{
				breakInfo.indices=new int[2];
				breakInfo.indices[0]=(int)(endTime-startX);
				breakInfo.indices[1]=(int)(staleTime-startX);
			}
			
			float var=extraSpace/breakable;
			breakInfo.threshold=var;
			
			
			float lineWidth=0;
			ViewNode currentLayoutCell=getFirst();
			boolean foundBreaks=false;
			
			
			if(justified){
				while(currentLayoutCell!=null){
					if(foundBreaks){
						currentLayoutCell.setRight(lineWidth+currentLayoutCell.getX4());
						lineWidth+=currentLayoutCell.getSpacingBefore((byte)1);
						currentLayoutCell=currentLayoutCell.getPrevious();
						continue;
					}
					long nbreaks=0;
					long startTime=currentLayoutCell.getStartOffset(docBase);
					long cellEnd=currentLayoutCell.getEndOffset(docBase);
					int currentStartIndex=(int)(decodedText.start+startTime-startX);
					boolean breakRule=((CellRef)currentLayoutCell).isBreakable();
					long timeReal0=startTime-startX;
					int pos=currentStartIndex;
					int runEnd=(int) (cellEnd-startTime+currentStartIndex);
					while(pos<runEnd){
					
					if(attrBase.compareStyle(currentLayoutCell.getAnchorInfo(), getAnchorInfo())>0){
						if(extractor==null){
							extractor=(TextSpacingAdjuster)docBase.getHandler(21);
						}
						if(extractor.isKindEnd(currentLayoutCell)){
							int mark=(int)(timeReal0+pos-currentStartIndex);
							if(((!cellFixed && !frozen && mark>=breakInfo.indices[0] && mark<=breakInfo.indices[1])||((cellFixed||frozen) && containsMark(mark)))){
								nbreaks+=1;
							}
						}
						break;
					}
					if(!isInlineObject(currentLayoutCell)){
						char current=decodedText.charAt(pos);
						if(Character.isHighSurrogate(current) && (pos+1)<runEnd && Character.isLowSurrogate(decodedText.charAt(pos+1))){
							pos+=1;
						}
						int mark=(int)(timeReal0+pos-currentStartIndex);
						ViewNode followingCell=currentLayoutCell.getPrevious();
						boolean jius=(pos+1)<runEnd?false:(isInlineObject(followingCell) || attrBase.compareStyle(docBase.getNodeAt(cellEnd), getAnchorInfo())>0);
						if((jius || FontUtils.isJustifiable(current) || FontUtils.canBreakAt(current,breakRule))
								&& ((!cellFixed && !frozen && mark>=breakInfo.indices[0] && mark<=breakInfo.indices[1])||((cellFixed||frozen) && containsMark(mark)))){
							nbreaks+=1;
						}
						pos+=1;
						continue;
					}
					int mark=(int)(timeReal0+pos-currentStartIndex);
					if(((!cellFixed && !frozen && mark>=breakInfo.indices[0] && mark<=breakInfo.indices[1])||((cellFixed||frozen) && containsMark(mark)))){
						nbreaks+=1;
					}
					break;
					}
					
					currentLayoutCell.setRight(lineWidth+currentLayoutCell.getX4());
					float nwidth=nbreaks*breakInfo.threshold;
					if(!vertical && currentLayoutCell.getIndex()==22){
						currentLayoutCell.setWidth(nwidth);
					}else{
						currentLayoutCell.setY(currentLayoutCell.getHeight()+nwidth);
					}
					lineWidth+=currentLayoutCell.getSpacingBefore((byte)1);
					
					if((!cellFixed && !frozen) && timeReal0+(cellEnd-startTime)>breakInfo.indices[1]){
						foundBreaks=true;
					}
					
					currentLayoutCell=currentLayoutCell.getPrevious();
				}
			}else{
				
				ArrayList wng=new ArrayList();
				while(currentLayoutCell!=null){
					((CellRef)currentLayoutCell).isCompressed();
					if(foundBreaks){
						currentLayoutCell.setRight(lineWidth+currentLayoutCell.getX4());
						lineWidth+=currentLayoutCell.getSpacingBefore((byte)1);
						currentLayoutCell=currentLayoutCell.getPrevious();
						continue;
					}
					long cellStart=currentLayoutCell.getStartOffset(docBase);
					long cellEnd=currentLayoutCell.getEndOffset(docBase);
					int startIndex=(int)(decodedText.start+cellStart-startX);
					
					currentLayoutCell.setRight(lineWidth+currentLayoutCell.getX4());
					long nbreaks=0;
					
					if(cellFixed || frozen){
						int lind1=(int)(cellEnd-cellStart+startIndex);
						for(int lind=startIndex;lind<lind1;lind++){
							decodedText.charAt(lind);
							long offset=cellStart+lind-startIndex-startX;
							if(containsMark((int)offset)){
								nbreaks+=1;
								if(isInlineObject(currentLayoutCell) || attrBase.compareStyle(currentLayoutCell.getAnchorInfo(), getAnchorInfo())>0){
									break;
								}
							}
						}
					}else{
						long timeReal0=cellStart-startX;
						long timeReal=cellEnd-startX;
						if(timeReal>breakInfo.indices[0] && timeReal0<=breakInfo.indices[1]){
							
							if(attrBase.compareStyle(currentLayoutCell.getAnchorInfo(), getAnchorInfo())>0){
								if(extractor==null){
									extractor=(TextSpacingAdjuster)docBase.getHandler(21);
								}
								if(extractor.isKindEnd(currentLayoutCell)){
									nbreaks=1;
								}
							}else if(isInlineObject(currentLayoutCell)){
								nbreaks=1;
							}else if((currentLayoutCell instanceof TextRun7) && (((TextRun7)currentLayoutCell).getKind()==2 || ((TextRun7)currentLayoutCell).getKind()==4)){
								nbreaks=0;
							}else{
								long start=Math.max(breakInfo.indices[0], timeReal0);
								long end=Math.min(breakInfo.indices[1]+1, timeReal);
								int nRemove=0;
								boolean parity=false;
								ViewNode gtr=currentLayoutCell.getPrevious();
								for(long lind=start;lind<end;lind++){
									char last=decodedText.charAt((int)(lind+decodedText.start));
									char next=(lind+1<timeReal)?decodedText.charAt((int)(lind+1+decodedText.start)): (gtr instanceof TextRun7)?decodedText.charAt((int)(decodedText.start+gtr.getStartOffset(docBase)-startX)):'\0';

									if(FontUtils.isCombiningMark(last) ||
											(!SelectionUtil.isLigaturePair(last, next) && !FontUtils.canBreakAt(last,((CellRef)currentLayoutCell).isBreakable()) && last!=' ' && next!='\0' && FontUtils.isCombiningMark(next))){

										nRemove++;
										wng.add(Integer.valueOf((int)lind));
									}
									if( Character.isHighSurrogate(last) && (lind+1)<end && Character.isLowSurrogate(decodedText.charAt((int)(lind+1+decodedText.start)))){
										nRemove++;
										lind+=1;
										parity=true;
									}
								}
								nbreaks=end-start-nRemove;
								
								if(end==timeReal){
									char last=decodedText.charAt((int)(end-1+decodedText.start));
									if(!parity && !justified && nbreaks>0 && last!=' ' && !FontUtils.canBreakAt(last,((CellRef)currentLayoutCell).isBreakable()) && !(currentLayoutCell instanceof TextRun7 && (((TextRun7)currentLayoutCell).getKind()==2 || ((TextRun7)currentLayoutCell).getKind()==4)) && (currentLayoutCell.getPrevious() instanceof TextRun7) && (((TextRun7)currentLayoutCell.getPrevious()).getKind()==2 || ((TextRun7)currentLayoutCell.getPrevious()).getKind()==4)){
										nbreaks-=1;
										wng.add(Integer.valueOf((int)(end-1)));
									}	
								}
								
							}
						}
					
					}
					
					float nwidth=nbreaks*breakInfo.threshold;
					currentLayoutCell.setY(currentLayoutCell.getHeight()+nwidth);
					lineWidth+=currentLayoutCell.getSpacingBefore((byte)1);
					
					if((!cellFixed && !frozen) && cellEnd-startX>=breakInfo.indices[1]+1){
						foundBreaks=true;
					}
					
					currentLayoutCell=currentLayoutCell.getPrevious();
				}
				if(!wng.isEmpty()){
					int nlen=wng.size();
					breakInfo.weights = new int[nlen];
					for(int lind=0;lind<nlen;lind+=1){
						breakInfo.weights[lind]=((Integer)wng.get(lind)).intValue();
					}
				}

			}
			extraOffset+=extraSpace;
		}else{
			if(justified){
				if((vertical && reversedDirection)||(!vertical && !reversedDirection)){
					offset+=extraSpace;
				}
			}else{
				offset+=extraSpace/2F;
			}
			if(breakInfo.values==null){
				breakInfo=null;
			}
		}
		DecodedText.release(decodedText);
		return lineBreakAtRun;
	}

    /** The spacing the line's items add before them, summed as the line is arranged. */
    private float advance;

    /**
     * Lays out this line in one of two ways. Modes 0 and 1 lay out the children and, if place is
     * set, position the items at offset. Any other mode picks one line strategy from fitLines, the
     * document's group flag, widowControl and endOffset. It then refreshes the host and, if place
     * is set, places the leading item; otherwise it marks the line as closing. finishLayout runs
     * in both cases.
     */
    public void layoutItem(CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, DocumentModel document, TextObject textObject, float offset, short mode, boolean place, boolean fitLines) {
        // arrowType is forced to 0 for the whole layout and put back only after finishLayout
        // returns. Callers see their own value again after a normal return.
        byte savedArrowType = shapeStyle.arrowType;
        shapeStyle.arrowType = 0;
        resolveBreaks(charStyle, paraStyle, shapeStyle, textObject != null);
        float currentAdvance;
        if (mode != 0 && mode != 1) {
            if (fitLines) {
                if (EditorHelper.isGroupFlag(document.getDefaultFlags()) && !charStyle.widowControl) {
                    layoutLines(charStyle, paraStyle, shapeStyle, textObject, mode);
                } else if (charStyle.endOffset == 1) {
                    layoutByType(charStyle, paraStyle, shapeStyle, document, textObject, false);
                } else {
                    alignLines(charStyle, paraStyle, shapeStyle, textObject, mode);
                }
            } else {
                arrangeLine(charStyle, paraStyle, shapeStyle, textObject, mode);
            }

            refreshHost();
            currentAdvance = this.advance;
            if (place) {
                placeLeadingItem(charStyle, paraStyle, shapeStyle, textObject, currentAdvance);
            } else {
                this.closing = true;
            }
        } else {
            if (charStyle.endOffset == 1) {
                layoutAligned(charStyle, paraStyle, shapeStyle, document, textObject, true);
            } else {
                layoutChildren(charStyle, paraStyle, shapeStyle, textObject, mode);
            }

            if (place) {
                placeItems(charStyle, paraStyle, shapeStyle, textObject, offset, mode);
            }
        }

        finishLayout(charStyle, shapeStyle, textObject);
        shapeStyle.arrowType = savedArrowType;
    }

    private void arrangeLine(CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, TextObject textObject, short mode) {
        advance = 0.0F;
        float maxHeight = 0.0F;
        float maxAscent = 0.0F;
        float maxDescent = 0.0F;
        byte markLevel = 0;
        int rubyState = 0;
        float rubyOffset = 0.0F;
        float rubyBaseline = 0.0F;
        boolean highLevel = charStyle.level >= 15 && paraStyle.bulletType == 0 && shapeStyle.arrowType != 3;
        boolean lowLevel = charStyle.level < 15 && paraStyle.bulletType == 0 && shapeStyle.arrowType != 3;
        DocumentModel document = this.getDocument();
        CellRef item = (CellRef) this.getFirstChild();
        while (item != null) {
            // Levels above 1 step the mark level forward and level 1 steps it back. The result is
            // stored as this line's mark count.
            if (item.getBounds().level > 0) {
                markLevel = item.getBounds().level > 1 ? FontUtils.nextLevel(markLevel) : FontUtils.prevLevel(markLevel);
            }

            float itemHeight = 0.0F;
            float itemBaseline = 0.0F;
            int kind = item.getIndex();
            CompositeFontMetrics metrics = item.getFontMetrics();
            // An item whose isHidden() is false only adds its spacing here. If it is kind 0, it
            // also gets its per-slot baseline, height and mask stored. It then skips the
            // ascent/descent accumulation below, so it never widens the line's ascent or descent.
            if (!item.isHidden()) {
                // For run type 2, the spacing counts only when it equals FIXED_ADVANCE. This
                // applies when kind is non-zero, or when the inline run has content. Any other
                // spacing value adds nothing.
                if (item.getRunType() == 2 && (kind != 0 || ((InlineRun) item).hasContent())) {
                    if (item.getSpacingBefore((byte) 0) == GlyphSpacing.FIXED_ADVANCE) {
                        advance += (float) GlyphSpacing.FIXED_ADVANCE;
                    }
                } else {
                    advance += item.getSpacingBefore((byte) 0);
                }

                if (kind == 0) {
                    int mask = FontUtils.resolveStyleMask(item, metrics, shapeStyle, document, false);
                    if (FontLayoutUtil.testFlagAt(mask, (byte) 0)) {
                        itemBaseline = FontUtils.max(FontUtils.baselineOf(metrics.cjk, shapeStyle.fillStyle, false, charStyle.boxed, charStyle.doubleStrike, false), itemBaseline);
                        itemHeight = FontUtils.max(FontUtils.ascentOf(metrics.cjk, false, charStyle.boxed, charStyle.doubleStrike), itemHeight);
                    }

                    if (FontLayoutUtil.testFlagAt(mask, (byte) 1)) {
                        itemBaseline = FontUtils.max(FontUtils.baselineOf(metrics.roman, shapeStyle.fillStyle, false, charStyle.boxed, charStyle.doubleStrike, false), itemBaseline);
                        itemHeight = FontUtils.max(FontUtils.ascentOf(metrics.roman, false, charStyle.boxed, charStyle.doubleStrike), itemHeight);
                    }

                    if (FontLayoutUtil.testFlagAt(mask, (byte) 2)) {
                        itemBaseline = FontUtils.max(FontUtils.baselineOf(metrics.eudc, shapeStyle.fillStyle, false, charStyle.boxed, charStyle.doubleStrike, false), itemBaseline);
                        itemHeight = FontUtils.max(FontUtils.ascentOf(metrics.eudc, false, charStyle.boxed, charStyle.doubleStrike), itemHeight);
                    }

                    if (FontLayoutUtil.testFlagAt(mask, (byte) 3)) {
                        itemBaseline = FontUtils.max(FontUtils.baselineOf(metrics.fallback, shapeStyle.fillStyle, false, charStyle.boxed, charStyle.doubleStrike, false), itemBaseline);
                        itemHeight = FontUtils.max(FontUtils.ascentOf(metrics.fallback, false, charStyle.boxed, charStyle.doubleStrike), itemHeight);
                    }

                    if (FontLayoutUtil.testFlagAt(mask, (byte) 4)) {
                        itemBaseline = FontUtils.max(FontUtils.baselineOf(metrics.extended, shapeStyle.fillStyle, false, charStyle.boxed, charStyle.doubleStrike, false), itemBaseline);
                        itemHeight = FontUtils.max(FontUtils.ascentOf(metrics.extended, false, charStyle.boxed, charStyle.doubleStrike), itemHeight);
                    }

                    // A kind-0 item can raise the line height only under three conditions: there
                    // is no textObject, the level is low, and the mask matches flag 11.
                    if (textObject == null && lowLevel && FontLayoutUtil.matchesFlag(mask, (byte) 11)) {
                        maxHeight = FontUtils.max(itemHeight, maxHeight);
                    }

                    item.setSpacing(itemBaseline);
                    item.setHeight(itemHeight);
                    item.setState(mask);
                }

                item = (CellRef) item.getNext();
                continue;
            }

            float spaceBelow = 0.0F;
            float spaceAbove = 0.0F;
            // Kind 22 gets no spacing. Kind 13 uses the below value on both sides.
            if (kind != 22) {
                if (kind == 13) {
                    spaceAbove = item.getSpacingValue(false);
                    spaceBelow = spaceAbove;
                } else {
                    spaceAbove = item.getSpacingValue(true);
                    spaceBelow = item.getSpacingValue(false);
                }
            }

            float leading = item.getLeading();
            if (kind == 22) {
                float height = item.getHeight();
                if (highLevel) {
                    maxHeight = FontUtils.max(FontUtils.ascentOf(metrics.roman, false, charStyle.boxed, charStyle.doubleStrike), maxHeight);
                }

                float fitOffset = FontUtils.fitOffset(height, shapeStyle.fillStyle, false, false);
                // itemBaseline is still 0 on this path, so the baseline is fitOffset clamped to at
                // least 0.
                float lineBaseline = FontUtils.max(fitOffset, itemBaseline);
                // Both parts are clamped at 0. Height 20, fitOffset 16 and leading 2 give above 18
                // and below 2.
                float above = FontUtils.max(0.0F, fitOffset + leading);
                float below = FontUtils.max(0.0F, height - fitOffset - leading);
                maxAscent = FontUtils.max(above + spaceAbove, maxAscent);
                maxDescent = FontUtils.max(below + spaceBelow, maxDescent);
                item.setSpacing(lineBaseline);
                item.setState(FontLayoutUtil.setFlagAt(item.getFlags(), (byte) 1));
                // A positive shift under fill styles 2, 3 or 4 can extend the descent. The
                // extension uses the roman baseline computed with its last argument true, minus
                // leading.
                if (item.getBounds().shift > 0 && (shapeStyle.fillStyle == 4 || shapeStyle.fillStyle == 2 || shapeStyle.fillStyle == 3)) {
                    maxDescent = FontUtils.max(FontUtils.max(0.0F, FontUtils.baselineOf(metrics.roman, shapeStyle.fillStyle, false, charStyle.boxed, charStyle.doubleStrike, true) - leading) + spaceBelow, maxDescent);
                }
            } else {
                int mask = FontUtils.resolveStyleMask(item, metrics, shapeStyle, document, false);
                // Ruby items with a ruby count are measured once with cjk metrics. Items
                // without one are measured twice, with rubyState going 0 to 1 to 2 and back to 0.
                // The first part is measured with ascentOffset and the second with
                // extraSpacingValue. The slot blocks below shift above and below by rubyOffset
                // while rubyState is non-zero.
                if (kind == 19) {
                    FrameEdge edge = (FrameEdge) item;
                    if (edge.getRubyCount() > 0) {
                        float altWidth = edge.getAltWidth();
                        float rubyAscent = FontUtils.ascentOf(metrics.cjk, false, charStyle.boxed, charStyle.doubleStrike);
                        edge.setPadding(rubyAscent);
                        maxHeight = FontUtils.max(maxHeight, rubyAscent + spaceAbove + spaceBelow);
                        float rubyBaselineOffset = FontUtils.baselineOf(metrics.cjk, shapeStyle.fillStyle, false, charStyle.boxed, charStyle.doubleStrike, false);
                        edge.setExtraSpacing(rubyBaselineOffset);
                        float above = FontUtils.max(0.0F, rubyBaselineOffset + altWidth);
                        float below = FontUtils.max(0.0F, rubyAscent - rubyBaselineOffset - altWidth);
                        maxAscent = FontUtils.max(above + spaceAbove, maxAscent);
                        maxDescent = FontUtils.max(below + spaceBelow, maxDescent);
                        if (edge.getSegmentCount().level > 0) {
                            markLevel = edge.getSegmentCount().level > 1 ? FontUtils.nextLevel(markLevel) : FontUtils.prevLevel(markLevel);
                        }

                        metrics = FontCache.getCompositeFontMetrics(edge.getScaledFont());
                    } else {
                        metrics = FontCache.getCompositeFontMetrics(edge.getScaledFont());
                        if (rubyState == 1) {
                            char[] chars = edge.getSecondPart();
                            if (chars != null) {
                                mask = FontUtils.maskForChars(chars, 0, chars.length, metrics, item.getBoxFlags(), item.getFlagsValue(), 0, true, true);
                            }

                            rubyOffset = edge.getExtraSpacingValue();
                            rubyState = 2;
                        } else {
                            char[] chars = edge.getFirstPart();
                            if (chars != null) {
                                mask = FontUtils.maskForChars(chars, 0, chars.length, metrics, item.getBoxFlags(), item.getFlagsValue(), item.getFlags(), true, true);
                            }

                            rubyOffset = edge.getAscentOffset();
                            rubyState = 1;
                        }
                    }
                } else if (kind == 13) {
                    TextRun2 run = (TextRun2) item;
                    TextElement textElement = run.getText();
                    float runAscent = FontUtils.ascentOf(run.fontMetrics.roman, false, charStyle.boxed, charStyle.doubleStrike);
                    run.setAscent(runAscent);
                    maxHeight = FontUtils.max(maxHeight, runAscent + spaceAbove + spaceBelow);
                    // The run is shifted by its slot offset minus one point in pixels, plus the
                    // text element's own offset. The fallback slot is used when mask flag 3 is set,
                    // otherwise the roman slot. For example, slot offset 4 and element offset 1
                    // give 5 minus one point.
                    float shift = (FontLayoutUtil.testFlagAt(mask, (byte) 3) ? metrics.fallback.baseline : metrics.roman.baseline) - 1.0F * DlgUtility.POINT_TO_PIXEL + textElement.getOffset();
                    run.setColor(shift);
                    float runBaseline = FontUtils.baselineOf(run.fontMetrics.roman, shapeStyle.fillStyle, false, charStyle.boxed, charStyle.doubleStrike, false);
                    run.setTrailing(runBaseline);
                    float above = FontUtils.max(0.0F, runBaseline + leading);
                    float below = FontUtils.max(0.0F, runAscent - runBaseline - leading);
                    // The shift moves extent from descent to ascent, so above plus below keeps its
                    // total.
                    float shiftedAbove = above + shift;
                    float shiftedBelow = below - shift;
                    maxAscent = FontUtils.max(shiftedAbove + spaceAbove, maxAscent);
                    maxDescent = FontUtils.max(shiftedBelow + spaceBelow, maxDescent);
                }

                if (FontLayoutUtil.testFlagAt(mask, (byte) 0)) {
                    float slotAscent = FontUtils.ascentOf(metrics.cjk, false, charStyle.boxed, charStyle.doubleStrike);
                    itemHeight = FontUtils.max(slotAscent, itemHeight);
                    float slotBaseline = FontUtils.baselineOf(metrics.cjk, shapeStyle.fillStyle, false, charStyle.boxed, charStyle.doubleStrike, false);
                    itemBaseline = FontUtils.max(slotBaseline, itemBaseline);
                    float above = FontUtils.max(0.0F, slotBaseline + leading);
                    float below = FontUtils.max(0.0F, slotAscent - slotBaseline - leading);
                    if (rubyState > 0) {
                        above += rubyOffset;
                        below -= rubyOffset;
                    }

                    maxAscent = FontUtils.max(above + spaceAbove, maxAscent);
                    maxDescent = FontUtils.max(below + spaceBelow, maxDescent);
                }

                if (FontLayoutUtil.testFlagAt(mask, (byte) 1)) {
                    float slotAscent = FontUtils.ascentOf(metrics.roman, false, charStyle.boxed, charStyle.doubleStrike);
                    itemHeight = FontUtils.max(slotAscent, itemHeight);
                    float slotBaseline = FontUtils.baselineOf(metrics.roman, shapeStyle.fillStyle, false, charStyle.boxed, charStyle.doubleStrike, false);
                    itemBaseline = FontUtils.max(slotBaseline, itemBaseline);
                    float above = FontUtils.max(0.0F, slotBaseline + leading);
                    float below = FontUtils.max(0.0F, slotAscent - slotBaseline - leading);
                    if (rubyState > 0) {
                        above += rubyOffset;
                        below -= rubyOffset;
                    }

                    maxAscent = FontUtils.max(above + spaceAbove, maxAscent);
                    maxDescent = FontUtils.max(below + spaceBelow, maxDescent);
                }

                if (FontLayoutUtil.testFlagAt(mask, (byte) 2)) {
                    float slotAscent = FontUtils.ascentOf(metrics.eudc, false, charStyle.boxed, charStyle.doubleStrike);
                    itemHeight = FontUtils.max(slotAscent, itemHeight);
                    float slotBaseline = FontUtils.baselineOf(metrics.eudc, shapeStyle.fillStyle, false, charStyle.boxed, charStyle.doubleStrike, false);
                    itemBaseline = FontUtils.max(slotBaseline, itemBaseline);
                    float above = FontUtils.max(0.0F, slotBaseline + leading);
                    float below = FontUtils.max(0.0F, slotAscent - slotBaseline - leading);
                    if (rubyState > 0) {
                        above += rubyOffset;
                        below -= rubyOffset;
                    }

                    maxAscent = FontUtils.max(above + spaceAbove, maxAscent);
                    maxDescent = FontUtils.max(below + spaceBelow, maxDescent);
                }

                if (FontLayoutUtil.testFlagAt(mask, (byte) 3)) {
                    float slotAscent = FontUtils.ascentOf(metrics.fallback, false, charStyle.boxed, charStyle.doubleStrike);
                    itemHeight = FontUtils.max(slotAscent, itemHeight);
                    float slotBaseline = FontUtils.baselineOf(metrics.fallback, shapeStyle.fillStyle, false, charStyle.boxed, charStyle.doubleStrike, false);
                    itemBaseline = FontUtils.max(slotBaseline, itemBaseline);
                    float above = FontUtils.max(0.0F, slotBaseline + leading);
                    float below = FontUtils.max(0.0F, slotAscent - slotBaseline - leading);
                    if (rubyState > 0) {
                        above += rubyOffset;
                        below -= rubyOffset;
                    }

                    maxAscent = FontUtils.max(above + spaceAbove, maxAscent);
                    maxDescent = FontUtils.max(below + spaceBelow, maxDescent);
                }

                if (FontLayoutUtil.testFlagAt(mask, (byte) 4)) {
                    float slotAscent = FontUtils.ascentOf(metrics.extended, false, charStyle.boxed, charStyle.doubleStrike);
                    itemHeight = FontUtils.max(slotAscent, itemHeight);
                    float slotBaseline = FontUtils.baselineOf(metrics.extended, shapeStyle.fillStyle, false, charStyle.boxed, charStyle.doubleStrike, false);
                    itemBaseline = FontUtils.max(slotBaseline, itemBaseline);
                    float above = FontUtils.max(0.0F, slotBaseline + leading);
                    float below = FontUtils.max(0.0F, slotAscent - slotBaseline - leading);
                    if (rubyState > 0) {
                        above += rubyOffset;
                        below -= rubyOffset;
                    }

                    maxAscent = FontUtils.max(above + spaceAbove, maxAscent);
                    maxDescent = FontUtils.max(below + spaceBelow, maxDescent);
                }

                // Spacing above and below counts toward the line height as well as the ascent and
                // descent.
                maxHeight = FontUtils.max(maxHeight, itemHeight + spaceAbove + spaceBelow);
                if (rubyState == 0) {
                    item.setHeight(itemHeight);
                    item.setSpacing(itemBaseline);
                    item.setState(mask);
                } else {
                    // The continue keeps the same item for the second-part pass. It therefore also
                    // skips the spacing and getNext at the loop end, so a two-part item adds its
                    // spacing only once. itemHeight and itemBaseline are reset at the top of each
                    // pass.
                    if (rubyState == 1) {
                        rubyBaseline = rubyOffset + itemBaseline;
                        item.setSpacing(rubyBaseline);
                        item.setState(mask);
                        // the same item is measured again for its second part
                        continue;
                    }

                    if (rubyState == 2) {
                        // Combines the two passes into one ascent height. Pass one: ascentOffset 3
                        // and baseline 10 give 13. Pass two: extraSpacingValue 2, height 14 and
                        // baseline 11 give 13 - 2 + 14 - 11 = 14.
                        rubyBaseline += -rubyOffset + itemHeight - itemBaseline;
                        item.setHeight(rubyBaseline);
                        ((FrameEdge) item).setExtraSpacing(itemBaseline);
                        rubyState = 0;
                    }
                }
            }

            // Hidden-path items add their spacing here, after measuring. The visible path added it
            // before moving on.
            this.advance += item.getSpacingBefore((byte) 0);
            item = (CellRef) item.getNext();
        }

        // When the tallest item exceeds ascent plus descent, the difference goes into the ascent,
        // so the total equals maxHeight. Height 24, ascent 15 and descent 5 give ascent 19 and
        // total 24. The low-level case applies only without a textObject.
        if (maxHeight > maxAscent + maxDescent && (lowLevel && textObject == null || highLevel)) {
            maxAscent += maxHeight - maxAscent - maxDescent;
        }

        // A textObject may replace the ascent. The descent is kept as measured.
        if (textObject != null) {
            maxAscent = textObject.getLineAdjust(charStyle, shapeStyle, maxAscent, maxDescent, false, false);
        }

        this.ascent2 = maxAscent;
        this.totalHeight = maxAscent + maxDescent;
        this.direction = markLevel;

        // Only these kinds are positioned. top is the distance from the line's ascent down to the
        // child, after its leading and spacing. y is the room left below it. Ascent 19, leading 2
        // and spacing 3 give top 14. With total 24 and child height 8, y is 2.
        for (CellRef child = (CellRef) this.getFirstChild(); child != null; child = (CellRef) child.getNext()) {
            int kind = child.getIndex();
            if (kind == 0 || kind == 23 || kind == 22 || kind == 13 || kind == 19 || kind == 15 || kind == 69) {
                float top = maxAscent - child.getLeading() - child.getSpacing();
                child.setRight(top);
                child.setX(top);
                child.setY(this.totalHeight - top - child.getHeight());
                if (kind == 13) {
                    TextRun2 run = (TextRun2) child;
                    // Text runs also subtract their trailing baseline and pad. Ruby edges instead
                    // subtract the alt width and pad.
                    run.setTop(maxAscent - run.getLeading() - run.getTrailing() - run.getPad());
                } else if (kind == 19) {
                    FrameEdge edge = (FrameEdge) child;
                    if (edge.getRubyCount() > 0) {
                        edge.setBaseline(maxAscent - edge.getAltWidth() - edge.getPad());
                    }
                }
            }
        }

    }

    public float getSpacing() {
        return this.baseline;
    }

    public void setSpacing(float baseline) {
        this.baseline = baseline;
    }

    public long getTimestamp() {
        return this.cursorOffset;
    }

    public void setTimestamp(long cursorOffset) {
        this.cursorOffset = cursorOffset;
    }

    /**
     * Looks only at ancestors, never at node itself. It goes on past a kind-72 frame whose border
     * is not painted.
     */
    public boolean hasFlaggedAncestor(app.geom.render.LayoutNode node) {
        for (app.geom.render.LayoutNode parent = node.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof FrameBox) {
                FrameBox frame = (FrameBox) parent;
                if (parent.getIndex() == 72 && frame.isBorderPainted()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True for the first FrameBox ancestor of any kind that paints a fill.
     */
    public boolean hasMarkedAncestor(app.geom.render.LayoutNode node) {
        for (app.geom.render.LayoutNode parent = node.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof FrameBox) {
                FrameBox frame = (FrameBox) parent;
                if (frame.isFillPainted()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Checks node's own first child first, then the first child of each ancestor.
     */
    public boolean hasAdjacentFlag(app.geom.render.LayoutNode node) {
        app.geom.render.LayoutNode current = node.getFirst();
        if (current instanceof DelimiterDrawer && ((DelimiterDrawer) current).isLeadingFlag()) {
            return true;
        } else {
            for (current = node.getParent(); current != null; current = current.getParent()) {
                app.geom.render.LayoutNode first = current.getFirst();
                if (first instanceof DelimiterDrawer && ((DelimiterDrawer) first).isLeadingFlag()) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Unlike hasAdjacentFlag, node's own first child is not checked.
     */
    public boolean hasTrailingFlag(app.geom.render.LayoutNode node) {
        for (app.geom.render.LayoutNode parent = node.getParent(); parent != null; parent = parent.getParent()) {
            app.geom.render.LayoutNode first = parent.getFirst();
            if (first instanceof DelimiterDrawer && ((DelimiterDrawer) first).isTrailingFlag()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the nearest kind-72 FrameBox ancestor, whatever its border state, or null when there
     * is none.
     */
    public FrameBox findAncestorByKind(app.geom.render.LayoutNode node) {
        for (app.geom.render.LayoutNode parent = node.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof FrameBox && parent.getIndex() == 72) {
                return (FrameBox) parent;
            }
        }

        return null;
    }

    public int getAlignment() {
        return this.layoutMode;
    }

    public void setAlignment(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    public void setBaseline(float spacing) {
        this.spacing = spacing;
    }

    public void setLineAscent(float ascent2) {
        this.ascent2 = ascent2;
    }

    public float getLineAscent() {
        return this.ascent2;
    }

    public float getExtent() {
        return this.ascent3;
    }

    public byte getMarkCount() {
        return this.direction;
    }

    public void setMarkCount(byte direction) {
        this.direction = direction;
    }

    public void setLevel(int firstLine) {
        this.firstLine = firstLine;
    }

    public void setVisible(boolean breakable) {
        this.breakable = breakable;
    }


   /**
    * Returns false only for a TextRun7 of break kind 1 whose neighbours inside the line are all
    * TextRun7 runs of break kind 1 or 2. The getPrevious scan stops past the line end; the getNext
    * scan stops before the line start or at the first sibling without a border.
    */
   public boolean shouldPaintSegment(LayoutNode line, app.geom.render.LayoutNode node, DocumentModel doc) {
      boolean paint = true;
      if(node instanceof TextRun7 && ((TextRun7)node).getBreakKind() == 1) {
         paint = false;
         app.geom.render.LayoutNode sibling = node.getPrevious();
         long lineEnd = line.getEndOffset(doc);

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

         app.geom.render.LayoutNode otherSibling = node.getNext();
         long lineStart = line.getStartOffset(doc);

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
      app.geom.render.LayoutNode child = this.getChildAt(offset);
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

            if (childEnd == lineEnd) {
               return;
            }

            app.geom.render.LayoutNode next;
            // When a field sits at the child's end, the next child is taken by sibling link
            // instead of by offset lookup.
            if (DocumentHelper2.hasFieldsIn(doc, childEnd, childEnd)) {
               next = child.getPrevious();
            } else {
               next = this.getChildAt(childEnd);
            }

            // Stopping when the lookup returns the same child keeps the loop from spinning on one
            // node.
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
      // Forwards to every TextRenderer child, whatever its offset range.
      for(app.geom.render.LayoutNode child = this.getFirstChild(); child != null; child = child.getPrevious()) {
         if(child instanceof TextRenderer) {
            ((TextRenderer)child).measureFontText(g, x, y, scale, attrs);
         }
      }

   }

   @Override
   public void paintAll(FontConfig g, LayoutParams params, float x, float y, float scale) {
      // Simple paint: decorations, bookmark backgrounds and selection are skipped.
      this.paintContent(g, params, x, y, scale, true);
   }

   /**
    * Only one axis is tested, and overflow values widen the node's box. The area's left edge may
    * touch the node's far edge, but the node's near edge must be strictly before the area's far
    * edge. For example, node span 10 to 30 intersects an area starting at 30 but not an area
    * ending at 10.
    */
   @Override
   public boolean intersects(float left, float top, float areaWidth, float areaHeight) {
      float right = areaWidth + left;
      float bottom = areaHeight + top;
      boolean vertical = this.direction == 0 || this.direction == 1;
      float minX = this.x - this.overflowLeft;
      float minY = this.y - this.overflowTop;
      float maxX = this.width + this.x + this.overflowRight;
      float maxY = this.height + this.y + this.overflowBottom;
      if(!vertical && minX < right && left <= maxX || vertical && top <= maxY && minY < bottom) {
         return true;
      }

      return false;
   }

   /**
    * Paints only the base layout, without this class's clipping and decorations.
    */
   public void paintBase(FontConfig g, LayoutParams params, float x, float y, float scale) {
      super.paint(g, params, x, y, scale);
   }

   /**
    * The painter is drawn after the child labels; passing null disables it.
    */
   public void setPainter(GlyphPainter painter) {
      this.decorator = painter;
   }

   /**
    * Finds the child holding offset. At a boundary, forward prefers the child ending there and
    * backward prefers the child starting there. If nothing matches, it retries accepting both
    * boundaries, then steps the offset by document positions while it stays inside this node's
    * range and not past the normalized input offset. Returns null when no step is possible or the
    * context is null.
    */
   @Override
   public app.geom.render.LayoutNode getChildAtOffset(long offset, boolean forward) {
      DocumentModel doc = this.getDocument();
      if(doc == null) {
         return null;
      }

      long end = -1L;
      long start = -1L;
      app.geom.render.LayoutNode child = null;
      boolean searching = true;
      boolean inclusive = false;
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

            if(end == -1L) {
               end = this.getEndOffset(doc);
               start = this.getStartOffset(doc);
               if(offset >= start && offset <= end && offset <= limit && (offset != limit || forward) && (offset != start || !forward) && (offset != end || forward)) {
                  // Forward steps are taken from the position before the current offset.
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
    * Runs the same boundary search, then descends into the matched child's children when this node
    * is type 41 and contains offset. It does not descend into TextRun7 children, into children
    * without children, or into children whose first child is type 13.
    */
   public app.geom.render.LayoutNode findChildBefore(long offset, boolean forward) {
      DocumentModel doc = this.getDocument();
      long end = -1L;
      long start = -1L;
      app.geom.render.LayoutNode child = null;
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
    * A single pass with no retry or stepping; returns null when no child matches.
    */
   public app.geom.render.LayoutNode findFirstAfter(DocumentModel doc, long offset, boolean forward) {
      Object result = null;
      app.geom.render.LayoutNode child;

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
