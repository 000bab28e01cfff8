package app.sheet.edit5;

import app.attrs.RowSpanElement;
import app.imagecache.DocumentModel;
import app.slide.layout.SheetModel;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes the text elements of the text placeholders a presentation's masters and pages create.
 */
public final class ShapeFactory {

    /** Attribute type of a paragraph element. */
    private static final int ELEMENT_ATTR = 268435468;

    /** Text kind of the text shapes on slides and masters. */
    private static final short SLIDE_TEXT = 14;

    /** Per store, the attribute index of its default element formats. */
    private static final Map<DoorData, Integer> elementAttrs = new HashMap<DoorData, Integer>();

    /** Forgets the stores seen so far, when a presentation is closed. */
    public static void reset() {
        synchronized (elementAttrs) {
            elementAttrs.clear();
        }
    }

    /**
     * A new text element, in the default formats and with no rows yet, for a text placeholder of
     * page: kept in the page's store, or the presentation's where the page has none yet.
     */
    public RowSpanElement createTextModel(DocumentModel document, SheetModel page) {
        DoorData store = page.getModel() != null ? page.getModel() : document.getDocument();
        int attr;
        synchronized (elementAttrs) {
            Integer known = elementAttrs.get(store);
            if (known == null) {
                AttrTable table = store.getBinder().getAttrTable();
                known = table.addAttrs(new short[0], ELEMENT_ATTR);
                elementAttrs.put(store, known);
            }
            attr = known;
        }
        return new RowSpanElement(store, -1, -1, attr, SLIDE_TEXT);
    }
}
