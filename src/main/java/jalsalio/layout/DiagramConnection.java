/*
 * Holds one connection of a diagram data model, read from the attributes of the current element.
 * It keeps the ids of the source, destination, presentation and transition points, plus source and
 * destination orders. Unknown attributes are ignored. reset returns every field to its default, so
 * an instance can be reused.
 */
package jalsalio.layout;

import app.numfmt.NumberParser;

import org.kxml2.io.XmlPullParser;

public class DiagramConnection {

    public String modelId;
    public String type;
    public String srcId;
    public String destId;
    public int srcOrd;
    public int destOrd;
    public String presId;
    public String parTransId;
    public String sibTransId;

    public DiagramConnection() {
    }

    /**
     * Reads only the attributes of the current start tag and never advances the parser.
     */
    public DiagramConnection(XmlPullParser parser) {
        parseAttributes(parser);
    }

    /**
     * Restores the same state as the no-argument constructor: all ids null and both orders 0.
     */
    public void reset() {
        modelId = null;
        type = null;
        srcId = null;
        destId = null;
        srcOrd = 0;
        destOrd = 0;
        presId = null;
        parTransId = null;
        sibTransId = null;
    }

    private void parseAttributes(XmlPullParser parser) {
        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String name = parser.getAttributeName(i);
            if ("modelId".equals(name)) {
                modelId = parser.getAttributeValue(i);
            } else if ("type".equals(name)) {
                type = parser.getAttributeValue(i);
            } else if ("srcId".equals(name)) {
                srcId = parser.getAttributeValue(i);
            } else if ("destId".equals(name)) {
                destId = parser.getAttributeValue(i);
            } else if ("srcOrd".equals(name)) {
                // When the attribute is absent, srcOrd and destOrd stay 0, so a connection without
                // orders is added at position 0.
                srcOrd = NumberParser.parseInt(parser.getAttributeValue(i), 0);
            } else if ("destOrd".equals(name)) {
                destOrd = NumberParser.parseInt(parser.getAttributeValue(i), 0);
            } else if ("presId".equals(name)) {
                presId = parser.getAttributeValue(i);
            } else if ("parTransId".equals(name)) {
                parTransId = parser.getAttributeValue(i);
            } else if ("sibTransId".equals(name)) {
                sibTransId = parser.getAttributeValue(i);
            }
        }
    }
}
