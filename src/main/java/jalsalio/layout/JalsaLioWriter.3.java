package jalsalio.layout;

import org.milato.Element;
import org.milato.QName;

/**
 * JalsaLioWriter adds the presentation points and their connections for the supported JalsaLio layouts.
 */
public class JalsaLioWriter {
	private JalsaLioExporter context;
	public DiagramNode root;
	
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
	private void layoutHierarchy(DiagramNode layoutRoot, DiagramNode pres, Element relsList, Element cxnList) { 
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
	 * Recursive step for levels below two. It repeats the child pattern of layoutHierarchy inside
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
	private void layoutConnectedHierarchy(DiagramNode layoutRoot, DiagramNode pres, Element relsList, Element cxnList) {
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
	private void layoutAccentComposite(DiagramNode layoutRoot, DiagramNode pres, Element relsList, Element cxnList) {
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
}
