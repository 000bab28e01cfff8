package app.bridge;

/**
 * The layout values of a field or object: its position, size, rotation and alignment, and whether
 * it is visible, locked, selected or read-only. FieldLayout implements it.
 */
public interface LayoutProperties {
    boolean isVisible();

    void setVisible(boolean visible);

    boolean isLocked();

    void setLocked(boolean locked);

    float getWidth();

    void setWidth(float width);

    float getHeight();

    void setHeight(float height);

    boolean isDirty();

    void setDirty(boolean dirty);

    float getLeft();

    void setLeft(float left);

    float getTop();

    void setTop(float top);

    boolean isSelected();

    void setSelected(boolean selected);

    boolean isReadOnly();

    void setReadOnly(boolean readOnly);

    void setRotation(int rotation);

    int getRotation();

    void setAlignment(int alignment);

    int getAlignment();
}
