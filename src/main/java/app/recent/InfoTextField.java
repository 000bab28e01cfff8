package app.recent;

import emo.ebeans.ETextField;

/**
 * A one-line field of the document information pages (size, pages, dates, last author): an
 * ETextField of the given width that starts empty and shows the value set on it.
 */
public class InfoTextField extends ETextField {

    private static final long serialVersionUID = 1L;

    /**
     * @param width the field's width (negative: with the text border, as for ETextField)
     */
    public InfoTextField(int width) {
        super("", width);
    }
}
