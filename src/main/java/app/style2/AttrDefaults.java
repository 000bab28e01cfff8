package app.style2;

import app.attrs.StyleUtil;
import app.doc.model.DocumentModel;

/**
 * The default values of attributes by document type, and the merges of a style's attributes
 * into those of the styles it is based on, under the names the style manager calls them by.
 */
public final class AttrDefaults {
    private AttrDefaults() {
    }

    /** The built-in default of code for documents of type, Integer.MIN_VALUE when none. */
    public static int getDefault(int code, int type) {
        return StyleUtil.getDefaultAttr(code, type);
    }

    /** The default of code for documents of type, as the document doc may set it. */
    public static int getDocumentDefault(int code, int type, DocumentModel doc) {
        return StyleUtil.getAttributeValue(code, type, doc);
    }

    /** base with the values of over put over it; values of Integer.MIN_VALUE change nothing. */
    public static short[] merge(short[] base, short[] over) {
        return SprmUtil.merge(base, over);
    }

    /** base with the paragraph values of over (codes -329 to 16046) put over it. */
    public static short[] mergeAgainst(short[] base, short[] over) {
        return StyleUtil.mergeRange(base, over);
    }

    /** base with the values of over for codes -304 to 32715 put over it, no value included. */
    public static short[] mergeOverride(short[] base, short[] over) {
        return StyleUtil.mergeOverride(base, over);
    }
}
