package app.export.html;

import game.commonkit.CellAttributes3;
import game.commonkit.DlgUtility;

import java.awt.Color;
import java.util.Vector;
import org.milato.Element;
import org.milato.tree.CompoundAttribute;
import org.milato.tree.DefaultIValue;
import app.border2.TableHelper;
import app.drawing.reader.ObjectLayouter;
import app.export.util.DocUtil;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.contentcontrol.ShapeElement;
import app.style2.AttrStyleManager;
import app.view.layout.cell.CellRef;
import app.layout.page.ShapeNode;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStyleLookup;

public class HtmlTableExporter {

	private DoorData appContext;
	private DoorData context;
	private Document2 context2;
	private AttrStyleManager cellAttributes;
	protected AttrTable fontContext;
	private int currentState;
	private FontStyleWriter context3;
	private Vector elementStack = new Vector<>();
	private boolean tableOpen;
	private boolean rowOpen;
	private IntList styleIndexes;
	private int tableDepth;
	private boolean firstRow;
	private boolean firstCell;
	private Vector rowElements = new Vector<>();
	private Vector cellElements = new Vector<>();
	private int columnIndex;
	private int rowIndex;
	private boolean exportingTable;
	private SheetStyleLookup borderLookup;
	private boolean hasFloatingTables;
	private boolean hasInlineTables;
	private Vector inlineTables;
	private Vector blockRows;
	private Vector mergedRegions;
	private Vector pendingViews;
	private IntList emptyBorders;
	private Vector annotations2;

	private void partitionTables() {
		int count = this.context.getCount(123);
		if (count <= 0) {
			return;
		}
		this.inlineTables = new Vector();

		this.blockRows = new Vector();

		this.mergedRegions = new Vector();

		this.pendingViews = new Vector();

		this.emptyBorders = new IntList();

		this.annotations2 = new Vector();

		Object[] allTables = this.context.getAllAsArray(123);
		for (int i = 0; i < count; i++) {
			ShapeElement inlineTable = (ShapeElement) allTables[i];
			if (inlineTable == null) {
				continue;
			}
			if (inlineTable.isFloating())
				this.blockRows.addElement(inlineTable);
			else {
				this.inlineTables.addElement(inlineTable);
			}
		}
		this.hasFloatingTables = (this.blockRows.size() > 0);
		this.hasInlineTables = (this.inlineTables.size() > 0);
	}

	/**
	 * 写出单元格四边及两条对角线的边框样式；单元格自身未设置的边框取表格的外框或内框。
	 */
	private void applyCellBorders(DefaultIValue cellAttrs, CellStyle2 cellStyle, CellStyle2 sectionStyle, int currentCol, int currentRow,
			int columnCount, int rowCount, DoorData context, boolean needTableBorder, int nextCol, int nextRow) {
		// Border values default to -2 when the table attribute is absent; -2 is the "no border"
		// marker that the checks below test against.
		Object borderValue = null;
		int value = -2;
		if (sectionStyle == null) {
			sectionStyle = DocUtil.getTableStyle(context);
		}

		// 表格内部水平边框
		borderValue = context.getAttribute(203, 18);
		Color color = null;
		float thickness = 0.0f;
		// The inner horizontal border value is read first; colour and thickness are only looked up
		// when a real border type is present, so a missing type leaves color null and thickness 0.
		if (borderValue != null && (value = ((Integer) borderValue).intValue()) != -2) {
			borderValue = context.getAttribute(203, 19);
			if (borderValue != null) {
				color = TableHelper.toColor((Integer) borderValue);
			}
			borderValue = context.getAttribute(203, 20);
			if (borderValue != null) {
				thickness = ((Float) borderValue).floatValue();
			}
		} else {
			value = -2;
		}

		// 表格内部垂直边框
		Object borderLeftValue = context.getAttribute(203, 21);
		Color leftColor = null;
		float leftThickness = 0.0f;
		int leftValue = -2;
		// The inner vertical border follows the same rule and feeds both the left and right sides
		// of interior cells.
		if (borderLeftValue != null && (leftValue = ((Integer) borderLeftValue).intValue()) != -2) {
			borderLeftValue = context.getAttribute(203, 22);
			if (borderLeftValue != null) {
				leftColor = TableHelper.toColor((Integer) borderLeftValue);
			}
			borderLeftValue = context.getAttribute(203, 23);
			if (borderLeftValue != null) {
				leftThickness = ((Float) borderLeftValue).floatValue();
			}
		} else {
			leftValue = -2;
			leftColor = null;
			leftThickness = 0.0f;
		}
		// A cell's own border wins only when it is flagged and its type is not -1. Otherwise the
		// first row takes the table's outer top border, and other rows take the inner horizontal
		// border.
		if (cellStyle.hasTopBorder && cellStyle.topBorderType != -1) {
			this.addBorderAttribute(cellStyle.topBorderColor, cellStyle.topBorderType, cellStyle.topBorderWidth, cellAttrs, "border-top", "mso-border-top-alt");
		} else if (sectionStyle != null) {
			// When needTableBorder is true, the outer edge of an edge cell is left to the table
			// element's own borders, so the cell gets the inner border instead.
			if (currentRow == 0 && !needTableBorder) {
				if (sectionStyle.hasTopBorder) {
					this.addBorderAttribute(sectionStyle.topBorderColor, sectionStyle.topBorderType, sectionStyle.topBorderWidth, cellAttrs, "border-top", "mso-border-top-alt");
				}
			} else {
				this.addBorderAttribute(color, value, thickness, cellAttrs, "border-top", "mso-border-top-alt");
			}
		} else {
			cellAttrs.addAttribute("border-top", "none");
		}

		if (cellStyle.hasLeftBorder && cellStyle.leftBorderType != -1) {
			this.addBorderAttribute(cellStyle.leftBorderColor, cellStyle.leftBorderType, cellStyle.leftBorderWidth, cellAttrs, "border-left", "mso-border-left-alt");
		} else if (sectionStyle != null) {
			if (currentCol == 0 && !needTableBorder) {
				if (sectionStyle.hasLeftBorder) {
					this.addBorderAttribute(sectionStyle.leftBorderColor, sectionStyle.leftBorderType, sectionStyle.leftBorderWidth, cellAttrs, "border-left", "mso-border-left-alt");
				}
			} else {
				this.addBorderAttribute(leftColor, leftValue, leftThickness, cellAttrs, "border-left", "mso-border-left-alt");
			}
		} else {
			cellAttrs.addAttribute("border-left", "none");
		}

		if (cellStyle.hasBottomBorder && cellStyle.bottomBorderType != -1) {
			this.addBorderAttribute(cellStyle.bottomBorderColor, cellStyle.bottomBorderType, cellStyle.bottomBorderWidth, cellAttrs, "border-bottom", "mso-border-bottom-alt");
		} else if (sectionStyle != null) {
			// nextRow is past the end of any row span, so a merged cell that reaches the last row
			// counts as a bottom-edge cell. For example, currentRow 2 with rowspan 2 and rowCount
			// 4 gives nextRow 4.
			if (nextRow == rowCount && !needTableBorder) {
				if (sectionStyle.hasBottomBorder) {
					this.addBorderAttribute(sectionStyle.bottomBorderColor, sectionStyle.bottomBorderType, sectionStyle.bottomBorderWidth, cellAttrs, "border-bottom",
							"mso-border-bottom-alt");
				}
			} else {
				this.addBorderAttribute(color, value, thickness, cellAttrs, "border-bottom", "mso-border-bottom-alt");
			}
		} else {
			cellAttrs.addAttribute("border-bottom", "none");
		}

		if (cellStyle.hasRightBorder && cellStyle.rightBorderType != -1) {
			this.addBorderAttribute(cellStyle.rightBorderColor, cellStyle.rightBorderType, cellStyle.rightBorderWidth, cellAttrs, "border-right", "mso-border-right-alt");
		} else if (sectionStyle != null) {
			// nextCol includes the column span, so a merged cell that reaches the last column
			// takes the outer right border.
			if (nextCol == columnCount && !needTableBorder) {
				if (sectionStyle.hasRightBorder) {
					this.addBorderAttribute(sectionStyle.rightBorderColor, sectionStyle.rightBorderType, sectionStyle.rightBorderWidth, cellAttrs, "border-right", "mso-border-right-alt");
				}
			} else {
				this.addBorderAttribute(leftColor, leftValue, leftThickness, cellAttrs, "border-right", "mso-border-right-alt");
			}
		} else {
			cellAttrs.addAttribute("border-right", "none");
		}

		// Diagonals have no inner-border fallback. They come from the cell first, then from the
		// table style, and are otherwise not written at all.
		if (cellStyle.hasDiagonalDown && cellStyle.diagonalDownType > -1) {
			this.addBorderAttribute(cellStyle.diagonalDownColor, cellStyle.diagonalDownType, cellStyle.diagonalDownWidth, cellAttrs, "mso-diagonal-down", "mso-diagonal-down");
		} else if (sectionStyle != null && sectionStyle.hasDiagonalDown && sectionStyle.diagonalDownType > -1) {
			this.addBorderAttribute(sectionStyle.diagonalDownColor, sectionStyle.diagonalDownType, sectionStyle.diagonalDownWidth, cellAttrs, "mso-diagonal-down", "mso-diagonal-down");
		}

		if (cellStyle.hasDiagonalUp && cellStyle.diagonalUpType > -1) {
			this.addBorderAttribute(cellStyle.diagonalUpColor, cellStyle.diagonalUpType, cellStyle.diagonalUpWidth, cellAttrs, "mso-diagonal-up", "mso-diagonal-up");
		} else if (sectionStyle != null && sectionStyle.hasDiagonalUp && sectionStyle.diagonalUpType > -1) {
			this.addBorderAttribute(sectionStyle.diagonalUpColor, sectionStyle.diagonalUpType, sectionStyle.diagonalUpWidth, cellAttrs, "mso-diagonal-up", "mso-diagonal-up");
		}
	}

	private void applyBackground(DefaultIValue style, CellStyle2 cellStyle) {
		// Fill index 0 with hasFill means an explicit "no fill", written as transparent. Nonzero
		// indexes are only used when the fill table holds an entry for them.
		if (cellStyle != null && cellStyle.hasFill && cellStyle.fillIndex == 0) {
			style.addAttribute("background", "transparent");
		} else if (cellStyle != null && cellStyle.hasFill && cellStyle.fillIndex != 0
				&& CellAttributes3.hasAttribute(fontContext, 268435479, cellStyle.fillIndex)) {
			int bg = CellAttributes3.getFillType(fontContext, 268435479, cellStyle.fillIndex);
			if (bg == 2) {
				context3.addBackground(style, CellAttributes3.getFillPattern(fontContext, 268435479, cellStyle.fillIndex), CellAttributes3.getFillForeground(fontContext, 268435479, cellStyle.fillIndex), CellAttributes3
						.getFillBackground(fontContext, 268435479, cellStyle.fillIndex), "");
			} else if (bg == -1) {
				// A solid fill colour is only written when the document's background mode is 2; in
				// other modes a solid fill is dropped.
				if (appContext.getDocument().getOptions().backgroundMode == 2) {
					Color col = CellAttributes3.getFillColor(fontContext, 268435479, cellStyle.fillIndex);

					style.addAttribute("background", "" + ColorParser.toCssColor(col, "transparent"));
				}
			}
		}
	}

	/**
	 * @param position 0 为靠左，1 为居中，其他正值为靠右
	 */
	private String writeTableStyle(Element tableElement, DoorData context, SheetModel2 sheetModel, int position, int[] margins,
			CellRef oriX, ShapeNode oriY, boolean needTableWidth, boolean floating, boolean needTableBorders) {
		String cellSpacing = null;

		DefaultIValue style = new DefaultIValue();
		style.setQuoteStrategy(2);

		float lMarginIndent = 0.0F;
		Object lMargin = context.getAttribute(203, 10);
		if (lMargin != null) {
			lMarginIndent = DocUtil.toMilliPoints(((Integer) lMargin).intValue()) / 1000.0F;
		}

		try {
			int direction = this.cellAttributes.getDirection(oriX);
			if (direction == 1) {
				tableElement.addAttribute("dir", "rtl");
				style.addAttribute("mso-table-dir", "bidi");
			}

			if (position == 0) {
				if (!cellAttributes.isMarginIgnored(oriX)) {
					style.addAttribute("margin-left", Float.toString(lMarginIndent));
				}
			}

			tableElement.addAttribute("border", Integer.toString(1));
			style.addAttribute("border", "none");
			int look = 0;
			int[] tableLook = (int[]) context.getAttribute(203, 7);
			// The look flags are only emitted for a 7-entry array. Entries equal to 2 set bits 32,
			// 64, 128 and 256, and entries equal to 0 set 512 and 1024.
			if (tableLook != null && tableLook.length == 7) {
				if (tableLook[1] == 2) {
					look |= 32;
				}

				if (tableLook[2] == 2) {
					look |= 64;
				}

				if (tableLook[4] == 2) {
					look |= 128;
				}

				if (tableLook[5] == 2) {
					look |= 256;
				}

				if (tableLook[3] == 0) {
					look |= 512;
				}

				if (tableLook[6] == 0) {
					look |= 1024;
				}

				style.addAttribute("mso-yfti-tbllook", Integer.toString(look));
			}

			Object cellSpacingObj = context.getAttribute(203, 0);
			// Zero or absent spacing collapses the borders. A stored -1 is written as 0pt spacing
			// without collapsing.
			if (cellSpacingObj == null || ((Integer) cellSpacingObj).intValue() == 0) {
				tableElement.addAttribute("cellspacing", "0");
				style.addAttribute("border-collapse", "collapse");
			} else {
				float cellSpacingF = DocUtil.toMilliPoints(((Integer) cellSpacingObj).intValue()) / 1000.0F;
				if (((Integer) cellSpacingObj).intValue() == -1) {
					cellSpacingF = 0.0F;
				}
				if (cellSpacingF >= 0.0F) {
					style.addAttribute("mso-cellspacing", "" + cellSpacingF + "pt");
					// The cellspacing attribute is in pixels while mso-cellspacing is in points;
					// both are derived from the same value.
					tableElement.addAttribute("cellspacing", Integer.toString(Math.round(cellSpacingF * DlgUtility.POINT_TO_PIXEL)));
				}
			}

			Object tableLayout = context.getAttribute(203, 6);
			if (tableLayout != null && ((Integer) tableLayout).intValue() == 0) {
				style.addAttribute("mso-table-layout-alt", "fixed");
			}

			CellStyle2 boxS = this.borderLookup.getStyle(sheetModel.getStyleIndex());
			if (boxS == null) {
				boxS = DocUtil.getTableStyle(context);
			}

			this.context3.addBorders(style, boxS, needTableBorders);

			CellStyle2 bkS = this.borderLookup.getStyle(sheetModel.getStyleIndex());
			this.applyBackground(style, bkS);

			if (!floating) {
				if (position > 0) {
					tableElement.addAttribute("align", position == 1 ? "center" : "right");
				}

			}
			tableElement.addAttribute("cellpadding", "0");
			int rtl;
			if (needTableWidth) {
				lMargin = context.getAttribute(203, 5);
				if (lMargin != null) {
					rtl = ((Integer) lMargin).intValue();

					lMargin = context.getAttribute(203, 8);
					if (lMargin != null && ((Integer) lMargin).intValue() == 1) {
						// For a percent width the stored value is in thousandths of a percent,
						// capped at 600%. For example, 50000 gives 50.0%.
						float per = rtl / 1000.0F;
						if (per > 600.0F) {
							per = 600.0F;
						}
						style.addAttribute("width", "" + per + "%");
						tableElement.addAttribute("width", "" + Math.round(per) + "%");
					}
					else if (rtl > 0) {
						int tableWidth2 = DocUtil.toMilliPoints(rtl);
						float w2 = tableWidth2 / 1000.0F;
						// Fixed widths are capped at 1584pt, and the pixel width attribute is
						// computed from the capped value.
						if (w2 > 1584.0F)
							w2 = 1584.0F;
						style.addAttribute("width", "" + w2 + "pt");
						tableElement.addAttribute("width", Integer.toString(Math.round(w2 * DlgUtility.POINT_TO_PIXEL)));
					}
				}
			}

			if (margins != null) {
				StringBuffer temp = new StringBuffer();
				// The padding is written in CSS order top right bottom left, taken from margins
				// indexes 0, 3, 2 and 1. Values of zero or below are written as 0.
				temp.append(margins[0] > 0 ? Float.toString(margins[0] / 1000.0F) : "0");
				temp.append("pt");
				temp.append(" ");
				temp.append(margins[3] > 0 ? Float.toString(margins[3] / 1000.0F) : "0");
				temp.append("pt");
				temp.append(" ");
				temp.append(margins[2] > 0 ? Float.toString(margins[2] / 1000.0F) : "0");
				temp.append("pt");
				temp.append(" ");
				temp.append(margins[1] > 0 ? Float.toString(margins[1] / 1000.0F) : "0");
				temp.append("pt");
				cellSpacing = temp.toString();
				style.addAttribute("mso-padding-alt", cellSpacing);

				// mso-padding-alt is still emitted for all-zero margins, but cells are then told
				// there is no table padding.
				if (margins[0] <= 0 && margins[1] <= 0 && margins[2] <= 0 && margins[3] <= 0)
					cellSpacing = null;
			}
			else {
				cellSpacing = null;
			}

			if (!floating) {
				if (lMarginIndent != 0.0F) {
					if (position == 0) {
						style.addAttribute("margin-left", "" + lMarginIndent + "pt");
					}

				}

			}
			else if (Integer.valueOf(1).equals(context.getAttribute(203, 11))) {
				rtl = oriY.getHorAlignTo();
				style.addAttribute("mso-table-anchor-horizontal", rtl == 0 ? "margin" : rtl == 1 ? "page" : "column");

				int top = oriY.getVerAlignTo();
				style.addAttribute("mso-table-anchor-vertical", top == 0 ? "margin" : top == 1 ? "page" : "paragraph");

				rtl = oriY.getHorAlignType();
				String left;
				if (rtl == -1)
					left = "" + (oriY.getPositionX() / DlgUtility.POINT_TO_PIXEL) + "pt";
				else {
					switch (rtl) {
					case 1:
						left = "center";
						break;
					case 2:
						left = "right";
						break;
					case 3:
						left = "inside";
						break;
					case 4:
						left = "outside";
						break;
					default:
						left = "left";
					}

				}

				style.addAttribute("mso-table-left", left);

				rtl = oriY.getVerAlignType();
				// When the vertical anchor is the paragraph, the offset is always written
				// numerically, even if an alignment type is set.
				if ((rtl == -1) || (top == 2)) {
					left = "" + (oriY.getPositionY() / DlgUtility.POINT_TO_PIXEL + 0.05F) + "pt";
				}
				else {
					switch (rtl) {
					case 0:
						left = "top";
						break;
					case 1:
						left = "middle";
						break;
					case 2:
						left = "bottom";
						break;
					case 3:
						left = "inside";
						break;
					case 4:
						left = "outside";
						break;
					default:
						left = "top";
					}
				}

				style.addAttribute("mso-table-top", left);

				float left1 = oriY.getLevelLeft();
				if (left1 > 0.0F) {
					style.addAttribute("mso-table-lspace", "" + (left1 / DlgUtility.POINT_TO_PIXEL) + "pt");
				}
				float right1 = oriY.getLevelRight();
				if (right1 > 0.0F) {
					style.addAttribute("mso-table-rspace", "" + (right1 / DlgUtility.POINT_TO_PIXEL) + "pt");
				}
				float top1 = oriY.getLevelUp();
				if (top1 > 0.0F) {
					style.addAttribute("mso-table-tspace", "" + (top1 / DlgUtility.POINT_TO_PIXEL) + "pt");
				}
				float bottom1 = oriY.getLevelDown();
				if (bottom1 > 0.0F) {
					style.addAttribute("mso-table-bspace", "" + (bottom1 / DlgUtility.POINT_TO_PIXEL) + "pt");
				}
				if (!oriY.isAllowOverlap()) {
					style.addAttribute("mso-table-overlap", "never");
				}
			}
		}
		catch (Exception ex) {
			ObjectLayouter.logException(ex);
			return cellSpacing;
		} finally {
			tableElement.add(new CompoundAttribute("style", style));
		}
		return cellSpacing;
	}

	private Element writeRowStyle(Element rowElement, int rowIndex, SheetModel2 sheetModel, DefaultIValue rowStyle) throws Exception {
		Element tr = rowElement.addElement("tr");
		try {
			if (sheetModel.getRowAttribute(rowIndex, 16261) == 0) {
				rowStyle.addAttribute("page-break-inside", "avoid");
			}
			int rawHeight = sheetModel.getRowAttribute(rowIndex, 16260);
			// 2147483647 is the row model's "unset" value and is skipped along with non-positive
			// heights.
			if (rawHeight > 0 && rawHeight != 2147483647) {
				rawHeight = DocUtil.toMilliPoints(rawHeight);
				rowStyle.addAttribute("height", "" + (rawHeight / 1000.0F) + "pt");
				// The height rule is only marked exact when row attribute 16269 equals 1;
				// otherwise the height acts as a minimum.
				if (sheetModel.getRowAttribute(rowIndex, 16269) == 1)
					rowStyle.addAttribute("mso-height-rule", "exactly");
			}
		}
		catch (Exception ex) {
			ObjectLayouter.logException(ex);
		}
		return tr;
	}

	private void writeCell(Element tr, DoorData context, SheetModel2 sheetModel, int currentRow, int currentCol, int rowCount,
			int columCount, CellStyle2 cellStyle, CellRange range, float tableW, boolean percentT, boolean isNeedTableBorder, String tableMargins, CellStyle2 tableStyle)
		throws Exception {
		Element e = tr.addElement("td");
		DefaultIValue cellAttrs = new DefaultIValue();
		cellAttrs.setQuoteStrategy(2);
		try {
			if (tableW > 0.0F) {
				e.addAttribute("width", Integer.toString(Math
						.round(tableW * DlgUtility.POINT_TO_PIXEL)));
			}
			int cellW = sheetModel.getCellAttribute(currentRow, currentCol, 16265);
			// 2147483647 means no width was set. Percent widths are in thousandths of a percent,
			// capped at 100%, while absolute widths are capped at 1584pt like the table.
			if (cellW != 2147483647 && cellW > 0) {
				if (!percentT) {
					cellW = DocUtil.toMilliPoints(cellW);
					if (cellW > 1584000) {
						cellW = 1584000;
					}
					cellAttrs.addAttribute("width", "" + (cellW / 1000.0F) + "pt");
				} else {
					if (cellW > 100000) {
						cellW = 100000;
					}
					cellAttrs.addAttribute("width", "" + (cellW / 1000.0F) + "%");
					e.addAttribute("width", "" + Math.round(cellW / 1000.0F) + "%");
				}
			}

			// These hold the column and row just past the cell including any span. The border
			// logic uses them to detect the right and bottom edges.
			int nextCol = currentCol + 1;
			int nextRow = currentRow + 1;
			if (range != null) {
				int colSpant = range.getColumnSpan();
				if (colSpant > 1) {
					e.addAttribute("colspan", Integer.toString(colSpant));
					nextCol = currentCol + colSpant;
				}

				int rowSpant = range.getRowSpan();
				if (rowSpant > 1) {
					e.addAttribute("rowspan", Integer.toString(rowSpant));
					nextRow = currentRow + rowSpant;
				}

			}

			//nowrap
			if ((!cellStyle.hasWrap) || (!cellStyle.wrapText)) {
				e.addAttribute("nowrap", "");
			}

			//valign
			int alignment = 0;
			if (cellStyle.hasVerticalAlign) {
				alignment = cellStyle.verticalAlign;
			} else if ((tableStyle != null) && (tableStyle.hasVerticalAlign)) {
				alignment = tableStyle.verticalAlign;
			}
			// Vertical alignment falls back from the cell to the table style, and otherwise to
			// top.
			e.addAttribute("valign", alignment == 0 ? "top" : alignment == 1 ? "middle" : "bottom");

			//Background Color
			applyBackground(cellAttrs, cellStyle);

			//Borders
			applyCellBorders(cellAttrs, cellStyle, tableStyle, currentCol, currentRow, columCount, rowCount, context, isNeedTableBorder, nextCol, nextRow);

			//Padding Sizes
			if (sheetModel.getCellAttribute(currentRow, currentCol, 16267) == 0) {
				StringBuffer temp = new StringBuffer();
				temp.append((cellStyle.hasTopPadding ? Float.toString(DocUtil.toMilliPoints(cellStyle.topPadding) / 1000.0F) : "0"));
				temp.append("pt");
				temp.append(" ");
				temp.append((cellStyle.hasRightPadding ? Float.toString(DocUtil.toMilliPoints(cellStyle.rightPadding) / 1000.0F) : "0"));
				temp.append("pt");
				temp.append(" ");
				temp.append((cellStyle.hasBottomPadding ? Float.toString(DocUtil.toMilliPoints(cellStyle.bottomPadding) / 1000.0F) : "0"));
				temp.append("pt");
				temp.append(" ");
				temp.append((cellStyle.hasLeftPadding ? Float.toString(DocUtil.toMilliPoints(cellStyle.leftPadding) / 1000.0F) : "0"));
				temp.append("pt");
				cellAttrs.addAttribute("padding", temp.toString());
			} else if ((tableMargins != null) && (tableMargins.length() > 0)) {
				cellAttrs.addAttribute("padding", tableMargins);
			}

			if ((cellStyle.hasShrinkToFit) && (cellStyle.shrinkToFit)) {
				cellAttrs.addAttribute("text-fit", "100%");
			}

			// The cell's own text direction replaces the table's entirely. Values not listed here
			// write nothing.
			if (cellStyle.hasTextDirection) {
				if (cellStyle.textDirection == 1)
					cellAttrs.addAttribute("layout-flow", "vertical-ideographic");
				else if (cellStyle.textDirection == 4)
					cellAttrs.addAttribute("layout-flow", "horizontal-ideographic");
				else if (cellStyle.textDirection == 2) {
					cellAttrs.addAttribute("mso-rotate", "90");
				} else if (cellStyle.textDirection == 3) {
					cellAttrs.addAttribute("mso-rotate", "-90");
				} else if (cellStyle.textDirection == 7)
					cellAttrs.addAttribute("layout-flow", "vertical");
			}
			else if ((tableStyle != null) && (tableStyle.hasTextDirection)) {
				if (tableStyle.textDirection == 1)
					cellAttrs.addAttribute("layout-flow", "vertical-ideographic");
				else if (tableStyle.textDirection == 4)
					cellAttrs.addAttribute("layout-flow", "horizontal-ideographic");
				else if (tableStyle.textDirection == 2) {
					cellAttrs.addAttribute("mso-rotate", "90");
				} else if (tableStyle.textDirection == 3) {
					cellAttrs.addAttribute("mso-rotate", "-90");
				} else if (tableStyle.textDirection == 7) {
					cellAttrs.addAttribute("layout-flow", "vertical");
				}
			}
		}
		catch (Exception ex) {
			ObjectLayouter.logException(ex);
		} finally {
			// The style is attached even if building it failed partway, so the td always gets
			// whatever attributes were collected.
			e.add(new CompoundAttribute("style", cellAttrs));
		}

	    // The cell content is written after the style, outside the try block, so its exceptions
	    // reach the caller.
	    Object cellValue = TableHelper.getCellValue(sheetModel, currentRow, currentCol);
	    writeCells(e, cellValue, context, null, true);
	  }
}
