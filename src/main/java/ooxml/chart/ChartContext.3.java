package ooxml.chart;

import emo.chart.control.ChartControl;
import game.commonkit.CellAttributes3;
import game.commonkit.CommonKit;
import emo.doors.DoorData;
import emo.doors.AttrTable;
import emo.uof.handlers.NameUtils;
import emo.interfaces.graphics.ISolidObject;
import app.chart.data.ChartUtil;
import app.format2.IntList;
import app.office.util.BitFlags;
import app.office.ooxml.DocumentContext;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.ColorNames;
import app.style.model.DocxPartWriter;
import app.docx.drawing.ShapeXmlWriter;
import app.office.ooxml.pptx.PresentationContext;
import app.sheet.filter3.ExportContext;
import app.listformat.ListFormatUtil;

import java.awt.Color;
import java.util.HashMap;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;

public class ChartContext
{

  private HashMap cache;
  private int[] offsets;

  private HashMap axisElements;

  private boolean dirty;

  private ChartControl chartControl;     // 画框

  private ExportContext chartContext;

  private PresentationContext bgFill;

  private DocxPartWriter formatSource;

  private int seriesCount;
  private int[] pointIndexes;
  private boolean[] axisSecondary;         // 是否放置在次坐标轴上
  private int[] axisSubIds;



  private int fillType;



  private int groupCount;
  private DoorData chartModel;
  private ISolidObject chartObject;
  private Namespace drawingNamespace;



  private int chartType;
  private int chartSubType;
  private int chartId;
  private boolean autoColor;
  private int colorScheme2;


  private boolean flagP;


  /**
   * 写入图例
   */
  private void writeLegendEntries(Element root)
  {
    Element entry, idx, deleteElm;

    boolean bAutoShadow = CommonKit.getAttr(chartModel, chartId, 196608, -194) != 0;
    int f = CommonKit.getAttr(chartModel, chartId, 458752, -184);

    // Only 0 and 1 override the first shadow flag. Any other value keeps it.
    if (f == 1)
    {
      bAutoShadow = true;
    }
    else if (f == 0)
    {
      bAutoShadow = false;
    }
    int[] itemIds = ChartUtil.getItemIdsFiltered(chartModel, chartId, false);
    IntList hiddenSeries = new IntList();
    int itemLen = (itemIds == null) ? 0 : itemIds.length;
    int seriesId, tmp;
    for (int i = 0; i < itemLen; i++)
    {
      seriesId = itemIds[i];
      if (CommonKit.getItemAttr(chartModel, chartId, 655360, seriesId, -181) == 0)
      {
        hiddenSeries.add(seriesId);
        if (seriesId != -1)
        {
          // 不显示此系列，忽略
          entry = addChildElement(root, "legendEntry");
          idx = addChildElement(entry, "idx");
          tmp = CommonKit.getItemValue(chartModel, chartId, 655360, seriesId, 16244);
          int isInvert = CommonKit.getIntValue(chartModel, chartId, 458752, 16225);
          if (groupCount == 1)
          {
            int view3d = CommonKit.getFlagAttr(chartModel, chartId, 131072, 0,
                    29, -140);
            // 坐标轴反转时图例索引倒序
            if ((((chartType == 0)
                    || (chartType == 2)
                    || (chartType == 5))
                    && (chartSubType != 0 && chartSubType != 3 && chartSubType != 6)
                    && isInvert != 0)
                    || (chartType == 1)
                    && ((chartSubType == 0) || (chartSubType == 3))
                    && (!BitFlags.isSet(view3d, 7)))
            {
              // Reversed legend order: with seriesCount 5, stored index 1 becomes 5 - 1 - 1 = 3.
              // writeLegendEntry applies the same condition, so the deleted and visible entries
              // stay consistent.
              tmp = seriesCount - tmp - 1;
            }
          }
          else
          {
            int data = CommonKit.getItemValue(chartModel, chartId, 655360, seriesId, 16243);
            int chartCode = data >> 16;
            int subTypeCode = data & 0xffff;
            if (((((chartCode == 0)
                    || (chartCode == 2)
                    || (chartCode == 5))
                    && (subTypeCode != 0 && subTypeCode != 3 && subTypeCode != 6)
                    && isInvert != 0)
                    || (chartCode == 1)
                    && ((subTypeCode == 0) || (subTypeCode == 3))))
            {
              int groupIndex = CommonKit.getItemValue(chartModel, chartId, 655360, seriesId, 16242);
              int beginSeriesIndex = 0;
              int ownSeriesIndex = 0;
              int seriesCountInGroup = 0;
              int seriesCountBefore = 0;
              // 寻找相同group id 的系列
              for (int j = 0; j < itemLen; j++)
              {
                int groupIdOfSeries = CommonKit.getItemValue(chartModel, chartId, 655360, j, 16242);
                if (groupIdOfSeries < groupIndex)
                {
                  seriesCountBefore++;
                }
                else if (groupIdOfSeries == groupIndex)
                {
                  if (j == seriesId)
                  {
                    ownSeriesIndex = beginSeriesIndex;
                  }
                  beginSeriesIndex++;
                }
              }
              // Worked example: with 2 series in earlier groups and 3 in this group, the first
              // series of the group (ownSeriesIndex 0) gets 2 + (3 - 0 - 1) = 4, so positions are
              // reversed only within the group and shifted past the groups before it.
              tmp = seriesCountBefore + (beginSeriesIndex - ownSeriesIndex - 1);
              // Clamped so a series that is not found in its group cannot produce a negative idx.
              tmp = tmp < 0 ? 0 : tmp;
            }
          }
          idx.addAttribute("val", Integer.toString(tmp));
          deleteElm = addChildElement(entry, "delete");
          deleteElm.addAttribute("val", "1");
        }
      }
      else if (itemLen == 1)
      {
        int tpCount = countPoints(itemIds[0]);
        for (int j = 0; j < tpCount; j++)
        {
          f = CommonKit.getItemAttr(chartModel, chartId, 327680, j, -459);
          if (f == 0)
          {
            entry = addChildElement(root, "legendEntry");
            Element idx2 = addChildElement(entry, "idx");
            idx2.addAttribute("val", Integer.toString(j));
            deleteElm = addChildElement(entry, "delete");
            deleteElm.addAttribute("val", "1");
          }
        }
      }
    }
    int[] subRawIdxList = ChartUtil.getSortedIdsInOrder(chartModel, chartId);
    IntList subKeys = new IntList();
    int tpCount = (subRawIdxList == null) ? 0 : subRawIdxList.length;
    int pictureKey;
    for (int i = 0; i < tpCount; i++)
    {
      int subRawIdx = subRawIdxList[i];
      pictureKey = CommonKit.getItemAttr(chartModel, chartId, 851968, subRawIdx, -172);
      // Only keys with bit 0 clear are collected as candidates for deleted trendline entries.
      if ((pictureKey & 1) != 1)
      {
        subKeys.add(subRawIdx);
      }
    }

    int tPidx = CommonKit.getTrendlineBase(chartModel, chartId); //取tp位置

    int[] codeIds = ChartUtil.getCodeIds(chartModel, chartId);
    int pos;
    int codeId;
    int rLen = (codeIds == null) ? 0 : codeIds.length;
    int cid = 0;
    // codeIds holds series and trendlines together. Each one is matched against the hidden lists
    // built above, and matched items are removed, so only leftovers reach the final loop.
    for (int i = 0; i < rLen; i++)   //注意系列和趋势线，以及间距设置，是共同存在的，需要分开写
    {
      boolean matched = false;
      codeId = codeIds[i];
      if ((codeId & 0xff0000) == 0)    // 系列
      {
        pos = hiddenSeries.indexOf(codeId);
        if (pos != -1)
        {
          matched = true;
          hiddenSeries.remove(pos);
        }
        tmp = CommonKit.getItemValue(chartModel, chartId, 655360, codeId, 16244);
        // A negative stored index falls back to the code id itself.
        if (tmp < 0)
        {
          tmp = codeId;
        }
      }
      else                              // 趋势线
      {
        // The code's bits from 16 upward, minus 1, give the trendline's key in subKeys.
        pos = subKeys.indexOf((codeId >> 16) - 1);
        if (pos != -1)
        {
          matched = true;
          subKeys.remove(pos);
        }
        cid = CommonKit.getItemAttr(chartModel, chartId, 851968, codeId, -171);
        if (cid == -1)
        {
          // A trendline with no stored offset (-1) takes the base position itself. Otherwise the
          // offset is added to the base.
          tmp = tPidx;
        }
        else
        {
          tmp = cid + tPidx;
        }
      }
      writeLegendEntry(root, tmp, matched, codeId, bAutoShadow);
    }

    // Trendline keys that no code matched are still written as deleted legend entries, using the
    // same base-plus-offset index.
    if (subKeys.size() > 0)
    {
      int hideSerChartsCount = subKeys.size();
      for (int i = 0; i < hideSerChartsCount; i++)
      {
        entry = addChildElement(root, "legendEntry");
        idx = addChildElement(entry, "idx");
        cid = CommonKit.getItemAttr(chartModel, chartId, 851968, subKeys.get(i), -171);
        idx.addAttribute("val", Integer.toString(cid + tPidx));
        deleteElm = addChildElement(entry, "delete");
        deleteElm.addAttribute("val", "1");
      }
    }
  }


  /**
   * 写入图例实体标签
   */
  private void writeLegendEntry(Element root, int collectionId,
          boolean bHiddenSer, int seriesId, boolean bAutoShadow)
  {
    // Hidden series were already written as deleted entries by the caller, so nothing is added for
    // them here.
    if (!bHiddenSer)
    {
      if (seriesId == -1)         // 没有系列
      {
        return;
      }
      int fontSize = CommonKit.getItemAttr(chartModel, chartId, 524288, seriesId, 10);
      // A negative font size means no legend entry is written for this series.
      if (fontSize < 0)
      {
        return;
      }
      Element entry = addChildElement(root, "legendEntry");
      Element idx = addChildElement(entry, "idx");

      int isInvert = CommonKit.getIntValue(chartModel, chartId, 458752, 16225);
      int view3d = CommonKit.getFlagAttr(chartModel, chartId, 131072, 0, 29, -140);
      if ((((chartType == 0)
              || (chartType == 2)
              || (chartType == 5))
              && (chartSubType != 0 && chartSubType != 3 && chartSubType != 6)
              && isInvert != 0)
              || (chartType == 1)
              && ((chartSubType == 0) || (chartSubType == 3))
              && (!BitFlags.isSet(view3d, 7)))
      {
        collectionId = seriesCount - collectionId - 1;
      }
      idx.addAttribute("val", Integer.toString(collectionId));

      Element txPr = addChildElement(entry, "txPr");
      txPr.addElement(new QName("bodyPr", drawingNamespace));
      txPr.addElement(new QName("lstStyle", drawingNamespace));
      writeParagraph(txPr, fontSize, "legendItem", null);
    }
  }



  private void writeManualLayout(Element parentEl, int direction)
  {
    float x = 0;
    float y = 0;
    float w = 0;
    float h = 0;
    boolean isLayoutTargetInner = false;
    if (direction == 0)
    {
      x = CommonKit.getFloatAttr(chartModel, chartId, 262144, 16211);
      y = CommonKit.getFloatAttr(chartModel, chartId, 262144, 16212);
      w = CommonKit.getFloatAttr(chartModel, chartId, 262144, 16213);
      h = CommonKit.getFloatAttr(chartModel, chartId, 262144, 16214);
      // Both x and y at -1 means no position is stored, so the second attribute set is tried. The
      // layout target is "inner" only if that set lies within 0..1.
      if ((x == -1f) && (y == -1f))
      {
        x = CommonKit.getFloatAttr(chartModel, chartId, 262144, 16662);
        y = CommonKit.getFloatAttr(chartModel, chartId, 262144, 16663);
        w = CommonKit.getFloatAttr(chartModel, chartId, 262144, 16664);
        h = CommonKit.getFloatAttr(chartModel, chartId, 262144, 16665);
        if ((x >= 0f) && (x <= 1f) && (y >= 0f) && (y <= 1f))
        {
          isLayoutTargetInner = true;
        }
      }
    }
    else if (direction == 1)
    {
      x = CommonKit.getFloatAttr(chartModel, chartId, 458752, 16221);
      y = CommonKit.getFloatAttr(chartModel, chartId, 458752, 16222);
      w = CommonKit.getFloatAttr(chartModel, chartId, 458752, 16223);
      h = CommonKit.getFloatAttr(chartModel, chartId, 458752, 16224);
      if ((x == -1f) && (y == -1f) && (w > 0f) && (w <= 1f) && (h > 0f) && (h <= 1f))
      {
        // The handle position is divided by the two control values to get a fraction. Both
        // divisors are checked non-zero first.
        if ((chartControl != null)
                && (chartControl.getDragMode() != 0)
                && (chartControl.getSnapMode() != 0)
                && (chartControl.getHeaderHandle() != null))
        {
          x = chartControl.getHeaderHandle().getX() * 1.0f / chartControl.getDragMode();
          y = chartControl.getHeaderHandle().getY() * 1.0f / chartControl.getSnapMode();
        }
      }
    }
    else if (direction >= 100)            //data lable 偏移
    {
      // A direction of 100 or more carries an item index. Only index 0 is absolute; the listed
      // indexes add the plot area offset.
      int index = direction - 100;
      if (index == 0)
      {
        x = CommonKit.getItemFloatAttr(chartModel, chartId, 786432, index, 16215);
        y = CommonKit.getItemFloatAttr(chartModel, chartId, 786432, index, 16216);
      }
      else if ((index == 1) || (index == 2) || (index == 4) || (index == 9) || (index == 6) || (index == 8))
      {
        x = CommonKit.getItemFloatAttr(chartModel, chartId, 786432, index, 16215);
        y = CommonKit.getItemFloatAttr(chartModel, chartId, 786432, index, 16216);
        float offsetX = CommonKit.getFloatAttr(chartModel, chartId, 262144, 16211);
        float offsetY = CommonKit.getFloatAttr(chartModel, chartId, 262144, 16212);
        if ((offsetX == -1f) && (offsetY == -1f))
        {
          offsetX = CommonKit.getFloatAttr(chartModel, chartId, 262144, 16662);
          offsetY = CommonKit.getFloatAttr(chartModel, chartId, 262144, 16663);
        }
        if ((offsetX == -1f) && (offsetY == -1f))
        {          // area没有偏移设置
          if ((chartControl != null)
                  && (chartControl.getDragMode() != 0)
                  && (chartControl.getSnapMode() != 0))
          {
            offsetX = chartControl.getAuxHandles().getLeft() * 1.0f / chartControl.getDragMode();
            offsetY = chartControl.getAuxHandles().getTop() * 1.0f / chartControl.getSnapMode();
          }
        }
        // The offset is added only when the offset and the item position are both set.
        if ((offsetX != -1f) && (offsetY != -1f) && (x != -1f) && (y != -1f))
        {
          x += offsetX;
          y += offsetY;
        }
      }
    }
    // Both coordinates at -1 or below means nothing is stored, and no manualLayout element is
    // written.
    if ((x <= -1.0) && (y <= -1.0))
    {
      return;
    }
    Element layout = addChildElement(parentEl, "manualLayout");
    if (direction == 0)
    {
      if (isLayoutTargetInner)
      {
        Element layoutTarget = addChildElement(layout, "layoutTarget");
        layoutTarget.addAttribute("val", "inner");
      }
      else
      {
        Element layoutTarget = addChildElement(layout, "layoutTarget");
        layoutTarget.addAttribute("val", "outer");
      }
    }
    Element xMode = addChildElement(layout, "xMode");
    xMode.addAttribute("val", "edge");
    Element yMode = addChildElement(layout, "yMode");
    yMode.addAttribute("val", "edge");
    // A negative x is pulled to 0 when y is valid, so the x/y pair can still be written.
    if ((x < 0f) && (y >= 0f) && (y < 1f))
    {
      x = 0;
    }
    // x and y are written only together, each in [0, 1).
    if ((x >= 0f) && (x < 1f) && (y >= 0f) && (y < 1f))
    {
      Element xEle = addChildElement(layout, "x");
      xEle.addAttribute("val", Float.toString(x));
      Element yEle = addChildElement(layout, "y");
      yEle.addAttribute("val", Float.toString(y));
    }
    // Width and height apply only to directions 0 and 1. Item offsets carry no size.
    if ((w > 0f) && (w <= 1f) && (h > 0f) && (h <= 1f))
    {
      if ((direction == 0) || (direction == 1))
      {
        Element wEle = addChildElement(layout, "w");
        wEle.addAttribute("val", Float.toString(w));
        Element hEle = addChildElement(layout, "h");
        hEle.addAttribute("val", Float.toString(h));
      }
    }
  }

  public void writeFillIndex(Element root, int seriesIndex)
  {
    int imgType = 0;
    if ((seriesIndex != -1) && (seriesIndex != Integer.MAX_VALUE))
    {
      imgType = CommonKit.getStyleAttr(chartModel, 268435479, seriesIndex, -210);
    }
    Element spPr = root.element("spPr");
    if (spPr == null)
    {
      spPr = addChildElement(root, "spPr");
    }
    // Type 1 gives an explicit noFill. Without a valid series index the type stays 0 and the
    // stored shape style is used.
    if (imgType == 1)
    {
      spPr.addElement(new QName("noFill", this.drawingNamespace));
    }
    else
    {
      applyShapeStyle(root, chartModel.getData().getAttrTable(), 268435479, seriesIndex);
    }
  }

  private void writePictureOptions(Element serElm, int i)
  {
    AttrTable table = chartModel.getData().getAttrTable();
    int areaType = CellAttributes3.getFillType(table, 268435479, i);
    // Picture options apply only to area types 1 and 3. Stack format 0 is the default and is
    // omitted.
    if ((areaType != 1) && (areaType != 3))
    {
      return;
    }
    int stack = CellAttributes3.getPictureFormat(table, 268435479, i);
    if (stack > 0)  // 不是默认值则导出
    {
      Element pictureOptions = addChildElement(serElm, "pictureOptions");
      Element pictureFormat = addChildElement(pictureOptions, "pictureFormat");
      if (stack == 1) // 层叠
      {
        pictureFormat.addAttribute("val", "stack");
      }
      else if (stack == 2) // 层叠缩放
      {
        pictureFormat.addAttribute("val", "stackScale");
        float units = CellAttributes3.getPictureStackUnit(table, 268435479, i);// 单位
        // pictureStackUnit is written only when non-negative.
        if (units >= 0)
        {
          addChildElement(pictureOptions, "pictureStackUnit").addAttribute("val", String.valueOf(units));
        }
      }
    }
  }


  protected void applyShapeStyle(Element root, AttrTable attrs,
          int key, int subKey)
  {
    if (root == null)
    {
      return;
    }

    Element spPr = root.element("spPr");
    if (spPr == null)
    {
      spPr = addChildElement(root, "spPr");
    }
    // Exactly one writer is used, in the order chartContext, bgFill, formatSource. If none is set,
    // spPr stays empty.
    if (chartContext != null)
    {
      chartContext.shapeWriter.exportSpPr(attrs, key, subKey, spPr);
    }
    else if (bgFill != null)
    {
      bgFill.themeWriter.writeSpPr(attrs, key, subKey, spPr);
    }
    else if (formatSource != null)
    {
      formatSource.fieldRangeBuilder.exportSpPr(attrs, key, subKey, spPr);
    }
  }

  private void writeShadow(Element root, boolean isAutoShdw)
  {
    Element spPr = root.element("spPr");
    if (spPr == null)
    {
      spPr = addChildElement(root, "spPr");
    }
    Element effectLst = spPr.addElement(new QName("effectLst", this.drawingNamespace));
    Element outerShdw = effectLst.addElement(new QName("outerShdw", this.drawingNamespace));
    // Auto shadow: a hard black offset toward the bottom right (dist 35921 EMU, dir 2700000 =
    // 45°). Otherwise: 4pt blur, 3pt distance, black at 40% alpha.
    if (isAutoShdw)
    {
      outerShdw.addAttribute("dist", "35921");
      outerShdw.addAttribute("dir", "2700000");
      outerShdw.addAttribute("algn", "br");

      Element srgbClr = outerShdw.addElement(new QName("srgbClr", this.drawingNamespace));
      srgbClr.addAttribute("val", "000000");
    }
    else
    {
      outerShdw.addAttribute("blurRad", "50800");
      outerShdw.addAttribute("dist", "38100");
      outerShdw.addAttribute("dir", "2700000");
      outerShdw.addAttribute("algn", "tl");
      outerShdw.addAttribute("rotWithShape", ColorNames.boolValues[0]);
      Element prstClr = outerShdw.addElement(new QName("prstClr", this.drawingNamespace));
      prstClr.addAttribute("val", "black");

      Element alpha = prstClr.addElement(new QName("alpha", this.drawingNamespace));
      alpha.addAttribute("val", "40000");
    }
  }

  public void writeEffects(Element root, int subKey)
  {
    AttrTable attr = chartModel.getData().getAttrTable();
    int themeRef = ListFormatUtil.getListAlignment(attr, 268435481, subKey);
    if (themeRef <= 0)
    {
      return;
    }
    Element spPr = root.element("spPr");
    if (spPr == null)
    {
      spPr = addChildElement(root, "spPr");
    }
    Element effectLst = spPr.addElement(new QName("effectLst", this.drawingNamespace));
    // The priority here differs from applyShapeStyle: bgFill, then formatSource, then
    // chartContext.
    DocumentContext context = chartContext;
    if (bgFill != null)
    {
      context = bgFill;
    }
    else if (formatSource != null)
    {
      context = formatSource;
    }
    if (context != null)
    {
      ShapeXmlWriter shapeTagHelper = context.getTagHelper().getShapeWriter();
      // An attribute table already set on the shared writer is kept, not replaced.
      if (shapeTagHelper.shareAttLib == null)
      {
        shapeTagHelper.shareAttLib = attr;
      }
      shapeTagHelper.writeShadow(null, effectLst, 268435481, subKey, themeRef, false);
    }
  }

  /**
   * A null bdrcolor makes the color fallback go straight to black.
   */
  private void writeDefaultLine(Element root, int index)
  {
    writeLine(root, index, null);
  }

  public void writeLine(Element root, int subKey, Color bdrcolor)
  {
    Element spPr = root.element("spPr");
    if (spPr == null)
    {
      spPr = addChildElement(root, "spPr");
    }

    int imgType = CommonKit.getStyleAttr(chartModel, 268435487, subKey, -155);
    // Type 0 means no border, and it wins even for the default subKeys handled below.
    if (imgType == 0)
    {
      //无边框
      return;
    }

    Element ln = spPr.addElement(new QName("ln", this.drawingNamespace));
    // With no per-item key, a fixed solid black line is written and every stored style is ignored.
    if ((subKey == -1) || (subKey == Integer.MAX_VALUE))
    {
      Element solidFill = ln.addElement(new QName("solidFill", this.drawingNamespace));
      Element srgbClr = solidFill.addElement(new QName("srgbClr", this.drawingNamespace));
      srgbClr.addAttribute("val", "000000");
      ln.addAttribute("w", ColorNames.lineWidths[1]);
      Element prstDash = ln.addElement(new QName("prstDash", this.drawingNamespace));
      prstDash.addAttribute("val", ColorNames.solidDashes[0]);
      return;
    }

    if (imgType == 1)
    {
      Element noFill = ln.addElement(new QName("noFill", this.drawingNamespace));
      return;
    }
    //获取边框颜色
    int colorValue = CommonKit.getStyleColor(chartModel, 268435487, subKey, -151, false);
    Element srgbClr = null;
    String clrStr;
    // Integer.MAX_VALUE means no stored color. The fallback is bdrcolor, then black.
    if (colorValue != Integer.MAX_VALUE)
    {
      clrStr = ColorMapReader.rgbToHex6(colorValue);
    }
    else
    {
      if (bdrcolor != null)
      {
        clrStr = ColorMapReader.colorToHexOrAuto(bdrcolor);
      }
      else
      {
        clrStr = "000000";
      }
    }
    int lineType = CommonKit.getStyleAttr(chartModel, 268435487, subKey, -154);//获取线条类型

    // Pattern line: 6 gives pct50, 7 gives pct75, and anything higher gives pct25. The foreground
    // is the border color and the background is white. The dash is forced to solid.
    if (lineType >= 6)
    {// 大于等于6，为填充
      Element pattFill = ln.addElement(new QName("pattFill", this.drawingNamespace));
      if (lineType == 6)
      {
        pattFill.addAttribute("prst", "pct50");
      }
      else if (lineType == 7)
      {
        pattFill.addAttribute("prst", "pct75");
      }
      else
      {
        pattFill.addAttribute("prst", "pct25");
      }
      Element fgClr = pattFill.addElement(new QName("fgClr", this.drawingNamespace));
      srgbClr = fgClr.addElement(new QName("srgbClr", this.drawingNamespace));
      srgbClr.addAttribute("val", clrStr);
      clrStr = "FFFFFF";
      Element bgClr = pattFill.addElement(new QName("bgClr", this.drawingNamespace));
      srgbClr = bgClr.addElement(new QName("srgbClr", this.drawingNamespace));
      srgbClr.addAttribute("val", clrStr);
    }
    else
    {
      Element solidFill = ln.addElement(new QName("solidFill", this.drawingNamespace));
      srgbClr = solidFill.addElement(new QName("srgbClr", this.drawingNamespace));
      srgbClr.addAttribute("val", clrStr);
    }

    Element prstDash = ln.addElement(new QName("prstDash", this.drawingNamespace));
    prstDash.addAttribute("val", lineType >= 6 ? ColorNames.solidDashes[0] : ColorNames.dashStyles[lineType - 1]);


    int width = CommonKit.getStyleAttr(chartModel, 268435487, subKey, -153);//获取线条的粗细
    // Widths outside 1..4 default to 2.
    if ((width < 1) || (width > 4))
    {
      width = 2;
    }
    if (width != -1)
    {
      if (width == 1)
      {
        ln.addAttribute("w", "3175");
      }
      else
      {
        // 12700 EMU is one point, so width 2 is 12700 (1pt), 3 is 19050 and 4 is 25400. Width 1 is
        // fixed at 3175 (0.25pt).
        ln.addAttribute("w", Integer.toString((width * 12700) / 2));
      }
    }
  }

  private void writeSolidLine(Element root, Color color)
  {
    Element spPr = root.element("spPr");
    if (spPr == null)
    {
      spPr = addChildElement(root, "spPr");
    }
    Element ln = spPr.addElement(new QName("ln", this.drawingNamespace));
    Element solidFill = ln.addElement(new QName("solidFill", this.drawingNamespace));
    Element srgbClr = solidFill.addElement(new QName("srgbClr", this.drawingNamespace));
    String clrStr = NameUtils.toColorString(color);
    // srgbClr takes bare hex digits, so the leading character of the color string is dropped.
    clrStr = clrStr.substring(1);
    srgbClr.addAttribute("val", clrStr);
    ln.addAttribute("w", ColorNames.lineWidths[0]);
    Element prstDash = ln.addElement(new QName("prstDash", this.drawingNamespace));
    prstDash.addAttribute("val", ColorNames.solidDashes[0]);
  }

  /**
   * 写入图表区域绘图区
   *
   * @param root 图表父节点元素
   */
  private void writePlotArea(Element root)
  {
    // Any exception ends the plot area early without propagating. Elements already added stay in
    // the tree.
    try
    {
      Element plotArea = addChildElement(root, "plotArea");


      writeManualLayout(addChildElement(plotArea, "layout"), 0);

      writeSeries(plotArea);
      // Reset on every call, so no axis marker from an earlier export survives. A -1 slot means
      // that axis was not written.
      offsets = null;
      offsets = new int[]{-1, -1, -1, -1, -1};
      int pos = 0;
      boolean flagax1 = false;

      // pos becomes 1 if any non-pie series uses the secondary axis, and flagax1 if any uses the
      // primary. A chart with only pie series writes neither pair.
      for (int i = 0; i < axisSecondary.length; i++)
      {
        int f = pointIndexes[i] >> 16;
        if ((f != 3) && (f != 6))       //饼图没有坐标系id
        {
          if (axisSecondary[i] == true)
          {
            pos = 1;
          }
          if (axisSecondary[i] == false && !(f == 3 || f == 6))//饼图没坐标轴  
          {
            flagax1 = true;
          }
        }
      }
      boolean flag1 = false;
      boolean flag2 = false;
      int countFalse = 0;
      int countTrue = 0;

      // flag1 is set only if the first primary-axis entry has type code 4 or 8. A second primary
      // entry clears it and stops the scan, leaving flag2 at whatever value it had reached. flag2
      // follows the same rule for the secondary side.
      for (int i = 0; i < axisSecondary.length; i++)
      {
        if (axisSecondary[i] == false)
        {
          countFalse++;
          if (countFalse > 1)
          {
            flag1 = false;
            break;
          }
          if (pointIndexes[i] >> 16 == 4 || pointIndexes[i] >> 16 == 8)
          {
            flag1 = true;

          }
        }
        else
        {
          countTrue++;
          if (countTrue > 1)
          {
            flag2 = false;
            break;
          }
          if (pointIndexes[i] >> 16 == 4 || pointIndexes[i] >> 16 == 8)
          {
            flag2 = true;
          }
        }
      }

      // Secondary axes go in slots 0 and 1, primary axes in 2 and 3, and the extra axis in 4. The
      // axId and crossAx loops below depend on these slot numbers.
      if (pos == 1)
      {
        offsets[0] = 0;
        writeAxis(plotArea, 0, flag2);
      }

      if (pos == 1)
      {
        offsets[1] = 1;
        writeAxis(plotArea, 1, flag2);
      }

      if (flagax1)
      {
        offsets[2] = 2;
        writeAxis(plotArea, 2, flag1);
        offsets[3] = 3;
        writeAxis(plotArea, 3, flag1);
      }

      if (flagP)
      {
        offsets[4] = 4;
        writeAxis(plotArea, 4, flag2);
      }
      // Each non-pie series element is looked up in cache by its position i, so writeSeries must
      // run before this loop.
      if (offsets != null)
      {
        for (int i = 0; i < axisSecondary.length; i++)//给增加axId元素，并赋值
        {
          int f = pointIndexes[i] >> 16;
          if ((f == 3) || (f == 6))       //饼图没有坐标系id
          {
            continue;
          }
          Element elm = (Element) cache.get(Integer.valueOf(i));
          if (axisSecondary[i] == true)
          {
            if (offsets[0] != -1)
            {
              addChildElement(elm, "axId").addAttribute("val", ColorNames.axisIds[0]);
            }
            if (offsets[1] != -1)
            {
              addChildElement(elm, "axId").addAttribute("val", ColorNames.axisIds[1]);
            }
          }
          else
          {
            // Primary series use axes 2 and 3, or ids 0 and 1 when those slots were not written.
            addChildElement(elm, "axId").addAttribute("val", ColorNames.axisIds[offsets[2] == -1 ? 0 : 2]);
            addChildElement(elm, "axId").addAttribute("val", ColorNames.axisIds[offsets[3] == -1 ? 1 : 3]);
          }
          if ((axisSubIds[i] == 6)
                  || (f == 13)
                  || ((f == 5) && (axisSubIds[i] == 3)))
          {
            addChildElement(elm, "axId").addAttribute("val", ColorNames.axisIds[4]);
          }
        }

        if (axisElements != null)
        {
          // Each axis gets its partner as crossAx: 0 with 1, and 2 with 3, falling back to 1 and 0
          // when the partner slot is empty.
          for (int i = 0; i < 4; i++)//坐标轴交叉
          {
            Element el = (Element) axisElements.get(i);
            if (el != null)
            {
              switch (i)
              {
                case 0:
                  setElementValue(addChildElement(el, "crossAx"), ColorNames.axisIds[1]);
                  break;
                case 1:
                  setElementValue(addChildElement(el, "crossAx"), ColorNames.axisIds[0]);
                  break;
                case 2:
                  setElementValue(addChildElement(el, "crossAx"), ColorNames.axisIds[offsets[3] != -1 ? 3 : 1]);
                  break;
                case 3:
                  setElementValue(addChildElement(el, "crossAx"), ColorNames.axisIds[offsets[2] != -1 ? 2 : 0]);
                  break;
              }
            }
          }
        }
      }
      writeDataTable(plotArea);
      writeShapeProperties(plotArea);


    }
    catch (Exception ex)
    {
    }
  }


}
