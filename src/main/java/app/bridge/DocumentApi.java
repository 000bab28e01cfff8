package app.bridge;

import app.api.doc.AttributeContext;
import app.api.doc.Authors;
import app.api.doc.Block;
import app.api.doc.Borders;
import app.api.doc.CellAttributes;
import app.api.doc.CellSelector;
import app.api.doc.Comments;
import app.api.doc.ContextSource;
import app.api.doc.DataItem;
import app.api.text.HistorySink;
import app.api.doc.DocumentItem;
import app.api.doc.DocumentProperties;
import app.api.doc.FormFields;
import app.api.objects.HyperlinkCollection;
import app.api.doc.MarkHandler;
import app.api.doc.Markers;
import app.api.doc.NamedField;
import app.api.doc.NodeDetail;
import app.api.doc.NodeHeader;
import app.api.doc.Notes;
import app.api.doc.PageRange;
import app.api.doc.PageRangeItem;
import app.api.doc.PageState;
import tools.word.model.Host;
import app.api.doc.Revisions;
import app.api.doc.RowBounds;
import app.api.doc.ScrollHelper;
import app.api.doc.SectionView;
import app.api.doc.SelectionModel;
import app.api.doc.SheetList;
import app.api.doc.StateHistory;
import app.api.doc.SubRowList;
import app.api.doc.TableActions;
import app.api.doc.TextPanel;
import app.api.format.CharacterFormat;
import app.api.format.DocumentFormat;
import app.settings.DocumentSettings;
import app.api.format.PageSetup;
import app.api.format.ParagraphAttributes;
import app.api.format.ParagraphFormat;
import app.api.object.ObjectModel;
import app.api.print.PrintManager;
import app.api.shape.PageObject;
import tools.graphics.shape.ShapeBase;
import app.api.shape.ShapeLayout;
import app.api.shape.ShapeRange;
import app.doc.util.TextEditor;
import emo.file.print.PrintSettings;
import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The document a macro or an embedding host works on: its text, selection, marks, comments,
 * revisions, shapes, properties and views. EditorBridge implements it over a TextEditor.
 */
public interface DocumentApi {
    void addMouseListener(MouseListener listener);

    void removeMouseListener(MouseListener listener);

    void addKeyListener(KeyListener listener);

    void removeKeyListener(KeyListener listener);

    long convertPosition(long displayPos);

    long[] highlightRange(long docStart, long docLen, Color color, long[] outResult);

    long[] selectRange(long docStart, long docLen, Object obj, long[] outResult);

    RowBounds getRowBounds();

    CellAttributes getColorNames();

    MarkHandler getMarkHandler();

    SubRowList getSubRowListCaptures();

    void refreshView();

    void saveDocument(String fn);

    String getDocumentName();

    long getSectionStart(int index);

    String getSectionName(int index);

    long getSectionEnd(int index);

    void moveCaret(long position);

    long getCaretPosition();

    void extendSelection(long start, long length, boolean forward);

    int countPages();

    int countPagesRefreshed(boolean refresh);

    int getLineCount();

    int getWordCount();

    SectionView getSectionView(int index);

    int getSectionCount();

    int getPageIndexAt(long position);

    void applyStyle(long start, int docStart, int docLen, CharacterFormat style);

    void deleteSection(int index);

    void deleteSections(int fromIndex, int toIndex);

    void runCommand(int commandId, String paramName);

    void applyFlags(boolean[] flags, String paramName);

    int getEditMode();

    int validateName(String name);

    ShapeRange getShapeRange();

    ShapeBase getShapeGroup();

    DocumentSettings getDocumentSettings();

    void setDocumentSettings(DocumentSettings object);

    PageSetup getSectionPageSetup(int rowDirection);

    PageSetup getPageSetupAt(long offset);

    void setPageSetupAt(PageSetup object, long off_caret);

    void setPageSetupForSections(PageSetup object, int rowDirection, int colDirection);

    void applyParagraphFormat(long off_caret, long off_end, ParagraphFormat object);

    void applyDocumentFormat(DocumentFormat arg0);

    Revisions getRevisionList();

    boolean isTrackingRevisions();

    void nextRevision();

    void previousRevision();

    void acceptRevision();

    void rejectRevision();

    DocumentProperties getDocumentProperties();

    PrintManager getPrintJob();

    PageRangeItem[] buildSections();

    void fillSection(PageRangeItem pri);

    void onReady();

    void showDocumentInfo();

    void insertTextField(int layoutDirection, int attr, String name, String value, int fontHeight, boolean layoutMode);

    void insertTextFieldWithFlags(int layoutDirection, int attr, String name, String value, int fontHeight, boolean layoutMode, boolean exists);

    void insertHolderByAi(int layoutDirection, int attr, String name, String tip, int fontHeight, boolean layoutMode, boolean undo, boolean begin);

    void insertTextFieldSimple(int layoutDirection, int attr, String name, String value, int fontHeight);

    ParagraphFormat getSelectionInfo();

    DocumentFormat getSelectionAt();

    void deselectAll();

    void exportPage(int rowDirection, String path);

    void exportAllPages(String outputDir);

    void exportDocumentJpg(String path);

    boolean canNavigateTo(String path);

    void onIdle();

    long getCurrentPosition();

    long getEndPosition();

    long[] getAllBounds();

    long[] getSectionBounds();

    Point getCaretScreenPoint();

    Point getCaretPoint();

    Point getPointAt(long position);

    void renameDocument(String name);

    SheetList getSheetListing();

    void setViewMode(int mode);

    void pasteWithFormat(long src, long dst, CharacterFormat style, boolean flag);

    ObjectModel getSelectedObject();

    NodeDetail getNodeDetail();

    NodeHeader getNodeHeader();

    Comments getCommentHelper();

    HyperlinkCollection getDataHelper();

    ScrollHelper getScrollHelper();

    Block getBlockAt(long position);

    Block getBlockAfter(long position);

    void flushLayout();

    void refreshLayout();

    void recalculateLayout();

    void insertBlock(long position, Block block);

    void removeBlock(long position, Block block);

    void applyAttributes(long offset, long length, ParagraphAttributes attributes);

    CharacterFormat getStyleAt(long position);

    ParagraphAttributes getSegmentAt(long position);

    PageState[] getPageRanges(int start, int end);

    Host createRangeRaw(long start, long end);

    Host createRangeFromArray(long[] offsets);

    NamedField findByName(String name);

    NamedField[] getAllNamedFields();

    NamedField createNamedField(int type, long length, int availablePages, String name);

    void deleteNamedField(String name);

    void removeNamedField(String name);

    NamedField findField(String name);

    DocumentItem getItemAt(long position);

    ShapeLayout getLayoutHelper();

    byte[] getRawData(int serialNumber);

    HashMap getAttributeMap();

    void setAttributeMap(HashMap cl);

    void setDisplayMode(boolean showImage, boolean showText);

    void refreshPage();

    void setModified(boolean modified);

    void hideMarkByAuthor(String author, boolean hide, boolean markOnly);

    boolean isMarkHidden(String author);

    List getAuthors();

    void setMarkHidden(boolean hide);

    boolean isAllMarksHidden();

    void showMarks();

    void hideMarks();

    Authors getBlockHelper();

    PageRange getRangeCursor();

    void insertImage(byte[] extra, String arg1);

    PageObject[] toPageObjects(Object[] images);

    void initRenderer();

    void setHeaderShown(boolean show);

    boolean isHidden();

    long getDocumentLength();

    AttributeContext createContext(ContextSource arg0);

    Revisions createEditModel();

    void applyMediatorRange(TextEditor owner_e, long start_p, long end_p);

    StateHistory getStateHelper();

    boolean isNonEmpty();

    HistorySink createDocumentAccess();

    DataItem[] getDataAt(int position);

    DataItem getDataAtOffset(long position, int offset);

    DataItem getDataByPosition(long position);

    boolean isDataAt(long iOffset);

    boolean removeData(DataItem data);

    void printDocument(boolean isPrint, boolean showProgress, long pageType, String fileName, long fromPage, long toPage, long scaleType, long copies, Object pageList, long printOrder, boolean printToFile, boolean collate, Object options, boolean printHidden, long pagesAcross, long pagesDown, double scaleX, double scaleY);

    void runSpecial();

    void setSheetColor(Color bg);

    Color getSheetColor();

    void ensureDefaultStyle(boolean flag);

    void addBookmarks(Host[] ranges, String name);

    Host[] getBookmarks();

    void removeBookmarks(Host[] markers, String name);

    Rectangle toScreenRect(Rectangle rect);

    Rectangle getVisibleScreenRect();

    Rectangle[] getRectsForPages(int i_page_first, int i_page_last);

    Rectangle[] getObjectRects(int i_page_first, int i_page_last);

    Rectangle[] getRectsWithOffset(int i_page_first, int i_page_last);

    Rectangle getVisibleRect();

    void scrollToRect(Rectangle rect);

    ArrayList insertImages(BufferedImage[] imgs, Rectangle[] rect_4_imgs, int idx_page_start, int idx_page_end);

    TextPanel getTextPanel();

    SelectionModel getSelectionModel();

    Markers getMarkers();

    Markers getMarkersWithType1();

    Markers getMarkersWithType2();

    Notes getNoteHelper();

    void applyBlock(long start,SelectionModel mm);

    void refreshRangeBackground();

    byte[] captureAsJpeg(int i_page);

    VisibilityToggle getNoteHelperAlt();

    void setSuppressed(boolean t);

    boolean isSuppressed();

    void setTracking(boolean bool);

    boolean isTracking();

    CellSelector getCellSelector();

    FormFields getOffsetHelper();

    Borders getBorderHelper();

    TableActions getTableHelper();

    void repaintAllCells();

    boolean isPrintMode();

    void setPrintMode(boolean printMode);

    PageObject createEmptyPage();

    void refreshAll();

    void setStatus(int status);

    void setSavedPosition(long pos);

    long getSavedPosition();

    boolean isBusy();

    boolean isPending();

    boolean isAutoInsert();

    boolean isForced();

    boolean isKeepSelection();

    void resetLayoutCache(int action);

    boolean canEditDocument();

    void close();

    void refreshAfterChange();

    void setEditable(boolean editable);

    void setLineStyle(long[] range,byte status);

    void commitDocument();

    void showMessage(String title);

    void registerCaretListener();

    void updateCaretState();

    PrintSettings printAndGetSettings(boolean isPrint, boolean showProgress, long pageType, String fileName, long fromPage, long toPage, long scaleType, long copies, Object pageList, long printOrder, boolean printToFile, boolean collate, Object options, boolean printHidden, long pagesAcross, long pagesDown, double scaleX, double scaleY);
}
