package app.sheet.tablestyle;

/**
 * A table style of the style gallery as the table and shape stylers read it: the ids, in the
 * shared attribute table, of the attribute sets the style puts on the whole table shape and on
 * each of its thirteen regions (whole table, header and total row, first and last column, row
 * and column bands, corners). The gallery builds them in StyleGallery.buildStyleFromTable; an id
 * is -1 where the style has no such set.
 */
public interface StyleSpec {

    /** The fill set of the table shape (attribute group 268435479), or -1. */
    int getFillIndex();

    /** The shadow set of the table shape (attribute group 268435481), or -1. */
    int getShadowIndex();

    /** The reflection set of the table shape (attribute group 268435528), or -1. */
    int getReflectIndex();

    /** The text (range) set of the region (attribute group 268435479), or -1. */
    int getTextIndex(int region);

    /** The cell fill set of the region (attribute group 268435469), or -1. */
    int getCellFillIndex(int region);

    /** The cell border set of the region (attribute group 268435478), or -1. */
    int getBorderIndex(int region);
}
