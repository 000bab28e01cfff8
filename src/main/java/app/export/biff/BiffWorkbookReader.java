package app.export.biff;

import game.commonkit.CommonKit;
import game.commonkit.DlgUtility;
import game.commonkit.DocumentFileKit;
import game.commonkit.SheetUtils;
import emo.commonkit.font.FontFileParseKit;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.doors.LongObjectTable;
import emo.enative.ENativeMethods;
import emo.file.ole.OleRunManager;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.FormulaStorage;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.SheetContent;
import emo.system.AppContext2;

import app.attrs.RowSpanElement;
import app.chart.data.ChartObject;
import app.view.control.ControlEditor;
import app.core.io.DataStream;
import app.core.io.FileSession;
import app.fileio.AsyncLoader;
import app.fileio.DocumentFileHandler;
import app.fileio.DocumentLoader;
import app.fileio.LoadHandle;
import app.chart2.ChartState;
import app.drawing.reader.ChartShapeReader;
import app.drawing.reader.ObjectLayouter;
import app.drawing.reader.PictureExporter;
import app.drawing.reader.ShapeContext;
import app.drawing.reader.TextState;
import app.export.html.MailCallback;
import app.macro.MacroLoader;
import app.propset.ChartData;
import app.propset.ProjectPathResolver;
import app.propset.PropertySetReader;
import app.office.ooxml.DrawingContext;
import app.docx.drawing.DrawingXmlReader;
import app.office.color.BitFlags;
import app.filter.util.ColumnLayout;
import app.format2.CellStyle2;
import app.format2.ImportException;
import app.format2.IntList;
import app.format2.PictureObject;
import app.attr.FlagsAttr;
import app.chart.style2.CharacterStyle;
import app.chart.style2.NumberUtils2;
import app.script.vba.SheetMacroKit;
import app.shape.ShapeObject;
import formula.eval.FormulaFormatter;
import app.sheet.edit2.TrackChanges;
import app.names.CellRangeObject;
import app.chart.interaction.SheetShapeModel;
import app.text.field.LinkField;
import app.numfmt.FormatHelper;
import app.numfmt.FormatResult;
import app.numfmt.NumberFormatter;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * 旧格式Excel文档导入器，即支持biff8版本
 */
public class BiffWorkbookReader implements FileSession, LoadHandle, MailCallback {

    public AppContext2 app;

    private String filePath;

    private long fileLength;

    private int[] chartAnchor;

    private Object[] auxData;

    private int[] frameIds;

    private DataStream stream;

    private SpreadsheetView sheetContainer;

    public ChartContext chartImporter;

    public DrawingRecorder drawingRecorder;

    private int firstRecordPos;

    private int sheetCount;

    private ChartData oleDocument;

    private BinderImpl binder;

    private Vector shapeList;

    private int readMode;

    private int fileVersion;

    private boolean progressDone;

    private Hashtable imageCache;

    public Color[] palette;

    public Vector fontAttributes = new Vector<>();

    public Vector fontNames = new Vector<>();

    public Hashtable localizedNames = new Hashtable<>();

    public ResourceBundle resourceBundle;

    public ProjectPathResolver vbaStorage;

    private LongObjectTable longCache = new LongObjectTable(767, 0.75F);

    private LongObjectTable doubleCache = new LongObjectTable(101, 0.75F);

    private ShapeContext drawingState;

    private TextState textState;

    public ObjectLayouter shapeBuilder;

    private Hashtable chartObjectMap;

    public DocumentLoader exportOptions;

    public PictureExporter sourceReader;

    public String normalizedPath;

    public boolean skipAutoHeight;

    private int chartRecordOffset = -1;

    protected HashMap embeddedImages;

    private IntList sheetIndexes;

    public BiffWorkbookReader(ChartData oleDocument, File file, DocumentLoader exportOptions) {
        this(oleDocument, file.getAbsolutePath(), exportOptions);
    }

    public BiffWorkbookReader(ChartData oleDocument, String sourcePath, DocumentLoader exportOptions) {
        this.oleDocument = oleDocument;
        this.filePath = sourcePath;
        vbaStorage = new ProjectPathResolver();
        shapeBuilder = new ObjectLayouter();
        this.exportOptions = exportOptions;
        normalizedPath = DocumentFileKit.canonicalPathOf(new File(this.filePath));
    }

    @Override
    public AsyncLoader getWorker() {
        if (exportOptions == null) {
            return null;
        }
        return AsyncLoader.create(normalizedPath, 5);
    }

    @Override
    public long getId() {
        return new File(filePath).length();
    }

    private void updateProgress(long streamBytes) {
        try {
            if (fileLength > 0L) {
                int progress = (int) (streamBytes * 90L / fileLength);
                if (app.progressMonitor != null && progress > 0 && progress <= 90 && !progressDone) {
                    app.progressMonitor.setProgress(progress);
                    if (progress == 90) {
                        progressDone = true;
                        app.setBusy(false);
                    }
                }
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    @Override
    public void writeToSession(AppContext2 applicationContext, int readMode) throws Exception {
        app = applicationContext;
        stream = oleDocument.openStream("Workbook");
        //加控件
        getDrawingState().loadControls(oleDocument.openStream("Ctls"));
        int fileMode = oleDocument.getFileMode();
        this.readMode = -1;
        readGlobals(fileMode == 2 ? 2 : readMode);
        if (this.readMode == 2) {
            oleDocument.close();
            return;
        }
        fileLength = stream.readVarInt();
        sourceReader = new PictureExporter(normalizedPath);
        readSheet(applicationContext, readMode, oleDocument, false);
        if (sheetContainer == null) {
            return;
        }
        stream = oleDocument.openStream("Revision Log");
        if (stream != null) {
            try {
                readRecords(stream);
            } catch (Exception e) {
            }
        }
        if (readMode == 1) {
            if (fileMode == 2) {
                Document2 doc = sheetContainer.getDocument();
                doc.setReadOnly(true);
                if (this.readMode != -1) {
                    doc.getSheetContent().setRecalc(true);
                }
            } else if (this.readMode == 0) {
                Document2 doc = sheetContainer.getDocument();
                doc.getSheetContent().setRecalc(true);
                doc.setReadOnly(true);
            } else if (this.readMode == 1) {
                sheetContainer.getDocument().getSheetContent().setRecalc(true);
            }
            PropertySetReader propertyReader = new PropertySetReader(sheetContainer.getDocument());
            stream = oleDocument.openStream("\u0005SummaryInformation");
            if (stream != null) {
                propertyReader.parse(stream, 1, 1);
                stream.flushStream();
                stream = null;
            }
            stream = oleDocument.openStream("\u0005DocumentSummaryInformation");
            if (stream != null) {
                propertyReader.parse(stream, 0, 1);
                stream.flushStream();
                stream = null;
            }
            propertyReader.setDefaultProperties();
        }
        new MacroLoader(oleDocument, applicationContext);
    }

    private void readRecords(DataStream dataStream) throws Exception {
        drawingRecorder.begin(dataStream);
        String date_s = null;
        String time = null;
        String user = null;
        IntList extInds = null;
        dataStream.seekTo(0);
        int recType;
        int recLength;
        do {
            recType = dataStream.readUnsignedShort();
            recLength = dataStream.readUnsignedShort();
            int so = dataStream.available();
            int year, month, day, hour, minute;
            switch (recType) {
            case 0x0138: {
                dataStream.skipBytes(32);
                user = dataStream.readString(dataStream.readUnsignedShort(), (dataStream.readByte() & 0xff));
                dataStream.seekTo(so + recLength - 10);
                year = dataStream.readUnsignedShort();
                month = (dataStream.readByte() & 0xff);
                day = (dataStream.readByte() & 0xff);
                hour = (dataStream.readByte() & 0xff);
                minute = (dataStream.readByte() & 0xff);
                date_s = year + "-" + (month < 10 ? ("0" + month) : month) + "-" + (day < 10 ? ("0" + day) : day);
                time = (hour < 10 ? ("0" + hour) : hour) + ":" + (minute < 10 ? ("0" + minute) : minute);
                break;
            }
            case 0x013B: {
                dataStream.skipBytes(4);
                int revId = (int) dataStream.readLong();
                dataStream.readUnsignedShort();
                dataStream.readUnsignedShort();
                // 引用
                int refSheet = dataStream.readUnsignedShort();
                if (extInds != null) {
                    for (int i = 1, size = extInds.size(); i <= size; i++) {
                        if (extInds.get(i - 1) == refSheet) {
                            refSheet = i;
                            break;
                        }
                    }
                }
                int dwInfo = dataStream.readUnsignedShort();
                int opcode = dwInfo & 0x07;
                int cache = (dwInfo & 0x38) >> 3;
                int tTry = (dwInfo & 0x100) >> 8;
                int tTry2 = (dwInfo & 0x200) >> 9;
                int tTry3 = (dwInfo & 0x1000) >> 12;
                int tTry4 = (dwInfo & 0x2000) >> 13;
                dataStream.readUnsignedShort();
                int row = dataStream.readUnsignedShort();
                int column = dataStream.readUnsignedShort();
                dataStream.readLong();
                dataStream.readUnsignedShort();

                if (tTry == 0x01 && tTry2 == 0x00)
                    skipFlagData(dataStream);

                if (tTry3 == 0x01 && tTry4 == 0x00)
                    skipFlagData(dataStream);

                Object cacheValue = null;
                Object opcodeValue = null;

                if (cache != 0x00) {
                    if (cache != 0x03) {
                        cacheValue = readValue(cache, dataStream);
                    } else {
                        int cchOrc = dataStream.readUnsignedShort();
                        int grbit2 = (dataStream.readByte() & 0xff);
                        int fHighByte = grbit2 & 0x01;
                        int fExtSt = (grbit2 & 0x04) >> 2;
                        int fRichSt = (grbit2 & 0x08) >> 3;
                        int cRun = 0;
                        if (fRichSt == 0x01)
                            cRun = dataStream.readUnsignedShort();

                        if (fExtSt == 0x01)
                            dataStream.readLong();

                        int newStrLen = recLength - (dataStream.available() - so);
                        int subStrLen = (newStrLen / ((fHighByte == 0x00) ? 1 : 2));

                        if (cchOrc > subStrLen) {
                            cacheValue = dataStream.readString(subStrLen, fHighByte);
                            // the rest of the string follows in a CONTINUE record
                            int partHeader = dataStream.readUnsignedShort();
                            if (partHeader == 0x3C) {
                                int partHeaderLen = dataStream.readUnsignedShort();
                                fHighByte = ((dataStream.readByte() & 0xff) & 0x01);
                                recLength += (partHeaderLen + 4);
                                cacheValue = ((String) cacheValue).concat(dataStream.readString(cchOrc - subStrLen, fHighByte));
                            }
                        } else
                            cacheValue = dataStream.readString(cchOrc, fHighByte);

                        if (fRichSt == 0x01) {
                            dataStream.skipBytes(4 * cRun);
                        }

                        if (fExtSt == 0x01) {
                            dataStream.skipBytes(2);
                            int ext = dataStream.readUnsignedShort();
                            dataStream.skipBytes(ext);
                        }
                    }
                }

                if (opcode != 0x00) {
                    if (opcode != 0x03) {
                        opcodeValue = readValue(opcode, dataStream);
                    } else {
                        int cchOrc2 = dataStream.readUnsignedShort();
                        int dwSizeStrUn = (dataStream.readByte() & 0xff);

                        // 字节存储类型
                        int fHighByte2 = dwSizeStrUn & 0x01;
                        int fExtSt2 = (dwSizeStrUn & 0x04) >> 2;
                        // A run of rich-text formatting
                        int fRichSt2 = (dwSizeStrUn & 0x08) >> 3;

                        int cRun2 = 0;
                        if (fRichSt2 == 0x01)
                            cRun2 = dataStream.readUnsignedShort();

                        if (fExtSt2 == 0x01) {
                            dataStream.readLong();
                        }

                        int newStrLen2 = recLength - (dataStream.available() - so);

                        int subStrLen2 = (newStrLen2 / ((fHighByte2 == 0x00) ? 1
                                : 2));

                        if (cchOrc2 > subStrLen2) {
                            opcodeValue = dataStream.readString(subStrLen2, fHighByte2);
                            // the rest of the string follows in a CONTINUE record
                            int partHeader2 = dataStream.readUnsignedShort();
                            if (partHeader2 == 0x3C) {
                                int partHeaderLen2 = dataStream.readUnsignedShort();
                                fHighByte2 = ((dataStream.readByte() & 0xff) & 0x01);
                                recLength += (partHeaderLen2 + 4);
                                opcodeValue = ((String) opcodeValue).concat(dataStream.readString(cchOrc2
                                        - subStrLen2, fHighByte2));
                            }
                        } else
                            opcodeValue = dataStream.readString(cchOrc2,
                                    fHighByte2);

                        if (fRichSt2 == 0x01) {
                            dataStream.skipBytes(4 * cRun2);
                        }

                        if (fExtSt2 == 0x01) {
                            dataStream.skipBytes(2);
                            int ext2 = dataStream.readUnsignedShort();
                            dataStream.skipBytes(ext2);
                        }
                    }
                }

                CellRange range = new CellRange(row, column, row, column);
                String label = "修订单元格";
                String value1 = formatCellText(opcodeValue, label, range, refSheet);
                String value2 = formatCellText(cacheValue, label, range, refSheet);
                CellRangeObject change = new CellRangeObject(refSheet,
                        -1, revId, false, false, false, date_s, time, user, label, value1, value2, null,
                        range, null, opcodeValue, cacheValue, sheetContainer.getDocument().getCellDisplay());
                int mode = TrackChanges.addChangeWithPrompt(sheetContainer, change, !skipAutoHeight);
                if (range != null) {
                    int startRow = range.getStartRow(), endRow = range.getEndRow();
                    int startColumn = range.getStartColumn(), endColumn = range.getEndColumn();
                    for (int r = startRow; r <= endRow; r++) {
                        for (int c = startColumn; c <= endColumn; c++) {
                            sheetContainer.getSheetByIndex(change.getSheetIndex()).setCellAttributeRange(r, c, 16249, mode);
                        }
                    }
                }
                break;
            }
            case 0x013D: {
                if (extInds == null) {
                    extInds = new IntList();
                    for (int i = 0; i < recLength; i += 2) {
                        extInds.add(dataStream.readUnsignedShort());
                    }
                }
                break;
            }
            case 0x0140: {
                dataStream.skipBytes(4);
                int revId = (int) dataStream.readLong();
                dataStream.readUnsignedShort();
                dataStream.readUnsignedShort();

                // from sheet
                int iTabMac = dataStream.readUnsignedShort();

                int firstRow = dataStream.readUnsignedShort();
                int lastRow = dataStream.readUnsignedShort();
                int firstColumn = dataStream.readUnsignedShort();
                int lastColumn = dataStream.readUnsignedShort();
                CellRange ref = new CellRange(firstRow, firstColumn, lastRow, lastColumn);

                // 目的
                int firstRowDest = dataStream.readUnsignedShort();
                int lastRowDest = dataStream.readUnsignedShort();
                int firstColumnDest = dataStream.readUnsignedShort();
                int lastColumnDest = dataStream.readUnsignedShort();
                CellRange descRef = new CellRange(firstRowDest, firstColumnDest, lastRowDest, lastColumnDest);

                int refDesSheet = dataStream.readUnsignedShort();

                String label = "移动范围";
                if (extInds != null) {
                    boolean fromSheetSuc = false;
                    boolean descSheetSuc = false;
                    for (int i = 1, size = extInds.size(); i <= size; i++) {
                        if (extInds.get(i - 1) == iTabMac) {
                            iTabMac = i;
                            fromSheetSuc = true;
                        }

                        if (extInds.get(i - 1) == refDesSheet) {
                            refDesSheet = i;
                            descSheetSuc = true;
                        }

                        if (fromSheetSuc && descSheetSuc)
                            break;
                    }
                }

                CellRangeObject change = new CellRangeObject(refDesSheet,
                        iTabMac == refDesSheet ? -1 : iTabMac,
                        revId, false, false, false, date_s, time, user, label, null, null, null,
                        ref, descRef, null, null, sheetContainer.getDocument().getCellDisplay());
                int mode = TrackChanges.addChangeWithPrompt(sheetContainer, change, !skipAutoHeight);
                int startRow, endRow, startColumn, endColumn;
                if (ref != null) {
                    startRow = ref.getStartRow(); endRow = ref.getEndRow();
                    startColumn = ref.getStartColumn(); endColumn = ref.getEndColumn();
                    for (int r = startRow; r <= endRow; r++) {
                        for (int c = startColumn; c <= endColumn; c++) {
                            sheetContainer.getSheetByIndex(refDesSheet).setCellAttributeRange(r, c, 16249, mode);
                        }
                    }
                }
                if (descRef != null) {
                    startRow = descRef.getStartRow(); endRow = descRef.getEndRow();
                    startColumn = descRef.getStartColumn(); endColumn = descRef.getEndColumn();
                    for (int r = startRow; r <= endRow; r++) {
                        for (int c = startColumn; c <= endColumn; c++) {
                            sheetContainer.getSheetByIndex(iTabMac).setCellAttributeRange(r, c, 16249, mode);
                        }
                    }
                }
                break;
            }
            case 0x0194: {
                dataStream.skipBytes(4);
                year = dataStream.readUnsignedShort();
                month = (dataStream.readByte() & 0xff);
                day = (dataStream.readByte() & 0xff);
                hour = (dataStream.readByte() & 0xff);
                minute = (dataStream.readByte() & 0xff);
                date_s = year + "-" + (month < 10 ? ("0" + month) : month) + "-" + (day < 10 ? ("0" + day) : day);
                time = (hour < 10 ? ("0" + hour) : hour) + ":" + (minute < 10 ? ("0" + minute) : minute);
                dataStream.readUnsignedShort();
                int cchUsername = dataStream.readUnsignedShort();
                user = dataStream.readString(cchUsername, (dataStream.readByte() & 0xff));// 用户名
                break;
            }
            default:
                break;
            }

            dataStream.seekTo(so + recLength);
        } while (recType != 0x0A && (recType != 0x00 || recLength != 0x00));

        dataStream.flushStream();
        dataStream = null;
    }

    private String formatCellText(Object obj, String label, CellRange range, int sheetIndex) {
        String text = "";
        if (label.equals("插入行") || label.equals("删除行") || label.equals("插入列") || label.equals("删除列")
                || label.equals("移动范围"))
            return text;

        if (obj == null || obj instanceof String && ((String) obj).length() == 0)
            return "<空白>";

        else if (obj instanceof LinkField) {
            text = ((LinkField) obj).getFilePath();

        } else if (obj instanceof PictureObject) {
            text = ((PictureObject) obj).getSheetModel2Text();

        } else if (obj instanceof RowSpanElement) {
            text = SheetUtils.getCellText((RowSpanElement) obj);

        } else if (obj instanceof ChartObject) {
            text = "图表";

        } else if (obj instanceof ControlEditor) {
            text = ((ControlEditor) obj).getLabel();

        } else if (obj instanceof FormulaStorage) {
            int sr = range.getStartRow(), sc = range.getStartColumn();
            text = FormulaFormatter.formatStorage((FormulaStorage) obj, sheetContainer.getSheetByIndex(sheetIndex), sr, sc);

        } else if (label.equals("修订单元格")
                && (obj instanceof Long || obj instanceof Double || obj instanceof Integer)) {
            text = formatNumberCell(obj, range);
        } else if (label.equals("修订单元格")
                && (obj instanceof RowSpanElement)) {
            text = SheetUtils.getCellText((RowSpanElement) obj);
        } else {
            text = obj.toString();
        }
        return text;
    }

    private String formatNumberCell(Object obj, CellRange range) {
        int row = range.getStartRow();
        int col = range.getStartColumn();
        CellStyle2 attr = sheetContainer.getActiveSheet().getCellStyle(row, col);

        String formatString = null;
        int formatIndex;
        if (attr == null) {
            formatIndex = 0;
        } else {
            formatIndex = attr.formatIndex;
            formatString = attr.formatCode;
        }

        int type;
        if (obj instanceof Long)
            type = 0;
        else if (obj instanceof Double)
            type = 1;
        else
            type = 3;

        if (formatString == null) {
            formatString = "General";
        }

        boolean displayFormulas = sheetContainer.getDocument().getCellDisplay().getOptions().isDisplayEnabled(sheetContainer.getDocument());
        FormatResult result = NumberFormatter.format(type, obj, formatIndex, formatString, FormatHelper.getFormatInfo(
                sheetContainer.getActiveSheet(), attr), FormatHelper.getFlags(attr), 5000, displayFormulas);
        if (result != null) {
            return result.getText();
        }
        return "";
    }

    private void skipFlagData(DataStream dataStream) throws Exception {
        dataStream.skipBytes(3);
        int grbitV = (dataStream.readByte() & 0xff);

        boolean cName = BitFlags.isSet(grbitV, 1);
        boolean cLinkedZone = BitFlags.isSet(grbitV, 2);
        boolean cDdeServer = BitFlags.isSet(grbitV, 3);
        boolean cDdeService = BitFlags.isSet(grbitV, 4);
        boolean cDdeTopic = BitFlags.isSet(grbitV, 5);
        boolean cModifiedPI = BitFlags.isSet(grbitV, 6);
        boolean cOlePres = BitFlags.isSet((dataStream.readByte() & 0xff), 0);
        dataStream.skipBytes(1);

        if (cName) {
            if (cOlePres) {
                int cchName = dataStream.readUnsignedShort();
                dataStream.skipBytes(cchName);
            } else
                dataStream.skipBytes(2);
        }

        if (cLinkedZone) {
            dataStream.skipBytes(118);
        }

        if (cDdeServer) {
            dataStream.skipBytes(8);
        }

        if (cDdeService) {
            dataStream.skipBytes(8);
        }

        if (cDdeTopic) {
            dataStream.skipBytes(4);
        }

        if (cModifiedPI) {
            dataStream.skipBytes(2);
        }
    }

    private Object readValue(int opcode, DataStream dataStream)
            throws Exception {
        Object opcodeValue = null;

        if (opcode == 0x01) {
            long rk = dataStream.readUnsignedInt();
            opcodeValue = decodeRkNumber(rk);
        } else if (opcode == 0x02) {
            double doubleValue = dataStream.readDouble();

            if (((long) doubleValue) == doubleValue) {
                opcodeValue = boxLong((long) doubleValue);
            } else {
                opcodeValue = boxDouble(doubleValue);
            }
        } else if (opcode == 0x03) {
            int cch = dataStream.readUnsignedShort();
            int grbit = (dataStream.readByte() & 0xff);
            int fHighByte = grbit & 0x01;
            int fExtSt = (grbit & 0x04) >> 2;
            int fRichSt = (grbit & 0x08) >> 3;
            int cRun = 0;
            if (fRichSt == 0x01)
                cRun = dataStream.readUnsignedShort();
            if (fExtSt == 0x01)
                dataStream.readLong();
            opcodeValue = dataStream.readString(cch, fHighByte);
            if (fRichSt == 0x01) {
                dataStream.skipBytes(4 * cRun);
            }
            if (fExtSt == 0x01) {
                dataStream.skipBytes(2);
                dataStream.skipBytes(dataStream.readUnsignedShort());
            }
        } else if (opcode == 0x04) {
            int xLNGBoolean = (dataStream.readByte() & 0xff);
            int bErr = (dataStream.readByte() & 0xff);

            switch (bErr) {
            case 0: {
                switch (xLNGBoolean) {
                case 0:
                    opcodeValue = "FALSE";
                    break;
                case 1:
                    opcodeValue = "TRUE";
                    break;
                }
                break;
            }
            case 1: {
                switch (xLNGBoolean) {
                case 0:
                    opcodeValue = "#NULL!";
                    break;
                case 7:
                    opcodeValue = "#DIV/0!";
                    break;
                case 15:
                    opcodeValue = "#VALUE!";
                    break;
                case 23:
                    opcodeValue = "#REF!";
                    break;
                case 29:
                    opcodeValue = "#NAME?";
                    break;
                case 36:
                    opcodeValue = "#NUM!";
                    break;
                case 42:
                    opcodeValue = "#N/A";
                    break;
                case 43:
                    opcodeValue = "*GETTING_DATA";
                    break;
                }
                break;
            }
            }
        } else if (opcode == 5) {
            int valueError = dataStream.readUnsignedShort();
            opcodeValue = drawingRecorder.resolveValue(valueError);
            dataStream.skipBytes(1);
        }

        return opcodeValue;
    }

    public int[] importDocument(AppContext2 appContext, ChartData oleDocument, boolean openNow) throws Exception {
        app = appContext;
        try {
            stream = oleDocument.openStream("Workbook");
            if (stream == null) {
                stream = oleDocument.openStream("Book");
                if (stream == null) {
                    throw new ImportException("This stream is not a workBook stream !", 0);
                }
            }
            if (openNow) {
                sheetContainer = appContext.getDocumentManager().createTemp(filePath, 1).getView();
                sheetContainer.setDisplayMode(25);
                SheetRecordParser parser = new SheetRecordParser();
                parser.setWorkbook(this);

                drawingRecorder = new DrawingRecorder(sheetContainer);
                drawingRecorder.begin(stream);
                drawingRecorder.attach(sheetContainer);
                parser.readSheet(sheetContainer, stream, filePath, drawingRecorder, oleDocument, true);
                binder = parser.getBinder();

                SheetModel2 sheet = sheetContainer.getActiveSheet();
                sheet.setEditing(false);
                DoorData model = sheet.getDoorData();

                model.setAt(201, 3, (byte) 1);
                addDefaultDrawing(sheetContainer, model, true);
                int index = model.indexOfAll(new FlagsAttr[]{new FlagsAttr()});
                ChartObject obj = new ChartObject(model, index);

                ISolidObject obj3 = new ShapeObject(model, obj, 201, null, null);
                obj3.setIsDefaultName(true);
                obj3.setObjectID(1);

                ChartState reader = new ChartState(stream, sheet, model, index, 2);
                reader.setHandler(this);
                reader.start();
                int width = CommonKit.read(model, index, 196608, 16197);
                int height = CommonKit.read(model, index, 196608, 16198);
                int rowIndex = 1, columnIndex = 1;

                // skip hidden rows and columns at the top left corner
                int lastRow = rowIndex;
                for (int tempIndex = 0; tempIndex <= lastRow; tempIndex++) {
                    if (sheet.isRowHidden(tempIndex)) {
                        rowIndex++;
                        for (; sheet.isRowHidden(rowIndex); rowIndex++);
                    }
                }

                int lastColumn = columnIndex;
                for (int tempIndex = 0; tempIndex <= lastColumn; tempIndex++) {
                    if (sheet.isColumnHidden(tempIndex)) {
                        columnIndex++;
                        for (; sheet.isColumnHidden(columnIndex); columnIndex++);
                    }
                }

                obj3.setStartRow(rowIndex);
                obj3.setStartColumn(columnIndex);
                obj3.setStartCellHorScale(0.0F);
                obj3.setStartCellVerScale(0.0F);

                int offsetX = sheet.getOffsetX();
                int offsetY = sheet.getOffsetY();
                float chartWidth = width * 4 / 3;
                float chartHeight = height * 4 / 3;

                obj3.setStartEnd(offsetX, offsetY, offsetX + chartWidth, offsetY + chartHeight, false);

                float[] location = ObjectLayouter.locateVisibleColumn(columnIndex, chartWidth, sheet, false, false);
                obj3.setEndColumn((int) location[0]);
                obj3.setEndCellHorScale(location[1]);
                float[] rowLocation = ObjectLayouter.locateVisibleRow(rowIndex, chartHeight, sheet, false);
                obj3.setEndRow((int) rowLocation[0]);
                obj3.setEndCellVerScale(rowLocation[1]);

                SheetShapeModel shapeModel = (SheetShapeModel) sheet.getShapeModel();
                shapeModel.addObjectNoUndo(obj3, false);

                model.setAt(201, 3, (byte) 0);
                shapeBuilder.applyIntArrays(sheetContainer);
                sheetContainer.finishLoading();

                int offset = reader.getOffset();
                if (offset != -1) {
                    int availLen = stream.available();
                    ChartShapeReader drawReader = new ChartShapeReader();
                    stream.seekTo(offset);
                    drawReader.setup(this, stream, BitFlags.openStream(new File(BitFlags.createTempFileName("xlschartshape.data")), "rw", appContext.tempMode));
                    drawReader.readShapes(sheet, palette, oleDocument, true, obj);
                    stream.seekTo(availLen);
                    shapeBuilder.layoutObjects(model, obj, chartWidth, chartHeight);
                }
                if (chartAnchor == null || chartAnchor.length < 2) {
                    chartAnchor = new int[2];
                }
                chartAnchor[0] = -1;
                chartAnchor[1] = obj3.getObjectID();
            } else {
                readGlobals(2);
                readSheet(appContext, 2, oleDocument, true);
            }

            stream.flushStream();
            stream = null;
        } catch (Exception e) {
        }
        flushSession();
        return chartAnchor;
    }

    private void readGlobals(int readMode) throws Exception {
        if (stream.readUnsignedShort() == 0x0809) {
            int len = stream.readUnsignedShort();
            int tempLen = stream.available();

            if (stream.readUnsignedShort() != 0x0600)
                throw new ImportException("Version error !", 1);

            stream.skipBytes(11);
            fileVersion = stream.readByte();

            stream.seekTo(tempLen + len);
            firstRecordPos = -1;
            sheetCount = 0;
            while (true) {
                switch (stream.readUnsignedShort()) {
                case 0x000A:
                    if (sheetCount == 0) {
                        stream.skipBytes(2);
                        if (stream.readUnsignedShort() != 0x0809) {
                            sheetCount = sheetIndexes.size();
                            return;
                        }
                        stream.seekTo(stream.available() - 2);
                        continue;
                    }
                    if (sheetCount > 0) {
                        return;
                    }
                    break;
                case 0x005B: {
                    int begin = stream.readUnsignedShort();
                    int start = stream.available();
                    if (readMode == 1 && stream.readUnsignedShort() == 1 && this.readMode == 2) {
                        return;
                    }
                    stream.seekTo(start + begin);
                    continue;
                }
                case 0x0085: {
                    len = stream.readUnsignedShort();
                    tempLen = stream.available();
                    if (firstRecordPos == -1)
                        firstRecordPos = stream.available() - 4;
                    stream.seekTo(tempLen + len);
                    sheetCount++;
                    continue;
                }
                case 0x0809:
                    if (sheetCount == 1) {
                        chartRecordOffset = stream.available() - 2;
                    } else if (sheetCount == 0) {
                        if (sheetIndexes == null)
                            sheetIndexes = new IntList();
                        sheetIndexes.add(stream.available() - 2);
                    }
                    stream.skipBytes(stream.readUnsignedShort());
                    continue;
                default:
                    break;
                }
                stream.skipBytes(stream.readUnsignedShort());
            }
        }
        throw new ImportException("This stream is not a workBook stream !", 0);
    }

    private void readSheet(AppContext2 application, int readMode, ChartData oleDocument, boolean needCmp) throws Exception {
        Document2 document;
        if (readMode == 1) {
            document = application.getDocumentManager().createNamedEx(filePath, sheetCount, true);
            if (document == null) {
                return;
            }
            String sheetName = oleDocument.getSheetName();
            if (sheetName != null) {
                document.setTitle(sheetName);
                int type = oleDocument.getSheetIndexType();
                application.getRegistry().registerSheet(application, document, type);
                if (type >= 2 && type <= 9) {
                    application.getRegistry().registerItem(application, document, oleDocument.getFilterValue());
                }
            }

            if (oleDocument.getFileMode() == 2) {
                document.setReadOnly(true);
            } else if (oleDocument.getFileMode() == 1 && oleDocument.getViewSource() != null && this.readMode != 0) {
                document.setSourceFileName(oleDocument.getViewSource());
            }

            sheetContainer = document.getView();
            synchronized (this) {
                notify();
            }
            vbaStorage.register(document, sheetContainer.getActiveSheetIndex(),
                    oleDocument, "_VBA_PROJECT_CUR");

            document.setVisibleState(true);
        } else if (readMode == 2) {
            document = application.getDocumentManager().createTemp(filePath, sheetCount);
            sheetContainer = document.getView();
            if (oleDocument.getSheetName() != null)
                sheetContainer.setHidden(true);
        } else if (readMode == 3) {
            sheetContainer = application.getDocumentManager().createTemp(filePath, sheetCount).getView();
            stream.seekTo(0);
            new ObjectStreamWriter(stream, sheetContainer, this).write();
            return;
        } else {
            return;
        }

        sheetContainer.setBookEditable(fileVersion);
        sheetContainer.getCellCache().setFileVersion(1);
        sheetContainer.setDisplayMode(needCmp ? 25 : 5);
        if (oleDocument.isProtected()) {
            sheetContainer.setBookFlag(true);
        }
        stream.seekTo(0);

        if (!sheetContainer.isAutoRecalc()) {
            sheetContainer.getDocument().setAutoRecalc(false);
        }
        readSheetData(oleDocument, needCmp);

        extractCellImages(oleDocument, embeddedImages);

        if (readMode == 1) {
            if (!sheetContainer.isAutoRecalc()) {
                int tempState = DocumentFileHandler.preOpenStat;
                DocumentFileHandler.preOpenStat = -1;
                SheetMacroKit.initVba(document, vbaStorage);
                DocumentFileHandler.preOpenStat = tempState;
            } else {
                SheetMacroKit.initVba(document, vbaStorage);
            }
        }
        if (sheetContainer != null) {
            sheetContainer.register(this);
        }

        if (needCmp && chartObjectMap != null) {
            int key = sheetContainer.getSheetKey();
            int offset[] = (int[]) chartObjectMap.get(key);

            if (offset != null && offset.length == 2) {
                if (chartAnchor == null || chartAnchor.length < 2) {
                    chartAnchor = new int[2];
                }

                chartAnchor[0] = offset[0];
                chartAnchor[1] = offset[1];
            }
        }
    }

    @Override
    public void onStart() {
        shapeBuilder.applyIntArrays(sheetContainer);
    }

    @Override
    public void onItem(SheetModel2 sheetModel) {
        shapeBuilder.applyIntArrayTo(sheetModel);
    }

    private void readSheetData(ChartData chartData, boolean needCmp) throws Exception {
        SheetRecordParser sheetParser = new SheetRecordParser();
        sheetParser.setWorkbook(this);

        drawingRecorder = new DrawingRecorder(sheetContainer);
        drawingRecorder.begin(stream);
        drawingRecorder.attach(sheetContainer);

        sheetContainer.getRenderer().setSheet(sheetContainer.getActiveSheet());

        updateProgress(stream.available());
        sheetParser.readSheet(sheetContainer, stream, filePath, drawingRecorder, chartData, needCmp);
        updateProgress(stream.available());

        shapeList = sheetParser.getStyleNames();
        binder = sheetParser.getBinder();
        imageCache = sheetParser.getSolverParams();
        auxData = sheetParser.getStringTable();
        chartAnchor = sheetParser.getSizeInfo();

        if (chartAnchor != null) {
            OleRunManager.getInstance().setSizes(filePath, chartAnchor);
        }
        frameIds = sheetParser.rowIndexMap;
        readCells(chartData, needCmp);

        if (!needCmp)
            trimColumnRanges();
    }

    private void trimColumnRanges() {
        DoorData model = sheetContainer.getDataAt(0);

        int[] rows = (int[]) model.getAt(11, 1);
        if (rows == null)
            return;

        int length = rows.length;
        while (--length >= 0) {
            int row = rows[length];
            int[] column = (int[]) model.getAt(row, 6);

            if (column.length > 1) {
                int size = column.length;
                // drop trailing non-positive entries
                while (--size >= 1 && column[size] <= 0) {
                }

                if (size < column.length - 1) {
                    int[] array = new int[size + 1];
                    System.arraycopy(column, 0, array, 0, size + 1);
                    model.setAt(row, 6, array);
                }
            }

            Object value = model.getAt(row, 0);
            if (value instanceof Integer) {
                int tableId = (Integer) value;

                if (sheetContainer.getSheetByIndex(tableId) != null && sheetContainer.getSheetByIndex(tableId).isLocked2()) {
                    int[] lists = sheetContainer.getSheetOrder();

                    int nextId = -1;

                    if (tableId < lists.length) {
                        for (int i = tableId; i < lists.length; i++) {
                            nextId = lists[i];
                            if (!sheetContainer.getSheetByIndex(nextId).isLocked2()) {
                                break;
                            }
                        }
                    }
                    if (nextId == -1) {
                        for (int i = tableId; --i >= 0; ) {
                            nextId = lists[i];
                            if (!sheetContainer.getSheetByIndex(nextId).isLocked2()) {
                                break;
                            }
                        }
                    }
                    if (nextId == -1)
                        nextId = 1;

                    model.setAt(row, 0, nextId);
                    model.setAt(row, 4, nextId - 1);
                    model.setAt(row, 6, new int[]{nextId - 1});
                }
            }
        }
    }

    private void readCells(ChartData chartData, boolean needCmp) throws IOException {
        int tempLen = stream.available();
        int streamLength = stream.readVarInt();

        Vector list = sheetContainer.getSheets();
        Document2 doc = sheetContainer.getDocument();
        IntList ids = getSheetIndexes();

        readCellsOrdered(doc, chartData, list, needCmp, tempLen, streamLength, ids);

        int i = 0;
        while (i < sheetCount) {
            if (firstRecordPos != -1) {
                stream.seekTo(firstRecordPos);
                int recordType = stream.readUnsignedShort();
                int theLen = stream.readUnsignedShort();
                firstRecordPos += theLen + 4;

                if (recordType != 0x85)
                    continue;
            }

            try {
                int sheetType = 0;
                if (firstRecordPos != -1) {
                    long offset = stream.readLong();
                    stream.skipBytes(1);
                    sheetType = (stream.readByte() & 0xff);
                    if (offset < streamLength) {
                        stream.seekTo((int) offset);
                    } else {
                        stream.seekTo(tempLen);
                    }
                } else {
                    if (sheetIndexes == null || sheetIndexes.size() <= i) {
                        continue;
                    }
                    stream.seekTo(sheetIndexes.get(i));
                }

                SheetModel2 sheet = (SheetModel2) list.elementAt(i);
                i++;
                if (sheet == null || ids.contains(sheet.getIndex())) {
                    continue;
                }
                SheetMacroKit.initSheet(doc, sheet);
                if (sheetType != 0x00 && sheetType != 0x02) {
                    addDefaultDrawing(sheetContainer, sheet.getDoorData(), false);
                } else {
                    readCell(sheet, tempLen, chartData, needCmp, i - 1);
                    updateProgress(stream.available());
                }
            } catch (Exception e) {
                ObjectLayouter.logException(e);
            } finally {
                tempLen = stream.available();
                sheetContainer.getCellBuffer().flush();
            }
        }

        sheetIndexes = null;
        if (chartImporter != null && chartImporter.labelNames == null && chartImporter.groupCounts != null) {
            chartImporter.labelNames = new String[2][sheetCount];
            chartImporter.objectGroups = new ISolidObject[sheetCount][];
        }
        if (chartImporter != null && chartImporter.labelNames != null) {
            flushChartData();
        }

        if (binder != null) {
            binder.update(shapeList);
            binder.finish();
        }
    }

    private void readCellsOrdered(Document2 doc, ChartData chartData, Vector list, boolean needCmp, int tempLen,
            int endRecPos, IntList ids) throws IOException {
        int tableHiddenTypeCount = 0;
        for (int i = 0; i < sheetCount; i++) {
            if (((SheetModel2) list.elementAt(i)).isLocked2()) {
                tableHiddenTypeCount += 1;
            }
        }

        DoorData table = sheetContainer.getDataAt(0);
        int[] indexes = (int[]) table.getAt(11, 1);
        int[] modelFlag = (int[]) table.getAt(indexes[0], 6);

        if (sheetCount - tableHiddenTypeCount < modelFlag.length) {
            int value = modelFlag[0];
            modelFlag = new int[sheetCount - tableHiddenTypeCount];
            modelFlag[0] = value;
        }
        table.setAt(indexes[0], 6, modelFlag);

        int iKey = firstRecordPos;
        boolean found = false;
        int count = ids.size();
        int i = 0;
        while (i < sheetCount) {
            if (firstRecordPos != -1) {
                stream.seekTo(firstRecordPos);
                int recordType = stream.readUnsignedShort();
                int theLen = stream.readUnsignedShort();
                firstRecordPos += theLen + 4;

                if (recordType != 0x85)
                    continue;
            }

            SheetModel2 sheet = (SheetModel2) list.elementAt(i);
            if (sheetCount == 1 || sheet != null && ids.contains(sheet.getIndex())) {
                try {
                    int sheetType = 0;
                    if (firstRecordPos != -1) {
                        long offset = stream.readLong();
                        if (offset == 0 && chartRecordOffset > 0)
                            offset = chartRecordOffset;
                        stream.skipBytes(1);
                        sheetType = (stream.readByte() & 0xff);
                        if (offset < endRecPos) {
                            stream.seekTo((int) offset);
                        } else {
                            stream.seekTo(tempLen);
                        }
                    } else {
                        if (sheetIndexes == null || sheetIndexes.size() <= i) {
                            continue;
                        }
                        stream.seekTo(sheetIndexes.get(i));
                    }

                    SheetMacroKit.initSheet(doc, sheet);
                    if (sheetType != 0x00 && sheetType != 0x02) {
                        addDefaultDrawing(sheetContainer, sheet.getDoorData(), false);
                    } else {
                        found = readCell(sheet, tempLen, chartData, needCmp, i);
                    }
                } catch (Exception e) {
                    ObjectLayouter.logException(e);
                } finally {
                    tempLen = stream.available();
                }

                sheetContainer.refreshAll();
                if (!found) {
                    sheet.setLazyLoader(this);
                }
                if (exportOptions != null && exportOptions.state == 0) {
                    sheet.setLoaded(true);
                }
                count--;
            }
            i++;
            if (count <= 0) {
                break;
            }
        }
        firstRecordPos = iKey;

        if (exportOptions != null && exportOptions.state == 0) {
            exportOptions.begin();
        }

        if (DocumentFileHandler.preOpenStat == 0) {
            DocumentFileHandler.preOpenStat++;
        }
    }

    private IntList getSheetIndexes() {
        Object obj = sheetContainer.getDataAt(0).getAt(11, 1);
        IntList sheetIndexes = new IntList();
        if (obj != null && obj instanceof int[]) {
            int[] list = (int[]) obj;
            for (int i = 0, size = list.length; i < size; i++) {
                Object[] record = sheetContainer.getCellRecord(0, list[i]);
                if (record != null && record instanceof Object[]) {
                    Object val = record[0];
                    if (val != null && val instanceof Integer && !sheetIndexes.contains((Integer) val)) {
                        sheetIndexes.add((Integer) val);
                    }
                }
            }
            return sheetIndexes;
        }
        sheetIndexes.add(sheetContainer.getSheetKey());
        return sheetIndexes;
    }

    private boolean readCell(SheetModel2 sheet, int tempLen, ChartData oleDocument, boolean needCmp, int sheetOrderPos) throws Exception {
        if (stream.readUnsignedShort() != 0x0809) {
            stream.seekTo(tempLen);
            while (stream.readUnsignedShort() != 0x0809) {
            }
        }

        short recordSize = stream.readShort();
        int streamBytes = stream.available();

        stream.skipBytes(2);

        // 0x0010: worksheet, 0x0020: chart sheet
        int val = stream.readUnsignedShort();
        if (val != 0x0010 && val != 0x0020) {
            return false;
        }
        stream.seekTo(recordSize + streamBytes);

        DoorData modelState = sheet.getDoorData();
        boolean success = false;

        if (val == 0x0010) {
            if (chartImporter == null) {
                chartImporter = new ChartContext(sheetContainer, stream, oleDocument, auxData, frameIds, this);
                if (fontNames.size() > 0 && fontAttributes.size() > 0) {
                    String fontName = (String) fontNames.elementAt(0);
                    int[] fontFmt = (int[]) fontAttributes.elementAt(0);
                    chartImporter.fontWidth = FormatUtil.getFontWidth(fontName, fontFmt[0] / 20);
                }
                chartImporter.setBinder(binder);
                chartImporter.setResources(imageCache);
            } else {
                chartImporter.reset();
            }
            success = chartImporter.buildChart(sheet, modelState, drawingRecorder, needCmp);
        } else if (needCmp && (app.getMode() == 1 || app.getMode() == 2)) {
            modelState.setAt(201, 3, (byte) 0);
            addDefaultDrawing(sheetContainer, modelState, true);
            int index = modelState.indexOfAll(new FlagsAttr[]{new FlagsAttr()});
            ChartObject obj = new ChartObject(modelState, index);

            ISolidObject obj3 = new ShapeObject(modelState, obj, 201, null, null);
            obj3.setIsDefaultName(true);
            obj3.setObjectID(1);
            ChartState reader = new ChartState(stream, sheet, modelState, index, 1, sheetContainer.getDocument());
            sheet.setEditing(true);
            reader.setHandler(this);
            reader.start();
            int width = CommonKit.read(modelState, index, 196608, 16197);
            int height = CommonKit.read(modelState, index, 196608, 16198);
            int rowIndex = 0, columnIndex = 0;

            obj3.setStartRow(rowIndex + 1);
            obj3.setStartColumn(columnIndex + 1);
            obj3.setStartCellHorScale(0.0F);
            obj3.setStartCellVerScale(0.0F);

            int offsetX = sheet.getOffsetX();
            int offsetY = sheet.getOffsetY();
            float chartWidth = width;
            float chartHeight = height;

            obj3.setStartEnd(offsetX, offsetY, offsetX + chartWidth, offsetY + chartHeight, false);

            float[] location = ObjectLayouter.locateVisibleColumn(columnIndex, chartWidth, sheet, false, false);
            obj3.setEndColumn((int) location[0]);
            obj3.setEndCellHorScale(location[1]);
            float[] rowLocation = ObjectLayouter.locateVisibleRow(rowIndex, chartHeight, sheet, false);
            obj3.setEndRow((int) rowLocation[0]);
            obj3.setEndCellVerScale(rowLocation[1]);

            SheetShapeModel shapeModel = (SheetShapeModel) sheet.getShapeModel();
            shapeModel.addObjectNoUndo(obj3, false);

            modelState.setAt(201, 3, (byte) 0);

            int offset = reader.getOffset();
            if (offset != -1) {
                int availLen = stream.available();
                ChartShapeReader drawReader = new ChartShapeReader();
                stream.seekTo(offset);
                drawReader.setup(this, stream, BitFlags.openStream(new File(BitFlags.createTempFileName("xlschartshape.data")), "rw", oleDocument.appContext.tempMode));
                drawReader.readShapes(sheet, palette, oleDocument, true, obj);
                stream.seekTo(availLen);

                float layoutWidth = CommonKit.read(modelState, index, 196608, 16197) * DlgUtility.POINT_TO_PIXEL;
                float layoutHeight = CommonKit.read(modelState, index, 196608, 16198) * DlgUtility.POINT_TO_PIXEL;
                shapeBuilder.layoutObjects(modelState, obj, layoutWidth, layoutHeight);
                ObjectLayouter.clearFcReadFlags(modelState);
            }
            if (chartObjectMap == null) {
                chartObjectMap = new Hashtable<>();
            }
            chartObjectMap.put(sheet.getIndex(), new int[]{-1, obj3.getObjectID()});
        } else {
            addDefaultDrawing(sheetContainer, modelState, false);
            sheet.setEditing(true);
            int index = modelState.indexOfAll(new FlagsAttr[]{new FlagsAttr()});
            ChartObject obj = new ChartObject(modelState, index);
            sheetContainer.setGraphicAt(sheet.getIndex(), obj);
            ChartState reader = new ChartState(stream, sheet, modelState, index, needCmp ? 3 : 1, sheetContainer.getDocument());
            reader.setHandler(this);
            reader.start();
            if (!sheet.isHidden()) {
                if (chartImporter == null) {
                    chartImporter = new ChartContext(sheetContainer, stream, oleDocument, auxData, frameIds, this);
                    if (fontNames.size() > 0 && fontAttributes.size() > 0) {
                        String fontName = (String) fontNames.elementAt(0);
                        int[] fontFmt = (int[]) fontAttributes.elementAt(0);
                        chartImporter.fontWidth = FormatUtil.getFontWidth(fontName, fontFmt[0] / 20);
                    }
                    chartImporter.setBinder(binder);
                    chartImporter.setResources(imageCache);
                } else {
                    chartImporter.reset();
                }
                success = chartImporter.buildChart(sheet, modelState, drawingRecorder, needCmp);
            } else {
                String seriesName = reader.getSeriesName();
                String seriesTitle = reader.getSeriesTitle();
                ISolidObject[] objs = reader.getObjects();
                int objCount = reader.getObjectCount();
                if (seriesName != null || seriesTitle != null || objs != null || objCount > 1) {
                    if (chartImporter == null) {
                        chartImporter = new ChartContext(sheetContainer, stream, oleDocument, auxData, frameIds, this);
                        String fontName = (String) fontNames.elementAt(0);
                        int[] fontFmt = (int[]) fontAttributes.elementAt(0);
                        chartImporter.fontWidth = FormatUtil.getFontWidth(fontName, fontFmt[0] / 20);
                        chartImporter.setBinder(binder);
                        chartImporter.setResources(imageCache);
                    } else {
                        chartImporter.reset();
                    }
                    if (chartImporter.labelNames == null) {
                        chartImporter.labelNames = new String[2][sheetCount];
                        chartImporter.objectGroups = new ISolidObject[sheetCount][];
                    }
                    if (chartImporter.groupCounts == null) {
                        chartImporter.groupCounts = new Integer[sheetCount];
                    }

                    chartImporter.labelNames[1][sheetOrderPos] = seriesName;
                    chartImporter.labelNames[0][sheetOrderPos] = seriesTitle;
                    chartImporter.objectGroups[sheetOrderPos] = objs;
                    if (objCount > 1) {
                        chartImporter.groupCounts[sheetOrderPos] = objCount;
                    }
                }

                int offset = reader.getOffset();
                if (offset != -1) {
                    if (obj != null && obj.getChartEditor() != null) {
                        Rectangle r = new Rectangle();
                        r.setBounds(0, 0, (int) (957.0F * DlgUtility.POINT_TO_PIXEL), (int) (579.0F * DlgUtility.POINT_TO_PIXEL));
                        obj.getChartEditor().setArea(r);
                    }
                    int availLen = stream.available();
                    ChartShapeReader drawReader = new ChartShapeReader();
                    stream.seekTo(offset);
                    drawReader.setup(this, stream, BitFlags.openStream(new File(BitFlags.createTempFileName("xlschartshape.data")), "rw", oleDocument.appContext.tempMode));
                    drawReader.readShapes(sheet, palette, oleDocument, true, obj);
                    stream.seekTo(availLen);
                    shapeBuilder.layoutObjects(modelState, obj, 957.0F * DlgUtility.POINT_TO_PIXEL, 579.0F * DlgUtility.POINT_TO_PIXEL);
                    ObjectLayouter.clearFcReadFlags(modelState);
                }
            }
        }

        return success;
    }

    private void addDefaultDrawing(SpreadsheetView container, DoorData doorData, boolean ole) {
        int id = 1;
        Integer value = (Integer) container.getDataAt(600001).getAt(5, 1);
        if (value != null)
            id = value;

        int[] objs = new int[id];

        Integer normal = 0;
        for (int i = id - 1; i >= 0; i--) {
            Object[] attrs = new Object[17];
            attrs[12] = i;
            Object[] anchor = new Object[6];
            attrs[3] = ole;
            attrs[5] = ole;
            anchor[0] = normal;
            anchor[1] = normal;
            anchor[2] = normal;
            anchor[3] = normal;
            anchor[4] = new CellRange();
            anchor[5] = normal;
            attrs[13] = doorData.indexOfAll(anchor);
            objs[i] = doorData.indexOfAll(attrs);
        }
        doorData.setAt(210, 1, objs);
    }

    private void flushChartData() {
        try {
            HeaderFooterBuilder builder = new HeaderFooterBuilder(sheetContainer);
            builder.build(chartImporter.labelNames, chartImporter.objectGroups, chartImporter.groupCounts);
            builder.release();
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    private void extractCellImages(ChartData oleDocument, HashMap resourceObjs) throws Exception {
        if (oleDocument == null || resourceObjs == null || resourceObjs.size() == 0) {
            return;
        }

        DataStream imageStream = oleDocument.openStream("ETCellImageData");
        if (imageStream != null) {
            byte[] buf = new byte[imageStream.readVarInt()];
            imageStream.readBytes(buf, 0, imageStream.readVarInt());

            String tempPath = BitFlags.createTempFileName("cellImage").concat(File.separator);
            BitFlags.unzip(buf, tempPath);

            String path = tempPath.concat("xl/cellimages.xml");

            DrawingContext context = new DrawingContext();
            DrawingXmlReader reader = new DrawingXmlReader((SheetContent) sheetContainer.getActiveSheet(), context.readRelationshipsOf(path), context);
            reader.loadPictures(path, null, resourceObjs);
        }
    }

    @Override
    public Document2 getSessionInfo() {
        if (sheetContainer != null)
            return sheetContainer.getDocument();
        return null;
    }

    public boolean hasChartData() {
        if (chartImporter == null)
            return false;
        return chartImporter.autoRecalc;
    }

    public ColumnLayout applyColumnStyle(int fontIndex, ColumnLayout resultFormat, boolean useFontWidth) {
        if (fontIndex >= 4) {
            fontIndex--;
        }

        resultFormat.reset();
        if (fontIndex >= fontAttributes.size())
            return resultFormat;
        int[] fontFmt = (int[]) fontAttributes.elementAt(fontIndex);

        float fontSize = fontFmt[0] / 20.0f;

        if (fontSize > 0) {
            resultFormat.setFontSize(NumberUtils2.roundFontSize(fontSize));
        }

        if (fontFmt[1] == 1) {
            resultFormat.setItalic(true);
        }

        if (fontFmt[2] == 1) {
            resultFormat.setStrikeThrough(1);
        } else {
            resultFormat.setStrikeThrough(0);
        }
        int colorIndex = fontFmt[3];
        if (colorIndex > 0x07 && colorIndex < 0x40) {
            resultFormat.setForeground(palette[colorIndex]);
        } else if (colorIndex > 0x00 && colorIndex < 0x08) {
            colorIndex += 0x08;
            resultFormat.setForeground(palette[colorIndex]);
        }

        if (fontFmt[4] == 0x2BC) {
            resultFormat.setBold(true);
        }

        int scriptPos = fontFmt[5];
        if (scriptPos == 1 || scriptPos == 2) {
            resultFormat.setScriptPosition(scriptPos);
        }

        int underlineType = fontFmt[6];
        if (underlineType == 0x01 || underlineType == 0x21) {
            resultFormat.setUnderlineType(2);
            if (colorIndex > 0x07 && colorIndex < 0x40)
                resultFormat.setUnderlineColor(palette[colorIndex]);
        } else if (underlineType == 0x02 || underlineType == 0x22) {
            resultFormat.setUnderlineType(3);
            if (colorIndex > 0x07 && colorIndex < 0x40)
                resultFormat.setUnderlineColor(palette[colorIndex]);
        }

        String fontName = (String) fontNames.elementAt(fontIndex);
        if (FormatUtil.isCJKFont(fontName)) {
            resultFormat.setAsiaFontName(fontName);
        }
        resultFormat.setLatinFontName(fontName);

        if ("Symbol".equals(fontName) || "Webdings".equals(fontName)
                || "Wingdings".equals(fontName) || "Wingdings 2".equals(fontName)
                || "Wingdings 3".equals(fontName))
            resultFormat.setSymbolFontName(fontName);

        return resultFormat;
    }

    public String getLocalizedName(String dirName) {
        try {
            String locName = (String) localizedNames.get(dirName);
            if (locName != null)
                return locName;
            if (resourceBundle == null) {
                return "General";
            }
            return SheetRecordParser.toFormatCode(resourceBundle.getString(dirName));
        } catch (Exception e) {
            return "General";
        }
    }

    public CharacterStyle createFontSpec(int fontIndex) {
        if (fontIndex > 4) {
            fontIndex--;
        }

        CharacterStyle fontFmtSpec = null;

        String fontName = fontNames.size() > fontIndex ? (String) fontNames.elementAt(fontIndex) : null;
        if (fontName != null) {
            fontFmtSpec = new CharacterStyle();

            if (FontFileParseKit.isCJKFont(fontName)) {
                fontFmtSpec.setAsiaFontName(fontName);
                fontFmtSpec.setAsiaFontSet(true);
            }

            fontFmtSpec.setLatinFontSet(true);
            fontFmtSpec.setLatinFontName(fontName);
        }

        int fontFmt[] = fontAttributes.size() > fontIndex ? (int[]) fontAttributes.elementAt(fontIndex) : null;
        if (fontFmt == null) {
            return fontFmtSpec;
        }

        if (fontFmtSpec == null) {
            fontFmtSpec = new CharacterStyle();
        }

        // 2: italic, 1: bold
        byte oldStyle = 0;
        if (fontFmt[1] == 1) {
            oldStyle |= 2;
        }

        if (fontFmt[4] == 0x2BC) {
            oldStyle |= 1;
        }

        if (oldStyle != 0) {
            fontFmtSpec.setFontStyle(oldStyle);
            fontFmtSpec.setFontStyleSet(true);
        }
        float fontSize = fontFmt[0] / 20.0f;
        if ((fontSize - fontFmtSpec.getFontSize()) > 0.001) {
            fontFmtSpec.setFontSize(NumberUtils2.roundFontSize(fontSize));
            fontFmtSpec.setFontSizeSet(true);
        }

        int colorIndex = 0;
        if (fontFmt[3] > 0x07 && fontFmt[3] < 0x40) {
            colorIndex = fontFmt[3];
        } else if (fontFmt[3] > 0x00 && fontFmt[3] < 0x08) {
            colorIndex = fontFmt[3] + 0x08;
        }

        Color c = palette[colorIndex];
        if (colorIndex > 0x07 && c != null && c != fontFmtSpec.getForeground()) {
            fontFmtSpec.setForeground(c);
            fontFmtSpec.setForegroundSet(true);
        } else {
            c = null;
        }

        int underlineType = -1;
        if (fontFmt[6] == 0x01 || fontFmt[6] == 0x21) {
            underlineType = 2;
        } else if (fontFmt[6] == 0x02 || fontFmt[6] == 0x22) {
            underlineType = 3;
        }

        if (underlineType != -1) {
            fontFmtSpec.setUnderlineType(underlineType);
            fontFmtSpec.setUnderlineTypeSet(true);
            if (c != null) {
                fontFmtSpec.setUnderlineColor(c);
                fontFmtSpec.setUnderlineColorSet(true);
            }
        }

        if (fontFmt[2] == 1) {
            fontFmtSpec.setStrikeThrough((byte) 2);
            fontFmtSpec.setStrikeThroughSet(true);
        }

        if (fontFmt[5] == 1) {
            fontFmtSpec.setSuperScript((byte) 2);
            fontFmtSpec.setSuperScriptSet(true);
        } else if (fontFmt[5] == 2) {
            fontFmtSpec.setSubScript((byte) 2);
            fontFmtSpec.setSubScriptSet(true);
        }

        return fontFmtSpec;
    }

    public Object decodeRkNumber(long value) {
        double result;
        switch ((byte) (value & 0x03)) {
        case 0x00:
            result = Double.longBitsToDouble(value << 32);
            break;
        case 0x01:
            result = Double.longBitsToDouble((value & ~0x03L) << 32) / 100.0;
            break;
        case 0x02:
            result = (value & ~0x03L) >> 2;
            break;
        case 0x03:
            result = ((value & ~0x03L) >> 2) / 100.0;
            break;
        default:
            return null;
        }

        if (((long) result) == result) {
            return boxLong((long) result);
        }

        return boxDouble(result);
    }

    public Long boxLong(long value) {
        return longCache.boxLong(value);
    }

    public Double boxDouble(double value) {
        return doubleCache.boxDouble(value);
    }

    public ShapeContext getDrawingState() {
        if (drawingState == null) {
            drawingState = new ShapeContext();
        }
        return drawingState;
    }

    public TextState getTextState() {
        if (textState == null) {
            textState = new TextState();
        }
        return textState;
    }

    @Override
    public void openSession() {
        DocumentFileKit.getFcDir();
    }

    @Override
    public void closeSession() {
    }

    @Override
    public DoorData[] getSessionFiles() {
        return null;
    }

    @Override
    public int getStatus() {
        return 5;
    }

    @Override
    public void flushSession() {
        if (imageCache != null) {
            imageCache.clear();
            imageCache = null;
        }

        if (chartImporter != null) {
            chartImporter.release();
            chartImporter = null;
        }

        if (drawingState != null) {
            drawingState.clearAll();
            drawingState = null;
        }

        frameIds = null;

        if (drawingRecorder != null) {
            drawingRecorder.stopServer();
            drawingRecorder = null;
        }

        if (oleDocument != null) {
            oleDocument.close();
            oleDocument = null;
        }

        if (ENativeMethods.unconnectHostList != null) {
            ENativeMethods.unconnectHostList.removeAllElements();
        }

        if (imageCache != null) {
            imageCache.clear();
            imageCache = null;
        }

        if (fontAttributes != null) {
            fontAttributes.clear();
            fontAttributes = null;
        }

        if (fontNames != null) {
            fontNames.clear();
            fontNames = null;
        }

        if (localizedNames != null) {
            localizedNames.clear();
            localizedNames = null;
        }

        palette = null;

        resourceBundle = null;

        vbaStorage = null;

        if (longCache != null) {
            longCache.clear();
            longCache = null;
        }

        if (doubleCache != null) {
            doubleCache.clear();
            doubleCache = null;
        }

        textState = null;

        if (shapeBuilder != null) {
            shapeBuilder.dispose();
            shapeBuilder = null;
        }

        if (chartObjectMap != null) {
            chartObjectMap.clear();
            chartObjectMap = null;
        }

        if (sourceReader != null) {
            sourceReader.close();
            sourceReader = null;
        }

        if (sheetIndexes != null) {
            sheetIndexes.clear();
            sheetIndexes = null;
        }

        normalizedPath = null;
    }
}
