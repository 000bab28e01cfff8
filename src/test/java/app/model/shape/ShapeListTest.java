/*
 * Checks that ShapeList.clear empties every CachedLayoutEngine it holds and drops its array.
 * Afterwards the list's items are null, each slot of the array passed to setItems is null, and
 * each engine's point count is zero. The private count field is read by reflection.
 */
package app.model.shape;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import app.solid.content.CachedLayoutEngine;

class ShapeListTest {

    /**
     * This reads the private "count" field, so renaming that field breaks the test.
     */
    private static int pointCount(CachedLayoutEngine path) throws Exception {
        Field count = CachedLayoutEngine.class.getDeclaredField("count");
        count.setAccessible(true);
        return count.getInt(path);
    }

    @Test
    void clearReleasesEveryPathOfTheColour() throws Exception {
        // Both engines are built the same way and differ only in holding one or two points.
        CachedLayoutEngine first = new CachedLayoutEngine(0, 0xff0000, 2, 0, 0, 10, 10, null, null);
        CachedLayoutEngine second = new CachedLayoutEngine(0, 0xff0000, 2, 0, 0, 10, 10, null, null);
        first.addPoint((byte) 0, 1, 1);
        second.addPoint((byte) 0, 2, 2);
        second.addPoint((byte) 1, 3, 3);
        CachedLayoutEngine[] items = { first, second };
        ShapeList list = new ShapeList();
        list.setItems(items);

        list.clear();

        assertNull(list.getItems());
        // The caller's array slots are null, so clear worked on the same array that setItems was
        // given.
        assertNull(items[0]);
        assertNull(items[1]);
        assertEquals(0, pointCount(first));
        assertEquals(0, pointCount(second));
        // A second clear, with the items already null, must not throw.
        list.clear();
    }
}
