package app.sheet.range;

import sheet.edit.ActionList;

import java.util.Vector;

/**
 * Undo step that restores the conditional format regions of a sheet as they were when the step
 * was made. Made before the regions change; undo keeps the regions of that moment and puts the
 * recorded ones back, redo puts the kept ones back.
 */
class RangeEditSnapshot extends ActionList {

    /** The format of the sheet the edit was made on. */
    private final ConditionalFormat owner;

    /** The format whose regions are recorded (the owner, or the source of a copy or move). */
    private final ConditionalFormat target;

    /** Whether undo and redo drop the owner's evaluated values and repaint its sheet. */
    private final boolean refresh;

    private Vector before;

    private Vector after;

    RangeEditSnapshot(ConditionalFormat owner, ConditionalFormat target) {
        this(owner, target, true);
    }

    RangeEditSnapshot(ConditionalFormat owner, ConditionalFormat target, boolean refresh) {
        this.owner = owner;
        this.target = target;
        this.refresh = refresh;
        this.before = copyOf(target.getRules());
    }

    /** A copy of regions whose regions are copies too, so later changes leave it as it is. */
    private static Vector copyOf(Vector regions) {
        if (regions == null) {
            return null;
        }
        Vector copy = new Vector(regions.size());
        for (int i = 0; i < regions.size(); i++) {
            copy.add(((RectRegion) regions.get(i)).clone());
        }
        return copy;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        after = copyOf(target.getRules());
        target.setRules(copyOf(before));
        update();
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        target.setRules(copyOf(after));
        update();
        return true;
    }

    private void update() {
        if (refresh) {
            owner.clearCaches();
            if (owner.sheet.getSheet() != null) {
                owner.sheet.getSheet().repaint();
            }
        }
    }

    @Override
    public void die() {
        before = null;
        after = null;
        super.die();
    }
}
