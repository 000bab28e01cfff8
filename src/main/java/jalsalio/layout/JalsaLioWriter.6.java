package jalsalio.layout;

import emo.interfaces.graphics.ISolidObject;
import java.util.HashMap;

import org.milato.Element;
import org.milato.QName;

/**
 * Writes the JalsaLio data model as dgm pt and cxn elements. Each presentation point gets a fresh
 * braced GUID as its modelId and is tied to its parent by a presParOf connection whose srcOrd is
 * its position under that parent.
 */
public class JalsaLioWriter {
	private JalsaLioExporter context;
    public DiagramNode root;
    private HashMap cache;
    
    /**
     * Builds one hierRoot1 branch for each top-level data item. Each item's next must already hold
     * its presentation point, since its prSet is renamed here to rootText1. Items that are null or
     * empty produce nothing.
     */
    private void buildRootLevel(DiagramNode presRoot, DiagramNode dataRoot, Element ptParent, Element cxnParent, boolean isShowTitle){	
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
	public void setTextBodyDefaults(Element textBody) {
		if (textBody == null) 
			return;
		Element e = context.host.addChild(textBody, "bodyPr");
		e = context.host.addChild(textBody, "lstStyle");
		e = context.host.addChild(textBody, "p");
		e = context.host.addChild(e, "endParaRPr");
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
