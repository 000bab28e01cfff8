package app.security.sign;

/**
 * A task a document keeps pending until it is done, such as putting a signature into it: its type
 * and whether it has completed.
 */
public class SignTask {

    /** The type of a task that puts a signature into the document. */
    public static final int SIGNATURE = 1;

    private final int type;
    private boolean completed;

    public SignTask(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
