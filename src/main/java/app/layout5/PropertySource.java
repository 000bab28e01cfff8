package app.layout5;

/**
 * Indexed text and flag slots of a shape as the script model reads and writes them, with a level.
 */
public interface PropertySource {

    String getText(int index);

    void setText(String text, int index);

    int getLevel();

    void setLevel(int level);

    boolean isFlag();

    void setFlag(boolean flag);

    boolean isFlagAt(int index);

    void setFlagAt(boolean flag, int index);
}
