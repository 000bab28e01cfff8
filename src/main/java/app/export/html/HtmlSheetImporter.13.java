package app.export.html;

import app.export.biff.CellStore;
import app.export.util.BitFlags;
import app.format2.CellStyle2;
import app.hyperlink.dialog.BorderState;
import sheet.formula.text.FormulaUtil;
import app.value.CellValue;
import game.commonkit.CellPool;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.enative.ENativeMethods;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.text.AttributeSet;
import org.milato.Element;
import org.ixsator.css.WStyleSheet;
import org.ixsator.sax.IProcessor;

import sun.text.IntHashtable;

public class HtmlSheetImporter implements IProcessor, MailCallback {

  SpreadsheetView workbook;

  SheetFlags styleTable;

  private int columnIndex;

  SheetModel2 sheet;

  private CellStore cellFormatter;

  private boolean isHeader;

  int currentRow;

  int col;

  private IntHashtable mergedCells;

  private Vector cache2;

  private HtmlDocumentLoader context;

  Vector pendingTexts;

  Vector pendingStyles;

  Vector cellSpans;

  private Hashtable namedStyles = new Hashtable();

  private Hashtable cssStyles;

  private WStyleSheet styleSheet;

  private Hashtable styleIndexes = new Hashtable();

  private Vector fontFamilies = new Vector();

  int rowSpan;

  private boolean done;

  private AttrTable borderStyle;

  private boolean hasShape;

  private boolean autoFit;

  private int colSpan;

  private Vector cellRects;

  private Vector occupiedRanges;

  private boolean hasImages;

  private IntHashtable dirtyCells;

  private boolean clearedFlag;

  private void commitPending(int stylePoolIndex) {
    Object backupValueOfCell;

    String stringValueOfCell = null;

    CellData stringValue = null;

    ++colSpan;
    backupValueOfCell = null;

    this.hasImages = true;

    // Several text runs become one rich paragraph value. A single run takes its own span style
    // only when there is exactly one style and one span.
    if (this.pendingTexts.size() > 1) {
      backupValueOfCell = this.buildParagraph();
    } else if (this.pendingTexts.size() == 1) {
      if ((this.pendingStyles.size() == 1) && (this.cellSpans.size() == 1)) {
        stringValueOfCell = (String) this.pendingTexts.elementAt(0);
        stylePoolIndex = this.addStyle((CellStyle2) this.cellSpans.get(0));
      } else {
        stringValueOfCell = (String) this.pendingTexts.elementAt(0);
      }
    }
    // The pending buffers are cleared before conversion so the next cell starts empty, even if
    // conversion throws.
    this.pendingTexts.clear();
    this.pendingStyles.clear();
    this.cellSpans.clear();

    if (isNumericLiteral(stringValueOfCell)) {
      double dvalue = this.sheet.parseNumber(stringValueOfCell, this.sheet, 1);
      // Values over 9.9999999999E10 and fractions such as ".5" or "0.5" are kept as the original
      // text, so long digit strings such as account numbers are not turned into a rounded double.
      if ((isLeadingZeroFraction(stringValueOfCell)) || (dvalue > 9.9999999999E10D)) {
        backupValueOfCell = stringValueOfCell;
      } else if ((long) (dvalue) == dvalue) {
        backupValueOfCell = new Double(dvalue);
      } else {
        backupValueOfCell = new Double(dvalue);
      }
    } else if ((backupValueOfCell == null) && (stringValueOfCell != null)) {
      Double dbacup = this.sheet.parseNumber(stringValueOfCell, this.sheet, 1);
      CellStyle2 cellstyle2 = this.styleTable.getCellStyle(stylePoolIndex);
      // A single character is still allowed to parse as a number; only longer leading-zero
      // fraction text stays a string.
      if ((isLeadingZeroFraction(stringValueOfCell)) && (stringValueOfCell.trim().length() > 1)) {
        backupValueOfCell = stringValueOfCell;
      } else if ((dbacup instanceof Number) && (dbacup.equals(Double.NaN) == false) && (((Number) dbacup).doubleValue() <= 9.9999999999E10D)) {
        backupValueOfCell = dbacup;
      } else {
        try {
          double d1 = this.sheet.parseDate(stringValueOfCell);
          if (Double.isNaN(d1) == false) {
            if (cellstyle2 != null) {
              // The pooled style is cloned before the date format is set, so the shared entry used
              // by other cells is not changed.
              cellstyle2 = (CellStyle2) cellstyle2.clone();
            } else {
              cellstyle2 = new CellStyle2(this.workbook);
            }
            cellstyle2.customFormat = true;
            cellstyle2.formatType = 4;
            String datesever = ENativeMethods.getLocalDateSeparator();
            // A whole-number serial has no time part, so a date-only pattern is used; otherwise
            // hours and minutes are shown too. The "-" in the pattern is replaced by the platform
            // date separator.
            if ((long) d1 == d1) {
              cellstyle2.formatPattern = ("yyyy-m-d;@".replaceAll("-", datesever));
            } else {
              cellstyle2.formatPattern = ("yyyy-m-d h:mm;@".replaceAll("-", datesever));
            }
            stylePoolIndex = this.addStyle(cellstyle2);
            backupValueOfCell = Double.valueOf(d1);
          } else {
            backupValueOfCell = stringValueOfCell;
          }
        } catch (Exception ex) {
          backupValueOfCell = stringValueOfCell;
        }
      }
    }
    stringValue = null;

    // A cell is written only if it has a value or a style; an empty cell with no style writes
    // nothing, but currentRow still moves on.
    if ((stylePoolIndex >= 0) || (backupValueOfCell != null)) {
      if (backupValueOfCell instanceof String) {
        String stringValueofDS = backupValueOfCell.toString().toLowerCase();
        if ("true".equals(stringValueofDS)) {
          backupValueOfCell = Boolean.TRUE;
        } else if ("false".equals(stringValueofDS)) {
          backupValueOfCell = Boolean.FALSE;
        } else if ((stringValueofDS != null) && (stringValueofDS.startsWith("="))) {
          Object vtestValue = FormulaUtil.parseFormula(stringValueofDS, this.sheet, 0, 0);
          if ((vtestValue != null) && (vtestValue instanceof CellValue)) {
            this.done = true;
            backupValueOfCell = vtestValue;
          }
        }
      }
      stringValue = CellPool.findOrCreateCell(backupValueOfCell, stylePoolIndex);
    }

    if (stringValue != null) {
      this.sheet.setCellValue(this.currentRow, this.col, stringValue);
    }

    // currentRow is advanced once for every committed cell.
    ++this.currentRow;
  }

  private void applySpans() {
    // Nothing is done when no rects have been recorded, and then rowSpan is left unchanged.
    if (this.cellRects == null) {
      return;
    }

    int cellRectsCount = this.cellRects.size();

    int maxRowSpanValue = 0;

    for (int i = cellRectsCount - 1; i >= 0; --i) {
      // Each rect is read as {startCol, colCount, offset, rowSpan}; the span height is rowSpan -
      // offset + 2, e.g. rowSpan 3 and offset 1 give 4, and the largest such value sets how far
      // the borders are pushed down.
      int crSpanVal = ((int[]) this.cellRects.elementAt(i))[3] - ((int[]) this.cellRects.elementAt(i))[2] + 2;

      if (maxRowSpanValue < crSpanVal) {
        maxRowSpanValue = crSpanVal;
      }
    }

    // A non-positive height means no borders need to be moved down.
    if (maxRowSpanValue <= 0) {
      return;
    }

    for (int i = cellRectsCount - 1; i >= 0; --i) {
      // A rect with rowSpan 0 is handled by markSpannedRegion instead of the border rewrite below.
      if (((int[]) this.cellRects.elementAt(i))[3] == 0) {
        this.markSpannedRegion(maxRowSpanValue, (int[]) this.cellRects.elementAt(i));
        continue;
      }

      int circularRowSpan = ((int[]) this.cellRects.elementAt(i))[3];

      int crStartCol = ((int[]) this.cellRects.elementAt(i))[0];

      // Last row the span reaches: with currentRow 10, maxRowSpanValue 4 and offset 1 this is row
      // 13. It is compared against currentRow + rowSpan to pick the branch below.
      int endColumnIndex = this.currentRow + maxRowSpanValue + ((int[]) this.cellRects.elementAt(i))[2] - 2;
      int crEndCol = ((int[]) this.cellRects.elementAt(i))[1];
      // 获取原始内容区域边框
      int rootCellStyleIndex = this.sheet.getCell(this.currentRow + circularRowSpan, crStartCol).getStyleIndex();
      CellStyle2 cs = this.styleTable.getCellStyle(rootCellStyleIndex);

      CellStyle2 oldCs;
      if (cs == null) {
        oldCs = new CellStyle2(this.workbook.getModel());
      } else {
        oldCs = (CellStyle2) cs.clone();
      }


      CellStyle2 topCs = null;
      CellStyle2 bottomCs = null;

      if ((circularRowSpan > 0) && (this.sheet.getCell(this.currentRow, crStartCol) != null)) {
        rootCellStyleIndex = this.sheet.getCell(this.currentRow, crStartCol).getStyleIndex();
        cs = this.styleTable.getCellStyle(rootCellStyleIndex);
        if (cs != null) {
          topCs = (CellStyle2) cs.clone();
        }
      }

      if ((circularRowSpan > 1) && (this.sheet.getCell(this.currentRow + 1, crStartCol) != null)) {
        rootCellStyleIndex = this.sheet.getCell(this.currentRow + 1, crStartCol).getStyleIndex();
        cs = this.styleTable.getCellStyle(rootCellStyleIndex);
        if (cs != null) {
          bottomCs = (CellStyle2) cs.clone();
        }
      }
      if (topCs == null) {
        topCs = (CellStyle2) oldCs.clone();
      }

      if (bottomCs == null) {
        bottomCs = (CellStyle2) oldCs.clone();
      }

      // The top and middle rows lose their bottom and top lines, so only the outer edge of the
      // spanned block keeps a border.
      if (topCs.bottomLine) {
        topCs.bottomLine = false;
      }

      if (bottomCs.bottomLine) {
        bottomCs.bottomLine = false;
      }

      if (bottomCs.topLine) {
        bottomCs.topLine = false;
      }

      if (oldCs.topLine) {
        oldCs.topLine = false;
      }

      // Here the span ends exactly at the content row: oldCs is written across all crEndCol
      // columns of the last row, then topCs and the middle rows are restyled.
      if (endColumnIndex == this.currentRow + circularRowSpan) {
        if (crEndCol > 1) {
          topCs.keepRightBorder = false;
          topCs.keepBottomBorder = false;
          bottomCs.keepRightBorder = false;
          bottomCs.keepBottomBorder = false;
          for (int ii = crEndCol; --ii >= 0; ) {
            if (this.sheet.getCell(endColumnIndex, crStartCol + ii) == null) {
              this.sheet.setCell(endColumnIndex, crStartCol + ii, this.getSheetStyle(this.addStyle(oldCs)));
            } else {
              this.sheet.setCell(endColumnIndex, crStartCol + ii,
                  this.sheet.getCell(endColumnIndex, crStartCol + ii).withStyle(this.addStyle(oldCs)));
            }
          }

        } else {
          if (this.sheet.getCell(endColumnIndex, crStartCol) == null) {
            this.sheet.setCell(endColumnIndex, crStartCol, this.getSheetStyle(this.addStyle(oldCs)));
          } else {
            this.sheet.setCell(endColumnIndex, crStartCol,
                this.sheet.getCell(endColumnIndex, crStartCol).withStyle(this.addStyle(oldCs)));
          }
        }

        // Keys pack row and column as row * 100000 + col, so this stays unique only while the
        // column index is below 100000; the same encoding is used for mergedCells.
        this.dirtyCells.put(endColumnIndex * 100000 + crStartCol, 1);

        // top
        if (this.sheet.getCell(this.currentRow, crStartCol) == null) {
          this.sheet.setCell(this.currentRow, crStartCol, this.getSheetStyle(this.addStyle(topCs)));
        } else {
          this.sheet.setCell(this.currentRow, crStartCol,
              this.sheet.getCell(this.currentRow, crStartCol).withStyle(this.addStyle(topCs)));
        }
        this.dirtyCells.put(this.currentRow * 100000 + crStartCol, 1);

        for (int ii = this.currentRow + 1; ii < endColumnIndex; ++ii) {

          if (this.sheet.getCell(ii, crStartCol) != null) {
            rootCellStyleIndex = this.sheet.getCell(ii, crStartCol).getStyleIndex();
            // Style index 0 is skipped, and the previous bottomCs is reused for that row.
            if (rootCellStyleIndex > 0) {
              bottomCs = (CellStyle2) this.styleTable.getCellStyle(rootCellStyleIndex).clone();
              if (bottomCs.bottomLine) {
                bottomCs.bottomLine = false;
              }
              if (bottomCs.topLine) {
                bottomCs.topLine = false;
              }
              if (crEndCol > 1) {
                bottomCs.keepRightBorder = false;
                bottomCs.keepBottomBorder = false;
              }
            }
          }
          if (this.sheet.getCell(ii, crStartCol) == null) {
            this.sheet.setCell(ii, crStartCol, this.getSheetStyle(this.addStyle(bottomCs)));
          } else {
            this.sheet.setCell(ii, crStartCol, this.sheet.getCell(ii, crStartCol).withStyle(this.addStyle(bottomCs)));
          }

          this.dirtyCells.put(ii * 100000 + crStartCol, 1);
        }

      } else if (endColumnIndex > this.currentRow + circularRowSpan) {
        int ii = this.currentRow + circularRowSpan;
        if (crEndCol > 1) {
          topCs.keepRightBorder = false;
          topCs.keepBottomBorder = false;

          for (int j = crEndCol; --j >= 0; ) {
            if (this.sheet.getCell(ii, crStartCol + j) == null) {
              this.sheet.setCell(ii, crStartCol + j, this.getSheetStyle(this.addStyle(bottomCs)));
            } else {
              this.sheet.setCell(ii, crStartCol + j,
                  this.sheet.getCell(ii, crStartCol + j).withStyle(this.addStyle(bottomCs)));
            }

          }

        } else {
          if (this.sheet.getCell(ii, crStartCol) == null) {
            this.sheet.setCell(ii, crStartCol, this.getSheetStyle(this.addStyle(bottomCs)));
          } else {
            this.sheet.setCell(ii, crStartCol, this.sheet.getCell(ii, crStartCol).withStyle(this.addStyle(bottomCs)));
          }
        }
        this.dirtyCells.put(ii * 100000 + crStartCol, 1);

        // top
        if (this.sheet.getCell(this.currentRow, crStartCol) == null) {
          this.sheet.setCell(this.currentRow, crStartCol, this.getSheetStyle(this.addStyle(topCs)));
        } else {
          this.sheet.setCell(this.currentRow, crStartCol,
              this.sheet.getCell(this.currentRow, crStartCol).withStyle(this.addStyle(topCs)));
        }
        this.dirtyCells.put(this.currentRow * 100000 + crStartCol, 1);
        this.sheet.setCell(endColumnIndex, crStartCol, this.getSheetStyle(this.addStyle(oldCs)));
        this.dirtyCells.put(endColumnIndex * 100000 + crStartCol, 1);

        for (int endIndex = this.currentRow + 1; endIndex < ii; ++endIndex) {
          if (crEndCol > 1) {
            CellStyle2 dupCS = (CellStyle2) bottomCs.clone();
            dupCS.keepRightBorder = false;
            dupCS.keepBottomBorder = false;
          } else {
            if (this.sheet.getCell(endIndex, crStartCol) == null) {
              this.sheet.setCell(endIndex, crStartCol, this.getSheetStyle(this.addStyle(bottomCs)));
            } else {
              this.sheet.setCell(endIndex, crStartCol,
                  this.sheet.getCell(endIndex, crStartCol).withStyle(this.addStyle(bottomCs)));
            }

            this.dirtyCells.put(endIndex * 100000 + crStartCol, 1);
          }
        }

        for (int j = ii + 1; j < endColumnIndex; ++j) {
          this.sheet.setCell(j, crStartCol, this.getSheetStyle(this.addStyle(bottomCs)));

          this.dirtyCells.put(j * 100000 + crStartCol, 1);
        }

      }

      if (crEndCol > 1) {
        // Each row of the span is merged across crEndCol columns, counting from the content row
        // back up to currentRow.
        for (int ik = circularRowSpan; ik >= 0; --ik) {
          this.mergeCells(this.currentRow + ik, crStartCol, 1, crEndCol);
        }
      }
    }

    int occupiedRangesCount = this.occupiedRanges.size();
    int orStartRow;
    int orStartCol;
    CellStyle2 rootCS;

    CellStyle2 styleCS;
    if (occupiedRangesCount > 0) {
      // k is not lowered in the loop header: claimSpanRegion reports how many entries it handled,
      // and every other path lowers k by one at the end.
      for (int k = occupiedRangesCount - 1; k >= 0; ) {

        orStartRow = ((int[]) this.occupiedRanges.elementAt(k))[0];
        if (orStartRow == 0) {
          k -= this.claimSpanRegion(maxRowSpanValue, ((int[]) this.occupiedRanges.elementAt(k))[1]);
          continue;
        }

        orStartCol = ((int[]) this.occupiedRanges.elementAt(k))[1];
        rootCS = null;
        styleCS = null;
        int endColumnIndex = this.currentRow + maxRowSpanValue - 1;
        // When the last spanned row is empty, the nearest filled cell above it supplies the style.
        // Its bottom line is moved down to the last row and removed from the rows in between.
        if (this.sheet.getCell(endColumnIndex, orStartCol) == null) {
          int m = endColumnIndex - 1;
          for (; m >= this.currentRow; --m) {

            CellData tmpEndCd = this.sheet.getCell(m, orStartCol);
            if (tmpEndCd == null) {
              continue;
            }
            // 获取,用于创建原始mCS
            int rootCellStyleIndex = tmpEndCd.getStyleIndex();
            CellStyle2 cs = this.styleTable.getCellStyle(rootCellStyleIndex);
            if (cs == null) {
              rootCS = new CellStyle2(this.workbook.getModel());
            } else {
              rootCS = (CellStyle2) cs.clone();
            }
            styleCS = (CellStyle2) rootCS.clone();
            if (rootCS.bottomLine) {
              styleCS.bottomLine = false;
            }
            break;
          }
          if (rootCS == null) {
            rootCS = new CellStyle2(this.workbook.getModel());
          }

          if (styleCS == null) {
            styleCS = new CellStyle2(this.workbook.getModel());
          }

          this.sheet.setCell(endColumnIndex, orStartCol, this.getSheetStyle(this.addStyle(rootCS)));
          this.dirtyCells.put(endColumnIndex * 100000 + orStartCol, 1);

          if (this.sheet.getCell(m, orStartCol) == null) {
            this.sheet.setCell(m, orStartCol, this.getSheetStyle(this.addStyle(styleCS)));
          } else {
            this.sheet.setCell(m, orStartCol,
                this.sheet.getCell(m, orStartCol).withStyle(this.addStyle(styleCS)));
          }

          this.dirtyCells.put(m * 100000 + orStartCol, 1);
          for (int j = m + 1; j < endColumnIndex; ++j) {
            this.sheet.setCell(j, orStartCol, this.getSheetStyle(this.addStyle(styleCS)));

            this.dirtyCells.put(j * 100000 + orStartCol, 1);
          }
        }
        --k;
      }
    }


    // rowSpan records the height used, so the caller can tell how far the rows were extended.
    rowSpan = maxRowSpanValue;

  }

  private void applyCellBorders(int rows, int cols, Element currentElement, CellStyle2 currentStyle) {
    // The cells covered run from currentRow to currentRow + rows - 1; for example rows 2 at row 5
    // covers rows 5 and 6.
    int totalRows = this.currentRow + rows - 1;
    int totalCols = this.col + cols - 1;
    int temp;
    for (int i = totalRows; i >= this.currentRow; i--) {
      temp = 100000 * i;
      for (int j = totalCols; j >= this.col; j--) {
        this.mergedCells.put(temp + j, 1);
      }
    }

    if (this.cache2 == null) {
      this.cache2 = new Vector();
    }

    this.cache2.addElement(new CellRange(this.currentRow, this.col, totalRows, totalCols));
    String ceStyle;
    ceStyle = currentElement.attributeValue("STYLE", true);
    AttributeSet as2 = this.styleSheet.getDeclaration(ceStyle, true);

    String rightValue = (String) as2.getAttribute("border-right"), // 单元格的右侧
        bottomValue = (String) as2.getAttribute("border-bottom");

    // Nothing is done when the right border, the bottom border and the class declaration are all
    // "none".
    if (("none".equalsIgnoreCase(rightValue)) && ("none".equalsIgnoreCase(bottomValue)) &&
        ("none".equalsIgnoreCase(this.styleSheet.getDeclaration(currentElement.attributeValue("class", true), true).toString()))) {
      return;
    }

    // 将原始cs克隆
    CellStyle2 ncStyle = (currentStyle != null) ? (CellStyle2) currentStyle.clone() : null;

    if ((rightValue != null) && (!("none".equalsIgnoreCase(rightValue)))) {
      if (ncStyle == null) {
        ncStyle = new CellStyle2(this.workbook.getModel());
      }
      // 当前单元格右侧边框
      applyBorderSide(2, ncStyle, rightValue);
    }

    if ((bottomValue != null) && (!("none".equalsIgnoreCase(bottomValue)))) {
      if (ncStyle == null) {
        ncStyle = new CellStyle2(this.workbook.getModel());
      }
      // 当前单元格底部边框
      applyBorderSide(4, ncStyle, bottomValue);
    }

    if (ncStyle == null) {
      return;
    }

    // These flags mark the borders as set here, so applySpans can later switch them off inside
    // merged blocks.
    ncStyle.keepRightBorder = true;

    ncStyle.keepBottomBorder = true;

    // One pooled index is given to every cell in the rectangle.
    int styleIndex = addStyle(ncStyle);

    for (int i = totalRows; i >= this.currentRow; i--) {
      for (int j = totalCols; j >= this.col; j--) {
        this.cellFormatter.setIndex(i, j, styleIndex);
      }
    }

  }

  public BorderState createHyperlink(int objectType, DoorData targetData, String url, String note, String label) {
    // A null or blank URL creates no hyperlink, which also protects the charAt(0) call below.
    if ((url == null) || (url.trim().length() < 1)) {
      return null;
    }

    BorderState hic = new BorderState();

    // For object types 3 and 28 the link belongs to the parent instead of the target itself.
    hic.setSource((objectType == 3) || (objectType == 28) ? targetData.getParent() : targetData);

    url = BitFlags.normalizeUrl(url);
    if (url.startsWith("file:///")) {
      url = url.substring(8);
    }

    String lowerCaseLine = url.toLowerCase();
    int hyperlinkType = 0;

    SpreadsheetView wb = targetData.getOwner().getWorkbook();

    String sheetName;
    // Link types used here: 0 for web, 1 for inside the document, 2 for a file, 3 for mail.
    if ((lowerCaseLine.startsWith("http:")) || (lowerCaseLine.startsWith("www.")) || (lowerCaseLine.startsWith("ftp://")) || (lowerCaseLine.startsWith("news:"))) {
      hyperlinkType = 0;
    } else if (lowerCaseLine.startsWith("mailto:")) {
      hyperlinkType = 3;
    } else if (lowerCaseLine.charAt(0) == '#') {
      hyperlinkType = 1;
      url = url.substring(1);
      if ((url.startsWith("range")) || (url.startsWith("RANGE"))) {
        url = url.substring(url.indexOf("!") + 1);
      }

    } else if (lowerCaseLine.indexOf("#range") >= 0) {
      hyperlinkType = 1;
      sheetName = url.substring(0, lowerCaseLine.indexOf("#range"));
      // A sheet part of the URL that matches a known file name is replaced by the workbook sheet
      // name at the same position; sheet names are read 1-based.
      for (int i = this.fontFamilies.size() - 1; i >= 0; --i) {
        if (((String) this.fontFamilies.elementAt(i)).indexOf(sheetName) >= 0) {
          sheetName = wb.getSheetName(i + 1);
          break;
        }
      }

      // A name with a space after the first character is put in single quotes so the reference can
      // be parsed.
      if (sheetName.indexOf(32) > 0) {
        sheetName = "'" + sheetName + "'";
      }
      int index = url.lastIndexOf("!");
      if (index >= 0) {
        url = sheetName.concat(url.substring(index));
      }
    } else if (lowerCaseLine.indexOf('#') >= 0) {
      hyperlinkType = 1;
      sheetName = url.substring(0, lowerCaseLine.indexOf('#'));
      for (int i = this.fontFamilies.size() - 1; i >= 0; --i) {
        if (((String) this.fontFamilies.elementAt(i)).indexOf(sheetName) >= 0) {
          sheetName = wb.getSheetName(i + 1);
          break;
        }
      }

      if (sheetName.indexOf(32) > 0) {
        sheetName = "'" + sheetName + "'";
      }
      int index = url.lastIndexOf("!");
      if (index >= 0) {
        url = sheetName.concat(url.substring(index));
      } else {
        url = url.substring(lowerCaseLine.indexOf('#') + 1);
      }
    } else {
      hyperlinkType = 2;
    }

    // For object types 3 and 28 an internal link becomes a bookmark: "_Top" becomes the document
    // top, names starting with "_" are bookmarks with "_Hlk" case fixed, and anything else is a
    // named target.
    if ((hyperlinkType == 1) && ((objectType == 3) || (objectType == 28))) {
      if (url.equalsIgnoreCase("_Top")) {
        hic.setTargetType(0);
        hic.setTargetCategory(0);
        hic.setBookmarkName(url);
        url = "\u6587\u6863\u9876\u90e8";
      } else if (url.startsWith("_")) {
        if (url.toUpperCase().startsWith("_HLK")) {
          url = "_Hlk" + url.substring(4);
        }
        hic.setTargetType(1);
        hic.setTargetCategory(1);
        hic.setBookmarkName(url);
        url = url.substring(1);
      } else {
        hic.setTargetType(2);
        hic.setTargetCategory(2);
        hic.setBookmarkName(url);
      }
      // The label is used as the document name after its last extension is removed; label must not
      // be null on this path.
      int idex = label.lastIndexOf(".");
      if (idex > 0) {
        label = label.substring(0, idex);
      }
      hic.setDocumentName(label);
    }

    hic.setLink(hic.getLink(), hyperlinkType, url);

    if (note != null) {
      hic.setScreenTip(note);
    }

    if ((objectType == 3) || (objectType == 28)) {
      if (hyperlinkType == 1) {
        hic.setTargetDocument(targetData.getParent().getDocument());
      } else {
        hic.setRelative(true);
      }
      hic.setHostType(1);
    } else {

      hic.setHostType(0);

      if (hyperlinkType == 1) {
        hic.setRelative(true);
      }
    }
    return hic;
  }

  private int styleIndex(String styleName) {
    int cellStyleIndex;

    // Results are cached under the full name as given, and also under the name with its prefix up
    // to the first "." removed.
    Integer index = (Integer) this.styleIndexes.get(styleName);
    if (index != null) {
      return index.intValue();
    }
    int pointIndex = styleName.indexOf(".");
    if (pointIndex >= 0) {
      styleName = styleName.substring(pointIndex + 1);
    }

    CellStyle2 cs = (CellStyle2) this.namedStyles.get(styleName);
    if (cs != null) {
      cellStyleIndex = this.addStyle(cs);
      this.styleIndexes.put(styleName, cellStyleIndex);
      return cellStyleIndex;
    }

    cs = new CellStyle2(this.workbook.getModel());
    // An unknown class is built from the ".name" CSS rule and remembered, so later lookups reuse
    // it.
    applyStyle(cs, "." + styleName);
    this.namedStyles.put(styleName, cs);
    cellStyleIndex = this.addStyle(cs);
    this.styleIndexes.put(styleName, cellStyleIndex);
    return cellStyleIndex;
  }

  final int addStyle(CellStyle2 style)
  {
    // -1 stands for no style, and commitPending treats it that way.
    if (style == null) {
      return -1;
    }
    return this.styleTable.indexOfStyle(style);
  }

  public CellStyle2 getStyle(String pathName) {
    return this.resolveStyle(pathName, null);
  }

  public CellStyle2 resolveStyle(String styleName, CellStyle2 baseStyle) {
    if (styleName != null) {
      CellStyle2 style = (CellStyle2) this.namedStyles.get(styleName);
      if (style != null) {
        // When a base style is given, it is changed in place and returned rather than cloned.
        if (baseStyle != null) {
          this.applyStyle(baseStyle, "." + styleName);
          return baseStyle;
        }
        return (CellStyle2) style.clone();
      }
    }
    if (baseStyle != null) {
      return (CellStyle2) baseStyle.clone();
    }
    // Callers always get their own copy, made from the workbook default or, if there is none, a
    // new style.
    CellStyle2 result = this.workbook.getDefaultStyle();
    if (result != null) {
      return (CellStyle2) result.clone();
    }
    return new CellStyle2(this.workbook.getModel());
  }
}
