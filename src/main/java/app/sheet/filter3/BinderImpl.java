package app.sheet.filter3;

import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.IntObjectTable;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.SheetFlags;

import app.range.model.FilterCondition;
import app.range.format.ConditionalFormat;
import app.range.style.NamedCellStyle;
import app.sort.CustomSortLists;
import app.format2.CellStyle2;
import app.render.ConditionalFormatColors;
import app.docx.drawing.ChartRelations;
import app.office.data.DataValidationWriter;
import app.office.ooxml.DocumentContext;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.Relationships;
import app.office.util.ExceptionLogger;

import java.awt.Color;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import org.milato.DocumentHelper;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;

public class BinderImpl extends DocumentContext{
	/**
	 * 处理 alternate content 扩展的命名空间
	 */
	private Namespace x14Namespace;
	private SpreadsheetView workbook;
	private SheetModel2 sheet;
	private SheetFlags styleTable;
	private Vector drawings;
	private Object[] namedStyles;
	private Hashtable namedStyleXfIds;
	private int namedStyleCount;
	private Vector extraParts;
	private Vector sharedStrings;
	private Vector pendingCells;
	private Hashtable cellStyleIndexMap;
	private IntObjectTable cellXfIndex;
	private IntObjectTable cellXfIndexCopy;
	private Color[] indexedColors;
	private int borderCount;
	private Vector dxfList;
	private CellStyle2 defaultStyle;
	private int defaultStyleIndex;
	public ChartRelations cellImageWriter;
	private SheetWriter sheetWriter;
	private DataValidationWriter dataValidationWriter;
	private int currentStyleIndex = -1;
	private Vector borderList;
	private Element currentElement;
	private ArrayList cellList;
	private Hashtable cellStyles;
	private boolean includeCellData = true;
	private CharsetEncoder encoder;
	/**
	 * 筛选区域生成的定义名称：{名称, 工作表索引, 引用}
	 */
	private Vector definedNames;
	private boolean failed;
	private int dxfCount;

	private void writeProtection(Element element, CellStyle2 style){
		Element elem = null;
		// Locked is the default, so only unlocked styles write protection; hidden needs both
		// hidden and hiddenApplied.
		if(!style.locked){
			elem = ensureChild(element, elem, "protection");
			elem.addAttribute("locked", "0");
		}
		if(style.hidden && style.hiddenApplied){
			ensureChild(element, elem, "protection").addAttribute("hidden", "1");
		}
	}
	private void writeCellAlignment(Element element, CellStyle2 style, boolean isDefault, String cn){
		boolean hasAlignment = false;
		Element elem = null;
		if(style.horizontalSet){
			elem =  writeHorizontalAlignment(element, elem, style);
			hasAlignment |= elem != null;
		}
		// Each helper gets the element returned by the previous one and hands it back unchanged
		// when it writes nothing, so hasAlignment turns true once any helper returns a non-null
		// element.
		elem = writeVerticalAlignment(element, elem, style, isDefault);
		hasAlignment |= elem != null;
		
		elem = writeJustifyLastLine(element, elem, style);
		hasAlignment |= elem != null;
		elem = writeIndent(element, elem, style);
		hasAlignment |= elem != null;
		elem = writeWrapText(element, elem, style);
		hasAlignment |= elem != null;
		elem = writeShrinkToFit(element, elem, style);
		hasAlignment |= elem != null;
		elem = writeTextRotation(element, elem, style);
		hasAlignment |= elem != null;

		// applyAlignment is never written for the default style; code 2 counts as alignment even
		// though it writes no attribute, and a "超链接" style without alignmentSet gets "0".
		if(!isDefault && (hasAlignment || style.verticalAlignment == 2)){
			if ("超链接".equalsIgnoreCase(cn) && !style.alignmentSet) element.addAttribute("applyAlignment", "0");
			else element.addAttribute("applyAlignment", "1");
		}
	}
	private Element writeTextRotation(Element element, Element elem, CellStyle2 style){
		int degrees = 0;
		if(style.verticalText){
			degrees = 255;//竖排文字
		}else if(style.rotation != 0){
			// Negative rotations are stored past 90, so -30 becomes 120 while 45 stays 45;
			// vertical text always wins and writes 255.
			degrees = style.rotation < 0 ? 90 - style.rotation:style.rotation;
		}
		if(degrees > 0){
			elem = ensureChild(element, elem, "alignment");
			elem.addAttribute("textRotation", String.valueOf(degrees));
		}
		return elem;
	}
	private Element writeShrinkToFit(Element element, Element elem, CellStyle2 style){
		if(style.shrinkToFit){
			elem = ensureChild(element, elem, "alignment");
			elem.addAttribute("shrinkToFit", "1");
		}
		return elem;
	}
	private Element writeWrapText(Element element, Element elem, CellStyle2 style){
		if(style.wrapText){
			elem = ensureChild(element, elem, "alignment");
			elem.addAttribute("wrapText", "1");
		}
		return elem;
	}
	private Element writeJustifyLastLine(Element element, Element elem, CellStyle2 style){
		if(style.justifyLastLine){
			elem = ensureChild(element, elem, "alignment");
			elem.addAttribute("justifyLastLine", "1");
		}
		return elem;
	}
	private Element writeIndent(Element element, Element elem, CellStyle2 style){
		if(style.indent > 0){
			elem = ensureChild(element, elem, "alignment");
			elem.addAttribute("indent", String.valueOf(style.indent));
		}
		return elem;
	}
	private Element writeHorizontalAlignment(Element element, Element elem, CellStyle2 style){
		if(style.horizontalAlignment >= 0){//-1不写
			String value = null;
			switch(style.horizontalAlignment){
			case 1:
				value = "left";
				break;
			case 2:
				value = "center";
				break;
			case 3:
				value = "right";
				break;
			case 4:
				value = "fill";
				break;
			case 5:
				value = "justify"; //两端对齐
				break;
			case 6:
				value = "centerContinuous";
				break;
			case 7:
				value = "distributed"; //分散对齐
				break;
			// Code 0 and codes above 7 write no horizontal attribute.
			default:
				break;
			}
			if(value != null){
				elem = ensureChild(element, elem, "alignment");
				elem.addAttribute("horizontal", value);
			}
		}
		return elem;
	}
	private Element writeVerticalAlignment(Element element, Element elem, CellStyle2 style, boolean isDefault){
		if(style.verticalAlignment >= 0){
			String value;
			switch(style.verticalAlignment){
			case 0:
				value = "top";
				break;
			case 1:
				value = "center";
				break;
			case 2:
				value = null;
				break;//默认值，缺省
			case 3:
				value = "justify"; //两端对齐
				break;
			default:
				value = "center";
				break;
			}
			// A non-default style writes any named value, while the default style omits "center";
			// code 2 writes nothing, except that the default style spells it out as "bottom".
			if(value != null && (!isDefault || value != "center")){
				elem = ensureChild(element, elem, "alignment");
				elem.addAttribute("vertical", value);
			}else if(isDefault && null == value){
				elem = ensureChild(element, elem, "alignment");
				elem.addAttribute("vertical", "bottom");
			}
		}else{
			// A negative vertical code still writes "center", so this helper can return an
			// alignment element even when no other alignment field is set.
			elem = ensureChild(element, elem, "alignment");
			elem.addAttribute("vertical", "center");
		}
		return elem;
	}
	private Element writeCellStyles(Element element){
		Element cellStylesElem = element.addElement("cellStyles");
		// count comes from namedStyleCount rather than the array length, and null slots are
		// skipped; an empty or null array falls back to one "常规" style with xfId 0.
		int count = namedStyles == null ? 0 : namedStyles.length;
		if(count != 0){
			cellStylesElem.addAttribute("count", String.valueOf(namedStyleCount));
			for (int i = 0; i < count; i++) {
				NamedCellStyle style = (NamedCellStyle) namedStyles[i];
				if(style != null){
					writeCellStyle(cellStylesElem, style.getName(), (Integer) namedStyleXfIds.get(i), style.getBuiltinId());
				}
			}
			return cellStylesElem;
		}
		//没有样式时只写"常规"
		cellStylesElem.addAttribute("count", "1");
		writeCellStyle(cellStylesElem, "常规", 0, 0);
		return cellStylesElem;
	}
	private void writeCellStyle(Element element, String name, int xfId, int builtinId){
		Element elem = element.addElement("cellStyle");
		elem.addAttribute("name", name);
		elem.addAttribute("xfId", String.valueOf(xfId));
		// A negative builtinId leaves the attribute out.
		if(builtinId >= 0){
			elem.addAttribute("builtinId", String.valueOf(builtinId));
		}
	}
	private void writeSortState(Element element){
		Object sortObj = pageSource.getAt2(210, 8);
		if(sortObj == null) return;
		int recordId = ((int[]) sortObj)[0];
		Object[] record = pageSource.getRecord(recordId);
		if(record == null || record.length < 7) return;
		//标志位：第4位区分大小写，第5位按列排序，第6位按笔画排序
		byte flags = (Byte) record[4];
		boolean columnSort = (flags >> 5 & 1) == 1;
		CellRange range = (CellRange) record[5];
		// Any negative corner skips the whole sortState.
		if(range == null || range.getTopRow() < 0 || range.getLeftColumn() < 0 || range.getBottomRow() < 0 || range.getRightColumn() < 0){
			return;
		}
		Element sortState = element.addElement("sortState");
		sortState.addAttribute("ref", ColorMapReader.toReferenceString(range));
		int[][] sortCondition = (int[][]) record[6];
		String customList = null;
		if(record[3] != null && record[3] instanceof Integer){
			int listIndex = (Integer) record[3];
			// The custom list index is 1-based: 1 picks lists[0], and 0 or anything past the end
			// uses no list.
			if(listIndex > 0 && listIndex <= CustomSortLists.lists.length){
				customList = CustomSortLists.lists[listIndex - 1];
			}
		}
		if((flags >> 4 & 1) == 1){
			sortState.addAttribute("caseSensitive", "1");
		}
		if(columnSort){
			sortState.addAttribute("columnSort", "1");
		}
		if((flags >> 6 & 1) == 1){
			sortState.addAttribute("sortMethod", "stroke");
		}
		if(sortCondition == null) return;
		for (int j = 0; j < sortCondition.length; j++) {
			if(sortCondition[j] == null) continue;
			Element sortElem = sortState.addElement("sortCondition");
			// Sort kind [1] is 0 for values, 1 cell colour, 2 font colour and 3 icon; [2] gives
			// value descending or icon set, [3] gives style, colour or icon, and [4] gives
			// descending for the rest.
			if(sortCondition[j][1] == 0){
				if(sortCondition[j][2] == 1){
					sortElem.addAttribute("descending", "1");
				}
			}else{
				if(sortCondition[j][4] == 1){
					sortElem.addAttribute("descending", "1");
				}
				if(sortCondition[j][1] == 1){
					sortElem.addAttribute("sortBy", "cellColor");//背景色
					int styleIndex = sortCondition[j][3];
					if(styleIndex > -1 && dxfList != null){
						// dxfId is the position of the style index within dxfList, not the index
						// itself; a style missing from dxfList leaves dxfId out.
						int dxfId = dxfList.indexOf(Integer.valueOf(styleIndex));
						if(dxfId >= 0){
							sortElem.addAttribute("dxfId", String.valueOf(dxfId));
						}
					}
				}else if(sortCondition[j][1] == 2){
					sortElem.addAttribute("sortBy", "fontColor");//字体色
					// Builds a temporary style that holds only the font colour, so the lookup
					// finds a style index only if an identical font-colour style is already
					// registered.
					CellStyle2 style = new CellStyle2(workbook.getStyleContext());
					style.fontColorSet = true;
					style.fontColor = new Color(sortCondition[j][3]);
					int styleIndex = styleTable.getStyleIndex(style);
					if(styleIndex > -1 && dxfList != null){
						int dxfId = dxfList.indexOf(Integer.valueOf(styleIndex));
						if(dxfId >= 0){
							sortElem.addAttribute("dxfId", String.valueOf(dxfId));
						}
					}
				}else if(sortCondition[j][1] == 3){
					sortElem.addAttribute("sortBy", "icon");
					int[][] cfset = ConditionalFormatColors.iconSets;
					int iconSet = sortCondition[j][2];
					// A negative icon set means [3] holds the set itself, so no iconId is written.
					if(iconSet < 0){
						sortElem.addAttribute("iconSet", getIconSetName(sortCondition[j][3]));
					}else{
						sortElem.addAttribute("iconSet", getIconSetName(iconSet));
						int icon = sortCondition[j][3];
						if(icon >= 0){
							for (int k = 0; k < cfset[iconSet].length; k++) {
								if(icon == cfset[iconSet][k]){
									sortElem.addAttribute("iconId", String.valueOf(k));
									break;
								}
							}
						}
					}
				}
			}
			// In column sort the offset moves the start row and the ref spans the full width;
			// otherwise it moves the start column and spans the full height.
			if(!columnSort){
				sortElem.addAttribute("ref", ColorMapReader.toRangeString(range.getStartRow(), range.getStartColumn() + sortCondition[j][0], range.getEndRow(), range.getStartColumn() + sortCondition[j][0]));
			}else{
				sortElem.addAttribute("ref", ColorMapReader.toRangeString(range.getStartRow() + sortCondition[j][0], range.getStartColumn(), range.getStartRow() + sortCondition[j][0], range.getEndColumn()));
			}
			if(customList != null){
				sortElem.addAttribute("customList", customList);
			}
		}
	}
	private void writeAutoFilter(Element element, Object[] record, boolean isSheet2003){
		CellRange range = (CellRange) record[0];
		String sRef = ColorMapReader.toReferenceString(range);
		if(!isSheet2003){
			//生成筛选区域的定义名称
			if(definedNames == null) definedNames = new Vector<>();
			 String[] str = new  String[3];
			 str[0] = "DataBase";
			 str[1] = String.valueOf(workbook.getSheetIndex(sheet.getSheetId()));
			 str[2] = "'".concat(sheet.getName()).concat("'!").concat(sRef);
			 definedNames.add(str);
		}
		
		Element filter = element.addElement("autoFilter");
		filter.addAttribute("ref", sRef);
		int[] columns = (int[]) record[1];
		int[] columnId = (int[]) record[2];
		
		int len = columns.length;
		boolean bIgnoreCase = (Boolean) record[6];
		FilterCondition flter = null;
		String iconSetName = null;
		for (int colIndex = 0; colIndex < len; colIndex++) {
			flter = new FilterCondition(pageSource, columnId[colIndex]);
			// A column whose type is 0 and whose condition is active adds no filterColumn and does
			// not set filterMode.
			if (columns[colIndex] == 0 && flter.getActive()) {
				continue;
			}
			Element sheetPr = element.element("sheetPr");
			if (sheetPr == null) {
				sheetPr = DocumentHelper.createElement("sheetPr");
				sheetPr.addAttribute("filterMode", "1");
				List content = element.content();
				Object obj = null;
				for (int i = 0; i < content.size(); i++) {
					obj = content.get(i);
					if(obj instanceof Element && "dimension".equalsIgnoreCase(((Element)obj).getName())){
						// The sheetPr element with filterMode is inserted only when a dimension
						// child is found in the sheet element.
						element.insert(sheetPr, i - 1);
						break;
					}
				}
			} else if (sheetPr.attribute("filterMode") == null) {
				sheetPr.addAttribute("filterMode", "1");
			}
			iconSetName = null;
			if(columns[colIndex] == 17){//按图标筛选
				iconSetName = getIconSetName(flter.getLevel());
			}
			FilterXml.writeFilterColumn(filter, colIndex, columns, flter, false, 0, dxfList, iconSetName, bIgnoreCase);
		
		}
		//增加sortState
		int[] sort = (int[]) record[5];
		int[][] sortCondition = null;
		Element sortState = null;
		for (int i = 0; i < sort.length; i++) {
			if (sort[i] >= 0) {
				sortCondition = (int[][]) pageSource.getAllAsArray(columnId[i])[17];
				if (sortCondition == null)
					continue;
				if(sortState == null){
					// Sheets flagged isSheet2003 get sortState at the top level of the sheet
					// element, others inside autoFilter.
					sortState = isSheet2003 ? element.addElement("sortState"):filter.addElement("sortState");
					sortState.addAttribute("ref", sRef);
				}
				for (int j = 0; j < sortCondition.length; j++) {
					int sortBy = sortCondition[j][1];
					Element sortElem;
					if (sortBy == 3) {
						int iconSet = sortCondition[j][2];
						if(iconSet < 0) iconSet = sortCondition[j][3];
						iconSetName = getIconSetName(iconSet);
						// The "5Boxes" icon set goes in the x14 namespace, wrapped in
						// AlternateContent/Choice with Requires="x14"; other sets use a plain
						// sortCondition.
						if ("5Boxes".equals(iconSetName)) {
							if(x14Namespace == null) {
								x14Namespace = new Namespace("x14", "http://schemas.microsoft.com/office/spreadsheetml/2009/9/main");
							}
							sortState.add(x14Namespace);
							Element alternateContent =  sortState.addElement(new QName("AlternateContent", markupCompatNs));
							alternateContent.add(markupCompatNs);
							Element choice =  alternateContent.addElement(new QName("Choice", markupCompatNs));
							choice.addAttribute("Requires", "x14");
							sortElem = choice.addElement(new QName("sortCondition", x14Namespace));
						} else {
							sortElem = sortState.addElement("sortCondition");
						}
						sortElem.addAttribute("sortBy", "icon");
						sortElem.addAttribute("iconSet", iconSetName);
						int[][] cfset = ConditionalFormatColors.iconSets;
						if(iconSet < cfset.length){
							int icon = sortCondition[j][3];
							if(icon >= 0){
								for (int k = 0; k < cfset[iconSet].length; k++) {
									if(icon == cfset[iconSet][k]) {
										sortElem.addAttribute("iconId", String.valueOf(k));
										break;
									}
								}
							}
						}
					}else{
						sortElem = sortState.addElement("sortCondition");
						if(sortBy == 1){
							sortElem.addAttribute("sortBy", "cellColor");//背景色
							int styleIndex = sortCondition[j][3];
							if(styleIndex > -1 && dxfList != null){
								int dxfId = dxfList.indexOf(Integer.valueOf(styleIndex));//转为dxf序号
								if(dxfId >= 0){
									sortElem.addAttribute("dxfId", String.valueOf(dxfId));
								}
							}
						}						
						else if(sortBy == 2){
							sortElem.addAttribute("sortBy", "fontColor");//字体色
							int styleIndex = sortCondition[j][3];
							if(styleIndex > -1 && dxfList != null){
								int dxfId = dxfList.indexOf(Integer.valueOf(styleIndex));//转为dxf序号
								if(dxfId >= 0){
									sortElem.addAttribute("dxfId", String.valueOf(dxfId));
								}
							}
						}
					}
					if (sortBy == 0) {
						if(sortCondition[j][2] == 1)
							sortElem.addAttribute("descending", "1");
					} else if(sortCondition[j][4] == 1){
						sortElem.addAttribute("descending", "1");
					}
					// A condition column is an offset from the range's start column; offset 1 on a
					// range starting at column index 2 gives a one-column ref at index 3, spanning
					// the range's rows.
					sortElem.addAttribute("ref", ColorMapReader.toReferenceString(new CellRange(range.getStartRow(), range.getStartColumn() + sortCondition[j][0], range.getEndRow(), range.getStartColumn() + sortCondition[j][0])));
				}
				// Only the first column with a sort marker and non-null sort conditions produces a
				// sortState; the rest are ignored.
				break;
			}
		}
	}
	private boolean containsFilterColumn(int col, DoorData data){
		Object filters = data.getAt2(210, 16);
		if(filters != null && filters instanceof int[]){
			int[] fiters = (int[]) filters;
			int len = fiters.length;
			if(len > 0){
				int aColumn;
				Object[] recObj;
				for (int i = 0; i < len; i++) {
					recObj = data.getAllAsArray(fiters[i]);
					// Records with five or fewer fields are never matched.
					if(recObj.length > 5){
						aColumn = ((Number)recObj[5]).intValue();//列/行号
						if(aColumn == col) return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * Codes 1–6 pair with second element 0, codes 7–12 pair 2 or 3 with 1–3, and any other code
	 * returns null.
	 */
	private int[] toCondFormatType(int colorType){
		switch (colorType) {
		case 1:
			return new int[]{2, 0};
		case 2:
			return new int[]{3, 0};
		case 3:
			return new int[]{4, 0};
		case 4:
			return new int[]{6, 0};
		case 5:
			return new int[]{5, 0};
		case 6:
			return new int[]{7, 0};
		case 7:
			return new int[]{2,1};
		case 8:
			return new int[]{3,1};
		case 9:
			return new int[]{2,2};
		case 10:
			return new int[]{3,2};
		case 11:
			return new int[]{2,3};
		case 12:
			return new int[]{3,3};
		}
		return null;
	}
	/**
	 * 保存数据合并记录
	 * */
	private void writeDataConsolidate(Element dest, Relationships rel){
		Object dataObj = pageSource.getAt2(221, 1);
		if(dataObj == null || ((Integer)dataObj).intValue() <=0) return;
		int type = ((Integer)dataObj).intValue();
		// The value at (221, 1) both enables the element and becomes the dataRefs count, whatever
		// the number of records at (210, 13).
		dest = dest.addElement("dataConsolidate");
		/**
		 * 合并方式：1=计数，2=平均值，3=最大值，4=最小值，5=乘积，6=数值计数，7=标准偏差，8=总体标准偏差，9=方差，10=总体方差
		*/
		dataObj = pageSource.getAt2(221, 2);
		String converter = consolidateFunctionName(dataObj == null ? 0:((Integer)dataObj).intValue());
		if(converter != null) dest.addAttribute("function", converter);
		dataObj = pageSource.getAt2(221, 4);
		// Left labels come from slot 4 and top labels from slot 3.
		if(dataObj != null && (Boolean)dataObj){
			dest.addAttribute("leftLabels", "1");
		}
		dataObj = pageSource.getAt2(221, 3);
		if(dataObj != null && (Boolean)dataObj){
			dest.addAttribute("topLabels", "1");
		}
		dataObj = pageSource.getAt2(221, 5);
		if(dataObj != null && (Boolean)dataObj){
			dest.addAttribute("link", "1");
		}
		Element refs = dest.addElement("dataRefs");
		refs.addAttribute("count", String.valueOf(type));
		int[] recId = (int[]) pageSource.getAt2(210, 13);
		Element child;
		Object[] recData;
		String filePath;
		if(recId != null){
			for (int id : recId) {
				child = refs.addElement("dataRef");
				recData = pageSource.getAllAsArray(id);
				type = ((Boolean)recData[2]).booleanValue() ? 0 : 1;//0-当前工作簿、1-外部工作簿
				if(!((Boolean)recData[4])){
					// recData[0] holds {startRow, endRow, startColumn, endColumn}, reordered here
					// into start and end corners.
					child.addAttribute("ref", ColorMapReader.toRangeString(((int[])recData[0])[0], ((int[])recData[0])[2],((int[])recData[0])[1], ((int[])recData[0])[3]));
					if(recData[8] instanceof String){
						child.addAttribute("sheet", (String)recData[8]);
					}
				}else{
					// When recData[4] is true the reference is the defined name in recData[5]
					// rather than a cell range.
					child.addAttribute("name", (String)recData[5]);
				}
				if(type != 0){
					//外部文件路径
					if(workbook.getFolderPath().equals(recData[7])){
						filePath = (String)recData[6];//同一路径
					}else{
						filePath = recData[7] + (String)recData[6];
					}
					child.addAttribute(new QName("id", relationshipNs), rel.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/externalLinkPath", filePath, "External"));
				}
			}
		}
	}
	/**
	 * 0 and codes outside 1–10 return null, so no function attribute is written.
	 */
	private String consolidateFunctionName(int fun){
		switch (fun) {
		case 1:
			return "count";//计数
		case 2:
			return "average";//平均值
		case 3:
			return "max";//最大值
		case 4:
			return "min";//最小值
		case 5:
			return "product";//乘积
		case 6:
			return "countNums";//数值计数
		case 7:
			return "stdDev";//标准偏差
		case 8:
			return "stdDevp";//总体标准偏差
		case 9:
			return "var";//方差
		case 10:
			return "varP";//总体方差
		}
		return null;
	}
	private void writeDxfs(Element element){
		Element dxfs = element.addElement("dxfs");
		int extraCount = 0;
		// Order matters: base dxfs, then for each sheet conditional formats, tables, sorts and
		// filters, then extras. The dxfIds written elsewhere are positions in dxfList.
		try {
			writeBaseDxfs(dxfs);
			Vector sheets = workbook.getSheets();
			int size = sheets.size();
			for (int i = 0; i < size; i++) {
				DoorData data = ((SheetModel2) sheets.get(i)).getData();
				int[] formatIds = (int[]) data.getAt2(210, 7);
				if(formatIds != null && formatIds.length > 0){
					Vector formats = ((SheetModel2) sheets.get(i)).getConditionalFormats();
					if(formats != null){
						int len = formatIds.length;
						for (int j = 0; j < len; j++) {
							// Format ids pair with conditional formats by position, and ids beyond
							// the format count are skipped.
							if(j < formats.size()){
								writeConditionalFormatDxfs(dxfs, data, formatIds[j], (ConditionalFormat) formats.elementAt(j));
							}
						}
					}
				}
				writeTableDxfs(dxfs, data);
				writeSortDxfs(dxfs, data);
				writeFilterDxfs(dxfs, data);
			}
			extraCount = writeExtraDxfs(dxfs);
		} catch (Exception e) {
			ExceptionLogger.log(e);
		}
		dxfCount = dxfList == null ? 0 : dxfList.size();
		dxfs.addAttribute("count", String.valueOf(dxfCount + extraCount));
	}
}
