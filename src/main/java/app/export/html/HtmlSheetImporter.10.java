package app.export.html;

import game.commonkit.CellAttributes3;
import game.commonkit.DlgUtility;
import emo.commonkit.image.ImageUtils;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import app.chart.interaction.SheetShapeModel;
import app.drawing.reader.ObjectLayouter;
import app.export.biff.CellStore;
import app.format2.CellStyle2;
import app.format2.PictureObject;
import app.numfmt.NumberParser;
import app.shape.ShapeObject;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import org.milato.Element;
import org.milato.Node;
import org.milato.tree.DefaultText;
import org.ixsator.sax.IProcessor;

import sun.text.IntHashtable;

/**
 * HTML 表格导入器。
 * <p>
 * 负责处理 HTML 表格结构并导入到电子表格中，包括单元格、合并单元格、
 * 样式等。
 */
public class HtmlSheetImporter implements IProcessor, MailCallback {

    /** 已处理的表格序号 */
    private int cellIndex2;
    SpreadsheetView workbook;
    /** 样式表 */
    SheetFlags styleTable;
    private int columnIndex;
    /** 电子表格数据模型 */
    SheetModel2 sheet;
    private CellStore cellStore;
    private DoorData document;
    private int baseIndex;
    private int columnIndex2;
    /** 当前行索引 */
    int currentRow;
    /** 当前列索引 */
    int col;
    /** 已合并单元格标记，键为 行 * 100000 + 列 */
    private IntHashtable mergedCells;
    /** 已登记的合并区域 */
    private Vector cache2;
    private HtmlDocumentLoader context;
    private String basePath;
    /** 行跨度 */
    int rowSpan;
    /** 是否插入了图片 */
    private boolean hasShape;
    private boolean autoFit;
    /** 表格序号 -> 表格的结束行 */
    private Hashtable colSpanLimits;
    /** 行 -> 该行表格的结束列 */
    private Hashtable borderMap;
    /** 行 -> 该行表格的行数 */
    private Hashtable borderMap2;
    /** 表格序号 -> 表格的列数 */
    private Hashtable alignMap;
    /** 当前所在的标签栈 */
    Stack tagStack = new Stack<>();
    String currentTag = null;
    private int headerRowEnd;
    private Hashtable attributeCache;
    /** 已占用单元格标记，键为 行 * 100000 + 列 */
    private IntHashtable colStyles;
    private boolean clearedFlag;

    /**
     * 检查字符串是否以 0 开头，且不是 "0"、"0%" 或以 "0." 开头的小数（如 "007"）。
     *
     * @param val 待检查的字符串
     * @return 是前导零字符串时返回 true
     */
    private boolean isLeadingZeroFraction(String val) {
        // Null and empty strings are never leading-zero values.
        if (val == null || val.length() == 0)
            return false;
        if (!val.startsWith("0"))
            return false;
        // A lone "0", even with surrounding spaces, counts as an ordinary number.
        if (val.trim().length() == 1)
            return false;
        // For two characters only "0%" is exempt. For longer strings only a "0." decimal prefix is
        // exempt.
        if (val.length() == 2) {
            if (val.startsWith("0" + "%"))
                return false;
        } else {
            if (val.startsWith("0" + "."))
                return false;
        }
        return true;
    }

    /**
     * 检查字符串是否能解析为数值（前导零的非小数字符串除外）。
     *
     * @param val 待检查的字符串
     * @return 可解析为数值时返回 true
     */
    private boolean isNumericLiteral(String val) {
		if (val == null || val.length() == 0)
			return false;
		// Strings like "007" are rejected before parsing, so the leading zeros survive as text.
		// "0", "0%" and "0.5" still go on to parsing.
		if (val.startsWith("0") && val.trim().length() > 1) {
			if (val.length() == 2) {
				if (!val.startsWith("0" + "%"))
					return false;
			} else {
				if (!val.startsWith("0" + "."))
					return false;
			}
		}
		Double sz = sheet.parseNumber(val, sheet, 1);
		if (!(sz instanceof Number))
			return false;
		else if (sz.equals(Double.NaN)) {
			return false;
		} else
			return true;
	}

    /**
     * 根据子元素 sup、sub、s 设置上标、下标和删除线。
     *
     * @param element 单元格元素
     * @param style   要修改的样式
     * @return 样式索引
     */
    private int applyScriptAlignment(Element element, CellStyle2 style) {
		// Only direct children are checked. A later match overwrites an earlier one, so with both
		// sup and sub present the last one wins.
		List list = element.content(false);
		int len;
		if (list != null && (len = list.size()) > 0) {
			for (int i = 0; i < len; i++) {
				String name = ((Node) list.get(i)).getName();
				if ("sup".equalsIgnoreCase(name)) {
					style.scriptSet = true;
					style.scriptType = 1;
				} else if ("sub".equalsIgnoreCase(name)) {
					style.scriptSet = true;
					style.scriptType = 2;
				} else if ("s".equalsIgnoreCase(name)) {
					style.strikeSet = true;
					style.strikeType = 1;
				}
			}
		}
		int styleIdx = this.addStyle(style);
		return styleIdx;
	}

    /**
     * 插入图片元素。
     *
     * @param element IMG元素
     */
    final void insertImage(Element element) {
		String src = element.attributeValue("src", true);
		float w = 0;
		float h = 0;
		String s1 = element.attributeValue("width", true);
		if (ColorParser.hasValue(s1)) {
			// Only the first token of width is kept, so "100 px" parses as "100". Height gets no
			// such trimming.
			int space = s1.indexOf(' ');
			if (space != -1)
				s1 = s1.substring(0, space);
			w = this.parseLength(s1);
			// Lengths are first converted to points, then scaled by POINT_TO_PIXEL.
			w *= DlgUtility.POINT_TO_PIXEL;
		}
		s1 = element.attributeValue("height", true);
		if (ColorParser.hasValue(s1)) {
			h = this.parseLength(s1);
			h *= DlgUtility.POINT_TO_PIXEL;
		}
		try {
			PictureObject picture = new PictureObject();
			ISolidObject obj = new ShapeObject(document, picture,
					75, null, null);
			obj.setFCReadFlag(true);
			obj.setLockRatio(1);
			picture.setSheet(document);
			obj.setCellPosition(1);
			// 图片路径无法确定时使用 "null_text"
			s1 = "null_text";
			if (src == null || src.equals("")) {
				picture.setPath("null_text");
			} else {
				if (!this.context.isMhtml() && !this.context.mhtmlSource) {
					try {
						URL host;
						if (this.context.fragmentMode) {
							String s2 = null;

							if (this.context.remote) {
								// A root-relative src in a remote fragment resolves against the
								// source host. The leading "/" is dropped so the host prefix is
								// not joined to a double slash.
								if (src.startsWith("/")) {
									host = new URL(this.context.sourceUrl);
									s2 = "http://" + host.getHost();
									src = src.substring(1);
								} else {
									s2 = this.context.sourceUrl.substring(0,
											this.context.sourceUrl.lastIndexOf('/'));
								}
							}

							host = ColorParser.resolveUrl(s2 != null
									? s2
									: this.context.sourceUrl, src,
									this.context.remote);
						} else {
							host = ColorParser.resolveUrl(basePath, src,
									this.context.remote);
						}

						// HTTP image URLs go through the loader so that a local file path can be
						// taken from the result.
						if (host.toString().startsWith("http:")) {
							host = this.context.resolveImageUrl(host);
						}
						s1 = host.getPath();
					} catch (Exception ignored) {
					}
				} else {
					s1 = this.context.getMhtmlParser().getLocalPath(
							src);
				}
				s1 = ImageUtils.normalizePath(s1);
				File imageFile = new File(s1);
				if (imageFile.exists() && imageFile.length() != 0L) {
					picture.setPath(s1);
					float width=0, height=0;
					// With neither size given, the file's natural size is used. If ImageIO reports
					// -1 for both, the size is read through AWT instead.
					if (w == 0 && h == 0) {
						BufferedImage image = ImageIO.read(new File(s1));
						width = image.getWidth();
						height = image.getHeight();
						ImageIcon icon;
						if (width == -1.0F && height == -1.0F) {
							icon = new ImageIcon(Toolkit.getDefaultToolkit()
									.createImage(s1));
							width = icon.getIconWidth();
							height = icon.getIconHeight();
						}

						obj.setStartEnd(0.0F, 0.0F, width, height);
					} else if (w == 0) {
						BufferedImage image = ImageIO.read(new File(s1));
						obj.setStartEnd(0.0F, 0.0F, image.getWidth() * h / image.getHeight(), h);
					} else if (h == 0) {
						BufferedImage image = ImageIO.read(new File(s1));
						obj.setStartEnd(0.0F, 0.0F, w, image.getHeight() * w / image.getWidth());
					} else {
						obj.setStartEnd(0.0F, 0.0F, w, h);
					}
				} else {
					picture.setPath("null_text");
					// A missing or empty image file becomes a placeholder of 24.3 on each side
					// that has no given size.
					if (w == 0) {
						w = 24.3F;
					}

					if (h == 0) {
						h = 24.3F;
					}

					obj.setStartEnd(0.0F, 0.0F, w, h);
				}
			}

			obj.setLineOtherLib(CellAttributes3.setFlag(
					this.document.getData().getAttributeTable(), obj.getFillAttRow(),
					obj.getLineOtherLib(), false));
			obj.setFillAttLib(CellAttributes3.setFlag(this.document
					.getData().getAttributeTable(), obj.getFillAttRow(),
					obj.getFillAttLib(), false));
			obj.setStartRow(this.currentRow);
			obj.setStartColumn(this.col);
			// End row and column are set to 0. Only the start cell anchors the picture here.
			obj.setEndRow(0);
			obj.setEndColumn(0);
			obj.setSSRC(false);
			this.hasShape = true;
			((SheetShapeModel) this.sheet.getShapeModel()).addObjectNoUndo(
					obj, false);
		} catch (Exception e) {
			ObjectLayouter.logException(e);
		}
	}

    private float parseLength(String s) {
        return ColorParser.toPoints(s);
    }

    /**
     * 以默认参数处理 Table 元素。
     *
     * @param element Table 元素
     * @throws Exception 处理过程中的异常
     */
    private void processTable(Element element) throws Exception {
        processTableElement(element, -1, false, false);
    }

    /**
     * 处理 Table 元素。
     *
     * @param element  Table 元素
     * @param index    样式索引
     * @param topLevel 是否为顶层表格
     * @param ownFlag  传给行处理的标志
     * @throws Exception 处理过程中的异常
     */
    private void processTableElement(Element element, int index, boolean topLevel, boolean ownFlag) throws Exception {
        processTableNode(element, index, topLevel, ownFlag, 1);
    }

    /**
     * 递归处理 Table 元素及其行。
     *
     * @param element      Table 元素
     * @param columnIndex2 样式索引
     * @param topLevel     是否为顶层表格
     * @param ownFlag      传给行处理的标志
     * @param spanLimit    跨列下限
     * @throws Exception 处理过程中的异常
     */
    private void processTableNode(Element element, int columnIndex2, boolean topLevel, boolean ownFlag, int spanLimit) throws Exception {
        if (element.getNodeType() != Node.ELEMENT_NODE) {
            return;
        }
        if (element != null) {
            this.tagStack.add(element.getName());
        }

        List list = element.content(false);
        if (topLevel && list == null) {
            if (columnIndex2 >= 0) {
                CellData data = getSheetStyle(columnIndex2);
                sheet.putCellData(currentRow, col, data);
            }

            // An empty top-level cell moves col by the recorded column count of the table at this
            // index, minus one. Otherwise it moves by a single column, so later cells on the row
            // line up with the nested table's width.
            if (alignMap != null && alignMap.get(this.cellIndex2) != null) {
                col += (Integer) this.alignMap.get(this.cellIndex2) - 1;
            } else {
                col++;
            }
            cellIndex2++;
            return;
        }

        // Nesting depth is the count of "table" names on tagStack, including this element, which
        // was pushed above. At depth 2 or more the table is a sub-table and gets its own copied
        // style.
        int tabCount = 0;
        Object[] tags = this.tagStack.toArray();
        for (Object o : tags) {
            if (o.toString().toLowerCase().equals("table")) {
                tabCount++;
            }
        }

        boolean isSubTab = false;
        if (tabCount < 2) {
            isSubTab = false;
        } else {
            isSubTab = true;
        }
        CellStyle2 fmt = null;
        if (isSubTab) {
            if (this.styleTable.getCellStyle(columnIndex2) != null) {
                fmt = (CellStyle2) (this.styleTable.getCellStyle(columnIndex2)).clone();
            } else {
                fmt = new CellStyle2(this.workbook.getStyleBase());
            }

            if (fmt.autoFontSize) {
                fmt.fontSize = defaultFontSize();
            }

            columnIndex2 = addStyle(fmt);
        }

        String cssClass = element.attributeValue("class", false);
        String oldTag = this.currentTag;
        this.currentTag = this.currentTag + " ." + cssClass;
        boolean process = false;
        // Only a top-level table keeps the current column as its left edge. A nested table always
        // restarts its rows at column 0.
        final int oldCol = topLevel ? col : 0; // 左上角列基坐标
        int rows = 0;
        int cols = 0;

        Node node;
        String tagName;
        List nodes;
        // An empty child list on a non-top-level table returns here, after tagStack was pushed and
        // currentTag changed. The pop and restore at the end are skipped on this path.
        if (list == null) {
            return;
        }
        boolean rowFlag = false;
        int startRow = this.currentRow;
        if (isSubTab) {
            rowFlag = sheet.getRowFlag(this.currentRow);

        }
        this.headerRowEnd = 0;
        this.attributeCache = new Hashtable();
        for (int i = 0; i < list.size(); i++) {
            // 处理下一个子节点
            node = (Node) list.get(i);
            tagName = node.getName();
            if ("TR".equals(node.getName())) {
                // 新的一行，列数从左上角开始
                col = oldCol;
                fmt = null;
                if (this.styleTable.getCellStyle(columnIndex2) != null) {
                    fmt = (CellStyle2) this.styleTable.getCellStyle(columnIndex2).clone();
                } else {
                    fmt = createCellStyle(element);
                }

                // The row treats itself as leftmost only when the table starts at column 0.
                this.processRow(node, fmt, oldCol == 0, isSubTab, ownFlag);
                int width = this.col - oldCol;
                cols = width > cols ? width : cols;
                this.currentRow += this.rowSpan;
                rows += this.rowSpan;
                // 标志行已取到
                process = true;
            } else if ("TBODY".equals(tagName) || "THEAD".equals(tagName)) {
                nodes = ((Element) node).elements();
                if (nodes == null) {
                    continue;
                }

                int cc = nodes.size();
                for (int j = 0; j < cc; j++) {
                    Node subNode = (Node) nodes.get(j);
                    if ("TR".equals(subNode.getName())) {
                        // 新的一行，列数从左上角开始
                        this.col = oldCol;
                        fmt = null;
                        // Under TBODY/THEAD the table-level style is merged in only when the index
                        // is above 0. Index 0 is treated as having no base style.
                        if (columnIndex2 > 0) {
                            fmt = this.createCellStyle(element, this.styleTable.getCellStyle(columnIndex2));
                        } else {
                            fmt = this.createCellStyle(element);
                        }

                        this.processRow(subNode, fmt, oldCol == 0, isSubTab, ownFlag);
                        int width = this.col - oldCol;
                        cols = width > cols ? width : cols;
                        this.currentRow += this.rowSpan;
                        rows += this.rowSpan;
                        process = true;
                    }
                }
            }

        }

        // Header cells recorded per row in attributeCache are merged horizontally, from the first
        // to the last recorded column. Only rows at or before headerRowEnd are looked at, counting
        // back from it by the number of recorded rows.
        if (this.attributeCache != null
                && this.attributeCache.containsKey(this.headerRowEnd)) {
            int count = this.attributeCache.size();

            for (int k = count - 1; k >= 0; --k) {
                Vector range = (Vector) this.attributeCache
                        .get(this.headerRowEnd - k);
                if (range != null) {
                    int first = ((Integer) range.get(0))
                            .intValue();
                    int last = ((Integer) range.lastElement())
                            .intValue();
                    mergeCells(first, this.headerRowEnd - k,
                            last - first + 1, 1);
                    this.attributeCache.remove(Integer.valueOf(
                            this.headerRowEnd - k));
                }
            }
        }

        if (topLevel && process) {
            // Rewind currentRow to the table's first row. After the loop it points past the last
            // row, and the caller advances it through rowSpan, so this method leaves it at the
            // start row.
            this.currentRow -= rows;
            if (this.colStyles == null) {
                this.colStyles = new IntHashtable();
            }

            // 标记本表格占用的单元格
            for (int row = this.currentRow + rows - 1; row >= this.currentRow; --row) {
                // Occupancy key is row * 100000 + column, the same scheme as mergedCells. It only
                // stays unique while column is below 100000, and row * 100000 overflows int once
                // row passes about 21474.
                int rowKey = 100000 * row;
                int lastCol = oldCol + cols - 1;

                for (int column = lastCol; column >= oldCol; --column) {
                    this.colStyles.put(rowKey + column, 1);
                }
            }

            int firstCol = 0;
            if (oldCol > 0 && rows > 0) {
                if (borderMap != null
                        && borderMap.get(this.currentRow) != null) {
                    firstCol = (Integer) this.borderMap
                            .get(this.currentRow);
                }

                // Merge each column to the left of a nested table, from where the widest earlier
                // table on this row ended, down through all of the table's rows. The left-hand
                // cells then sit beside the nested rows as one cell.
                for (int column = firstCol; column < oldCol; ++column) {
                    mergeCells(this.currentRow, column, rows, 1);
                }
            }

            if (this.currentRow > 0 && cols > 2 && spanLimit < cols) {
                int firstRow = 0;
                if (colSpanLimits != null
                        && colSpanLimits.get(this.cellIndex2) != null) {
                    firstRow = (Integer) this.colSpanLimits.get(this.cellIndex2);
                }

                for (int row = firstRow; row < this.currentRow; ++row) {
                    int free = 1;
                    int rowKey = 100000 * row;
                    int column = oldCol + cols - 1;

                    // 仅处理本表格列范围内未被占用的行
                    while (true) {
                        if (column >= oldCol) {
                            // Walk left past columns not yet marked in colStyles. Any marked
                            // column means the row is occupied, and the row is skipped.
                            if (this.colStyles.get(rowKey + column) != 1) {
                                --column;
                                continue;
                            }

                            free = 0;
                        }

                        if (free != 0) {
                            if (spanLimit < 1) {
                                spanLimit = 1;
                            }

                            for (column = oldCol + cols - 1; column >= oldCol; --column) {
                                this.sheet.setColumnFlag(column,
                                        this.columnIndex2, false, null);
                            }

                            // Cells are moved from the right end inward, so a shifted cell never
                            // overwrites one that has not been moved yet. Column oldCol itself is
                            // never moved.
                            column = this.sheet.getLastColumn(row);

                            while (column > oldCol) {
                                CellData cellData = this.sheet.getCellData(
                                        row, column);
                                if (cellData != null) {
                                    this.sheet.setCellData(row, column
                                                    + cols - spanLimit,
                                            cellData);
                                }

                                --column;
                            }

                            this.mergeCells(row, oldCol, 1, cols
                                    - spanLimit + 1);
                        }
                        break;
                    }
                }
            }

            if (this.borderMap == null) {
                this.borderMap = new Hashtable();
            }

            if (this.borderMap.get(this.currentRow) == null) {
                this.borderMap.put(this.currentRow,
                        oldCol + cols);
            } else if (oldCol + cols > (Integer) this.borderMap
                    .get(this.currentRow)) {
                this.borderMap.put(this.currentRow,
                        oldCol + cols);
            }

            if (colSpanLimits == null) {
                colSpanLimits = new Hashtable();
            }

            if (this.colSpanLimits.get(this.cellIndex2) == null) {
                this.colSpanLimits.put(this.cellIndex2,
                        this.currentRow + rows);
            } else if (this.currentRow + rows > (Integer) this.colSpanLimits
                    .get(this.cellIndex2)) {
                this.colSpanLimits.put(this.cellIndex2,
                        this.currentRow + rows);
            }

            if (this.borderMap2 == null) {
                this.borderMap2 = new Hashtable();
            }

            if (this.borderMap2.get(this.currentRow) == null) {
                this.borderMap2.put(this.currentRow, rows);
            } else if (rows > (Integer) this.borderMap2
                    .get(this.currentRow)) {
                this.borderMap2.put(this.currentRow, rows);
            }

            if (this.alignMap == null) {
                this.alignMap = new Hashtable();
            }

            if (this.alignMap.get(this.cellIndex2) == null) {
                if (cols > 1) {
                    this.alignMap.put(this.cellIndex2, cols);
                }
            } else if (cols > (Integer) this.alignMap.get(this.cellIndex2)) {
                this.alignMap.put(this.cellIndex2, cols);
            }

            // A table that starts on the same row as a taller earlier one takes the tallest row
            // count recorded for that row. The caller then steps past every nested row, not just
            // this table's own.
            if ((ownFlag || topLevel)
                    && this.borderMap2.get(this.currentRow) != null
                    && this.alignMap.get(0) == null) {
                this.rowSpan = (Integer) this.borderMap2.get(this.currentRow);
            }

            // rowSpan is never below this table's row count, so the caller's currentRow += rowSpan
            // always moves past the nested rows.
            if (this.rowSpan < rows) {
                this.rowSpan = rows;
            }
        }

        ++this.cellIndex2;
        // A sub-table spanning several rows clears the row flag on every row it covered, but only
        // when the first row had it set.
        if (rowFlag && rows > 1) {
            for (int row = startRow; row < startRow + rows; ++row) {
                this.sheet.setRowFlag(row, false, null);
            }
        }

        if (this.tagStack != null && !this.tagStack.isEmpty()) {
            this.tagStack.pop();
        }

        this.currentTag = oldTag;
    }

    private int countColumns(Element element) {
        List nodes = element.content(false);
        if (nodes == null) {
            return -1;
        }

        int size = nodes.size();
        int maxCols = 0;
        for (int i = 0; i < size; i++) {
            Node node = (Node) nodes.get(i);
            if ("TR".equals(node.getName())) {
                int length;
                List content = ((Element) node).content(false);
                if (content == null) {
                    length = 0;
                } else {
                    length = content.size();
                }

                int cols = 0; // 当前行包含的列数
                for (int j = 0; j < length; j++) {
                    if (content.get(j) instanceof DefaultText) {
                        cols++;
                    } else if (content.get(j) instanceof Element) {
                        String tmp = ((Element) content.get(j))
                                .attributeValue("colspan", false);
                        // Text nodes count as one column each, and elements add their colspan,
                        // defaulting to 1. Returns -1 when the table has no children.
                        cols += (tmp == null) ? 1 : NumberParser
                                .parseInt(tmp);
                    }
                }

                maxCols = Math.max(maxCols, cols);
            }
        }

        return maxCols;
    }


    /**
     * Merges a rectangle of rowCount x colCount cells starting at (startRow, startCol). It records
     * the rectangle in mergedCells and cache2 and gives every cell one shared style with the
     * merged flag set. A 1x1 region, or one that overlaps a cell already merged, is left
     * untouched.
     */
    private void mergeCells(int startRow, int startCol, int rowCount, int colCount) {
        int endRow = startRow + rowCount - 1;
        int endCol = startCol + colCount - 1;

        if (!isRegionFree(startRow, startCol, endRow, endCol)) {
            return;
        }

        // The top-left cell's format is read before any cell is restyled, so the merged style
        // copies the anchor cell's attributes.
        CellStyle2 baseFmt = this.sheet.getCellFormat(startRow, startCol);

        // 填充mergedCells标记区域
        for (int row = endRow; row >= startRow; --row) {
            int rowKey = 100000 * row;

            for (int column = endCol; column >= startCol; --column) {
                this.mergedCells.put(rowKey + column, 1);
            }
        }

        if (this.cache2 == null) {
            this.cache2 = new Vector();
        }

        this.cache2.addElement(new CellRange(startRow,
                startCol, endRow, endCol));
        CellStyle2 fmt = null;
        if (baseFmt != null) {
            fmt = (CellStyle2) baseFmt.clone();
        } else {
            fmt = new CellStyle2(this.workbook.getStyleBase());
        }

        fmt.merged = true;
        fmt.mergeSet = true;
        int styleIdx = this.addStyle(fmt);

        for (int row = endRow; row >= startRow; --row) {
            for (int col = endCol; col >= startCol; --col) {
                this.cellStore.setIndex(row, col, styleIdx);
            }
        }

    }

    private void markSpannedRegion(int leftRow, int[] cellRegion_Dimension) {
        int startCol = cellRegion_Dimension[0];
        int colCount = cellRegion_Dimension[1];
        // endRow = currentRow + leftRow + height - 2. Example: currentRow 5, leftRow 2, height 2
        // gives endRow 7.
        int endRow = this.currentRow + leftRow + cellRegion_Dimension[2] - 2;
        int endCol = startCol + colCount - 1;

        int startRow = this.currentRow;
        CellStyle2 baseFmt = this.sheet.getCellFormat(this.currentRow, startCol);

        // "标记"mergedCells数组
        for (int row = endRow; row >= this.currentRow; --row) {
            int rowKey = 100000 * row;

            for (int column = endCol; column >= startCol; --column) {
                this.mergedCells.put(rowKey + column, 1);
            }
        }

        if (this.cache2 != null) {
            int size = this.cache2.size();

            for (int i = 0; i < size; ++i) {
                CellRange rng = (CellRange) this.cache2
                        .elementAt(i);
                // If a range already registered covers the anchor, the new range keeps that
                // range's start row and replaces it. A vertical span continued across rows
                // therefore stays one range.
                if (rng.contains(this.currentRow, startCol)) {
                    startRow = rng.getStartRow();
                    this.cache2.removeElement(rng);
                    break;
                }
            }
        }

        if (this.cache2 == null) {
            this.cache2 = new Vector();
        }

        this.cache2.addElement(new CellRange(startRow,
                startCol, endRow, endCol));
        CellStyle2 fmt = null;
        if (baseFmt != null) {
            fmt = (CellStyle2) baseFmt.clone();
        } else {
            fmt = new CellStyle2(this.workbook.getStyleBase());
        }

        fmt.merged = true;
        fmt.mergeSet = true;
        int styleIdx = this.addStyle(fmt);

        for (int row = endRow; row >= this.currentRow; --row) {
            for (int col = endCol; col >= startCol; --col) {
                this.cellStore.setIndex(row, col, styleIdx);
            }
        }

    }

    /**
     * Extends a span downward from currentRow. If a registered range covers (currentRow,
     * columnIndex2), its columns are reused and its bottom grows by leftRow - 1. Returns the
     * number of columns the span covers, which is 1 when no range matched.
     */
    private int claimSpanRegion(int leftRow, int columnIndex2) {
        int startRow = this.currentRow;
        int startCol = columnIndex2;
        int endRow = startRow + leftRow - 1;
        int endCol = columnIndex2;

        // 查找已登记的合并区域
        int colCount = 1;
        if (this.cache2 != null) {
            int size = this.cache2.size();

            for (int i = 0; i < size; ++i) {
                CellRange rng = (CellRange) this.cache2
                        .elementAt(i);
                if (rng.contains(this.currentRow, columnIndex2)) {
                    startRow = rng.getStartRow();
                    startCol = rng.getStartColumn();
                    endRow = rng.getEndRow() + leftRow - 1;
                    endCol = rng.getEndColumn();
                    colCount = endCol - startCol + 1;
                    this.cache2.removeElement(rng);
                    break;
                }
            }
        }

        CellStyle2 baseFmt = this.sheet.getCellFormat(this.currentRow, columnIndex2);

        // Rows strictly below currentRow are marked and restyled. The current row's cell is
        // handled by the caller.
        for (int row = endRow; row > this.currentRow; --row) {
            int rowKey = 100000 * row;

            for (int column = endCol; column >= startCol; --column) {
                this.mergedCells.put(rowKey + column, 1);
            }
        }

        if (this.cache2 == null) {
            this.cache2 = new Vector();
        }

        this.cache2.addElement(new CellRange(startRow,
                startCol, endRow, endCol));
        CellStyle2 fmt = null;
        if (baseFmt != null) {
            fmt = (CellStyle2) baseFmt.clone();
        } else {
            fmt = new CellStyle2(this.workbook.getStyleBase());
        }

        fmt.merged = true;
        fmt.mergeSet = true;
        int styleIdx = this.addStyle(fmt);

        for (int row = endRow; row > this.currentRow; --row) {
            for (int col = endCol; col >= startCol; --col) {
                this.cellStore.setIndex(row, col, styleIdx);
            }
        }

        return colCount;
    }

    private boolean isRegionFree(int startRow, int startCol, int endRow, int endCol) {
        // A single cell is never a merge, so it is reported as not free.
        if (endRow == startRow && endCol == startCol) {
            return false;
        }
        for (int row = endRow; row >= startRow; --row) {
            for (int col = endCol; col >= startCol; --col) {
                CellStyle2 fmt = this.sheet.getCellFormat(row, col);
                if (fmt != null && fmt.merged) {
                    return false;
                }
            }
        }

        return true;
    }

    final CellStyle2 createCellStyle(Element element) {
        return createCellStyle(element, null);
    }

    final CellStyle2 createCellStyle(Element element, CellStyle2 baseFmt) {
        CellStyle2 fmt = this.cellStyleFrom(element, baseFmt, true);
        return fmt;
    }
}
