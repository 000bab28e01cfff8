package app.security.sign;

/**
 * A signature put into a document: its id, which also names the signature's shape in the text
 * ("YozoSign" followed by the id), and its state; state 2 marks a signature that a change made
 * after signing has broken.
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
