package app.office.ooxml.sheet;

import emo.doors.CellRange;
import emo.doors.DoorsObject;
import emo.doors.IntObjectTable;
import emo.file.print.PageSetup;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.export.biff.FormatUtil;
import app.export.biff.RichTextBuilder;
import app.office.ooxml.AlignParams;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.ColorNames;
import app.office.ooxml.Relationships;
import app.docx.drawing.ChartRelations;
import app.drawing.reader.ObjectLayouter;
import app.office.common.BitFlags;
import app.sheet.drawing.ValidationRange;
import app.bitset.RangeIterator;
import app.grid.value.CellStyle;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;
import org.milato.DocumentHelper;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;
import org.milato.io.EXMLWriter;
import org.milato.io.OutputFormat;

/**
 * Writes the worksheet parts of a spreadsheet in OOXML form.
 */
public class BinderImpl extends AlignParams {
   private SheetModel2 sheet;
   private Vector cellRefs;
   private Vector pendingCells;
   private IntObjectTable m_cellXfIndexCopy;
   public Namespace x14acNamespace;
   public ChartRelations cellImageWriter;
   private RichTextBuilder autoFilter;
   private Vector cellXfs;
   private SheetFlags styleTable;
   private CellData lastCell;
   private Vector columnList;
   /**
    * Builds the attributes of one dataValidation element. It returns null unless the stored record
    * covers exactly the same start and end rows and columns as validationRange. Record fields 1 to
    * 4 hold start row, start column, end row and end column, and field 5 holds the key of the
    * rule's detail record.
    */
   private Hashtable buildDataValidation(int colkey, ValidationRange validationRange) {
      try {
         Object[] cellres = CellDataStore.getRecord(colkey);
         if (cellres == null || cellres.length <= 0) {
            return null;
         } else {
            int cell1 = (Integer)cellres[1];
            int cell2 = (Integer)cellres[3];
            int col1 = (Integer)cellres[2];
            int col2 = (Integer)cellres[4];
            int row1 = validationRange.getStartRow();
            int row2 = validationRange.getEndRow();
            int startCol = validationRange.getStartColumn();
            if (col2 == validationRange.getEndColumn() && col1 == startCol && cell2 == row2 && cell1 == row1) {
               // The clamp changes only the written reference; the exact-match test above used the
               // unclamped end row.
               if (cell2 > 1048575) {
                  cell2 = 1048575;
               }

               Object[] datares = CellDataStore.getRecord(Integer.parseInt(cellres[5].toString()));
               int type3 = (Integer)datares[2];
               // An operator outside 0..7 drops the whole rule. A type outside 1..7 only leaves
               // out the "type" attribute.
               if (type3 >= 0 && type3 <= 7) {
                  Hashtable attrs = new Hashtable();
                  attrs.put("sqref", ColorMapReader.rangeRef(cell1, col1, cell2, col2));
                  int type4 = (Integer)datares[1];
                  if (type4 <= 7 && type4 > 0) {
                     attrs.put("type", ColorNames.validationTypes[type4]);
                  }

                  // Types 0 and 3 never get an operator, and operator 0 is never written.
                  if (type4 != 3 && type4 != 0 && type3 != 0) {
                     attrs.put("operator", ColorNames.validationOperators[type3]);
                  }

                  Object value = datares[3];
                  if (value != null) {
                     Object col3;
                     String str;
                     // For types 3 and 7, a formula1 that is not a formula gets wrapped in quotes,
                     // so a,b is written as "a,b" with the quotes. A lone "=" is also quoted,
                     // because a formula needs at least two characters.
                     if (type4 != 3 && type4 != 7) {
                        col3 = formulaToText(value, 0, 0, true);
                        attrs.put("formula1", col3);
                     } else {
                        str = formulaToText(value, 0, 0, true);
                        if (str.length() > 1 && str.charAt(0) == '=') {
                           attrs.put("formula1", str);
                        } else {
                           attrs.put("formula1", "\"" + str + "\"");
                        }
                     }
                  }

                  value = datares[4];
                  if (value != null) {
                     String col31 = formulaToText(value, 0, 0, true);
                     attrs.put("formula2", col31);
                  }

                  // Only an explicit false leaves allowBlank out; a missing flag counts as true.
                  if (datares[5] == null || datares[5] != null && (Boolean)datares[5]) {
                     attrs.put("allowBlank", "1");
                  }

                  // The attribute is written when the stored flag is false, so the stored flag and
                  // the attribute have opposite sense.
                  if (type4 == 3 && datares[6] != null && !(Boolean)datares[6]) {
                     attrs.put("showDropDown", "1");
                  }

                  String prompt;
                  String title;
                  if (datares[7] != null) {
                     title = "";
                     prompt = "";
                     if (datares[8] != null) {
                        title = datares[8].toString();
                     }

                     if (datares[9] != null) {
                        prompt = datares[9].toString();
                     }

                     if ((Boolean)datares[7]) {
                        attrs.put("showInputMessage", "1");
                     }

                     if (title.length() > 0) {
                        attrs.put("promptTitle", title);
                     }

                     if (prompt.length() > 0) {
                        attrs.put("prompt", prompt);
                     }
                  } else {
                     attrs.put("showInputMessage", "1");
                  }

                  if (datares[10] != null) {
                     String errortext = ColorNames.errorStyles[(Integer)datares[11]];
                     title = "";
                     prompt = "";
                     if (datares[12] != null) {
                        title = datares[12].toString();
                     }

                     if (datares[13] != null) {
                        prompt = datares[13].toString();
                     }

                     if ((Boolean)datares[10]) {
                        attrs.put("showErrorMessage", "1");
                     }

                     // The style in entry 0 of errorStyles is never written.
                     if (!errortext.equals(ColorNames.errorStyles[0])) {
                        attrs.put("errorStyle", errortext);
                     }

                     if (title.length() > 0) {
                        attrs.put("errorTitle", title);
                     }

                     if (prompt.length() > 0) {
                        attrs.put("error", prompt);
                     }
                  } else {
                     attrs.put("showErrorMessage", "1");
                  }

                  return attrs;
               } else {
                  return null;
               }
            } else {
               return null;
            }
         }
      } catch (Exception e) {
         // Any failure, such as a missing or mistyped field in either record, drops the whole
         // rule: the exception is logged and null is returned.
         ObjectLayouter.logException(e);
         return null;
      }
   }
   private void addFormulaText(Element cellEl, Object formula) {
      String openXMLFormula = this.toFormulaString(formula);
      // The pattern is a regular expression, and only its first match is removed; later prefixes
      // in the same formula stay. Empty text or a lone "=" writes no text.
      openXMLFormula = openXMLFormula.replaceFirst("_xlfn.", "");
      if (openXMLFormula.length() > 0 && !openXMLFormula.equals("=")) {
         this.setCellText(cellEl, openXMLFormula);
      }
   }
   protected String toFormulaString(Object formula) {
      return this.formulaTextAt(formula, 0, 0);
   }
   private String formulaTextAt(Object object, int row, int col) {
      return this.formulaToText(object, row, col, false);
   }
   /**
    * Null gives an empty string and non-formula values their toString(). A formula is cloned
    * before its mode is changed, so the stored formula keeps its mode; every mode except 1 is
    * forced to 0. The text is converted only when it starts with '=', and any text containing
    * "EDATE()" becomes "#N/A".
    */
   private String formulaToText(Object object, int row, int col, boolean keepEquals) {
      if (object == null) {
         return "";
      } else if (object instanceof SheetStorage) {
         SheetStorage formula = (SheetStorage)((DoorsObject)object).clone();
         if (formula.getMode() != 1) {
            formula.setMode(0);
         }

         String result = this.sheet.getFormulaText(formula, row, col, true, false);
         if (result.startsWith("=")) {
            if (!keepEquals) {
               result = result.substring(1);
            }

            result = ColorMapReader.convertFormula(result);
         }

         if (result.indexOf("EDATE()") != -1) {
            result = "#N/A";
         }

         return result;
      } else {
         return object.toString();
      }
   }
   /**
    * The children are added in the order printOptions, pageMargins, pageSetup, headerFooter, which
    * is the order the worksheet schema requires. A sheet without page setup writes none of them.
    */
   private void writePageSetupSection(Element sheetEl, Relationships rels, int table) {
      PageSetup paper = this.sheet.getPageSetup();
      if (paper != null) {
         this.writePrintOptions(paper, sheetEl);
         this.writePageMargins(paper, sheetEl);
         Element pageSetupEl = this.writePageSetup(paper, sheetEl, rels, table);
         this.writeHeaderFooter(paper, sheetEl, pageSetupEl, table);
      }

   }
   /**
    * headerFooter is created on first need and then shared, because each call hands the current
    * element back to ensureChild. The children follow the schema order: odd, even, first.
    */
   private void writeHeaderFooter(PageSetup paper, Element parent, Element pageSetupEl, int table) {
      Element headerEl = null;
      if (paper.isDifferentOddEven()) {
         headerEl = this.ensureChild(parent, headerEl, "headerFooter");
         headerEl.addAttribute("differentOddEven", "1");
      }

      if (paper.isDifferentFirst()) {
         headerEl = this.ensureChild(parent, headerEl, "headerFooter");
         headerEl.addAttribute("differentFirst", "1");
      }

      if (this.autoFilter != null) {
         // Index 1 is used for odd pages, 0 for even pages and 2 for the first page.
         String oddHeader = this.autoFilter.getHeader(table, 1);
         if (oddHeader.length() > 0) {
            oddHeader = this.truncateHeaderFooter(oddHeader);
            headerEl = this.ensureChild(parent, headerEl, "headerFooter");
            Element child = headerEl.addElement("oddHeader");
            this.setCellText(child, oddHeader);
         }

         String oddFooter = this.autoFilter.getFooter(table, 1);
         if (oddFooter.length() > 0) {
            oddFooter = this.truncateHeaderFooter(oddFooter);
            headerEl = this.ensureChild(parent, headerEl, "headerFooter");
            Element child = headerEl.addElement("oddFooter");
            this.setCellText(child, oddFooter);
         }

         String evenHeader = this.autoFilter.getHeader(table, 0);
         if (evenHeader.length() > 0) {
            evenHeader = this.truncateHeaderFooter(evenHeader);
            headerEl = this.ensureChild(parent, headerEl, "headerFooter");
            Element child = headerEl.addElement("evenHeader");
            this.setCellText(child, evenHeader);
         }

         String evenFooter = this.autoFilter.getFooter(table, 0);
         if (evenFooter.length() > 0) {
            evenFooter = this.truncateHeaderFooter(evenFooter);
            headerEl = this.ensureChild(parent, headerEl, "headerFooter");
            Element child = headerEl.addElement("evenFooter");
            this.setCellText(child, evenFooter);
         }

         String firstHeader = this.autoFilter.getHeader(table, 2);
         if (firstHeader.length() > 0) {
            firstHeader = this.truncateHeaderFooter(firstHeader);
            headerEl = this.ensureChild(parent, headerEl, "headerFooter");
            Element child = headerEl.addElement("firstHeader");
            this.setCellText(child, firstHeader);
         }

         String firstFooter = this.autoFilter.getFooter(table, 2);
         if (firstFooter.length() > 0) {
            firstFooter = this.truncateHeaderFooter(firstFooter);
            headerEl = this.ensureChild(parent, headerEl, "headerFooter");
            Element child = headerEl.addElement("firstFooter");
            this.setCellText(child, firstFooter);
         }

         // The emptiness tests use the truncated texts. Headers and footers are reported
         // separately, with true for headers and false for footers.
         if (oddHeader.length() <= 0 && evenHeader.length() <= 0 && firstHeader.length() <= 0) {
            this.autoFilter.markEmpty(true);
         }

         if (oddFooter.length() <= 0 && evenFooter.length() <= 0 && firstFooter.length() <= 0) {
            this.autoFilter.markEmpty(false);
         }

         int pageNumber = this.autoFilter.getFirstPageNumber(table);
         // A number outside -32765..32767 writes neither attribute. Without autoFilter, no first
         // page number is written at all.
         if (pageNumber >= -32765 && pageNumber <= 32767) {
            pageSetupEl.addAttribute("firstPageNumber", String.valueOf(pageNumber));
            pageSetupEl.addAttribute("useFirstPageNumber", "1");
         }

         if (this.autoFilter.getImages() != null) {
            this.cellImageWriter.addImages(this.autoFilter.getImages());
         }
      }

   }
   // Header and footer texts are limited to 255 characters.
   private String truncateHeaderFooter(String text) {
      if (text.length() > 255) {
         text = text.substring(0, 255);
      }

      return text;
   }
   private void writePageMargins(PageSetup paper, Element parent) {
      Element pageMarginsEl = parent.addElement("pageMargins");
      pageMarginsEl.addAttribute("left", Double.valueOf(FormatUtil.toInches(paper.getLeftMargin())).toString());
      pageMarginsEl.addAttribute("right", Double.valueOf(FormatUtil.toInches(paper.getRightMargin())).toString());
      pageMarginsEl.addAttribute("top", Double.valueOf(FormatUtil.toInches(paper.getTopMargin())).toString());
      pageMarginsEl.addAttribute("bottom", Double.valueOf(FormatUtil.toInches(paper.getBottomMargin())).toString());
      pageMarginsEl.addAttribute("header", Double.valueOf(FormatUtil.toInches(paper.getHeaderMargin())).toString());
      pageMarginsEl.addAttribute("footer", Double.valueOf(FormatUtil.toInches(paper.getFooterMargin())).toString());
   }
   private Element writePageSetup(PageSetup paper, Element parent, Relationships rels, int table) {
      Element pageSetupEl = parent.addElement("pageSetup");
      int paperSize = paper.getPaperSize();
      // Paper sizes -1 and -2 are both written as 32767.
      if (paperSize == -1 || paperSize == -2) {
         paperSize = 32767;
      }

      pageSetupEl.addAttribute("paperSize", String.valueOf(paperSize));
      int zoom = paper.getScale();
      if (zoom != 100) {
         pageSetupEl.addAttribute("scale", String.valueOf(zoom));
      }

      if (paper.isLandscape()) {
         pageSetupEl.addAttribute("orientation", "landscape");
      }

      int fitValue = paper.getFitToWidth();
      // Out-of-range values are written as 0, and 1 is left out. For example, 40000 becomes "0",
      // while 1 writes no attribute.
      if (fitValue < 1 || fitValue > 32767) {
         fitValue = 0;
      }

      if (fitValue != 1) {
         pageSetupEl.addAttribute("fitToWidth", String.valueOf(fitValue));
      }

      fitValue = paper.getFitToHeight();
      if (fitValue < 1 || fitValue > 32767) {
         fitValue = 0;
      }

      if (fitValue != 1) {
         pageSetupEl.addAttribute("fitToHeight", String.valueOf(fitValue));
      }

      if (paper.isOverThenDown()) {
         pageSetupEl.addAttribute("pageOrder", "overThenDown");
      }

      // The same variable is reused for the errors mode. Values that are not mapped write nothing.
      byte comments = paper.getCommentsMode();
      if (comments != 0) {
         if (comments == 1) {
            pageSetupEl.addAttribute("cellComments", "atEnd");
         } else if (comments == 2) {
            pageSetupEl.addAttribute("cellComments", "asDisplayed");
         }
      }

      comments = paper.getErrorsMode();
      if (comments != 0) {
         if (comments == 1) {
            pageSetupEl.addAttribute("errors", "blank");
         } else if (comments == 2) {
            pageSetupEl.addAttribute("errors", "dash");
         } else if (comments == 3) {
            pageSetupEl.addAttribute("errors", "NA");
         }
      }

      if (paper.isBlackAndWhite()) {
         pageSetupEl.addAttribute("blackAndWhite", "1");
      }

      return pageSetupEl;
   }
   private void writePrintOptions(PageSetup paper, Element parent) {
      Element printOptionsEl = null;
      if (paper.isPrintHeadings()) {
         printOptionsEl = this.ensureChild(parent, printOptionsEl, "printOptions");
         printOptionsEl.addAttribute("headings", "1");
      }

      if (paper.isPrintGridLines()) {
         printOptionsEl = this.ensureChild(parent, printOptionsEl, "printOptions");
         printOptionsEl.addAttribute("gridLines", "1");
      }

      // Only the value 1 counts as centered.
      if (paper.getHorizontalCentered() == 1) {
         printOptionsEl = this.ensureChild(parent, printOptionsEl, "printOptions");
         printOptionsEl.addAttribute("horizontalCentered", "1");
      }

      if (paper.getVerticalCentered() == 1) {
         printOptionsEl = this.ensureChild(parent, printOptionsEl, "printOptions");
         printOptionsEl.addAttribute("verticalCentered", "1");
      }

   }
   private void writePhoneticPr(Element sheetEl) {
      Element phoneticPrEl = sheetEl.addElement("phoneticPr");
      phoneticPrEl.addAttribute("fontId", "0");
      phoneticPrEl.addAttribute("type", "noConversion");
   }
   /**
    * Writes the cols element first, then streams each row into a temporary file. Only the marker
    * text goes into sheetData. Flag arrays are taken only from records with more than five fields.
    */
   private void writeSheetData(Element parent) throws Exception {
      int col2 = -1;
      int col1 = 0;
      Object[] colsObjs = CellDataStore.getGlobalRecord(218);
      int[] rowFlags = null;
      if (colsObjs != null && colsObjs.length > 5) {
         rowFlags = (int[])colsObjs[4];
      }

      int colcount = this.sheet.getColumnCount();
      this.writeColumns(parent, colcount, rowFlags);
      Object[] rowsObjs = CellDataStore.getGlobalRecord(217);
      rowFlags = null;
      if (rowsObjs != null && rowsObjs.length > 5) {
         rowFlags = (int[])rowsObjs[4];
      }

      RangeIterator it = this.sheet.cellIterator();
      int currentRow = -2;
      int currentCol = -2;
      int rowType = -1;
      Element sheetDataEl = null;
      int num = 0;
      String tempName = BitFlags.createTempPath(".tmp");
      EXMLWriter temw = this.createTempWriter(tempName);
      sheetDataEl = this.ensureChild(parent, (Element)sheetDataEl, "sheetData");
      Element rowEl = null;

      while(it.hasNext()) {
         CellData cellData = (CellData)it.next();
         if (it.getRow() >= 0 && currentRow != it.getRow()) {
            if (rowEl != null) {
               // A col2 of -1 means no cell was written in the row, so the sheet's last column is
               // used, and never less than col1.
               if (col2 == -1) {
                  col2 = this.sheet.getLastColumn(currentRow);
                  if (col1 > col2) {
                     col2 = col1;
                  }
               }

               // col1 is 1-based and col2 is 0-based, hence the +1. For example, cells at indexes
               // 2..5 give spans(3, 6), and col2 0 gives an end of 1.
               rowEl.addAttribute("spans", ColorMapReader.spans(col1, col2 > 0 ? col2 + 1 : 1));
               col2 = -1;
            }

            // On the first row, rowEl is null, so nothing is written and the counter stays 0.
            num = this.writeRow(temw, rowEl, num);
            rowEl = DocumentHelper.createElement("row");
            currentCol = -2;
            currentRow = it.getRow();
            col1 = it.getColumn() >= 0 ? it.getColumn() + 1 : 1;
            rowType = this.writeRowElement(rowEl, currentRow, col1, col2, rowFlags);
         }

         // Cells with a negative column, and repeats of the same column, are skipped.
         if (rowEl != null && currentRow == it.getRow() && it.getColumn() >= 0) {
            if (currentCol != it.getColumn()) {
               currentCol = it.getColumn();
               // A cell is written only when it is not a default cell and it has a value or a
               // style that differs from the row's.
               if (!this.isDefaultCell(cellData, currentRow, currentCol) && (cellData.getValue() != null || cellData.getStyleIndex() != rowType)) {
                  Element cellEl = rowEl.addElement("c");
                  this.writeCell(cellEl, cellData, currentRow, currentCol);
                  if (col2 < currentCol) {
                     col2 = currentCol;
                  }
               }
            }
         }
      }

      if (rowEl != null) {
         if (col2 == -1) {
            col2 = this.sheet.getLastColumn(currentRow);
            if (col1 > col2) {
               col2 = col1;
            }
         }

         rowEl.addAttribute("spans", ColorMapReader.spans(col1, col2 > 0 ? col2 + 1 : 1));
         col2 = -1;
      }

      // Writes the last row. With no rows, rowEl is null and nothing is written.
      this.writeRow(temw, rowEl, num);
      temw.flush();
      temw.close();
      // The rows live in the temporary file; the marker refers to it.
      sheetDataEl.addText("#RefFile@noEncode" + tempName);
      if (this.cellXfs == null) {
         this.cellXfs = new Vector();
      }

      // cellXfs collects the temporary file names; each file has to exist until the marker is
      // resolved.
      this.cellXfs.add(tempName);
   }
   /**
    * Builds rows as text buffers instead of elements. sharedFormula maps each range's row to its
    * columns, so that range cells survive the default-style skip below.
    */
   private void writeSheetDataCompact(Element parent, int interval, boolean supportPromiseSpeedup) throws Exception {
      int col2 = -1;
      int col1 = 0;
      Object[] colsObjs = CellDataStore.getGlobalRecord(218);
      int[] rowFlags = null;
      if (colsObjs != null && colsObjs.length > 5) {
         rowFlags = (int[])colsObjs[4];
      }

      this.writeColumns(parent, this.sheet.getColumnCount(), rowFlags);
      Object[] rowsObjs = CellDataStore.getGlobalRecord(217);
      rowFlags = null;
      if (rowsObjs != null && rowsObjs.length > 5) {
         rowFlags = (int[])rowsObjs[4];
      }

      RangeIterator it = this.sheet.cellIterator();
      int currentRow = -2;
      String tempName = BitFlags.createTempPath(".tmp");
      EXMLWriter temw = this.createTempWriter(tempName);
      Element sheetDataEl = null;
      sheetDataEl = this.ensureChild(parent, (Element)sheetDataEl, "sheetData");
      StringBuffer rowPart = null;
      StringBuffer columnBuffer = null;
      int rowXf = -1;
      boolean start = true;
      int grouprow = -1;
      boolean before = false;
      boolean addrow = true;
      int zeroCount = 0;
      boolean isPromise = false;
      Object promiseCol = CellDataStore.getAttribute(201, 4);
      if (promiseCol != null && promiseCol instanceof Integer) {
         int flag = (Integer)promiseCol;
         // Only bit 0 of the stored attribute matters.
         if ((flag & 1) != 0) {
            isPromise = true;
         }
      }

      Hashtable sharedFormula = null;
      Vector rangeVector = this.sheet.getCellRanges();
      if (rangeVector != null) {
         CellRange range = null;
         sharedFormula = new Hashtable();

         for(int i = 0; i < rangeVector.size(); ++i) {
            range = (CellRange)rangeVector.get(i);
            if (sharedFormula.containsKey(range.getRow())) {
               ((IntList)sharedFormula.get(range.getRow())).add(range.getColumn());
            } else {
               IntList list = new IntList();
               list.add(range.getColumn());
               sharedFormula.put(range.getRow(), list);
            }
         }
      }

      while(it.hasNext()) {
         CellStyle2 cs1 = null;
         currentRow = it.getRow();
         if (currentRow >= 0) {
            // A new row starts: write out the previous one
            if ((!before || !addrow) && currentRow > grouprow && rowPart != null) {
               String nrain = null;
               if (col1 > 0 && col2 > 0) {
                  nrain = ColorMapReader.spans(col1, col2);
               }

               // write2 receives the 1-based row number, grouprow + 1. Spans are passed only when
               // both bounds are positive.
               temw.write2(rowPart, columnBuffer, nrain, grouprow + 1, isPromise);
               start = true;
               if (columnBuffer != null) {
                  columnBuffer.setLength(0);
               }
            }

            addrow = true;
            before = false;
            CellData cellData = (CellData)it.next();
            // A CellStyle value marks a row entry, not a cell.
            if (cellData.getValue() instanceof CellStyle) {
               CellStyle rowStyle = (CellStyle)cellData.getValue();
               boolean hpage = this.sheet.isRowHidden(currentRow);
               rowXf = this.sheet.getRowStyle(currentRow);
               col2 = this.sheet.getLastColumn(currentRow);
               // With speedup enabled, rows with no cells, no style, negative height and no
               // outline flags are skipped. Hidden ones are counted for zeroCount.
               if (supportPromiseSpeedup && col2 == 0 && rowXf < 0 && rowStyle.getHeight() < 0.0F && rowFlags == null) {
                  if (hpage) {
                     ++zeroCount;
                  }

                  rowPart = null;
                  continue;
               }

               boolean samerow = false;
               if (rowFlags != null) {
                  // The row is reopened when its outline flag differs from the previous row's, or
                  // when the previous row was flagged and this row lies past the flag array.
                  if (grouprow >= 0 && grouprow < rowFlags.length && currentRow < rowFlags.length && rowFlags[currentRow] != rowFlags[grouprow]) {
                     samerow = true;
                  } else if (grouprow >= 0 && grouprow < rowFlags.length && currentRow >= rowFlags.length && rowFlags[grouprow] != 0) {
                     samerow = true;
                  }
               }

               // An equal consecutive row entry keeps the opening text built for the earlier row.
               if (!cellData.equals(this.lastCell) || samerow) {
                  if (rowPart == null) {
                     rowPart = new StringBuffer();
                  } else {
                     rowPart.setLength(0);
                  }

                  this.writeRowOpen(rowXf, hpage, rowStyle, rowPart, currentRow, rowFlags);
                  this.lastCell = cellData;
               }

               grouprow = currentRow;
               continue;
            }

            if (currentRow > grouprow) {
               if (rowPart == null) {
                  rowPart = new StringBuffer();
               } else {
                  rowPart.setLength(0);
               }

               rowPart.append("<row x14ac:dyDescent=\"0.15\"");
               this.lastCell = null;
               rowXf = this.sheet.getRowStyle(currentRow);
               // A row with the default style, visible, without flags and without cells is
               // dropped.
               if (rowXf == this.sheet.getDefaultStyle() && !this.sheet.isRowHidden(currentRow) && rowFlags == null && this.sheet.getLastColumn(currentRow) == 0) {
                  rowPart = null;
                  continue;
               }

               if (rowXf >= 0) {
                  // Row styles are written through m_cellXfIndexCopy, not as internal indexes.
                  rowPart.append(" s=\"").append(this.m_cellXfIndexCopy.get(rowXf)).append("\" customFormat=\"1\"");
               }

               col2 = this.sheet.getLastColumn(currentRow);
               grouprow = currentRow;
            }

            int col = it.getColumn();
            int colcType = cellData.getStyleIndex();
            if (sharedFormula != null) {
               if (cs1 == null) {
                  cs1 = new CellStyle2(this.sheet.getWorkbook());
                  cs1.setDefaults(true);
               }

               CellStyle2 cs2 = this.styleTable.getStyle(colcType);
               // A value-less cell whose applied style equals a fresh default style is skipped,
               // unless one of the ranges lists that row and column.
               if (cs2 != null && cs2.applied && cellData.getValue() == null
                     && (!sharedFormula.containsKey(currentRow) || sharedFormula.containsKey(currentRow) && !((IntList)sharedFormula.get(currentRow)).contains(col))
                     && cs2.equals(cs1)) {
                  continue;
               }
            }

            // An empty cell with the row's style, or with style -2, adds nothing.
            if (cellData.getValue() == null && (colcType == rowXf || colcType == -2)) {
               continue;
            }

            if (start) {
               // col1 is the 1-based column of the first written cell, and it resets only after a
               // row is flushed.
               col1 = col + 1;
               start = false;
            }

            addrow = false;
            if (columnBuffer == null) {
               columnBuffer = new StringBuffer();
            }

            this.writeCellOpen(columnBuffer, cellData, currentRow, col);
            if (col2 < col) {
               col2 = col;
            }
         }
      }

      if ((!before || !addrow) && rowPart != null) {
         String s;
         if (col1 > 0 && col2 > 0) {
            s = ColorMapReader.spans(col1, col2);
         } else {
            s = null;
         }

         // Makes the last row number 1-based for write2.
         currentRow = currentRow + 1;
         temw.write2(rowPart, columnBuffer, s, currentRow, isPromise);
      }

      temw.flush();
      temw.close();
      // The rows live in the temporary file; the marker refers to it.
      sheetDataEl.addText("#RefFile@noEncode" + tempName);
      // Many hidden empty rows were skipped: hide rows by default instead
      if (zeroCount > 500) {
         // parent must already hold sheetFormatPr.
         Element rootEl = null;
         rootEl = parent.element("sheetFormatPr");
         rootEl.addAttribute("zeroHeight", "1");

         // Adds interval rows after the marker, numbered from currentRow + 2. For example,
         // currentRow 99 and interval 3 give rows 101, 102 and 103.
         for(int i = 0; i < interval; ++i) {
            Element rowEl = sheetDataEl.addElement("row");
            rowEl.addAttribute("r", String.valueOf(currentRow + 2 + i));
            rowEl.addAttribute(new QName("dyDescent", this.x14acNamespace), "0.15");
         }
      }

      if (this.cellXfs == null) {
         this.cellXfs = new Vector();
      }

      this.cellXfs.add(tempName);
      // Cleared so that the next sheet's first row entry never matches this sheet's last one.
      this.lastCell = null;
      columnBuffer = null;
      sheetDataEl = null;
   }
   private boolean isDefaultCell(CellData data, int row, int col) {
      // True only when the style matches both the row and the column style, and there is no value
      // and no attributes.
      if (data.getStyleIndex() == this.sheet.getRowStyle(row) && data.getStyleIndex() == this.sheet.getColumnStyle(col) && data.getValue() == null && data.getAttributes() == null) {
         return true;
      } else {
         return false;
      }
   }
   private int writeRow(EXMLWriter w, Element rowEl, int num) throws IOException {
      if (rowEl != null) {
         w.write(rowEl);
         // This only clears the local copy; the caller still holds its own reference.
         rowEl = null;
         ++num;
         // Flush periodically to keep the buffer small
         if (num % 300 == 0) {
            w.flush();
         }

         return num;
      } else {
         // A null row resets the counter to 0.
         return 0;
      }
   }
   protected EXMLWriter createTempWriter(String tempName) throws UnsupportedEncodingException, FileNotFoundException {
      // The caller must close the writer. Newlines and trimming are turned off so that text
      // whitespace is written unchanged.
      EXMLWriter temw = new EXMLWriter(new FileOutputStream(new File(tempName)), "UTF-8");
      OutputFormat oft = temw.getOutputFormat();
      oft.setNewlines(false);
      oft.setTrimText(false);
      oft.setOOXML(true);
      return temw;
   }
   private void writeCell(Element cellEl, CellData cellData, int row, int col) {
      cellEl.addAttribute("r", ColorMapReader.cellRef(row, col));
      int xfIndex = cellData.getStyleIndex();
      Object attrs2;
      // A cell's own style wins, and -2 writes no "s". Any other negative index falls back to the
      // row style, then the column style. If xfIndex is still negative, the value is written with
      // the flag set.
      if (xfIndex >= 0) {
         attrs2 = this.m_cellXfIndexCopy.get(xfIndex);
         cellEl.addAttribute("s", String.valueOf(attrs2));
      } else if (xfIndex != -2) {
         xfIndex = this.sheet.getRowStyle(row);
         if (xfIndex < 0) {
            xfIndex = this.sheet.getColumnStyle(col);
         }

         if (xfIndex >= 0) {
            attrs2 = this.m_cellXfIndexCopy.get(xfIndex);
            cellEl.addAttribute("s", String.valueOf(attrs2));
         }
      }

      this.recordSharedRange(cellData, row, col);
      this.writeCellValueWithFlag(cellData.getValue(), cellData, cellEl, row, col, xfIndex < 0);
   }
}
