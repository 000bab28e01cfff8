package app.style.model;

import game.commonkit.ColorUtil;
import game.commonkit.CellAttributes3;
import emo.doors.DoorData;
import emo.doors.AttrTable;
import emo.spreadsheet.Cell;
import emo.spreadsheet.AttributeStore;
import emo.spreadsheet.SheetContent;
import emo.uof.handlers.NameUtils;
import app.base.model.defaults.DefaultValues;

import app.attrs.AttributeSet2;
import app.attrs.RowSpanElement;
import app.numfmt.NumberParser;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.Relationships;
import app.drawing.reader.ObjectLayouter;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.hyperlink.dialog.BorderState;
import app.xml.nodes.NodeListParser;
import app.border2.TableHelper;
import app.export.html.ColorParser;
import doc.parse.rtf.ShapeNode;

import java.awt.Color;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;
import org.kxml2.io.XmlPullParser;

// Table reading in the DrawingSink class: cell margins, the column grid, rows,
// row properties and cells, including rows and cells wrapped in content controls.
// Members used here and declared elsewhere in the class:
//   protected void skipSdt(XmlPullParser parser) throws Exception
//   private void handleElement(XmlPullParser parser) throws Exception
//   private XmlNode findParagraphElement(int position, LinkedList list, int depth) throws Exception
//   private void endSdt(int depth)
//   private void parseSdtPr(XmlPullParser parser) throws Exception
//   protected void endParagraph()
//   protected ShapeNode newLineBufferWith(AttributeSet2 attrSet)
//   private void syncLineState()
//   private int parseTableCell(XmlPullParser parser, int startCol, int colIndex, int spanIdx, int rowIdx, int startCount, boolean styleRow) throws Exception
//   private void applyBorderFlags(StyleEntry rowStyle, int rowIdx)
//   private void readBorderElement(XmlPullParser parser, int side, EffectStyle effect)
//   private void readMarginsInto(XmlPullParser parser, CellStyle2 style, String s1) throws Exception
//   private void fixAutoBorders(int startCol, int colIndex, int spanIdx, int rowIdx)
//   private int readShading(XmlPullParser parser)
public class DrawingSink {

  public DrawingContext context;

  protected DoorData docModel;

  protected AttrStyleManager tableModel;

  protected AttrTable docModel2;

  protected Relationships currentContainer;

  private Relationships columnScroller;

  protected long position;

  protected long endOffset;

  private boolean inMainStory;

  protected ShapeNode textState = new ShapeNode();

  private StyleSet commentSource2;

  private boolean firstRowFlag;

  private Vector firstRowStack = new Vector();

  private boolean flagA;

  private Vector cellKeys = new Vector();

  private boolean dirty;

  /** Shading attribute for cells, created on first use (-1 = not yet created) */
  private int anchorIndex = -1;

  private int bookmarkCount;

  /** Column widths of the current table grid (in *50 units) */
  private IntList clipRegion;

  private AttributeStore cellFormatter;

  private int count;

  private IntList attrMap = new IntList();

  private IntList cacheN = new IntList();

  private SheetContent cellGrid;

  private DoorData bufferSink;

  private int rowLimit = 251;

  private CellStyle2 cellStyle;

  private boolean dirty2;

  private Hashtable attrMap2 = new Hashtable();

  private int tableStyleIndex;

  protected long auxPos = 5764607523034234880L;

  protected BulletSettings styleResolver;

  private int blockCount;

  private Vector fieldStack = new Vector();

  private Vector bookmarkTexts = new Vector();

  private Hashtable bookmarkStarts = new Hashtable();

  private Hashtable bookmarkEnds = new Hashtable();

  private Vector borders = new Vector();

  private Vector columnRanges = new Vector();

  private BorderState activeField;

  private Vector cellRuns = new Vector();

  private IntList dirtyBounds = new IntList();

  private int fieldIndex;

  private Vector cellNodes = new Vector();

  private Vector linkStarts = new Vector();

  private Hashtable fonts = new Hashtable();

  private IntList columnWidths = new IntList();

  private IntList cellBorderState = new IntList();

  private int tableStartY;

  private int cellIndex;

  /** SDT nesting depth */
  private int sdtDepth;

  private Vector contentStack2 = new Vector();

  private boolean[] boldFlags;

  private int[] borderStyles;

  private float[] borderWidths;

  private Color[] borderColors;

  private int[] borderStyleCodes;

  private boolean borderOverride;

  private boolean checkBorderCodes;

  private boolean rowHasCells;
  private NodeListParser backgroundStyle;
  private Vector contentStack = new Vector();

  /** Reads the table cell margins (<w:tblCellMar>) */
  private void parseCellMargins(XmlPullParser parser) throws Exception {
      // Event 2 is a start tag and 3 an end tag. The loop runs until the closing tblCellMar tag.
      while (parser.next() != 3 || !parser.equalsName("tblCellMar")) {
          if (parser.getEventType() != 2)
              continue;

          if (parser.equalsName("top"))
              applyCellMargin(parser, 0);
          else if (parser.equalsName("left") || parser.equalsName("start"))
              applyCellMargin(parser, 1);
          else if (parser.equalsName("bottom"))
              applyCellMargin(parser, 2);
          else if (parser.equalsName("right") || parser.equalsName("end"))
              applyCellMargin(parser, 3);
      }
  }

  /**
   * Apply a cell margin value (<w:top>/<w:left>/<w:bottom>/<w:right>).
   * Sets the value in the DoorData attributes (as *50 twips units),
   * clamping it to 0..31680.
   *
   * @param parser current XML parser
   * @param side 0=top, 1=left, 2=bottom, 3=right
   */
  private void applyCellMargin(XmlPullParser parser, int side) {
      String type = parser.getAttributeValueINS("type");
      // Only dxa widths are taken. Any other type, or a missing one, leaves the table margin for
      // that side unset.
      if (!ColorParser.hasText(type) || !"dxa".equals(type))
          return;

      String width = parser.getAttributeValueINS("w");
      if (!ColorParser.hasText(width))
          return;

      int value;
      // Strict documents give a decimal value scaled by 20 here; for example, "5.4" gives 108.
      // Transitional documents give a plain integer.
      if (context.strictNamespace)
          value = (int) (ColorParser.parseFloat(width, 0.0f) * 20.0f);
      else
          value = NumberParser.parseInt(width, 0);

      if (value > 31680)
          value = 31680;
      else if (value < 0)
          value = 0;

      // The clamp keeps the product within int range: 31680 * 50 = 1,584,000. For example, 108
      // gives 5400.
      int twips50 = value * 50;

      // Keys under 203 run top=1, bottom=2, left=3, right=4, not in the side order. readCell reads
      // the same keys.
      if (side == 0)
          bufferSink.setAt(203, 1, twips50);
      else if (side == 1)
          bufferSink.setAt(203, 3, twips50);
      else if (side == 2)
          bufferSink.setAt(203, 2, twips50);
      else if (side == 3)
          bufferSink.setAt(203, 4, twips50);
  }

  /** Read <w:tblGrid> — collect the column widths */
  private void readTableGrid(XmlPullParser parser) {
    try {
      // Replaced for every tblGrid, so gridBefore in later rows is checked against this table's
      // grid only.
      clipRegion = new IntList();
      int columnIndex = 0;

      while (parser.next() != 3 || !parser.equalsName("tblGrid")) {
        if (parser.getEventType() == 2) {
          if (parser.equalsName("gridCol")) {
            String value = parser.getAttributeValueINS("w");
            // A gridCol without w is skipped without advancing columnIndex, so the following
            // widths move one column left.
            if (ColorParser.hasText(value)) {

              int width = NumberParser.parseInt(value, 0);
              if (width > 31680)
                width = 31680;
              else if (width < 0)
                width = 0;

              // column width in *50 units
              int columnWidth = width * 50;

              clipRegion.add(columnWidth);

              cellGrid.setColumnAttribute(columnIndex, 16263, columnWidth);

              columnIndex++;
            }
          }
        }
      }
    } catch (Exception ex) {
      // On failure the columns read so far stay in clipRegion and on the cell grid.
      ObjectLayouter.logException(ex);
    }
  }

  /** Read <w:tr> element */
  private void readTableRow(XmlPullParser parser, int rowIndex, Vector cellValues) {
    try {

      // per-row border state, eight entries
      boldFlags = new boolean[8];
      // New arrays for every row, so border state never carries over from the previous row.
      // borderStyles starts at -2 in every entry rather than 0.
      borderStyles = new int[8];
      Arrays.fill(borderStyles, -2);

      borderWidths = new float[8];
      borderColors = new Color[8];

      borderOverride = false;

      Vector cellKeyVector = new Vector();

      // row defaults
      cellGrid.setRowAttribute(rowIndex, 16260, 0);
      // Written before trPr is read so that its values overwrite them. A row without trHeight
      // keeps height 0 and no exact rule.
      cellGrid.setRowAttribute(rowIndex, 16269, 0);
      cellGrid.setRowAttribute(rowIndex, 16261, 1);

      if (commentSource2 != null) {
        applyBorderFlags(commentSource2.baseStyle, rowIndex);
      }

      StyleEntry headerStyle = null;
      boolean isFirstRow = false;
      AttributeSet2 rowAttributes = new AttributeSet2(DefaultValues.DEFAULT);
      CellStyle2 styleElement = null;
      int cellIndex = 0;
      int arrayCount = 0;

      while (parser.next() != 3 || !parser.equalsName("tr")) {
        if (parser.getEventType() != 2)
          continue;

        if (parser.equalsName("trPr")) {
          headerStyle = readRowProperties(parser, rowIndex, rowAttributes);
          if (headerStyle != null) {
            // The && binds tighter than ||. A non-null headerStyle comes only from a cnfStyle read
            // while commentSource2 was non-null, so the dereference here needs no check.
            isFirstRow = firstRowFlag && headerStyle.equals(commentSource2.extraStyle1)
                || (flagA && headerStyle.equals(commentSource2.extraStyle2));
          }
          continue;
        } else if (parser.equalsName("tc")) {

          rowHasCells = true;

          // Numbering is 1-based, and this local shadows the field of the same name.
          cellIndex++;

          // position at which the cell starts
          cellKeyVector.addElement(inMainStory ? endOffset : auxPos);

          readCell(parser, rowIndex, arrayCount, cellIndex, 0, headerStyle, isFirstRow, styleElement);
          continue;
        } else if (parser.equalsName("tblPrEx")) {
          // Read row property exceptions
          styleElement = readRowPropertyExceptions(parser, rowIndex == 0);
          continue;
        }
        // content control unwrapping
        else if (parser.equalsName("sdt")) {
          readSdtCells(parser, rowIndex, headerStyle, isFirstRow,
              styleElement, cellKeyVector);
          continue;
        }
        handleElement(parser);
      }
      // A row with no tc, either direct or inside an sdt, adds no entry to cellValues and no row
      // mark.
      if (!rowHasCells)
        return;

      // After the n cell start positions, the row end and the position after it are appended, so
      // the vector holds n + 2 keys.
      long posColn = inMainStory ? endOffset : auxPos;
      cellKeyVector.addElement(posColn);
      cellKeyVector.addElement(posColn + 1);

      // Add cell positions of this row to the caller's vector
      cellValues.addElement(cellKeyVector);

      textState = newLineBufferWith(rowAttributes);
      textState.count = count;

      // Accounts for the row-end mark just created from rowAttributes.
      position++;
      syncLineState();

      // attrMap size is the column after the row's last cell; the row style is attached there.
      int n2 = attrMap.size();

      int n = tableModel.createAttributeIndex(-1, 268435468);
      // Covers the single position before rowLimit, which is the row-end mark.
      RowSpanElement v2 = new RowSpanElement(bufferSink, rowLimit - 1, rowLimit, n, (short) 10000);

      TableHelper.setCellValueStyle(cellGrid, rowIndex, n2, v2);

      // cacheN keeps the widest row seen. attrMap is emptied so that the next row starts at column
      // 0, unless it has gridBefore.
      cacheN.setSize(Math.max(cacheN.size(), attrMap.size()));
      attrMap.setSize(0);

    } catch (Exception ex) {
      ObjectLayouter.logException(ex);
    }
  }

  /** Read rows wrapped in a content control */
  private void readSdtRows(XmlPullParser parser, Vector cellValues) throws Exception {

    // The outermost sdt creates the shared reader and nested sdts reuse it. It is set back to null
    // when the depth returns to 0, so the next top-level sdt starts fresh.
    if (backgroundStyle == null) {
      backgroundStyle = new NodeListParser(parser, "sdt");
    }
    if (backgroundStyle != null) {
      LinkedList nodes = backgroundStyle.getNodes();

      while (backgroundStyle.next() != 3 || !backgroundStyle.equalsName("sdt")) {
        if (backgroundStyle.getEventType() != 2)
          continue;

        if (backgroundStyle.equalsName("sdtPr")) {
          parseSdtPr(backgroundStyle);
        }
        // sdtEndPr: merge its run properties into a copy of the innermost sdt's properties
        else if (backgroundStyle.equalsName("sdtEndPr")) {
          AttributeSet2 sdtPrRPr = new AttributeSet2(DefaultValues.DEFAULT);

          styleResolver.parseRunProperties(backgroundStyle, sdtPrRPr, false, true);

          if (sdtPrRPr != null) {

            // The entry at sdtDepth - 1 is taken out and a merged copy appended, so the stored set
            // itself is not changed by the merge.
            AttributeSet2 ppSet = ((AttributeSet2) contentStack2.remove(sdtDepth - 1)).copy();
            SprmUtil.merge(ppSet, sdtPrRPr);

            contentStack2.addElement(ppSet);
          }

        } else if (backgroundStyle.equalsName("sdtContent")) {

          contentStack.addElement(findParagraphElement(backgroundStyle.getPosition(), nodes, backgroundStyle.getCurrentNode().getEndIndex()));

          // Loop through children
          while (backgroundStyle.next() != 3 || !backgroundStyle.equalsName("sdtContent")) {
            if (backgroundStyle.getEventType() != 2)
              continue;

            if (backgroundStyle.equalsName("tr")) {

              // Rows inside sdts take their index from bookmarkCount, which advances once per tr.
              readTableRow(backgroundStyle, bookmarkCount++, cellValues);

            } else if (backgroundStyle.equalsName("sdt")) {
              readSdtRows(backgroundStyle, cellValues);
            } else {
              handleElement(backgroundStyle);
            }
          }

          endSdt(2);

          if (sdtDepth == 0) {

            // The loop exits by break rather than at the sdt end tag. When the reader is still
            // more than two levels past its position, the rest of the sdt is skipped.
            if (backgroundStyle.getNestingDepth() - backgroundStyle.getPosition() > 2) {
              skipSdt(backgroundStyle);
            }

            backgroundStyle = null;
            break;
          }

        }

      } // end while
    }
  }

  /** Read cells from sdt structures */
  private void readSdtCells(XmlPullParser parser, int rowIndex, StyleEntry headerStyle, boolean isFirstRow,
    CellStyle2 styleElement, Vector cellKeyVector) throws Exception {

    if (backgroundStyle == null) {
      backgroundStyle = new NodeListParser(parser, "sdt");
    }
    if (backgroundStyle != null) {

      LinkedList nodes = backgroundStyle.getNodes();

      while (backgroundStyle.next() != 3 || !parser.equalsName("sdt")) {
        if (backgroundStyle.getEventType() != 2)
          continue;

        if (backgroundStyle.equalsName("sdtPr")) {
          parseSdtPr(backgroundStyle);
        }
        // sdtEndPr: merge its run properties into a copy of the innermost sdt's properties
        else if (backgroundStyle.equalsName("sdtEndPr")) {
          AttributeSet2 sdtPrRPr = new AttributeSet2(DefaultValues.DEFAULT);

          styleResolver.parseRunProperties(backgroundStyle, sdtPrRPr, false, true);

          if (sdtPrRPr != null) {
            AttributeSet2 ppSet = ((AttributeSet2) contentStack2.remove(sdtDepth - 1)).copy();
            SprmUtil.merge(ppSet, sdtPrRPr);

            contentStack2.addElement(ppSet);
          }

        } else if (backgroundStyle.equalsName("sdtContent")) {

          contentStack.addElement(findParagraphElement(backgroundStyle.getPosition(), nodes, backgroundStyle.getCurrentNode().getEndIndex()));

          // Loop through children
          while (backgroundStyle.next() != 3 || !backgroundStyle.equalsName("sdtContent")) {
            if (backgroundStyle.getEventType() != 2)
              continue;

            if (backgroundStyle.equalsName("tc")) {
              rowHasCells = true;

              // position at which the cell starts
              cellKeyVector.addElement(inMainStory ? endOffset : auxPos);

              // Cells inside an sdt are read with column and span arguments of 0.
              readCell(backgroundStyle, rowIndex, 0, 0, 0, headerStyle, isFirstRow, styleElement);
            } else if (backgroundStyle.equalsName("sdt")) {
              readSdtCells(backgroundStyle, rowIndex, headerStyle, isFirstRow, styleElement,
                  cellKeyVector);
            } else {
              handleElement(backgroundStyle);
            }

          }

          endSdt(0);

          if (sdtDepth == 0) {
            if (backgroundStyle.getNestingDepth() - backgroundStyle.getPosition() > 2) {

              skipSdt(backgroundStyle);
            }

            backgroundStyle = null;
            break;
          }

        }

      } // end while
    }
  }

  /** Read <w:tblPrEx> row-specific property overrides */
  private CellStyle2 readRowPropertyExceptions(XmlPullParser parser, boolean tableHeader) throws Exception {

    CellStyle2 style = null;
    EffectStyle borders = null;

    // Returns null when tblPrEx has no borders, margins or shading, so readCell merges nothing for
    // the row.
    while (parser.next() != 3 || !parser.equalsName("tblPrEx")) {
      if (parser.getEventType() == 2) {

        if (parser.equalsName("tblBorders")) {
          if (borders == null) {
            borders = new EffectStyle(docModel);
          }
          borderOverride = true;
          readBorders(parser, borders, tableHeader, "tblBorders");

          if (checkBorderCodes) {

            int n = borderStyleCodes.length;
            for (int ii = 0; ii < n; ii++) {

              // check each border code
              if (borderStyleCodes[ii] != borderStyles[ii]) {
                break;
              }
              // borderOverride is cleared only when all eight borderStyleCodes entries equal
              // borderStyles. The loop stops at the first mismatch, and if the array is shorter
              // than eight, index 7 is never reached and the override stays set.
              if (ii == 7) {
                // all eight codes match: no override
                borderOverride = false;
              }
            }
          }
        }

        // Cell margin override
        else if (parser.equalsName("tblCellMar")) {
          if (borders == null) {
            borders = new EffectStyle(docModel);
          }
          readMarginsInto(parser, borders, "tblCellMar");
        }

        // Shading override
        else if (parser.equalsName("shd")) {
          if (borders == null) {
             borders = new EffectStyle(docModel);
          }
          borders.shadingIndex = readShading(parser);

          // The shading index from readShading is used only when it is 0 or greater.
          if (borders.shadingIndex > -1) {
            borders.hasShading = true;
          }
        }
      }
    }

    style = borders;

    return style;
  }

  /** Generic border reader (for tblBorders and the like) */
  private void readBorders(XmlPullParser parser, EffectStyle border, boolean firstRow, String endTag) throws Exception {

    while (parser.next() != 3 || !parser.equalsName(endTag)) {
      if (parser.getEventType() != 2)
        continue;

      // Only these six names are read; start and end are ignored here, unlike in the margins.
      if (parser.equalsName("top"))
        readBorderElement(parser, 0, border);
      else if (parser.equalsName("left"))
        readBorderElement(parser, 1, border);
      else if (parser.equalsName("bottom"))
        readBorderElement(parser, 2, border);
      else if (parser.equalsName("right"))
        readBorderElement(parser, 3, border);
      else if (parser.equalsName("insideH"))
        readBorderElement(parser, 4, border);
      else if (parser.equalsName("insideV"))
        readBorderElement(parser, 5, border);
    }
  }

  /**
   * Read row properties (trPr element): conditional style, height,
   * splitting, skipped grid columns, header repeat, hidden and revisions.
   *
   * @return the conditional table style applied to the row, or null
   */
  private StyleEntry readRowProperties(XmlPullParser parser, int rowIndex, AttributeSet2 rowAttributes) {
    try {
      StyleEntry currentStyle = null;
      while (parser.next() != 3 || !parser.equalsName("trPr")) {
        if (parser.getEventType() != 2)
          continue;

        // Conditional formatting flags
        if (commentSource2 != null && parser.equalsName("cnfStyle")) {
          // In strict documents each cnfStyle attribute set to "1" adds one decimal digit, so the
          // value matches the twelve-digit val of transitional documents read as a decimal long.
          // For example, firstRow alone gives 100000000000, the same as val="100000000000". A val
          // that does not parse leaves 0.
          long flagValue = 0;
          if (context.strictNamespace) {
            // Read out all flag attributes
            String flag;
            flag = parser.getAttributeValueINS("firstRow");
            if (ColorParser.hasText(flag) && "1".equals(flag)) {
              flagValue += 100000000000L;
            }
            flag = parser.getAttributeValueINS("lastRow");
            if (ColorParser.hasText(flag) && "1".equals(flag)) {
              flagValue += 10000000000L;
            }
            flag = parser.getAttributeValueINS("firstColumn");
            if (ColorParser.hasText(flag) && "1".equals(flag)) {
              flagValue += 1000000000;
            }
            flag = parser.getAttributeValueINS("lastColumn");
            if (ColorParser.hasText(flag) && "1".equals(flag)) {
              flagValue += 100000000;
            }
            flag = parser.getAttributeValueINS("oddVBand");
            if (ColorParser.hasText(flag) && "1".equals(flag)) {
              flagValue += 10000000;
            }
            flag = parser.getAttributeValueINS("evenVBand");
            if (ColorParser.hasText(flag) && "1".equals(flag)) {
              flagValue += 1000000;
            }
            flag = parser.getAttributeValueINS("oddHBand");
            if (ColorParser.hasText(flag) && "1".equals(flag)) {
              flagValue += 100000;
            }
            flag = parser.getAttributeValueINS("evenHBand");
            if (ColorParser.hasText(flag) && "1".equals(flag)) {
              flagValue += 10000;
            }
            flag = parser.getAttributeValueINS("firstRowFirstColumn");
            if (ColorParser.hasText(flag) && "1".equals(flag)) {
              flagValue += 1000;
            }
            flag = parser.getAttributeValueINS("firstRowLastColumn");
            if (ColorParser.hasText(flag) && "1".equals(flag)) {
              flagValue += 100;
            }
            flag = parser.getAttributeValueINS("lastRowFirstColumn");
            if (ColorParser.hasText(flag) && "1".equals(flag)) {
              flagValue += 10;
            }
            flag = parser.getAttributeValueINS("lastRowLastColumn");
            if (ColorParser.hasText(flag) && "1".equals(flag)) {
              flagValue += 1;
            }
          } else {
            String flag = parser.getAttributeValueINS("val");
            if (ColorParser.hasText(flag)) {
              try {
                flagValue = Long.parseLong(flag);
              } catch (Exception ex) {
              }
            }
          }

          // Only a value with exactly one of these four flags selects a style. Combined flags such
          // as firstRow plus firstColumn (101000000000) select none, and the row keeps the base
          // style.
          if (flagValue == (100000000000L)) {
            // First row style from the table style
            if (commentSource2.extraStyle1 != null) {
              applyBorderFlags(commentSource2.extraStyle1, rowIndex);
              currentStyle = commentSource2.extraStyle1;
            }
          } else if (flagValue == (10000000000L)) {
            // Last row style from the table style
            if (commentSource2.extraStyle2 != null) {
              applyBorderFlags(commentSource2.extraStyle2, rowIndex);
              currentStyle = commentSource2.extraStyle2;
            }
          } else if (flagValue == (100000L)) {
            // Odd horizontal band style from the table style
            if (commentSource2.extraStyle7 != null) {
              applyBorderFlags(commentSource2.extraStyle7, rowIndex);
              currentStyle = commentSource2.extraStyle7;
            }
          } else if (flagValue == (10000L)) {
            // Even horizontal band style from the table style
            if (commentSource2.extraStyle8 != null) {
              applyBorderFlags(commentSource2.extraStyle8, rowIndex);
              currentStyle = commentSource2.extraStyle8;
            }
          }
        }

        // Row height
        else if (parser.equalsName("trHeight")) {
          int hRule = 0;

          String val = parser.getAttributeValueINS("hRule");
          if (ColorParser.hasText(val) && "exact".equals(val)) {

            hRule = 1;
          }

          val = parser.getAttributeValueINS("val");
          if (ColorParser.hasText(val)) {

            int px = NumberParser.parseInt(val, 0);

            px = styleResolver.clampOffset(px, 31680);

            // a negative height toggles the exact rule
            if (px < 0) {
              // For example, val="-300" with no exact rule becomes an exact height of 300, stored
              // as 15000. The same value with hRule="exact" turns the exact rule off.
              hRule = (hRule != 0) ? 0 : 1;
              px = -px;
            }

            if (hRule != 0) {

              // This only ever sets the exact flag. The 0 comes from the row defaults written
              // before trPr is read.
              cellGrid.setRowAttribute(rowIndex, 16269, 1);
            }
            // height in *50 units
            cellGrid.setRowAttribute(rowIndex, 16260, px * 50);

          }
        }

        // Row may not break across pages
        else if (parser.equalsName("cantSplit")) {
          String val = parser.getAttributeValueINS("val");
          if (ColorParser.hasText(val) && !NameUtils.isFalse(val)) {

            cellGrid.setRowAttribute(rowIndex, 16261, 1);

          } else {
            cellGrid.setRowAttribute(rowIndex, 16261, 0);

          }
        }

        // Grid columns skipped before the first cell
        else if (parser.equalsName("gridBefore")) {
          String val = parser.getAttributeValueINS("val");
          if (ColorParser.hasText(val)) {
            int i = NumberParser.parseInt(val, 0);
            // gridBefore counts columns of the table grid
            if (i > 0 && clipRegion != null) {
              // The skipped columns are reserved by growing attrMap, so the row's first cell lands
              // after them. This is capped at the grid's column count and ignored before any
              // tblGrid has been read.
              attrMap.setSize(Math.min(i, clipRegion.size()));
            }

          }
        } else if (parser.equalsName("tblHeader")) {
          // Repeat as header row
          cellGrid.setRowAttribute(rowIndex, 16262, 1);
        } else if (parser.equalsName("hidden")) {

          tableModel.setHidden(rowAttributes, true);
        }

        // Tracked row insertion / deletion
        else if (parser.equalsName("ins")) {

          tableModel.setRevision(rowAttributes, styleResolver.createRevision(parser, 1, rowAttributes));
        } else if (parser.equalsName("del")) {

          tableModel.setRevision(rowAttributes, styleResolver.createRevision(parser, 2, rowAttributes));
        }

      }

      return currentStyle;
    } catch (Exception ex) {
      ObjectLayouter.logException(ex);
    }

    // On failure any conditional style found earlier is dropped. Row attributes already written to
    // the grid stay.
    return null;
  }

  /** Read and parse cell (<w:tc>) */
  private void readCell(XmlPullParser parser, int rowIndex, int rowWidth, int columnIndex, int spanIndex,
      StyleEntry headerStyle, boolean isFirstRow, CellStyle2 styleElement) {
    try {

      // Snapshot of rowLimit. parseTableCell moves rowLimit down as it adds content, so count <
      // rowLimit afterwards means the cell produced content, and count == rowLimit means it
      // produced none.
      int count = rowLimit;

      // current cell position in the row
      int n2 = attrMap.size();

      if (cellStyle == null) {
        cellStyle = new CellStyle2(docModel);
      } else {
        cellStyle.reset();
      }

      cellStyle.topAligned = true;

      cellStyle.ignoreTabs = true;

      if (dirty) {

        // Encoded once and reused by every later cell while dirty is set.
        if (anchorIndex == -1)
          anchorIndex = CellAttributes3.encodeEffect(docModel2, 268435479, -1, 0, -1,
              null, null, -1, null, null, 0);

        cellStyle.hasShading = true;
        cellStyle.shadingIndex = anchorIndex;
      }

      // Row property exceptions are merged into the cell style
      if (styleElement != null) {

        // Merge order is row exceptions first, then the table's base style, then the row's
        // conditional style over the base. mergeStyles may return a new object, so cellStyle is
        // reassigned.
        cellStyle = ColorMapReader.mergeStyles(cellStyle, styleElement);

        boolean topOk = true;
        if (bufferSink.getAt(203, 1) == null)
          topOk = cellStyle.marginTop == 0;
        else
          topOk = ColorUtil.valueOf(cellStyle.marginTop).equals(bufferSink.getAt(203, 1));

        boolean leftOk = true;
        // With no table margin stored for this side, the default is compared instead: 0 for top
        // and bottom, and 5400 for left and right (108 twips times 50).
        if (bufferSink.getAt(203, 3) == null)
          leftOk = cellStyle.marginLeft == 5400;
        else
          leftOk = ColorUtil.valueOf(cellStyle.marginLeft).equals(bufferSink.getAt(203, 3));

        boolean bottomOk = true;
        if (bufferSink.getAt(203, 2) == null)
          bottomOk = cellStyle.marginBottom == 0;
        else
          bottomOk = ColorUtil.valueOf(cellStyle.marginBottom).equals(bufferSink.getAt(203, 2));

        boolean rightOk = true;
        if (bufferSink.getAt(203, 4) == null)
          rightOk = cellStyle.marginRight == 5400;
        else
          rightOk = ColorUtil.valueOf(cellStyle.marginRight).equals(bufferSink.getAt(203, 4));

        // a margin set on the cell that differs from the table's
        if ((cellStyle.hasMarginTop && !topOk) || (cellStyle.hasMarginLeft && !leftOk)
            || (cellStyle.hasMarginBottom && !bottomOk)
            || (cellStyle.hasMarginRight && !rightOk)) {

          // Clearing 16267 marks the cell as having its own margins. This happens only when a row
          // exception sets a margin that differs from the table's.
          cellGrid.setCellAttribute(rowIndex, n2, 16267, 0);
        }
      }

      // Overlay the table style (and the row's conditional style, if any)
      if (commentSource2 != null) {
        if (headerStyle != null) {
          cellStyle = ColorMapReader.mergeStyles(cellStyle, ColorMapReader.mergeStyles(commentSource2.baseStyle.fontStyle, headerStyle.fontStyle));
        } else {
          cellStyle = ColorMapReader.mergeStyles(cellStyle, commentSource2.baseStyle.fontStyle);
        }
      }

      // The row index is passed 1-based here, unlike in the other calls.
      fixAutoBorders(rowWidth, columnIndex, spanIndex, rowIndex + 1);

      // Parse cell contents
      n2 = parseTableCell(parser, rowWidth, columnIndex, spanIndex, rowIndex, n2, isFirstRow);

      // If parseTableCell placed no cell at n2, a blank cell with the current style fills the
      // column so that the next cell moves right.
      if (n2 == attrMap.size()) {
        // Add a (blank) cell to the cell grid
        int n = cellFormatter.indexOfStyle(cellStyle);
        cellGrid.setCellObject(rowIndex, n2, new Cell().withStyle(n));
        attrMap.setSize(n2 + 1);
      }

      // End the paragraph if the cell added none
      if (!dirty2 && count == rowLimit) {
        endParagraph();
      }

      // The cell content advanced rowLimit: attach a RowSpanElement over the added range
      if (count < rowLimit) {
        int n = tableModel.createAttributeIndex(-1, 268435468);
        RowSpanElement v2 = new RowSpanElement(bufferSink, count, rowLimit, n, (short) 10000);

        TableHelper.setCellValueStyle(cellGrid, rowIndex, n2, v2);
      }

      // Cleared after every cell, so each cell's check starts fresh.
      dirty2 = false;

    } catch (Exception ex) {
      ObjectLayouter.logException(ex);
    }
  }
}
