package app.tools.api;

/**
 * A layout or master target of a presentation: its index, name and lock, the slide and master slide
 * it stands for, its layout, and the creation of its master.
 */
public interface ITarget {

    void createMaster();

    boolean hasMaster();

    void setLayout(int j);

    int getIndex();

    String getName();

    ISlide getSlide();

    ISlide getMasterSlide();

    boolean isLocked();

    boolean setMasterName(String newName);

    void setLocked(boolean lock);

    boolean setName(String newName);
}
