package tools.word.model;

import app.api.attr.LayoutAttributes;
import app.api.attr.NumberingAttributes;
import app.api.attr.ParagraphAttributes;
import app.api.attr.TextStyleInfo;
import app.api.data.FieldData;
import app.api.graphics.ShapeHandle;
import app.api.graphics.ShapeSelection;
import app.api.graphics.SolidObjectList;
import app.api.text.BulletFormat;
import app.api.text.DrawingItem;
import app.api.text.EditorList;
import app.api.text.ItemView;
import app.api.text.ListLevel;
import app.api.text.PageSection;
import app.api.text.ParagraphCollection;
import app.api.doc.Revisions;
import app.api.text.SelectionArea;
import app.bridge.Session2;
import app.api.control.ColumnLayout;
import app.api.text.SortOptions;
import app.api.text.StyleCollection;
import app.api.text.TableSource;
import app.api.text.TextStyle;
import app.bridge.PageRangeInfo;
import app.style2.CellAttr;
import emo.system.AppContext2;
import app.fields.FieldManager;
import app.bridge.RevisionList;
import app.doc.util.TextEditor;
import app.text.attrs.FontAttributes;
import engine.text.model.CellRangeModel;
import engine.text.model.SelectionHost;
import tools.text.model.ParagraphList;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.Vector;

/**
 * A range of a text document as the macro object model works on it: the span from a start to an
 * end offset in one story of a document body, with the edits, the formats and the table cells
 * that the range reaches. app.bridge.TextRange3 implements it.
 */
public interface Host {

    /**
     * @return the editor that shows and edits the range's document
     */
    TextEditor getEditor();

    // ---- the ends

    /**
     * Moves the start to the document offset start.
     */
    void setStart(long start);

    /**
     * Moves the end to the document offset end.
     */
    void setEnd(long end);

    /**
     * Moves both ends to one of them: direction 1 the start, 0 the end.
     */
    void collapseTo(int direction);

    /**
     * @return the range from start to end of this range's story
     */
    Host subRange(int start, int end);

    /**
     * @return 0 for a range of the document's text, 1 and 2 for one of a header or a footer
     */
    int getHostType();

    // ---- the text

    String getText();

    void setText(String text);

    void insertDateTimeText(String format, boolean asField, boolean fullWidth, String calendar);

    void insertCaptionAt(String label, String title);

    /**
     * @return whether the file at path could be read into the range
     */
    boolean insertFileText(String path);

    int getInsertFlags();

    // ---- edits

    void refresh();

    void copyFormat();

    void pasteFormat();

    void autoFormat();

    void prepareBreak();

    void prepareEdit();

    void gotoForward(int what, int count, String name);

    void gotoBackward(int what, int count, String name);

    void setTcscMode(boolean toTraditional);

    /**
     * @return the notes of kind (0 the endnotes, 1 the footnotes) of the range's document
     */
    Marker getNotes(int kind);

    /**
     * @return the paragraphs that the range reaches
     */
    ParagraphList getParagraphList();

    /**
     * @return the revisions that the range holds
     */
    RevisionList getRevisionModel();

    /**
     * @return the page setup of the section that holds the range's start
     */
    PageSetupModel getPageSetupModel();

    /**
     * @return the borders of the range's text or paragraphs
     */
    BorderAttributes getBorderAttribute();

    void setBorderAttribute(BorderAttributes borders);

    // ---- character formats

    int getCaseCode();

    void setCaseCode(int caseCode);

    float getFitWidth();

    void setFitWidth(float width);

    int getOrientationBits();

    void setOrientationBits(int bits);

    // ---- tables

    CellRangeModel getCellRange();

    /**
     * @return the font of the range as the spreadsheet macro Font object edits it
     */
    tools.text.attr.FontAttributes getFontAttribute();

    void setFontAttribute(tools.text.attr.FontAttributes attributes, boolean replace);

    // ---- the range as the text editor works on it

    /**
     * @return -1 while the range is the whole of the document's text, 0 once its ends are set
     */
    int getStateFlag();

    FieldManager getFieldManager();

    void setRangeFlags();

    void setRangeMarks();

    void pasteFromClipboard();

    void pasteSpecial(int type);

    void clearRange();

    void lockRange();

    void toggleRange();

    /**
     * @return a copy of the character attributes of the range's text
     */
    FontAttributes getBorderAttrs();

    FontAttributes getBorderStart();

    FontAttributes getBorderEnd();

    /**
     * Sets the attributes marked as set in attrs on the range's text; all of them (clearing the
     * rest) when apply.
     */
    void applyBorderAttrs(FontAttributes attrs, boolean apply);

    ParagraphAttributes getFrameAttrs();

    void setFrameAttrs(ParagraphAttributes attrs, boolean flag);

    void replaceWithText(String text, FontAttributes charFormat);

    void insertText(String html, FontAttributes charFormat);

    void insertPlainText(String html);

    void insertPlainTextAtEnd(String html);

    String getPlainText();

    void setTextWithStyle(String text, FontAttributes charFormat);

    void clearLayout();

    void setLevel(int level);

    int getMode();

    int getSelectionCode();

    void insertLineBreakAtEnd();

    void insertLineBreakAtStart();

    ShapeHandle insertShapeAtEnd(String text, float top, float left);

    ShapeHandle insertShape(String text, float top, float left);

    void applyTextFormatAtEnd(String text, float top, float left);

    void applyTextFormat(String text, float top, float left);

    void applyWordArtAtEnd(String text, float top, float left);

    void applyWordArt(String text, float top, float left);

    void insertOutlineAtEnd(String outlineTxt, FontAttributes formatInfo);

    void insertOutline(String outlineTxt, FontAttributes formatInfo);

    void syncSelection();

    void setCaretSelection();

    void setSelectionRange(boolean forward);

    TextStyleInfo getCharStyle();

    void applyListStyle(TextStyleInfo formatInfo);

    NumberingAttributes getNumberStyle();

    void applyTableStyle(NumberingAttributes formatInfo);

    void setRangeModeFlag(boolean recalcFlag);

    FieldData getCharProps();

    BulletFormat getBulletHelper();

    void exportRange(FieldData properties);

    void expandSelection();

    void applyStyleModel(TextStyle dataStyle);

    void setRangeColor(Color colorStyleLite);

    Color getRangeColor();

    void clearRangeColor();

    void applyRangeShading();

    ListLevel getItemAt(int x, int y);

    ListLevel[] getItemsAt(int x, int y);

    SelectionArea getRangeSelection();

    void clearRangeFormatting();

    void insertComment(int position, String commentText, FontAttributes attributes);

    void insertCommentAt(int position, String commentText, FontAttributes attributes);

    void insertFormattedAtEnd(String xmlData, boolean replaceMode, boolean overwriteMode, FontAttributes moveMode);

    void insertFormattedAt(String xmlData, boolean replaceMode, boolean overwriteMode, FontAttributes moveMode);

    void insertPlain(String formatInfo, boolean append, boolean recalcFlag, FontAttributes attributes);

    String getPlainTextAt(String formatInfo, boolean append, boolean recalcFlag, FontAttributes attributes);

    void insertPlainAt(String formatInfo, boolean append, boolean recalcFlag, FontAttributes attributes);

    Vector getParagraphDetails();

    int[] getScoresFor(byte item);

    byte getKindCode();

    void applyBullet(ListLevel value, boolean flag, int uint);

    void applyBullets(ListLevel[] value, boolean flag, int uint, int uint2, int entryCount);

    long getRelativeStart();

    long getRelativeEnd();

    long getStart();

    long getEnd();

    Host setRange(long start, long end);

    ColumnLayout getShapeFormat();

    void applyShapeFormat(ColumnLayout formatTab);

    TextEditor getTextEditor();

    void applyRangeStyle(long start, long end, FontAttributes formatInfo, boolean flag);

    void clearRangeAt(long start, long end);

    void insertTextAt(long start, String text, FontAttributes charFormat);

    FontAttributes getBorderAt(long pos);

    Revisions getFrame(TextEditor editor);

    void setStartIndex(long newValue);

    void setEndIndex(long newValue);

    boolean isSelected();

    void setSelected(boolean newValue);

    void applyGroupLayout(TextEditor editor, int value);

    void clearGroupLayout();

    boolean isWrapped();

    void insertAndSelect(String selectMode, String text);

    float getFontScale();

    void setFontScale(float scale);

    void refreshText();

    void sortTable(SortOptions choice);

    LayoutAttributes getLayoutRange();

    void setLayoutRange(LayoutAttributes formatTab);

    void insertCrossRef(String type, String ref);

    void insertCrossRefWith(String type, String refer, boolean number);

    PageRangeInfo getPageRange();

    /**
     * The counts of the range's text (pages, words, lines, characters, paragraphs), with flag
     * written into the document model's attributes as the count flag (app.bridge.PageRangeInfo).
     */
    app.api.model.TextStatistics getStatistics(boolean flag);

    Host expandForward(int head, int tail);

    Host expandBackward(int head, int tail);

    Session2 getItemSession(boolean flag);

    void setTextStyle(String styleName);

    TextStyle getFontFamily();

    CellRangeModel getCellRangeFrom(SelectionHost selection);

    DrawingItem[] getDrawingItems();

    ShapeSelection getShapeSelection();

    boolean findText(String text);

    void insertSymbolCode(int code, Object font, Object unicode, Object extra);

    CellRangeModel getRangeCell();

    CellRangeModel getRangeCellFrom(SelectionHost selection);

    /**
     * @return the path of a file that the range's text is written to
     */
    String getRenderedText();

    void copyTo(String fileto) throws Exception;

    String getRenderedTextTo();

    CellAttr getCellAttr();

    TableSource createTableView();

    void applyMarkers();

    app.api.model.PageSetupModel getParagraphSetup();

    void applyParagraphSetup(app.api.model.PageSetupModel parapara);

    ParagraphCollection getParagraphs();

    StyleCollection getStylePane();

    boolean canEditFormat();

    /**
     * @return the kind of story that holds the range's start: 0 the main text, others the
     *         headers, footers, notes, comments and text boxes
     */
    int getSegmentKind();

    SolidObjectList getSelectedObjects();

    void insertFieldText(int kindCode, int action, String option);

    void insertFieldNumber(int kindCode, int listType, String option);

    void selectObjectWith(int item, int arg2);

    PageSection getSegmentAt(int arg);

    Rectangle getScreenBounds(boolean transformed);

    void insertImage(String filename, String idx) throws IOException;

    void applySetting();

    Revisions getCachedFrame();

    int getStyleCode();

    void setHighlight(int clr);

    SelectionHost createSelection(char separator, int startRow, int startColumn, int fieldCount, int dataCount, boolean hasValues, int direction, int layout);

    int[] getCharCounts(char delim);

    AppContext2 getAppContext();

    long[] getRangeData();

    long[] getRangeDataCopy();

    boolean isShowAll();

    void setShowAll(boolean newValue);

    ItemView createItemPanel(boolean visible);

    void selectPosition(int direction);

    EditorList getEditorList();

    void insertSymbolAt(Object element, Object strategy, Object param);
}
