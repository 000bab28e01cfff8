/*
 * Keeps vertices packed in one short array and builds Vertex objects from it on demand. Additions
 * and removals go through SprmUtil, whose returned array replaces the field. Reads go through
 * StyleUtil and SprmUtil.
 */
package app.bridge;

import app.api.text.Vertex;
import app.style2.SprmUtil;
import app.impl.format.ChartPlotOptions;
import app.attrs.StyleUtil;

public class VertexStore implements app.api.text.VertexStore {

    /**
     * Null until clear() or an append assigns it; getData() returns this array itself.
     */
    private short[] vertices;

    @Override
    public void clear() {
        vertices = new short[0];
    }

    @Override
    public void appendPoint(float d, int x, int h) {
        vertices = SprmUtil.addVertex(vertices, d, x, h);
    }

    @Override
    public void appendVertex(Vertex ver) {
        vertices = SprmUtil.addVertex(vertices, ver.getPosition(), ver.getType(), ver.getStyle());
    }

    // each vertex takes three entries
    @Override
    public void removeVertices(int index) {
        // The vertex index is scaled to an entry offset, so vertex 2 starts at entry 6.
        vertices = SprmUtil.removeVertex(vertices, index * 3);
    }

    @Override
    public Vertex getVertex(int index) {
        // A new ChartPlotOptions is built per call; unlike those from getVertices(), it is not
        // marked locked.
        Vertex cgo = new ChartPlotOptions();
        cgo.setPosition(StyleUtil.getVertexPosition(vertices, index));
        cgo.setType(StyleUtil.getVertexType(vertices, index));
        cgo.setStyle(SprmUtil.getVertexStyle(vertices, index));
        return cgo;
    }

    @Override
    public Vertex[] getVertices() {
        int count = StyleUtil.getVertexCount(vertices);
        Vertex[] out = new Vertex[count];
        for (int i = 0; i < count; i++) {
            Vertex cgo = new ChartPlotOptions();
            cgo.setPosition(StyleUtil.getVertexPosition(vertices, i));
            cgo.setType(StyleUtil.getVertexType(vertices, i));
            cgo.setStyle(SprmUtil.getVertexStyle(vertices, i));
            cgo.setLocked(true);
            out[i] = cgo;
        }
        return out;
    }

    @Override
    public short[] getData() {
        return vertices;
    }

    @Override
    public int getCount() {
        return StyleUtil.getVertexCount(vertices);
    }

}
