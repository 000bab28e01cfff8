/*
 * Reads a property-set stream into a Document2. parse stores the stream and mode, then runs
 * readSummaryInformation for type 0 or readDocumentSummaryInformation for type 1, logging and
 * swallowing any exception. The first reads manager, company and category, then user-defined
 * properties into a WorkbookDocument and hyperlinks into the PptLoader set by setSummary. The
 * second reads title, author, times and similar values. The helpers share stream, baseOffset and
 * the code-page fields: section-relative offsets are added to baseOffset, and string decoding
 * follows whichever code page was read last.
 */
package app.propset;

import emo.doors.Document2;
import emo.doors.WorkbookDocument;

import app.core.io.DataStream;
import app.numfmt.NumberParser;
import app.format2.IntList;
import app.office.color.BitFlags;
import app.doc.field.ExportOptions;
import app.doc.field.PptLoader;
import app.drawing.reader.ObjectLayouter;
import app.settings.DocumentPropertyUtils;
import app.office.props.custom.CustomPropertyTypes;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reads the summary property sets of a document stream into the document.
 */

public class PropertySetReader {

    /**
     * Set by parse. Every helper reads and seeks this stream, so a helper that seeks leaves the
     * position changed for its caller.
     */
    private DataStream stream;
    private Document2 document;
    /**
     * Modes 1 and 3 enable reading manager, company and category; mode 1 also skips hyperlink
     * lists.
     */
    private int mode;
    /**
     * Start of the current section; offsets taken from an id table are relative to it.
     */
    private int baseOffset;
    /**
     * Charset name passed to BitFlags.decodeBytes. The value "unicode" makes readStringBytes read
     * two-byte characters instead.
     */
    private String codePageName;
    /**
     * Raw code-page number read in readSummaryInformation; 2052 also selects two-byte strings.
     */
    private int codePage;
    /**
     * Receives hyperlink entries. It must be set before parsing a stream that holds _PID_HLINKS,
     * unless mode is 1.
     */
    private PptLoader summary;

    public PropertySetReader(Document2 doc) {
        document = doc;
    }

    public void setSummary(PptLoader ppt) {
        summary = ppt;
    }

    /**
     * Types other than 0 and 1 read nothing. Any exception is logged and parsing stops, including
     * a ClassCastException when custom properties meet a document that is not a WorkbookDocument.
     */
    public void parse(DataStream ds, int type, int mod) {
        stream = ds;
        mode = mod;
        try {
            if (type == 0) {
                readSummaryInformation();
            } else if (type == 1) {
                readDocumentSummaryInformation();
            }
        } catch (Exception e1) {
            ObjectLayouter.logException(e1);
        }
    }

    /**
     * Cell data (600001, 1, 4) is always overwritten. Slots 5 and 6 get the current time only when
     * empty, so a stored time such as property 13 in slot 6 is kept.
     */
    public void setDefaultProperties() {
        document.setCellData(600001, 1, 4, "青石套件 文件");
        if (document.getCellData(600001, 1, 5) == null) {
            document.setCellData(600001, 1, 5, System.currentTimeMillis());
        }
        if (document.getCellData(600001, 1, 6) == null) {
            document.setCellData(600001, 1, 6, System.currentTimeMillis());
        }
    }

    /**
     * Takes the value stored at byte 44 as baseOffset. If the position after that read differs
     * from it, a second section is assumed and the stream jumps to baseOffset. The first value
     * there, nextPos, is later added to baseOffset to reach the second section, whose id table,
     * name dictionary and typed values become custom properties or a hyperlink list.
     */
    private void readSummaryInformation() throws IOException {
        if (this.stream.readVarInt() < 44) {
            return;
        }
        this.stream.seekTo(44);
        this.baseOffset = this.stream.readCount();
        if (this.baseOffset <= 0) {
            return;
        }
        boolean hasExProp = false;
        if (this.baseOffset != this.stream.available()) {
            hasExProp = true;
            this.stream.seekTo(this.baseOffset);
        }

        int nextPos = this.stream.readCount();
        if (nextPos <= 0) {
            return;
        }
        if (mode == 1 || mode == 3) {
            int count = this.stream.readCount();
            if (count == 0) {
                return;
            }
            // Each table entry is an id and an offset, eight bytes, so count 5 needs 40 bytes
            // before the limit that readVarInt reports.
            if (this.stream.available() + (count << 3) > this.stream.readVarInt()) {
                return;
            }
            int[] ids = new int[count];
            int[] offsets = new int[count];
            for (int i = 0; i < count; i++) {
                ids[i] = this.stream.readCount();
                offsets[i] = this.stream.readCount();
            }
            // The code skips four bytes after the table and reads the next two as the code page. A
            // number that charsetForCodePage does not know keeps the earlier codePageName.
            this.stream.skipBytes(4);
            this.codePage = this.stream.readUnsignedShort();
            String cp = charsetForCodePage(this.codePage);
            if (cp != null) {
                this.codePageName = cp;
            }
            String val = "";
            for (int i = 0; i < count; i++) {
                // readStringAt seeks by offset, so table order does not matter. Ids other than 14,
                // 15 and 2 are ignored here.
                if (ids[i] == 14) {
                    val = readStringAt(offsets[i]);
                    DocumentPropertyUtils.setManager(this.document, val);
                } else if (ids[i] == 15) {
                    val = readStringAt(offsets[i]);
                    DocumentPropertyUtils.setCompany(this.document, val);
                } else if (ids[i] == 2) {
                    val = readStringAt(offsets[i]);
                    DocumentPropertyUtils.setCategory(this.document, val);
                }
            }
        }
        if (!hasExProp) {
            return;
        }
        this.baseOffset += nextPos;
        if (this.stream.readVarInt() <= this.baseOffset) {
            return;
        }
        this.stream.seekTo(this.baseOffset);
        if (this.stream.readCount() == 0) {
            return;
        }
        // The header count is reduced by two and must then lie in 1 to 99; for example, 7 gives 5
        // table entries.
        int count = this.stream.readCount();
        count -= 2;
        if (count <= 0 || count >= 100) {
            return;
        }
        // When the first value is nonzero, one more value is skipped and the dictionary offset is
        // taken from the value after it.
        int maxCharCount = this.stream.readCount();
        int sizeTableSize = this.stream.readCount();
        if (maxCharCount != 0) {
            this.stream.readCount();
            sizeTableSize = this.stream.readCount();
        }
        this.stream.skipBytes(8);
        int pos = this.stream.available();
        if (this.stream.readVarInt() - pos <= (count << 3)) {
            return;
        }
        IntList ids = new IntList(count);
        IntList offsets = new IntList(count);
        for (int i = 0; i < count; i++) {
            ids.add(this.stream.readCount());
            offsets.add(this.stream.readCount());
        }
        // The dictionary must start exactly at baseOffset + sizeTableSize, right after the table;
        // otherwise no custom properties are read.
        if (this.baseOffset + sizeTableSize != this.stream.available()) {
            return;
        }
        int pid_count = this.stream.readCount();
        // A dictionary count of 65 that differs from the table count goes to readHyperlinkSection,
        // which looks only for the hyperlink list.
        if (pid_count != count && pid_count == 65) {
            readHyperlinkSection(ids, offsets);
            return;
        }
        WorkbookDocument doc = (WorkbookDocument) document;
        SimpleDateFormat dateFormat = null;
        for (int i = 0; i < pid_count; i++) {
            int pid = this.stream.readCount();
            String name;
            // Only the final name is read without the peek-ahead that steps over padding before
            // the next id.
            if (i == pid_count - 1) {
                name = readNameString(true, ids);
            } else {
                name = readNameString(false, ids);
            }
            // A name whose id is absent from the table is passed over without seeking. For a
            // match, next keeps the dictionary position that the seek at the end restores.
            int index = ids.indexOf(pid);
            if (index != -1) {
                int next;
                if (name.equalsIgnoreCase("_PID_HLINKS")) {
                    if (this.mode == 1) {
                        continue;
                    }
                    next = this.stream.available();
                    // The link list starts eight bytes past the value offset, and its count is
                    // divided by six, so 12 gives two entries, each filled by readHyperlinkEntry.
                    this.stream.seekTo(this.baseOffset + offsets.get(index) + 8);
                    int linkCount = this.stream.readCount();
                    linkCount /= 6;
                    this.summary.entries = new ExportOptions[linkCount];
                    for (int k = 0; k < linkCount; k++) {
                        ExportOptions entry = new ExportOptions();
                        readHyperlinkEntry(entry);
                        this.summary.entries[k] = entry;
                    }
                } else {
                    if (count == 1 && nextPos == 8
                            && ("[_PID_HLINKS]".equals(name) || "_PID_GUID".equals(name))) {
                        continue;
                    }
                    if ("_PID_LINKBASE".equals(name)) {
                        continue;
                    }
                    next = this.stream.available();
                    this.stream.seekTo(this.baseOffset + offsets.get(index));
                    // variant type of the property value
                    int type = this.stream.readCount();
                    // Type 30 is an 8-bit string with a byte count, stored as typeNames[0]. A
                    // count of zero or less stores an empty value only within eight bytes of the
                    // limit.
                    if (type == 30) {
                        int cchText = this.stream.readCount();
                        if (cchText <= 0) {
                            if (this.stream.available() + 8 >= this.stream.readVarInt()) {
                                DocumentPropertyUtils.setCustomProperty(doc, name, null, CustomPropertyTypes.typeNames[0], "");
                                applyLinkProperty(name, pid, ids, offsets);
                            } else {
                                this.stream.skipBytes(4);
                                cchText = this.stream.readCount();
                            }
                        } else {
                            String value = readStringBytes(cchText);
                            DocumentPropertyUtils.setCustomProperty(doc, name, null, CustomPropertyTypes.typeNames[0], value);
                            applyLinkProperty(name, pid, ids, offsets);
                        }
                    } else if (type == 31) {
                        // Type 31 counts two-byte characters. A count that would pass the limit is
                        // cut to what remains, so 100 characters with 120 bytes left become 60.
                        int cchValue = this.stream.readCount();
                        if (cchValue > 0) {
                            if (this.stream.available() + (cchValue << 1) > this.stream.readVarInt()) {
                                cchValue = (this.stream.readVarInt() - this.stream.available()) / 2;
                            }
                            String value = this.stream.readString(cchValue, 1);
                            DocumentPropertyUtils.setCustomProperty(doc, name, null, CustomPropertyTypes.typeNames[0], value);
                            applyLinkProperty(name, pid, ids, offsets);
                        }
                    } else if (type == 5) {
                        // Type 5 is a double: 3.0 is stored as "3" while 3.5 stays "3.5", with
                        // typeNames[2] as for integers.
                        String value = Double.toString(this.stream.readDouble());
                        if (value.endsWith(".0")) {
                            value = value.substring(0, value.length() - 2);
                        }
                        DocumentPropertyUtils.setCustomProperty(doc, name, null, CustomPropertyTypes.typeNames[2], value);
                        applyLinkProperty(name, pid, ids, offsets);
                    } else if (type == 64) {
                        // Type 64 is read at the current position as a file time and formatted as
                        // yyyy-MM-dd in the default time zone. One formatter is shared for the
                        // whole call.
                        long time = readFileTime(-1);
                        Date date = new Date(time);
                        if (dateFormat == null) {
                            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        }
                        DocumentPropertyUtils.setCustomProperty(doc, name, null, CustomPropertyTypes.typeNames[1], dateFormat.format(date));
                        applyLinkProperty(name, pid, ids, offsets);
                    } else if (type == 3) {
                        int value = this.stream.readCount();
                        DocumentPropertyUtils.setCustomProperty(doc, name, null, CustomPropertyTypes.typeNames[2], Integer.toString(value));
                        applyLinkProperty(name, pid, ids, offsets);
                    } else if (type == 11) {
                        int b = this.stream.readCount() != 0 ? 0 : 1;
                        DocumentPropertyUtils.setCustomProperty(doc, name, null, CustomPropertyTypes.typeNames[3], CustomPropertyTypes.booleanNames[b]);
                        applyLinkProperty(name, pid, ids, offsets);
                    }
                }
                // Returns to the dictionary after the value, which also undoes the seek made by
                // applyLinkProperty. Unhandled value types still come back here.
                this.stream.seekTo(next);
            }
        }
    }

    /**
     * Used when the dictionary count is 65; pid is four before avail0, the position after that
     * count. The method reads a size, skips that many bytes and reads a second dictionary count.
     * For each name whose id is in the table, it first moves to pid; for _PID_HLINKS it reads
     * vtCount eight bytes on, then reads the entries from the table offset plus 8. Any exception
     * is printed and the position is reset to avail0.
     */
    private void readHyperlinkSection(IntList ids, IntList offsets) throws IOException {
        int avail0 = this.stream.available();
        try {
            int size = this.stream.readVarInt();
            int avail = -1;
            int pos = 0;
            int pid = avail0 - 4;
            int docsize = this.stream.readCount();
            if (docsize <= 0) {
                return;
            }
            if (this.stream.available() + docsize > size) {
                return;
            }
            this.stream.skipBytes(docsize);
            int pid_count = this.stream.readCount();
            int docIdsize = this.stream.available();
            for (int i = 0; i < pid_count; i++) {
                String name;
                int length = this.stream.readCount();
                if (i == pid_count - 1) {
                    name = readNameString(true, ids);
                } else {
                    name = readNameString(false, ids);
                }
                int vtPos = this.stream.available();
                int index = ids.indexOf(length);
                if (index != -1) {
                    if (pid > 0) {
                        this.stream.seekTo(pid);
                    }
                    if (name.equalsIgnoreCase("_PID_HLINKS")) {
                        if (mode == 1) {
                            continue;
                        }
                        int next = this.stream.available();
                        this.stream.skipBytes(8);
                        int vtCount = this.stream.readCount();
                        this.stream.seekTo(this.baseOffset + offsets.get(index) + 8);
                        int linkCount = vtCount;
                        linkCount /= 6;
                        // The link count, vtCount divided by six, may not exceed docsize; 18 gives
                        // 3 links and needs docsize of at least 3.
                        if (linkCount > docsize) {
                            return;
                        }
                        this.summary.entries = new ExportOptions[linkCount];
                        for (int k = 0; k < linkCount; k++) {
                            ExportOptions entry = new ExportOptions();
                            readHyperlinkEntry(entry);
                            this.summary.entries[k] = entry;
                        }
                        this.stream.seekTo(next);
                        return;
                    } else {
                        this.stream.seekTo(vtPos);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.stream.seekTo(avail0);
        }
    }

    /**
     * For property id 5, the link is looked up under 16777221. A type-30 string with positive
     * length is stored as name + ".link". The caller's seek to next undoes the seek made here.
     */
    private void applyLinkProperty(String name, int pid, IntList ids, IntList offsets) throws IOException {
        int index;
        // the link source of a property is stored under its id with 0x01000000 added
        index = ids.indexOf(pid + 16777216);
        if (index >= 0) {
            this.stream.seekTo(this.baseOffset + offsets.get(index));
            int n = this.stream.readCount();
            if (n == 30) {
                n = this.stream.readCount();
                if (n > 0) {
                    String v = readStringBytes(n);
                    ((WorkbookDocument) document).setCustomProperty(name.concat(".link"), v);
                }
            }
        }
    }

    /**
     * Each entry must begin with four type-3 values, each a type word followed by four skipped
     * bytes, then two type-31 strings for name and path. A wrong type word stops reading and
     * leaves the stream inside the entry. The length minus one is passed because readUnicodeString
     * consumes the two-byte terminator itself.
     */
    public void readHyperlinkEntry(ExportOptions opt) throws IOException {
        if (this.stream.available() > this.stream.readVarInt()) {
            return;
        }
        if (this.stream.readCount() != 3) {
            return;
        }
        this.stream.skipBytes(4);
        if (this.stream.readCount() != 3) {
            return;
        }
        this.stream.skipBytes(4);
        if (this.stream.readCount() != 3) {
            return;
        }
        this.stream.skipBytes(4);
        if (this.stream.readCount() != 3) {
            return;
        }
        this.stream.skipBytes(4);
        if (this.stream.readCount() == 31) {
            opt.setName(readUnicodeString(this.stream.readCount() - 1));
            if (this.stream.readCount() == 31) {
                opt.setPath(readUnicodeString(this.stream.readCount() - 1));
            }
        }
    }

    /**
     * Reads cch two-byte characters, then skips the terminator. A negative cch, as from a stored
     * count of 0, returns an empty string without reading.
     */
    private String readUnicodeString(int cch) throws IOException {
        if (cch < 0) {
            return "";
        }
        char[] chars = new char[cch];
        int source_offset = 0;
        int target_offset = cch << 1;

        for (int i = 0; source_offset < target_offset; source_offset += 2, i++) {
            chars[i] = (char) this.stream.readShort();
        }
        this.stream.skipBytes(2);
        // With more than two bytes left, a zero short is consumed as padding and a nonzero one is
        // stepped back over. For example, count 5 reads four characters and the terminator, 10
        // bytes, then two zero bytes, ending on a four-byte boundary.
        if (this.stream.available() + 2 < this.stream.readVarInt()) {
            if (this.stream.readShort() != 0) {
                this.stream.seekTo(this.stream.available() - 2);
            }
        }
        return String.valueOf(chars);
    }

    /**
     * The section is taken to start at byte 48, which becomes baseOffset. After four skipped
     * bytes, the count must be below the limit and is then cut to the remaining bytes divided by
     * 12, so 120 bytes allow at most 10. The arrays keep the uncut size.
     */
    private void readDocumentSummaryInformation() throws IOException {
        this.stream.seekTo(48);
        this.baseOffset = this.stream.available();
        this.stream.skipBytes(4);
        int cSections = this.stream.readCount();
        if (cSections >= this.stream.readVarInt()) {
            return;
        }

        int[] ids = new int[cSections];
        int[] offsets = new int[cSections];
        int avaible = (this.stream.readVarInt() - this.stream.available()) / 12;
        if (cSections > avaible) {
            cSections = avaible;
        }

        for (int i = 0; i < cSections; i++) {
            ids[i] = this.stream.readCount();
            offsets[i] = this.stream.readCount();
        }

        long time1 = 0L;
        long time2 = 0L;
        int propID = 0;
        String value = null;

        for (int i = 0; i < cSections; i++) {
            propID = ids[i];

            switch (propID) {
                case 1:
                    // Sets only codePageName, which becomes null for an unmapped number; codePage
                    // keeps its earlier value.
                    this.stream.seekTo(offsets[i] + this.baseOffset + 4);
                    this.codePageName = charsetForCodePage(this.stream.readCount());
                    break;
                case 2:
                    value = readStringAt(offsets[i]);
                    DocumentPropertyUtils.setTitle(this.document, value);
                    break;
                case 3:
                    value = readStringAt(offsets[i]);
                    DocumentPropertyUtils.setSubject(this.document, value);
                    break;
                case 4:
                    value = readStringAt(offsets[i]);
                    DocumentPropertyUtils.setAuthor(this.document, value);
                    break;
                case 5:
                    value = readStringAt(offsets[i]);
                    DocumentPropertyUtils.setKeywords(this.document, value);
                    break;
                case 6:
                    value = readStringAt(offsets[i]);
                    if (value != null) {
                        // Each CR LF pair becomes one newline. A null from readStringAt stores no
                        // comments.
                        value = value.replaceAll("\\x0D\\x0A", "\n");
                        DocumentPropertyUtils.setComments(this.document, value);
                    }
                    break;
                case 8:
                    value = readStringAt(offsets[i]);
                    DocumentPropertyUtils.setLastAuthor(this.document, value);
                    break;
                case 9:
                    value = readStringAt(offsets[i]);
                    DocumentPropertyUtils.setRevision(this.document, NumberParser.parseFloat(value, 0));
                    break;
                case 10:
                    // Edit time in 100-nanosecond units becomes whole seconds, so 600000000 gives
                    // 60.
                    int n = (int) (readInt64(offsets[i]) / 10000000L);
                    DocumentPropertyUtils.setEditTime(this.document, n);
                    break;
                case 11:
                    // Converted to milliseconds since 1970 as in readFileTime, but held in time2
                    // and stored only after the loop.
                    long lastPrinted = readInt64(offsets[i]) / 10000L - 11644473600000L;
                    time2 = lastPrinted;
                    break;
                case 12:
                    time1 = readFileTime(offsets[i] + this.baseOffset + 4);
                    DocumentPropertyUtils.setCreated(this.document, time1);
                    break;
                case 13:
                    long time = readFileTime(offsets[i] + this.baseOffset + 4);
                    this.document.setCellData(600001, 1, 6, time);
                    break;
                case 17:
                    // The presence of id 17 alone sets security; its value is not read.
                    DocumentPropertyUtils.setSecurity(this.document, true);
                    break;
            }
        }

        // Last-printed time goes to (600001, 1, 7) only when both times are positive and it is not
        // earlier than creation.
        if (time2 <= 0L || time1 <= 0L) {
            return;
        }
        if (time2 >= time1) {
            this.document.setCellData(600001, 1, 7, time2);
        }
    }

    /**
     * Type 30 reads length bytes through readStringBytes, and any other type reads length two-byte
     * characters. Both return null when too few bytes remain, and readStringBytes may itself
     * return an empty string or null.
     */
    private String readStringAt(int offset) throws IOException {
        long filesize = 0;

        this.stream.seekTo(offset + this.baseOffset);
        int type = this.stream.readCount();
        int length = this.stream.readCount();
        if (type == 30) {
            filesize = (this.stream.readVarInt() - this.stream.available());
            if (filesize < length) {
                return null;
            }
            return readStringBytes(length);
        } else {
            filesize = (this.stream.readVarInt() - this.stream.available());
            if (filesize < length * 2L) {
                return null;
            }
            return BitFlags.unicodeString(this.stream.readString(length, 1));
        }
    }

    /**
     * Fewer than one character, or a count past the limit, returns an empty string. With
     * codePageName "unicode" or codePage 2052 it reads cch two-byte characters and returns null if
     * they do not fit. Otherwise cch bytes are decoded with codePageName.
     */
    private String readStringBytes(int cch) throws IOException {
        if (cch < 1 || this.stream.available() + cch > this.stream.readVarInt()) {
            return "";
        }
        if ("unicode".equals(this.codePageName) || this.codePage == 2052) {
            if (this.stream.available() + (cch << 1) > this.stream.readVarInt()) {
                return null;
            }
            return BitFlags.unicodeString(this.stream.readString(cch, 1));
        }
        byte[] b = new byte[cch];
        this.stream.readBytes(b, 0, cch);
        return BitFlags.decodeBytes(b, 0, cch, this.codePageName);
    }

    /**
     * Reads a dictionary name whose count may mean 8-bit bytes or two-byte characters. If doubling
     * the count would pass the limit, or the second byte is nonzero, the name is 8-bit. Otherwise
     * the low byte of each two-byte unit becomes a character. Unless last is true, six bytes are
     * then peeked to decide whether two padding bytes precede the next id.
     */
    private String readNameString(boolean last, IntList ids) throws IOException {
        byte flag = 1;
        byte b0;
        int length = this.stream.readCount();

        if (length < 1 || this.stream.available() + length > this.stream.readVarInt()) {
            return "";
        }
        int curPos = this.stream.available();
        if (curPos + length * 2 > this.stream.readVarInt()) {
            byte[] b = new byte[length];
            this.stream.readBytes(b, 0, length);
            return BitFlags.decodeBytes(b, 0, length, this.codePageName);

        }

        byte[] b = new byte[length * 2];
        this.stream.readBytes(b, 0, length);
        if (b[flag] != 0) {
            return BitFlags.decodeBytes(b, 0, length, this.codePageName);
        }
        this.stream.readBytes(b, length, length);
        // A one-character 8-bit name with its zero terminator also has a zero second byte. When
        // the two bytes after it are not both zero, they belong to the next entry, so the name is
        // decoded as 8-bit and the position rewound to curPos + 2.
        if (length == 2 && (b[2] != 0 || b[3] != 0)) {
            this.stream.seekTo(curPos + length);
            return BitFlags.decodeBytes(b, 0, length, this.codePageName);
        }

        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < length; i++) {
            buf.append((char) b[i * 2]);
        }
        if (!last) {
            // peek ahead to find where the next property id starts
            b = new byte[6];
            this.stream.readBytes(b, 0, 6);
            b0 = b[0];
            flag = b[1];
            int curPID = b0 + (flag << 8) + (b[2] << 16) + (b[3] << 24);
            // For example, a three-character wide name ends at curPos + 6. If bytes 0 to 3 of the
            // peek are not a table id but bytes 2 to 5 are, two padding bytes are skipped and
            // reading resumes at curPos + 8.
            if (ids.contains(curPID)) {
                this.stream.seekTo(curPos + length * 2);
            } else if (ids.contains(b[2] + (b[3] << 8) + (b[4] << 16) + (b[5] << 24))) {
                this.stream.seekTo(curPos + length * 2 + 2);
            } else if (b[0] == 0 && b[1] == 0) {
                this.stream.seekTo(curPos + length * 2 + 2);
            } else {
                this.stream.seekTo(curPos + length * 2);
            }
        }
        return BitFlags.unicodeString(buf.toString());
    }

    private long readFileTime(int pos) throws IOException {
        // A pos of -1 reads at the current position. For example, a value of 116444736000000000
        // divides to 11644473600000 and yields 0, the start of 1970.
        if (pos != -1) {
            this.stream.seekTo(pos);
        }
        long dtLow = this.stream.readCount();

        // FILETIME (100ns units since 1601) to milliseconds since 1970
        return ((long) this.stream.readCount() << 32 | dtLow & 0xffffffffL) / 10000L - 11644473600000L;
    }

    private long readInt64(int pos) throws IOException {

        // The four bytes after the offset are the type field. The low word is masked so its sign
        // does not spread into the high word.
        this.stream.seekTo(pos + this.baseOffset + 4);
        int dtLow = this.stream.readCount();
        return (long) this.stream.readCount() << 32 | dtLow & 0xffffffffL;
    }

    /**
     * Unknown numbers return null; 1252 and 28591 share a name, as do 50220 and 50222.
     * readSummaryInformation keeps its old name on null, while readDocumentSummaryInformation
     * stores the null.
     */
    public static String charsetForCodePage(int codepageNumber) {
        switch (codepageNumber) {
            case 852:
                return "ibm852";
            case 866:
                return "ibm866";
            case 874:
                return "windows-874";
            case 932:
                return "shift-jis";
            case 936:
                return "GBK";
            case 949:
                return "cp949";
            case 950:
                return "big5";
            case 1200:
                return "unicode";
            case 1201:
                return "unicodeFEFF";
            case 1250:
                return "windows-1250";
            case 1251:
                return "windows-1251";
            case 1252:
            case 28591:
                return "iso-8859-1";
            case 1253:
                return "windows-1253";
            case 1254:
                return "windows-1254";
            case 1255:
                return "windows-1255";
            case 1256:
                return "windows-1256";
            case 1257:
                return "windows-1257";
            case 1258:
                return "windows-1258";
            case 10000:
                return "MacRoman";
            case 20105:
                return "irv";
            case 20106:
                return "DIN_66003";
            case 20107:
                return "SEN_850200_B";
            case 20108:
                return "NS_4551-1";
            case 20866:
                return "koi8-r";
            case 28592:
                return "iso-8859-2";
            case 28593:
                return "iso-8859-3";
            case 28594:
                return "iso-8859-4";
            case 28595:
                return "iso-8859-5";
            case 28596:
                return "iso-8859-6";
            case 28597:
                return "iso-8859-7";
            case 28598:
                return "iso-8859-8";
            case 50000:
                return "x-user-defined";
            case 50220:
            case 50222:
                return "iso-2022-jp";
            case 50221:
                return "csISO2022JP";
            case 50225:
                return "iso-2022-kr";
            case 50932:
                return "_autodetect";
            case 50949:
                return "_autodetect_kr";
            case 51932:
                return "x-euc";
            case 51949:
                return "euc-kr";
            case 52936:
                return "hz-gb-2312";
            case 65000:
                return "utf-7";
            case 65001:
                return "utf-8";
        }
        return null;
    }
}
