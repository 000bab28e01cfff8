package app.shape.menu;

import app.ole.constants.OleConstants;
import app.props.ColorScheme;
import emo.ebeans.EComboItem;
import emo.ebeans.data.Methods;
import emo.system.AppContext2;

import java.awt.Color;

/**
 * Base of the method managers behind the shape formatting toolbars (text format, format painter,
 * view menu); commands reach them through the {@link Methods} chain with the shared main control.
 * <p>
 * The toolbar hooks below are overridden by the managers whose application handles them (the
 * text and the sheet manager); as with {@link Methods#perform(int, int, emo.ebeans.EMenuItem, int, int)},
 * a manager that does not handle a command leaves it untouched.
 */
public abstract class ShapeToolbarMethods extends Methods {

    /**
     * Applies the value picked in a toolbar list (a combo item or its text) for the command.
     */
    public void applyItemValue(Object value, int notifyAction) {
    }

    /**
     * Applies the item selected in a toolbar combo box.
     */
    public void applyComboItem(EComboItem combo, int notifyAction) {
    }

    /**
     * Turns the fill of the selected shapes on or off.
     */
    public void setFillEnabled(boolean hasFill) {
    }

    /**
     * Turns the outline of the selected shapes on or off.
     */
    public void setOutlineEnabled(boolean hasOutline) {
    }

    /**
     * Turns the effect of the given kind on or off.
     */
    public void setEffectEnabled(boolean status, int flag) {
    }

    /**
     * Applies the line width chosen by index.
     */
    public void applyLineWidth(int type, int notifyAction) {
    }

    /**
     * Applies a fill of the given kind (solid colour, pattern) to the selected shapes.
     */
    public void applyFillPaint(int type, Color color, int index, ColorScheme scheme, int notifyAction) {
    }

    /**
     * Applies the fill colour (or scheme colour index) to the selected shapes.
     */
    public void applyFillColor(Color color, int index, ColorScheme scheme, int notifyAction) {
    }

    /**
     * Sets the fill transparency of the selected shapes.
     */
    public void setFillTransparency(int type, boolean isApply) {
    }

    /**
     * The toolbar's increase step (font size, indent or the like, as the application has it).
     */
    public void stepIncrease() {
    }

    /**
     * The toolbar's decrease step, the counterpart of {@link #stepIncrease()}.
     */
    public void stepDecrease() {
    }

    /**
     * Applies the fill settings (kind, colour, scheme colour index) to the selected shapes or text.
     */
    protected void applyFillSettings(int flag, Color color, int index, ColorScheme scheme, int notifyAction,
            boolean fill) {
    }

    /**
     * Reads the width (or zoom) that the toolbar list value stands for; -1 when the value has
     * been handled and there is no width to hand back.
     */
    public float getLineWidth(Object value, int itemId) {
        return -1f;
    }

    /**
     * Switches the control design (ink) mode on or off; the sheet manager overrides it.
     */
    public void toggleInkMode(boolean isDown) {
    }

    /**
     * Starts (subCommand other than 0) or ends (0) the insertion of the auto shape of the given
     * index; the managers of the applications that insert shapes override it.
     */
    protected void selectAutoShape(AppContext2 context, int value, int subCommand) {
    }

    /**
     * Starts the insertion of the OLE object of the given index: OLE shapes are numbered after the
     * clsid table entries in the auto-shape index space.
     */
    protected void selectOleShape(AppContext2 context, int value) {
        selectAutoShape(context, value + OleConstants.clsidTable.length, 1);
    }

    /**
     * Applies the WordArt style chosen by index.
     */
    protected void applyWordArtStyle(int index, int notifyAction) {
    }
}
