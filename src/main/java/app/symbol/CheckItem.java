/*
 * Holds the state of one CheckList row: a value shown through toString, a checked flag that
 * CheckList flips, and a font family and description read by CheckListCellRenderer.
 */
package app.symbol;

public class CheckItem {

    private boolean checked;
    private Object value;
    private String fontFamily;
    private String description;

    public CheckItem(Object value, boolean checked, String fontFamily, String description) {
        this.value = value;
        this.checked = checked;
        this.fontFamily = fontFamily;
        this.description = description;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean b) {
        checked = b;
    }


    public void toggle() {
        checked = !checked;
    }


    @Override
    public String toString() {
        // A null value shows as an empty row label instead of failing.
        if(value == null) {
            return "";
        }
        return value.toString();
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public String getDescription() {
        return description;
    }
}
