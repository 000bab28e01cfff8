package app.commands;

import app.border2.TableHelper;
import app.doc.attrs.undo.UndoableCommand;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.layout.page.ContainerNode;
import app.layout.page.PageLayout;
import app.layout.page.PageNode;
import app.layout.page.ShapeNode;
import emo.doors.CellRange;

/**
 * Undoable change of the cells of a table, of one of three kinds:
 * <ul>
 * <li>{@link #RANGE}: the cell at a row and index of a table spans another range (a merge or a
 * split); undo gives it the range it had, redo the one it had when undone.</li>
 * <li>{@link #OBJECT}: the object attribute (32708) of a sheet cell goes from one pool index to
 * another.</li>
 * <li>{@link #CHILDREN}: nodes were put into a container at an offset, or taken out of it there;
 * undo takes them out or puts them back, redo does the change again.</li>
 * </ul>
 */
public class CellMoveAction extends UndoableCommand {

    /** The range of one cell changes. */
    public static final int RANGE = 1;

    /** The object attribute of one sheet cell changes. */
    public static final int OBJECT = 2;

    /** Nodes are put into or taken out of a container. */
    public static final int CHILDREN = 3;

    /** The cell attribute that holds the index of the cell's object in the sheet's pool. */
    private static final int OBJECT_ATTR = 32708;

    private final int kind;

    private ShapeNode table;

    private int row;

    private int index;

    /** The range the cell had before the change. */
    private CellRange oldRange;

    /** The range the cell had when the change was undone; null until then. */
    private CellRange newRange;

    private DocumentModel doc;

    private int sheetIndex;

    private int col;

    private int oldAttr;

    private int newAttr;

    private ContainerNode container;

    private PageNode[] nodes;

    private boolean inserted;

    /**
     * The cell at row and index of the table is about to take another range; range is (a copy of)
     * the one it has now.
     */
    public CellMoveAction(ShapeNode table, int row, int index, Object range, int kind) {
        this.table = table;
        this.row = row;
        this.index = index;
        this.oldRange = (CellRange) range;
        this.kind = kind;
    }

    /** The object attribute of the cell at row and col of the sheet goes from oldAttr to newAttr. */
    public CellMoveAction(DocumentModel doc, int sheetIndex, int row, int col, int oldAttr, int newAttr, int kind) {
        this.doc = doc;
        this.sheetIndex = sheetIndex;
        this.row = row;
        this.col = col;
        this.oldAttr = oldAttr;
        this.newAttr = newAttr;
        this.kind = kind;
    }

    /**
     * The nodes were put into the container at offset (inserted) or taken out of it there; event is
     * the text event of the change, which names the document.
     */
    public CellMoveAction(ContainerNode container, int offset, PageNode[] nodes, boolean inserted, int kind,
                          TextEvent event) {
        this.container = container;
        this.index = offset;
        this.nodes = nodes;
        this.inserted = inserted;
        this.kind = kind;
        this.doc = event != null ? event.getDocument() : null;
    }

    @Override
    public boolean execute() {
        if (!canExecute()) {
            return false;
        }
        switch (kind) {
            case RANGE:
                if (newRange != null) {
                    PageLayout cell = table.getCellAtIndex(row, index);
                    if (cell != null) {
                        cell.attachDoor((CellRange) newRange.clone());
                    }
                }
                break;
            case OBJECT:
                TableHelper.setCellAttr(TableHelper.getSheetAt(doc, sheetIndex), row, col, OBJECT_ATTR, newAttr);
                break;
            case CHILDREN:
                moveChildren(inserted);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        switch (kind) {
            case RANGE:
                PageLayout cell = table.getCellAtIndex(row, index);
                if (cell != null) {
                    newRange = cell.getRange() != null ? (CellRange) cell.getRange().clone() : null;
                    cell.attachDoor((CellRange) oldRange.clone());
                }
                break;
            case OBJECT:
                TableHelper.setCellAttr(TableHelper.getSheetAt(doc, sheetIndex), row, col, OBJECT_ATTR, oldAttr);
                break;
            case CHILDREN:
                moveChildren(!inserted);
                break;
            default:
                break;
        }
        return true;
    }

    /** Puts the nodes into the container at the offset (put) or takes them out there. */
    private void moveChildren(boolean put) {
        if (nodes == null || nodes.length == 0) {
            return;
        }
        if (put) {
            container.replaceChildren(doc, index, 0, nodes, null, null);
        } else {
            container.replaceChildren(doc, index, nodes.length, null, null, null);
        }
    }

    @Override
    public void release() {
        super.release();
        table = null;
        oldRange = null;
        newRange = null;
        doc = null;
        container = null;
        nodes = null;
    }
}
