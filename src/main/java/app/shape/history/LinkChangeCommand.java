/*
 * An undoable history step that joins or splits the chain of linked text shapes, where each shape
 * holds a next and a previous neighbour set through setNextSolidInLink and setPreSolidInLink. The
 * type field picks the behaviour: 0 breaks the link of first on redo and joins first to second on
 * undo, 1 does the reverse, and 2 rebuilds or dissolves whole groups through relinkAll and
 * unlinkAll. Type 2 reads parallel arrays indexed by group number i, and the constructors and
 * setters must supply them before the step is replayed. After a change, the touched shapes are
 * sent as a SelectionEvent to the mediator's model: level 11 for a break, 10 for a join or a group
 * rebuild, and 2 for a group dissolve.
 */
package app.shape.history;

import app.attrs.RowSpanElement;
import app.clipboard.SelectionEvent;
import app.shape.edit.ShapeUtils;
import app.jalsalio.JalsaLioData;
import app.textbox.BorderUtil;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import sheet.edit.CompoundEdit;

/**
 * Undoable link change between shapes. Type 0 breaks a link on redo, type 1 creates one, and type
 * 2 restores or removes whole link groups with JalsaLio styles.
 */
public class LinkChangeCommand extends CompoundEdit {
    /**
     * Values other than 0, 1 and 2 match no case, so redo and undo then only run the superclass
     * step and return true.
     */
    private int type;
    private IShapeMediator mediator;
    /**
     * Shape whose link is broken or created for types 0 and 1.
     */
    private ISolidObject first;
    /**
     * Read only when a link is created, which is undo of type 0 and redo of type 1.
     */
    private ISolidObject second;
    /**
     * Type 2: per group, the shapes in chain order that redo links together; element 0 of each
     * group takes the new style on redo and has its link data cleared on undo.
     */
    private ISolidObject[][] linkedGroups;
    private ISolidObject[] selectedObjects;
    /**
     * Type 2: per group, the shape whose JalsaLio data gets oldStyles[i] on redo; a null entry
     * skips that step.
     */
    private ISolidObject[] targets;
    private RowSpanElement[] oldStyles;
    /**
     * Type 2: before applying an entry, redo overwrites its index and attributes from indexes and
     * shortData, and undo applies the same entry to the first unlinked shape.
     */
    private RowSpanElement[] newStyles;

    /**
     * Type 2: per group, the shapes that undo chains together and cuts loose from outside
     * neighbours; redo reads it at every index of linkedGroups, so it must be at least that long.
     */
    private ISolidObject[][] unlinkedGroups;
    /**
     * Type 2: only groups whose flag is true get style changes; it is read at the same index as
     * the groups.
     */
    private boolean[] relinkFlags;
    /**
     * Paired by index with shortData: for flagged groups, redo passes indexes[i] to setIndex and
     * shortData[i] to setAttrs of newStyles[i].
     */
    private int[] indexes;
    private short[][] shortData;

    /**
     * Optional per-group shapes with matching extraStyles entries, applied on redo after the
     * group's new style; the array and any entry may be null.
     */
    private ISolidObject[][] extraGroups;
    private RowSpanElement[][] extraStyles;

    /**
     * Leaves every group array null; with linkedGroups null, relinkAll and unlinkAll do nothing,
     * so type 2 needs the setters to run first.
     */
    public LinkChangeCommand(IShapeMediator mediator, int type) {
        this.mediator = mediator;
        this.type = type;
    }

    /**
     * action becomes the type; second is needed whenever the replay creates a link.
     */
    public LinkChangeCommand(IShapeMediator mediator, ISolidObject first, ISolidObject second, int action) {
        this.mediator = mediator;
        this.first = first;
        this.second = second;
        this.type = action;
    }

    /**
     * unlinkedGroups still has to be set before either replay of type 2, and newStyles, indexes
     * and shortData before replaying flagged groups.
     */
    public LinkChangeCommand(IShapeMediator mediator, ISolidObject[][] linkedGroups, boolean[] relinkFlags, ISolidObject[] selectedObjects, ISolidObject[] targets, RowSpanElement[] oldStyles, int type) {
        this.mediator = mediator;
        this.linkedGroups = linkedGroups;
        this.relinkFlags = relinkFlags;
        this.selectedObjects = selectedObjects;
        this.targets = targets;
        this.oldStyles = oldStyles;
        this.type = type;
    }

    @Override
    public boolean redo() {
        // The superclass replay runs first; if it refuses, the link is not touched and false is
        // returned.
        if (!super.redo()) {
            return false;
        }
        switch (this.type) {
            case 0: {
                // The shape that breakLink returns, when non-null, joins first in the event;
                // otherwise only first is sent.
                ISolidObject linked = BorderUtil.breakLink(this.first);
                ISolidObject[] objects = (linked != null) ? new ISolidObject[]{this.first, linked}
                        : new ISolidObject[]{this.first};
                SelectionEvent fireEvent = SelectionEvent.obtainMultiFlaggedAtLevel(this.mediator.getView(), objects,
                        true, 11);
                fireEvent.setChildren(objects);
                this.mediator.getModel().fireStateChangeEvent(fireEvent);
                return true;
            }
            case 1: {
                // A null result means no link was made, so redo reports failure; an empty array
                // succeeds with no event.
                ISolidObject[] linked = BorderUtil.createLink(this.first, this.second);
                if (linked == null) {
                    return false;
                }
                if (linked.length > 0) {
                    if (linked.length > 1) {
                        // Linked text is refreshed from index 1 on; for a result of three shapes,
                        // linked[1] and linked[2] are refreshed and linked[0] is not.
                        for (int i = 1; i < linked.length; i++) {
                            ShapeUtils.updateLinkedText(linked[i], this.mediator);
                        }
                    }
                    SelectionEvent fireEvent = SelectionEvent.obtainMultiFlaggedAtLevel(this.mediator.getView(),
                            linked, true, 10);
                    fireEvent.setChildren(linked);
                    this.mediator.getModel().fireStateChangeEvent(fireEvent);
                    return true;
                }
                return true;
            }
            case 2: {
                relinkAll();
                return true;
            }
        }
        return true;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        switch (this.type) {
            case 0: {
                // Undo of a break rejoins first to second with the same steps as redo of type 1:
                // null returns false, an empty result returns true with no event, and linked text
                // is refreshed from index 1.
                ISolidObject[] linked = BorderUtil.createLink(this.first, this.second);
                if (linked == null) {
                    return false;
                }
                if (linked.length > 0) {
                    int len = linked.length;
                    if (len > 1) {
                        for (int i = 1; i < len; i++) {
                            ShapeUtils.updateLinkedText(linked[i], this.mediator);
                        }
                    }

                    SelectionEvent fireEvent = SelectionEvent.obtainMultiFlaggedAtLevel(this.mediator.getView(),
                            linked, true, 10);
                    fireEvent.setChildren(linked);
                    this.mediator.getModel().fireStateChangeEvent(fireEvent);
                    return true;
                }
                return true;
            }
            case 1: {
                // Undo of a join breaks the link of first and sends first plus any shape that
                // breakLink returns.
                ISolidObject linked = BorderUtil.breakLink(this.first);
                ISolidObject[] objects = (linked != null) ? new ISolidObject[]{this.first, linked}
                        : new ISolidObject[]{this.first};

                SelectionEvent fireEvent = SelectionEvent.obtainMultiFlaggedAtLevel(this.mediator.getView(), objects, true, 11);
                fireEvent.setChildren(objects);
                this.mediator.getModel().fireStateChangeEvent(fireEvent);
                return true;
            }
            case 2: {
                unlinkAll();
                return true;
            }
        }
        return true;
    }

    private void relinkAll() {
        // With linkedGroups null nothing happens, not even the event.
        if (this.linkedGroups != null) {
            int len = this.linkedGroups.length;
            for (int i = 0; i < len; i++) {
                int len2 = this.linkedGroups[i].length;
                // Adjacent members are linked both ways and the ends are left as they are; a group
                // [a, b, c] gets a.next = b, b.pre = a, b.next = c and c.pre = b.
                for (int j = 0; j < len2 - 1; j++) {
                    this.linkedGroups[i][j].setNextSolidInLink(this.linkedGroups[i][j + 1]);
                    this.linkedGroups[i][j + 1].setPreSolidInLink(this.linkedGroups[i][j]);
                }
                // The flag, target, style, index and attribute arrays are all read at the group's
                // index i.
                if (this.relinkFlags[i]) {
                    if (this.targets[i] != null) {
                        JalsaLioData curJalsaLio = (JalsaLioData) this.targets[i].getDataByPointer();
                        // beginSync and endSync on the target's layout bracket the style change.
                        curJalsaLio.activeEditor().getLayout().getSyncHandler().beginSync(this.targets[i]);
                        curJalsaLio.applyStyle(this.oldStyles[i], false);
                        curJalsaLio.activeEditor().getLayout().getSyncHandler().endSync(this.targets[i]);
                    }

                    // newStyles[i] is changed in place, so a later undo applies it with these
                    // values.
                    this.newStyles[i].setIndex(getIndexAt(i), null);
                    this.newStyles[i].setAttrs(getShortDataAt(i));
                    ((JalsaLioData) this.linkedGroups[i][0].getDataByPointer()).applyStyle(this.newStyles[i], false);

                    // extraStyles[i][j] is read only for non-null extra shapes.
                    if (this.extraGroups != null && this.extraGroups[i] != null) {
                        int len3 = this.extraGroups[i].length;
                        for (int j = 0; j < len3; j++) {
                            if (this.extraGroups[i][j] != null) {
                                ((JalsaLioData) this.extraGroups[i][j].getDataByPointer()).applyStyle(this.extraStyles[i][j], false);
                            }
                        }
                    }
                }
                // Runs for flagged and unflagged groups alike; only a one-shape unlinked group
                // gets its linked text refreshed.
                if (this.unlinkedGroups[i].length == 1) {
                    ShapeUtils.updateLinkedText(this.unlinkedGroups[i][0], this.mediator);
                }
            }

            SelectionEvent fireEvent = SelectionEvent.obtainMultiFlaggedAtLevel(this.mediator.getView(),
                    this.selectedObjects, true, 10);
            fireEvent.setChildren(this.selectedObjects);
            this.mediator.getModel().fireStateChangeEvent(fireEvent);
            return;
        }
    }

    private void unlinkAll() {
        // The guard checks linkedGroups but the loop runs over unlinkedGroups; linkedGroups[i] is
        // read again only for flagged groups.
        if (this.linkedGroups != null) {
            int len = this.unlinkedGroups.length;
            for (int i = 0; i < len; i++) {
                int len2 = this.unlinkedGroups[i].length;
                // Members are linked to each other first, as in relinkAll.
                for (int j = 0; j < len2 - 1; j++) {
                    this.unlinkedGroups[i][j].setNextSolidInLink(this.unlinkedGroups[i][j + 1]);
                    this.unlinkedGroups[i][j + 1].setPreSolidInLink(this.unlinkedGroups[i][j]);
                }
                // The group's ends are then detached from outside neighbours in both directions;
                // for [b, c] in a chain a, b, c, d, b.pre and a.next become null and c.next and
                // d.pre become null, leaving b and c linked only to each other.
                if (len2 > 0) {
                    ISolidObject preLinked = this.unlinkedGroups[i][0].getPreSolidInLink();
                    if (preLinked != null) {
                        this.unlinkedGroups[i][0].setPreSolidInLink(null);
                        preLinked.setNextSolidInLink(null);
                    }

                    ISolidObject curLinked = this.unlinkedGroups[i][len2 - 1].getNextSolidInLink();
                    if (curLinked != null) {
                        this.unlinkedGroups[i][len2 - 1].setNextSolidInLink(null);
                        curLinked.setPreSolidInLink(null);
                    }
                }
                // For a flagged group, newStyles[i] goes to the first unlinked shape inside a sync
                // bracket (skipped when the group is empty), and the link data of
                // linkedGroups[i][0] is then cleared.
                if (this.relinkFlags[i]) {
                    if (this.unlinkedGroups[i].length > 0) {
                        JalsaLioData curJalsaLio = (JalsaLioData) this.unlinkedGroups[i][0].getDataByPointer();
                        curJalsaLio.activeEditor().getLayout().getSyncHandler().beginSync(this.unlinkedGroups[i][0]);
                        curJalsaLio.applyStyle(this.newStyles[i], false);
                        curJalsaLio.activeEditor().getLayout().getSyncHandler().endSync(this.unlinkedGroups[i][0]);
                    }
                    ((JalsaLioData) this.linkedGroups[i][0].getDataByPointer()).setLinkData(null, null);
                }
            }

            SelectionEvent fireEvent = SelectionEvent.obtainMultiFlaggedAtLevel(this.mediator.getView(),
                    this.selectedObjects, true, 2);
            fireEvent.setChildren(this.selectedObjects);
            this.mediator.getModel().fireStateChangeEvent(fireEvent);
            return;
        }
    }

    public void setLinkedGroups(ISolidObject[][] groups) {
        this.linkedGroups = groups;
    }

    public void setExtraGroups(ISolidObject[][] extraGroups) {
        this.extraGroups = extraGroups;
    }

    public void setExtraStyles(RowSpanElement[][] extraStyles) {
        this.extraStyles = extraStyles;
    }

    public void setUnlinkedGroups(ISolidObject[][] groups) {
        this.unlinkedGroups = groups;
    }

    public void setRelinkFlags(boolean[] flags) {
        this.relinkFlags = flags;
    }

    public void setSelectedObjects(ISolidObject[] objects) {
        this.selectedObjects = objects;
    }

    public void setTargets(ISolidObject[] targets) {
        this.targets = targets;
    }

    public void setOldStyles(RowSpanElement[] styles) {
        this.oldStyles = styles;
    }

    public void setNewStyles(RowSpanElement[] styles) {
        this.newStyles = styles;
    }

    /**
     * Each indexed setter writes into the array set earlier by the matching whole-array setter or
     * constructor; if that array is null or too short, the call throws.
     */
    public void setLinkedGroupAt(ISolidObject[] group, int index) {
        this.linkedGroups[index] = group;
    }

    public void setExtraGroupAt(ISolidObject[] group, int index) {
        this.extraGroups[index] = group;
    }

    public void setExtraStyleAt(RowSpanElement[] styles, int index) {
        this.extraStyles[index] = styles;
    }

    public void setUnlinkedGroupAt(ISolidObject[] group, int index) {
        this.unlinkedGroups[index] = group;
    }

    public void setRelinkFlagAt(boolean flag, int index) {
        this.relinkFlags[index] = flag;
    }

    public boolean isRelinkAt(int i) {
        return this.relinkFlags[i];
    }

    /**
     * Stores the value passed as type at position index; relinkAll later hands it to setIndex.
     */
    public void setIndexAt(int type, int index) {
        this.indexes[index] = type;
    }

    public int getIndexAt(int index) {
        return this.indexes[index];
    }

    public void setIndexes(int[] indexes) {
        this.indexes = indexes;
    }

    public void setShortDataAt(short[] data, int index) {
        this.shortData[index] = data;
    }

    public short[] getShortDataAt(int index) {
        return this.shortData[index];
    }

    public void setShortData(short[][] data) {
        this.shortData = data;
    }
    
    public void setSelectedAt(ISolidObject selectedObject, int index) {
        this.selectedObjects[index] = selectedObject;
    }

    public void setTargetAt(ISolidObject target, int index) {
        this.targets[index] = target;
    }

    public void setOldStyleAt(RowSpanElement oldStyle, int index) {
        this.oldStyles[index] = oldStyle;
    }

    public void setNewStyleAt(RowSpanElement newStyle, int index) {
        this.newStyles[index] = newStyle;
    }

    @Override
    public boolean isTransient() {
        return false;
    }

    @Override
    public boolean keepsHistory() {
        return true;
    }

    /**
     * Drops every object reference; type is kept.
     */
    @Override
    public void dispose() {
        this.mediator = null;
        this.first = null;
        this.second = null;
        this.linkedGroups = null;
        this.unlinkedGroups = null;
        this.extraGroups = null;
        this.extraStyles = null;
        this.relinkFlags = null;
        this.indexes = null;
        this.shortData = null;
        this.selectedObjects = null;
        this.targets = null;
        this.oldStyles = null;
        this.newStyles = null;
    }
}
