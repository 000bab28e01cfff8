/*
 * Holds one tracked edit of a cell range: an operation name, two cell values, two display texts
 * for those values, the start and end ranges, a user name, font strings and a few flags and
 * indexes. The full-field constructors take every field directly. The edit-recording constructors
 * format both values into text with formatValue and pick the name from the view's context. Getters
 * from several door and sheet interfaces expose the fields, and getKey and getTextFor turn the
 * ranges into reference text. getBytes writes the persistent fields as one byte array, and clone
 * deep-copies the ranges and values.
 */
package app.names;

import game.commonkit.SheetUtils;
import emo.doors.Anchored;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.doors.PairHandler;
import emo.interfaces.spreadsheet.SheetInfo;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import app.attrs.RowSpanElement;
import app.storage.BinaryCodec;
import app.storage.ByteWriter;
import app.chart.data.ChartObject;
import app.dalsavia.RecordStream;
import app.format2.CellStyle2;
import app.format2.PictureObject;
import app.layout.BorderMatcher;
import app.layout.CellRangeUtil;
import app.media.MediaObject;
import app.numfmt.ArgSeparator;
import app.numfmt.FormatHelper;
import app.numfmt.FormatResult;
import app.numfmt.NumberFormatter;
import app.sheet.edit2.TrackChanges;
import app.sheet.fill.RangeHighlighter;
import formula.eval.FormulaFormatter;
import app.view.control.ControlEditor;

import java.io.IOException;
import java.util.Vector;

public class CellRangeObject implements DoorsObject, Anchored, Disposable, PairHandler, SheetInfo {
    private String fontName;
    private String sheetName;
    private String fontStyle;
    private String operation;
    private String leftText;
    private String rightText;
    private String remark;
    private CellRange startRange;
    private CellRange endRange;
    private Object value1;
    private Object value2;
    private boolean selected;
    private boolean locked;
    private boolean printable;
    /**
     * Both indexes stay at -1 when the no-argument constructor is used; elsewhere they hold a
     * sheet index and a second index that accept can rewrite.
     */
    private int startIndex = -1;
    private int endIndex = -1;
    private int typeCode;
    /**
     * Stays -1 unless loadStyleIndex finds the attribute or setStyleIndex is called; getBytes
     * stores it in a single byte.
     */
    private int styleIndex = -1;
    /**
     * LIFO of texts pushed by setName and popped by getSuffix; it is never serialized and is not
     * replaced by clone.
     */
    private transient Vector stack = new Vector();
    private transient SpreadsheetView sheet;
    private transient AppContext2 context;
    /**
     * 1 when the view's entry 30 was an active RangeHighlighter at construction, otherwise 0;
     * getIndex returns it.
     */
    private transient int flag;

    public CellRangeObject() {
    }

    public void setContext(AppContext2 ctx) {
        this.context = ctx;
    }

    /**
     * Stores every field as given, with no formatting of values into text; context must be
     * non-null because loadStyleIndex falls back to the active view when no sheet is set.
     */
    public CellRangeObject(int rowIndex, int colIndex, int type, boolean outline, boolean outline2, boolean state,
                           String fontFam, String fontStyle, String sheetName, String operation, String leftLabel,
                           String rightLabel, String comment, CellRange range1, CellRange range2, Object extraValue, Object dataValue, AppContext2 appContext) {
        this.startIndex = rowIndex;
        this.endIndex = colIndex;
        this.typeCode = type;
        this.selected = outline;
        this.locked = outline2;
        this.printable = state;
        this.fontName = fontFam;
        this.fontStyle = fontStyle;
        this.sheetName = sheetName;
        this.operation = operation;
        this.leftText = leftLabel;
        this.rightText = rightLabel;
        this.remark = comment;
        this.startRange = range1;
        this.endRange = range2;
        // SheetStorage values are kept as the same reference, and every other value goes through
        // CellRangeUtil.toCopyableValue.
        this.value1 = extraValue instanceof SheetStorage ? extraValue : CellRangeUtil.toCopyableValue(extraValue);
        this.value2 = dataValue instanceof SheetStorage ? dataValue : CellRangeUtil.toCopyableValue(dataValue);
        this.context = appContext;
        this.loadStyleIndex();
    }

    /**
     * Same as the constructor above, but takes the context from the view's document and keeps the
     * view, so loadStyleIndex reads from this view.
     */
    public CellRangeObject(int rowIndex, int colIndex, int type, boolean outline, boolean outline2, boolean state,
                           String fontFam, String fontStyle, String sheetName, String operation, String leftLabel,
                           String rightLabel, String comment, CellRange range1, CellRange range2, Object extraValue, Object dataValue, SpreadsheetView sheetView) {
        this.sheet = sheetView;
        this.startIndex = rowIndex;
        this.endIndex = colIndex;
        this.typeCode = type;
        this.selected = outline;
        this.locked = outline2;
        this.printable = state;
        this.fontName = fontFam;
        this.fontStyle = fontStyle;
        this.sheetName = sheetName;
        this.operation = operation;
        this.leftText = leftLabel;
        this.rightText = rightLabel;
        this.remark = comment;
        this.startRange = range1;
        this.endRange = range2;
        this.value1 = extraValue instanceof SheetStorage ? extraValue : CellRangeUtil.toCopyableValue(extraValue);
        this.value2 = dataValue instanceof SheetStorage ? dataValue : CellRangeUtil.toCopyableValue(dataValue);
        this.context = sheetView.getDocument().getContext();
        this.loadStyleIndex();
    }


    /**
     * Records an edit of one cell: the second value lands in value1 and leftText, the first in
     * value2 and rightText, so getExtra describes val2 and getData describes val1.
     */
    public CellRangeObject(String op, int sheetIndex, Object val1, Object val2, int row,
                           int column, SpreadsheetView sheetView) {
        this.context = sheetView.getDocument().getContext();
        this.operation = op;
        this.startIndex = sheetIndex;
        this.value1 = val2 instanceof SheetStorage ? val2 : CellRangeUtil.toCopyableValue(val2);
        this.value2 = val1 instanceof SheetStorage ? val1 : CellRangeUtil.toCopyableValue(val1);
        // A single cell is stored as a range whose start and end are both (row, column); no end
        // range is kept.
        this.startRange = new CellRange(row, column, row, column);
        this.endRange = null;
        this.fontName = TrackChanges.getFontName();
        this.fontStyle = TrackChanges.getFontStyle();
        // The name comes from the context's display name when entry 30 is an active
        // RangeHighlighter, otherwise from the options' user name.
        RangeHighlighter h = (RangeHighlighter) sheetView.findEntry(30);
        boolean bool = h != null && h.isActive();
        this.sheetName = bool ? this.context.getDisplayName() : this.context.getOptions().getUserName();
        // sheet and operation must be set before formatValue, which reads operation first and
        // then, for SheetStorage values, uses sheet and startRange.
        this.sheet = sheetView;
        this.leftText = this.formatValue(val2);
        if (val2 instanceof String) {
            // The style is read from the sheet at sheetIndex, not from the active sheet, so the
            // quote check matches the edited cell.
            CellStyle2 style = sheetView.getSheetByIndex(sheetIndex).getCellStyle(row, column);
            // keep the leading quote of text entered as a literal
            if (style != null && style.quotePrefix) {
                this.leftText = "'".concat((String) val2);
            }
        }
        this.rightText = this.formatValue(val1);
        this.flag = bool ? 1 : 0;
        this.loadStyleIndex();
    }

    /**
     * Records an edit between two ranges. rightVal becomes value1 and leftText, and leftVal
     * becomes value2 and rightText; sheet, operation and startRange are set before formatting.
     */
    public CellRangeObject(String str, int row, Object leftVal, Object rightVal, CellRange left,
                           CellRange right, SpreadsheetView sheetView) {
        this.sheet = sheetView;
        this.context = sheetView.getDocument().getContext();
        this.operation = str;
        this.startIndex = row;
        this.value1 = rightVal instanceof SheetStorage ? rightVal : CellRangeUtil.toCopyableValue(rightVal);
        this.value2 = leftVal instanceof SheetStorage ? leftVal : CellRangeUtil.toCopyableValue(leftVal);
        this.startRange = left;
        this.endRange = right;
        this.fontName = TrackChanges.getFontName();
        this.fontStyle = TrackChanges.getFontStyle();
        RangeHighlighter highlighterOp = (RangeHighlighter) sheetView.findEntry(30);
        boolean hasHighlight = highlighterOp != null && highlighterOp.isActive();
        this.sheetName = hasHighlight ? this.context.getDisplayName() : this.context.getOptions().getUserName();
        this.leftText = this.formatValue(rightVal);
        this.rightText = this.formatValue(leftVal);
        this.flag = hasHighlight ? 1 : 0;
        this.loadStyleIndex();
    }

    /**
     * Like the constructor above, but it also keeps a second index b in endIndex.
     */
    public CellRangeObject(String op, int a, int b, Object obj1, Object obj2, CellRange r1,
                           CellRange r2, SpreadsheetView sheetView) {
        this.sheet = sheetView;
        this.context = sheetView.getDocument().getContext();
        this.operation = op;
        this.startIndex = a;
        this.endIndex = b;
        this.value1 = obj2 instanceof SheetStorage ? obj2 : CellRangeUtil.toCopyableValue(obj2);
        this.value2 = obj1 instanceof SheetStorage ? obj1 : CellRangeUtil.toCopyableValue(obj1);
        this.startRange = r1;
        this.endRange = r2;
        RangeHighlighter highlighterOp = (RangeHighlighter) sheetView.findEntry(30);
        boolean hasHighlight = highlighterOp != null && highlighterOp.isActive();
        this.sheetName = hasHighlight ? this.context.getDisplayName() : this.context.getOptions().getUserName();
        this.fontName = TrackChanges.getFontName();
        this.fontStyle = TrackChanges.getFontStyle();
        this.leftText = this.formatValue(obj2);
        this.rightText = this.formatValue(obj1);
        this.flag = hasHighlight ? 1 : 0;
        this.loadStyleIndex();
    }

    /**
     * Reads the style index from attribute (0, 1, 15) of the kept view, or of the workspace's
     * active view when none is kept. That attribute is cast to int[] and element 2 is taken. If
     * the attribute is null the field keeps its current value, -1 after construction.
     */
    private void loadStyleIndex() {
        SpreadsheetView view = this.sheet;
        if (view == null) {
            view = this.context.getApplication().getWorkspace().getActiveView();
        }

        Object info = view.getAttr(0, 1, 15);
        if (info == null) {
            return;
        }
        this.styleIndex = ((int[]) info)[2];
    }

    @Override
    public Object getData() {
        return this.value2;
    }

    @Override
    public Object getExtra() {
        return this.value1;
    }

    @Override
    public String getName() {
        return this.leftText;
    }

    @Override
    public String getTitle() {
        return this.rightText;
    }

    /**
     * getComment and getFormula return fontName and fontStyle, which the edit-recording
     * constructors fill from TrackChanges.
     */
    @Override
    public String getComment() {
        return this.fontName;
    }

    @Override
    public String getFormula() {
        return this.fontStyle;
    }

    @Override
    public String getUnit() {
        return this.sheetName;
    }

    @Override
    public String getPrefix() {
        return this.operation;
    }

    // pops the last pushed text, "0" when nothing is left
    @Override
    public String getSuffix() {
        if (this.stack.size() >= 1) {
            String text = (String) this.stack.get(this.stack.size() - 1);
            this.stack.remove(this.stack.size() - 1);
            return text;
        }
        return "0";
    }

    /**
     * Pushes onto the stack that getSuffix pops. Two calls with "a" and then "b" make the next two
     * getSuffix calls return "b", then "a", and then "0".
     */
    @Override
    public void setName(String s) {
        this.stack.add(s);
    }

    @Override
    public int getRowCount() {
        return this.startIndex;
    }

    @Override
    public void setRowCount(int value) {
        this.startIndex = value;
    }

    @Override
    public int getColumnCount() {
        return this.endIndex;
    }

    @Override
    public CellRange getDoorRange() {
        return this.startRange;
    }

    @Override
    public void setDoorRange(CellRange range) {
        this.startRange = range;
    }

    @Override
    public CellRange getDoorOwner() {
        return this.endRange;
    }

    /**
     * isLocked and setLocked use selected, while isHidden and setHidden use locked; getBytes
     * writes selected at byte 12 and locked at byte 13.
     */
    @Override
    public boolean isLocked() {
        return this.selected;
    }

    @Override
    public void setLocked(boolean flag) {
        this.selected = flag;
    }

    @Override
    public void setVisible(boolean flag) {
        this.printable = flag;
    }

    @Override
    public boolean isVisible() {
        return this.printable;
    }

    @Override
    public void setHidden(boolean flag) {
        this.locked = flag;
    }

    @Override
    public boolean isHidden() {
        return this.locked;
    }

    /**
     * The order value is typeCode, which isSameType compares and getBytes writes at offset 8.
     */
    @Override
    public void setOrder(int i) {
        this.typeCode = i;
    }

    @Override
    public int getOrder() {
        return this.typeCode;
    }

    @Override
    public void setDescription(String text) {
        this.remark = text;
    }

    @Override
    public String getDescription() {
        return this.remark;
    }

    /**
     * Builds the reference text for the edit. Row and column insert or delete operations show only
     * the start range, and a move shows start and end joined by ArgSeparator's separator. Other
     * operations append the end range only when it is non-null. A move with a null end range still
     * gets the separator, followed by getTextFor's error marker.
     */
    @Override
    public String getKey() {
        String empty = "";
        String result;
        if (!this.operation.equals("插入行") && !this.operation.equals("删除行") && !this.operation.equals("插入列")
                && !this.operation.equals("删除列")) {
            if (this.operation.equals("移动范围")) {
                String str2 = this.getTextFor(this.startRange);
                result = new StringBuilder(String.valueOf(str2)).append(ArgSeparator.getSeparator()).toString();
                result = result.concat(this.getTextFor(this.endRange));
            } else {
                result = this.getTextFor(this.startRange);
                if (this.endRange != null) {
                    result = new StringBuilder(String.valueOf(result)).append(ArgSeparator.getSeparator()).toString();
                    result = result.concat(this.getTextFor(this.endRange));
                }
            }
        } else {
            result = this.getTextFor(this.startRange);
        }
        return result;
    }

    /**
     * Formats a range according to the current operation. For row operations it gives the stored
     * row numbers: rows 3 to 5 give "3:5". Column operations give formatted column references
     * joined by ':'. Any other operation gives one cell reference when start equals end, otherwise
     * start:end through TrackChanges.formatCellRef.
     */
    @Override
    public String getTextFor(CellRange range) {
        StringBuffer out = new StringBuffer();
        int row1 = 0, col1 = 0, row2 = 0, col2 = 0;

        if (range != null) {
            row1 = range.getStartRow();
            row2 = range.getEndRow();
            col1 = range.getStartColumn();
            col2 = range.getEndColumn();
        }

        String mode = this.operation;
        if (mode.equals("插入行") || mode.equals("删除行")) {
            if (range != null) {
                out.append(row1);
                out.append(':');
                out.append(row2);
            } else {
                // A null range, for example after dispose, yields an error marker instead of
                // throwing.
                out.append("#REF!");
            }
            return out.toString();

        } else if (mode.equals("插入列") || mode.equals("删除列")) {
            if (range != null) {
                out.append(TrackChanges.formatColRef(this.context, col1));
                out.append(':');
                out.append(TrackChanges.formatColRef(this.context, col2));
            } else {
                out.append("#REF");
            }
            return out.toString();

        } else if (range != null) {
            // A range covering one cell, such as (2,4)-(2,4), yields a single reference with no
            // colon.
            if (row1 == row2 && col1 == col2) {
                return TrackChanges.formatCellRef(this.context, row1, col1);
            }
            String start = TrackChanges.formatCellRef(this.context, row1, col1);
            return start.concat(":").concat(TrackChanges.formatCellRef(this.context, row2, col2));
        }

        return "#REF!";
    }

    /**
     * Turns a value into display text. The structural operations (row and column insert or delete,
     * and move) always give an empty string. For other operations the type checks run in order,
     * and the first match decides the text.
     */
    private String formatValue(Object obj) {
        String out = "";
        if (this.operation.equals("插入行") || this.operation.equals("删除行") || this.operation.equals("插入列")
                || this.operation.equals("删除列") || this.operation.equals("移动范围")) {
            return out;
        }

        // Both null and the empty string map to the same placeholder text.
        if (obj == null || (obj instanceof String && ((String) obj).length() == 0)) {
            return "<空白>";
        }

        if (obj instanceof MediaObject) {
            return ((MediaObject) obj).getFilePath();
        }

        if (obj instanceof PictureObject) {
            return ((PictureObject) obj).resolveImagePath();
        }

        if (obj instanceof RowSpanElement) {
            return SheetUtils.getTrimmedText((RowSpanElement) obj);
        }

        if (obj instanceof ChartObject) {
            return "图表";
        }

        if (obj instanceof ControlEditor) {
            return ((ControlEditor) obj).getLabel();
        }

        // Formula storage is rendered against the start cell of startRange on the sheet at
        // startIndex, so sheet and startRange must be set before this runs.
        if (obj instanceof SheetStorage) {
            CellRange range = this.startRange;
            int row = range.getStartRow();
            int col = range.getStartColumn();
            int sheetIdx = this.startIndex;
            return FormulaFormatter.toText((SheetStorage) obj, this.sheet.getSheetByIndex(sheetIdx), row, col);
        }

        // Only the cell-revision operation formats Long, Double and Integer values through the
        // cell's number format; other numbers fall through to toString.
        if (this.operation.equals("修订单元格")) {
            if (obj instanceof Long || obj instanceof Double || obj instanceof Integer) {
                return this.formatNumber(obj);
            }
            if (obj instanceof RowSpanElement) {
                return SheetUtils.getTrimmedText((RowSpanElement) obj);
            }
        }

        return obj.toString();
    }


    /**
     * Formats a number with the style of the start cell in the view's active sheet, so it needs
     * sheet and startRange to be non-null.
     */
    private String formatNumber(Object val) {
        CellRange range = this.startRange;
        int row = range.getStartRow();
        int col = range.getStartColumn();

        SpreadsheetView view = this.sheet;
        CellStyle2 style = view.getActiveSheet().getCellStyle(row, col);

        String fmt = null;
        int catCode = 0;
        // The local kind code is 0 for Long, 1 for Double and stays 3 otherwise, for example
        // Integer; 3 also turns off the blanking check below.
        int typeCode = 3;

        if (style != null) {
            catCode = style.formatType;
            fmt = style.formatCode;
        }

        if (val instanceof Long) {
            typeCode = 0;
        } else if (val instanceof Double) {
            typeCode = 1;
        }

        // With no style the code falls back to "General", and catCode stays 0.
        if (fmt == null) {
            fmt = "General";
        }

        // "d" is only rewritten when a style exists; without a style fmt is already "General"
        // here.
        if (style != null && "d".equals(fmt)) {
            fmt = "yyyy/m/d";
        }

        // Compatibility mode is read from the options for this view's document and passed as the
        // last argument; 5000 is passed through unchanged.
        boolean flag = this.context.getOptions().isCompatMode(this.sheet.getDocument());
        FormatResult result = NumberFormatter.format(
                typeCode,
                val,
                catCode,
                fmt,
                FormatHelper.getFormatContext(this.sheet.getActiveSheet(), style),
                FormatHelper.getFormatOptions(style),
                5000,
                flag
        );

        // Example: a Long in a cell whose formatType is 4 that formats to "####" returns a single
        // space. The same text for an Integer (kind 3) is returned as is.
        if (result != null) {
            String out = result.getText();
            // numbers that do not fit in these formats render as '#', show a blank instead
            if (style != null && (style.formatType == 5 || style.formatType == 4)
                    && typeCode != 3 && out.indexOf("#") != -1) {
                return " ";
            }
            return out;
        }

        // A null FormatResult gives an empty string.
        return "";
    }

    public void setStyleIndex(int index) {
        this.styleIndex = index;
    }

    public int getStyleIndex() {
        return this.styleIndex;
    }

    /**
     * Drops the ranges and values. Afterwards getTextFor and getKey give the error marker, and
     * getBytes writes no range bytes.
     */
    @Override
    public void dispose() {
        this.startRange = null;
        this.endRange = null;
        this.value1 = null;
        this.value2 = null;
    }

    /**
     * Rewrites at most one index from x to y, and startIndex is checked first. With both indexes
     * at 2, accept(..., 2, 5) changes only startIndex to 5.
     */
    @Override
    public void accept(SpreadsheetView from, SpreadsheetView to, int x, int y) {
        if (this.startIndex == x)
            this.startIndex = y;
        else if (this.endIndex == x)
            this.endIndex = y;
    }

    /**
     * Two records count as the same type when this typeCode equals the other's order value.
     */
    public boolean isSameType(SheetInfo info) {
        if (this.typeCode == info.getOrder()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * super.clone copies fields shallowly, so the strings, view, context, flag and the stack
     * Vector are shared with the original. Only the two ranges and two values are replaced with
     * SheetUtils.deepCopy results.
     */
    @Override
    public Object clone() {
        try {
            CellRangeObject out = (CellRangeObject) super.clone();
            out.startRange = (CellRange) SheetUtils.deepCopy(this.startRange);
            out.endRange = (CellRange) SheetUtils.deepCopy(this.endRange);
            out.value1 = SheetUtils.deepCopy(this.value1);
            out.value2 = SheetUtils.deepCopy(this.value2);
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Ignores every argument and returns a plain clone.
     */
    @Override
    public DoorsObject clone(DoorData data1, int x, DoorData data2, int y, int z) {
        return (DoorsObject) this.clone();
    }

    /**
     * Both type getters return the same constant.
     */
    @Override
    public int getDoorsObjectType() {
        return 3145728;
    }

    @Override
    public int getInternalType() {
        return 3145728;
    }

    @Override
    public void adjustAfterOpen(DoorData data, int a, int b) {
    }

    @Override
    public void adjustBeforeSave(DoorData data, int a, int b) {
    }

    @Override
    public void apply(DoorData data, int a, int b) {
    }

    @Override
    public long getLongValue(int i) {
        return 0;
    }

    /**
     * Returns the highlight flag set by the edit-recording constructors; it is 0 for the others.
     */
    @Override
    public int getIndex() {
        return this.flag;
    }

    @Override
    public void blend(DoorData data1, int a, DoorData data2, int b, int c, int d) {
    }

    /**
     * Both segment writers do nothing and return -1; getBytes is the only serializer here.
     */
    @Override
    public long writeSegment(RecordStream stream, long a, DoorData data, int b, int c) throws IOException {
        return -1;
    }

    @Override
    public long writeSegmentHeader(RecordStream stream, DoorData data, int a, int b) throws IOException {
        return -1;
    }

    /**
     * Builds a byte array that starts with a 16-byte fixed header. Then, in a fixed order, come
     * the seven strings, the two ranges and the two encoded values. Nothing is written for a null
     * field, so the length and content depend on which fields are set. The stack, view, context
     * and flag are not written.
     */
    @Override
    public byte[] getBytes(DoorData data, int a) {
        // Header layout: ints at offsets 0, 4 and 8 for startIndex, endIndex and typeCode; bytes
        // 12 to 14 hold the three booleans as 0 or 1; byte 15 holds styleIndex.
        byte[] fixedBytes = new byte[16];
        BinaryCodec.writeInt(fixedBytes, 0, this.startIndex);
        BinaryCodec.writeInt(fixedBytes, 4, this.endIndex);
        BinaryCodec.writeInt(fixedBytes, 8, this.typeCode);
        BinaryCodec.writeByte(fixedBytes, 15, this.styleIndex);
        fixedBytes[12] = (byte) (this.selected ? 1 : 0);
        fixedBytes[13] = (byte) (this.locked ? 1 : 0);
        fixedBytes[14] = (byte) (this.printable ? 1 : 0);

        ByteWriter writer = new ByteWriter();
        writer.write(fixedBytes);

        // String order is fontName, fontStyle, sheetName, operation, leftText, rightText and then
        // remark.
        if (this.fontName != null) {
            writer.write(BinaryCodec.encodeString(this.fontName));
        }
        if (this.fontStyle != null) {
            writer.write(BinaryCodec.encodeString(this.fontStyle));
        }
        if (this.sheetName != null) {
            writer.write(BinaryCodec.encodeString(this.sheetName));
        }
        if (this.operation != null) {
            writer.write(BinaryCodec.encodeString(this.operation));
        }
        if (this.leftText != null) {
            writer.write(BinaryCodec.encodeString(this.leftText));
        }
        if (this.rightText != null) {
            writer.write(BinaryCodec.encodeString(this.rightText));
        }
        if (this.remark != null) {
            writer.write(BinaryCodec.encodeString(this.remark));
        }
        // Each range writes its own bytes using the same data and index arguments as this call.
        if (this.startRange != null) {
            writer.write(this.startRange.getBytes(data, a));
        }
        if (this.endRange != null) {
            writer.write(this.endRange.getBytes(data, a));
        }

        // The values are encoded by BorderMatcher.encode; a null result adds nothing for that
        // value.
        byte[] valBytes1 = BorderMatcher.encode(data, this.value1, a);
        if (valBytes1 != null) {
            writer.write(valBytes1);
        }

        byte[] valBytes2 = BorderMatcher.encode(data, this.value2, a);
        if (valBytes2 != null) {
            writer.write(valBytes2);
        }

        return writer.toByteArray();
    }

    /**
     * Returns a fixed -10000; setTimestamp ignores its argument.
     */
    @Override
    public long getSentinel() {
        return -10000L;
    }

    @Override
    public void setTimestamp(long l) {
    }

    /**
     * These remaining interface methods keep no state: they return fixed values (-1 or 0) or have
     * empty bodies.
     */
    @Override
    public long getCountOf(int a, int b, int c, int d, long l) {
        return -1;
    }

    @Override
    public void adjustAfterSave(DoorData data, int a, int b) {
    }

    @Override
    public int getAttrType() {
        return 0;
    }

    @Override
    public int getLevel() {
        return 0;
    }
}
