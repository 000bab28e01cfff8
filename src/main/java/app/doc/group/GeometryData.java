package app.doc.group;

/**
 * The geometry of one path of an equation shape: the number of points it uses and their
 * coordinates, as a chart node's sized data hands them to the shape.
 */
public class GeometryData {
    public int count;
    public float[] values;

    /**
     * @param count the number of points used
     * @param values the coordinates, kept by reference
     */
    public GeometryData(int count, float[] values) {
        this.count = count;
        this.values = values;
    }

    public int getCount() {
        return count;
    }

    public float[] getValues() {
        return values;
    }
}
