/*
 * Adapts a DocumentModel to the ActionTarget2 interface, passing the getters and setters for text,
 * fill, line, shadow, visibility, enabled state and callback id straight to the host model. Text
 * and fill each have a colour and a mode, and setting one clears the other: the mode becomes -1 or
 * the colour becomes null. It also turns the host's selected style index into a name, selects a
 * style by name, and checks whether a cell's style set holds a named entry.
 */
package app.layout5;

import app.api.show.ActionTarget2;
import app.api.show.CellStyle;
import app.api.show.StyleSet;
import app.chart.style.Item;
import app.imagecache.DocumentModel;

import java.awt.Color;

public class DisplaySettings implements ActionTarget2 {
    /**
     * Model that every read and write goes to; this class keeps no settings of its own.
     */
    private DocumentModel host;

    public DisplaySettings(DocumentModel host) {
        this.host = host;
    }

    @Override
    public int getTextMode() {
        return host.getTextMode();
    }

    @Override
    public Color getTextColor() {
        return host.getTextColor();
    }

    @Override
    public int getTextSize() {
        return host.getTextSize();
    }

    @Override
    public Color getFillColor() {
        return host.getFillColor();
    }

    @Override
    public int getFillMode() {
        return host.getFillMode();
    }

    @Override
    public int getLineStyle() {
        return host.getLineStyle();
    }

    @Override
    public int getLineMode() {
        return host.getLineMode();
    }

    @Override
    public int getCallbackId() {
        return host.getCallbackId();
    }

    @Override
    public boolean isShadow() {
        return host.isShadow();
    }

    @Override
    public boolean isEnabled() {
        return host.isEnabled();
    }

    @Override
    public boolean isHidden() {
        return host.isHidden();
    }

    @Override
    public boolean isFilled() {
        return host.isFilled();
    }

    @Override
    public void setTextSize(int i) {
        host.setTextSize(i);
    }

    @Override
    public void setEnabled(boolean is) {
        host.setEnabled(is);
    }

    @Override
    public void setTextColor(Color color) {
        host.setTextColor(color);
        // An explicit colour resets the text mode to -1; setTextMode does the reverse by nulling
        // the colour.
        host.setTextMode(-1);
    }

    @Override
    public void setTextMode(int i) {
        host.setTextMode(i);
        host.setTextColor(null);
    }

    @Override
    public void setFillColor(Color color) {
        host.setFillColor(color);
        host.setFillMode(-1);
    }

    @Override
    public void setFillMode(int i) {
        // The colour is cleared before the mode is set, the reverse of the order in setFillColor.
        host.setFillColor(null);
        host.setFillMode(i);
    }

    @Override
    public void setLineStyle(int i) {
        host.setLineStyle(i);
    }

    @Override
    public void setFilled(boolean is) {
        host.setFilled(is);
    }

    @Override
    public void setLineMode(int i) {
        host.setLineMode(i);
    }

    @Override
    public void setCallbackId(int i) {
        host.setCallbackId(i);
    }

    @Override
    public void setShadow(boolean is) {
        host.setShadow(is);
    }

    @Override
    public void setHidden(boolean is) {
        host.setHidden(is);
    }

    @Override
    public String getSelectedName() {
        // Out-of-range input gives an empty string rather than null: a negative index, a null
        // names array, or, for example, index 3 when only two names exist.
        int i = host.getSelectedIndex();
        String[] names = host.getStyleList().getNames();
        if (names != null && i >= 0 && names.length > i) {
            return names[i];
        }
        return "";
    }

    @Override
    public boolean selectByName(String s) {
        // Linear search where the first item whose name equals s wins if names repeat. No match,
        // including a null s, leaves the selection unchanged and returns false.
        Item[] items = host.getStyleList().getItems();
        int i, len = items.length;
        for (i = 0; i < len; i++) {
            if (items[i].getName().equals(s)) {
                host.setSelectedIndex(i);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasNamedStyle(CellStyle target, String name) {
        // Returns true only when the target's style set exists and has an item under this name; a
        // missing set counts as not found.
        StyleSet ss = target.getStyleHolder().getSet();
        if (ss != null) {
            if (ss.getItem(name) != null) {
                return true;
            }
            return false;
        }
        return false;
    }
}
