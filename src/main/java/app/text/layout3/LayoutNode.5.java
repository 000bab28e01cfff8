package app.text.layout3;

import app.geom.render.CellRef;
import app.constants2.GlyphSpacing;
import app.style2.TextEditUtil;
import game.commonkit.DlgUtility;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontFeatureUtil;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import java.util.Hashtable;

/**
 * A line of CellRef children. It measures them into a line box and adds line-spacing insets to
 * itself and to any AttrOps passed in.
 */
public class LayoutNode extends app.text.run.BaseLayout implements app.pool.Poolable, app.text.run.GlyphLayout, app.view.layout.TextRenderer {
   public float ascent4;
   private Hashtable attributeCache;
   private boolean closing;
   /**
    * There is no width limit until one is set.
    */
   private float limitWidth = Float.MAX_VALUE;
   /**
    * Set by the line layout passes and read by the alignment and spacing steps, which see 0 if
    * they run first.
    */
   private float ascent2;
   protected boolean clipped;
   private int flags;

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

      long layoutType = TextEditUtil.getLayoutType(this.getStartX(this.getDocument()));
      // Grid snapping needs glow, a bullet type, a visible paragraph and a layout type other than
      // the two excluded values.
      boolean onGrid = shapeStyle.hasGlow && paraStyle.bulletType != 0
         && layoutType != 1152921504606846976L
         && layoutType != 2305843009213693952L
         && paraStyle.visibleFlag;
      // On the grid or with type 3 the text extent is used, otherwise the line extent. Off the
      // grid, feature flag 0 forces the text extent.
      float chosen = !onGrid && shapeStyle.arrowType != 3 ? lineExtent : textExtent;
      float extent = FontFeatureUtil.hasFlag(this.flags, (byte)0) && !onGrid ? textExtent : chosen;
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

      long layoutType = TextEditUtil.getLayoutType(this.getStartX(this.getDocument()));
      boolean onGrid = shapeStyle.hasGlow && paraStyle.bulletType != 0
         && layoutType != 1152921504606846976L
         && layoutType != 2305843009213693952L
         && paraStyle.visibleFlag;
      float chosen = !onGrid && shapeStyle.arrowType != 3 ? lineExtent : textExtent;
      float extent = FontFeatureUtil.hasFlag(this.flags, (byte)0) && !onGrid ? textExtent : chosen;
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

      for(CellRef cell = (CellRef)this.getFirstChild(); cell != null; cell = (CellRef)cell.getNextSibling()) {
         float baseline = 0.0F;
         float below = 0.0F;
         float above = 0.0F;
         app.text.run.FillStyle fill = cell.getFillStyle();
         CompositeFontMetrics metrics = cell.getFontMetrics();
         int scripts = FontUtils.getScriptMask(cell, metrics, shapeStyle, doc, false);
         float cellHeight = FontUtils.getLineHeight(metrics.roman, fill, scripts);
         float shift = cell.getBaselineShift();
         if (FontLayoutUtil.hasScript(scripts, (byte)0)) {
            float ascent = FontUtils.getAscent(metrics.cjk, fill, shapeStyle.fillStyle, scripts, false);
            baseline = FontUtils.max(ascent, baseline);
            // Clamping at zero keeps a shift larger than the ascent or descent from making either
            // side negative.
            float up = FontUtils.max(ascent + shift, 0.0F);
            float down = FontUtils.max(cellHeight - ascent - shift, 0.0F);
            above = FontUtils.max(up, above);
            below = FontUtils.max(down, below);
         }

         if (FontLayoutUtil.hasScript(scripts, (byte)1)) {
            float ascent;
            // This branch replaces cellHeight with the preceding cell's line height. The scripts
            // checked after it, and maxHeight, use that replaced value, so this check must stay
            // ahead of scripts 2 to 4.
            if (FontFeatureUtil.hasFlag(cell.getFeatureFlags(), (byte)4) && cell.getPreviousSibling() != null) {
               // measure against the preceding cell's font
               CellRef previous = (CellRef)cell.getPreviousSibling();
               cellHeight = FontUtils.getLineHeight(previous.getFontMetrics().roman, previous.getFillStyle(), scripts);
               ascent = FontUtils.getMixedAscent(metrics.roman.family, metrics.roman.style, previous.getFontMetrics().roman.size, previous.getFillStyle(), shapeStyle.fillStyle, scripts, false);
            } else {
               ascent = FontUtils.getAscent(metrics.roman, fill, shapeStyle.fillStyle, scripts, false);
            }

            baseline = FontUtils.max(ascent, baseline);
            float up = FontUtils.max(ascent + shift, 0.0F);
            float down = FontUtils.max(cellHeight - ascent - shift, 0.0F);
            above = FontUtils.max(up, above);
            below = FontUtils.max(down, below);
         }

         if (FontLayoutUtil.hasScript(scripts, (byte)2)) {
            float ascent = FontUtils.getAscent(metrics.eudc, fill, shapeStyle.fillStyle, scripts, false);
            baseline = FontUtils.max(ascent, baseline);
            float up = FontUtils.max(ascent + shift, 0.0F);
            float down = FontUtils.max(cellHeight - ascent - shift, 0.0F);
            above = FontUtils.max(up, above);
            below = FontUtils.max(down, below);
         }

         if (FontLayoutUtil.hasScript(scripts, (byte)3)) {
            float ascent = FontUtils.getAscent(metrics.fallback, fill, shapeStyle.fillStyle, scripts, false);
            baseline = FontUtils.max(ascent, baseline);
            float up = FontUtils.max(ascent + shift, 0.0F);
            float down = FontUtils.max(cellHeight - ascent - shift, 0.0F);
            above = FontUtils.max(up, above);
            below = FontUtils.max(down, below);
         }

         if (FontLayoutUtil.hasScript(scripts, (byte)4)) {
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

      for(CellRef cell = (CellRef)this.getFirstChild(); cell != null; cell = (CellRef)cell.getNextSibling()) {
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

      for(CellRef cell = (CellRef)this.getFirstChild(); cell != null; cell = (CellRef)cell.getNextSibling()) {
         float baseline = 0.0F;
         float below = 0.0F;
         float above = 0.0F;
         app.text.run.FillStyle fill = cell.getFillStyle();
         CompositeFontMetrics metrics = cell.getFontMetrics();
         int scripts = FontUtils.getScriptMask(cell, metrics, shapeStyle, doc, false);
         float cellHeight = FontUtils.getLineHeight(metrics.roman, fill, scripts);
         float shift = cell.getBaselineShift();
         if (FontLayoutUtil.hasScript(scripts, (byte)0)) {
            float ascent = FontUtils.getAscent(metrics.cjk, fill, fillKind, scripts, false);
            // In vertical text the baseline is measured from the far side, as cellHeight - ascent.
            baseline = FontUtils.max(cellHeight - ascent, baseline);
            float up = FontUtils.max(ascent + shift, 0.0F);
            float down = FontUtils.max(cellHeight - ascent - shift, 0.0F);
            above = FontUtils.max(up, above);
            below = FontUtils.max(down, below);
         }

         if (FontLayoutUtil.hasScript(scripts, (byte)1)) {
            float ascent;
            // This branch replaces cellHeight with the preceding cell's line height. The later
            // script checks and maxHeight use that value, so the order of these checks matters.
            if (FontFeatureUtil.hasFlag(cell.getFeatureFlags(), (byte)4) && cell.getPreviousSibling() != null) {
               // measure against the preceding cell's font
               CellRef previous = (CellRef)cell.getPreviousSibling();
               cellHeight = FontUtils.getLineHeight(previous.getFontMetrics().roman, previous.getFillStyle(), scripts);
               ascent = FontUtils.getMixedAscent(metrics.roman.family, metrics.roman.style, previous.getFontMetrics().roman.size, previous.getFillStyle(), fillKind, scripts, false);
            } else {
               ascent = FontUtils.getAscent(metrics.roman, fill, fillKind, scripts, false);
            }

            baseline = FontUtils.max(cellHeight - ascent, baseline);
            float up = FontUtils.max(ascent + shift, 0.0F);
            float down = FontUtils.max(cellHeight - ascent - shift, 0.0F);
            above = FontUtils.max(up, above);
            below = FontUtils.max(down, below);
         }

         if (FontLayoutUtil.hasScript(scripts, (byte)2)) {
            float ascent = FontUtils.getAscent(metrics.eudc, fill, fillKind, scripts, false);
            baseline = FontUtils.max(cellHeight - ascent, baseline);
            float up = FontUtils.max(ascent + shift, 0.0F);
            float down = FontUtils.max(cellHeight - ascent - shift, 0.0F);
            above = FontUtils.max(up, above);
            below = FontUtils.max(down, below);
         }

         if (FontLayoutUtil.hasScript(scripts, (byte)3)) {
            float ascent = FontUtils.getAscent(metrics.fallback, fill, fillKind, scripts, false);
            baseline = FontUtils.max(cellHeight - ascent, baseline);
            float up = FontUtils.max(ascent + shift, 0.0F);
            float down = FontUtils.max(cellHeight - ascent - shift, 0.0F);
            above = FontUtils.max(up, above);
            below = FontUtils.max(down, below);
         }

         if (FontLayoutUtil.hasScript(scripts, (byte)4)) {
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

      for(CellRef cell = (CellRef)this.getFirstChild(); cell != null; cell = (CellRef)cell.getNextSibling()) {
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
            if (doc.getDocumentType() != 8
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
            app.doc.model.TextRun run = doc.getRunAt(end - 1L);
            if (run != null && end == run.getEndOffset(doc)) {
               bottomSpace = 0.0F;
            }
         }
      }

      this.setTopInset(this.getTopInset() + topSpace);
      this.setTopMargin(this.getTopMargin() + topSpace);
      this.setBottomInset(this.getBottomInset() + bottomSpace);
      if (attrs != null) {
         attrs.setTopInset(attrs.getTopInset() + topSpace);
         attrs.setTopMargin(attrs.getTopMargin() + topSpace);
         attrs.setBottomInset(attrs.getBottomInset() + bottomSpace);
      }
   }
}
