package app.editor.input;

import app.attrs.AttributeSet2;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.barcode.ShapeEditor;
import app.barcode.ShapeLayoutUtil;
import app.comment.nav.CommentSorter;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.SelectionGuard;
import app.doc.edit.ChartEditor;
import app.doc.model.CaretState;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.fields.FieldTable;
import app.style2.RangeOps;
import app.text.layout3.LayoutUtils;
import app.text.layout3.LineBreakLayout;
import app.textframe.TextFrameUtil;

import game.commonkit.ChartUtils;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.EditorPane;
import emo.system.AppContext;
import emo.system.link.ClipItem;

import text.lookup.ShortPairTable;

import java.awt.Color;
import java.awt.Container;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class SelectionUtil extends EditorHelper {

    /**
     * Applies a style to the current text selection or to the selected objects.
     *
     * @param editor the editor holding the selection
     * @param styleIndex the index of the style to apply, -1 to reset the style
     * @param removeStyle the caret state handed on when the style goes to selected objects
     * @param command the command handed on when the style goes to selected objects
     * @return false if the style is already set or the range may not be edited, true otherwise
     */
    public static boolean applyStyle(TextEditor editor, int styleIndex, CaretState removeStyle, String command) {
        DocumentModel doc = editor.getDocument();
        boolean cmdSelectObjets = (styleIndex == -1);
        CellFormat cellFormat = doc.getCellFormat();
        if (styleIndex == -1) {
            styleIndex = Integer.MIN_VALUE;
        }
        int[] currentStyleId = null;
        if (isCellEnabled(doc)) {
            currentStyleId = cellFormat.getIdList((CellRef) doc);
        }
        if (currentStyleId != null) {
            boolean match = false;
            for (int i = 0; i < currentStyleId.length; i++) {
                if (currentStyleId[i] == -1) {
                    continue;
                }
                if (currentStyleId[i] == styleIndex) {
                    match = true;
                    break;
                }
            }
            if (match) {
                return false;
            }
        }
        SdtController formStore = ContentControls.getFormStore(doc);
        boolean editstyle = DocumentViewUtils.isFeatureEnabled(editor.getAppContext());
        if (formStore != null && !editstyle) {
            long start = editor.getSelectionStart();
            long end = editor.getSelectionEnd();
            TextRun run = doc.getRunAt(start);
            TextRun lastRun = doc.getRunAt(end - 1);
            long tmpStart = run.getStartOffset(doc);
            long tmpEnd = run.getEndOffset(doc);
            if (run != null && lastRun != null) {
                if (run == lastRun) {
                    if (start == end) {
                        if (SelectionGuard.isGuarded(editor, tmpStart, tmpEnd, false)) {
                            return false;
                        }
                    }
                } else if (SelectionGuard.isGuarded(editor, tmpStart, tmpEnd, false)) {
                    return false;
                } else {
                    tmpStart = lastRun.getStartOffset(doc);
                    tmpEnd = lastRun.getEndOffset(doc);
                    if (SelectionGuard.isGuarded(editor, tmpStart, tmpEnd, false)) {
                        return false;
                    }
                }
            }
        }
        if (editor.getMode() == 1) {
            getExportHost(editor).setAutoFlag(false);
        }
        long[] cr = ContentControls.getControlRanges(editor, false);
        ShapeEditor shapeEditor = (ShapeEditor) editor.getShapeEditor();
        ISolidObject[] object = shapeEditor.getSelectedObjectsAndComment(2);

        boolean cmdSelectChart = false;
        if (object != null) {
            shapeEditor.fireChangeEvent(object, -1);
            cmdSelectChart = true;
        }
        boolean isEditor = shapeEditor.getView().isEditing();
        boolean specialObj = object == null ? false : isSpecialMarker(ShapeLayoutUtil.getPositionOf(doc, object[0]));
        if (specialObj && object[0].getObjectType() == 0) {
            specialObj = false;
            cr = null;
        }
        boolean remove = cmdSelectObjets || cellFormat.getTypeAt(styleIndex) == 0
                || cellFormat.getTypeAt(styleIndex) == 2;
        boolean grid = object != null && object.length == 1
                && object[0].getObjectType() == 28;
        if (cmdSelectChart && (!isEditor || isEditor && specialObj) || grid) {
            AttributeSet2 attr = new AttributeSet2();
            cellFormat.setStyleIndex(attr, styleIndex);
            if (remove) {
                cellFormat.setBackgroundFill(attr, false);
            }
            if (!grid || specialObj) {
                selectCellAndEdit(editor, object, attr, remove ? 2 : 3, removeStyle, command);
            } else {
                ISolidObject solidObj = object[0];
                TextContent jalsaLioData = (TextContent) solidObj.getDataByPointer();
                long textStart = jalsaLioData.getSelectionStart();
                long textEnd = jalsaLioData.getSelectionEnd();
                editor.prepareEdit();
                long[] range = editor.getCachedRange();
                if (range != null
                        && (range[2] != textStart || (range[3] != textEnd && range[3] != textEnd - 1))) {
                    long start = range[2];
                    long end = range[3];
                    LineBreakLayout.getInstance().resetStyles(doc, start, end);
                    AttributeSet2 addListNo = new AttributeSet2(new short[]{(short) -9, 0, 0});
                    doc.applyAttributes(start, end - start, addListNo);
                    doc.applyStyleRange(start, end - start, styleIndex);
                } else {
                    long[] w = new long[]{textStart, textEnd};
                    doc.applyStyleRange(textStart, textEnd - textStart, styleIndex);
                    ClipItem sel = Clipboards.ClipSession.createClipItemForRanges(editor, w);
                    long pos = doc.getRunAt(ShapeLayoutUtil.getPositionOf(doc, solidObj)).getStartOffset(doc);
                    editor.getShapeEditor().getView().stopEdit(solidObj);
                    ((FieldTable) doc.getAuxiliary(0)).updateRange(textStart, textEnd, doc, true, true);
                    editor.removeRange(pos, 1);
                    w[0] = pos;
                    w[1] = w[0];
                    Clipboards.ClipSession.pasteItem(editor, sel, w);
                    doc.applyStyleRange(pos, textEnd - textStart, Integer.MIN_VALUE);
                    doc.setStyleIndex(pos, textEnd - textStart, styleIndex);
                }
                editor.setStatus("应用样式");
            }
            return true;
        }

        editor.prepareEdit();
        AppContext context = editor.getAppContext();
        ISolidObject canvas = shapeEditor == null ? null : shapeEditor.getCurrentCanvas();
        boolean jalsaLio = canvas != null && canvas.isJalsaLio() && !context.getOptions().isEnabled();
        boolean lockState = doc.isLocked();
        try {
            if (jalsaLio && context.editMode == 1) {
                doc.setLocked(false);
            }
            if (cr != null) {
                int t = getEditKind(doc);
                if (t == 2 || t == 6) {
                    // every range has to be editable before anything is changed
                    for (int k = 1; k <= (int) cr[0]; ++k) {
                        long start = cr[2 * k];
                        long end = cr[2 * k + 1];
                        TextRun startLastRun = doc.getRunAt(start);
                        TextRun endLastRun = end == start ? startLastRun : doc.getRunAt(end - 1);
                        if (startLastRun == endLastRun) {
                            if (!LockedTextHelper.checkRangeAllowed(doc, start, end)) {
                                return false;
                            }
                        } else {
                            if (!LockedTextHelper.checkRangeAllowed(doc, startLastRun.getStartOffset(doc), startLastRun.getEndOffset(doc))) {
                                return false;
                            }
                            if (!LockedTextHelper.checkRangeAllowed(doc, endLastRun.getStartOffset(doc), endLastRun.getEndOffset(doc))) {
                                return false;
                            }
                        }
                    }
                }
                AttributeSet2 endSelRange = null;
                for (int k = 1; k <= (int) cr[0]; ++k) {
                    long start = cr[2 * k];
                    long end = cr[2 * k + 1];
                    if (doc.getCharAt(end) == '\u0007') {
                        end = end + 1;
                    }
                    if (remove) {
                        doc.applyStyleRange(start, end - start, styleIndex);
                    } else {
                        TextRun startRun = doc.getRunAt(start);
                        TextRun endRun = doc.getRunAt(end - 1);
                        boolean isApart = false;
                        if (end > start && startRun == endRun) {
                            long startO = startRun.getStartOffset(doc), endO = startRun.getEndOffset(doc);
                            long spaceLen = 0;
                            if (endO - end > 1) {
                                for (int i = 0; i < (endO - end - 1) && doc.getCharAt(end + i) == ' '; i++) {
                                    spaceLen += 1;
                                }
                            }
                            // a range covering the whole run, trailing spaces aside, is not apart
                            isApart = (start != startO
                                    || end != endO - 1 - (spaceLen == endO - end - 1 ? spaceLen : 0) && end != endO)
                                    && end <= endO;
                        }
                        if (isApart) {
                            doc.applyStyleRange(start, end - start, Integer.MIN_VALUE);
                            doc.applyStyleRange(start, end - start, styleIndex);
                        } else {
                            start = startRun.getStartOffset(doc);
                            end = endRun.getEndOffset(doc);
                            if (RangeOps.containsSpecialMark(doc, start, end)) {
                                endSelRange = new AttributeSet2();
                                cellFormat.setSuperscript(endSelRange, false);
                            }
                            clearStyleRange(editor, startRun, start, end, styleIndex);
                            TextRun run;
                            while (start < end) {
                                run = doc.getRunAt(start);
                                doc.setStyleIndex(start, run.getLength(doc), styleIndex);
                                start = run.getEndOffset(doc);
                            }
                        }
                    }
                    if (endSelRange != null) {
                        doc.mergeAttributes(start, end - start, endSelRange);
                    }
                    doc.getMarkTable().markChanged(start, end, 2);
                }

                // a chart in a table takes the style of the paragraph of the first range
                ChartEditor editCtrl = ChartUtils.findSelectedChart(context, false, false);
                if (editCtrl != null && editCtrl.getFillMode() >= 0) {
                    TextRun firstRun = doc.getRunAt(cr[2]);
                    long start = firstRun.getStartOffset(doc);
                    long end = firstRun.getEndOffset(doc);
                    long[] range = new long[]{1L, 0L, start, end};
                    boolean isPermit = isOperationPermitted(editor, t, range);
                    if ((t == 2 || t == 6) && !isPermit) {
                        return false;
                    }
                    if (!remove) {
                        doc.setStyleIndex(start, end - start, styleIndex);
                        if (RangeOps.containsSpecialMark(doc, start, end)) {
                            AttributeSet2 attr = new AttributeSet2();
                            cellFormat.setSuperscript(attr, false);
                            doc.mergeAttributes(start, end - start, attr);
                        }
                    }
                }
            } else {
                TextRun run = doc.getRunAt(editor.getSelectionRange().getPosition());
                long start = run.getStartOffset(doc);
                long end = run.getEndOffset(doc);
                CommentSorter commentSorter = (CommentSorter) doc.getAuxiliary(3);
                if (commentSorter.isInCommentRange(start)) {
                    String str = doc.getTextRange(start, end - start);
                    long index = str.indexOf(7);
                    if (index > 0) {
                        start += index;
                    }
                }
                long[] range = new long[]{1L, 0L, start, end};
                int t = getEditKind(doc);
                boolean isPermit = isOperationPermitted(editor, t, range);
                if (!isPermit && (t == 2 || t == 6)) {
                    return false;
                }
                if (!remove && !cmdSelectObjets) {
                    clearStyleRange(editor, run, start, end, styleIndex);
                    doc.setStyleIndex(start, 1, styleIndex);

                    // a hidden paragraph mark is made visible when the range is its whole paragraph
                    CellCursor cur = doc.getCursorAt(start);
                    CellCursor end_cur = cur;
                    long endIndex = -1;
                    long tmp;
                    while (cur != null && cur.getPosition() < end) {
                        TextRun curRun = cur.getRun();
                        tmp = cur.getPosition();
                        if (cellFormat.getPatternIndex(curRun) == 10001) {
                            endIndex = doc.getParagraphEnd(cellFormat.getParagraphIndex(doc.getRunAtOffset(tmp).getCaretState()));

                            AttributeSet2 set = new AttributeSet2();
                            short[] array = run.getCaretState().getRawAttributes();
                            boolean hasCode = false;
                            if (array != null) {
                                set = new AttributeSet2(array);
                                hasCode = set.hasAttr(16372);
                            }
                            if (hasCode && start == tmp && end - 1 == endIndex) {
                                cellFormat.setVisibleFlag(set, true);
                                doc.applyAttributes(tmp, 1, set);
                            }
                        }
                        cur = cur.next();
                        end_cur = cur == null ? end_cur : cur;
                    }
                    CellCursor.release(end_cur);
                } else {
                    doc.applyStyleRange(start, end - start, styleIndex);
                }
            }
        } finally {
            doc.setLocked(lockState);
        }
        editor.setStatus("应用样式");
        return true;
    }

    /**
     * Resets the style of the runs between start and end and puts back the run attributes
     * that the new style is not to replace.
     *
     * @param editor the editor holding the document
     * @param run the run whose style is compared with the new one
     * @param start the start offset of the range
     * @param end the end offset of the range
     * @param styleIndex the index of the new style
     */
    public static void clearStyleRange(TextEditor editor, TextRun run, long start, long end, int styleIndex) {
        DocumentModel doc = editor.getDocument();
        CellFormat cellFormat = doc.getCellFormat();
        if (LayoutUtils.findLeafAt2(editor, start, false).getType() == 66) {
            TextFrameUtil.formatTextFrame(editor, false);
        }
        boolean lockState = doc.isLocked();
        try {

            AttributeSet2 attr;
            if (lockState) {
                doc.setLocked(false);
            }
            short[] styleCode = null;
            TextRun cloneRun = null;
            int styleCode0 = cellFormat.getStyleIndex(run);
            long t = 0, endOffset = 0;
            for (t = start; t < end; t = endOffset) {
                cloneRun = doc.getRunAtOffset(t);
                styleCode = cloneRun.getCaretState().getStyleCode(doc);
                int styleCode1 = cellFormat.getStyleIndex(cloneRun);
                endOffset = doc.getNextOffset(t);
                if (styleCode1 >= 0 && styleCode0 != styleIndex) {
                    if (styleCode0 != styleIndex && styleCode1 >= 0) {
                        continue;
                    }
                }
                boolean isBorder = false, isBold = false;
                int borderColor = cellFormat.getBorderColor(cloneRun),
                        borderStyle = cellFormat.getBorderStyle3(cloneRun);
                short alignment = cellFormat.resolveShortValue(cloneRun, run);
                int lineSpacingRule = cellFormat.getLineSpacingRule(cloneRun);
                short[] paragraphStyle = cellFormat.getParagraphStyle(cloneRun);
                isBorder = (cellFormat.getBorderWidth(cloneRun) == 2);
                Color BKcolor = cellFormat.getRunColor(cloneRun);
                short[] rsArray = cellFormat.getChildRecordOf(cloneRun);
                short[] rsArray1 = cellFormat.getSecondaryArray(cloneRun);
                short[] rsArray2 = cellFormat.getTertiaryArray(cloneRun);
                short[] rsArray3 = cellFormat.getQuaternaryArray(cloneRun);
                String cs = cellFormat.resolveComplexFontName(styleCode);
                float size = cellFormat.getFontScale(cloneRun);
                int data = ShortPairTable.lookup(cellFormat.getData(styleIndex), -306);
                int value = cellFormat.getFontStyleBits(cloneRun);
                if ((value & 1) == 1 && data == 1) {
                    isBold = true;
                }
                doc.applyStyleRange(t, endOffset - t, Integer.MIN_VALUE);
                attr = null;
                if (isBorder) {
                    if (attr == null) {
                        attr = new AttributeSet2();
                    }
                    cellFormat.setBorderWidth(attr, 2);
                    cellFormat.setBorderColor(attr, borderColor);
                    cellFormat.setBorderStyle3(attr, borderStyle);
                }
                if (isBold) {
                    if (attr == null) {
                        attr = new AttributeSet2();
                    }
                    cellFormat.setBold(attr, true);
                }
                if (alignment > 0) {
                    if (attr == null) {
                        attr = new AttributeSet2();
                    }
                    cellFormat.setShortValue(attr, alignment);
                }
                if (BKcolor != null) {
                    if (attr == null) {
                        attr = new AttributeSet2();
                    }
                    cellFormat.setRunColor(attr, BKcolor);
                }
                if (rsArray != null && rsArray1 != null) {
                    if (attr == null) {
                        attr = new AttributeSet2();
                    }
                    cellFormat.setChildRecord(attr, rsArray);
                    cellFormat.setSecondaryArray(attr, rsArray1);
                    cellFormat.setTertiaryArray(attr, rsArray2);
                }
                if (rsArray3 != null) {
                    if (attr == null) {
                        attr = new AttributeSet2();
                    }
                    cellFormat.setQuaternaryArray(attr, rsArray3);
                }
                if (lineSpacingRule > 0) {
                    if (attr == null) {
                        attr = new AttributeSet2();
                    }
                    cellFormat.setLineHeight(attr, 1.0F);
                    cellFormat.setParagraphStyle(attr, paragraphStyle);
                }
                if (cs != null) {
                    if (attr == null) {
                        attr = new AttributeSet2();
                    }
                    cellFormat.setComplexFontName(attr, cs);
                }
                boolean changeFont = cellFormat.isFontChanged(cloneRun);
                if (changeFont) {
                    if (attr == null) {
                        attr = new AttributeSet2();
                    }
                    styleCode = cellFormat.getData(styleIndex);
                    String fontName = cellFormat.resolveFontName(styleCode);
                    cellFormat.setPrimaryFontName(attr, fontName);
                    fontName = cellFormat.resolveAsianFontName(styleCode);
                    cellFormat.setFallbackFontName(attr, fontName);
                }
                if (size != 1d) {
                    if (attr == null) {
                        attr = new AttributeSet2();
                    }
                    cellFormat.setFontScale(attr, size);
                }
                if (attr != null) {
                    doc.applyAttributes(t, endOffset - t, attr);
                }
            }
        } finally {
            // restore the lock state of the document
            doc.setLocked(lockState);
        }
    }

    private static void countStyleIndex(DocumentModel doc, HashMap hash, TextRun run, boolean weighted) {
        int id = run.getStyleId();
        Integer tmp = (Integer) hash.get(id);
        int i = weighted ? run.getText().length() : 1;
        if (tmp == null) {
            hash.put(id, i);
        } else if (weighted) {
            hash.put(id, tmp + i);
        }
    }

    /**
     * For every range, finds the style that covers the most text in the first paragraph
     * and resets the style of the runs up to the end of the range that carry it.
     *
     * @param editor the editor holding the document
     * @param cr the count of ranges at index 0, followed by start and end pairs from index 2
     */
    public static void unifyDominantStyle(TextEditor editor, long[] cr) {
        DocumentModel doc = editor.getDocument();
        ArrayList al = new ArrayList();
        HashMap styleIndex = new HashMap();
        ArrayList offsetList = new ArrayList();
        for (int k = 1; k <= (int) cr[0]; ++k) {
            long start = DocumentViewUtils.snapToMergeStart(editor, cr[2 * k]);
            long end = cr[2 * k + 1];
            TextRun lastRun = doc.getRunAt(start == end ? start : end - 1);
            long endOffset = lastRun.getEndOffset(doc);
            CellCursor cur1 = doc.getCursorAt(start);
            long endO = cur1.range.getEndOffset(doc);
            CellCursor eCur1 = cur1;
            TextRun firstRun;
            while (cur1 != null && cur1.getPosition() < endO) {
                firstRun = cur1.getRun();
                long tmp1 = cur1.getPosition();
                if (tmp1 != endO - 1) {// leave out the paragraph mark
                    offsetList.add(Long.valueOf(tmp1));
                    countStyleIndex(doc, styleIndex, firstRun, true);
                    al.add(firstRun);
                }
                cur1 = cur1.next();
                eCur1 = cur1 == null ? eCur1 : cur1;
            }
            int key = -1;
            if (styleIndex != null && styleIndex.size() > 0) {
                Iterator<Integer> keys = (Iterator<Integer>) styleIndex.keySet().iterator();
                int count = -1;
                while (keys.hasNext()) {
                    int key1 = keys.next().intValue();
                    int count1 = ((Integer) styleIndex.get(Integer.valueOf(key1))).intValue();
                    if (key == -1 || count1 > count) {
                        key = key1;
                        count = count1;
                    }
                }
            }
            while (cur1 != null && cur1.getPosition() < endOffset) {
                firstRun = cur1.getRun();
                al.add(firstRun);
                offsetList.add(Long.valueOf(cur1.getPosition()));
                countStyleIndex(doc, styleIndex, firstRun, false);
                cur1 = cur1.next();
                eCur1 = cur1 == null ? eCur1 : cur1;
            }
            if (key >= 0) {
                for (int i = 0; i < al.size(); i++) {
                    firstRun = (TextRun) al.get(i);
                    if (firstRun.getStyleId() == key) {
                        long offset = ((Long) offsetList.get(i)).longValue();
                        doc.applyStyleRange(offset, doc.getNextOffset(offset) - offset, Integer.MIN_VALUE);
                    }
                }
            }
            CellCursor.release(eCur1);
            offsetList.clear();
            al.clear();
            styleIndex.clear();
        }
    }

    /**
     * Tells whether every run from start on, up to end and not past the end position
     * that belongs to start, has the given style.
     *
     * @param doc the document holding the runs
     * @param start the start offset of the range
     * @param end the end offset of the range
     * @param styleIndex the index of the style to look for
     * @return true if no run in the range has another style
     */
    public static boolean allRunsHaveStyle(DocumentModel doc, long start, long end, int styleIndex) {
        CellFormat cellFormat = doc.getCellFormat();
        boolean ok = true;
        long limit = DocumentViewUtils.getEndPosition(doc, start);
        for (TextRun run = doc.getRunAt(start); run != null; run = doc.getRunAt(start = run.getEndOffset(doc))) {
            if (cellFormat.getStyleIndex(run.getCaretState()) != styleIndex) {
                ok = false;
                break;
            }
            long endO = run.getEndOffset(doc);
            if (endO >= end || endO >= limit) {
                break;
            }
        }
        return ok;
    }

    public static TextEditor findEditor() {
        return null;
    }

    /**
     * Returns the text contents of the given objects; entries whose content is no
     * {@link TextContent} stay null.
     */
    public static TextContent[] toTextContents(ISolidObject[] objects) {
        if (objects == null) {
            return null;
        }
        TextContent[] contents = new TextContent[objects.length];
        for (int i = 0; i < objects.length; i++) {
            SolidContentInterface dataByPointer = objects[i].getDataByPointer();
            if (dataByPointer instanceof TextContent) {
                contents[i] = (TextContent) dataByPointer;
            }
        }
        return contents;
    }

    /**
     * Tells whether the editor is the active editor of its context or the parent of it.
     */
    public static boolean isCurrentEditor(TextEditor editor) {
        if (isEmbeddedEditing(editor)) {
            return false;
        }
        if (editor.getAppContext() == null) {
            return false;
        }
        TextEditor active = getActiveEditor(editor.getAppContext());
        if (editor.equals(active)) {
            return true;
        }
        if (active != null && editor.equals(getParentEditor(active))) {
            return true;
        }
        return false;
    }

    public static boolean isEmbeddedEditing(TextEditor editor) {
        if (editor.getAppContext() != null && editor.getAppContext().getEditInfo() != null
                && editor.getAppContext().getEditInfo().state != 0 && isEmbedded(editor.getAppContext())
                && isEditMode(editor.getMode())) {
            return true;
        }
        return false;
    }

    public static boolean isEditorStateEnabled(TextEditor editor) {
        EditorState state = (EditorState) editor.getEditorState();
        if (state != null) {
            return state.isEnabled();
        }
        return false;
    }

    /**
     * Returns the nearest enclosing pane of the editor, or else the pane of its context.
     */
    public static EditorPane findEditorPane(TextEditor editor) {
        for (Container parent = editor.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof EditorPane) {
                return (EditorPane) parent;
            }
        }
        return editor.getAppContext() == null ? null : editor.getAppContext().getEditorPane();
    }

    /**
     * Returns the shape mediator of the nearest enclosing pane, shape view or editor,
     * or else the one of the editor's context.
     */
    public static IShapeMediator findShapeMediator(TextEditor editor) {
        for (Container parent = editor.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof EditorPane) {
                return (IShapeMediator) ((EditorPane) parent).query(21, null);
            }
            if (parent instanceof ShapeView) {
                return ((ShapeView) parent).getMediator();
            }
            if (parent instanceof TextEditor) {
                return ((TextEditor) parent).getShapeEditor();
            }
        }
        return editor.getAppContext().getShapeMediator();
    }

    public static void selectRange(TextEditor editor, long start, long end, boolean flag) {
        selectRangeFrom(editor, editor.getSelectionRange().getPosition(), start, end, flag);
    }

    public static void selectRangeFrom(TextEditor editor, long position, long start, long end, boolean flag) {
        selectRangeWith(true, editor, position, start, end, flag);
    }

    public static void selectRangeWith(boolean first, TextEditor editor, long position, long start, long end, boolean flag) {
        selectRangeEx(first, editor, position, start, end, flag, true);
    }

    public static void selectRangeEx(boolean first, TextEditor editor, long position, long start, long end, boolean flag, boolean second) {
        selectRangeImpl(first, editor, position, start, end, flag, second, true);
    }
}
