/*
 * Collects connector rules from a parsed node tree (loadRules) or from a pull parser (readRules),
 * then applies them to shapes in applyRules. Each rule is a five-string array: connector idref,
 * start idref, start connectloc, end idref, end connectloc. A successful load or read replaces any
 * earlier list. applyRules consumes the list and drops it in every case, so each loaded set is
 * applied at most once; clear discards it unused.
 */
package app.export.html;

import app.drawing.reader.ObjectLayouter;
import app.drawing.reader.ShapeContext;
import app.numfmt.NumberParser;
import app.shape.connector.ConnectorShape2;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.milato.Element;
import org.milato.Node;
import org.kxml2.io.XmlPullParser;

public class ConnectorRules {
	/**
	 * Null until a load or read fills it, and null again after applyRules or clear.
	 */
	private ArrayList		rules;
	/**
	 * Walks the R children of the RULES child of root. A missing or non-element RULES node, or one
	 * with no content, returns before the list is reassigned, so any earlier rules are kept.
	 */
	public void loadRules(Node root) {
		Node rnode = ColorParser.findChild(root, "RULES");
		// node type 1: element
		if(rnode == null || rnode.getNodeType() != 1) {
			return;
		}
		List clist = ((Element)rnode).content();
		if(clist == null) {
			return;
		}
		int tlen = clist.size();
		rules = new ArrayList(tlen);
		Node rule;
		Node child;
		List proxies;
		for(int i=0; i<tlen; i++) {
			rule = (Node)clist.get(i);
			// Non-R children are skipped, so the list can hold fewer rules than the capacity
			// reserved for all children.
			if(rule == null || !"R".equals(rule.getName())) {
				continue;
			}
			String[]	rclist = new String[5];
			rclist[0] = ((Element)rule).attributeValue("idref", true);
			if(rule.getNodeType() != 1) {
				continue;
			}
			proxies = ((Element)rule).content();
			if(proxies == null) {
				continue;
			}
			int plen = proxies.size();
			Element celem2;
			String start;
			String end;
			String idref;
			String connectloc;
			for(int j=0; j<plen; j++) {
				child = (Node)proxies.get(j);
				if(child == null || !"PROXY".equals(child.getName())) {
					continue;
				}
				celem2 = (Element)child;
				start = celem2.attributeValue("start", true);
				end = celem2.attributeValue("end", true);
				idref = celem2.attributeValue("idref", true);
				connectloc = celem2.attributeValue("connectloc", true);
				// A proxy with start="true" fills slots 1 and 2, and end is checked only
				// otherwise, so a proxy marked both counts as the start. A later proxy of the same
				// kind overwrites an earlier one.
				if("true".equals(start)) {
					rclist[1] = idref;
					rclist[2] = connectloc;
				} else if("true".equals(end)) {
					rclist[3] = idref;
					rclist[4] = connectloc;
				}
			}
			// The rule is kept even when no proxy matched, leaving those slots null.
			rules.add(rclist);
		}
	}
	
	/**
	 * Streaming counterpart of loadRules: starts a new list and reads until the end tag named
	 * rules. Each r start tag opens a new rule that the proxy tags after it fill in. Any exception
	 * stops reading silently and keeps the rules gathered so far.
	 */
	public void readRules(XmlPullParser parser) {
		try {
			rules = new ArrayList();
			String[]	rclist = null;
			String idref;
			String start;
			String end;
			String connectloc;
			// event 3: end tag, event 2: start tag
			while (parser.next() != 3 || !parser.equalsName("rules")) {
				if (parser.getEventType() != 2) {
					continue;
				}
				if (parser.equalsName("r")) {
					rclist = new String[5];
					rclist[0] = parser.getAttributeValue("idref");
					rules.add(rclist);
				} else if (parser.equalsName("proxy")) {
					start = parser.getAttributeValue("start");
					end = parser.getAttributeValue("end");
					idref = parser.getAttributeValue("idref");
					connectloc = parser.getAttributeValue("connectloc");
					if("true".equals(start)) {
						rclist[1] = idref;
						rclist[2] = connectloc;
					} else if("true".equals(end)) {
						rclist[3] = idref;
						rclist[4] = connectloc;
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * For each rule with a readable connector idref, this resolves the connector and its end
	 * shapes through ctx. It then either records the link for the layouter or connects the shapes
	 * directly. Any exception ends the pass quietly.
	 */
	public void applyRules(int pattern, ShapeContext ctx, ObjectLayouter layouter) {
		try {
			if(rules == null) {
				return;
			}
			int tlen = rules.size();
			if(tlen < 1) {
				return;
			}
			
			String[] rclist;
			int id;
			int start;
			int end;
			int start1;
			int end1;
			for(int i=0; i<tlen; i++) {
				rclist = (String[])rules.get(i);
				if(!ColorParser.hasText(rclist[0])) {
					continue;
				}
				// A result of -1 skips the rule.
				id = ColorParser.parseSuffixIndex(rclist[0], null);
				if(id == -1) {
					continue;
				}
				// A side with no idref keeps -1 for both its shape id and its connection index.
				start = -1;
				end = -1;
				start1 = -1;
				end1 = -1;
				if(ColorParser.hasText(rclist[1])) {
					start = ColorParser.parseSuffixIndex(rclist[1], null);
					start1 = NumberParser.parseInt(rclist[2]);
				}
				if(ColorParser.hasText(rclist[3])) {
					end = ColorParser.parseSuffixIndex(rclist[3], null);
					end1 = NumberParser.parseInt(rclist[4]);
				}
				ISolidObject solid = ctx.getShapeById(id);
				IBaseShape pshp = solid.getShapeByPointer();
				int atype = pshp.getType();
				// Only shapes whose type lies from 32 to 40 inclusive are wired; a type of 31 or
				// 41, for example, skips the rule.
				if(atype < 32	|| atype > 40) {
					continue;
				}
				ISolidObject fromShape = ctx.getShapeById(start);
				ISolidObject toShape = ctx.getShapeById(end);
				// With pattern 1 and a connector that has no parent object, nothing is connected
				// yet. layouter.connectionData, created on first use, maps the connector's object
				// ID to {from column, to column, start index, end index}, with -1 for a missing
				// shape. Example: a start shape in column 3, no end shape and a start connectloc
				// of 2 give {3, -1, 2, -1}.
				if(solid.getParentObject() == null && pattern == 1) {
					if(layouter.connectionData == null) {
						layouter.connectionData = new HashMap();
					}
					layouter.connectionData.put(solid.getObjectID(), new int[] { (fromShape == null ? -1 : fromShape.getColumnNumber()), (toShape == null ? -1 : toShape.getColumnNumber()), start1, end1 });
				} else {
					// Every other case casts the pointer shape to ConnectorShape2, connects both
					// ends, and then stores the two connection indices.
					final ConnectorShape2 con = (ConnectorShape2)pshp;
					con.connectStart(solid, fromShape, false);
					con.connectEnd(solid, toShape, false);
					con.setStartIndex(start1);
					con.setEndIndex(end1);
				}
			}
		} catch(Exception e) {
		} finally {
			if(rules != null) {
				rules.clear();
				rules = null;
			}
		}
	}

	public void clear() {
		if(rules != null) {
			rules.clear();
			rules = null;
		}
	}

}
