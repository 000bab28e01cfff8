/*
 * Exposes the current selection of a word-processing document to macro code as a scripting object.
 * Each public member hands its own name plus "Impl", the parameter types and the arguments to the
 * inherited invoke; the matching Impl method logs the call and does the work. Most Impl methods
 * first call checkRange, which swaps the wrapped Range for a fresh one when this selection's
 * document is active, then delegate to that Range or its host model. Key-style commands fire an
 * AutoFormatAction with a key code and mode on the document's TextEditor and refresh the view.
 * Editing commands finish with doEnd, which re-reads the Range from the document's selection so
 * later calls start from there.
 */
package vba.word;

import emo.doors.CellRange;
import emo.system.MessageBox;

import app.clipboard.ShapeObject;
import app.fields.CharInfo;
import app.doc.util.TextEditor;
import app.bridge.DocumentActions;
import app.bridge.FieldSpan;
import app.bridge.RevisionCursor;
import app.bridge.RevisionList;
import app.bridge.TextRange3;
import app.editor.input.AutoFormatAction;
import app.editor.input.DocumentViewUtils;
import app.editor.layout.comment.CommentManager;
import app.fields.FieldManager;
import app.doc.model.DocumentModel;
import app.layout.page.PageLayout;
import app.sheet.ops.SheetSelection;
import app.sheet.edit4.TableSegment;
import app.doc.base.autotext.AutoTextStore;
import app.word.attr.ParagraphAttributes;
import engine.text.model.CellRangeModel;
import app.word.core.ContentModel;
import tools.word.model.DocumentBody;
import tools.word.model.Host;
import tools.word.model.PageSetupModel;
import tools.text.model.ParagraphList;
import engine.text.model.SelectionHost;

import javax.swing.JOptionPane;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

/**
 * 此对象代表文档主体中的选定内容。
 */
public class Selection extends OfficeBaseImpl {
    /**
     * Application this object was built with; checkRange, isActiveImpl and getRangeImpl ask it for
     * the active document, so what counts as "current" always depends on which document the
     * application reports as active at call time.
     */
    private Application app;

    /**
     * Range that nearly every Impl method delegates to. It is reassigned by checkRange,
     * getRangeImpl and doEnd, so a reference copied from it before one of those calls may no
     * longer be the object the field holds afterwards.
     */
    private Range range;

    /**
     * Copy of the range's position data, taken whenever range is reassigned by the constructor,
     * checkRange or getRangeImpl; doEnd does not update it. doEnd(true) maps this copy forward
     * through the layout to rebuild a host, so it must be kept in step with range by whoever
     * replaces range.
     */
    private long[] selectionPosition;

    /**
     * Cell range of the table under the selection, written by insertColumns and insertRows just
     * before they size their insert loops; it keeps whatever the most recent of those calls found
     * and is not cleared afterwards.
     */
    private CellRangeModel cellRange;

    /**
     * Built lazily by getBordersImpl and then reused on every later call, even after range has
     * been replaced, so it reflects the host whose border attribute was read on the first call.
     */
    private Borders borders;

    private static final short clsid = 185;

    /**
     * Takes the caller's Range as it is and snapshots its position data; no active-document check
     * happens here, so the first Impl call's checkRange decides whether this Range is kept or
     * swapped.
     */
    public Selection(Application app, Object parent, Range range) {
        super(app, parent);
        this.app = app;
        this.range = range;
        selectionPosition = range.getMRange().getRangeDataCopy();
    }

    /**
     * Refreshes range only when it belongs to the active document, by asking that document's
     * selection for its Range and snapshotting the new Range's position data. For a document that
     * is not active, both range and selectionPosition keep their earlier values, so calls on a
     * background document's selection act on the Range captured earlier.
     */
    private void checkRange() {
        if (app.getActiveDocument() == range.getDocument()) {
            range = app.getActiveDocument().getSelection().getRange();
            selectionPosition = range.getMRange().getRangeDataCopy();
        }
    }

    /**
     * 此属性为 True，表示选定范围属于活动文档。
     * 
     * @return 只读 Boolean。
     */
    public boolean isActive() {
        // The string and Class array handed to invoke identify the Impl method to run, so renaming
        // an Impl method or changing its parameter list has to be mirrored in its public wrapper;
        // the Object result is cast back to the declared return type.
        return (Boolean) invoke(this, "isActiveImpl", null, null);
    }

    public boolean isActiveImpl() {
        writeLog("Selection::isActive");
        Document activeDoc = app.getActiveDocument();
        Document doc = range.getDocument();
        // True only when the range has a document and that document is the same object as the
        // active one; a null document yields false even if the application also reports no active
        // document, because the null check runs before the identity comparison.
        if (doc != null && activeDoc == doc)
            return true;
        return false;
    }

    /**
     * 返回选定范围的书签标识。
     * 
     * @return 只读 Long。
     */
    public int getBookmarkID() {
        return (Integer) invoke(this, "getBookmarkIDImpl", null, null);
    }

    public int getBookmarkIDImpl() {
        writeLog("Selection::getBookmarkID");
        // Like most getters in this class, it runs checkRange first so the answer describes the
        // active document's current selection rather than the Range captured at construction.
        checkRange();
        return range.getBookmarkID();
    }

    /**
     * 选定范围区域中的书签集合。
     * 
     * @return 只读 Bookmarks 类型。
     */
    public Bookmarks getBookmarks() {
        return (Bookmarks) invoke(this, "getBookmarksImpl", null, null);
    }

    public Bookmarks getBookmarksImpl() {
        writeLog("Selection::getBookmarks");
        checkRange();
        return range.getBookmarks();
    }

    /**
     * 边框类型，代表选定范围中的所有边框。
     * 
     * @return 只读 Borders 类型。
     */
    public Borders getBorders() {
        return (Borders) invoke(this, "getBordersImpl", null, null);
    }

    public Borders getBordersImpl() {
        writeLog("Selection::getBorders");
        checkRange();
        // The wrapper is created only once, from the border attribute of the host behind
        // getRange(); getRange() itself rebuilds range, so the cached wrapper is tied to the Range
        // current at that first call.
        if (borders == null)
            borders = new Borders((Application) getApplication(), this,
                    getRange().getMRange().getBorderAttribute());
        return borders;
    }

    /**
     * 给选定区域设置边框。
     */
    public void setBorders(Borders bd) {
        invoke(this, "setBordersImpl", new Class[] { Borders.class }, new Object[] { bd });
    }

    public void setBordersImpl(Borders bd) {
        writeLog("Selection::setBorders(" + bd + ")");
        checkRange();
        // Writes the borders through to the Range; the cached borders field is left as it is, so a
        // later getBorders still returns the wrapper built on the first call.
        range.setBorders(bd);
    }

    /**
     * 选定范围区域中的单元格集合。
     * 
     * @return 只读 Cells 类型。
     */
    public Cells getCells() {
        return (Cells) invoke(this, "getCellsImpl", null, null);
    }

    public Cells getCellsImpl() {
        writeLog("Selection::getCells");
        checkRange();
        return range.getCells();
    }

    /**
     * 返回表示选定范围中的单个文本字符的 Characters 对象的集合。
     * 
     * @return 只读 Characters 类型。
     */
    public Characters getCharacters() {
        return (Characters) invoke(this, "getCharactersImpl", null, null);
    }

    public Characters getCharactersImpl() {
        writeLog("Selection::getCharacters");
        checkRange();
        return range.getCharacters();
    }

    /**
     * 选定范围的子 ShapeRange。
     * 
     * @return 只读 ShapeRange 类型。
     */
    public ShapeRange getChildShapeRange() {
        return (ShapeRange) invoke(this, "getChildShapeRangeImpl", null, null);
    }

    public ShapeRange getChildShapeRangeImpl() {
        writeLog("Selection::getChildShapeRange");
        checkRange();
        // Returns the Range's shape range, which is a different source from getShapeRangeImpl,
        // where the shape selected in the document is used.
        return range.getShapeRange();
    }

    /**
     * 表示选定的文档内容中表格的列的集合。
     * 
     * @return 只读 Columns 类型。
     */
    public Columns getColumns() {
        return (Columns) invoke(this, "getColumnsImpl", null, null);
    }

    public Columns getColumnsImpl() {
        writeLog("Selection::getColumns");
        checkRange();
        return range.getColumns();
    }

    public boolean isColumnSelectMode() {
        return (Boolean) invoke(this, "isColumnSelectModeImpl", null, null);
    }

    public boolean isColumnSelectModeImpl() {
        writeLog("Selection::isColumnSelectMode");
        checkRange();
        return true;
    }

    public void setColumnSelectMode(boolean columnSelectMode) {
        invoke(this, "setColumnSelectModeImpl", new Class[]{boolean.class}, new Object[]{columnSelectMode});
    }

    public void setColumnSelectModeImpl(boolean columnSelectMode) {
        writeLog("Selection::setColumnSelectMode(" + columnSelectMode + ")");
    }

    /**
     * 选定范围区域中的批注集合。
     * 
     * @return 只读 Comments 类型。
     */
    public Comments getComments() {
        return (Comments) invoke(this, "getCommentsImpl", null, null);
    }

    public Comments getCommentsImpl() {
        writeLog("Selection::getComments");
        checkRange();
        return range.getComments();
    }

    /**
     * 选定文档的 Document 对象。
     * 
     * @return 只读 Document 类型。
     */
    public Document getDocument() {
        return (Document) invoke(this, "getDocumentImpl", null, null);
    }

    public Document getDocumentImpl() {
        writeLog("Selection::getDocument");
        checkRange();
        return range.getDocument();
    }

    /**
     * 选定范围区域中的编辑者集合。
     * 
     * @return 只读 Editors 类型。
     */
    public Editors getEditors() {
        return (Editors) invoke(this, "getEditorsImpl", null, null);
    }

    public Editors getEditorsImpl() {
        writeLog("Selection::getEditors");
        checkRange();
        return range.getEditors();
    }

    /**
     * 返回或设置代表选定范围的结尾的字符位置。
     * 
     * @return 可读写 Long。
     */
    public int getEnd() {
        return (Integer) invoke(this, "getEndImpl", null, null);
    }

    public int getEndImpl() {
        writeLog("Selection::getEnd");
        checkRange();
        return range.getEnd();
    }

    public void setEnd(int end) {
        invoke(this, "setEndImpl", new Class[]{int.class}, new Object[]{end});
    }

    /**
     * After setEnd, select pushes the changed Range into the editor so the visible selection
     * follows it; setStartImpl and setRangeImpl use the same two-step order of changing offsets
     * and then selecting.
     */
    public void setEndImpl(int end) {
        writeLog("Selection::setEnd(" + end + ")");
        checkRange();
        range.setEnd(end);
        range.select();
    }

    /**
     * 返回 EndnoteOptions 对象，该对象包含适用于选定文档中的尾注的排版选项。
     * 
     * @return 只读 EndnoteOptions 类型。
     */
    public EndnoteOptions getEndnoteOptions() {
        return (EndnoteOptions) invoke(this, "getEndnoteOptionsImpl", null, null);
    }

    public EndnoteOptions getEndnoteOptionsImpl() {
        writeLog("Selection::getEndnoteOptions");
        checkRange();
        return range.getEndnoteOptions();
    }

    /**
     * 选定区域中 Endnote 对象的集合。
     * 
     * @return 只读 Endnotes 类型。
     */
    public Endnotes getEndnotes() {
        return (Endnotes) invoke(this, "getEndnotesImpl", null, null);
    }

    public Endnotes getEndnotesImpl() {
        writeLog("Selection::getEndnotes");
        checkRange();
        return range.getEndnotes();
    }

    /**
     * 以增强图元文件存储的形式获取选定范围的对象（尤其是图形）的位。
     * 
     * @return 只读 Variant 类型。
     */
    public Object getEnhMetaFileBits() {
        return (Object) invoke(this, "getEnhMetaFileBitsImpl", null, null);
    }

    public Object getEnhMetaFileBitsImpl() {
        writeLog("Selection::getEnhMetaFileBits");
        checkRange();
        return range.getEnhMetaFileBits();
    }

    public boolean isExtendMode() {
        return (Boolean) invoke(this, "isExtendModeImpl", null, null);
    }

    public boolean isExtendModeImpl() {
        writeLog("Selection::isExtendMode");
        return true;
    }

    public void setExtendMode(boolean extendMode) {
        invoke(this, "setExtendModeImpl", new Class[]{boolean.class}, new Object[]{extendMode});
    }

    public void setExtendModeImpl(boolean extendMode) {
        writeLog("Selection::setExtendMode(" + extendMode + ")");
    }

    /**
     * 表示选定范围的域集合。
     * 
     * @return 只读 Fields 类型。
     */
    public Fields getFields() {
        return (Fields) invoke(this, "getFieldsImpl", null, null);
    }

    public Fields getFieldsImpl() {
        writeLog("Selection::getFields");
        checkRange();
        return range.getFields();
    }

    /**
     * 表示选定范围的“查找”搜索和替换功能。
     * 
     * @return 只读 Find 类型。
     */
    public Find getFind() {
        return (Find) invoke(this, "getFindImpl", null, null);
    }

    public Find getFindImpl() {
        writeLog("Selection::getFind");
        checkRange();
        Find find = range.getFind();
        // The Find returned by the Range has its parent reset to this Selection, so code that
        // walks from the Find back to its parent reaches the Selection rather than the Range.
        find.setParent(this);
        return find;
    }

    /**
     * 当选定范围包括一行或多行文本时，返回其可用宽度。单位为点。
     * 
     * @return 读写 Double。
     */
    public double getFitTextWidth() {
        return (Double) invoke(this, "getFitTextWidthImpl", null, null);
    }

    public double getFitTextWidthImpl() {
        writeLog("Selection::getFitTextWidth");
        checkRange();
        return range.getFitTextWidth();
    }

    public void setFitTextWidth(double fitTextWidth) {
        invoke(this, "setFitTextWidthImpl", new Class[]{double.class}, new Object[]{fitTextWidth});
    }

    public void setFitTextWidthImpl(double fitTextWidth) {
        writeLog("Selection::setFitTextWidth(" + fitTextWidth + ")");
        checkRange();
        range.setFitTextWidth(fitTextWidth);
    }

    public int getFlags() {
        return (Integer) invoke(this, "getFlagsImpl", null, null);
    }

    public int getFlagsImpl() {
        writeLog("Selection::getFlags");
        return 0;
    }

    public void setFlags(int flag) {
        invoke(this, "setFlagsImpl", new Class[]{int.class}, new Object[]{flag});
    }

    public void setFlagsImpl(int flag) {
        writeLog("Selection::setFlags(" + flag + ")");
    }

    /**
     * 返回一个 Font 对象，此对象包含选定范围的格式特征。
     * 
     * @return 只读 Font 类型。
     */
    public Font getFont() {
        return (Font) invoke(this, "getFontImpl", null, null);
    }

    public Font getFontImpl() {
        writeLog("Selection::getFont");
        checkRange();
        // Each call builds a new Font over the host of a freshly rebuilt Range (getRange replaces
        // range), passing true to the constructor; Font objects from separate calls are separate
        // instances.
        return new Font(getApplication(), this, getRange().getMRange(), true);
    }

    /**
     * 设置选定范围的字体。
     */
    public void setFont(Font font) {
        invoke(this, "setFontImpl", new Class[]{Font.class}, new Object[]{font});
    }

    public void setFontImpl(Font font) {
        writeLog("Selection::setFont(" + font + ")");
        checkRange();
        // Applies the given font's attribute set to the range's host with the flag true, the same
        // flag getFontImpl passes when it builds a Font.
        range.getMRange().applyAttribute(font.getMFontAttribute(), true);
    }

    /**
     * 返回一个 FootnoteOptions 对象，该对象包含适用于选定文档中的脚注的排版选项。
     * 
     * @return 只读 FootnoteOptions 类型。
     */
    public FootnoteOptions getFootnoteOptions() {
        return (FootnoteOptions) invoke(this, "getFootnoteOptionsImpl", null, null);
    }

    public FootnoteOptions getFootnoteOptionsImpl() {
        writeLog("Selection::getFootnoteOptions");
        checkRange();
        return range.getFootnoteOptions();
    }

    /**
     * 选定范围中 Footnote 对象的集合。
     * 
     * @return 只读 Footnotes 类型。
     */
    public Footnotes getFootnotes() {
        return (Footnotes) invoke(this, "getFootnotesImpl", null, null);
    }

    public Footnotes getFootnotesImpl() {
        writeLog("Selection::getFootnotes");
        checkRange();
        return range.getFootnotes();
    }

    /**
     * 带有格式的选定范围。
     * 
     * @return 只读 Range 类型。
     */
    public Range getFormattedText() {
        return (Range) invoke(this, "getFormattedTextImpl", null, null);
    }

    public Range getFormattedTextImpl() {
        writeLog("Selection::getFormattedText");
        checkRange();
        return range.getFormattedText();
    }

    /**
     * 设置带有格式的选定范围。
     */
    public void setFormattedText(Range range) {
        invoke(this, "setFormattedTextImpl", new Class[]{Range.class}, new Object[]{range});
    }

    public void setFormattedTextImpl(Range range) {
        writeLog("Selection::setFormattedText(" + range + ")");
        checkRange();
        this.range.setFormattedText(range);
    }

    /**
     * 选定范围区域中的表单域集合。
     * 
     * @return 只读 FormFields 类型。
     */
    public FormFields getFormFields() {
        return (FormFields) invoke(this, "getFormFieldsImpl", null, null);
    }

    public FormFields getFormFieldsImpl() {
        writeLog("Selection::getFormFields");
        checkRange();
        return range.getFormFields();
    }

    /**
     * 文本区域内的框架集合。
     * 
     * @return 只读 Frames 类型。
     */
    public Frames getFrames() {
        return (Frames) invoke(this, "getFramesImpl", null, null);
    }

    public Frames getFramesImpl() {
        writeLog("Selection::getFrames");
        checkRange();
        return range.getFrames();
    }

    public boolean hasChildShapeRange() {
        return (Boolean) invoke(this, "hasChildShapeRangeImpl", null, null);
    }

    public boolean hasChildShapeRangeImpl() {
        writeLog("Selection::hasChildShapeRange");
        return true;
    }

    /**
     * 选定范围的页眉或页脚。
     * 
     * @return 只读 HeaderFooter 类型。
     */
    public HeaderFooter getHeaderFooter() {
        return (HeaderFooter) invoke(this, "getHeaderFooterImpl", null, null);
    }

    public HeaderFooter getHeaderFooterImpl() {
        writeLog("Selection::getHeaderFooter");
        checkRange();
        int type = range.getMRange().getHostType();
        // Only host types 1 and 2 are accepted; any other host type raises MacroRunException
        // before a HeaderFooter is built around range.
        if (type != 1 && type != 2)
            throw new MacroRunException("非页眉页脚");

        return new HeaderFooter((Application) getApplication(), this, range);
    }

    /**
     * 此属性实际上是已存在的 Document 对象的 HTMLDivisions 属性。
     * 
     * @return 只读 HTMLDivisions 类型。
     */
    public HTMLDivisions getHTMLDivisions() {
        return (HTMLDivisions) invoke(this, "getHTMLDivisionsImpl", null, null);
    }

    public HTMLDivisions getHTMLDivisionsImpl() {
        writeLog("Selection::getHTMLDivisions");
        checkRange();
        // Comes from the range's Document rather than from the Range itself.
        return range.getDocument().getHTMLDivisions();
    }

    /**
     * 选定范围中的 Hyperlink 对象的集合。
     * 
     * @return 只读 Hyperlinks 类型。
     */
    public Hyperlinks getHyperlinks() {
        return (Hyperlinks) invoke(this, "getHyperlinksImpl", null, null);
    }

    public Hyperlinks getHyperlinksImpl() {
        writeLog("Selection::getHyperlinks");
        checkRange();
        return range.getHyperlinks();
    }

    /**
     * 包含有关指定选定范围的信息。
     * 
     * @return 只读 Variant 类型。
     */
    public Object getInformation(int type) {
        return (Object) invoke(this, "getInformationImpl", new Class[]{int.class}, new Object[]{type});
    }

    public Object getInformationImpl(int type) {
        writeLog("Selection::getInformation(" + type + ")");
        checkRange();
        return range.getInformation(type);
    }

    /**
     * 选定范围的内嵌形状集合。
     * 
     * @return 只读 InlineShapes 类型。
     */
    public InlineShapes getInlineShapes() {
        return (InlineShapes) invoke(this, "getInlineShapesImpl", null, null);
    }

    public InlineShapes getInlineShapesImpl() {
        writeLog("Selection::getInlineShapes");
        checkRange();
        return range.getInlineShapes();
    }

    public boolean isIPAtEndOfLine() {
        return (Boolean) invoke(this, "isIPAtEndOfLineImpl", null, null);
    }

    public boolean isIPAtEndOfLineImpl() {
        writeLog("Selection::isIPAtEndOfLine");
        return true;
    }

    public boolean IsEndOfRowMark() {
        return (Boolean) invoke(this, "IsEndOfRowMarkImpl", null, null);
    }

    public boolean IsEndOfRowMarkImpl() {
        writeLog("Selection::IsEndOfRowMark");
        return true;
    }

    /**
     * 如果检测到选定范围的语种设置，则为 True。
     * 
     * @return 读写 Boolean。
     */
    public boolean isLanguageDetected() {
        return (Boolean) invoke(this, "isLanguageDetectedImpl", null, null);
    }

    public boolean isLanguageDetectedImpl() {
        writeLog("Selection::isLanguageDetected");
        checkRange();
        return range.isLanguageDetected();
    }

    public void setLanguageDetected(boolean languageDetected) {
        invoke(this, "setLanguageDetectedImpl", new Class[]{boolean.class}, new Object[]{languageDetected});
    }

    public void setLanguageDetectedImpl(boolean languageDetected) {
        writeLog("Selection::setLanguageDetected(" + languageDetected + ")");
        checkRange();
        range.setLanguageDetected(languageDetected);
    }

    /**
     * 返回或设置选定范围的语种标识符。
     * 
     * @return 读写 Long。
     */
    public int getLanguageID() {
        return (Integer) invoke(this, "getLanguageIDImpl", null, null);
    }

    public int getLanguageIDImpl() {
        writeLog("Selection::getLanguageID");
        checkRange();
        return range.getLanguageID();
    }

    public void setLanguageID(int languageID) {
        invoke(this, "setLanguageIDImpl", new Class[]{int.class}, new Object[]{languageID});
    }

    public void setLanguageIDImpl(int languageID) {
        writeLog("Selection::setLanguageID(" + languageID + ")");
        checkRange();
        range.setLanguageID(languageID);
    }

    /**
     * 返回或设置选定范围中远东亚洲文本的语种标识符。
     * 
     * @return 读写 Long。
     */
    public int getLanguageIDFarEast() {
        return (Integer) invoke(this, "getLanguageIDFarEastImpl", null, null);
    }

    public int getLanguageIDFarEastImpl() {
        writeLog("Selection::getLanguageIDFarEast");
        checkRange();
        return range.getLanguageIDFarEast();
    }

    public void setLanguageIDFarEast(int languageIDFarEast) {
        invoke(this, "setLanguageIDFarEastImpl", new Class[]{int.class}, new Object[]{languageIDFarEast});
    }

    public void setLanguageIDFarEastImpl(int languageIDFarEast) {
        writeLog("Selection::setLanguageIDFarEast(" + languageIDFarEast + ")");
        checkRange();
        range.setLanguageIDFarEast(languageIDFarEast);
    }

    /**
     * 返回或设置选定范围中西方文本的语种标识符。
     * 
     * @return 读写 Long。
     */
    public int getLanguageIDOther() {
        return (Integer) invoke(this, "getLanguageIDOtherImpl", null, null);
    }

    public int getLanguageIDOtherImpl() {
        writeLog("Selection::getLanguageIDOther");
        checkRange();
        return range.getLanguageIDOther();
    }

    public void setLanguageIDOther(int languageIDOther) {
        invoke(this, "setLanguageIDOtherImpl", new Class[]{int.class}, new Object[]{languageIDOther});
    }

    public void setLanguageIDOtherImpl(int languageIDOther) {
        writeLog("Selection::setLanguageIDOther(" + languageIDOther + ")");
        checkRange();
        range.setLanguageIDOther(languageIDOther);
    }

    /**
     * 返回或设置选定范围是否不进行拼写及语法检查。
     * 
     * @return 读写 Long。
     */
    public int getNoProofing() {
        return (Integer) invoke(this, "getNoProofingImpl", null, null);
    }

    public int getNoProofingImpl() {
        writeLog("Selection::getNoProofing");
        checkRange();
        return range.getNoProofing();
    }

    public void setNoProofing(int noProofing) {
        invoke(this, "setNoProofingImpl", new Class[]{int.class}, new Object[]{noProofing});
    }

    public void setNoProofingImpl(int noProofing) {
        writeLog("Selection::setNoProofing(" + noProofing + ")");
        checkRange();
        range.setNoProofing(noProofing);
    }

    /**
     * 返回或设置选定范围中文本的方向。
     * 
     * @return 读写 Long。
     */
    public int getOrientation() {
        return (Integer) invoke(this, "getOrientationImpl", null, null);
    }

    public int getOrientationImpl() {
        writeLog("Selection::getOrientation");
        checkRange();
        return range.getOrientation();
    }

    public void setOrientation(int orientation) {
        invoke(this, "setOrientationImpl", new Class[]{int.class}, new Object[]{orientation});
    }

    public void setOrientationImpl(int orientation) {
        writeLog("Selection::setOrientation(" + orientation + ")");
        checkRange();
        range.setOrientation(orientation);
    }

    /**
     * 返回表示选定范围的页面设置信息的 PageSetup 对象。
     * 
     * @return 只读 PageSetup 类型。
     */
    public PageSetup getPageSetup() {
        return (PageSetup) invoke(this, "getPageSetupImpl", null, null);
    }

    public PageSetup getPageSetupImpl() {
        writeLog("Selection::getPageSetup");
        checkRange();
        PageSetupModel pageSetupModel = range.getMRange().getPageSetupModel();
        // The host's page setup model is wrapped in a one-element array, the form the PageSetup
        // constructor takes.
        return new PageSetup((Application) getApplication(), this, new PageSetupModel[]{ pageSetupModel });
    }

    public void setPageSetup(PageSetup pageSetup) {
        invoke(this, "setPageSetupImpl", new Class[]{PageSetup.class}, new Object[]{pageSetup});
    }

    public void setPageSetupImpl(PageSetup pageSetup) {
        writeLog("Selection::setPageSetup(" + pageSetup + ")");
    }

    /**
     * 返回所选段落格式属性的 ParagraphFormat 对象。
     * 
     * @return 读写 ParagraphFormat 类型。
     */
    public ParagraphFormat getParagraphFormat() {
        return (ParagraphFormat) invoke(this, "getParagraphFormatImpl", null, null);
    }

    public ParagraphFormat getParagraphFormatImpl() {
        writeLog("Selection::getParagraphFormat");
        checkRange();
        ParagraphAttributes attr = range.getMRange().getFrameAttrs();
        // Returns null when the host has no frame attributes, so macro code must test the result
        // before reading paragraph settings; otherwise the ParagraphFormat wraps the attributes
        // with a null third constructor argument.
        if (attr == null) return null;
        return new ParagraphFormat(getApplication(), this, null, attr);
    }

    public void setParagraphFormat(ParagraphFormat ph) {
        invoke(this, "setParagraphFormatImpl", new Class[]{ParagraphFormat.class}, new Object[]{ph});
    }

    public void setParagraphFormatImpl(ParagraphFormat ph) {
        writeLog("Selection::setParagraphFormat(" + ph + ")");
        checkRange();
        range.setParagraphFormat(ph);
    }

    /**
     * 选定范围中的段落集合。
     * 
     * @return 只读 Paragraphs 类型。
     */
    public Paragraphs getParagraphs() {
        return (Paragraphs) invoke(this, "getParagraphsImpl", null, null);
    }

    public Paragraphs getParagraphsImpl() {
        writeLog("Selection::getParagraphs");
        checkRange();
        return range.getParagraphs();
    }

    /**
     * 返回选定区域前面最接近的书签。
     * 
     * @return 只读 Long。
     */
    public int getPreviousBookmarkID() {
        return (Integer) invoke(this, "getPreviousBookmarkIDImpl", null, null);
    }

    public int getPreviousBookmarkIDImpl() {
        writeLog("Selection::getPreviousBookmarkID");
        checkRange();
        return range.getPreviousBookmarkID();
    }

    public Range getRange() {
        return (Range) invoke(this, "getRangeImpl", null, null);
    }

    /**
     * 返回表示选定范围的 Range 对象。
     * 
     * @return 只读 Range 类型。
     */
    public Range getRangeImpl() {
        writeLog("Selection::getRange");
        Document activeDoc = app.getActiveDocument();
        // With no Range yet, a host is made over a four-slot context whose first slot is 1 and
        // whose slots 2 and 3 are zero, the same layout getTextImpl fills with spos and spos + 1;
        // the new Range is then selected so the editor shows it.
        if (range == null) {
            writeLog("Selection::getRange==null");
            long[] rangeCtx = new long[4];
            rangeCtx[0] = 1;
            Host contentHost =
                    activeDoc.getMDocument().getModel().createHost(rangeCtx);

            range = new Range(app, activeDoc, contentHost);
            selectionPosition = range.getMRange().getRangeDataCopy();
            range.select();
        } else {
            // Otherwise range is replaced by a new Range over the active document's default
            // positions, even when the old Range belonged to another document; each call of
            // getRange therefore yields a new object, stores it in the field and refreshes
            // selectionPosition.
            ContentModel docModel = activeDoc.getMDocument().getModel();
            Host contentHost = docModel.createHost(docModel.getDefaultPositions());
            range = new Range(app, activeDoc, contentHost);
            selectionPosition = range.getMRange().getRangeDataCopy();
        }
        writeLog("Selection::getRange=" + range);
        return range;
    }

    public void setRange(int start, int end) {
        invoke(this, "setRangeImpl", new Class[]{int.class, int.class}, new Object[]{start, end});
    }

    public void setRangeImpl(int start, int end) {
        writeLog("Selection::setRange(" + start + "," + end + ")");
        checkRange();
        // Offsets are set on the Range and then select moves the editor's selection to them, as in
        // setEndImpl.
        range.setRange(start, end);
        range.select();
    }

    /**
     * 选定范围中的行集合。
     * 
     * @return 只读 Rows 类型。
     */
    public Rows getRows() {
        return (Rows) invoke(this, "getRowsImpl", null, null);
    }

    public Rows getRowsImpl() {
        writeLog("Selection::getRows");
        checkRange();
        return range.getRows();
    }

    /**
     * 选定范围中的节的集合。
     * 
     * @return 只读 Sections 类型。
     */
    public Sections getSections() {
        return (Sections) invoke(this, "getSectionsImpl", null, null);
    }

    public Sections getSectionsImpl() {
        writeLog("Selection::getSections");
        checkRange();
        // Builds Sections directly over range instead of asking the Range for its sections, so the
        // Sections object is handed this Selection as its parent.
        return new Sections((Application) getApplication(), this, range);
    }

    /**
     * 选定范围中的句子集合。
     * 
     * @return 只读 Sentences 类型。
     */
    public Sentences getSentences() {
        return (Sentences) invoke(this, "getSentencesImpl", null, null);
    }

    public Sentences getSentencesImpl() {
        writeLog("Selection::getSentences");
        checkRange();
        return range.getSentences();
    }

    /**
     * 选定范围的底纹。
     * 
     * @return 只读 Shading 类型。
     */
    public Shading getShading() {
        return (Shading) invoke(this, "getShadingImpl", null, null);
    }

    public Shading getShadingImpl() {
        writeLog("Selection::getShading");
        checkRange();
        return range.getShading();
    }

    /**
     * 选定范围的 ShapeRange。
     * 
     * @return 只读 ShapeRange 类型。
     */
    public ShapeRange getShapeRange() {
        return (ShapeRange) invoke(this, "getShapeRangeImpl", null, null);
    }

    public ShapeRange getShapeRangeImpl() {
        writeLog("Selection::getShapeRange");
        checkRange();
        // Reads the shape currently selected in the range's document; with no selected shape the
        // ShapeRange is built around null, and moveLeftImpl reads that object's count to decide
        // whether to reselect.
        ShapeObject obj = (ShapeObject) range.getDocument().getShapes().getMShapes().getSelectedShape();
        if (obj != null) {
            return new ShapeRange((Application) getApplication(), this, obj);
        }
        else return new ShapeRange((Application) getApplication(), this, null);
    }

    /**
     * 选定文本中的智能标记集合。
     * 
     * @return 只读 SmartTags 类型。
     */
    public SmartTags getSmartTags() {
        return (SmartTags) invoke(this, "getSmartTagsImpl", null, null);
    }

    public SmartTags getSmartTagsImpl() {
        writeLog("Selection::getSmartTags");
        checkRange();
        return range.getSmartTags();
    }

    /**
     * 返回或设置表示选定范围起始位置的字符位置。
     * 
     * @return 读写 Long。
     */
    public int getStart() {
        return (Integer) invoke(this, "getStartImpl", null, null);
    }

    public int getStartImpl() {
        writeLog("Selection::getStart");
        checkRange();
        return range.getStart();
    }

    public void setStart(int start) {
        invoke(this, "setStartImpl", new Class[]{int.class}, new Object[]{start});
    }

    public void setStartImpl(int start) {
        writeLog("Selection::setStart(" + start + ")");
        checkRange();
        range.setStart(start);
        range.select();
    }

    public boolean isStartIsActive() {
        return (Boolean) invoke(this, "isStartIsActiveImpl", null, null);
    }

    public boolean isStartIsActiveImpl() {
        writeLog("Selection::isStartIsActive");
        return true;
    }

    public void setStartIsActive(boolean startIsActive) {
        invoke(this, "setStartIsActiveImpl", new Class[]{boolean.class}, new Object[]{startIsActive});
    }

    public void setStartIsActiveImpl(boolean startIsActive) {
        writeLog("Selection::setStartIsActive(" + startIsActive + ")");
    }

    /**
     * 返回选定范围所在故事的长度。
     * 
     * @return 只读 Long。
     */
    public int getStoryLength() {
        return (Integer) invoke(this, "getStoryLengthImpl", null, null);
    }

    public int getStoryLengthImpl() {
        writeLog("Selection::getStoryLength");
        checkRange();
        return range.getStoryLength();
    }

    /**
     * 指定选定范围所在故事的类型。
     * 
     * @return 只读 WdStoryType。
     */
    public int getStoryType() {
        return (Integer) invoke(this, "getStoryTypeImpl", null, null);
    }

    public int getStoryTypeImpl() {
        writeLog("Selection::getStoryType");
        checkRange();
        return range.getStoryType();
    }

    /**
     * 设置或返回所选区域的样式。
     * 
     * @return 读写 Variant 类型。
     */
    public Style getStyle() {
        return (Style) invoke(this, "getStyleImpl", null, null);
    }

    public Style getStyleImpl() {
        writeLog("Selection::getStyle");
        checkRange();
        return (Style) range.getStyle();
    }

    public void setStyle(Object rgStyleId) {
        invoke(this, "setStyleImpl", new Class[]{Object.class}, new Object[]{rgStyleId});
    }

    public void setStyleImpl(Object style) {
        writeLog("Selection::setStyle(" + style + ")");
        checkRange();
        range.setStyle(style);
    }

    /**
     * 选定范围所在内容中的表格集合。
     * 
     * @return 只读 Tables 类型。
     */
    public Tables getTables() {
        return (Tables) invoke(this, "getTablesImpl", null, null);
    }

    public Tables getTablesImpl() {
        writeLog("Selection::getTables");
        checkRange();
        return range.getTables();
    }

    /**
     * 返回或设置选定范围的文本。
     * 
     * @return 读写 String。
     */
    public String getText() {
        return (String) invoke(this, "getTextImpl", null, null);
    }

    public String getTextImpl() {
        writeLog("Selection::getText");
        checkRange();
        long spos = range.getMRange().getStart();
        long epos = range.getMRange().getEnd();
        // Equal start and end offsets mean an insertion point, which has no text of its own, so
        // the branch below looks up a single character instead of asking the Range.
        if (spos == epos) {
            // 插入点：取其后的一个字符，取不到时取所在域的首个显示字符
            Document doc = getDocument();
            ContentModel docModel = doc.getMDocument().getModel();

            // For a caret at offset 40, slots 2 and 3 hold 40 and 41, giving a temporary host one
            // offset wide that starts at the caret.
            long[] rangeCtx = new long[4];
            rangeCtx[0] = 1;
            rangeCtx[2] = spos;
            rangeCtx[3] = spos + 1;
            String text = docModel.createHost(rangeCtx).getText();
            // Both a null result and the literal text "null" are treated as no character, so
            // either case falls through to the field lookup.
            if (text != null && !text.equals("null"))
                return text;

            // Handler 5 of the model is cast to FieldManager and asked for the field at epos,
            // which equals spos here; only the first character of its display text is returned,
            // and the method ends with an empty string when there is no field or its display text
            // is empty.
            CharInfo f = ((FieldManager) doc.getMDocument().getModel().getHandler(5)).fieldAt(epos);
            if (f != null) {
                String fname = f.getDisplayText(doc.getMDocument().getModel());
                if (fname != null && fname.length() > 0)
                    return fname.substring(0, 1);
            }
            return "";
        }
        else
            return range.getText();
    }

    public void setText(String text) {
        invoke(this, "setTextImpl", new Class[]{String.class}, new Object[]{text});
    }

    public void setTextImpl(String text) {
        writeLog("Selection::setText(" + text + ")");
        // Unlike most setters, this one skips checkRange and writes to whatever Range the field
        // currently holds, then selects it.
        range.setText(text);
        range.select();
    }

    /**
     * 选定范围所在内容中的表格集合，不包括嵌套表格。
     * 
     * @return 只读 Tables 类型。
     */
    public Tables getTopLevelTables() {
        return (Tables) invoke(this, "getTopLevelTablesImpl", null, null);
    }

    public Tables getTopLevelTablesImpl() {
        writeLog("Selection::getTopLevelTables");
        checkRange();
        return range.getTopLevelTables();
    }

    /**
     * 选定范围的类型：插入点为 0，否则为 2。
     * 
     * @return 只读 wdSelectionType 常量。
     */
    public int getType() {
        Object obj = invoke(this, "getTypeImpl", null, null);
        // If invoke yields anything other than an Integer, null included, the type falls back to
        // 2, the value this class also uses for a non-empty selection.
        if (obj instanceof Integer) return (Integer) obj;
        else return 2;
    }

    public int getTypeImpl() {
        writeLog("Selection::getType");
        checkRange();
        Host host = range.getMRange();
        // Compares the raw host offsets: start 12 and end 12 give 0, while start 12 and end 15
        // give 2.
        if (host.getStart() == host.getEnd())
            return 0;
        else
            return 2;
    }

    /**
     * 表示选定范围中的字词集合。
     * 
     * @return 只读 Words 类型。
     */
    public Words getWords() {
        return (Words) invoke(this, "getWordsImpl", null, null);
    }

    public Words getWordsImpl() {
        writeLog("Selection::getWords");
        checkRange();
        return range.getWords();
    }

    /**
     * 以字符串形式返回选定范围的 XML。
     * 
     * @return 只读 String。
     */
    public String getXML(boolean bXML) {
        return (String) invoke(this, "getXMLImpl", new Class[]{boolean.class}, new Object[]{bXML});
    }

    public String getXMLImpl(boolean bXML) {
        writeLog("Selection::getXML(" + bXML + ")");
        checkRange();
        return range.getXML(bXML);
    }

    /**
     * 表示选定范围中的 XMLNode 对象的集合。
     * 
     * @return 只读 XMLNodes 类型。
     */
    public XMLNodes getXMLNodes() {
        return (XMLNodes) invoke(this, "getXMLNodesImpl", null, null);
    }

    public XMLNodes getXMLNodesImpl() {
        writeLog("Selection::getXMLNodes");
        checkRange();
        return range.getXMLNodes();
    }

    /**
     * 返回选定范围的父 XMLNode 对象。
     * 
     * @return 只读 XMLNode 类型。
     */
    public XMLNode getXMLParentNode() {
        return (XMLNode) invoke(this, "getXMLParentNodeImpl", null, null);
    }

    public XMLNode getXMLParentNodeImpl() {
        writeLog("Selection::getXMLParentNode");
        checkRange();
        return range.getXMLParentNode();
    }

    public void boldRun() {
        invoke(this, "boldRunImpl", null, null);
    }

    public void boldRunImpl() {
        writeLog("Selection::boldRun");
    }

    /**
     * 计算选定范围中的表达式并返回结果。
     * 
     * @return Double。
     */
    public double calculate() {
        return (Double) invoke(this, "calculateImpl", null, null);
    }

    public double calculateImpl() {
        writeLog("Selection::calculate");
        checkRange();
        return range.calculate();
    }

    /**
     * 清除选定文字中直接应用的格式。
     */
    public void clearFormatting() {
        invoke(this, "clearFormattingImpl", null, null);
    }

    public void clearFormattingImpl() {
        writeLog("Selection::clearFormatting");
        checkRange();
        isProtect();
        range.getMRange().clearRangeFormatting();
    }

    public void clearParagraphStyle() {
        invoke(this, "clearParagraphStyleImpl", null, null);
    }

    public void clearParagraphStyleImpl() {
        writeLog("Selection::clearParagraphStyle");
    }

    /**
     * 复原所有段落格式。
     */
    public void clearParagraphAllFormatting() {
        invoke(this, "clearParagraphAllFormattingImpl", null, null);
    }

    public void clearParagraphAllFormattingImpl() {
        writeLog("Selection::clearParagraphAllFormatting");
        checkRange();
        ParagraphList paragraphList = range.getMRange().getParagraphList();
        // Resets attributes on paragraphs 0 through count - 1 of the host's paragraph list, for
        // example 0 to 2 when the list holds three paragraphs; an empty list passes 0 and -1.
        paragraphList.setRangeAttributes(0, paragraphList.getCount() - 1);
    }

    /**
     * 将选定段落的直接格式复原为段落属性的缺省设置。
     */
    public void clearParagraphDirectFormatting() {
        invoke(this, "clearParagraphDirectFormattingImpl", null, null);
    }

    public void clearParagraphDirectFormattingImpl() {
        writeLog("Selection::clearParagraphDirectFormatting");
        checkRange();
        // Goes through the Range's own ParagraphFormat rather than this class's
        // getParagraphFormatImpl, so the null case for missing frame attributes does not apply
        // here.
        range.getParagraphFormat().reset();
    }

    /**
     * 把插入点移到选定范围的开始或结束处，来折叠选定范围内容。
     * 
     * @param direction
     * 折叠方向，只处理 Integer 值。
     */
    public void collapse(Object direction) {
        invoke(this, "collapseImpl", new Class[]{Object.class}, new Object[]{direction});
    }

    public void collapseImpl(Object direction) {
        writeLog("Selection::collapse(" + direction + ")");
        checkRange();
        // Only an Integer direction collapses the range; a Long, a Short or a missing argument
        // leaves the selection as it is.
        if (direction instanceof Integer) {
            range.collapse((Integer) direction);
        }
    }

    /**
     * 将选定文字转换为表格。
     * 
     * @return Table。
     */
    public Table convertToTable(Object separator, Object numColumns,
            Object numRows, Object initialColumnWidth, Object format,
            Object borders, Object defaultBorderWidth, Object autoFitBehavior,
            Object separateByWhiteSpaces, Object heading, Object lHeight,
            Object headingFormat, Object rBdrLineWidth, Object rBdrLineSpace,
            Object cBdrLineSpace, Object cBdrLineWidth) {
        return (Table) invoke(
                this,
                "convertToTableImpl",
                new Class[] { Object.class, Object.class, Object.class,
                        Object.class, Object.class, Object.class, Object.class,
                        Object.class, Object.class, Object.class, Object.class,
                        Object.class, Object.class, Object.class, Object.class,
                        Object.class},
                new Object[] { separator, numColumns, numRows,
                        initialColumnWidth, format, borders, defaultBorderWidth,
                        autoFitBehavior, separateByWhiteSpaces, heading, lHeight,
                        headingFormat, rBdrLineWidth, rBdrLineSpace, cBdrLineSpace,
                        cBdrLineWidth });
    }

    public Table convertToTableImpl(Object separator, Object numColumns,
            Object numRows, Object initialColumnWidth, Object format,
            Object borders, Object defaultBorderWidth, Object autoFitBehavior,
            Object separateByWhiteSpaces, Object heading, Object lHeight,
            Object headingFormat, Object rBdrLineWidth, Object rBdrLineSpace,
            Object cBdrLineSpace, Object cBdrLineWidth) {
        writeLog("Selection::convertToTable(" + separator + "," + numColumns + "," + numRows + ","
                + initialColumnWidth + "," + format + "," + borders + "," + defaultBorderWidth + ","
                + autoFitBehavior + "," + separateByWhiteSpaces + "," + heading + ","
                + lHeight + "," + headingFormat + "," + rBdrLineWidth + ","
                + rBdrLineSpace + "," + cBdrLineSpace + "," + cBdrLineWidth + ")");
        checkRange();
        return range.convertToTable(separator, numColumns, numRows, initialColumnWidth,
                format, borders, defaultBorderWidth, autoFitBehavior, separateByWhiteSpaces,
                heading, lHeight, headingFormat, rBdrLineWidth, rBdrLineSpace, cBdrLineSpace,
                cBdrLineWidth);
    }

    /**
     * 将选定内容复制到剪贴板。
     */
    public void copy() {
        invoke(this, "copyImpl", null, null);
    }

    public void copyImpl() {
        writeLog("Selection::copy");
        checkRange();
        range.isProtect();
        TextEditor editor = range.getDocument().getMDocument().getEditor();
        // Copying is performed by the editor's action handler on the document's TextEditor rather
        // than by the Range; dataExChanged afterwards hands the result to the system clipboard.
        editor.getActionHandler().copySelection(editor);
        dataExChanged();
    }

    /**
     * 将当前选定的内容以图片形式复制到剪贴板。
     */
    public void copyAsPicture() {
        invoke(this, "copyAsPictureImpl", null, null);
    }

    public void copyAsPictureImpl() {
        writeLog("Selection::copyAsPicture");
        checkRange();
        range.copyAsPicture();
        dataExChanged();
    }

    /**
     * Shared by copyImpl and copyAsPictureImpl, both of which call it after their copy step;
     * cutImpl does not call it.
     */
    private void dataExChanged() {
        ((Application) getApplication()).dataToSysClipboard();
    }

    /**
     * 复制选定文字的格式。
     */
    public void copyFormat() {
        invoke(this, "copyFormatImpl", null, null);
    }

    public void copyFormatImpl() {
        writeLog("Selection::copyFormat");
        checkRange();
        range.getMRange().copyFormat();
    }

    /**
     * 创建 AutoTextEntry 对象。
     * 
     * @param name
     * 字符串。自动图文集词条的名称。
     * @return AutoTextEntry。
     */
    public AutoTextEntry createAutoTextEntry(String name, String range) {
        return (AutoTextEntry) invoke(this, "createAutoTextEntryImpl",
                new Class[] { String.class, String.class },
                new Object[] { name, range });
    }

    public AutoTextEntry createAutoTextEntryImpl(String name, String range) {
        writeLog("Selection::createAutoTextEntry(" + name + "," + range + ")");
        checkRange();
        String atName = name;
        Application app = (Application) getApplication();
        // The local app shadows the field. A new AutoTextStore is created on every call from the
        // application's main control, so entries are not shared with stores made by earlier calls.
        AutoTextStore holder = new AutoTextStore(app.getMainControl());
        AutoTextEntries ates = new AutoTextEntries(app, app, holder);
        // The name is first added to the store and then set as the entries' value; the returned
        // entry wraps both the entries and the store and takes this Selection's parent as its
        // parent.
        holder.addEntry(atName);
        ates.setAutoTextEntryValue(atName);
        return new AutoTextEntry(app, getParent(), ates, holder);
    }

    /**
     * 在选定范围处插入文本框。
     */
    public void createTextbox() {
        invoke(this, "createTextboxImpl", null, null);
    }

    public void createTextboxImpl() {
        writeLog("Selection::createTextbox");
        checkRange();
        Host uIRange = range.getMRange();
        long start = uIRange.getStart(), end = uIRange.getEnd();
        DocumentBody docm = range.getDocument().getMDocument();
        TextEditor textEditor = docm.getEditor();
        // The frame is inserted by the document model over the range's start and end offsets,
        // using the document's editor rather than the Range.
        docm.getModel().insertFrame(textEditor, start, end);
    }

    /**
     * 将当前选定内容移动到剪贴板。
     */
    public void cut() {
        invoke(this, "cutImpl", null, null);
    }

    public void cutImpl() {
        writeLog("Selection::cut");
        checkRange();
        range.cut();
        // After the Range cuts, the document model is repainted; unlike copyImpl, this path does
        // not call dataExChanged.
        getDocument().getMDocument().getModel().repaint();
    }

    /**
     * 删除选定范围。
     * 
     * @param unit
     * 可选的 Variant。要删除的单位类型。
     * @param count
     * 可选的 Variant。要从选定范围中删除的单位数。
     * @return Long。
     */
    public int delete(Object unit, Object count) {
        return (Integer) invoke(this, "deleteImpl", new Class[] { Object.class,
                Object.class }, new Object[] { unit, count });
    }

    public int deleteImpl(Object unit, Object count) {
        writeLog("Selection::delete(" + unit + "," + count + ")");
        checkRange();
        return range.delete(unit, count);
    }

    public void detectLanguage() {
        invoke(this, "detectLanguageImpl", null, null);
    }

    public void detectLanguageImpl() {
        writeLog("Selection::detectLanguage");
    }

    /**
     * 模拟按“末尾”键的操作。
     * 
     * @param unit
     * 可选的 Variant；缺省为 5。
     * @param extend
     * 可选的 Variant；为 1 时扩展选定区域，缺省为 0。
     * @return Long。
     */
    public int endKey(Object unit, Object extend) {
        return (Integer) invoke(this, "endKeyImpl", new Class[] { Object.class,
                Object.class }, new Object[] { unit, extend });
    }

    public int endKeyImpl(Object unit, Object extend) {
        writeLog("Selection::endKey(" + unit + "," + extend + ")");
        checkRange();
        isProtect();

        // With no numeric unit the default is 5 and with no numeric extend it is 0; any Number
        // subtype is accepted and truncated by intValue, so 6.9 becomes 6.
        int temp = 5, temp1 = 0;
        AutoFormatAction action = null;
        if (unit instanceof Number)
            temp = ((Number) unit).intValue();
        if (extend instanceof Number)
            temp1 = ((Number) extend).intValue();

        // The range's parent is cast to Document, which matches how getRangeImpl builds its Range
        // with the active document as parent.
        Document doc = (Document) range.getParent();
        DocumentBody docm = doc.getMDocument();
        TextEditor editor = docm.getEditor();
        // The selected object is fetched before the switch but only consulted for unit 10, where
        // null means the caret is not in a table and MacroRunException stops the call before any
        // key is sent.
        SelectionHost sHost = docm.getModel().getViewState().getSelectedObject();
        // 35 为 End 键的键码
        switch (temp) {
            // Each unit picks a pair of action modes, 0 and 1 for unit 5, 2 and 3 for unit 6, 8
            // and 9 for unit 10, with the odd mode used when extend is 1; for example unit 6 with
            // extend 1 fires mode 3 with key 35.
            case 5:
                if (temp1 == 1)
                    action = new AutoFormatAction(1, 35, editor);
                else action = new AutoFormatAction(0, 35, editor);
                break;
            case 6:
                if (temp1 == 1)
                    action = new AutoFormatAction(3, 35, editor);
                else action = new AutoFormatAction(2, 35, editor);
                break;
            case 10:
                if (sHost == null)
                    throw new MacroRunException("不在表格内!");

                if (temp1 == 1)
                    action = new AutoFormatAction(9, 35, editor);
                else
                    action = new AutoFormatAction(8, 35, editor);
                break;
            // Any other unit returns 0 before the action or the view update runs, so nothing
            // moves.
            default:
                return 0;
        }
        // Caret updates are enabled before the action fires, and the view is refreshed with flag
        // 15 afterwards; every path of this method returns 0.
        editor.getCaret().setUpdate(true);
        action.actionPerformed(null);
        editor.getActionHandler().updateView(editor, 15);
        // Re-reads range from the document's selection so that later calls start from where the
        // key moved the caret.
        doEnd(false);
        return 0;
    }

    /**
     * 将选定范围扩展到指定单位的末尾。
     * 
     * @param unit
     * 可选的 Variant。单位类型。
     * @param count
     * 可选的 Variant。计数
     * @return Long。
     */
    public int endOf(Object unit, Object count) {
        return (Integer) invoke(this, "endOfImpl", new Class[] { Object.class,
                Object.class }, new Object[] { unit, count });
    }

    public int endOfImpl(Object unit, Object count) {
        writeLog("Selection::endOf(" + unit + "," + count + ")");
        checkRange();
        // Missing or non-numeric unit and count are both passed to Range.endOf as 0, unlike
        // endKeyImpl and homeKeyImpl, which default the unit to 5.
        int temp = 0, temp1 = 0;
        if (unit instanceof Number)
            temp = ((Number) unit).intValue();
        if (count instanceof Number)
            temp1 = ((Number) count).intValue();
        return range.endOf(temp, temp1);
    }

    /**
     * 模拟按 Esc 键的效果。
     */
    public void escapeKey() {
        invoke(this, "escapeKeyImpl", null, null);
    }

    public void escapeKeyImpl() {
        writeLog("Selection::escapeKey");
        // 27 为 Esc 键的键码
        AutoFormatAction action = new AutoFormatAction(0, 27, range.getMRange().getEditor());
        action.actionPerformed(null);
    }

    /**
     * 展开在 Unit 中指定类型的范围。
     * 
     * @param unit
     * 可选的 Variant；单位类型。
     * @return Long。
     */
    public int expand(Object unit) {
        return (Integer) invoke(this, "expandImpl", new Class[] { Object.class },
                new Object[] { unit });
    }

    public int expandImpl(Object unit) {
        writeLog("Selection::expand(" + unit + ")");
        checkRange();
        // Calls the public endOf, so the work goes through invoke and endOfImpl again with a count
        // of 1 and the unit passed through unchanged.
        return endOf(unit, 1);
    }

    public void extend(Object mode) {
        invoke(this, "extendImpl", new Class[] { Object.class },
                new Object[] { mode });
    }

    public void extendImpl(Object mode) {
        writeLog("Selection::extend(" + mode + ")");
    }

    /**
     * 将选定范围移到指定位置，并返回位于新选定范围的 Range 对象。
     * 
     * @param what
     * 可选的 Variant；可使用 WdGoToItem 常量。
     * @param which
     * 可选的 Variant；可使用 WdGoToDirection 常量。
     * @param count
     * 可选的 Variant。
     * @param name
     * 可选的 Variant；项目名。
     * @return Range。
     */
    public Range goTo(Object what, Object which, Object count, Object name) {
        return (Range) invoke(this, "goToImpl", new Class[] { Object.class,
                Object.class, Object.class, Object.class }, new Object[] { what,
                which, count, name });
    }

    public Range goToImpl(Object what, Object which, Object count, Object name) {
        writeLog("Selection::goTo(" + what + "," + which + "," + count + ","
                + name + ")");
        // The local range shadows the field. Without checkRange, the field's current Range runs
        // its own goToImpl with a trailing true, and that result is what is returned, although
        // doEnd then replaces the field from the document's selection.
        Range range = (Range) invoke(this.range, "goToImpl",
                new Class[] { Object.class, Object.class, Object.class,
                        Object.class, boolean.class }, new Object[] { what, which, count, name, true });
        doEnd();
        return range;
    }

    /**
     * 移动到或选定指定的可编辑区域。
     * 
     * @param editorID
     * 必需的 Variant。指定要选定或移动到的可编辑区域。
     * @return Range。
     */
    public Range goToEditableRange(Object editorID) {
        return (Range) invoke(this, "goToEditableRangeImpl",
                new Class[] { Object.class }, new Object[] { editorID });
    }

    public Range goToEditableRangeImpl(Object editorID) {
        writeLog("Selection::goToEditableRange(" + editorID + ")");
        // Skips checkRange and delegates to the Range held in the field as it stands.
        return range.goToEditableRange(editorID);
    }

    public Range goToEditableRange() {
        return (Range) invoke(this, "goToEditableRangeImpl", null, null);
    }

    public Range goToEditableRangeImpl() {
        writeLog("Selection::goToEditableRange");
        return null;
    }

    /**
     * 移动到下一项，并返回位于选定范围的 Range 对象。
     * 
     * @param item
     * 可以是 WdGoToItem 常量。
     * @return Range。
     */
    public Range goToNext(int item) {
        return (Range) invoke(this, "goToNextImpl", new Class[] { int.class },
                new Object[] { item });
    }

    public Range goToNextImpl(int item) {
        writeLog("Selection::goToNext(" + item + ")");
        checkRange();
        // Reuses the Range's goToImpl with direction 2, count 1, an empty name and the trailing
        // true; goToPreviousImpl differs only in passing 3, and unlike goToImpl neither calls
        // doEnd afterwards.
        return (Range) invoke(range, "goToImpl",
                new Class[] { Object.class, Object.class, Object.class,
                        Object.class, boolean.class }, new Object[] { item, 2, 1, "", true });
    }

    /**
     * 移动到上一项，并返回位于选定范围的 Range 对象。
     * 
     * @param item
     * 可以是 WdGoToItem 常量。
     * @return Range。
     */
    public Range goToPrevious(int item) {
        return (Range) invoke(this, "goToPreviousImpl",
                new Class[] { int.class }, new Object[] { item });
    }

    public Range goToPreviousImpl(int item) {
        writeLog("Selection::goToPrevious(" + item + ")");
        checkRange();
        return (Range) invoke(range, "goToImpl",
                new Class[] { Object.class, Object.class, Object.class,
                        Object.class, boolean.class }, new Object[] { item, 3, 1, "", true });
    }

    /**
     * 模拟按“起始”键的操作。
     * 
     * @param unit
     * 可选的 Variant；缺省为 5。
     * @param extend
     * 可选的 Variant；为 1 时扩展选定区域，缺省为 0。
     * @return Long。
     */
    public int homeKey(Object unit, Object extend) {
        return (Integer) invoke(this, "homeKeyImpl", new Class[] { Object.class,
                Object.class }, new Object[] { unit, extend });
    }

    public int homeKeyImpl(Object unit, Object extend) {
        writeLog("Selection::homeKey(" + unit + "," + extend + ")");
        checkRange();
        isProtect();

        // Same defaults and parsing as endKeyImpl: unit 5 and extend 0 unless Numbers are passed.
        int temp = 5, temp1 = 0;
        AutoFormatAction action = null;
        if (unit instanceof Number)
            temp = ((Number) unit).intValue();
        if (extend instanceof Number)
            temp1 = ((Number) extend).intValue();

        Document doc = (Document) range.getParent();
        DocumentBody docm = doc.getMDocument();
        TextEditor editor = docm.getEditor();
        SelectionHost sHost = docm.getModel().getViewState().getSelectedObject();

        // 36 为 Home 键的键码
        switch (temp) {
            // Mode pairs match endKeyImpl, 0 and 1 for unit 5, 2 and 3 for unit 6, 8 and 9 for
            // unit 10, now with key 36; any other unit returns 0 without sending a key.
            case 5:
                if (temp1 == 1)
                    action = new AutoFormatAction(1, 36, editor);
                else action = new AutoFormatAction(0, 36, editor);
                break;
            case 6:
                if (temp1 == 1)
                    action = new AutoFormatAction(3, 36, editor);
                else action = new AutoFormatAction(2, 36, editor);
                break;
            case 10:
                if (sHost == null)
                    throw new MacroRunException("不在表格内!");

                if (temp1 == 1)
                    action = new AutoFormatAction(9, 36, editor);
                else
                    action = new AutoFormatAction(8, 36, editor);
                break;
            default:
                return 0;
        }
        // Same sequence as endKeyImpl except that no doEnd follows, so range keeps the Range taken
        // at checkRange until another method refreshes it.
        editor.getCaret().setUpdate(true);
        action.actionPerformed(null);
        editor.getActionHandler().updateView(editor, 15);
        return 0;
    }

    /**
     * 如果指定的区域完全位于该区域中，则返回 True，否则返回 False。
     * 
     * @param range
     * 必需的 Object。可测试的范围。
     * @return Boolean。
     */
    public boolean inRange(Range range) {
        return (Boolean) invoke(this, "inRangeImpl",
                new Class[] { Range.class }, new Object[] { range });
    }

    public boolean inRangeImpl(Range range) {
        writeLog("Selection::inRange(" + range + ")");
        checkRange();
        return this.range.inRange(range);
    }

    /**
     * 在选定范围之后插入文本。
     * 
     * @param text
     * 指定插入到指定区域之后的文本。
     */
    public void insertAfter(String text) {
        invoke(this, "insertAfterImpl", new Class[] { String.class },
                new Object[] { text });
    }

    public void insertAfterImpl(String text) {
        writeLog("Selection::insertAfter(" + text + ")");
        checkRange();
        isProtect();
        Document doc = range.getDocument();
        // Opens a compound edit on the document before inserting and fires an undoable-edit update
        // with a label after selecting; insertBeforeImpl does neither and only inserts, selects
        // and calls doEnd.
        doc.initActiveCompoundEdit();
        range.insertAfter(text);
        range.select();
        doc.fireUndoableEditUpdate("插入锁定文本");
        doEnd();
    }

    /**
     * 在选定范围之前插入文本。
     * 
     * @param text
     * 指定插入到指定区域之前的文本。
     */
    public void insertBefore(String text) {
        invoke(this, "insertBeforeImpl", new Class[] { String.class },
                new Object[] { text });
    }

    public void insertBeforeImpl(String text) {
        writeLog("Selection::insertBefore(" + text + ")");
        checkRange();
        isProtect();
        range.insertBefore(text);
        range.select();
        doEnd();
    }

    /**
     * 在选定范围插入分隔符。
     * 
     * @param type
     * 可选的 Variant。指定插入的分隔符的类型，缺省为 7。
     */
    public void insertBreak(Object type) {
        invoke(this, "insertBreakImpl", new Class[] { Object.class },
                new Object[] { type });
    }

    public void insertBreakImpl(Object type) {
        writeLog("Selection::insertBreak(" + type + ")");
        // A missing or non-numeric type defaults to 7, the same type insertNewPageImpl passes.
        int temp = 7;
        if (type instanceof Number)
            temp = ((Number) type).intValue();
        checkRange();
        // Types 6, 7 and 8 get prepareBreak on the host before the break is inserted; other types
        // go straight to Range.insertBreak. insertNewPageImpl calls insertBreak(7) directly,
        // without this preparation step.
        if (temp == 7 || temp == 8 || temp == 6) {
            range.getMRange().prepareBreak();
        }
        range.insertBreak(temp);
    }

    /**
     * 在选定范围插入题注。
     */
    public void insertCaption(Object label, Object title, Object titleAutoText,
            Object position, Object excludeLabel) {
        invoke(this, "insertCaptionImpl", new Class[] { Object.class,
                Object.class, Object.class, Object.class, Object.class },
                new Object[] { label, title, titleAutoText, position,
                        excludeLabel });
    }

    public void insertCaptionImpl(Object label, Object title, Object titleAutoText,
            Object position, Object excludeLabel) {
        writeLog("Selection::insertCaption(" + label + "," + title + ","
                + titleAutoText + "," + position + "," + excludeLabel + ")");
        checkRange();
        range.insertCaption(label, title, titleAutoText, position, excludeLabel);
    }

    /**
     * 插入单元格。
     * 
     * @param shiftCells 插入方式，取值 0 到 3
     */
    public void insertCells(Object shiftCells) {
        invoke(this, "insertCellsImpl", new Class[] { Object.class },
                new Object[] { shiftCells });
    }

    public void insertCellsImpl(Object shiftCells) {
        writeLog("Selection::insertCells(" + shiftCells + ")");
        // A missing or non-numeric argument counts as 0, and Number values are truncated, so 2.5
        // becomes 2.
        int temp = 0;
        if (shiftCells instanceof Number)
            temp = ((Number) shiftCells).intValue();
        checkRange();
        // Values outside 0 to 3 are rejected before the table selection host is read; each
        // accepted value is passed unchanged to insertByType, so 2 calls insertByType(2).
        if (temp < 0 || temp > 3)
            throw new MacroRunException("参数越界: ");
        // Assumes the host has a table selection; the selection host it returns performs the
        // insertion.
        SelectionHost sHost = range.getMRange().getTableSelection().getSelectionHost();
        switch (temp) {
            case 0:
                sHost.insertByType(0);
                break;
            case 1:
                sHost.insertByType(1);
                break;
            case 2:
                sHost.insertByType(2);
                break;
            case 3:
                sHost.insertByType(3);
                break;
            default:break;
        }
    }

    /**
     * 在选定范围左侧插入列。
     */
    public void insertColumns() {
        invoke(this, "insertColumnsImpl", null, null);
    }

    public void insertColumnsImpl() {
        writeLog("Selection::insertColumns");
        // Shares the private insertColumns with insertColumnsRightImpl, which passes false instead
        // of true for the left argument.
        insertColumns(true);
    }

    /**
     * 在选定范围右侧插入列。
     */
    public void insertColumnsRight() {
        invoke(this, "insertColumnsRightImpl", null, null);
    }

    public void insertColumnsRightImpl() {
        writeLog("Selection::insertColumnsRight");
        insertColumns(false);
    }

    private void insertColumns(boolean left) {
        checkRange();
        // cellRange is stored in the field and the host is asked again for the null check; when it
        // is null, MacroRunException is raised before any count is computed.
        cellRange = range.getMRange().getCellRange();

        if (range.getMRange().getCellRange() == null)
            throw new MacroRunException("Table 对象不存在: ");

        int count = 0;
        // The number of columns inserted equals the number of rows the cell range spans, for
        // example rows 3 to 5 give 3 insertColumn calls.
        count = cellRange.getEndRow() - cellRange.getStartRow() + 1;

        TextEditor editor = getDocument().getMDocument().getEditor();
        for (int i = 1; i <= count; i++)
            editor.getActionHandler().insertColumn(editor, left);
        // After all insertions, sendKey(-24, 4) goes to the main control's key handler and doEnd
        // re-reads the range; insertRows ends the same way.
        editor.mainControl.getKeyHandler().sendKey(-24, 4);
        doEnd();
    }

    public void insertCrossReference(Object referenceType, int referenceKind,
            Object referenceItem, Object insertAsHyperlink, Object includePosition,
            Object separatorString, Object preserveFormatting) {
        invoke(
                this,
                "insertCrossReferenceImpl",
                new Class[] { Object.class, int.class, Object.class,
                        Object.class, Object.class, Object.class, Object.class },
                new Object[] { referenceType, referenceKind, referenceItem,
                        insertAsHyperlink, includePosition, separatorString,
                        preserveFormatting });
    }

    public void insertCrossReferenceImpl(Object referenceType, int referenceKind,
            Object referenceItem, Object insertAsHyperlink, Object includePosition,
            Object separatorString, Object preserveFormatting) {
        writeLog("Selection::insertCrossReference(" + referenceType + "," + referenceKind + ","
                + referenceItem + "," + insertAsHyperlink + "," + includePosition + ","
                + separatorString + "," + preserveFormatting + ")");
    }

    /**
     * 在选定范围插入当前日期和时间。
     */
    public void insertDateTime(Object dateTimeFormat, Object insertAsField,
            Object dateLanguage, Object calendarType, Object calendarLayoutType) {
        invoke(this, "insertDateTimeImpl", new Class[] { Object.class,
                Object.class, Object.class, Object.class, Object.class },
                new Object[] { dateTimeFormat, insertAsField, dateLanguage,
                        calendarType, calendarLayoutType });
    }

    public void insertDateTimeImpl(Object dateTimeFormat, Object insertAsField,
            Object dateLanguage, Object calendarType, Object calendarLayoutType) {
        writeLog("Selection::insertDateTime(" + dateTimeFormat + "," + insertAsField + "," + dateLanguage + ","
                + calendarType + "," + calendarLayoutType + ")");
        checkRange();
        range.insertDateTime(dateTimeFormat, insertAsField, dateLanguage, calendarType,
                calendarLayoutType);
    }

    /**
     * 在选定范围插入指定文件的内容。
     * 
     * @param fileName
     * 必需的 String。文件名。
     */
    public void insertFile(String fileName, Object range,
            Object confirmConversions, Object link, Object attachment) {
        invoke(this, "insertFileImpl", new Class[] { String.class, Object.class,
                Object.class, Object.class, Object.class }, new Object[] {
                fileName, range, confirmConversions, link, attachment });
    }

    public boolean insertFile1(String fileName, Object range,
            Object confirmConversions, Object link, Object attachment) {
        return (Boolean) invoke(this, "insertFileImpl", new Class[] { String.class, Object.class,
                Object.class, Object.class, Object.class }, new Object[] {
                fileName, range, confirmConversions, link, attachment });
    }

    public boolean insertFileImpl(String fileName, Object range,
            Object confirmConversions, Object link, Object attachment) {
        writeLog("Selection::insertFile(" + fileName + "," + range + "," + confirmConversions + ","
                + link + "," + attachment + ")");
        checkRange();
        return this.range.insertFile1(fileName, range, confirmConversions, link,
                attachment);
    }

    public void insertFormula(Object formula, Object numberFormat) {
        invoke(this, "insertFormulaImpl",
                new Class[] { Object.class, Object.class }, new Object[] {
                        formula, numberFormat });
    }

    public void insertFormulaImpl(Object formula, Object numberFormat) {
        writeLog("Selection::insertFormula(" + formula + "," + numberFormat + ")");
    }

    /**
     * 在选定范围插入分页符。
     */
    public void insertNewPage() {
        invoke(this, "insertNewPageImpl", null, null);
    }

    public void insertNewPageImpl() {
        writeLog("Selection::insertNewPage");
        checkRange();
        range.insertBreak(7);
    }

    /**
     * 在选定范围中插入一个新段落。
     */
    public void insertParagraph() {
        invoke(this, "insertParagraphImpl", null, null);
    }

    public void insertParagraphImpl() {
        writeLog("Selection::insertParagraph");
        checkRange();
        range.insertParagraph();
        getRange().select();
        doEnd();
    }

    /**
     * 在选定范围后添加新的段落标记。
     */
    public void insertParagraphAfter() {
        invoke(this, "insertParagraphAfterImpl", null, null);
    }

    public void insertParagraphAfterImpl() {
        writeLog("Selection::insertParagraphAfter");
        checkRange();
        range.insertParagraphAfter();
        getRange().select();
        doEnd();
    }

    /**
     * 在选定范围之前添加一个段落标记。
     */
    public void insertParagraphBefore() {
        invoke(this, "insertParagraphBeforeImpl", null, null);
    }

    public void insertParagraphBeforeImpl() {
        writeLog("Selection::insertParagraphBefore");
        checkRange();
        range.insertParagraphBefore();
        getRange().select();
        doEnd();
    }

    /**
     * 在选定范围所在表格中插入行。
     * 
     * @param numRows
     * 可选的 Variant（Long）。要插入的行数。缺省值为 1。
     */
    public void insertRows(Object numRows) {
        invoke(this, "insertRowsImpl", new Class[] { Object.class },
                new Object[] { numRows });
    }

    public void insertRowsImpl(Object numRows) {
        writeLog("Selection::insertRows(" + numRows + ")");
        // insertRowsImpl and insertRowsAboveImpl both pass true for above, and insertRowsBelowImpl
        // passes false.
        insertRows(numRows, true);
    }

    /**
     * 在选定范围上方插入行。
     */
    public void insertRowsAbove(Object beforeRow) {
        invoke(this, "insertRowsAboveImpl", new Class[] { Object.class },
                new Object[] { beforeRow });
    }

    public void insertRowsAboveImpl(Object beforeRow) {
        writeLog("Selection::insertRowsAbove");
        insertRows(beforeRow, true);
    }

    /**
     * 在选定范围下方插入行。
     */
    public void insertRowsBelow(Object beforeRow) {
        invoke(this, "insertRowsBelowImpl", new Class[] { Object.class },
                new Object[] { beforeRow });
    }

    public void insertRowsBelowImpl(Object beforeRow) {
        writeLog("Selection::insertRowsBelow(" + beforeRow + ")");
        insertRows(beforeRow, false);
    }

    private Object insertRows(Object param, boolean above) {
        checkRange();
        // A host with no cell range raises MacroRunException before the editor is touched.
        cellRange = range.getMRange().getCellRange();
        if (cellRange == null)
            throw new MacroRunException("Table 对象不存在: ");

        TextEditor editor = getDocument().getMDocument().getEditor();
        int count = 1;
        // A Number argument sets the count directly, so 3 inserts three rows; a non-null
        // non-number keeps the default 1, and null gives getRowCount() - getRowCount() + 1, which
        // is also 1.
        if (param != null) {
            if (param instanceof Number) {
                count = ((Number) param).intValue();
            }
        } else count = cellRange.getRowCount() - cellRange.getRowCount() + 1;

        // Zero or negative counts make this loop run no times, but sendKey and doEnd still run
        // afterwards; the method returns this Selection.
        for (int i = 1; i <= count; i++) {
            editor.getActionHandler().insertRow(editor, above);
        }
        editor.mainControl.getKeyHandler().sendKey(-24, 4);
        doEnd();
        return this;
    }

    public void insertStyleSeparator() {
        invoke(this, "insertStyleSeparatorImpl", null, null);
    }

    public void insertStyleSeparatorImpl() {
        writeLog("Selection::insertStyleSeparator");
    }

    /**
     * 在选定范围插入指定的字符。
     * 
     * @param characterNumber
     * 必需的 Long；特殊字符的字符码。
     * @param unicode
     * 可选的 Variant；如果为 True，则以 UNICODE 格式插入字符。
     * @param useDefaultFont
     * 可选的 Variant；如果为 True，则以默认字体插入字符。
     */
    public void insertSymbol(int characterNumber, Object unicode,
            Object useDefaultFont, Object font) {
        invoke(this, "insertSymbolImpl", new Class[] { int.class, Object.class,
                Object.class, Object.class }, new Object[] { characterNumber,
                unicode, useDefaultFont, font });
    }

    public void insertSymbolImpl(int characterNumber, Object unicode,
            Object useDefaultFont, Object font) {
        writeLog("Selection::insertSymbol(" + characterNumber + "," + unicode + ","
                + useDefaultFont + "," + font + ")");
        checkRange();
        range.insertSymbol(characterNumber, unicode, useDefaultFont, font);
    }

    /**
     * 将给定文本插入到选定范围之后。
     * 
     * @param wordMLText
     * 必需的 String。要插入的文本。
     * @param bValidateData
     * 可选的 Variant；未使用。
     */
    public void insertXML(String wordMLText, Object bValidateData) {
        invoke(this, "insertXMLImpl", new Class[] { String.class, Object.class },
                new Object[] { wordMLText, bValidateData });
    }

    public void insertXMLImpl(String wordMLText, Object bValidateData) {
        writeLog("Selection::insertXML(" + wordMLText + "," + bValidateData + ")");
        checkRange();
        // The string is passed unchanged to Range.insertAfter, without the compound edit, select
        // or doEnd that insertAfterImpl adds.
        range.insertAfter(wordMLText);
    }

    /**
     * 如果指定的区域与选定范围属于同一类故事，则返回 True，否则返回 False。
     * 
     * @param range
     * 用于与当前范围进行比较的范围。
     * @return Boolean。
     */
    public boolean inStory(Range range) {
        return (Boolean) invoke(this, "inStoryImpl",
                new Class[] { Range.class }, new Object[] { range });
    }

    public boolean inStoryImpl(Range range) {
        writeLog("Selection::inStory(" + range + ")");
        checkRange();
        // A null range answers false before host types are compared.
        if (range == null)
            return false;

        // Only host types are compared, so any two ranges whose hosts report the same type return
        // true, whatever their offsets or document.
        if (this.range.getMRange().getHostType() == range.getMRange().getHostType())
            return true;

        return false;
    }

    public boolean isEqual(Range range) {
        return (Boolean) invoke(this, "isEqualImpl", new Class[] { Range.class },
                new Object[] { range });
    }

    public boolean isEqualImpl(Range range) {
        writeLog("Selection::isEqual(" + range + ")");
        checkRange();
        if (range == null)
            return false;
        // Offsets and text must all match: start 5, end 9 and text "abcd" on both sides give true,
        // while the same offsets with different text give false.
        long spos = this.range.getStart(), epos = this.range.getEnd();
        String text = this.range.getText();

        if (spos == range.getStart() && epos == range.getEnd() && text.equals(range.getText()))
            return true;
        return false;
    }

    public void italicRun() {
        invoke(this, "italicRunImpl", null, null);
    }

    public void italicRunImpl() {
        writeLog("Selection::italicRun");
    }

    public void ltrPara() {
        invoke(this, "ltrParaImpl", null, null);
    }

    public void ltrParaImpl() {
        writeLog("Selection::ltrPara");
    }

    public void ltrRun() {
        invoke(this, "ltrRunImpl", null, null);
    }

    public void ltrRunImpl() {
        writeLog("Selection::ltrRun");
    }

    /**
     * 将选定范围移动指定数量的单位。
     * 
     * @param unit
     * 可选的 Variant。WdUnits
     * @param count
     * 可选的 Variant。移动的单位数。
     * @return Long。
     */
    public int move(Object unit, Object count) {
        return (Integer) invoke(this, "moveImpl", new Class[] { Object.class,
                Object.class }, new Object[] { unit, count });
    }

    public int moveImpl(Object unit, Object count) {
        writeLog("Selection::move(" + unit + "," + count + ")");
        checkRange();
        // Both arguments must be Integer objects; a Long, a missing value or any other type
        // returns 0 without moving. The move acts on the Range that getRange() builds anew and
        // stores in the field.
        if (unit instanceof Integer && count instanceof Integer)
            return getRange().move((Integer) unit, (Integer) count);
        else return 0;
    }

    /**
     * 向下移动选定区域指定的次数。
     * 
     * @param unit
     * 可选的 Variant；单位类型。
     * @param count
     * 可选的 Variant；要移动选定区域的单位个数。
     * @param extend
     * 可选的 Variant；为 1 时扩展选定区域，否则为移动选定区域。
     * @return Long。
     */
    public int moveDown(Object unit, Object count, Object extend) {
        return (Integer) invoke(this, "moveDownImpl", new Class[] {
                Object.class, Object.class, Object.class }, new Object[] {
                unit, count, extend });
    }

    public int moveDownImpl(Object unit, Object count, Object extend) {
        writeLog("Selection::moveDown(" + unit + "," + count + "," + extend
                + ")");
        checkRange();
        isProtect();

        // unit defaults to 1 and is raised to 4 only when below 1, so a missing unit stays 1,
        // matches no case below and throws; count defaults to 1 and non-positive counts become 1;
        // extend outside 0 to 1 is treated as 0.
        int temp = 1, temp1 = 1, temp2 = 0;
        if (unit instanceof Number)
            temp = ((Number) unit).intValue();
        if (temp < 1) {
            temp = 4;
        }
        if (count instanceof Number)
            temp1 = ((Number) count).intValue();
        if (extend instanceof Number)
            temp2 = ((Number) extend).intValue();

        Document doc = (Document) range.getParent();
        DocumentBody docm = doc.getMDocument();
        TextEditor editor = docm.getEditor();
        AutoFormatAction action = null;
        if (temp1 <= 0)
            temp1 = 1;
        if (temp2 < 0 || temp2 > 1)
            temp2 = 0;
        // 40 为向下方向键的键码
        if (temp2 == 0) {
            switch (temp) {
                case 4: {
                    // For unit 4 without extend, the model cursor is first placed one offset
                    // before the range end, so end 20 gives 19 and end 0 stays 0, and the mode 2
                    // action starts from there.
                    long epos = range.getMRange().getEnd();
                    docm.getModel().setCursor(epos == 0 ? 0 : epos - 1);
                    action = new AutoFormatAction(2, 40, editor);
                    break;
                }
                // Units 5 and 12 both fire mode 0 with key 40 when not extending; any other unit
                // raises MacroRunException naming the parsed value.
                case 5:
                    action = new AutoFormatAction(0, 40, editor);
                    break;
                case 12:
                    action = new AutoFormatAction(0, 40, editor);
                    break;
                default:
                    throw new MacroRunException("常量不存在: " + temp);
            }
        } else if (temp2 == 1) {
            switch (temp) {
                case 4:
                    action = new AutoFormatAction(3, 40, editor);
                    break;
                case 5:
                    try {
                        // 选区在表格中时直接按单元格向下扩展选择
                        SheetSelection theSelection = (SheetSelection) docm.getModel().getViewState().getSelectedObject();
                        // The cast expects the view's selected object to be a SheetSelection; a
                        // failed cast or any other exception in this block is caught below and the
                        // code falls back to the key action.
                        if (theSelection != null) {
                            Host uRange = range.getMRange();
                            long startCt = uRange.getStart();
                            long endCt = uRange.getEnd();
                            PageLayout startSegment = theSelection.getModel().getCellAtOffset(startCt, editor.getDocument());
                            PageLayout endSegment = theSelection.getModel().getCellAtOffset(endCt, editor.getDocument());
                            if (startSegment != null && endSegment != null) {
                                CellRange startLayout = ((TableSegment) startSegment).getCellRange();
                                CellRange endLayout = ((TableSegment) endSegment).getCellRange();
                                int lastColumn = endLayout.getColumn();
                                // When start and end fall in the same cell, the region grows down
                                // from that cell by count rows in its column, so row 2 with count
                                // 3 selects rows 2 to 5; otherwise the last column is pulled back
                                // by one, not below 0, before the same kind of selection.
                                if (startLayout.isSameRange(endLayout)) {
                                    theSelection.selectRegion(startLayout.getRow(), startLayout.getColumn(),
                                            endLayout.getRow() + temp1, lastColumn);
                                    // Returns count directly, so the key loop and updateView below
                                    // are skipped for this table path.
                                    return temp1;
                                }
                                if (lastColumn <= 0) {
                                    lastColumn = 0;
                                } else {
                                    lastColumn--;
                                }
                                theSelection.selectRegion(startLayout.getRow(), startLayout.getColumn(),
                                        endLayout.getRow() + temp1, lastColumn);
                                return temp1;
                            }
                        }
                    } catch (Exception e) {
                        // 表格选择失败时改用普通的扩展移动
                    }
                    action = new AutoFormatAction(1, 40, editor);
                    break;
                default:
                    throw new MacroRunException("常量不存在: " + temp);
            }
        }

        int ret = 0;
        // The first step always runs when count is positive; each further step runs only while
        // checkUpOffset is false. ret counts steps actually taken, so count 5 can return 2 if the
        // caret reaches a mapped start position after the second step.
        for (int i = 0; i < temp1 && (i == 0 || !checkUpOffset(editor)); i++) {
            editor.getCaret().setUpdate(true);
            if (action != null)
                action.actionPerformed(null);
            ret++;
        }
        // The view is refreshed once after the loop with flag 15, not after each step.
        editor.getActionHandler().updateView(editor, 15);
        return ret;
    }

    public int moveEnd(Object unit, Object count) {
        return (Integer) invoke(this, "moveEndImpl", new Class[] { Object.class,
                Object.class }, new Object[] { unit, count });
    }

    public int moveEndImpl(Object unit, Object count) {
        writeLog("Selection::moveEnd(" + unit + "," + count + ")");
        checkRange();
        // Each getRange() call builds and stores a new Range, so moveEnd runs on one new Range and
        // select on another built afterwards; doEnd then replaces the field again from the
        // document's selection.
        int ret = getRange().moveEnd(unit, count);
        getRange().select();
        doEnd();
        return ret;
    }

    public int moveEndUntil(Object cset, Object count) {
        return (Integer) invoke(this, "moveEndUntilImpl", new Class[] {
                Object.class, Object.class }, new Object[] { cset, count });
    }

    public int moveEndUntilImpl(Object cset, Object count) {
        writeLog("Selection::moveEndUntil(" + cset + "," + count + ")");
        return 0;
    }

    public int moveEndWhile(Object cset, Object count) {
        return (Integer) invoke(this, "moveEndWhileImpl", new Class[] {
                Object.class, Object.class }, new Object[] { cset, count });
    }

    public int moveEndWhileImpl(Object cset, Object count) {
        writeLog("Selection::moveEndWhile(" + cset + "," + count + ")");
        return 0;
    }

    public int moveLeft(Object unit, Object count, Object extend) {
        return (Integer) invoke(this, "moveLeftImpl", new Class[] { Object.class,
                Object.class, Object.class }, new Object[] { unit, count,
                extend });
    }

    public int moveLeftImpl(Object unit, Object count, Object extend) {
        writeLog("Selection::moveLeft(" + unit + "," + count + "," + extend
                + ")");
        // Any Number extend is accepted here and truncated by intValue.
        int temp = 0;
        if (extend instanceof Number)
            temp = ((Number) extend).intValue();
        checkRange();
        int ret = getRange().moveLeft(unit, count, temp);

        // The range is reselected only when extend is 1 and the shape range has a count below 1;
        // with a shape selected, the result of Range.moveLeft is left as it is.
        if (temp == 1 && getShapeRange().getCount() < 1)
            getRange().select();

        return ret;
    }

    public int moveRight(int unit, Object count, Object extend) {
        return (Integer) invoke(this, "moveRightImpl", new Class[] {
                Object.class, Object.class, Object.class }, new Object[] { unit, count,
                extend });
    }

    /**
     * All three overloads declare Object parameter types to invoke, so primitive arguments are
     * boxed and every call lands on moveRightImpl(Object, Object, Object).
     */
    public int moveRight(int unit, int count, int extend) {
        return (Integer) invoke(this, "moveRightImpl", new Class[] {
                Object.class, Object.class, Object.class }, new Object[] { unit,
                count, extend });
    }

    public int moveRight(Object unit, Object count, Object extend) {
        return (Integer) invoke(this, "moveRightImpl", new Class[] {
                Object.class, Object.class, Object.class }, new Object[] { unit,
                count, extend });
    }

    public int moveRightImpl(Object unit, Object count, Object extend) {
        writeLog("Selection::moveRight(" + unit + "," + count + "," + extend
                + ")");

        checkRange();
        // extend reaches Range.moveRight as the raw object, whatever its type.
        int ret = getRange().moveRight(unit, count, extend);

        int temp = 0;
        // Only an Integer extend counts for reselecting, unlike moveLeftImpl, which accepts any
        // Number; a Long 1 therefore moves without reselecting.
        if (extend instanceof Integer)
            temp = ((Integer) extend).intValue();
        if (temp == 1)
            getRange().select();
        return ret;
    }

    public int moveStart(Object cset, Object count) {
        return (Integer) invoke(this, "moveStartImpl", new Class[] {
                Object.class, Object.class }, new Object[] { cset, count });
    }

    public int moveStartImpl(Object cset, Object count) {
        writeLog("Selection::moveStart(" + cset + "," + count + ")");
        checkRange();
        // Same pattern as moveEndImpl, moveStart on one freshly built Range and select on another,
        // but without a doEnd afterwards.
        int ret = getRange().moveStart(cset, count);
        getRange().select();
        return ret;
    }

    public int moveStartUntil(Object cset, Object count) {
        return (Integer) invoke(this, "moveStartUntilImpl", new Class[] {
                Object.class, Object.class }, new Object[] { cset, count });
    }

    public int moveStartUntilImpl(Object cset, Object count) {
        writeLog("Selection::moveStartUntil(" + cset + "," + count + ")");
        return 0;
    }

    public int moveStartWhile(Object cset, Object count) {
        return (Integer) invoke(this, "moveStartWhileImpl", new Class[] {
                Object.class, Object.class }, new Object[] { cset, count });
    }

    public int moveStartWhileImpl(Object cset, Object count) {
        writeLog("Selection::moveStartWhile(" + cset + "," + count + ")");
        return 0;
    }

    public int moveUntil(Object cset, Object count) {
        return (Integer) invoke(this, "moveUntilImpl", new Class[] {
                Object.class, Object.class }, new Object[] { cset, count });
    }

    public int moveUntilImpl(Object cset, Object count) {
        writeLog("Selection::moveUntil(" + cset + "," + count + ")");
        return 0;
    }

    /**
     * 向上移动选定区域指定的次数。
     * 
     * @param unit
     * 可选的 Variant；单位类型，缺省为 5。
     * @param count
     * 可选的 Variant；向上移动选定区域的次数。
     * @param extend
     * 可选的 Variant；为 1 时扩展选定区域，否则为移动选定区域。
     * @return Long。
     */
    public int moveUp(Object unit, Object count, Object extend) {
        return (Integer) invoke(this, "moveUpImpl", new Class[] { Object.class,
                Object.class, Object.class }, new Object[] { unit, count,
                extend });
    }

    public int moveUpImpl(Object unit, Object count, Object extend) {
        writeLog("Selection::moveUp(" + unit + "," + count + "," + extend + ")");
        checkRange();
        isProtect();

        // Defaults are unit 5, count 1 and extend 0; a negative count becomes 0, which makes the
        // loop below run no times and return 0.
        int temp = 5, temp1 = 1, temp2 = 0;
        if (unit instanceof Number)
            temp = ((Number) unit).intValue();
        if (count instanceof Number)
            temp1 = ((Number) count).intValue();
        if (extend instanceof Number)
            temp2 = ((Number) extend).intValue();

        AutoFormatAction action = null;

        Document doc = (Document) range.getParent();
        DocumentBody docm = doc.getMDocument();
        TextEditor editor = docm.getEditor();

        if (temp1 < 0)
            temp1 = 0;
        if (temp2 < 0 || temp2 > 1)
            Integer.valueOf(0);
        // 38 为向上方向键的键码
        if (temp2 == 0) {
            // Without extend, unit 4 uses mode 2 and unit 5 mode 0; with extend, modes 3 and 1;
            // any other unit raises MacroRunException quoting the raw unit argument rather than
            // the parsed number.
            switch (temp) {
                case 4:
                    action = new AutoFormatAction(2, 38, editor);
                    break;
                case 5:
                    action = new AutoFormatAction(0, 38, editor);
                    break;
                default:
                    throw new MacroRunException("常量不存在: " + unit);
            }
        } else if (temp2 == 1) {
            switch (temp) {
                case 4:
                    action = new AutoFormatAction(3, 38, editor);
                    break;
                case 5:
                    action = new AutoFormatAction(1, 38, editor);
                    break;
                default:
                    throw new MacroRunException("常量不存在: " + unit);
            }
        }
        int ret = 0;
        // 首次总是移动，之后光标位置不再变化时停止
        for (int icounter = 0; icounter < temp1 && (icounter == 0 || !checkUpOffset(editor)); icounter++) {
            if (action != null) {
                editor.getCaret().setUpdate(true);
                action.actionPerformed(null);
            }
            ret++;
        }
        // The view is refreshed once after all steps, with flag 15 as in moveDownImpl.
        editor.getActionHandler().updateView(editor, 15);
        return ret;
    }

    public int moveWhile(Object cset, Object count) {
        return (Integer) invoke(this, "moveWhileImpl", new Class[] {
                Object.class, Object.class }, new Object[] { cset, count });
    }

    public int moveWhileImpl(Object cset, Object count) {
        writeLog("Selection::moveWhile(" + cset + "," + count + ")");
        return 0;
    }

    /**
     * 返回选定范围之后指定单位的 Range 对象。
     * 
     * @param unit
     * 必需的 Variant；WdUnits 常量。
     * @param count
     * 可选的 Variant；单位数。
     * @return Range。
     */
    public Range next(Object unit, Object count) {
        return (Range) invoke(this, "nextImpl", new Class[] { Object.class,
                Object.class }, new Object[] { unit, count });
    }

    public Range nextImpl(Object unit, Object count) {
        writeLog("Selection::next(" + unit + "," + count + ")");
        checkRange();
        return range.next(unit, count);
    }

    public Field nextField() {
        return (Field) invoke(this, "nextFieldImpl", null, null);
    }

    public Field nextFieldImpl() {
        writeLog("Selection::nextField");
        checkRange();
        // Searches from the range end with the model's handler 5, cast to FieldManager;
        // previousFieldImpl searches from the range start instead.
        long position = range.getMRange().getEnd();
        DocumentBody docm = getDocument().getMDocument();
        TextEditor textEditor = docm.getEditor();
        FieldManager fm = (FieldManager) docm.getModel().getHandler(5);
        CharInfo f = fm.nextField(position);
        if (f == null)
            return null;
        // The found field is wrapped in a FieldSpan and a Field attached to the document's Fields
        // and then selected; when no field is found, null is returned and the selection does not
        // move.
        FieldSpan node = new FieldSpan(textEditor, f);
        Field field = new Field((Application) getApplication(), getParent(),
                getDocument().getFields(), node);
        field.select();
        return field;
    }

    public Revision nextRevision(Object enableWrapping) {
        return (Revision) invoke(this, "nextRevisionImpl",
                new Class[] { Object.class }, new Object[] { enableWrapping });
    }

    public Revision nextRevisionImpl(Object enableWrapping) {
        writeLog("Selection::nextRevision(" + enableWrapping + ")");
        checkRange();
        Host host = range.getMRange();
        // startPos and pos are both the host start, so the tracker is queried with a zero-width
        // span at the start of the selection.
        long startPos = host.getStart();
        long pos = host.getStart();
        DocumentBody docm = getDocument().getMDocument();
        TextEditor textEditor = docm.getEditor();
        DocumentModel docModel = docm.getModel();
        // Handler 22 of the model is cast to CommentManager; its tracker returns an array whose
        // first two values are matched against revision start and end below, and null ends the
        // method with no revision.
        long[] ctx = ((CommentManager) docModel.getHandler(22)).getTracker()
                .selectInRange(textEditor, docModel.getPosition(startPos), startPos, pos, true);

        if (ctx == null)
            return null;

        // A RevisionList over a TextRange3 whose bounds are both Long.MIN_VALUE is scanned for the
        // cursor whose range matches ctx exactly; the match is refreshed, the rows are loaded and
        // a Revision is built at that index. Without an exact match the result is null even though
        // the tracker returned an array.
        RevisionList list = new RevisionList(textEditor, new TextRange3(textEditor, Long.MIN_VALUE, Long.MIN_VALUE));
        int count = list.getCount();
        for (int i = 0; i < count; i++) {
            Host uRange = list.getCursor(i).getRange();
            if (uRange.getStart() == ctx[0] && uRange.getEnd() == ctx[1]) {
                uRange.refresh();
                Object[] cache = list.loadRows();

                return new Revision(getApplication(), getParent(), new RevisionCursor(textEditor,
                        list, cache, i));
            }
        }

        return null;
    }

    public void nextSubdocument() {
        invoke(this, "nextSubdocumentImpl", null, null);
    }

    public void nextSubdocumentImpl() {
        writeLog("Selection::nextSubdocument");
    }

    /**
     * 将剪贴板中的内容插入到选定范围。
     */
    public void paste() {
        invoke(this, "pasteImpl", null, null);
    }

    public void pasteImpl() {
        writeLog("Selection::paste");
        checkRange();
        isProtect();
        range.paste();
    }

    /**
     * 将剪贴板内容以指定的格式设置插入到选定范围。
     * 
     * @param dataType
     * WdPasteOptions。
     */
    public void pasteAndFormat(int dataType) {
        invoke(this, "pasteAndFormatImpl", new Class[] { int.class },
                new Object[] { dataType });
    }

    public void pasteAndFormatImpl(int dataType) {
        writeLog("Selection::pasteAndFormat(" + dataType + ")");
        checkRange();
        range.pasteAndFormat(dataType);
    }

    /**
     * 将剪贴板中的表格数据追加到表格中。
     */
    public void pasteAppendTable() {
        invoke(this, "pasteAppendTableImpl", null, null);
    }

    public void pasteAppendTableImpl() {
        writeLog("Selection::pasteAppendTable");
        checkRange();
        range.pasteAppendTable();
    }

    /**
     * 将剪贴板中的表格数据作为嵌套表格粘贴。
     */
    public void pasteAsNestedTable() {
        invoke(this, "pasteAsNestedTableImpl", null, null);
    }

    public void pasteAsNestedTableImpl() {
        writeLog("Selection::pasteAsNestedTable");
        checkRange();
        range.pasteAsNestedTable();
    }

    /**
     * 粘贴剪贴板中来自 Microsoft Excel 的表格。
     */
    public void pasteExcelTable(boolean linkedToExcel, boolean wordFormatting, boolean rtf) {
        invoke(this, "pasteExcelTableImpl", new Class[] { boolean.class,
                boolean.class, boolean.class }, new Object[] { linkedToExcel,
                wordFormatting, rtf });
    }

    public void pasteExcelTableImpl(boolean linkedToExcel, boolean wordFormatting, boolean rtf) {
        writeLog("Selection::pasteExcelTable(" + linkedToExcel + ","
                + wordFormatting + "," + rtf + ")");
        checkRange();
        range.pasteExcelTable(linkedToExcel, wordFormatting, rtf);
    }

    /**
     * 将复制的格式应用到选定文字。
     */
    public void pasteFormat() {
        invoke(this, "pasteFormatImpl", null, null);
    }

    public void pasteFormatImpl() {
        writeLog("Selection::pasteFormat");
        checkRange();
        range.getMRange().pasteFormat();
    }

    /**
     * 以指定格式插入剪贴板中的信息。
     */
    public void pasteSpecial(Object link, Object placement,
            Object displayAsIcon, Object dataType, Object iconFileName,
            Object iconIndex, Object iconLabel) {
        invoke(this, "pasteSpecialImpl", new Class[] { Object.class,
                Object.class, Object.class, Object.class, Object.class,
                Object.class, Object.class }, new Object[] { link, placement,
                displayAsIcon, dataType, iconFileName, iconIndex, iconLabel });
    }

    public void pasteSpecialImpl(Object link, Object placement,
            Object displayAsIcon, Object dataType, Object iconFileName,
            Object iconIndex, Object iconLabel) {
        writeLog("Selection::pasteSpecial(" + link + "," + placement + ","
                + displayAsIcon + "," + dataType + "," + iconFileName + ","
                + iconIndex + "," + iconLabel + ")");
        checkRange();
        range.pasteSpecial(link, placement, displayAsIcon, dataType,
                iconFileName, iconIndex, iconLabel);
    }

    /**
     * 返回表示当前选定范围前面的特定单元的 Range 对象。
     * 
     * @param unit
     * 单位类型。
     * @param count
     * 单位数。
     * @return Range。
     */
    public Range previous(Object unit, Object count) {
        return (Range) invoke(this, "previousImpl", new Class[] { Object.class,
                Object.class }, new Object[] { unit, count });
    }

    public Range previousImpl(Object unit, Object count) {
        writeLog("Selection::previous(" + unit + "," + count + ")");
        checkRange();
        return range.previous(unit, count);
    }

    public Field previousField() {
        return (Field) invoke(this, "previousFieldImpl", null, null);
    }

    public Field previousFieldImpl() {
        writeLog("Selection::previousField");
        checkRange();
        // Starts from the range start, where nextFieldImpl uses the end; the rest of the flow,
        // wrapping and selecting the field, is identical.
        long position = range.getMRange().getStart();
        DocumentBody docm = getDocument().getMDocument();
        TextEditor textEditor = docm.getEditor();
        FieldManager fm = (FieldManager) docm.getModel().getHandler(5);
        CharInfo f = fm.previousField(position);
        if (f == null)
            return null;
        FieldSpan node = new FieldSpan(textEditor, f);
        Field field = new Field((Application) getApplication(), getParent(),
                getDocument().getFields(), node);
        field.select();
        return field;
    }

    public Revision previousRevision(Object enableWrapping) {
        return (Revision) invoke(this, "previousRevisionImpl",
                new Class[] { Object.class }, new Object[] { enableWrapping });
    }

    public Revision previousRevisionImpl(Object enableWrapping) {
        writeLog("Selection::previousRevision(" + enableWrapping + ")");
        checkRange();
        Host host = range.getMRange();
        long startPos = host.getStart();
        long pos = host.getStart();
        DocumentBody docm = getDocument().getMDocument();
        TextEditor textEditor = docm.getEditor();
        DocumentModel docModel = docm.getModel();
        // Same flow as nextRevisionImpl, but the tracker is queried through selectByType starting
        // from toPositionBefore(startPos) instead of getPosition(startPos).
        long[] ctx = ((CommentManager) docModel.getHandler(22)).getTracker()
                .selectByType(textEditor, docModel.toPositionBefore(startPos), startPos, pos, true);

        if (ctx == null) {
            return null;
        }
        RevisionList list = new RevisionList(textEditor, new TextRange3(textEditor, Long.MIN_VALUE, Long.MIN_VALUE));
        int count = list.getCount();
        for (int i = 0; i < count; i++) {
            Host uRange = list.getCursor(i).getRange();
            if (uRange.getStart() == ctx[0] && uRange.getEnd() == ctx[1]) {
                uRange.refresh();
                Object[] cache = list.loadRows();

                return new Revision(getApplication(), getParent(), new RevisionCursor(textEditor,
                        list, cache, i));
            }
        }
        return null;
    }

    public void previousSubdocument() {
        invoke(this, "previousSubdocumentImpl", null, null);
    }

    public void previousSubdocumentImpl() {
        writeLog("Selection::previousSubdocument");
    }

    public void rtlPara() {
        invoke(this, "rtlParaImpl", null, null);
    }

    public void rtlParaImpl() {
        writeLog("Selection::rtlPara");
    }

    public void rtlRun() {
        invoke(this, "rtlRunImpl", null, null);
    }

    public void rtlRunImpl() {
        writeLog("Selection::rtlRun");
    }

    /**
     * 选择选定范围。
     */
    public void select() {
        invoke(this, "selectImpl", null, null);
    }

    public void selectImpl() {
        writeLog("Selection::select");
        // No checkRange here, so the Range currently held in the field is selected as it stands.
        range.select();
    }

    public void selectCell() {
        invoke(this, "selectCellImpl", null, null);
    }

    public void selectCellImpl() {
        writeLog("Selection::selectCell");
    }

    public void selectColumn() {
        invoke(this, "selectColumnImpl", null, null);
    }

    public void selectColumnImpl() {
        writeLog("Selection::selectColumn");
    }

    public void selectCurrentAlignment() {
        invoke(this, "selectCurrentAlignmentImpl", null, null);
    }

    public void selectCurrentAlignmentImpl() {
        writeLog("Selection::selectCurrentAlignment");
    }

    public void selectCurrentColor() {
        invoke(this, "selectCurrentColorImpl", null, null);
    }

    public void selectCurrentColorImpl() {
        writeLog("Selection::selectCurrentColor");
    }

    public void selectCurrentFont() {
        invoke(this, "selectCurrentFontImpl", null, null);
    }

    public void selectCurrentFontImpl() {
        writeLog("Selection::selectCurrentFont");
    }

    public void selectCurrentIndent() {
        invoke(this, "selectCurrentIndentImpl", null, null);
    }

    public void selectCurrentIndentImpl() {
        writeLog("Selection::selectCurrentIndent");
    }

    public void selectCurrentSpacing() {
        invoke(this, "selectCurrentSpacingImpl", null, null);
    }

    public void selectCurrentSpacingImpl() {
        writeLog("Selection::selectCurrentSpacing");
    }

    public void selectCurrentTabs() {
        invoke(this, "selectCurrentTabsImpl", null, null);
    }

    public void selectCurrentTabsImpl() {
        writeLog("Selection::selectCurrentTabs");
    }

    /**
     * 选择与选定范围重叠的行。
     */
    public void selectRow() {
        invoke(this, "selectRowImpl", null, null);
    }

    public void selectRowImpl() {
        writeLog("Selection::selectRow");
        checkRange();
        // The host must have a cell range, the view's selected object must be a SheetSelection,
        // and cells must exist at both offsets; each missing piece raises the same
        // MacroRunException.
        if (range.getMRange().getCellRange() == null)
            throw new MacroRunException("Table 对象不存在: ");
        DocumentBody docm = ((Document) range.getParent()).getMDocument();
        TextEditor editor = docm.getEditor();
        SheetSelection theSelection = (SheetSelection) docm.getModel().getViewState().getSelectedObject();
        if (theSelection != null) {
            Host uRange = range.getMRange();
            long startCt = uRange.getStart();
            long endCt = uRange.getEnd();
            PageLayout startSegment = theSelection.getModel().getCellAtOffset(startCt, editor.getDocument());
            PageLayout endSegment = theSelection.getModel().getCellAtOffset(endCt, editor.getDocument());
            if (startSegment != null && endSegment != null) {
                CellRange startLayout = ((TableSegment) startSegment).getCellRange();
                CellRange endLayout = ((TableSegment) endSegment).getCellRange();

                int lastRow = theSelection.getLastRowIndex();
                // The region runs from column 0 of the start cell's row to the end cell's row,
                // with the fourth bound taken from the table selection's getLastRowIndex.
                theSelection.selectRegion(startLayout.getRow(), 0, endLayout.getRow(), lastRow);
            } else {
                throw new MacroRunException("Table 对象不存在: ");
            }
        } else {
            throw new MacroRunException("Table 对象不存在: ");
        }
    }

    /**
     * 收缩选定范围。
     */
    public void shrink() {
        invoke(this, "shrinkImpl", null, null);
    }

    public void shrinkImpl() {
        writeLog("Selection::shrink");
        checkRange();
        long start = range.getStart();
        long end = range.getEnd();
        // An insertion point shows a dialog and keeps start equal to end; otherwise the end is
        // pulled back one level: one character collapses to start, one sentence keeps its first
        // character, one paragraph its first sentence, one section its first paragraph, and
        // anything larger its first section. Two sentences in one paragraph therefore end at the
        // first sentence's end.
        if (start == end) {
            JOptionPane.showMessageDialog(null,
                    "You need to select some text", "", 0);
        }
        else if (range.getCharacters().getCount() == 1)
            end = start;
        else if (range.getSentences().getCount() == 1)
            end = range.getCharacters().getFirst().getEnd();
        else if (range.getParagraphs().getCount() == 1)
            end = range.getSentences().getFirst().getEnd();
        else if (range.getSections().getCount() == 1)
            end = range.getParagraphs().getFirst().getRange().getEnd();
        else end = range.getSections().getFirst().getRange().getEnd();
        // The long offsets are narrowed to int before setRange, and the narrowed range is then
        // selected.
        range.setRange((int) start, (int) end);
        range.select();
    }

    public void shrinkDiscontiguousSelection() {
        invoke(this, "shrinkDiscontiguousSelectionImpl", null, null);
    }

    public void shrinkDiscontiguousSelectionImpl() {
        writeLog("Selection::shrinkDiscontiguousSelection");
    }

    public void sort(Object excludeHeader, Object fieldNumber,
            Object sortFieldType, Object sortOrder, Object fieldNumber2,
            Object sortFieldType2, Object sortOrder2, Object fieldNumber3,
            Object sortFieldType3, Object sortOrder3, Object separator,
            Object caseSensitive, Object languageCode, Object sortColumn,
            Object mailMerge, Object customOrder, Object sortOption1, Object sortOption2,
            Object sortOption3, Object sortOption4, Object sortOption5, Object sortOption6) {
        invoke(
                this,
                "sortImpl",
                new Class[] { Object.class, Object.class, Object.class,
                        Object.class, Object.class, Object.class,
                        Object.class, Object.class, Object.class,
                        Object.class, Object.class, Object.class,
                        Object.class, Object.class, Object.class,
                        Object.class, Object.class, Object.class,
                        Object.class, Object.class, Object.class, Object.class },
                new Object[] { excludeHeader, fieldNumber, sortFieldType,
                        sortOrder, fieldNumber2, sortFieldType2, sortOrder2,
                        fieldNumber3, sortFieldType3, sortOrder3, separator,
                        caseSensitive, languageCode, sortColumn, mailMerge,
                        customOrder, sortOption1, sortOption2, sortOption3, sortOption4,
                        sortOption5, sortOption6 });
    }

    public void sortImpl(Object excludeHeader, Object fieldNumber,
            Object sortFieldType, Object sortOrder, Object fieldNumber2,
            Object sortFieldType2, Object sortOrder2, Object fieldNumber3,
            Object sortFieldType3, Object sortOrder3, Object separator,
            Object caseSensitive, Object languageCode, Object sortColumn,
            Object mailMerge, Object customOrder, Object sortOption1, Object sortOption2,
            Object sortOption3, Object sortOption4, Object sortOption5, Object sortOption6) {
        writeLog("Selection::sort(" + excludeHeader + "," + fieldNumber + ","
                + sortFieldType + "," + sortOrder + "," + fieldNumber2 + ","
                + sortFieldType2 + "," + sortOrder2 + "," + fieldNumber3 + ","
                + sortFieldType3 + "," + sortOrder3 + "," + separator + ","
                + caseSensitive + "," + languageCode + "," + sortColumn + ","
                + mailMerge + "," + customOrder + "," + sortOption1 + "," + sortOption2 + ","
                + sortOption3 + "," + sortOption4 + "," + sortOption5 + "," + sortOption6 + ")");
    }

    public void sortAscending() {
        invoke(this, "sortAscendingImpl", null, null);
    }

    public void sortAscendingImpl() {
        writeLog("Selection::sortAscending");
    }

    public void sortDescending() {
        invoke(this, "sortDescendingImpl", null, null);
    }

    public void sortDescendingImpl() {
        writeLog("Selection::sortDescending");
    }

    public void splitTable() {
        invoke(this, "splitTableImpl", null, null);
    }

    public void splitTableImpl() {
        writeLog("Selection::splitTable");
    }

    public int startOf(Object unit, Object extend) {
        return (Integer) invoke(this, "startOfImpl", new Class[] { Object.class,
                Object.class }, new Object[] { unit, extend });
    }

    public int startOfImpl(Object unit, Object extend) {
        writeLog("Selection::startOf(" + unit + "," + extend + ")");
        return 0;
    }

    public void toggleCharacterCode() {
        invoke(this, "toggleCharacterCodeImpl", null, null);
    }

    public void toggleCharacterCodeImpl() {
        writeLog("Selection::toggleCharacterCode");
    }

    /**
     * 模拟从键盘按 BACKSPACE 键。
     */
    public void typeBackspace() {
        invoke(this, "typeBackspaceImpl", null, null);
    }

    public void typeBackspaceImpl() {
        writeLog("Selection::typeBackspace");
        // Runs without checkRange on the document of the Range the field holds; the key action is
        // wrapped in a compound edit and followed by the same undo label insertAfterImpl uses.
        Document doc = range.getDocument();
        doc.initActiveCompoundEdit();
        DocumentBody docm = doc.getMDocument();
        TextEditor editor = docm.getEditor();
        // 8 为 Backspace 键的键码
        AutoFormatAction action = new AutoFormatAction(0, 8, editor);
        // 执行期间不弹出提示框
        boolean fquiet = MessageBox.isSilent();
        // The earlier silent setting is saved first and restored right after the action, so a
        // caller that was already silent stays silent afterwards.
        MessageBox.setSilent(true);
        action.actionPerformed(null);
        MessageBox.setSilent(fquiet);
        range.getDocument().fireUndoableEditUpdate("插入锁定文本");
    }

    /**
     * 模拟按 ENTER 键。
     */
    public void typeParagraph() {
        invoke(this, "typeParagraphImpl", null, null);
    }

    public void typeParagraphImpl() {
        writeLog("Selection::typeParagraph");
        checkRange();
        TextEditor editor = range.getDocument().getMDocument().getEditor();
        // The editor's extended flag is switched off while Enter is sent and then set back to its
        // earlier value, whatever that was.
        boolean flag = editor.isExtendedFlag();
        if (flag) {
            editor.setExtendedFlag(false);
        }
        // 10 为 Enter 键的键码
        AutoFormatAction action = new AutoFormatAction(0, 10, editor);
        action.actionPerformed(null);
        editor.setExtendedFlag(flag);
        // Re-reads range so later calls see the selection after the new paragraph.
        doEnd();
    }

    public void typeText(String text) {
        invoke(this, "typeTextImpl", new Class[] { String.class },
                new Object[] { text });
    }

    /**
     * 在选定范围输入文字。
     * 
     * @param text
     * 必需的 String。要插入的文字。
     */
    public void typeTextImpl(String text) {
        writeLog("Selection::typeText(" + text + ")");
        checkRange();
        // The application's ReplaceSelection option picks the path: when set, setText overwrites
        // the range's text; when clear, insertText adds it with the range's font attribute. Both
        // run between beginEdit and endEdit labelled "Selection.TypeText", then doEnd refreshes
        // range.
        boolean rplSel = ((Application) range.getApplication()).getOptions().isReplaceSelection();
        TextEditor editor = range.getDocument().getMDocument().getEditor();
        editor.beginEdit();
        if (rplSel) {
            range.getMRange().setText(text);
        } else {
            isProtect();
            range.getMRange().insertText(text, range.getFont().getMFontAttribute());
        }
        editor.endEdit("Selection.TypeText");
        doEnd();
    }

    /**
     * 选定整个故事范围。
     */
    public void wholeStory() {
        invoke(this, "wholeStoryImpl", null, null);
    }

    public void wholeStoryImpl() {
        writeLog("Selection::wholeStory");
        checkRange();
        range.wholeStory();
    }

    // 目前不做保护检查
    private void isProtect() {
    }

    /**
     * True when the caret dot already equals the start position DocumentViewUtils maps it to; a
     * dot of 50 mapped to 50 returns true and ends the move loops in moveDownImpl and moveUpImpl,
     * while 50 mapped to 48 lets them continue.
     */
    private static boolean checkUpOffset(TextEditor editor) {
        long start = editor.getCaret().getDot();
        long mappedOffset = DocumentViewUtils.getStartPosition(editor
                .getDocument(), start);
        if (start == mappedOffset)
            return true;
        return false;
    }

    private void doEnd() {
        // Shorthand used by the editing commands; it never asks for the layout refresh.
        doEnd(false);
    }

    private void doEnd(boolean forceRefresh) {
        DocumentBody docm = getDocument().getMDocument();
        // With forceRefresh, selectionPosition is mapped forward through the layout by
        // DocumentActions and a host built over the result is refreshed before range is replaced.
        if (forceRefresh) {
            docm.getModel().createHost(DocumentActions.mapLayoutForward(docm
                    .getEditor(), selectionPosition)).refresh();
        }
        // In every case range becomes the Range reported by its document's selection, while
        // selectionPosition keeps the snapshot from the last constructor, checkRange or
        // getRangeImpl call.
        range = range.getDocument().getSelection().getRange();
    }
}
