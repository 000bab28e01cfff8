package doc.parse.rtf;

import game.commonkit.DlgUtility;
import game.commonkit.FileKit;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.CellStyleTable;
import emo.interfaces.spreadsheet.SheetComponent;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.AppPaths;

import app.core.io.Exporter;
import app.layout.page.ShapeNode;
import app.doc.model.CellRef;
import app.doc.model.TextRun;
import app.view2.ContentView;
import app.editor.input.TextContent;
import emo.doors.IntObjectTable;
import app.style2.WpDocument;
import app.storage.ContentHelper;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.hyperlink.dialog.BorderState;
import doc.paragraph.Paragraph;
import doc.paragraph.ParagraphStub;
import app.attrs.RowSpanElement;
import app.shape.ShapeObject;
import app.border2.TableHelper;
import text.lookup.ShortPairTable;
import app.drawing.reader.ObjectLayouter;
import app.wp.util.DocUtil;
import java.util.TreeSet;
import java.util.Vector;

// Writes table rows, list pictures and embedded objects as RTF, and saves and restores the
// export state around nested tables.
public class RtfExporter implements Exporter {

	private WpDocument colSet;

	private DoorData bodySet;

	private IntObjectTable propertyMap;

	private SpreadsheetView parent;

	private CellStyleTable colorSet;

	/** RTF 文件写入器 */
	private RtfWriter writer;

	private ObjectSink sink;

	private AttrTable fontSet;

	private TextRun currentFont;

	private int fontIndex = -1;

	private IntList bufferedFonts = new IntList();

	private boolean current;

	private Vector mapping;

	private IntList replacedChars;

	private IntList styleKeys;

	private int pendingCount;

	private int symCharCount;

	private Vector replacements;

	private boolean xDone;

	private Vector lstBookmarks;

	private Vector lstBookmarkIndices;

	private Vector lstStartPos;

	private Vector lstEndPos;

	private Vector lstNextIndices;

	private Vector lstNextNames;

	private Vector lstBookmarkNames;

	private boolean oleShift;

	private BorderState hlinkTable;

	/** 嵌套表格导出时保存的导出状态栈 */
	private Vector oleObjects = new Vector<>();

	private boolean st;

	private boolean hasOle;

	private boolean brShift;

	private int solidObjectCount;

	private ISolidObject[] macroModels;

	private boolean refresh;

	private TreeSet tables;

	private boolean sumFlag;

	private AppContext2 context;

	private ShapeNode tableNode;

	private boolean xStart;

	private boolean dependent;

	/**
	 * Writes an annotation date group and a chatn group, then the comment text. Indexes at or past
	 * solidObjectCount and null entries are skipped.
	 */
	private void writeSolidObject(int index) {
		if (index >= this.solidObjectCount)
			return;
		if (this.macroModels[index] != null) {
			long commentTime = this.macroModels[index].getWpCommentTimeByPointer();
			this.writer.startGroup();
			// The "*" lets readers that do not know this group skip it.
			this.writer.writeKeyword("*");
			this.writer.writeKeyword("atndate");
			this.writer.writeValue(Long.toString(DocUtil.toTimestamp(commentTime)));
			this.writer.endGroup();
			this.writer.startGroup();
			this.writer.writeKeyword("chatn");
			this.writer.endGroup();
			SolidContentInterface content = this.macroModels[index].getDataByPointer();
			if (content != null && content instanceof TextContent) {
				RowSpanElement model = ((TextContent) content).getOrCreateModel();
				if (model != null) {
					// These flags are set only while the comment body is written.
					this.st = true;
					this.hasOle = true;
					this.brShift = true;
					writeFootnoteBody(model, false);
					this.brShift = true;
					this.hasOle = false;
					this.st = false;
				}
			}
		}
	}

	/**
	 * refresh is cleared only once no tables remain.
	 */
	private void resetTableFlag() {
		if (this.tables.size() == 0)
			this.refresh = false;
	}

	/**
	 * Wraps the cell's component in a shape object and writes it, with layout type 0 for hidden
	 * cells and 6 otherwise. Nothing is written when the cell has no component.
	 */
	private void addEmbeddedObject(CellRef cellRef) {
		int index = this.propertyMap.indexOfCell(cellRef);
		SheetComponent component = (SheetComponent) this.bodySet.getAt(91, index);
		if (component != null) {
			ISolidObject solidObject = new ShapeObject(this.bodySet, 17, 1, null, null);
			solidObject.setDataByPointer(component);
			solidObject.setSize(component.getOffsetX(), component.getOffsetY());
			int layoutType = 6;
			if (this.propertyMap.isCellHidden(cellRef))
				layoutType = 0;
			solidObject.setLayoutType((byte) layoutType);
			this.sink.writeObject(this.context, solidObject, false);
		}
	}

	/**
	 * Finds the object by key or by index. Objects of type 15 with layout 6 are lowered with dn by
	 * the unused part of their scale, inside their own group.
	 */
	private void writeLayoutObject(int index, long key, boolean byKey) {
		try {
			ISolidObject solidObject = null;
			if (byKey) {
				solidObject = DocUtil.findObjectByKey(this.bodySet, this.colSet, index, key);
			} else
				solidObject = (ISolidObject) this.bodySet.getAt(49, index);
			if (solidObject == null)
				return;
			int shifted = solidObject.getObjectType() == 15 && solidObject.getLayoutType() == 6 ? 1 : 0;
			if (shifted != 0) {
				float scale = ((ContentView) solidObject.getDataByPointer()).getContentScale();
				float rest = 0.0F;
				// Scales outside 0..1 give no shift. Height 40 at scale 0.75 gives 2 * 40 * 0.25 =
				// 20 before dividing by POINT_TO_PIXEL. The factor 2 is there because dn counts
				// half-points.
				if ((scale <= 1.0F) && (scale >= 0.0F))
					rest = 1.0F - scale;
				this.writer.startGroup();
				this.writer.writeKeywordValue("dn", (int) (2.0F * solidObject.getHeight() * rest / DlgUtility.POINT_TO_PIXEL));
			}
			this.sink.writeObject(this.context, solidObject, false);
			if (shifted != 0)
				this.writer.endGroup();
		} catch (Exception exception) {
			ObjectLayouter.logException(exception);
		}
	}

	/**
	 * This only sets sumFlag; it is not cleared here.
	 */
	private void checkSectionBreak() {
		if (this.bodySet.getFlags(86) > 0)
			this.sumFlag = true;
	}

	/**
	 * Writes the listtable group: a listpicture group with each picture file used by list levels,
	 * then the list entries, then the list count. Nothing is written when there are no lists.
	 */
	private void writePictureList() {
		try {
			int count = this.bodySet.getFlags(52);
			if (count < 1)
				return;
			this.writer.startGroup();
			this.writer.writeKeyword("*");
			this.writer.writeKeyword("listtable");
			Vector pictures = null;
			// A list has at most 9 levels, and scanning stops at the first level that is not a
			// Paragraph.
			for (int j = 0; j < count; j++)
				for (int k = 0; k < 9; k++) {
					Object entry = this.bodySet.getAt(53 + k, j);
					if (!(entry instanceof Paragraph))
						break;
					Paragraph paragraph = (Paragraph) entry;
					if (!paragraph.hasPicture())
						continue;
					String path = paragraph.getPicturePath();
					if (path != null) {
						if (!paragraph.isAbsolute())
							path = AppPaths.getBasePath().concat(path);
						// Missing or empty files are left out.
						if (FileKit.getSize(path, 4) <= 0L)
							continue;
						// The extension is appended so it can be split back out at the first dot
						// after the last separator when the path is written.
						if (path.indexOf(ContentHelper.SEPARATOR) != -1)
							path = new StringBuilder(
									String.valueOf(path)).append(".").append(paragraph.getFileExtension())
											.toString();
						if (pictures == null)
							pictures = new Vector();
						// Each path is listed once.
						if (pictures.indexOf(path) == -1)
							pictures.add(path);
					}
				}
			if (pictures != null) {
				this.writer.pictureList = pictures;
				this.writer.startGroup();
				this.writer.writeKeyword("*");
				this.writer.writeKeyword("listpicture");
				int size = pictures.size();
				for (int n = 0; n < size; n++) {
					String path = (String) pictures.elementAt(n);
					if (path.indexOf(ContentHelper.SEPARATOR) != -1) {
						int dot = path.indexOf(".", path.lastIndexOf(ContentHelper.SEPARATOR));
						path = ContentHelper.combineNameExt(path.substring(dot + 1), path.substring(0, dot));
						this.sink.writePath(path);
					} else
						this.sink.writePath(path);
				}
				this.writer.endGroup();
			}
			for (int j = 0; j < count; j++) {
				ParagraphStub stub = (ParagraphStub) this.bodySet.getAt(52, j);
				if ((stub == null) || (stub.getListLevel() != -1))
					continue;
				this.writer.writeListEntry(stub, j);
			}
			this.writer.endGroup();
			this.writer.flushLine();
			this.writer.writeListCount(count);
		} catch (Exception exception) {
			ObjectLayouter.logException(exception);
		}
	}

	/**
	 * Pushes the export state before a nested table is written (save) and pops it afterwards
	 * (restore). Saves and restores must pair so each restore gets the state its own save stored.
	 * A restore on an empty stack does nothing.
	 */
	private void saveOrRestoreState(boolean save) {
		try {
			if (save) {
				DocumentState state = new DocumentState();
				this.oleObjects.addElement(state);
				// mapping, replacedChars and styleKeys run in parallel by index, so they are moved
				// together and the live lists are left empty for the nested content.
				if (this.current) {
					state.dirty = this.current;
					int size = this.mapping.size();
					for (int j = 0; j < size; j++) {
						state.items.add((Long) this.mapping.elementAt(j));
						state.fontMap.add(this.replacedChars.get(j));
						state.colorMap.add(this.styleKeys.get(j));
					}
					state.width = this.pendingCount;
					state.height = this.symCharCount;
					state.names.addAll(this.replacements);
					this.mapping.clear();
					this.replacedChars.clear();
					this.styleKeys.clear();
					this.pendingCount = 0;
					this.symCharCount = 0;
					this.replacements.clear();
				}
				if (this.xDone) {
					state.flagged = this.xDone;
					state.columns.addAll(this.lstBookmarkIndices);
					state.rows.addAll(this.lstStartPos);
					state.cells.addAll(this.lstEndPos);
					state.marks.addAll(this.lstNextIndices);
					state.notes.addAll(this.lstNextNames);
					state.links.addAll(this.lstBookmarkNames);
					this.lstBookmarkIndices.clear();
					this.lstStartPos.clear();
					this.lstNextNames.clear();
					this.lstBookmarkNames.clear();
					this.lstEndPos.clear();
					this.lstNextIndices.clear();
				}
				// The writer fields are always saved and reset, whatever current and xDone are, so
				// the nested table starts at depth 0 with no pending output.
				state.active = this.oleShift;
				state.colorTable = this.hlinkTable;
				state.fontTable = this.currentFont;
				state.visible = this.writer.suppressText;
				state.left = this.writer.tableDepth;
				state.styleTable = this.writer.pendingOutput;
				state.top = this.writer.lineCount;
				state.depth = this.writer.lastIndex;
				state.reader = this.writer.currentTable;
				state.closed = this.writer.inTableRow;
				this.oleShift = false;
				this.hlinkTable = null;
				this.currentFont = null;
				this.writer.tableDepth = 0;
				this.writer.pendingOutput = null;
				this.writer.suppressText = false;
				this.writer.lineCount = 0;
				this.writer.lastIndex = -1;
				this.writer.currentTable = null;
				this.writer.inTableRow = false;
			} else {
				int size = this.oleObjects.size();
				if (size > 0) {
					DocumentState state = (DocumentState) this.oleObjects.elementAt(size - 1);
					// Everything is cleared first, so lists that were empty at save time stay
					// empty instead of keeping what the nested content added.
					this.current = false;
					this.mapping.clear();
					this.replacedChars.clear();
					this.styleKeys.clear();
					this.pendingCount = 0;
					this.symCharCount = 0;
					this.replacements.clear();
					this.xDone = false;
					this.lstBookmarkIndices.clear();
					this.lstStartPos.clear();
					this.lstNextNames.clear();
					this.lstBookmarkNames.clear();
					this.lstEndPos.clear();
					this.lstNextIndices.clear();
					this.oleShift = false;
					this.hlinkTable = null;
					if (state.dirty) {
						this.current = state.dirty;
						int count = state.items.size();
						for (int m = 0; m < count; m++) {
							this.mapping.add((Long) state.items.elementAt(m));
							this.replacedChars.add(state.fontMap.get(m));
							this.styleKeys.add(state.colorMap.get(m));
						}
						this.pendingCount = state.width;
						this.symCharCount = state.height;
						this.replacements.addAll(state.names);
					}
					if (state.flagged) {
						this.xDone = state.flagged;
						this.lstBookmarkIndices.addAll(state.columns);
						this.lstStartPos.addAll(state.rows);
						this.lstEndPos.addAll(state.cells);
						this.lstNextIndices.addAll(state.marks);
						this.lstNextNames.addAll(state.notes);
						this.lstBookmarkNames.addAll(state.links);
					}
					this.oleShift = state.active;
					this.hlinkTable = state.colorTable;
					this.currentFont = state.fontTable;
					this.writer.suppressText = state.visible;
					this.writer.tableDepth = state.left;
					this.writer.pendingOutput = state.styleTable;
					this.writer.lineCount = state.top;
					this.writer.lastIndex = state.depth;
					this.writer.currentTable = state.reader;
					this.writer.inTableRow = state.closed;
					this.oleObjects.removeElementAt(size - 1);
				}
			}
		} catch (Exception exception) {
			ObjectLayouter.logException(exception);
		}
	}

	/**
	 * Writes one table, found from the key of args[0] (a TextRun), row by row as RTF. It returns
	 * quietly when the table, view, sheet or data is missing. Errors are logged, not rethrown.
	 */
	private void writeTableRow(Object[] args) {
		try {
			if (this.bufferedFonts.size() > 0)
				this.fontIndex = this.bufferedFonts.removeLast();
			// Depth counts nesting. 1 is the outer table, and higher values write itap and
			// nested-row groups. It is lowered again after the last row.
			this.writer.tableDepth += 1;
			int tableIndex = ShortPairTable.lookup(((TextRun) args[0]).getKeyBytes(), 16048);
			if ((tableIndex < 0) || (tableIndex > this.bodySet.getFlags(89)))
				return;
			Object tableObject = this.bodySet.getAt(89, tableIndex);
			if (!(tableObject instanceof ShapeNode))
				return;
			ShapeNode shapeNode = (ShapeNode) tableObject;
			int sheetIndex = shapeNode.getSheetIndex();
			if (this.parent == null)
				return;
			SheetModel2 sheet = this.parent.getSheetModel(sheetIndex);
			if (sheet == null)
				return;
			DoorData doorData = sheet.getDoorData();
			if (doorData == null)
				return;
			if (this.colorSet == null)
				this.colorSet = this.parent.createFlags();
			// Cloned because finished merge ranges are removed from this copy as rows are written.
			Vector ranges = null;
			if (sheet.getFloatingObjects() != null) {
				ranges = (Vector) sheet.getFloatingObjects().clone();
			}
			CellRef cellRef = ((TextRun) args[0]).getRef();
			// Only the outermost table records the hidden flag and wrapped array. Nested rows keep
			// the outer table's values.
			if (this.writer.tableDepth == 1) {
				this.writer.inTableRow = this.propertyMap.isCellHidden(cellRef);
				this.writer.currentTable = this.propertyMap.getWrappedArray((TextRun) args[0]);
			}
			int rowCount = shapeNode.getFlipCount();
			int lastColumn = shapeNode.getAnchor() - 1;
			int columnCount = lastColumn + 1;
			short[] columnPositions = new short[columnCount];
			int squeezed = 0;
			short step = 0;
			// Once the columns pass 26000 twips, the remaining ones share a fixed step.
			for (int col = 1; col < columnCount; col++) {
				int width = sheet.getWidthAt(col - 1, 16263);
				if (Integer.MAX_VALUE == width) {
					width = 25000;
				}
				// Widths divided by 50 give twips, and each column is capped at 31680. A width of
				// Integer.MAX_VALUE counts as 25000, that is 500 twips.
				int twips = Math.round(width / 50.0F);
				if (twips > 31680)
					twips = 31680;
				short position;
				if (squeezed == 0) {
					position = (short) (columnPositions[(col - 1)] + twips);
					if (position >= 26000) {
						squeezed = 1;
						// From here on, the remaining columns share the 5680 twips left below
						// 31680, so the last edge stays under 31680 and fits in a short. With 10
						// columns reaching 26000 at column 7, step is 5680 / 3 = 1893.
						step = (short) (5680 / (columnCount - col));
						position = (short) (columnPositions[(col - 1)] + step);
					}
				} else {
					position = (short) (columnPositions[(col - 1)] + step);
				}
				columnPositions[col] = position;
			}
			int[] columnWidths = DocUtil.getColumnWidths(doorData);
			short left = DocUtil.getTableWidth(doorData);
			CellStyle2 tableStyle = this.colorSet.getCellStyle(sheet.getStyleIndex());
			if (tableStyle == null) {
				tableStyle = DocUtil.createDefaultStyle(doorData);
			}

			String rowProperties = buildRowProperties(sheet, doorData, columnWidths, shapeNode, cellRef,
					tableStyle, this.propertyMap.getCellFlags(cellRef) == 1);

			boolean hasTableOffset = false;
			int tableOffset = 0;
			Integer offsetValue = (Integer) doorData.getAt(203, 0);
			if ((offsetValue != null) && (offsetValue.intValue() != 0)) {
				hasTableOffset = true;
				if (offsetValue.intValue() > 0)
					tableOffset = Math.round(DocUtil.toUnits(offsetValue.intValue()) / 50.0F);
			}
			boolean tableFlag = false;
			if (Integer.valueOf(1).equals(doorData.getAt(203, 12)))
				tableFlag = true;
			Vector cellValues = new Vector();
			Vector cellStyles = new Vector();
			IntList endColumns = new IntList();
			IntList startColumns = new IntList();
			IntList positions = new IntList();
			IntList mergeKinds = new IntList();
			for (int row = 0; row < rowCount; row++) {
				cellValues.clear();
				cellStyles.clear();
				endColumns.clear();
				startColumns.clear();
				positions.clear();
				mergeKinds.clear();
				int cellCount = DocUtil.countCellsInRow(row, lastColumn, sheet);
				int col = 0;
				while (col < cellCount) {
					CellData cellData = sheet.getCellData(row, col);
					if (cellData == null) {
						col++;
						continue;
					}
					CellStyle2 cellStyle = this.colorSet.getCellStyle(cellData.getStyleKey());
					if (((cellStyle == null) || (!cellStyle.shared))
							&& (!(TableHelper.getCellValue(sheet, row, col) instanceof RowSpanElement))) {
						col++;
						continue;
					}
					if (cellStyle == null) {
						cellStyle = new CellStyle2(this.bodySet);
					}
					startColumns.add(col);
					// Merge kind 1 marks the top row of a vertical merge range and 2 a row below
					// it. The cell spans range.getSpan() columns, and col skips past them.
					if ((ranges != null) && (cellStyle.mergeable) && (cellStyle.shared)) {
						boolean found = false;
						int rangeCount = ranges.size();
						for (int r = 0; r < rangeCount; r++) {
							CellRange range = (CellRange) ranges.get(r);
							if (range != null && col == range.getStartColumn()) {
								int startRow = range.getStartRow();
								if (row == startRow) {
									cellValues.add(TableHelper.getCellValue(sheet, row, col));
									cellStyle = DocUtil.mergeCellStyle(cellStyle, this.colorSet, sheet, row, range.getIndex());
									cellStyles.add(cellStyle);
									endColumns.add(col + range.getSpan());
									positions.add(columnPositions[col]);
									mergeKinds.add(1);
									col += range.getSpan();
									if (startRow == range.getEndRow()) {
										ranges.remove(r);
										mergeKinds.set(0);
									}
									found = true;
									break;
								}
								if ((row > startRow) && (row < range.getEndRow())) {
									cellValues.add(TableHelper.getCellValue(sheet, row, col));
									cellStyle = DocUtil.mergeCellStyle(cellStyle, this.colorSet, sheet, row, range.getIndex());
									cellStyles.add(cellStyle);
									endColumns.add(col + range.getSpan());
									positions.add(columnPositions[col]);
									mergeKinds.add(2);
									col += range.getSpan();
									found = true;
									break;
								}
								if (row == range.getEndRow()) {
									cellValues.add(TableHelper.getCellValue(sheet, row, col));
									cellStyle = DocUtil.mergeCellStyle(cellStyle, this.colorSet, sheet, row, range.getIndex());
									cellStyles.add(cellStyle);
									endColumns.add(col + range.getSpan());
									positions.add(columnPositions[col]);
									mergeKinds.add(2);
									col += range.getSpan();
									ranges.remove(r);
									found = true;
									break;
								}
							}
						}
						// A cell with no range starting at this column is written unmerged with a
						// cloned style, so the shared style object is left untouched.
						if (!found) {
							CellStyle2 plainStyle = (CellStyle2) cellStyle.clone();
							plainStyle.shared = false;
							plainStyle.mergeable = false;
							cellValues.add(TableHelper.getCellValue(sheet, row, col));
							cellStyles.add(plainStyle);
							endColumns.add(col + 1);
							positions.add(columnPositions[col]);
							mergeKinds.add(0);
							col++;
						}
					} else {
						cellValues.add(TableHelper.getCellValue(sheet, row, col));
						cellStyles.add(cellStyle);
						endColumns.add(col + 1);
						positions.add(columnPositions[col]);
						mergeKinds.add(0);
						col++;
					}
				}
				// The closing column and its edge are added, so positions holds one more entry
				// than there are cells.
				startColumns.add(col);
				positions.add(columnPositions[col]);
				CellStyle2[] styles = new CellStyle2[cellStyles.size()];
				cellStyles.toArray(styles);
				int[] kinds = mergeKinds.toArray();
				int positionCount = positions.size();
				if (positionCount == 0)
					continue;
				short[] cellPositions = new short[positionCount];
				// left is declared outside the row loop, so it is adjusted on the first row only
				// and reused for every later row.
				if (row == 0) {
					int border = 0;
					// A border in points times 20 gives twips. A 1.5 point border gives 30 twips.
					// The default padding 5400 gives 108 twips, and since 30 <= 216 the table
					// moves 108 twips left.
					if ((styles[0].hasLead) && (styles[0].leadIndex != -1))
						border = Math.round(styles[0].leadValue * 20.0F);
					else if (tableStyle.hasLead)
						border = Math.round(tableStyle.leadValue * 20.0F);
					if (this.writer.tableDepth > 1)
						left += border / 2;
					else {
						int padding;
						if (sheet.getFlagAt(row, startColumns.get(0), 16267) == 0)
							padding = styles[0].width;
						else {
							Integer defaultPadding = (Integer) doorData.getAt(203, 3);
							if (defaultPadding != null)
								padding = defaultPadding.intValue();
							else
								padding = 5400;
						}
						int paddingTwips = (int) (padding / 50.0F);
						if (tableOffset > 0)
							left -= tableOffset + paddingTwips + border;
						else if (border <= paddingTwips * 2)
							left -= paddingTwips;
						else
							left -= border / 2;
					}
				}
				cellPositions[0] = left;
				for (int k = 0; k < positionCount; k++)
					cellPositions[k] = (short) (left + positions.elementAt(k));
				String cellProperties = buildCellProperties(sheet, doorData, row, columnPositions, cellPositions,
						lastColumn, rowCount, startColumns.toArray(), columnWidths, styles, cellValues, kinds,
						tableStyle, tableFlag, hasTableOffset, endColumns, tableOffset);
				// The outer table writes its row definition before the cells and again at the row
				// end. Nested tables write it only at the end, inside nesttableprops, as RTF
				// requires for nested rows.
				if (this.writer.tableDepth == 1) {
					this.writer.writeKeyword("trowd");
					if (row == rowCount - 1)
						this.writer.writeKeyword("lastrow");
					this.writer.writeRaw(rowProperties);
					this.writer.writeRaw(cellProperties);
				}
				writeTableRows(doorData, cellValues);
				TextRun rowEndRun = null;
				// The value just past the last cell carries the row-end mark. Its second run gives
				// the character properties for that mark.
				if ((TableHelper.getCellValue(sheet, row, cellCount) instanceof RowSpanElement)) {
					Object[] runs = doorData
							.getAllAsArray(((RowSpanElement) TableHelper.getCellValue(sheet, row, cellCount)).getOrdinal());
					if ((runs != null) && (runs.length >= 2)) {
						rowEndRun = (TextRun) runs[1];
					}
				}
				this.writer.writeKeyword("pard");
				this.writer.writeKeyword("intbl");
				if (this.writer.tableDepth > 1) {
					this.writer.writeKeywordValue("itap", this.writer.tableDepth);
				}
				this.writer.startGroup();
				if (rowEndRun != null) {
					writeCharProps(rowEndRun.getRef());
				}
				if (this.writer.tableDepth > 1) {
					this.writer.startGroup();
					this.writer.writeKeyword("*");
					this.writer.writeKeyword("nesttableprops");
				}
				this.writer.writeKeyword("trowd");
				if (row == rowCount - 1)
					this.writer.writeKeyword("lastrow");
				this.writer.writeRaw(rowProperties);
				this.writer.writeRaw(cellProperties);
				if (this.writer.tableDepth == 1)
					this.writer.writeKeyword("row");
				else {
					this.writer.writeKeyword("nestrow");
					this.writer.endGroup();
					this.writer.startGroup();
					this.writer.writeKeyword("nonesttables");
					this.writer.flushLine();
					this.writer.writeKeyword("par");
					this.writer.endGroup();
				}
				this.writer.endGroup();
			}
			if (this.bufferedFonts.size() > 0) {
				this.bufferedFonts.flush();
			}
			// Clears the outer table state so text after the table is not treated as part of a
			// row.
			if (this.writer.tableDepth == 1) {
				this.writer.inTableRow = false;
				this.writer.currentTable = null;
			}
			this.writer.tableDepth -= 1;
		} catch (Exception exception) {
			ObjectLayouter.logException(exception);
		}
	}

}
