package jalsalio.layout;

import java.util.ArrayList;

import org.milato.Element;
import org.milato.QName;

// Builds the presentation points and "presParOf" connections of JalsaLio layouts.
public class JalsaLioWriter {

    private JalsaLioExporter context;

    public DiagramNode root;

    private void writeVerticalList(DiagramNode parent, DiagramNode shape, Element layoutNode, Element rootElem)
    {
        int ord = 0;
        int listOrd = 0;
        DiagramNode      child;
        DiagramNode      presNode;
        DiagramNode      listNode;
        DiagramNode      pairNode;
        DiagramConnection   conn;
        int i, len = shape.items.size();

        // Requires at least one item, because index 0 is read without a size check. Item 0 is the
        // heading entry; the list entries start at index 1.
        DiagramNode firstChild = (DiagramNode)shape.items.get(0);
        // When item 0 has a parent, that parent gets a point of its own under shape.next.
        // Otherwise a node is built from the shape and item 0.
        if (firstChild.parent != null)
        {
            presNode = addPresPoint(parent, firstChild.parent, shape.next, layoutNode, rootElem,
                                    ord++, "picture_1");
        }
        else
        {
            presNode = addPresNode(parent, shape, firstChild, layoutNode, rootElem,
                                   ord++, "picture_1", null);
        }
        // This "presOf" link ties item 0's parent to the picture_1 point, and it is the only child
        // of that point, so srcOrd stays 0.
        conn = newConnection();
        conn.type = "presOf";
        conn.presId = context.colorsDefId;
        conn.srcId = firstChild.parent.modelId;
        conn.destId = presNode.modelId;
        conn.srcOrd = 0;
        addConnection(rootElem, conn);

        // Restyles the text point that already exists for item 0 instead of creating a new point.
        // It becomes child ord 1 of shape.next, after picture_1 at 0.
        firstChild.next.prSet.addAttribute("presName", "text_1");
        firstChild.next.prSet.addAttribute("presStyleLbl", "node1");
        firstChild.next.prSet.addAttribute("presStyleCnt", "3");
        conn = newConnection();
        conn.type = "presParOf";
        conn.presId = context.colorsDefId;
        conn.srcId = shape.next.modelId;
        conn.destId = firstChild.next.modelId;
        conn.srcOrd = ord++;
        addConnection(rootElem, conn);

        // linV takes the next ord under shape.next. Every pair point is numbered with listOrd
        // under this node, not with ord.
        listNode = addPresNode(parent, shape, shape.next, layoutNode, rootElem,
                               ord++, "linV", null);

        for (i = 1; i < len; i++)
        {
            // ord2 numbers the children of one pair. spaceH is 0, desPictures is 1 when present,
            // and desTextWrapper is 1 or 2.
            int ord2 = 0;

            child = (DiagramNode)shape.items.get(i);
            // A spacer goes before each entry except the first one (i == 1). It shares listOrd
            // with the pairs. Example with three items whose entries have parents: pair 0, spaceV
            // 1, pair 2.
            if (i > 1 && child.parent != null)
                addPresPoint(parent, child.parent, listNode, layoutNode, rootElem,
                             listOrd++, "spaceV");
            pairNode = addPresNode(parent, child, listNode, layoutNode, rootElem,
                                   listOrd++, "pair", null);
            addPresNode(parent, child, pairNode, layoutNode, rootElem,
                        ord2++, "spaceH", "node1");
            // The picture point is written only when the entry has exactly one child shape. With
            // zero or several children, desTextWrapper moves down to ord2 1.
            if (child.children != null && child.children.length == 1)
            {
                DiagramNode gShape = child.children[0];
                Element elem = layoutNode.addElement(new QName("pt", context.dgmNamespace));
                elem.addAttribute("modelId", gShape.modelId);
                elem.addAttribute("type", gShape.type);
                gShape.prSet = elem.addElement(new QName("prSet", context.dgmNamespace));
                gShape.prSet.addAttribute("presName", "desPictures");
                gShape.spPr = elem.addElement(new QName("spPr", context.dgmNamespace));
                conn = newConnection();
                conn.type = "presParOf";
                conn.presId = context.colorsDefId;
                conn.srcId = pairNode.modelId;
                conn.destId = gShape.modelId;
                conn.srcOrd = ord2++;
                addConnection(rootElem, conn);
            }
            presNode = addPresNode(parent, child, pairNode, layoutNode, rootElem,
                                   ord2++, "desTextWrapper", null);
            child.next.prSet.addAttribute("presName", "desText");
            child.next.prSet.addAttribute("presStyleLbl", "revTx");
            child.next.prSet.addAttribute("presStyleCnt", "3");
            conn = newConnection();
            conn.type = "presParOf";
            conn.presId = context.colorsDefId;
            conn.srcId = presNode.modelId;
            conn.destId = child.next.modelId;
            // desText is the only child of its wrapper, so its ord is always 0.
            conn.srcOrd = 0;
            addConnection(rootElem, conn);
        }
        // maxNode follows linV under shape.next. Example: picture_1 0, text_1 1, linV 2, maxNode
        // 3.
        addPresNode(parent, shape, shape.next, layoutNode, rootElem,
                    ord++, "maxNode", null);

        // The ord here is the literal 0, not a value from the shared counter.
        addPresNode(parent, shape, shape.next, layoutNode, rootElem,
                    0, "Name33", null);
    }

    /**
     * Writes one hierRoot1 per top item under shape.next. Each one holds a composite (picture or
     * background, then text) and a hierChild2 subtree. withPicture chooses between an image point
     * and a background point.
     */
    private void writePictureHierarchy(DiagramNode parent, DiagramNode shape, Element layoutNode, Element rootElem, boolean withPicture)
    {
        DiagramNode      child;
        DiagramNode      rootNode;
        DiagramNode      presNode;
        DiagramConnection   conn;
        int ord1 = 0;
        int ord2;
        int ord3;

        // An empty or missing item list writes nothing, so callers need no guard of their own.
        if (shape.items == null || shape.items.size() <= 0)
            return;

        for (int i = 0; i < shape.items.size(); i++)
        {
            child = (DiagramNode)shape.items.get(i);

            rootNode = addPresNode(parent, child, shape.next, layoutNode, rootElem,
                                   ord1++, "hierRoot1", null);

            ord2 = 0;
            presNode = addPresNode(parent, child, rootNode, layoutNode, rootElem,
                                   ord2++, "composite", null);

            ord3 = 0;

            // An image is written only when the item has exactly one child shape. If not, no point
            // is added and the text takes ord3 0.
            if (withPicture)
            {
                if (child.children != null && child.children.length == 1)
                {
                    DiagramNode gShape = child.children[0];
                    Element elem = layoutNode.addElement(new QName("pt", context.dgmNamespace));
                    elem.addAttribute("modelId", gShape.modelId);
                    elem.addAttribute("type", gShape.type);
                    gShape.prSet = elem.addElement(new QName("prSet", context.dgmNamespace));
                    gShape.prSet.addAttribute("presName", "image");
                    gShape.spPr = elem.addElement(new QName("spPr", context.dgmNamespace));
                    conn = newConnection();
                    conn.type = "presParOf";
                    conn.presId = context.colorsDefId;
                    conn.srcId = presNode.modelId;
                    conn.destId = gShape.modelId;
                    conn.srcOrd = ord3++;
                    addConnection(rootElem, conn);
                }
            }
            else
                addSinglePres(layoutNode, rootElem, ord3++, child, presNode,
                              "background");

            child.next.prSet.addAttribute("presName", "text");
            child.next.prSet.addAttribute("presStyleLbl", "fgAcc0");
            conn = newConnection();
            conn.type = "presParOf";
            conn.presId = context.colorsDefId;
            conn.srcId = presNode.modelId;
            conn.destId = child.next.modelId;
            conn.srcOrd = ord3++;
            addConnection(rootElem, conn);

            // Java evaluates arguments left to right. The hierChild2 point is therefore created,
            // as ord2 1 after composite 0, before any descendant is written into it.
            writeHierarchyLevels(parent, layoutNode, rootElem, child,
                                 addPresNode(parent, child, rootNode, layoutNode, rootElem,
                                             ord2++, "hierChild2", null),
                                 "Name10", 2, withPicture);
        }
    }

    /**
     * ord is shared by the horz points and the level-2 thinLine2b points under shape. Recursive
     * calls restart it at 0 under their own vert node.
     */
    private void writeHorizontalTree(DiagramNode parent, ArrayList items, DiagramNode shape, Element layoutNode, Element rootElem, int ord, int level)
    {
        DiagramNode      child;
        DiagramNode      treeNode;
        DiagramNode      presNode;
        DiagramConnection conn;
        int i, len = items.size();

        for (i = 0; i < len; i++)
        {
            // Copied from level on each pass, so the increment below only changes the name used by
            // the nested call.
            int treeLevel = level;
            child = (DiagramNode)items.get(i);

            // Names carry the depth. Example: level 1 gives horz1/tx1/vert1, and its children give
            // horz2/tx2/vert2.
            treeNode = addPresNode(parent, child, shape, layoutNode, rootElem,
                                   ord++, "horz" + treeLevel, null);

            child.next.prSet.addAttribute("presName", "tx" + treeLevel);
            conn = newConnection();
            conn.type = "presParOf";
            conn.presId = context.colorsDefId;
            conn.srcId = treeNode.modelId;
            conn.destId = child.next.modelId;
            // tx is child 0 of horz, which is why vert below is given the fixed ord 1.
            conn.srcOrd = 0;
            addConnection(rootElem, conn);

            presNode = addPresNode(parent, child, treeNode, layoutNode, rootElem,
                                   1, "vert" + treeLevel, null);

            // At depth 2 a thinLine2b point also uses the shared ord, so sibling horz2 points get
            // 0, 2, 4 and so on.
            if (treeLevel == 2)
                addSinglePres(layoutNode, rootElem, ord++, child, shape,
                              "thinLine2b");

            if (child.items != null)
            {
                treeLevel++;
                writeHorizontalTree(parent, child.items, presNode, layoutNode, rootElem,
                                    0, treeLevel);
            }
        }
    }

    /**
     * grand.items is read without a null check, so callers must pass an item with a list. Each
     * nested call switches the spacer name to Name17 and raises the level.
     */
    private void writeHierarchyLevels(DiagramNode parent, Element layoutNode, Element rootElem, DiagramNode grand, DiagramNode shape, String connName, int level, boolean withPicture)
    {
        DiagramNode      child;
        DiagramNode      rootNode;
        DiagramNode      presNode;
        DiagramNode      tempShape;
        DiagramConnection conn;
        int i, len = grand.items.size();
        // ord1 numbers children of shape (spacers and hierRoots together), ord2 children of
        // rootNode, and ord3 children of composite.
        int ord1 = 0, ord2, ord3;

        for (i = 0; i < len; i++)
        {
            child = (DiagramNode)grand.items.get(i);
            ord2 = 0;
            ord3 = 0;

            // A spacer point for the preceding sibling link comes before this item's hierRoot, in
            // the same ord1 sequence. Example: second item gives spacer 1, hierRoot 2.
            if (child.previous != null)
            {
                addPresPoint(parent, child.previous, shape, layoutNode, rootElem,
                             ord1++, connName);
            }

            rootNode = addPresNode(parent, child, shape, layoutNode, rootElem,
                                   ord1++, "hierRoot" + level, null);

            presNode = addPresNode(parent, child, rootNode, layoutNode, rootElem,
                                   ord2++, "composite" + level, null);

            if (withPicture)
            {
                if (child.children != null && child.children.length == 1)
                {
                    tempShape = child.children[0];
                    Element elem = layoutNode.addElement(new QName("pt", context.dgmNamespace));
                    elem.addAttribute("modelId", tempShape.modelId);
                    elem.addAttribute("type", tempShape.type);
                    tempShape.prSet = elem.addElement(new QName("prSet", context.dgmNamespace));
                    tempShape.prSet.addAttribute("presName", "image" + level);
                    tempShape.spPr = elem.addElement(new QName("spPr", context.dgmNamespace));
                    conn = newConnection();
                    conn.type = "presParOf";
                    conn.presId = context.colorsDefId;
                    conn.srcId = presNode.modelId;
                    conn.destId = tempShape.modelId;
                    conn.srcOrd = ord3++;
                    addConnection(rootElem, conn);
                }
            }
            else
                addSinglePres(layoutNode, rootElem, ord3++, child, presNode,
                              "background" + level);

            child.next.prSet.addAttribute("presName", "text" + level);
            child.next.prSet.addAttribute("presStyleLbl", "fgAcc" + level);
            conn = newConnection();
            conn.type = "presParOf";
            conn.presId = context.colorsDefId;
            conn.srcId = presNode.modelId;
            conn.destId = child.next.modelId;
            conn.srcOrd = ord3++;
            addConnection(rootElem, conn);

            // After composite (ord2 0), hierChild becomes ord2 1 and holds the deeper levels.
            presNode = addPresNode(parent, child, rootNode, layoutNode, rootElem,
                                   ord2++, "hierChild" + level + "1", null);

            if (child.items != null && child.items.size() > 0)
            {
                // Depth is capped at 4. Levels go 2 to 3, 3 to 4, and 4 stays 4, so no names past
                // composite4, text4 and hierChild41 appear.
                int lev = level <= 3 ? level + 1 : 4;
                writeHierarchyLevels(parent, layoutNode, rootElem, child, presNode,
                                     "Name17", lev, withPicture);
            }
        }
    }

    /**
     * The top level of the arc hierarchy. Each top item gets hierRoot1 with layout variables, a
     * rootComposite1, and two child containers.
     */
    private void writeArcRootLevel(DiagramNode parent, DiagramNode shape, Element layoutNode, Element rootElem)
    {
        DiagramNode      gShape;
        DiagramNode      child;
        DiagramNode      rootNode;
        DiagramNode      presNode;
        DiagramConnection conn;
        int i;
        int ord1 = 0, ord2;

        if (shape.items == null || shape.items.size() <= 0)
            return;

        for (i = 0; i < shape.items.size(); i++)
        {
            int ord3 = 0;
            child = (DiagramNode)shape.items.get(i);

            rootNode = addPresNode(parent, child, shape.next, layoutNode, rootElem,
                                   ord1++, "hierRoot1", null);
            // Layout variables are attached only to top-level roots, and never to the nested
            // hierRoot2 or hierRoot3.
            addLayoutVars(rootNode, child);

            ord2 = 0;
            presNode = addPresNode(parent, child, rootNode, layoutNode, rootElem,
                                   ord2++, "rootComposite1", null);

            // The text is child 0 of rootComposite1, so the arcs take ord3 1 and 2.
            child.next.prSet.addAttribute("presName", "rootText1");
            child.next.prSet.addAttribute("presStyleLbl", "node0");
            child.next.prSet.addAttribute("presStyleCnt", "1");
            conn = newConnection();
            conn.type = "presParOf";
            conn.presId = context.colorsDefId;
            conn.srcId = presNode.modelId;
            conn.destId = child.next.modelId;
            conn.srcOrd = ord3++;
            addConnection(rootElem, conn);

            // Arcs are written only when there are exactly two child shapes. The first becomes the
            // top arc and the second the bottom arc. In any other case, topConnNode1 takes ord3 1
            // instead of 3.
            if (child.children != null && child.children.length == 2)
            {
                gShape = child.children[0];
                Element elem = layoutNode.addElement(new QName("pt", context.dgmNamespace));
                elem.addAttribute("modelId", gShape.modelId);
                elem.addAttribute("type", gShape.type);
                gShape.prSet = elem.addElement(new QName("prSet", context.dgmNamespace));
                gShape.prSet.addAttribute("presName", "topArc1");
                gShape.spPr = elem.addElement(new QName("spPr", context.dgmNamespace));
                conn = newConnection();
                conn.type = "presParOf";
                conn.presId = context.colorsDefId;
                conn.srcId = presNode.modelId;
                conn.destId = gShape.modelId;
                conn.srcOrd = ord3++;
                addConnection(rootElem, conn);

                gShape = child.children[1];
                Element elem2 = layoutNode.addElement(new QName("pt", context.dgmNamespace));
                elem2.addAttribute("modelId", gShape.modelId);
                elem2.addAttribute("type", gShape.type);
                gShape.prSet = elem2.addElement(new QName("prSet", context.dgmNamespace));
                gShape.prSet.addAttribute("presName", "bottomArc1");
                gShape.spPr = elem2.addElement(new QName("spPr", context.dgmNamespace));
                conn = newConnection();
                conn.type = "presParOf";
                conn.presId = context.colorsDefId;
                conn.srcId = presNode.modelId;
                conn.destId = gShape.modelId;
                conn.srcOrd = ord3++;
                addConnection(rootElem, conn);
            }

            addPresNode(parent, child, presNode, layoutNode, rootElem,
                        ord3++, "topConnNode1", "node1");

            // hierChild2;hierChild3
            writeAssistantHierarchy(parent, layoutNode, rootElem, child,
                                    addPresNode(parent, child, rootNode, layoutNode, rootElem,
                                    ord2++, "hierChild2", null),
                                    addPresNode(parent, child, rootNode, layoutNode, rootElem,
                                    ord2++, "hierChild3", null));
        }
    }

    /**
     * Splits root's items between two containers. Assistants go under assistants, and all others
     * under descendants. Each container gets its own counter, so both number from 0.
     */
    private void writeAssistantHierarchy(DiagramNode parent, Element layoutNode, Element rootElem, DiagramNode root, DiagramNode descendants, DiagramNode assistants)
    {
        DiagramNode      rootNode;
        DiagramNode      presNode;
        DiagramNode      child;
        DiagramConnection conn;
        DiagramNode      gShape;
        int i, len;
        // nodeOrd and asstOrd last across the whole loop, while ord2 and ord3 restart for each
        // child.
        int asstOrd = 0, nodeOrd = 0, ord2, ord3;

        // Recursion ends at items with a null or empty list.
        if (root.items == null || root.items.size() <= 0)
            return;

        len = root.items.size();
        for (i = 0; i < len; i++)
        {
            child = (DiagramNode)root.items.get(i);
            ord2 = 0;
            ord3 = 0;

            // assistants go below the assistants node, all other children below the descendants node
            if (child.type == null || !child.type.equals("asst"))
            {
                // The spacer for the preceding link goes into the same container as the child and
                // uses that container's counter. Example: two normal children give Name28 1 only
                // if the second one has a previous link.
                if (child.previous != null)
                    addPresPoint(parent, child.previous, descendants, layoutNode, rootElem,
                                 nodeOrd++, "Name28");

                rootNode = addPresNode(parent, child, descendants, layoutNode, rootElem,
                                       nodeOrd++, "hierRoot2", null);

                presNode = addPresNode(parent, child, rootNode, layoutNode, rootElem,
                                       ord2++, "rootComposite", null);

                child.next.prSet.addAttribute("presName", "rootText2");
                child.next.prSet.addAttribute("presStyleLbl", "node2");
                child.next.prSet.addAttribute("presStyleCnt", "3");
                conn = newConnection();
                conn.type = "presParOf";
                conn.presId = context.colorsDefId;
                conn.srcId = presNode.modelId;
                conn.destId = child.next.modelId;
                conn.srcOrd = ord3++;
                addConnection(rootElem, conn);

                // Same two-shape rule as the top level: children[0] is the top arc and children[1]
                // the bottom arc.
                if (child.children != null && child.children.length == 2)
                {
                    gShape = child.children[0];
                    Element elem = layoutNode.addElement(new QName("pt", context.dgmNamespace));
                    elem.addAttribute("modelId", gShape.modelId);
                    elem.addAttribute("type", gShape.type);
                    gShape.prSet = elem.addElement(new QName("prSet", context.dgmNamespace));
                    gShape.prSet.addAttribute("presName", "topArc2");
                    gShape.spPr = elem.addElement(new QName("spPr", context.dgmNamespace));
                    conn = newConnection();
                    conn.type = "presParOf";
                    conn.presId = context.colorsDefId;
                    conn.srcId = presNode.modelId;
                    conn.destId = gShape.modelId;
                    conn.srcOrd = ord3++;
                    addConnection(rootElem, conn);

                    gShape = child.children[1];
                    Element elem2 = layoutNode.addElement(new QName("pt", context.dgmNamespace));
                    elem2.addAttribute("modelId", gShape.modelId);
                    elem2.addAttribute("type", gShape.type);
                    gShape.prSet = elem2.addElement(new QName("prSet", context.dgmNamespace));
                    gShape.prSet.addAttribute("presName", "bottomArc2");
                    gShape.spPr = elem2.addElement(new QName("spPr", context.dgmNamespace));
                    conn = newConnection();
                    conn.type = "presParOf";
                    conn.presId = context.colorsDefId;
                    conn.srcId = presNode.modelId;
                    conn.destId = gShape.modelId;
                    conn.srcOrd = ord3++;
                    addConnection(rootElem, conn);
                }

                addPresNode(parent, child, presNode, layoutNode, rootElem,
                            ord3++, "topConnNode2", "node2");

                // hierChild4;hierChild5
                writeAssistantHierarchy(parent, layoutNode, rootElem, child,
                                        addPresNode(parent, child, rootNode, layoutNode, rootElem,
                                        ord2++, "hierChild4", null),
                                        addPresNode(parent, child, rootNode, layoutNode, rootElem,
                                        ord2++, "hierChild5", null));
            }
            else
            {
                // Spacer names differ by container (Name101 here, Name28 above), so the two
                // sequences keep apart.
                if (child.previous != null)
                    addPresPoint(parent, child.previous, assistants, layoutNode, rootElem,
                                 asstOrd++, "Name101");

                rootNode = addPresNode(parent, child, assistants, layoutNode, rootElem,
                                       asstOrd++, "hierRoot3", null);

                presNode = addPresNode(parent, child, rootNode, layoutNode, rootElem,
                                       ord2++, "rootComposite3", null);

                child.next.prSet.addAttribute("presName", "rootText3");
                child.next.prSet.addAttribute("presStyleLbl", "asst1");
                child.next.prSet.addAttribute("presStyleCnt", "1");
                conn = newConnection();
                conn.type = "presParOf";
                conn.presId = context.colorsDefId;
                conn.srcId = presNode.modelId;
                conn.destId = child.next.modelId;
                conn.srcOrd = ord3++;
                addConnection(rootElem, conn);

                if (child.children != null && child.children.length == 2)
                {
                    gShape = child.children[0];
                    Element elem = layoutNode.addElement(new QName("pt", context.dgmNamespace));
                    elem.addAttribute("modelId", gShape.modelId);
                    elem.addAttribute("type", gShape.type);
                    gShape.prSet = elem.addElement(new QName("prSet", context.dgmNamespace));
                    gShape.prSet.addAttribute("presName", "topArc3");
                    gShape.spPr = elem.addElement(new QName("spPr", context.dgmNamespace));
                    conn = newConnection();
                    conn.type = "presParOf";
                    conn.presId = context.colorsDefId;
                    conn.srcId = presNode.modelId;
                    conn.destId = gShape.modelId;
                    conn.srcOrd = ord3++;
                    addConnection(rootElem, conn);

                    gShape = child.children[1];
                    Element elem2 = layoutNode.addElement(new QName("pt", context.dgmNamespace));
                    elem2.addAttribute("modelId", gShape.modelId);
                    elem2.addAttribute("type", gShape.type);
                    gShape.prSet = elem2.addElement(new QName("prSet", context.dgmNamespace));
                    gShape.prSet.addAttribute("presName", "bottomArc3");
                    gShape.spPr = elem2.addElement(new QName("spPr", context.dgmNamespace));
                    conn = newConnection();
                    conn.type = "presParOf";
                    conn.presId = context.colorsDefId;
                    conn.srcId = presNode.modelId;
                    conn.destId = gShape.modelId;
                    conn.srcOrd = ord3++;
                    addConnection(rootElem, conn);
                }

                addPresNode(parent, child, presNode, layoutNode, rootElem,
                            ord3++, "topConnNode3", "asst1");

                // hierChild6;hierChild7
                writeAssistantHierarchy(parent, layoutNode, rootElem, child,
                                        addPresNode(parent, child, rootNode, layoutNode, rootElem,
                                        ord2++, "hierChild6", null),
                                        addPresNode(parent, child, rootNode, layoutNode, rootElem,
                                        ord2++, "hierChild7", null));
            }
        }
    }

    /**
     * Same shape as the arc top level but without arcs. rootConnector1 always sits at ord 1 under
     * rootComposite1.
     */
    private void writeRootConnectorLevel(DiagramNode parent, DiagramNode shape, Element layoutNode, Element rootElem)
    {
        DiagramNode      child;
        DiagramNode      rootNode;
        DiagramNode      presNode;
        DiagramConnection conn;
        int i;
        // offset numbers the hierRoot1 points under shape.next. level numbers the children of each
        // rootNode.
        int offset = 0, level;

        if (shape.items == null || shape.items.size() <= 0)
            return;

        for (i = 0; i < shape.items.size(); i++)
        {
            int ord = 0;
            child = (DiagramNode)shape.items.get(i);

            rootNode = addPresNode(parent, child, shape.next, layoutNode, rootElem,
                                   offset++, "hierRoot1", null);
            addLayoutVars(rootNode, child);

            level = 0;
            presNode = addPresNode(parent, child, rootNode, layoutNode, rootElem,
                                   level++, "rootComposite1", null);

            child.next.prSet.addAttribute("presName", "rootText1");
            child.next.prSet.addAttribute("presStyleLbl", "node0");
            child.next.prSet.addAttribute("presStyleCnt", "1");
            conn = newConnection();
            conn.type = "presParOf";
            conn.presId = context.colorsDefId;
            conn.srcId = presNode.modelId;
            conn.destId = child.next.modelId;
            conn.srcOrd = ord++;
            addConnection(rootElem, conn);

            addPresNode(parent, child, presNode, layoutNode, rootElem,
                        ord++, "rootConnector1", "node1");

            // hierChild2;hierChild3
            writeConnectorHierarchy(parent, layoutNode, rootElem, child,
                                    addPresNode(parent, child, rootNode, layoutNode, rootElem,
                                    level++, "hierChild2", null),
                                    addPresNode(parent, child, rootNode, layoutNode, rootElem,
                                    level++, "hierChild3", null));
        }
    }

    /**
     * Only a null list ends the recursion here. An empty list just runs no passes.
     */
    private void writeConnectorHierarchy(DiagramNode parent, Element layoutNode, Element rootElem, DiagramNode root, DiagramNode descendants, DiagramNode assistants)
    {
        DiagramNode      child;
        DiagramNode      rootNode;
        DiagramNode      presNode;
        DiagramConnection conn;
        int i, len;
        int ord, level;
        int asstOrd = 0, nodeOrd = 0;

        if (root.items == null)
            return;

        len = root.items.size();
        for (i = 0; i < len; i++)
        {
            // ord numbers children of rootComposite (text 0, connector 1), and level numbers
            // children of rootNode. Both restart for each child.
            ord = 0;
            level = 0;
            child = (DiagramNode)root.items.get(i);

            // assistants go below the assistants node, all other children below the descendants node
            if (child.type == null || !child.type.equals("asst"))
            {
                if (child.previous != null)
                    addPresPoint(parent, child.previous, descendants, layoutNode, rootElem,
                                 nodeOrd++, "Name64");

                rootNode = addPresNode(parent, child, descendants, layoutNode, rootElem,
                                       nodeOrd++, "hierRoot2", null);

                presNode = addPresNode(parent, child, rootNode, layoutNode, rootElem,
                                       level++, "rootComposite", null);

                child.next.prSet.addAttribute("presName", "rootText");
                child.next.prSet.addAttribute("presStyleLbl", "node2");
                child.next.prSet.addAttribute("presStyleCnt", "3");
                conn = newConnection();
                conn.type = "presParOf";
                conn.presId = context.colorsDefId;
                conn.srcId = presNode.modelId;
                conn.destId = child.next.modelId;
                conn.srcOrd = ord++;
                addConnection(rootElem, conn);

                addPresNode(parent, child, presNode, layoutNode, rootElem,
                            ord++, "rootConnector", "node2");

                // hierChild4;hierChild5;
                writeConnectorHierarchy(parent, layoutNode, rootElem, child,
                                        addPresNode(parent, child, rootNode, layoutNode, rootElem,
                                        level++, "hierChild4", null),
                                        addPresNode(parent, child, rootNode, layoutNode, rootElem,
                                        level++, "hierChild5", null));
            }
            else
            {
                // Assistant spacers use asstOrd under the assistants container, kept apart from
                // nodeOrd used for normal children.
                if (child.previous != null)
                    addPresPoint(parent, child.previous, assistants, layoutNode, rootElem,
                                 asstOrd++, "Name115");

                rootNode = addPresNode(parent, child, assistants, layoutNode, rootElem,
                                       asstOrd++, "hierRoot3", null);

                presNode = addPresNode(parent, child, rootNode, layoutNode, rootElem,
                                       level++, "rootComposite3", null);

                child.next.prSet.addAttribute("presName", "rootText3");
                child.next.prSet.addAttribute("presStyleLbl", "asst1");
                child.next.prSet.addAttribute("presStyleCnt", "1");
                conn = newConnection();
                conn.type = "presParOf";
                conn.presId = context.colorsDefId;
                conn.srcId = presNode.modelId;
                conn.destId = child.next.modelId;
                conn.srcOrd = ord++;
                addConnection(rootElem, conn);

                addPresNode(parent, child, presNode, layoutNode, rootElem,
                            ord++, "rootConnector3", "asst1");

                // hierChild6;hierChild7
                writeConnectorHierarchy(parent, layoutNode, rootElem, child,
                                        addPresNode(parent, child, rootNode, layoutNode, rootElem,
                                        level++, "hierChild6", null),
                                        addPresNode(parent, child, rootNode, layoutNode, rootElem,
                                        level++, "hierChild7", null));
            }
        }
    }
}
