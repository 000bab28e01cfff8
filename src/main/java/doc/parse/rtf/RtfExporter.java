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
import app.filter.io.BitFlags;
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

public class RtfExporter implements Exporter {
	private String filePath;
	private WpDocument document;
	private DoorData attributes;
	private DoorData defaultFormat;
	private AttrStyleManager tableModel;
	private Document2 context2;
	private SpreadsheetView sheet;
	private SheetFlags sheetFlags;
	protected AttrTable docContext2;
	private ExportContext exportContext;
	private DataStream outputFile;
	private RtfWriter rtfWriter;
	protected HashMap columnIndexMap;
	private int nextColumnId;
	public int columnTotal;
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
	private boolean flag;
	private Vector pendingFields;
	private IntList fieldStarts;
	private IntList fieldEnds;
	private int fieldDepth;
	private int fieldCount;
	private FieldEntry currentField;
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
	private AppContext2 context;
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
			this.attributes = this.document.getAttributes();
			this.defaultFormat = this.document.getDefaultFormat();
			if (this.attributes == null || this.defaultFormat == null) {
				return false;
			}
			this.tableModel = (AttrStyleManager) this.document.getStyleManager();
			this.context2 = this.attributes.getData();
			this.sheet = this.context2.getSheet();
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
				this.outputFile = BitFlags.newTempStream();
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
				this.lockedStyleIds.dispose();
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
					+ 2 * this.tableModel.getIntAttr(attrs, -293) / 100.0F;
		} else if ((this.styleNames[styleId].charAt(0) - 48) % 2 != 0) {
			this.paragraphStyleIds.add(styleId);
		}
		int basedOn = this.tableModel.getBasedOnIndex(attrs);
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
			this.rtfWriter.writeText(NameUtils.buildName(styleCode, name));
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
			int basedOn = this.tableModel.getBasedOnIndex(cellRef);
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
				name = NameUtils.buildName(styleCode, name);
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
						short[] merged = SprmUtil.mergeSprms(parentSprms, sprms);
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
						short[] merged = SprmUtil.mergeSprms(parentSprms, sprms);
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
		String operator = DocumentPropertyUtils.getOperator(this.context2);
		this.rtfWriter.writeStringProp("operator", operator);
		this.rtfWriter.writeDateProp("creatim", DocumentPropertyUtils.getCreated(this.context2));
		this.rtfWriter.writeDateProp("revtim", DocumentPropertyUtils.getRevised(this.context2));
		this.rtfWriter.writeDateProp("printim", DocumentPropertyUtils.getPrinted(this.context2));
		this.rtfWriter.writeIntProp("version", 1);
		// The cast binds before the division: 125.9 becomes 125, and 125 / 60 writes 2.
		this.rtfWriter.writeIntProp("edmins", (int) DocumentPropertyUtils.getEditMinutes(this.context2) / 60);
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
}
