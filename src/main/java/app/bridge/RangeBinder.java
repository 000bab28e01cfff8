/*
 * Declares, with no bodies, the edits a caller makes through a range-bound view: text, fonts,
 * paragraphs, outline levels, lists, images, tables, shading, bullets, bar codes and locks. Most
 * edits take a long start and length. Many have a twin with a Segment suffix that takes an int
 * from and to in their place, and the ToAll forms take a format and no range. getNextSection and
 * getPreviousSection return further RangeBinder objects, so a caller can step from one binder to
 * another, and getEditor returns the TextEditor behind it.
 */
package app.bridge;

import app.doc.util.TextEditor;
import app.text.attrs.FontAttributes;
import app.tools.chars.CharProps;
import app.tools.format.BarCodeInfo;
import app.tools.format.ImageFormat;
import app.tools.format.ListFormat;
import app.tools.format.ParagraphAttributes;
import app.tools.format.RangeInfo;
import app.tools.format.TableFormat;
import app.tools.panel.PanelItem;
import app.tools.text.ItemPanel;
import app.tools.text.TableListModel;
import java.awt.Color;
import java.util.Vector;
import tools.text.model.ParagraphList;
import tools.word.model.Host;
import ui.controls.ListItem;

/**
 * Edits bound to a range of a document, with offsets relative to that range (one section, or the
 * whole document): its text, fonts, paragraphs, lists and locks. BinderImpl implements it.
 */
public interface RangeBinder {
    long getStartOffset();

    long getEndOffset();

    ParagraphList getParagraphs();

    ListItem getItemAt(long offset);

    void setFlags(long start, long length);

    void setMarks(long start, long length);

    void paste(long start, long length);

    void clearAt(long start, long length);

    /**
     * The int from-to twin of clearAt; the same pairing holds for resetSegment, setLevelSegment,
     * insertOutlineSegment and the other Segment methods below.
     */
    void clearSegment(int from, int to);

    void toggle(long start, long length);

    void lock(long start, long length);

    void setFont(long start, long length, FontAttributes attrs, boolean bold);

    /**
     * Takes a long start and end, not the start and length most edits here take;
     * setParagraphSegment is its int twin.
     */
    void setParagraph(long start, long end, ParagraphAttributes attrs, boolean inherit);

    void setParagraphSegment(int from, int to, ParagraphAttributes attrs, boolean inherit);

    void insertText(long offset, String text, FontAttributes attrs);

    long getLength();

    String getText(long start, long length);

    int getLevel(long offset);

    void clearLayout(long start, long length);

    void resetLayout(long start, long length);

    void resetSegment(int from, int to);

    void insertComment(long offset, int commentType, String text, FontAttributes attrs);

    /**
     * Both this and getPlainText return void and take the same offset, text, two flags and font
     * attributes.
     */
    void getFormattedText(long offset, String text, boolean wrap, boolean underline, FontAttributes attrs);

    void getPlainText(long offset, String text, boolean wrap, boolean underline, FontAttributes attrs);

    void setLevel(long start, long length, int level);

    void setLevelSegment(int from, int to, int level);

    void insertOutline(long start, long length, String text, FontAttributes attrs);

    void insertOutlineSegment(int from, int to, String text, FontAttributes attrs);

    void insertNewline(long offset);

    PanelItem getSolidFill(long offset, String text, float opacity, float rotation);

    void applyTextFormat(long offset, String text, float size, float spacing);

    void applyWordArt(long offset, String text, float size, float spacing);

    TableListModel getRangeTableModel();

    void collapseSelection();

    void applyRangeSetting(long start, long length);

    void applyRangeSettingSegment(int from, int to);

    void applyList(long start, long length, ListFormat fmt);

    void applyListSegment(int from, int to, ListFormat fmt);

    void applyImage(long start, long length, ImageFormat fmt);

    void applyImageSegment(int from, int to, ImageFormat fmt);

    void applyTable(long start, long length, TableFormat fmt);

    void applyTableSegment(int from, int to, TableFormat fmt);

    /**
     * setRangeMode takes a range, setMode only the force flag, and setModeSegment an int from and
     * to.
     */
    void setRangeMode(long start, long length, boolean force);

    void setMode(boolean force);

    void setModeSegment(int from, int to, boolean force);

    RangeInfo getRangeInfo(long start, long length);

    void addItem(int first, int second);

    void addItemBack(int first, int second);

    void applyTextStyle(long start, long length, String text);

    void applyTextStyleSegment(int from, int to, String text);

    /**
     * Takes a start and length with one colour; setShade2 and setBorder, further down, take a from
     * and to with a colour and a shaded flag.
     */
    void setShade(long start, long length, Color fg);

    void clearShade(long start, long length);

    void applyShading(long start, long length);

    FontAttributes getCharFormat(long offset);

    Vector getItemsWithPanel(long offset, long length);

    byte getBarCodeType(long offset);

    int[] getScoreList(long offset, byte type);

    /**
     * The three bullet methods share from, length, wrap and indent; they differ in taking one
     * ItemPanel, an array of them, or an array plus alignment and mode.
     */
    void applyBullets(long from, long length, ItemPanel item, boolean wrap, int indent);

    void applyBulletArray(long from, long length, ItemPanel[] items, boolean wrap, int indent);

    void applyBulletsWithLevels(long from, long length, ItemPanel[] items, boolean wrap, int indent, int alignment, int mode);

    Host getHost(long from, long to);

    void applyFontToAll(FontAttributes attrs, boolean propagate);

    ListFormat getListFormat(long offset);

    void applyListToAll(ListFormat fmt);

    ImageFormat getImageFormat(long offset);

    void applyImageToAll(ImageFormat fmt);

    TableFormat getTableFormat(long offset);

    void applyTableToAll(TableFormat fmt);

    /**
     * Takes its long offset last, after a String, two ints and two booleans, unlike the other
     * insert methods here, which lead with the offset.
     */
    void insertNoteSection(String afterDate, int beforeCount, int totalCount, boolean afterStr, boolean afterBinary, long from);

    void setShade2(long from, long to, Color color, boolean shaded);

    void setBorder(long from, long to, Color color, boolean shaded);

    void exportRange(long offset, long length, CharProps props);

    void expandRange(long point);

    void expandRangeFlag(long offset);

    CharProps getCharProperties(long offset);

    void addStringEntry(long offset, String text, String label);

    void insertBarCode(long offset, BarCodeInfo barcode);

    BarCodeInfo getBarCodeAt(long offset);

    void notifyListChange(long cursor, int from, int to);

    void notifyClear(long cursor);

    void removeLink(long offset);

    void setGroupLayoutRange(long start, long length, int mode);

    RangeBinder getNextSection();

    RangeBinder getPreviousSection();

    long getRemainingLength();

    TextEditor getEditor();
}
