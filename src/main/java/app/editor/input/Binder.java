/*
 * Works out the input attributes, meaning the attribute set that newly typed text takes, from the
 * caret or selection of a TextEditor. updateSelection reads dot and mark and stores the result of
 * getRangeBetween in the inherited attributes field. computeRange picks the document position
 * whose run supplies the style and copies that run's attributes. It then strips or adjusts them
 * using hasStyle, needsBorder, borderEdge and needsColorBoundary. updateHighlight sets highlighted
 * and dirty, runs updateSelection and then sets selecting, which makes later updateSelection calls
 * return at once while it stays set.
 */
package app.editor.input;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.editor.text.MathCellFormat;
import app.attrs.StyleUtil;
import app.barcode.ShapeLayoutUtil;
import app.border2.TableHelper;
import app.caret.RunBounds;
import app.chart.style.ChartElement;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.SelectionGuard;
import app.contentcontrol.ShapeElement;
import app.doc.util.EditorHelper;
import app.doc.util.SelectionStyler;
import app.doc.util.TextEditor;
import app.doc.util.TextCaret;
import app.embed.EmbeddedObjects;
import app.fields.FieldManager;
import app.hyperlink.LinkController;
import app.hyperlink.dialog.BorderState;
import app.link.LinkRange;
import app.style2.AttrStyleManager;
import app.style2.CellLookup;
import app.style2.TextEditUtil;
import app.text.layout3.LineBreakLayout;
import app.text.layout3.RunFinder;
import app.layout.page.ShapeNode;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import emo.doors.DoorData;

import java.awt.Color;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * Keeps its state in inherited fields: component, attributes (the cached result), anchor (the
 * offset that cache belongs to), highlighted, selecting and locked.
 */
public class Binder extends SelectionStyler {
	public Binder(TextEditor component){
		super(component);
	}

	@Override
	public void updateSelection(){
		if (this.selecting)
			return;
		if (this.component.getCaret() == null)
			return;
		// Dot and mark are ordered into offStart and offEnd, so a backward selection is handled
		// like a forward one; dot 10 with mark 4 gives the range 4 to 10.
		long dot = this.component.getCaret().getDot();
		long mark = this.component.getCaret().getMark();

		long offStart = Math.min(dot, mark);
		long offEnd = Math.max(dot, mark);
		// In object mode with an active object at the dot, the object's offset is the index of 7
		// in its items plus one plus its base offset; a base of 100 with 7 at index 2 gives 103.
		if ((EditorHelper.isObjectMode(this.component.getMode()))
				&& (ActionTarget.isAtPosition(this.component, dot))) {
			HmtxTable tb = (HmtxTable)this.component.getActiveObject();
			if (tb != null) {
				long caret = tb.getItems().indexOf(7) + 1;
				caret += tb.getBaseOffset();
		
				if (caret < 5764607523034234880L)
					return;
				// A collapsed caret sitting exactly on that offset reads its style one position
				// further on, so 103 reads the range 104 to 104.
				if ((offStart == offEnd) && (offStart == caret)) {
					this.attributes =
						((AttributeSet2)getRangeBetween(caret + 1L, offStart + 1L, true));
					return;
				}
			}
		}
		this.attributes = 
			((AttributeSet2)getRangeBetween(offStart, offEnd, true));
	}

	@Override
	public CellRef computeRange(
			    	long offStart,
			    	long offEnd, 
			    	boolean flagA, 
			    	boolean flagB)	{
		DocumentModel doc = this.component.getDocument();
		CellFormat styMan = doc.getStyleManager();
		long parentOff = offStart;
		// A negative offset, or no segment at the start offset, gives null rather than an
		// attribute set.
		if ((parentOff < 0L) || (offEnd < 0L))
			return null;
		if (doc.getSegmentAt(parentOff) == null)
			return null;
		long paraStart = DocumentViewUtils.getStartPosition(doc, parentOff);
		long paraEnd = DocumentViewUtils.getEndPosition(doc, parentOff);
		boolean pStart = parentOff == paraStart;
		TextRun seg = doc.getLeafElement(parentOff);
		if (seg == null)
			return null;
		// A collapsed caret at the cached anchor reuses the stored attributes; any other call
		// resets anchor to -1 so that cache is no longer matched.
		if ((offStart == offEnd) && (offStart == this.anchor)) {
			return this.attributes;
		} else {
			this.anchor = -1L;
		}
		long nodeStart = 0L;
		long nodeEnd = 0L;
		
		nodeStart = seg.getRunStart(doc);
		nodeEnd = seg.getRunEnd(doc);
		boolean segment = nodeStart == parentOff;
		int styleID = styMan.getListIndex(seg);

		if (offStart == offEnd) {
			// A collapsed caret that is neither at a paragraph start nor at a run start takes its
			// style from the character before it, unless flagB asks otherwise.
			if ((!flagB) && (!pStart) && (!segment))
			{
				parentOff--; long off = parentOff;
				// skip backspace characters backwards; if the run start is passed, search forwards instead
				for (; (parentOff >= nodeStart) && (doc.getCharAt(parentOff) == 8); parentOff--) {}
				// When every character back to the run start is 8, the search restarts at the
				// original position and walks forward to the run end; in a run 10 to 20 with a
				// caret at 13 and 8s at 11 and 12, the result is 10.
				if (parentOff < nodeStart) {
					for (parentOff = off; (parentOff < nodeEnd) && (doc.getCharAt(parentOff) == 8); parentOff++) {}
				}
			}
			else if (segment) {
				if ((this.highlighted) ){
					ShapeNode tbl = TableHelper.getTableAt(parentOff, doc);
					if ((styMan.getListIndex(seg) == -1) && 
						(!TableHelper.startsAtPosition(tbl, parentOff, doc))) {
						// Steps back two only when that stays at or after the paragraph start;
						// with paraStart 50, position 52 becomes 50 and position 51 also becomes
						// 50.
						parentOff -= (parentOff > paraStart + 1L) ? 2 : 1;
					}
				}
			}
		}
		else if ((offEnd - offStart == 1L) && (nodeEnd == offEnd)) { long off = RunBounds.findRunEnd(this.component, parentOff);
			// A one-character selection that ends at its run's end reads the previous character
			// when the RunBounds run around it extends on both sides.
			if ((RunBounds.findRunStart(this.component, parentOff) < parentOff) && 
				(off > parentOff) && (parentOff > 0L))
				parentOff--;
		}
		if ((flagA) && (!ActionTarget.isPlainMode(this.component.getMode()))) {
			parentOff = ShapeLayoutUtil.findNearestPosition(doc, parentOff);
		}
		
		// adjustStart runs first, then seekNextStop, then seekPrevStop; each step starts from the
		// position the previous step returned.
		parentOff = seekPrevStop(seekNextStop(adjustStart(parentOff, paraStart, paraEnd)));
		if (this.debugEnabled)
			System.out.println("更新输入属性："+
					"物理位置:　" +offStart+"逻辑位置：" + parentOff);
		
		TextRun run = doc.getLeafElement(parentOff);
		// When no run exists at the resolved position, the previously cached attributes are
		// returned unchanged.
		if (run == null) return this.attributes;

		CellRef tmpStyle = run.getCellRef();
		AttributeSet2 bgStyle = null;
		// A run without style data supplies its raw short array as a clone, so changes to bgStyle
		// are not made to the run's own array; a null array becomes an empty set.
		if (run.getStyleData(doc) == null) {
			bgStyle = new AttributeSet2(run.getRawAttributes() == null ? new short[0] : (short[])run.getRawAttributes().clone());
		}
		else {
			bgStyle = ActionTarget.resolveStyle(doc, tmpStyle);
		}
		// In mode 7 the resolved style is returned without any of the filtering below.
		if (this.component.getMode() == 7)
		{
			return bgStyle;
		}

		TextRun segStart = doc.getLeafElement(offStart);
		// When no leaf exists at offStart, a dump of the segment tree around it is built with
		// dumpTree, together with the caret dot and mark, and is written to a file and to standard
		// output.
		if (segStart == null) {
			try {
				FileOutputStream out = new FileOutputStream("d:/268102.txt/", false);
				PrintWriter s = new PrintWriter(out);
				String out1 = dumpTree(doc,  doc.getSegmentAt(TextEditUtil.findRunStart(doc, offStart)), 0);

				String out2 = "len offStart: " + offStart + 
					"   Caret dot: " + this.component.getCaret()
					.getDot() + "  Caret Mark: " + this.component.getCaret().getMark() + "  Word: " + 
					this.component.toString()

					+ "\n-------------------------------\n" + out1 + "\n-------------------------------\n";
				s.println(out2);
				System.out.println(out2);
				s.flush();
				s.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		tmpStyle = segStart.getCellRef();
		CellRef overlay = null;

		// overlay is the style at the resolved position when offStart is inside a paragraph. It
		// becomes null when offStart is one past the active object's offset. A null overlay makes
		// hasStyle return true and makes needsBorder and borderEdge return false.
		if ((offStart > DocumentViewUtils.getStartPosition(doc, offStart)) && 
				((segStart = doc.getLeafElement(parentOff)) != null)) {
			overlay = segStart.getCellRef();
			if (ActionTarget.isAtPosition(this.component, offStart)) {
				HmtxTable tb = (HmtxTable)this.component.getActiveObject();
				if (tb != null) {
					long caret = tb.getItems().indexOf(7) + 1;
					caret += tb.getBaseOffset();
					if (caret + 1L == offStart)
						overlay = null;
				}
			}
		}
		else if (TableHelper.hasTableAt(doc, parentOff))
		{
			overlay = tmpStyle;
		}
		// The hasStyle result is kept in locked, and it decides whether the four attributes below
		// are removed.
		this.locked = hasStyle(bgStyle, tmpStyle, overlay, offStart, offEnd);
		
		if (this.locked) {
			bgStyle.removeAttribute(32728);
			bgStyle.removeAttribute(-307);
			bgStyle.removeAttribute(32727);
			bgStyle.removeAttribute(32726);
		}
		if (needsBorder(bgStyle, tmpStyle, overlay, offStart, offEnd)) {
			bgStyle.removeAttribute(16428);
		}
		if (borderEdge(bgStyle, tmpStyle, overlay, offStart, offEnd)) {
			bgStyle.removeAttribute(-487);
			bgStyle.removeAttribute(-488);
			bgStyle.removeAttribute(-489);
		}
		if (styMan.getAttr16659(bgStyle) > 0) {
			styMan.setAttr16659(bgStyle, 0);
		}
		if (styMan.isFlagB(bgStyle)) {
			styMan.setFlagB(bgStyle, false);
		}
		if ((doc.hasHandler(5)) && (((FieldManager)doc.getHandler(5)).isOutsideField(offStart))) {
			bgStyle.removeAttribute(16043);
		}
		bgStyle.removeAttribute(-272);
		if (styMan.getPinyinElement(bgStyle) != null) {
			bgStyle.removeAttribute(32733);
		}

		bgStyle.removeAttribute(16042);

		// For a selection that starts at a run start and ends at, or one before, the end of the
		// run holding its last character, the attribute is dropped only when the list index is not
		// positive; every other case is left to needsColorBoundary.
		if (styMan.getColor287(bgStyle) != null) {
			boolean lostStart = (nodeStart == parentOff);
			boolean segEnd = (parentOff == paraStart);
			boolean isFirst = lostStart || segEnd;
			long off2;
			if (offEnd != offStart)
				off2 = doc.getLeafElement(offEnd - 1L).getRunEnd(doc);
			else {
				off2 = seg.getRunEnd(doc);
			}
			if ((offEnd != offStart) && (lostStart) && (
				(off2 == offEnd) || (offEnd == off2 - 1L))) {
				if (styleID <= 0)
					bgStyle.removeAttribute(-287);
			}
			else if (needsColorBoundary(isFirst, offStart)) {
				bgStyle.removeAttribute(-287);
			}
		}
		if (styMan.hasTextIndex(bgStyle)) {
			bgStyle.removeAttribute(32732);
		}
		bgStyle.removeAttribute(-270);
		bgStyle.removeAttribute(16369);
		bgStyle.removeAttribute(-269);
		bgStyle.removeAttribute(16370);

		// The underline and two other values from the paragraph style are copied in only where
		// bgStyle's own value is zero, so values set on the character always take precedence.
		if (styMan.getAttr282(bgStyle) > 0) {
			bgStyle.removeAttribute(-282);
			bgStyle.removeAttribute(-292);
			short[] attr2 = styMan.getParagraphStyle(bgStyle);
			AttributeSet2 tmp2 = new AttributeSet2(attr2);

			int v1 = styMan.getUnderlineType(tmp2);
			int v2 = styMan.getAttr298(tmp2);
			int v3 = styMan.getAttr279(tmp2);
			if ((v1 > 0) && (styMan.getUnderlineType(bgStyle) == 0)) {
				styMan.setUnderline(bgStyle, v1);
			}
			if ((v2 > 0) && (styMan.getAttr298(bgStyle) == 0)) {
				styMan.setAttr298(bgStyle, v2);
			}
			if ((v3 > 0) && (styMan.getAttr279(bgStyle) == 0)) {
				styMan.setAttr279(bgStyle, v3);
			}
		}
		if (styMan.isFlag277(bgStyle)) {
			bgStyle.removeAttribute(-277);
			bgStyle.removeAttribute(111);
			bgStyle.removeAttribute(110);
			bgStyle.removeAttribute(-276);
			if (StyleUtil.hasAttribute(bgStyle, -304)) {
				// The font sizes come from the run at nodeEnd, the end of the run that held the
				// original offset.
				styMan.setFontSize(bgStyle, styMan.getFontSize(doc.getLeafElement(nodeEnd).getCellRef()));
			}
			if (StyleUtil.hasAttribute(bgStyle, -302)) {
				styMan.setFontSizeCs(bgStyle, styMan.getAttr302(doc.getLeafElement(nodeEnd).getCellRef()));
			}
		}

		if (styMan.isHidden(bgStyle)) {
			boolean f2 = (overlay == null) ? false : styMan.isHidden(overlay);
			boolean f1 = styMan.isHidden(tmpStyle);
			// Hidden is cleared when the style came from a position before offStart and the hidden
			// flags of tmpStyle and overlay differ. It is also cleared when overlay is not hidden
			// and RunFinder finds no run at the position.
			boolean unavailable = parentOff < offStart && f1 != f2;
			if ((!unavailable) && (!f2) && (RunFinder.findRunAt(this.component, parentOff, false) == null))
				unavailable = true;
			if (unavailable) {
				styMan.setHidden(bgStyle, false);
			}
		}
		if (bgStyle.hasAttribute(-5))
			bgStyle.removeAttribute(-5);
		bgStyle.removeAttribute(109);
		bgStyle.removeAttribute(-58);
		bgStyle.removeAttribute(-141);
		bgStyle.removeAttribute(16362);
		bgStyle.removeAttribute(16363);
		
		// With a positive math type, 16744 is set to 10004 when an embedded styled item sits at
		// offStart and removed otherwise.
		if (((MathCellFormat) styMan).getMathType(bgStyle) > 0) {
			if(EmbeddedObjects.hasStyledItemAt(doc, offStart))
				StyleUtil.applyAttribute(bgStyle.getRawAttributes(doc), 16744, 10004);
			else 
				bgStyle.removeAttribute(16744);
		}
		
		TextRun prevRun = (paraStart == offStart) ? null : doc.getLeafElement(offStart - 1L);
		// When the character before the caret has math type 10006 and lies more than one past the
		// paragraph start, color, font size and related values are copied from the run two
		// positions back.
		if ((prevRun != null) && (offStart - 2L > paraStart)) {
			int styleID1 = ((MathCellFormat) styMan).getMathType(prevRun);
			TextRun prevRun2 = doc.getLeafElement(offStart - 2L);
			if ((prevRun2 != null) && (styleID1 == 10006)) {
				styMan.setColor(bgStyle, styMan.getColor303(prevRun2));
				styMan.setFontSize(bgStyle, styMan.getFontSize(prevRun2));
				styMan.setAttr306Value(bgStyle, styMan.getAttr306Value(prevRun2));
				styMan.setQuaternaryArray(bgStyle, 
					styMan.getQuaternaryArray(prevRun2));
			}
		}
		bgStyle.removeAttribute(16527);
		bgStyle.removeAttribute(16525);
		bgStyle.removeAttribute(16526);
		bgStyle.removeAttribute(16528);
		bgStyle.removeAttribute(16507);

		return bgStyle;
	}
	
	/**
	 * Walks the child elements of seg from its start to its end inclusive. Elements at depth 3
	 * each produce one indented line listing run values from index 1 onward; any other element is
	 * dumped recursively two levels deeper.
	 */
	private String dumpTree(DocumentModel doc, TextRun seg, int level) {
		String text="";
		long end = seg.getEndPosition(doc);
		for(long i=seg.getStartPosition(doc);i<=end;
			i=seg.nextIndex(doc, i)){
			TextRun tmp = seg.getElementAt(doc, i);
			if(tmp.getDepth(doc)==3){
				text+=indent(level);
				text+="para1"+tmp;
				DoorData text1 = seg.getData(doc);
				int size = CellLookup.getRunCount(text1, (int)i);
				for(int j=1;j<size;j++){
					text+="]["+"Run:"+CellLookup.getRunValue(text1, (int)i, j);
				}
				text+='\n';
				continue;
			}
			text+=dumpTree(doc, tmp, level+2);
		}
		return text;
	}

	private final String indent(int level){
		// Two spaces per level, so level 4 gives eight spaces.
		String ident = "";
		for(int i=0;i<level;i++)
			ident+="  ";
		return ident;
	}
	
	/**
	 * 根据链接属性判断给定位置是否为特殊区间。
	 */
	@Override
	public boolean isSpecialSegment(
			AttributeSet2 attrs,
			CellRef oldStyle,
			CellRef newStyle, 
			long dot, 
			long mark ){
		// A null new style or a zero 16370 value in attrs gives false.
		if(newStyle==null)
			return false;
		boolean newLink = false;
		DocumentModel doc = this.component.getDocument();
		CellFormat styMan = doc.getStyleManager();
		boolean paraStart = DocumentViewUtils.getStartPosition(doc, dot) == dot;
		if (styMan.getAttr16370(attrs) != 0) {
			int linkID = styMan.getAttr16370(newStyle);
			// A change of link id between the old and new style, or a dot at the paragraph start,
			// counts as special.
			if ((linkID != styMan.getAttr16370(oldStyle)) || (paraStart)) {
				newLink = true;
			}
			else if (linkID != 0) {
				// For an unchanged non-zero id, the registry entry 79 for that id is looked up;
				// the result is true only when the dot equals one of its stored range offsets.
				Object range = doc.getRegistry().getEntry(79, linkID);
				if ((range != null) && ((range instanceof LinkRange))) {
					Vector rv = ((LinkRange)range).getRangeValues();
					if (rv == null) {
						newLink = false;
					}
					else
					{
						int c = rv.size();
						if ((rv != null) && (c > 0))
						{
							for (int i = 0; i < c; i++)
							{
								long offset = ((Long)rv.get(i)).longValue();
								if (offset == dot)
								{
									return true;
								}
							}
						}
					}
				} else {
					newLink = false;
				}
			} else {
				// When both ids are zero, the result is true only when the dot equals its parent
				// offset.
				newLink = dot == doc.getParentOffset(dot);
			}
		}
		return newLink;
	}

	@Override
	public boolean hasStyle(
			AttributeSet2 attrs, 
			CellRef oldStyle,
			CellRef newStyle, 
			long offStart, 
			long offEnd) {
		// With no new style, the result is always true, which makes computeRange strip the locked
		// attributes.
		if (newStyle == null)
			return true;
		DocumentModel doc = this.component.getDocument();
		
		CellFormat styMan = doc.getStyleManager();

		long paraStart = DocumentViewUtils.getStartPosition(doc, offStart);
		// Only attribute sets that carry an image, link or text style are checked; any other set
		// gives false.
		if ((styMan.getImageStyle(attrs) != null) || (styMan.getLinkStyle(attrs) != null) || 
			(styMan.getTextStyle(attrs) != null))
		{
			LinkController linkLayer = (LinkController)doc.getHandler(4);
			BorderState oldPicture = null;
			BorderState newPicture = null;
			ChartElement oldLink = null; ChartElement newLink = null;
			
			oldPicture = styMan.getImageStyle(oldStyle);
			newPicture = styMan.getImageStyle(newStyle);
			oldLink = styMan.getLinkStyle(oldStyle);
			newLink = styMan.getLinkStyle(newStyle);
			if (offStart != offEnd) {
				// A selection ending at the end of the run at offStart is shortened by one before
				// the link bounds are computed.
				if (offEnd == doc.getLeafElement(offStart).getRunEnd(doc))
					offEnd -= 1L;
				long lowerRange = 0L;
				long uperRange = 0L;
				// linkMode 2 uses findLinkBoundary and findLinkPrevious for the bounds; other
				// modes use findLinkStart and findLinkEnd.
				if (this.component.getView().linkMode == 2) {
					lowerRange = linkLayer.findLinkBoundary(offStart, offEnd);
					uperRange = linkLayer.findLinkPrevious(offStart, offEnd, lowerRange);
				}
				else {
					lowerRange = linkLayer.findLinkStart(offStart, offEnd);
					uperRange = linkLayer.findLinkEnd(offStart, offEnd, lowerRange);
				}
				// A selection inside the bounds gives false, except for a highlighted selection
				// that matches the bounds exactly; a selection reaching outside gives true.
				if ((offEnd <= uperRange) && (offStart >= lowerRange)) {
					if ((this.highlighted) && (offEnd == uperRange) && (offStart == lowerRange)) {
						return true;
					}return false;
				}
				return true;
			}
			if (offStart == offEnd) {
				// At a paragraph start the picture style is ignored. Both styles are compared by
				// reference, so only a different instance counts as a change.
				if (offStart == paraStart)
					newPicture = null;
				if ((oldPicture != newPicture) || (oldLink != newLink)) {
					return true;
				}
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean needsColorBoundary(
			boolean isFirst, 
			long pos) {
		// A position that starts a run or paragraph never needs a boundary.
		if (isFirst) {
			return false;
		}
		DocumentModel doc = this.component.getDocument();
		CellFormat styMan = doc.getStyleManager();
		// The old color comes from the character before pos, or is null when pos is not past its
		// parent offset.
		CellRef oldxd = pos > doc.getParentOffset(pos) ? 
				doc.getLeafElement(pos - 1L).getCellRef() : null;
		
		CellRef newxd = doc.getLeafElement(pos).getCellRef();
		TextRun seg = doc.getLeafElement(pos);
		Color oldColor = oldxd == null ? null : styMan.getColor287(oldxd);
		Color newColor = styMan.getColor287(newxd);
		boolean isSDT = false;
		SdtController ctrl = ContentControls.getFormStore(doc);
		if (ctrl != null) {
			ShapeElement csd = ctrl.getControlAt(pos, true);
			// The position counts as a content control only when a control is found there and
			// SelectionGuard does not guard it.
			isSDT = (csd != null) && (!SelectionGuard.isGuarded(doc, this.component, csd));
		}

		boolean orig = seg.getRunStart(doc) == pos;
		if ((oldColor != null) && (!orig)) {
			return false;
		}
		if ((orig) && (newColor != null)) {
			return false;
		}
		boolean last = seg.getRunEnd(doc) - 1L == pos; 
		if ((newColor != null) && (last)) {
			return false;
		}
		// True when exactly one side has a color, no unguarded control is present and none of the
		// earlier checks returned. Example: no color before, a color at pos, pos in the middle of
		// its run and not its last character gives true.
		return (oldColor != newColor) 
			&& (!isSDT) 
			&& ((oldColor == null) || (newColor == null));
	}

	private boolean borderEdge(
			AttributeSet2 oldStyle, 
			CellRef lastStyle, 
			CellRef thisStyle, 
			long offStart, long dot) {
		if (thisStyle == null)
			return false;
		int borderWeight0 = 0;
		int borderWeightLast = 0;
		int borderWeightAfter = 0;
		DocumentModel doc = this.component.getDocument();
		AttrStyleManager styMan = (AttrStyleManager)doc.getStyleManager();
		int reserveWeight = 0;
		// For a collapsed caret, the border widths of the resolved set, the overlay and tmpStyle
		// are compared by their signs.
		if (offStart == dot) {
			borderWeight0 = styMan.getBorderWidth(oldStyle);
			borderWeightAfter = styMan.getBorderWidth(thisStyle);
			borderWeightLast = styMan.getBorderWidth(lastStyle);
			// dotMoved holds the caret's isCollapsed result, and is true when there is no caret.
			boolean dotMoved = 
				this.component.getCaret() != null ? this.component.getCaret().isCollapsed() : true;
			if ((borderWeight0 > 0) && (borderWeightAfter > 0) && 
				(borderWeightAfter > 0) && 
				(borderWeightLast < 0) && (!dotMoved))
				reserveWeight = 1; 
			else if ((borderWeight0 < 0) && (borderWeightAfter < 0) && 
				(borderWeightLast > 0))
			{
				if (dotMoved)
					reserveWeight = 1;
				else {
					// Instead of reporting an edge, this branch copies the last style's border
					// width and color into the set.
					styMan.setBorderWidth(oldStyle, styMan.getBorderWidth(lastStyle));
					styMan.setBorderColor(oldStyle, styMan.getBorderColor(lastStyle));
				}
			}
			else if ((borderWeight0 > 0) && (borderWeightAfter < 0) && 
				(borderWeightLast < 0)) {
				reserveWeight = 1;
			}
		} else {
			long leftEnd = LineBreakLayout.getInstance()
				.findStartOffset(doc, styMan, offStart);

			long rightEnd = LineBreakLayout.getInstance()
				.findNearEndOffset(doc, styMan, offStart);

			// For a selection, the result is false only when offStart lies strictly after the line
			// start found by LineBreakLayout and dot lies before the matching end.
			if ((offStart > leftEnd) && (dot < rightEnd))
				reserveWeight = 0;
			else {
				reserveWeight = 1;
			}
		}
		
		return reserveWeight > 0;
	}

	private boolean needsBorder(
			AttributeSet2 oldStyle, 
			CellRef lastStyle,
			CellRef thisStyle,
			long offStart, long dot)
	{
		if (thisStyle == null)
			return false;
		DocumentModel doc = this.component.getDocument();
		AttrStyleManager styMan = (AttrStyleManager)doc.getStyleManager();

		TextRun seg = doc.getLeafElement(offStart);
		long segStart = seg.getRunStart(doc);
		// All three weights are resolved against the run at offStart.
		short bgWidth = styMan.resolveShortValue(oldStyle, seg);
		short lastWeight = styMan.resolveShortValue(lastStyle, seg);
		short thisWeight = styMan.resolveShortValue(thisStyle, seg);
		// For a selection, the result is false when the selection ends exactly where a run
		// carrying the last weight stops and the weights differ or offStart is a paragraph start.
		if (offStart != dot) {
			if (lastWeight > 0) {
				TextRun endRun = doc.getLeafElement(dot - 1L);
				if ((endRun != null) && ((thisWeight != lastWeight) || 
				(offStart == DocumentViewUtils.getStartPosition(doc, offStart)))
						&& (lastWeight == styMan.resolveShortValue(endRun, seg))
						&& (styMan.resolveShortValue(doc.getLeafElement(dot), seg) != lastWeight)) {
					return false;
				}
			}
			if (offStart == segStart)
				return true;
			if ((thisWeight != 0) && (lastWeight != 0)) {
				if (thisWeight != lastWeight) {
					return true;
				}
				
				// With equal non-zero weights, the weights are read again from the runs at dot and
				// offStart, and the result is true when they differ or either one is zero.
				thisStyle = doc.getLeafElement(dot).getCellRef();
				lastStyle = doc.getLeafElement(offStart).getCellRef();
				thisWeight = styMan.resolveShortValue(thisStyle, seg);
				lastWeight = styMan.resolveShortValue(lastStyle, seg);
				if (offStart == segStart)
					return true;
				if ((lastWeight != 0) && (thisWeight != 0)) {
					return lastWeight != thisWeight;
				}
				return true;
				
			} else {
				return true;
			}
		} else if (bgWidth > 0) {
			if (offStart == segStart)
				return true;
			if ((thisWeight != 0) && (lastWeight != 0)) {
				return lastWeight != thisWeight;
			}
			return true;
		}
		return false;
	}

	@Override
	public void updateHighlight() {
		if (this.component.getCaret() == null)
			return;
		long dot = ((TextCaret)this.component.getCaret()).getDot();
		long mark = ((TextCaret)this.component.getCaret()).getMark();
		// A collapsed caret at a paragraph start leaves every flag untouched.
		if ((dot == mark) && (dot == DocumentViewUtils.getStartPosition(this.component.getDocument(), dot))) {
			return;
		}this.highlighted = true;
		this.dirty = true;
		// selecting is set after the refresh, so this call's own updateSelection still runs.
		updateSelection(); this.selecting = true; }

	// advances past runs of the given kind until a stopping kind is reached
	private long seekNextStop(long pos)	{
		DocumentModel doc = this.component.getDocument();
		CellFormat styMan = doc.getStyleManager();
		for (TextRun rootSeg = doc.getLeafElement(pos); rootSeg != null; 
				rootSeg = doc.getLeafElement(pos))
		{
			// Stops on a negative kind or on 10001. On 10004 or 10005 it moves one further only
			// when the next position has a negative kind. On 10006 it always moves one further.
			int styleID = styMan.getKind(rootSeg);
			if (styleID < 0) {
				break;
			}
			if ((styleID == 10004) || (styleID == 10005))
			{
				if (styMan.getKind(doc.getLeafElement(pos + 1L)) < 0) {
					pos += 1L;
				}
				break;
			}

			if (styleID == 10006) {
				pos += 1L;
				break;
			}
			if (styleID == 10001) {
				break;
			}
			
			pos = doc.getNextOffset(pos);
		}return pos;
	}

	/**
	 * Uses the same stopping rules as seekNextStop, but reads the math type and also advances with
	 * getNextOffset.
	 */
	private long seekPrevStop(long dot) {
		DocumentModel doc = this.component.getDocument();
		CellFormat styMan = doc.getStyleManager();
		for (TextRun rootSeg = doc.getLeafElement(dot); rootSeg != null; 
				rootSeg = doc.getLeafElement(dot)) {
			int styleID = ((MathCellFormat) styMan).getMathType(rootSeg);
			if (styleID < 0)
				break;
			if ((styleID == 10004) || (styleID == 10005)) {
				if (((MathCellFormat) styMan).getMathType(doc.getLeafElement(dot + 1L)) < 0)
					dot += 1L;
				break;
			}

			if (styleID == 10006) {
				dot += 1L;
				break;
			}
			if (styleID == 10001) {
				break;
			}
			dot = doc.getNextOffset(dot);
		}return dot;
	}
}
