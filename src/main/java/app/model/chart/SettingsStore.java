package app.model.chart;

/**
 * The settings of the data labels of a chart series or of one of its points, as the series'
 * binder hands them out (PanelStyleSet.getSettings, getLabelSettings) and takes them back: seven
 * on/off flags and a label text.
 */
public interface SettingsStore {

    boolean isSelected();

    void setSelected(boolean selected);

    boolean isVisible();

    void setVisible(boolean visible);

    boolean isEnabled();

    void setEnabled(boolean enabled);

    boolean isEditable();

    void setEditable(boolean editable);

    boolean isFocused();

    void setFocused(boolean focused);

    boolean isHovered();

    void setHovered(boolean hovered);

    boolean isPinned();

    void setPinned(boolean pinned);

    void setLabel(String label);

    String getLabel();
}
