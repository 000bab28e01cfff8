package emo.system;

/**
 * The trace of one context: the start and the macro bridge write what they do with a level, 1 for
 * the steps of a run and 2 for the detail of each call. A line whose level is at most the level of
 * this log goes to the trace of the error log (written while AppContext2.debugMode is set).
 */
public class TraceLog {

    /** The highest level written. */
    private final int level;

    /** A log that writes the lines of the given level and below. */
    public TraceLog(int level) {
        this.level = level;
    }

    /** Writes a message when its level is at most the level of this log. */
    public void log(String message, int level) {
        if (level <= this.level) {
            ErrorLog.trace(message);
        }
    }
}
