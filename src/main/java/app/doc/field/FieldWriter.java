package app.doc.field;

import app.action.show.menu.ActionNames;
import app.attrs.AttributeSet2;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.attrs.Searcher;
import app.attrs.TextLeaf;
import app.chart.style.ChartElement;
import app.doc.layout.DocumentHelper2;
import app.doc.util.EditorHelper;
import app.editor.input.TextContent;
import app.fields.FieldManager;
import app.office.color.BitFlags;
import app.format2.IntList;
import app.hyperlink.dialog.BorderState;
import app.hyperlink.dialog.ExternalLinks;
import app.list.format.ListNumbering;
import app.list.format.NumberingRefresher;
import app.shape.draw.ShapeUtil;
import app.sheet.edit5.AttrApplier;
import app.slide.layout.SheetModel;
import app.style2.AttrStyleManager;
import app.style2.SheetIndex;
import app.style2.SprmUtil;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.core.io.DataStream;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import doc.paragraph.Paragraph;
import doc.paragraph.ParagraphStub;
import game.commonkit.ColorUtil;
import game.commonkit.DocumentFileKit;
import emo.commonkit.font.FontUtils;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.doors.IntObjectTable;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import app.fields.CharInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

public class FieldWriter {
    private DataStream stream;
    private StringBuffer textBuffer;
    private Vector pendingValues;
    private AttributeSet2 currentRun;
    private AttributeSet2 runStyle;
    private Vector pendingRuns = new Vector();
    private Vector spareRuns = new Vector();
    protected boolean symbolFont;
    private int markOffset;
    private int baseOffset;
    private int lastOffset;
    private long positionDelta;
    private int valueCursor;
    private int charCount;
    public int writeIndex = 251;
    public int endIndex = 251;
    private boolean insideBlock;
    private SheetModel textCursor;
    private int lastSubtype = -1;
    public AttrStyleManager paragraphOps;
    public WpDocument document;
    public DocumentModel layoutDocument;
    public Vector fieldStack;
    public RowSpanElement currentField;
    private int objectCounter;
    private int savedIndex;
    private TextContent currentFieldState;
    private int baseIndex;
    private int fieldType;
    private RasterData currentFieldDesc;
    protected HashMap styleTable;
    protected HashMap fontTable;
    private int defaultStyle;
    private int styleFlag;
    private int styleIndex;
    protected AttributeSet2 symbolRun;
    private AttributeSet2 tabStops;
    private float[][] levelMargins;
    private int gapWidth;
    protected short fontId;
    protected short lastFontId;
    protected short savedFontId;
    protected short savedFontIdAlt;
    private IntList opList;
    private boolean hasOps;
    private String[] defaultDateFormats;
    private String[] dateFormats;
    private String[] usDateFormats;
    private String[] asianDateFormats;
    protected int anchorIndex;
    private int savedObjIndex;
    public IntObjectTable numberingTable;
    public boolean hasMappedFont;
    public int mappedFontIndex;
    private HashMap fontIndexMap;
    protected String listSeparator = ",";
    protected char[] newlineChars;
    private AttributeSet2 headerRun;
    private AttributeSet2 textRun;
    private boolean layoutFlag;
    private int objectType;
    private boolean pendingEnd;
    private boolean repeatFlag;
    private DoorData fieldContainer;
    private boolean isNested;
    private int fieldIndex;
    private RowSpanElement layoutObject;
    private long frameOrigin;
    protected boolean hasLayout;
    private SheetIndex lineWrapper;
    private boolean pendingFlag;
    private IntList lineBreaks;
    private int lineCursor;
    private int lineEnd;
    private boolean dirty;
    public boolean spanFlag;
    private DataSource fontList;
    public PptLoader docContext;
    public boolean interactive;
    private RecordDecoder environment;
    protected HashMap cachedMap;
    private boolean truncated;
    private boolean showHighlight;
    private ChartElement lastStyle;

    public FieldWriter(DataStream dataStream, int baseRow, WpDocument wpDocument, AttrStyleManager oleCharStyleOperations, HashMap hashMap, DataSource dataSource, PptLoader hwpxReader, RecordDecoder docStreamContext) {
        this.stream = dataStream;
        this.baseOffset = baseRow + 10;
        this.document = wpDocument;
        this.paragraphOps = oleCharStyleOperations;
        this.fontIndexMap = hashMap;
        this.fontList = dataSource;
        this.docContext = hwpxReader;
        this.environment = docStreamContext;
        ListNumbering.setUpdating(wpDocument, true);
        this.fieldContainer = hwpxReader.rootSlide;
        this.layoutDocument = EditorHelper.getNavigationService().getView(hwpxReader.rootSlide, 14).getDocument();
    }

    protected void setBaseIndex(int index) {
        this.baseIndex = index;
    }

    protected void setRepeatFlag(boolean repeat) {
        this.repeatFlag = repeat;
    }

    protected void setFieldType(int type) {
        this.fieldType = type;
    }

    public void startField(boolean nested, DoorData container, TextContent textContent) {
        this.insideBlock = false;
        this.charCount = 0;
        if (nested) {
            beginField(textContent);
        }
        this.isNested = nested;
        if (this.isNested) {
            this.fieldContainer = container;
        } else {
            this.fieldContainer = this.docContext.rootSlide;
            this.charCount = 0;
        }
    }

    public void readFieldRecords(int end) throws IOException {
        int position = this.stream.available();
        this.writeIndex = this.fieldContainer.getRowCount();
        if (this.writeIndex < 251) {
            this.writeIndex = 251;
        }
        this.endIndex = this.writeIndex;
        int next;
        for (; position < end; position = next) {
            FormatUtils.readFormatHeader(this.stream, this.docContext.header);
            int type = this.docContext.header[1];
            int length = this.docContext.header[2];
            next = this.docContext.header[3];
            if (type == 4008) {
                readPlainText(length, false, true);
                startLine(this.writeIndex, false);
                return;
            }
            if (type == 4000) {
                readPlainText(length, false, false);
                startLine(this.writeIndex, false);
                return;
            }
            if (type == 3999) {
                this.objectType = this.stream.readCount();
                this.stream.seekTo(next);
            } else {
                this.stream.seekTo(next);
            }
        }
        finishField();
    }

    public void setShowHighlight(boolean show) {
        this.showHighlight = show;
    }

    public void finishField() {
        AttributeSet2 attributeSet2 = new AttributeSet2();
        this.paragraphOps.setStyleIndex(attributeSet2, 0);
        TextRun paragraphRun = TextEditUtil.insertStyledRange(this.document, attributeSet2, this.frameOrigin + this.charCount, this.frameOrigin + this.charCount + this.newlineChars.length);
        TextRun charRun = TextEditUtil.createTextRun(this.document, null, this.newlineChars);
        this.charCount++;
        int rowCount = this.fieldContainer.getRowCount();
        if (rowCount < 251) {
            rowCount = 251;
        }
        this.fieldContainer.setAt(rowCount, 0, paragraphRun);
        this.fieldContainer.setAt(rowCount, 1, charRun);
        createRowSpan(this.document, this.fieldContainer, rowCount, rowCount + 1);
    }

    public void beginField(TextContent textContent) {
        int rowCount = this.docContext.rootSlide.getRowCount();
        AttributeSet2 attributeSet2 = new AttributeSet2();
        TextRun paragraphRun = TextEditUtil.insertStyledRange(this.document, attributeSet2, 0L, 1L);
        if (this.newlineChars == null) {
            this.newlineChars = new char[]{'\n'};
        }
        TextRun charRun = TextEditUtil.createTextRun(this.document, null, this.newlineChars);
        if (rowCount < 251) {
            rowCount = 251;
        }
        this.docContext.rootSlide.setAt(rowCount, 0, paragraphRun);
        this.docContext.rootSlide.setAt(rowCount, 1, charRun);
        this.layoutObject = createRowSpan(this.document, this.docContext.rootSlide, rowCount, rowCount + 1);
        textContent.setRowSpan(this.layoutObject, null);
        this.frameOrigin = this.layoutObject.getStartOffset(this.document);
    }

    public void applyFieldFormat(int format) {
        int row = this.layoutObject.getStartRow(this.document);
        TextRun textRun = (TextRun) this.docContext.rootSlide.getAt(row, 0);
        AttributeSet2 attributeSet2 = new AttributeSet2();
        SprmUtil.setAttribute(attributeSet2, -311, 0);
        short[] values = SprmUtil.setSprm(textRun.getAttrs(), 16048, format);
        TextRun newRun = TextEditUtil.insertStyledRange(this.document, attributeSet2, this.frameOrigin, this.frameOrigin + 1L);
        newRun.setAttributeArray(values);
        this.docContext.rootSlide.setAt(row, 0, newRun);
    }

    public void setCurrentField(RowSpanElement field) {
        this.currentField = field;
    }

    public void readFieldRange(int end, boolean matchDescriptors) throws IOException {
        if (!this.isNested) {
            this.currentField = null;
        }
        int position = this.stream.available();
        this.lastOffset = this.baseOffset;
        boolean fieldStarted = false;
        int segmentsPos = -1;
        boolean headerSeen = false;
        boolean runsSeen = false;
        boolean plainText = true;
        this.truncated = false;
        this.lastStyle = null;
        while (position < end) {
            FormatUtils.readFormatHeader(this.stream, this.docContext.header);
            int type = this.docContext.header[1];
            int length = this.docContext.header[2];
            position = this.docContext.header[3];
            if (type == 1011) {
                this.stream.seekTo(this.stream.available() - 8);
                break;
            }
            if (type == 3999) {
                if (this.pendingFlag) {
                    this.pendingFlag = false;
                }
                int rowCount = this.fieldContainer.getRowCount();
                if (rowCount > this.endIndex) {
                    this.endIndex = rowCount;
                }
                this.writeIndex = this.endIndex;
                if (headerSeen) {
                    this.stream.seekTo(this.stream.available() - 8);
                    break;
                }
                headerSeen = true;
                if (this.gapWidth != 0 && !this.insideBlock && !this.isNested) {
                    this.gapWidth = 0;
                }
                int headerPos = this.stream.available();
                int recordId = this.docContext.header[0];
                this.lastSubtype = this.stream.readCount();
                this.stream.seekTo(position);
                FormatUtils.readFormatHeader(this.stream, this.docContext.header);
                if (this.docContext.header[1] != 4008 && this.docContext.header[1] != 4000) {
                    if (this.docContext.header[1] == 4010 && isNewFieldKind(this.lastSubtype)) {
                        this.stream.seekTo(position);
                        fieldStarted = false;
                        if (this.insideBlock && matchDescriptors) {
                            continue;
                        }
                    }
                    plainText = false;
                }
                this.stream.seekTo(headerPos);
                if (fieldStarted && this.currentFieldDesc != null && this.currentField != null) {
                    applyTabStops();
                    this.currentField = null;
                }
                fieldStarted = true;
                this.runStyle = new AttributeSet2();
                if (segmentsPos != -1) {
                    this.stream.seekTo(segmentsPos);
                    readFieldSegments(plainText);
                    segmentsPos = -1;
                    this.hasOps = false;
                }
                if (this.hasOps) {
                    // the list holds pairs of (text position, field code)
                    for (int count = this.opList.size(); count > 0; count -= 2) {
                        int op = this.opList.get(1);
                        if (op < 0) {
                            if (op == -2) {
                                int language = this.environment.document.getLanguage();
                                if (this.textCursor != null) {
                                    short[] attributes = this.textCursor.getAttributes();
                                    if (attributes != null) {
                                        int value = DoorsUtil.getValue(attributes, 16067);
                                        if (DoorsUtil.isValid(value)) {
                                            language = value;
                                        }
                                    }
                                }
                                applyDateFormatCode(this.fontId, language, op);
                            } else {
                                insertOp(this.opList.get(0), -op, plainText);
                            }
                        } else {
                            applyDateFormatCode(this.fontId, op, op);
                        }
                        this.opList.removeAt(0);
                        this.opList.removeAt(0);
                    }
                }
                this.hasOps = false;
                this.lastOffset = this.baseOffset;
                this.positionDelta += (long) this.gapWidth;
                this.gapWidth = 0;
                this.markOffset = 0;
                this.lastSubtype = this.stream.readCount();
                if (selectDescriptor(matchDescriptors, end)) {
                    if (this.docContext.fieldOffsets != null) {
                        if (this.textBuffer == null) {
                            this.textBuffer = new StringBuffer();
                        } else {
                            this.textBuffer.setLength(0);
                        }
                        this.textBuffer.append(this.baseIndex).append(',').append(this.lastSubtype).append(',').append(recordId);
                        Integer offset = (Integer) this.docContext.fieldOffsets.get(this.textBuffer.toString());
                        if (offset != null) {
                            int current = this.stream.available();
                            this.stream.seekTo(offset);
                            readNumberingEntries();
                            this.stream.seekTo(current);
                        }
                    }
                    if (!plainText && !this.isNested) {
                        if (this.currentFieldState != null && this.currentFieldState.getObjectType() != 9) {
                            this.insideBlock = false;
                        }
                        if (this.currentFieldDesc.getKind() == 12) {
                            this.currentFieldDesc.setActive(true);
                        }
                        startLine(this.lastOffset, true);
                    }
                    this.currentRun = null;
                }
            } else if (type == 4008) {
                int current = this.stream.available();
                this.stream.skipBytes(length);
                FormatUtils.readFormatHeader(this.stream, this.docContext.header);
                if (4001 == this.docContext.header[1]) {
                    this.pendingFlag = true;
                }
                this.stream.seekTo(current - 8);
                FormatUtils.readFormatHeader(this.stream, this.docContext.header);
                this.markOffset = length;
                if (!this.isNested) {
                    if (this.pendingFlag) {
                        readTextWithBreaks(length, this.lastSubtype == 0 || this.lastSubtype == 6, true);
                    } else {
                        readPlainText(length, this.lastSubtype == 0 || this.lastSubtype == 6, true);
                        startLine(this.lastOffset, false);
                    }
                } else {
                    this.stream.seekTo(position);
                }
            } else if (type == 4000) {
                int current = this.stream.available();
                this.stream.skipBytes(length);
                FormatUtils.readFormatHeader(this.stream, this.docContext.header);
                if (4001 == this.docContext.header[1]) {
                    this.pendingFlag = true;
                }
                this.stream.seekTo(current - 8);
                FormatUtils.readFormatHeader(this.stream, this.docContext.header);
                this.markOffset = length / 2;
                if (!this.isNested) {
                    if (this.pendingFlag) {
                        readTextWithBreaks(length, this.lastSubtype == 0 || this.lastSubtype == 6, false);
                    } else {
                        readPlainText(length, this.lastSubtype == 0 || this.lastSubtype == 6, false);
                        startLine(this.lastOffset, false);
                    }
                } else {
                    this.stream.seekTo(position);
                }
            } else if (type == 4001) {
                runsSeen = true;
                if (this.currentField != null) {
                    if (this.pendingEnd) {
                        this.pendingEnd = false;
                    }
                    readParagraphRuns(0, 0, this.markOffset);
                    this.runStyle = null;
                    this.valueCursor = 0;
                    readTextRuns(0, 0, this.markOffset, position, false);
                } else if (this.pendingFlag) {
                    this.lineCursor = 0;
                    this.lineEnd = 0;
                    readCharRuns(0, 0, this.markOffset);
                    this.lineCursor = 0;
                    this.lineEnd = 0;
                    this.dirty = false;
                    this.valueCursor = 0;
                    readTextRuns(0, 0, this.markOffset, position, true);
                    startLine(this.lastOffset, false);
                    if (this.insideBlock) {
                        if (this.lastSubtype != 0 && this.lastSubtype != 6) {
                            this.positionDelta += (long) (this.markOffset + 1);
                        }
                    } else {
                        this.charCount += this.markOffset + 1;
                    }
                    this.stream.seekTo(position);
                }
            } else if (type == 4082) {
                int scope = this.docContext.header[0];
                ChartElement link = readFieldStyle(this.docContext.header[0], position);
                this.stream.seekTo(position);
                int current = this.stream.available();
                FormatUtils.readFormatHeader(this.stream, this.docContext.header);
                if (this.docContext.header[1] == 4063) {
                    int start = this.stream.readCount();
                    int stop = this.stream.readCount();
                    if (link != null) {
                        this.currentRun = new AttributeSet2();
                        boolean sameLink = this.lastStyle != null && link.equals(this.lastStyle);
                        if (sameLink) {
                            link = this.lastStyle;
                        }
                        applyListLevel(scope == 0, link, start, sameLink);
                        setCurrentRunRange(start, stop - start);
                        this.lastStyle = link;
                    }
                } else {
                    this.stream.seekTo(current);
                }
            } else if (type == 4006) {
                this.stream.seekTo(this.stream.available() - 8);
                readParagraphStyles(position);
            } else if (type == 4010) {
                segmentsPos = this.stream.available() - 8;
            } else if (type == 4002) {
                int row = this.currentField.getStartRow(null);
                int endRow = this.currentField.getEndRow(null);
                int offset = 0;
                while (this.stream.available() < position) {
                    int count = this.stream.readCount();
                    short delta = this.stream.readShort();
                    if (this.currentFieldDesc != null && this.currentFieldDesc.getIndentMode() != 0) {
                        for (int index = row; index < endRow; index++) {
                            AttributeSet2 attributeSet2 = new AttributeSet2();
                            FtRangeAttr range = (FtRangeAttr) this.docContext.rootSlide.getAt(index, 0);
                            int rangeEnd = (int) range.getEndOffset(this.document);
                            if (rangeEnd <= offset || rangeEnd > offset + count) {
                                break;
                            }
                            this.paragraphOps.setStyleIndex(attributeSet2, this.paragraphOps.getStyleIndex(range) + delta);
                            range.applyAttributes(attributeSet2, this.docContext.rootSlide);
                            row++;
                        }
                        offset += count;
                    }
                }
            } else if (type == 4088) {
                this.hasOps = true;
                if (this.opList == null) {
                    this.opList = new IntList();
                }
                this.opList.add(this.stream.readCount());
                this.opList.add(-2);
            } else if (type == 4089) {
                this.hasOps = true;
                if (this.opList == null) {
                    this.opList = new IntList();
                }
                this.opList.add(this.stream.readCount());
                this.opList.add(-4);
            } else if (type == 4090) {
                this.hasOps = true;
                if (this.opList == null) {
                    this.opList = new IntList();
                }
                this.opList.add(this.stream.readCount());
                this.opList.add(-1);
            } else if (type == 4056) {
                this.hasOps = true;
                if (this.opList == null) {
                    this.opList = new IntList();
                }
                this.opList.add(this.stream.readCount());
                this.opList.add(-3);
            } else if (type == 4087) {
                this.hasOps = true;
                if (this.opList == null) {
                    this.opList = new IntList();
                }
                this.opList.add(this.stream.readCount());
                this.opList.add(this.stream.readByte());
            } else if (type == 61443 || type == 61444 || length < 0 || type == 0 && length == 0 || position > end) {
                this.stream.seekTo(end);
                break;
            }
            this.stream.seekTo(position);
        }
        if (!runsSeen) {
            if (this.pendingValues != null && this.pendingValues.size() > 0) {
                Object value = this.pendingValues.get(0);
                int kind = 0;
                if (value != null) {
                    if (value instanceof Integer) {
                        kind = 1;
                    } else if (value instanceof int[]) {
                        kind = 2;
                    }
                }
                applyNumbering(value, kind, 0, (int) (this.currentField.getEndOffset(this.document) - this.currentField.getStartOffset(this.document)));
                this.pendingValues.clear();
            }
            Paragraph paragraph = getParagraphAt(this.styleIndex);
            if (paragraph != null && paragraph.getKind() != -1) {
                this.pendingEnd = true;
            }
        }
        if (this.pendingEnd && this.currentField != null) {
            DocumentModel model = this.isNested ? this.layoutDocument : this.document;
            NumberingRefresher.refresh(model, this.currentField.getStartOffset(model), this.currentField.getEndOffset(model));
        }
        if (segmentsPos != -1) {
            this.stream.seekTo(segmentsPos);
            readFieldSegments(plainText);
            if (!this.hasOps && this.currentFieldDesc.getKind() == 30) {
                this.textCursor.setDateAutoUpdate(false);
                if (this.textBuffer != null && plainText) {
                    this.textCursor.setDateText(this.textBuffer.substring(0, this.textBuffer.length() - 1));
                }
            }
            if (!this.hasLayout && this.lastSubtype != 0 && this.lastSubtype != 6) {
                this.hasLayout = true;
            }
            this.hasOps = false;
        }
        if (this.hasOps) {
            if (!this.hasLayout && this.lastSubtype != 0 && this.lastSubtype != 6) {
                this.hasLayout = true;
            }
            for (int count = this.opList.size(); count > 0; count -= 2) {
                int op = this.opList.get(1);
                if (op < 0) {
                    insertOp(this.opList.get(0), -op, plainText);
                } else {
                    applyDateFormatCode(this.fontId, op, op);
                }
                this.opList.removeAt(0);
                this.opList.removeAt(0);
            }
        }
        if (this.gapWidth != 0 && !this.insideBlock) {
            this.gapWidth = 0;
        }
        if (this.currentFieldDesc != null && this.currentField != null) {
            applyTabStops();
        }
        if (this.currentFieldDesc.needsPrompt()) {
            ((TextLeaf) this.docContext.rootSlide.getAt(this.writeIndex - 1, 1)).setText("单击此处添加备注\r".toCharArray());
            this.charCount += "单击此处添加备注".length();
            FtRangeAttr range = (FtRangeAttr) this.docContext.rootSlide.getAt(this.currentField.getRow(), 0);
            range.setEndOffset(range.getStartOffset(this.document) + this.charCount);
        }
        if (!this.isNested) {
            this.charCount = 0;
        }
        if (this.gapWidth != 0 && this.insideBlock) {
            this.positionDelta += (long) this.gapWidth;
            this.gapWidth = 0;
        }
        applyResultText(plainText);
    }

    private void applyResultText(boolean plainText) {
        if (this.currentFieldDesc == null) {
            return;
        }
        int kind = this.currentFieldDesc.getKind();
        if (ShapeUtil.isTextPlaceholder(kind) || ShapeUtil.isFieldPlaceholder(kind)) {
            if (plainText) {
                if (this.textBuffer.length() > 0 && (this.textBuffer.charAt(0) != '*' || (this.textBuffer.charAt(0) == '*' && this.textBuffer.length() > 2))) {
                    String substring = this.textBuffer.substring(0, this.textBuffer.length() - 1);
                    if (this.textBuffer.charAt(0) == '*' && this.textBuffer.length() > 2) {
                        substring = this.textBuffer.substring(1, this.textBuffer.length() - 1);
                    }
                    if (kind == 8 || kind == 32) {
                        String numberText = this.textCursor.getNumberText();
                        if (numberText != null && numberText.indexOf("<#>") >= 0 && substring.indexOf("*") >= 0) {
                            substring = substring.replace("*", "<#>");
                            this.environment.document.setPageNumberText(substring);
                        }
                        this.textCursor.setNumberText(substring);
                        if (this.textBuffer.charAt(0) != '*' && !this.textCursor.isNumberVisible()) {
                            this.textCursor.setFlag16066(true);
                        }
                    } else if (kind == 9 || kind == 33) {
                        this.textCursor.setFooterText(substring);
                    } else if (kind == 6) {
                        this.textCursor.setDateText(substring);
                        if (this.textBuffer.charAt(0) != '*') {
                            this.textCursor.setDateVisible(true);
                        }
                    }
                }
            } else if (this.environment.isPresentation) {
                if (kind == 6) {
                    this.textCursor.setDateVisible(false);
                } else if (kind == 7) {
                    this.textCursor.setFlag16065(false);
                } else if (kind == 8) {
                    this.textCursor.setFlag16066(false);
                }
            }
        }
    }

    private void insertOp(long position, int code, boolean plainText) {
        insertFieldCode(position, code, plainText, false);
    }

    private void insertFieldCode(long position, int code, boolean plainText, boolean keepMarker) {
        long offset = position + this.gapWidth + this.currentField.getStartOffset(this.document);
        if (!this.insideBlock) {
            this.document.setFlagBit(0, true);
            this.document.setFlagBit(10, true);
        }
        TextRun run = this.document.getLeafElement(offset);
        AttributeSet2 attributeSet2 = new AttributeSet2(run.getCellRef(), this.document);
        if (code == 2 || code == 3) {
            this.paragraphOps.setFieldFormat(attributeSet2, code);
        }
        DocumentModel documentModel = !this.insideBlock ? this.layoutDocument : this.document;
        documentModel.applyAttributes(offset, 1L, attributeSet2);
        long fieldEnd = insertFieldBody(documentModel, this.textCursor, offset, code, attributeSet2, plainText);
        if (!keepMarker) {
            documentModel.removeText(fieldEnd, 1L);
        }
        this.gapWidth = (int) (this.gapWidth + (fieldEnd - offset - 1L));
        if (!this.insideBlock) {
            this.document.setFlagBit(10, false);
            this.document.setFlagBit(0, false);
        }
    }

    private long insertFieldBody(DocumentModel documentModel, SheetModel sheetModel, long offset, int code, AttributeSet2 attributeSet2, boolean plainText) {
        long fieldEnd = offset;
        if (plainText && this.environment.isPresentation && this.textCursor.hasDate() && code == 1 && ((this.textBuffer.charAt(0) == '*' && this.textBuffer.length() > 2) || (this.currentFieldDesc != null && this.currentFieldDesc.getKind() <= 0))) {
            documentModel.insertString(offset, "", attributeSet2);
        } else if (code == 3 && plainText && this.textCursor != null && this.textCursor.hasNumber()) {
            documentModel.insertString(offset, "<#>", attributeSet2);
            fieldEnd += 3L;
        } else {
            fieldEnd = AttrApplier.insertFieldText(documentModel, this.textCursor, offset, code);
        }
        return fieldEnd;
    }

    private boolean isNewFieldKind(int subtype) {
        if (this.fieldStack != null && this.fieldStack.size() > 0) {
            int size = this.fieldStack.size();
            for (int index = 0; index < size; index++) {
                if (subtype == ((RasterData) this.fieldStack.get(index)).getId()) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    private void readFieldSegments(boolean plainText) throws IOException {
        FormatUtils.readFormatHeader(this.stream, this.docContext.header);
        int end = this.docContext.header[3];
        if (end > this.stream.readVarInt()) {
            return;
        }
        int offset = 0;
        int shift = 0;
        long firstOpLimit = this.hasOps && this.currentField != null ? this.currentField.getLength(this.document) - 1L : 0L;
        while (this.stream.available() < end) {
            boolean hasLanguage = false;
            int count = this.stream.readCount();
            int mask = this.stream.readCount();
            short language = this.fontId;
            short savedLanguage = language;
            if (BitFlags.isSet(mask, 0)) {
                this.stream.skipBytes(2);
            }
            if (BitFlags.isSet(mask, 1)) {
                hasLanguage = true;
                language = this.stream.readShort();
                savedLanguage = language;
            }
            if (BitFlags.isSet(mask, 2)) {
                this.stream.skipBytes(2);
            }
            this.currentRun = new AttributeSet2();
            this.document.setFlagBit(0, true);
            this.document.setFlagBit(10, true);
            this.paragraphOps.setLanguage(this.currentRun, language);
            if (hasLanguage) {
                if (language == 1025) {
                    this.paragraphOps.setDirection(this.currentRun, 1);
                } else if (!this.hasOps && (language == 1033 || language == 1024 && this.lastFontId == 1033)) {
                    this.paragraphOps.setAutoSpace(this.currentRun, false);
                }
            }
            if (shift > 0) {
                this.document.applyAttributes(this.currentField.getStartOffset(this.document) + offset + shift, shift + 1, this.currentRun);
            } else {
                this.document.applyAttributes(this.currentField.getStartOffset(this.document) + offset, count, this.currentRun);
            }
            this.document.setFlagBit(10, false);
            this.document.setFlagBit(0, false);
            if (this.hasOps && this.opList != null && this.opList.size() > 0) {
                int opPos = this.opList.get(0);
                boolean handled = false;
                long limit = this.currentField.getLength(this.document) - 1L;
                int gapBefore = this.gapWidth;
                for (; opPos < limit && opPos >= offset && opPos < offset + count; opPos = this.opList.get(0)) {
                    int op = this.opList.get(1);
                    if (op < 0) {
                        if (op == -2) {
                            if (this.currentFieldDesc != null && this.currentFieldDesc.getKind() > 0) {
                                int dateLanguage = this.environment.document.getLanguage();
                                if (this.textCursor != null) {
                                    short[] attributes = this.textCursor.getAttributes();
                                    if (attributes != null) {
                                        int value = DoorsUtil.getValue(attributes, 16067);
                                        if (DoorsUtil.isValid(value)) {
                                            dateLanguage = value;
                                        }
                                    }
                                }
                                applyDateFormatCode(language, dateLanguage, op);
                            } else {
                                long insertPos = this.opList.get(0) + this.gapWidth + this.currentField.getStartOffset(this.document);
                                this.document.setFlagBit(0, true);
                                this.document.setFlagBit(10, true);
                                long insertString = this.document.insertString(insertPos, "", this.currentRun);
                                this.document.removeText(insertString, 1L);
                                this.gapWidth = (int) (this.gapWidth + (insertString - insertPos - 1L));
                                this.document.setFlagBit(10, false);
                                this.document.setFlagBit(0, false);
                            }
                        } else {
                            insertFieldCode(this.opList.get(0), -op, plainText, firstOpLimit < offset + count && offset > 0);
                        }
                        if (op == -2) {
                            if (this.currentFieldDesc.getCategory() == 0) {
                                this.savedFontId = savedLanguage;
                            } else if (this.currentFieldDesc.getCategory() == 3) {
                                this.savedFontIdAlt = savedLanguage;
                            }
                        } else if (this.environment.isPresentation && op == -3 && this.currentFieldDesc.getCategory() == 0 && this.currentFieldDesc.getKind() == 8) {
                            this.textCursor.setNumberText("<#>");
                            this.textCursor.setFlag16066(true);
                            this.textCursor.getPageSettings().setPageNumberText("<#>");
                            this.textCursor.getPageSettings().setPageNumberVisible(true);
                        }
                    } else {
                        applyDateFormatCode(language, op, op);
                    }
                    this.opList.removeAt(0);
                    this.opList.removeAt(0);
                    handled = true;
                    if (this.opList.size() == 0) {
                        break;
                    }
                }
                if (!handled && offset >= limit) {
                    this.opList.removeAt(0);
                    this.opList.removeAt(0);
                }
                shift += this.gapWidth - gapBefore;
            }
            offset += count;
        }
        this.stream.seekTo(end);
    }

    private void applyDateFormatCode(short language, int format, int op) {
        boolean isDate = true;
        boolean headerField = this.currentFieldDesc != null && (this.currentFieldDesc.getKind() == 30 || this.currentFieldDesc.getKind() == 6);
        if (headerField && language == 0) {
            language = 1033;
        }
        if (language == 1028) {
            if (format == 4) {
                format = 2;
            } else if (format > 6) {
                format -= 4;
            }
            if (format > 8) {
                format = 8;
            }
            if (this.dateFormats == null) {
                this.dateFormats = new String[9];
                this.dateFormats[0] = "yyyy/M/d";
                this.dateFormats[1] = "yyyy年M月d日";
                this.dateFormats[2] = "yyyy年M月d日aaaa";
                this.dateFormats[3] = "[DBNum1]yyyy年M月d日";
                this.dateFormats[4] = "[DBNum1]yyyy年M月d日aaaa";
                this.dateFormats[5] = "HH:mm";
                this.dateFormats[6] = "HH:mm:ss";
                this.dateFormats[7] = "\"HH:mm 上午/下午\"";
                this.dateFormats[8] = "\"HH:mm:ss 上午/下午\"";
            }
            insertDateField(this.dateFormats[format], isDate);
        } else if (language == 1033 || language == 2057) {
            if (format > 12) {
                format = 0;
            }
            if (this.usDateFormats == null) {
                this.usDateFormats = new String[13];
                this.usDateFormats[0] = "M/d/yyyy";
                this.usDateFormats[1] = "\"dddd, MMMM dd, yyyy\"";
                this.usDateFormats[2] = "\"d MMMM yyyy\"";
                this.usDateFormats[3] = "\"MMMM d, yyyy\"";
                this.usDateFormats[4] = "d-MMM-yy";
                this.usDateFormats[5] = "\"MMMM yy\"";
                this.usDateFormats[6] = "MMM-yy";
                this.usDateFormats[7] = "\"M/d/yyyy h:mm AM/PM\"";
                this.usDateFormats[8] = "\"M/d/yyyy h:mm:ss AM/PM\"";
                this.usDateFormats[9] = "HH:mm";
                this.usDateFormats[10] = "HH:mm:ss";
                this.usDateFormats[11] = "\"h:mm AM/PM\"";
                this.usDateFormats[12] = "\"h:mm:ss AM/PM\"";
            }
            insertDateField(this.usDateFormats[format], isDate);
        } else if (language == 1041) {
            if (this.asianDateFormats == null) {
                this.asianDateFormats = new String[13];
                this.asianDateFormats[0] = "\"[$-411]yyyy/m/d\"";
                this.asianDateFormats[1] = "\"[$-411]yyyy年m月d日(aaa)\"";
                this.asianDateFormats[2] = "\"[$-411]ggge年m月d日\"";
                this.asianDateFormats[3] = "\"[$-411]yyyy年m月d日\"";
                this.asianDateFormats[4] = "\"[$-411]yyyy/m/d\"";
                this.asianDateFormats[5] = "\"[$-411]ggge年m月\"";
                this.asianDateFormats[6] = "\"[$-411]gggE年O月A日\"";
                this.asianDateFormats[7] = "\"[$-411]yy/m/d h時m分\"";
                this.asianDateFormats[8] = "\"[$-411]yy/m/d h時m分s秒\"";
                this.asianDateFormats[9] = "\"HH:mm\"";
                this.asianDateFormats[10] = "\"HH:mm:ss\"";
                this.asianDateFormats[11] = "\"[$-411]h時m分\"";
                this.asianDateFormats[12] = "\"[$-411]h時m分s秒\"";
            }
            if (format > 12) {
                format = 12;
            }
            insertDateField(this.asianDateFormats[format], isDate);
        } else {
            if (language != 2052) {
                format = 0;
            }
            if (format > 12) {
                format = 0;
            }
            if (this.defaultDateFormats == null) {
                this.defaultDateFormats = new String[13];
                this.defaultDateFormats[0] = "yyyy/M/d";
                this.defaultDateFormats[1] = "yyyy年M月d日";
                this.defaultDateFormats[2] = "yyyy年M月d日aaaa";
                this.defaultDateFormats[3] = "yyyy/M/d";
                this.defaultDateFormats[4] = "yyyy/M/d";
                this.defaultDateFormats[5] = "yyyy年M月";
                this.defaultDateFormats[6] = "yy.M.d";
                this.defaultDateFormats[7] = "yyyy年M月d日H时mm分";
                this.defaultDateFormats[8] = "yyyy年M月d日aaaah时mm分s秒";
                this.defaultDateFormats[9] = "HH:mm";
                this.defaultDateFormats[10] = "HH:mm:ss";
                this.defaultDateFormats[11] = "上午/下午h时m分";
                this.defaultDateFormats[12] = "上午/下午h时mm分ss秒";
            }
            insertDateField(this.defaultDateFormats[format], isDate);
        }
        if (headerField) {
            if (this.environment.isPresentation) {
                this.textCursor.setDateVisible(true);
            }
            if (op >= 0 && this.currentField != null) {
                this.textCursor.setDateText(this.currentField.getText());
            }
            this.textCursor.setDateAutoUpdate(true);
            this.textCursor.setDateFormat(FormatUtils.getDateFormatId(format, language));
            this.textCursor.setDateLanguage(FormatUtils.getLanguageCode(language));
        }
    }

    private void insertDateField(String format, boolean isDate) {
        try {
            long offset = this.opList.get(0) + this.gapWidth + this.currentField.getStartOffset(this.document);
            if (!this.insideBlock) {
                this.document.setFlagBit(0, true);
                this.document.setFlagBit(10, true);
            }
            TextRun run = this.document.getLeafElement(offset);
            AttributeSet2 attributeSet2 = new AttributeSet2(run.getCellRef(), this.document);
            FieldManager fieldManager = (FieldManager) this.document.getHandler(5);
            if (this.currentFieldDesc != null && (this.currentFieldDesc.getKind() == 30 || this.currentFieldDesc.getKind() == 6)) {
                format = "\"" + format + "\"";
                this.paragraphOps.setFieldFormat(attributeSet2, 2);
            }
            long fieldEnd = fieldManager.insertField(offset, isDate ? 76 : 80, (isDate ? "DATE \\@ " : "TIME \\@ ") + format, attributeSet2, false).getEndOffset(this.document);
            this.document.removeText(fieldEnd, 1L);
            this.gapWidth = (int) (this.gapWidth + (fieldEnd - offset));
            this.gapWidth--;
            if (!this.insideBlock) {
                this.document.setFlagBit(10, false);
                this.document.setFlagBit(0, false);
            }
        } catch (Exception e) {
        }
    }

    private void startLine(int row, boolean newLine) {
        if (this.insideBlock) {
            if (this.currentFieldState != null) {
                int kind = this.currentFieldState.getObjectType();
                if (newLine && kind == 10) {
                    this.endIndex++;
                    this.writeIndex = this.endIndex;
                    this.insideBlock = false;
                    this.charCount = 0;
                    if (this.newlineChars == null) {
                        this.newlineChars = new char[]{'\n'};
                    }
                    writeChars(this.newlineChars, false, false);
                    this.currentField = createRowSpan(this.document, this.docContext.rootSlide, this.writeIndex, this.endIndex);
                    this.currentFieldState.setObjectType(14);
                    this.currentFieldState.setRowSpan(this.currentField, null);
                    this.endIndex++;
                    this.writeIndex = this.endIndex;
                } else {
                    if (kind == 9) {
                        this.currentField = (RowSpanElement) this.docContext.secondarySlide.getAt(200, this.savedObjIndex);
                        if (newLine) {
                            FtRangeAttr range = (FtRangeAttr) this.docContext.secondarySlide.getAt(this.currentField.getStartRow(null), 0);
                            AttributeSet2 attributeSet2 = new AttributeSet2((short[]) range.getRawAttributes(this.document).clone());
                            this.paragraphOps.setStyleIndex(attributeSet2, this.styleIndex);
                            range.applyAttributes(attributeSet2, this.docContext.secondarySlide);
                        }
                    } else {
                        this.currentField = (RowSpanElement) TextEditUtil.createRun(this.document, null, row, this.baseOffset);
                        this.docContext.secondarySlide.setAt(200, this.objectCounter++, this.currentField);
                    }
                    this.currentFieldState.setObjectType(10);
                    this.currentFieldState.setRowSpan(this.currentField, null);
                }
            }
        } else {
            if (newLine) {
                if (this.newlineChars == null) {
                    this.newlineChars = new char[]{'\n'};
                }
                writeChars(this.newlineChars, false, false);
            }
            if (!this.isNested) {
                this.currentFieldDesc.getContent().setKind(14);
            }
            this.currentField = createRowSpan(this.document, this.fieldContainer, this.writeIndex, this.endIndex);
            this.writeIndex = this.endIndex;
            if (!this.isNested) {
                this.currentFieldDesc.getContent().setRowSpan(this.currentField, null);
            }
        }
    }

    public int getFieldIndex() {
        return this.fieldIndex;
    }

    private boolean selectDescriptor(boolean matchDescriptors, int end) throws IOException {
        if (matchDescriptors) {
            if (this.fieldStack == null || this.fieldStack.size() <= 0) {
                return false;
            }
            this.currentFieldState = null;
            findDescriptor();
            int savedSubtype = this.lastSubtype;
            if (this.currentFieldState == null) {
                int start = this.stream.available();
                while (start < end) {
                    FormatUtils.readFormatHeader(this.stream, this.docContext.header);
                    if (this.docContext.header[1] == 1011) {
                        this.stream.seekTo(start);
                        this.lastSubtype = savedSubtype;
                        break;
                    }
                    if (this.docContext.header[1] == 3999) {
                        this.lastSubtype = this.stream.readCount();
                        findDescriptor();
                        if (this.currentFieldState != null) {
                            return true;
                        }
                    }
                    this.stream.seekTo(this.docContext.header[3]);
                }
                this.currentFieldDesc = (RasterData) this.fieldStack.get(0);
                this.currentFieldState = this.currentFieldDesc.getContent();
                this.lastSubtype = this.currentFieldDesc.getId();
            }
        }
        if (this.currentFieldDesc != null) {
            this.currentFieldState = this.currentFieldDesc.getContent();
            this.objectType = this.lastSubtype;
            if (this.currentFieldDesc.getKind() == 14 && this.lastSubtype == 4) {
                this.styleIndex = 1;
                this.styleFlag = 1;
                ISolidObject solidObject = this.currentFieldState.getSolidObject();
                if (solidObject != null) {
                    solidObject.setLayoutPosition(-9);
                }
                return true;
            }
            if (this.currentFieldDesc.getKind() == 13 && this.lastSubtype == 6) {
                this.styleIndex = this.defaultStyle;
                this.styleFlag = 0;
                return true;
            }
            if (this.currentFieldDesc.getKind() == 0 && this.lastSubtype == 1) {
                if (this.textCursor != null && this.textCursor.getPlaceholderKind() == 0) {
                    this.styleIndex = this.defaultStyle + 1;
                    this.styleFlag = 1;
                    return true;
                }
            } else {
                if (this.currentFieldDesc.getKind() == 0 && this.lastSubtype == 2) {
                    this.styleIndex = 10;
                    this.styleFlag = 1;
                    return true;
                }
                if (this.currentFieldDesc.getKind() == 0 && this.lastSubtype == 5) {
                    this.styleIndex = this.defaultStyle + 1;
                    this.styleFlag = 1;
                    return true;
                }
            }
            int id = this.currentFieldDesc.getId();
            if (this.lastSubtype != id && (this.lastSubtype != 8 || id != 1)) {
                this.lastSubtype = id;
            }
            applyStyleIndex();
        }
        return true;
    }

    private void findDescriptor() {
        int size = this.fieldStack.size();
        for (int index = 0; index < size; index++) {
            this.currentFieldDesc = (RasterData) this.fieldStack.get(index);
            if (this.currentFieldDesc.getId() == this.lastSubtype) {
                this.currentFieldState = this.currentFieldDesc.getContent();
                this.fieldStack.remove(index);
                return;
            }
        }
    }

    public void applyStyleIndex() {
        int placeholderType = this.currentFieldDesc.getPlaceholderType();
        int indentMode = this.currentFieldDesc.getIndentMode();
        switch (placeholderType) {
            case 1:
                if (indentMode == 0) {
                    this.styleIndex = this.defaultStyle;
                    this.styleFlag = 0;
                    break;
                }
                if (indentMode == 2) {
                    this.styleIndex = this.defaultStyle + 1;
                    this.styleFlag = 1;
                    break;
                }
                this.styleIndex = 1;
                this.styleFlag = 1;
                break;
            case 2:
            case 4:
            case 5:
            case 6:
                if (indentMode == 0) {
                    this.styleIndex = this.environment.isPresentation ? this.defaultStyle + 9 : this.defaultStyle;
                    this.styleFlag = 0;
                    break;
                }
                if (indentMode == 2) {
                    this.styleIndex = this.environment.isPresentation ? this.defaultStyle + 10 : this.defaultStyle + 1;
                    this.styleFlag = 1;
                    break;
                }
                this.styleIndex = 1;
                this.styleFlag = 1;
                break;
            case 3:
                this.styleIndex = 10;
                this.styleFlag = 1;
                break;
            default:
                this.styleIndex = 1;
                this.styleFlag = 1;
                break;
        }
    }

    public RowSpanElement createRowSpan(DocumentModel documentModel, DoorData container, int start, int end) {
        AttrStyleManager styleManager = (AttrStyleManager) documentModel.getStyleManager();
        int styleId = styleManager.createStyle(-1, 268435468);
        RowSpanElement span = new RowSpanElement(container, start, end, styleId, this.isNested ? (short) 10000 : (short) 350);
        if (this.layoutFlag) {
            AttributeSet2 attributeSet2 = new AttributeSet2();
            styleManager.setWrapText(attributeSet2, true);
            span.setPosition(styleManager.createAttributes(span, null, attributeSet2), documentModel);
            styleManager.endBatch();
        }
        if (!this.isNested) {
            span.setId(container.addObject(23, span));
            documentModel.addRowSpan(documentModel, span);
        } else {
            this.fieldIndex = this.fieldContainer.nextIndex(23, 23);
            this.fieldContainer.setAt(23, this.fieldIndex, span);
        }
        return span;
    }

    public void setLayoutFlag(boolean flag) {
        this.layoutFlag = flag;
    }

    public void setFieldDesc(RasterData desc) {
        this.currentFieldDesc = desc;
    }

    protected void writeChars(char[] chars, boolean merge, boolean startBlock) {
        int length = chars.length;
        if (this.insideBlock) {
            if (startBlock) {
                this.savedIndex = this.baseOffset;
                this.savedObjIndex = this.objectCounter;
                this.styleIndex = 36;
                this.styleFlag = 0;
                this.positionDelta += (long) this.gapWidth;
                this.gapWidth = 0;
            }
            if (merge) {
                int currentBase = this.baseOffset;
                this.baseOffset = this.savedIndex;
                long savedDelta = this.positionDelta;
                FtRangeAttr range = (FtRangeAttr) this.docContext.secondarySlide.getAt(this.savedIndex, 0);
                this.positionDelta = range.getStartOffset(this.document);
                insertTextRun(this.positionDelta, chars, startBlock);
                long extra = range.getEndOffset(this.document) - this.positionDelta;
                if (extra > 1L) {
                    length = (int) (length - (extra - 1L));
                }
                this.baseOffset = currentBase;
                this.positionDelta = savedDelta;
                shiftFieldPositions(length);
            } else {
                insertTextRun(this.positionDelta, chars, startBlock);
            }
            int advance = merge ? length - 1 : length;
            this.positionDelta += (long) advance;
        } else {
            insertTextRun(this.charCount, chars, startBlock);
            this.charCount += length;
        }
    }

    private void shiftFieldPositions(int length) {
        int rowCount = this.docContext.secondarySlide.getRowCount();
        if (rowCount > this.savedIndex + 1) {
            int delta = length - 1;
            long rangeStart = 0L;
            long rangeEnd = 0L;
            for (int row = this.savedIndex + 1; row < rowCount; row++) {
                FtRangeAttr range = (FtRangeAttr) this.docContext.secondarySlide.getAt(row, 0);
                long start = range.getStartOffset(this.document) + delta;
                if (this.hasLayout) {
                    if (row == this.savedIndex + 1) {
                        rangeStart = start - delta;
                    } else if (row == rowCount - 1) {
                        rangeEnd = range.getEndOffset(this.document);
                    }
                }
                range.setStartOffset(start);
                range.setEndOffset(start + Searcher.getRowLength(this.document, this.docContext.secondarySlide, row));
            }
            if (this.hasLayout) {
                CharInfo[] infos = DocumentHelper2.findRanges(this.document, rangeStart, rangeEnd);
                if (infos != null && infos.length > 0) {
                    if (this.lineWrapper == null) {
                        this.lineWrapper = new SheetIndex(this.document);
                    }
                    int count = infos.length;
                    for (int index = 0; index < count; index++) {
                        this.lineWrapper.update(infos[index].getStartId(), infos[index].getStart(this.document) + delta);
                        this.lineWrapper.update(infos[index].getSeparatorId(), infos[index].getContentStart(this.document) + delta);
                        this.lineWrapper.update(infos[index].getEndId(), infos[index].getEnd(this.document) + delta);
                    }
                }
            }
        }
    }

    public void readPlainText(int length, boolean softBreaks, boolean singleByte) throws IOException {
        if (this.textBuffer == null) {
            this.textBuffer = new StringBuffer();
        } else {
            this.textBuffer.setLength(0);
        }
        for (int read = 0; read < length; read = singleByte ? read + 1 : read + 2) {
            int ch = singleByte ? this.stream.readInt() : this.stream.readUnsignedShort();
            if (ch == 13) {
                if (softBreaks) {
                    // vertical tab marks a line break inside a paragraph
                    this.textBuffer.append('\u000b');
                } else {
                    this.textBuffer.append('\n');
                    int bufferLength = this.textBuffer.length();
                    char[] chars = new char[bufferLength];
                    this.textBuffer.getChars(0, bufferLength, chars, 0);
                    writeChars(chars, softBreaks, false);
                    this.textBuffer.setLength(0);
                }
            } else if (ch == 10) {
                this.textBuffer.append('\u000b');
            } else {
                this.textBuffer.append((char) ch);
            }
        }
        this.textBuffer.append('\n');
        int bufferLength = this.textBuffer.length();
        char[] chars = new char[bufferLength];
        this.textBuffer.getChars(0, bufferLength, chars, 0);
        writeChars(chars, softBreaks, false);
    }

    private void readTextWithBreaks(int length, boolean softBreaks, boolean singleByte) throws IOException {
        if (this.textBuffer == null) {
            this.textBuffer = new StringBuffer();
        } else {
            this.textBuffer.setLength(0);
        }
        if (this.lineBreaks == null) {
            this.lineBreaks = new IntList();
        } else {
            this.lineBreaks.clear();
        }
        this.lineBreaks.add(0);
        for (int read = 0; read < length; read = singleByte ? read + 1 : read + 2) {
            int ch = singleByte ? this.stream.readInt() : this.stream.readUnsignedShort();
            if (ch == 13) {
                if (softBreaks) {
                    this.textBuffer.append('\u000b');
                } else {
                    this.textBuffer.append('\n');
                    this.lineBreaks.add(this.textBuffer.length());
                }
            } else if (ch == 10) {
                this.textBuffer.append('\u000b');
            } else {
                this.textBuffer.append((char) ch);
            }
        }
        this.textBuffer.append('\n');
        this.lineBreaks.add(this.textBuffer.length());
    }

    public ChartElement readFieldStyle(int scope, int end) throws IOException {
        ChartElement chartElement = null;
        FormatUtils.readFormatHeader(this.stream, this.docContext.header);
        int type = this.docContext.header[1];
        int next = this.docContext.header[3];
        if (type == 4083) {
            chartElement = createHyperlink(this.docContext.rootSlide, scope, next, end);
        }
        this.stream.seekTo(end);
        return chartElement;
    }

    public ChartElement createHyperlink(DoorData container, int scope, int dataStart, int end) throws IOException {
        this.hasMappedFont = false;
        int soundId = (int) this.stream.readLong();
        int linkId = (int) this.stream.readLong();
        int action = this.stream.readInt();
        this.stream.skipBytes(1);
        int jump = this.stream.readInt();
        int flags = this.stream.readInt();
        int linkType = this.stream.readInt();
        this.stream.seekTo(dataStart);
        String target = null;
        String location = null;
        AppContext2 context = container.getBinder().getContext();
        if (soundId == 0 && !BitFlags.isSet(flags, 0) && !BitFlags.isSet(flags, 1) && action == 0) {
            return null;
        }
        if (linkId != 0) {
            if (this.docContext.linkTable == null) {
                return null;
            }
            Object entry = this.docContext.linkTable.lookup(linkId);
            if (entry == null || entry instanceof String) {
                return null;
            }
            int index = (Integer) entry;
            if (this.docContext.hyperlinks != null && index < this.docContext.hyperlinks.length && this.docContext.hyperlinks[index] != null) {
                target = this.docContext.hyperlinks[index].getTarget();
                location = this.docContext.hyperlinks[index].getLocation();
            } else if (this.docContext.linkNames != null) {
                target = (String) this.docContext.linkNames.get(linkId);
                location = target;
            } else {
                target = "";
                location = "";
            }
        }
        ChartElement chartElement = new ChartElement(container, scope == 0 ? 0 : 1);
        if (scope == 0) {
            chartElement.setMode(0);
        } else {
            chartElement.setMode(1);
        }
        String text = null;
        switch (action) {
            case 0:
                chartElement.setState(0);
                break;
            case 1:
            case 2:
                if (action == 1) {
                    chartElement.setState(3);
                } else {
                    chartElement.setState(2);
                }
                if (dataStart <= end) {
                    FormatUtils.readFormatHeader(this.stream, this.docContext.header);
                    if (this.docContext.header[1] == 4026) {
                        text = this.stream.readString(this.docContext.header[2] / 2, 1);
                    }
                    this.stream.seekTo(this.docContext.header[3]);
                }
                if (text != null) {
                    chartElement.setAddress(text);
                }
                break;
            case 3: {
                chartElement.setState(1);
                int actionIndex = -1;
                switch (jump) {
                    case 1:
                        chartElement.setLinkType(0);
                        actionIndex = 0;
                        break;
                    case 2:
                        chartElement.setLinkType(1);
                        actionIndex = 1;
                        break;
                    case 3:
                        chartElement.setLinkType(2);
                        actionIndex = 2;
                        break;
                    case 4:
                        chartElement.setLinkType(3);
                        actionIndex = 3;
                        break;
                    case 5:
                        chartElement.setLinkType(4);
                        break;
                    case 6:
                        chartElement.setLinkType(5);
                        actionIndex = 4;
                        break;
                    default:
                        break;
                }
                if (actionIndex <= 4 && actionIndex >= 0) {
                    BorderState linkAction = new BorderState(context);
                    linkAction.setText(ActionNames.NAMES[actionIndex]);
                    linkAction.setTarget(context, 1, ActionNames.NAMES[actionIndex]);
                    linkAction.setMode(2);
                    linkAction.setLinkType(2);
                    linkAction.setSource(this.docContext.secondarySlide.getSourceId());
                    linkAction.setDocument(this.docContext.rootSlide);
                    linkAction.setIndex(actionIndex);
                    chartElement.setPalette(linkAction);
                }
                break;
            }
            case 4:
                chartElement.setState(1);
                switch (linkType) {
                    case 6:
                        chartElement.setLinkType(6);
                        if (location != null) {
                            StringTokenizer tokenizer = new StringTokenizer(location, this.listSeparator);
                            if (tokenizer.countTokens() >= 3) {
                                tokenizer.nextToken();
                                tokenizer.nextToken();
                                String title = tokenizer.nextToken();
                                chartElement.setAddress(title);
                                BorderState linkAction = new BorderState(context);
                                linkAction.setText(title);
                                linkAction.setTarget(context, 1, title);
                                linkAction.setMode(2);
                                linkAction.setLinkType(1);
                                linkAction.setIndex(32);
                                linkAction.setSource(this.docContext.secondarySlide.getSourceId());
                                linkAction.setDocument(this.docContext.rootSlide);
                                chartElement.setPalette(linkAction);
                            }
                        }
                        break;
                    case 7:
                        chartElement.setLinkType(7);
                        if (location != null && location.length() > 0) {
                            StringTokenizer tokenizer = new StringTokenizer(location, this.listSeparator);
                            if (tokenizer.countTokens() >= 3) {
                                String first = tokenizer.nextToken();
                                if (first.indexOf(46) != -1) {
                                    chartElement.setLinkType(9);
                                    chartElement.setAddress(first);
                                    BorderState linkAction = new BorderState(context);
                                    linkAction.setText(first);
                                    linkAction.setTarget(context, 0, first);
                                    linkAction.setDocument(this.docContext.rootSlide);
                                    chartElement.setPalette(linkAction);
                                } else {
                                    String second = tokenizer.nextToken();
                                    String title = tokenizer.nextToken();
                                    BorderState linkAction = new BorderState(context);
                                    int slide;
                                    try {
                                        slide = Integer.parseInt(first) - 256;
                                    } catch (Exception e) {
                                        slide = 0;
                                    }
                                    if (this.fontIndexMap == null) {
                                        this.hasMappedFont = true;
                                        chartElement.setSlideIndex(slide);
                                        linkAction.setSlideIndex(slide);
                                        try {
                                            this.mappedFontIndex = Integer.parseInt(second);
                                        } catch (Exception e) {
                                            this.mappedFontIndex = 0;
                                        }
                                    } else {
                                        Integer mapped = (Integer) this.fontIndexMap.get(slide);
                                        if (mapped != null) {
                                            chartElement.setSlideIndex(mapped);
                                            linkAction.setSlideIndex(mapped);
                                        } else {
                                            this.hasMappedFont = true;
                                            chartElement.setSlideIndex(slide);
                                            linkAction.setSlideIndex(slide);
                                            try {
                                                this.mappedFontIndex = Integer.parseInt(second);
                                            } catch (Exception e) {
                                                this.mappedFontIndex = 0;
                                            }
                                        }
                                    }
                                    chartElement.setAddress(title);
                                    linkAction.setText(title);
                                    linkAction.setTarget(context, 1, title);
                                    linkAction.setMode(2);
                                    linkAction.setLinkType(0);
                                    linkAction.setIndex(7);
                                    linkAction.setSource(this.docContext.secondarySlide.getSourceId());
                                    linkAction.setDocument(this.docContext.rootSlide);
                                    chartElement.setPalette(linkAction);
                                }
                            }
                            break;
                        }
                        if (target != null && target.length() > 0) {
                            boolean mail = false;
                            if (target.startsWith("mailto:")) {
                                mail = true;
                                target = target.substring(7, target.length());
                            }
                            chartElement.setAddress(target);
                            BorderState linkAction = new BorderState(context);
                            linkAction.setText(target);
                            linkAction.setTarget(context, 0, target);
                            linkAction.setDocument(this.docContext.rootSlide);
                            if (mail) {
                                linkAction.setTarget(context, 3, target);
                            }
                            chartElement.setPalette(linkAction);
                        }
                        break;
                    case 8:
                        chartElement.setLinkType(8);
                        if (target != null && target.length() > 0) {
                            boolean mail = false;
                            if (target.startsWith("mailto:")) {
                                mail = true;
                                target = target.substring(7, target.length());
                            }
                            chartElement.setAddress(target);
                            BorderState linkAction = new BorderState(context);
                            linkAction.setText(target);
                            linkAction.setTarget(context, 0, target);
                            linkAction.setDocument(this.docContext.rootSlide);
                            if (mail) {
                                linkAction.setTarget(context, 3, target);
                            }
                            chartElement.setPalette(linkAction);
                            break;
                        }
                        if (location != null) {
                            chartElement.setLinkType(7);
                            StringTokenizer tokenizer = new StringTokenizer(location, this.listSeparator);
                            if (tokenizer.countTokens() >= 3) {
                                String first = tokenizer.nextToken();
                                String second = tokenizer.nextToken();
                                String title = tokenizer.nextToken();
                                BorderState linkAction = new BorderState(context);
                                int slide = Integer.parseInt(first) - 256;
                                if (this.fontIndexMap == null) {
                                    this.hasMappedFont = true;
                                    chartElement.setSlideIndex(slide);
                                    linkAction.setSlideIndex(slide);
                                    try {
                                        this.mappedFontIndex = Integer.parseInt(second);
                                    } catch (Exception e) {
                                        this.mappedFontIndex = 0;
                                    }
                                } else {
                                    Integer mapped = (Integer) this.fontIndexMap.get(slide);
                                    if (mapped != null) {
                                        chartElement.setSlideIndex(mapped);
                                        linkAction.setSlideIndex(mapped);
                                    } else {
                                        this.hasMappedFont = true;
                                        chartElement.setSlideIndex(slide);
                                        linkAction.setSlideIndex(slide);
                                        try {
                                            this.mappedFontIndex = Integer.parseInt(second);
                                        } catch (Exception e) {
                                            this.mappedFontIndex = 0;
                                        }
                                    }
                                }
                                chartElement.setAddress(title);
                                linkAction.setText(title);
                                linkAction.setTarget(context, 1, title);
                                linkAction.setMode(2);
                                linkAction.setLinkType(0);
                                linkAction.setSource(this.docContext.secondarySlide.getSourceId());
                                linkAction.setDocument(this.docContext.rootSlide);
                                chartElement.setPalette(linkAction);
                            }
                        }
                        break;
                    case 9:
                    case 10:
                        chartElement.setLinkType(9);
                        if (target != null) {
                            String path = ExternalLinks.resolvePath(target, container.getBinder().getContext().getOptions().getDocumentDir());
                            chartElement.setAddress(path);
                            BorderState linkAction = new BorderState(context);
                            linkAction.setText(path);
                            linkAction.setTarget(context, 0, path);
                            linkAction.setDocument(this.docContext.rootSlide);
                            chartElement.setPalette(linkAction);
                        }
                        break;
                    default: {
                        chartElement.setLinkType(2);
                        BorderState linkAction = new BorderState(context);
                        linkAction.setText(ActionNames.NAMES[2]);
                        linkAction.setTarget(context, 1, ActionNames.NAMES[2]);
                        linkAction.setMode(2);
                        linkAction.setLinkType(2);
                        linkAction.setSource(this.docContext.secondarySlide.getSourceId());
                        linkAction.setDocument(this.docContext.rootSlide);
                        linkAction.setIndex(2);
                        chartElement.setPalette(linkAction);
                        break;
                    }
                }
                break;
            case 5:
            case 6:
                chartElement.setState(4);
                chartElement.setLabel("播放");
                break;
            case 7:
                chartElement.setState(1);
                chartElement.setLinkType(6);
                if (linkType == 6 && location != null) {
                    StringTokenizer tokenizer = new StringTokenizer(location, this.listSeparator);
                    if (tokenizer.countTokens() >= 3) {
                        text = location.substring(tokenizer.nextToken().length() + tokenizer.nextToken().length() + 2);
                    } else if (tokenizer.countTokens() == 1) {
                        text = location;
                    }
                } else if (dataStart <= end) {
                    FormatUtils.readFormatHeader(this.stream, this.docContext.header);
                    if (this.docContext.header[1] == 4026) {
                        text = this.stream.readString(this.docContext.header[2] / 2, 1);
                    }
                    this.stream.seekTo(this.docContext.header[3]);
                }
                if (text != null) {
                    chartElement.setAddress(text);
                    BorderState linkAction = new BorderState(context);
                    linkAction.setText(text);
                    linkAction.setIndex(32);
                    linkAction.setTarget(context, 1, text);
                    linkAction.setMode(2);
                    linkAction.setLinkType(1);
                    linkAction.setSource(this.docContext.secondarySlide.getSourceId());
                    linkAction.setDocument(this.docContext.rootSlide);
                    chartElement.setPalette(linkAction);
                }
                break;
            default:
                break;
        }
        if (soundId != 0) {
            chartElement.setPlaySound(true);
            chartElement.setSoundId(21);
            if (this.docContext.soundNames != null) {
                String soundName = (String) this.docContext.soundNames.lookup(soundId);
                if (soundName != null) {
                    chartElement.setSoundName(soundName);
                } else {
                    chartElement.setSoundId(soundId);
                }
            } else {
                chartElement.setSoundId(soundId);
            }
        }
        if (BitFlags.isSet(flags, 0)) {
            chartElement.setHighlight(true);
        }
        if (BitFlags.isSet(flags, 1)) {
            chartElement.setPlaySound(true);
            chartElement.setSoundId(1);
        }
        return chartElement;
    }

    public String readAltText(String text) throws IOException {
        FormatUtils.readFormatHeader(this.stream, this.docContext.header);
        int type = this.docContext.header[1];
        int length = this.docContext.header[2];
        int next = this.docContext.header[3];
        if (type == 4026) {
            text = this.stream.readString(length, 0);
        }
        this.stream.seekTo(next);
        return text;
    }

    public void readNumberingEntries() throws IOException {
        if (this.pendingValues == null) {
            this.pendingValues = new Vector();
        } else {
            this.pendingValues.clear();
        }
        FormatUtils.readFormatHeader(this.stream, this.docContext.header);
        int type = this.docContext.header[1];
        int next = this.docContext.header[3];
        if (type == 4012) {
            boolean found = false;
            while (this.stream.available() < next) {
                FormatUtils.readFormatHeader(this.stream, this.docContext.header);
                if (this.docContext.header[1] == 896) {
                    this.stream.seekTo(this.stream.available() - 2);
                    if (this.stream.readUnsignedShort() == 1) {
                        int first = this.stream.readUnsignedShort();
                        int second = this.stream.readUnsignedShort();
                        if (first == 0 && second == 0) {
                            this.pendingValues.add(new int[]{3, 1});
                        } else {
                            this.pendingValues.add(new int[]{first, second});
                        }
                        found = true;
                        if (this.stream.readCount() != 1048576) {
                            this.stream.seekTo(this.stream.available() - 4);
                        }
                    } else {
                        this.pendingValues.add(ColorUtil.box(this.docContext.header[2]));
                        this.stream.skipBytes(4);
                        found = true;
                    }
                } else if (this.docContext.header[1] == 256) {
                    this.stream.seekTo(this.stream.available() - 4);
                    short first = this.stream.readShort();
                    short second = this.stream.readShort();
                    if (first == 3 && second == 1) {
                        this.pendingValues.add(null);
                    } else {
                        this.pendingValues.add(new int[]{first, second});
                    }
                    found = true;
                } else if (this.docContext.header[1] == 384) {
                    this.stream.skipBytes(2);
                    this.pendingValues.add(null);
                } else if (this.docContext.header[1] == 768) {
                    this.stream.seekTo(this.stream.available() - 4);
                    if (this.stream.readUnsignedShort() == 1) {
                        int first = this.stream.readUnsignedShort();
                        int second = this.stream.readUnsignedShort();
                        this.pendingValues.add(new int[]{first, second});
                        found = true;
                    } else {
                        this.pendingValues.add(null);
                        this.stream.skipBytes(4);
                    }
                } else if (this.docContext.header[1] == 640) {
                    this.stream.seekTo(this.stream.available() - 4);
                    if (this.stream.readUnsignedShort() == 65535) {
                        int kind = this.stream.readUnsignedShort();
                        if (kind == 1) {
                            this.pendingValues.add(new int[]{3, 1});
                            found = true;
                        } else if (kind == 0) {
                            this.pendingValues.add(null);
                            found = true;
                        }
                    } else {
                        this.stream.skipBytes(2);
                        if (this.stream.readCount() != 1048576) {
                            this.stream.seekTo(this.stream.available() - 4);
                        }
                        this.pendingValues.add(ColorUtil.box(this.docContext.header[2]));
                        found = true;
                    }
                } else if (this.docContext.header[1] == 512) {
                    found = true;
                    if (this.docContext.header[2] == 1) {
                        this.pendingValues.add(new int[]{3, 1});
                    } else {
                        this.pendingValues.add(Integer.valueOf(-3));
                    }
                    this.stream.seekTo(this.stream.available() - 2);
                } else if (this.docContext.header[1] == 0) {
                    this.pendingValues.add(null);
                    this.stream.seekTo(this.stream.available() - 4);
                } else if (this.docContext.header[1] == 128) {
                    if (this.docContext.header[2] == -1) {
                        this.pendingValues.add(null);
                        this.stream.seekTo(this.stream.available() - 2);
                    } else {
                        if (this.stream.readShort() != 16) {
                            this.stream.seekTo(this.stream.available() - 4);
                        }
                        this.pendingValues.add(ColorUtil.box(this.docContext.header[2]));
                    }
                    found = true;
                }
                this.stream.skipBytes(8);
            }
            if (!found) {
                this.pendingValues.clear();
            }
        }
    }

    public void readNumberingEntriesAlt() throws IOException {
        if (this.pendingValues == null) {
            this.pendingValues = new Vector();
        } else {
            this.pendingValues.clear();
        }
        FormatUtils.readFormatHeader(this.stream, this.docContext.header);
        int type = this.docContext.header[1];
        int next = this.docContext.header[3];
        if (type == 4012) {
            boolean found = false;
            while (this.stream.available() < next) {
                FormatUtils.readFormatHeader(this.stream, this.docContext.header);
                if (this.docContext.header[1] == 0) {
                    this.pendingValues.add(null);
                    this.stream.seekTo(this.stream.available() - 4);
                    if (this.stream.readCount() != 1048576) {
                        this.stream.seekTo(this.stream.available() - 4);
                    }
                } else if (this.docContext.header[1] == 128) {
                    this.stream.seekTo(this.stream.available() - 4);
                    if (this.stream.readShort() == -1) {
                        this.pendingValues.add(null);
                        found = true;
                    } else {
                        this.pendingValues.add(ColorUtil.box(this.docContext.header[2]));
                        found = true;
                    }
                } else if (this.docContext.header[1] == 512) {
                    this.stream.seekTo(this.stream.available() - 4);
                    found = true;
                    if (this.stream.readShort() == 1) {
                        this.pendingValues.add(new int[]{3, 1});
                    } else {
                        this.pendingValues.add(ColorUtil.box(-3));
                    }
                } else if (this.docContext.header[1] == 768) {
                    this.stream.seekTo(this.stream.available() - 4);
                    if (this.stream.readShort() == 1) {
                        short first = this.stream.readShort();
                        short second = this.stream.readShort();
                        this.pendingValues.add(new int[]{first, second});
                        found = true;
                    }
                } else if (this.docContext.header[1] == 640) {
                    this.stream.seekTo(this.stream.available() - 4);
                    short marker = this.stream.readShort();
                    if (marker == -1) {
                        short kind = this.stream.readShort();
                        if (kind == 0) {
                            found = true;
                            this.pendingValues.add(null);
                        } else if (kind == 1) {
                            found = true;
                            if (this.stream.readShort() == 0 && this.stream.readShort() == 0) {
                                this.pendingValues.add(new int[]{3, 1});
                                this.stream.seekTo(this.stream.available() - 4);
                            } else {
                                short first = this.stream.readShort();
                                short second = this.stream.readShort();
                                this.pendingValues.add(new int[]{first, second});
                            }
                        }
                    } else {
                        this.pendingValues.add(ColorUtil.box(marker));
                        found = true;
                        this.stream.skipBytes(2);
                    }
                } else if (this.docContext.header[1] == 896) {
                    if (this.docContext.header[2] == 131071) {
                        short first = this.stream.readShort();
                        short second = this.stream.readShort();
                        this.pendingValues.add(new int[]{first, second});
                        found = true;
                    }
                } else if (this.docContext.header[1] == 384) {
                    this.stream.seekTo(this.stream.available() - 4);
                    short marker = this.stream.readShort();
                    if (marker == -1) {
                        this.pendingValues.add(null);
                    } else {
                        this.pendingValues.add(ColorUtil.box(marker));
                        found = true;
                    }
                    this.stream.skipBytes(2);
                }
                this.stream.skipBytes(8);
            }
            if (!found) {
                this.pendingValues.clear();
                return;
            }
            this.pendingValues.add(ColorUtil.box(-2));
        }
    }

    public void applyCharProps(int mask, int end, int offset, int length, boolean splitLines) throws IOException {
        if ((mask & 0xffff) != 0 && this.stream.available() + 2 <= end) {
            short[] attributes = this.isNested ? charAttrsAt(offset) : null;
            short flags = this.stream.readShort();
            if (BitFlags.isSet(mask, 0)) {
                boolean bold = BitFlags.isSet(flags, 0);
                if (this.isNested && !bold && !SprmUtil.contains(attributes, -306)) {
                    bold = true;
                }
                this.paragraphOps.setBold(this.currentRun, bold);
                this.paragraphOps.setAttr284(this.currentRun, bold);
            }
            if (BitFlags.isSet(mask, 1)) {
                boolean italic = BitFlags.isSet(flags, 1);
                if (this.isNested && !italic && !SprmUtil.contains(attributes, -305)) {
                    italic = true;
                }
                this.paragraphOps.setItalic(this.currentRun, italic);
                this.paragraphOps.setAttr283(this.currentRun, italic);
            }
            if (BitFlags.isSet(mask, 2)) {
                this.paragraphOps.setUnderline(this.currentRun, BitFlags.isSet(flags, 2) ? 2 : 0);
            }
            if (BitFlags.isSet(mask, 4)) {
                this.paragraphOps.setShadow(this.currentRun, BitFlags.isSet(flags, 4));
                if (BitFlags.isSet(flags, 4)) {
                    onCharStyleApplied(this.paragraphOps, this.currentRun);
                }
            }
            if (BitFlags.isSet(mask, 5) && BitFlags.isSet(flags, 5)) {
                this.paragraphOps.setRelief(this.currentRun, 1);
            }
            if (BitFlags.isSet(mask, 9)) {
                this.paragraphOps.setEmboss(this.currentRun, BitFlags.isSet(flags, 9));
            }
        }
        if (BitFlags.isSet(mask, 16) && this.stream.available() + 2 <= end) {
            int index = this.stream.readUnsignedShort();
            if (index != -1 && index < this.fontList.fontNames.size()) {
                String fontName = (String) this.fontList.fontNames.get(index);
                this.paragraphOps.setFontName(this.currentRun, fontName);
            }
        }
        if (BitFlags.isSet(mask, 21) && this.stream.available() + 2 <= end) {
            int index = this.stream.readUnsignedShort();
            if (index != -1 && index < this.fontList.fontNames.size()) {
                String fontName = (String) this.fontList.fontNames.get(index);
                if (FormatUtils.isEastAsianFont(fontName) && !"Lucida Sans".equals(fontName)) {
                    this.paragraphOps.setAsianFontName(this.currentRun, fontName);
                }
                if (!SprmUtil.contains(this.currentRun, 106) && this.textBuffer != null && offset < this.textBuffer.length() && !FontUtils.isCjkChar(this.textBuffer.charAt(offset))) {
                    this.paragraphOps.setAutoSpace(this.currentRun, false);
                }
            }
        }
        if (BitFlags.isSet(mask, 22) && this.stream.available() + 2 <= end) {
            short index = this.stream.readShort();
            if (index != -1 && index < this.fontList.fontNames.size()) {
                String fontName = (String) this.fontList.fontNames.get(index);
                if (FormatUtils.isComplexFont(fontName)) {
                    this.paragraphOps.setComplexFontName(this.currentRun, fontName);
                }
            }
        }
        if (BitFlags.isSet(mask, 23) && this.stream.available() + 2 <= end) {
            short index = this.stream.readShort();
            if (index != -1 && index < this.fontList.fontNames.size()) {
                this.paragraphOps.setSymbolFontName(this.currentRun, (String) this.fontList.fontNames.get(index));
            }
        }
        if (BitFlags.isSet(mask, 17) && this.stream.available() + 2 <= end) {
            int size = this.stream.readUnsignedShort();
            if (size <= 0) {
                size = 1;
            }
            int clamped = size > 1638 ? 1638 : size;
            this.paragraphOps.setFontSize(this.currentRun, clamped);
            this.paragraphOps.setFontSizeCs(this.currentRun, clamped);
        } else if ((this.objectType == 7 || this.objectType == 8) && this.styleIndex != 1) {
            TextRun textRun = null;
            if (splitLines) {
                int count = this.lineBreaks.size() - 1;
                for (int line = 0; line < count; line++) {
                    if (this.lineBreaks.get(line) <= offset) {
                        if (this.insideBlock) {
                            if (this.lastSubtype != 0 && this.lastSubtype != 6) {
                                textRun = (FtRangeAttr) this.docContext.secondarySlide.getAt(this.lastOffset + line, 0);
                            } else {
                                textRun = (FtRangeAttr) this.docContext.secondarySlide.getAt(this.savedIndex, 0);
                            }
                        } else {
                            textRun = (FtRangeAttr) this.fieldContainer.getAt(this.writeIndex + line, 0);
                        }
                    }
                }
            } else {
                this.document.setFlagBit(0, true);
                this.document.setFlagBit(10, true);
                textRun = this.document.getParagraphRunAt(this.currentField.getStartOffset(this.document) + offset);
                this.document.setFlagBit(10, false);
                this.document.setFlagBit(0, false);
            }
            int level = this.paragraphOps.getLevel(textRun.getStyleData()) - 1;
            if (this.lastSubtype == 8) {
                level += 5;
            }
            int size = ((IntList) this.styleTable.get(this.fieldType)).get(level);
            if (size != -1) {
                this.paragraphOps.setFontSize(this.currentRun, size);
                this.paragraphOps.setFontSizeCs(this.currentRun, size);
            }
        }
        if (BitFlags.isSet(mask, 18) && this.stream.available() + 4 <= end) {
            this.docContext.readFillColor(this.stream);
            if (this.docContext.fileType >= 0 && this.docContext.fileType <= 7) {
                this.paragraphOps.setColorIndex(this.currentRun, this.docContext.fileType);
            } else {
                this.paragraphOps.setColor(this.currentRun, this.docContext.background);
                this.paragraphOps.setColorIndex(this.currentRun, -1);
            }
        }
        if (BitFlags.isSet(mask, 19) && this.stream.available() + 2 <= end) {
            short position = this.stream.readShort();
            if (position < 0) {
                this.paragraphOps.setAttr297(this.currentRun, 2);
            } else if (position > 0) {
                this.paragraphOps.setAttr297(this.currentRun, 1);
            }
        }
        if (this.stream.available() > end) {
            this.stream.seekTo(end);
        }
    }

    private short[] charAttrsAt(long offset) {
        if (this.currentField != null) {
            TextRun run = this.currentField.getRunAt(this.document, this.currentField.getStartOffset(this.document) + offset);
            if (run != null) {
                return (short[]) this.docContext.rootSlide.getAt(50, this.paragraphOps.getStyleIndex(run));
            }
        }
        return null;
    }

    protected void onCharStyleApplied(AttrStyleManager oleCharStyleOperations, AttributeSet2 attributeSet2) {
    }

    private void setRunStyleRange(long start, long length) {
        this.document.setFlagBit(0, true);
        this.document.setFlagBit(10, true);
        this.document.setParagraphAttributes(this.currentField.getStartOffset(this.document) + start, length, this.runStyle);
        this.document.setFlagBit(10, false);
        this.document.setFlagBit(0, false);
    }

    private void setCurrentRunRange(long start, long length) {
        this.document.setFlagBit(0, true);
        this.document.setFlagBit(10, true);
        this.document.applyAttributes(this.currentField.getStartOffset(this.document) + start, length, this.currentRun);
        this.document.setFlagBit(10, false);
        this.document.setFlagBit(0, false);
    }

    public void applyParagraphProps(Paragraph paragraph, int mask, int level) throws IOException {
        if (!this.environment.isPresentation) {
            Vector vector = (Vector) this.cachedMap.get(this.fieldType);
            if (vector != null) {
                int index = this.paragraphOps.getStyleIndex(this.runStyle);
                if (this.objectType == 5) {
                    SprmUtil.merge(this.runStyle, (AttributeSet2) vector.get(1 + level));
                    this.paragraphOps.setStyleIndex(this.runStyle, index);
                } else if (this.objectType == 6) {
                    SprmUtil.merge(this.runStyle, (AttributeSet2) vector.get(0 + level));
                    this.paragraphOps.setStyleIndex(this.runStyle, index);
                }
            }
        }
        if ((mask & 0xff) != 0) {
            // 65536 means the bullet flags were not present in the record
            int bulletFlags = 65536;
            if ((mask & 0xf) != 0) {
                bulletFlags = this.stream.readUnsignedShort();
                if (BitFlags.isSet(mask, 0)) {
                    if ((bulletFlags & 1) == 1) {
                        paragraph.setKind((byte) 23);
                        this.paragraphOps.setBulletOff(this.runStyle, false);
                    } else {
                        this.paragraphOps.setBulletOff(this.runStyle, true);
                    }
                }
                if (!BitFlags.isSet(bulletFlags, 2)) {
                    if (this.symbolRun == null) {
                        this.symbolRun = new AttributeSet2();
                    } else if (BitFlags.isSet(mask, 2)) {
                        this.symbolRun.removeAttribute(-303);
                        this.symbolRun.removeAttribute(-7);
                    }
                }
            }
            char[] bullet = {'\u2022'};
            if (BitFlags.isSet(mask, 7)) {
                bullet[0] = (char) this.stream.readUnsignedShort();
            }
            if (BitFlags.isSet(mask, 4)) {
                short index = this.stream.readShort();
                if (index != -1 && index < this.fontList.fontNames.size()) {
                    String fontName = (String) this.fontList.fontNames.get(index);
                    if (bulletFlags != 65536 && !BitFlags.isSet(bulletFlags, 1)) {
                        this.symbolRun.removeAttribute(106);
                    } else {
                        FormatUtils.applyBulletFont(bullet[0], this.paragraphOps, fontName, this.symbolRun);
                    }
                    if (bullet[0] == '\u2022' && BitFlags.isSet(mask, 7) && ("Wingdings".equals(fontName) || "Symbol".equals(fontName)
                            || "Marlett".equals(fontName) || "Monotype Sorts".equals(fontName) || "Wingdings 2".equals(fontName)
                            || "Webdings".equals(fontName))) {
                        this.paragraphOps.setFontName(this.symbolRun, "Times New Roman");
                    }
                }
            } else if (BitFlags.isSet(mask, 1) && !BitFlags.isSet(bulletFlags, 1)) {
                this.symbolRun.removeAttribute(106);
                this.symbolRun.removeAttribute(108);
            }
            if (paragraph != null && BitFlags.isSet(mask, 7)) {
                paragraph.setText(bullet);
            }
            if (BitFlags.isSet(mask, 6)) {
                if (!BitFlags.isSet(bulletFlags, 3) && (bulletFlags != 65536 || paragraph.getExtraInt() == -1)) {
                    this.stream.skipBytes(2);
                } else {
                    paragraph.setExtraInt(this.stream.readShort());
                }
            }
            if (bulletFlags != 65536 && !BitFlags.isSet(bulletFlags, 3)) {
                paragraph.setExtraInt(100);
            }
            if (BitFlags.isSet(mask, 5)) {
                if (!BitFlags.isSet(bulletFlags, 2) && (bulletFlags != 65536 || !SprmUtil.contains(this.symbolRun, -303) && !SprmUtil.contains(this.symbolRun, -7))) {
                    this.stream.skipBytes(4);
                } else {
                    this.docContext.readFillColor(this.stream);
                    if (this.docContext.fileType >= 0 && this.docContext.fileType <= 7) {
                        this.paragraphOps.setColorIndex(this.symbolRun, this.docContext.fileType);
                        this.symbolRun.removeAttribute(-303);
                    } else {
                        this.paragraphOps.setColor(this.symbolRun, this.docContext.background);
                        this.symbolRun.removeAttribute(-7);
                    }
                }
            }
            if (paragraph != null) {
                if (paragraph.getExtraInt() == -1) {
                    paragraph.setExtraInt(100);
                }
                addBulletParagraph(this.runStyle, paragraph);
            }
        } else if (paragraph != null && paragraph.getKind() != -1 && !this.pendingEnd) {
            this.pendingEnd = true;
        }
        if (BitFlags.isSet(mask, 11)) {
            this.paragraphOps.setFormatId(this.runStyle, this.stream.readUnsignedShort());
            if (this.showHighlight) {
                this.paragraphOps.setFormatId(this.runStyle, 1);
            }
        }
        if (BitFlags.isSet(mask, 12)) {
            short spacing = this.stream.readShort();
            if (spacing < 0) {
                int points = Math.abs(spacing) / 8;
                if (points > 383) {
                    points = 383;
                }
                this.paragraphOps.setLineSpacingRule(this.runStyle, 4);
                this.paragraphOps.setLineSpacing(this.runStyle, points);
            } else if (spacing == 100) {
                this.paragraphOps.setLineSpacingRule(this.runStyle, 0);
            } else if (spacing == 150) {
                this.paragraphOps.setLineSpacingRule(this.runStyle, 1);
            } else if (spacing == 200) {
                this.paragraphOps.setLineSpacingRule(this.runStyle, 2);
            } else {
                this.paragraphOps.setLineSpacingRule(this.runStyle, 5);
                this.paragraphOps.setLineSpacing(this.runStyle, spacing / 100.0f);
            }
        }
        if (BitFlags.isSet(mask, 13)) {
            short spaceBefore = this.stream.readShort();
            if (spaceBefore <= 0) {
                this.paragraphOps.setSpaceBefore(this.runStyle, Math.abs(spaceBefore) / 8.0f);
            } else {
                this.paragraphOps.setSpaceBeforeLines(this.runStyle, spaceBefore / 100.0f);
            }
        }
        if (BitFlags.isSet(mask, 14)) {
            float spaceAfter = this.stream.readShort();
            if (spaceAfter <= 0.0f) {
                this.paragraphOps.setSpaceAfter(this.runStyle, Math.abs(spaceAfter) / 8.0f);
            } else {
                this.paragraphOps.setSpaceAfterLines(this.runStyle, spaceAfter / 100.0f);
            }
        }
        if (BitFlags.isSet(mask, 8)) {
            this.stream.skipBytes(2);
        }
        if (BitFlags.isSet(mask, 10)) {
            this.stream.skipBytes(2);
        }
        if (BitFlags.isSet(mask, 15)) {
            this.paragraphOps.setDefaultTabStop(this.runStyle, this.stream.readUnsignedShort() / 8.0f);
        }
        if (BitFlags.isSet(mask, 20)) {
            short tabCount = this.stream.readShort();
            if (tabCount > 0) {
                this.stream.skipBytes(tabCount * 4);
            }
        }
        if (BitFlags.isSet(mask, 16)) {
            this.paragraphOps.setFontAlignment(this.runStyle, FormatUtils.mapAlignment(this.stream.readShort()));
        }
        if (BitFlags.isSet(mask, 17) || BitFlags.isSet(mask, 18) || BitFlags.isSet(mask, 19)) {
            short wrapFlags = this.stream.readShort();
            if (BitFlags.isSet(mask, 17)) {
                this.paragraphOps.setKinsoku(this.runStyle, BitFlags.isSet(wrapFlags, 0));
            }
            if (BitFlags.isSet(mask, 18)) {
                this.paragraphOps.setWordWrap(this.runStyle, !BitFlags.isSet(wrapFlags, 1));
            }
            if (BitFlags.isSet(mask, 19)) {
                this.paragraphOps.setOverflowPunctuation(this.runStyle, BitFlags.isSet(wrapFlags, 2));
            }
        }
        if (BitFlags.isSet(mask, 21)) {
            this.paragraphOps.setTextFlow(this.runStyle, this.stream.readShort());
        }
    }

    public int applyLanguageId(int ch, String fontName) {
        boolean shifted = false;
        if (ch >= 0 && ch <= 255) {
            ch += 61440;
            shifted = true;
        }
        this.symbolFont = false;
        if (DocumentFileKit.isSymbolFont(fontName) && ch >= 61473 && ch <= 61695) {
            this.symbolFont = true;
            if (!fontName.equals("Wingdings") && !fontName.equals("Symbol")) {
                ch &= 0xff;
            } else {
                ch = DocumentFileKit.mapSymbolChar(fontName, (short) ch);
            }
        }
        if (shifted && !this.symbolFont) {
            ch -= 61440;
        }
        return ch;
    }

    public void readParagraphRuns(int origin, int offset, int remaining) throws IOException {
        do {
            if (this.runStyle == null) {
                this.runStyle = new AttributeSet2();
            }
            int count = (int) this.stream.readLong();
            int depth = this.stream.readUnsignedShort();
            int mask = (int) this.stream.readLong();
            int level = depth == 65535 ? 0 : depth;
            Paragraph baseParagraph = getParagraphAt(this.styleIndex + level);
            Paragraph paragraph;
            if (baseParagraph != null) {
                paragraph = (Paragraph) baseParagraph.clone();
                this.symbolRun = new AttributeSet2(paragraph.getTabStops());
                if (paragraph.getKind() != 23) {
                    paragraph.setKind((byte) 23);
                }
            } else {
                paragraph = new Paragraph(-1);
                this.symbolRun = new AttributeSet2();
            }
            this.paragraphOps.setStyleIndex(this.runStyle, this.styleIndex + level);
            applyParagraphProps(paragraph, mask, level);
            setRunStyleRange(offset, count);
            this.runStyle = null;
            remaining -= count;
            offset += count;
        } while (remaining > -1);
    }

    public void readCharRuns(int origin, int offset, int remaining) throws IOException {
        while (remaining > -1) {
            if (this.runStyle == null) {
                this.runStyle = new AttributeSet2();
            }
            int count = (int) this.stream.readLong();
            if (count > 0 && remaining > 0 && count > remaining + 1) {
                count = remaining + 1;
                this.truncated = true;
            }
            int depth = this.stream.readUnsignedShort();
            int mask = (int) this.stream.readLong();
            int level = depth == 65535 ? 0 : depth;
            Paragraph baseParagraph = getParagraphAt(this.styleIndex + level);
            Paragraph paragraph;
            if (baseParagraph != null) {
                paragraph = (Paragraph) baseParagraph.clone();
                this.symbolRun = new AttributeSet2(paragraph.getTabStops());
                if (paragraph.getKind() != 23) {
                    paragraph.setKind((byte) 23);
                }
            } else {
                paragraph = new Paragraph(-1);
                this.symbolRun = new AttributeSet2();
            }
            this.paragraphOps.setStyleIndex(this.runStyle, this.styleIndex + level);
            applyParagraphProps(paragraph, mask, level);
            for (int line = this.lineCursor; line < this.lineBreaks.size(); line++) {
                int breakPos = this.lineBreaks.get(line);
                if (breakPos == offset) {
                    this.lineCursor = line;
                } else if (breakPos == offset + count) {
                    this.lineEnd = line;
                    break;
                }
            }
            long startPos = this.insideBlock ? this.positionDelta : this.charCount;
            if (this.isNested) {
                startPos += this.frameOrigin;
            }
            for (int line = this.lineCursor; line < this.lineEnd; line++) {
                if (this.insideBlock && this.repeatFlag) {
                    this.paragraphOps.setLocked(this.runStyle, true);
                }
                int lineStart = this.lineBreaks.get(line);
                boolean merge = this.insideBlock && (this.lastSubtype == 0 || this.lastSubtype == 6);
                if (this.spanFlag && merge) {
                    merge = false;
                    this.insideBlock = false;
                    this.currentFieldState.setObjectType(14);
                }
                FtRangeAttr range = null;
                if (!merge) {
                    range = (FtRangeAttr) TextEditUtil.createRangeAttr(this.document, this.runStyle, lineStart + startPos, startPos + this.lineBreaks.get(line + 1));
                }
                if (this.insideBlock) {
                    if (!merge) {
                        this.docContext.secondarySlide.setAt(this.baseOffset, 0, range);
                    } else {
                        this.spanFlag = true;
                        FtRangeAttr first = (FtRangeAttr) this.docContext.secondarySlide.getAt(this.savedIndex, 0);
                        int extra = this.textBuffer.length() - 1;
                        range = (FtRangeAttr) TextEditUtil.createRangeAttr(this.document, this.runStyle, first.getStartOffset(this.document), first.getEndOffset(this.document) + extra);
                        this.docContext.secondarySlide.setAt(this.savedIndex, 0, range);
                        this.positionDelta += (long) extra;
                    }
                    if (merge) {
                        shiftFieldPositions((int) (range.getEndOffset(this.document) - range.getStartOffset(this.document)));
                    } else {
                        this.baseOffset++;
                    }
                } else {
                    this.fieldContainer.setAt(this.endIndex, 0, range);
                    this.endIndex++;
                }
            }
            this.lineCursor = this.lineEnd;
            this.runStyle = null;
            remaining -= count;
            offset += count;
        }
    }

    protected Paragraph getParagraphAt(int style) {
        int index = this.paragraphOps.getAttrValue((short[]) this.docContext.rootSlide.getAt(50, style), -10);
        if (index == Integer.MIN_VALUE) {
            return null;
        }
        return (Paragraph) this.docContext.rootSlide.getAt(53, index);
    }

    public void readTextRuns(int origin, int offset, int remaining, int end, boolean splitLines) throws IOException {
        while (remaining > -1 && this.stream.available() < end) {
            this.currentRun = new AttributeSet2();
            int count = (int) this.stream.readLong();
            if (this.truncated && count > 0 && remaining > 0 && count > remaining + 1) {
                count = remaining + 1;
            }
            // step back over bad counts until a plausible one is found
            for (; (count <= 0 || count > remaining + 1) && this.stream.available() < end; count = (int) this.stream.readLong()) {
                this.stream.seekTo(this.stream.available() - 2);
            }
            if (this.stream.available() < end) {
                remaining -= count;
                int mask = this.stream.readCount();
                if (this.pendingValues != null && this.pendingValues.size() > 0) {
                    int depth = mask >>> 8 & 0xff;
                    if (depth == 0 && this.valueCursor % 64 == 60) {
                        this.valueCursor += 4;
                    }
                    int size = this.pendingValues.size();
                    if (depth % 64 == 0 && depth / 4 < size) {
                        this.valueCursor = depth;
                    }
                    this.valueCursor = depth % 64 + this.valueCursor / 64 * 64;
                    int index = this.valueCursor / 4;
                    if (size > 0 && index < size) {
                        Object value = this.pendingValues.get(index);
                        if (size > 0 && index < size) {
                            int kind = 0;
                            if (value != null) {
                                if (value instanceof Integer) {
                                    kind = 1;
                                } else if (value instanceof int[]) {
                                    kind = 2;
                                }
                            }
                            applyNumbering(value, kind, offset, offset + count);
                        }
                    }
                }
                applyCharProps(mask, end, offset, count, splitLines);
                if (splitLines) {
                    for (int line = this.lineCursor; line < this.lineBreaks.size() - 1; line++) {
                        int lineStart = this.lineBreaks.get(line);
                        int lineStop = this.lineBreaks.get(line + 1);
                        if (lineStart <= offset) {
                            this.lineCursor = line;
                        }
                        if (lineStop >= offset + count) {
                            this.lineEnd = line;
                            break;
                        }
                    }
                    int pos = offset;
                    boolean merge = this.lastSubtype == 0 || this.lastSubtype == 6;
                    for (int line = this.lineCursor; line <= this.lineEnd; line++) {
                        int lineStart = this.lineBreaks.get(line);
                        int lineStop = this.lineBreaks.get(line + 1);
                        int row;
                        if (this.insideBlock) {
                            if (merge) {
                                row = this.savedIndex;
                                if (!this.dirty) {
                                    this.docContext.secondarySlide.setAt(row, 1, null);
                                    this.dirty = true;
                                }
                            } else {
                                row = this.lastOffset + line;
                                if (row >= this.baseOffset) {
                                    row = this.baseOffset - 1;
                                }
                            }
                        } else {
                            row = this.writeIndex + line;
                        }
                        int column = (this.insideBlock ? this.docContext.secondarySlide : this.fieldContainer).nextIndex(row, row);
                        if (this.insideBlock && merge && this.docContext.secondarySlide.getAt(row, 1) == null) {
                            column--;
                        }
                        TextRun textRun;
                        if (lineStart <= pos && lineStop >= pos + count) {
                            char[] chars = new char[count];
                            this.textBuffer.getChars(pos, pos + count, chars, 0);
                            textRun = TextEditUtil.createTextRun(this.document, this.currentRun, chars);
                        } else {
                            if (pos < lineStart) {
                                pos = lineStart;
                            }
                            if (lineStop > offset + count) {
                                lineStop = offset + count;
                            }
                            char[] chars = new char[lineStop - pos];
                            this.textBuffer.getChars(pos, lineStop, chars, 0);
                            textRun = TextEditUtil.createTextRun(this.document, this.currentRun, chars);
                        }
                        if (this.insideBlock) {
                            this.docContext.secondarySlide.setAt(merge ? this.savedIndex : row, column, textRun);
                        } else {
                            this.fieldContainer.setAt(row, column, textRun);
                        }
                    }
                    this.lineCursor = this.lineEnd;
                } else {
                    setCurrentRunRange(offset, count);
                }
                offset += count;
            }
        }
        if (this.pendingValues != null && this.pendingValues.size() > 0) {
            this.pendingValues.clear();
        }
    }

    private void applyNumbering(Object value, int kind, int start, int stop) {
        int firstRow;
        int lastRow;
        if (this.currentField != null) {
            firstRow = this.currentField.getStartRow(null);
            lastRow = this.currentField.getEndRow(null) - 1;
        } else if (this.insideBlock) {
            if (this.lastSubtype != 0 && this.lastSubtype != 6) {
                firstRow = this.lastOffset;
                lastRow = this.baseOffset;
            } else {
                firstRow = this.savedIndex;
                lastRow = this.savedIndex;
            }
        } else {
            firstRow = this.writeIndex;
            lastRow = this.endIndex;
        }
        DoorData container = this.insideBlock ? this.docContext.secondarySlide : this.fieldContainer;
        long origin = ((FtRangeAttr) container.getAt(firstRow, 0)).getStartOffset(this.document);
        for (int row = firstRow; row <= lastRow; row++) {
            FtRangeAttr range = (FtRangeAttr) container.getAt(row, 0);
            int rangeStart = (int) (range.getStartOffset(this.document) - origin);
            int rangeEnd = (int) (range.getEndOffset(this.document) - origin);
            if (rangeEnd > start) {
                if (rangeStart <= start && rangeEnd >= start) {
                    firstRow = row;
                }
                if (rangeStart <= stop && rangeEnd >= stop) {
                    lastRow = row;
                    break;
                }
            }
        }
        for (; lastRow >= firstRow; firstRow++) {
            FtRangeAttr range = (FtRangeAttr) container.getAt(firstRow, 0);
            if (!this.paragraphOps.isListSuppressed(range)) {
                int listIndex = this.paragraphOps.getListIndex(range);
                Paragraph paragraph = (Paragraph) this.docContext.rootSlide.getAt(53, listIndex);
                if (kind != 0 && !SprmUtil.hasRunAttribute(range, -10, this.document)) {
                    AttributeSet2 attributeSet2 = new AttributeSet2(range.getRawAttributes(this.document));
                    int newIndex = this.docContext.rootSlide.nextIndex(53, 53);
                    ParagraphStub paragraphStub = (ParagraphStub) ((ParagraphStub) this.docContext.rootSlide.getAt(52, listIndex)).clone();
                    paragraphStub.setId(++this.docContext.styleCounter);
                    this.docContext.rootSlide.setAt(52, newIndex, paragraphStub);
                    listIndex = newIndex;
                    paragraph = (Paragraph) paragraph.clone();
                    this.docContext.rootSlide.setAt(53, listIndex, paragraph);
                    this.paragraphOps.setListType(attributeSet2, (byte) 0);
                    this.paragraphOps.setListId(attributeSet2, listIndex);
                    range.applyAttributes(attributeSet2, container);
                }
                if (paragraph != null) {
                    if (kind == 0) {
                        if (SprmUtil.hasRunAttribute(range, -10, this.document) && paragraph.isWrapped()) {
                            paragraph.setWrapped(false);
                            this.docContext.rootSlide.setAt(53, listIndex, paragraph);
                        }
                    } else {
                        applyBulletToParagraph(kind, value, listIndex, paragraph, this.paragraphOps.getStyleIndex(range));
                    }
                }
            }
        }
    }

    private void applyBulletToParagraph(int kind, Object value, int listIndex, Paragraph paragraph, int style) {
        if (kind == 1) {
            if (this.docContext.picturePaths != null) {
                int pictureIndex = (Integer) value;
                if (pictureIndex == 65535 && paragraph.isWrapped()) {
                    paragraph.setWrapped(false);
                    paragraph.setPicturePath(null);
                }
                if (pictureIndex >= 0 && pictureIndex < this.docContext.picturePaths.size()) {
                    paragraph.setKind((byte) 23);
                    paragraph.setWrapped(true);
                    paragraph.setAutoPicture(true);
                    paragraph.setPicturePath((String) this.docContext.picturePaths.get(pictureIndex));
                    this.docContext.rootSlide.setAt(53, listIndex, paragraph);
                } else if (pictureIndex == -3 && (this.lastSubtype == 1 || this.lastSubtype == 2)) {
                    Paragraph styleParagraph = getParagraphAt(style);
                    if (styleParagraph != null && styleParagraph.isWrapped()) {
                        paragraph.setKind((byte) 23);
                        paragraph.setWrapped(true);
                        paragraph.setPicturePath(styleParagraph.getPicturePath());
                        paragraph.setAutoPicture(true);
                        this.docContext.rootSlide.setAt(53, listIndex, paragraph);
                    }
                }
            }
        } else if (paragraph != null) {
            int[] values = (int[]) value;
            paragraph.setType(FormatUtils.mapNumberingType((byte) values[0]));
            if (values[0] != 12 && values[0] != 10 && values[0] != 8) {
                paragraph.setLevelData(this.docContext.createLevelData(true));
            } else {
                paragraph.setLevelData(this.docContext.createLevelData(false));
            }
            if (!this.pendingEnd) {
                this.pendingEnd = true;
            }
            paragraph.setStartNumber(values[1]);
            paragraph.setBulletChars(this.docContext.getBulletChars((short) values[0]));
            AttributeSet2 attributeSet2 = new AttributeSet2(paragraph.getTabStops());
            paragraph.setWrapped(false);
            attributeSet2.removeAttribute(106);
            paragraph.setTabStops(attributeSet2.getRawAttributes(null));
            this.docContext.rootSlide.setAt(53, listIndex, paragraph);
        }
    }

    private void insertTextRun(long position, char[] chars, boolean startBlock) {
        if (this.textRun == null) {
            this.textRun = new AttributeSet2();
        }
        if (this.isNested) {
            position += this.frameOrigin;
        }
        if (this.isNested) {
            this.paragraphOps.setStyleIndex(this.textRun, 1);
            if (this.showHighlight) {
                this.paragraphOps.setFormatId(this.textRun, 1);
            }
        } else {
            int blockStyle = this.environment.isPresentation ? 45 : 36;
            this.paragraphOps.setStyleIndex(this.textRun, startBlock ? blockStyle : this.styleIndex);
        }
        if (this.insideBlock && this.repeatFlag) {
            this.paragraphOps.setLocked(this.textRun, true);
        }
        boolean sized = false;
        if (this.currentFieldDesc != null && (this.objectType == 7 || this.objectType == 8)) {
            IntList sizes = (IntList) this.styleTable.get(this.fieldType);
            if (sizes == null) {
                sizes = (IntList) this.styleTable.get(this.baseIndex);
            }
            if (sizes != null) {
                int size = sizes.get(this.lastSubtype == 8 ? this.styleFlag + 4 : this.styleFlag == 0 ? 0 : this.styleFlag - 1);
                if (size != -1) {
                    if (this.headerRun == null) {
                        this.headerRun = new AttributeSet2();
                    }
                    sized = true;
                    this.paragraphOps.setFontSize(this.headerRun, size);
                    this.paragraphOps.setFontSizeCs(this.headerRun, size);
                }
            }
        }
        TextRun paragraphRun = TextEditUtil.insertStyledRange(this.document, this.textRun, position, chars.length + position);
        this.textRun = null;
        TextRun charRun = TextEditUtil.createTextRun(this.document, sized ? this.headerRun : null, chars);
        if (this.insideBlock) {
            this.docContext.secondarySlide.setAt(this.baseOffset, 0, paragraphRun);
            this.docContext.secondarySlide.setAt(this.baseOffset, 1, charRun);
            this.baseOffset++;
        } else {
            this.fieldContainer.setAt(this.endIndex, 0, paragraphRun);
            this.fieldContainer.setAt(this.endIndex, 1, charRun);
            this.endIndex++;
        }
        if (startBlock) {
            this.currentField = (RowSpanElement) TextEditUtil.createRun(this.document, null, this.savedIndex, this.savedIndex + 1);
            this.currentField.setLevel(0);
            this.savedObjIndex = this.objectCounter;
            this.docContext.secondarySlide.setAt(200, this.objectCounter++, this.currentField);
        }
    }

    public void setInsideBlock(boolean inside) {
        this.insideBlock = inside;
    }

    public void setTextCursor(SheetModel oleCursorAttributes) {
        this.textCursor = oleCursorAttributes;
    }

    protected void resetSymbolRun() {
        this.symbolRun = new AttributeSet2();
    }

    public void release() {
        this.stream = null;
        this.textBuffer = null;
        this.currentRun = null;
        this.runStyle = null;
        this.headerRun = null;
        this.textRun = null;
        this.newlineChars = null;
        if (this.pendingValues != null) {
            this.pendingValues.clear();
            this.pendingValues = null;
        }
        if (this.pendingRuns != null) {
            this.pendingRuns.clear();
            this.pendingRuns = null;
        }
        if (this.spareRuns != null) {
            this.spareRuns.clear();
            this.spareRuns = null;
        }
        ListNumbering.setUpdating(this.document, false);
        this.paragraphOps = null;
        this.document.dispose(true);
        this.document = null;
        if (this.fieldStack != null) {
            this.fieldStack.clear();
            this.fieldStack = null;
        }
        this.currentFieldState = null;
        this.currentFieldDesc = null;
        if (this.styleTable != null) {
            this.styleTable.clear();
            this.styleTable = null;
        }
        if (this.fontTable != null) {
            this.fontTable.clear();
            this.fontTable = null;
        }
        this.symbolRun = null;
        this.tabStops = null;
        this.levelMargins = null;
        if (this.opList != null) {
            this.opList.clear();
            this.opList = null;
        }
        this.defaultDateFormats = null;
        this.usDateFormats = null;
        this.asianDateFormats = null;
        this.listSeparator = null;
        this.textCursor = null;
        this.fontList = null;
        this.docContext = null;
        this.environment = null;
        if (this.cachedMap != null) {
            this.cachedMap.clear();
            this.cachedMap = null;
        }
        this.lastStyle = null;
    }

    protected int addBulletParagraph(AttributeSet2 attributeSet2, Paragraph paragraph) {
        paragraph.setRawBytes(new byte[9]);
        paragraph.setTabStops(this.symbolRun.getRawAttributes(null));
        paragraph.setKind((byte) 2);
        ParagraphStub paragraphStub = new ParagraphStub();
        paragraphStub.setFlagBit6(true);
        paragraphStub.setLowNibble((byte) 4);
        int index = this.docContext.rootSlide.nextIndex(52, 52);
        paragraphStub.setId(++this.docContext.styleCounter);
        this.docContext.rootSlide.setAt(52, index, paragraphStub);
        this.docContext.rootSlide.setAt(53, index, paragraph);
        this.paragraphOps.setListType(attributeSet2, (byte) 0);
        this.paragraphOps.setListId(attributeSet2, index);
        return index;
    }

    protected void setDefaultStyle(int style) {
        this.defaultStyle = style;
    }

    public void readParagraphStyles(int end) throws IOException {
        while (this.stream.available() < end) {
            FormatUtils.readFormatHeader(this.stream, this.docContext.header);
            int type = this.docContext.header[1];
            int next = this.docContext.header[3];
            if (type == 4006) {
                int mask = this.stream.readCount();
                if (BitFlags.isSet(mask, 0)) {
                    this.currentFieldDesc.setTabSize(this.stream.readShort() / 8.0f);
                }
                if (BitFlags.isSet(mask, 2)) {
                    int tabCount = this.stream.readShort();
                    short[] tabs = null;
                    while (--tabCount >= 0) {
                        tabs = SprmUtil.addTabStop(tabs, this.stream.readShort() / 8.0f, this.stream.readShort(), -1);
                    }
                    if (tabs != null) {
                        this.currentFieldDesc.setTabs(tabs);
                    }
                }
                boolean hasMargins = false;
                if (BitFlags.isSet(mask, 3) || BitFlags.isSet(mask, 8)) {
                    hasMargins = true;
                    float first = -1.0f;
                    float second = -1.0f;
                    if (BitFlags.isSet(mask, 3)) {
                        first = this.stream.readShort() / 8.0f;
                    }
                    if (BitFlags.isSet(mask, 8)) {
                        second = this.stream.readShort() / 8.0f;
                    }
                    setLevelMargins(first, second, 0);
                }
                if (BitFlags.isSet(mask, 4) || BitFlags.isSet(mask, 9)) {
                    hasMargins = true;
                    float first = -1.0f;
                    float second = -1.0f;
                    if (BitFlags.isSet(mask, 4)) {
                        first = this.stream.readShort() / 8.0f;
                    }
                    if (BitFlags.isSet(mask, 9)) {
                        second = this.stream.readShort() / 8.0f;
                    }
                    setLevelMargins(first, second, 1);
                }
                if (BitFlags.isSet(mask, 5) || BitFlags.isSet(mask, 10)) {
                    hasMargins = true;
                    float first = -1.0f;
                    float second = -1.0f;
                    if (BitFlags.isSet(mask, 5)) {
                        first = this.stream.readShort() / 8.0f;
                    }
                    if (BitFlags.isSet(mask, 10)) {
                        second = this.stream.readShort() / 8.0f;
                    }
                    setLevelMargins(first, second, 2);
                }
                if (BitFlags.isSet(mask, 6) || BitFlags.isSet(mask, 11)) {
                    hasMargins = true;
                    float first = -1.0f;
                    float second = -1.0f;
                    if (BitFlags.isSet(mask, 6)) {
                        first = this.stream.readShort() / 8.0f;
                    }
                    if (BitFlags.isSet(mask, 11)) {
                        second = this.stream.readShort() / 8.0f;
                    }
                    setLevelMargins(first, second, 3);
                }
                if (BitFlags.isSet(mask, 7) || BitFlags.isSet(mask, 12)) {
                    hasMargins = true;
                    float first = -1.0f;
                    float second = -1.0f;
                    if (BitFlags.isSet(mask, 7)) {
                        first = this.stream.readShort() / 8.0f;
                    }
                    if (BitFlags.isSet(mask, 12)) {
                        second = this.stream.readShort() / 8.0f;
                    }
                    setLevelMargins(first, second, 4);
                }
                if (hasMargins) {
                    this.currentFieldDesc.setMargins(this.levelMargins);
                    this.levelMargins = null;
                }
            }
            this.stream.seekTo(next);
        }
    }

    private void setLevelMargins(float first, float second, int level) {
        if (this.levelMargins == null) {
            this.levelMargins = new float[5][2];
            for (int index = 0; index < 5; index++) {
                this.levelMargins[index][0] = -1.0f;
                this.levelMargins[index][1] = -1.0f;
            }
        }
        short[] attributes = (short[]) this.docContext.rootSlide.getAt(50, this.styleIndex + level);
        AttributeSet2 attributeSet2 = new AttributeSet2(attributes);
        int indentType = this.paragraphOps.getIndentType(attributeSet2);
        float leftIndent = this.paragraphOps.getMeasure(attributeSet2);
        float indentAmount = this.paragraphOps.getIndentAmount(attributeSet2);
        float defaultFirst;
        float defaultSecond;
        if (indentType == 1) {
            defaultFirst = leftIndent;
            defaultSecond = leftIndent + indentAmount;
        } else if (indentType == 2) {
            defaultSecond = leftIndent;
            defaultFirst = leftIndent + indentAmount;
        } else {
            defaultSecond = leftIndent;
            defaultFirst = leftIndent;
        }
        if (second == -1.0f) {
            second = defaultSecond;
        }
        if (first == -1.0f) {
            first = defaultFirst;
        }
        this.levelMargins[level][0] = second;
        this.levelMargins[level][1] = first;
    }

    private void applyTabStops() {
        DoorData container = this.insideBlock ? this.docContext.secondarySlide : this.fieldContainer;
        int direction = this.currentFieldDesc.getTextDirection();
        if (this.anchorIndex != -1 || direction == 1 || direction == 2) {
            this.tabStops = new AttributeSet2();
            if (this.anchorIndex != -1) {
                this.paragraphOps.setColorIndex(this.tabStops, this.anchorIndex);
            }
            if (direction == 1 || direction == 2) {
                this.paragraphOps.setVerticalText(this.tabStops, direction);
            }
            this.document.setFlagBit(0, true);
            this.document.setFlagBit(10, true);
            long start = this.currentField.getStartOffset(this.document);
            this.document.applyParagraphAttributes(start, this.currentField.getEndOffset(this.document) - start, this.tabStops);
            this.document.setFlagBit(10, false);
            this.document.setFlagBit(0, false);
        }
        float tabSize = this.currentFieldDesc.getTabSize();
        short[] tabs = this.currentFieldDesc.getTabs();
        float[][] margins = this.currentFieldDesc.getMargins();
        if (tabs != null || margins != null || tabSize > 0.0f) {
            int firstRow = this.currentField.getStartRow(this.document);
            int endRow = this.currentField.getEndRow(this.document);
            for (int row = firstRow; row < endRow; row++) {
                AttributeSet2 attributeSet2 = null;
                FtRangeAttr range = (FtRangeAttr) container.getValue(row, 0);
                if (tabSize > 0.0f) {
                    if (attributeSet2 == null) {
                        attributeSet2 = new AttributeSet2();
                    }
                    this.paragraphOps.setDefaultTabStop(attributeSet2, tabSize);
                }
                if (tabs != null) {
                    if (attributeSet2 == null) {
                        attributeSet2 = new AttributeSet2();
                    }
                    this.paragraphOps.setTabs(attributeSet2, tabs);
                }
                if (margins != null) {
                    int level = this.paragraphOps.getLevel(range.getStyleData());
                    if (this.currentFieldDesc.getIndentMode() != 0) {
                        level--;
                    }
                    if (level > 4) {
                        level = 4;
                    }
                    if (level < 0) {
                        level = 0;
                    }
                    if (margins[level][0] == -1.0f && margins[level][1] == -1.0f) {
                        if (attributeSet2 != null) {
                            range.applyAttributes(attributeSet2, container);
                        }
                        continue;
                    }
                    if (attributeSet2 == null) {
                        attributeSet2 = new AttributeSet2();
                    }
                    if (margins[level][0] > margins[level][1]) {
                        this.paragraphOps.setLeftIndent(attributeSet2, margins[level][1]);
                        this.paragraphOps.setSpecialIndentType(attributeSet2, 1);
                        this.paragraphOps.setSpecialIndent(attributeSet2, margins[level][0] - margins[level][1]);
                    } else {
                        this.paragraphOps.setLeftIndent(attributeSet2, margins[level][0]);
                        this.paragraphOps.setSpecialIndentType(attributeSet2, 2);
                        this.paragraphOps.setSpecialIndent(attributeSet2, margins[level][1] - margins[level][0]);
                    }
                }
                if (attributeSet2 != null) {
                    range.applyAttributes(attributeSet2, container);
                }
            }
        }
    }

    private void applyListLevel(boolean isClick, ChartElement link, int offset, boolean sameLink) {
        short[] attributes = this.document.getLeafElement(this.currentField.getStartOffset(this.document) + offset).getAttrs();
        int clickIndex = this.paragraphOps.getAttrValue(attributes, 32727);
        int overIndex = this.paragraphOps.getAttrValue(attributes, 32726);
        int linkIndex;
        if (isClick) {
            if (sameLink) {
                int previous = clickIndex == Integer.MIN_VALUE ? this.docContext.rootSlide.getRowLength(29) - 1 : clickIndex;
                linkIndex = previous < 0 ? 0 : previous;
            } else {
                linkIndex = clickIndex == Integer.MIN_VALUE ? this.docContext.rootSlide.getRowLength(29) : clickIndex;
                this.docContext.rootSlide.setAt(29, linkIndex, link);
            }
            SprmUtil.setAttribute(this.currentRun, 32727, linkIndex);
            int group = this.paragraphOps.getAttrValue(attributes, 32728);
            if (group >= 0 && group != Integer.MAX_VALUE) {
                this.docContext.rootSlide.removeAt(30, group);
            }
            int linkGroup = link.getGroupIndex();
            if (linkGroup >= 0 && linkGroup != Integer.MAX_VALUE) {
                SprmUtil.setAttribute(this.currentRun, 32728, linkGroup);
            }
        } else {
            if (sameLink) {
                int previous = overIndex == Integer.MIN_VALUE ? this.docContext.rootSlide.getRowLength(29) - 1 : overIndex;
                linkIndex = previous < 0 ? 0 : previous;
            } else {
                linkIndex = overIndex == Integer.MIN_VALUE ? this.docContext.rootSlide.getRowLength(29) : overIndex;
                this.docContext.rootSlide.setAt(29, linkIndex, link);
            }
            SprmUtil.setAttribute(this.currentRun, 32726, linkIndex);
        }
        if (this.hasMappedFont) {
            if (this.numberingTable == null) {
                this.numberingTable = new IntObjectTable();
            }
            this.numberingTable.put(linkIndex, this.mappedFontIndex);
        }
        if (isClick) {
            if (overIndex == Integer.MIN_VALUE) {
                int next = this.docContext.rootSlide.getRowLength(29);
                this.docContext.rootSlide.setAt(29, next, new ChartElement(this.docContext.rootSlide, 1));
                SprmUtil.setAttribute(this.currentRun, 32726, next);
            }
        } else if (clickIndex == Integer.MIN_VALUE) {
            int next = this.docContext.rootSlide.getRowLength(29);
            this.docContext.rootSlide.setAt(29, next, new ChartElement(this.docContext.rootSlide, 0));
            SprmUtil.setAttribute(this.currentRun, 32727, next);
        }
    }

    protected void finishNumbering() {
        if (this.numberingTable != null) {
            int[] keys = this.numberingTable.keys();
            Object[] values = null;
            int count = this.numberingTable.size();
            for (int index = 0; index < count; index++) {
                ChartElement link = (ChartElement) this.docContext.rootSlide.getAt(29, keys[index]);
                if (link != null) {
                    Integer mapped = (Integer) this.fontIndexMap.get(link.getSlideIndex());
                    if (mapped == null) {
                        if (values == null) {
                            values = this.numberingTable.values();
                        }
                        int stored = (Integer) values[index];
                        if (stored <= this.fontIndexMap.size()) {
                            mapped = stored - 1;
                        } else {
                            mapped = 0;
                        }
                    }
                    link.setSlideIndex(mapped);
                    BorderState linkAction = link.getPalette();
                    if (linkAction != null) {
                        linkAction.setSlideIndex(mapped);
                    }
                }
            }
            this.numberingTable.clear();
            this.numberingTable = null;
        }
    }
}
