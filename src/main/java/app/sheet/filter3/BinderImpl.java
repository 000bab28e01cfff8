package app.sheet.filter3;

import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.IntObjectTable;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.SheetFlags;

import app.range.model.FilterCondition;
import app.sheet.range.ConditionalFormat;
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
import game.commonkit.CellAttributes3;
import app.office.ooxml.ColorNames;
import app.drawing.reader.ObjectLayouter;
import doc.parse.rtf.ResourceMap;
import app.sheet.range.RectRegion;
import app.sheet.subtotal.TableStyle;
import app.pivot.style.PivotTableStyle;

public class BinderImpl extends DocumentContext{
	/**
	 * 处理 alternate content 扩展的命名空间
	 */
	private Namespace x14Namespace;
	private SpreadsheetView workbook;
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
	/**
     * Style indexes already written as dxf entries, in write order. Every write below that adds a
     * dxf element also appends one index here, so positions in this list line up with the order of
     * the written elements. Null until the first entry.
     */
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
	/**
	 * 筛选区域生成的定义名称：{名称, 工作表索引, 引用}
	 */
	private Vector definedNames;
	private boolean failed;
	private int dxfCount;
    public Namespace namespace;
    private SpreadsheetView sheetView;
    private Vector columnList;
    private Vector cellRefs;
    private Hashtable cellStyles2;
    private boolean dirty;
    private Vector cellXfs;
    private int fontCounter = 1;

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
		Object sortObj = pageSource.getValue(210, 8);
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
					int styleIndex = styleTable.indexOfStyle(style);
					if(styleIndex > -1 && dxfList != null){
						int dxfId = dxfList.indexOf(Integer.valueOf(styleIndex));
						if(dxfId >= 0){
							sortElem.addAttribute("dxfId", String.valueOf(dxfId));
						}
					}
				}else if(sortCondition[j][1] == 3){
					sortElem.addAttribute("sortBy", "icon");
					int[][] cfset = ConditionalFormatColors.MAP_ATTR_GALLERY;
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
			 str[1] = String.valueOf(workbook.indexOfSheetById(sheet.getIndex()));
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
						int[][] cfset = ConditionalFormatColors.MAP_ATTR_GALLERY;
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
		Object filters = data.getValue(210, 16);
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
		Object dataObj = pageSource.getValue(221, 1);
		if(dataObj == null || ((Integer)dataObj).intValue() <=0) return;
		int type = ((Integer)dataObj).intValue();
		// The value at (221, 1) both enables the element and becomes the dataRefs count, whatever
		// the number of records at (210, 13).
		dest = dest.addElement("dataConsolidate");
		/**
		 * 合并方式：1=计数，2=平均值，3=最大值，4=最小值，5=乘积，6=数值计数，7=标准偏差，8=总体标准偏差，9=方差，10=总体方差
		*/
		dataObj = pageSource.getValue(221, 2);
		String converter = consolidateFunctionName(dataObj == null ? 0:((Integer)dataObj).intValue());
		if(converter != null) dest.addAttribute("function", converter);
		dataObj = pageSource.getValue(221, 4);
		// Left labels come from slot 4 and top labels from slot 3.
		if(dataObj != null && (Boolean)dataObj){
			dest.addAttribute("leftLabels", "1");
		}
		dataObj = pageSource.getValue(221, 3);
		if(dataObj != null && (Boolean)dataObj){
			dest.addAttribute("topLabels", "1");
		}
		dataObj = pageSource.getValue(221, 5);
		if(dataObj != null && (Boolean)dataObj){
			dest.addAttribute("link", "1");
		}
		Element refs = dest.addElement("dataRefs");
		refs.addAttribute("count", String.valueOf(type));
		int[] recId = (int[]) pageSource.getValue(210, 13);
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
				DoorData data = ((SheetModel2) sheets.get(i)).getBinder();
				int[] formatIds = (int[]) data.getValue(210, 7);
				if(formatIds != null && formatIds.length > 0){
					Vector formats = ((SheetModel2) sheets.get(i)).getPoints();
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

    /**
     * Writes a dxf for each new style index or font color listed through the record at (210, 8).
     * Nothing is written when that record, its row or its color table is absent.
     */
    private void writeDxfColors(Element out, DoorData dataContainer) {
        Object obj = dataContainer.getAt(210, 8);
        if (obj != null) {
            Object[] objs = dataContainer.getRow(((int[]) obj)[0]);
            if (objs != null && objs.length >= 7) {
                int[][] colorInfo = (int[][]) objs[6];
                if (colorInfo != null) {
                    for (int i = 0; i < colorInfo.length; i++) {
                        // Only five-element entries are read. [1] picks a fill (1) or a font color
                        // (2), [2] of -1 selects the color-only or automatic form, and [3] holds a
                        // style index for kind 1 or an RGB value for kind 2.
                        if (colorInfo[i].length == 5) {
                            if (colorInfo[i][1] == 1) {
                                int a = colorInfo[i][3];
                                // A negative style index means the entry has nothing to write.
                                if (a > -1) {
                                    if (dxfList == null) {
                                        dxfList = new Vector();
                                    }
                                    if (columnList == null) {
                                        columnList = new Vector();
                                    }

                                    if (dxfList.indexOf(Integer.valueOf(a)) < 0
                                            && styleTable.getStyle(a) != null) {
                                        if (colorInfo[i][1] == 1) {
                                            CellStyle2 style = new CellStyle2(sheetView.getDocument());
                                            style.fillSet = true;
                                            style.fillIndex = a;
                                            writeFill(out.addElement("dxf"), style, -1,
                                                    colorInfo[i][2] == -1);
                                        } else {
                                            if (colorInfo[i][2] == -1) {
                                                ensureChild(out.addElement("dxf"), null, "font").addElement("color").addAttribute("auto", "1");
                                            } else {
                                                writeCellFormatDxf(out.addElement("dxf"), styleTable.getStyle(a));
                                            }
                                        }
                                        dxfList.add(Integer.valueOf(a));
                                    }
                                }
                            } else if (colorInfo[i][1] == 2) {
                                if (dxfList == null) {
                                    dxfList = new Vector();
                                }
                                CellStyle2 style = new CellStyle2(sheetView.getDocument());
                                style.colorSet = true;
                                // new Color(int) reads only the low 24 bits as RGB and sets full
                                // opacity, so 0x00FF0000 gives opaque red.
                                style.color = new Color(colorInfo[i][3]);
                                writeCellFormatDxf(out.addElement("dxf"), style);
                                // Each pass through this branch writes a dxf. The list gets the
                                // index styleTable reports for the new style, keeping one list
                                // entry per written element.
                                dxfList.add(Integer.valueOf(styleTable.indexOfStyle(style)));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes dxf entries for every record listed at (210, 16): rule fills, the first color list
     * found, then the index arrays in slots 7 to 10.
     */
    private void writeDxfStyles(Element out, DoorData dataContainer) {
        Object obj = dataContainer.getAt(210, 16);
        Object data;

        if (obj != null && obj instanceof int[]) {
            int[] es = (int[]) obj;
            int size = es.length;
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    int a = 0;
                    Object[] record = dataContainer.getAllAsArray(es[i]);
                    if (record == null) {
                        continue;
                    }

                    // Slot 5 holds a record id. Zero or less means no rule data, and the color and
                    // index passes below are skipped for this record.
                    a = ((Number) record[5]).intValue();
                    if (a > 0) {
                        data = dataContainer.getAllAsArray(a);
                        a = 0;
                        int[] styleInfo = (int[]) ((Object[]) data)[1];
                        int[] indexInfo = (int[]) ((Object[]) data)[2];
                        int colorSize = styleInfo.length;
                        for (int j = 0; j < colorSize; j++) {
                            a = styleInfo[j];
                            // Only rule kinds 11 and 12 produce a fill entry; other kinds are left
                            // to the index pass below.
                            if (a == 11 || a == 12) {
                                Object[] ruleInfo = dataContainer.getAllAsArray(indexInfo[j]);
                                boolean hasTint = ruleInfo[10] != null ? ((Boolean) ruleInfo[10]).booleanValue() : false;
                                int dxfIndex = ruleInfo[18] != null ? ((Integer) ruleInfo[18]).intValue() : -1;
                                if (dxfIndex > -1) {
                                    if (dxfList == null) {
                                        dxfList = new Vector();
                                    }
                                    if (columnList == null) {
                                        columnList = new Vector();
                                    }
                                    CellStyle2 cs2 = styleTable.getStyle(dxfIndex);
                                    if (dxfList.indexOf(Integer.valueOf(dxfIndex)) < 0 && cs2 != null) {
                                        if (a == 12) {
                                            Color color = cs2.color;
                                            // Only a non-null color is turned into a fill; with no
                                            // color the stored style is passed to writeFill
                                            // unchanged.
                                            if (color != null) {
                                                cs2 = new CellStyle2(sheetView.getDocument());
                                                cs2.fillSet = true;
                                                cs2.fillIndex = CellAttributes3.setSolidFill(sheetView.getAttributeStore(), 268435479, -1, false, -1, color, 0);
                                            }
                                        }
                                        writeFill(out.addElement("dxf"), cs2, a, hasTint);
                                        dxfList.add(Integer.valueOf(dxfIndex));
                                    }
                                }
                            }
                        }
                        // indexs is walked with the same j as indexInfo, so slot 5 must be no
                        // longer than slot 2 or the lookup runs past indexInfo.
                        int[] indexs = (int[]) ((Object[]) data)[5];
                        int size3 = indexs.length;
                        for (int j = 0; j < size3; j++) {
                            if (indexs[j] >= 0) {
                                int[][] colorInfo = (int[][]) dataContainer.getAllAsArray(indexInfo[j])[17];
                                if (colorInfo != null) {
                                    for (int k = 0; k < colorInfo.length; k++) {
                                        if (colorInfo[k].length == 5 && (colorInfo[k][1] == 1 || colorInfo[k][1] == 2)) {
                                            int b = colorInfo[k][3];
                                            if (b > -1) {
                                                if (dxfList == null) {
                                                    dxfList = new Vector();
                                                }
                                                if (columnList == null) {
                                                    columnList = new Vector();
                                                }

                                                if (dxfList.indexOf(Integer.valueOf(b)) < 0) {
                                                    if (colorInfo[k][1] == 1) {
                                                        CellStyle2 style = new CellStyle2(sheetView.getDocument());
                                                        style.fillSet = true;
                                                        style.fillIndex = b;
                                                        writeFill(out.addElement("dxf"), style, -1,
                                                                colorInfo[k][2] == -1);
                                                    } else {
                                                        if (colorInfo[k][2] == -1) {
                                                            ensureChild(out.addElement("dxf"), null, "font").addElement("color").addAttribute("auto", "1");
                                                        } else {
                                                            CellStyle2 cs2 = styleTable.getStyle(b);
                                                            if (cs2 == null) {
                                                                // Skips this entry without recording b, so a later
                                                                // entry with the same index can still write it.
                                                                continue;
                                                            } else {
                                                                writeCellFormatDxf(out.addElement("dxf"), cs2);
                                                            }
                                                        }
                                                    }
                                                    dxfList.add(Integer.valueOf(b));
                                                }
                                            }
                                        }
                                    }
                                    // only the first entry with color info is written
                                    break;
                                }
                            }
                        }

                    }

                    // Slots 7 to 10 each hold an optional array of style indexes. Negative entries
                    // and indexes with no style in styleTable are ignored, as are indexes already
                    // written.
                    data = record[7];
                    if (data != null) {
                        for (int j = 0; j < ((int[]) data).length; j++) {
                            int dxfIndex = ((int[]) data)[j];
                            if (dxfIndex >= 0) {
                                if (dxfList == null) {
                                    dxfList = new Vector();
                                }
                                if (columnList == null) {
                                    columnList = new Vector();
                                }
                                if (dxfList.indexOf(Integer.valueOf(dxfIndex)) < 0 && styleTable.getStyle(dxfIndex) != null) {
                                    writeCellFormatDxf(out.addElement("dxf"), styleTable.getStyle(dxfIndex));
                                    dxfList.add(Integer.valueOf(dxfIndex));
                                }
                            }
                        }
                    }

                    data = record[8];
                    if (data != null) {
                        for (int j = 0; j < ((int[]) data).length; j++) {
                            int dxfIndex = ((int[]) data)[j];
                            if (dxfIndex >= 0) {
                                if (dxfList == null) {
                                    dxfList = new Vector();
                                }
                                if (columnList == null) {
                                    columnList = new Vector();
                                }
                                if (dxfList.indexOf(Integer.valueOf(dxfIndex)) < 0 && styleTable.getStyle(dxfIndex) != null) {
                                    writeCellFormatDxf(out.addElement("dxf"), styleTable.getStyle(dxfIndex));
                                    dxfList.add(Integer.valueOf(dxfIndex));
                                }
                            }
                        }
                    }


                    data = record[9];
                    if (data != null) {
                        for (int j = 0; j < ((int[]) data).length; j++) {
                            int dxfIndex = ((int[]) data)[j];
                            if (dxfIndex >= 0) {
                                if (dxfList == null) {
                                    dxfList = new Vector();
                                }
                                if (columnList == null) {
                                    columnList = new Vector();
                                }
                                if (dxfList.indexOf(Integer.valueOf(dxfIndex)) < 0 && styleTable.getStyle(dxfIndex) != null) {
                                    writeCellFormatDxf(out.addElement("dxf"), styleTable.getStyle(dxfIndex));
                                    dxfList.add(Integer.valueOf(dxfIndex));
                                }
                            }
                        }
                    }


                    data = record[10];
                    if (data != null) {
                        for (int j = 0; j < ((int[]) data).length; j++) {
                            int dxfIndex = ((int[]) data)[j];
                            if (dxfIndex >= 0) {
                                if (dxfList == null) {
                                    dxfList = new Vector();
                                }
                                if (columnList == null) {
                                    columnList = new Vector();
                                }
                                if (dxfList.indexOf(Integer.valueOf(dxfIndex)) < 0 && styleTable.getStyle(dxfIndex) != null) {
                                    writeCellFormatDxf(out.addElement("dxf"), styleTable.getStyle(dxfIndex));
                                    dxfList.add(Integer.valueOf(dxfIndex));
                                }
                            }
                        }
                    }
                }
                return;
            }
        }
    }

    /**
     * Writes dxf entries for the rules listed at (210, 9). Each style index is written at most
     * once across all calls that share dxfList.
     */
    private void writeDxfRules(Element out, DoorData dataContainer) {
        Object obj = dataContainer.getAt(210, 9);
        if (obj != null && obj instanceof int[]) {
            int[] es = (int[]) obj;
            int size = es.length;
            for (int i = 0; i < size; i++) {
                // Records that containsFilterColumn accepts are skipped before they are loaded, so
                // they add no dxf here.
                if (containsFilterColumn(es[i], dataContainer)) {
                    continue;
                }
                Object[] data = dataContainer.getAllAsArray(es[i]);
                if (data == null) {
                    continue;
                }

                int[] styleInfo = (int[]) data[1];
                int[] indexInfo = (int[]) data[2];
                int colorSize = styleInfo.length;
                for (int j = 0; j < colorSize; j++) {
                    int a = styleInfo[j];

                    if (a == 11 || a == 12) {
                        Object[] ruleInfo = dataContainer.getAllAsArray(indexInfo[j]);
                        boolean hasTint = ruleInfo[10] != null ? ((Boolean) ruleInfo[10]).booleanValue() : false;
                        int dxfIndex = ruleInfo[18] != null ? ((Integer) ruleInfo[18]).intValue() : -1;
                        // A tinted type-11 rule always uses style index 1, so every such rule
                        // shares one dxf entry, and that entry also takes the duplicate slot of a
                        // real style stored at index 1.
                        if (a == 11 && hasTint) dxfIndex = 1;
                        if (dxfIndex > -1) {
                            if (dxfList == null) {
                                dxfList = new Vector();
                            }
                            if (columnList == null) {
                                columnList = new Vector();
                            }
                            CellStyle2 cs2 = styleTable.getStyle(dxfIndex);
                            // The duplicate check keys on the original style index, even when type
                            // 12 swaps in a fill-only style below. An index first written for type
                            // 11 is never written again for type 12, and the reverse.
                            if (dxfList.indexOf(Integer.valueOf(dxfIndex)) < 0 && cs2 != null) {
                                if (a == 12) {
                                    Color color = cs2.color;
                                    // For type 12 the stored style's color is turned into a new
                                    // fill entry in the attribute store, and only that fill is
                                    // written; the rest of the stored style is dropped.
                                    cs2 = new CellStyle2(sheetView.getDocument());
                                    cs2.fillSet = true;
                                    cs2.fillIndex = CellAttributes3.setSolidFill(sheetView.getAttributeStore(), 268435479, -1, false, -1, color, 0);
                                }

                                writeFill(out.addElement("dxf"), cs2, a, hasTint);
                                dxfList.add(Integer.valueOf(dxfIndex));
                            }
                        }
                    }
                }
                int[] indexs = (int[]) data[5];
                int size3 = indexs.length;
                for (int j = 0; j < size3; j++) {
                    if (indexs[j] >= 0) {
                        int[][] colorInfo = (int[][]) dataContainer.getAllAsArray(indexInfo[j])[17];
                        if (colorInfo != null) {
                            for (int k = 0; k < colorInfo.length; k++) {
                                if (colorInfo[k].length == 5 && (colorInfo[k][1] == 1 || colorInfo[k][1] == 2)) {
                                    int b = colorInfo[k][3];
                                    if (b > -1) {
                                        if (dxfList == null) {
                                            dxfList = new Vector();
                                        }
                                        if (columnList == null) {
                                            columnList = new Vector();
                                        }

                                        if (dxfList.indexOf(Integer.valueOf(b)) < 0 && styleTable.getStyle(b) != null) {
                                            if (colorInfo[k][1] == 1) {
                                                writeFill(out.addElement("dxf"), styleTable.getStyle(b), -1,
                                                        colorInfo[k][2] == -1);
                                            } else {
                                                if (colorInfo[k][2] == -1) {
                                                    ensureChild(out.addElement("dxf"), null, "font").addElement("color").addAttribute("auto", "1");
                                                } else {
                                                    writeCellFormatDxf(out.addElement("dxf"), styleTable.getStyle(b));
                                                }
                                            }
                                            dxfList.add(Integer.valueOf(b));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes a dxf for each new style index found in the rows that slot 5 of record recid points
     * to.
     */
    private void writeDxfFromRecord(Element out, DoorData dataContainer,
                                    int recid, RectRegion range) {
        // Any failure, including a missing record or a wrong type in slot 5, is logged and ends
        // the loop. Entries written before it stay in out and in dxfList.
        try {
            Object[] data = dataContainer.getRow(recid);
            int size = ((int[]) data[5]).length;
            for (int i = 0; i < size; i++) {
                Object[] row = dataContainer.getRow(((int[]) data[5])[i]);
                if (row != null) {
                    // Slot 5 of each row holds the style index, or null when the row has none.
                    int dxfIndex = row[5] != null ? ((Integer) row[5]).intValue() : -1;
                    if (dxfIndex > -1) {
                        if (dxfList == null) {
                            dxfList = new Vector();
                        }
                        if (columnList == null) {
                            columnList = new Vector();
                        }

                        if (dxfList.indexOf(Integer.valueOf(dxfIndex)) < 0 && styleTable.getStyle(dxfIndex) != null) {
                            writeCellFormatDxf(out.addElement("dxf"), styleTable.getStyle(dxfIndex));
                            dxfList.add(Integer.valueOf(dxfIndex));
                        }
                    }
                }
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    private void writeCellFormatDxf(Element out, CellStyle2 style) {
        // Children are added in the order the dxf schema fixes (font before fill before border).
        // Moving a call changes that order, and strict readers may reject the part.
        writeFont(out, style, false, false, 0, 0);
        if (style.colorFillSet) {
            writeColorFill(out, style, false, null, true);
        }
        if (style.hasFill()) {
            writeFillPattern(style, out.addElement("fill"));
        }
        if (style.hasBorder()) {
            writeBorder(out.addElement("border"), style, false);
        }
    }

    private void writeCellXf(Element out, Object[] xf) {
        CellStyle2 style = styleTable.getStyle(((Integer) xf[1]));
        // A style index with no style writes nothing and leaves out empty.
        if (style == null) {
            return;
        }
        // Font, numFmt, fill, alignment, border and protection follow the schema sequence, so a
        // new child must go in its schema position.
        writeFont(out, style, false, true, ((Integer) xf[4]), ((Integer) xf[5]));

        if (ColorMapReader.hasCustomNumberFormat(style)) {
            Element numFmt = out.addElement("numFmt");
            // The stored format index is offset by 176, so index 0 becomes numFmtId 176 and index
            // 5 becomes 181.
            numFmt.addAttribute("numFmtId", String.valueOf(findNumberFormatIndex(style) + 176));
            numFmt.addAttribute("formatCode", ColorMapReader.getFormatCode(style.numFmtType, style.numFmtValue, false, null));
        }

        if (style.hasFill()) {
            writeFillPattern(style, out.addElement("fill"));
        }
        writeCellAlignment(out, style, true, null);
        if (style.hasBorder()) {
            writeBorder(out.addElement("border"), style, false);
        }
        writeProtection(out, style);
    }

    /**
     * Writes the fill pattern of style into fill according to the level stored for its fill index.
     */
    private void writeFillPattern(CellStyle2 style, Element fill) {
        int mode = CellAttributes3.getFillType(attributeStore, 268435479, style.fillIndex);
        // Mode -1 writes a pattern with only a background color; a missing color leaves fill
        // empty.
        if (mode == -1) {
            Color color = CellAttributes3.getFillColor(attributeStore, 268435479, style.fillIndex);
            if (color == null) return;
            Element pattern = fill.addElement("patternFill");
            pattern.addAttribute("patternType", ColorNames.patternTypes[0]);
            pattern.addElement("bgColor").addAttribute("rgb", ColorMapReader.toArgbHex(color.getRGB()));
        } else if (mode == 0 || mode == 2) {
            cellImageWriter.writeFillElement(attributeStore, 268435479, style.fillIndex, fill);
        } else if (mode == Integer.MAX_VALUE) {
            Element pattern = fill.addElement("patternFill");
            pattern.addAttribute("patternType", "none");
            pattern.addElement("bgColor").addAttribute("auto", "1");
        }
    }

    private void writeFill(Element fill, CellStyle2 style, int type,
                           boolean onlyColor) {
        // This adds its own fill child, so callers pass the dxf element itself. writeFillPattern
        // instead expects the fill element to exist already.
        fill = fill.addElement("fill");
        if (style.hasFill()) {
            if (onlyColor) {
                Element pattern = fill.addElement("patternFill");
                // With onlyColor, type 11 or -1 gives no pattern and type 12 gives a solid
                // automatic foreground. Any other type leaves patternFill without attributes.
                if (type == 11 || type == -1) {
                    pattern.addAttribute("patternType", "none");
                    pattern.addElement("fgColor").addAttribute("indexed", "64");
                    pattern.addElement("bgColor").addAttribute("indexed", "65");
                } else if (type == 12) {
                    pattern.addAttribute("patternType", "solid");
                    pattern.addElement("fgColor").addAttribute("auto", "1");
                    pattern.addElement("bgColor").addAttribute("indexed", "65");
                }
            } else {
                cellImageWriter.writeFillElement(attributeStore, 268435479, style.fillIndex, fill);
            }
        } else {
            Element pattern = fill.addElement("patternFill");
            // Without a fill, type 11 wins over any font color the style carries.
            if (type == 11) {
                pattern.addAttribute("patternType", "none");
                pattern.addElement("fgColor").addAttribute("indexed", "64");
                pattern.addElement("bgColor").addAttribute("indexed", "65");
            } else if (!onlyColor && style.color != null) {
                pattern.addAttribute("patternType", "solid");
                // FF is prefixed as the alpha byte ahead of the value from toRgbHex.
                pattern.addElement("fgColor").addAttribute("rgb",
                        "FF" + ColorMapReader.toRgbHex(style.color.getRGB()));
                pattern.addElement("bgColor").addAttribute("indexed", "64");
            } else {
                pattern.addAttribute("patternType", "solid");
                pattern.addElement("fgColor").addAttribute("auto", "1");
                pattern.addElement("bgColor").addAttribute("indexed", "65");
            }
        }
    }

    /**
     * Writes dxf entries for the indexes used by table styles (record kind 23) and then pivot
     * table styles (record kind 24).
     */
    private void writeBaseDxfs(Element out) {
        Object[] objs = sheetView.getRecords(0, 23);
        // Slot 0 of the record array is not a style record. A null or one-element array gives no
        // styles, and a three-element array gives two styles at slots 1 and 2.
        int len = objs == null || objs.length == 1 ? 0 : objs.length - 1;
        if (len > 0) {
            for (int k = 0; k < len; k++) {
                TableStyle stRecord = (TableStyle) objs[k + 1];
                int[] intdxf = stRecord.getDxfIndexes();
                for (int i = 0; i < intdxf.length; i++) {
                    // These positions of a table style's index list are never written here, so
                    // their indexes do not reach dxfList through this loop.
                    if (i == 2 || i == 4 || i == 6 || i == 8) {
                        continue;
                    }
                    if (intdxf[i] >= 0) {
                        if (dxfList == null) {
                            dxfList = new Vector();
                        }
                        if (columnList == null) {
                            columnList = new Vector();
                        }
                        if (dxfList.indexOf(Integer.valueOf(intdxf[i])) < 0) {
                            writeCellFormatDxf(out.addElement("dxf"), styleTable.getStyle(intdxf[i]));
                            dxfList.add(Integer.valueOf(intdxf[i]));
                        }
                    }
                }
            }
        }
        objs = sheetView.getRecords(0, 24);
        len = objs == null || objs.length == 1 ? 0 : objs.length - 1;
        if (len > 0) {
            for (int k = 0; k < len; k++) {
                PivotTableStyle stRecord = (PivotTableStyle) objs[k + 1];
                int[] intdxf = stRecord.getDxfIndexes();
                for (int i = 0; i < intdxf.length; i++) {
                    // For pivot styles the skipped positions are 4, 6, 8 and 10 rather than the
                    // table-style set.
                    if (i == 4 || i == 6 || i == 8 || i == 10) {
                        continue;
                    }
                    if (intdxf[i] >= 0) {
                        if (dxfList == null) {
                            dxfList = new Vector();
                        }
                        if (columnList == null) {
                            columnList = new Vector();
                        }
                        if (dxfList.indexOf(Integer.valueOf(intdxf[i])) < 0) {
                            writeCellFormatDxf(out.addElement("dxf"), styleTable.getStyle(intdxf[i]));
                            dxfList.add(Integer.valueOf(intdxf[i]));
                        }
                    }
                }
            }
        }
    }
}
