/*
 * Orders plot items in ascending order: two AreaPlotElement objects by key, and any other pair by
 * casting both to DataPoint and comparing value.
 */
package chart.render;

import java.util.Comparator;

/**
 * 数值系列数据的比较器，以便对数值系列数据实现升序。
 */
public class ValueComparator implements Comparator {

    public ValueComparator() {
    }

    @Override
    public int compare(Object value1, Object value2) {
        if (value1 instanceof AreaPlotElement && value2 instanceof AreaPlotElement) {
            if (((AreaPlotElement) value1).key > ((AreaPlotElement) value2).key) {
                return 1;
            }
            if (((AreaPlotElement) value1).key < ((AreaPlotElement) value2).key) {
                return -1;
            }
            return 0;
        } else {

            // A mixed pair or any other type throws ClassCastException here. NaN compares equal to
            // everything because both tests fail.
            if (((DataPoint) value1).value > ((DataPoint) value2).value) {
                return 1;

            }

            if (((DataPoint) value1).value < ((DataPoint) value2).value) {
                return -1;
            }

            return 0;
        }
    }
}
