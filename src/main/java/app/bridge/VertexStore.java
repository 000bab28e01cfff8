/*
 * Holds a list of vertices packed into one short array, each vertex kept as a position, a type and
 * a style. Appends and removals pass the array to SprmUtil and keep the array it returns. Reads
 * decode entries through StyleUtil into new ChartPlotOptions objects.
 */
package app.bridge;

import app.api.text.Vertex;
import app.style2.SprmUtil;
import app.attrs.StyleUtil;

public class VertexStore implements app.api.text.VertexStore {

    private short[] vertices;

    @Override
    public void clear() {
        // Resets the store to an empty array, which later appends build on.
        vertices = new short[0];
    }

    @Override
    public void appendPoint(float d, int x, int h) {
        // addTabStop returns a new array, so the field must be reassigned or the point is lost.
        vertices = SprmUtil.addTabStop(vertices, d, x, h);
    }

    @Override
    public void appendVertex(Vertex ver) {
        vertices = SprmUtil.addTabStop(vertices, ver.getPosition(), ver.getType(), ver.getStyle());
    }

    // each vertex takes three entries
    @Override
    public void removeVertices(int index) {
        vertices = SprmUtil.withoutTab(vertices, index);
    }

    @Override
    public Vertex getVertex(int index) {
        Vertex cgo = new ChartPlotOptions();
        cgo.setPosition(StyleUtil.getFloatValue(vertices, index));
        cgo.setType(StyleUtil.getLowByte(vertices, index));
        cgo.setStyle(StyleUtil.getHighByte(vertices, index));
        return cgo;
    }

    @Override
    public Vertex[] getVertices() {
        int count = StyleUtil.getAttrTripleCount(vertices);
        Vertex[] out = new Vertex[count];
        for (int i = 0; i < count; i++) {
            Vertex cgo = new ChartPlotOptions();
            cgo.setPosition(StyleUtil.getFloatValue(vertices, i));
            cgo.setType(StyleUtil.getLowByte(vertices, i));
            cgo.setStyle(StyleUtil.getHighByte(vertices, i));
            // Each vertex from this bulk read is marked locked, while the single vertex from
            // getVertex is not.
            cgo.setLocked(true);
            out[i] = cgo;
        }
        return out;
    }

    @Override
    public short[] getData() {
        // Returns the field itself, so changes made to the returned array appear in this store.
        return vertices;
    }

    @Override
    public int getCount() {
        return StyleUtil.getAttrTripleCount(vertices);
    }

}
