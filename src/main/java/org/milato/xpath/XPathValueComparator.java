package org.milato.xpath;

import java.util.Comparator;
import java.util.Map;

import org.dom4j.xpath.DefaultXPath;

// This Comparator is a value comparator: it compares the 
// values stored in a Map. (not the keys!)

class XPathValueComparator implements Comparator {
    final DefaultXPath xpath;
    private final Map   valueMap;

    XPathValueComparator(DefaultXPath x, Map valueMap) {
        this.xpath = x;
        this.valueMap = valueMap;
    }

    /**
     * Returns 0 when both keys map to the same object or both are missing; a Comparable left value
     * decides the order on its own, even when the right value is null.
     */
    @Override
    public int compare(Object key1, Object key2) {
        Object value1 = valueMap.get(key1);
        Object value2 = valueMap.get(key2);
        if (value1 == value2) return 0;
        if (value1 instanceof Comparable)
            return ((Comparable) value1).compareTo(value2);
        if (value1 == null) return 1;   // null values sort last
        if (value2 == null) return -1;
        // Two unequal values that are not Comparable always give -1, whichever comes first, so the
        // order between them is not symmetric.
        return (value1.equals(value2)?0:-1);
    }
}
