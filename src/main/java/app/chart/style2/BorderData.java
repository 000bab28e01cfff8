package app.chart.style2;

import doc.paragraph.Paragraph;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The bullets and numbering of a text selection: what the list dialogs read from the selected
 * paragraphs (list type, list, level, the list's level formats and the text direction), and the
 * choice they hand back to be applied (the chosen cell, the level format or the nine levels of a
 * multi-level list, the list and how far the change reaches).
 */
public class BorderData {

    /** Named extra values the dialogs pass along, such as "noSelect" or "byListPanel". */
    private HashMap<String, Object> properties;

    /** The list type of the selection: 0 bullets, 1 numbering, 2 multi-level, -1 none. */
    private int listType = -1;
    /** The list level of the selection, -1 where the paragraphs have none. */
    private byte level = -1;
    /** The list the selection belongs to, -1 where it belongs to none. */
    private int listId = -1;
    /** Whether the selected paragraphs differ in their lists. */
    private boolean mixed;
    /** Whether the selection spans more than a caret position. */
    private boolean selection;
    /** Whether the list of the selection is marked as taken (the dialogs keep its positions). */
    private boolean locked;
    /** Whether the selection keeps the button its list was entered with. */
    private boolean keepSelected;
    /** Whether the list of the selection has more than one level. */
    private boolean multiLevel;
    /** Whether the levels of the list are linked to heading styles. */
    private boolean linked;
    /** Whether the selection carries its own indents, which then stay as they are. */
    private boolean indentInfo;
    /** Whether the selection names a level of its list. */
    private boolean levelIndex;
    /** Whether the selected paragraphs are list paragraphs. */
    private boolean listParagraph;
    private boolean rightToLeft;
    private boolean verticalText;
    private boolean eastAsianWrap;
    private boolean punctuationCompress;
    /** The view zoom, in percent, the previews are drawn at. */
    private int zoom = 100;
    /** The indent unit of the document, in points. */
    private float indentUnit;
    /** The start number steps of the nine levels. */
    private int[] deltas;
    /** The lists of the document: a level key byte followed by the list of its entries. */
    private ArrayList listEntries;
    /** The level formats of the list: the nine levels of a multi-level list. */
    private Paragraph[] levels;

    /** The chosen cell: 0 removes the numbering, -1 means nothing was chosen. */
    private int selectedIndex = -1;
    /** How far the choice reaches: 0 the whole list, 2 the selected paragraphs only. */
    private int applyMode;
    /** The level format of a chosen bullet or number. */
    private Paragraph paragraph;
    /** The kind of list entry the chosen list was taken from. */
    private byte levelKey;
    /** Whether the chosen format keeps the start numbers and positions of the selection. */
    private boolean useIndex;

    public BorderData() {
    }

    public void setProperty(String name, Object value) {
        if (properties == null) {
            properties = new HashMap<String, Object>();
        }
        properties.put(name, value);
    }

    /** The value set under the name, null where none was set. */
    public Object getProperty(String name) {
        return properties == null ? null : properties.get(name);
    }

    public int getListType() {
        return listType;
    }

    public byte getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = (byte) level;
    }

    public int getListId() {
        return listId;
    }

    public void setListId(int listId) {
        this.listId = listId;
    }

    public boolean hasListId() {
        return listId >= 0;
    }

    public boolean isMixed() {
        return mixed;
    }

    public boolean hasSelection() {
        return selection;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isKeepSelected() {
        return keepSelected;
    }

    public boolean isMultiLevel() {
        return multiLevel;
    }

    public boolean isLinked() {
        return linked;
    }

    public boolean hasIndentInfo() {
        return indentInfo;
    }

    public boolean hasLevelIndex() {
        return levelIndex;
    }

    public boolean isListParagraph() {
        return listParagraph;
    }

    public boolean isRightToLeft() {
        return rightToLeft;
    }

    public boolean isVerticalText() {
        return verticalText;
    }

    public boolean isEastAsianWrap() {
        return eastAsianWrap;
    }

    public boolean isPunctuationCompress() {
        return punctuationCompress;
    }

    public int getZoom() {
        return zoom;
    }

    public float getIndentUnit() {
        return indentUnit;
    }

    public int[] getDeltas() {
        return deltas;
    }

    public ArrayList getListEntries() {
        return listEntries;
    }

    public Paragraph[] getLevels() {
        return levels;
    }

    public void setLevels(Paragraph[] levels) {
        this.levels = levels;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setApplyMode(int applyMode) {
        this.applyMode = applyMode;
    }

    public Paragraph getParagraph() {
        return paragraph;
    }

    public void setParagraph(Paragraph paragraph) {
        this.paragraph = paragraph;
    }

    public void setLevelKey(byte levelKey) {
        this.levelKey = levelKey;
    }

    public void setUseIndex(boolean useIndex) {
        this.useIndex = useIndex;
    }
}
