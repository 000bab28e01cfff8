/*
 * Converts between CSV text and spreadsheet documents in both directions. exportTo writes the
 * active sheet as comma-separated GBK text to a file, then reads the whole file back into
 * outputBytes, which getExportBytes returns. writeToSession creates a document and names its sheet
 * after the file. It reads the raw bytes, detects their charset and counts the lines, then parses
 * each line character by character with a small quote state machine. Each finished field goes
 * through commitField and setCellValue into a CellStore. flushSession releases the caches both
 * directions fill.
 */
package app.export.biff;

import app.core.io.Exporter;
import app.core.io.FileSession;
import app.attrs.RowSpanElement;
import app.chart.data.ChartObject;
import app.numfmt.FormatHelper;
import app.drawing.reader.ObjectLayouter;
import app.format2.CellStyle2;
import sheet.formula.text.FormulaUtil;
import app.io.encoding.CharsetDetector;
import app.value.CellStyle;
import game.commonkit.CellPool;
import game.commonkit.DocumentFileKit;
import game.commonkit.SheetUtils;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;
import emo.system.ProgressPanel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.UUID;

public class CsvImporter implements FileSession,Exporter{
    private AppContext2 context;
    /**
     * Delimiters matched by the parser's switch: commas split fields unless the input decodes as
     * UTF-16, where tabs split them instead.
     */
    private final char commaChar = ',';
    private final char quoteChar = '\"';
    private final char tabChar = '\t';
    private final char dotChar = '.';
    private final char newlineChar = '\n';
    private String filePath;
    private File file;
    private Document2 document;
    private SheetFlags resolver;
    private Hashtable styleIndexes;
    /**
     * Maps a CellData to the CSV text already produced for it, so export formats a cell only once
     * when the same key comes up again.
     */
    private Hashtable cellTextCache;
    /**
     * Raw bytes of the CSV; given up front by the byte constructor, otherwise loaded from the file
     * in writeToSession, and used for charset detection and the BOM check.
     */
    private byte[] content;
    /**
     * Filled by exportTo with the full contents of the written file; returned by getExportBytes.
     */
    private byte[] outputBytes;
    private ObjectLayouter layouter;
    private boolean largeSheet;//超过65535行时不解析单元格内容
    /**
     * Tallest estimated height applied to the row being parsed; the parser resets it to 19 after a
     * committed field at a line end, so setCellValue only grows a row's height when a taller cell
     * appears.
     */
    private int rowHeight = 19;
    
    /**
     * File-backed import or export; the absolute path later gives the sheet name.
     */
    public CsvImporter(AppContext2 context,File file){
        this.context = context;
        this.filePath = file.getAbsolutePath();
        this.file = file;
    }
    
    /**
     * In-memory import: the name only supplies the document and sheet name, and writeToSession
     * spills the bytes to a temporary file before reading them.
     */
    public CsvImporter(AppContext2 context,byte[] content,String fileName){
        this.context = context;
        this.content = content;
        this.filePath = fileName;
        this.file = null;
    }
    
    /**
     * Writes only the active sheet; with more than one sheet the user is prompted first, and the
     * answer 2 cancels the export with false.
     */
    @Override
    public boolean exportTo(Object target,File file,String encode) throws Exception {
        int defaultValue = 1;
        if(((SpreadsheetView) target).getSheets().size() > 1) {
            defaultValue = MessageBox.prompt("w20045");
            if(defaultValue == 2)
                return false;
        }
        
        SheetModel2 sourceSheet = ((SpreadsheetView) target).getActiveSheet();
        if(sourceSheet == null)
            return false;
        
        try {
            boolean update = false;
            // A non-zero answer marks the document for a change notification once the export
            // succeeds.
            if(MessageBox.showMessage("c50001", file.getName(), "") != 0)
                update = true;
            // The target is truncated first so a shorter export leaves no tail from an earlier,
            // longer file.
            RandomAccessFile ra = new RandomAccessFile(file, "rw");
            ra.setLength(0);
            
            int i, j;
            boolean b = sourceSheet.isShowFormulas();
            
            StringBuffer store = new StringBuffer();
            cellTextCache = new Hashtable();
            int n = ((SpreadsheetView) target).getMaxRow(sourceSheet, -1, -1);
            int m = sourceSheet.getColumnCount();
            //跳过开头的空行
            for(i = 0; i < n; i++){
                if(sourceSheet.getLastColumnInRow(i) > 0) {
                    break;
                }
            }
            // Finds the leftmost used column over all remaining rows so every line starts at the
            // same column; for rows whose getFirstColumn is 3 and 5, minCol becomes 2, and any
            // result at or below zero stops the scan at column 0.
            int minCol = sourceSheet.getMaxColumnCount();
            for(j = i; j < n; j++) {
                minCol = Math.min(minCol, sourceSheet.getFirstColumn(j) - 1);
                if(minCol <= 0) {
                    minCol = 0;
                    break;
                }
            }
            
            // appendCellText ends every cell with a comma, so the last comma on each line is
            // removed before the CRLF; a row of three cells "a", empty, "c" becomes "a,,c".
            for(; i < n; i++) {
                for(j = minCol; j < m; j++) {
                    appendCellText(i, j, sourceSheet, store, b);
                }
                
                if(store.length() > 0)
                    store.deleteCharAt(store.length() - 1);
                store.append("\r\n");
                
                // Each line is encoded as GBK and written as it is built, so only one row of text
                // sits in memory at a time.
                byte[] data = store.toString().getBytes("GBK");   
                ra.write(data);
                store.setLength(0);
            }
            
            byte[] data = null;
            // Reads the finished file back in 10 KB chunks plus a final remainder, so outputBytes
            // matches exactly what was written to disk.
            ra.seek(0);
            int len = (int) ra.length();
            int offset=0;
            outputBytes = new byte[len];
            while(len - offset > 10 * 1024){
                ra.read(outputBytes, offset, 10 * 1024); 
                offset += 10 * 1024;
            }
            ra.read(outputBytes, offset, len - offset);
            ra.close();
            
            if(update)
                DocumentFileKit.notifyDocumentChanged(context);
            
        } catch (Exception e) {
            ObjectLayouter.logException(e);
            return false;
        }
        return true;
    }
    
    /**
     * op 2 opens a temporary document, any other value a named one; the parsed cells land in that
     * document's active sheet.
     */
    @Override
    public void writeToSession(AppContext2 context,int op) throws Exception{
        if(op == 2){
            this.document = context.getDocumentManager().createTemp(this.filePath, 1);
        }
        else{
          this.document = context.getDocumentManager().createNamed(this.filePath, 1);
        }
        
        // The sheet name is the text between the last separator and the last dot, or up to the end
        // when no dot follows the separator; for "/data/report.csv" it is "report", and names are
        // cut to 31 characters.
        int start = this.filePath.lastIndexOf(File.separatorChar) + 1;
        int end = this.filePath.lastIndexOf('.');
        if(end < start){
            end = this.filePath.length();
        }
        String sheetName = this.filePath.substring(start, end);
        
        if(sheetName != null && sheetName.length() > 31){
            sheetName = sheetName.substring(0,31);
        }
        SpreadsheetView spreadsheetView = this.document.getActiveSheet();
        SheetModel2 sheet = spreadsheetView.getActiveSheet();
        spreadsheetView.renameSheet(sheet, sheetName);
        this.resolver = spreadsheetView.getSheetFlags();
        // Registers a customized copy of the default style and stores its index through setValue
        // on the first sheet before any data is parsed.
        CellStyle2 cs2 = new CellStyle2(spreadsheetView.getDefaultStyle());
        cs2.customized = true;
        spreadsheetView.getSheetByIndex(0).setValue(1, 2, resolver.indexOfStyle(cs2));
      

     // 读取CSV文件
        BufferedReader reader = null;
        boolean isTemp = false;
        try
        {
            // Byte-only input is written to a randomly named .csv in the user's home directory
            // because the reader below always works from a file; isTemp makes the finally block
            // delete it.
            if(this.file == null){
                //将内存中的数据写入临时文件
                String uuid = UUID.randomUUID().toString().replace("-", "");
                String documentPath = System.getProperty( "user.home" );
                this.file = new File(documentPath + "\\" + uuid + ".csv");
                isTemp = true;
                FileOutputStream fis = new FileOutputStream(file);
                fis.write(content);
                fis.close();
                fis = null;
            }
            
            // For file input at most 8,000,000 bytes, as reported by available(), are loaded; they
            // are used only to pick the charset, while parsing rereads the whole file.
            if(this.content == null){
                FileInputStream fis = new FileInputStream(file);
                long count = fis.available();
                if(count > 8000000){
                    count = 8000000;
                }
                this.content = new byte[(int)count];
                fis.read(content);
                fis.close();
                fis = null;
            }
        
        // A detected EUC_CN charset is widened to GBK before decoding.
        String encode = CharsetDetector.detectEncoding(content);
        if("EUC_CN".equals(encode)){
            encode = "GBK";
        }
        
        reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), encode));
        int offset = 0;
        // With a UTF-8 byte order mark, the decoded stream starts with a single BOM character, so
        // one char is skipped on each reader.
        if("UTF8".equals(encode) && content[0] == (byte)0xEF && content[1] == (byte)0xBB && content[2] == (byte)0xBF){
            offset = 1;
            reader.skip(1);//吃掉BOM字节。
        }
        // The first pass only counts lines and drains the reader, so a second reader is opened and
        // the BOM skipped again before parsing.
        int remainRows = countLines(reader);
        reader.close();
        reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), encode));
        if(offset != 0)
            reader.skip(1);//吃掉BOM字节。
        // More than 65535 lines switches on largeSheet, which limits the area prepared here and
        // makes setCellValue store text without formula parsing.
        sheet.setValue(remainRows, -1, new CellStyle());
        largeSheet = remainRows > 65535;
        if(!largeSheet){
            sheet.prepareArea(0, 0, remainRows - 1, 10);
        }
        else{
            sheet.prepareArea(0, 0, 65535, 10);
        }
      
        
        char ch;
        short quoteCount = 0;//模拟栈，判断当前""是否为一个完整段落
        short dotCount = 0;
        StringBuffer store = new StringBuffer();
        int row = 0;
        String str;
        
        short col = 0;
        boolean is_num = true;
        boolean isEqual=false;
        
        ProgressPanel progress = context.progress;
        context.setBusy(true);
        str = "";
        int curr=0;
        updateProgress(curr, remainRows, progress);
        CellStore cellStore = new CellStore(this.resolver);
        cellStore.enableCache();
        cellStore.attachSheet(sheet);
        // Exactly remainRows physical lines are read, matching the count, so a file longer than
        // the countLines cap is cut at that line.
        while(curr < remainRows){
            updateProgress(curr, remainRows, progress);
            str = reader.readLine();
            int size = str.length();
            // The extra index past the end stands for the line break readLine removed, so one
            // switch handles both field and record ends.
            for(int i = 0; i < size + 1; i++){
                if(i == size){
                    ch = newlineChar;
                }
                else{
                    ch = str.charAt(i);
                }
                switch(ch){
                    // An unquoted comma ends a field. An empty field only advances the column, so
                    // ",,x" puts x in the third column and leaves the first two blank.
                    case commaChar:
                        if(quoteCount%2 == 0){
                            // Rows past index 1048575 and UTF-16 input fall through and keep the
                            // comma as text.
                            if(row <= 1048575 && !"UTF-16".equals(encode)){     
                                if(store.length() > 0){
                                    commitField(isEqual,is_num,dotCount,store,row,col,sheet,cellStore);
                                    dotCount = 0;
                                    is_num = true;
                                    isEqual = false;
                                }
                                col ++;
                                store.setLength(0);
                                quoteCount = 0;
                                break;
                            }
                        }
                        is_num = false;
                        store.append(ch);       
                        break;
                    // A quote opens quoting only as the first character of an empty field. Inside
                    // quotes, a doubled quote adds one literal quote and a single one closes the
                    // field. Any other quote is kept as text.
                    case quoteChar:
                        if(store.length() == 0 && quoteCount == 0){
                            quoteCount ++;
                        }
                        else{
                            if(quoteCount == 1){
                                // For the field "a""b" the parser sees the second quote of the
                                // pair, appends one quote, skips the next character, and ends with
                                // store a"b.
                                if((i != size-1)&&str.charAt(i+1) == quoteChar){
                                    is_num = false;
                                    i++;
                                    store.append(ch);
                                }
                                else{
                                    quoteCount ++;
                                }
                            }
                            else{
                                is_num = false;
                                store.append(ch);
                            }
                        }
                        
                        break;
                    // The tab case mirrors the comma case but ends fields only for UTF-16 input.
                    case tabChar:
                        if(quoteCount%2 == 0){
                            if(row <= 1048575 && "UTF-16".equals(encode)){
                                if(store.length() > 0){
                                    commitField(isEqual,is_num,dotCount,store,row,col,sheet,cellStore);
                                    dotCount = 0;
                                    is_num = true;
                                    isEqual = false;
                                }
                                col ++;
                                store.setLength(0);
                                quoteCount = 0;
                                break;
                            }
                        }
                        is_num = false;
                        store.append(ch);       
                        break;
                    case newlineChar:
                        // Outside quotes the line end commits the last field, moves to the next
                        // row and resets the column. Inside an open quote it keeps the break in
                        // the value, so a quoted field can run across several physical lines.
                        if(quoteCount == 0 || quoteCount%2 == 0){
                            if(row <= 1048575){
                                if(store.length()>0){
                                    commitField(isEqual,is_num,dotCount,store,row,col,sheet,cellStore);
                                    this.rowHeight = 19;
                                    dotCount = 0;
                                    isEqual = false;
                                    is_num = true;
                                }
                                col = 0;
                                store.setLength(0);
                                row ++;
                                quoteCount = 0;
                            }
                        }
                        else{
                            is_num = false;
                            store.append(ch);
                        }
                        
                        break;
                    default:
                        // Digits, one dot and '-' keep a field numeric. A second dot or any other
                        // character makes it text. Any '-' sets isEqual, which commitField then
                        // checks for position.
                        if(ch == dotChar)
                            dotCount++;
                        if(ch == '-')
                            isEqual = true;
                        //非数字字符则作为文本
                        if((!(ch >= '0' && ch <= '9')) && (ch != dotChar) && (ch != '-') || dotCount > 1)
                            is_num = false;
                        store.append(ch);
                }//switch
            }   
            curr++;
        }//while 
        
        // A field still open at end of input, such as one whose quote was never closed, is
        // committed here.
        if(store.length() > 0){
            commitField(isEqual,is_num,dotCount,store,row,col,sheet,cellStore);
            is_num = isEqual = true;
            dotCount = 0;
        }
        cellStore.flushCache(true);
        store.setLength(0);
        store=null;
        cellStore = null;
        // The sheet is laid out and refreshed once, only when the view reports it has not been
        // laid out yet.
        if(!spreadsheetView.isLaidOut()){
            spreadsheetView.setLaidOut(true);
            layouter = new ObjectLayouter();
            layouter.layout(spreadsheetView);
            spreadsheetView.refreshAll();
        }
        } catch (Exception ex) {
            // Any failure discards the half-built document, and getSessionInfo then returns null.
            context.getDocumentManager().closeDocument(document);
            this.document=null;
            ObjectLayouter.logException(ex);
        }
        finally{
            if(reader != null){
                try {
                    reader.close();
                    // The temporary spill file is deleted only after its reader is closed.
                    if(isTemp)
                        this.file.delete();
                } catch (IOException ex) {
                    ObjectLayouter.logException(ex);
                }
            }
            context.setBusy(false);
        }
    }
    
    /**
     * Appends one cell's CSV text plus a trailing comma; an empty cell contributes the comma
     * alone, and chart objects return before any comma is written.
     */
    private void appendCellText(int row, int col, SheetModel2 paramSheetModel2, StringBuffer storeBuffer, boolean formatText) {
        CellData cached = paramSheetModel2.getCellData(row, col);
        if (cached == null) {
            storeBuffer.append(',');
            return;
        }
        // A cache hit reuses the exact text, quoting included, produced the first time this cell
        // data was exported.
        String store = (String)cellTextCache.get(cached);
        if (store != null) {
            storeBuffer.append(store);
            storeBuffer.append(',');
            return;
        }
        Object value;
        // Formula cells export their displayed result, other cells their stored value.
        if (cached.getFormulaIndex() > -1)
            value = SheetUtils.getCellDisplayText(paramSheetModel2, row, col);
        else {
            value = cached.getValue();
        }
        if (value instanceof SheetStorage) {
            SheetStorage sheetStorage = (SheetStorage)value;
            // When the sheet shows formulas, formula storage is exported as formula text instead
            // of its string form.
            if (formatText) {
                String formulaText = paramSheetModel2.getFormulaText(sheetStorage, row, col);
                appendCsvField(cached, storeBuffer, formulaText);
                storeBuffer.append(',');
                return;
            }

            value = sheetStorage.toString();
        }

        // Numbers take the text from the cell's formatter, so the CSV holds what the cell displays
        // rather than the raw double.
        if (value != null) {
            String fieldText = "";
            if (value instanceof Number) {
                fieldText = FormatHelper.getFormatter(paramSheetModel2, row, col).getText();
            }
            else if ((value instanceof String))
                fieldText = value.toString();
            else if ((value instanceof ChartObject))
                return;
            else if ((value instanceof RowSpanElement))
                fieldText = SheetUtils.getTrimmedText((RowSpanElement)value);
            else {
                fieldText = value.toString();
            }
            appendCsvField(cached, storeBuffer, fieldText);
        }
        storeBuffer.append(',');
    }

    private void appendCsvField(CellData cell, StringBuffer store, String value)
    {
        // Only values containing a quote, comma or line break are quoted, with inner quotes
        // doubled: He said "hi" becomes "He said ""hi""".
        boolean needsQuote = (value.indexOf('"') > -1) || (value.indexOf(',') > -1) || (value.indexOf('\n') > -1);
        if (!needsQuote) {
            store.append(value);
            cellTextCache.put(cell, value);
            return;
        }
        int n = value.length();
        int start = store.length();
        store.append('"');
        for (int i = 0; i < n; i++) {
            if (value.charAt(i) == '"') {
                store.append('"');
            }
            store.append(value.charAt(i));
        }
        store.append('"');
        // The cache keeps the quoted form taken from the buffer, so later lookups need no
        // re-escaping.
        cellTextCache.put(cell, store.toString().substring(start));
    }
    
    //统计行n
    private int countLines(BufferedReader reader) throws IOException{
        // Counts lines up to 1048575; the import never reads past this many lines.
        int n = 0;
        while(reader.readLine() != null) {
            n++;
            if(n >= 1048575){//最大处理之行范围
                break;
            }
        }
        return n;
    }
    
  //进度更新
    private void updateProgress(int curr, int total, ProgressPanel progress){
        if(progress == null)
            return;
        try{
            if(total > 0){
                    curr = (curr*90)/total;
                    if(curr > 0 && curr <= 90){
                        progress.setValue(curr);
                        if(curr == 90)
                            context.setBusy(false);
                    }
            }
        }catch(Exception e){
            ObjectLayouter.logException(e);
        }
    }
    
    //设置单元格内容
    private void setCellValue(Object ext, int rowIndex, int colIndex, SheetModel2 sheet,CellStore cellStore){
        // Numbers go straight to the sheet; text is parsed, styled and stored through cellStore.
        try{
            if(ext instanceof Number) {
                sheet.setValue(rowIndex, colIndex, ext);
            }
            else{
                Object value = ext;
                CellStyle2 nCellStyle = null;
                // Outside large sheets the text goes through formula parsing, which may turn it
                // into another value and supply a parsed style.
                if(!largeSheet){
                    value = FormulaUtil.parseInput((String)ext, sheet, rowIndex, colIndex);
                    nCellStyle = sheet.getParsedStyle();
                }
                
                if(value instanceof String){
                    String s = ((String) value).trim();
                    // Multi-line text taller than one line gets a wrap-text style, and the row is
                    // raised through applyFormat only when this cell needs more than the row's
                    // current height.
                    if(s.indexOf('\n') > -1){
                        int height = estimateRowHeight(s);
                        if(height>19){
                            SpreadsheetView spreadsheetView = this.document.getActiveSheet();
                            nCellStyle = new CellStyle2(spreadsheetView.getDefaultStyle());
                            nCellStyle.setWrapText(true);
                            if(rowHeight < height){
                                rowHeight = height;
                                cellStore.applyFormat(rowIndex, -1, 0, rowHeight, 0, 100, false);
                            }
                        }
                    }
                }
                CellData cell=null;
                if (nCellStyle == null) {
                    // Unstyled values use a pooled cell directly, and styled ones need the style's
                    // index from styleIndex.
                    cell =CellPool.getCell(value);
                }
                else {
                    cell = CellPool.findOrCreateCell(value, styleIndex(nCellStyle));
                }
                cellStore.putCell(rowIndex,colIndex,cell);
                cellStore.getCell(rowIndex,colIndex);
            }
            
        }
        catch(Exception e){
            // If storing fails, the raw value is set on the sheet directly so the field is not
            // lost.
            sheet.setValue(rowIndex, colIndex, ext);
            ObjectLayouter.logException(e);
            System.out.println("value:"+ext+",row:"+rowIndex+",col"+colIndex);
        }
    }
    
    /**
     * Memoizes style indexes so equal styles ask the resolver once; the map is created lazily and
     * cleared by flushSession.
     */
    private int styleIndex(CellStyle2 key){
        if(this.styleIndexes == null){
            this.styleIndexes = new Hashtable();
        }
        Integer integer= (Integer)this.styleIndexes.get(key);
        if (integer !=null){
            return integer;
        }
        else{
            int nidx=this.resolver.indexOfStyle(key);
            this.styleIndexes.put(key,nidx);
            return nidx;
        }
    }
    
  //提交单元格内容
    private void commitField(boolean isEqual,boolean is_num, int dotCount, 
            StringBuffer store, int row, int col, SheetModel2 sheet,CellStore cellStore){
        // A '-' anywhere but first makes the field text, so "2020-01-01" stays a string while
        // "-42" stays numeric; a lone "-", a leading "--" and a lone "." are text too.
        if (is_num && isEqual && store.charAt(0) != '-') 
            is_num = false;
        if (store.length() == 1 && store.charAt(0) == '-') 
            is_num = false; 
        if (store.length() > 1 && store.charAt(0) == '-' && store.charAt(1) == '-') 
            is_num = false;
        if (store.length() == 1 && store.charAt(0) == '.') 
            is_num = false;
        
        if (is_num){
            Object result;
            // One dot means a decimal and parses as a double; dot-free fields of up to 15 digits,
            // or 16 with a leading minus, parse as long.
            if (dotCount==1){
                result = Double.parseDouble(store.toString());//双精度
        	}
            else if((store.length() > 16) || (!isEqual && store.length() == 16)){
                //位数过多的数字转换为科学计数法
                int descPos = store.length() - 1;
                // Longer digit runs become scientific notation with 15 significant digits:
                // "12345678901234567" becomes "1.23456789012345E+16", and "-12345678901234567"
                // becomes "-1.23456789012345E+16".
                String numText;
                if(isEqual){//负数
                    store.insert(2, '.');
                    numText = store.substring(0, 17).concat("E+").concat(String.valueOf(descPos - 1));
                }
                else{
                    store.insert(1, '.');
                    numText = store.substring(0, 16).concat("E+").concat(String.valueOf(descPos));
                }
                result = Double.parseDouble(numText);//双精度
            }
            else{
                        result = Long.parseLong(store.toString());
            }
            
            setCellValue(result,row, col, sheet,cellStore);
            result=null;
        }
        else{
            setCellValue(store.toString(),row, col, sheet,cellStore);
        }
    }
       
      //评估数据所占行高
        private int estimateRowHeight(String str){
            // Simulates wrapping in a fixed width. Each line starts at 8; CJK characters add 20,
            // others add 8. Reaching 72 or passing a line break adds 19 to the height and starts a
            // new line. "ab\ncd" gives 38.
            char[] chs = str.toCharArray();
            int w = 288 / 36;
            int h = 19;
            for(char ch : chs){
                if(isCjkChar(ch)){
                    w += 20;
                }
                else{
                    w += 8;
                }
                
                if(w >= 72 || ch=='\n'){
                    h += 19;
                    w = 288 / 36;
                }
            }
            return h;
        }

    /**
     * 判断统一汉字，包括全角符号是否CJK字符
     */
    private boolean isCjkChar(char c) {
        // General punctuation and halfwidth/fullwidth forms count as wide characters too, not only
        // CJK ideographs.
        Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(c);
        return unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || unicodeBlock == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || unicodeBlock == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || unicodeBlock == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || unicodeBlock == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;//全角符号
    }

    @Override
    public void startExport() {
    }

    @Override
    public byte[] getExportBytes() {//获取导出内容
        return outputBytes;
    }

    @Override
    public void finishExport() {
    }

    @Override
    public int getStatus() {
        // Returns the fixed status 12 regardless of state.
        return 12;
    }

    @Override
    public void openSession() {

    }

    @Override
    public void closeSession() {

    }

    @Override
    public Document2 getSessionInfo() {
        return this.document;
    }

    @Override
    public DoorData[] getSessionFiles() {
        // This session reports no files; the imported data is reachable only through
        // getSessionInfo.
        return null;
    }

    @Override
    public void flushSession() {
	// Drops the style and text caches, the raw content and the layouter so the importer holds no
	// sheet data after the session ends.
	if(this.styleIndexes != null){
            this.styleIndexes.clear();
            this.styleIndexes = null;
        }
        if(this.cellTextCache != null){
            this.cellTextCache.clear();
            this.cellTextCache = null;
        }
        this.content = null;
        if(this.layouter != null){
            this.layouter.dispose();
            this.layouter = null;
        }
    }
    
}
