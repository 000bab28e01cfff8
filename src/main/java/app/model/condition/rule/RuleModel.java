package app.model.condition.rule;

import app.text.attrs.FontAttributes;
import app.ui.api.BorderStyleModel;
import emo.interfaces.ss.ma.CellRange;

import java.awt.Color;
import java.util.Iterator;

/**
 * A conditional format rule as the rule dialogs edit it: its format (font, colour, border), its
 * formula and text, its level among the rules of the range, and the ranges it applies to.
 */
public interface RuleModel {
    /** Writes the edited rule back into the ranges. */
    void apply();

    FontAttributes getFont();

    void setFormatValue(FontAttributes value);

    Color getColor();

    void setColor(Color value);

    BorderStyleModel getBorder();

    void setBorder(BorderStyleModel value);

    String getFormula();

    void setFormula(Object value);

    String getText();

    void setText(Object value);

    int getOffset();

    void setOffset(int value);

    int getPrecision();

    void setPrecision(int value);

    int getFlags();

    /** Sets the rule's type, operator and its two operands given as text. */
    void setRegion(int type, int mode, String v, String v0);

    /** Sets the rule's type, operator and its two operands. */
    void setRegionValues(int type, int mode, Object v, Object v0);

    Iterator getIterator();

    /** The ranges the rule applies to. */
    CellRange getSelection();

    void applyToSelection(CellRange range);

    int getLevel();

    void setLevelValue(int value);

    int getSpan();

    int getMaxSpan();

    String getName();

    int getCount();

    boolean isEnabled();

    void setWrap(boolean value);

    void setNote(String note);

    void setIndex(int value);

    void addStyle();

    void removeStyle();

    /** Moves the rule to the index among the rules of the range. */
    void moveTo(int index);
}
