package app.api.control;

/**
 * The display state of a control item: enabled, label, tooltip, check and selection, editing,
 * and the flags that mark how it is shown (expanded, bold, italic, underlined, pinned, locked,
 * important, dirty).
 */
public interface ItemStateHolder {

    void setEnabled(boolean isEnable);

    boolean isEnabled();

    void setLabel(String label);

    String getLabel();

    void setTooltip(String tooltip);

    String getTooltip();

    void setChecked(boolean value);

    boolean isChecked();

    void setSelected(boolean value);

    boolean isSelected();

    void setEditable(boolean editable);

    boolean isEditable();

    void setReadOnly(boolean readOnly);

    boolean isReadOnly();

    void setExpanded(boolean expand);

    boolean isExpanded();

    void setBold(boolean bold);

    boolean isBold();

    void setItalic(boolean italic);

    boolean isItalic();

    void setUnderlined(boolean underline);

    boolean isUnderlined();

    void setPinned(boolean pinned);

    boolean isPinned();

    void setLocked(boolean locked);

    boolean isLocked();

    void setImportant(boolean important);

    boolean isImportant();

    void setDirty(boolean dirty);

    boolean isDirty();
}
