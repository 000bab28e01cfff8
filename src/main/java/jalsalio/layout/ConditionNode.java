/*
 * Reads an if or else element of a layout definition into a LayoutNode subclass, marking the node
 * kind in aspectRatio (3 for if, 4 for else) and, for if only, keeping the condition attributes as
 * strings. The parse override walks child elements until the closing tag. It hands alg, constrLst,
 * presOf and ruleLst to inherited parsers and nests LayoutNode and ForEachNode children under this
 * node. A shape child sets hasShape on this node and on the run of enclosing nodes of kinds 2 to
 * 4.
 */
package jalsalio.layout;

import app.xml.nodes.NodeListParser;

import org.kxml2.io.XmlPullParser;

public class ConditionNode extends LayoutNode {

    public String arg;
    public String axis3;
    public String count;
    public String func;
    public String hideLastTrans3;
    public String op;
    public String ptType3;
    public String startIndex;
    public String step3;
    public String value;

    /**
     * Only forwards parser and parent to the LayoutNode constructor; no field of this class is set
     * here.
     */
    public ConditionNode(XmlPullParser parser, LayoutNode parent) {
        super(parser, parent);
    }

    @Override
    protected void parse(XmlPullParser parser, LayoutNode parent) throws Exception {
        this.parent = parent;
        // Read by attribute name before the tag check, so an else element, whose attributes are
        // never looped over, still gets its name.
        name = parser.getAttributeValue("name");
        // Kept so the child loop below stops at the end tag matching this element, whether it is
        // if or else.
        String tag = parser.getNameINS();

        if ("if".equals(tag)) {
            aspectRatio = 3;
            // This local count shadows the field of the same name, which is why the cnt branch
            // writes this.count.
            int count = parser.getAttributeCount();
            for (int i = 0; i < count; i++) {
                String attr = parser.getAttributeName(i);
                if ("name".equals(attr)) {
                    name = parser.getAttributeValue(i);
                } else if ("arg".equals(attr)) {
                    arg = parser.getAttributeValue(i);
                } else if ("axis".equals(attr)) {
                    axis3 = parser.getAttributeValue(i);
                } else if ("cnt".equals(attr)) {
                    this.count = parser.getAttributeValue(i);
                } else if ("func".equals(attr)) {
                    func = parser.getAttributeValue(i);
                } else if ("hideLastTrans".equals(attr)) {
                    hideLastTrans3 = parser.getAttributeValue(i);
                } else if ("op".equals(attr)) {
                    op = parser.getAttributeValue(i);
                } else if ("ptType".equals(attr)) {
                    ptType3 = parser.getAttributeValue(i);
                } else if ("st".equals(attr)) {
                    startIndex = parser.getAttributeValue(i);
                } else if ("step".equals(attr)) {
                    step3 = parser.getAttributeValue(i);
                } else if ("val".equals(attr)) {
                    value = parser.getAttributeValue(i);
                }
            }
        } else if ("else".equals(tag)) {
            aspectRatio = 4;
        }

        // Event 3 is an end tag and event 2 a start tag; the loop stops at the first end tag named
        // like the opening tag, and start tags not listed below are stepped over.
        while (parser.next() != 3 || !parser.equalsName(tag)) {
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
                    hasShape = true;
                    // Starts at the parent because this node's own flag was set on the line above.
                    propagateShapeFlag(this.parent);
                } else if (parser.equalsName("choose") || parser.equalsName("layoutNode")) {
                    children.add(new LayoutNode(parser, this));
                } else if (parser.equalsName("forEach")) {
                    children.add(new ForEachNode(parser, this));
                }
            }
        }
    }

    // Marks enclosing nodes of kinds 2..4 as having a shape
    private void propagateShapeFlag(LayoutNode node) {
        // Climbs while ancestors have kind 2, 3 or 4. A ForEachNode (kind 5) or a null parent ends
        // the climb, so nodes above it keep their flag as it was.
        if (node == null || node.aspectRatio < 2 || node.aspectRatio > 4) return;
        node.hasShape = true;
        propagateShapeFlag(node.parent);
    }

    @Override
    public void release() {
        // Inherited state is released first, then every condition string is dropped.
        super.release();
        arg = null;
        axis3 = null;
        this.count = null;
        func = null;
        hideLastTrans3 = null;
        op = null;
        ptType3 = null;
        startIndex = null;
        step3 = null;
        value = null;
    }
}
