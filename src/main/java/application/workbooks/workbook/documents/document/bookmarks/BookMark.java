/*
 * Exposes one bookmark of a document to macros. It holds the BookmarkItem and the host's
 * DocumentBody, and uses them to read or move the bookmark's start and end offsets, read or
 * replace its text, apply font attributes and tooltips, and build a TextRange over it. Most public
 * members first call checkRange, and members that edit also call the no-argument isProtected,
 * which goes through getRange. The position setters bound the new value by the text area of the
 * opposite end, shift it by that area's base in areaStartConstants, and keep start no greater than
 * end.
 */
package application.workbooks.workbook.documents.document.bookmarks;

import application.OfficeBaseImpl;
import vba.office.MacroRunException;
import application.workbooks.workbook.documents.Document;
import application.workbooks.workbook.documents.document.TextRange;
import application.workbooks.workbook.style.font.FontAttribute;

import app.editor.input.LockedTextHelper;
import app.editor.input.SelectionUtil;
import app.doc.util.EditorHelper;
import app.bridge.DocumentActions;
import app.style2.TextEditUtil;
import tools.word.model.BookmarkItem;
import tools.word.model.DocumentBody;

import java.awt.Color;
import java.util.Vector;

public class BookMark extends OfficeBaseImpl {
    /**
     * Model item whose offsets, name, text, tooltip, print flag and type are read and written
     * through the document model.
     */
    private BookmarkItem mbookmark;
    /**
     * Body of the host document: its model resolves the offsets, and its editor builds ranges and
     * repaints after a move.
     */
    private DocumentBody mdoc;
    // 各文本区域的起始位置
    private final long[] areaStartConstants = {0, 0x1000000000000000L, 0x2000000000000000L, 0x3000000000000000L, 0x4000000000000000L, 0x5000000000000000L};

    /**
     * Application and parent both come from the host Document, so getParent later yields that
     * Document, which checkOffset and getRange cast back to Document.
     */
    public BookMark(Document host, BookmarkItem bookmark) {
        super(host.getApplication(), host);
        this.mbookmark = bookmark;
        this.mdoc = host.getMDocument();
    }

    public BookmarkItem getMBookmark() {
        writeDebugLog("BookMark::getMBookmark");
        return this.mbookmark;
    }

    /**
     * Raw model start minus what SelectionUtil.getHiddenOffset reports for it in the editor; for
     * example, raw 20 with a hidden offset of 3 gives 17.
     */
    public long getStartPosition() {
        writeDebugLog("BookMark::getStartPosition");
        this.checkRange();

        var start = mbookmark.getStartOffset(mdoc.getModel());
        var offset = SelectionUtil.getHiddenOffset(mdoc.getEditor(), start);
        return start - offset;
    }

    /**
     * Raw model start, with no range check and no hidden adjustment; checkRange and isEmpty use
     * this form, and it may be negative.
     */
    public long getStartPosition2() {
        writeDebugLog("BookMark::getStartPosition2");
        var start = mbookmark.getStartOffset(mdoc.getModel());
        return start;
    }

    /**
     * The area index comes from the current end, so checkOffset bounds value by that area's limit
     * before the area base is added. For example, in area 0 (base 0) with end 30, a value of 50
     * ends up as start 30 and end 50 after the swap.
     */
    public void setStartPosition(long value) {
        writeDebugLog("BookMark::setStartPosition(" + value + ")");
        this.checkRange();
        this.isProtected();

        var end = mbookmark.getEndOffset(mdoc.getModel());
        var area = EditorHelper.getStyleIndex(end);
        this.checkOffset(value, area);
        var start = value + areaStartConstants[area];

        // The shifted offset, not the area-relative value, is checked for editability before
        // anything is written.
        isProtected(start, 0);

        // Without the swap, a value past the end would leave an inverted span; both offsets are
        // then written so the swap takes effect.
        if (start > end) {
            var t = start;
            start = end;
            end = t;
        }

        mbookmark.setStartOffset(start, mdoc.getModel());
        mbookmark.setEndOffset(end, mdoc.getModel());
        mdoc.getEditor().repaint();
    }

    /**
     * End counterpart of getStartPosition: the raw end minus the hidden offset reported at it.
     */
    public long getEndPosition() {
        writeDebugLog("BookMark::getEndPosition");
        this.checkRange();
        var end = mbookmark.getEndOffset(mdoc.getModel());
        var offset = SelectionUtil.getHiddenOffset(mdoc.getEditor(), end);
        return end - offset;
    }

    public long getEndPosition2() {
        writeDebugLog("BookMark::getEndPosition2");
        var end = mbookmark.getEndOffset(mdoc.getModel());
        return end;
    }

    /**
     * Mirror of setStartPosition: the area comes from the current start, the new end is bounded
     * and shifted the same way, and the two are swapped if the end would fall before the start.
     */
    public void setEndPosition(long value) {
        writeDebugLog("BookMark::setEndPosition(" + value + ")");
        this.checkRange();
        this.isProtected();

        var start = mbookmark.getStartOffset(mdoc.getModel());
        var area = EditorHelper.getStyleIndex(start);
        this.checkOffset(value, area);
        var end = value + areaStartConstants[area];

        isProtected(end, 0);

        if (end < start) {
            var t = end;
            end = start;
            start = t;
        }

        mbookmark.setStartOffset(start, mdoc.getModel());
        mbookmark.setEndOffset(end, mdoc.getModel());
        mdoc.getEditor().repaint();
    }

    /**
     * Builds an editor range over the raw offsets. If the start lies in style area 5, the shape at
     * that range is looked up in the parent Document's shapes, giving null when it is not listed
     * there. Any other area gives a TextRange bound to the Document and to this bookmark.
     */
    public TextRange getRange() {
        writeDebugLog("BookMark::getRange");
        this.checkRange();

        var start = mbookmark.getStartOffset(mdoc.getModel());
        var end = mbookmark.getEndOffset(mdoc.getModel());

        var host = mdoc.getEditor().createRange(start, end);
        var area = EditorHelper.getStyleIndex(start);

        if (area == 5) {
            var shape = DocumentActions.getShapeAt(mdoc.getEditor(), host);
            var sp = ((Document) this.getParent()).getShapes().getShape(shape.getShapeId());

            if (sp != null) {
                return new TextRange(host, sp);
            }
            return null;
        }

        return new TextRange(host, (Document) this.getParent(), this);
    }

    public String getName() {
        writeDebugLog("BookMark::getName");
        return this.mbookmark.getName();
    }

    public String getValue() {
        writeDebugLog("BookMark::getValue");
        this.checkRange();
        var start = mbookmark.getStartOffset(mdoc.getModel());
        var end = mbookmark.getEndOffset(mdoc.getModel());

        // Reads a slice of length end minus start; a null slice becomes an empty string.
        var text = TextEditUtil.getTextSliceDefault(mdoc.getEditor(), start, end - start);

        if (text == null) {
            return "";
        }
        return text.toString();
    }

    public void setValue(String value) {
        writeDebugLog("BookMark::setValue(" + value + ")");
        this.checkRange();
        this.isProtected();

        this.mbookmark.setText(this.mdoc, value);
    }

    /**
     * The offsets are read again after the text is set, so the attributes cover the span as it
     * stands after the change.
     */
    public void setValue(String value, FontAttribute font) {
        writeDebugLog("BookMark::setValue(" + value + "," + font + ")");
        this.checkRange();
        this.isProtected();

        this.mbookmark.setText(this.mdoc, value);

        var start = mbookmark.getStartOffset(mdoc.getModel());
        var end = mbookmark.getEndOffset(mdoc.getModel());
        var host = mdoc.getEditor().createRange(start, end);

        host.applyBorderAttrs(font.getMFontAttribute(), true);
    }

    public void setFontAttribute(FontAttribute font) {
        writeDebugLog("BookMark::setFontAttribute(" + font + ")");
        // A null font returns before any check is made.
        if (font == null) {
            return;
        }

        this.checkRange();
        this.isProtected();

        var start = mbookmark.getStartOffset(mdoc.getModel());
        var end = mbookmark.getEndOffset(mdoc.getModel());
        var host = mdoc.getEditor().createRange(start, end);
        host.applyBorderAttrs(font.getMFontAttribute(), true);
    }

    /**
     * Wraps a plain tooltip as a two-item list, the text followed by black's RGB int, and passes
     * it to the list overload; null is ignored.
     */
    public void setTooltip(String tooltip) {
        writeDebugLog("BookMark::setTooltip(" + tooltip + ")");
        if (tooltip == null) {
            return;
        }

        this.checkRange();

        var vec = new Vector();
        vec.add(tooltip);
        vec.add(Color.BLACK.getRGB());

        setTooltip(vec);
    }

    /**
     * Copies the items into an array in list order for the model item; null is ignored.
     */
    public void setTooltip(Vector params) {
        writeDebugLog("BookMark::setTooltip(" + params + ")");
        if (params == null) {
            return;
        }

        this.checkRange();

        var array = new Object[params.size()];
        params.toArray(array);

        this.mbookmark.setTooltip(array);
    }

    /**
     * True when the raw offsets are equal, so a bookmark marking a point rather than text counts
     * as empty.
     */
    public boolean isEmpty() {
        writeDebugLog("BookMark::isEmpty");
        this.checkRange();
        return this.getEndPosition2() - this.getStartPosition2() == 0;
    }

    public void select() {
        writeDebugLog("BookMark::select");
        this.checkRange();
        this.isProtected();
        this.getRange().select();
    }

    public void setPrint(boolean print) {
        writeDebugLog("BookMark::setPrint(" + print + ")");
        this.mbookmark.setPrinted(print);
    }

    public boolean isPrint() {
        writeDebugLog("BookMark::isPrint");
        return this.mbookmark.isPrinted();
    }

    public void setType(int type) {
        writeDebugLog("BookMark::setType(" + type + ")");
        // Passes no placeholder text; setPlaceholder uses type 1 with the given text instead.
        this.mbookmark.setType(mdoc, type, null);
    }

    public void setPlaceholder(String text) {
        writeDebugLog("BookMark::setPlaceholder(" + text + ")");
        this.mbookmark.setType(mdoc, 1, text);
    }

    /**
     * Throws MacroRunException when LockedTextHelper reports the span as not editable; the setters
     * pass the new offset as start and 0 as end.
     */
    private void isProtected(long start, long end) {
        var editable = LockedTextHelper.canEditText(this.mdoc.getEditor(), start, end);
        if (!editable) {
            throw new MacroRunException("指定位置处于不可编辑状态");
        }
    }

    /**
     * Accepts 0 up to and including the area's content limit; any other value throws
     * MacroRunException carrying that value.
     */
    private void checkOffset(long value, int area) {
        var bound = ((Document) this.getParent()).getMDocument().getContent().getLimit(area);
        if (value < 0 || value > bound) {
            throw new MacroRunException("参数越界: " + value);
        }
    }

    /**
     * The bookmark counts as missing only when both raw offsets are negative; a single negative
     * offset passes.
     */
    private void checkRange() {
        var start = this.getStartPosition2();
        var end = this.getEndPosition2();
        if (start < 0 && end < 0) {
            throw new MacroRunException("不存在此书签名\"" + this.getName() + "\" ");
        }
    }

    /**
     * Delegates the protection check to the TextRange from getRange, so the offsets must resolve
     * to a range before any edit.
     */
    private void isProtected() {
        var r = this.getRange();
        r.isProtected();
    }
}
