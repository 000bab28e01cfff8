package app.props.text;

import java.io.Serializable;

/**
 * One string of a list that a sheet keeps among its stored values (the sheet's string list):
 * the text itself. Two items with the same text are equal, so the store keeps one entry for both.
 */
public class TextItem implements Serializable {

    private final String text;

    public TextItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TextItem && (text == null ? ((TextItem) o).text == null : text.equals(((TextItem) o).text));
    }

    @Override
    public int hashCode() {
        return text == null ? 0 : text.hashCode();
    }

    @Override
    public String toString() {
        return text;
    }
}
