/*
 * Builds and caches node trees for a JalsaLio shape, applies per-node style attributes to child
 * shapes, and moves node text between a shape's text range and clip items. A JalsaLioEditor holds
 * the shape, its mediator, a text editor found lazily, a primary tree, a secondary tree and a
 * per-type cache of trees. collectNodes and fillNodeObjects walk the secondary tree and the
 * shape's child objects in step, in preorder, so list positions match tree nodes. The text methods
 * first suspend the ShapeController and restore its state in finally blocks. The static clip and
 * range helpers read level attributes of text runs to find node boundaries.
 */
package app.layout4;

import game.commonkit.CellAttributes;
import game.commonkit.CellAttributes3;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.link.ClipItem;

import emo.doors.AttrTable;
import app.doc.util.TextEditor;
import app.attrs.AttributeSet2;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.attrs.StyleUtil;
import app.editor.input.ClipSession;
import app.editor.input.clip.ClipHelper;
import app.style2.WpDocument;
import app.shape.edit.ShapeController;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import app.comment2.JalsaLioItem;
import app.text.run.FlagUtil;
import shape.undo.ShapePropertyAction;
import app.jalsalio.JalsaLioData;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;

import java.util.ArrayList;
import java.util.Hashtable;

public class JalsaLioEditor {
	
	private JalsaLioShape jalsaLio;
	
	/**
	 * Maps a JalsaLio type, autoboxed to Integer, to a JalsaLioRoot built with kind 0; entries are
	 * only added or refreshed by updateTreeCache.
	 */
	private Hashtable cacheByType;
	
	private JalsaLioRoot primaryTree;
	
	private JalsaLioRoot secondaryTree;
	
	private TextEditor editor;
	
	private IShapeMediator mediator;
	
	/**
	 * Builds the primary tree only when needsTreeLayout holds, then caches a tree for the shape's
	 * current type; updateTreeCache runs needsTreeLayout again, so both calls must agree for a
	 * tree to be cached.
	 */
	public JalsaLioEditor(IShapeMediator mediator, JalsaLioShape jalsaLio){
		this.jalsaLio = jalsaLio;
		this.mediator = mediator;
		cacheByType = new Hashtable();
		if(needsTreeLayout(jalsaLio))
			primaryTree = new JalsaLioRoot(jalsaLio, 1);
		
		updateTreeCache(jalsaLio.getJalsaLio_Type());
		
		loadEditor();
	}
	
	/**
	 * Takes the editor from the first employee object's JalsaLioData; if that gives none, falls
	 * back to the single selected object, and leaves editor null when there is no selection or
	 * more than one selected object.
	 */
	private void loadEditor(){
		ISolidObject[] children = jalsaLio.getEmployeeObjects();
		if(children != null && children.length > 0 && children[0] != null){
			SolidContentInterface data = children[0].getDataByPointer();
			if(data instanceof JalsaLioData)
				editor = ((JalsaLioData) data).activeEditor(); 
		}
		if(editor == null){
			ISolidObject[] sels = mediator.getSelectedObjects();
			if(sels != null && sels.length == 1 && sels[0].getDataByPointer() != null){
				SolidContentInterface data = sels[0].getDataByPointer();
				if(data instanceof JalsaLioData)
					editor = ((JalsaLioData) data).activeEditor();
			}
		}
	}
	
	/**
	 * Calls loadEditor again while no editor was found, so a caller may still get null.
	 */
	protected TextEditor getEditor(){
		if(editor == null)
			loadEditor();
		return editor;
	}
	
	protected JalsaLioRoot getPrimaryTree(){
		return primaryTree;
	}
	
	protected JalsaLioRoot getSecondaryTree(){
		return secondaryTree;
	}
	
	/**
	 * Returns null when the current type has no cached tree or its cached tree has an incomplete
	 * node.
	 */
	protected JalsaLioRoot getTreeForType(){
		return findTree(jalsaLio.getJalsaLio_Type());
	}
	
	/**
	 * Creates the primary tree on first use, so this may run even when the constructor skipped it;
	 * the cache is then refreshed for the current type.
	 */
	protected void refreshPrimaryTree(){
		if(primaryTree == null){
			primaryTree = new JalsaLioRoot(jalsaLio, 1);
		}
		
		primaryTree.rebuildNodes();
		updateTreeCache(jalsaLio.getJalsaLio_Type());
	}
	
	protected void rebuildSecondaryTree(){
		if(secondaryTree == null)
			secondaryTree = new JalsaLioRoot(jalsaLio, 2);
		secondaryTree.syncNodes();
	}
	
	/**
	 * Returns a new kind-2 tree filled by buildFromRange; it is not stored in any field or in the
	 * cache.
	 */
	protected JalsaLioRoot createNodeTree(int type, JalsaLioData data, int index){
		JalsaLioRoot rootnode = new JalsaLioRoot(jalsaLio, 2);
		rootnode.buildFromRange(type, data, index);
		return rootnode;
	}
	
	/**
	 * A cached tree is returned only when every node below it has a user object whose node type is
	 * not -1; a missing entry gives null, since hasIncompleteNode(null) is false and the null root
	 * is returned.
	 */
	protected JalsaLioRoot findTree(int type){
		if(cacheByType != null){
			JalsaLioRoot root = (JalsaLioRoot) cacheByType.get(type);
			if(!hasIncompleteNode(root))
				return root;
		}
		return null;
	}
	
	/**
	 * Depth-first search that stops at the first child with no user object or node type -1; null
	 * children are skipped, and a null root has zero children and so counts as complete.
	 */
	private boolean hasIncompleteNode(JalsaLioNode root){
		int nchildren = root == null ? 0 : root.getChildCount();
		for(int i = 0; i < nchildren; i++){
			JalsaLioNode child = (JalsaLioNode) root.getChildAt(i);
			if(child != null){
				ISolidObject obj = (ISolidObject) child.getUserObject();
				if(obj == null || obj.getJalsaLio_NodeType() == -1)
					return true;
				else if(hasIncompleteNode(child))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Reuses the cached root for this type if there is one, otherwise creates a kind-0 root, and
	 * stores it back after updateNodes so that a new root is cached.
	 */
	protected void updateTreeCache(int type){
		if(!needsTreeLayout(jalsaLio))
			return;
		
		JalsaLioRoot root = (JalsaLioRoot) cacheByType.get(type);
		if(root == null)
			root = new JalsaLioRoot(jalsaLio, 0);
		
		root.updateNodes();
		cacheByType.put(type, root);
	}
	
	/**
	 * True for a shape with no JalsaLio objects. Otherwise children are checked in order, skipping
	 * node type 9: the first child with a counted flag, with any attribute, or visible in one of
	 * the nine checks 0 to 8 gives true. A child with no object path ends the scan with false
	 * right away, without looking at later children.
	 */
	protected boolean needsTreeLayout(JalsaLioShape jalsaLio){
		JalsaLioLayoutHelper helper = new JalsaLioLayoutHelper(jalsaLio);
		ISolidObject[] children = BinderImpl.getJalsaLioObjects(jalsaLio);
		int length = children == null ? 0 : children.length;
		if(length == 0)
			return true;
		
		for(int i = 0; i < length; i++){
			if(children[i].getJalsaLio_NodeType() == 9)
				continue;
			
			if(FlagUtil.countFlags(children[i].getJalsaLioFlag(), 3, false) > 0)
				return true;
			else if(JalsaLioLayout2.hasAnyAttr(children[i]))
				return true;
			
			int[] path = helper.findObjectPath(children[i]);
			if(path == null)
				return false;
			if(helper.isNodeVisible(path, 0, children[i]))
				return true;
			if(helper.isNodeVisible(path, 1, children[i]))
				return true;
			if(helper.isNodeVisible(path, 2, children[i]))
				return true;
			if(helper.isNodeVisible(path, 3, children[i]))
				return true;
			if(helper.isNodeVisible(path, 4, children[i]))
				return true;
			if(helper.isNodeVisible(path, 5, children[i]))
				return true;
			if(helper.isNodeVisible(path, 6, children[i]))
				return true;
			if(helper.isNodeVisible(path, 7, children[i]))
				return true;
			if(helper.isNodeVisible(path, 8, children[i]))
				return true;
		}
		return false;
	}
	
	/**
	 * Attribute 10 is read as a String label and attribute 15 as an Integer theme, where -1 leaves
	 * the fill unchanged; each applied value writes a new fill index and invalidates the cached
	 * fill info so it is computed again.
	 */
	protected void applyFillStyle(ISolidObject child, JalsaLioNode attrs){
		Hashtable table = attrs.getAttributes();
		Object val = table.get(10);
		if(val != null){
			AttrTable attab = child.getShareAttLib();
			String label = (String) val;
			child.setFillAttLib(CellAttributes3.encodeLabel(attab, 268435479, child.getFillAttLib(), label, -1, 0));
			child.getFillInfo().invalidate();
		}
		
		val = table.get(15);
		if(val != null){
			int theme = ((Integer) val).intValue();
			if(theme != -1){
				AttrTable attab = child.getShareAttLib();
				int row = 268435479;
				int col = child.getFillAttLib();
				attab.prepareAttribute(row, col, false);
				col = CellAttributes3.encodeText(attab, row, col, theme, null, null, 0);
				child.setFillAttLib(col);
				child.getFillInfo().invalidate();
			}
		}
	}
	
	/**
	 * With layoutStyle only the style index (when 0 or more) and attribute -14 are applied and the
	 * method returns; otherwise every present attribute is copied onto the shape's fill, shadow,
	 * reflect, shine, 3D, line and text settings.
	 */
	protected void applyShapeStyle(ISolidObject child, JalsaLioNode node, boolean layoutStyle){
		Hashtable table = node.getAttributes();
		if(layoutStyle){
			Object val = table.get(-13);
			int layoutid = val == null ? -1 : ((Integer) val).intValue();
			if (layoutid >= 0) {
				child.setShapeStyleIndex((Integer) val);
			}
			val = table.get(-14);
			if (val != null) {
				child.setHyperLinkByPointer(val);
			}
			return;
		}
		Object val = table.get(5);
		if(val != null)
			child.setFillAttLib(((Integer)val).intValue());
		
		val = table.get(8);
		if(val != null)
			child.setShadowAttLib(((Integer)val).intValue());
		
		val = table.get(12);
		if(val != null)
			child.setReflectAttLib((Integer)val);
		
		val = table.get(13);
		if(val != null)
			child.setShineAttLib((Integer)val);
		
		val = table.get(14);
		if(val != null)
			child.setThreeDAttLib(((Integer)val).intValue());
		
		val = table.get(-14);
		if (val != null)
			child.setHyperLinkByPointer(val);
		
		// Each AttrTable setter returns a new column index, so col is passed from one call to the
		// next and stored once with setLineAttLib after all line attributes are applied.
		AttrTable attab = child.getShareAttLib();
		int col, row;
		row = child.getLineAttRow();
		col = child.getLineAttLib();
		
		val = table.get(7);
		if(val != null){
			attab.prepareAttribute(row, col, false);
			col = attab.setFloat(row, col, -200, (Float) val);
		}
		val = table.get(0);
		if(val != null){
			attab.prepareAttribute(row, col, false);
			col = attab.setAttribute(row, col, -201, (Integer)val);
		}
		val = table.get(1);
		if(val != null){
			attab.prepareAttribute(row, col, false);
			col = attab.setAttribute(row, col, -202, (Integer)val);
		}
		
		val = table.get(2);
		if(val != null){
			attab.prepareAttribute(row, col, false);
			col = attab.setAttribute(row, col, -49, (Integer)val);
		}
		
		val = table.get(3);
		if(val != null){
			attab.prepareAttribute(row, col, false);
			col = attab.setAttribute(row, col, -560, (Integer)val);
		}
		child.setLineAttLib(col);
		
		val = table.get(6);
		if(val != null)
			child.setLineOtherLib(((Integer)val).intValue());
		
		// oldcol is kept so the JalsaLioData is told about a text change only when some text
		// attribute actually produced a new column.
		row = child.getTextAttRow();
		int oldcol = child.getTextAttLib();
		col = oldcol;
		
		val = table.get(4);
		if(val != null){
			attab.prepareAttribute(row, col, false);
			col = CellAttributes.setIndex(attab, row, col, (Integer)val);
		}
		
		val = table.get(9);
		if(val != null){
			attab.prepareAttribute(row, col, false);
			col = CellAttributes.setMode(attab, row, col, (Integer)val);
		}
		
		val = table.get(-3);
		if(val != null){
			attab.prepareAttribute(row, col, false);
			col = CellAttributes.setChecked(attab, row, col, (Boolean)val);
		}
		
		val = table.get(-4);
		if(val != null){
			attab.prepareAttribute(row, col, false);
			col = CellAttributes.setEnabled(attab, row, col, (Boolean)val);
		}
		
		val = table.get(-12);
		if(val != null){
			child.setSmartChangeFlag((Integer) val);
		}
		
		// The four offsets come from attributes -7, -8, -5 and -6 in that order, and a missing one
		// is -1.
		float[] f = new float[4];
		val = table.get(-7);
		f[0] = val == null ? -1 : ((Float)val).floatValue();
		val = table.get(-8);
		f[1] = val == null ? -1 : ((Float)val).floatValue();
		val = table.get(-5);
		f[2] = val == null ? -1 : ((Float)val).floatValue();
		val = table.get(-6);
		f[3] = val == null ? -1 : ((Float)val).floatValue();
		
		// A mask of Integer.MAX_VALUE is read as 0, so no user offset is kept.
		int mask = 0;
		val = table.get(-9);
		if(val != null){
			mask = ((Integer)val).intValue();
			if(mask == Integer.MAX_VALUE)
				mask = 0;
		}
		
		val = table.get(-10);
		int index = val == null ? -1 : ((Integer)val).intValue();
		val = table.get(-11);
		int[] path = val == null ? null : (int[])val;
		// The offset block runs only when both an index and a path are stored; fo holds the
		// layout's fill offsets for that path, and lo the line offsets for the shape's own object
		// path, or all -1 when it has none.
		if(index >= 0 && path != null){
			JalsaLioLayoutHelper helper = new JalsaLioLayoutHelper(jalsaLio);
			float[] fo = path == null ? new float[]{-1, -1, -1, -1} : helper.computeFillOffsets(index, path[0], path[1], path[2]);
			int[] poff = helper.findObjectPath(child);
			float[] lo = poff == null ? new float[]{-1, -1, -1, -1} : helper.computeLineOffsets(poff[0], poff[1], poff[2]);
			
			// offsets changed by the user win, the layout's own offsets fill the rest
			int newMask = 0;
			float[] newOffset = new float[]{-1, -1, -1, -1};
			// Bit j = 1, 2, 4, 8 covers offset i = 0 to 3. Example: mask 5, f = [2,5,3,-1], fo =
			// [2,0,1,0]: slot 0 is masked but equals fo, so it is dropped; slot 2 keeps 3, giving
			// newMask 4.
			for(int i = 0, j = 1; i < 4; i++, j *= 2){
				if(((mask & j) != 0) && f[i] != fo[i]){
					newMask |= j;
					newOffset[i] = f[i];
				}
			}
			
			// Unclaimed slots take non-negative line offsets. Continuing the example with lo =
			// [1,-1,4,6]: slots 0 and 3 are added, so newMask is 13 and newOffset is [1,-1,3,6].
			for(int i = 0, j = 1; i < 4; i++, j *=2){
				if(lo[i] >= 0 && ((newMask & j) == 0)){
					newMask |= j;
					newOffset[i] = lo[i];
				}
			}
			int temp;
			// The bounds are written first and the mask of filled slots is then stored at -623 on
			// the column returned by applyBounds.
			temp = CellAttributes.applyBounds(attab, row, col, newOffset[0], newOffset[1], newOffset[2], newOffset[3], false);
			attab.prepareAttribute(row, temp, false);
			col = attab.setAttribute(row, temp, -623, newMask);
		}
		
		child.setTextAttLib(col);
		if (oldcol != col) {
			JalsaLioData sad = (JalsaLioData)child.getDataByPointer();
			if (sad != null)
				sad.markTextChanged();
		}
	}
	
	/**
	 * Replaces the node's text range with the clip stored under attribute -2, then lays out level
	 * attributes for it and, as asked, its children and following siblings. With no clip, or when
	 * the shape holds no JalsaLioData, nothing changes and no change flag is set.
	 */
	protected void applyTextChange(ISolidObject child, JalsaLioNode r, boolean newSetChildrenText, int parent, int index){
		Object data = r.getAttributes().get(-2);
		SolidContentInterface data2 = data == null ? null : child.getDataByPointer();
		if (data2 != null && data2 instanceof JalsaLioData) {
			JalsaLioData sad = (JalsaLioData) data2;
			ClipItem item = (ClipItem) data;
			TextEditor textEditor = sad.activeEditor();
			DocumentModel doc = textEditor.getDocument();
			long start = sad.getStartOffset();
			long end = sad.getEndOffset();
			
			// The mediator's suspended flag and the document's change tracking are saved here and
			// put back in the finally block, even when a paste or removal throws.
			boolean isSuspended = ((ShapeController)mediator).isSuspended();
			((ShapeController)mediator).setSuspended(true);
			boolean isTrackingChanges = ((WpDocument)doc).isTrackChanges();
			((WpDocument)doc).setTrackChanges(true);
			try{
				// Only end - start - 1 positions are removed, so one position of the old range
				// stays at start and the new text is pasted in front of it.
				if (end - start - 1 > 0) {
					doc.removeText(start, end-start - 1);
				}
				// The layout-cache mark at start moves with each insert, so it always gives the
				// end of the text pasted so far; each later paste and attribute write reads its
				// position.
				int currentNodePtr = doc.getLayoutCache().insert(start, true);
				ClipSession.INSTANCE.paste(textEditor, item, new long[] {start, start});
				int level = r.getNodeType();
				int limit = BinderImpl.resolveIndex(parent, index);
				writeNodeAttributes(doc, level, limit, start, currentNodePtr);
				
				if(newSetChildrenText){
					int nChildren = r.getChildCount();
					for(int i = 0; i < nChildren; i++){
						replayNodeRange(limit, (JalsaLioNode)r.getChildAt(i), textEditor, doc, currentNodePtr);
					}
					
					// The flip state is recorded in a ShapePropertyAction before setFlipped(true),
					// and only when at least one child node was replayed.
					if(nChildren > 0){
						doc.fireCommand(new ShapePropertyAction(child, 10, ((ShapeObject) child).isFlipped(), null));
						((ShapeObject) child).setFlipped(true);
					}
				}
				if(BinderImpl.shouldVisitSiblings(parent, level, index)){
					JalsaLioNode sibling = (JalsaLioNode) r.getNextSibling();
					while(sibling != null){
						replayNodeRange(limit, sibling, textEditor, doc, currentNodePtr);
						sibling = (JalsaLioNode) sibling.getNextSibling();
					}
				}
				
				// endPos is where the kept final position ended up. The mark is removed before
				// that position is deleted; when exactly one position was pasted before it, the
				// attributes of the run at endPos are first applied to the following position, in
				// three steps.
				long endPos = doc.getLayoutCache().getPosition(currentNodePtr);
				doc.getLayoutCache().removeMark(currentNodePtr);
				if (endPos > start) {
					if (endPos - start == 1) {
						TextRun run = doc.getLeafElement(endPos);
						CellFormat fmt = doc.getEditor();
						AttributeSet2 oldHasText = new AttributeSet2(run.getCellRef().getRawAttributes(doc));
						
						int level2 = fmt.getStyleIndex(oldHasText);
						AttributeSet2 hjText = new AttributeSet2();
						fmt.setStyleIndex(hjText, level2);
						
						short[] deleteMark = new short[3];
						deleteMark[0] = -9;
						doc.applyAttributes(endPos + 1, 1, new AttributeSet2(deleteMark));
						doc.applyAttributes(endPos + 1, 1, hjText);
						doc.applyAttributes(endPos + 1, 1, oldHasText);
					}
					doc.removeText(endPos, 1);
				}
				
			}finally{
				((WpDocument)doc).setTrackChanges(isTrackingChanges);
				((ShapeController)mediator).setSuspended(isSuspended);
			}
			child.setJalsaLioChangeText(true);
			markJalsaLioChanged(child, r, parent);
		}
	}
	
	/**
	 * Pastes the node's clip, if any, at the current mark, so nodes are laid down one after
	 * another in preorder; excluded nodes and their whole subtrees add nothing.
	 */
	private void replayNodeRange(int initialLine, JalsaLioNode r, TextEditor textEditor, DocumentModel doc, int currentNodePtr){
		if(!r.isIncluded())
			return;
		long rangeStart;
		Object data = r.getAttributes().get(-2);
		ClipItem clipItem = data == null ? null : (ClipItem) data;
		rangeStart = doc.getLayoutCache().getPosition(currentNodePtr);
		if (clipItem != null) {
			ClipSession.INSTANCE.paste(textEditor, clipItem, new long[] {rangeStart, rangeStart});
		}
		int level = r.getNodeType();
		writeNodeAttributes(doc, level, initialLine, rangeStart, currentNodePtr);
		for(int i = 0; i < r.getChildCount(); i++){
			JalsaLioNode node = (JalsaLioNode) r.getChildAt(i);
			if(node.isIncluded()){
				replayNodeRange(initialLine, node, textEditor, doc, currentNodePtr);
			}
		}
	}
	
	/**
	 * Level -1 writes nothing. Otherwise the level is applied from start up to the first later run
	 * that has no level, and the list attributes are applied to the whole range up to the mark.
	 */
	private void writeNodeAttributes(DocumentModel doc, int level, int initialLine, long start, int currentNodePtr) {
		if(level == -1)
			return;
		CellFormat fmt = doc.getEditor();
		long endPos = doc.getLayoutCache().getPosition(currentNodePtr);
		
		CellCursor s = doc.createCursor(start);
		s.getRun();
		long splitPos = endPos;
		// Runs that already have a level are skipped; last keeps the last non-null cursor so it
		// can be released after the loop.
		CellCursor cur = s.next();
		CellCursor last = cur != null ? cur : s;
		// the first following run without a level gets expanded and splits the range
		while(cur != null){
			TextRun run = cur.getRun();
			if(run == null || cur.getPosition() >= endPos)
				break;
			if(fmt.getLevelF(run) >= 0){
				cur = cur.next();
				last = cur != null ? cur : last;
				continue;
			}
			AttributeSet2 as = new AttributeSet2();
			fmt.setListRemoved(as, true);
			long pos = run.getStartPosition(doc);
			doc.applyAttributes(pos, 1, as);
			splitPos = pos;
			break;
		}
		CellCursor.release(last);
		AttributeSet2 as = new AttributeSet2();
		fmt.setLevelF(as, level);
		// At or below the limit level the run gets the document's node limit as length and list
		// level 0; otherwise the list id is cleared to -1 and the byte cast gives list level -1,
		// as in the second segment below.
		if (level >= initialLine && initialLine != -1) {
			fmt.setLength(as, CommandRunner.getNodeLimit(doc));
			fmt.setListLevel(as, (byte) 0);
		} else {
			fmt.setListId(as, -1);
			fmt.setListLevel(as, (byte) 0xFFFFFFFF);
		}
		doc.applyAttributes(start, splitPos - start, as);
		// The part after the split gets only the list attributes, not the level, so the run that
		// split the range keeps its level of -1.
		if (endPos > splitPos) {
			as = new AttributeSet2();
			if (level >= initialLine && initialLine != -1) {
				fmt.setLength(as, CommandRunner.getNodeLimit(doc));
				fmt.setListLevel(as, (byte) 0);
			} else {
				fmt.setListId(as, -1);
				fmt.setListLevel(as, (byte) 0xFFFFFFFF);
			}
			doc.applyAttributes(splitPos, endPos - splitPos, as);
		}
	}
	
	/**
	 * Does nothing unless the run at the shape's start offset has flag E set; node type 3 is set
	 * only for a special parent type, and the node is always marked changed when the flag is set.
	 */
	private void markJalsaLioChanged(ISolidObject child, JalsaLioNode r, int parent){
		SolidContentInterface data = child.getDataByPointer();
		if(data != null && data instanceof JalsaLioData){
			JalsaLioData sad = (JalsaLioData) data;
			DocumentModel doc = sad.activeEditor().getDocument();
			long pos = sad.getStartOffset();
			TextRun run = doc.getLeafElement(pos);
			CellFormat fmt = doc.getEditor();
			if (!fmt.isFlagE(run))
				return;
			
			if(JalsaLioLayout2.isSpecialJalsaLioType(parent)){
				child.setNodeType(3);
			}
			r.setChanged(true);
		}
	}
	
	/**
	 * Returns the info list built by collectNodes, not the bare item list; the items are its third
	 * element.
	 */
	public ArrayList buildNodeList(){
		return collectNodes(true);
	}
	
	/**
	 * Refills an existing item list in place instead of creating items. It returns null when the
	 * shape has no employee objects or when the cache size differs from the number of counted
	 * nodes, so positions in the cache always match the preorder walk.
	 */
	public ArrayList fillNodeObjects(boolean sync, ArrayList cache){
		ISolidObject[] children = jalsaLio.getEmployeeObjects();
		if(children == null)
			return null;
		if(sync){
			rebuildSecondaryTree();
		}
		JalsaLioRoot node = secondaryTree;
		ArrayList list = null;
		if(!isListComplete(node, cache))
			return null;
		list = cache;
		int count = children.length;
		int n = node.getChildCount();
		int index = 0;
		for(int i = 0; i < n; i++){
			JalsaLioNode child = (JalsaLioNode) node.getChildAt(i);
			if(!child.isCounted())
				continue;
			// index moves forward only for counted nodes, in the same preorder as collectNodes, so
			// the cache must have been built from a tree of the same shape.
			JalsaLioItem item = (JalsaLioItem) list.get(index++);
			item.updateFrom(child);
			
			ISolidObject[] objects = i < count ? children[i].getEmployeeObjects() : null;
			index = fillChildObjects(list, child, item, children[i], objects, index);
			
		}
		return list;
	}
	
	/**
	 * Returns the next unused list position. After the child items are updated, the last direct
	 * child object with node type 5 sets the item's thumbnail and parent shape; assist objects are
	 * searched only when no such child enabled the item.
	 */
	private int fillChildObjects(ArrayList list, JalsaLioNode r, JalsaLioItem item, ISolidObject shape, ISolidObject[] children, int index){
		int n = r.getChildCount();
		int length = children == null ? 0 : children.length;
		for(int i = 0; i < n; i++){
			JalsaLioNode child = (JalsaLioNode) r.getChildAt(i);
			if(!child.isCounted())
				continue;
			JalsaLioItem item2 = (JalsaLioItem) list.get(index++);
			item2.updateFrom(child);
			
			ISolidObject[] newchildren = i < length ? children[i].getEmployeeObjects() : null;
			index = fillChildObjects(list, child, item2, i < length ? children[i] : null, newchildren, index);
		}
		
		for(int i = 0; i < length; i++){
			if(children[i].getJalsaLio_NodeType() == 5){
				item.setEnabled(true);
				item.setThumbnail(LayoutRules.getFillImage(children[i]));
				item.setParentShape(children[i]);
			}
		}
		if(!item.isEnabled() && shape != null){
			if(shape.getAssistCount() > 0){
				ISolidObject[] objects = shape.getAssistObjects();
				int nObjects = objects == null ? 0 : objects.length;
				for(int i = 0; i < nObjects; i++){
					if(objects[i].getJalsaLio_NodeType() == 5){
						item.setEnabled(true);
						item.setThumbnail(LayoutRules.getFillImage(objects[i]));
						item.setParentShape(objects[i]);
					}
				}
			}
		}
		return index;
	}
	
	/**
	 * Example: a root with counted A, whose counted children are A1 and A2, and uncounted B, whose
	 * child B1 is counted, gives 3, since B's subtree is skipped; the list must then hold exactly
	 * 3 items.
	 */
	private boolean isListComplete(JalsaLioRoot root, ArrayList list){
		if(list == null || root == null)
			return false;
		int length = list.size();
		int index = 0;
		int count = root.getChildCount();
		for(int i = 0; i < count; i++){
			JalsaLioNode child = (JalsaLioNode) root.getChildAt(i);
			if(!child.isCounted())
				continue;
			index++;
			index = countTreeNodes(child, index);
		}
		if(length == index)
			return true;
		return false;
	}
	
	/**
	 * Adds one for each counted descendant in preorder and returns the running total; an uncounted
	 * node hides its whole subtree.
	 */
	private int countTreeNodes(JalsaLioNode child, int n){
		int count = child.getChildCount();
		for(int i = 0; i < count; i++){
			JalsaLioNode r = (JalsaLioNode) child.getChildAt(i);
			if(!r.isCounted())
				continue;
			n++;
			n = countTreeNodes(r, n);
		}
		return n;
	}
	
	/**
	 * Returns info = [flag, category, items]; the flag starts at 0 and becomes 1 once any item is
	 * enabled by an image shape.
	 */
	private ArrayList collectNodes(boolean rebuild){
		ISolidObject[] children = jalsaLio.getEmployeeObjects();
		if(children == null)
			return null;
		if(rebuild){
			rebuildSecondaryTree();
		}
		JalsaLioRoot tree = secondaryTree;
		int class2 = children.length;
		int root = tree.getChildCount();
		int type = -1;
		
		ArrayList list = new ArrayList();
		ArrayList info = new ArrayList();
		info.add(0, Integer.valueOf(0));
		type = jalsaLio.getJalsaLio_Type();
		info.add(JalsaLioLayoutHelper.getNodeCategory(type));
		info.add(list);
		
		// Only type 121 uses assist objects, and at most five: a counted top-level node at tree
		// position i below that count takes thumbnail and parent shape from shapes[i].
		ISolidObject[] shapes = type == 121 ? jalsaLio.getAssistObjects() : null;
		int ns = shapes == null ? 0 : shapes.length;
		int count = Math.min(5, ns);
		for(int i = 0; i < root; i++){
			JalsaLioNode child = (JalsaLioNode) tree.getChildAt(i);
			if(!child.isCounted())
				continue;
			JalsaLioItem item = new JalsaLioItem(child);
			list.add(item);
			
			ISolidObject[] children2 = i < class2 ? children[i].getEmployeeObjects() : null;
			collectChildNodes(list, child, item, children[i], children2, info);
			
			if (i < count){
				item.setEnabled(true);
				info.set(0, 1);
				item.setThumbnail(LayoutRules.getFillImage(shapes[i]));
				item.setParentShape(shapes[i]);		
			}
			
		}
		return info;
	}
	
	/**
	 * Same walk as fillChildObjects but creates a new item for each counted node and also raises
	 * the enabled flag in info.
	 */
	private void collectChildNodes(ArrayList list, JalsaLioNode r, JalsaLioItem item, ISolidObject shape, ISolidObject[] children, ArrayList info){
		int n = r.getChildCount();
		int length = children == null ? 0 : children.length;
		for(int i = 0; i < n; i++){
			JalsaLioNode child = (JalsaLioNode) r.getChildAt(i);
			if(!child.isCounted())
				continue;
			JalsaLioItem item2 = new JalsaLioItem(child);
			list.add(item2);
			
			ISolidObject[] newchildren = i < length ? children[i].getEmployeeObjects() : null;
			collectChildNodes(list, child, item2, i < length ? children[i] : null, newchildren, info);
		}
		
		for(int i = 0; i < length; i++){
			if(children[i].getJalsaLio_NodeType() == 5){
				item.setEnabled(true);
				info.set(0, 1);
				item.setThumbnail(LayoutRules.getFillImage(children[i]));
				item.setParentShape(children[i]);
			}
		}
		if(!item.isEnabled() && shape != null){
			if(shape.getAssistCount() > 0){
				ISolidObject[] assists = shape.getAssistObjects();
				int nAssist = assists == null ? 0 : assists.length;
				for(int i = 0; i < nAssist; i++){
					if(assists[i].getJalsaLio_NodeType() == 5){
						item.setEnabled(true);
						info.set(0, 1);
						item.setThumbnail(LayoutRules.getFillImage(assists[i]));
						item.setParentShape(assists[i]);
					}
				}
			}
		}
	}
	
	/**
	 * Copies one clip from the shape's text and returns null when there is no JalsaLioData or the
	 * computed start is not before the end offset. The mode picks the range: 2 and 5 start at the
	 * caret's run or the caret while editing, 1 skips the first node, 4 ends at the caret while
	 * editing, 3 stops at the next run with a level.
	 */
	protected static ClipItem createClipItem(int parent, ISolidObject shape, boolean sync, IShapeMediator mediator, int mode, int index) {
		SolidContentInterface data = shape == null ? null : shape.getDataByPointer();
		if(data instanceof JalsaLioData){
			JalsaLioData sad = (JalsaLioData) data;
			TextEditor textEditor = sad.activeEditor();
			DocumentModel doc = textEditor.getDocument();
			CellFormat fmt = doc.getEditor();
			long start = sad.getStartOffset();
			long end = sad.getEndOffset();
			long s = start, e = end;
			if((mode == 2 || mode == 5) && shape.isEditing()){
				long caret = textEditor.getSelectionEnd();
				s = mode == 5 ? caret : doc.getLeafElement(caret).getStartPosition(doc);
			}else if(mode == 1){
				// Starts at the end of the first run and moves forward over runs without a level;
				// s becomes the start of the first later run with a level, and stays unchanged if
				// none is found before end.
				long startPos  = doc.getLeafElement(s).getEndPosition(doc);
				TextRun run = doc.getLeafElement(startPos);
				int lvl = fmt.getLevelF(run);
				while(lvl == -1){
					startPos = run.getEndPosition(doc);
					run = doc.getLeafElement(startPos);
					lvl = fmt.getLevelF(run);
					if(lvl != -1){
						startPos = run.getStartPosition(doc);
						break;
					}
					if(startPos == end)
						break;
					
					startPos = run.getEndPosition(doc);
				}
				s = (startPos <= end) ? startPos : s;
			}else if(mode == 4)
				e = shape.isEditing() ? textEditor.getSelectionEnd() : e;
			else if(mode == 3){
				// level takes the first run's value; the clip then ends at the first later run
				// whose level is 0 or more, and head keeps the last non-null cursor so it can be
				// released.
				CellCursor cur = doc.createCursor(start);
				CellCursor head = cur;
				int level = -1;
				while(cur != null){
					TextRun run = cur.getRun();
					if(run == null)
						break;
					if(cur.getPosition() >= end)
						break;
					int lvl = fmt.getLevelF(run);
					if(level == -1){
						level = lvl;
					}else{
						if(lvl >= 0){
							e = run.getStartPosition(doc);
							break;
						}
					}
					cur = cur.next();
					head = cur != null ? cur : head;
				}
				CellCursor.release(head);
			}
			if(s >= end)
				return null;
			
			// whole means the range starts at the shape's start and covers more than one position.
			boolean whole = start == s && end != start+1;
			boolean enabled = ((ShapeController)mediator).isSuspended();
			((ShapeController)mediator).setSuspended(true);
			ClipItem clipItem;
			try{
				// The first run's E level, F level, E flag and -10 flag are read before copying so
				// they can be written back onto start afterwards.
				TextRun run = doc.getLeafElement(start);
				int oldl = fmt.getLevelE(run);
				boolean e2 = fmt.isFlagE(run);
				int class0 = BinderImpl.resolveIndex(parent, index);
				int level2 = fmt.getLevelF(run);
				boolean flag = StyleUtil.hasFlag(run, -10, doc);
				
				// A sync copy stops at e; otherwise the copy always runs to the shape's end
				// offset, so mode 3 and 4 limits apply only when sync is set.
				clipItem = sync ? ClipHelper.copy(textEditor, new long[]{s ,e}) : ClipHelper.copy(textEditor, new long[]{s, end});
				if(sync){
					int newNl = fmt.getLevelE(doc.getLeafElement(start));
					long newEnd = sad.getEndOffset();
					// The end offset and first-run E level are read again after the copy. The
					// position at start is removed when the range starts one past start and either
					// the new E level is positive or only one position remains, except in mode 5.
					if(newEnd > s && s == start+1 && (newNl > 0 || newEnd == s+1 && mode != 5))
						doc.removeText(start, 1);
					if((!whole || newEnd == e) && (oldl != newNl || newEnd == s+1)){
						AttributeSet2 attrs = new AttributeSet2();
						fmt.setLevelE(attrs, oldl);
						fmt.setLevelF(attrs, level2);
						fmt.setFlagE(attrs, e2);
						// The list settings follow writeNodeAttributes: node limit and list level
						// 0 at or below class0, otherwise list cleared only when the -10 flag was
						// set.
						if (class0 != -1 && level2 >= class0) {
							fmt.setLength(attrs, CommandRunner.getNodeLimit(doc));
							fmt.setListLevel(attrs, (byte) 0);
						}else if (flag) {
							fmt.setListId(attrs, -1);
							fmt.setListLevel(attrs, (byte) 0xFFFFFFFF);
						}
						doc.applyAttributes(start, 1, attrs);
					}
				}
			}finally{
				((ShapeController)mediator).setSuspended(enabled);
			}
			return clipItem;
		}
		return null;
	}
	
	/**
	 * Splits the shape's text into clips, one per node. A hint of -1 uses the shape's start and
	 * the selection end; any other hint is used for both. Returns null without a mediator, without
	 * JalsaLioData, or when the start is not before the end offset.
	 */
	protected static ClipItem[] createClipItems(ISolidObject shape, IShapeMediator mediator, int mode, long hint){
		if(mediator == null)
			return null;
		SolidContentInterface data = shape.getDataByPointer();
		if(data instanceof JalsaLioData){
			ArrayList<ClipItem> list = new ArrayList<ClipItem>();
			JalsaLioData sad = (JalsaLioData) data;
			TextEditor textEditor = sad.activeEditor();
			DocumentModel doc = textEditor.getDocument();
			long start = sad.getStartOffset();
			long end = sad.getEndOffset();
			long orignal_start = hint == -1 ? start : hint;
			long s = orignal_start;
			long cursorPos = hint == -1 ? textEditor.getSelectionEnd() : hint;
			
			long e = end;
			boolean editing = shape.isEditing();
			// While editing, except in modes 3 and 6, s moves to the start of the caret's run;
			// modes 7 and 8 also end at that run, or at the run holding the last selected position
			// when the selection goes further.
			if(editing && mode != 3 && mode != 6){
				TextRun run = doc.getLeafElement(cursorPos);
				s = run.getStartPosition(doc);
				if(mode == 7 || mode == 8){
					e = run.getEndPosition(doc);
					long ee = textEditor.getSelectionEnd();
					if(ee > e){
						run = doc.getLeafElement(ee - 1);
						e = run.getEndPosition(doc);
					}
				}
			}
			if(s >= end)
				return null;
			
			boolean enabled = ((ShapeController)mediator).isSuspended();
			((ShapeController)mediator).setSuspended(true);
			try{
				CellFormat fmt = doc.getEditor();
				TextRun oldFirstRun = doc.getLeafElement(orignal_start);
				int begin = fmt.getLevelE(oldFirstRun);
				TextRun lastRun = oldFirstRun;
				
				if(!editing || mode == 3 || mode == 6 || mode == 7 || mode == 8){
					CellCursor cur = doc.createCursor(s);
					CellCursor head = cur;
					int level = -1;
					long s2 = s;
					// Mode 8 walks s back to the start of the nearest run with a level of 0 or
					// more; the cursor was already created at the earlier s, while clips start
					// from the new s.
					if(mode == 8){
						TextRun run = doc.getLeafElement(s);
						s = run.getStartPosition(doc);
						int level2 = fmt.getLevelF(run);
						while(level2 < 0){
							run = doc.getLeafElement(s - 1);
							s = run.getStartPosition(doc);
							level2 = fmt.getLevelF(run);
						}
						s2 = s;
					}
					
					// one clip per node at the first node's level or above
					while(cur != null){
						TextRun run = cur.getRun();
						lastRun = run;
						if(run == null || cur.getPosition() >= e){
							list.add(ClipHelper.copy(textEditor, new long[]{s2, end}));
							s2 = end;
							break;
						}
						int level2 = fmt.getLevelF(run);
						if(level == -1){
							level = level2;
						}else{
							if((level2 >= 0) && level2 <= level){
								long pos = run.getStartPosition(doc);
								list.add(ClipHelper.copy(textEditor, new long[]{s2, pos}));
								s2 = pos;
							}
						}
						cur = cur.next();
						head = cur != null ? cur : head;
					}
					CellCursor.release(head);
					if(s2 < e){
						list.add(ClipHelper.copy(textEditor, new long[]{s2, e}));
					}
					// Modes 7 and 8 delete the whole span from s to the end offset after copying.
					if(mode == 7 || mode == 8){
						doc.removeText(s, end - s);
					}
				}
				else{
					list.add(ClipHelper.copy(textEditor, new long[]{orignal_start, e}));
				}
				// When copying or deleting changed the E level at the original start, that level
				// is put back together with the list, level and flag values of the last run
				// visited.
				int newNodePtr = fmt.getLevelE(doc.getLeafElement(orignal_start));
				if(begin != newNodePtr){
					AttributeSet2 attrs = new AttributeSet2();
					fmt.setLevelE(attrs, begin);
					fmt.setListId(attrs, fmt.getListIndex(lastRun));
					fmt.setListLevel(attrs, fmt.getListLevel(lastRun));
					fmt.setLevelF(attrs, fmt.getLevelF(lastRun));
					fmt.setFlagE(attrs, fmt.isFlagE(lastRun));
					doc.applyAttributes(orignal_start, 1, attrs);
				}
			}finally{
				((ShapeController)mediator).setSuspended(enabled);
			}
			return list.toArray(new ClipItem[list.size()]);
		}
		return null;
	}

	/**
	 * Locates the node around the edit position and returns [level, same-level count, node start
	 * or -1, child start, child level]. It returns null when computeIndex gives -1 or index is
	 * below it, when the shape has no JalsaLioData, when it is neither being edited nor flip is
	 * set, or when the position lies outside the shape's range.
	 */
	protected static long[] computeTextRange(IShapeMediator mediator, int parent, ISolidObject shape, boolean flip, int mode, int index, int level, boolean hasBullet){
		int class0 = BinderImpl.computeIndex(level, false, parent, 0);
		if(class0 == -1 || index < class0)
			return null;
		SolidContentInterface data = shape == null ? null : shape.getDataByPointer();
		if(data != null && data instanceof JalsaLioData){
			JalsaLioData sad = (JalsaLioData) data;
			TextEditor textEditor = (TextEditor) sad.getEditor();
			long start = sad.getStartOffset();
			long end = sad.getEndOffset();
			long s = start;
			boolean editing = mediator.getView().isEditing() && shape.isEditing();
			long[] range = null;
			if(editing){
				range = textEditor.getEditRange();
				// The edit range's third entry is used as the position only when its first entry
				// is at least 1.
				if(range != null && range[0] >= 1)
					s = range[2];
			}else if(!flip){
				return null;
			}
			if(s >= start && s <= end){
				DocumentModel doc = textEditor.getDocument();
				TextRun run = doc.getLeafElement(s);
				long runStart = run.getStartPosition(doc);
				long runEnd = run.getEndPosition(doc);
				CellFormat fmt = doc.getEditor();
				int nodeLevel = fmt.getLevelF(run);
				// A run with no level belongs to the nearest earlier run that has one; its start
				// and level are used instead, and if none exists before start the level stays
				// negative.
				if(nodeLevel < 0){
					long pos = runStart;
					while(pos > start){
						TextRun run2 = doc.getLeafElement(pos - 1);
						int level2 = fmt.getLevelF(run2);
						if(level2 != -1){
							nodeLevel = level2;
							runStart = run2.getStartPosition(doc);
							break;
						}else{
							pos = run2.getStartPosition(doc);
						}
					}
				}
				int sameLevelBefore = 0;
				// The count is 0 or 1: it is 1 only when the nearest earlier run with a level is
				// at nodeLevel or deeper.
				if(flip && runStart > start){
					TextRun run2 = doc.getLeafElement(runStart - 1);
					int level2 = fmt.getLevelF(run2);
					while(level2 == -1){
						long pos = run2.getStartPosition(doc);
						run2 = doc.getLeafElement(pos - 1);
						level2 = fmt.getLevelF(run2);
					}
					if(level2 >= nodeLevel){
						sameLevelBefore++;
					}
				}
				
				long nodeStart = runStart;
				// Mode 0 moves nodeStart back to the nearest earlier run at the same level, and
				// stops without moving at a run with a lower, non-negative level.
				if(mode == 0){
					long pos = runStart;
					nodeStart = runStart;
					int level2 = fmt.getLevelF(doc.getLeafElement(runStart));
					while(level2 == -1){
						TextRun run2 = doc.getLeafElement(pos - 1);
						if(run2 == null)
							break;
						level2 = fmt.getLevelF(run2);
						pos = run2.getStartPosition(doc);
						nodeStart = pos;
					}
					while(pos > start){
						TextRun prevRun = doc.getLeafElement(pos - 1);
						int prevLevel = fmt.getLevelF(prevRun);
						if(prevLevel < nodeLevel && prevLevel != -1)
							break;
						if(prevLevel == nodeLevel){
							nodeStart = prevRun.getStartPosition(doc);
							break;
						}
						pos = prevRun.getStartPosition(doc);
					}
				}
				
				long childStart = -1;
				long childLevel = -1;
				// Looks forward up to the edit range's fourth entry for a run with a level below
				// nodeLevel that equals class0 + 1; at level 0 the search stops at the next
				// level-0 run.
				if(mode == 1 && editing && range != null){
					long pos = runEnd;
					while(pos < range[3]){
						TextRun run2 = doc.getLeafElement(pos);
						int level2 = fmt.getLevelF(run2);
						if(level2 < nodeLevel && level2 != -1 && level2 == class0 + 1){
							childStart = run2.getStartPosition(doc);
							childLevel = level2;
							break;
						}
						if(level2 == nodeLevel && nodeLevel == 0)
							break;
						pos = run2.getEndPosition(doc);
					}
				}
				
				// nodeStart moves to the last later run at nodeLevel before a run with a lower
				// level, or to the first one when nodeLevel is 0.
				if(mode == 1 && editing){
					nodeStart = runStart;
					while(runEnd < end){
						TextRun run2 = doc.getLeafElement(runEnd);
						int runLevel = fmt.getLevelF(run2);
						if(runLevel < nodeLevel && runLevel != -1)
							break;
						if(runLevel == nodeLevel){
							nodeStart = runEnd;
							if(nodeLevel == 0)
								break;
						}
						runEnd = run2.getEndPosition(doc);
					}
				}
				
				long[] ret = new long[5];
				// When no run had a level, index stands in for it; ret[2] is -1 when the node
				// start equals the run start.
				ret[0] = nodeLevel < 0 ? index : nodeLevel;
				ret[1] = sameLevelBefore;
				ret[2] = nodeStart == runStart ? -1 : nodeStart;
				ret[3] = childStart;
				ret[4] = childLevel;
				return ret;
			}
			return null;
		}
		
		return null;
	}
	
	/**
	 * Empties and drops both trees and clears all references; methods that read jalsaLio or the
	 * mediator cannot be used after this. The type cache is left as it is.
	 */
	public void dispose(){
		if(primaryTree != null){
			primaryTree.removeAllNodes();
			primaryTree = null;
		}
		if(secondaryTree != null){
			secondaryTree.removeAllNodes();
			secondaryTree = null;
		}
		mediator = null;
		editor = null;
		jalsaLio = null;
	}
}
