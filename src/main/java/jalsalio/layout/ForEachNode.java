/*
 * Reads a forEach element of a layout definition into a LayoutNode subclass. It keeps the
 * iteration attributes (axis, count, step, start, point type, hideLastTrans, ref) as strings and
 * marks the node kind as 5 in aspectRatio. parse walks children until the forEach end tag, hands
 * alg, constrLst, presOf and ruleLst to inherited parsers, and nests LayoutNode and ForEachNode
 * children, so forEach elements can nest. A shape child sets hasShape on this node only.
 */
package jalsalio.layout;

import app.xml.nodes.NodeListParser;

import org.kxml2.io.XmlPullParser;

public class ForEachNode extends LayoutNode {

    public String axis2;
    public String count;
    public String hideLastTrans2;
    public String ptType2;
    public String startIndex;
    public String step2;
    public String ref;

    public ForEachNode(XmlPullParser parser, LayoutNode parent) {
        super(parser, parent);
    }

    @Override
    protected void parse(XmlPullParser parser, LayoutNode parent) throws Exception {
        // With a null parser nothing is set: parent stays unassigned and aspectRatio is not set to
        // 5.
        if (parser == null) return;
        this.parent = parent;

        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String attr = parser.getAttributeName(i);
            if ("name".equals(attr)) {
                name = parser.getAttributeValue(i);
            } else if ("axis".equals(attr)) {
                axis2 = parser.getAttributeValue(i);
            } else if ("cnt".equals(attr)) {
                // The cnt attribute goes to the count field; this. is needed because the local
                // loop bound shadows it.
                this.count = parser.getAttributeValue(i);
            } else if ("hideLastTrans".equals(attr)) {
                hideLastTrans2 = parser.getAttributeValue(i);
            } else if ("ptType".equals(attr)) {
                ptType2 = parser.getAttributeValue(i);
            } else if ("ref".equals(attr)) {
                ref = parser.getAttributeValue(i);
            } else if ("st".equals(attr)) {
                startIndex = parser.getAttributeValue(i);
            } else if ("step".equals(attr)) {
                step2 = parser.getAttributeValue(i);
            }
        }
        // Kind 5 is outside the 2 to 4 range that ConditionNode climbs through, so a shape inside
        // a condition below this node does not mark this node or its ancestors.
        aspectRatio = 5;

        // Event 3 is an end tag; the loop stops at the first end tag named forEach that it reads
        // itself, and unlisted start tags are stepped over.
        while (parser.next() != 3 || !parser.equalsName("forEach")) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("alg")) {
                    parseAlgorithm(parser);
                } else if (parser.equalsName("constrLst")) {
                    parseConstraints(parser);
                } else if (parser.equalsName("presOf")) {
                    parsePresOf(parser);
                } else if (parser.equalsName("ruleLst")) {
                    parseRules(parser);
                } else if (parser.equalsName("shape")) {
                    shape = new NodeListParser(parser, "shape");
                    // Unlike ConditionNode, no enclosing node is marked here.
                    hasShape = true;
                } else if (parser.equalsName("choose") || parser.equalsName("layoutNode")) {
                    children.add(new LayoutNode(parser, this));
                } else if (parser.equalsName("forEach")) {
                    children.add(new ForEachNode(parser, this));
                }
            }
        }
    }

    @Override
    public void release() {
        // Inherited state is released first, then the forEach attribute strings are dropped.
        super.release();
        axis2 = null;
        this.count = null;
        hideLastTrans2 = null;
        ptType2 = null;
        startIndex = null;
        step2 = null;
        ref = null;
    }
}
