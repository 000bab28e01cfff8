package doc.parse.rtf;

import app.attr.border.BorderUtil;
import app.attrs.AttributeSet2;
import app.core.io.DataStream;
import app.core.io.Exporter;
import app.doc.model.CellRef;
import app.core.text.attr.StyleRef;
import app.layout.page.ShapeNode;
import app.crypt.random.SaltGenerator;
import app.draw.shape.ShapeContext;
import app.drawing.reader.ExportContext;
import app.drawing.reader.ObjectLayouter;
import app.office.color.BitFlags;
import app.export.html.ColorParser;
import app.format2.IntList;
import app.settings.DocumentPropertyUtils;
import app.editor.input.RangeHtmlSource;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.style2.WpDocument;
import game.commonkit.DocumentFileKit;
import emo.doors.AttrTable;
import emo.doors.ConfigStore;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.doors.FieldRange;
import emo.doors.IntObjectTable;
import emo.uof.handlers.NameUtils;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.link.IClipBoard;
import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;
import emo.commonkit.font.FontUtils;
import office.common.ParaEntry;
import app.hyperlink.dialog.BorderState;
import app.style2.CellLookup;
import office.docs.style.PositionUtil;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.attrs.TextLeaf;
import app.doc.model.TextRun;
import app.office.props.custom.CustomPropertyTypes;
import app.border2.TableHelper;
import app.model.constants.EncodingConstants;
import office.writer.util.DocUtil;
import java.text.Bidi;
import app.ui.shape.ShapeElement;
import app.fields.CharInfo;
import app.document.format.DocumentConstants;
import app.fields.FieldManager;
import g.a9.e.fieldformat.FieldHandler;
import g.a2.b.text.TextElement;
import app.editor.input.TextContent;
import app.link.CommentManager;
import emo.commonkit.font.FontFileParseKit;
import emo.interfaces.graphics.SolidContentInterface;
import java.awt.Color;
import java.util.LinkedList;
import game.commonkit.DlgUtility;
import game.commonkit.FileKit;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.CellStyleTable;
import emo.interfaces.spreadsheet.SheetComponent;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppPaths;
import app.view2.ContentView;
import app.storage.ContentHelper;
import app.format2.CellStyle2;
import doc.paragraph.Paragraph;
import doc.paragraph.ParagraphStub;
import app.shape.ShapeObject;
import text.lookup.ShortPairTable;
import app.draw.color.ColorHelper;
import game.commonkit.CellAttributes3;
import app.wp.range.ExportRange;
import app.editor.input.SelectionUtil;
import app.wp.range.TableRange;
import app.wp.range.TextRange;
import app.barcode.ShapeLayoutUtil;

/**
 * Exports a document as RTF. Fields become field groups and bookmarks become bkmkstart and bkmkend
 * groups. Their data is loaded once for the whole document; for each text range a subset is
 * collected and then used up as the text is written in ascending position order.
 *
 * Writes field data for RTF output. Reference and form fields become a \*\datafield group of hex
 * digits, and form fields also get a \*\formfield group that follows it.
 */
// Writes table rows, list pictures and embedded objects as RTF, and saves and restores the
// export state around nested tables.
/**
 * Writes table row and cell definitions as RTF control words, using the document model and shading
 * lookups in docContext2.
 *
 * RTF导出器，将文档中选定的范围导出为RTF格式。
 *
 * Exports document content, including tables, as RTF markup.
 */
public class RtfExporter implements Exporter {
    /** 输出文件路径 */
    private String filePath;
    /**
     * 文档模型。
     */
    private WpDocument document;
    /** 属性表,与文档中的属性对应 */
    private DoorData attributes;
	/** Source of bookmarks, fields and objects. */
	private DoorData defaultFormat;
    /** 属性管理模型 */
    private AttrStyleManager tableModel;
    /** 文档上下文对象，用于访问文档结构 */
    private Document2 context2;
    /** 电子表格视图，用于访问子表数据 */
    private SpreadsheetView sheet;
	private SheetFlags sheetFlags;
    /** rtf输出的上下文对象. */
    protected AttrTable docContext2;
    /** 导出上下文 */
    private ExportContext exportContext;
    /** RTF输出数据流 */
    private DataStream outputFile;
    /** RTF写出管理器 */
    private RtfWriter rtfWriter;
    /** 图形对象ID到导出编号的映射 */
    protected HashMap columnIndexMap;
    /** 下一个可用编号 */
    private int nextColumnId;
    /** 已分配编号总数 */
    public int columnTotal;
    /** 正文输出器 */
    private ObjectSink bodyWriter;
	private boolean inTable;
	private boolean inTableRow;
	private String[] styleNames;
	private int[] styleIds;
	private int styleCount;
	private IntObjectTable styleTable;
	/**
	 * Numbers for styles with ids above 10 start here and advance in collectStyle.
	 */
	private int nextStyleNumber = 15;
	private IntObjectTable styleNumberMap;
	private IntList paragraphStyleIds;
	private IntObjectTable linkedStyleMap;
	private IntList lockedStyleIds;
	private StyleRef lastStyle;
	private ResourceMap resources = new ResourceMap();
	private int lastFieldIndex = -1;
	private IntList bufferedText = new IntList();
	private boolean fieldActive;
	/** True while field markers remain in the current range. */
	private boolean flag;
	/** Field marker positions in the current range. */
	private Vector pendingFields;
	private IntList fieldStarts;
	private IntList fieldEnds;
	/** Index of the next marker in the current range. */
	private int fieldDepth;
	private int fieldCount;
	/** Innermost open field. */
	private FieldEntry currentField;
	/** Names of all bookmarks. */
	private Vector bookmarkNames;
	private Vector bookmarkIds;
	private IntList bookmarkStarts;
	private IntList bookmarkEnds;
	private Hashtable bookmarkTable;
	private boolean inBookmark;
	private Vector commentAuthors;
	private Vector commentInitials;
	private Vector commentTexts;
	private IntList commentOffsets;
	private boolean inComment;
	private Vector footnotes;
	/** Bookmark starts in the current range. */
	private Vector endnotes;
	private Vector headers;
	private Vector footers;
	private Vector shapes;
	private Vector pictures;
	private Vector listTables;
	private Vector listOverrides;
	private Vector tableRows;
	private Vector tableCells;
	private boolean hasLists;
	private ShapeContext shapeContext;
	private Vector objectQueue = new Vector<>();
	private boolean inShape;
	private boolean inTextBox;
	private boolean inGroupShape;
	private int shapeIndex;
	private ISolidObject[] solidObjects;
	private boolean hasSolidObjects;
	private long[] startPositions;
	private boolean[] startFlags;
	private long[] endPositions;
	private boolean[] endFlags;
	private TreeSet breakPositions;
	private Vector pendingObjects;
	private boolean pageBreakPending;
	private int currentRevision;
	private int currentAnnotation;
	private boolean sectionPending;
	private boolean columnBreakPending;
	protected boolean exportHidden;
    /** 应用程序上下文对象 */
    private AppContext2 context;
    /** 输出的RTF数据字节缓存 */
    private byte[] rtfBytes;
	private byte currentCharset;
	private FieldRange[] fieldRanges;
	private long rangeStart;
	private long rangeEnd;
	private ShapeNode shapeNode;
	private boolean embedded;
	private boolean protectedDoc;

	public RtfExporter(AppContext2 context) {
		this.context = context;
	}

	@Override
	public byte[] getExportBytes() {
		return rtfBytes;
	}

	public String exportToClipTemp(WpDocument doc, RangeHtmlSource source) {
		String clipTempPath = IClipBoard.getClipTempPath();
		BitFlags.ensureDir(clipTempPath);
		// A random number and the current time in the name make a clash between two exports less
		// likely.
		String tempName = clipTempPath + "clip" + ((int) (Math.random() * 1e9)) + System.currentTimeMillis() + ".rtf";
		// The path is returned only when the conversion succeeds, otherwise null.
		return convertToRtf(doc, new File(tempName), source) ? tempName : null;
	}

	@Override
	public boolean exportTo(Object source, File file, String format) {
		try {
			if (source == null) {
				return false;
			}
			this.filePath = file.getAbsolutePath();
			this.document = (WpDocument) source;
			this.attributes = this.document.getEditor();
			this.defaultFormat = this.document.getDocument();
			if (this.attributes == null || this.defaultFormat == null) {
				return false;
			}
			this.tableModel = (AttrStyleManager) this.document.getStyleManager();
			this.context2 = this.attributes.getBinder();
			this.sheet = this.context2.getActiveSheet();
			this.docContext2 = this.context2.getAttrTable();
			// Counts of the 48 and 26 lists at the start. flushSession removes whatever was added
			// beyond them.
			this.currentRevision = this.defaultFormat.getFlags(48);
			this.currentAnnotation = this.defaultFormat.getFlags(26);
			if (BitFlags.tempDir == null) {
				BitFlags.init();
			}
			// The body goes to a temporary file first; it is copied behind the header afterwards.
			File bodyFile = BitFlags.resolveFile(BitFlags.tempDir, "body.rtf");
			DataStream bodyOut = BitFlags.openStream(bodyFile, "rw", this.context.options);
			this.rtfWriter = new RtfWriter(bodyOut, this.document, this.context2);
			this.buildColumnIndex(this.defaultFormat);
			this.bodyWriter = new ObjectSink(this.context, bodyOut, this, this.rtfWriter);
			this.writeDocument();
			bodyOut.flushStream();
			// When embedded, the output goes to a temporary stream instead of the target file.
			// rtfBytes still receives it.
			if (this.context.isEmbedded()) {
				this.outputFile = BitFlags.newDataStream();
			} else {
				this.outputFile = BitFlags.openStream(file, "rw", this.context.options);
			}
			this.rtfWriter.setOutput(this.outputFile);
			this.bodyWriter.setOutput(this.outputFile);
			// The header is produced only after the whole body pass, yet lands in front of the
			// body in the output.
			this.writeDocumentHeader();
			this.outputFile.flushBuffer();
			DataStream bodyIn = BitFlags.openStream(bodyFile, "r", this.context.options);
			if (this.bodyWriter.entries != null) {
				// Copy the body in chunks, writing each named run at its recorded offset.
				int prevOffset = 0;
				int offset = 0;
				int count = this.bodyWriter.entries.size();
				for (int idx = 0; idx < count; ++idx) {
					// Entries must be ascending body offsets, paired by index with names. An
					// offset not above the previous one copies nothing, so its run follows the
					// last one. With offsets 10 and 25 and a total of 40, this copies 10 bytes,
					// run 0, 15 bytes, run 1, then the last 15 bytes.
					offset = this.bodyWriter.entries.get(idx);
					if (offset > prevOffset) {
						DocumentFileKit.copyBytesChunk(bodyIn, this.outputFile, offset - prevOffset);
					}
					this.bodyWriter.writeNamedRun((String) this.bodyWriter.names.get(idx));
					prevOffset = offset;
				}
				// The tail after the last offset is copied only when the total read from the body
				// stream exceeds it.
				int total = bodyIn.readVarInt();
				if (offset < total) {
					DocumentFileKit.copyBytesChunk(bodyIn, this.outputFile, total - offset);
				}
			} else {
				DocumentFileKit.copyBytesChunk(bodyIn, this.outputFile, bodyIn.readVarInt());
			}
			bodyIn.closeStream();
			// The bytes are taken before the stream is flushed. getExportBytes returns null until
			// an export gets this far.
			this.rtfBytes = this.outputFile.toByteArray();
			this.outputFile.flushStream();
			return true;
		} catch (Exception ex) {
			ObjectLayouter.logException(ex);
			return false;
		}
	}

	@Override
	public void flushSession() {
		try {
			// One try covers all the clean-up, so an exception stops the releases that follow it.
			if (this.defaultFormat != null) {
				// Drop the entries added to the document during the export.
				int revCount = this.defaultFormat.getFlags(48);
				if (revCount > this.currentRevision) {
					int i1 = revCount - 1;
					while (i1 >= this.currentRevision) {
						this.defaultFormat.removeItem(48, i1--);
					}
				}
				revCount = this.defaultFormat.getFlags(26);
				if (revCount > this.currentAnnotation) {
					int i1 = revCount - 1;
					while (i1 >= this.currentAnnotation) {
						this.defaultFormat.removeItem(26, i1--);
					}
				}
			}
			if (this.columnIndexMap != null) {
				this.columnIndexMap.clear();
				this.columnIndexMap = null;
			}
			if (this.bufferedText != null) {
				this.bufferedText.clear();
				this.bufferedText = null;
			}
			this.docContext2 = null;
			this.filePath = null;
			this.outputFile = null;
			this.document = null;
			this.tableModel = null;
			// Removal runs from the last index down so earlier indices do not shift. With 3 at the
			// start and 5 now, items 4 and then 3 are removed.
			this.attributes = null;
			this.defaultFormat = null;
			this.context2 = null;
			this.sheet = null;
			this.sheetFlags = null;
			this.lastStyle = null;
			// resources, bufferedText and objectQueue are created only by the field initializers,
			// so they stay null after this call.
			this.resources = null;
			this.exportContext = null;
			this.fieldRanges = null;
			this.shapeNode = null;
			if (this.bodyWriter != null) {
				this.bodyWriter.close();
				this.bodyWriter = null;
			}
			if (this.rtfWriter != null) {
				this.rtfWriter.dispose();
				this.rtfWriter = null;
			}
			if (this.pendingFields != null) {
				this.pendingFields.clear();
				this.pendingFields = null;
			}
			if (this.fieldStarts != null) {
				this.fieldStarts.clear();
				this.fieldStarts = null;
			}
			if (this.fieldEnds != null) {
				this.fieldEnds.clear();
				this.fieldEnds = null;
			}
			this.currentField = null;
			if (this.bookmarkNames != null) {
				this.bookmarkNames.clear();
				this.bookmarkNames = null;
			}
			if (this.bookmarkIds != null) {
				this.bookmarkIds.clear();
				this.bookmarkIds = null;
			}
			if (this.bookmarkStarts != null) {
				this.bookmarkStarts.clear();
				this.bookmarkStarts = null;
			}
			if (this.bookmarkEnds != null) {
				this.bookmarkEnds.clear();
				this.bookmarkEnds = null;
			}
			if (this.bookmarkTable != null) {
				this.bookmarkTable.clear();
				this.bookmarkTable = null;
			}
			if (this.commentAuthors != null) {
				this.commentAuthors.clear();
				this.commentAuthors = null;
			}
			if (this.commentInitials != null) {
				this.commentInitials.clear();
				this.commentInitials = null;
			}
			if (this.commentTexts != null) {
				this.commentTexts.clear();
				this.commentTexts = null;
			}
			if (this.commentOffsets != null) {
				this.commentOffsets.clear();
				this.commentOffsets = null;
			}
			if (this.footnotes != null) {
				this.footnotes.clear();
				this.footnotes = null;
			}
			if (this.endnotes != null) {
				this.endnotes.clear();
				this.endnotes = null;
			}
			if (this.headers != null) {
				this.headers.clear();
				this.headers = null;
			}
			if (this.footers != null) {
				this.footers.clear();
				this.footers = null;
			}
			if (this.shapes != null) {
				this.shapes.clear();
				this.shapes = null;
			}
			if (this.pictures != null) {
				this.pictures.clear();
				this.pictures = null;
			}
			if (this.listTables != null) {
				this.listTables.clear();
				this.listTables = null;
			}
			if (this.listOverrides != null) {
				this.listOverrides.clear();
				this.listOverrides = null;
			}
			if (this.tableRows != null) {
				this.tableRows.clear();
				this.tableRows = null;
			}
			if (this.tableCells != null) {
				this.tableCells.clear();
				this.tableCells = null;
			}
			this.shapeContext = null;
			if (this.objectQueue != null) {
				this.objectQueue.clear();
				this.objectQueue = null;
			}
			this.startPositions = null;
			this.startFlags = null;
			this.endPositions = null;
			this.endFlags = null;
			if (this.breakPositions != null) {
				this.breakPositions.clear();
				this.breakPositions = null;
			}
			if (this.pendingObjects != null) {
				this.pendingObjects.clear();
				this.pendingObjects = null;
			}
			this.solidObjects = null;
			this.styleNames = null;
			this.styleIds = null;
			if (this.styleTable != null) {
				this.styleTable.clear();
				this.styleTable = null;
			}
			if (this.paragraphStyleIds != null) {
				this.paragraphStyleIds.clear();
				this.paragraphStyleIds = null;
			}
			if (this.linkedStyleMap != null) {
				this.linkedStyleMap.clear();
				this.linkedStyleMap = null;
			}
			if (this.lockedStyleIds != null) {
				this.lockedStyleIds.release();
				this.lockedStyleIds = null;
			}
		} catch (Exception e1) {
			ObjectLayouter.logException(e1);
		}
	}

	private void writeDocumentHeader() {
		this.writeRtfPrologue();
		this.rtfWriter.writeFontTable();
		this.rtfWriter.writeColorTable();
		this.writeStyleSheet();
	}

	private void writeRtfPrologue() {
		this.rtfWriter.beginGroup();
		this.rtfWriter.writeControlValue("rtf", 1);
		this.rtfWriter.writeControlValue("eiortf", 1);
		this.rtfWriter.writeControlWord("ansi");
		// Code page 936, default language 1033 (English, US) and far-east default language 2052
		// (Chinese, PRC).
		this.rtfWriter.writeControlValue("ansicpg", 936);
		this.rtfWriter.writeControlValue("uc", 1);
		this.rtfWriter.writeControlValue("deff", 0);
		String[] fonts = (String[]) this.context2.getSection(600001).getValue(17, 1);
		// Only an array with at least four entries is used. Its slots map in order to the
		// double-byte, low-ANSI, high-ANSI and complex-script default fonts, and null slots are
		// left out.
		if (fonts != null && fonts.length >= 4) {
			if (fonts[0] != null) {
				this.rtfWriter.writeControlValue("stshfdbch", this.rtfWriter.lookupFontCode(fonts[0]));
			}
			if (fonts[1] != null) {
				this.rtfWriter.writeControlValue("stshfloch", this.rtfWriter.lookupFontCode(fonts[1]));
			}
			if (fonts[2] != null) {
				this.rtfWriter.writeControlValue("stshfhich", this.rtfWriter.lookupFontCode(fonts[2]));
			}
			if (fonts[3] != null) {
				this.rtfWriter.writeControlValue("stshfbi", this.rtfWriter.lookupFontCode(fonts[3]));
			}
		}
		this.rtfWriter.writeControlValue("deflang", 1033);
		this.rtfWriter.writeControlValue("deflangfe", 2052);
	}

	private void buildStyleTable() {
		this.styleNames = (String[]) this.defaultFormat.getAt(50, 0);
		this.styleIds = (int[]) this.attributes.getAt(19, 4);
		int idCount = this.styleIds.length;
		int nameCount = this.styleNames.length;
		for (int idx = 0; idx < idCount; ++idx) {
			// styleCount ends as the largest id below the name count, plus one. Ids without a name
			// are ignored. Ids 0, 3 and 7 with 5 names give 4.
			if (this.styleIds[idx] >= nameCount || this.styleCount >= this.styleIds[idx]) {
				continue;
			}
			this.styleCount = this.styleIds[idx];
		}
		// Capacity is about four thirds of the count plus one: a count of 4 gives 16 / 3 + 1 = 6.
		int capacity = ((this.styleCount += 1) << 2) / 3 + 1;
		this.styleTable = new IntObjectTable(capacity);
		this.styleNumberMap = new IntObjectTable(capacity);
		this.paragraphStyleIds = new IntList();
		this.linkedStyleMap = new IntObjectTable(capacity);
		byte[] visited = new byte[this.styleCount];
		// Styles are collected in ascending id order, which fixes the numbers handed out from 15.
		// Duplicate ids are absorbed by the visited mark.
		for (int styleIdx = 0; styleIdx < this.styleCount; ++styleIdx) {
			for (int idIdx = 0; idIdx < idCount; ++idIdx) {
				if (styleIdx != this.styleIds[idIdx]) {
					continue;
				}
				this.collectStyle(styleIdx, visited);
			}
		}
	}

	private void collectStyle(int styleId, byte[] visited) {
		// The visited mark stops cycles in basedOn chains. It is set before the null check, so a
		// style without records is tried only once and gets no table entry or number.
		if (visited[styleId] > 0) {
			return;
		}
		visited[styleId] = (byte) 1;
		short[] sprms = (short[]) this.defaultFormat.getAt(50, styleId + 2);
		if (sprms == null) {
			return;
		}
		AttributeSet2 attrs = new AttributeSet2(sprms);
		this.styleTable.put(styleId, attrs);
		// Built-in styles up to 10 keep their index; the others are numbered from 15 on.
		int order;
		if (styleId <= 10) {
			order = styleId;
		} else {
			// A style gets its number before its parent is reached. If 12 is based on 20, 12
			// becomes 15 and 20 becomes 16.
			this.nextStyleNumber = (order = this.nextStyleNumber) + 1;
		}
		this.styleNumberMap.put(styleId, order);
		if (styleId == 0) {
			this.rtfWriter.defaultAttrs = attrs;
			// Example: size 10, scale 1 and an attribute of 50 give 10 + 2 * 50 / 100 = 11.
			this.rtfWriter.baseFontSize = this.tableModel.getFontSize(attrs) * this.tableModel.getFontScale(attrs)
					+ 2 * this.tableModel.getAttrValueOf(attrs, -293) / 100.0F;
		} else if ((this.styleNames[styleId].charAt(0) - 48) % 2 != 0) {
			this.paragraphStyleIds.add(styleId);
		}
		int basedOn = this.tableModel.getStyleIndex(attrs);
		// A style based on itself is given the no-parent value 4095.
		if (basedOn == styleId) {
			basedOn = 4095;
		}
		if (basedOn > -1 && basedOn < this.styleCount && visited[basedOn] == 0) {
			this.collectStyle(basedOn, visited);
		}
	}

	private void writeLatentStyles() {
		int[] ids = this.tableModel.getLatentStyleIds(this.document);
		// ids[0] is read before the length, so a non-null array needs at least one element.
		if (ids == null || ids[0] <= 0) {
			return;
		}
		this.lockedStyleIds = new IntList();
		IntList latent = new IntList();
		int length = ids.length;
		for (int i1 = 0; i1 < length; ++i1) {
			// Ids already in the style table become locked. writeStyle reads this list for
			// \slocked, so this must run before the style sheet is written.
			if (this.styleTable.containsKey(ids[i1])) {
				this.lockedStyleIds.add(ids[i1]);
				continue;
			}
			latent.add(ids[i1]);
		}
		int count = latent.size();
		if (count <= 0) {
			return;
		}
		this.rtfWriter.beginGroup();
		this.rtfWriter.writeControlWord("*");
		this.rtfWriter.writeControlWord("latentstyles");
		// The count is taken before entries whose style code falls outside 0..332 are skipped
		// below.
		this.rtfWriter.writeControlValue("lsdstimax", count);
		this.rtfWriter.beginGroup();
		this.rtfWriter.writeControlWord("lsdlockedexcept");
		for (int i1 = 0; i1 < count; ++i1) {
			int id = latent.get(i1);
			short[] sprms = (short[]) this.defaultFormat.getAt(50, id + 2);
			int styleCode = this.tableModel.getStyleCode(sprms);
			if (styleCode < 0 || styleCode >= 333) {
				continue;
			}
			String name = this.styleNames[id].substring(1);
			this.rtfWriter.writeText(NameUtils.getStyleName(styleCode, name));
			this.rtfWriter.writeRaw(";");
		}
		this.rtfWriter.endGroup();
		this.rtfWriter.endGroup();
		this.rtfWriter.finishDocument();
	}

	private void writeStyleSheet() {
		this.rtfWriter.beginGroup();
		this.rtfWriter.writeControlWord("stylesheet");
		// Only styles collected by buildStyleTable are written, so it must run first. Output
		// follows the order of the table keys.
		int[] keys = this.styleTable.keys();
		for (int id : keys) {
			this.writeStyle(id);
		}
		this.rtfWriter.endGroup();
		this.rtfWriter.finishDocument();
	}

	private void writeStyle(int styleId) {
		// The catch is per style: a failing style is logged and the rest are still written.
		try {
			CellRef cellRef = (CellRef) this.styleTable.get(styleId);
			short[] sprms = cellRef.toRecords(this.document);
			int displayId = styleId;
			Integer mapped = (Integer) this.styleNumberMap.get(styleId);
			if (mapped != null) {
				displayId = mapped;
			}
			// The first character of a style name holds its type; odd types are paragraph styles.
			int type = this.styleNames[styleId].charAt(0) - 48;
			boolean isPara = type % 2 != 0;
			int basedOn = this.tableModel.getStyleIndex(cellRef);
			short[] parentSprms = null;
			if (basedOn == styleId) {
				basedOn = 4095;
			}
			int basedOnId = basedOn;
			// A parent outside the collected range becomes 4095. No \sbasedon is written and no
			// parent records are merged.
			if (basedOn > -1 && basedOn < this.styleCount) {
				Integer mappedBase = (Integer) this.styleNumberMap.get(basedOn);
				if (mappedBase != null) {
					basedOnId = mappedBase;
				}
				parentSprms = this.tableModel.getStyleRecords(basedOn);
			} else {
				basedOn = 4095;
				basedOnId = basedOn;
			}
			int nextIdx = this.tableModel.getNextStyleIndex(cellRef);
			// A next style outside the collected range falls back to the style itself.
			if (nextIdx < 0 || nextIdx >= this.styleCount) {
				nextIdx = styleId;
			}
			Integer mappedNext = (Integer) this.styleNumberMap.get(nextIdx);
			if (mappedNext != null) {
				nextIdx = mappedNext;
			}
			int styleCode = this.tableModel.getStyleCode(sprms);
			String name = this.styleNames[styleId].substring(1);
			if (styleCode >= 0 && styleCode < 333) {
				name = NameUtils.getStyleName(styleCode, name);
			}
			boolean locked = false;
			if (this.lockedStyleIds != null && this.lockedStyleIds.contains(styleId)) {
				locked = true;
			}
			this.rtfWriter.beginGroup();
			if (isPara) {
				// The style numbered 0 gets no \s control, since RTF takes s0 as the default.
				if (displayId != 0) {
					this.rtfWriter.writeControlValue("s", displayId);
				}
				this.rtfWriter.writeStyleBase(cellRef, true, false);
				this.rtfWriter.writeStyleProps(cellRef);
				if (basedOnId < 4095) {
					this.rtfWriter.writeControlValue("sbasedon", basedOnId);
				}
				this.rtfWriter.writeControlValue("snext", nextIdx);
				int linkId = -1;
				Integer linkMapped = (Integer) this.linkedStyleMap.get(styleId);
				if (linkMapped != null) {
					linkId = linkMapped;
				}
				// A positive link writes \slink here and a companion character style group right
				// after this one.
				if (linkId > 0) {
					this.rtfWriter.writeControlValue("slink", linkId);
				}
				if (type == 3) {
					this.rtfWriter.writeControlWord("sautoupd");
				}
				if (locked) {
					this.rtfWriter.writeControlWord("slocked");
				}
				this.rtfWriter.writeText(name);
				this.rtfWriter.writeRaw(";");
				this.rtfWriter.endGroup();
				if (linkId > 0) {
					// Linked character style of the paragraph style.
					this.rtfWriter.beginGroup();
					this.rtfWriter.writeControlWord("*");
					this.rtfWriter.writeControlValue("cs", linkId);
					this.rtfWriter.writeControlWord("additive");
					if (parentSprms != null) {
						short[] merged = SprmUtil.merge(parentSprms, sprms);
						this.rtfWriter.writeSprms(merged);
					} else {
						this.rtfWriter.writeSprms(sprms);
					}
					Integer charMapped = (Integer) this.linkedStyleMap.get(basedOn);
					int charBasedOn;
					if (charMapped != null) {
						charBasedOn = charMapped;
					} else {
						// When the parent has no linked character style, the companion is based on
						// character style 10.
						charBasedOn = 10;
					}
					if (charBasedOn < 4095) {
						this.rtfWriter.writeControlValue("sbasedon", charBasedOn);
					}
					this.rtfWriter.writeControlValue("slink", displayId);
					if (type == 3) {
						this.rtfWriter.writeControlWord("sautoupd");
					}
					if (locked) {
						this.rtfWriter.writeControlWord("slocked");
					}
					// The companion takes the paragraph name plus " Char" and repeats its
					// \sautoupd and \slocked marks.
					this.rtfWriter.writeText(name + " Char");
					this.rtfWriter.writeRaw(";");
					this.rtfWriter.endGroup();
				}
			} else {
				this.rtfWriter.writeControlWord("*");
				this.rtfWriter.writeControlValue("cs", displayId);
				this.rtfWriter.writeControlWord("additive");
				// The character style numbered 10 is written without properties.
				if (displayId != 10) {
					if (parentSprms != null) {
						short[] merged = SprmUtil.merge(parentSprms, sprms);
						this.rtfWriter.writeSprms(merged);
					} else {
						this.rtfWriter.writeSprms(sprms);
					}
				}
				if (basedOnId < 4095) {
					this.rtfWriter.writeControlValue("sbasedon", basedOnId);
				}
				// Character styles auto-update on type 2, paragraph styles on type 3.
				if (type == 2) {
					this.rtfWriter.writeControlWord("sautoupd");
				}
				if (locked) {
					this.rtfWriter.writeControlWord("slocked");
				}
				this.rtfWriter.writeText(name);
				this.rtfWriter.writeRaw(";");
				this.rtfWriter.endGroup();
			}
		} catch (Exception e1) {
			ObjectLayouter.logException(e1);
		}
	}

	private void writeRevisionTable() {
		String[] revisions = (String[]) this.attributes.getAt(19, 0);
		String[] table;
		if (revisions == null) {
			// Index 0 is always "Unknown", so the stored entry at i is written at i + 1. Null
			// entries are left out.
			table = new String[] { "Unknown" };
		} else {
			String[] copy = revisions.clone();
			int length = copy.length;
			table = new String[length + 1];
			table[0] = "Unknown";
			System.arraycopy(copy, 0, table, 1, length);
		}
		int length = table.length;
		this.rtfWriter.beginGroup();
		this.rtfWriter.writeControlWord("*");
		this.rtfWriter.writeControlWord("revtbl");
		for (int i1 = 0; i1 < length; ++i1) {
			if (table[i1] == null) {
				continue;
			}
			this.rtfWriter.beginGroup();
			this.rtfWriter.writeText(table[i1]);
			this.rtfWriter.writeRaw(";");
			this.rtfWriter.endGroup();
		}
		this.rtfWriter.endGroup();
	}

	private void writeInfo() {
		if (this.context2 == null) {
			return;
		}
		ConfigStore.prepareProps(this.context2);
		this.rtfWriter.beginGroup();
		this.rtfWriter.writeControlWord("info");
		String title = DocumentPropertyUtils.getTitle(this.context2);
		this.rtfWriter.writeStringProp("title", title);
		String subject = DocumentPropertyUtils.getSubject(this.context2);
		this.rtfWriter.writeStringProp("subject", subject);
		String author = DocumentPropertyUtils.getAuthor(this.context2);
		this.rtfWriter.writeStringProp("author", author);
		String keywords = DocumentPropertyUtils.getKeywords(this.context2);
		this.rtfWriter.writeStringProp("keywords", keywords);
		String comments = DocumentPropertyUtils.getComments(this.context2);
		this.rtfWriter.writeStringProp("doccomm", comments);
		String operator = DocumentPropertyUtils.getLastAuthor(this.context2);
		this.rtfWriter.writeStringProp("operator", operator);
		this.rtfWriter.writeDateProp("creatim", DocumentPropertyUtils.getCreated(this.context2));
		this.rtfWriter.writeDateProp("revtim", DocumentPropertyUtils.getModified(this.context2));
		this.rtfWriter.writeDateProp("printim", DocumentPropertyUtils.getPrintTime(this.context2));
		this.rtfWriter.writeIntProp("version", 1);
		// The cast binds before the division: 125.9 becomes 125, and 125 / 60 writes 2.
		this.rtfWriter.writeIntProp("edmins", (int) DocumentPropertyUtils.getEditTime(this.context2) / 60);
		String manager = DocumentPropertyUtils.getManager(this.context2);
		this.rtfWriter.writeTextProp("manager", manager);
		String company = DocumentPropertyUtils.getCompany(this.context2);
		this.rtfWriter.writeTextProp("company", company);
		String category = DocumentPropertyUtils.getCategory(this.context2);
		this.rtfWriter.writeTextProp("category", category);
		this.rtfWriter.hasPassword = this.tableModel.isPasswordProtected(this.document);
		this.rtfWriter.passwordIterations = this.tableModel.getHashCount(this.document);
		// The hash is written when the document is password protected or has a positive hash
		// count.
		if (this.rtfWriter.hasPassword || this.rtfWriter.passwordIterations > 0) {
			String passwordData = BorderUtil.getPasswordData(this.document);
			// Password data that is valid hex is hashed anew. Otherwise the stored salt and hash
			// are reused, but only when the size is positive and both are hex.
			if (ColorParser.isValidHex(passwordData)) {
				// Hash the password with a fresh salt and write the hash blob as hex.
				byte[] salt = new SaltGenerator().nextSalt();
				int iterations = 100000;
				byte[] hash = BitFlags.hashPassword(salt, passwordData, iterations);
				if (hash != null) {
					// The data blocks start at offset 40, hash first and salt second, and size
					// counts both. With a 16-byte salt and a 32-byte hash, size is 88, the hash
					// starts at 40 and the salt at 72.
					int size = 40 + salt.length + hash.length;
					StringBuffer buffer = new StringBuffer(size);
					buffer.append("02000000");
					writeHex8(buffer, size);
					writeHex8(buffer, 1);
					writeHex8(buffer, 32772);
					writeHex8(buffer, iterations);
					writeHex8(buffer, hash.length);
					writeHex8(buffer, salt.length);
					writeHex8(buffer, 40);
					writeHex8(buffer, 40 + hash.length);
					buffer.append("00000000");
					int length = hash.length;
					for (int idx = 0; idx < length; ++idx) {
						// The shift sign-extends a negative byte, but & 15 keeps only the nibble:
						// for (byte) 0xFF, -1 >> 4 is -1 and & 15 gives 15, so "FF" is written.
						buffer.append(BorderKeywords.HEX_DIGITS[hash[idx] >> 4 & 15]);
						buffer.append(BorderKeywords.HEX_DIGITS[hash[idx] & 15]);
					}
					int length1 = salt.length;
					for (int idx = 0; idx < length1; ++idx) {
						buffer.append(BorderKeywords.HEX_DIGITS[salt[idx] >> 4 & 15]);
						buffer.append(BorderKeywords.HEX_DIGITS[salt[idx] & 15]);
					}
					this.rtfWriter.writeTextProp("passwordhash", buffer.toString());
				}
			} else {
				// Reuse the hash already stored in the document.
				int hashSize = this.tableModel.getHashSize(this.document);
				String saltText = this.tableModel.getHashSalt(this.document);
				String hashText = this.tableModel.getHashValue(this.document);
				if (hashSize > 0 && ColorParser.isValidHex(saltText) && ColorParser.isValidHex(hashText)) {
					try {
						byte[] salt = BitFlags.decodeHex(saltText);
						byte[] hash = BitFlags.decodeHex(hashText);
						// This branch writes the salt block first and the hash block second, so
						// the length fields and the second offset (40 plus salt length) follow
						// that order. The fourth field holds the stored hash size rather than a
						// fixed count.
						int size = 40 + hash.length + salt.length;
						StringBuffer buffer = new StringBuffer(size);
						buffer.append("02000000");
						writeHex8(buffer, size);
						writeHex8(buffer, 1);
						writeHex8(buffer, 32772);
						writeHex8(buffer, hashSize);
						writeHex8(buffer, salt.length);
						writeHex8(buffer, hash.length);
						writeHex8(buffer, 40);
						writeHex8(buffer, 40 + salt.length);
						buffer.append("00000000");
						int length = salt.length;
						for (int idx = 0; idx < length; ++idx) {
							buffer.append(BorderKeywords.HEX_DIGITS[salt[idx] >> 4 & 15]);
							buffer.append(BorderKeywords.HEX_DIGITS[salt[idx] & 15]);
						}
						int length1 = hash.length;
						for (int idx = 0; idx < length1; ++idx) {
							buffer.append(BorderKeywords.HEX_DIGITS[hash[idx] >> 4 & 15]);
							buffer.append(BorderKeywords.HEX_DIGITS[hash[idx] & 15]);
						}
						this.rtfWriter.writeTextProp("passwordhash", buffer.toString());
					} catch (Exception ex) {
						// A stored hash that cannot be decoded is left out.
					}
				}
			}
		}
		this.rtfWriter.endGroup();
		this.rtfWriter.finishDocument();
	}

    /** 单元格样式查询 */
    private SheetFlags docContext;

    /** 记录输出过程中是否在输出脚注或尾注 */
    private boolean inFootnote;

    /** 当前是否正在输出最后一段,此时去掉段落结束符 */
    private boolean atLastParagraph;

    private String[] fontNames;

    private int[] fontIds;

    private int noteCount;

    private IntObjectTable noteTable;

    /** 下一个可分配的样式编号 */
    private int defaultPadding = 15;

	// --- range fields -------------------------------------------------------

	private IntObjectTable cellSource;

    private ParaEntry noteSeen;

    private IntObjectTable cellStyleIndex;

    private ParaEntry columnState;

    private ResourceMap styleLookup = new ResourceMap();

    private boolean hasStyles;

    private ParaEntry charStyles;

    private ParaEntry listStyles;

	/** Number of open fields. */
	private int fieldDepth2;

	/** Open fields, innermost last. */
	private Vector fieldStack;

	/** Marker positions of all fields. */
	private Vector fieldPositions;

    private ParaEntry pendingRuns;

    private Vector linkStarts;

	/** True while bookmarks remain in the current range. */
	private boolean hasBookmarks;

	/** Bookmark ends in the current range. */
	private Vector endSnapshot;

    private Vector fields;

	/** Unwritten bookmark starts in the current range. */
	private Vector bookmarkList;

	/** Text pieces written by writeBookmarkList. */
	private Vector bookmarkList2;

    private boolean hasOle;

    /** 当前正在输出的超链接 */
    private BorderState colorTable;

    private boolean bookmarkClosed;

    private boolean hasMacros;

    private boolean hasCharts;

    private boolean active;

    private boolean[] annotationStartDone;

    private long[] annotationEnds;

    private Vector orderedStyles;

    private boolean hasEmbeddedObjects;

    /** 是否已输出页眉 */
    private boolean headerWritten;

    /** 是否已输出页脚 */
    private boolean footerWritten;

    /** 标记是否正在输出脚注或尾注主体 */
    protected boolean exportDone;

    /** 正文导出已开始 */
    private boolean exported;

    /**
     * Writes the int as eight hex digits, lowest byte first, with the high nibble before the low
     * nibble inside each byte. For example, 0x12345678 becomes "78563412".
     */
    private static void writeHex8(StringBuffer hex, int n) {
        hex.append(BorderKeywords.HEX_DIGITS[n >> 4 & 0xf]);
        hex.append(BorderKeywords.HEX_DIGITS[n & 0xf]);
        hex.append(BorderKeywords.HEX_DIGITS[n >> 12 & 0xf]);
        hex.append(BorderKeywords.HEX_DIGITS[n >> 8 & 0xf]);
        hex.append(BorderKeywords.HEX_DIGITS[n >> 20 & 0xf]);
        hex.append(BorderKeywords.HEX_DIGITS[n >> 16 & 0xf]);
        hex.append(BorderKeywords.HEX_DIGITS[n >> 28 & 0xf]);
        hex.append(BorderKeywords.HEX_DIGITS[n >> 24 & 0xf]);
    }

    private void writeUserProps() {
        if (context2 == null) {
            return;
        }
        String[] propNames = context2.getUserPropertyNames();
        if (propNames == null || propNames.length <= 0) {
            return;
        }
        rtfWriter.beginGroup();
        rtfWriter.writeKeyword("*");
        rtfWriter.writeKeyword("userprops");
        for (int i = 0, len = propNames.length; i < len; ++i) {
            String name = propNames[i];
            rtfWriter.writeKeywordText("propname", name);
            // Each property's type and value are stored under name + ".type" and name + ".value".
            String type = (String) context2.getCustomProperty(name.concat(".type"));
            String value = (String) context2.getCustomProperty(name.concat(".value"));

            // \proptype is omitted when the type is missing or typeNames has fewer than four
            // entries. \staticval is still written whenever a value exists.
            if (type != null && CustomPropertyTypes.typeNames != null
                    && CustomPropertyTypes.typeNames.length >= 4) {
                int propType;
                if (type.equalsIgnoreCase(CustomPropertyTypes.typeNames[1])) {
                    propType = 64;
                } else if (type.equalsIgnoreCase(CustomPropertyTypes.typeNames[2])) {
                    propType = 5;
                } else if (type.equalsIgnoreCase(CustomPropertyTypes.typeNames[3])
                        && CustomPropertyTypes.booleanNames != null
                        && CustomPropertyTypes.booleanNames.length > 1) {
                    propType = 11;
                    // The value becomes "1" only when it matches booleanNames[0] ignoring case.
                    // Anything else, null included, becomes "0".
                    if (CustomPropertyTypes.booleanNames[0].equalsIgnoreCase(value)) {
                        value = "1";
                    } else {
                        value = "0";
                    }
                } else {
                    // Any other type is written as 30, including typeNames[0] and a boolean type
                    // when booleanNames has fewer than two entries.
                    propType = 30;
                }
                rtfWriter.writeKeywordValue("proptype", propType);
            }
            if (value != null) {
                rtfWriter.writeKeywordText("staticval", value);
            }
        }
        rtfWriter.endGroup();
        rtfWriter.writeLineBreak();
    }

    /**
     * 输出文档
     */
    private void writeDocument() {
        buildStyleTable();
        writePictureList();
        writeRevisionTable();
        writeInfo();
        writeUserProps();
        initBookmarks();
        loadOleLinks();
        initHyperLinks();
        collectAnnotations();
        checkSectionBreak();

        // Set only after the tables, info and collection passes are done, and cleared only after
        // the document group is closed.
        rtfWriter.exporting = true;

        // 遍历所有节
        Object[] sections = attributes.getAllAsArray(101);
        // Collects fields over positions 0 up to 1L << 60 (1152921504606846976) before any section
        // is written. Headers, footers and notes call it again with their own bounds.
        collectFieldRange(0L, 1152921504606846976L);

        int sn = document.getSectionCount();
        // The loop stops at the first null section entry even if getSectionCount reports more, so
        // sections must hold at least sn entries.
        for (int i = 0; i < sn; i++) {
            // 掠过非节属性
            if (sections[i] == null)
                break;

            // 输出第一节时,同时输出公用属性
            if (i == 0) {
                // Document-wide properties, annotations and the note separators have to come
                // before the first section's content, so they are written only on the first pass.
                rtfWriter.writeDocumentProperties((TextRun) sections[i], context);
                int annoCount = document.getEditor().getAnnotationCount(document);

                if (annoCount > 0)
                    bodyWriter.writeAnnotations(defaultFormat, annoCount);
                // Separators are written only when the writer counted at least one footnote or
                // endnote.
                if (rtfWriter.footnoteCount > 0
                        || rtfWriter.endnoteCount > 0)
                    writeFootnoteSeparators();
            }

            // 节
            writeSection(i, (RowSpanElement) sections[i]);
        }

        // A hyperlink field still open after the last section is closed before the latent styles
        // and the final group end, so the groups nest correctly.
        if (hasOle) {
            hasOle = false;
            colorTable = null;
            writeFieldEnd();
        }
        writeLatentStyles();

        rtfWriter.endGroup();

        rtfWriter.exporting = false;
    }

    /**
     * 输出节
     *
     * @param i  当前处理的节属性的索引
     * @param sectionProps  节属性对象
     */
    private void writeSection(int i, RowSpanElement sectionProps) {
        // 输出节属性
        rtfWriter.writeSectionProperties(sectionProps, i);

        // 保存状态
        saveOrRestoreState(true);

        // 输出页眉、页脚
        writeHeaderFooters(i * 3, i == 0);

        // 恢复状态
        saveOrRestoreState(false);

        // 收集节范围内的书签
        collectBookmarksInRange(sectionProps.getStartPosition(document),
                sectionProps.getEndPosition(document));

        // 输出节内容
        writeRange(sectionProps, true);
    }

    /**
     * 输出属性对象范围内的所有段落
     *
     * @param sectionProps 属性对象
     * @param first 为true时使用主属性表,否则使用默认属性表
     */
    private void writeRange(RowSpanElement sectionProps, boolean first) {
        int startRow = sectionProps.getStartRow(document);
        int endRow = sectionProps.getEndRow(document);

        for (int i = startRow; i < endRow; i++) {
            // 输出脚注或尾注的内容时,标记最后一段
            if ((inFootnote || bookmarkClosed)
                    && i == endRow - 1)
                atLastParagraph = true;

            if (first)
                writeRunGroup(attributes.getAllAsArray(i), attributes
                        .getFlags(i), false);
            else
                writeRunGroup(defaultFormat.getAllAsArray(i), defaultFormat
                        .getFlags(i), false);

        }

        // 清除最后一段标记
        if (inFootnote || bookmarkClosed)
            atLastParagraph = false;

        // 清除复用标记
        this.lastStyle = null;
    }

    /**
     * 输出节内的所有页眉页脚
     *
     * @param j 当前处理的节属性的索引值乘以3
     * @param e 是否为第一节
     */
    private void writeHeaderFooters(int j, boolean e) {
        // 无页眉页脚时不输出
        if (CellLookup.getValueAt(attributes, 102, 0) == null)
            return;

        Object hdr = null, ftr = null;
        // Each section owns slots j, j+1 and j+2 in table 102 (headers) and table 103 (footers).
        // With odd/even pages, slot j goes out as type 1 or 5, and slot j+1 as type 0 or 4.
        // Otherwise only slot j+1 is used, as type 2 or 6. Slot j+2 is always written, as type 3
        // or 7. Types 0 to 3 are headers and 4 to 7 are footers.
        if (tableModel.hasOddEvenHeaders(document)) // 奇偶不同页眉页脚
        {
            // 偶数页和奇数页页眉
            hdr = attributes.getAt(102, j);
            writeHeaderFooter((RowSpanElement) hdr, 1, e);
            hdr = attributes.getAt(102, j + 1);
            writeHeaderFooter((RowSpanElement) hdr, 0, e);

            // 偶数页和奇数页页脚
            ftr = attributes.getAt(103, j);
            writeHeaderFooter((RowSpanElement) ftr, 5, e);
            ftr = attributes.getAt(103, j + 1);
            writeHeaderFooter((RowSpanElement) ftr, 4, e);
        } else // 奇偶相同页眉页脚
        {
            // 页眉
            hdr = attributes.getAt(102, j + 1);
            writeHeaderFooter((RowSpanElement) hdr, 2, e);

            // 页脚
            ftr = attributes.getAt(103, j + 1);
            writeHeaderFooter((RowSpanElement) ftr, 6, e);
        }

        // 首页页眉
        hdr = attributes.getAt(102, j + 2);
        writeHeaderFooter((RowSpanElement) hdr, 3, e);

        // 首页页脚
        ftr = attributes.getAt(103, j + 2);
        writeHeaderFooter((RowSpanElement) ftr, 7, e);
    }

    /**
     * 输出页眉页脚
     * @param header 页眉页脚属性
     * @param hfType 页眉页脚类型
     * @param isBody 是否为第一节
     */
    private void writeHeaderFooter(RowSpanElement header, int hfType,
            boolean isBody) {
        if (header == null)
            return;

        // In the first section, a header or footer spanning one position is skipped without
        // content. An empty group of its type is still written if a header (types 0 to 3) or
        // footer (types 4 to 7) was written before.
        if (isBody && header.getSpanLength(document) == 1L) {
            if ((headerWritten && hfType <= 3) || (footerWritten && hfType > 3)) {
                rtfWriter.beginGroup();
                rtfWriter.writeHeaderFooterKeyword(hfType);
                rtfWriter.endGroup();
            }
            return;
        }

        // 提取页眉页脚中的域和书签
        collectFieldRange(header.getStartPosition(document), header
                .getEndPosition(document));
        collectBookmarksInRange(header.getStartPosition(document), header
                .getEndPosition(document));

        rtfWriter.beginGroup();
        rtfWriter.writeHeaderFooterKeyword(hfType);
        writeRange(header, true);
        rtfWriter.endGroup();

        // These marks last for the whole export; they are only ever set here.
        if (hfType <= 3)
            headerWritten = true;
        else
            footerWritten = true;
    }

    /**
     * 输出一组属性
     * @param props 组属性
     * @param num 属性个数
     * @param isBody 是否为主部分
     */
    private void writeRunGroup(Object[] props, int num, boolean isBody) {
        // 掠过无效内容
        if (props[0] == null)
            return;

        // 当为表行属性时,输出表行,不需要输出段落属性
        if (TableHelper.isTableRow((TextRun) props[0], document)) {
            // 清除复用的段落属性
            lastStyle = null;
            writeTableRow(props);
        } else {
            FtRangeAttr range = (FtRangeAttr) props[0];
            rtfWriter.paragraphRun = (TextRun) props[1];
            rtfWriter.charOffset = 0;
            rtfWriter.lastFontIndex = -1;

            // hasStyles stays true for the whole paragraph while a hyperlink field is open or
            // fieldDepth is positive. It is cleared once the paragraph's runs are written.
            if (hasOle || fieldDepth > 0) {
                hasStyles = true;
            }

            // 输出段落属性
            if (lastStyle == null || !sameStyle(lastStyle, range)) {
                writeParagraphProps(range.getCellRef(), false, isBody);
            }

            lastStyle = range;

            // 输出文字属性
            long pos = range.getStartPosition(document);
            boolean saveFlag = rtfWriter.paragraphEnd;
            rtfWriter.paragraphEnd = false;
            // Only the last text leaf sees the saved paragraphEnd flag, and earlier leaves run
            // with it cleared. The loop stops at the first null entry, which then counts as the
            // end.
            for (int i = 1; i < num; i++) {
                // 掠过非文字属性
                if (props[i] == null)
                    break;

                // 最后一个文字属性时恢复标记
                if (i == num - 1 || props[i + 1] == null)
                    rtfWriter.paragraphEnd = saveFlag;

                TextLeaf leaf = (TextLeaf) props[i];
                String text = leaf.getText();
                writeRunSegment(leaf, pos, text);

                // 计算下一次输出的起始坐标
                pos += text.length();
            }

            hasStyles = false;
        }
    }

    /**
     * 测试两个属性的段落属性是否相同
     * @param former 属性
     * @param latter 属性
     * @return 如果前后属性相同,则传回true
     */
    private boolean sameStyle(TextRun former, TextRun latter) {
        return former.getSubType() == latter.getSubType()
                && SprmUtil.sameSprms(former.getAttrs(), latter.getAttrs());
    }

    /**
     * 输出段落属性
     * @param t 属性对象
     * @param createTable 为true时不处理修订
     * @param b 是否为主部分
     */
    private void writeParagraphProps(CellRef t, boolean createTable,
            boolean b) {
        rtfWriter.paragraphAttrs = t;

        // 获取修订信息(如果是修订)
        int[] changed = null;
        if (!createTable) {
            changed = tableModel.getRevisions(t);

            // 获取旧属性(如果是修订)
            if (changed != null) {
                // For a revised paragraph, the original attributes replace the current ones in
                // paragraphAttrs, and the rest of this method writes those.
                if (t instanceof TextRun)
                    rtfWriter.paragraphAttrs = new AttributeSet2(
                            ((TextRun) t).getOriginalAttrs(document));
            }
        }

        rtfWriter.writeKeyword("pard");

        // 段落样式
        int ss = tableModel.getStyleIndex(rtfWriter.paragraphAttrs);
        // Index 0 writes no \s. A number mapped in cellSource replaces the index when present.
        if (ss > 0) {
            Integer entry = (Integer) this.cellSource.get(ss);
            if (entry != null)
                ss = entry.intValue();
            rtfWriter.writeKeywordValue("s", ss);
        }

        // 输出\intbl或\itapX
        if (rtfWriter.tableDepth > 0) {
            rtfWriter.writeKeyword("intbl");

            // \yts is written only inside a table, and only after lastFieldIndex has moved off -1.
            if (this.lastFieldIndex > -1)
                rtfWriter.writeKeywordValue("yts", this.lastFieldIndex);
        }
        // \itap is skipped only at depth 1, so outside tables it is written as 0.
        if (rtfWriter.tableDepth != 1)
            rtfWriter.writeKeywordValue("itap", rtfWriter.tableDepth);

        //输出段落属性
        rtfWriter.writeParagraphAttributes(rtfWriter.paragraphAttrs, createTable, b);

        // 输出段落修订
        if (!createTable && changed != null && changed[1] == 17) {
            // Only change kind 17 produces \prauth and \prdate. The author is written as
            // changed[0] + 1.
            int author = changed[0] + 1;
            int date = DocUtil
                    .toRtfDate(tableModel.getRevisionTime(changed, 0));
            rtfWriter.writeKeywordValue("prauth", author);
            rtfWriter.writeKeywordValue("prdate", date);

            // 获取段落原始属性
            int oldRunPos = SprmUtil.getValue(t.getSprms(), 16362);
            // The old properties come from docContext2 at the position given by sprm 16362.
            // Nothing is written when the sprm is absent or the stored shorts are empty.
            if (oldRunPos >= 0) {
                short[] op = docContext2.getAttrs(268435469, oldRunPos);
                if (op != null && op.length > 0) {
                    AttributeSet2 sp = new AttributeSet2(op);

                    // 输出原始段落
                    rtfWriter.beginGroup();
                    rtfWriter.writeKeyword("*");
                    rtfWriter.writeKeyword("oldpprops ");
                    rtfWriter.writeKeyword("pard");

                    ss = tableModel.getStyleIndex(sp);
                    if (ss > 0)
                        rtfWriter.writeKeywordValue("s", ss);

                    // 输出原始段落属性
                    rtfWriter.writeParagraphAttributes(sp, createTable, b);
                    rtfWriter.endGroup();
                }
            }
        }
    }

    /**
     * 输出字属性
     * @param w 字符属性
     */
    private void writeCharProps(CellRef w) {
        // 获取修订信息(如果是修订)
        int[] changed = tableModel.getRevisions(w);

        // 获取旧属性(如果是修订)
        CellRef pp = w;
        if (changed != null) {
            if (w instanceof TextRun)
                pp = new AttributeSet2(((TextRun) w).getOriginalAttrs(document));
        }

        // 输出字符样式
        if (SprmUtil.hasSprm(pp, -307, document)) {
            int cID = tableModel.getStyleIndex(pp);
            // Styles in noteSeen are renumbered on first use, and the result is cached in
            // cellStyleIndex. All other styles go through cellSource, the same mapping
            // writeParagraphProps uses for \s.
            if (this.noteSeen.contains(cID)) {
                Integer source = (Integer) this.cellStyleIndex.get(cID);
                if (source != null) {
                    cID = source.intValue();
                } else {
                    // 为依次链接到的样式分配新编号
                    CellRef copy = (CellRef) this.noteTable.get(cID);
                    // Walks the chain of styles linked from cID and gives each one a number from
                    // defaultPadding. The walk stops at an index that is not positive, is not
                    // below noteCount, points back to cID, or already has a number. This keeps a
                    // cycle of links from looping forever and keeps any index from being numbered
                    // twice.
                    while (copy != null && SprmUtil.hasSprm(copy, -307,
                            document)) {
                        int copyID = tableModel.getStyleIndex(copy);
                        if (copyID <= 0 || copyID >= this.noteCount ||
                                copyID == cID || this.cellStyleIndex.get(copyID) != null) {
                            break;
                        }
                        this.cellStyleIndex.put(copyID, this.defaultPadding++);

                        copy = (CellRef) this.noteTable.get(copyID);
                    }

                    // The requested style takes the number after its chain. For example, with
                    // defaultPadding at 15, style 20 linking to 21 and 21 linking to 22: 21 gets
                    // 15, 22 gets 16, 20 gets 17, and defaultPadding ends at 18.
                    this.cellStyleIndex.put(cID, this.defaultPadding);
                    cID = this.defaultPadding++;
                }
            } else {
                Integer source = (Integer) this.cellSource.get(cID);
                if (source != null)
                    cID = source.intValue();
            }

            rtfWriter.writeKeywordValue("cs", cID);
        }
        //输出字符格式
        rtfWriter.writeCharacterAttributes(pp);

        // Revision marks follow the character attributes and take the run as given, not its
        // original attributes.
        if (changed != null)
            writeRevisions(w, changed);
    }

    /**
     * 输出脚注和尾注中的分隔符
     */
    private void writeFootnoteSeparators() {
        // 脚注分隔符
        rtfWriter.beginGroup();
        rtfWriter.writeKeyword("*");
        rtfWriter.writeKeyword("ftnsep");
        // Footnote and endnote separators share one paragraph writer, as do the two continuation
        // separators.
        writeFootnoteSeparator();
        rtfWriter.endGroup();

        // 脚注续行分隔符
        rtfWriter.beginGroup();
        rtfWriter.writeKeyword("*");
        rtfWriter.writeKeyword("ftnsepc");
        writeContinuationSeparator();
        rtfWriter.endGroup();

        // 尾注分隔符
        rtfWriter.beginGroup();
        rtfWriter.writeKeyword("*");
        rtfWriter.writeKeyword("aftnsep");
        writeFootnoteSeparator();
        rtfWriter.endGroup();

        // 尾注续行分隔符
        rtfWriter.beginGroup();
        rtfWriter.writeKeyword("*");
        rtfWriter.writeKeyword("aftnsepc");
        writeContinuationSeparator();
        rtfWriter.endGroup();
    }

    /**
     * 输出分隔符段落
     */
    private void writeFootnoteSeparator() {
        // 输出段落属性
        rtfWriter.writeRaw(" ");
        // Passing true keeps revision lookup out of the separator paragraph.
        writeParagraphProps(rtfWriter.separatorAttrs, true, false);

        // 输出分隔符
        rtfWriter.beginGroup();
        rtfWriter.writeSeparatorCharAttributes(rtfWriter.separatorAttrs);
        rtfWriter.writeRaw(" ");
        rtfWriter.writeKeyword("chftnsep");
        rtfWriter.writeRaw(" ");
        rtfWriter.writeKeyword("par");
        rtfWriter.endGroup();
    }

    /**
     * 输出续行分隔符段落
     */
    private void writeContinuationSeparator() {
        // 输出段落属性
        rtfWriter.writeRaw(" ");
        writeParagraphProps(rtfWriter.separatorAttrs, true, false);

        // 输出分隔符
        rtfWriter.beginGroup();
        rtfWriter.writeSeparatorCharAttributes(rtfWriter.separatorAttrs);
        rtfWriter.writeRaw(" ");
        rtfWriter.writeKeyword("chftnsepc");
        rtfWriter.writeRaw(" ");
        rtfWriter.writeKeyword("par");
        rtfWriter.endGroup();
    }

    /**
     * 输出脚注或尾注引用,包括脚注标记
     * @param text 内容
     * @param pos 开始位置
     * @param props 属性对象
     * @param b true为脚注,false为尾注
     */
    private void writeTextSplit(String text, long pos,
                                CellRef props, boolean b) {
        int num = text.length();

        // 是否位于正文中
        boolean e = PositionUtil.getRegion(pos) == 0L;

        int type = tableModel.getNoteType(props);

        int part = DocUtil.getNoteReferenceLength(document, type, pos, num, b);

        rtfWriter.beginGroup();
        writeCharProps(props);
        // Each pass writes one note reference of part characters: the mark, the note body, then
        // the remaining part - 1 characters. The loop ends when getNoteReferenceLength returns 0
        // or more than the characters left.
        while (num > 0 && (part > 0) && part <= num) {
            // 获取文字
            String auxText = document.getString(pos, part);

            // 输出脚注或尾注标记
            if (type == 1)
                rtfWriter.writeKeyword("chftn");
            else {
                writeText(props, auxText.substring(0, 1));
            }

            // 输出脚注和尾注主体
            if (e) {
                if (b) {
                    TextRun run = document.getFootnoteAt(pos);
                    if (run != null)
                        writeFootnote((RowSpanElement) run, b);
                } else {
                    TextRun run = document.getEndnoteAt(pos);
                    if (run != null)
                        writeFootnote((RowSpanElement) run, b);
                }
            }

            // 输出其它内容(如果有)
            if (part > 1)
                writeText(props, auxText.substring(1));
            pos += part;
            num -= part;
            part = DocUtil.getNoteReferenceLength(document, type, pos,
                    num, b);
        }
        rtfWriter.endGroup();
    }

    /**
     * 输出脚注或尾注主体
     *
     * @param sectionProps 范围属性
     * @param b true为脚注,false为尾注
     */
    private void writeFootnote(RowSpanElement sectionProps, boolean b) {
        rtfWriter.beginGroup();

        rtfWriter.writeKeyword("footnote");

        // 尾注
        if (!b)
            rtfWriter.writeKeyword("ftnalt");
        rtfWriter.writeRaw(" ");

        // 输出脚注体
        inFootnote = true;
        writeFootnoteBody(sectionProps, true);
        inFootnote = false;

        rtfWriter.endGroup();
    }

    /**
     * 输出脚注和尾注体
     * @param sectionProps 范围属性
     * @param isBody 是否使用主属性表
     */
    private void writeFootnoteBody(RowSpanElement sectionProps, boolean isBody) {
        // 标记正在输出脚注
        exportDone = true;

        // 保存状态
        saveOrRestoreState(true);

        // 收集范围内的书签
        long saveRPos = sectionProps.getStartPosition(document);
        long savePos = sectionProps.getEndPosition(document);
        collectBookmarksInRange(saveRPos, savePos);

        // 收集范围内的域
        collectFieldRange(saveRPos, savePos);

        // 输出内容
        writeRange(sectionProps, isBody);

        // 恢复状态
        saveOrRestoreState(false);

        exportDone = false;
    }

    /**
     * 输出一段属性中的内容,若其中包含超链接,则输出超链接
     * @param run 属性对象
     * @param pos 位置
     * @param text 文字
     */
    private void writeRunSegment(final TextRun run, final long pos,
                                 String text) {
        CellRef pp = run.getCellRef();

        // 获取超链接
        BorderState href = this.findHyperLink(pp, pos);

        // 从属性中获取超链接
        if (href == null) {
            href = tableModel.getImageStyle(pp);
        }
        // When a hyperlink field is open and this run has no link, the field is closed first so
        // the run's text lands outside it.
        if (hasOle && href == null) {
            hasOle = false;
            colorTable = null;
            writeFieldEnd();
        }

        // Inside a table, range marks 1 and then 0 are written at the run start, before its text.
        if (inTable) {
            removeLink(pos, 1);
            removeLink(pos, 0);
        }

        if (href != null) {
            if (!hasOle) {
                writeHyperlink(pp, pos, text, href);
            } else {
                // Links are compared by hashCode. A different link closes the open field and
                // starts a new one, while the same link keeps writing inside the open field.
                if (colorTable != null &&
                        colorTable.hashCode() != href.hashCode()) {
                    writeFieldEnd();
                    hasOle = false;
                    colorTable = null;
                    writeHyperlink(pp, pos, text, href);
                } else {
                    // 存在同一个超链接 既有横排 也有竖排的情况
                    writeSegment(pp, pos, text);
                }
            }
        } else {
            writeSegment(pp, pos, text);
        }

        // 输出书签结束
        if (this.hasBookmarks)
            writeBookmarkEndsAt(pos + text.length());
    }

    /**
     * 输出一段文字,域文字单独处理,被跳过的文字不输出
     * @param pp 属性对象
     * @param pos 位置
     * @param text 文字
     */
    private void writeSegment(CellRef pp, long pos, String text) {
        // Field text gets field handling only while flag is set. Skipped text is suppressed only
        // when exported is true; otherwise it is written like plain text.
        if (flag && tableModel.isFieldText(pp)) {
            writeTextWithFields(pp, pos, text);
        } else if (!exported || !tableModel.isSkippedText(pp)) {
            writeSegmentPlain(pp, pos, text);
        }
    }

    /**
     * 输出普通文字内容
     * @param pp 属性对象
     * @param pos 位置
     * @param text 文字
     */
    private void writeSegmentPlain(CellRef pp, long pos, String text) {
        // Text is split at break positions only when active is set, bookmarkClosed is not, and
        // breakPositions has an entry in this run's span.
        if (this.active && !bookmarkClosed
                && DocUtil.containsBreak(pos,
                pos + text.length(), breakPositions)) {
            splitAndWriteText(pp, pos, text);
        } else {
            writeTextTracked(pp, pos, text);
        }
    }

    /**
     * 有书签时按书签位置拆分文字后输出,否则直接输出
     * @param pp 属性对象
     * @param pos 位置
     * @param text 文字
     */
    private void writeTextTracked(CellRef pp, long pos, String text) {
        if (hasBookmarks) {
            bookmarkList2 = DocUtil.splitByBookmarks(text, pos,
                    pos + text.length(), bookmarkList,
                    this.bookmarkNames);
            // splitByBookmarks may return null. When the split yields fewer than two pieces, the
            // whole text is appended for writeFieldRun. The list is then emptied for the next run.
            if (bookmarkList2 == null) {
                bookmarkList2 = new Vector();
            }
            if (bookmarkList2.size() < 2) {
                bookmarkList2.addElement(text);
            }
            writeBookmarkList(pp, pos);
            bookmarkList2.clear();
        } else {
            writeTextPlain(pp, pos, text);
        }
    }

    /**
     * 按文字类型输出文字元素
     * @param pp 属性对象
     * @param pos 位置
     * @param text 文字
     */
    private void writeTextPlain(CellRef pp, long pos, String text) {

        int type = tableModel.getLayoutObjectIndex(pp);

        // The order of these checks sets precedence: equation, equation box, note equation box,
        // footnote, endnote, layout object, then ordinary text. A run matching several is written
        // only as the first match.
        if (tableModel.getEquation(pp) != null) { // 类型为公式时
            writeEquation(pp, text);
        } else if (tableModel.getEquationBoxType(pp) > 0) { // 类型为公式框时
            writeEquationBox(pp, text, 0);
        } else if (tableModel.isNoteEquationBox(pp)) {
            writeEquationBox(pp, text, 1);
        } else if (SprmUtil.hasValue(pp, 16040, 2, document)) { // 输出脚注
            writeTextSplit(text, pos, pp, true);
        } else if (SprmUtil.hasValue(pp, 16040, 1, document)) { // 输出尾注
            writeTextSplit(text, pos, pp, false);
        } else if (type != -2) { // 版式对象
            rtfWriter.beginGroup();
            writeCharProps(pp);
            writeLayoutObject(type, pos, false);
            rtfWriter.endGroup();
        } else {
            // An embedded object, and a paragraph-level object of kind -48, are each written in
            // their own group, with bookmarks checked at pos + 1 after them. The run's text still
            // follows unless getSkipLength is positive.
            if (hasEmbeddedObjects) {
                int n = tableModel.getEmbeddedObjectIndex(pp);
                if (n > 0) {
                    rtfWriter.beginGroup();
                    writeCharProps(pp);
                    writeLayoutObject(n, pos, true);
                    rtfWriter.endGroup();
                    if (this.hasBookmarks)
                        writeBookmarksAt(pos + 1L);
                }
            }
            // 嵌入对象
            if (rtfWriter.paragraphAttrs != null
                    && tableModel.getObjectKind(rtfWriter.paragraphAttrs) == -48) {
                rtfWriter.beginGroup();
                writeCharProps(pp);
                addEmbeddedObject(rtfWriter.paragraphAttrs);
                rtfWriter.endGroup();
                if (this.hasBookmarks)
                    writeBookmarksAt(pos + 1L);
            }
            if (tableModel.getSkipLength(pp) > 0) {
                return;
            }

            writeText(pp, text);
        }
    }

    /**
     * 输出一段字符串
     * @param text  串
     * @param props 属性对象
     */
    private void writeText(CellRef props, String text) {
        // 符号字
        String symbolFont;
        // Symbol-font text skips the last-paragraph trimming and the direction checks below. The
        // font is registered with the writer before the group opens.
        if (SprmUtil.hasSprm(props, 109, document)
                && FontUtils.isSymbolFont(symbolFont = tableModel
                .getSymbolFontName(props))) {
            rtfWriter.addFont(symbolFont);
            float textSize = tableModel.getSymbolFontSize(props);

            rtfWriter.beginGroup();
            writeCharProps(props);
            int length = text.length();
            for (int i = 0; i < length; i++) {
                writeFieldInstructionStart();
                int ch = text.charAt(i);
                // For example, 0xF041 (61505) becomes 65. Each character goes out as its own
                // SYMBOL field.
                if (ch >= 61472 && ch <= 61695)//61440=0xF000 61695=0xF0FF
                    ch -= 61440;
                // The doubled backslashes put "\\" into the RTF stream, which reads back as one
                // literal backslash, so the field instruction carries \f and \s switches.
                rtfWriter.writeRaw(new StringBuilder("SYMBOL ")
                        .append(ch).append(" \\\\f \"")
                        .append(symbolFont).append("\" \\\\s ")
                        .append(textSize).toString());
                writeFieldResultStart();
                writeFieldEnd();
            }
            rtfWriter.endGroup();

            return;
        }

        // 如果是结尾控制字符则忽略掉
        if (this.bookmarkClosed && (this.hasMacros || this.hasCharts)) {
            if (this.hasMacros) {
                this.hasMacros = false;
                return;
            } else {
                if (this.hasCharts) {
                    this.hasCharts = false;
                    return;
                }
            }
        }

        // 最后一段去掉段落结束标识
        int len = text.length();
        // Only one trailing paragraph end or line break is removed. If nothing is left, no group
        // is written.
        if (this.atLastParagraph && len > 0) {
            if (text.endsWith(EncodingConstants.PARAGRAPH_END)
                    || text.endsWith(EncodingConstants.LINE_BREAK)) {
                len--;
                text = text.substring(0, len);
            }
        }

        if (len > 0) {
            rtfWriter.beginGroup();
            writeCharProps(props);
            // The left-to-right path is taken only when the direction value is not 1 and the text
            // needs no bidi handling. Everything else goes through writeRunProps.
            if (tableModel.getDirection(props) != 1
                    && !Bidi.requiresBidi(text.toCharArray(), 0, len)) {
                writeLtrRun(text, props);
            } else {
                writeRunProps(text, props);
            }
            rtfWriter.endGroup();
        }
    }

    /**
     * 按字符编码范围(ASCII、Latin-1、其他)拆分后输出文字
     */
    private void writeTextRuns(String text, String font1, String font2,
                               boolean flag, int lidHint) {
        int len = text.length();
        // Empty text writes nothing, and this check also keeps charAt(0) in range.
        if (len == 0) {
            return;
        }
        char ch = text.charAt(0);
        char prevType = ch;

        for (int i = 0; i < len; i++) {
            char currType = (ch = text.charAt(i));
            if ((currType <= 127 && prevType > 127) ||
                    (currType > 127 && currType <= 255 && (prevType <= 127 || prevType > 255)) ||
                    (currType > 255 && prevType <= 255)) {
                writeFontRun(this.styleLookup.toString(), prevType, font1, font2, flag, lidHint);
                // styleLookup is a field buffer shared across calls. It is cleared after every
                // flush, so writeFontRun must not call back into this method while the buffer
                // holds text.
                this.styleLookup.clear();
            }
            this.styleLookup.append(currType);
            prevType = currType;
        }
        if (this.styleLookup.length() > 0) {
            writeFontRun(this.styleLookup.toString(), ch, font1, font2, flag, lidHint);
            this.styleLookup.clear();

        }
    }

    /**
     * 输出从左到右的字符串
     * @param text 文字
     * @param pp 属性对象
     */
    private void writeLtrRun(String text, CellRef pp) {
        // Complex-script attributes follow \rtlch and Latin ones follow \ltrch, all before any
        // text of the run.
        rtfWriter.writeKeyword("rtlch");
        if (tableModel.isAttr284Pair(pp, rtfWriter.paragraphAttrs))
            rtfWriter.writeKeyword("ab");
        if (tableModel.isAttr283Pair(pp, rtfWriter.paragraphAttrs))
            rtfWriter.writeKeyword("ai");
        // 使用半点作为单位
        int halfPoints = (int) (tableModel.getAttr302Of(
                pp, rtfWriter.paragraphAttrs) * 2.0F);
        rtfWriter.writeKeywordValue("afs", halfPoints);
        rtfWriter.writeKeyword("ltrch");
        if (tableModel.isBold(pp, rtfWriter.paragraphAttrs))
            rtfWriter.writeKeyword("b");
        if (tableModel.isItalic(pp, rtfWriter.paragraphAttrs))
            rtfWriter.writeKeyword("i");

        // 使用半点作为单位
        halfPoints = (int) (tableModel.getFontSize(
                pp, rtfWriter.paragraphAttrs) * 2.0F);
        rtfWriter.writeKeywordValue("fs", halfPoints);
        String font1 = tableModel.getFontNameInherited(pp, rtfWriter
                .paragraphAttrs);
        String font2 = tableModel.getAsianFontNameInherited(pp, rtfWriter
                .paragraphAttrs);
        // -1 is passed on when the run has no -630 attribute.
        int localeId = -1;
        if (SprmUtil.hasSprm(
                pp, -630, document)) {
            localeId = tableModel.getLanguageId(pp);
        }
        // The East Asian classification uses the run's -58 attribute when present, and
        // FontUtils.isEastAsianDefault() otherwise.
        boolean flags = SprmUtil
                .hasSprm(pp, -58,
                        document) ? tableModel.getCharClassFlag(pp)
                : FontUtils.isEastAsianDefault();

        boolean splitRun = false;
        int runStart = 0;
        int len = text.length();
        // Text is cut wherever the East Asian classification changes, and writeTextRuns splits
        // each piece further. Text of zero or one character, or with no change, goes out in one
        // call. An empty string passes false.
        if (len > 1) {
            boolean prevType = FontUtils.isCjkChar(
                    text.charAt(0), flags);
            for (int i = 1; i < len; i++) {
                final boolean currType = FontUtils
                        .isCjkChar(text.charAt(i),
                                flags);
                if (currType != prevType) {
                    writeTextRuns(
                            text.substring(
                                    runStart, i),
                            font1, font2,
                            prevType, localeId);
                    prevType = currType;
                    runStart = i;
                    splitRun = true;
                }
            }

            if (splitRun) {
                writeTextRuns(text
                        .substring(runStart, len),
                        font1, font2, prevType,
                        localeId);
            }
        }
        if (!splitRun) {
            writeTextRuns(text, font1, font2, len > 0 ? FontUtils
                            .isCjkChar(text.charAt(0), flags)
                            : false, localeId);
        }
    }

	/** Marker kinds of all fields. */
	private IntList fieldStyles;

	/** Field types of all fields. */
	private IntList fieldSources;

	/** Field records by separator position. */
	private Hashtable cellMap;

	private Vector hyperlinks;

	private IntList charFlags;

	/** End positions of all bookmarks. */
	private Vector annotations;

	/** Names of unwritten bookmark starts. */
	private Vector savedPaddingRows;

	/** Names of unwritten bookmark ends. */
	private Vector endNames;

	private Vector embeddedObjects = new Vector();

	private boolean dirty;

	private long[] annotationStarts;

	private boolean hasRangeEnd;

	/** Write a text run with its character properties. */
	private void writeRunProps(String text, CellRef attributes) {
		this.rtfWriter.writeKeyword("ltrch");
		if (this.tableModel.isAttr284Pair(attributes, this.rtfWriter.currentAttributes)) {
			this.rtfWriter.writeKeyword("ab");
		}

		if (this.tableModel.isAttr283Pair(attributes, this.rtfWriter.currentAttributes)) {
			this.rtfWriter.writeKeyword("ai");
		}

		// RTF font sizes are in half-points, so the point size is doubled and truncated: 10.5
		// becomes 21 and 10.25 becomes 20.
		this.rtfWriter.writeKeywordValue("afs", (int) (this.tableModel.getAttr302Of(attributes, this.rtfWriter.currentAttributes) * 2.0F));
		this.rtfWriter.writeKeyword("rtlch");
		if (this.tableModel.isBold(attributes, this.rtfWriter.currentAttributes)) {
			this.rtfWriter.writeKeyword("b");
		}

		if (this.tableModel.isItalic(attributes, this.rtfWriter.currentAttributes)) {
			this.rtfWriter.writeKeyword("i");
		}

		// The font keyword is written and the current font updated only when the run carries
		// attribute 108.
		if (SprmUtil.hasSprm(attributes, 108, this.document)) {
			int fontIndex = this.rtfWriter.getFontIndex(this.tableModel.getFontName(attributes));
			this.rtfWriter.writeKeywordValue("f", fontIndex);
			this.rtfWriter.setCurrentFont(fontIndex);
		}

		this.rtfWriter.writeKeywordValue("fs", (int) (this.tableModel.getFontSize(attributes, this.rtfWriter.currentAttributes) * 2.0F));
		this.rtfWriter.writeText(text);
		this.rtfWriter.endRun();
	}

	/** Write a text run with its font keywords. */
	private void writeFontRun(String text, char ch, String fontName, String otherFontName, boolean doubleByte, int lineBreak) {
		String firstKeyword = "loch";
		String secondKeyword = "hich";
		String thirdKeyword = "dbch";
		int firstFont = this.rtfWriter.getFontIndex(fontName);
		int secondFont = firstFont;
		int thirdFont = this.rtfWriter.getFontIndex(otherFontName);
		// The keyword written last gets f and becomes the current font; the two before it get af.
		// ASCII characters end with loch on fontName. Characters from 128 to 255, or any text that
		// is not double-byte, end with hich on fontName. Everything else ends with dbch on
		// otherFontName.
		if (ch <= 127) {
			firstKeyword = "hich";
			secondKeyword = "dbch";
			secondFont = thirdFont;
			thirdKeyword = "loch";
			thirdFont = firstFont;
		} else if (ch <= 255 || !doubleByte) {
			secondKeyword = "dbch";
			secondFont = thirdFont;
			thirdKeyword = "hich";
			thirdFont = firstFont;
		}

		this.rtfWriter.writeKeyword(firstKeyword);
		this.rtfWriter.writeKeywordValue("af", firstFont);
		this.rtfWriter.writeKeyword(secondKeyword);
		this.rtfWriter.writeKeywordValue("af", secondFont);
		this.rtfWriter.writeKeyword(thirdKeyword);
		this.rtfWriter.writeKeywordValue("f", thirdFont);
		this.rtfWriter.setCurrentFont(thirdFont);
		// Only break values 1 to 3 are written.
		if (lineBreak > 0 && lineBreak <= 3) {
			this.rtfWriter.writeKeywordValue("lbr", lineBreak);
		}

		this.rtfWriter.writeText(text);
		this.rtfWriter.endRun();
	}

	/** Find the hyperlink of the object attached to a run. */
	private BorderState findHyperLink(CellRef attributes, long position) {
		try {
			int objectIndex = this.tableModel.getObjectIndex(attributes);
			// -2 marks a run with no object.
			if (objectIndex == -2) {
				return null;
			}

			ISolidObject object = (ISolidObject) this.defaultFormat.getAt(49, objectIndex);
			if (object == null) {
				return null;
			}

			// Objects that belong to a parent object, and any layout type other than 6, yield no
			// link.
			if (object.getParentObject() != null) {
				return null;
			}

			int objectType = object.getObjectType();
			if (object.getLayoutType() != 6) {
				return null;
			}

			BorderState hyperLink;
			switch (objectType) {
				case 0:
				case 8:
				case 24:
					// Rotated objects of these types get a link only at positions at or above this
					// constant.
					if (object.getRotateAngle() != 0.0F && position < 3458764513820540928L) {
						return null;
					}

					return (BorderState) object.getHyperLinkByPointer();
				case 1:
					if (object.getRotateAngle() == 0.0F && ObjectLayouter.getObjectKind(object) == 3) {
						return (BorderState) object.getHyperLinkByPointer();
					}

					return null;
				case 2:
					return (BorderState) object.getHyperLinkByPointer();
				case 7:
				case 18:
				case 21:
				case 22:
				case 28:
					return null;
				case 15:
				case 27:
					if (object.getRotateAngle() != 0.0F) {
						return null;
					}

					return (BorderState) object.getHyperLinkByPointer();
				default:
					hyperLink = (BorderState) object.getHyperLinkByPointer();
					break;
			}

			return hyperLink;
		} catch (Exception e) {
			return null;
		}
	}

	/** Write the stored text pieces with the bookmarks at their positions. */
	private void writeBookmarkList(CellRef attributes, long position) {
		// Bookmarks are written before each piece, at its start position. The position advances by
		// the piece length, so pieces "ab" and "cde" at 10 check positions 10 and 12.
		int count = this.bookmarkList2.size();

		for (int i = 0; i < count; ++i) {
			this.writeBookmarksAt(position);
			String text = (String) this.bookmarkList2.elementAt(i);
			this.writeTextPlain(attributes, position, text);
			position += text.length();
		}

	}

	/** Write bookmark starts and ends at a position. */
	private void writeBookmarksAt(long position) {
		int index = 0;

		// The index advances only when nothing is removed, since removal shifts the next element
		// into the current slot. Positions and names are parallel lists and must be removed
		// together.
		while (index < this.bookmarkList.size()) {
			if ((Long) this.bookmarkList.elementAt(index) == position) {
				this.rtfWriter.openGroup();
				this.rtfWriter.writeKeyword("*");
				this.rtfWriter.writeKeyword("bkmkstart");
				this.rtfWriter.writeText((String) this.savedPaddingRows.elementAt(index));
				this.rtfWriter.closeGroup();
				this.bookmarkList.removeElementAt(index);
				this.savedPaddingRows.removeElementAt(index);
			} else {
				++index;
			}
		}

		index = 0;

		while (index < this.endPositions.size()) {
			if ((Long) this.endPositions.elementAt(index) == position) {
				this.rtfWriter.openGroup();
				this.rtfWriter.writeKeyword("*");
				this.rtfWriter.writeKeyword("bkmkend");
				this.rtfWriter.writeText((String) this.endNames.elementAt(index));
				this.rtfWriter.closeGroup();
				this.endPositions.removeElementAt(index);
				this.endNames.removeElementAt(index);
			} else {
				++index;
			}
		}

		// The flag follows the unwritten ends only and clears once every end is written.
		if (this.endPositions.size() == 0) {
			this.hasBookmarks = false;
		}

	}

	/** Write bookmark starts and ends within a range. */
	private void writeBookmarksInRange(long start, long end) {
		int index = 0;

		while (index < this.bookmarkList.size()) {
			long bookmarkStart = (Long) this.bookmarkList.elementAt(index);
			// The range is half-open: start is included, end is excluded.
			if (bookmarkStart >= start && bookmarkStart < end) {
				this.rtfWriter.openGroup();
				this.rtfWriter.writeKeyword("*");
				this.rtfWriter.writeKeyword("bkmkstart");
				this.rtfWriter.writeText((String) this.savedPaddingRows.elementAt(index));
				this.rtfWriter.closeGroup();
				this.bookmarkList.removeElementAt(index);
				this.savedPaddingRows.removeElementAt(index);
			} else {
				++index;
			}
		}

		index = 0;

		while (index < this.endPositions.size()) {
			long bookmarkEnd = (Long) this.endPositions.elementAt(index);
			if (bookmarkEnd >= start && bookmarkEnd < end) {
				this.rtfWriter.openGroup();
				this.rtfWriter.writeKeyword("*");
				this.rtfWriter.writeKeyword("bkmkend");
				this.rtfWriter.writeText((String) this.endNames.elementAt(index));
				this.rtfWriter.closeGroup();
				this.endPositions.removeElementAt(index);
				this.endNames.removeElementAt(index);
			} else {
				++index;
			}
		}

		if (this.endPositions.size() == 0) {
			this.hasBookmarks = false;
		}

	}

	/** Write bookmark ends at a position. */
	private void writeBookmarkEndsAt(long position) {
		int index = 0;

		while (index < this.endPositions.size()) {
			if ((Long) this.endPositions.elementAt(index) == position) {
				this.rtfWriter.openGroup();
				this.rtfWriter.writeKeyword("*");
				this.rtfWriter.writeKeyword("bkmkend");
				this.rtfWriter.writeText((String) this.endNames.elementAt(index));
				this.rtfWriter.closeGroup();
				this.endPositions.removeElementAt(index);
				this.endNames.removeElementAt(index);
			} else {
				++index;
			}
		}

		if (this.endPositions.size() == 0) {
			this.hasBookmarks = false;
		}

	}

	/** Write bookmark ends at a position, except those whose start is at the same position. */
	private void writeBookmarkEndsUnlessNested(long position) {
		int index = 0;

		while (index < this.endPositions.size()) {
			// An end is held back while a start of the same name at the same position is still
			// unwritten, so it never comes before that start.
			if ((Long) this.endPositions.elementAt(index) == position && !this.hasBookmarkStart((String) this.endNames.elementAt(index), position)) {
				this.rtfWriter.openGroup();
				this.rtfWriter.writeKeyword("*");
				this.rtfWriter.writeKeyword("bkmkend");
				this.rtfWriter.writeText((String) this.endNames.elementAt(index));
				this.rtfWriter.closeGroup();
				this.endPositions.removeElementAt(index);
				this.endNames.removeElementAt(index);
			} else {
				++index;
			}
		}

		if (this.endPositions.size() == 0) {
			this.hasBookmarks = false;
		}

	}

	/** Check if there exists a specific bookmark-start at a position. */
	private boolean hasBookmarkStart(String name, long position) {
		for (int i = 0; i < this.savedPaddingRows.size(); ++i) {
			// Relies on savedPaddingRows and bookmarkList being parallel.
			if (((String) this.savedPaddingRows.elementAt(i)).equals(name) && (Long) this.bookmarkList.elementAt(i) == position) {
				return true;
			}
		}

		return false;
	}

	/** Initialize bookmarks. */
	private void initBookmarks() {
		this.bookmarkStarts = new Vector();
		this.annotations = new Vector();
		this.bookmarkNames = new Vector();
		this.bookmarkList = new Vector();
		this.endnotes = new Vector();
		this.endPositions = new Vector();
		this.endSnapshot = new Vector();
		this.savedPaddingRows = new Vector();
		this.endNames = new Vector();
		this.loadBookmarks(63, this.bookmarkStarts, this.annotations, this.bookmarkNames);
	}

	/** Load bookmarks and record positions. */
	private void loadBookmarks(int kind, Vector starts, Vector ends, Vector names) {
		try {
			int count = this.defaultFormat.getFlags(kind);
			if (count < 1) {
				return;
			}

			long lastStart = -1L;
			long lastEnd = -1L;
			Object[] objects = this.defaultFormat.getAllAsArray(kind);

			for (int i = 0; i < count; ++i) {
				ShapeElement bookmark = (ShapeElement) objects[i];
				if (bookmark != null) {
					int type = bookmark.getType();
					// Bookmark types 7, 8 and 14 are not exported.
					if (type != 7 && type != 8 && type != 14) {
						long start = this.document.getPosition(bookmark.getStart());
						long end = this.document.getPosition(bookmark.getEnd());
						// Start, end and name are always added together, so the three lists stay
						// parallel. A failure keeps the entries loaded so far.
						starts.addElement(start);
						ends.addElement(end);
						names.addElement(bookmark.getName());
					}
				}
			}
		} catch (Exception e) {
			ObjectLayouter.logException(e);
		}

	}

	/** Collect bookmarks that might be in a range. */
	private void collectBookmarksInRange(long start, long end) {
		try {
			this.hasBookmarks = false;
			int count = this.bookmarkNames.size();
			if (count < 1) {
				return;
			}

			this.bookmarkList.clear();
			this.endPositions.clear();
			this.savedPaddingRows.clear();
			this.endNames.clear();
			this.endnotes.clear();
			this.endSnapshot.clear();
			long lastStart = -1L;
			long lastEnd = -1L;

			for (int i = 0; i < count; ++i) {
				long bookmarkStart = (Long) this.bookmarkStarts.get(i);
				long bookmarkEnd = (Long) this.annotations.elementAt(i);
				String name;
				// A bookmark is taken when it lies in [start, end), or when it ends exactly at end
				// and is not empty. For the range 100 to 200, 150..200 and 150..150 are taken and
				// 200..200 is not.
				if (bookmarkStart <= bookmarkEnd && bookmarkStart >= start && bookmarkEnd < end) {
					name = (String) this.bookmarkNames.elementAt(i);
					// bookmarkList and endPositions are used up as bookmarks are written; endnotes
					// and endSnapshot keep the full set for the range.
					this.bookmarkList.addElement(bookmarkStart);
					this.endnotes.addElement(bookmarkStart);
					this.endPositions.addElement(bookmarkEnd);
					this.endSnapshot.addElement(bookmarkEnd);
					this.savedPaddingRows.addElement(name);
					this.endNames.addElement(name);
				} else if (bookmarkEnd == end && bookmarkStart < bookmarkEnd && bookmarkStart >= start) {
					name = (String) this.bookmarkNames.elementAt(i);
					this.bookmarkList.addElement(bookmarkStart);
					this.endnotes.addElement(bookmarkStart);
					this.endPositions.addElement(bookmarkEnd);
					this.endSnapshot.addElement(bookmarkEnd);
					this.savedPaddingRows.addElement(name);
					this.endNames.addElement(name);
				}
			}

			if (this.bookmarkList.size() > 0) {
				this.hasBookmarks = true;
			}
		} catch (Exception e) {
			this.hasBookmarks = false;
			ObjectLayouter.logException(e);
		}

	}

	/** Initialize field lists. */
	private void initHyperLinks() {
		this.cellMap = new Hashtable();
		this.pendingFields = new Vector();
		this.charStyles = new IntList();
		this.listStyles = new IntList();
		this.fieldPositions = new Vector();
		this.fieldStyles = new IntList();
		this.fieldSources = new IntList();
		this.fieldStack = new Vector();
		this.loadHyperLinkRanges(this.fieldPositions, this.fieldStyles, this.fieldSources, 64);
	}

	/** Load field ranges and record their marker positions in order. */
	private void loadHyperLinkRanges(Vector positions, IntList kinds, IntList types, int kind) {
		try {
			int count = this.defaultFormat.getFlags(kind);
			if (count < 1) {
				return;
			}

			int processed = 0;
			long current = -1L;
			long next = -1L;
			long lastEnd = -1L;
			int insertIndex = -1;
			Object[] objects = this.defaultFormat.getAllAsArray(kind);

			for (int i = 0; i < count; ++i) {
				CharInfo field = (CharInfo) objects[i];
				if (field != null) {
					int fieldType = field.getFieldType();
					long start = this.document.getPosition(field.getStartId());
					// Separator and end are taken one position before their stored offsets. A
					// field is kept only when start < separator < end and start is not negative.
					long separator = this.document.getPosition(field.getSeparatorId()) - 1L;
					long end = this.document.getPosition(field.getEndId()) - 1L;
					int size;
					if (end > separator && separator > start && start >= 0L) {
						size = positions.size();

						// Keeps the marker list in position order when fields nest. A field wholly
						// before the first marker goes to the front, and one lying strictly
						// between two adjacent markers goes between them; anything else is
						// appended. With markers 10, 20, 30, a field at 12, 15, 18 is inserted at
						// index 1, giving 10, 12, 15, 18, 20, 30.
						for (int j = 0; j < size - 1; ++j) {
							current = (Long) positions.elementAt(j);
							next = (Long) positions.elementAt(j + 1);
							if (j == 0 && end < current) {
								insertIndex = j;
								break;
							}

							if (start > current && end < next) {
								insertIndex = j + 1;
								break;
							}
						}

						if (insertIndex >= 0) {
							positions.insertElementAt(start, insertIndex);
							kinds.insert(19, insertIndex);
							types.insert(fieldType, insertIndex);
							positions.insertElementAt(separator, insertIndex + 1);
							kinds.insert(20, insertIndex + 1);
							types.insert(fieldType, insertIndex + 1);
							positions.insertElementAt(end, insertIndex + 2);
							kinds.insert(21, insertIndex + 2);
							types.insert(fieldType, insertIndex + 2);
						} else {
							positions.addElement(start);
							positions.addElement(separator);
							positions.addElement(end);
							kinds.add(19);
							kinds.add(20);
							kinds.add(21);
							types.add(fieldType);
							types.add(fieldType);
							types.add(fieldType);
						}

						// Keyed by separator position, and only for fields that have a separator.
						this.cellMap.put(separator, field);
						// Reset so the next field is appended unless its own search finds a slot.
						insertIndex = -1;
					} else if (DocUtil.mayLackSeparator(fieldType) && separator < 0L && end > start && start >= 0L) {
						size = positions.size();

						for (int j = 0; j < size - 1; ++j) {
							current = (Long) positions.elementAt(j);
							next = (Long) positions.elementAt(j + 1);
							if (j == 0 && end < current) {
								insertIndex = j;
								break;
							}

							if (start > current && end < next) {
								insertIndex = j + 1;
								break;
							}
						}

						if (insertIndex >= 0) {
							positions.insertElementAt(start, insertIndex);
							kinds.insert(19, insertIndex);
							types.insert(fieldType, insertIndex);
							positions.insertElementAt(end, insertIndex + 1);
							kinds.insert(21, insertIndex + 1);
							types.insert(fieldType, insertIndex + 1);
						} else {
							positions.addElement(start);
							positions.addElement(end);
							kinds.add(19);
							kinds.add(21);
							types.add(fieldType);
							types.add(fieldType);
						}

						insertIndex = -1;
					}
				}
			}
		} catch (Exception e) {
			ObjectLayouter.logException(e);
		}

	}

	/** Collect field markers within a range. */
	private void collectFieldRange(long start, long end) {
		try {
			this.flag = false;
			int count = this.fieldPositions.size();
			if (count < 2) {
				return;
			}

			this.pendingFields.clear();
			this.charStyles.clear();
			this.listStyles.clear();
			// The marker index and the open-field stack start fresh for each range.
			this.fieldDepth = 0;
			this.fieldDepth2 = 0;
			this.fieldStack.clear();
			long lastPosition = -1L;

			for (int i = 0; i < count; ++i) {
				long position = (Long) this.fieldPositions.elementAt(i);
				if (position >= start && position < end) {
					this.pendingFields.addElement(position);
					this.charStyles.add(this.fieldStyles.get(i));
					this.listStyles.add(this.fieldSources.get(i));
				}
			}

			// Field handling turns on only when at least two markers fall in the range.
			if (this.pendingFields.size() >= 2) {
				this.flag = true;
			}
		} catch (Exception e) {
			this.flag = false;
			ObjectLayouter.logException(e);
		}

	}

	/** Write text, opening and closing fields at their markers. */
	private void writeTextWithFields(CellRef attributes, long position, String text) {
		// Once every marker is used up, the rest of the text is written plainly.
		if (this.fieldDepth >= this.pendingFields.size()) {
			this.flag = false;
			this.writeSegmentPlain(attributes, position, text);
		} else {
			long markerPosition = (Long) this.pendingFields.elementAt(this.fieldDepth);
			if (position == markerPosition) {
				int markerKind = this.charStyles.get(this.fieldDepth);
				int fieldType = this.listStyles.get(this.fieldDepth);
				// Bookmarks at the marker are written before the field group opens or closes.
				if (this.hasBookmarks) {
					this.writeBookmarksAt(position);
				}

				// TreeSet.first throws on an empty set, so breakPositions must hold an element
				// whenever dirty is set and bookmarkClosed is clear.
				if (this.dirty && !this.bookmarkClosed && (Long) this.breakPositions.first() == position) {
					this.finishPosition(position, attributes);
				}

				if (markerKind == 19) {
					++this.fieldDepth2;
					this.currentField = new FieldEntry();
					this.currentField.type = fieldType;
					this.currentField.state = 19;
					this.currentField.start = position;
					this.fieldStack.addElement(this.currentField);
					this.openFieldIfNeeded();
				} else if (markerKind == 20) {
					this.handleField(attributes, position);
					this.beginFieldResult();
				} else if (markerKind == 21) {
					this.endField();
				}

				++this.fieldDepth;
				++position;
				// The marker takes up one character of the text; it is used up here and never
				// written. With text "abcdef" at 5 and a marker at 8, "abc" is written first, then
				// the call for "def" at 8 drops "d".
				text = text.substring(1);
				// After the last marker of the range, every field still open is closed, so no
				// field group spans into the next range.
				if (this.fieldDepth == this.pendingFields.size()) {
					this.flag = false;
					this.closeFields(false);
				}
			} else if (position < markerPosition) {
				long textEnd = position + text.length();
				if (textEnd <= markerPosition) {
					this.writeFieldText(attributes, position, text);
					return;
				}

				if (textEnd > markerPosition) {
					int length = (int) (markerPosition - position);
					this.writeFieldText(attributes, position, text.substring(0, length));
					text = text.substring(length);
					position += length;
				}
			} else if (position > markerPosition) {
				// The text began past the marker. If that was the last marker, the text is written
				// plainly and all open fields are closed. Otherwise the whole text is written,
				// only one marker is skipped and only the innermost field is closed.
				if (this.fieldDepth >= this.pendingFields.size() - 1) {
					this.writeSegmentPlain(attributes, position, text);
					this.flag = false;
					this.closeFields(false);
					return;
				}

				this.writeSegmentPlain(attributes, position, text);
				++this.fieldDepth;
				this.closeFields(true);
				return;
			}

			if (text.length() > 0) {
				this.writeTextWithFields(attributes, position, text);
			}

		}
	}

	/** Close fields in this body segment. */
	private void closeFields(boolean innermostOnly) {
		if (this.fieldDepth2 > 0) {
			if (!innermostOnly) {
				while (this.fieldDepth2 > 0) {
					this.endField();
				}

			} else {
				// A field still in its instruction gets its result begun first. That moves it to
				// state 20, so the following check ends it in the same call.
				this.currentField = (FieldEntry) this.fieldStack.elementAt(this.fieldDepth2 - 1);
				if (this.currentField.state == 19) {
					this.beginFieldResult();
				}

				if (this.currentField.state == 20) {
					this.endField();
				}

			}
		}
	}

	/** Open a field context. */
	private void openFieldIfNeeded() {
		// Only RTF and converted field types produce field groups; other fields write no group
		// syntax.
		if (DocUtil.isRtfField(this.currentField.type) || DocUtil.isConvertedField(this.currentField.type)) {
			this.writeFieldInstructionStart();
		}

	}

	/** Begin the result of the innermost field. */
	private void beginFieldResult() {
		if (this.fieldDepth2 > 0) {
			this.currentField = (FieldEntry) this.fieldStack.elementAt(this.fieldDepth2 - 1);
			this.currentField.state = 20;
			if (DocUtil.isRtfField(this.currentField.type) || DocUtil.isConvertedField(this.currentField.type)) {
				this.writeFieldResultStart();
			}

		}
	}

	/** End a field context. */
	private void endField() {
		if (this.fieldDepth2 > 0) {
			this.currentField = (FieldEntry) this.fieldStack.elementAt(this.fieldDepth2 - 1);
			if (DocUtil.isRtfField(this.currentField.type) || DocUtil.isConvertedField(this.currentField.type)) {
				this.writeFieldEnd();
			}

			// Pops the innermost field; with no open field this does nothing.
			this.fieldStack.removeElementAt(--this.fieldDepth2);
			this.currentField = null;
		}
	}

	/** Write field instruction start. */
	private void writeFieldInstructionStart() {
		// Opens two groups, the field and its instruction; writeFieldEnd closes the last two.
		this.rtfWriter.openGroup();
		this.rtfWriter.writeKeyword("field");
		this.rtfWriter.openGroup();
		this.rtfWriter.writeKeyword("*");
		this.rtfWriter.writeKeyword("fldinst");
		this.rtfWriter.writeRaw(" ");
	}

	/** Write field result start. */
	private void writeFieldResultStart() {
		// Closes the instruction group and opens the result group inside the field group.
		this.rtfWriter.closeGroup();
		this.rtfWriter.openGroup();
		this.rtfWriter.writeKeyword("fldrslt");
		this.rtfWriter.writeRaw(" ");
	}

	/** Write field-end syntax. */
	private void writeFieldEnd() {
		// Each field opened by writeFieldInstructionStart must be ended here exactly once, or the
		// RTF groups will not balance.
		this.rtfWriter.closeGroup();
		this.rtfWriter.closeGroup();
		// With fieldActive set, paragraph properties are written again after every field end.
		if (this.fieldActive) {
			this.writeParagraphProps(this.rtfWriter.currentAttributes, false, false);
		}

	}

	/** Write text that lies inside the innermost field. */
	private void writeFieldText(CellRef attributes, long position, String text) {
		int index;
		if (this.fieldDepth2 > 0) {
			this.currentField = (FieldEntry) this.fieldStack.elementAt(this.fieldDepth2 - 1);
			long fieldStart = this.currentField.start;
			// Fields not written as RTF fields lose their instruction text but keep their result.
			// Bookmarks inside the dropped instruction are still written, so none is lost.
			if (!DocUtil.isRtfField(this.currentField.type) && !DocUtil.isConvertedField(this.currentField.type)) {
				if (this.currentField.state == 20) {
					this.writeSegmentPlain(attributes, position, text);
				} else if (this.currentField.state == 19 && this.hasBookmarks) {
					this.writeBookmarksInRange(position, position + text.length());
				}
			} else if (this.currentField.state == 19) {
				String rest;
				if (DocUtil.collectsInstruction(this.currentField.type)) {
					// The first instruction piece, starting right after the begin marker, is
					// normalized, and only its first word is written with a leading space; the
					// rest is kept in instruction. Normalized "ABC def" writes " ABC" and keeps "
					// def". Without a space, only the first character is written.
					if (position == fieldStart + 1L && text.length() > 0) {
						rest = BitFlags.normalizeFieldText(text);
						if (rest.length() > 0) {
							index = rest.indexOf(" ");
							String remainder;
							if (index > 0) {
								this.writeSegmentPlain(attributes, position, " ".concat(rest.substring(0, index)));
								remainder = rest.substring(index);
							} else {
								this.writeSegmentPlain(attributes, position, " ".concat(rest.substring(0, 1)));
								remainder = rest.substring(1);
							}

							this.currentField.instruction = this.currentField.instruction.concat(remainder);
							this.currentField.attributes = attributes;
						}
					} else {
						// Later pieces are only accumulated; attributes keeps those of the last
						// run.
						this.currentField.instruction = this.currentField.instruction.concat(text);
						this.currentField.attributes = attributes;
					}
				} else if (this.currentField.type == 92) {
					index = text.toUpperCase().indexOf("FILENAMEPATH");
					if (index >= 0) {
						// Text before the match is dropped and the 12 characters of "FILENAMEPATH"
						// are replaced, so " FILENAMEPATH \* X" becomes "FileName \p \* X".
						rest = text.substring(index + 12);
						text = "FileName \\p" + rest;
					}

					this.writeSegmentPlain(attributes, position, text);
				} else if (this.currentField.type == 126) {
					index = text.toUpperCase().indexOf("CUSTOM");
					if (index >= 0) {
						// Same replacement for the 6 characters of "CUSTOM", with "QUOTE".
						rest = text.substring(index + 6);
						text = "QUOTE" + rest;
					}

					this.writeSegmentPlain(attributes, position, text);
				} else if (this.currentField.type == 86) {
					index = text.toLowerCase().indexOf("\\l");
					if (index >= 0) {
						rest = text.substring(index + 2).trim();
						text = text.substring(0, index);
						if (rest.startsWith("\"")) {
							text = text.concat(rest.substring(3).trim());
						}
					}

					// Removing the switch can leave nothing, in which case nothing is written.
					if (text.length() > 0) {
						this.writeSegmentPlain(attributes, position, text);
					}
				} else {
					this.writeSegmentPlain(attributes, position, text);
					// These types also keep their instruction text while writing it.
					if (this.currentField.type == 71 || this.currentField.type == 73 || this.currentField.type == 70) {
						this.currentField.instruction = this.currentField.instruction.concat(text);
					}
				}
			} else if (this.currentField.state == 20 && this.currentField.type != 132 && this.currentField.type != 133) {
				this.writeSegmentPlain(attributes, position, text);
			}
		} else if (!this.tableModel.isHidden(attributes)) {
			this.writeSegmentPlain(attributes, position, text);
		}

	}

    private Vector pendingItems = new Vector<>();

    private boolean storeTOCField;

    private int annotationCount;

    private ISolidObject[] annotationShapes;

    private void handleField( CellRef pCell, long nPosition ) {
	int nDepth = this.fieldDepth2;
	if ( nDepth > 0 ) {
	    // Uses the innermost open field, the top of fieldStack. It also sets currentField, which
	    // writeRefField and the form-field writers rely on.
	    this.currentField = ( (FieldEntry) this.fieldStack.elementAt( nDepth - 1 ) );
	    if ( DocUtil.isPlainText( this.currentField.type ) ) {
		String sContent = this.currentField.instruction.trim();
		String sFiedContent = stripFormatSwitches( sContent );
		int nContentLen = sFiedContent.length();
		if ( nContentLen > 0 ) {
		    CellRef pCellParent = ( this.currentField.attributes == null ) ?
			pCell : this.currentField.attributes;
		    // Assumes the stripped text ends at nPosition, so the text starts nContentLen
		    // characters earlier. Text left empty after stripping writes nothing.
		    this.writeSegmentPlain( pCellParent,
			nPosition - nContentLen, sFiedContent );
		}
	    } else if ( ( this.currentField.type == 71 )
		|| ( this.currentField.type == 73 )
		|| ( this.currentField.type == 70 ) ) {
		this.writeRefField();
	    } else if ( this.currentField.type == 131 ) {
		this.writeTextFormField( nPosition );
	    } else if ( this.currentField.type == 132 ) {
		this.writeCheckBoxFormField( nPosition );
	    } else if ( this.currentField.type == 133 ) {
		this.writeDropDownFormField( nPosition );
	    } else if ( this.currentField.type == 134 ) {
		this.writeTextDataField( nPosition );
	    }
	}
    }

    private void writeRefField() {
	try {

	    String refName = this.currentField.instruction.trim();
	    boolean hasPageField = false;
	    String upperCaseText = refName.toUpperCase();
	    // The prefix test runs on an upper-case copy, but the cut is made on the original text so
	    // the bookmark name keeps its case.
	    if ( upperCaseText.startsWith( "PAGEREF" ) ) {
		refName = refName.substring( "PAGEREF".length() );
		hasPageField = true;
	    } else if ( upperCaseText.startsWith( "REF" ) ) {
		refName = refName.substring( "REF".length() );
		hasPageField = true;
	    } else if ( upperCaseText.startsWith( "NOTEREF" ) ) {
		refName = refName.substring( "NOTEREF".length() );
		hasPageField = true;
	    }
	    if ( hasPageField ) {
		int ends = refName.indexOf( "\\" );
		// A reference with no backslash switch after the name writes no data. For 'PAGEREF "_Toc1"
		// \h' the reference is _Toc1, with one quote removed from each side.
		if ( ends > 0 ) {
		    String reference = refName.substring( 0, ends ).trim();
		    if ( reference.startsWith( "\"" ) == true ) {
			reference = reference.substring( 1 );
		    }
		    if ( reference.endsWith( "\"" ) == true ) {
			reference = reference.substring( 0, reference.length() - 1 );
		    }
		    if ( reference.length() > 0 ) {

			StringBuffer datas = new StringBuffer();
			int nLength =
			    DocumentConstants.children.length;
			for ( int i = 0;i < nLength;i++ ) {
			    int aByte = DocumentConstants.children[i];
			    String hexStr = Integer.toHexString( aByte );
			    hexStr = toHexByte( hexStr );
			    datas.append( hexStr );
			}
			int namelen = reference.length();
			// The name length plus one goes out as a single byte. A 300-character name gives 301 =
			// 0x12d, which is written as "2d".
			String lenStr = Integer.toHexString( namelen + 1 );
			lenStr = toHexByte( lenStr );
			datas.append( lenStr );

			datas.append( "000000" );

			// each name character as a little-endian 16-bit unit
			for ( int i = 0;i < namelen;i++ ) {
			    char aChar = reference.charAt( i );
			    String charStr = Integer.toHexString( aChar );
			    // Only the low byte of each char survives toHexByte, and the high byte is always
			    // written as 00.
			    charStr = toHexByte( charStr );
			    datas.append( charStr );

			    datas.append( "00" );
			}

			datas.append( "0000" );

			this.rtfWriter.beginGroup();
			this.rtfWriter.writeControlWord( "*" );
			this.rtfWriter.writeControlWord( "datafield" );
			this.rtfWriter.writeRaw( " " );
			this.rtfWriter.writeRaw( datas.toString() );
			this.rtfWriter.endGroup();
		    }
		}
	    }
	} catch ( Exception e ) {
	    ObjectLayouter.logException( e );
	}
    }

    private void writeTextDataField( long nPosition ) {
	try {
	    CharInfo charInfo2 =
		(CharInfo) this.cellMap.get( nPosition );
	    FieldManager fieldManager =
		(FieldManager) this.document.getHandler( 5 );
	    if ( ( charInfo2 == null ) || ( fieldManager == null ) ) {
		return;
	    }
	    String tooltips = fieldManager.getHyperlinkTarget( charInfo2 );
	    if ( !ColorParser.hasText( tooltips ) ) {
		return;
	    }

	    StringBuffer datas = new StringBuffer();
	    int nLength = tooltips.length();
	    for ( int i = 0;i < nLength;i++ ) {
		char aChar = tooltips.charAt( i );
		// Each char goes out as its low byte then its high byte. 'A' gives "4100" and U+4E2D gives
		// "2d4e". Neither a length prefix nor a terminator is added.
		String hexStr = Integer.toHexString( aChar );
		hexStr = toHexByte( hexStr );
		datas.append( hexStr );
		hexStr = Integer.toHexString( ( aChar >> 8 ) & 0xFF );
		hexStr = toHexByte( hexStr );
		datas.append( hexStr );
	    }

	    this.rtfWriter.beginGroup();
	    this.rtfWriter.writeControlWord( "*" );
	    this.rtfWriter.writeControlWord( "datafield" );
	    this.rtfWriter.writeRaw( " " );
	    this.rtfWriter.writeRaw( datas.toString() );
	    this.rtfWriter.endGroup();

	} catch ( Exception e ) {
	    ObjectLayouter.logException( e );
	}
    }

    private void writeTextFormField( long nPosition ) {
	try {
	    CharInfo charInfo2 =
		(CharInfo) this.cellMap.get( nPosition );
	    FieldHandler fieldHandler =
		(FieldHandler) this.document.getHandler( 24 );
	    if ( ( charInfo2 == null ) || ( fieldHandler == null ) ) {
		return;
	    }

	    StringBuffer datas = new StringBuffer();

	    int nType = fieldHandler.getFieldType( charInfo2 );
	    int nFormat = 0x100;
	    if ( nType == 1 ) {
		nFormat = 0x800;
	    } else if ( nType == 2 ) {
		nFormat = 0x1100;
	    } else if ( nType == 3 ) {
		nFormat = 0x1B00;
	    } else if ( nType == 4 ) {
		nFormat = 0x2300;
	    } else if ( nType == 5 ) {
		nFormat = 0x2B00;
	    }

	    boolean isLocked = fieldHandler.isLocked( charInfo2 );
	    if ( isLocked ) {
		// Masking with 0xFDFF clears bit 0x200, and the else branch sets it. The ffprot word
		// written below follows the same condition, so the bit and the word always agree.
		nFormat = ( nFormat & 0xFDFF );
	    } else {
		nFormat = ( nFormat | 0x200 );
	    }

	    boolean isHidden = fieldHandler.isHidden( charInfo2 );
	    if ( isHidden ) {
		nFormat = ( nFormat | 0x4000 );
	    } else {
		nFormat = ( nFormat & 0xBFFF );
	    }

	    String tooltips = fieldHandler.getTooltip( charInfo2 );
	    if ( ColorParser.hasText( tooltips ) ) {
		nFormat = ( nFormat | 0x100 );
	    }

	    // The flags go out as two bytes, low byte first. Type 2, unlocked, visible and without a
	    // tooltip gives 0x1300, written as "0013".
	    String hexStr = Integer.toHexString( nFormat );
	    hexStr = toHexByte( hexStr );
	    datas.append( hexStr );
	    hexStr = Integer.toHexString( ( nFormat >> 8 ) & 0xFF );
	    hexStr = toHexByte( hexStr );
	    datas.append( hexStr );

	    int nMaxLength = fieldHandler.getMaxLength( charInfo2 );
	    // Integer.MAX_VALUE stands for no limit here and becomes 0. Other values are clamped to
	    // 0..32767, so 40000 is written as "ff7f" and as ffmaxlen32767.
	    if ( nMaxLength == Integer.MAX_VALUE ) {
		nMaxLength = 0;
	    }
	    if ( nMaxLength > 32767 ) {
		nMaxLength = 32767;
	    }
	    if ( nMaxLength < 0 ) {
		nMaxLength = 0;
	    }

	    hexStr = Integer.toHexString( nMaxLength );
	    hexStr = toHexByte( hexStr );
	    datas.append( hexStr );
	    hexStr = Integer.toHexString( ( nMaxLength >> 8 ) & 0xFF );
	    hexStr = toHexByte( hexStr );
	    datas.append( hexStr );

	    datas.append( "0000" );

	    datas.append( "0000" );

	    String fieldName = fieldHandler.getFieldName( charInfo2 );
	    if ( fieldName == null ) {
		fieldName = "";
	    }
	    // The name goes out as GBK bytes after a one-byte length prefix and ends with a 00
	    // terminator.
	    byte[] tempData = fieldName.getBytes( "GBK" );
	    int nLength = tempData.length;
	    hexStr = Integer.toHexString( nLength );
	    hexStr = toHexByte( hexStr );
	    datas.append( hexStr );
	    for ( int j = 0;j < nLength;j++ ) {
		byte aByte = tempData[j];
		hexStr = Integer.toHexString( aByte & 0xFF );
		hexStr = toHexByte( hexStr );
		datas.append( hexStr );
	    }
	    datas.append( "00" );

	    String defaultText = fieldHandler.getFormatString( charInfo2 );
	    if ( defaultText == null ) {
		defaultText = "";
	    }
	    nLength = defaultText.length();
	    // This prefix counts characters, not encoded bytes, and goes out as two bytes, low first.
	    // Three characters give "0300".
	    hexStr = Integer.toHexString( nLength );
	    hexStr = toHexByte( hexStr );
	    datas.append( hexStr );
	    hexStr = Integer.toHexString( ( nLength >> 8 ) & 0xFF );
	    hexStr = toHexByte( hexStr );
	    datas.append( hexStr );
	    for ( int j = 0;j < nLength;j++ ) {
		// Each character is encoded on its own. A two-byte result is written second byte first,
		// and a one-byte result is followed by 00, so every character takes exactly two bytes in
		// the data.
		tempData = ( defaultText.substring( j, j + 1 ) ).getBytes( "GBK" );
		if ( tempData.length == 2 ) {

		    hexStr = Integer.toHexString( tempData[1] & 0xFF );
		    hexStr = toHexByte( hexStr );
		    datas.append( hexStr );

		    hexStr = Integer.toHexString( tempData[0] & 0xFF );
		    hexStr = toHexByte( hexStr );
		    datas.append( hexStr );
		} else {
		    hexStr = Integer.toHexString( tempData[0] & 0xFF );
		    hexStr = toHexByte( hexStr );
		    datas.append( hexStr );
		    datas.append( "00" );
		}
	    }
	    datas.append( "0000" );

	    String formatIndex =
		DocUtil.formatValue( nType,
				fieldHandler.getFormatIndex( charInfo2 ),
				false );
	    tempData = formatIndex.getBytes( "GBK" );
	    nLength = tempData.length;
	    hexStr = Integer.toHexString( nLength );
	    hexStr = toHexByte( hexStr );
	    datas.append( hexStr );
	    for ( int j = 0;j < nLength;j++ ) {
		byte aByte = tempData[j];
		hexStr = Integer.toHexString( aByte & 0xFF );
		hexStr = toHexByte( hexStr );
		datas.append( hexStr );
	    }
	    datas.append( "00" );

	    datas.append( "0000" );
	    // With a tooltip this writes length-prefixed bytes and a terminator. Without one, "0000"
	    // stands for a zero length plus the terminator.
	    if ( ColorParser.hasText( tooltips ) ) {
		tempData = tooltips.getBytes( "GBK" );
		nLength = tempData.length;
		hexStr = Integer.toHexString( nLength );
		hexStr = toHexByte( hexStr );
		datas.append( hexStr );
		for ( int j = 0;j < nLength;j++ ) {
		    byte aByte = tempData[j];
		    hexStr = Integer.toHexString( aByte & 0xFF );
		    hexStr = toHexByte( hexStr );
		    datas.append( hexStr );
		}
		datas.append( "00" );
	    } else {
		datas.append( "0000" );
	    }

	    datas.append( "0000" );
	    datas.append( "0000" );

	    // The datafield group is always written before the formfield group.
	    rtfWriter.beginGroup();
	    rtfWriter.writeControlWord( "*" );
	    rtfWriter.writeControlWord( "datafield" );
	    rtfWriter.writeRaw( " " );
	    rtfWriter.writeRaw( datas.toString() );
	    rtfWriter.endGroup();

	    rtfWriter.beginGroup();
	    rtfWriter.writeControlWord( "*" );
	    rtfWriter.writeControlWord( "formfield" );

	    rtfWriter.beginGroup();
	    rtfWriter.writeControlWord( "fftype0" );

	    // ffownstat is written only when bit 0x100 was set for a tooltip.
	    if ( ColorParser.hasText( tooltips ) ) {
		rtfWriter.writeControlWord( "ffownstat" );
	    }
	    if ( isLocked == false ) {
		rtfWriter.writeControlWord( "ffprot" );
	    }

	    if ( nType == 1 ) {
		rtfWriter.writeControlWord( "fftypetxt1" );
	    } else if ( nType == 2 ) {
		rtfWriter.writeControlWord( "fftypetxt2" );
	    } else if ( nType == 3 ) {
		rtfWriter.writeControlWord( "fftypetxt3" );
	    } else if ( nType == 4 ) {
		rtfWriter.writeControlWord( "fftypetxt4" );
	    } else if ( nType == 5 ) {
		rtfWriter.writeControlWord( "fftypetxt5" );
	    } else {
		rtfWriter.writeControlWord( "fftypetxt0" );
	    }

	    // ffrecalc mirrors the 0x4000 bit, so it is written only for hidden fields.
	    if ( isHidden ) {
		rtfWriter.writeControlWord( "ffrecalc" );
	    }

	    rtfWriter.writeControlWord( "ffmaxlen" + String.valueOf( nMaxLength ) );

	    if ( ColorParser.hasText( fieldName ) ) {
		rtfWriter.beginGroup();
		rtfWriter.writeControlWord( "*" );
		rtfWriter.writeControlWord( "ffname" );
		rtfWriter.writeText( fieldName );
		rtfWriter.endGroup();
	    }

	    if ( ColorParser.hasText( defaultText ) ) {
		rtfWriter.beginGroup();
		rtfWriter.writeControlWord( "*" );
		rtfWriter.writeControlWord( "ffdeftext" );
		rtfWriter.writeText( defaultText );
		rtfWriter.endGroup();
	    }

	    if ( ColorParser.hasText( formatIndex ) ) {
		rtfWriter.beginGroup();
		rtfWriter.writeControlWord( "*" );
		rtfWriter.writeControlWord( "ffformat" );
		rtfWriter.writeText( formatIndex );
		rtfWriter.endGroup();
	    }

	    if ( ColorParser.hasText( tooltips ) ) {
		rtfWriter.beginGroup();
		rtfWriter.writeControlWord( "*" );
		rtfWriter.writeControlWord( "ffstattext" );
		rtfWriter.writeText( tooltips );
		rtfWriter.endGroup();
	    }

	    rtfWriter.endGroup();

	    rtfWriter.endGroup();

	} catch ( Exception e ) {
	    ObjectLayouter.logException( e );
	}
    }

    private void writeCheckBoxFormField( long nPosition ) {
	try {
	    CharInfo charInfo2 =
		(CharInfo) this.cellMap.get( nPosition );
	    FieldHandler fieldHandler =
		(FieldHandler) this.document.getHandler( 24 );
	    if ( ( charInfo2 == null ) || ( fieldHandler == null ) ) {
		return;
	    }

	    StringBuffer datas = new StringBuffer();

	    // When isWrap is false, bit 0x400 is set here and ffsize1 is written below, so the flag
	    // and the word always match.
	    int nFormat = 0x265;

	    boolean isWrap = fieldHandler.isWrapped( charInfo2 );
	    if ( isWrap == false ) {
		nFormat = ( nFormat | 0x400 );
	    } else {
		nFormat = ( nFormat & 0xFBFF );
	    }

	    boolean isLocked = fieldHandler.isLocked( charInfo2 );
	    if ( isLocked ) {
		nFormat = ( nFormat & 0xFDFF );
	    } else {
		nFormat = ( nFormat | 0x200 );
	    }

	    boolean isHidden = fieldHandler.isHidden( charInfo2 );
	    if ( isHidden ) {
		nFormat = ( nFormat | 0x4000 );
	    } else {
		nFormat = ( nFormat & 0xBFFF );
	    }

	    String tooltips = fieldHandler.getTooltip( charInfo2 );
	    if ( ColorParser.hasText( tooltips ) ) {
		nFormat = ( nFormat | 0x100 );
	    }

	    String hexStr = Integer.toHexString( nFormat );
	    hexStr = toHexByte( hexStr );
	    datas.append( hexStr );
	    hexStr = Integer.toHexString( ( nFormat >> 8 ) & 0xFF );
	    hexStr = toHexByte( hexStr );
	    datas.append( hexStr );

	    datas.append( "0000" );

	    // The level is doubled before use, and the same value feeds both the two data bytes and
	    // ffhps. A level of 10 gives 20, written as "1400" and ffhps20.
	    int outlevel = fieldHandler.getOutlineLevelOrDefault( charInfo2 ) * 2;
	    hexStr = Integer.toHexString( outlevel );
	    hexStr = toHexByte( hexStr );
	    datas.append( hexStr );
	    hexStr = Integer.toHexString( ( outlevel >> 8 ) & 0xFF );
	    hexStr = toHexByte( hexStr );
	    datas.append( hexStr );

	    datas.append( "0000" );

	    String fieldName = fieldHandler.getFieldName( charInfo2 );
	    if ( fieldName == null ) {
		fieldName = "";
	    }
	    byte[] tempData = fieldName.getBytes( "GBK" );
	    int nLength = tempData.length;
	    hexStr = Integer.toHexString( nLength );
	    hexStr = toHexByte( hexStr );
	    datas.append( hexStr );
	    for ( int j = 0;j < nLength;j++ ) {
		byte aByte = tempData[j];
		hexStr = Integer.toHexString( aByte & 0xFF );
		hexStr = toHexByte( hexStr );
		datas.append( hexStr );
	    }
	    datas.append( "00" );

	    boolean res = fieldHandler.isNumbered( charInfo2 );
	    // The default state is one byte, 01 or 00, followed by three zero bytes, and it also
	    // selects ffdefres1 or ffdefres0.
	    hexStr = Integer.toHexString( res == true ? 1 : 0 );
	    hexStr = toHexByte( hexStr );
	    datas.append( hexStr );

	    datas.append( "000000" );

	    datas.append( "0000" );

	    if ( ColorParser.hasText( tooltips ) ) {
		tempData = tooltips.getBytes( "GBK" );
		nLength = tempData.length;
		hexStr = Integer.toHexString( nLength );
		hexStr = toHexByte( hexStr );
		datas.append( hexStr );
		for ( int j = 0;j < nLength;j++ ) {
		    byte aByte = tempData[j];
		    hexStr = Integer.toHexString( aByte & 0xFF );
		    hexStr = toHexByte( hexStr );
		    datas.append( hexStr );
		}
		datas.append( "00" );
	    } else {
		datas.append( "0000" );
	    }

	    datas.append( "0000" );
	    datas.append( "0000" );

	    rtfWriter.beginGroup();
	    rtfWriter.writeControlWord( "*" );
	    rtfWriter.writeControlWord( "datafield" );
	    rtfWriter.writeRaw( " " );
	    rtfWriter.writeRaw( datas.toString() );
	    rtfWriter.endGroup();

	    rtfWriter.beginGroup();
	    rtfWriter.writeControlWord( "*" );
	    rtfWriter.writeControlWord( "formfield" );

	    rtfWriter.beginGroup();
	    rtfWriter.writeControlWord( "fftype1" );

	    rtfWriter.writeControlWord( "ffres25" );

	    if ( ColorParser.hasText( tooltips ) ) {
		rtfWriter.writeControlWord( "ffownstat" );
	    }
	    if ( isLocked == false ) {
		rtfWriter.writeControlWord( "ffprot" );
	    }

	    if ( isWrap == false ) {
		rtfWriter.writeControlWord( "ffsize1" );
	    }
	    rtfWriter.writeControlWord( "fftypetxt0" );

	    if ( isHidden ) {
		rtfWriter.writeControlWord( "ffrecalc" );
	    }

	    rtfWriter.writeControlWord( "ffhps" + String.valueOf( outlevel ) );

	    if ( ColorParser.hasText( fieldName ) ) {
		rtfWriter.beginGroup();
		rtfWriter.writeControlWord( "*" );
		rtfWriter.writeControlWord( "ffname" );
		rtfWriter.writeText( fieldName );
		rtfWriter.endGroup();
	    }

	    if ( res ) {
		rtfWriter.writeControlWord( "ffdefres1" );
	    } else {
		rtfWriter.writeControlWord( "ffdefres0" );
	    }

	    if ( ColorParser.hasText( tooltips ) ) {
		rtfWriter.beginGroup();
		rtfWriter.writeControlWord( "*" );
		rtfWriter.writeControlWord( "ffstattext" );
		rtfWriter.writeText( tooltips );
		rtfWriter.endGroup();
	    }

	    rtfWriter.endGroup();

	    rtfWriter.endGroup();

	} catch ( Exception e ) {

	}
    }

    private void writeDropDownFormField( long nPosition ) {
	try {
	    CharInfo charInfo2 =
		(CharInfo) this.cellMap.get( nPosition );
	    FieldHandler fieldHandler =
		(FieldHandler) this.document.getHandler( 24 );
	    if ( ( charInfo2 == null ) || ( fieldHandler == null ) ) {
		return;
	    }

	    StringBuffer datas = new StringBuffer();

	    int nFormat = 0xC000;

	    boolean isLocked = fieldHandler.isLocked( charInfo2 );
	    if ( isLocked ) {
		nFormat = ( nFormat & 0xFDFF );
	    } else {
		nFormat = ( nFormat | 0x200 );
	    }

	    boolean isHidden = fieldHandler.isHidden( charInfo2 );
	    if ( isHidden ) {
		nFormat = ( nFormat | 0x4000 );
	    } else {
		// The base 0xC000 already has 0x4000 set, so a visible drop-down ends with 0x8000 in its
		// high bits. Unlocked, visible and order 1 gives 0x8286, written as "8682".
		nFormat = ( nFormat & 0xBFFF );
	    }

	    int order = fieldHandler.getOrder( charInfo2 );
	    // Each step of order adds 4 to the low byte, and only the low byte is kept. Order 1 gives
	    // 134 (0x86); from order 32 on the sum passes 255 and wraps, so order 32 gives 0x02.
	    int temp = 2 + order * 4 + 128;
	    nFormat = ( nFormat | ( temp & 0xFF ) );

	    String tooltips = fieldHandler.getTooltip( charInfo2 );
	    if ( ColorParser.hasText( tooltips ) ) {
		nFormat = ( nFormat | 0x100 );
	    }

	    String hexStr = Integer.toHexString( nFormat );
	    hexStr = toHexByte( hexStr );
	    datas.append( hexStr );
	    hexStr = Integer.toHexString( ( nFormat >> 8 ) & 0xFF );
	    hexStr = toHexByte( hexStr );
	    datas.append( hexStr );

	    datas.append( "0000" );

	    datas.append( "0000" );

	    datas.append( "0000" );

	    String fieldName = fieldHandler.getFieldName( charInfo2 );
	    if ( fieldName == null ) {
		fieldName = "";
	    }
	    byte[] tempData = fieldName.getBytes( "GBK" );
	    int nLength = tempData.length;
	    hexStr = Integer.toHexString( nLength );
	    hexStr = toHexByte( hexStr );
	    datas.append( hexStr );
	    for ( int j = 0;j < nLength;j++ ) {
		byte aByte = tempData[j];
		hexStr = Integer.toHexString( aByte & 0xFF );
		hexStr = toHexByte( hexStr );
		datas.append( hexStr );
	    }
	    datas.append( "00" );

	    datas.append( "0000" );

	    datas.append( "0000" );

	    datas.append( "0000" );

	    if ( ColorParser.hasText( tooltips ) ) {
		tempData = tooltips.getBytes( "GBK" );
		nLength = tempData.length;
		hexStr = Integer.toHexString( nLength );
		hexStr = toHexByte( hexStr );
		datas.append( hexStr );
		for ( int j = 0;j < nLength;j++ ) {
		    byte aByte = tempData[j];
		    hexStr = Integer.toHexString( aByte & 0xFF );
		    hexStr = toHexByte( hexStr );
		    datas.append( hexStr );
		}
		datas.append( "00" );
	    } else {
		datas.append( "0000" );
	    }

	    datas.append( "0000" );
	    datas.append( "0000" );

	    String[] options = fieldHandler.getOptions( charInfo2 );
	    int count = 0;
	    if ( options != null ) {
		count = options.length;
	    }
	    // An empty or missing option list returns before anything is written, so the field leaves
	    // no datafield or formfield group at all.
	    if ( count == 0 ) {
		return;
	    }

	    datas.append( "0000" );

	    // The option count appears twice, each time as one byte followed by 00. Counts above 255
	    // keep only their low byte.
	    hexStr = Integer.toHexString( count );
	    hexStr = toHexByte( hexStr );
	    datas.append( hexStr );
	    datas.append( "00" );

	    hexStr = Integer.toHexString( count );
	    hexStr = toHexByte( hexStr );
	    datas.append( hexStr );
	    datas.append( "00" );

	    datas.append( "0000" );

	    // This writes count + 1 zero words, so three options give 16 zero hex digits.
	    for ( int i = 0;i < count + 1;i++ ) {
		datas.append( "0000" );
	    }

	    for ( int i = 0;i < count;i++ ) {
		// Each option is written as its GBK bytes after a one-byte length, with no terminator,
		// unlike the name and tooltip.
		tempData = ( options[i] ).getBytes( "GBK" );
		nLength = tempData.length;
		hexStr = Integer.toHexString( nLength );
		hexStr = toHexByte( hexStr );
		datas.append( hexStr );
		for ( int j = 0;j < nLength;j++ ) {
		    byte aByte = tempData[j];
		    hexStr = Integer.toHexString( aByte & 0xFF );
		    hexStr = toHexByte( hexStr );
		    datas.append( hexStr );
		}
	    }

	    rtfWriter.beginGroup();
	    rtfWriter.writeControlWord( "*" );
	    rtfWriter.writeControlWord( "datafield" );
	    rtfWriter.writeRaw( " " );
	    rtfWriter.writeRaw( datas.toString() );
	    rtfWriter.endGroup();

	    rtfWriter.beginGroup();
	    rtfWriter.writeControlWord( "*" );
	    rtfWriter.writeControlWord( "formfield" );

	    rtfWriter.beginGroup();
	    rtfWriter.writeControlWord( "fftype2" );

	    // Only orders 1 to 24 produce an ffres word, while the order bits above are set for any
	    // order.
	    if ( ( order > 0 ) && ( order < 25 ) ) {
		rtfWriter.writeControlWord( "ffres" + String.valueOf( order ) );
	    }

	    if ( ColorParser.hasText( tooltips ) ) {
		rtfWriter.writeControlWord( "ffownstat" );
	    }
	    if ( isLocked == false ) {
		rtfWriter.writeControlWord( "ffprot" );
	    }

	    rtfWriter.writeControlWord( "fftypetxt0" );
	    if ( isHidden ) {
		rtfWriter.writeControlWord( "ffrecalc" );
	    }

	    rtfWriter.writeControlWord( "ffhaslistbox" );

	    if ( ColorParser.hasText( fieldName ) ) {
		rtfWriter.beginGroup();
		rtfWriter.writeControlWord( "*" );
		rtfWriter.writeControlWord( "ffname" );
		rtfWriter.writeText( fieldName );
		rtfWriter.endGroup();
	    }

	    rtfWriter.writeControlWord( "ffdefres0" );

	    if ( ColorParser.hasText( tooltips ) ) {
		rtfWriter.beginGroup();
		rtfWriter.writeControlWord( "*" );
		rtfWriter.writeControlWord( "ffstattext" );
		rtfWriter.writeText( tooltips );
		rtfWriter.endGroup();
	    }

	    for ( int i = 0;i < count;i++ ) {
		rtfWriter.beginGroup();
		rtfWriter.writeControlWord( "*" );
		rtfWriter.writeControlWord( "ffl" );
		rtfWriter.writeText( options[i] );
		rtfWriter.endGroup();
	    }

	    rtfWriter.endGroup();

	    rtfWriter.endGroup();

	} catch ( Exception e ) {

	}
    }

    // Pads or cuts a hex string to exactly two digits.
    private String toHexByte(String hexByte) {
	try {
	    int nLength = hexByte.length();
	    // Only lengths 1 and above 2 are changed. "a" becomes "0a", and the eight digits of a
	    // negative int such as "ffffffe3" are cut to "e3".
	    if ( nLength == 1 ) {
		hexByte = "0" + hexByte;
	    } else if ( nLength > 2 ) {
		hexByte = hexByte.substring( nLength - 2 );
	    }

	} catch ( Exception e ) {
	    ObjectLayouter.logException( e );
	}
	return hexByte;
    }

    private String stripFormatSwitches(String fieldContent){
	String tempContent = fieldContent;
	try{
	    // The trailing switch is matched without regard to case and removed before the \@ search.
	    // An exception later returns the text with this switch already gone.
	    if(tempContent.toUpperCase().endsWith( "\\* MERGEFORMAT") ){
		int format = "\\* MERGEFORMAT".length();
		tempContent = tempContent.substring( 0, tempContent.length() - format ).trim();
	    }
	    StringBuffer buf = new StringBuffer();
	    int start = tempContent.indexOf( "\\@" );
	    if(start < 0){
		return tempContent;
	    }
	    // When \@ opens the text, a leading space is added before the prefix.
	    if(start == 0){
		buf.append( " " );
	    }
	    // The prefix keeps everything up to and including \@ plus one space. 'DATE \@
	    // "yyyy-MM-dd"' gives 'DATE \@ ' and the format yyyy-MM-dd.
	    buf.append( tempContent.substring( 0, start + 2 ) ).append( " " );
	    String formatString = tempContent.substring( start + 2 ).trim();
	    if ( formatString.startsWith( "\"" ) == true ) {
		formatString = formatString.substring( 1 );
	    }
	    if ( formatString.endsWith( "\"" ) == true ) {
		formatString = formatString.substring( 0, formatString.length() - 1 );
	    }
	    return DocUtil.applyFormat( buf.toString(), formatString.trim() );
	}catch(Exception e){
	    return tempContent;
	}
    }

    private int defaultLevel = 15;

    private DoorData doorData;

    private int currentIndex = -1;

    private boolean marked;

    private int firstCount;

    private int secondCount;

    private Vector entries;

    private boolean[] annotationEndDone;

    private boolean hasEndnote;

    private int lastIndex;

    protected boolean exporting;

    private byte[] rawBytes;

    private byte flagByte;

	// --- misc ---------------------------------------------------------------

	private long bodyLength;

    private long bodyStart;

    /** 已到达当前导出范围的末尾 */
    private boolean hasFootnotes;

    private void loadOleLinks() {
        try {
            CommentManager commentMgr = (CommentManager) document
                    .getStoryAt(1);
            Vector links = commentMgr.getRangeEntries();
            int linkCount = links.size();
            if (linkCount <= 0)
                return;
            hyperlinks = new Vector(linkCount);
            linkStarts = new Vector(linkCount);
            fields = new Vector(linkCount);
            charFlags = new IntList(linkCount);
            int linkIndex = 1;
            int existingLinks = bookmarkNames.size();

            for (int i = 0; i < linkCount; i++) {
                long[] ranges = (long[]) links.elementAt(i);
                if (ranges == null) {
                    return;
                }
                if (ranges.length != 5 || ranges[1] <= ranges[0]
                        || ranges[3] <= ranges[2] || ranges[0] <= -1
                        || ranges[2] <= -1) {
                    continue;
                }
                String linkName = "OLE_LINK" + linkIndex++;
                if (existingLinks != 0) {
                    int nameCount = bookmarkNames.size();
                    for (int j = 0; j < nameCount; j++) {
                        if (linkName.equalsIgnoreCase((String) bookmarkNames
                                .elementAt(j))) {
                            linkName = "OLE_LINK" + linkIndex++;
                            j = -1;
                        } else if (j == nameCount - 1) {
                            bookmarkStarts.addElement(new Long(ranges[0]));
                            annotations.addElement(new Long(ranges[1]));
                            bookmarkNames.addElement(linkName);
                        }
                    }
                } else {
                    bookmarkStarts.addElement(new Long(ranges[0]));
                    annotations.addElement(new Long(ranges[1]));
                    bookmarkNames.addElement(linkName);
                }
                hyperlinks.addElement(new Long(ranges[2]));
                linkStarts.addElement(new Long(ranges[3]));
                charFlags.add((int) ranges[4]);
                fields.addElement(linkName);
            }
            if (hyperlinks.size() > 0) {
                inTable = true;
            }
        } catch (Exception e) {
            inTable = false;
            ObjectLayouter.logException(e);
        }

    }

    // Remove OLE link
    private void removeLink(long start, int type) {
        if (type == 0) {

            int count = hyperlinks.size();
            for (int i = 0; i < count; i++) {
                if (start == ((Long) hyperlinks.elementAt(i)).longValue()) {
                    hyperlinks.removeElementAt(i);
                    writeOleField(i, 0);
                    return;
                }
            }
        } else if (type == 1) {

            int count = linkStarts.size();
            for (int i = 0; i < count; i++) {
                if (start == ((Long) linkStarts.elementAt(i)).longValue()) {
                    linkStarts.removeElementAt(i);
                    writeOleField(i, 1);
                    return;
                }
            }
        }
    }

    private void writeOleField(int index, int type) {
        if (type == 0) {

            String fieldName = (String) fields.elementAt(index);
            int mode = charFlags.get(index);
            fields.removeElementAt(index);
            charFlags.removeAt(index);
            rtfWriter.openGroup();
            rtfWriter.writeControl("object");
            rtfWriter.writeControl("objautlink");
            if (mode == 1) {
                rtfWriter.writeControl("rsltrtf");
            } else {
                rtfWriter.writeControl("rslttxt");
            }
            rtfWriter.openGroup();
            rtfWriter.writeControl("*");
            rtfWriter.writeControl("objclass");
            rtfWriter.writeRaw(" ");
            rtfWriter.writeRaw("Word.Document.8");
            rtfWriter.closeGroup();
            rtfWriter.openGroup();
            rtfWriter.writeControl("*");
            rtfWriter.writeControl("objdata");
            rtfWriter.writeRaw(" ");
            rtfWriter.writeRaw("0105000001000000");
            rtfWriter.writeRaw("10000000576f72642e446f63756d656e742e3800");
            byte[] pathBytes = filePath.getBytes();
            rtfWriter.writeRaw(BitFlags
                    .toHexLength(pathBytes.length + 1));
            rtfWriter.writeRaw(BitFlags.toHexBytes(pathBytes));
            rtfWriter.writeRaw("00");
            byte[] nameBytes = fieldName.getBytes();
            rtfWriter.writeRaw(BitFlags.toHexLength(nameBytes.length + 1));
            rtfWriter.writeRaw(BitFlags.toHexBytes(nameBytes));
            rtfWriter.writeRaw("000000000000000000000000000105000000000000");
            rtfWriter.closeGroup();
            rtfWriter.openGroup();
            rtfWriter.writeControl("result");
            rtfWriter.writeRaw(" ");
        } else if (type == 1) {

            rtfWriter.closeGroup();
            rtfWriter.closeGroup();
            writeParagraphProps(rtfWriter.target, false, false);
            if (linkStarts.size() == 0) {
                inTable = false;
            }
        }
    }

    private void writeEquation(CellRef currentParagraph, String text) {
        AttrTable table = CellLookup.getAttrTable(document);
        TextElement element = tableModel
                .getTextElement(currentParagraph);
        String molecularText = text;
        String displayText = element.getText();
        int scriptType = element.getFlags();
        float scale = element.getFontSize();
        Color fontColor = element.readColor(table);
        if (fontColor == null) {
            if (rtfWriter.target != null) {
                fontColor = tableModel.getColor303Of(currentParagraph,
                        rtfWriter.target);
            } else {
                fontColor = tableModel.getColorOf(currentParagraph);
            }
        }
        String fontName = element.readFontName(table);
        float fontSize = element.readFontSize(table);
        StringBuffer instruction = new StringBuffer("EQ");
        instruction.append(" \\* jc");
        if (scriptType != 0)
            scriptType += 2;
        instruction.append(scriptType);
        instruction.append(" \\* \"Font:");
        instruction.append(fontName);
        instruction.append("\"");
        instruction.append(" \\* hps");
        instruction.append((int) (2.0f * fontSize));
        instruction.append(" \\o\\ad(\\s\\up ");
        instruction.append((int) (tableModel.getBaseline(currentParagraph,
                        rtfWriter.target) + scale - 1.0f));
        instruction.append("(");
        writeFieldInstructionStart();
        rtfWriter.openGroup();
        writeCharProps(currentParagraph);
        rtfWriter.writeText(instruction.toString());
        rtfWriter.openGroup();
        int colorIndex = rtfWriter.colorIndex(fontColor);
        rtfWriter.writeControlValue("cf", colorIndex);
        writeLtrRun(displayText, currentParagraph);
        rtfWriter.closeGroup();
        rtfWriter.writeText("),");
        rtfWriter.openGroup();
        writeLtrRun(molecularText, currentParagraph);
        rtfWriter.closeGroup();
        rtfWriter.writeText(")");
        rtfWriter.closeGroup();
        writeFieldResultStart();
        writeFieldEnd();
    }

    private void writeEquationBox(CellRef source, String text, int layoutType) {
        writeFieldInstructionStart();
        rtfWriter.openGroup();
        writeCharProps(source);
        if (layoutType == 0) {
            rtfWriter.writeText(" " + "eq" + " \\o\\ac(");
            rtfWriter.openGroup();
            if (tableModel.getStyleType(source) == 2) {
                rtfWriter.writeControlValue("dn", 4);
                int baseSize = (int) (tableModel
                        .getBaseline(source, rtfWriter.target)
                        * tableModel.getScale(source) * 2.0f);
                rtfWriter.writeControlValue("fs", baseSize);
            }
            String mainLine = tableModel.getFormulaText(source);
            String topLine = tableModel.getNumeratorText(source,
                    rtfWriter.target);
            String bottomLine = tableModel.getDenominatorText(source,
                    rtfWriter.target);
            writeTextRuns(mainLine, topLine, bottomLine, true, -1);
            rtfWriter.closeGroup();
            if (tableModel.getStyleType(source) == 1) {
                rtfWriter.openGroup();
                int baseSize = (int) (tableModel
                        .getBaseline(source, rtfWriter.target)
                        / tableModel.getScale(source) * 2.0f);
                rtfWriter.writeControlValue("fs", baseSize);
            }
            rtfWriter.writeText(",");
            rtfWriter.openGroup();
            writeLtrRun(text, source);
            rtfWriter.closeGroup();
            rtfWriter.writeText(")");
            if (tableModel.getStyleType(source) == 1) {
                rtfWriter.closeGroup();
            }
        } else if (layoutType == 1) {
            int eqSplit = (int) tableModel.getSplitIndex(source);
            String upperText;
            String chineseText;
            if (eqSplit < text.length() && eqSplit > 0) {
                upperText = text.substring(0, eqSplit);
                chineseText = text.substring(eqSplit);
            } else {
                upperText = text;
                chineseText = "\u3000";
            }
            float fontSize = tableModel.getCharSize(source);
            int sizePx = (int) fontSize;
            boolean useCjkFont = false;
            int sizePct = (int) (tableModel.getFontScale(source) * 100.0f);
            String primaryFont = tableModel.getFontName(source);
            String upperBaseFont = primaryFont;
            if (!FontUtils.isCjkChar(upperText.charAt(0)))
                upperBaseFont = tableModel.getFallbackFontName(source);
            if (FontFileParseKit.isCJKFont(upperBaseFont))
                useCjkFont = true;
            StringBuffer topPart = new StringBuffer("eq \\o(\\s\\up ");
            topPart.append(sizePx);
            topPart.append("(");
            rtfWriter.writeText(topPart.toString());
            rtfWriter.openGroup();
            int halfPoints = (int) (2.0f * fontSize);
            rtfWriter.writeControlValue("fs", halfPoints);
            if (sizePct != 100) {
                rtfWriter.writeControlValue("charscalex", sizePct);
            }
            writeTextRuns(upperText, upperBaseFont, upperBaseFont, useCjkFont,
                    -1);
            rtfWriter.closeGroup();
            StringBuffer bottomPart = new StringBuffer("),\\s\\do ");
            if (sizePx % 3 == 0) {
                bottomPart.append(sizePx / 3);
            } else {
                int bottomSize = sizePx / 3 + 1;
                bottomPart.append(bottomSize);
            }
            bottomPart.append("(");
            rtfWriter.writeText(bottomPart.toString());
            rtfWriter.openGroup();
            rtfWriter.writeControlValue("fs", (int) (2.0f * fontSize));
            if (sizePct != 100) {
                rtfWriter.writeControlValue("charscalex", sizePct);
            }
            writeTextRuns(chineseText, upperBaseFont, upperBaseFont,
                    useCjkFont, -1);
            rtfWriter.closeGroup();
            rtfWriter.writeText(")");
            rtfWriter.writeText(")");
        }
        rtfWriter.closeGroup();
        writeFieldResultStart();
        writeFieldEnd();
    }

    // Writes the text wrapped in a HYPERLINK field
    private void writeHyperlink(CellRef source, long start,
            String displayText, BorderState linkInfo) {
        try {
            String href = linkInfo.resolveLink(linkInfo.getBaseLink(), filePath);
            if (href == null) {
                writeSegment(source, start, displayText);
                return;
            }
            hasOle = true;
            colorTable = linkInfo;
            String fieldCode = "";
            int type = linkInfo.getLinkType();
            String tooltip = linkInfo.getTooltip();
            if ((type == 0 || type == 2)) {
                String link = linkInfo.getAddress();
                if (link.startsWith("#") && link.indexOf(".") < 0) {
                    type = 1;
                }
            }
            if (type == 0 || type == 2) {
                String parsed = href.toLowerCase();
                if (!parsed.startsWith("http:") && !parsed.startsWith("www.")) {
                    StringBuffer link2 = new StringBuffer();
                    int linkLen = href.length();
                    for (int linkIndex = 0; linkIndex < linkLen; linkIndex++) {
                         char linkCh = href.charAt(linkIndex);
                        if (linkCh == '\\')
                            link2.append('\\');
                        link2.append(linkCh);
                    }
                    href = link2.toString();
                }
                fieldCode = "HYPERLINK \"" + href + "\"";
            } else if (type == 1) {
                int targetType = linkInfo.getTargetType();
                if (targetType == 1) {
                    href = linkInfo.getBookmarkName();
                    if (null == href && 0 == linkInfo.getFlagsValue()) {
                        href = "_Top";
                    }
                } else if (targetType != 0 && targetType != 2)
                    href = " ";
                fieldCode = "HYPERLINK  \\l \"" + href + "\"";
            } else if (type == 3) {
                if (href.toLowerCase().indexOf("mailto:") < 0) {
                    fieldCode = "HYPERLINK \"" + "mailto:" + href
                            + "\"";
                } else {
                    fieldCode = "HYPERLINK \"" + href + "\"";
                }
            }
            if (tooltip != null && tooltip.length() > 0) {
                StringBuffer escapedTip = new StringBuffer();
                int tipLen = tooltip.length();
                for (int i = 0; i < tipLen; i++) {
                     char ch = tooltip.charAt(i);
                    if (ch == '\u201c' || ch == '\u201d' || ch == '"'
                            || ch == '\\')
                        escapedTip.append('\\');
                    escapedTip.append(ch);
                }
                fieldCode = fieldCode + " " + "\\o" + " " + "\"" + escapedTip.toString() + "\"";
            }
            writeFieldInstructionStart();
            rtfWriter.openGroup();
            writeCharProps(source);
            rtfWriter.writeText(fieldCode);
            rtfWriter.closeGroup();
            writeFieldResultStart();
            writeSegment(source, start, displayText);
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    private void writeRevisions(CellRef destCell, int[] props) {
        int revCount = tableModel.countRuns(props);
        for (int index = 0; index < revCount; index++) {
            int revType = tableModel.getRecordValue(props, index);
            long dateValue = tableModel.getRevisionTime(props, index);
            int authorId = props[4 * index] + 1;
            if (revType == 2) {
                rtfWriter.writeControl("deleted");
                rtfWriter.writeControlValue("revauthdel", authorId);
                rtfWriter.writeControlValue("revdttmdel",
                        DocUtil.toRtfDate(dateValue));
            } else if (revType == 1) {
                rtfWriter.writeControl("revised");
                rtfWriter.writeControlValue("revauth", authorId);
                rtfWriter.writeControlValue("revdttm",
                        DocUtil.toRtfDate(dateValue));
            } else if (revType == 12) {
                int dateValue2 = DocUtil.toRtfDate(dateValue);
                rtfWriter.writeControlValue("crauth", authorId);
                rtfWriter.writeControlValue("crdate", dateValue2);
                int shadingOp = SprmUtil.getValue(destCell.getSheetIndex(),
                        16362);
                short[] newProps = defaultFormat.getAllAsArray(
                        268435470, shadingOp);
                short[] cellProps;
                if (newProps == null) {
                    newProps = new short[] { (short) -307, (short) 0,
                            (short) 10 };
                }
                cellProps = destCell.getCellAttrs(document);
                if (destCell instanceof TextRun) {
                    cellProps = ((TextRun) destCell)
                            .getRunAttrs(document);
                }
                short[] mergedProps = SprmUtil.mergeSprms(newProps,
                        cellProps, rtfWriter.target.getCellAttrs(document),
                        document);
                if (mergedProps != null && mergedProps.length > 0) {
                    rtfWriter.openGroup();
                    rtfWriter.writeControl("*");
                    rtfWriter.writeControl("oldcprops ");
                    if (SprmUtil.contains(mergedProps, -307)) {
                        int fontSize = tableModel
                                .getColorStyleIndex(new AttributeSet2(mergedProps));
                        rtfWriter.writeControlValue("cs", fontSize);
                    }
                    rtfWriter.writeBytes(mergedProps);
                    rtfWriter.writeControlValue("crauth", authorId);
                    rtfWriter.writeControlValue("crdate", dateValue2);
                    rtfWriter.closeGroup();
                }
            }
        }
    }

    protected void writeShapeText(ISolidObject layer, boolean f) {
        if (f) {
            rtfWriter.openGroup();
            rtfWriter.writeControl("shptxt");
            bodyWriter.writeObject(context, layer);
            rtfWriter.closeGroup();
        } else {
            if (layer.getObjectType() == 28) {
                rtfWriter.inTextBox = true;
            }
            SolidContentInterface docView = layer.getDataByPointer();
            RowSpanElement subModel = null;
            if (docView != null && docView instanceof TextContent) {
                subModel = ((TextContent) docView).getOrCreateModel();
            }
            if (subModel != null) {
                rtfWriter.openGroup();
                rtfWriter.writeControl("shptxt");
                writeFootnoteBody(subModel, false);
                rtfWriter.closeGroup();
            }
            rtfWriter.inTextBox = false;
        }
    }

    private void collectAnnotations() {
        Object[] annotationObjs = cellSource.getAllAsArray(65);
        if (annotationObjs != null) { // shapes
            LinkedList annotationObjsList = new LinkedList();
            int total = annotationObjs.length;
            for (int i = 0; i < total; i++) {
                if (annotationObjs[i] != null && annotationObjs[i] instanceof ISolidObject) {
                    annotationObjsList.addLast((ISolidObject) annotationObjs[i]);
                }
            }
            annotationCount = annotationObjsList.size();
            annotationShapes = new ISolidObject[annotationCount];
            annotationObjsList.toArray(annotationShapes);

            if (annotationShapes != null && annotationCount > 0) {
                dirty = true;

                long col2 = -1;
                long col3 = -1;
                long bodyEnd = document.getBodyEnd(0L);

                int total2 = annotationShapes.length;
                annotationStarts = new long[total2];
                annotationStartDone = new boolean[total2];
                annotationEnds = new long[total2];
                annotationEndDone = new boolean[total2];
                breakPositions = new TreeSet();
                for (int anno = 0; anno < total2; anno++) {
                    col2 = document
                            .toDocPosition(annotationShapes[anno].getWpCommentStart());
                    col3 = document
                            .toDocPosition(annotationShapes[anno].getWpCommentEnd());
                    // keep both positions inside the body text
                    if (col2 >= bodyEnd) {
                        col2 = bodyEnd - 1;
                    } else if (col2 < 0) {
                        col2 = 0;
                    }
                    if (col3 >= bodyEnd) {
                        col3 = bodyEnd - 1;
                    } else if (col3 < 0) {
                        col3 = 0;
                    }
                    if (col2 > col3) {
                        long temp = col2;
                        col2 = col3;
                        col3 = temp;
                    }
                    annotationStarts[anno] = col2;
                    annotationEnds[anno] = col3;
                    breakPositions.add(col2);
                    breakPositions.add(col3);
                }
            }
        }
    }

    private void finishPosition(long pos, CellRef source) {
        breakPositions.remove(pos);
        resetTableFlag();
        openAnnotations(pos, source);
        writeAnnotationEnd(pos, source);
        writeAnnotationStartDone(pos);
    }

    private void splitAndWriteText(CellRef cellRef, long pos, String text) {
        orderedStyles = DocUtil.splitAtBreaks(text, pos, pos
                + text.length(), breakPositions);
        if (orderedStyles == null) {
            orderedStyles = new Vector();
        }
        if (orderedStyles.size() < 2) {
            orderedStyles.addElement(text);
        }
        resetTableFlag();
        writeSplitText(cellRef, pos);
        if (orderedStyles != null) {
            orderedStyles.clear();
        }
    }

    private void writeSplitText(CellRef cellRef, long pos) {
        int count = orderedStyles.size();
        for (int i = 0; i < count; i++) {
             String part = (String) orderedStyles.elementAt(i);
            if (i != 0) {
                 String prev = (String) orderedStyles.elementAt(i - 1);
                 int prevLen = prev.length();
                pos += prevLen;
            }
            openAnnotations(pos, cellRef);
            writeAnnotationEnd(pos, cellRef);
            writeAnnotationStartDone(pos);
            if (part.length() != 1 || part.charAt(0) != '\u0007') {
                writeTextTracked(cellRef, pos, part);
            }
        }
        resetTableFlag();
    }

    private void openAnnotations(long col,  CellRef sc) {
        boolean hasNested = false;
        for (int fieldNo = 0; fieldNo < annotationCount; fieldNo++) {
            if (annotationEndDone[fieldNo]) {
                continue;
            }
            if (col == annotationStarts[fieldNo]
                    && (col == annotationEnds[fieldNo] || col == annotationEnds[fieldNo] - 1)) {
                annotationEndDone[fieldNo] = true;
                annotationStartDone[fieldNo] = true;
                if (col == annotationEnds[fieldNo] - 1) {
                    hasNested = true;
                }
                // open annotation group
                rtfWriter.openGroup();
                writeCharProps(sc);
                // write comment ID and author
                writeAnnotationId(fieldNo);
                rtfWriter.openGroup();
                rtfWriter.writeControl("*");
                rtfWriter.writeControl("annotation");
                writeSolidObject(fieldNo);
                rtfWriter.closeGroup();
                rtfWriter.closeGroup();
            }
        }
        if (hasNested) {
            adjustAnnotationStart(col);
        }
    }

    private void adjustAnnotationStart(long col) {
        for (int annotationIndex = 0; annotationIndex < annotationCount; annotationIndex++) {
            if (annotationEndDone[annotationIndex]) {
                continue;
            }
            if (col == annotationStarts[annotationIndex]
                    && col == annotationEnds[annotationIndex] - 2) {
                annotationStarts[annotationIndex]++;
            }
        }
    }

    private void writeAnnotationStartDone(long charOffset) {
        for (int annotationIndex = 0; annotationIndex < annotationCount; annotationIndex++) {
            if (annotationStartDone[annotationIndex]) {
                continue;
            }
            if (charOffset == annotationStarts[annotationIndex]) {
                annotationStartDone[annotationIndex] = true;
                rtfWriter.openGroup();
                rtfWriter.writeControl("*");
                rtfWriter.writeControlValue("atrfstart ", annotationIndex);
                rtfWriter.closeGroup();
            }
        }
    }

    private void writeAnnotationEnd(long charOffset, CellRef sectionRef) {
        for (int annotationIndex = 0; annotationIndex < annotationCount; annotationIndex++) {
            if (annotationEndDone[annotationIndex]) {
                continue;
            }
            if (charOffset == annotationEnds[annotationIndex]
                    || charOffset == annotationEnds[annotationIndex] - 1) {
                annotationEndDone[annotationIndex] = true;
                rtfWriter.openGroup();
                writeCharProps(sectionRef);
                rtfWriter.openGroup();
                rtfWriter.writeControl("*");
                rtfWriter.writeControlValue("atrfend ", annotationIndex);
                rtfWriter.closeGroup();
                // write comment ID and author
                writeAnnotationId(annotationIndex);
                rtfWriter.openGroup();
                rtfWriter.writeControl("*");
                rtfWriter.writeControl("annotation");
                rtfWriter.openGroup();
                rtfWriter.writeControl("*");
                rtfWriter.writeControlValue("atnref ", annotationIndex);
                rtfWriter.closeGroup();
                // write the annotation content
                writeSolidObject(annotationIndex);
                rtfWriter.closeGroup();
                rtfWriter.closeGroup();
            }
        }
    }

    private void writeAnnotationId(int annotationIndex) {
        rtfWriter.openGroup();
        rtfWriter.writeControl("*");
        rtfWriter.writeControl("atnid");
        String authorInitials = "";
        SolidContentInterface docView = annotationShapes[annotationIndex]
                .getDataByPointer();
        RowSpanElement subModel = null;
        if (docView != null && docView instanceof TextContent) {
            subModel = ((TextContent) docView).getOrCreateModel();
        }
        if (subModel != null) {
            int startRow = subModel.getStartRow(document);
            TextLeaf creatorLeaf = (TextLeaf) cellSource
                    .getAt(startRow, 1);
            String creatorText = creatorLeaf.getText();
            try {
                int openBracketPos = creatorText.indexOf("[");
                int initialStart = openBracketPos + 1;
                int initialEnd = creatorText.length() - 2
                        - Integer.toString(annotationIndex + 1).length();
                if (initialStart < initialEnd && initialEnd <= creatorText.length()) {
                    authorInitials = creatorText.substring(initialStart,
                            initialEnd);
                }
            } catch (Exception exc) {
                ObjectLayouter.logException(exc);
            }
        }
        if (authorInitials != null) {
            rtfWriter.writeText(authorInitials);
        }
        rtfWriter.closeGroup();
        String cmtAuthor = "";
        if (annotationIndex < annotationCount) {
            cmtAuthor = document.getAuthors().lookupAuthor(
                    annotationShapes[annotationIndex].getWpCommentAuthor());
        }
        if (cmtAuthor == null) {
            cmtAuthor = "unKnown";
        }
        rtfWriter.openGroup();
        rtfWriter.writeControl("*");
        rtfWriter.writeControl("atnauthor");
        rtfWriter.writeText(cmtAuthor);
        rtfWriter.closeGroup();
        rtfWriter.writeControl("chatn");
    }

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

	private boolean brShift;

	private int solidObjectCount;

	private ISolidObject[] macroModels;

	private boolean refresh;

	private TreeSet tables;

	private boolean sumFlag;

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
					if (!paragraph.isWrapped())
						continue;
					String path = paragraph.getPicturePath();
					if (path != null) {
						if (!paragraph.isAutoPicture())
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
			SheetModel2 sheet = this.parent.getSheetByIndex(sheetIndex);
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
			CellRef cellRef = ((TextRun) args[0]).getCellRef();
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
			CellStyle2 tableStyle = this.colorSet.getCellStyle(sheet.getActiveIndex());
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
							&& (!(TableHelper.getCellObject(sheet, row, col) instanceof RowSpanElement))) {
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
									cellValues.add(TableHelper.getCellObject(sheet, row, col));
									cellStyle = DocUtil.mergeCellStyle(cellStyle, this.colorSet, sheet, row, range.getIndex());
									cellStyles.add(cellStyle);
									endColumns.add(col + range.getRowCount());
									positions.add(columnPositions[col]);
									mergeKinds.add(1);
									col += range.getRowCount();
									if (startRow == range.getEndRow()) {
										ranges.remove(r);
										mergeKinds.set(0);
									}
									found = true;
									break;
								}
								if ((row > startRow) && (row < range.getEndRow())) {
									cellValues.add(TableHelper.getCellObject(sheet, row, col));
									cellStyle = DocUtil.mergeCellStyle(cellStyle, this.colorSet, sheet, row, range.getIndex());
									cellStyles.add(cellStyle);
									endColumns.add(col + range.getRowCount());
									positions.add(columnPositions[col]);
									mergeKinds.add(2);
									col += range.getRowCount();
									found = true;
									break;
								}
								if (row == range.getEndRow()) {
									cellValues.add(TableHelper.getCellObject(sheet, row, col));
									cellStyle = DocUtil.mergeCellStyle(cellStyle, this.colorSet, sheet, row, range.getIndex());
									cellStyles.add(cellStyle);
									endColumns.add(col + range.getRowCount());
									positions.add(columnPositions[col]);
									mergeKinds.add(2);
									col += range.getRowCount();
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
							cellValues.add(TableHelper.getCellObject(sheet, row, col));
							cellStyles.add(plainStyle);
							endColumns.add(col + 1);
							positions.add(columnPositions[col]);
							mergeKinds.add(0);
							col++;
						}
					} else {
						cellValues.add(TableHelper.getCellObject(sheet, row, col));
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
					cellPositions[k] = (short) (left + positions.get(k));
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
				if ((TableHelper.getCellObject(sheet, row, cellCount) instanceof RowSpanElement)) {
					Object[] runs = doorData
							.getAllAsArray(((RowSpanElement) TableHelper.getCellObject(sheet, row, cellCount)).getOrdinal());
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
					writeCharProps(rowEndRun.getCellRef());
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
				this.bufferedFonts.clear();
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

    private PageContext pageContext;

    /**
     * Builds the row-level RTF keywords for one row. rowStyle may be null, which skips row
     * borders. shapeDesctiption is read only when the table is floating and property 11 equals 1.
     */
    private String buildRowProperties(SheetModel2 sheetModel, DoorData table,
            int[] tableExtendedMargins, ShapeNode shapeDesctiption,
            CellRef ref, CellStyle2 rowStyle, boolean hasWrap) {
        StringBuffer rowProperties = new StringBuffer();

        if (tableModel.isRtlRow(ref) == 1) {
            rowProperties.append("\\rtlrow");
        }

        if (rowStyle != null) {
            appendRowBorders(rowProperties, rowStyle, table);
        }

        // row's alignment
        boolean isFloatingTable = tableModel.isFloatingTable(ref);
        int alignType = DocUtil.getAlignIndex(ref, table, hasWrap, document, tableModel);
        // Floating tables and out-of-range alignment indexes get no row alignment keyword.
        if (isFloatingTable == false && alignType >= 0 && alignType < BorderKeywords.ALIGN_KEYWORDS.length) {
            rowProperties.append(BorderKeywords.ALIGN_KEYWORDS[alignType]);
        }

        // table style
        int tableStyleIndex = -1;
        int[] tableViewFlags = (int[]) table.getAt(203, 7);
        // Table look flags are read only from an array of exactly 7 entries; otherwise the style
        // index stays -1. A value of 2 turns a header or last-row/column look on. A value of 0 in
        // slot 3 or 6 turns banding off.
        if (tableViewFlags != null && tableViewFlags.length == 7) {
            tableStyleIndex = tableViewFlags[0];
            if (tableStyleIndex != -1) {
                rowProperties.append("\\ts");
                rowProperties.append(tableStyleIndex);
            }
            // flags
            if (tableViewFlags[1] == 2) {
                rowProperties.append("\\tbllkhdrrows");
            }
            if (tableViewFlags[2] == 2) {
                rowProperties.append("\\tbllklastrow");
            }
            if (tableViewFlags[4] == 2) {
                rowProperties.append("\\tbllkhdrcols");
            }
            if (tableViewFlags[5] == 2) {
                rowProperties.append("\\tbllklastcol");
            }
            if (tableViewFlags[3] == 0) {
                rowProperties.append("\\tbllknorowband");
            }
            if (tableViewFlags[6] == 0) {
                rowProperties.append("\\tbllknocolband");
            }
        }
        // The style index is recorded on every call, including -1 when there is no flags array.
        lastFieldIndex = tableStyleIndex;
        bufferedText.add(tableStyleIndex);

        // cell spacing
        Integer cellspacing = (Integer) table.getAt(203, 0);
        if (cellspacing != null && (cellspacing.intValue() > 0 || cellspacing.intValue() == -1)) {
            // A stored spacing of -1 writes 0 but still emits the side and unit keywords. Positive
            // values are converted and halved per side. For example, a toTwips result of 2000
            // gives 2000 / 50 / 2 = 20.
            int spacing = cellspacing.intValue() == -1 ? 0 : (int) (DocUtil.toTwips(cellspacing.intValue()) / 50.f / 2);
            rowProperties.append("\\trspdl").append(spacing);
            rowProperties.append("\\trspdt").append(spacing);
            rowProperties.append("\\trspdr").append(spacing);
            rowProperties.append("\\trspdb").append(spacing);
            // Unit 3 marks the \trspd values as twips.
            int stype = 3;
            rowProperties.append("\\trspdfl").append(stype);
            rowProperties.append("\\trspdft").append(stype);
            rowProperties.append("\\trspdfr").append(stype);
            rowProperties.append("\\trspdfb").append(stype);
        }

        // table autofit
        Integer autofit = (Integer) table.getAt(203, 6);
        // Autofit is on when the property is missing or equal to 1.
        if (autofit == null || autofit.intValue() == 1) {
            rowProperties.append("\\trautofit").append(1);
        }

        // cell margin
        for (int i = 0; i < 4; i++) {
            // Only positive margins are written, each with unit 3 (twips), in the order of
            // CELL_MARGIN_KEYWORDS.
            if (tableExtendedMargins[i] > 0) {
                rowProperties.append(BorderKeywords.CELL_MARGIN_KEYWORDS[i]).append(Math.round(tableExtendedMargins[i] / 50.f));
            }
            if (tableExtendedMargins[i] > 0) {
                rowProperties.append(BorderKeywords.CELL_MARGIN_UNIT_KEYWORDS[i]).append(3);
            }
        }

        // table width
        Integer tableWidth = (Integer) table.getAt(203, 5);
        if (tableWidth != null && tableWidth.intValue() > 0) {
            int width = tableWidth.intValue();
            Object widthValueType = table.getAt(203, 8);

            if (widthValueType != null && ((Integer) widthValueType).intValue() == 1) { // percent
                // Percent widths are written in fiftieths of a percent, capped at 30000. For
                // example, 100000 * 50 / 1000 = 5000.
                width = Math.round(width * 50 / 1000.f);
                if (width > 30000)
                    width = 30000;
                rowProperties.append("\\trftsWidth").append(2);
                rowProperties.append("\\trwWidth").append(width);
            }
            else {
                // Absolute widths are capped at 31680 twips, which is 22 inches.
                width = Math.round(DocUtil.toTwips(width) / 50.f);
                if (width > 31680)
                    width = 31680;
                rowProperties.append("\\trftsWidth").append(3);
                rowProperties.append("\\trwWidth").append(width);
            }
        }
        else {
            // A missing or non-positive width makes the table width auto.
            rowProperties.append("\\trftsWidth").append(1);
        }

        // floating table properties
        if (tableModel.isFloatingTable(ref)
                && Integer.valueOf(1).equals(table.getAt(203, 11))) {

            // relative object
            byte horAlignTo = shapeDesctiption.getHorAlignTo();
            // Anchor values other than 0 and 1 write no horizontal anchor keyword.
            if (horAlignTo == 0)
                rowProperties.append("\\tphmrg");
            else if (horAlignTo == 1)
                rowProperties.append("\\tphpg");

            byte positionType = shapeDesctiption.getHorAlignType();
            if (positionType == -1) {
                rowProperties.append("\\tposx").append(Math.round(shapeDesctiption.getAngle() / DocumentConstants.LENGTH_UNIT));
            }
            else { // 对齐指定的位置
                switch (positionType) {
                    case 1:
                        rowProperties.append("\\tposxc");
                        break;
                    case 2:
                        rowProperties.append("\\tposxr");
                        break;
                    case 3:
                        rowProperties.append("\\tposxi");
                        break;
                    case 4:
                        rowProperties.append("\\tposxo");
                        break;
                    default:
                        break;
                }
            }
            byte alignYTo = shapeDesctiption.getVerAlignTo();
            if (alignYTo == 1) {
                rowProperties.append("\\tpvpg");
            }
            else if (alignYTo == 2) {
                rowProperties.append("\\tpvpara");
            }
            positionType = shapeDesctiption.getVerAlignType();

            // A paragraph-anchored table (alignYTo 2) always gets an absolute \tposy, even when an
            // alignment type is set.
            if (positionType == -1 || alignYTo == 2) {
                rowProperties.append("\\tposy").append(Math.round(shapeDesctiption.getScaleX() / DocumentConstants.LENGTH_UNIT));
            }
            else { // 对齐指定的位置
                switch (positionType) {
                    case 0:
                        rowProperties.append("\\tposyt");
                        break;
                    case 1:
                        rowProperties.append("\\tposyc");
                        break;
                    case 2:
                        rowProperties.append("\\tposyb");
                        break;
                    case 3:
                        rowProperties.append("\\tposyin");
                        break;
                    case 4:
                        rowProperties.append("\\tposyout");
                        break;
                    default:
                        break;
                }
            }
            // Each text distance is written only when it is positive.
            float margin = shapeDesctiption.getLevelLeft();
            if (margin > 0)
                rowProperties.append("\\tdfrmtxtLeft").append(Math.round(margin / DocumentConstants.LENGTH_UNIT));

            margin = shapeDesctiption.getLevelRight();
            if (margin > 0)
                rowProperties.append("\\tdfrmtxtRight").append(Math.round(margin / DocumentConstants.LENGTH_UNIT));

            margin = shapeDesctiption.getLevelUp();
            if (margin > 0)
                rowProperties.append("\\tdfrmtxtTop").append(Math.round(margin / DocumentConstants.LENGTH_UNIT));

            margin = shapeDesctiption.getLevelDown();
            if (margin > 0)
                rowProperties.append("\\tdfrmtxtBottom").append(Math.round(margin / DocumentConstants.LENGTH_UNIT));
            //重叠
            if (!shapeDesctiption.isAllowOverlap())
                rowProperties.append("\\tabsnoovrlp").append(1);
        }
        return rowProperties.toString();
    }

    /**
     * Builds the row keywords and then one cell definition per entry of cellStyles.
     * spanEndPositions needs one more entry than cellStyles, and columnEnds, spanPositionArray and
     * previousSplitCells need at least as many.
     */
    protected String buildCellProperties(SheetModel2 sheetModel, DoorData table, int pageLineIndex, short[] spanStartPositions,
            short[] spanEndPositions, int offsetNum, int offsetPageNum,
            int[] columnEnds, int[] tableExtendedMargins, CellStyle2[] cellStyles,
            Vector previousSplitCells, int[] spanPositionArray, CellStyle2 rowStyle, boolean hasWrap, boolean isFloatingTable,
            IntList spanExtendedPositions, int cellSpacing) {

        StringBuffer rowProps = new StringBuffer();

        // widths before and after the cells of this row
        if (columnEnds[0] > 0) {
            short widthBefore = sumColumnWidths(sheetModel, 0, columnEnds[0]);

            rowProps.append("\\trftsWidthB").append(3); // unit
            rowProps.append("\\trwWidthB").append(widthBefore);
        }

        if (columnEnds[columnEnds.length - 1] < offsetNum) {
            short widthAfter = sumColumnWidths(sheetModel, columnEnds[columnEnds.length - 1], offsetNum);

            rowProps.append("\\trftsWidthA").append(3); // unit
            rowProps.append("\\trwWidthA").append(widthAfter);
        }

        boolean isTableHead = sheetModel.getProp(pageLineIndex, 16262) == 1;
        if (isTableHead)
            rowProps.append("\\trhdr");

        // \trkeep is written when property 16261 is 0.
        boolean isRowKeepOnSplit = sheetModel.getProp(pageLineIndex, 16261) != 0;
        if (isRowKeepOnSplit == false) {
            rowProps.append("\\trkeep");
        }

        int rowHeight = sheetModel.getProp(pageLineIndex, 16260);
        // Integer.MAX_VALUE means no stored height, so no \trrh is written.
        if (rowHeight == Integer.MAX_VALUE) {
            rowHeight = 0;
        }
        if (rowHeight != 0) {
            if (Integer.valueOf(sheetModel.getProp(pageLineIndex, 16269)).intValue() == 1) {
                // RTF reads a negative \trrh as an exact height and a positive one as a minimum.
                // The sign is flipped when property 16269 is 1.
                rowHeight = -rowHeight;
            }
            // The cast truncates toward zero for negative heights as well.
            rowHeight = (int) (DocUtil.toTwips(rowHeight) / 50.f);
            rowProps.append("\\trrh").append(rowHeight);
        }

        // The row's left edge is the first span end position.
        rowProps.append("\\trleft").append(spanEndPositions[0]);

        int size = cellStyles.length;
        for (int i = 0; i < size; i++) {
            CellStyle2 cellStyle = cellStyles[i];

            // A cell is treated as vertically merged only when both merge flags are set and its
            // span position is non-zero. A RowSpanElement in the matching slot of
            // previousSplitCells starts the merge (\clvmgf); anything else continues it (\clvmrg).
            if (cellStyle.vertMerge && cellStyle.vertMergeStart) {
                if (spanPositionArray[i] != 0) {
                    if (previousSplitCells.elementAt(i) instanceof RowSpanElement) {
                        rowProps.append("\\clvmgf");
                    }
                    else {
                        rowProps.append("\\clvmrg");
                    }
                }
            }
            if (cellStyle.hasVertAlign) {
                int type = cellStyle.vertAlign;
                // A vertical alignment outside the keyword table falls back to index 0.
                if (type >= BorderKeywords.VERT_ALIGN_KEYWORDS.length || type < 0) {
                    type = 0;
                }
                rowProps.append(BorderKeywords.VERT_ALIGN_KEYWORDS[type]);
            }
            else if (rowStyle != null && rowStyle.hasVertAlign) {
                int type = rowStyle.vertAlign;
                if (type >= BorderKeywords.VERT_ALIGN_KEYWORDS.length || type < 0) {
                    type = 0;
                }
                rowProps.append(BorderKeywords.VERT_ALIGN_KEYWORDS[type]);
            }

            // The border column defaults to the cell's column end plus 1, unless
            // spanExtendedPositions holds an entry for this cell.
            int currentCol = columnEnds[i] + 1;
            if (spanExtendedPositions != null && i < spanExtendedPositions.size()) {
                currentCol = spanExtendedPositions.get(i);
            }
            appendCellBorders(rowProps, cellStyle, rowStyle, columnEnds[i], pageLineIndex, offsetNum, offsetPageNum,
                    table, isFloatingTable, currentCol);

            Color backgroundColor = null;
            Color foregroundColor = null;
            int pattern = 0;
            boolean hasShading = false;
            // The cell's own shading wins when its index is 0 or the entry is flagged with level 2
            // (&& binds tighter than ||). The row's shading is used only as a fallback and needs a
            // non-zero index.
            if (cellStyle.hasShading
                    && (cellStyle.shadingIndex == 0 || CellAttributes3.isFillVisible(docContext2,
                            268435479,
                            cellStyle.shadingIndex) && CellAttributes3.getFillType(docContext2,
                            268435479, cellStyle.shadingIndex) == 2)) {
                hasShading = true;
                backgroundColor = CellAttributes3.getFillColor(docContext2, 268435479, cellStyle.shadingIndex);
                foregroundColor = CellAttributes3.getSecondaryColor(docContext2, 268435479, cellStyle.shadingIndex);
                pattern = CellAttributes3.getPictureMode(docContext2, 268435479, cellStyle.shadingIndex);
            }
            else if (rowStyle != null && rowStyle.hasShading && rowStyle.shadingIndex != 0 && CellAttributes3.isFillVisible(docContext2, 268435479, rowStyle.shadingIndex) && CellAttributes3.getFillType(docContext2, 268435479, rowStyle.shadingIndex) == 2) {
                hasShading = true;
                backgroundColor = CellAttributes3.getFillColor(docContext2, 268435479, rowStyle.shadingIndex);
                foregroundColor = CellAttributes3.getSecondaryColor(docContext2, 268435479, rowStyle.shadingIndex);
                pattern = CellAttributes3.getPictureMode(docContext2, 268435479, rowStyle.shadingIndex);
            }
            // A pattern of -1 suppresses all shading output, colors included. A color index of 0
            // is the color table's default entry, so no keyword is written for it.
            if (hasShading && pattern != -1) {
                if (backgroundColor != null) {
                    int index = rtfWriter.getColorIndex(backgroundColor);
                    if (index != 0)
                        rowProps.append("\\clcfpat").append(index);
                    backgroundColor = null;
                }
                if (foregroundColor != null) {
                    int index = rtfWriter.getColorIndex(foregroundColor);
                    if (index != 0)
                        rowProps.append("\\clcbpat").append(index);
                    foregroundColor = null;
                }

                // Patterns 1 to 24 go through EncodingTables.sizeCodes, so that table needs at
                // least 25 entries. Patterns 25 to 60 map onto the closest RTF hatch keyword.
                // Pattern 0 and values above 60 write only the colors.
                if (pattern > 0 && pattern <= 24)
                    rowProps.append("\\clshdng").append(EncodingTables.sizeCodes[pattern]);
                else {
                    // 替换灰色图案
                    switch (pattern) {
                        case 25:
                        case 37:
                            rowProps.append("\\clbgfdiag");
                            break;
                        case 26:
                        case 38:
                            rowProps.append("\\clbgbdiag");
                            break;

                        case 27:
                        case 29:
                            rowProps.append("\\clbgdkfdiag");
                            break;
                        case 28:
                        case 30:
                            rowProps.append("\\clbgdkbdiag");
                            break;
                        case 31:
                        case 39:
                            rowProps.append("\\clbgvert");
                            break;
                        case 32:
                        case 40:
                            rowProps.append("\\clbghoriz");
                            break;
                        case 33:
                        case 35:
                            rowProps.append("\\clbgdkvert");
                            break;
                        case 34:
                        case 36:
                            rowProps.append("\\clbgdkhor");
                            break;
                        case 41:
                        case 42:
                        case 43:
                        case 44:
                        case 45:
                        case 46:
                        case 47:
                        case 48:
                        case 49:
                        case 50:
                        case 51:
                        case 52:
                        case 54:
                        case 57:
                        case 58:
                        case 60:
                            rowProps.append("\\clbgdkcross");
                            break;
                        case 53:
                            rowProps.append("\\clbgdkdcross");
                            break;
                        case 55:
                        case 56:
                            rowProps.append("\\clbgcross");
                            break;
                        case 59:
                            rowProps.append("\\clbgdcross");
                            break;
                        default:
                            break;
                    }
                }
            }

            // text flow
            if (cellStyle.hasTextFlow) {
                // The cell's text flow overrides the row's. Values 5 and 6 write nothing.
                if (cellStyle.textFlow == 0) {
                    rowProps.append("\\cltxlrtb");
                }
                else if (cellStyle.textFlow == 1) {
                    rowProps.append("\\cltxtbrlv");
                }
                else if (cellStyle.textFlow == 2) {
                    rowProps.append("\\cltxbtlr");
                }
                else if (cellStyle.textFlow == 3) {
                    rowProps.append("\\cltxtbrl");
                }
                else if (cellStyle.textFlow == 4) {
                    rowProps.append("\\cltxlrtbv");
                }
                else if (cellStyle.textFlow == 7) {
                    rowProps.append("\\cltxtblrv");
                }
            }
            else if (rowStyle != null && rowStyle.hasTextFlow) {
                if (rowStyle.textFlow == 0) {
                    rowProps.append("\\cltxlrtb");
                }
                else if (rowStyle.textFlow == 1) {
                    rowProps.append("\\cltxtbrlv");
                }
                else if (rowStyle.textFlow == 2) {
                    rowProps.append("\\cltxbtlr");
                }
                else if (rowStyle.textFlow == 3) {
                    rowProps.append("\\cltxtbrl");
                }
                else if (rowStyle.textFlow == 4) {
                    rowProps.append("\\cltxlrtbv");
                }
                else if (rowStyle.textFlow == 7) {
                    rowProps.append("\\cltxtblrv");
                }
            }

            // Clearing either wrap flag is enough to write \clNoWrap.
            if (!cellStyle.wrapAllowed || !cellStyle.wrapAllowed2) {
                rowProps.append("\\clNoWrap");
            }
            // cell autofit
            if (cellStyle.fitTextSet && cellStyle.fitText) {
                rowProps.append("\\clFitText");
            }

            // cell width
            int cellWidth = sheetModel.getPropAt(pageLineIndex, columnEnds[i], 16265);
            // A width of 0 or Integer.MAX_VALUE leaves the cell on auto width (\clftsWidth1).
            // Otherwise the width is the span difference minus the cell spacing, never below 0.
            // For example, edges 1440 and 3600 with spacing 100 give 2060 twips.
            if (cellWidth != Integer.MAX_VALUE && cellWidth != 0) {
                int colWidth = spanEndPositions[i + 1] - spanEndPositions[i];
                if (colWidth > cellSpacing)
                    colWidth = colWidth - cellSpacing;
                else
                    colWidth = 0;

                rowProps.append("\\clftsWidth").append(3); // unit
                rowProps.append("\\clwWidth").append(colWidth);
            }
            else {
                rowProps.append("\\clftsWidth").append(1);
            }

            // padding
            boolean hasTableStyleChanged = sheetModel.getPropAt(pageLineIndex, columnEnds[i], 16267) != 0;
            // Per-cell padding is written only when property 16267 is 0. A side whose padding
            // equals the table margin is left out so the table value applies. The margins are
            // compared in the order left, top, bottom, right.
            if (!hasTableStyleChanged) {
                int pad = DocUtil.toTwips(cellStyle.padLeft);
                if (cellStyle.hasPadLeft && pad != tableExtendedMargins[0]) {
                    rowProps.append("\\clpadl").append(Math.round(pad / 50.f));
                    rowProps.append("\\clpadfl").append(3);
                }
                pad = DocUtil.toTwips(cellStyle.padTop);
                if (cellStyle.hasPadTop && pad != tableExtendedMargins[1]) {
                    rowProps.append("\\clpadt").append(Math.round(pad / 50.f));
                    rowProps.append("\\clpadft").append(3);
                }
                pad = DocUtil.toTwips(cellStyle.padBottom);
                if (cellStyle.hasPadBottom && pad != tableExtendedMargins[2]) {
                    rowProps.append("\\clpadb").append(Math.round(pad / 50.f));
                    rowProps.append("\\clpadfb").append(3);
                }
                pad = DocUtil.toTwips(cellStyle.padRight);
                if (cellStyle.hasPadRight && pad != tableExtendedMargins[3]) {
                    rowProps.append("\\clpadr").append(Math.round(pad / 50.f));
                    rowProps.append("\\clpadfr").append(3);
                }
            }
            // \cellx must come after every other property of the cell, because it closes that
            // cell's definition in RTF.
            short cellEdge = spanEndPositions[i + 1];

            rowProps.append("\\cellx").append(cellEdge);
        }
        return rowProps.toString();
    }

    /**
     * 根据行属性创建行边框属性。
     */
    private void appendRowBorders(StringBuffer rowProps, CellStyle2 rowStyle, DoorData table) {
        // A border style of -2 suppresses that side even when the has-border flag is set.
        if (rowStyle.hasTopBorder && rowStyle.topBorderStyle != -2) {
            rowProps.append("\\trbrdrt");
            appendBorderSpec(rowProps, rowStyle.topBorderStyle, rowStyle.topBorderWidth, rowStyle.topBorderColor);
        }
        if (rowStyle.hasLeftBorder && rowStyle.leftBorderStyle != -2) {
            rowProps.append("\\trbrdrl");
            appendBorderSpec(rowProps, rowStyle.leftBorderStyle, rowStyle.leftBorderWidth, rowStyle.leftBorderColor);
        }
        if (rowStyle.hasBottomBorder && rowStyle.bottomBorderStyle != -2) {
            rowProps.append("\\trbrdrb");
            appendBorderSpec(rowProps, rowStyle.bottomBorderStyle, rowStyle.bottomBorderWidth, rowStyle.bottomBorderColor);
        }
        if (rowStyle.hasRightBorder && rowStyle.rightBorderStyle != -2) {
            rowProps.append("\\trbrdrr");
            appendBorderSpec(rowProps, rowStyle.rightBorderStyle, rowStyle.rightBorderWidth, rowStyle.rightBorderColor);
        }

        // inside horizontal border
        Color lineColor = null;
        Integer horizontalStyle = (Integer) table.getAt(203, 18);
        // Inside borders come from table properties. A missing or negative style writes nothing,
        // and a missing width becomes 0.
        if (horizontalStyle != null && horizontalStyle.intValue() >= 0) {
            Integer colorValue = (Integer) table.getAt(203, 19);
            if (colorValue != null) {
                lineColor = ColorHelper.toColor(colorValue);
            }
            Float widthValue = (Float) table.getAt(203, 20);
            float lineWidth = 0.0f;
            if (widthValue != null) {
                lineWidth = widthValue;
            }
            rowProps.append("\\trbrdrh");
            appendBorderSpec(rowProps, horizontalStyle, lineWidth, lineColor);
        }

        // inside vertical border
        Integer verticalStyle = (Integer) table.getAt(203, 21);
        if (verticalStyle != null && verticalStyle.intValue() >= 0) {
            Integer colorValue = (Integer) table.getAt(203, 22);
            if (colorValue != null) {
                lineColor = ColorHelper.toColor(colorValue);
            }
            Float widthValue = (Float) table.getAt(203, 23);
            float lineWidth = 0.0f;
            if (widthValue != null) {
                lineWidth = widthValue;
            }
            rowProps.append("\\trbrdrv");
            appendBorderSpec(rowProps, verticalStyle, lineWidth, lineColor);
        }
    }

    /** 导出范围模式：0=文本范围，1=子表单元格，2=表格 */
    private byte rangeMode;

    /** 当前导出范围的结束位置 */
    private long bodyOffset;

    /** 当前范围关联的图形节点 */
    private ShapeNode currentParagraph;

    /**
     * 写入单元格的\clbrdr边框控制字及斜线控制字。
     *
     * @param buffer  输出缓冲区
     * @param attr    当前单元格样式
     * @param override  可继承的样式，为null时无边框
     * @param adjacent  列索引，为0时左边框可继承override
     * @param row  行索引
     * @param col  与endCol相等时右边框可继承override
     * @param rowCount  总行数
     * @param doorAttrs  读取内框线设置的属性数据对象
     * @param startCol  为true时不继承override的边框
     * @param endCol  与col相等时右边框可继承override
     */
    private void appendCellBorders(StringBuffer buffer, CellStyle2 attr,
                                   CellStyle2 override, int adjacent,
                                   int row, int col, int rowCount,
                                   DoorData doorAttrs, boolean startCol, int endCol) {
        // 读取水平内框线属性
        Integer topType = (Integer) doorAttrs.getValue(203, 18);
        // A type of -2 means no line. It stays when the attribute is missing or is -2, and colour
        // and width are then not read.
        int topCode = -2;
        Color topColor = null;
        float topWidth = 0;
        if (topType != null && topType != -2) {
            topCode = topType;
            Integer topColorIdx = (Integer) doorAttrs.getValue(203, 19);
            if (topColorIdx != null) {
                topColor = TableHelper.toColor(topColorIdx);
            }
            Float topW = (Float) doorAttrs.getValue(203, 20);
            if (topW != null) {
                topWidth = topW;
            }
        }

        // 读取垂直内框线属性
        Integer leftType = (Integer) doorAttrs.getValue(203, 21);
        int leftCode = -2;
        Color leftColor = null;
        float leftWidth = 0;
        if (leftType != null && leftType != -2) {
            leftCode = leftType;
            Integer leftColorIdx = (Integer) doorAttrs.getValue(203, 22);
            if (leftColorIdx != null) {
                leftColor = TableHelper.toColor(leftColorIdx);
            }
            Float leftW = (Float) doorAttrs.getValue(203, 23);
            if (leftW != null) {
                leftWidth = leftW;
            }
        }

        // 上边框: 优先用当前单元格的上边框, 首行继承override, 其余使用内框线
        if (attr.hasTopBorder && attr.topBorderType != -1) {
            // A cell's own border wins unless its type is -1, which falls through to override or
            // to the inner line.
            buffer.append("\\clbrdrt");
            appendBorderSpec(buffer, attr.topBorderType, attr.topBorderWidth, attr.topBorderColor);
        } else if (override != null) {
            // With startCol true, the override border is never used and inner lines are used on
            // every edge. On the first row the override's top border is used. If override has no
            // top border, no \clbrdrt is written at all, unlike the \brdrnone written when
            // override is null.
            if (row == 0 && !startCol) {
                if (override.hasTopBorder) {
                    buffer.append("\\clbrdrt");
                    appendBorderSpec(buffer, override.topBorderType, override.topBorderWidth, override.topBorderColor);
                }
            } else {
                buffer.append("\\clbrdrt");
                appendBorderSpec(buffer, topCode, topWidth, topColor);
            }
        } else {
            buffer.append("\\clbrdrt");
            buffer.append("\\brdrnone");
        }

        // 左边框: 优先用当前单元格的左边框, 首列继承override, 其余使用内框线
        if (attr.hasLeftBorder && attr.leftBorderType != -1) {
            buffer.append("\\clbrdrl");
            appendBorderSpec(buffer, attr.leftBorderType, attr.leftBorderWidth, attr.leftBorderColor);
        } else if (override != null) {
            if (adjacent == 0 && !startCol) {
                if (override.hasLeftBorder) {
                    buffer.append("\\clbrdrl");
                    appendBorderSpec(buffer, override.leftBorderType, override.leftBorderWidth, override.leftBorderColor);
                }
            } else {
                buffer.append("\\clbrdrl");
                appendBorderSpec(buffer, leftCode, leftWidth, leftColor);
            }
        } else {
            buffer.append("\\clbrdrl");
            buffer.append("\\brdrnone");
        }

        // 下边框: 优先用当前单元格的下边框, 末行继承override, 其余使用内框线
        if (attr.hasBottomBorder && attr.bottomBorderType != -1) {
            buffer.append("\\clbrdrb");
            appendBorderSpec(buffer, attr.bottomBorderType, attr.bottomBorderWidth, attr.bottomBorderColor);
        } else if (override != null) {
            if (row == rowCount - 1 && !startCol) {
                if (override.hasBottomBorder) {
                    buffer.append("\\clbrdrb");
                    appendBorderSpec(buffer, override.bottomBorderType, override.bottomBorderWidth, override.bottomBorderColor);
                }
            } else {
                buffer.append("\\clbrdrb");
                // Bottom edges between rows use the horizontal inner line, the same one as top
                // edges.
                appendBorderSpec(buffer, topCode, topWidth, topColor);
            }
        } else {
            buffer.append("\\clbrdrb");
            buffer.append("\\brdrnone");
        }

        // 右边框: 优先用当前单元格的右边框, 末列继承override, 其余使用内框线
        if (attr.hasRightBorder && attr.rightBorderType != -1) {
            buffer.append("\\clbrdrr");
            appendBorderSpec(buffer, attr.rightBorderType, attr.rightBorderWidth, attr.rightBorderColor);
        } else if (override != null) {
            if (endCol == col && !startCol) {
                if (override.hasRightBorder) {
                    buffer.append("\\clbrdrr");
                    appendBorderSpec(buffer, override.rightBorderType, override.rightBorderWidth, override.rightBorderColor);
                }
            } else {
                buffer.append("\\clbrdrr");
                // Right edges between columns use the vertical inner line, the same one as left
                // edges.
                appendBorderSpec(buffer, leftCode, leftWidth, leftColor);
            }
        } else {
            buffer.append("\\clbrdrr");
            buffer.append("\\brdrnone");
        }

        // 斜线 \cldglu
        if (attr.hasDiagonalDown && attr.diagonalDownType >= 0) {
            // Diagonals write nothing when neither style has one, and a negative type counts as
            // none.
            buffer.append("\\cldglu");
            appendBorderSpec(buffer, attr.diagonalDownType, attr.diagonalDownWidth, attr.diagonalDownColor);
        } else if (override != null && override.hasDiagonalDown && override.diagonalDownType >= 0) {
            buffer.append("\\cldglu");
            appendBorderSpec(buffer, override.diagonalDownType, override.diagonalDownWidth, override.diagonalDownColor);
        }

        // 斜线 \cldgll
        if (attr.hasDiagonalUp && attr.diagonalUpType >= 0) {
            buffer.append("\\cldgll");
            appendBorderSpec(buffer, attr.diagonalUpType, attr.diagonalUpWidth, attr.diagonalUpColor);
        } else if (override != null && override.hasDiagonalUp && override.diagonalUpType >= 0) {
            buffer.append("\\cldgll");
            appendBorderSpec(buffer, override.diagonalUpType, override.diagonalUpWidth, override.diagonalUpColor);
        }
    }

    /**
     * 拼接框线样式(线型+宽度+颜色)
     *
     * @param buffer 输出缓冲区
     * @param type  框线线型代码, -2表示无框线
     * @param width  框线宽度(磅)
     * @param color  框线颜色
     */
    private void appendBorderSpec(StringBuffer buffer, int type, float width, Color color) {
        // A type of -2 means no line, so no width or colour follows.
        if (type == -2) {
            buffer.append("\\brdrnone");
            return;
        }
        // Codes outside the keyword table fall back to entry 0, so an unknown line type still
        // writes a border.
        if (type < 0 || type >= BorderKeywords.KEYWORDS.length) {
            type = 0;
        }
        buffer.append(new StringBuilder(String.valueOf('\\')).append(BorderKeywords.KEYWORDS[type]).toString());
        buffer.append("\\brdrw");
        // Width is in points, and RTF wants twentieths of a point: 0.5 pt gives 10 and 1.5 pt
        // gives 30.
        buffer.append(Math.round(width * 20));
        int colorCode = rtfWriter.getColorIndex(color);
        // A colour index of 0 writes no \brdrcf.
        if (colorCode != 0) {
            buffer.append("\\brdrcf");
            buffer.append(colorCode);
        }
    }

    /**
     * 累加从start到gamma列的列宽值(每列除以50后取整)。
     *
     * @param mod      子表模型
     * @param start  起始列 (包含)
     * @param gamma  结束列 (不包含)
     * @return 总宽度
     */
    private short sumColumnWidths(SheetModel2 mod, int start, int gamma) {
        short total = 0;
        for (int k = start; k < gamma; k++) {
            float cw = mod.getColumnValue(k, 16263);
            // Each column is divided by 50 and truncated on its own, so widths 120 and 130 add up
            // to 4, not 5.
            total += (short) (cw / 50.0f);
        }
        return total;
    }

    /**
     * 导出表格行。
     * <p>
     * 对RowSpanElement逐个导出其包含的段落；其余元素写出空单元格的RTF控制字，
     * 嵌套层级大于1时写出嵌套单元格控制字。
     *
     * @param attrs 文档属性数据对象
     * @param rows 行元素列表
     */
    private void writeTableRows(DoorData attrs, Vector rows) {
        Object[] target = null;
        int i = 0;
        for (int size = rows.size(); i < size; i++) {
            Object obj = rows.elementAt(i);
            if (obj instanceof RowSpanElement) {
                RowSpanElement line = (RowSpanElement) obj;
                int start = line.getFirstIndex();
                int limit = start + line.getIndexCount();
                for (int pos = start; pos < limit; pos++) {
                    Object[] item = attrs.getAllAsArray(pos);
                    if (pos == limit - 1) {
                        // Only the last paragraph of a span is flagged as ending the cell. The
                        // flag is cleared once the span is done, and lastStyle is reset so the
                        // next paragraph writes its properties again.
                        rtfWriter.lastInCell = true;
                        target = item;
                    }
                    writeRunGroup(item, attrs.getFlags(pos), true);
                }
                rtfWriter.lastInCell = false;
                lastStyle = null;
            } else {
                // Any other element becomes an empty cell. Past the first nesting level the cell
                // needs \itap and a \nestcell group, with a \nonesttables \par fallback for
                // readers without nested tables.
                rtfWriter.writeKeyword("pard");
                rtfWriter.writeKeyword("intbl");
                // The pending format is written at most once, before the first empty cell that
                // needs it.
                if (!rtfWriter.formatWritten && rtfWriter.pendingFormat != null) {
                    rtfWriter.writeFormat(rtfWriter.pendingFormat);
                }
                if (rtfWriter.nestLevel > 1) {
                    rtfWriter.writeKeywordValue("itap", rtfWriter.nestLevel);
                    rtfWriter.openGroup();
                    rtfWriter.writeKeyword("nestcell");
                    rtfWriter.openGroup();
                    rtfWriter.writeKeyword("nonesttables");
                    rtfWriter.writeDelimiter();
                    rtfWriter.writeKeyword("par");
                    rtfWriter.closeGroup();
                    rtfWriter.closeGroup();
                } else {
                    rtfWriter.openGroup();
                    rtfWriter.writeKeyword("cell");
                    rtfWriter.closeGroup();
                }
            }
        }
        if (target != null) {
            // The end of the table text is the last paragraph's start plus the lengths of its text
            // pieces, skipping null pieces. Bookmarks closing at that position are written after
            // the rows.
            FtRangeAttr last = (FtRangeAttr) target[0];
            long end = last.getStartPosition(document);
            for (int omega = 1, total = target.length; omega < total; omega++) {
                TextLeaf leaf = (TextLeaf) target[omega];
                if (leaf != null) {
                    end += leaf.getLength();
                }
            }
            if (hasBookmarks) {
                writeBookmarkEndsAt(end);
            }
        }
    }

    /**
     * 为可导出的图形对象分配连续编号。
     *
     * @param attrs 属性数据对象
     */
    private void buildColumnIndex(DoorData attrs) {
        if (attrs == null) return;
        // 读取对象数量
        int colCount = 0;
        Integer countValue = (Integer) CellLookup.getValueAt(attrs, 78, 1);
        if (countValue != null) {
            colCount = countValue;
        }
        // 读取对象ID数组
        int[] colIds = (int[]) CellLookup.getValueAt(attrs, 77, 1);
        // Without an ID array no map is made and nothing is numbered. A missing count gives an
        // empty map. colIds must hold at least colCount entries.
        if (colIds == null) return;
        columnIndexMap = new HashMap<Integer, Integer>();
        for (int i = 0; i < colCount; i++) {
            if (colIds[i] < 0) continue;
            // 获取图形对象
            ISolidObject obj = (ISolidObject) attrs.getValue(
                    49, colIds[i]);
            if (obj == null || obj.getObjectType() == 24
                    || obj.getObjectType() == 17) continue;
            // 位置类型为5的对象不编号
            if (SelectionUtil.getStyleIndex(ShapeLayoutUtil.getPositionOf(document, obj)) == 5) {
                continue;
            }
            // Numbers continue from nextColumnId, so a second call carries on after the first.
            // columnTotal counts every number handed out so far.
            columnIndexMap.put(colIds[i], nextColumnId++);
        }
        columnTotal = nextColumnId;
    }

    /**
     * 获取导出上下文对象，不存在时创建。
     *
     * @param context 应用程序上下文
     * @return ExportContext实例
     */
    public ExportContext getExportContext(AppContext2 context) {
        // The context is created once. A later call with another context gets the first instance.
        if (exportContext == null) {
            exportContext = new ExportContext(context);
        }
        return exportContext;
    }

    // ==================== Exporter接口方法 ====================

    /**
     * Exporter接口方法：开始导出。
     */
    @Override
    public void startExport() {
        DocumentFileKit.getFcDir();
    }

    /**
     * Exporter接口方法：结束导出。
     */
    @Override
    public void finishExport() {}

    /**
     * 将文档中选定的范围转换为RTF。
     * <p>
     * 先把正文写入临时文件body.rtf，再写出文档头并拼接正文，结果保存在rtfBytes中。
     *
     * @param doc  待导出的文档
     * @param input  输出文件
     * @param data  导出范围
     * @return 导出成功返回true，失败返回false
     */
    private boolean convertToRtf(WpDocument doc, File input, RangeHtmlSource data) {
        try {
            // Any failure, including an exception such as one from a null input file, is logged
            // and returns false. rtfBytes is then left as it was.
            if (doc == null) return false;
            if (data == null) {
                return false;
            }
            int size = data.getRangeCount();
            if (size <= 0) return false;
            document = doc;
            filePath = input.getAbsolutePath();
            // 获取文档中的各种结构对象
            this.attributes = document.getEditor();
            this.defaultFormat = document.getDocument();
            if (this.attributes == null || this.defaultFormat == null) {
                return false;
            }
            tableModel = (AttrStyleManager) document.getStyleManager();
            context2 = this.attributes.getBinder();
            sheet = context2.getActiveSheet();
            docContext2 = context2.getAttrTable();

            currentRevision = defaultFormat.getFlags(48);
            currentAnnotation = defaultFormat.getFlags(26);

            // 创建RTF文档体输出缓冲区
            if (BitFlags.tempDir == null) {
                BitFlags.init();
            }
            // The body goes to a temporary file first because the header must come first in the
            // output but is written later. The body is spliced in behind the header below.
            File tempFile = BitFlags.resolveFile(BitFlags.tempDir, "body.rtf");
            DataStream bodyStream = BitFlags.openStream(tempFile, "rw", context.streamOptions);
            // 创建RTF输出流
            rtfWriter = new FrameEdge(bodyStream, document, context2);
            // 构建图形对象编号
            buildColumnIndex(defaultFormat);
            bodyWriter = new ObjectSink(context, bodyStream, this, rtfWriter);
            buildStyleTable();
            writePictureList();
            writeRevisionTable();
            initBookmarks();
            initHyperLinks();
            collectAnnotations();
            checkSectionBreak();
            // 导出文档主体内容
            rtfWriter.inBody = true;
            exported = true;
            Object[] paragraphs = attributes.getAllAsArray(101);
            // The first entry of attribute 101 supplies the default format. An empty array throws,
            // and the export fails.
            rtfWriter.writeDefaultFormat((TextRun) paragraphs[0], context);
            // 遍历导出范围
            for (int i = 0; i < size; i++) {
                ExportRange item = data.getRange(i);
                if (item instanceof TextRange) {
                    TextRange paragraph = (TextRange) item;
                    bodyLength = paragraph.getStart();
                    bodyOffset = bodyLength + paragraph.getLength();
                    if (paragraph.isSheet()) {
                        rangeMode = 1;
                        currentParagraph = paragraph.getShape();
                    } else {
                        rangeMode = 0;
                    }
                } else if (item instanceof TableRange) {
                    TableRange chart = (TableRange) item;
                    bodyLength = chart.getStart();
                    bodyOffset = chart.getEnd();
                    rangeMode = 2;
                    currentParagraph = chart.getShape();
                    fieldRanges = chart.getCellRanges();
                } else {
                    bodyLength = 0L;
                    bodyOffset = 0L;
                }
                // Empty ranges export nothing, including range types other than text and table.
                // hasFootnotes marks the range end as reached and is reset so the next range
                // starts fresh.
                if (bodyLength != bodyOffset) {
                    collectFieldRange(bodyLength, bodyOffset);
                    collectBookmarksInRange(bodyLength, bodyOffset);
                    processRange();
                    hasFootnotes = false;
                }
            }
            // A field still open after the last range is closed here, once.
            if (hasOle) {
                hasOle = false;
                colorTable = null;
                writeFieldEnd();
            }
            rtfWriter.closeGroup();
            rtfWriter.inBody = false;
            // 输出主体内容
            bodyStream.flushStream();
            if (context.isInMemory()) {
                outputFile = BitFlags.newDataStream();
            } else {
                // 创建输出文件
                outputFile = BitFlags.openStream(input, "rw", context.streamOptions);
            }
            // Both writers are pointed at the final output so the header lands there and not in
            // the body file.
            rtfWriter.setOutput(outputFile);
            bodyWriter.setOutput(outputFile);
            // 写入RTF文档头
            writeDocumentHeader();
            // The header bytes are flushed before body bytes are copied into the same stream.
            outputFile.flushBuffer();
            // 写入主体内容
            DataStream bodyReader = BitFlags.openStream(tempFile, "r", context.streamOptions);
            // insertPositions are byte offsets into the body file and must be ascending. Each pass
            // copies the bytes since the previous offset, then writes the matching insertNames
            // entry. With offsets 100 and 250 and a body end of 400, this copies 100 bytes,
            // inserts, copies 150, inserts, then copies the last 150. Equal offsets insert back to
            // back with nothing copied between them.
            if (bodyWriter.insertPositions != null) {
                int a = 0;
                int b = 0;
                int count = bodyWriter.insertPositions.size();
                for (int j = 0; j < count; j++) {
                    a = bodyWriter.insertPositions.get(j);
                    if (a > b) {
                        DocumentFileKit.copyBytesChunk(bodyReader, outputFile, a - b);
                    }
                    bodyWriter.writeInsertion((String) bodyWriter.insertNames.get(j));
                    b = a;
                }
                // The value read here is taken as the end of the body. Tail bytes are copied only
                // when it lies past the last insertion.
                a = bodyReader.readVarInt();
                if (b < a) {
                    DocumentFileKit.copyBytesChunk(bodyReader, outputFile, a - b);
                }
            } else {
                int len = bodyReader.readVarInt();
                DocumentFileKit.copyBytesChunk(bodyReader, outputFile, len);
            }
            bodyReader.closeStream();
            rtfBytes = outputFile.toByteArray();
            outputFile.flushStream();
            return true;
        } catch (Exception e) {
            ObjectLayouter.logException(e);
            return false;
        }
    }

    /**
     * 导出当前范围[bodyLength, bodyOffset)内的内容。
     */
    private void processRange() {
        // 起始位置所在的数值区间决定读取哪一类数据
        if (bodyLength < 1152921504606846976L) {
            // The bounds are multiples of 2^60 (1152921504606846976). A start below 2^60 reads
            // attribute 101, and every overlapping span is written until the range end is reached.
            Object[] rangeGroups = attributes.getAllAsArray(101);
            int size = rangeGroups.length;
            // Scanning stops at the first null entry, unlike processAttributeRows, which skips
            // nulls and goes on.
            for (int j = 0; j < size && rangeGroups[j] != null; j++) {
                RowSpanElement span = (RowSpanElement) rangeGroups[j];
                long leftOffset = span.getStartPosition(document);
                long bodyOffset = span.getEndPosition(document);
                if (bodyLength < bodyOffset && this.bodyOffset > leftOffset) {
                    rtfWriter.enterTable(span, j);
                    processTableCells(span, bodyOffset, attributes);
                    if (hasFootnotes) return;
                }
            }
        } else if (bodyLength < 2305843009213693952L) {
            // Each later band is 2^60 wide and reads attributes 102 to 105 in turn. Anything from
            // 5 * 2^60 up reads attribute 23 of defaultFormat instead.
            processAttributeRows(102, attributes, true);
        } else if (bodyLength < 3458764513820540928L) {
            processAttributeRows(103, attributes, true);
        } else if (bodyLength < 4611686018427387904L) {
            processAttributeRows(104, attributes, false);
        } else if (bodyLength < 5764607523034234880L) {
            processAttributeRows(105, attributes, false);
        } else {
            processAttributeRows(23, defaultFormat, true);
        }
    }

    /**
     * 处理指定属性索引下的范围元素,查找与[bodyLength,bodyOffset)重叠的范围并导出内容。
     *
     * @param attrIndex 要遍历的属性索引
     * @param doorAttrs  属性数据对象
     * @param limit  为true时只导出第一个重叠的范围
     */
    private void processAttributeRows(int attrIndex, DoorData doorAttrs, boolean limit) {
        Object[] rangeGroups = doorAttrs.getAllAsArray(attrIndex);
        int size = rangeGroups.length;
        for (int j = 0; j < size; j++) {
            if (rangeGroups[j] == null || !(rangeGroups[j] instanceof RowSpanElement)) {
                continue;
            }
            RowSpanElement span = (RowSpanElement) rangeGroups[j];
            long leftOffset = span.getStartPosition(document);
            long bodyOffset = span.getEndPosition(document);
            // This is a half-open overlap test: a span counts only when it shares at least one
            // position with [bodyLength, bodyOffset). A span ending exactly at bodyLength, or
            // starting exactly at bodyOffset, is skipped. The local bodyOffset is the span end,
            // and this.bodyOffset is the range end.
            if (bodyLength < bodyOffset && this.bodyOffset > leftOffset) {
                processTableCells(span, bodyOffset, doorAttrs);
                // With limit false, every overlapping span is written.
                if (limit) return;
            }
        }
    }

    /**
     * 遍历范围内的所有行,对与导出范围重叠的行调用dispatchRangeItem导出。
     *
     * @param span 范围元素
     * @param bodyOffset      范围结束位置
     * @param doorData      属性数据对象
     */
    private void processTableCells(RowSpanElement span, long bodyOffset, DoorData doorData) {
        int i = span.getStartRow(document);
        int len = span.getEndRow(document);
        for (int j = i; j < len; j++) {
            Object[] cellRanges = doorData.getAllAsArray(j);
            if (cellRanges[0] == null) continue;
            long leftOffset = ((FtRangeAttr) cellRanges[0]).getStartPosition(document);
            long end;
            // A row ends where the next row starts, and the last row ends at the span end passed
            // in.
            if (j == len - 1) {
                end = bodyOffset;
            } else {
                Object[] nextRowRanges = doorData.getAllAsArray(j + 1);
                // If the next row has no first entry, this row's end is unknown and the row is
                // skipped as well.
                if (nextRowRanges[0] == null) continue;
                end = ((FtRangeAttr) nextRowRanges[0]).getStartPosition(document);
            }
            if (bodyLength < end && this.bodyOffset > leftOffset) {
                dispatchRangeItem(cellRanges, doorData.getFlags(j));
                // Once the range end has been reached, no later rows are exported.
                if (hasFootnotes) return;
            }
        }
    }

    /**
     * 根据rangeMode分发单个范围项的导出。rangeMode=0文本, 1子表单元格, 2表格。
     *
     * @param attrValues  范围项的属性值数组
     * @param formatFlags 该范围的数据个数
     */
    private void dispatchRangeItem(Object[] attrValues, int formatFlags) {
        // Other rangeMode values export nothing.
        if (rangeMode == 0) {
            processCell(attrValues, formatFlags, false);
        } else if (rangeMode == 1) {
            processSheetRange();
        } else if (rangeMode == 2) {
            writeTable(attrValues);
        }
    }

    /**
     * 导出一个段落,对段内每个文本片段调用clipAndEmitText导出。
     * 属于表格的段落交给writeTableRow处理。
     *
     * @param cellRanges 段落属性与文本片段的数组
     * @param formatFlags 数组中有效元素的个数
     * @param hasFixedHeight 传给writeParagraphProps的标志
     */
    private void processCell(Object[] cellRanges, int formatFlags, boolean hasFixedHeight) {
        if (cellRanges[0] == null) {
            return;
        }

        if (TableHelper.hasTableIndex((TextRun) cellRanges[0], document)) {
            // Table paragraphs go to writeTableRow. lastStyle is reset so the next plain paragraph
            // writes its properties again.
            lastStyle = null;
            writeTableRow(cellRanges);
            return;
        }

        FtRangeAttr paraAttr = (FtRangeAttr) cellRanges[0];

        rtfWriter.currentRun = (TextRun) cellRanges[1];
        rtfWriter.runOffset = 0;
        rtfWriter.lastRunIndex = -1;

        // An open OLE field or nested field marks this paragraph's text as field content. The flag
        // is cleared when the paragraph ends.
        if (hasOle || fieldDepth2 > 0) {
            fieldActive = true;
        }

        // Paragraph properties are written only when they differ from the previous paragraph's.
        // Callers set lastStyle to null to force them out.
        if (lastStyle == null || !sameStyle(lastStyle, paraAttr)) {
            writeParagraphProps(paraAttr.getCellRef(), false, hasFixedHeight);
        }
        lastStyle = paraAttr;

        long offset = paraAttr.getStartPosition(document);
        boolean isLastCell = rtfWriter.lastInCell;
        rtfWriter.lastInCell = false;
        // Only the final text piece of the paragraph carries the caller's lastInCell flag. The
        // flag is saved and cleared first so earlier pieces do not end the cell. The last piece
        // sits at formatFlags - 1 or just before a null entry.
        for (int j = 1; j < formatFlags && cellRanges[j] != null; j++) {
            if (j == formatFlags - 1 || cellRanges[j + 1] == null) {
                rtfWriter.lastInCell = isLastCell;
            }
            TextLeaf textAttr = (TextLeaf) cellRanges[j];
            String text = textAttr.getText();
            clipAndEmitText(textAttr, offset, text);
            if (hasFootnotes) {
                break;
            }
            // offset grows by the full piece length, not the clipped length, so the next piece
            // keeps its document position.
            offset += text.length();
        }
        fieldActive = false;
    }

    /**
     * 将文本片段裁剪到[bodyLength, bodyOffset)内并输出。片段到达bodyOffset时设置hasFootnotes。
     *
     * @param attr 文本范围属性
     * @param start      片段起始位置
     * @param text        原始文本片段
     */
    private void clipAndEmitText(TextRun attr, long start, String text) {
        long contentEnd = start + text.length();

        // Example with range [10, 20): a piece at 12 of length 5 is written whole. A piece at 15
        // of length 8 keeps its first 5 characters. A piece at 5 of length 7 keeps characters 5
        // and 6 and is moved to start 10. A piece at 5 of length 20 keeps 10 characters. Pieces
        // wholly outside the range write nothing. Reaching position 20 sets hasFootnotes, which
        // stops all callers.
        if (start >= bodyLength && contentEnd <= bodyOffset) {
            if (contentEnd == bodyOffset) {
                hasFootnotes = true;
            }
        } else if (start >= bodyLength && start < bodyOffset && contentEnd > bodyOffset) {
            text = text.substring(0, (int) (bodyOffset - start));
            hasFootnotes = true;
        } else if (start < bodyLength && contentEnd <= bodyOffset && contentEnd > bodyLength) {
            if (contentEnd == bodyOffset) {
                hasFootnotes = true;
            }
            text = text.substring((int) (bodyLength - start), (int) (contentEnd - start));
            start = bodyLength;
        } else if (start < bodyLength && contentEnd > bodyOffset) {
            text = text.substring((int) (bodyLength - start), (int) (bodyOffset - start));
            hasFootnotes = true;
        } else {
            return;
        }

        // Clipping can leave nothing, as with a zero-length piece.
        if (text.length() == 0) {
            return;
        }

        // Runs whose format includes type 2 are clipped but never written. hasFootnotes is still
        // set when they reach the range end.
        if (isExportable(attr.getCellRef())) {
            writeRunSegment(attr, start, text);
        }
    }

    /**
     * 判断指定范围是否可导出,其格式中含类型2时不导出。
     *
     * @param ref 范围引用
     * @return 可导出返回true
     */
    private boolean isExportable(CellRef ref) {
        int[] formatIndices = tableModel.getFormatIndices(ref);
        // No format list means the range is exportable.
        if (formatIndices != null) {
            int len = tableModel.getFormatCount(formatIndices);
            for (int j = 0; j < len; j++) {
                if (tableModel.getFormatType(formatIndices, j)
                        == 2) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * 遍历子表单元格,对有边框标记或包含表范围的单元格输出到RTF。
     * 支持合并单元格去重逻辑。
     */
    private void processSheetRange() {
        // 处理子表内容:
        // 	1.所有有边框标记的单元格;
        //	2.包含表范围的单元格
        try {
            // Each missing piece ends the sheet export without output.
            if (currentParagraph == null) {
                return;
            }
            if (context2 == null) {
                return;
            }
            if (sheet == null) {
                sheet = context2.getActiveSheet();
                if (sheet == null)
                    return;
            }
            SheetModel2 mod = sheet.getSheetByIndex(currentParagraph.getSheetIndex());
            if (mod == null) {
                return;
            }
            DoorData attr = mod.getDoorData();
            if (attr == null) {
                return;
            }
            if (docContext == null) {
                docContext = sheet.getSheetFlags();
            }
            Vector mergeList = null;
            if (mod.getMergedRanges() != null) {
                // 复制合并范围信息到临时列表,
                //	在遍历子表过程中, 记录哪些合并单元格已经处理,
                //	防止多次处理同一个合并单元格
                mergeList = (Vector) mod.getMergedRanges().clone();
            }
            int totalRows = currentParagraph.getFlipCount();
            int totalCols = currentParagraph.getAnchor() - 1;
            for (int m = 0; m < totalRows; m++) {
                int end = DocUtil.getColumnCount(m, totalCols, mod);
                int n = 0;
                while (n < end) {
                    CellData data = mod.getCellObject(m, n);
                    if (data == null) {
                        n++;
                        continue;
                    }
                    CellStyle2 cattr = docContext.getCellStyle(data.getStyleIndex());
                    if (!(cattr != null && cattr.bordered || TableHelper.getCellObject(mod, m, n) instanceof RowSpanElement)) {
                        n++;
                        continue;
                    } else {
                        // A cell reached only because it holds a RowSpanElement may have no style.
                        // Defaults from defaultFormat are then used so the border code has a style
                        // to read.
                        if (cattr == null) {
                            cattr = new CellStyle2(defaultFormat);
                        }
                        // Only merged cells with borders use the merge list, and other cells are
                        // written one by one.
                        if (mergeList != null && cattr.merged && cattr.bordered) {
                            // 处理合并单元格, 若该合并区域已经处理则不再处理
                            boolean find = false;
                            for (int s = 0, we = mergeList.size(); s < we; s++) {
                                CellRange range = (CellRange) mergeList.get(s);
                                if (range == null) {
                                    continue;
                                }
                                if (n == range.getStartColumn()) {
                                    int si = range.getStartRow();
                                    if (m == si) {
                                        // 位于合并区域的起始行, 写出该单元格并跳过合并的列
                                        writeCellsInRange(TableHelper.getCellObject(mod, m, n), attr);
                                        // n jumps by the span width, which must be at least 1 for
                                        // the loop to move on. A one-row merge is finished at once
                                        // and leaves the list.
                                        n = n + range.getColumnCount();
                                        if (si == range.getEndRow()) {
                                            mergeList.remove(s);
                                        }
                                        find = true;
                                        break;
                                    } else if (m > si && m < range.getEndRow()) {
                                        // 是一个多行合并区域中的中间行, 跳过
                                        n = n + range.getColumnCount();
                                        find = true;
                                        break;
                                    } else if (m == range.getEndRow()) {
                                        // 合并区域的最后一行, 跳过并移除该区域
                                        n = n + range.getColumnCount();
                                        mergeList.remove(s);
                                        find = true;
                                        break;
                                    }
                                }
                            }
                            if (!find) {
                                // 未匹配到合并区域, 直接写出
                                writeCellsInRange(TableHelper.getCellObject(mod, m, n), attr);
                                n++;
                            }
                        } else {
                            writeCellsInRange(TableHelper.getCellObject(mod, m, n), attr);
                            n++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Errors are logged, and cells written before the failure stay in the output.
            ObjectLayouter.logException(e);
        }
    }

	private void writeCellsInRange(Object cells, DoorData cellData) {
		try {
			if (!(cells instanceof RowSpanElement))
				return;

			if (cellData == null)
				return;

			RowSpanElement rse = (RowSpanElement) cells;

			// Start and end positions of the row span
			long rowSpanStart = rse.getStartPosition(this.document);
			long rowSpanEnd = rse.getEndPosition(this.document);

			// Check if this row span is in the current export range
			if (bodyLength >= rowSpanEnd || bodyOffset <= rowSpanStart)
				return; // Row span is outside current export range

			// Row span is in range: iterate through all rows in the span
			int startRow = rse.getStartIndex();
			int endRow = startRow + rse.getCellCount();

			for (int r = startRow; r < endRow; r++) {
				Object[] rowCells = cellData.getAllAsArray(r);
				if (rowCells[0] == null)
					continue;

				long rowStart = ((FtRangeAttr) rowCells[0]).getStartPosition(this.document);
				long rowEnd;

				// Determine row end position
				if (r == endRow - 1) {
					// For the last row in the span, use the span's end position
					rowEnd = rowSpanEnd;
				} else {
					// For middle/first rows, get the next row's start position
					Object[] nextRowCells = cellData.getAllAsArray(r + 1);
					if (nextRowCells[0] == null)
						continue;
					rowEnd = ((FtRangeAttr) nextRowCells[0]).getStartPosition(this.document);
				}

				// Check if this row is within export range
				if (bodyLength >= rowEnd || bodyOffset <= rowStart)
					continue;

				// Export this row's cells
				int cellColIndex = cellData.getIndexAt(r);
				this.processCell(rowCells, cellColIndex, false);
				// Once footnotes are flagged, no further rows of this span are exported.
				if (this.hasFootnotes) {
					break;
				}
			}
		} catch (Exception e) {
			ObjectLayouter.logException(e);
		}
	}

	/** Scans backwards from one past the end for the first occupied position. */
	private int findRowEnd(int paraIndex, int row, int paraStartRow, int paraEndRow, int rotation, SheetModel2 sheet) {
		// The loop scans columns when called from writeTable. It returns paraStartRow when nothing
		// is occupied.
		for (int j = paraEndRow + 1; j >= paraStartRow; j--) {
			if (TableHelper.getCellObject(sheet, row, j) != null || j < rotation && j == paraIndex) {
				return j;
			}
		}
		return paraStartRow;
	}

	private void writeTable(Object[] currentCell) {
		try {
			// A table is written only when exactly one range is selected; otherwise nothing is
			// written.
			if (this.fieldRanges == null || this.fieldRanges.length != 1)
				return;

			if (this.currentParagraph == null)
				return;

			if (this.context2 == null)
				return;

			if (this.sheet == null) {
				this.sheet = this.context2.getActiveSheet();
				if (this.sheet == null)
					return;
			}
			// The nesting level decides the output layout. At level 1 the row properties are
			// written before the cells; deeper levels write them after the cells inside a
			// nesttableprops group.
			rtfWriter.nestingLevel++;

			SheetModel2 model = this.sheet.getSheetByIndex(this.currentParagraph.getIndex());
			if (model == null)
				return;
			DoorData cellRanges = model.copy();
			if (cellRanges == null)
				return;

			if (this.docContext == null)
				this.docContext = this.sheet.getDocContext();

			Vector mergedRanges = null;
			// The list is cloned because matched ranges are removed from it while rows are walked,
			// and the model's own list must stay unchanged.
			if (model.getFreeTables() != null)
				mergedRanges = (Vector) model.getFreeTables().clone();

			TextRun firstTr = (TextRun) currentCell[0];
			CellRef firstRef = firstTr.getCellRef();
			if (rtfWriter.nestingLevel == 1) {
				rtfWriter.inParagraphStyle = this.tableModel.hasParagraphStyle(firstRef);
				rtfWriter.styleArray = this.tableModel.getCellAttr((TextRun) currentCell[0]);
			}

			int paraStartRow = this.fieldRanges[0].getStartRow();
			int paraEndRow = this.fieldRanges[0].getEndRow();
			int paraStartCol = this.fieldRanges[0].getStartCol();
			int paraEndCol = this.fieldRanges[0].getEndCol();
			int rotation = this.currentParagraph.getRotation();

			int totalRows = paraEndRow - paraStartRow + 1;
			int totalCols = paraEndCol - paraStartCol + 1;
			short xStartPos = 0;
			// Entry 0 stays 0, and entry k holds the right edge of column k-1 measured from the
			// range's first column, so there is one more entry than columns.
			short[] visibleStartPos = new short[totalCols + 1];
			boolean autoFitMode = false;
			for (int k = 1; k < visibleStartPos.length; ++k) {
				int curWidth = model.getColumnWidthValue(k + paraStartCol - 1, 16263);
				if (Integer.MAX_VALUE == curWidth)
					curWidth = 25000;
				// The model width is divided by 50 and capped at 31680. For example, 5000 becomes
				// 100, and the unbounded fallback 25000 becomes 500.
				int twipsVal = Math.round(curWidth / 50.0F);
				if (twipsVal > 31680) {
					twipsVal = 31680;
				}
				if (!autoFitMode) {
					// 判断是否超过了右边界
					xStartPos = (short) (visibleStartPos[k - 1]
							+ twipsVal);
					if (xStartPos >= 26000) {
						// Once the running edge reaches 26000, this column and every later one get
						// an equal share of 5680, divided by the columns left including this one.
						// For example, with 4 columns left each gets 1420.
						xStartPos = (short) (5680 / (visibleStartPos.length - k));
						visibleStartPos[k] = (short) (visibleStartPos[k - 1]
								+ xStartPos);
						autoFitMode = true;
					} else {
						visibleStartPos[k] = xStartPos;
					}
				} else {
					// In auto-fit mode each later column reuses the share computed when the limit
					// was hit, so the remaining columns end up equally wide.
					visibleStartPos[k] = (short) (visibleStartPos[k - 1]
							+ xStartPos);
				}
			}

			int[] colWidths = DocUtil.getColumnWidths(cellRanges);
			short baseLeft = DocUtil.getBaseOffset(cellRanges);
			CellStyle2 tableStyle = this.docContext.getCellStyle(model.getActiveIndex());
			if (tableStyle == null)
				tableStyle = DocUtil.getDefaultStyle(cellRanges);

			boolean rightToLeft = this.tableModel.getDirection(firstRef) == 1;
			String rowFormat = buildRowProperties(model, cellRanges, colWidths, currentParagraph, firstRef, tableStyle,
					rightToLeft);

			boolean tablePredefined = false;
			int userIndent = 0;
			Integer indentVal = (Integer) cellRanges.getValue(203, 0);
			// A nonzero indent attribute marks the table as predefined. Only a positive indent is
			// converted and used as a user indent.
			if (indentVal != null && indentVal != 0) {
				tablePredefined = true;
				if (indentVal > 0)
					userIndent = Math.round(DocUtil.toTwips(indentVal) / 50.0F);
			}

			boolean autoFitDefault = false;
			Object layoutMode = cellRanges.getValue(203, 12);
			if (Integer.valueOf(1).equals(layoutMode))
				autoFitDefault = true;

			Vector cellsInRow = new Vector();
			Vector cellstyles = new Vector();
			IntList spans = new IntList();
			IntList posStartCols = new IntList();
			IntList posStartCols2 = new IntList();
			IntList mergeStatusList = new IntList();
			int nextRow = 0;

			for (int row = paraStartRow; row <= paraEndRow; ++row) {
				cellsInRow.clear();
				cellstyles.clear();
				spans.clear();
				posStartCols.clear();
				posStartCols2.clear();
				mergeStatusList.clear();

				// The previous row's result is passed in as the index to keep. The value returned
				// is used as the exclusive end of the column loop, capped at one past the last
				// selected column.
				nextRow = findRowEnd(nextRow, row, paraStartCol, paraEndCol, rotation, model);

				if (nextRow > paraEndCol + 1) {
					nextRow = paraEndCol + 1;
				}

				int col = paraStartCol;
				while (col < nextRow) {
					CellData cellData = model.getCellData(row, col);
					if (cellData == null) {
						col++;
						continue;
					}
					CellStyle2 cs = this.docContext.getCellStyle(cellData.getStyleId());
					// A cell is written only if its style is linked or its value is a
					// RowSpanElement. Any other cell is skipped.
					if ((cs == null || !cs.isLinked)
							&& !(TableHelper.getCellObject(model, row, col) instanceof RowSpanElement)) {
						col++;
						continue;
					}
					if (cs == null)
						cs = new CellStyle2(this.defaultFormat);

					posStartCols.add(col - paraStartCol);

					if (mergedRanges != null && cs.isFirst && cs.isLinked) {
						boolean handled = false;
						int freeTableCount = mergedRanges.size();
						for (int i = 0; i < freeTableCount; ++i) {
							CellRange freeRange = (CellRange) mergedRanges.get(i);
							if ((freeRange == null) || (col != freeRange.getStartCol()))
								continue;
							int freeStartRow = freeRange.getStartRow();
							if (row == freeStartRow) {
								cellsInRow.add(TableHelper.getCellObject(model, row, col));
								cs = DocUtil.mergeCellStyle(cs, this.docContext, model, row, freeRange.getEndCol());
								cellstyles.add(cs);
								posStartCols2.add(col + freeRange.getColumnCount());
								mergeStatusList.add(visibleStartPos[col - paraStartCol]);
								// Span flag 1 marks the first row of a vertical merge, 2 marks a
								// continuing or last row, and 0 marks no vertical merge. A range
								// covering a single row is dropped at once and its flag reset to
								// 0.
								spans.add(1);
								col += freeRange.getColumnCount();
								if (freeStartRow == freeRange.getEndRow()) {
									mergedRanges.remove(i);
									spans.setLast(0);
								}
								handled = true;
								break;
							} else if (((row > freeStartRow) && (row < freeRange.getEndRow()))) {
								cellsInRow.add(TableHelper.getCellObject(model, row, col));
								cs = DocUtil.mergeCellStyle(cs, this.docContext, model, row, freeRange.getEndCol());
								cellstyles.add(cs);
								posStartCols2.add(col + freeRange.getColumnCount());
								mergeStatusList.add(visibleStartPos[col - paraStartCol]);
								spans.add(2);
								col += freeRange.getColumnCount();
								handled = true;
								break;
							} else if (row == freeRange.getEndRow()) {
								cellsInRow.add(TableHelper.getCellObject(model, row, col));
								cs = DocUtil.mergeCellStyle(cs, this.docContext, model, row, freeRange.getEndCol());
								cellstyles.add(cs);
								posStartCols2.add(col + freeRange.getColumnCount());
								mergeStatusList.add(visibleStartPos[col - paraStartCol]);
								spans.add(2);
								col += freeRange.getColumnCount();
								mergedRanges.remove(i);
								handled = true;
								break;
							}
						}

						if (!handled) {
							// The style is cloned before its merge flags are cleared, so the style
							// held by the style source is not modified.
							CellStyle2 csTemp2 = (CellStyle2) cs.clone();
							csTemp2.isLinked = false;
							csTemp2.isFirst = false;
							cellsInRow.add(TableHelper.getCellObject(model, row, col));
							cellstyles.add(csTemp2);
							posStartCols2.add(col + 1);
							mergeStatusList.add(visibleStartPos[col - paraStartCol]);
							spans.add(0);
							col += 1;
						}
					} else {
						cellsInRow.add(TableHelper.getCellObject(model, row, col));
						cellstyles.add(cs);
						posStartCols2.add(col + 1);
						mergeStatusList.add(visibleStartPos[col - paraStartCol]);
						spans.add(0);
						col += 1;
					}
				}
				// A trailing right edge is appended, so the edge list always has one more entry
				// than there are cells in the row.
				posStartCols.add(col - paraStartCol);
				mergeStatusList.add(visibleStartPos[col - paraStartCol]);
				CellStyle2[] tmpCss = new CellStyle2[cellstyles.size()];
				cellstyles.toArray(tmpCss);
				int[] flags = spans.toArray();
				int visibleCellCount = mergeStatusList.size();
				if (visibleCellCount == 0)
					continue;
				short[] startPoss = new short[visibleCellCount];
				// The left offset is adjusted only on the first row. Because baseLeft is declared
				// outside the loop, later rows reuse the adjusted value.
				if (row == paraStartRow) {
					int borderWidth = 0;
					if (tmpCss[0].hasSpacing && (tmpCss[0].spacingIndex != -1)) {
						// Spacing is scaled by 20. For example, 2.5 becomes 50.
						borderWidth = Math.round(tmpCss[0].spacingValue * 20.0F);
					} else if (tableStyle.hasSpacing) {
						borderWidth = Math.round((tableStyle.spacingValue) * 20.0F);
					}
					if (rtfWriter.nestingLevel > 1) {
						baseLeft += borderWidth / 2;
					} else {
						int firstColWidth = 0;
						if (model.getCellAttrValue(row, posStartCols.get(0), 16267) == 0) {
							firstColWidth = tmpCss[0].widthTwips;
						} else {
							Integer autoWidth = (Integer) cellRanges.getValue(203, 3);
							if (autoWidth != null) {
								firstColWidth = (int) autoWidth;
							} else {
								firstColWidth = 5400;
							}
						}
						// The first column width is scaled the same way as the column edges. For
						// example, the 5400 fallback becomes 108.
						firstColWidth = (int) (firstColWidth / 50.0F);
						if (userIndent > 0) {
							baseLeft -= userIndent + firstColWidth + borderWidth;
						} else if (borderWidth <= firstColWidth * 2) {
							baseLeft -= firstColWidth;
						} else {
							baseLeft -= (borderWidth / 2);
						}
					}
				}
				startPoss[0] = baseLeft;
				for (int idx = 0; idx < startPoss.length; ++idx) {
					startPoss[idx] = (short) (baseLeft + mergeStatusList.get(idx));
				}

				String rowDef = buildCellProperties(model, cellRanges, row, visibleStartPos, startPoss,
						totalCols, totalRows, posStartCols.toArray(),
						colWidths, tmpCss, cellsInRow, flags, tableStyle, autoFitDefault, tablePredefined,
						posStartCols2, userIndent);
				if (rtfWriter.nestingLevel == 1) {
					rtfWriter.writeKeyword("trowd");
					if (row == paraEndRow)
						rtfWriter.writeKeyword("lastrow");
					rtfWriter.writeRaw(rowFormat);
					rtfWriter.writeRaw(rowDef);
				}
				writeTableRows(cellRanges, cellsInRow);

				TextRun nestedParaRun = null;
				// If the cell right after the last written column holds a row span, the second
				// item stored for that span supplies the character properties written after intbl.
				if (TableHelper.getCellObject(model, row, nextRow) instanceof RowSpanElement) {
					Object[] mergedData = cellRanges
							.getAllAsArray(((RowSpanElement) TableHelper.getCellObject(model, row, nextRow))
									.getStartIndex());
					if (mergedData != null && mergedData.length >= 2)
						nestedParaRun = (TextRun) mergedData[1];
				}
				rtfWriter.writeKeyword("pard");
				rtfWriter.writeKeyword("intbl");

				if (rtfWriter.nestingLevel > 1) {
					rtfWriter.writeKeywordValue("itap", rtfWriter.nestingLevel);
				}

				rtfWriter.writeNewline();
				if (nestedParaRun != null) {
					this.writeCharProps(nestedParaRun.getCellRef());

				}
				if (rtfWriter.nestingLevel > 1) {
					rtfWriter.writeNewline();
					rtfWriter.writeKeyword("*");
					rtfWriter.writeKeyword("nesttableprops");
				}
				rtfWriter.writeKeyword("trowd");
				if (row == paraEndRow)
					rtfWriter.writeKeyword("lastrow");
				rtfWriter.writeRaw(rowFormat);
				rtfWriter.writeRaw(rowDef);
				if (rtfWriter.nestingLevel == 1) {
					rtfWriter.writeKeyword("row");
				} else {
					rtfWriter.writeKeyword("nestrow");
					rtfWriter.endGroup();
					rtfWriter.writeNewline();
					rtfWriter.writeKeyword("nonesttables");
					rtfWriter.endTableProps();
					rtfWriter.writeKeyword("par");
					rtfWriter.endGroup();
				}
				rtfWriter.endGroup();
			}

			if (bufferedText.size() > 0)
				bufferedText.clear();
			// The paragraph style state is cleared only at the outermost level, so that it does
			// not carry over into later paragraphs.
			if (rtfWriter.nestingLevel == 1) {
				rtfWriter.inParagraphStyle = false;
				rtfWriter.styleArray = null;
			}
			rtfWriter.nestingLevel--;
		} catch (Exception ex) {
			ObjectLayouter.logException(ex);
		}
	}
}
