/*
 * Declares only abstract operations, so all behaviour lies in implementers. Most properties come
 * as a getter and setter pair, while the hint state, default value, minimum value, depth, alias,
 * fields, building block, range and dirty flag can only be read. setCreator and setFlagValue can
 * only be written.
 */
package app.bridge;

import app.office.api.FieldCollection;
import java.awt.Color;
import tools.word.model.Host;
import vba.word.BuildingBlock;

/**
 * A content control of a document as a macro works on it: its title, type, text, value, range and
 * state (checked, hidden, read-only, enabled). ContentControlBridge implements it.
 */
public interface ContentControlAccess {
    boolean isEditing();

    void setEditing(boolean flag);

    String getTooltip();

    int getLayer();

    void setLayer(int layer);

    void setTooltip(String tooltip);

    int getHintState();

    boolean isChecked();

    void setChecked(boolean flag);

    /**
     * Takes no arguments, so whatever it sets comes from the control's own state.
     */
    void setRangeFlags();

    int getDefaultValue();

    void setRangeMarks();

    String getTitle();

    void setTitle(String title);

    int getMinValue();

    void setCreator(int code);

    int getDepth();

    String getAuthor();

    void setAuthor(String author);

    int getLanguageId();

    void setLanguageId(int code);

    int getDateType();

    void setDateType(int type);

    /**
     * The value is typed Object, so callers must cast what they read and pass a type the
     * implementer accepts.
     */
    Object getValue();

    void setValue(Object value);

    void commitRange(boolean flag);

    FieldCollection getFields();

    String getAlias();

    boolean isSelected();

    void setSelected(boolean flag);

    boolean isHidden();

    void setHidden(boolean flag);

    boolean isReadOnly();

    void setReadOnly(boolean flag);

    /**
     * Returns this same interface, so controls can nest and a caller can walk up through parents.
     */
    ContentControlAccess getParent();

    BuildingBlock getBuildingBlock();

    Host getRange();

    void insertBuildingBlock(BuildingBlock block, Host position, String format);

    boolean isDirty();

    String getNote();

    void setNote(String note);

    boolean isEnabled();

    void setEnabled(boolean flag);

    String getText();

    void setText(String text);

    int getType();

    void setType(int type);

    void reset();

    Color getColor();

    void setColor(Color color);

    void setFlagValue(int flag);

    /**
     * Sets two values in one call, an alignment and a label; setAlignVAndCaption below pairs an
     * alignment with a caption the same way.
     */
    void setAlignAndLabel(int align, String label);

    void setAlignVAndCaption(int align, String caption);
}
