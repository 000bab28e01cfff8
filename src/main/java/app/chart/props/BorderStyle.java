/*
 * Holds one label and seven independent boolean flags behind the SettingsStore interface, each
 * read and written by a plain getter and setter with no checks or side effects. Every flag starts
 * false and the label starts null, and reset returns most of them to that starting state.
 */
package app.chart.props;

import app.model.chart.SettingsStore;

public class BorderStyle
        implements SettingsStore
{
    /**
     * Null until setLabel is called; getLabel returns whatever was last stored, null included.
     */
    private String label;
    private boolean selected;
    private boolean visible;
    private boolean enabled;
    private boolean editable;
    private boolean focused;
    private boolean hovered;
    private boolean pinned;

    @Override
    public boolean isSelected()
    {
        return this.selected;
    }

    @Override
    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    @Override
    public boolean isVisible()
    {
        return this.visible;
    }

    @Override
    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    @Override
    public boolean isEnabled()
    {
        return this.enabled;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    @Override
    public boolean isEditable()
    {
        return this.editable;
    }

    @Override
    public void setEditable(boolean editable)
    {
        this.editable = editable;
    }

    @Override
    public boolean isFocused()
    {
        return this.focused;
    }

    @Override
    public void setFocused(boolean focused)
    {
        this.focused = focused;
    }

    @Override
    public boolean isHovered()
    {
        return this.hovered;
    }

    @Override
    public void setHovered(boolean hovered)
    {
        this.hovered = hovered;
    }

    @Override
    public boolean isPinned()
    {
        return this.pinned;
    }

    @Override
    public void setPinned(boolean pinned)
    {
        this.pinned = pinned;
    }

    @Override
    public void setLabel(String label)
    {
        this.label = label;
    }

    @Override
    public String getLabel()
    {
        return this.label;
    }

    /**
     * Sets selected, visible, enabled, editable, focused and hovered to false and clears the
     * label; pinned keeps its current value, so an instance that was pinned still reports pinned
     * after reset.
     */
    public void reset()
    {
        this.selected = false;
        this.visible = false;
        this.enabled = false;
        this.editable = false;
        this.focused = false;
        this.hovered = false;
        this.label = null;
    }

    /**
     * Clears only the label, leaving every flag as it was.
     */
    public void clearLabel()
    {
        this.label = null;
    }
}
