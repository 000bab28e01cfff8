/*
 * One row of the dialog's slide list: a numbered file path with check, highlight and arm flags.
 * getLabel builds the row text from the file name and the dialog's layout choice. setChecked
 * copies the check state into the dialog's selectedFlags array, indexed from 1.
 */
package app.shape.edit;

import java.io.File;

class SlideListItem {

    String path;
    int number;
    boolean checked;
    boolean highlighted;
    /**
     * Set by the renderer after a first click away from the check icon; a second click while the
     * item is armed toggles the check.
     */
    boolean armed;
    boolean marked;
    final PictureInsertDialog dialog;

    SlideListItem(PictureInsertDialog dialog, int number, String path) {
        this.dialog = dialog;
        armed = false;
        this.number = number;
        this.path = path;
    }

    public String getLabel() {
        if (path==null) {
            return null;
        }
        // The name is the text between the last separator and the last dot, so the path must have
        // a dot after its last separator.
        int start = path.lastIndexOf(File.separator);
        int end = path.lastIndexOf(".");
        String name = path.substring(start + 1, end);

        StringBuffer buffer = new StringBuffer();
        int value;
        // The layout index maps to items per row: 0 and 1 give one, 2 gives two, 3 gives four, and
        // anything else gives one; for indices above 3 the label stays empty.
        int index = dialog.layoutCombo.getSelectedIndex();
        int column;
        if (index == 0 || index == 1) {
            column = 1;
        } else if (index == 2) {
            column = 2;
        } else if (index == 3) {
            column = 4;
        } else {
            column = 1;
        }
        value = number / column;
        int value2 = number % column;
        // Single-column labels show the number itself, followed by five spaces after one digit and
        // three after more, so the names line up.
        if (index == 0 || index == 1) {
            if (number <= 9) {
                buffer.append(number);
                buffer.append("     ");
                buffer.append(name);
            } else {
                buffer.append(number);
                buffer.append("   ");
                buffer.append(name);
            }
        } else if (index == 2 || index == 3) {
            // In multi-column layouts only the first item of a row, where number % column is 1,
            // shows the row number value+1, and the others get blank padding. Example: with two
            // columns, number 5 gives value 2 and remainder 1, so the label shows 3; number 6
            // gives remainder 0 and no number.
            if (value2 == 1) {
                if (value < 9) {
                    buffer.append((value + 1));
                    buffer.append("     ");
                    buffer.append(name);
                } else {
                    buffer.append((value + 1));
                    buffer.append("   ");
                    buffer.append(name);
                }
            } else {
                buffer.append("  ");
                buffer.append("     ");
                buffer.append(name);
            }
        }

        return buffer.toString();
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * index is 1-based, since it writes selectedFlags[index - 1].
     */
    public void setChecked(boolean checked, int index) {
        this.checked = checked;
        dialog.selectedFlags[index - 1] = checked;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
}
