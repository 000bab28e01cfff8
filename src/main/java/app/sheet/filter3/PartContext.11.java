package app.sheet.filter3;

import emo.doors.CellRange;
import emo.doors.IntObjectTable;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.spreadsheet.AttributeStore;
import emo.spreadsheet.SheetBook;
import emo.spreadsheet.SheetContent;
import app.numfmt.NumberParser;
import app.format2.CellStyle;
import app.format2.CellStyle2;
import app.export.html.MailCallback;
import app.edit.grid.CellGrid;
import app.xml.nodes.NodeListParser;

import java.awt.Color;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.kxml2.io.KXmlParser;

public class PartContext implements MailCallback {

	private SheetBook workbook;
	private SheetContent sheet;
	private DoorData docModel;
	private Document2 document;
	private Hashtable dxfStyles2;
	private AttributeStore styleSheet;
	private CellGrid cellGrid;
	private CellStyle baseStyle;
	private Vector pendingItems;
	private LinkedHashMap orderedEntries;
	private boolean activeFlag;
	private Hashtable indexTable;
	private IntObjectTable objectTable;
	private Hashtable nameTable;
	private int firstCount;
	private int secondCount;
	private Object[][] valueRows;

	/**
	 * Returns {column, row}, both 1-based, with letters read as base 26. For example "AB12" gives
	 * {28, 12}. An empty string gives {0, 0}.
	 */
	private int[] parseCellRef(String refStr) {
		
		int len = refStr.length(); // 单元格字符长度
		int[] result = new int[2];
		if(len < 0) {
			return result;
		}
		refStr = refStr.toUpperCase(); // 转换为大写字符
		char[] lastC = new char[refStr.length()]; // 可能用不到，直接创建
		char[] c = refStr.toCharArray(); // A~Z
		for(int i=0; i<len; i++) {
			int col = (c[i] - 'A') + 1;
			// Digits fall below 'A' by more than one, so the first digit makes col negative and
			// the rest of the string is read as the row.
			if(col < 0) {
				// 用来获取行
				int row = Integer.parseInt(refStr.substring(i));
				result[1] = row;
				break;
			}
			result[0] = (result[0]*26) + col;
		}
		
		return result;
	}
	
	private StringBuffer textBuffer = new StringBuffer();

	private String stripAbsoluteMarkers(String rangeRef) {
		if(textBuffer == null){
			 textBuffer = new StringBuffer();
		 }
		textBuffer.setLength(0);
		textBuffer.append(rangeRef);
		for(int i = 0; i < textBuffer.length(); i++) {
			if(textBuffer.charAt(i) == '$') {
				textBuffer.deleteCharAt(i);
			}
		}
		return textBuffer.toString();
	}
	
	private int[][] parseRangeList(String refList) {
		if(refList == null || refList.length() == 0){
			return null;
		}
		refList = stripAbsoluteMarkers(refList);
		
		int len = refList.length(); // 字符长度
		// The trailing space makes the loop at i == len flush the last token.
		refList += " ";
		char[] c = refList.toCharArray();
		Vector<String> v = new Vector<String>();
		int brgIndex = 0;
		for(int i=0; i<len+1; i++) {
			// 过滤空格符
			if(c[i] == ' ') {
				v.add(refList.substring(brgIndex, i));
				brgIndex = i + 1;
			}
		}

		// Each entry is {startCol, startRow, endCol, endRow}, zero-based. For example "$A$1:B2 C3"
		// gives {0,0,1,1} and {2,2,2,2}.
		int[][] tempR = new int[v.size()][4];
		String[] tempA = null;
		
		int ir = 0;
		
		for(int d=0; d<tempR.length; d++) {
			String cell = v.get(d);
			if(cell != null) {
				int index = cell.indexOf(":");
				if(index > 0) {
					int[] ref = parseCellRef(cell.substring(0, index));
					tempR[ir][0] = ref[0] - 1;
					tempR[ir][1] = ref[1] - 1;
					ref = parseCellRef(cell.substring(index+1));
					tempR[ir][2] = ref[0] - 1;
					tempR[ir][3] = ref[1] - 1;
					ir++;
				} else {
					int[] ref = parseCellRef(cell);
					tempR[ir][0] = ref[0] - 1;
					tempR[ir][1] = ref[1] - 1;
					tempR[ir][2] = ref[0] - 1;
					tempR[ir][3] = ref[1] - 1;
					ir++;
				}
				
			}
		}
		return tempR;
	}

	/**
	 * Reads sortCondition children until the closing sortState tag. The sort property is stored
	 * only when isPreVi is false and at least one condition was collected.
	 */
	private void readSortState(KXmlParser parser, CellRange sortRange, CellRange bounds, int[] sortStates, Vector tempV, boolean isPreVi) throws Exception {
		// If the bounds span fewer columns than the sort range, the bounds replace the sort range
		// for this read.
		if(bounds != null && bounds.getEndColumn() - bounds.getStartColumn() < sortRange.getEndColumn() - sortRange.getStartColumn()) {
			sortRange = bounds;
		}
		int tempType = 0;
		int orientation = NumberParser.toInt(parser.getAttributeValue("columnSort"), 0);
		int caseSensitive = NumberParser.toInt(parser.getAttributeValue("caseSensitive"), 0);
		String sortMethod = parser.getAttributeValue("sortMethod");
		int[] sortCond = null;
		String ref = null;
		Vector tempL = null;
		while(true) { //parse sortCondition
			if(parser.next() == 3 && parser.equalsName("sortState")) {
				if(!isPreVi && tempV != null && tempV.size() > 0) {
					int[][] result = (int[][])tempV.toArray(new int[tempV.size()][]);
					Object[] _v = new Object[7];
					
					// Packs the flags into one byte: orientation in bit 5, case sensitivity in bit
					// 4, and 0x40 for stroke. For example columnSort=1, caseSensitive=1,
					// sortMethod=stroke gives 0x70.
					tempType = (byte)(orientation << 5 | caseSensitive << 4 | ("stroke".equals(sortMethod) ? 0x40 : 0));
					
					_v[4] = (byte)tempType;
					_v[5] = sortRange;
					_v[6] = result;
					_v[3] = 0;
					
					workbook.putProperty(docModel.size(), 210, 8, new int[]{docModel.indexOfAll(_v)});
				}
				break;
			}
			switch(parser.getEventType()) {
				case 2:
					if(parser.equalsName("sortCondition")) {
						if(tempL == null) {
							tempL = new Vector();
						}
						ref = parser.getAttributeValue("ref");
						
						// 避免重复项加入，需要时可从Vector获取
						if(ref != null && !tempL.contains(ref)) {
							tempL.addElement(ref);
							
							CellRange r = parseRanges(ref)[0];
							// A ref past the last sheet row (1048575) or column (16383) ends the
							// whole read with nothing stored.
							if(r == null || r.getStartRow() > 1048575 || r.getStartColumn() > 16383 || r.getEndRow() > 1048575 || r.getEndColumn() > 16383) {
								return;
							}
							// A key beyond the sort range's end column is dropped. Its ref stays
							// in tempL, so later duplicates are dropped too.
							if(r.getEndColumn() > sortRange.getEndColumn()) {
								break;
							}
							int type = 0;
							String presentation = parser.getAttributeValue("sortBy"); //value cellColor fontColor icon
							
							if(presentation != null && !"value".equals(presentation)) {
								if("cellColor".equals(presentation)) {
									type = 0x02;
									sortCond = new int[5];
									sortCond[1] = 1;
									String dxfId = parser.getAttributeValue("dxfId");
									if(dxfId == null) {
										break;
									}
									NodeListParser tempNL2 = (NodeListParser)dxfStyles2.get(dxfId);
									if(tempNL2 != null) {
										tempNL2.setPosition(0);
									}
									if(tempNL2 != null && tempNL2.next() == 2 && tempNL2.equalsName("fill")) {
										CellStyle2 mStyle = new CellStyle2(workbook.getWorkbook());
										if(readDxfFill(tempNL2, mStyle, null, true)) {
											if(mStyle.hasFillColor) {
												// In preview the style index is stored; otherwise
												// the raw color is stored.
												if(isPreVi) {
													sortCond[3] = styleSheet.indexOfStyle(mStyle);
												} else {
													sortCond[3] = mStyle.fillColor;
												}
											} else {
												sortCond[2] = -1;
											}
										}
									}
								} else if("fontColor".equals(presentation)) {
									type = 0x03;
									sortCond = new int[5];
									sortCond[1] = 2;
									String dxfId = parser.getAttributeValue("dxfId");
									if(dxfId == null) {
										break;
									}
									NodeListParser tempNL2 = (NodeListParser)dxfStyles2.get(dxfId);
									if(tempNL2 != null) {
										CellStyle2 mStyle = new CellStyle2(workbook.getWorkbook());
										if(readDxfFill(tempNL2, mStyle, null, true)) {
											if(mStyle.hasFontColor) {
												if(isPreVi) {
													sortCond[3] = styleSheet.indexOfStyle(mStyle);
												} else {
													sortCond[3] = mStyle.fontColor.getRGB();
												}
											} else {
												sortCond[2] = -1;
											}
										}
									}
								} else if("icon".equals(presentation)) {
									type = 0x05;
									sortCond = new int[5];
									sortCond[1] = 3;
									String iconSet = parser.getAttributeValue("iconSet");
									String iconId = parser.getAttributeValue("iconId");
									// 有 iconId 时按 icon 的 index 排序
									if(iconId == null) {
										sortCond[2] = -1;
										sortCond[3] = iconSetIndex(iconSet);
									} else {
										sortCond[2] = iconSetIndex(iconSet);
										sortCond[3] = getIconSetIndex(iconSet, iconId);
									}
								}
								// Colored and icon keys keep descending in slot 4. Value keys keep
								// it in slot 2.
								if(parser.getAttributeValue("descending") != null) {
									sortCond[4] = 1; //desc
								}
							} else {
								sortCond = new int[3];
								// 默认desc false
								if(parser.getAttributeValue("descending") != null) {
									type = 0x01;
									sortCond[2] = 1; //desc
								}
							}
							// Slot 0 is the key's offset from the start of the sort range. With
							// columnSort=1 this is a row offset, otherwise a column offset. For
							// example, key column E in range C:H gives 2.
							int f;
							if(orientation == 1) {
								f = r.getStartRow() - sortRange.getStartRow();
							} else {
								f = r.getStartColumn() - sortRange.getStartColumn();
							}
							sortCond[0] = f;
							// Type codes for sortStates are 0 ascending value, 1 descending value,
							// 2 cell color, 3 font color and 5 icon. Out-of-range offsets are not
							// recorded.
							if(sortStates != null && f >= 0 && f < sortStates.length) {
								sortStates[f] = type;
							}
							if(tempV == null) {
								tempV = new Vector();
							}
							tempV.addElement(sortCond);
							sortCond = null;
						}
					}
					break;
			}
		}
	}

	
	
	/**
	 * Returns the index of the entry {range, formats, ids, -, -, states, displayButton}.
	 */
	private int readAutoFilter(KXmlParser parser, CellRange filterRange, boolean isPreVi) throws Exception {
		Object[] _v = new Object[7];
		_v[0] = filterRange;
		int colsNum = filterRange.getColumnCount();
		int[] formats = new int[colsNum];
		int[] ids = new int[colsNum];
		int[] states = new int[colsNum];
		// -1 marks a column with no sort key. readSortState overwrites it with the key's type
		// code.
		for(int i=0; i<states.length; i++) {
			states[i] = -1;
		}
		
		String hButton = null;
		
		int tempColId = -1;
		boolean displayButton = true;
		
		int[] conColors = null;
		
		CellRange sortRange = null;
		Vector tempV = null;
		
		while(true) {
			if(parser.next() == 3 && parser.equalsName("autoFilter")) {
				break;
			}
			if(parser.getEventType() == 2) {
				if(parser.equalsName("filterColumn")) {
					int colId = Integer.parseInt(parser.getAttributeValue("colId"));
					if(colId < 0 || colId >= colsNum) {
						continue;
					}
					
					Object[] filter = new Object[21];
					filter[0] = false;
					filter[1] = 10;
					filter[2] = false;
					filter[3] = 1;
					filter[5] = false;
					filter[6] = 0;
					filter[8] = false;
					filter[9] = 0;
					filter[10] = false;
					filter[11] = false;
					filter[20] = true;
					
					// Once any column has hiddenButton, every later column and the whole filter
					// have their button hidden. showButton is checked only before that happens.
					if(displayButton) {
						hButton = parser.getAttributeValue("hiddenButton");
						if(hButton != null) {
							displayButton = false;
						}
					}
					if(displayButton) {
						hButton = parser.getAttributeValue("showButton"); //优先级低
						if(hButton != null) {
							filter[20] = false;
						}
					} else {
						filter[20] = false;
					}
					
					if(isPreVi) {
						for(int i=filterRange.getStartRow()+1; i<=filterRange.getEndRow(); i++) {
							if(sheet.getRow(i) == null) {
								
								cellGrid.applyFontSize(i, -1, 0, 14.4f, 0, 1, true);
							} else {
								sheet.setRowColor(i, new Color(0x0000ff));
							}
						}
					}
					
					parseFilter(parser, filter, formats, colId, -1);
					
					ids[colId] = docModel.indexOfAll(filter);
					
				} else if(parser.equalsName("sortState")) {
					tempV = new Vector();
					CellRange rs = parseRanges(parser.getAttributeValue("ref"))[0];
					sortRange = rs;
					if(rs != null && rs.getStartRow() <= 1048575 && rs.getStartColumn() <= 16383 && rs.getEndRow() <= 1048575 && rs.getEndColumn() <= 16383) {
						// Runs with isPreVi true, so the sort is not stored as its own property.
						// It only fills states and tempV for the loop below.
						readSortState(parser, rs, filterRange, states, tempV, true);
					}

				}
			}
			
		}
		
		// Default entry for columns without a filterColumn. It has the same defaults as a parsed
		// filter, minus slot 20.
		Object[] _v2 = new Object[11];
		_v2[0] = false;
		_v2[1] = 10;
		_v2[2] = false;
		_v2[3] = 1;
		_v2[5] = false;
		_v2[6] = 0;
		_v2[8] = false;
		_v2[9] = 0;
		_v2[10] = false;
		
		Object[] fe = _v2;
		for(int i=0; i<colsNum; i++) {
			// Index 0 is treated the same as unset.
			if(ids[i] <= 0) {
				formats[i] = 0;
				ids[i] = docModel.indexOfAll(fe);
			}
			// Each sorted column's filter entry gets the sort range and the full condition list.
			if(states[i] >= 0) {
				docModel.setAt(ids[i], 16, sortRange);
				docModel.setAt(ids[i], 17, (int[][])tempV.toArray(new int[tempV.size()][]));
				
			}
		}
		
		_v[1] = formats;
		_v[2] = ids;
		_v[5] = states;
		_v[6] = displayButton;
		
		int index = docModel.indexOfAll(_v);
		
		return index;
	}
}
