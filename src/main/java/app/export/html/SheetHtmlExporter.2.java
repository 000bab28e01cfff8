package app.export.html;

import game.commonkit.DlgUtility;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.doors.DoorData;
import emo.doors.IntObjectTable;
import emo.chart.control.ChartControl;
import app.format2.IntList;
import app.text.view.model.DocumentModel;
import app.attrs.CellFormat;
import app.attrs.TextDocument;
import app.chart.data.ChartObject;
import app.names.DefinedName;
import app.drawing.reader.ObjectLayouter;
import app.export.util.BitFlags;
import app.export.biff.RichTextBuilder;
import formula.eval.FormulaFormatter;
import app.io.markup.encoding.EncodingConstants;
import game.commonkit.CommonKit;
import game.commonkit.SheetUtils;
import emo.commonkit.image.ImageSaver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Vector;

import org.milato.Document;
import org.milato.DocumentHelper;
import org.milato.Element;
import org.milato.QName;
import org.milato.io.HTMLWriter;

/**
 * 将工作簿导出为html
 */
public class SheetHtmlExporter {

	private String fileName;

	/**
	 * 文件扩展名
	 */
	protected String fileExtension;

	private int columnCount;

	/**
	 * 工作簿对象
	 */
	private SpreadsheetView workbook;

	/**
	 * 当前导出的表格对象
	 */
	protected SheetModel2 sheet;

	/**
	 * 当前表格中常规的格式属性
	 */
	private DoorData currentSheet;

	/**
	 * 当前导出的表格的所在工作簿中的序号
	 */
	private int activeSheetIndex;

	/**
	 * 工作簿样式文件相关信息
	 */
	private ExportContext xmlContext;

	private IntList indexList;

	private IntObjectTable cellCache;

	private BackgroundWriter colorPalette;

	private HashMap scriptCodes;

	/**
	 * 用来添加样式字符串的字符串缓冲区
	 */
	private StringBuffer styleBuffer = new StringBuffer();

	private DocumentModel colorMap;
	private CellFormat cursor;

	private Color[] palette;

	/**
	 * 是否显示公式
	 */
	private boolean displayFormulas;

	/**
	 * 是否显示网格线
	 */
	private boolean hasBorder;

	/**
	 * 是否显示绘图对象
	 */
	private boolean autoFit;

	/**
	 * 选中的一组表格
	 */
	private Vector drawObjects;

	private Vector cellValues;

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
		styleBuffer.append(workbook.indexOfSheet(workbook.getActiveSheet().getName()) + 1);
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
		writeScript(head, workbook.getSheetIndex(activeSheetIndex));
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
			sheetFormats = sheet.getAttributes();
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
		DoorData appSettings = workbook.getSettings(600001);
		DoorData workbookSettings = workbook.getSettings(0);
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
						activeSheetIndex = workbook.getSheetIndex(activeSheetIndex);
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
		writeCalculation(workbook.getContext().getManager().getCalcOptions().getCalculationMode(), param1);
		// 保存前不重新计算
		if (workbook.getContext().getManager().getCalcOptions().isSkipCalcBeforeSave()) {
			styleSheet = param1.addElement(new QName("DonotCalcuLateBeforeSave", xmlContext.excelNs));
		}

		// 采用1904年系统
		if (workbook.getContext().getManager().getCalcOptions().isDate1904(workbook.getContext())) {
			styleSheet = param1.addElement(new QName("Date1904", xmlContext.excelNs));
		}
		// R1C1引用样式
		if (workbook.getContext().getManager().getCalcOptions().isR1C1()) {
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
		Object obj = workbook.getAttribute(0, 1, 11);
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
		DoorData sheetFormats = sheet.getAttributes();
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
		Vector names = workbook.getDefinedNames();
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
			if (dn == null || dn.getName() == null)
				continue;
			// 添加属性节点ExcelName
			nameElement = param1.addElement(nameExcelName);
			// 工作簿中，此属性下只需添加名称即可
			nameElement.addElement(nameName).addText(dn.getName());
			// 如果当前名称仅作用于其所在工作簿中的某个工作表，那么这里需输出SheetIndex属性
			// 获取名称的所在表索引，该值大于0时说明指定的是某个表
			sheetIndex = dn.getSheetIndex();
			// Only a positive index marks a name scoped to one sheet. It is mapped through
			// getSheetIndex and written one-based.
			if (sheetIndex > 0)
				nameElement.addElement(nameSheetIndex).addText(cachedIntString(workbook.getSheetIndex(sheetIndex) + 1));
			// serializeSource is called before getExpression, so the expression is ready when it
			// is formatted relative to the active sheet at position 0, 0.
			dn.serializeSource(workbook.getContext());
			nameElement.addElement(nameFormula).addText(FormulaFormatter.format(dn.getExpression().getTokens(), workbook.getActiveSheet(), 0, 0), false);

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
		Element html = currentFileName.addElement(new QName("html", xmlContext.htmlNs));
		// 写html的属性信息
		xmlContext.writeHtmlHeader(html);
		// 再添加html中的HEAD节点
		Element head = html.addElement("head");
		// 写间接的头部元素<meta>,charset
		Element metaTag = head.addElement("meta");
		metaTag.addAttribute("http-equiv", "Content-Type");
		metaTag.addAttribute("content", EncodingConstants.CONTENT_TYPE, false);
		// 图表的缩放系数（没有则为100%）
		int zoom = 100;
		currentSheet = sheet.getAttributes();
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

			ChartObject cobj = (ChartObject) workbook.getObject(sheet.getId());
			int chartType = cobj.getMode();

			if (colorPalette == null) {
				colorPalette = new BackgroundWriter(1, xmlContext, this);
				colorPalette.init();
			} else
				colorPalette.reset(1, xmlContext, this);

			AttrOps bwEXP = new AttrOps(this.currentSheet, chartType, colorPalette, this);
			int value = CommonKit.getIntValue(this.currentSheet, chartType, 196608, -197);
			// When bit 1 of this chart flag is set, zoom is written as -1 instead of a percentage,
			// and the width-based ratio below is not computed.
			if (BitFlags.hasBit(value, 1)) {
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
			xmlContext.nextFileName(xmlContext.imageDirectory, ".gif");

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
			String filename = xmlContext.nextFileName(xmlContext.imageDirectory, ".png");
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
}
