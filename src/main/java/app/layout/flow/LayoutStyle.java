/*
 * Plain holder of layout settings; enabled starts false and the rest start at zero.
 */
package app.layout.flow;

public class LayoutStyle {
    public boolean enabled = false;
    public float weight;
    public byte mode;
    public byte align;
    public float top;
    public float bottom;
    public float left;
}
