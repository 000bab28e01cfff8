/*
 * Parses tab- and newline-separated clipboard text into rows of cell strings and writes them into
 * a sheet, starting at a given cell. Each of the four public entry points sends the raw text
 * through CellSyncSender and then calls parseAndPaste. paste and pasteInto also end the compound
 * edit and apply it under the paste label when parsing returns null; pasteAndGet and
 * pasteIntoWorkbook leave that to the caller. parseAndPaste builds a Vector of row Vectors, checks
 * merged ranges, size and permissions, fires the prompt and action events around the writes, and
 * stores each cell through setPastedCell. The static lastPasteSize is reset by each call to
 * parseAndPaste, and the static doors by each non-empty one.
 */
package app.sheet.paste;

import app.editor.input.clip.ClipHelper;
import app.dalsavia.CellSyncSender;
import app.format2.CellStyle2;
import app.format2.DataSeries;
import app.hyperlink.dialog.BorderState;
import app.layout.RangeStyler;
import app.task.CellRangeUndo;
import app.sheet.calc.RecalcController;
import app.sheet.core.style.StyleUtil;
import app.sheet.edit2.DoorStateCache;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import game.commonkit.SheetFormulaUtil;
import app.clipboard.ClipSession;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;

import java.awt.Color;
import java.util.Iterator;
import java.util.Vector;

/**
 * 表格剪贴板数据粘贴处理类。
 * <p>
 * 负责将剪贴板上以制表符和换行符分隔的文本解析并粘贴到表格的指定位置。
 * </p>
 */
public class ClipboardPaste
{
   /** 目标工作簿索引 */
   private int workbookIndex;

   /** 目标工作表索引 */
   private int sheetIndex;

   /** 粘贴起始行（从 0 开始） */
   private int row;

   /** 粘贴起始列（从 0 开始） */
   private int column;

   /** 剪贴板中的文本数据 */
   private String data;

   /** 剪贴板数据的格式（解析时未使用） */
   private String format;

   /** 记录最近一次粘贴操作的实际粘贴范围（行结束索引、列结束索引） */
   private static int[] lastPasteSize = null;

   /**
    * 返回最近一次粘贴操作的实际粘贴范围大小。
    *
    * @return int[] 数组，{0} 为粘贴结束行，{1} 为粘贴结束列；若尚未成功执行过粘贴则返回 null
    */
   public static int[] getLastPasteSize()
   {
      // Returns the shared static array itself, not a copy. It is null after any parse that
      // returned early, including one given empty text.
      return lastPasteSize;
   }

   /** 制表符字符码 */
   private static int tab = 0x9;

   /** 换行符（LF）字符码 */
   private static int newline = 0xA; // NL line feed, new line

   /** 回车符（CR）字符码 */
   private static int carriageReturn = 0xD; // carriage return

   /** 目标工作表中的门区域列表 */
   private static Vector doors;

   /**
    * 构造函数。
    *
    * @param workbookIndex 目标工作簿索引
    * @param sheetIndex 目标工作表索引
    * @param row 粘贴起始行（从 0 开始）
    * @param column 粘贴起始列（从 0 开始）
    * @param data 剪贴板中的文本数据
    * @param format 剪贴板数据的格式
    */
   public ClipboardPaste(int workbookIndex, int sheetIndex, int row, int column, String data, String format)
   {
      // Only stores the arguments; nothing is parsed or checked until one of the paste methods
      // runs.
      this.workbookIndex = workbookIndex;
      this.sheetIndex = sheetIndex;
      this.row = row;
      this.column = column;
      this.data = data;
      this.format = format;
   }

   /**
    * 将剪贴板数据粘贴到指定位置。
    * <p>
    * 根据构造时指定的行列坐标和剪贴板数据，
    * 将数据写入目标表格的对应单元格中。
    * </p>
    */
   public void paste(AppContext2 appContext)
   {
      SheetModel2 sheet = appContext.getBookManager().getBook(this.workbookIndex).getView().getSheet(this.sheetIndex);
      // The raw clipboard text is sent before any parsing, so it goes out even if the paste is
      // later refused.
      CellSyncSender.send(sheet.getSheet(), String.valueOf('G'), sheet.getSheet().getActiveId(), sheet.getSheet().getDocument().getTitle(), this.data, null);
      CompoundEdit action = new CompoundEdit();
      Object obj = parseAndPaste(sheet, row, column, data, format, action);
      // A null result means the paste either completed or was quietly abandoned (empty text,
      // merged-range warning, declined size prompt). A non-null error key or locker skips ending
      // and applying the edit.
      if(obj == null)
      {
         action.end();
         // The compound edit is ended before it is handed to SheetFormulaUtil under the paste
         // label.
         SheetFormulaUtil.applyToSheet(action, sheet.getSheet(), "\u7c98\u8d34");// 粘贴
         sheet.markDirty(33554432L);
      }
   }

   /**
    * 将剪贴板数据粘贴到指定的工作表模型中。
    *
    * @param sheet 目标工作表模型
    */
   public void pasteInto(SheetModel2 sheet)
   {
      // Same sequence as paste, but on a sheet model supplied by the caller instead of one looked
      // up by index.
      CellSyncSender.send(sheet.getSheet(), String.valueOf('G'), sheet.getSheet().getActiveId(), sheet.getSheet().getDocument().getTitle(), this.data, null);
      CompoundEdit action = new CompoundEdit();
      Object obj = parseAndPaste(sheet, row, column, data, format, action);
      if(obj == null)
      {
         action.end();
         SheetFormulaUtil.applyToSheet(action, sheet.getSheet(), "\u7c98\u8d34");// 粘贴
         sheet.markDirty(33554432L);
      }
   }

   /**
    * 粘贴到指定位置，撤销信息记录到给定的复合编辑中。
    */
   public Object pasteAndGet(AppContext2 appContext, CompoundEdit action)
   {
      // Unlike paste, this neither ends nor applies the compound edit; the caller owns action and
      // decides from the returned result.
      SheetModel2 sheet = appContext.getBookManager().getBook(this.workbookIndex).getView().getSheet(this.sheetIndex);
      CellSyncSender.send(sheet.getSheet(), String.valueOf('G'), sheet.getSheet().getActiveId(), sheet.getSheet().getDocument().getTitle(), this.data, null);
      return parseAndPaste(sheet, row, column, data, format, action);
   }

   /**
    * 粘贴到给定视图中的工作表，撤销信息记录到给定的复合编辑中。
    */
   public Object pasteIntoWorkbook(SpreadsheetView view, CompoundEdit action)
   {
      // Looks the sheet up in the given view by the stored sheet index, ignoring workbookIndex,
      // and sends the sync message for the view itself.
      SheetModel2 sheet = view.getSheetByIndex(this.sheetIndex);
      CellSyncSender.send(view, String.valueOf('G'), view.getActiveId(), view.getDocument().getTitle(), this.data, null);
      return parseAndPaste(sheet, row, column, data, format, action);
   }

   /**
    * 解析剪贴板文本数据并粘贴到指定单元格。
    * <p>
    * 将文本按制表符和换行符分割为单元格数据，
    * 逐行逐列写入目标工作表的指定位置。
    * </p>
    *
    * @param sheet 目标工作表模型
    * @param row 粘贴起始行（从 0 开始）
    * @param col 粘贴起始列（从 0 开始）
    * @param text 要粘贴的文本数据
    * @param format 剪贴板数据的格式（未使用）
    * @param action 复合编辑操作（撤销/重做支持）
    * @return Object 成功时为 null，否则为错误信息或锁定对象
    */
   public static Object parseAndPaste(SheetModel2 sheet, int row, int col, String text, String format, CompoundEdit action)
   {
      // Cleared first so that every early return below leaves lastPasteSize null; it is set again
      // only at the end of a completed paste.
      lastPasteSize = null;
      if (text == null || text.length() == 0)
      {
         return null;
      }
      int len = text.length();
      SpreadsheetView view = sheet.getSheet();
      // The sheet's merged ranges are kept in the static doors field for the intersection check
      // made after the text is split.
      doors = sheet.getMergedRanges();
      // Drops one trailing LF or CR. For text ending in CR LF only the LF goes, and the remaining
      // CR then closes the last row like any other row break.
      if (isDelimiter(text.charAt(len - 1))) // 移除最后行可能的分隔符
      {
         text = text.substring(0, len - 1);
         len--;
      }
      int topRow = row;
      int topCol = col;
      int bgnIndex = 0;
      Vector val = null;
      Vector cva = null;
      boolean hasQuotes = false;
      String s = null;
      int cMax = 0;
      boolean prevQuote = false;
      boolean isDelimiter = false;
      CellStyle2 valStyle = copyStyle(view.getCurrentStyle(), view);
      CellStyle2 cvaStyle = copyStyle(view.getDefaultStyle(), view);
      valStyle.merge(cvaStyle);
      // Walks the text one character at a time, cutting a cell at each tab, LF or CR. For a TAB b
      // LF c TAB d this yields val = [[a, b], [c, d]] with cMax 1, the largest column index seen
      // in any row.
      for (int i = 0; i < len; i++)
      {
         char ctx = text.charAt(i);
         boolean isTab;
         if (ctx != tab && !isDelimiter(ctx))
         {
            // Ordinary characters matter only when they are the last character, which closes the
            // final cell.
            if (i < len - 1)
               continue;
            // 文本的最后一个单元格
            s = prevQuote ? s.concat(text.substring(bgnIndex - 1, len)) : text.substring(bgnIndex, len);
            int sLen = s.length();
            if (sLen > 0)
            {
               // Strips one leading and one trailing double quote, so a quoted z becomes z; plain
               // text like d keeps start 0 and end 1 and is taken whole.
               int start = s.charAt(0) == '"' ? 1 : 0;
               int end = s.charAt(sLen - 1) == '"' ? sLen - 1 : sLen;
               if (start != 0 || end != sLen - 1)
                  { s = s.substring(start, end); }
            }
            isTab = true;
            if (cva == null)
            {
               val = new Vector();
               cva = new Vector();
            }

            cva.add(s);
            // The final row is added as the live cva rather than a clone, since no row follows it.
            val.add(cva);
            cMax = cMax < cva.size() - 1 ? cva.size() - 1 : cMax;
         }
         else  // 遇到制表符或换行符
         {
            // bgnIndex - 1 includes the LF or CR that ended the previous piece, so a quoted cell
            // keeps its line break: for quote x LF y quote TAB, the pieces join into quote x LF y
            // quote.
            s = prevQuote ? s.concat(text.substring(bgnIndex - 1, i)) : text.substring(bgnIndex, i);
            bgnIndex = i + 1;
            int sLen = s.length();

            if (sLen > 0)
            {
               if (s.charAt(0) == '"' && isDelimiter(ctx))
               {  // '"'位于文本的最前面且尚未闭合，换行属于单元格内容
                  // A piece that starts with a quote, ends at a line break and has no other quote
                  // (or is only the quote) is an unclosed quoted cell; the loop continues without
                  // moving to a new row.
                  prevQuote = s.lastIndexOf('"') == 0 || sLen == 1;
               }
               else
                  prevQuote = false;
               if (prevQuote)
               {
                  // Once any such cell is seen, setPastedCell forces text format on each cell
                  // written by this paste.
                  hasQuotes = true;
                  continue;
               }
            }
            isDelimiter = !prevQuote && isDelimiter(ctx);
            isTab = ctx == tab;
            if (sLen > 0)
            {
               // Removes the opening quote and the next quote found, so the joined piece from the
               // example above becomes x LF y.
               if (s.charAt(0) == '"' && s.lastIndexOf('"') != 0)
                  { s = s.substring(1, s.length()).replaceFirst("\"", ""); }
            }

            // A tab that is not the last character only appends to the current row. A line break
            // or the final character appends the cell, stores a copy of the row in val, updates
            // cMax and empties cva.
            if (!isDelimiter && i != len - 1)
            {
               if (isTab)
               {
                  if (cva == null)
                  {
                     val = new Vector();
                     cva = new Vector();
                  }

                  cva.add(s);
               }
            }
            else
            {
               if (cva == null)
               {
                  val = new Vector();
                  cva = new Vector();
               }

               cva.add(s);
               // The clone is required because cva is cleared and reused for the next row.
               val.add(cva.clone());
               cMax = cMax < cva.size() - 1 ? cva.size() - 1 : cMax;
               cva.clear();
            }
         }

         // isDelimiter is reset at the end of each iteration, so only a line break seen in the
         // current iteration moves the position to the next row.
         row = isDelimiter ? row + 1 : row;
         col = isDelimiter ? topCol : isTab ? col + 1 : col;
         isDelimiter = false;
      }

      // For the two-row example pasted at (5, 2), maxRow is 6 and maxCol is 3.
      int maxRow = val != null ? val.size() - 1 + topRow : topRow;// row
      int maxCol = topCol + cMax; // col
      int rowSpan = maxRow - topRow;
      // The merged-range and size checks run only when more than one row is pasted.
      if (rowSpan > 0)
      {
         boolean boo = false;
         int size = doors == null ? 0 : doors.size();
         for (int i = 0; i < size; i++)
         {
            CellRange d = (CellRange) doors.get(i);
            boo = d.intersects(topRow, topCol, maxRow, maxCol);
            if (boo)
            {
               break;
            }
         }

         int editCount = action != null ? action.getEdits().size() : 0;
         // Merged ranges inside the target are cleared, and the edit count is compared before and
         // after. When action is null both counts are 0, so any intersection leads to the warning.
         sheet.clearDoors(topRow, topCol, maxRow, maxCol, false, action);
         // 与门区域相交，且没有产生任何编辑
         if (boo && editCount == (action != null ? action.getEdits().size() : 0))
         {
            MessageBox.show("w10005");
            return null;
         }

         // Uses spans, not counts: 1001 rows by 501 columns gives 1000 * 500 = 500000, which does
         // not prompt. Any nonzero answer to the prompt abandons the paste.
         int m = (maxRow - topRow) * (maxCol - topCol);
         if ( m > 500000 )
         {
            if (0 != MessageBox.show("w20493"))
            {
               return null;
            }
         }
      }

      {
         // Passes counts, not end indexes. A w20060 result is a prompt that aborts only when the
         // answer is 2; any other key except CORRECT is shown and returned.
         String errorMessage = checkPasteRange(sheet, topRow, topCol, maxRow - topRow + 1, maxCol - topCol + 1);
         if("w20060".equals(errorMessage))
         {
            if (MessageBox.show(errorMessage) == 2)
            {
               return errorMessage;
            }
         }
         else if (errorMessage != "CORRECT")
         {
            MessageBox.show(errorMessage);
            return errorMessage;
         }
      }

      SheetModel2[] sheets = {sheet};
      CellRange[] ranges = {new CellRange(topRow, topCol, maxRow, maxCol)};
      Object locker;
      // A non-null result from getCellValues stops the paste before anything is written and is
      // returned to the caller.
      locker = view.getCellValues(sheets, ranges, 31);
      if (locker != null)
      {
         return locker;
      }

      // The prompt event goes out before the writes and fireActionOnCells after them, both for the
      // same range and flag.
      view.fireActionOnCellsPrompt(sheets, ranges, 31, true, action);

      if (val != null)
      {
         len = val.size();
         // The range undo entry is added before the per-cell entries, spanning the parsed rows out
         // to maxCol.
         if (action != null)
            action.addEdit(new CellRangeUndo(sheet, topRow, topCol, topRow + len - 1, maxCol));
         // Rows are written bottom-up, and within each row the columns run right to left; rows
         // past index 1048575 are skipped.
         for (int i = len - 1; i >= 0; i--)
         {
            row = topRow + i;
            if (row > 1048575)
               continue;
            cva = (Vector) val.get(i);

            for (int k = 0; k < cva.size(); k++)
            {
               // Entries that are exactly one space are removed, so the cells after them shift one
               // column to the left.
               if (cva.get(k).equals(" "))
                  { cva.remove(k); }
            }

            if (cva != null)
            {
               cMax = cva.size();
               for (int j = maxCol - topCol; j >= 0; j--)
               {
                  col = topCol + j;
                  // Columns past 16383 and positions beyond a short row's length are skipped, so
                  // cells to the right of a row shorter than the widest one are not written.
                  if (col > 16383 || cMax < j + 1)
                     continue;
                  //获取单元格值
                  Object value = view.isTextCell(sheet, row, col) ? cva.get(j) : ValueParser.parse((String) cva.get(j), sheet, row, col);
                  // A BorderState value gives the cell blue text with a blue single underline,
                  // creating a style if the cell had none.
                  if(value instanceof BorderState)
                  {
                     CellStyle2 cs = sheet.getCellStyle(row, col);
                     if(cs == null)
                     {
                        cs = new CellStyle2(sheet);
                     }

                     cs.colorSet = true;
                     cs.color = Color.blue;
                     cs.underlineSet = true;
                     cs.underline = 1;
                     cs.underlineColorSet = true;
                     cs.underlineColor = Color.blue;
                     sheet.setCellStyle(row, col, cs, action);
                  }
                  // A leading ASCII or full-width apostrophe is moved into the quotePrefix style
                  // flag, so '007 is stored as 007 with quotePrefix set.
                  if(value instanceof String && (((String)value).startsWith("'") || ((String)value).startsWith("\uff07")))
                  {
                     CellStyle2 cs = sheet.getCellStyle(row, col);
                     if(cs == null)
                     {
                        cs = new CellStyle2(sheet);
                     }

                     cs.quotePrefixSet = true;
                     cs.quotePrefix = true;

                     sheet.setCellStyle(row, col, cs, action);
                     value = ((String)value).substring(1);
                  }
                  ActionList undoData = setPastedCell(view, sheet, row, col, value, hasQuotes);
                  if (action != null)
                  {
                     action.addEdit(undoData);
                  }
               }
            }
         }

         // Row heights are fitted over the pasted rows, with both ends clamped to index 1048575.
         sheet.fitRowsWithEdit(Math.min(topRow, 1048575), Math.min(topRow + len - 1, 1048575), action);
      }

      view.fireActionOnCells(sheets, ranges, 31, action);

      if (val != null)
      {
         val.clear();
      }

      // Despite their names, endRow holds the clamped top row and topRow2 the clamped bottom row;
      // together these corners bound the recalculation.
      row = row > 1048575 ? 1048575 : row;
      int endRow  = Math.min(topRow, 1048575);
      int topRow2  = Math.min(maxRow, 1048575);
      int topCol2  = Math.min(topCol, 16383);
      int maxCol2  = Math.min(maxCol, 16383);

      RecalcController.applyRect(view, sheet, endRow, topCol2, topRow2, maxCol2);

      // Records the clamped end row and end column, e.g. {6, 3} for the example pasted at (5, 2).
      lastPasteSize = new int[]{topRow2, maxCol2};
      return null;
   }

   private static boolean isDelimiter(char ctx)
   {
      // Only LF and CR end a row; the caller tests for tab separately.
      return ctx == newline || ctx == carriageReturn;
   }

   /**
    * 检查粘贴范围对目标区域是否合法。
    * <p>
    * 检查区域的编辑权限、是否超出表格最大行列，以及区域内是否含有数据序列。
    * </p>
    *
    * @param sheet 目标工作表模型
    * @param topRow 粘贴起始行（从 0 开始）
    * @param topCol 粘贴起始列（从 0 开始）
    * @param rowCount 粘贴的行数
    * @param colCount 粘贴的列数
    * @return 可以粘贴时为 "CORRECT"，否则为提示信息的键
    */
   public static String checkPasteRange(SheetModel2 sheet, int topRow, int topCol, int rowCount, int colCount)
   {
      SpreadsheetView view = sheet.getSheet();
      String areaName = view.getAreaName();
      // Records are cleared and then marked valid or invalid before any other exit, so the later
      // w20060, w10505 and CORRECT results all leave them marked valid.
      DoorStateCache.clearRecords(view);
      // Every exit must call DoorStateCache.setValid after clearRecords, which is why both failures end it
      // before returning.
      if(!DoorStateCache.isEditable(sheet.getSheet().getDocument(), areaName, sheet.getIndex(), topRow, topCol, topRow + rowCount - 1, topCol + colCount - 1))
      {
         DoorStateCache.setValid(view, false);
         return "w10013";
      }

      if(!DoorStateCache.canModify(sheet.getSheet().getDocument(), areaName, sheet.getIndex(), topRow, topCol, topRow + rowCount - 1, topCol + colCount - 1))
      {
         DoorStateCache.setValid(view, false);
         return "w10203";
      }
      DoorStateCache.setValid(view, true);

      // Takes the larger of getRowCount() - 1 and the paste's last row. For example, a sheet with
      // 100 rows and a 3-row paste at row 10 gives r = 99.
      int r = Math.max(sheet.getRowCount() - 1, topRow + rowCount - 1);
      int c = Math.max(sheet.getColumnCount() - 1, topCol + colCount - 1);
      if(r > 1048575 || c > 16383)
      {
         return "w20060";
      }

      // Scans from the paste's top-left corner out to r and c, so a DataSeries below or to the
      // right of the paste area also refuses the paste with w10505.
      Iterator iterator = sheet.getRangeView(topRow, topCol, r, c);
      while(iterator.hasNext())
      {
         CellData ce = (CellData)iterator.next();
         Object o = ce.getValue();
         if(o instanceof DataSeries)
         {
            return "w10505";
         }
      }

      return "CORRECT";

   }

   /**
    * 将单元格数据粘贴到指定位置。
    * <p>
    * 包括值和样式的设置。
    * </p>
    *
    * @param view 目标表格视图
    * @param sheet 目标工作表模型
    * @param row 目标行（从 0 开始）
    * @param col 目标列（从 0 开始）
    * @param value 要设置的单元格值
    * @param hasQuotes 文本中是否含有跨行的引号单元格
    * @return ActionList 操作列表（撤销/重做时使用）
    */
   private static ActionList setPastedCell(SpreadsheetView view, SheetModel2 sheet, int row, int col, Object value, boolean hasQuotes)
   {
      CellStyle2 container = sheet.getStoredStyle(row, col);
      // hasQuotes applies to the whole paste, not to this cell alone.
      if (hasQuotes)
      {
         if (container == null)
            container = new CellStyle2(view.getDictionary());
         container.forceTextSet = true;
         container.forceText = true;
      }

      CompoundEdit baceUndoData = null;
      // A null value still applies the existing style, then sets the cell to null, clearing
      // whatever was there.
      if (null == value) //原座标有值，paste无值，需要清空原座标
      {
         RangeStyler.applyStyle(view, sheet, row, col, row, col, container, null);
         sheet.setCellValue(row, col, value);
      }
      else
      {
         // Under paste mode 1, a SheetStorage value has its offset reset to 0 before it is stored.
         if(value instanceof SheetStorage)// 粘贴模式为 1 时将其设为 0
            if(ClipHelper.getPasteMode() == 1)
            {
               ((SheetStorage)value).setOffset(new Integer(0));
            }

         // The paste style is merged into a clone of the stored style rather than into the stored
         // object; with no stored style, the paste style is used directly.
         CellStyle2 container1 = StyleUtil.getPasteStyle(sheet);
         if (container == null)
         {
            container = container1;
         }
         else
         {
            CellStyle2 style = (CellStyle2) container.clone();
            style.merge(container1);
            container = style;
         }

         // The style is applied to the single-cell range before the value is set.
         RangeStyler.applyStyle(view, sheet, row, col, row, col, container, null);
         sheet.setCellValue(row, col, value);
      }
      if (baceUndoData != null)
         baceUndoData.end();
      return baceUndoData;
   }

   /**
    * 复制指定的样式对象到一个新的 CellStyle2 中。
    *
    * @param src 源样式对象
    * @param view 目标表格，用于得到目标表格的字典
    * @return CellStyle2
    */
   public static CellStyle2 copyStyle(CellStyle2 src, SpreadsheetView view)
   {
      // Builds a fresh style on the view's dictionary and copies only font and character
      // attributes from a clone of src; a null src yields the blank style.
      CellStyle2 dest = new CellStyle2(view.getDictionary());
      if(src == null)
         return dest;
      src = (CellStyle2)src.clone();
      dest.fontName = src.fontName;
      dest.fontSize = src.fontSize;
      dest.fontStyle = src.fontStyle;
      dest.boldSet = src.boldSet;
      dest.bold = src.bold;
      dest.italic = src.italic;
      dest.italicSet = src.italicSet;
      dest.strikethrough = src.strikethrough;
      dest.superscript = src.superscript;
      dest.subscript = src.subscript;
      dest.strikethroughSet = src.strikethroughSet;
      dest.fontFamily = src.fontFamily;
      dest.colorSet = src.colorSet;
      dest.color = src.color;
      dest.underlineSet = src.underlineSet;
      dest.underline = src.underline;
      dest.underlineColorSet = src.underlineColorSet;
      dest.underlineColor = src.underlineColor;
      dest.shadowSet = src.shadowSet;
      dest.shadow = src.shadow;
      dest.outlineSet = src.outlineSet;
      dest.outline = src.outline;
      dest.emboss = src.emboss;
      dest.engrave = src.engrave;
      dest.doubleStrikeSet = src.doubleStrikeSet;
      dest.doubleStrike = src.doubleStrike;
      dest.hiddenSet = src.hiddenSet;
      dest.hidden = src.hidden;
      dest.charSpacing = src.charSpacing;
      dest.charScale = src.charScale;
      dest.charPosition = src.charPosition;
      return dest;
   }
}
