package app.slide.layout;

import animation.effect.AnimationEffect;
import emo.interfaces.graphics.ISolidObject;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import sheet.edit.ActionList;

/**
 * The animation of a slide: the main sequence, played on clicks and timings, and the trigger
 * sequences, each played when its trigger shape is clicked. Sequence 0 is the main one; sequence
 * i (from 1) is the (i-1)-th trigger sequence. The tables, the counts of rows and the lookups by
 * row (getTriggerGroups, getSlotCount, getTriggerEffectCount, getEffect(row, index), removeEffect and the
 * like) count the trigger sequences alone, from 0. The changes made through it come back as
 * undoable edits.
 */
public class AnimationItemList implements Serializable {

    private final SheetModel page;
    private final AnimationScheme main;
    private final List<AnimationScheme> triggers = new ArrayList<AnimationScheme>();
    private final List<Integer> triggerIds = new ArrayList<Integer>();
    private int[][] links;
    private int[][] matrix;
    private int[][] triggerPointers;

    public AnimationItemList(SheetModel page) {
        this.page = page;
        this.main = new AnimationScheme(page);
        main.setItemList(this);
    }

    public AnimationItemList() {
        this(null);
    }

    public SheetModel getSheetModel() {
        return page;
    }

    /** The index of the slide in its store. */
    public int getSlideIndex() {
        return page == null ? -1 : page.getLayer();
    }

    // ── the sequences ──

    /** The main sequence: the animation scheme the list plays. */
    public AnimationScheme getScheme() {
        return main;
    }

    public int getSequenceCount() {
        return 1 + triggers.size();
    }

    /** The number of trigger sequences. */
    public int getSlotCount() {
        return triggers.size();
    }

    /** The number of effects in the main sequence. */
    public int getItemCount() {
        return main.getCount();
    }

    /** Sequence 0 is the main one, 1 to getSlotCount() the trigger sequences; null past them. */
    public AnimationScheme getScheme(int index) {
        if (index == 0) {
            return main;
        }
        return index > 0 && index <= triggers.size() ? triggers.get(index - 1) : null;
    }

    /** The sequences, the main one first. */
    public Vector<AnimationScheme> getItems() {
        Vector<AnimationScheme> out = new Vector<AnimationScheme>();
        out.add(main);
        out.addAll(triggers);
        return out;
    }

    /** The trigger shape ids of the sequences, -1 for the main one. */
    public int[] getIndexes() {
        int[] out = new int[getSequenceCount()];
        out[0] = -1;
        for (int i = 0; i < triggerIds.size(); i++) {
            out[i + 1] = triggerIds.get(i);
        }
        return out;
    }

    /** The number of effects in all the sequences. */
    public int getEffectCount() {
        int n = main.getCount();
        for (AnimationScheme s : triggers) {
            n += s.getCount();
        }
        return n;
    }

    public int getCellEffectCount() {
        return triggers.size();
    }

    public int getNodeIndex(int row, int index) {
        return index >= 0 && index < getTriggerEffectCount(row) ? index : -1;
    }

    public int getObjectId(int index) {
        return main.getObjectId(index);
    }

    // ── the effects ──

    public AnimationEffect getEffect(int index) {
        return main.getEffect(index);
    }

    /** The effect at the position of the trigger sequence in the row. */
    public AnimationEffect getEffect(int row, int index) {
        return row >= 0 && row < triggers.size() ? triggers.get(row).getEffect(index) : null;
    }

    /** Where the effect is: its sequence and its position in it, or null. */
    public int[] indicesOf(AnimationEffect effect) {
        for (int s = 0; s < getSequenceCount(); s++) {
            int i = getScheme(s).indexOf(effect);
            if (i >= 0) {
                return new int[] {s, i};
            }
        }
        return null;
    }

    /** The positions in the main sequence of the shape's effects, or null when it has none. */
    public int[] findAnimations(ISolidObject object) {
        if (object == null) {
            return null;
        }
        List<Integer> found = new ArrayList<Integer>();
        for (int i = 0; i < main.getCount(); i++) {
            if (main.getObjectId(i) == object.getObjectID()) {
                found.add(i);
            }
        }
        if (found.isEmpty()) {
            return null;
        }
        int[] out = new int[found.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = found.get(i);
        }
        return out;
    }

    /** The first effect of the shape, or null. */
    public AnimationEffect getItemFor(ISolidObject object) {
        int[] at = findAnimations(object);
        return at == null ? null : main.getEffect(at[0]);
    }

    /** The name the animation lists show for the shape. */
    public String getText(ISolidObject object) {
        if (object == null) {
            return null;
        }
        String name = object.getName();
        return name != null && name.length() > 0 ? name : object.getShapeName();
    }

    /** The shape's name with the number of its effects. */
    public String getDetailText(ISolidObject object) {
        int[] at = findAnimations(object);
        String text = getText(object);
        return at == null ? text : text + " (" + at.length + ")";
    }

    // ── the trigger sequences ──

    public int getTriggerMaxIndex() {
        return triggers.size() - 1;
    }

    public int getTriggerEffectCount(int trigger) {
        return trigger >= 0 && trigger < triggers.size() ? triggers.get(trigger).getCount() : 0;
    }

    /** The sequence started by the shape, made when it has none yet. */
    private AnimationScheme triggerSequence(int triggerId) {
        int i = triggerIds.indexOf(triggerId);
        if (i >= 0) {
            return triggers.get(i);
        }
        AnimationScheme s = new AnimationScheme(page);
        s.setItemList(this);
        triggers.add(s);
        triggerIds.add(triggerId);
        return s;
    }

    // ── the table of the trigger sequences: one row per trigger, the trigger shape id first, then
    // the columns of its effects in the document's row 76 ──

    public int[][] getTriggerGroups() {
        int n = triggers.size();
        if (n == 0) {
            return null;
        }
        int[][] rows = new int[n][];
        for (int i = 0; i < n; i++) {
            AnimationScheme s = triggers.get(i);
            rows[i] = new int[1 + s.getCount()];
            rows[i][0] = triggerIds.get(i);
            for (int j = 0; j < s.getCount(); j++) {
                rows[i][j + 1] = s.getEffect(j).getColumnNumber();
            }
        }
        return rows;
    }

    public int[][] getLinks() {
        return links;
    }

    public void setLinks(int[][] links) {
        this.links = links;
    }

    /** The table of the trigger sequences, unless another was set. */
    public int[][] getMatrix() {
        return matrix != null ? matrix : getTriggerGroups();
    }

    public void setMatrix(int[][] matrix) {
        this.matrix = matrix;
    }

    public int[][] getTriggerPointers() {
        return triggerPointers;
    }

    public void setTriggerPointers(int[][] pointers) {
        this.triggerPointers = pointers;
    }

    /** The order type of the effect at the position of the main sequence, or -1. */
    public int getOrder(int index) {
        int[] orders = main.getOrders();
        return orders != null && index >= 0 && index < orders.length ? orders[index] : -1;
    }

    // ── changes, each returned as an undoable edit ──

    public ActionList addEffect(int objectId, AnimationEffect effect) {
        return add(main, objectId, effect, main.getCount());
    }

    /** Adds the effect to the sequence that the click on the trigger shape plays. */
    public ActionList addTriggerEffect(int triggerId, AnimationEffect effect) {
        AnimationScheme s = triggerSequence(triggerId);
        return add(s, triggerId, effect, s.getCount());
    }

    public ActionList createTriggerEdit(Integer triggerId, AnimationEffect effect) {
        return addTriggerEffect(triggerId.intValue(), effect);
    }

    /** Removes the effect at column (from 1) of the trigger sequence in the row (from 0). */
    public ActionList removeEffect(int id, int row, int column) {
        AnimationScheme s = getScheme(row + 1);
        int index = column - 1;
        if (s == null || index < 0 || index >= s.getCount()) {
            return null;
        }
        EffectEdit edit = new EffectEdit(s, s.getObjectId(index), s.getEffect(index), index, false);
        s.remove(index);
        return edit;
    }

    /** Moves the effect at one position of the main sequence to another. */
    public ActionList createMove(int id, int from, int to) {
        if (from < 0 || from >= main.getCount() || to < 0 || to >= main.getCount() || from == to) {
            return null;
        }
        AnimationEffect effect = main.getEffect(from);
        int objectId = main.getObjectId(from);
        main.remove(from);
        main.insert(objectId, effect, to);
        return new MoveEdit(main, from, to);
    }

    private ActionList add(AnimationScheme s, int objectId, AnimationEffect effect, int position) {
        s.insert(objectId, effect, position);
        return new EffectEdit(s, objectId, effect, position, true);
    }

    /** An effect added to or removed from a sequence. */
    private static final class EffectEdit extends ActionList {
        private final AnimationScheme scheme;
        private final int objectId;
        private final AnimationEffect effect;
        private final int position;
        private final boolean added;

        EffectEdit(AnimationScheme scheme, int objectId, AnimationEffect effect, int position, boolean added) {
            this.scheme = scheme;
            this.objectId = objectId;
            this.effect = effect;
            this.position = position;
            this.added = added;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            apply(!added);
            return true;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            apply(added);
            return true;
        }

        private void apply(boolean add) {
            if (add) {
                scheme.insert(objectId, effect, position);
            } else {
                scheme.remove(scheme.indexOf(effect));
            }
        }
    }

    /** An effect moved within a sequence. */
    private static final class MoveEdit extends ActionList {
        private final AnimationScheme scheme;
        private final int from;
        private final int to;

        MoveEdit(AnimationScheme scheme, int from, int to) {
            this.scheme = scheme;
            this.from = from;
            this.to = to;
        }

        private void move(int a, int b) {
            AnimationEffect effect = scheme.getEffect(a);
            int objectId = scheme.getObjectId(a);
            scheme.remove(a);
            scheme.insert(objectId, effect, b);
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            move(to, from);
            return true;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            move(from, to);
            return true;
        }
    }

    // ── the state of all the sequences, taken before a change and put back by its undo ──

    /** The sequences, their trigger ids and the tables kept beside them, as they are now. */
    public Object saveState() {
        List<Object> sequences = new ArrayList<Object>();
        sequences.add(main.saveState());
        for (AnimationScheme s : triggers) {
            sequences.add(s);
            sequences.add(s.saveState());
        }
        return new Object[] {sequences, new ArrayList<Integer>(triggerIds), links, matrix, triggerPointers};
    }

    /** Puts back the state that saveState took. */
    @SuppressWarnings("unchecked")
    public void restoreState(Object state) {
        Object[] saved = (Object[]) state;
        List<Object> sequences = (List<Object>) saved[0];
        main.restoreState(sequences.get(0));
        triggers.clear();
        for (int i = 1; i + 1 < sequences.size(); i += 2) {
            AnimationScheme s = (AnimationScheme) sequences.get(i);
            s.restoreState(sequences.get(i + 1));
            triggers.add(s);
        }
        triggerIds.clear();
        triggerIds.addAll((List<Integer>) saved[1]);
        links = (int[][]) saved[2];
        matrix = (int[][]) saved[3];
        triggerPointers = (int[][]) saved[4];
    }

    /** Removes the trigger sequence at the position (from 1; the main one stays). */
    public void remove(int index) {
        if (index > 0 && index <= triggers.size()) {
            triggers.remove(index - 1);
            triggerIds.remove(index - 1);
        }
    }
}
