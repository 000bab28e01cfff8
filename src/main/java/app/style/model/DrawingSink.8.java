package app.style.model;

import emo.doors.DoorData;
import emo.doors.AttrTable;
import emo.doors.Document2;
import emo.spreadsheet.AttributeStore;
import emo.spreadsheet.CellEditor2;
import emo.spreadsheet.SheetContent;
import emo.system.AppContext2;
import app.attrs.AttributeSet2;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.style2.SprmUtil;
import app.numfmt.NumberParser;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.Relationships;
import app.drawing.reader.ObjectLayouter;
import app.doc.model.TextRun;
import app.sheet.edit4.TableObject;
import app.export.html.ColorParser;
import app.export.html.OfficeConstants;
import app.document.format.DocumentConstants;
import app.document.format.MathFont;
import app.hyperlink.dialog.BorderState;
import app.border2.TableHelper;
import app.office.layout.IdAllocator;
import app.office.layout.DocUtil;
import app.base.attr.values.DefaultValues;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import org.kxml2.io.XmlPullParser;

public class DrawingSink {
	protected AppContext2 appContext;

	public DrawingContext context;
	protected DoorData defaultStyle;
	protected DoorData docModel;

	protected Document2 docHandler;

	protected WpDocument context2;

	protected AttrStyleManager tableModel;

	protected AttrTable docModel2;

	private Relationships columnScroller;

	protected int defaultAttr = 111;
	protected long endOffset;
	
	protected int columnCount;

	private boolean inMainStory;

	private StyleSet commentSource2;

	private Vector pendingNodes = new Vector();

	private boolean firstRowFlag;

	private Vector firstRowStack = new Vector();

	private boolean lastRowFlag;

	private Vector cellKeys = new Vector();

	private boolean dirty;

	private Vector bookmarkList = new Vector();

	private int bookmarkCount;

	private Vector openElements = new Vector();

	private IntList clipRegion;

	private Vector fieldChars = new Vector();

	private CellEditor2 cellInfo;

	private AttributeStore cellFormatter;

	private int count;

	private IntList attrMap = new IntList();

	private IntList columnStack  = new IntList();

	private SheetContent cellGrid;

	private DoorData bufferSink;

	private Vector cellGridStack = new Vector();

	private int nextIndex = 251;

	private IntList indexStack = new IntList();

	private Vector cellDrawStack = new Vector();

	private Vector cellDrawList;

	private Vector bookmarks = new Vector();

	private IntList cellBuffer2;

	private CellStyle2 borderProps;

	private boolean dirty2;

	private Vector annotations = new Vector();

	private MathFont fontFactor;

	private boolean inTopLevelTable;

	private Vector endnotePositions = new Vector();

	private int auxCount;

	private Vector deferredContainers = new Vector();

	private Vector cellList2 = new Vector();

	private ArrayList pendingItems = new ArrayList();

	protected long auxPos = 5764607523034234880L;
	protected  int auxRunPos = defaultValue;
	protected IdAllocator idAllocator = new IdAllocator();

	protected BulletSettings styleResolver;

	private int stackDepth;

	private  Vector alignList = new Vector();

	private boolean borderFlag;

	private Vector bookmarkNames = new Vector();

	private Vector groups = new Vector( );

	private Vector bookmarkTexts = new Vector();

	private Hashtable bookmarkStarts = new Hashtable();

	private Hashtable bookmarkEnds = new Hashtable();

	private Vector borders = new Vector();

	private Vector columnRanges = new Vector();

	private BorderState activeField;

	private Vector cellRuns = new Vector();

	private Vector borderStack = new Vector();

	private int borderCount;

	private int charOffset;

	private int cellIndex;

	private int anchorIndex2 = -1;

	private boolean[] cellBordersSet;

	private int[] borderStyleCodes;

	private float[] borderSpacings;

	private Color[] cellColors;

	private Vector borderLines = new Vector();

	private Vector borderPositions = new Vector();

	private Vector borderIndexes = new Vector();

	private boolean hasTableBorders;

	private boolean rowStarted;

	private boolean hasContent;

	private boolean cellStarted;

	/**
	 * Reads one w:tbl element through its closing tag and inserts it as a table at the current
	 * offset. Tables nest: a tbl met while reading rows re-enters this method, so every per-table
	 * field is pushed on entry and popped on exit. Each push below needs exactly one matching pop
	 * on both the empty-table exit and the normal exit, or the outer table resumes with the inner
	 * table's state. Any exception is logged and swallowed.
	 */
	private void parseTable(final XmlPullParser parser) {
		try {
			// Captured before any row is read, so the range inserted at the end runs from this
			// start to wherever the offset stands after the rows.
			long baseOffset = this.inMainStory ? this.endOffset : this.auxPos;
			
			// Nesting depth; 1 means this is the top-level table.
			++this.count;
			if (this.cellInfo == null) {
				this.cellInfo = (CellEditor2)this.docHandler.getCellEditor();
				if (this.cellInfo == null) {
					this.cellInfo = new CellEditor2(this.docHandler);
					this.docHandler.setCellEditor(this.cellInfo);
				}
			}
			// save the enclosing table's state so that a nested table can restore it
			this.cellDrawStack.addElement(this.cellDrawList);
			this.bookmarks.addElement(this.cellBuffer2);
			this.annotations.addElement(this.dirty2);
			this.pendingNodes.addElement(this.commentSource2);
			this.firstRowStack.addElement(this.firstRowFlag);
			this.cellKeys.addElement(this.lastRowFlag);
			this.bookmarkList.addElement(this.dirty);
			this.fieldChars.addElement(this.clipRegion);
			this.borderIndexes.addElement(this.cellColors);
			this.borderLines.add(this.borderStyleCodes);
			this.borderPositions.add(this.borderSpacings);
			this.cellGridStack.add(this.cellGrid);
			this.indexStack.add(this.nextIndex);
			this.dirty2 = false;
			this.commentSource2 = null;
			this.firstRowFlag = false;
			this.lastRowFlag = false;
			this.dirty = false;
			this.clipRegion = null;
			this.openElements.addElement(this.bookmarkCount);
			this.bookmarkCount = 0;
			// Only the outermost table sets this; it is cleared when that table closes.
			if (this.count == 1) {
				this.inTopLevelTable = true;
			}
			this.cellDrawList = new Vector();
			this.cellBuffer2 = new IntList();
			this.cellGrid = (SheetContent) this.cellInfo.addCell();
			this.bufferSink = this.cellGrid.copy();
			// Cell-grid slot numbering starts again at 251 for each table; the outer table's
			// counter was pushed on indexStack above.
			this.nextIndex = 251;
			this.cellGrid.setEnabled(false);
			this.bufferSink.setEnabled(false);
			if (this.cellFormatter == null) {
				this.cellFormatter = (AttributeStore)this.cellInfo.getAttributeStore();
			}
			// One entry per open table on both lists; columnStack's top later gives the table's
			// last column index.
			this.attrMap.add(0);
			this.columnStack.add(1);
			final AttributeSet2 attrs = new AttributeSet2(DefaultValues.DEFAULT_ATTRIBUTES);
			SprmUtil.setAttribute(attrs, -311, 0);
			final Vector rows = new Vector();
			TableObject table = null;
			if (this.borderProps == null) {
				this.borderProps = new CellStyle2(this.docModel);
			} else {
				this.borderProps.reset();
			}
			// Inside and side borders of the shared border style all start at -2 before tblPr can
			// override them.
			this.borderProps.insideHSet = true;
			this.borderProps.insideH = - 2;
			this.borderProps.insideVSet = true;
			this.borderProps.insideV = - 2;
			this.borderProps.leftSet = true;
			this.borderProps.left = - 2;
			this.borderProps.rightSet = true;
			this.borderProps.right = - 2;
			this.bufferSink.setAt(203, 18, - 2);
			this.bufferSink.setAt(203, 21, - 2);
			this.hasContent = false;
			// Stops at the first end tag named tbl that this loop sees.
			while (parser.next() != XmlPullParser.END_TAG || !parser.equalsName("tbl")) {
				switch (parser.getEventType()) {
				case XmlPullParser.START_TAG: {
					if (parser.equalsName("tblPr")) {
						table = parseTableProperties(parser, attrs, table);
					} else if (parser.equalsName("tr")) {
						// bookmarkCount acts as the row counter here, so after the loop it equals
						// the number of rows read.
						this.readTableRow(parser, this.bookmarkCount++, rows);
					} else if (parser.equalsName("tblGrid")) {
						this.readTableGrid(parser);
					} else if (parser.equalsName("sdt")) {
						this.readSdtRows(parser, rows);
					} else {
						handleElement(parser);

					}	
					break;
				}
				}
			}
			this.rowStarted = false;
			this.cellStarted = false;
			// No content was produced, so the table is dropped: the saved state is discarded, not
			// restored, and nothing is inserted.
			if (!this.hasContent) {
				// discard the state saved above without restoring it
				this.cellDrawStack.remove(this.cellDrawStack.size() - 1);
				this.bookmarks.remove(this.bookmarks.size() - 1);
				this.annotations.remove(this.annotations.size() - 1);
				this.pendingNodes.remove(this.pendingNodes.size() - 1);
				this.firstRowStack.remove(this.firstRowStack.size() - 1);
				this.cellKeys.remove(this.cellKeys
						.size() - 1);
				this.bookmarkList.remove(this.bookmarkList
						.size() - 1);
				this.fieldChars.remove(this.fieldChars
						.size() - 1);
				this.borderIndexes.remove(this.borderIndexes
						.size() - 1);
				this.borderLines.remove(this.borderLines
						.size() - 1);
				this.borderPositions.remove(this.borderPositions
						.size() - 1);
				this.openElements.remove(this.openElements.size() - 1);
				--this.count;
				if (!this.attrMap.isEmpty()) {
					this.attrMap.pop();
				}
				if (!this.columnStack.isEmpty()) {
					this.columnStack.pop();
				}
				// At depth 0 the grid and index stacks are cleared instead of popped.
				if (count != 0) {
					if (count > 0) {
						this.cellGridStack.remove(this.cellGridStack.size() - 1);
						this.indexStack.removeAt(this.indexStack.size() - 1);
					}
					return;
				}
				this.cellGridStack.clear();
				this.indexStack.clear();
				return;
			}
			
			resolveColumnBookmarks(rows);
			
			// Last column and row count are read before line 365 restores the outer table's
			// bookmarkCount; moving the restore earlier would give the wrong table bounds.
			final int endPos = this.columnStack.peek();
			this.cellGrid.setCellObject(this.bookmarkCount, endPos, null);
			final int size = this.cellGrid.size();
			if (table == null) {
				table = new TableObject();
			}
			boolean hasPosition = this.tableModel.isFloating(attrs);
			// Only floating tables get a position id, allocated at the table's start offset.
			if (hasPosition) {
				table.setPositionID(this.idAllocator.allocate(baseOffset, true));
			}
			table.setStartOffset(baseOffset);
			table.setSheetIndex(size);
			table.setFirstRow(0);
			table.setLastRow(this.bookmarkCount - 1);
			table.setFirstColumn(0);
			table.setLastColumn(endPos);
			// The table's index under key 89 is stored on the break run as attribute 16048,
			// linking the text back to the TableObject.
			final int index = this.docModel.indexOfValue(89, table);
			final TextRun textRun = TextEditUtil.createTextRun(
					this.context2, null, OfficeConstants.lineBreakChars);
			final short[] tableAttrs = SprmUtil.withAttribute(textRun.getAttributes(), 16048, index);
			textRun.setAttributes(tableAttrs);
			this.cellGrid.setDrawingList(this.cellDrawList);
			// restore the enclosing table's state
			this.cellDrawList = (Vector) this.cellDrawStack.remove(this.cellDrawStack.size() - 1);
			this.cellBuffer2 = (IntList) this.bookmarks.remove(this.bookmarks.size() - 1);
			this.dirty2 = (boolean) this.annotations.remove(this.annotations.size() - 1);
			this.commentSource2 = (StyleSet) this.pendingNodes.remove(this.pendingNodes.size() - 1);
			this.firstRowFlag = (boolean) this.firstRowStack.remove(this.firstRowStack.size() - 1);
			this.lastRowFlag = (boolean) this.cellKeys.remove(this.cellKeys.size() - 1);
			this.dirty = (boolean) this.bookmarkList.remove(this.bookmarkList.size() - 1);
			this.clipRegion = (IntList) this.fieldChars.remove(this.fieldChars.size() - 1);
			this.cellColors = (Color[]) this.borderIndexes.remove(this.borderIndexes.size() - 1);
			this.borderStyleCodes = (int[]) this.borderLines.remove(this.borderLines.size() - 1);
			this.borderSpacings = (float[]) this.borderPositions.remove(this.borderPositions.size() - 1);
			this.bookmarkCount = (int) this.openElements.remove(this.openElements.size() - 1);
			final AttributeSet2 styled = new AttributeSet2(tableAttrs);
			// Applied only to a non-floating top-level table, and cleared either way so it cannot
			// reach a later table.
			if (this.count == 1) {
				if (!hasPosition) {
					if (this.fontFactor != null) {
						this.tableModel.setWrappedArray(styled, DocUtil.toAttributes(this.fontFactor));
					}
				}
				this.fontFactor = null;
				this.inTopLevelTable = false;
			}
			--this.count;
			if (!this.attrMap.isEmpty()) {
				this.attrMap.pop();
			}
			if (!this.columnStack.isEmpty()) {
				this.columnStack.pop();
			}
			this.cellGrid.setEnabled(true);
			this.bufferSink.setEnabled(true);
			// runs[0] covers the table's whole text range; runs[1] is the break run that carries
			// the table index.
			final TextRun[] runs = new TextRun[2];
			runs[0] = TextEditUtil.insertRangeWithStyle(
					this.context2, attrs, baseOffset, this.inMainStory ? this.endOffset : this.auxPos, styled.toArray());
			runs[1] = textRun;
			table.setTextRun(runs[0]);
			// A top-level table writes its runs into the main or auxiliary store at that store's
			// running slot. A nested table resumes the outer grid and writes the runs into the
			// outer table's cell buffer at the outer's next slot.
			if (this.count == 0) {
				if (this.inMainStory) {
					defaultStyle.setAllFromArray(defaultAttr, runs);
					++defaultAttr;
				} else {
					this.docModel.setAllFromArray(this.auxRunPos, runs);
					++this.auxRunPos;
				}
				this.cellGridStack.clear();
				this.indexStack.clear();
			} else if (this.count > 0) {
				this.cellGrid = (SheetContent) this.cellGridStack.remove(this.cellGridStack.size() - 1);
				this.bufferSink = this.cellGrid.copy();
				this.nextIndex = this.indexStack.removeAt(this.indexStack.size() - 1);
				bufferSink.setAllFromArray(this.nextIndex, runs);
				++this.nextIndex;
			}
			TableHelper.addNewTable(this.context2, table);
		}
		catch (Exception ex) {
			ObjectLayouter.logException(ex);
		}
	}

	/**
	 * Reads w:tblPr into the current table's grid settings and attrs. Returns a new TableObject
	 * when tblpPr carries positioning, null when tblpPr is present without it, and otherwise the
	 * table passed in.
	 */
	private TableObject parseTableProperties(final XmlPullParser parser, final AttributeSet2 attrs, TableObject table) {
		int applyLook = 0;
		boolean firstColumn = false;
		boolean lastColumn = false;
		boolean bandRows = false;
		boolean bandColumns = false;
		try {
			// Border arrays are rebuilt for each tblPr with 8 slots; all style codes start at -2.
			this.cellBordersSet = new boolean[8];
			this.borderStyleCodes = new int[8];
			Arrays.fill(borderStyleCodes, -2);
			this.borderSpacings = new float[8];
			this.cellColors = new Color[8];
			boolean allowOverlap = true;
			this.hasTableBorders = false;
			while (parser.next() != XmlPullParser.END_TAG
					|| !parser.equalsName("tblPr")) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if (parser.equalsName("tblStyle")) {
						final String styleValue = parser.getAttributeValueINS("val");
						if (ColorParser.hasText(styleValue)) {
							applyLook = 1;
							// Styles are looked up by the hash of their name.
							int index = styleValue.hashCode();
							this.commentSource2 = (StyleSet) this.styleResolver.columnSpaces.get(index);
							if (this.commentSource2 != null) {
								this.applyCellStyle(this.commentSource2.properties, attrs);
							}
						}
					} else if (parser.equalsName("tblLook")) {
						final String lookValue = parser.getAttributeValueINS("val");
						if (ColorParser.hasText(lookValue)) {
							applyLook = 1;
							// The val is read as hex. Bits 0x20 and 0x40 set first and last row,
							// bits 0x80 and 0x100 set first and last column. Bits 0x200 and 0x400
							// are no-banding flags, so a clear bit turns banding on. For example,
							// "04A0" gives first row, first column and row banding, with no column
							// banding.
							final String hexText = "0x".concat(lookValue);
							int hexInt = ColorMapReader.parseHexInt(hexText, 0);
							this.firstRowFlag = ((hexInt & 0x20) != 0x0);
							this.lastRowFlag = ((hexInt & 0x40) != 0x0);
							firstColumn = ((hexInt & 0x80) != 0x0);
							lastColumn = ((hexInt & 0x100) != 0x0);
							bandRows = ((hexInt & 0x200) == 0x0);
							bandColumns = ((hexInt & 0x400) == 0x0);
						} else {
							// In the attribute form banding is on only when noHBand or noVBand is
							// "0"; when absent it stays off. This form does not set applyLook, so
							// its flags are stored only if tblStyle or another val also set it.
							final String firstRowValue = parser.getAttributeValueINS("firstRow");
							if (ColorParser.hasText(firstRowValue) && "1".equals(firstRowValue)) {
								this.firstRowFlag = true;
							}
							final String lastRowValue = parser.getAttributeValueINS("lastRow");
							if (ColorParser.hasText(lastRowValue) && "1".equals(lastRowValue)) {
								this.lastRowFlag = true;
							}
							final String firstColumnValue = parser.getAttributeValueINS("firstColumn");
							if (ColorParser.hasText(firstColumnValue) && "1".equals(firstColumnValue)) {
								firstColumn = true;
							}
							final String lastColumnValue = parser.getAttributeValueINS("lastColumn");
							if (ColorParser.hasText(lastColumnValue) && "1".equals(lastColumnValue)) {
								lastColumn = true;
							}
							final String noHBandValue = parser.getAttributeValueINS("noHBand");
							if (ColorParser.hasText(noHBandValue) && "0".equals(noHBandValue)) {
								bandRows = true;
							}
							final String noVBandValue = parser.getAttributeValueINS("noVBand");
							if (ColorParser.hasText(noVBandValue) && "0".equals(noVBandValue)) {
								bandColumns = true;
							}
						}
					} else if (parser.equalsName("tblW")) {
						final String widthType = parser.getAttributeValueINS("type");
						if (ColorParser.hasText(widthType)) {
							if ("dxa".equals(widthType)) {
								final String widthValue = parser.getAttributeValueINS("w");
								if (ColorParser.hasText(widthValue)) {
									int twips;
									// In strict mode the width is in points and is scaled to
									// twips, so "72" becomes 1440. It is clamped to 0..31680 and
									// stored times 50, so 1440 becomes 72000.
									if (this.context.strict) {
										twips = (int) (ColorParser.parseFloat(widthValue, 0.0f) * 20.0f);
									}
									else {
										twips = NumberParser.parseInt(widthValue, 0);
									}
									if (twips > 31680) {
										twips = 31680;
									}
									else if (twips < 0) {
										twips = 0;
									}
									this.bufferSink.setAt(203, 5, twips * 50);
								}
							}
							else if ("pct".equals(widthType)) {
								// The percent-type marker is set even when w is missing.
								this.bufferSink.setAt(203, 8, 1);
								final String widthValue = parser.getAttributeValueINS("w");
								if (ColorParser.hasText(widthValue)) {
									int percent;
									// In strict mode the value is in whole percent, scaled to
									// fiftieths, so "50" becomes 2500. It is clamped to 0..30000
									// and stored times 20.
									if (this.context.strict) {
										percent = (int) (ColorParser.parseFloat(widthValue, 0.0f) * 50.0f);
									}
									else {
										percent = NumberParser.parseInt(widthValue, 0);
									}
									if (percent > 30000) {
										percent = 30000;
									}
									else if (percent < 0) {
										percent = 0;
									}
									this.bufferSink.setAt(203, 5, percent * 20);
								}
							}
						}
					} else if (parser.equalsName("jc")) {
						final String alignValue = parser.getAttributeValueINS("val");
						if (ColorParser.hasText(alignValue)) {
							if ("left".equals(alignValue)) {
								this.bufferSink.setAt(203, 9, 0);
								this.tableModel.setAlignment(attrs, 0);
							}
							else if ("center".equals(alignValue)) {
								this.bufferSink.setAt(203, 9, 1);
								this.tableModel.setAlignment(attrs, 1);
							}
							else if ("right".equals(alignValue) || "end".equals(alignValue)) {
								this.bufferSink.setAt(203, 9, 2);
								this.tableModel.setAlignment(attrs, 2);
							}
						}
					} else if (parser.equalsName("tblInd")) {
						final String indentType = parser.getAttributeValueINS("type");
						if (ColorParser.hasText(indentType) && "dxa".equals(indentType)) {
							final String indentValue = parser.getAttributeValueINS("w");
							if (ColorParser.hasText(indentValue)) {
								int twips;
								if (this.context.strict) {
									twips = (int) (ColorParser.parseFloat(indentValue, 0.0f) * 20.0f);
								}
								else {
									twips = NumberParser.parseInt(indentValue, 0);
								}
								// The offset is clamped with 21600 as the bound.
								final int indent = this.styleResolver.clampOffset(twips, 21600);
								// nested tables get no negative indent
								if (count > 1 && indent < 0) {
									this.bufferSink.setAt(203, 10, 0);
								}
								else {
									this.bufferSink.setAt(203, 10, indent * 50);
								}
							}
						}
					} else if (parser.equalsName("tblpPr")) {
						boolean positioned = false;
						// Replaces any table passed in; defaults apply until an attribute
						// overrides them.
						table = new TableObject();
						table.setLayoutType((byte) 0);
						table.setHorAlignTo((byte) 2);
						table.setMovedByText(false);
						table.setHorAlignType((byte) 0);
						table.setVerAlignTo((byte) 0);
						final String horzAnchor = parser.getAttributeValueINS("horzAnchor");
						if (ColorParser.hasText(horzAnchor)) {
							positioned = true;
							if ("margin".equals(horzAnchor)) {
								table.setHorAlignTo((byte) 0);
							}
							else if ("page".equals(horzAnchor)) {
								table.setHorAlignTo((byte) 1);
							}
						}
						final String tblpX = parser.getAttributeValueINS("tblpX");
						if (ColorParser.hasText(tblpX)) {
							positioned = true;
							final int x = NumberParser.parseInt(tblpX, 0);
							// One twip is subtracted before scaling, so tblpX="1441" becomes 1440
							// * TWIP_SCALE.
							table.setHorPosition((this.styleResolver.clampOffset(x, 31680) - 1) * DocumentConstants.TWIP_SCALE);
							table.setHorAlignType((byte) (-1));
						}
						final String tblpXSpec = parser.getAttributeValueINS("tblpXSpec");
						// Read after tblpX, so a spec overrides the -1 alignment type that tblpX
						// set.
						if (ColorParser.hasText(tblpXSpec)) {
							positioned = true;
							if ("left".equals(tblpXSpec)) {
								table.setHorAlignType((byte) 0);
								this.bufferSink.setAt(203, 9, 0);
								this.tableModel.setAlignment(attrs, 0);
							}
							else if ("right".equals(tblpXSpec)) {
								table.setHorAlignType((byte) 2);
								this.bufferSink.setAt(203, 9, 2);
								this.tableModel.setAlignment(attrs, 2);
							}
							else if ("center".equals(tblpXSpec)) {
								table.setHorAlignType((byte) 1);
								this.bufferSink.setAt(203, 9, 1);
								this.tableModel.setAlignment(attrs, 1);
							}
							else if ("inside".equals(tblpXSpec)) {
								table.setHorAlignType((byte) 3);
							}
							else if ("outside".equals(tblpXSpec)) {
								table.setHorAlignType((byte) 4);
							}
						}
						final String vertAnchor = parser.getAttributeValueINS("vertAnchor");
						if (ColorParser.hasText(vertAnchor)) {
							positioned = true;
							if ("page".equals(vertAnchor)) {
								table.setVerAlignTo((byte) 1);
							}
							else if ("text".equals(vertAnchor)) {
								table.setVerAlignTo((byte) 2);
								table.setMovedByText(true);
							}
						}
						final String tblpY = parser.getAttributeValueINS("tblpY");
						if (ColorParser.hasText(tblpY)) {
							positioned = true;
							final int y = NumberParser.parseInt(tblpY, 0);
							table.setVerPosition((this.styleResolver.clampOffset(y, 31680) - 1) * DocumentConstants.TWIP_SCALE);
							table.setVerAlignType((byte) (-1));
						}
						final String tblpYSpec = parser.getAttributeValueINS("tblpYSpec");
						if (ColorParser.hasText(tblpYSpec)) {
							positioned = true;
							if ("top".equals(tblpYSpec)) {
								table.setVerAlignType((byte) 0);
							}
							else if ("bottom".equals(tblpYSpec)) {
								table.setVerAlignType((byte) 2);
							}
							else if ("center".equals(tblpYSpec)) {
								table.setVerAlignType((byte) 1);
							}
							else if ("inside".equals(tblpYSpec)) {
								table.setVerAlignType((byte) 3);
							}
							else if ("outside".equals(tblpYSpec)) {
								table.setVerAlignType((byte) 4);
							}
						}
						// Only if at least one anchor, offset or spec attribute was present is the
						// table marked floating. Missing left and right distances reset to 0,
						// while missing top and bottom distances keep the TableObject's default.
						if (positioned) {
							this.bufferSink.setAt(203, 11, 1);
							this.tableModel.setFloating(attrs, true);
							final String leftFromText = parser.getAttributeValueINS("leftFromText");
							if (ColorParser.hasText(leftFromText)) {
								int distance = NumberParser.parseInt(leftFromText, 0);
								if (distance > 31680) {
									distance = 31680;
								}
								else if (distance < 0) {
									distance = 0;
								}
								table.setLevelLeft(distance * DocumentConstants.TWIP_SCALE);
							}
							else {
								table.setLevelLeft(0.0f);
							}
							final String rightFromText = parser.getAttributeValueINS("rightFromText");
							if (ColorParser.hasText(rightFromText)) {
								int distance = NumberParser.parseInt(rightFromText, 0);
								if (distance > 31680) {
									distance = 31680;
								}
								else if (distance < 0) {
									distance = 0;
								}
								table.setLevelRight(distance * DocumentConstants.TWIP_SCALE);
							}
							else {
								table.setLevelRight(0.0f);
							}
							final String topFromText = parser.getAttributeValueINS("topFromText");
							if (ColorParser.hasText(topFromText)) {
								int distance = NumberParser.parseInt(topFromText, 0);
								if (distance > 31680) {
									distance = 31680;
								}
								else if (distance < 0) {
									distance = 0;
								}
								table.setLevelUp(distance * DocumentConstants.TWIP_SCALE);
							}
							final String bottomFromText = parser.getAttributeValueINS("bottomFromText");
							if (ColorParser.hasText(bottomFromText)) {
								int distance = NumberParser.parseInt(bottomFromText, 0);
								if (distance > 31680) {
									distance = 31680;
								}
								else if (distance < 0) {
									distance = 0;
								}
								table.setLevelDown(distance * DocumentConstants.TWIP_SCALE);
							}
						}
						else {
							// tblpPr without positioning attributes leaves the table non-floating.
							table = null;
						}
					} else if (parser.equalsName("tblBorders")) {
						this.hasTableBorders = true;
						this.readBorderSet(parser, false, "tblBorders");
					} else if (parser.equalsName("shd")) {
						this.borderProps.shading = this.readShading(parser);
						if (this.borderProps.shading > -1) {
							this.borderProps.shadingSet = true;
						}
					} else if (parser.equalsName("tblLayout")) {
						final String layoutType = parser.getAttributeValueINS("type");
						if (ColorParser.hasText(layoutType) && "fixed".equals(layoutType)) {
							this.bufferSink.setAt(203, 6, 0);
						}
					} else if (parser.equalsName("tblCellMar")) {
						this.parseCellMargins(parser);
					} else if (parser.equalsName("tblCellSpacing")) {
						final String spacingType = parser.getAttributeValueINS("type");
						if (ColorParser.hasText(spacingType) && "dxa".equals(spacingType)) {
							final String spacingValue = parser.getAttributeValueINS("w");
							if (ColorParser.hasText(spacingValue)) {
								final int spacing = NumberParser.parseInt(spacingValue, 0);
								// Positive spacing is clamped to 31680 and stored times 100, zero
								// is stored as -1, and negative values are ignored.
								if (spacing > 0) {
									final int clamped = (spacing > 31680) ? 31680 : spacing;
									this.bufferSink.setAt(203, 0,
											clamped * 100);
								}
								else if (spacing == 0) {
									this.bufferSink.setAt(203, 0, -1);
								}
							}
						}
					} else if (parser.equalsName("tblOverlap")) {
						final String overlapValue = parser.getAttributeValueINS("val");
						if (ColorParser.hasText(overlapValue) && "never".equals(overlapValue)) {
							allowOverlap = false;
						}
					} else if (parser.equalsName("bidiVisual")) {
						this.tableModel.setBidiVisual(attrs, 1);
					}
				}
			}
			if (table != null) {
				table.setAllowOverlap(allowOverlap);
			}
			// Seven flags where 2 means on: index 1 first row, 2 last row, 3 row banding, 4 first
			// column, 5 last column, 6 column banding. Index 0 is always 0.
			if (applyLook != 0) {
				final int[] array = new int[7];
				array[0] = 0;
				if (this.firstRowFlag) {
					array[1] = 2;
				}
				if (this.lastRowFlag) {
					array[2] = 2;
				}
				if (firstColumn) {
					array[4] = 2;
				}
				if (lastColumn) {
					array[5] = 2;
				}
				if (bandRows) {
					array[3] = 2;
				}
				if (bandColumns) {
					array[6] = 2;
				}
				this.bufferSink.setAt(203, 7, array);
			}
			return table;
		}
		catch (Exception ex) {
			ObjectLayouter.logException(ex);
			return table;
		}
		finally {
			int styleIndex = this.cellFormatter.indexOf(this.borderProps);
			this.cellGrid.setActiveIndex(styleIndex);
		}
	}

}
