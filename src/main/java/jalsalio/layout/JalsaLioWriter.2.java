package jalsalio.layout;

import java.util.HashMap;

import org.milato.Element;
import org.milato.QName;

/**
 * Writes the presentation points and their connections for each layout variant. Every method
 * expects node.items and node.next to be set, and expects each item's next point to already own a
 * prSet. Only the accent child layout tolerates a null item list.
 */
public class JalsaLioWriter {
    private JalsaLioExporter context;
    public DiagramNode root;
    private HashMap cache;

    private void addAccentImageLayout(DiagramNode layoutNode, DiagramNode node, Element pts, Element cxns)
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

    private void addParentTextFrameLayout(DiagramNode layoutNode, DiagramNode node, Element pts, Element cxns)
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

    private void addAccentChildLayout(DiagramNode layoutNode, DiagramNode node, Element pts, Element cxns)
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

    private void addBackgroundDividerLayout(DiagramNode layoutNode, DiagramNode node, Element pts, Element cxns)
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

    private void addCompositeAccentLayout(DiagramNode layoutNode, DiagramNode node, Element pts, Element cxns)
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

    private void addTextImageRepeatLayout(DiagramNode layoutNode, DiagramNode node, Element pts, Element cxns)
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

    private void addRectPairLayout(DiagramNode layoutNode, DiagramNode node, Element pts, Element cxns)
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
}
