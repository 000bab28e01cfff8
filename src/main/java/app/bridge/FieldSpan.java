/*
 * Wraps one field record (CharInfo) of the editor's document as a FieldView. Each position is read
 * again from the record on every call. The result slice runs from start+1 up to two characters
 * before the content start, and the content slice runs from the content start to the character
 * before end; getResult, getText and the two setters use these slices. getCodeStart, getCodeEnd
 * and getStartMark subtract the number of paragraphs before the position. clearReferences empties
 * the wrapper, and no method can run afterwards.
 */
package app.bridge;

import app.attrs.AttributeSet2;
import app.doc.util.TextEditor;
import app.editor.input.LockedTextHelper;
import app.fields.FieldCodeUtil;
import app.fields.FieldManager;
import app.style2.RangeOps;
import app.style2.TextEditUtil;
import doc.api.text.store.DocStore;
import app.doc.model.DocumentModel;
import app.fields.CharInfo;
import tools.word.model.BookmarkItem;
import app.bridge.FieldView;

public class FieldSpan implements FieldView {
    /**
     * Holds the model's handler 5, which is cast to FieldManager wherever it is used.
     */
    private DocStore fieldStore;
    private TextEditor document;
    private DocumentModel text;
    private CharInfo field;
    private boolean modified;

    public FieldSpan(TextEditor document, CharInfo field) {
        this.document = document;
        this.text = document.getModel();
        this.field = field;
        fieldStore = (FieldManager) text.getHandler(5);
    }

    @Override
    public void remove() {
        // 直接删除域字符
        ((FieldManager)fieldStore).removeField(field);
        // 设置damaged
        document.setDirty(true);
        // Marking the document dirty and refreshing the view with code 15 follow the removal so
        // the display reflects it.
        document.getController().updateView(document, 15);
    }

    @Override
    public String getText() {
        // Content slice: from the content start, with length end minus content start minus 1. For
        // example, content start 20 and end 30 give the 9 characters at 20 to 28.
        return RangeOps.getPlainTextForExport(text, field.getContentStart(text), field.getEnd(text) - field.getContentStart(text) - 1);
    }

    @Override
    public String getResult() {
        // Result slice: start 10 and content start 20 give the 8 characters at 11 to 18.
        return text.getString(field.getStart(text) + 1, field.getContentStart(text) - field.getStart(text) - 2);
    }

    @Override
    public String getFormatted(int flag) {
        return FieldCodeUtil.format(getResult(), flag);
    }

    @Override
    public void setInnerText(String text) {
        document.beginEdit();
        document.beginEdit();
        // Copies the attributes of the first character after start, so the new text keeps that
        // formatting, with the focus flag and editor mode turned on.
        AttributeSet2 attr = new AttributeSet2(this.text.getLeafElement(field.getStart(this.text) + 1).getRawAttributes(this.text));
        document.getModel().getStyleContext().setFocusFlag(attr, true);
        document.getModel().getStyleContext().editorMode(attr, true);
        // Offsets are read again after the removal, because removing and inserting move the
        // content start.
        this.text.removeText(field.getStart(this.text) + 1, field.getContentStart(this.text) - field.getStart(this.text) - 2);
        this.text.insertString(field.getStart(this.text) + 1, text, attr);
        document.getCaret().moveTo(field.getContentStart(this.text), false);
        document.endEdit(text, text, field.getStart(this.text) + 1, field.getContentStart(this.text) - field.getStart(this.text) - 2 > 0);
        document.updateLayout();
    }

    @Override
    public void setFieldText(String text) {
        document.beginEdit();
        document.beginEdit();
        long n = field.getContentStart(this.text);
        // Takes the attributes at the content start, but with editor mode turned off, the opposite
        // of setInnerText.
        AttributeSet2 attr = new AttributeSet2(this.text.getLeafElement(n).getRawAttributes(this.text));
        document.getModel().getStyleContext().setFocusFlag(attr, true);
        document.getModel().getStyleContext().editorMode(attr, false);
        this.text.removeText(n, field.getEnd(this.text) - n - 1);
        this.text.insertString(n, text, attr);
        document.endEdit(text, text, n, field.getEnd(this.text) - n - 1 > 0);
        document.updateLayout();
    }

    @Override
    public TextRange3 getRange() {
        long start = field.getStart(text);
        long end = field.getEnd(text);
        return new TextRange3(document, start, end);
    }

    @Override
    public long getCodeStart() {
        long start = field.getStart(text);
        // For example, start 120 with 3 paragraphs before it gives 117.
        return start - TextEditUtil.countParasBefore(text, start);
    }

    @Override
    public long getCodeEnd() {
        // end minus 1 is the field's last character.
        long end = field.getEnd(text) - 1;
        return end - TextEditUtil.countParasBefore(text, end);
    }

    @Override
    public long getStartMark() {
        long pos = field.getContentStart(text);
        return pos - TextEditUtil.countParasBefore(text, pos);
    }

    @Override
    public void setLocked(boolean locked) {
        document.getController().setRangeLocked(document, field.getStart(document.getModel()), field.getEnd(document.getModel()), locked);
    }

    @Override
    public boolean isReadOnly() {
        return field.isLocked();
    }

    @Override
    public void refreshField() {
        document.getState().updateRange(field.getStart(text), field.getEnd(text) - 1, false);
    }

    @Override
    public boolean isEmptyRange() {
        // Returns the controller's editability check over the field's whole span from start to
        // end.
        return document.getController().isRangeEditable(document, field.getStart(document.getModel()), field.getEnd(document.getModel()) - field.getStart(document.getModel()), 0L);
    }

    @Override
    public FieldView getChild() {
        return field.getChild(text) == null ? null : new FieldSpan(document, field.getChild(text));
    }

    @Override
    public FieldView getParent() {
        return field.getParent(text) == null ? null : new FieldSpan(document, field.getParent(text));
    }

    @Override
    public int getDepth() { return field.getLevel(); }

    protected CharInfo getFieldHandle() {
        return field;
    }

    @Override
    public boolean isUntouched() {
        long s = field.getStart(text);
        long e = field.getEnd(text);
        // True when the span from start with length end minus start minus 1 is not a locked range.
        return !LockedTextHelper.isLockedRange(document, s, e - s - 1);
    }

    public void clearReferences() {
        document = null;
        text = null;
        field = null;
    }

    @Override
    public long getStart() {
        return field.getStart(text);
    }

    @Override
    public long getEnd() {
        return field.getEnd(text);
    }

    @Override
    public long getValueStart() {
        return field.getContentStart(text);
    }

    @Override
    public void setHyperlink(String name) {
        ((FieldManager)fieldStore).setHyperlinkTarget(field, name);
    }

    @Override
    public String getHyperlink() {
        return ((FieldManager)fieldStore).getHyperlinkTarget(field);
    }

    public CharInfo getFieldRef() {
        return field;
    }

    @Override
    public void setBookmark(BookmarkItem bookmark, boolean b) {
        // Stores the bookmark in the view's map under this field; b is kept and reported by
        // isModified.
        document.getDocView().getBookmarks().getMap().put(field, bookmark);
        modified = b;
        document.getDocView().refreshBookmarks();
    }

    public boolean isModified() {
        return modified;
    }
}
