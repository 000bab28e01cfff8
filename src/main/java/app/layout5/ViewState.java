/*
 * Holds layout values for a view (active flag, anchor, hidden flag, gap, padding, spacing, margin,
 * title, level and limit) as plain fields behind the Binder interface. The one exception is
 * locking, which writes through to the sheet model and then hands the owning document a new event.
 */
package app.layout5;

import app.layout5.Binder;
import app.imagecache.DocumentModel;
import app.slide.layout.SheetModel;
import app.view.layout.event.SlideEvent;

public class ViewState implements Binder {
    /**
     * The setters here do no validation, and each getter returns the value exactly as it was
     * stored.
     */
    private boolean active;
    private int anchor;
    private boolean locked;
    private boolean hidden;
    private int gap;
    private int padding;
    private int spacing;
    private int margin;
    private String title;
    private int level;
    private int limit;
    /**
     * Document that receives the SlideEvent raised when the options lock changes.
     */
    private DocumentModel owner;
    /**
     * Sheet model whose lock flag is updated by setOptionsLocked.
     */
    private SheetModel options;

    public ViewState(DocumentModel owner, SheetModel options) {
        this.owner = owner;
        this.options = options;
    }

    @Override
    public void setActive(boolean a) {
        active = a;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void setAnchor(int d) {
        anchor = d;
    }

    @Override
    public int getAnchor() {
        return anchor;
    }

    @Override
    public void setOptionsLocked(boolean locked) {
        // The lock is stored in the sheet model first. Then a SlideEvent with code 113, sourced
        // from the owner, is created and set as the owner's action sink.
        options.setLocked(locked);
        SlideEvent se = new SlideEvent(owner, 113);
        owner.setActionSink(se);
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    public void setHidden(boolean h) {
        hidden = h;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public void setGap(int s1) {
        gap = s1;
    }

    @Override
    public int getGap() {
        return gap;
    }

    @Override
    public void setPadding(int i) {
        padding = i;
    }

    @Override
    public int getPadding() {
        return padding;
    }

    @Override
    public void setSpacing(int s) {
        spacing = s;
    }

    @Override
    public int getSpacing() {
        return spacing;
    }

    @Override
    public void setTitle(String name) {
        title = name;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setLevel(int number) {
        level = number;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public void setLimit(int s) {
        limit = s;
    }

    @Override
    public int getLimit() {
        return limit;
    }

    @Override
    public void setMargin(int x) {
        margin = x;
    }

    @Override
    public int getMargin() {
        return margin;
    }

}
