/*
 * Tracks one object id and a cached id array for an ActionContext. It registers itself with that
 * context when built through create, and unregisters on release.
 */
package app.doc.util;

import app.api.edit.listener.CellEditorInterface;

public class ObjectTracker implements CellEditorInterface {
    protected ActionContext owner;
    protected long objectId = -1;
    protected long[] cachedIds;
    protected boolean dirty;

    /**
     * Leaves owner null and does not register, so release on such an instance only clears the
     * cache.
     */
    public ObjectTracker() {
    }

    private ObjectTracker(ActionContext ctx) {
        this.owner = ctx;
        ctx.registerTracker(this);
    }

    public static ObjectTracker create(ActionContext ctx) {
        return new ObjectTracker(ctx);
    }

    @Override
    public void caretUpdate(EditEvent edit) {
    }

    public void setObjectId(long j) {
        this.objectId = j;
    }

    public void setDirty(boolean z) {
        this.dirty = z;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public void clearCachedIds() {
        this.cachedIds = null;
    }

    /**
     * Null comes back both while dirty and after clearCachedIds, so the two cases can't be told
     * apart from the result alone.
     */
    public long[] getCachedIds() {
        if (this.dirty) {
            return null;
        }
        return this.cachedIds;
    }

    public void release() {
        if (this.owner != null) {
            this.owner.unregisterTracker(this);
        }
        this.owner = null;
        this.cachedIds = null;
    }
}
