package app.view.layout.event;

import emo.interfaces.graphics.ISolidObject;

/**
 * An event about shapes of a slide or layout: they were added (200), removed (201) or changed
 * (203) and so on. It carries the page they belong to, the shapes, the edit that did it where one
 * is known, and whether the shapes left the page.
 */
public class DropEvent {

    private final Object source;
    private final int type;
    private final ISolidObject[] objects;
    private Object edit;
    private boolean deleted = true;

    public DropEvent(Object source, int type, ISolidObject[] objects) {
        this.source = source;
        this.type = type;
        this.objects = objects;
    }

    public DropEvent(Object source, int type, ISolidObject object) {
        this(source, type, object == null ? null : new ISolidObject[] {object});
    }

    public DropEvent(Object source, int type, ISolidObject[] objects, Object edit) {
        this(source, type, objects);
        this.edit = edit;
    }

    public Object getSource() {
        return source;
    }

    public int getType() {
        return type;
    }

    public ISolidObject[] getObjects() {
        return objects;
    }

    /** The edit that made the change, or null. */
    public Object getEdit() {
        return edit;
    }

    /** Whether the shapes left the page; grouping, for one, keeps them. */
    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public ISolidObject[] getSolidObjects() {
        return objects;
    }
}
