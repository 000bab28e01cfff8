/*
 * Declares, with no bodies, what a caller reads and changes over one selected range: its offsets,
 * its text as a Host, character and paragraph formats, indents, spacing, tabs and frame settings.
 * Indent, line spacing, spacing after and tab values come as float getter and setter pairs that
 * take an isAlt flag, so the caller picks one of two forms of each value. getUnitScale and
 * getPageScale return floats beside them.
 */
package app.bridge;

import app.tools.api.ElriNorSettings;
import app.tools.api.StyleModel;
import app.tools.api.TabList;
import app.tools.attr.FrameProperties;
import app.tools.attr.ParagraphAttributes;
import app.tools.attr.StyleProperties;
import tools.word.model.DocumentBody;
import tools.word.model.Host;

/**
 * A selection over a range of a document as a macro works on it: its offsets, text, formats and
 * the edits made over it. TextSelection implements it.
 */
public interface ParagraphItem {
    ParagraphAttributes getParagraphProperties();

    void applyParagraphProperties(ParagraphAttributes paraAttr, boolean isFillMask);

    void clearRange();

    /**
     * getStartPosition and getEndPosition are one pair of long offsets; getLogicalStart and
     * getLogicalEnd are a second pair for the same selection.
     */
    long getStartPosition();

    long getEndPosition();

    long getLogicalStart();

    long getLogicalEnd();

    Host getTextRange();

    void replaceWithText(String replacementText);

    void setFontColor(int color);

    void setFontStyle(int fontMask);

    StyleModel getCharAt();

    void increaseIndent();

    void decreaseIndent();

    void increaseSpacing();

    void decreaseSpacing();

    void setLineSpacing(int spacing);

    void applyParagraphStyle(StyleProperties attrSet);

    int getIndex();

    TabList getTabList();

    void setTabList(TabList newList);

    void setAlignment(int align);

    int getAlignment();

    void setIncreaseLeftIndent();

    /**
     * repeatIncreaseIndent and repeatIncreaseLeftIndent take a count, beside the single-step
     * increaseIndent and setIncreaseLeftIndent.
     */
    void repeatIncreaseIndent(int times);

    void repeatIncreaseLeftIndent(int times);

    ElriNorSettings getElriNorInfo();

    void setElriNor(boolean enabled, int type, String fontName, int lineYPos, float distance);

    void setElriNorInfo(ElriNorSettings setting);

    FrameProperties getFrameProperties();

    StyleProperties getShadowProperties();

    int countVisibleObjects();

    boolean isInSameTable(DocumentBody doc, Host range);

    float getIndentValue(boolean isAlt);

    void setIndentValue(float indentValue, boolean isAlt);

    float getLineSpacingValue(boolean isAlt);

    void setLineSpacingValue(float lineSPValue, boolean isAlt);

    float getSpacingAfterValue(boolean isAlt);

    void setSpacingAfterValue(float afterValue, boolean isAlt);

    float getTabValue(int tabNum, boolean isAlt);

    void setTabValue(int tabNum, float tabValue, boolean isAlt);

    float getUnitScale();

    float getPageScale();
}
