package app.api.format.rule;

/**
 * The points of a colour scale, two or three.
 */
public interface ColorTable {
    ColorSlot getSlot(int index);

    int getSlotCount();
}
