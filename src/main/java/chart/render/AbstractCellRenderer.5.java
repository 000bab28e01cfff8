package chart.render;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.chart.data.BorderEditor;
import app.doc.util.ChartPartBase;
import app.doc.util.TextEditor;
import app.numfmt.CellTextUtil;
import app.numfmt.NumberFormatter;
import app.text.run.FillStyle;
import doc.smartart.SmartArtData;
import emo.chart.control.AuxHandleSet;
import emo.chart.control.AxisDescriptor;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import game.commonkit.CommonKit;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Calendar;

public abstract class AbstractCellRenderer extends ChartPartBase {
   protected int[] seriesIndices;
   protected ChartControl chartControl;
   protected AxisDescriptor categoryAxis;
   protected AxisDescriptor valueAxis;
   protected boolean reversed;
   protected double threshold = Double.MAX_VALUE;
   protected float[][][] labelShapes;
   protected Rectangle[][] labelBounds;
   protected boolean[][] labelFlags;
   protected boolean[][] labelMoved;
   protected int labelMode = 58;
   private SmartArtData jalsaLio;
   protected boolean disabled;
   protected boolean flipped;
   protected int layoutKind;
   protected double baseValue;
   private int[] coords = new int[2];
   protected int labelOptions;

   protected String formatLabel(int kind, String text, int type, String format) {
      if (text == null) {
         return "";
      } else {
         return NumberFormatter.formatText(3, text, type, format, NumberFormatter.defaultLocale(), FillStyle.DEFAULT, 5000, false).getText();
      }
   }

   protected String formatValue(double value, int type, String format) {
      // Returns an empty string for a negative value when type is 4 or 5, when type is 11 with a
      // non-null format of format type 4, or whenever the format's type is 5. The last test is not
      // tied to type 11.
      if (value < 0.0D && (type == 4 || type == 5 || type == 11 && format != null && CellTextUtil.getFormatType(format) == 4 || CellTextUtil.getFormatType(format) == 5)) {
         return "";
      } else {
         return NumberFormatter.formatNumber(type, value, format, NumberFormatter.defaultLocale(), FillStyle.DEFAULT, 5000, false).getText();
      }
   }

   protected String formatValueText(String text, int type, String format) {
      if (text == null) {
         return "";
      } else {
         // Same negative-value rule as formatValue, but for text. Text that does not parse as a
         // double also gives an empty string under these types.
         if (type == 4 || type == 5 || type == 11 && format != null && CellTextUtil.getFormatType(format) == 4 || CellTextUtil.getFormatType(format) == 5) {
            try {
               double value = Double.parseDouble(text);
               if (value < 0.0D) {
                  return "";
               }
            } catch (Exception ex) {
               return "";
            }
         }

         return NumberFormatter.formatText(3, text, type, format, NumberFormatter.defaultLocale(), FillStyle.DEFAULT, 5000, false).getText();
      }
   }

   /**
    * If bit 6 of value is set, value is returned unchanged. Otherwise base is ORed into value, and
    * flag is added to base first only when base's own bit 6 is clear. Example: flag 1, base 0,
    * value 0 gives 1; with value 64 the result stays 64.
    */
   protected int mergeFlags(int flag, int base, int value) {
      if ((value >> 6 & 1) == 0) {
         if ((base >> 6 & 1) == 0) {
            base |= flag;
         }

         value |= base;
      }

      return value;
   }

   /**
    * Builds running stacked sums per category index, one row per entry of seriesIndices. The three
    * sum arrays must hold at least count entries. Rows of stacked are allocated on first use to
    * the length of that series' values, so series shorter than count are skipped past their end.
    * With no series, nothing is written.
    */
   protected void computeStacked(double[] positiveSums, double[] negativeSums, double[] totals, double[][] stacked, int count, boolean percent, double emptyValue, AxisDescriptor axis) {
      int seriesCount = this.seriesIndices.length;
      double[][] categories = new double[seriesCount][];
      double[][] values = new double[seriesCount][];
      Range2 range = axis.getValueRange();

      int index;
      for (index = 0; index < seriesCount; ++index) {
         categories[index] = BorderEditor.createSequence(count);
         values[index] = this.chartControl.getSeriesValues(this.seriesIndices[index]);
      }

      for (index = 0; index < count && seriesCount != 0; ++index) {
         positiveSums[index] = negativeSums[index] = 0.0D;
         int series;
         // In percent mode each sum is divided by the total of absolute values at that index.
         // Example: values 2, -3, 5 give a total of 10, so the stacked results are 0.2, -0.3 and
         // 0.7.
         if (percent) {
            totals[index] = 0.0D;

            for (series = 0; series < seriesCount; ++series) {
               if (index < values[series].length) {
                  stacked[series] = stacked[series] == null ? new double[values[series].length] : stacked[series];
                  double category = categories[series][index];
                  double value = values[series][index];
                  if (!Double.isNaN(value) && !Double.isInfinite(value) && !Double.isInfinite(category) && category != emptyValue && value != emptyValue && percent) {
                     totals[index] += Math.abs(value);
                  }
               }
            }

            // Keeps the later division defined when every value at this index is empty or zero.
            if (totals[index] == 0.0D) {
               totals[index] = 1.0D;
            }
         }

         for (series = 0; series < seriesCount; ++series) {
            if (index < values[series].length) {
               stacked[series] = stacked[series] == null ? new double[values[series].length] : stacked[series];
               double category = categories[series][index];
               double value = values[series][index];
               // NaN and infinite values are stacked as 0. A cell equal to emptyValue is marked
               // with Double.MAX_VALUE and adds nothing to either sum.
               if (!Double.isNaN(value) && !Double.isInfinite(value)) {
                  if (Double.isNaN(value) || Double.isNaN(value) || category == emptyValue || value == emptyValue) {
                     stacked[series][index] = Double.MAX_VALUE;
                     continue;
                  }
               } else {
                  value = 0.0D;
                  if (Double.isNaN(value) || Double.isNaN(value) || category == emptyValue || value == emptyValue) {
                     stacked[series][index] = Double.MAX_VALUE;
                     continue;
                  }
               }

               boolean negative = value < 0.0D;
               int kind = this.getKind();
               int slot = this.getSlot();
               // For these kind and slot pairs, positive and negative values share one signed
               // running sum. All other charts keep separate positive and negative stacks.
               if ((kind == 2 || kind == 5) && (slot == 1 || slot == 2 || slot == 4 || slot == 5)) {
                  positiveSums[index] += value;
                  stacked[series][index] = percent ? positiveSums[index] / totals[index] : positiveSums[index];
               } else {
                  // An entry already above the axis maximum is left untouched and is not added to
                  // the sums.
                  if (stacked[series][index] > range.max) {
                     continue;
                  }

                  if (negative) {
                     negativeSums[index] += Math.min(0.0D, value);
                     stacked[series][index] = percent ? negativeSums[index] / totals[index] : negativeSums[index];
                     if (stacked[series][index] > range.max) {
                        continue;
                     }
                  } else {
                     positiveSums[index] += Math.max(0.0D, value);
                     stacked[series][index] = percent ? positiveSums[index] / totals[index] : positiveSums[index];
                     if (stacked[series][index] < range.min) {
                        continue;
                     }
                  }
               }
            }
         }
      }

   }

   /**
    * The x coordinates are scaled by getScale and the y coordinates by getRotationAngle. A null
    * endpoint draws nothing.
    */
   protected void drawLine(Point from, Point to) {
      if (from != null && to != null) {
         float scaleX = this.chartControl.getScale();
         float scaleY = this.chartControl.getRotationAngle();
         ChartAccess.drawLine(this.chartControl.getGraphics(), this.chartControl, (int)((float)from.x * scaleX), (int)((float)from.y * scaleY), (int)((float)to.x * scaleX), (int)((float)to.y * scaleY));
      }
   }

   /**
    * After this call chartControl and coords are null, so any method that reads them throws until
    * the renderer is set up again.
    */
   public void clear() {
      this.seriesIndices = null;
      this.labelFlags = null;
      this.labelMoved = null;
      this.categoryAxis = null;
      this.valueAxis = null;
      this.chartControl = null;
      if (this.jalsaLio != null) {
         this.jalsaLio = null;
      }

      int length;
      int outer;
      int innerLength;
      if (this.labelShapes != null) {
         length = this.labelShapes.length;

         for(outer = 0; outer < length; ++outer) {
            innerLength = this.labelShapes[outer].length;

            for(int inner = 0; inner < innerLength; ++inner) {
               this.labelShapes[outer][inner] = null;
            }
         }

         this.labelShapes = null;
      }

      if (this.labelBounds != null) {
         length = this.labelBounds.length;

         for(outer = 0; outer < length; ++outer) {
            innerLength = this.labelBounds[outer].length;

            for(int inner = 0; inner < innerLength; ++inner) {
               this.labelBounds[outer][inner] = null;
            }
         }

         this.labelBounds = null;
      }

      this.coords = null;
   }

   /**
    * Returns the position of the first entry equal to series, or -1 if there is none or no series
    * are set. The parameter is reused to hold the result.
    */
   public int indexOfSeries(int series) {
      if (this.seriesIndices == null) {
         return -1;
      } else {
         int length = this.seriesIndices.length;
         boolean found = false;

         for(int index = 0; index < length; ++index) {
            if (series == this.seriesIndices[index]) {
               series = index;
               index = length;
               found = true;
            }
         }

         return found ? series : -1;
      }
   }

   public abstract boolean hitTest(int id, Point point, float x, float y);

   protected boolean containsSeries(int series) {
      if (this.seriesIndices != null && series != -1) {
         int length = this.seriesIndices.length;

         for(int index = 0; index < length; ++index) {
            if (series == this.seriesIndices[index]) {
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   /**
    * The selection value stores the series plus 1 in its high 16 bits. It is read only in fill
    * modes 13 and 14, and only when this renderer draws that series.
    */
   protected int getSelectedIndex() {
      int selection = this.chartControl.getHandleSize();
      int mode = this.chartControl.getFillMode();
      int series;
      if (mode != 13 && mode != 14) {
         series = -1;
      } else {
         series = (selection >> 16) - 1;
         series = this.containsSeries(series) ? series : -1;
      }

      return series;
   }

   /**
    * The low 16 bits hold the offset plus 1. The argument only matters as a -1 check.
    */
   protected int getSeriesOffset(int series) {
      int selection = this.chartControl.getHandleSize();
      return series != -1 ? (selection & '\uffff') - 1 : -1;
   }

   protected int getPointIndex() {
      int selection = this.chartControl.getHandleSize();
      int mode = this.chartControl.getFillMode();
      // In modes 17 and 18 the high 16 bits hold the point plus 1.
      return mode != 17 && mode != 18 ? -1 : (selection >> 16) - 1;
   }

   protected int findSeriesX(int id) {
      // The point-level value (327680) is read first. Integer.MAX_VALUE means it is unset, and the
      // series-level value (655360) for id >> 16 is used instead.
      int value = CommonKit.lookupAttribute(this.chartControl.document, this.chartControl.chartIndex, 327680, id, 26, -259, false);
      return value == Integer.MAX_VALUE ? CommonKit.getAttribute(this.chartControl.document, this.chartControl.chartIndex, 655360, id >> 16, 26, -259) : value;
   }

   protected int findSeriesY(int id) {
      int value = CommonKit.lookupAttribute(this.chartControl.document, this.chartControl.chartIndex, 327680, id, 26, -258, false);
      return value == Integer.MAX_VALUE ? CommonKit.lookupAttribute(this.chartControl.document, this.chartControl.chartIndex, 655360, id >> 16, 26, -258, false) : value;
   }

   protected AttributeSet2 createAlignment(TextEditor editor, int id) {
      CellFormat format = editor.getDocument().getCellFormat();
      AttributeSet2 attributes = new AttributeSet2();
      int alignment;
      // Vertical text and text rotated by plus or minus 90 take their alignment from the Y
      // setting. All other text uses the X setting.
      if (this.isVerticalText(id) || this.getRotation(id) == 90 || this.getRotation(id) == -90) {
         alignment = this.findSeriesY(id);
      } else {
         alignment = this.findSeriesX(id);
      }

      if (alignment == 0) {
         // At a rotation of 90 degrees, alignments 0 and 2 swap format ids so the text keeps its
         // visual side.
         if (this.getRotation(id) == 90) {
            format.setFormatId(attributes, 2);
         } else {
            format.setFormatId(attributes, 0);
         }
      } else if (alignment == 1) {
         format.setFormatId(attributes, 1);
      } else if (alignment == 2) {
         if (this.getRotation(id) == 90) {
            format.setFormatId(attributes, 0);
         } else {
            format.setFormatId(attributes, 2);
         }
      } else if (alignment == 3) {
         format.setFormatId(attributes, 3);
      } else if (alignment == 4) {
         format.setFormatId(attributes, 4);
      }

      format.setFilled(attributes, true);
      return attributes;
   }

   public double getBaseValue() {
      return this.baseValue;
   }

   protected boolean isInsideAxis() {
      int kind = this.getKind();
      int slot = this.getSlot();
      // True only when kind is below 3 or equal to 5, and slot is 2 or 5.
      return kind >= 3 && kind != 5 || slot != 2 && slot != 5 ? false : true;
   }

   /**
    * On a date category axis, each date becomes an offset in the axis base unit. Other axes get
    * the plain sequence from the point count.
    */
   protected double[] computeDisplayValues() {
      boolean isDateAxis = this.categoryAxis.getAxisType() == 2;
      double[] result;
      if (isDateAxis) {
         double[] dates = this.chartControl.getRange();
         int length = dates.length;
         int baseUnit = this.categoryAxis.getBaseUnit();
         int base;
         double value;
         double date;
         // With base unit 0, dates are truncated to whole numbers.
         if (baseUnit == 0) {
            result = new double[length];

            for(base = 0; base < length; ++base) {
               value = (double)((int)dates[base]);
               if (value > 0.0D && value < 1.0D) {
                  value = 0.0D;
               }

               result[base] = value;
            }
         } else {
            result = new double[length];
            Calendar calendar = HmtxTable.newCalendar();
            int index;
            // With base unit 1, offsets are counted from the earliest date, or from the fixed axis
            // minimum when the minimum is not automatic. A negative stored minimum falls back to
            // the axis minimum object, or to 0 when it is null. Example: a base of 5 and a date at
            // unit index 8 gives 3.
            if (baseUnit == 1) {
               index = 0;
               value = dates[0];

               int year;
               for(year = 1; year < dates.length; ++year) {
                  if (dates[year] < value) {
                     value = dates[year];
                     index = year;
                  }
               }

               base = HmtxTable.toUnitIndex(dates[index], baseUnit);
               if (!this.categoryAxis.isMinimumAuto()) {
                  date = CommonKit.getAttribute(this.chartControl.document, this.chartControl.chartIndex, 131072, this.categoryAxis.index, 29, -468);
                  if (date < 0.0D) {
                     date = this.categoryAxis.getMinimum() == null ? 0.0D : this.categoryAxis.getMinimum().value;
                  }

                  base = HmtxTable.toUnitIndex(date, baseUnit);
               }

               year = calendar.get(1);

               for(index = 0; index < length; ++index) {
                  date = dates[index];
                  // Infinite dates are treated as 0 so they can still be converted to a unit
                  // index.
                  if (Double.isInfinite(date)) {
                     date = 0.0D;
                  }

                  result[index] = (double)(HmtxTable.toUnitIndex(date, baseUnit) + 12 * (calendar.get(1) - year) - base);
               }
            } else {
               // For other base units, offsets are counted from the axis base date.
               base = HmtxTable.toUnitIndex(this.categoryAxis.getBaseDate(), baseUnit);

               for(index = 0; index < length; ++index) {
                  date = dates[index];
                  if (Double.isInfinite(date)) {
                     date = 0.0D;
                  }

                  result[index] = (double)(HmtxTable.toUnitIndex(date, baseUnit) - base);
               }
            }
         }
      } else {
         result = BorderEditor.createSequence(this.chartControl.getPointCount());
      }

      return result;
   }

   public double getValueAt(int series, int point) {
      return 0.0D;
   }

   /**
    * id holds the series plus 1 in its high 16 bits. When the renderer is not disabled,
    * seriesIndices must be non-null.
    */
   public boolean isSeriesVisible(int id) {
      if (this.disabled) {
         return false;
      } else {
         int series = (id >> 16) - 1;
         if (series < 0) {
            return false;
         } else {
            int length = this.seriesIndices.length;

            for(int index = 0; index < length; ++index) {
               if (series == this.seriesIndices[index]) {
                  return true;
               }
            }

            return false;
         }
      }
   }

   public double getDefaultValue() {
      return 0.0D;
   }

   public double valueAt(int index, double[] values) {
      return values[index];
   }

   public boolean isAuto() {
      return false;
   }

   protected Rectangle boundsOf(int id, int x, int y, int width, int height) {
      return this.adjustBounds(id, x, y, width, height, false);
   }

   // id holds the series in its high 16 bits and the point in its low 16 bits
   protected Rectangle adjustBounds(int id, int x, int y, int width, int height, boolean invert) {
      int series = id / 65536;
      // A margin of -1 means unset. A left margin moves the box by a fraction of the chart size,
      // for example 0.1 of a 400-pixel width adds 40. A right margin places the box at an absolute
      // fraction, measured relative to the aux handle location.
      if (this.getMarginLeft(id) != -1.0F || this.getMarginRight(id) != -1.0F) {
         if (this.getMarginLeft(id) != -1.0F) {
            x = (int)((float)x + (float)this.chartControl.getWidthPixels() * this.getMarginLeft(id));
            if (this.valueAxis != null && this.valueAxis.isReversed()) {
               y = (int)((float)y - (float)this.chartControl.getHeightPixels() * this.getMarginTop(id));
            } else if (invert) {
               if (this.getMarginTop(id) > 0.0F) {
                  // The vertical shift is floored and its sign is chosen by the margin's sign.
                  // invert reverses the direction.
                  y = (int)(y - Math.floor(Math.abs((float)this.chartControl.getHeightPixels() * this.getMarginTop(id))));
               } else {
                  y = (int)(y + Math.floor(Math.abs((float)this.chartControl.getHeightPixels() * this.getMarginTop(id))));
               }
            } else if (this.getMarginTop(id) > 0.0F) {
               y = (int)(y + Math.floor(Math.abs((float)this.chartControl.getHeightPixels() * this.getMarginTop(id))));
            } else {
               y = (int)(y - Math.floor(Math.abs((float)this.chartControl.getHeightPixels() * this.getMarginTop(id))));
            }
         } else if (this.getMarginRight(id) != -1.0F) {
            int absoluteX = (int)((float)this.chartControl.getWidthPixels() * this.getMarginRight(id));
            int absoluteY = (int)((float)this.chartControl.getHeightPixels() * this.getMarginBottom(id));
            x = absoluteX - this.chartControl.getAuxHandles().getLocation().x;
            y = absoluteY - this.chartControl.getAuxHandles().getLocation().y;
         }

         int offsetX;
         int offsetY;
         if (series != -1) {
            offsetX = this.chartControl.getAuxHandles().getOffsetX();
            offsetY = this.chartControl.getAuxHandles().getOffsetY();
            int areaWidth = this.chartControl.getDragMode();
            int areaHeight = this.chartControl.getSnapMode();
            float scaleX = this.chartControl.getScale();
            float scaleY = this.chartControl.getRotationAngle();
            // The box is pushed back inside the drag and snap area, keeping a 3-pixel pad on each
            // side.
            int[] position = this.getRangePositionByIndex(series, id & '\uffff', width, height);
            float left = (float)position[0] * scaleX + (float)offsetX - 3.0F;
            float right = (float)position[0] * scaleX + (float)offsetX + (float)width + 3.0F - (float)areaWidth;
            float top = (float)position[1] * scaleY + (float)offsetY - 3.0F;
            float bottom = (float)position[1] * scaleY + (float)offsetY + (float)height + 3.0F - (float)areaHeight;
            if (left < 0.0F) {
               x = (int)((float)x - left);
            } else if (right > 0.0F) {
               x = (int)((float)x - right);
            }

            if (top < 0.0F) {
               y = (int)((float)y - top);
            } else if (bottom > 0.0F) {
               y = (int)((float)y - bottom);
            }
         }

         // Marks the label as moved. The row is chosen by matching the series against
         // seriesIndices when the two differ. A series past the end of labelMoved is shifted down
         // by the overflow.
         if (this.labelMoved != null) {
            if (this.chartControl.getOriginX() == 9 && this.chartControl.getOriginY() > 0 && this.layoutKind == 2) {
               if (this.labelMoved.length <= 4) {
                  this.labelMoved[series - 1][id & '\uffff'] = true;
               } else {
                  this.labelMoved[series][id & '\uffff'] = true;
               }
            } else if (this.labelMoved.length < series + 1) {
               offsetX = series + 1 - this.labelMoved.length;
               this.labelMoved[series - offsetX][id & '\uffff'] = true;
            } else if (this.seriesIndices.length > series) {
               if (this.seriesIndices[series] != series) {
                  for(offsetY = 0; offsetY < this.seriesIndices.length; ++offsetY) {
                     if (this.seriesIndices[offsetY] == series) {
                        this.labelMoved[offsetY][id & '\uffff'] = true;
                        offsetY = this.seriesIndices.length;
                     }
                  }
               } else {
                  this.labelMoved[series][id & '\uffff'] = true;
               }
            }
         }
      }

      return new Rectangle(x, y, width, height);
   }

   protected void setAdjustedBounds(int id, int x, int y, int width, int height, Rectangle bounds, boolean invert) {
      if (this.getMarginLeft(id) != -1.0F) {
         x = (int)((float)x + (float)this.chartControl.getWidthPixels() * this.getMarginLeft(id));
         y = (int)((float)y + (float)this.chartControl.getHeightPixels() * this.getMarginTop(id));
         if (this.labelMoved != null) {
            // This path always marks row 0.
            this.labelMoved[0][id & '\uffff'] = true;
         }
      } else if (this.getMarginLeft(id) == -1.0F && this.getMarginRight(id) != -1.0F) {
         x = (int)(this.getMarginRight(id) * (float)this.chartControl.getDragMode()) - this.chartControl.getAuxHandles().getOffsetX();
         y = (int)(this.getMarginBottom(id) * (float)this.chartControl.getSnapMode()) - this.chartControl.getAuxHandles().getOffsetY();
         if (this.labelMoved != null) {
            this.labelMoved[0][id & '\uffff'] = true;
         }
      }

      bounds.setBounds(x, y, width, height);
      this.clampToChart(bounds);
   }

   /**
    * Keeps the box at least 3 pixels inside the chart, measured after adding the handle origin.
    */
   public void clampToChart(Rectangle bounds) {
      AuxHandleSet handles = this.chartControl.getAuxHandles();
      if (bounds.x + handles.getLeft() < 0) {
         bounds.x = 3 - handles.getLeft();
      }

      if (bounds.y + handles.getTop() < 0) {
         bounds.y = 3 - handles.getTop();
      }

      if (bounds.x + handles.getLeft() + bounds.width + 3 > this.chartControl.getWidthPixels()) {
         bounds.x = this.chartControl.getWidthPixels() - bounds.width - handles.getLeft() - 3;
      }

      if (bounds.y + handles.getTop() + bounds.height > this.chartControl.getHeightPixels()) {
         bounds.y = this.chartControl.getHeightPixels() - bounds.height - handles.getTop() - 3;
      }

   }

   public boolean isDefaultMode() {
      if (this.labelMode == 58) {
         return true;
      } else {
         return false;
      }
   }

   public boolean isShowValue() {
      if ((this.labelOptions & 1) == 1) {
         return true;
      } else {
         return false;
      }
   }

   public boolean isShowPercent() {
      if ((this.labelOptions >> 1 & 1) == 1) {
         return true;
      } else {
         return false;
      }
   }

   public boolean isShowSeriesName() {
      if ((this.labelOptions >> 2 & 1) == 1) {
         return true;
      } else {
         return false;
      }
   }

   public boolean isShowCategory() {
      if ((this.labelOptions >> 3 & 1) == 1) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * -1 means no stored option, so the caller's default applies. 1 means true, and any other value
    * means false.
    */
   protected boolean readBoolOption(int id, boolean defaultValue) {
      int option = CommonKit.getFlag(this.chartControl.document, this.chartControl.chartIndex, 327680, id, -177);
      if (option == -1) {
         return defaultValue;
      } else if (option == 1) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * The label arrays are allocated only if a selection exists, or a series or point label
    * override (attribute 31) is set. Otherwise they are cleared to null. Point ids are built as
    * the series shifted left by 16 plus the point.
    */
   protected boolean prepareLabels(int seriesCount, int pointCount, int selected, boolean perPoint) {
      boolean found = selected != -1;

      for(int series = 0; series < seriesCount && !found; ++series) {
         if (CommonKit.getFlag(this.chartControl.document, this.chartControl.chartIndex, 655360, this.seriesIndices[series], 31) != -1) {
            found = true;
            series = seriesCount;
         } else if (perPoint) {
            for(int point = 0; point < pointCount; ++point) {
               if (CommonKit.getFlag(this.chartControl.document, this.chartControl.chartIndex, 327680, (this.seriesIndices[series] << 16) + point, 31) != -1) {
                  found = true;
                  point = pointCount;
               }
            }
         }
      }

      if (found) {
         this.labelBounds = new Rectangle[seriesCount][pointCount];
         this.labelFlags = new boolean[seriesCount][pointCount];
         this.labelShapes = new float[seriesCount][pointCount][];
      } else {
         this.labelBounds = null;
         this.labelFlags = null;
         this.labelShapes = null;
      }

      return found;
   }

   protected void drawLabels(Graphics graphics, boolean selected, int mode, float scaleX, float scaleY) {
      if (this.categoryAxis.hasGridlines()) {
         this.categoryAxis.drawGridlines(graphics, Double.MAX_VALUE, Double.MAX_VALUE, selected, mode, scaleX, scaleY);
      }

      this.categoryAxis.drawAxis(graphics, true, Double.MAX_VALUE, Double.MAX_VALUE, selected, mode, scaleX, scaleY);
   }

   public int getNoneIndex() {
      return -1;
   }

   public int getStartIndex() {
      return -1;
   }

   public int getEndIndex() {
      return -1;
   }

   public int getLeftIndex() {
      return -1;
   }

   public int getZeroCount() {
      return 0;
   }

   public int getCount() {
      return 0;
   }

   public double getMinValue() {
      return 0.0D;
   }

   protected int findLabelIndex(int series, int id) {
      // Lookup order is point first, then series, then the chart-wide value. -1 at a level means
      // unset.
      int value = CommonKit.getOverride(this.chartControl.document, this.chartControl.chartIndex, 327680, id, 16577);
      if (value == -1) {
         value = CommonKit.getOverride(this.chartControl.document, this.chartControl.chartIndex, 655360, series, 16577);
         if (value == -1) {
            value = CommonKit.getChartAttribute(this.chartControl.document, this.chartControl.chartIndex, 196608, 16577);
         } else {
            value = CommonKit.getOverride(this.chartControl.document, this.chartControl.chartIndex, 655360, series, 16577);
         }
      }

      return value;
   }

   protected boolean hasLabels() {
      // Outside the default mode, an unset value falls back to the default-mode attribute. Only 0
      // counts as no labels, so -1 still counts as labels.
      int value = CommonKit.getChartAttribute(this.chartControl.document, this.chartControl.chartIndex, 196608, this.isDefaultMode() ? 16422 : 16423);
      if (value == -1 && !this.isDefaultMode()) {
         value = CommonKit.getChartAttribute(this.chartControl.document, this.chartControl.chartIndex, 196608, 16422);
      }

      return value != 0;
   }

}
