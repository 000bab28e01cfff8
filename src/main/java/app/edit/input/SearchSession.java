package app.edit.input;

import emo.commonkit.font.FontUtils;
import emo.interfaces.graphics.ISolidObject;

import app.attrs.AttributeSet2;
import app.attrs.CellCursor;
import app.fields.CharInfo;
import app.doc.util.TextEditor;
import app.text.run.CharStyle;
import office.doc.api.edit.EditFilter;
import office.doc.api.edit.EditState;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import office.doc.api.model.TextNode;
import app.doc.model.TextRun;
import app.view.text.caret.CaretState;
import app.layout.page.PageLayout;
import app.border2.BorderResolver;
import app.border2.TableHelper;
import app.doc.layout.DocumentHelper2;
import app.fields.FieldManager;
import office.wp.edit.link.LinkRemover;
import app.ui.shape.MarkManager;
import app.ui.shape.ShapeElement;
import app.barcode.ShapeEditor;
import app.barcode.ShapeLayoutUtil;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.editor.input.CaretPainter;
import app.editor.input.DocumentPane;
import app.editor.input.DocumentViewUtils;
import app.editor.input.LockedTextHelper;

import java.util.ArrayList;

public class SearchSession implements EditState {
    private DocumentModel sheet;
    private EditFilter fieldFilter;
    private EditFilter formulaFilter;
    private TextEditor document;
    private AttrStyleManager sheetOps;
    private boolean flag;
    private boolean enabled = true;
    private CellCursor rowCursor;
    private CellCursor colCursor;
    private TextRun currentNode;
    private TextRun currentSpan;
    private CharStyle renderInfo;
    private String title;

    public SearchSession() {
        this.refresh();
    }

    public SearchSession(final TextEditor document) {
        this.document = document;
        this.refresh();
    }

    @Override
    public void refresh() {
        if (this.document == null) {
            return;
        }
        this.sheet = this.document.getDocument();
        this.sheetOps = (AttrStyleManager) sheet.getEditor();
        if (DocumentHelper2.hasComponentAt(5, this.sheet)) {
            this.fieldFilter = sheet.getHandler(5);
        }
        if (DocumentHelper2.hasComponentAt(0, this.sheet)) {
            this.formulaFilter = sheet.getHandler(0);
        }
        if (this.renderInfo == null) {
            this.renderInfo = new CharStyle();
        }
        this.renderInfo.fontRef = this.document.getDocProps().getSettings().resolveFontRef(this.document.getDocProps());
        this.renderInfo.highlight = this.document.getHighlight();
    }

    @Override
    public void setFlag(final boolean flag) {
        this.flag = flag;
    }

    @Override
    public boolean isFlag() {
        return this.flag;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public boolean isSelected() {
        return this.sheetOps.isSelected((WpDocument) this.sheet);
    }

    @Override
    public DocumentModel getModel() {
        return this.sheet;
    }

    @Override
    public CaretState getCaretState() {
        return this.document.getCaret();
    }

    @Override
    public long[] getRanges() {
        return this.document.getSelections();
    }

    @Override
    public long getSelectionStart() {
        return this.document.getSelectionStart();
    }

    @Override
    public long getSelectionEnd() {
        return this.document.getSelectionEnd();
    }

    @Override
    public String getText(final long s, final long e) {
        return this.sheet.getString(s, e);
    }

    @Override
    public void beginSelection() {
        this.document.onSelectionStart();
    }

    @Override
    public void endSelection() {
        this.document.onSelectionEnd();
    }

    @Override
    public void finish() {
        this.document.endEdit();
    }

    @Override
    public void commitText(final String text) {
        this.document.endEdit(text);
    }

    @Override
    public void lockRange(final long s, final long e) {
        LockedTextHelper.lockRange(this.document, s, e);
    }

    @Override
    public void selectRange(final long s, final long e, final boolean isSelected) {
        final int type = EditUtil.getCellKind(this.sheet, s);
        if (type != 5 && type != 6) {
            DocumentViewUtils.moveCursorTo(this.document, e);
        }
        final CaretPainter caretState = (CaretPainter) this.getCaretState();
        if (s == e) {
            if (BorderResolver.hasBorderAt(this.document, s)) {
                final PageLayout layout = TableHelper.getTableAt(s, this.sheet).getCellAtOffset(s, this.sheet);
                final long start = layout.getStartPos();
                final long end = layout.getEndPos();
                caretState.updateSelectionMarks(start, end, false);
            }
            else {
                caretState.setPosition(s);
            }
        }
        else {
            this.moveCaret(s, e, false, false);
        }
        if (isSelected && this.document.modelToView(s, false) != null) {
            this.document.scrollRectToVisible(this.document.modelToView(s, false));
        }
    }

    @Override
    public void moveCaret(final long s, final long e, final boolean selectOnly, final boolean adjustSelection) {
        final CaretPainter caretState = (CaretPainter) this.document.getCaret();
        final boolean suspended = caretState.isSuspended();
        caretState.setSuspended(true);
        if (Math.abs(e - s) == 1L && ShapeLayoutUtil.getObjectAt(this.sheet, s) != null) {
            caretState.updateSelectionMarks(s, e, adjustSelection);
        }
        else {
            boolean imeActive = false;
            if (this.document instanceof DocumentPane) {
                imeActive = ((DocumentPane) this.document).isImeActive();
            }
            final long selectionStart = this.document.getSelectionStart();
            final long selectionEnd = this.document.getSelectionEnd();
            TextRun tr = null;
            if (imeActive) {
                if (selectionStart == selectionEnd) {
                    tr = this.document.getDocument().getLeafElement(selectionStart);
                }
                else {
                    tr = this.document.getDocument().getLeafElement(selectionEnd - 1L);
                }
            }
            long[] ranges = new long[]{s, e, s};
            if (this.fieldFilter != null) {
                ranges = ((FieldManager)this.fieldFilter).adjustSelection(this.document, ranges);
            }
            final long newStart = ranges[0];
            final long newEnd = ranges[1];
            final boolean adjustStart = TextEditUtil.hasRunContent(this.sheet.getNodeAt(newStart), this.sheet) || (this.sheetOps.getPinyinElement(this.sheet.getNodeAt(newStart)) != null && this.sheet.getNodeAt(newStart).getLength(this.sheet) > 1L);
            final boolean adjustEnd = this.sheet.getWordStart(newEnd) != newEnd && (TextEditUtil.hasRunContent(this.sheet.getNodeAt(newEnd), this.sheet) || (this.sheetOps.getPinyinElement(this.sheet.getNodeAt(newStart)) != null && this.sheet.getNodeAt(newStart).getLength(this.sheet) > 1L));
            // a character preceded by lam is selected together with the lam
            final boolean startsWithLam = FontUtils.isArabicChar(this.sheet.getCharAt(newStart)) && newStart - 1L >= this.sheet.getParagraphStart(newStart) && this.sheet.getCharAt(newStart - 1L) == '\u0644';
            if (selectOnly) {
                if (adjustStart || adjustEnd) {
                    final long lastStart = adjustStart ? this.sheet.getWordStart(newStart) : (startsWithLam ? (newStart - 1L) : newStart);
                    caretState.setSelection(lastStart, adjustEnd ? this.sheet.getWordEnd(newEnd) : newEnd);
                }
                else if (startsWithLam) {
                    caretState.setSelection(newStart - 1L, newEnd);
                }
                else {
                    caretState.setSelection(newStart, newEnd);
                }
            }
            else if (adjustStart || adjustEnd) {
                final long lastStart = adjustStart ? this.sheet.getWordStart(newStart) : (startsWithLam ? (newStart - 1L) : newStart);
                caretState.updateSelectionMarks(lastStart, adjustEnd ? this.sheet.getWordEnd(newEnd) : newEnd, adjustSelection);
            }
            else if (startsWithLam) {
                caretState.updateSelectionMarks(newStart - 1L, newEnd, adjustSelection);
            }
            else if (BorderResolver.hasBorderAt(this.document, newStart)) {
                final PageLayout layout = TableHelper.getTableAt(newStart, this.sheet).getCellAtOffset(newStart, this.sheet);
                final long start = layout.getStartPos();
                final long end = layout.getEndPos();
                caretState.updateSelectionMarks(start, end, adjustSelection);
            }
            else {
                caretState.updateSelectionMarks(newStart, newEnd, adjustSelection);
            }
            if (imeActive) {
                final TextRun newTr = this.document.getDocument().getLeafElement(this.document.getSelectionStart());
                if (tr != newTr) {
                    ((DocumentPane) this.document).getImeHandler().refresh();
                }
            }
        }
        caretState.setSuspended(suspended);
    }

    @Override
    public void markRange(final long s, final long e) {
        this.sheet.markRange(s, e);
    }

    @Override
    public void insertTextAt(final long pos, final String text, final CellRef rn) {
        this.sheet.insertTextWithRef(pos, text, rn, false);
    }

    @Override
    public boolean seekColumn(final long start) {
        CellCursor.release(this.colCursor);
        this.colCursor = this.sheet.getColumnCursor(start);
        if (this.colCursor == null) {
            return false;
        }
        this.currentSpan = this.colCursor.getRun();
        return true;
    }

    @Override
    public boolean nextColumn() {
        this.colCursor = this.colCursor.next();
        if (this.colCursor == null) {
            return false;
        }
        this.currentSpan = this.colCursor.getRun();
        return true;
    }

    @Override
    public boolean previousColumn() {
        this.colCursor = this.colCursor.previous();
        if (this.colCursor == null) {
            return false;
        }
        this.currentSpan = this.colCursor.getRun();
        return true;
    }

    @Override
    public long getColumnStart() {
        return this.colCursor.getStart();
    }

    @Override
    public long getColumnEnd() {
        return this.colCursor.getEnd();
    }

    @Override
    public boolean seekRow(final long start) {
        CellCursor.release(this.rowCursor);
        this.rowCursor = this.sheet.getRowCursor(start);
        if (this.rowCursor == null) {
            return false;
        }
        this.currentNode = this.rowCursor.getRun();
        return true;
    }

    @Override
    public boolean nextRow() {
        this.rowCursor = this.rowCursor.next();
        if (this.rowCursor == null) {
            return false;
        }
        this.currentNode = this.rowCursor.getRun();
        return true;
    }

    @Override
    public boolean previousRow() {
        this.rowCursor = this.rowCursor.previous();
        if (this.rowCursor == null) {
            return false;
        }
        this.currentNode = this.rowCursor.getRun();
        return true;
    }

    @Override
    public long getRowStart() {
        return this.rowCursor.getStart();
    }

    @Override
    public long getRowEnd() {
        return this.rowCursor.getEnd();
    }

    @Override
    public int getCurrentLength() {
        return (int) this.currentNode.getLength(null);
    }

    @Override
    public void dispose() {
        this.document = null;
        this.sheet = null;
        this.sheetOps = null;
        this.fieldFilter = null;
        CellCursor.release(this.rowCursor);
        this.rowCursor = null;
        CellCursor.release(this.colCursor);
        this.colCursor = null;
        this.currentNode = null;
        this.currentSpan = null;
        this.renderInfo = null;
        this.title = null;
    }

    @Override
    public char[] getChars() {
        return ((TextNode) this.currentNode).getChars();
    }

    @Override
    public char charAt(final long position) {
        return this.sheet.getCharAt(position);
    }

    @Override
    public boolean isBlocked() {
        return this.sheetOps.isBlockedNone(this.currentNode, this.currentSpan, this.renderInfo, false);
    }

    public long toVisualStart(final long pos) {
        return this.sheet.getWordStart(pos);
    }

    public long toVisualEnd(final long pos) {
        return this.sheet.getWordEnd(pos);
    }

    public boolean isSpecialAt(final long pos) {
        return this.sheetOps.isInvisible(this.sheet.getNodeAt(pos), this.sheet.getLeafElement(pos), this.renderInfo, false, true);
    }

    public long getLengthAt(final long pos) {
        final TextRun node = this.sheet.getNodeAt(pos);
        return node.getLength(null);
    }

    public long getStartPos(final long pos) {
        return this.sheet.getLineStart(pos);
    }

    public char[] getCharsAt(final long pos) {
        final TextNode node = (TextNode) this.sheet.getNodeAt(pos);
        return node.getChars();
    }

    public boolean hasBoundary(final long pos, final boolean forward) {
        boolean flag = false;
        if (this.sheetOps.getPinyinElement(this.currentNode) != null && this.currentNode.getLength(this.sheet) > 1L) {
            flag = true;
        }
        if (this.sheetOps.getAttributeFlag(this.currentNode) > 0) {
            flag = true;
        }
        final TextRun node = this.sheet.getNodeAt(forward ? pos : (pos - 1L));
        if ((TextEditUtil.hasRunContent(node, this.sheet) || TextEditUtil.hasRunContent(this.currentNode, this.sheet)) && node != this.currentNode) {
            flag = true;
        }
        return flag;
    }

    public boolean hasRunBoundary(final long pos, final boolean forward) {
        boolean flag = false;
        final TextRun node = this.sheet.getNodeAt(forward ? pos : (pos - 1L));
        if (TextEditUtil.hasRunContent(node, this.sheet) || TextEditUtil.hasRunContent(this.currentNode, this.sheet)) {
            flag = true;
        }
        return flag;
    }

    public boolean hasCurrentSpan() {
        boolean flag = false;
        if (this.sheetOps.getPinyinElement(this.currentNode) != null) {
            flag = true;
        }
        return flag;
    }

    public boolean hasStyleBoundary(final long pos, final boolean forward) {
        boolean flag = false;
        final TextRun node = this.sheet.getNodeAt(forward ? pos : (pos - 1L));
        if ((this.sheetOps.getImageStyle(node) != null || this.sheetOps.getImageStyle(this.currentNode) != null) && node != this.currentNode) {
            flag = true;
        }
        return flag;
    }

    public boolean isWordBreak(final long pos) {
        return LinkRemover.isLinked(this.sheet, pos) || TableHelper.isCellMerged(pos, this.sheet) || TableHelper.isEndBoundary(pos + 1L, this.sheet);
    }

    public boolean isTableChange(final long pos) {
        return TableHelper.getTableAt(pos, this.sheet) != TableHelper.getTableAt(pos + 1L, this.sheet);
    }

    public boolean isObjectBoundary(final char startChar, final long pos) {
        boolean isBoundary = false;
        final ISolidObject gobj = ShapeLayoutUtil.getObjectAt(this.sheet, pos);
        if (startChar == '\u0015' || startChar == '\u0001') {
            if (gobj != null && gobj.getLayoutType() != 6) {
                isBoundary = true;
            }
        }
        else if (startChar == '\u0005') {
            if (gobj != null && gobj.getObjectType() != 5) {
                isBoundary = true;
            }
        }
        else if (startChar == '\u0006' && gobj != null && gobj.getObjectType() != 6) {
            isBoundary = true;
        }
        return isBoundary;
    }

    public TextRun getCurrentNode() {
        return this.currentNode;
    }

    public long getSpanOffset(final long pos, final boolean pipe) {
        if (this.fieldFilter == null) {
            return 0L;
        }
        final CharInfo cobj = ((FieldManager)this.fieldFilter).fieldNear(pos, true);
        if (cobj != null) {
            if (pipe) {
                if (cobj.getStart(this.sheet) == pos) {
                    return cobj.getEnd(this.sheet) - cobj.getStart(this.sheet);
                }
            }
            else if (cobj.getEnd(this.sheet) - 1L == pos) {
                return cobj.getEnd(this.sheet) - cobj.getStart(this.sheet);
            }
        }
        return 0L;
    }

    public long getNamedRangeOffset(final long pos, final boolean pipe) {
        if (this.formulaFilter == null) {
            return 0L;
        }
        final ShapeElement mark = ((MarkManager)this.formulaFilter).findFieldMarkAt(pos);
        if (mark != null) {
            if (pipe) {
                if (mark.readStart(this.sheet) == pos && LockedTextHelper.isLocked(this.sheet, mark)) {
                    return mark.readEnd(this.sheet) - mark.readStart(this.sheet);
                }
            }
            else if (mark.readEnd(this.sheet) - 1L == pos && LockedTextHelper.isLocked(this.sheet, mark)) {
                return mark.readEnd(this.sheet) - mark.readStart(this.sheet);
            }
        }
        return -1L;
    }

    public long[] findNamedSpan(final long position, final String typeID, final boolean forward) {
        final long[] results = { -1L, -1L };
        if (this.formulaFilter == null) {
            return null;
        }
        final ShapeElement[] result = ((MarkManager)this.formulaFilter).getMarksOfType(7);
        if (result != null && forward) {
            final ArrayList<Object> arrayList = new ArrayList<Object>();
            for (int i = 0; i < result.length; ++i) {
                final long markStart = result[i].readStart(this.sheet);
                final long markEnd = result[i].readEnd(this.sheet);
                final String info = result[i].getName();
                final String namedRange = info.substring(0, info.indexOf(94));
                if (position >= markStart && position <= markEnd && (namedRange.equals(typeID) || namedRange.equals("每个人"))) {
                    arrayList.add(result[i]);
                    results[1] = markEnd - markStart;
                    results[0] = markStart;
                    return results;
                }
            }
            return null;
        }
        return null;
    }

    public void clearStyles(final long pos, final AttributeSet2 prop) {
        if (this.sheetOps.getObjectIndex(prop) != -2) {
            this.sheetOps.setTextIndex(prop, Integer.MIN_VALUE);
        }
        if (this.sheetOps.getRevisions(prop) != null) {
            prop.removeAttribute(16042);
        }
        if (this.sheetOps.isFlagB(prop)) {
            final CharInfo item = ((FieldManager) this.fieldFilter).fieldAt(pos);
            if (item != null && item.getStart(this.sheet) != pos) {
                this.sheetOps.setFlagB(prop, false);
            }
            else {
                prop.removeAttribute(16043);
            }
        }
        if (this.sheetOps.getPinyinElement(prop) != null) {
            this.sheetOps.setPinyinElement(prop, null);
        }
    }

    public long[] mapRange(final long[] range) {
        return (this.fieldFilter != null) ? ((FieldManager) this.fieldFilter).adjustSelection(this.document, range) : range;
    }

    public ShapeEditor getOwner() {
        return (ShapeEditor)this.document.getShapeMediator();
    }

    public TextEditor getDocument() {
        return this.document;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }
}
