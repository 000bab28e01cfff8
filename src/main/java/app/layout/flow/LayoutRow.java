package app.layout.flow;

import app.core.frame.view.RowNode;
import app.doc.model.TextRun;
import app.geom.render.LayoutNode;
import app.layout.page.ContainerNode;
import app.layout.page.PageNode;
import app.text.layout3.LayoutElement;

import java.awt.Component;

/**
 * A row of a laid-out table: its children are the boxes of its cells, side by side. It is made
 * for one row of the table's model (its spec) and laid out by the table's controller; a row that
 * goes on to the next page continues in a row of the next frame.
 */
public class LayoutRow extends LayoutElement implements RowNode {

    /** The gap left under the row, part of its height. */
    public float lineGap;
    /** The component the row is laid out for, when it is not that of the element. */
    protected Component context;
    protected ContainerNode spec;
    protected TableLayout controller;
    protected TextFrame frame;
    protected LayoutRow nextRow;
    protected LayoutNode overflow;
    private int stateBits;

    /** A row that will hold count cells. */
    public LayoutRow(int count) {
        setChildCount(count);
    }

    public LayoutRow(ContainerNode spec, TableLayout controller) {
        this.spec = spec;
        this.controller = controller;
    }

    /** The row of the table's model this row was made for. */
    public ContainerNode getRowSpec() {
        return spec;
    }

    /** The element of the document the row shows. */
    public TextRun getOwnerPage() {
        return model;
    }

    @Override
    public Component getContext() {
        return context != null ? context : getComponent();
    }

    // ---- cells ----

    /** Makes the box of the cell spec for this row; the specs of the rows around it go with it. */
    public ContainerBox createCell(PageNode cellSpec, ContainerNode prevSpec, ContainerNode nextSpec,
            boolean paragraphStart, short direction) {
        ContainerBox cell = new ContainerBox(cellSpec);
        cell.setParent(this);
        cell.setDirectionValue(direction);
        return cell;
    }

    /** The box of the cell at index, counting from the first, or null. */
    public ContainerBox getCell(int index) {
        LayoutNode child = getFirstChild();
        for (int i = 0; child != null && i < index; i++) {
            child = child.getNext();
        }
        return (ContainerBox) child;
    }

    public ContainerBox getFirstCell() {
        return (ContainerBox) getFirstChild();
    }

    public boolean hasCells() {
        return getFirstChild() != null;
    }

    public boolean isEmpty() {
        return getFirstChild() == null;
    }

    /** Places the cells side by side from the row's left edge. */
    protected void positionChildren() {
        float x = 0;
        for (LayoutNode cell = getFirstChild(); cell != null; cell = cell.getNext()) {
            cell.setX(x);
            cell.setY(0);
            x += cell.getWidth();
        }
    }

    // ---- the rows around it ----

    public void setNextRow(LayoutRow next) {
        nextRow = next;
    }

    public LayoutRow getNextRow() {
        return nextRow;
    }

    /** Puts next after this row, under the same parent, and returns it. */
    protected LayoutRow linkNext(LayoutRow next) {
        setNext(next);
        if (next != null) {
            next.setPrevious(this);
            next.setNext(null);
            next.setParent(getParent());
        }
        return next;
    }

    public void setFrame(TextFrame frame) {
        this.frame = frame;
    }

    public void setWrapped(boolean wrapped) {
        this.wrapped = wrapped;
    }

    /** The content that did not fit in the row and goes on in the next frame. */
    public void setOverflow(LayoutNode overflow) {
        this.overflow = overflow;
    }

    /** The index of the row in its table. */
    public int getRowIndex() {
        if (controller != null && controller.getRowList() != null) {
            int index = controller.getRowList().indexOf(this);
            if (index >= 0) {
                return index;
            }
        }
        int index = 0;
        for (LayoutNode row = getPrevious(); row != null; row = row.getPrevious()) {
            index++;
        }
        return index;
    }

    // ---- state ----

    @Override
    public boolean isHidden() {
        return !isVisibleFlag();
    }

    /**
     * Whether the row only stands in for a row of an earlier frame (a DelegatingNode, which
     * overrides this): lookups by place pass over such rows. A row of its own is no placeholder.
     */
    public boolean isPlaceholder() {
        return false;
    }

    /** Whether the row has not been laid out yet. */
    public boolean isFresh() {
        return !isLaidOut();
    }

    /** Sets or clears state bit bit. */
    public void writeFlag(int bit, boolean on) {
        stateBits = on ? stateBits | (1 << bit) : stateBits & ~(1 << bit);
    }

    public boolean testFlag(int bit) {
        return (stateBits & (1 << bit)) != 0;
    }
}
