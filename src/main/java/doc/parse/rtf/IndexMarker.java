package doc.parse.rtf;

/**
 * A group of the RTF reader under which a list table is read: listPending holds from the start
 * of the table (a ListInitHandler opened under it) until the table ends.
 */
class IndexMarker {

    /** Whether a list table under this group is still being read. */
    boolean listPending;
}
