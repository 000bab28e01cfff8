package app.text.layout3;

import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.LayoutNode;
import app.text.run.BaseLayout;
import app.text.run.DoorShape;
import app.text.run.ShapeAttributes;

import java.util.List;

/**
 * The band of a page or cell that holds the lines of one header or footer story (run types 102
 * and 103) or of the runs laid along a cell's side. Its parent is the node that shows it; it keeps
 * the writing mode it was laid out in and the floating items placed over it, so a later pass can
 * tell whether the band can be reused as it is.
 */
public class ItemBand extends BaseLayout {

    /** The shape group the band was built from (its column number identifies it). */
    protected DoorShape shape;

    /** The story run the band lays out. */
    protected TextRun run;

    /** Set when the band was left out of the last layout pass, so it must be laid out in full. */
    public boolean skipped;

    /** Set when the band no longer matches its place and must be laid out again. */
    public boolean stale;

    /** The writing mode the band was laid out in. */
    public byte writingMode;

    /**
     * Where the band's label is drawn, as the page gave it when the band was loaded: 0 and 1 put
     * it sideways, any other value upright above the band.
     */
    public byte alignValue;

    /** The story type given to init: 102 for a front (header) band, 103 for a back (footer) band. */
    protected int storyType;

    protected boolean customScale;

    protected float pointScale;

    /** The floating items placed over the band, or null while it holds none. */
    private List items;

    public ItemBand() {
    }

    public ItemBand(TextRun run) {
        super(run);
        this.run = run;
    }

    /**
     * Binds the band to a shape group of a page: the group, the node that shows it, the scale it
     * is drawn at, the story type and its run.
     */
    public void init(DocumentModel doc, ShapeAttributes attrs, DoorShape group, LayoutNode owner,
            boolean customScale, float pointScale, int storyType, TextRun run) {
        this.document = doc;
        this.shape = group;
        this.setParent(owner);
        this.customScale = customScale;
        this.pointScale = pointScale;
        this.storyType = storyType;
        this.run = run;
        this.setModel(run);
        this.skipped = false;
        this.stale = false;
    }

    public DoorShape getShape() {
        return this.shape;
    }

    public List getItems() {
        return this.items;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public boolean hasItems() {
        return this.items != null && !this.items.isEmpty();
    }

    /** True when no floating item stands over the band. */
    public boolean isEmpty() {
        return !hasItems();
    }

    /** Drops the floating items; the list is kept for reuse. */
    public void clear() {
        if (this.items != null) {
            this.items.clear();
        }
    }

    public short getAlignmentValue() {
        return this.alignValue;
    }
}
