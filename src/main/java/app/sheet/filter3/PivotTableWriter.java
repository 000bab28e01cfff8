package app.sheet.filter3;

import game.commonkit.BitUtil;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.doors.IntObjectTable;
import emo.enative.ENativeMethods;
import emo.interfaces.spreadsheet.MainFrame;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import app.props.CellAddress;
import app.props.ErrorValue;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.Relationships;
import app.office.color.BitFlags;
import app.pivot.FormulaEvaluator;
import app.pivot.format.PivotFormats;
import app.sheet.pivot.filter.border.RecordItem;
import app.sheet.filter2.FormulaToken;
import app.range.model.FilterCondition;
import app.settings.DocumentPropertyUtils;
import app.storage.ClassTypeMapper;
import formula.eval.FormulaFormatter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.lang.time.DateUtils;
import org.milato.Document;
import org.milato.DocumentHelper;
import org.milato.Element;
import org.milato.io.EXMLWriter;

public class PivotTableWriter {

	private ExportContext context = null;

	private Hashtable cacheRelIds = null;

	private int pivotTableCounter = 1;

	private int pivotCacheCounter = 1;

	private IntObjectTable sharedItemsCache = null;

	private int connectionCounter = 1;

	private Vector connectionIds = null;

	private IntObjectTable externalCache = null;

	private int[] dataFieldIds;

	private Hashtable cachedObjects = null;

	private int[] fieldIndexes = null;

	private Hashtable cachedLayouts = null;

	private Vector filters = null;

	private boolean pageOverThenDown = false;

	// 是否网格拖放
	boolean gridDropZones = false;

	private boolean saveData;

	// 使用条件格式定义式中对象的织序数
	private int dxfIndex = -1;

	boolean hideValuesRow;

	public PivotTableWriter(ExportContext context) {
		this.context = context;
	}

	public void writePivotTables(SheetModel2 sheet, Relationships rels,
			Hashtable tableCacheIndex, Hashtable cacheTables, int dxfStart)
			throws Exception {
		DoorData data = sheet.getDoorData();
		int ddId = data.size();
		if (tableCacheIndex == null && cacheTables == null) {
			return;
		}
		// Only sheets listed in cacheTables get pivot output. cacheTables must be non-null
		// whenever tableCacheIndex is.
		if (!cacheTables.containsKey(ddId)) {
			return;
		}
		SpreadsheetView view = context.getView();
		if (cacheRelIds == null) {
			cacheRelIds = new Hashtable();
		}
		String filePath = context.getXlPath();
		String pivotCacheDir = filePath + "/" + "pivotCache" + "/";
		String pivotTablesDir = filePath + "/" + "pivotTables" + "/";
		// create output folder
		BitFlags.ensureDir(pivotCacheDir);
		BitFlags.ensureDir(pivotTablesDir);
		// 确定条件格式定义式抽象件的织序数
		if (dxfIndex < 0) {
			// The conditional-format index is seeded only once per writer. j then keeps
			// incrementing it across every table, so each format gets its own dxfId.
			dxfIndex = dxfStart > 0 ? dxfStart : 0;
		}
		// 输出数据透视表和它的缓存文件
		Vector tables = (Vector) cacheTables.get(ddId);
		for (int t = 0; t < tables.size(); t++) {
			int i = ((Integer) tables.get(t)).intValue();
			// 缓存
			int cacheId = ((Integer) tableCacheIndex.get(i)).intValue();
			Object[] cache = view.getDoorValues(0, cacheId);
			Object[] pivotTable = view.getDoorValues(0, i);
			// The layout is reached through two rows: the table's slot 7 gives a row, and that
			// row's slot 1 gives the layout row.
			Object[] layout = data.getRow(((Integer) pivotTable[7])
					.intValue());
			layout = data.getRow(((Integer) layout[1]).intValue());
			int cacheIndex = pivotCacheCounter;
			if (sharedItemsCache == null) {
				sharedItemsCache = new IntObjectTable();
			}
			// A cache already written for an earlier table is referenced by its earlier index
			// instead of being written again.
			if (sharedItemsCache.containsKey(cacheId)) {// 重复使用层次定义式
				int j = ((Integer) sharedItemsCache.get(cacheId)).intValue();
				cacheIndex = j;
			}

			// 输出数据透视表
			writePivotTable(view, data, pivotTable, layout, pivotTablesDir,
					pivotTableCounter, cacheIndex, (int[]) cache[1]);

			// 输出透视表抽象件
			rels
					.addNewRelationship(
							"http://schemas.openxmlformats.org/officeDocument/2006/relationships/pivotTable",
							"../pivotTables/pivotTable" + pivotTableCounter
									+ ".xml", null);
			pivotTableCounter++;
			// 输出缓存定义式
			if (!sharedItemsCache.containsKey(cacheId)) {

				// 输出缓存记录
				if (cache[5] != null && cache[5] instanceof Integer) {
					// Bit 1 of the option word decides whether records are saved. saveData is
					// instance state, so writePivotCacheDefinition and u, which run next, read
					// this same value.
					saveData = BitUtil.getIntBit(((Integer) cache[5])
							.intValue(), 1);
					if (saveData) {
						Object[] rowSet = view.getDoorValues(0,
								((Integer) cache[10]).intValue());
						writePivotCacheRecords(view, rowSet, pivotCacheDir,
								pivotCacheCounter);
					}
				}
				// 输出缓存定义式
				writePivotCacheDefinition(view, sheet, cache, pivotCacheDir,
						pivotCacheCounter);
				// Recording the cache here is what makes later tables on the same cache reuse it.
				// The counter moves only when a new cache file is written.
				sharedItemsCache.put(cacheId, pivotCacheCounter);
				pivotCacheCounter++;
			}
		}
	}

	/**
	 * 根据字段编号寻找指定数据透视表字段
	 *
	 * @param fields
	 * @param fieldId
	 * @return
	 */
	private MainFrame findFieldById(MainFrame[] fields,
			int fieldId) {
		if (fields == null || fields.length <= 0)
			return null;
		for (int i = 0, count = fields.length; i < count; i++) {
			if (fields[i].getId() == fieldId) {
				return fields[i];
			}
		}
		return null;
	}

	/**
	 * 输出数据透视表抽象件
	 *
	 * @param view
	 * @param data
	 * @param pivotTable
	 * @param layout
	 * @param path
	 * @param index
	 * @param cacheIndex
	 * @param fieldTypes
	 */
	private void writePivotTable(SpreadsheetView view, DoorData data, Object[] pivotTable, Object[] layout,
			String path, int index, int cacheIndex, int[] fieldTypes) {
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("pivotTableDefinition",
				"http://schemas.openxmlformats.org/spreadsheetml/2006/main");
		int[][] pageFieldIds = (int[][]) layout[14]; // 页栏字段标识
		int[] rowFieldIds = (int[]) layout[15]; // 行字段标识
		int[] columnFieldIds = (int[]) layout[16]; // 列字段标识
		int[] allFieldIds = (int[]) layout[13]; // 全部字段标识
		int[] dataFieldIds = (int[]) layout[17];
		int dataPosition = Integer.parseInt(String.valueOf(layout[5]));

		FormulaToken[][] ri = (FormulaToken[][]) layout[21];
		FormulaToken[][] ci = (FormulaToken[][]) layout[23];

		int rowTableItemCount = Integer.parseInt(String.valueOf(layout[22]));
		int columnTableItemCount = Integer.parseInt(String.valueOf(layout[24]));

		// 输出定义式
		L(root, layout, cacheIndex, dataPosition);

		// 输出数据透视表抽象件的位置
		int rowPageCount = (Integer) layout[11]; // 数据透视表页栏的行数
		int pageRows = -1;
		if (pageFieldIds != null) {
			pageRows = pageFieldIds.length;
			// With over-then-down order, a wrap of 0 puts every page field in one row.
			if (pageOverThenDown) {// 先序列
				if (rowPageCount == 0) {
					rowPageCount = pageRows;
				}
			} else {// 先行
				if (rowPageCount > 0) {
					// Page fields fill rows first, so the column count is rounded up. For example,
					// 5 page fields with a wrap of 2 need 3 columns.
					rowPageCount = (int) Math.ceil((double) pageRows
							/ (double) rowPageCount);
				} else {
					rowPageCount = 1;
				}
			}
		} else {
			// -1 tells K to leave out both page-count attributes.
			rowPageCount = -1;
		}
		int CC = columnFieldIds != null ? columnFieldIds.length : 0;
		int RC = rowFieldIds != null ? rowFieldIds.length : 0;
		int DC = dataFieldIds != null ? dataFieldIds.length : 0;
		K(root, pivotTable, rowPageCount, CC, RC, DC);

		// 输出数据透视表字段定义式
		M(root, data, allFieldIds, fieldTypes, view);

		// 行栏
		boolean hasGrand = X(root,
				rowFieldIds, "rowFields");
		if (rowFieldIds != null || columnFieldIds != null
				|| dataFieldIds != null) {
			Y(root, rowFieldIds, ri,
					rowTableItemCount, "rowItems", dataFieldIds, "rowGrandTotals");
		}
		// 列栏
		hasGrand = X(root,
				columnFieldIds, "colFields") || hasGrand;
		if (rowFieldIds != null || columnFieldIds != null
				|| dataFieldIds != null) {
			Y(root, columnFieldIds, ci,
					columnTableItemCount, "colItems", dataFieldIds, "colGrandTotals");
		}
		// 页栏
		d(root, pageFieldIds);
		// 数据字段
		W(root, this.dataFieldIds, data, dataFieldIds);

		Object[] formatID = null;// 格式定义式

		// 透视表格式定义数组, 局部范围
		if (layout[20] != null) {
			j(data, (int[]) layout[20], root, hasGrand);
		}
		// 输出透视表样式信息元
		f(root, layout);
		// 输出自动过滤栏
		g(view, root, data, fieldTypes);

		// 透视表的扩展信息
		if (hideValuesRow) {
			n(root);
		}
		// 输出透视表抽象件
		String fileName = "pivotTable" + index + ".xml";
		context.writeXmlFile(path + fileName, document);

		// 内容类型
		String name = "/xl/pivotTables/" + fileName;
		context.contentTypes
				.addAltPair(
						name,
						"application/vnd.openxmlformats-officedocument.spreadsheetml.pivotTable+xml");

		Relationships rels = new Relationships();
		rels
				.addNewRelationship(
						"http://schemas.openxmlformats.org/officeDocument/2006/relationships/pivotCacheDefinition",
						"../pivotCache/pivotCacheDefinition" + cacheIndex
								+ ".xml", null);

		// The table always links to its cache definition, so the relationships part is always
		// written.
		if (rels.hasRelationships()) {
			context.writeRelationships(path, fileName, rels);
		}
	}

	/**
	 * 输出页栏字段定义式
	 *
	 * @param root
	 * @param pageFields
	 */
	private void d(Element root,
			int[][] pageFields) {
		if (pageFields == null)
			return;
		int PC = pageFields.length;
		if (PC > 0) {
			Element e1 = root.addElement("pageFields"); // 字段
			e1.addAttribute("count", String.valueOf(PC));

			for (int j = 0; j < PC; j++) {
				Element e2 = e1.addElement("pageField"); // 字段项目
				e2.addAttribute("fld", String.valueOf(pageFields[j][0]));
				e2.addAttribute("hier", String.valueOf(pageFields[j][1]));
				if (pageFields[j][2] >= 0) {
					e2.addAttribute("item", String.valueOf(pageFields[j][2]));
				}
			}
		}
	}

	/**
	 * 计算数据透视表字段标记
	 *
	 * @return
	 */
	private int[] e(int[] pageFields, int[] rowFields,
			int[] columnFields) {
		// Each field gets flag bits: 1 for row, 2 for column, 4 for page and 8 for data, so a
		// field on rows and data gets 9.
		int[] fieldFlag = new int[fieldIndexes.length];
		int R = rowFields != null ? rowFields.length : 0;
		int C = columnFields != null ? columnFields.length : 0;
		int P = pageFields != null ? pageFields.length : 0;
		int D = dataFieldIds != null ? dataFieldIds.length : 0;

		for (int i = 0, count = fieldIndexes.length; i < count; i++) {
			fieldFlag[i] = 0;

			for (int j = 0; j < R; j++) {
				if (rowFields[j] == fieldIndexes[i]) {
					fieldFlag[i] |= 1;
					break;
				}
			}

			for (int j = 0; j < C; j++) {
				if (columnFields[j] == fieldIndexes[i]) {
					fieldFlag[i] |= 2;
					break;
				}
			}

			for (int j = 0; j < P; j++) {
				if (pageFields[j] == fieldIndexes[i]) {
					fieldFlag[i] |= 4;
					break;
				}
			}

			for (int j = 0; j < D; j++) {
				if (dataFieldIds[j] == fieldIndexes[i]) {
					fieldFlag[i] |= 8;
					break;
				}
			}
		}
		return fieldFlag;
	}

	/**
	 * 输出透视表样式信息元
	 *
	 * @param root
	 * @param DPLayout
	 */
	private void f(Element root, Object[] DPLayout) {
		Element e1 = root.addElement("pivotTableStyleInfo");
		if (DPLayout.length > 19 && DPLayout[19] != null) {
			e1.addAttribute("name", (String) DPLayout[19]);
			long flag = (Long) DPLayout[1];
			e1.addAttribute("showRowHeaders", String.valueOf(BitFlags.extractBits(
					37, 1, flag)));
			e1.addAttribute("showColHeaders", String.valueOf(BitFlags.extractBits(
					38, 1, flag)));
			e1.addAttribute("showRowStripes", String.valueOf(BitFlags.extractBits(
					39, 1, flag)));
			e1.addAttribute("showColStripes", String.valueOf(BitFlags.extractBits(
					40, 1, flag)));
			e1.addAttribute("showLastColumn", String.valueOf(BitFlags.extractBits(
					41, 1, flag)));
		} else {//默认格式
			e1.addAttribute("name", "PivotStyleLight16"); // 样式名称
			e1.addAttribute("showRowHeaders", "1"); // 是否有行标头标签
			e1.addAttribute("showColHeaders", "1"); // 是否有列标头标签
			e1.addAttribute("showRowStripes", "0"); // 是否有行花辫形式
			e1.addAttribute("showColStripes", "0"); // 是否有列花辫形式
			e1.addAttribute("showLastColumn", "1"); // 显示最后一列上最后一个样式
		}
	}

	/**
	 * 输出自动过滤栏
	 *
	 * @param view
	 * @param root
	 * @param data
	 * @param fieldTypes
	 */
	private void g(SpreadsheetView view, Element root, DoorData data, int[] fieldTypes) {
		if (filters != null) {
			int size = filters.size();
			Element fc = root.addElement("filters"); // 筛选
			fc.addAttribute("count", String.valueOf(size));
			for (int i = 0; i < size; i++) {
				Object[] vector = (Object[]) filters.get(i);
				int fld = ((Integer) vector[1]).intValue(); // 字段
				int type = ((Integer) vector[2]).intValue(); // 自动筛选类型
				int id = ((Integer) vector[3]).intValue() + 1;
				int ipv = ((Integer) vector[4]).intValue();
				int evalOrder = ((Integer) vector[5]).intValue();
				// sv
				String sv1 = (String) vector[6];
				String sv2 = (String) vector[7];
				FilterCondition use = null;
				// use
				if (vector.length > 8 && vector[8] instanceof Integer) {
					use = new FilterCondition(data,
							((Integer) vector[8]).intValue());
					Element f = fc.addElement("filter"); // 指定标记字段的过滤器
					f.addAttribute("fld", String.valueOf(fld));
					h(type, f);
					f.addAttribute("evalOrder", String.valueOf(evalOrder));
					f.addAttribute("id", String.valueOf(id));

					// Caption types 4 to 17 carry string values. Other types up to 25 carry the
					// measure field only when ipv is not negative. Types above 25 carry neither.
					if (type <= 25) {
						if (type > 3 && type <= 17) {
							f.addAttribute("stringValue1", sv1);
							// The second string is written only when it is non-empty; a null
							// second value is written as well.
							if (!"".equals(sv2)) {
								f.addAttribute("stringValue2", sv2);
							}
						} else if (ipv > -1) {
							f.addAttribute("iMeasureFld", String.valueOf(ipv));
						}
					}

					boolean isHidden = false;
					// Only caption-equal filters read a hidden flag. The flag comes from the
					// field's item record if it has one, otherwise from the field's own slot 11.
					if (type == 4) {
						Object[] field = view.getDoorValues(0, fieldTypes[fld]);
						Object[] dpItem;
						if (field[6] != null) {
							dpItem = view.getDoorValues(0, ((Integer) field[6])
									.intValue());
							if (dpItem.length > 7 && dpItem[7] != null) {
								if (dpItem[6] != null) {
									isHidden = Boolean.valueOf(String
											.valueOf(dpItem[7])).booleanValue();
								}
							}
						} else if (field[11] != null) {
							isHidden = Boolean.valueOf(String.valueOf(field[11]))
									.booleanValue();
						}
					}

					Element ac = f.addElement("autoFilter");
					ac.addAttribute("ref", "A1");
					FilterXml.writeFilterColumn(
							ac, 0, null, use, isHidden,
							type, null, null, true);
				}
			}
		}
		// The filter list is cleared after each table so the next table does not write filters
		// collected by M for this one.
		filters = null;
	}

	/**
	 * 输出筛选的类型
	 *
	 * @param value
	 * @param filter
	 */
	private void h(int value, Element filter) {
		String v = null;
		switch (value) {
		case 1:
			v = "count";
			break;
		case 2:
			v = "percent";
			break;
		case 3:
			v = "sum";
			break;
		case 4:
			v = "captionEqual";
			break;
		case 5:
			v = "captionNotEqual";
			break;
		case 6:
			v = "captionGreaterThan";
			break;
		case 7:
			v = "captionGreaterThanOrEqual";
			break;
		case 8:
			v = "captionLessThan";
			break;
		case 9:
			v = "captionLessThanOrEqual";
			break;
		case 10:
			v = "captionBeginsWith";
			break;
		case 11:
			v = "captionNotBeginsWith";
			break;
		case 12:
			v = "captionEndsWith";
			break;
		case 13:
			v = "captionNotEndsWith";
			break;
		case 14:
			v = "captionContains";
			break;
		case 15:
			v = "captionNotContains";
			break;
		case 16:
			v = "captionBetween";
			break;
		case 17:
			v = "captionNotBetween";
			break;
		case 18:
			v = "valueEqual";
			break;
		case 19:
			v = "valueNotEqual";
			break;
		case 20:
			v = "valueGreaterThan";
			break;
		case 21:
			v = "valueGreaterThanOrEqual";
			break;
		case 22:
			v = "valueLessThan";
			break;
		case 23:
			v = "valueLessThanOrEqual";
			break;
		case 24:
			v = "valueBetween";
			break;
		case 25:
			v = "valueNotBetween";
			break;
		case 26:
			v = "dateEqual";
			break;
		case 27:
			v = "dateNotEqual";
			break;
		case 28:
			v = "dateOlderThan";
			break;
		case 29:
			v = "dateOlderThanOrEqual";
			break;
		case 30:
			v = "dateNewerThan";
			break;
		case 31:
			v = "dateNewerThanOrEqual";
			break;
		case 32:
			v = "dateBetween";
			break;
		case 33:
			v = "dateNotBetween";
			break;
		case 34:
			v = "tomorrow";
			break;
		case 35:
			v = "today";
			break;
		case 36:
			v = "yesterday";
			break;
		case 37:
			v = "nextWeek";
			break;
		case 38:
			v = "thisWeek";
			break;
		case 39:
			v = "lastWeek";
			break;
		case 40:
			v = "nextMonth";
			break;
		case 41:
			v = "thisMonth";
			break;
		case 42:
			v = "lastMonth";
			break;
		case 43:
			v = "nextQuarter";
			break;
		case 44:
			v = "thisQuarter";
			break;
		case 45:
			v = "lastQuarter";
			break;
		case 46:
			v = "nextYear";
			break;
		case 47:
			v = "thisYear";
			break;
		case 48:
			v = "lastYear";
			break;
		case 49:
			v = "yearToDate";
			break;
		case 50:
			v = "Q1";
			break;
		case 51:
			v = "Q2";
			break;
		case 52:
			v = "Q3";
			break;
		case 53:
			v = "Q4";
			break;
		case 54:
			v = "M1";
			break;
		case 55:
			v = "M2";
			break;
		case 56:
			v = "M3";
			break;
		case 57:
			v = "M4";
			break;
		case 58:
			v = "M5";
			break;
		case 59:
			v = "M6";
			break;
		case 60:
			v = "M7";
			break;
		case 61:
			v = "M8";
			break;
		case 62:
			v = "M9";
			break;
		case 63:
			v = "M10";
			break;
		case 64:
			v = "M11";
			break;
		case 65:
			v = "M12";
			break;
		default:
			break;
		}
		if (v != null) {
			filter.addAttribute("type", v);
		}
	}

	/**
	 * 输出筛选的operator
	 *
	 * @param value
	 * @param filter
	 */
	private void i(int value, Element filter) {
		String v = null;
		switch (value) {
		case 2:
			v = "notEqual";
			break;
		case 3:
			v = "greaterThan";
			break;
		case 4:
			v = "greaterThanOrEqual";
			break;
		case 5:
			v = "lessThan";
			break;
		case 6:
			v = "lessThanOrEqual";
			break;
		case 8:
		case 10:
		case 12:
			v = "notEqual";
			break;
		default:
			break;
		}
		if (v != null) {
			filter.addAttribute("operator", v);
		}
	}

	/**
	 * 输出格式定义式
	 *
	 * @param data
	 * @param FormatCollection
	 * @param root
	 * @param hasGrand
	 */
	private void j(DoorData data,
			int[] FormatCollection, Element root, boolean hasGrand) {
		SheetModel2 model = ((SheetModel2) data.duplicate());
		Element formats = root.addElement("formats");
		int outlineCount = 0;
		int pageCount = 0;
		int pivotCount = 0;
		int selectedPage = -1;
		int selectedPageItem = -1;
		Object[] format = null;
		int type = 0;
		int offr = 0;
		int offc = 0;
		int first = 0;
		int end = 0;
		int axis = -1;
		int pos = 0;
		int field = 0;
		int[] range = null;
		int fh = 0;
		int fc = 0;
		boolean selected = true;
		int style = 0;
		Object[] format2 = null;
		for (int i = 0; i < FormatCollection.length; i++) {
			format = model
					.getFormatRecord(FormatCollection[i]);
			// Format records whose slot 3 equals 1 are skipped and use no dxf index.
			if (((Integer) format[3]).intValue() == 1) {
				continue;
			}
			PivotFormats pf = new PivotFormats(((Integer) format[2])
					.intValue(), model);
			Element ef = formats.addElement("format");
			ef.addAttribute("dxfId", String.valueOf(dxfIndex));
			Element pa = ef.addElement("pivotArea");
			field = pf.getOrder();
			if (field >= 0) {
				pa.addAttribute("field", String.valueOf(field));
			} else if (field == -2) {
				// -2 is the data-field pseudo field. It is written as the unsigned 32-bit form of
				// -2, which is 4294967294.
				pa.addAttribute("field", "4294967294");
			}
			k(pf.getParentId(), pa);

			if (!pf.isEditable()) {
				pa.addAttribute("dataOnly", "0");
			}
			if (pf.isFixed()) {
				pa.addAttribute("labelOnly", "1");
			}
			if (pf.isLocked()) {
				pa.addAttribute("grandRow", "1");
			}
			if (pf.isHidden()) {
				pa.addAttribute("grandCol", "1");
			}
			if (!pf.isPrintable()) {
				pa.addAttribute("outline", "0");
			}
			if (pf.getRanges() != null) {
				offr = -1;
				offc = -1;
				range = pf.getRanges();
				first = range[2] - 1;
				end = range[0];
				// The offset is built from the range record. Mode 1 counts the offset from row
				// values and mode 2 from column values; any other mode leaves the row and column
				// offsets at -1.
				if (range[2] == 1) {
					offr = first;
					offc = range[1] - 1;
					offc += end;
				} else if (range[2] == 2) {
					offc = end;
					offr = range[1] - 1 + first;
				}
				pa.addAttribute("offset", ColorMapReader.toRangeString(first, end, offr, offc));
			}
			if (pf.isVisible()) {
				pa.addAttribute("collapsedLevelsAreSubtotals", "1");
			}
			l(pf.getExtra(), pa);
			pa.addAttribute("fieldPosition", String.valueOf(pf.getLevel()));

			Vector referenceItems = pf.getItems(); // 引用定义式的集合
			if (referenceItems != null) {
				Element e = pa.addElement("references");
				int size = referenceItems.size();
				e.addAttribute("count", String.valueOf(size));
				for (int k = 0; k < size; k++) {
					RecordItem referenceItem = (RecordItem) referenceItems.get(k);
					Element re = e.addElement("reference");
					field = referenceItem.getField();
					if (field >= 0) {
						re.addAttribute("field", String.valueOf(field));
					} else if (field == -2) {
						re.addAttribute("field", "4294967294");
					}
					if (!referenceItem.isSelected()) {
						re.addAttribute("selected", "0");
					}
					pos = referenceItem.getSubtotal();
					if (pos > -2) {
						m(pos, re);
					}
					// When no axis shows a data pseudo field, a data-field reference gets a count
					// of 0 and no item list.
					if (field == -2 && !hasGrand) {
						re.addAttribute("count", "0");
					} else if ((range = referenceItem.getItemIndexes()) != null) {
						int c = range.length;
						re.addAttribute("count", String.valueOf(c));
						for (int m = 0; m < c; m++) {
							re.addElement("x").addAttribute("v", String.valueOf(range[m]));
						}
					}
				}
			}
			// The index is advanced for every written format, keeping dxfId in step with the
			// styles written from dxfStart.
			dxfIndex++;
		}
		// nodeCount counts the child format elements, so the count matches what was added in the
		// loop.
		formats.addAttribute("count", String.valueOf(formats.nodeCount()));
	}

	/**
	 * 输出定义区域的类型
	 *
	 * @param value
	 * @param pivotArea
	 */
	private void k(int value, Element pivotArea) {
		String v = null;
		switch (value) {
		case 1:
			v = "all";
			break;
		case 2:
			v = "origin";
			break;
		case 3:
			v = "button";
			break;
		case 4:
			v = "topRight";
			break;
		default:
			break;
		}
		if (v != null) {
			pivotArea.addAttribute("type", v);
		}

	}

	/**
	 * 输出定义区域的坐标轴
	 *
	 * @param value
	 * @param pivotArea
	 */
	private void l(int value, Element pivotArea) {
		String v = null;
		switch (value) {
		case 1:
			v = "axisPage";
			break;
		case 2:
			v = "axisRow";
			break;
		case 3:
			v = "axisCol";
			break;
		default:
			break;
		}
		if (v != null) {
			pivotArea.addAttribute("axis", v);
		}
	}

	/**
	 * 输出定义区域的分类汇总
	 *
	 * @param value
	 * @param relArea
	 */
	private void m(int value, Element relArea) {
		switch (value) {
		case -1:
			relArea.addAttribute("defaultSubtotal", "1");
			break;
		case 0:
			relArea.addAttribute("sumSubtotal", "1");
			break;
		
		case 1:
			relArea.addAttribute("countASubtotal", "1");
			break;
		
		case 2:
			relArea.addAttribute("avgSubtotal", "1");
			break;
		
		case 3:
			relArea.addAttribute("maxSubtotal", "1");
			break;
		
		case 4:
			relArea.addAttribute("minSubtotal", "1");
			break;
		
		case 5:
			relArea.addAttribute("productSubtotal", "1");
			break;
		case 6:
			relArea.addAttribute("countSubtotal", "1");
			break;
		case 7:
			relArea.addAttribute("stdDevSubtotal", "1");
			break;
		case 8:
			relArea.addAttribute("stdDevPSubtotal", "1");
			break;
		case 9:
			relArea.addAttribute("varSubtotal", "1");
			break;
		case 10:
			relArea.addAttribute("varPSubtotal", "1");
			break;
		}
	}

	/**
	 * 输出旧版365兼容定义
	 *
	 * @param root
	 */
	private void n(Element root) {
		Element e1 = root.addElement("extLst");
		Element e2 = e1.addElement("ext");
		e2.addAttribute("uri", "{962EF5D1-5CA2-4c93-8EF4-DBF5C05439D2}");
		e2.addNamespace("x14",
				"http://schemas.microsoft.com/office/spreadsheetml/2009/9/main");
		Element e = e2.addElement("x14:pivotTableDefinition");
		e.addAttribute("hideValuesRow", "1");
		e.addNamespace("xm",
				"http://schemas.microsoft.com/office/excel/2006/main");
	}

	/**
	 * 输出数据透视缓存定义式抽象件
	 *
	 * @param view
	 * @param model
	 * @param PivotCache
	 * @param path
	 * @param i
	 */
	private void writePivotCacheDefinition(SpreadsheetView view, SheetModel2 model,
			Object[] PivotCache, String path, int i) {
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("pivotCacheDefinition",
				"http://schemas.openxmlformats.org/spreadsheetml/2006/main");
		// The relationship namespace must be on the root before addRelAttribute adds the r:id
		// attribute.
		root.add(context.relationshipNs);
		u(root, PivotCache);
		F(root, view, model,
				PivotCache);
		q(view, root, PivotCache);
		p(view, root, PivotCache);
		v(root);
		String fileName = "pivotCacheDefinition" + i + ".xml";
		// The definition links to its records part only when records were actually written for
		// this cache.
		if (saveData) {
			Relationships rels = new Relationships();
			String id = rels
					.addNewRelationship(
							"http://schemas.openxmlformats.org/officeDocument/2006/relationships/pivotCacheRecords",
							"pivotCacheRecords" + i + ".xml", null);
			context.addRelationshipAttribute(root, "id", id);
			if (rels.hasRelationships()) {
				context.writeRelationships(path, fileName, rels);
			}
		}

		context.writeXmlFile(path + fileName, document);

		// 内容类型
		String name = "/xl/pivotCache/" + fileName;
		context.contentTypes
				.addAltPair(
						name,
						"application/vnd.openxmlformats-officedocument.spreadsheetml.pivotCacheDefinition+xml");

		// 间接关系
		String target = "pivotCache/" + fileName;
		String id = context.documentRelationships.addNewRelationship(
				"http://schemas.openxmlformats.org/officeDocument/2006/relationships/pivotCacheDefinition",
				target, null);
		// The workbook relationship id is stored by cache index so the workbook part can list each
		// cache under the same number used in cacheId.
		cacheRelIds.put(i, id);
	}

	/**
	 * 输出计算项
	 *
	 * @param view
	 * @param root
	 * @param PivotCache
	 */
	private void p(SpreadsheetView view, Element root, Object[] PivotCache) {
		if (PivotCache[4] != null) {
			int[] temp = (int[]) PivotCache[4];
			Element e1 = root.addElement("calculatedItems"); // 计算栏
			e1.addAttribute("count", String.valueOf(temp.length));
			Object[] calcItem = null;
			Element e2 = null;
			Element e3 = null;
			String formula = null;
			int[] i = null;
			for (int j = 0; j < temp.length; j++) {
				calcItem = view.getDoorValues(0, temp[j]);
				if (calcItem != null) {
					i = (int[]) calcItem[2];
					e2 = e1.addElement("calculatedItem"); // 计算栏项目
					formula = (String) calcItem[1];
					// The leading '=' is stripped before conversion. A formula that ends up empty
					// is written without the formula attribute.
					if (formula.startsWith("=")) {
						formula = ColorMapReader.convertFormula(formula
								.substring(1));
					}
					if (!formula.isEmpty()) {
						e2.addAttribute("formula", formula);
					}
					e3 = e2.addElement("pivotArea"); // 定义区域的范围
					// Each calculated item is tied to one field and one item taken from its
					// record.
					e3.addAttribute("cacheIndex", "1");
					e3.addAttribute("outline", "0");
					e3.addAttribute("fieldPosition", "0");
					e3 = e3.addElement("references"); // 引用定义式的集合
					e3.addAttribute("count", "1");
					e3 = e3.addElement("reference"); // 引用定义式
					e3.addAttribute("field", String.valueOf(i[0]));
					e3.addAttribute("count", "1");
					e3.addElement("x").addAttribute("v", String.valueOf(i[1]));
				}
			}
			return;
		}
	}

	/**
	 * 输出缓存字段
	 *
	 * @param view
	 * @param root
	 * @param PivotCache
	 */
	private void q(SpreadsheetView view, Element root,
			Object[] PivotCache) {
		Object[] rowSet = view.getDoorValues(0, ((Integer) PivotCache[10])
				.intValue());
		Object[] scs = view.getDoorValues(0, ((Integer) rowSet[1]).intValue());
		// 字段数目
		int CC = PivotCache[1] == null ? 0 : ((int[]) PivotCache[1]).length;

		// 记录数目
		root.addAttribute("recordCount", String.valueOf(scs.length));

		if (CC > 0) { // 存在缓存字段
			// 计算公式
			Object[] calcItem = null;
			String s = null;
			Vector formulas = new Vector();
			if (PivotCache[4] != null) {
				int[] temp = (int[]) PivotCache[4];
				int[] i = null;
				for (int j = 0; j < temp.length; j++) {
					calcItem = view.getDoorValues(0, temp[j]);
					if (calcItem != null) {
						i = (int[]) calcItem[2];
						s = String.valueOf(i[0]) + ":" + String.valueOf(i[1]);
						formulas.add(s);
					}
				}
			}
			// 范围名称
			Vector names = new Vector();

			Element e1 = root.addElement("cacheFields");
			e1.addAttribute("count", String.valueOf(CC));
			int[] typeStatus = new int[CC];
			Object[] cacheField = null;
			Element e2 = null;
			// 输出缓存字段
			for (int j = 0; j < CC; j++) {
				cacheField = view
						.getDoorValues(0, ((int[]) PivotCache[1])[j]);
				e2 = e1.addElement("cacheField");
				String name = (String) cacheField[3];
				names.addElement(name);

				e2.addAttribute("name", name);

				if (((Integer) cacheField[4]).intValue() > 0) {
					int k = P(((Integer) cacheField[4]).intValue(),
							(String) cacheField[5]);
					if (k != -1) {

						e2.addAttribute("numFmtId", String.valueOf(k));
					}
				} else {
					e2.addAttribute("numFmtId", "0");
				}

				// 共享项定义式
				Object[] cacheItem = null;
				int[] cacheItemTemp = null;
				if (cacheField[6] != null) {
					cacheItem = view.getDoorValues(0,
							((Integer) cacheField[6]).intValue());
					if (cacheItem.length > 6) {
						if (cacheItem[6] instanceof int[]) {
							cacheItemTemp = (int[]) cacheItem[6];
						}
					}
				}

				// 共享项
				Object[] sharedItems = null;
				int[] sharedItemsTypes = null;
				if (((Integer) cacheField[7]).intValue() > 0) {
					if (((int[]) cacheField[8]).length > 0) {
						sharedItems = view.getDoorValues(0,
								((Integer) cacheField[7]).intValue());
						sharedItemsTypes = (int[]) cacheField[8];
						// When there are more type codes than stored items, the list is padded
						// with nulls, and A writes those as missing items.
						if (sharedItemsTypes.length > sharedItems.length) {
							Object[] sharedItemsTemp = new Object[sharedItemsTypes.length];
							System.arraycopy(sharedItems, 0, sharedItemsTemp,
									0, sharedItems.length);
							sharedItems = sharedItemsTemp;
						}
					}

				}
				if (cacheItemTemp == null && sharedItems != null) {
					// 输出共享项信息
					Element e3 = e2.addElement("sharedItems");
					boolean shortMode = false;
					int type; // 值类型
					int count = sharedItems == null ? 0 : sharedItems.length;

					int tc = sharedItemsTypes == null ? 0
							: sharedItemsTypes.length;

					// 记录数据类型
					int n = 0; // 整数的数目 -1879048208
					int m = 0; // 空值的数目 -1
					int o = 0; // 字符的数目 4, 6
					int p = 0; // 浮点数的数目 -1879048210
					int q = 0; // 日期的数目 3
					int r = 0; // 布尔值的数目 1
					int sn = 0; // 字符一致性
					int in = 0; // 整数一致性
					int dn = 0; // 浮点数一致性
					int dtn = 0; // 日期一致性
					boolean empty = false;
					// The count is written only when every item has a type code.
					if (count > 0 && count == tc) { // 有元素, 且数目一致
						e3.addAttribute("count", String.valueOf(count));
					}
					if (cacheField[9] != null && cacheField[9] instanceof Boolean) {
						empty = ((Boolean) cacheField[9]).booleanValue();
					}
					// A field flagged empty writes a single missing item and skips its real items.
					if (empty) {
						e3.addElement("m");
						m++;
					} else {
						for (int x = 0; x < count; x++) {
							s = String.valueOf(j) + ":" + String.valueOf(x);
							if (shortMode) {
								type = z(sharedItems[x], s, j);
							} else {
								type = A(e3, sharedItems[x],
										sharedItemsTypes[x], s, formulas, sharedItems,
										sharedItemsTypes, x);
							}
							if (type == -1879048208) {
								n++;
								in = 1;
							} else if (type == -1879048210) {
								p++;
								dn = 1;
							} else if (type == 4 || type == 6) {
								o++;
								sn = 1;
							} else if (type == 3) {
								q++;
								dtn = 1;
							} else if (type == 1) {
								r++;
							} else if (type == -1) {
								m++;
							}
						}
					}
					// A list made only of strings or only of booleans gets no type summary
					// attributes.
					if (o != count && r != count) { // 全为字符或布尔项时不输出共享字段属性
						if (o == 0 && m == 0) {
							e3.addAttribute("containsSemiMixedTypes", "0");
						}
						if (empty) {
							e3.addAttribute("containsNonDate", "0");
						}
						if (q > 0) {
							if (n == 0 && p == 0 && o == 0) {
								e3.addAttribute("containsNonDate", "0");
							}
							e3.addAttribute("containsDate", "1");
						}
						if (o == 0)
							e3.addAttribute("containsString", "0");
						if (m > 0) {
							e3.addAttribute("containsBlank", "1");
						}
						// Mixed types means at least two of the kinds string, date and number
						// (integer or float) are present.
						if (in + sn + dtn >= 2 || dn + sn + dtn >= 2) {
							e3.addAttribute("containsMixedTypes", "1");
						}
						if ((n > 0 || p > 0) && q == 0) {
							e3.addAttribute("containsNumber", "1");
						}
						if (n > 0 && p == 0 && q == 0) {
							e3.addAttribute("containsInteger", "1");
						}
						// Min and max are written only when there are no blanks, strings or
						// booleans. Dates are written as date-time text, and plain numbers through
						// t, so 3.0 becomes "3".
						if (m == 0 && o == 0 && r == 0) {
							double[] f = null;
							// Dates mixed with numbers get no min/max.
							if (q > 0 && n == 0 && p == 0) {
								f = x(sharedItems);
								e3.addAttribute("minDate", w(Double
										.valueOf(f[0])));
								e3.addAttribute("maxDate", w(Double
										.valueOf(f[1])));
							} else if (q == 0) {
								f = x(sharedItems);

								e3.addAttribute("minValue", String.valueOf(t(f[0])));
								e3.addAttribute("maxValue", String.valueOf(t(f[1])));
							}
						}
					}
				}

				if (cacheField[2] != null) { // 计算栏
					s = (String) cacheField[2];
					if (s.startsWith("=")) {
						s = ColorMapReader.convertFormula(s.substring(1));
					}

					// 判定名称中的特殊字符
					int begin = 0;
					int num = 1;
					StringBuffer buf = new StringBuffer(s);
					IntList posList = new IntList();
					// A quote that closes a run equal to a cache field name ends that name. If
					// extra quotes opened inside it, each recorded quote position gets a doubled
					// quote, and b moves past the inserted characters.
					for (int b = 0; b < buf.length(); b++) {
						if (buf.charAt(b) == '\'') {
							if (begin == 0) {
								begin = b;
							} else if (names.contains(buf.substring(begin + 1,
									b))) {
								if (num > 1) {
									for (int c = 0; c < posList.size(); c++) {
										buf.insert(posList.get(c), '\'');
										b++;
									}
								}
								begin = 0;
								num = 1;
								posList.clear();
							} else {
								num++;
								posList.add(b);
							}

						}
					}
					e2.addAttribute("formula", buf.toString());
					e2.addAttribute("databaseField", "0");
				}

				boolean date = false;
				if (cacheItem != null) { // 分组信息
					if (sharedItems == null) {// 没有共享项
						e2.addAttribute("databaseField", "0");
					}
					Element e8 = e2.addElement("fieldGroup");
					int base = -1;
					if (cacheItem[1] instanceof Integer) {
						base = ((Integer) cacheItem[1]).intValue();
						e8.addAttribute("base", String.valueOf(base));
					}
					if (cacheItem[2] instanceof Integer) {
						e8.addAttribute("par", String
								.valueOf(((Integer) cacheItem[2]).intValue()));
						if (base == -1 && sharedItems != null) {
							// For a group with a parent and no base, the number of its items is
							// kept so that a child naming it as base can limit its discrete list.
							typeStatus[j] = sharedItems.length;
						}
					}
					if (cacheItem.length > 5 && cacheItem[5] != null) { // 范围定义式
						Object[] range = view.getDoorValues(0,
								((Integer) cacheItem[5]).intValue());
						Element e11 = e8.addElement("rangePr");
						int flag = ((Integer) range[1]).intValue();
						// Clear bits 0 and 1 mean a fixed end and a fixed start; set bits leave
						// the attributes at their defaults.
						if (!BitUtil.getIntBit(flag, 0)) {
							e11.addAttribute("autoEnd", "0");
						}
						if (!BitUtil.getIntBit(flag, 1)) {
							e11.addAttribute("autoStart", "0");
						}
						if (range[3] != null) {// 时间日期
							a2(e11, Integer.parseInt(String
									.valueOf(range[3])));
							e11.addAttribute("startDate", w(range[5]));
							e11.addAttribute("endDate", w(range[2]));

							if (range[4] != null) { // 组间隔
								e11.addAttribute("groupInterval",
										String.valueOf(range[4]));
							}
							date = true;
						} else { // 数值
							e11.addAttribute("startNum", String
									.valueOf(range[5]));
							e11.addAttribute("endNum",
									String.valueOf(range[2]));
							e11.addAttribute("groupInterval", String
									.valueOf(range[4]));
						}
					}
					if (cacheItemTemp != null) { // 间断定义式
						int ld = cacheItemTemp.length;
						if (ld > 0) {
							if (base >= 0) {
								int lb = typeStatus[base];
								if (ld > lb) {
									// A discrete list longer than its base field's item count is
									// cut to that count. For example, 12 entries against a 10-item
									// base keep the first 10.
									cacheItemTemp = Arrays.copyOf(cacheItemTemp, lb);
									ld = lb;
								}
							}
							Element e11 = e8.addElement("discretePr");
							e11.addAttribute("count", String.valueOf(ld));
							for (int m = 0; m < ld; m++) {
								e11.addElement("x").addAttribute("v",
										String.valueOf(cacheItemTemp[m]));
							}
						}
					}
					if (cacheItem.length > 3 && cacheItem[3] != null) { // 组成员
						Object[] temp = (Object[]) cacheItem[3];
						int lg = temp.length;
						if (lg > 0) {
							Element e11 = e8.addElement("groupItems"); // 组成员
							e11.addAttribute("count", String.valueOf(lg));
							String s1 = null;
							Object o1 = null;
							for (int m = 0; m < lg; m++) {
								o1 = temp[m];
								if (temp[m] == null) {// 空值
									e11.addElement("m");
								} else if (o1 instanceof Number) {
									e11.addElement("n").addAttribute("v",
										String.valueOf(o1));
								} else if (o1 instanceof String) {
									s1 = (String) o1;
									// The first and last group labels of a date grouping follow
									// the local '/' separator when the system uses one.
									if (date && "/".equals(ENativeMethods.getLocalDateSeparator())
											&& (m == 0 || m == lg - 1) && s1.contains("-")) { // 分组日期以'/'分隔
										s1 = s1.replaceAll("-", "/");
									}
									e11.addElement("s").addAttribute("v", s1);
								}
							}
						}
					}
				}
			}
		}
	}

	// 字段仅为数据字段(不在行、列、页栏)时返回 true
	private boolean r(int flag) {
		// For example, a flag of 8 returns true and a flag of 9 returns false.
		if ((flag & 8) == 8 && (flag & 1) != 1 && (flag & 2) != 2
				&& (flag & 4) != 4) {
			return true;
		}
		return false;
	}

	/**
	 * 把缓存项目转换成字符串
	 *
	 * @param i
	 * @param fmlCell
	 * @return
	 */
	private String s(Object i, MainFrame fmlCell) {
		if (i == null)
			return "";
		String s = "0";
		// Formula items are rendered as text. Any formatting failure is written as "#VALUE!", and
		// a leading '=' is converted.
		if (i instanceof SheetStorage) {
			if (fmlCell != null) {
				try {
					s = FormulaFormatter.toTextInContext(((SheetStorage) i), (FormulaEvaluator) fmlCell);
				} catch (Exception e) {
					s = "#VALUE!";
				}
				if (s.startsWith("=")) {
					s = ColorMapReader.convertFormula(s.substring(1));
				}
			} else {
				try {
					s = context.toFormulaText(i);
				} catch (Exception e) {
					s = "#VALUE!";
				}
			}

		} else {
			s = i.toString();
		}
		return s;
	}

	/**
	 * 把双浮点数转换成正规格式
	 *
	 * @param d
	 * @return
	 */
	private Object t(double d) {
		// Integral doubles are written without a fraction. For example, 3.0 becomes "3", while 2.5
		// stays "2.5". Values beyond the long range do not compare equal after the cast, so they
		// stay doubles.
		long l = (long) d;
		if (l == d) {
			return Long.valueOf(l);
		}
		return Double.valueOf(d);
	}

	/**
	 * 输出缓存定义式
	 *
	 * @param root
	 * @param PivotCache
	 */
	private void u(Element root, Object[] PivotCache) {
		if (PivotCache[5] != null && PivotCache[5] instanceof Integer) { // 保存选项
			if (BitUtil.getIntBit(((Integer) PivotCache[5])
					.intValue(), 0)) {
				root.addAttribute("refreshOnLoad", "1");
			}
			if (!saveData) {
				root.addAttribute("saveData", "0");
			}
		}
		Document2 doc = context.getView().getDocument();

		String rb = null;
		rb = DocumentPropertyUtils.getLastAuthor(doc);
		if (rb == null || rb.length() == 0) {
			rb = DocumentPropertyUtils.getAuthor(doc);
		}
		// The last author is used, falling back to the author when the last author is empty.
		root.addAttribute("refreshedBy", rb);

		// 修改日期
		root.addAttribute("refreshedDate", "40876.571385763891");

		if (PivotCache[8] != null && PivotCache[8] instanceof Integer) { // 缺少限制
			int limit = ((Integer) PivotCache[8]).intValue();
			// Limits of 32500 or more are written as 1048576. Negative limits are left out.
			if (limit >= 32500) {
				limit = 1048576;
			}
			if (limit >= 0) {
				root.addAttribute("missingItemsLimit", String.valueOf(limit));
			}

		}
		root.addAttribute("createdVersion", "4");
		root.addAttribute("refreshedVersion", "4");
		root.addAttribute("minRefreshableVersion", "3");
	}

	/**
	 * 输出新版365兼容定义
	 *
	 * @param root
	 */
	private void v(Element root) {
		Element e1 = root.addElement("extLst");
		Element e2 = e1.addElement("ext");
		e2.addAttribute("uri", "{725AE2AE-9491-48be-B2B4-4EB974FC3084}");
		e2.addNamespace("x14",
				"http://schemas.microsoft.com/office/spreadsheetml/2009/9/main");
		e2.addElement("x14:pivotCacheDefinition");
	}

	/**
	 * 将日期时间类型的浮点数转换成XML专用的日期格式
	 *
	 * @param num
	 * @return 字符串日期
	 */
	private String w(Object num) {
		double d = ((Number) num).doubleValue();
		int day = (int) d;
		// The fraction of a day is turned into milliseconds. It is negative for negative serials,
		// so those step back in time from the base date.
		double tmp = d % 1;
		int ms = (int) (Math.round(tmp * 24 * 60 * 60 * 1000));
		// Day -1 of January 1900 is 30 December 1899, so adding the whole-day part gives the
		// calendar date. For example, 1.5 becomes 1899-12-31 plus 43,200,000 ms, which is written
		// as "1899-12-31T12:00:00".
		GregorianCalendar calendar = new GregorianCalendar(1900, 0, -1);
		Date dateTmp = calendar.getTime();
		dateTmp = DateUtils.addDays(dateTmp, day);
		dateTmp = DateUtils.addMilliseconds(dateTmp, ms);
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String s = sf.format(dateTmp);
		// The XML date form needs a 'T' between the date and the time, not a space.
		return s.replaceAll(" ", "T");
	}

	/**
	 * 获得字段数据集合的极限值
	 *
	 * @param Date
	 * @return
	 */
	private double[] x(Object[] Date) {
		double[] d = new double[2];
		double max = ((Number) Date[0]).doubleValue();
		double min = max;
		double dm = 0;
		for (int i = 1, lp = Date.length; i < lp; i++) {
			if (Date[i] instanceof Number) {
				dm = ((Number) Date[i]).doubleValue();
			} else {
				// Any non-numeric item after the first makes x return null, so there is no
				// extreme.
				return null;
			}
			if (dm > max) {
				max = dm;
			}
			if (dm < min) {
				min = dm;
			}
		}
		d[0] = min;
		d[1] = max;
		return d;
	}

	/**
	 * 输出缓存记录
	 *
	 * @param view
	 * @param rowSet
	 * @param path
	 * @param index
	 * @throws Exception
	 */
	private void writePivotCacheRecords(SpreadsheetView view, Object[] rowSet,
			String path, int index) throws Exception {
		Object[] rowAttr = view.getDoorValues(0, ((Integer) rowSet[1])
				.intValue());
		short[][] typeAttr = (short[][]) rowSet[2];
		Object[] value = null;
		short[] type = null;
		Object II = null;
		String fileName = BitFlags.createTempFileName(".tmp");
		EXMLWriter infoWriter = context.createWriter(fileName);
		int RC = rowAttr.length;
		int CC = 0;
		StringBuffer diff = new StringBuffer();
		for (int i = 0; i < RC; i++) {
			value = (Object[]) rowAttr[i];
			type = typeAttr[i];
			diff.append("<r>");
			CC = value.length;
			for (int j = 0; j < CC; j++) {
				E(diff, value[j], type[j]);
			}
			diff.append("</r>");
			// Records are streamed row by row to a temporary file so large caches are not held as
			// one DOM. The buffer is reset after each row.
			infoWriter.writeString(diff);
			diff.setLength(0);

		}
		rowAttr = null;
		typeAttr = null;
		infoWriter.flush();
		infoWriter.close();

		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement("pivotCacheRecords",
				"http://schemas.openxmlformats.org/spreadsheetml/2006/main");
		root.add(context.relationshipNs);
		root.addAttribute("count", String.valueOf(RC));
		// The body is a file reference marker instead of inline text. The document writer is
		// expected to splice in the temporary file's contents without escaping.
		root.addText("#RefFile@noEncode" + fileName);
		fileName = "pivotCacheRecords" + index + ".xml";
		context.writeXmlFile(path + fileName, doc);

		// 内容类型
		String contentType = "/xl/pivotCache/" + fileName;
		context.contentTypes
				.addAltPair(
						contentType,
						"application/vnd.openxmlformats-officedocument.spreadsheetml.pivotCacheRecords+xml");
	}

	/**
	 * 获得文档中共享项的类型
	 *
	 * @param temp
	 * @param pos
	 * @param datapos
	 * @return
	 */
	private int z(Object temp, String pos, int datapos) {
		if (temp == null) {
			return -1;
		}
		int type = ClassTypeMapper.typeIdOfClass(temp.getClass());
		switch (type) {
		case -1879048210:
			int i = ((Number) temp).intValue();
			// Whole-valued numbers are narrowed to an integer code. Types treated as empty or
			// unknown return -1.
			if (i == ((Double) temp).doubleValue()) {
				temp = Integer.valueOf(i);
				type = -1879048207;
			}
			break;
		case -1879048209:
			i = ((Number) temp).intValue();
			if (i == ((Double) temp).doubleValue()) {
				temp = Integer.valueOf(i);
				type = -1879048207;
			}
			break;
		case -1879048208:
			i = ((Number) temp).intValue();
			if (i == ((Long) temp).longValue()) {
				temp = Integer.valueOf(i);
				type = -1879048207;
			}
			break;
		case -1879048207:
		case -1879048203:
		case -1879048201:
			break;
		case 1:
		case 65536:
		case 1703936:
		case 1716224:
		case 1716480:
		case 3080192:
			type = -1;
			break;
		case 995328:
			type = -1;
			break;
		case 2752512:
			String value = ((ErrorValue) temp).getText();
			value = ColorMapReader.convertFormula(value);
			break;
		case 2883584:
			type = -1;
			break;
		default:
			type = -1;
			break;
		}
		return type;
	}

	/**
	 * 输出共享项元
	 *
	 * @param e
	 * @param temp
	 * @param type
	 * @param s
	 * @param Item
	 * @param vL
	 * @param pos
	 * @param datapos
	 * @return
	 */
	private int A(Element e, Object temp, int type,
			String s, Vector Item, Object[] vL, int[] pos,
			int datapos) {
		if (temp == null) {
			e.addElement("m");
			return -1;
		}
		// Bit 17 marks an item as unique. Only the low 16 bits hold the value kind.
		boolean isUniq = BitUtil.getIntBit(type, 17);
		type &= 65535;
		Element item;
		switch (type) {
		case 0:
			item = e.addElement("x");
			item.addAttribute("v", temp.toString());
			break;
		case 1:
			item = e.addElement("b");
			if (((Boolean) temp).booleanValue()) {
				item.addAttribute("v", "1");
			} else {
				item.addAttribute("v", "0");
			}
			break;
		case 2:
			long l = ((Number) temp).longValue();
			int tmpType = ClassTypeMapper.typeIdOfClass(temp.getClass());
			if (tmpType == -1879048208) {
				type = -1879048208;
			} else if (tmpType == -1879048210) {
				// A double with no fractional part is written as an integer and counted as one.
				if (l == Double.parseDouble(String.valueOf(temp))) {
					temp = Long.valueOf(l);
					type = -1879048208;
				} else {
					type = -1879048210;
				}
			}
			// A number that matches an earlier numeric item in the same list is written as a
			// string with a leading space, which keeps items distinct.
			item = C(e, vL, pos, datapos, temp.toString());
			break;
		case 3:
			item = B(e, vL, pos, datapos, w(temp));
			break;
		case 4:
			item = e.addElement("s");
			D(item, vL, datapos, (String) temp);
			break;
		case 5:
			item = e.addElement("m");
			type = -1;
			break;
		case 6:
			String text = ((ErrorValue) temp).getText();
			text = ColorMapReader.convertFormula(text);
			item = e.addElement("e");
			item.addAttribute("v", text);
			break;
		default:
			item = e.addElement("m");
			type = -1;
		}
		if (Item != null) {
			if (s != null) {
				// Items whose "field:index" key matches a calculated item get f="1".
				if (Item.contains(s)) {
					item.addAttribute("f", "1");
				}
			}
		}
		if (isUniq) {
			item.addAttribute("u", "1");
		}
		return type;
	}

	/**
	 * 输出日期共享项, 与已有日期项重复时以字符串输出
	 *
	 * @param e
	 * @param vL
	 * @param pos
	 * @param datapos
	 * @param s
	 * @return
	 */
	private Element B(Element e, Object[] vL, int[] pos,
			int datapos, String s) {
		Element item = null;
		if (vL == null) {
			item = e.addElement("d");
			item.addAttribute("v", s);
			return item;
		}

		for (int j = 0; j < datapos; j++) {
			if (vL[j] == null) {
				continue;
			}
			if ((pos[j] & 65535) == 3) {
				if (s.equalsIgnoreCase(w(vL[j]))) {
					item = e.addElement("s");
					// A date equal to an earlier date item is written as a string with a leading
					// space, which keeps the shared items distinct.
					item.addAttribute("v", " " + s);
					return item;
				}
			}
		}
		item = e.addElement("d");
		item.addAttribute("v", s);
		return item;
	}

	/**
	 * 输出数值共享项, 与已有数值项重复时以字符串输出
	 *
	 * @param e
	 * @param vL
	 * @param pos
	 * @param datapos
	 * @param s
	 * @return
	 */
	private Element C(Element e, Object[] vL, int[] pos,
			int datapos, String s) {
		Element item = null;
		if (vL == null) {
			item = e.addElement("n");
			item.addAttribute("v", s);
			return item;
		}

		for (int j = 0; j < datapos; j++) {
			if (vL[j] == null) {
				continue;
			}
			if ((pos[j] & 65535) == 2) {
				if (s.equalsIgnoreCase(vL[j].toString())) {
					item = e.addElement("s");
					item.addAttribute("v", " " + s);
					return item;
				}
			}
		}
		item = e.addElement("n");
		item.addAttribute("v", s);
		return item;
	}

	/**
	 * 输出字符串共享项, 与已有字符串项重复时前加空格
	 *
	 * @param e 字符串元
	 * @param vL 文档中的共享项组
	 * @param datapos
	 * @param s 字符型共享项
	 */
	private void D(Element e, Object[] vL, int datapos, String s) {
		if (vL == null) {
			e.addAttribute("v", s);
			return;
		}

		for (int j = 0; j < datapos; j++) {
			if (vL[j] == null|| !(vL[j] instanceof String)) {
				continue;
			}
			// The comparison ignores case, so "abc" after "ABC" is written as " abc".
			if (s.equalsIgnoreCase((String) vL[j])) {
				e.addAttribute("v", " " + s);
				return;
			}
		}
		e.addAttribute("v", s);
	}

	/**
	 * 输出缓存记录项元
	 *
	 * @param buf
	 * @param temp
	 * @param type
	 */
	private void E(StringBuffer buf, Object temp, int type) {
		if (temp == null) {
			buf.append("<m/>");
			return;
		}

		type &= 65535;
		String name = null;
		StringBuffer value = new StringBuffer();
		switch (type) {
		case 0:
			name = "x";
			value.append("v=\"");
			value.append(temp.toString());
			value.append("\"");
			break;
		case 1:
			name = "b";
			value.append("v=\"");
			if (((Boolean) temp).booleanValue()) {
				value.append("1");
			} else {
				value.append("0");
			}
			value.append("\"");
			break;
		case 2:
			name = "n";
			value.append("v=\"");
			value.append(temp.toString());
			value.append("\"");
			break;
		case 3:
			name = "d";
			value.append("v=\"");
			String s = w(temp);
			value.append(s);
			value.append("\"");
			break;
		case 4:
			name = "s";
			value.append("v=\"");
			appendAttributeText(value, temp.toString());
			value.append("\"");
			break;
		case 6:
			name = "e";
			value.append("v=\"");
			appendAttributeText(value, ColorMapReader.convertFormula(((ErrorValue) temp).getText()));
			value.append("\"");
			break;
		case 5:
		default:
			buf.append("<m/>");
			return;
		}

		buf.append("<");
		buf.append(name);
		buf.append(" ");
		buf.append(value);
		buf.append("/>");
	}

	/**
	 * 以XML属性值的形式追加文本
	 *
	 * @param buf
	 * @param text
	 */
	private static void appendAttributeText(StringBuffer buf, String text) {
		if (text == null) {
			return;
		}
		// Record values bypass the DOM writer, so quotes, markup characters and line breaks must
		// be escaped by hand to keep the attribute valid.
		for (int i = 0, len = text.length(); i < len; i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				buf.append("&amp;");
				break;
			case '<':
				buf.append("&lt;");
				break;
			case '>':
				buf.append("&gt;");
				break;
			case '"':
				buf.append("&quot;");
				break;
			case '\n':
				buf.append("&#10;");
				break;
			case '\r':
				buf.append("&#13;");
				break;
			case '\t':
				buf.append("&#9;");
				break;
			default:
				buf.append(c);
				break;
			}
		}
	}

	/**
	 * 输出数据透视表源信息
	 *
	 * @param parent
	 * @param view
	 * @param model
	 * @param PivotCache
	 */
	private void F(Element parent, SpreadsheetView view, SheetModel2 model,
			Object[] PivotCache) {
		Element e = parent.addElement("cacheSource");
		AppContext2 cxt = view.getDocument().getApp();
		// 页标签名
		if (PivotCache[9] != null && PivotCache[9] instanceof String) {
			e.addAttribute("type", "worksheet");
			Element e2 = e.addElement("worksheetSource");
			e2.addAttribute("name", (String) PivotCache[9]);
		} else if (PivotCache[2] != null
				&& PivotCache[2] instanceof CellAddress) {
			// 表格区域
			SheetModel2 psm = view.findSheet(((CellAddress) PivotCache[2]).getSheetId(cxt));
			e.addAttribute("type", "worksheet");
			Element e2 = e.addElement("worksheetSource");
			String value = ColorMapReader.toRef((CellAddress) PivotCache[2]);
			// A reference that renders as "0" is replaced by A1 so the source stays a valid cell
			// reference.
			if ("0".equals(value)) {
				e2.addAttribute("ref", "A1");
			} else {
				e2.addAttribute("ref", value);
			}

			if (psm != null) {
				e2.addAttribute("sheet", psm.getName());
			}
		} else if (I(view, PivotCache)) {
			String[] pageNames = J(PivotCache);
			e.addAttribute("type", "consolidation");
			Element e2 = e.addElement("consolidation");
			e2.addAttribute("autoPage", "0");
			if (pageNames != null) {
				IntList pages = new IntList();
				int lp = pageNames.length;
				for (int i = 0; i < lp; i++) {
					// Only page names starting with this character become page groups. Their
					// positions index into the page-set record.
					if (pageNames[i].startsWith("\u9875")) {
						pages.add(i);
					}
				}

				int pc = pages.size();
				if (pc > 0) { // 有页
					Element pgs = e2.addElement("pages");
					pgs.addAttribute("count", String.valueOf(pc));
					Object[] pageSetAddress = view.getDoorValues(0,
							((Integer) PivotCache[2]).intValue());
					Object[] page = null;
					for (int i = 0; i < pc; i++) {
						Element pg = pgs.addElement("page");
						page = (Object[]) pageSetAddress[pages.get(i)];

						lp = page.length;
						pg.addAttribute("count", String.valueOf(lp));
						for (int j = 0; j < lp; j++) {
							Element ri = pg.addElement("pageItem");
							ri.addAttribute("name", page[j].toString());
						}
					}
				}
			}

			// 范围集
			Object[] rangeSet = view.getDoorValues(0,
					((Integer) PivotCache[11]).intValue());
			if (rangeSet[1] != null && rangeSet[1] instanceof Integer) {
				int r = ((Integer) rangeSet[1]).intValue();
				if (r > 0) {
					Element rs = e2.addElement("rangeSets");
					rs.addAttribute("count", String.valueOf(r));
					for (int i = 0; i < r; i++) {
						Element rst = rs.addElement("rangeSet");
						rst.addAttribute("i1", String.valueOf(i));
						CellAddress range = (CellAddress) rangeSet[2 + i];

						rst.addAttribute("ref", ColorMapReader.toRef(range));
						rst.addAttribute("sheet", view.getSheetName(range.getSheetId(cxt)));
					}
					// Returning here skips the external-source branches once a consolidation with
					// range sets is written.
					return;
				}
			}

		}
		// 外部表
		else if (PivotCache.length > 5 && PivotCache[5] instanceof Integer) {
			G(e, view, ((Integer) PivotCache[5]).intValue());
		} else if (PivotCache.length > 6 && PivotCache[6] instanceof Integer) {
			G(e, view, ((Integer) PivotCache[6]).intValue());
		}

	}

	/**
	 * 输出外部数据源信息
	 *
	 * @param e
	 * @param view
	 * @param con
	 */
	private void G(Element e, SpreadsheetView view, int con) {
		e.addAttribute("type", "external");
		// Connection ids are numbered from 1 in the order caches are written. H writes them in the
		// same order, so id j+1 matches list entry j.
		e.addAttribute("connectionId", String.valueOf(connectionCounter));
		
		if (connectionIds == null) {
			connectionIds = new Vector();
		}
		connectionIds.add(Integer.valueOf(con));
		// 下一个id
		connectionCounter++;
	}

	/**
	 * 输出connections.xml
	 * 
	 * @param view
	 */
	private void H(SpreadsheetView view) {
		if (connectionIds == null || connectionIds.size() == 0) {
			return;
		}
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement("connections",
				"http://schemas.openxmlformats.org/spreadsheetml/2006/main");
		
		Object[] data = null;
		String connection = null;
		String sqlService = null;
		String command = null;
		for (int j = 0, dataCount = connectionIds.size(); j < dataCount; j++) {
			data = view.getDoorValues(0,
					((Integer) connectionIds.get(j)).intValue());
			if (data == null) {
				continue;
			}
			Element item = root.addElement("connection");
			item.addAttribute("id", String.valueOf(j + 1));
			item.addAttribute("refreshedVersion", "0");
			item.addAttribute("type", "1");
			
			sqlService = null;
			command = null;
			if (data[3] != null) {
				command = data[3].toString();
				try {
					String cmdTmp = command.toUpperCase();
					// The source name is the text between FROM and WHERE. On any failure it stays
					// null, and the connection is then named "connection".
					sqlService = command.substring(cmdTmp.indexOf("FROM") + 4, cmdTmp.indexOf("WHERE"));
					if (sqlService.endsWith("\r")) {
						sqlService = sqlService.substring(0, sqlService.length() - 1);
					}
					if (sqlService.endsWith("\n")) {
						sqlService = sqlService.substring(0, sqlService.length() - 1);
					}
				} catch (Exception ex) {
				}
			}
			StringBuffer buf = new StringBuffer();
			String s = ";";
			buf.append("DSN=");
			buf.append(data[2].toString());
			buf.append(s);
			buf.append("DBQ");
			buf.append(sqlService);
			buf.append(s);
			buf.append("DriverId=25;FIL=MS Access;MaxBufferSize=2048;PageTimeout=5;");
			connection = buf.toString();
			if (sqlService == null) {
				sqlService = "connection";
			}
			item.addAttribute("name", sqlService);
			Element d = item.addElement("dbPr");
            d.addAttribute("connection", connection);
            d.addAttribute("command", command);
		}
		String s = "connections.xml";
        context.writeXmlFile(context.getXlPath() + File.separator + s, doc);
        context.contentTypes.addAltPair("/xl/" + s, "application/vnd.openxmlformats-officedocument.spreadsheetml.connections+xml");
        context.documentRelationships.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/connections", s, null);
	}

	/**
	 * 判定是否为多合并计算区域
	 * 
	 * @param view
	 * @param PivotCache
	 * @return
	 */
	private boolean I(SpreadsheetView view, Object[] PivotCache) {
		if (PivotCache.length > 11 && PivotCache[11] instanceof Integer) {
			Object[] rangeSet = view.getDoorValues(0,
					((Integer) PivotCache[11]).intValue());
			if (rangeSet != null) {
				if (rangeSet[1] != null && rangeSet[1] instanceof Integer) {
					if (((Integer) rangeSet[1]).intValue() > 0) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 获取multiple合并计算的页标签名称
	 * 
	 * @param PivotCache
	 * @return
	 */
	private String[] J(Object[] PivotCache) {
		String[] tem = (String[]) PivotCache[3];
		Vector name = new Vector();
		if (tem != null) {
			for (int i = 0, count = tem.length; i < count; i++) {
				if (tem[i] != null) {
					// Page labels are cut to 255 characters, which also changes them in the cache
					// record itself.
					if (tem[i].length() > 255) {
						tem[i] = tem[i].substring(0, 255);
					}
					name.add(tem[i]);
				}
			}
		}
		return (String[]) name.toArray(new String[name.size()]);
	}

	/**
	 * 输出数据透视表抽象件的位置
	 * 
	 * @param root
	 * @param PivotTable
	 * @param rowPageCount
	 * @param CC
	 * @param RC
	 * @param DC
	 */
	private void K(Element root, Object[] PivotTable, int rowPageCount, int CC, int RC,
			int DC) {
		int rRow, rColumn, cRow, cColumn;
		Element e1 = root.addElement("location");
		int first, start, end;
		int fRow = -1, fColumn = -1;

		CellRange totalPosition = (CellRange) PivotTable[5]; // 数据透视表总范围
		CellRange dataPosition = (CellRange) PivotTable[4]; // 数据透视表数据域的范围
		CellRange pageAreaPosition = (CellRange) PivotTable[3]; // 页栏的范围
		CellRange rowAreaPosition = (CellRange) PivotTable[2]; // 横栏范围
		CellRange columnAreaPosition = (CellRange) PivotTable[1]; // 纵栏范围

		// 输出数据透视表抽象件的位置(定义式引用)
		rRow = totalPosition.getStartRow();
		rColumn = totalPosition.getStartColumn();
		cRow = totalPosition.getStartRow(); // 初始坐标值
		cColumn = totalPosition.getStartColumn();
		// With only column fields and no row or data fields, the table ends at the column area
		// instead of the data area.
		if (DC == 0 && RC == 0 && CC > 0) {
			cRow += (rowAreaPosition.getEndRow()); // 抽象件的终行号
			cColumn += rowAreaPosition.getEndColumn();
		} else {
			cRow += (dataPosition.getEndRow()); // 抽象件的终行号
			cColumn += dataPosition.getEndColumn(); // 距离左端数据域的列距
		}
		e1.addAttribute("ref", ColorMapReader.toRangeString(rRow, rColumn, cRow, cColumn));

		// 输出数据透视表抽象件的起始行号
		end = -1;
		start = 0;
		first = dataPosition.getStartColumn();
		// 主元素判定
		if (rowAreaPosition.getEndRow() > rowAreaPosition.getStartRow()) {
			// Grid drop zones with no column fields push the first header row down by one more
			// row.
			if (gridDropZones && CC == 0) {
				end = rowAreaPosition.getStartRow() + 2;
			} else {
				end = rowAreaPosition.getStartRow() + 1;
			}
			start = rowAreaPosition.getRowCount();
		}
		if (columnAreaPosition.getEndRow() > columnAreaPosition.getStartRow() && end == -1) {
			if (dataPosition.getColumnCount() == 1) {
				end = columnAreaPosition.getStartRow() + 1;
			} else if (columnAreaPosition.getColumnCount() > 1 && dataPosition.getStartRow() == 0) {
				end = columnAreaPosition.getStartRow() + 1;
			} else {
				end = columnAreaPosition.getStartRow();
			}
			start = columnAreaPosition.getStartRow() + 1;
			if (RC > 0) {
				first = (columnAreaPosition.getColumnCount());
			}
		}
		if (dataPosition.getEndRow() > dataPosition.getStartRow() || dataPosition.getEndRow() > 0) {
			if (end == -1) {
				if (dataPosition.getColumnCount() == 1) {
					end = dataPosition.getStartRow();
				} else {
					end = dataPosition.getStartRow() - 1;
				}
				start = dataPosition.getStartRow();
			}
		}
		// Negative values are raised to 0. If all three end at 0, they become 1 so the header,
		// data row and data column are never all 0.
		if (end < 0)
			end = 0;
		if (first < 0) {
			first = 0;
		}
		if (end == 0 && start == 0 && first == 0) {
			first = 1;
			end = 1;
			start = 1;
		}

		e1.addAttribute("firstHeaderRow", String.valueOf(end)); // 含有标题行转换后的最终行号
		e1.addAttribute("firstDataRow", String.valueOf(start)); // 数据行转换后的最终行号
		e1.addAttribute("firstDataCol", String.valueOf(first)); // 距离最左端的数据列距

		// 输出页栏的起始位置(定义式引用)
		if (rowPageCount >= 0) {
			// The row page count is written only for a non-empty page area. colPageCount follows
			// whenever page fields exist.
			if (pageAreaPosition.getEndRow() >= pageAreaPosition.getStartRow()) {
				e1.addAttribute("rowPageCount", String.valueOf(pageAreaPosition.getRowCount()));
			}
			e1.addAttribute("colPageCount", String.valueOf(rowPageCount));
		}
	}

	/**
	 * 输出定义式信息元
	 * 
	 * @param e1
	 * @param PivotCache
	 * @param cacheIndex
	 * @param dataPosition
	 */
	private void L(Element e1, Object[] PivotCache, int cacheIndex,
			int dataPosition) {
		Z(e1, PivotCache);

		e1.addAttribute("cacheId", String.valueOf(cacheIndex)); // 缓存源标识

		// 设置定义式
		if (PivotCache[1] != null && PivotCache[1] instanceof Long) {
			long flag = (Long) PivotCache[1]; // 定义式
			e1.addAttribute("applyAlignmentFormats",
					String.valueOf(BitFlags.extractBits(0, 1, flag))); // 是否自动设置对齐格式
			e1.addAttribute("applyBorderFormats",
					String.valueOf(BitFlags.extractBits(1, 1, flag))); // 是否自动设置边界格式
			e1.addAttribute("applyFontFormats",
					String.valueOf(BitFlags.extractBits(2, 1, flag))); // 是否自动设置字体格式
			e1.addAttribute("applyNumberFormats",
					String.valueOf(BitFlags.extractBits(3, 1, flag))); // 是否自动设置数字格式
			e1.addAttribute("applyPatternFormats",
					String.valueOf(BitFlags.extractBits(4, 1, flag))); // 是否自动设置背景格式
			e1.addAttribute("applyWidthHeightFormats",
					String.valueOf(BitFlags.extractBits(5, 1, flag))); // 是否自动设置列宽等格式
			short data = BitFlags.extractBits(6, 1, flag);
			short column = BitFlags.extractBits(7, 1, flag);
			// Bits 6 and 7 hold the two grand-total switches. When they differ, one total is
			// turned off; when both are 0, both are turned off; when both are 1, neither attribute
			// is written.
			if (data != column) {
				e1.addAttribute(data != 0 ? "colGrandTotals" : "rowGrandTotals", "0");
			} else {
				if (data == 0) { // 两个相等且为0时, 行列总计都不显示
					e1.addAttribute("colGrandTotals", "0");
					e1.addAttribute("rowGrandTotals", "0"); // 显示行或列总计的标记
				}
			}
			e1.addAttribute("useAutoFormatting",
					String.valueOf(BitFlags.extractBits(8, 1, flag))); // 显示套用格式表中格式的标记
			if (BitFlags.extractBits(9, 1, flag) == 0) {
				e1.addAttribute("compact", "0"); // 折叠或展开的标记
			}
			if (BitFlags.extractBits(10, 1, flag) == 0) {
				e1.addAttribute("compactData", "0"); // 数据字段是否紧凑显示
			}
			if (BitFlags.extractBits(11, 1, flag) == 0) {
				e1.addAttribute("customListSort", "0"); // 是否使用自定义排序列表对数据进行排序
			}
			if (BitFlags.extractBits(12, 1, flag) != 0) {
				e1.addAttribute("dataOnRows", "1"); // 是否数据字段映射到行的标记
			}
			if (dataPosition >= 0) {
				e1.addAttribute("dataPosition", String.valueOf(dataPosition)); // 数据字段在字段列表中的位置索引
			}
			if (BitFlags.extractBits(13, 1, flag) == 0) {
				e1.addAttribute("enableDrill", "0"); // 显示元素详细信息的标记
			} // 升序列表
			if (BitFlags.extractBits(14, 1, flag) != 0) {
				e1.addAttribute("fieldListSortAscending", "1");
			} // 是否显示打印标题
			if (BitFlags.extractBits(15, 1, flag) != 0) {
				e1.addAttribute("fieldPrintTitles", "1");
			}
			boolean isDropZones = false;
			if (BitFlags.extractBits(16, 1, flag) != 0) {
				isDropZones = true;
				e1.addAttribute("gridDropZones", "1"); // 网格拖放时显示"拖至行字段"和"拖至列字段"框的标记
			}
			// Stored for K, which runs after L and needs the drop-zone setting.
			gridDropZones = isDropZones;
			if (BitFlags.extractBits(17, 1, flag) == 0) {
				// A clear bit 17 later makes writePivotTable add the hideValuesRow extension. The
				// flag stays set for any later table.
				hideValuesRow = true;
			}
			if (BitFlags.extractBits(18, 1, flag) != 0) {
				e1.addAttribute("itemPrintTitles", "1"); // 是否对页字段上的项目使用打印标题
			}
			if (BitFlags.extractBits(19, 1, flag) != 0) {
				e1.addAttribute("mergeItem", "1"); // 是否合并项目标签
			}
			e1.addAttribute("multipleFieldFilters",
					String.valueOf(BitFlags.extractBits(20, 1, flag))); // 指示所有字段在是否应使用一组或者多组查询筛选数据
			e1.addAttribute("outline", String.valueOf(BitFlags.extractBits(21, 1,
					flag))); // 是否以大纲形式显示
			e1.addAttribute("outlineData",
					String.valueOf(BitFlags.extractBits(22, 1, flag))); // 数据字段是否以大纲形式显示
			if (BitFlags.extractBits(23, 1, flag) != 0) {// true=先序列
				// Set only here and never reset, so over-then-down order also carries over to
				// tables written after this one.
				pageOverThenDown = true;
				e1.addAttribute("pageOverThenDown", "1");
			} // 是否打印展开内容
			if (BitFlags.extractBits(24, 1, flag) != 0) {
				e1.addAttribute("printDrill", "1");
			}// 是否显示总计
			if (BitFlags.extractBits(25, 1, flag) != 0) {
				e1.addAttribute("showGrandTotals", "1");
			} // 是否显示可扩展的标记
			if (BitFlags.extractBits(26, 1, flag) == 0) {
				e1.addAttribute("showDrill", "0");
			} // 在出现错误时, 是否显示错误值
			if (BitFlags.extractBits(27, 1, flag) != 0) {
				e1.addAttribute("showError", "1");
			} // 是否显示字段标题
			if (BitFlags.extractBits(28, 1, flag) == 0) {
				e1.addAttribute("showHeaders", "0");
			} // 是否显示缺少值的单元格
			if (BitFlags.extractBits(29, 1, flag) == 0) {
				e1.addAttribute("showMissing", "0");
			} // 是否显示字段列表
			if (BitFlags.extractBits(30, 1, flag) != 0) {
				e1.addAttribute("disableFieldList", "1");
			} // 数据透视表数据的可编辑性标记
			if (BitFlags.extractBits(31, 1, flag) != 0) {
				e1.addAttribute("editData", "1");
			} // 是否显示字段属性
			if (BitFlags.extractBits(32, 1, flag) != 0) {
				e1.addAttribute("enableFieldProperties", "1");
			}

			if (BitFlags.extractBits(35, 1, flag) == 0) {
				e1.addAttribute("preserveFormatting", "0");
			} // 是否在总计上显示星号
			if (BitFlags.extractBits(36, 1, flag) != 0) {
				e1.addAttribute("asteriskTotals", "1");
			}
		}
		if (PivotCache[11] != null && PivotCache[11] instanceof Integer) { // 页字段折行数
			if (((Integer) PivotCache[11]).intValue() > 0) {
				e1.addAttribute("pageWrap", PivotCache[11].toString());
			}
		}
		if (PivotCache[6] != null && PivotCache[6] instanceof String) { // 出错位置的替代值
			e1.addAttribute("errorCaption", (String) PivotCache[6]);
		} // 缺失值的替代文本
		if (PivotCache[9] != null && PivotCache[9].toString().length() > 0) {
			e1.addAttribute("missingCaption", PivotCache[9].toString());
		} // 总计字段名
		if (PivotCache[7] != null && PivotCache[7] instanceof String) {
			e1.addAttribute("grandTotalCaption", (String) PivotCache[7]);
		}
		if (PivotCache[8] != null) { // 外部数据缩进的字段中显示的缩进级别数
			int ind = ((Integer) PivotCache[8]).intValue();
			// -1 stands for the largest indent level, which is written as 127.
			if (ind == -1)
				ind = 127;
			e1.addAttribute("indent", String.valueOf(ind));
		} // 数据标题字段名称的替代
		String s = null;
		if (PivotCache != null && PivotCache[4] instanceof String) {
			s = (String) PivotCache[4];
		}

		if (s == null || s.length() == 0) {
			// An empty or missing caption falls back to this default text.
			s = "数据";
		}

		e1.addAttribute("dataCaption", s);

		e1.addAttribute("updatedVersion", "5");
		e1.addAttribute("minRefreshableVersion", "3");
		e1.addAttribute("createdVersion", "5");

		if (PivotCache[12] != null && PivotCache[12] instanceof String) {
			e1.addAttribute("rowHeaderCaption", (String) PivotCache[12]);
		} // 列标题
		if (PivotCache[3] != null && PivotCache[3] instanceof String) {
			e1.addAttribute("colHeaderCaption", (String) PivotCache[3]);
		}
	}

	/**
	 * 输出字段定义式
	 * 
	 * @param root
	 * @param data
	 * @param FieldCollection
	 * @param fieldTypes
	 * @param eview
	 */
	private void M(Element root, DoorData data,
			int[] FieldCollection, int[] fieldTypes, SpreadsheetView eview) {
		int I_size = FieldCollection.length;

		if (I_size > 0) { // 存在字段信息
			Element index = root.addElement("pivotFields"); // 索引
			index.addAttribute("count",
					String.valueOf(I_size)); // 字段信息的数目

			for (int i = 0; i < I_size; i++) { // 字段信息元
				Element PivotField = index.addElement("pivotField");
				Object[] field = data
						.getRow(FieldCollection[i]);
				int axis = ((Integer) field[2]).intValue();

				if (field[9] != null && ((Integer) field[9]).intValue() != 0) {// 共享项
					R(PivotField, data, field, i,
							fieldTypes, eview);
				}

				// 定义式
				O(PivotField, axis, field, i);
				// 自动排序
				N(PivotField, field);
				if (field[12] != null) { // 自动筛选
					// Filter rows are gathered here while fields are written and are emitted later
					// by g. The order matters because g runs after M.
					if (filters == null) {
						filters = new Vector();
					}
					int[] temp = (int[]) field[12];
					Object[] filter = null;
					for (int j = 0; j < temp.length; j++) {
						// 输出筛选
						filter = data.getRow(temp[j]);
						filters.add(filter);
					}
				}
			}
		}
	}

	/**
	 * 输出自动排序
	 * 
	 * @param PivotField
	 * @param field
	 */
	private void N(Element PivotField, Object[] field) {
		Element root;
		int pos = ((Integer) field[11]).intValue();
		if (pos > 0) {
			root = PivotField.addElement("autoSortScope"); // 自动排序范围
			root = root.addElement("pivotArea"); // 定义区域
			root.addAttribute("dataOnly", "0");
			root.addAttribute("outline", "0");
			root.addAttribute("fieldPosition", "0");
			root = root.addElement("references"); // 引用定义式的集合
			root.addAttribute("count", "1");
			root = root.addElement("reference"); // 引用的定义式
			root.addAttribute("field", "4294967294");
			root.addAttribute("count", "1");
			root.addAttribute("selected", "0");

			// The stored sort position is 1-based; the item index written is 0-based.
			root.addElement("x").addAttribute("v",
					String.valueOf(pos - 1));

		}
	}

	/**
	 * 输出字段定义式
	 * 
	 * @param PivotField
	 * @param axis
	 * @param field
	 * @param i
	 */
	private void O(Element PivotField, int axis, Object[] field,
			int i) {
		Q(PivotField, axis);
		int id = P(((Integer) field[5]).intValue(),
				(String) field[6]);
		if (id != -1) {
			PivotField.addAttribute("numFmtId", String.valueOf(id));
		}
		int flag = ((Integer) field[3]).intValue(); // 定义式标记
		int type = ((Integer) field[7]).intValue(); // 排序类型
		if (type == 1) {
			PivotField.addAttribute("sortType",
					"ascending");
		} else if (type == 2) {
			PivotField.addAttribute("sortType",
					"descending");
		}

		int[] subs = (int[]) field[1]; // 分类汇总
		if (BitFlags.extractBits(0, 1, flag) == 0) {
			PivotField.addAttribute("compact", "0"); // 折叠标记
		}
		if (BitFlags.extractBits(1, 1, flag) == 0) {
			PivotField.addAttribute("outline", "0"); // 大纲显示标记
		}
		if (BitFlags.extractBits(2, 1, flag) != 0) {
			PivotField.addAttribute("dataField", "1"); // 是否数据字段的标记
		}
		// The default subtotal is turned off only when the flag bit is clear and no explicit
		// subtotals are listed.
		if (BitFlags.extractBits(3, 1, flag) == 0 && subs.length == 0) {
			PivotField.addAttribute("defaultSubtotal", "0"); // 是否保持字段分类汇总的标记
		}
		if (BitFlags.extractBits(4, 1, flag) == 0) {
			PivotField.addAttribute("dragToCol", "0"); // 是否通过网格拖拽操作指示拖移到水平栏的标记
		}
		if (BitFlags.extractBits(5, 1, flag) == 0) {
			PivotField.addAttribute("dragToData", "0"); // 是否通过网格拖拽操作指示拖移到数据栏的标记
		}
		if (BitFlags.extractBits(6, 1, flag) == 0) {
			PivotField.addAttribute("dragToPage", "0"); // 是否通过网格拖拽操作指示拖移到页栏的标记
		}
		if (BitFlags.extractBits(7, 1, flag) == 0) {
			PivotField.addAttribute("dragToRow", "0"); // 是否通过网格拖拽操作指示拖移到行栏的标记
		}
		if (BitFlags.extractBits(8, 1, flag) != 0) {
			PivotField.addAttribute("includeNewItemsInFilter",
					"1"); // 是否将新项目包括在数据透视表的筛选器中
		}
		if (BitFlags.extractBits(9, 1, flag) != 0) {
			PivotField.addAttribute("insertBlankRow", "1");
		}
		if (BitFlags.extractBits(10, 1, flag) != 0) {
			PivotField.addAttribute("insertPageBreak", "1");
		}
		if (BitFlags.extractBits(11, 1, flag) != 0) {
			PivotField.addAttribute("measureFilter", "1");
		}
		if (BitFlags.extractBits(12, 1, flag) != 0) {
			PivotField.addAttribute("nonAutoSortDefault", "1");
		}
		if (BitFlags.extractBits(13, 1, flag) == 0) {
			PivotField.addAttribute("showAll", "0");
		} else {
			PivotField.addAttribute("showAll", "1");
		}
		if (BitFlags.extractBits(14, 1, flag) == 0) {
			PivotField.addAttribute("subtotalTop", "0");
		}
		if (BitFlags.extractBits(15, 1, flag) != 0) {
			PivotField.addAttribute("dragOff", "1");
		}
		if (BitFlags.extractBits(16, 1, flag) != 0) {
			PivotField.addAttribute("showDropDown", "1");
		}

		if (BitFlags.extractBits(17, 1, flag) != 0) {// true时:重复打印各行上的项目标签
			Element root = PivotField.addElement("extLst");
			Element e2 = root.addElement("ext");
			e2.addAttribute("uri", "{2946ED86-A175-432a-8AC1-64E0C546D7DE}");
			e2.addNamespace("x14",
					"http://schemas.microsoft.com/office/spreadsheetml/2009/9/main");
			Element e = e2.addElement("x14:pivotField");
			e.addAttribute("fillDownLabels", "1");
		}
		if (BitFlags.extractBits(18, 1, flag) != 0) { // 字段中是否允许多项筛选的标记
			PivotField.addAttribute("multipleItemSelectionAllowed", "1");
		}

		String name = (String) field[4]; // 字段名
		if (name != null) {
			PivotField.addAttribute("name", name);
		}

		// 输出分类汇总
		for (int j = 0; j < subs.length; j++) {
			S(subs[j], PivotField);
		}

	}

	/**
	 * 获得数字格式的编号
	 * 
	 * @param type
	 * @param formatCode
	 * @return
	 */
	private int P(int type, String formatCode) {
		int id = -1;
		// Type 0, a null code or "General" never gets a custom id.
		if (type > 0 && formatCode != null && !"General".equalsIgnoreCase(formatCode)) {
			CellStyle2 cellStyle;
			for (int i = 0, count = context.cellStyles.size(); i < count; i++) {
				cellStyle = (CellStyle2) context.cellStyles.get(i);
				if (type == cellStyle.numberFormatType
						&& formatCode.equals(cellStyle.formatCode)) {
					// Custom number formats are numbered from 176 in list order. The first entry
					// in numberFormats gets 176 and the third gets 178. A return of -1 means no
					// matching format was found.
					id = i + 176;
					break;
				}
			}
		}
		return id;
	}

	/**
	 * 输出坐标轴位置
	 * 
	 * @param PivotField
	 * @param v
	 */
	private void Q(Element PivotField, int v) {
		String s = null;
		switch (v) {
		case 1:
			s = "axisPage";
			break;
		case 2:
			s = "axisRow";
			break;
		case 3:
			s = "axisCol";
			break;
		default:
			break;
		}
		if (s != null) {
			PivotField.addAttribute("axis", s);
		}
	}

	/**
	 * 输出定义项
	 * 
	 * @param PivotField
	 * @param data
	 * @param field
	 * @param i
	 * @param FieldStatus
	 * @param view
	 */
	private void R(Element PivotField, DoorData data, Object[] field, int i,
			int[] FieldStatus, SpreadsheetView view) {
		// 缓存字段
		Object[] cache = view
				.getDoorValues(0, ((Integer) view
						.getDoorValues(0, FieldStatus[i])[7]).intValue());
		// 定义项的集合
		Object[] Rowset = data.getRow(
				((Integer) field[9]).intValue());
		Object[] rowAttri = null;
		int[] attri = null;
		// 输出定义项
		if (Rowset != null) {
			if (Rowset.length > 0) {
				Element items = context.insertElement(PivotField, null, "items"); // 定义项集
				Element item;
				int length = Rowset.length;
				int k = length;
				int temp = 0;
				boolean neB = false;
				int[] values = null;
				// When there are fewer items than cache entries, the leading plain items are
				// written first. values marks which cache indexes they used, unused indexes are
				// added as missing items, and the subtotal items that stopped the loop at k are
				// written last.
				if (Rowset.length < cache.length) { // 共享项数目小于缓存项目的数目
					neB = true;
					values = new int[cache.length];
				}
				for (int j = 0; j < length; j++) {
					rowAttri = (Object[]) Rowset[j];
					attri = (int[]) rowAttri[0];
					if (neB && attri[1] != -2) {
						k = j;
						break;
					}
					item = items.addElement("item"); // 定义项项目
					temp = attri[0];// 定义式标记
					if (((temp >>> 0) & 1) != 0) {
						item.addAttribute("f", String.valueOf((temp >>> 0) & 1)); // 是否为计算项
					} // 字段隐藏标记
					if (((temp >>> 1) & 1) != 0) {
						item.addAttribute("h",
								String.valueOf((temp >>> 1) & 1));
					}
					if (((temp >>> 2) & 1) != 0) { // 扩展标记
						item.addAttribute("s",
								String.valueOf((temp >>> 2) & 1));
					}
					// sd is written only when the expanded bit is clear, because expanded is the
					// default.
					if (((temp >>> 3) & 1) != 1) { // 展开明细标记
						item.addAttribute("sd",
								String.valueOf((temp >>> 3) & 1));
					}
					if (((temp >>> 4) & 1) != 0) { // 是否为缺失项
						item.addAttribute("m",
								String.valueOf((temp >>> 4) & 1));
					}
					if (attri[1] != -2 ) {
						item.addAttribute("t",
								T(attri[1], false, false)); // 类别标记
					}
					if (attri[2] != -1) {
						item.addAttribute("x", String.valueOf(attri[2]));
						if (neB) {
							values[attri[2]] = -1;
						}
					}
					if (rowAttri[1] != null) {
						item.addAttribute("n", (String) rowAttri[1]);
					}
				}
				if (neB) {
					for (int i1 = 0; i1 < values.length; i1++) {
						if (values[i1] == 0) {
							item = items.addElement("item"); // 定义项项目
							item.addAttribute("x", String.valueOf(i1));
							item.addAttribute("m", "1");
						}
					}
					for (int i1 = k; i1 < length; i1++) {
						rowAttri = (Object[]) Rowset[i1];
						attri = (int[]) rowAttri[0];
						if (attri[1] != -2) {
							item = items.addElement("item");
							item.addAttribute("t",
									T(attri[1], false,
											false)); // 类别标记
						}
					}

				}
				// The count is taken from the children actually added, including the appended
				// missing and subtotal items.
				items.addAttribute("count",
						String.valueOf(items.content().size())); // 定义项的数目
			}
		}
	}

	/**
	 * 输出分类汇总
	 * 
	 * @param i
	 * @param PivotField
	 */
	private void S(int i, Element PivotField) {
		String str = null;
		switch (i) {
		case 0:
			str = "sumSubtotal";
			break;
		case 1:
			str = "countASubtotal";
			break;
		case 2:
			str = "avgSubtotal";
			break;
		case 3:
			str = "maxSubtotal";
			break;
		case 4:
			str = "minSubtotal";
			break;
		case 5:
			str = "productSubtotal";
			break;
		case 6:
			str = "countSubtotal";
			break;
		case 7:
			str = "stdDevSubtotal";
			break;
		case 8:
			str = "stdDevPSubtotal";
			break;
		case 9:
			str = "varSubtotal";
			break;
		case 10:
			str = "varPSubtotal";
			break;
		default:
			break;
		}
		if (str != null) {
			PivotField.addAttribute(str, "1");
		}
	}

	/**
	 * 获取项目的类别属性
	 * 
	 * @param type
	 * @param isCP
	 * @param isTL
	 * @return
	 */
	private String T(int type, boolean isCP, boolean isTL) {
		if (isCP) {
			return "default";
		}
		String s = "default";
		switch (type) {
		case 0:
			// As a data-field subtotal, sum is the default and is given as empty so W leaves out
			// the attribute.
			s = isTL ? "" : "sum";
			break;
		case 1:
			s = isTL ? "count" : "countA";
			break;
		case 2:
			s = isTL ? "average" : "avg";
			break;
		case 3:
			s = "max";
			break;
		case 4:
			s = "min";
			break;
		case 5:
			s = "product";
			break;
		case 6:
			s = isTL ? "countNums" : "count";
			break;
		case 7:
			s = isTL ? "stdDev" : "stdDev";
			break;
		case 8:
			s = isTL ? "stdDevp" : "stdDevP";
			break;
		case 9:
			s = "var";
			break;
		case 10:
			s = isTL ? "varp" : "varP";
			break;
		default:
			break;
		}
		return s;
	}

	// 显示方式能否以标准 showDataAs 属性输出
	private boolean U(int showAs) {
		switch (showAs) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 8:
		case 9:
		case 10:
			return true;
		case 5:
		case 6:
		case 7:
		case 12:
		case 13:
			return false;
		case 14:
			return true;
		default:
			return false;
		}
	}

	private String V(int showAs) {
		switch (showAs) {
		case 0:
			return null;
		case 1:
			return "percentOfTotal";
		case 2:
			return "percentOfCol";
		case 3:
			return "percentOfRow";
		case 4:
			return "percent";
		case 5:
			return "percentOfParentRow";
		case 6:
			return "percentOfParentCol";
		case 7:
			return "percentOfParent";
		case 8:
			return "difference";
		case 9:
			return "percentDiff";
		case 10:
			return "runTotal";
		case 11:
			return "percentOfRunningTotal";
		case 12:
			return "rankAscending";
		case 13:
			return "rankDescending";
		case 14:
			return "index";
		default:
			return null;
		}
	}

	/**
	 * 输出数据字段
	 * 
	 * @param root
	 * @param dataFieldIds
	 * @param data
	 * @param dataFields
	 */
	private void W(Element root, int[] dataFieldIds,
			DoorData data, int[] dataFields) {
		int DC = dataFields == null ? 0 : dataFields.length;
		int showDataAs = -1;
		int nf = -1;
		Element e1, e2;

		if (DC > 0) { // 存在数据字段
			e1 = root.addElement("dataFields"); // 字段
			e1.addAttribute("count", String
					.valueOf(DC));

			for (int i = 0; i < DC; i++) {
				e2 = e1.addElement("dataField"); // 数据字段项目

				Object[] dataField = data
						.getRow(dataFields[i]);

				e2.addAttribute("name",
						(String) dataField[4]);

				// 数字格式
				nf = ((Integer) dataField[5]).intValue();
				if (nf > 0) {
					int value = P(
							((Integer) dataField[5])
									.intValue(),
							(String) dataField[6]);
					if (value != -1) {
						e2.addAttribute("numFmtId", String.valueOf(value));
					}
				}
				e2.addAttribute("fld", String.valueOf(dataField[3]));

				// 分类汇总字符串
				String str = T(
						((Integer) dataField[8])
								.intValue(), false, true); // 等效分类汇总类型

				showDataAs = ((Integer) dataField[7]).intValue();
				boolean isStandard = U(showDataAs);
				String result;
				if (isStandard) { // 是否标准版中显示数据字段
					result = V(showDataAs);
					if (result != null) {
						e2.addAttribute("showDataAs", result);
					}
				} else {
					result = V(showDataAs);
					if (result != null) {
						Element root1 = e2.addElement("extLst");// x14扩展
						Element e3 = root1.addElement("ext");
						e3.addAttribute("uri", "{E15A36E0-9728-4e99-A89B-3F7291B0FE68}");
						e3.addNamespace("x14",
								"http://schemas.microsoft.com/office/spreadsheetml/2009/9/main");
						Element e = e3.addElement("x14:dataField");
						e.addAttribute("pivotShowAs", result);
					}
				}
				if (!str.isEmpty()) {
					e2.addAttribute("subtotal", str); // 分类汇总的方式
				}
				e2.addAttribute("baseField", String.valueOf(dataField[1])); // 关系显示基本字段的方式

				e2.addAttribute("baseItem", String.valueOf(dataField[2]));
			}
		}
	}

	/**
	 * 输出行栏/列栏字段
	 * 
	 * @param root
	 * @param D_Key
	 * @param data
	 */
	private boolean X(Element root,
			int[] D_Key, String data) {
		if (D_Key == null) {
			return false;
		}
		boolean flag = false;
		int field = 0;
		int RC = D_Key.length;

		Element Fields;
		Element Field;
		if (RC > 0) {
			Fields = root.addElement(data); // 行字段索引
			Fields.addAttribute("count", String.valueOf(RC));

			for (int j = 0; j < RC; j++) {
				Field = Fields.addElement("field"); // 字段信息元

				// A negative field id stands for the data pseudo field. It is written as -2, and
				// the return value records that the axis holds it.
				if (D_Key[j] >= 0) {
					field = D_Key[j];// 字段标识
					Field.addAttribute("x", String.valueOf(field));
				} else {
					Field.addAttribute("x", String.valueOf(-2));
					flag = true;
				}
			}
		}
		return flag;
	}

	/**
	 * 输出行栏/列栏项目
	 * 
	 * @param root
	 * @param I_Address
	 * @param fts
	 * @param I_size
	 * @param data
	 * @param DF
	 * @param key
	 */
	private void Y(Element root, int[] I_Address,
			FormulaToken[][] fts, int I_size, String data, int[] DF, String key) {
		Element I;
		// With no fields on this axis, a single empty item row is written.
		if (I_Address == null) {
			//行列字段都无
			I = root.addElement(data);
			I.addAttribute("count", "1");
			Element m = I.addElement("i");
			return;
		}
		if (fts == null) {
			//仅有data项，行列汇总都无
			// 创建共有项总计
			if (root.attributeValue(key) == "0") {
				return;
			}
			I = root.addElement(data); // 行字段项
			// With fewer than two data fields there is only one grand row. With more, the axis
			// that carries the data fields gets one grand row per data field, and each one after
			// the first is marked with its index.
			if (DF == null || DF.length < 2) {//缺省情况下，无排列
				I.addAttribute("count", "1");
				Element m = I.addElement("i");
				m.addAttribute("t", "grand");
				m.addElement("x");
			} else {
				//行列间无总计，data项有分组
				if (root.attributeValue("dataOnRows") != null && data.equals("rowItems")
						|| (root.attributeValue("dataOnRows") == null && data.equals("colItems"))) {
					//data项在行上则行需要分组
					int size = DF.length;
					I.addAttribute("count", String.valueOf(size));
					for (int j = 0; j < size; j++) {
						Element m = I.addElement("i");
						m.addAttribute("t", "grand");
						if (j > 0) {
							m.addAttribute("i", String.valueOf(j));
						}
						m.addElement("x");
					}
					return;
				} else {
					I.addAttribute("count", "1");
					Element m = I.addElement("i");
					m.addAttribute("t", "grand");
					m.addElement("x");
					return;
				}
			}
			return;
		}

		// 存在行列项目
		if (I_size > 0 && I_Address != null) { // 存在

			// 组号
			int subtotalIndex = 0;

			FormulaToken[] dpRowItems;
			FormulaToken dpRowItem;

			// Tokens are regrouped by column k, so each vector becomes one output row. This needs
			// I_size to be at least the widest token row.
			Vector[] itemVectors = new Vector[I_size];
			for (int i = 0; i < I_size; i++) {
				itemVectors[i] = new Vector();
			}
			for (int j = 0; j < fts.length; j++) {
				dpRowItems = fts[j];
				for (int k = 0; k < dpRowItems.length; k++) {
					dpRowItem = dpRowItems[k];
					if (dpRowItem == null) {
						continue;
					}
					itemVectors[k].add(dpRowItem);
				}
			}

			I = root.addElement(data); // 行字段项
			Element m, x;
			Vector v;
			int tmp = 0;
			int field = 0;
			int loop = 0;
			int references = 0;
			int x_value = 0;
			boolean isAddR = false;
			for (int j = 0; j < itemVectors.length; j++) {
				m = I.addElement("i"); // 每条项目包含一个或多个下列项目
				v = itemVectors[j];
				if (v.size() > 0) {
					// A repeated item keeps writing the same index on the following rows until its
					// repeat count runs out.
					if (loop > 1) {
						m.addAttribute("i", String.valueOf(subtotalIndex));// 相同数据
						loop--;
					}
					for (int i = 0; i < v.size(); i++) {
						dpRowItem = (FormulaToken) v.get(i);
						// A placeholder writes nothing itself, but it makes the next real token
						// write its r attribute.
						if (dpRowItem.isPlaceholder()) {
							isAddR = true;
							continue;
						}
						// 输出行分类汇总
						tmp = dpRowItem.getArg();
						if (dpRowItem.isStringKind()) { // 是否为分类汇总项目
							m.addAttribute("t", T(dpRowItem
									.getFunctionIndex(), false, false));

							// 项目索引
							field = dpRowItem.getSheetIndex();
							if (field > 0) {
								m.addAttribute("i", String.valueOf(field));
							}
						}

						// 有相同属性
						if (dpRowItem.isRepeated() && tmp != 0) {
							m.addAttribute("i",
									String.valueOf(tmp));
							subtotalIndex = tmp;
							loop = dpRowItem.getRepeatCount();
						}

						// 添加x索引
						x = m.addElement("x");// 缺省值
						// The index of any field other than the last on the axis is remembered, so
						// a following blank row can repeat it.
						if (dpRowItem.getOwner() != I_Address[I_Address.length - 1]) {
							x_value = tmp;
						}

						if (tmp != 0) {
							x.addAttribute("v", String.valueOf(tmp));
						}
						if (I_Address.length > 1) {
							// 判定多字段
							field = dpRowItem.getOwner();
							int len = I_Address.length;
							for (int ln = 1; ln < len; ln++) {
								if (field == I_Address[ln]) {
									if ((i == 0) || isAddR) {
										// r is the position on the axis of the field where this
										// row starts differing from the one before.
										m.addAttribute("r", String.valueOf(ln));
										isAddR = false;
									}
									if (ln == len - 1) {
										references = ln - 1;
									} else {
										references = ln;
									}
									break;
								}
							}
						}
					}

				} else {
					// An empty row becomes a blank item that reuses the remembered reference depth
					// and index, which are then cleared.
					m.addAttribute("t",
							"blank");
					x = m.addElement("x");
					if (references > 0) {
						m.addAttribute("r", String.valueOf(references));
						references = 0;
					}
					if (x_value > 0) {
						x.addAttribute("v", String.valueOf(x_value));
						x_value = 0;
					}
				}
			}
			if (root.attributeValue(key) == "0"
					|| (I_Address.length == 1 && I_Address[0] == -2)) {
				I.addAttribute("count", String.valueOf(I_size));
			} else {
				if (DF == null || DF.length < 2) {
					I.addAttribute("count", String.valueOf(I_size + 1));
					m = I.addElement("i");
					m.addAttribute("t", "grand");
					m.addElement("x");
				} else {
					if ((root.attributeValue("dataOnRows") != null && data.equals("rowItems"))//data项在行上则行需要分组
							|| (root.attributeValue("dataOnRows") == null && data.equals("colItems"))) {
						int size = DF.length;
						I.addAttribute("count", String.valueOf(I_size + size));
						for (int j = 0; j < size; j++) {
							m = I.addElement("i");
							m.addAttribute("t", "grand");
							if (j > 0) {
								m.addAttribute("i", String.valueOf(j));
							}
							m.addElement("x");
						}
					} else {
						I.addAttribute("count", String.valueOf(I_size + 1));
						m = I.addElement("i");
						m.addAttribute("t", "grand");
						m.addElement("x");
					}
				}
			}
		}
	}

	/**
	 * 输出数据透视表名称
	 * 
	 * @param root
	 * @param table
	 */
	private void Z(Element root, Object[] table) {
		String result = "";
		Object name = table[10];
		if (name == null || !(name instanceof String) || ((String) name).length() <= 0) {
			// Used when the table has no name or an empty one.
			result = "\u6570\u636e\u900f\u89c6\u8868";
		} else {
			result = (String) name;
		}
		root.addAttribute("name", result);
	}

	protected Hashtable getCacheRelIds() {
		return cacheRelIds;
	}

	/**
	 * Releases all tables, lists and the context; the writer cannot be used after this.
	 */
	public void dispose() {
		context = null;
		if (cacheRelIds != null) {
			cacheRelIds.clear();
			cacheRelIds = null;
		}
		if (externalCache != null) {
			externalCache.clear();
			externalCache = null;
		}
		if (cachedObjects != null) {
			cachedObjects.clear();
			cachedObjects = null;
		}
		if (cachedLayouts != null) {
			cachedLayouts.clear();
			cachedLayouts = null;
		}
		if (connectionIds != null) {
			connectionIds.clear();
			connectionIds = null;
		}
		if (filters != null) {
			filters.clear();
			filters = null;
		}
		if (sharedItemsCache != null) {
			sharedItemsCache.clear();
			sharedItemsCache = null;
		}
		dataFieldIds = null;
		fieldIndexes = null;
	}

	/**
	 * 输出日期分组方式
	 * 
	 * @param e11
	 * @param type
	 */
	private void a2(Element e11, int type) {
		String s = null;
		switch (type) {
		case 0:
			s = "seconds";
			break;
		case 1:
			s = "minutes";
			break;
		case 2:
			s = "hours";
			break;
		case 3:
			s = "days";
			break;
		case 4:
			s = "months";
			break;
		case 5:
			s = "quarters";
			break;
		case 6:
			s = "years";
			break;
		default:
			break;
		}
		if (s != null) {
			e11.addAttribute("groupBy", s);
		}
	}
}
