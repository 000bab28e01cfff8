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
    private HashMap cache;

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
        docConn.presId = context.colorsDefId;
        docConn.srcId = root.modelId;
        docConn.destId = root.next.modelId;
        docConn.destOrd = 0;
        addConnection(cxnLst, docConn);
        buildPresPoints(root, ptLst, cxnLst);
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
                            conn2.presId = context.colorsDefId;
                            conn2.srcId = node1.modelId;
                            conn2.destId = node3.next.modelId;
                            conn2.srcOrd = k++;
                            addConnection(cxnLst, conn2);
                            if (node3.items != null && node3.items.size() > 0) {
                                DiagramNode node4 = (DiagramNode) node3.items.get(0);
                                node4.next.prSet.addAttribute("presName", "Childtext1");
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node3.modelId;
                            conn2.srcOrd = i;
                            addConnection(cxnLst, conn2);
                            if (node1.children != null && node1.children.length == 1) {
                                DiagramNode node4 = node1.children[0];
                                Element pt16 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt16.addAttribute("modelId", node4.modelId);
                                pt16.addAttribute("type", node4.type);
                                node4.prSet = pt16.addElement(new QName("prSet", context.dgmNamespace));
                                node4.prSet.addAttribute("presName", "pictRect");
                                node4.spPr = pt16.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.presId = context.colorsDefId;
                                conn3.srcId = node3.modelId;
                                conn3.destId = node4.modelId;
                                addConnection(cxnLst, conn3);
                            }
                            node1.next.prSet.addAttribute("presName", "textRect");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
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
                                conn3.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
                            conn2.srcId = node3.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = 1;
                            addConnection(cxnLst, conn2);
                            if (node1.items == null || node1.items.size() <= 0) {
                                addSinglePres(ptLst, cxnLst, i++, node1, root.next, "childText");
                                if (node1.children != null && node1.children.length == 1) {
                                    node1.children[0].prSet.setAttributeValue("presAssocID", node1.modelId);
                                }
                            } else {
                                DiagramNode node5 = (DiagramNode) node1.items.get(0);
                                node5.next.prSet.addAttribute("presName", "childText");
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node3.modelId;
                            conn2.srcOrd = i;
                            i++;
                            addConnection(cxnLst, conn2);
                            node1.next.prSet.addAttribute("presName", "parTx");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.presId = context.colorsDefId;
                            conn3.srcId = node3.modelId;
                            conn3.destId = node1.next.modelId;
                            addConnection(cxnLst, conn3);
                            if (node1.items != null && node1.items.size() > 0) {
                                DiagramNode node4 = (DiagramNode) node1.items.get(0);
                                node4.next.prSet.addAttribute("presName", "desTx");
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node3.modelId;
                            conn2.srcOrd = j;
                            addConnection(cxnLst, conn2);
                            if (node1.children != null && node1.children.length == 2) {
                                DiagramNode node4 = node1.children[0];
                                Element pt16 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt16.addAttribute("modelId", node4.modelId);
                                pt16.addAttribute("type", node4.type);
                                node4.prSet = pt16.addElement(new QName("prSet", context.dgmNamespace));
                                node4.prSet.addAttribute("presName", "ParentAccent");
                                node4.spPr = pt16.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.presId = context.colorsDefId;
                                conn3.srcId = node3.modelId;
                                conn3.destId = node4.modelId;
                                conn3.srcOrd = i++;
                                addConnection(cxnLst, conn3);
                                DiagramNode node5 = node1.children[1];
                                Element pt20 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt20.addAttribute("modelId", node5.modelId);
                                pt20.addAttribute("type", node5.type);
                                node5.prSet = pt20.addElement(new QName("prSet", context.dgmNamespace));
                                node5.prSet.addAttribute("presName", "ParentSmallAccent");
                                node5.spPr = pt20.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.presId = context.colorsDefId;
                                conn4.srcId = node3.modelId;
                                conn4.destId = node5.modelId;
                                conn4.srcOrd = i++;
                                addConnection(cxnLst, conn4);
                            }
                            node1.next.prSet.addAttribute("presName", "Parent");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.presId = context.colorsDefId;
                            conn3.srcId = node3.modelId;
                            conn3.destId = node1.next.modelId;
                            conn3.srcOrd = i++;
                            addConnection(cxnLst, conn3);
                            if (node1.items != null && node1.items.size() > 0) {
                                int subSize = node1.items.size();
                                for (int k = 0; k < subSize; k++) {
                                    DiagramNode node4 = (DiagramNode) node1.items.get(k);
                                    if (node4.children != null && node4.children.length == 1) {
                                        DiagramNode node5 = node4.children[0];
                                        Element pt17 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                        pt17.addAttribute("modelId", node5.modelId);
                                        pt17.addAttribute("type", node5.type);
                                        node5.prSet = pt17.addElement(new QName("prSet", context.dgmNamespace));
                                        node5.prSet.addAttribute("presName", "ChildAccent");
                                        node5.spPr = pt17.addElement(new QName("spPr", context.dgmNamespace));
                                        DiagramConnection conn4 = newConnection();
                                        conn4.type = "presParOf";
                                        conn4.presId = context.colorsDefId;
                                        conn4.srcId = node3.modelId;
                                        conn4.destId = node5.modelId;
                                        conn4.srcOrd = i++;
                                        addConnection(cxnLst, conn4);
                                    }
                                    node4.next.prSet.addAttribute("presName", "Child");
                                    DiagramConnection conn4 = newConnection();
                                    conn4.type = "presParOf";
                                    conn4.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node3.modelId;
                            conn2.srcOrd = i;
                            addConnection(cxnLst, conn2);
                            if (node1.children != null && node1.children.length == 1) {
                                DiagramNode node4 = node1.children[0];
                                Element pt16 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt16.addAttribute("modelId", node4.modelId);
                                pt16.addAttribute("type", node4.type);
                                node4.prSet = pt16.addElement(new QName("prSet", context.dgmNamespace));
                                node4.prSet.addAttribute("presName", "image");
                                node4.spPr = pt16.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.presId = context.colorsDefId;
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
                                conn3.presId = context.colorsDefId;
                                conn3.srcId = node3.modelId;
                                conn3.destId = node4.next.modelId;
                                conn3.srcOrd = 1;
                                addConnection(cxnLst, conn3);
                            }
                            node1.next.prSet.addAttribute("presName", "parentNode");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node3.modelId;
                            conn2.srcOrd = i;
                            addConnection(cxnLst, conn2);
                            if (node1.items == null || node1.items.size() <= 0) {
                                if (node1.children != null && node1.children.length > 0) {
                                    DiagramNode node4 = node1.children[0];
                                    Element pt16 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                    pt16.addAttribute("modelId", node4.modelId);
                                    pt16.addAttribute("type", node4.type);
                                    node4.prSet = pt16.addElement(new QName("prSet", context.dgmNamespace));
                                    node4.prSet.addAttribute("presName", "childRect");
                                    node4.spPr = pt16.addElement(new QName("spPr", context.dgmNamespace));
                                    DiagramConnection conn3 = newConnection();
                                    conn3.type = "presParOf";
                                    conn3.presId = context.colorsDefId;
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
                                conn3.presId = context.colorsDefId;
                                conn3.srcId = node3.modelId;
                                conn3.destId = node4.next.modelId;
                                conn2.srcOrd = 0;
                                addConnection(cxnLst, conn3);
                            }
                            addPresNode(node3, node1, node3, ptLst, cxnLst, 1, "parentText", null);
                            node1.next.prSet.addAttribute("presName", "parentRect");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.presId = context.colorsDefId;
                            conn3.srcId = node3.modelId;
                            conn3.destId = node1.next.modelId;
                            conn3.srcOrd = 2;
                            addConnection(cxnLst, conn3);
                            if (node1.children != null && node1.children.length > 0) {
                                DiagramNode node5 = node1.children.length <= 1 ? node1.children[0] : node1.children[1];
                                Element pt17 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt17.addAttribute("modelId", node5.modelId);
                                pt17.addAttribute("type", node5.type);
                                node5.prSet = pt17.addElement(new QName("prSet", context.dgmNamespace));
                                node5.prSet.addAttribute("presName", "adorn");
                                node5.spPr = pt17.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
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
                                    conn3.presId = context.colorsDefId;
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
                            conn3.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node3.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            int k = 0;
                            if (node1.children != null && node1.children.length == 2) {
                                DiagramNode node4 = node1.children[0];
                                Element pt16 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt16.addAttribute("modelId", node4.modelId);
                                pt16.addAttribute("type", node4.type);
                                node4.prSet = pt16.addElement(new QName("prSet", context.dgmNamespace));
                                node4.prSet.addAttribute("presName", "BackAccent");
                                node4.spPr = pt16.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.presId = context.colorsDefId;
                                conn3.srcId = node3.modelId;
                                conn3.destId = node4.modelId;
                                conn3.srcOrd = k++;
                                addConnection(cxnLst, conn3);
                                DiagramNode node5 = node1.children[1];
                                Element pt20 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt20.addAttribute("modelId", node5.modelId);
                                pt20.addAttribute("type", node5.type);
                                node5.prSet = pt20.addElement(new QName("prSet", context.dgmNamespace));
                                node5.prSet.addAttribute("presName", "Accent");
                                node5.spPr = pt20.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.presId = context.colorsDefId;
                                conn4.srcId = node3.modelId;
                                conn4.destId = node5.modelId;
                                conn4.srcOrd = k++;
                                addConnection(cxnLst, conn4);
                                if (node1.items != null && node1.items.size() == 1) {
                                    DiagramNode node6 = (DiagramNode) node1.items.get(0);
                                    node6.next.prSet.addAttribute("presName", "Child");
                                    DiagramConnection conn5 = newConnection();
                                    conn5.type = "presParOf";
                                    conn5.presId = context.colorsDefId;
                                    conn5.srcId = node3.modelId;
                                    conn5.destId = node6.next.modelId;
                                    conn5.srcOrd = k++;
                                    addConnection(cxnLst, conn5);
                                }
                            }
                            node1.next.prSet.addAttribute("presName", "Parent");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node3.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            if (node1.children != null && node1.children.length == 2) {
                                DiagramNode node4 = node1.children[0];
                                Element pt16 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt16.addAttribute("modelId", node4.modelId);
                                pt16.addAttribute("type", node4.type);
                                node4.prSet = pt16.addElement(new QName("prSet", context.dgmNamespace));
                                node4.prSet.addAttribute("presName", "Chord");
                                node4.spPr = pt16.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.presId = context.colorsDefId;
                                conn3.srcId = node3.modelId;
                                conn3.destId = node4.modelId;
                                conn3.srcOrd = 0;
                                addConnection(cxnLst, conn3);
                                DiagramNode node5 = node1.children[1];
                                Element pt20 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt20.addAttribute("modelId", node5.modelId);
                                pt20.addAttribute("type", node5.type);
                                node5.prSet = pt20.addElement(new QName("prSet", context.dgmNamespace));
                                node5.prSet.addAttribute("presName", "Pie");
                                node5.spPr = pt20.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.presId = context.colorsDefId;
                                conn4.srcId = node3.modelId;
                                conn4.destId = node5.modelId;
                                conn4.srcOrd = 1;
                                addConnection(cxnLst, conn4);
                            }
                            node1.next.prSet.addAttribute("presName", "Parent");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.presId = context.colorsDefId;
                            conn3.srcId = node3.modelId;
                            conn3.destId = node1.next.modelId;
                            conn3.srcOrd = 2;
                            addConnection(cxnLst, conn3);
                            if (node1.items != null && node1.items.size() == 1) {
                                DiagramNode node4 = (DiagramNode) node1.items.get(0);
                                node4.next.prSet.addAttribute("presName", "Child");
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node3.modelId;
                            conn2.srcOrd = i;
                            addConnection(cxnLst, conn2);
                            int j = 0;
                            node1.next.prSet.addAttribute("presName", "bgRect");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.presId = context.colorsDefId;
                            conn3.srcId = node3.modelId;
                            conn3.destId = node1.next.modelId;
                            conn3.srcOrd = j++;
                            addConnection(cxnLst, conn3);
                            if (node1.items != null && node1.items.size() == 1) {
                                DiagramNode node4 = (DiagramNode) node1.items.get(0);
                                node4.next.prSet.addAttribute("presName", "childNode");
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node3.modelId;
                            conn2.srcOrd = i;
                            addConnection(cxnLst, conn2);
                            node1.next.prSet.addAttribute("presName", "aNode");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.presId = context.colorsDefId;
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
                                    conn4.presId = context.colorsDefId;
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
                        if (root.children != null && root.children.length == 1) {
                            DiagramNode node1 = root.children[0];
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node1.modelId);
                            pt11.addAttribute("type", node1.type);
                            node1.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node1.prSet.addAttribute("presName", "bkgdShp");
                            node1.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.presId = context.colorsDefId;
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
                        conn2.presId = context.colorsDefId;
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
                            conn3.presId = context.colorsDefId;
                            conn3.srcId = node1.modelId;
                            conn3.destId = node3.next.modelId;
                            conn3.srcOrd = i++;
                            addConnection(cxnLst, conn3);
                            if (node3.children != null && node3.children.length > 0) {
                                DiagramNode node4 = node3.children[0];
                                Element pt17 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt17.addAttribute("modelId", node4.modelId);
                                pt17.addAttribute("type", node4.type);
                                node4.prSet = pt17.addElement(new QName("prSet", context.dgmNamespace));
                                node4.prSet.addAttribute("presName", "imagNode");
                                node4.spPr = pt17.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.presId = context.colorsDefId;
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
                        if (root.children != null && root.children.length == 1) {
                            DiagramNode node1 = root.children[0];
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node1.modelId);
                            pt11.addAttribute("type", node1.type);
                            node1.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node1.prSet.addAttribute("presName", "fgShape");
                            node1.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.presId = context.colorsDefId;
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
                        conn2.presId = context.colorsDefId;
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
                            conn3.presId = context.colorsDefId;
                            conn3.srcId = node1.modelId;
                            conn3.destId = node3.next.modelId;
                            conn3.srcOrd = i++;
                            addConnection(cxnLst, conn3);
                            if (node3.children != null && node3.children.length > 0) {
                                DiagramNode node4 = node3.children[0];
                                Element pt17 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt17.addAttribute("modelId", node4.modelId);
                                pt17.addAttribute("type", node4.type);
                                node4.prSet = pt17.addElement(new QName("prSet", context.dgmNamespace));
                                node4.prSet.addAttribute("presName", "imagNode");
                                node4.spPr = pt17.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.modelId;
                            conn2.srcOrd = i;
                            addConnection(cxnLst, conn2);
                            DiagramNode node3 = (DiagramNode) root.items.get(i);
                            node3.next.prSet.addAttribute("presName", "rect1");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.presId = context.colorsDefId;
                            conn3.srcId = node1.modelId;
                            conn3.destId = node3.next.modelId;
                            conn3.srcOrd = 0;
                            addConnection(cxnLst, conn3);
                            if (node3.children != null && node3.children.length > 0) {
                                DiagramNode node4 = node3.children[0];
                                Element pt17 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt17.addAttribute("modelId", node4.modelId);
                                pt17.addAttribute("type", node4.type);
                                node4.prSet = pt17.addElement(new QName("prSet", context.dgmNamespace));
                                node4.prSet.addAttribute("presName", "rect2");
                                node4.spPr = pt17.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.modelId;
                            conn2.srcOrd = i;
                            addConnection(cxnLst, conn2);
                            DiagramNode node3 = (DiagramNode) root.items.get(i);
                            node3.next.prSet.addAttribute("presName", "box");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.presId = context.colorsDefId;
                            conn3.srcId = node1.modelId;
                            conn3.destId = node3.next.modelId;
                            conn3.srcOrd = 0;
                            addConnection(cxnLst, conn3);
                            if (node3.children != null && node3.children.length > 0) {
                                DiagramNode node4 = node3.children[0];
                                Element pt17 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt17.addAttribute("modelId", node4.modelId);
                                pt17.addAttribute("type", node4.type);
                                node4.prSet = pt17.addElement(new QName("prSet", context.dgmNamespace));
                                node4.prSet.addAttribute("presName", "img");
                                node4.spPr = pt17.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.modelId;
                            conn2.srcOrd = i;
                            addConnection(cxnLst, conn2);
                            DiagramNode node3 = (DiagramNode) root.items.get(i);
                            node3.next.prSet.addAttribute("presName", "rect2");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.presId = context.colorsDefId;
                            conn3.srcId = node1.modelId;
                            conn3.destId = node3.next.modelId;
                            conn3.srcOrd = 0;
                            addConnection(cxnLst, conn3);
                            if (node3.children != null && node3.children.length > 0) {
                                DiagramNode node4 = node3.children[0];
                                Element pt17 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt17.addAttribute("modelId", node4.modelId);
                                pt17.addAttribute("type", node4.type);
                                node4.prSet = pt17.addElement(new QName("prSet", context.dgmNamespace));
                                node4.prSet.addAttribute("presName", "rect1");
                                node4.spPr = pt17.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.modelId;
                            conn2.srcOrd = i;
                            addConnection(cxnLst, conn2);
                            DiagramNode node3 = (DiagramNode) root.items.get(i);
                            if (node3.children != null && node3.children.length > 0) {
                                DiagramNode node4 = node3.children[0];
                                Element pt16 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt16.addAttribute("modelId", node4.modelId);
                                pt16.addAttribute("type", node4.type);
                                node4.prSet = pt16.addElement(new QName("prSet", context.dgmNamespace));
                                node4.prSet.addAttribute("presName", "imgShp");
                                node4.spPr = pt16.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.presId = context.colorsDefId;
                                conn3.srcId = node1.modelId;
                                conn3.destId = node4.modelId;
                                conn3.srcOrd = 0;
                                addConnection(cxnLst, conn3);
                            }
                            node3.next.prSet.addAttribute("presName", "txShp");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.modelId;
                            conn2.srcOrd = i;
                            addConnection(cxnLst, conn2);
                            DiagramNode node3 = (DiagramNode) root.items.get(i);
                            node3.next.prSet.addAttribute("presName", "rootText");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.presId = context.colorsDefId;
                            conn3.srcId = node1.modelId;
                            conn3.destId = node3.next.modelId;
                            conn3.srcOrd = 0;
                            addConnection(cxnLst, conn3);
                            int j = 1;
                            if (node3.items != null) {
                                int subSize = node3.items.size();
                                for (int k = 0; k < subSize; k++) {
                                    DiagramNode node4 = (DiagramNode) node3.items.get(k);
                                    if (node4.children != null && node4.children.length > 0) {
                                        DiagramNode node5 = node4.children[0];
                                        Element pt17 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                        pt17.addAttribute("modelId", node5.modelId);
                                        pt17.addAttribute("type", node5.type);
                                        node5.prSet = pt17.addElement(new QName("prSet", context.dgmNamespace));
                                        node5.prSet.addAttribute("presName", "Image");
                                        node5.spPr = pt17.addElement(new QName("spPr", context.dgmNamespace));
                                        DiagramConnection conn4 = newConnection();
                                        conn4.type = "presParOf";
                                        conn4.presId = context.colorsDefId;
                                        conn4.srcId = node1.modelId;
                                        conn4.destId = node5.modelId;
                                        conn4.srcOrd = j++;
                                        addConnection(cxnLst, conn4);
                                    }
                                    node4.next.prSet.addAttribute("presName", "childText");
                                    DiagramConnection conn4 = newConnection();
                                    conn4.type = "presParOf";
                                    conn4.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.modelId;
                            conn2.srcOrd = i;
                            addConnection(cxnLst, conn2);
                            DiagramNode node3 = (DiagramNode) root.items.get(i);
                            node3.next.prSet.addAttribute("presName", "parentText");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.presId = context.colorsDefId;
                            conn3.srcId = node1.modelId;
                            conn3.destId = node3.next.modelId;
                            conn3.srcOrd = 0;
                            addConnection(cxnLst, conn3);
                            if (node3.items != null && node3.items.size() > 0) {
                                DiagramNode node4 = (DiagramNode) node3.items.get(0);
                                node4.next.prSet.addAttribute("presName", "descendantText");
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.modelId;
                            conn2.srcOrd = i;
                            addConnection(cxnLst, conn2);
                            DiagramNode node3 = (DiagramNode) root.items.get(i);
                            node3.next.prSet.addAttribute("presName", "parentText");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.presId = context.colorsDefId;
                            conn3.srcId = node1.modelId;
                            conn3.destId = node3.next.modelId;
                            conn3.srcOrd = 0;
                            addConnection(cxnLst, conn3);
                            if (node3.items != null && node3.items.size() > 0) {
                                DiagramNode node4 = (DiagramNode) node3.items.get(0);
                                node4.next.prSet.addAttribute("presName", "descendantText");
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node3.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            node1.next.prSet.addAttribute("presName", "parenttext");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.presId = context.colorsDefId;
                            conn3.srcId = node3.modelId;
                            conn3.destId = node1.next.modelId;
                            conn3.srcOrd = 0;
                            addConnection(cxnLst, conn3);
                            DiagramNode node4 = addPresNode(node3, root, root.next, ptLst, cxnLst, i++, "composite", null);
                            int k = 0;
                            if (node1.children != null && node1.children.length == 7) {
                                int length = node1.children.length;
                                for (int m = 0; m < length; m++) {
                                    DiagramNode node5 = node1.children[m];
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
                                    conn4.presId = context.colorsDefId;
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
                                conn4.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node3.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            node1.next.prSet.addAttribute("presName", "parentShp");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.presId = context.colorsDefId;
                            conn3.srcId = node3.modelId;
                            conn3.destId = node1.next.modelId;
                            addConnection(cxnLst, conn3);
                            if (node1.items != null && node1.items.size() > 0) {
                                DiagramNode node4 = (DiagramNode) node1.items.get(0);
                                node4.next.prSet.addAttribute("presName", "childShp");
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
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
                                conn3.presId = context.colorsDefId;
                                conn3.srcId = root.next.modelId;
                                conn3.destId = node4.next.modelId;
                                conn3.srcOrd = i++;
                                addConnection(cxnLst, conn3);
                            }
                            node1.next.prSet.addAttribute("presName", "imageRepeatNode");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.presId = context.colorsDefId;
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
                                conn2.presId = context.colorsDefId;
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
                                conn3.presId = context.colorsDefId;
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
                                        conn4.presId = context.colorsDefId;
                                        conn4.srcId = node3.modelId;
                                        conn4.destId = node4.next.modelId;
                                        conn4.srcOrd = k++;
                                        addConnection(cxnLst, conn4);
                                    }
                                }
                                presNode = newPoint();
                                if (root.children != null && root.children.length == 1) {
                                    root.children[0].next = presNode;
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
                                conn4.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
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
                                conn3.presId = context.colorsDefId;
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
                                conn4.presId = context.colorsDefId;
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
                                conn5.presId = context.colorsDefId;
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
                                        conn6.presId = context.colorsDefId;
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
                                        conn6.presId = context.colorsDefId;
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
                                conn3.presId = context.colorsDefId;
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
                        conn2.presId = context.colorsDefId;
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
                        conn3.presId = context.colorsDefId;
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
                        conn4.presId = context.colorsDefId;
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
                            conn5.presId = context.colorsDefId;
                            conn5.srcId = node1.modelId;
                            conn5.destId = node5.next.modelId;
                            conn5.srcOrd = i++;
                            addConnection(cxnLst, conn5);
                            if (node5.children != null && node5.children.length == 1) {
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
                                conn6.presId = context.colorsDefId;
                                conn6.srcId = node1.modelId;
                                conn6.destId = node6.modelId;
                                conn6.srcOrd = i++;
                                addConnection(cxnLst, conn6);
                                DiagramNode node7 = node5.children[0];
                                Element pt32 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt32.addAttribute("modelId", node7.modelId);
                                pt32.addAttribute("type", node7.type);
                                node7.prSet = pt32.addElement(new QName("prSet", context.dgmNamespace));
                                node7.prSet.addAttribute("presName", "accentRepeatNode");
                                node7.spPr = pt32.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn7 = newConnection();
                                conn7.type = "presParOf";
                                conn7.presId = context.colorsDefId;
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
                        if (root.children != null && root.children.length == 1) {
                            DiagramNode node1 = root.children[0];
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node1.modelId);
                            pt11.addAttribute("type", node1.type);
                            node1.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node1.prSet.addAttribute("presName", "pyramid");
                            node1.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.presId = context.colorsDefId;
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
                        conn2.presId = context.colorsDefId;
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
                            conn3.presId = context.colorsDefId;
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
                            if (node1.children != null && node1.children.length == 1) {
                                DiagramNode node3 = node1.children[0];
                                Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt11.addAttribute("modelId", node3.modelId);
                                pt11.addAttribute("type", node3.type);
                                node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                                node3.prSet.addAttribute("presName", new StringBuilder("circle").append(j + 1).toString());
                                node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn2 = newConnection();
                                conn2.type = "presParOf";
                                conn2.presId = context.colorsDefId;
                                conn2.srcId = root.next.modelId;
                                conn2.destId = node3.modelId;
                                conn2.srcOrd = i++;
                                addConnection(cxnLst, conn2);
                            }
                            node1.next.prSet.addAttribute("presName", new StringBuilder("rect").append(j + 1).toString());
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node3.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            int k = 0;
                            node1.next.prSet.addAttribute("presName", "rootText");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.presId = context.colorsDefId;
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
                                    conn4.presId = context.colorsDefId;
                                    conn4.srcId = node3.modelId;
                                    conn4.destId = node4.modelId;
                                    conn4.srcOrd = k++;
                                    addConnection(cxnLst, conn4);
                                    int m = 0;
                                    for (int n = 0; n < subSize; n++) {
                                        DiagramNode node5 = (DiagramNode) node1.items.get(n);
                                        if (node5.previous != null) {
                                            addPresPoint(node3, node5.previous, node4, ptLst, cxnLst, m++, "Name13");
                                        }
                                        node5.next.prSet.addAttribute("presName", "childText");
                                        DiagramConnection conn5 = newConnection();
                                        conn5.type = "presParOf";
                                        conn5.presId = context.colorsDefId;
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
                                conn2.presId = context.colorsDefId;
                                conn2.srcId = root.next.modelId;
                                conn2.destId = node3.modelId;
                                conn2.srcOrd = i++;
                                addConnection(cxnLst, conn2);
                                if (node1.children != null && node1.children.length > 0) {
                                    DiagramNode node4 = node1.children[0];
                                    Element pt16 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                    pt16.addAttribute("modelId", node4.modelId);
                                    pt16.addAttribute("type", node4.type);
                                    node4.prSet = pt16.addElement(new QName("prSet", context.dgmNamespace));
                                    node4.prSet.addAttribute("presName", "medCircle2");
                                    node4.spPr = pt16.addElement(new QName("spPr", context.dgmNamespace));
                                    DiagramConnection conn3 = newConnection();
                                    conn3.type = "presParOf";
                                    conn3.presId = context.colorsDefId;
                                    conn3.srcId = node3.modelId;
                                    conn3.destId = node4.modelId;
                                    conn3.srcOrd = 0;
                                    addConnection(cxnLst, conn3);
                                }
                                node1.next.prSet.addAttribute("presName", "txLvlOnly1");
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.presId = context.colorsDefId;
                                conn3.srcId = node3.modelId;
                                conn3.destId = node1.next.modelId;
                                conn3.srcOrd = 1;
                                addConnection(cxnLst, conn3);
                            } else {
                                node3.prSet.addAttribute("presName", "withChildren");
                                node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn2 = newConnection();
                                conn2.type = "presParOf";
                                conn2.presId = context.colorsDefId;
                                conn2.srcId = root.next.modelId;
                                conn2.destId = node3.modelId;
                                conn2.srcOrd = i++;
                                addConnection(cxnLst, conn2);
                                if (node1.children != null && node1.children.length > 1) {
                                    DiagramNode node4 = node1.children[1];
                                    Element pt16 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                    pt16.addAttribute("modelId", node4.modelId);
                                    pt16.addAttribute("type", node4.type);
                                    node4.prSet = pt16.addElement(new QName("prSet", context.dgmNamespace));
                                    node4.prSet.addAttribute("presName", "bigCircle");
                                    node4.spPr = pt16.addElement(new QName("spPr", context.dgmNamespace));
                                    DiagramConnection conn3 = newConnection();
                                    conn3.type = "presParOf";
                                    conn3.presId = context.colorsDefId;
                                    conn3.srcId = node3.modelId;
                                    conn3.destId = node4.modelId;
                                    conn3.srcOrd = 0;
                                    addConnection(cxnLst, conn3);
                                    DiagramNode node5 = node1.children[0];
                                    Element pt20 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                    pt20.addAttribute("modelId", node5.modelId);
                                    pt20.addAttribute("type", node5.type);
                                    node5.prSet = pt20.addElement(new QName("prSet", context.dgmNamespace));
                                    node5.prSet.addAttribute("presName", "medCircle");
                                    node5.spPr = pt20.addElement(new QName("spPr", context.dgmNamespace));
                                    DiagramConnection conn4 = newConnection();
                                    conn4.type = "presParOf";
                                    conn4.presId = context.colorsDefId;
                                    conn4.srcId = node3.modelId;
                                    conn4.destId = node5.modelId;
                                    conn4.srcOrd = 1;
                                    addConnection(cxnLst, conn4);
                                }
                                node1.next.prSet.addAttribute("presName", "txLvl1");
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.presId = context.colorsDefId;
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
                                conn4.presId = context.colorsDefId;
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
                                    conn5.presId = context.colorsDefId;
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
                                                conn6.presId = context.colorsDefId;
                                                conn6.srcId = node4.modelId;
                                                conn6.destId = node7.modelId;
                                                conn6.srcOrd = k++;
                                                addConnection(cxnLst, conn6);
                                                if (node7.children != null && node7.children.length > 0) {
                                                    DiagramNode node8 = node7.children[0];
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
                                                    conn7.presId = context.colorsDefId;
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
                    buildVertLayout(root, ptLst, cxnLst, 0, null);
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
                            conn2.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node3.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            if (node1.children != null && node1.children.length > 0) {
                                int k = 0;
                                DiagramNode node4 = node1.children[0];
                                Element pt16 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt16.addAttribute("modelId", node4.modelId);
                                pt16.addAttribute("type", node4.type);
                                node4.prSet = pt16.addElement(new QName("prSet", context.dgmNamespace));
                                node4.prSet.addAttribute("presName", "LShape");
                                node4.spPr = pt16.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.presId = context.colorsDefId;
                                conn3.srcId = node3.modelId;
                                conn3.destId = node4.modelId;
                                conn3.srcOrd = k++;
                                addConnection(cxnLst, conn3);
                                node1.next.prSet.addAttribute("presName", "ParentText");
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.presId = context.colorsDefId;
                                conn4.srcId = node3.modelId;
                                conn4.destId = node1.next.modelId;
                                conn4.srcOrd = k++;
                                addConnection(cxnLst, conn4);
                                if (node1.children.length == 2) {
                                    DiagramNode node5 = node1.children[1];
                                    Element pt21 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                    pt21.addAttribute("modelId", node5.modelId);
                                    pt21.addAttribute("type", node5.type);
                                    node5.prSet = pt21.addElement(new QName("prSet", context.dgmNamespace));
                                    node5.prSet.addAttribute("presName", "Triangle");
                                    node5.spPr = pt21.addElement(new QName("spPr", context.dgmNamespace));
                                    DiagramConnection conn5 = newConnection();
                                    conn5.type = "presParOf";
                                    conn5.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node3.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            int k = 0;
                            if (node1.children != null && node1.children.length > 0) {
                                DiagramNode node4 = node1.children[0];
                                Element pt16 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt16.addAttribute("modelId", node4.modelId);
                                pt16.addAttribute("type", node4.type);
                                node4.prSet = pt16.addElement(new QName("prSet", context.dgmNamespace));
                                node4.prSet.addAttribute("presName", "bentUpArrow1");
                                node4.spPr = pt16.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.presId = context.colorsDefId;
                                conn3.srcId = node3.modelId;
                                conn3.destId = node4.modelId;
                                conn3.srcOrd = k++;
                                addConnection(cxnLst, conn3);
                            }
                            node1.next.prSet.addAttribute("presName", "ParentText");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.presId = context.colorsDefId;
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
                                conn4.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node3.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            node1.next.prSet.addAttribute("presName", "parSh");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.presId = context.colorsDefId;
                            conn3.srcId = node3.modelId;
                            conn3.destId = node1.next.modelId;
                            conn3.srcOrd = 0;
                            addConnection(cxnLst, conn3);
                            if (node1.items != null && node1.items.size() > 0) {
                                DiagramNode node4 = (DiagramNode) node1.items.get(0);
                                node4.next.prSet.addAttribute("presName", "desTx");
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.presId = context.colorsDefId;
                                conn4.srcId = node3.modelId;
                                conn4.destId = node4.next.modelId;
                                conn4.srcOrd = 1;
                                addConnection(cxnLst, conn4);
                            }
                            if (node1.parent != null) {
                                DiagramNode node4 = addPresPoint(node3, node1.parent, root.next, ptLst, cxnLst, i++, "sibTrans");
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presOf";
                                conn4.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node3.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            if (node1.children != null && node1.children.length > 0) {
                                DiagramNode node4 = node1.children[0];
                                Element pt16 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt16.addAttribute("modelId", node4.modelId);
                                pt16.addAttribute("type", node4.type);
                                node4.prSet = pt16.addElement(new QName("prSet", context.dgmNamespace));
                                node4.prSet.addAttribute("presName", "imagSh");
                                node4.spPr = pt16.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.presId = context.colorsDefId;
                                conn3.srcId = node3.modelId;
                                conn3.destId = node4.modelId;
                                conn3.srcOrd = 0;
                                addConnection(cxnLst, conn3);
                            }
                            if (node1.next != null) {
                                node1.next.prSet.addAttribute("presName", "txNode");
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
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
                                conn3.presId = context.colorsDefId;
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
                            conn3.presId = context.colorsDefId;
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
                        if (root.children != null && root.children.length == 1) {
                            DiagramNode node1 = root.children[0];
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node1.modelId);
                            pt11.addAttribute("type", node1.type);
                            node1.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node1.prSet.addAttribute("presName", "arrow");
                            node1.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.presId = context.colorsDefId;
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
                        conn2.presId = context.colorsDefId;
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
                            conn3.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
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
                                conn3.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
                            conn2.srcId = node4.modelId;
                            conn2.destId = node3.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            if (node3.items != null && node3.items.size() > 0) {
                                DiagramNode node5 = (DiagramNode) node3.items.get(0);
                                node5.next.prSet.addAttribute("presName", "desTx");
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.presId = context.colorsDefId;
                                conn3.srcId = node4.modelId;
                                conn3.destId = node5.next.modelId;
                                conn3.srcOrd = i++;
                                addConnection(cxnLst, conn3);
                            }
                        }
                        if (root.children == null || root.children.length != 1) {
                            break;
                        }
                        DiagramNode node3 = root.children[0];
                        Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                        pt11.addAttribute("modelId", node3.modelId);
                        pt11.addAttribute("type", node3.type);
                        node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                        node3.prSet.addAttribute("presName", "backgroundArrow");
                        node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                        DiagramConnection conn2 = newConnection();
                        conn2.type = "presParOf";
                        conn2.presId = context.colorsDefId;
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
                                conn2.presId = context.colorsDefId;
                                conn2.srcId = root.next.modelId;
                                conn2.destId = node3.modelId;
                                conn2.srcOrd = i++;
                                addConnection(cxnLst, conn2);
                            } else {
                                DiagramNode node3 = (DiagramNode) node1.items.get(0);
                                node3.next.prSet.addAttribute("presName", "childTextVisible");
                                DiagramConnection conn2 = newConnection();
                                conn2.type = "presParOf";
                                conn2.presId = context.colorsDefId;
                                conn2.srcId = root.next.modelId;
                                conn2.destId = node3.next.modelId;
                                conn2.srcOrd = i++;
                                addConnection(cxnLst, conn2);
                            }
                            node1.next.prSet.addAttribute("presName", "parentText");
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.presId = context.colorsDefId;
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
                            if (node1.children != null && node1.children.length == 1) {
                                DiagramNode node3 = node1.children[0];
                                Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt11.addAttribute("modelId", node3.modelId);
                                pt11.addAttribute("type", node3.type);
                                node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                                node3.prSet.addAttribute("presName", "parBigCircle");
                                node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn2 = newConnection();
                                conn2.type = "presParOf";
                                conn2.presId = context.colorsDefId;
                                conn2.srcId = root.next.modelId;
                                conn2.destId = node3.modelId;
                                conn2.srcOrd = i++;
                                addConnection(cxnLst, conn2);
                            }
                            node1.next.prSet.addAttribute("presName", "parTx");
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.presId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            if (node1.items != null && node1.items.size() > 0) {
                                int subSize = node1.items.size();
                                for (int k = 0; k < subSize; k++) {
                                    DiagramNode node3 = (DiagramNode) node1.items.get(k);
                                    if (node3.children != null && node3.children.length == 1) {
                                        DiagramNode node4 = node3.children[0];
                                        Element pt12 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                        pt12.addAttribute("modelId", node4.modelId);
                                        pt12.addAttribute("type", node4.type);
                                        node4.prSet = pt12.addElement(new QName("prSet", context.dgmNamespace));
                                        node4.prSet.addAttribute("presName", "desCircle");
                                        node4.spPr = pt12.addElement(new QName("spPr", context.dgmNamespace));
                                        DiagramConnection conn3 = newConnection();
                                        conn3.type = "presParOf";
                                        conn3.presId = context.colorsDefId;
                                        conn3.srcId = root.next.modelId;
                                        conn3.destId = node4.modelId;
                                        conn3.srcOrd = i++;
                                        addConnection(cxnLst, conn3);
                                    }
                                    node3.next.prSet.addAttribute("presName", "chTx");
                                    DiagramConnection conn3 = newConnection();
                                    conn3.type = "presParOf";
                                    conn3.presId = context.colorsDefId;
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
                                        conn4.presId = context.colorsDefId;
                                        conn4.srcId = root.next.modelId;
                                        conn4.destId = node4.modelId;
                                        conn4.srcOrd = i++;
                                        addConnection(cxnLst, conn4);
                                    } else {
                                        DiagramNode node4 = (DiagramNode) node3.items.get(0);
                                        node4.next.prSet.addAttribute("presName", "desTx");
                                        DiagramConnection conn4 = newConnection();
                                        conn4.type = "presParOf";
                                        conn4.presId = context.colorsDefId;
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
                        if (root.children != null && root.children.length == 1) {
                            DiagramNode node1 = root.children[0];
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node1.modelId);
                            pt11.addAttribute("type", node1.type);
                            node1.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node1.prSet.addAttribute("presName", "arrow");
                            node1.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            if (node1.children != null && node1.children.length == 1) {
                                DiagramNode node3 = node1.children[0];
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
                                conn3.presId = context.colorsDefId;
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
                                conn2.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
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
                                    conn3.presId = context.colorsDefId;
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
                                conn3.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node3.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            int k = 0;
                            node1.next.prSet.addAttribute("presName", "bigChev");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.presId = context.colorsDefId;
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
                                    conn4.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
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
                                conn3.presId = context.colorsDefId;
                                conn3.srcId = root.next.modelId;
                                conn3.destId = node3.modelId;
                                conn3.srcOrd = i++;
                                addConnection(cxnLst, conn3);
                                int k = 0;
                                int subSize = node1.items.size();
                                for (int m = 0; m < subSize; m++) {
                                    DiagramNode node4 = (DiagramNode) node1.items.get(m);
                                    if (node4.children == null || node4.children.length != 1) {
                                        if (node4.children != null && node4.children.length == 3) {
                                            if (node4.previous != null) {
                                                addPresPoint(node3, node4.previous, node3, ptLst, cxnLst, k++,
                                                        new StringBuilder("Name").append(11 + j * 34).toString());
                                            }
                                            int n = 11 + j * 34;
                                            DiagramNode node5 = node4.children[0];
                                            Element pt17 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                            pt17.addAttribute("modelId", node5.modelId);
                                            pt17.addAttribute("type", node5.type);
                                            node5.prSet = pt17.addElement(new QName("prSet", context.dgmNamespace));
                                            node5.prSet.addAttribute("presName",
                                                    new StringBuilder("Name").append(n + 20).toString());
                                            node5.prSet.setAttributeValue("presAssocID", node4.previous.modelId);
                                            node5.spPr = pt17.addElement(new QName("spPr", context.dgmNamespace));
                                            DiagramConnection conn4 = newConnection();
                                            conn4.type = "presParOf";
                                            conn4.presId = context.colorsDefId;
                                            conn4.srcId = node3.modelId;
                                            conn4.destId = node5.modelId;
                                            conn4.srcOrd = k++;
                                            addConnection(cxnLst, conn4);
                                            DiagramNode node6 = node4.children[1];
                                            Element pt21 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                            pt21.addAttribute("modelId", node6.modelId);
                                            pt21.addAttribute("type", node6.type);
                                            node6.prSet = pt21.addElement(new QName("prSet", context.dgmNamespace));
                                            node6.prSet.addAttribute("presName",
                                                    new StringBuilder("preLine").append(j + 1).toString());
                                            node6.spPr = pt21.addElement(new QName("spPr", context.dgmNamespace));
                                            DiagramConnection conn5 = newConnection();
                                            conn5.type = "presParOf";
                                            conn5.presId = context.colorsDefId;
                                            conn5.srcId = node3.modelId;
                                            conn5.destId = node6.modelId;
                                            conn5.srcOrd = k++;
                                            addConnection(cxnLst, conn5);
                                            node4.next.prSet.addAttribute("presName",
                                                    new StringBuilder("desTx").append(j + 1).toString());
                                            DiagramConnection conn6 = newConnection();
                                            conn6.type = "presParOf";
                                            conn6.presId = context.colorsDefId;
                                            conn6.srcId = node3.modelId;
                                            conn6.destId = node4.next.modelId;
                                            conn6.srcOrd = k++;
                                            addConnection(cxnLst, conn6);
                                            DiagramNode node7 = node4.children[2];
                                            Element pt26 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                            pt26.addAttribute("modelId", node7.modelId);
                                            pt26.addAttribute("type", node7.type);
                                            node7.prSet = pt26.addElement(new QName("prSet", context.dgmNamespace));
                                            node7.prSet.addAttribute("presName",
                                                    new StringBuilder("postLine").append(j + 1).toString());
                                            node7.spPr = pt26.addElement(new QName("spPr", context.dgmNamespace));
                                            DiagramConnection conn7 = newConnection();
                                            conn7.type = "presParOf";
                                            conn7.presId = context.colorsDefId;
                                            conn7.srcId = node3.modelId;
                                            conn7.destId = node7.modelId;
                                            conn7.srcOrd = k++;
                                            addConnection(cxnLst, conn7);
                                        }
                                    } else {
                                        if (node4.previous != null) {
                                            addPresPoint(node3, node4.previous, node3, ptLst, cxnLst, k++,
                                                    new StringBuilder("Name").append(11 + j * 34).toString());
                                        }
                                        DiagramNode node5 = node4.children[0];
                                        Element pt17 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                        pt17.addAttribute("modelId", node5.modelId);
                                        pt17.addAttribute("type", node5.type);
                                        node5.prSet = pt17.addElement(new QName("prSet", context.dgmNamespace));
                                        node5.prSet.addAttribute("presName",
                                                new StringBuilder("preLine").append(j + 1).toString());
                                        node5.spPr = pt17.addElement(new QName("spPr", context.dgmNamespace));
                                        DiagramConnection conn4 = newConnection();
                                        conn4.type = "presParOf";
                                        conn4.presId = context.colorsDefId;
                                        conn4.srcId = node3.modelId;
                                        conn4.destId = node5.modelId;
                                        conn4.srcOrd = k++;
                                        addConnection(cxnLst, conn4);
                                        node4.next.prSet.addAttribute("presName", "desTx1");
                                        DiagramConnection conn5 = newConnection();
                                        conn5.type = "presParOf";
                                        conn5.presId = context.colorsDefId;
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
                            if (node1.children != null && node1.children.length == 2) {
                                DiagramNode node7 = node1.children[0];
                                Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt11.addAttribute("modelId", node7.modelId);
                                pt11.addAttribute("type", node7.type);
                                node7.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                                node7.prSet.addAttribute("presName", "arc1");
                                node7.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn2 = newConnection();
                                conn2.type = "presParOf";
                                conn2.presId = context.colorsDefId;
                                conn2.srcId = root.next.modelId;
                                conn2.destId = node7.modelId;
                                conn2.srcOrd = i++;
                                addConnection(cxnLst, conn2);
                                DiagramNode node8 = node1.children[1];
                                Element pt15 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt15.addAttribute("modelId", node8.modelId);
                                pt15.addAttribute("type", node8.type);
                                node8.prSet = pt15.addElement(new QName("prSet", context.dgmNamespace));
                                node8.prSet.addAttribute("presName", "arc3");
                                node8.spPr = pt15.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.presId = context.colorsDefId;
                                conn3.srcId = root.next.modelId;
                                conn3.destId = node8.modelId;
                                conn3.srcOrd = i++;
                                addConnection(cxnLst, conn3);
                            }
                            node3 = (DiagramNode) root.items.get(1);
                            node3.next.prSet.addAttribute("presName", "parentText2");
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.presId = context.colorsDefId;
                            conn2.srcId = presNode.modelId;
                            conn2.destId = node3.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            if (size > 2) {
                                if (node3.children != null && node3.children.length == 2) {
                                    DiagramNode node7 = node3.children[0];
                                    Element pt12 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                    pt12.addAttribute("modelId", node7.modelId);
                                    pt12.addAttribute("type", node7.type);
                                    node7.prSet = pt12.addElement(new QName("prSet", context.dgmNamespace));
                                    node7.prSet.addAttribute("presName", "arc2");
                                    node7.spPr = pt12.addElement(new QName("spPr", context.dgmNamespace));
                                    DiagramConnection conn3 = newConnection();
                                    conn3.type = "presParOf";
                                    conn3.presId = context.colorsDefId;
                                    conn3.srcId = root.next.modelId;
                                    conn3.destId = node7.modelId;
                                    conn3.srcOrd = i++;
                                    addConnection(cxnLst, conn3);
                                    DiagramNode node8 = node3.children[1];
                                    Element pt16 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                    pt16.addAttribute("modelId", node8.modelId);
                                    pt16.addAttribute("type", node8.type);
                                    node8.prSet = pt16.addElement(new QName("prSet", context.dgmNamespace));
                                    node8.prSet.addAttribute("presName", "arc4");
                                    node8.spPr = pt16.addElement(new QName("spPr", context.dgmNamespace));
                                    DiagramConnection conn4 = newConnection();
                                    conn4.type = "presParOf";
                                    conn4.presId = context.colorsDefId;
                                    conn4.srcId = root.next.modelId;
                                    conn4.destId = node8.modelId;
                                    conn4.srcOrd = i++;
                                    addConnection(cxnLst, conn4);
                                }
                                node4 = (DiagramNode) root.items.get(2);
                                node4.next.prSet.addAttribute("presName", "parentText3");
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.presId = context.colorsDefId;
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
                                conn3.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
                            conn2.srcId = presNode.modelId;
                            conn2.destId = node7.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                        }
                        node1.next.prSet.addAttribute("presName", "parentText1");
                        DiagramConnection conn2 = newConnection();
                        conn2.type = "presParOf";
                        conn2.presId = context.colorsDefId;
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
                                conn3.presId = context.colorsDefId;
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
                            conn3.presId = context.colorsDefId;
                            conn3.srcId = node5.modelId;
                            conn3.destId = node7.next.modelId;
                            conn3.srcOrd = j++;
                            addConnection(cxnLst, conn3);
                            if (k != 0 || node7.children == null || node7.children.length != 2) {
                                if (k == 1 && node7.children != null && node7.children.length == 1) {
                                    DiagramNode node8 = node7.children[0];
                                    Element pt13 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                    pt13.addAttribute("modelId", node8.modelId);
                                    pt13.addAttribute("type", node8.type);
                                    node8.prSet = pt13.addElement(new QName("prSet", context.dgmNamespace));
                                    node8.prSet.addAttribute("presName", "ellipse3");
                                    node8.spPr = pt13.addElement(new QName("spPr", context.dgmNamespace));
                                    DiagramConnection conn4 = newConnection();
                                    conn4.type = "presParOf";
                                    conn4.presId = context.colorsDefId;
                                    conn4.srcId = node5.modelId;
                                    conn4.destId = node8.modelId;
                                    conn4.srcOrd = j++;
                                    addConnection(cxnLst, conn4);
                                }
                            } else {
                                DiagramNode node8 = node7.children[0];
                                Element pt13 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt13.addAttribute("modelId", node8.modelId);
                                pt13.addAttribute("type", node8.type);
                                node8.prSet = pt13.addElement(new QName("prSet", context.dgmNamespace));
                                node8.prSet.addAttribute("presName", "ellipse1");
                                node8.spPr = pt13.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.presId = context.colorsDefId;
                                conn4.srcId = node5.modelId;
                                conn4.destId = node8.modelId;
                                conn4.srcOrd = j++;
                                addConnection(cxnLst, conn4);
                                DiagramNode node9 = node7.children[1];
                                Element pt17 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt17.addAttribute("modelId", node9.modelId);
                                pt17.addAttribute("type", node9.type);
                                node9.prSet = pt17.addElement(new QName("prSet", context.dgmNamespace));
                                node9.prSet.addAttribute("presName", "ellipse2");
                                node9.spPr = pt17.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn5 = newConnection();
                                conn5.type = "presParOf";
                                conn5.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            if (j != 0) {
                                if (node1.children != null && node1.children.length == 1) {
                                    DiagramNode node3 = node1.children[0];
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
                                    conn3.presId = context.colorsDefId;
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
                                    conn3.presId = context.colorsDefId;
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
                                    conn3.presId = context.colorsDefId;
                                    conn3.srcId = root.next.modelId;
                                    conn3.destId = node3.next.modelId;
                                    conn3.srcOrd = i++;
                                    addConnection(cxnLst, conn3);
                                }
                                if (node1.children != null && node1.children.length == 18) {
                                    int length = node1.children.length;
                                    for (int k = 0; k < length; k++) {
                                        DiagramNode node3 = node1.children[k];
                                        Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                        pt11.addAttribute("modelId", node3.modelId);
                                        pt11.addAttribute("type", node3.type);
                                        node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                                        node3.prSet.addAttribute("presName", new StringBuilder("c").append(k + 1).toString());
                                        node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                                        DiagramConnection conn3 = newConnection();
                                        conn3.type = "presParOf";
                                        conn3.presId = context.colorsDefId;
                                        conn3.srcId = root.next.modelId;
                                        conn3.destId = node3.modelId;
                                        conn3.srcOrd = i++;
                                        addConnection(cxnLst, conn3);
                                    }
                                }
                                if (root.children != null && root.children.length == 1) {
                                    DiagramNode node3 = root.children[0];
                                    Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                    pt11.addAttribute("modelId", node3.modelId);
                                    pt11.addAttribute("type", node3.type);
                                    node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                                    node3.prSet.addAttribute("presName", "chevron1");
                                    node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                                    DiagramConnection conn3 = newConnection();
                                    conn3.type = "presParOf";
                                    conn3.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
                            conn2.srcId = node3.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = k++;
                            addConnection(cxnLst, conn2);
                            if (node1.items != null && node1.items.size() > 0) {
                                int subSize = node1.items.size();
                                for (int m = 0; m < subSize; m++) {
                                    DiagramNode node4 = (DiagramNode) node1.items.get(m);
                                    if (node4.parent != null || node4.previous != null) {
                                        if (m != 0) {
                                            addPresPoint(presNode, node4.parent, node3, ptLst, cxnLst, k++, "sibTrans");
                                        } else {
                                            addPresPoint(presNode, node4.previous, node3, ptLst, cxnLst, k++, "parTrans");
                                        }
                                    }
                                    node4.next.prSet.addAttribute("presName", "child");
                                    DiagramConnection conn3 = newConnection();
                                    conn3.type = "presParOf";
                                    conn3.presId = context.colorsDefId;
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
                            if (node1.children != null && node1.children.length == 1) {
                                DiagramNode node3 = node1.children[0];
                                Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt11.addAttribute("modelId", node3.modelId);
                                pt11.addAttribute("type", node3.type);
                                node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                                node3.prSet.addAttribute("presName", new StringBuilder("Accent").append(j + 1).toString());
                                node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn2 = newConnection();
                                conn2.type = "presParOf";
                                conn2.presId = context.colorsDefId;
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
                                    conn3.presId = context.colorsDefId;
                                    conn3.srcId = root.next.modelId;
                                    conn3.destId = node5.next.modelId;
                                    conn3.srcOrd = i++;
                                    addConnection(cxnLst, conn3);
                                }
                                node1.next.prSet.addAttribute("presName", new StringBuilder("Parent").append(j + 1).toString());
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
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
                        if (root.children == null || root.children.length <= 0) {
                            break;
                        }
                        int length = root.children.length;
                        for (int j = 0; j < length - 7; j++) {
                            DiagramNode node1 = root.children[j];
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node1.modelId);
                            pt11.addAttribute("type", node1.type);
                            node1.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node1.prSet.addAttribute("presName", new StringBuilder("dot").append(j + 1).toString());
                            node1.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.presId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                        }
                        int j = 0;
                        for (int k = length - 7; k < length; k++) {
                            DiagramNode node1 = root.children[k];
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node1.modelId);
                            pt11.addAttribute("type", node1.type);
                            node1.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            int m = j++;
                            node1.prSet.addAttribute("presName", new StringBuilder("dotArrow").append(m + 1).toString());
                            node1.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            if (node1.items != null) {
                                DiagramNode node3 = (DiagramNode) node1.items.get(0);
                                node3.next.prSet.addAttribute("presName", new StringBuilder("desTx").append(k + 1).toString());
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.presId = context.colorsDefId;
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
                                conn3.presId = context.colorsDefId;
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
                        if (root.children != null && root.children.length > 0) {
                            DiagramNode node1 = root.children[0];
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node1.modelId);
                            pt11.addAttribute("type", node1.type);
                            node1.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node1.prSet.addAttribute("presName", "arrow");
                            node1.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.presId = context.colorsDefId;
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
                            if (node1.children != null && node1.children.length == 1) {
                                DiagramNode node3 = node1.children[0];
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
                                conn2.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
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
                        if (root.children != null && root.children.length > 0) {
                            DiagramNode node1 = root.children[0];
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node1.modelId);
                            pt11.addAttribute("type", node1.type);
                            node1.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node1.prSet.addAttribute("presName", "arrowNode");
                            node1.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            if (node1.children != null && node1.children.length == 1) {
                                DiagramNode node3 = node1.children[0];
                                Element pt12 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt12.addAttribute("modelId", node3.modelId);
                                pt12.addAttribute("type", node3.type);
                                node3.prSet = pt12.addElement(new QName("prSet", context.dgmNamespace));
                                node3.prSet.addAttribute("presName", "dotRepeatNode");
                                node3.spPr = pt12.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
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
                        if (root.children == null || root.children.length != 3) {
                            break;
                        }
                        DiagramNode node1 = root.children[0];
                        Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                        pt11.addAttribute("modelId", node1.modelId);
                        pt11.addAttribute("type", node1.type);
                        node1.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                        node1.prSet.addAttribute("presName", "ellipse");
                        node1.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                        node1.prSet.setAttributeValue("presAssocID", root.modelId);
                        DiagramConnection conn2 = newConnection();
                        conn2.type = "presParOf";
                        conn2.presId = context.colorsDefId;
                        conn2.srcId = root.next.modelId;
                        conn2.destId = node1.modelId;
                        conn2.srcOrd = i++;
                        addConnection(cxnLst, conn2);
                        DiagramNode node3 = root.children[1];
                        Element pt15 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                        pt15.addAttribute("modelId", node3.modelId);
                        pt15.addAttribute("type", node3.type);
                        node3.prSet = pt15.addElement(new QName("prSet", context.dgmNamespace));
                        node3.prSet.addAttribute("presName", "arrow1");
                        node3.spPr = pt15.addElement(new QName("spPr", context.dgmNamespace));
                        node3.prSet.setAttributeValue("presAssocID", root.modelId);
                        DiagramConnection conn3 = newConnection();
                        conn3.type = "presParOf";
                        conn3.presId = context.colorsDefId;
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
                            conn4.presId = context.colorsDefId;
                            conn4.srcId = root.next.modelId;
                            conn4.destId = node4.next.modelId;
                            conn4.srcOrd = i++;
                            addConnection(cxnLst, conn4);
                        }
                        DiagramNode node4 = root.children[2];
                        Element pt19 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                        pt19.addAttribute("modelId", node4.modelId);
                        pt19.addAttribute("type", node4.type);
                        node4.prSet = pt19.addElement(new QName("prSet", context.dgmNamespace));
                        node4.prSet.addAttribute("presName", "funnel");
                        node4.spPr = pt19.addElement(new QName("spPr", context.dgmNamespace));
                        node4.prSet.setAttributeValue("presAssocID", root.modelId);
                        DiagramConnection conn4 = newConnection();
                        conn4.type = "presParOf";
                        conn4.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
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
                                conn3.presId = context.colorsDefId;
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
                        if (root.children != null && root.children.length > 0) {
                            DiagramNode node1 = root.children[0];
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node1.modelId);
                            pt11.addAttribute("type", node1.type);
                            node1.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node1.prSet.addAttribute("presName", "ribbon");
                            node1.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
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
                            if (node1 != null && node1.children != null && node1.children.length == 1) {
                                DiagramNode node3 = node1.children[0];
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
                                conn2.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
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
                                conn2.presId = context.colorsDefId;
                                conn2.srcId = root.next.modelId;
                                conn2.destId = node1.next.modelId;
                                conn2.srcOrd = i++;
                                addConnection(cxnLst, conn2);
                            } else {
                                node1.next.prSet.addAttribute("presName", "nodeFirstNode");
                                DiagramConnection conn2 = newConnection();
                                conn2.type = "presParOf";
                                conn2.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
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
                        conn2.presId = context.colorsDefId;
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
                            conn3.presId = context.colorsDefId;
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
                        conn2.presId = context.colorsDefId;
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
                            if (node3.previous != null) {
                                addPresPoint(presNode, node3.previous, root.next, ptLst, cxnLst, i++, "Name9");
                            }
                            node3.next.prSet.addAttribute("presName", "node");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.presId = context.colorsDefId;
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
                        conn2.presId = context.colorsDefId;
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
                            if (node3.previous != null) {
                                addPresPoint(presNode, node3.previous, root.next, ptLst, cxnLst, i++, "parTrans");
                            }
                            node3.next.prSet.addAttribute("presName", "node");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.presId = context.colorsDefId;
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
                        conn2.presId = context.colorsDefId;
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
                            conn3.presId = context.colorsDefId;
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
                                conn2.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                        }
                        if (root.children == null || root.children.length != 2) {
                            break;
                        }
                        DiagramNode node1 = root.children[0];
                        Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                        pt11.addAttribute("modelId", node1.modelId);
                        pt11.addAttribute("type", node1.type);
                        node1.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                        node1.prSet.addAttribute("presName", "center1");
                        node1.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                        DiagramConnection conn2 = newConnection();
                        conn2.type = "presParOf";
                        conn2.presId = context.colorsDefId;
                        conn2.srcId = root.next.modelId;
                        conn2.destId = node1.modelId;
                        conn2.srcOrd = i++;
                        addConnection(cxnLst, conn2);
                        DiagramNode node3 = root.children[1];
                        Element pt15 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                        pt15.addAttribute("modelId", node3.modelId);
                        pt15.addAttribute("type", node3.type);
                        node3.prSet = pt15.addElement(new QName("prSet", context.dgmNamespace));
                        node3.prSet.addAttribute("presName", "center2");
                        node3.spPr = pt15.addElement(new QName("spPr", context.dgmNamespace));
                        DiagramConnection conn3 = newConnection();
                        conn3.type = "presParOf";
                        conn3.presId = context.colorsDefId;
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
                        conn2.presId = context.colorsDefId;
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
                            if (node3.previous != null) {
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
                                addPresPoint(presNode, node3.previous, root.next, ptLst, cxnLst, i++,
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
                            conn3.presId = context.colorsDefId;
                            conn3.srcId = node4.modelId;
                            conn3.destId = node3.next.modelId;
                            conn3.srcOrd = m++;
                            addConnection(cxnLst, conn3);
                            if (node3.items != null && node3.items.size() > 0) {
                                int subSize2 = node3.items.size();
                                for (int p = 0; p < subSize2; p++) {
                                    DiagramNode node5 = (DiagramNode) node3.items.get(p);
                                    if (node5.previous != null) {
                                        addPresPoint(presNode, node5.previous, node4, ptLst, cxnLst, m++,
                                                new StringBuilder("Name").append(n - 3).toString());
                                    }
                                    node5.next.prSet.addAttribute("presName",
                                            new StringBuilder("text").append(k + 1).toString());
                                    DiagramConnection conn4 = newConnection();
                                    conn4.type = "presParOf";
                                    conn4.presId = context.colorsDefId;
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
                        conn2.presId = context.colorsDefId;
                        conn2.srcId = node3.modelId;
                        conn2.destId = node4.next.modelId;
                        conn2.srcOrd = j;
                        addConnection(cxnLst, conn2);
                        j++;
                        DiagramNode node5 = (DiagramNode) root.items.get(1);
                        node5.next.prSet.addAttribute("presName", "parent2");
                        DiagramConnection conn3 = newConnection();
                        conn3.type = "presParOf";
                        conn3.presId = context.colorsDefId;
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
                            conn4.presId = context.colorsDefId;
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
                            conn4.presId = context.colorsDefId;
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
                        if (root.children != null && root.children.length == 4) {
                            DiagramNode node1 = root.children[0];
                            Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                            pt11.addAttribute("modelId", node1.modelId);
                            pt11.addAttribute("type", node1.type);
                            node1.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                            node1.prSet.addAttribute("presName", "Background");
                            node1.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                        }
                        if (root.children == null || root.children.length != 4) {
                            break;
                        }
                        DiagramNode node1 = root.children[1];
                        Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                        pt11.addAttribute("modelId", node1.modelId);
                        pt11.addAttribute("type", node1.type);
                        node1.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                        node1.prSet.addAttribute("presName", "Plus");
                        node1.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                        DiagramConnection conn2 = newConnection();
                        conn2.type = "presParOf";
                        conn2.presId = context.colorsDefId;
                        conn2.srcId = root.next.modelId;
                        conn2.destId = node1.modelId;
                        conn2.srcOrd = i++;
                        addConnection(cxnLst, conn2);
                        DiagramNode node3 = root.children[2];
                        Element pt15 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                        pt15.addAttribute("modelId", node3.modelId);
                        pt15.addAttribute("type", node3.type);
                        node3.prSet = pt15.addElement(new QName("prSet", context.dgmNamespace));
                        node3.prSet.addAttribute("presName", "Minus");
                        node3.spPr = pt15.addElement(new QName("spPr", context.dgmNamespace));
                        DiagramConnection conn3 = newConnection();
                        conn3.type = "presParOf";
                        conn3.presId = context.colorsDefId;
                        conn3.srcId = root.next.modelId;
                        conn3.destId = node3.modelId;
                        conn3.srcOrd = i++;
                        addConnection(cxnLst, conn3);
                        DiagramNode node4 = root.children[3];
                        Element pt19 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                        pt19.addAttribute("modelId", node4.modelId);
                        pt19.addAttribute("type", node4.type);
                        node4.prSet = pt19.addElement(new QName("prSet", context.dgmNamespace));
                        node4.prSet.addAttribute("presName", "Divider");
                        node4.spPr = pt19.addElement(new QName("spPr", context.dgmNamespace));
                        DiagramConnection conn4 = newConnection();
                        conn4.type = "presParOf";
                        conn4.presId = context.colorsDefId;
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
                        conn2.presId = context.colorsDefId;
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
                        conn3.presId = context.colorsDefId;
                        conn3.srcId = root.next.modelId;
                        conn3.destId = node4.next.modelId;
                        conn3.srcOrd = i++;
                        addConnection(cxnLst, conn3);
                        addSinglePres(ptLst, cxnLst, i++, node1, root.next, "TopArrow");
                        if (node1.children != null && node1.children.length == 1) {
                            node1.children[0].prSet.setAttributeValue("presAssocID", root.modelId);
                        }
                        addSinglePres(ptLst, cxnLst, i++, node4, root.next, "BottomArrow");
                        if (node4.children == null || node4.children.length != 1) {
                            break;
                        }
                        node4.children[0].prSet.setAttributeValue("presAssocID", root.modelId);
                        break;
                    }
                case 104:
                    {
                        int i = 0;
                        addSinglePres(ptLst, cxnLst, i++, root, root.next, "divider");
                        int size = root.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node1 = (DiagramNode) root.items.get(j);
                            if (node1 != null && node1.children != null && node1.children.length == 1) {
                                DiagramNode node3 = node1.children[0];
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
                                conn2.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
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
                        conn2.presId = context.colorsDefId;
                        conn2.srcId = root.next.modelId;
                        conn2.destId = node1.next.modelId;
                        conn2.srcOrd = i++;
                        addConnection(cxnLst, conn2);
                        int size = node1.items.size();
                        for (int j = 0; j < size; j++) {
                            DiagramNode node3 = (DiagramNode) node1.items.get(j);
                            if (node3.previous != null) {
                                DiagramNode node4 = addPresNode(presNode, node3.previous, node1.next, ptLst, cxnLst, i++, "parTrans", "bgSibTrans2D1");
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presOf";
                                conn3.presId = context.colorsDefId;
                                conn3.srcId = node3.previous.modelId;
                                conn3.destId = node4.modelId;
                                conn3.srcOrd = 0;
                                addConnection(cxnLst, conn3);
                            }
                            node3.next.prSet.addAttribute("presName", "node");
                            node3.next.prSet.addAttribute("presStyleLbl", "node1");
                            DiagramConnection conn3 = newConnection();
                            conn3.type = "presParOf";
                            conn3.presId = context.colorsDefId;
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
                            addPresNode(presNode, node5.previous, node1, ptLst, cxnLst, i++, "Name25", null);
                            DiagramNode node7 = addPresNode(presNode, node5, node1, ptLst, cxnLst, i++, "node", null);
                            node5.next.prSet.addAttribute("presName", "parentNode");
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.presId = context.colorsDefId;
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
                                        conn3.presId = context.colorsDefId;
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
                            if (node1.children != null && node1.children.length == 3) {
                                DiagramNode node3 = node1.children[0];
                                Element pt11 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt11.addAttribute("modelId", node3.modelId);
                                pt11.addAttribute("type", node3.type);
                                node3.prSet = pt11.addElement(new QName("prSet", context.dgmNamespace));
                                node3.prSet.addAttribute("presName", new StringBuilder("circle").append(j + 1).toString());
                                node3.spPr = pt11.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn2 = newConnection();
                                conn2.type = "presParOf";
                                conn2.presId = context.colorsDefId;
                                conn2.srcId = root.next.modelId;
                                conn2.destId = node3.modelId;
                                conn2.srcOrd = i++;
                                addConnection(cxnLst, conn2);
                            }
                            node1.next.prSet.addAttribute("presName", new StringBuilder("text").append(j + 1).toString());
                            node1.next.prSet.addAttribute("presStyleLbl", "revTx");
                            DiagramConnection conn2 = newConnection();
                            conn2.type = "presParOf";
                            conn2.presId = context.colorsDefId;
                            conn2.srcId = root.next.modelId;
                            conn2.destId = node1.next.modelId;
                            conn2.srcOrd = i++;
                            addConnection(cxnLst, conn2);
                            if (node1.children != null && node1.children.length == 3) {
                                DiagramNode node3 = node1.children[1];
                                Element pt13 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt13.addAttribute("modelId", node3.modelId);
                                pt13.addAttribute("type", node3.type);
                                node3.prSet = pt13.addElement(new QName("prSet", context.dgmNamespace));
                                node3.prSet.addAttribute("presName", new StringBuilder("line").append(j + 1).toString());
                                node3.spPr = pt13.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn3 = newConnection();
                                conn3.type = "presParOf";
                                conn3.presId = context.colorsDefId;
                                conn3.srcId = root.next.modelId;
                                conn3.destId = node3.modelId;
                                conn3.srcOrd = i++;
                                addConnection(cxnLst, conn3);
                                DiagramNode node4 = node1.children[2];
                                Element pt17 = ptLst.addElement(new QName("pt", context.dgmNamespace));
                                pt17.addAttribute("modelId", node4.modelId);
                                pt17.addAttribute("type", node4.type);
                                node4.prSet = pt17.addElement(new QName("prSet", context.dgmNamespace));
                                node4.prSet.addAttribute("presName", new StringBuilder("d").append(j + 1).toString());
                                node4.spPr = pt17.addElement(new QName("spPr", context.dgmNamespace));
                                DiagramConnection conn4 = newConnection();
                                conn4.type = "presParOf";
                                conn4.presId = context.colorsDefId;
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
                            if (node1.children == null || node1.children.length != 1) {
                                node1.next.prSet.addAttribute("presName", new StringBuilder("circ").append(j + 1).toString());
                                DiagramConnection conn2 = newConnection();
                                conn2.type = "presParOf";
                                conn2.presId = context.colorsDefId;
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
                                conn2.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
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
                                        conn2.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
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
                            conn2.presId = context.colorsDefId;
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

    private void writeSubStepProcess(DiagramNode layoutNode, DiagramNode node, Element pts, Element cxns)
     {

        int ord = 0;
        int count = node.items.size();
        for (int idx = 0; idx < count; idx++) {
            DiagramNode child = (DiagramNode) node.items.get(idx);
            // Names are 1-based, so the item at index 0 gets parent_text_1, and its accent and
            // image points use the same suffix.
            child.next.prSet.addAttribute("presName", "parent_text_" + (idx + 1));
            child.next.prSet.addAttribute("presStyleLbl", "revTx");

            // All point-level links share one running ordinal under node.next. Per item the order
            // is the text link, then accent and image_accent when the item has two children, then
            // image when the item has a parent. With two children and a parent, an item takes four
            // ordinals, so the next item starts four higher.
            DiagramConnection conn = newConnection();
            conn.type = "presParOf";
            conn.presId = this.context.colorsDefId;
            conn.srcId = node.next.modelId;
            conn.destId = child.next.modelId;
            conn.srcOrd = ord++;
            addConnection(cxns, conn);

            // Only exactly two children are accepted. Index 0 becomes the accent point and index 1
            // the repeat point, and any other count adds neither.
            if (child.children != null && child.children.length == 2) {
                DiagramNode accentNode = child.children[0];
                Element accentPt = pts.addElement(new QName("pt", this.context.dgmNamespace));
                accentPt.addAttribute("modelId", accentNode.modelId);
                accentPt.addAttribute("type", accentNode.type);
                accentNode.prSet = accentPt.addElement(new QName("prSet", this.context.dgmNamespace));
                accentNode.prSet.addAttribute("presName", "accent_" + (idx + 1));
                accentNode.spPr = accentPt.addElement(new QName("spPr", this.context.dgmNamespace));

                DiagramConnection conn2 = newConnection();
                conn2.type = "presParOf";
                conn2.presId = this.context.colorsDefId;
                conn2.srcId = node.next.modelId;
                conn2.destId = accentNode.modelId;
                conn2.srcOrd = ord++;
                addConnection(cxns, conn2);

                DiagramNode imageNode = addPresNode(
                    layoutNode, child, node.next, pts, cxns,
                    ord++, "image_accent_" + (idx + 1), null);

                DiagramNode repeatNode = child.children[1];
                Element repeatPt = pts.addElement(new QName("pt", this.context.dgmNamespace));
                repeatPt.addAttribute("modelId", repeatNode.modelId);
                repeatPt.addAttribute("type", repeatNode.type);
                repeatNode.prSet = repeatPt.addElement(new QName("prSet", this.context.dgmNamespace));
                repeatNode.prSet.addAttribute("presName", "imageAccentRepeatNode");
                repeatNode.spPr = repeatPt.addElement(new QName("spPr", this.context.dgmNamespace));

                DiagramConnection conn3 = newConnection();
                conn3.type = "presParOf";
                conn3.presId = this.context.colorsDefId;
                // The repeat point is nested under the image-accent point, not under node.next, so
                // its ordinal is 0 in that parent.
                conn3.srcId = imageNode.modelId;
                conn3.destId = repeatNode.modelId;
                conn3.srcOrd = 0;
                addConnection(cxns, conn3);
            }

            // The image pair is built from the item's parent node. Without a parent, the item gets
            // only its text point and possibly its accents.
            if (child.parent != null) {
                DiagramNode imagePres = addPresNode(
                    layoutNode, child.parent, node.next, pts, cxns,
                    ord++, "image_" + (idx + 1), null);

                DiagramNode textPres = addPresPoint(
                    layoutNode, child.parent, imagePres, pts, cxns,
                    0, "imageRepeatNode");

                // The presOf link points the parent's data at the repeat point so that the image
                // content shows there.
                DiagramConnection conn2 = newConnection();
                conn2.type = "presOf";
                conn2.presId = this.context.colorsDefId;
                conn2.srcId = child.parent.modelId;
                conn2.destId = textPres.modelId;
                conn2.srcOrd = 0;
                addConnection(cxns, conn2);
            }
        }
    }

    private void addCompositeParentLayout(DiagramNode layoutNode, DiagramNode node, Element pts, Element cxns)
     {

        int ord = 0;
        int count = node.items.size();
        for (int idx = 0; idx < count; idx++) {
            // subOrd numbers the entries inside one composite and restarts at 0 for each item. ord
            // numbers the entries under node.next across all items.
            int subOrd = 0;
            DiagramNode child = (DiagramNode) node.items.get(idx);

            // A sibTrans entry goes before every item except the first. It takes its ordinal ahead
            // of that item's composite, so the sequence runs composite, sibTrans, composite and so
            // on.
            if (idx > 0 && child.parent != null) {
                addPresNode(layoutNode, child.parent, node.next, pts,
                    cxns, ord++, "sibTrans", null);
            }

            DiagramNode composite = addPresNode(
                layoutNode, child, node.next, pts, cxns,
                ord++, "composite", null);

            // With exactly one child, the Image point comes first inside the composite at subOrd 0
            // and the Parent text follows at 1. Without it, the text is at 0.
            if (child.children != null && child.children.length == 1) {
                DiagramNode imageNode = child.children[0];
                Element imagePt = pts.addElement(new QName("pt", this.context.dgmNamespace));
                imagePt.addAttribute("modelId", imageNode.modelId);
                imagePt.addAttribute("type", imageNode.type);
                imageNode.prSet = imagePt.addElement(new QName("prSet", this.context.dgmNamespace));
                imageNode.prSet.addAttribute("presName", "Image");
                imageNode.spPr = imagePt.addElement(new QName("spPr", this.context.dgmNamespace));

                DiagramConnection conn = newConnection();
                conn.type = "presParOf";
                conn.presId = this.context.colorsDefId;
                conn.srcId = composite.modelId;
                conn.destId = imageNode.modelId;
                conn.srcOrd = subOrd++;
                addConnection(cxns, conn);
            }

            child.next.prSet.addAttribute("presName", "Parent");
            child.next.prSet.addAttribute("presStyleLbl", "revTx");

            DiagramConnection conn = newConnection();
            conn.type = "presParOf";
            conn.presId = this.context.colorsDefId;
            conn.srcId = composite.modelId;
            conn.destId = child.next.modelId;
            conn.srcOrd = subOrd++;
            addConnection(cxns, conn);
        }
    }

    private void writeArcLayout(DiagramNode layoutNode, DiagramNode node, Element pts, Element cxns)
     {

        int ord = 0;
        int count = node.items.size();
        for (int idx = 0; idx < count; idx++) {
            int subOrd = 0;
            DiagramNode child = (DiagramNode) node.items.get(idx);

            DiagramNode composite = addPresNode(
                layoutNode, child, node.next, pts, cxns,
                ord++, "composite", null);

            if (child.children != null && child.children.length == 1) {
                DiagramNode imageNode = child.children[0];
                Element imagePt = pts.addElement(new QName("pt", this.context.dgmNamespace));
                imagePt.addAttribute("modelId", imageNode.modelId);
                imagePt.addAttribute("type", imageNode.type);
                imageNode.prSet = imagePt.addElement(new QName("prSet", this.context.dgmNamespace));
                imageNode.prSet.addAttribute("presName", "Image");
                imageNode.spPr = imagePt.addElement(new QName("spPr", this.context.dgmNamespace));

                DiagramConnection conn = newConnection();
                conn.type = "presParOf";
                conn.presId = this.context.colorsDefId;
                conn.srcId = composite.modelId;
                conn.destId = imageNode.modelId;
                conn.srcOrd = subOrd++;
                addConnection(cxns, conn);
            }

            child.next.prSet.addAttribute("presName", "ParentText");
            child.next.prSet.addAttribute("presStyleLbl", "revTx");

            DiagramConnection conn = newConnection();
            conn.type = "presParOf";
            conn.presId = this.context.colorsDefId;
            conn.srcId = composite.modelId;
            conn.destId = child.next.modelId;
            conn.srcOrd = subOrd++;
            addConnection(cxns, conn);

            // The four corner frames follow the image and text in the composite. Their subOrd
            // values are 1 to 4 without an image, or 2 to 5 with one.
            addPresNode(layoutNode, child, composite, pts, cxns, 
                subOrd++, "tlFrame", "node1");

            addPresNode(layoutNode, child, composite, pts, cxns,
                subOrd++, "trFrame", "node1");

            addPresNode(layoutNode, child, composite, pts, cxns,
                subOrd++, "blFrame", "node1");

            addPresNode(layoutNode, child, composite, pts, cxns,
                subOrd++, "brFrame", "node1");
        }
    }

    private void writeBasicCycle(DiagramNode layoutNode, DiagramNode node, Element pts, Element cxns)
     {
        int ord = 0;
        // The layout handles only a node with exactly one item. A null list, an empty list or more
        // than one item writes nothing.
        if (node.items == null || node.items.size() != 1) {
            return;
        }

        DiagramNode child = (DiagramNode) node.items.get(0);
        child.next.prSet.addAttribute("presName", "Parent");
        child.next.prSet.addAttribute("presStyleLbl", "node0");

        DiagramConnection conn = newConnection();
        conn.type = "presParOf";
        conn.presId = this.context.colorsDefId;
        conn.srcId = node.next.modelId;
        conn.destId = child.next.modelId;
        conn.srcOrd = ord++;
        addConnection(cxns, conn);

        // The six fixed accent shapes hang off node.next at ordinals 1 to 6, right after the
        // Parent link at 0, and before any grandchild entries.
        addPresNode(layoutNode, node, node.next, pts, cxns,
            ord++, "Accent1", "node1");

        addPresNode(layoutNode, node, node.next, pts, cxns,
            ord++, "Accent2", "node1");

        addPresNode(layoutNode, node, node.next, pts, cxns,
            ord++, "Accent3", "node1");

        addPresNode(layoutNode, node, node.next, pts, cxns,
            ord++, "Accent4", "node1");

        addPresNode(layoutNode, node, node.next, pts, cxns,
            ord++, "Accent5", "node1");

        addPresNode(layoutNode, node, node.next, pts, cxns,
            ord++, "Accent6", "node1");

        // Each grandchild's link takes the next shared ordinal, followed by the accent shapes for
        // its position. Only the first five grandchildren get accents. The others get just a Child
        // link with its own number.
        if (child.items != null) {
            int count = child.items.size();
            for (int idx = 0; idx < count; idx++) {
                DiagramNode grandchild = (DiagramNode) child.items.get(idx);
                grandchild.next.prSet.addAttribute("presName", "Child" + (idx + 1));
                grandchild.next.prSet.addAttribute("presStyleLbl", "node1");

                DiagramConnection conn2 = newConnection();
                conn2.type = "presParOf";
                conn2.presId = this.context.colorsDefId;
                conn2.srcId = node.next.modelId;
                conn2.destId = grandchild.next.modelId;
                conn2.srcOrd = ord++;
                addConnection(cxns, conn2);

                if (idx == 0) {
                    DiagramNode nodeA = addPresNode(
                        layoutNode, node, grandchild.next, pts, cxns,
                        ord++, "Accent7", null);

                    // The hold shape sits under its own accent point, so its ordinal restarts at 0
                    // within that parent.
                    addPresNode(layoutNode, node, nodeA, pts, cxns,
                        0, "AccentHold1", "node1");

                    DiagramNode nodeB = addPresNode(
                        layoutNode, node, grandchild.next, pts, cxns,
                        ord++, "Accent8", null);

                    addPresNode(layoutNode, node, nodeB, pts, cxns,
                        0, "AccentHold2", "node1");
                    continue;
                }

                if (idx == 1) {
                    DiagramNode nodeA = addPresNode(
                        layoutNode, node, grandchild.next, pts, cxns,
                        ord++, "Accent9", null);

                    addPresNode(layoutNode, node, nodeA, pts, cxns,
                        0, "AccentHold1", "node1");

                    DiagramNode nodeB = addPresNode(
                        layoutNode, node, grandchild.next, pts, cxns,
                        ord++, "Accent10", null);

                    addPresNode(layoutNode, node, nodeB, pts, cxns,
                        0, "AccentHold2", "node1");

                    DiagramNode nodeC = addPresNode(
                        layoutNode, node, grandchild.next, pts, cxns,
                        ord++, "Accent11", null);

                    addPresNode(layoutNode, node, nodeC, pts, cxns,
                        0, "AccentHold3", "node1");
                    continue;
                }

                if (idx == 2) {
                    DiagramNode nodeA = addPresNode(
                        layoutNode, node, grandchild.next, pts, cxns,
                        ord++, "Accent12", null);

                    addPresNode(layoutNode, node, nodeA, pts, cxns,
                        0, "AccentHold1", "node1");
                    continue;
                }

                if (idx == 3) {
                    DiagramNode nodeA = addPresNode(
                        layoutNode, node, grandchild.next, pts, cxns,
                        ord++, "Accent13", null);

                    addPresNode(layoutNode, node, nodeA, pts, cxns,
                        0, "AccentHold1", "node1");
                    continue;
                }

                if (idx == 4) {
                    DiagramNode nodeA = addPresNode(
                        layoutNode, node, grandchild.next, pts, cxns,
                        ord++, "Accent15", null);

                    addPresNode(layoutNode, node, nodeA, pts, cxns,
                        ord, "AccentHold1", "node1");

                    DiagramNode nodeB = addPresNode(
                        layoutNode, node, grandchild.next, pts, cxns,
                        ord++, "Accent16", null);

                    addPresNode(layoutNode, node, nodeB, pts, cxns,
                        ord, "AccentHold2", "node1");
                }
            }
        }
    }

    private void writeBentProcess(DiagramNode layoutNode, DiagramNode node, Element pts, Element cxns)
     {
        int count = node.items.size();
        int ord = 0;

        // Background and divider are written only when the node carries exactly two children.
        // Index 0 is always the background and index 1 the divider, and together they take
        // ordinals 0 and 1 ahead of every item.
        if (node.children != null && node.children.length == 2) {
            DiagramNode background = node.children[0];
            Element backgroundPt = pts.addElement(new QName("pt", this.context.dgmNamespace));
            backgroundPt.addAttribute("modelId", background.modelId);
            backgroundPt.addAttribute("type", background.type);
            background.prSet = backgroundPt.addElement(new QName("prSet", this.context.dgmNamespace));
            background.prSet.addAttribute("presName", "Background");
            background.spPr = backgroundPt.addElement(new QName("spPr", this.context.dgmNamespace));
            // Both shapes are tied to the root's model id rather than to this node, so root must
            // be set before this method runs.
            background.prSet.setAttributeValue("presAssocID", this.root.modelId);

            DiagramConnection conn1 = newConnection();
            conn1.type = "presParOf";
            conn1.presId = this.context.colorsDefId;
            conn1.srcId = node.next.modelId;
            conn1.destId = background.modelId;
            conn1.srcOrd = ord++;
            addConnection(cxns, conn1);

            DiagramNode divider = node.children[1];
            Element dividerPt = pts.addElement(new QName("pt", this.context.dgmNamespace));
            dividerPt.addAttribute("modelId", divider.modelId);
            dividerPt.addAttribute("type", divider.type);
            divider.prSet = dividerPt.addElement(new QName("prSet", this.context.dgmNamespace));
            divider.prSet.addAttribute("presName", "Divider");
            divider.spPr = dividerPt.addElement(new QName("spPr", this.context.dgmNamespace));
            divider.prSet.setAttributeValue("presAssocID", this.root.modelId);

            DiagramConnection conn2 = newConnection();
            conn2.type = "presParOf";
            conn2.presId = this.context.colorsDefId;
            conn2.srcId = node.next.modelId;
            conn2.destId = divider.modelId;
            conn2.srcOrd = ord++;
            addConnection(cxns, conn2);
        }

        // Items without exactly one sub-item are skipped here but still get a ParentText and
        // ParentShape pair in the next loop. The ChildText suffix follows the item's position, so
        // the numbers can have gaps.
        for (int idx = 0; idx < count; idx++) {
            DiagramNode child = (DiagramNode) node.items.get(idx);
            if (child.items == null || child.items.size() != 1) {
                continue;
            }

            DiagramNode grandchild = (DiagramNode) child.items.get(0);
            grandchild.next.prSet.addAttribute("presName", "ChildText" + (idx + 1));
            grandchild.next.prSet.addAttribute("presStyleLbl", "revTx");

            DiagramConnection conn1 = newConnection();
            conn1.type = "presParOf";
            conn1.presId = this.context.colorsDefId;
            conn1.srcId = node.next.modelId;
            conn1.destId = grandchild.next.modelId;
            conn1.srcOrd = ord++;
            addConnection(cxns, conn1);
        }

        // This second pass starts numbering where the ChildText links ended. All ChildText entries
        // therefore come before any parent entry, whatever the item order.
        for (int idx = 0; idx < count; idx++) {
            DiagramNode child = (DiagramNode) node.items.get(idx);

            // Each item adds two entries, a ParentText point and its ParentShape link, so the pair
            // takes two consecutive ordinals. With background and divider present and three items
            // that each have one sub-item, the ordinals run 0 and 1 for background and divider, 2
            // to 4 for the ChildText links, and 5 to 10 for the three pairs.
            addPresNode(layoutNode, node, node.next, pts, cxns,
                ord++, "ParentText" + (idx + 1), "revTx");

            child.next.prSet.addAttribute("presName", "ParentShape" + (idx + 1));
            child.next.prSet.addAttribute("presStyleLbl", "alignImgPlace1");

            DiagramConnection conn1 = newConnection();
            conn1.type = "presParOf";
            conn1.presId = this.context.colorsDefId;
            conn1.srcId = node.next.modelId;
            conn1.destId = child.next.modelId;
            conn1.srcOrd = ord++;
            addConnection(cxns, conn1);
        }
    }

    private void writeHierarchy(DiagramNode layoutNode, DiagramNode node, Element pts, Element cxns)
     {

        int ord = 0;
        int count = node.items.size();
        for (int idx = 0; idx < count; idx++) {
            int subOrd = 0;
            DiagramNode child = (DiagramNode) node.items.get(idx);

            DiagramNode composite = addPresNode(
                layoutNode, child, node.next, pts, cxns,
                ord++, "composite", null);

            if (child.children != null && child.children.length == 1) {
                DiagramNode imageNode = child.children[0];
                Element imagePt = pts.addElement(new QName("pt", this.context.dgmNamespace));
                imagePt.addAttribute("modelId", imageNode.modelId);
                imagePt.addAttribute("type", imageNode.type);
                imageNode.prSet = imagePt.addElement(new QName("prSet", this.context.dgmNamespace));
                imageNode.prSet.addAttribute("presName", "Image");
                imageNode.spPr = imagePt.addElement(new QName("spPr", this.context.dgmNamespace));

                DiagramConnection conn = newConnection();
                conn.type = "presParOf";
                conn.presId = this.context.colorsDefId;
                conn.srcId = composite.modelId;
                conn.destId = imageNode.modelId;
                conn.srcOrd = subOrd++;
                addConnection(cxns, conn);
            }

            // The Accent shape always sits between the optional Image and the Parent text. Its
            // subOrd is therefore 0 or 1 depending on whether an image was added.
            addPresNode(layoutNode, child, composite, pts, cxns,
                subOrd++, "Accent", "parChTrans1D1");

            child.next.prSet.addAttribute("presName", "Parent");
            child.next.prSet.addAttribute("presStyleLbl", "revTx");

            DiagramConnection conn = newConnection();
            conn.type = "presParOf";
            conn.presId = this.context.colorsDefId;
            conn.srcId = composite.modelId;
            conn.destId = child.next.modelId;
            conn.srcOrd = subOrd++;
            addConnection(cxns, conn);

            // Here the sibTrans entry follows every item but the last. It comes after that item's
            // composite, so n items add n-1 transitions.
            if (idx < count - 1 && child.parent != null) {
                addPresNode(layoutNode, child.parent, node.next, pts, cxns,
                    ord++, "sibTrans", null);
            }
        }
    }

    private void writeCirclePairList(DiagramNode layoutNode, DiagramNode node, Element pts, Element cxns)
     {

        int count = node.items.size();
        int ord = 0;

        // Each item adds four points under node.next, in order text, textaccent, image and
        // imageaccent. Item k (1-based) therefore takes ordinals 4(k-1) to 4k-1.
        for (int idx = 0; idx < count; idx++) {
            DiagramNode child = (DiagramNode) node.items.get(idx);

            DiagramNode textNode = addPresNode(
                layoutNode, child, node.next, pts, cxns,
                ord++, "text" + (idx + 1), null);

            // The item's own point is nested inside its text point as the repeat node, so its link
            // ordinal is 0 there.
            child.next.prSet.addAttribute("presName", "textRepeatNode");

            DiagramConnection conn1 = newConnection();
            conn1.type = "presParOf";
            conn1.presId = this.context.colorsDefId;
            conn1.srcId = textNode.modelId;
            conn1.destId = child.next.modelId;
            conn1.srcOrd = 0;
            addConnection(cxns, conn1);

            DiagramNode textAccent = addPresNode(
                layoutNode, child, node.next, pts, cxns,
                ord++, "textaccent" + (idx + 1), null);

            addPresNode(layoutNode, child, textAccent, pts, cxns,
                0, "accentRepeatNode", "solidAlignAcc1");

            // The image and image-accent points are built from the item's parent, which must be
            // non-null here. Unlike the other layouts, this one has no guard for it.
            DiagramNode imageNode = addPresNode(
                layoutNode, child.parent, node.next, pts, cxns,
                ord++, "image" + (idx + 1), null);

            DiagramNode imageRepeat = addPresNode(
                layoutNode, child.parent, imageNode, pts, cxns,
                0, "imageRepeatNode", "alignAcc1");

            // The presOf link places the parent's data in the image repeat point.
            DiagramConnection conn2 = newConnection();
            conn2.type = "presOf";
            conn2.presId = this.context.colorsDefId;
            conn2.srcId = child.parent.modelId;
            conn2.destId = imageRepeat.modelId;
            conn2.srcOrd = 0;
            addConnection(cxns, conn2);

            DiagramNode imageAccent = addPresNode(
                layoutNode, child.parent, node.next, pts, cxns,
                ord++, "imageaccent" + (idx + 1), null);

            addPresNode(layoutNode, child.parent, imageAccent, pts, cxns,
                0, "accentRepeatNode", "solidAlignAcc1");
        }
    }

    private void addCompositeNode0Layout(DiagramNode layoutNode, DiagramNode node, Element pts, Element cxns)
     {

        int ord = 0;
        int count = node.items.size();
        for (int idx = 0; idx < count; idx++) {
            int subOrd = 0;
            DiagramNode child = (DiagramNode) node.items.get(idx);

            // The sibTrans entry comes before every item but the first, the same as the composite
            // parent layout. The only difference there is the node0 style on the text.
            if (idx > 0 && child.parent != null) {
                addPresNode(layoutNode, child.parent, node.next, pts,
                    cxns, ord++, "sibTrans", null);
            }

            DiagramNode composite = addPresNode(
                layoutNode, child, node.next, pts, cxns,
                ord++, "composite", null);

            if (child.children != null && child.children.length == 1) {
                DiagramNode imageNode = child.children[0];
                Element imagePt = pts.addElement(new QName("pt", this.context.dgmNamespace));
                imagePt.addAttribute("modelId", imageNode.modelId);
                imagePt.addAttribute("type", imageNode.type);
                imageNode.prSet = imagePt.addElement(new QName("prSet", this.context.dgmNamespace));
                imageNode.prSet.addAttribute("presName", "Image");
                imageNode.spPr = imagePt.addElement(new QName("spPr", this.context.dgmNamespace));

                DiagramConnection conn1 = newConnection();
                conn1.type = "presParOf";
                conn1.presId = this.context.colorsDefId;
                conn1.srcId = composite.modelId;
                conn1.destId = imageNode.modelId;
                conn1.srcOrd = subOrd++;
                addConnection(cxns, conn1);
            }

            child.next.prSet.addAttribute("presName", "Parent");
            child.next.prSet.addAttribute("presStyleLbl", "node0");

            DiagramConnection conn = newConnection();
            conn.type = "presParOf";
            conn.presId = this.context.colorsDefId;
            conn.srcId = composite.modelId;
            conn.destId = child.next.modelId;
            conn.srcOrd = subOrd++;
            addConnection(cxns, conn);
        }
    }

    private void writeGearList(DiagramNode layoutNode, DiagramNode node, Element pts, Element cxns)
     {

        int ord = 0;
        int count = node.items.size();
        for (int idx = 0; idx < count; idx++) {
            int subOrd = 0;
            DiagramNode child = (DiagramNode) node.items.get(idx);

            DiagramNode composite = addPresNode(
                layoutNode, child, node.next, pts, cxns,
                ord++, "composite", null);

            // Here the text rect2 comes first in the composite at subOrd 0, and the optional rect1
            // follows at 1. That is the reverse of the rect2/node1 layout below.
            child.next.prSet.addAttribute("presName", "rect2");
            child.next.prSet.addAttribute("presStyleLbl", "revTx");

            DiagramConnection conn1 = newConnection();
            conn1.type = "presParOf";
            conn1.presId = this.context.colorsDefId;
            conn1.srcId = composite.modelId;
            conn1.destId = child.next.modelId;
            conn1.srcOrd = subOrd++;
            addConnection(cxns, conn1);

            if (child.children != null && child.children.length == 1) {
                DiagramNode rectNode = child.children[0];
                Element rectPt = pts.addElement(new QName("pt", this.context.dgmNamespace));
                rectPt.addAttribute("modelId", rectNode.modelId);
                rectPt.addAttribute("type", rectNode.type);
                rectNode.prSet = rectPt.addElement(new QName("prSet", this.context.dgmNamespace));
                rectNode.prSet.addAttribute("presName", "rect1");
                rectNode.spPr = rectPt.addElement(new QName("spPr", this.context.dgmNamespace));

                DiagramConnection conn2 = newConnection();
                conn2.type = "presParOf";
                conn2.presId = this.context.colorsDefId;
                conn2.srcId = composite.modelId;
                conn2.destId = rectNode.modelId;
                conn2.srcOrd = subOrd++;
                addConnection(cxns, conn2);
            }

            // The transition follows each item except the last, the same pattern as the composite
            // accent layout.
            if (idx < count - 1 && child.parent != null) {
                addPresNode(layoutNode, child.parent, node.next, pts,
                    cxns, ord++, "sibTrans", null);
            }
        }
    }

    private void addRect2Node1Layout(DiagramNode layoutNode, DiagramNode node, Element pts, Element cxns)
     {

        int ord = 0;
        int count = node.items.size();
        for (int idx = 0; idx < count; idx++) {
            int subOrd = 0;
            DiagramNode child = (DiagramNode) node.items.get(idx);

            // The transition comes before each item except the first, so its ordinal precedes that
            // item's composite.
            if (idx > 0 && child.parent != null) {
                addPresNode(layoutNode, child.parent, node.next, pts,
                    cxns, ord++, "sibTrans", null);
            }

            DiagramNode composite = addPresNode(
                layoutNode, child, node.next, pts, cxns,
                ord++, "composite", null);

            // With exactly one child, rect1 takes subOrd 0 and pushes rect2 to 1.
            if (child.children != null && child.children.length == 1) {
                DiagramNode rectNode = child.children[0];
                Element rectPt = pts.addElement(new QName("pt", this.context.dgmNamespace));
                rectPt.addAttribute("modelId", rectNode.modelId);
                rectPt.addAttribute("type", rectNode.type);
                rectNode.prSet = rectPt.addElement(new QName("prSet", this.context.dgmNamespace));
                rectNode.prSet.addAttribute("presName", "rect1");
                rectNode.spPr = rectPt.addElement(new QName("spPr", this.context.dgmNamespace));

                DiagramConnection conn1 = newConnection();
                conn1.type = "presParOf";
                conn1.presId = this.context.colorsDefId;
                conn1.srcId = composite.modelId;
                conn1.destId = rectNode.modelId;
                conn1.srcOrd = subOrd++;
                addConnection(cxns, conn1);
            }

            child.next.prSet.addAttribute("presName", "rect2");
            child.next.prSet.addAttribute("presStyleLbl", "node1");

            DiagramConnection conn = newConnection();
            conn.type = "presParOf";
            conn.presId = this.context.colorsDefId;
            conn.srcId = composite.modelId;
            conn.destId = child.next.modelId;
            conn.srcOrd = subOrd++;
            addConnection(cxns, conn);
        }
    }

	/**
	 * Lays out one composite per top-level item. A "sibTrans" point comes before every item except
	 * the first, so n items give 2n-1 points under pres.next, with cxnCount giving each its order:
	 * 3 items give orders 0 through 4.
	 */
	private void layoutComposite(DiagramNode layoutRoot, DiagramNode pres, Element relsList, Element cxnList) {
		int cxnCount = 0;
		int cnt = pres.items.size();
		for (int ix = 0; ix < cnt; ix++) {
			int conCxnCount = 0;
			DiagramNode item = pres.items.get(ix);
			// The separator comes from item.parent; an item without one gets no separator, and
			// cxnCount then skips nothing, so later orders move down by one.
			if ((ix > 0) && (item.parent != null)) {
				addPresNode(layoutRoot, item.parent, pres.next, relsList, cxnList, cxnCount++, "sibTrans", null);
			}
			
			DiagramNode compNode = addPresNode(layoutRoot, item, pres.next, relsList, cxnList, cxnCount++, "composite", null);

			// Only an item with exactly one child gets a "rect1" point. With none or several
			// children, the "rect2" text point below takes order 0 under the composite instead of
			// 1.
			if ((item.children != null) && (item.children.length == 1)) {
				DiagramNode srcPt = item.children[0];
				Element srcEl = relsList.addElement(new QName("pt", context.dgmNamespace));
				srcEl.addAttribute("modelId", srcPt.modelId);
				srcEl.addAttribute("type", srcPt.type);
				srcPt.prSet = srcEl.addElement(new QName("prSet", context.dgmNamespace));
				srcPt.prSet.addAttribute("presName", "rect1");
				srcPt.spPr = srcEl.addElement(new QName("spPr", context.dgmNamespace));
				DiagramConnection cxn = newConnection();
				cxn.type = "presParOf";
				cxn.presId = context.colorsDefId;
				cxn.srcId = compNode.modelId;
				cxn.destId = srcPt.modelId;
				cxn.srcOrd = conCxnCount++;
				addConnection(cxnList, cxn);
			}

			// Assumes item.next and its prSet were set up earlier; a null here stops the whole
			// layout with an exception.
			item.next.prSet.addAttribute("presName", "rect2");
			item.next.prSet.addAttribute("presStyleLbl", "trBgShp");
			DiagramConnection cxn = newConnection();
			cxn.type = "presParOf";
			cxn.presId = context.colorsDefId;
			cxn.srcId = compNode.modelId;
			cxn.destId = item.next.modelId;
			cxn.srcOrd = conCxnCount++;
			addConnection(cxnList, cxn);
		}
	}

	/**
	 * Lays out the two-level hierarchy. Each top-level item gets a "root1" point with its text at
	 * order 0 and a "level2hierChild" container at order 1, and the item's children are placed in
	 * that container.
	 */
	private void writeVerticalChevronList(DiagramNode layoutRoot, DiagramNode pres, Element relsList, Element cxnList) { 
		int cxnCount = 0;
		int cnt = pres.items.size();
		for (int ix = 0; ix < cnt; ix++) {
			DiagramNode item = pres.items.get(ix);
			DiagramNode root1Node = addPresNode(layoutRoot, item, pres.next, relsList, cxnList, cxnCount++, "root1", null);
			item.next.prSet.addAttribute("presName", "LevelOneTextNode");
			item.next.prSet.addAttribute("presStyleLbl", "node0");
			DiagramConnection cxn = newConnection();
			cxn.type = "presParOf";
			cxn.presId = context.colorsDefId;
			cxn.srcId = root1Node.modelId;
			cxn.destId = item.next.modelId;
			cxn.srcOrd = 0;
			addConnection(cxnList, cxn);

			// The order is fixed at 1 because the text connection to item.next holds order 0 under
			// root1Node.
			DiagramNode level2Node = addPresNode(layoutRoot, item, root1Node, relsList, cxnList, 1, "level2hierChild", null);
			
			// Lay out the child items
			if ((item.items != null) && (item.items.size() > 0)) {
				// Connector and child points share one order counter inside level2Node. Two
				// children give orders 0 (root2), 1 (conn2-1) and 2 (root2), since only a child
				// with a previous node gets a connector.
				int conCxnCount = 0;
				int citcnt = item.items.size();
				for (int cit = 0; cit < citcnt; cit++) {
					DiagramNode cItem = item.items.get(cit);
					// A child with no previous node gets no connector; in the usual case that is
					// the first child.
					if (cItem.previous != null) {
						DiagramNode conn21Node = addPresPoint(layoutRoot, cItem.previous, level2Node, relsList, cxnList, conCxnCount++, "conn2-1");
						// The connector text is always order 0 under its own conn2-1 point,
						// because it is that point's only child.
						addPresNode(layoutRoot, cItem.previous, conn21Node, relsList, cxnList, 0, "connTx", "parChTrans1D2");
					}

					DiagramNode root2Node = addPresNode(layoutRoot, cItem, level2Node, relsList, cxnList, conCxnCount++, "root2", null);
					cItem.next.prSet.addAttribute("presName", "LevelTwoTextNode");
					cItem.next.prSet.addAttribute("presStyleLbl", "node0");
					// Orders under root2 restart at 0: the text point is 0 and the level3
					// container is 1.
					int cx = 0;
					DiagramConnection cx2 = newConnection();
					cx2.type = "presParOf";
					cx2.presId = context.colorsDefId;
					cx2.srcId = root2Node.modelId;
					cx2.destId = cItem.next.modelId;
					cx2.srcOrd = cx++;
					addConnection(cxnList, cx2);

					DiagramNode level3Node = addPresNode(layoutRoot, cItem, root2Node, relsList, cxnList, cx++, "level3hierChild", null);
					layoutLevel3(layoutRoot, relsList, cxnList, cItem, level3Node);
				}
			}
		}
	}

	/**
	 * Recursive step for levels below two. It repeats the child pattern of writeVerticalChevronList inside
	 * parNode and stops when an item has no children. Depth is bounded only by how deep the model
	 * tree goes.
	 */
	private void layoutLevel3(DiagramNode layoutRoot, Element relsList, Element cxnList, DiagramNode parent, DiagramNode parNode) {
		int cnt;
		if ((parent.items == null) || (parent.items.size() < 1)) {
			return;
		}
		int cxnCount = 0;
		cnt = parent.items.size();
		for (int ix = 0; ix < cnt; ix++) {
			DiagramNode item = parent.items.get(ix);
			if (item.previous != null) {
				DiagramNode conn21Node = addPresPoint(layoutRoot, item.previous, parNode, relsList, cxnList, cxnCount++, "conn2-1");
				addPresNode(layoutRoot, item.previous, conn21Node, relsList, cxnList, 0, "connTx", "parChTrans1D2");
			}

			DiagramNode root2Node = addPresNode(layoutRoot, item, parNode, relsList, cxnList, cxnCount++, "root2", null);
			item.next.prSet.addAttribute("presName", "LevelTwoTextNode");
			item.next.prSet.addAttribute("presStyleLbl", "node0");
			int cx = 0;
			DiagramConnection cx2 = newConnection();
			cx2.type = "presParOf";
			cx2.presId = context.colorsDefId;
			cx2.srcId = root2Node.modelId;
			cx2.destId = item.next.modelId;
			cx2.srcOrd = cx++;
			addConnection(cxnList, cx2);

			DiagramNode level3Node = addPresNode(layoutRoot, item, root2Node, relsList, cxnList, cx++, "level3hierChild", null);
			layoutLevel3(layoutRoot, relsList, cxnList, item, level3Node);
		}
		return;
	}

	/**
	 * Builds two sibling flows under pres.next: "hierFlow" at order 0 holds the first item and all
	 * the child hierarchies, and "bgShapesFlow" at order 1 holds one background rectangle for each
	 * later item.
	 */
	private void layoutBackgroundFlow(DiagramNode layoutRoot, DiagramNode pres, Element relsList, Element cxnList) {
		int cnt = pres.items.size();
		String vsMod = "vSp";

		DiagramNode hierFlow = addPresNode(layoutRoot, pres, pres.next, relsList, cxnList, 0, "hierFlow", null);
		DiagramNode bgFlow = addPresNode(layoutRoot, pres, pres.next, relsList, cxnList, 1, "bgShapesFlow", null);
		
		// "firstBuf" takes order 0 in hierFlow, so "hierChild1" is at order 1.
		addPresNode(layoutRoot, pres, hierFlow, relsList, cxnList, 0, "firstBuf", null);
		
		DiagramNode hierChild1 = addPresNode(layoutRoot, pres, hierFlow, relsList, cxnList, 1, "hierChild1", null);
		// Set only while ix == 0. Children of later items are still attached to the first item's
		// hierChild2, so an empty item list is the only case where it stays null.
		DiagramNode hierChild2 = null;
		int bgNodeCount = 0;
		for (int ix = 0; ix < cnt; ix++) {
			DiagramNode item = pres.items.get(ix);
			
			// The first item becomes the level-one shape. Every other item becomes a background
			// rectangle instead.
			if (ix == 0) {
				DiagramNode modNode = addPresNode(layoutRoot, item, hierChild1, relsList, cxnList, 0, "Name14", null);
				item.next.prSet.addAttribute("presName", "level1Shape");
				item.next.prSet.addAttribute("presStyleLbl", "node0");
				DiagramConnection cxn = newConnection();
				cxn.type = "presParOf";
				cxn.presId = context.colorsDefId;
				cxn.srcId = modNode.modelId;
				cxn.destId = item.next.modelId;
				cxn.srcOrd = 0;
				addConnection(cxnList, cxn);
				hierChild2 = addPresNode(layoutRoot, item, modNode, relsList, cxnList, 1, "hierChild2", null);
			}
			else {
				DiagramNode bgCompNode = addPresNode(layoutRoot, item, bgFlow, relsList, cxnList, bgNodeCount++, "rectComp", null);
				item.next.prSet.addAttribute("presName", "bgRect");
				item.next.prSet.addAttribute("presStyleLbl", "bgShp");
				DiagramConnection cxn = newConnection();
				cxn.type = "presParOf";
				cxn.presId = context.colorsDefId;
				cxn.srcId = bgCompNode.modelId;
				cxn.destId = item.next.modelId;
				cxn.srcOrd = 0;
				addConnection(cxnList, cxn);
				addPresNode(layoutRoot, item, bgCompNode, relsList, cxnList, 1, "bgRectTx", "bgShp");
				
				// A "spComp" spacer follows each background rectangle except the last, and
				// bgNodeCount interleaves the two. Items 1 through 3 give rectComp 0, spComp 1,
				// rectComp 2, spComp 3 and rectComp 4.
				if (ix < cnt - 1) {
					DiagramNode spHolder = addPresNode(layoutRoot, item, bgFlow, relsList, cxnList, bgNodeCount++, "spComp", null);
					addPresNode(layoutRoot, item, spHolder, relsList, cxnList, 0, vsMod, null);
				}
			}
			
			// Lay out the child items
			int conCxnCount = 0;
			if (item.items != null) {
				int citcnt = item.items.size();
				for (int cit = 0; cit < citcnt; cit++) {
					DiagramNode cItem = item.items.get(cit);
					// Children with no text point are skipped, because the level2Shape label is
					// written to cItem.next.
					if ((cItem == null) || (cItem.next == null)) {
						continue;
					}
					
					if (cItem.previous != null) { // Create a conn node
						addPresPoint(layoutRoot, cItem.previous, hierChild2, relsList, cxnList, conCxnCount++, "Name19");
					}

					DiagramNode level2Node = addPresNode(layoutRoot, cItem, hierChild2, relsList, cxnList, conCxnCount++, "Name21", null);
					cItem.next.prSet.addAttribute("presName", "level2Shape");
					cItem.next.prSet.addAttribute("presStyleLbl", "node2");
					int cx = 0;
					DiagramConnection cx2 = newConnection();
					cx2.type = "presParOf";
					cx2.presId = context.colorsDefId;
					cx2.srcId = level2Node.modelId;
					cx2.destId = cItem.next.modelId;
					cx2.srcOrd = cx++;
					addConnection(cxnList, cx2);

					DiagramNode level3Node = addPresNode(layoutRoot, cItem, level2Node, relsList, cxnList, cx++, "hierChild3", null);
					layoutLevel3Nodes(layoutRoot, relsList, cxnList, cItem, level3Node);
				}
			}
		}
	}

	/**
	 * Recursive form of the child layout in layoutBackgroundFlow. Unlike that loop, it does not
	 * skip an item whose next is null.
	 */
	private void layoutLevel3Nodes(DiagramNode layoutRoot, Element relsList, Element cxnList, DiagramNode parent, DiagramNode parNode) {
		if ((parent.items == null) || (parent.items.size() < 1)) {
			return;
		}

		int cxnCount = 0;
		for (int ix = 0; ix < parent.items.size(); ix++) {
			DiagramNode item = parent.items.get(ix);
			if (item == null) {
				continue;
			}
			
			if (item.previous != null) { // Create a conn node
				addPresPoint(layoutRoot, item.previous, parNode, relsList, cxnList, cxnCount++, "Name19");
			}

			DiagramNode level2Node = addPresNode(layoutRoot, item, parNode, relsList, cxnList, cxnCount++, "Name21", null);
			item.next.prSet.addAttribute("presName", "level2Shape");
			item.next.prSet.addAttribute("presStyleLbl", "node2");
			int cx = 0;
			DiagramConnection cx2 = newConnection();
			cx2.type = "presParOf";
			cx2.presId = context.colorsDefId;
			cx2.srcId = level2Node.modelId;
			cx2.destId = item.next.modelId;
			cx2.srcOrd = cx++;
			addConnection(cxnList, cx2);

			DiagramNode level3Node = addPresNode(layoutRoot, item, level2Node, relsList, cxnList, cx++, "hierChild3", null);
			layoutLevel3Nodes(layoutRoot, relsList, cxnList, item, level3Node);
		}
	}

	/**
	 * Same frame as layoutBackgroundFlow, but hierChild2 is local to each pass of the loop, so
	 * only the first item's children are laid out; those of later items are skipped by the null
	 * check.
	 */
	private void layoutNameFlow(DiagramNode layoutRoot, DiagramNode pres, Element relsList, Element cxnList) {
		int cnt = pres.items.size();
		String vsMod = "vSp";

		DiagramNode hierFlow = addPresNode(layoutRoot, pres, pres.next, relsList, cxnList, 0, "hierFlow", null);
		DiagramNode bgFlow = addPresNode(layoutRoot, pres, pres.next, relsList, cxnList, 1, "bgShapesFlow", null);
		
		addPresNode(layoutRoot, pres, hierFlow, relsList, cxnList, 0, "firstBuf", null);

		int bgCxnCount = 0;
		int bgNodeCount = 0;
		DiagramNode hierChild1 = addPresNode(layoutRoot, pres, hierFlow, relsList, cxnList, 1, "hierChild1", null);
		for (int ix = 0; ix < cnt; ix++) {
			DiagramNode item = pres.items.get(ix);
			DiagramNode hierChild2 = null;
			if (ix == 0) { // The first item is a standalone level1 item
				// bgCxnCount is read only here, when it is 0, so "Name17" always has order 0 under
				// hierChild1.
				DiagramNode name17 = addPresNode(layoutRoot, item, hierChild1, relsList, cxnList, bgCxnCount++, "Name17", null);
				item.next.prSet.addAttribute("presName", "level1Shape");
				item.next.prSet.addAttribute("presStyleLbl", "node0");
				DiagramConnection cxn = newConnection();
				cxn.type = "presParOf";
				cxn.presId = context.colorsDefId;
				cxn.srcId = name17.modelId;
				cxn.destId = item.next.modelId;
				cxn.srcOrd = 0;
				addConnection(cxnList, cxn);
				hierChild2 = addPresNode(layoutRoot, item, name17, relsList, cxnList, 1, "hierChild2", null);
			}
			else {
				DiagramNode bgCompNode = addPresNode(layoutRoot, item, bgFlow, relsList, cxnList, bgNodeCount++, "rectComp", null);
				item.next.prSet.addAttribute("presName", "bgRect");
				item.next.prSet.addAttribute("presStyleLbl", "bgShp");
				DiagramConnection cxn = newConnection();
				cxn.type = "presParOf";
				cxn.presId = context.colorsDefId;
				cxn.srcId = bgCompNode.modelId;
				cxn.destId = item.next.modelId;
				cxn.srcOrd = 0;
				addConnection(cxnList, cxn);
				addPresNode(layoutRoot, item, bgCompNode, relsList, cxnList, 1, "bgRectTx", "bgShp");

				if (ix < cnt - 1) {
					DiagramNode spHolder = addPresNode(layoutRoot, item, bgFlow, relsList, cxnList, bgNodeCount++, "spComp", null);
					addPresNode(layoutRoot, item, spHolder, relsList, cxnList, 0, vsMod, null);
				}
			}
			int conCxnCount = 0;
			// Lay out the child items
			if (item.items != null) {
				int citcnt = item.items.size();
				for (int cit = 0; cit < citcnt; cit++) {
					DiagramNode cItem = item.items.get(cit);
					if ((cItem == null) || (hierChild2 == null)) {
						continue;
					}
					
					if (cItem.previous != null) { // Create a conn node
						// Here the connector is a single "Name25" node rather than a point with a
						// separate text node.
						addPresNode(layoutRoot, cItem.previous, hierChild2, relsList, cxnList, conCxnCount++, "Name25", "parChTrans1D2");
					}

					DiagramNode level2Node = addPresNode(layoutRoot, cItem, hierChild2, relsList, cxnList, conCxnCount++, "Name30", null);
					cItem.next.prSet.addAttribute("presName", "level2Shape");
					cItem.next.prSet.addAttribute("presStyleLbl", "node2");
					int cx = 0;
					DiagramConnection cx2 = newConnection();
					cx2.type = "presParOf";
					cx2.presId = context.colorsDefId;
					cx2.srcId = level2Node.modelId;
					cx2.destId = cItem.next.modelId;
					cx2.srcOrd = cx++;
					addConnection(cxnList, cx2);

					DiagramNode level3Node = addPresNode(layoutRoot, cItem, level2Node, relsList, cxnList, cx++, "hierChild3", null);
					layoutNameLevel3(layoutRoot, relsList, cxnList, cItem, level3Node);
				}
			}
		}
	}

	/**
	 * Unlike the caller, this adds a "Name25" connector for every item, including ones whose
	 * previous node is null.
	 */
	private void layoutNameLevel3(DiagramNode layoutRoot, Element relsList, Element cxnList, DiagramNode parent, DiagramNode parNode) {
		if ((parent.items == null) || (parent.items.size() < 1)) {
			return;
		}

		int cxnCount = 0;
		for (int ix = 0; ix < parent.items.size(); ix++) {
			DiagramNode item = parent.items.get(ix);
			addPresNode(layoutRoot, item.previous, parNode, relsList, cxnList, cxnCount++, "Name25", "parChTrans1D2");

			DiagramNode level2Node = addPresNode(layoutRoot, item, parNode, relsList, cxnList, cxnCount++, "Name30", null);
			item.next.prSet.addAttribute("presName", "level2Shape");
			item.next.prSet.addAttribute("presStyleLbl", "node2");
			int cx = 0;
			DiagramConnection cx2 = newConnection();
			cx2.type = "presParOf";
			cx2.presId = context.colorsDefId;
			cx2.srcId = level2Node.modelId;
			cx2.destId = item.next.modelId;
			cx2.srcOrd = cx++;
			addConnection(cxnList, cx2);

			DiagramNode level3Node = addPresNode(layoutRoot, item, level2Node, relsList, cxnList, cx++, "hierChild3", null);
			layoutNameLevel3(layoutRoot, relsList, cxnList, item, level3Node);
		}
	}

	/**
	 * Every item and child gets a connector pair ("conn2-1" plus "connTx") built from its previous
	 * node, whether or not that node exists.
	 */
	private void writeFirstPictureList(DiagramNode layoutRoot, DiagramNode pres, Element relsList, Element cxnList) {
		int cxnCount = 0;
		int cnt = pres.items.size();
		for (int ix = 0; ix < cnt; ix++) {
			int conCxnCount = 0;
			DiagramNode item = pres.items.get(ix);
			DiagramNode root1Node = addPresNode(layoutRoot, item, pres.next, relsList, cxnList, cxnCount++, "root1", null);
			item.next.prSet.addAttribute("presName", "LevelOneTextNode");
			item.next.prSet.addAttribute("presStyleLbl", "node0");
			DiagramConnection cxn = newConnection();
			cxn.type = "presParOf";
			cxn.presId = context.colorsDefId;
			cxn.srcId = root1Node.modelId;
			cxn.destId = item.next.modelId;
			cxn.srcOrd = conCxnCount++;
			addConnection(cxnList, cxn);

			DiagramNode chh = addPresNode(layoutRoot, item, root1Node, relsList, cxnList, conCxnCount++, "level2hierChild", null);
			int cx = 0;
			
			// The connector takes order 0 in the level2hierChild container, so the children's
			// root2 points start at 1.
			DiagramNode conn2Node = addPresNode(layoutRoot, item.previous, chh, relsList, cxnList, cx++, "conn2-1", "parChTrans1D2");
			addPresNode(layoutRoot, item.previous, conn2Node, relsList, cxnList, 0, "connTx", "parChTrans1D2");
			
			// Lay out the child items
			if (item.items != null) {
				int citcnt = item.items.size();
				for (int cit = 0; cit < citcnt; cit++) {
					DiagramNode cItem = item.items.get(cit);
					DiagramNode root2Node = addPresNode(layoutRoot, cItem, chh, relsList, cxnList, cx++, "root2", null);
					cItem.next.prSet.addAttribute("presName", "LevelTwoTextNode");
					cItem.next.prSet.addAttribute("presStyleLbl", "node0");
					int cy = 0;
					DiagramConnection cx2 = newConnection();
					cx2.type = "presParOf";
					cx2.presId = context.colorsDefId;
					cx2.srcId = root2Node.modelId;
					cx2.destId = cItem.next.modelId;
					cx2.srcOrd = cy++;
					addConnection(cxnList, cx2);

					DiagramNode lth = addPresNode(layoutRoot, cItem, root2Node, relsList, cxnList, cy++, "level3hierChild", null);
					// The connector is at order 0 inside each level3hierChild.
					// layoutConnectedLevel starts its counter at 1 so that the children come after
					// it.
					DiagramNode conn3Node = addPresNode(layoutRoot, cItem.previous, lth, relsList, cxnList, 0, "conn2-1", "parChTrans1D2");
					addPresNode(layoutRoot, cItem.previous, conn3Node, relsList, cxnList, 0, "connTx", "parChTrans1D2");
					layoutConnectedLevel(layoutRoot, relsList, cxnList, cItem, lth);
				}
			}
		}
	}

	private void layoutConnectedLevel(DiagramNode layoutRoot, Element relsList, Element cxnList, DiagramNode pres, DiagramNode parNode) {
		// Starts at 1 because the caller has already put the connector at order 0 in parNode.
		int conCxnCount = 1;
		if ((pres.items == null) || (pres.items.size() < 1)) {
			return;
		}
		
		for (int ix = 0; ix < pres.items.size(); ix++) {
			int cx = 0;
			DiagramNode item = pres.items.get(ix);
			DiagramNode root2Node = addPresNode(layoutRoot, item, parNode, relsList, cxnList, conCxnCount++, "root2", null);
			item.next.prSet.addAttribute("presName", "LevelTwoTextNode");
			item.next.prSet.addAttribute("presStyleLbl", "node0");
			DiagramConnection cx2 = newConnection();
			cx2.type = "presParOf";
			cx2.presId = context.colorsDefId;
			cx2.srcId = root2Node.modelId;
			cx2.destId = item.next.modelId;
			cx2.srcOrd = cx++;
			addConnection(cxnList, cx2);

			DiagramNode lth = addPresNode(layoutRoot, item, root2Node, relsList, cxnList, cx++, "level3hierChild", null);
			DiagramNode conn3Node = addPresNode(layoutRoot, item.previous, lth, relsList, cxnList, 0, "conn2-1", "parChTrans1D2");
			addPresNode(layoutRoot, item.previous, conn3Node, relsList, cxnList, 0, "connTx", "parChTrans1D2");
			layoutConnectedLevel(layoutRoot, relsList, cxnList, item, lth);
		}
		return;
	}

	/**
	 * Each item gets a composite holding optional Accent and Image points, the Parent text and a
	 * Space. A "ConnectorComposite" between neighbors shares cxnCount with the composites, so they
	 * alternate.
	 */
	private void writeTitledPictureAccentList(DiagramNode layoutRoot, DiagramNode pres, Element relsList, Element cxnList) {
		int cxnCount = 0;
		int cnt = pres.items.size();
		for (int ix = 0; ix < cnt; ix++) {
			int conCxnCount = 0;
			DiagramNode item = pres.items.get(ix);
			
			DiagramNode compNode = addPresNode(layoutRoot, item, pres.next, relsList, cxnList, cxnCount++, "composite", null);

			// Create accent and image pt children if needed
			if ((item.children != null) && (item.children.length > 1)) {
				DiagramNode acPt = item.children[0];
				Element prEl = relsList.addElement(new QName("pt", context.dgmNamespace));
				prEl.addAttribute("modelId", acPt.modelId);
				prEl.addAttribute("type", acPt.type);
				acPt.prSet = prEl.addElement(new QName("prSet", context.dgmNamespace));
				acPt.prSet.addAttribute("presName", "Accent");
				acPt.spPr = prEl.addElement(new QName("spPr", context.dgmNamespace));
				
				DiagramConnection cxn = newConnection();
				cxn.type = "presParOf";
				cxn.presId = context.colorsDefId;
				cxn.srcId = compNode.modelId;
				cxn.destId = acPt.modelId;
				cxn.srcOrd = conCxnCount++;
				addConnection(cxnList, cxn);

				DiagramNode imgPt = item.children[1];
				prEl = relsList.addElement(new QName("pt", context.dgmNamespace));
				prEl.addAttribute("modelId", imgPt.modelId);
				prEl.addAttribute("type", imgPt.type);
				imgPt.prSet = prEl.addElement(new QName("prSet", context.dgmNamespace));
				imgPt.prSet.addAttribute("presName", "Image");
				imgPt.spPr = prEl.addElement(new QName("spPr", context.dgmNamespace));
				
				cxn = newConnection();
				cxn.type = "presParOf";
				cxn.presId = context.colorsDefId;
				cxn.srcId = compNode.modelId;
				cxn.destId = imgPt.modelId;
				cxn.srcOrd = conCxnCount++;
				addConnection(cxnList, cxn);
			}

			item.next.prSet.addAttribute("presName", "Parent");
			item.next.prSet.addAttribute("presStyleLbl", "fgAccFollowNode1");
			DiagramConnection cxn = newConnection();
			cxn.type = "presParOf";
			cxn.presId = context.colorsDefId;
			cxn.srcId = compNode.modelId;
			cxn.destId = item.next.modelId;
			cxn.srcOrd = conCxnCount++;
			addConnection(cxnList, cxn);
			
			addPresNode(layoutRoot, item, compNode, relsList, cxnList, conCxnCount++, "Space", null);

			// Connector between this item and the next one
			if ((ix < cnt - 1) && (item.parent != null)) {
				int conn = 0;
				DiagramNode conNode = addPresNode(layoutRoot, item.parent, pres.next, relsList, cxnList, cxnCount++, "ConnectorComposite", null);
				addPresNode(layoutRoot, item.parent, conNode, relsList, cxnList, conn++, "TopSpacing", null);
				addPresPoint(layoutRoot, item.parent, conNode, relsList, cxnList, conn++, "Connector");
				addPresNode(layoutRoot, item.parent, conNode, relsList, cxnList, conn++, "BottomSpacing", null);
			}
		}
	}

	/**
	 * Lays out each item as a composite holding either its single accent child or a text node,
	 * then its callout shape; composites are separated by sibling transitions, so composites and
	 * transitions share one running order under node.next.
	 */
	private void writeApertureLayout(DiagramNode parentNode, DiagramNode node, Element ptList, Element cxnList)
	{
		// order numbers children of node.next across all items, while orderA restarts at 0 for
		// each composite, so the callout shape is always the last child of its composite.
		int index, order = 0, orderA, size = node.items.size();
		DiagramNode callout, callNode, node2;
		Element pt;
		DiagramConnection cxn;
		
		for (index=0; index<size; index++)
		{
			orderA = 0;
			callout = (DiagramNode)node.items.get(index);
			// first add SiblingTransition to item
			if (index > 0 && callout.parent != null)
			{
				addPresNode(parentNode, callout.parent, node.next, ptList, cxnList, order++, "sibTrans", null);
			}
			
			// add composite node
			callNode = addPresNode(parentNode, callout, node.next, ptList, cxnList, order++, "composite", null);

			// An accent is written only when there is exactly one child; with zero or several
			// children the item falls back to a text node.
			if (callout.children != null && callout.children.length == 1)
			{
				node2 = callout.children[0]; // accent node
				pt = ptList.addElement(new QName("pt", context.dgmNamespace));
				pt.addAttribute("modelId", node2.modelId);
				pt.addAttribute("type", node2.type);
				node2.prSet = pt.addElement(new QName("prSet", context.dgmNamespace));
				node2.prSet.addAttribute("presName", "rect1");
				node2.spPr = pt.addElement(new QName("spPr", context.dgmNamespace));
				
				cxn = newConnection();
				cxn.type = "presParOf";
				cxn.presId = context.colorsDefId;
				cxn.srcId = callNode.modelId;
				cxn.destId = node2.modelId;
				cxn.srcOrd = orderA++;
				addConnection(cxnList, cxn);
			}
			else // add text node
			{
				addPresNode(parentNode, callout, callNode, ptList, cxnList, orderA++, "rect1", null);				
			}
			
			// add the wedge/callout next
			callout.next.prSet.addAttribute("presName", "wedgeRectCallout1");
			callout.next.prSet.addAttribute("presStyleLbl", "node1");
			
			cxn = newConnection();
			cxn.type = "presParOf";
			cxn.presId = context.colorsDefId;
			cxn.srcId = callNode.modelId;
			cxn.destId =callout.next.modelId;
			cxn.srcOrd = orderA++;
			addConnection(cxnList, cxn);
			
		}
	}

	/**
	 * Each item gets a composite holding its parent text, an optional single image, then one text
	 * entry per child item or a single placeholder ChildText when the item has no child list.
	 */
	private void writePyramidList(DiagramNode parentNode, DiagramNode node, Element ptList, Element cxnList)
	{
		int index, index2, order = 0, orderA, size = node.items.size(), size2;
		DiagramNode parent, child, node2;
		DiagramConnection cxn;
		Element pt;
		
		for (index=0; index<size; index++)
		{
			// orderA numbers children within one composite and restarts for each item, so
			// ParentText is always srcOrd 0 and the image, when present, is 1.
			orderA = 0;

			parent = (DiagramNode)node.items.get(index);
			child = addPresNode(parentNode, parent, node.next, ptList, cxnList, order++, "composite", null);
			// connect composite node to parent
			parent.next.prSet.addAttribute("presName", "ParentText");
			parent.next.prSet.addAttribute("presStyleLbl", "node1");
			
			cxn = newConnection();
			cxn.type = "presParOf";
			cxn.presId = context.colorsDefId;
			cxn.srcId = child.modelId;
			cxn.destId = parent.next.modelId;
			cxn.srcOrd = orderA++;
			addConnection(cxnList, cxn);
			
			if (parent.children != null && parent.children.length == 1)
			{
				node2 = parent.children[0]; // accent node
				pt = ptList.addElement(new QName("pt", context.dgmNamespace));
				pt.addAttribute("modelId", node2.modelId);
				pt.addAttribute("type", node2.type);
				node2.prSet = pt.addElement(new QName("prSet", context.dgmNamespace));
				node2.prSet.addAttribute("presName", "Image");
				node2.spPr = pt.addElement(new QName("spPr", context.dgmNamespace));
				
				cxn = newConnection();
				cxn.type = "presParOf";
				cxn.presId = context.colorsDefId;
				cxn.srcId = child.modelId;
				cxn.destId =node2.modelId;
				cxn.srcOrd = orderA++;
				addConnection(cxnList, cxn);
			}
			
			// An empty but non-null list writes no ChildText at all; only a null list gets the
			// placeholder below.
			if (parent.items != null)
			{
				size2 = parent.items.size();
				for (index2=0; index2<size2; index2++)
				{
					node2 = (DiagramNode)parent.items.get(index2);
					// Child items without a next node are skipped without consuming an order
					// number, so the remaining entries stay contiguous.
					if (node2.next != null)
					{
						node2.next.prSet.addAttribute("presName", "ChildText");
						node2.next.prSet.addAttribute("presStyleLbl", "fgAcc1");
						cxn = newConnection();
						cxn.type = "presParOf";
						cxn.presId = context.colorsDefId;
						cxn.srcId = child.modelId;
						cxn.destId = node2.next.modelId;
						cxn.srcOrd = orderA++;
						addConnection(cxnList, cxn);
					}
				}
			}

			else // no child items: add a child text node
			{
				addPresNode(parentNode, parent, child, ptList, cxnList, orderA++, "ChildText", null);
			}

			// now add SiblingTransition
			if (index < size-1)
			{
				addPresNode(parentNode, parent.parent, node.next, ptList, cxnList, order++, "sibTrans", null);				
			}
		}
	}

	/**
	 * Writes a matrix only when node has exactly one item; any other count writes nothing. That
	 * item's text becomes the center tile and each of its child items becomes a numbered tile.
	 */
	private void writeTargetList(DiagramNode parentNode, DiagramNode node, Element ptList, Element cxnList)
	{
		int index, orderA = 0, size;
		DiagramNode child, composite, tile;
		DiagramConnection cxn;
		
		// only a single top-level item is handled
		if (node.items.size() == 1)
		{
			child = (DiagramNode)node.items.get(0);
			composite = addPresNode(parentNode, node, node.next, ptList, cxnList, 0, "matrix", null);
			
			child.next.prSet.addAttribute("presName", "centerTile");
			child.next.prSet.addAttribute("presStyleLbl", "fgShp");
			
			cxn = newConnection();
			cxn.type = "presParOf";
			cxn.presId = context.colorsDefId;
			cxn.srcId = node.next.modelId;
			cxn.destId =child.next.modelId;
			// The center tile hangs from node.next at a fixed srcOrd of 1.
			cxn.srcOrd = 1;
			addConnection(cxnList, cxn);

			size = child.items.size();
			for (index=0; index<size; index++)
			{
				tile = (DiagramNode)child.items.get(index);
				// Tile names are 1-based, so the third child becomes tile3.
				tile.next.prSet.addAttribute("presName", "tile"+(index+1));
				tile.next.prSet.addAttribute("presStyleLbl", "node1");
				
				cxn = newConnection();
				cxn.type = "presParOf";
				cxn.presId = context.colorsDefId;
				cxn.srcId = composite.modelId;
				cxn.destId =tile.next.modelId;
				// Each tile takes two consecutive orders under the composite, shape then text,
				// e.g. tile1 at 0 and 1, tile2 at 2 and 3.
				cxn.srcOrd = orderA++;
				addConnection(cxnList, cxn);

				addPresNode(parentNode, node, composite, ptList, cxnList, orderA++, "tile"+(index+1)+"text", "node1");
				
			}
		}
	}

	/**
	 * Every item gets a numbered picture with an image placeholder; the first item's text hangs
	 * directly from the container, while each later item gets a line and its own text parent
	 * first.
	 */
	private void writeTimeline(DiagramNode parentNode, DiagramNode node, Element ptList, Element cxnList)
	{
		DiagramNode node2, node3, placeholder, root;
		DiagramConnection cxn;
		int size, index, order = 0;
		boolean first = true;
		
		// add container parent node
		root = addPresNode(parentNode, node, node.next, ptList, cxnList, 0, "Name1", null);
		size = node.items.size();
		order = 0;
		
		for (index = 0; index<size; index++)
		{
			node2 = (DiagramNode)node.items.get(index);
			
			// add image
			node3 = addPresNode(parentNode, node2.parent, root, ptList, cxnList, order++, "picture_"+(index+1), null);
			// add image placeholder
			placeholder = addPresNode(parentNode, node2.parent, node3, ptList, cxnList, 0, "pictureRepeatNode", "alignImgPlace1");
			
			// link the item's parent to the image placeholder
			cxn = newConnection();
			// presOf links the data point to its placeholder rather than nesting a presentation
			// node, so srcOrd stays 0.
			cxn.type = "presOf";
			cxn.presId = context.colorsDefId;
			cxn.srcId = node2.parent.modelId;
			cxn.destId =placeholder.modelId;
			cxn.srcOrd = 0;
			addConnection(cxnList, cxn);

			if (first)
			{
				// add analogous text node
				node2.next.prSet.addAttribute("presName", "text_"+(index+1));
				node2.next.prSet.addAttribute("presStyleLbl", "node1");
				node2.next.prSet.addAttribute("presStyleCnt", "0");
				
				cxn = newConnection();
				cxn.type = "presParOf";
				cxn.presId = context.colorsDefId;
				cxn.srcId = root.modelId;
				cxn.destId = node2.next.modelId;
				cxn.srcOrd = order++;
				addConnection(cxnList, cxn);
				first = false;
			}
			else
			{
				// add line
				addSinglePres(ptList, cxnList, order++, node2, root, "line_"+(index+1));
				
				// add text parent
				node3 = addPresNodeFull(parentNode, node2, root, ptList, cxnList, order++, "textparent_"+(index+1), "node1", "0");
				node2.next.prSet.addAttribute("presName", "text_"+(index+1));
				node2.next.prSet.addAttribute("presStyleLbl", "revTx");
				
				cxn = newConnection();
				cxn.type = "presParOf";
				cxn.presId = context.colorsDefId;
				cxn.srcId = node3.modelId;
				cxn.destId = node2.next.modelId;
				cxn.srcOrd = 0;
				addConnection(cxnList, cxn);
			}
		}
	}

	/**
	 * Each item may carry a parent accent, its parent text, at most its first child's text, then a
	 * child accent and image; the accent shapes appear only when the item has exactly three
	 * children.
	 */
	private void writeChevronList(DiagramNode parentNode, DiagramNode node, Element ptList, Element cxnList)
	{
		int index, index2, size = node.items.size(), size2 = 0;
		int order=0;
		DiagramNode node2, node3;
		Element pt;
		DiagramConnection cxn;
		
		for (index=0; index<size; index++)
		{ 
			// The composite is always added at srcOrd 0 and its result is unused; the shapes that
			// follow all attach to node.next.
			addPresNode(parentNode, node, node.next, ptList, cxnList, 0, "composite", null);
			node2 = (DiagramNode)node.items.get(index);
			
			// if three nodes present, then accent with grouped children
			if (node2.children != null && node2.children.length == 3)
			{
				node3 = node2.children[0]; // accent node
				pt = ptList.addElement(new QName("pt", context.dgmNamespace));
				pt.addAttribute("modelId", node3.modelId);
				pt.addAttribute("type", node3.type);
				node3.prSet = pt.addElement(new QName("prSet", context.dgmNamespace));
				node3.prSet.addAttribute("presName", "ParentAccentShape");
				node3.spPr = pt.addElement(new QName("spPr", context.dgmNamespace));
				
				cxn = newConnection();
				cxn.type = "presParOf";
				cxn.presId = context.colorsDefId;
				cxn.srcId = node.next.modelId;
				cxn.destId =node3.modelId;
				// order never resets between items, so all shapes of every item share one
				// increasing sequence under node.next.
				cxn.srcOrd = order++;
				addConnection(cxnList, cxn);
			}
					
			// add text node
			node2.next.prSet.addAttribute("presName", "ParentText");
			node2.next.prSet.addAttribute("presStyleLbl", "revTx");
			node2.next.prSet.addAttribute("presStyleCnt", "2");
			
			cxn = newConnection();
			cxn.type = "presParOf";
			cxn.presId = context.colorsDefId;
			cxn.srcId = node.next.modelId;
			cxn.destId =node2.next.modelId;
			cxn.srcOrd = order++;
			addConnection(cxnList, cxn);
			
			// add first child node
			if (node2.items != null)
			{
				size2 = node2.items.size();
				for (index2 = 0; index2 < size2; index2++)
				{
					node3 = (DiagramNode)node2.items.get(index2);
					// Only the first child item is written; the rest are read but produce no
					// output.
					if (index2 == 0)
					{
						node3.next.prSet.addAttribute("presName", "ChildText");
						node3.next.prSet.addAttribute("presStyleLbl", "revTx");
						node3.next.prSet.addAttribute("presStyleCnt", "2");
						
						cxn = newConnection();
						cxn.type = "presParOf";
						cxn.presId = context.colorsDefId;
						cxn.srcId = node2.next.modelId;
						cxn.destId = node3.next.modelId;
						cxn.srcOrd = order++;
						addConnection(cxnList, cxn);
					}
				}
			}
			// add child accent shape and image
			if (node2.children != null && node2.children.length == 3)
			{
				// children[0] was the parent accent; index 1 is the child accent and index 2 the
				// image.
				node3 = node2.children[1]; // accent node
				pt = ptList.addElement(new QName("pt", context.dgmNamespace));
				pt.addAttribute("modelId", node3.modelId);
				pt.addAttribute("type", node3.type);
				node3.prSet = pt.addElement(new QName("prSet", context.dgmNamespace));
				node3.prSet.addAttribute("presName", "ChildAccentShape");
				node3.spPr = pt.addElement(new QName("spPr", context.dgmNamespace));
				
				cxn = newConnection();
				cxn.type = "presParOf";
				cxn.presId = context.colorsDefId;
				cxn.srcId = node.next.modelId;
				cxn.destId =node3.modelId;
				cxn.srcOrd = order++;
				addConnection(cxnList, cxn);
				
				node3 = node2.children[2]; // image node
				pt = ptList.addElement(new QName("pt", context.dgmNamespace));
				pt.addAttribute("modelId", node3.modelId);
				pt.addAttribute("type", node3.type);
				node3.prSet = pt.addElement(new QName("prSet", context.dgmNamespace));
				node3.prSet.addAttribute("presName", "Image");
				node3.spPr = pt.addElement(new QName("spPr", context.dgmNamespace));
				
				cxn = newConnection();
				cxn.type = "presParOf";
				cxn.presId = context.colorsDefId;
				cxn.srcId = node.next.modelId;
				cxn.destId =node3.modelId;
				cxn.srcOrd = order++;
				addConnection(cxnList, cxn);

			}
		}
	}

	/**
	 * Only the first three items are laid out, as outer, middle and center boxes; any further
	 * items are ignored. Each box holds its parent text at 0 and a children container at 1.
	 */
	private void writeAlignedAccentList(DiagramNode parentNode, DiagramNode node, Element ptList, Element cxnList)
	{
		int index, index2, size = node.items.size(), size2 = 0;
		int order=0, parentOrder, sibTransOrder;
		DiagramNode node2, node3, parent, midparent, sibling;
		DiagramConnection cxn;
		
		for (index = 0; index<size; index++)
		{
			parentOrder = 0;
			// sibTransOrder is reset per item and incremented once, so each children container
			// always sits at srcOrd 1 in its box.
			sibTransOrder = 1;
			node2 = (DiagramNode)node.items.get(index);
			if (index == 0)
			{
				parent = addPresNode(parentNode, node, node.next, ptList, cxnList, order++, "outerBox", null);
				// parent node
				node2.next.prSet.addAttribute("presName", "outerBoxParent");
				node2.next.prSet.addAttribute("presStyleLbl", "node1");
				
				cxn = newConnection();
				cxn.type = "presParOf";
				cxn.presId = context.colorsDefId;
				cxn.srcId = parent.modelId;
				cxn.destId = node2.next.modelId;
				cxn.srcOrd = 0;
				addConnection(cxnList, cxn);

				// children
				sibling = addPresNode(parentNode, node, parent, ptList, cxnList, sibTransOrder++, "outerBoxChildren", null);
				if (node2.items != null)
				{
					parentOrder = 0;
					size2 = node2.items.size();
					for (index2 = 0; index2<size2; index2++)
					{
						node3 = (DiagramNode)node2.items.get(index2);
						node3.next.prSet.addAttribute("presName", "oChild");
						node3.next.prSet.addAttribute("presStyleLbl", "fgAcc1");
						
						cxn = newConnection();
						cxn.type = "presParOf";
						cxn.presId = context.colorsDefId;
						cxn.srcId = sibling.modelId;
						cxn.destId = node3.next.modelId;
						cxn.srcOrd = parentOrder++;
						addConnection(cxnList, cxn);

						// A sibling transition is written only after the first child, taking the
						// next order, so with three children the orders run child 0, trans 1,
						// child 2, child 3.
						if (index2 == 0)
						{
							addPresNode(parentNode, node3.parent, sibling, ptList, cxnList, parentOrder++, "outerSibTrans", null);
						}
					}
				}
			}
			else if (index == 1)
			{
				midparent = addPresNode(parentNode, node, node.next, ptList, cxnList, order++, "middleBox", null);
				// parent node
				node2.next.prSet.addAttribute("presName", "middleBoxParent");
				node2.next.prSet.addAttribute("presStyleLbl", "node1");
				
				cxn = newConnection();
				cxn.type = "presParOf";
				cxn.presId = context.colorsDefId;
				cxn.srcId = midparent.modelId;
				cxn.destId = node2.next.modelId;
				cxn.srcOrd = 0;
				addConnection(cxnList, cxn);

				// children
				sibling = addPresNode(parentNode, node, midparent, ptList, cxnList, sibTransOrder++, "middleBoxChildren", null);
				if (node2.items != null)
				{
					parentOrder = 0;
					size2 = node2.items.size();
					for (index2 = 0; index2<size2; index2++)
					{
						node3 = (DiagramNode)node2.items.get(index2);
						node3.next.prSet.addAttribute("presName", "mChild");
						node3.next.prSet.addAttribute("presStyleLbl", "fgAcc1");
						
						cxn = newConnection();
						cxn.type = "presParOf";
						cxn.presId = context.colorsDefId;
						cxn.srcId = sibling.modelId;
						cxn.destId = node3.next.modelId;
						cxn.srcOrd = parentOrder++;
						addConnection(cxnList, cxn);

						if (index2 == 0)
						{
							addPresNode(parentNode, node3.parent, sibling, ptList, cxnList, parentOrder++, "middleSibTrans", null);
						}
					}
				}
			}
			else if (index == 2)
			{				
				parent = addPresNode(parentNode, node, node.next, ptList, cxnList, order++, "centerBox", null);
				// parent node
				node2.next.prSet.addAttribute("presName", "centerBoxParent");
				node2.next.prSet.addAttribute("presStyleLbl", "node1");
				
				cxn = newConnection();
				cxn.type = "presParOf";
				cxn.presId = context.colorsDefId;
				cxn.srcId = parent.modelId;
				cxn.destId = node2.next.modelId;
				cxn.srcOrd = 0;
				addConnection(cxnList, cxn);

				// children
				sibling = addPresNode(parentNode, node, parent, ptList, cxnList, sibTransOrder++, "centerBoxChildren", null);
				if (node2.items != null)
				{
					parentOrder = 0;
					size2 = node2.items.size();
					for (index2 = 0; index2<size2; index2++)
					{
						node3 = (DiagramNode)node2.items.get(index2);
						node3.next.prSet.addAttribute("presName", "cChild");
						node3.next.prSet.addAttribute("presStyleLbl", "fgAcc1");
						
						cxn = newConnection();
						cxn.type = "presParOf";
						cxn.presId = context.colorsDefId;
						cxn.srcId = sibling.modelId;
						cxn.destId = node3.next.modelId;
						cxn.srcOrd = parentOrder++;
						addConnection(cxnList, cxn);

						if (index2 == 0)
						{
							addPresNode(parentNode, node3.parent, sibling, ptList, cxnList, parentOrder++, "centerSibTrans", null);
						}
					}
				}
			}
		}
	}

	/**
	 * Each non-null item gets a composite with an optional accent and image, then a child
	 * composite holding the first child's text at 0 and the parent text at 1; transitions separate
	 * items.
	 */
	private void writeCircleAccentTimeline(DiagramNode parentNode, DiagramNode node, Element ptList, Element cxnList)
	{		
		int order = 0, itemIndex, index, index2, size, size2;
		DiagramNode node2, node3, parentComposite, childComposite;
		DiagramConnection cxn;
		
		size = node.items.size();
		for (itemIndex = 0; itemIndex<size; itemIndex++)
		{
			index = 0;
			node2 = (DiagramNode)node.items.get(itemIndex);
			// A null item is skipped entirely, including its following transition, yet the
			// last-item test still counts it.
			if (node2 != null)
			{
				parentComposite = addPresNode(parentNode, node2, node.next, ptList, cxnList, order++, "composite", null);
				
				// Accent and image are written only when there are exactly two children, pushing
				// the child composite from srcOrd 0 to 2.
				if (node2.children != null && node2.children.length == 2)
				{
					node3 = node2.children[0]; // accent
					Element pt = ptList.addElement(new QName("pt", context.dgmNamespace));
					pt.addAttribute("modelId", node3.modelId);
					pt.addAttribute("type", node3.type);
					node3.prSet = pt.addElement(new QName("prSet", context.dgmNamespace));
					node3.prSet.addAttribute("presName", "Accent");
					node3.spPr = pt.addElement(new QName("spPr", context.dgmNamespace));
					
					cxn = newConnection();
					cxn.type = "presParOf";
					cxn.presId = context.colorsDefId;
					cxn.srcId = parentComposite.modelId;
					cxn.destId =node3.modelId;
					cxn.srcOrd = index++;
					addConnection(cxnList, cxn);
					
					node3 = node2.children[1]; // image
					pt = ptList.addElement(new QName("pt", context.dgmNamespace));
					pt.addAttribute("modelId", node3.modelId);
					pt.addAttribute("type", node3.type);
					node3.prSet = pt.addElement(new QName("prSet", context.dgmNamespace));
					node3.prSet.addAttribute("presName", "Image");
					node3.spPr = pt.addElement(new QName("spPr", context.dgmNamespace));
					
					cxn = newConnection();
					cxn.type = "presParOf";
					cxn.presId = context.colorsDefId;
					cxn.srcId = parentComposite.modelId;
					cxn.destId =node3.modelId;
					cxn.srcOrd = index++;
					addConnection(cxnList, cxn);
				}
								
				childComposite = addPresNode(parentNode, node2, parentComposite, ptList, cxnList, index++, "ChildComposite", null);
				if (node2.items != null)
				{
					size2 = node2.items.size();
					for (index2 = 0; index2<size2; index2++)
					{
						node3 = (DiagramNode)node2.items.get(index2);
						// Only the first child item is placed, at fixed srcOrd 0, which is why the
						// parent text below is fixed at 1.
						if (index2 == 0)
						{
							node3.next.prSet.addAttribute("presName", "Child");
							node3.next.prSet.addAttribute("presStyleLbl", "node1");
							node3.next.prSet.addAttribute("presStyleCnt", "3");
							cxn = newConnection();
							cxn.type = "presParOf";
							cxn.presId = context.colorsDefId;
							cxn.srcId = childComposite.modelId;
							cxn.destId = node3.next.modelId;
							cxn.srcOrd = 0;
							addConnection(cxnList, cxn);
						}
					}
				}
				
				node2.next.prSet.addAttribute("presName", "Parent");
				node2.next.prSet.addAttribute("presStyleLbl", "revTx");
				node2.next.prSet.addAttribute("presStyleCnt", "3");				
				
				cxn = newConnection();
				cxn.type = "presParOf";
				cxn.presId = context.colorsDefId;
				cxn.srcId = childComposite.modelId;
				cxn.destId = node2.next.modelId;
				cxn.srcOrd = 1;
				addConnection(cxnList, cxn);

				if (itemIndex<size-1)
				{
					// and then the SiblingTransition					
					addPresNode(parentNode, node2.parent, node.next, ptList, cxnList, order++, "sibTrans", null);
				}			
			}
		}
	}

    private void writeTextChevronList(DiagramNode parent, DiagramNode shape, Element layoutNode, Element rootElem)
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
    private void writePictureCaptionList(DiagramNode parent, DiagramNode shape, Element layoutNode, Element rootElem, boolean withPicture)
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
    private void writePictureOrgChart(DiagramNode parent, DiagramNode shape, Element layoutNode, Element rootElem)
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
    private void writeNumberedList(DiagramNode parent, DiagramNode shape, Element layoutNode, Element rootElem)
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

    /**
     * Builds one hierRoot1 branch for each top-level data item. Each item's next must already hold
     * its presentation point, since its prSet is renamed here to rootText1. Items that are null or
     * empty produce nothing.
     */
    private void writeBendingProcess(DiagramNode presRoot, DiagramNode dataRoot, Element ptParent, Element cxnParent, boolean isShowTitle){	
		if(dataRoot.items==null || dataRoot.items.size()<=0)
			return;
		
		int ord=0, compOrd, cxnOrd;
		DiagramConnection cxn;
		
		for (int i=0, size=dataRoot.items.size(); i<size; i++) {
			DiagramNode dataChild = (DiagramNode)dataRoot.items.get(i);				
			// ord counts across all top-level items. compOrd restarts for each item and numbers
			// the composite (0) and the two hierChild points (1, 2) under hierRoot1.
			DiagramNode hierRootPres = addPresNode(presRoot, dataChild, dataRoot.next, ptParent, cxnParent, ord++, "hierRoot1", null);
			addLayoutVars(hierRootPres, dataChild);
			// cxnOrd numbers the children of the composite in order: text 0, then title 1 when it
			// is shown, then the connector. This leaves the connector at 1 or 2.
			compOrd=0; cxnOrd=0;
			DiagramNode compositePres = addPresNode(presRoot, dataChild, hierRootPres, ptParent, cxnParent, compOrd++, "rootComposite1", null);
			dataChild.next.prSet.addAttribute("presName", "rootText1");				
			dataChild.next.prSet.addAttribute("presStyleLbl", "node0");				
			dataChild.next.prSet.addAttribute("presStyleCnt", "1");				
				
			cxn = newConnection();
			cxn.type = "presParOf";
			cxn.presId = context.colorsDefId;
			cxn.srcId = compositePres.modelId;
			cxn.destId = dataChild.next.modelId;
			cxn.srcOrd = cxnOrd++;
			addConnection(cxnParent, cxn);
				// The title is shown only when the item has a sibling-transition point (parent).
				// That point gets its own presentation point, linked back to it by a presOf
				// connection.
				if (isShowTitle && dataChild.parent!=null) {
					DiagramNode titlePres = addPresPoint(presRoot, dataChild.parent, compositePres, ptParent, cxnParent, cxnOrd++, "titleText1");
					DiagramConnection titleCxn = newConnection();
					titleCxn.type = "presOf";
					titleCxn.presId = context.colorsDefId;
					titleCxn.srcId = dataChild.parent.modelId;
					titleCxn.destId = titlePres.modelId;
					titleCxn.srcOrd = 0;
					addConnection(cxnParent, titleCxn);		
			}	
				
			addPresNode(presRoot, dataChild, compositePres, ptParent, cxnParent, cxnOrd++, "rootConnector1", "node1");
			
			 // The hierChild2 point is created before hierChild3, because Java evaluates arguments
			 // left to right. This gives them compOrd 1 and 2. They become the normal and
			 // assistant containers for the next level.
			 buildChildLevel(presRoot, ptParent, cxnParent, isShowTitle, dataChild, 
						  addPresNode(presRoot, dataChild, hierRootPres, ptParent, cxnParent, compOrd++, "hierChild2", null), 
						  addPresNode(presRoot, dataChild, hierRootPres, ptParent, cxnParent, compOrd++, "hierChild3", null) );
		}
	}

	/**
	 * Adds presLayoutVars/hierBranch to the branch point. val is written only when a solid object
	 * is registered under the data node's modelId. Types 1, 2 and 3 map to hang, l and r, and
	 * anything else maps to init.
	 */
	private void addLayoutVars(DiagramNode presNode, DiagramNode dataNode){
		Element branch = presNode.prSet.addElement(new QName("presLayoutVars", context.dgmNamespace)).addElement(new QName("hierBranch", context.dgmNamespace));
		ISolidObject dataObj = (ISolidObject)context.objectsByKey.get(dataNode.modelId);
		if(dataObj != null){
			int t = dataObj.getJalsaLioLayoutType();
			String str = "init";
			if(t == 1)
				str = "hang";
			else if(t == 2)
				str = "l";
			else if(t == 3)
				str = "r";
			branch.addAttribute("val", str);
		}
	}

	/**
	 * Recursively lays out the children of dataParent. Items of type "asst" go under dataAsst and
	 * all others go under dataNormal. Each container keeps its own running ord across siblings.
	 */
	private void  buildChildLevel(DiagramNode presRoot, Element ptParent, Element cxnParent, boolean isShowTitle, DiagramNode dataParent, DiagramNode dataNormal, DiagramNode dataAsst){
		int normalOrd = 0, asstOrd = 0, childOrd, cxnOrd;
		DiagramConnection cxn;

		if (dataParent.items == null || dataParent.items.size() == 0)
			return;
		
		for (int i=0, size=dataParent.items.size(); i < size; i++) {
			DiagramNode dataChild = (DiagramNode)dataParent.items.get(i);
			childOrd = 0;
			cxnOrd = 0;

			if (dataChild.type!=null && dataChild.type.equals("asst")) {
				// A parent-transition point comes before its branch in the same container, so it
				// takes the earlier ord. For example, the first normal child puts Name37 at 0 and
				// hierRoot2 at 1.
				if (dataChild.previous != null){
					if (isShowTitle)
					   addPresPoint(presRoot, dataChild.previous, dataAsst, ptParent, cxnParent, asstOrd++, "Name96");
					else
						addPresPoint(presRoot, dataChild.previous, dataAsst, ptParent, cxnParent, asstOrd++, "Name111");  				
				}
					
				DiagramNode rootPres = addPresNode(presRoot, dataChild, dataAsst, ptParent, cxnParent, asstOrd++, "hierRoot3", null);
				DiagramNode composite = addPresNode( presRoot, dataChild, rootPres, ptParent, cxnParent, childOrd++, "rootComposite3", null);
				dataChild.next.prSet.addAttribute("presName", "rootText3");		
				dataChild.next.prSet.addAttribute("presStyleLbl", "asst1");		
				dataChild.next.prSet.addAttribute("presStyleCnt", "1");

				cxn = newConnection();
				cxn.type = "presParOf";
				cxn.presId = context.colorsDefId;
				cxn.srcId = composite.modelId;
				
				cxn.destId = dataChild.next.modelId;
				cxn.srcOrd = cxnOrd++;
				addConnection(cxnParent, cxn);
				
					if ( isShowTitle && dataChild.parent != null) {
						DiagramNode titlePres = addPresPoint(presRoot, dataChild.parent, composite, ptParent, cxnParent, cxnOrd++, "titleText3");
						DiagramConnection titleCxn = newConnection();
						titleCxn.type = "presOf";
						titleCxn.presId = context.colorsDefId;
						titleCxn.srcId = dataChild.parent.modelId;					
						titleCxn.destId = titlePres.modelId;
						titleCxn.srcOrd = 0;
						addConnection(cxnParent, titleCxn);	
				}
					
				addPresNode(presRoot, dataChild, composite, ptParent, cxnParent, cxnOrd++, "rootConnector3", null);
				
				buildChildLevel(presRoot, ptParent, cxnParent, isShowTitle, dataChild, 
							  addPresNode(presRoot, dataChild, rootPres, ptParent, cxnParent, childOrd++, "hierChild6", null), 
							  addPresNode(presRoot, dataChild, rootPres, ptParent, cxnParent, childOrd++, "hierChild7", null) );	  
			}
			else {				
				if (dataChild.previous != null)
					addPresPoint(presRoot, dataChild.previous, dataNormal, ptParent, cxnParent, normalOrd++, "Name37");	
				
				DiagramNode rootPres = addPresNode(presRoot, dataChild, dataNormal, ptParent, cxnParent, normalOrd++, "hierRoot2", null);
				DiagramNode composite = addPresNode(presRoot, dataChild, rootPres, ptParent, cxnParent, childOrd++, "rootComposite", null);		
				dataChild.next.prSet.addAttribute("presName", "rootText");		
				dataChild.next.prSet.addAttribute("presStyleLbl", "node2");				
				dataChild.next.prSet.addAttribute("presStyleCnt", "3");	

				cxn = newConnection();
				cxn.type = "presParOf";
				cxn.presId = context.colorsDefId;
				cxn.srcId = composite.modelId;
				cxn.destId = dataChild.next.modelId;
				cxn.srcOrd = cxnOrd++;
				addConnection(cxnParent, cxn);
				
				if ( isShowTitle && dataChild.parent!=null) {
					DiagramNode titlePres = addPresPoint(presRoot, dataChild.parent, composite, ptParent, cxnParent, cxnOrd++, "titleText2");
					DiagramConnection titleCxn = newConnection();
					titleCxn.type = "presOf";
					titleCxn.presId = context.colorsDefId;					
					titleCxn.srcId = dataChild.parent.modelId;					
					titleCxn.destId = titlePres.modelId;
					titleCxn.srcOrd = 0;
					addConnection(cxnParent, titleCxn);	
				}
					
				addPresNode(presRoot, dataChild, composite, ptParent, cxnParent, cxnOrd++, "rootConnector", null);
				
				buildChildLevel(presRoot, ptParent, cxnParent, isShowTitle, dataChild, 
					  addPresNode(presRoot, dataChild, rootPres, ptParent, cxnParent, childOrd++, "hierChild4", null), 
					  addPresNode(presRoot, dataChild, rootPres, ptParent, cxnParent, childOrd++, "hierChild5", null) );				
			}
		}  
	}

	/**
	 * Does nothing unless pointParent has exactly one child. That child gets a pt with only
	 * presName, and no presAssocID.
	 */
	private void addSinglePres(Element ptParent, Element cxnParent, int ord, DiagramNode pointParent, DiagramNode presParent, String str){
		if (pointParent.children != null && pointParent.children.length == 1) {
			DiagramNode pres = pointParent.children[0];
			Element pt = ptParent.addElement(new QName("pt", context.dgmNamespace));
			pt.addAttribute("modelId", pres.modelId);
			pt.addAttribute("type", pres.type);
			pres.prSet = pt.addElement(new QName("prSet", context.dgmNamespace));
			pres.prSet.addAttribute("presName", str);
			pres.spPr = pt.addElement(new QName("spPr", context.dgmNamespace));	
			DiagramConnection cxn = newConnection();
			cxn.type = "presParOf";
			cxn.presId = context.colorsDefId;
			cxn.srcId = presParent.modelId;
			cxn.destId = pres.modelId;
			cxn.srcOrd = ord;
			addConnection(cxnParent, cxn);
		}
	}

	private DiagramNode addPresNode(DiagramNode presRoot, DiagramNode dataNode, DiagramNode presParent,
			Element ptParent, Element cxnParent, int ord, String presName, String styleLbl) {
		return addPresNodeFull(presRoot, dataNode, presParent, ptParent, cxnParent, ord, presName, styleLbl, null);
	}

	/**
	 * Unlike addPresNodeFull, this points dataNode.next at the new point, replacing any earlier
	 * presentation point of dataNode.
	 */
	private DiagramNode addPresPoint(DiagramNode presRoot, DiagramNode dataNode, DiagramNode presParent, Element ptParent, Element cxnParent, int ord, String presName){
		DiagramNode pres = newPoint();
		pres.type = "pres";
		pres.text = dataNode.modelId;
		dataNode.next = pres;
		Element pt = ptParent.addElement(new QName("pt", context.dgmNamespace));
		pt.addAttribute("modelId", pres.modelId);
		pt.addAttribute("type", pres.type);
		pres.prSet = pt.addElement(new QName("prSet", context.dgmNamespace));
		pres.prSet.addAttribute("presAssocID", pres.text);	
		pres.prSet.addAttribute("presName", presName);		
		pres.spPr = pt.addElement(new QName("spPr", context.dgmNamespace));
		DiagramConnection cxn = newConnection();
		cxn.type = "presParOf";
		cxn.presId = context.colorsDefId;		
		cxn.srcId = presParent.modelId;			
		cxn.destId = pres.modelId;
		cxn.srcOrd = ord;
		addConnection(cxnParent, cxn);
		return pres;
	}

	/**
	 * Writes a pres pt associated with dataNode and links it under presParent at position ord.
	 * Style label and count are written only when they are non-null. dataNode.next is left
	 * unchanged.
	 */
	private DiagramNode addPresNodeFull(DiagramNode presRoot, DiagramNode dataNode,
			DiagramNode presParent, Element ptParent, Element cxnParent, int ord,
			String presName, String styleLbl, String styleCnt) {
		DiagramNode pres = newPoint();
		pres.type = "pres";
		pres.text = dataNode.modelId;
		Element pt = ptParent.addElement(new QName("pt", context.dgmNamespace));
		pt.addAttribute("modelId", pres.modelId);
		pt.addAttribute("type", pres.type);
		pres.prSet = pt.addElement(new QName("prSet", context.dgmNamespace));
		pres.prSet.addAttribute("presAssocID", pres.text);
		pres.prSet.addAttribute("presName", presName);
		if (styleLbl != null) {
			pres.prSet.addAttribute("presStyleLbl", styleLbl);
		}
		if (styleCnt != null) {
			pres.prSet.addAttribute("presStyleCnt", styleCnt);
		}
		pres.spPr = pt.addElement(new QName("spPr", context.dgmNamespace));	
		DiagramConnection cxn = newConnection();
		cxn.type = "presParOf";
		cxn.presId = context.colorsDefId;		
		cxn.srcId = presParent.modelId;			
		cxn.destId = pres.modelId;
		cxn.srcOrd = ord;
		addConnection(cxnParent, cxn);
		return pres;
	}

	/**
	 * A null body is ignored. Otherwise an empty bodyPr, lstStyle and a paragraph holding only
	 * endParaRPr with fixed language attributes are appended.
	 */
	public void writeTextElement(Element textBody) {
		if (textBody == null) 
			return;
		Element e = context.host.addDrawingElement(textBody, "bodyPr");
		e = context.host.addDrawingElement(textBody, "lstStyle");
		e = context.host.addDrawingElement(textBody, "p");
		e = context.host.addDrawingElement(e, "endParaRPr");
		e.addAttribute("lang", "zh-CN");
		e.addAttribute("altLang", "en-US");
	}

	/**
	 * A null connection writes nothing. destOrd is always written, so it is the field default
	 * unless it was set.
	 */
	private void addConnection(Element parent, DiagramConnection cxn){
		if (cxn != null) {
			Element ex = parent.addElement(new QName("cxn", context.dgmNamespace));
			ex.addAttribute("modelId", cxn.modelId);
			ex.addAttribute("type", cxn.type);
			ex.addAttribute("srcId", cxn.srcId);
			ex.addAttribute("destId", cxn.destId);
			ex.addAttribute("srcOrd", cxn.srcOrd + "");
			ex.addAttribute("destOrd", cxn.destOrd + "");
			ex.addAttribute("presId", cxn.presId);
		}
	}

	/**
	 * Creates one presentation point for each data item, recursively. It sets item.next, which the
	 * later build steps read to rename and link text points.
	 */
	private void buildPresPoints(DiagramNode node, Element ptParent, Element cxnParent){
		if (node.items == null) return;

		DiagramNode itme;
		ISolidObject obj;
		for (int i=0, size=node.items.size(); i < size; i++) {
			 itme = (DiagramNode)node.items.get(i);
			// Items with a positive index whose root already has a presentation point reuse that
			// point. They only get a presOf link, with destOrd set to their index, and no new pt
			// element.
			if (itme.index>0 && itme.root!=null && itme.root.next!=null) {
				addPresOfConnection(itme, cxnParent, itme.root.next);
				buildPresPoints(itme, ptParent, cxnParent);
				continue;
			}	
			   
			DiagramNode pres = newPoint();
			pres.type = "pres";
			itme.next = pres;
			    	
			// the layout type decides which data point the presentation point is associated with
			if (context.jalsaLioType == 101 || context.jalsaLioType == 112 || context.jalsaLioType == 114 || context.jalsaLioType == 81 
					|| context.jalsaLioType == 86 || context.jalsaLioType == 98 || context.jalsaLioType == 56 || context.jalsaLioType == 106 && node == root
					|| context.jalsaLioType == 113 || context.jalsaLioType == 115 || context.jalsaLioType == 105 || context.jalsaLioType == 80
					|| context.jalsaLioType == 103)
					pres.text = root.modelId;
				else if ( (context.jalsaLioType == 122 || context.jalsaLioType == 131 || context.jalsaLioType == 127 || context.jalsaLioType == 10 || context.jalsaLioType == 117 || context.jalsaLioType == 116 
						|| context.jalsaLioType == 23 || context.jalsaLioType == 44 || context.jalsaLioType == 108 || context.jalsaLioType == 29|| context.jalsaLioType == 2 || context.jalsaLioType== 5 || context.jalsaLioType ==6
						|| context.jalsaLioType ==7 || context.jalsaLioType ==24 || context.jalsaLioType ==25 || context.jalsaLioType ==42 || context.jalsaLioType ==26 || context.jalsaLioType ==40 || context.jalsaLioType ==69) 
						&& node.modelId!=root.modelId)
						if (context.jalsaLioType == 29 && i!=0)
							pres.text = itme.modelId;
						else
							pres.text = node.modelId;		
				
				else	
					pres.text = itme.modelId;
					
			Element pt = ptParent.addElement(new QName("pt", context.dgmNamespace));
			pt.addAttribute("modelId", pres.modelId);
			pt.addAttribute("type", pres.type);
			
			pres.prSet = pt.addElement(new QName("prSet", context.dgmNamespace));
			pres.spPr = pt.addElement(new QName("spPr", context.dgmNamespace));
			
			// For types 7 and 29, an item is skipped once its pt is written but before its presOf
			// link and children. It is skipped when it has no items and no pointer data, or when
			// it is hidden (getHide() == 1). Its next still points at the new presentation point.
			if (context.jalsaLioType==7 || context.jalsaLioType ==29) {
				obj = (ISolidObject)context.objectsByKey.get(itme.modelId);	
				if (itme.items ==null && obj!=null && obj.getDataByPointer()==null || obj!=null && obj.getHide()==1)
					continue;					
			}
			 
			 DiagramConnection cxn = newConnection();
			 cxn.type = "presOf";
			 cxn.presId = context.colorsDefId;
			 cxn.srcId = itme.modelId;
			 cxn.destId = itme.next.modelId;
			 cxn.destOrd = 0;
			 addConnection(cxnParent, cxn);
			 buildPresPoints(itme, ptParent, cxnParent);
		}

	}

	 /**
	  * destOrd carries the item's index, so several data points can map onto one shared
	  * presentation point in order.
	  */
	 private void addPresOfConnection(DiagramNode itme, Element cxnParent, DiagramNode nextItem){
		 DiagramConnection cxn = newConnection();
		 cxn.type = "presOf";
		 cxn.presId = context.colorsDefId;
		 cxn.srcId = itme.modelId;
		 cxn.destId = nextItem.modelId;
		 cxn.destOrd = itme.index;
		 addConnection(cxnParent, cxn);	
	 }

	private void buildDataPointsAndCxns(DiagramNode node, Element ptParent, Element cxnParent) {
		if (node.items == null) return;

		DiagramNode child;
		for (int i=0, size = node.items.size(); i < size; i++) {
			child = (DiagramNode)node.items.get(i);		
			ISolidObject obj;
			// For types 7, 29 and 86, leaf items with no pointer data are dropped before any pt is
			// written, so their subtree and transitions are skipped as well.
			if (context.jalsaLioType == 7  || context.jalsaLioType ==29 || context.jalsaLioType == 86) {
				obj = (ISolidObject)context.objectsByKey.get(child.modelId);	
				if (child.items==null && obj!=null && obj.getDataByPointer()==null)
					continue;					
			} 	
			Element pt = ptParent.addElement(new QName("pt", context.dgmNamespace));
			pt.addAttribute("modelId", child.modelId);
			if (child.type!=null)
				pt.addAttribute("type", child.type);
			child.prSet = pt.addElement(new QName("prSet", context.dgmNamespace));
			child.spPr = pt.addElement(new QName("spPr", context.dgmNamespace));	
				
		    // Data-model connections have no type unless one was set, so the type attribute is
		    // written only when it is non-null.
		    DiagramConnection cxn = newConnection();
		   	cxn.srcId = node.modelId;
		    cxn.destId = child.modelId;
		    // indexOf uses DiagramNode equality, so for duplicate entries this is the first match,
		    // not i. A negative result is clamped to 0.
		    cxn.srcOrd = node.items.indexOf(child);
		    if (cxn.srcOrd<0)
		       cxn.srcOrd = 0;
		    
		    Element ex = cxnParent.addElement(new QName("cxn", context.dgmNamespace));
			ex.addAttribute("modelId", cxn.modelId);
			if (cxn.type!=null)
				ex.addAttribute("type", cxn.type);
			ex.addAttribute("srcId", cxn.srcId);
			ex.addAttribute("destId", cxn.destId);
			ex.addAttribute("srcOrd", cxn.srcOrd + "");
			ex.addAttribute("destOrd", cxn.destOrd + "");

			DiagramNode tPt;
			
			 // The parent field holds the sibling transition and previous holds the parent
			 // transition. Each is written as its own pt, and that pt carries the cxnId of the
			 // connection just built.
			 if (child.parent != null) {
				 ex.addAttribute("sibTransId", child.parent.modelId);
				 tPt = child.parent;
				 pt = ptParent.addElement(new QName("pt", context.dgmNamespace));
				 pt.addAttribute("modelId", tPt.modelId);
				 if (tPt.type!=null)
				     pt.addAttribute("type", tPt.type);
				 if (cxn!=null)
				     pt.addAttribute("cxnId", cxn.modelId);  
				 tPt.prSet = pt.addElement(new QName("prSet", context.dgmNamespace));
				 tPt.spPr = pt.addElement(new QName("spPr", context.dgmNamespace));
			}
			 
			if (child.previous != null) {
				ex.addAttribute("parTransId", child.previous.modelId);
				tPt = child.previous;
				pt = ptParent.addElement(new QName("pt", context.dgmNamespace));
				pt.addAttribute("modelId", tPt.modelId);
				if (tPt.type!=null)
				     pt.addAttribute("type", tPt.type);
				if (cxn!=null)
					pt.addAttribute("cxnId", cxn.modelId);
				tPt.prSet = pt.addElement(new QName("prSet", context.dgmNamespace));
				tPt.spPr = pt.addElement(new QName("spPr", context.dgmNamespace));
			}

			buildDataPointsAndCxns(child , ptParent, cxnParent);	
		}
	}

	public DiagramNode newPoint() {
		DiagramNode node = new DiagramNode();
		node.modelId = "{" + DiagramUtil.newGuid() + "}";
		return node;
	}

	public DiagramConnection newConnection() {
		DiagramConnection cxn = new DiagramConnection();
		cxn.modelId = "{" + DiagramUtil.newGuid() + "}";
		return cxn;
	}

	/**
	 * Builds the vertical layout. Each item gets a vert point and, under it, a text point and a
	 * horz point. horz is at srcOrd 1, after the text at 0, and the item's children nest inside
	 * horz. Level 0 hangs off dataParent.next, and deeper levels hang off the given presParent.
	 * Levels of 3 or more all share the Four names.
	 */
	private void buildVertLayout(DiagramNode dataParent, Element ptParent, Element cxnParent, int level, DiagramNode presParent){
	    DiagramNode dataChild, horzPres, pres;
	    DiagramConnection cxn;
	    
	    if (dataParent == null || dataParent.items == null)
	    	return;
	    
	    int ord = 0;
	    Element pt;	    
	   	for (int i=0, size=dataParent.items.size(); i<size; i++) {
	   		dataChild = (DiagramNode)dataParent.items.get(i);
	   		pres = newPoint();
	   		pres.type = "pres";
	   		pres.text = dataChild.modelId;
	   		pt = ptParent.addElement(new QName("pt", context.dgmNamespace));
	   		pt.addAttribute("modelId", pres.modelId);
	   		pt.addAttribute("type", pres.type);
	   		pres.prSet = pt.addElement(new QName("prSet", context.dgmNamespace));
	   		pres.prSet.addAttribute("presAssocID", pres.text);
	   		if (level == 0) 
	   			pres.prSet.addAttribute("presName", "vertOne");
	   		else if (level == 1)
	   			pres.prSet.addAttribute("presName", "vertTwo");
	   		else if (level == 2)	
	   			pres.prSet.addAttribute("presName", "vertThree");
	   		else 
	   			pres.prSet.addAttribute("presName", "vertFour");
	   		
	   		pres.spPr = pt.addElement(new QName("spPr", context.dgmNamespace));
	   		
	   		cxn = newConnection();
	   		cxn.type = "presParOf";
	   		cxn.presId = context.colorsDefId;
	   		if (level == 0)
	   			cxn.srcId = dataParent.next.modelId;
	   		else
	   			cxn.srcId = presParent.modelId;				   
	   		cxn.destId = pres.modelId;
	   		cxn.srcOrd = ord++;
	   		addConnection(cxnParent, cxn);
	   		
	   		if (level == 0)
	   			dataChild.next.prSet.addAttribute("presName", "txOne");
	   		else if (level == 1)	
	   			dataChild.next.prSet.addAttribute("presName", "txTwo");
	   		else if (level == 2)
	   			dataChild.next.prSet.addAttribute("presName", "txThree");
	   		else
	   			dataChild.next.prSet.addAttribute("presName", "txFour"); 
	   		
	   		DiagramConnection txCxn = newConnection();
	   		txCxn.type = "presParOf";
	   		txCxn.presId = context.colorsDefId;
	   		txCxn.srcId = pres.modelId;
	   		txCxn.destId = dataChild.next.modelId;
	   		txCxn.srcOrd = 0;
	   		addConnection(cxnParent, txCxn);
	   		
	   		horzPres = newPoint();
	   		horzPres.type = "pres";
	   		horzPres.text = dataChild.modelId;
	   		pt = ptParent.addElement(new QName("pt", context.dgmNamespace));
	   		pt.addAttribute("modelId", horzPres.modelId);
	   		pt.addAttribute("type", horzPres.type);
	   		horzPres.prSet = pt.addElement(new QName("prSet", context.dgmNamespace));
	   		horzPres.prSet.addAttribute("presAssocID", horzPres.text);
	   		if (level == 0)
	   			horzPres.prSet.addAttribute("presName",  "horzOne");
	   		else if (level == 1)
	   			horzPres.prSet.addAttribute("presName", "horzTwo");
	   		else if (level == 2)
	   			horzPres.prSet.addAttribute("presName",  "horzThree");
	   		else
	   			horzPres.prSet.addAttribute("presName", "horzFour");
	   		horzPres.spPr = pt.addElement(new QName("spPr", context.dgmNamespace));
	   		
	   		DiagramConnection horzCxn = newConnection();
	   		horzCxn.type = "presParOf";
	   		horzCxn.presId = context.colorsDefId;
	   		horzCxn.srcId = pres.modelId;
	   		horzCxn.destId = horzPres.modelId;
	   		horzCxn.srcOrd = 1;
	   		addConnection(cxnParent, horzCxn);
	   		
	   		if (dataChild.items!= null && dataChild.items.size()> 0){
				// level is raised only for the recursive call and then restored, so later siblings
				// keep their own level.
				int l = level;
				level++;	
				buildVertLayout(dataChild, ptParent, cxnParent, level, horzPres);
				level = l;
	   		}  		
		}
	}

	public HashMap getCache() {
		return cache;
	}

	/**
	 * Drops the context, root and cache. The writer needs a new context before it can be used
	 * again.
	 */
	public void reset() {
		context = null;
		root = null;
		if (cache != null) {
			cache.clear();
			cache = null;
		}		
 	}
}
