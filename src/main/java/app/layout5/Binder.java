package app.layout5;

/**
 * The transition settings of a slide as the script model hands them out and takes them back
 * (Slide.getTransition / setTransition): a value holder; setting the locked option goes through
 * to the slide.
 */
public interface Binder {

    void setActive(boolean active);

    boolean isActive();

    void setAnchor(int anchor);

    int getAnchor();

    void setOptionsLocked(boolean locked);

    boolean isLocked();

    void setHidden(boolean hidden);

    boolean isHidden();

    void setGap(int gap);

    int getGap();

    void setPadding(int padding);

    int getPadding();

    void setSpacing(int spacing);

    int getSpacing();

    void setTitle(String title);

    String getTitle();

    void setLevel(int level);

    int getLevel();

    void setLimit(int limit);

    int getLimit();

    void setMargin(int margin);

    int getMargin();
}
