package app.text.layout3;

import app.text.run.CharStyle;
import app.text.run.DrawingDefaults;
import app.text.run.FlagUtil;
import app.text.run.GlyphPainter;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.attrs.DecodedText;
import app.attrs.FtRangeAttr;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.CellRef;
import app.doc.core.view.LayoutNode;
import app.draw.pattern.PooledFrameBorder;
import app.constants2.GlyphSpacing;
import app.style2.AttrStyleManager;
import app.style2.RevisionTips;
import app.style2.TextEditUtil;
import emo.commonkit.font.FontUtils;

// 排版某一行的主流程（逐节点逐字符的布局）
public class FlowPainter
{
  public static int layoutLine(DocumentModel model, LeaderResolver leader, AttrStyleManager styleMgr,
                      TextRun run, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, AttrOps attrOps, float availWidth, float lineBound, float spacing, float fullHeight, float limitWidth, long rowStart, long rowEnd, long limit, int flagsIn, int mode)
  {
    paraStyle.tabStop = limitWidth;
    leader.setKerningEnabled(charStyle.bold);
    leader.setDeferred(false);
    byte savedLineStyle = shapeStyle.lineStyle;
    long runStart = run.getStart(model);
    long cursorStart = leader.getStartX(model);
    long cursor = cursorStart;
    char[] text = "[\u6587\u672c]\n".toCharArray();
    float lineWidthSum = 0.0F;
    long lastOffset = -1L;
    boolean lastFull = false;
    CellRef lastCell = null;
    TextRun firstRun = model.findRun(cursor);
    long segmentEnd; 
    byte segmentAlign;
    if (firstRun != null)
    {
      segmentEnd = rowEnd;
      segmentAlign = firstRun.getAlign(model);
    }
    else
    {
      segmentEnd = Long.MAX_VALUE;
      segmentAlign = 0;
    }
    int result = 0;
    long firstKind = TextEditUtil.runTypeOf(cursor);
    int breakFlag = firstKind == 1152921504606846976L || firstKind == 2305843009213693952L || (paraStyle.hasNumber && firstKind == 5764607523034234880L) ? 1 : 0;
    int emptyLine = 1;
    int padWithCommas = 0;
    int segIndex = 1;
    boolean noWrap = !FlagUtil.isBitSet(flagsIn, 13);
    int wrapMode = FlagUtil.setBitValue(flagsIn, 4, true);
    long anchorA = paraStyle.anchorA;
    long timeC = paraStyle.timeC;
    long anchorB = firstKind == TextEditUtil.runTypeOf(anchorA) ? anchorA : 0L;
    long anchorC = firstKind == TextEditUtil.runTypeOf(timeC) ? timeC : 0L;
    long anchorD = firstKind == TextEditUtil.runTypeOf(paraStyle.timeB) ? paraStyle.timeB : 0L;
    long aiOffset = model.lineIndexAt(cursor);
    CellRef prevCell = null;
    int grouped = 0;
    int splitGroup = 0;
    int splitPending = 0;
    int groupComplete = 1;
    int groupEnd = 0;
    byte markBits = 0;
    boolean groupFlag = false;
    int widened = 0;
    shapeStyle.snapY = false;
    int layoutKind = charStyle.config.layoutKind;
    int useGroups = charStyle.config.grouping && layoutKind != 23 && (paraStyle.marginA != 1 && paraStyle.marginA != 2 || breakFlag != 0) || layoutKind == 21 || model.getDocType() == 11 && layoutKind == 18 ? 1 : 0;
    if (anchorD > 0L)
    {
      limit = Math.min(limit, anchorD);
    }
    while (cursor < limit && (result == 0 || groupComplete == 0))
    {
      TextRun curRun = model.runAtIndex(runStart);
      long lineEnd = rowEnd;
      if (useGroups != 0)
      {
        splitGroup = 0;
        short groupCount = styleMgr.countFor(curRun, run);
        grouped = groupCount > 0? 1 : 0;
        if (grouped != 0)
        {
          // bit 4: next mark level, bit 3: split, bit 2: complete, bit 1: group end, bit 0: group flag
          int groupBits = LayoutUtils.computeLayoutWidth(model, curRun, run, styleMgr, charStyle, leader, lineEnd, rowStart, groupCount);
          markBits = (groupBits >>> 4 & 1) == 1 ? (byte)(markBits + 1) : markBits;
          splitGroup = (groupBits >>> 3 & 1) == 1? 1 : 0;
          groupComplete = (groupBits >>> 2 & 1) == 1? 1 : 0;
          groupEnd = (groupBits >>> 1 & 1) == 1? 1 : 0;
          groupFlag = (groupBits & 1) == 1;
        }
      }
      emptyLine = 0;
      long segStart = cursor;
      int moreSegments = 1;
      DecodedText decoded = DecodedText.obtain().append(text, rowStart, (int)(cursor - rowStart), text.length - (int)(cursor - rowStart));
      long cursorCopy = cursor;
      while (moreSegments != 0)
      {
        long segLimit = lineEnd;
        if (segmentEnd < lineEnd)
        {
          segLimit = segmentEnd;
        }
        else
        {
          moreSegments = 0;
        }
        if (anchorD > 0L)
        {
          segLimit = Math.min(segLimit, anchorD);
        }
        short breakKind = getBreakKind(model, curRun);
        segment:
        while (true)
        {
          if (segStart >= segLimit)
          {
            break;
          }
          int forced = 0;
          long segEnd = findSegmentEnd(model, decoded, charStyle, paraStyle, shapeStyle, curRun, cursor, segLimit, cursorCopy, breakKind, noWrap, wrapMode);
          segStart = anchorD != 0L ? Math.min(segEnd, anchorD) : segEnd;
          if (splitGroup != 0)
          {
            if (splitPending != 0)
            {
              groupEnd = 1;
              splitPending = 0;
            }
            else if (segStart == lineEnd)
            {
              if (segStart - cursor <= 1L)
              {
                groupEnd = 1;
                splitPending = 0;
              }
              else
              {
                segStart -= 1L;
                splitPending = 1;
              }
            }
          }
          if (segStart == cursor && splitGroup == 0 && grouped == 0)
          {
            forced = 1;
            segStart += 1L;
          }
          if (forced == 1)
          {
            lastCell = (CellRef) FormulaRefs.createCell(curRun, (short)1, model);
          }
          else
          {
            lastCell = (CellRef) FormulaRefs.createCell(curRun, (short)0, model);
          }
          if (lastCell instanceof ActionTarget2)
          {
            ((ActionTarget2)lastCell).tailEnd = run != null && styleMgr.getRunKind(run) == 1 && !((FtRangeAttr)run).isCollapsed();
          }
          if (forced == 1 && prevCell != null)
          {
            distributeCells(prevCell, lastCell, false, 0.0F, charStyle, limitWidth - prevCell.getOffset());
            lineWidthSum += prevCell.getAdvance();
          }
          if (grouped != 0)
          {
            lastCell.setMarkLevel(markBits);
          }
          result = layoutCell(model, charStyle, paraStyle, shapeStyle, run, leader, lastCell, availWidth, 0.0F, lineWidthSum, limitWidth - lineWidthSum, segmentAlign, forced, cursor, segStart, rowStart, wrapMode, true, aiOffset, 0);
          if (lastCell.getKind() == 23)
          {
            ((LevelCommand)lastCell).commitLevel();
          }
          if (result == 0 && anchorD != 0L && lastCell.getEndX(model) >= anchorD)
          {
            result = 8;
          }
          if (groupEnd != 0 && grouped != 0)
          {
            LayoutUtils.applyGroupMark(model, charStyle, paraStyle, shapeStyle, leader, lastCell, groupFlag, 1);
          }
          if (lineWidthSum != lastCell.getOffset())
          {
            lineWidthSum = lastCell.getOffset();
          }
          float cellWidth = lastCell.getAdvance();
          if (forced == 1 && !shapeStyle.snapX && LayoutUtils.exceeds(limitWidth - lineWidthSum, cellWidth, 2) && widened == 0 && paraStyle.fitMode == 0)
          {
            // the forced cell does not fit: widen the limit to the full page width once
            shapeStyle.snapY = true;
            widened = 1;
            shapeStyle.lineStyle = 0;
            float fullWidth = DrawingDefaults.pageWidth;
            if (shapeStyle.layoutDir == 1)
            {
              limitWidth = fullWidth - leader.getRightGap();
            }
            else
            {
              limitWidth = fullWidth - leader.getLeftGap();
            }
          }
          if (forced == 1)
          {
            prevCell = null;
            if (((ActionTarget2)lastCell).getSpreadKind() > 0)
            {
              cellWidth -= lastCell.getAdvance();
              prevCell = lastCell;
            }
          }
          else if (prevCell != null && ((ActionTarget2)prevCell).getSpreadKind() == 3)
          {
            if (adjustNumericRun(model, prevCell, lastCell, decoded, shapeStyle, charStyle, paraStyle, cursor, lineEnd, cursorCopy, true))
            {
              cellWidth += prevCell.getAdvance();
              prevCell = null;
            }
          }
          lineWidthSum += cellWidth;
          cursor = segStart;
          if (groupEnd != 0 && grouped != 0 && result == 0)
          {
            result = limitWidth - lineWidthSum < 0.0F ? 2 : result;
          }
          if (result != 0)
          {
            lastOffset = lastCell.getEndX(model);
            lastFull = lineWidthSum >= limitWidth;
            if (result == 3 && lastOffset + 1L == paraStyle.startPos && lastOffset + 1L <= limit && !FlagUtil.isBitSet(wrapMode, 5) && model.charAt(lastOffset) == '\f')
            {
              lastOffset += 1L;
              lastFull = true;
              if (lastCell.getKind() == 0)
              {
                ((ActionTarget2)lastCell).setLength((int)(lastOffset - rowStart), true);
              }
              else
              {
                lastCell.setEnd((int)(lastOffset - rowStart));
              }
            }
            if (result == 4 && lastOffset == lastCell.getStartX(model))
            {
              leader.removeChildrenFrom(lastCell, true);
            }
            if (result != 2 || grouped == 0)
            {
              moreSegments = 0;
              break;
            }
            result = limitWidth - lineWidthSum > 0.0F ? 0 : result;
          }
          else if (paraStyle.bulletType == 3)
          {
            cursor = lastCell.getEndX(model);
            segStart = cursor;
            byte alignFlags = lastCell.getAlignFlags();
            if ((alignFlags & 0x10) == 16)
            {
              byte groupAlign = (byte)(alignFlags & 0xF);
              float groupWidth = lastCell.getAdvance() + lastCell.getLeftGap();
              if ((groupAlign & 7) == 6)
              {
                groupWidth += lastCell.getRightGap();
                lineWidthSum += lastCell.getRightGap();
              } 
              int cellCount = 1;
              CellRef groupCell = lastCell;
              while (true)
              {
                CellRef prevInGroup = (CellRef)groupCell.getPrevious();
                if (prevInGroup == null || prevInGroup.getAlignFlags() != groupAlign)
                {
                  // round the group width up to whole grid steps and center it
                  float gridWidth = 0.0F;
                  for (float rest = groupWidth; rest > 0.0F; rest -= paraStyle.gridStep)
                  {
                    gridWidth += paraStyle.gridStep;
                  }
                  float pad = (gridWidth - groupWidth) / 2.0F;
                  byte newFlags = (byte)(groupAlign & 7);
                  int overflowed = 0;
                  int index = 0;
                  while (index < cellCount)
                  {
                    groupCell.setAlignFlags(newFlags);
                    if (index == 0)
                    {
                      groupCell.setLeftGap(groupCell.getLeftGap() + pad);
                      lineWidthSum += pad;
                    }
                    groupCell.setOffset(groupCell.getOffset() + pad);
                    if (index == cellCount - 1)
                    {
                      groupCell.setRightGap(groupCell.getRightGap() + pad);
                      lineWidthSum += pad;
                    }
                    if (!(groupCell.getPosition((byte)1) + groupCell.getExtent((byte)1) > limitWidth))
                    {
                      groupCell = (CellRef)groupCell.getNext();
                      index++;
                    }
                    else
                    {
                      float basePos = lineWidthSum - groupCell.getExtent((byte)1);
                      aiOffset = model.lineIndexAt(groupCell.getStartX(model));
                      result = layoutCell(model, charStyle, paraStyle, shapeStyle, run, leader, groupCell, availWidth, 0.0F, groupCell.getOffset(), limitWidth - groupCell.getOffset(), segmentAlign, forced, groupCell.getStartX(model), groupCell.getEndX(model), rowStart, wrapMode, false, aiOffset, 0);
                      if (basePos != groupCell.getOffset())
                      {
                        basePos = groupCell.getOffset();
                      }
                      lineWidthSum = basePos + groupCell.getExtent((byte)1);
                      cursor = segStart;
                      lastOffset = groupCell.getEndX(model);
                      lastFull = lineWidthSum >= limitWidth;
                      moreSegments = 0;
                      overflowed = 1;
                      lastCell = groupCell;
                      leader.removeChildrenFrom(groupCell.getNext(), true);
                      break;
                    }
                  }
                  if (overflowed != 0)
                  {
                    break segment;
                  }
                  break;
                }
                groupCell = prevInGroup;
                cellCount++;
                groupWidth += groupCell.getAdvance();
              }
            }
          }
          if (segIndex != 0)
          {
            segIndex = 0;
            wrapMode = FlagUtil.setBitValue(wrapMode, 4, false);
          }
        }
        if (moreSegments != 0)
        {
          TextRun nextRun = model.findRun(cursor);
          if (nextRun != null)
          {
            segmentEnd = nextRun.getEnd(model);
            segmentAlign = nextRun.getAlign(model);
            continue;
          }
          segmentEnd = Long.MAX_VALUE;
          segmentAlign = 0;
        }
      }
      if (cursor == lineEnd)
      {
        aiOffset = lineEnd;
        if (grouped != 0 && groupEnd != 0 && result != 0)
        {
          char endChar = model.charAt(lineEnd);
          if (endChar == '\u000b' || endChar == '\n' || endChar == '\r')
          {
            result = 0;
          }
        }
      }
      if (lastOffset != -1L && result == 2)
      {
        DecodedText decodedAll = DecodedText.obtain().append(text, cursorStart, 0, text.length);
        long lineCopy = cursorStart;
        boolean keepBreak = FlagUtil.isBitSet(wrapMode, 5);
        long breakEnd = lineCopy + (FontUtils.computeBreak(model, decodedAll, lastFull, (int)(lastOffset - cursorStart), FlagUtil.isBitSet(wrapMode, 12) && !FlagUtil.isBitSet(wrapMode, 30), segmentAlign, shapeStyle.layoutDir, keepBreak, shapeStyle, charStyle) & 0xFFFFFFF);
      }
    }
    long lineEndCopy;
    if (lastOffset != -1L && result != 2)
    {
      leader.setLineEnd((int)(lastOffset - rowStart));
      lineEndCopy = lastOffset;
    }
    else
    {
      leader.setLineEnd((int)(cursor - rowStart));
      lineEndCopy = cursor;
    }
    if (emptyLine != 0)
    {
      leader.setWidth(1.0F);
      leader.setLeading(0.0F);
      shapeStyle.lineStyle = savedLineStyle;
      leader.setBreakResult(result);
      return result;
    }
    if (lastOffset != -1L && result == 2)
    {
      DecodedText decodedLine = DecodedText.obtain().append(text, cursorStart, 0, text.length);
      if (padWithCommas != 0)
      {
        // replace the text between the laid out nodes with separators
        decodedLine = decodedLine.copy();
        LayoutNode node = leader.getFirstChild();
        long lineCursor = cursorStart;
        for (; node != null; node = node.getNext())
        {
          long nodeStart = node.getStartX(model);
          if (nodeStart > lineCursor)
          {
            int pos = (int)(lineCursor - cursorStart) + decodedLine.offset;
            for (; lineCursor < nodeStart; lineCursor += 1L)
            {
              decodedLine.setChar(pos, ',');
              pos++;
            }
          }
          lineCursor = node.getEndX(model);
        }
        if (lineCursor < lastOffset)
        {
          int pos = (int)(lineCursor - cursorStart) + decodedLine.offset;
          for (; lineCursor < lastOffset; lineCursor += 1L)
          {
            decodedLine.setChar(pos, ',');
            pos++;
          }
        }
      }
      int groupedAtEnd = styleMgr.countFor(model.runAtIndex(lastOffset - 1L), run) != 0? 1 : 0;
      long startKind = TextEditUtil.runTypeOf(rowStart);
      int extendPunct = 0;
      if (paraStyle.bulletType >= 3 && startKind != 1152921504606846976L && startKind != 2305843009213693952L)
      {
        // a trailing punctuation mark or symbol is pulled into the line
        int type = Character.getType(model.charAt(lastOffset));
        if (type >= 20 && type <= 24 || type >= 29 && type <= 30)
        {
          extendPunct = 1;
        }
      }
      if (extendPunct != 0 && lastCell != null)
      {
        shapeStyle.locked = false;
        shapeStyle.hiddenShape = true;
        lastCell.setWidth(lastCell.getWidth() + 1.0F);
        lastCell.setEnd((int)(lastCell.getEndX(model) - rowStart + 1L));
        lastOffset += 1L;
        lastFull = true;
      }
      long lineStart = cursorStart;
      if (useGroups != 0 && groupedAtEnd != 0)
      {
        long[] range = LayoutUtils.findGroupRange(model, lastOffset, true);
        if (range != null)
        {
          if (leader.getFirstChild() != null && leader.getFirstChild().getStartX(model) >= range[0])
          {
            lineStart = lastOffset;
          }
          else
          {
            lineStart = range[0];
          }
        }
      }
      else
      {
        int breakInfo = FontUtils.computeBreak(model, decodedLine, lastFull, (int)(lastOffset - cursorStart), FlagUtil.isBitSet(wrapMode, 12) && !FlagUtil.isBitSet(wrapMode, 30), segmentAlign, shapeStyle.layoutDir, FlagUtil.isBitSet(wrapMode, 5), shapeStyle, charStyle);
        lineStart += (long)(breakInfo & 0xFFFFFFF);
        if ((breakInfo & 0x80000000) != 0)
        {
          result = 1;
        }
        if (useGroups != 0 && LayoutUtils.groupCountAt(model, lineStart) > 0)
        {
          long[] range = LayoutUtils.findGroupRange(model, lineStart, true);
          if (range != null)
          {
            if (range[0] == cursorStart)
            {
              lineStart = lastOffset;
            }
            else
            {
              lineStart = range[0];
            }
          }
        }
      }
      if (lineStart == cursorStart)
      {
        leader.removeChildrenFrom(leader.getFirstChild(), true);
        leader.setBreakResult(result);
        return result;
      }
      if (lineStart > lastOffset && lastCell != null)
      {
        PooledFrameBorder border = (PooledFrameBorder)lastCell.getBorder();
        lastCell.setEnd((int)(lineStart - rowStart));
        lastCell.setWidth(lastCell.measureWidth(model, charStyle, paraStyle, shapeStyle) + (border != null ? border.getLeftWidth() + border.getRightWidth() : 0.0F));
        char lastChar = decodedLine.charAt((int)(lineStart - cursorStart - 1L) + decodedLine.offset);
        if (lastChar == '\u000b' || lastChar == '\n' || lastChar == '\r')
        {
          result = 3;
          lastCell.setWidth(lastCell.getWidth() - GlyphSpacing.spacing);
        }
      }
      int spaceSplit = 0;
      Object placeholder = null;
      if (charStyle.visible && result != 4 && result != 3 && segmentAlign == 1 && shapeStyle.layoutDir == 1)
      {
        int[] split = FontUtils.splitSpaces(decodedLine.chars(), (int)(lineStart - cursorStart), (int)(lastOffset - cursorStart));
        if (split != null)
        {
          lineStart = split[0] + cursorStart;
          spaceSplit = split[1] == 1? 1 : 0;
        }
      }
      LayoutNode rebuilt = relayoutTo(model, charStyle, paraStyle, shapeStyle, leader, availWidth, lineStart - 0L, 1 != 0);
      if (result == 3)
      {
        LayoutNode lastNode = leader.getLastChild();
        if (lastNode != null && lastNode.getKind() == 0)
        {
          if (((CellRef)lastNode).getBreakType() == 1)
          {
            ((ActionTarget2)lastNode).setForcedBreak(true);
          }
          ((CellRef)lastNode).setBreakType((byte)2);
        }
      }
      if (spaceSplit != 0 && rebuilt != null)
      {
        GlyphPainter glyphs = new GlyphPainter();
        glyphs.init(model, paraStyle, shapeStyle, run, rebuilt.getAttributes());
        float usedWidth = 0.0F;
        for (LayoutNode node = leader.getFirstChild(); node != null; node = node.getNext())
        {
          usedWidth += node.getWidth();
        }
        if (fullHeight - usedWidth - glyphs.getWidth() <= 0.0F)
        {
          relayoutTo(model, charStyle, paraStyle, shapeStyle, leader, availWidth, FontUtils.splitSpaces(decodedLine.chars(), (int)(lineStart - cursorStart), (int)(lastOffset - cursorStart))[0] + cursorStart, 1 != 0);
        }
        glyphs.setBounds(leader.getTop(), leader.getOffset());
        leader.setGlyphs(glyphs);
        leader.setBounds(glyphs.getWidth() + glyphs.getSpacing(), leader.getOffset());
      }
      DecodedText.recycle(decodedLine);
    }
    if (prevCell != null)
    {
      distributeCells(prevCell, null, false, 0.0F, charStyle, limitWidth - prevCell.getOffset());
    }
    Object placeholderTwo = null;
    if (mode != 2)
    {
      completeLine(leader, model, charStyle, paraStyle, shapeStyle);
    }
    leader.applyMetrics(charStyle, paraStyle, shapeStyle, attrOps, limitWidth, (short)1, !FlagUtil.isBitSet(wrapMode, 9) || mode == 1 || mode == 2, model);
    if (charStyle.alignMode == 1 || charStyle.alignMode == 2)
    {
      placeCellsAligned(leader, model, charStyle, paraStyle, shapeStyle, attrOps, false);
    }
    else
    {
      placeCells(leader, model, shapeStyle, rowStart);
    }
    if (paraStyle.children != null && paraStyle.children.size() > 0)
    {
      for (int index = paraStyle.children.size() - 1; index >= 0; index--)
      {
        HistorySnapshot snapshot = (HistorySnapshot)paraStyle.children.get(index);
        if (TextEditUtil.runTypeOf(snapshot.getStartX(model)) == TextEditUtil.runTypeOf(leader.getEndX(model)) && snapshot.getLine() == leader && snapshot.getStartX(model) >= leader.getEndX(model))
        {
          paraStyle.children.remove(snapshot);
        }
        else
        {
          break;
        }
      }
    }
    if (model.isTrackingRevisions())
    {
      leader.setDeferred(RevisionTips.hasRevisionIn(cursorStart, leader.getEndX(model), model, leader.getPrevious() == null));
    }
    shapeStyle.lineStyle = savedLineStyle;
    leader.setBreakResult(result);
    return result;
  }
}
