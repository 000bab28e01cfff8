package app.slide.undo;

import app.slide.layout.SheetModel;
import sheet.edit.ActionList;

/**
 * An undoable change of a slide's link table (rows of an object id followed by the ids of its
 * actions): it holds the table before and after the change and puts the one or the other back on
 * the slide.
 */
public class LinkEdit extends ActionList {

    private final SheetModel page;
    private int[][] oldLinks;
    private int[][] newLinks;

    /**
     * The slide whose links change. The bindings and the kind of the change are taken as the
     * slide's callers give them; undo and redo work on the slide's link table alone.
     */
    public LinkEdit(SheetModel page, Object bindings, int kind) {
        this.page = page;
    }

    /** The table before the change (null: the slide had none). */
    public void setOldLinks(int[][] links) {
        oldLinks = links;
    }

    /** The table after the change. */
    public void setNewLinks(int[][] links) {
        newLinks = links;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        page.setLinks(copy(oldLinks));
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        page.setLinks(copy(newLinks));
        return true;
    }

    /** The slide keeps and edits the table it is given, so it gets a copy of the recorded rows. */
    private static int[][] copy(int[][] links) {
        if (links == null) {
            return null;
        }
        int[][] rows = new int[links.length][];
        for (int i = 0; i < links.length; i++) {
            rows[i] = links[i] == null ? null : links[i].clone();
        }
        return rows;
    }
}
