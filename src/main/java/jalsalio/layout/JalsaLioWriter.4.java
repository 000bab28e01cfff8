package jalsalio.layout;

import org.milato.Element;
import org.milato.QName;

/**
 * Writes the presentation points and connections of JalsaLio diagram layouts.
 */
public class JalsaLioWriter
{
	private JalsaLioExporter context;
	public DiagramNode root;
	
	/**
	 * Lays out each item as a composite holding either its single accent child or a text node,
	 * then its callout shape; composites are separated by sibling transitions, so composites and
	 * transitions share one running order under node.next.
	 */
	private void addCalloutLayout(DiagramNode parentNode, DiagramNode node, Element ptList, Element cxnList)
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
				cxn.presId = context.presId;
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
			cxn.presId = context.presId;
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
	private void addParentChildLayout(DiagramNode parentNode, DiagramNode node, Element ptList, Element cxnList)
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
			cxn.presId = context.presId;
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
				cxn.presId = context.presId;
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
						cxn.presId = context.presId;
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
	private void addMatrixLayout(DiagramNode parentNode, DiagramNode node, Element ptList, Element cxnList)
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
			cxn.presId = context.presId;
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
				cxn.presId = context.presId;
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
	private void addPictureLayout(DiagramNode parentNode, DiagramNode node, Element ptList, Element cxnList)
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
			cxn.presId = context.presId;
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
				cxn.presId = context.presId;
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
				cxn.presId = context.presId;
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
	private void addParentAccentLayout(DiagramNode parentNode, DiagramNode node, Element ptList, Element cxnList)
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
				cxn.presId = context.presId;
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
			cxn.presId = context.presId;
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
						cxn.presId = context.presId;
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
				cxn.presId = context.presId;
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
				cxn.presId = context.presId;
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
	private void addThreeBoxLayout(DiagramNode parentNode, DiagramNode node, Element ptList, Element cxnList)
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
				cxn.presId = context.presId;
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
						cxn.presId = context.presId;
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
				cxn.presId = context.presId;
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
						cxn.presId = context.presId;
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
				cxn.presId = context.presId;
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
						cxn.presId = context.presId;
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
	private void addAccentParentLayout(DiagramNode parentNode, DiagramNode node, Element ptList, Element cxnList)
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
					cxn.presId = context.presId;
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
					cxn.presId = context.presId;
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
							cxn.presId = context.presId;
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
				cxn.presId = context.presId;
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


}
