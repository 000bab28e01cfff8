package app.export.html;

import app.doc.api.text.CellRef;
import app.doc.api.text.TextRun;
import app.shape.ShapeObject;
import app.drawing.reader.ObjectLayouter;
import app.export.util.BitFlags;
import app.export.util.DocUtil;
import app.format2.IntList;
import app.format2.PictureObject;
import text.lookup.ShortPairTable;
import app.border2.TableHelper;
import app.model.attrs.AttributeSet2;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.attrs.TextLeaf;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.style2.WpDocument;
import app.tools.model.defaults.DefaultValues;
import app.view.render.ImageSplitter;
import game.commonkit.DlgUtility;
import emo.commonkit.image.ImageSaver;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.doors.IntObjectTable;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;
import org.milato.Element;
import org.milato.QName;
import org.milato.io.HTMLWriter;
import org.milato.io.OutputFormat;
import org.milato.tree.CompoundAttribute;
import org.milato.tree.DefaultIValue;

// Walks the document's runs and writes each one out as HTML: text runs, inline
// character styles and the VML image shapes.
public class HtmlTableExporter {
    private WpDocument document;
    private DoorData appContext;
    private DoorData context;
    private Document2 context2;
    private AttrStyleManager cellAttributes;
    protected AttrTable fontContext;
    private ExportContext docInfo;
    private String basePath;
    private OutputFormat outputFormat;
    private byte exportMode;
    private CellRange[] docEntries;
    private long rangeStart;
    private long rangeEnd;
    private int currentState;
    private FontStyleWriter context3;
    private boolean aborted;
    private FtRangeAttr currentCell;
    private int firstIndex = -1;
    private int lastIndex = -1;
    private Vector bookmarkList = new Vector<>();
    private boolean firstCharPending;
    private int lastStyleId;
    private Calendar calendar;
    private int sectionIndex;
    private String[] rowNames;
    private IntObjectTable cellCache = new IntObjectTable(24);
    private IntList colRangeA;
    private IntList colRangeB;
    private IntList pendingFlags;
    private boolean atLineBreak;
    private boolean fixedLayout;
    private boolean hasBackground;
    private boolean inFootnotes;
    private boolean inEndnotes;
    private int footnoteIndex;
    private int endnoteIndex;
    private boolean emitted;
    private BackgroundWriter noteWriter;
    private long docPartSeen = -1L;
    private Vector blockRows;
    private int writeDepth;
    private long carryOffset;

    private String writeToTempFile(Element element, RowSpanElement span, long endPos) {
        try {
            Element current = element;
            String path = BitFlags.tempFilePath(".tmp");
            FileOutputStream stream = new FileOutputStream(path);
            HTMLWriter writer = new HTMLWriter(stream, outputFormat);
            // Both indices start at -1. They are taken from the span only on the first call, or
            // when either one is still unset.
            if (firstIndex == -1 || lastIndex == -1) {
                firstIndex = span.getStartRow(document);
                lastIndex = span.getEndRow(document);
            }
            // Walks the row indices from firstIndex up to but not including lastIndex. firstIndex
            // is moved forward as rows are visited, so a later call on the same span resumes at
            // the last row it reached instead of starting over.
            for (int index = firstIndex; index < lastIndex; index++) {
                Object[] cells = appContext.getAllAsArray(index);
                if (cells[0] != null) {
                    currentCell = (FtRangeAttr) cells[0];
                    long start = currentCell.getStartPosition(document);
                    long stop;
                    // The last row has no following row to bound it, so the caller's endPos is
                    // used as its end. Every other row ends where the next row's first cell
                    // starts.
                    if (index == lastIndex - 1) {
                        stop = endPos;
                    } else {
                        Object[] nextCells = appContext.getAllAsArray(index + 1);
                        // When the next row has no first cell, this row's end is unknown and the
                        // row is skipped without being written.
                        if (nextCells[0] == null) {
                            continue;
                        }
                        stop = ((FtRangeAttr) nextCells[0]).getStartPosition(document);
                    }
                    firstIndex = index;
                    // A row is written only when its span [start, stop) overlaps the export range
                    // [rangeStart, rangeEnd).
                    if (rangeStart < stop && rangeEnd > start) {
                        // A last row that holds exactly one text run made of a single form feed is
                        // not written.
                        if (index == lastIndex - 1 && appContext.getIndexAt(index) == 2 && cells[1] != null) {
                            String text = ((TextRun) cells[1]).getText();
                            if (text.length() == 1 && text.charAt(0) == '\f') {
                                break;
                            }
                        }
                        current = dispatchRun(current, cells, appContext.getIndexAt(index), writer);
                        if (aborted) {
                            break;
                        }
                    } else if (rangeEnd <= start) {
                        aborted = true;
                        break;
                    }
                }
            }
            Element target = closeSdtElements(current, writer);
            writer.flush();
            writer.dispose();
            // The reference is the "#RefFile@noEncode" marker followed by the temp file path.
            String refPath = new StringBuilder("#RefFile@noEncode").append(path).toString();
            // In state 0 the reference to the temp file is handed back to the caller. In every
            // other state the reference is added as text to the closing element and null is
            // returned.
            if (currentState == 0) {
                return refPath;
            }
            target.addText(refPath);
            return null;
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
        return null;
    }

    private Element dispatchRun(Element element, Object[] cells, int count, HTMLWriter writer) {
        // exportMode picks the writer for each run: 0 writes text runs, 1 writes all cells, 2
        // writes only the cells of this run. For any other value the run is skipped and the
        // element is returned unchanged.
        if (exportMode == 0) {
            element = appendTextRun(element, cells, count, writer, false);
        } else if (exportMode == 1) {
            writeAllCells(element, writer);
        } else if (exportMode == 2) {
            writeRunCells(element, cells, writer);
        }
        return element;
    }

    /**
     * Writes one paragraph run. cells[0] is the paragraph range and cells[1..count-1] are its text
     * runs. When a writer is given and writeDepth is 0, each finished line is streamed to the
     * writer and detached from the tree.
     */
    private Element appendTextRun(Element element, Object[] cells, int count, HTMLWriter writer, boolean carry) {
        try {
            if (TableHelper.hasTableIndex((TextRun) cells[0], document)) {
                return writeTable(element, cells, writer, carry);
            }
            context3.borderIndex++;
            long offset = currentCell.getStartPosition(document);
            long end = currentCell.getEndPosition(document);
            long pos = offset;
            // In a carried run, writing resumes at carryOffset if that lies past the paragraph
            // start. carryOffset is then cleared so the next run is not shifted.
            if (carry) {
                if (carryOffset > pos) {
                    pos = carryOffset;
                }
                carryOffset = 0L;
            }
            element = emitSdtAt(element, pos, end);
            context3.baseCell = currentCell.getPosition();
            context3.flagSet = cellAttributes.getRowSpan(context3.baseCell) == 1;
            if (count > 1) {
                context3.fontScale = cellAttributes.getAttr304Of((TextRun) cells[1], context3.baseCell);
                context3.baseHeight = cellAttributes.getFloat290Pair((TextRun) cells[1], context3.baseCell);
                context3.borderSpacing = cellAttributes.getSize293Pair((TextRun) cells[1], context3.baseCell);
                context3.baseProps = ((TextRun) cells[count - 1]).getPosition();
            }
            Element cellElement = createStyledSpan(element, context3.baseCell, offset);
            Element target = cellElement;
            Element template = cellElement.createCopy();
            // A paragraph with only one run whose text is a single CR or LF is flagged as a bare
            // line break.
            if (count == 2) {
                if (cells[1] == null) {
                    return element;
                }
                String firstText = ((TextRun) cells[1]).getText();
                if (firstText.length() == 1) {
                    char charAt = firstText.charAt(0);
                    if (charAt == '\r' || charAt == '\n') {
                        atLineBreak = true;
                    }
                }
            }
            fixedLayout = true;
            // The loop stops at the first null cell, so runs that come after a gap are never
            // written.
            for (int i2 = 1; i2 < count && cells[i2] != null; i2++) {
                // hasBackground marks the last run. For that run a newline in the final position
                // does not start a new line.
                if (i2 == count - 1) {
                    hasBackground = true;
                }
                TextRun run = (TextRun) cells[i2];
                TextRun textRun = (TextRun) cells[i2];
                String text = textRun.getText();
                short[] ss = run.getAttrs();
                // An attribute 16524 equal to 10001 marks content drawn as pictures. The layout is
                // cut into images from offset up to docPartSeen, and text before that point is not
                // written as text.
                if (ss != null && ss.length > 0 && cellAttributes.getAttrValue(ss, 16524) == 10001) {
                    docPartSeen = document.resolveIndex(cellAttributes.getOffsetY(run.getPosition()));
                    ArrayList list = ImageSplitter.split(context3.layout, offset, docPartSeen);
                    // ImageSplitter.split returns a flat list in which each image takes two slots.
                    // The image sits at the even index, so 6 entries give 3 images.
                    int pairCount = list.size() / 2;
                    for (int imageIndex = 0; imageIndex < pairCount; imageIndex++) {
                        Element picSpan = cellElement.addElement("span");
                        BufferedImage image = (BufferedImage) list.get(2 * imageIndex);
                        int width = image.getWidth();
                        int height = image.getHeight();
                        String fileName = docInfo.newTempPath(docInfo.tempDir, ".gif");
                        docInfo.prepareTempDir();
                        // If saving as GIF fails, the partial file is deleted and the image is
                        // saved again as PNG under a new temp name.
                        if (!ImageSaver.saveToFileName(image, fileName)) {
                            new File(fileName).delete();
                            fileName = docInfo.newTempPath(docInfo.tempDir, ".png");
                            ImageSaver.saveToFileName(image, fileName);
                        }
                        PictureObject picture = new PictureObject();
                        picture.setPath(fileName);
                        picture.setSheet(context);
                        ShapeObject shape = new ShapeObject(context, picture, 75, null, null);
                        shape.setObjectType(0);
                        shape.setStartEnd(0.0F, 0.0F, width, height);
                        addVmlImageShape(picSpan.addIFComment("[if gte vml 1]"), shape, fileName);
                        Element imgElement = picSpan.addIFElement("[if !vml]", (short) 15).addElement("img");
                        imgElement.addAttribute("src", fileName);
                        // shapeId is reset on every pass through the loop, so every image gets the
                        // same "_x0000_s1001026" id and shapes name.
                        int shapeId = 1001026;
                        String shapeName = new StringBuilder("_x0000_s").append(shapeId++).toString();
                        imgElement.addAttribute(new QName("shapes", docInfo.vmlNamespace), shapeName);
                        imgElement.addAttribute("id", shapeName);
                        imgElement.addAttribute("width", String.valueOf(width));
                        imgElement.addAttribute("height", String.valueOf(height));
                    }
                }
                // Text is written only when it lies at or past docPartSeen, meaning it was not
                // already covered by the images above.
                if (offset >= docPartSeen) {
                    // Splits the run at each LF (10). Each piece before a newline closes the
                    // current line element, and a fresh copy of the paragraph template takes its
                    // place.
                    int indexOf = text.indexOf(10);
                    while (indexOf >= 0 && (!hasBackground || indexOf != text.length() - 1)) {
                        addVisibleText(target, cellElement, textRun, offset, text.substring(0, indexOf));
                        text = text.substring(indexOf + 1);
                        // The offset moves past the piece and its newline so that later text keeps
                        // its document positions. For example, "ab\ncd" at offset 100 writes "ab"
                        // at 100 and "cd" at 103.
                        offset += (long) (indexOf + 1);
                        indexOf = text.indexOf(10);
                        // Streaming each finished line and detaching it keeps memory flat on long
                        // paragraphs. When writing is nested (writeDepth > 0), lines stay in the
                        // tree.
                        if (writer != null && writeDepth == 0) {
                            writer.write(cellElement, true);
                            writer.flush();
                            cellElement.detach();
                        }
                        cellElement = template.createCopy();
                        element.add(cellElement);
                        target = cellElement;
                    }
                    target = addVisibleText(target, cellElement, textRun, offset, text);
                }
                if (aborted) {
                    break;
                }
                // This adds the length of the text left after the newline splits, not of the whole
                // run. The newline splits have already added their own part.
                offset += (long) text.length();
            }
            // These paragraph-scoped flags must be cleared on every exit path. The catch block
            // clears them too, so a failure cannot leak them into the next paragraph.
            fixedLayout = false;
            hasBackground = false;
            atLineBreak = false;
            Element closed = closeSdtAt(cellElement, offset);
            element = closed.getParent();
            if (writer != null && writeDepth == 0) {
                Element tail = null;
                // When the paragraph holds only a VML group, just the first LINE, RECT, OVAL or
                // SHAPE child is written, without the wrapping paragraph.
                if (closed.nodeCount() == 1) {
                    Element vmlGroup = closed.element("[if gte vml 1]");
                    if (vmlGroup != null) {
                        tail = vmlGroup.element("LINE");
                        if (tail == null) {
                            tail = vmlGroup.element("RECT");
                        }
                        if (tail == null) {
                            tail = vmlGroup.element("OVAL");
                        }
                        if (tail == null) {
                            tail = vmlGroup.element("SHAPE");
                        }
                    }
                }
                if (tail != null) {
                    writer.write(tail, true);
                } else {
                    writer.write(closed, true);
                }
                writer.flush();
                closed.detach();
            }
            return element;
        } catch (Exception e) {
            fixedLayout = false;
            hasBackground = false;
            atLineBreak = false;
            ObjectLayouter.logException(e);
        }
        return element;
    }

    /**
     * Writes a VML picture shape for an exported image. Width and height are converted from pixels
     * to points with POINT_TO_PIXEL.
     */
    private void addVmlImageShape(Element element, ShapeObject shape, String fileName) {
        // The id is fixed at the same value the img fallback uses, so the shape and the img refer
        // to each other.
        int shapeId = 1001026;
        Element shapeElement = element.addElement(new QName("shape", docInfo.vmlNamespace));
        shapeElement.addAttribute("type", "#_x0000_t75");
        shapeElement.addAttribute("id", new StringBuilder("_x0000_s").append(shapeId++).toString());
        shapeElement.addAttribute("filled", "f");
        DefaultIValue value = new DefaultIValue();
        value.addAttribute("text-indent", "0");
        value.addAttribute("width",
                new StringBuilder(String.valueOf(shape.getWidth() / DlgUtility.POINT_TO_PIXEL)).append("pt").toString());
        value.addAttribute("height",
                new StringBuilder(String.valueOf(shape.getHeight() / DlgUtility.POINT_TO_PIXEL)).append("pt").toString());
        shapeElement.add(new CompoundAttribute("style", value));
        shapeElement.addElement(new QName("imagedata", docInfo.vmlNamespace)).addAttribute("src", fileName);
        shapeElement.addElement(new QName("STROKE", docInfo.vmlNamespace)).addAttribute("on", "f");
        shapeElement.addElement(new QName("wrap", docInfo.wordNamespace)).addAttribute("type", "none");
    }

    /**
     * A non-streaming form of appendTextRun, used for footnote and endnote text. It also adds the
     * note back-link anchors.
     */
    private Element appendSimpleRun(Element element, Object[] cells, int count) {
        try {
            if (cells[0] == null) {
                return element;
            }
            if (TableHelper.hasTableIndex((TextRun) cells[0], document)) {
                return writeTable(element, cells, null, false);
            }
            context3.borderIndex++;
            currentCell = (FtRangeAttr) cells[0];
            long offset = currentCell.getStartPosition(document);
            long end = currentCell.getEndPosition(document);
            // When firstCharPending is set, the content start moves past the first leaf plus one
            // character.
            element = emitSdtAt(element, firstCharPending ? offset + ((TextLeaf) cells[1]).getLength() + 1L : offset, end);
            context3.baseCell = currentCell.getPosition();
            context3.flagSet = cellAttributes.getRowSpan(context3.baseCell) == 1;
            if (count > 1) {
                context3.fontScale = cellAttributes.getAttr304Of((TextRun) cells[1], context3.baseCell);
                context3.baseHeight = cellAttributes.getFloat290Pair((TextRun) cells[1], context3.baseCell);
                context3.borderSpacing = cellAttributes.getSize293Pair((TextRun) cells[1], context3.baseCell);
                context3.baseProps = ((TextRun) cells[count - 1]).getPosition();
            }
            Element cellElement = createStyledSpan(element, context3.baseCell, currentCell.getStartPosition(document));
            // In state 3 (footnotes) or state 4 (endnotes), only the first paragraph after the
            // flag is set gets the anchor back to its reference. The flag is cleared right away.
            if (currentState == 3) {
                if (inFootnotes) {
                    inFootnotes = false;
                    Element link = cellElement.addElement("a");
                    DefaultIValue value = new DefaultIValue();
                    value.addAttribute("mso-footnote-id", new StringBuilder("ftn").append(footnoteIndex).toString());
                    link.add(new CompoundAttribute("style", value));
                    link.addAttribute("href", new StringBuilder("#_ftnref").append(footnoteIndex).toString());
                    link.addAttribute("name", new StringBuilder("_ftn").append(footnoteIndex).toString());
                    link.addAttribute("title", "");
                }
            } else if (currentState == 4 && inEndnotes) {
                inEndnotes = false;
                Element link = cellElement.addElement("a");
                DefaultIValue value = new DefaultIValue();
                value.addAttribute("mso-endnote-id", new StringBuilder("edn").append(endnoteIndex).toString());
                link.add(new CompoundAttribute("style", value));
                link.addAttribute("href", new StringBuilder("#_ednref").append(endnoteIndex).toString());
                link.addAttribute("name", new StringBuilder("_edn").append(endnoteIndex).toString());
                link.addAttribute("title", "");
            }
            Element target = cellElement;
            Element template = cellElement.createCopy();
            if (count == 2) {
                if (cells[1] == null) {
                    return element;
                }
                String firstText = ((TextRun) cells[1]).getText();
                if (firstText.length() == 1) {
                    char charAt = firstText.charAt(0);
                    if (charAt == '\r' || charAt == '\n') {
                        atLineBreak = true;
                    }
                }
            }
            fixedLayout = true;
            for (int i2 = 1; i2 < count && cells[i2] != null; i2++) {
                if (i2 == count - 1) {
                    hasBackground = true;
                }
                TextRun run = (TextRun) cells[i2];
                String text = run.getText();
                int indexOf = text.indexOf(10);
                while (indexOf >= 0 && (!hasBackground || indexOf != text.length() - 1)) {
                    emitClassifiedText(target, cellElement, run, offset, text.substring(0, indexOf));
                    text = text.substring(indexOf + 1);
                    offset += (long) (indexOf + 1);
                    indexOf = text.indexOf(10);
                    cellElement = template.createCopy();
                    element.add(cellElement);
                    target = cellElement;
                }
                target = emitClassifiedText(target, cellElement, run, offset, text);
                offset += (long) text.length();
            }
            fixedLayout = false;
            hasBackground = false;
            atLineBreak = false;
            element = closeSdtAt(cellElement, offset).getParent();
            return element;
        } catch (Exception e) {
            fixedLayout = false;
            hasBackground = false;
            atLineBreak = false;
            ObjectLayouter.logException(e);
        }
        return element;
    }

    /**
     * Creates the block element for a paragraph, sets its class, and sets its inline style from
     * the paragraph attributes.
     */
    private Element createStyledSpan(Element element, CellRef cellRef, long offset) {
        short[] ss = currentCell.getMergedAttrs(document);
        int styleIndex = cellAttributes.indexOfAttr307(ss);
        // A paragraph with no style attribute falls back to style index 0.
        if (styleIndex < 0) {
            styleIndex = 0;
        }
        // Uses the cached style for this index when there is one. Otherwise it builds a style from
        // the raw style data, which is not added to the cache.
        context3.baseRange = (CellRef) cellCache.get(styleIndex);
        Object placeholder = null;
        short[] styleAttrs;
        if (context3.baseRange == null) {
            styleAttrs = cellAttributes.getData(styleIndex);
            context3.baseRange = new AttributeSet2(styleAttrs);
        } else {
            styleAttrs = context3.baseRange.getStyleAttrs(document);
        }
        markStyleUsed(styleIndex);
        int kind = cellAttributes.decodeValue(styleAttrs);
        Element cellElement = addBlockElement(element, kind);
        // Block kinds 1 to 6, 94, 96 and 101 never get a class attribute, and no element gets one
        // once emitted is set.
        if (!emitted && kind != 1 && kind != 2 && kind != 3 && kind != 4 && kind != 5 && kind != 6
                && kind != 94 && kind != 96 && kind != 101) {
            cellElement.addAttribute("class", (String) context3.styleClassNames.get(styleIndex));
        }
        DefaultIValue value = new DefaultIValue();
        int styled = 1;
        int[] ids = cellAttributes.getPlaceholderIds(cellRef);
        // A placeholder with id 17 marks a tracked paragraph-property change. The old style is
        // written with the " !msorm" suffix, then the current attributes, then the change author
        // and time.
        if (ids != null && ids[1] == 17) {
            styled = 0;
            int sprm = SprmUtil.findSprmValue(cellRef.getAttrs(), 16362);
            Object placeholder2 = null;
            short[] ss2 = DocUtil.resolveAttributes(fontContext.lookup(268435469, sprm), ss,
                    context3.baseRange.getStyleAttrs(document), document);
            AttributeSet2 styleSet;
            if (ss2 != null && ss2.length > 0) {
                styleSet = new AttributeSet2(ss2);
            } else {
                styleSet = new AttributeSet2(DefaultValues.data);
            }
            if (SprmUtil.hasSprm(styleSet, -307, document)) {
                int attrIndex = cellAttributes.getAttr307Index(styleSet);
                // The style name is skipped when its index is outside rowNames. The first
                // character of the stored name is dropped.
                if (attrIndex >= 0 && attrIndex < rowNames.length) {
                    value.addAttribute("mso-style-name",
                            new StringBuilder("\"")
                            .append(DefaultIValue.escapeAttributeEntities(rowNames[attrIndex].substring(1), true)).append("\"")
                            .append(" !msorm").toString());
                }
            }
            context3.writeParagraphStyle(styleSet, value, cellElement, offset, " !msorm");
            context3.writeParagraphStyle(new AttributeSet2(ss), value, cellElement, offset, "");
            String changeId = cellAttributes.getStringAt(ids, 0);
            String changeTime = DocUtil.formatTime(cellAttributes.getMinutes(ids, 0), false, calendar);
            value.addAttribute("mso-prop-change",
                    new StringBuilder(String.valueOf(changeId)).append(" ").append(changeTime).toString());
        }
        if (styled != 0) {
            context3.writeParagraphStyle(cellRef, value, cellElement, offset, "");
        }
        // A style attribute is added only when at least one property was written, so no empty
        // style="" is produced.
        if (value.size() > 0) {
            value.setQuoteStrategy(2);
            value.setEscapeText(false);
            value.setAddLineBreak(false);
            cellElement.add(new CompoundAttribute("style", value));
        }
        return cellElement;
    }

    /**
     * Wraps the text in b/i/u/s/sup/sub elements in that fixed order. The returned element is the
     * innermost one, and text belongs there.
     */
    private Element applyCharacterFormatting(Element element, CellRef cellRef, boolean carry) {
        if (cellAttributes.isAttr306Of(cellRef, context3.baseCell)) {
            element = element.addElement("b");
        }
        if (cellAttributes.isAttr305Of(cellRef, context3.baseCell)) {
            element = element.addElement("i");
        }
        if (cellAttributes.getAttr301Pair(cellRef, context3.baseCell) > 0) {
            element = element.addElement("u");
        }
        if (cellAttributes.getAttr298Pair(cellRef, context3.baseCell) > 0) {
            element = element.addElement("s");
            // A strike value of 2 means double strike. It is written as a line-through style on
            // the s element.
            if (cellAttributes.getAttr298Pair(cellRef, context3.baseCell) == 2) {
                DefaultIValue value = new DefaultIValue();
                value.addAttribute("text-line-through", "double");
                value.setQuoteStrategy(2);
                element.add(new CompoundAttribute("style", value));
            }
        }
        int scriptKind = cellAttributes.getAttr297Pair(cellRef, context3.baseCell);
        if (scriptKind == 1) {
            element = element.addElement("sup");
        } else if (scriptKind == 2) {
            element = element.addElement("sub");
        }
        int plain = 1;
        int[] ids = cellAttributes.getPlaceholderIds(cellRef);
        if (ids != null) {
            // Scans the change records from last to first and uses only the latest record of type
            // 12 (character-property change).
            for (int i2 = cellAttributes.countRecords(ids) - 1; i2 >= 0; i2--) {
                if (cellAttributes.getRecordValue(ids, i2) == 12) {
                    plain = 0;
                    int charStyleId = ShortPairTable.lookup(cellRef.getAttrs(), 16362);
                    Object placeholder = null;
                    short[] ss = fontContext.lookup(268435470, charStyleId);
                    short[] ss1 = ((TextRun) cellRef).getMergedAttrs(document);
                    short[] ss2 = DocUtil.resolveAttributes(ss, ss1, context3.baseRange.getStyleAttrs(document), document);
                    AttributeSet2 styleSet;
                    if (ss2 != null && ss2.length > 0) {
                        styleSet = new AttributeSet2(ss2);
                    } else {
                        styleSet = new AttributeSet2(DefaultValues.data);
                    }
                    Element styledElement = addCharacterStyleClass(element, ss2);
                    DefaultIValue value = new DefaultIValue();
                    context3.applyRunProps(styleSet, context3.baseCell, value, carry, " !msorm");
                    if (value.size() > 0) {
                        value.setQuoteStrategy(2);
                        value.setAddLineBreak(false);
                        value.setEscapeText(false);
                        styledElement.add(new CompoundAttribute("style", value));
                    }
                    // Nesting order: old style span, then current style span, then an inner span
                    // that carries mso-prop-change.
                    element = addStyleAttribute(addCharacterStyleClass(styledElement, ss1), new AttributeSet2(ss1), carry)
                            .addElement("span");
                    DefaultIValue value1 = new DefaultIValue();
                    String changeId = cellAttributes.getStringAt(ids, i2);
                    String changeTime = DocUtil.formatTime(cellAttributes.getMinutes(ids, i2), false, calendar);
                    value1.addAttribute("mso-prop-change",
                            new StringBuilder(String.valueOf(changeId)).append(" ").append(changeTime).toString());
                    value1.setQuoteStrategy(2);
                    element.add(new CompoundAttribute("style", value1));
                    break;
                }
            }
        }
        if (plain != 0) {
            element = addStyleAttribute(addCharacterStyleClass(element, cellRef.getStyleAttrs(document)), cellRef, carry);
        }
        return element;
    }

    /**
     * Adds the inline element for a character style and gives it a class name unless its kind is
     * in the excluded set.
     */
    private Element addCharacterStyleClass(Element element, short[] ss) {
        int styleIndex = 0;
        int kind = 0;
        if (SprmUtil.containsSprm(ss, -307)) {
            styleIndex = cellAttributes.indexOfAttr307(ss);
            context3.baseRange = (CellRef) cellCache.get(styleIndex);
            if (context3.baseRange == null) {
                context3.baseRange = new AttributeSet2(cellAttributes.getData(styleIndex));
            }
            kind = cellAttributes.decodeValue(cellAttributes.getData(styleIndex));
            markStyleUsed(styleIndex);
        }
        Element result = context3.addInlineElement(element, kind);
        // Kind 85 is excluded only when fullStyle is set.
        if (kind > 0 && kind != 87 && kind != 88 && kind != 95 && kind != 97 && kind != 98 && kind != 99
                && kind != 100 && kind != 102 && kind != 103 && kind != 104 && (!context3.fullStyle || kind != 85)) {
            String className;
            // Styles in colRangeA get the class "<index>Char". The first time one is seen, it and
            // its chain of base styles are recorded in colRangeB.
            if (colRangeA.contains(styleIndex)) {
                if (!colRangeB.contains(styleIndex)) {
                    int attrIndex;
                    // The walk follows base-style links through cellCache. It stops at an index of
                    // 0 or below, at sectionIndex or above, at the style itself, or at an index
                    // already recorded, so a cycle cannot loop forever.
                    for (CellRef cur = context3.baseRange; cur != null && SprmUtil.hasSprm(cur, -307, document)
                            && (attrIndex = cellAttributes.getAttr307Index(cur)) > 0
                            && attrIndex < sectionIndex && attrIndex != styleIndex
                            && !colRangeB.contains(attrIndex);
                            cur = (CellRef) cellCache.get(attrIndex)) {
                        colRangeB.add(attrIndex);
                    }
                    colRangeB.add(styleIndex);
                }
                className = new StringBuilder(String.valueOf(styleIndex)).append("Char").toString();
            } else {
                className = (String) context3.styleClassNames.get(styleIndex);
            }
            result.addAttribute("class", className);
        }
        return result;
    }

    private Element addStyleAttribute(Element element, CellRef cellRef, boolean carry) {
        DefaultIValue value = new DefaultIValue();
        context3.applyRunProps(cellRef, context3.baseCell, value, carry, "");
        if (value.size() > 0) {
            value.setQuoteStrategy(2);
            value.setAddLineBreak(false);
            value.setEscapeText(false);
            element.add(new CompoundAttribute("style", value));
        }
        return element;
    }

}
