package app.export.html;
import emo.interfaces.graphics.ISolidObject;

import java.awt.Color;
import java.util.Vector;
import org.milato.Element;
import org.milato.QName;

// Writes the HTML of sheet cells: cell attributes, autofilter values, comment anchors,
// hyperlinks and the CSS of cell styles.
public class SheetHtmlExporter {
	protected String fileExtension;
	private int columnCount;
	private emo.interfaces.spreadsheet.SpreadsheetView workbook;
	private emo.interfaces.spreadsheet.SheetFlags styleTable;
	protected emo.interfaces.spreadsheet.SheetModel2 sheet;
	private emo.doors.DoorData currentSheet;
	private emo.doors.IntObjectTable styleTable2;
	private ExportContext xmlContext;
	private emo.doors.IntObjectTable cellCache;
	private int commentCount;
	private StringBuffer styleBuffer = new StringBuffer();
	protected int currentRow;
	protected int currentColumn;
	protected int rowSpan;
	private int columnOffset;
	protected int colSpan;
	private int colSpanTotal;
	private java.util.Vector mergedRanges;
	private emo.doors.IntObjectTable cacheTable = new emo.doors.IntObjectTable(20);
	private StringBuffer textBuffer = new StringBuffer();
	private boolean commentsEnabled;
	private int[] columnIndexes;
	private app.format2.CellStyle2 baseStyle;
	private java.util.Vector columnRanges;
	private boolean autoWrap = true;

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
				tdElement.addAttribute(new QName("autofilterrange", xmlContext.namespace),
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
					tdElement.addAttribute(new QName("autofilter", xmlContext.namespace), autoFilterValue);
				} else if (filterType != 2 && filterType != 3 && filterType != 5 && filterType != 6) {
					autoFilterValue = "custom";
					tdElement.addAttribute(new QName("autofilter", xmlContext.namespace), autoFilterValue);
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
						tdElement.addAttribute(new QName("autofilter", xmlContext.namespace), position);
					}

					Object percentObj = autoFilterItem[2];
					java.lang.String filterValue;
					if (percentObj instanceof Boolean) {
						filterValue = ((Boolean) percentObj).booleanValue()
								? autoFilterItem[1].toString().concat("%") : autoFilterItem[1].toString();
						tdElement.addAttribute(new QName("autofiltervalue", xmlContext.namespace),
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
		app.sheet.condition.ConditionalFormats conditionalFormat = (app.sheet.condition.ConditionalFormats) sheetModel
				.getSheetData(4);

		java.util.Vector selections = conditionalFormat == null ? null
				: conditionalFormat.getMatchingRules(rowIndex, columnIndex, 0);
		app.format2.CellStyle2 retStyle = cellStyle;
		if (cellStyle == null) {
			cellStyle = new app.format2.CellStyle2(sheetModel);
		} else {
			cellStyle.reset();
		}

		retStyle = cellStyle;
		emo.interfaces.spreadsheet.SheetFlags modelStyleTable = this.workbook.getStyleTable();
		retStyle.applyAttributes(this.workbook.getDefaultAttributes());
		int tableStyleIndex = modelStyleTable
				.indexOfStyle(this.workbook.getCellAttributes(sheetModel, rowIndex, columnIndex, null, true));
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
				app.sheet.range.ConditionalRule matchRule = matchObj.getRule();
				int ruleStyleId = matchRule.getStyleId();
				if (ruleStyleId >= 1) {
					retStyle.applyAttributes(this.workbook.getStyleTable()
							.getStyle(ruleStyleId));
				} else {
					// Rule types 0 and 1 contribute only a computed colour. They skip the
					// cell-format step below even when the style id is -1.
					if (matchRule.getType() == 0 || matchRule.getType() == 1) {
						Color ruleIndexColor = conditionalFormat.getRuleColor(rowIndex, columnIndex, matchObj);
						if (ruleIndexColor != null) {
							retStyle.applyColor(this.workbook, ruleIndexColor);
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
			if (cachedStyle != null && !game.commonkit.TextUtil.isBlank(cachedStyle.formatCode)) {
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
							? emo.commonkit.font.FontCharUtil.isWideChar(textValue.charAt(0)) : false));
		} else if (styleIndex == -1) {
			// Cells without their own style fall back to the row style, then the column style,
			// then the sheet default.
			value = this.sheet.getRowStyleIndex(this.currentRow);
			if (value == -1) {
				value = this.sheet.getColumnStyleIndex(this.currentColumn);
			}

			if (value == -1) {
				value = this.sheet.getDefaultStyleIndex();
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
								? emo.commonkit.font.FontCharUtil.isWideChar(textValue.charAt(0)) : false));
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
								? emo.commonkit.font.FontCharUtil.isWideChar(textValue.charAt(0)) : false));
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
						columnWidth = this.sheet.getColumnWidth(this.currentColumn + lCellWidth);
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
			java.lang.String hyperlinkAlt = lHyperlink.getTitle();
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
								.getSheetIndex(app.hyperlink.dialog.ExternalLinks.normalizeSheetName(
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

}
