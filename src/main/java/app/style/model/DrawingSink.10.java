package app.style.model;

import app.hyperlink.dialog.BorderState;
import app.numfmt.NumberParser;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.office.ooxml.ChartPreviewModel;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.Relationships;
import app.docx.drawing.DrawingReader;
import app.export.html.ColorParser;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.spreadsheet.AttributeStore;
import emo.spreadsheet.Cell;
import emo.spreadsheet.SheetContent;
import emo.system.AppContext2;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Vector;
import org.kxml2.io.XmlPullParser;

public class DrawingSink {
   protected AppContext2 application;
   public ChartPreviewModel context;
   protected DoorData defaultStyle;
   protected DoorData docModel;
   protected AttrTable docModel2;
   private Relationships columnScroller;
   protected int defaultAttr = 111;
   protected int columnCount;
   private AttrOps commentSource2;
   private Vector pendingNodes = new Vector();
   private Vector bookmarkList = new Vector();
   private int bookmarkCount;
   private IntList clipRegion;
   private AttributeStore cellFormatter;
   private int count;
   private IntList attrMap = new IntList();
   private SheetContent cellGrid;
   private DoorData bufferSink;
   private Vector cellDrawStack = new Vector();
   private Vector cellDrawList;
   private IntList cellBuffer2;
   private CellStyle2 borderProps;
   private boolean dirty2;
   private Vector borderList = new Vector();
   private Hashtable commentStarts = new Hashtable();
   private Hashtable commentEnds = new Hashtable();
   private boolean pendingState;
   private int commentCount;
   private String commentHeader;
   private Vector alignList = new Vector();
   private Vector bookmarkNames = new Vector();
   private Hashtable bookmarkStarts = new Hashtable();
   private Hashtable bookmarkEnds = new Hashtable();
   private Vector borders = new Vector();
   private Vector columnRanges = new Vector();
   private BorderState activeField;
   private Vector cellRuns = new Vector();
   private IntList dirtyBounds = new IntList();
   private int runCount;
   private Vector linkStarts = new Vector();
   private AttributeRecord rubyState;
   private DrawingReader borderSource;
   private int borderCount;
   private int cellIndex;
   private boolean[] borderFlags = new boolean[7];
   private boolean[] boldFlags;
   private boolean[] cellBordersSet;
   private int[] borderStyles;
   private float[] borderWidths;
   private Color[] borderColors;
   private int[] borderStyleCodes;
   private float[] borderSpacings;
   private Color[] cellColors;
   private boolean inheritTableBorders;
   private boolean styleBorders;
   private boolean hasFixedWidth;
   private boolean hasPercentWidth;

   // Reads one table cell (w:tc): its properties, width, margins, borders, shading,
   // alignment and merges, and stores the resulting style into the sheet model.
   private int parseTableCell(XmlPullParser parser, int columnNumber, int columnTotal, int rowCount, int row, int col, boolean isFirstPass) throws Exception {
      int endRow = row + 1;
      int endCol = col + 1;
      CellRange mergeRange = null;
      boolean inTcPr = false;
      boolean startsMerge = false;
      boolean vMergeActive = false;
      String vMergeVal = null;
      boolean hasWidth = true;
      boolean hasCellBorders = false;

      while (parser.next() != 3 || !parser.equalsName("tc")) {
         if (parser.getEventType() == 2) {
            if (parser.equalsName("tcPr")) {
               inTcPr = true;

               while (parser.next() != 3 || !parser.equalsName("tcPr")) {
                  if (parser.getEventType() == 2) {
                     String val;
                     if (this.commentSource2 != null && parser.equalsName("cnfStyle")) {
                        long cnfVal = 0L;
                        if (this.context.strict) {
                           val = parser.getAttributeValueINS("firstRow");
                           if (ColorParser.isPresent(val) && "1".equals(val)) {
                              cnfVal += 100000000000L;
                           }

                           val = parser.getAttributeValueINS("lastRow");
                           if (ColorParser.isPresent(val) && "1".equals(val)) {
                              cnfVal += 10000000000L;
                           }

                           val = parser.getAttributeValueINS("firstColumn");
                           if (ColorParser.isPresent(val) && "1".equals(val)) {
                              cnfVal += 1000000000L;
                           }

                           val = parser.getAttributeValueINS("lastColumn");
                           if (ColorParser.isPresent(val) && "1".equals(val)) {
                              cnfVal += 100000000L;
                           }

                           val = parser.getAttributeValueINS("oddVBand");
                           if (ColorParser.isPresent(val) && "1".equals(val)) {
                              cnfVal += 10000000L;
                           }

                           val = parser.getAttributeValueINS("evenVBand");
                           if (ColorParser.isPresent(val) && "1".equals(val)) {
                              cnfVal += 1000000L;
                           }

                           val = parser.getAttributeValueINS("oddHBand");
                           if (ColorParser.isPresent(val) && "1".equals(val)) {
                              cnfVal += 100000L;
                           }

                           val = parser.getAttributeValueINS("evenHBand");
                           if (ColorParser.isPresent(val) && "1".equals(val)) {
                              cnfVal += 10000L;
                           }

                           val = parser.getAttributeValueINS("firstRowFirstColumn");
                           if (ColorParser.isPresent(val) && "1".equals(val)) {
                              cnfVal += 1000L;
                           }

                           val = parser.getAttributeValueINS("firstRowLastColumn");
                           if (ColorParser.isPresent(val) && "1".equals(val)) {
                              cnfVal += 100L;
                           }

                           val = parser.getAttributeValueINS("lastRowFirstColumn");
                           if (ColorParser.isPresent(val) && "1".equals(val)) {
                              cnfVal += 10L;
                           }

                           val = parser.getAttributeValueINS("lastRowLastColumn");
                           if (ColorParser.isPresent(val) && "1".equals(val)) {
                              ++cnfVal;
                           }
                        } else {
                           val = parser.getAttributeValueINS("val");
                           if (ColorParser.isPresent(val)) {
                              try {
                                 cnfVal = Long.parseLong(val);
                              } catch (Exception ignored) {
                              }
                           }
                        }

                        boolean isValid = true;
                        if (!isFirstPass || this.commentSource2.firstRow != null && !this.commentSource2.firstRow.style.hasTopBorder && !this.commentSource2.firstRow.style.hasBottomBorder && !this.commentSource2.firstRow.style.hasLeftBorder && !this.commentSource2.firstRow.style.hasRightBorder && !this.commentSource2.firstRow.style.hasDiagonalDown && !this.commentSource2.firstRow.style.hasDiagonalUp && !this.commentSource2.firstRow.style.hasInnerBorder && row + 1 == 1 || this.commentSource2.lastRow != null && row != 0 || this.commentSource2.oddVBand != null) {
                           if (cnfVal / 1000000000L == 1L) {
                              if (this.commentSource2.firstColumn != null) {
                                 this.borderProps = ColorMapReader.mergeStyles(this.borderProps, this.commentSource2.firstColumn.style);
                                 isValid = this.commentSource2.firstColumn.style.hasTopBorder || this.commentSource2.firstColumn.style.hasBottomBorder || this.commentSource2.firstColumn.style.hasLeftBorder || this.commentSource2.firstColumn.style.hasRightBorder || this.commentSource2.firstColumn.style.hasDiagonalDown || this.commentSource2.firstColumn.style.hasDiagonalUp;
                              }
                           } else if (cnfVal / 100000000L == 1L) {
                              if (this.commentSource2.lastColumn != null) {
                                 this.borderProps = ColorMapReader.mergeStyles(this.borderProps, this.commentSource2.lastColumn.style);
                                 isValid = this.commentSource2.lastColumn.style.hasTopBorder || this.commentSource2.lastColumn.style.hasBottomBorder || this.commentSource2.lastColumn.style.hasLeftBorder || this.commentSource2.lastColumn.style.hasRightBorder || this.commentSource2.lastColumn.style.hasDiagonalDown || this.commentSource2.lastColumn.style.hasDiagonalUp;
                              }
                           } else if (cnfVal / 10000000L == 1L) {
                              if (this.commentSource2.oddVBand != null) {
                                 this.borderProps = ColorMapReader.mergeStyles(this.borderProps, this.commentSource2.oddVBand.style);
                                 isValid = this.commentSource2.oddVBand.style.hasTopBorder || this.commentSource2.oddVBand.style.hasBottomBorder || this.commentSource2.oddVBand.style.hasLeftBorder || this.commentSource2.oddVBand.style.hasRightBorder || this.commentSource2.oddVBand.style.hasDiagonalDown || this.commentSource2.oddVBand.style.hasDiagonalUp;
                              }
                           } else if (cnfVal / 1000000L == 1L && this.commentSource2.evenVBand != null) {
                              this.borderProps = ColorMapReader.mergeStyles(this.borderProps, this.commentSource2.evenVBand.style);
                              isValid = this.commentSource2.evenVBand.style.hasTopBorder || this.commentSource2.evenVBand.style.hasBottomBorder || this.commentSource2.evenVBand.style.hasLeftBorder || this.commentSource2.evenVBand.style.hasRightBorder || this.commentSource2.evenVBand.style.hasDiagonalDown || this.commentSource2.evenVBand.style.hasDiagonalUp;
                           }

                           if ((this.styleBorders || this.inheritTableBorders) && isValid) {
                              if (row + 1 == 1) {
                                 this.borderProps.bottomBorderStyle = -2;
                              } else if (row + 1 == rowCount) {
                                 this.borderProps.topBorderStyle = -2;
                              } else {
                                 this.borderProps.topBorderStyle = -2;
                                 this.borderProps.bottomBorderStyle = -2;
                              }
                           }
                        }

                        cnfVal %= 10000L;
                        if (cnfVal > 0L) {
                           if (cnfVal == 1000L) {
                              if (this.commentSource2.firstRowFirstColumn != null) {
                                 this.borderProps = ColorMapReader.mergeStyles(this.borderProps, this.commentSource2.firstRowFirstColumn.style);
                              }
                           } else if (cnfVal == 100L) {
                              if (this.commentSource2.firstRowLastColumn != null) {
                                 this.borderProps = ColorMapReader.mergeStyles(this.borderProps, this.commentSource2.firstRowLastColumn.style);
                              }
                           } else if (cnfVal == 10L) {
                              if (this.commentSource2.lastRowFirstColumn != null) {
                                 this.borderProps = ColorMapReader.mergeStyles(this.borderProps, this.commentSource2.lastRowFirstColumn.style);
                              }
                           } else if (cnfVal == 1L && this.commentSource2.lastRowLastColumn != null) {
                              this.borderProps = ColorMapReader.mergeStyles(this.borderProps, this.commentSource2.lastRowLastColumn.style);
                           }
                        }
                     } else if (parser.equalsName("tcW")) {
                        hasWidth = true;
                        val = parser.getAttributeValueINS("type");
                        int width;
                        if (!ColorParser.isPresent(val) || !"pct".equals(val)) {
                           if (ColorParser.isPresent(val) && "dxa".equals(val) && (!this.hasPercentWidth || this.count > 1 || row == 0)) {
                              String w = parser.getAttributeValueINS("w");
                              if (ColorParser.isPresent(w)) {
                                 if (this.context.strict) {
                                    width = (int)(ColorParser.parseFloatOr(w, 0.0F) * 20.0F);
                                 } else {
                                    width = NumberParser.parseIntOr(w, 0);
                                 }

                                 if (width > 31680) {
                                    width = 31680;
                                 } else if (width < 0) {
                                    width = 0;
                                 }

                                 if (width != 0) {
                                    this.bufferSink.setAt(203, 32, 1);
                                    this.hasFixedWidth = true;
                                 }

                                 this.cellGrid.setCellAttributeRange(row, col, 16265, width * 50);
                              }
                           } else if (ColorParser.isPresent(val) && "auto".equals(val) && !this.hasFixedWidth) {
                              hasWidth = false;
                           }
                        } else {
                           if (!this.hasFixedWidth) {
                              this.bufferSink.setAt(203, 12, 1);
                           }

                           this.cellGrid.setCellAttributeRange(row, col, 16266, 1);
                           val = parser.getAttributeValueINS("w");
                           if (ColorParser.isPresent(val)) {
                              if (this.context.strict) {
                                 width = (int)(ColorParser.parseFloatOr(val, 0.0F) * 50.0F);
                              } else {
                                 width = NumberParser.parseIntOr(val, 0);
                              }

                              if (width > 30000) {
                                 width = 30000;
                              } else if (width < 0) {
                                 width = 0;
                              }

                              this.cellGrid.setCellAttributeRange(row, col, 16265, width * 20);
                              this.hasPercentWidth = true;
                           }
                        }
                     } else if (parser.equalsName("tcMar")) {
                        boolean hasMar = this.readDefaultMargins(parser);
                        this.cellGrid.setCellAttributeRange(row, col, 16267, hasMar ? 1 : 0);
                     } else if (parser.equalsName("tcBorders")) {
                        hasCellBorders = true;
                        if (!this.inheritTableBorders) {
                           this.readBorderSet(parser, true, "tcBorders");
                        } else {
                           this.readTableBordersInherit(parser, true, row == rowCount, columnTotal, columnNumber, "tcBorders");
                        }
                     } else if (parser.equalsName("shd")) {
                        this.borderProps.shading = this.readShading(parser);
                        if (this.borderProps.shading > -1) {
                           this.borderProps.hasShading = true;
                        }
                     } else if (parser.equalsName("vAlign")) {
                        val = parser.getAttributeValueINS("val");
                        if (ColorParser.isPresent(val)) {
                           if ("top".equals(val)) {
                              this.borderProps.hasVerticalAlign = true;
                              this.borderProps.verticalAlign = 0;
                           } else if ("center".equals(val)) {
                              this.borderProps.hasVerticalAlign = true;
                              this.borderProps.verticalAlign = 1;
                           } else if ("bottom".equals(val)) {
                              this.borderProps.hasVerticalAlign = true;
                              this.borderProps.verticalAlign = 2;
                           }
                        }
                     } else if (parser.equalsName("gridSpan")) {
                        val = parser.getAttributeValueINS("val");
                        if (ColorParser.isPresent(val)) {
                           int span = NumberParser.parseIntOr(val, 1);
                           if (span > 1) {
                              if (mergeRange == null) {
                                 mergeRange = new CellRange();
                                 mergeRange.setStartRow(row);
                                 mergeRange.setEndRow(endRow - 1);
                              }

                              mergeRange.setStartColumn(col);
                              endCol = col + span;
                              mergeRange.setEndColumn(endCol - 1);
                              this.attrMap.update(endCol);
                           }
                        }
                     } else if (parser.equalsName("vMerge")) {
                        this.dirty2 = false;
                        vMergeActive = true;
                        vMergeVal = parser.getAttributeValueINS("val");
                        if (ColorParser.isPresent(vMergeVal) && !"restart".equals(vMergeVal)) {
                           boolean continuesAbove = false;

                           for (int k = this.cellBuffer2.size() - 1; k >= 0; --k) {
                              int index = this.cellBuffer2.get(k);
                              CellRange above = (CellRange)this.cellDrawList.get(index);
                              if (above.getEndRow() == row - 1 && col == above.getStartColumn()) {
                                 continuesAbove = true;
                                 break;
                              }
                           }

                           if (continuesAbove) {
                              this.dirty2 = true;
                           }
                        }
                     } else if (parser.equalsName("hMerge")) {
                        val = parser.getAttributeValueINS("val");
                        if (ColorParser.isPresent(val) && "restart".equals(val)) {
                           startsMerge = true;
                           if (mergeRange == null) {
                              mergeRange = new CellRange();
                              mergeRange.setStartRow(row);
                              mergeRange.setEndRow(endRow - 1);
                           }

                           mergeRange.setStartColumn(col);
                           mergeRange.setEndColumn(endCol - 1);
                        } else {
                           for (int k = this.cellBuffer2.size() - 1; k >= 0; --k) {
                              int index = this.cellBuffer2.get(k);
                              mergeRange = (CellRange)this.cellDrawList.get(index);
                              if (mergeRange.getEndColumn() == col - 1 && row == mergeRange.getStartRow()) {
                                 this.dirty2 = true;
                                 mergeRange.setEndColumn(endCol - 1);
                                 break;
                              }
                           }
                        }
                     } else if (parser.equalsName("noWrap")) {
                        this.borderProps.hasWrap = false;
                        this.borderProps.wrapText = false;
                        val = parser.getAttributeValueINS("val");
                        if (ColorParser.isPresent(val) && "0".equals(val)) {
                           this.borderProps.hasWrap = true;
                           this.borderProps.wrapText = true;
                        }
                     } else if (parser.equalsName("tcFitText")) {
                        this.borderProps.hasFitText = true;
                        this.borderProps.fitText = true;
                     } else if (parser.equalsName("textDirection")) {
                        val = parser.getAttributeValueINS("val");
                        if (ColorParser.isPresent(val)) {
                           if (!"btLr".equals(val) && !"lr".equals(val)) {
                              if (!"tbRlV".equals(val) && !"rlv".equals(val)) {
                                 if (!"tbRl".equals(val) && !"rl".equals(val)) {
                                    if (!"lrTbV".equals(val) && !"tbV".equals(val)) {
                                       if ("tbLrV".equals(val)) {
                                          this.borderProps.hasTextDirection = true;
                                          this.borderProps.textDirection = 7;
                                       }
                                    } else {
                                       this.borderProps.hasTextDirection = true;
                                       this.borderProps.textDirection = 4;
                                    }
                                 } else {
                                    this.borderProps.hasTextDirection = true;
                                    this.borderProps.textDirection = 3;
                                 }
                              } else {
                                 this.borderProps.hasTextDirection = true;
                                 this.borderProps.textDirection = 1;
                              }
                           } else {
                              this.borderProps.hasTextDirection = true;
                              this.borderProps.textDirection = 2;
                           }
                        }
                     } else if (parser.equalsName("extLst")) {
                        int depth;
                        while (parser.next() != 3 || !parser.equalsName("extLst")) {
                           if (parser.getEventType() == 2 && parser.equalsName("ext")) {
                              while (parser.next() != 3 || !parser.equalsName("ext")) {
                                 if (parser.getEventType() == 2 && parser.equalsName("tcDH")) {
                                    depth = NumberParser.parseIntOr(parser.getAttributeValueINS("val"), 0);
                                    if (depth > 0 && depth <= 7) {
                                       this.cellGrid.setCellAttributeRange(row, col, 16270, depth);
                                    }
                                 }
                              }
                           }
                        }
                     } else if (parser.equalsName("tcPrChange")) {
                        parser.skipSubTree();
                     }
                  }
               }
               continue;
            }

            if (parser.equalsName("tbl")) {
               if (inTcPr) {
                  if (vMergeActive) {
                     if (!ColorParser.isPresent(vMergeVal) || !"restart".equals(vMergeVal)) {
                        CellRange above = null;
                        boolean continuesAbove = false;

                        for (int k = this.cellBuffer2.size() - 1; k >= 0; --k) {
                           int index = this.cellBuffer2.get(k);
                           above = (CellRange)this.cellDrawList.get(index);
                           if (above.getEndRow() == row - 1 && col == above.getStartColumn()) {
                              continuesAbove = true;
                              break;
                           }
                        }

                        if (continuesAbove) {
                           this.dirty2 = true;
                           mergeRange = above;
                           endCol = mergeRange.getEndColumn() + 1;
                           mergeRange.setEndRow(row);
                        } else if (!this.dirty2) {
                           startsMerge = true;
                           if (mergeRange == null) {
                              mergeRange = new CellRange();
                              mergeRange.setStartColumn(col);
                              mergeRange.setEndColumn(endCol - 1);
                           }

                           mergeRange.setStartRow(row);
                           mergeRange.setEndRow(endRow - 1);
                        }
                     } else {
                        startsMerge = true;
                        if (mergeRange == null) {
                           mergeRange = new CellRange();
                           mergeRange.setStartColumn(col);
                           mergeRange.setEndColumn(endCol - 1);
                        }

                        mergeRange.setStartRow(row);
                        mergeRange.setEndRow(endRow - 1);
                     }
                  }

                  if (!hasWidth && this.clipRegion != null && endCol <= this.clipRegion.size() && !this.hasPercentWidth) {
                     int total = 0;

                     for (int k = col; k < endCol; ++k) {
                        total += this.clipRegion.get(k);
                     }

                     this.cellGrid.setCellAttributeRange(row, col, 16265, total);
                  }

                  if (mergeRange != null) {
                     this.borderProps.hasMerge = true;
                     this.borderProps.merged = true;
                     if (!this.dirty2) {
                        if (startsMerge) {
                           this.cellBuffer2.add(this.cellDrawList.size());
                        }

                        this.cellDrawList.add(mergeRange);
                     }
                  }

                  int styleIndex = this.cellFormatter.addStyle(this.borderProps);

                  for (int k = col; k < endCol; ++k) {
                     Cell cellObj = (Cell)this.cellGrid.getCellObject(row, k);
                     if (cellObj == null) {
                        cellObj = new Cell();
                     }

                     this.cellGrid.setCellObject(row, k, cellObj.withStyle(styleIndex));
                  }

                  this.attrMap.update(endCol);
               }

               synchronized (this.context) {
                  this.parseTable(parser);
                  inTcPr = false;
                  continue;
               }
            }

            if (!vMergeActive || vMergeVal != null) {
               this.handleElement(parser);
            }
         }
      }

      if (this.styleBorders && !this.inheritTableBorders) {
         if (!hasCellBorders && columnNumber != 1 && columnNumber != columnTotal && columnTotal != 1 && row != 0 && this.borderStyleCodes[5] == this.borderStyleCodes[1] && this.cellBordersSet[5]) {
            this.borderProps.hasLeftBorder = true;
            this.borderProps.leftBorderStyle = this.borderStyleCodes[5];
            this.borderProps.leftBorderWidth = this.borderSpacings[5];
            this.borderProps.leftBorderColor = this.cellColors[5];
         }
      } else if (this.inheritTableBorders) {
         if (!hasCellBorders) {
            this.borderProps.topBorderStyle = -2;
            this.borderProps.leftBorderStyle = -2;
            this.borderProps.bottomBorderStyle = -2;
            this.borderProps.rightBorderStyle = -2;
            if (columnNumber == 1 || columnNumber == columnTotal || columnTotal == 1) {
               if (row == 1) {
                  this.borderProps.hasTopBorder = true;
                  this.borderProps.topBorderStyle = this.borderStyles[0];
                  this.borderProps.topBorderWidth = this.borderWidths[0];
                  this.borderProps.topBorderColor = this.borderColors[0];
               }

               if (this.boldFlags[1]) {
                  this.borderProps.hasLeftBorder = true;
                  this.borderProps.leftBorderStyle = this.borderStyles[1];
                  this.borderProps.leftBorderWidth = this.borderWidths[1];
                  this.borderProps.leftBorderColor = this.borderColors[1];
               }

               this.borderProps.hasRightBorder = true;
               this.borderProps.rightBorderStyle = this.borderStyles[3];
               this.borderProps.rightBorderWidth = this.borderWidths[3];
               this.borderProps.rightBorderColor = this.borderColors[3];
            }

            this.borderProps.hasTopBorder = true;
            this.borderProps.topBorderStyle = this.borderStyles[4];
            this.borderProps.topBorderWidth = this.borderWidths[4];
            this.borderProps.topBorderColor = this.borderColors[4];
            if (columnTotal != 1) {
               this.borderProps.hasLeftBorder = true;
               this.borderProps.leftBorderStyle = this.borderStyles[5];
               this.borderProps.leftBorderWidth = this.borderWidths[5];
               this.borderProps.leftBorderColor = this.borderColors[5];
            }

            if (this.borderStyles[4] == -2 && this.borderWidths[4] == 0.25 || this.borderWidths[4] == this.borderWidths[2]) {
               this.borderProps.hasBottomBorder = true;
               this.borderProps.bottomBorderStyle = this.borderStyles[4];
               this.borderProps.bottomBorderWidth = this.borderWidths[4];
               this.borderProps.bottomBorderColor = this.borderColors[4];
            }

            if (columnTotal != columnNumber && this.borderStyles[5] == this.borderStyles[3]) {
               this.borderProps.hasRightBorder = true;
               this.borderProps.rightBorderStyle = this.borderStyles[5];
               this.borderProps.rightBorderWidth = this.borderWidths[5];
               this.borderProps.rightBorderColor = this.borderColors[5];
            }
         } else {
            if (!this.borderProps.hasLeftBorder) {
               this.borderProps.hasLeftBorder = true;
               if (col == 0 && this.boldFlags[1]) {
                  this.borderProps.leftBorderStyle = this.borderStyles[1];
                  this.borderProps.leftBorderWidth = this.borderWidths[1];
                  this.borderProps.leftBorderColor = this.borderColors[1];
               } else if (this.boldFlags[4]) {
                  this.borderProps.leftBorderStyle = this.borderStyles[4];
                  this.borderProps.leftBorderWidth = this.borderWidths[4];
                  this.borderProps.leftBorderColor = this.borderColors[4];
               }
            }

            if (!this.borderProps.hasRightBorder) {
               this.borderProps.hasRightBorder = true;
               if (col - 1 == columnTotal) {
                  this.borderProps.hasRightBorder = true;
                  this.borderProps.rightBorderStyle = this.borderStyles[5];
                  this.borderProps.rightBorderWidth = this.borderWidths[5];
                  this.borderProps.rightBorderColor = this.borderColors[5];
               }
            }
         }
      }

      if (inTcPr) {
         if (vMergeActive) {
            if (!ColorParser.isPresent(vMergeVal) || !"restart".equals(vMergeVal)) {
               CellRange above = null;
               boolean continuesAbove = false;

               for (int k = this.cellBuffer2.size() - 1; k >= 0; --k) {
                  int index = this.cellBuffer2.get(k);
                  above = (CellRange)this.cellDrawList.get(index);
                  if (above.getEndRow() == row - 1 && col == above.getStartColumn()) {
                     continuesAbove = true;
                     break;
                  }
               }

               if (continuesAbove) {
                  this.dirty2 = true;
                  mergeRange = above;
                  endCol = mergeRange.getEndColumn() + 1;
                  mergeRange.setEndRow(row);
               } else if (!this.dirty2) {
                  startsMerge = true;
                  if (mergeRange == null) {
                     mergeRange = new CellRange();
                     mergeRange.setStartColumn(col);
                     mergeRange.setEndColumn(endCol - 1);
                  }

                  mergeRange.setStartRow(row);
                  mergeRange.setEndRow(endRow - 1);
               }
            } else {
               startsMerge = true;
               if (mergeRange == null) {
                  mergeRange = new CellRange();
                  mergeRange.setStartColumn(col);
                  mergeRange.setEndColumn(endCol - 1);
               }

               mergeRange.setStartRow(row);
               mergeRange.setEndRow(endRow - 1);
            }
         }

         if (!hasWidth && this.clipRegion != null && endCol <= this.clipRegion.size() && !this.hasPercentWidth) {
            int total = 0;

            for (int k = col; k < endCol; ++k) {
               total += this.clipRegion.get(k);
            }

            this.cellGrid.setCellAttributeRange(row, col, 16265, total);
         }

         if (mergeRange != null) {
            this.borderProps.hasMerge = true;
            this.borderProps.merged = true;
            if (!this.dirty2) {
               if (startsMerge) {
                  this.cellBuffer2.add(this.cellDrawList.size());
               }

               this.cellDrawList.add(mergeRange);
            }
         }

         int styleIndex = this.cellFormatter.addStyle(this.borderProps);

         for (int k = col; k < endCol; ++k) {
            Cell cellObj = (Cell)this.cellGrid.getCellObject(row, k);
            if (cellObj == null) {
               cellObj = new Cell();
            }

            this.cellGrid.setCellObject(row, k, cellObj.withStyle(styleIndex));
         }

         this.attrMap.update(endCol);
      }

      return col;
   }
}
