/*
 * Mutable index and x, y position; reset zeroes all three.
 */
package app.layout.flow;

class PositionState {
    int index;
    float x = 0.0F;
    float y = 0.0F;

    void reset() {
        this.index = 0;
        this.x = 0.0F;
        this.y = 0.0F;
    }
}
