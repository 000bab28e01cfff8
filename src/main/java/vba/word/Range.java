package vba.word;

import emo.commonkit.spell.spelling.ControlSpelling;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.ErrorLog;
import emo.system.MessageBox;

import app.border2.TableHelper;
import app.rentavia.DocumentConverter;
import app.doc.shape.BorderUtil;
import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.clipboard.SelectionEvent;
import app.clipboard.ShapeObject;
import app.view.text.caret.CaretState;
import app.layout.page.PageLayout;
import app.text.attrs.FontAttributes;
import core.model.attr.ParagraphAttributes;
import app.api.bookmark.BookmarkCollection;
import tools.word.model.BookmarkItem;
import engine.text.model.CellRangeModel;
import tools.word.model.DocumentBody;
import app.doc.model.DocumentModel;
import app.api.text.EditorList;
import tools.word.model.Host;
import tools.text.model.ParagraphList;
import tools.word.model.PageSetupModel;
import engine.text.model.SelectionHost;
import app.api.model.SentenceModel;
import app.api.model.StyleDefinition;
import app.api.model.StyleModel;
import app.tools.text.TableListModel;
import app.api.model.TextStatistics;
import app.editor.input.AutoFormatAction;
import app.editor.input.DocumentViewUtils;
import app.editor.input.SelectionUtil;
import app.bridge.BookmarkRangeSet;
import app.bridge.DocumentActions;
import app.bridge.TextRange3;
import app.ui.shape.MarkManager;
import app.ui.shape.ShapeElement;
import app.comment.share.TextSearchEngine;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.Timer;

import org.apache.commons.lang.StringUtils;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;
import vba.office.Scripts;
import vba.office.Utilities;

public class Range extends OfficeBaseImpl
{
    private static final short clsid = 165;
    private Host mrange;
    private Words words;
    private Bookmarks bookmarks;
    private Footnotes footnotes;
    private Endnotes endnotes;
    private FormFields formFields;
    private Fields fields;
    private Columns columns;
    private Paragraphs paras;
    private Object result;
    private TextSearchEngine findbookmark;
    private DocumentFields documentFields;
    private long[] selectionPositionForSpecial;
    private long startOffsetForSpecial;
    private Range duplicate;
    private Editors editors;
    private EndnoteOptions endnoteOptions;
    private Object enhMetaFileBits;
    private FootnoteOptions footnoteOptions;
    private Frames frames;
    private ProofreadingErrors grammaticalErrors;
    private HTMLDivisions HTMLDivisions;
    private Hyperlinks hyperlinks;
    private InlineShapes inlineShapes;
    private boolean isEndOfRowMark;
    private ListFormat listFormat;
    private Range nextStoryRange;
    private int previousBookmarkID;
    private ReadabilityStatistics readabilityStatistics;
    private Revisions revisions;
    private Scripts scripts;
    private Shading shading;
    private SmartTags smartTags;
    private ProofreadingErrors spellingErrors;
    private Subdocuments subdocuments;
    private SynonymInfo synonymInfo;
    private Tables topLevelTables;
    private String XML;
    private XMLNodes XMLNodes;
    private XMLNode XMLParentNode;
    private boolean combineCharacters;
    private boolean disableCharacterSpaceGrid;
    private Font font;
    private Range formattedText;
    private int horizontalInVertical;
    private int kana;
    private boolean languageDetected;
    private int languageID;
    private int languageIDFarEast;
    private int languageIDOther;
    private int noProofing;
    private boolean spellingChecked;
    private TextRetrievalMode textRetrievalMode;
    private boolean isEmptyObject;
    private Field field;
    private Bookmark bookmark;
    private ContentControls contentControls;

    public Range(final Object application, final Object parent, final Host rangeHost) {
        super(application, parent);
        mrange = rangeHost;
    }
    public Range(final Object application, final Object parent, final Host rangeHost, final Bookmark bk) {
        super(application, parent);
        mrange = rangeHost;
        bookmark = bk;
    }
    public Range(final Object application, final Object parent, final Host rangeHost, final Field fld) {
        super(application, parent);
        mrange = rangeHost;
        this.field = fld;
    }

    public Host getMRange() {
        return (Host) this.invoke(this, "getMRangeImpl", (Class[])null, (Object[])null);
    }

    public Host getMRangeImpl() {
        return this.mrange;
    }

    public int getBookmarkID() {
        this.writeLog("Range::getBookmarkID");
        final BookmarkCollection bks = this.getBookmarks().getMBookmarks();
        final BookmarkItem[] items = bks.getEditMarks(false);
        if (items != null) {

            ShapeElement currentItem = bks.findMarkAt(this.getMRange().getStart());
            for (int i = 0; i < items.length; ++i) {
                if (items[i] == currentItem) {
                    return i + 1;
                }
            }
            return 0;
        }
        return 0;
    }

    public Bookmarks getBookmarks() {
        this.writeLog("Range::getBookmarks");
        if (this.bookmarks == null) {
            this.bookmarks = new Bookmarks(this.getApplication(), this, this, this.getDocument().getMDocument().getModel().getBookmarkModel());
        }
        return this.bookmarks;
    }

    public Cells getCells() {
        this.writeLog("Range::getCells");
        this.checkIsNull();

        final Table table = this.getTable();

        if (table == null) {
            return null;
        }

        final SelectionHost h = table.getMTable();
        final CellRangeModel crm = this.mrange.getRangeCellFrom(h);

        if (crm == null) {
            return null;
        }

        return new Cells(this.getApplication(), this, this.mrange, table, 0);
    }

    private Table getTable() {
        final Object parent = this.getParent();

        if (parent instanceof Table) {
            return (Table) parent;
        }

        final CellRangeModel crm = this.mrange.getRangeCell();

        if (crm == null) {
            return null;
        }

        if (parent instanceof Document) {
            return ((Document) parent).getTables().item(crm.getHost().getSheetIndex());
        }

        return null;
    }

    public Characters getCharacters() {
        this.writeLog("Range::getCharacters");
        return new Characters((Application) this.getApplication(), this, this);
    }

    public Columns getColumns() {
        this.writeLog("Range::getColumns");
        if (this.columns == null) {
            final Table table = this.getTable();

            if (table != null) {
                final SelectionHost h = table.getMTable();
                final CellRangeModel cellRange = this.mrange.getRangeCellFrom(h);
                this.columns = new Columns(this.getApplication(), h, cellRange, table);
            }
        }
        return this.columns;
    }

    public Comments getComments() {
        this.writeLog("Range::getComments");
        return new Comments((Application) this.getApplication(), this, this.getDocument().getMDocument().getModel().getCommentModel());
    }

    public Document getDocument() {
        this.writeLog("Range::getDocument");
        final DocumentBody body = this.mrange.getTextEditor();
        return ((Application) this.getApplication()).getDocuments().getDocument(body);
    }

    public Range getDuplicate() {
        final Host host = this.mrange.getTextEditor().getModel().getRangeSetOf(this.mrange.getRangeDataCopy());
        final Range range = new Range(this.getApplication(), this.getParent(), host);
        range.bookmark = this.bookmark;
        range.field = this.field;

        return range;
    }

    public Editors getEditors() {
        this.writeLog("Range::getEditors");
        if (this.editors == null) {
            final EditorList editorList = this.mrange.getEditorList();
            this.editors = new Editors((Application) this.getApplication(), this, editorList, this);
        }
        return this.editors;
    }

    public EndnoteOptions getEndnoteOptions() {
        this.writeLog("Range::getEndnoteOptions");
        final Endnotes notes = this.getEndnotes();
        if (this.endnoteOptions == null) {
            this.endnoteOptions = new EndnoteOptions((Application) this.getApplication(), this, notes.getNotes());
        }
        return this.endnoteOptions;
    }

    public Endnotes getEndnotes() {
        this.writeLog("Range::getEndnotes");
        if (this.endnotes == null) {
            this.endnotes = new Endnotes((Application) this.getApplication(), this, this);
        }
        return this.endnotes;
    }

    public Object getEnhMetaFileBits() {
        return this.invoke(this, "getEnhMetaFileBitsImpl", (Class[])null, (Object[])null);
    }

    public Object getEnhMetaFileBitsImpl() {
        this.writeLog("Range::getEnhMetaFileBits");
        return this.enhMetaFileBits;
    }

    public Fields getFields() {
        this.writeLog("Range::getFields");
        if (this.fields == null) {
            this.fields = new Fields((Application) this.getApplication(), this, this.mrange.getFieldModel());
        }
        return this.fields;
    }

    public Find getFind() {
        this.writeLog("Range::getFind");
        final Find find = ((Application) this.getApplication()).getFind();
        find.resetRange(this);
        return find;
    }

    public FootnoteOptions getFootnoteOptions() {
        this.writeLog("Range::getFootnoteOptions");
        final Footnotes notes = this.getFootnotes();
        if (this.footnoteOptions == null) {
            this.footnoteOptions = new FootnoteOptions((Application) this.getApplication(), this, notes.getNotes());
        }
        return this.footnoteOptions;
    }

    public Footnotes getFootnotes() {
        this.writeLog("Range::getFootnotes");
        if (this.footnotes == null) {
            this.footnotes = new Footnotes((Application) this.getApplication(), this, this);
        }
        return this.footnotes;
    }

    public FormFields getFormFields() {
        this.writeLog("Range::getFormFields");
        if (this.formFields == null) {
            this.formFields = new FormFields((Application) this.getApplication(), this, this.mrange.getFormFieldModel());
        }
        return this.formFields;
    }

    public Frames getFrames() {
        this.writeLog("Range::getFrames");
        final BookmarkRangeSet brs = new BookmarkRangeSet(this.mrange.getTextEditor().getEditor(), this.mrange);
        return new Frames((Application) this.getApplication(), this, brs);
    }

    public ProofreadingErrors getGrammaticalErrors() {
        return (ProofreadingErrors) this.invoke(this, "getGrammaticalErrorsImpl", (Class[])null, (Object[])null);
    }

    public ProofreadingErrors getGrammaticalErrorsImpl() {
        this.writeLog("Range::getGrammaticalErrors");
        return this.grammaticalErrors;
    }

    public HTMLDivisions getHTMLDivisions() {
        return (HTMLDivisions) this.invoke(this, "getHTMLDivisionsImpl", (Class[])null, (Object[])null);
    }

    public HTMLDivisions getHTMLDivisionsImpl() {
        this.writeLog("Range::getHTMLDivisions");
        return this.HTMLDivisions;
    }

    public Hyperlinks getHyperlinks() {
        this.writeLog("Range::getHyperlinks");
        if (this.hyperlinks == null) {
            this.hyperlinks = new Hyperlinks((Application) this.getApplication(), this, this.mrange.getHyperlinkModel());
        }
        return this.hyperlinks;
    }

    public Object getInformation(final int type) {
        return this.invoke(this, "getInformationImpl", new Class[] { Integer.TYPE }, new Object[] { new Integer(type) });
    }

    public Object getInformationImpl(final int type) {
        this.writeLog("Range::getInformation(" + type + ")");
        final long start = this.mrange.getStart();
        final long end = this.mrange.getEnd();
        final DocumentModel model = this.mrange.getTextEditor().getModel();
        Object obj = null;

        switch (type) {
        case 1: {
            if (((Document2) this.getDocument().getMWorkbook()).isWorkbookFlag()) {
                model.refreshLayout();
            }
            obj = DocumentActions.getPageLayoutIndex(this.mrange.getTextEditor().getEditor(), this.mrange.getEnd());
            break;
        }
        case 2: {
            obj = model.getPageNumberAt(end) + 1;
            break;
        }
        case 3: {
            if (((Document2) this.getDocument().getMWorkbook()).isWorkbookFlag()) {
                model.refreshLayout();
            }
            obj = DocumentActions.getNumberingNext(this.mrange.getTextEditor().getEditor(), this.mrange.getEnd());
            break;
        }
        case 4: {
            obj = model.getPageCount(false);
            break;
        }
        case 5: {
            obj = Utilities.pixelToPoint(model.getPageSizeScaled().x);
            break;
        }
        case 6: {
            obj = Utilities.pixelToPoint(model.getPageSizeScaled().y);
            break;
        }
        case 7: {
            obj = Utilities.pixelToPoint(model.getPageSizeScaled().x);
            break;
        }
        case 8: {
            obj = Utilities.pixelToPoint(model.getPageSizeScaled().y);
            break;
        }
        case 9: {
            final long caretPos = this.mrange.getTextEditor().getEditor().getCaret().getDot();
            long position = start;
            if (start != end && caretPos == end) {
                position = end;
            }
            obj = DocumentActions.getNumberingStart(this.mrange.getTextEditor().getEditor(), position);
            break;
        }
        case 10: {
            final long caretPos = this.mrange.getTextEditor().getEditor().getCaret().getDot();
            long position = start;
            if (start != end && caretPos == end) {
                position = end;
            }
            obj = DocumentActions.getNumberingLevel(this.mrange.getTextEditor().getEditor(), position);
            break;
        }
        case 11: {
            boolean returnValue = false;
            final ShapeRange shapes = this.getDocument().getSelection().getShapeRange();
            if (shapes == null) {
                return returnValue;
            }
            for (int count = shapes.getCount(), i = 1; i <= count; ++i) {
                final Shape shape = shapes.item(i);
                if (shape.getShape().isLockLocation()) {
                    returnValue = false;
                    break;
                }
                returnValue = (shape.getType() == 17);
            }
            return returnValue;
        }
        case 12: {
            final ParagraphList list = this.getParagraphs().getMParagraphs();
            boolean retValue = false;
            for (int i = 0; i < list.count(); ++i) {
                retValue = ((list.getItem(i).getRangeModel().getRangeCell() != null) && retValue);
            }
            return retValue;
        }
        case 13: {
            final Cells cells = this.getCells();
            if (cells != null && cells.getCount() != 0) {
                return cells.item(1).getRowIndex();
            }
            return -1;
        }
        case 17:
        case 14: {
            if (this.mrange.getRangeCell() == null) {
                return -1;
            }
            if (type == 14) {
                return this.mrange.getRangeCell().getEndRow() + 1;
            }
            return this.mrange.getRangeCell().getEndColumn() + 1;
        }
        case 15: {
            if (this.mrange.getRangeCell() == null) {
                return -1;
            }
            obj = this.mrange.getRangeCell().getCellRange().getRowIndex();
            break;
        }
        case 16: {
            final Cells cells = this.getCells();
            if (cells != null && cells.getCount() != 0) {
                return cells.item(1).getColumnIndex();
            }
            return -1;
        }
        case 18: {
            if (this.mrange.getRangeCell() == null) {
                return -1;
            }
            obj = this.mrange.getRangeCell().getCellRange().getColIndex();
            break;
        }
        case 19: {
            final Window window = this.getDocument().getActiveWindow();
            if (window != null) {
                return window.getView().getZoom().getPercentage();
            }
            return 100;
        }
        case 20: {
            obj = 0;
            break;
        }
        case 24: {
            obj = this.getDocument().isTrackRevisions();
            break;
        }
        case 21: {
            obj = ((Application) this.getApplication()).isCapsLock();
            break;
        }
        case 23: {
            obj = model.isRevisionsActive();
            break;
        }
        case 25: {
            final int kind = this.mrange.getSegmentKind();
            if (kind != 3 && kind != 4) {
                return false;
            }
            return true;
        }
        case 22: {
            obj = ((Application) this.getApplication()).isNumLock();
            break;
        }
        case 26: {
            return false;
        }
        case 28: {
            final int kind = this.mrange.getSegmentKind();
            if (kind != 1 && kind != 2) {
                return false;
            }
            return true;
        }
        case 38: {
            return false;
        }
        case 31: {
            if (start != end) {
                return false;
            }
            return TableHelper.isCellMerged(end, this.mrange.getEditor().getDocument());
        }
        case 37: {
            return false;
        }
        case 34: {
            return false;
        }
        case 35: {
            if (this.mrange.getSegmentKind() == 3) {
                return true;
            }
            return false;
        }
        case 36: {
            if (this.mrange.getSegmentKind() == 4) {
                return true;
            }
            return false;
        }
        case 32: {
            obj = 0;
            break;
        }
        case 33: {
            obj = -1;
            break;
        }
        default: {
            obj = -1;
            break;
        }
        }
        return obj;
    }

    public InlineShapes getInlineShapes() {
        this.writeLog("Range::getInlineShapes");
        if (this.inlineShapes == null) {
            this.inlineShapes = new InlineShapes(this.getApplication(), this, this, this.mrange.getInlineShapeModel());
        }
        return this.inlineShapes;
    }

    public boolean isEndOfRowMark() {
        return (boolean) this.invoke(this, "isEndOfRowMarkImpl", (Class[])null, (Object[])null);
    }

    public boolean isEndOfRowMarkImpl() {
        this.writeLog("Range::isEndOfRowMark");
        return this.isEndOfRowMark;
    }

    public ListFormat getListFormat() {
        return (ListFormat) this.invoke(this, "getListFormatImpl", (Class[])null, (Object[])null);
    }

    public ListFormat getListFormatImpl() {
        this.writeLog("Range::getListFormat");
        return this.listFormat;
    }

    public ListParagraphs getListParagraphs() {
        return (ListParagraphs) this.invoke(this, "getListParagraphsImpl", (Class[])null, (Object[])null);
    }

    public ListParagraphs getListParagraphsImpl() {
        this.writeLog("Range::getListParagraphs");
        final ParagraphList pl = this.mrange.getParagraphList();
        return new ListParagraphs((Application) this.getApplication(), this, pl);
    }

    public Range getNextStoryRange() {
        return this.nextStoryRange;
    }

    public Paragraphs getParagraphs() {
        this.writeLog("Range::getParagraphs");
        if (this.paras == null) {
            this.paras = new Paragraphs((Application) this.getApplication(), this, this);
        }
        return this.paras;
    }

    public Object getParagraphStyle() {
        this.writeLog("Range::getParagraphStyle");
        final StyleDefinition styles = this.mrange.getTextEditor().getModel().getStyleDefinitions();
        final StyleModel sm = this.mrange.getStyleModel();
        return new Style((Application) this.getApplication(), this, styles, sm);
    }

    public int getPreviousBookmarkID() {
        return (int) this.invoke(this, "getPreviousBookmarkIDImpl", (Class[])null, (Object[])null);
    }

    public int getPreviousBookmarkIDImpl() {
        this.writeLog("Range::getPreviousBookmarkID");
        return this.previousBookmarkID;
    }

    public ReadabilityStatistics getReadabilityStatistics() {
        return (ReadabilityStatistics) this.invoke(this, "getReadabilityStatisticsImpl", (Class[])null, (Object[])null);
    }

    public ReadabilityStatistics getReadabilityStatisticsImpl() {
        this.writeLog("Range::getReadabilityStatistics");
        return this.readabilityStatistics;
    }

    public Revisions getRevisions() {
        this.writeLog("Range::getRevisions");
        if (this.revisions == null) {
            this.revisions = new Revisions(this.getApplication(), this, this, this.mrange.getRevisionModel());
        }
        return this.revisions;
    }

    public Rows getRows() {
        return (Rows) this.invoke(this, "getRowsImpl", (Class[])null, (Object[])null);
    }

    public Rows getRowsImpl() {
        this.writeLog("Range::getRows");
        final Table table = this.getTable();

        if (table == null) {
            return null;
        }

        final SelectionHost h = table.getMTable();
        final CellRangeModel crm = this.mrange.getRangeCellFrom(h);

        if (crm == null) {
            return null;
        }

        return new Rows(this.getApplication(), table, crm, h, table);
    }

    public Scripts getScripts() {
        return (Scripts) this.invoke(this, "getScriptsImpl", (Class[])null, (Object[])null);
    }

    public Scripts getScriptsImpl() {
        this.writeLog("Range::getScripts");
        return this.scripts;
    }

    public Sections getSections() {
        this.writeLog("Range::getSections");
        return new Sections((Application) this.getApplication(), this, this);
    }

    public Sentences getSentences() {
        this.writeLog("Range::getSentences");

        final SentenceModel sm = this.mrange.getSentenceModel();

        if (sm == null) {
            return null;
        }

        return new Sentences((Application) this.getApplication(), this.getParent(), sm);
    }

    public Shading getShading() {
        this.writeLog("Range::getShading");
        if (this.shading == null) {
            this.shading = new Shading(this.getApplication(), this, this, 0);
        }
        return this.shading;
    }

    public ShapeRange getShapeRange() {
        this.writeLog("Range::getShapeRange");
        return new ShapeRange((Application) this.getApplication(), this, (ShapeObject) this.getMRange().getSelectedObjects());
    }

    public SmartTags getSmartTags() {
        return (SmartTags) this.invoke(this, "getSmartTagsImpl", (Class[])null, (Object[])null);
    }

    public SmartTags getSmartTagsImpl() {
        this.writeLog("Range::getSmartTags");
        return this.smartTags;
    }

    public ProofreadingErrors getSpellingErrors() {
        return (ProofreadingErrors) this.invoke(this, "getSpellingErrorsImpl", (Class[])null, (Object[])null);
    }

    public ProofreadingErrors getSpellingErrorsImpl() {
        this.writeLog("Range::getSpellingErrors");
        return this.spellingErrors;
    }

    public int getStoryLength() {
        this.writeLog("Range::getStoryLength");

        return this.getDocument().getContent().getMRange().getStatistics(false).getSpacedCharCount(false) + 1;
    }

    public int getStoryType() {
        this.writeLog("Range::getStoryType");
        int returnValue = 1;
        returnValue = 1;
        switch (this.mrange.getSegmentKind()) {
        case -1:
        case 0: {
            returnValue = 1;
            break;
        }
        case 1: {
            returnValue = 7;
            break;
        }
        case 2: {
            returnValue = 9;
            break;
        }
        case 4: {
            returnValue = 3;
            break;
        }
        case 3: {
            returnValue = 2;
            break;
        }
        case 5: {
            returnValue = 5;
            break;
        }
        default: {
            returnValue = 1;
            break;
        }
        }
        return returnValue;
    }

    public Subdocuments getSubdocuments() {
        return (Subdocuments) this.invoke(this, "getSubdocumentsImpl", (Class[])null, (Object[])null);
    }

    public Subdocuments getSubdocumentsImpl() {
        this.writeLog("Range::getSubdocuments");
        return this.subdocuments;
    }

    public SynonymInfo getSynonymInfo() {
        return (SynonymInfo) this.invoke(this, "getSynonymInfoImpl", (Class[])null, (Object[])null);
    }

    public SynonymInfo getSynonymInfoImpl() {
        this.writeLog("Range::getSynonymInfo");
        return this.synonymInfo;
    }

    public Tables getTables() {
        return (Tables) this.invoke(this, "getTablesImpl", (Class[])null, (Object[])null);
    }

    public Tables getTablesImpl() {
        this.writeLog("Range::getTables");
        final TableListModel tables = this.mrange.getTableModel();
        if (tables != null) {
            return new Tables(this.getApplication(), this, tables);
        }
        return null;
    }

    public Tables getTopLevelTables() {
        return (Tables) this.invoke(this, "getTopLevelTablesImpl", (Class[])null, (Object[])null);
    }

    public Tables getTopLevelTablesImpl() {
        this.writeLog("Range::getTopLevelTables");
        return this.topLevelTables;
    }

    public Words getWords() {
        return (Words) this.invoke(this, "getWordsImpl", (Class[])null, (Object[])null);
    }

    public Words getWordsImpl() {
        this.writeLog("Range::getWords");
        this.words = new Words((Application) this.getApplication(), this, this.mrange);

        return this.words;
    }

    public String getXML(final boolean b) {
        return (String) this.invoke(this, "getXMLImpl", new Class[] { Boolean.TYPE }, new Object[] { new Boolean(b) });
    }

    public String getXMLImpl(final boolean b) {
        this.writeLog("Range::getXML(" + b + ")");
        return this.XML;
    }

    public XMLNodes getXMLNodes() {
        return (XMLNodes) this.invoke(this, "getXMLNodesImpl", (Class[])null, (Object[])null);
    }

    public XMLNodes getXMLNodesImpl() {
        this.writeLog("Range::getXMLNodes");
        return this.XMLNodes;
    }

    public XMLNode getXMLParentNode() {
        return (XMLNode) this.invoke(this, "getXMLParentNodeImpl", (Class[])null, (Object[])null);
    }

    public XMLNode getXMLParentNodeImpl() {
        this.writeLog("Range::getXMLParentNode");
        return this.XMLParentNode;
    }

    public int getBold() {
        this.writeLog("Range::getBold");
        return this.getFont().getBold();
    }

    public void setBold(final int bole) {
        this.invoke(this, "setBoldImpl", new Class[] { Integer.TYPE }, new Object[] { new Integer(bole) });
    }

    public void setBoldImpl(final int bole) {
        this.writeLog("Range::setBold(" + bole + ")");
        final Range sel = this.getDocument().getSelection().getRange();
        this.select();
        final TextEditor editor = this.mrange.getTextEditor().getEditor();
        editor.getActionHandler().setBoldFlag(editor, bole != 0);
        sel.select();
    }

    public int getBoldBi() {
        return (int) this.invoke(this, "getBoldBiImpl", (Class[])null, (Object[])null);
    }

    public int getBoldBiImpl() {
        this.writeLog("Range::getBoldBi");
        return this.getFont().getBoldBi();
    }

    public void setBoldBi(final int boleBi) {
        this.invoke(this, "setBoldBiImpl", new Class[] { Integer.TYPE }, new Object[] { new Integer(boleBi) });
    }

    public void setBoldBiImpl(final int boleBi) {
        this.writeLog("Range::setBoldBi(" + boleBi + ")");
        this.getFont().setBoldBi(boleBi);
    }

    public Borders getBorders() {
        return (Borders) this.invoke(this, "getBordersImpl", (Class[])null, (Object[])null);
    }

    public Borders getBordersImpl() {
        this.writeLog("Range::getBorders");
        return new Borders((Application) this.getApplication(), this, this.mrange.getBorderAttribute());
    }

    public void setBorders(final Borders border) {
        this.invoke(this, "setBordersImpl", new Class[] { Borders.class }, new Object[] { border });
    }

    public void setBordersImpl(final Borders border) {
        this.writeLog("Range::setBorders(" + border + ")");
        if (border == null) {
            throw new NullPointerException();
        }
        this.isProtect();
        this.stopScreenUpdating();
        if (this.getParagraphs().getCount() > 1) {
            border.getMBorderAttribute().setApplyTo(1);
        }
        else {
            border.getMBorderAttribute().setApplyTo(0);
        }
        this.mrange.setBorderAttribute(border.getMBorderAttribute());
        this.startScreenUpdating();
    }

    public int getCase() {
        this.writeLog("Range::getCase");
        final int returnValue = 0;
        switch (this.mrange.getCaseCode()) {
        case 0: {
            return 4;
        }
        case 3: {
            return 2;
        }
        case 4: {
            return 5;
        }
        case 5: {
            return 6;
        }
        case 6: {
            return 7;
        }
        case 2: {
            return 1;
        }
        case 1: {
            return 0;
        }
        default: {
            return 0;
        }
        }
    }

    public void setCase(final int caze) {
        this.invoke(this, "setCaseImpl", new Class[] { Integer.TYPE }, new Object[] { new Integer(caze) });
    }

    public void setCaseImpl(final int caze) {
        this.writeLog("Range::setCase(" + caze + ")");
        int retCase = 0;
        switch (caze) {
        case -1: {
            final int back = this.getCase();
            if (back == 2) {
                retCase = 1;
                break;
            }
            if (back == 1) {
                retCase = 0;
                break;
            }
            if (back == 0) {
                retCase = 2;
                break;
            }
            break;
        }
        case 0: {
            retCase = 1;
            break;
        }
        case 1: {
            retCase = 2;
            break;
        }
        case 2: {
            retCase = 3;
            break;
        }
        case 4: {
            retCase = 0;
            break;
        }
        case 5: {
            retCase = 4;
            break;
        }
        case 6: {
            retCase = 5;
            break;
        }
        case 7: {
            retCase = 6;
            break;
        }
        }
        this.mrange.setCaseCode(retCase);
    }

    public int getCharacterWidth() {
        this.writeLog("Range::getCharacterWidth");
        final int c = this.mrange.getCaseCode();
        int width = 0;
        switch (c) {
        case 5: {
            width = 6;
            break;
        }
        case 6: {
            width = 7;
            break;
        }
        default: {
            width = 9999999;
            break;
        }
        }
        return width;
    }

    public void setCharacterWidth(final int charWidth) {
        this.invoke(this, "setCharacterWidthImpl", new Class[] { Integer.TYPE }, new Object[] { new Integer(charWidth) });
    }

    public void setCharacterWidthImpl(final int charWidth) {
        this.writeLog("Range::setCharacterWidth(" + charWidth + ")");
        int caseCode = 0;
        if (charWidth == 7) {
            caseCode = 6;
        }
        else {
            caseCode = 5;
        }
        this.mrange.setCaseCode(caseCode);
    }

    public boolean isCombineCharacters() {
        return (boolean) this.invoke(this, "isCombineCharactersImpl", (Class[])null, (Object[])null);
    }

    public boolean isCombineCharactersImpl() {
        this.writeLog("Range::isCombineCharacters");
        return this.combineCharacters;
    }

    public void setCombineCharacters(final boolean combine) {
        this.invoke(this, "setCombineCharactersImpl", new Class[] { Boolean.TYPE }, new Object[] { new Boolean(combine) });
    }

    public void setCombineCharactersImpl(final boolean combine) {
        this.writeLog("Range::setCombineCharacters(" + combine + ")");
        this.combineCharacters = combine;
    }

    public boolean isDisableCharacterSpaceGrid() {
        return (boolean) this.invoke(this, "isDisableCharacterSpaceGridImpl", (Class[])null, (Object[])null);
    }

    public boolean isDisableCharacterSpaceGridImpl() {
        this.writeLog("Range::isDisableCharacterSpaceGrid");
        return this.disableCharacterSpaceGrid;
    }

    public void setDisableCharacterSpaceGrid(final boolean disable) {
        this.invoke(this, "setDisableCharacterSpaceGridImpl", new Class[] { Boolean.TYPE }, new Object[] { new Boolean(disable) });
    }

    public void setDisableCharacterSpaceGridImpl(final boolean disable) {
        this.writeLog("Range::setDisableCharacterSpaceGrid(" + disable + ")");
        this.disableCharacterSpaceGrid = disable;
    }

    public int getEmphasisMark() {
        return (int) this.invoke(this, "getEmphasisMarkImpl", (Class[])null, (Object[])null);
    }

    public int getEmphasisMarkImpl() {
        this.writeLog("Range::getEmphasisMark");
        return this.getFont().getEmphasisMark();
    }

    public void setEmphasisMark(final int mark) {
        this.invoke(this, "setEmphasisMarkImpl", new Class[] { Integer.TYPE }, new Object[] { new Integer(mark) });
    }

    public void setEmphasisMarkImpl(final int mark) {
        this.writeLog("Range::setEmphasisMark(" + mark + ")");
        this.getFont().setEmphasisMark(mark);
    }

    public int getEnd() {
        return (int) this.invoke(this, "getEndImpl", (Class[])null, (Object[])null);
    }

    public int getEndImpl() {
        this.writeLog("Range::getEnd");
        final long end = this.mrange.getEnd();
        return (int) end;
    }

    void setEnd(final long end) {
        this.invoke(this, "setEndImpl", new Class[] { Long.TYPE }, new Object[] { new Long(end) });
    }

    public void setEnd(final int end) {
        this.invoke(this, "setEndImpl", new Class[] { Long.TYPE }, new Object[] { new Integer(end) });
    }

    public void setEndImpl(final long end) {
        this.writeLog("Range::setEnd(" + end + ")");
        this.mrange.setEnd(end);
        if (this.mrange.getStart() > end) {
            this.mrange.setStart(end);
        }
    }

    public double getFitTextWidth() {
        return (double) this.invoke(this, "getFitTextWidthImpl", (Class[])null, (Object[])null);
    }

    public double getFitTextWidthImpl() {
        this.writeLog("Range::getFitTextWidth");
        return this.mrange.getFitWidth();
    }

    public void setFitTextWidth(final double width) {
        this.invoke(this, "setFitTextWidthImpl", new Class[] { Double.TYPE }, new Object[] { new Double(width) });
    }

    public void setFitTextWidthImpl(final double width) {
        this.writeLog("Range::setFitTextWidth(" + width + ")");
        this.mrange.setFitWidth((float) width);
    }

    public Font getFont() {
        return (Font) this.invoke(this, "getFontImpl", (Class[])null, (Object[])null);
    }

    public Font getFontImpl() {
        this.writeLog("Range::getFont");
        if (this.font == null) {
            this.font = new Font((Application) this.getApplication(), this, this.mrange, true);
        }
        return this.font;
    }

    public void setFont(final Font font) {
        this.invoke(this, "setFontImpl", new Class[] { Font.class }, new Object[] { font });
    }

    public void setFontImpl(final Font font) {
        this.writeLog("Range::setFont(" + font + ")");
        this.isProtect();
        this.stopScreenUpdating();
        this.mrange.applyBorderAttrs(font.getMFontAttribute(), true);
        this.startScreenUpdating();
    }

    public Range getFormattedText() {
        return this.formattedText;
    }

    public void setFormattedText(final Range text) {
        this.invoke(this, "setFormattedTextImpl", new Class[] { Range.class }, new Object[] { text });
    }

    public void setFormattedTextImpl(final Range text) {
        this.writeLog("Range::setFormattedText(" + text + ")");
        this.formattedText = text;
    }

    public boolean isGrammarChecked() {
        return (boolean) this.invoke(this, "isGrammarCheckedImpl", (Class[])null, (Object[])null);
    }

    public boolean isGrammarCheckedImpl() {
        this.writeLog("Range::isGrammarChecked");
        return ControlSpelling.hasChecked();
    }

    public void setGrammarChecked(final boolean isChecked) {
        this.invoke(this, "setGrammarCheckedImpl", new Class[] { Boolean.TYPE }, new Object[] { new Boolean(isChecked) });
    }

    public void setGrammarCheckedImpl(final boolean isChecked) {
        this.writeLog("Range::setGrammarChecked(" + isChecked + ")");
        ControlSpelling.setIsCheckEnd(isChecked);
    }

    public int getHighlightColorIndex() {
        return (int) this.invoke(this, "getHighlightColorIndexImpl", (Class[])null, (Object[])null);
    }

    public int getHighlightColorIndexImpl() {
        this.writeLog("Range::getHighlightColorIndex");
        return 0;
    }

    public void setHighlightColorIndex(final int index) {
        this.invoke(this, "setHighlightColorIndexImpl", new Class[] { Integer.TYPE }, new Object[] { new Integer(index) });
    }

    public void setHighlightColorIndexImpl(final int index) {
        this.writeLog("Range::setHighlightColorIndex(" + index + ")");
        final Color color = Utilities.getJavaColorFromVBColorIndex(index, 1);
        if (color == null) {
            return;
        }
        this.mrange.setRangeColor(color);
    }

    public int getHorizontalInVertical() {
        return (int) this.invoke(this, "getHorizontalInVerticalImpl", (Class[])null, (Object[])null);
    }

    public int getHorizontalInVerticalImpl() {
        this.writeLog("Range::getHorizontalInVertical");
        return this.horizontalInVertical;
    }

    public void setHorizontalInVertical(final int horiz) {
        this.invoke(this, "setHorizontalInVerticalImpl", new Class[] { Integer.TYPE }, new Object[] { new Integer(horiz) });
    }

    public void setHorizontalInVerticalImpl(final int horiz) {
        this.writeLog("Range::setHorizontalInVertical(" + horiz + ")");
        this.horizontalInVertical = horiz;
    }

    public String getID() {
        return (String) this.invoke(this, "getIDImpl", (Class[])null, (Object[])null);
    }

    public String getIDImpl() {
        this.writeLog("Range::getID");
        return "";
    }

    public void setID(final String id) {
        this.invoke(this, "setIDImpl", new Class[] { String.class }, new Object[] { id });
    }

    public void setIDImpl(final String id) {
        this.writeLog("Range::setID(" + id + ")");
    }

    public int getItalic() {
        return (int) this.invoke(this, "getItalicImpl", (Class[])null, (Object[])null);
    }

    public int getItalicImpl() {
        this.writeLog("Range::getItalic");
        return this.getFont().getItalic();
    }

    public void setItalic(final int ita) {
        this.invoke(this, "setItalicImpl", new Class[] { Integer.TYPE }, new Object[] { new Integer(ita) });
    }

    public void setItalicImpl(final int ita) {
        this.writeLog("Range::setItalic(" + ita + ")");
        final Range sel = this.getDocument().getSelection().getRange();
        this.select();
        final TextEditor editor = this.mrange.getTextEditor().getEditor();
        editor.getActionHandler().setItalicFlag(editor, ita != 0);
        sel.select();
    }

    public int getItalicBi() {
        return (int) this.invoke(this, "getItalicBiImpl", (Class[])null, (Object[])null);
    }

    public int getItalicBiImpl() {
        this.writeLog("Range::getItalicBi");
        return this.getFont().getItalicBi();
    }

    public void setItalicBi(final int italicBi) {
        this.invoke(this, "setItalicBiImpl", new Class[] { Integer.TYPE }, new Object[] { new Integer(italicBi) });
    }

    public void setItalicBiImpl(final int italicBi) {
        this.writeLog("Range::setItalicBi(" + italicBi + ")");
        this.getFont().setItalicBi(italicBi);
    }

    public int getKana() {
        return (int) this.invoke(this, "getKanaImpl", (Class[])null, (Object[])null);
    }

    public int getKanaImpl() {
        this.writeLog("Range::getKana");
        return this.kana;
    }

    public void setKana(final int kana) {
        this.invoke(this, "setKanaImpl", new Class[] { Integer.TYPE }, new Object[] { new Integer(kana) });
    }

    public void setKanaImpl(final int kana) {
        this.writeLog("Range::setKana(" + kana + ")");
        this.kana = kana;
    }

    public boolean isLanguageDetected() {
        return (boolean) this.invoke(this, "isLanguageDetectedImpl", (Class[])null, (Object[])null);
    }

    public boolean isLanguageDetectedImpl() {
        this.writeLog("Range::isLanguageDetected");
        return this.languageDetected;
    }

    public void setLanguageDetected(final boolean detected) {
        this.invoke(this, "setLanguageDetectedImpl", new Class[] { Boolean.TYPE }, new Object[] { new Boolean(detected) });
    }

    public void setLanguageDetectedImpl(final boolean detected) {
        this.writeLog("Range::setLanguageDetected(" + detected + ")");
        this.languageDetected = detected;
    }

    public int getLanguageID() {
        return (int) this.invoke(this, "getLanguageIDImpl", (Class[])null, (Object[])null);
    }

    public int getLanguageIDImpl() {
        this.writeLog("Range::getLanguageID");
        return this.languageID;
    }

    public void setLanguageID(final int lang) {
        this.invoke(this, "setLanguageIDImpl", new Class[] { Integer.TYPE }, new Object[] { new Integer(lang) });
    }

    public void setLanguageIDImpl(final int lang) {
        this.writeLog("Range::setLanguageID(" + lang + ")");
        this.languageID = lang;
    }

    public int getLanguageIDFarEast() {
        return (int) this.invoke(this, "getLanguageIDFarEastImpl", (Class[])null, (Object[])null);
    }

    public int getLanguageIDFarEastImpl() {
        this.writeLog("Range::getLanguageIDFarEast");
        return this.languageIDFarEast;
    }

    public void setLanguageIDFarEast(final int far) {
        this.invoke(this, "setLanguageIDFarEastImpl", new Class[] { Integer.TYPE }, new Object[] { new Integer(far) });
    }

    public void setLanguageIDFarEastImpl(final int far) {
        this.writeLog("Range::setLanguageIDFarEast(" + far + ")");
        this.languageIDFarEast = far;
    }

    public int getLanguageIDOther() {
        return (int) this.invoke(this, "getLanguageIDOtherImpl", (Class[])null, (Object[])null);
    }

    public int getLanguageIDOtherImpl() {
        this.writeLog("Range::getLanguageIDOther");
        return this.languageIDOther;
    }

    public void setLanguageIDOther(final int other) {
        this.invoke(this, "setLanguageIDOtherImpl", new Class[] { Integer.TYPE }, new Object[] { new Integer(other) });
    }

    public void setLanguageIDOtherImpl(final int other) {
        this.writeLog("Range::setLanguageIDOther(" + other + ")");
        this.languageIDOther = other;
    }

    public int getNoProofing() {
        return (int) this.invoke(this, "getNoProofingImpl", (Class[])null, (Object[])null);
    }

    public int getNoProofingImpl() {
        this.writeLog("Range::getNoProofing");
        return this.noProofing;
    }

    public void setNoProofing(final int proofing) {
        this.invoke(this, "setNoProofingImpl", new Class[] { Integer.TYPE }, new Object[] { new Integer(proofing) });
    }

    public void setNoProofingImpl(final int proofing) {
        this.writeLog("Range::setNoProofing(" + proofing + ")");
        this.noProofing = proofing;
    }

    public int getOrientation() {
        return (int) this.invoke(this, "getOrientationImpl", (Class[])null, (Object[])null);
    }

    public int getOrientationImpl() {
        this.writeLog("Range::getOrientation");
        int orient = this.mrange.getOrientationBits();
        if (orient >= 0) {
            orient &= 0xF;
        }
        int ret = 0;
        switch (orient) {
        case 0: {
            ret = 0;
            break;
        }
        case 1: {
            ret = 1;
            break;
        }
        case 2: {
            ret = 2;
            break;
        }
        case 3: {
            ret = 3;
            break;
        }
        case 4: {
            ret = 4;
            break;
        }
        case 5: {
            ret = 5;
            break;
        }
        default: {
            ret = 0;
            break;
        }
        }
        return ret;
    }

    public void setOrientation(final int orient) {
        this.invoke(this, "setOrientationImpl", new Class[] { Integer.TYPE }, new Object[] { new Integer(orient) });
    }

    public void setOrientationImpl(final int orient) {
        this.writeLog("Range::setOrientation(" + orient + ")");
        int dir = 0;
        switch (orient) {
        case 0: {
            dir = 0;
            break;
        }
        case 1: {
            dir = 1;
            break;
        }
        case 2: {
            dir = 2;
            break;
        }
        case 3: {
            dir = 3;
            break;
        }
        case 4: {
            dir = 4;
            break;
        }
        case 5: {
            dir = 1;
            break;
        }
        }
        int horiz = 3;
        if (this.mrange.getRangeCell() != null) {
            horiz = 5;
        }
        this.mrange.setOrientationBits(dir | horiz << 4);
    }

    public PageSetup getPageSetup() {
        return (PageSetup) this.invoke(this, "getPageSetupImpl", (Class[])null, (Object[])null);
    }

    public PageSetup getPageSetupImpl() {
        this.writeLog("Range::getPageSetup");
        final PageSetupModel psm = this.mrange.getPageSetupModel();
        return new PageSetup((Application) this.getApplication(), this, new PageSetupModel[] { psm });
    }

    public ParagraphFormat getParagraphFormat() {
        return (ParagraphFormat) this.invoke(this, "getParagraphFormatImpl", (Class[])null, (Object[])null);
    }

    public ParagraphFormat getParagraphFormatImpl() {
        this.writeLog("Range::getParagraphFormat");
        final ParagraphAttributes atts = this.mrange.getFrameAttrs();
        if (atts == null) {
            return null;
        }
        return new ParagraphFormat(this.getApplication(), this, this.mrange, atts);
    }

    public void setParagraphFormat(final ParagraphFormat prg) {
        this.invoke(this, "setParagraphFormatImpl", new Class[] { ParagraphFormat.class }, new Object[] { prg });
    }

    public void setParagraphFormatImpl(final ParagraphFormat prg) {
        this.writeLog("Range::setParagraphFormat(" + prg + ")");
        if (prg == null) {
            return;
        }
        this.isProtect();
        this.mrange.applyParagraphFormat(prg.getMParagraphFormat(), true);
    }

    public boolean isShowAll() {
        return (boolean) this.invoke(this, "isShowAllImpl", (Class[])null, (Object[])null);
    }

    public boolean isShowAllImpl() {
        this.writeLog("Range::isShowAll");
        final AppContext2 context = ((Application) this.getApplication()).getMainControl();
        return context.getViewSettings().isShowAllEnabled(context);
    }

    public void setShowAll(final boolean show) {
        this.invoke(this, "setShowAllImpl", new Class[] { Boolean.TYPE }, new Object[] { new Boolean(show) });
    }

    public void setShowAllImpl(final boolean show) {
        this.writeLog("Range::setShowAll(" + show + ")");
        final AppContext2 context = ((Application) this.getApplication()).getMainControl();
        context.getViewSettings().setShowAllEnabled(context, show);
        final TextEditor editor = this.mrange.getTextEditor().getEditor();
        editor.getActionHandler().updateView(editor, 15);
    }

    public boolean isSpellingChecked() {
        return (boolean) this.invoke(this, "isSpellingCheckedImpl", (Class[])null, (Object[])null);
    }

    public boolean isSpellingCheckedImpl() {
        this.writeLog("Range::isSpellingChecked");
        return this.spellingChecked;
    }

    public void setSpellingChecked(final boolean isChecked) {
        this.invoke(this, "setSpellingCheckedImpl", new Class[] { Boolean.TYPE }, new Object[] { new Boolean(isChecked) });
    }

    public void setSpellingCheckedImpl(final boolean isChecked) {
        this.writeLog("Range::setSpellingChecked(" + isChecked + ")");
        this.spellingChecked = isChecked;
    }

    public int getStart() {
        return (int) this.invoke(this, "getStartImpl", (Class[])null, (Object[])null);
    }

    public int getStartImpl() {
        this.writeLog("Range::getStart");
        final long start = this.mrange.getStart();
        return (int) start;
    }

    public void setStart(final int start) {
        this.invoke(this, "setStartImpl", new Class[] { Integer.TYPE }, new Object[] { new Integer(start) });
    }

    public void setStartImpl(final int start) {
        this.writeLog("Range::setStart(" + start + ")");
        this.isProtect();
        this.mrange.setStart(start);
        if (this.mrange.getEnd() < start) {
            this.mrange.setEnd(start);
        }
    }

    public Object getStyle() {
        return this.invoke(this, "getStyleImpl", (Class[])null, (Object[])null);
    }

    public Object getStyleImpl() {
        this.writeLog("Range::getStyle");
        final StyleModel sm = this.mrange.getStyleModel();
        if (sm != null) {
            final StyleDefinition styles = this.mrange.getTextEditor().getModel().getStyleDefinitions();
            return new Style((Application) this.getApplication(), this.getParent(), styles, sm);
        }
        return null;
    }

    public void setStyle(final Object style) {
        this.invoke(this, "setStyleImpl", new Class[] { Object.class }, new Object[] { style });
    }

    public void setStyleImpl(final Object style) {
        this.writeLog("Range::setStyle(" + style + ")");
        this.writeLog("Range.setStyle(" + style + ")");
        this.getParagraphs().setStyle(style);
    }

    public TabStops getTabStops() {
        return (TabStops) this.invoke(this, "getTabStopsImpl", (Class[])null, (Object[])null);
    }

    public TabStops getTabStopsImpl() {
        this.writeLog("Range::getTabStops");
        return this.getParagraphs().getTabStops();
    }

    public void setTabStops(final TabStops stops) {
        this.invoke(this, "setTabStopsImpl", new Class[] { TabStops.class }, new Object[] { stops });
    }

    public void setTabStopsImpl(final TabStops stops) {
        this.writeLog("Range::setTabStops(" + stops + ")");
        this.getParagraphs().setTabStops(stops);
    }

    public String getText() {
        this.writeLog("Range::getText");
        String rst = ((TextRange3) mrange).getText();
        if (getParent() instanceof Note) {
            if (rst.endsWith("\r")||rst.endsWith("\n")) {
                rst = rst.substring(0, rst.length() - "\r".length());
            }
        }
        rst = this.translateToMSText(rst);

        return rst;
    }

    public void setText(final Object text) {
        this.invoke(this, "setTextImpl", new Class[] { Object.class }, new Object[] { text });
    }

    public void setTextImpl(final Object text) {
        this.writeLog("Range::setText(" + text + ")");
        if (this.isEmptyObject) {
            return;
        }
        this.isProtect();
        if (text == null) {
            return;
        }
        String newText = String.valueOf(text);
        if (newText.equalsIgnoreCase("null")) {
            return;
        }
        if ((text instanceof Number) && newText != null && newText.indexOf(".") > 0) {
            newText = newText.replaceAll("0+?$", "");
            newText = newText.replaceAll("[.]$", "");
        }
        if (this.field != null) {
            this.field.getMfield().setText(newText);
        }
        else if (this.bookmark != null) {
            this.stopScreenUpdating();

            CaretState caret = this.mrange.getEditor().getCaret();
            long pos = caret.getDot();
            long startOffset = this.mrange.getStart();
            long endOffset = this.mrange.getEnd();

            // 如果被操作 range 的 Bookmark 与原 caret 的位置重叠, 重新设置新的 caret 对位置
            long moveCaretPos = -1;
            int selStoryKind = mrange.getSegmentKind();
            int logicStoryKind = EditorHelper.getStyleIndex(pos);
            if (selStoryKind == logicStoryKind) {
                if (pos >= startOffset && pos <= endOffset) {
                    moveCaretPos = -1;
                }
                else if (pos > endOffset) {
                    long oldSel = endOffset - startOffset;
                    int newLength = (newText == null ? 0 : newText.length());
                    moveCaretPos = pos - oldSel + newLength;
                }
                else if (pos >= 0 && pos < startOffset) {
                    moveCaretPos = pos;
                }
            }

            final String str = String.valueOf(newText);
            final FontAttributes font = this.getFont().getMFontAttribute();
            mrange.clearRange();

            mrange.insertText(str, font);

            if (selStoryKind == logicStoryKind && moveCaretPos != -1) {
                caret.setPosition(moveCaretPos);
            }
            this.startScreenUpdating();
        }
        else {
            this.stopScreenUpdating();
            final String str = String.valueOf(newText);
            final FontAttributes font = this.getFont().getMFontAttribute();
            mrange.clearRange();

            mrange.insertText(str, font);
            this.startScreenUpdating();

            long pos = mrange.getStart();

            // 形状内的文字被修改且该形状未被选中时, 选中并同步该形状, 然后恢复原来的选区
            if (mrange.getSegmentKind() == 5) {
                IShapeMediator mediator = null;
                ISolidObject obj = BorderUtil.getObjectAt(mrange.getEditor(), pos);
                if (obj == null)
                    return;
                boolean isSelected = obj.isSelected();
                mediator = ((Application) this.getApplication()).getMainControl().getMediator();
                if (mediator != null && !isSelected){
                    long[] ranges = mrange.getTextEditor().getModel().getCurrentRanges();
                    mediator.select(obj, true);
                    mediator.synchronizeState(obj);
                    mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingleFlagged(mediator.getView(), obj, false));
                    mrange.getTextEditor().getModel().getRangeSetOf(ranges).syncSelection();
                }
            }
        }
    }

    public TextRetrievalMode getTextRetrievalMode() {
        return (TextRetrievalMode) this.invoke(this, "getTextRetrievalModeImpl", (Class[])null, (Object[])null);
    }

    public TextRetrievalMode getTextRetrievalModeImpl() {
        this.writeLog("Range::getTextRetrievalMode");
        if (this.textRetrievalMode == null) {
            this.textRetrievalMode = new TextRetrievalMode((Application) this.getApplication(), this);
        }
        return this.textRetrievalMode;
    }

    public void setTextRetrievalMode(final TextRetrievalMode mode) {
        this.invoke(this, "setTextRetrievalModeImpl", new Class[] { TextRetrievalMode.class }, new Object[] { mode });
    }

    public void setTextRetrievalModeImpl(final TextRetrievalMode mode) {
        this.writeLog("Range::setTextRetrievalMode(" + mode + ")");
        this.textRetrievalMode = mode;
    }

    public int getTwoLinesInOne() {
        return (int) this.invoke(this, "getTwoLinesInOneImpl", (Class[])null, (Object[])null);
    }

    public int getTwoLinesInOneImpl() {
        this.writeLog("Range::getTwoLinesInOne");
        return (this.mrange.isWrapped()) ? 2 : 0;
    }

    public void setTwoLinesInOne(final int lines) {
        this.invoke(this, "setTwoLinesInOneImpl", new Class[] { Integer.TYPE }, new Object[] { new Integer(lines) });
    }

    public void setTwoLinesInOneImpl(final int lines) {
        this.writeLog("Range::setTwoLinesInOne(" + lines + ")");
        this.isProtect();

        int mode = 0;
        final TextEditor editor = this.mrange.getEditor();
        switch (lines) {
        case 1: {
            mode = 0;
            break;
        }
        case 2: {
            mode = 1;
            break;
        }
        case 3: {
            mode = 2;
            break;
        }
        case 4: {
            mode = 3;
            break;
        }
        case 5: {
            mode = 4;
            break;
        }
        case 0: {
            this.mrange.clearGroupLayout();
            return;
        }
        }
        this.mrange.applyGroupLayout(editor, mode);
    }

    public int getUnderline() {
        return (int) this.invoke(this, "getUnderlineImpl", (Class[])null, (Object[])null);
    }

    public int getUnderlineImpl() {
        this.writeLog("Range::getUnderline");
        return this.getFont().getUnderline();
    }

    public void setUnderline(final int under) {
        this.invoke(this, "setUnderlineImpl", new Class[] { Integer.TYPE }, new Object[] { new Integer(under) });
    }

    public void setUnderlineImpl(final int under) {
        this.writeLog("Range::setUnderline(" + under + ")");
        this.isProtect();
        this.stopScreenUpdating();
        this.getFont().setUnderline(under);
        this.startScreenUpdating();
    }

    public void autoFormat() {
        this.invoke(this, "autoFormatImpl", (Class[])null, (Object[])null);
    }

    public void autoFormatImpl() {
        this.writeLog("Range::autoFormat");
        this.mrange.autoFormat();
    }

    public double calculate() {
        return (double) this.invoke(this, "calculateImpl", (Class[])null, (Object[])null);
    }

    public double calculateImpl() {
        this.writeLog("Range::calculate");
        return 0.0;
    }

    public void checkGrammar() {
        this.invoke(this, "checkGrammarImpl", (Class[])null, (Object[])null);
    }

    public void checkGrammarImpl() {
        this.writeLog("Range::checkGrammar");
        final DocumentModel model = this.mrange.getTextEditor().getModel();
        model.runSpellCheck();
    }

    public void checkSpelling(final Object customDictionary, final Object ignoreUppercase, final Object numericFields, final Object runMainSpeller, final Object ignoreMixedDigits, final Object spellScrap, final Object alwaysSuggest, final Object v8, final Object v9, final Object v10, final Object v11, final Object v12) {
        this.invoke(this, "checkSpellingImpl", new Class[] { Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class }, new Object[] { customDictionary, ignoreUppercase, numericFields, runMainSpeller, ignoreMixedDigits, spellScrap, alwaysSuggest, v8, v9, v10, v11, v12 });
    }

    public void checkSpellingImpl(final Object customDictionary, final Object ignoreUppercase, final Object numericFields, final Object runMainSpeller, final Object ignoreMixedDigits, final Object spellScrap, final Object alwaysSuggest, final Object v8, final Object v9, final Object v10, final Object v11, final Object v12) {
        this.writeLog("Range::checkSpelling(" + customDictionary + "," + ignoreUppercase + "," + numericFields + "," + runMainSpeller + "," + ignoreMixedDigits + "," + spellScrap + "," + alwaysSuggest + "," + v8 + "," + v9 + "," + v10 + "," + v11 + "," + v12 + ")");
        final DocumentModel model = this.mrange.getTextEditor().getModel();
        model.runSpellCheck();
    }

    public void checkSynonyms() {
        this.invoke(this, "checkSynonymsImpl", (Class[])null, (Object[])null);
    }

    public void checkSynonymsImpl() {
        this.writeLog("Range::checkSynonyms");
    }

    public void collapse(final Object direction) {
        this.invoke(this, "collapseImpl", new Class[] { Object.class }, new Object[] { direction });
    }

    public void collapseImpl(final Object direction) {
        this.writeLog("Range::collapse(" + direction + ")");
        int dir = 0;
        if (direction instanceof Number) {
            dir = ((Number) direction).intValue();
        }
        this.isProtect();
        this.mrange.collapseTo(dir);
    }

    public int computeStatistics(final int statistic) {
        return (int) this.invoke(this, "computeStatisticsImpl", new Class[] { Integer.TYPE }, new Object[] { new Integer(statistic) });
    }

    public int computeStatisticsImpl(int statistic) {
        this.writeLog("Range::computeStatistics(" + statistic + ")");
        final TextStatistics stat = this.mrange.getStatistics(false);

        switch (statistic) {
        case 0: {
            return stat.getPageCount();

        }
        case 1: {
            return stat.getWordCount();

        }
        case 2: {
            return stat.getLineCount();

        }
        case 3: {
            return stat.getSpacedCharCount(false);

        }
        case 4: {
            return stat.getParagraphCount();

        }
        case 5: {
            return stat.getSpacedCharCount(true);

        }
        case 6: {
            return stat.getNoteCount();

        }
        default: {
            return 0;
        }
        }
    }

    public void convertHangulAndHanja(final Object toHanja, final Object fastConversion, final Object checkHangulEndings, final Object addBrackets, final Object conversionFormat) {
        this.invoke(this, "convertHangulAndHanjaImpl", new Class[] { Object.class, Object.class, Object.class, Object.class, Object.class }, new Object[] { toHanja, fastConversion, checkHangulEndings, addBrackets, conversionFormat });
    }

    public void convertHangulAndHanjaImpl(final Object toHanja, final Object fastConversion, final Object checkHangulEndings, final Object addBrackets, final Object conversionFormat) {
        this.writeLog("Range::convertHangulAndHanja(" + toHanja + "," + fastConversion + "," + checkHangulEndings + "," + addBrackets + "," + conversionFormat + ")");
    }

    public Table convertToTable(final Object separator, final Object numRows, final Object numColumns, final Object initialColumnWidth, final Object format, final Object applyBorders, final Object applyShading, final Object applyFont, final Object applyColor, final Object applyHeadingRows, final Object applyLastRow, final Object applyFirstColumn, final Object applyLastColumn, final Object applyAutoFit, final Object AutoFitBehavior, final Object defaultTableBehavior) {
        return (Table) this.invoke(this, "convertToTableImpl", new Class[] { Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class }, new Object[] { separator, numRows, numColumns, initialColumnWidth, format, applyBorders, applyShading, applyFont, applyColor, applyHeadingRows, applyLastRow, applyFirstColumn, applyLastColumn, applyAutoFit, AutoFitBehavior, defaultTableBehavior });
    }

    public Table convertToTableImpl(final Object separator, final Object numRows, final Object numColumns, final Object initialColumnWidth, final Object format, final Object applyBorders, final Object applyShading, final Object applyFont, final Object applyColor, final Object applyHeadingRows, final Object applyLastRow, final Object applyFirstColumn, final Object applyLastColumn, final Object applyAutoFit, final Object AutoFitBehavior, final Object defaultTableBehavior) {
        this.writeLog("Range::convertToTable(" + separator + "," + numRows + "," + numColumns + "," + initialColumnWidth + "," + format + "," + applyBorders + "," + applyShading + "," + applyFont + "," + applyColor + "," + applyHeadingRows + "," + applyLastRow + "," + applyFirstColumn + "," + applyLastColumn + "," + applyAutoFit + "," + AutoFitBehavior + "," + defaultTableBehavior + ")");
        char sep = ' ';
        if (separator instanceof Integer) {
            switch ((int) separator) {
            case 0: {
                sep = '\n';
                break;
            }
            case 1: {
                sep = '\t';
                break;
            }
            case 2: {
                sep = ',';
                break;
            }
            case 3: {
                sep = ' ';
                break;
            }
            }
        }
        else if (separator instanceof String) {
            if (((String) separator).length() > 0) {
                sep = ((String) separator).charAt(0);
            }
        }
        else if (separator instanceof Character) {
            sep = (char) separator;
        }
        int[] dim = this.mrange.getCharCounts(sep);
        int rows = dim[0];
        int columns = dim[1];
        int colWidth = 0;
        if (numRows instanceof Integer) {
            if ((int) numRows == 2147483647) {
                rows = dim[0];
            }
            else {
                rows = (int) numRows;
            }
        }
        if (numColumns instanceof Integer) {
            if ((int) numColumns == 2147483647) {
                columns = dim[1];
            }
            else {
                columns = (int) numColumns;
            }
        }
        if (initialColumnWidth instanceof Integer) {
            colWidth = (int) initialColumnWidth;
        }
        else {
            colWidth = 1;
        }
        int tableFormat = 1;
        if (format instanceof Integer) {
            tableFormat = (int) format;
        }
        boolean borders = false;
        if (applyBorders instanceof Boolean) {
            borders = (boolean) applyBorders;
        }
        boolean shading = false;
        if (applyShading instanceof Boolean) {
            shading = (boolean) applyShading;
        }
        boolean headingRows = false;
        if (applyHeadingRows instanceof Boolean) {
            headingRows = (boolean) applyHeadingRows;
        }
        boolean lastRows = false;
        if (applyLastRow instanceof Boolean) {
            lastRows = (boolean) applyLastRow;
        }
        boolean firstColumn = false;
        if (applyFirstColumn instanceof Boolean) {
            firstColumn = (boolean) applyFirstColumn;
        }
        boolean lastColumn = false;
        if (applyLastColumn instanceof Boolean) {
            lastColumn = (boolean) applyLastColumn;
        }
        boolean maximumFontScaling = false;
        if (applyAutoFit instanceof Boolean) {
            maximumFontScaling = (boolean) applyAutoFit;
        }
        int autoFitBehavior = 2;
        if (AutoFitBehavior instanceof Integer) {
            autoFitBehavior = (int) AutoFitBehavior;
        }
        int behavior = 1;
        if (defaultTableBehavior instanceof Integer) {
            behavior = (int) defaultTableBehavior;
        }
        if (rows < 1 || rows > 32767) {
            throw new MacroRunException("参数越界: " + rows);
        }
        if (columns < 1 || columns > 63) {
            throw new MacroRunException("参数越界: " + columns);
        }

        int realBehavior = 1;
        switch (autoFitBehavior) {
        case 0: {
            realBehavior = 2;
            break;
        }
        case 1: {
            realBehavior = 0;
            break;
        }
        case 2: {
            realBehavior = 1;
            break;
        }
        }
        int colWidth2 = 0;
        if (colWidth > 0) {
            colWidth2 = Utilities.pointToPixel(colWidth);
        }
        final SelectionHost h = this.getMRange().createSelection(sep, rows, columns, colWidth2, tableFormat, maximumFontScaling, realBehavior, behavior);

        if (h == null) {
            return null;
        }

        final Table table = new Table(this.getApplication(), this.getParent(), this.getTables().getMTables(), this.getTables(), h);

        table.autoFitBehavior(autoFitBehavior);

        return table;
    }

    public void copy() {
        this.invoke(this, "copyImpl", (Class[])null, (Object[])null);
    }

    public void copyImpl() {
        this.writeLog("Range::copy");
        this.isProtect();
        this.stopScreenUpdating();
        final Range sel = this.getDocument().getSelection().getRange();
        this.select();
        this.mrange.setRangeFlags();
        sel.select();
        this.startScreenUpdating();
        ((Application) this.getApplication()).dataToSysClipboard();
    }

    public void copyAsPicture() {
        this.invoke(this, "copyAsPictureImpl", (Class[])null, (Object[])null);
    }

    public void copyAsPictureImpl() {
        this.writeLog("Range::copyAsPicture");
        this.copy();
    }

    public void createPublisher(final Object destination, final boolean aspect, final boolean formatted, final boolean convert) {
        this.invoke(this, "createPublisherImpl", new Class[] { Object.class, Boolean.TYPE, Boolean.TYPE, Boolean.TYPE }, new Object[] { destination, aspect, formatted, convert });
    }

    public void createPublisherImpl(final Object destination, final boolean aspect, final boolean formatted, final boolean convert) {
        this.writeLog("Range::createPublisher(" + destination + "," + aspect + "," + formatted + "," + convert + ")");
    }

    public void cut() {
        this.invoke(this, "cutImpl", (Class[])null, (Object[])null);
    }

    public void cutImpl() {
        this.writeLog("Range::cut");
        this.isProtect();
        this.stopScreenUpdating();
        final Range sel = this.getDocument().getSelection().getRange();
        this.mrange.setRangeMarks();
        sel.select();
        this.startScreenUpdating();
    }

    public int delete(final Object unit, final Object count) {
        return (int) this.invoke(this, "deleteImpl", new Class[] { Object.class, Object.class }, new Object[] { unit, count });
    }

    public int deleteImpl(final Object unit, final Object count) {
        this.writeLog("Range::delete(" + unit + "," + count + ")");
        this.isProtect();
        this.stopScreenUpdating();
        final Range sel = this.getDocument().getSelection().getRange();
        this.mrange.clearRange();
        sel.select();
        this.startScreenUpdating();
        return 0;
    }

    public void detectLanguage() {
        this.invoke(this, "detectLanguageImpl", (Class[])null, (Object[])null);
    }

    public void detectLanguageImpl() {
        this.writeLog("Range::detectLanguage");
    }

    public int endOf(final Object unit, final Object extend) {
        return (int) this.invoke(this, "endOfImpl", new Class[] { Object.class, Object.class }, new Object[] { unit, extend });
    }

    public int endOfImpl(final Object unit, final Object extend) {
        this.writeLog("Range::endOf(" + unit + "," + extend + ")");
        this.isProtect();
        int un = 1;
        if (unit instanceof Number) {
            un = ((Number) unit).intValue();
        }
        int extendDir = 1;
        if (extend instanceof Number) {
            extendDir = ((Number) extend).intValue();
        }
        long len = 0L;
        final DocumentBody body = this.mrange.getTextEditor();
        final TextEditor editor = body.getEditor();
        final SelectionHost host = body.getModel().getCellMap().getHost();
        AutoFormatAction action = null;
        final long start = this.getMRange().getStart();
        switch (un) {
        case 5: {
            if (extendDir == 1) {
                action = new AutoFormatAction(1, 35, editor);
                break;
            }
            action = new AutoFormatAction(0, 35, editor);
            break;
        }
        case 9: {
            if (host == null) {
                throw new MacroRunException("不在表格内!");
            }
            if (extendDir == 1) {
                final CellRange cr = host.getSelectedArea();
                final int r1 = cr.getStartRow();
                final int r2 = host.getLastRowIndex() - 1;
                final int c1 = cr.getStartCol();
                final int c2 = cr.getEndCol();
                long[] jumpTime = null;
                jumpTime = new long[2 * (r2 - r1 + 1)];
                for (int i = r1; i <= r2; ++i) {
                    final PageLayout lt = host.getCellNode(i, c1);
                    final PageLayout rt = host.getCellNode(i, c2);
                    if (lt != null && rt != null) {
                        jumpTime[2 * (i - r1)] = lt.getStartPos();
                        jumpTime[2 * (i - r1) + 1] = rt.getEndPos();
                    }
                }
                editor.getCaret().setBatchMode(true);
                editor.getCaret().moveCaret(jumpTime[0], false, false, false, false);
                editor.getCaret().setBatchMode(false);
                editor.getCaret().moveToSelection(jumpTime, 0);
                len = jumpTime[jumpTime.length - 1] - jumpTime[0] - 1L;
                return (int) len;
            }
            new AutoFormatAction(8, 35, editor);
        }
        // 不扩展时继续按 case 6 处理
        case 6: {
            if (extendDir == 1) {
                action = new AutoFormatAction(3, 35, editor);
                break;
            }
            action = new AutoFormatAction(2, 35, editor);
            break;
        }
        case 10: {
            if (host == null) {
                throw new MacroRunException("不在表格内!");
            }
            if (extendDir == 1) {
                final CellRange cr3 = host.getSelectedArea();
                final int r3 = cr3.getStartRow();
                final int r4 = cr3.getEndRow();
                final int c3 = cr3.getStartCol();
                long[] jumpTime3 = null;
                jumpTime3 = new long[2 * (r4 - r3 + 1)];
                for (int j = r4; j >= r3; --j) {
                    final PageLayout cell = host.getCellNode(j, c3);
                    if (cell != null) {
                        jumpTime3[2 * (j - r3)] = cell.getStartPos();
                        jumpTime3[2 * (j - r3) + 1] = cell.getRange().getEndTime();
                    }
                }
                editor.getCaret().setBatchMode(true);
                editor.getCaret().moveCaret(jumpTime3[0], false, false, false, false);
                editor.getCaret().setBatchMode(false);
                editor.getCaret().moveToSelection(jumpTime3, 0);
                len = jumpTime3[jumpTime3.length - 1] - jumpTime3[0] - 1L;
                return (int) len;
            }
            action = new AutoFormatAction(8, 35, editor);
            break;
        }
        case 3: {
            final long wholeStory = this.getSentences().getLast().getMRange().getEnd();

            if (extendDir == 1) {
                body.getModel().getSpanRange(start, wholeStory).syncSelection();
            } else {
                body.getModel().setCaret(wholeStory);
            }
            return (int) (body.getEditor().getSelectionEnd() - body.getEditor().getSelectionStart());
        }
        case 4: {
            final long wholeStory = this.getParagraphs().getLast().getRange().getMRange().getEnd();

            if (extendDir == 1) {
                body.getModel().getSpanRange(start, wholeStory).syncSelection();
            } else {
                body.getModel().setCaret(wholeStory);
            }
            return (int) (body.getEditor().getSelectionEnd() - body.getEditor().getSelectionStart());
        }
        case 8: {
            if (getMRange().getSegmentKind() != 0) {
                throw new MacroRunException("非正文");
            }
            final long end = getEnd();

            final int index = body.getModel().getPageNumberAt(end);
            long startOffset = body.getModel().getMainParagraph(index).getRange().getRangeStart();
            if (extendDir == 1) {
                body.getModel().getSpanRange(start, startOffset).syncSelection();
            } else {
                body.getModel().setCaret(startOffset);
            }
            return (int) (body.getEditor().getSelectionEnd() - body.getEditor().getSelectionStart());
        }
        default: {
            return 0;
        }
        }
        editor.getCaret().setPaintEnabled(true);
        action.actionPerformed(null);
        editor.getActionHandler().updateView(editor, 15);

        len = body.getEditor().getSelectionEnd() - body.getEditor().getSelectionStart();

        return (int) len;
    }

    public int expand(final Object unit) {
        return (int) this.invoke(this, "expandImpl", new Class[] { Object.class }, new Object[] { unit });
    }

    public int expandImpl(final Object unit) {
        this.writeLog("Range::expand(" + unit + ")");
        int un = 12;
        if (unit instanceof Number) {
            un = ((Number) unit).intValue();
        }
        return this.endOf(un, 1);
    }

    public SpellingSuggestions getSpellingSuggestions(final Object word, final Object mainDictionary, final Object customDictionary, final Object customDictionary2, final Object customDictionary3, final Object customDictionary4, final Object customDictionary5, final Object customDictionary6, final Object customDictionary7, final Object customDictionary8, final Object customDictionary9, final Object customDictionary10, final Object customDictionary11) {
        return (SpellingSuggestions) this.invoke(this, "getSpellingSuggestionsImpl", new Class[] { Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class }, new Object[] { word, mainDictionary, customDictionary, customDictionary2, customDictionary3, customDictionary4, customDictionary5, customDictionary6, customDictionary7, customDictionary8, customDictionary9, customDictionary10, customDictionary11 });
    }

    public SpellingSuggestions getSpellingSuggestionsImpl(final Object word, final Object mainDictionary, final Object customDictionary, final Object customDictionary2, final Object customDictionary3, final Object customDictionary4, final Object customDictionary5, final Object customDictionary6, final Object customDictionary7, final Object customDictionary8, final Object customDictionary9, final Object customDictionary10, final Object customDictionary11) {
        this.writeLog("Range::getSpellingSuggestions(" + word + "," + mainDictionary + "," + customDictionary + "," + customDictionary2 + "," + customDictionary3 + "," + customDictionary4 + "," + customDictionary5 + "," + customDictionary6 + "," + customDictionary7 + "," + customDictionary8 + "," + customDictionary9 + "," + customDictionary10 + "," + customDictionary11 + ")");
        return null;
    }

    public Range goTo(final Object what, final Object which, final Object count, final Object name) {
        return (Range) this.invoke(this, "goToImpl", new Class[] { Object.class, Object.class, Object.class, Object.class, Boolean.TYPE }, new Object[] { what, which, count, name, false });
    }

    public Range goToImpl(final Object what, final Object which, final Object count, final Object name, boolean noSettingRange) {
        this.writeLog("Range::goTo(" + what + "," + which + "," + count + "," + name + "," + noSettingRange + ")");
        this.isProtect();
        int what2 = -1;
        if (what instanceof Number) {
            what2 = ((Number) what).intValue();
        }
        int which2 = 2;
        if (which instanceof Number) {
            which2 = ((Number) which).intValue();
        }
        int count2 = 0;
        if (count instanceof Number) {
            count2 = ((Number) count).intValue();
        }
        String name2 = null;
        if (name != null) {
            name2 = String.valueOf(name);
        }
        try {
            count2 = Integer.parseInt(name2);
        }
        catch (Exception ex) {}
        int bookmarkIdx = 3;
        if (what2 == -1 && this.getBookmarks().item(name) == null) {
            throw new MacroRunException("不存在此书签名:" + name);
        }
        this.stopScreenUpdating();
        if (what2 == Integer.MAX_VALUE) {
            what2 = 1;
        }
        if (which2 == Integer.MAX_VALUE) {
            which2 = 2;
        }
        final long[] backRanges = this.mrange.getTextEditor().getModel().getCurrentRanges();
        long caretType = backRanges[3];
        switch (what2) {
        case 0: {
            if (which2 == 2) {
                count2 += this.mrange.getTextEditor().getModel().getPageNumberAt(caretType);
                bookmarkIdx = 1;
                break;
            }
            bookmarkIdx = 1;
            break;
        }
        case 1: {
            if (which2 == 2) {
                count2 += DocumentActions.getPageIndex(this.mrange.getTextEditor().getEditor(), caretType);
                bookmarkIdx = 0;
                break;
            }
            bookmarkIdx = 0;
            break;
        }
        case 2: {
            bookmarkIdx = 8;
            break;
        }
        case 3: {
            if (which2 == 2) {
                count2 += DocumentActions.getNumberingLevel(this.mrange.getTextEditor().getEditor(), caretType);
                bookmarkIdx = 2;
                break;
            }
            bookmarkIdx = 2;
            break;
        }
        case 4: {
            bookmarkIdx = 5;
            break;
        }
        case 5: {
            bookmarkIdx = 6;
            break;
        }
        case 6: {
            bookmarkIdx = 4;
            break;
        }
        case 7: {
            bookmarkIdx = 7;
            break;
        }
        case 8: {
            bookmarkIdx = 9;
            break;
        }
        case 9: {
            bookmarkIdx = 11;
            break;
        }
        case 10: {
            bookmarkIdx = 14;
            break;
        }
        case 11: {
            bookmarkIdx = 10;
            break;
        }
        case 12: {
            return this;
        }
        case 13: {
            return this;
        }
        case 14: {
            return this;
        }
        case 15: {
            return this;
        }
        }
        this.mrange.getTextEditor().getModel().setEventsEnabled(false);
        final boolean suppressed = MessageBox.isSilent();
        MessageBox.setSilent(false);

        if (what2 == 6 || what2 == 7 || what2 == -1) {
            if (which2 == 0 || which2 == 2) {
                this.mrange.gotoForward(bookmarkIdx, count2, name2);
            }
            else {
                this.mrange.gotoBackward(bookmarkIdx, count2, name2);
            }
        }
        else {
            if (which2 == 1) {
                this.mrange.getTextEditor().getModel().setCaret(0L);
            }
            if (which2 == 0 || which2 == 3) {
                this.mrange.gotoBackward(bookmarkIdx, count2, name2);
            }
            else {
                this.mrange.gotoForward(bookmarkIdx, count2, name2);
            }
        }

        MessageBox.setSilent(suppressed);
        final Range sel = this.getDocument().getSelection().getRange();
        if (!noSettingRange) {
            SelectionUtil.selectRange(this.mrange.getEditor(), backRanges[2], backRanges[3], false);
        }
        this.startScreenUpdating();
        this.mrange.getTextEditor().getModel().setEventsEnabled(true);
        if (noSettingRange) {
            sel.select();
        }
        this.writeLog("Range::goTo()::findRange=" + sel);
        return sel;

    }

    public Range goToEditableRange(final Object range) {
        return (Range) this.invoke(this, "goToEditableRangeImpl", new Class[] { Object.class }, new Object[] { range });
    }

    public Range goToEditableRangeImpl(final Object range) {
        this.writeLog("Range::goToEditableRange(" + range + ")");
        String bookmarkname = "每个人";
        long editableOffset = 0L;
        if (range instanceof String) {
            bookmarkname = String.valueOf(range);
        }
        final TextEditor editor = this.mrange.getTextEditor().getEditor();
        final MarkManager marksManager = (MarkManager) editor.getDocument().getHandler(0);
        final ShapeElement[] elements = marksManager.getMarksOfType(7);
        for (int i = 0; i < elements.length; ++i) {
            final String bookmark = elements[i].getName();
            String name = bookmark.substring(0, bookmark.indexOf('^'));
            if (name.equals(bookmarkname.toString())) {
                editableOffset = (int) elements[i].readEditable(editor.getDocument());
            }
        }

        final AppContext2 ctx = ((Application) this.getApplication()).getMainControl();
        long from = this.mrange.getStart();
        final long to = editor.getDocument().getOffsetOf(from);
        if (from >= editableOffset) {
            from = 0L;
        }
        if (this.findbookmark == null) {
            this.findbookmark = new TextSearchEngine(ctx);
        }
        this.findbookmark.setEditor(editor);
        this.findbookmark.searchRange(from, to, bookmarkname);
        final long foundStart = this.findbookmark.getSelectionStart();
        final long foundEnd = this.findbookmark.getSelectionEnd();
        this.mrange.setStart(foundStart);
        this.mrange.setEnd(foundEnd);
        editor.requestFocusLater();
        return this;
    }

    public Range goToNext(final int what) {
        return (Range) this.invoke(this, "goToImpl", new Class[] { Object.class, Object.class, Object.class, Object.class, Boolean.TYPE }, new Object[] { new Integer(what), new Integer(2), new Integer(1), "", false });
    }

    public Range goToPrevious(final int what) {
        return (Range) this.invoke(this, "goToImpl", new Class[] { Object.class, Object.class, Object.class, Object.class, Boolean.TYPE }, new Object[] { new Integer(what), new Integer(3), new Integer(1), "", false });
    }

    public boolean inRange(final Range compareTo) {
        return (boolean) this.invoke(this, "inRangeImpl", new Class[] { Range.class }, new Object[] { compareTo });
    }

    public boolean inRangeImpl(final Range compareTo) {
        this.writeLog("Range::inRange(" + compareTo + ")");
        final long start = compareTo.mrange.getStart();
        final long end = compareTo.mrange.getEnd();
        if (this.mrange.getStart() >= start && this.mrange.getEnd() <= end) {
            return true;
        }
        return false;
    }

    public void insertAfter(final String text) {
        this.invoke(this, "insertAfterImpl", new Class[] { String.class }, new Object[] { text });
    }

    public void insertAfterImpl(final String text) {
        this.writeLog("Range::insertAfter(" + text + ")");
        this.isProtect();
        this.doStart();
        this.stopScreenUpdating();
        final long pos = this.mrange.getEnd();
        this.mrange.replaceWithText(text, null);
        this.mrange.getTextEditor().getModel().setCaret(pos);
        this.startScreenUpdating();
        this.doEnd();
    }

    public void insertAutoText() {
        this.invoke(this, "insertAutoTextImpl", (Class[])null, (Object[])null);
    }

    public void insertAutoTextImpl() {
        this.writeLog("Range::insertAutoText");
    }

    public void insertBefore(final String text) {
        this.invoke(this, "insertBeforeImpl", new Class[] { String.class }, new Object[] { text });
    }

    public void insertBeforeImpl(final String text) {
        this.writeLog("Range::insertBefore(" + text + ")");
        this.isProtect();
        this.doStart();
        this.stopScreenUpdating();
        this.mrange.insertText(text, null);
        this.startScreenUpdating();
        this.doEnd();
    }

    public void insertBreak(final Object type) {
        this.invoke(this, "insertBreakImpl", new Class[] { Object.class }, new Object[] { type });
    }

    public void insertBreakImpl(final Object type) {
        this.writeLog("Range::insertBreak(" + type + ")");
        int t = 0;
        if (type instanceof Number) {
            t = ((Number) type).intValue();
        }
        this.isProtect();
        this.stopScreenUpdating();
        int kind = -1;
        int flag = -1;
        int type2 = t;
        if (type2 >= 9) {
            type2 = 6;
        }
        switch (type2) {
        case 1: {
            kind = 1;
            break;
        }
        case 2: {
            kind = 3;
            flag = 0;
            break;
        }
        case 3: {
            kind = 3;
            flag = 1;
            break;
        }
        case 4: {
            kind = 3;
            flag = 2;
            break;
        }
        case 5: {
            kind = 3;
            flag = 3;
            break;
        }
        case 0:
        case 7: {
            kind = 0;
            break;
        }
        case 6: {
            kind = 2;
            break;
        }
        case 8: {
            kind = 1;
            break;
        }
        default: {
            throw new MacroRunException("常量不存在: " + type2);
        }
        }
        final Object o = this.getParent();
        if (o instanceof Document) {
            final Document document = (Document) o;
            document.getMDocument().getModel().insertBreakAt(this.getStart(), kind, flag, this.mrange.getInsertFlags());
        }
        this.startScreenUpdating();
    }

    public void insertCaption(final Object label, final Object title, final Object titleAutoText, final Object position, final Object excludeLabel) {
        this.invoke(this, "insertCaptionImpl", new Class[] { Object.class, Object.class, Object.class, Object.class, Object.class }, new Object[] { label, title, titleAutoText, position, excludeLabel });
    }

    public void insertCaptionImpl(final Object label, final Object title, final Object titleAutoText, final Object position, final Object excludeLabel) {
        this.writeLog("Range::insertCaption(" + label + "," + title + "," + titleAutoText + "," + position + "," + excludeLabel + ")");
        final CaptionLabels labels = ((Application) this.getApplication()).getCaptionLabels();
        final CaptionLabel r = labels.item(label);
        if (label == null) {
            return;
        }
        if (position != null) {
            r.setPosition((int) position);
        }
        this.mrange.insertCaptionAt(r.getName(), (String) title);
    }

    public void insertCrossReference(final Object referenceType, final int referenceKind, final Object reference, final Object insertAsHyperlink, final Object includePosition, final Object separatorString, final Object paragraphNumberType) {
        this.invoke(this, "insertCrossReferenceImpl", new Class[] { Object.class, Integer.TYPE, Object.class, Object.class, Object.class, Object.class, Object.class }, new Object[] { referenceType, new Integer(referenceKind), reference, insertAsHyperlink, includePosition, separatorString, paragraphNumberType });
    }

    public void insertCrossReferenceImpl(final Object referenceType, final int referenceKind, final Object reference, final Object insertAsHyperlink, final Object includePosition, final Object separatorString, final Object paragraphNumberType) {
        this.writeLog("Range::insertCrossReference(" + referenceType + "," + referenceKind + "," + reference + "," + insertAsHyperlink + "," + includePosition + "," + separatorString + "," + paragraphNumberType + ")");
    }

    public void insertDatabase(final Object format, final Object style, final Object linkToSource, final Object writePasswordDocument, final Object writePasswordTemplate, final Object DataSource, final Object From, final Object To, final Object IncludeFields, final Object Connection, final Object SQLStatement, final Object SQLStatement1, final Object PasswordDocument, final Object PasswordTemplate) {
        this.invoke(this, "insertDatabaseImpl", new Class[] { Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class }, new Object[] { format, style, linkToSource, writePasswordDocument, writePasswordTemplate, DataSource, From, To, IncludeFields, Connection, SQLStatement, SQLStatement1, PasswordDocument, PasswordTemplate });
    }

    public void insertDatabaseImpl(final Object format, final Object style, final Object linkToSource, final Object writePasswordDocument, final Object writePasswordTemplate, final Object DataSource, final Object From, final Object To, final Object IncludeFields, final Object Connection, final Object SQLStatement, final Object SQLStatement1, final Object PasswordDocument, final Object PasswordTemplate) {
        this.writeLog("Range::insertDatabase(" + format + "," + style + "," + linkToSource + "," + writePasswordDocument + "," + writePasswordTemplate + "," + DataSource + "," + From + "," + To + "," + IncludeFields + "," + Connection + "," + SQLStatement + "," + SQLStatement1 + "," + PasswordDocument + "," + PasswordTemplate + ")");
    }

    public void insertDateTime(final Object dateTimeFormat, final Object insertAsField, final Object insertAsFullWidth, final Object DateLanguage, final Object CalendarType) {
        this.invoke(this, "insertDateTimeImpl", new Class[] { Object.class, Object.class, Object.class, Object.class, Object.class }, new Object[] { dateTimeFormat, insertAsField, insertAsFullWidth, DateLanguage, CalendarType });
    }

    public void insertDateTimeImpl(final Object dateTimeFormat, final Object insertAsField, final Object insertAsFullWidth, final Object DateLanguage, final Object CalendarType) {
        this.writeLog("Range::insertDateTime(" + dateTimeFormat + "," + insertAsField + "," + insertAsFullWidth + "," + DateLanguage + "," + CalendarType + ")");
        boolean field = false;
        if (insertAsField instanceof Boolean) {
            field = (boolean) insertAsField;
        }
        boolean fullWidth = false;
        if (insertAsFullWidth instanceof Boolean) {
            fullWidth = (boolean) insertAsFullWidth;
        }
        Object datef = dateTimeFormat;
        if (datef == null) {
            datef = "M/d/yyyy";
        }
        this.mrange.insertDateTimeText(String.valueOf(datef), field, fullWidth, (String) null);
    }

    public void insertFile(final String fileName, final Object range, final Object confirmConversions, final Object link, final Object attachment) {
        this.invoke(this, "insertFileImpl", new Class[] { String.class, Object.class, Object.class, Object.class, Object.class }, new Object[] { fileName, range, confirmConversions, link, attachment });
    }

    public boolean insertFile1(final String fileName, final Object range, final Object confirmConversions, final Object link, final Object attachment) {
        return (boolean) this.invoke(this, "insertFileImpl", new Class[] { String.class, Object.class, Object.class, Object.class, Object.class }, new Object[] { fileName, range, confirmConversions, link, attachment });
    }

    public boolean insertFileImpl(final String fileName, final Object range, final Object confirmConversions, final Object link, final Object attachment) {
        this.writeLog("Range::insertFile(" + fileName + "," + range + "," + confirmConversions + "," + link + "," + attachment + ")");
        if (fileName == null) {
            return false;
        }
        this.isProtect();
        this.stopScreenUpdating();
        if (range != null) {
            final Bookmark bookmark = this.getDocument().getBookmarks().item(range);
            if (bookmark != null) {
                bookmark.getRange().select();
            }
        }
        else {
            this.select();
        }

        String path = Utilities.download(((Application) this.getApplication()).encodeParam(fileName));
        final boolean val = this.mrange.insertFileText(path);
        this.startScreenUpdating();
        return val;
    }

    public void insertParagraph() {
        this.invoke(this, "insertParagraphImpl", (Class[])null, (Object[])null);
    }

    public void insertParagraphImpl() {
        this.writeLog("Range::insertParagraph");
        this.isProtect();
        this.stopScreenUpdating();
        this.mrange.clearRange();
        this.mrange.insertLineBreakAtEnd();
        this.startScreenUpdating();
    }

    public void insertParagraphAfter() {
        this.invoke(this, "insertParagraphAfterImpl", (Class[])null, (Object[])null);
    }

    public void insertParagraphAfterImpl() {
        this.writeLog("Range::insertParagraphAfter");
        this.isProtect();
        this.doStart();
        this.stopScreenUpdating();
        this.mrange.insertLineBreakAtEnd();
        this.startScreenUpdating();
        this.doEnd();
    }

    public void insertParagraphBefore() {
        this.invoke(this, "insertParagraphBeforeImpl", (Class[])null, (Object[])null);
    }

    public void insertParagraphBeforeImpl() {
        this.writeLog("Range::insertParagraphBefore");
        this.isProtect();
        this.doStart();
        this.stopScreenUpdating();
        this.mrange.insertLineBreakAtStart();
        this.startScreenUpdating();
        this.doEnd();
    }

    public void insertSymbol(final int charNumber, final Object font, final Object unicode, final Object bold) {
        this.invoke(this, "insertSymbolImpl", new Class[] { Integer.TYPE, Object.class, Object.class, Object.class }, new Object[] { new Integer(charNumber), font, unicode, bold });
    }

    public void insertSymbolImpl(final int charNumber, final Object font, final Object unicode, final Object bold) {
        this.writeLog("Range::insertSymbol(" + charNumber + "," + font + "," + unicode + "," + bold + ")");
        this.mrange.insertSymbolCode(charNumber, font, unicode, bold);
    }

    public void insertXML(final String XML, final Object isDataOnly) {
        this.insertXMLImpl(XML, isDataOnly);
    }

    public void insertXMLImpl(final String XML, final Object isDataOnly) {
        this.writeLog("Range::insertXML(" + XML + "," + isDataOnly + ")");


        final AppContext2 ctx = ((Application) this.getApplication()).getMainControl();
        if (ctx != null) {

            Document2 d2 = DocumentConverter.loadDocumentFromText(XML, ctx);

            if (d2 != null) {
                Document2 mDoc = (Document2) this.getDocument().getMWorkbook();
                long[] selRanges = this.getMRange().getRangeDataCopy();

                long pos = selRanges[0];

                DocumentConverter.insertItemIntoRange(selRanges[(int)(pos * 2)], selRanges[(int)(pos * 2) + 1], d2, mDoc);
                mrange.getEditor().refresh();

            }
            if (d2 != null) {
                d2.dispose2();
                d2 = null;
            }
        }
    }

    public String getWordOpenXML() {
        return getWordOpenXMLImpl();
    }

    public String getWordOpenXMLImpl() {
        this.writeLog("Range::getWordOpenXML");

        String xml = null;

        Document2 mDoc = (Document2) getDocument().getMWorkbook();
        if (mDoc != null) {
            long[] selRanges = getMRange().getRangeDataCopy();

            boolean isInCell = false;
            if(selRanges[0] > 1)
                isInCell = true;

            xml = DocumentConverter.exportRangeAsXml(selRanges[2], selRanges[3], isInCell, mDoc);
        }

        return xml;
    }

    public boolean inStory(final Range range) {
        return (boolean) this.invoke(this, "inStoryImpl", new Class[] { Range.class }, new Object[] { range });
    }

    public boolean inStoryImpl(final Range range) {
        this.writeLog("Range::inStory(" + range + ")");
        return this.isEqual(range);
    }

    public boolean isEqual(final Range range) {
        return (boolean) this.invoke(this, "isEqualImpl", new Class[] { Range.class }, new Object[] { range });
    }

    public boolean isEqualImpl(final Range range) {
        this.writeLog("Range::isEqual(" + range + ")");
        final int kind1 = this.getMRange().getSegmentKind();
        final int kind2 = range.getMRange().getSegmentKind();
        if (kind1 != kind2) {
            return false;
        }
        if (this.getStart() == range.getStart() && this.getEnd() == range.getEnd()) {
            return true;
        }
        return false;
    }

    public void lookupNameProperties() {
        this.invoke(this, "lookupNamePropertiesImpl", (Class[])null, (Object[])null);
    }

    public void lookupNamePropertiesImpl() {
        this.writeLog("Range::lookupNameProperties");
    }

    public void modifyEnclosure(final Object openingCharacter, final Object closingCharacter, final Object charactersInDialog) {
        this.invoke(this, "modifyEnclosureImpl", new Class[] { Object.class, Object.class, Object.class }, new Object[] { openingCharacter, closingCharacter, charactersInDialog });
    }

    public void modifyEnclosureImpl(final Object openingCharacter, final Object closingCharacter, final Object charactersInDialog) {
        this.writeLog("Range::modifyEnclosure(" + openingCharacter + "," + closingCharacter + "," + charactersInDialog + ")");
        this.mrange.insertSymbolAt(openingCharacter, closingCharacter, charactersInDialog);
    }

    public int move(final Object unit, final Object count) {
        return (int) this.invoke(this, "moveImpl", new Class[] { Object.class, Object.class }, new Object[] { unit, count });
    }

    public int moveImpl(final Object unit, final Object count) {
        this.writeLog("Range::move(" + unit + "," + count + ")");
        int what = 1;
        if (unit instanceof Number) {
            what = ((Number) unit).intValue();
        }
        int count2 = 1;
        if (count instanceof Number) {
            count2 = ((Number) count).intValue();
        }
        if (what == Integer.MAX_VALUE && count2 == Integer.MAX_VALUE) {
            return 1;
        }
        if (count2 > 0) {
            return this.moveRight(what, count2, 0);
        }
        return this.moveLeft(what, Math.abs(count2), 0);
    }

    public int moveEnd(final int unit, final int count) {
        return (int) this.invoke(this, "moveEndImpl", new Class[] { Object.class, Object.class }, new Object[] { new Integer(unit), new Integer(count) });
    }

    public int moveEnd(final Object unit, final Object count) {
        return (int) this.invoke(this, "moveEndImpl", new Class[] { Object.class, Object.class }, new Object[] { unit, count });
    }

    public int moveEndImpl(final Object unit, final Object count) {
        this.writeLog("Range::moveEnd(" + unit + "," + count + ")");
        int what = 1;
        if (unit instanceof Number) {
            what = ((Number) unit).intValue();
        }
        int count2 = 1;
        if (count instanceof Number) {
            count2 = ((Number) count).intValue();
        }
        if (what == Integer.MAX_VALUE && count2 == Integer.MAX_VALUE) {
            return 1;
        }
        this.isProtect();
        this.doStart();
        final int count3 = count2;
        final DocumentBody body = this.mrange.getTextEditor();
        final long start = this.mrange.getStart();
        final long end = this.mrange.getEnd();
        boolean extend = end != start;
        if (count3 >= 0) {
            extend = true;
        }
        final TextEditor editor = body.getEditor();
        this.mrange.syncSelection();
        boolean runloop = true;
        AutoFormatAction action = new AutoFormatAction(1, 39, editor);
        switch (what) {
        case 12: {
            runloop = true;
            break;
        }
        case 1: {
            if (count3 >= 0) {
                return this.moveRight(1, Math.abs(count3), (extend ? 1 : 0));
            }
            return this.moveLeft(1, Math.abs(count3), (extend ? 1 : 0));
        }
        case 2: {
            if (count3 >= 0) {
                return this.moveRight(2, Math.abs(count3), (extend ? 1 : 0));
            }
            return this.moveLeft(2, Math.abs(count3), (extend ? 1 : 0));
        }
        case 3: {
            runloop = false;
            action.moveSelectionEnd(3, count3);
            break;
        }
        case 5: {
            runloop = false;
            action.moveSelectionEnd(0, count3);
            break;
        }
        case 8: {
            runloop = false;
            action.moveSelectionEnd(5, count3);
            break;
        }
        default: {
            throw new MacroRunException("常量不存在: " + what);
        }
        }
        if (runloop) {
            final String s = this.mrange.getText();
            char c = ' ';
            if (s.length() > 0) {
                c = s.charAt(s.length() - 1);
            }
            int i2 = count3;
            if ('\n' == c || '\r' == c) {
                --i2;
            }
            Math.abs(i2);
            if (action != null) {
                for (int i3 = 0; i3 < i2 && (i3 == 0 || !checkUpOffset(editor)); ++i3) {
                    editor.getCaret().setPaintEnabled(true);
                    action.actionPerformed(null);
                }
            }
        }
        this.setEnd(this.getMRange().getTextEditor().getEditor().getSelectionEnd());
        editor.getActionHandler().updateView(editor, 15);
        this.doEnd();
        return (int) Math.abs(body.getEditor().getSelectionEnd() - start);
    }

    public int moveEndUntil(final Object cset, final Object count) {
        return (int) this.invoke(this, "moveEndUntilImpl", new Class[] { Object.class, Object.class }, new Object[] { cset, count });
    }

    public int moveEndUntilImpl(final Object cset, final Object count) {
        this.writeLog("Range::moveEndUntil(" + cset + "," + count + ")");
        return 0;
    }

    public int moveEndWhile(final Object cset, final Object count) {
        return (int) this.invoke(this, "moveEndWhileImpl", new Class[] { Object.class, Object.class }, new Object[] { cset, count });
    }

    public int moveEndWhileImpl(final Object cset, final Object count) {
        this.writeLog("Range::moveEndWhile(" + cset + "," + count + ")");
        return 0;
    }

    public int moveStart(final Object unit, final Object count) {
        return (int) this.invoke(this, "moveStartImpl", new Class[] { Object.class, Object.class }, new Object[] { unit, count });
    }

    public int moveStartImpl(final Object unit, final Object count) {
        this.writeLog("Range::moveStart(" + unit + "," + count + ")");
        int what = Integer.MAX_VALUE;
        if (unit instanceof Number) {
            what = ((Number) unit).intValue();
        }
        int count2 = Integer.MAX_VALUE;
        if (count instanceof Number) {
            count2 = ((Number) count).intValue();
        }
        if (what == Integer.MAX_VALUE && count2 == Integer.MAX_VALUE) {
            return 1;
        }
        this.isProtect();
        final int count3 = count2;
        final DocumentBody body = this.mrange.getTextEditor();
        long start = this.getMRange().getStart();
        body.getModel().setCaret(start);
        final TextEditor editor = body.getEditor();
        AutoFormatAction action = new AutoFormatAction(1, 39, editor);
        switch (what) {
        case 12: {
            break;
        }
        case 1: {
            action.moveSelection(1, count3);
            break;
        }
        case 2: {
            action.moveSelection(2, count3);
            break;
        }
        case 3: {
            action.moveSelection(3, count3);
            break;
        }
        case 4: {
            action.moveSelection(4, count3);
            break;
        }
        case 5: {
            action.moveSelection(0, count3);
            break;
        }
        case 8: {
            action.moveSelection(5, count3);
            break;
        }
        default: {
            throw new MacroRunException("常量不存在: " + what);
        }
        }
        this.setStart((int) this.getMRange().getTextEditor().getEditor().getSelectionStart());
        editor.getCaret().setPaintEnabled(true);
        editor.getActionHandler().updateView(editor, 15);
        return (int) Math.abs(body.getEditor().getSelectionEnd() - start);
    }

    public int moveStartUntil(final Object cset, final Object count) {
        return (int) this.invoke(this, "moveStartUntilImpl", new Class[] { Object.class, Object.class }, new Object[] { cset, count });
    }

    public int moveStartUntilImpl(final Object cset, final Object count) {
        this.writeLog("Range::moveStartUntil(" + cset + "," + count + ")");
        return 0;
    }

    public int moveStartWhile(final Object cset, final Object count) {
        return (int) this.invoke(this, "moveStartWhileImpl", new Class[] { Object.class, Object.class }, new Object[] { cset, count });
    }

    public int moveStartWhileImpl(final Object cset, final Object count) {
        this.writeLog("Range::moveStartWhile(" + cset + "," + count + ")");
        return 0;
    }

    public int moveUntil(final Object cset, final Object count) {
        return (int) this.invoke(this, "moveUntilImpl", new Class[] { Object.class, Object.class }, new Object[] { cset, count });
    }

    public int moveUntilImpl(final Object cset, final Object count) {
        this.writeLog("Range::moveUntil(" + cset + "," + count + ")");
        return 0;
    }

    public int moveWhile(final Object cset, final Object count) {
        return (int) this.invoke(this, "moveWhileImpl", new Class[] { Object.class, Object.class }, new Object[] { cset, count });
    }

    public int moveWhileImpl(final Object cset, final Object count) {
        this.writeLog("Range::moveWhile(" + cset + "," + count + ")");
        return 0;
    }

    public Range next(final Object unit, final Object count) {
        int what = Integer.MAX_VALUE;
        if (unit instanceof Number) {
            what = ((Number) unit).intValue();
        }
        int count2 = Integer.MAX_VALUE;
        if (count instanceof Number) {
            count2 = ((Number) count).intValue();
        }
        if (count2 > 0) {
            this.setStart(this.getEnd());
            this.select();
            this.moveRight(what, count2, 1);
        }
        else if (count2 < 0) {
            this.setEnd((long) this.getStart());
            this.select();
            this.moveLeft(what, Math.abs(count2), 1);
        }
        return this.getDocument().getSelection().getRange();
    }

    public void nextSubdocument() {
        this.invoke(this, "nextSubdocumentImpl", (Class[])null, (Object[])null);
    }

    public void nextSubdocumentImpl() {
        this.writeLog("Range::nextSubdocument");
    }

    public void paste() {
        this.invoke(this, "pasteImpl", (Class[])null, (Object[])null);
    }

    public void pasteImpl() {
        this.writeLog("Range::paste");
        this.isProtect();
        this.stopScreenUpdating();
        final Range sel = this.getDocument().getSelection().getRange();
        this.select();
        this.mrange.pasteFromClipboard();
        this.startScreenUpdating();
    }

    public void pasteAndFormat(final int type) {
        this.invoke(this, "pasteAndFormatImpl", new Class[] { Integer.TYPE }, new Object[] { new Integer(type) });
    }

    public void pasteAndFormatImpl(final int type) {
        this.writeLog("Range::pasteAndFormat(" + type + ")");
        this.isProtect();
        this.stopScreenUpdating();
        int mode = 0;
        switch (type) {
        case 16: {
            mode = 0;
            break;
        }
        case 20: {
            mode = 1;
            break;
        }
        case 22: {
            mode = 2;
            break;
        }
        }
        this.mrange.pasteSpecial(mode);
        this.startScreenUpdating();
    }

    public void pasteAppendTable() {
        this.invoke(this, "pasteAppendTableImpl", (Class[])null, (Object[])null);
    }

    public void pasteAppendTableImpl() {
        this.writeLog("Range::pasteAppendTable");
    }

    public void pasteAsNestedTable() {
        this.invoke(this, "pasteAsNestedTableImpl", (Class[])null, (Object[])null);
    }

    public void pasteAsNestedTableImpl() {
        this.writeLog("Range::pasteAsNestedTable");
        this.isProtect();
        this.stopScreenUpdating();
        final Range sel = this.getDocument().getSelection().getRange();
        this.doStart();
        this.mrange.pasteFromClipboard();
        sel.select();
        this.startScreenUpdating();
    }

    public void pasteExcelTable(final boolean linkedToExcel, final boolean wordFormatting, final boolean rtf) {
        this.invoke(this, "pasteExcelTableImpl", new Class[] { Boolean.TYPE, Boolean.TYPE, Boolean.TYPE }, new Object[] { new Boolean(linkedToExcel), new Boolean(wordFormatting), new Boolean(rtf) });
    }

    public void pasteExcelTableImpl(final boolean linkedToExcel, final boolean wordFormatting, final boolean rtf) {
        this.writeLog("Range::pasteExcelTable(" + linkedToExcel + "," + wordFormatting + "," + rtf + ")");
    }

    public void pasteSpecial(final Object iconIndex, final Object link, final Object placement, final Object displayAsIcon, final Object dataType, final Object iconFileName, final Object iconLabel) {
        this.invoke(this, "pasteSpecialImpl", new Class[] { Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class }, new Object[] { iconIndex, link, placement, displayAsIcon, dataType, iconFileName, iconLabel });
    }

    public void pasteSpecialImpl(final Object iconIndex, final Object link, final Object placement, final Object displayAsIcon, final Object dataType, final Object iconFileName, final Object iconLabel) {
        this.writeLog("Range::pasteSpecial(" + iconIndex + "," + link + "," + placement + "," + displayAsIcon + "," + dataType + "," + iconFileName + "," + iconLabel + ")");
        boolean intext = false;
        if (link instanceof Boolean) {
            intext = (boolean) link;
        }
        int type = 0;
        if (dataType instanceof Number) {
            type = ((Number) dataType).intValue();
        }
        else if (dataType instanceof String && StringUtils.isNumeric((String) dataType)) {
            type = Integer.parseInt((String) dataType);
        }
        this.isProtect();
        this.stopScreenUpdating();
        int pmode = intext ? 1 : 0;
        int mode = 4;
        switch (type) {
        case 0: {
            mode = 12;
            break;
        }
        case 1: {
            mode = 1;
            break;
        }
        case 2: {
            mode = 0;
            break;
        }
        case 3: {
            mode = 3;
            break;
        }
        case 4: {
            mode = 3;
            break;
        }
        case 8: {
            mode = 4;
            break;
        }
        case 10: {
            mode = 4;
            break;
        }
        }
        this.mrange.selectObjectWith(pmode, mode);
        this.startScreenUpdating();
    }

    public void phoneticGuide(final String text, final int alignment, final int size, final int raise, final String defaultFont) {
        this.invoke(this, "phoneticGuideImpl", new Class[] { String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, String.class }, new Object[] { text, new Integer(alignment), new Integer(size), new Integer(raise), defaultFont });
    }

    public void phoneticGuideImpl(final String text, final int alignment, final int size, final int raised, final String defaultFont) {
        this.writeLog("Range::phoneticGuide(" + text + "," + alignment + "," + size + "," + raised + "," + defaultFont + ")");
    }

    public Range previous(final Object unit, final Object count) {
        int what1 = Integer.MAX_VALUE;
        if (unit instanceof Number) {
            what1 = ((Number) unit).intValue();
        }
        int count2 = Integer.MAX_VALUE;
        if (count instanceof Number) {
            count2 = ((Number) count).intValue();
        }
        if (count2 < 0) {
            this.setStart(this.getEnd());
            this.select();
            this.moveRight(what1, Math.abs(count2), 1);
        }
        else if (count2 > 0) {
            this.setEnd((long) this.getStart());
            this.select();
            this.moveLeft(what1, count2, 1);
        }
        return this.getDocument().getSelection().getRange();
    }

    public void previousSubdocument() {
        this.invoke(this, "previousSubdocumentImpl", (Class[])null, (Object[])null);
    }

    public void previousSubdocumentImpl() {
        this.writeLog("Range::previousSubdocument");
    }

    public void relocate(final int direction) {
        this.invoke(this, "relocateImpl", new Class[] { Integer.TYPE }, new Object[] { new Integer(direction) });
    }

    public void relocateImpl(final int direction) {
        this.writeLog("Range::relocate(" + direction + ")");
    }

    public void select() {
        this.selectImpl();
    }

    public void selectImpl() {
        this.writeLog("Range::select");
        this.isProtect();
        this.mrange.syncSelection();
    }

    public void selectWithoutScroll() {
        this.invoke(this, "selectWithoutScrollImpl", (Class[])null, (Object[])null);
    }

    public void selectWithoutScrollImpl() {
        this.writeLog("Range::select");
        this.isProtect();
        this.mrange.setCaretSelection();
    }

    public void setRange(final int start, final int end) {
        this.invoke(this, "setRangeImpl", new Class[] { Integer.TYPE, Integer.TYPE }, new Object[] { new Integer(start), new Integer(end) });
    }

    public void setRangeImpl(int start, int end) {
        this.writeLog("Range::setRange(" + start + "," + end + ")");
        long startPos = start;
        long endPos = end;
        if (startPos < 0L) {
            startPos = 0L;
        }
        if (startPos > endPos) {
            long swapped = endPos;
        }
        this.setStart((int) startPos);
        this.setEnd(end);
    }

    public void sort(final Object excludeheader, final Object sortfield1, final Object sorttype, final Object sortfield2, final Object type, final Object sortfield3, final Object type1, final Object fieldseparator, final Object sortcolumn, final Object casesensitive, final Object languageid, final Object v0, final Object v1, final Object fielddesc1, final Object fielddesc2, final Object fielddesc3, final Object xxx, final Object yyy, final Object separatorchar) {
        this.invoke(this, "sortImpl", new Class[] { Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class }, new Object[] { excludeheader, sortfield1, sorttype, sortfield2, type, sortfield3, type1, fieldseparator, sortcolumn, casesensitive, languageid, v0, v1, fielddesc1, fielddesc2, fielddesc3, xxx, yyy, separatorchar });
    }

    public void sortImpl(final Object excludeheader, final Object sortfield1, final Object sorttype, final Object sortfield2, final Object type, final Object sortfield3, final Object type1, final Object fieldseparator, final Object sortcolumn, final Object casesensitive, final Object languageid, final Object v0, final Object v1, final Object fielddesc1, final Object fielddesc2, final Object fielddesc3, final Object xxx, final Object yyy, final Object separatorchar) {
        this.writeLog("Range::sort(" + excludeheader + "," + sortfield1 + "," + sorttype + "," + sortfield2 + "," + type + "," + sortfield3 + "," + type1 + "," + fieldseparator + "," + sortcolumn + "," + casesensitive + "," + languageid + "," + v0 + "," + v1 + "," + fielddesc1 + "," + fielddesc2 + "," + fielddesc3 + "," + xxx + "," + yyy + "," + separatorchar + ")");
    }

    public void sortAscending() {
        this.invoke(this, "sortAscendingImpl", (Class[])null, (Object[])null);
    }

    public void sortAscendingImpl() {
        this.writeLog("Range::sortAscending");
    }

    public void sortDescending() {
        this.invoke(this, "sortDescendingImpl", (Class[])null, (Object[])null);
    }

    public void sortDescendingImpl() {
        this.writeLog("Range::sortDescending");
    }

    public int startOf(final Object unit, final Object extend) {
        return (int) this.invoke(this, "startOfImpl", new Class[] { Object.class, Object.class }, new Object[] { unit, extend });
    }

    public int startOfImpl(final Object unit, final Object extend) {
        this.writeLog("Range::startOf(" + unit + "," + extend + ")");
        return 0;
    }

    public void subscribeTo(final String path, final int format) {
        this.invoke(this, "subscribeToImpl", new Class[] { String.class, Integer.TYPE }, new Object[] { path, new Integer(format) });
    }

    public void subscribeToImpl(final String path, final int format) {
        this.writeLog("Range::subscribeTo(" + path + "," + format + ")");
    }

    public void tcscConverter(final int direction, final boolean commonTerms, final boolean useVariants) {
        this.invoke(this, "tcscConverterImpl", new Class[] { Integer.TYPE, Boolean.TYPE, Boolean.TYPE }, new Object[] { new Integer(direction), new Boolean(commonTerms), new Boolean(useVariants) });
    }

    public void tcscConverterImpl(final int direction, final boolean commonTerms, final boolean useVariants) {
        this.writeLog("Range::tcscConverter(" + direction + "," + commonTerms + "," + useVariants + ")");
        this.isProtect();

        this.mrange.setTcscMode(direction == 0);
    }

    public void wholeStory() {
        this.invoke(this, "wholeStoryImpl", (Class[])null, (Object[])null);
    }

    public void wholeStoryImpl() {
        this.writeLog("Range::wholeStory");
        this.isProtect();
        final int kind = this.mrange.getSegmentKind();
        this.setRange(0, (int) this.mrange.getTextEditor().getModel().getAreaEnd(kind));
        this.select();
    }

    public int moveLeft(final int unit, final Object count, final Object wdMove) {
        return (int) this.invoke(this, "moveLeftImpl", new Class[] { Object.class, Object.class, Object.class }, new Object[] { new Integer(unit), count, wdMove });
    }

    public int moveLeft(final int unit, final int count, final int wdMove) {
        return (int) this.invoke(this, "moveLeftImpl", new Class[] { Object.class, Object.class, Object.class }, new Object[] { new Integer(unit), new Integer(count), new Integer(wdMove) });
    }

    public int moveLeft(final Object unit, final Object count, final Object wdMove) {
        return (int) this.invoke(this, "moveLeftImpl", new Class[] { Object.class, Object.class, Object.class }, new Object[] { unit, count, wdMove });
    }

    public int moveLeftImpl(final Object unit, final Object count, final Object wdMove) {
        this.writeLog("Range::moveLeft(" + unit + "," + count + "," + wdMove + ")");
        this.isProtect();
        int what = 1;
        if (unit instanceof Number) {
            what = ((Number) unit).intValue();
        }
        int count2 = 1;
        if (count instanceof Number) {
            count2 = ((Number) count).intValue();
        }
        int extend = 0;
        if (wdMove instanceof Number) {
            extend = ((Number) wdMove).intValue();
        }
        if (count2 == Integer.MIN_VALUE && extend == Integer.MIN_VALUE) {
            return 1;
        }
        if (this.mrange.getRangeCell() != null) {
            what = 12;
        }
        final DocumentBody body = this.mrange.getTextEditor();
        final TextEditor editor = body.getEditor();
        this.mrange.syncSelection();
        AutoFormatAction action = null;
        if (count2 < 0) {

            return this.moveRight(what, new Integer(Math.abs(count2)), wdMove);
        }
        final long start = this.getMRange().getStart();
        if (extend < 0 || extend > 1) {
            Integer.valueOf(0);
        }
        if (extend == 0) {
            switch (what) {
            case 1: {
                action = new AutoFormatAction(0, 37, editor);
                break;
            }
            case 2: {
                action = new AutoFormatAction(2, 37, editor);
                break;
            }
            case 3: {
                break;
            }
            case 4: {
                action = new AutoFormatAction(8, 38, editor);
                break;
            }
            case 12: {
                moveStartInTable(count2 + 1);
                break;
            }
            default: {
                throw new MacroRunException("常量不存在: " + what);
            }
            }
        }
        else if (extend == 1) {
            switch (what) {
            case 1: {
                action = new AutoFormatAction(1, 37, editor);
                break;
            }
            case 2: {
                action = new AutoFormatAction(3, 37, editor);
                break;
            }
            case 3: {
                break;
            }
            case 4: {
                action = new AutoFormatAction(9, 38, editor);
                break;
            }
            case 12: {
                moveStartInTable(count2 + 1);
                break;
            }
            default: {
                throw new MacroRunException("常量不存在: " + what);
            }
            }
        }
        for (int i2 = 0; i2 < count2 && (i2 == 0 || !checkUpOffset(editor)); ++i2) {
            if (what != 12 && action != null) {
                action.actionPerformed(null);
            }
        }
        if (what == 12) {
            DocumentViewUtils.applyCaretMove(editor, true);
        }
        this.setEnd(this.getMRange().getTextEditor().getEditor().getSelectionEnd());
        if (extend == 0) {
            this.refresh(editor);
        }
        return (int) Math.abs(body.getEditor().getSelectionEnd() - start);
    }

    public int moveRight(final int unit, final Object count, final Object wdMove) {
        return (int) this.invoke(this, "moveRightImpl", new Class[] { Object.class, Object.class, Object.class }, new Object[] { new Integer(unit), count, wdMove });
    }

    public int moveRight(final int unit, final int count, final int wdMove) {
        return (int) this.invoke(this, "moveRightImpl", new Class[] { Object.class, Object.class, Object.class }, new Object[] { new Integer(unit), new Integer(count), new Integer(wdMove) });
    }

    public int moveRight(final Object unit, final Object count, final Object wdMove) {
        return (int) this.invoke(this, "moveRightImpl", new Class[] { Object.class, Object.class, Object.class }, new Object[] { unit, count, wdMove });
    }

    public int moveRightImpl(final Object unit, final Object count, final Object wdMove) {
        this.writeLog("Range::moveRight(" + unit + "," + count + "," + wdMove + ")");
        this.isProtect();
        int what = 1;
        if (unit instanceof Number) {
            what = ((Number) unit).intValue();
        }
        int count2 = 1;
        if (count instanceof Number) {
            count2 = ((Number) count).intValue();
        }
        int extend = 0;
        if (wdMove instanceof Number) {
            extend = ((Number) wdMove).intValue();
        }
        if (count2 == Integer.MIN_VALUE && extend == Integer.MIN_VALUE) {
            return 1;
        }
        final DocumentBody body = this.mrange.getTextEditor();
        final TextEditor editor = body.getEditor();
        AutoFormatAction action = null;
        if (count2 < 0) {

            return this.moveLeft(what, new Integer(Math.abs(count2)), wdMove);
        }
        final long start = this.getMRange().getStart();
        if (extend < 0 || extend > 1) {
            Integer.valueOf(0);
        }
        if (extend == 0) {
            switch (what) {
            case 1: {
                action = new AutoFormatAction(0, 39, editor);
                break;
            }
            case 2: {
                action = new AutoFormatAction(2, 39, editor);
                break;
            }
            case 3: {
                break;
            }
            case 4: {
                action = new AutoFormatAction(8, 40, editor);
                break;
            }
            case 12: {
                moveEndInTable(count2 + 1);
                break;
            }
            default: {
                throw new MacroRunException("常量不存在: " + what);
            }
            }
        }
        else if (extend == 1) {
            switch (what) {
            case 1: {
                action = new AutoFormatAction(1, 39, editor);
                break;
            }
            case 2: {
                action = new AutoFormatAction(3, 39, editor);
                break;
            }
            case 3: {
                break;
            }
            case 4: {
                action = new AutoFormatAction(9, 40, editor);
                break;
            }
            case 12: {
                moveEndInTable(count2 + 1);
                break;
            }
            default: {
                throw new MacroRunException("常量不存在: " + what);
            }
            }
        }
        for (int i2 = 0; i2 < count2 && (i2 == 0 || !checkUpOffset(editor)); ++i2) {
            if (what != 12 && action != null) {
                action.actionPerformed(null);
            }
        }
        if (what == 12) {
            DocumentViewUtils.applyCaretMove(editor, false);
        }
        this.setEnd(this.getMRange().getTextEditor().getEditor().getSelectionEnd());
        if (extend == 0) {
            this.refresh(editor);
        }
        return (int) Math.abs(body.getEditor().getSelectionEnd() - start);
    }

    protected void refresh(final TextEditor editor) {
        editor.getCaret().setPaintEnabled(false);
        final Timer timer = new Timer(200, new RangeRepaintListener(this, editor));
        timer.setRepeats(false);
        timer.start();
    }

    private void moveEndInTable(final int move) {

        final Table table = this.getTable();

        if (table == null) {
            return;
        }

        final SelectionHost h = table.getMTable();
        final CellRangeModel crm = this.mrange.getRangeCellFrom(h);
        if (crm != null) {
            final int toprow = crm.getStartRow();
            final int bottomrow = crm.getEndRow();
            final int leftCol = crm.getStartColumn();
            final int rightCol = crm.getEndColumn();
            if (toprow == bottomrow && leftCol == rightCol) {
                final int colcount = table.getColCount();
                final int quot = (leftCol + move) / colcount;
                final int remain = leftCol + move - quot * colcount;
                if (toprow + quot <= table.getRowCount() - 1) {
                    h.selectArea(toprow + quot, remain, toprow + quot, remain);
                }
            }
            else {
                h.selectArea(toprow, leftCol, toprow, leftCol);
            }
        }
    }

    private void moveStartInTable(final int move) {

        final Table table = this.getTable();

        if (table == null) {
            return;
        }

        final SelectionHost h = table.getMTable();
        final CellRangeModel crm = this.mrange.getRangeCellFrom(h);
        if (crm != null) {
            final int toprow = crm.getStartRow();
            final int bottomrow = crm.getEndRow();
            final int leftCol = crm.getStartColumn();
            final int rightCol = crm.getEndColumn();
            if (toprow == bottomrow && leftCol == rightCol) {
                final int colcount = table.getColCount();
                int quot = move / colcount;
                final int remain = move - quot * colcount;
                int blocal = leftCol;
                if (leftCol - remain < 0) {
                    blocal = leftCol - remain + colcount;
                    ++quot;
                }
                else {
                    blocal = leftCol - remain;
                }
                if (toprow - quot >= 0) {
                    h.selectArea(toprow - quot, blocal, toprow - quot, blocal);
                }
            }
            else {
                h.selectArea(toprow, leftCol, toprow, leftCol);
            }
        }
    }

    private static boolean checkUpOffset(final TextEditor editor) {
        final long offset = editor.getCaret().getDot();
        final long src = DocumentViewUtils.getStartPosition(editor.getDocument(), offset);
        return offset == src;
    }

    private void checkIsNull() {

        if (this.mrange == null) {
            throw new NullPointerException();
        }

    }

    protected void isProtect() {

    }

    private void stopScreenUpdating() {
        ((Application) this.getApplication()).setScreenUpdating(false);
    }

    private void startScreenUpdating() {
        ((Application) this.getApplication()).setScreenUpdating(true);
    }

    private void doStart() {
        final Range sel = this.getDocument().getSelection().getRange();
        this.selectionPositionForSpecial = sel.getMRange().getRangeDataCopy();
        this.startOffsetForSpecial = sel.getMRange().getStart();
    }

    private void doEnd() {
        if (this.startOffsetForSpecial == 0L) {
            this.getMRange().getTextEditor().getModel().setCaret(0L);
        }
        else {
            final DocumentBody body = this.getDocument().getMDocument();
            final long[] startSpecial = DocumentActions.mapLayoutForward(body.getEditor(), this.selectionPositionForSpecial);
            body.getModel().getRangeSetOf(startSpecial).syncSelection();
        }
    }

    private String translateToMSText(final String text) {

        final String name = this.getDocument().getName();
        String inStr;
        if (name.endsWith(".docx") || name.endsWith(".docm")) {
            inStr = text.replace('\b', '/');
        }
        else {
            inStr = text.replace('\b', '\u0001');
        }

        String outStr = inStr.replaceAll("\n", "\r");
        outStr = outStr.replace('\u000f', '\f');
        final AppContext2 context = ((Application) this.getApplication()).getMainControl();
        final boolean allowNativeText = context.getOptions().isAllowNativeText();
        if (this.isNPAPIMode() && !allowNativeText) {
            outStr = outStr.replace('\0', ' ');
        }
        return outStr;
    }

    public boolean isEmptyObject() {
        return (boolean) this.invoke(this, "isEmptyObjectImpl", (Class[])null, (Object[])null);
    }

    public boolean isEmptyObjectImpl() {
        this.writeLog("Range::isEmptyObject");
        return this.isEmptyObject;
    }

    public void setEmptyObject(final boolean isEmptyObject) {
        this.invoke(this, "setEmptyObjectImpl", new Class[] { Boolean.TYPE }, new Object[] { new Boolean(isEmptyObject) });
    }

    public void setEmptyObjectImpl(final boolean isEmptyObject) {
        this.writeLog("Range::setEmptyObject(" + isEmptyObject + ")");
        this.isEmptyObject = isEmptyObject;
    }

    @Override
    public String toString() {
        return (String) this.invoke(this, "toStringImpl", (Class[])null, (Object[])null);
    }

    public String toStringImpl() {
        return "Range:[start: " + this.mrange.getStart() + ",end: " + this.mrange.getEnd() + "]";
    }

    public String getTextAsHtml() {
        return (String) this.invoke(this, "getTextAsHtmlImpl", (Class[])null, (Object[])null);
    }

    public String getTextAsHtmlImpl() {
        this.writeLog("Range::getTextAsHtml");

        return this.getTextAsHtml("UTF-8");
    }

    public String getTextAsHtml(final String encoding) {
        return (String) this.invoke(this, "getTextAsHtmlImpl", new Class[] { String.class }, new Object[] { encoding });
    }

    public String getTextAsHtmlImpl(final String encoding) {
        this.writeLog("Range::getTextAsHtml(" + encoding + ")");

        String path = this.mrange.getRenderedText();
        final File file = new File(path);
        final byte[] buffer = new byte[(int) file.length()];
        String html = "";

        try {
            final FileInputStream fis = new FileInputStream(file);
            fis.read(buffer);
            html = new String(buffer, encoding).replaceAll("<xml>", "").replaceAll("</xml>", "");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return html;
    }

    public String getTextAsMht() {
        return (String) this.invoke(this, "getTextAsMhtImpl", (Class[])null, (Object[])null);
    }

    public String getTextAsMhtImpl() {
        this.writeLog("Range::getTextAsHtml");

        return this.getTextAsHtmlImpl(1, "UTF-8");
    }

    public DocumentFields getDocumentFields() {
        return (DocumentFields) this.invoke(this, "getDocumentFieldsImpl", (Class[])null, (Object[])null);
    }

    public DocumentFields getDocumentFieldsImpl() {
        if (this.documentFields == null) {
            this.documentFields = new DocumentFields(this.getApplication(), this, this.mrange.getDocumentFieldModel());
        }
        return this.documentFields;
    }

    private String getTextAsHtmlImpl(final int mht, String encoding) {
        this.writeLog("Range::getTextAsHtmlImpl(" + mht + "," + encoding + ")");

        String path = null;
        String html = "";

        if (mht == 1) {
            encoding = "GB2312";

            path = this.mrange.getRenderedTextTo();
        }
        else {
            path = this.mrange.getRenderedText();
        }
        this.writeLog("Range::getTextAsHtmlImpl()::path=" + path);

        final File file = new File(path);
        final byte[] buffer = new byte[(int) file.length()];

        try {
            final FileInputStream fis = new FileInputStream(file);
            fis.read(buffer);
            html = new String(buffer, encoding).replaceAll("<xml>", "").replaceAll("</xml>", "");
        }
        catch (Exception e) {
            ErrorLog.log(e);
        }
        return html;
    }

    public ContentControls getContentControls() {
        this.writeLog("Range::getContentControls");

        if (contentControls == null) {
            final DocumentBody body = this.mrange.getTextEditor();
            contentControls = new ContentControls(this.getApplication(), this, app.contentcontrol.ContentControls.getFormStore(body.getModel()));
        }
        return contentControls;
    }

}
