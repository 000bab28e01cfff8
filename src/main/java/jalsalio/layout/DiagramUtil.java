/*
 * Static helpers: buildLayoutUrn picks one of three URN prefixes by layout type and appends the
 * name, and newGuid returns a random UUID in upper case. nextId hands out increasing integers from
 * a shared counter that resetCounter sets back to 1.
 */
package jalsalio.layout;

import java.util.UUID;

public class DiagramUtil {

    protected static int idCounter = 1;

    public static String buildLayoutUrn(int layoutType, String name) {
        switch (layoutType) {
            // For example, layoutType 13 gets the 2009/3 prefix, 20 the 2008 prefix, and any value
            // not listed, such as 7, the 2005/8 prefix.
            case 2: case 4: case 8: case 12: case 18: case 20: case 22: case 25: case 31: case 35:
                return new StringBuilder("urn:microsoft.com/office/officeart/2008/layout/").append(name).toString();
            case 13: case 28: case 38: case 52: case 54:
                return new StringBuilder("urn:microsoft.com/office/officeart/2009/3/layout/").append(name).toString();
            default:
                return new StringBuilder("urn:microsoft.com/office/officeart/2005/8/layout/").append(name).toString();
        }
    }

    public static String newGuid() {
        return UUID.randomUUID().toString().toUpperCase();
    }

    public static void resetCounter() {
        idCounter = 1;
    }

    /**
     * Returns the current value and then advances it, so right after resetCounter the calls give
     * 1, then 2, then 3.
     */
    public static int nextId() {
        int id = idCounter;
        idCounter = id + 1;
        return id;
    }
}
