/*
 * Turns document runs into layout nodes. createFromType picks a node class from a numeric type
 * code, or for type 0 from the run's subtype and the document's field classification. createRecord
 * picks one from the style manager's order and frame data. buildHandle wraps a drawing object in a
 * ShapeGroupItem and moves the layout of its text content under a suitable ancestor. Many node
 * kinds come from static ObjectPools: borrow returns an instance based on a prototype entry, and
 * the caller must then bind it to the run. clearCaches trims these pools along with font, bounds
 * and other shared caches.
 */
package app.text.layout3;

import app.draw.pattern.PooledFrameBorder;
import app.cache.SharedCache;
import app.pool.ObjectPool;
import app.pool.Poolable;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import app.geom.render.Container2;
import app.geom.render.GroupNode;
import app.geom.render.ItemNode;
import app.geom.render.LayoutNode;
import app.run.node.BracketRunNode;
import app.run.node.CombinedRunNode;
import app.run.node.DelimiterRunNode;
import app.run.node.EmphasisRunNode;
import app.run.node.FractionRunNode;
import app.run.node.HorizontalRunNode;
import app.run.node.IntegralRunNode;
import app.run.node.JoinedRunNode;
import app.run.node.KanaRunNode;
import app.run.node.LimitRunNode;
import app.run.node.NestedRunNode;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import app.print.sheet.PageView;
import app.print.sheet.SheetLayoutNode;
import app.table.core.BorderHelper;
import app.border2.TableHelper;
import app.editor.input.TextContent;
import app.textframe.TextFrameUtil;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import app.view.FrameLayoutPanel;
import emo.commonkit.font.CharWidthCache;
import emo.commonkit.font.FontRunCache;
import emo.commonkit.font.GlyphRunCache;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;

public class DrawObjectFactory {

	/**
	 * Each pool is paired with the Poolable declared after it, which is passed to borrow as the
	 * prototype. wideEntry and imageEntry are built in the static block; several others are built
	 * the first time their case runs.
	 */
	protected static ObjectPool wideCache;

	private static Poolable wideEntry;

	protected static ObjectPool smallCache;

	private static Poolable smallEntry;

	protected static ObjectPool pathCache;

	private static Poolable pathEntry;

	protected static ObjectPool textCache;
	
	private static Poolable textEntry;

	protected static ObjectPool imageCache;
	
	private static Poolable imageEntry;

	protected static ObjectPool indexCache;

	private static Poolable indexEntry;

	protected static ObjectPool lineCache;

	private static Poolable lineEntry;

	protected static ObjectPool markCache;

	private static Poolable markEntry;

	protected static ObjectPool tagCache;

	private static Poolable tagEntry;

	protected static ObjectPool frameCache;

	private static Poolable frameEntry;

	protected static ObjectPool noteCache;

	private static Poolable noteEntry;

	protected static ObjectPool borderCache;

	private static Poolable borderEntry;

	protected static ObjectPool shadeCache;

	private static Poolable shadeEntry;

	protected static ObjectPool blockCache;

	private static Poolable blockEntry;

	/**
	 * Type 33 is handled first, type 0 by the run's subtype, and every other code by the switch. A
	 * code or subtype with no branch yields null, so callers must handle a null node.
	 */
	public static LayoutNode createFromType(TextRun attr, short type, DocumentModel idoc) {
		
		if (type == 33) {
			TextRun6 net = new TextRun6(attr);				
	        return net;
		}
		
		// For type 0 the run's subtype decides: 101 gives a CellBorder, 111 a LayoutElement, 102
		// and 103 an ItemBand, 104 and 105 a ShapeBox, and 1 a field run chosen below.
		if (type == 0) {
			short __type = attr.getSubType();
			if (__type == 101) {
				switch (type) {
				case 7:
					return new CellBorder(attr);
				default:
					return new CellBorder(attr);
				}
			} else if (__type == 111) {
				return new LayoutElement(attr);
				
			}else if (__type == 1) {
				// Without a document there is no classification, so the run falls through to the
				// pooled TextRun7 after this block. A classification with no branch here ends
				// there too.
				if (idoc != null) {
					int fieldtype = idoc.getRoot().classify(attr);
					if (fieldtype == 0) {
						TextRun7 net = (TextRun7) imageCache.borrow(imageEntry);
						net.setSource(attr);
						return net;
					}
					if (fieldtype == 15) {
						// The prototype is made once, with no source, the first time this
						// classification appears. The bind call that follows each borrow ties the
						// returned instance to this run.
						if (markEntry == null) {
							markEntry = new MarkTextRun(null);
						}
						MarkTextRun net = (MarkTextRun) markCache.borrow(markEntry);
						net.bindContext(attr);
						return net;
					}
					if (fieldtype == 13) {
						if (indexEntry == null) {
							indexEntry = new TextRun2(null);
						}
						TextRun2 net = (TextRun2) indexCache.borrow(indexEntry);
						net.initContext(attr);
						return net;
					}
					if (fieldtype == 19) {
						if (tagEntry == null) {
							tagEntry = new TextRun4(null);
						}
						TextRun4 net = (TextRun4) tagCache.borrow(tagEntry);
						net.setLayoutContext(attr);
						return net;
					}
					if (fieldtype == 22) {
						if (lineEntry == null) {
							lineEntry = new SpacerBox();
						}
						SpacerBox box = (SpacerBox) lineCache
								.borrow(lineEntry);
						box.attach(attr);
						return box;
					}
					if (fieldtype == 68) {
						return new EnclosedTextItem(attr);
						
					}
					
				}

				TextRun7 net = (TextRun7) imageCache.borrow(imageEntry);
				net.setSource(attr);
				return net;
			} else if (__type == 102) {
				return new ItemBand(attr);
			} else if (__type == 103) {
				return new ItemBand(attr);
			} else if (__type == 105)
				return new ShapeBox(attr);
			else if (__type == 104) {
				return new ShapeBox(attr);
			} else {
				return null;
			}
		}
		switch (type) {
		case 1:
			TextRun7 net = (TextRun7) imageCache.borrow(imageEntry);
			net.setSource(attr);
			return net;

		case 2:

			// The wide prototype is set in the static initializer. Each pooled object must be
			// re-bound with setSource, because the pool hands back recycled instances.
			WideBlockLayout agent = (WideBlockLayout) wideCache.borrow(wideEntry);
			agent.setSource(attr);
			return agent;
		case 3:
			if (smallEntry == null) {
				smallEntry = new BlockLayout(null);
			}
			BlockLayout blk = (BlockLayout) smallCache.borrow(smallEntry);
			blk.setSource(attr);
			return blk;
		case 4:
			return new LayoutElement(attr);
		case 5:
			// The table model is built from the cell and the document first, then passed with the
			// run to BorderHelper to get the node.
			return  BorderHelper.buildTableLayout(attr, TableHelper.createTableFromCell(attr, idoc));
		case 6:
			return new LayoutBox(attr);
		case 7:
			return new CellBorder(attr);
		case 8:
			// Only a run whose attribute in idoc has key 265537 becomes a SheetLayoutNode; any
			// other key gives an ItemBand.
			if (attr.getAttr(idoc).getKey() == 265537) {
				return new SheetLayoutNode(attr);
			}
			return new ItemBand(attr);
		case 9:
			return new ShapeBox(attr);
		case 10:
			return TextObject.obtain(attr);
		case 11:
			if (frameEntry == null) {
				frameEntry = new FieldTextRun(null);
			}
			FieldTextRun frame2 = (FieldTextRun) frameCache.borrow(frameEntry);
			frame2.bindContext(attr);
			return frame2;
		case 12:

			// Types 12 and 13 build the same FlowItem kinds that createRecord returns for order 1
			// and order -48, with 24 and 25 as the third argument.
			return new FlowItem(idoc, attr, 24);
		case 13:

			return new FlowItem(idoc, attr, 25);
		case 14:
			if (pathEntry == null) {
				pathEntry = new ParagraphBox(null);
			}
			ParagraphBox para = (ParagraphBox) pathCache.borrow(pathEntry);
			para.setSource(attr);
			return para;
		case 15:

			if (textEntry == null) {
				textEntry = new TextSpan(null);
			}
			TextSpan textElt = (TextSpan) textCache.borrow(textEntry);
			textElt.setSource(attr);
			return textElt;
		case 18:

			if (noteEntry == null) {
				noteEntry = new TextRun3(null);
			}
			TextRun3 pageref = (TextRun3) noteCache.borrow(noteEntry);
			pageref.assignContext(attr);
			return pageref;
		case 53:
			return new PageView();
		case 19:
			if (borderEntry == null) {
				borderEntry = new RulerIndentMarker(null);
			}
			RulerIndentMarker indentRuler = (RulerIndentMarker) borderCache
					.borrow(borderEntry);
			indentRuler.setHost(attr);
			return indentRuler;
		case 20:
			return RevisionTextRun.obtain2(attr);

		case 21:
			// Types 21 to 31 each wrap the run in a new node of one fixed class, with no pooling.
			return new NestedRunNode(attr);
		case 22:
			return new BracketRunNode(attr);
		case 23:
			return new CombinedRunNode(attr);
		case 24:
			return new EmphasisRunNode(attr);
		case 25:
			return new FractionRunNode(attr);
		case 26:
			return new IntegralRunNode(attr);
		case 27:
			return new HorizontalRunNode(attr);
		case 28:
			return new KanaRunNode(attr);
		case 29:
			return new LimitRunNode(attr);
		case 30:
			return new DelimiterRunNode(attr);

		case 31:
			return new JoinedRunNode(attr);
		case 32:
			if (blockEntry == null) {
				blockEntry = new TextRun5(null);
			}
			TextRun5 net2 = (TextRun5) blockCache.borrow(blockEntry);
			net2.bindContext(attr);
			return net2;

		}

		// Codes with no case, such as 16, 17 or 34, end here with null.
		return null;
	}

	public static LayoutNode createDefault(AttrStyleManager mfile, TextRun diff, DocumentModel idoc) {
		return createRecord(mfile, diff, idoc, false, true);
	}

	/**
	 * A run becomes a FrameLayoutBox when three things hold: checkFrame is set, the styler has an
	 * int array for the run's index, and the run does not end with a page break. Even then, it
	 * does not become one if its node's flag equals either of two fixed values. In every other
	 * case the styler's order for the index chooses the node, and skipSizing reaches only the
	 * table branch.
	 */
	public static LayoutNode createRecord(AttrStyleManager styler,
			TextRun childNode, DocumentModel idoc, boolean skipSizing, boolean checkFrame) {
		if (childNode == null)
			return null;

		if (checkFrame && styler.findIntArray(childNode.getIndex()) != null
				&& !TextFrameUtil.endsWithPageBreak(idoc, childNode)) {
			// For order 0 the table model is created before the flag test; its return value is not
			// kept here.
			if (styler.getOrder(childNode.getIndex()) == 0) {
				TableHelper.createTableFromCell(childNode, idoc);
			}
			if (TextEditUtil.getFlag(childNode.getNodeAt(idoc)) != 3458764513820540928L
					&& TextEditUtil.getFlag(childNode.getNodeAt(idoc)) != 4611686018427387904L) {
				return new FrameLayoutBox(childNode, idoc);
			}
		}
		// A run that passed the frame checks but failed the flag test also lands here and is
		// handled by its order. Orders other than 0, 1 and -48 give a plain LayoutElement.
		switch (styler.getOrder(childNode.getIndex())) {
		case 0:
			return BorderHelper.createTableLayout(childNode, TableHelper.createTableFromCell(childNode, idoc), skipSizing);
		case 1:
			return new FlowItem(idoc, childNode, 24);
		case -48:
			return new FlowItem(idoc, childNode, 25);
		default:
			return new LayoutElement(childNode);
		}
	}

	/**
	 * The spacer is always created, parented to o and given the anchor as data. For a group shape
	 * each member is attached and then has layoutEnabled turned off. attachContent returns the
	 * spacer it receives, so ignoring its result inside the loop loses nothing.
	 */
	public static ItemNode buildHandle(ISolidObject anchor,
			LayoutNode o) {

		ItemNode spacer = new ShapeGroupItem();
		spacer.setParent(o);
		spacer.setData(anchor);

		if (anchor.isComposite()) {
			ISolidObject[] subs = anchor.getObjects();
			if (subs != null) {
				int subCount = subs.length;
				for (int i = 0; i < subCount; i++) {
					attachContent(spacer, subs[i], o);
					((ShapeObject) subs[i]).layoutEnabled = false;
				}
			}
		} else {
			spacer = attachContent(spacer, anchor, o);
		}
		return spacer;

	}
	

	/**
	 * Registers an object's text content with the group item and moves that content's current
	 * layout under a host ancestor of o. Types 7 and 1 are handled directly. Type 21 is handled
	 * through its current child objects, of which only types 7 and 1 count. A null o, or any other
	 * type, returns the spacer unchanged.
	 */
	private static ItemNode attachContent(ItemNode spacer, ISolidObject anchor, LayoutNode o) {
		if (o != null
				&& (anchor.getObjectType() != 7 && anchor
						.getObjectType() != 1)){
			if (anchor.getObjectType() == 21) {
				ISolidObject[] os = ((JalsaLioShape) anchor)
						.getCurrentObjects();
				int osLen = os == null ? 0 : os.length;
				// only the first text content is registered with the group item
				boolean hasSetSource = true;
				// o is reassigned by the climb below and not reset. Later children therefore start
				// from the host found for an earlier one, and since that node already stops the
				// climb, they get the same host.
				for (int i = 0; i < osLen; i++) {
					if (os[i] == null
							|| (os[i].getObjectType() != 7 && os[i]
									.getObjectType() != 1)) {
						continue;
					}
					SolidContentInterface data = os[i]
							.getDataByPointer();
					if (!(data instanceof TextContent)) {
						continue;
					}
					TextContent txtContext = (TextContent) data;

					if (txtContext == null) {
						continue;
					}
					LayoutNode n = txtContext.currentLayout();

					if (spacer != null && hasSetSource) {
						((ShapeGroupItem) spacer).addContent(txtContext);
						hasSetSource = false;
					}
					// climb to the nearest ancestor that can host the content
					while (o != null && o.getType() != 8 && !(o instanceof Container2)
							&& (!(o instanceof GroupNode) || !((GroupNode) o).isEmptyGroup())) {
						// Hosts are nodes of type 8, Container2 nodes and empty GroupNodes. A node
						// inside a non-empty group inside a Container2 climbs past the group and
						// stops at the container. Without a host the climb stops at the root.
						if (o.getParent() == null)
							break;
						o = o.getParent();

					}

					// This test reads n's parent before the setParent below. Done afterwards, o
					// would equal n.getParent() whenever o is not a FrameLayoutPanel, and the flag
					// would never be set.
					if (n instanceof TextFrame && ((TextFrame) n).isFirstLineOnPage() && o != n.getParent()){
						((TextFrame) n).setInWordArt(true);
					}

					// A FrameLayoutPanel host is never made the parent, so n keeps the parent it
					// had.
					if (!(o instanceof FrameLayoutPanel)){
						n.setParent(o);
					}
				}
				return spacer;
			}
			return spacer;
		}
		if (o == null) {
			return spacer;
		}

		SolidContentInterface data = anchor.getDataByPointer();
		if (!(data instanceof TextContent)) {
			return spacer;
		}
		TextContent txtContext = (TextContent) data;

		if (txtContext == null) {
			return spacer;
		}
		LayoutNode n = txtContext.currentLayout();

		if (spacer != null){
			((ShapeGroupItem) spacer).addContent(txtContext);
		}
		// climb to the nearest ancestor that can host the content
		while (o != null && o.getType() != 8 && !(o instanceof Container2)
				&& (!(o instanceof GroupNode) || !((GroupNode) o).isEmptyGroup())) {
			if (o.getParent() == null)
				break;
			o = o.getParent();

		}

		if (n instanceof TextFrame && ((TextFrame) n).isFirstLineOnPage() && o != n.getParent()){
			((TextFrame) n).setInWordArt(true);
		}

		if (!(o instanceof FrameLayoutPanel)){
			n.setParent(o);
		}
		return spacer;
	}

	public static Bounds defaultInstance() {
		return Bounds.create();
	}

	/**
	 * Asks each listed pool and cache to trim to zero and clears SharedCache. This covers the
	 * font, glyph and width caches, most of this class's pools, and the Bounds, offset table,
	 * frame border, holder and TextObject pools.
	 */
	public static void clearCaches() {
		FontRunCache.pool.trim(0);
		GlyphRunCache.pool.trim(0);
		CharWidthCache.pool.trim(0);
		tagCache.trim(0);
		lineCache.trim(0);
		indexCache.trim(0);
		markCache.trim(0);
		frameCache.trim(0);
		noteCache.trim(0);
		imageCache.trim(0);
		wideCache.trim(0);
		smallCache.trim(0);
		Bounds.pool.trim(0);
		OffsetValueTable.pool.trim(0);
		PooledFrameBorder.pool.trim(0);
		PooledHolder.POOL.trim(0);
		TextObject.pool.trim(0);
		SharedCache.instance.clear();
		blockCache.trim(0);
	}
	static {
		// Runs when the class loads, so every pool exists before any factory method is called. The
		// wide and image prototypes are created here, which is why their borrows need no null
		// check.
		DrawObjectFactory.wideCache = new ObjectPool(512, 256);
		DrawObjectFactory.wideEntry = new WideBlockLayout(null);
		DrawObjectFactory.smallCache = new ObjectPool(128, 128);
		DrawObjectFactory.pathCache = new ObjectPool(128, 128);
		DrawObjectFactory.textCache = new ObjectPool(128, 128);
		DrawObjectFactory.imageCache = new ObjectPool(512, 256);
		DrawObjectFactory.imageEntry = new TextRun7(null);
		DrawObjectFactory.indexCache = new ObjectPool(20, 128);
		DrawObjectFactory.lineCache = new ObjectPool(20, 256);
		DrawObjectFactory.markCache = new ObjectPool(20, 20);
		DrawObjectFactory.tagCache = new ObjectPool(20, 20);
		DrawObjectFactory.frameCache = new ObjectPool(20, 128);
		DrawObjectFactory.noteCache = new ObjectPool(20, 128);
		DrawObjectFactory.borderCache = new ObjectPool(20, 128);
		DrawObjectFactory.shadeCache = new ObjectPool(20, 128);
		DrawObjectFactory.blockCache = new ObjectPool(20, 128);
	}

}
