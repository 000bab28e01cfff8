package app.sheet.filter3;

import game.commonkit.AttributeKit;
import emo.spreadsheet.AttributeStore;
import emo.uof.handlers.NameUtils;
import emo.file.print.PrintMetrics;
import emo.interfaces.spreadsheet.CellAttributes;
import emo.spreadsheet.Book;
import emo.spreadsheet.StyleTable;
import emo.spreadsheet.Worksheet;
import emo.system.SystemFlags;
import app.data.model.NumberFormatTable;
import app.data.model.ParseUtil;
import app.engine.IndexSet;
import app.engine.StyleAttributes;
import app.graphics.render.IconSets;
import app.sheet.common.PartReader;
import app.sheet.excel.data.ColumnTable;
import app.sheet.excel.data.ExcelUtil;
import app.sheet.markup.CachedXmlParser;
import app.sheet.xlsx.XlsxReader;
import app.sheet.xlsx.style.FillReader;
import app.view.sheet.outline.ColumnOutline;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Vector;

import org.kxml2.io.KXmlParser;

public class PartContext implements PartReader {
   private XlsxReader xlsxReader;
   private Book book;
   private Worksheet worksheet;
   private AttributeStore sheetAttributes;
   private Hashtable dxfTable;
   private Vector itemList;
   private StringBuffer formatBuffer = new StringBuffer();
   private int[] styleMap;
   private StyleTable styleTable;
   private Vector entryList;
   private ColumnTable columnTable;
   private int charWidth;
   private double defaultColumnWidth;
   private IndexSet hiddenColumns;
   private boolean hasOutline;
   private boolean readFlag;
   private Integer[] indexArray;
   private Vector recordList;
   private boolean useStyles;
   private Hashtable lookupTable;
   private IndexSet extraIndexSet;
   private int currentIndex;
   private int itemCount;
   private Object[][] valueTable;

   // Maps an icon set name and an icon position to an icon id; -1 for "NoIcons", 0 for unknown sets.
   private int getIconIndex(String iconSet, String position) {
      // Rows of iconIds follow the order of the names tested below, and names match in any case.
      // Three-icon sets test only positions "1" and "2", four-icon sets up to "3", five-icon sets
      // up to "4". Any other position, including null, falls to column 0. For example, ("4Arrows",
      // "3") gives iconIds[10][3], but ("3Arrows", "3") gives iconIds[0][0].
      int[][] aTable = IconSets.iconIds;
      return "3Arrows".equalsIgnoreCase(iconSet) ? ("2".equalsIgnoreCase(position) ? aTable[0][2] : ("1".equalsIgnoreCase(position) ? aTable[0][1] : aTable[0][0])) : ("3ArrowsGray".equalsIgnoreCase(iconSet) ? ("2".equalsIgnoreCase(position) ? aTable[1][2] : ("1".equalsIgnoreCase(position) ? aTable[1][1] : aTable[1][0])) : ("3Flags".equalsIgnoreCase(iconSet) ? ("2".equalsIgnoreCase(position) ? aTable[2][2] : ("1".equalsIgnoreCase(position) ? aTable[2][1] : aTable[2][0])) : ("3TrafficLights1".equalsIgnoreCase(iconSet) ? ("2".equalsIgnoreCase(position) ? aTable[3][2] : ("1".equalsIgnoreCase(position) ? aTable[3][1] : aTable[3][0])) : ("3TrafficLights2".equalsIgnoreCase(iconSet) ? ("2".equalsIgnoreCase(position) ? aTable[4][2] : ("1".equalsIgnoreCase(position) ? aTable[4][1] : aTable[4][0])) : ("3Signs".equalsIgnoreCase(iconSet) ? ("2".equalsIgnoreCase(position) ? aTable[5][2] : ("1".equalsIgnoreCase(position) ? aTable[5][1] : aTable[5][0])) : ("3Symbols".equalsIgnoreCase(iconSet) ? ("2".equalsIgnoreCase(position) ? aTable[6][2] : ("1".equalsIgnoreCase(position) ? aTable[6][1] : aTable[6][0])) : ("3Symbols2".equalsIgnoreCase(iconSet) ? ("2".equalsIgnoreCase(position) ? aTable[7][2] : ("1".equalsIgnoreCase(position) ? aTable[7][1] : aTable[7][0])) : ("3Stars".equalsIgnoreCase(iconSet) ? ("2".equalsIgnoreCase(position) ? aTable[8][2] : ("1".equalsIgnoreCase(position) ? aTable[8][1] : aTable[8][0])) : ("3Triangles".equalsIgnoreCase(iconSet) ? ("2".equalsIgnoreCase(position) ? aTable[9][2] : ("1".equalsIgnoreCase(position) ? aTable[9][1] : aTable[9][0])) : ("4Arrows".equalsIgnoreCase(iconSet) ? ("3".equalsIgnoreCase(position) ? aTable[10][3] : ("2".equalsIgnoreCase(position) ? aTable[10][2] : ("1".equalsIgnoreCase(position) ? aTable[10][1] : aTable[10][0]))) : ("4ArrowsGray".equalsIgnoreCase(iconSet) ? ("3".equalsIgnoreCase(position) ? aTable[11][3] : ("2".equalsIgnoreCase(position) ? aTable[11][2] : ("1".equalsIgnoreCase(position) ? aTable[11][1] : aTable[11][0]))) : ("4RedToBlack".equalsIgnoreCase(iconSet) ? ("3".equalsIgnoreCase(position) ? aTable[12][3] : ("2".equalsIgnoreCase(position) ? aTable[12][2] : ("1".equalsIgnoreCase(position) ? aTable[12][1] : aTable[12][0]))) : ("4Rating".equalsIgnoreCase(iconSet) ? ("3".equalsIgnoreCase(position) ? aTable[13][3] : ("2".equalsIgnoreCase(position) ? aTable[13][2] : ("1".equalsIgnoreCase(position) ? aTable[13][1] : aTable[13][0]))) : ("4TrafficLights".equalsIgnoreCase(iconSet) ? ("3".equalsIgnoreCase(position) ? aTable[14][3] : ("2".equalsIgnoreCase(position) ? aTable[14][2] : ("1".equalsIgnoreCase(position) ? aTable[14][1] : aTable[14][0]))) : ("5Arrows".equalsIgnoreCase(iconSet) ? ("4".equalsIgnoreCase(position) ? aTable[15][4] : ("3".equalsIgnoreCase(position) ? aTable[15][3] : ("2".equalsIgnoreCase(position) ? aTable[15][2] : ("1".equalsIgnoreCase(position) ? aTable[15][1] : aTable[15][0])))) : ("5ArrowsGray".equalsIgnoreCase(iconSet) ? ("4".equalsIgnoreCase(position) ? aTable[16][4] : ("3".equalsIgnoreCase(position) ? aTable[16][3] : ("2".equalsIgnoreCase(position) ? aTable[16][2] : ("1".equalsIgnoreCase(position) ? aTable[16][1] : aTable[16][0])))) : ("5Rating".equalsIgnoreCase(iconSet) ? ("4".equalsIgnoreCase(position) ? aTable[17][4] : ("3".equalsIgnoreCase(position) ? aTable[17][3] : ("2".equalsIgnoreCase(position) ? aTable[17][2] : ("1".equalsIgnoreCase(position) ? aTable[17][1] : aTable[17][0])))) : ("5Quarters".equalsIgnoreCase(iconSet) ? ("4".equalsIgnoreCase(position) ? aTable[18][4] : ("3".equalsIgnoreCase(position) ? aTable[18][3] : ("2".equalsIgnoreCase(position) ? aTable[18][2] : ("1".equalsIgnoreCase(position) ? aTable[18][1] : aTable[18][0])))) : ("5Boxes".equalsIgnoreCase(iconSet) ? ("4".equalsIgnoreCase(position) ? aTable[19][4] : ("3".equalsIgnoreCase(position) ? aTable[19][3] : ("2".equalsIgnoreCase(position) ? aTable[19][2] : ("1".equalsIgnoreCase(position) ? aTable[19][1] : aTable[19][0])))) : ("NoIcons".equalsIgnoreCase(iconSet) ? -1 : 0))))))))))))))))))));
   }

   // Reads a dxf entry, given by its key in the dxf table or as a parser, into the style.
   protected void readDxf(Object source, StyleAttributes style, boolean override, boolean fillOption) throws Exception {
      CachedXmlParser parser;
      if (source instanceof String) {
         if (this.dxfTable == null) {
            return;
         }

         Object cached = (CachedXmlParser)this.dxfTable.get(source);
         if (cached == null) {
            return;
         }

         parser = (CachedXmlParser)cached;
      } else {
         if (!(source instanceof CachedXmlParser)) {
            return;
         }

         parser = (CachedXmlParser)source;
      }

      // Rewinds the cached entry so the same dxf can be read again for every cell or rule that
      // refers to it.
      parser.setPosition(0);

      // Reads until the end tag of dxf, with 3 taken as an end event and 2 as a start event.
      // Elements with no branch below are passed over.
      while(parser.next() != 3 || !parser.equalsName("dxf")) {
         if (parser.getEventType() == 2) {
            if (parser.equalsName("font")) {
               while(parser.next() != 3 || !parser.equalsName("font")) {
                  if (parser.getEventType() == 2) {
                     if (parser.equalsName("vertAlign")) {
                        String vertAlign = parser.getAttributeValue("val");
                        if ("superscript".equalsIgnoreCase(vertAlign)) {
                           style.hasVertAlign = true;
                           style.vertAlign = 1;
                        } else if ("subscript".equalsIgnoreCase(vertAlign)) {
                           style.hasVertAlign = true;
                           style.vertAlign = 2;
                        }
                     } else if (parser.equalsName("b")) {
                        // Any val attribute turns bold off, whatever its value. Only a bare <b/>
                        // turns bold on.
                        if (parser.getAttributeValue("val") != null) {
                           style.bold = false;
                           // Only an override records the off state in fontStyle. Otherwise bold
                           // is just cleared.
                           if (override) {
                              style.hasFontStyle = true;
                              style.fontStyle = 2;
                           }
                        } else {
                           style.hasFontStyle = true;
                           style.bold = true;
                           style.fontStyleFlags |= 1;
                           style.fontStyle = 1;
                        }
                     }

                     if (parser.equalsName("i")) {
                        if (parser.getAttributeValue("val") != null) {
                           style.italic = false;
                           if (override) {
                              style.hasFontStyle = true;
                              // Italic off moves fontStyle from 0 to 4, and from 2 (bold off) to 0
                              // with the flags cleared. Any other value is kept.
                              if (style.fontStyle == 0) {
                                 style.fontStyle = 4;
                              } else if (style.fontStyle == 2) {
                                 style.fontStyleFlags = 0;
                                 style.fontStyle = 0;
                              }
                           }
                        } else {
                           style.hasFontStyle = true;
                           style.italic = true;
                           style.fontStyleFlags |= 2;
                           // fontStyle becomes 3 whether or not bold was seen. fontStyleFlags
                           // keeps bold (1) and italic (2) as separate bits.
                           style.fontStyle = 3;
                        }
                     }

                     if (parser.equalsName("strike")) {
                        String strike = parser.getAttributeValue("val");
                        // With override, any val clears strike, even "1". Without override, a
                        // missing val or any value other than "0"/"false" sets strike, and
                        // "0"/"false" leaves it untouched.
                        if (override && strike != null) {
                           style.hasStrike = true;
                           style.strike = 0;
                        } else if (strike == null || !strike.equalsIgnoreCase("0") && !strike.equalsIgnoreCase("false")) {
                           style.hasStrike = true;
                           style.strike = 1;
                        }
                     }

                     if (parser.equalsName("u")) {
                        // Type 2 applies to every value other than none, double and
                        // doubleAccounting, including a missing val.
                        byte type = 2;
                        style.hasUnderline = true;
                        String underline = parser.getAttributeValue("val");
                        // Without override, "none" only clears the flag. With override it sets
                        // underlineState 2 and leaves underlineType as it was.
                        if (underline != null && underline.equalsIgnoreCase("none")) {
                           style.hasUnderline = false;
                           if (override) {
                              style.hasUnderline = true;
                              style.underlineState = 2;
                           }
                        } else if (underline != null && (underline.equalsIgnoreCase("double") || underline.equalsIgnoreCase("doubleAccounting"))) {
                           type = 3;
                           style.underlineType = type;
                        } else {
                           style.underlineType = type;
                        }
                     }

                     if (parser.equalsName("color")) {
                        style.hasColor = true;
                        style.color = this.parseTabColor(parser);
                     }

                     if (parser.equalsName("name")) {
                        style.hasFontName = true;
                        style.fontName = parser.getAttributeValue("val");
                     }

                     if (parser.equalsName("sz")) {
                        style.hasFontSize = true;
                        // 11 is passed as the size to fall back on when val cannot be read.
                        float size = NameUtils.parseFloat(parser.getAttributeValue("val"), 11.0F);
                        style.fontSize = ExcelUtil.toFontSize(size);
                     }
                  }
               }
            } else {
               boolean diagonalDown;
               if (parser.equalsName("border")) {
                  // Shared by every side of this border. parseBorderStyle writes the style to [0]
                  // and the width to [1], so each side must read both values before the next side
                  // overwrites them.
                  float[] borderStyle = new float[2];
                  boolean diagonalUp = "1".equals(parser.getAttributeValue("diagonalUp"));
                  diagonalDown = "1".equals(parser.getAttributeValue("diagonalDown"));

                  while(parser.next() != 3 || !parser.equalsName("border")) {
                     if (parser.getEventType() == 2) {
                        if (parser.equalsName("left")) {
                           String leftStyle = parser.getAttributeValue("style");
                           Color leftColor;
                           // A side without a style is still marked present, with style -1, so it
                           // is recorded rather than left unset.
                           if (leftStyle == null) {
                              style.hasLeftBorder = true;
                              style.leftBorderStyle = -1;
                           } else {
                              this.parseBorderStyle(leftStyle, borderStyle);
                              if ((int)borderStyle[0] >= 0) {
                                 style.hasLeftBorder = true;
                                 style.leftBorderStyle = (int)borderStyle[0];
                                 style.leftBorderWidth = borderStyle[1];

                                 // The color child is read only when the style is valid. Otherwise
                                 // the enclosing loop passes over it, since it has no branch for
                                 // color.
                                 while(parser.next() != 3 || !parser.equalsName("left")) {
                                    if (parser.getEventType() == 2 && parser.equalsName("color")) {
                                       leftColor = this.parseTabColor(parser);
                                       style.leftBorderColor = leftColor;
                                    }
                                 }
                              } else {
                                 style.hasLeftBorder = true;
                                 style.leftBorderStyle = -1;
                              }
                           }
                        } else if (parser.equalsName("right")) {
                           String rightStyle = parser.getAttributeValue("style");
                           Color rightColor;
                           if (rightStyle == null) {
                              style.hasRightBorder = true;
                              style.rightBorderStyle = -1;
                           } else {
                              this.parseBorderStyle(rightStyle, borderStyle);
                              if ((int)borderStyle[0] >= 0) {
                                 style.hasRightBorder = true;
                                 style.rightBorderStyle = (int)borderStyle[0];
                                 style.rightBorderWidth = borderStyle[1];

                                 while(parser.next() != 3 || !parser.equalsName("right")) {
                                    if (parser.getEventType() == 2 && parser.equalsName("color")) {
                                       rightColor = this.parseTabColor(parser);
                                       style.rightBorderColor = rightColor;
                                    }
                                 }
                              } else {
                                 style.hasRightBorder = true;
                                 style.rightBorderStyle = -1;
                              }
                           }
                        } else if (parser.equalsName("top")) {
                           String topStyle = parser.getAttributeValue("style");
                           Color topColor;
                           if (topStyle == null) {
                              style.hasTopBorder = true;
                              style.topBorderStyle = -1;
                           } else {
                              this.parseBorderStyle(topStyle, borderStyle);
                              if ((int)borderStyle[0] >= 0) {
                                 style.hasTopBorder = true;
                                 style.topBorderStyle = (int)borderStyle[0];
                                 style.topBorderWidth = borderStyle[1];

                                 while(parser.next() != 3 || !parser.equalsName("top")) {
                                    if (parser.getEventType() == 2 && parser.equalsName("color")) {
                                       topColor = this.parseTabColor(parser);
                                       style.topBorderColor = topColor;
                                    }
                                 }
                              } else {
                                 style.hasTopBorder = true;
                                 style.topBorderStyle = -1;
                              }
                           }
                        } else if (parser.equalsName("bottom")) {
                           String bottomStyle = parser.getAttributeValue("style");
                           Color bottomColor;
                           if (bottomStyle == null) {
                              style.hasBottomBorder = true;
                              style.bottomBorderStyle = -1;
                           } else {
                              this.parseBorderStyle(bottomStyle, borderStyle);
                              if ((int)borderStyle[0] >= 0) {
                                 style.hasBottomBorder = true;
                                 style.bottomBorderStyle = (int)borderStyle[0];
                                 style.bottomBorderWidth = borderStyle[1];

                                 while(parser.next() != 3 || !parser.equalsName("bottom")) {
                                    if (parser.getEventType() == 2 && parser.equalsName("color")) {
                                       bottomColor = this.parseTabColor(parser);
                                       style.bottomBorderColor = bottomColor;
                                    }
                                 }
                              } else {
                                 style.hasBottomBorder = true;
                                 style.bottomBorderStyle = -1;
                              }
                           }
                        } else if (parser.equalsName("vertical") && !override) {
                           String verticalStyle = parser.getAttributeValue("style");
                           Color verticalColor;
                           if (verticalStyle == null) {
                              style.hasVerticalBorder = true;
                              style.verticalBorderStyle = -1;
                           } else {
                              this.parseBorderStyle(verticalStyle, borderStyle);
                              if ((int)borderStyle[0] >= 0) {
                                 style.hasVerticalBorder = true;
                                 style.verticalBorderStyle = (int)borderStyle[0];
                                 style.verticalBorderWidth = borderStyle[1];

                                 while(parser.next() != 3 || !parser.equalsName("vertical")) {
                                    if (parser.getEventType() == 2 && parser.equalsName("color")) {
                                       verticalColor = this.parseTabColor(parser);
                                       style.verticalBorderColor = verticalColor;
                                    }
                                 }
                              } else {
                                 style.hasVerticalBorder = true;
                                 style.verticalBorderStyle = -1;
                              }
                           }
                        } else if (parser.equalsName("horizontal") && !override) {
                           String horizontalStyle = parser.getAttributeValue("style");
                           Color horizontalColor;
                           if (horizontalStyle == null) {
                              style.hasHorizontalBorder = true;
                              style.horizontalBorderStyle = -1;
                           } else {
                              this.parseBorderStyle(horizontalStyle, borderStyle);
                              if ((int)borderStyle[0] >= 0) {
                                 style.hasHorizontalBorder = true;
                                 style.horizontalBorderStyle = (int)borderStyle[0];
                                 style.horizontalBorderWidth = borderStyle[1];

                                 while(parser.next() != 3 || !parser.equalsName("horizontal")) {
                                    if (parser.getEventType() == 2 && parser.equalsName("color")) {
                                       horizontalColor = this.parseTabColor(parser);
                                       style.horizontalBorderColor = horizontalColor;
                                    }
                                 }
                              } else {
                                 style.hasHorizontalBorder = true;
                                 style.horizontalBorderStyle = -1;
                              }
                           }
                        } else if (parser.equalsName("diagonal")) {
                           // A diagonal without a style, or with a negative parsed style, records
                           // nothing. Without a color child the color stays null.
                           String diagonalStyle = parser.getAttributeValue("style");
                           if (diagonalStyle != null) {
                              this.parseBorderStyle(diagonalStyle, borderStyle);
                              if ((int)borderStyle[0] >= 0) {
                                 Color diagonalColor = null;

                                 while(parser.next() != 3 || !parser.equalsName("diagonal")) {
                                    if (parser.getEventType() == 2 && parser.equalsName("color")) {
                                       diagonalColor = this.parseTabColor(parser);
                                    }
                                 }

                                 // Diagonal borders are kept in the horizontal and vertical border fields.
                                 if (diagonalUp) {
                                    style.hasHorizontalBorder = true;
                                    style.horizontalBorderStyle = (int)borderStyle[0];
                                    style.horizontalBorderWidth = borderStyle[1];
                                    style.horizontalBorderColor = diagonalColor;
                                 }

                                 if (diagonalDown) {
                                    style.hasVerticalBorder = true;
                                    style.verticalBorderStyle = (int)borderStyle[0];
                                    style.verticalBorderWidth = borderStyle[1];
                                    style.verticalBorderColor = diagonalColor;
                                 }
                              }
                           }
                        }
                     }
                  }
               } else if (parser.equalsName("numFmt")) {
                  String formatCode = parser.getAttributeValue("formatCode");
                  String pattern;
                  try {
                     // formatBuffer is scratch space shared by every call on this instance. Any
                     // failure in normalizing or converting the code falls back to "General".
                     pattern = ExcelUtil.convertFormatCode(ExcelUtil.normalizeFormatCode(formatCode), this.formatBuffer);
                  } catch (Exception ex) {
                     pattern = "General";
                  }

                  style.hasNumberFormat = true;
                  style.formatCode = pattern;
                  // The id is looked up from the converted pattern, not from the original
                  // formatCode.
                  style.formatId = NumberFormatTable.getFormatId(pattern);
               } else if (!parser.equalsName("patternFill") && !parser.equalsName("gradientFill")) {
                  if (parser.equalsName("alignment")) {
                     this.readAlignment(parser, style, override);
                  } else if (parser.equalsName("protection")) {
                     this.readProtection(parser, style);
                  }
               } else {
                  style.hasFill = true;
                  style.fill = FillReader.readFillOrGradient(this.book.getDocContext(), 268435479, -1, this.xlsxReader, parser, null, null, null, -1, false, false, false, fillOption);
               }
            }
         }
      }

   }

   // Reads the font color or the pattern fill of a dxf entry; returns whether one was found.
   private boolean readDxfFill(CachedXmlParser parser, StyleAttributes style, Object[] values, boolean directFill) throws Exception {
      // Scans from the parser's current position, not from the start of the entry. It stops at the
      // first color or patternFill.
      while(parser.next() != 3 || !parser.equalsName("dxf")) {
         if (parser.getEventType() == 2) {
            if (parser.equalsName("color")) {
               // An automatic color leaves the style color as it is, but it still counts as found.
               if (!"1".equals(parser.getAttributeValue("auto"))) {
                  style.hasColor = true;
                  style.color = this.parseTabColor(parser);
               }

               return true;
            }

            if (parser.equalsName("patternFill")) {
               if (directFill) {
                  // A "none" pattern counts as found but sets no fill.
                  if ("none".equals(parser.getAttributeValue("patternType"))) {
                     return true;
                  } else {
                     style.hasFill = true;
                     style.fill = FillReader.readFill(this.book.getDocContext(), 268435479, -1, this.xlsxReader, parser, null, null, null, -1, false, false, false);
                     return true;
                  }
               }

               // fgColor is recognised only as the very next event after patternFill. If it is not
               // there, scanning goes on.
               parser.next();
               if (parser.equalsName("fgColor")) {
                  String rgb = parser.getAttributeValue("rgb");
                  if (rgb != null) {
                     // Drops the first two characters of the ARGB value, so "FF336699" is parsed
                     // as "336699". Values shorter than 8 characters throw.
                     values[9] = this.xlsxReader.parseColor(rgb.substring(2, 8)).getRGB();
                  } else if ("1".equals(parser.getAttributeValue("auto"))) {
                     values[10] = true;
                  }

                  // readFill starts from cached position 2, not from the fgColor just consumed.
                  parser.setPosition(2);
                  style.hasFill = true;
                  style.fill = FillReader.readFill(this.book.getDocContext(), 268435479, -1, this.xlsxReader, parser, null, null, null, -1, false, false, false);
                  // Looked up after the fill is set, so the index covers the fill.
                  values[18] = this.styleTable.indexOfStyle(style);
                  return true;
               }
            }
         }
      }

      // The dxf ended without a color or a pattern fill.
      return false;
   }

   // Reads one <col> element: width, style, hidden state and outline level of a column range.
   private void readCols(KXmlParser parser) throws Exception {
      // min and max are 1-based and converted to 0-based here. A missing or non-numeric value
      // throws. Valid first columns are 0 to 16383.
      int first = Integer.parseInt(parser.getAttributeValue("min")) - 1;
      if (first < 0 || first > 16383) {
         return;
      }

      int last = Integer.parseInt(parser.getAttributeValue("max")) - 1;
      if (last < first) {
         return;
      }

      // The clamp happens here only under limitColumns. Otherwise the unclamped last is used in
      // the range-width test below and clamped afterwards.
      if (last > 16383 && SystemFlags.limitColumns) {
         last = 16383;
      }

      boolean tooNarrow = false;
      // A default width of 0 means it has not been set yet.
      if (this.defaultColumnWidth == 0.0) {
         this.initDefaultFont();
      }

      int flags = 0;
      String width = parser.getAttributeValue("width");
      if (width != null) {
         // A width of 0.05 characters or less counts as too narrow and makes the column hidden.
         // Width present sets flag 2.
         tooNarrow = ParseUtil.parseFloat(width) <= 0.05000000074505806;
         flags = 2;
      }

      // The width is in characters, scaled by charWidth. With charWidth 7 and width "8.43" this
      // gives 59.01, which is stored as 59 after rounding below.
      double widthValue = width != null ? this.charWidth * ParseUtil.parseFloat(width) : this.defaultColumnWidth;
      String attrValue = parser.getAttributeValue("style");
      int styleIndex = -1;
      // A style of "null", a missing style or an out-of-range index leaves the style at -1.
      if (this.useStyles && !"null".equalsIgnoreCase(attrValue)) {
         int styleRef = attrValue != null ? ParseUtil.parseInt(attrValue) : -1;
         styleIndex = styleRef >= 0 && styleRef < this.styleMap.length ? this.styleMap[styleRef] : -1;
      }

      String hiddenAttr = parser.getAttributeValue("hidden");
      // A column with a near-zero width counts as hidden.
      boolean hidden = hiddenAttr != null && ("1".equals(hiddenAttr) || Boolean.valueOf(hiddenAttr)) || tooNarrow;
      int outlineLevel = 0;
      attrValue = parser.getAttributeValue("outlineLevel");
      if (attrValue != null) {
         this.hasOutline = true;
         // An outline level that cannot be read becomes -1, yet hasOutline is still set. Only
         // levels above 0 are applied.
         outlineLevel = ParseUtil.parseIntOrDefault(attrValue, -1);
      }

      // Only an exact zero width is replaced by the default. A too-narrow nonzero width is kept.
      if (hidden || tooNarrow) {
         if (widthValue == 0.0) {
            widthValue = this.defaultColumnWidth;
         }
      }

      if (last >= 16383) {
         if (last - first > 127) {
            // A range reaching the last column sets the sheet's default column width and style.
            if (this.defaultColumnWidth != widthValue && first <= 8191) {
               this.defaultColumnWidth = widthValue;
               this.sheetAttributes.setAttribute(201, 7, PrintMetrics.convertWidth(this.defaultColumnWidth));
            }

            // Set even when no style was given, in which case the index is -1.
            this.worksheet.setActiveIndex(styleIndex);
            // A visible range without outline whose width is within 1 of the default writes no
            // columns. This is always the case when the default was just taken from it.
            if (Math.abs(widthValue - this.defaultColumnWidth) <= 1.0D && !hidden && outlineLevel == 0) {
               return;
            }
         }

         // Ranges reaching past the last column are cut to it here, whatever the flag.
         last = 16383;
      }

      boolean bestFit = "1".equals(parser.getAttributeValue("bestFit"));
      if (bestFit) {
         // bestFit clears every flag, including the custom-width bit set from width.
         flags = 0;
      } else {
         // A customWidth attribute with any value, even "0", sets bit 2.
         flags |= parser.getAttributeValue("customWidth") != null ? 2 : 0;
      }

      if (hidden) {
         // Bit 1 marks a hidden column. The hidden set is created on first use and only grows.
         flags |= 1;
         if (this.hiddenColumns == null) {
            this.hiddenColumns = new IndexSet();
         }

         for(int col = first; col <= last; ++col) {
            this.hiddenColumns.add(col);
         }
      }

      // Adding 0.5 before truncation rounds the width half up, so 59.5 becomes 60.
      CellAttributes attributes = AttributeKit.applyStyle(AttributeKit.createColumnAttr((int)(widthValue + 0.5D), flags, outlineLevel, -16777216), styleIndex);
      this.columnTable.fillColumn(first, last, attributes);
      // hasOutline stays set for the rest of the sheet once any column has an outline level.
      // Levels are applied column by column.
      if (this.hasOutline && outlineLevel > 0) {
         for(int col = first; col <= last; ++col) {
            ColumnOutline.setLevel(col, outlineLevel);
         }
      }

   }
}
