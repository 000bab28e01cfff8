/*
 * Integer codes naming the kind of object an event or call refers to, from workbook at -1 through
 * range object at 5.
 */
package vba.office.constants;

public interface ICOMType {
    public static final int COM_TYPE_WORKBOOK = -1;

    public static final int COM_TYPE_WORKSHEET = 0;

    public static final int COM_TYPE_DOCUMENT = 1;

    public static final int COM_TYPE_PRESENTATION = 2;

    public static final int COM_TYPE_SLIDE = 3;

    public static final int COM_TYPE_OLEOBJECT = 4;

    public static final int COM_TYPE_RANGEOBJECT = 5;
}
