package app.export.html;

import app.attrs.CellFormat;
import app.attrs.TextDocument;
import app.chart.interaction.SheetShapeModel;
import app.sheet.view.SheetView;
import app.doc.api.core.DocumentModel;
import app.export.biff.RichTextBuilder;
import app.export.util.BitFlags;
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
import emo.interfaces.spreadsheet.StyleTable;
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

/**
 * 把工作簿或选区导出为HTML文件。
 */
public class SheetHtmlExporter {

	private OutputFormat outputFormat;

	private String fileName;

	protected String fileExtension; // 文件扩展名

	private int activeSheetIndex;

	private int lastRow;

	private SpreadsheetView workbook;

	private StyleTable styleTable;

	protected SheetModel2 sheet;

	private DoorData currentSheet; //当前工作表数据

	private int lastColumn;

	private IntObjectTable styleTable2; //样式缓存

	private IntObjectTable borderCache;

	private ExportContext xmlContext;

	private IntList commentList;

	private IntObjectTable cellCache;

	private int commentCount;

	private BackgroundWriter colorPalette;

	private HashMap addCommentScript;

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

	private byte defaultColorIndex;

	private IntObjectTable cacheTable = new IntObjectTable(20);

	private CellStyle2 baseStyle;

	private StringBuffer textBuffer = new StringBuffer();

	private boolean displayFormulas;
	private boolean hasBorder;

	private int columnCount;

	private int[] columnWidths; //列宽
	private int[] columnWidths2;

	private boolean sheetOnly;

	private AttrTable sheetData;

	private boolean isWorkbook; //是否为工作簿

	private Vector cellValues;
	private Vector columnRanges;

	private int[] rowIndexes; //行索引
	private int[] columnIndexes; //列索引

	private HashMap colorNames = new HashMap<>();
	private HashMap colorCache;

	private CellStyle2 defaultStyle;

	private int pageWidth;
	private int maxLevel;

	private boolean autoFit; //自适应标记

	private Vector drawObjects;

	private int[][] cellFlags;

	private CellStyle2 defaultStyle2;

	private Vector fontList;

	protected boolean inlineStyles;

	private boolean autoWrap = true;

	private Vector cellStyles;

	private int charWidth = 28;

	public SheetHtmlExporter() {
		// Palette entries 24..39 are filled from BitFlags.colors starting at offset 32. The other
		// entries stay null.
		palette = new Color[56];
		System.arraycopy(BitFlags.colors, 32, palette, 24, 16);
		defaultColorIndex = 63;
	}

	public void exportWorkbook(String path, SpreadsheetView workbook, ExportContext context) throws Exception {
		if (workbook == null) {
			return;
		}
		Object value = workbook.getProperty(0, 1, 11);
		if (value != null) {
			int[] si = (int[]) value;
			// If the second value of this property is positive, the export is cancelled with a
			// message. In that case no output file is opened.
			if (si.length >= 2 && si[1] > 0) {
				MessageBox.showMessage("w11415");
				value = null;
				return;
			}
		}

		FileOutputStream os = new FileOutputStream(path);
		ColorNames.init(context);

		workbook.refresh();

		this.isWorkbook = true;
		this.sheetOnly = false;
		this.workbook = workbook;
		this.styleTable = this.workbook.getStyleTable();
		this.sheetData = this.workbook.getAttrTable();
		initStyles();

		this.drawObjects = this.workbook.getDrawObjects();
		this.charWidth = SheetUtils.getTypeCode(this.workbook);

		value = this.workbook.getModel().getAttribute(600001, 10, 5);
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
		DoorData data = this.workbook.getModel().getData(265537);
		if (data != null) {
			builder = new RichTextBuilder(data);
			if (this.workbook.getDefaultStyle() != null) {
				builder.setOptions(this.workbook.getDefaultStyle());
			} else {
				builder.setOptions(new CellStyle2(this.workbook.getModel()));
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
			writeBody(document, i, builder);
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
		AppContext2 context = sheet.getApplication().getContext();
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
						this.colorPalette.init();
					} else {
						this.colorPalette.reset(1, this.xmlContext, this);
					}
					this.colorPalette.writeObject(context, body, selectedObjects[i], false, selectedObjects[i].getStartRow(), selectedObjects[i].getStartColumn());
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
						this.colorPalette.init();
					} else {
						this.colorPalette.reset(1, this.xmlContext, this);
					}
					this.colorPalette.writeObject(context, body, (ISolidObject) objects.elementAt(t2), false, editRange.getStartRow(), editRange.getStartColumn());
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
		AppContext2 context = sheet.getApplication().getContext();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			if (this.colorPalette == null) {
				this.colorPalette = new BackgroundWriter(1, this.xmlContext, this);
				this.colorPalette.init();
			} else {
				this.colorPalette.reset(1, this.xmlContext, this);
			}
			this.colorPalette.writeObject(context, body, (ISolidObject) list.get(i), false, row, column);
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
				list = sheet.getSelectedRanges();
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
			this.workbook = sheet.getWorkbook();
			this.styleTable = this.workbook.getStyleTable();
			this.sheetData = this.workbook.getAttrTable();
			this.currentSheet = sheet.getData();
			initStyles();
			this.isWorkbook = false;
			this.hasBorder = sheet.getApplication().getContext().getViewOptions().getBorderMode(sheet.getApplication().getContext()) == 0;
			this.displayFormulas = sheet.getApplication().getContext().getViewOptions().getFormulaMode(sheet.getApplication().getContext()) == 0;

			this.colorMap = new TextDocument(sheet.getData(), 7);
			this.cursor = this.colorMap.getFormat();
			Document doc = DocumentHelper.createDocument();
			context.setDocument(doc);
			Element html = doc.addElement(new QName("html", context.namespace));
			context.initRoot(html);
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
			String imagePath = BitFlags.createTempPath(".tmp");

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
				this.columnWidths[h] = sheet.getColumnWidth(h);
			}
			//写出选中各列的列宽，并累计表格宽度。
			int tableWidth2 = 0;
			int w;
			for (int h = 0; h < cs; h++) {
				Element col = table.addElement("col");
				w = sheet.getColumnWidth(this.columnIndexes[h]);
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
			DoorData sheet2 = sheet.getData();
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

				lastColumn2 = this.workbook.getLastColumn(sheet, -1, -1);
				if (lastColumn2 < sheet.getRowLastColumn(this.currentRow)) {
					lastColumn2 = sheet.getRowLastColumn(this.currentRow);
				}
				// When the used area ends before the first selected column, the sheet's last used
				// column is taken instead. Without this, columnCount could be zero or negative and
				// the row would have no cells.
				if (lastColumn2 < this.columnIndexes[0] && lastColumn2 < sheet.getLastUsedColumn()) {
					lastColumn2 = sheet.getLastUsedColumn();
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
						int styleIndex = sheet.getStyleIndex(this.currentRow, this.currentColumn);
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
				r = new CellRange(0, 0, sheet.getWorkbook().getLastRow(sheet, -1, -1) - 1, sheet.getWorkbook().getLastColumn(sheet, -1, -1) - 1);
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
		Element html = document.addElement(new QName("html", this.xmlContext.namespace));
		this.xmlContext.initRoot(html);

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
}
