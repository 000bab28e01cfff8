package doc.parse.rtf;

import app.doc.model.CellRef;

/**
 * A field that RtfExporter has open while it writes a document: its type, its state (19 from the
 * begin marker on, while the instruction is read; 20 once the separator starts the result), the
 * position of its begin marker, and the instruction text it keeps with the attributes of the run
 * that text came from. The exporter keeps open fields on its field stack, innermost last.
 */
class FieldEntry {
    /** The field type, as DocUtil tells the types apart. */
    int type;
    /** 19 while the instruction is read, 20 once the result is written. */
    int state;
    /** The document position of the field's begin marker. */
    long start;
    /** The instruction text kept so far; pieces are appended, so it starts empty. */
    String instruction = "";
    /** The attributes of the run the last kept instruction piece came from, or null. */
    CellRef attributes;
}
