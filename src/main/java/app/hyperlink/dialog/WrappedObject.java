package app.hyperlink.dialog;

/**
 * A cell value held inside a wrapper (such as the one a hyperlink puts on a cell), so that the
 * wrapper stays on the cell when the value changes. It shows as the text of the value it holds.
 */
public class WrappedObject {
    private Object value;

    public Object getValue() {
        return this.value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return this.value == null ? "" : this.value.toString();
    }
}
