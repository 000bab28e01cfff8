package app.numfmt;

/**
 * One token of a formula or format text: its type code and the text it covers.
 */
public class Token {

    /** The type code within its kind. */
    public short type;

    /** The text of the token. */
    public String text;

    public Token() {
    }

    public Token(short type, String text) {
        this.type = type;
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
