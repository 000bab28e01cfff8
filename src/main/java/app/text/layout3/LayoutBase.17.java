package app.text.layout3;

import java.util.Vector;
import game.commonkit.BitUtil;
import app.style2.AttrStyleManager;
import app.text.run.CharStyle;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.LayoutDispatcher;
import app.geom.render.LayoutNode;
import app.layout.pagestate.TextFlow;
import app.layout.pagestate.PageStateExtended;
import app.draw.pattern.PooledFrameBorder;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.doc.util.EditorHelper;
import app.preview.PreviewController;

/**
 * Lays text runs into layout boxes, keeping the runs that did not fit in pendingItems and
 * currentIndex so a later call can continue.
 */
public class LayoutBase implements LayoutDispatcher
{
  protected AttrStyleManager context2;
  protected CharStyle context3;
  protected ParaStyle frame;
  protected ShapeStyle lineState;
  protected ParaStyle anchor;
  protected DocumentModel model;
  protected Vector floats;
  protected Vector deferredFloats;
  protected long limit;
  protected RevisionContainer cursor;
  LineQueue cursor2;
  private boolean dirty;
  protected TextRun[] pendingItems;
  protected int pendingIndex;
  protected long lastEnd;
  protected int lineCount;
  protected int currentIndex;
  protected boolean overflowed;
  private boolean keepTogether;
  private boolean alignRight;

  private float layoutSegment(LayoutBox box, LayoutElement element, float available, float extent, boolean indented)
  {
    // The pending queue is rebuilt on each call and is only filled when layout stops before every
    // run is placed.
    this.pendingItems = null;
    this.pendingIndex = 0;
    
    float startAvail = available;
    boolean vertical = element.hasBorderFlag();
    if(indented)
      available -= LayoutUtils.defaultFontSizePx;
    if(!vertical)
      available -= element.getMarginTop();
    float totalPos = 0;
    float y = 0;
    int state = 0;
    long cursor = 0;
    long unusedCursor = 0;
    float unused = 0;
    float previousSpacing = 0;
    LayoutNode prevNode = null;
    PooledFrameBorder prevBox = null;
    int allRunsDone = 0;
    
    int flags4 = 0;
    flags4 = BitUtil.setIntBit(flags4, 4, false);
    
    if(this.keepTogether)
      flags4 = BitUtil.setIntBit(flags4, 19, true);
    if(this.alignRight)
      flags4 = BitUtil.setIntBit(flags4, 25, true);
    
    TextFlow block = (TextFlow)element.getFirstChild();
    LayoutNode trailingNode = null;
    boolean singleBlock = block.getPrevNode() == null && block.getNextNode() == null;
    if(singleBlock)
      trailingNode = LayoutUtils.findAt(EditorHelper.getActiveEditor(this.model.getOwnerId()), block.getStartPos(this.model), true);
    
    TextFlow lastBlock = null;
    
    // skip leading blocks of type 31, collecting their spacing
    if(!vertical)
    {
      // Leading type-31 blocks only contribute spacing: it is added to previousSpacing and removed
      // from extent. If every block is type 31, nothing is laid out and 0 is returned.
      while(block != null)
      {
        if(block.getTypeCode() == 31)
        {
          float before = block.getSpacingBefore((byte)0);
          previousSpacing += before;
          extent -= before;
        }
        else
          break;
        block = (TextFlow)block.getNextNode();
        if(block == null)
          return 0;
      }
    }
    
    float remaining = available;
    while(true)
    {
      long rangeStart = -1;
      long rangeEnd = -1;
      
      // collect the range covered by the block's children
      for (PageStateExtended child = (PageStateExtended) block.getFirstChild(); child != null; child = (PageStateExtended) child.getNextNode())
      {
        int type = child.getTypeCode();
        // -1 marks an empty range; if no child has type 37, 35 or 33, runs stays null and the
        // block contributes nothing.
        if (type == 37 || type == 35 || type == 33)
        {
          rangeStart = (rangeStart != -1) ? Math.min(rangeStart, child.getStartPos(this.model)) : child.getStartPos(this.model);
          rangeEnd = Math.max(rangeEnd, child.getEndPos(this.model));
        }
      }


      TextRun[] runs = (rangeStart != -1 && rangeEnd != -1) ? FlowPainter.getRunsInRange(this.model, rangeStart, rangeEnd) : null;
      int runCount = (runs != null) ? runs.length : 0;
      
      float before = block.getSpacingBefore((byte)0);
      previousSpacing += before;
      if(!vertical)
        available -= before;
      
      for (int k = 0;k < runCount;k++)
      {
        long runEnd = runs[k].getEndPosition(this.model);
        // Runs that end before the cursor, or that lie within the box's existing leading items,
        // were already placed.
        if (cursor > runEnd || 
            (box.getLeadingItems() != null && runEnd <= box.getLeadingItems().getRangeEnd(this.model)))
          continue;
        
        long limitPos = runEnd;
        LayoutNode unknownNode = DrawObjectFactory.createFromType(runs[k], (short) 9, null);
        unknownNode.setType((short) 0);
        box.addLeadingItem(unknownNode);
        cursor = runs[k].getStartPosition(this.model);
        float width = 0;
        float totalWidth = 0;
        this.cursor2.seek(cursor);
        
        // A group started in an earlier run keeps its start position; pending is cleared only when
        // no group is open.
        if(!this.lineState.inGroup)
          this.lineState.pending = -1;
        
        while (cursor < runEnd)
        {
          LayoutNode lineNode = this.cursor2.next();
          
          TextRun placeholderRun = lineNode.getAnchorInfo();
          // skip over nodes whose ranges can be passed over as a group
          while (LayoutUtils.canAdvanceOverRange(this.model, this.context2, this.context3, this.frame, placeholderRun))
          {
            this.lineState.inGroup = true;
            if(this.lineState.pending == -1)
              this.lineState.pending = placeholderRun.getStartPosition(this.model);
            this.lineState.lastPos = placeholderRun.getEndPosition(this.model);
            lineNode.setEnabled(true);
            lineNode = this.cursor2.next();
            if(lineNode == null)
            {
              this.lineState.inGroup = false;
              this.lineState.pending = -1;
              this.lineState.lastPos = -1;
              break;
            }

            ((LayoutElement) lineNode).setChildCount(0);
            if(limitPos > lineNode.getStartOffset(this.model))
              placeholderRun = lineNode.getAnchorInfo();
            else
            {
              lineNode = null;
              this.lineState.inGroup = false;
              this.lineState.pending = -1;
              this.lineState.lastPos = -1;
              break;
            }
          }
          if(lineNode == null)
            break;
          
          lineNode.setEnabled(false);
          unknownNode.appendChild(lineNode);
          
          this.context2.readCellStyle(this.context3.effects, placeholderRun, this.lineState);
          this.lineState.rounded = false;
          PooledFrameBorder box2 = FlowPainter.createElement(prevNode, (LayoutElement) lineNode, this.frame, this.lineState, (short) 0);
          
          boolean hasBorder = false;
          float placeholderOffset = 0;
          // Where two bordered boxes meet, the previous box's bottom and right size are handed
          // back to every width counter. The new box's top is then charged again only when its
          // alignment is 2, and placeholderOffset records that top so the previous box can be
          // shrunk to it.
          if(prevBox != null && box2 != null && prevBox.activeFlag)
          {
            float delta = prevBox.fixedBottom + prevBox.getRightSize();
            totalWidth -= delta;
            available += delta;
            remaining += delta;
            width -= delta;
            if(box2.alignment == 2)
            {
              delta = box2.fixedTop;
              totalWidth += delta;
              available -= delta;
              remaining -= delta;
              width += delta;
              placeholderOffset = delta;
            }
            hasBorder = true;
          }
          
          // When space has run out, the remaining width is passed instead, less the spacing of the
          // trailing node; that spacing is not subtracted when there is no trailing node, or when
          // the layout is vertical and the element has more than one block.
          LayoutNode pending = FlowPainter.layoutItem(this.model, this.context3, this.frame, this.lineState, (LayoutElement) lineNode, this.floats, this.deferredFloats, totalWidth, y, 
              available < 0 ? remaining - (vertical && !singleBlock || trailingNode == null ? 0 : trailingNode.getSpacingBefore((byte) 0)) : available, extent,
              limitPos, true, flags4);
          
          float lineSpacing = lineNode.getSpacingBefore((byte) 0);
          available -= lineSpacing;
          width += lineSpacing;
          totalWidth += lineSpacing;
          // Layout stops when the line added no advance, space went negative, or layoutItem
          // returned a node that did not fit. That node is unlinked from its successor and from
          // the wrapper, and is removed from cursor2 so a later pass can lay it out again.
          if(lineSpacing <= 0 || available < 0 || pending != null)
          {
            state = 1;
            if (pending != null)
            {
              if (pending == lineNode)
              {
                if (lineNode.getNext() != null)
                  lineNode.getNext().setPrevious(null);
                lineNode.setNext(null);
              } 
              else 
              {
                if (hasBorder)
                {
                  prevBox.setRightEmpty(true);
                  prevBox.fixedBottom = placeholderOffset;
                }
              }
              if (pending == unknownNode.getFirst())
              {
                if (unknownNode.getNext() != null)
                {
                  unknownNode.getNext().setPrevious(null);
                  unknownNode.setNext(null);
                }
                if (unknownNode == box.getLeadingItems())
                  box.setLeadingItems(null);
              }
              this.cursor2.remove(pending);
            } 
            else 
            {
              // The line that ended the run was placed in full, so k moves past it. pendingIndex
              // then resumes at the next run, and allRunsDone stops pendingItems from being kept
              // when none remain.
              if (lineNode.getRangeEnd(this.model) >= limitPos)
              {
                k++;
                if (k >= runCount)
                  allRunsDone = 1;
              }
            }
          }
          if(hasBorder)
          {
            prevBox.setRightEmpty(true);
            prevBox.fixedBottom = placeholderOffset;
          }      
          prevBox = box2;
          
          prevNode = lineNode;
          cursor = lineNode.getRangeEnd(this.model);
          // A range end past the node's end offset means the node was cut mid-range. The cursor is
          // rewound there, and the previous node keeps the cut offset with state 3.
          if(cursor > lineNode.getEndOffset(this.model))
          {
            long offset = cursor;
            this.cursor2.rewindTo(offset);
            LayoutNode previous = this.cursor2.previous();
            if(previous != null)
            {
              ((LayoutElement) previous).setCursorOffset(offset, this.model);
              ((LayoutElement) previous).setState(3);
            }
          }
          else if(pending == null)
          {
            LayoutNode previous = this.cursor2.previous();
            if(previous != null)
              ((LayoutElement) previous).setChildCount(0);
          }
          if(state != 0)
            break;
        }
        // A wrapper that received no width is unlinked rather than sized.
        if (width > 0)
        {
          unknownNode.setSize(width, extent);
          totalPos += width;
        } 
        else 
        {
          if (unknownNode.getNext() != null)
            unknownNode.getNext().setPrevious(null);
          unknownNode.setNext(null);
        }
        
        if(state != 0)
        {
          // remember the runs still to be laid out
          if(allRunsDone == 0)
          {
            this.pendingItems = runs;
            this.pendingIndex = k;
          }
          break;
        }
      }
      
      if(state != 0)
      {
        // A split point is recorded only if a later block exists to take the overflow, or the
        // element has a single block.
        if(block.getNextNode() != null || singleBlock)
          lastBlock = block;
        break;
      }
      
      block = (TextFlow)block.getNextNode();
      if(block == null)
        break;
      float nextSpacing = block.getSpacingBefore((byte)0);
      if(!vertical) 
      {
        // Only a negative remainder after the next block's spacing records the previous block as
        // the split point.
        if(available - nextSpacing < 0)
        {
          lastBlock = (TextFlow)block.getPrevNode();
          break;
        }
      }
      else if(available < 0)
      {
        lastBlock = (TextFlow)block.getPrevNode();
        break;
      }
      
      if(!vertical)
      {
        if(!(available - nextSpacing > 0))
          break;
      }
      else if(!(available > 0))
        break;
    }
    
    if (lastBlock != null)
    {
      if(!vertical)
      {
        this.lastEnd = lastBlock.getEndPos(this.model);
        // The split position is the starting width minus what was placed, and the indent counts
        // only if something was placed. For example, startAvail 100 with totalPos 30 and indented
        // gives 100 - (30 + defaultFontSizePx), while totalPos 0 passes 100.
        splitNode(this.model, element, lastBlock, this.lastEnd, startAvail - (totalPos > 0 ? (totalPos + (indented ? LayoutUtils.defaultFontSizePx : 0)) : 0), previousSpacing, 2);
      }
      element.setDisabled(false);
      // queue the runs of the blocks that did not fit
      for (TextFlow blockIter = (TextFlow) lastBlock.getNextNode(); blockIter != null; blockIter = (TextFlow) blockIter.getNextNode())
      {
        long rangeStart = -1;
        long rangeEnd = -1;
        // Only types 37 and 35 count here, measured by block start and end rather than by the
        // start and end positions used above.
        for (PageStateExtended child = (PageStateExtended) blockIter.getFirstChild(); child != null; child = (PageStateExtended) child.getNextNode())
        {
          int type = child.getTypeCode();
          if (type == 37 || type == 35)
          {
            rangeStart = (rangeStart != -1) ? Math.min(rangeStart, child.getBlockStart(this.model)) : child.getBlockStart(this.model);
            rangeEnd = Math.max(rangeEnd, child.getBlockEnd(this.model));
          }
        }
        TextRun[] runs = (rangeStart != -1 && rangeEnd != -1) ? FlowPainter.getRunsInRange(this.model, rangeStart, rangeEnd) : null;
        int runCount = (runs != null) ? runs.length : 0;
        if(runCount > 0)
        {
          // With nothing already pending, the queue starts at this block's first run and cursor2
          // is moved there. Otherwise the runs are appended and pendingIndex is left unchanged;
          // for example, 3 pending runs plus 2 new ones give a 5-element array.
          if(this.pendingItems == null)
          {
            this.pendingItems = runs;
            this.pendingIndex = 0;
            long start = runs[0].getStartPosition(this.model);
            this.cursor2.seek(start);
          }
          else
          {
            TextRun[] copy = this.pendingItems;
            this.pendingItems = new TextRun[runCount + copy.length];
            System.arraycopy(copy, 0, this.pendingItems, 0, copy.length);
            System.arraycopy(runs, 0, this.pendingItems, copy.length, runCount);
          }
        }
      }
      return totalPos;
    }
    
    return totalPos;
  }

  private float layoutRun(LayoutBox box, float x, float y, float maxWidth, float extent)
  {
    if(this.currentIndex >= this.lineCount)
      return 0;
    
    // overflowed describes only the latest call.
    this.overflowed = false;
    int state = 0;
    long cursor = 0;
    long unusedLong = 0;
    float totalPos = 0;
    float unused = 0;
    
    // The limit checks apply only when context3 has no lines yet; in that case a run starting
    // beyond the limit stops layout before anything is placed.
    int checkSpacing = this.context3.lineCount == 0 ? 1 : 0;
    if(checkSpacing != 0)
    {
      if(this.frame.rtl && this.limit < this.model.getLength(this.limit))
        return 0;
      if(((RowSpanElement)this.model.getItem(this.currentIndex)).getBlockOffset(this.model) > this.limit)
        return 0;
    }
    LayoutNode prevNode = null;
    PooledFrameBorder prevBox = null;
    // Bit 4 tells layoutItem the box is still empty. It is cleared once the first line has been
    // placed.
    boolean isEmpty = box.getFirstChild() == null && box.getLeadingItems() == null;
    
    
    int flags4 = 0;
    flags4 = BitUtil.setIntBit(flags4, 4, isEmpty);
    // Bit 3 is set only on this path; layoutSegment leaves it clear.
    flags4 = BitUtil.setIntBit(flags4, 3, true);
    
    if(this.keepTogether)
      flags4 = BitUtil.setIntBit(flags4, 19, true);
    if(this.alignRight)
      flags4 = BitUtil.setIntBit(flags4, 25, true);
    
    while(this.currentIndex < this.lineCount)
    {
      TextRun run = this.model.getItem(this.currentIndex);
      long runEnd = run.getEndPosition(this.model);
      if(cursor > runEnd)
      {
        this.currentIndex++;
        continue;
      }
      long limitPos = runEnd;
      // stop at a run that starts beyond the limit
      if(checkSpacing != 0 && ((RowSpanElement) run).getBlockOffset(this.model) > this.limit) 
        return totalPos;


      LayoutNode element = DrawObjectFactory.createFromType(run, (short) 9, null);
      element.setType((short) 0);
      element.setPosition(x, y);
      box.addTrailingItem(element);
      cursor = run.getStartPosition(this.model);
      float width = 0;
      float gap = 0;
      if(this.lineState.inGroup == false)
        this.lineState.pending = -1;

      labelInner1:
      {
        while (cursor < limitPos)
        {
          LayoutNode lineNode = this.cursor2.nextNode();
          // A single node of type 4 is skipped before the group check.
          if(lineNode.getNodeType() == 4)
            lineNode = this.cursor2.nextNode();
          
          TextRun placeholderRun = lineNode.getAnchorInfo();
          // skip over nodes whose ranges can be passed over as a group
          while (LayoutUtils.canAdvanceOverRange(this.model, this.context2, this.context3, this.frame, placeholderRun))
          {
            this.lineState.inGroup = true;
            if(this.lineState.pending == -1)
              this.lineState.pending = placeholderRun.getStartPosition(this.model);
            this.lineState.lastPos = placeholderRun.getEndPosition(this.model);
            lineNode.setEnabled(true);
            
            lineNode = this.cursor2.nextNode();
            if(lineNode == null)
            {
              this.lineState.inGroup = false;
              this.lineState.pending = -1;
              this.lineState.lastPos = -1;
              break;
            }

            ((LayoutElement) lineNode).setChildCount(0); 
            
            if(limitPos > lineNode.getStartOffset(this.model))
              placeholderRun = lineNode.getAnchorInfo();
            else
            {
              // The node lies beyond this run, so it is handed back to cursor2 instead of being
              // dropped.
              this.cursor2.release(lineNode);
              lineNode = null;
              this.lineState.inGroup = false;
              this.lineState.pending = -1;
              this.lineState.lastPos = -1;
              break;
            }
          }
          if(lineNode == null)
            break;

          lineNode.setEnabled(false);
          element.appendChild(lineNode);
          
          layoutCell((FtRangeAttr) placeholderRun, this.lineState);
          
          PreviewController.setPreviewTarget((LayoutElement) lineNode, this.model);
          PreviewController.applyArrowhead(((LayoutElement) lineNode).drawContext, this.context3, this.lineState);
          
          this.lineState.rounded = false;
          PooledFrameBorder box2 = FlowPainter.createElement(prevNode, (LayoutElement) lineNode, this.frame, this.lineState, (short) 0);
          
          boolean hasBorder = false;
          float placeholderOffset = 0;
          if(prevBox == null && box2 != null && box2.alignment == 2)
          {
            prevBox = ((LayoutElement)prevNode).initBorderDecor();
            float delta = box2.fixedTop;
            gap += delta;
            maxWidth -= delta;
            width += delta;
            placeholderOffset = delta;
            hasBorder = true;
          }
          else if(prevBox != null && box2 != null && prevBox.activeFlag)
          {
            float delta = prevBox.fixedBottom + prevBox.getRightSize();
            gap -= delta;
            maxWidth += delta;
            width -= delta;
            placeholderOffset = 0;
            if(box2.alignment == 2)
            {
              delta = box2.fixedTop;
              gap += delta;
              maxWidth -= delta;
              width += delta;
              placeholderOffset = delta;
            }
            hasBorder = true;
          }
          
          LayoutNode pending = FlowPainter.layoutItem(this.model, this.context3, this.frame, this.lineState, (LayoutElement) lineNode, this.floats, this.deferredFloats, gap, y, 
              maxWidth, extent, limitPos, true, flags4);

          float lineSpacing = lineNode.getSpacingBefore((byte) 0);
          maxWidth -= lineSpacing;
          width += lineSpacing;
          gap += lineSpacing;
          // Unlike layoutSegment, a width of exactly zero also ends the line.
          if(lineSpacing <= 0 || maxWidth <= 0 || pending != null)
          {
            state = 1;
            if(pending != null)
            {
              if(pending == lineNode)
              {
                if(lineNode.getNext() != null)
                  lineNode.getNext().setPrevious(null);
                lineNode.setNext(null);
              }
              else
              {
                if(hasBorder)
                {
                  prevBox.setRightEmpty(true);
                  prevBox.fixedBottom = placeholderOffset;
                }
              }
              if(pending == element.getFirst())
              {
                if(element.getNext() != null)
                {
                  element.getNext().setPrevious(null);
                  element.setNext(null);
                }
                if(element == box.getTrailingItems())
                  box.setTrailingItems(null);
              }
              this.cursor2.release(pending);
            }
            else
            {
              // The run is finished only when the last line reached its end; otherwise the next
              // call resumes inside it.
              if(lineNode.getRangeEnd(this.model) >= limitPos)
                this.currentIndex++;
            }
          }
          
          // From the second line on, the box is no longer treated as empty.
          if(isEmpty)
          {
            isEmpty = false;
            flags4 = BitUtil.setIntBit(flags4, 4, isEmpty);
          }
          if(hasBorder)
          {
            prevBox.setRightEmpty(true);
            prevBox.fixedBottom = placeholderOffset;
          }      
          prevBox = box2;          
          prevNode = lineNode;
          cursor = lineNode.getRangeEnd(this.model);
          if(cursor > lineNode.getEndOffset(this.model))
          {
            long offset = cursor;
            this.cursor2.rewind(offset);
            LayoutNode previous = this.cursor2.previousNode();
            if(previous != null)
            {
              ((LayoutElement) previous).setCursorOffset(offset, this.model);
              ((LayoutElement) previous).setState(3);
            }
          }
          else if(pending == null)
          {
            LayoutNode previous = this.cursor2.previousNode();
            if(previous != null)
              ((LayoutElement) previous).setChildCount(0);
          }
          if(state != 0)
            break labelInner1;
        }
      }
      if(width > 0)
      {
        element.setPosition(x, y);
        element.setSize(width, extent);
        // x advances so the next run's wrapper starts where this one ended.
        x += width;
        totalPos += width;
      }
      else
      {
        if(element.getNext() != null)
          element.getNext().setPrevious(null);
        element.setNext(null);
      }
      
      if(state != 0)
      {        
        // flag an overflow when the next run starts before the limit
        long next = this.cursor2.currentOffset();
        // overflowed is set only when a position remains in the document and the item there starts
        // before the limit; either way the placed width is returned.
        if(next < this.model.getLength(next))
        {
          TextRun trailingItems = this.model.getItemAt(next);
          if(trailingItems != null && ((RowSpanElement)trailingItems).getBlockOffset(this.model) < this.limit)
          {
            this.overflowed = true;
            return totalPos;
          }
        }
        return totalPos;
      }
      
      // The whole run fit, so the next run is tried.
      this.currentIndex++;
    }
    
    return totalPos;
  }

}
