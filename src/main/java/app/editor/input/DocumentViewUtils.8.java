package app.editor.input;

import app.attrs.AttributeSet2;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.attrs.TextLeaf;
import app.barcode.ShapeLayoutUtil;
import app.border2.BorderResolver;
import app.border2.TableHelper;
import app.chart.ui.ChartElementButton;
import app.chart.ui.ChartSourceButton;
import app.chart.ui.ChartStyleButton;
import app.chart.ui.LayoutOptionsButton;
import app.comment.nav.CommentSorter;
import app.doc.caret.CaretState;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.clipboard.ClipboardOptions;
import g.a9.a.menu.DocumentTarget;
import app.export.html.ColorParser;
import app.format2.PictureObject;
import app.layout.page.ContainerNode;
import app.layout.page.RowEntry;
import app.layout.page.ShapeNode;
import app.menu2.PopupMenuPanel;
import app.paste.menu.PasteOptionsButton;
import app.sheet.validation.ValidationDropdown;
import app.style2.TextEditUtil;
import app.text.run.CharStyle;
import app.quaverio.WordCounter;
import app.ui2.FloatingButtonPanel;
import game.commonkit.DlgUtility;
import game.commonkit.ShapeObjectUtils;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.AppPaths;
import emo.system.ErrorLog;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public final class DocumentViewUtils extends EditorHelper {

    private static Vector history = new Vector();

    public static float computeScale(DocumentModel doc) {
        CellFormat cellFormat = doc.getFormat();
        short[] pattern = cellFormat.getData(0);
        AttributeSet2 otype = new AttributeSet2(pattern);
        short[] border = cellFormat.getOutlinePattern(otype);
        short[] edge = cellFormat.getDashPattern(otype);
        float attributeZoom = 1000 * cellFormat.getAttr304(otype);
        // k is the usable width in thousandths of a point: the top value minus the two edge
        // percents, and minus the third edge only when getValue42 is non-zero.
        float k = 1000 * cellFormat.getTop(border)
                - 1000 * cellFormat.getPercent47(edge)
                - 1000 * cellFormat.getPercent46(edge)
                - 1000 * (cellFormat.getValue42(otype) == 0 ? 0 : cellFormat.getPercent43(edge));
        // m is a divisor count from the usable width k, capped below by k / 15600 so each step
        // stays at least 15600 thousandths wide, and forced to at least 1 so the later division
        // cannot be by zero.
        int m = (int) (k / (float) 697950 * (float) 512500 / attributeZoom);
        float n = (int) (k / 15600);
        m = (int) (m < n ? m : n);
        m = Math.max(1, m);

        // Converts k to whole pixels before dividing by m, so the result is snapped to the pixel
        // grid and then brought back to thousandths of a point.
        float scale = (int) (k / 1000 * DlgUtility.POINT_TO_PIXEL) / m / DlgUtility.POINT_TO_PIXEL * 1000;

        float scale1;
        // Above 15860 the scale is recomputed with the unrounded divisor, so the floor and clamp
        // on m do not apply; at or below it the scale is fixed at 15600.
        if (scale > 15860) {
            scale1 = (int) (k / 1000 * DlgUtility.POINT_TO_PIXEL) / (float) (k / (float) 697950 * (float) 512500 / attributeZoom) / DlgUtility.POINT_TO_PIXEL * 1000;
        } else {
            scale1 = 15600;
        }

        if ((int) scale1 >= 16330 && (int) scale1 < 16400) {
            // A computed scale whose integer part falls in [16330, 16400) snaps down to 16300, so
            // the result lies outside 16.33–16.4.
            scale1 = 16300;
        }

        // Scale is kept in thousandths until here; truncating to int then dividing by 1000 keeps
        // three decimals, e.g. 16300 gives 16.3.
        return (float) ((int) scale1) / 1000f;
    }

    /**
     * Moves the caret to the boundary cell of the table at the caret.
     */
    public static void applyCaretMove(TextEditor document, boolean type) {
        CaretState caretState = document.getCaretState();
        DocumentModel doc = document.getDocument();
        long dot = caretState.getDot();
        long mark = caretState.getMark();
        int flag = BorderResolver.getBorderState(document);
        // With a selection, state 17 anchors on the later of dot and mark and every other state on
        // the earlier one.
        if (document.getActiveSelection() != null && flag == 17) {
            dot = Math.max(dot, mark);
        } else if (document.getActiveSelection() != null && flag != 17) {
            dot = Math.min(dot, mark);
        }
        ShapeNode shapeNode = TableHelper.getTableAt(dot, doc);
        RowEntry node = shapeNode != null ? shapeNode.getLayoutAt(dot, doc) : null;
        // Outside states 2, 3, 4, 8 and 9 the boundary cell comes from the table at the caret; in
        // state 4 it comes from the enclosing table instead, and in the other listed states node
        // stays at the caret's row.
        if (flag != 2 && flag != 8 && flag != 9 && flag != 3 && flag != 4) {
            node = node != null ? TableHelper.findBoundaryCell(node, type) : null;
        } else if (flag == 4 && shapeNode.getParentNode() != null) {
            // look up the cell in the enclosing table
            RowEntry rowEntry = ((ShapeNode) shapeNode.getParentNode()).getLayoutAt(dot, doc);
            node = rowEntry != null ? TableHelper.findBoundaryCell(rowEntry, type) : null;
        }
        if (node != null) {
            caretState.setDot(node.getStartPos());
            // A container cell gets one inserted child at its index and the caret is placed just
            // past it; a plain cell is selected from its start up to one before its end.
            if (node.isContainer()) {
                ContainerNode containerNode = (ContainerNode) node.getNode();
                int index = containerNode.getChildIndex();
                shapeNode.insertAt(document, index, 1, false);
                caretState.setDot(caretState.getDot() + 1);
            } else {
                caretState.setMark(node.getEndPos() - 1);
            }
        }
        document.setSelectionFlag(false);
        // Selection flag is cleared before dispatching event 12, so listeners see the updated
        // caret without a pending selection.
        document.getDispatcher().dispatch(document, 12);
    }

    /**
     * Treats ASCII and full-width terminators, the ellipsis, line feed, carriage return and form
     * feed as ending a sentence.
     */
    private static boolean isSentenceEndChar(char ch) {
        char[] chars = {12290, 65281, 65311, '.', '?', '!', 8230, 10, 13, 12};
        boolean isSentenceEndChar = false;
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == ch) {
                isSentenceEndChar = true;
                break;
            }
        }
        return isSentenceEndChar;
    }

    /**
     * Skips spaces and then line breaks, but never past the end of the line holding offset, so the
     * result stays on that line.
     */
    private static long skipWhitespace(TextEditor document, long offset) {
        DocumentModel doc = document.getDocument();
        long end = SelectionUtil.findLineEnd(document, offset);
        long position;
        for (position = offset; position < end; position++) {
            if (doc.charAt(position) == ' ') {
                offset++;
            } else {
                break;
            }
        }
        char ch;
        for (position = offset; position < end; position++) {
            ch = doc.charAt(position);
            if (ch == '\n' || ch == '\r' || ch == 15) {
                offset += 1;
            } else {
                break;
            }
        }
        return offset;
    }

    /**
     * Same skipping as skipWhitespace, bounded by the caller's end rather than the line end.
     */
    public static long skipWhitespaceInRange(DocumentModel document, long offset, long end) {
        long position;
        for (position = offset; position < end; position++) {
            if (document.charAt(position) == ' ') {
                offset++;
            } else {
                break;
            }
        }
        char ch;
        for (position = offset; position < end; position++) {
            ch = document.charAt(position);
            if (ch == '\n' || ch == '\r' || ch == 15) {
                offset += 1;
            } else {
                break;
            }
        }
        return offset;
    }

    /**
     * Walks runs forward from position and returns the start of the sentence holding it; negative
     * positions give 0.
     */
    public static long findSentenceBoundary(TextEditor element, long position) {
        if (position < 0) {
            return 0;
        }
        long targetOffset = -1;
        DocumentModel doc = element.getDocument();
        long endPosition = -1;
        TextRun textLeaf = null;
        long cellStartIndex = 0;
        long startIndex = position;
        CharStyle rootAttr = new CharStyle();
        rootAttr.effects.defaultStyle = doc.getDefaults();
        CellCursor cursor = doc.getCursor(position);
        CellCursor tmpCursor = cursor;
        long targetPosition = findSentenceEnd(element, position);
        while (cursor != null) {
            cellStartIndex = cursor.getOffset();
            startIndex = cursor.node.getStartOffset(doc);
            // startIndex is stepped one sentence at a time until it reaches position or the
            // sentence end found for position.
            if (startIndex != position) {
                // advance sentence by sentence while still before the position
                long next;
                while ((next = findSentenceEnd(element, startIndex)) != targetPosition && startIndex < position) {
                    startIndex = next;
                }
            }
            textLeaf = cursor.getRun();
            // Hidden runs and one-character elements are skipped, so they never start or end a
            // sentence.
            if (WordCounter.isHiddenRun(doc, rootAttr, textLeaf, cursor.node)) {
                cursor = cursor.getNext();
                if (cursor != null) {
                    tmpCursor = cursor;
                }
                continue;
            }
            // skip single-character elements
            if (cursor.node.getEndOffset(doc) - cursor.node.getStartOffset(doc) == 1) {
                cursor = cursor.getNext();
                if (cursor != null) {
                    tmpCursor = cursor;
                }
                continue;
            }
            char[] chars = ((TextLeaf) textLeaf).getChars();
            for (int i = 0; i < chars.length; i++) {
                if (isSentenceEndChar(chars[i]) == true) {
                    // endPosition records the first terminator; a run of terminators such as "?!"
                    // ends only at the first following non-terminator or the run's end.
                    if (endPosition == -1) {
                        endPosition = cellStartIndex + i;
                    }
                    if (i + 1 == chars.length) {
                        targetOffset = cellStartIndex + i + 1;
                        break;
                    }
                } else {
                    if (endPosition != -1) {
                        targetOffset = cellStartIndex + i;
                        break;
                    }
                }
            }
            cursor = cursor.getNext();
            if (cursor != null) {
                tmpCursor = cursor;
            }
        }
        if (targetOffset != -1) {
            long start = skipWhitespace(element, targetOffset);
            // If the sentence after the found terminator starts exactly at position, position is
            // itself a sentence start; if it starts later, the stepped startIndex is returned.
            if (start == position) {
                // Every exit releases the last non-null cursor reached, so the cursor taken from
                // the document is handed back once.
                CellCursor.release(tmpCursor);
                return position;
            } else if (start > position) {
                CellCursor.release(tmpCursor);
                return startIndex;
            } else {
                startIndex = start;
            }
        }

        CellCursor.release(tmpCursor);
        return startIndex;
    }

    /**
     * Returns the start of the next sentence after position, with trailing spaces and line breaks
     * skipped, or -1 if no terminator is found.
     */
    public static long findSentenceEnd(TextEditor element, long position) {
        DocumentModel doc = element.getDocument();
        // A position with no run returns unchanged instead of -1.
        if (null == doc.getRunAt(position)) {  // Verifying that the position is inside the document text
            return position;
        }

        long targetOffset = -1;
        TextRun textLeaf = null;
        CharStyle cellAttr = new CharStyle();
        cellAttr.effects.defaultStyle = doc.getDefaults();
        long startPosition = 0;
        CellCursor cursor = doc.getCursor(position);
        CellCursor stuckCursor = cursor;
        long endPosition = -1;
        while (cursor != null) {
            startPosition = cursor.getOffset();
            textLeaf = cursor.getRun();
            if (WordCounter.isHiddenRun(doc, cellAttr, textLeaf, cursor.node)) {
                cursor = cursor.getPrevious();
                if (cursor != null) {
                    stuckCursor = cursor;
                }
                continue;
            }
            int startOffset = 0;
            // Only the run holding position is scanned from position onward; other runs are
            // scanned from their start.
            if (startPosition < position) {
                startOffset = (int) (position - startPosition);
            }
            char[] chars = ((TextLeaf) textLeaf).getChars();
            for (int i = startOffset; i < chars.length; i++) {
                if (isSentenceEndChar(chars[i]) == true) {
                    if (endPosition == -1) {
                        endPosition = startPosition + i;
                    }
                    if (i + 1 == chars.length) {
                        // Returning from inside the loop skips the release of stuckCursor that
                        // runs only when the walk ends without a match.
                        return skipWhitespace(element, startPosition + i + 1);
                    }
                } else {
                    if (endPosition != -1) {
                        return skipWhitespace(element, startPosition + i);
                    }
                }
            }
            cursor = cursor.getPrevious();
            if (cursor != null) {
                stuckCursor = cursor;
            }
        }
        CellCursor.release(stuckCursor);
        return targetOffset;
    }

    /**
     * Like findSentenceEnd but returns the offset just past the terminators without skipping
     * whitespace, releasing the cursor on every exit.
     */
    public static long findRawSentenceEnd(TextEditor element, long position) {
        DocumentModel doc = element.getDocument();
        if (null == doc.getRunAt(position)) {
            return position;
        }

        long targetOffset = -1;
        TextRun textLeaf = null;
        CharStyle cellAttr = new CharStyle();
        cellAttr.effects.defaultStyle = doc.getDefaults();
        long unusedStartIndex = 0;
        CellCursor cursor = doc.getCursor(position);
        CellCursor stuckCursor = cursor;
        long endPosition = -1;
        while (cursor != null) {
            unusedStartIndex = cursor.getOffset();
            textLeaf = cursor.getRun();
            if (WordCounter.isHiddenRun(doc, cellAttr, textLeaf, cursor.node)) {
                cursor = cursor.getPrevious();
                if (cursor != null) {
                    stuckCursor = cursor;
                }
                continue;
            }
            int startOffset = 0;
            if (unusedStartIndex < position) {
                startOffset = (int) (position - unusedStartIndex);
            }
            char[] chars = ((TextLeaf) textLeaf).getChars();
            for (int i = startOffset; i < chars.length; i++) {
                if (isSentenceEndChar(chars[i]) == true) {
                    if (endPosition == -1) {
                        endPosition = unusedStartIndex + i;
                    }
                    if (i + 1 == chars.length) {
                        CellCursor.release(stuckCursor);
                        return unusedStartIndex + i + 1;
                    }
                } else {
                    if (endPosition != -1) {
                        CellCursor.release(stuckCursor);
                        return unusedStartIndex + i;
                    }
                }
            }
            cursor = cursor.getPrevious();
            if (cursor != null) {
                stuckCursor = cursor;
            }
        }
        CellCursor.release(stuckCursor);
        return targetOffset;
    }

    private static HashMap cache = new HashMap();

    public static void clearCache() {
        cache = null;
    }

    /**
     * Drops every registered task whose document is the active editor; removal goes through the
     * iterator so the walk over history stays valid.
     */
    public static void removePendingTasks() {
        Vector vector = history;
        if (vector == null) {
            return;
        }
        TextEditor activeEditor = EditorHelper.getActiveEditor(AppContext2.getInstance(null));
        DocumentTarget task;
        for (Iterator it = vector.iterator(); it.hasNext(); ) {
            task = (DocumentTarget) it.next();
            if (task.getDocument() == activeEditor) {
                it.remove();
            }
        }
    }

    /**
     * Maps the current selection to a type code for the toolbar; -1 means no matching type,
     * including when the view is not in group G or the popup panel shows a page other than 1.
     */
    public static int getSelectionType(TextEditor document) {
        if (document == null || (!EditorHelper.isGroupG(document.getViewType()))) {
            return -1;
        }
        PopupMenuPanel menuPanel = (PopupMenuPanel) document.getToolbarHolder().panel;
        if (menuPanel != null && menuPanel.getSelectedIndex() != 1) {
            return -1;
        }
        long start = document.getSelectionStart();
        long end = document.getSelectionEnd();
        ISolidObject[] selectedList = document.getSelectionService().getSelectedObjects();
        int type = SelectionUtil.getKindAt(start);
        CommentSorter annotationService = (CommentSorter) document.getDocument().getService(3);
        ISolidObject obj = annotationService.findEditingObject(document);
        // This branch covers selected objects unless exactly one is being edited with attached
        // data and is not JalsaLio; that case falls through to text handling below.
        if (selectedList != null && (selectedList.length != 1 || (!selectedList[0].isEditing() || selectedList[0].isJalsaLio() || selectedList[0].getDataByPointer() == null))) {
            if (selectedList.length == 1) {
                if (selectedList[0].isGroup()) {
                    ISolidObject objectAtCaret = ShapeLayoutUtil.getObjectAt(document.getDocument(), start);
                    // A group whose caret sits in a table cell with a valid cursor index and no
                    // object at the caret reports 21 for edit actions 0–6 and 8.
                    if (TableHelper.findTableContaining(document.getDocument(), start) != null && document.getCursorInfo() != null
                            && document.getCursorInfo().getIndex() >= 0 && objectAtCaret == null) {
                        switch (BorderResolver.classifyEditAction(document, (byte) 0)) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 8:
                                return 21;
                            default:
                                break;
                        }
                    }
                    ISolidObject[] selectedChildren = ShapeObjectUtils.getSelectedChildren(selectedList);
                    if (selectedChildren != null) {
                        int lenI = selectedChildren.length;
                        int type2 = selectedChildren[0] != null ? selectedChildren[0].getObjectType() : -1;
                        int size = 0;
                        // Object types 1, 7 and 22 are counted together; any such child gives 17,
                        // none gives 18.
                        if (type2 == 1 || type2 == 7 || type2 == 22) {
                            size++;
                        }
                        if (lenI == 1) {
                            if (type2 == 22) {
                                return 16;
                            }
                            if (selectedChildren[0].getDataByPointer() != null) {
                                if (selectedChildren[0].getDataByPointer() instanceof PictureObject) {
                                    return 15;
                                } else if (selectedChildren[0].isEditing() && type == 5) {
                                    return start == end ? 20 : 19;
                                }

                                return 14;
                            }

                            return 14;
                        }
                        for (int j = 1; j < lenI; j++) {
                            if (selectedChildren[j].getObjectType() == 1 || selectedChildren[j].getObjectType() == 7
                                    || selectedChildren[j].getObjectType() == 22) {
                                size++;
                            }
                        }
                        if (size > 0) {
                            return 17;
                        }
                        return 18;
                    } else {
                        return -1;
                    }
                } else {
                    ISolidObject sobj = selectedList[0];
                    if (sobj.getDataByPointer() != null) {
                        if (sobj.getDataByPointer() instanceof PictureObject) {
                            return 13;
                        } else {
                            return 12;
                        }
                    } else if (sobj.getObjectType() == 21) {
                        return 22;
                    } else {
                        return 12;
                    }
                }
            } else {
                int lenI = selectedList.length;
                int type2 = selectedList[0].getObjectType();
                int size = 0;
                if (type2 == 1 || type2 == 7 || type2 == 22) {
                    size++;
                }
                int tbCount = 0;
                if (type2 == 21) {
                    tbCount++;
                }
                for (int j = 1; j < lenI; j++) {
                    if (selectedList[j].getObjectType() == 21) {
                        tbCount++;
                    }
                    if (selectedList[j].getObjectType() == 1 || selectedList[j].getObjectType() == 7
                            || selectedList[j].getObjectType() == 22) {
                        size++;
                    }
                }
                // 23 only when every selected object is of type 21.
                if (tbCount == selectedList.length) {
                    return 23;
                } else if (size > 0) {
                    return 17;
                } else {
                    return 18;
                }
            }
        } else {
            if (TableHelper.findTableContaining(document.getDocument(), start) != null
                    && document.getCursorInfo() != null) {
                int action = BorderResolver.classifyEditAction(document, (byte) 0);
                // When the single selected object is being edited, any table edit action reports
                // 21 instead of its own cell code.
                boolean group = (selectedList != null) && selectedList.length == 1 && (selectedList[0].isEditing());
                switch (action) {
                    case -1:
                        if (type == 0) {
                            return 1;
                        }
                        if (type == 5) {
                            return (start == end ? 20 : 19);
                        }
                        if ((TextEditUtil.highBits(start) == 1152921504606846976L)
                                || (TextEditUtil.highBits(end) == 1152921504606846976L)) {
                            return 3;
                        }
                        return -1;
                    case 0:
                        return group ? 21 : 7;
                    case 1:
                        return group ? 21 : 6;
                    case 2:
                    case 3:
                    case 5:
                    case 6:
                    case 8:
                        return group ? 21 : 5;
                    case 4:
                        return group ? 21 : 4;
                    default:
                        return -1;
                }
            } else {
                return resolveSelectionType(document, obj, type, start, end);
            }
        }
    }

    /**
     * Codes come in pairs by caret versus range, e.g. type 0 gives 0 for a caret and 1 for a
     * range.
     */
    public static int resolveSelectionType(TextEditor document, ISolidObject obj, int type, long start, long end) {
        if (type == 0) {
            return start == end ? 0 : 1;
        } else if (document.isInputLocked()
                && (type == 1 || type == 2)) {
            return start == end ? 2 : 3;
        } else if (type == 3 || type == 4) {
            return start == end ? 11 : 10;
        }
        // An object being edited or a text-range position wins over type 5, so type 5 gives 19 or
        // 20 only with no object.
        if (obj != null || isInTextRange(document.getDocument(), start)) {
            return start == end ? 9 : 8;
        } else if (type == 5 && obj == null) {
            return start == end ? 20 : 19;
        }
        return -1;
    }

    /**
     * Adding a task already present is ignored, so each task is kept and notified once.
     */
    public static void registerTask(DocumentTarget task) {
        if (history == null) {
            history = new Vector();
        }
        if (history.contains(task)) {
            return;
        }
        history.add(task);
    }

    public static void unregisterTask(DocumentTarget task) {
        if (history == null) {
            return;
        }
        if (history.contains(task)) {
            history.remove(task);
        }
    }

    /**
     * Event 0 detaches and event 1 refreshes the tasks bound to document; other event IDs do
     * nothing.
     */
    public static void notifyTasks(int eventID, TextEditor document) {
        Vector vector = history;
        if (vector == null) {
            return;
        }
        if (document == null) {
            return;
        }
        for (Iterator it = vector.iterator(); it.hasNext(); ) {
            DocumentTarget task = (DocumentTarget) it.next();
            if (task.getDocument() != document) {
                continue;
            }
            if (eventID == 0) {
                task.detach();
            } else if (eventID == 1) {
                task.refresh();
            }
        }
    }

    public static void refreshAllViews(TextEditor document) {
        PasteOptionsButton.refreshForView(document);
        ValidationDropdown.refreshCurrent(document);
        ClipboardOptions.update(document);
        LayoutOptionsButton.refreshPopup(document);
        ChartSourceButton.refreshPage(document);
        ChartElementButton.refreshPage(document);
        ChartStyleButton.tryShow(document);
        FloatingButtonPanel.updateLocation(document);
        document.repaint();
    }

    public static boolean isFeatureEnabled(AppContext2 appContext) {
        return appContext.getOptions().isEnabled(341);
    }

    /**
     * Reads the rgb key of InstallInfo.ini under the config dir; a missing file, missing key or
     * any failure gives null.
     */
    public static Color loadInstallColor() {
        Color color = null;
        try {
            Properties prop = new Properties();

            String configDir = AppPaths.getPath(7);
            File installFile = new File(configDir.concat(File.separator)
                    .concat("Config").concat(File.separator).concat("InstallInfo.ini"));
            if (installFile.exists()) {
                FileInputStream ini = new FileInputStream(installFile);
                prop.load(ini);
                ini.close();
            }

            if (prop != null) {
                Object obj = prop.getProperty("rgb");
                if (obj instanceof String) {
                    color = ColorParser.parse((String) obj);
                }
            }
        } catch (Exception e) {
            ErrorLog.log(e);
        }
        return color;
    }

    private static int backgroundSetting = -1;

    /**
     * The setting is read once and cached in backgroundSetting; -1 means not yet read, and only
     * the value 0 counts as disabled.
     */
    public static boolean isDocBackgroundDisabled(AppContext2 context) {
        if (backgroundSetting >= 0) {
            return (backgroundSetting == 0);
        }
        try {
            Properties prop = new Properties();

            String configDir = AppPaths.getPath(7);
            File installFile = new File(configDir.concat(File.separator)
                    .concat("Config").concat(File.separator).concat("InstallInfo.ini"));
            if (installFile.exists()) {
                FileInputStream ini = new FileInputStream(installFile);
                prop.load(ini);
                ini.close();
            }

            if (prop != null) {
                String str = prop.getProperty("doc_field_bakgrd");
                if (str != null) {
                    // A non-number raises an exception that is logged, leaving the setting at -1
                    // so the file is read again on the next call.
                    backgroundSetting = Integer.parseInt(str);
                }
            }
        } catch (Exception e) {
            ErrorLog.log(e);
        }

        return (backgroundSetting == 0);
    }
}
