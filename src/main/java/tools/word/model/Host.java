package tools.word.model;

import app.attrs.AttributeSet2;
import app.bridge.RevisionList;
import app.clipboard.ShapeObject;
import app.doc.util.TextEditor;
import app.text.attrs.FontAttributes;
import engine.text.model.CellRangeModel;
import engine.text.model.SelectionHost;
import tools.text.model.ParagraphList;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * A range of a text document as the macro object model works on it: the span from a start to an
 * end offset in one story of a document body, with the edits, the formats and the table cells
 * that the range reaches. The ends go under several names in the callers; each of those names
 * reads or moves the same end.
 */
public interface Host {

    /**
     * @return the body of the document that holds the range
     */
    DocumentBody getBody();

    default TextEditor getEditor() {
        return getBody().getEditor();
    }

    // ---- the ends

    long getStartOffset();

    long getEndOffset();

    void setStart(long start);

    void setEnd(long end);

    /**
     * @return the offset of an object range (an inline shape's anchor)
     */
    long getPosition();

    /**
     * Moves both ends to one of them: direction 1 the start, 0 the end.
     */
    void collapseTo(int direction);

    /**
     * @return the range from start to end of this range's story
     */
    Host subRange(int start, int end);

    /**
     * @return the start and end offsets of each part of the range, in pairs
     */
    long[] toArray();

    /**
     * @return the offsets of the range's parts as the selection would hold them
     */
    long[] getSelectionPositions();

    long[] getSelectionRange();

    /**
     * @return the kind of story that holds the range: 0 (or -1) the main text, others the
     *         headers, footers, notes, comments and text boxes
     */
    int getStoryKind();

    int getStoryType();

    /**
     * @return 0 for a range of the document's text, 1 and 2 for one of a header or a footer
     */
    int getHostType();

    /**
     * @return -1 when the range lies outside every bookmark's scope
     */
    int getScope();

    int getType();

    // ---- the text

    String getText();

    void setText(String text);

    String getTextString();

    void replaceText(String text);

    void insertAfterText(String text, AttributeSet2 attributes);

    void insertBeforeText(String text, AttributeSet2 attributes);

    void insertParagraphMark();

    void insertParagraphAtStart();

    void insertSymbolAt(int charNumber, Object font, Object unicode, Object bold);

    void insertDateTimeText(String format, boolean asField, boolean fullWidth, String calendar);

    void insertCaptionAt(String label, String title);

    /**
     * @return whether the file at path could be read into the range
     */
    boolean insertFileText(String path);

    String getFilePath();

    String getFilePathGbk();

    int getInsertFlags();

    // ---- edits

    void activate();

    void activateNoScroll();

    void refresh();

    void reset();

    void clear();

    void delete();

    void deleteSelection();

    void copySelection();

    void cutSelection();

    void pasteSelection();

    void pasteWithMode(int mode);

    void pasteSpecialMode(int pasteMode, int mode);

    void copyFormat();

    void pasteFormat();

    void resetAttributes();

    void autoFormat();

    void prepareBreak();

    void prepareEdit();

    void gotoForward(int what, int count, String name);

    void gotoBackward(int what, int count, String name);

    void setCodeMode(boolean codes);

    void setShowFieldCodes(boolean show);

    void setTcscMode(boolean toTraditional);

    void modifyEnclosure(Object style, Object symbol, Object enclosedText);

    /**
     * @return the bounds of the range on the screen (after scrolling it into view when scroll)
     */
    Rectangle getRangeBounds(boolean scroll);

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

    int getCharWidthCode();

    float getFitWidth();

    void setFitWidth(float width);

    void setHighlightColor(Color color);

    int getOrientationBits();

    void setOrientationBits(int bits);

    boolean isTwoLinesInOne();

    void setTwoLinesInOne(TextEditor editor, int mode);

    void clearTwoLinesInOne();

    // ---- tables

    /**
     * Turns the range's text into a table, its cells split at sep.
     */
    SelectionHost createTable(char sep, int rows, int columns, int columnWidth, int format,
            boolean autoFit, int defaultBehavior, int autoFitBehavior);

    /**
     * @return the rows and columns a table made of the range's text split at sep would have
     */
    int[] getTableDimensions(char sep);

    /**
     * @return the cells of the table that the range lies in, or null
     */
    CellRangeModel getTableRange();

    CellRangeModel getCellRange();

    /**
     * @return the cells of table that the range covers
     */
    CellRangeModel getCellRangeIn(SelectionHost table);

    /**
     * @return the shape (or shapes) that the range holds, or null where it holds none
     */
    ShapeObject getShapeObject();

    /**
     * @return a copy of the character attributes of the range's text
     */
    FontAttributes getFontAttributes();

    /**
     * Sets the attributes marked as set in attributes on the range's text; all of them (clearing
     * the rest) when replace.
     */
    void applyFontAttributes(FontAttributes attributes, boolean replace);

    /**
     * @return the font of the range as the spreadsheet macro Font object edits it
     */
    tools.text.attr.FontAttributes getFontAttribute();

    void setFontAttribute(tools.text.attr.FontAttributes attributes, boolean replace);

    /**
     * Gives the range's paragraphs the style of that name.
     */
    void setStyleName(String name);
}
