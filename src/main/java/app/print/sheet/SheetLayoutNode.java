/*
 * A band node whose two constructors each install a new DoorShape as its shape; mode holds a byte
 * of layout mode.
 */
package app.print.sheet;

import app.doc.model.TextRun;
import app.text.run.DoorShape;
import app.text.layout3.ItemBand;

public class SheetLayoutNode extends ItemBand {
    protected byte mode;

    public SheetLayoutNode() {
        this.shape = new DoorShape();
    }

    public SheetLayoutNode(TextRun run) {
        super(run);
        this.shape = new DoorShape();
    }
}
