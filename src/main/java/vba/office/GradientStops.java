/*
 * Collection of gradient stops whose count, item lookup, delete and two insert forms are forwarded
 * through invoke to Impl methods of the same names. In this class those Impl methods report zero
 * stops, return null for any index and ignore deletes and inserts.
 */
package vba.office;

public class GradientStops extends OfficeBaseImpl {

    private static final short clsid = 0x2730;

    public GradientStops(Object application, Object parent) {
        super(application, parent);
    }

    public int getCount() {
        Integer ret = (Integer) invoke(this, "getCountImpl", null, null);
        return ret;
    }

    public int getCountImpl() {
        return 0;
    }

    public GradientStop item(int index) {
        // The index travels boxed as an Integer, with Integer.TYPE as its declared type. The
        // result is cast to GradientStop, and a null from itemImpl passes through unchanged.
        GradientStop gradientStop = (GradientStop) invoke(this, "itemImpl", new Class[] { Integer.TYPE }, new Object[] { Integer.valueOf(index) });
        return gradientStop;
    }

    public GradientStop itemImpl(int index) {
        return null;
    }

    public void delete(int index) {
        invoke(this, "deleteImpl", new Class[] { Integer.TYPE }, new Object[] { Integer.valueOf(index) });
    }

    public void deleteImpl(int index) {
    }

    public void insert(int index, double value1, double value2, int value3) {
        invoke(this, "insertImpl", new Class[] { Integer.TYPE, Double.TYPE, Double.TYPE, Integer.TYPE }, new Object[] { Integer.valueOf(index), Double.valueOf(value1), Double.valueOf(value2), Integer.valueOf(value3) });
    }

    public void insertImpl(int index, double value1, double value2, int value3) {
    }

    public void insert2(int index, double value1, double value2, int value3, float value4) {
        // insert2 differs from insert only by a trailing float. Its type list therefore ends with
        // Float.TYPE, keeping the five types aligned with the five boxed arguments.
        invoke(this, "insert2Impl", new Class[] { Integer.TYPE, Double.TYPE, Double.TYPE, Integer.TYPE, Float.TYPE }, new Object[] { Integer.valueOf(index), Double.valueOf(value1), Double.valueOf(value2), Integer.valueOf(value3), Float.valueOf(value4) });
    }

    public void insert2Impl(int index, double value1, double value2, int value3, float value4) {
    }

}
