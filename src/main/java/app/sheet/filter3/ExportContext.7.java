package app.sheet.filter3;

import game.commonkit.SheetUtils;
import emo.commonkit.font.FontUtils;
import emo.doors.CellRange;
import emo.doors.IntObjectTable;
import emo.file.print.Precision;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import app.calc.formula.parse.token.FormulaToken;
import app.calc.formula.parse.token.StringToken;
import app.names.LinkRange;
import app.value.CellValue;
import app.storage.ClassTypeMapper;
import app.props.ErrorValue;
import app.doc.model.CellRef;
import app.doc.model.TextRun;
import app.format2.CellStyle2;
import app.attrs.RowSpanElement;
import app.drawing.reader.ObjectLayouter;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.DocumentContext;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;

public class ExportContext extends DocumentContext {
   private SpreadsheetView workbook;
   private SheetModel2 sheet;
   public Namespace x14acNamespace;
   private Vector pendingCells;
   private Element currentElement;
   private int borderCount;
   private Hashtable borderIndexMap;
   private IntObjectTable cellXfIndex;
   // index of the last shared string written
   private int currentStyleIndex = -1;
   private int defaultColorIndex;
   private CellStyle2 defaultCellFormat;
   private boolean compatMode;
   private Vector sharedStrings;
   private Vector cellImages;
   private Vector chartList;

   private void writeCell(SheetStorage storage, StringBuffer buf, int row, int col, CellData data) {
      boolean isImage = false;
      String text = null;
      Object payload = storage.getPayload();
      if (payload != null) {
         switch (ClassTypeMapper.typeIdOfClass(payload.getClass())) {
            // embedded cell object
            case 1703936:
               ISolidObject object = ObjectLayouter.createSheetObject(this.cellDataStore, this.sheet, this.cellXfIndex, data, row, col, payload, 1703936, true);
               if (object != null) {
                  FormulaToken[] tokens = storage.getItems();
                  // The object is named only when there is more than one token and the first is a
                  // string token holding a String.
                  if (tokens != null && tokens.length > 1 && (tokens[0] instanceof StringToken)) {
                     Object object2 = ((StringToken) tokens[0]).value;
                     if (object2 instanceof String) {
                        object.setName((String) object2);
                     }
                  }
                  if (this.cellImages == null) {
                     this.cellImages = new Vector();
                  }
                  this.cellImages.add(object);
                  buf.append(" t=\"str\"");
                  if (((CellValue) storage).text != null) {
                     text = ((CellValue) storage).text;
                     break;
                  } else {
                     isImage = true;
                     break;
                  }
               }
               break;
            // error value
            case 2752512:
               text = prepareTextValue(buf, ColorMapReader.normalizeErrorValue(((ErrorValue) payload).getText()));
               buf.append(" t=\"e\"");
               break;
            // link range written as a shared string
            case 4390912:
               buf.append(" t=\"s\"");
               text = addSharedString(((LinkRange) payload).toString());
               break;
            // rich text written as a shared string
            case 995328:
               buf.append(" t=\"s\"");
               text = addRichTextRef((RowSpanElement) payload);
               break;
            // boolean
            case -1879048203:
               if (((Boolean) payload).booleanValue()) {
                  text = "1";
               } else {
                  text = "0";
               }
               buf.append(" t=\"b\"");
               break;
            // string result
            case -1879048201:
               text = prepareTextValue(buf, payload.toString());
               buf.append(" t=\"str\"");
               break;
            // plain values written as they are
            case -1879048209:
            case -1879048210:
            case -1879048208:
            case -1879048207:
               text = prepareTextValue(buf, payload.toString());
               break;
         }
      }
      // A size of 2 marks an array formula and 3 a data table; each helper closes the open c start
      // tag or writes its own f element, and any other size gets a plain f element here.
      int isArray = storage.getSize();
      boolean hasFormula = true;
      if (isArray == 2) {
         writeArrayFormulaAttrs(row, col, storage, buf);
      } else if (isArray == 3) {
         writeDataTableAttrs(row, col, storage, buf);
      } else {
         buf.append("><f");
         if (storage.hasFlag(16384)) {
            buf.append(" ca=\"1\"");
         }
         String formula = formulaTextAt(storage, row, col);
         if (formula.contains("!")) {
            // double the apostrophes inside quoted sheet names
            StringBuffer sb = new StringBuffer(formula);
            boolean isChart = true;
            int len = sb.length();
            int i = 0;
            while (i < len) {
               char c = sb.charAt(i);
               if (isChart && c == '\'') {
                  isChart = false;
               } else if (!isChart && c == '\'') {
                  if (sb.charAt(i + 1) == '!') {
                     isChart = true;
                  } else {
                     sb.insert(i, "'");
                     i++;
                  }
               }
               i++;
            }
            formula = sb.toString();
         }
         if (this.chartList != null) {
            // replace bracketed workbook names by their 1-based index in the list
            StringBuffer sbf = new StringBuffer(formula);
            if (sbf.indexOf("]") > 0) {
               int start = 0;
               int p = 0;
               int n = sbf.length();
               for (int x = 0; x < n; x++) {
                  char c2 = sbf.charAt(x);
                  if (c2 == '\'' && sbf.charAt(x + 1) != '\'') {
                     start = x + 1;
                  } else {
                     if (c2 == ']') {
                        int last = x + 1;
                        String str = sbf.substring(start, last);
                        p = this.chartList.indexOf(str) + 1;
                        if (p > 0) {
                           sbf.replace(start, last, "[" + p + "]");
                           n = sbf.length();
                           // Moves x onto the closing bracket of the inserted "[p]", so the loop
                           // goes on just after the replacement in the now shorter buffer.
                           x = start + String.valueOf(p).length() + 1;
                        }
                     }
                  }
               }
               formula = sbf.toString();
            }
         }
         // Escaping happens before the prefixes are added, so the prefix text itself is never
         // escaped. FILTER is prefixed only at the start of the formula, while XLOOKUP is renamed
         // wherever it occurs.
         String formula2 = escapeXml(formula);
         if (formula2.startsWith("FILTER")) {
            formula2 = "_xlfn._xlws." + formula2;
         } else if (formula2.contains("XLOOKUP")) {
            formula2 = formula2.replaceAll("XLOOKUP", "_xlfn.XLOOKUP");
         }
         buf.append(">").append(formula2).append("</f>");
         // An embedded object with no display text stores "=" plus its formula as the cached value
         // and closes the cell here, so the value step below is skipped.
         if (isImage) {
            buf.append("<v>").append("=" + formula2).append("</v></c>");
            hasFormula = false;
         }
      }
      if (hasFormula) {
         // Null or empty text, as from an empty shared string, closes the cell with no v element.
         if (text == null || text.length() <= 0) {
            buf.append("</c>");
         } else {
            buf.append("<v>").append(text).append("</v></c>");
         }
      }
   }

   private void writeArrayFormula(int rowIndex, int colIndex, SheetStorage attrs, Element parent) {
      try {
         int count = this.cellDataStore.countOf(213);
         if (count == 0) {
            return;
         }
         CellRange[] list = new CellRange[count];
         Object[] temp = this.cellDataStore.getArray(213);
         for (int i = count - 1; i >= 0; i--) {
            list[i] = (CellRange) temp[i];
         }
         boolean found = false;
         CellRange range = null;
         int i2 = list.length - 1;
         while (true) {
            if (i2 < 0) {
               break;
            }
            range = list[i2];
            // The list is searched from the end, so when two ranges share a top-left cell, the one
            // stored last is written.
            if (range == null || rowIndex != range.getTopRow() || colIndex != range.getLeftCol()) {
               i2--;
            } else {
               found = true;
               break;
            }
         }
         if (found) {
            Element expr2 = parent.addElement("f");
            expr2.addAttribute("t", "array");
            setCellText(expr2, formulaTextAt(attrs, rowIndex, colIndex));
            expr2.addAttribute("ref", ColorMapReader.toRangeString(range.getTopRow(), range.getLeftCol(), range.getBottomRow(), range.getRightCol()));
         }
      } catch (Exception e) {
         ObjectLayouter.logException(e);
      }
   }

   private void writeArrayFormulaAttrs(int rowIndex, int colIndex, SheetStorage attrs, StringBuffer buf) {
      int count = this.cellDataStore.countOf(213);
      if (count == 0) {
         buf.append(">");
         return;
      }
      CellRange[] list = new CellRange[count];
      Object[] temp = this.cellDataStore.getArray(213);
      for (int i = count - 1; i >= 0; i--) {
         list[i] = (CellRange) temp[i];
      }
      boolean found = false;
      CellRange range = null;
      int i2 = list.length - 1;
      while (true) {
         if (i2 < 0) {
            break;
         }
         range = list[i2];
         if (range == null || rowIndex != range.getTopRow() || colIndex != range.getLeftCol()) {
            i2--;
         } else {
            found = true;
            break;
         }
      }
      if (found) {
         String exp = formulaTextAt(attrs, rowIndex, colIndex);
         buf.append("><f t=\"array\"");
         String exp2 = prepareTextValue(buf, exp);
         buf.append(" ref=\"").append(ColorMapReader.toRangeString(range.getTopRow(), range.getLeftCol(), range.getBottomRow(), range.getRightCol())).append("\">").append(exp2).append("</f>");
         return;
      }
      // When nothing matches, only the c start tag is closed, so the caller can still append the
      // cached value.
      buf.append(">");
   }

   private void writeDataTable(int rowIndex, int colIndex, SheetStorage attrs, Element parent) {
      Element element;
      try {
         int type = 0;
         int[] datatableIndex = (int[]) this.cellDataStore.getEntry(210, 14);
         if (datatableIndex == null || datatableIndex.length == 0) {
            return;
         }
         int count = datatableIndex.length;
         int[][] datatables = new int[count][8];
         for (int i = 0; i < count; i++) {
            Object[] records = this.cellDataStore.getRecord(datatableIndex[i]);
            if (records != null) {
               // Record layout: arr[0] is the table type and arr[1..8] go to slots 0..7: anchor
               // row and column, end row and column, then the row and column of each input cell.
               int[] arr = (int[]) records[0];
               type = arr[0];
               datatables[i][0] = arr[1];
               datatables[i][1] = arr[2];
               datatables[i][2] = arr[3];
               datatables[i][3] = arr[4];
               datatables[i][4] = arr[5];
               datatables[i][5] = arr[6];
               datatables[i][6] = arr[7];
               datatables[i][7] = arr[8];
            }
         }
         boolean found = false;
         int[] data = null;
         int i2 = datatables.length - 1;
         while (true) {
            if (i2 < 0) {
               break;
            }
            data = datatables[i2];
            // The stored anchor is one row above and one column left of the formula cell, so an
            // anchor at row 4, column 2 matches the cell at row 5, column 3.
            if (rowIndex - 1 != data[0] || colIndex - 1 != data[1]) {
               i2--;
            } else {
               found = true;
               break;
            }
         }
         if (found && (element = parent.addElement("f")) != null) {
            element.addAttribute("t", "dataTable");
            element.addAttribute("ref", ColorMapReader.toRangeString(rowIndex, colIndex, data[2], data[3]));
            // Type 2 is a two-input table that needs both r1 and r2. The other types write one
            // input cell, with dtr set to 1 only for type 0.
            if (type == 2) {
               element.addAttribute("dt2D", "1");
               element.addAttribute("dtr", "1");
               element.addAttribute("r1", SheetUtils.getCellAddress(data[4], data[5]));
               element.addAttribute("r2", SheetUtils.getCellAddress(data[6], data[7]));
            } else {
               element.addAttribute("dt2D", "0");
               element.addAttribute("dtr", type == 0 ? "1" : "0");
               element.addAttribute("r1", SheetUtils.getCellAddress(data[4], data[5]));
            }
         }
      } catch (Exception e) {
         ObjectLayouter.logException(e);
      }
   }

   private void writeDataTableAttrs(int rowIndex, int colIndex, SheetStorage attrs, StringBuffer buf) {
      int type = 0;
      int[] datatableIndex = (int[]) this.cellDataStore.getEntry(210, 14);
      if (datatableIndex == null || datatableIndex.length == 0) {
         return;
      }
      int count = datatableIndex.length;
      int[][] datatables = new int[count][8];
      for (int i = 0; i < count; i++) {
         Object[] records = this.cellDataStore.getRecord(datatableIndex[i]);
         if (records != null) {
            int[] arr = (int[]) records[0];
            type = arr[0];
            datatables[i][0] = arr[1];
            datatables[i][1] = arr[2];
            datatables[i][2] = arr[3];
            datatables[i][3] = arr[4];
            datatables[i][4] = arr[5];
            datatables[i][5] = arr[6];
            datatables[i][6] = arr[7];
            datatables[i][7] = arr[8];
         }
      }
      boolean found = false;
      int[] data = null;
      int i2 = datatables.length - 1;
      while (true) {
         if (i2 < 0) {
            break;
         }
         data = datatables[i2];
         if (rowIndex - 1 != data[0] || colIndex - 1 != data[1]) {
            i2--;
         } else {
            found = true;
            break;
         }
      }
      if (found) {
         buf.append("><f t=\"dataTable\" ref=\"").append(ColorMapReader.toRangeString(rowIndex, colIndex, data[2], data[3])).append("\"");
         if (type == 2) {
            buf.append(" dt2D=\"1\"");
            buf.append(" dtr=\"1\"");
            buf.append(" r1=\"").append(SheetUtils.getCellAddress(data[4], data[5])).append("\"");
            buf.append(" r2=\"").append(SheetUtils.getCellAddress(data[6], data[7])).append("\"");
         } else {
            buf.append(" dt2D=\"0\"");
            buf.append(" dtr=\"").append(type == 0 ? "1" : "0").append("\"");
            buf.append(" r1=\"").append(SheetUtils.getCellAddress(data[4], data[5])).append("\"");
         }
         buf.append("/>");
         return;
      }
      buf.append(">");
   }

   private String addSharedString(String text) {
      // Empty text returns null, which makes the caller write the cell with no value.
      if (text.length() == 0) {
         return null;
      }
      if (this.borderIndexMap == null) {
         // Maps each distinct text to its shared-string index, so a repeated text reuses the first
         // index and adds no new si element.
         this.borderIndexMap = new Hashtable();
      }
      if (hasSharedString(text)) {
         // defaultColorIndex counts every reference, repeats included, while currentStyleIndex
         // advances only for new entries; starting at -1, the first entry gets index 0.
         this.defaultColorIndex++;
         return ((Integer) this.borderIndexMap.get(text)).toString();
      }
      this.sharedStrings.add(createSharedStringElement(text));
      this.defaultColorIndex++;
      this.currentStyleIndex++;
      this.borderIndexMap.put(text, Integer.valueOf(this.currentStyleIndex));
      return String.valueOf(this.currentStyleIndex);
   }

   private String addRichTextRef(RowSpanElement element) {
      // Rich text is never looked up or put in the map, so identical rich cells each get their own
      // entry and index.
      this.sharedStrings.add(createRichTextElement(element));
      this.currentStyleIndex++;
      this.defaultColorIndex++;
      return String.valueOf(this.currentStyleIndex);
   }

   private boolean hasSharedString(String text) {
      if (this.borderIndexMap == null) {
         return false;
      }
      if (this.borderIndexMap.containsKey(text)) {
         return true;
      }
      return false;
   }

   private Element createSharedStringElement(String text) {
      Element elem = this.currentElement.addElement("si");
      Element t = elem.addElement("t");
      setCellText(t, text);
      return elem;
   }

   private Element createRichTextElement(RowSpanElement element) {
      Element elem = this.currentElement.addElement("si");
      Element elem2 = fillRichTextElement(element, elem);
      return elem2;
   }

   private Element fillRichTextElement(RowSpanElement element, Element elem) {
      String text = SheetUtils.getTrimmedText(element);
      // Text longer than 16448 characters drops all run formatting and is written as one plain run
      // cut to that length.
      if (text.length() <= 16448) {
         int start = element.getStartRow(null);
         int end = element.getEndRow(null);
         for (int i = start; i < end; i++) {
            int count = this.cellDataStore.getEntryCount(i);
            // Entry 0 of each row is skipped; runs start at entry 1.
            for (int j = 1; j < count; j++) {
               TextRun run = (TextRun) this.cellDataStore.getEntry(i, j);
               if (run != null) {
                  String text2 = run.getText();
                  if (text2 != null && text2.length() != 0) {
                     CellRef ref = run.getRef();
                     Element r = elem.addElement("r");
                     Element rPr = r.addElement("rPr");
                     if (ref != null && run.getLength() > 1) {
                        // The wide-character hint is false whenever the run contains a space;
                        // otherwise it follows the first character.
                        writeFont(this.documentModel, this.cellFormat, rPr, ref, text2.indexOf(32) != -1 ? false : FontUtils.isWideChar(text2.charAt(0)));
                     }
                     Element t = r.addElement("t");
                     if (text2 != null && text2.length() > 0) {
                        // Only in the last row is a trailing '\r' removed, and a trailing '\n'
                        // only from that row's last run. A run left empty keeps its r, rPr and t
                        // elements but gets no text.
                        if (i == end - 1) {
                           char lastChar = text2.charAt(text2.length() - 1);
                           if (lastChar == '\r') {
                              text2 = text2.substring(0, text2.length() - 1);
                           } else if (lastChar == '\n' && j == count - 1) {
                              text2 = text2.substring(0, text2.length() - 1);
                           }
                        }
                        if (text2.length() > 0) {
                           setCellText(t, text2);
                        }
                     }
                  }
               }
            }
         }
      } else {
         // too long text is written as one truncated plain run
         String truncated = text.substring(0, 16448);
         setCellText(elem.addElement("t"), truncated);
      }
      // Phonetic properties follow the runs in both branches.
      writePhoneticPr(elem);
      return elem;
   }

   private ArrayList splitTextRuns(String text) {
      int count = text.length();
      int start = 0;
      ArrayList<String> runs = new ArrayList<>();
      StringBuffer sb = new StringBuffer();
      boolean preDBCS = false;
      for (int i = 0; i < count; i++) {
         char ch = text.charAt(i);
         if (ch >= 61472 && ch <= 61695) {
            ch -= 61440;
         }
         if (i == start) {
            preDBCS = FontUtils.isWideChar(ch);
            sb.append(ch);
         } else {
            boolean nowDBCS = FontUtils.isWideChar(ch);
            // A new run starts whenever the width class changes; if isWideChar flags only the two
            // CJK characters, "ab漢字c" gives "ab", "漢字", "c".
            if (nowDBCS == preDBCS) {
               sb.append(ch);
            } else {
               runs.add(sb.toString());
               sb.setLength(0);
               sb.append(ch);
               preDBCS = nowDBCS;
            }
         }
      }
      if (sb.length() > 0) {
         runs.add(sb.toString());
         sb.setLength(0);
      }
      // Empty input still yields one run, the empty string.
      if (runs.size() == 0) {
         runs.add(text);
      }
      return runs;
   }

   private void writeMergeCells(Element parent) {
      Vector ranges = this.sheet.getMergedRanges();
      if (ranges == null || ranges.size() <= 0) {
         return;
      }
      int count = ranges.size();
      Element mergeCells = parent.addElement("mergeCells");
      // The count attribute matches the number of mergeCell children, since every range is
      // written.
      mergeCells.addAttribute("count", String.valueOf(count));
      for (int i = 0; i < count; i++) {
         Element mergeCell = mergeCells.addElement("mergeCell");
         mergeCell.addAttribute("ref", ColorMapReader.toReferenceString((CellRange) ranges.get(i)));
      }
   }

   private void writeSheetFormatPr(Element parent) {
      Element sheetFormatPr = parent.addElement("sheetFormatPr");
      Object data = this.cellDataStore.getEntry(201, 6);
      double height = Precision.intToUnits(this.sheet.getDefaultRowHeight());
      if (data != null && (data instanceof Double)) {
         height = ((Double) data).doubleValue();
      }
      sheetFormatPr.addAttribute("defaultRowHeight", String.valueOf(height));
      // Reset on every call so a sheet with no custom-height flag never inherits the previous
      // sheet's setting.
      this.compatMode = false;
      Object obj = this.cellDataStore.getEntry(201, 5);
      if (obj != null && (obj instanceof Integer) && ((Integer) obj).intValue() > 0) {
         this.compatMode = true;
         sheetFormatPr.addAttribute("customHeight", "1");
      }
      Object hidden = this.cellDataStore.getEntry(201, 4);
      // Only bit 0 of this entry controls zeroHeight.
      if (hidden != null && (hidden instanceof Integer) && (((Integer) hidden).intValue() & 1) != 0) {
         sheetFormatPr.addAttribute("zeroHeight", "1");
      }
      Object numData2 = this.cellDataStore.getEntry(201, 7);
      // A stored Double width, converted to area units, replaces the sheet default; either value
      // is divided by borderCount.
      double dblResult = this.sheet.getDefaultColumnWidth() / this.borderCount;
      if (numData2 != null && (numData2 instanceof Double)) {
         dblResult = Precision.toAreaUnits(((Double) numData2).doubleValue()) / this.borderCount;
      }
      sheetFormatPr.addAttribute("defaultColWidth", String.valueOf(dblResult));
      // Requires x14acNamespace to be set before this method runs.
      sheetFormatPr.addAttribute(new QName("dyDescent", this.x14acNamespace), "0.15");
      Object outlineLevelRow = this.cellDataStore.getEntry(217, 3);
      if (outlineLevelRow != null && (outlineLevelRow instanceof Integer)) {
         int count = ((Integer) outlineLevelRow).intValue();
         // Outline levels are written only when greater than zero.
         if (count > 0) {
            sheetFormatPr.addAttribute("outlineLevelRow", String.valueOf(count));
         }
      }
      Object outlineLevelCol = this.cellDataStore.getEntry(218, 3);
      if (outlineLevelCol != null && (outlineLevelCol instanceof Integer)) {
         int count2 = ((Integer) outlineLevelCol).intValue();
         if (count2 > 0) {
            sheetFormatPr.addAttribute("outlineLevelCol", String.valueOf(count2));
         }
      }
   }

   private void writeSheetViews(Element parent, boolean targetview) {
      Element sheetView = parent.addElement("sheetViews");
      Object sheetViewIndex = this.cellDataStore.getEntry(210, 1);
      // Stored view records each produce one sheetView. Without them a single default view is
      // written, selected only when this sheet is the active one.
      if (sheetViewIndex != null && (sheetViewIndex instanceof int[])) {
         int[] sheetViews2 = (int[]) sheetViewIndex;
         for (int i = 0; i < sheetViews2.length; i++) {
            Element elem = sheetView.addElement("sheetView");
            writeSheetView(elem, sheetViews2[i], targetview);
         }
         return;
      }
      Element elem2 = sheetView.addElement("sheetView");
      if (this.workbook.getActiveSheet() == this.sheet) {
         elem2.addAttribute("tabSelected", "1");
      }
      elem2.addAttribute("workbookViewId", "0");
   }

   private void writeSheetView(Element parent, int shteetViewDatas, boolean targetview) {
      Object[] records = this.cellDataStore.getRecord(shteetViewDatas);
      // With no record, the sheetView element is left without any attributes, including
      // workbookViewId.
      if (records == null) {
         return;
      }
      if (records[6] != null && (records[6] instanceof Boolean) && ((Boolean) records[6]).booleanValue()) {
         parent.addAttribute("showFormulas", "1");
      }
      if (records[3] != null && (records[3] instanceof Boolean) && !((Boolean) records[3]).booleanValue()) {
         parent.addAttribute("showGridLines", "0");
      }
      if (records[5] != null && (records[5] instanceof Boolean) && !((Boolean) records[5]).booleanValue()) {
         parent.addAttribute("showRowColHeaders", "0");
      }
      if (records[9] != null && (records[9] instanceof Boolean) && !((Boolean) records[9]).booleanValue()) {
         parent.addAttribute("showZeros", "0");
      }
      Object visible = this.cellDataStore.getEntry(201, 19);
      if (visible != null && (visible instanceof Boolean) && ((Boolean) visible).booleanValue()) {
         parent.addAttribute("rightToLeft", "1");
      }
      if (records[4] != null && (records[4] instanceof Integer)) {
         int color = ((Integer) records[4]).intValue();
         // -16732080 is swapped for -16744448 before the palette lookup, and defaultGridColor is
         // then turned off so colorId takes effect.
         parent.addAttribute("colorId", String.valueOf(findPaletteIndex(color == -16732080 ? -16744448 : color)));
         parent.addAttribute("defaultGridColor", "0");
      }
      if (records[12] != null && (records[12] instanceof Integer)) {
         // records[12] is only checked for presence; the tab is marked selected when this sheet's
         // id is among the workbook's selected indices.
         Vector selected = this.workbook.getSelectedIndices();
         int count = selected.size();
         if (count > 0) {
            for (int i = 0; i < count; i++) {
               int index = ((Integer) selected.get(i)).intValue();
               if (index == this.sheet.getSheetId()) {
                  parent.addAttribute("tabSelected", "1");
                  break;
               }
            }
         }
      }
      Object object = this.cellDataStore.getEntry(201, 41);
      if (object != null && (object instanceof Boolean) && !((Boolean) object).booleanValue()) {
         parent.addAttribute("showOutlineSymbols", "0");
      }
      float zoom = 1.0f;
      // In page break preview, records[10] supplies zoomScale and records[11] zoomScaleNormal.
      // Otherwise records[11] is the zoom and zoomScale is left out at 100%, so 0.75 gives
      // zoomScale and zoomScaleNormal of 75.
      if (records[8] != null && (records[8] instanceof Boolean) && ((Boolean) records[8]).booleanValue()) {
         parent.addAttribute("view", "pageBreakPreview");
         if (records[10] != null && (records[10] instanceof Float)) {
            float viewZoom = ((Float) records[10]).floatValue();
            zoom = viewZoom;
            parent.addAttribute("zoomScale", String.valueOf((int) (zoom * 100.0f)));
            if (records[11] != null && (records[11] instanceof Float)) {
               parent.addAttribute("zoomScaleNormal", String.valueOf((int) (((Float) records[11]).floatValue() * 100.0f)));
            }
         }
      } else if (records[11] != null && (records[11] instanceof Float)) {
         zoom = ((Float) records[11]).floatValue();
         int iZoom = (int) (zoom * 100.0f);
         if (iZoom != 100) {
            parent.addAttribute("zoomScale", String.valueOf(iZoom));
         }
         parent.addAttribute("zoomScaleNormal", String.valueOf(iZoom));
      }
      if (records[13] != null && (records[13] instanceof Integer)) {
         int row = 0;
         int col = 0;
         Object id = this.cellDataStore.getEntry(((Integer) records[13]).intValue(), 0);
         if (id != null && (id instanceof Integer)) {
            row = ((Integer) id).intValue();
         }
         Object id2 = this.cellDataStore.getEntry(((Integer) records[13]).intValue(), 1);
         if (id2 != null && (id2 instanceof Integer)) {
            col = ((Integer) id2).intValue();
         }
         // topLeftCell is written only when the column entry exists; a missing row defaults to 0.
         if (id2 != null && (id2 instanceof Integer)) {
            parent.addAttribute("topLeftCell", ColorMapReader.toCellReference(row, col));
         }
      }
      if (records[7] != null && (records[7] instanceof Integer)) {
         int pane = ((Integer) records[7]).intValue();
         int freezon = 0;
         // Pane codes 4, 8 and 12 count as frozen panes.
         if (pane == 12 || pane == 8 || pane == 4) {
            freezon = 1;
         }
         writePane(parent, shteetViewDatas, pane, freezon, zoom);
         // Selections are skipped for pane -1 and when writing the target view. The zoom worked
         // out above is passed to the pane writer.
         if (pane != -1 && !targetview) {
            writeSelections(parent, shteetViewDatas, pane);
         }
      }
      parent.addAttribute("workbookViewId", "0");
   }
}
