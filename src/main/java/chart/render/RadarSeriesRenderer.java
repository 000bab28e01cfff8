/*
 * Turns each series' values into screen points laid out around a centre, then draws them as filled
 * rings or as lines with markers, with labels placed around the points. refresh fills the shared
 * xs, ys and valid arrays through the secondary range axis, then builds labels and the clip
 * margin. drawItem, hitTest2, hitTest and paintBackground all read those cached arrays. They must
 * therefore run after refresh. Each loop over points runs j up to the point count and indexes with
 * j % count, so the segment from the last point back to the first closes the ring.
 */
package chart.render;

import game.commonkit.DlgUtility;
import emo.ebeans.UIConstants;

import app.doc.util.EditorHelper;
import app.attrs.StyleUtil;
import app.text.run.FillStyle;
import app.format2.CellStyle2;
import app.chart.data.ChartUtil;
import app.chart.data.LabelUtil;
import game.commonkit.CommonKit;
import game.commonkit.SheetUtils;
import emo.commonkit.font.CompositeFontMetrics;
import emo.chart.control.ControlPainter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;

public abstract class RadarSeriesRenderer extends AbstractCellRenderer
{
  /**
   * Unzoomed pixel x per series row (same order as itemIds) and per category. Drawing and hit
   * testing multiply by zoomX at use. Points that refresh skips keep the array default 0.
   */
  protected int[][] xs;
  protected int[][] ys;
  /**
   * Per point, true when refresh accepts the value. Line segments, label layout, marker drawing
   * and selection handles only use points marked true.
   */
  protected boolean[][] valid;
  /**
   * Largest per-series or per-point option read in computeMargin, converted to pixels. drawItem
   * grows its clip by this amount on every side.
   */
  private int labelMargin;

  @Override
  public void refresh()
  {
    super.refresh();
    if (this.disabled) {
      return;
    }

    // Slot and the option read just below together decide what happens to NaN or infinite values
    // in the loop.
    int mode = getSlot();
    int ROWS = this.itemIds.length;

    int otherValue = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 196608, -196);

    this.ys = new int[ROWS][];
    this.xs = new int[ROWS][];
    this.valid = new boolean[ROWS][];
    this.primaryAxis = getRangeAxis(false);
    this.secondaryAxis = getRangeAxis(true);

    for (int i = 0; i < ROWS; i++) {
      double[] datas = this.chartControl.getCoordinates(this.itemIds[i]);

      if (datas != null) {
        int COLS = datas.length;
        this.ys[i] = new int[COLS];
        this.xs[i] = new int[COLS];
        this.valid[i] = new boolean[COLS];
        for (int j = 0; j < COLS; j++) {
          double data = datas[j];
          // When the option is 1, every value is valid and non-finite ones plot as 0. Otherwise
          // only finite values are valid. A non-finite value then gets the position of 0 only in
          // slot 2; in any other slot it keeps x and y at 0. Example: values {3, NaN, 5}, option
          // 0, slot 1 gives valid {T,F,T} and point 1 at (0,0). In slot 2, point 1 is still
          // invalid but sits where 0 plots.
          if ((otherValue == 1) || (!Double.isNaN(data)) && (!Double.isInfinite(data)))
          {
            this.valid[i][j] = true;
            if ((Double.isNaN(data)) || (Double.isInfinite(data)))
            {
              data = 0.0D;
            }
          } else {
            if ((mode != 2) || ((!Double.isNaN(data)) && (!Double.isInfinite(data)))) continue;
            data = 0.0D;
          }

          // Position depends on the value, the category index and the category count, so every
          // point of a row needs the same COLS.
          this.ys[i][j] = this.secondaryAxis.pointY(data, j, COLS);
          this.xs[i][j] = this.secondaryAxis.pointX(data, j, COLS);
        }
      }
    }
    // Label layout reads xs and ys, and computeMargin reads the row lengths, so both must follow
    // the coordinate loop.
    buildLabels();
    computeMargin();
  }

  @Override
  public void drawItem(Graphics g, boolean isPrinting, int zoom, float zoomX, float zoomY)
  {
    if (this.disabled) {
      return;
    }
    int ROWS = this.itemIds.length;

    // The incoming clip is saved here and restored as the last step, so the narrower clip set
    // below does not leak to later painting.
    Shape s = g.getClip();
    Rectangle seriesPlot = this.chartControl.getLayout().getPlotBounds(zoomX, zoomY);

    int minY = this.chartControl.getLayout().getOffsetY(zoomY);
    int minX = this.chartControl.getLayout().getOffsetX(zoomX);

    // A shared rectangle is overwritten rather than a new one allocated. Its previous contents do
    // not matter because every field is set below.
    Rectangle clipRec = ChartColors.sharedRect;
    clipRec.setBounds(-minX, -minY, seriesPlot.width, seriesPlot.height);
    // The clip origin is the plot corner minus labelMargin, but never above or left of the negated
    // layout offset. The size is capped at the control size minus 3. Example: plot at (20,30)
    // sized 200x100, margin 6, offsets 0 gives y 24 and h 24+100+12=136. With a control height of
    // 120 this becomes 117.
    clipRec.y = (seriesPlot.y - this.labelMargin < -minY ? -minY : seriesPlot.y - this.labelMargin);
    clipRec.x = (seriesPlot.x - this.labelMargin < -minX ? -minX : seriesPlot.x - this.labelMargin);
    int h = Math.abs(clipRec.y) + seriesPlot.height + 2 * this.labelMargin;
    int w = Math.abs(clipRec.x) + seriesPlot.width + 2 * this.labelMargin;
    clipRec.height = (h > this.chartControl.getHeight(zoomY) - 3 ? this.chartControl.getHeight(zoomY) - 3 : h);
    clipRec.width = (w > this.chartControl.getWidth(zoomX) - 3 ? this.chartControl.getWidth(zoomX) - 3 : w);
    g.clipRect(clipRec.x, clipRec.y, clipRec.width, clipRec.height);

    // Layout clip bounds, used only to cull markers. The comparison is against unzoomed xs and ys.
    Rectangle clipRect = this.chartControl.getLayout().getClipBounds();

    int otherValue = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 196608, -196);
    Polygon polygon = new Polygon();

    int kind = getKind();
    int mode = getSlot();
    int pkid = this.chartControl.getPrimaryKind();
    int pset = this.chartControl.getPrimaryGroup();
    int id = -1; int pid = -1; int type = -1; int pToShow = -1;
    boolean isHighlight = isEditing2();
    float zoomS = zoomX;

    // Thumbnails draw markers at a fixed zoom instead of zoomX.
    if (this.chartControl.isThumbnail()) {
      zoomS = 0.78125F;
    }
    Graphics2D g2d = (Graphics2D)g;
    float zmX = 1.0F;
    boolean isScaled = false;
    // When printing on a platform other than 1, the graphics are scaled by 1/zmX and coordinates
    // by zmX. Points land in the same place but keep finer precision. Example: if defaultSize[0]
    // were 96, zmX is 0.75 and the graphics scale is about 1.333.
    if ((isPrinting) && (UIConstants.OS != 1)) {
      zmX = 72.0F / EditorHelper.defaultSize[0];
      isScaled = true;
    }

    int cellSt = 0;
    int lineColor = 0;
    int lineW = 0;
    int lintype = 0;
    int markerColor = 0;

    // Theme line colour, width, line type, fill and marker colour are read once here. They are
    // passed through to every ChartColors call in both passes.
    lineColor = ChartUtil.getThemeLineColor(this.chartControl.document, this.chartControl.chartIndex);
    lineW = CommonKit.getThemeLineWidth(this.chartControl.document, this.chartControl.chartIndex);
    lintype = CommonKit.getThemeLineType(this.chartControl.document, this.chartControl.chartIndex);
    type = CommonKit.getThemeFill(this.chartControl.document, this.chartControl.chartIndex);
    markerColor = CommonKit.getThemeMarkerColor(this.chartControl.document, this.chartControl.chartIndex);
    int axsMask;
    // series of axis group 2 are filled as areas
    for (int i = 0; i < ROWS; i++) {
      axsMask = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 655360, this.itemIds[i], 16243);
      if (axsMask == -1) {
        if (pkid == kind) id = pset; else
          id = mode;
      }
      else id = axsMask & 0xFFFF;
      if (id != 2) {
        continue;
      }

      pid = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 655360, this.itemIds[i], 72);
      pToShow = CommonKit.getSwitch(this.chartControl.document, this.chartControl.chartIndex, 655360, this.itemIds[i], -182, false);
      int type1 = CommonKit.getStyleValue(this.chartControl.document, 268435487, pid, -155);
      CommonKit.getStyleValue(this.chartControl.document, 268435487, pid, -154);
      ChartColors.getLineWidth(this.chartControl.document, -1, pid);
      ChartColors.getLineColor(this.chartControl.document, this.itemIds[i], pid, type1, lineColor, lintype, lineW, type);
      CommonKit.getStyleValue(this.chartControl.document, 268435487, pid, -153);

      int cellStyleId = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 655360, this.itemIds[i], 66);
      // Fill choice from the cell style value: below 1 gives the default fill, above 1 gives the
      // styled fill, and exactly 1 leaves the area unfilled.
      cellSt = CommonKit.getStyleValue(this.chartControl.document, 268435479, cellStyleId, -210);

      Color scaledObj = null;
      float zoomX1 = zoomX;
      float zoomY1 = zoomY;

      // The print scaling wraps only polygon building and filling. It is undone before the border
      // code, which makes its own scaling decision.
      if (isScaled) {
        g2d.scale(1.0F / zmX, 1.0F / zmX);
        zoomX1 = zoomX * zmX;
        zoomY1 = zoomY * zmX;
      }
      // One Polygon is reused for all series, so it is reset first. Filling closes the shape, so
      // the first point is not added again.
      polygon.reset();
      int wid = this.xs[i].length;
      for (int ii = 0; ii < wid; ii++)
        polygon.addPoint((int)(this.xs[i][(ii % wid)] * zoomX1), (int)(this.ys[i][(ii % wid)] * zoomY1));
      // The shadow goes down before the fill so the fill covers it.
      if (pToShow == 1) {
        ChartColors.drawShadow((Graphics2D)g, polygon, 2, 3, zoom);
      }
      if (cellSt < 1) {
        scaledObj = ChartColors.getSeriesColor(this.itemIds[i], lineColor, lintype, lineW, type);
        ChartColors.paintDefaultFill(this.itemIds[i], g, polygon, zoom, lineColor, lintype, lineW, type, markerColor, isPrinting);
      } else if (cellSt > 1) {
        ChartColors.fillStyled(this.chartControl.document, this.itemIds[i], cellStyleId, g, polygon, null, null, isPrinting, zoom);
      }

      if (isScaled) {
        g2d.scale(zmX, zmX);
      }
      // Border by line style value: below 1 gives a default border, but only when the theme line
      // width is not 1. Exactly 1 gives no border. Above 1 gives a styled border, which rebuilds
      // the polygon at its own zoom.
      if (type1 < 1) {
        if (lineW != 1) { polygon.reset();
          wid = this.xs[i].length;
          for (int j = 0; j < wid; j++)
            polygon.addPoint((int)(this.xs[i][(j % wid)] * zoomX), (int)(this.ys[i][(j % wid)] * zoomY));
          ChartColors.drawDefaultBorder(g, polygon, zoomX, zoom, markerColor, LineStyles.borderColor(markerColor, scaledObj), LineStyles.borderWidth(markerColor), LineStyles.borderStyle(markerColor)); }
      }
      else if (type1 > 1) {
        boolean flag = ChartColors.needsScaling(this.chartControl.document, pid, isScaled);
        float zoomxx = zoomX;
        float zoomyy = zoomY;
        if (flag) {
          g2d.scale(1.0F / zmX, 1.0F / zmX);
          zoomxx = zoomX * zmX;
          zoomyy = zoomY * zmX;
        }
        polygon.reset();
        wid = this.xs[i].length;
        for (int j = 0; j < wid; j++)
          polygon.addPoint((int)(this.xs[i][(j % wid)] * zoomxx), (int)(this.ys[i][(j % wid)] * zoomyy));
        ChartColors.drawStyledBorder(this.chartControl.document, pid, g, polygon, isPrinting, zoom, zoomxx);
        if (flag)
          g2d.scale(zmX, zmX);
      }
    }
    // the other series are drawn as lines with markers
    for (int i = 0; i < ROWS; i++) {
      axsMask = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 655360, this.itemIds[i], 16243);
      if (axsMask == -1) {
        if (pkid == kind) id = pset; else
          id = mode;
      }
      else id = axsMask & 0xFFFF;
      if (id == 2) {
        continue;
      }

      pid = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 655360, this.itemIds[i], 72);
      int chartStyleId = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 655360, this.itemIds[i], 30);
      int type1 = CommonKit.getStyleValue(this.chartControl.document, 268435487, pid, -155);
      int markerOff = CommonKit.getStyleValue(this.chartControl.document, 268435487, pid, -154);
      float lWidth = ChartColors.getLineWidth(this.chartControl.document, -1, pid);
      Color lColor = ChartColors.getLineColor(this.chartControl.document, this.itemIds[i], pid, type1, lineColor, lintype, lineW, type);
      int type2 = CommonKit.getStyleValue(this.chartControl.document, 268435487, pid, -153);
      // An unset (-1) marker type defaults to 2. Point overrides below apply the same default.
      if (type2 == -1) type2 = 2;
      boolean flag = ChartColors.needsScaling(this.chartControl.document, pid, isScaled);
      int symbol = CommonKit.getStyleValue(this.chartControl.document, 268435490, chartStyleId, -163);
      int wid = this.xs[i].length;
      // j == wid maps to index 0, which draws the closing segment from the last point to the
      // first. Example: wid 5 draws 1-0, 2-1, 3-2, 4-3 and finally 0-4.
      for (int j = 0; j <= wid; j++) {
        int styleId = pid;
        int cell = chartStyleId;
        // While editing, each point may carry its own line style and cell style, keyed (seriesId
        // << 16) + index. Either one falls back to the series value when it reads -1.
        if (isHighlight) {
          styleId = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 327680, (this.itemIds[i] << 16) + j % wid, 74);
          if (styleId == -1) {
            styleId = pid;
          }
          cell = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 327680, (this.itemIds[i] << 16) + j % wid, 30);
          if (cell == -1) {
            cell = chartStyleId;
          }
        }
        float lWidth1 = lWidth;
        Color lColor1 = lColor;
        int type4 = type1;
        int markerOff1 = markerOff;
        boolean flag1 = flag;
        // A point with its own line style passes -1 width, -1 marker flag and a null colour.
        // drawStyledLine then has to take these from styleId instead of the series values.
        if (styleId != pid) {
          type4 = CommonKit.getStyleValue(this.chartControl.document, 268435487, styleId, -155);
          markerOff1 = -1;
          lWidth1 = -1.0F;
          lColor1 = null;
          CommonKit.getStyleValue(this.chartControl.document, 268435487, styleId, -153);
          flag1 = ChartColors.needsScaling(this.chartControl.document, styleId, isScaled);
        }
        int symbol1 = symbol;
        if (cell != chartStyleId) {
          symbol1 = CommonKit.getStyleValue(this.chartControl.document, 268435490, cell, -163);
        }

        // In SIMPLE_MODE, an id-0 series without a cell style is forced to symbol 1. The shadow
        // argument becomes 2 unless the symbol is 1 or the line type is 2.
        int isPrintShadow = zoom;
        if (zoom == SheetUtils.SIMPLE_MODE) {
          if ((cell == -1) && (id == 0)) {
            symbol1 = 1;
          }
          if ((symbol1 != 1) && (type4 != 2))
          {
            isPrintShadow = 2;
          }
        }
        // A segment ends only at a valid point. If the previous point is invalid and the gap
        // option is 2, the loop walks back to the nearest valid point and joins to it. Example:
        // valid {T,F,F,T} at j=3 checks k=2, then 1, then draws 3-0. With any other option value,
        // gaps stay open.
        if ((j > 0) && (this.valid[i][(j % wid)])) {
          if ((!this.valid[i][((j - 1) % wid)]) && (otherValue == 2))
          {
            // bridge the gap back to the last valid point
            for (int k = j - 1; k >= 0; k--) {
              if (this.valid[i][(k % wid)])
              {
                // The default line takes pre-zoomed integer ends. The styled line takes raw
                // coordinates plus zoom factors, which are adjusted when print scaling applies.
                if (type4 < 1) {
                  ChartColors.drawLine(this.itemIds[i], g, (int)(this.xs[i][(j % wid)] * zoomX), (int)(this.ys[i][(j % wid)] * zoomY), (int)(this.xs[i][(k % wid)] * zoomX), (int)(this.ys[i][(k % wid)] * zoomY), isPrintShadow, lineColor, lintype, lineW, type, markerColor, zoomX, 0);
                  break;
                }
                float zoomxx = zoomX;
                float zoomyy = zoomY;
                if (flag1) {
                  g2d.scale(1.0F / zmX, 1.0F / zmX);
                  zoomxx = zoomX * zmX;
                  zoomyy = zoomY * zmX;
                }
                ChartColors.drawStyledLine(true, this.chartControl.document, this.itemIds[i], styleId, g, this.xs[i][(j % wid)], this.ys[i][(j % wid)], this.xs[i][(k % wid)], this.ys[i][(k % wid)], lWidth1, markerOff1, lColor1, type4, 0, 2, isPrinting, isPrintShadow, zoomxx, zoomyy, lineColor, lintype, lineW, type);

                if (flag1)
                  g2d.scale(zmX, zmX);
                break;
              }
            }
          }
          else if (this.valid[i][((j - 1) % wid)]) {
            if (type4 < 1) {
              ChartColors.drawLine(this.itemIds[i], g, (int)(this.xs[i][(j % wid)] * zoomX), (int)(this.ys[i][(j % wid)] * zoomY), (int)(this.xs[i][((j - 1) % wid)] * zoomX), (int)(this.ys[i][((j - 1) % wid)] * zoomY), isPrintShadow, lineColor, lintype, lineW, type, markerColor, zoomX, kind);
            }
            else
            {
              float zoomxx = zoomX;
              float zoomyy = zoomY;
              if (flag1) {
                g2d.scale(1.0F / zmX, 1.0F / zmX);
                zoomxx = zoomX * zmX;
                zoomyy = zoomY * zmX;
              }
              ChartColors.drawStyledLine(true, this.chartControl.document, this.itemIds[i], styleId, g, this.xs[i][(j % wid)], this.ys[i][(j % wid)], this.xs[i][((j - 1) % wid)], this.ys[i][((j - 1) % wid)], lWidth1, markerOff1, lColor1, type4, 0, 2, isPrinting, isPrintShadow, zoomxx, zoomyy, lineColor, lintype, lineW, type);

              if (flag1) {
                g2d.scale(zmX, zmX);
              }
            }
          }
        }
      }
      // Markers are skipped for invalid points and for points outside the layout clip bounds.
      for (int j = 0; j <= wid; j++) {
        if ((!this.valid[i][(j % wid)]) || (this.ys[i][(j % wid)] < clipRect.y) || (this.ys[i][(j % wid)] > clipRect.y + clipRect.height) || (this.xs[i][(j % wid)] < clipRect.x) || (this.xs[i][(j % wid)] > clipRect.x + clipRect.width))
        {
          continue;
        }
        int styleId = pid;
        int cell = chartStyleId;
        if (isHighlight) {
          styleId = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 327680, (this.itemIds[i] << 16) + j % wid, 74);
          if (styleId == -1) styleId = pid;
          cell = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 327680, (this.itemIds[i] << 16) + j % wid, 30);
          if (cell == -1) cell = chartStyleId;
        }
        int type3 = type2;
        if (styleId != pid) {
          CommonKit.getStyleValue(this.chartControl.document, 268435487, styleId, -155);
          type3 = CommonKit.getStyleValue(this.chartControl.document, 268435487, styleId, -153);
          if (type3 == -1) type3 = 2;
          ChartColors.needsScaling(this.chartControl.document, styleId, isScaled);
        }
        int symbol1 = symbol;
        if (cell != chartStyleId)
          symbol1 = CommonKit.getStyleValue(this.chartControl.document, 268435490, cell, -163);
        if ((zoom == SheetUtils.SIMPLE_MODE) && (cell == -1) && (id == 0)) {
          symbol1 = 1;
        }
        // Default markers are drawn only for id-1 series without a symbol. Any symbol of 1 or more
        // uses styled markers, and id 0 or other ids without a symbol get none.
        if ((symbol1 < 1) && (id == 1))
          ChartColors.drawDefaultMarker(this.chartControl.document, this.itemIds[i], cell, g, (int)(this.xs[i][(j % wid)] * zoomX), (int)(this.ys[i][(j % wid)] * zoomY), type3, zoomS, zoom, lineColor, lintype, lineW, type, markerColor, false);
        else if (symbol1 >= 1)
          ChartColors.drawStyledMarker(this.chartControl.document, this.itemIds[i], cell, g, (int)(this.xs[i][(j % wid)] * zoomX), (int)(this.ys[i][(j % wid)] * zoomY), false, type3, zoomS, zoom, lineColor, lintype, lineW, type, markerColor);
      }
    }
    g.setClip(s);
  }

  protected void buildLabels()
  {
    // paintPending is reset here, and its value after each buildLabelText call is stored as that
    // point's hidden flag.
    this.paintPending = false;
    int ROWS = this.itemIds.length;
    int mode = this.chartControl.getHitIndex();
    int otherValue = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 196608, 31);
    boolean isHighlight = isEditing2();

    // When prepareCaches returns false, no label bounds are rebuilt.
    if (!prepareCaches(ROWS, mode, otherValue, isHighlight)) {
      return;
    }

    // A chart-level label style of -1 means no chart-level number format string.
    String numFmt = otherValue == -1 ? null : CommonKit.getStyleString(this.chartControl.document, 268435491, otherValue, 125);

    int xNumFmt = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 196608, -196);

    int textStyleId = this.chartControl.getTextStyle(true, 1.0F, true, 17);
    CompositeFontMetrics alignFontMetrice = ChartColors.getFontMetrics(textStyleId, this.chartControl.document);
    FillStyle fillStyle = ChartColors.toFillStyle(StyleUtil.resolve(textStyleId, this.chartControl.document.getBinder().getResources(), ControlPainter.DEFAULT_SCALE));

    boolean textMode;
    String[] seriesNumMsg;
    String[] seriesNumFmt;
    // Default mode uses the primary category arrays and otherwise the secondary ones. Only their
    // first row is used, indexed by category.
    boolean isDefaultMode = isDefaultMode();
    if (isDefaultMode) {
      textMode = this.chartControl.hasTextCategories();
      if (this.chartControl.getCategoryValues() == null)
        seriesNumMsg = null;
      else
        seriesNumMsg = this.chartControl.getCategoryValues()[0];
      if (this.chartControl.getCategoryTexts() == null)
        seriesNumFmt = null;
      else
        seriesNumFmt = this.chartControl.getCategoryTexts()[0];
    }
    else {
      textMode = this.chartControl.hasSecondaryTextCategories();
      if (this.chartControl.getSecondaryCategoryValues() == null)
        seriesNumMsg = null;
      else
        seriesNumMsg = this.chartControl.getSecondaryCategoryValues()[0];
      if (this.chartControl.getSecondaryCategoryTexts() == null)
        seriesNumFmt = null;
      else {
        seriesNumFmt = this.chartControl.getSecondaryCategoryTexts()[0];
      }
    }

    // Custom labels, when present, replace the category texts.
    String[] labels = LabelUtil.getCustomLabels(this.chartControl, isDefaultMode);
    if (labels != null) {
      seriesNumFmt = labels;
    }
    int catNumFmt = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 196608, 31, -134);
    // Values are divided by the secondary axis display unit, so 2500 with a unit of 1000 shows
    // 2.5.
    double divisor = this.secondaryAxis.getDisplayUnit();

    if (checksOverlap()) {
      this.overlapFlags = new boolean[ROWS][mode];
    }

    for (int i = 0; i < ROWS; i++) {
      int styleId = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 655360, this.itemIds[i], 31);
      String[] locales = this.chartControl.getPointTexts(this.itemIds[i]);
      double[] datas = this.chartControl.getCoordinates(this.itemIds[i]);
      String sNumFmt = this.chartControl.formatSeriesLabel(this.itemIds[i], 0, false, true);

      // A series without its own format string falls back to the chart-level one.
      String sNumFmt1 = styleId == -1 ? null : CommonKit.getStyleString(this.chartControl.document, 268435491, styleId, 125);
      if (sNumFmt1 == null) {
        sNumFmt1 = numFmt;
      }
      int COLS = datas.length;
      int labelStyleId = labelStyleOf(this.itemIds[i], true);
      CompositeFontMetrics alignFontMetrics = null;
      FillStyle fillStyle2 = null;
      // When the series label style matches the chart text style, the metrics and fill resolved
      // above are reused instead of being resolved again.
      if (labelStyleId == textStyleId) {
        alignFontMetrics = alignFontMetrice;
        fillStyle2 = fillStyle;
      }
      else {
        alignFontMetrics = ChartColors.getFontMetrics(labelStyleId, this.chartControl.document);
        fillStyle2 = ChartColors.toFillStyle(StyleUtil.resolve(labelStyleId, this.chartControl.document.getBinder().getResources(), ControlPainter.DEFAULT_SCALE));
      }
      int cellStyleId = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 655360, this.itemIds[i], 25);
      boolean fl = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 655360, this.itemIds[i], -175) == 1;
      int alignmentId1 = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 655360, this.itemIds[i], 31, -134);
      int defaultLeader;
      String defaultPattern;
      // With the flag set, or with no series cell style, the format type and pattern come from
      // LabelUtil. They stay 0 and null if it returns null. Otherwise they are read from the
      // series cell style.
      if ((fl) || (cellStyleId == -1))
      {
        defaultLeader = 0;
        defaultPattern = null;
        CellStyle2 cellStyle1 = LabelUtil.getSeriesLabelFormat(this.chartControl.document, this.chartControl.chartIndex, true, isDefaultMode, this.itemIds[i], true);
        if (cellStyle1 != null) {
          defaultLeader = cellStyle1.formatType;
          defaultPattern = cellStyle1.pattern;
        }
      }
      else {
        defaultLeader = CommonKit.getStyleValue(this.chartControl.document, 268435485, cellStyleId, -260);
        defaultPattern = CommonKit.getStyleString(this.chartControl.document, 268435485, cellStyleId, 124);
      }
      for (int j = 0; j < COLS; j++) {
        // The same option that refresh checks for 1 decides whether non-finite values get labels.
        // Skipped points leave their label slots untouched.
        if ((xNumFmt != 1) && (
          (Double.isNaN(datas[j])) || (Double.isInfinite(datas[j]))))
          continue;
        StringBuffer label;
        String catStr;
        int labId = (this.itemIds[i] << 16) + j;
        int pointStyleId = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 327680, labId, 31);
        if (pointStyleId == -1) {
          // Point label style falls back to the series style, then to the chart-level style.
          pointStyleId = styleId == -1 ? otherValue : styleId;
        }
        int leader1 = defaultLeader;
        boolean hasData1 = fl;
        int alignmentId = alignmentId1;
        String format1 = defaultPattern;
        if (isHighlight) {
          int styleId1 = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 327680, labId, 25);
          if (styleId1 == -1) styleId1 = cellStyleId;
          if (styleId1 != cellStyleId) {
            leader1 = CommonKit.getStyleValue(this.chartControl.document, 268435485, styleId1, -260);
            format1 = CommonKit.getStyleString(this.chartControl.document, 268435485, styleId1, 124);
          }
          if (pointStyleId == styleId) {
            alignmentId = alignmentId1;
          }
          else {
            alignmentId = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 327680, labId, 31, -134);
          }
          hasData1 = readBoolOption(labId, fl);
        }
        alignmentId = resolveAlignment(catNumFmt, alignmentId1, alignmentId);

        // Numeric categories, shown when not in text mode and not flagged, are formatted from the
        // category values. Otherwise the texts are used. An index past either array gives an empty
        // string.
        if ((!textMode) && (!hasData1)) {
          if ((seriesNumMsg != null) && (j < seriesNumMsg.length)) {
            catStr = formatCategory(seriesNumMsg[j], leader1, format1);
          }
          else {
            catStr = "";
          }
        }
        else if ((seriesNumFmt != null) && (j < seriesNumFmt.length)) {
          catStr = seriesNumFmt[j];
        }
        else {
          catStr = "";
        }
        label = buildLabelText(labId, pointStyleId, sNumFmt, locales == null ? null : locales[j], catStr, sNumFmt1, Double.isNaN(datas[j]) ? 0.0D : Double.isInfinite(datas[j]) ? 0.0D : datas[j] / divisor, 0.0D, false, leader1, format1, alignmentId, hasData1, textMode);

        this.hiddenFlags[i][j] = this.paintPending;
        // The label angle is 2π/COLS times the category index. For COLS 4 the angles are 0, π/2, π
        // and 3π/2.
        this.labelBounds[i][j] = layoutLabel(this.xs[i][j], this.ys[i][j], label, this.paintPending, labId, Math.PI * 2.0D / COLS * j, labelStyleId, alignFontMetrics, fillStyle2, pointIndexOf(this.itemIds[i], labId), i, j);
      }
    }
  }

  /**
   * The label box is placed from the point position and the angle. It returns null when
   * measureText gives no size.
   */
  protected Rectangle layoutLabel(int x, int y, StringBuffer value, boolean lines, int alignmentId, double angle, int style, CompositeFontMetrics alignmentMetrics, FillStyle f, int indexInSeries, int series, int category)
  {
    int[] wh = measureText(value, lines, alignmentId, style, alignmentMetrics, f, indexInSeries, series, category);
    if (wh == null) {
      return null;
    }
    int w = wh[0];
    int h = wh[1];

    int h2 = h;
    int w2 = w;
    // place the label outside the point depending on which side of the radar it lies
    if ((angle > 0.0D) && (angle < 3.141592653589793D)) {
      x += 5;
      y -= h2 / 2;
    } else if ((angle > 3.141592653589793D) && (angle < 6.283185307179586D))
    {
      x -= w2 + 5;
      y -= h2 / 2;
    } else if (angle == 0.0D)
    {
      x -= w2 / 2;
      y -= h2;
    } else
    {
      x -= w2 / 2;
    }

    return boundsOf(alignmentId, x, y, w, h);
  }

  @Override
  protected int[] getPointPosition(int series, int category)
  {
    int x = this.xs[series][category];
    int y = this.ys[series][category];
    return new int[] { x, y };
  }

  @Override
  protected int[] getRangePosition(int series, int category, int tmpWidth, int tmpHeight)
  {
    int x = this.xs[series][category];
    int y = this.ys[series][category];
    int width = tmpWidth;
    int height = tmpHeight;
    int index = category;
    double angle = Math.PI * 2.0D / this.xs[series].length * index;
    if ((angle > 0.0D) && (angle < 3.141592653589793D))
    {
      x += 5;
      y -= height / 2;
    } else if ((angle > 3.141592653589793D) && (angle < 6.283185307179586D))
    {
      x -= width + 5;
      y -= height / 2;
    } else if (angle == 0.0D)
    {
      x -= width / 2;
      y -= height;
    } else {
      x -= width / 2;
    }
    return new int[] { x, y };
  }

  @Override
  public int hitTest2(int modifiers, Point clickPoint, float zoomX, float zoomY)
  {
    // 0 means no hit. A hit is encoded as (seriesId + 1) in the high word plus, for a single
    // point, (index + 1) in the low word.
    int seriesMask = 0;
    if (this.disabled) {
      return seriesMask;
    }
    int styleId = getSelectedIndex();
    int cellStyleId = 0;
    int ROWS = this.itemIds.length;

    int otherValue = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 196608, -196);

    for (int i = 0; i < ROWS; i++) {
      int COLS = this.xs[i].length;
      int pid = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 655360, this.itemIds[i], 72);
      // The point test comes first and sets the hit flag to true. A segment is tested only when
      // that misses and j > 0.
      for (int j = 0; j <= COLS; j++) {
        boolean extend = ChartColors.getPointHitRect((int)(this.xs[i][(j % COLS)] * zoomX), (int)(this.ys[i][(j % COLS)] * zoomY)).contains(clickPoint);

        if (extend) {
          this.chartControl.setHitFlag(true);
        }
        if ((!extend) && (j > 0)) {
          int pointPid = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 327680, (this.itemIds[i] << 16) + j % COLS, 74);
          if (pointPid == -1) pointPid = pid;
          int t = CommonKit.getStyleValue(this.chartControl.document, 268435487, pointPid, -155);
          // Segments are hit-testable only for a resolved line style of -1 or a style value of 0
          // or 2. Gaps follow the same rule as drawing.
          if ((pointPid == -1) || (t == 0) || (t == 2))
          {
            if (this.valid[i][(j % COLS)]) {
              if (((this.valid[i][((j - 1) % COLS)]) || (otherValue != 2))) {
                if (this.valid[i][((j - 1) % COLS)]) {
                  extend = ChartColors.getLineHitShape((int)(this.xs[i][(j % COLS)] * zoomX), (int)(this.ys[i][(j % COLS)] * zoomY), (int)(this.xs[i][((j - 1) % COLS)] * zoomX), (int)(this.ys[i][((j - 1) % COLS)] * zoomY)).contains(clickPoint);
                }
              }
              else
              {
                for (int k = j - 1; k >= 0; k--) {
                  if (this.valid[i][(k % COLS)]) {
                    extend = ChartColors.getLineHitShape((int)(this.xs[i][(j % COLS)] * zoomX), (int)(this.ys[i][(j % COLS)] * zoomY), (int)(this.xs[i][(k % COLS)] * zoomX), (int)(this.ys[i][(k % COLS)] * zoomY)).contains(clickPoint);
                    if (extend) break;
                  }
                }
              }
            }
            // A segment hit clears the hit flag, so callers can tell a line hit from a point hit.
            if (extend) {
              this.chartControl.setHitFlag(false);
            }
          }
        }
        if (extend) {
          // series id + 1 in the high word; for a single point its index + 1 in the low word
          if ((modifiers == 0) || (modifiers == 2))
          {
            if ((styleId == this.itemIds[i]) && (modifiers == 0))
              seriesMask = (this.itemIds[i] + 1 << 16) + j % COLS + 1;
            else
              seriesMask = this.itemIds[i] + 1 << 16;
          }
          else seriesMask = (this.itemIds[i] + 1 << 16) + j % COLS + 1;

          // Pushing both counters past their limits ends both loops, so the first series and point
          // hit wins.
          j = COLS;
          i = ROWS;
        }
      }
    }
    return seriesMask;
  }

  @Override
  public void paintBackground(Graphics g, float zoomX, float zoomY)
  {
    // Selection uses the hitTest2 encoding. Example: 0x00040003 means series 3, category 2. A low
    // word of 0 gives category -1, meaning the whole series, which gets an 8x8 handle on each
    // valid point.
    int z = this.chartControl.getSelection();
    if (z != 0) {
      int seriesId = (z >> 16) - 1;
      int categoryId = (z & 0xFFFF) - 1;
      int i = indexOfSeries(seriesId);
      if (i == -1)
        return;
      if (categoryId < 0) {
        int COLS = this.xs[i].length;
        for (int k = 0; k < COLS; k++) {
          if (!this.valid[i][k]) continue;
          ControlPainter.drawHandle(g, (int)(this.xs[i][k] * zoomX) - 4, (int)(this.ys[i][k] * zoomY) - 4, 8, 8);
        }

      }
      else
      {
        ControlPainter.drawHandle(g, (int)(this.xs[i][categoryId] * zoomX) - 4, (int)(this.ys[i][categoryId] * zoomY) - 4, 8, 8);
        // For a single point, a smaller handle also marks the point before it, wrapping to the
        // last point for category 0. It is left out when that point is invalid.
        if (categoryId >= 1) {
          if (!this.valid[i][(categoryId - 1)]) return;
          ControlPainter.drawHandle(g, (int)(this.xs[i][(categoryId - 1)] * zoomX) - 4, (int)(this.ys[i][(categoryId - 1)] * zoomY) - 3, 6, 6);
        }
        else
        {
          int COLS = this.xs[i].length;
          if (!this.valid[i][(COLS - 1)]) return;
          ControlPainter.drawHandle(g, (int)(this.xs[i][(COLS - 1)] * zoomX) - 4, (int)(this.ys[i][(COLS - 1)] * zoomY) - 3, 6, 6);
        }
      }
    }
  }

  @Override
  public boolean handlePress(int seriesId, int categoryId)
  {
    return false;
  }

  @Override
  public boolean hitTest(int styleId, Point clickPoint, float zoomX, float zoomY) {
    // The style id's high word holds series + 1. The test is the same point-then-segment check as
    // hitTest2, without the line style filter, and it returns true on the first hit.
    int i = indexOfSeries((styleId >> 16) - 1);
    if (i == -1) return false;

    int otherValue = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 196608, -196);

    int COLS = this.xs[i].length;
    for (int j = 0; j <= COLS; j++) {
      boolean extend = ChartColors.getPointHitRect((int)(this.xs[i][(j % COLS)] * zoomX), (int)(this.ys[i][(j % COLS)] * zoomY)).contains(clickPoint);

      if (extend) {
        return true;
      }
      if (j <= 0)
        continue;
      if (this.valid[i][(j % COLS)]) {
        if (((this.valid[i][((j - 1) % COLS)]) || (otherValue != 2))) {
          if (this.valid[i][((j - 1) % COLS)]) {
            extend = ChartColors.getLineHitShape((int)(this.xs[i][(j % COLS)] * zoomX), (int)(this.ys[i][(j % COLS)] * zoomY), (int)(this.xs[i][((j - 1) % COLS)] * zoomX), (int)(this.ys[i][((j - 1) % COLS)] * zoomY)).contains(clickPoint);
          }
        }
        else
        {
          for (int k = j - 1; k >= 0; k--) {
            if (this.valid[i][(k % COLS)]) {
              extend = ChartColors.getLineHitShape((int)(this.xs[i][(j % COLS)] * zoomX), (int)(this.ys[i][(j % COLS)] * zoomY), (int)(this.xs[i][(k % COLS)] * zoomX), (int)(this.ys[i][(k % COLS)] * zoomY)).contains(clickPoint);

              if (extend) {
                break;
              }
            }
          }
        }
      }
      if (extend) return true;
    }
    return false;
  }

  /**
   * Starts from 0, so unset or negative options never reduce the margin. The result is the maximum
   * over every series option and every per-point option, converted to pixels.
   */
  private void computeMargin() {
    this.labelMargin = 0;
    int ROWS = this.itemIds.length;
    for (int i = 0; i < ROWS; i++) {
      int s = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 655360, this.itemIds[i], 30, -161);
      this.labelMargin = (this.labelMargin > s ? this.labelMargin : s);
      int COLS = this.xs[i].length;
      for (int j = 0; j < COLS; j++) {
        s = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 327680, (this.itemIds[i] << 16) + j, 30, -161);
        this.labelMargin = (this.labelMargin > s ? this.labelMargin : s);
      }
    }
    this.labelMargin = (int)(this.labelMargin * DlgUtility.POINT_TO_PIXEL);
  }
}
