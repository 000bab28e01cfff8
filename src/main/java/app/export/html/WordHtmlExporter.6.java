package app.export.html;

import emo.doors.DoorData;
import emo.doors.Document2;
import emo.doors.IntObjectTable;
import emo.interfaces.spreadsheet.SheetFlags;
import app.format2.IntList;
import app.export.format.DocUtil;
import app.drawing.reader.ObjectLayouter;
import app.link.CommentManager;
import app.style2.WpDocument;
import app.ui.shape.ShapeElement;
import g.a9.e.fieldformat.FieldHandler;
import app.render.view.run.TextRun;
import app.draw.data.GraphicsInfo;
import app.data.field.info.CharInfo;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Vector;
import org.milato.Element;
import org.milato.QName;
import org.milato.io.OutputFormat;
import org.milato.tree.CompoundAttribute;
import org.milato.tree.DefaultIValue;

/**
 * Writes a word-processing document as Word-compatible HTML.
 */
public class WordHtmlExporter {
    private WpDocument docContext;
    private Document2 docContext2;
    private Document2 docProps;
    private DoorData doorData;
    private ExportContext context;
    private String baseName;
    private String file;
    private FileOutputStream outputStream;
    private OutputFormat outputFormat;
    private int exportMode;
    private FontStyleWriter cssWriter;
    private String[] styleNames;
    private IntObjectTable bufferPool = new IntObjectTable(24);
    private IntList cellMap;
    private int counter;
    private int endnoteIndex;
    private boolean exportFlag;
    private boolean inList;
    private boolean firstPage;
    private Vector linkFieldStarts;
    private Vector linkFieldEnds;
    private Vector oleLinkStarts;
    private Vector oleLinkEnds;
    private Vector oleLinkNames;
    private IntList bounds;
    private boolean isChart;
    private Vector bookmarkStarts;
    private Vector bookmarkEnds;
    private Vector bookmarkNames;
    private Vector activeStarts;
    private Vector activeEnds;
    private Vector showGrid;
    private Vector hiddenRows;
    private Vector activeNames;
    private Vector bookmarks3 = new Vector<>();
    private GraphicsInfo graphicsInfo;
    private boolean exportingNotes;
    private boolean nestedMode;
    private Hashtable annotationMap;
    private Vector extraItems;
    private IntList levelList;
    private IntList indexList;
    private int itemCount;
    private int itemIndex;
    private HtmlPart htmlPart;
    private Vector pendingItems;
    private Vector pendingElements = new Vector<>();
    private IntList widthList;
    protected boolean compactMode2;
    private SheetFlags sheetFlags;
    private long lastPosition = -1L;

    /**
     * Writes the hex-encoded form field data of a text form field.
     */
    private void writeObjectData(Element elem, TextRun textRun, long contentStart) {
        // Encodes the form field as one hex string. Each 16-bit value is written low byte first,
        // then high byte, and the whole string is upper-cased at the end.
        try {
            CharInfo ch;
            ch = (CharInfo) this.annotationMap.get(contentStart);
            FieldHandler form = (FieldHandler) this.docContext.getModel(24);
            if (ch == null || form == null)
                return;
            StringBuffer sb = new StringBuffer();
            sb.append("FFFFFFFF");
            int n1 = form.getTextType(ch);
            // The starting flag value depends only on the text type from getTextType. Any type
            // outside 1 to 5 keeps 256.
            int oflag = 256;
            if (n1 == 1)
                oflag = 2048;
            else if (n1 == 2)
                oflag = 4352;
            else if (n1 == 3)
                oflag = 6912;
            else if (n1 == 4)
                oflag = 8960;
            else if (n1 == 5)
                oflag = 11008;
            // 65023 is 0xFDFF, so it clears only the 512 bit. A disabled field sets that bit
            // instead.
            if (form.isEnabled(ch))
                oflag &= 65023;
            else
                oflag |= 512;
            // 49151 is 0xBFFF, so it clears only the 16384 bit.
            if (form.isCalculateOnExit(ch))
                oflag |= 16384;
            else
                oflag &= 49151;
            String desc = form.getStatusText(ch);
            // A non-empty status text sets the 256 bit. This must match the later block that
            // writes the text or its empty placeholder.
            if (TextUtil.hasText(desc))
                oflag |= 256;
            sb.append(padHexPair(Integer.toHexString(oflag)));
            // The second pair carries bits 8 to 15 of the flags. For example, 0x4A00 gives "4A".
            sb.append(padHexPair(Integer.toHexString(oflag >> 8 & 255)));
            int cnt = form.getMaxLength(ch);
            // Integer.MAX_VALUE is written as a length of 0.
            if (cnt == 2147483647)
                cnt = 0;
            // The length is clamped to 0..32767 so it fits in the two bytes written below.
            if (cnt > 32767)
                cnt = 32767;
            if (cnt < 0)
                cnt = 0;
            sb.append(padHexPair(Integer.toHexString(cnt)));
            sb.append(padHexPair(Integer.toHexString(cnt >> 8 & 255)));
            sb.append("0000");
            String ss = form.getName(ch);
            if (ss == null)
                ss = "";
            cnt = ss.length();
            sb.append(padHexPair(Integer.toHexString(cnt)));
            sb.append(padHexPair(Integer.toHexString(cnt >> 8 & 255)));
            // Each character is written as two bytes, low byte first. For example, 'A' (0x41)
            // becomes "41" then "00".
            for (int i = 0; i < cnt; i++) {
                char ch1 = ss.charAt(i);
                sb.append(padHexPair(Integer.toHexString(ch1)));
                sb.append(padHexPair(Integer.toHexString(ch1 >> 8 & 255)));
            }
            sb.append("0000");
            ss = form.getDefaultText(ch);
            if (ss == null)
                ss = "";
            cnt = ss.length();
            sb.append(padHexPair(Integer.toHexString(cnt)));
            sb.append(padHexPair(Integer.toHexString(cnt >> 8 & 255)));
            for (int i = 0; i < cnt; i++) {
                char ch1 = ss.charAt(i);
                sb.append(padHexPair(Integer.toHexString(ch1)));
                sb.append(padHexPair(Integer.toHexString(ch1 >> 8 & 255)));
            }
            sb.append("0000");
            // getFormatText is called with the same text type n1, so the format string matches the
            // type chosen above.
            ss = DocUtil.getFormatText(n1, form.getFormat(ch), false);
            cnt = ss.length();
            sb.append(padHexPair(Integer.toHexString(cnt)));
            sb.append(padHexPair(Integer.toHexString(cnt >> 8 & 255)));
            for (int i = 0; i < cnt; i++) {
                char ch1 = ss.charAt(i);
                sb.append(padHexPair(Integer.toHexString(ch1)));
                sb.append(padHexPair(Integer.toHexString(ch1 >> 8 & 255)));
            }
            sb.append("0000");
            sb.append("0000");
            sb.append("0000");
            // With a status text, the output is its length, its characters and a "0000"
            // terminator. Without one, two "0000" words take the same place.
            if (TextUtil.hasText(desc)) {
                cnt = desc.length();
                sb.append(padHexPair(Integer.toHexString(cnt)));
                sb.append(padHexPair(Integer.toHexString(cnt >> 8 & 255)));
                for (int i = 0; i < cnt; i++) {
                    char ch1 = desc.charAt(i);
                    sb.append(padHexPair(Integer.toHexString(ch1)));
                    sb.append(padHexPair(Integer.toHexString(ch1 >> 8 & 255)));
                }
                sb.append("0000");
            } else {
                sb.append("0000");
                sb.append("0000");
            }
            sb.append("0000");
            sb.append("0000");
            sb.append("0000");
            sb.append("0000");
            Element e = writeCharRun(elem, textRun.getProperties(), false, false);
            e.addIFComment("[if gte mso 9]").addElement("xml").addElement(new QName("data", this.context.useGrouping))
                    .addText(sb.toString().toUpperCase(), false);
        } catch (Exception _ex) {
            // Any failure is logged and nothing is written for this run.
            ObjectLayouter.logException(_ex);
        }
        return;
    }

    /**
     * Writes the hex-encoded form field data of a check box.
     */
    private void writeCheckBoxData(Element elem, TextRun textRun, long contentStart) {
        try {
            CharInfo ch = (CharInfo) this.annotationMap.get(contentStart);
            FieldHandler form = (FieldHandler) this.docContext.getModel(24);
            if (ch == null || form == null)
                return;
            StringBuffer sb = new StringBuffer();
            sb.append("FFFFFFFF");
            // Check boxes start from their own flag value 613. The same enable, calculate and
            // status bits are then applied as for text fields.
            int oflag = 613;
            if (form.isAutoSize(ch))
                oflag &= 64511;
            else
                oflag |= 1024;
            if (form.isEnabled(ch))
                oflag &= 65023;
            else
                oflag |= 512;
            if (form.isCalculateOnExit(ch))
                oflag |= 16384;
            else
                oflag &= 49151;
            String desc = form.getStatusText(ch);
            if (TextUtil.hasText(desc))
                oflag |= 256;
            sb.append(padHexPair(Integer.toHexString(oflag)));
            sb.append(padHexPair(Integer.toHexString(oflag >> 8 & 255)));
            sb.append("0000");
            // The size is doubled before writing. For example, a size of 10 is written as 20,
            // which is 0x14, giving "14" then "00".
            int cnt = form.getSize(ch) * 2;
            sb.append(padHexPair(Integer.toHexString(cnt)));
            sb.append(padHexPair(Integer.toHexString(cnt >> 8 & 255)));
            String ss = form.getName(ch);
            if (ss == null)
                ss = "";
            cnt = ss.length();
            sb.append(padHexPair(Integer.toHexString(cnt)));
            sb.append(padHexPair(Integer.toHexString(cnt >> 8 & 255)));
            for (int i = 0; i < cnt; i++) {
                char ch1 = ss.charAt(i);
                sb.append(padHexPair(Integer.toHexString(ch1)));
                sb.append(padHexPair(Integer.toHexString(ch1 >> 8 & 255)));
            }
            sb.append("0000");
            // The default state takes one byte (1 or 0), followed by "000000" padding.
            cnt = form.isDefaultChecked(ch) ? 1 : 0;
            sb.append(padHexPair(Integer.toHexString(cnt)));
            sb.append("000000");
            sb.append("0000");
            sb.append("0000");
            sb.append("0000");
            if (TextUtil.hasText(desc)) {
                cnt = desc.length();
                sb.append(padHexPair(Integer.toHexString(cnt)));
                sb.append(padHexPair(Integer.toHexString(cnt >> 8 & 255)));
                for (int i = 0; i < cnt; i++) {
                    char ch1 = desc.charAt(i);
                    sb.append(padHexPair(Integer.toHexString(ch1)));
                    sb.append(padHexPair(Integer.toHexString(ch1 >> 8 & 255)));
                }
                sb.append("0000");
            } else {
                sb.append("0000");
                sb.append("0000");
            }
            sb.append("0000");
            sb.append("0000");
            sb.append("0000");
            sb.append("0000");
            Element e = writeCharRun(elem, textRun.getProperties(), false, false);
            e.addIFComment("[if gte mso 9]").addElement("xml").addElement(new QName("data", this.context.useGrouping))
                    .addText(sb.toString().toUpperCase(), false);
        } catch (Exception e) {
        }
        return;
    }

    /**
     * Writes the hex-encoded form field data of a drop-down list, including its items.
     */
    private void writeComboBoxData(Element elem, TextRun textRun, long contentStart) {
        try {
            CharInfo ch = (CharInfo) this.annotationMap.get(contentStart);
            FieldHandler form = (FieldHandler) this.docContext.getModel(24);
            if (ch == null || form == null)
                return;
            StringBuffer sb = new StringBuffer();
            sb.append("FFFFFFFF");
            // Drop-downs start from 49152. That is 0xC000, so the 16384 bit is already set until
            // calculate-on-exit turns it off.
            int oflag = 49152;
            if (form.isEnabled(ch))
                oflag &= 65023;
            else
                oflag |= 512;
            if (form.isCalculateOnExit(ch))
                oflag |= 16384;
            else
                oflag &= 49151;
            // The selected index goes into the low byte as index*4+130, masked to 8 bits. For
            // example, index 2 gives 138 (0x8A). Indexes of 32 or more wrap within the byte.
            oflag |= (form.getSelectedIndex(ch) * 4 + 130) & 255;
            String desc = form.getStatusText(ch);
            if (TextUtil.hasText(desc))
                oflag |= 256;
            sb.append(padHexPair(Integer.toHexString(oflag)));
            sb.append(padHexPair(Integer.toHexString(oflag >> 8 & 255)));
            sb.append("0000");
            sb.append("0000");
            String ss = form.getName(ch);
            if (ss == null)
                ss = "";
            int cnt = ss.length();
            sb.append(padHexPair(Integer.toHexString(cnt)));
            sb.append(padHexPair(Integer.toHexString(cnt >> 8 & 255)));
            for (int i = 0; i < cnt; i++) {
                char ch1 = ss.charAt(i);
                sb.append(padHexPair(Integer.toHexString(ch1)));
                sb.append(padHexPair(Integer.toHexString(ch1 >> 8 & 255)));
            }
            sb.append("0000");
            sb.append("0000");
            sb.append("0000");
            sb.append("0000");
            sb.append("0000");
            sb.append("0000");
            if (TextUtil.hasText(desc)) {
                cnt = desc.length();
                sb.append(padHexPair(Integer.toHexString(cnt)));
                sb.append(padHexPair(Integer.toHexString(cnt >> 8 & 255)));
                for (int i = 0; i < cnt; i++) {
                    char ch1 = desc.charAt(i);
                    sb.append(padHexPair(Integer.toHexString(ch1)));
                    sb.append(padHexPair(Integer.toHexString(ch1 >> 8 & 255)));
                }
                sb.append("0000");
            } else {
                sb.append("0000");
                sb.append("0000");
            }
            sb.append("0000");
            sb.append("0000");
            sb.append("0000");
            sb.append("0000");
            String ss1[] = form.getItems(ch);
            int num = 0;
            if (ss1 != null)
                num = ss1.length;
            // The item list begins with "FFFF", then the item count as one byte and padding.
            // Counts above 255 do not fit in that byte.
            sb.append("FFFF");
            sb.append(padHexPair(Integer.toHexString(num)));
            sb.append("00");
            sb.append("0000");
            for (int x = 0; x < num; x++) {
                ss = ss1[x];
                // A null item is written as a single space, so it still takes one character slot.
                if (ss == null)
                    ss = " ";
                cnt = ss.length();
                // Only an empty string reaches the "0000" branch. A null item has already become a
                // space.
                if (cnt > 0) {
                    sb.append(padHexPair(Integer.toHexString(cnt)));
                    sb.append(padHexPair(Integer.toHexString(cnt >> 8 & 255)));
                    for (int i = 0; i < cnt; i++) {
                        char ch1 = ss.charAt(i);
                        sb.append(padHexPair(Integer.toHexString(ch1)));
                        sb.append(padHexPair(Integer.toHexString(ch1 >> 8 & 255)));
                    }

                } else
                    sb.append("0000");
            }

            // The hex data is emitted inside an "[if gte mso 9]" conditional comment, under the
            // run written for the field.
            Element e = writeCharRun(elem, textRun.getProperties(), false, false);
            e.addIFComment("[if gte mso 9]").addElement("xml").addElement(new QName("data", this.context.useGrouping))
                    .addText(sb.toString().toUpperCase(), false);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the OLE link ranges of the document and gives each one a unique "OLE_LINK" bookmark name.
     */
    private void loadOleLinks() {
        try {
            CommentManager cmMgr;
            Vector objList;
            int num;
            cmMgr = (CommentManager) this.docContext.getModel(1);
            objList = cmMgr.getOleLinks();
            num = objList.size();
            // With no OLE links, the link vectors stay unassigned and firstPage is left unchanged.
            if (num <= 0)
                return;
            this.oleLinkStarts = new Vector(num);
            this.oleLinkEnds = new Vector(num);
            this.linkFieldStarts = new Vector(num);
            this.linkFieldEnds = new Vector(num);
            this.oleLinkNames = new Vector(num);
            this.bounds = new IntList(num);
            int start_num = 1;
            int numCharts = this.bookmarkNames.size();
            for (int i = 0; i < num; i++) {
                long size[];
                size = (long[]) objList.elementAt(i);
                // A null entry stops processing of every later link. Links added before it are
                // kept.
                if (size == null)
                    return;
                // Each entry must hold five values: the link range [0,1), the field range [2,3)
                // and a type in [4]. Empty, reversed or negative ranges are skipped without using
                // up a number.
                if (size.length != 5 || size[1] <= size[0] || size[3] <= size[2] || size[0] <= -1L || size[2] <= -1L)
                    continue;
                String name = "OLE_LINK".concat(String.valueOf(start_num++));
                // The new name is checked case-insensitively against every bookmark name,
                // including OLE_LINK names added earlier in this loop.
                if (numCharts != 0) {
                    int xx = this.bookmarkNames.size();
                    for (int x = 0; x < xx; x++)
                        if (name.equalsIgnoreCase((String) this.bookmarkNames.elementAt(x))) {
                            // On a clash, the next number is taken and x = -1 restarts the scan
                            // from the first name. The bookmark is added only once a full pass
                            // finds no clash.
                            name = "OLE_LINK".concat(String.valueOf(start_num++));
                            x = -1;
                        } else if (x == xx - 1) {
                            this.bookmarkStarts.addElement(size[0]);
                            this.bookmarkEnds.addElement(size[1]);
                            this.bookmarkNames.addElement(name);
                        }
                } else {
                    this.bookmarkStarts.addElement(size[0]);
                    this.bookmarkEnds.addElement(size[1]);
                    this.bookmarkNames.addElement(name);
                }
                // These six vectors stay parallel: index i in each refers to the same link.
                this.oleLinkStarts.addElement(size[0]);
                this.oleLinkEnds.addElement(size[1]);
                this.linkFieldStarts.addElement(size[2]);
                this.linkFieldEnds.addElement(size[3]);
                this.bounds.add((int) size[4]);
                this.oleLinkNames.addElement(name);
            }

            // firstPage is set to true only when at least one valid link was found.
            if (this.oleLinkStarts.size() > 0) {
                this.firstPage = true;
            }
        } catch (Exception _ex) {
            this.firstPage = false;
            ObjectLayouter.logException(_ex);
        }
        return;
    }

    /**
     * Drops the active "OLE_LINK" bookmarks that end at the given position.
     */
    private void removeOleLinks(long pos) {
        try {
            // i advances only when nothing is removed, because removeElementAt shifts the next
            // entry into slot i.
            for (int i = 0; i < this.activeEnds.size(); ) {
                // Only OLE_LINK bookmarks are dropped here. Other bookmarks ending at the same
                // position stay active.
                if (((Long) this.activeEnds.elementAt(i)).longValue() == pos && ((String) this.activeNames.elementAt(i)).startsWith("OLE_LINK")) {
                    this.activeNames.removeElementAt(i);
                    this.activeStarts.removeElementAt(i);
                    this.activeEnds.removeElementAt(i);
                } else {
                    i++;
                }
            }

            // isChart tracks whether any active bookmark is left. It is cleared whenever the
            // active lists become empty.
            if (this.activeEnds.size() == 0) {
                this.isChart = false;
            }
        } catch (Exception _ex) {
            ObjectLayouter.logException(_ex);
        }
        return;
    }

    /**
     * Writes the start (mode 0) or the end (mode 1) of a LINK field.
     */
    private void writeLinkField(Element elem, TextRun textRun, int linkIdx, int mode) {
        String id;
        StringBuffer sb;
        StringBuffer link;
        Element fldElem, e;
        int len;

        if (mode == 0) {
            // Starting a link consumes its name and type entry. Later links shift down, so linkIdx
            // refers to the current position in these lists.
            id = (String) this.oleLinkNames.elementAt(linkIdx);
            int type = this.bounds.get(linkIdx);
            this.oleLinkNames.removeElementAt(linkIdx);
            this.bounds.removeAt(linkIdx);
            sb = new StringBuffer("LINK Word.Document.8 \"");
            link = new StringBuffer();
            len = this.file.length();
            // Backslashes in the file path are doubled for the field code. For example, C:\a.doc
            // becomes C:\\a.doc.
            for (int i = 0; i < len; i++) {
                char ch = this.file.charAt(i);
                if (ch == '\\')
                    link.append('\\');
                link.append(ch);
            }
            sb.append(link);
            sb.append("\" ");
            sb.append(id);
            // Type 1 ends the field code with \a \r. Any other type ends it with \a \t.
            if (type == 1)
                sb.append(" \\a \\r");
            else
                sb.append(" \\a \\t");
            // Export mode 5 writes the field as a conditional element. Other modes write it as a
            // conditional comment.
            if (this.exportMode == 5) {
                fldElem = elem.addIFElement("[if supportFields]", (short) 15);
            } else {
                fldElem = elem.addIFComment("[if supportFields]");
            }
            e = writeRevisionRun(fldElem.addElement("SPAN"), textRun.getProperties(), false, false);
            writeFieldBegin(e);
            e.addText(sb.toString(), false);
            // The separator is added to fldElem, not to the span, so the result text that follows
            // sits after the span.
            writeFieldSeparator(fldElem);
        } else if (mode == 1) {
            if (this.exportMode == 5) {
                fldElem = elem.addIFElement("[if supportFields]", (short) 15);
            } else {
                fldElem = elem.addIFComment("[if supportFields]");
            }
            e = writeRevisionRun(fldElem.addElement("SPAN"), textRun.getProperties(), false, false);
            writeFieldEnd(e);
            // firstPage is cleared once no field ends remain. This method itself never removes
            // from linkFieldEnds.
            if (this.linkFieldEnds.size() == 0) {
                this.firstPage = false;
            }
        }
    }

    /**
     * Initializes the bookmark lists and collects the document's bookmarks.
     */
    private void initBookmarks() {
        // All bookmark lists start out empty here. Both loadOleLinks and selectBookmarks depend on
        // these being non-null.
        this.bookmarkStarts = new Vector();
        this.bookmarkEnds = new Vector();
        this.bookmarkNames = new Vector();
        this.activeStarts = new Vector();
        this.activeEnds = new Vector();
        this.activeNames = new Vector();
        showGrid = new Vector();
        this.hiddenRows = new Vector();
        this.collectBookmarks(63, bookmarkStarts, bookmarkEnds, bookmarkNames);
    }

    /**
     * Collects the bookmark ranges and names of the given layer into the output vectors.
     */
    private void collectBookmarks(int whichLayer, Vector starts, Vector ends, Vector name) {
        try {
            long pos1 = -1L;
            long pos2 = -1L;
            // getFlags gives the number of entries to read. The array from getAllAsArray must be
            // at least that long, or the exception is logged and only the entries collected so far
            // are kept.
            int csize = this.docProps.getFlags(whichLayer);
            if (csize < 1)
                return;

            Object res[];
            Object temp;
            res = this.docProps.getAllAsArray(whichLayer);

            for (int i = 0; i < csize; i++) {
                temp = res[i];
                if (temp == null)
                    continue;
                ShapeElement elem = (ShapeElement) temp;
                int type = elem.getType();
                // Elements of type 7, 8 or 14 are not treated as bookmarks.
                if (type == 7 || type == 8 || type == 14)
                    continue;
                pos1 = this.docContext.getDocOffset(elem.getStartRef());
                pos2 = this.docContext.getDocOffset(elem.getEndRef());
                // The three output vectors grow together, so index i refers to the same bookmark
                // in each.
                starts.addElement(pos1);
                ends.addElement(pos2);
                name.addElement(elem.getName());
            }

        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * Selects the bookmarks that lie within the given range as the active ones.
     *
     * @param fromPos first position of the range
     * @param toPos end of the range, exclusive
     */
    private void selectBookmarks(long fromPos, long toPos) {
        long pos1;
        long pos2;
        try {
            this.isChart = false;

            String name;
            int size = this.bookmarkNames.size();
            // With no bookmarks at all, the method returns without clearing the active lists.
            // Whatever they held from before stays.
            if (size < 1)
                return;
            this.activeStarts.clear();
            this.activeEnds.clear();
            this.activeNames.clear();
            showGrid.clear();
            this.hiddenRows.clear();
            pos1 = -1L;
            pos2 = -1L;

            for (int i = 0; i < size; i++) {
                pos1 = (Long) this.bookmarkStarts.elementAt(i);
                pos2 = (Long) this.bookmarkEnds.elementAt(i);
                // Only bookmarks lying fully inside [fromPos, toPos) become active. Reversed
                // ranges are skipped.
                if (pos1 > pos2)
                    continue;
                if (pos1 < fromPos)
                    continue;
                if (pos2 >= toPos)
                    continue;
                name = (String) this.bookmarkNames.elementAt(i);
                this.activeStarts.addElement(pos1);
                // showGrid and hiddenRows keep the start and end values. Later methods remove
                // entries from the active lists but not from these.
                showGrid.addElement(pos1); // keep backup of bookmark start
                this.activeNames.addElement(name);
                this.activeEnds.addElement(pos2);
                this.hiddenRows.addElement(pos2); // keep backup of bookmark end
            }

            if (this.activeNames.size() > 0) {
                this.isChart = true;
            }

        } catch (Exception e) {
            this.isChart = false;
            ObjectLayouter.logException(e);
        }
    }

    /**
     * Writes the bookmarks at the given range and nests the element in spans of the bookmarks spanning it.
     *
     * @param parent element to write into
     * @param fromPos start of the range
     * @param toPos end of the range
     * @return the innermost element
     */
    private Element wrapWithBookmarks(Element parent, long fromPos, long toPos) {
        Element e = parent;
        try {
            long pos1;
            long pos2;

            // Bookmarks ending at fromPos are closed before those starting there are opened. This
            // keeps adjacent bookmarks in document order.
            this.writeEndBookmarks(e, fromPos);
            this.writeBookmarkAnchors(e, fromPos);

            pos1 = -1L;
            pos2 = -1L;

            for (int i = 0; i < this.activeEnds.size(); ) {
                pos1 = (Long) this.activeStarts.elementAt(i);
                pos2 = (Long) this.activeEnds.elementAt(i);
                // A span is added only for a non-empty bookmark that covers the whole range
                // [fromPos, toPos]. Each one adds a nesting level, and the innermost element is
                // returned.
                if (pos2 <= pos1 || pos1 > fromPos || pos2 < toPos) {
                    i++;
                    continue;
                }

                e = e.addElement("SPAN");
                DefaultIValue attrs = new DefaultIValue();
                attrs.addAttribute("mso-bookmark", (String) this.activeNames.elementAt(i));
                CompoundAttribute ca = new CompoundAttribute("style", attrs);
                e.add(ca);
                // A bookmark ending at lastPosition is moved from the active lists into bookmarks3
                // after its span is written.
                if (pos2 == lastPosition) {
                    this.bookmarks3.add((String)this.activeNames.elementAt(i));
                    this.activeNames.removeElementAt(i);
                    this.activeStarts.removeElementAt(i);
                    this.activeEnds.removeElementAt(i);
                } else {
                    i++;
                }
            }

            if (this.activeEnds.size() == 0)
                this.isChart = false;

        } catch (Exception e2) {
            ObjectLayouter.logException(e2);
        }
        // If an exception occurs, the returned element is the deepest span made before the
        // failure.
        return e;
    }

    /**
     * Writes the bookmarks that start at the given position.
     *
     * @param parent element to write into
     * @param pos the position
     */
    private void writeBookmarkAnchors(Element parent, long pos) {
        try {
            Element e;
            long start;
            long end;

            start = -1L;
            end = -1L;

            for (int i = 0; i < this.activeStarts.size(); ) {
                start = (Long) this.activeStarts.elementAt(i);
                end = (Long) this.activeEnds.elementAt(i);
                if (start != pos) {
                    i++;
                    continue;
                }

                // Plain output writes an anchor with a name. Full-style output, and output while
                // writing notes, writes a span with mso-bookmark instead.
                if (!this.cssWriter.fullStyle && !this.exportingNotes) {
                    e = parent.addElement("a");
                    e.addAttribute("name", (String) this.activeNames.elementAt(i));
                } else {
                    e = parent.addElement("SPAN");
                    DefaultIValue attrs = new DefaultIValue();
                    attrs.addAttribute("mso-bookmark", (String) this.activeNames.elementAt(i));
                    CompoundAttribute ca = new CompoundAttribute("style", attrs);
                    e.add(ca);
                }

                // A zero-length bookmark is complete once written, so it is removed at once.
                // Longer ones stay active until their end.
                if (start == end) {
                    this.activeNames .removeElementAt(i);
                    this.activeStarts.removeElementAt(i);
                    this.activeEnds  .removeElementAt(i);
                } else {
                    i++;
                }
            }

            if (this.activeEnds.size() == 0) {
                this.isChart = false;
            }

            return;

        } catch (Exception e2) {
            ObjectLayouter.logException(e2);
        }
    }

    /**
     * Writes every active bookmark ending at the given position and removes each one from the
     * active lists. A zero-length bookmark gets the same anchor or span form as at its start.
     * Others get an mso-bookmark span.
     */
    private void writeEndBookmarks(Element parent, long pos) {
        try {
            Element e;
            long start, end;
            start = -1L;
            end = -1L;

            // i is not advanced after a removal, because the next entry shifts into slot i.
            for (int i = 0; i < this.activeEnds.size(); ) {
                start = (Long) activeStarts.elementAt(i);
                end   = (Long) activeEnds  .elementAt(i);
                if (end != pos) {
                    i++;
                    continue;
                }

                if (start == end) {
                    if (!cssWriter.fullStyle && !exportingNotes) {
                        e = parent.addElement("a");
                        e.addAttribute("name", (String)activeNames.elementAt(i));
                    } else {
                        e = parent.addElement("SPAN");
                        DefaultIValue attrs = new DefaultIValue();
                        attrs.addAttribute("mso-bookmark",(String)activeNames.elementAt(i));
                        CompoundAttribute ca = new CompoundAttribute("style", attrs);
                        e.add(ca);
                    }
                } else {
                    e = parent.addElement("SPAN");
                    DefaultIValue attrs = new DefaultIValue();
                    attrs.addAttribute("mso-bookmark", (String) this.activeNames.elementAt(i));
                    CompoundAttribute ca = new CompoundAttribute("style", attrs);
                    e.add(ca);

                }

                this.activeNames.removeElementAt(i);
                this.activeStarts.removeElementAt(i);
                this.activeEnds.removeElementAt(i);
            }

            if (this.activeEnds.size() == 0) {
                this.isChart = false;
            }

        } catch (Exception e2) {
            ObjectLayouter.logException(e2);
        }
    }


    /**
     * Writes name anchors for bookmarks starting at the given position, but only in plain output
     * that is not writing notes. In other cases nothing is written and nothing is removed.
     */
    private void writeStartBookmarks(Element parent, long pos) {
        try {
            Element e;
            long start;
            long end;

            start = -1L;
            end = -1L;
            for (int i = 0; i < this.activeStarts.size(); ) {
                start = (Long) this.activeStarts.elementAt(i);
                end = (Long) this.activeEnds.elementAt(i);
                // A zero-length bookmark is removed after its anchor is written. Longer ones stay
                // active.
                if (start == pos && !this.cssWriter.fullStyle && !this.exportingNotes) {
                    e = parent.addElement("a");
                    e.addAttribute("name", (String) this.activeNames.elementAt(i));
                    if (start == end) {
                        this.activeNames.removeElementAt(i);
                        this.activeStarts.removeElementAt(i);
                        this.activeEnds.removeElementAt(i);
                    } else {
                        i++;
                    }
                } else {
                    i++;
                }

            }

        } catch (Exception e2) {
        }
    }
}
