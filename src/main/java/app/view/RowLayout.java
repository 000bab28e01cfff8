/*
 * Lays out a column of revision entries: each group of five values in an info array is laid out as
 * a FrameBlock holding a caption and one layout element per table row the revision covers.
 * layoutAll, layoutRemaining and layoutInto share one per-entry loop. The loop reads an entry's
 * range and kind, swaps in a generated description document for kinds other than 0, 1 and 2, and
 * calls layoutRow to fill the block; relayoutRow rebuilds the rows of an existing block. layoutAll
 * stops once the column passes the page height and hands the rest to a DeferredLayoutTask on the
 * Swing event thread. The static helpers find blocks by document offset or screen point, clamp a
 * selection range to the block it starts in, and set the attribute filter used when resolving row
 * shapes.
 */
package app.view;

import game.commonkit.BitUtil;
import emo.doors.DoorData;
import emo.ebeans.taskpane.ITaskPanel;

import app.doc.util.ActionContext;
import app.doc.util.EditorHelper;
import app.doc.attrs.AttributeFilter;
import app.attrs.CellFormat;
import app.attrs.Searcher;
import app.text.run.CharStyle;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.style2.CellLookup;
import app.text.style.RevisionFormat;
import app.style2.RevisionTips;
import app.style2.TextEditUtil;
import app.comment.RevisionPanel;
import app.layout.comment.CommentLayout;
import app.text.layout.CaptionElement;
import app.text.layout.ElementFactory;
import app.text.layout3.FlowPainter;
import app.text.layout3.LayoutElement;
import app.draw.pattern.PooledFrameBorder;
import app.view.text.caret.CaretState;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.LayoutNode;
import app.view2.ViewItem;

import java.awt.Point;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Holds no layout state of its own; state travels in the style and model objects passed to each
 * call, and several of them are mutated, such as charStyle.autoUpdate, paraStyle.firstIndent and
 * the paraStyle time fields.
 */
public class RowLayout
{
   private static RowLayout instance = null;

   /**
    * Creates the shared instance on first use; the method is synchronized so concurrent first
    * calls still create only one.
    */
   public static synchronized RowLayout getInstance()
   {
      if (instance == null)
      {
         instance = new RowLayout();
      }
      return instance;
   }

   /**
    * Builds a block for every usable entry in info under parent, starting at the top-left margin,
    * and resizes parent as it goes. When the usable width is not positive it returns at once,
    * without touching parent or the panel counts.
    */
   public void layoutAll(
      LayoutNode parent, DocumentModel model, CharStyle charStyle, ParaStyle paraStyle,
      Object[] info, CellFormat attr, ZoomView view, float zoomFactor)
   {
      // The 20-unit margin is divided by zoom so it stays 20 pixels on screen; for example, a
      // panel width of 300 at zoom 2 gives 290, and parent is later sized to width + 20.
      float width = view.getPanelWidth() - 20.0F / zoomFactor;
      if (width <= 0.0F)
      {
         return;
      }

      CaretState aCaret = view.getCaret();
      int pageCh = view.getPageIndex2();
      // Left and top margins are also divided by zoom, so after scaling they stay 8 and 3 pixels.
      float x = 8.0F / zoomFactor;
      float y = 3.0F / zoomFactor;

      // Panel looked up by a fixed id; its counts are refreshed at the end only when it is a
      // RevisionPanel.
      ITaskPanel stack = model.getSession().factory.getPanel(4112);

      if (info != null && info.length > 0)
      {
         // curDoc keeps the caller's model, because model is swapped to a description document for
         // some entries and must be restored after each one.
         DocumentModel curDoc = model;
         // Caret position and direction are read once, before any block is built, and decide which
         // block gets the highlight.
         long saveG0 = aCaret.getDot();
         boolean saveQ = aCaret.isForward();
         // The shared paragraph style carries the usable width into every row layout below.
         paraStyle.firstIndent = width;

         // Stays zero unless the page limit cuts the loop short; it then holds the index of the
         // first entry not yet laid out.
         int offsetsUnloaded0 = 0;

         // 每条修订信息占5个元素
         for (int p = 0; p < info.length; p += 5)
         {
            // Entry fields: 0 is the start offset, 1 the end offset, 2 the kind byte, and 4 the
            // description text, read only for kind 0. Index 3 is not read here, but loadFromData
            // receives the whole array and the entry index. A trailing group with fewer than three
            // values throws when read.
            byte color = (Byte) info[p + 2];
            long g0 = (Long) info[p + 0];

            String desc = color == 0 ? (String) info[p + 4] : ""; // 字串型描述信息

            // oldG0 keeps the entry's own start for the caption, even after g0 is replaced for a
            // description document.
            long oldG0 = g0;

            long g1 = (Long) info[p + 1];
            TextRun run0 = model.getRunBefore(g0); // 起点前一个对象
            TextRun run1 = model.getLeafElement(g0); // 起点后一个对象

            ShapeStyle shape = new ShapeStyle();

            // The caret matches when it lies strictly between the ends, or sits on an end while
            // facing into the range. With g0 = 10 and g1 = 20, dot 15 always matches, dot 10 only
            // when the caret is not forward, and dot 20 only when it is.
            boolean bCaretMatched = saveG0 > g0 && saveG0 < g1 // 落在范围内
               || saveG0 == g0 && !saveQ
               || saveG0 == g1 && saveQ;

            // Kinds other than 0, 1 and 2 are laid out from a generated description document
            // instead of the main text. Kind 17 builds it from the run after the start alone; the
            // other kinds use the runs on both sides of the start.
            if (color != 1 && color != 2 && color != 0)
            {
               DocumentModel descDoc;
               if (color == 17)
               {
                  descDoc = RevisionTips.createDescriptionObject(run1, null, model);
               }

               else
               {
                  descDoc = RevisionTips.createDescriptionObject(run0, run1, model);
               }

               if (descDoc == null)
               {
                  // An entry without a description gets no block and does not move y.
                  continue;
               }

               g0 = 5764607523034234880L; // 起于头
               g1 = g0 + descDoc.getSpan(g0) - 1L; // 终在尾
               // From here to layoutRow this entry reads from the description document, over its
               // whole span from the fixed start offset; model is reset to curDoc right after the
               // row layout.
               model = descDoc;
            }

            // The block is tagged with the kind; findBlock and initFlags later treat kinds 0, 1
            // and 2 as text revisions.
            FrameBlock line = new FrameBlock(Byte.valueOf(color));

            line.loadFromData(curDoc, model, info, p);

            // Attached before layout; the 15 by 15 size is only a starting size, because layoutRow
            // sets the block's final size from its rows.
            parent.appendChild(line);
            line.setPosition(x, y);
            line.setWidth(15.0F);
            line.setHeight(15.0F);
            paraStyle.endTime = g1;

            // Offsets 0, 0 are passed, so the caption and rows start at the block's own origin
            // plus its top inset.
            layoutRow(
               parent, line, curDoc, model, charStyle, paraStyle, shape,
               run1, color, oldG0, g0, g1, 0.0F, 0.0F, attr, width, desc);

            // Advances by the block's extent of kind 1, so the next block stacks directly below
            // this one.
            y += line.getExtent((byte) 1);

            model = curDoc;

            // Only text kinds are highlighted, through the comment layout node fetched at index 22
            // of the restored main model.
            if (bCaretMatched && (color == 1 || color == 2 || color == 0))
            {
               CommentLayout cl;
               cl = (CommentLayout) model.getNodeAt(22);
               cl.setHighlight(line);
            }

            // Resized after every block, so the parent's height reaches the last laid-out block
            // even when the loop stops early.
            parent.setSize(width + 20.0F, y);
            // When a positive page height is passed, the loop stops after the block that crossed
            // it; for example, with pageCh 500 and y reaching 510 at entry index 10,
            // offsetsUnloaded0 becomes 15.
            if (pageCh > 0 && y > pageCh)
            {
               offsetsUnloaded0 = p + 5; // 后面的未布局
               break;
            }
         }

         // Non-zero only after a break, and equal to info.length when the break came on the last
         // entry, in which case nothing is deferred. The task gets the current x and y so layout
         // resumes below the last block, and model is curDoc again at this point.
         if (offsetsUnloaded0 != 0 && offsetsUnloaded0 < info.length)
         {
            SwingUtilities.invokeLater(new DeferredLayoutTask(
               this, parent, model, charStyle, paraStyle, info, attr, width, aCaret,
               zoomFactor, offsetsUnloaded0, x, y, stack));
         }
      }

      // Runs both after a full pass and after a deferred split, so counts reflect the blocks laid
      // out so far.
      if (stack instanceof RevisionPanel)
      {
         ((RevisionPanel) stack).updateCounts();
      }
   }

   /**
    * Fills one block with a caption, then one LayoutElement per table row, from the row holding g0
    * to the row holding g1 - 1, stacked downward at maxWidth. doc9 is used only for the caption;
    * rows are read from doc0. charStyle.autoUpdate is off while rows are laid out and is set back
    * to true at the end.
    */
   public void layoutRow(
      LayoutNode parent, FrameBlock part, DocumentModel doc9,
      DocumentModel doc0, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle,
      TextRun run1, byte color, long oldG0, long g0, long g1, float x, float y,
      CellFormat attr, float maxWidth, String desc)
   {
      charStyle.autoUpdate = false;
      // When one run contains the whole range, rows are indexed inside that run; otherwise the
      // table comes from the leaf at g0 and row indices from TextEditUtil.
      TextRun container = Searcher.findContainingRun(doc0, g0, g1 - g0);
      long last = g1 - 1L;
      DoorData table;
      int firstRow;
      int lastRow;
      if (container != null)
      {
         table = container.getDoorData(doc0);
         firstRow = (int) container.findIndexAt(doc0, g0);
         lastRow = (int) container.findIndexAt(doc0, last);
      }

      else
      {
         table = doc0.getLeafElement(g0).getDoorData(doc0);
         firstRow = TextEditUtil.rowIndexOf(doc0, g0);
         lastRow = TextEditUtil.rowIndexOf(doc0, last);
      }

      // Border state carried between rows: prevBorder is the previous row's border, gap is the
      // spacing kept when two borders collapse, and merged says whether the current pair
      // collapsed.
      PooledFrameBorder prevBorder = null;
      PooledFrameBorder border = null;
      float gap = 0.0F;
      boolean merged = false;

      // Built from the run at the entry start and the original start oldG0; for kind 0, desc
      // supplies the caption text.
      CaptionElement caption = CaptionElement.create(run1);
      caption.init(doc9, run1, shapeStyle, color, charStyle, paraStyle, oldG0, (byte) 2, maxWidth, false, desc);
      float top = y + part.getTopInset();
      caption.setPosition(x, top);
      part.setCaption(caption);

      // Block height starts at the caption height plus 8 units of padding, and the first row is
      // placed right after it.
      float height = caption.getHeight() + 8.0F;
      float rowY = top + height;
      boolean first = true;
      LayoutElement prev = null;
      AttributeFilter filter = new AttributeFilter();
      initFlags(color, filter);

      // Rows come from column 0 of the table; a missing cell ends the block early, so a lastRow
      // beyond the table does not fail.
      for (int row = firstRow; row <= lastRow; row++)
      {
         TextRun cell = (TextRun) CellLookup.getCell(table, row, 0);
         if (cell == null)
         {
            break;
         }

         // The cell's shape attributes are resolved through the filter into the shared shapeStyle,
         // which is marked not inherited before the element is created.
         attr.resolveShape(filter, cell, shapeStyle);
         shapeStyle.inherited = false;
         LayoutElement element = (LayoutElement) ElementFactory.create((RevisionFormat) attr, cell, doc0, false, false);
         // For example, if the first cell starts at 100 and g0 = 112, the element's start offset
         // is 12, so text before the revision is left out.
         if (first)
         {
            // 第一行从修订起点开始
            element.setStartOffset((int) (g0 - cell.getStartPosition(doc0)));
            first = false;
         }

         element.setLayoutMode((short) 2);
         part.appendChild(element);
         try
         {
            // Borders of adjacent rows are linked. When the previous border can collapse, rowY is
            // pulled back by that border's offset and line width, and the new border's spacing is
            // added back if its style is 0. With offset 1, line width 0.5 and spacing 2, rowY
            // moves by -1.5, then by +2.
            border = FlowPainter.linkBorders(prev, element, paraStyle, shapeStyle, (short) 2, true);
            if (prevBorder != null && border != null && prevBorder.collapsible)
            {
               rowY -= prevBorder.offset + prevBorder.getLineWidth();
               gap = 0.0F;
               if (border.style == 0)
               {
                  rowY += border.spacing;
                  gap = border.spacing;
               }
               merged = true;
            }

            else
            {
               gap = 0.0F;
               merged = false;
            }

            // Elements of type 4 that reach outside g0..g1 have their id marked in the revision
            // format.
            if (element.getType() == 4 && (element.getStart(doc0) < g0 || element.getEnd(doc0) > g1))
            {
               ((RevisionFormat) attr).markRevision(element.getId());
            }

            int mask = BitUtil.mask(0, 4, true);
            // The height limit is Float.MAX_VALUE, so a row is never cut short; each row gets
            // fresh vectors.
            FlowPainter.layout(doc0, charStyle, paraStyle, shapeStyle, element, new Vector<>(), new Vector<>(),
               x, rowY, maxWidth, Float.MAX_VALUE, g1, true, mask);
         }
         catch (Exception e)
         {
            // A failing row is only logged; it is still kept and counted with whatever extent it
            // has, so later rows keep stacking.
            e.printStackTrace();
         }

         // Applied after layout, so the collapsed previous border records the spacing kept between
         // the two rows, which is 0 unless the new border's style is 0.
         if (merged)
         {
            prevBorder.setCollapsed(true);
            prevBorder.offset = gap;
         }

         prev = element;
         prevBorder = border;
         element.setDirty(false);
         // Each row adds its extent plus 2 units to both the next row position and the block
         // height.
         float rowHeight = element.getExtent((byte) 1) + 2.0F;
         rowY += rowHeight;
         height += rowHeight;
      }

      part.setSize(maxWidth, height);
      charStyle.autoUpdate = true;
   }

   /**
    * Lays out entries from index p to the end, starting at (x, y) and with no page limit, then
    * refreshes panel counts and sizes both parent and its ZoomView peer. Its parameters match the
    * values layoutAll hands to DeferredLayoutTask.
    */
   public void layoutRemaining(
      LayoutNode parent, DocumentModel model, CharStyle charStyle, ParaStyle paraStyle,
      Object[] info, CellFormat attr, float width, CaretState aCaret, float zoomFactor, int p,
      float x, float y, ITaskPanel stack)
   {
      DocumentModel curDoc = model;
      long saveG0 = aCaret.getDot();
      boolean saveQ = aCaret.isForward();
      paraStyle.firstIndent = width;

      for (; p < info.length; p += 5)
      {
         byte color = (Byte) info[p + 2];
         long g0 = (Long) info[p + 0];

         String desc = color == 0 ? (String) info[p + 4] : ""; // 字串型描述信息

         long oldG0 = g0;

         long g1 = (Long) info[p + 1];
         TextRun run0 = model.getRunBefore(g0); // 起点前一个对象
         TextRun run1 = model.getLeafElement(g0); // 起点后一个对象

         ShapeStyle shape = new ShapeStyle();

         boolean bCaretMatched = saveG0 > g0 && saveG0 < g1 // 落在范围内
            || saveG0 == g0 && !saveQ
            || saveG0 == g1 && saveQ;

         if (color != 1 && color != 2 && color != 0)
         {
            DocumentModel descDoc;
            if (color == 17)
            {
               descDoc = RevisionTips.createDescriptionObject(run1, null, model);
            }

            else
            {
               descDoc = RevisionTips.createDescriptionObject(run0, run1, model);
            }

            if (descDoc == null)
            {
               continue;
            }

            g0 = 5764607523034234880L; // 起于头
            g1 = g0 + descDoc.getSpan(g0) - 1L; // 终在尾
            model = descDoc;
         }

         FrameBlock line = new FrameBlock(Byte.valueOf(color));

         line.loadFromData(curDoc, model, info, p);

         parent.appendChild(line);
         line.setPosition(x, y);
         line.setWidth(15.0F);
         line.setHeight(15.0F);
         // Both range ends are stored on the paragraph style before the row layout.
         paraStyle.startTime = g0;
         paraStyle.endTime = g1;

         layoutRow(
            parent, line, curDoc, model, charStyle, paraStyle, shape,
            run1, color, oldG0, g0, g1, 0.0F, 0.0F, attr, width, desc);

         y += line.getExtent((byte) 1);

         model = curDoc;

         if (bCaretMatched && (color == 1 || color == 2 || color == 0))
         {
            CommentLayout cl;
            cl = (CommentLayout) model.getNodeAt(22);
            cl.setHighlight(line);
         }
      }

      if (stack instanceof RevisionPanel)
      {
         ((RevisionPanel) stack).updateCounts();
      }

      // The peer size is the model size times zoom, truncated to int: a width of 290 at zoom 2
      // gives a parent width of 310 and a 620-pixel peer. The peer must be a ZoomView, or the cast
      // throws.
      parent.setSize(width + 20.0F, y);
      ((ZoomView) parent.getPeer()).setSize((int) (parent.getWidth() * zoomFactor),
         (int) (parent.getHeight() * zoomFactor));
   }

   /**
    * Rebuilds the rows of an existing block with the same row, border and height logic as
    * layoutRow, keeping the block's caption. Returns the new height: caption height plus 8, plus
    * each row's extent plus 2.
    */
   public float relayoutRow(
      FrameBlock part, DocumentModel doc0, CharStyle charStyle, ParaStyle paraStyle,
      ShapeStyle shapeStyle, byte color, long g0, long g1, float x, float y,
      CellFormat attr, float maxWidth)
   {
      charStyle.autoUpdate = false;
      TextRun container = Searcher.findContainingRun(doc0, g0, g1 - g0);
      long last = g1 - 1L;
      DoorData table;
      int firstRow;
      int lastRow;
      if (container != null)
      {
         table = container.getDoorData(doc0);
         firstRow = (int) container.findIndexAt(doc0, g0);
         lastRow = (int) container.findIndexAt(doc0, last);
      }

      else
      {
         table = doc0.getLeafElement(g0).getDoorData(doc0);
         firstRow = TextEditUtil.rowIndexOf(doc0, g0);
         lastRow = TextEditUtil.rowIndexOf(doc0, last);
      }

      PooledFrameBorder prevBorder = null;
      PooledFrameBorder border = null;
      float gap = 0.0F;
      boolean merged = false;

      CaptionElement caption = part.getCaption();
      // Drops the block's current children from the first one on, before the rows are appended
      // again.
      part.removeFrom(part.getFirstChild(), true);
      float top = y + part.getTopInset();
      float height = caption.getHeight() + 8.0F;
      float rowY = top + height;
      boolean first = true;
      LayoutElement prev = null;
      AttributeFilter filter = new AttributeFilter();
      initFlags(color, filter);

      for (int row = firstRow; row <= lastRow; row++)
      {
         TextRun cell = (TextRun) CellLookup.getCell(table, row, 0);
         if (cell == null)
         {
            break;
         }

         attr.resolveShape(filter, cell, shapeStyle);
         shapeStyle.inherited = false;
         LayoutElement element = (LayoutElement) ElementFactory.create((RevisionFormat) attr, cell, doc0, false, false);
         if (first)
         {
            // 第一行从修订起点开始
            element.setStartOffset((int) (g0 - cell.getStartPosition(doc0)));
            first = false;
         }

         element.setLayoutMode((short) 2);
         part.appendChild(element);
         try
         {
            border = FlowPainter.linkBorders(prev, element, paraStyle, shapeStyle, (short) 2, true);
            if (prevBorder != null && border != null && prevBorder.collapsible)
            {
               rowY -= prevBorder.offset + prevBorder.getLineWidth();
               gap = 0.0F;
               if (border.style == 0)
               {
                  rowY += border.spacing;
                  gap = border.spacing;
               }
               merged = true;
            }

            else
            {
               gap = 0.0F;
               merged = false;
            }

            if (element.getType() == 4 && (element.getStart(doc0) < g0 || element.getEnd(doc0) > g1))
            {
               ((RevisionFormat) attr).markRevision(element.getId());
            }

            int mask = BitUtil.mask(0, 4, true);
            FlowPainter.layout(doc0, charStyle, paraStyle, shapeStyle, element, new Vector<>(), new Vector<>(),
               x, rowY, maxWidth, Float.MAX_VALUE, g1, true, mask);
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }

         if (merged)
         {
            prevBorder.setCollapsed(true);
            prevBorder.offset = gap;
         }

         prev = element;
         prevBorder = border;
         element.setDirty(false);
         float rowHeight = element.getExtent((byte) 1) + 2.0F;
         rowY += rowHeight;
         height += rowHeight;
      }

      part.setSize(maxWidth, height);
      charStyle.autoUpdate = true;
      return height;
   }

   /**
    * Lays out every entry as a block and inserts each one after `after` in parent, so the blocks
    * keep info order. Returns the sum of the block extents, or 0 for null or empty info. There is
    * no page limit, and parent is neither resized nor are panel counts refreshed.
    */
   public float layoutInto(
      LayoutNode parent, LayoutNode after, DocumentModel model, CharStyle charStyle,
      ParaStyle paraStyle, CellFormat attr, float width, float x, float y, Object[] info,
      CaretState aCaret)
   {
      float total = 0.0F;
      if (info != null && info.length > 0)
      {
         DocumentModel curDoc = model;
         long saveG0 = aCaret.getDot();
         boolean saveQ = aCaret.isForward();
         paraStyle.firstIndent = width;

         for (int p = 0; p < info.length; p += 5)
         {
            byte color = (Byte) info[p + 2];
            long g0 = (Long) info[p + 0];

            String desc = color == 0 ? (String) info[p + 4] : ""; // 字串型描述信息

            long oldG0 = g0;

            long g1 = (Long) info[p + 1];
            TextRun run0 = model.getRunBefore(g0); // 起点前一个对象
            TextRun run1 = model.getLeafElement(g0); // 起点后一个对象

            ShapeStyle shape = new ShapeStyle();

            boolean bCaretMatched = saveG0 > g0 && saveG0 < g1 // 落在范围内
               || saveG0 == g0 && !saveQ
               || saveG0 == g1 && saveQ;

            if (color != 1 && color != 2 && color != 0)
            {
               DocumentModel descDoc;
               if (color == 17)
               {
                  descDoc = RevisionTips.createDescriptionObject(run1, null, model);
               }

               else
               {
                  descDoc = RevisionTips.createDescriptionObject(run0, run1, model);
               }

               if (descDoc == null)
               {
                  continue;
               }

               g0 = 5764607523034234880L; // 起于头
               g1 = g0 + descDoc.getSpan(g0) - 1L; // 终在尾
               model = descDoc;
            }

            FrameBlock line = new FrameBlock(Byte.valueOf(color));

            line.loadFromData(curDoc, model, info, p);

            line.setPosition(x, y);
            line.setWidth(15.0F);
            line.setHeight(15.0F);
            paraStyle.startTime = g0;
            paraStyle.endTime = g1;

            layoutRow(
               parent, line, curDoc, model, charStyle, paraStyle, shape,
               run1, color, oldG0, g0, g1, 0.0F, 0.0F, attr, width, desc);

            float extent = line.getExtent((byte) 1);
            total += extent;
            y += extent;

            model = curDoc;

            // Inserted only after its layout is done; `after` then becomes this block, so the next
            // block follows it.
            parent.insertAfter(after, line);
            after = line;

            if (bCaretMatched && (color == 1 || color == 2 || color == 0))
            {
               CommentLayout cl;
               cl = (CommentLayout) model.getNodeAt(22);
               cl.setHighlight(line);
            }
         }

         return total;
      }

      return total;
   }

   /**
    * Limits range[1] to the block that contains range[0], changing the array in place and
    * returning it. Without a layout panel (node 98), or without a containing block, the range
    * comes back unchanged.
    */
   public static long[] clampRange(ActionContext context, long[] range)
   {
      FrameLayoutPanel pane = null;
      ViewItem item = EditorHelper.getNavigationService().findNode(context.getDocument(), 98);
      if (item != null && item.getType() == 98)
      {
         pane = (FrameLayoutPanel) item;
      }

      if (pane == null)
      {
         return range;
      }

      DocumentModel doc = context.getDocument();
      // The direction comes from the caret when the range is empty; otherwise from the range
      // itself, backward when the end lies before the start.
      boolean backward = context.getCaret().isReversed();
      if (range[0] != range[1])
      {
         backward = range[1] < range[0];
      }

      FrameBlock block = getInstance().findBlock(context, range[0], backward, pane);
      if (block != null)
      {
         // For example, a block spanning 50..80 turns range {60, 95} into {60, 80} and range {60,
         // 30} into {60, 50}.
         if (range[1] > block.getEnd(doc))
         {
            range[1] = block.getEnd(doc);
         }

         if (range[1] < block.getStart(doc))
         {
            range[1] = block.getStart(doc);
         }
      }

      return range;
   }

   /**
    * Same as findBlock, using the caret's current direction.
    */
   public FrameBlock findBlockAtCaret(ActionContext context, long offset, FrameLayoutPanel pane)
   {
      return findBlock(context, offset, context.getCaret().isForward(), pane);
   }

   /**
    * Walks the panel's blocks in order and returns the first text-kind block (0, 1 or 2) that
    * contains offset in the given direction, or null. Blocks of other kinds are never matched.
    */
   public FrameBlock findBlock(ActionContext context, long offset, Boolean forward, FrameLayoutPanel pane)
   {
      FrameBlock block = (FrameBlock) pane.getFirstChild();
      while (block != null)
      {
         byte kind = block.getKind();
         // 只查找文字类修订
         if (kind != 1 && kind != 2 && kind != 0)
         {
            block = (FrameBlock) block.getNext();
            continue;
         }

         if (block.contains(offset, forward))
         {
            return block;
         }

         block = (FrameBlock) block.getNext();
      }

      return null;
   }

   /**
    * Converts the view point to layout units by dividing by zoom, so (200, 100) at zoom 2 tests
    * (100, 50), and returns the first block containing it, or null. Unlike findBlock, blocks of
    * every kind are tested.
    */
   public FrameBlock hitTest(ZoomView view, Point point)
   {
      FrameLayoutPanel pane = view.getLayer();
      float zoom = view.getZoom();
      if (pane == null)
      {
         return null;
      }

      for (FrameBlock block = (FrameBlock) pane.getFirstChild(); block != null; block = (FrameBlock) block.getNext())
      {
         if (block.containsPoint(point.x / zoom, point.y / zoom))
         {
            return block;
         }
      }

      return null;
   }

   /**
    * Sets which attributes are taken when row shapes are resolved. Text color, highlight, spacing,
    * scale, position, borders and shading are always on. For kinds other than 0, 1 and 2, font and
    * paragraph settings are also switched off; for text kinds they keep the filter's existing
    * values. styleName always ends off and showRevisions always ends on.
    */
   public static void initFlags(byte color, AttributeFilter filter)
   {
      filter.asianFont = false;
      filter.complexFont = false;
      filter.underlineColor = false;
      filter.emphasisMark = false;
      filter.textColor = true;
      filter.highlight = true;
      filter.strikethrough = false;
      filter.doubleStrike = false;
      filter.superscript = false;
      filter.subscript = false;
      filter.shadow = false;
      filter.outline = false;
      filter.emboss = false;
      filter.engrave = false;
      filter.smallCaps = false;
      filter.allCaps = true;
      filter.hidden = true;
      filter.charSpacing = true;
      filter.charScale = true;
      filter.charPosition = true;
      filter.kerning = true;
      filter.language = true;
      filter.charBorder = true;
      filter.charShading = true;
      filter.styleName = false;
      filter.alignment = true;
      // 非文字类修订不取这些属性
      if (color != 1 && color != 2 && color != 0)
      {
         filter.fontName = false;
         filter.fontSize = false;
         filter.bold = false;
         filter.italic = false;
         filter.underline = false;
         filter.indentLeft = false;
         filter.indentRight = false;
         filter.firstLine = false;
         filter.spaceBefore = false;
         filter.spaceAfter = false;
         filter.lineSpacing = false;
         filter.tabs = false;
         filter.bullets = false;
         filter.keepTogether = false;
         filter.keepWithNext = false;
         filter.pageBreakBefore = false;
         filter.widowControl = false;
         filter.paraBorder = false;
         filter.paraShading = false;
         filter.outlineLevel = false;
         filter.styleName = false;
      }

      filter.showRevisions = true;
   }
}
