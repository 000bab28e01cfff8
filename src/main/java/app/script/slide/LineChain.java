package app.script.slide;

import app.layout5.Binder;
import app.layout5.PropertySource;
import app.model.attr.AttributeSink;

/**
 * A run of slides as the macro object model sees it (a slide range): the calls act on the slides
 * together. app.layout5.SelectionGroup is one; a duplicated slide is handed back as one.
 */
public interface LineChain {

    void moveToSection(String names);

    void copy();

    void cut();

    void delete();

    /** Duplicates the slides; the copies, placed after them, are returned as a range. */
    LineChain duplicate();

    void exportImage(String file, String fileType, int width, int height);

    /** The slides of the range. */
    ChangeListener2[] getItems();

    int getCount();

    /** 0 when the slides are shown in the slide show, 1 when hidden, -1 when they differ. */
    int getHiddenState();

    void moveTo(int where);

    void select();

    void applyAnimationEffect(int x, int y);

    void applyFormat(AttributeSink value);

    void setColorScheme(ChartModel value);

    void applyDesign(BinderImpl target);

    void setLocked(boolean locked);

    void setHeaderFooter(PropertySource value);

    void setHidden(boolean hidden);

    void applyLayout(int type);

    void setTransition(Binder value);
}
