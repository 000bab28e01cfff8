package app.sort;

import app.hyperlink.dialog.BorderState;
import app.attrs.RowSpanElement;
import app.doc.shape.BorderUtil;
import app.fields.CharInfo;
import app.doc.util.TextEditor;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.doc.model.DocumentModel;
import app.attrs.TextLeaf;
import app.doc.model.TextRun;
import app.border2.BorderResolver;
import app.border2.TableHelper;
import app.text.run.FlagUtil;
import app.editor.input.CaretPainter;
import app.wp.input.PositionUtil;
import app.style2.AttrStyleManager;
import app.style2.CellLookup;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.fields.FieldManager;
import app.hyperlink.LinkController;
import app.barcode.ShapeLayoutUtil;
import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import emo.system.MessageBox;

import java.util.ArrayList;

public class TextWrapper {
    private static final char TAB_CHAR = '\t';
    private static final char COMMA_CHAR = ',';
    private static final char SPACE_CHAR = ' ';
    private static final char IDEOGRAPHIC_SPACE = 12288;
    // Each collected paragraph takes four slots: raw text, text with marker chars,
    // marker ranges and excluded ranges.
    public static final int ENTRY_SIZE = 4;

    public static boolean isSimpleCell(TextEditor editor) {
        if (editor.getState().selectionType != 1) {
            return false;
        }
        long[] range = editor.getCurrentSelectionInfo();
        if (range[0] > 1) {
            return false;
        }
        long role = TextEditUtil.getTypeBits(range[2]);
        boolean notEmpty = role == 3458764513820540928L || role == 4611686018427387904L;
        if (notEmpty) {
            return false;
        }
        boolean hasSpan = range[2] >= 5764607523034234880L;
        DocumentModel model = editor.getDocument();
        if (hasSpan) {
            ISolidObject element = BorderUtil.getObjectAt(model, range[2]);
            if (element != null) {
                int elemType = element.getObjectType();
                if (elemType == 23) {
                    return false;
                }
            }
        }
        return true;
    }

    public static ArrayList wrapCell(TextEditor editor, ShapeNode node) {
        return wrapRange(editor, editor.getSelectionStart(), editor.getSelectionEnd(), node);
    }

    public static ArrayList wrapRange(TextEditor editor, long from, long to, ShapeNode node) {
        Long savedStart = null;
        Long savedEnd = null;
        DocumentModel model = editor.getDocument();
        long start = from;
        long end = to;
        Boolean isCollapsed = Boolean.FALSE;
        if (start == end) {
            editor.prepareSelection();
            isCollapsed = Boolean.TRUE;
            savedStart = end;
            if (node != null) {
                CaretPainter painter = (CaretPainter) editor.getCaret();
                painter.clearSelection();
                start = node.getStartOffset();
                painter.moveCaret(start, false, false, false, false);
                end = node.getEndOffset() - 0b10;
                painter.moveDot(end);
            } else {
                editor.getActions().selectAround(editor, start);
                start = editor.getSelectionStart();
                end = editor.getSelectionEnd();
            }
        } else {
            long orig1 = start;
            long orig2 = end;
            ShapeNode outer = null;
            if (node == null) {
                outer = TableHelper.findTopTable(start, model);
            }
            if (outer != null) {
                start = outer.getStartOffset();
            } else {
                TextRun run = model.getElementAt(start);
                long paraStart = run.getStartOffset(model);
                if (paraStart != start) {
                    start = paraStart;
                }
            }
            TextRun lastRun = model.getElementAt(end);
            long paraEnd = lastRun.getStartOffset(model);
            long lookup = end;
            if (paraEnd == end) {
                lookup = lookup - 1;
            }
            if (node == null) {
                outer = TableHelper.findTopTable(lookup, model);
            } else {
                outer = null;
            }
            if (outer != null) {
                end = outer.getEndOffset();
            } else if (paraEnd < end) {
                long paraStop = lastRun.getEndOffset(model);
                if (paraStop != end) {
                    if (node != null && paraStop == node.getCellAtOffset(paraEnd, model).getEndOffset()) {
                        paraStop--;
                    }
                    end = paraStop;
                }
            }
            if (orig1 != start || orig2 != end) {
                savedStart = orig1;
                savedEnd = orig2;
                editor.getCaret().setBatchMode(true);
                editor.getCaret().setStart(start);
                editor.getCaret().setEnd(end);
                long newStart = editor.getSelectionStart();
                long newEnd = editor.getSelectionEnd();
                if (newStart != start || newEnd != end) {
                    editor.getCaret().setBatchMode(false);
                    ArrayList list = new ArrayList();
                    list.add(0, savedStart);
                    list.add(1, savedEnd);
                    MessageBox.show("w11272");
                    editor.getActions().restoreSelection(editor, list);
                    return null;
                }
                editor.getCaret().setBatchMode(false);
            }
        }
        boolean acrossPage = model.spansPages();
        boolean conflict = false;
        if (BorderResolver.enabled2 && acrossPage) {
            boolean overlap = BorderResolver.overlapsItems(model,
                    editor.getSelectionStart(), editor.getSelectionEnd());
            if (overlap) {
                int msg = MessageBox.show("q21048");
                if (msg == 2) {
                    return null;
                }
                conflict = true;
            }
        }
        ArrayList entries = new ArrayList();
        ArrayList errRange = collectCellText(model, start, end, entries, node);
        if (errRange == null) {
            ArrayList list = new ArrayList();
            list.add(0, savedStart);
            list.add(1, savedEnd);
            MessageBox.show("w11272");
            editor.getActions().restoreSelection(editor, list);
            return null;
        }
        SortSpec spec = new SortSpec();
        int col0 = editor.getState().getSortOptions().getKey1Column();
        int ordered;
        int col1 = 0;
        int col2 = 0;
        if (col0 < 1) {
            ordered = 1;
        } else {
            col1 = editor.getState().getSortOptions().getKey2Column();
            if (col1 < 1) {
                ordered = 1;
            } else {
                col2 = editor.getState().getSortOptions().getKey3Column();
                if (col2 < 1) {
                    ordered = 2;
                } else {
                    ordered = 3;
                }
            }
        }
        int[] cols = new int[ordered];
        int[] signs = new int[ordered];
        boolean[] orderFlags = new boolean[ordered];
        byte orderBits = editor.getState().getSortOptions().getOrderBits();
        if (col0 > -1) {
            cols[0] = col0;
            signs[0] = editor.getState().getSortOptions().getKey1Type();
            orderFlags[0] = !FlagUtil.isSet(orderBits, 0);
        }
        if (col1 > 0) {
            cols[1] = col1;
            signs[1] = editor.getState().getSortOptions().getKey2Type();
            orderFlags[1] = !FlagUtil.isSet(orderBits, 1);
        }
        if (col2 > 0) {
            cols[2] = col2;
            signs[2] = editor.getState().getSortOptions().getKey3Type();
            orderFlags[2] = !FlagUtil.isSet(orderBits, 2);
        }
        spec.setColumns(cols);
        spec.setTypes(signs);
        spec.setAscending(orderFlags);
        spec.setCaseSensitive(FlagUtil.isSet(editor.getState().getSortOptions().getOptionBits(), 0));
        spec.setHasHeader(false);
        char delimiter = editor.getState().getSortOptions().getSeparator();
        int count = errRange.size() / ENTRY_SIZE;
        char detected = '2';
        boolean mixed = false;
        boolean hasSp = false;
        boolean sawKnown = false;
        for (int row = 0; row < count; ++row) {
            String text = (String) errRange.get((row * ENTRY_SIZE) + 1);
            if (text.length() != 1 || text.charAt(0) != '\f') {
                if (text.indexOf(TAB_CHAR) >= 0) {
                    if (sawKnown || hasSp) {
                        if (detected != '\t') {
                            mixed = true;
                        }
                    }
                    detected = '\t';
                    sawKnown = true;
                } else if (text.indexOf(COMMA_CHAR) >= 0) {
                    if (sawKnown || hasSp) {
                        if (detected != ',') {
                            mixed = true;
                        }
                    }
                    if (detected != '\t' && detected != ',') {
                        detected = ',';
                    }
                    sawKnown = true;
                } else if (text.indexOf(delimiter) >= 0) {
                    if (sawKnown || hasSp) {
                        if (detected != delimiter) {
                            mixed = true;
                        }
                    }
                    if (!sawKnown || (detected != '\t' && detected != ',' && detected != delimiter)) {
                        detected = delimiter;
                    }
                    sawKnown = true;
                } else if (text.indexOf(SPACE_CHAR) >= 0) {
                    if (sawKnown || hasSp) {
                        if (detected != SPACE_CHAR) {
                            mixed = true;
                        }
                    }
                    if (!sawKnown && detected != SPACE_CHAR) {
                        detected = SPACE_CHAR;
                    }
                    hasSp = true;
                } else if (text.indexOf(IDEOGRAPHIC_SPACE) >= 0) {
                    if (sawKnown || hasSp) {
                        if (detected != IDEOGRAPHIC_SPACE) {
                            mixed = true;
                        }
                    }
                    if (!sawKnown && detected != SPACE_CHAR &&
                            detected != IDEOGRAPHIC_SPACE) {
                        detected = IDEOGRAPHIC_SPACE;
                    }
                    hasSp = true;
                } else {
                    mixed = true;
                }
                if (mixed) {
                    break;
                }
            }
        }
        boolean spaceDelim = !mixed && hasSp;
        if (mixed) {
            detected = TAB_CHAR;
        }
        spec.setSeparator(detected);
        spec.setSpaceSeparated(spaceDelim);
        ArrayList parts;
        if (mixed) {
            parts = new ArrayList();
            int maxParts = count < 2 ? 1 : 2;
            for (int r = 0; r < maxParts; ++r) {
                String t = (String) errRange.get(r * ENTRY_SIZE);
                ArrayList<String> cols2 = splitByDelimiter(
                        (String) errRange.get((r * ENTRY_SIZE) + 1),
                        (ArrayList) errRange.get((r * ENTRY_SIZE) + 2),
                        detected, t, false);
                if (cols2.size() > 2) {
                    ArrayList<String> limited = new ArrayList();
                    limited.add(cols2.get(0));
                    limited.add(cols2.get(1));
                    cols2 = limited;
                }
                parts.add(cols2);
            }
            for (int r = maxParts; r < count; ++r) {
                String t = (String) errRange.get(r * ENTRY_SIZE);
                if (t != null && t.length() > 0) {
                    char last = t.charAt(t.length() - 1);
                    if (last == '\r' || last == '\n') {
                        t = t.substring(0, t.length() - 1);
                    }
                }
                ArrayList<String> cols2 = new ArrayList();
                cols2.add(String.valueOf(detected));
                cols2.add(t);
                parts.add(cols2);
            }
        } else {
            parts = padColumns(errRange, detected, hasSp);
        }
        ArrayList separated = splitLines(errRange, parts);
        ArrayList result = new ArrayList();
        result.add(0, spec);
        result.add(1, errRange);
        result.add(2, savedEnd);
        result.add(3, savedStart);
        result.add(4, isCollapsed);
        result.add(5, Boolean.valueOf(true));
        result.add(6, parts);
        result.add(7, entries);
        result.add(8, separated);
        result.add(9, Boolean.valueOf(conflict));
        result.add(10, node);
        return result;
    }

    public static ArrayList padColumns(ArrayList entries, char delimiter, boolean multi) {
        int count = entries.size() / ENTRY_SIZE;
        ArrayList rows = new ArrayList();
        int maxCols = 1;
        for (int r = 0; r < count; ++r) {
            String t = (String) entries.get(r * ENTRY_SIZE);
            ArrayList<String> cols = splitByDelimiter(
                    (String) entries.get((r * ENTRY_SIZE) + 1),
                    (ArrayList) entries.get((r * ENTRY_SIZE) + 2),
                    delimiter, t, multi);
            rows.add(cols);
            maxCols = Math.max(maxCols, cols.size() / 2);
        }
        for (int r = 0; r < count; ++r) {
            ArrayList<String> cols = (ArrayList<String>) rows.get(r);
            int have = cols.size() / 2;
            if (have < maxCols) {
                String filler;
                if (have < 1) {
                    filler = String.valueOf(delimiter);
                } else {
                    filler = cols.get(0);
                }
                while (have < maxCols) {
                    cols.add(filler);
                    cols.add("");
                    ++have;
                }
                rows.set(r, cols);
            }
        }
        return rows;
    }

    public static ArrayList splitLines(ArrayList entries, ArrayList rows) {
        int count = entries.size() / ENTRY_SIZE;
        ArrayList result = new ArrayList();
        for (int e = 0; e < count; ++e) {
            ArrayList cols = (ArrayList) rows.get(e);
            ArrayList offsets = (ArrayList) entries.get((e * ENTRY_SIZE) + 3);
            int offLen = offsets != null ? offsets.size() : 0;
            ArrayList lines = new ArrayList();
            int colCount = cols.size();
            if (offLen > 0) {
                int cursor = 0;
                StringBuffer buf = new StringBuffer();
                int oi = 0;
                for (int c = 1; c < colCount; c += 2) {
                    String data = (String) cols.get(c);
                    int dataLen = data.length();
                    int sepLen = 1;
                    if (c + 1 < colCount) {
                        sepLen = ((String) cols.get(c + 1)).length();
                    }
                    if (oi < offLen) {
                        buf.delete(0, buf.length());
                        boolean captured = false;
                        int capFrom = 0;
                        while (oi < offLen) {
                            int from = (Integer) offsets.get(oi);
                            int to = (Integer) offsets.get(oi + 1);
                            if (cursor + dataLen < from) {
                                if (!captured) {
                                    lines.add(data);
                                }
                                break;
                            }
                            if (captured) {
                                buf.append(data.substring(capFrom - cursor, from - cursor));
                            } else {
                                int take = from - cursor;
                                if (take > 0) {
                                    buf.append(data.substring(0, take));
                                }
                            }
                            if (cursor + dataLen <= to) {
                                lines.add(buf.toString());
                                captured = false;
                                oi += 2;
                                break;
                            }
                            captured = true;
                            capFrom = to;
                            oi += 2;
                        }
                        if (captured) {
                            buf.append(data.substring(capFrom - cursor));
                            lines.add(buf.toString());
                        }
                    } else {
                        lines.add(data);
                    }
                    cursor += dataLen + sepLen;
                }
            } else {
                for (int c = 1; c < colCount; c += 2) {
                    lines.add(cols.get(c));
                }
            }
            result.add(lines);
        }
        return result;
    }

    private static ArrayList splitByDelimiter(String text, ArrayList offsets,
            char delimiter, String raw, boolean multiline) {
        ArrayList parts = new ArrayList();
        if (text.length() == 0) {
            parts.add(String.valueOf(delimiter));
            parts.add("");
            return parts;
        }
        char[] chars = raw.toCharArray();
        int offLen = offsets != null ? offsets.size() : 0;
        boolean found = text.indexOf(delimiter) >= 0;
        if (!found) {
            if (chars.length > 0) {
                char last = chars[chars.length - 1];
                if (last == '\r' || last == '\n') {
                    raw = raw.substring(0, chars.length - 1);
                }
            }
            parts.add(String.valueOf(delimiter));
            parts.add(raw);
            return parts;
        }
        char[] textChars = text.toCharArray();
        int textLen = textChars.length;
        int pos = 0;
        int capStart = -1;
        boolean leading = true;
        for (int i = 0; i < textLen; ++i) {
            if (textChars[i] == delimiter) {
                if (leading) {
                    parts.add("");
                    leading = false;
                }
                if (capStart == -1) {
                    capStart = i;
                    if (pos != i) {
                        parts.add(text.substring(pos, i));
                    }
                } else if (!multiline) {
                    parts.add(text.substring(capStart, i));
                    capStart = i;
                    parts.add("");
                }
            } else {
                leading = false;
                if (capStart != -1) {
                    parts.add(text.substring(capStart, i));
                    pos = i;
                    capStart = -1;
                }
            }
        }
        if (capStart > -1 && capStart <= textLen - 1) {
            parts.add(text.substring(capStart, textLen));
            parts.add("");
        } else if (pos <= textLen - 1) {
            parts.add(text.substring(pos, textLen));
        }
        // Put the original text back in place of the marked ranges.
        if (offLen > 0) {
            int rawPos = 0;
            int scan = 0;
            StringBuffer buf = new StringBuffer();
            int rawOff = 0;
            int rawExtra = 0;
            int partCount = parts.size();
            for (int si = 0; si < offLen; si += 2) {
                int from = (Integer) offsets.get(si);
                int to = (Integer) offsets.get(si + 1);
                buf.delete(0, buf.length());
                while (scan < partCount) {
                    String part = (String) parts.get(scan);
                    int gap = 1;
                    if (scan + 1 < partCount) {
                        gap = ((String) parts.get(scan + 1)).length();
                    }
                    int skipped = 0;
                    if (rawPos + part.length() <= from) {
                        rawExtra = 0;
                        scan += 2;
                        rawPos += part.length() + gap;
                        rawOff += part.length() + gap;
                        continue;
                    }
                    int prefix = from - rawPos;
                    if (prefix > 0) {
                        buf.append(chars, rawPos, from - rawPos);
                        skipped += (from - rawPos) - rawExtra;
                    }
                    buf.append(chars, from, to - from);
                    rawExtra += (to - from) - 1;
                    skipped++;
                    prefix = (rawPos + part.length() - from) - 1;
                    if (prefix > 0) {
                        buf.append(chars, rawOff + skipped, prefix);
                    }
                    String joined = buf.toString();
                    parts.set(scan, joined);
                    if (si + 1 >= offLen || joined.length() <= to - from) {
                        rawPos += joined.length() + gap;
                        rawOff += part.length() + gap;
                        scan += 2;
                        rawExtra = 0;
                    }
                    break;
                }
            }
        }
        parts.add(0, String.valueOf(delimiter));
        return parts;
    }

    private static ArrayList collectCellText(DocumentModel model, long start, long end,
            ArrayList spans, ShapeNode table) {
        ArrayList data = new ArrayList();
        DoorData dt = model.getDoorData(start);
        TextRun lastRun = model.getElementAt(end - 1);
        long sec = lastRun.getEndOffset(model);
        long last = end;
        if (sec == end) {
            last = end - 1;
        }
        int rowStart = 0;
        int rowEnd = 0;
        if (table != null) {
            dt = table.getTable().getData();
            PageLayout line = table.getCellAtOffset(start, model);
            RowSpanElement span = (RowSpanElement) line.getContent();
            boolean multiRow = false;
            if (start != end && (start > line.getStartOffset() || end < line.getEndOffset())) {
                multiRow = true;
            }
            if (multiRow) {
                rowStart = (int) span.findIndexAt(model, start);
                rowEnd = (int) span.findIndexAt(model, last);
            } else {
                rowStart = span.getStartRow();
                rowEnd = span.getEndRow();
            }
        } else {
            dt = model.getDoorData(start);
            rowStart = TextEditUtil.getRowIndex(model, start);
            rowEnd = TextEditUtil.getRowIndex(model, last);
        }
        int limit = dt.getCapacity();
        if (rowStart >= 0 && rowEnd <= limit) {
            AttrStyleManager asm = (AttrStyleManager) model.getStyleManager();
            int[] attrs = ((WpDocument) model).getViewOptions().getMarkupModes();
            boolean plainCell = PositionUtil.getArea(start) == 5;
            boolean middleEnabled = false;
            boolean tableMiddle = false;
            boolean rowMiddle = false;
            if (attrs != null) {
                middleEnabled = attrs[0] == 6;
                tableMiddle = attrs[2] == 6;
                rowMiddle = attrs[4] == 6;
            }
            int layoutType = model.getLayoutType();
            StringBuffer textBuf = new StringBuffer();
            FieldManager fdm = (FieldManager) model.getHandler(5);
            CharInfo cellField = null;
            BorderState lastImg = null;
            long fieldEnd = -1;
            Object placeholder = null;
            LinkController lm = (LinkController) model.getHandler(4);
            for (int row = rowStart; row <= rowEnd; ++row) {
                Object element = dt.getValueAt(row, 0);
                if (element != null && element instanceof TextRun) {
                    TextRun cell = (TextRun) element;
                    byte cellType = cell.getElementType(model);
                    if (cellType == 0) {
                        spans.add(Long.valueOf(cell.getStartOffset(model)));
                        spans.add(Long.valueOf(cell.getLength(model)));
                        data.add("\n");
                        data.add("");
                        data.add(null);
                        data.add(null);
                        continue;
                    }
                    if (cellType != 3) {
                        continue;
                    }
                    boolean lastRemoved = true;
                    long cellStart = cell.getStartOffset(model);
                    long cellSize = cell.getLength(model);
                    spans.add(Long.valueOf(cellStart));
                    spans.add(Long.valueOf(cellSize));
                    boolean inRun = false;
                    long runPos = cellStart;
                    ArrayList offsets = null;
                    ArrayList lines = null;
                    int childCount = CellLookup.getColumnCount(dt, row);
                    boolean inDelete = false;
                    boolean inShape = false;
                    for (int col = 1; col < childCount; ++col) {
                        TextRun child = (TextRun) dt.getValueAt(row, col);
                        int hide = asm.getHideLevel(child);
                        if (hide > 0) {
                            return null;
                        }
                        BorderState img = asm.getImageStyle(child);
                        long chromeStart = lm.findLinkEnd(runPos,
                                Math.min(cellStart + cellSize, end), runPos);
                        if (img != null && chromeStart > cellStart + cellSize) {
                            return null;
                        }
                        if (lastRemoved && img != null && img == lastImg) {
                            return null;
                        }
                        lastRemoved = false;
                        CharInfo fd = null;
                        long childSize = child.getLength(model);
                        if (cellField == null && fieldEnd == -1 || runPos >= fieldEnd) {
                            fd = fdm.fieldAt(runPos);
                            if (fd != null) {
                                int fdType = fd.getType();
                                if (fdType == 81) {
                                    return null;
                                }
                                if (fdType == 86) {
                                    return null;
                                }
                                fieldEnd = fd.getEnd(model);
                                if (cellStart + cellSize < fieldEnd) {
                                    return null;
                                }
                            } else {
                                fieldEnd = -1;
                            }
                            cellField = fd;
                        }
                        char[] childChars = ((TextLeaf) child).getChars();
                        boolean hidden = asm.isHidden(child);
                        int[] noteTypes = asm.getNoteTypes(child);
                        int ruleCount = asm.getRuleCount(child);
                        boolean hasList = ruleCount > 0;
                        boolean bitFlag = needsBreak(model, asm, noteTypes, layoutType, middleEnabled, tableMiddle, rowMiddle, plainCell);
                        boolean hiddenLike = (fieldEnd != -1 && hidden) || img != null;
                        if (hiddenLike) {
                            if (inRun) {
                                offsets.add(textBuf.length());
                                inRun = false;
                            }
                        } else if (!inRun) {
                            if (offsets == null) {
                                offsets = new ArrayList();
                            }
                            offsets.add(textBuf.length());
                            inRun = true;
                        }
                        if (bitFlag) {
                            if (!inShape) {
                                if (lines == null) {
                                    lines = new ArrayList();
                                }
                                lines.add(textBuf.length());
                                inShape = true;
                            }
                        } else {
                            if (inShape) {
                                lines.add(textBuf.length());
                                inShape = false;
                            }
                            if (!hidden && !hasList) {
                                if (inDelete) {
                                    lines.add(textBuf.length());
                                    inDelete = false;
                                }
                                for (int ci = 0; ci < childChars.length; ++ci) {
                                    if (childChars[ci] == 0x07 || childChars[ci] == 0x14) {
                                        if (lines == null) {
                                            lines = new ArrayList();
                                        }
                                        lines.add(textBuf.length() + ci);
                                        lines.add(textBuf.length() + ci + 1);
                                    } else if (childChars[ci] == '\b') {
                                        ISolidObject so = ShapeLayoutUtil.getObjectAt(model, runPos + ci);
                                        if (so != null && so.getLayoutType() != 6) {
                                            if (lines == null) {
                                                lines = new ArrayList();
                                            }
                                            lines.add(textBuf.length() + ci);
                                            lines.add(textBuf.length() + ci + 1);
                                        }
                                    }
                                }
                            } else if (!inDelete) {
                                if (lines == null) {
                                    lines = new ArrayList();
                                }
                                lines.add(textBuf.length());
                                inDelete = true;
                            }
                        }
                        textBuf.append(childChars);
                        if (!hiddenLike && (lastImg != null && img != lastImg || (runPos + childSize == fieldEnd))) {
                            offsets.add(textBuf.length());
                            if (lastImg != null) {
                                offsets.add(textBuf.length());
                            } else {
                                if (runPos + childSize == fieldEnd) {
                                    inRun = false;
                                }
                            }
                        }
                        runPos += childSize;
                        lastImg = img;
                    }
                    if (lastImg != null && inRun) {
                        if (offsets.size() - (offsets.size() / 2) * 2 > 0) {
                            offsets.add(textBuf.length());
                        }
                    }
                    String s = textBuf.toString();
                    textBuf.delete(0, textBuf.length());
                    data.add(s);
                    if (s != null && s.length() > 0) {
                        char lastChar = s.charAt(s.length() - 1);
                        if (lastChar == '\r' || lastChar == '\n') {
                            s = s.substring(0, s.length() - 1);
                        }
                    }
                    int offSize = (offsets == null) ? 0 : offsets.size();
                    if (offsets != null && (offSize - (offSize / 2) * 2) > 0) {
                        offsets.remove(offSize - 1);
                    }
                    int lineSize = lines == null ? 0 : lines.size();
                    if (lines != null && (lineSize - (lineSize / 2) * 2) > 0) {
                        lines.remove(lineSize - 1);
                    }
                    data.add(insertMarkers(s, offsets));
                    data.add(offsets);
                    data.add(lines);
                }
            }
            return data;
        }
        return data;
    }

    public static String buildCellText(DocumentModel model, DoorData dt, RowSpanElement span,
            boolean allowLinked) {
        int[] attrs = ((WpDocument) model).getViewOptions().getMarkupModes();
        boolean middleEnabled = false;
        boolean tableMiddle = false;
        boolean rowMiddle = false;
        if (attrs != null) {
            middleEnabled = attrs[0] == 6;
            tableMiddle = attrs[2] == 6;
            rowMiddle = attrs[4] == 6;
        }
        AttrStyleManager asm = (AttrStyleManager) model.getStyleManager();
        int layoutType = model.getLayoutType();
        StringBuffer out = new StringBuffer();
        StringBuffer textBuf = new StringBuffer();
        FieldManager fdm = (FieldManager) model.getHandler(5);
        CharInfo cellField = null;
        BorderState lastImg = null;
        long fieldEnd = -1;
        long spanStart = span.getStartOffset(model);
        long spanEnd = span.getEndOffset(model);
        int fromRow = span.getFirstRow(model);
        int toRow = span.getRowLimit(model);
        boolean plainCell = PositionUtil.getArea(spanStart) == 5;
        Object placeholder = null;
        LinkController lm = (LinkController) model.getHandler(4);
        for (int row = fromRow; row < toRow; ++row) {
            Object element = dt.getValueAt(row, 0);
            if (element == null || !(element instanceof TextRun)) {
                continue;
            }
            TextRun cell = (TextRun) element;
            byte cellType = cell.getElementType(model);
            if (cellType == 0 || cellType != 3) {
                continue;
            }
            boolean lastRemoved = true;
            long cellStart = cell.getStartOffset(model);
            long cellSize = cell.getLength(model);
            boolean inRun = false;
            long runPos = cellStart;
            ArrayList offsets = null;
            ArrayList lines = null;
            int childCount = CellLookup.getColumnCount(dt, row);
            boolean inDelete = false;
            boolean inShape = false;
            for (int col = 1; col < childCount; ++col) {
                TextRun child = (TextRun) dt.getValueAt(row, col);
                int hide = asm.getHideLevel(child);
                if (hide <= 0) {
                    BorderState img = asm.getImageStyle(child);
                    long chromeStart = lm.findLinkEnd(runPos,
                            Math.min(cellStart + cellSize, spanEnd), runPos);
                    if (img != null && chromeStart > cellStart + cellSize) {
                        continue;
                    }
                    if (lastRemoved && img != null && img == lastImg) {
                        continue;
                    }
                    CharInfo fd = null;
                    long childSize = child.getLength(model);
                    if (cellField == null && fieldEnd == -1 || runPos >= fieldEnd) {
                        fd = fdm.fieldAt(runPos);
                        if (fd != null) {
                            int fdType = fd.getType();
                            if (fdType == 81) {
                                continue;
                            }
                            if (fdType == 86) {
                                continue;
                            }
                            fieldEnd = fd.getEnd(model);
                            if (cellStart + cellSize < fieldEnd) {
                                continue;
                            }
                        } else {
                            fieldEnd = -1;
                        }
                        cellField = fd;
                    }
                    char[] childChars = ((TextLeaf) child).getChars();
                    boolean hidden = asm.isHidden(child);
                    int[] noteTypes = asm.getNoteTypes(child);
                    int ruleCount = asm.getRuleCount(child);
                    boolean hasList = ruleCount > 0;
                    boolean bitFlag = needsBreak(model, asm, noteTypes, layoutType, middleEnabled, tableMiddle, rowMiddle, plainCell);
                    boolean hiddenLike = (fieldEnd != -1 && hidden) || (img != null && !allowLinked);
                    if (hiddenLike) {
                        if (inRun) {
                            offsets.add(textBuf.length());
                            inRun = false;
                        }
                    } else if (!inRun) {
                        if (offsets == null) {
                            offsets = new ArrayList();
                        }
                        offsets.add(textBuf.length());
                        inRun = true;
                    }
                    if (bitFlag) {
                        if (!inShape) {
                            if (lines == null) {
                                lines = new ArrayList();
                            }
                            lines.add(textBuf.length());
                            inShape = true;
                        }
                    } else {
                        if (inShape) {
                            lines.add(textBuf.length());
                            inShape = false;
                        }
                        if (!hidden && !hasList) {
                            if (inDelete) {
                                lines.add(textBuf.length());
                                inDelete = false;
                            }
                            for (int ci = 0; ci < childChars.length; ++ci) {
                                if (childChars[ci] == 0x07 || childChars[ci] == 0x14) {
                                    if (lines == null) {
                                        lines = new ArrayList();
                                    }
                                    lines.add(textBuf.length() + ci);
                                    lines.add(textBuf.length() + ci + 1);
                                } else if (childChars[ci] == '\b') {
                                    ISolidObject so = ShapeLayoutUtil.getObjectAt(model, runPos + ci);
                                    if (so != null && so.getLayoutType() != 6) {
                                        if (lines == null) {
                                            lines = new ArrayList();
                                        }
                                        lines.add(textBuf.length() + ci);
                                        lines.add(textBuf.length() + ci + 1);
                                    }
                                }
                            }
                        } else if (!inDelete) {
                            if (lines == null) {
                                lines = new ArrayList();
                            }
                            lines.add(textBuf.length());
                            inDelete = true;
                        }
                    }
                    textBuf.append(childChars);
                    if (!hiddenLike && (lastImg != null && img != lastImg || (runPos + childSize == fieldEnd))) {
                        offsets.add(textBuf.length());
                        if (lastImg != null) {
                            offsets.add(textBuf.length());
                        } else {
                            if (runPos + childSize == fieldEnd) {
                                inRun = false;
                            }
                        }
                    }
                    runPos += childSize;
                    lastRemoved = false;
                    lastImg = img;
                }
            }
            if (lastImg != null && inRun) {
                if (offsets.size() - (offsets.size() / 2) * 2 > 0) {
                    offsets.add(textBuf.length());
                }
            }
            String s = textBuf.toString();
            textBuf.delete(0, textBuf.length());
            int offSize = (offsets == null) ? 0 : offsets.size();
            if (offsets != null && (offSize - (offSize / 2) * 2) > 0) {
                offsets.remove(offSize - 1);
            }
            int lineSize = lines == null ? 0 : lines.size();
            if (lines != null && (lineSize - (lineSize / 2) * 2) > 0) {
                lines.remove(lineSize - 1);
            }
            out.append(insertMarkers(s, offsets));
        }
        return out.toString();
    }

    private static boolean needsBreak(DocumentModel model, AttrStyleManager asm, int[] noteTypes,
            int layoutType, boolean middleEnabled, boolean tableMiddle, boolean rowMiddle,
            boolean plainCell) {
        if (noteTypes == null || noteTypes.length == 0) {
            return false;
        }
        // Entries are four ints wide, read from the last one backwards.
        for (int ni = noteTypes.length - 3; ni >= 0; ) {
            int noteType = noteTypes[ni];
            if (middleEnabled || layoutType == 3 ||
                    (layoutType == 2 && !plainCell)) {
                if (noteType == 1) {
                    return true;
                }
            }
            if (tableMiddle || layoutType == 1 ||
                    (layoutType == 0 && !plainCell)) {
                if (noteType == 2) {
                    return true;
                }
            }
            if (rowMiddle) {
                if (noteType == 12) {
                    ni -= 4;
                    continue;
                }
            }
            return false;
        }
        return false;
    }

    // Replaces each marked range with a single 0x01 placeholder char.
    private static String insertMarkers(String text, ArrayList offsets) {
        if (text.length() == 0 || offsets == null || offsets.size() < 1) {
            return text;
        }
        int size = offsets.size();
        char[] chars = text.toCharArray();
        int len = chars.length;
        StringBuffer out = new StringBuffer();
        int cursor = 0;
        for (int i = 0; i < size; i += 2) {
            out.append(chars, cursor, ((Integer) offsets.get(i)).intValue() - cursor);
            out.append('\u0001');
            cursor = (Integer) offsets.get(i + 1);
        }
        if (cursor < len) {
            out.append(chars, cursor, len - cursor);
        }
        return out.toString();
    }

    public static int stripTrailingNewline(String s) {
        if (s != null && s.length() > 0) {
            char last = s.charAt(s.length() - 1);
            if (last == '\r' || last == '\n') {
                s.substring(0, s.length() - 1);
            }
        }
        return 3;
    }

    public static double parseLeadingNumber(String s) {
        boolean hasDigit = false;
        char[] chars = s.toCharArray();
        int len = chars.length;
        if (len <= 0) {
            return 0;
        }
        StringBuffer num = new StringBuffer();
        boolean seenDecimal = false;
        for (int i = 0; i < len; ++i) {
            if (chars[i] >= '0' && chars[i] <= '9') {
                hasDigit = true;
                num.append(chars[i]);
            } else if (chars[i] == '.') {
                if (!seenDecimal) {
                    seenDecimal = true;
                    if (i == 0) {
                        num.append('0');
                        hasDigit = true;
                    }
                    num.append(chars[i]);
                }
            } else if (hasDigit) {
                break;
            } else {
                return Double.NaN;
            }
        }
        String nnum = num.toString();
        return Double.parseDouble(nnum);
    }

    public static double parseNumber(String s) {
        boolean hasDigit = false;
        char[] chars = s.toCharArray();
        int len = chars.length;
        if (len <= 0) {
            return 0;
        }
        StringBuffer num = new StringBuffer();
        boolean seenDecimal = false;
        for (int i = 0; i < len; ++i) {
            if (chars[i] >= '0' && chars[i] <= '9') {
                hasDigit = true;
                num.append(chars[i]);
            } else if (chars[i] == '.') {
                if (seenDecimal) {
                    continue;
                }
                seenDecimal = true;
                if (i == 0) {
                    num.append('0');
                    hasDigit = true;
                }
                num.append(chars[i]);
            } else {
                if (hasDigit) {
                    break;
                }
            }
        }
        String nnum = num.toString();
        if (nnum.length() == 0) {
            return Double.NaN;
        }
        return Double.parseDouble(nnum);
    }
}
