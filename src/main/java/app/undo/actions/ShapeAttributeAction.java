package app.undo.actions;

import sheet.edit.ActionList;
import emo.interfaces.graphics.ISolidObject;

/**
 * Undo entry for a shape's fill, shadow and reflect attribute-library indices; the same swap
 * serves both undo and redo.
 */
public class ShapeAttributeAction extends ActionList {

    private ISolidObject shape;
    // Stored as: [fillLib, shadowLib, reflectLib]
    private int[] attributes;

    public ShapeAttributeAction(ISolidObject shape, int[] attributes) {
        this.shape = shape;
        // The array must hold at least three entries; it is used directly, not copied.
        this.attributes = attributes;
    }

    public boolean undo() {
        if (!canUndo()) return false;
        // After the swap, attributes holds the values that were replaced, ready for the opposite
        // operation.
        swapAttributes();
        return true;
    }

    public boolean redo() {
        if (canRedo()) {
            // Redo swaps back to the currently cached values; the undo-side
            // set installed above becomes the redo cache for the next op.
            swapAttributes();
            return true;
        }
        return false;
    }

    private void swapAttributes() {
        // The current values are captured before the overwrite so that calling this twice restores
        // the original state.
        int[] saved = new int[]{
            this.shape.getFillAttLib(),
            this.shape.getShadowAttLib(),
            this.shape.getReflectAttLib()
        };
        this.shape.setFillAttLib(attributes[0]);
        this.shape.setShadowAttLib(attributes[1]);
        this.shape.setReflectAttLib(attributes[2]);
        // Marks the shape for relayout, since the changed attributes can affect its geometry.
        this.shape.setWantDoLayout();
        attributes = saved;
    }

    @Override
    public void die() {
        shape = null;
        attributes = null;
    }
}
