package jalsalio.layout;

import emo.interfaces.graphics.ISolidObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.milato.Element;
import org.milato.QName;

/**
 * Used to write JalsaLio XML files.
 */
public class JalsaLioWriter {

    /**
     * References the JalsaLioExporter which is the creator.
     */
    private JalsaLioExporter context;

    /**
     * The data model root point to write.
     */
    public DiagramNode root;

    /**
     * Model ids of "sibTrans" pres points by the column number of their shape.
     */
    private HashMap posHashMap;

    public JalsaLioWriter(JalsaLioExporter context) {
        this.context = context;
        root = newPoint();
        root.type = "doc";
    }

    /**
     * Writes the data model points and connections, then the presentation points of the layout.
     */
    public void build() {
        //add ptLst and cxnLst elements
        Element ptLst = context.dataModelElement.addElement(new QName("ptLst", context.dgmNamespace));
        Element cxnLst = context.dataModelElement.addElement(new QName("cxnLst", context.dgmNamespace));

        //add "doc" point
        Element docPt = ptLst.addElement(new QName("pt", context.dgmNamespace));
        docPt.addAttribute("modelId", root.modelId);
        if (root.type != null) {
            docPt.addAttribute("type", root.type);
        }
        root.prSet = docPt.addElement(new QName("prSet", context.dgmNamespace));
        root.prSet.addAttribute("loTypeId", context.colorsDefId);
        docPt.addElement(new QName("spPr", context.dgmNamespace));
        writeTextElement(docPt.addElement(new QName("t", context.dgmNamespace)));
        buildDataPointsAndCxns(root, ptLst, cxnLst);

        //add "pres" point of the document
        DiagramNode presNode = newPoint();
        presNode.type = "pres";
        root.next = presNode;
        presNode.text = root.modelId;
        Element presPt = ptLst.addElement(new QName("pt", context.dgmNamespace));
        presPt.addAttribute("modelId", presNode.modelId);
        presPt.addAttribute("type", presNode.type);
        presNode.prSet = presPt.addElement(new QName("prSet", context.dgmNamespace));
        presNode.spPr = presPt.addElement(new QName("spPr", context.dgmNamespace));
        DiagramConnection docConn = newConnection();
        docConn.type = "presOf";
        docConn.jalsaLioTypeId = context.colorsDefId;
        docConn.srcId = root.modelId;
        docConn.destId = root.next.modelId;
        docConn.destOrd = 0;
        addConnection(cxnLst, docConn);
        writePresPoints(root, ptLst, cxnLst);
        if (root.items != null) {
            switch (context.jalsaLioType) {
                case 2:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = addPresNode(presNode, root, root.next, ptLst, cxnLst, i++, "composite", null);
                            int k = 0;
                            DiagramNode node3 = (DiagramNode) root.items.get(j);
                            node3.next.prSet.addAttribute("presName", "Parent1");
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = node1.modelId;
                            conn2.destId = node3.next.modelId;
                            conn2.srcOrd = k++;
                            addConnection(cxnLst, conn2);
                            if (node3.items != null && node3.items.size() > 0) {
                                DiagramNode node4 = (DiagramNode) node3.items.get(0);
                                node4.next.prSet.addAttribute("presName", "Childtext1");
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.jalsaLioTypeId = context.colorsDefId;
                                conn3.srcId = node1.modelId;
                                conn3.destId = node4.next.modelId;
                                conn3.srcOrd = k++;
                                addConnection(cxnLst, conn3);
                            }
                            if (node3.parent == null || context.objectsByKey.get(node3.parent.modelId) == null) {
                                addPresNode(presNode, node3, node1, ptLst, cxnLst, k++, "Accent1Text", null);
                            } else {
                                addPresPoint(presNode, node3.parent, node1, ptLst, cxnLst, k++, "Accent1Text");
                            }
                        }
                        break;
                    }
                case 3:
                    {
                        int size = root.items.size();
                        for (int i = 0; i < size; i++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(i);
                            DiagramNode node3 = newPoint();
                            node3.type = "pres";
                            node3.text = node1.modelId;
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node3.modelId);
                            pt11.addAttribute("type", node3.type);
                            node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node3.prSet.addAttribute("presAssocID", node3.text);
                            node3.prSet.addAttribute("presName", "compNode");
                            node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node3.modelId;
                            conn2.srcOrd = i;
                            addConnection(cxnLst, conn2);
                            if (node1.previous != null && node1.previous.length == 1) {
                                DiagramNode node4 = node1.previous[0];
                                Element pt16 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt16.addAttribute("modelId", node4.modelId);
                                pt16.addAttribute("type", node4.type);
                                node4.prSet = pt16.addElement(new QName("prSet", context.dgmNamespace));
                                node4.prSet.addAttribute("presName", "pictRect");
                                node4.spPr = pt16.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.jalsaLioTypeId = context.colorsDefId;
                                conn3.srcId = node3.modelId;
                                conn3.destId = node4.modelId;
                                addConnection(cxnLst, conn3);
                            }
                            node1.next.prSet.addAttribute("presName", "textRect");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.jalsaLioTypeId = context.colorsDefId;
                            conn3.srcId = node3.modelId;
                            conn3.destId = node1.next.modelId;
                            conn3.srcOrd = 1;
                            addConnection(cxnLst, conn3);
                        }
                        break;
                    }
                case 4:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            int k = 1;
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            addSinglePres(ptLst, cxnLst, i++, node1, root.next, "thickLine");
                            DiagramNode node3 = addPresNode(presNode, node1, root.next, ptLst, cxnLst, i++,
                                    new StringBuilder("horz").append(k).toString(), null);
                            node1.next.prSet.addAttribute("presName", new StringBuilder("tx").append(k).toString());
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = node3.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = 0;
                            addConnection(cxnLst, conn2);
                            DiagramNode node4 = addPresNode(presNode, node1, node3, ptLst, cxnLst, 1,
                                    new StringBuilder("vert").append(k).toString(), null);
                            if (node1.items != null && node1.items.size() > 0) {
                                k++;
                                writeHorizontalTree(presNode, node1.items, node4, ptLst, cxnLst, 0, k);
                            }
                        }
                        break;
                    }
                case 5:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            node1.next.prSet.addAttribute("presName", "parentText");
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = i;
                            i++;
                            addConnection(cxnLst, conn2);
                            if (node1.items != null && node1.items.size() > 0) {
                                DiagramNode node3 = (DiagramNode) node1.items.get(0);
                                node3.next.prSet.addAttribute("presName", "childText");
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.jalsaLioTypeId = context.colorsDefId;
                                conn3.srcId = root.next.modelId;
                                conn3.destId = node3.next.modelId;
                                conn3.srcOrd = i;
                                i++;
                                addConnection(cxnLst, conn3);
                            }
                        }
                        break;
                    }
                case 6:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            DiagramNode node3 = addPresNode(presNode, node1, root.next, ptLst, cxnLst, i++, "parentLin", null);
                            addPresNode(presNode, node1, node3, ptLst, cxnLst, 0, "parentLeftMargin", null);
                            node1.next.prSet.addAttribute("presName", "parentText");
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = node3.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = 1;
                            addConnection(cxnLst, conn2);
                            if (node1.items == null || node1.items.size() <= 0) {
                                addSinglePres(ptLst, cxnLst, i++, node1, root.next, "childText");
                                if (node1.previous != null && node1.previous.length == 1) {
                                    node1.previous[0].prSet.setAttributeValue("presAssocID", node1.modelId);
                                }
                            } else {
                                DiagramNode node5 = (DiagramNode) node1.items.get(0);
                                node5.next.prSet.addAttribute("presName", "childText");
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.jalsaLioTypeId = context.colorsDefId;
                                conn3.srcId = root.next.modelId;
                                conn3.destId = node5.next.modelId;
                                conn3.srcOrd = i++;
                                addConnection(cxnLst, conn3);
                            }
                        }
                        break;
                    }
                case 7:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            DiagramNode node3 = newPoint();
                            node3.type = "pres";
                            node3.text = node1.modelId;
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node3.modelId);
                            pt11.addAttribute("type", node3.type);
                            node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node3.prSet.addAttribute("presAssocID", node3.text);
                            node3.prSet.addAttribute("presName", "composite");
                            node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node3.modelId;
                            conn2.srcOrd = i;
                            i++;
                            addConnection(cxnLst, conn2);
                            node1.next.prSet.addAttribute("presName", "parTx");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.jalsaLioTypeId = context.colorsDefId;
                            conn3.srcId = node3.modelId;
                            conn3.destId = node1.next.modelId;
                            addConnection(cxnLst, conn3);
                            if (node1.items != null && node1.items.size() > 0) {
                                DiagramNode node4 = (DiagramNode) node1.items.get(0);
                                node4.next.prSet.addAttribute("presName", "desTx");
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.jalsaLioTypeId = context.colorsDefId;
                                conn4.srcId = node3.modelId;
                                conn4.destId = node4.next.modelId;
                                conn4.srcOrd = 1;
                                addConnection(cxnLst, conn4);
                            }
                        }
                        break;
                    }
                case 8:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            DiagramNode node3 = newPoint();
                            node3.type = "pres";
                            node3.text = node1.modelId;
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node3.modelId);
                            pt11.addAttribute("type", node3.type);
                            node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node3.prSet.addAttribute("presAssocID", node3.text);
                            node3.prSet.addAttribute("presName", "root");
                            node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node3.modelId;
                            conn2.srcOrd = j;
                            addConnection(cxnLst, conn2);
                            if (node1.previous != null && node1.previous.length == 2) {
                                DiagramNode node4 = node1.previous[0];
                                Element pt16 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt16.addAttribute("modelId", node4.modelId);
                                pt16.addAttribute("type", node4.type);
                                node4.prSet = pt16.addElement(new QName("prSet", context.dgmNamespace));
                                node4.prSet.addAttribute("presName", "ParentAccent");
                                node4.spPr = pt16.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.jalsaLioTypeId = context.colorsDefId;
                                conn3.srcId = node3.modelId;
                                conn3.destId = node4.modelId;
                                conn3.srcOrd = i++;
                                addConnection(cxnLst, conn3);
                                DiagramNode node5 = node1.previous[1];
                                Element pt20 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt20.addAttribute("modelId", node5.modelId);
                                pt20.addAttribute("type", node5.type);
                                node5.prSet = pt20.addElement(new QName("prSet", context.dgmNamespace));
                                node5.prSet.addAttribute("presName", "ParentSmallAccent");
                                node5.spPr = pt20.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.jalsaLioTypeId = context.colorsDefId;
                                conn4.srcId = node3.modelId;
                                conn4.destId = node5.modelId;
                                conn4.srcOrd = i++;
                                addConnection(cxnLst, conn4);
                            }
                            node1.next.prSet.addAttribute("presName", "Parent");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.jalsaLioTypeId = context.colorsDefId;
                            conn3.srcId = node3.modelId;
                            conn3.destId = node1.next.modelId;
                            conn3.srcOrd = i++;
                            addConnection(cxnLst, conn3);
                            if (node1.items != null && node1.items.size() > 0) {
                                int subSize = node1.items.size();
                                for (int k = 0; k < subSize; k++) {
                                    DiagramNode node4 = (DiagramNode) node1.items.get(k);
                                    if (node4.previous != null && node4.previous.length == 1) {
                                        DiagramNode node5 = node4.previous[0];
                                        Element pt17 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                        pt17.addAttribute("modelId", node5.modelId);
                                        pt17.addAttribute("type", node5.type);
                                        node5.prSet = pt17.addElement(new QName("prSet", context.dgmNamespace));
                                        node5.prSet.addAttribute("presName", "ChildAccent");
                                        node5.spPr = pt17.addElement(new QName("spPr", context.dgmNamespace));
                                        DiagramConnection conn4 = newConnection();
                                        conn4.type = "presParOf";
                                        conn4.jalsaLioTypeId = context.colorsDefId;
                                        conn4.srcId = node3.modelId;
                                        conn4.destId = node5.modelId;
                                        conn4.srcOrd = i++;
                                        addConnection(cxnLst, conn4);
                                    }
                                    node4.next.prSet.addAttribute("presName", "Child");
                                    DiagramConnection conn4 = newConnection();
                                    conn4.type = "presParOf";
                                    conn4.jalsaLioTypeId = context.colorsDefId;
                                    conn4.srcId = node3.modelId;
                                    conn4.destId = node4.next.modelId;
                                    conn4.srcOrd = i++;
                                    addConnection(cxnLst, conn4);
                                }
                            }
                        }
                        break;
                    }
                case 9:
                    {
                        int size = root.items.size();
                        for (int i = 0; i < size; i++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(i);
                            DiagramNode node3 = newPoint();
                            node3.type = "pres";
                            node3.text = node1.modelId;
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node3.modelId);
                            pt11.addAttribute("type", node3.type);
                            node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node3.prSet.addAttribute("presAssocID", node3.text);
                            node3.prSet.addAttribute("presName", "compositeNode");
                            node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node3.modelId;
                            conn2.srcOrd = i;
                            addConnection(cxnLst, conn2);
                            if (node1.previous != null && node1.previous.length == 1) {
                                DiagramNode node4 = node1.previous[0];
                                Element pt16 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt16.addAttribute("modelId", node4.modelId);
                                pt16.addAttribute("type", node4.type);
                                node4.prSet = pt16.addElement(new QName("prSet", context.dgmNamespace));
                                node4.prSet.addAttribute("presName", "image");
                                node4.spPr = pt16.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.jalsaLioTypeId = context.colorsDefId;
                                conn3.srcId = node3.modelId;
                                conn3.destId = node4.modelId;
                                conn3.srcOrd = 0;
                                addConnection(cxnLst, conn3);
                            }
                            if (node1.items != null && node1.items.size() > 0) {
                                DiagramNode node4 = (DiagramNode) node1.items.get(0);
                                node4.next.prSet.addAttribute("presName", "childNode");
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.jalsaLioTypeId = context.colorsDefId;
                                conn3.srcId = node3.modelId;
                                conn3.destId = node4.next.modelId;
                                conn3.srcOrd = 1;
                                addConnection(cxnLst, conn3);
                            }
                            node1.next.prSet.addAttribute("presName", "parentNode");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.jalsaLioTypeId = context.colorsDefId;
                            conn3.srcId = node3.modelId;
                            conn3.destId = node1.next.modelId;
                            conn3.srcOrd = 2;
                            addConnection(cxnLst, conn3);
                        }
                        break;
                    }
                case 10:
                    {
                        int size = root.items.size();
                        for (int i = 0; i < size; i++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(i);
                            DiagramNode node3 = newPoint();
                            node3.type = "pres";
                            node3.text = node1.modelId;
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node3.modelId);
                            pt11.addAttribute("type", node3.type);
                            node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node3.prSet.addAttribute("presAssocID", node3.text);
                            node3.prSet.addAttribute("presName", "compNode");
                            node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node3.modelId;
                            conn2.srcOrd = i;
                            addConnection(cxnLst, conn2);
                            if (node1.items == null || node1.items.size() <= 0) {
                                if (node1.previous != null && node1.previous.length > 0) {
                                    DiagramNode node4 = node1.previous[0];
                                    Element pt16 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                    pt16.addAttribute("modelId", node4.modelId);
                                    pt16.addAttribute("type", node4.type);
                                    node4.prSet = pt16.addElement(new QName("prSet", context.dgmNamespace));
                                    node4.prSet.addAttribute("presName", "childRect");
                                    node4.spPr = pt16.addElement(new QName("spPr", context.dgmNamespace));
                                    DiagramConnection conn3 = newConnection();
                                    conn3.type = "presParOf";
                                    conn3.jalsaLioTypeId = context.colorsDefId;
                                    conn3.srcId = node3.modelId;
                                    conn3.destId = node4.modelId;
                                    conn3.srcOrd = 0;
                                    addConnection(cxnLst, conn3);
                                }
                            } else {
                                DiagramNode node4 = (DiagramNode) node1.items.get(0);
                                node4.next.prSet.addAttribute("presName", "childRect");
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.jalsaLioTypeId = context.colorsDefId;
                                conn3.srcId = node3.modelId;
                                conn3.destId = node4.next.modelId;
                                conn2.srcOrd = 0;
                                addConnection(cxnLst, conn3);
                            }
                            addPresNode(node3, node1, node3, ptLst, cxnLst, 1, "parentText", null);
                            node1.next.prSet.addAttribute("presName", "parentRect");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.jalsaLioTypeId = context.colorsDefId;
                            conn3.srcId = node3.modelId;
                            conn3.destId = node1.next.modelId;
                            conn3.srcOrd = 2;
                            addConnection(cxnLst, conn3);
                            if (node1.previous != null && node1.previous.length > 0) {
                                DiagramNode node5 = node1.previous.length <= 1 ? node1.previous[0] : node1.previous[1];
                                Element pt17 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt17.addAttribute("modelId", node5.modelId);
                                pt17.addAttribute("type", node5.type);
                                node5.prSet = pt17.addElement(new QName("prSet", context.dgmNamespace));
                                node5.prSet.addAttribute("presName", "adorn");
                                node5.spPr = pt17.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.jalsaLioTypeId = context.colorsDefId;
                                conn4.srcId = node3.modelId;
                                conn4.destId = node5.modelId;
                                conn4.srcOrd = 3;
                                addConnection(cxnLst, conn4);
                            }
                        }
                        break;
                    }
                case 11:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            DiagramNode node3 = newPoint();
                            node3.type = "pres";
                            node3.text = node1.modelId;
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node3.modelId);
                            pt11.addAttribute("type", node3.type);
                            node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node3.prSet.addAttribute("presAssocID", node3.text);
                            node3.prSet.addAttribute("presName", "vertFlow");
                            node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node3.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            if (node1.items != null && node1.items.size() > 0) {
                                int subSize = node1.items.size();
                                for (int k = 0; k < subSize; k++) {
                                    DiagramNode node4 = (DiagramNode) node1.items.get(k);
                                    node4.next.prSet.addAttribute("presName", k != 0 ? "child" : "firstChild");
                                    DiagramConnection conn3 = newConnection();
                                    conn3.type = "presParOf";
                                    conn3.jalsaLioTypeId = context.colorsDefId;
                                    conn3.srcId = node3.modelId;
                                    conn3.destId = node4.next.modelId;
                                    conn3.srcOrd = k;
                                    addConnection(cxnLst, conn3);
                                    if (k == 0) {
                                        node4.next.prSet.setAttributeValue("presAssocID", node1.modelId);
                                    }
                                }
                            }
                            node1.next.prSet.addAttribute("presName", "circle");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.jalsaLioTypeId = context.colorsDefId;
                            conn3.srcId = root.next.modelId;
                            conn3.destId = node1.next.modelId;
                            conn3.srcOrd = i++;
                            addConnection(cxnLst, conn3);
                        }
                        break;
                    }
                case 12:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            DiagramNode node3 = newPoint();
                            node3.type = "pres";
                            node3.text = node1.modelId;
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node3.modelId);
                            pt11.addAttribute("type", node3.type);
                            node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node3.prSet.addAttribute("presAssocID", node3.text);
                            node3.prSet.addAttribute("presName", "composite");
                            node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node3.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            int k = 0;
                            if (node1.previous != null && node1.previous.length == 2) {
                                DiagramNode node4 = node1.previous[0];
                                Element pt16 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt16.addAttribute("modelId", node4.modelId);
                                pt16.addAttribute("type", node4.type);
                                node4.prSet = pt16.addElement(new QName("prSet", context.dgmNamespace));
                                node4.prSet.addAttribute("presName", "BackAccent");
                                node4.spPr = pt16.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.jalsaLioTypeId = context.colorsDefId;
                                conn3.srcId = node3.modelId;
                                conn3.destId = node4.modelId;
                                conn3.srcOrd = k++;
                                addConnection(cxnLst, conn3);
                                DiagramNode node5 = node1.previous[1];
                                Element pt20 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt20.addAttribute("modelId", node5.modelId);
                                pt20.addAttribute("type", node5.type);
                                node5.prSet = pt20.addElement(new QName("prSet", context.dgmNamespace));
                                node5.prSet.addAttribute("presName", "Accent");
                                node5.spPr = pt20.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.jalsaLioTypeId = context.colorsDefId;
                                conn4.srcId = node3.modelId;
                                conn4.destId = node5.modelId;
                                conn4.srcOrd = k++;
                                addConnection(cxnLst, conn4);
                                if (node1.items != null && node1.items.size() == 1) {
                                    DiagramNode node6 = (DiagramNode) node1.items.get(0);
                                    node6.next.prSet.addAttribute("presName", "Child");
                                    DiagramConnection conn5 = newConnection();
                                    conn5.type = "presParOf";
                                    conn5.jalsaLioTypeId = context.colorsDefId;
                                    conn5.srcId = node3.modelId;
                                    conn5.destId = node6.next.modelId;
                                    conn5.srcOrd = k++;
                                    addConnection(cxnLst, conn5);
                                }
                            }
                            node1.next.prSet.addAttribute("presName", "Parent");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.jalsaLioTypeId = context.colorsDefId;
                            conn3.srcId = node3.modelId;
                            conn3.destId = node1.next.modelId;
                            conn3.srcOrd = k;
                            addConnection(cxnLst, conn3);
                            if (j < size - 1) {
                                addPresNode(node3, node1.parent, root.next, ptLst, cxnLst, i++, "sibTrans", null);
                            }
                        }
                        break;
                    }
                case 13:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            DiagramNode node3 = newPoint();
                            node3.type = "pres";
                            node3.text = node1.modelId;
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node3.modelId);
                            pt11.addAttribute("type", node3.type);
                            node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node3.prSet.addAttribute("presAssocID", node3.text);
                            node3.prSet.addAttribute("presName", "ParentComposite");
                            node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node3.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            if (node1.previous != null && node1.previous.length == 2) {
                                DiagramNode node4 = node1.previous[0];
                                Element pt16 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt16.addAttribute("modelId", node4.modelId);
                                pt16.addAttribute("type", node4.type);
                                node4.prSet = pt16.addElement(new QName("prSet", context.dgmNamespace));
                                node4.prSet.addAttribute("presName", "Chord");
                                node4.spPr = pt16.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.jalsaLioTypeId = context.colorsDefId;
                                conn3.srcId = node3.modelId;
                                conn3.destId = node4.modelId;
                                conn3.srcOrd = 0;
                                addConnection(cxnLst, conn3);
                                DiagramNode node5 = node1.previous[1];
                                Element pt20 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt20.addAttribute("modelId", node5.modelId);
                                pt20.addAttribute("type", node5.type);
                                node5.prSet = pt20.addElement(new QName("prSet", context.dgmNamespace));
                                node5.prSet.addAttribute("presName", "Pie");
                                node5.spPr = pt20.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.jalsaLioTypeId = context.colorsDefId;
                                conn4.srcId = node3.modelId;
                                conn4.destId = node5.modelId;
                                conn4.srcOrd = 1;
                                addConnection(cxnLst, conn4);
                            }
                            node1.next.prSet.addAttribute("presName", "Parent");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.jalsaLioTypeId = context.colorsDefId;
                            conn3.srcId = node3.modelId;
                            conn3.destId = node1.next.modelId;
                            conn3.srcOrd = 2;
                            addConnection(cxnLst, conn3);
                            if (node1.items != null && node1.items.size() == 1) {
                                DiagramNode node4 = (DiagramNode) node1.items.get(0);
                                node4.next.prSet.addAttribute("presName", "Child");
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.jalsaLioTypeId = context.colorsDefId;
                                conn4.srcId = root.next.modelId;
                                conn4.destId = node4.next.modelId;
                                conn4.srcOrd = i++;
                                addConnection(cxnLst, conn4);
                            }
                        }
                        break;
                    }
                case 14:
                    {
                        int size = root.items.size();
                        for (int i = 0; i < size; i++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(i);
                            DiagramNode node3 = newPoint();
                            node3.type = "pres";
                            node3.text = node1.modelId;
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node3.modelId);
                            pt11.addAttribute("type", node3.type);
                            node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node3.prSet.addAttribute("presAssocID", node3.text);
                            node3.prSet.addAttribute("presName", "compositeNode");
                            node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node3.modelId;
                            conn2.srcOrd = i;
                            addConnection(cxnLst, conn2);
                            int j = 0;
                            node1.next.prSet.addAttribute("presName", "bgRect");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.jalsaLioTypeId = context.colorsDefId;
                            conn3.srcId = node3.modelId;
                            conn3.destId = node1.next.modelId;
                            conn3.srcOrd = j++;
                            addConnection(cxnLst, conn3);
                            if (node1.items != null && node1.items.size() == 1) {
                                DiagramNode node4 = (DiagramNode) node1.items.get(0);
                                node4.next.prSet.addAttribute("presName", "childNode");
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.jalsaLioTypeId = context.colorsDefId;
                                conn4.srcId = node3.modelId;
                                conn4.destId = node4.next.modelId;
                                conn4.srcOrd = j++;
                                addConnection(cxnLst, conn4);
                            }
                            if (node1.parent != null) {
                                addPresPoint(node3, node1.parent, node3, ptLst, cxnLst, j, "simulatedConn");
                            }
                        }
                        break;
                    }
                case 15:
                    {
                        int size = root.items.size();
                        for (int i = 0; i < size; i++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(i);
                            DiagramNode node3 = newPoint();
                            node3.type = "pres";
                            node3.text = node1.modelId;
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node3.modelId);
                            pt11.addAttribute("type", node3.type);
                            node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node3.prSet.addAttribute("presAssocID", node3.text);
                            node3.prSet.addAttribute("presName", "compNode");
                            node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node3.modelId;
                            conn2.srcOrd = i;
                            addConnection(cxnLst, conn2);
                            node1.next.prSet.addAttribute("presName", "aNode");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.jalsaLioTypeId = context.colorsDefId;
                            conn3.srcId = node3.modelId;
                            conn3.destId = node1.next.modelId;
                            addConnection(cxnLst, conn3);
                            if (node1.items != null && node1.items.size() > 0) {
                                int subSize = node1.items.size();
                                for (int j = 0; j < subSize; j++) {
                                    DiagramNode node4 = (DiagramNode) node1.items.get(j);
                                    node4.next.prSet.addAttribute("presName", "childNode");
                                    DiagramConnection conn4 = newConnection();
                                    conn4.type = "presParOf";
                                    conn4.jalsaLioTypeId = context.colorsDefId;
                                    conn4.srcId = node1.next.modelId;
                                    conn4.destId = node4.next.modelId;
                                    conn4.srcOrd = j;
                                    addConnection(cxnLst, conn4);
                                }
                            }
                        }
                        break;
                    }
                case 16:
                    {
                        if (root.previous != null && root.previous.length == 1) {
                            DiagramNode node1 = root.previous[0];
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node1.modelId);
                            pt11.addAttribute("type", node1.type);
                            node1.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node1.prSet.addAttribute("presName", "bkgdShp");
                            node1.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.modelId;
                            conn2.srcOrd = 0;
                            addConnection(cxnLst, conn2);
                        }
                        DiagramNode node1 = newPoint();
                        node1.type = "pres";
                        node1.text = root.modelId;
                        Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                        pt11.addAttribute("modelId", node1.modelId);
                        pt11.addAttribute("type", node1.type);
                        node1.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                        node1.prSet.addAttribute("presAssocID", node1.text);
                        node1.prSet.addAttribute("presName", "linComp");
                        node1.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                        DiagramConnection conn2 = newConnection();
                        conn2.type = "presParOf";
                        conn2.jalsaLioTypeId = context.colorsDefId;
                        conn2.srcId = root.next.modelId;
                        conn2.destId = node1.modelId;
                        conn2.srcOrd = 1;
                        addConnection(cxnLst, conn2);
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node3 = (DiagramNode) root.items.get(j);
                            node3.next.prSet.addAttribute("presName", "node");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.jalsaLioTypeId = context.colorsDefId;
                            conn3.srcId = node1.modelId;
                            conn3.destId = node3.next.modelId;
                            conn3.srcOrd = i++;
                            addConnection(cxnLst, conn3);
                            if (node3.previous != null && node3.previous.length > 0) {
                                DiagramNode node4 = node3.previous[0];
                                Element pt17 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt17.addAttribute("modelId", node4.modelId);
                                pt17.addAttribute("type", node4.type);
                                node4.prSet = pt17.addElement(new QName("prSet", context.dgmNamespace));
                                node4.prSet.addAttribute("presName", "imagNode");
                                node4.spPr = pt17.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.jalsaLioTypeId = context.colorsDefId;
                                conn4.srcId = node1.modelId;
                                conn4.destId = node4.modelId;
                                conn4.srcOrd = i++;
                                addConnection(cxnLst, conn4);
                            }
                        }
                        break;
                    }
                case 17:
                    {
                        if (root.previous != null && root.previous.length == 1) {
                            DiagramNode node1 = root.previous[0];
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node1.modelId);
                            pt11.addAttribute("type", node1.type);
                            node1.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node1.prSet.addAttribute("presName", "fgShape");
                            node1.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.modelId;
                            conn2.srcOrd = 0;
                            addConnection(cxnLst, conn2);
                        }
                        DiagramNode node1 = newPoint();
                        node1.type = "pres";
                        node1.text = root.modelId;
                        Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                        pt11.addAttribute("modelId", node1.modelId);
                        pt11.addAttribute("type", node1.type);
                        node1.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                        node1.prSet.addAttribute("presAssocID", node1.text);
                        node1.prSet.addAttribute("presName", "linComp");
                        node1.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                        DiagramConnection conn2 = newConnection();
                        conn2.type = "presParOf";
                        conn2.jalsaLioTypeId = context.colorsDefId;
                        conn2.srcId = root.next.modelId;
                        conn2.destId = node1.modelId;
                        conn2.srcOrd = 1;
                        addConnection(cxnLst, conn2);
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node3 = (DiagramNode) root.items.get(j);
                            node3.next.prSet.addAttribute("presName", "bkgdShape");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.jalsaLioTypeId = context.colorsDefId;
                            conn3.srcId = node1.modelId;
                            conn3.destId = node3.next.modelId;
                            conn3.srcOrd = i++;
                            addConnection(cxnLst, conn3);
                            if (node3.previous != null && node3.previous.length > 0) {
                                DiagramNode node4 = node3.previous[0];
                                Element pt17 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt17.addAttribute("modelId", node4.modelId);
                                pt17.addAttribute("type", node4.type);
                                node4.prSet = pt17.addElement(new QName("prSet", context.dgmNamespace));
                                node4.prSet.addAttribute("presName", "imagNode");
                                node4.spPr = pt17.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.jalsaLioTypeId = context.colorsDefId;
                                conn4.srcId = node1.modelId;
                                conn4.destId = node4.modelId;
                                conn4.srcOrd = i++;
                                addConnection(cxnLst, conn4);
                            }
                        }
                        break;
                    }
                case 18:
                    {
                        int size = root.items.size();
                        for (int i = 0; i < size; i++) {
                            DiagramNode node1 = newPoint();
                            node1.type = "pres";
                            node1.text = root.modelId;
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node1.modelId);
                            pt11.addAttribute("type", node1.type);
                            node1.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node1.prSet.addAttribute("presAssocID", node1.text);
                            node1.prSet.addAttribute("presName", "composite");
                            node1.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.modelId;
                            conn2.srcOrd = i;
                            addConnection(cxnLst, conn2);
                            DiagramNode node3 = (DiagramNode) root.items.get(i);
                            node3.next.prSet.addAttribute("presName", "rect1");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.jalsaLioTypeId = context.colorsDefId;
                            conn3.srcId = node1.modelId;
                            conn3.destId = node3.next.modelId;
                            conn3.srcOrd = 0;
                            addConnection(cxnLst, conn3);
                            if (node3.previous != null && node3.previous.length > 0) {
                                DiagramNode node4 = node3.previous[0];
                                Element pt17 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt17.addAttribute("modelId", node4.modelId);
                                pt17.addAttribute("type", node4.type);
                                node4.prSet = pt17.addElement(new QName("prSet", context.dgmNamespace));
                                node4.prSet.addAttribute("presName", "rect2");
                                node4.spPr = pt17.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.jalsaLioTypeId = context.colorsDefId;
                                conn4.srcId = node1.modelId;
                                conn4.destId = node4.modelId;
                                conn4.srcOrd = 1;
                                addConnection(cxnLst, conn4);
                            }
                        }
                        break;
                    }
                case 19:
                    {
                        int size = root.items.size();
                        for (int i = 0; i < size; i++) {
                            DiagramNode node1 = newPoint();
                            node1.type = "pres";
                            node1.text = root.modelId;
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node1.modelId);
                            pt11.addAttribute("type", node1.type);
                            node1.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node1.prSet.addAttribute("presAssocID", node1.text);
                            node1.prSet.addAttribute("presName", "comp");
                            node1.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.modelId;
                            conn2.srcOrd = i;
                            addConnection(cxnLst, conn2);
                            DiagramNode node3 = (DiagramNode) root.items.get(i);
                            node3.next.prSet.addAttribute("presName", "box");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.jalsaLioTypeId = context.colorsDefId;
                            conn3.srcId = node1.modelId;
                            conn3.destId = node3.next.modelId;
                            conn3.srcOrd = 0;
                            addConnection(cxnLst, conn3);
                            if (node3.previous != null && node3.previous.length > 0) {
                                DiagramNode node4 = node3.previous[0];
                                Element pt17 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt17.addAttribute("modelId", node4.modelId);
                                pt17.addAttribute("type", node4.type);
                                node4.prSet = pt17.addElement(new QName("prSet", context.dgmNamespace));
                                node4.prSet.addAttribute("presName", "img");
                                node4.spPr = pt17.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.jalsaLioTypeId = context.colorsDefId;
                                conn4.srcId = node1.modelId;
                                conn4.destId = node4.modelId;
                                conn4.srcOrd = 1;
                                addConnection(cxnLst, conn4);
                            }
                        }
                        break;
                    }
                case 20:
                    {
                        int size = root.items.size();
                        for (int i = 0; i < size; i++) {
                            DiagramNode node1 = newPoint();
                            node1.type = "pres";
                            node1.text = root.modelId;
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node1.modelId);
                            pt11.addAttribute("type", node1.type);
                            node1.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node1.prSet.addAttribute("presAssocID", node1.text);
                            node1.prSet.addAttribute("presName", "comp");
                            node1.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.modelId;
                            conn2.srcOrd = i;
                            addConnection(cxnLst, conn2);
                            DiagramNode node3 = (DiagramNode) root.items.get(i);
                            node3.next.prSet.addAttribute("presName", "rect2");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.jalsaLioTypeId = context.colorsDefId;
                            conn3.srcId = node1.modelId;
                            conn3.destId = node3.next.modelId;
                            conn3.srcOrd = 0;
                            addConnection(cxnLst, conn3);
                            if (node3.previous != null && node3.previous.length > 0) {
                                DiagramNode node4 = node3.previous[0];
                                Element pt17 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt17.addAttribute("modelId", node4.modelId);
                                pt17.addAttribute("type", node4.type);
                                node4.prSet = pt17.addElement(new QName("prSet", context.dgmNamespace));
                                node4.prSet.addAttribute("presName", "rect1");
                                node4.spPr = pt17.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.jalsaLioTypeId = context.colorsDefId;
                                conn4.srcId = node1.modelId;
                                conn4.destId = node4.modelId;
                                conn4.srcOrd = 1;
                                addConnection(cxnLst, conn4);
                            }
                        }
                        break;
                    }
                case 21:
                    {
                        int size = root.items.size();
                        for (int i = 0; i < size; i++) {
                            DiagramNode node1 = newPoint();
                            node1.type = "pres";
                            node1.text = root.modelId;
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node1.modelId);
                            pt11.addAttribute("type", node1.type);
                            node1.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node1.prSet.addAttribute("presAssocID", node1.text);
                            node1.prSet.addAttribute("presName", "composite");
                            node1.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.modelId;
                            conn2.srcOrd = i;
                            addConnection(cxnLst, conn2);
                            DiagramNode node3 = (DiagramNode) root.items.get(i);
                            if (node3.previous != null && node3.previous.length > 0) {
                                DiagramNode node4 = node3.previous[0];
                                Element pt16 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt16.addAttribute("modelId", node4.modelId);
                                pt16.addAttribute("type", node4.type);
                                node4.prSet = pt16.addElement(new QName("prSet", context.dgmNamespace));
                                node4.prSet.addAttribute("presName", "imgShp");
                                node4.spPr = pt16.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.jalsaLioTypeId = context.colorsDefId;
                                conn3.srcId = node1.modelId;
                                conn3.destId = node4.modelId;
                                conn3.srcOrd = 0;
                                addConnection(cxnLst, conn3);
                            }
                            node3.next.prSet.addAttribute("presName", "txShp");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.jalsaLioTypeId = context.colorsDefId;
                            conn3.srcId = node1.modelId;
                            conn3.destId = node3.next.modelId;
                            conn3.srcOrd = 1;
                            addConnection(cxnLst, conn3);
                        }
                        break;
                    }
                case 22:
                    {
                        int size = root.items.size();
                        for (int i = 0; i < size; i++) {
                            DiagramNode node1 = newPoint();
                            node1.type = "pres";
                            node1.text = root.modelId;
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node1.modelId);
                            pt11.addAttribute("type", node1.type);
                            node1.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node1.prSet.addAttribute("presAssocID", node1.text);
                            node1.prSet.addAttribute("presName", "root");
                            node1.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.modelId;
                            conn2.srcOrd = i;
                            addConnection(cxnLst, conn2);
                            DiagramNode node3 = (DiagramNode) root.items.get(i);
                            node3.next.prSet.addAttribute("presName", "rootText");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.jalsaLioTypeId = context.colorsDefId;
                            conn3.srcId = node1.modelId;
                            conn3.destId = node3.next.modelId;
                            conn3.srcOrd = 0;
                            addConnection(cxnLst, conn3);
                            int j = 1;
                            if (node3.items != null) {
                                int subSize = node3.items.size();
                                for (int k = 0; k < subSize; k++) {
                                    DiagramNode node4 = (DiagramNode) node3.items.get(k);
                                    if (node4.previous != null && node4.previous.length > 0) {
                                        DiagramNode node5 = node4.previous[0];
                                        Element pt17 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                        pt17.addAttribute("modelId", node5.modelId);
                                        pt17.addAttribute("type", node5.type);
                                        node5.prSet = pt17.addElement(new QName("prSet", context.dgmNamespace));
                                        node5.prSet.addAttribute("presName", "Image");
                                        node5.spPr = pt17.addElement(new QName("spPr", context.dgmNamespace));
                                        DiagramConnection conn4 = newConnection();
                                        conn4.type = "presParOf";
                                        conn4.jalsaLioTypeId = context.colorsDefId;
                                        conn4.srcId = node1.modelId;
                                        conn4.destId = node5.modelId;
                                        conn4.srcOrd = j++;
                                        addConnection(cxnLst, conn4);
                                    }
                                    node4.next.prSet.addAttribute("presName", "childText");
                                    DiagramConnection conn4 = newConnection();
                                    conn4.type = "presParOf";
                                    conn4.jalsaLioTypeId = context.colorsDefId;
                                    conn4.srcId = node1.modelId;
                                    conn4.destId = node4.next.modelId;
                                    conn4.srcOrd = j++;
                                    addConnection(cxnLst, conn4);
                                }
                            }
                        }
                        break;
                    }
                case 23:
                    {
                        int size = root.items.size();
                        for (int i = 0; i < size; i++) {
                            DiagramNode node1 = newPoint();
                            node1.type = "pres";
                            node1.text = root.modelId;
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node1.modelId);
                            pt11.addAttribute("type", node1.type);
                            node1.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node1.prSet.addAttribute("presAssocID", node1.text);
                            node1.prSet.addAttribute("presName", "linNode");
                            node1.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.modelId;
                            conn2.srcOrd = i;
                            addConnection(cxnLst, conn2);
                            DiagramNode node3 = (DiagramNode) root.items.get(i);
                            node3.next.prSet.addAttribute("presName", "parentText");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.jalsaLioTypeId = context.colorsDefId;
                            conn3.srcId = node1.modelId;
                            conn3.destId = node3.next.modelId;
                            conn3.srcOrd = 0;
                            addConnection(cxnLst, conn3);
                            if (node3.items != null && node3.items.size() > 0) {
                                DiagramNode node4 = (DiagramNode) node3.items.get(0);
                                node4.next.prSet.addAttribute("presName", "descendantText");
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.jalsaLioTypeId = context.colorsDefId;
                                conn4.srcId = node1.modelId;
                                conn4.destId = node4.next.modelId;
                                conn4.srcOrd = 1;
                                addConnection(cxnLst, conn4);
                            }
                        }
                        break;
                    }
                case 24:
                    {
                        int size = root.items.size();
                        for (int i = 0; i < size; i++) {
                            DiagramNode node1 = newPoint();
                            node1.type = "pres";
                            node1.text = root.modelId;
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node1.modelId);
                            pt11.addAttribute("type", node1.type);
                            node1.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node1.prSet.addAttribute("presAssocID", node1.text);
                            node1.prSet.addAttribute("presName", "composite");
                            node1.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.modelId;
                            conn2.srcOrd = i;
                            addConnection(cxnLst, conn2);
                            DiagramNode node3 = (DiagramNode) root.items.get(i);
                            node3.next.prSet.addAttribute("presName", "parentText");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.jalsaLioTypeId = context.colorsDefId;
                            conn3.srcId = node1.modelId;
                            conn3.destId = node3.next.modelId;
                            conn3.srcOrd = 0;
                            addConnection(cxnLst, conn3);
                            if (node3.items != null && node3.items.size() > 0) {
                                DiagramNode node4 = (DiagramNode) node3.items.get(0);
                                node4.next.prSet.addAttribute("presName", "descendantText");
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.jalsaLioTypeId = context.colorsDefId;
                                conn4.srcId = node1.modelId;
                                conn4.destId = node4.next.modelId;
                                conn4.srcOrd = 1;
                                addConnection(cxnLst, conn4);
                            }
                        }
                        break;
                    }
                case 25:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            DiagramNode node3 = newPoint();
                            node3.type = "pres";
                            node3.text = node1.modelId;
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node3.modelId);
                            pt11.addAttribute("type", node3.type);
                            node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node3.prSet.addAttribute("presAssocID", node3.text);
                            node3.prSet.addAttribute("presName", "parenttextcomposite");
                            node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node3.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            node1.next.prSet.addAttribute("presName", "parenttext");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.jalsaLioTypeId = context.colorsDefId;
                            conn3.srcId = node3.modelId;
                            conn3.destId = node1.next.modelId;
                            conn3.srcOrd = 0;
                            addConnection(cxnLst, conn3);
                            DiagramNode node4 = addPresNode(node3, root, root.next, ptLst, cxnLst, i++, "composite", null);
                            int k = 0;
                            if (node1.previous != null && node1.previous.length == 7) {
                                int length = node1.previous.length;
                                for (int m = 0; m < length; m++) {
                                    DiagramNode node5 = node1.previous[m];
                                    Element pt17 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                    pt17.addAttribute("modelId", node5.modelId);
                                    pt17.addAttribute("type", node5.type);
                                    node5.prSet = pt17.addElement(new QName("prSet", context.dgmNamespace));
                                    if (node1.items == null) {
                                        node5.prSet.addAttribute("presName",
                                                new StringBuilder("parallelogram").append(m + 1).toString());
                                    } else {
                                        node5.prSet.addAttribute("presName",
                                                new StringBuilder("chevron").append(m + 1).toString());
                                    }
                                    node5.spPr = pt17.addElement(new QName("spPr", context.dgmNamespace));
                                    DiagramConnection conn4 = newConnection();
                                    conn4.type = "presParOf";
                                    conn4.jalsaLioTypeId = context.colorsDefId;
                                    conn4.srcId = node4.modelId;
                                    conn4.destId = node5.modelId;
                                    conn4.srcOrd = k++;
                                    addConnection(cxnLst, conn4);
                                }
                            }
                            if (node1.items != null && node1.items.size() == 1) {
                                DiagramNode node5 = (DiagramNode) node1.items.get(0);
                                node5.next.prSet.addAttribute("presName", "childtext");
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.jalsaLioTypeId = context.colorsDefId;
                                conn4.srcId = node4.modelId;
                                conn4.destId = node5.next.modelId;
                                conn4.srcOrd = k++;
                                addConnection(cxnLst, conn4);
                            }
                        }
                        break;
                    }
                case 26:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            DiagramNode node3 = newPoint();
                            node3.type = "pres";
                            node3.text = node1.modelId;
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node3.modelId);
                            pt11.addAttribute("type", node3.type);
                            node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node3.prSet.addAttribute("presAssocID", node3.text);
                            node3.prSet.addAttribute("presName", "linNode");
                            node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node3.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            node1.next.prSet.addAttribute("presName", "parentShp");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.jalsaLioTypeId = context.colorsDefId;
                            conn3.srcId = node3.modelId;
                            conn3.destId = node1.next.modelId;
                            addConnection(cxnLst, conn3);
                            if (node1.items != null && node1.items.size() > 0) {
                                DiagramNode node4 = (DiagramNode) node1.items.get(0);
                                node4.next.prSet.addAttribute("presName", "childShp");
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.jalsaLioTypeId = context.colorsDefId;
                                conn4.srcId = node3.modelId;
                                conn4.destId = node4.next.modelId;
                                conn4.srcOrd = 1;
                                addConnection(cxnLst, conn4);
                            }
                        }
                        break;
                    }
                case 27:
                    {
                        int size = root.items.size();
                        for (int i = 0; i < size; i++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(i);
                            node1.next.prSet.addAttribute("presName", "node");
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            int indexOf = root.items.indexOf(node1);
                            if (indexOf == -1) {
                                indexOf = root.items.size();
                            }
                            conn2.srcOrd = indexOf;
                            addConnection(cxnLst, conn2);
                        }
                        break;
                    }
                case 28:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            DiagramNode node3 = newPoint();
                            node3.type = "pres";
                            node3.text = node1.modelId;
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node3.modelId);
                            pt11.addAttribute("type", node3.type);
                            node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node3.prSet.addAttribute("presAssocID", node3.text);
                            node3.prSet.addAttribute("presName", new StringBuilder("parentText_").append(j + 1).toString());
                            node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node3.modelId;
                            conn2.srcOrd = i;
                            i++;
                            addConnection(cxnLst, conn2);
                            if (node1.items != null && node1.items.size() > 0) {
                                DiagramNode node4 = (DiagramNode) node1.items.get(0);
                                node4.next.prSet.addAttribute("presName",
                                        new StringBuilder("childText_").append(j + 1).toString());
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.jalsaLioTypeId = context.colorsDefId;
                                conn3.srcId = root.next.modelId;
                                conn3.destId = node4.next.modelId;
                                conn3.srcOrd = i++;
                                addConnection(cxnLst, conn3);
                            }
                            node1.next.prSet.addAttribute("presName", "imageRepeatNode");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.jalsaLioTypeId = context.colorsDefId;
                            conn3.srcId = root.next.modelId;
                            conn3.destId = node1.next.modelId;
                            conn3.srcOrd = i;
                            i++;
                            addConnection(cxnLst, conn3);
                        }
                        break;
                    }
                case 29:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            ISolidObject solidObject;
                            if (size <= 1 || (solidObject = (ISolidObject) context.objectsByKey.get(node1.modelId)) == null || solidObject.getHide() != 1) {
                                node1.next.prSet.addAttribute("presName", "roof");
                                DiagramConnection conn2 = newConnection();
                                conn2.type = "presParOf";
                                conn2.jalsaLioTypeId = context.colorsDefId;
                                conn2.srcId = presNode.modelId;
                                conn2.destId = node1.next.modelId;
                                conn2.srcOrd = i++;
                                addConnection(cxnLst, conn2);
                                DiagramNode node3 = newPoint();
                                node3.type = "pres";
                                node3.text = node1.modelId;
                                Element pt12 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt12.addAttribute("modelId", node3.modelId);
                                pt12.addAttribute("type", node3.type);
                                node3.prSet = pt12.addElement(new QName("prSet", context.dgmNamespace));
                                node3.prSet.addAttribute("presAssocID", node3.text);
                                node3.prSet.addAttribute("presName", "pillars");
                                node3.spPr = pt12.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.jalsaLioTypeId = context.colorsDefId;
                                conn3.srcId = root.next.modelId;
                                conn3.destId = node3.modelId;
                                conn3.srcOrd = i++;
                                addConnection(cxnLst, conn3);
                                if (node1.items != null && node1.items.size() > 0) {
                                    int k = 0;
                                    int subSize = node1.items.size();
                                    for (int m = 0; m < subSize; m++) {
                                        DiagramNode node4 = (DiagramNode) node1.items.get(m);
                                        if (m != 0) {
                                            node4.next.prSet.addAttribute("presName", "pillarX");
                                        } else {
                                            node4.next.prSet.addAttribute("presName", "pillar1");
                                        }
                                        DiagramConnection conn4 = newConnection();
                                        conn4.type = "presParOf";
                                        conn4.jalsaLioTypeId = context.colorsDefId;
                                        conn4.srcId = node3.modelId;
                                        conn4.destId = node4.next.modelId;
                                        conn4.srcOrd = k++;
                                        addConnection(cxnLst, conn4);
                                    }
                                }
                                presNode = newPoint();
                                if (root.previous != null && root.previous.length == 1) {
                                    root.previous[0].next = presNode;
                                }
                                presNode.type = "pres";
                                presNode.text = node1.modelId;
                                Element pt17 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt17.addAttribute("modelId", presNode.modelId);
                                pt17.addAttribute("type", presNode.type);
                                presNode.prSet = pt17.addElement(new QName("prSet", context.dgmNamespace));
                                presNode.prSet.addAttribute("presAssocID", presNode.text);
                                presNode.prSet.addAttribute("presName", "base");
                                presNode.spPr = pt17.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.jalsaLioTypeId = context.colorsDefId;
                                conn4.srcId = root.next.modelId;
                                conn4.destId = presNode.modelId;
                                conn4.srcOrd = i++;
                                addConnection(cxnLst, conn4);
                            }
                        }
                        break;
                    }
                case 30:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = size - 1; j >= 0; j--) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            DiagramNode node3 = newPoint();
                            node3.type = "pres";
                            node3.text = node1.modelId;
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node3.modelId);
                            pt11.addAttribute("type", node3.type);
                            node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node3.prSet.addAttribute("presAssocID", node3.text);
                            if (j != size - 1) {
                                node3.prSet.addAttribute("presName", "arrowAndChildren");
                            } else {
                                node3.prSet.addAttribute("presName", "boxAndChildren");
                            }
                            node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node3.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            int k = 0;
                            if (node1.items != null) {
                                k = node1.items.size();
                            }
                            if (k != 0) {
                                DiagramNode node4 = newPoint();
                                node4.type = "pres";
                                node4.text = node1.modelId;
                                Element pt15 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt15.addAttribute("modelId", node4.modelId);
                                pt15.addAttribute("type", node4.type);
                                node4.prSet = pt15.addElement(new QName("prSet", context.dgmNamespace));
                                node4.prSet.addAttribute("presAssocID", node4.text);
                                if (j != size - 1) {
                                    node4.prSet.addAttribute("presName", "parentTextArrow");
                                } else {
                                    node4.prSet.addAttribute("presName", "parentTextBox");
                                }
                                node4.spPr = pt15.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.jalsaLioTypeId = context.colorsDefId;
                                conn3.srcId = node3.modelId;
                                conn3.destId = node4.modelId;
                                conn3.srcOrd = 0;
                                addConnection(cxnLst, conn3);
                                if (j != size - 1) {
                                    node1.next.prSet.addAttribute("presName", "arrow");
                                } else {
                                    node1.next.prSet.addAttribute("presName", "entireBox");
                                }
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.jalsaLioTypeId = context.colorsDefId;
                                conn4.srcId = node3.modelId;
                                conn4.destId = node1.next.modelId;
                                conn4.srcOrd = 1;
                                addConnection(cxnLst, conn4);
                                DiagramNode node5 = newPoint();
                                node5.type = "pres";
                                node5.text = node1.modelId;
                                Element pt19 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt19.addAttribute("modelId", node5.modelId);
                                pt19.addAttribute("type", node5.type);
                                node5.prSet = pt19.addElement(new QName("prSet", context.dgmNamespace));
                                node5.prSet.addAttribute("presAssocID", node5.text);
                                if (j != size - 1) {
                                    node5.prSet.addAttribute("presName", "descendantArrow");
                                } else {
                                    node5.prSet.addAttribute("presName", "descendantBox");
                                }
                                node5.spPr = pt19.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn5 = newConnection();
                                conn5.type = "presParOf";
                                conn5.jalsaLioTypeId = context.colorsDefId;
                                conn5.srcId = node3.modelId;
                                conn5.destId = node5.modelId;
                                conn5.srcOrd = 2;
                                addConnection(cxnLst, conn5);
                                int m = 0;
                                if (j != size - 1) {
                                    for (int n = 0; n < k; n++) {
                                        DiagramNode node6 = (DiagramNode) node1.items.get(n);
                                        node6.next.prSet.addAttribute("presName", "childTextArrow");
                                        DiagramConnection conn6 = newConnection();
                                        conn6.type = "presParOf";
                                        conn6.jalsaLioTypeId = context.colorsDefId;
                                        conn6.srcId = node5.modelId;
                                        conn6.destId = node6.next.modelId;
                                        conn6.srcOrd = m++;
                                        addConnection(cxnLst, conn6);
                                    }
                                } else {
                                    for (int n = 0; n < k; n++) {
                                        DiagramNode node6 = (DiagramNode) node1.items.get(n);
                                        node6.next.prSet.addAttribute("presName", "childTextBox");
                                        DiagramConnection conn6 = newConnection();
                                        conn6.type = "presParOf";
                                        conn6.jalsaLioTypeId = context.colorsDefId;
                                        conn6.srcId = node5.modelId;
                                        conn6.destId = node6.next.modelId;
                                        conn6.srcOrd = m++;
                                        addConnection(cxnLst, conn6);
                                    }
                                }
                            } else {
                                if (j != size - 1) {
                                    node1.next.prSet.addAttribute("presName", "parentTextArrow");
                                } else {
                                    node1.next.prSet.addAttribute("presName", "parentTextBox");
                                }
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.jalsaLioTypeId = context.colorsDefId;
                                conn3.srcId = node3.modelId;
                                conn3.destId = node1.next.modelId;
                                conn3.srcOrd = 0;
                                addConnection(cxnLst, conn3);
                            }
                        }
                        break;
                    }
                case 31:
                    {
                        DiagramNode node1 = newPoint();
                        node1.type = "pres";
                        node1.text = root.modelId;
                        Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                        pt11.addAttribute("modelId", node1.modelId);
                        pt11.addAttribute("type", node1.type);
                        node1.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                        node1.prSet.addAttribute("presAssocID", node1.text);
                        node1.prSet.addAttribute("presName", "Name1");
                        node1.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                        DiagramConnection conn2 = newConnection();
                        conn2.type = "presParOf";
                        conn2.jalsaLioTypeId = context.colorsDefId;
                        conn2.srcId = root.next.modelId;
                        conn2.destId = node1.modelId;
                        conn2.srcOrd = 0;
                        addConnection(cxnLst, conn2);
                        int i = 0;
                        DiagramNode node3 = newPoint();
                        node3.type = "pres";
                        node3.text = root.modelId;
                        Element pt16 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                        pt16.addAttribute("modelId", node3.modelId);
                        pt16.addAttribute("type", node3.type);
                        node3.prSet = pt16.addElement(new QName("prSet", context.dgmNamespace));
                        node3.prSet.addAttribute("presAssocID", node3.text);
                        node3.prSet.addAttribute("presName", "cycle");
                        node3.spPr = pt16.addElement(new QName("spPr", context.dgmNamespace));
                        DiagramConnection conn3 = newConnection();
                        conn3.type = "presParOf";
                        conn3.jalsaLioTypeId = context.colorsDefId;
                        conn3.srcId = node1.modelId;
                        conn3.destId = node3.modelId;
                        conn3.srcOrd = i++;
                        addConnection(cxnLst, conn3);
                        DiagramNode node4 = newPoint();
                        node4.type = "pres";
                        node4.text = root.modelId;
                        Element pt21 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                        pt21.addAttribute("modelId", node4.modelId);
                        pt21.addAttribute("type", node4.type);
                        node4.prSet = pt21.addElement(new QName("prSet", context.dgmNamespace));
                        node4.prSet.addAttribute("presAssocID", node4.text);
                        node4.prSet.addAttribute("presName", "conn");
                        node4.spPr = pt21.addElement(new QName("spPr", context.dgmNamespace));
                        DiagramConnection conn4 = newConnection();
                        conn4.type = "presParOf";
                        conn4.jalsaLioTypeId = context.colorsDefId;
                        conn4.srcId = node3.modelId;
                        conn4.destId = node4.modelId;
                        conn4.srcOrd = 0;
                        addConnection(cxnLst, conn4);
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node5 = (DiagramNode) root.items.get(j);
                            node5.next.prSet.addAttribute("presName", new StringBuilder("text_").append(j + 1).toString());
                            DiagramConnection conn5 = newConnection();
                            conn5.type = "presParOf";
                            conn5.jalsaLioTypeId = context.colorsDefId;
                            conn5.srcId = node1.modelId;
                            conn5.destId = node5.next.modelId;
                            conn5.srcOrd = i++;
                            addConnection(cxnLst, conn5);
                            if (node5.previous != null && node5.previous.length == 1) {
                                DiagramNode node6 = newPoint();
                                node6.type = "pres";
                                node6.text = node5.modelId;
                                Element pt27 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt27.addAttribute("modelId", node6.modelId);
                                pt27.addAttribute("type", node6.type);
                                node6.prSet = pt27.addElement(new QName("prSet", context.dgmNamespace));
                                node6.prSet.addAttribute("presAssocID", node6.text);
                                node6.prSet.addAttribute("presName", new StringBuilder("accent_").append(j + 1).toString());
                                node6.spPr = pt27.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn6 = newConnection();
                                conn6.type = "presParOf";
                                conn6.jalsaLioTypeId = context.colorsDefId;
                                conn6.srcId = node1.modelId;
                                conn6.destId = node6.modelId;
                                conn6.srcOrd = i++;
                                addConnection(cxnLst, conn6);
                                DiagramNode node7 = node5.previous[0];
                                Element pt32 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt32.addAttribute("modelId", node7.modelId);
                                pt32.addAttribute("type", node7.type);
                                node7.prSet = pt32.addElement(new QName("prSet", context.dgmNamespace));
                                node7.prSet.addAttribute("presName", "accentRepeatNode");
                                node7.spPr = pt32.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn7 = newConnection();
                                conn7.type = "presParOf";
                                conn7.jalsaLioTypeId = context.colorsDefId;
                                conn7.srcId = node6.modelId;
                                conn7.destId = node7.modelId;
                                conn7.srcOrd = 0;
                                addConnection(cxnLst, conn7);
                            }
                        }
                        break;
                    }
                case 32:
                    {
                        if (root.previous != null && root.previous.length == 1) {
                            DiagramNode node1 = root.previous[0];
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node1.modelId);
                            pt11.addAttribute("type", node1.type);
                            node1.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node1.prSet.addAttribute("presName", "pyramid");
                            node1.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.modelId;
                            conn2.srcOrd = 0;
                            addConnection(cxnLst, conn2);
                        }
                        DiagramNode node1 = newPoint();
                        node1.type = "pres";
                        node1.text = root.modelId;
                        Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                        pt11.addAttribute("modelId", node1.modelId);
                        pt11.addAttribute("type", node1.type);
                        node1.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                        node1.prSet.addAttribute("presAssocID", node1.text);
                        node1.prSet.addAttribute("presName", "theList");
                        node1.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                        DiagramConnection conn2 = newConnection();
                        conn2.type = "presParOf";
                        conn2.jalsaLioTypeId = context.colorsDefId;
                        conn2.srcId = root.next.modelId;
                        conn2.destId = node1.modelId;
                        conn2.srcOrd = 1;
                        addConnection(cxnLst, conn2);
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node3 = (DiagramNode) root.items.get(j);
                            node3.next.prSet.addAttribute("presName", "aNode");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.jalsaLioTypeId = context.colorsDefId;
                            conn3.srcId = node1.modelId;
                            conn3.destId = node3.next.modelId;
                            conn3.srcOrd = i++;
                            addConnection(cxnLst, conn3);
                        }
                        break;
                    }
                case 33:
                    {
                        int i = 0;
                        ArrayList childTexts = new ArrayList<>();
                        ArrayList parentIndices = new ArrayList<>();
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            if (node1.previous != null && node1.previous.length == 1) {
                                DiagramNode node3 = node1.previous[0];
                                Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt11.addAttribute("modelId", node3.modelId);
                                pt11.addAttribute("type", node3.type);
                                node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                                node3.prSet.addAttribute("presName", new StringBuilder("circle").append(j + 1).toString());
                                node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn2 = newConnection();
                                conn2.type = "presParOf";
                                conn2.jalsaLioTypeId = context.colorsDefId;
                                conn2.srcId = root.next.modelId;
                                conn2.destId = node3.modelId;
                                conn2.srcOrd = i++;
                                addConnection(cxnLst, conn2);
                            }
                            node1.next.prSet.addAttribute("presName", new StringBuilder("rect").append(j + 1).toString());
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            if (node1.items != null && node1.items.size() > 0) {
                                DiagramNode node3 = (DiagramNode) node1.items.get(0);
                                parentIndices.add(Integer.valueOf(j));
                                childTexts.add(node3);
                            }
                        }
                        if (childTexts == null || childTexts.size() <= 0) {
                            break;
                        }
                        int subSize = childTexts.size();
                        for (int j = 0; j < subSize; j++) {
                            DiagramNode node1 = (DiagramNode) childTexts.get(j);
                            node1.next.prSet.addAttribute("presName",
                                    new StringBuilder("rect").append(((Integer) parentIndices.get(j)).intValue() + 1)
                                    .append("ChTx").toString());
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                        }
                        break;
                    }
                case 34:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            DiagramNode node3 = newPoint();
                            node3.type = "pres";
                            node3.text = node1.modelId;
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node3.modelId);
                            pt11.addAttribute("type", node3.type);
                            node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node3.prSet.addAttribute("presAssocID", node3.text);
                            node3.prSet.addAttribute("presName", "root");
                            node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node3.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            int k = 0;
                            node1.next.prSet.addAttribute("presName", "rootText");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.jalsaLioTypeId = context.colorsDefId;
                            conn3.srcId = node3.modelId;
                            conn3.destId = node1.next.modelId;
                            conn3.srcOrd = k++;
                            addConnection(cxnLst, conn3);
                            if (node1.items != null) {
                                int subSize = node1.items.size();
                                if (subSize > 0) {
                                    DiagramNode node4 = newPoint();
                                    node4.type = "pres";
                                    node4.text = node1.modelId;
                                    Element pt17 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                    pt17.addAttribute("modelId", node4.modelId);
                                    pt17.addAttribute("type", node4.type);
                                    node4.prSet = pt17.addElement(new QName("prSet", context.dgmNamespace));
                                    node4.prSet.addAttribute("presAssocID", node4.text);
                                    node4.prSet.addAttribute("presName", "childShape");
                                    node4.spPr = pt17.addElement(new QName("spPr", context.dgmNamespace));
                                    DiagramConnection conn4 = newConnection();
                                    conn4.type = "presParOf";
                                    conn4.jalsaLioTypeId = context.colorsDefId;
                                    conn4.srcId = node3.modelId;
                                    conn4.destId = node4.modelId;
                                    conn4.srcOrd = k++;
                                    addConnection(cxnLst, conn4);
                                    int m = 0;
                                    for (int n = 0; n < subSize; n++) {
                                        DiagramNode node5 = (DiagramNode) node1.items.get(n);
                                        if (node5.parTrans != null) {
                                            addPresPoint(node3, node5.parTrans, node4, ptLst, cxnLst, m++, "Name13");
                                        }
                                        node5.next.prSet.addAttribute("presName", "childText");
                                        DiagramConnection conn5 = newConnection();
                                        conn5.type = "presParOf";
                                        conn5.jalsaLioTypeId = context.colorsDefId;
                                        conn5.srcId = node4.modelId;
                                        conn5.destId = node5.next.modelId;
                                        conn5.srcOrd = m++;
                                        addConnection(cxnLst, conn5);
                                    }
                                }
                            }
                        }
                        break;
                    }
                case 35:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            DiagramNode node3 = newPoint();
                            node3.type = "pres";
                            node3.text = node1.modelId;
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node3.modelId);
                            pt11.addAttribute("type", node3.type);
                            node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node3.prSet.addAttribute("presAssocID", node3.text);
                            if (node1.items == null || node1.items.size() <= 0) {
                                node3.prSet.addAttribute("presName", "noChildren");
                                node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn2 = newConnection();
                                conn2.type = "presParOf";
                                conn2.jalsaLioTypeId = context.colorsDefId;
                                conn2.srcId = root.next.modelId;
                                conn2.destId = node3.modelId;
                                conn2.srcOrd = i++;
                                addConnection(cxnLst, conn2);
                                if (node1.previous != null && node1.previous.length > 0) {
                                    DiagramNode node4 = node1.previous[0];
                                    Element pt16 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                    pt16.addAttribute("modelId", node4.modelId);
                                    pt16.addAttribute("type", node4.type);
                                    node4.prSet = pt16.addElement(new QName("prSet", context.dgmNamespace));
                                    node4.prSet.addAttribute("presName", "medCircle2");
                                    node4.spPr = pt16.addElement(new QName("spPr", context.dgmNamespace));
                                    DiagramConnection conn3 = newConnection();
                                    conn3.type = "presParOf";
                                    conn3.jalsaLioTypeId = context.colorsDefId;
                                    conn3.srcId = node3.modelId;
                                    conn3.destId = node4.modelId;
                                    conn3.srcOrd = 0;
                                    addConnection(cxnLst, conn3);
                                }
                                node1.next.prSet.addAttribute("presName", "txLvlOnly1");
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.jalsaLioTypeId = context.colorsDefId;
                                conn3.srcId = node3.modelId;
                                conn3.destId = node1.next.modelId;
                                conn3.srcOrd = 1;
                                addConnection(cxnLst, conn3);
                            } else {
                                node3.prSet.addAttribute("presName", "withChildren");
                                node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn2 = newConnection();
                                conn2.type = "presParOf";
                                conn2.jalsaLioTypeId = context.colorsDefId;
                                conn2.srcId = root.next.modelId;
                                conn2.destId = node3.modelId;
                                conn2.srcOrd = i++;
                                addConnection(cxnLst, conn2);
                                if (node1.previous != null && node1.previous.length > 1) {
                                    DiagramNode node4 = node1.previous[1];
                                    Element pt16 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                    pt16.addAttribute("modelId", node4.modelId);
                                    pt16.addAttribute("type", node4.type);
                                    node4.prSet = pt16.addElement(new QName("prSet", context.dgmNamespace));
                                    node4.prSet.addAttribute("presName", "bigCircle");
                                    node4.spPr = pt16.addElement(new QName("spPr", context.dgmNamespace));
                                    DiagramConnection conn3 = newConnection();
                                    conn3.type = "presParOf";
                                    conn3.jalsaLioTypeId = context.colorsDefId;
                                    conn3.srcId = node3.modelId;
                                    conn3.destId = node4.modelId;
                                    conn3.srcOrd = 0;
                                    addConnection(cxnLst, conn3);
                                    DiagramNode node5 = node1.previous[0];
                                    Element pt20 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                    pt20.addAttribute("modelId", node5.modelId);
                                    pt20.addAttribute("type", node5.type);
                                    node5.prSet = pt20.addElement(new QName("prSet", context.dgmNamespace));
                                    node5.prSet.addAttribute("presName", "medCircle");
                                    node5.spPr = pt20.addElement(new QName("spPr", context.dgmNamespace));
                                    DiagramConnection conn4 = newConnection();
                                    conn4.type = "presParOf";
                                    conn4.jalsaLioTypeId = context.colorsDefId;
                                    conn4.srcId = node3.modelId;
                                    conn4.destId = node5.modelId;
                                    conn4.srcOrd = 1;
                                    addConnection(cxnLst, conn4);
                                }
                                node1.next.prSet.addAttribute("presName", "txLvl1");
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.jalsaLioTypeId = context.colorsDefId;
                                conn3.srcId = node3.modelId;
                                conn3.destId = node1.next.modelId;
                                conn3.srcOrd = 2;
                                addConnection(cxnLst, conn3);
                                DiagramNode node4 = newPoint();
                                node4.type = "pres";
                                node4.text = node1.modelId;
                                Element pt17 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt17.addAttribute("modelId", node4.modelId);
                                pt17.addAttribute("type", node4.type);
                                node4.prSet = pt17.addElement(new QName("prSet", context.dgmNamespace));
                                node4.prSet.addAttribute("presAssocID", node4.text);
                                node4.prSet.addAttribute("presName", "lin");
                                node4.spPr = pt17.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.jalsaLioTypeId = context.colorsDefId;
                                conn4.srcId = node3.modelId;
                                conn4.destId = node4.modelId;
                                conn4.srcOrd = 3;
                                addConnection(cxnLst, conn4);
                                int k = 0;
                                int subSize = node1.items.size();
                                for (int m = 0; m < subSize; m++) {
                                    DiagramNode node5 = (DiagramNode) node1.items.get(m);
                                    node5.next.prSet.addAttribute("presName", "txLvl2");
                                    DiagramConnection conn5 = newConnection();
                                    conn5.type = "presParOf";
                                    conn5.jalsaLioTypeId = context.colorsDefId;
                                    conn5.srcId = node4.modelId;
                                    conn5.destId = node5.next.modelId;
                                    conn5.srcOrd = k++;
                                    addConnection(cxnLst, conn5);
                                    if (node5.parent != null) {
                                        if (node5.items == null || node5.items.size() <= 0) {
                                            addPresPoint(node3, node5.parent, node4, ptLst, cxnLst, k++, "smCircle");
                                        } else {
                                            addPresPoint(node3, node5.parent, node4, ptLst, cxnLst, k++, "smCircle1");
                                            int subSize2 = node5.items.size();
                                            for (int n = 0; n < subSize2; n++) {
                                                DiagramNode node7 = (DiagramNode) node5.items.get(n);
                                                node7.next.prSet.addAttribute("presName", "txLvl3");
                                                DiagramConnection conn6 = newConnection();
                                                conn6.type = "presParOf";
                                                conn6.jalsaLioTypeId = context.colorsDefId;
                                                conn6.srcId = node4.modelId;
                                                conn6.destId = node7.modelId;
                                                conn6.srcOrd = k++;
                                                addConnection(cxnLst, conn6);
                                                if (node7.previous != null && node7.previous.length > 0) {
                                                    DiagramNode node8 = node7.previous[0];
                                                    Element pt24 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                                    pt24.addAttribute("modelId", node8.modelId);
                                                    pt24.addAttribute("type", node8.type);
                                                    node8.prSet = pt24.addElement(new QName("prSet", context.dgmNamespace));
                                                    if (m == subSize - 1 || n != subSize2 - 1) {
                                                        node8.prSet.addAttribute("presName", "smCircle2");
                                                    } else {
                                                        node8.prSet.addAttribute("presName", "smCircle3");
                                                    }
                                                    node8.spPr = pt24.addElement(new QName("spPr", context.dgmNamespace));
                                                    DiagramConnection conn7 = newConnection();
                                                    conn7.type = "presParOf";
                                                    conn7.jalsaLioTypeId = context.colorsDefId;
                                                    conn7.srcId = node4.modelId;
                                                    conn7.destId = node8.modelId;
                                                    conn7.srcOrd = k++;
                                                    addConnection(cxnLst, conn7);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }
                case 36:
                    writeNestedPoints(root, ptLst, cxnLst, 0, null);
                    break;
                case 37:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            node1.next.prSet.addAttribute("presName", "node");
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            if (node1.parent != null) {
                                addPresPoint(presNode, node1.parent, root.next, ptLst, cxnLst, i++, "sibTrans");
                            }
                        }
                        break;
                    }
                case 38:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            DiagramNode node3 = newPoint();
                            node3.type = "pres";
                            node3.text = node1.modelId;
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node3.modelId);
                            pt11.addAttribute("type", node3.type);
                            node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node3.prSet.addAttribute("presAssocID", node3.text);
                            node3.prSet.addAttribute("presName", "composite");
                            node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node3.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            if (node1.previous != null && node1.previous.length > 0) {
                                int k = 0;
                                DiagramNode node4 = node1.previous[0];
                                Element pt16 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt16.addAttribute("modelId", node4.modelId);
                                pt16.addAttribute("type", node4.type);
                                node4.prSet = pt16.addElement(new QName("prSet", context.dgmNamespace));
                                node4.prSet.addAttribute("presName", "LShape");
                                node4.spPr = pt16.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.jalsaLioTypeId = context.colorsDefId;
                                conn3.srcId = node3.modelId;
                                conn3.destId = node4.modelId;
                                conn3.srcOrd = k++;
                                addConnection(cxnLst, conn3);
                                node1.next.prSet.addAttribute("presName", "ParentText");
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.jalsaLioTypeId = context.colorsDefId;
                                conn4.srcId = node3.modelId;
                                conn4.destId = node1.next.modelId;
                                conn4.srcOrd = k++;
                                addConnection(cxnLst, conn4);
                                if (node1.previous.length == 2) {
                                    DiagramNode node5 = node1.previous[1];
                                    Element pt21 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                    pt21.addAttribute("modelId", node5.modelId);
                                    pt21.addAttribute("type", node5.type);
                                    node5.prSet = pt21.addElement(new QName("prSet", context.dgmNamespace));
                                    node5.prSet.addAttribute("presName", "Triangle");
                                    node5.spPr = pt21.addElement(new QName("spPr", context.dgmNamespace));
                                    DiagramConnection conn5 = newConnection();
                                    conn5.type = "presParOf";
                                    conn5.jalsaLioTypeId = context.colorsDefId;
                                    conn5.srcId = node3.modelId;
                                    conn5.destId = node5.modelId;
                                    conn5.srcOrd = k++;
                                    addConnection(cxnLst, conn5);
                                }
                            }
                        }
                        break;
                    }
                case 39:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            DiagramNode node3 = newPoint();
                            node3.type = "pres";
                            node3.text = node1.modelId;
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node3.modelId);
                            pt11.addAttribute("type", node3.type);
                            node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node3.prSet.addAttribute("presAssocID", node3.text);
                            node3.prSet.addAttribute("presName", "composite");
                            node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node3.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            int k = 0;
                            if (node1.previous != null && node1.previous.length > 0) {
                                DiagramNode node4 = node1.previous[0];
                                Element pt16 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt16.addAttribute("modelId", node4.modelId);
                                pt16.addAttribute("type", node4.type);
                                node4.prSet = pt16.addElement(new QName("prSet", context.dgmNamespace));
                                node4.prSet.addAttribute("presName", "bentUpArrow1");
                                node4.spPr = pt16.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.jalsaLioTypeId = context.colorsDefId;
                                conn3.srcId = node3.modelId;
                                conn3.destId = node4.modelId;
                                conn3.srcOrd = k++;
                                addConnection(cxnLst, conn3);
                            }
                            node1.next.prSet.addAttribute("presName", "ParentText");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.jalsaLioTypeId = context.colorsDefId;
                            conn3.srcId = node3.modelId;
                            conn3.destId = node1.next.modelId;
                            conn3.srcOrd = k++;
                            addConnection(cxnLst, conn3);
                            if (node1.items != null && node1.items.size() > 0) {
                                DiagramNode node4 = (DiagramNode) node1.items.get(0);
                                if (j != size - 1) {
                                    node4.next.prSet.addAttribute("presName", "ChildText");
                                } else {
                                    node4.next.prSet.addAttribute("presName", "FinalChildText");
                                }
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.jalsaLioTypeId = context.colorsDefId;
                                conn4.srcId = node3.modelId;
                                conn4.destId = node4.next.modelId;
                                conn4.srcOrd = k++;
                                addConnection(cxnLst, conn4);
                            }
                        }
                        break;
                    }
                case 40:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            DiagramNode node3 = newPoint();
                            node3.type = "pres";
                            node3.text = node1.modelId;
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node3.modelId);
                            pt11.addAttribute("type", node3.type);
                            node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node3.prSet.addAttribute("presAssocID", node3.text);
                            node3.prSet.addAttribute("presName", "composite");
                            node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node3.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            node1.next.prSet.addAttribute("presName", "parSh");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.jalsaLioTypeId = context.colorsDefId;
                            conn3.srcId = node3.modelId;
                            conn3.destId = node1.next.modelId;
                            conn3.srcOrd = 0;
                            addConnection(cxnLst, conn3);
                            if (node1.items != null && node1.items.size() > 0) {
                                DiagramNode node4 = (DiagramNode) node1.items.get(0);
                                node4.next.prSet.addAttribute("presName", "desTx");
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.jalsaLioTypeId = context.colorsDefId;
                                conn4.srcId = node3.modelId;
                                conn4.destId = node4.next.modelId;
                                conn4.srcOrd = 1;
                                addConnection(cxnLst, conn4);
                            }
                            if (node1.parent != null) {
                                DiagramNode node4 = addPresPoint(node3, node1.parent, root.next, ptLst, cxnLst, i++, "sibTrans");
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presOf";
                                conn4.jalsaLioTypeId = context.colorsDefId;
                                conn4.srcId = node4.text;
                                conn4.destId = node4.modelId;
                                conn4.srcOrd = i;
                                addConnection(cxnLst, conn4);
                            }
                        }
                        break;
                    }
                case 41:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            DiagramNode node3 = newPoint();
                            node3.type = "pres";
                            node3.text = node1.modelId;
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node3.modelId);
                            pt11.addAttribute("type", node3.type);
                            node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node3.prSet.addAttribute("presAssocID", node3.text);
                            node3.prSet.addAttribute("presName", "composite");
                            node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node3.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            if (node1.previous != null && node1.previous.length > 0) {
                                DiagramNode node4 = node1.previous[0];
                                Element pt16 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt16.addAttribute("modelId", node4.modelId);
                                pt16.addAttribute("type", node4.type);
                                node4.prSet = pt16.addElement(new QName("prSet", context.dgmNamespace));
                                node4.prSet.addAttribute("presName", "imagSh");
                                node4.spPr = pt16.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.jalsaLioTypeId = context.colorsDefId;
                                conn3.srcId = node3.modelId;
                                conn3.destId = node4.modelId;
                                conn3.srcOrd = 0;
                                addConnection(cxnLst, conn3);
                            }
                            if (node1.next != null) {
                                node1.next.prSet.addAttribute("presName", "txNode");
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.jalsaLioTypeId = context.colorsDefId;
                                conn3.srcId = node3.modelId;
                                conn3.destId = node1.next.modelId;
                                conn3.srcOrd = 1;
                                addConnection(cxnLst, conn3);
                            }
                            if (node1.parent != null) {
                                addPresPoint(node3, node1.parent, root.next, ptLst, cxnLst, i++, "sibTrans");
                            }
                        }
                        break;
                    }
                case 42:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            DiagramNode node3 = newPoint();
                            node3.type = "pres";
                            node3.text = node1.modelId;
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node3.modelId);
                            pt11.addAttribute("type", node3.type);
                            node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node3.prSet.addAttribute("presAssocID", node3.text);
                            if (j % 2 != 0) {
                                node3.prSet.addAttribute("presName", "composite2");
                            } else {
                                node3.prSet.addAttribute("presName", "composite1");
                            }
                            node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node3.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            if (node1.items != null && node1.items.size() > 0) {
                                DiagramNode node4 = (DiagramNode) node1.items.get(0);
                                if (j % 2 != 0) {
                                    node4.next.prSet.addAttribute("presName", "childNode2");
                                } else {
                                    node4.next.prSet.addAttribute("presName", "childNode1");
                                }
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.jalsaLioTypeId = context.colorsDefId;
                                conn3.srcId = node3.modelId;
                                conn3.destId = node4.next.modelId;
                                conn3.srcOrd = 0;
                                addConnection(cxnLst, conn3);
                            }
                            if (j % 2 != 0) {
                                node1.next.prSet.addAttribute("presName", "parentNode2");
                            } else {
                                node1.next.prSet.addAttribute("presName", "parentNode1");
                            }
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.jalsaLioTypeId = context.colorsDefId;
                            conn3.srcId = node3.modelId;
                            conn3.destId = node1.next.modelId;
                            conn3.srcOrd = 1;
                            addConnection(cxnLst, conn3);
                            if (node1.parent != null) {
                                if (j % 2 != 0) {
                                    addPresPoint(node3, node1.parent, root.next, ptLst, cxnLst, i++, "Name18");
                                } else {
                                    addPresPoint(node3, node1.parent, root.next, ptLst, cxnLst, i++, "Name9");
                                }
                            }
                        }
                        break;
                    }
                case 43:
                    {
                        if (root.previous != null && root.previous.length == 1) {
                            DiagramNode node1 = root.previous[0];
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node1.modelId);
                            pt11.addAttribute("type", node1.type);
                            node1.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node1.prSet.addAttribute("presName", "arrow");
                            node1.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.modelId;
                            conn2.srcOrd = 0;
                            addConnection(cxnLst, conn2);
                        }
                        DiagramNode node1 = newPoint();
                        node1.type = "pres";
                        node1.text = root.modelId;
                        Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                        pt11.addAttribute("modelId", node1.modelId);
                        pt11.addAttribute("type", node1.type);
                        node1.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                        node1.prSet.addAttribute("presAssocID", node1.text);
                        node1.prSet.addAttribute("presName", "linearProcess");
                        node1.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                        DiagramConnection conn2 = newConnection();
                        conn2.type = "presParOf";
                        conn2.jalsaLioTypeId = context.colorsDefId;
                        conn2.srcId = root.next.modelId;
                        conn2.destId = node1.modelId;
                        conn2.srcOrd = 1;
                        addConnection(cxnLst, conn2);
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node3 = (DiagramNode) root.items.get(j);
                            node3.next.prSet.addAttribute("presName", "textNode");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.jalsaLioTypeId = context.colorsDefId;
                            conn3.srcId = node1.modelId;
                            conn3.destId = node3.next.modelId;
                            conn3.srcOrd = i++;
                            addConnection(cxnLst, conn3);
                        }
                        break;
                    }
                case 44:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            node1.next.prSet.addAttribute("presName", new StringBuilder("parentText").append(j + 1).toString());
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            if (node1.items != null && node1.items.size() > 0) {
                                DiagramNode node3 = (DiagramNode) node1.items.get(0);
                                node3.next.prSet.addAttribute("presName",
                                        new StringBuilder("childText").append(j + 1).toString());
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.jalsaLioTypeId = context.colorsDefId;
                                conn3.srcId = presNode.modelId;
                                conn3.destId = node3.next.modelId;
                                conn3.srcOrd = i++;
                                addConnection(cxnLst, conn3);
                            }
                        }
                        break;
                    }
                case 45:
                    {
                        int i = 0;
                        DiagramNode node1 = addPresNode(presNode, root, root.next, ptLst, cxnLst, 0, "linH", null);
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node3 = (DiagramNode) root.items.get(j);
                            DiagramNode node4 = addPresNode(presNode, root, node1, ptLst, cxnLst, i++, "linV", null);
                            node3.next.prSet.addAttribute("presName", "parTx");
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = node4.modelId;
                            conn2.destId = node3.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            if (node3.items != null && node3.items.size() > 0) {
                                DiagramNode node5 = (DiagramNode) node3.items.get(0);
                                node5.next.prSet.addAttribute("presName", "desTx");
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.jalsaLioTypeId = context.colorsDefId;
                                conn3.srcId = node4.modelId;
                                conn3.destId = node5.next.modelId;
                                conn3.srcOrd = i++;
                                addConnection(cxnLst, conn3);
                            }
                        }
                        if (root.previous == null || root.previous.length != 1) {
                            break;
                        }
                        DiagramNode node3 = root.previous[0];
                        Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                        pt11.addAttribute("modelId", node3.modelId);
                        pt11.addAttribute("type", node3.type);
                        node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                        node3.prSet.addAttribute("presName", "backgroundArrow");
                        node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                        DiagramConnection conn2 = newConnection();
                        conn2.type = "presParOf";
                        conn2.jalsaLioTypeId = context.colorsDefId;
                        conn2.srcId = node1.modelId;
                        conn2.destId = node3.modelId;
                        conn2.srcOrd = i++;
                        addConnection(cxnLst, conn2);
                        break;
                    }
                case 46:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            if (node1.items == null || node1.items.size() <= 0) {
                                DiagramNode node3 = newPoint();
                                node3.type = "pres";
                                node3.text = node1.modelId;
                                Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt11.addAttribute("modelId", node3.modelId);
                                pt11.addAttribute("type", node3.type);
                                node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                                node3.prSet.addAttribute("presAssocID", node3.text);
                                node3.prSet.addAttribute("presName", "childTextVisible");
                                node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn2 = newConnection();
                                conn2.type = "presParOf";
                                conn2.jalsaLioTypeId = context.colorsDefId;
                                conn2.srcId = root.next.modelId;
                                conn2.destId = node3.modelId;
                                conn2.srcOrd = i++;
                                addConnection(cxnLst, conn2);
                            } else {
                                DiagramNode node3 = (DiagramNode) node1.items.get(0);
                                node3.next.prSet.addAttribute("presName", "childTextVisible");
                                DiagramConnection conn2 = newConnection();
                                conn2.type = "presParOf";
                                conn2.jalsaLioTypeId = context.colorsDefId;
                                conn2.srcId = root.next.modelId;
                                conn2.destId = node3.next.modelId;
                                conn2.srcOrd = i++;
                                addConnection(cxnLst, conn2);
                            }
                            node1.next.prSet.addAttribute("presName", "parentText");
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                        }
                        break;
                    }
                case 47:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            if (node1.previous != null && node1.previous.length == 1) {
                                DiagramNode node3 = node1.previous[0];
                                Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt11.addAttribute("modelId", node3.modelId);
                                pt11.addAttribute("type", node3.type);
                                node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                                node3.prSet.addAttribute("presName", "parBigCircle");
                                node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn2 = newConnection();
                                conn2.type = "presParOf";
                                conn2.jalsaLioTypeId = context.colorsDefId;
                                conn2.srcId = root.next.modelId;
                                conn2.destId = node3.modelId;
                                conn2.srcOrd = i++;
                                addConnection(cxnLst, conn2);
                            }
                            node1.next.prSet.addAttribute("presName", "parTx");
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            if (node1.items != null && node1.items.size() > 0) {
                                int subSize = node1.items.size();
                                for (int k = 0; k < subSize; k++) {
                                    DiagramNode node3 = (DiagramNode) node1.items.get(k);
                                    if (node3.previous != null && node3.previous.length == 1) {
                                        DiagramNode node4 = node3.previous[0];
                                        Element pt12 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                        pt12.addAttribute("modelId", node4.modelId);
                                        pt12.addAttribute("type", node4.type);
                                        node4.prSet = pt12.addElement(new QName("prSet", context.dgmNamespace));
                                        node4.prSet.addAttribute("presName", "desCircle");
                                        node4.spPr = pt12.addElement(new QName("spPr", context.dgmNamespace));
                                        DiagramConnection conn3 = newConnection();
                                        conn3.type = "presParOf";
                                        conn3.jalsaLioTypeId = context.colorsDefId;
                                        conn3.srcId = root.next.modelId;
                                        conn3.destId = node4.modelId;
                                        conn3.srcOrd = i++;
                                        addConnection(cxnLst, conn3);
                                    }
                                    node3.next.prSet.addAttribute("presName", "chTx");
                                    DiagramConnection conn3 = newConnection();
                                    conn3.type = "presParOf";
                                    conn3.jalsaLioTypeId = context.colorsDefId;
                                    conn3.srcId = root.next.modelId;
                                    conn3.destId = node3.next.modelId;
                                    conn3.srcOrd = i++;
                                    addConnection(cxnLst, conn3);
                                    if (node3.items == null || node3.items.size() <= 0) {
                                        DiagramNode node4 = newPoint();
                                        node4.type = "pres";
                                        node4.text = node1.modelId;
                                        Element pt13 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                        pt13.addAttribute("modelId", node4.modelId);
                                        pt13.addAttribute("type", node4.type);
                                        node4.prSet = pt13.addElement(new QName("prSet", context.dgmNamespace));
                                        node4.prSet.addAttribute("presAssocID", node4.text);
                                        node4.prSet.addAttribute("presName", "desTx");
                                        node4.spPr = pt13.addElement(new QName("spPr", context.dgmNamespace));
                                        DiagramConnection conn4 = newConnection();
                                        conn4.type = "presParOf";
                                        conn4.jalsaLioTypeId = context.colorsDefId;
                                        conn4.srcId = root.next.modelId;
                                        conn4.destId = node4.modelId;
                                        conn4.srcOrd = i++;
                                        addConnection(cxnLst, conn4);
                                    } else {
                                        DiagramNode node4 = (DiagramNode) node3.items.get(0);
                                        node4.next.prSet.addAttribute("presName", "desTx");
                                        DiagramConnection conn4 = newConnection();
                                        conn4.type = "presParOf";
                                        conn4.jalsaLioTypeId = context.colorsDefId;
                                        conn4.srcId = root.next.modelId;
                                        conn4.destId = node4.next.modelId;
                                        conn4.srcOrd = i++;
                                        addConnection(cxnLst, conn4);
                                    }
                                }
                            }
                        }
                        break;
                    }
                case 48:
                    {
                        int i = 0;
                        if (root.previous != null && root.previous.length == 1) {
                            DiagramNode node1 = root.previous[0];
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node1.modelId);
                            pt11.addAttribute("type", node1.type);
                            node1.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node1.prSet.addAttribute("presName", "arrow");
                            node1.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                        }
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            if (j % 2 != 0) {
                                node1.next.prSet.addAttribute("presName", "textB");
                            } else {
                                node1.next.prSet.addAttribute("presName", "textA");
                            }
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            if (node1.previous != null && node1.previous.length == 1) {
                                DiagramNode node3 = node1.previous[0];
                                Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt11.addAttribute("modelId", node3.modelId);
                                pt11.addAttribute("type", node3.type);
                                node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                                if (j % 2 != 0) {
                                    node3.prSet.addAttribute("presName", "circleB");
                                } else {
                                    node3.prSet.addAttribute("presName", "circleA");
                                }
                                node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.jalsaLioTypeId = context.colorsDefId;
                                conn3.srcId = root.next.modelId;
                                conn3.destId = node3.modelId;
                                conn3.srcOrd = i++;
                                addConnection(cxnLst, conn3);
                            }
                        }
                        break;
                    }
                case 49:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            if (node1.items != null && node1.items.size() > 0) {
                                i = 1;
                                break;
                            }
                        }
                        int j = 0;
                        int subSize = root.items.size();
                        for (int k = 0; k < subSize; k++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(k);
                            DiagramNode node3 = null;
                            if (i != 0) {
                                node3 = newPoint();
                                node3.type = "pres";
                                node3.text = node1.modelId;
                                Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt11.addAttribute("modelId", node3.modelId);
                                pt11.addAttribute("type", node3.type);
                                node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                                node3.prSet.addAttribute("presAssocID", node3.text);
                                node3.prSet.addAttribute("presName", "composite");
                                node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn2 = newConnection();
                                conn2.type = "presParOf";
                                conn2.jalsaLioTypeId = context.colorsDefId;
                                conn2.srcId = root.next.modelId;
                                conn2.destId = node3.modelId;
                                conn2.srcOrd = j++;
                                addConnection(cxnLst, conn2);
                            }
                            int m = 0;
                            if (i == 0) {
                                node1.next.prSet.addAttribute("presName", "parTxOnly");
                            } else {
                                node1.next.prSet.addAttribute("presName", "parTx");
                            }
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            if (i == 0) {
                                conn2.srcId = root.next.modelId;
                                conn2.destId = node1.next.modelId;
                                conn2.srcOrd = j++;
                            } else {
                                conn2.srcId = node3.modelId;
                                conn2.destId = node1.next.modelId;
                                conn2.srcOrd = m++;
                            }
                            addConnection(cxnLst, conn2);
                            if (node1.items == null || node1.items.size() <= 0) {
                                if (i != 0) {
                                    DiagramNode node4 = newPoint();
                                    node4.type = "pres";
                                    node4.text = node1.modelId;
                                    Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                    pt11.addAttribute("modelId", node4.modelId);
                                    pt11.addAttribute("type", node4.type);
                                    node4.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                                    node4.prSet.addAttribute("presAssocID", node4.text);
                                    node4.prSet.addAttribute("presName", "desTx");
                                    node4.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                                    DiagramConnection conn3 = newConnection();
                                    conn3.type = "presParOf";
                                    conn3.jalsaLioTypeId = context.colorsDefId;
                                    conn3.srcId = node3.modelId;
                                    conn3.destId = node4.modelId;
                                    conn3.srcOrd = m++;
                                    addConnection(cxnLst, conn3);
                                }
                            } else {
                                DiagramNode node4 = (DiagramNode) node1.items.get(0);
                                node4.next.prSet.addAttribute("presName", "desTx");
                                node4.next.text = node1.modelId;
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.jalsaLioTypeId = context.colorsDefId;
                                conn3.srcId = node3.modelId;
                                conn3.destId = node4.next.modelId;
                                conn3.srcOrd = m++;
                                addConnection(cxnLst, conn3);
                            }
                        }
                        break;
                    }
                case 50:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            if (node1.items != null && node1.items.size() > 0) {
                                i = 1;
                                break;
                            }
                        }
                        int j = 0;
                        int subSize = root.items.size();
                        for (int k = 0; k < subSize; k++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(k);
                            if (i == 0) {
                                node1.next.prSet.addAttribute("presName", "parTxOnly");
                            } else {
                                node1.next.prSet.addAttribute("presName", "parAndChTx");
                            }
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = j++;
                            addConnection(cxnLst, conn2);
                        }
                        break;
                    }
                case 51:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            DiagramNode node3 = newPoint();
                            node3.type = "pres";
                            node3.text = node1.modelId;
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node3.modelId);
                            pt11.addAttribute("type", node3.type);
                            node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node3.prSet.addAttribute("presAssocID", node3.text);
                            node3.prSet.addAttribute("presName", "horFlow");
                            node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node3.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            int k = 0;
                            node1.next.prSet.addAttribute("presName", "bigChev");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.jalsaLioTypeId = context.colorsDefId;
                            conn3.srcId = node3.modelId;
                            conn3.destId = node1.next.modelId;
                            conn3.srcOrd = k++;
                            addConnection(cxnLst, conn3);
                            if (node1.items != null && node1.items.size() > 0) {
                                int subSize = node1.items.size();
                                for (int m = 0; m < subSize; m++) {
                                    DiagramNode node4 = (DiagramNode) node1.items.get(m);
                                    node4.next.prSet.addAttribute("presName", "node");
                                    node4.next.text = node1.modelId;
                                    DiagramConnection conn4 = newConnection();
                                    conn4.type = "presParOf";
                                    conn4.jalsaLioTypeId = context.colorsDefId;
                                    conn4.srcId = node3.modelId;
                                    conn4.destId = node4.next.modelId;
                                    conn4.srcOrd = k++;
                                    addConnection(cxnLst, conn4);
                                }
                            }
                        }
                        break;
                    }
                case 52:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            node1.next.prSet.addAttribute("presName", new StringBuilder("parTx").append(j + 1).toString());
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            if (node1.items != null && node1.items.size() > 0) {
                                DiagramNode node3 = newPoint();
                                node3.type = "pres";
                                node3.text = node1.modelId;
                                Element pt12 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt12.addAttribute("modelId", node3.modelId);
                                pt12.addAttribute("type", node3.type);
                                node3.prSet = pt12.addElement(new QName("prSet", context.dgmNamespace));
                                node3.prSet.addAttribute("presAssocID", node3.text);
                                node3.prSet.addAttribute("presName", new StringBuilder("chLin").append(j + 1).toString());
                                node3.spPr = pt12.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.jalsaLioTypeId = context.colorsDefId;
                                conn3.srcId = root.next.modelId;
                                conn3.destId = node3.modelId;
                                conn3.srcOrd = i++;
                                addConnection(cxnLst, conn3);
                                int k = 0;
                                int subSize = node1.items.size();
                                for (int m = 0; m < subSize; m++) {
                                    DiagramNode node4 = (DiagramNode) node1.items.get(m);
                                    if (node4.previous == null || node4.previous.length != 1) {
                                        if (node4.previous != null && node4.previous.length == 3) {
                                            if (node4.parTrans != null) {
                                                addPresPoint(node3, node4.parTrans, node3, ptLst, cxnLst, k++,
                                                        new StringBuilder("Name").append(11 + j * 34).toString());
                                            }
                                            int n = 11 + j * 34;
                                            DiagramNode node5 = node4.previous[0];
                                            Element pt17 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                            pt17.addAttribute("modelId", node5.modelId);
                                            pt17.addAttribute("type", node5.type);
                                            node5.prSet = pt17.addElement(new QName("prSet", context.dgmNamespace));
                                            node5.prSet.addAttribute("presName",
                                                    new StringBuilder("Name").append(n + 20).toString());
                                            node5.prSet.setAttributeValue("presAssocID", node4.parTrans.modelId);
                                            node5.spPr = pt17.addElement(new QName("spPr", context.dgmNamespace));
                                            DiagramConnection conn4 = newConnection();
                                            conn4.type = "presParOf";
                                            conn4.jalsaLioTypeId = context.colorsDefId;
                                            conn4.srcId = node3.modelId;
                                            conn4.destId = node5.modelId;
                                            conn4.srcOrd = k++;
                                            addConnection(cxnLst, conn4);
                                            DiagramNode node6 = node4.previous[1];
                                            Element pt21 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                            pt21.addAttribute("modelId", node6.modelId);
                                            pt21.addAttribute("type", node6.type);
                                            node6.prSet = pt21.addElement(new QName("prSet", context.dgmNamespace));
                                            node6.prSet.addAttribute("presName",
                                                    new StringBuilder("preLine").append(j + 1).toString());
                                            node6.spPr = pt21.addElement(new QName("spPr", context.dgmNamespace));
                                            DiagramConnection conn5 = newConnection();
                                            conn5.type = "presParOf";
                                            conn5.jalsaLioTypeId = context.colorsDefId;
                                            conn5.srcId = node3.modelId;
                                            conn5.destId = node6.modelId;
                                            conn5.srcOrd = k++;
                                            addConnection(cxnLst, conn5);
                                            node4.next.prSet.addAttribute("presName",
                                                    new StringBuilder("desTx").append(j + 1).toString());
                                            DiagramConnection conn6 = newConnection();
                                            conn6.type = "presParOf";
                                            conn6.jalsaLioTypeId = context.colorsDefId;
                                            conn6.srcId = node3.modelId;
                                            conn6.destId = node4.next.modelId;
                                            conn6.srcOrd = k++;
                                            addConnection(cxnLst, conn6);
                                            DiagramNode node7 = node4.previous[2];
                                            Element pt26 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                            pt26.addAttribute("modelId", node7.modelId);
                                            pt26.addAttribute("type", node7.type);
                                            node7.prSet = pt26.addElement(new QName("prSet", context.dgmNamespace));
                                            node7.prSet.addAttribute("presName",
                                                    new StringBuilder("postLine").append(j + 1).toString());
                                            node7.spPr = pt26.addElement(new QName("spPr", context.dgmNamespace));
                                            DiagramConnection conn7 = newConnection();
                                            conn7.type = "presParOf";
                                            conn7.jalsaLioTypeId = context.colorsDefId;
                                            conn7.srcId = node3.modelId;
                                            conn7.destId = node7.modelId;
                                            conn7.srcOrd = k++;
                                            addConnection(cxnLst, conn7);
                                        }
                                    } else {
                                        if (node4.parTrans != null) {
                                            addPresPoint(node3, node4.parTrans, node3, ptLst, cxnLst, k++,
                                                    new StringBuilder("Name").append(11 + j * 34).toString());
                                        }
                                        DiagramNode node5 = node4.previous[0];
                                        Element pt17 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                        pt17.addAttribute("modelId", node5.modelId);
                                        pt17.addAttribute("type", node5.type);
                                        node5.prSet = pt17.addElement(new QName("prSet", context.dgmNamespace));
                                        node5.prSet.addAttribute("presName",
                                                new StringBuilder("preLine").append(j + 1).toString());
                                        node5.spPr = pt17.addElement(new QName("spPr", context.dgmNamespace));
                                        DiagramConnection conn4 = newConnection();
                                        conn4.type = "presParOf";
                                        conn4.jalsaLioTypeId = context.colorsDefId;
                                        conn4.srcId = node3.modelId;
                                        conn4.destId = node5.modelId;
                                        conn4.srcOrd = k++;
                                        addConnection(cxnLst, conn4);
                                        node4.next.prSet.addAttribute("presName", "desTx1");
                                        DiagramConnection conn5 = newConnection();
                                        conn5.type = "presParOf";
                                        conn5.jalsaLioTypeId = context.colorsDefId;
                                        conn5.srcId = node3.modelId;
                                        conn5.destId = node4.next.modelId;
                                        conn5.srcOrd = k++;
                                        addConnection(cxnLst, conn5);
                                    }
                                }
                            }
                        }
                        break;
                    }
                case 53:
                    {
                        int size = root.items.size();
                        DiagramNode node1 = (DiagramNode) root.items.get(0);
                        DiagramNode node3 = null;
                        DiagramNode node4 = null;
                        DiagramNode node5 = null;
                        DiagramNode node6 = null;
                        int i = 0;
                        if (size > 1) {
                            if (node1.previous != null && node1.previous.length == 2) {
                                DiagramNode node7 = node1.previous[0];
                                Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt11.addAttribute("modelId", node7.modelId);
                                pt11.addAttribute("type", node7.type);
                                node7.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                                node7.prSet.addAttribute("presName", "arc1");
                                node7.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn2 = newConnection();
                                conn2.type = "presParOf";
                                conn2.jalsaLioTypeId = context.colorsDefId;
                                conn2.srcId = root.next.modelId;
                                conn2.destId = node7.modelId;
                                conn2.srcOrd = i++;
                                addConnection(cxnLst, conn2);
                                DiagramNode node8 = node1.previous[1];
                                Element pt15 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt15.addAttribute("modelId", node8.modelId);
                                pt15.addAttribute("type", node8.type);
                                node8.prSet = pt15.addElement(new QName("prSet", context.dgmNamespace));
                                node8.prSet.addAttribute("presName", "arc3");
                                node8.spPr = pt15.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.jalsaLioTypeId = context.colorsDefId;
                                conn3.srcId = root.next.modelId;
                                conn3.destId = node8.modelId;
                                conn3.srcOrd = i++;
                                addConnection(cxnLst, conn3);
                            }
                            node3 = (DiagramNode) root.items.get(1);
                            node3.next.prSet.addAttribute("presName", "parentText2");
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = presNode.modelId;
                            conn2.destId = node3.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            if (size > 2) {
                                if (node3.previous != null && node3.previous.length == 2) {
                                    DiagramNode node7 = node3.previous[0];
                                    Element pt12 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                    pt12.addAttribute("modelId", node7.modelId);
                                    pt12.addAttribute("type", node7.type);
                                    node7.prSet = pt12.addElement(new QName("prSet", context.dgmNamespace));
                                    node7.prSet.addAttribute("presName", "arc2");
                                    node7.spPr = pt12.addElement(new QName("spPr", context.dgmNamespace));
                                    DiagramConnection conn3 = newConnection();
                                    conn3.type = "presParOf";
                                    conn3.jalsaLioTypeId = context.colorsDefId;
                                    conn3.srcId = root.next.modelId;
                                    conn3.destId = node7.modelId;
                                    conn3.srcOrd = i++;
                                    addConnection(cxnLst, conn3);
                                    DiagramNode node8 = node3.previous[1];
                                    Element pt16 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                    pt16.addAttribute("modelId", node8.modelId);
                                    pt16.addAttribute("type", node8.type);
                                    node8.prSet = pt16.addElement(new QName("prSet", context.dgmNamespace));
                                    node8.prSet.addAttribute("presName", "arc4");
                                    node8.spPr = pt16.addElement(new QName("spPr", context.dgmNamespace));
                                    DiagramConnection conn4 = newConnection();
                                    conn4.type = "presParOf";
                                    conn4.jalsaLioTypeId = context.colorsDefId;
                                    conn4.srcId = root.next.modelId;
                                    conn4.destId = node8.modelId;
                                    conn4.srcOrd = i++;
                                    addConnection(cxnLst, conn4);
                                }
                                node4 = (DiagramNode) root.items.get(2);
                                node4.next.prSet.addAttribute("presName", "parentText3");
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.jalsaLioTypeId = context.colorsDefId;
                                conn3.srcId = presNode.modelId;
                                conn3.destId = node4.next.modelId;
                                conn3.srcOrd = i++;
                                addConnection(cxnLst, conn3);
                            }
                            if (node3.items != null && node3.items.size() > 0) {
                                node6 = newPoint();
                                node6.type = "pres";
                                node6.text = root.modelId;
                                Element pt12 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt12.addAttribute("modelId", node6.modelId);
                                pt12.addAttribute("type", node6.type);
                                node6.prSet = pt12.addElement(new QName("prSet", context.dgmNamespace));
                                node6.prSet.addAttribute("presAssocID", presNode.text);
                                node6.prSet.addAttribute("presName", "middleComposite");
                                node6.spPr = pt12.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.jalsaLioTypeId = context.colorsDefId;
                                conn3.srcId = root.next.modelId;
                                conn3.destId = node6.modelId;
                                conn3.srcOrd = i++;
                                addConnection(cxnLst, conn3);
                            }
                        }
                        if (node1.items != null && node1.items.size() > 0) {
                            node5 = newPoint();
                            node5.type = "pres";
                            node5.text = root.modelId;
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node5.modelId);
                            pt11.addAttribute("type", node5.type);
                            node5.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node5.prSet.addAttribute("presAssocID", presNode.text);
                            node5.prSet.addAttribute("presName", "leftComposite");
                            node5.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node5.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                        }
                        if (size > 2 && node4 != null && node4.items != null && node4.items.size() == 1) {
                            DiagramNode node7 = (DiagramNode) node4.items.get(0);
                            node7.next.prSet.addAttribute("presName", "rightChild");
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = presNode.modelId;
                            conn2.destId = node7.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                        }
                        node1.next.prSet.addAttribute("presName", "parentText1");
                        DiagramConnection conn2 = newConnection();
                        conn2.type = "presParOf";
                        conn2.jalsaLioTypeId = context.colorsDefId;
                        conn2.srcId = presNode.modelId;
                        conn2.destId = node1.next.modelId;
                        conn2.srcOrd = i++;
                        addConnection(cxnLst, conn2);
                        if (node6 != null) {
                            int j = 0;
                            int subSize = node3.items.size();
                            for (int k = 0; k < subSize; k++) {
                                DiagramNode node7 = (DiagramNode) node3.items.get(k);
                                node7.next.prSet.addAttribute("presName", new StringBuilder("circ").append(k + 1).toString());
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.jalsaLioTypeId = context.colorsDefId;
                                conn3.srcId = node6.modelId;
                                conn3.destId = node7.next.modelId;
                                conn3.srcOrd = j++;
                                addConnection(cxnLst, conn3);
                            }
                        }
                        if (node5 == null) {
                            break;
                        }
                        int j = 0;
                        int subSize = node1.items.size();
                        for (int k = 0; k < subSize; k++) {
                            DiagramNode node7 = (DiagramNode) node1.items.get(k);
                            node7.next.prSet.addAttribute("presName", new StringBuilder("childText1_").append(k + 1).toString());
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.jalsaLioTypeId = context.colorsDefId;
                            conn3.srcId = node5.modelId;
                            conn3.destId = node7.next.modelId;
                            conn3.srcOrd = j++;
                            addConnection(cxnLst, conn3);
                            if (k != 0 || node7.previous == null || node7.previous.length != 2) {
                                if (k == 1 && node7.previous != null && node7.previous.length == 1) {
                                    DiagramNode node8 = node7.previous[0];
                                    Element pt13 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                    pt13.addAttribute("modelId", node8.modelId);
                                    pt13.addAttribute("type", node8.type);
                                    node8.prSet = pt13.addElement(new QName("prSet", context.dgmNamespace));
                                    node8.prSet.addAttribute("presName", "ellipse3");
                                    node8.spPr = pt13.addElement(new QName("spPr", context.dgmNamespace));
                                    DiagramConnection conn4 = newConnection();
                                    conn4.type = "presParOf";
                                    conn4.jalsaLioTypeId = context.colorsDefId;
                                    conn4.srcId = node5.modelId;
                                    conn4.destId = node8.modelId;
                                    conn4.srcOrd = j++;
                                    addConnection(cxnLst, conn4);
                                }
                            } else {
                                DiagramNode node8 = node7.previous[0];
                                Element pt13 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt13.addAttribute("modelId", node8.modelId);
                                pt13.addAttribute("type", node8.type);
                                node8.prSet = pt13.addElement(new QName("prSet", context.dgmNamespace));
                                node8.prSet.addAttribute("presName", "ellipse1");
                                node8.spPr = pt13.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.jalsaLioTypeId = context.colorsDefId;
                                conn4.srcId = node5.modelId;
                                conn4.destId = node8.modelId;
                                conn4.srcOrd = j++;
                                addConnection(cxnLst, conn4);
                                DiagramNode node9 = node7.previous[1];
                                Element pt17 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt17.addAttribute("modelId", node9.modelId);
                                pt17.addAttribute("type", node9.type);
                                node9.prSet = pt17.addElement(new QName("prSet", context.dgmNamespace));
                                node9.prSet.addAttribute("presName", "ellipse2");
                                node9.spPr = pt17.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn5 = newConnection();
                                conn5.type = "presParOf";
                                conn5.jalsaLioTypeId = context.colorsDefId;
                                conn5.srcId = node5.modelId;
                                conn5.destId = node9.modelId;
                                conn5.srcOrd = j++;
                                addConnection(cxnLst, conn5);
                            }
                        }
                        break;
                    }
                case 54:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            if (j != 0) {
                                if (j != size - 1) {
                                    node1.next.prSet.addAttribute("presName", "parTxMid");
                                } else {
                                    node1.next.prSet.addAttribute("presName", "circleTx");
                                }
                            } else {
                                node1.next.prSet.addAttribute("presName", "parTx1");
                            }
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            if (j != 0) {
                                if (node1.previous != null && node1.previous.length == 1) {
                                    DiagramNode node3 = node1.previous[0];
                                    Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                    pt11.addAttribute("modelId", node3.modelId);
                                    pt11.addAttribute("type", node3.type);
                                    node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                                    if (size != 2) {
                                        node3.prSet.addAttribute("presName", "chevron1");
                                    } else {
                                        node3.prSet.addAttribute("presName", "chevron2");
                                    }
                                    node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                                    DiagramConnection conn3 = newConnection();
                                    conn3.type = "presParOf";
                                    conn3.jalsaLioTypeId = context.colorsDefId;
                                    conn3.srcId = root.next.modelId;
                                    conn3.destId = node3.modelId;
                                    conn3.srcOrd = i++;
                                    addConnection(cxnLst, conn3);
                                }
                                if (node1.items != null && node1.items.size() == 1) {
                                    DiagramNode node3 = (DiagramNode) node1.items.get(0);
                                    if (j != size - 1) {
                                        node3.next.prSet.addAttribute("presName", "desTxMid");
                                    } else {
                                        node3.next.prSet.addAttribute("presName", "desTxN");
                                    }
                                    DiagramConnection conn3 = newConnection();
                                    conn3.type = "presParOf";
                                    conn3.jalsaLioTypeId = context.colorsDefId;
                                    conn3.srcId = root.next.modelId;
                                    conn3.destId = node3.next.modelId;
                                    conn3.srcOrd = i++;
                                    addConnection(cxnLst, conn3);
                                }
                            } else {
                                if (node1.items != null && node1.items.size() == 1) {
                                    DiagramNode node3 = (DiagramNode) node1.items.get(0);
                                    node3.next.prSet.addAttribute("presName", "desTx1");
                                    DiagramConnection conn3 = newConnection();
                                    conn3.type = "presParOf";
                                    conn3.jalsaLioTypeId = context.colorsDefId;
                                    conn3.srcId = root.next.modelId;
                                    conn3.destId = node3.next.modelId;
                                    conn3.srcOrd = i++;
                                    addConnection(cxnLst, conn3);
                                }
                                if (node1.previous != null && node1.previous.length == 18) {
                                    int length = node1.previous.length;
                                    for (int k = 0; k < length; k++) {
                                        DiagramNode node3 = node1.previous[k];
                                        Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                        pt11.addAttribute("modelId", node3.modelId);
                                        pt11.addAttribute("type", node3.type);
                                        node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                                        node3.prSet.addAttribute("presName", new StringBuilder("c").append(k + 1).toString());
                                        node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                                        DiagramConnection conn3 = newConnection();
                                        conn3.type = "presParOf";
                                        conn3.jalsaLioTypeId = context.colorsDefId;
                                        conn3.srcId = root.next.modelId;
                                        conn3.destId = node3.modelId;
                                        conn3.srcOrd = i++;
                                        addConnection(cxnLst, conn3);
                                    }
                                }
                                if (root.previous != null && root.previous.length == 1) {
                                    DiagramNode node3 = root.previous[0];
                                    Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                    pt11.addAttribute("modelId", node3.modelId);
                                    pt11.addAttribute("type", node3.type);
                                    node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                                    node3.prSet.addAttribute("presName", "chevron1");
                                    node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                                    DiagramConnection conn3 = newConnection();
                                    conn3.type = "presParOf";
                                    conn3.jalsaLioTypeId = context.colorsDefId;
                                    conn3.srcId = root.next.modelId;
                                    conn3.destId = node3.modelId;
                                    conn3.srcOrd = i++;
                                    addConnection(cxnLst, conn3);
                                }
                            }
                        }
                        break;
                    }
                case 55:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            node1.next.prSet.addAttribute("presName", "node");
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            if (node1.parent != null) {
                                addPresPoint(presNode, node1.parent, root.next, ptLst, cxnLst, i++, "sibTrans");
                            }
                        }
                        break;
                    }
                case 56:
                    {
                        int i = 0;
                        ArrayList transNodes = new ArrayList<>();
                        int size = root.items.size();
                        String countWord;
                        if (size != 1) {
                            if (size != 2) {
                                if (size != 3) {
                                    if (size != 4) {
                                        countWord = "Five";
                                    } else {
                                        countWord = "Four";
                                    }
                                } else {
                                    countWord = "Three";
                                }
                            } else {
                                countWord = "Two";
                            }
                        } else {
                            countWord = "One";
                        }
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            node1.next.prSet.addAttribute("presName",
                                    new StringBuilder(String.valueOf(countWord)).append("Nodes_").append(j + 1).toString());
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            if (node1.parent != null) {
                                transNodes.add(node1.parent);
                            }
                        }
                        if (transNodes == null || transNodes.size() <= 0) {
                            break;
                        }
                        int subSize = transNodes.size();
                        for (int j = 0; j < subSize; j++) {
                            addPresPoint(presNode, (DiagramNode) transNodes.get(j), root.next, ptLst, cxnLst, i++,
                                    new StringBuilder(String.valueOf(countWord)).append("Conn_").append(j + 1).append("-")
                                    .append(j + 2).toString());
                        }
                        break;
                    }
                case 57:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            DiagramNode node3 = addPresNode(presNode, node1, root.next, ptLst, cxnLst, i++, "vertFlow", null);
                            int k = 0;
                            node1.next.prSet.addAttribute("presName", "header");
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = node3.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = k++;
                            addConnection(cxnLst, conn2);
                            if (node1.items != null && node1.items.size() > 0) {
                                int subSize = node1.items.size();
                                for (int m = 0; m < subSize; m++) {
                                    DiagramNode node4 = (DiagramNode) node1.items.get(m);
                                    if (node4.parent != null || node4.parTrans != null) {
                                        if (m != 0) {
                                            addPresPoint(presNode, node4.parent, node3, ptLst, cxnLst, k++, "sibTrans");
                                        } else {
                                            addPresPoint(presNode, node4.parTrans, node3, ptLst, cxnLst, k++, "parTrans");
                                        }
                                    }
                                    node4.next.prSet.addAttribute("presName", "child");
                                    DiagramConnection conn3 = newConnection();
                                    conn3.type = "presParOf";
                                    conn3.jalsaLioTypeId = context.colorsDefId;
                                    conn3.srcId = node3.modelId;
                                    conn3.destId = node4.next.modelId;
                                    conn3.srcOrd = k++;
                                    addConnection(cxnLst, conn3);
                                }
                            }
                        }
                        break;
                    }
                case 58:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            if (node1.previous != null && node1.previous.length == 1) {
                                DiagramNode node3 = node1.previous[0];
                                Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt11.addAttribute("modelId", node3.modelId);
                                pt11.addAttribute("type", node3.type);
                                node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                                node3.prSet.addAttribute("presName", new StringBuilder("Accent").append(j + 1).toString());
                                node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn2 = newConnection();
                                conn2.type = "presParOf";
                                conn2.jalsaLioTypeId = context.colorsDefId;
                                conn2.srcId = root.next.modelId;
                                conn2.destId = node3.modelId;
                                conn2.srcOrd = i++;
                                addConnection(cxnLst, conn2);
                                addPresNode(presNode, node1, node3, ptLst, cxnLst, 0, "Accent", null);
                                if (node1.items != null) {
                                    DiagramNode node5 = (DiagramNode) node1.items.get(0);
                                    node5.next.prSet.addAttribute("presName",
                                            new StringBuilder("Child").append(j + 1).toString());
                                    DiagramConnection conn3 = newConnection();
                                    conn3.type = "presParOf";
                                    conn3.jalsaLioTypeId = context.colorsDefId;
                                    conn3.srcId = root.next.modelId;
                                    conn3.destId = node5.next.modelId;
                                    conn3.srcOrd = i++;
                                    addConnection(cxnLst, conn3);
                                }
                                node1.next.prSet.addAttribute("presName", new StringBuilder("Parent").append(j + 1).toString());
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.jalsaLioTypeId = context.colorsDefId;
                                conn3.srcId = root.next.modelId;
                                conn3.destId = node1.next.modelId;
                                conn3.srcOrd = i++;
                                addConnection(cxnLst, conn3);
                            }
                        }
                        break;
                    }
                case 59:
                case 60:
                case 61:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            node1.next.prSet.addAttribute("presName", "node");
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            if (node1.parent != null) {
                                addPresPoint(presNode, node1.parent, root.next, ptLst, cxnLst, i++, "sibTrans");
                            }
                        }
                        break;
                    }
                case 62:
                    {
                        int i = 0;
                        if (root.previous == null || root.previous.length <= 0) {
                            break;
                        }
                        int length = root.previous.length;
                        for (int j = 0; j < length - 7; j++) {
                            DiagramNode node1 = root.previous[j];
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node1.modelId);
                            pt11.addAttribute("type", node1.type);
                            node1.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node1.prSet.addAttribute("presName", new StringBuilder("dot").append(j + 1).toString());
                            node1.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                        }
                        int j = 0;
                        for (int k = length - 7; k < length; k++) {
                            DiagramNode node1 = root.previous[k];
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node1.modelId);
                            pt11.addAttribute("type", node1.type);
                            node1.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            int m = j++;
                            node1.prSet.addAttribute("presName", new StringBuilder("dotArrow").append(m + 1).toString());
                            node1.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                        }
                        int size = root.items.size();
                        for (int k = 0; k < size; k++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(k);
                            node1.next.prSet.addAttribute("presName", new StringBuilder("parTx").append(k + 1).toString());
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            if (node1.items != null) {
                                DiagramNode node3 = (DiagramNode) node1.items.get(0);
                                node3.next.prSet.addAttribute("presName", new StringBuilder("desTx").append(k + 1).toString());
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.jalsaLioTypeId = context.colorsDefId;
                                conn3.srcId = root.next.modelId;
                                conn3.destId = node3.next.modelId;
                                conn3.srcOrd = i++;
                                addConnection(cxnLst, conn3);
                            }
                            if (node1.parent != null) {
                                DiagramNode node3 = addPresNode(presNode, node1.parent, root.next, ptLst, cxnLst, i++,
                                        new StringBuilder("picture").append(k + 1).toString(), null);
                                DiagramNode node4 = addPresNode(presNode, node1.parent, node3, ptLst, cxnLst, 0, "imageRepeatNode", "fgImgPlace1");
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presOf";
                                conn3.jalsaLioTypeId = context.colorsDefId;
                                conn3.srcId = node1.parent.modelId;
                                conn3.destId = node4.modelId;
                                conn3.srcOrd = 0;
                                addConnection(cxnLst, conn3);
                            }
                        }
                        break;
                    }
                case 63:
                    {
                        int i = 0;
                        if (root.previous != null && root.previous.length > 0) {
                            DiagramNode node1 = root.previous[0];
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node1.modelId);
                            pt11.addAttribute("type", node1.type);
                            node1.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node1.prSet.addAttribute("presName", "arrow");
                            node1.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                        }
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            String letter;
                            if (j != 0) {
                                if (j != 1) {
                                    if (j != 2) {
                                        if (j != 3) {
                                            letter = "e";
                                        } else {
                                            letter = "d";
                                        }
                                    } else {
                                        letter = "c";
                                    }
                                } else {
                                    letter = "b";
                                }
                            } else {
                                letter = "a";
                            }
                            if (node1.previous != null && node1.previous.length == 1) {
                                DiagramNode node3 = node1.previous[0];
                                Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt11.addAttribute("modelId", node3.modelId);
                                pt11.addAttribute("type", node3.type);
                                node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                                if (size != 1) {
                                    node3.prSet.addAttribute("presName",
                                            new StringBuilder("bullet").append(size).append(letter).toString());
                                } else {
                                    node3.prSet.addAttribute("presName", new StringBuilder("bullet").append(size).toString());
                                }
                                node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn2 = newConnection();
                                conn2.type = "presParOf";
                                conn2.jalsaLioTypeId = context.colorsDefId;
                                conn2.srcId = root.next.modelId;
                                conn2.destId = node3.modelId;
                                conn2.srcOrd = i++;
                                addConnection(cxnLst, conn2);
                            }
                            if (size != 1) {
                                node1.next.prSet.addAttribute("presName",
                                        new StringBuilder("textBox").append(size).append(letter).toString());
                            } else {
                                node1.next.prSet.addAttribute("presName", new StringBuilder("textBox").append(size).toString());
                            }
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                        }
                        break;
                    }
                case 64:
                    {
                        int i = 0;
                        if (root.previous != null && root.previous.length > 0) {
                            DiagramNode node1 = root.previous[0];
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node1.modelId);
                            pt11.addAttribute("type", node1.type);
                            node1.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node1.prSet.addAttribute("presName", "arrowNode");
                            node1.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                        }
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            node1.next.prSet.addAttribute("presName", new StringBuilder("txNode").append(j + 1).toString());
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            if (node1.previous != null && node1.previous.length == 1) {
                                DiagramNode node3 = node1.previous[0];
                                Element pt12 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt12.addAttribute("modelId", node3.modelId);
                                pt12.addAttribute("type", node3.type);
                                node3.prSet = pt12.addElement(new QName("prSet", context.dgmNamespace));
                                node3.prSet.addAttribute("presName", "dotRepeatNode");
                                node3.spPr = pt12.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.jalsaLioTypeId = context.colorsDefId;
                                conn3.srcId = root.next.modelId;
                                conn3.destId = node3.modelId;
                                conn3.srcOrd = i++;
                                addConnection(cxnLst, conn3);
                            }
                        }
                        break;
                    }
                case 65:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            if (j == 0 || size == 1) {
                                node1.next.prSet.addAttribute("presName", "firstNode");
                            } else if (j != size - 1) {
                                node1.next.prSet.addAttribute("presName", "shape");
                            } else {
                                node1.next.prSet.addAttribute("presName", "lastNode");
                            }
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            if (node1.parent != null) {
                                addPresPoint(presNode, node1.parent, root.next, ptLst, cxnLst, i++, "sibTrans");
                            }
                        }
                        break;
                    }
                case 66:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            node1.next.prSet.addAttribute("presName", "node");
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            if (node1.parent != null) {
                                DiagramNode node3 = addPresNode(presNode, node1.parent, root.next, ptLst, cxnLst, i++, "sibTrans", null);
                                if (context.objectsByKey.get(node1.parent.modelId) != null) {
                                    if (posHashMap == null) {
                                        posHashMap = new HashMap<>();
                                    }
                                    if (node3.type == "pres") {
                                        posHashMap.put(((ISolidObject) context.objectsByKey.get(node1.parent.modelId)).getColumnNumber(), node3.modelId);
                                    }
                                }
                            }
                        }
                        break;
                    }
                case 67:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            if (j != size - 1) {
                                node1.next.prSet.addAttribute("presName", "node");
                            } else {
                                node1.next.prSet.addAttribute("presName", "lastNode");
                            }
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            if (node1.parent != null) {
                                if (j != size - 2) {
                                    addPresPoint(presNode, node1.parent, root.next, ptLst, cxnLst, i++, "sibTrans");
                                } else {
                                    addPresPoint(presNode, node1.parent, root.next, ptLst, cxnLst, i++, "sibTransLast");
                                }
                            }
                        }
                        break;
                    }
                case 68:
                    {
                        int i = 0;
                        if (root.previous == null || root.previous.length != 3) {
                            break;
                        }
                        DiagramNode node1 = root.previous[0];
                        Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                        pt11.addAttribute("modelId", node1.modelId);
                        pt11.addAttribute("type", node1.type);
                        node1.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                        node1.prSet.addAttribute("presName", "ellipse");
                        node1.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                        node1.prSet.setAttributeValue("presAssocID", root.modelId);
                        DiagramConnection conn2 = newConnection();
                        conn2.type = "presParOf";
                        conn2.jalsaLioTypeId = context.colorsDefId;
                        conn2.srcId = root.next.modelId;
                        conn2.destId = node1.modelId;
                        conn2.srcOrd = i++;
                        addConnection(cxnLst, conn2);
                        DiagramNode node3 = root.previous[1];
                        Element pt15 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                        pt15.addAttribute("modelId", node3.modelId);
                        pt15.addAttribute("type", node3.type);
                        node3.prSet = pt15.addElement(new QName("prSet", context.dgmNamespace));
                        node3.prSet.addAttribute("presName", "arrow1");
                        node3.spPr = pt15.addElement(new QName("spPr", context.dgmNamespace));
                        node3.prSet.setAttributeValue("presAssocID", root.modelId);
                        DiagramConnection conn3 = newConnection();
                        conn3.type = "presParOf";
                        conn3.jalsaLioTypeId = context.colorsDefId;
                        conn3.srcId = root.next.modelId;
                        conn3.destId = node3.modelId;
                        conn3.srcOrd = i++;
                        addConnection(cxnLst, conn3);
                        int size = root.items.size();
                        for (int j = size - 1; j >= 0; j--) {
                            DiagramNode node4 = (DiagramNode) root.items.get(j);
                            if (j != size - 1) {
                                node4.next.prSet.addAttribute("presName", new StringBuilder("item").append(j + 1).toString());
                            } else {
                                node4.next.prSet.setAttributeValue("presAssocID", root.modelId);
                                node4.next.prSet.addAttribute("presName", "rectangle");
                            }
                            DiagramConnection conn4 = newConnection();
                            conn4.type = "presParOf";
                            conn4.jalsaLioTypeId = context.colorsDefId;
                            conn4.srcId = root.next.modelId;
                            conn4.destId = node4.next.modelId;
                            conn4.srcOrd = i++;
                            addConnection(cxnLst, conn4);
                        }
                        DiagramNode node4 = root.previous[2];
                        Element pt19 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                        pt19.addAttribute("modelId", node4.modelId);
                        pt19.addAttribute("type", node4.type);
                        node4.prSet = pt19.addElement(new QName("prSet", context.dgmNamespace));
                        node4.prSet.addAttribute("presName", "funnel");
                        node4.spPr = pt19.addElement(new QName("spPr", context.dgmNamespace));
                        node4.prSet.setAttributeValue("presAssocID", root.modelId);
                        DiagramConnection conn4 = newConnection();
                        conn4.type = "presParOf";
                        conn4.jalsaLioTypeId = context.colorsDefId;
                        conn4.srcId = root.next.modelId;
                        conn4.destId = node4.modelId;
                        conn4.srcOrd = i++;
                        addConnection(cxnLst, conn4);
                        break;
                    }
                case 69:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            node1.next.prSet.addAttribute("presName", new StringBuilder("gear").append(j + 1).toString());
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            if (node1.items != null) {
                                DiagramNode node3 = (DiagramNode) node1.items.get(0);
                                node3.next.prSet.addAttribute("presName",
                                        new StringBuilder("gear").append(j + 1).append("ch").toString());
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.jalsaLioTypeId = context.colorsDefId;
                                conn3.srcId = root.next.modelId;
                                conn3.destId = node3.next.modelId;
                                conn3.srcOrd = i++;
                                addConnection(cxnLst, conn3);
                            }
                        }
                        int subSize = root.items.size();
                        for (int j = 0; j < subSize; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            if (node1.parent != null) {
                                addPresPoint(presNode, node1.parent, root.next, ptLst, cxnLst, i++,
                                        new StringBuilder("connector").append(j + 1).toString());
                            }
                        }
                        break;
                    }
                case 70:
                    {
                        int i = 0;
                        if (root.previous != null && root.previous.length > 0) {
                            DiagramNode node1 = root.previous[0];
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node1.modelId);
                            pt11.addAttribute("type", node1.type);
                            node1.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node1.prSet.addAttribute("presName", "ribbon");
                            node1.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                        }
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            if (j != 0) {
                                node1.next.prSet.addAttribute("presName", "rightArrowText");
                            } else {
                                node1.next.prSet.addAttribute("presName", "leftArrowText");
                            }
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                        }
                        break;
                    }
                case 71:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            if (node1 != null && node1.previous != null && node1.previous.length == 1) {
                                DiagramNode node3 = node1.previous[0];
                                Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt11.addAttribute("modelId", node3.modelId);
                                pt11.addAttribute("type", node3.type);
                                node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                                if (j != 0) {
                                    node3.prSet.addAttribute("presName", "downArrow");
                                } else {
                                    node3.prSet.addAttribute("presName", "upArrow");
                                }
                                node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn2 = newConnection();
                                conn2.type = "presParOf";
                                conn2.jalsaLioTypeId = context.colorsDefId;
                                conn2.srcId = root.next.modelId;
                                conn2.destId = node3.modelId;
                                conn2.srcOrd = i++;
                                addConnection(cxnLst, conn2);
                            }
                            if (j != 0) {
                                node1.next.prSet.addAttribute("presName", "downArrowText");
                            } else {
                                node1.next.prSet.addAttribute("presName", "upArrowText");
                            }
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                        }
                        break;
                    }
                case 72:
                case 73:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            node1.next.prSet.addAttribute("presName", "arrow");
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                        }
                        break;
                    }
                case 74:
                case 75:
                case 76:
                case 77:
                case 79:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            node1.next.prSet.addAttribute("presName", "node");
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            if (node1.parent != null) {
                                addPresPoint(presNode, node1.parent, root.next, ptLst, cxnLst, i++, "sibTrans");
                            }
                        }
                        break;
                    }
                case 78:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            if (j != 0) {
                                node1.next.prSet.addAttribute("presName", "nodeFollowingNodes");
                                DiagramConnection conn2 = newConnection();
                                conn2.type = "presParOf";
                                conn2.jalsaLioTypeId = context.colorsDefId;
                                conn2.srcId = root.next.modelId;
                                conn2.destId = node1.next.modelId;
                                conn2.srcOrd = i++;
                                addConnection(cxnLst, conn2);
                            } else {
                                node1.next.prSet.addAttribute("presName", "nodeFirstNode");
                                DiagramConnection conn2 = newConnection();
                                conn2.type = "presParOf";
                                conn2.jalsaLioTypeId = context.colorsDefId;
                                conn2.srcId = root.next.modelId;
                                conn2.destId = node1.next.modelId;
                                conn2.srcOrd = i++;
                                addConnection(cxnLst, conn2);
                                if (size > 1 && node1.parent != null) {
                                    addPresPoint(presNode, node1.parent, root.next, ptLst, cxnLst, i++, "sibTransFirstNode");
                                }
                            }
                        }
                        break;
                    }
                case 80:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            node1.next.prSet.addAttribute("presName", new StringBuilder("wedge").append(j + 1).toString());
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                        }
                        int subSize = root.items.size();
                        for (int j = 0; j < subSize; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            if (node1.parent != null) {
                                addPresPoint(presNode, node1.parent, root.next, ptLst, cxnLst, i++,
                                        new StringBuilder("arrowWedge").append(j + 1).toString());
                            }
                        }
                        break;
                    }
                case 81:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            node1.next.prSet.addAttribute("presName", new StringBuilder("wedge").append(j + 1).toString());
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            addPresNode(presNode, root, root.next, ptLst, cxnLst, i++,
                                    new StringBuilder("wedge").append(j + 1).append("Tx").toString(), null);
                        }
                        break;
                    }
                case 82:
                    {
                        int i = 0;
                        if (root.items == null || root.items.size() != 1) {
                            break;
                        }
                        DiagramNode node1 = (DiagramNode) root.items.get(0);
                        node1.next.prSet.addAttribute("presName", "centerShape");
                        DiagramConnection conn2 = newConnection();
                        conn2.type = "presParOf";
                        conn2.jalsaLioTypeId = context.colorsDefId;
                        conn2.srcId = root.next.modelId;
                        conn2.destId = node1.next.modelId;
                        conn2.srcOrd = i++;
                        addConnection(cxnLst, conn2);
                        if (node1.items == null || node1.items.size() <= 0) {
                            break;
                        }
                        int size = node1.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node3 = (DiagramNode) node1.items.get(j);
                            if (size != 1) {
                                node3.next.prSet.addAttribute("presName", "node");
                            } else {
                                node3.next.prSet.addAttribute("presName", "oneNode");
                            }
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.jalsaLioTypeId = context.colorsDefId;
                            conn3.srcId = root.next.modelId;
                            conn3.destId = node3.next.modelId;
                            conn3.srcOrd = i++;
                            addConnection(cxnLst, conn3);
                            if (node3.parent != null) {
                                if (size != 1) {
                                    addPresPoint(presNode, node3.parent, root.next, ptLst, cxnLst, i++, "sibTrans");
                                } else {
                                    addPresPoint(presNode, node3.parent, root.next, ptLst, cxnLst, i++, "singleconn");
                                }
                            }
                        }
                        break;
                    }
                case 83:
                    {
                        int i = 0;
                        if (root.items == null || root.items.size() != 1) {
                            break;
                        }
                        DiagramNode node1 = (DiagramNode) root.items.get(0);
                        node1.next.prSet.addAttribute("presName", "centerShape");
                        DiagramConnection conn2 = newConnection();
                        conn2.type = "presParOf";
                        conn2.jalsaLioTypeId = context.colorsDefId;
                        conn2.srcId = root.next.modelId;
                        conn2.destId = node1.next.modelId;
                        conn2.srcOrd = i++;
                        addConnection(cxnLst, conn2);
                        if (node1.items == null || node1.items.size() <= 0) {
                            break;
                        }
                        int size = node1.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node3 = (DiagramNode) node1.items.get(j);
                            if (node3.parTrans != null) {
                                addPresPoint(presNode, node3.parTrans, root.next, ptLst, cxnLst, i++, "Name9");
                            }
                            node3.next.prSet.addAttribute("presName", "node");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.jalsaLioTypeId = context.colorsDefId;
                            conn3.srcId = root.next.modelId;
                            conn3.destId = node3.next.modelId;
                            conn3.srcOrd = i++;
                            addConnection(cxnLst, conn3);
                        }
                        break;
                    }
                case 84:
                    {
                        int i = 0;
                        if (root.items == null || root.items.size() != 1) {
                            break;
                        }
                        DiagramNode node1 = (DiagramNode) root.items.get(0);
                        node1.next.prSet.addAttribute("presName", "centerShape");
                        DiagramConnection conn2 = newConnection();
                        conn2.type = "presParOf";
                        conn2.jalsaLioTypeId = context.colorsDefId;
                        conn2.srcId = root.next.modelId;
                        conn2.destId = node1.next.modelId;
                        conn2.srcOrd = i++;
                        addConnection(cxnLst, conn2);
                        if (node1.items == null || node1.items.size() <= 0) {
                            break;
                        }
                        int size = node1.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node3 = (DiagramNode) node1.items.get(j);
                            if (node3.parTrans != null) {
                                addPresPoint(presNode, node3.parTrans, root.next, ptLst, cxnLst, i++, "parTrans");
                            }
                            node3.next.prSet.addAttribute("presName", "node");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.jalsaLioTypeId = context.colorsDefId;
                            conn3.srcId = root.next.modelId;
                            conn3.destId = node3.next.modelId;
                            conn3.srcOrd = i++;
                            addConnection(cxnLst, conn3);
                        }
                        break;
                    }
                case 85:
                    {
                        int i = 0;
                        if (root.items == null || root.items.size() != 1) {
                            break;
                        }
                        DiagramNode node1 = (DiagramNode) root.items.get(0);
                        node1.next.prSet.addAttribute("presName", "centerShape");
                        DiagramConnection conn2 = newConnection();
                        conn2.type = "presParOf";
                        conn2.jalsaLioTypeId = context.colorsDefId;
                        conn2.srcId = root.next.modelId;
                        conn2.destId = node1.next.modelId;
                        conn2.srcOrd = i++;
                        addConnection(cxnLst, conn2);
                        if (node1.items == null || node1.items.size() <= 0) {
                            break;
                        }
                        int size = node1.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node3 = (DiagramNode) node1.items.get(j);
                            node3.next.prSet.addAttribute("presName", "node");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.jalsaLioTypeId = context.colorsDefId;
                            conn3.srcId = root.next.modelId;
                            conn3.destId = node3.next.modelId;
                            conn3.srcOrd = i++;
                            addConnection(cxnLst, conn3);
                        }
                        break;
                    }
                case 86:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            if (node1.items != null && node1.items.size() > 0) {
                                DiagramNode node3 = (DiagramNode) node1.items.get(0);
                                node3.next.prSet.addAttribute("presName", new StringBuilder("child").append(j + 1).toString());
                                DiagramConnection conn2 = newConnection();
                                conn2.type = "presParOf";
                                conn2.jalsaLioTypeId = context.colorsDefId;
                                conn2.srcId = root.next.modelId;
                                conn2.destId = node3.next.modelId;
                                conn2.srcOrd = i++;
                                addConnection(cxnLst, conn2);
                            }
                        }
                        int subSize = root.items.size();
                        for (int j = 0; j < subSize; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            node1.next.prSet.addAttribute("presName", new StringBuilder("quadrant").append(j + 1).toString());
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                        }
                        if (root.previous == null || root.previous.length != 2) {
                            break;
                        }
                        DiagramNode node1 = root.previous[0];
                        Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                        pt11.addAttribute("modelId", node1.modelId);
                        pt11.addAttribute("type", node1.type);
                        node1.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                        node1.prSet.addAttribute("presName", "center1");
                        node1.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                        DiagramConnection conn2 = newConnection();
                        conn2.type = "presParOf";
                        conn2.jalsaLioTypeId = context.colorsDefId;
                        conn2.srcId = root.next.modelId;
                        conn2.destId = node1.modelId;
                        conn2.srcOrd = i++;
                        addConnection(cxnLst, conn2);
                        DiagramNode node3 = root.previous[1];
                        Element pt15 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                        pt15.addAttribute("modelId", node3.modelId);
                        pt15.addAttribute("type", node3.type);
                        node3.prSet = pt15.addElement(new QName("prSet", context.dgmNamespace));
                        node3.prSet.addAttribute("presName", "center2");
                        node3.spPr = pt15.addElement(new QName("spPr", context.dgmNamespace));
                        DiagramConnection conn3 = newConnection();
                        conn3.type = "presParOf";
                        conn3.jalsaLioTypeId = context.colorsDefId;
                        conn3.srcId = root.next.modelId;
                        conn3.destId = node3.modelId;
                        conn3.srcOrd = i++;
                        addConnection(cxnLst, conn3);
                        break;
                    }
                case 87:
                    {
                        int i = 0;
                        if (root.items == null || root.items.size() != 1) {
                            break;
                        }
                        DiagramNode node1 = (DiagramNode) root.items.get(0);
                        if (node1.items == null || node1.items.size() <= 0) {
                            break;
                        }
                        int j = 0;
                        int size = node1.items.size();
                        for (int k = 0; k < size; k++) {
                            DiagramNode node3 = (DiagramNode) node1.items.get(k);
                            if (node3.items != null && node3.items.size() > 0) {
                                j = 1;
                            }
                        }
                        if (j == 0) {
                            node1.next.prSet.addAttribute("presName", "singleCenter");
                        } else {
                            node1.next.prSet.addAttribute("presName", "textCenter");
                        }
                        DiagramConnection conn2 = newConnection();
                        conn2.type = "presParOf";
                        conn2.jalsaLioTypeId = context.colorsDefId;
                        conn2.srcId = root.next.modelId;
                        conn2.destId = node1.next.modelId;
                        conn2.srcOrd = i++;
                        addConnection(cxnLst, conn2);
                        if (node1.items == null || node1.items.size() <= 0) {
                            break;
                        }
                        int subSize = node1.items.size();
                        for (int k = 0; k < subSize; k++) {
                            DiagramNode node3 = (DiagramNode) node1.items.get(k);
                            DiagramNode node4 = addPresNode(presNode, node3, root.next, ptLst, cxnLst, i++,
                                    new StringBuilder("cycle_").append(k + 1).toString(), null);
                            int m = 0;
                            int n = 144;
                            if (node3.parTrans != null) {
                                switch (k) {
                                    case 0:
                                        n = 144;
                                        break;
                                    case 1:
                                        n = 221;
                                        break;
                                    case 2:
                                        n = 288;
                                        break;
                                    case 3:
                                        n = 345;
                                        break;
                                    case 4:
                                        n = 392;
                                        break;
                                    case 5:
                                        n = 429;
                                        break;
                                    default:
                                        break;
                                }
                                addPresPoint(presNode, node3.parTrans, root.next, ptLst, cxnLst, i++,
                                        new StringBuilder("Name").append(n).toString());
                            }
                            if (j == 0) {
                                node3.next.prSet.addAttribute("presName", "text0");
                            } else {
                                node3.next.prSet.addAttribute("presName",
                                        new StringBuilder("childCenter").append(k + 1).toString());
                            }
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.jalsaLioTypeId = context.colorsDefId;
                            conn3.srcId = node4.modelId;
                            conn3.destId = node3.next.modelId;
                            conn3.srcOrd = m++;
                            addConnection(cxnLst, conn3);
                            if (node3.items != null && node3.items.size() > 0) {
                                int subSize2 = node3.items.size();
                                for (int p = 0; p < subSize2; p++) {
                                    DiagramNode node5 = (DiagramNode) node3.items.get(p);
                                    if (node5.parTrans != null) {
                                        addPresPoint(presNode, node5.parTrans, node4, ptLst, cxnLst, m++,
                                                new StringBuilder("Name").append(n - 3).toString());
                                    }
                                    node5.next.prSet.addAttribute("presName",
                                            new StringBuilder("text").append(k + 1).toString());
                                    DiagramConnection conn4 = newConnection();
                                    conn4.type = "presParOf";
                                    conn4.jalsaLioTypeId = context.colorsDefId;
                                    conn4.srcId = node4.modelId;
                                    conn4.destId = node5.next.modelId;
                                    conn4.srcOrd = m++;
                                    addConnection(cxnLst, conn4);
                                }
                            }
                        }
                        break;
                    }
                case 88:
                    writeBendingProcess(presNode, root, ptLst, cxnLst, false);
                    break;
                case 89:
                    writeBendingProcess(presNode, root, ptLst, cxnLst, true);
                    break;
                case 90:
                    writePictureOrgChart(presNode, root, ptLst, cxnLst);
                    break;
                case 91:
                    writePictureCaptionList(presNode, root, ptLst, cxnLst, true);
                    break;
                case 92:
                    writePictureCaptionList(presNode, root, ptLst, cxnLst, false);
                    break;
                case 93:
                    writeSecondPictureList(presNode, root, ptLst, cxnLst);
                    break;
                case 94:
                    writeNumberedList(presNode, root, ptLst, cxnLst);
                    break;
                case 95:
                    writeVerticalChevronList(presNode, root, ptLst, cxnLst);
                    break;
                case 96:
                    writeFirstPictureList(presNode, root, ptLst, cxnLst);
                    break;
                case 97:
                    writeVerticalPictureAccentList(presNode, root, ptLst, cxnLst);
                    break;
                case 98:
                    {
                        int i = 0;
                        addPresNode(presNode, root, root.next, ptLst, cxnLst, i, "dummyMaxCanvas", null);
                        i++;
                        DiagramNode node3 = addPresNode(presNode, root, root.next, ptLst, cxnLst, i, "parentComposite", null);
                        if (root.items == null || root.items.size() != 2) {
                            break;
                        }
                        int j = 0;
                        DiagramNode node4 = (DiagramNode) root.items.get(0);
                        node4.next.prSet.addAttribute("presName", "parent1");
                        DiagramConnection conn2 = newConnection();
                        conn2.type = "presParOf";
                        conn2.jalsaLioTypeId = context.colorsDefId;
                        conn2.srcId = node3.modelId;
                        conn2.destId = node4.next.modelId;
                        conn2.srcOrd = j;
                        addConnection(cxnLst, conn2);
                        j++;
                        DiagramNode node5 = (DiagramNode) root.items.get(1);
                        node5.next.prSet.addAttribute("presName", "parent2");
                        DiagramConnection conn3 = newConnection();
                        conn3.type = "presParOf";
                        conn3.jalsaLioTypeId = context.colorsDefId;
                        conn3.srcId = node3.modelId;
                        conn3.destId = node5.next.modelId;
                        conn3.srcOrd = j;
                        addConnection(cxnLst, conn3);
                        j++;
                        DiagramNode node6 = addPresNode(presNode, root, root.next, ptLst, cxnLst, j, "childrenComposite", null);
                        int k = 0;
                        addPresNode(presNode, root, node6, ptLst, cxnLst, k, "dummyMaxCanvas_ChildArea", null);
                        k++;
                        addPresNode(presNode, root, node6, ptLst, cxnLst, k, "fulcrum", "alignAccFollowNode1");
                        k++;
                        int m = node4.items == null ? 0 : node4.items.size();
                        int n = node5.items == null ? 0 : node5.items.size();
                        addPresNode(presNode, root, node6, ptLst, cxnLst, k,
                                new StringBuilder("balance_").append(m).append(n).toString(), "alignAccFollowNode1");
                        k++;
                        for (int p = 0; p < m; p++) {
                            DiagramNode node10 = (DiagramNode) node4.items.get(p);
                            node10.next.prSet.addAttribute("presName",
                                    new StringBuilder("left_").append(m).append(n).append("_").append(p + 1)
                                    .toString());
                            node10.next.prSet.addAttribute("presStyleLbl", "node1");
                            DiagramConnection conn4 = newConnection();
                            conn4.type = "presParOf";
                            conn4.jalsaLioTypeId = context.colorsDefId;
                            conn4.srcId = node6.modelId;
                            conn4.destId = node10.next.modelId;
                            conn4.srcOrd = k;
                            addConnection(cxnLst, conn4);
                            k++;
                        }
                        for (int p = 0; p < n; p++) {
                            DiagramNode node10 = (DiagramNode) node5.items.get(p);
                            node10.next.prSet.addAttribute("presName",
                                    new StringBuilder("right_").append(m).append(n).append("_").append(p + 1)
                                    .toString());
                            node10.next.prSet.addAttribute("presStyleLbl", "node1");
                            DiagramConnection conn4 = newConnection();
                            conn4.type = "presParOf";
                            conn4.jalsaLioTypeId = context.colorsDefId;
                            conn4.srcId = node6.modelId;
                            conn4.destId = node10.next.modelId;
                            conn4.srcOrd = k;
                            addConnection(cxnLst, conn4);
                            k++;
                        }
                        break;
                    }
                case 99:
                    writeBasicCycle(presNode, root, ptLst, cxnLst);
                    break;
                case 100:
                    writeCirclePairList(presNode, root, ptLst, cxnLst);
                    break;
                case 101:
                    writeBentProcess(presNode, root, ptLst, cxnLst);
                    break;
                case 102:
                    {
                        int i = 0;
                        int size = root.items.size();
                        if (root.previous != null && root.previous.length == 4) {
                            DiagramNode node1 = root.previous[0];
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node1.modelId);
                            pt11.addAttribute("type", node1.type);
                            node1.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node1.prSet.addAttribute("presName", "Background");
                            node1.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                        }
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            node1.next.prSet.addAttribute("presName", new StringBuilder("ParentText").append(j + 1).toString());
                            node1.next.prSet.addAttribute("presStyleLbl", "revTx");
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                        }
                        if (root.previous == null || root.previous.length != 4) {
                            break;
                        }
                        DiagramNode node1 = root.previous[1];
                        Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                        pt11.addAttribute("modelId", node1.modelId);
                        pt11.addAttribute("type", node1.type);
                        node1.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                        node1.prSet.addAttribute("presName", "Plus");
                        node1.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                        DiagramConnection conn2 = newConnection();
                        conn2.type = "presParOf";
                        conn2.jalsaLioTypeId = context.colorsDefId;
                        conn2.srcId = root.next.modelId;
                        conn2.destId = node1.modelId;
                        conn2.srcOrd = i++;
                        addConnection(cxnLst, conn2);
                        DiagramNode node3 = root.previous[2];
                        Element pt15 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                        pt15.addAttribute("modelId", node3.modelId);
                        pt15.addAttribute("type", node3.type);
                        node3.prSet = pt15.addElement(new QName("prSet", context.dgmNamespace));
                        node3.prSet.addAttribute("presName", "Minus");
                        node3.spPr = pt15.addElement(new QName("spPr", context.dgmNamespace));
                        DiagramConnection conn3 = newConnection();
                        conn3.type = "presParOf";
                        conn3.jalsaLioTypeId = context.colorsDefId;
                        conn3.srcId = root.next.modelId;
                        conn3.destId = node3.modelId;
                        conn3.srcOrd = i++;
                        addConnection(cxnLst, conn3);
                        DiagramNode node4 = root.previous[3];
                        Element pt19 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                        pt19.addAttribute("modelId", node4.modelId);
                        pt19.addAttribute("type", node4.type);
                        node4.prSet = pt19.addElement(new QName("prSet", context.dgmNamespace));
                        node4.prSet.addAttribute("presName", "Divider");
                        node4.spPr = pt19.addElement(new QName("spPr", context.dgmNamespace));
                        DiagramConnection conn4 = newConnection();
                        conn4.type = "presParOf";
                        conn4.jalsaLioTypeId = context.colorsDefId;
                        conn4.srcId = root.next.modelId;
                        conn4.destId = node4.modelId;
                        conn4.srcOrd = i++;
                        addConnection(cxnLst, conn4);
                        break;
                    }
                case 103:
                    {
                        int i = 0;
                        DiagramNode node1 = (DiagramNode) root.items.get(0);
                        addPresNode(presNode, root, root.next, ptLst, cxnLst, i++, "LeftText", "revTx");
                        node1.next.prSet.addAttribute("presName", "LeftNode");
                        node1.next.prSet.addAttribute("presStyleLbl", "bgImgPlace1");
                        DiagramConnection conn2 = newConnection();
                        conn2.type = "presParOf";
                        conn2.jalsaLioTypeId = context.colorsDefId;
                        conn2.srcId = root.next.modelId;
                        conn2.destId = node1.next.modelId;
                        conn2.srcOrd = i++;
                        addConnection(cxnLst, conn2);
                        DiagramNode node4 = (DiagramNode) root.items.get(1);
                        addPresNode(presNode, root, root.next, ptLst, cxnLst, i++, "RightText", "revTx");
                        node4.next.prSet.addAttribute("presName", "RightNode");
                        node4.next.prSet.addAttribute("presStyleLbl", "bgImgPlace1");
                        DiagramConnection conn3 = newConnection();
                        conn3.type = "presParOf";
                        conn3.jalsaLioTypeId = context.colorsDefId;
                        conn3.srcId = root.next.modelId;
                        conn3.destId = node4.next.modelId;
                        conn3.srcOrd = i++;
                        addConnection(cxnLst, conn3);
                        addSinglePres(ptLst, cxnLst, i++, node1, root.next, "TopArrow");
                        if (node1.previous != null && node1.previous.length == 1) {
                            node1.previous[0].prSet.setAttributeValue("presAssocID", root.modelId);
                        }
                        addSinglePres(ptLst, cxnLst, i++, node4, root.next, "BottomArrow");
                        if (node4.previous == null || node4.previous.length != 1) {
                            break;
                        }
                        node4.previous[0].prSet.setAttributeValue("presAssocID", root.modelId);
                        break;
                    }
                case 104:
                    {
                        int i = 0;
                        addSinglePres(ptLst, cxnLst, i++, root, root.next, "divider");
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            if (node1 != null && node1.previous != null && node1.previous.length == 1) {
                                DiagramNode node3 = node1.previous[0];
                                Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt11.addAttribute("modelId", node3.modelId);
                                pt11.addAttribute("type", node3.type);
                                node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                                if (j != 0) {
                                    node3.prSet.addAttribute("presName", "upArrow");
                                } else {
                                    node3.prSet.addAttribute("presName", "downArrow");
                                }
                                node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn2 = newConnection();
                                conn2.type = "presParOf";
                                conn2.jalsaLioTypeId = context.colorsDefId;
                                conn2.srcId = root.next.modelId;
                                conn2.destId = node3.modelId;
                                conn2.srcOrd = i++;
                                addConnection(cxnLst, conn2);
                            }
                            if (j != 0) {
                                node1.next.prSet.addAttribute("presName", "upArrowText");
                            } else {
                                node1.next.prSet.addAttribute("presName", "downArrowText");
                            }
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                        }
                        break;
                    }
                case 105:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            node1.next.prSet.addAttribute("presName", new StringBuilder("triangle").append(j + 1).toString());
                            node1.next.prSet.addAttribute("presStyleLbl", "node1");
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                        }
                        break;
                    }
                case 106:
                    writeAlignedAccentList(presNode, root, ptLst, cxnLst);
                    break;
                case 107:
                    {
                        int i = 0;
                        if (root.items.size() < 1) {
                            break;
                        }
                        DiagramNode node1 = (DiagramNode) root.items.get(0);
                        node1.next.prSet.addAttribute("presName", "centerShape");
                        node1.next.prSet.addAttribute("presStyleLbl", "node0");
                        DiagramConnection conn2 = newConnection();
                        conn2.type = "presParOf";
                        conn2.jalsaLioTypeId = context.colorsDefId;
                        conn2.srcId = root.next.modelId;
                        conn2.destId = node1.next.modelId;
                        conn2.srcOrd = i++;
                        addConnection(cxnLst, conn2);
                        int size = node1.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node3 = (DiagramNode) node1.items.get(j);
                            if (node3.parTrans != null) {
                                DiagramNode node4 = addPresNode(presNode, node3.parTrans, node1.next, ptLst, cxnLst, i++, "parTrans", "bgSibTrans2D1");
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presOf";
                                conn3.jalsaLioTypeId = context.colorsDefId;
                                conn3.srcId = node3.parTrans.modelId;
                                conn3.destId = node4.modelId;
                                conn3.srcOrd = 0;
                                addConnection(cxnLst, conn3);
                            }
                            node3.next.prSet.addAttribute("presName", "node");
                            node3.next.prSet.addAttribute("presStyleLbl", "node1");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.jalsaLioTypeId = context.colorsDefId;
                            conn3.srcId = node1.next.modelId;
                            conn3.destId = node3.next.modelId;
                            conn3.srcOrd = i++;
                            addConnection(cxnLst, conn3);
                        }
                        break;
                    }
                case 108:
                    {
                        DiagramNode node1 = addPresNode(presNode, root, root.next, ptLst, cxnLst, 0, "cycle", null);
                        int i = 0;
                        DiagramNode node3 = addPresNode(presNode, root, node1, ptLst, cxnLst, i++, "axisShape", null);
                        addPresNode(presNode, root, node3, ptLst, cxnLst, 0, "connSite", "node1");
                        addSinglePres(ptLst, cxnLst, 1, root, node3, "visible");
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node5 = (DiagramNode) root.items.get(j);
                            addPresNode(presNode, node5.parTrans, node1, ptLst, cxnLst, i++, "Name25", null);
                            DiagramNode node7 = addPresNode(presNode, node5, node1, ptLst, cxnLst, i++, "node", null);
                            node5.next.prSet.addAttribute("presName", "parentNode");
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = node7.modelId;
                            conn2.destId = node5.next.modelId;
                            conn2.srcOrd = 0;
                            addConnection(cxnLst, conn2);
                            if (node5.items != null) {
                                int subSize = node5.items.size();
                                for (int k = 0; k < subSize; k++) {
                                    DiagramNode node8 = (DiagramNode) node5.items.get(k);
                                    if (k == 0) {
                                        node8.next.prSet.addAttribute("presName", "childNode");
                                        node8.next.prSet.addAttribute("presStyleLbl", "revTx");
                                        DiagramConnection conn3 = newConnection();
                                        conn3.type = "presParOf";
                                        conn3.jalsaLioTypeId = context.colorsDefId;
                                        conn3.srcId = node7.modelId;
                                        conn3.destId = node8.next.modelId;
                                        conn3.srcOrd = 1;
                                        addConnection(cxnLst, conn3);
                                    }
                                }
                            }
                        }
                        break;
                    }
                case 109:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            if (node1.previous != null && node1.previous.length == 3) {
                                DiagramNode node3 = node1.previous[0];
                                Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt11.addAttribute("modelId", node3.modelId);
                                pt11.addAttribute("type", node3.type);
                                node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                                node3.prSet.addAttribute("presName", new StringBuilder("circle").append(j + 1).toString());
                                node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn2 = newConnection();
                                conn2.type = "presParOf";
                                conn2.jalsaLioTypeId = context.colorsDefId;
                                conn2.srcId = root.next.modelId;
                                conn2.destId = node3.modelId;
                                conn2.srcOrd = i++;
                                addConnection(cxnLst, conn2);
                            }
                            node1.next.prSet.addAttribute("presName", new StringBuilder("text").append(j + 1).toString());
                            node1.next.prSet.addAttribute("presStyleLbl", "revTx");
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            if (node1.previous != null && node1.previous.length == 3) {
                                DiagramNode node3 = node1.previous[1];
                                Element pt13 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt13.addAttribute("modelId", node3.modelId);
                                pt13.addAttribute("type", node3.type);
                                node3.prSet = pt13.addElement(new QName("prSet", context.dgmNamespace));
                                node3.prSet.addAttribute("presName", new StringBuilder("line").append(j + 1).toString());
                                node3.spPr = pt13.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.jalsaLioTypeId = context.colorsDefId;
                                conn3.srcId = root.next.modelId;
                                conn3.destId = node3.modelId;
                                conn3.srcOrd = i++;
                                addConnection(cxnLst, conn3);
                                DiagramNode node4 = node1.previous[2];
                                Element pt17 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt17.addAttribute("modelId", node4.modelId);
                                pt17.addAttribute("type", node4.type);
                                node4.prSet = pt17.addElement(new QName("prSet", context.dgmNamespace));
                                node4.prSet.addAttribute("presName", new StringBuilder("d").append(j + 1).toString());
                                node4.spPr = pt17.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.jalsaLioTypeId = context.colorsDefId;
                                conn4.srcId = root.next.modelId;
                                conn4.destId = node4.modelId;
                                conn4.srcOrd = i++;
                                addConnection(cxnLst, conn4);
                            }
                        }
                        break;
                    }
                case 110:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            if (node1.previous == null || node1.previous.length != 1) {
                                node1.next.prSet.addAttribute("presName", new StringBuilder("circ").append(j + 1).toString());
                                DiagramConnection conn2 = newConnection();
                                conn2.type = "presParOf";
                                conn2.jalsaLioTypeId = context.colorsDefId;
                                conn2.srcId = root.next.modelId;
                                conn2.destId = node1.next.modelId;
                                conn2.srcOrd = i++;
                                addConnection(cxnLst, conn2);
                                addPresNode(presNode, node1, root.next, ptLst, cxnLst, i++,
                                        new StringBuilder("circ").append(j + 1).append("Tx").toString(), null);
                            } else {
                                addSinglePres(ptLst, cxnLst, i++, node1, root.next,
                                        new StringBuilder("circ").append(j + 1).toString());
                                node1.next.prSet.addAttribute("presName",
                                        new StringBuilder("circ").append(j + 1).append("Tx").toString());
                                DiagramConnection conn2 = newConnection();
                                conn2.type = "presParOf";
                                conn2.jalsaLioTypeId = context.colorsDefId;
                                conn2.srcId = root.next.modelId;
                                conn2.destId = node1.next.modelId;
                                conn2.srcOrd = i++;
                                addConnection(cxnLst, conn2);
                            }
                        }
                        break;
                    }
                case 111:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            node1.next.prSet.addAttribute("presName", "Name5");
                            node1.next.prSet.addAttribute("presStyleLbl", "vennNode1");
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            addPresNode(presNode, root, root.next, ptLst, cxnLst, i++, "space", "0");
                        }
                        break;
                    }
                case 112:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = addPresNode(presNode, root, root.next, ptLst, cxnLst, i++,
                                    new StringBuilder("comp").append(j + 1).toString(), null);
                            DiagramNode node3 = (DiagramNode) root.items.get(j);
                            node3.next.prSet.addAttribute("presName", new StringBuilder("circle").append(j + 1).toString());
                            node3.next.prSet.addAttribute("presStyleLbl", "node1");
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = node1.modelId;
                            conn2.destId = node3.next.modelId;
                            conn2.srcOrd = 0;
                            addConnection(cxnLst, conn2);
                            addPresNode(presNode, root, node1, ptLst, cxnLst, 1,
                                    new StringBuilder("c").append(j + 1).append("text").toString(), "node1");
                        }
                        break;
                    }
                case 113:
                    {
                        int i = 0;
                        addPresNode(presNode, root, root.next, ptLst, cxnLst, i++, "diamond", "bgShp");
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node3 = (DiagramNode) root.items.get(j);
                            node3.next.prSet.addAttribute("presName", new StringBuilder("quad").append(j + 1).toString());
                            node3.next.prSet.addAttribute("presStyleLbl", "node1");
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node3.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                        }
                        break;
                    }
                case 114:
                    writeTargetList(presNode, root, ptLst, cxnLst);
                    break;
                case 115:
                    {
                        int i = 0;
                        addSinglePres(ptLst, cxnLst, i++, root, root.next, "axisShape");
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            node1.next.prSet.addAttribute("presName", new StringBuilder("rect").append(j + 1).toString());
                            node1.next.prSet.addAttribute("presStyleLbl", "node1");
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                        }
                        break;
                    }
                case 116:
                case 117:
                    {
                        int i = 0;
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            int k = 0;
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            DiagramNode node3 = addPresNode(presNode, node1, root.next, ptLst, cxnLst, i++, "Name8", null);
                            if (node1.items != null) {
                                int subSize = node1.items.size();
                                for (int m = 0; m < subSize; m++) {
                                    DiagramNode node4 = (DiagramNode) node1.items.get(m);
                                    if (node4.next != null) {
                                        node4.next.prSet.addAttribute("presName", "acctBkgd");
                                        node4.next.prSet.addAttribute("presStyleLbl", "alignAcc1");
                                        DiagramConnection conn2 = newConnection();
                                        conn2.type = "presParOf";
                                        conn2.jalsaLioTypeId = context.colorsDefId;
                                        conn2.srcId = node3.modelId;
                                        conn2.destId = node4.next.modelId;
                                        conn2.srcOrd = k++;
                                        addConnection(cxnLst, conn2);
                                        addPresNode(presNode, node4, node3, ptLst, cxnLst, k++, "acctTx", "alignAcc1");
                                    }
                                }
                            }
                            node1.next.prSet.addAttribute("presName", "level");
                            node1.next.prSet.addAttribute("presStyleLbl", "node1");
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = node3.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = k++;
                            addConnection(cxnLst, conn2);
                            addPresNode(presNode, node1, node3, ptLst, cxnLst, k++, "levelTx", "revTx");
                        }
                        break;
                    }
                case 118:
                    writeTextChevronList(presNode, root, ptLst, cxnLst);
                    break;
                case 119:
                    writeTimeline(presNode, root, ptLst, cxnLst);
                    break;
                case 120:
                    writeChevronList(presNode, root, ptLst, cxnLst);
                    break;
                case 122:
                case 131:
                    writeCircleAccentTimeline(presNode, root, ptLst, cxnLst);
                    break;
                case 123:
                    writeArrowList(presNode, root, ptLst, cxnLst);
                    break;
                case 124:
                    writeVennList(presNode, root, ptLst, cxnLst);
                    break;
                case 125:
                    writeDoughnutChart(presNode, root, ptLst, cxnLst);
                    break;
                case 126:
                    writeApertureLayout(presNode, root, ptLst, cxnLst);
                    break;
                case 127:
                    writePyramidList(presNode, root, ptLst, cxnLst);
                    break;
                case 128:
                    writeGearList(presNode, root, ptLst, cxnLst);
                    break;
                case 129:
                    writeEquation(presNode, root, ptLst, cxnLst);
                    break;
                case 130:
                    writeTitledPictureAccentList(presNode, root, ptLst, cxnLst);
                    break;
                case 132:
                    writeHierarchy(presNode, root, ptLst, cxnLst);
                    break;
                case 133:
                    writeArcLayout(presNode, root, ptLst, cxnLst);
                    break;
                case 134:
                    writeSubStepProcess(presNode, root, ptLst, cxnLst);
                    break;
                default:
                    {
                        int size = root.items.size();
                        for (int i = 0; i < size; i++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(i);
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.jalsaLioTypeId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            int indexOf = root.items.indexOf(node1);
                            if (indexOf == -1) {
                                indexOf = root.items.size();
                            }
                            conn2.srcOrd = indexOf;
                            addConnection(cxnLst, conn2);
                        }
                        break;
                    }
            }
        }
        //shuffle the connection elements into a random order
        int size = cxnLst.elements().size();
        Element[] copies = new Element[size];
        for (int i = 0; i < size; i++) {
            copies[i] = ((Element) cxnLst.elements().get(i)).createCopy();
        }
        cxnLst.removeAllChild();
        Random random = new Random();
        boolean[] used = new boolean[size];
        for (int j = 0; j < size; j++) {
            int flagIndex;
            do {
                flagIndex = random.nextInt(size);
            } while (used[flagIndex]);
            used[flagIndex] = true;
            cxnLst.add(copies[flagIndex]);
        }
    }
}
