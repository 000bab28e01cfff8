package app.export.html;

import java.util.Vector;

import app.doc.model.TextRun;

import org.milato.Namespace;

/**
 * A field that a writer or reader is in the middle of: its code as gathered so far, its type, the
 * field character last met (19 the start, 20 the separator) and where its parts lie. The writers
 * keep the fields open at a position on a stack, so that nested fields each have their own.
 */
public class FieldState {

    /** The namespace of the w:data element that holds the data of a field in Word's HTML. */
    public static final Namespace namespace = Namespace.get("w", "urn:schemas-microsoft-com:office:word");
    public static final Namespace namespaceUri = namespace;

    /** Whether the field is locked (its result is not updated). */
    public final boolean locked;

    /** The field character last met: 19 the start, 20 the separator. */
    public int kind;

    /** The field code as gathered so far (the instruction text). */
    public String code = "";
    public String instruction = "";
    public String instr = "";

    /** The type of the field (the program's field type, or the character that names it). */
    public int type;
    public int fieldType;
    public int keyword;

    /** The text of the result as gathered so far. */
    public String resultText = "";
    public String text = "";

    /** Where the field starts, its separator and its end in the text. */
    public long start;
    public long startPos;
    public long position;
    public long separatorPos;
    public long end;
    public long endPos;

    /** The runs the code and the result came from. */
    public TextRun textRun;
    public TextRun sourceRun;
    public TextRun codeRun;

    /** Whether the field's result has been worked out. */
    public boolean resolved;

    /** The pieces of the code and of the result, and the nodes written for them. */
    public final Vector textPieces = new Vector();
    public final Vector pieceNodes = new Vector();
    public final Vector resultPieces = new Vector();
    public final Vector resultNodes = new Vector();
    public final Vector runAttrs = new Vector();
    public final Vector textRuns = new Vector();
    public final Vector segments = new Vector();
    public final Vector runs = new Vector();
    public final Vector parts = new Vector();

    public FieldState(boolean locked) {
        this.locked = locked;
    }
}
