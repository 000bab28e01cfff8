package app.doors.model;

/**
 * A handler of the clipboard and link machinery that runs numbered commands: the caller names
 * the command by its code and passes its arguments; the result is the command's answer, null
 * for a code the handler does not know.
 */
public interface Invoker {

    /** The kind of the handler (0 shape selection, 1 links, 2 paste). */
    int getCount();

    /** Runs the command with the given code on the arguments and returns its result. */
    Object invoke(int code, Object... args);
}
