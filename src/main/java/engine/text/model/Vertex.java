package engine.text.model;

/**
 * One tab stop of a paragraph as the macro object model works on it (vba.word.TabStop,
 * vba.word.TabStops): its position, its alignment and leader codes, and whether it is a custom
 * tab stop (one set on the paragraph, as TabStops.add makes it) rather than a default one.
 */
public interface Vertex {

    /**
     * @return whether this is a custom tab stop
     */
    boolean isCustom();

    void setCustom(boolean custom);

    /**
     * @return the alignment code of the tab stop (the macro model's alignment constants)
     */
    int getAlignment();

    void setAlignment(int alignment);

    /**
     * @return the leader code of the tab stop (the character that fills up to it)
     */
    int getLeader();

    void setLeader(int leader);

    /**
     * @return the position of the tab stop (TabStops finds neighbours by it)
     */
    float getPosition();

    void setPosition(float position);
}
