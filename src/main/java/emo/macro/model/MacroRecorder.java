package emo.macro.model;

/**
 * Records what the user does as macro code: while recording runs under a macro name, commands,
 * cursor moves, typed text and statements are appended to that macro of the active document.
 */
public interface MacroRecorder {

    /**
     * Starts recording into the macro of the given name, dropping text not yet written.
     */
    void startRecording(String name);

    /**
     * Appends a statement to the macro being recorded.
     */
    void recordCommand(String cmd);

    /**
     * Records a cursor move: scnt steps of the move code, by units of elem.
     */
    void recordMove(int scnt, int code, int elem);

    /**
     * Records typed text; text typed in a row is merged into one statement.
     */
    void recordText(String text, String cmd, int elem);

    /**
     * Records a call of the named macro or method, raised by an event of the given type.
     */
    void recordStatement(String name, int eventType);

    /**
     * @return whether the event type is the one being recorded
     */
    boolean isCurrentEvent(int eventType);

    /**
     * Turns the recording of user actions on or off.
     */
    void setListening(boolean v);

    void setAutoRecord(boolean v);

    boolean isAutoRecord();
}
