package app.security.sign;

/**
 * A signature put into a document: its id, which also names the signature's shape in the text
 * (the signature name prefix followed by the id, see WorkbookDocument.findSignature), and its
 * state: 1 once its shape is put into the text; WorkbookDocument.hasSignatures looks for state 2.
 */
public class DigitalSignature {

    private final int id;
    private int state;

    public DigitalSignature(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
