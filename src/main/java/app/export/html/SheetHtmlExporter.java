package app.export.html;

import app.attrs.CellFormat;
import app.attrs.TextDocument;
import app.chart.interaction.SheetShapeModel;
import app.sheet.view.SheetView;
import app.sheet.fill.PrintNames;
import app.doc.model.DocumentModel;
import app.export.biff.RichTextBuilder;
import app.office.color.BitFlags;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.tools.io.charset.EncodingConstants;
import game.commonkit.SheetUtils;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.IntObjectTable;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;
import sun.text.IntHashtable;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import org.milato.Document;
import org.milato.DocumentHelper;
import org.milato.Element;
import org.milato.QName;
import org.milato.io.HTMLWriter;
import org.milato.io.OutputFormat;
import game.commonkit.DlgUtility;
import emo.chart.control.ChartControl;
import app.chart.data.ChartObject;
import app.names.DefinedName;
import app.drawing.reader.ObjectLayouter;
import formula.eval.FormulaFormatter;
import game.commonkit.CommonKit;
import emo.commonkit.image.ImageSaver;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import org.milato.tree.CompoundAttribute;
import org.milato.tree.DefaultIValue;
import emo.doors.DoorsObject;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetStorage;
import app.format2.PictureObject;
import emo.file.print.PageSetup;
import app.doc.util.EditorHelper;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.export.style.StyleNames;
import app.grid.view.cell.SheetLayout;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.editor.input.TextContent;
import app.doc.model.CellRef;
import app.doc.model.TextRun;
import game.commonkit.CellAttributes;
import game.commonkit.PathUtil;
import emo.doors.ImageData;
import emo.doors.RangeInfo;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.SystemFlags;
import game.commonkit.CellAttributes3;
import emo.file.print.Precision;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetNumber;
import emo.spreadsheet.SheetContent;
import java.awt.Rectangle;
import org.milato.tree.ContentListFacade;
import org.milato.tree.DefaultAttribute;
import app.draw.attr.LineFormat;
import app.shape.ShapeObject;
import app.layout.region.RegionSnapshot;
import app.storage.ClassTypeMapper;
import app.props.ErrorValue;
import app.format2.DataSeries;
import sheet.formula.text.token.FormulaToken;
import sheet.formula.text.token.StringToken;
import app.numfmt.FormatHelper;
import app.numfmt.FormatResult;
import game.commonkit.DocumentFileKit;
import emo.commonkit.font.FontCache;
import emo.interfaces.spreadsheet.SheetViewport;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FamilyFont;
import emo.commonkit.font.FontUtils;
import app.export.fileio.NamedColorSet;
import app.doc.field.FormatUtils;

/**
 * 把工作簿或选区导出为HTML文件。
 */
public class SheetHtmlExporter {

	private OutputFormat outputFormat;

	private String fileName;

	/**
	 * 文件扩展名
	 */
	protected String fileExtension; // 文件扩展名

	private int activeSheetIndex;

	/** The row of the current output position */
    private int lastRow;

	private SpreadsheetView workbook;

	private emo.interfaces.spreadsheet.SheetFlags styleTable;

	protected SheetModel2 sheet;

	//当前工作表
    private DoorData currentSheet; //当前工作表数据

	private int lastColumn;

	private IntObjectTable styleTable2; //样式缓存

	private IntObjectTable borderCache;

	private ExportContext xmlContext;

	private IntList commentList;

	private IntObjectTable cellCache = new IntObjectTable(20);

	private int commentCount;

	private BackgroundWriter colorPalette;

	private HashMap addCommentScript;

	/**
	 * 用来添加样式字符串的字符串缓冲区
	 */
	private StringBuffer styleBuffer = new StringBuffer();

	private int rowCount;

	private DocumentModel colorMap;

	private CellFormat cursor;

	private IntHashtable cellKeys; //单元格索引

	protected int currentRow; //当前行
	protected int currentColumn; //当前列
	protected int rowSpan; //当前单元格行跨

	private int columnOffset;

	protected int colSpan; //当前单元格列跨

	private int colSpanTotal;

	private CellRange[] anchors;

	private Vector mergedRanges; //合并单元格范围集合

	private Color[] palette;

	/** The palette index of the next free color */
    private byte defaultColorIndex;

	/** The cache of integer strings */
    private IntObjectTable cacheTable = new IntObjectTable(20);

	private CellStyle2 baseStyle;

	private StringBuffer textBuffer = new StringBuffer();

	/**
	 * 是否显示公式
	 */
	private boolean displayFormulas;
	/**
	 * 是否显示网格线
	 */
	private boolean hasBorder;

	private int columnCount;

	//剩余的宽度px

    /**
     * 单元格宽度
     */
    private int[] columnWidths; //列宽
	private int[] columnWidths2;

	/** Whether currency formats are rewritten */
    private boolean sheetOnly;

	/** The attribute table holding the cell fills */
    private AttrTable sheetData;

	private boolean isWorkbook; //是否为工作簿

	private Vector cellValues;
	private Vector columnRanges;

	private int[] rowIndexes; //行索引
	private int[] columnIndexes; //列索引

	private HashMap colorNames = new HashMap<>();
	/** The cache of background colors by fill index */
    private HashMap colorCache;

	/** The font style built last */
    private CellStyle2 defaultStyle;

	private int pageWidth;
	private int maxLevel;

	/**
	 * 是否显示绘图对象
	 */
	private boolean autoFit; //自适应标记

	private Vector drawObjects;

	private int[][] cellFlags;

	private CellStyle2 defaultStyle2;

	/** The font list */
    private Vector fontList;

	protected boolean inlineStyles;

	private boolean autoWrap = true;

	/** The registered cell styles */
    private Vector cellStyles;

	/** The indent width in pixels per indent level */
    private int charWidth = 28;
	private IntList indexList;
	private HashMap scriptCodes;
    private HashMap objectMap;
    private CellFormat cellFormat;
    private int rowOffset;
    private CellRange[] ranges;
    private Color[] colors;
    private emo.doors.DoorData topDoor;
    private int index;
    private ExportContext exc;
    private emo.doors.IntObjectTable bridgeTable;
    private StringBuffer temp = new StringBuffer();
    private emo.doors.CellRange[] rangeAtoms;
    private Vector rangeVector;
    private byte stateFlag;
    private app.shape.ShapeModel shapeModel;
    private StringBuffer styBuffer = new StringBuffer();
    private static final int MAX_COMMENT_LINES_LIMIT = 5000;
    private static final int TEXT_TRANSLATION_COMMENT = 49;
    private IntObjectTable commentIndexTable;
    private boolean bodyWritten;
    private int rowIndex;
    private int[] rowHeights;
    private boolean gridVisible;
    private RangeInfo rangeInfo;
    private boolean rightToLeft;
    private int alignIndex;
	private HashMap objectsByRow;
	private int styleBufferTextPos;
	private boolean initialized;
	protected String name;
	private HashMap rowObjects;
	private int mergeRowSpan;
	private int mergeColSpan;
	private boolean borderEnabled;
	private Vector cellRanges;
	private boolean commentsEnabled;
    private boolean columnLayout;
    private boolean expandColumns;
    private int exportFlags;

	public SheetHtmlExporter() {
		// Palette entries 24..39 are filled from BitFlags.DEFAULT_COLORS starting at offset 32. The other
		// entries stay null.
		palette = new Color[56];
		System.arraycopy(BitFlags.DEFAULT_COLORS, 32, palette, 24, 16);
		defaultColorIndex = 63;
	}

	public void exportWorkbook(String path, SpreadsheetView workbook, ExportContext context) throws Exception {
		if (workbook == null) {
			return;
		}
		Object value = workbook.getAttr(0, 1, 11);
		if (value != null) {
			int[] si = (int[]) value;
			// If the second value of this property is positive, the export is cancelled with a
			// message. In that case no output file is opened.
			if (si.length >= 2 && si[1] > 0) {
				MessageBox.show("w11415");
				value = null;
				return;
			}
		}

		FileOutputStream os = new FileOutputStream(path);
		ColorNames.init(context);

		workbook.refreshAll();

		this.isWorkbook = true;
		this.sheetOnly = false;
		this.workbook = workbook;
		this.styleTable = this.workbook.getSheetFlags();
		this.sheetData = this.workbook.getDocContext();
		initStyles();

		this.drawObjects = this.workbook.getDrawObjects();
		this.charWidth = SheetUtils.getTypeCode(this.workbook);

		value = this.workbook.getActiveSheet().findCellIndex(600001, 10, 5);
		// autoFit defaults to true unless the attribute is an explicit Boolean false.
		this.autoFit = value == null || !(value instanceof Boolean) || ((Boolean) value).booleanValue();
		this.xmlContext = context;
		this.fileName = path.substring(path.lastIndexOf(File.separator) + 1);
		// The extension is taken from the last '.' in the path. A path with no '.' makes
		// substring(-1) throw.
		int index = path.lastIndexOf('.');
		this.fileExtension = path.substring(index);
		String filesDir = path.substring(0, index) + ".files";
		if (!context.prepared) {
			context.prepare();
		}
		HTMLWriter writer = new HTMLWriter(os);
		String encoding = writer.getOutputFormat().getEncoding();
		// Sheet pages are written with EncodingConstants.ENCODING. The writer's original encoding
		// is restored afterwards for the stylesheet and frame page.
		writer.getOutputFormat().setEncoding(EncodingConstants.ENCODING);

		styleBuffer.setLength(0);
		styleBuffer.append("stylesheet");
		styleBuffer.append(".css");
		context.addFile(styleBuffer.toString());//css路径
		context.addFile("tabscript.htm");

		// 生成html的各个子表文档
		Vector sheetVector = this.workbook.getSheets();
		int sheetNum = sheetVector != null ? sheetVector.size() : 0;
		Document document;
		FileOutputStream os2;
		RichTextBuilder builder = null;
		DoorData data = this.workbook.getDocument().findObject(265537);
		if (data != null) {
			builder = new RichTextBuilder(data);
			if (this.workbook.getDefaultStyle() != null) {
				builder.setOptions(this.workbook.getDefaultStyle());
			} else {
				builder.setOptions(new CellStyle2(this.workbook.getActiveSheet()));
			}
		}
		// Each sheet becomes its own page, "Sheet" followed by its 1-based index, inside the
		// ".files" folder. Null sheets are skipped, but the numbering of the other sheets does not
		// change.
		for (int i = 0; i < sheetNum; i++) {
			this.sheet = (SheetModel2) sheetVector.elementAt(i);
			if (this.sheet == null) {
				continue;
			}
			document = DocumentHelper.createDocument();
			// 创建HTML文档
			String fileName = "Sheet" + (i + 1);
			context.addFile(fileName + this.fileExtension);
			writeSheetPage(document, i, builder);
			// 写HTML文档
			this.styleBuffer.setLength(0);
			this.styleBuffer.append(filesDir);
			this.styleBuffer.append(File.separatorChar);
			this.styleBuffer.append(fileName);
			this.styleBuffer.append(this.fileExtension);

			os2 = new FileOutputStream(this.styleBuffer.toString());
			writer.setOutputStream(os2);
			writer.write(document);
			// 释放资源
			document.clearContent();
			document = null;
			os2.close();
		}
		if (builder != null) {
			builder.release();
			builder = null;
		}

		//写style 属性表
		writer.getOutputFormat().setEncoding(encoding);
		writeStylesheet(writer, filesDir);

		// 生成html文件导出路径
		writer.setOutputStream(new FileOutputStream(path));
		//生成框架结构
		document = buildDocument(path, sheetNum);
		// 写HTML文档
		writer.write(document);
		// 释放资源
		document.clearContent();
		document = null;
		// 关闭各输出流
		writer.close();
		os.close();
	}

	private void mapObjectsByCell(Vector editRanges, SheetModel2 sheet, Element body, HashMap objectMap, boolean hasSelected) {
		int sampleCount;
		if (editRanges == null) {
			return;
		}
		ShapeModel model = sheet.getShapeModel();
		if (model == null) {
			return;
		}
		AppContext2 context = sheet.getBinder().getContext();
		int startRow = -1;
		int endRow = -1;
		int startColumn = -1;
		int endColumn = -1;
		// When shapes are selected, only the selected objects are handled and the cell ranges are
		// ignored. With hasSelected they are written directly into body; otherwise they are only
		// grouped into objectMap.
		if (((SheetShapeModel) model).hasSelection() && context.shapeLayer != null && !context.shapeLayer.isEmpty()) {
			ISolidObject[] selectedObjects = ((SheetView) context.getView()).getSelectionMediator().getSelectedObjects(3);
			sampleCount = selectedObjects.length;
			for (int i = 0; i < sampleCount; i++) {
				if (hasSelected) {
					// One BackgroundWriter is created lazily and then reset before each object, so
					// no state carries over from one object to the next.
					if (this.colorPalette == null) {
						this.colorPalette = new BackgroundWriter(1, this.xmlContext, this);
						this.colorPalette.reset();
					} else {
						this.colorPalette.initialize(1, this.xmlContext, this);
					}
					this.colorPalette.beginShape(context, body, selectedObjects[i], false, selectedObjects[i].getStartRow(), selectedObjects[i].getStartColumn());
				} else {
					if (selectedObjects[i] != null) {
						startRow = selectedObjects[i].getStartRow();
						startColumn = selectedObjects[i].getStartColumn();
						// Objects are grouped in lists under the key "row,column". Several objects
						// anchored on the same cell share one list.
						String key = startRow + "," + startColumn;
						if (objectMap.get(key) == null) //如果不为null说明该key下有list存在。
						{
							objectMap.put(key, new ArrayList());
						}
						ArrayList list = (ArrayList) objectMap.get(key);
						list.add(selectedObjects[i]);
						objectMap.put(key, list);
					}
				}
			}
			return;
		}

		int sampleCount1 = editRanges.size(); //界面选中块数目
		for (int t1 = 0; t1 < sampleCount1; t1++) {
			CellRange editRange = (CellRange) editRanges.elementAt(t1); //单元格选中块
			if (editRange == null) {
				continue;
			}
			startRow = editRange.getStartRow();
			endRow = editRange.getEndRow();
			startColumn = editRange.getStartColumn();
			endColumn = editRange.getEndColumn();
			Vector objects = ((SheetShapeModel) model).getObjectsInRange(startRow, endRow, startColumn, endColumn, true);
			int sampleCount2 = objects.size();
			for (int t2 = 0; t2 < sampleCount2; t2++) {
				if (hasSelected) {
					if (this.colorPalette == null) {
						this.colorPalette = new BackgroundWriter(1, this.xmlContext, this);
						this.colorPalette.reset();
					} else {
						this.colorPalette.initialize(1, this.xmlContext, this);
					}
					this.colorPalette.beginShape(context, body, (ISolidObject) objects.elementAt(t2), false, editRange.getStartRow(), editRange.getStartColumn());
				} else {
					if (objects.elementAt(t2) != null) {
						int t2StartRow = ((ISolidObject) objects.elementAt(t2)).getStartRow();
						// An object anchored one row or column before the selection is keyed to
						// the selection's first row or column. It is then picked up when the first
						// cell of the range is written.
						if (t2StartRow == editRange.getStartRow() - 1) {
							t2StartRow++;
						}
						int t2StartColumn = ((ISolidObject) objects.elementAt(t2)).getStartColumn();
						if (t2StartColumn == editRange.getStartColumn() - 1) {
							t2StartColumn++;
						}
						String key = t2StartRow + "," + t2StartColumn;
						if (objectMap.get(key) == null) //如果不为null说明该key下有list存在。
						{
							objectMap.put(key, new ArrayList());
						}
						ArrayList list = (ArrayList) objectMap.get(key);
						list.add((ISolidObject) objects.elementAt(t2));
						objectMap.put(key, list);
					}
				}
			}
		}
	}

	private void writeObjects(SheetModel2 sheet, Element body, ArrayList list, int row, int column) {
		if (list == null) {
			return;
		}
		ShapeModel model = sheet.getShapeModel();
		if (model == null) {
			return;
		}
		AppContext2 context = sheet.getBinder().getContext();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			if (this.colorPalette == null) {
				this.colorPalette = new BackgroundWriter(1, this.xmlContext, this);
				this.colorPalette.reset();
			} else {
				this.colorPalette.initialize(1, this.xmlContext, this);
			}
			this.colorPalette.beginShape(context, body, (ISolidObject) list.get(i), false, row, column);
		}
	}

	/**
	 * 产生一个范围的HTML文档
	 */
	public boolean exportRangeToFile(String path, SheetModel2 sheet, Vector editRanges, ExportContext context) {
		try {
			if (sheet == null || path == null) {
				return false;
			}

			// The output stream is opened before the existence check, and opening it creates the
			// file. If it cannot be opened, the exception is caught and false is returned.
			FileOutputStream os = new FileOutputStream(path);
			File file = new File(path);
			if (!file.exists()) {
				return false;
			}
			Vector list;
			if (editRanges == null) {
				list = sheet.getSelectionList();
			} else {
				list = editRanges;
			}
			int[][] ranges = findUsedRanges(list, sheet);
			if (ranges == null) {
				return false;
			}
			this.rowIndexes = ranges[0];
			this.columnIndexes = ranges[1];
			this.sheet = sheet;
			this.xmlContext = context;
			this.sheetOnly = false;
			this.workbook = sheet.getSheet();
			this.styleTable = this.workbook.getSheetFlags();
			this.sheetData = this.workbook.getDocContext();
			this.currentSheet = sheet.getDoorData();
			initStyles();
			this.isWorkbook = false;
			this.hasBorder = sheet.getBinder().getContext().getViewOptions().getBorderMode(sheet.getBinder().getContext()) == 0;
			this.displayFormulas = sheet.getBinder().getContext().getViewOptions().getFormulaMode(sheet.getBinder().getContext()) == 0;

			this.colorMap = new TextDocument(sheet.getDoorData(), 7);
			this.cursor = this.colorMap.getEditor();
			Document doc = DocumentHelper.createDocument();
			context.setDocument(doc);
			Element html = doc.addElement(new QName("html", context.htmlNamespace));
			context.addNamespaces(html);
			Element head = html.addElement("head");
			Element meta = head.addElement("meta");
			meta.addAttribute("http-equiv", "Content-Type");
			meta.addAttribute("content", "text/html; charset=UTF-8", false);
			meta = head.addElement("meta");
			meta.addAttribute("Name", "ProgId");
			meta.addAttribute("content", "Excel.Sheet");

			int index = path.lastIndexOf(File.separator) + 1;
			if (index < path.lastIndexOf(".") && index > 0) {
				String fileUri = "file:///" + path.substring(0, index);
				Element link = head.addElement("link");
				link.addAttribute("rel", "Edit-Time-Data");
				link.addAttribute("href", fileUri + "clip_editdata.mso");
				link = head.addElement("link");
				link.addAttribute("rel", "OLE-Object-Data");
				link.addAttribute("href", fileUri + "clip_oledata.mso");
			}

			Element styleElement = head.addElement("style");

			// 表格行先写入临时文件
			String imagePath = BitFlags.createTempFileName(".tmp");

			FileOutputStream imageOut = new FileOutputStream(imagePath);
			if (this.outputFormat == null) {
				// The output format is built once and reused by later exports. A later change to
				// context.compact therefore does not change its indentation.
				this.outputFormat = new OutputFormat("  ", !context.compact);
				this.outputFormat.setEncoding("UTF-8");
			}
			HTMLWriter writer = new HTMLWriter(imageOut, this.outputFormat);

			Element body = html.addElement("body");
			body.addComment("StartFragment");

			boolean firstSelectionIsObj = false;
			ShapeModel model = sheet.getShapeModel();
			if (model != null && model instanceof SheetShapeModel) {
				ISolidObject[] proSelecteds = ((SheetShapeModel) model).getSelectedObjects();
				if (proSelecteds != null && proSelecteds.length > 0) {
					firstSelectionIsObj = true;
				}
			}
			HashMap objectMap = new HashMap();
			mapObjectsByCell(list, sheet, body, objectMap, firstSelectionIsObj);

			Element table = body.addElement("table");

			table.addAttribute("STYLE", "BORDER-COLLAPSE: collapse");
			table.addAttribute("border", "0");
			table.addAttribute("cellspacing", "0");

			this.cellKeys = new IntHashtable();

			int rs = this.rowIndexes.length;
			int cs = this.columnIndexes.length;
			// columnIndexes is sorted, so its last entry is the highest selected column.
			// columnWidths is sized to cover column 0 through that column.
			int columnNum = this.columnIndexes[cs - 1];

			//记录到最后一列为止的所有列宽。
			this.columnWidths = new int[columnNum + 1];
			for (int h = 0; h <= columnNum; ++h) {
				this.columnWidths[h] = sheet.getColumnWidthAt(h);
			}
			//写出选中各列的列宽，并累计表格宽度。
			int tableWidth2 = 0;
			int w;
			for (int h = 0; h < cs; h++) {
				Element col = table.addElement("col");
				w = sheet.getColumnWidthAt(this.columnIndexes[h]);
				// A hidden column, width 0 or less, is written with width 0 and does not add to
				// the table width.
				if (w <= 0) {
					col.addAttribute("width", cachedIntString(0)); //隐藏列
				} else {
					col.addAttribute("width", cachedIntString(w)); //正常列
					tableWidth2 += w;
				}
			}
			table.addAttribute("width", cachedIntString(tableWidth2));

			Vector hhFonts = null;
			DoorData sheet2 = sheet.getDoorData();
			int[] hh = (int[]) sheet2.getAt(210, 7);

			if (hh != null && hh.length > 0) {
				int hCount = hh.length;
				hhFonts = new Vector(((hCount * 4 / 3) + 1));
				// Rows are copied in reverse order of the hh array, and each row array is cloned.
				// Later changes to the sheet data therefore do not reach hhFonts.
				for (int k = hCount - 1; k >= 0; k--) {
					hhFonts.addElement(((Object[]) sheet2.getRow(hh[k])
							.clone()));
				}
			}

			int rowHeight;
			int totalHeight = 0;
			Element tr = table.addElement("tr");
			int lastColumn2;
			// When shape objects are selected, no cell rows are written. The table is removed
			// further down, so only the objects remain in the body.
			for (int i = 0; !firstSelectionIsObj && i < rs; i++) {
				this.currentRow = this.rowIndexes[i];
				//单元格键为 行号*100000+列号
				int cpr = this.currentRow * 100000;
				rowHeight = sheet.getRowHeight(this.currentRow);
				tr.addAttribute("height", cachedIntString(rowHeight));
				totalHeight += rowHeight;

				lastColumn2 = this.workbook.getMaxColumn(sheet, -1, -1);
				if (lastColumn2 < sheet.getLastColumnInRow(this.currentRow)) {
					lastColumn2 = sheet.getLastColumnInRow(this.currentRow);
				}
				// When the used area ends before the first selected column, the sheet's last used
				// column is taken instead. Without this, columnCount could be zero or negative and
				// the row would have no cells.
				if (lastColumn2 < this.columnIndexes[0] && lastColumn2 < sheet.getUsedColumns()) {
					lastColumn2 = sheet.getUsedColumns();
				}
				// The number of columns written in this row is limited both by the last used
				// column and by the number of selected columns. This keeps the loop from running
				// past columnIndexes.
				int columnCount = lastColumn2 - this.columnIndexes[0] + 1;
				if (columnCount > this.columnIndexes.length) {
					columnCount = this.columnIndexes.length;
				}

				for (int j = 0; j < columnCount; j++) {
					this.currentColumn = this.columnIndexes[j];
					// Zero in cellKeys means the cell is not covered by a merge already written. A
					// merge anchor marks its whole area with 2, so later rows and columns inside
					// it emit no td.
					if (this.cellKeys.get(cpr + this.currentColumn) == 0) {
						this.rowSpan = 1;
						this.colSpan = 1;
						int styleIndex = sheet.resolveIndex(this.currentRow, this.currentColumn);
						if (styleIndex >= 0) {
							CellStyle2 style = (CellStyle2) this.styleTable2.get(styleIndex);
							if (style == null) {
								style = this.styleTable.styleAt(styleIndex);
								this.styleTable2.put(styleIndex, style.clone());
							}
							if (style != null) {
								if (style.merged) {
									Vector mergecells = sheet.getMergedRanges();
									if (mergecells != null) {
										this.mergedRanges = (Vector) mergecells.clone();
									}
									// Merged ranges are scanned from last to first. Only the range
									// whose first cell is the current cell sets the spans and
									// marks its covered cells.
									for (int k = this.mergedRanges == null ? -1 : (this.mergedRanges.size() - 1); k >= 0; k--) {
										CellRange cellRange = (CellRange) this.mergedRanges.elementAt(k);
										int row = cellRange.getFirstRow();
										int column = cellRange.getFirstColumn();
										if (row == this.currentRow && column == this.currentColumn) {
											for (int saveRow = cellRange.getLastRow(); saveRow >= row; saveRow--) {
												int saveRowKey = saveRow * 100000;
												for (int saveColumn = cellRange.getLastColumn(); saveColumn >= column; saveColumn--) {
													this.cellKeys.put(saveRowKey + saveColumn, 2);
												}
											}
											// Spans are counted from the current cell to the range
											// end. Example: a merge over rows 4..6 anchored at row
											// 4 gives rowSpan 3.
											this.rowSpan = cellRange.getLastRow() - this.currentRow + 1;
											this.colSpan = cellRange.getLastColumn() - this.currentColumn + 1;
										}
									}
								}
							}
						}
						Element td = tr.addElement("td");
						writeCell(td, -1, null, hhFonts, -1, false, objectMap);
					}
				}
				// Each row is written straight to the temporary file and then emptied, so the
				// in-memory document holds at most one row at a time. The same tr element is
				// reused for every row.
				writer.write(tr, true);
				tr.removeAllChild();
			} //end for

			// The reused row element is removed so the table in the document keeps no rows. Its
			// rows are pulled in later through the temporary-file reference text.
			table.remove(tr);
			tr = null;
			table.addAttribute("height", cachedIntString(totalHeight));

			if (firstSelectionIsObj) {
				body.remove(table);
			}

			body.addComment("EndFragment");

			this.rowIndexes = null;
			this.columnIndexes = null;

			writer.flush();
			writer.close();

			// The table body is replaced by a marker text naming the temporary file. This happens
			// only after that file's writer is flushed and closed, so all rows are in the file
			// before it is referenced.
			table.addText("#RefFile@noEncode" + imagePath);
			imageOut.close();
			writeStyleDefinitions(styleElement);

			writer = new HTMLWriter(os, this.outputFormat);
			writer.write(doc, context.compact);
			doc.clearContent();
			doc = null;
			writer.close();
			os.close();

			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * 获取指定查找区域的使用区域
	 *
	 * @param editRanges Vector 查找区域
	 * @param sheet SheetModel2 表页
	 */
	private int[][] findUsedRanges(Vector editRanges, SheetModel2 sheet) {
		if (editRanges == null || editRanges.size() == 0) {
			return null;
		}

		IntList rowList0 = new IntList();
		IntList rowList1 = new IntList();

		int wc = 1;
		CellRange r, r2, r3;

		if (editRanges.size() > 1) {
			r2 = (CellRange) editRanges.elementAt(0);
			if (r2 == null) {
				return null;
			}
			r3 = (CellRange) editRanges.elementAt(1);
			if (r3 == null) {
				return null;
			}
			// wc becomes 0 when the first two ranges start on different rows. Rows are then
			// gathered from every range and columns only from the first range. Otherwise rows come
			// only from the first range and columns from every range.
			if (r2.getFirstRow() != r3.getFirstRow()) {
				wc = 0;
			}
		} else if (editRanges.size() == 1) {
			r2 = (CellRange) editRanges.elementAt(0);
			if (r2 == null) {
				return null;
			}
			// A selection covering every row (0..1048575) and every column (0..16383) is cut down
			// to the used area reported by the workbook. This avoids listing about a million rows.
			if (r2.getStartRow() == 0 && r2.getEndRow() == 1048575 && r2.getStartColumn() == 0 && r2.getEndColumn() == 16383) {
				r = new CellRange(0, 0, sheet.getSheet().getMaxRow(sheet, -1, -1) - 1, sheet.getSheet().getMaxColumn(sheet, -1, -1) - 1);
				editRanges = new Vector();
				editRanges.add(r);
			}
		}

		int sampleCount = editRanges.size();
		int startRow, endRow, startColumn, endColumn;
		for (int t = sampleCount - 1; t >= 0; t--) {
			r = (CellRange) editRanges.elementAt(t);
			if (r == null) {
				continue;
			}
			endRow = r.getLastRow(); //结束行号

			if (wc == 0) //不跨列
			{
				if (endRow == 1048575) {
					endRow = sheet.getRowCount() - 1;
				}
				startRow = r.getFirstRow(); //起始行号

				for (int k = startRow; k <= endRow; k++) {
					if (!sheet.isRowHidden(k)) {
						rowList0.add(k);
					}
				}
			} else {
				if (t == 0) {
					if (r.getFirstRow() == 0 && endRow == 1048575) {
						endRow = sheet.getRowCount() - 1;
					}

					startRow = r.getFirstRow(); //起始行号
					for (int k = startRow; k <= endRow; k++) {
						if (!sheet.isRowHidden(k)) {
							rowList0.add(k);
						}
					}
				}
			}

			endColumn = r.getLastColumn(); //结束列号

			if (wc != 0) //不跨行
			{
				if (endColumn == 16383) {
					endColumn = sheet.getColumnCount() - 1;
				}
				startColumn = r.getFirstColumn(); //起始列号

				for (int k = startColumn; k <= endColumn; k++) {
					if (!sheet.isColumnHidden(k)) {
						rowList1.add(k);
					}
				}
			} else {
				if (t == 0) {
					if (r.getFirstColumn() == 0 && endColumn == 16383) {
						endColumn = sheet.getColumnCount() - 1;
					}

					startColumn = r.getFirstColumn(); //起始列号
					for (int k = startColumn; k <= endColumn; k++) {
						if (!sheet.isColumnHidden(k)) {
							rowList1.add(k);
						}
					}
				}
			}
		}

		// Hidden rows and columns were skipped while gathering. If either list ends up empty, null
		// is returned and the caller exports nothing. The lists may hold duplicates when ranges
		// overlap; they are sorted but not deduplicated.
		int[] array1 = rowList0.toArray();
		if (array1 == null || array1.length < 1) {
			return null;
		}
		Arrays.sort(array1);
		rowList0.clear();
		rowList0 = null;
		int[] array2 = rowList1.toArray();
		if (array2 == null || array2.length < 1) {
			return null;
		}
		Arrays.sort(array2);
		rowList1.clear();
		rowList1 = null;
		int[][] array = new int[2][];
		array[0] = array1;
		array[1] = array2;
		return array;
	}

	private Document buildDocument(String path, int sheetNum) {
		Document document = DocumentHelper.createDocument();
		Element html = document.addElement(new QName("html", this.xmlContext.htmlNamespace));
		this.xmlContext.addNamespaces(html);

		// The files folder name is the file name up to and including the last '.', followed by
		// "files". Example: "book.htm" gives "book.files".
		String tabsDir = this.fileName.substring(0, this.fileName.lastIndexOf(".") + 1).concat("files");

		// head
		writeHead(tabsDir, html, sheetNum);

		// frameset
		writeFrameset(html, tabsDir, path, sheetNum);

		// body
		html.addElement("body");

		return document;
	}

	/**
	 * 输出Head结构的信息
	 *
	 * @param currentFileName 当前写入的html文件
	 * @param temp            根元素
	 * @param viewWidth       需输出链接的表格数量
	 */
	private void writeHead(String currentFileName, Element temp, int viewWidth) {
		// 首先为根结构添加HEAD标签
		Element head = temp.addElement("head");
		Element metaTag = head.addElement("meta");
		metaTag.addAttribute("http-equiv", "Content-Type");
		metaTag.addAttribute("content", EncodingConstants.CONTENT_TYPE, false);
		// 再添加分框所形成的虚框架数据
		Element mate = head.addElement("meta");
		mate.addAttribute("Name", "Excel Workbook Frameset", false);
		// 再添加ProgId数据
		Element progress = head.addElement("meta");
		progress.addAttribute("Name", "ProgId");
		progress.addAttribute("content", "Excel.Sheet");
		// 添加该对象相关的元属性
		xmlContext.writeMetaHeader(head);
		// 在head标签里有一个if条件注释的分支标签gte下xml数据（文档属性）结构
		Element xml = head.addIFComment("[if gte mso 9]").addElement("xml");
		// 下有相关的xml文档属性值
		xmlContext.writeDocumentProperties(xml);
		xmlContext.writeSettingsNode(xml);
		Element colors = xml.addElement(new QName("OfficeDocumentSettings", xmlContext.officeNs)).addElement(new QName("Colors", xmlContext.officeNs));
		// 颜色
		Color[] defaultColors = BitFlags.DEFAULT_COLORS;
		Color color;
		Element elemColor;
		QName nameColor = new QName("Color", xmlContext.officeNs);
		QName nameIndex = new QName("Index", xmlContext.officeNs);
		QName nameRGB = new QName("RGB", xmlContext.officeNs);
		// Exactly 56 palette entries are written. A null slot i falls back to default color i + 8,
		// so BitFlags.DEFAULT_COLORS must hold at least 64 entries.
		for (int i = 0; i < 56; i++) {
			color = palette[i];
			if (color == null)
				color = defaultColors[i + 8];
			elemColor = colors.addElement(nameColor);
			elemColor.addElement(nameIndex).addText(cachedIntString(i));
			elemColor.addElement(nameRGB).addText(colorToString(color, "windowtext"));
		}
		color = null;
		elemColor = null;
		nameColor = null;
		nameIndex = null;
		nameRGB = null;
		defaultColors = null;

		// 添加过程中默认的文件列表文本
		Element eFileList = head.addElement("link"); // file-list
		eFileList.addAttribute("rel", "File-List");
		// 文件名
		styleBuffer.setLength(0);
		styleBuffer.append("./");
		styleBuffer.append(currentFileName);
		styleBuffer.append('/');
		styleBuffer.append("filelist.xml");
		eFileList.addAttribute("href", styleBuffer.toString());
		// OLE 链接数据
		Element oleLink = head.addElement("link");
		// OLE的rel值都是OLE-Object-Data
		oleLink.addAttribute("rel", "OLE-Object-Data");
		// 也是名称
		styleBuffer.setLength(0);
		styleBuffer.append("./");
		styleBuffer.append(currentFileName);
		styleBuffer.append('/');
		styleBuffer.append("oledata.mso");
		oleLink.addAttribute("href", styleBuffer.toString());
		// 如果工作簿不含OLE对象，也写上相应的标签
		// 添加表信息
		Vector sheets = workbook.getSheets();
		Element eSheet;
		// Only the first viewWidth sheet slots are linked. Null slots are skipped, but numbering
		// still uses i + 1, so file names stay tied to the slot position.
		for (int i = 0; i < viewWidth; i++) {
			if (sheets.elementAt(i) == null)
				continue;
			// 链接表
			eSheet = head.addElement("link");
			eSheet.addAttribute("id", "shLink");
			// 以Sheet序号命名，工作簿中固定累加
			styleBuffer.setLength(0);
			styleBuffer.append("./");
			styleBuffer.append(currentFileName);
			styleBuffer.append("/");
			styleBuffer.append("Sheet");
			styleBuffer.append(i + 1);
			styleBuffer.append(fileExtension);
			eSheet.addAttribute("href", styleBuffer.toString());
		}

		// 如果不是IE浏览器环境，也把那些关于vml文件格式的CSS内容写到STYLE中
		Element if_tag = head.addIFComment("[if !mso]");
		Element style = if_tag.addElement("STYLE");
		style.addText("V\\:* {behavior:url(#default#VML);}", false);
		style.addText("O\\:* {behavior:url(#default#VML);}", false);
		style.addText("W\\:* {behavior:url(#default#VML);}", false);
		style.addText("X\\:* {behavior:url(#default#VML);}", false);
		style.addText(".shape {behavior:url(#default#VML);}", false);
		// 写额外的属性
		writeWorkbook(head, currentFileName);
	}

	/**
	 * 输出<xml>下的<x:ExcelWorkbook>结构
	 *
	 * @param head   当前元素
	 * @param param1 当前文件名
	 */
	private void writeWorkbook(Element head, String param1) {
		Element ifTemp = head.addIFComment("[if gte mso 9]");
		Element tempxml = ifTemp.addElement("xml");
		Element excelWorkbook = tempxml.addElement(new QName("ExcelWorkbook", xmlContext.excelNs));
		writeWorksheets(excelWorkbook, param1);
		writeNames(tempxml);
	}

	/**
	 * 写工作簿的框架结构内容
	 *
	 * @param param1  帧文件节点
	 * @param param2  文件目录名
	 * @param param3  主文件路径
	 * @param param4  需输出标签的表格数量
	 */
	private void writeFrameset(Element param1, String param2, String param3, int param4) {
		// 写框架集
		Element framSet = param1.addElement("frameset");
		framSet.addAttribute("rows", "*,38");
		framSet.addAttribute("border", "0");
		framSet.addAttribute("width", "0");
		framSet.addAttribute("frameborder", "no");
		framSet.addAttribute("framespacing", "0");
		// 写分割框对应的表单
		Element eSheetFram = framSet.addElement("frame");
		styleBuffer.setLength(0);
		styleBuffer.append(param2);
		styleBuffer.append("/");
		styleBuffer.append("Sheet");
		// The frame opens the active sheet's file, named from its one-based position, which
		// matches the Sheet<n> names written elsewhere.
		styleBuffer.append(workbook.indexOfSheetName(workbook.getActiveSheet().getName()) + 1);
		styleBuffer.append(fileExtension);
		eSheetFram.addAttribute("src", styleBuffer.toString());
		eSheetFram.addAttribute("Name", "frSheet");
		// 写分割框中的标签脚本页
		Element eTabFram = framSet.addElement("frame");
		styleBuffer.setLength(0);
		styleBuffer.append(param2);
		styleBuffer.append("/");
		styleBuffer.append("tabscript.htm");
		eTabFram.addAttribute("src", styleBuffer.toString());
		eTabFram.addAttribute("Name", "frTabs");
		eTabFram.addAttribute("marginwidth", "0");
		eTabFram.addAttribute("marginheight", "0");
		// 写标签和脚本页的值
		try {
			writeTabsPage(param3, param4);
		} catch (Exception ex) {
			ObjectLayouter.logException(ex);
		}
	}

	/**
	 * 写分割框中标签对应的脚本页
	 *
	 * @param filePath  主文件路径
	 * @param maxSheets 需输出标签的表格数量
	 */
	private void writeTabsPage(String filePath, int maxSheets) throws Exception {
		Document tabsDoc = DocumentHelper.createDocument();
		Element html = tabsDoc.addElement("html");
		Element head = html.addElement("head");
		Element meta = head.addElement("meta");
		meta.addAttribute("http-equiv", "Content-Type");
		meta.addAttribute("content", EncodingConstants.CONTENT_TYPE, false);
		Element mainFile = head.addElement("link");
		mainFile.addAttribute("id", "Main-File");
		mainFile.addAttribute("rel", "Main-File");
		// The tab page lives one folder below the main file, so it points back with ../ followed
		// by the main file's bare name.
		mainFile.addAttribute("href", "../" + filePath.substring(filePath.lastIndexOf(File.separator) + 1));
		writeScript(head, workbook.indexOfSheetById(activeSheetIndex));
		Element defaultStyle = head.addElement("STYLE");
		styleBuffer.setLength(0);
		styleBuffer.append("\n<!--\n");
		styleBuffer.append("A {text-decoration:none;color:#000000;font-size:9pt;}");
		styleBuffer.append("\n");
		styleBuffer.append("-->\n");
		defaultStyle.addText(styleBuffer.toString(), false);

		Element body = html.addElement("body");
		body.addAttribute("topmargin", "0");
		body.addAttribute("leftmargin", "0");
		body.addAttribute("bgcolor", "#808080");

		Element table = body.addElement("table");
		table.addAttribute("border", "0");
		table.addAttribute("cellspacing", "1");
		Element tr = table.addElement("tr");
		Vector sheets = workbook.getSheets();
		SheetModel2 sheet;
		Element td;
		DoorData sheetFormats;
		Integer temp;
		Element b;
		Element a;
		Element font;
		for (int i = 0; i < maxSheets; i++) {
			sheet = (SheetModel2) sheets.elementAt(i);
			// Hidden and null sheets get no tab. The link still uses i + 1, so it matches the file
			// numbering used for the sheet pages.
			if (sheet == null || sheet.isHidden())
				continue;
			td = tr.addElement("td");
			td.addAttribute("bgcolor", "#FFFFFF");
			sheetFormats = sheet.getDoorData();
			// 设置Sheet背景色
			temp = (Integer) sheetFormats.getAt(201, 27);
			if (temp != null) {
				Color color = new Color(temp.intValue());
				td.addAttribute("bgcolor", colorToString(color, "#FFFFFF"));
			}
			// 设置Sheet折行
			td.addAttribute("nowrap", "true");
			b = td.addElement("B");
			a = b.addElement("a");
			styleBuffer.setLength(0);
			styleBuffer.append("Sheet");
			styleBuffer.append(i + 1);
			styleBuffer.append(fileExtension);
			a.addAttribute("href", styleBuffer.toString());
			a.addAttribute("target", "frSheet");
			font = a.addElement("font");

			temp = (Integer) sheetFormats.getAt(201, 28);
			if (temp != null) {
				Color color = new Color(temp.intValue());
				// 设置标签字符色
				font.addAttribute("color", colorToString(color, "#000000"));
			}
			// 设置标签字符
			font.addAttribute("STYLE", "font-size:10pt");
			font.addText(sheet.getName(), true);
		}
		// fos opens and truncates filePath itself, while the writer's output is redirected to
		// tabscript.htm in the sibling .files folder. Any exception before the close calls leaves
		// the streams open.
		FileOutputStream fos = new FileOutputStream(new File(filePath));
		HTMLWriter htmlWriter = new HTMLWriter(fos);
		styleBuffer.setLength(0);
		// The path must contain a "." or substring throws. For example, a/book.htm gives
		// a/book.files/tabscript.htm.
		styleBuffer.append(filePath.substring(0, filePath.lastIndexOf(".")));
		styleBuffer.append(".files");
		styleBuffer.append(File.separator);
		styleBuffer.append("tabscript.htm");
		FileOutputStream tabsFos = new FileOutputStream(new File(styleBuffer.toString()));
		htmlWriter.getOutputFormat().setEncoding(EncodingConstants.CHARSET);
		htmlWriter.setOutputStream(tabsFos);
		htmlWriter.write(tabsDoc);
		tabsDoc.clearContent();
		tabsDoc = null;
		htmlWriter.close();
		htmlWriter = null;
		tabsFos.close();
		tabsFos = null;
		fos.close();
		fos = null;
	}

	/**
	 * 写分割框中标签对应的脚本值
	 *
	 * @param head   脚本标签头
	 * @param param2 活动表序号
	 */
	private void writeScript(Element head, int param2) {
		Element script = head.addElement("script");
		script.addAttribute("language", "JavaScript");
		styleBuffer.setLength(0);
		styleBuffer.append("\n<!--\n");
		// A negative index means there is no active sheet: the page only redirects to the main
		// file when it is opened outside the tab frame. Otherwise it redirects when it is outside
		// the sheet frame, or else keeps polling every 150 ms until both documents are complete
		// before activating the sheet.
		if (param2 < 0) {
			styleBuffer.append("if (window.name!=\"");
			styleBuffer.append("frTabs");
			styleBuffer.append("\")\n");
			styleBuffer.append("window.location.replace(document.all.item(\"Main-File\").href);");
			styleBuffer.append("\n");
		} else {
			styleBuffer.append("function updataSheet()\n");
			styleBuffer.append("{\n");
			styleBuffer.append("if (parent.window.g_iIEVer>=4) {\n");
			styleBuffer.append("if (parent.document.readyState==\"complete\"\n");
			styleBuffer.append("&& parent.frames['");
			styleBuffer.append("frTabs");
			styleBuffer.append("'].document.readyState==\"complete\")\n");
			styleBuffer.append("parent.fnSetActiveSheet(");
			styleBuffer.append(param2);
			styleBuffer.append(");\n");
			styleBuffer.append("else\n");
			styleBuffer.append("window.setTimeout(\"updataSheet();\",150);\n");
			styleBuffer.append("}\n");
			styleBuffer.append("}\n");
			styleBuffer.append("if (window.name!=\"");
			styleBuffer.append("frSheet");
			styleBuffer.append("\")\n");
			styleBuffer.append("window.location.replace(\"../");
			styleBuffer.append(fileName);
			styleBuffer.append("\");\n");
			styleBuffer.append("else\n");
			styleBuffer.append("updataSheet();\n");
		}
		styleBuffer.append("// -->\n");
		script.addText(styleBuffer.toString(), false);
	}

	/**
	 * 输出document根节点下的<xml>文档中的属性结构<x:ExcelWorksheets>中的数据
	 * 文档属性的ExcelWorksheets可以包含所有工作簿的所有表格信息
	 *
	 * @param param1 <xml>标签分支
	 * @param param2 当前文件名
	 */
	private void writeWorksheets(Element param1, String param2) {
		Element worksheets = param1.addElement(new QName("ExcelWorksheets", xmlContext.excelNs));
		// 获取工作簿中所有的叶表信息
		Vector sheets = workbook.getSheets();
		// 得到当前工作簿中叶表的最大数量
		int sheetCount = sheets.size();
		SheetModel2 sheet;
		// 表格的名称
		QName nameSheet = new QName("ExcelWorksheet", xmlContext.excelNs);
		Element excelWorksheet;
		for (int i = 0; i < sheetCount; i++) {
			sheet = (SheetModel2) sheets.elementAt(i);
			// 如果不存在表格对象，说明被删除了.
			if (sheet == null)
				continue;
			// 在文档属性的ExcelWorkbook下添加表格
			excelWorksheet = worksheets.addElement(nameSheet);
			// 再给表添加内部的结构数据
			writeWorksheet(excelWorksheet, sheet, param2, i + 1);
		}
		// 再在ExcelWorkbook节点下写其它属性,WorkbookStyle样式属性
		Element styleSheet = param1.addElement(new QName("StyleSheet", xmlContext.excelNs));
		// 写样式单的路径
		styleBuffer.setLength(0);
		styleBuffer.append("./");
		styleBuffer.append(param2);
		styleBuffer.append("/");
		styleBuffer.append("stylesheet");
		styleBuffer.append(".css");
		styleSheet.addAttribute("HRef", styleBuffer.toString());
		// 添加其它隐藏属性
		DoorData appSettings = workbook.getDataAt(600001);
		DoorData workbookSettings = workbook.getDataAt(0);
		int[] limitGroupTypes = (int[]) workbookSettings.getAt(11, 1);
		if (limitGroupTypes != null && limitGroupTypes.length > 0) {
			// The loop always reads limitGroupTypes[0], never groupIndex, and the break at the end
			// stops after the first pass, so only the first group's data is used.
			for (int groupIndex = 0, groupSize = limitGroupTypes.length; groupIndex < groupSize; groupIndex++) {
				// 取第一个索引下的所有数据
				Object[] datas = workbookSettings.getAllAsArray(limitGroupTypes[0]);
				// 只处理正常状态（即0）下的数据
				if (SheetUtils.getRowLimitType(((Integer) datas[0]).intValue()) != 0) {
					continue;
				} else {
					if (datas != null) {
						// 水平滚动
						if (datas[1] instanceof Boolean && !((Boolean) datas[1]).booleanValue()) // 默认是真
							styleSheet = param1.addElement(new QName("HideHorizontalScrollBar", xmlContext.excelNs));
						// 垂直滚动
						if (datas[2] instanceof Boolean && !((Boolean) datas[2]).booleanValue()) // 默认是真
							styleSheet = param1.addElement(new QName("HideVerticalScrollBar", xmlContext.excelNs));
						// 标签栏
						if (datas[3] instanceof Boolean && !((Boolean) datas[3]).booleanValue()) // 默认是真
							styleSheet = param1.addElement(new QName("HideWorkbookTabs", xmlContext.excelNs));

						// 工作簿窗口的大小和位置
						int[] rect = (int[]) appSettings.getAt(5, 2);
						// 高度
						int height = (int) (rect[5] * 15.45);
						styleSheet = param1.addElement(new QName("WindowHeight", xmlContext.excelNs));
						styleSheet.addText(cachedIntString(height));
						// 宽度
						int weight = (int) (rect[4] * 15.04);
						styleSheet = param1.addElement(new QName("WindowWidth", xmlContext.excelNs));
						styleSheet.addText(cachedIntString(weight));
						// 左边位置
						int top = (int) (rect[2] * 15.02);
						styleSheet = param1.addElement(new QName("WindowTopX", xmlContext.excelNs));
						styleSheet.addText(cachedIntString(top));
						// 顶端位置
						int topY = (int) (rect[3] * 15.45);
						styleSheet = param1.addElement(new QName("WindowTopY", xmlContext.excelNs));
						styleSheet.addText(cachedIntString(topY));
						// 工作簿中活动的表
						int activeSheetIndex = ((Integer) datas[0]).intValue();
						activeSheetIndex = workbook.indexOfSheetById(activeSheetIndex);
						if (activeSheetIndex > 0) {
							styleSheet = param1.addElement(new QName("ActiveSheet", xmlContext.excelNs));
							styleSheet.addText(cachedIntString(activeSheetIndex));
						}
						// 选中的表的数量
						if (drawObjects != null && drawObjects.size() > 1) {
							styleSheet = param1.addElement(new QName("SelectedSheets", xmlContext.excelNs));
							styleSheet.addText(cachedIntString(drawObjects.size()));
						}
					}
				}
				break;
			}
		}
		// 重新计算
		writeCalculation(workbook.getAppContext().getOptions().getCalculationMode(), param1);
		// 保存前不重新计算
		if (!workbook.getAppContext().getOptions().isRecalcBeforeSave()) {
			styleSheet = param1.addElement(new QName("DonotCalcuLateBeforeSave", xmlContext.excelNs));
		}

		// 采用1904年系统
		if (workbook.getAppContext().getOptions().isDate1904(workbook.getAppContext())) {
			styleSheet = param1.addElement(new QName("Date1904", xmlContext.excelNs));
		}
		// R1C1引用样式
		if (workbook.getAppContext().getOptions().isR1C1Style()) {
			styleSheet = param1.addElement(new QName("RefModeR1C1", xmlContext.excelNs));
		}
		if (autoFit == false) {
			styleSheet = param1.addElement(new QName("DisplayDrawingObjects", xmlContext.excelNs));
			styleSheet.addText("HideAll");
		}
		// 保护属性
		writeProtection(param1);
	}

	/**
	 * 写保护信息
	 *
	 * @param param1 <xml>工作簿节点
	 */
	private void writeProtection(Element param1) {
		// 没有保护就返回
		Object obj = workbook.getAttr(0, 1, 11);
		if (obj == null)
			return;
		int[] protes = (int[]) obj;
		int pro = protes[0];
		Element structure = param1.addElement(new QName("ProtectStructure", xmlContext.excelNs));
		// Bit 1 of the first protection value controls structure protection and bit 2 controls
		// window protection. For example, pro = 3 writes True for both.
		structure.addText(((pro & 1) == 1 ? "True" : "False"));
		Element windows = param1.addElement(new QName("ProtectWindows", xmlContext.excelNs));
		windows.addText(((pro & 2) == 2 ? "True" : "False"));
	}

	/**
	 * 写表达式的计算方式
	 *
	 * @param calcFlag 表达式计算模式
	 * @param param1   工作簿节点
	 */
	private void writeCalculation(int calcFlag, Element param1) {
		// Values below 1 write nothing. Only 1 (manual) and 2 (semi-automatic) produce a
		// CalcuLation element; any other value also writes nothing.
		if (calcFlag < 1)
			return;
		if (calcFlag == 1) {
			Element element = param1.addElement(new QName("CalcuLation", xmlContext.excelNs));
			element.addText("ManualCalculation");
		} else if (calcFlag == 2) {
			Element element = param1.addElement(new QName("CalcuLation", xmlContext.excelNs));
			element.addText("SemiAutomaticCalculation");
		}
	}

	/**
	 * 输出某个表下的属性<x:ExcelWorksheet>
	 *
	 * @param param1     ExcelWorksheet节点
	 * @param sheet      表格对象实例
	 * @param param3     文件目录名
	 * @param sheetIndex 表索引
	 */
	private void writeWorksheet(Element param1, SheetModel2 sheet, String param3, int sheetIndex) {
		// 添加表的名称
		Element sheetName = param1.addElement(new QName("Name", xmlContext.excelNs));
		sheetName.addText(sheet.getName(), true);
		// 表源文件
		styleBuffer.setLength(0);
		styleBuffer.append("./");
		styleBuffer.append(param3);
		styleBuffer.append("/");
		styleBuffer.append("Sheet");
		styleBuffer.append(sheetIndex);
		styleBuffer.append(fileExtension);
		sheetName = param1.addElement(new QName("WorksheetSource", xmlContext.excelNs));
		sheetName.addAttribute("HRef", styleBuffer.toString());

		// 给表添加其它属性
		Number number;
		Element worksheetType;
		DoorData sheetFormats = sheet.getDoorData();
		number = (Number) sheetFormats.getAt(201, 3);
		// A missing sheet type counts as 0, which writes no WorksheetType. Only type 1 is kept as
		// "Chart"; any other positive type removes the element that was just added.
		int elements = number != null ? number.intValue() : 0;
		if (elements > 0) {
			worksheetType = param1.addElement(new QName("WorksheetType", xmlContext.excelNs));
			switch (elements) {
				case 1:
					// 图表工作表
					worksheetType.addText("Chart");
					break;
				default:
					param1.remove(worksheetType);
					break;
			}
			return;
		}
	}

	/**
	 * 写名称
	 *
	 * @param param1 <xml>工作簿节点
	 */
	private void writeNames(Element param1) {
		// 获取工作簿中所有的定义名称信息
		Vector names = PrintNames.namesOf(workbook);
		// 得到名称的数量
		int nameCount;
		if (names == null || (nameCount = names.size()) == 0)
			return;
		// 配置EXCEL相关的命名空间的属性QName
		QName nameExcelName = new QName("ExcelName", xmlContext.excelNs);
		QName nameName = new QName("Name", xmlContext.excelNs);
		QName nameSheetIndex = new QName("SheetIndex", xmlContext.excelNs);
		QName nameFormula = new QName("Formula", xmlContext.excelNs);
		DefinedName dn;
		Element nameElement;
		int sheetIndex;
		for (int i = 0; i < nameCount; i++) {
			// 根据索引号取得一个名称对象
			dn = (DefinedName) names.elementAt(i);
			if (dn == null || dn.getText() == null)
				continue;
			// 添加属性节点ExcelName
			nameElement = param1.addElement(nameExcelName);
			// 工作簿中，此属性下只需添加名称即可
			nameElement.addElement(nameName).addText(dn.getText());
			// 如果当前名称仅作用于其所在工作簿中的某个工作表，那么这里需输出SheetIndex属性
			// 获取名称的所在表索引，该值大于0时说明指定的是某个表
			sheetIndex = dn.getSize();
			// Only a positive index marks a name scoped to one sheet. It is mapped through
			// getSheetIndex and written one-based.
			if (sheetIndex > 0)
				nameElement.addElement(nameSheetIndex).addText(cachedIntString(workbook.indexOfSheetById(sheetIndex) + 1));
			// serializeSource is called before getExpression, so the expression is ready when it
			// is formatted relative to the active sheet at position 0, 0.
			dn.serializeSource(workbook.getDocument());
			nameElement.addElement(nameFormula).addText(FormulaFormatter.toTextFromTokens(dn.getStorage().getTokens(), workbook.getActiveSheet(), 0, 0), false);

		}
		dn = null;
		nameElement = null;
	}

	/**
	 * 输出表格页面的html文档
	 *
	 * @param currentFileName 当前写入的html文档
	 */
	private void writeSheetPage(Document currentFileName, int viewWidth, RichTextBuilder param3) {
		Element html = currentFileName.addElement(new QName("html", xmlContext.htmlNamespace));
		// 写html的属性信息
		xmlContext.addNamespaces(html);
		// 再添加html中的HEAD节点
		Element head = html.addElement("head");
		// 写间接的头部元素<meta>,charset
		Element metaTag = head.addElement("meta");
		metaTag.addAttribute("http-equiv", "Content-Type");
		metaTag.addAttribute("content", EncodingConstants.CONTENT_TYPE, false);
		// 图表的缩放系数（没有则为100%）
		int zoom = 100;
		currentSheet = sheet.getDoorData();
		int[] views = (int[]) currentSheet.getAt(210, 1);
		// 是否显示网格线（默认显示）
		displayFormulas = false;
		hasBorder = true;
		if (views != null) {
			int index = views[0];
			// 显示网格线
			Object showGridLines = currentSheet.getAt(index, 9);
			if (showGridLines instanceof Boolean) {
				hasBorder = ((Boolean) showGridLines).booleanValue();
			}
			Object showFormulas = currentSheet.getAt(index, 6);
			if (showFormulas instanceof Boolean) {
				displayFormulas = ((Boolean) showFormulas).booleanValue();
			}
		}
		if (sheet.isChartSheet()) {
			// 如果当前表格对象是图表工作表，也直接输出图表相关的属性脚本
			Element wxcByte = html.addElement("body");
			// 添加<if>分支标签
			Element if_tag = wxcByte.addIFComment("[if gte mso 9]");
			Element eXml = if_tag.addElement("xml");
			Element eWebChart = eXml.addElement(new QName("WebChart", xmlContext.excelNs));
			// 继续添加图表属性节点
			// 色彩
			Element ePalette = eWebChart.addElement(new QName("Palette", xmlContext.excelNs));

			ChartObject cobj = (ChartObject) workbook.getObject(sheet.getIndex());
			int chartType = cobj.getObjectPointer();

			if (colorPalette == null) {
				colorPalette = new BackgroundWriter(1, xmlContext, this);
				colorPalette.reset();
			} else
				colorPalette.initialize(1, xmlContext, this);

			AttrOps bwEXP = new AttrOps(this.currentSheet, chartType, colorPalette, this);
			int value = CommonKit.read(this.currentSheet, chartType, 196608, -197);
			// When bit 1 of this chart flag is set, zoom is written as -1 instead of a percentage,
			// and the width-based ratio below is not computed.
			if (BitFlags.isSet(value, 1)) {
				zoom = -1;
			} else {
				// The raw chart width is divided by 735 to get a zoom ratio; for example 1470
				// gives 2.0, so zoom becomes 200. Ratios below 0.1 or above 4 fall back to 1,
				// giving 100.
				double dzoom = CommonKit.getDoubleValue(this.currentSheet, chartType, 196608, 16197) / 735d;
				if (dzoom < 0.1 || dzoom > 4) {
					dzoom = 1;
				}
				zoom = (int) (dzoom * 100);
			}

			bwEXP.write(eWebChart, 1, 1f);
			// 使用默认颜色
			Color[] cos = BitFlags.DEFAULT_COLORS;
			Element eEntry;
			QName nameEntry = new QName("Entry", xmlContext.excelNs);
			// This uses the same 56-entry rule as the head palette: a null palette slot i takes
			// default color i + 8.
			for (int i = 0; i < 56; i++) {
				eEntry = ePalette.addElement(nameEntry);
				eEntry.addText(colorToString(palette[i] != null ? palette[i] : cos[i + 8], "windowtext"));
			}
			wxcByte.addIFElement("[if !supportChartImage]", (short) 18);

			// A .gif name is taken from the sequence but never used. The .png name requested below
			// is the one actually written, so the image numbering advances by two per chart.
			xmlContext.createTempFile(xmlContext.directory, ".gif");

			int wi = (int) (CommonKit.getDoubleValue(this.currentSheet, chartType, 196608, 16197) * DlgUtility.POINT_TO_PIXEL);
			int hi = (int) (CommonKit.getDoubleValue(this.currentSheet, chartType, 196608, 16198) * DlgUtility.POINT_TO_PIXEL);

			// The image size is the chart's point size times DlgUtility.POINT_TO_PIXEL. The
			// BufferedImage constructor throws if either dimension ends up zero or negative.
			BufferedImage img = new BufferedImage(wi, hi, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = (Graphics2D) img.getGraphics();
			g2d.setClip(0, 0, wi, hi);

			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			ChartControl chartOne = cobj.getChartEditor();
			chartOne.setBounds(0, 0, wi, hi);
			value = chartOne.getFillMode();
			boolean autoRefresh = cobj.isEditing();
			if (autoRefresh)
				cobj.setRepaintEnabled(false);
			int Fa = -1;
			if (value >= 0) {
				chartOne.setStrokeWidth(Fa);
			}
			// 绘制前暂时取消所有选中对象的选中状态
			ISolidObject[] chartObject = cobj.getChartModel().getCurrentObjects();
			Vector selObjs = null;
			int cso = chartObject != null ? chartObject.length : 0;
			ChartObject chartOne2;
			for (int b = 0; b < cso; b++) {
				if (chartObject[b].isSelected()) {
					if (selObjs == null)
						selObjs = new Vector();
					selObjs.add(chartObject[b]);
					// For an object of type 3, the chart it points to also has its stroke width
					// set to -1 and its own selected children deselected. Those children go into
					// the same list so they are restored as well.
					if (chartObject[b].getObjectType() == 3) {
						chartOne2 = (ChartObject) chartObject[b].getDataByPointer();
						chartOne2.getChartEditor().setStrokeWidth(Fa);
						chartObject[b].setSelected(null, false);
						ISolidObject[] mso = chartOne2.getChartModel().getCurrentObjects();
						if (mso != null) {
							int msoCount = mso.length;
							for (int e = 0; e < msoCount; e++) {
								if (mso[e].isSelected()) {
									mso[e].setSelected(null, false);
									selObjs.add(mso[e]);
								}
							}
						}

					} else
						chartObject[b].setSelected(null, false);
				}
			}
			// Painting happens while repaint is disabled and selection is cleared. Both are undone
			// below, so any early exit placed between these steps would leave the chart deselected
			// or unable to repaint.
			chartOne.paintComponent(g2d);
			// 恢复选中状态
			cso = selObjs != null ? selObjs.size() : 0;
			ISolidObject object;
			for (int b = 0; b < cso; b++) {
				object = (ISolidObject) selObjs.get(b);
				// Embedded charts get stroke width 0 back, not their earlier value; only the outer
				// editor's fill mode value is saved and restored.
				if (object.getObjectType() == 3) {
					chartOne2 = (ChartObject) object.getDataByPointer();
					chartOne2.getChartEditor().setStrokeWidth(0);
				}
				object.setSelected(null, true);
			}

			if (autoRefresh)
				cobj.setRepaintEnabled(true);
			// The outer editor's stroke width is restored only when the fill mode read earlier was
			// non-negative, which matches the condition used when it was set to -1.
			if (value >= 0) {
				chartOne.setStrokeWidth(value);
			}

			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			String filename = xmlContext.createTempFile(xmlContext.directory, ".png");
			ImageSaver.writeImage(img, filename, 3);
			// Only the bare file name goes into src, so the img reference is relative to the
			// page's own folder. A separator at index 0 or at the very end leaves the full path in
			// place.
			int xy = filename.lastIndexOf(File.separator);
			if (xy > 0 && xy + 1 < filename.length())
				filename = filename.substring(xy + 1);

			Element eImg = wxcByte.addElement("img");
			eImg.addAttribute("src", filename);
			eImg.addAttribute("alt", sheet.getName());
			wxcByte.addIFElement("", (short) 19);
		} else {
			colorMap = new TextDocument(currentSheet, 7);
			cursor = colorMap.getEditor();
			writeBody(html, head); // 写实体数据
			// The comment script is added only when indexList holds entries after writeBody has
			// filled it.
			if (indexList != null && indexList.size() > 0)
				addCommentScript(head);

		}
		// The header is written last so it can use the zoom computed above; non-chart sheets
		// always pass 100.
		writeHeader(head, viewWidth, zoom, param3);
	}

    private void addCommentScript(Element e) {

        // The script and its style element sit inside a conditional block, so only hosts that
        // match the condition run them.
        Element ie = e.addIFElement("[if !supportAnnotations]", (short) 15);
        Element style = ie.addElement("STYLE");
        style.addAttribute("id", "dynCom");
        style.addAttribute("type", "text/css");
        // An empty comment is added to give the STYLE element content. The script later adds rules
        // to this sheet through its id dynCom.
        style.addComment(" ");

        // styleBuffer is shared with writeHeader, so it must be cleared before each use.
        styleBuffer.setLength(0);

        styleBuffer.append("\n");
        styleBuffer.append("function msoCommentShow(com_id,anchor_id)\n");
        styleBuffer.append("{\n");
        styleBuffer.append("   if(msoBrowserCheck())\n");
        styleBuffer.append("   {\n");
        styleBuffer.append("       c = document.all(com_id);\n"); // the comment
        styleBuffer.append("       a = document.all(anchor_id);\n"); // the anchor
        styleBuffer.append("       if (null != c)\n");
        styleBuffer.append("       {\n");
        styleBuffer.append("           var cw = c.offsetWidth;\n"); // comment width
        styleBuffer.append("           var ch = c.offsetHeight;\n"); // comment height

        styleBuffer.append("           var aw = a.offsetWidth;\n"); // anchor width
        styleBuffer.append("           var ah = a.offsetHeight;\n"); // anchor height
        styleBuffer.append("           var x = a.offsetLeft;\n");
        styleBuffer.append("           var y = a.offsetTop;\n");
        styleBuffer.append("           var el = a;\n");
        styleBuffer.append("           while (el.tagName != \"BODY\")\n");
        styleBuffer.append("           {\n");
        styleBuffer.append("               el = el.offsetParent;\n");
        styleBuffer.append("               x = x + el.offsetLeft;\n");
        styleBuffer.append("               y = y + el.offsetTop;\n");
        styleBuffer.append("           }\n");

        styleBuffer.append("           var bw = document.body.clientWidth;\n");
        styleBuffer.append("           var bh = document.body.clientHeight;\n");
        styleBuffer.append("           var bsl = document.body.scrollLeft;\n");
        styleBuffer.append("           var bst = document.body.scrollTop;\n");

        // The comment box is flipped to the anchor's left when it would overflow the right edge of
        // the visible area and the left side still fits. The same rule is applied vertically
        // below.
        styleBuffer.append("           if (x + cw + ah/2 > bw + bsl && x + aw - ah/2 - cw >= bsl)\n");
        styleBuffer.append("           {\n");
        styleBuffer.append("               c.style.left = x + aw - ah / 2 - cw;\n");
        styleBuffer.append("           }\n");
        styleBuffer.append("           else\n");
        styleBuffer.append("           {\n");
        styleBuffer.append("               c.style.left = x + ah/2;\n");
        styleBuffer.append("           }\n");
        styleBuffer.append("           if (y + ch + ah/2 > bh + bst && y + ah/2 - ch >= bst)\n");
        styleBuffer.append("           {\n");
        styleBuffer.append("               c.style.top = y + ah/2 - ch;\n");
        styleBuffer.append("           }\n");
        styleBuffer.append("           else\n");
        styleBuffer.append("           {\n");
        styleBuffer.append("               c.style.top = y + ah/2;\n");
        styleBuffer.append("           }\n");
        styleBuffer.append("           c.style.visibility = \"visible\";\n");
        styleBuffer.append("       }\n");
        styleBuffer.append("   }\n");

        styleBuffer.append("}\n");
        styleBuffer.append("\n");
        styleBuffer.append("function msoCommentHide(com_id)\n");
        styleBuffer.append("{\n");
        styleBuffer.append("   if(msoBrowserCheck())\n");
        styleBuffer.append("   {\n");
        styleBuffer.append("       c = document.all(com_id)\n");
        styleBuffer.append("       if (null != c)\n");
        styleBuffer.append("       {\n");
        styleBuffer.append("           c.style.visibility = \"hidden\";\n");
        // Hidden comments are moved far off-screen as well as hidden, matching the msocomtxt rules
        // added further down.
        styleBuffer.append("           c.style.left = \"-10000\";\n");
        styleBuffer.append("           c.style.top = \"-10000\";\n");
        styleBuffer.append("       }\n");
        styleBuffer.append("   }\n");
        styleBuffer.append("}\n");
        styleBuffer.append("\n");
        styleBuffer.append("function msoBrowserCheck()\n");
        styleBuffer.append("{\n");
        styleBuffer.append("   ms=navigator.appVersion.indexOf(\"MSIE\");\n");
        // Reads only the single character after "MSIE ", so the major version is taken as one
        // digit.
        styleBuffer.append("   vers = navigator.appVersion.substring(ms+5, ms+6);\n");
        styleBuffer.append("   ie4 = (ms>0) && (parseInt(vers) >=4);\n");
        styleBuffer.append("   return ie4;\n");
        styleBuffer.append("}\n");
        styleBuffer.append("\n");
        styleBuffer.append("if (msoBrowserCheck())\n");
        styleBuffer.append("{\n");
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomspan1\",\"position:relative\");\n");
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomspan2\",\"position:absolute\");\n");
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomspan2\",\"left:-1.5ex\");\n");
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomspan2\",\"width:2ex\");\n");
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomspan2\",\"height:0.5em\");\n");
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomanch\",\"font-size:0.5em\");\n");
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomanch\",\"color:red\");\n");
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomhide\",\"display: none\");\n");
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"visibility: hidden\");\n");
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"position: absolute\");\n");
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"top:-10000\");\n");
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"left:-10000\");\n");
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"width: 33%\");\n");
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"background: infobackground\");\n");
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"color: infotext\");\n");
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-top: 1pt solid threedlightshadow\");\n");
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-right: 2pt solid threedshadow\");\n");
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-bottom: 2pt solid threedshadow\");\n");
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-left: 1pt solid threedlightshadow\");\n");
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"padding: 3pt 3pt 3pt 3pt\");\n");
        styleBuffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"z-index: 100\");\n");
        styleBuffer.append("}\n");

        Element script = ie.addElement("script");
        script.addAttribute("language", "JavaScript");
        // The script text is written as a comment inside the script element.
        script.addComment(styleBuffer.toString());
    }

    private void writeHeader(Element parent, int sheetIdx, int objectIdx, RichTextBuilder rtb) {
        // <meta name=ProgId content="Excel.Sheet">
        Element meta = parent.addElement("meta");
        meta.addAttribute("Name", "ProgId");
        meta.addAttribute("content", "Excel.Sheet");

        Element xmlLink;
        // <link rel=Stylesheet href="stylesheet.css">
        xmlLink = parent.addElement("link");
        xmlLink.addAttribute("rel", "Stylesheet");
        xmlLink.addAttribute("href", "stylesheet".concat(".css"));

        xmlLink = parent.addElement("link");
        xmlLink.addAttribute("id", "Main-File");
        xmlLink.addAttribute("rel", "Main-File");
        styleBuffer.setLength(0);
        styleBuffer.append("../");
        // The main-file link points one directory up to fileName.
        styleBuffer.append(fileName);
        xmlLink.addAttribute("href", styleBuffer.toString());

        // These VML behavior rules are placed in a block that non-mso hosts read.
        Element ie = parent.addIFComment("[if !mso]");
        Element style = ie.addElement("STYLE");
        style.addText("v\\:* {behavior:url(#default#VML);}", false);
        style.addText("o\\:* {behavior:url(#default#VML);}", false);
        style.addText("w\\:* {behavior:url(#default#VML);}", false);
        style.addText("x\\:* {behavior:url(#default#VML);}", false);
        style.addText(".shape {behavior:url(#default#VML);}", false);

        // v: elements are hidden from non-mso hosts only when autoFit is off.
        if (!autoFit) {
            ie = parent.addIFComment("[if !mso]");
            style = ie.addElement("style");
            StringBuffer sb = new StringBuffer();
            sb.append("v\\:* {display:none;}");
            style.addText(sb.toString());
        }

        // writeScript and this conditional comment are created before the optional style element.
        // The xml element goes inside the conditional comment, while the style element is added to
        // parent directly.
        writeScript(parent, sheetIdx);
        ie = parent.addIFComment("[if gte mso 9]");

        // When the global noInlineStyles flag is set, no page layout style is written.
        if (!emo.system.AppContext2.noInlineStyles) {
            style = parent.addElement("style");
            writePageLayout(style, rtb, sheetIdx);
        }

        Element xml = ie.addElement("xml");
        writeExtensions(xml, objectIdx, rtb);
    }

    private void writeExtensions(Element parent, int objectIdx, RichTextBuilder rtb) {
        writeWorksheetOptions(parent, currentSheet, objectIdx, rtb);
        writePageBreaks(parent, currentSheet);
        // Group 210 holds the sheet's data-table, conditional-format and validation id lists at
        // indices 14, 7 and 10.
        int[] dTable = (int[]) currentSheet.getAt(210, 14);
        if (dTable != null && dTable.length > 0) {
            writeDataTables(currentSheet, parent, dTable);
        }

        int[] cfId = (int[]) currentSheet.getAt(210, 7);
        // Unlike the other two lists, an empty conditional-format array still calls into
        // writeConditionalFormats, which then writes nothing.
        if (cfId != null) {
            writeConditionalFormats(parent, cfId);
        }

        int[] dvId = (int[]) currentSheet.getAt(210, 10);
        if (dvId != null && dvId.length > 0) {
            writeDataValidations(parent, dvId);
        }
    }

    private void writeDataTables(emo.doors.DoorData sheet, Element xe, int[] list) {
        if (list == null || list.length == 0) {
            return;
        }
        int len = list.length;
        Object[] o;
        int[] dTable;
        QName xb = new QName("DataTable", xmlContext.excelNs);
        QName xr = new QName("Range", xmlContext.excelNs);
        QName xi = new QName("RowInputCell", xmlContext.excelNs);
        QName xc = new QName("ColumnInputCell", xmlContext.excelNs);
        for (int i = 0; i < len; i++) {
            o = sheet.getAllAsArray(list[i]);
            if (o == null)
                continue;
            dTable = (int[]) o[0];
            // Entries shorter than nine ints are skipped because indices 0 through 8 are read
            // below; a null row from getAllAsArray is skipped the same way.
            if (dTable.length < 9) {
                continue;
            }

            Element xbe = xe.addElement(xb);
            // Range text is built from a 1-based start and a width and height, taken as end minus
            // start. For example, dTable[1..4] = 2,3,5,7 gives a start of column 4, row 3, with
            // width 4 and height 3.
            String cs = SheetUtils.getRangeText(dTable[2] + 1, dTable[1] + 1, dTable[4] - dTable[2], dTable[3] - dTable[1]);
            xbe.addElement(xr).addText(cs);
            // dTable[0] picks which input cells exist. 0 writes only a row input cell from indices
            // 5 and 6, and 1 writes only a column input cell from those same indices. Any other
            // value writes both, with the column cell taken from indices 7 and 8.
            if (dTable[0] == 0) {
                // The -1 width and height passed to getRangeText ask for a single cell reference,
                // not a range.
                cs = SheetUtils.getRangeText(dTable[6], dTable[5], -1, -1);
                xbe.addElement(xi).addText(cs);
            } else if (dTable[0] == 1) {
                cs = SheetUtils.getRangeText(dTable[6], dTable[5], -1, -1);
                xbe.addElement(xc).addText(cs);
            } else {
                cs = SheetUtils.getRangeText(dTable[6], dTable[5], -1, -1);
                xbe.addElement(xi).addText(cs);

                cs = SheetUtils.getRangeText(dTable[8], dTable[7], -1, -1);
                xbe.addElement(xc).addText(cs);
            }

        }
    }

    private void writeConditionalFormats(Element e, int[] cfId) {
        int len = cfId.length;
        int[] c;
        emo.doors.DoorData sheet = this.currentSheet;
        QName xcg = new QName("ConditionalFormatting", xmlContext.excelNs);
        QName xr = new QName("Range", xmlContext.excelNs);
        QName xc = new QName("Condition", xmlContext.excelNs);
        QName xq = new QName("Qualifier", xmlContext.excelNs);
        QName xv1 = new QName("Value1", xmlContext.excelNs);
        for (int i = 0; i < len; i++) {
            Object[] cf = sheet.getRow(cfId[i]);

            int sc = Integer.parseInt(cf[1].toString());

            int sr = Integer.parseInt(cf[3].toString());
            // Unlike the data-table and validation ranges, the third and fourth arguments here are
            // the raw stored values cf[2] and cf[4], with no +1 or difference applied.
            String cs = SheetUtils.getRangeText(Integer.parseInt(cf[2].toString()), sc, Integer.parseInt(cf[4].toString()), sr);
            // A null range text ends the whole method, not just this entry, so any conditional
            // formats after it are not written.
            if (cs == null) {
                return;
            }
            Element xcge = e.addElement(xcg);
            xcge.addElement(xr).addText(cs);

            // cf[5] holds row ids of the individual conditions. cf is reused from here on for each
            // condition row.
            c = (int[]) cf[5];
            int clen = c.length;
            for (int j = 0; j < clen; j++) {
                cf = sheet.getRow(c[j]);
                // Rows that fail the filter are skipped, so a ConditionalFormatting element may be
                // left with a Range and no Condition children.
                if (!isExportableCondition(cf)) {
                    continue;
                }
                writeCondition(xcge.addElement(xc), cf, xq, xv1);
            }
        }
    }

    /**
     * Returns true when cf[8] is missing or the row is too short to hold it. Kinds 0 to 3 and 5 to
     * 8 are always rejected. Kind 4 is accepted unless cf[1] is 3 through 7, or cf[1] is 2 and
     * cf[2] is 22 through 25. Values the switch does not list are accepted.
     */
    private boolean isExportableCondition(Object[] cf) {
        if (cf == null || cf.length <= 8 || cf[8] == null) {
            return true;
        }
        // cf[8], cf[1] and cf[2] are cast to Integer, so a non-Integer value throws
        // ClassCastException here and is not caught in this method.
        switch (((Integer) cf[8]).intValue()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
                return false;

            case 4:
                if (((Integer) cf[1]).intValue() == 6) {
                    return false;
                }
                if (((Integer) cf[1]).intValue() == 7) {
                    return false;
                }
                if (((Integer) cf[1]).intValue() == 4) {
                    return false;
                }
                if (((Integer) cf[1]).intValue() == 5) {
                    return false;
                }
                if (((Integer) cf[1]).intValue() == 3) {
                    return false;
                }
                if (((Integer) cf[1]).intValue() == 2) {
                    if (((Integer) cf[2]).intValue() == 22) {
                        return false;
                    }
                    if (((Integer) cf[2]).intValue() == 23) {
                        return false;
                    }
                    if (((Integer) cf[2]).intValue() == 24) {
                        return false;
                    }
                    if (((Integer) cf[2]).intValue() == 25) {
                        return false;
                    }
                }
                return true;

            default:
                return true;
        }

    }

    /**
     * Everything here is wrapped in a single try block. A bad value logs the exception and leaves
     * this Condition element partly filled, with no rollback.
     */
    private void writeCondition(Element ce, Object[] cf, QName xq, QName xv1) {
        try {
            Object o = cf[1];
            // A missing cf[1] becomes -1, which is then treated as a non-zero type when the values
            // are quoted below.
            int type = o != null ? ((Integer) o).intValue() : -1;
            if (type == 0) {
                o = cf[2];
                if (o != null) {
                    int op = ((Integer) o).intValue();
                    // Only operators 0 through 7 have names. Others are dropped instead of writing
                    // a null Qualifier.
                    if (op >= 0 && op <= 7) {
                        ce.addElement(xq).addText(operatorName(op));
                    }
                }
            }
            o = cf[3];
            if (o != null) {
                String vs;
                if (o instanceof SheetStorage) {
                    // The storage is cloned and its size set to 0 before formatting, so the stored
                    // condition object is left as it was.
                    SheetStorage ss = (SheetStorage) ((DoorsObject) o).clone();
                    ss.setSize(0);
                    vs = this.sheet.getStringValue(ss, 0, 0);
                } else {
                    if (type == 0) {
                        vs = o.toString();
                    } else {
                        // Non-SheetStorage values of a non-zero type are written as a quoted
                        // string formula. For example, the value abc becomes ="abc".
                        vs = new StringBuilder().append("=\"").append(o.toString()).append('"').toString();
                    }
                }
                ce.addElement(xv1).addText(vs);
            }

            o = cf[4];
            if (o != null) {
                String vs;
                if (o instanceof SheetStorage) {
                    SheetStorage ss = (SheetStorage) ((DoorsObject) o).clone();
                    ss.setSize(0);
                    vs = this.sheet.getStringValue(ss, 0, 0);
                } else {
                    if (type == 0) {
                        vs = o.toString();
                    } else {
                        vs = new StringBuilder().append("=\"").append(o.toString()).append('"').toString();
                    }
                }
                ce.addElement(new QName("Value2", xmlContext.excelNs)).addText(vs);
            }

            o = cf[5];
            int sid = o != null ? ((Integer) o).intValue() : -1;
            // A missing style id gives -1. Whatever getCellStyle returns for it, no Format element
            // is written when the result is null.
            CellStyle2 cs = styleTable.getCellStyle(sid);
            if (cs != null) {
                DefaultIValue cfmt = createCellStyle(cs, false, true);
                ce.addElement(new QName("Format", xmlContext.excelNs)).add(new CompoundAttribute("Style", cfmt));
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }

    }

    private void writeDataValidations(Element e, int[] dvId) {
        int len = dvId.length;
        emo.doors.DoorData sheet = this.currentSheet;
        QName xdv = new QName("DataValidation", xmlContext.excelNs);
        QName xr = new QName("Range", xmlContext.excelNs);
        String cs;
        for (int i = 0; i < len; i++) {
            Object[] dv = sheet.getRow(dvId[i]);
            // The rule row is looked up through dv[5] before dv is checked for null, so a null dv
            // throws NullPointerException here.
            Object[] t = sheet.getRow(Integer.parseInt(dv[5].toString()));
            // An empty or null validation row ends the whole method. This return and the break
            // below stop all later validations, not just the current one.
            if (dv == null || dv.length == 0) {
                return;
            }

            int ec = Integer.parseInt(dv[4].toString());
            int sc = Integer.parseInt(dv[2].toString());
            int er = Integer.parseInt(dv[3].toString());
            int sr = Integer.parseInt(dv[1].toString());
            // The stored bounds are inclusive, so the size is end minus start plus 1. For example,
            // columns 2 to 4 give a width of 3.
            cs = SheetUtils.getRangeText(sc, sr, ec - sc + 1, er - sr + 1);
            if (cs == null || cs.length() == 0) {
                break;
            }
            Object f1 = t[3];
            Element xdve = e.addElement(xdv);
            xdve.addElement(xr).addText(cs);

            // A missing t[1] keeps type 0. Type 0 writes no Type element and does not get
            // list-style quoting.
            int type = 0;
            try {
                Object o = t[1];
                if (o != null) {
                    type = Integer.parseInt(o.toString());
                    // Unnamed types make validationTypeName return null, which is passed to
                    // addText unchanged.
                    if (type != 0) {
                        xdve.addElement(new QName("Type", xmlContext.excelNs)).addText(validationTypeName(type));
                    }
                }
                o = t[2];
                if (o != null) {
                    int op = ((Integer) o).intValue();
                    // Operator 0 (Between) is omitted, so no Qualifier element is taken to mean
                    // Between.
                    if (op != 0) {
                        xdve.addElement(new QName("Qualifier", xmlContext.excelNs)).addText(operatorName(op));
                    }
                }

                o = t[5];
                // if boolean and true, output nothing(default)
                if (o instanceof Boolean) {
                    if (!((Boolean) o).booleanValue()) {
                        xdve.addElement(new QName("UseBlank", xmlContext.excelNs));
                    }
                }
                o = t[6];
                // if boolean and true, output nothing(default)
                if (o instanceof Boolean) {
                    if (!((Boolean) o).booleanValue()) {
                        xdve.addElement(new QName("ComboHide", xmlContext.excelNs));
                    }
                }
                Object f2 = t[4];
                // One formula writes a single Value, and two formulas write Min and Max. If only
                // the second formula is set, nothing is written.
                if (f1 != null && f2 == null) {
                    String vs = f1 instanceof SheetStorage ? this.sheet.getStringValue((SheetStorage) f1, 0, 0) : f1.toString();
                    // Types 3 and 7 wrap the value in double quotes. For example, the list a,b is
                    // written as "a,b".
                    if (type == 3 || type == 7) {
                        vs = new StringBuilder().append("\"").append(vs).append("\"").toString();
                    }
                    xdve.addElement(new QName("Value", xmlContext.excelNs)).addText(vs);
                } else if (f1 != null && f2 != null) {
                    String vs = f1 instanceof SheetStorage ? this.sheet.getStringValue((SheetStorage) f1, 0, 0) : f1.toString();
                    xdve.addElement(new QName("Min", xmlContext.excelNs)).addText(vs);
                    vs = f2 instanceof SheetStorage ? this.sheet.getStringValue((SheetStorage) f2, 0, 0) : f2.toString();
                    xdve.addElement(new QName("Max", xmlContext.excelNs)).addText(vs);
                }

                o = t[7];
                // if boolean and true, output nothing(default)
                if (o instanceof Boolean) {
                    if (!((Boolean) o).booleanValue()) {
                        xdve.addElement(new QName("InputHide", xmlContext.excelNs));
                    }
                }
                if (t[8] != null && t[8].toString().length() != 0) {
                    xdve.addElement(new QName("InputTitle", xmlContext.excelNs)).addText(t[8].toString());
                }

                if (t[9] != null && t[9].toString().length() != 0) {
                    xdve.addElement(new QName("InputMessage", xmlContext.excelNs)).addText(t[9].toString());
                }

                o = t[10];
                // if boolean and true, output nothing(default)
                if (o instanceof Boolean) {
                    if (!((Boolean) o).booleanValue()) {
                        xdve.addElement(new QName("ErrorHide", xmlContext.excelNs));
                    }
                }
                if (t[11] != null) {
                    int es = ((Integer) t[11]).intValue();
                    // Only 1 and 2 are written. Any other value writes no ErrorStyle element.
                    if (es == 1 || es == 2) {
                        xdve.addElement(new QName("ErrorStyle", xmlContext.excelNs)).addText(errorStyleName(es));
                    }
                }
                // ErrorMessage is written before ErrorTitle, so t[13] comes before t[12] in the
                // output order.
                if (t[13] != null && t[13].toString().length() != 0) {
                    xdve.addElement(new QName("ErrorMessage", xmlContext.excelNs)).addText(t[13].toString());
                }

                if (t[12] != null && t[12].toString().length() != 0) {
                    xdve.addElement(new QName("ErrorTitle", xmlContext.excelNs)).addText(t[12].toString());
                }

            } catch (Exception e2) {
                ObjectLayouter.logException(e2);
            }
        }
    }

    /**
     * Returns null for 0 and for any value outside 1 to 7.
     */
    private String validationTypeName(int type) {
        switch (type) {
            case 1:
                return "Whole";
            case 2:
                return "Decimal";
            case 3:
                return "List";
            case 4:
                return "Date";
            case 5:
                return "Time";
            case 6:
                return "TextLength";
            case 7:
                return "Custom";
        }
        return null;
    }

    /**
     * Returns null outside 0 to 7. writeDataValidations does not check this range before calling.
     */
    private String operatorName(int op) {
        String s = null;
        switch (op) {
            case 0:
                s = "Between";
                break;

            case 1:
                s = "NotBetween";
                break;

            case 2:
                s = "Equal";
                break;

            case 3:
                s = "NotEqual";
                break;

            case 4:
                s = "Greater";
                break;

            case 5:
                s = "Less";
                break;

            case 6:
                s = "GreaterOrEqual";
                break;

            case 7:
                s = "LessOrEqual";
                break;
        }
        return s;
    }

    /**
     * Returns null for any value other than 1 or 2.
     */
    private String errorStyleName(int type) {
        String s = null;
        switch (type) {
            case 1:
                s = "Warn";
                break;

            case 2:
                s = "Info";
                break;
        }
        return s;
    }

    /**
     * Unlisted pattern codes, including 0, fall back to "none".
     */
    private String patternName(int p) {
        String s = "none";
        switch (p) {
            case 1:
                s = "gray-50";
                break;

            case 2:
                s = "thin-reverse-diag-stripe";
                break;

            case 3:
                s = "thin-vert-stripe";
                break;

            case 7:
                s = "thin-horz-cross";
                break;

            case 8:
                s = "gray-0625";
                break;

            case 10:
                s = "thin-diag-stripe";
                break;

            case 11:
                s = "thin-horz-stripe";
                break;

            case 16:
                s = "gray-125";
                break;

            case 17:
                s = "gray-75";
                break;

            case 18:
                s = "reverse-diag-stripe";
                break;

            case 23:
                s = "diag-cross";
                break;

            case 24:
                s = "gray-25";
                break;

            case 26:
                s = "diag-stripe";
                break;

            case 32:
                s = "thin-diag-cross";
                break;

            case 35:
                s = "vert-stripe";
                break;

            case 38:
                s = "thick-diag-cross";
                break;

            case 43:
                s = "horz-stripe";
                break;

        }
        return s;
    }

    private void writeWorksheetOptions(
        org.milato.Element root, emo.doors.DoorData table,
        int level, app.export.biff.RichTextBuilder headerFooter)
    {
    	//输出页面可调的一些属性
        org.milato.Element wsElement =
            root.addElement(new org.milato.QName("WorksheetOptions",
                                                  xmlContext.excelNs));
        // Converts the default row height from pixels to twentieths of a point, rounded to
        // nearest: 20 px with POINT_TO_PIXEL 4/3 gives (int)(400/1.333 + 0.5) = 300.
        int page = (int)(sheet.getDefaultRowHeightPx() * 20 / game.commonkit.DlgUtility.POINT_TO_PIXEL + 0.5);
		wsElement.addElement(new org.milato.QName("DefaultRowHeight",
                     xmlContext.excelNs)).addText(cachedIntString(page));
        // These flags are written only when the sheet has no row or column groups, so the summary
        // position is stated only when there is nothing to summarise.
        if (!app.outline.bar.OutlineController.hasRowGroupsOf(table))
        	wsElement.addElement(new org.milato.QName("NoSummaryRowsBelowDetail",
                    xmlContext.excelNs));
        if (!app.outline.bar.OutlineController.hasColGroupsOf(table))
        	wsElement.addElement(new org.milato.QName("NoSummaryColumnsRightDetail",
                xmlContext.excelNs));
		final PageSetup ps = sheet.getPageSetup();
        if (ps.isLocked())
        	wsElement.addElement(new org.milato.QName("FitToPage",
                xmlContext.excelNs));
        //输出打印设置
        if(!emo.system.AppContext2.headless)
        	writePrintSettings(wsElement, ps, headerFooter);
        //输出行是否默认隐藏
        Integer s0;
        // Bit 0 of the sheet state word marks rows as hidden by default. The same word is read
        // again further down for the visibility bits.
        s0 = (Integer)table.getAt(201, 4);
        if (s0 != null && ((s0 & 1) == 1))
        	wsElement.addElement(new org.milato.QName("ZeroHeight",
                xmlContext.excelNs));
        //第一步：取得节点数据
        int[] nodes = (int[])table.getAt(210, 1);
        // Nothing below this point is written unless the first view node exists. That covers
        // panes, zoom, selection, gridlines, visibility, tab colour and protection.
        if (nodes == null)
        	return;
        //取得第一个节点中的数据
        int idx = nodes[0];
        Object[] nodeData;
        nodeData = table.getRow(idx);
        if (nodeData == null)
        	return;
        //写入可见的首行和首列
        Object obj1 = nodeData[13];
        // Slot 13 is either a row index or absent. Only an Integer is followed, so a missing entry
        // quietly leaves out the visible first row and column.
        if(obj1 instanceof Integer)
        {
            Object[] dlg = table.getAllAsArray((Integer)obj1);
            if (dlg != null)
            {
                if (dlg[0] != null)
                    wsElement.addElement(new org.milato.QName("TopRowVisible",
                        xmlContext.excelNs)).addText(dlg[0].toString());
                if (dlg[1] != null)
                	wsElement.addElement(new org.milato.QName("LeftColumnVisible",
                       xmlContext.excelNs)).addText(dlg[1].toString());
            }
        }
        //拆分窗口的处理和冻结窗口的处理
        Object split = nodeData[7];
        // A split type of 0 or less means the window is not split, and no pane or split elements
        // are written.
        if(split instanceof Integer && ((Integer)split).intValue() > 0)
        {
            if(nodeData[2] instanceof Integer)
            {
                int iPane = (Integer)nodeData[2];
                // Pane numbers 0 and 3 are swapped between the stored value and the exported one;
                // 1 and 2 pass through unchanged.
                switch(iPane)
                {
                    case 0:
                        iPane = 3;
                        break;
                    case 3:
                        iPane = 0;
                        break;
                }
                //写入活动窗口
                wsElement.addElement(new org.milato.QName("ActivePane",
                                                      xmlContext.excelNs)).addText(cachedIntString(iPane));
            }
            int splitType = (Integer)split;
            // Types 4 and above are frozen panes. Types 1 to 3 are free splits whose positions are
            // converted differently below.
            if(splitType >= 4)
            {
                wsElement.addElement(new org.milato.QName("FreezePanes",
                    xmlContext.excelNs));
                wsElement.addElement(new org.milato.QName("FrozenNoSplit",
                    xmlContext.excelNs));
            }
            int pos = 0;
            Object o;
            o = nodeData[0];
            if (o instanceof Float)
                pos = ((Float)o).intValue();
            // For a free split the stored Float is scaled by 20 into twips, so 15.0 becomes 300.
            // For frozen panes the first visible column is subtracted instead, giving a count
            // relative to the scrolled origin.
            if(splitType > 0 && splitType < 4){
                pos *= 20;
            }
            else if(nodeData[13] instanceof Integer){
                o = table.getEntry((Integer)nodeData[13], 1);
                if(o instanceof Integer)
                {
                    int centent = ((Integer)o).intValue();
                    pos -= centent;
                }
            }
            // A zero or negative result, such as a freeze line scrolled out of view, writes no
            // split at all.
            if(pos > 0)
            {
                //写入垂直断点
                wsElement.addElement(new org.milato.QName("SplitVertical",
                                                      xmlContext.excelNs)).addText(cachedIntString(pos));
            }
            pos = 0;
            o = nodeData[1];
            if(o instanceof Float)
                pos = ((Float)o).intValue();
            // Same conversion as the vertical split, but it reads slot 1 and subtracts the first
            // visible row (entry 0) rather than the column (entry 1).
            if(splitType > 0 && splitType < 4){
                pos *= 20;
            }
            else if(nodeData[13] instanceof Integer){
                o = table.getEntry((Integer)nodeData[13], 0);
                if(o instanceof Integer)
                {
                    int centent = ((Integer)o).intValue();
                    pos -= centent;
                }
            }
            if(pos > 0)
            {
                //写入水平断点
                wsElement.addElement(new org.milato.QName("SplitHorizontal",
                    xmlContext.excelNs)).addText(cachedIntString(pos));
            }
            // The first cell of the lower-right pane is looked up through the split type, so
            // frozen and free splits may resolve to different rows.
            Object[] nodeDatas = table.getAllAsArray(
                app.export.biff.FormatUtil.getCellIntAttribute(splitType, idx, table));
            if(nodeDatas != null)
            {
                if(nodeDatas[1] instanceof Integer)
                {
                    wsElement.addElement(new org.milato.QName("LeftColumnRightPane",
                                                          xmlContext.excelNs)).addText(nodeDatas[1].toString());
                }
                if(nodeDatas[0] instanceof Integer)
                {
                    wsElement.addElement(new org.milato.QName("TopRowBottomPane",
                                                          xmlContext.excelNs)).addText(nodeDatas[0].toString());
                }
            }
        }
        // The Panes element is always added, even when writePanes finds no pane rows and leaves it
        // empty.
        writePanes(wsElement.addElement(new org.milato.QName("Panes",
                                                          xmlContext.excelNs)), nodeData, table);
        // A fixed zoom ignores the per-view Float factors and writes the caller's level instead,
        // and only when that level is positive.
        boolean isFixedZoom1 = sheet.hasFixedZoom();
        //写入缩放状态
        if(!isFixedZoom1)
        {
            Object o;
            o = nodeData[11];
            if (o instanceof Float)
            { 
                // The factor is stored as a fraction: 1.25 gives 125. Only values from 10 to 400
                // are written, so anything outside that range falls back to the reader's default.
                int rate = (int)((Float)o * 100.0F);
                if (rate > 9 && rate < 401)
                    wsElement.addElement(new org.milato.QName("Zoom",
                        xmlContext.excelNs)).addText(cachedIntString(rate));
            }
            o = nodeData[10];
            if (o instanceof Float)
            {
                int rate = (int)((Float)o * 100.0F);
                if (rate > 9 && rate < 401)
                    wsElement.addElement(new org.milato.QName("PageBreakZoom",
                        xmlContext.excelNs)).addText(cachedIntString(rate));
            }
        }else if(level > 0)
        	wsElement.addElement(new org.milato.QName("Zoom",
                                                          xmlContext.excelNs)).addText(String.valueOf(level));
        //写入是否显示公式
        if (displayFormulas)
        	wsElement.addElement(new org.milato.QName("DisplayFormulas",
                        xmlContext.excelNs));

        //写入是否显示0值
        if (!hasBorder)
        	wsElement.addElement(new org.milato.QName("DoNotDisplayZeros",
                                              xmlContext.excelNs));
        //是否选择表
        if(this.index == sheet.getCurrentSheetIndex())
        	wsElement.addElement(new org.milato.QName("Selected",
                                              xmlContext.excelNs));

        //是否显示网格
        Object objs = nodeData[3];
        if(objs instanceof Boolean && !((Boolean)objs).booleanValue())
        {
            wsElement.addElement(new org.milato.QName("DoNotDisplayGridlines",
                xmlContext.excelNs));
        }
        objs = nodeData[5];
        if(objs instanceof Boolean && !((Boolean)objs).booleanValue())
		{
            wsElement.addElement(new org.milato.QName("DoNotDisplayHeadings",
                                                  xmlContext.excelNs));
        }
        objs = nodeData[8];
        if(objs instanceof Boolean && ((Boolean)objs).booleanValue())
		{
            wsElement.addElement(new org.milato.QName("ShowPageBreakZoom",
                                                  xmlContext.excelNs));
        }

        objs = nodeData[4];
        if (objs instanceof Integer)
        {
			// The colour is registered in this exporter's palette and offset by 8, because indices
			// below 8 are not palette entries. The first registered colour becomes index 8.
			int t = registerColor(((Integer)objs).intValue());
			t += 8;// 颜色的起始值
			wsElement.addElement(new org.milato.QName("GridlineColorIndex",
					xmlContext.excelNs)).addText(cachedIntString(t));
		}
		objs = table.getAt(201, 4);
		final Integer state = (Integer)objs;
		if (state != null){
	  		// Both bits 2 and 3 mean very hidden. Bit 2 alone means hidden. It is checked second
	  		// because 0x0C also contains 0x04.
	  		if ((state.intValue() & 0x0C) == 0x0C){
	  			wsElement.addElement(new org.milato.QName("Visible",
                    xmlContext.excelNs)).addText("SheetVeryHidden");
	  		}else if ((state.intValue() & 0x04) == 0x04){
	  			wsElement.addElement(new org.milato.QName("Visible",
                    xmlContext.excelNs)).addText("SheetHidden");
	  		}
	  	}

		// Slot 27 of row 201 holds the tab colour and goes through the same palette offset as the
		// gridline colour.
		objs = (Integer)table.getAt(201, 27);
		if (objs != null){
			int t = registerColor(((Integer)objs).intValue());
			t += 8;// 颜色的起始值
			wsElement.addElement(new org.milato.QName("TabColorIndex",
					xmlContext.excelNs)).addText(cachedIntString(t));
		}
    
	  	// Protection is written last, so its elements follow every view option inside
	  	// WorksheetOptions.
	  	writeSheetProtection(wsElement);
    }

    /**
     * Writes the protection elements from the state of protection handler 0. States 0 and 1, or no
     * handler, write nothing.
     */
    private void writeSheetProtection(org.milato.Element wsElement) {
    	app.sheet.edit.ProtectionHandler ssp = (app.sheet.edit.ProtectionHandler)sheet.getSheetProtection(0);
    	byte prot = ssp == null ? (byte)0 : ssp.getProtectionState();
    	if (prot == 0 || prot == 1)
    		return;
    	// State 3 writes ProtectContents False; every other state that reaches this point writes
    	// True.
    	wsElement.addElement(new org.milato.QName("ProtectContents", xmlContext.excelNs))
    		.addText(prot == 3 ? "False" : "True");
    	boolean[] flags = ssp == null ? null : ssp.getFlags();
    	// Without exactly 16 flags, objects and scenarios are written as unprotected and no Allow
    	// elements are emitted.
    	if (flags == null || flags.length != 16)
    	{
    		wsElement.addElement(new org.milato.QName("ProtectObjects", xmlContext.excelNs))
    			.addText("False");
    		wsElement.addElement(new org.milato.QName("ProtectScenarios", xmlContext.excelNs))
    			.addText("False");
    		return;
    	}
    	// Objects and scenarios count as protected only in state 2 and only when their flag, 13 or
    	// 14, is set.
    	if (!flags[13] || prot != 2)
    		wsElement.addElement(new org.milato.QName("ProtectObjects", xmlContext.excelNs))
        		.addText("False");
    	else
    		wsElement.addElement(new org.milato.QName("ProtectObjects", xmlContext.excelNs))
    			.addText("True");
    	if (!flags[14] || prot != 2)
    		wsElement.addElement(new org.milato.QName("ProtectScenarios", xmlContext.excelNs))
        		.addText("False");
    	else
    		wsElement.addElement(new org.milato.QName("ProtectScenarios", xmlContext.excelNs))
    			.addText("True");
    	// When flag 0 is set, no EnableSelection element is written, which leaves every cell
    	// selectable.
    	if (!flags[0] && flags[1])
    		wsElement.addElement(new org.milato.QName("EnableSelection", xmlContext.excelNs))
    			.addText("UnlockedCells");
    	else if (!flags[0] && !flags[1])
    		wsElement.addElement(new org.milato.QName("EnableSelection", xmlContext.excelNs))
    			.addText("NoSelection");
    	if (flags[2])//CELLFORMATTING
    		wsElement.addElement(new org.milato.QName("AllowFormatCells", xmlContext.excelNs));
    	if (flags[3])//COLUMNFORMATTING
    		wsElement.addElement(new org.milato.QName("AllowSizeCols", xmlContext.excelNs));
    	if (flags[4])//ROWFORMATTING
    		wsElement.addElement(new org.milato.QName("AllowSizeRows", xmlContext.excelNs));
    	if (flags[5])//INSERTCOLUMNS
    		wsElement.addElement(new org.milato.QName("AllowInsertCols", xmlContext.excelNs));
    	if (flags[6])//INSERTROWS
    		wsElement.addElement(new org.milato.QName("AllowInsertRows", xmlContext.excelNs));
    	if (flags[7])//INSERTHYPERLINKS
    		wsElement.addElement(new org.milato.QName("AllowInsertHyperlinks", xmlContext.excelNs));
    	if (flags[8])//DELETECOLUMNS
    		wsElement.addElement(new org.milato.QName("AllowDeleteCols", xmlContext.excelNs));
    	if (flags[9])//DELETEROWS
    		wsElement.addElement(new org.milato.QName("AllowDeleteRows", xmlContext.excelNs));
    	if (flags[10])//SORT
    		wsElement.addElement(new org.milato.QName("AllowSort", xmlContext.excelNs));
    	if (flags[11])//AUTOFILTER
    		wsElement.addElement(new org.milato.QName("AllowFilter", xmlContext.excelNs));
    	if (flags[12])//USEPIVOTTABLE
    		wsElement.addElement(new org.milato.QName("AllowUsePivotTables", xmlContext.excelNs));
    }

    /**
     * Writes column breaks from slot 32 and row breaks from slot 33. The shared PageBreaks parent
     * is created lazily, so it exists only if at least one break list is non-empty, and it is
     * never created twice.
     */
    private void writePageBreaks(org.milato.Element elem,
                                 emo.doors.DoorData table){
        int n = -1;
        int[] nodeData;
        //第一步:垂直断点方向
        org.milato.Element pageBreaks = null;
        nodeData = (int[])table.getAt(201, 32);
        if(nodeData != null)
        {
            n = nodeData.length;
            if(n > 0)
            {
                pageBreaks = elem.addElement(new org.milato.QName("PageBreaks",
                    xmlContext.excelNs));
                org.milato.Element vElement = pageBreaks.addElement(new org.milato.QName("ColBreaks",
                    xmlContext.excelNs));
                //写入节点
                org.milato.QName breakName = new org.milato.QName("ColBreak",
                    xmlContext.excelNs);
                org.milato.QName colName = new org.milato.QName("Column",
                    xmlContext.excelNs);
                for (int i = 0; i < n; i++)
                {
                    vElement.addElement(breakName).addElement(colName).addText(Integer.toString(nodeData[i]));
                }
            }
        }
        //第二步:写入水平断点
        nodeData = (int[])table.getAt(201, 33);
        if(nodeData != null)
        {
            n = nodeData.length;
            if(n > 0)
            {
                org.milato.Element hElement;
                if (pageBreaks == null)
                    pageBreaks = elem.addElement(new org.milato.QName("PageBreaks",
                        xmlContext.excelNs));
                hElement = pageBreaks.addElement(new org.milato.QName("RowBreaks",
                    xmlContext.excelNs));
                org.milato.QName breakName = new org.milato.QName("RowBreak",
                    xmlContext.excelNs);
                org.milato.QName rowName = new org.milato.QName("Row",
                    xmlContext.excelNs);
                for(int i = 0; i < n; i++)
                { hElement.addElement(breakName).addElement(rowName).addText(Integer.toString(nodeData[i])); }
            }
        }
    }

    /**
     * Fills the Print element. Header and footer pictures are appended last, after every scalar
     * setting.
     */
    private void writePrintSettings(
        org.milato.Element wsElement,
        PageSetup ps, app.export.biff.RichTextBuilder headerFooter)
    {
    	//打印设置
        org.milato.Element pxeElement =
            wsElement.addElement(new org.milato.QName("Print",
                                                  xmlContext.excelNs));

        pxeElement.addElement(new org.milato.QName("ValidPrinterInfo",
            xmlContext.excelNs));

        // 纸张类型
        int paperId = ps.getPaperId();
        pxeElement.addElement(new org.milato.QName("PaperSizeIndex",
            xmlContext.excelNs)).addText(cachedIntString(paperId));

        //第一步:写入页面高/宽的设置
        int xIndex = ps.getSheetCount();//纵向页数
        // Fit counts outside 1 to 32767 are written as 0.
        if(xIndex < 1 || xIndex > 32767)
            xIndex = 0;
        pxeElement.addElement(new org.milato.QName("FitHeight",
                                               xmlContext.excelNs)).addText(cachedIntString(xIndex));
        //第二步:水平方向
        xIndex = ps.getColorDepth();
        if(xIndex < 1 || xIndex > 32767)
            xIndex = 0;
        pxeElement.addElement(new org.milato.QName("FitWidth",
                                               xmlContext.excelNs)).addText(cachedIntString(xIndex));

        xIndex = ps.getScale();
        // Scale 100 is the default and is left out. Values outside 10 to 400 are dropped as well.
        if (xIndex != 100 && xIndex > 9 && xIndex < 401)
        {
            //写入缩放比例
            pxeElement.addElement(new org.milato.QName("Scale",
                xmlContext.excelNs)).addText(cachedIntString(xIndex));
        }

        boolean b = ps.isSmoothFlag();

        if(b)
            pxeElement.addElement(new org.milato.QName("LeftToRight",
                xmlContext.excelNs));

        //是否在网格打印
        b = ps.isShowGrid();
        if(b)
            pxeElement.addElement(new org.milato.QName("Gridlines",
                xmlContext.excelNs));

        b = ps.isHalftone();
        if(b)
            pxeElement.addElement(new org.milato.QName("RowColHeadings",
                xmlContext.excelNs));
		xIndex = (int) ps.getResolution();
        String prefix = null;
		// Only codes 1 and 2 produce CommentsLayout; any other positive code writes nothing.
		if (xIndex > 0){
        	switch(xIndex){
        		case 1:
                prefix = "SheetEnd";
			break;
        		case 2:
				prefix = "InPlace";
        	}
        	if (prefix != null) {
        		pxeElement.addElement(new org.milato.QName("CommentsLayout",
                        xmlContext.excelNs)).addText(prefix);
        	}
		}

		xIndex = (int) ps.getDither();
		// prefix may still hold a comments value from above. An unmatched dither code such as 4
		// would then write that leftover value under PrintRrors.
		if (xIndex > 0){
            switch (xIndex) {
            case 1:
                prefix = "Blank";
                break;
            case 2:
                prefix = "Dash";
                break;
            case 3:
                prefix = "NA";
                break;
            }
            if (prefix != null) {
                pxeElement.addElement(new org.milato.QName("PrintRrors",
                        xmlContext.excelNs)).addText(prefix);
            }
		}
		ISolidObject[] soArr;
        soArr = headerFooter != null ? headerFooter.takeImages() : null;
		// takeImages returns six slots, 0 to 2 for the header and 3 to 5 for the footer. Only
		// object type 0 is exported as a picture.
		if (soArr == null) return;
		ISolidObject so;
		org.milato.QName headerPicture = new org.milato.QName("HeaderPicture", xmlContext.excelNs),
			footerPicture = new org.milato.QName("FooterPicture", xmlContext.excelNs);
		org.milato.Element e;
		// The loop walks backwards, so the footer pictures are added before the header pictures,
		// each group from right to left.
		for(int i = 5; i >= 0; i--){
			so = soArr[i];
			if (so != null)
				if (so.getObjectType() == 0){
					e = i > 2 ? pxeElement.addElement(footerPicture) : pxeElement.addElement(headerPicture);
					writeHeaderFooterPicture(e, so, i);
				}
		}
    }

	/**
	 * Writes one header or footer picture. index must be 0 to 5, and its position within its group
	 * of three picks left, center or right.
	 */
	private void writeHeaderFooterPicture(org.milato.Element e, ISolidObject so,
				int index){
		final PictureObject po = (PictureObject)so.getDataByPointer();
		String content = xmlContext.copyResource(game.commonkit.ImageUtil.getImagePath(po, 0), false);
		e.addElement(new org.milato.QName("Source", xmlContext.excelNs))
			.addText(content);
		//写入相对页面的对齐方式
		content = "center";
		switch(index){
			case 0:
            case 3:
				content = "left";
				break;
			case 2:
            case 5:
				content = "right";
				break;
		}
		e.addElement(new org.milato.QName("Location", xmlContext.excelNs))
			.addText(content);
		//高度.
		content = Double.toString(emo.file.print.Precision.convert(so.getHeight()));
		e.addElement(new org.milato.QName("Height", xmlContext.excelNs))
			.addText(content);
		//宽度
		content = Double.toString(emo.file.print.Precision.convert(so.getWidth()));
		e.addElement(new org.milato.QName("Width", xmlContext.excelNs))
			.addText(content);
		//是否锁定纵横比
		if (so.getLockRatio() == 1)
			e.addElement(new org.milato.QName("LockAspectRatio", xmlContext.excelNs));
		//以下是裁减时的一些数据记录.
		double top = po.getShadowOffsetY();
		double value;
		if (top > 0d){
			content = Double.toString(emo.file.print.Precision.convert(top));
			e.addElement(new org.milato.QName("cropbottom", xmlContext.excelNs))
				.addText(content);
		}

		top = po.getShadowSizeX();
		if (top > 0d){
			content = Double.toString(emo.file.print.Precision.convert(top));
			e.addElement(new org.milato.QName("cropleft", xmlContext.excelNs))
				.addText(content);
		}

		top = po.getShadowSizeY();
		if (top > 0d){
			content = Double.toString(emo.file.print.Precision.convert(top));
			e.addElement(new org.milato.QName("cropright", xmlContext.excelNs))
				.addText(content);
		}

		top = po.getShadowOffsetX();
		if (top > 0d){
			content = Double.toString(emo.file.print.Precision.convert(top));
			e.addElement(new org.milato.QName("croptop", xmlContext.excelNs))
				.addText(content);
		}

		//以下是图的亮度,对比度和颜色模式.
		if (po.getSheet() != null){
			value = po.getContrast();
			if (value > 0){
				content = Double.toString(emo.file.print.Precision.convert(value));
				e.addElement(new org.milato.QName("brightness", xmlContext.excelNs))
					.addText(content);
			}
			value = po.getBrightness();
			if (value > 0){
				content = Double.toString(emo.file.print.Precision.convert(value));
				e.addElement(new org.milato.QName("Contrast", xmlContext.excelNs))
					.addText(content);
			}

			//颜色模式.
			int type = po.getEffectType();
			org.milato.Element color = e.addElement(new org.milato.QName("ColorType", xmlContext.excelNs));
			switch(type){
			case 1:
				color.addText("grayscale");
				break;
			case 2:
				color.addText("BlackAndWhite");
				break;
			default:
				color.addText("Automatic");
			}
		}
	}

	//页面设置
    private void writePageLayout(org.milato.Element root, app.export.biff.RichTextBuilder headerFooter, int page)
    {
        final PageSetup ps = sheet.getPageSetup();
        // CSS-style attribute set for the @page rule. Quote strategy 2 with escaping turned off
        // writes the header and footer text exactly as returned.
        DefaultIValue v = new DefaultIValue();
        v.setQuoteStrategy(2);
        v.setCSS(true);
        v.setEscapeText(false);
        //第一步:写入拓展页眉和拓展脚注
        final StringBuffer buffers = temp;
        double d;
        buffers.setLength(0);
        app.export.biff.RichTextBuilder kl = headerFooter;
        if (kl != null)
        {
            // The text is assumed to be non-null once a builder is present. Empty text leaves out
            // the attribute.
            String t = headerFooter.getHeaderText(page);
            if (t.length() > 0)//写入页眉
                v.addAttribute("mso-header-data", new StringBuilder().append('\'').append(t).append('\'').toString());
            t = headerFooter.getFooterText(page);
            if (t.length() > 0)//写入页脚
                v.addAttribute("mso-footer-data", new StringBuilder().append('\'').append(t).append('\'').toString());
		}
        //写入页面左/右/上/下的宽度
        d = app.export.biff.FormatUtil.pointsToMillimetres(ps.getLeftMargin());
        // Rounds to two decimals: 25.456 gives (int)(2546.1) / 100 = 25.46. The value is written
        // with the unit "in" even though it comes from pointsToMillimetres.
        d = (int)(d * 100 + 0.5) / 100d;//精确两位
        buffers.append(Double.toString(d));
        buffers.append("in");//左边宽度
        d = app.export.biff.FormatUtil.pointsToMillimetres(ps.getBottomMargin());
        d = (int)(d * 100 + 0.5) / 100d;
        buffers.append(' ');
        buffers.append(Double.toString(d));
        buffers.append("in");//底边
        d = app.export.biff.FormatUtil.pointsToMillimetres(ps.getTopMargin());
        d = (int)(d * 100 + 0.5) / 100d;
        buffers.append(' ');
        buffers.append(Double.toString(d));
        buffers.append("in");//顶边
        d = app.export.biff.FormatUtil.pointsToMillimetres(ps.getRightMargin());
        d = (int)(d * 100 + 0.5) / 100d;
        buffers.append(' ');
        buffers.append(Double.toString(d));//右边
        buffers.append("in");
        // The margin order is left, bottom, top, right, all in one space-separated attribute. The
        // shared temp buffer is reused here, so no caller may hold onto its contents.
        v.addAttribute("margin", buffers.toString());
        //写入页眉和页脚到边框的距离
        d = app.export.biff.FormatUtil.pointsToMillimetres(ps.getInnerMargin());
        d = (int)(d * 100 + 0.5) / 100d;
        buffers.setLength(0);
        buffers.append(Double.toString(d));
        buffers.append("in");
        v.addAttribute("mso-header-margin", buffers.toString());
        //页脚
        d = app.export.biff.FormatUtil.pointsToMillimetres(ps.getOuterMargin());
        d = (int)(d * 100 + 0.5) / 100d;
        buffers.setLength(0);
        buffers.append(Double.toString(d));
        buffers.append("in");
        v.addAttribute("mso-footer-margin", buffers.toString());
        //页面设置
        if(ps.isLandscape())
        {
            //页面方向
            v.addAttribute("mso-page-orientation", "landscape");
		}
        // Horizontal centring is taken from the colour-mode value and vertical centring from the
        // quality value, each equal to 1.
        if(ps.getColorMode() == 1)
		{
            //水平方向居中
            v.addAttribute("mso-horizontal-page-align", "center");
		}
        if(ps.getQuality() == 1)
		{
            //垂直方向居中
            v.addAttribute("mso-vertical-page-align", "center");
		}
        root.addIFElement("@page", (short) 20).add(new org.milato.tree.CompoundAttribute("**", v));
    }

    /**
     * 处理分栏窗格
     */
	private void writePanes(org.milato.Element paneElements,
                            Object[] doorData,
                            emo.doors.DoorData table)
    {
        Object o;
        // Emits panes in the order 3, 1, 2, 0, taken from slots 13 to 16. Pane 3 falls back to 0
        // for a missing active row or column. The other panes expect both to be present and would
        // throw if either were missing.
        org.milato.QName paneName =
            new org.milato.QName("Pane", xmlContext.excelNs);
        org.milato.QName numberName =
            new org.milato.QName("Number", xmlContext.excelNs);
        org.milato.QName activeRowName =
            new org.milato.QName("ActiveRow", xmlContext.excelNs);
        org.milato.QName activeColName =
            new org.milato.QName("ActiveCol", xmlContext.excelNs);
        org.milato.QName rangeSelectionName =
            new org.milato.QName("RangeSelection", xmlContext.excelNs);
        final int top = 13, bottom = 14, left = 15, right = 16;
        //第一步: 编号为3的窗格
        Integer i = (Integer)doorData[top];
        Object[] doorData2;
        if (i != null){
            doorData2 = table.getRow(i.intValue());
            if (doorData2 != null){
                org.milato.Element node;
                node = paneElements.addElement(paneName);
                node.addElement(numberName).addText("3");
                if(doorData2[2] == null)
                    node.addElement(activeRowName).addText("0");
                else
                    node.addElement(activeRowName).addText(doorData2[2].toString());
                if (doorData2[3] == null)
                    node.addElement(activeColName).addText("0");
                else
                    node.addElement(activeColName).addText(doorData2[3].toString());
                o = doorData2[4];
                if (o != null){
                    emo.doors.CellRange[] ranges = (emo.doors.CellRange[])o;
                    node.addElement(rangeSelectionName).addText(formatRanges(ranges));
                }
            }
        }
        //第二步:编号为1的窗格
        o = doorData[bottom];
        if(o instanceof Integer){
            i = (Integer)o;
            doorData2 = table.getRow(i.intValue());
            if(doorData2 != null){
                org.milato.Element node;
                node = paneElements.addElement(paneName);
                node.addElement(numberName).addText("1");
                node.addElement(activeRowName).addText(doorData2[2].toString());
                node.addElement(activeColName).addText(doorData2[3].toString());
                o = doorData2[4];
                if (o != null)
				{
                    emo.doors.CellRange[] ranges = (emo.doors.CellRange[])o;
                    node.addElement(rangeSelectionName).addText(formatRanges(ranges));
                }
            }
		}
        //第三步:编号为2的窗格
        o = doorData[left];
        if (o instanceof Integer)
		{
            i = (Integer)o;
            doorData2 = table.getRow(i.intValue());
            if(doorData2 != null)
			{
                org.milato.Element node;
                node = paneElements.addElement(paneName);
                node.addElement(numberName).addText("2");
                node.addElement(activeRowName).addText(doorData2[2].toString());
                node.addElement(activeColName).addText(doorData2[3].toString());
                o = doorData2[4];
                //添加其范围
                if(o != null)
                {
                    emo.doors.CellRange[] ranges = (emo.doors.CellRange[])o;
                    node.addElement(rangeSelectionName).addText(formatRanges(ranges));
                }
            }
        }
        //第四步:编号为0的窗格
        o = doorData[right];
        if(o instanceof Integer)
        {
            i = (Integer)o;
            doorData2 = table.getRow(i.intValue());
            if(doorData2 != null)
            {
                org.milato.Element node;
                node = paneElements.addElement(paneName);
                node.addElement(numberName).addText("0");
				node.addElement(activeRowName).addText(doorData2[2].toString());
     			node.addElement(activeColName).addText(doorData2[3].toString());
                o = doorData2[4];
                //添加其范围
                if(o != null)
                {
                    emo.doors.CellRange[] ranges = (emo.doors.CellRange[])o;
                    node.addElement(rangeSelectionName).addText(formatRanges(ranges));
                }
            }
        }
    }

    /**
     * Joins the non-null ranges with commas: two ranges give "A1:B2,C3". When every range is null
     * or the array is empty, it returns "". This uses the shared temp buffer, so the result must
     * be taken before the buffer is used again.
     */
    private String formatRanges(emo.doors.CellRange[] ranges)
    {
        int n = ranges.length;
        StringBuffer temp = this.temp;
        emo.doors.CellRange rg;
        temp.setLength(0);
        for (int i = 0; i < n; i++)
        {
            rg = ranges[i];
            if (rg == null)
                continue;
            temp.append(",");
            temp.append(game.commonkit.SheetUtils.getRangeText(rg.getStartRow(),
                rg.getStartCol(),
                rg.getEndRow(),
                rg.getEndCol()));
        }
        n = temp.length();
        // Every entry starts with a comma, so dropping the first character removes the leading
        // separator.
        return n > 1 ? temp.substring(1) : "";
    }

    private void writeBody(Element root, Element head) {
        ((SheetLayout) sheet.getLayout()).prepare();
        commentList = null;
        commentIndexTable = null;
        commentCount = 0;
        pageWidth = workbook.getRowCount(sheet, -1, -1);
        columnCount = workbook.getMaxColumn(sheet, -1, -1);
        if (SystemFlags.sizeLimited) {
            if (pageWidth > 65535) {
                pageWidth = 65536;
            }
            if (columnCount > 255) {
                columnCount = 256;
            }
        }
        int[] shapeIds = (int[]) currentSheet.getValue(201, 43);
        if (shapeIds != null && shapeIds.length != 0) {
            if (colorPalette == null) {
                colorPalette = new BackgroundWriter(1, xmlContext, this);
                colorPalette.reset();
            } else {
                colorPalette.initialize(1, xmlContext, this);
            }
            if (pageWidth == 0) {
                pageWidth = 1;
            }
            if (columnCount == 0) {
                columnCount = 1;
            }
        }
        loadAnchors(currentSheet);
        mergedRanges = null;
        Vector ranges = sheet.getMergedRanges();
        if (ranges != null) {
            mergedRanges = (Vector) ranges.clone();
        }
        cellKeys = new IntHashtable();
        for (int i = mergedRanges == null ? -1 : mergedRanges.size() - 1; i >= 0; i--) {
            CellRange range = (CellRange) mergedRanges.elementAt(i);
            int startRow = range.getStartRow();
            int startColumn = range.getStartColumn();
            if (range.getEndRow() - startRow <= 1000 || range.getEndColumn() - startColumn <= 100) {
                cellKeys.put(startRow * 100000 + startColumn, 1);
            }
        }
        Element body = root.addElement("body");
        body.addAttribute("vlink", "purple");
        int styleIndex = sheet.getActiveIndex();
        if (styleIndex >= 0) {
            body.addAttribute("class", getStyleId((CellStyle2) styleTable2.get(styleIndex), false));
        }
        ImageData image = (ImageData) currentSheet.getAt(201, 26);
        if (image != null) {
            String path = image.getPath();
            if (!PathUtil.isValid(path)) {
                path = PathUtil.resolvePath(image, 3);
            }
            if (new File(path).exists()) {
                body.addAttribute("background", xmlContext.copyResource(path, false));
            }
        }
        writeTableBody(body.addElement("table"));
        cellKeys = null;
        if (commentList != null) {
            Element commentDiv = body.addElement("DIV");
            writeComments(commentDiv);
            // only the list header was written, so there is nothing to show
            if (commentDiv.elements().size() == 1) {
                body.remove(commentDiv);
            }
        }
        if (colorPalette != null) {
            colorPalette.writeShapeLayout(head, currentSheet);
            colorPalette.finish();
        }
    }

    private void writeComments(Element div) {
        DefaultIValue cAttr = new DefaultIValue();
        cAttr.addAttribute("mso-element", "comment-list");
        div.add(new CompoundAttribute("STYLE", cAttr));
        Element ifElement1 = div.addIFElement("[if !supportAnnotations]", (short)15);
        Element hrElement = ifElement1.addElement("hr");
        hrElement.addAttribute("class", "msocomhide");
        hrElement.addAttribute("align", "left");
        hrElement.addAttribute("size", "1");
        hrElement.addAttribute("width", "33%");
        QName shAttr = new QName("SHAPE", xmlContext.vmlNamespace);
        Element dElement1;
        int count = commentList.size();
        for (int i = 0; i < count; ++i) {
            int cellIndex = commentList.get(i);
            int index = findCommentIndex(cellIndex);
            if (index == -1) continue;
            String commentIndex = cachedIntString(index);
            ISolidObject object = (ISolidObject)currentSheet.getAt(TEXT_TRANSLATION_COMMENT, cellIndex);
            dElement1 = div.addElement("DIV");
            cAttr = new DefaultIValue();
            cAttr.addAttribute("mso-element", "comment");
            dElement1.add(new CompoundAttribute("STYLE", cAttr));
            Element ifElement = dElement1.addIFElement("[if !supportAnnotations]", (short)15);
            ifElement = ifElement.addElement("DIV");
            String comId = "_com_" + commentIndex;
            String spId = "_anchor_" + commentIndex;
            ifElement.addAttribute("id", comId);
            ifElement.addAttribute("class", "msocomtxt");
            styleBuffer.setLength(0);
            styleBuffer.append("msoCommentShow('");
            styleBuffer.append(comId).append("','").append(spId).append("')");
            ifElement.addAttribute("onmouseover", styleBuffer.toString());
            ifElement.addAttribute("onmouseout", "msoCommentHide('" + comId + "')");
            ifElement.addAttribute("language", "JavaScript");
            ifElement.addIFElement("", (short)19);
            Element dDiv = ifElement.addElement("DIV");
            Element aEle = dDiv.addIFElement("[if !supportAnnotations]", (short)15);
            aEle = aEle.addElement("a");
            aEle.addAttribute("class", "msocomhide");
            aEle.addAttribute("HRef", "#_msoanchor_" + commentIndex);
            aEle.addAttribute("Name", "_msocom_" + commentIndex);
            aEle.addText("[" + commentIndex + "]");
            Element spEle = dDiv.addElement("SPAN");
            DefaultIValue sattr = new DefaultIValue();
            sattr.addAttribute("mso-ignore", "vglayout");
            spEle.add(new CompoundAttribute("STYLE", sattr));
            Vector v = collectCommentRuns(object);
            colorPalette.writeShape(workbook.getEnvironment().getGraphicsContext(), spEle, object, false, pageWidth - 2, 0);
            Element shap = spEle.addElement("DIV");
            shap.addAttribute(shAttr, colorPalette.getPropertyString(object.getColumnNumber()));
            DefaultIValue dft = new DefaultIValue();
            dft.addAttribute("padding", ".75pt 0pt 0pt .75pt");
            dft.addAttribute("text-align", StyleNames.getAlign(OfficeConstants.horizontalAlignments, alignIndex));
            shap.add(new CompoundAttribute("STYLE", dft));
            shap.addAttribute("class", "shape");
            this.writeCommentText(shap, v, object);
            ifElement.addIFElement("[if !supportAnnotations]", (short)18);
        }
    }

    private int findCommentIndex(int cellIndex) {
        if (this.commentIndexTable != null) {
            Object value = this.commentIndexTable.get(cellIndex);
            if (value != null) {
                return (Integer) value;
            }
        }
        return -1;
    }

    private Vector collectCommentRuns(ISolidObject object) {
        if (object == null) return null;
        SolidContentInterface sci = object.getDataByPointer();
        if (!(sci instanceof TextContent)) return null;
        TextContent textContent = (TextContent)sci;
        RowSpanElement te = textContent.getContent();
        DocumentModel document = EditorHelper.getNavigationService().getEditor(currentSheet, 12).getDocument();
        int start = te.getStartParagraph(document);
        int end = te.getEndParagraph(document);
        Vector<TextRun> v = new Vector<TextRun>(2);
        FtRangeAttr ra = null;
        if (end == start + 1) {
            Object[] objs = currentSheet.getRunArray(start);
            int count = currentSheet.getRunCount(start) - 1;
            if (count < 1) return null;
            if (count != 1) {
                int j = 1;
                int length = objs.length;
                while (j < length) {
                    if (objs[j] != null) {
                        v.add((TextRun)objs[j]);
                    }
                    ++j;
                }
            } else {
                String text = ((TextRun)objs[1]).getText();
                if (text.length() == 1 && (text.endsWith(String.valueOf('\n')) || text.endsWith(String.valueOf('\r')))) {
                    return null;
                }
                v.add((TextRun)objs[1]);
            }
            ra = (FtRangeAttr)objs[0];
        } else if (end > start) {
            int row = start;
            while (row < end) {
                Object[] objs = currentSheet.getRunArray(row);
                if (objs != null) {
                    if (ra == null) {
                        ra = (FtRangeAttr)objs[0];
                    }
                    int j = 1;
                    int length = objs.length;
                    while (j < length) {
                        if (objs[j] != null) {
                            v.add((TextRun)objs[j]);
                        }
                        ++j;
                    }
                }
                ++row;
            }
        }
        int rowContent = 0;
        int columnContent = 0;
        if (ra != null) {
            AttrStyleManager manager;
            if (SprmUtil.hasSprm(ra, -329, document)) {
                manager = (AttrStyleManager)document.getEditor();
                rowContent = manager.getAlignment(ra);
            }
            columnContent = CellAttributes.getColumnContent(object.getShareAttLib(), object.getTextAttRow(), object.getTextAttLib());
            rowContent = rowContent == 4 ? 7 : rowContent;
            columnContent = columnContent == 4 ? 7 : columnContent;
        }
        int r = CellAttributes.getRowContent(object.getShareAttLib(), object.getTextAttRow(), object.getTextAttLib());
        if ((r == 1 || r == 3) && rowContent != 3) {
            rowContent = 3;
        }
        this.setCurrentRow(rowContent);
        this.setCurrentColumn(columnContent);
        return v;
    }

    private void writeCommentText(Element parent, Vector v, ISolidObject object) {
        SolidContentInterface sci = object.getDataByPointer();
        if (!(sci instanceof TextContent)) return;
        if (v == null) return;
        DocumentModel document = EditorHelper.getNavigationService().getEditor(currentSheet, 12).getDocument();
        int count = v.size();
        int i = 0;
        while (i < count) {
            int lineIndex;
            TextRun textRun = (TextRun)v.elementAt(i);
            CellRef cr = textRun.getCellRef();
            AttrStyleManager manager = (AttrStyleManager)document.getEditor();
            if (manager.isHidden(cr)) {
                ++i;
                continue;
            }
            String text = textRun.getText();
            if (text == null || text.length() == 0) {
                ++i;
                continue;
            }
            String[] lines = ObjectLayouter.splitText(text);
            if (lines == null || lines.length == 0) {
                ++i;
                continue;
            }
            int length = lines.length;
            if (length > MAX_COMMENT_LINES_LIMIT) {
                Element fontElement = parent.addElement("font");
                parent.setIgnoreFormat(true);
                char chr = text.charAt(0);
                CellStyle2 style = getTextStyle(manager, cr, FontUtils.isCjkChar(chr));
                String fontKey = this.getFontId(style);
                fontElement.addAttribute("class", fontKey);
                Element fontParent = fontElement;
                if (manager.getCaseType(cr) == 2) {
                    fontElement.addAttribute("STYLE", "text-transform:uppercase");
                }
                if (!style.strikeout || style.strikeoutType <= 0) {
                    if (style.hasScript) {
                        if (style.scriptType == 1) {
                            fontParent = fontElement.addElement("SUP");
                        } else if (style.scriptType == 2) {
                            fontParent = fontElement.addElement("SUB");
                        }
                    }
                } else {
                    fontParent = fontElement.addElement("S");
                    if (style.hasScript) {
                        if (style.scriptType == 1) {
                            fontParent = fontParent.addElement("SUP");
                        } else if (style.scriptType == 2) {
                            fontParent = fontParent.addElement("SUB");
                        }
                    }
                }
                int start = 0;
                if (text.indexOf(11) != -1) {
                    text = text.replace('\u000b', '\n');
                }
                if ((lineIndex = text.indexOf(13)) != -1) {
                    text = text.substring(start, lineIndex);
                }
                lineIndex = text.indexOf(10);
                while (lineIndex != -1) {
                    String part = text.substring(start, lineIndex);
                    if (part.length() != 0) {
                        fontParent.addText(part);
                    }
                    fontParent.addElement("BR");
                    start = lineIndex + 1;
                    lineIndex = text.indexOf(10, start);
                }
                if (start < text.length()) {
                    fontParent.addText(text.substring(start));
                }
            } else {
                lineIndex = 0;
                while (lineIndex < length) {
                    Element fontElement = parent.addElement("font");
                    parent.setIgnoreFormat(true);
                    String line = lines[lineIndex];
                    if (line == null || line.length() == 0) {
                        ++lineIndex;
                        continue;
                    }
                    char chr = line.charAt(0);
                    CellStyle2 style = getTextStyle(manager, cr, FontUtils.isCjkChar(chr));
                    String fontKey = this.getFontId(style);
                    fontElement.addAttribute("class", fontKey);
                    Element fontParent = fontElement;
                    if (manager.getCaseType(cr) == 2) {
                        fontElement.addAttribute("STYLE", "text-transform:uppercase");
                    }
                    if (!style.strikeout || style.strikeoutType <= 0) {
                        if (style.hasScript) {
                            if (style.scriptType == 1) {
                                fontParent = fontElement.addElement("SUP");
                            } else if (style.scriptType == 2) {
                                fontParent = fontElement.addElement("SUB");
                            }
                        }
                    } else {
                        fontParent = fontElement.addElement("S");
                        if (style.hasScript) {
                            if (style.scriptType == 1) {
                                fontParent = fontParent.addElement("SUP");
                            } else if (style.scriptType == 2) {
                                fontParent = fontParent.addElement("SUB");
                            }
                        }
                    }
                    if (DocumentFileKit.isSymbolFont(manager.getFont(cr))) {
                        // symbol fonts keep only the low 12 bits of each character
                        char[] txt = line.toCharArray();
                        if (txt != null) {
                            for (int j = 0; j < txt.length; ++j) {
                                txt[j] = (char)(txt[j] & 0xfff);
                            }
                            line = new String(txt);
                        }
                    }
                    int start = 0;
                    if (line.indexOf(11) != -1) {
                        line = line.replace('\u000b', '\n');
                    }
                    int lineIndex2 = line.indexOf(13);
                    if (lineIndex2 != -1) {
                        line = line.substring(start, lineIndex2);
                    }
                    lineIndex2 = line.indexOf(10);
                    while (lineIndex2 != -1) {
                        String part = line.substring(start, lineIndex2);
                        if (part.length() != 0) {
                            fontParent.addText(part);
                        }
                        fontParent.addElement("BR");
                        start = lineIndex2 + 1;
                        lineIndex2 = line.indexOf(10, start);
                    }
                    if (start < line.length()) {
                        fontParent.addText(line.substring(start));
                    }
                    ++lineIndex;
                }
            }
            ++i;
        }
    }

    protected boolean writeObjectText(Element parent, ISolidObject object, SheetModel2 sheet) {
        SolidContentInterface sci = object.getDataByPointer();
        if (!(sci instanceof TextContent)) return true;
        TextContent textContent = (TextContent)sci;
        RowSpanElement te = textContent.getContent();
        DocumentModel document = EditorHelper.getNavigationService().getEditor(currentSheet, 12).getDocument();
        int start = te.getStartParagraph(document);
        int end = te.getEndParagraph(document);
        Vector<TextRun> v = new Vector<TextRun>(2);
        FtRangeAttr ra = null;
        if (end == start + 1) {
            Object[] objs = currentSheet.getRunArray(start);
            int count = currentSheet.getRunCount(start) - 1;
            if (count < 1) return false;
            if (count != 1) {
                int j = 1;
                int length = objs.length;
                while (j < length) {
                    if (objs[j] != null) {
                        v.add((TextRun)objs[j]);
                    }
                    ++j;
                }
            } else {
                String text = ((TextRun)objs[1]).getText();
                if (text.length() == 1 && (text.endsWith(String.valueOf('\n')) || text.endsWith(String.valueOf('\r')))) {
                    return false;
                }
                v.add((TextRun)objs[1]);
            }
            ra = (FtRangeAttr)objs[0];
        } else if (end > start) {
            int row = start;
            while (row < end) {
                Object[] objs = currentSheet.getRunArray(row);
                if (objs != null) {
                    if (ra == null) {
                        ra = (FtRangeAttr)objs[0];
                    }
                    int j = 1;
                    int length = objs.length;
                    while (j < length) {
                        if (objs[j] != null) {
                            v.add((TextRun)objs[j]);
                        }
                        ++j;
                    }
                }
                ++row;
            }
        }
        int rowContent = 0;
        int columnContent = 0;
        if (ra != null) {
            AttrStyleManager manager;
            if (SprmUtil.hasSprm(ra, -329, document)) {
                manager = (AttrStyleManager)document.getEditor();
                rowContent = manager.getAlignment(ra);
            }
            columnContent = CellAttributes.getColumnContent(object.getShareAttLib(), object.getTextAttRow(), object.getTextAttLib());
            rowContent = rowContent == 4 ? 7 : rowContent;
            columnContent = columnContent == 4 ? 7 : columnContent;
        }
        int r = CellAttributes.getRowContent(object.getShareAttLib(), object.getTextAttRow(), object.getTextAttLib());
        if ((r == 1 || r == 3) && rowContent != 3) {
            rowContent = 3;
        }
        this.setCurrentRow(rowContent);
        this.setCurrentColumn(columnContent);
        int count = v.size();
        int i = 0;
        while (i < count) {
            int lineIndex;
            AttrStyleManager manager;
            TextRun textRun = v.elementAt(i);
            CellRef cr = textRun.getCellRef();
            manager = (AttrStyleManager)document.getEditor();
            if (manager.isHidden(cr)) {
                ++i;
                continue;
            }
            String text = textRun.getText();
            if (text == null || text.length() == 0) {
                ++i;
                continue;
            }
            String[] lines = ObjectLayouter.splitText(text);
            if (lines == null || lines.length == 0) {
                ++i;
                continue;
            }
            int length = lines.length;
            if (length > MAX_COMMENT_LINES_LIMIT) {
                Element fontElement = parent.addElement("font");
                parent.setIgnoreFormat(true);
                char chr = text.charAt(0);
                CellStyle2 style = getParagraphTextStyle(manager, cr, FontUtils.isCjkChar(chr), manager.getRangeSize(ra));
                String fontKey = this.getFontId(style);
                fontElement.addAttribute("class", fontKey);
                Element fontParent = fontElement;
                if (style.strikeout && style.strikeoutType > 0) {
                    fontParent = fontElement.addElement("S");
                    if (style.hasScript) {
                        if (style.scriptType == 1) {
                            fontParent = fontParent.addElement("SUP");
                        } else if (style.scriptType == 2) {
                            fontParent = fontParent.addElement("SUB");
                        }
                    }
                } else if (style.hasScript) {
                    if (style.scriptType == 1) {
                        fontParent = fontElement.addElement("SUP");
                    } else if (style.scriptType == 2) {
                        fontParent = fontElement.addElement("SUB");
                    }
                }
                int start2 = 0;
                if (text.indexOf(11) != -1) {
                    text = text.replace('\u000b', '\n');
                }
                if ((lineIndex = text.indexOf(13)) != -1) {
                    text = text.substring(start2, lineIndex);
                }
                lineIndex = text.indexOf(10);
                while (lineIndex != -1) {
                    String part = text.substring(start2, lineIndex);
                    if (part.length() != 0) {
                        fontParent.addText(part);
                    }
                    fontParent.addElement("BR");
                    start2 = lineIndex + 1;
                    lineIndex = text.indexOf(10, start2);
                }
                if (start2 < text.length()) {
                    fontParent.addText(text.substring(start2));
                }
            } else {
                lineIndex = 0;
                while (lineIndex < length) {
                    Element fontElement = parent.addElement("font");
                    parent.setIgnoreFormat(true);
                    String line = lines[lineIndex];
                    if (line == null || line.length() == 0) {
                        ++lineIndex;
                        continue;
                    }
                    char chr = line.charAt(0);
                    CellStyle2 style = getParagraphTextStyle(manager, cr, FontUtils.isCjkChar(chr), manager.getRangeSize(ra));
                    String fontKey = this.getFontId(style);
                    fontElement.addAttribute("class", fontKey);
                    Element fontParent = fontElement;
                    if (style.strikeout && style.strikeoutType > 0) {
                        fontParent = fontElement.addElement("S");
                        if (style.hasScript) {
                            if (style.scriptType == 1) {
                                fontParent = fontParent.addElement("SUP");
                            } else if (style.scriptType == 2) {
                                fontParent = fontParent.addElement("SUB");
                            }
                        }
                    } else if (style.hasScript) {
                        if (style.scriptType == 1) {
                            fontParent = fontElement.addElement("SUP");
                        } else if (style.scriptType == 2) {
                            fontParent = fontElement.addElement("SUB");
                        }
                    }
                    if (DocumentFileKit.isSymbolFont(manager.getFont(cr))) {
                        // symbol fonts keep only the low 12 bits of each character
                        char[] txt = line.toCharArray();
                        if (txt != null) {
                            for (int j = 0; j < txt.length; ++j) {
                                txt[j] = (char)(txt[j] & 0xfff);
                            }
                            line = new String(txt);
                        }
                    }
                    int start2 = 0;
                    if (line.indexOf(11) != -1) {
                        line = line.replace('\u000b', '\n');
                    }
                    int lineIndex2 = line.indexOf(13);
                    if (lineIndex2 != -1) {
                        line = line.substring(start2, lineIndex2);
                    }
                    lineIndex2 = line.indexOf(10);
                    while (lineIndex2 != -1) {
                        String part = line.substring(start2, lineIndex2);
                        if (part.length() != 0) {
                            fontParent.addText(part);
                        }
                        fontParent.addElement("BR");
                        start2 = lineIndex2 + 1;
                        lineIndex2 = line.indexOf(10, start2);
                    }
                    if (start2 < line.length()) {
                        fontParent.addText(line.substring(start2));
                    }
                    ++lineIndex;
                }
            }
            ++i;
        }
        return true;
    }

	private void writeTableBody(Element element) {
		try {
			FileOutputStream out;
			HTMLWriter writer;
			Element rowElement;
			boolean[] columnVisibility;
			int dimBits;
			boolean rowDraw;
			int cellKey;

			// This must run before writeColumns and trimRowCount. It can enlarge rowCount and
			// columnCount so that floating objects still get cells.
			indexObjectRows();
			columnWidths2 = (int[]) currentSheet.getAt(217, 4);
			writeColumns(element);

			SheetContent sc = (SheetContent) sheet;
			RegionSnapshot rss = sc.getOverlay();
			if (null != rss) {
				if (colorPalette == null) {
					colorPalette = new Config(1, xmlContext, this);
					colorPalette.reset();
				}
				Rectangle[] bounds = rss.regions;

				ShapeObject so = new ShapeObject(currentSheet, 1, 3, null, null);
				rowElement = element.addElement("tr");
				rowElement.addAttribute("height", "0");
				Element cellElement = rowElement.addElement("td");

				int i = 0;

				for (int len = bounds.length; i < len; i++) {
					Rectangle r = bounds[i];
					so.setStartEnd(r.x, r.y,
							r.x + r.width, r.y + r.height);
					// If a region has the same size as the one before it, inline styles are
					// switched on for that single object. The flag is cleared again after each
					// write.
					if (i >= 1) {
						Rectangle r1 = bounds[i - 1];
						if (r.width == r1.width
								&& r.height == r1.height) {
							inlineStyles = true;
						}
					}
					AttrTable att = so.getShareAttLib();
					
					// Every overlay outline is drawn with a 1.35 line width and a red line colour
					// on a shared shape object. That object is reused for all regions.
					so.setLineAttLib(LineFormat.applyWidth(att, so.getLineAttRow(), so.getLineAttLib(), 1.35F));
					
					so.setLineOtherLib(CellAttributes3.applyLineColor(att, so.getFillAttRow(), so.getLineOtherLib(), Color.RED));
					ObjectLayouter.extendShapeData(so);
					colorPalette.beginShape(sheet.getAppContext(), cellElement, so, false, 0, 0);
					inlineStyles = false;
				}
			}

			int[] mergeIndexes = (int[]) currentSheet.getAt(210, 9);
			Object[] mergedRow = null;
			if (mergeIndexes != null && mergeIndexes.length > 0) {
				mergedRow = (Object[]) currentSheet.getRow(mergeIndexes[0]).clone();
			}
			Vector mergeRanges = null;
			int[] rangeIndexes = (int[]) currentSheet.getAt(210, 7);
			if (rangeIndexes != null && rangeIndexes.length > 0) {
				int len = rangeIndexes.length;
				mergeRanges = new Vector(len * 4 / 3 + 1);
				// The rows are collected in reverse index order, so cellFlags below follows that
				// reversed order as well.
				for (int i = len - 1; i >= 0; i--) {
					mergeRanges.addElement((Object[]) currentSheet.getRow(rangeIndexes[i]).clone());
				}
			}
			if (mergeRanges != null && mergeRanges.size() > 0) {
				int len = mergeRanges.size();
				cellFlags = new int[len][4];
				for (int i = 0; i < len; i++) {
					Object[] row = (Object[]) mergeRanges.elementAt(i);
					cellFlags[i][0] = (Integer.parseInt(row[1].toString()));
					// Each entry stores an inclusive end as start + count - 1. For example, a row
					// field of 4 with a count of 3 covers rows 4 to 6.
					cellFlags[i][1] = (Integer.parseInt(row[3].toString()) + Integer.parseInt(row[1].toString()) - 1);
					cellFlags[i][2] = (Integer.parseInt(row[2].toString()));
					cellFlags[i][3] = (Integer.parseInt(row[4].toString()) + Integer.parseInt(row[2].toString()) - 1);
				}
			}
			if (outputFormat == null) {
				outputFormat = new OutputFormat("  ", !xmlContext.compact);
				outputFormat.setEncoding(EncodingConstants.defaultEncoding);
			}

			String fileName = BitFlags.createTempFileName(".tmp");
			out = new FileOutputStream(fileName);
			writer = new HTMLWriter(out, outputFormat);
			dimBits = sheet.getDefaultRowHeight();
			// The row count is trimmed after the column count is fixed, because the trailing-row
			// scan reads columnCount through hasValueInRow.
			trimRowCount(dimBits);

			columnVisibility = null;

			if (columnCount > 0) {
				columnVisibility = new boolean[columnCount];
				int i = columnCount - 1;
				while (i >= 0) {
					columnVisibility[i] = sheet.isColumnHidden(i);
					i--;
				}
			}
			rowDraw = sheet.isLocked2();
			cellKey = 0;
			
			rowElement = element.addElement("tr");

			currentRow = 0;
			for (; currentRow < rowCount; currentRow++) {
				int rowStyle = sheet.getRowValue(currentRow);
				// A true result means the row is past the trimmed end and has no objects. Its
				// cells are dropped and the loop moves on. writeRowAttributes may itself advance
				// currentRow when it folds several identical rows into one.
				if (writeRowAttributes(rowElement, rowStyle, dimBits)) {
					rowElement.removeAllChild();
					continue;
				}
				// Each row gets its own block of keys: 5 * 100000 + 12 = 500012 for row 5, column
				// 12. The scheme only stays unique while the column count is below 100000.
				cellKey = currentRow * 100000;
				boolean rowHidden = sheet.isRowHidden(currentRow);
				currentColumn = 0;
				// currentColumn is advanced by writeCell
				while (currentColumn < columnCount) {
					// cellKeys is read with no null check, so it must be filled before this method
					// runs. A value of 1 marks the top-left cell of a merged block.
					int groupInfo = this.cellKeys.get(cellKey + currentColumn);

					rowSpan = 1;
					colSpan = 1;
					if (groupInfo == 1) {
						updateMergeSpan();
					} else if (isInMergedRange(currentRow, currentColumn)) {
						currentColumn++;
						continue;
					}
					// columnVisibility is only allocated when columnCount > 0. That holds here,
					// because the loop body only runs while currentColumn < columnCount.
					boolean hidden = columnVisibility[currentColumn] || rowHidden || rowDraw;
					Element cellElement = rowElement.addElement("td");

					writeCell(cellElement, rowStyle, mergedRow, mergeRanges, groupInfo, hidden, null);
				}

				if (cellValues != null) {
					cellValues.clear();
					cellValues = null;
				}
				// Each row is written out and then emptied, so only one tr element stays in memory
				// at a time. The same element is reused for every row.
				writer.write(rowElement, true);
				rowElement.removeAllChild();

				// Flushing every 300 rows keeps the writer's buffer bounded on large sheets.
				if ((currentRow + 1) % 300 == 0) {
					writer.flush();
				}
			}

			// The reused tr element has already been streamed to the temp file, so it is detached
			// from the tree. The tree keeps only a reference text that names the file.
			element.remove(rowElement);
			
			writer.flush();
			writer.close();
			element.addText("#RefFile@noEncode".concat(fileName));
		} catch (Exception e) {
			ObjectLayouter.logException(e);
		}
	}

	/**
	 * The scan is linear over the ranges, and the bounds are inclusive on both axes. It returns
	 * false when no ranges are recorded.
	 */
	private boolean isInMergedRange(int row, int column) {
		if (mergedRanges == null || mergedRanges.size() <= 0)
			return false;
		for (int i = mergedRanges.size() - 1; i >= 0; i--) {
			CellRange r = (CellRange) mergedRanges
					.elementAt(i);
			int r1 = r.getStartRow();
			int r2 = r.getEndRow();
			int c1 = r.getStartColumn();
			int c2 = r.getEndColumn();
			if (r1 <= row && row <= r2 && c1 <= column && column <= c2) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Objects are grouped by anchor row. Index 0 of each pair holds the object ids and index 1
	 * holds their anchor columns, in matching order. Comments (type 10) are anchored at their
	 * comment cell instead of their start cell.
	 */
	private void indexObjectRows() {
		objectsByRow = new HashMap();

		int[] overlaps = (int[]) currentSheet.getValue(201, 43);

		if (overlaps != null && overlaps.length != 0) {
			for (int overlap : overlaps) {
				ISolidObject so = (ISolidObject) currentSheet.getAt(49, overlap);
				if (so != null) {
					int startRow;
					int j;
					if (so.getObjectType() == 10) {
						startRow = so.getCommentRow();
						j = so.getCommentColumn();
					} else {
						startRow = so.getStartRow();
						j = so.getStartColumn();
					}
					IntList[] scripts = (IntList[]) objectsByRow.get(startRow);
					if (scripts == null) {
						scripts = new IntList[2];
						scripts[0] = new IntList();
						scripts[1] = new IntList();
						objectsByRow.put(startRow, scripts);
					}
					scripts[0].add(overlap);
					scripts[1].add(j);
					if (startRow >= rowCount) {
						rowCount = (startRow + 1);
					}
					if (j >= columnCount) {
						columnCount = (j + 1);
					}
				}
			}
		}
	}

	/**
	 * This walks back from the last row and stops at the first row that has objects, styled cells,
	 * values, or a row format that differs from the default. rowCount ends up one past that row.
	 * It can become 0 when nothing is found.
	 */
	private void trimRowCount(int defaultWidth) {
		Object value;
		CellData cell;
		SheetNumber sn;
		int flag;
		int row1rowCount = rowCount;
		int lastSpanned = sheet.getRowCount() + 1;
		while (row1rowCount >= 0 && !hasObjectsInRow(row1rowCount)) {
			// Row sizes are looked up one below the counter, so row1rowCount works as a 1-based
			// row number here.
			int rowSize = sheet.getRowSize(row1rowCount - 1) + 1;
			if (row1rowCount < lastSpanned && rowSize > 0) {
				flag = 0;
				int i = rowSize;
				while (--i >= 0) {
					cell = sheet.getCellObject(row1rowCount - 1, i - 1);
					if (cell != null) {
						if (cell.getStyleIndex() >= 0) {
							flag = 1;
							break;
						}
						if (i > 0) {
							value = cell.getValue();
							if (value != null || ((DoorsObject) cell).getDoorsObjectType() == 2822400) {
								flag = 1;
								break;
							}
						} else {
							Object value1 = cell.getValue();
							if (value1 instanceof SheetNumber) {
								sn = (SheetNumber) cell.getValue();
								// A row record counts as non-default when its height differs from
								// the sheet default, when it is hidden, or when it carries a style
								// byte.
								if (sn.getPrecision() != defaultWidth || sn.isBold() || sn.getStyleByte() > 0) {
									flag = 1;
									break;
								}
							}
						}
					}
				}
				if (flag != 0)
					break;
			} else {
				int rowSpan = workbook.countSpanRows(sheet, row1rowCount - 1, row1rowCount - 1) + 1;
				if (rowSpan > 0) {
					int j = 0;
					for (int k = rowSpan; --k >= 0;) {
						if (styleTable.indexOfStyle(workbook.resolveCellStyle(sheet, row1rowCount - 1, k - 1, null, true)) > 0) {
							j = 1;
							break;
						}
					}
					if (j != 0)
						break;
				}
			}
			row1rowCount--;
		}
		rowCount = (row1rowCount + 1);
	}

	/**
	 * Each column is written as a col element. Neighbours with identical attributes are merged
	 * into one col with a SPAN, and the total pixel width becomes the table width.
	 */
	private void writeColumns(Element colGroupElement) {
		int i;
		Object visible;
		int defaultWidth;
		CellData data;
		SheetNumber number;
		int styleIndex;
		boolean last;
		Element column;
		int[] levels;
		int lowerBound;
		int k;

		visible = currentSheet.getAt(201, 4);
		boolean hidden = visible != null ? (((Number) visible).intValue() & 0x2) == 2
				: false;
		defaultWidth = sheet.getDefaultColumnWidth();
		// The array is sized columnCount + 1 because the loop fills indexes 0 through columnCount.
		columnWidths = new int[columnCount + 1];
		i = columnCount;
		while (i >= 0) {
			columnWidths[i] = sheet.getColumnWidthAt(i);
			i--;
		}
		columnCount = computeColumnCount(sheet, columnCount,
				defaultWidth);
		// If computeColumnCount grew past the measured widths, every width is reset to the
		// default. Widths read earlier are dropped.
		if (columnCount >= columnWidths.length) {
			columnWidths = new int[columnCount];
			for (int j = columnCount - 1; j >= 0; j--) {
				columnWidths[j] = defaultWidth;
			}
		}
		colGroupElement.addAttribute("border", "0");
		colGroupElement.addAttribute("cellpadding", "1");
		colGroupElement.addAttribute("cellspacing", "0");
		colGroupElement.addAttribute("nowrap", "true");

		colGroupElement.addAttribute("STYLE", "border-collapse:collapse;table-layout:fixed");

		// When there is no column record, only the table width is written. It is the default width
		// times the column count, for example 64 * 10 = 640.
		if (sheet.getRowSize(-1) == 0) {
			colGroupElement.addAttribute("width", cachedIntString(defaultWidth * columnCount));
			return;
		}

		levels = (int[]) currentSheet.getAt(218, 4);
		lowerBound = levels != null ? levels.length : 0;

		int pixelWidth = 0;
		int spanCount;
		Element previous = null;
		spanCount = 1;
		currentColumn = 1;
		while (currentColumn <= columnCount) {
			last = hidden;
			k = defaultWidth;
			column = colGroupElement.addElement("col");
			data = sheet.getCellObject(-1, currentColumn - 1);
			
			styleBuffer.setLength(0);
			if (data != null) {
				styleIndex = data.getStyleIndex();
				if (styleIndex >= 0) {
					CellStyle2 format2 = (CellStyle2) styleTable2.get(styleIndex);
					column.addAttribute("class", getStyleId(format2, false));
				}
			}
			if (currentColumn - 1 < lowerBound && levels[currentColumn - 1] > 0) {
				styleBuffer.append("mso-outline-level".concat(":"));
				styleBuffer.append(levels[currentColumn - 1]);
				styleBuffer.append(';');
			}
			if (data != null) {
				number = (SheetNumber) data.getValue();
				if (number != null) {
					if (number.isItalic()) {
						styleBuffer.append("mso-width-source:userset;");
					}
					int width = number.getWidth();
					if (width >= 0) {
						k = width;
					}
					last = number.isBold();
				}
			}

			if (last) {
				column.addAttribute("width", "0");
				styleBuffer.append("display:none");
				styleBuffer.append(';');
				styleBuffer.append("mso-width-alt:");
				// For hidden columns, the width is written only as an alternate value scaled by
				// 32. A width of 64 gives 2048.
				styleBuffer.append(cachedIntString(k * 32));
			} else {
				column.addAttribute("width", cachedIntString(k));
				styleBuffer.append("width");
				styleBuffer.append(":");
				styleBuffer.append(Double.toString(Precision.intToUnits(k)));
				styleBuffer.append("pt");
			}
			pixelWidth += k;
			columnWidths[currentColumn - 1] = k;

			column.addAttribute("STYLE", styleBuffer.toString());

			// A column is only compared against the start of its current run. If the attributes
			// match, the new col is removed and the run's SPAN count goes up by one.
			if (previous == null || !hasSameAttributes(previous, column)) {
				if (spanCount != 1) {
					previous.addAttribute("SPAN", "" + spanCount);
				}
				previous = column;
				spanCount = 1;
				currentColumn++;
			} else {
				spanCount++;
				colGroupElement.remove(column);
				currentColumn++;
			}
		}
		if (spanCount != 1) {
			previous.addAttribute("SPAN", "" + spanCount);
		}
		colGroupElement.addAttribute("width", cachedIntString(pixelWidth));
	}

	/**
	 * Only the attributes of the first element are checked against the second. Extra attributes on
	 * the second element are not compared. An element with no attributes yields false.
	 */
	private boolean hasSameAttributes(Element columnElement, Element nextColumnElement) {
		boolean result = false;
		ContentListFacade facade = (ContentListFacade) columnElement.attributes();
		int i = 0;
		for (int len = facade.size(); i < len; i++) {
			DefaultAttribute attr = (DefaultAttribute) facade.get(i);
			if (nextColumnElement.attribute(attr.getName()) == null) {
				result = false;
				break;
			}
			String otherValue = nextColumnElement.attribute(attr.getName()).getValue();
			result = attr.getValue().equals(otherValue);
			if (!result) {
				break;
			}
		}
		return result;
	}

	/**
	 * The column count is widened to the rightmost visible text cell in any visible row. Cells
	 * with text that spills over add extra default-width columns, for example 200 - 64 = 136, then
	 * 136 / 64 + 1 = 3 more. Row and column scans are capped at 1048576 and 16384.
	 */
	private int computeColumnCount(SheetModel2 sheet, int defaultColumnCount, int defaultColumnWidth) {
		int colCount = defaultColumnCount;
		CellStyle2 tempStyle2 = new CellStyle2(workbook.getAppContext());
		int[] ss = null;
		int row = sheet.getRowCount();
		if (row > 1048576) {
			row = 1048576;
		}
		int j = row;
		rows: while (--j >= 0) {
			if (sheet.isRowHidden(j)) {
				continue;
			}
			int cellCount = sheet.getRowHeightAt(j);
			if (cellCount > 16384) {
				cellCount = 16384;
			}
			int col = cellCount;
			CellData cd;
			Object obj;
			// rightmost visible cell holding text or a number
			do {
				if (--col < 0) {
					continue rows;
				}
				cd = sheet.getCellObject(j, col);
			} while (cd == null || (obj = cd.getValue()) == null || sheet.isColumnHidden(col)
					|| !(obj instanceof String) && !(obj instanceof RowSpanElement) && !(obj instanceof SheetStorage));
			CellStyle2 cellStyle = (CellStyle2) styleTable2.get(cd.getStyleIndex());
			if (cellStyle == null) {
				cellStyle = tempStyle2;
			}
			// Only cells that do not wrap, do not shrink, and do not use alignment 3 can spill
			// over. Once the count reaches 16383, the spill check runs for every cell.
			if (!cellStyle.wrapText && !cellStyle.shrinkToFit && cellStyle.alignment != 3 || colCount >= 16383) {
				int overflowX = sheet.findRowBreak(j, col, false) - columnWidths[col];
				if (overflowX > 0) {
					overflowX = overflowX / defaultColumnWidth + 1;
					if (overflowX + col + 1 > colCount) {
						colCount = overflowX + col + 1;
					}
					continue;
				}
				if (col + 1 > colCount) {
					colCount = col + 1;
				}
				if (ss == null) {
					ss = ((SheetShapeModel) sheet.getShapeModel()).getSelectionBounds();
				}
				if (ss[1] + 1 > colCount) {
					colCount = ss[1] + 1;
				}
				if (colCount >= 16383) {
					colCount = 16383;
					if (colCount > cellCount) {
						colCount = cellCount;
						if (ss[1] + 1 > cellCount) {
							colCount = ss[1] + 1;
						}
					}
				}
			}
		}
		return colCount;
	}

	/**
	 * This writes the height and style for the row, then returns true only when the row is past
	 * the sheet's rows, is the last row, and has no objects. Consecutive rows that match can be
	 * folded into one tr with mso-xlrowspan, and currentRow is advanced past them.
	 */
	private boolean writeRowAttributes(Element rowElement, int rowStyle, int defaultHeight) {
		int currentRowIndex = currentRow + 1; 
		int copyCount = 1;
		int rowSize = sheet.getRowCount();
		if (currentRowIndex <= rowSize) {
			int j = 0;
			int rowDimensionSize = sheet.getRowSize(currentRowIndex - 1);
			boolean specialRow = rowDimensionSize <= 0 && !hasValueInRow(currentRowIndex - 1);
			j = specialRow ? 1 : 0;
			styleBufferTextPos = -1;
			copyCount = 1;
			CellData nextCellObject = sheet.getCellObject(currentRowIndex - 1, -1);
			int rowHeight;
			if (currentRow != 0 && !hasObjectsInRow(currentRow)) {
				if (j != 0 || rowDimensionSize <= 0) {
					if (j == 0) {
						rowHeight = writeRowHeight(rowElement, rowStyle, nextCellObject != null ? (SheetNumber) nextCellObject.getValue() : null,
								defaultHeight);
						while (currentRow < rowCount) {
							int n = 1;
							if (currentRowIndex + 1 < rowSize) {
								int rowDimensionSize2 = sheet.getRowSize(currentRowIndex);
								boolean specialRow2 = rowDimensionSize2 <= 0 && !hasValueInRow(currentRowIndex);
								n = specialRow2 ? 1 : 0;
							}
							if ((n != 0) || sheet.getCellObject(currentRowIndex, -1) != nextCellObject)
								break;
							if ((!hasObjectsInRow(currentRow)) || (!hasObjectsInRow(currentRow + 1)))
								break;
							copyCount++;
							currentRowIndex++;
							currentRow++;
						}
					} else {
						rowHeight = writeRowHeight(rowElement, rowStyle, null, defaultHeight);
						while (currentRow < rowCount) {
							int n = 1;
							if (currentRowIndex + 1 < rowSize) {
								int rowDimensionSize2 = sheet.getRowSize(currentRowIndex);
								boolean specialRow2 = rowDimensionSize2 <= 0 && !hasValueInRow(currentRowIndex);
								n = specialRow2 ? 1 : 0;
							}
							if ((n != 0) || !hasObjectsInRow(currentRow))
								break;
							if (!hasObjectsInRow(currentRow + 1))
								break;
							copyCount++;
							currentRowIndex++;
							currentRow++;
						}
					}
				} else if (nextCellObject != null) {
					rowHeight = writeRowHeight(rowElement, rowStyle, (SheetNumber) nextCellObject.getValue(), defaultHeight);
				} else {
					rowHeight = writeRowHeight(rowElement, rowStyle, null, defaultHeight);
				}
			} else {
				if (j == 0 && nextCellObject != null) {
					rowHeight = writeRowHeight(rowElement, rowStyle, (SheetNumber) nextCellObject.getValue(), defaultHeight);
				} else {
					rowHeight = writeRowHeight(rowElement, rowStyle, null, defaultHeight);
				}
			}
			if ((j != 0) && (!hasObjectsInRow(currentRow))) {
				int k = 1;
				while (currentRow < rowCount) {
					if ((sheet.getRowSize(currentRow + 1) > 0) || (hasObjectsInRow(currentRow)) || (hasObjectsInRow(currentRow + 1)))
						break;
					rowHeight += sheet.getRowHeight(currentRow);
					k++;
					currentRow++;
				}
				rowElement.removeAttribute("height", true);
				rowElement.addAttribute("height", cachedIntString(rowHeight));
				styleBuffer.setLength(0);
				styleBuffer.append("height");
				styleBuffer.append(":");
				styleBuffer.append(Double.toString(Precision.intToUnits(rowHeight)));
				styleBuffer.append("pt");
				styleBuffer.append(';');
				styleBuffer.append("mso-xlrowspan");
				styleBuffer.append(":");
				styleBuffer.append(cachedIntString(k));
			}
			if (copyCount > 1) {
				rowElement.addAttribute("height", cachedIntString(rowHeight * copyCount));
				// The single-row height text that writeRowHeight left behind is cut off, so only
				// the multiplied height for the folded rows remains.
				if (styleBufferTextPos > 0) {
					styleBuffer.delete(styleBufferTextPos, styleBuffer.length());
				}
				styleBuffer.append("height");
				styleBuffer.append(":");
				styleBuffer.append(Double.toString(Precision.intToUnits(rowHeight) * copyCount));
				styleBuffer.append("pt");
				styleBuffer.append(';');
				styleBuffer.append("mso-xlrowspan");
				styleBuffer.append(":");
				styleBuffer.append(cachedIntString(copyCount));
			}

			if (styleBuffer.length() > 0) {
				rowElement.addAttribute("style", styleBuffer.toString());
			}
			return false;
		}
		if ((currentRowIndex == rowCount) && (!hasObjectsInRow(currentRow))) {
			return true;
		}
		rowElement.addAttribute("height", cachedIntString(defaultHeight));
		return false;
	}

	private boolean hasObjectsInRow(int row) {
		if (objectsByRow == null || objectsByRow.size() == 0)
			return false;
		return objectsByRow.get(row) != null;
	}

	private boolean hasValueInRow(int rowIndex) {
		for (int j = 0; j < columnCount; j++) {
			if (workbook.getSheetFlags().indexOfStyle(workbook.resolveCellStyle(sheet, rowIndex, j, null, true)) > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The rowIndex parameter is actually a style index; a negative value means no class is set.
	 * styleBufferTextPos is set to where the height text starts, so that callers can replace it
	 * later.
	 */
	private int writeRowHeight(Element rowElement, int rowIndex, SheetNumber sheetNumber, int defaultHeight) {
		int height = defaultHeight;
		styleBuffer.setLength(0);
		if ((columnWidths2 != null) && (columnWidths2.length > currentRow)
				&& (columnWidths2[currentRow] > 0)) {
			styleBuffer.append("mso-outline-level".concat(":"));
			styleBuffer.append(columnWidths2[currentRow]);
			styleBuffer.append(';');
		}
		if (sheetNumber != null) {
			int rowStyle = sheetNumber.getPrecision();
			if (rowStyle > 0) {
				height = rowStyle;
			}
			if (rowIndex >= 0) {
				CellStyle2 rowCellStyle = (CellStyle2) styleTable2.get(rowIndex);
				boolean b = false;
				rowElement.addAttribute("class", getStyleId(rowCellStyle, b));
			}
			if (sheetNumber.isItalic()) {
				styleBuffer.append("mso-height-source:userset;");
			}
			if (sheetNumber.isBold()) {
				styleBuffer.append("display:none");

				rowElement.addAttribute("height", "0");
				if (height != defaultHeight) {
					styleBuffer.append(';');
					styleBuffer.append("mso-height-alt:");
					styleBuffer.append(cachedIntString(height));
					styleBuffer.append("pt");
				}
			} else {
				rowElement.addAttribute("height", cachedIntString(height));
				styleBufferTextPos = styleBuffer.length();
				styleBuffer.append(';');
				styleBuffer.append("height");
				styleBuffer.append(":");
				styleBuffer.append(Double.toString(Precision.intToUnits(height)));
				styleBuffer.append("pt");
			}
		} else {
			rowElement.addAttribute("height", cachedIntString(height));
			styleBufferTextPos = styleBuffer.length();
			styleBuffer.append(';');
			styleBuffer.append("height");
			styleBuffer.append(":");
			styleBuffer.append(Double.toString(Precision.intToUnits(height)));
			styleBuffer.append("pt");
		}
		return height;
	}

	/**
	 * Objects anchored at this column are placed in the cell. In the last cell of the row, objects
	 * anchored further right are placed there too. Placed ids are removed from the list, so each
	 * object is written only once. Comments are queued rather than drawn.
	 */
	private boolean writeFloatingObjects(Element rowElement, IntList[] floatColumns, int rowIndex, int columnIndex) {
		boolean dependentFloat = false;
		if (floatColumns != null
				&& hasMergedRow(floatColumns[1], columnIndex)) {
			boolean lastInRow = sheet.getRowHeightAt(currentRow) <= currentColumn + colSpan;
			AppContext2 ctx = workbook.getAppContext().getAppContext();
			int len = floatColumns[0].size();
			for (int k = 0; k < len; k++) {
				int so = floatColumns[0].get(k);
				ISolidObject ds = (ISolidObject) currentSheet.getAt(49, so);
				boolean placeHere = false;
				if (ds != null) {
					int column = ds.getStartColumn();
					if (column < 0) {
						float refX = ds.getRotateAngle();
						if (refX != 0.0F) {
							column = 0;
						}
					}
					if (ds.getObjectType() == 10) {
						column = ds.getCommentColumn();
					}
					placeHere = lastInRow ? column >= columnIndex : column == columnIndex;
				}
				if (placeHere) {
					if (ds.getObjectType() == 10) {
						if (commentList == null) {
							commentList = new IntList(5);
						}
						commentList.add(so);
						if (rowElement.attributeValue("STYLE") == null) {
							rowElement.addAttribute("STYLE", "overflow:visible");
							autoWrap = false;
						}
					} else {
						dependentFloat = true;
						colorPalette.beginShape(ctx, rowElement, ds, false, currentRow, currentColumn);
					}
					// The index and length are decremented after each removal so the element that
					// shifts into slot k is not skipped.
					floatColumns[0].removeAt(k);
					k--;
					len--;
				}
			}
		}
		return dependentFloat;
	}

	/**
	 * 写单元格：样式、浮动对象、边框及合并列
	 * @param element 单元格元素
	 * @param extra
	 * @param filterValues
	 * @param ranges
	 * @param mode
	 * @param wrap 是否允许换行
	 * @param cellObjects
	 */
	private void writeCell(Element element, int extra, Object[] filterValues, Vector ranges, int mode,
			boolean wrap, HashMap cellObjects) {
		if (!wrap) {
			element.addAttribute("nowrap", "true");
		}
		element.setIgnoreFormat(true);
		CellData cellData = sheet.getCellObject(this.currentRow, this.currentColumn);
		baseStyle = workbook.resolveCellStyle(sheet, this.currentRow, this.currentColumn, null, true);
		if (cellObjects != null) {
			writeObjects(sheet, element,
					(ArrayList) cellObjects.get(this.currentRow + "," + this.currentColumn),
					this.currentRow, this.currentColumn);
		}
		boolean hasObjects = false;
		IntList[] floatingObjects = null;
		// In mode 1, floating objects are gathered from every row and column that the spanned
		// block covers. Otherwise only the anchor cell is checked.
		if (mode == 1 && rowObjects != null && rowObjects.size() > 0) {
			int lastRow = this.currentRow + rowSpan;
			for (int row = this.currentRow; row < lastRow; row++) {
				floatingObjects = (IntList[]) rowObjects.get(row);
				if (floatingObjects != null) {
					int lastColumn = this.currentColumn + colSpan;
					for (int column = this.currentColumn; column < lastColumn; column++) {
						if (writeFloatingObjects(element, floatingObjects, row, column)) {
							hasObjects = true;
						}
					}
				}
			}
		} else if (rowObjects != null && rowObjects.size() > 0) {
			floatingObjects = (IntList[]) rowObjects.get(this.currentRow);
			if (floatingObjects != null) {
				hasObjects = writeFloatingObjects(element, floatingObjects, this.currentRow, this.currentColumn);
			}
		}
		if (hasObjects) {
			element.addAttribute("align", "left");
			element.addAttribute("valign", "top");
			if (colSpan > 1) {
				element.addAttribute("colspan", cachedIntString(colSpan));
			}
			if (rowSpan > 1) {
				element.addAttribute("rowspan", cachedIntString(rowSpan));
			}
			int width = 0;
			// The outer cell spans colSpan columns, so its width is the sum of those column
			// widths. For example, widths 64 and 80 with colSpan 2 give 144.
			for (int column = this.currentColumn; column < this.currentColumn + colSpan; column++) {
				width += columnWidths[column];
			}
			int height = 0;
			for (int row = this.currentRow; row < this.currentRow + rowSpan; row++) {
				height += sheet.getRowHeight(row);
			}
			element.addAttribute("width", cachedIntString(width));
			element.addAttribute("height", cachedIntString(height));
			Element span = element.addElement("SPAN");
			span.addAttribute("style", "mso-ignore:vglayout2");
			Element table = span.addElement("table");
			table.addAttribute("cellpadding", "0");
			table.addAttribute("cellspacing", "0");
			// The inner cell is made one unit narrower when the outer cell has a right border, so
			// that the border still fits inside the declared width.
			if (baseStyle != null && baseStyle.hasRightBorder && baseStyle.rightBorderType != -1) {
				width--;
			}
			// From here on, element is the inner td of the nested table. All later style, class
			// and text go there and not on the outer cell.
			element = table.addElement("tr").addElement("td");
			if (!wrap) {
				element.addAttribute("nowrap", "true");
			}
			element.addAttribute("width", cachedIntString(width));
			element.addAttribute("height", cachedIntString(height));
		}
		if (cellData == null) {
			// styleBuffer collects declarations that each start with ';'. That is why output uses
			// substring(1), and why a length of 1 or less means nothing was added.
			styleBuffer.setLength(0);
			// A cell with no data that lies inside one of the given ranges gets only its border
			// styling and placeholder text. It advances a single column and does no horizontal
			// merging.
			if (!wrap && isInRangeArray(cellFlags, ranges)) {
				writeCellBorders(resolveStyleIndex(element, ranges, -1), extra, element, mode);
				if (styleBuffer.length() > 1) {
					element.addAttribute("style", styleBuffer.substring(1));
					element.addText(EncodingConstants.EMPTY_CELL_TEXT);
				}
				// Empty cells always move on by exactly one column here. mergeColumns may then
				// advance currentColumn further.
				this.currentColumn++;
				return;
			}
			int styleIndex = lookupStyleIndex(this.currentRow, this.currentColumn);
			if (styleIndex >= 0) {
				element.addAttribute("class", getStyleId((CellStyle2) styleTable2.get(styleIndex), true));
			} else if (baseStyle != null) {
				element.addAttribute("class", getStyleId(baseStyle, false));
			}
			writeCellBorders(styleIndex, extra, element, mode);
			this.currentColumn++;
			// A cell that holds floating objects is laid out as a fixed nested table, so it is
			// never merged with its empty neighbours.
			if (hasObjects) {
				if (styleBuffer.length() > 1) {
					element.addAttribute("style", styleBuffer.substring(1));
				}
				return;
			}
			mergeColumns(element, floatingObjects == null ? null : floatingObjects[1], ranges, styleIndex);
			if (styleBuffer.length() > 1) {
				element.addAttribute("style", styleBuffer.substring(1));
				if (!wrap) {
					element.addText(EncodingConstants.EMPTY_CELL_TEXT);
				}
			}
			return;
		}
		styleBuffer.setLength(0);
		CellStyle2 style = workbook.resolveCellStyle(sheet, this.currentRow, this.currentColumn, null, true);
		int styleIndex = styleTable.indexOfStyle(style);
		// The style is cached under its table index before the negative-index fallback. A style
		// not found in the table is therefore stored under that negative key.
		if (!styleTable2.containsKey(styleIndex)) {
			styleTable2.put(styleIndex, style);
		}
		if (styleIndex < 0) {
			// 行样式、列样式、默认样式
			styleIndex = sheet.getRowValue(this.currentRow);
			if (styleIndex < 0) {
				styleIndex = sheet.getColumnValue(this.currentColumn);
			}
			if (styleIndex < 0) {
				styleIndex = sheet.getActiveIndex();
			}
		}
		writeCellAttributes(element, cellData, styleIndex, extra, wrap);
		if (filterValues != null && filterValues.length > 0) {
			writeAutoFilter(element, filterValues);
		}
		// When wrapping is allowed, range-based style resolution and the border pass are skipped,
		// and only the styles from writeCellAttributes and the autofilter are kept.
		if (wrap) {
			if (styleBuffer.length() > 1) {
				// An existing style attribute is extended rather than replaced. The buffer keeps
				// its leading ';' so that it acts as a separator.
				if (element.attributeValue("style") != null) {
					element.addAttribute("style",
							element.removeAttribute("style", false).concat(styleBuffer.toString()));
				} else {
					element.addAttribute("style", styleBuffer.substring(1));
				}
			}
			// Cells with data move on by colSpan, so the spanned columns are not written again.
			this.currentColumn += colSpan;
			return;
		}
		if (ranges != null && ranges.size() > 0) {
			styleIndex = resolveStyleIndex(element, ranges, styleIndex);
		}
		writeCellBorders(styleIndex, extra, element, mode);
		if (styleBuffer.length() > 1) {
			if (element.attributeValue("style") != null) {
				element.addAttribute("style",
						element.removeAttribute("style", false).concat(styleBuffer.toString()));
			} else {
				element.addAttribute("style", styleBuffer.substring(1));
			}
		}
		this.currentColumn += colSpan;
		autoWrap = true;
	}

	/**
	 * Returns the style table index for a cell, falling back to row, column and then sheet default
	 * style when the cell's own style is not in the table. The first time a positive index is
	 * seen, its style is stored in styleTable2 and marked in borderCache, so later lookups of that
	 * index skip the store. Index 0 takes the fallback branch but is returned unchanged, because
	 * only -1 triggers the row, column and default lookups.
	 */
	private int lookupStyleIndex(int row, int col) {
		// 获取基础样式
		CellStyle2 baseStyleObj = workbook.resolveCellStyle(sheet, row, col, null, true);
		int index = styleTable.indexOfStyle(baseStyleObj);

		// A negative index, index 0, or an index already in borderCache all return here without
		// touching the caches.
		if (index <= 0 || borderCache.containsKey(index)) {
			// 从行样式中获取
			if (index == -1) {
				index = sheet.getRowValue(row);
			}
			// 从列样式中获取
			if (index == -1) {
				index = sheet.getColumnValue(col);
			}
			// 从默认样式中获取
			if (index == -1) {
				index = sheet.getActiveIndex();
			}
			return index;
		}

		// 存储基础样式索引
		styleTable2.put(index, baseStyleObj);
		// borderCache only marks that this index has been registered; its value is not read in
		// this class.
		borderCache.put(index, "style" + index);

		return index;
	}

	/**
	 * 写单元格边框样式
	 * @param styleIndex 样式索引
	 * @param extra
	 * @param element 单元格元素
	 * @param mode 为1时处理跨行跨列边框
	 */
	private void writeCellBorders(int styleIndex, int extra, Element element, int mode) {

		// With borders enabled, each edge is decided against the neighbouring cell so that a
		// shared edge is drawn once. Otherwise appendCellBorders writes the cell's own borders
		// directly.
		if (borderEnabled) {
			if (mode == 1) {
				// For a cell that spans rows, the bottom edge comes from the last spanned row. If
				// that row has none, it comes from the top edge of the row just below the span.
				if (mergeRowSpan > 1) {
					/*
					 * 跨行处理，判断是否有下边
					 */
					if (!hasBorderAt(styleIndex, 3)) {
						/*
						 * 当前跨行单元格的最后一行单元格的底边边框（当前无边框）
						 */
						CellStyle2 bottomStyle = workbook.resolveCellStyle(sheet, currentRow + mergeRowSpan - 1,
								currentColumn, null, true);
						if (hasBorderOn(bottomStyle, 3)) {
							// 添加底边边框
							styleBuffer.append(';');
							styleBuffer.append("border-bottom");
							styleBuffer.append(":");
							styleBuffer.append(
									borderWidthName(bottomStyle.bottomBorderType, bottomStyle.bottomBorderWidth));
							styleBuffer.append(" ");
							styleBuffer.append(borderStyleName(bottomStyle.bottomBorderType));
							styleBuffer.append(" ");
							styleBuffer.append(
									borderColorName(bottomStyle.bottomBorderColor));
						} else {
							/*
							 * 跨行单元格下一行单元格的顶边边框
							 */
							CellStyle2 topStyle = workbook.resolveCellStyle(sheet, currentRow + mergeRowSpan,
									currentColumn, null, true);
							if (hasBorderOn(topStyle, 2)
									|| hasBorderOn(sheet.getFormatStyle(currentRow + 1, currentColumn),
											2)) {
								// 不存在cell，则使用格式样式
								if (topStyle == null) {
									topStyle = sheet.getFormatStyle(currentRow + 1,
											currentColumn);// 取格式属性
								}
								// 添加底边边框
								styleBuffer.append(';');
								styleBuffer.append("border-bottom");
								styleBuffer.append(":");
								styleBuffer.append(
										borderWidthName(topStyle.topBorderType, topStyle.topBorderWidth));
								styleBuffer.append(" ");
								styleBuffer.append(borderStyleName(topStyle.topBorderType));
								styleBuffer.append(" ");
								styleBuffer.append(
										borderColorName(topStyle.topBorderColor));
							}
						}
					} else {
						/*
						 * 当前跨行单元格的最后一行单元格的底边边框（当前有边框）
						 */
						CellStyle2 bottomStyle = workbook.resolveCellStyle(sheet, currentRow + mergeRowSpan - 1,
								currentColumn, null, true);
						if (hasBorderOn(bottomStyle, 3)) {
							CellStyle2 cellStyle = (CellStyle2) styleTable2
									.get(styleIndex);
							// Matching borders add nothing here. A border is written only when the
							// row below the span shows a different top edge.
							if (cellStyle.bottomBorderWidth == bottomStyle.bottomBorderWidth
									&& cellStyle.bottomBorderType == bottomStyle.bottomBorderType
									&& cellStyle.bottomBorderColor == bottomStyle.bottomBorderColor) {// 最后一行单元格的底边边框与当前单元格底边边框一致
								/*
								 * 判断跨行单元格的后一行单元格是否有不同的顶边边框（有则添加底边边框）
								 */
								CellStyle2 topStyle = workbook.resolveCellStyle(sheet, currentRow + mergeRowSpan,
										currentColumn, null, true);
								if (hasBorderOn(topStyle, 2)
										&& (cellStyle.bottomBorderWidth != topStyle.topBorderWidth
												|| cellStyle.bottomBorderType != topStyle.topBorderType
												|| cellStyle.bottomBorderColor != topStyle.topBorderColor)) {
									// 添加底边边框
									styleBuffer.append(';');
									styleBuffer.append("border-bottom");
									styleBuffer.append(":");
									styleBuffer.append(
											borderWidthName(topStyle.topBorderType,
													topStyle.topBorderWidth));
									styleBuffer.append(" ");
									styleBuffer.append(
											borderStyleName(topStyle.topBorderType));
									styleBuffer.append(" ");
									styleBuffer.append(
											borderColorName(topStyle.topBorderColor));
								}
							} else {// 最后一行单元格的底边边框与当前单元格底边边框不一致，添加底边边框
								styleBuffer.append(';');
								styleBuffer.append("border-bottom");
								styleBuffer.append(":");
								styleBuffer.append(borderWidthName(bottomStyle.bottomBorderType,
										bottomStyle.bottomBorderWidth));
								styleBuffer.append(" ");
								styleBuffer.append(
										borderStyleName(bottomStyle.bottomBorderType));
								styleBuffer.append(" ");
								styleBuffer.append(
										borderColorName(bottomStyle.bottomBorderColor));
							}
						}
					}
				}

				// The column span is handled the same way as the row span. The right edge comes
				// from the last spanned column, or else from the left edge of the column just past
				// the span.
				if (mergeColSpan > 1) {
					/*
					 * 跨列处理，判断是否有右边边框
					 */
					if (!hasBorderAt(styleIndex, 1)) {
						// 获取跨列单元格最后一列单元格右边边框
						CellStyle2 rightStyle = workbook.resolveCellStyle(sheet, currentRow, currentColumn
								+ mergeColSpan - 1,
								null, true);
						if (hasBorderOn(rightStyle, 1)) {// 跨列最后一列单元格右边有边框，则添加右边边框
							styleBuffer.append(';');
							styleBuffer.append("border-right");
							styleBuffer.append(":");
							styleBuffer
									.append(borderWidthName(rightStyle.rightBorderType, rightStyle.rightBorderWidth));
							styleBuffer.append(" ");
							styleBuffer.append(
									borderStyleName(rightStyle.rightBorderType));
							styleBuffer.append(" ");
							styleBuffer.append(borderColorName(rightStyle.rightBorderColor));
						} else {
							/*
							 * 跨列单元格后一列单元格的左边边框
							 */
							CellStyle2 leftStyle = workbook.resolveCellStyle(sheet, currentRow, currentColumn
									+ mergeColSpan,
									null, true);
							if (hasBorderOn(leftStyle, 0)
									|| hasBorderOn(
											sheet.getFormatStyle(currentRow, currentColumn + 1),
											0)) {
								if (leftStyle == null) {
									leftStyle = sheet.getFormatStyle(currentRow,
											currentColumn + 1);// 取格式属性
								}
								// 存在左边边框，写入右边边框
								styleBuffer.append(';');
								styleBuffer.append("border-right");
								styleBuffer.append(":");
								styleBuffer.append(
										borderWidthName(leftStyle.leftBorderType, leftStyle.leftBorderWidth));
								styleBuffer.append(" ");
								styleBuffer
										.append(borderStyleName(leftStyle.leftBorderType));
								styleBuffer.append(" ");
								styleBuffer.append(
										borderColorName(leftStyle.leftBorderColor));
							}
						}
					} else {// 有右边边框
						/*
						 * 当前跨列单元格的最后一列单元格的右边边框（当前有边框）
						 */
						CellStyle2 rightStyle = workbook.resolveCellStyle(sheet, currentRow, currentColumn
								+ mergeColSpan - 1,
								null, true);
						if (hasBorderOn(rightStyle, 1)) {
							CellStyle2 cellStyle = (CellStyle2) styleTable2
									.get(styleIndex);
							if (cellStyle.rightBorderWidth == rightStyle.rightBorderWidth
									&& cellStyle.rightBorderType == rightStyle.rightBorderType
									&& cellStyle.rightBorderColor == rightStyle.rightBorderColor) {// 右边框一致，判断后一列是否有不同的左边边框，有则写入右边边框
								CellStyle2 leftStyle = workbook.resolveCellStyle(sheet, currentRow,
										currentColumn + mergeColSpan,
										null, true);
								if (hasBorderOn(leftStyle, 0)
										&& (cellStyle.rightBorderWidth != leftStyle.leftBorderWidth
												|| cellStyle.rightBorderType != leftStyle.leftBorderType
												|| cellStyle.rightBorderColor != leftStyle.leftBorderColor)) {
									styleBuffer.append(';');
									styleBuffer.append("border-right");
									styleBuffer.append(":");
									styleBuffer
											.append(borderWidthName(leftStyle.leftBorderType,
													leftStyle.leftBorderWidth));
									styleBuffer.append(" ");
									styleBuffer.append(
											borderStyleName(leftStyle.leftBorderType));
									styleBuffer.append(" ");
									styleBuffer.append(
											borderColorName(leftStyle.leftBorderColor));
								}
							} else {// 添加右边框
								styleBuffer.append(';');
								styleBuffer.append("border-right");
								styleBuffer.append(":");
								styleBuffer.append(
										borderWidthName(rightStyle.rightBorderType, rightStyle.rightBorderWidth));
								styleBuffer.append(" ");
								styleBuffer.append(borderStyleName(rightStyle.rightBorderType));
								styleBuffer.append(" ");
								styleBuffer.append(
										borderColorName(rightStyle.rightBorderColor));
							}
						}
					}
				}
			}

			// 当前单元格非第一行单元格 且 当前单元格有顶边, 不写顶边边框
			if (currentRow > 0 && hasBorderAt(styleIndex, 2)) {
				styleBuffer.append(';');
				styleBuffer.append("border-top:none");
			}
			// 当前单元格非第一列单元格 且 当前单元格有左边, 不写左边边框
			if (currentColumn > 0 && hasBorderAt(styleIndex, 0)
					&& (mergedRanges == null || !mergedRanges.contains(currentColumn))) {
				styleBuffer.append(';');
				styleBuffer.append("border-left:none");
			}

			// Without its own bottom border, a cell borrows the top border of the cell below. When
			// that cell has no style, the sheet's format style for that position is used.
			if (!hasBorderAt(styleIndex, 3)) {
				CellStyle2 bottomStyle = workbook.resolveCellStyle(sheet, currentRow + 1, currentColumn,
						null, true);
				if (hasBorderOn(bottomStyle, 2)
						|| hasBorderOn(sheet.getFormatStyle(currentRow + 1, currentColumn),
								2)) {
					if (bottomStyle == null) {
						bottomStyle = sheet.getFormatStyle(currentRow + 1, currentColumn);// 取格式属性
					}
					styleBuffer.append(';');
					styleBuffer.append("border-bottom");
					styleBuffer.append(":");
					styleBuffer
							.append(borderWidthName(bottomStyle.topBorderType, bottomStyle.topBorderWidth));
					styleBuffer.append(" ");
					styleBuffer.append(borderStyleName(bottomStyle.topBorderType));
					styleBuffer.append(" ");
					styleBuffer.append(borderColorName(bottomStyle.topBorderColor));
				}
			} else {
				CellStyle2 bottomStyle = workbook.resolveCellStyle(sheet, currentRow + 1, currentColumn,
						null, true);
				CellStyle2 cellStyle = (CellStyle2) styleTable2.get(styleIndex);
				// With its own bottom border, a cell repeats the border only when the cell below
				// defines a different top edge, so that the lower cell's version is the one shown.
				if (hasBorderOn(bottomStyle, 2)
						&& (cellStyle.bottomBorderWidth != bottomStyle.topBorderWidth
								|| cellStyle.bottomBorderType != bottomStyle.topBorderType
								|| cellStyle.bottomBorderColor != bottomStyle.topBorderColor)) {// 后一行单元格顶边边框与当前单元格底边边框不同，写入底边边框
					styleBuffer.append(';');
					styleBuffer.append("border-bottom");
					styleBuffer.append(":");
					styleBuffer
							.append(borderWidthName(bottomStyle.topBorderType, bottomStyle.topBorderWidth));
					styleBuffer.append(" ");
					styleBuffer.append(borderStyleName(bottomStyle.topBorderType));
					styleBuffer.append(" ");
					styleBuffer.append(borderColorName(bottomStyle.topBorderColor));
				}
			}

			if (!hasBorderAt(styleIndex, 1)) {
				CellStyle2 rightStyle = workbook.resolveCellStyle(sheet, currentRow, currentColumn + 1,
						null, true);
				if (hasBorderOn(rightStyle, 0)
						|| hasBorderOn(
								sheet.getFormatStyle(currentRow, currentColumn + 1),
								0)) {
					if (rightStyle == null) {
						rightStyle = sheet.getFormatStyle(currentRow, currentColumn + 1);// 取格式属性
					}
					styleBuffer.append(';');
					styleBuffer.append("border-right");
					styleBuffer.append(":");
					styleBuffer
							.append(borderWidthName(rightStyle.leftBorderType, rightStyle.leftBorderWidth));
					styleBuffer.append(" ");
					styleBuffer.append(borderStyleName(rightStyle.leftBorderType));
					styleBuffer.append(" ");
					styleBuffer.append(borderColorName(rightStyle.leftBorderColor));
				} else if (colSpan > 1) {// 处理跨列边框
					CellStyle2 lastStyle = workbook.resolveCellStyle(sheet, currentRow, currentColumn
							+ colSpan - 1,
							null, true);
					if (lastStyle != null && lastStyle.hasRightBorder
							&& lastStyle.rightBorderType != -1) {
						styleBuffer.append(';');
						styleBuffer.append("border-right");
						styleBuffer.append(":");
						styleBuffer
								.append(borderWidthName(lastStyle.rightBorderType, lastStyle.rightBorderWidth));
						styleBuffer.append(" ");
						styleBuffer.append(borderStyleName(lastStyle.rightBorderType));
						styleBuffer.append(" ");
						styleBuffer.append(borderColorName(lastStyle.rightBorderColor));
					}
				}
			} else {
				CellStyle2 rightStyle = workbook.resolveCellStyle(sheet, currentRow, currentColumn + 1,
						null, true);
				CellStyle2 cellStyle = (CellStyle2) styleTable2.get(styleIndex);
				if (hasBorderOn(rightStyle, 0)
						&& (cellStyle.rightBorderWidth != rightStyle.leftBorderWidth
								|| cellStyle.rightBorderType != rightStyle.leftBorderType
								|| cellStyle.rightBorderColor != rightStyle.leftBorderColor)) {
					styleBuffer.append(';');
					styleBuffer.append("border-right");
					styleBuffer.append(":");
					styleBuffer.append(
							borderWidthName(rightStyle.leftBorderType, rightStyle.leftBorderWidth));
					styleBuffer.append(" ");
					styleBuffer.append(borderStyleName(rightStyle.leftBorderType));
					styleBuffer.append(" ");
					styleBuffer.append(borderColorName(rightStyle.leftBorderColor));
				}
			}
		} else if (styleIndex >= 0) {// 是否有边框
			appendCellBorders(styleIndex, element);
		}
	}

	/**
	 * 写单元格边框及背景色
	 * @param styleIndex
	 * @param element
	 */
	private void appendCellBorders(int styleIndex,
			Element element) {
		// Here the cell's own borders are written. The left and top edges are skipped when the
		// previous cell already draws them, unless that neighbour has borderFlag set with no
		// matching opposite border.
		CellStyle2 cellStyle = (CellStyle2) styleTable2.get(styleIndex);
		if ((cellStyle.hasLeftBorder) //左边
				&& (cellStyle.leftBorderType != -1)) {
			CellStyle2 tempStyle = null;
			if (currentColumn - 1 >= 0) {
				tempStyle = workbook.resolveCellStyle(sheet, currentRow, currentColumn - 1,
						null, true);
			}

			if (!hasAdjacentBorder(currentRow, currentColumn, false,
					true, 1)
					|| (tempStyle != null && tempStyle.borderFlag
							&& tempStyle.rightBorderType == -1)) {
				styleBuffer.append(';');
				styleBuffer.append("border-left");
				styleBuffer.append(":");
				styleBuffer
						.append(borderWidthName(cellStyle.leftBorderType, cellStyle.leftBorderWidth));
				styleBuffer.append(" ");
				styleBuffer.append(borderStyleName(cellStyle.leftBorderType));
				styleBuffer.append(" ");
				styleBuffer.append(borderColorName(cellStyle.leftBorderColor));
			}
		}

		if ((cellStyle.hasRightBorder)
				&& (cellStyle.rightBorderType != -1)) {
			styleBuffer.append(';');
			styleBuffer.append("border-right");
			styleBuffer.append(":");
			styleBuffer
					.append(borderWidthName(cellStyle.rightBorderType, cellStyle.rightBorderWidth));
			styleBuffer.append(" ");
			styleBuffer.append(borderStyleName(cellStyle.rightBorderType));
			styleBuffer.append(" ");
			styleBuffer.append(borderColorName(cellStyle.rightBorderColor));
		} else if (colSpan > 1) {// 处理跨列边框
			CellStyle2 lastStyle = workbook.resolveCellStyle(sheet, currentRow, currentColumn + colSpan
					- 1,
					null, true);
			if (lastStyle != null && lastStyle.hasRightBorder && lastStyle.rightBorderType != -1) {
				styleBuffer.append(';');
				styleBuffer.append("border-right");
				styleBuffer.append(":");
				styleBuffer
						.append(borderWidthName(lastStyle.rightBorderType, lastStyle.rightBorderWidth));
				styleBuffer.append(" ");
				styleBuffer.append(borderStyleName(lastStyle.rightBorderType));
				styleBuffer.append(" ");
				styleBuffer.append(borderColorName(lastStyle.rightBorderColor));
			}
		}

		if ((cellStyle.hasTopBorder)
				&& (cellStyle.topBorderType != -1)) {
			CellStyle2 tempStyle = null;
			if (currentRow - 1 >= 0) {
				tempStyle = workbook.resolveCellStyle(sheet, currentRow - 1,
						currentColumn, null, true);
			}
			if (!hasAdjacentBorder(currentRow, currentColumn, true,
					true, 3)
					|| (tempStyle != null && tempStyle.borderFlag
							&& tempStyle.bottomBorderType == -1)) {
				styleBuffer.append(';');
				styleBuffer.append("border-top");
				styleBuffer.append(":");
				styleBuffer
						.append(borderWidthName(cellStyle.topBorderType, cellStyle.topBorderWidth));
				styleBuffer.append(" ");
				styleBuffer.append(borderStyleName(cellStyle.topBorderType));
				styleBuffer.append(" ");
				styleBuffer.append(borderColorName(cellStyle.topBorderColor));
			}
		}

		if ((cellStyle.hasBottomBorder)
				&& (cellStyle.bottomBorderType != -1)) {
			styleBuffer.append(';');
			styleBuffer.append("border-bottom");
			styleBuffer.append(":");
			styleBuffer
					.append(borderWidthName(cellStyle.bottomBorderType, cellStyle.bottomBorderWidth));
			styleBuffer.append(" ");
			styleBuffer.append(borderStyleName(cellStyle.bottomBorderType));
			styleBuffer.append(" ");
			styleBuffer.append(borderColorName(cellStyle.bottomBorderColor));
		} else if (rowSpan > 1) {// 处理跨行边框
			CellStyle2 lastStyle = workbook.resolveCellStyle(sheet, currentRow + rowSpan - 1,
					currentColumn,
					null, true);
			if (lastStyle != null && lastStyle.hasBottomBorder && lastStyle.bottomBorderType != -1) {
				styleBuffer.append(';');
				styleBuffer.append("border-bottom");
				styleBuffer.append(":");
				styleBuffer
						.append(borderWidthName(lastStyle.bottomBorderType, lastStyle.bottomBorderWidth));
				styleBuffer.append(" ");
				styleBuffer.append(borderStyleName(lastStyle.bottomBorderType));
				styleBuffer.append(" ");
				styleBuffer.append(borderColorName(lastStyle.bottomBorderColor));
			}
		}
		if (cellStyle.hasBackground) {
			Color backgroundColor = getBackgroundColor(cellStyle);
			if (backgroundColor != null) {
				// The null check has already excluded a null colour, so colorToString always
				// receives a non-null value here.
				element.addAttribute("bgcolor", backgroundColor == null ? "windowtext" : colorToString(backgroundColor, "windowtext"));
			}
		}
	}

	/**
	 * 判断相邻单元格在指定方位是否有边框
	 * @param row
	 * @param column
	 * @param alongRows 为true时取相邻行，否则取相邻列
	 * @param previous 为true时取前一个，否则取后一个
	 * @param side 0左 1右 2上 3下
	 */
	private boolean hasAdjacentBorder(int row, int column, boolean alongRows, boolean previous, int side) {
		// When explicit row and column index lists exist, the neighbour is the adjacent entry in
		// that list, not the adjacent sheet coordinate. A coordinate missing from the list counts
		// as having no border.
		if (rowIndexes != null && columnIndexes != null) {
			int index = -1;
			if (alongRows) {
				int length = rowIndexes.length;
				while (--length >= 0) {
					if (rowIndexes[length] == row) {
						index = length;
						break;
					}
				}
			} else {
				int length = columnIndexes.length;
				while (--length >= 0) {
					if (columnIndexes[length] == column) {
						index = length;
						break;
					}
				}
			}
			if (index < 0) {
				return false;
			}
			if (previous) {
				if (--index < 0) {
					return false;
				}
			} else {
				index++;
				if (alongRows) {
					if (index >= rowIndexes.length) {
						return false;
					}
				} else if (index >= columnIndexes.length) {
					return false;
				}
			}
			if (alongRows) {
				row = rowIndexes[index];
			} else {
				column = columnIndexes[index];
			}
			return hasBorderAt(sheet.resolveIndex(row, column), side);
		}
		if (previous) {
			if (alongRows) {
				if (--row < 0) {
					return false;
				}
			} else if (--column < 0) {
				return false;
			}
		} else if (alongRows) {
			// Without index lists, row 65535 and column 255 are the last positions checked.
			// Stepping past them, or below 0, counts as having no border.
			if (++row > 65535) {
				return false;
			}
		} else if (++column > 255) {
			return false;
		}
		return hasBorderAt(sheet.resolveIndex(row, column), side);
	}

	/**
	 * 样式表中的样式在指定方位是否有边框
	 * @param styleIndex
	 * @param side 0左 1右 2上 3下
	 */
	private boolean hasBorderAt(int styleIndex, int side) {
		// Negative indexes and indexes that were never cached in styleTable2 both report no
		// border.
		if (styleIndex < 0) {
			return false;
		}
		CellStyle2 style = (CellStyle2) styleTable2.get(styleIndex);
		if (style == null) {
			return false;
		}
		switch (side) {
			case 0:
				// A side counts as bordered only when its flag is set and its type is not
				// negative. A type of -1 therefore means the side has no border.
				return style.hasLeftBorder && style.leftBorderType >= 0;
			case 1:
				return style.hasRightBorder && style.rightBorderType >= 0;
			case 2:
				return style.hasTopBorder && style.topBorderType >= 0;
			case 3:
				return style.hasBottomBorder && style.bottomBorderType >= 0;
			default:
				return false;
		}
	}

	/**
	 * 样式在指定方位是否有边框
	 * @param style
	 * @param side 0左 1右 2上 3下
	 */
	private boolean hasBorderOn(CellStyle2 style, int side) {
		if (style == null) {
			return false;
		}
		switch (side) {
			case 0:
				return style.hasLeftBorder && style.leftBorderType >= 0;
			case 1:
				return style.hasRightBorder && style.rightBorderType >= 0;
			case 2:
				return style.hasTopBorder && style.topBorderType >= 0;
			case 3:
				return style.hasBottomBorder && style.bottomBorderType >= 0;
			default:
				return false;
		}
	}

	/**
	 * 列表中是否含有指定列；负值与第0列匹配
	 */
	private boolean hasMergedRow(IntList mergedColumns, int column) {
		if (mergedColumns != null) {
			int index = mergedColumns.size();
			while (--index >= 0) {
				// A negative entry matches column 0 only.
				if (mergedColumns.get(index) == column || (mergedColumns.get(index) < 0 && column == 0)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * 合并单元格
	 * @param element
	 * @param mergedColumns
	 * @param ranges
	 * @param styleIndex
	 */
	private void mergeColumns(Element element, IntList mergedColumns,
			Vector ranges, int styleIndex) {
		// stepLength counts the current cell, so a value of 1 means no merge took place.
		int stepLength = 1;
		// The merge scans right from the current column and absorbs empty neighbours until one
		// differs. currentColumn is left on the first column that was not absorbed.
		while (currentColumn < columnCount) {

			CellStyle2 bottomStyleOfNextCell = workbook.resolveCellStyle(sheet, currentRow + 1, currentColumn,
					null, true);
			if (bottomStyleOfNextCell == null) {
				int newStyleIndex = sheet.getRowValue(currentRow + 1);
				if (newStyleIndex == -1) {
					newStyleIndex = sheet.getColumnValue(currentColumn);
				}
				if (newStyleIndex == -1) {
					newStyleIndex = sheet.getActiveIndex();
				}
				if (newStyleIndex >= 0) {
					bottomStyleOfNextCell = (CellStyle2) styleTable2.get(newStyleIndex);// 取格式属性
				}
			}

			CellStyle2 rightStyleOfCurrentCell = workbook.resolveCellStyle(sheet, currentRow, currentColumn + 1,
					null, true);
			if (bottomStyleOfNextCell == null) {
				int newStyleIndex = sheet.getRowValue(currentRow);
				if (newStyleIndex == -1) {
					newStyleIndex = sheet.getColumnValue(currentColumn + 1);
				}
				if (newStyleIndex == -1) {
					newStyleIndex = sheet.getActiveIndex();
				}
				if (newStyleIndex >= 0) {
					bottomStyleOfNextCell = (CellStyle2) styleTable2.get(newStyleIndex);// 取格式属性
				}
			}

			CellStyle2 bottomStyleOfleftCell = workbook.resolveCellStyle(sheet, currentRow + 1, currentColumn - 1,
					null, true);
			if (bottomStyleOfNextCell == null) {
				int newStyleIndex = sheet.getRowValue(currentRow + 1);
				if (newStyleIndex == -1) {
					newStyleIndex = sheet.getColumnValue(currentColumn - 1);
				}
				if (newStyleIndex == -1) {
					newStyleIndex = sheet.getActiveIndex();
				}
				if (newStyleIndex >= 0) {
					bottomStyleOfNextCell = (CellStyle2) styleTable2.get(newStyleIndex);// 取格式属性
				}
			}
			CellStyle2 leftStyleOfLeftCell = workbook.resolveCellStyle(sheet, currentRow, currentColumn - 2,
					null, true);
			if (bottomStyleOfNextCell == null) {
				int newStyleIndex = sheet.getRowValue(currentRow);
				if (newStyleIndex == -1) {
					newStyleIndex = sheet.getColumnValue(currentColumn - 2);
				}
				if (newStyleIndex == -1) {
					newStyleIndex = sheet.getActiveIndex();
				}
				if (newStyleIndex >= 0) {
					bottomStyleOfNextCell = (CellStyle2) styleTable2.get(newStyleIndex);// 取格式属性
				}
			}
			// 单元格内容为空、并且没有合并，样式及上下、左右边框和列宽一致，才继续合并
			if (sheet.getCellObject(currentRow, currentColumn) != null
					|| hasMergedRow(mergedColumns, currentColumn)
					|| isInRangeArray(cellFlags, ranges)
					|| styleIndex != lookupStyleIndex(currentRow, currentColumn)
					|| hasBorderOn(bottomStyleOfNextCell, 2)
					|| hasBorderOn(rightStyleOfCurrentCell, 0)
					|| hasBorderOn(bottomStyleOfleftCell, 2)
					|| hasBorderOn(leftStyleOfLeftCell, 1)
					|| sheet.getColumnWidthAt(currentColumn - 1) != sheet.getColumnWidthAt(currentColumn)) {
				break;
			}
			++stepLength;
			++currentColumn;
		}
		if (stepLength > 1) {
			// colSpan only grows here, so a wider span already set by the caller is kept.
			if (stepLength > colSpan) {
				colSpan = stepLength;
			}
			// The width assumes default-width columns. For example, 3 merged cells with a default
			// width of 64 give width 192 and colspan 3.
			element.addAttribute("width", cachedIntString(stepLength * sheet.getDefaultColumnWidth()));
			element.addAttribute("colspan", cachedIntString(stepLength));
			styleBuffer.append(';');
			styleBuffer.append("mso-ignore");
			styleBuffer.append(":");
			styleBuffer.append("colspan");
		}
	}

	/**
	 * Each int[] is {startRow, endRow, startColumn, endColumn}, all inclusive. A match also needs
	 * the cell's style to pass hasSpecialFormat. A null or empty styleCacheRanges returns false
	 * before any range is checked.
	 */
	private boolean isInRangeArray(int[][] rangeArrays, java.util.Vector styleCacheRanges) {
		if (rangeArrays == null) {
			return false;
		}
		if (styleCacheRanges == null) { return false; } if (styleCacheRanges.size() == 0) { return false; }
		int rangeIndex = 0;
		while (true) {
			if (rangeIndex >= rangeArrays.length) {
				break;
			}
			int startRow = rangeArrays[rangeIndex][0];
			int endRow = rangeArrays[rangeIndex][1];
			int startColumn = rangeArrays[rangeIndex][2];
			int endColumn = rangeArrays[rangeIndex][3];
			if (startRow <= currentRow && currentRow <= endRow && startColumn <= currentColumn && currentColumn <= endColumn) {
				app.format2.CellStyle2 cellStyle = sheet.getCellStyle(currentRow, currentColumn);
				boolean hStyle = hasSpecialFormat(cellStyle);
				if (hStyle) {
					return true;
				}
			}
			rangeIndex++;
		}
		return false;
	}

	/**
	 * Each entry is an Object[] whose elements 1 to 4 are start row, start column, row count and
	 * column count. The last row is start + count - 1, so start 4 with count 3 covers rows 4 to 6.
	 * A null or empty list yields false.
	 */
	private boolean isInRangeList(java.util.Vector styleObjects) {
		if (styleObjects == null) {
			return false;
		}
		if (styleObjects.size() == 0) { return false; }
		int rangeIndex = 0;
		while (true) {
			if (rangeIndex >= styleObjects.size()) {
				break;
			}
			Object[] rangeData = (Object[]) styleObjects.elementAt(rangeIndex);
			int startRow = Integer.parseInt(rangeData[1].toString());
			int endRow = Integer.parseInt(rangeData[3].toString()) + Integer.parseInt(rangeData[1].toString()) - 1;
			int startColumn = Integer.parseInt(rangeData[2].toString());
			int endColumn = Integer.parseInt(rangeData[4].toString()) + Integer.parseInt(rangeData[2].toString()) - 1;
			if (startRow <= currentRow && currentRow <= endRow && startColumn <= currentColumn && currentColumn <= endColumn) {
				app.format2.CellStyle2 cellStyle = sheet.getCellStyle(currentRow, currentColumn);
				boolean hStyle = hasSpecialFormat(cellStyle);
				if (hStyle) {
					return true;
				}
			}
			rangeIndex++;
		}
		return false;
	}

	/**
	 * autoFilterData holds the filter CellRange, per-column filter types and per-column row keys,
	 * in that order. Attributes are written only on the filter's first row. The range attribute
	 * goes only on its first column.
	 */
	private void writeAutoFilter(Element tdElement, Object[] autoFilterData) {
		int filterStartRow = ((emo.doors.CellRange) autoFilterData[0]).getStartRow();
		String autoFilterValue = "all";
		if (currentRow == filterStartRow) {
			int filterEndRow = ((emo.doors.CellRange) autoFilterData[0]).getEndRow();
			int filterStartColumn = ((emo.doors.CellRange) autoFilterData[0]).getStartColumn();
			int filterEndColumn = ((emo.doors.CellRange) autoFilterData[0]).getEndColumn();
			if (currentColumn == filterStartColumn) {
				// Width and height are passed as counts. Columns 2 to 4 with rows 0 to 9 give 3
				// columns and 10 rows.
				java.lang.String autoFilterRange = game.commonkit.SheetUtils.getRangeText(filterStartColumn,
						filterStartRow, filterEndColumn - filterStartColumn + 1,
						filterEndRow - filterStartRow + 1);
				tdElement.addAttribute(new QName("autofilterrange", xmlContext.excelNs),
						autoFilterRange);
			}

			int filterIndex = currentColumn - filterStartColumn;
			// Columns outside the filter range would index past the per-column arrays, so they are
			// skipped.
			if (filterIndex >= 0 && filterIndex <= filterEndColumn - filterStartColumn) {
				int filterType = ((int[]) autoFilterData[1])[filterIndex];
				int[] autoFilterItemRows = ((int[]) autoFilterData[2]);
				Object[] autoFilterItem = this.currentSheet.getRow(autoFilterItemRows[filterIndex]);
				boolean logicalOperator = false;
				if (filterType == 0) {
					autoFilterValue = "all";
					tdElement.addAttribute(new QName("autofilter", xmlContext.excelNs), autoFilterValue);
				} else if (filterType != 2 && filterType != 3 && filterType != 5 && filterType != 6) {
					autoFilterValue = "custom";
					tdElement.addAttribute(new QName("autofilter", xmlContext.excelNs), autoFilterValue);
					java.lang.String logicalOperatorStr = null;
					Object logicalObj = autoFilterItem[5];
					if (logicalObj instanceof Boolean) {
						logicalOperator = ((Boolean) logicalObj).booleanValue();
						java.lang.String logicalText = logicalOperator == true ? "or" : "and";
						// The joiner is ",or," or ",and,". Without a Boolean at element 5 it stays
						// null, and the concatenation below then yields the text "null".
						logicalOperatorStr = new StringBuilder(",").append(logicalText).append(",").toString();
					}

					Object firstOperatorObj = autoFilterItem[3];
					int firstOperator = firstOperatorObj instanceof Integer
							? ((Integer) firstOperatorObj).intValue() : 0;
					Object secondOperatorObj = autoFilterItem[6];
					int secondOperator = secondOperatorObj instanceof Integer
							? ((Integer) secondOperatorObj).intValue() : 0;
					Object firstValueObj = autoFilterItem[4];
					Object secondValueObj = autoFilterItem[7];
					if (firstValueObj != null && secondValueObj != null) {
						java.lang.String firstValue = firstValueObj.toString();
						java.lang.String secondValue = secondValueObj.toString();
						java.lang.String customFilterText = criteriaText(firstOperator, firstValue);
						java.lang.String firstPart = customFilterText;
						java.lang.String secondPart = criteriaText(secondOperator, secondValue);
						// Two conditions join as "op1,and,op2", for example ">5,and,<10". An empty
						// second value collapses the text to the first condition alone.
						customFilterText = firstPart + logicalOperatorStr + secondPart;
						if (secondValue.length() == 0) {
							java.lang.String singleCondition = criteriaText(firstOperator, firstValue);
							customFilterText = singleCondition;
						}

						tdElement.addAttribute("x:".concat("autofiltervalue"), customFilterText, false);
					}
				} else {
					Object positionObj = autoFilterItem[0];
					java.lang.String position;
					if (positionObj instanceof Boolean) {
						// element 0 picks bottom or top. Element 2 marks a percentage, turning
						// "10" into "10%".
						position = ((Boolean) positionObj).booleanValue() ? "bottom" : "top";
						tdElement.addAttribute(new QName("autofilter", xmlContext.excelNs), position);
					}

					Object percentObj = autoFilterItem[2];
					java.lang.String filterValue;
					if (percentObj instanceof Boolean) {
						filterValue = ((Boolean) percentObj).booleanValue()
								? autoFilterItem[1].toString().concat("%") : autoFilterItem[1].toString();
						tdElement.addAttribute(new QName("autofiltervalue", xmlContext.excelNs),
								filterValue);
					}
				}
			}
		} else if (currentRow > filterStartRow) {
		}

	}

	/**
	 * Returns the style index of the first conditional range that holds the current cell, or
	 * defaultStyleIndex when none applies. Ranges that end above the current row are removed from
	 * styleCacheRanges as a side effect. This relies on cells being visited in increasing row
	 * order.
	 */
	private int resolveStyleIndex(Element tdElement, java.util.Vector styleCacheRanges, int defaultStyleIndex) {
		for (int rangeIndex = 0; rangeIndex < styleCacheRanges.size(); ++rangeIndex) {
			Object[] rangeData = (Object[]) styleCacheRanges.elementAt(rangeIndex);
			int rangeStartY;
			int rangeEndY;
			int rangeStartX;
			int rangeEndX;
			// A seventh element holding CellRange[] takes precedence. Otherwise elements 1 to 4
			// hold start row, start column, row count and column count as text.
			if (rangeData.length > 6 && rangeData[6] != null) {
				emo.doors.CellRange[] ranges = (emo.doors.CellRange[]) rangeData[6];
				rangeStartY = ranges[0].getFirstRow();
				rangeStartX = ranges[0].getFirstColumn();
				rangeEndY = ranges[0].getLastRow();
				rangeEndX = ranges[0].getLastColumn();
			} else {
				rangeStartY = Integer.parseInt(rangeData[1].toString());
				rangeEndY = Integer.parseInt(rangeData[3].toString()) + Integer.parseInt(rangeData[1].toString()) - 1;
				rangeStartX = Integer.parseInt(rangeData[2].toString());
				rangeEndX = Integer.parseInt(rangeData[4].toString()) + Integer.parseInt(rangeData[2].toString()) - 1;
			}

			if (rangeStartY <= currentRow && currentRow <= rangeEndY && rangeStartX <= currentColumn
					&& currentColumn <= rangeEndX) {
				app.format2.CellStyle2 grayPattern = this.buildCellStyle(this.sheet, currentRow, currentColumn,
						app.sheet.format.ToolSelector.select(this.sheet, 5));
				if (grayPattern != null) {
					if (this.commentsEnabled) {
						this.appendStyleCss(grayPattern);
					}

					int patternIndex = this.styleTable.indexOfStyle(grayPattern);
					// A clone is stored, because grayPattern comes from a selector shared across
					// calls and is reset on the next build.
					this.styleTable2.put(patternIndex, grayPattern.clone());
					return patternIndex;
				}
			} else if (currentRow > rangeEndY) {
				styleCacheRanges.remove(rangeData);
				// Step back after removal so the element that slid into this slot is not skipped.
				--rangeIndex;
			}
		}

		return defaultStyleIndex;
	}

	/**
	 * Layers attributes in a fixed order, so later steps win. The order is workbook defaults, then
	 * the cell's entry in the style table, then each matching conditional rule in turn. A
	 * passed-in style is reset and reused rather than reallocated.
	 */
	private app.format2.CellStyle2 buildCellStyle(emo.interfaces.spreadsheet.SheetModel2 sheetModel,
			int rowIndex, int columnIndex, app.format2.CellStyle2 cellStyle) {
		app.sheet.range.ConditionalFormat conditionalFormat = (app.sheet.range.ConditionalFormat) sheetModel
				.getOperations(4);

		java.util.Vector selections = conditionalFormat == null ? null
				: conditionalFormat.getMatchingRules(rowIndex, columnIndex, 0);
		app.format2.CellStyle2 retStyle = cellStyle;
		if (cellStyle == null) {
			cellStyle = new app.format2.CellStyle2(sheetModel);
		} else {
			cellStyle.reset();
		}

		retStyle = cellStyle;
		emo.interfaces.spreadsheet.SheetFlags modelStyleTable = this.workbook.getSheetFlags();
		retStyle.applyAttributes(this.workbook.getDefaultAttributes());
		int tableStyleIndex = modelStyleTable
				.indexOfStyle(this.workbook.resolveCellStyle(sheetModel, rowIndex, columnIndex, null, true));
		if (tableStyleIndex >= 0) {
			cellStyle = ((emo.spreadsheet.AttributeStore) modelStyleTable).putStyle(tableStyleIndex, retStyle);
			if (cellStyle != null) {
				retStyle = cellStyle;
			}
		}

		if (selections != null) {
			java.util.Iterator itor = selections.iterator();

			while (itor.hasNext()) {
				emo.ss.formatrule.RangeSelection matchObj = (emo.ss.formatrule.RangeSelection) itor.next();
				app.sheet.range.ConditionalRule matchRule = matchObj.getFormat();
				int ruleStyleId = matchRule.getStyleIndex();
				if (ruleStyleId >= 1) {
					retStyle.merge(this.workbook.getSheetFlags()
							.getStyle(ruleStyleId));
				} else {
					// Rule types 0 and 1 contribute only a computed colour. They skip the
					// cell-format step below even when the style id is -1.
					if (matchRule.getType() == 0 || matchRule.getType() == 1) {
						Color ruleIndexColor = conditionalFormat.getConditionColor(rowIndex, columnIndex, matchObj);
						if (ruleIndexColor != null) {
							retStyle.setBackground(this.workbook, ruleIndexColor);
						}
						continue;
					}

					if (ruleStyleId == -1) {
						retStyle.applyAttributes(sheetModel.getCellFormat(rowIndex, columnIndex));
					}
				}
			}
		}

		return retStyle;
	}

	/**
	 * Appends declarations that each start with ';' to styleBuffer. Font colour, weight and style
	 * are always written. Underline, strike-through, left and top borders, and fill are written
	 * only when set.
	 */
	private void appendStyleCss(app.format2.CellStyle2 cellStyle) {
		if (this.commentsEnabled) {
			this.styleBuffer.append(";mso-ignore:style");
		}

		if (cellStyle.hasFontColor && cellStyle.fontColor != null) {
			this.registerColor(cellStyle.fontColor.getRGB());
			this.styleBuffer.append(';');
			this.styleBuffer.append("color");
			this.styleBuffer.append(":");
			this.styleBuffer.append(this.colorToString(cellStyle.fontColor, "windowtext"));
		} else {
			this.styleBuffer.append(';');
			this.styleBuffer.append("color");
			this.styleBuffer.append(":");
			this.styleBuffer.append("windowtext");
		}

		java.lang.String lFontWeight;
		if (cellStyle.bold) {
			this.styleBuffer.append(';');
			this.styleBuffer.append("font-weight");
			this.styleBuffer.append(":");
			lFontWeight = "700";
			this.styleBuffer.append(lFontWeight);
		} else {
			this.styleBuffer.append(';');
			this.styleBuffer.append("font-weight");
			// The colon is part of this literal, so the output is still "font-weight:400".
			lFontWeight = ":400";
			this.styleBuffer.append(lFontWeight);
		}

		if (cellStyle.italic) {
			this.styleBuffer.append(';');
			this.styleBuffer.append("font-style");
			this.styleBuffer.append(":");
			lFontWeight = "italic";
			this.styleBuffer.append(lFontWeight);
		} else {
			this.styleBuffer.append(';');
			this.styleBuffer.append("font-style");
			this.styleBuffer.append(":");
			lFontWeight = "normal";
			this.styleBuffer.append(lFontWeight);
		}

		if (cellStyle.hasUnderline && cellStyle.underlineType != 0) {
			this.styleBuffer.append(';');
			this.styleBuffer.append("text-decoration");
			this.styleBuffer.append(":");
			this.styleBuffer.append("underline");
			this.styleBuffer.append(';');
			this.styleBuffer.append("text-underline-style");
			this.styleBuffer.append(":");
			lFontWeight = this.underlineStyleName(cellStyle.underlineType);
			this.styleBuffer.append(lFontWeight);
		}

		if (cellStyle.hasStrike && cellStyle.strikeType > 0) {
			this.styleBuffer.append(';');
			this.styleBuffer.append("text-line-through");
			this.styleBuffer.append(":");
			lFontWeight = "single";
			this.styleBuffer.append(lFontWeight);
		}

		if (cellStyle.hasLeftBorder && cellStyle.leftBorderType != -1) {
			this.styleBuffer.append(';');
			this.styleBuffer.append("border-left");
			this.styleBuffer.append(":");
			String lBorderWidth = this.borderWidthName(cellStyle.leftBorderType, cellStyle.leftBorderWidth);
			this.styleBuffer.append(lBorderWidth);
			this.styleBuffer.append(" ");
			java.lang.String lBorderStyle = this.borderStyleName(cellStyle.leftBorderType);
			this.styleBuffer.append(lBorderStyle);
			this.styleBuffer.append(" ");
			String lBorderColor = this.borderColorName(cellStyle.leftBorderColor);
			this.styleBuffer.append(lBorderColor);
		}

		if (cellStyle.hasTopBorder && cellStyle.topBorderType != -1) {
			this.styleBuffer.append(';');
			this.styleBuffer.append("border-top");
			this.styleBuffer.append(":");
			lFontWeight = this.borderWidthName(cellStyle.topBorderType, cellStyle.topBorderWidth);
			this.styleBuffer.append(lFontWeight);
			this.styleBuffer.append(" ");
			lFontWeight = this.borderStyleName(cellStyle.topBorderType);
			this.styleBuffer.append(lFontWeight);
			this.styleBuffer.append(" ");
			lFontWeight = this.borderColorName(cellStyle.topBorderColor);
			this.styleBuffer.append(lFontWeight);
		}

		if (cellStyle.hasFill) {
			Color background = this.getBackgroundColor(cellStyle);
			if (background != null) {
				this.registerColor(background.getRGB());
			}

			this.styleBuffer.append(';');
			this.styleBuffer.append("background");
			this.styleBuffer.append(":");
			// A fill with no colour is written as "background:auto".
			this.styleBuffer.append(this.colorToString(background, "auto"));
			this.styleBuffer.append(';');
			this.styleBuffer.append("mso-pattern");
			this.styleBuffer.append(":");
			this.styleBuffer.append("auto none");
		}

	}

	/**
	 * Maps an operator code to filter text. Codes 7 to 12 wrap the value in '*' wildcards, so code
	 * 7 with "ab" gives "=ab*" and code 11 gives "=*ab*". Code 0 and unknown codes give "all".
	 */
	private java.lang.String criteriaText(int expressionType, java.lang.String expression) {
		java.lang.String content = "all";
		switch (expressionType) {
		case 0:
		default:
			return content;
		case 1:
			return "=".concat(expression);
		case 2:
			return "!=".concat(expression);
		case 3:
			return ">".concat(expression);
		case 4:
			return ">=".concat(expression);
		case 5:
			return "<".concat(expression);
		case 6:
			return "<=".concat(expression);
		case 7:
			return new StringBuilder(String.valueOf('=')).append(expression).append('*')
					.toString();
		case 8:
			return new StringBuilder("!=").append(expression).append('*').toString();
		case 9:
			return "=*".concat(expression);
		case 10:
			return "!=*".concat(expression);
		case 11:
			return new StringBuilder("=*").append(expression).append('*').toString();
		case 12:
			return new StringBuilder("!=*").append(expression).append('*').toString();
		}
	}

	/**
	 * Sets the row and column spans when the current cell is the top-left of a merged range, and
	 * stops at the first such match. Ranges ending above the current row are dropped, so rows must
	 * arrive in increasing order.
	 */
	private void updateMergeSpan() {
		if (this.mergedRanges != null) {
			for (int rangeIndex = 0; rangeIndex < this.mergedRanges.size(); ++rangeIndex) {
				emo.doors.CellRange range = (emo.doors.CellRange) this.mergedRanges.elementAt(rangeIndex);
				if (range != null) {
					if (this.currentRow == range.getStartRow() && this.currentColumn == range.getStartColumn()) {
						// The span counts rows inclusively: a merge over rows 3 to 5 starting on
						// row 3 gives rowspan 3.
						this.rowSpan = range.getEndRow() - this.currentRow + 1;
						this.columnOffset = this.rowSpan;
						this.colSpan = range.getEndColumn() - this.currentColumn + 1;
						this.colSpanTotal = this.colSpan;
						return;
					}

					if (this.currentRow > range.getEndRow()) {
						this.mergedRanges.remove(range);
						--rangeIndex;
					}
				}
			}
		}

	}

	/**
	 * Comments are numbered from 1 in output order. The number is shared by the anchor, the
	 * show/hide script ids and the "[n]" link text, so all of them must use the same value.
	 */
	private void writeComment(Element tdElement, int commentIndex) {
		ISolidObject commentObject = (ISolidObject) this.currentSheet.getAt(49, commentIndex);
		if (commentObject == null) {
			return;
		}
		// Only objects of type 10 are written as comments. Anything else leaves the counter
		// unchanged.
		if (commentObject.getObjectType() != 10) {
			return;
		}
		int commentNumber = ++this.commentCount;
		if (this.cellCache == null) {
			this.cellCache = new emo.doors.IntObjectTable();
		}

		// The cache is keyed by the comment object's column number, so a later comment with the
		// same number replaces the earlier entry.
		this.cellCache.put(commentObject.getColumnNumber(), commentNumber);
		java.lang.String commentIndexText = this.cachedIntString(commentNumber);
		Element ifTag = tdElement.addIFElement("[if !supportAnnotations]", (short) 15);
		Element spanElement = ifTag.addElement("SPAN");
		spanElement.addAttribute("class", "msocomspan1");
		Element anchorSpan = spanElement.addElement("SPAN");
		anchorSpan.addAttribute("class", "msocomspan2");
		java.lang.String commentAnchorId = "_com_".concat(commentIndexText);
		java.lang.String commentRefId = "_anchor_".concat(commentIndexText);
		anchorSpan.addAttribute("id", commentRefId);
		this.textBuffer.setLength(0);
		this.textBuffer.append("msoCommentShow('");
		this.textBuffer.append(commentAnchorId);
		this.textBuffer.append("','");
		this.textBuffer.append(commentRefId);
		this.textBuffer.append("')");
		anchorSpan.addAttribute("onmouseover", this.textBuffer.toString());
		anchorSpan.addAttribute("onmouseout", "msoCommentHide('".concat(commentAnchorId).concat("')"));
		anchorSpan.addAttribute("language", "JavaScript");
		Element linkElement = anchorSpan.addElement("a");
		linkElement.addAttribute("class", "msocomanch");
		linkElement.addAttribute("HRef", "#_msocom_".concat(commentIndexText));
		linkElement.addAttribute("Name", "_msoanchor_".concat(commentIndexText));
		linkElement.addText(new StringBuilder(String.valueOf('[')).append(commentIndexText).append(']').toString());
	}

	protected void writeCellAttributes(Element tdElement, emo.interfaces.spreadsheet.CellData cellData, int styleIndex,
			int defaultStyleIndex, boolean formattedTextCell) {
		if (this.colSpan > 1) {
			tdElement.addAttribute("colspan", java.lang.String.valueOf(this.colSpan));
		}

		if (this.rowSpan > 1) {
			tdElement.addAttribute("rowspan", java.lang.String.valueOf(this.rowSpan));
		}

		Element tdElementTo = tdElement;
		Object resolvedContent = cellData.getValue();
		// A valueless cell with a format code and underline gets hidden underlined filler. Without
		// it, the empty cell would carry no underline.
		if (styleIndex >= 0 && resolvedContent == null) {
			app.format2.CellStyle2 cachedStyle = (app.format2.CellStyle2) this.styleTable2.get(styleIndex);
			if (cachedStyle != null && ColorParser.isNotBlank(cachedStyle.formatCode)) {
				if (cachedStyle.hasUnderline && cachedStyle.underlineType != 0) {
					tdElementTo = tdElementTo.addElement("U");
					tdElementTo.addAttribute("style", "visibility:hidden;mso-ignore:visibility");
					tdElementTo.addText(app.text.markup.common.EncodingConstants.FILLER_TEXT);
				}
			}
		}

		if (((emo.doors.DoorsObject) cellData).getDoorsObjectType() == 2822400) {
			// 32715 holds the key of the cell's hyperlink
			int hyperlinkKey = cellData.getAttribute(32715);
			if (hyperlinkKey != Integer.MAX_VALUE) {
				tdElementTo = this.writeHyperlink(tdElement, cellData, styleIndex, hyperlinkKey);
			}
		}

		if (styleIndex >= 0) {
			app.format2.CellStyle2 cellStyleObj;
			if (this.baseStyle != null) {
				cellStyleObj = this.baseStyle;
			} else {
				cellStyleObj = (app.format2.CellStyle2) this.styleTable2.get(styleIndex);
			}

			if (cellStyleObj != null) {
				// Alignment 2 lets the text overflow. autoWrap is turned off and stays off for the
				// rest of the export.
				if (cellStyleObj.hasAlignment && cellStyleObj.alignment == 2) {
					tdElement.addAttribute("style", "overflow:visible");
					this.autoWrap = false;
				}
			}
		}

		java.lang.String textValue = null;
		if (resolvedContent != null) {
			textValue = this.writeCell(tdElementTo, tdElement, resolvedContent, styleIndex, cellData,
					formattedTextCell);
		}

		if (((emo.doors.DoorsObject) cellData).getDoorsObjectType() == 2822400) {
			if (this.commentsEnabled) {
				// 32716 holds the key of the cell's comment
				int commentKey = cellData.getAttribute(32716);
				if (commentKey != Integer.MAX_VALUE) {
					this.writeComment(tdElementTo, commentKey);
				}
			}
		}

		int value;
		if (styleIndex >= 0) {
			app.format2.CellStyle2 lCellStyle;
			if (this.baseStyle != null) {
				lCellStyle = this.baseStyle;
			} else {
				lCellStyle = (app.format2.CellStyle2) this.styleTable2.get(styleIndex);
			}

			// Numeric, italic, general- or left-aligned styles have their table index collected
			// once into columnRanges. Duplicates are skipped.
			if ((resolvedContent instanceof Long || resolvedContent instanceof Double) && lCellStyle.italic) {
				if (!lCellStyle.hasAlignment || lCellStyle.hasAlignment && lCellStyle.alignment == 0) {
					value = lCellStyle == null ? -1 : this.styleTable.indexOfStyle(lCellStyle);
					if (this.columnRanges == null) {
						this.columnRanges = new Vector<>();
					}

					if (!this.columnRanges.contains(value)) {
						this.columnRanges.add(Integer.valueOf(value));
					}
				}
			}

			tdElement.addAttribute("class",
					this.getStyleId(lCellStyle, textValue != null && textValue.length() > 0
							? emo.commonkit.font.FontUtils.isWideChar(textValue.charAt(0)) : false));
		} else if (styleIndex == -1) {
			// Cells without their own style fall back to the row style, then the column style,
			// then the sheet default.
			value = this.sheet.getRowValue(this.currentRow);
			if (value == -1) {
				value = this.sheet.getColumnValue(this.currentColumn);
			}

			if (value == -1) {
				value = this.sheet.getActiveIndex();
			}

			if (this.baseStyle != null) {
				if ((resolvedContent instanceof Long || resolvedContent instanceof Double) && this.baseStyle.italic) {
					if (!this.baseStyle.hasAlignment || this.baseStyle.hasAlignment && this.baseStyle.alignment == 0) {
						value = this.baseStyle == null ? -1 : this.styleTable.indexOfStyle(this.baseStyle);
						if (this.columnRanges == null) {
							this.columnRanges = new Vector<>();
						}

						if (!this.columnRanges.contains(value)) {
							this.columnRanges.add(Integer.valueOf(value));
						}
					}
				}

				tdElement.addAttribute("class", this.getStyleId(this.baseStyle,
						textValue != null && textValue.length() > 0
								? emo.commonkit.font.FontUtils.isWideChar(textValue.charAt(0)) : false));
			} else if (value >= 0) {
				app.format2.CellStyle2 defaultStyle = (app.format2.CellStyle2) this.styleTable2.get(value);
				if ((resolvedContent instanceof Long || resolvedContent instanceof Double) && defaultStyle.italic) {
					if (!defaultStyle.hasAlignment || defaultStyle.hasAlignment && defaultStyle.alignment == 0) {
						int columnIndex = defaultStyle == null ? -1 : this.styleTable.indexOfStyle(defaultStyle);
						if (this.columnRanges == null) {
							this.columnRanges = new Vector<>();
						}

						if (!this.columnRanges.contains(columnIndex)) {
							this.columnRanges.add(Integer.valueOf(columnIndex));
						}
					}
				}

				tdElement.addAttribute("class",
						this.getStyleId(defaultStyle, textValue != null && textValue.length() > 0
								? emo.commonkit.font.FontUtils.isWideChar(textValue.charAt(0)) : false));
			}
		}

		// Widths are written only on row 0 and only for columns listed in columnIndexes. A merged
		// cell sums its spanned widths, so colSpan 2 over widths 64 and 80 gives width 144.
		if (this.currentRow == 0) {
			if (this.columnIndexes == null || this.columnIndexes.length <= 0) {
				return;
			}

			value = 0;
			int lTotalWidth = this.columnIndexes.length;

			while (true) {
				--lTotalWidth;
				if (lTotalWidth < 0) {
					break;
				}

				if (this.columnIndexes[lTotalWidth] == this.currentColumn) {
					value = 0;
					int columnWidth = this.currentColumn;

					for (int lCellWidth = 0; lCellWidth < this.colSpan; ++lCellWidth) {
						columnWidth = this.sheet.getColumnWidthAt(this.currentColumn + lCellWidth);
						value += columnWidth;
					}

					tdElement.addAttribute("width", this.cachedIntString(value));
					break;
				}
			}
		}

	}

	private Element writeHyperlink(Element tdElement, emo.interfaces.spreadsheet.CellData cellData, int styleIndex,
			int hyperlinkAttKey) {
		app.hyperlink.dialog.BorderState lHyperlink = (app.hyperlink.dialog.BorderState) this.currentSheet.getAt(30, hyperlinkAttKey);
		if (lHyperlink != null) {
			Element lLink = tdElement.addElement("a");
			int hyperlinkLocationType = lHyperlink.getLinkType();
			java.lang.String hyperlinkAddress = lHyperlink.getAddress();
			java.lang.String hyperlinkAlt = lHyperlink.getTooltip();
			if (hyperlinkAlt != null && hyperlinkAlt != "") {
				lLink.addAttribute("title", hyperlinkAlt, true);
			}

			int lSeparatorIndex;
			if (hyperlinkLocationType == 1) {
				if (lHyperlink.getTargetType() == 0) {
					// 33 is '!', between the sheet name and the cell reference
					lSeparatorIndex = hyperlinkAddress.lastIndexOf(33);
					if (lSeparatorIndex >= 0) {
						lSeparatorIndex = this.workbook
								.indexOfSheetName(app.hyperlink.dialog.ExternalLinks.normalizeSheetName(
										hyperlinkAddress.substring(0, lSeparatorIndex)))
								+ 1;
						// A result of 0 or less leaves the address as it is, without a leading
						// '#'.
						if (lSeparatorIndex > 0) {
							hyperlinkAddress = new StringBuilder("Sheet").append(lSeparatorIndex)
									.append(this.fileExtension).append("#").append(hyperlinkAddress)
									.toString();
						}
					} else {
						hyperlinkAddress = new StringBuilder("#").append(hyperlinkAddress).toString();
					}
				} else {
					hyperlinkAddress = new StringBuilder("#").append(hyperlinkAddress).toString();
				}
			} else if (hyperlinkLocationType == 3 && !hyperlinkAddress.startsWith("mailto:")) {
				hyperlinkAddress = "mailto:".concat(hyperlinkAddress);
			} else if (hyperlinkLocationType == 0) {
				// The address is lowercased before the scheme test, so "HTTP:" and "http:" are
				// treated alike. A local path is also emitted in lowercase.
				java.lang.String lURL = lHyperlink.getAbsolutePath(this.workbook.getDocument().getBasePath())
						.toLowerCase();
				if (!lURL.startsWith("http:") && !lURL.startsWith("www.")
						&& !lURL.startsWith("ftp://") && !lURL.startsWith("news:")
						&& !lURL.startsWith("javascript:")) {
					lLink.addAttribute("href", "file:///".concat(lURL), false);
					// The span overrides the default link look. It drops the underline when the
					// base style has none, and sets the colour unless it is exactly Color.BLUE.
					// When neither applies, the bare link is returned and cell text goes straight
					// into it.
					if (styleIndex >= 0 && this.baseStyle != null) {
						String lStyleInfo = "";
						if (this.baseStyle.underlineType <= 0) {
							lStyleInfo = "text-decoration:none;";
						}

						if (this.baseStyle.fontColor == null || !this.baseStyle.fontColor.equals(Color.BLUE)) {
							lStyleInfo = lStyleInfo + "color" + ":"
									+ this.colorToString(this.baseStyle.fontColor, "windowtext");
						}

						if (lStyleInfo.length() > 0) {
							Element link1 = lLink.addElement("SPAN");
							link1.addAttribute("STYLE", lStyleInfo);
							return link1;
						}
					}

					return lLink;
				}
			}

			// Script addresses get no href at all, but the link element and its styling span are
			// still written.
			if (!isScriptAddress(hyperlinkAddress)) {
				lLink.addAttribute("href", hyperlinkAddress, true);
			}
			if (styleIndex >= 0 && this.baseStyle != null) {
				String lStyleInfo = "";
				if (this.baseStyle.underlineType <= 0) {
					lStyleInfo = "text-decoration:none;";
				}

				if (this.baseStyle.fontColor == null || !this.baseStyle.fontColor.equals(Color.BLUE)) {
					lStyleInfo = lStyleInfo + "color" + ":"
							+ this.colorToString(this.baseStyle.fontColor, "windowtext");
				}

				if (lStyleInfo.length() > 0) {
					Element lSpan = lLink.addElement("SPAN");
					lSpan.addAttribute("STYLE", lStyleInfo);
					return lSpan;
				}
			}

			return lLink;
		} else {
			return tdElement;
		}
	}

	/**
	 * Returns true only for a javascript or vbscript scheme. Only the text before the first colon
	 * is checked. Characters at or below space are dropped and the rest lowercased, so " Java
	 * Script:x" is read as "javascript". An address with no colon, or a null one, is never treated
	 * as script.
	 */
	private static boolean isScriptAddress(java.lang.String address) {
		if (address == null) {
			return false;
		}
		int colonIndex = address.indexOf(':');
		if (colonIndex < 0) {
			return false;
		}
		StringBuilder scheme = new StringBuilder();
		for (int i = 0; i < colonIndex; i++) {
			char c = address.charAt(i);
			// Dropping control characters and spaces here means padding inside the scheme cannot
			// hide it from the comparison below.
			if (c > ' ') {
				scheme.append(Character.toLowerCase(c));
			}
		}
		java.lang.String schemeText = scheme.toString();
		return schemeText.equals("javascript") || schemeText.equals("vbscript");
	}

    private String writeCell(Element element, Element element2, Object object, int n, CellData cellData, boolean bl) {
        int n2 = ClassTypeMapper.typeIdOfClass(object.getClass());
        CellStyle2 cellStyle2 = (CellStyle2) this.styleTable2.get(n);
        // Outside column layout a missing style falls back to the workbook default, or to a fresh
        // style. Code below this point may still see null only in column layout.
        if (!this.columnLayout && cellStyle2 == null) {
            cellStyle2 = this.workbook.getDefaultStyle();
            if (cellStyle2 == null) {
                cellStyle2 = new CellStyle2(this.workbook.getAppContext());
            }
        }
        Element element3 = element;
        String string = null;
        int n3 = 0;
        if (!bl && cellStyle2 != null) {
            n3 = cellStyle2.alignment;
            if (n3 > 0) {
                // Alignment code 6 is written with the name for code 2. Code 0 means no explicit
                // alignment, and each value type then adds its own default below.
                element2.addAttribute("align", this.horizontalAlignName(n3 == 6 ? 2 : n3));
            }
            if (cellStyle2.wrapText) {
                element2.addAttribute("nowrap", "false");
            }
            // Font, strike, bold, italic and underline elements are nested in that order. Text is
            // then written into the innermost one, and element3 tracks it.
            if (!this.columnLayout) {
                element3 = element.addElement("font");
                // Text and rich-text cells keep a symbol font face so their glyphs are not
                // remapped. All other types use the style's font name.
                if (n2 == -1879048201) {
                    if (cellStyle2.hasFontFace && DocumentFileKit.isSymbolFont(cellStyle2.fontFace)) {
                        element3.addAttribute("face", cellStyle2.fontFace);
                    } else {
                        element3.addAttribute("face", cellStyle2.fontName);
                    }
                } else if (n2 == 995328) {
                    if (cellStyle2.hasFontFace && DocumentFileKit.isSymbolFont(cellStyle2.fontFace)) {
                        element3.addAttribute("face", cellStyle2.fontFace);
                    } else {
                        element3.addAttribute("face", cellStyle2.fontName);
                    }
                } else {
                    element3.addAttribute("face", cellStyle2.fontName);
                }
                Color color = Color.BLACK;
                if (this.baseStyle.hasColor) {
                    color = this.baseStyle.color;
                }
                element3.addAttribute("color", this.colorToString(color, "windowtext"));
                // In the font element, a "[Red]" format turns the text red only when the value's
                // text starts with "-". mso-ignore keeps the palette colour from overriding it.
                if (cellStyle2.hasNumberFormat && cellStyle2.numberFormat != null
                        && cellStyle2.numberFormat.indexOf("[Red]") != -1 && object.toString().startsWith("-")) {
                    element3.addAttribute("color", "#FF0000");
                    element3.addAttribute("style", "mso-ignore:color");
                }
                if (cellStyle2.strikeThrough && cellStyle2.strikeLevel > 0) {
                    element3 = element3.addElement("s");
                }
                if (cellStyle2.bold) {
                    element3 = element3.addElement("B");
                }
                if (cellStyle2.italic) {
                    element3 = element3.addElement("I");
                }
                if (cellStyle2.underline && cellStyle2.underlineStyle != 0) {
                    element3 = element3.addElement("U");
                }
            }
        }
        switch (n2) {
            case -1879048210:
            case -1879048209:
            case -1879048208:
            case -1879048207: {
                // A value equal to zero is written as the empty-cell marker, not as formatted
                // text, unless a border is shown.
                if (!this.hasBorder && ((Number) object).floatValue() - 0.0f == 0.0f) {
                    string = EncodingConstants.EMPTY_CELL;
                } else {
                    string = this.formatNumber(n, object);
                    // turn the formatted value into a percentage when the style asks for one
                    if ((cellStyle2 != null && cellStyle2.formatCategory == 6 || this.baseStyle.formatCategory == 6)
                            && !string.endsWith("%")) {
                        try {
                            // With no dot, leading zeros are stripped and "00%" is appended. If
                            // nothing is left, the value was zero and the result is "0%".
                            if (string.lastIndexOf(".") < 0) {
                                while (string.startsWith("0")) {
                                    string = string.substring(1);
                                }
                                if (string.equals("")) {
                                    string = "0%";
                                } else {
                                    string = string.concat("00%");
                                }
                            } else {
                                // Leading zeros are stripped before the dot is looked up again.
                                // For "0.5" this gives ".5", so the dot sits at index 0 and there
                                // is no integer part.
                                while (string.startsWith("0")) {
                                    string = string.substring(1);
                                }
                                int dot = string.lastIndexOf(".");
                                String integerPart = null;
                                if (dot > 0) {
                                    integerPart = string.substring(0, dot);
                                }
                                // From here on, string holds only the fraction digits. The cases
                                // below depend on how many there are, because two of them move in
                                // front of the new point.
                                string = string.substring(dot + 1);
                                int length = string.length();
                                if (length == 0) {
                                    if (integerPart == null) {
                                        string = "0%";
                                    } else {
                                        string = integerPart.concat("00%");
                                    }
                                } else if (length == 1) {
                                    if (integerPart == null) {
                                        if (string.startsWith("0")) {
                                            string = string.substring(1);
                                        }
                                        string = string.concat("0%");
                                    } else {
                                        string = String.valueOf(integerPart) + string + "0%";
                                    }
                                } else if (length == 2) {
                                    if (integerPart == null) {
                                        if (string.startsWith("0")) {
                                            string = string.substring(1);
                                        }
                                        string = string.concat("%");
                                    } else {
                                        string = String.valueOf(integerPart) + string + "%";
                                    }
                                } else if (integerPart == null) {
                                    String rest = string.substring(2);
                                    string = string.substring(0, 2);
                                    if (string.startsWith("0")) {
                                        string = string.substring(1);
                                    }
                                    string = String.valueOf(string) + "." + rest + "%";
                                } else {
                                    String rest = string.substring(2);
                                    string = string.substring(0, 2);
                                    string = String.valueOf(integerPart) + string + "." + rest + "%";
                                }
                            }
                        } catch (NumberFormatException ignored) {
                            // empty catch block
                        }
                    }
                    // Currency and accounting formatting runs only when the text starts with a
                    // digit. Text that starts with a sign, a space or a symbol is written as
                    // formatNumber returned it.
                    if (string != null && string.trim().length() > 0 && cellStyle2 != null && cellStyle2.hasNumberFormat
                            && string.charAt(0) >= '0' && string.charAt(0) <= '9'
                            && (cellStyle2.formatCategory == 2 || cellStyle2.formatCategory == 3)) {
                        String format = cellStyle2.numberFormat != null ? cellStyle2.numberFormat : "General";
                        String currency = "";
                        // Only the first yen or dollar sign in the format is used, and it is put
                        // in front of the result. With no such sign the prefix is empty.
                        for (int k = 0; k < format.length(); k++) {
                            if (format.charAt(k) == '\u00a5' || format.charAt(k) == '$') {
                                currency = String.valueOf(format.charAt(k));
                                break;
                            }
                        }
                        // A value formatted as exactly "0" is shown as the currency sign followed
                        // by " - ", not as digits.
                        if (!string.equals("0")) {
                            int formatDot = format.indexOf(".");
                            int decimals = 0;
                            int formatLength = format.length();
                            // The number of decimals is the count of '0' characters right after
                            // the format's first dot. For "0.00" it is 2. With no dot, formatDot
                            // is -1 and the count starts at index 0, but that value is only used
                            // below when decimals are padded.
                            for (int k = formatDot + 1; k < formatLength && format.charAt(k) == '0'; k++) {
                                decimals++;
                            }
                            // round to the number of decimals the format shows
                            if (formatDot == -1) {
                                if (ColorParser.isIntegerText(string)) {
                                    string = String.valueOf(Math.round(Integer.parseInt(string)));
                                } else if (!string.contains(",")) {
                                    string = String.valueOf(Math.round(Float.parseFloat(string)));
                                }
                            } else {
                                int valueDot = string.indexOf(".");
                                // Rounding looks only at the first dropped digit. "1.236" with two
                                // decimals has '6' there, so it is cut to "1.23" and 0.01 is
                                // added. Float addition can leave extra digits, and the cut below
                                // removes them.
                                if (decimals < string.substring(valueDot + 1).length()
                                        && string.charAt(valueDot + decimals + 1) > '4') {
                                    String truncated = string.substring(0, valueDot + decimals + 1);
                                    if (truncated.indexOf(".") != -1) {
                                        float parsed = Float.parseFloat(truncated);
                                        float step = 1.0f;
                                        for (int k = 0; k < decimals; k++) {
                                            step /= 10.0f;
                                        }
                                        string = String.valueOf(parsed + step);
                                    }
                                }
                            }
                            // pad or cut the fraction to the format's decimals
                            int fractionDot = string.indexOf(".");
                            if (fractionDot == -1) {
                                if (decimals != 0) {
                                    string = String.valueOf(string) + ".";
                                }
                                for (int k = 0; k < decimals; k++) {
                                    string = String.valueOf(string) + "0";
                                }
                            } else {
                                int fractionLength = string.substring(fractionDot + 1).length();
                                if (fractionLength > decimals) {
                                    for (int k = decimals; k < fractionLength; k++) {
                                        string = string.substring(0, string.length() - 1);
                                    }
                                    if (string.endsWith(".")) {
                                        string = string.substring(0, string.length() - 1);
                                    }
                                } else {
                                    for (int k = fractionLength; k < decimals; k++) {
                                        string = String.valueOf(string) + "0";
                                    }
                                }
                            }
                            string = currency.concat(string);
                        } else {
                            string = currency.concat(" - ");
                        }
                    }
                }
                // x:num always carries the raw value, whatever text is displayed, so the number
                // stays available apart from its formatting.
                element2.addAttribute("x:num", object.toString());
                if (n3 == 0 && !bl) {
                    element2.addAttribute("align", "right");
                }
                this.writeText(element2, element3, cellData, string, cellStyle2, true, bl);
                break;
            }
            case -1879048203: {
                string = ((Boolean) object).toString().toUpperCase();
                if (n3 == 0 && !bl) {
                    element2.addAttribute("align", "center");
                }
                this.writeText(element2, element3, cellData, string, cellStyle2, false, bl);
                break;
            }
            case -1879048201: {
                string = this.addFormattedText(element3, object.toString(), cellStyle2, n);
                this.writeText(element2, element3, cellData, string, cellStyle2, false, bl);
                break;
            }
            // An empty value writes nothing and returns "". The empty-cell marker is used only in
            // column layout for a styled cell with blank formatting.
            case 0: {
                if (cellStyle2 == null) {
                    return "";
                }
                if (this.columnLayout && !bl && cellStyle2.isEmptyStyle()) {
                    string = EncodingConstants.EMPTY_CELL;
                    break;
                }
                return "";
            }
            case 1:
            case 65536:
            case 1703936:
            case 1716224:
            case 1716480:
            case 3080192: {
                string = "";
                ISolidObject iSolidObject = ObjectLayouter.createSheetObject(this.currentSheet, this.sheet,
                        this.styleTable2, cellData, this.currentRow, this.currentColumn, object, n2, false);
                if (iSolidObject != null) {
                    // One writer is created on first use and reset for each later object, so
                    // writer state does not carry over between cells.
                    if (this.colorPalette == null) {
                        this.colorPalette = new BackgroundWriter(1, this.xmlContext, this);
                        this.colorPalette.reset();
                    } else {
                        this.colorPalette.initialize(1, this.xmlContext, this);
                    }
                    if (n2 == 65536) {
                        // forceInline is set for this type only and cleared right after the write,
                        // so later objects are not forced inline.
                        this.colorPalette.forceInline = true;
                    }
                    this.colorPalette.write(this.workbook.getAppContext().isDisplayable(), element3, iSolidObject, true,
                            this.currentRow, this.currentColumn);
                    this.colorPalette.forceInline = false;
                    int shapePointer = iSolidObject.getShapePointer();
                    // A pointer counts as valid only when it is non-negative and not
                    // Integer.MAX_VALUE. Only then is that entry replaced with null in the sheet's
                    // item lists 26 and 48.
                    if (shapePointer >= 0 && shapePointer != Integer.MAX_VALUE) {
                        this.currentSheet.replaceItem(26, shapePointer, null);
                    }
                    int dataPointer = iSolidObject.getDataPointer();
                    if (dataPointer >= 0 && dataPointer != Integer.MAX_VALUE) {
                        this.currentSheet.replaceItem(48, dataPointer, null);
                    }
                }
                break;
            }
            case 995328: {
                string = this.writeRichCell(element2, element3, object, cellStyle2);
                break;
            }
            case 2752512: {
                string = ((ErrorValue) object).getText();
                // In x:err, every '*' in the error text is replaced by '#'. The text that is
                // displayed keeps its original characters.
                element2.addAttribute("x:err", string.replace('*', '#'));
                if (n3 == 0 && !bl) {
                    element2.addAttribute("align", "center");
                }
                this.writeText(element2, element3, cellData, string, cellStyle2, false, bl);
                break;
            }
            case 2883584: {
                SheetStorage strBuffer = (SheetStorage) object;
                boolean bl2 = true;
                // When formulas are displayed, the formula text is written as plain text, and none
                // of the value branches below run.
                if (this.displayFormulas) {
                    string = this.sheet.getObjectText(strBuffer, this.currentRow, this.currentColumn);
                    bl2 = false;
                } else {
                    Object value = strBuffer.getPayload();
                    if (value instanceof Number) {
                        element2.addAttribute("x:num", value.toString());
                        if (n3 == 0) {
                            element2.addAttribute("align", "right");
                        }
                        if (!this.hasBorder && ((Number) value).floatValue() - 0.0f == 0.0f) {
                            if (!bl) {
                                string = EncodingConstants.EMPTY_CELL;
                            } else {
                                string = "";
                            }
                        } else {
                            string = this.formatNumber(n, value);
                        }
                    } else if (value instanceof PictureObject) {
                        string = "";
                        ISolidObject iSolidObject = ObjectLayouter.createSheetObject(this.currentSheet, this.sheet,
                                this.styleTable2, cellData, this.currentRow, this.currentColumn, value, 1703936, true);
                        if (iSolidObject != null) {
                            FormulaToken[] formulaTokenArray = strBuffer.getItems();
                            // A picture result is named from the first token only when there are
                            // at least two tokens and the first one is a string value.
                            if (formulaTokenArray != null && formulaTokenArray.length > 1
                                    && formulaTokenArray[0] instanceof StringToken) {
                                Object tokenValue = ((StringToken) formulaTokenArray[0]).value;
                                if (tokenValue instanceof String) {
                                    iSolidObject.setName((String) tokenValue);
                                }
                            }
                            if (this.colorPalette == null) {
                                this.colorPalette = new BackgroundWriter(1, this.xmlContext, this);
                                this.colorPalette.reset();
                            } else {
                                this.colorPalette.initialize(1, this.xmlContext, this);
                            }
                            this.colorPalette.write(this.workbook.getAppContext().isDisplayable(), element3, iSolidObject,
                                    true, this.currentRow, this.currentColumn);
                            int shapePointer = iSolidObject.getShapePointer();
                            if (shapePointer >= 0 && shapePointer != Integer.MAX_VALUE) {
                                this.currentSheet.replaceItem(26, shapePointer, null);
                            }
                            int dataPointer = iSolidObject.getDataPointer();
                            if (dataPointer >= 0 && dataPointer != Integer.MAX_VALUE) {
                                this.currentSheet.replaceItem(48, dataPointer, null);
                            }
                        }
                    } else if (value != null) {
                        bl2 = false;
                        string = value.toString();
                        if (value instanceof Boolean) {
                            string = string.toUpperCase();
                        }
                        // An error or boolean result is centred only when the style gives no
                        // alignment and bl is false. Booleans are upper-cased either way.
                        if (n3 == 0 && !bl && (value instanceof ErrorValue || value instanceof Boolean)) {
                            if (value instanceof Boolean) {
                                string = string.toUpperCase();
                            }
                            element2.addAttribute("align", "center");
                        } else if (string.length() == 0) {
                            if (!bl) {
                                string = EncodingConstants.EMPTY_CELL;
                            } else {
                                string = "";
                            }
                        } else if (value instanceof DataSeries) {
                            // A data-series result always shows as "#NAME?".
                            string = "#NAME?";
                        } else if (value instanceof SheetViewport) {
                            this.addFormulaAttribute(strBuffer, element2);
                            if (string != null && string.length() > 0) {
                                int lineEnd = string.indexOf(10);
                                int lineStart = 0;
                                // Each line feed becomes a BR element and empty lines add no text.
                                // This branch breaks out early and does not reach writeText.
                                for (; lineEnd != -1; lineEnd = string.indexOf(10, lineStart)) {
                                    String line = string.substring(lineStart, lineEnd);
                                    if (line.length() != 0) {
                                        element3.addText(line, true);
                                    }
                                    element3.addElement("BR");
                                    lineStart = lineEnd + 1;
                                }
                                if (lineStart < string.length()) {
                                    element3.addText(string.substring(lineStart), true);
                                }
                            }
                            break;
                        }
                    }
                }
                if (this.columnLayout) {
                    this.addFormulaAttribute(strBuffer, element2);
                }
                this.writeText(element2, element3, cellData, string, cellStyle2, bl2, bl);
                break;
            }
            default:
                return "";
        }
        return string;
    }

    private String formatNumber(int n, Object object) {
        CellStyle2 cellStyle2 = (CellStyle2) this.styleTable2.get(n);
        // Category 9 bypasses the number formatter and returns the value's own toString text.
        if (cellStyle2 != null && cellStyle2.formatCategory == 9) {
            return object.toString();
        }
        FormatResult formatResult = FormatHelper.forCell(this.sheet, this.currentRow, this.currentColumn);
        // useAltFormat selects the formatter's alternate text over its main text.
        String string = cellStyle2 == null || !cellStyle2.useAltFormat ? formatResult.getText() : formatResult.getAltText();
        return string;
    }

    private String encodeSpaces(String string) {
        // Leading and trailing spaces are trimmed first, so only inner runs are encoded.
        String string2 = string.trim();
        // A run of spaces becomes one span that starts with a single &nbsp;. Each further space
        // adds one more &nbsp;, except every fifth space in the run, which is dropped. "a   b"
        // gives three &nbsp; inside the span.
        String string3 = "<span style='mso-spacerun:yes'>&nbsp;";
        String string5 = "</span>";
        int n = 0;
        String string6 = "";
        int n2 = string2.length();
        for (int i = 0; i < n2; ++i) {
            if (string2.charAt(i) == ' ') {
                if (++n == 1) {
                    string6 = String.valueOf(string6) + string3;
                } else if (n % 5 != 0) {
                    string6 = String.valueOf(string6) + "&nbsp;";
                }
            } else if (string2.charAt(i) == '\u00a5') {
                if (n > 0) {
                    string6 = String.valueOf(string6) + string5 + "&yen;";
                    n = 0;
                } else {
                    string6 = String.valueOf(string6) + "&yen;";
                }
            } else {
                String string7 = this.escapeMarkup(string2.substring(i, i + 1));
                if (n > 0) {
                    string6 = String.valueOf(string6) + string5 + string7;
                    n = 0;
                } else {
                    string6 = String.valueOf(string6) + string7;
                }
            }
        }
        // A space run cannot remain at the end after the trim, but the span is still closed if one
        // is open.
        if (n > 0) {
            string6 = String.valueOf(string6) + string5;
        }
        return string6;
    }

    /**
     * Escapes the five markup characters, including both quote kinds, so the text can also go
     * inside quoted attributes.
     */
    private String escapeMarkup(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Checks the bottom border of the cell above and the right border of the cell to the left. Row
     * 0 and column 0 have no neighbour on that side. The style argument is not read.
     */
    private boolean hasAdjacentBorder(CellStyle2 cellStyle2) {
        int n = 0;
        int n2 = 0;
        if (this.currentRow >= 1) {
            CellStyle2 neighbour = this.sheet.getStyleAt(this.currentRow - 1, this.currentColumn);
            if (neighbour != null && neighbour.hasBottomBorder) {
                n = 1;
            }
        }
        if (this.currentColumn >= 1) {
            CellStyle2 neighbour = this.sheet.getStyleAt(this.currentRow, this.currentColumn - 1);
            if (neighbour != null && neighbour.hasRightBorder) {
                n2 = 1;
            }
        }
        if (n == 0 && n2 == 0) {
            return false;
        }
        return true;
    }

    private void writeText(Element element, Element element2, CellData cellData, String string, CellStyle2 cellStyle2,
            boolean bl, boolean bl2) {
        if (string != null && string.length() != 0) {
            if (!this.columnLayout) {
                int n = string.indexOf(10);
                int n2 = 0;
                for (; n != -1; n = string.indexOf(10, n2)) {
                    String string2 = string.substring(n2, n);
                    if (string2.length() != 0) {
                        element2.addText(string2, true);
                    }
                    element2.addElement("BR");
                    n2 = n + 1;
                }
                if (n2 < string.length()) {
                    element2.addText(string.substring(n2), true);
                }
                return;
            }
            // bl2 writes the text as it is, with no width fitting, spanning or escaping here.
            if (bl2) {
                element2.addText(string);
                return;
            }
            // maxLevel is the total width of the columns this cell spans. Columns past the end of
            // the width array count with the width of the last column.
            this.maxLevel = this.columnWidths[this.currentColumn];
            if (this.colSpan > 1) {
                for (int n = 1; n < this.colSpan; n++) {
                    if (n + this.currentColumn >= this.columnWidths.length) {
                        this.maxLevel += this.columnWidths[this.columnWidths.length - 1];
                    } else {
                        this.maxLevel += this.columnWidths[n + this.currentColumn];
                    }
                }
            }
            if (cellStyle2 == null) {
                if (this.defaultStyle2 == null) {
                    this.defaultStyle2 = new CellStyle2(this.workbook.getAppContext());
                }
                cellStyle2 = this.defaultStyle2;
            }
            if (bl) {
                char[] cArray = string.toCharArray();
                int length = cArray.length;
                int spaces = 0;
                this.textBuffer.setLength(0);
                // keep at most two spaces in a row and skip a space at the very start
                for (int n3 = 0; n3 < length; n3++) {
                    if (cArray[n3] == ' ') {
                        spaces++;
                    } else {
                        spaces = 0;
                    }
                    if (spaces <= 2 && (n3 != 0 || cArray[n3] != ' ')) {
                        this.textBuffer.append(cArray[n3]);
                    }
                }
                this.fitTextWidth(cellStyle2, this.textBuffer.toString());
                Element element3 = element2;
                if (cellStyle2.hasNumberFormat && cellStyle2.numberFormat != null
                        && cellStyle2.numberFormat.indexOf("[Red]") != -1
                        && cellData.getValue().toString().startsWith("-")) {
                    element3 = element2.addElement("font");
                    element3.addAttribute("color", "#FF0000");
                    element3.addAttribute("style", "mso-ignore:color");
                }
                boolean bl3 = true;
                // This condition is read as (text set and category 2) or category 3, so for
                // category 3 the null checks do not apply. The cellStyle2 test is already true
                // here because null was replaced above.
                if ((string != null && cellStyle2 != null && cellStyle2.formatCategory == 2 || cellStyle2.formatCategory == 3)
                        && string.length() > 0 && string.charAt(0) == ' ') {
                    String string2 = string.trim();
                    if (string2.length() > 0 && string2.charAt(0) == '\u00a5') {
                        string2 = "&yen;" + this.escapeMarkup(string2.substring(1));
                    } else {
                        string2 = this.escapeMarkup(string2);
                    }
                    // Currency text that starts with a space is trimmed and escaped by hand. It is
                    // written unescaped afterwards, which is why bl3 is false.
                    string = "<span style='mso-spacerun:yes'></span>".concat(string2);
                    bl3 = false;
                }
                // Strikethrough with superscript or subscript nests the script element inside s.
                // An unknown script type above 2 falls through to the branches below.
                if (cellStyle2.strikeThrough && cellStyle2.strikeLevel > 0) {
                    Element element4 = element3.addElement("s");
                    if (!cellStyle2.hasScript || cellStyle2.scriptType <= 0) {
                        element4.addText(string, bl3);
                        return;
                    }
                    if (cellStyle2.scriptType == 1) {
                        element4.addElement("sup").addText(string, bl3);
                        return;
                    }
                    if (cellStyle2.scriptType == 2) {
                        element4.addElement("sub").addText(string, bl3);
                        return;
                    }
                }
                if (cellStyle2.hasScript && cellStyle2.scriptType > 0) {
                    if (cellStyle2.scriptType == 1) {
                        element3.addElement("sup").addText(string, bl3);
                        return;
                    }
                    if (cellStyle2.scriptType == 2) {
                        element3.addElement("sub").addText(string, bl3);
                        return;
                    }
                } else if (cellStyle2.formatCategory == 11) {
                    element3.addText(this.encodeSpaces(string), false);
                } else if (!bl3) {
                    element3.addText(string, false);
                } else if (BitFlags.needsQuoting(this.textBuffer.toString())) {
                    element3.addText(this.textBuffer.toString());
                } else {
                    element3.addText(this.escapeMarkup(this.textBuffer.toString()), false);
                }
                return;
            }
            if (cellStyle2.wrapText && cellStyle2.alignment != 6) {
                this.addTextWithBreaks(element2, string);
                return;
            }
            if (cellStyle2.plainText) {
                element2.addText(string);
                return;
            }
            if (cellStyle2.alignment == 5) {
                element2.addText(string);
                return;
            }
            if (cellStyle2.alignment == 6) {
                // span the following empty cells that use the same alignment
                int n = 1;
                // Spanning counts the following cells that have alignment 6 and no value. It stops
                // at the first missing cell, and at the first non-matching cell once at least one
                // has joined.
                for (int n4 = this.currentColumn + 1; n4 < this.columnCount; n4++) {
                    CellData cellData2 = this.sheet.getCellObject(this.currentRow, n4);
                    if (cellData2 == null) {
                        break;
                    }
                    int n5 = cellData2.getStyleIndex();
                    CellStyle2 cellStyle24 = (CellStyle2) this.styleTable2.get(n5);
                    if (cellStyle24 == null) {
                        cellStyle24 = this.workbook.getDefaultStyle();
                        if (cellStyle24 == null) {
                            cellStyle24 = new CellStyle2(this.workbook.getAppContext());
                        }
                    }
                    if (cellStyle24.alignment == 6 && cellData2.getValue() == null) {
                        n++;
                    } else if (n > 1) {
                        break;
                    }
                }
                // colspan is only ever widened, never narrowed, if this cell already spans more
                // columns.
                if (n > 1 && n > this.colSpan) {
                    element.addAttribute("colspan", Integer.toString(n));
                    this.styleBuffer.append(';');
                    // The offset 11 is the length of "mso-ignore:". "colspan " is inserted right
                    // after the colon, so an existing mso-ignore list gains one more entry, not a
                    // second property.
                    int n6 = this.styleBuffer.indexOf("mso-ignore".concat(":"));
                    if (n6 > -1) {
                        this.styleBuffer.insert(n6 + 11, "colspan".concat(" "));
                    } else {
                        this.styleBuffer.append("mso-ignore:colspan");
                    }
                    this.colSpan = n;
                }
            } else {
                // The measured width includes charWidth per indent level. With the default of 28
                // and an indent level of 2, 56 is added.
                int n = FontCache.getCompositeFontMetrics(FormatHelper.fontFor(this.sheet, cellStyle2)).stringWidth(string);
                if (cellStyle2.hasIndent && cellStyle2.indentLevel > 0) {
                    n += cellStyle2.indentLevel * this.charWidth;
                }
                // Text that is at least as wide as the spanned columns may claim more columns,
                // except with alignment 2.
                if (this.maxLevel <= n && cellStyle2.alignment != 2) {
                    int n7 = this.countSpannedColumns(n, this.currentColumn, 1);
                    if (n7 > 1 && n7 > this.colSpan) {
                        element.addAttribute("colspan", Integer.toString(n7));
                        this.styleBuffer.append(';');
                        int n8 = this.styleBuffer.indexOf("mso-ignore".concat(":"));
                        if (n8 > -1) {
                            this.styleBuffer.insert(n8 + 11, "colspan".concat(" "));
                        } else {
                            this.styleBuffer.append("mso-ignore:colspan");
                        }
                        this.colSpan = n7;
                    }
                }
                if (this.maxLevel <= n) {
                    // write the part that fits and hide the overflow in a span
                    int n9 = this.fitTextWidth(cellStyle2, string);
                    String string3 = this.textBuffer.toString();
                    if (string3.indexOf(32) == -1 && !BitFlags.needsQuoting(string3)) {
                        element2.addText(this.escapeMarkup(string3), false);
                    } else {
                        element2.addText(string3);
                    }
                    int n10 = string.length();
                    if (n9 < n10) {
                        Element element4 = element2.addElement("SPAN");
                        String string4 = string.substring(n9, n10);
                        if (string4.indexOf(32) == -1 && !BitFlags.needsQuoting(string4)) {
                            element4.addText(this.escapeMarkup(string4), false);
                        } else {
                            element4.addText(string4);
                        }
                        if (this.autoWrap) {
                            element4.addAttribute("STYLE", "display:none");
                        }
                    }
                    return;
                }
            }
            element2.addText(string);
            return;
        }
        // Empty text writes the empty-cell marker only when a neighbour's border touches this
        // cell. A null style writes nothing.
        if (cellStyle2 != null && this.hasAdjacentBorder(cellStyle2)) {
            element.addText(EncodingConstants.EMPTY_CELL);
        }
    }

    /**
     * 决定右侧的格子是否可以进行合并
     * @param currentRow    当前行
     * @param currentColumn 当前列
     * @return 是否可以进行合并操作
     */
    private boolean canMergeRight(int currentRow, int currentColumn) {
        // 16383 is the last column index allowed here, so a cell in that column has nothing to its
        // right to merge with.
        if (currentColumn + 1 > 16383) {
            return false;
        }
        CellStyle2 current, next;
        int styleAt = sheet.resolveIndex(currentRow, currentColumn);
        current = (CellStyle2) styleTable2.get(styleAt);
        CellData nextCell = null;
        nextCell = sheet.getCellObject(currentRow, currentColumn + 1);
        if (nextCell != null) {
            // 右侧单元格已有内容时不能合并
            if (nextCell.getValue() != null) {
                return false;
            }
            next = (CellStyle2) styleTable2.get(sheet.resolveIndex(currentRow, currentColumn + 1));
        } else {
            next = (CellStyle2) styleTable2.get(sheet.resolveIndex(currentRow, currentColumn + 1));
        }
        // A cell listed in column set [1] of this row's entry, on either side of the pair, blocks
        // the merge.
        if (addCommentScript != null && addCommentScript.size() > 0) {
            IntList[] rowData = (IntList[]) addCommentScript.get(currentRow);
            if (rowData != null && (hasMergedRow(rowData[1], currentColumn) || hasMergedRow(rowData[1], currentColumn + 1))) {
                return false;
            }
        }
        // A cell with no style can merge only when the right cell is empty and has no special
        // formatting.
        if (current == null) {
            if ((nextCell == null || nextCell.getValue() == null)
                && !hasSpecialFormat(next)) {
                return true;
            }
            return false;
        }

        // Wrapped text, or horizontalAlign 3, keeps the text inside its own cell.
        if (current.wrapText || current.horizontalAlign == 3) {
            return false;
        }
        if (next == null) {
            if (hasSpecialFormat(current)) {
                return false;
            } else {
                return true;
            }
        }
        // Fill and top and bottom borders must match, or the merged cell would show a break in
        // them.
        if (current.hasPattern != next.hasPattern || current.patternType != next.patternType) {
            return false;
        }
        if (current.topBorder != next.topBorder || current.topBorderColor != next.topBorderColor || current.topBorderWidth != next.topBorderWidth) {
            return false;
        }
        if (current.bottomBorder != next.bottomBorder || current.bottomBorderColor != next.bottomBorderColor || current.bottomBorderWidth != next.bottomBorderWidth) {
            return false;
        }
        // With no border between the two cells the merge is allowed at once.
        if (!(current.hasRightBorder || next.hasLeftBorder)) {
            return true;
        }
        if (current.rightBorder != next.rightBorder || current.rightBorderColor != next.rightBorderColor
            || current.rightBorderWidth != next.rightBorderWidth) {
            return false;
        }

        // A visible left border on the right cell would be lost by merging, so the merge is
        // refused.
        if (next.hasLeftBorder && next.leftBorderColor > -1 && next.leftBorderWidth > 0.0f) {
            return false;
        }
        return true;
    }

    /**
     * Returns true when the style would show up on its own even with no text: wrap, a visible
     * border (color not -1 and width above 0), or a pattern that has an attribute in sheetData.
     */
    private boolean hasSpecialFormat(CellStyle2 style) {
        if (style == null) {
            return false;
        }
        if (style.wrapText) {
            return true;
        }
        if (style.hasRightBorder && style.rightBorderColor != -1 && style.rightBorderWidth > 0.0f) {
            return true;
        }
        if (style.hasLeftBorder && style.leftBorderColor != -1 && style.leftBorderWidth > 0.0f) {
            return true;
        }
        if (style.hasTopBorder && style.topBorderColor != -1 && style.topBorderWidth > 0.0f) {
            return true;
        }
        if (style.hasBottomBorder && style.bottomBorderColor != -1 && style.bottomBorderWidth > 0.0f) {
            return true;
        }
        if (style.hasPattern && style.patternType > 0) {
            if (CellAttributes3.hasAttribute(sheetData, 268435479, style.patternType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits text at '\n' and adds a BR after each piece. Text is added in the unformatted mode
     * only when the piece has no space and needs no quoting.
     */
    private void addTextWithBreaks(Element cellElement, String displayedText) {
        // 10 is the character code of '\n'.
        int searchStart = 10;
        int newlineIndex = displayedText.indexOf(searchStart);

        if (newlineIndex < 0) {
            if (displayedText.indexOf(32) == -1 && !BitFlags.needsQuoting(displayedText)) {
                cellElement.addText(displayedText, false);
            } else {
                cellElement.addText(displayedText);
            }

            return;
        }

        // The index is moved past the newline after the substring is taken, so the next search
        // starts after it.
        String line = displayedText.substring(0, newlineIndex++);

        if (line.indexOf(32) == -1 && !BitFlags.needsQuoting(line)) {
            cellElement.addText(line, false);
        } else {
            cellElement.addText(line);
        }

        cellElement.addElement("BR");

        for (;;) {
            searchStart = newlineIndex;
            newlineIndex = displayedText.indexOf('\n', searchStart);

            if (newlineIndex < 0) {
                line = displayedText.substring(searchStart);

                if (line.indexOf(32) == -1 && !BitFlags.needsQuoting(line)) {
                    cellElement.addText(line, false);
                } else {
                    cellElement.addText(line);
                }

                break;
            }

            line = displayedText.substring(searchStart, newlineIndex);

            if (line.indexOf(32) == -1 && !BitFlags.needsQuoting(line)) {
                cellElement.addText(line, false);
            } else {
                cellElement.addText(line);
            }

            cellElement.addElement("BR");
            newlineIndex++;
        }
    }

    // 将符号字体私有区的字符(U+F020-U+F0FF)映射回单字节范围
    private String decodePrivateUse(String text) {
        if (text == null || text.length() == 0) {
            return text;
        }

        int start = 61472;
        int end = 61695;
        int offset = 61440;
        // textBuffer is shared with fitTextWidth, so the result has to be copied out with toString
        // before the buffer is used again.
        textBuffer.setLength(0);

        int length = text.length();

        for (int i = 0; i < length; i++) {
            char ch = text.charAt(i);

            if (ch >= start && ch <= end) {
                ch -= offset;
            }

            textBuffer.append(ch);
        }

        return textBuffer.toString();
    }

    /**
     * Adds columns to the right one at a time while merging is allowed and width is still missing.
     * It returns the total span and adds each column's width to maxLevel.
     */
    private int countSpannedColumns(int remainingWidth, int startCol, int spanCount) {
        if (canMergeRight(currentRow, startCol)) {
            int colWidth;

            // Columns past the width array use the sheet's default width.
            if (startCol >= columnWidths.length) {
                colWidth = sheet.getDefaultColumnWidth();
            } else {
                colWidth = columnWidths[startCol];
            }

            remainingWidth -= colWidth;
            maxLevel += colWidth;
            spanCount++;

            if (remainingWidth > 0) {
                startCol++;
                spanCount = countSpannedColumns(remainingWidth, startCol, spanCount);
            }
        }

        if (spanCount > 1) {
            // The column after the last one absorbed is recorded in cellValues only when the span
            // grows past the current colSpan.
            if (spanCount > colSpan) {
                if (cellValues == null) {
                    cellValues = new Vector();
                }

                cellValues.add(Integer.valueOf(startCol + 1));
            }
        }

        return spanCount;
    }

    private String addFormattedText(Element cellElement, String displayedText,
                                    CellStyle2 style, int xfIndex) {
        // Returns the text still left to add, or null once the text has been placed inside s, sup
        // or sub. baseStyle must not be null.
        cellElement.setIgnoreFormat(true);

        if (style == null) {
            return displayedText;
        }

        if (style.forceText) {
            cellElement.addAttribute("x:str", "\'" + displayedText, true);
        }

        if (((style.strikeout && style.strikeoutType > 0) ||
             (baseStyle.strikeout && baseStyle.strikeoutType > 0))) {
            Element s = cellElement.addElement("s");

            if ((style.script && style.scriptType > 0) ||
                (baseStyle.script && baseStyle.scriptType > 0)) {
                if (style.scriptType == 1 ||
                    baseStyle.scriptType == 1) {
                    Element sup = s.addElement("sup");
                    sup.addText(displayedText);
                    return null;
                } else if (style.scriptType == 2 ||
                           baseStyle.scriptType == 2) {
                    Element sub = s.addElement("sub");
                    sub.addText(displayedText);
                    return null;
                }
            } else {
                s.addText(displayedText);
                return null;
            }
        }

        if ((style.script && style.scriptType > 0) ||
            (baseStyle.script && baseStyle.scriptType > 0)) {
            if (style.scriptType == 1 ||
                baseStyle.scriptType == 1) {
                Element sup = cellElement.addElement("sup");
                sup.addText(displayedText);
                displayedText = null;
            } else if (style.scriptType == 2 ||
                       baseStyle.scriptType == 2) {
                Element sub = cellElement.addElement("sub");
                sub.addText(displayedText);
                displayedText = null;
            }
        }

        return displayedText;
    }

    private String writeRichCell(Element tableRowElement, Element cellElement,
                                 Object cellTextObject, CellStyle2 style) {
        // When there are no runs, or every run is empty, the plain trimmed text is returned
        // without any markup.
        boolean invisible = (style != null) ? style.hidden : false;

        cellElement.setIgnoreFormat(true);

        RowSpanElement textObj = (RowSpanElement) cellTextObject;
        String displayedText = SheetUtils.getTrimmedText(textObj);

        if (style != null && style.forceText) {
            cellElement.addAttribute("x:str", "\'" + displayedText, true);
        }

        TextRun[] runs = colorMap.getRuns(textObj);

        int runCount = runs.length;
        int totalTextLength = 0;

        for (int i = runCount - 1; i >= 0; i--) {
            totalTextLength += colorMap.getRunLength(runs[i]);
        }

        if (totalTextLength <= 0) {
            return displayedText;
        }

        long currentIndex = runs[0].getStart(colorMap);

        int cellWidth = sheet.getTextWidth(currentRow, currentColumn, false);

        // A width above 2^30 from the first measurement is treated as out of range, so the text
        // width is measured again with the flag set to true.
        if (cellWidth > 1073741824) {
            cellWidth = sheet.getTextWidth(currentRow, currentColumn, true);
        }

        // Indent widens the measured text by indentLevel character widths, e.g. level 2 with
        // charWidth 28 adds 56.
        if ((style != null) && (style.indent) && (style.indentLevel > 0)) {
            cellWidth += style.indentLevel * this.charWidth;
        }

        // maxLevel starts as the width of the current column plus every column already spanned;
        // columns past the width array reuse the last known width.
        this.maxLevel = this.columnWidths[currentColumn];

        if (this.colSpan > 1) {
            for (int i = 1; i < this.colSpan; i++) {
                if (i + this.currentColumn >= this.columnWidths.length) {
                    this.maxLevel += this.columnWidths[(this.columnWidths.length - 1)];
                } else {
                    this.maxLevel += this.columnWidths[(i + this.currentColumn)];
                }
            }
        }

        int currentColSpan = 1;

        // Widening applies only when expandColumns is set and the text is wider than the columns
        // it already has; the surplus width is what countSpannedColumns has to absorb.
        if ((expandColumns) && (cellWidth > this.maxLevel)) {
            currentColSpan = countSpannedColumns(cellWidth - this.maxLevel, this.currentColumn, 1);
        }

        if (currentColSpan > 1) {
            // A hidden cell still widens when its horizontalAlign is 6.
            if ((!invisible) || (invisible) && (style.horizontalAlign == 6)) {
                // The colspan attribute and the mso-ignore entry are written only when the new
                // span is wider than the span already recorded for this cell.
                if (currentColSpan > this.colSpan) {
                    tableRowElement.addAttribute("colspan", Integer.toString(currentColSpan));

                    styleBuffer.append(';');
                    String ignore = "mso-ignore";
                    String colSpan = "colspan";
                    // An existing "mso-ignore:" entry gets "colspan " inserted right after its 11
                    // characters; otherwise a new "mso-ignore:colspan" entry is appended.
                    int index = styleBuffer.indexOf(ignore + ":");

                    if (index > -1) {
                        styleBuffer.insert(index + 11, colSpan + " ");
                    } else {
                        styleBuffer.append(ignore + ":" + colSpan);
                    }

                    if (currentColSpan > this.colSpan) {
                        this.colSpan = currentColSpan;
                    }
                }
            }
        }

        boolean spanAdded = false;

        // The loop counter runs once per character of total run length, but currentIndex moves a
        // whole run at a time. Later passes can land on the same run again when runs are longer
        // than one character.
        for (int i = 0; i < totalTextLength; i++) {
            TextRun textRun = this.colorMap.getLeafElement(currentIndex);
            boolean isFinal = i == totalTextLength - 1;
            String enter = getSingleCharText(textRun, isFinal);

            if ((enter == null) || (enter.length() == 0)) {
                currentIndex += textRun.getLength(this.colorMap);
            } else {
                int textLength = enter.length();
                CellStyle2 runStyle = null;
                runStyle = buildCellFont(this.cursor, textRun.getCellRef(), FontUtils.isCjkChar(enter.charAt(0)));

                // Font objects are rebuilt with fontSize so that the class lookup and the width
                // measurement both use the run's own size.
                runStyle.font = new FamilyFont(runStyle.font.getFontName(), runStyle.font.getStyle(), runStyle.fontSize);
                runStyle.asianFont = new FamilyFont(runStyle.asianFont.getFontName(), runStyle.asianFont.getStyle(), runStyle.fontSize);
                String fontClass = getFontId(runStyle);

                // After overflow has started, every later run goes inside the hidden SPAN, because
                // cellElement now points at that SPAN.
                if (spanAdded) {
                    Element fontElement = cellElement.addElement("font");
                    addRunElement(fontElement, enter, fontClass, runStyle, true, invisible);
                } else if ((invisible) || ((style != null) && (style.horizontalAlign == 5))) {
                    Element fontElement = cellElement.addElement("font");
                    addRunElement(fontElement, enter, fontClass, runStyle, true, invisible);
                } else {
                    int hideRest = 0;
                    // fitTextWidth leaves the fitted prefix in textBuffer and reduces maxLevel by
                    // the width it used, so each run is measured against the space still left.
                    int charsFitted = fitTextWidth(runStyle, enter);
                    Element fontElement = cellElement.addElement("font");

                    // Under alignment 3 a run that does not fit, or is blank, is not written
                    // visibly. The whole run goes into the hidden part instead.
                    if ((invisible) || (style != null) && (style.horizontalAlign == 3)) {
                        if (charsFitted >= textLength && enter.trim().length() != 0) {
                            addRunElement(fontElement, this.textBuffer.toString(), fontClass, runStyle, true, invisible);
                        } else {
                            hideRest = 1;
                        }
                    } else {
                        addRunElement(fontElement, this.textBuffer.toString(), fontClass, runStyle, true, invisible);
                    }

                    if ((charsFitted < textLength) || (hideRest != 0)) {
                        spanAdded = true;
                        Element outerElement = cellElement;
                        Element spanElement = cellElement.addElement("SPAN");
                        // From here on cellElement is the hidden SPAN, so the rest of the text is
                        // placed in it rather than shown.
                        cellElement = spanElement;
                        Element fontElement2 = spanElement.addElement("font");
                        spanElement.addAttribute("STYLE", "display:none");

                        // Under alignment 3 the text is split from its end: the last charsFitted
                        // characters stay visible and the leading part is hidden. The method then
                        // returns at once.
                        if ((invisible) || ((style != null) && (style.horizontalAlign == 3))) {
                            addRunElement(fontElement2, displayedText.substring(0, displayedText.length() - charsFitted), fontClass, runStyle, true, invisible);
                            Element fontElement3 = outerElement.addElement("font");
                            addRunElement(fontElement3, displayedText.substring(displayedText.length() - charsFitted, displayedText.length()), fontClass, runStyle, true, invisible);
                            return displayedText;
                        }

                        addRunElement(fontElement2, enter.substring(charsFitted, textLength), fontClass, runStyle, true, invisible);
                    }
                }

                currentIndex += textRun.getLength(this.colorMap);
            }
        }

        return displayedText;
    }

    /**
     * 返回文本段的内容,去掉末尾的回车符
     *
     * @param run     文本段
     * @param enter   是否为最后一段,是则同时去掉末尾的换行符
     * @return String 非文本段时为null
     */
    private String getSingleCharText(TextRun run, boolean enter) {
        String text = null;
        int length;
        char[] chars = null;

        if (run.getSubType() == 1) {
            chars = run.getText().toCharArray();
            length = chars.length;

            if (chars[(length - 1)] == '\r') {
                length = length - 1;
            } else if (enter) {
                if (chars[(length - 1)] == '\n') {
                    length--;
                }
            }

            text = String.valueOf(chars, 0, length);
        }

        return text;
    }

    private void addRunElement(Element fontElement, String enter, String fontClass,
                               CellStyle2 runStyle, boolean applyClass, boolean splitLines) {
        // A run made of only a newline becomes a single BR, with no class and no text.
        if (String.valueOf('\n').equals(enter)) {
            fontElement.addElement("BR");
            return;
        }

        if (applyClass) {
            fontElement.addAttribute("class", fontClass);
        }

        if (runStyle.strikeout && runStyle.strikeoutType > 0) {
            Element strikeElement = fontElement.addElement("s");

            if (runStyle.script && runStyle.scriptType == 1) {
                Element supElement = strikeElement.addElement("sup");

                if (splitLines) {
                    addTextLines(supElement, enter, true);
                } else {
                    supElement.addText(decodePrivateUse(enter));
                }
            } else if (runStyle.script && runStyle.scriptType == 2) {
                Element subElement = strikeElement.addElement("sub");

                if (splitLines) {
                    addTextLines(subElement, enter, true);
                } else {
                    subElement.addText(decodePrivateUse(enter));
                }
            } else {
                if (splitLines) {
                    addTextLines(strikeElement, enter, true);
                } else {
                    strikeElement.addText(decodePrivateUse(enter));
                }
            }
        }

        // With both strikeout and script set, the text is written only once, inside the s element.
        if (runStyle.script && !runStyle.strikeout) {
            if (runStyle.scriptType == 1) {
                Element supElement = fontElement.addElement("sup");

                if (splitLines) {
                    addTextLines(supElement, enter, true);
                } else {
                    supElement.addText(decodePrivateUse(enter));
                }
            } else if (runStyle.scriptType == 2) {
                Element subElement = fontElement.addElement("sub");

                if (splitLines) {
                    addTextLines(subElement, enter, true);
                } else {
                    subElement.addText(decodePrivateUse(enter));
                }
            }
        }

        if (!runStyle.strikeout && !runStyle.script) {
            if (enter.indexOf(32) != -1) {
                // Text with spaces is added in the unformatted mode only when no class is applied,
                // it is not all spaces, and it needs no quoting.
                if (!isAllSpaces(enter) && !applyClass &&
                    !BitFlags.needsQuoting(enter)) {
                    if (splitLines) {
                        addTextLines(fontElement, enter, false);
                    } else {
                        fontElement.addText(decodePrivateUse(enter), false);
                    }
                } else {
                    if (splitLines) {
                        addTextLines(fontElement, enter, true);
                    } else {
                        fontElement.addText(decodePrivateUse(enter));
                    }
                }
            } else {
                if (splitLines) {
                    addTextLines(fontElement, enter, true);
                } else {
                    fontElement.addText(decodePrivateUse(enter));
                }
            }
        }
    }

    /**
     * 添加文本内容,遇到换行符时插入BR
     *
     * @param cfont 所在的font标记
     * @param c     添加的文本
     * @param iv    是否按默认方式添加文本
     */
    private void addTextLines(Element cfont, String c, boolean iv) {
        int index = 0;

        if (c.indexOf('\n', index) < 0) {
            if (iv) {
                cfont.addText(decodePrivateUse(c));
            } else {
                cfont.addText(decodePrivateUse(c), false);
            }

            return;
        }

        for (;;) {
            int start = index;
            index = c.indexOf('\n', start);

            if (index < 0) {
                String line = c.substring(start);

                if (line == null || line.length() <= 0) {
                    break;
                }
                if (iv) {
                    cfont.addText(decodePrivateUse(line));
                } else {
                    cfont.addText(decodePrivateUse(line), false);
                }

                break;
            }

            String line = c.substring(start, index);

            if (line != null && line.length() > 0) {
                if (iv) {
                    cfont.addText(decodePrivateUse(line));
                } else {
                    cfont.addText(decodePrivateUse(line), false);
                }
            }

            cfont.addElement("BR");
            index++;
        }
    }

    /**
     * Returns false for null or empty text and true only when every character is a space.
     */
    private boolean isAllSpaces(String text) {
        boolean result = false;
        int ch;

        if (text == null || text.length() <= 0) {
            return result;
        }
        for (int i = text.length() - 1; i >= 0; i--) {
            ch = text.charAt(i);

            if (ch != 32) {
                return result;
            }
        }

        result = true;

        return result;
    }

    /**
     * Returns how many characters fit in maxLevel, stopping at the first character that would go
     * past it. Surrogate pairs are kept together in textBuffer. maxLevel is reduced only when the
     * whole string fits.
     */
    private int fitTextWidth(CellStyle2 nullMode, String textContent) {
        CompositeFontMetrics metrics = FontCache.getCompositeFontMetrics(FormatHelper.getFont(sheet, nullMode));

        textBuffer.setLength(0);

        int accumulatedWidth = 0;
        int contentLength = textContent.length();

        for (int i = 0; i < contentLength; i++) {
            char character = textContent.charAt(i);

            accumulatedWidth += metrics.charWidth(character);

            if (accumulatedWidth > maxLevel) {
                return i;
            }

            textBuffer.append(character);

            if ((Character.isHighSurrogate(character)) && (i + 1 < contentLength)) {
                char nextChar = textContent.charAt(i + 1);

                if (Character.isLowSurrogate(nextChar)) {
                    i++;
                    textBuffer.append(nextChar);
                }
            }
        }

        maxLevel -= accumulatedWidth;
        return contentLength;
    }

    private void addFormulaAttribute(SheetStorage cellData, Element cellElement) {
        String formula = null;

        // Storage size 2 means an array formula and size 3 writes no formula. The text is written
        // raw only when it has a space and no double quote.
        switch (cellData.getSize()) {
        case 2:
            addArrayFormula(cellData, cellElement);

            break;
        case 3:
            break;
        default:
            formula = sheet.getFormulaText(cellData, currentRow, currentColumn);

            if (formula == null) {
                break;
            }

            if (formula.indexOf(32) != -1 && formula.indexOf(34) == -1) {
                cellElement.addAttribute("x:fmla", formula);
            } else {
                cellElement.addAttribute("x:fmla", formula, true);
            }

            break;
        }
    }

    private void addArrayFormula(SheetStorage cellData, Element cellElement) {
        CellRange anchor = findAnchorAt(currentRow, currentColumn);

        if (anchor == null) {
            return;
        }

        int anchorRow = anchor.getStartRow();
        int anchorColumn = anchor.getStartColumn();

        // Only the top-left cell of an array range carries the range and the formula.
        if (currentRow - anchorRow != 0 || currentColumn - anchorColumn != 0) {
            return;
        }

        cellElement.addAttribute("x:arrayrange",
                                 SheetUtils.getRangeText(anchorColumn,
                                                         anchorRow, anchor.getEndColumn(), anchor.getEndRow()));

        String formula = sheet.getFormulaText(cellData, currentRow, currentColumn);
        // The first and last characters of the formula text, the enclosing pair, are removed.
        String formulaContent = formula.substring(1, formula.length() - 1);

        if (formulaContent.indexOf(32) != -1 && formulaContent.indexOf(34) == -1) {
            cellElement.addAttribute("x:fmla", formulaContent);
        } else {
            cellElement.addAttribute("x:fmla", formulaContent, true);
        }
    }

    /**
     * Loads the array-formula ranges stored under key 213. When the count is 0, anchors stays
     * null.
     */
    protected void loadAnchors(DoorData sheetData) {
        anchors = null;

        int count = sheetData.getFlags(213);

        if (count == 0) {
            return;
        }

        anchors = new CellRange[count];

        Object[] array = sheetData.getRow(213);

        for (int i = count - 1; i >= 0; i--) {
            anchors[i] = (CellRange) array[i];
        }
    }

    private CellRange findAnchorAt(int row, int column) {
        if (anchors == null) {
            return null;
        }

        // The scan runs from the last range to the first, so where ranges overlap the one later in
        // the array wins.
        for (int i = anchors.length; --i >= 0;) {
            CellRange range = anchors[i];

            if (range != null) {
                if (row < range.getFirstRow() || row > range.getLastRow() ||
                    column < range.getFirstColumn() || column > range.getLastColumn()) {
                    continue;
                }

                return range;
            }
        }

        return null;
    }

    private void initStyles() {
        int count = this.sheetData.getCount(268435484);
        // Both tables are sized at about 4/3 of the count, and style indices are 1-based. Only
        // styles that exist get a "styleN" entry in borderCache; the rest map to a fresh default
        // style.
        styleTable2 = new IntObjectTable(count * 4 / 3 + 1);
        borderCache = new IntObjectTable(count * 4 / 3 + 1);

        for (int i = 1; i <= count; i++) {
            if (sheetData.getAttrs(268435484, i) != null) {
                CellStyle2 style = this.styleTable.styleAt(i);

                if (style != null) {
                    styleTable2.put(i, style.clone());
                    borderCache.put(i, new StringBuilder("style").append(i).toString());
                } else {
                    styleTable2.put(i, new CellStyle2(this.workbook.getAppContext()));
                }
            } else {
                styleTable2.put(i, new CellStyle2(this.workbook.getAppContext()));
            }
        }
    }

    /**
     * 输出并写入到css文件中
     */
    private void writeStylesheet(HTMLWriter writer, String path) {
        FileOutputStream fos;
        Document doc;
        Element styleRoot;

        try {
            doc = DocumentHelper.createDocument();

            if (doc.getRootElement() == null) {
                doc.addElement("");
            }

            styleRoot = doc.getRootElement();

            writeStyleDefinitions(styleRoot);

            styleBuffer.setLength(0);
            styleBuffer.append(path);
            styleBuffer.append(File.separator);
            styleBuffer.append("stylesheet");
            styleBuffer.append(".css");

            fos = new FileOutputStream(styleBuffer.toString());

            writer.setOutputStream(fos);
            writer.getOutputFormat().setCSS(true);
            writer.write(doc);

            doc.clearContent();
            doc = null;
            fos.close();
            fos = null;
            writer.getOutputFormat().setCSS(false);
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }
    }

    private void writeStyleDefinitions(Element styleRoot) {
        //br
        Element brElement = styleRoot.addIFElement("BR", (short) 20);
        DefaultIValue brStyleValue = createPlacementValue();
        brElement.add(new CompoundAttribute("**", brStyleValue));

        //table
        Element tableElement = styleRoot.addIFElement("table", (short) 20);
        DefaultIValue tableStyleValue = createWordWrapValue();
        tableElement.add(new CompoundAttribute("**", tableStyleValue));

        CellStyle2 defaultStyle = workbook.getDefaultStyle();

        if (defaultStyle == null) {
            defaultStyle = new CellStyle2(workbook.getAppContext());
        }

        //style0
        Element style0Element = styleRoot.addIFElement(".".concat("style").concat("0"), (short) 20);
        DefaultIValue style0Value = createCellStyle(defaultStyle, true, true);
        style0Value.addAttribute("mso-protection", "locked visible");
        style0Element.add(new CompoundAttribute("**", style0Value));

        //td
        Element tdElement = styleRoot.addIFElement("td", (short) 20);
        DefaultIValue tdStyleValue = createCellStyle(defaultStyle, true, true);
        // td inherits from style0. When comment data is present, padding is also set to zero.
        tdStyleValue.addAttribute("mso-style-parent", "style".concat("0"));

        if (addCommentScript != null) {
            tdStyleValue.addAttribute("padding", "0px");
        }

        tdElement.add(new CompoundAttribute("**", tdStyleValue));

        //font0
        Element font0Element = styleRoot.addIFElement(".font0", (short) 20);
        DefaultIValue font0StyleValue = createCellStyle(defaultStyle, true, false);
        font0Element.add(new CompoundAttribute("**", font0StyleValue));

        //所有字体
        int fontCount = (fontList != null) ? fontList.size() : 0;

        // Font classes are numbered from 1, because font0 is the default style. Style classes work
        // the same way, since style0 is the default.
        for (int i = 0; i < fontCount; i++) {
            Element fontElement = styleRoot.addIFElement(".font".concat(Integer.toString(i + 1)), (short) 20);
            DefaultIValue fontStyleValue = createCellStyle((CellStyle2) fontList.elementAt(i), true, false);
            fontElement.add(new CompoundAttribute("**", fontStyleValue));
        }

        //所有单元格格式
        int styleCount = (cellStyles != null) ? cellStyles.size() : 0;

        for (int i = 0; i < styleCount; i++) {
            Element styleElement = styleRoot.addIFElement(".style".concat(Integer.toString(i + 1)), (short) 20);
            DefaultIValue styleValue = createCellStyle((CellStyle2) cellStyles.elementAt(i), true, true);
            styleElement.add(new CompoundAttribute("**", styleValue));
        }

    }

    private DefaultIValue createPlacementValue() {
        DefaultIValue styleValue = new DefaultIValue(true);
        styleValue.setEscapeText(false);
        styleValue.setQuoteStrategy(2);

        styleValue.addAttribute("mso-data-placement", "same-cell");

        return styleValue;
    }

    private DefaultIValue createWordWrapValue() {
        DefaultIValue styleValue = new DefaultIValue(true);
        styleValue.setEscapeText(false);
        styleValue.setQuoteStrategy(2);

        styleValue.addAttribute("word-wrap", "break-word");

        return styleValue;
    }

    /**
     * Horizontal alignment
     *
     * @param alignment The alignment constant
     * @return The name of the alignment
     */
    private String horizontalAlignName(int alignment) {
        // Alignment 0 and any unknown value fall back to "General".
        String name = "General";

        switch (alignment) {
        case 1:
            name = "left";
            break;
        case 2:
            name = "center";
            break;
        case 3:
            name = "right";
            break;
        case 4:
            name = "fill";
            break;
        case 5:
            name = "justify";
            break;
        case 6:
            name = "center-across";
            break;
        case 7:
            name = "121";
            break;
        }
        return name;
    }

    /**
     * Convert vertical alignment into a name
     *
     * @param alignment The alignment constant
     * @return The name of the alignment
     */
    private String verticalAlignName(int alignment) {
        // Unknown values fall back to "middle", the same as value 1.
        String name = "middle";
        switch (alignment) {
        case 0:
            name = "top";
            break;
        case 1:
            name = "middle";
            break;
        case 2:
            name = "bottom";
            break;
        case 3:
            name = "justify";
            break;
        }
        return name;
    }

    /**
     * Get the underline style name
     *
     * @param style The underline style
     * @return The name of the underline style
     */
    private String underlineStyleName(int style) {
        String name = null;
        // Every value other than 3, including 0 and unknown ones, maps to "single". Callers skip
        // style 0 before they get here.
        switch (style) {
        case 2:
            name = "single";
            break;
        case 3:
            name = "double";
            break;
        default:
            name = "single";
            break;
        }
        return name;
    }

    /**
     * Get the border style name
     *
     * @param border The border style
     * @return The name of the border style
     */
    private String borderStyleName(int border) {
        // Unknown styles, including 0, render as "solid".
        String name = "solid";
        switch (border) {
        case 1:
            name = "hairline";
            break;
        case 2:
            name = "dotted";
            break;
        case 3:
            name = "dashed";
            break;
        case 4:
            name = "dot-dash";
            break;
        case 5:
            name = "dot-dot-dash";
            break;
        case 6:
        case 18:
            name = "double";
            break;
        }
        return name;
    }

    /**
     * Get the border width name
     *
     * @param border The border style
     * @param width The width of the border
     * @return The name of the border width
     */
    private String borderWidthName(int border, float width) {
        // Styles 6 and 18 are the double styles (see borderStyleName) and are always written as
        // 2.0pt, whatever width is given.
        if (border == 6 || border == 18) {
            return "2.0pt";
        }
        // The exact widths 1, 1.5 and 2.25 map to fixed point names. Any other width is written as
        // is, e.g. 0.75 becomes "0.75pt".
        if (width == 1) {
            return "0.5pt";
        }
        if (width == 1.5f) {
            return "1.0pt";
        }
        if (width == 2.25f) {
            return "1.5pt";
        }
        // In compatibility mode, widths below 1 are raised to 1.0pt, so 0.75 gives "1.0pt" instead
        // of "0.75pt".
        if (AppContext2.compatibilityMode && width < 1) {
            return "1.0pt";
        }
        return Float.toString(width).concat("pt");
    }

    /**
     * Get the border color name
     *
     * @param color The border color
     * @return The name of the border color
     */
    private String borderColorName(Color color) {
        return color != null ? colorToString(color, "windowtext") : "windowtext";
    }

    /**
     * Register a color and get a palette entry
     *
     * @param rgb The RGB value of the color
     * @return The registered color index
     */
    public int registerColor(int rgb) {
        // Mask out the high byte of the RGB
        rgb &= 0xFFFFFF;

        int index = -1;

        // Loop through the default color set
        for (int i = 8; i < defaultColorIndex; i++) {
            if ((NamedColorSet.DEFAULT_COLORS2[i].getRGB() & 0xFFFFFF) == rgb) {
                index = i;
                break;
            }
        }

        // Check the index was not found previously
        if (index == -1) {
            // Loop through the colors registered above the next free index
            for (int i = defaultColorIndex + 1; i < 64; i++) {
                // Get the color under the index
                Color defaultColor = palette[i - 8];

                // Check the color value and match
                if (defaultColor != null && (defaultColor.getRGB() & 0xFFFFFF) == rgb) {
                    index = i;
                    break;
                }
            }
        }

        // Check the color was found
        if (index == -1) {
            // Check that any colors remain
            if (defaultColorIndex < 8) {
                // No free entry is left, so the last palette entry is overwritten
                palette[55] = new Color(rgb & 0xFFFFFF);

                // Return the index of the color
                return 55;
            } else {
                // Store the color and index
                palette[defaultColorIndex - 8] = new Color(rgb & 0xFFFFFF);
                // Example: with defaultColorIndex at 63, a new color goes into palette[55], slot
                // 63 is recorded, and 63 - 8 = 55 is returned.
                index = defaultColorIndex;
                defaultColorIndex--;

                // Move on to the next free entry
                while (defaultColorIndex > 7
                        && palette[defaultColorIndex - 8] != null) {
                    defaultColorIndex--;
                }
            }
        }
        // Check that the color has not been assigned yet
        else if (palette[index - 8] == null) {
            // Register the found color
            palette[index - 8] = new Color(rgb & 0xFFFFFF);
        }

        // Return the modified index
        return (index - 8);
    }

    /**
     * Return a cached integer string
     *
     * @param i The intger to cache
     * @return The internally cached string or a new one
     */
    private String cachedIntString(int i) {
        // Entries are never removed before dispose(), so the cache grows by one string for each
        // distinct integer asked for.
        String text = (String) cacheTable.get(i);

        if (text == null) {
            text = Integer.toString(i);
            cacheTable.put(i, text);
        }
        return text;
    }

    /**
     * Return the color as a name
     *
     * @param color The color to resolve
     * @param fallback The name used when no color is given
     * @return The string representing the color
     */
    private String colorToString(Color color, String fallback) {
        // Check the color
        if (color == null) {
            return fallback;
        }

        // Query a cached color name
        String name = (String) colorNames.get(color);

        // Check a color name was resolved
        if (name == null) {
            // Resolve the color name and cache it
            name = ColorParser.toCss(color, fallback);
            colorNames.put(color, name);
        }

        // Return the resolved name
        return name;
    }

    /**
     * Resolve and cache the background color of the given style
     *
     * @param style The style whose fill is resolved
     * @return The background color, or null
     */
    private Color getBackgroundColor(CellStyle2 style) {
        // Check the current cache
        if (colorCache == null) {
            colorCache = new HashMap();
        }

        // Return the index
        int index = style.backgroundIndex;
        // Only colors that were actually resolved are cached. Other fill types and alignments
        // return null without caching and are looked up again on every call.
        Color key = (Color) colorCache.get(index);

        // Check a color was found
        if (key != null) {
            return key;
        }

        // Query the fill type
        int fillType = CellAttributes3.getFillType(sheetData, 268435479, index);

        // Check the fill type
        if (fillType == -1) {
            // Resolve the background color and cache it
            key = CellAttributes3.getFillColor(sheetData, 268435479, index);
            colorCache.put(index, key);
        } else if (fillType == 0) {
            int align = CellAttributes3.getFillKind(sheetData, 268435479, index);

            // With fill type 0, only alignments 0 and 1 give a top color. Any other alignment
            // yields null.
            if (align == 0 || align == 1) {
                // Get the top color and cache it
                key = CellAttributes3.getForeColor(sheetData, 268435479, index);
                colorCache.put(index, key);
            }
        }

        // Return the resolved color
        return key;
    }

    /**
     * Set the current row
     *
     * @param row The row to set
     */
    private void setCurrentRow(int row) {
        lastRow = row;
    }

    /**
     * Set the current column
     *
     * @param column The column to set
     */
    private void setCurrentColumn(int column) {
        lastColumn = column;
    }

    /**
     * Get the current row
     *
     * @return The last row
     */
    protected int getCurrentRow() {
        return lastRow;
    }

    /**
     * Get the current column
     *
     * @return The current column
     */
    protected int getCurrentColumn() {
        return lastColumn;
    }

    /**
     * Release resources allocated to exporting
     */
    public void dispose() {
        // Release order: colorMap and cursor are released or cleared before their references are
        // dropped. Collections are cleared, then nulled.
        outputFormat = null;
        fileName = null;
        fileExtension = null;
        workbook = null;
        styleTable = null;
        sheet = null;
        currentSheet = null;
        xmlContext = null;

        if (colorMap != null) {
            colorMap.dispose();
            colorMap = null;
        }

        if (cursor != null) {
            cursor.clearState();
            cursor = null;
        }

        cellKeys = null;
        anchors = null;
        palette = null;
        defaultStyle = null;
        // Once the shared buffers are nulled, any further rendering call fails, so the exporter
        // must not be reused after dispose().
        styleBuffer = null;
        textBuffer = null;
        columnWidths = null;
        columnWidths2 = null;
        sheetData = null;
        rowIndexes = null;
        columnIndexes = null;
        defaultStyle2 = null;

        if (styleTable2 != null) {
            styleTable2.clear();
            styleTable2 = null;
        }

        if (borderCache != null) {
            borderCache.clear();
            borderCache = null;
        }

        if (commentList != null) {
            commentList.clear();
            commentList = null;
        }

        if (cellCache != null) {
            cellCache.clear();
            cellCache = null;
        }

        if (addCommentScript != null) {
            addCommentScript.clear();
            addCommentScript = null;
        }

        if (mergedRanges != null) {
            mergedRanges.clear();
            mergedRanges = null;
        }

        if (cacheTable != null) {
            cacheTable.clear();
            cacheTable = null;
        }

        if (fontList != null) {
            fontList.clear();
            fontList = null;
        }

        if (cellStyles != null) {
            cellStyles.clear();
            cellStyles = null;
        }

        if (colorNames != null) {
            colorNames.clear();
            colorNames = null;
        }

        if (colorCache != null) {
            colorCache.clear();
            colorCache = null;
        }

        if (drawObjects != null) {
            drawObjects.clear();
            drawObjects = null;
        }

        if (colorPalette != null) {
            colorPalette.clear();
            colorPalette = null;
        }
    }

    /**
     * Render the given style as a CSS attribute value
     *
     * @param style The style to render
     * @param horizontal Passed to the value; also makes the text color default to windowtext
     * @param cacheAdd Whether the cell attributes (number format, alignment, borders, fill, indent) are rendered
     * @return the rendered style value
     */
    private DefaultIValue createCellStyle(CellStyle2 style, boolean horizontal, boolean cacheAdd) {
        // Prepare the result object
        DefaultIValue result = new DefaultIValue(horizontal);
        // Escaping is turned off here because the values are escaped one by one with
        // escapeAttributeEntities where needed.
        result.setEscapeText(false);
        result.setQuoteStrategy(2);

        // Any exception is logged and the partly built result is still returned, so a bad style
        // yields a shorter attribute list instead of failing the export.
        try {
            // Check the font color
            if (style.hasFontColor && style.fontColor != null) {
                // Every color that is written out is also registered, so that the palette holds
                // all colors used in the output.
                registerColor(style.fontColor.getRGB());
                result.addAttribute("color", colorToString(style.fontColor, "windowtext"));
            }
            // Leave the text black
            else if (horizontal && style.fontColor == null) {
                result.addAttribute("color", "windowtext");
            }
            if (style.hasFontSize) {
                result.addAttribute("font-size", Float.toString(style.fontSize).concat("pt"));
            }
            // A symbol alternate font takes priority over the main font name and gets no
            // sans-serif fallback, so that glyphs are not replaced by a text font.
            if (style.hasAltFontName && DocumentFileKit.isSymbolFont(style.altFontName)) {
                result.addAttribute("font-family", DefaultIValue.escapeAttributeEntities(style.altFontName, true));
            } else if (style.hasFontName) {
                if (NamedColorSet.isCjkFontName(style.fontName)) {
                    result.addAttribute("font-family", DefaultIValue.escapeAttributeEntities(style.fontName, true).concat(", sans-serif"));
                } else if (style.fontName.equals("Wingdings 2")) {
                    result.addAttribute("font-family", "\"Wingdings 2\", sans-serif");
                } else if (style.fontName.equals("Wingdings 3")) {
                    result.addAttribute("font-family", "\"Wingdings 3\", sans-serif");
                } else {
                    result.addAttribute("font-family", DefaultIValue.escapeAttributeEntities(style.fontName, true).concat(", sans-serif"));
                }
            }
            // Weight and style are always written, so that a normal cell overrides any bold or
            // italic it would otherwise inherit.
            if (style.bold) {
                result.addAttribute("font-weight", "700");
            } else {
                result.addAttribute("font-weight", "400");
            }
            if (style.italic) {
                result.addAttribute("font-style", "italic");
            } else {
                result.addAttribute("font-style", "normal");
            }
            if (style.hasUnderline && style.underlineStyle != 0) {
                result.addAttribute("text-decoration", "underline");
                result.addAttribute("text-underline-style", underlineStyleName(style.underlineStyle));
            }
            // Without cacheAdd, only the font properties above are rendered.
            if (cacheAdd) {
                // Add the text rotation angle
                if (style.hasRotation) {
                    result.addAttribute("mso-rotate", cachedIntString(style.rotation));
                }
                if (style.hasVerticalText) {
                    result.addAttribute("layout-flow", "vertical-ideographic");
                }
                // Add the number format
                if (style.hasNumberFormat) {
                    // A style that has a number format flag but a null format is written as
                    // "General".
                    String nf = (style.numberFormat != null) ? style.numberFormat : "General";

                    // The currency rewrite runs before the other checks, so the fixed-string
                    // comparisons below see the rewritten text.
                    if (sheetOnly) {
                        nf = fixCurrencyFormat(nf, style.numberFormatId);
                    }

                    // These comparisons are exact matches on whole format strings. Any other
                    // spelling passes through unchanged.
                    if ("[DBNum5]General".equals(nf)) {
                        nf = "\"￥\"#,##0;[Red]\"￥\"#,##0";
                    }

                    if ("#,##0.0;[Red]\"\\\"!-#,##0.0".equals(nf)) {
                        nf = "General";
                    }

                    // For format id 4, a locale prefix is added. Formats starting with "aaa"
                    // always get the first prefix.
                    if (style.numberFormatId == 4) {
                        if (nf.startsWith("aaa")) {
                            nf = "[$-804]".concat(nf);
                        } else if (nf.indexOf("AM/PM") == -1 && (nf.length() <= 0 || nf.charAt(0) != 'd') && !nf.startsWith("mmm")) {
                            if ("[DBNum1]m\"月\"d\"日\";@".equals(nf)) {
                                nf = "[DBNum1][$-804]m\"月\"d\"日\";@";
                            } else if ("[DBNum1]yyyy\"年\"m\"月\";@".equals(nf)) {
                                nf = "[DBNum1][$-804]yyyy\"年\"m\"月\";@";
                            } else if ("[DBNum1]yyyy\"年\"m\"月\"d\"日\";@".equals(nf)) {
                                nf = "[DBNum1][$-804]yyyy\"年\"m\"月\"d\"日\";@";
                            }
                        } else if (!nf.equals("d\\ ;@")) {
                            nf = "[$-409]".concat(nf);
                        }
                    } else if ("0.0Kgr".equals(nf)) {
                        nf = "0.0\\\\K\\\\g\\\\r";
                    } else if ("[DBNum5]General;[Red][DBNum5]General".equals(nf)) {
                        nf = "[DBNum2][$RMB]General;[Red][DBNum2][$RMB]General";
                    }

                    // Render the value
                    result.addAttribute("mso-number-format", (new StringBuilder(String.valueOf('"'))).append(DefaultIValue.escapeAttributeEntities(nf, true)).append('"')
                            .toString());
                }
                // Check the horizontal align
                if (style.hasHorizontalAlign) {
                    // text-align and vertical-align are always written, using the same defaults as
                    // the name helpers when the style has no flag set.
                    result.addAttribute("text-align", horizontalAlignName(style.horizontalAlign));
                } else {
                    result.addAttribute("text-align", "General");
                }
                // Check the vertical align
                if (style.hasVerticalAlign) {
                    result.addAttribute("vertical-align", verticalAlignName(style.verticalAlign));
                } else {
                    result.addAttribute("vertical-align", "middle");
                }

                // Exactly one of these two properties is written, never both.
                if (style.hasWrapText && style.wrapText) {
                    result.addAttribute("white-space", "normal");
                } else {
                    result.addAttribute("word-break", "break-word");
                }
                if (style.hasShrinkToFit && style.shrinkToFit) {
                    result.addAttribute("mso-text-control", "shrinktofit");
                }
                // Left border
                if (style.hasLeftBorder) {
                    // styleBuffer is shared with replaceChar, which clears it. It is reset before
                    // each border and must not be used by a nested call while a border string is
                    // being built.
                    styleBuffer.setLength(0);
                    // A style of -1 means the border was explicitly removed, which is written as
                    // "none". A missing flag writes nothing.
                    if (style.leftBorderStyle != -1) {
                        styleBuffer.append(borderWidthName(style.leftBorderStyle, style.leftBorderWidth));
                        styleBuffer.append(" ");
                        styleBuffer.append(borderStyleName(style.leftBorderStyle));
                        styleBuffer.append(" ");
                        styleBuffer.append(borderColorName(style.leftBorderColor));
                        result.addAttribute("border-left", styleBuffer.toString());
                    } else {
                        result.addAttribute("border-left", "none");
                    }
                }
                // Right border
                if (style.hasRightBorder) {
                    styleBuffer.setLength(0);
                    if (style.rightBorderStyle != -1) {
                        styleBuffer.append(borderWidthName(style.rightBorderStyle, style.rightBorderWidth));
                        styleBuffer.append(" ");
                        styleBuffer.append(borderStyleName(style.rightBorderStyle));
                        styleBuffer.append(" ");
                        styleBuffer.append(borderColorName(style.rightBorderColor));
                        result.addAttribute("border-right", styleBuffer.toString());
                    } else {
                        result.addAttribute("border-right", "none");
                    }
                }
                // Top border
                if (style.hasTopBorder) {
                    styleBuffer.setLength(0);
                    if (style.topBorderStyle != -1) {
                        styleBuffer.append(borderWidthName(style.topBorderStyle, style.topBorderWidth));
                        styleBuffer.append(" ");
                        styleBuffer.append(borderStyleName(style.topBorderStyle));
                        styleBuffer.append(" ");
                        styleBuffer.append(borderColorName(style.topBorderColor));
                        result.addAttribute("border-top", styleBuffer.toString());
                    } else {
                        result.addAttribute("border-top", "none");
                    }
                }
                // Bottom border
                if (style.hasBottomBorder) {
                    styleBuffer.setLength(0);
                    if (style.bottomBorderStyle != -1) {
                        styleBuffer.append(borderWidthName(style.bottomBorderStyle, style.bottomBorderWidth));
                        styleBuffer.append(" ");
                        styleBuffer.append(borderStyleName(style.bottomBorderStyle));
                        styleBuffer.append(" ");
                        styleBuffer.append(borderColorName(style.bottomBorderColor));
                        result.addAttribute("border-bottom", styleBuffer.toString());
                    } else {
                        result.addAttribute("border-bottom", "none");
                    }
                }
                // Diagonal down border
                if (style.hasDiagonalDown && style.diagonalDownStyle != -1) {
                    styleBuffer.setLength(0);
                    styleBuffer.append(borderWidthName(style.diagonalDownStyle, style.diagonalDownWidth));
                    styleBuffer.append(" ");
                    styleBuffer.append(borderStyleName(style.diagonalDownStyle));
                    styleBuffer.append(" ");
                    styleBuffer.append(borderColorName(style.diagonalDownColor));
                    result.addAttribute("mso-diagonal-down", styleBuffer.toString());
                }
                // Diagonal up border
                if (style.hasDiagonalUp && style.diagonalUpStyle != -1) {
                    styleBuffer.setLength(0);
                    styleBuffer.append(borderWidthName(style.diagonalUpStyle, style.diagonalUpWidth));
                    styleBuffer.append(" ");
                    styleBuffer.append(borderStyleName(style.diagonalUpStyle));
                    styleBuffer.append(" ");
                    styleBuffer.append(borderColorName(style.diagonalUpColor));
                    result.addAttribute("mso-diagonal-up", styleBuffer.toString());
                }
                // Cell background, read from the fill attributes of the sheet
                if (style.hasBackground) {
                    // Fill levels: -1 is a solid color, 0 is a gradient, from which only the top
                    // color is kept for alignments 0 and 1 or white for alignment 2, and 2 is a
                    // pattern. Any other level writes "auto".
                    result.setQuoteStrategy(2);
                    int i = style.backgroundIndex;
                    int level = CellAttributes3.getFillType(sheetData, 268435479, i);

                    if (level == -1) {
                        Color bgc = CellAttributes3.getFillColor(sheetData, 268435479, i);

                        if (bgc != null) {
                            registerColor(bgc.getRGB());
                        }

                        result.addAttribute("background", colorToString(bgc, "auto"));
                        result.addAttribute("mso-pattern", "auto none");
                    } else if (level == 0) {
                        int align = CellAttributes3.getFillKind(sheetData, 268435479, i);

                        if (align == 0 || align == 1) {
                            Color bgc = CellAttributes3.getForeColor(sheetData, 268435479, i);

                            if (bgc != null) {
                                registerColor(bgc.getRGB());
                            }

                            result.addAttribute("background", colorToString(bgc, "auto"));
                            result.addAttribute("mso-pattern", "auto none");
                        } else if (align == 2) {
                            // registerColor(0) registers black, not the white that is written on
                            // the next line.
                            registerColor(0);
                            result.addAttribute("background", colorToString(Color.white, "auto"));
                            result.addAttribute("mso-pattern", "auto none");
                        }
                    } else if (level == 2) {
                        int pattern = CellAttributes3.getPictureMode(sheetData, 268435479, i);

                        Color fillc = CellAttributes3.getFillColor(sheetData, 268435479, i);
                        Color patternc = CellAttributes3.getSecondaryColor(sheetData, 268435479, i);

                        if (fillc != null) {
                            registerColor(fillc.getRGB());
                        }
                        if (patternc != null) {
                            registerColor(patternc.getRGB());
                        }
                        // For patterns, the pattern color becomes the background, and the fill
                        // color is placed in front of the pattern name in mso-pattern.
                        result.addAttribute("background", colorToString(patternc, "auto"));

                        styleBuffer.setLength(0);
                        styleBuffer.append(colorToString(fillc, "auto"));
                        styleBuffer.append(" ");
                        styleBuffer.append(patternName(pattern));

                        result.addAttribute("mso-pattern", styleBuffer.toString());
                    } else {
                        result.addAttribute("background", "auto");
                        result.addAttribute("mso-pattern", "auto");
                    }
                }
                // Check that the padding right is needed
                if (columnRanges != null && columnRanges.contains(styleTable.countStyle(style)) || style.italic && (style.hasHorizontalAlign && style.horizontalAlign == 3)) {
                    result.addAttribute("padding-right", Float.toString((float) (style.fontSize * 0.17)).concat("pt"));
                }
                // Indent of the text
                if (style.hasIndent && style.indent > 0) {
                    // Use alignment to determine if we add padding left or right
                    if (style.horizontalAlign == 3) {
                        result.addAttribute("padding-right", (new StringBuilder(String.valueOf(style.indent * charWidth))).append("px").toString());
                    } else {
                        result.addAttribute("padding-left", (new StringBuilder(String.valueOf(style.indent * charWidth))).append("px").toString());
                    }
                    result.addAttribute("mso-char-indent-count", cachedIntString(style.indent));
                }
            }
        } catch (Exception exception) {
            ObjectLayouter.logException(exception);
        }

        // Return the rendered style
        return result;
    }

    /**
     * Only for format kind 2. Every yen sign in the string is wrapped in quotes, not only the
     * leading one, and the rewrite is skipped if a quoted yen sign is already present.
     */
    private String fixCurrencyFormat(String s, int kind) {
        // Quote a leading yen sign in currency formats
        if (kind == 2 && s.startsWith("\u00a5") && s.indexOf("\"\u00a5\"") == -1) {
            s = replaceChar(s, '\u00a5', "\"\u00a5\"");
        }

        return s;
    }

    /**
     * Builds the result in styleBuffer, so any content already in that buffer is discarded.
     */
    private String replaceChar(String s, char c, String r) {
        styleBuffer.setLength(0);
        int i = 0;
        int len = s.length();

        while (i < len) {
            char ch = s.charAt(i);

            if (c == ch) {
                styleBuffer.append(r);
            } else {
                styleBuffer.append(ch);
            }

            i++;
        }

        return styleBuffer.toString();
    }

    private boolean isSymbolFont(String name) {
        // Names are compared case-insensitively here. createCellStyle checks the Wingdings names
        // case-sensitively.
        if ("Symbol".equalsIgnoreCase(name)
                || "Wingdings".equalsIgnoreCase(name)
                || "Wingdings 2".equalsIgnoreCase(name)
                || "Wingdings 3".equalsIgnoreCase(name)
                || "Webdings".equalsIgnoreCase(name)
                || "Bookshelf Symbol 7".equalsIgnoreCase(name)
                || "MS Outlook".equalsIgnoreCase(name)) {
            return true;
        }
        return false;
    }

    /**
     * Build character font for the given cell.
     *
     * @param format The cell format.
     * @param pos The cell position.
     * @param asianFont Indicates whether the font name should be read for Asian
     * text.
     */
    private CellStyle2 buildCellFont(CellFormat format, CellRef pos, boolean asianFont) {
        // Same as buildCellFontWithColor with no color fallback.
        return buildCellFontWithColor(format, pos, asianFont, -1);
    }

    /**
     * Build character font for the given cell, optionally falling back to a
     * color index when the format has no font color.
     *
     * @param format The cell format.
     * @param pos The cell position.
     * @param asianFont Indicates whether the font name should be read for Asian
     * text.
     * @param colorFallbackIndex Color index to resolve when the format has no
     * font color, or -1 to skip.
     */
    private CellStyle2 buildCellFontWithColor(CellFormat format, CellRef pos, boolean asianFont, int colorFallbackIndex) {
        // Each call creates a new style and stores it in defaultStyle, replacing the style built
        // by the previous call.
        defaultStyle = new CellStyle2(workbook.getAppContext());

        // Font name precedence: a symbol Latin font (non-Asian only), then a symbol hint font when
        // attribute 109 is set, then the Asian or Latin name. A name is always set.
        if (!asianFont && DocumentFileKit.isSymbolFont(format.getFontName(pos))) {
            defaultStyle.hasFontName = true;
            defaultStyle.fontName = format.getFontName(pos);
        } else if (SprmUtil.hasSprm(pos, 109, colorMap) && isSymbolFont(format.getSymbolFontName(pos))) {
            defaultStyle.hasFontName = true;
            defaultStyle.fontName = format.getSymbolFontName(pos);
        } else if (asianFont) {
            defaultStyle.hasFontName = true;
            defaultStyle.fontName = format.getAsianFontName(pos);
        } else {
            defaultStyle.hasFontName = true;
            defaultStyle.fontName = format.getFontName(pos);
        }

        float fontSize = format.getFontSize(pos);
        // Font sizes are capped at 409, e.g. 500 becomes 409.
        fontSize = fontSize <= 409 ? fontSize : 409;
        defaultStyle.hasFontSize = true;
        defaultStyle.fontSize = fontSize;

        if (format.isItalic(pos)) {
            defaultStyle.italic = true;
            defaultStyle.setItalic(true);
        }

        int scale = format.getAttr298(pos);

        if (scale > 0) {
            defaultStyle.hasCharSpacing = true;
            defaultStyle.charSpacing = scale;
        }

        Color color = format.getColor303(pos);

        // The fallback index is only used when the format has no color. -1 disables it.
        if (color == null && colorFallbackIndex >= 0) {
            color = FormatUtils.resolveColor(null, null, null, colorFallbackIndex);
        }

        if (color != null) {
            defaultStyle.hasFontColor = true;
            defaultStyle.fontColor = color;
        }

        if (format.isBold(pos)) {
            defaultStyle.bold = true;
            defaultStyle.setBold(true);
        }

        scale = format.getAttr297(pos);

        if (scale > 0) {
            defaultStyle.hasCharScale = true;
            defaultStyle.charScale = scale;
        }

        // Underline color is only taken when an underline style is present.
        if (format.getUnderlineType(pos) != 0) {
            defaultStyle.hasUnderline = true;
            defaultStyle.underlineStyle = format.getUnderlineType(pos);

            if (format.getColor299(pos) != null) {
                defaultStyle.hasUnderlineColor = true;
                defaultStyle.underlineColor = format.getColor299(pos);
            }
        }

        return defaultStyle;
    }

    /** Get style ID for the given font. */
    private String getFontId(CellStyle2 font) {
        // Null maps to "font0". Registered fonts are numbered from 1 in the order they are first
        // seen, and matched with equals.
        if (font == null) {
            return "font0";
        }

        if (fontList == null) {
            fontList = new Vector();
        }

        int id = fontList.indexOf(font);

        if (id < 0) {
            fontList.addElement(font);
            return "font".concat(Integer.toString(fontList.size()));
        }
        return "font".concat(Integer.toString(id + 1));
    }

    /** Get style ID for the given style. */
    private String getStyleId(CellStyle2 style, boolean xf) {
        // Null maps to "style0". Ids are numbered from 1 in the order the styles are first
        // registered.
        if (style == null) {
            return "style0";
        }
        
        // A clone is stored, so later changes to the caller's style cannot alter a style that is
        // already registered or its id.
        CellStyle2 cstyle = (CellStyle2) style.clone();

        if (cellStyles == null) {
            cellStyles = new Vector();
        }

        int id = -1;
        int size = cellStyles.size();

        // A linear search using equals, so equal styles share one id. The cost grows with the
        // number of distinct styles.
        for (int i = 0; i < size; i++) {
            if (((CellStyle2) cellStyles.get(i)).equals(cstyle)) {
                id = i;
                break;
            }
        }

        if (id < 0) {
            cellStyles.addElement(cstyle);
            return "style".concat(Integer.toString(cellStyles.size()));
        }
        return "style".concat(Integer.toString(id + 1));
    }
}
