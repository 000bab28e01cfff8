package app.sheet.edit5;

import app.attrs.RowSpanElement;
import app.imagecache.DocumentModel;
import app.slide.layout.SheetModel;
import emo.doors.DoorData;

/**
 * Makes the text elements of the text placeholders a presentation's masters and pages create.
 * One factory is shared by the layouts of the open presentation.
 */
public final class ShapeFactory {

    /** Attribute type of a paragraph element. */
    private static final int ELEMENT_ATTR = 268435468;

    /** Text kind of the text shapes on slides and masters. */
    private static final short SLIDE_TEXT = 14;

    private static ShapeFactory shared;

    private ShapeFactory() {
    }

    /** The factory shared by the layouts of the open presentation. */
    public static synchronized ShapeFactory getShared() {
        if (shared == null) {
            shared = new ShapeFactory();
        }
        return shared;
    }

    /** Releases the shared factory, when a presentation is closed. */
    public static synchronized void reset() {
        shared = null;
    }

    /**
     * A new text element, in the default formats and with no rows yet, for a text placeholder of
     * page: kept in the page's store, or the presentation's where the page has none yet.
     */
    public RowSpanElement createTextModel(DocumentModel document, SheetModel page) {
        DoorData store = page.getModel() != null ? page.getModel() : document.getDocument();
        int attr = store.getBinder().getAttrTable().addAttrs(new short[0], ELEMENT_ATTR);
        return new RowSpanElement(store, -1, -1, attr, SLIDE_TEXT);
    }
}
