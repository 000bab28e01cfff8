package app.render.style;

/**
 * The ids of the font and pen records. Both kinds count on the one number, so no two records share
 * an id; each change of a font or a pen takes the next one.
 */
class IdSource
{
    /** The id taken last; the next record takes this plus one. */
    static int nextId;
}
