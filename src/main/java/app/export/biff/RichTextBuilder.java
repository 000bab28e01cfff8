/*
 * Converts a sheet's rich header and footer text into one code string where &L, &C and &R open the
 * left, center and right sections and further ampersand codes carry font, color, underline, fields
 * and pictures. A build takes a row span from the sheet, walks each row's text pieces, splits them
 * at tabs into three section buffers through appendSection, and lets appendPiece add prefixes,
 * line breaks, font codes and literal text or field codes. Pictures are kept in an 18-slot array
 * filled by appendImage and handed out by takeImages. Footer builds reuse the mode and array that
 * a header build set, and font codes read what setOptions stored.
 */
package app.export.biff;

import app.attrs.CellFormat;
import app.attrs.RowSpanElement;
import app.attrs.TextLeaf;
import app.doc.util.EditorHelper;
import app.office.ooxml.ColorMapReader;
import app.fields.FieldCodeUtil;
import app.format2.CellStyle2;
import app.chart.style2.NumberingStyle;
import app.doc.model.CellRef;
import app.doc.model.TextRun;
import app.format.presets.FontOptions;
import emo.doors.DoorData;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;

import java.awt.Color;
import java.util.Arrays;
import java.util.Vector;

public class RichTextBuilder {
    /**
     * Source of the header and footer row spans, the text pieces and the style lookups.
     */
    private DoorData sheet;
    /**
     * Copy of the sheet, used only to look up picture objects by id in appendImage.
     */
    private DoorData book;
    /**
     * Output buffers for the three sections; buildText joins them left, center, right.
     */
    private StringBuffer leftSection;
    private StringBuffer centerSection;
    private StringBuffer rightSection;
    /**
     * True until the section's first piece has written its &L, &C or &R prefix; resetState sets
     * them again for each build.
     */
    private boolean leftPending;
    private boolean centerPending;
    private boolean rightPending;
    /**
     * Set true at the start of every row so that the first non-empty piece of that row in a
     * section pads line breaks first.
     */
    private boolean leftLineStart;
    private boolean centerLineStart;
    private boolean rightLineStart;
    /**
     * Number of line breaks already written to each section, compared with the piece's row offset
     * in appendNewlines.
     */
    private int leftLines;
    private int centerLines;
    private int rightLines;
    /**
     * First row of the current span; a row minus this gives the line offset inside the header or
     * footer.
     */
    private int startRow;
    /**
     * Column cursor shared by buildText and appendFieldCode, which advances it past the pieces a
     * field consumes.
     */
    private int columnIndex;
    private CellFormat styles;
    /**
     * Current section: 0 left, 1 center, 2 right; 3 means a third tab was met and the rest of the
     * row is skipped.
     */
    private int section;
    private CellRef currentStyle;
    private CellRef defaultStyle;
    private ISolidObject[] images;
    /**
     * Index into images for the section being written, recomputed by getAlignmentCode whenever a
     * section prefix or a line start is written.
     */
    private int imageSlot;
    /**
     * True during header builds and false during footer builds; selects the header or footer half
     * of the slot table.
     */
    private boolean imageSet;
    private boolean hasImages;
    /**
     * A piece equal to this single backspace character stands for a picture, not text.
     */
    private char[] imageMarker;
    private CellStyle2 options;
    /**
     * Buffer position just after the last written font size, or 0 or -1 when no size was just
     * written; appendPiece checks it after the text is added.
     */
    private int fontEndPos;
    private boolean colorEnabled;
    private Vector cachedFonts;
    /**
     * Value of kind from the last header build; footer builds leave it unchanged.
     */
    private int mode;
    /**
     * Last script decoration written; it carries across pieces and builds because resetState does
     * not clear it.
     */
    private int prevDecoration;

    public RichTextBuilder(DoorData doc) {
        this.leftSection = new StringBuffer();
        this.centerSection = new StringBuffer();
        this.rightSection = new StringBuffer();
        this.imageMarker = new char[]{'\b'};
        this.sheet = doc;
        this.book = doc.copy();
        this.styles = EditorHelper.getNavigationService().getEditor(doc, 7).getModel().getEditor();
    }

    public RichTextBuilder(DoorData doc, boolean withColor) {
        this(doc);
        this.colorEnabled = withColor;
    }

    /**
     * Returns the id of the numbering style attached to the run stored under (101, index), or
     * 65535 when that entry is not a TextRun or its style is missing or empty.
     */
    public int getImageId(int index) {
        Object at = this.sheet.getAt(101, index);
        if (at != null && (at instanceof TextRun)) {
            NumberingStyle findCellStyle = findCellStyle((TextRun) at);
            if (findCellStyle != null && !findCellStyle.isEmpty()) {
                return findCellStyle.getId();
            }
        }
        return 65535;
    }

    public NumberingStyle findCellStyle(CellRef cellRef) {
        // A negative attribute value means none is set, so a fresh empty style is returned instead
        // of null; otherwise the value indexes a model object.
        int attrValueOf = this.styles.getAttrValueOf(cellRef, 144);
        return attrValueOf < 0 ? new NumberingStyle() : (NumberingStyle) this.styles.getObjectFromModel(536870976, attrValueOf);
    }

    public String getHeaderText(int index) {
        return buildHeaderText(index, 1);
    }

    /**
     * kind 1 always starts a fresh 18-slot image array, while other kinds allocate one only if
     * none exists, so pictures from several kinds can build up until takeImages runs. Any
     * exception yields "".
     */
    public String buildHeaderText(int index, int kind) {
        try {
            if (kind == 1) {
                this.images = new ISolidObject[18];
                this.hasImages = false;
            } else if (this.images == null) {
                this.images = new ISolidObject[18];
                this.hasImages = false;
            }
            this.imageSet = true;
            this.mode = kind;
            this.imageSlot = 0;
            // Each index owns three consecutive entries; for example, index 2 with kind 1 reads
            // entry (102, 7).
            return buildText(this.sheet.getAt(102, (index * 3) + kind));
        } catch (Exception e2) {
            return "";
        }
    }

    public String getFooterText(int index) {
        return buildFooterText(index, 1);
    }

    public String buildFooterText(int index, int kind) {
        try {
            // Footer builds keep images and mode from the preceding header build; slot 3 is the
            // first footer slot of mode 1 until a section prefix recomputes it.
            this.imageSet = false;
            this.imageSlot = 3;
            return buildText(this.sheet.getAt(103, (index * 3) + kind));
        } catch (Exception e2) {
            return "";
        }
    }

    private void resetState() {
        // Called at the start of each build; the line-start flags are set per row in buildText
        // instead.
        this.leftPending = true;
        this.centerPending = true;
        this.rightPending = true;
        this.leftLines = 0;
        this.centerLines = 0;
        this.rightLines = 0;
        this.leftSection.setLength(0);
        this.centerSection.setLength(0);
        this.rightSection.setLength(0);
    }

    private String buildText(Object obj) {
        StringBuffer stringBuffer;
        resetState();
        // Each row starts again in the left section, so a row "a\tb" sends a to left and b to
        // center. Only a result of 3 to 255 characters is returned; anything shorter or longer
        // becomes "".
        if (obj != null && (obj instanceof RowSpanElement)) {
            RowSpanElement rowSpanElement = (RowSpanElement) obj;
            this.defaultStyle = rowSpanElement.asCursor();
            this.startRow = rowSpanElement.getStartRow();
            int endRow = rowSpanElement.getEndRow();
            for (int row = this.startRow; row <= endRow; row++) {
                this.section = 0;
                stringBuffer = this.leftSection;
                this.leftLineStart = true;
                this.centerLineStart = true;
                this.rightLineStart = true;
                this.columnIndex = 1;
                int count = this.sheet.getIndexAt(row);
                // Column 0 is skipped; the loop also stops once a third tab moves section to 3.
                while (this.columnIndex < count && this.section != 3) {
                    Object at = this.sheet.getAt(row, this.columnIndex);
                    if (at != null && (at instanceof TextLeaf)) {
                        TextLeaf textLeaf = (TextLeaf) at;
                        String text = textLeaf.getText();
                        if (this.columnIndex == count - 1) {
                            // the last piece carries a trailing terminator that is dropped
                            int length = text.length();
                            // A last piece of one character holds only the terminator, so the row
                            // ends without appending anything.
                            if (length <= 1) {
                                break;
                            }
                            text = text.substring(0, length - 1);
                        }
                        // The returned buffer is the section the row has reached, so pieces after
                        // a tab continue in center or right.
                        stringBuffer = appendSection(textLeaf, text, row - this.startRow, count, stringBuffer);
                    }
                    this.columnIndex++;
                }
            }
        }
        // Example: "&Lx", "&Cy" and an empty right buffer give "&Lx&Cy", six characters, which
        // passes the length check.
        String str = String.valueOf(this.leftSection.toString()) + this.centerSection.toString() + this.rightSection.toString();
        int length2 = str.length();
        return (length2 <= 2 || length2 > 255) ? "" : str;
    }

    /**
     * Splits the text at tab characters, moving on to the next section
     * (left, center, right) at each tab.
     */
    private StringBuffer appendSection(TextLeaf textLeaf, String str, int line, int count, StringBuffer stringBuffer) {
        // Example: "a\tb\tc" in section 0 puts a in left, recurses with "b\tc" into center, then
        // puts c in right. A tab met in section 2 writes only what precedes it, sets section to 3
        // and drops the rest.
        this.currentStyle = textLeaf.getCellRef();
        int indexOf = str.indexOf(9);
        if (indexOf < 0) {
            return appendPiece(textLeaf, str, line, count, stringBuffer);
        }
        if (this.section == 0) {
            appendPiece(textLeaf, str.substring(0, indexOf), line, count, stringBuffer);
            StringBuffer stringBuffer2 = this.centerSection;
            this.section++;
            return appendSection(textLeaf, str.substring(indexOf + 1), line, count, stringBuffer2);
        } else if (this.section == 1) {
            appendPiece(textLeaf, str.substring(0, indexOf), line, count, stringBuffer);
            StringBuffer stringBuffer3 = this.rightSection;
            this.section++;
            return appendSection(textLeaf, str.substring(indexOf + 1), line, count, stringBuffer3);
        } else {
            StringBuffer appendPiece = appendPiece(textLeaf, str.substring(0, indexOf), line, count, stringBuffer);
            this.section++;
            return appendPiece;
        }
    }

    private int appendNewlines(StringBuffer stringBuffer, int lines, int target) {
        int current = lines;
        while (current < target) {
            stringBuffer.append("\n");
            current++;
            lines++;
        }
        return lines;
    }

    private StringBuffer appendPiece(TextLeaf textLeaf, String str, int line, int count, StringBuffer stringBuffer) {
        // Order per piece: section prefix or line padding, then a picture or a font code, then the
        // text or a field code, then the digit guard.
        int length = str.length();
        if (this.section == 0) {
            // A section's first piece writes only the prefix, even when empty, and pads no line
            // breaks; pieces on later rows pad to their line offset only when they carry text.
            if (this.leftPending) {
                this.leftPending = false;
                this.leftLineStart = false;
                this.fontEndPos = 0;
                stringBuffer.append("&L");
                this.imageSlot = getAlignmentCode(this.imageSet, this.section);
            } else if (this.leftLineStart && length > 0) {
                this.leftLineStart = false;
                this.leftLines = appendNewlines(stringBuffer, this.leftLines, line);
                this.imageSlot = getAlignmentCode(this.imageSet, this.section);
            }
        } else if (this.section == 1) {
            if (this.centerPending) {
                this.centerPending = false;
                this.centerLineStart = false;
                this.fontEndPos = 0;
                stringBuffer.append("&C");
                this.imageSlot = getAlignmentCode(this.imageSet, this.section);
            } else if (this.centerLineStart && length > 0) {
                this.centerLineStart = false;
                this.centerLines = appendNewlines(stringBuffer, this.centerLines, line);
                this.imageSlot = getAlignmentCode(this.imageSet, this.section);
            }
        } else if (this.rightPending) {
            this.rightPending = false;
            this.rightLineStart = false;
            this.fontEndPos = 0;
            stringBuffer.append("&R");
            this.imageSlot = getAlignmentCode(this.imageSet, this.section);
        } else if (this.rightLineStart && length > 0) {
            this.rightLineStart = false;
            this.rightLines = appendNewlines(stringBuffer, this.rightLines, line);
            this.imageSlot = getAlignmentCode(this.imageSet, this.section);
        }
        if (length <= 0) {
            return stringBuffer;
        }
        char[] charArray = str.toCharArray();
        // A lone backspace piece becomes a font code plus &G, with the picture stored in the
        // current slot.
        if (Arrays.equals(charArray, this.imageMarker)) {
            appendFontCode(charArray, stringBuffer);
            appendImage(textLeaf, stringBuffer);
            return stringBuffer;
        }
        // -1 turns off the digit guard unless appendFontCode records a new position; the prefix
        // branches set 0, which the guard also ignores.
        this.fontEndPos = -1;
        // With no style, or for a bare line break, only the underline, strike and script flags are
        // written, never a font name.
        if (this.currentStyle == null || "\n".equals(str)) {
            appendStyleFlags(stringBuffer);
        } else {
            appendFontCode(charArray, stringBuffer);
        }
        // Field pieces may consume later columns through appendFieldCode, which receives the
        // absolute row.
        if (!this.styles.isField(this.currentStyle)) {
            stringBuffer.append(str);
        } else {
            appendFieldCode(line + this.startRow, count, str, stringBuffer);
        }
        // a digit right after the font size would be read as part of it
        if (this.fontEndPos > 0 && this.fontEndPos < stringBuffer.length()) {
            char charAt = stringBuffer.charAt(this.fontEndPos);
            if (charAt >= '0' && charAt <= '9') {
                stringBuffer.insert(this.fontEndPos, " ");
            }
        }
        return stringBuffer;
    }

    private void appendImage(TextLeaf textLeaf, StringBuffer stringBuffer) {
        // Each slot keeps only its first picture. The object reference must hold three entries,
        // the first equal to 32732, and the id is built from the other two.
        if (this.images[this.imageSlot] != null) {
            return;
        }
        short[] ref = textLeaf.getObjectRef();
        if (ref == null || ref.length != 3) {
            return;
        }
        if (ref[0] != 32732) {
            return;
        }
        // The char cast keeps the low half unsigned: ref[1] 1 and ref[2] -1 give 65536 + 65535 =
        // 131071, while a negative ref[1] gives a negative id, which is rejected.
        int objectId = (ref[1] << 16) | (char) ref[2];
        if (objectId < 0) {
            return;
        }
        ISolidObject iSolidObject = (ISolidObject) this.book.getAt(49, objectId);
        // Only objects of type 0 are stored.
        if (iSolidObject == null || iSolidObject.getObjectType() != 0) {
            return;
        }
        this.hasImages = true;
        this.images[this.imageSlot] = iSolidObject;
        stringBuffer.append("&G");
    }

    private void appendFontCode(char[] cArr, StringBuffer stringBuffer) {
        String str;
        // Writes &"name,style"&size, then a &K color when color output is on, then the style
        // flags; nothing is written when the name is missing or the run matches the options from
        // setOptions. A negative attribute 106 selects the third scheme font instead of the run's
        // own font name.
        if (this.styles.getAttrValue(this.currentStyle.getRawAttributes(this.styles.getModel()), 106) < 0) {
            str = UIConstants.FONT_SCHEME[2];
        } else {
            str = this.styles.getFontName(this.currentStyle);
        }
        if (str == null || str.length() == 0 || matchesOptions()) {
            return;
        }
        stringBuffer.append('&');
        stringBuffer.append('\"');
        stringBuffer.append(str);
        stringBuffer.append(',');
        int attr306Value = this.styles.getAttr306Value(this.currentStyle);
        String[] strArr = FontOptions.fontStyleNames;
        // Style value 3 combines the names for 1 and 2; any other value uses entry 0.
        if (attr306Value == 1) {
            stringBuffer.append(strArr[1]);
        } else if (attr306Value == 2) {
            stringBuffer.append(strArr[2]);
        } else if (attr306Value == 3) {
            stringBuffer.append(strArr[1]);
            stringBuffer.append(strArr[2]);
        } else {
            stringBuffer.append(strArr[0]);
        }
        stringBuffer.append('\"');
        stringBuffer.append('&');
        // The size comes from the run alone, or from the run relative to the span's default style
        // when one exists, and is cut to an int.
        stringBuffer.append(this.defaultStyle != null ? (int) this.styles.getFontSize(this.currentStyle, this.defaultStyle) : (int) this.styles.getFontSize(this.currentStyle));
        // Recorded so that appendPiece can separate a following digit from the size.
        this.fontEndPos = stringBuffer.length();
        if (this.colorEnabled && this.currentStyle != null) {
            Color color30 = this.defaultStyle != null ? this.styles.getColor303Of(this.currentStyle, this.defaultStyle) : this.styles.getColor303(this.currentStyle);
            if (color30 != null) {
                stringBuffer.append('&');
                stringBuffer.append('K');
                stringBuffer.append(ColorMapReader.colorToHexOrAuto(color30));
            }
        }
        appendStyleFlags(stringBuffer);
    }

    private void appendStyleFlags(StringBuffer stringBuffer) {
        // Underline 2 writes &U and underline 3 writes &E; any nonzero strike attribute writes &S.
        int attr301 = this.currentStyle != null ? this.styles.getUnderlineType(this.currentStyle) : 0;
        if (attr301 == 2) {
            stringBuffer.append('&');
            stringBuffer.append('U');
        } else if (attr301 == 3) {
            stringBuffer.append('&');
            stringBuffer.append('E');
        }
        int attr298 = this.currentStyle != null ? this.styles.getAttr298(this.currentStyle) : 0;
        if (attr298 != 0) {
            stringBuffer.append('&');
            stringBuffer.append('S');
        }
        int attr297 = this.currentStyle != null ? this.styles.getAttr297(this.currentStyle) : 0;
        // &X and &Y toggle, so they are written only when the state changes
        if ((attr297 == 1 && this.prevDecoration != 1) || (attr297 == 0 && this.prevDecoration == 1)) {
            stringBuffer.append('&');
            stringBuffer.append('X');
        } else if ((attr297 == 2 && this.prevDecoration != 2) || (attr297 == 0 && this.prevDecoration == 2)) {
            stringBuffer.append('&');
            stringBuffer.append('Y');
        }
        this.prevDecoration = attr297;
    }

    private boolean seenBefore(String str) {
        // Returns true when str is already cached; otherwise it caches str only while some section
        // is at a line start, and returns false.
        if (this.cachedFonts == null) {
            this.cachedFonts = new Vector();
        }
        int size = this.cachedFonts.size();
        for (int i = 0; i < size; i++) {
            if (str.equals(this.cachedFonts.get(i))) {
                return true;
            }
        }
        if (this.leftLineStart || this.centerLineStart || this.rightLineStart) {
            this.cachedFonts.add(str);
        }
        return false;
    }

    private boolean hasHighChar(char[] cArr) {
        // True when any character is above 'y'.
        for (int length = cArr.length - 1; length >= 0; length--) {
            if (cArr[length] > 'y') {
                return true;
            }
        }
        return false;
    }

    private void appendFieldCode(int row, int count, String str, StringBuffer stringBuffer) {
        boolean appendToken;
        // A piece that starts with "{" and ends with "|}" holds a whole field and writes nothing.
        // Otherwise the field's pieces in later columns are consumed, advancing the shared
        // columnIndex so that buildText resumes after them; depth counts nested opening pieces,
        // and the matching "}" ends the field.
        if (str.startsWith("{") && str.endsWith("|}")) {
            return;
        }
        int depth = 1;
        if ("{".equals(str)) {
            // A bare "{" means the field code sits in the next column.
            this.columnIndex++;
            appendToken = appendToken(((TextLeaf) this.sheet.getAt(row, this.columnIndex)).getText(), stringBuffer);
        } else {
            appendToken = appendToken(str, stringBuffer);
        }
        while (this.columnIndex + 1 < count) {
            this.columnIndex++;
            String text = ((TextLeaf) this.sheet.getAt(row, this.columnIndex)).getText();
            if (text.startsWith("{")) {
                depth++;
            } else if ("|".equals(text) && depth > 0) {
                // separator inside a field is skipped
            } else if (!"}".equals(text)) {
                // A piece starting "}{" begins another part and is converted again. Literal pieces
                // are written only when the field was not turned into a code, so an unrecognized
                // field keeps its visible text.
                if (text.startsWith("}") && text.charAt(1) == '{') {
                    appendToken = appendToken(text, stringBuffer);
                } else if (!appendToken) {
                    stringBuffer.append(text);
                }
            } else if (--depth == 0) {
                return;
            }
        }
    }

    private boolean appendToken(String str, StringBuffer stringBuffer) {
        String substring;
        // Strips a leading "{" or "}{" and cuts at the first "|" past index 0, so "{X|Y" looks up
        // "X". Recognized field types append one ampersand code and return true; all others append
        // nothing and return false.
        if (str.startsWith("{")) {
            String substring2 = str.substring(1);
            int indexOf = substring2.indexOf("|");
            substring = indexOf > 0 ? substring2.substring(0, indexOf) : substring2;
        } else if (str.startsWith("}") && str.charAt(1) == '{') {
            String substring3 = str.substring(2);
            int indexOf2 = substring3.indexOf("|");
            substring = indexOf2 > 0 ? substring3.substring(0, indexOf2) : substring3;
        } else {
            substring = str;
        }
        switch (FieldCodeUtil.getFieldType(substring)) {
            case 46:
                stringBuffer.append('&');
                stringBuffer.append('Z');
                return true;
            case 49:
                stringBuffer.append('&');
                stringBuffer.append('A');
                return true;
            case 55:
                stringBuffer.append('&');
                stringBuffer.append('P');
                // For these types, the text between the first and last quote is appended after the
                // code when extractFontName finds one.
                String extractFontName = extractFontName(substring);
                if (extractFontName != null) {
                    stringBuffer.append(extractFontName);
                }
                return true;
            case 58:
            case 98:
                stringBuffer.append('&');
                stringBuffer.append('N');
                String extractFontName2 = extractFontName(substring);
                if (extractFontName2 != null) {
                    stringBuffer.append(extractFontName2);
                }
                return true;
            case 75:
            case 76:
                stringBuffer.append('&');
                stringBuffer.append('D');
                return true;
            case 80:
                stringBuffer.append('&');
                stringBuffer.append('T');
                return true;
            case 91:
                stringBuffer.append('&');
                stringBuffer.append('F');
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns the image slot for the given section: header or footer, then
     * the part selected by the current mode.
     */
    private int getAlignmentCode(boolean z, int part) {
        // Mode 1 uses slots 0-5, mode 0 uses 6-11 and mode 2 uses 12-17, three header slots then
        // three footer slots; for example, a footer in mode 0 at right gives 11. Unknown modes or
        // parts give 0.
        int slot = 0;
        if (part == 0) {
            if (this.mode == 1) {
                slot = z ? 0 : 3;
            } else if (this.mode == 0) {
                slot = z ? 6 : 9;
            } else if (this.mode == 2) {
                slot = z ? 12 : 15;
            }
        } else if (part == 1) {
            if (this.mode == 1) {
                slot = z ? 1 : 4;
            } else if (this.mode == 0) {
                slot = z ? 7 : 10;
            } else if (this.mode == 2) {
                slot = z ? 13 : 16;
            }
        } else if (part == 2) {
            if (this.mode == 1) {
                slot = z ? 2 : 5;
            } else if (this.mode == 0) {
                slot = z ? 8 : 11;
            } else if (this.mode == 2) {
                slot = z ? 14 : 17;
            }
        }
        return slot;
    }

    private String extractFontName(String str) {
        // Returns the text between the first and last double quote, or null unless both "\s" and a
        // quote occur past index 0; for example, X \s "ab" gives ab.
        int indexOf = str.indexOf("\"");
        if (str.indexOf("\\s") <= 0 || indexOf <= 0) {
            return null;
        }
        return str.substring(indexOf + 1, str.lastIndexOf("\""));
    }

    public ISolidObject[] takeImages() {
        // Returns the array itself while any picture is stored; otherwise it drops the array so
        // that the next build allocates a new one.
        if (this.hasImages) {
            return this.images;
        }
        this.images = null;
        return null;
    }

    public void clearImages(boolean z) {
        // true clears slots 0-2 and false clears slots 3-5; hasImages becomes false only when the
        // other three slots are empty too.
        if (!this.hasImages) {
            return;
        }
        if (z) {
            this.images[0] = null;
            this.images[1] = null;
            this.images[2] = null;
            if (this.images[3] == null && this.images[4] == null && this.images[5] == null) {
                this.hasImages = false;
                return;
            }
            return;
        }
        this.images[3] = null;
        this.images[4] = null;
        this.images[5] = null;
        if (this.images[0] == null && this.images[1] == null && this.images[2] == null) {
            this.hasImages = false;
        }
    }

    public void setOptions(CellStyle2 cellStyle2) {
        this.options = cellStyle2;
    }

    private boolean matchesOptions() {
        // Compares name, style, size, underline, the strike bit and script with the options; the
        // option size is capped at 409 and multiplied by 20, so an option size of 11 is compared
        // with 220.
        return this.styles.getFontName(this.currentStyle).equals(this.options.fontName) && this.styles.getAttr306Value(this.currentStyle) == this.options.fontStyle && ((int) this.styles.getFontSize(this.currentStyle)) == ((int) (20.0f * (this.options.fontSize <= 409.0f ? this.options.fontSize : 409.0f))) && this.styles.getUnderlineType(this.currentStyle) == this.options.underline && ((this.styles.getAttr298(this.currentStyle) & 1) != 0) == this.options.strikeout && this.styles.getAttr297(this.currentStyle) == this.options.script;
    }

    public boolean hasImages() {
        return this.hasImages;
    }

    public void release() {
        // Drops every reference the builder holds.
        this.sheet = null;
        this.book = null;
        this.leftSection = null;
        this.centerSection = null;
        this.rightSection = null;
        this.styles = null;
        this.currentStyle = null;
        this.defaultStyle = null;
        this.images = null;
        this.imageMarker = null;
        this.options = null;
        if (this.cachedFonts != null) {
            this.cachedFonts.clear();
            this.cachedFonts = null;
        }
    }
}
