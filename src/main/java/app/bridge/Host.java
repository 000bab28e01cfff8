package app.bridge;

import app.api.attr.EditorFontAttributes;
import app.api.attr.LayoutAttributes;
import app.api.attr.NumberingAttributes;
import app.api.attr.ParagraphAttributes;
import app.api.attr.TextStyleInfo;
import app.api.data.FieldData;
import app.api.graphics.ShapeHandle;
import app.api.graphics.ShapeSelection;
import app.api.graphics.SolidObjectList;
import app.api.text.BulletFormat;
import app.api.text.CellRange;
import app.api.text.DrawingItem;
import app.api.text.EditorList;
import app.api.text.EditorView;
import app.api.text.ItemView;
import app.api.text.ListLevel;
import app.api.text.PageSection;
import app.api.text.PageSetupModel;
import app.api.text.ParagraphCollection;
import app.api.text.RevisionCollection;
import app.api.text.SelectionArea;
import engine.text.model.SelectionHost;
import app.api.text.Session;
import app.api.text.ShapeFormat;
import app.api.text.SortOptions;
import app.api.text.StyleCollection;
import app.api.text.TableSource;
import app.api.text.TextStyle;
import app.bridge.PageRangeInfo;
import app.doc.util.TextEditor;
import app.style2.CellAttr;
import emo.system.AppContext2;
import java.awt.Color;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.Vector;
import app.fields.FieldManager;

/**
 * A range of a text document as a macro host works on it: its text, paragraphs, character and
 * paragraph formats, lists, borders, fields and the edits made over it. TextRange3 implements it.
 */
public interface Host {
    EditorView getEditor();

    int getStateFlag();

    FieldManager getFieldManager();

    void setRangeFlags();

    void setRangeMarks();

    void pasteFromClipboard();

    void pasteSpecial(int type);

    void clearRange();

    void lockRange();

    void toggleRange();

    EditorFontAttributes getBorderAttrs();

    EditorFontAttributes getBorderStart();

    EditorFontAttributes getBorderEnd();

    void applyBorderAttrs(EditorFontAttributes attrs, boolean apply);

    ParagraphAttributes getFrameAttrs();

    void setFrameAttrs(ParagraphAttributes attrs, boolean flag);

    void replaceWithText(String text, EditorFontAttributes charFormat);

    void insertText(String html, EditorFontAttributes charFormat);

    void insertPlainText(String html);

    void insertPlainTextAtEnd(String html);

    String getPlainText();

    void setText(String text);

    void setTextWithStyle(String text, EditorFontAttributes charFormat);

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

    void insertOutlineAtEnd(String outlineTxt, EditorFontAttributes formatInfo);

    void insertOutline(String outlineTxt, EditorFontAttributes formatInfo);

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

    void insertComment(int position, String commentText, EditorFontAttributes attributes);

    void insertCommentAt(int position, String commentText, EditorFontAttributes attributes);

    void insertFormattedAtEnd(String xmlData, boolean replaceMode, boolean overwriteMode, EditorFontAttributes moveMode);

    void insertFormattedAt(String xmlData, boolean replaceMode, boolean overwriteMode, EditorFontAttributes moveMode);

    void insertPlain(String formatInfo, boolean append, boolean recalcFlag, EditorFontAttributes attributes);

    String getPlainTextAt(String formatInfo, boolean append, boolean recalcFlag, EditorFontAttributes attributes);

    void insertPlainAt(String formatInfo, boolean append, boolean recalcFlag, EditorFontAttributes attributes);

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

    ShapeFormat getShapeFormat();

    void applyShapeFormat(ShapeFormat formatTab);

    TextEditor getTextEditor();

    void applyRangeStyle(long start, long end, EditorFontAttributes formatInfo, boolean flag);

    void clearRangeAt(long start, long end);

    void insertTextAt(long start, String text, EditorFontAttributes charFormat);

    EditorFontAttributes getBorderAt(long pos);

    RevisionCollection getFrame(TextEditor editor);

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

    Host expandForward(int head, int tail);

    Host expandBackward(int head, int tail);

    Session getItemSession(boolean flag);

    void setTextStyle(String styleName);

    TextStyle getFontFamily();

    CellRange getCellRange();

    CellRange getCellRangeFrom(SelectionHost selection);

    DrawingItem[] getDrawingItems();

    ShapeSelection getShapeSelection();

    boolean findText(String text);

    void insertSymbolCode(int code, Object font, Object unicode, Object extra);

    CellRange getRangeCell();

    CellRange getRangeCellFrom(SelectionHost selection);

    String getRenderedText();

    void copyTo(String fileto) throws Exception;

    String getRenderedTextTo();

    CellAttr getCellAttr();

    TableSource createTableView();

    void applyMarkers();

    PageSetupModel getParagraphSetup();

    void applyParagraphSetup(PageSetupModel parapara);

    ParagraphCollection getParagraphs();

    StyleCollection getStylePane();

    boolean canEditFormat();

    int getSegmentKind();

    SolidObjectList getSelectedObjects();

    void insertFieldText(int kindCode, int action, String option);

    void insertFieldNumber(int kindCode, int listType, String option);

    void selectObjectWith(int item, int arg2);

    PageSection getSegmentAt(int arg);

    Rectangle getScreenBounds(boolean transformed);

    void insertImage(String filename, String idx) throws IOException;

    void applySetting();

    RevisionCollection getCachedFrame();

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
