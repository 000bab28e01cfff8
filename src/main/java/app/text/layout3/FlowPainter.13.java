package app.text.layout3;

import app.layout.pagestate.PageState;
import app.layout.pagestate.PageStateExtended;
import app.geom.render.Bounds;
import app.doc.view.node.LayoutNode;
import app.doc.model.DocumentModel;
import app.doc.view.text.TextRun;
import app.draw.pattern.PooledFrameBorder;
import app.form.control.FormControlLayout;
import app.model.format.FormatManager;
import app.text.run.CharStyle;
import app.text.run.FlagUtil;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.shape.text.TextBoxNode;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.style2.TextEditUtil;
import app.list.format.ListNumbering;
import game.commonkit.DlgUtility;
import emo.commonkit.font.FontFeatureUtil;
import emo.commonkit.font.FontUtils;
import emo.ebeans.UIConstants;
import java.util.Vector;

public class FlowPainter {

	private static LayoutNode layoutLine2(DocumentModel doc, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shpStyle, LayoutElement paraNode, Vector vItem, Vector vMiscItem, float fLeft, float fTop, float fAdjustHeight, float fAdjWidth, boolean doLayout, int flag, long layoutStart, long layoutEnd, long intrinsicEnd, Bounds bounds) {
		boolean releaseCache = false;
		long startPosOld = paraStyle.savedStart;
		if (paraNode.getHolder() == null){
			PooledHolder cache = PooledHolder.obtain(paraNode);
			LayoutElement.holderPool.register(cache);
			paraNode.setHolder(cache);
			releaseCache = captureStartPosition(doc, paraNode, paraStyle);
		}
		paraNode.setPreferredHeight(-1f);
		paraNode.getHolder().begin();
		paraNode.setLayouting(true);
		LayoutElement text = null;
		AttrStyleManager asm = (AttrStyleManager) doc.getCellFormat();
		TextRun tl = paraNode.getTextRun();
		boolean attached = FlagUtil.isSet(flag, 6);
		int col = 0;
		
		long lineStart = tl.getStart(doc);
		long lineEnd = tl.getEnd(doc);
		
		if (lineStart > intrinsicEnd)
			return null;
		
		long lineEne = lineEnd;
		long startPos = paraNode.getDocStart(doc);
		long endPos = paraNode.getDocEnd(doc);
		long paraRangeStart = paraStyle.rangeStart;
		// The later of the paragraph range start and this node's start, e.g. max(30, 10) = 30.
		long rangeStart = paraRangeStart > startPos ? paraRangeStart : startPos;
		long paraRangeEnd = paraStyle.rangeEnd;
		// Clamped to the paragraph range end only when that end falls inside the line; e.g.
		// startPos 10, rangeEnd 40, lineEnd 60 gives 40, while startPos 50 gives 60.
		long rangeEnd = startPos < paraRangeEnd && lineEnd > paraRangeEnd ? paraRangeEnd : lineEnd;
		
		LayoutNode parent = paraNode.getParent();
		boolean inTable = parent != null && parent.getType() == 29;
		boolean objsToProcess = rangeStart < rangeEnd && !FlagUtil.isSet(flag, 2) && vMiscItem != null && vItem != null;

		// temporarily detach the floating objects bound to this paragraph
		if (bounds != null)
			LayoutUtils.clearNodeBinding(paraNode, paraNode.getFirstChild(), bounds, (byte) 1);
        
		boolean wordLayout = !attached && startPos == lineStart;
		long c = lineStart;
		boolean hasRack = false;
		if (!FlagUtil.isSet(flag, 22)){
			// skip the 0x0e/0x0f marks in front of the layout start
			for (; c <= startPos; c++){
				char cx = doc.charAt(c);
				if (cx != 0x000f && cx != 0x000e){
					wordLayout = c == startPos;
					if (wordLayout){
						hasRack = lineStart != startPos;
					}
					break;
				}
			}
		}else{
			wordLayout = (startPos == lineStart);
		}
			
		// Reached only when flag bit 6 is set and bit 22 is not: the mark-skipping loop above
		// leaves wordLayout at its initial !attached when the node starts the line, so only an
		// attached line start loses its space before.
		if (!wordLayout && lineStart == startPos)
		{
			shpStyle.spaceBefore = 0;
		}

		long bits = TextEditUtil.extractRunBits(lineStart);
		if (paraStyle.scriptLevel >= 2 && bits != 0x1000000000000000L && bits != 0x2000000000000000L &&
                fAdjWidth < Float.MAX_VALUE) {
			FontFeatureUtil.applyFeatures(fAdjWidth, charStyle, paraStyle, shpStyle, parent, tl, bits, asm);
		}
		
		// Content width less both indents, e.g. 400 - (20 + 10) = 370.
		float fWidth = fAdjWidth - (shpStyle.indentStart + shpStyle.indentEnd);
		float fLeftHeight = fAdjustHeight;
		float fLineWidth = fWidth;
		float usedHeight = 0;
		boolean bOldLayoutHeader = paraNode.getPrevious() != null;
		
		if (charStyle.listEnabled){
			// check if the first line is same list with last line
			if (shpStyle.checkPrevList && lineStart > doc.getLineStart(lineStart) && ListNumbering.isSameList(doc, tl, doc.getRunAt(lineStart - 1)))
			{
				shpStyle.spaceBefore = 0;
			}
			
			if (shpStyle.checkNextList && lineEne < doc.getLineEnd(lineEne) && ListNumbering.isSameList(doc, tl, doc.getRunAt(lineEne))){
				shpStyle.spaceAfter = 0;
			}
		}
		
		if (!bOldLayoutHeader && shpStyle.spaceBefore != 0){
			if (paraNode.getParent() != null && paraNode.getParent().getTextRun() != null && startPos != paraNode.getParent().getContentStart(doc) && !hasRack && !shpStyle.keepSpaceBefore)
				shpStyle.spaceBefore = 0;
			else if (charStyle.listEnabled && shpStyle.checkPrevList && startPos == doc.getLineStart(startPos)){
				shpStyle.spaceBefore = 0;
			}
		}
		
		if (shpStyle.contextualSpacing){
			// next paragraph follow is same as current one
			if (wordLayout && shpStyle.spaceBefore != 0 && lineStart > doc.getLineStart(lineStart))
			{
				TextRun prev = doc.findRun(lineStart - 1);
				if (SprmUtil.isSameValue(doc, tl.getAttributes(), prev.getAttributes()))
					shpStyle.spaceBefore = 0;
			}
			
			if (shpStyle.spaceAfter != 0 && lineEne < doc.getLineEnd(lineStart)){
				TextRun next = doc.findRun(lineEne);
				if (SprmUtil.isSameValue(doc, tl.getAttributes(), next.getAttributes()))
					shpStyle.spaceAfter = 0;
			}
		}
		else if (charStyle.listEnabled && shpStyle.spaceBefore != 0){
			// space before is reduced by the space after of the previous node
			LayoutNode n = paraNode.getPrevious();
			// A first node at document line 0 looks for the previous paragraph: through the page
			// head when the parent is type 29, else in the last type 3 descendant of the previous
			// type 8 ancestor.
			if (n == null && doc.getLineStart(lineStart) == 0){
				LayoutNode nn = paraNode.getParent();
				if (nn != null && nn.getType() == 29){
					PageState ps = ((PageStateExtended) nn).getPageState();
					if (ps != null){
						LayoutNode nodepg = ps.getHeadNode();
						if (nodepg != null && nodepg.getType() == 3) {
							nn = nodepg;
						} else {
							nn = null;
						}
					} else {
						nn = null;
					}
				}
				else{
					while (nn != null && nn.getType() != 8){
						nn = nn.getParent();
					}
					if (nn != null)
						nn = nn.getPrevious();
                    
	                while (nn != null && nn.getType() != 3)
	                    nn = nn.getLastChild();
				}
				n = nn;
			}
			// From compatLevel 15 a node after skipped 0x0e/0x0f marks gets no space before;
			// earlier levels compare against the node before the previous one.
			if (hasRack && !bOldLayoutHeader){
				if (charStyle.compatLevel >= 15)
				{
					shpStyle.spaceBefore = 0;
				}
				else if (n != null)
					n = n.getPrevious();
			}
            
			if (wordLayout && n != null)
			{
				// Space before shrinks by the previous node's space after, never below 0; e.g. 12
				// - 18 gives 0.
				shpStyle.spaceBefore -= n.getSpaceAfter();
				if (shpStyle.spaceBefore < 0)
					shpStyle.spaceBefore = 0;				
			}
		}
		
		PooledFrameBorder fb = (PooledFrameBorder) paraNode.getBorder();
		float fpad1 = 0, fpad2 = 0;
		if (fb != null){
			if (!fb.isStartMerged()){
				fpad1 = fb.getStartWidth() + fb.startSpace;
			}
			if (!fb.isEndMerged()){
				fpad2 = fb.getEndWidth() + fb.endSpace;
			}
		}
		
		if (wordLayout){
			// Space before is used only by the paragraph's first line.
			fLeftHeight -= shpStyle.spaceBefore;
		}
		
		if (doLayout)
		{
			if (wordLayout)
				paraNode.setSpaceBefore(shpStyle.spaceBefore);
			else if (doLayout){
				paraNode.setSpaceBefore(0);
			}
            
			if (shpStyle.direction == 1){
				paraNode.setStartIndent(shpStyle.indentStart);
				paraNode.setEndIndent(shpStyle.indentEnd);
			}
			else{
				paraNode.setStartIndent(shpStyle.indentEnd);
				paraNode.setEndIndent(shpStyle.indentStart);
			}
            
			paraNode.setLocation(fLeft + paraNode.getSpaceBefore() + fpad1, fTop + paraNode.getStartIndent());
			paraNode.setContentWidth(fWidth);
		}
		
		// Both border pads count against the height, and only unmerged edges add padding.
		float fAvailHeight = fLeftHeight - (fpad1 + fpad2);

		paraNode.setDirection(shpStyle.direction);
		paraNode.removeFrom(paraNode.getFirstChild(), true);
		// With flag bit 29 the range stops at intrinsicEnd; otherwise it reaches at least the line
		// end.
		LayoutHelper.initRange(doc, lineStart, lineEne, FlagUtil.isSet(flag, 29) ? intrinsicEnd : Math.max(intrinsicEnd, lineEne), charStyle, shpStyle);
		
		LayoutNode nextLine = DrawObjectFactory.createFromType(tl, (short) 2, null);// always have a line
		paraNode.append(nextLine);
		((LineNode) nextLine).setStartOffset((int) (startPos - lineStart));
		((LineNode) nextLine).setEndOffset((int) (lineEne - lineStart));
		nextLine.setState((short) 3);
		float add = 0f, sub = 0f, controlWidth = 0f, off = 0f, icon = 0f;

		float lineAdjHeight = shpStyle.indentStart;
		boolean bOccupied = FlagUtil.isSet(flag, 4);
		boolean bNeedCalcRange = bOccupied;
		int result = 0;
		boolean isFormat = FlagUtil.isSet(flag, 3);
		int wordCount = 0;
		Object pn = null;
		boolean drawLine = true;
		boolean bChange = false;
		boolean stopped = false;
		float flowHeight = 0;
		boolean vjustify = paraStyle.verticalJustify == 1;
		float vadj = 0;
		boolean bSmart = false;
		
		for (LayoutNode pr = parent; pr != null; pr = pr.getParent()){
			if (pr instanceof TextFrame){
				TextFrame tf = ((TextFrame)pr);
				if (tf.getJalsaLioInfo() != null){
					bSmart = tf.getJalsaLioInfo().getJalsaLio_NodeType() > 0;
					break;
				}
			}
		}
		
		lines:
		while (fAvailHeight > 0 && rangeEnd > startPos || bOccupied && (nextLine == paraNode.getFirstChild()) || bChange){
			float emsi = computeIndent(paraStyle, paraNode, shpStyle, wordLayout);
			if (!wordLayout && bSmart){
				// Later lines inside smart art are indented by vadj, the bullet advance from the
				// first line; the computed indent is kept only in layout mode 16.
				emsi = (charStyle.settings.layoutMode == 16 ? emsi : 0) + vadj;
			}
			
			TextObject pdrwr = null;
			if (wordLayout){
				float offPos = computeIndent(paraStyle, paraNode, shpStyle, false);
				
				TextRun tmp = tl;
				long cur = tl.getEnd(doc);
				TextRun prevRun = doc.getRunBefore(cur - 1);
				FormatManager csm = doc.getCellFormat();
				if (!FlagUtil.isSet(flag, 29)) {
					// extend over the following runs while they keep the same style
					boolean bIsSameP = ((AttrStyleManager) csm).isConflicting(prevRun, tl, charStyle);
					long cur1 = -1;
					// Widens the run used for the bullet across following runs while isConflicting
					// holds, stopping when a run end does not advance or passes intrinsicEnd.
					while (bIsSameP && cur1 <= intrinsicEnd) {
						tmp = doc.getRunAt(cur);
						cur1 = tmp.getEnd(doc);
						if (cur1 == cur) {
							//already the last para
							break;
						}
						TextRun nextRun = doc.getRunBefore(cur1 - 1);
						cur = cur1;
						bIsSameP = ((AttrStyleManager) csm).isConflicting(nextRun, tmp, charStyle);
					}
				}

				pdrwr = paraNode.layoutBullet(doc, tmp, lineAdjHeight, emsi, offPos, (short) 3, paraStyle.listLevel, shpStyle, paraStyle, charStyle, flag);
				drawLine = false;
				
				if (pdrwr != null)
				{
					// Bullet mode 2 discards the indent so only the bullet advance counts.
					if (charStyle.bulletMode == 2)
						emsi = 0;
	
					// In vertical justify the bullet adds half its advance when offPos is nonzero,
					// e.g. advance 20 adds 10.
					if (vjustify)
						emsi += offPos == 0 ? pdrwr.getAdvance() : pdrwr.getAdvance() / 2f;
					else {
						emsi += pdrwr.getAdvance();
						vadj = pdrwr.getAdvance();
					}
				}
				else if (bSmart && 
						csm.getStyleIndex(tl) == -1)
				{
					// consider dummy run
					LayoutNode aux = paraNode.getPrevious();
					while (aux != null && aux instanceof LayoutElement &&
							csm.getStyleIndex(aux.getTextRun()) == -1)
					   aux = aux.getPrevious();
					
					if (aux != null && aux instanceof LayoutElement 
							&& ((LayoutElement)aux).getBullet() != null){
						 emsi += ((LayoutElement)aux).getBullet().getAdvance();
						 vadj = ((LayoutElement)aux).getBullet().getAdvance();
					}
				}
			}
			
			float lineIndent = emsi;
			if (shpStyle.direction == 1)
				nextLine.setStartIndent(emsi);
			else
				nextLine.setEndIndent(emsi);
			
			float fLeftWidth = fWidth - emsi;
			nextLine.setLocation(off, nextLine.getStartIndent());
			nextLine.setLayouting(true);
			
			result = fillLine(doc, (LineNode) nextLine, asm, tl, charStyle, paraStyle, shpStyle, pdrwr, objsToProcess ? vItem : null, objsToProcess ? vMiscItem : null, lineAdjHeight + lineIndent, off, lineIndent, fAvailHeight, fLeftWidth, lineStart, lineEne, intrinsicEnd, flag, 0);

			nextLine.setLayouting(false);
			float height = nextLine.getExtent((byte)0);
			if (result == 6) {
				ParagraphBox p = (ParagraphBox) DrawObjectFactory.createFromType(tl, (short) 14, null); 
				result = CheckBoxUtility.getInstance().layoutParagraphBox(doc, asm, tl, paraNode, paraNode, p, nextLine, pdrwr, charStyle, paraStyle, shpStyle, vItem, vMiscItem, off, lineIndent, fAvailHeight, fLeftWidth, lineAdjHeight, lineStart, lineEne, intrinsicEnd, flag, objsToProcess, result);
				if (!p.isEmpty()){
					p.setHasBullet(pdrwr != null);
					height = p.getExtent((byte)0);
					nextLine = p;
				}					
			}
			else if (result == 9){
				ParagraphBox p = (ParagraphBox) DrawObjectFactory.createFromType(tl, (short) 14, null);
				result = FormControlLayout.getInstance().layoutParagraphBox(doc, asm, tl, paraNode, paraNode, p, nextLine, pdrwr, charStyle, paraStyle, shpStyle, vItem, vMiscItem, off, lineIndent, fAvailHeight, fLeftWidth, lineAdjHeight, lineStart, lineEne, intrinsicEnd, flag, objsToProcess, result);
				if (!p.isEmpty()){
					p.setHasBullet(pdrwr != null);
					height = p.getExtent((byte)0);
					nextLine = p;
				}					
			}
			
			if (height <= 0)
				break;

			// Wrap search is skipped for an empty line in an occupied area and for a lone
			// one-character line ending with result 4.
			if (bOccupied && nextLine.getFirstChild() == null || 
					result == 4 && 
					nextLine.getFirstChild() instanceof TextRun7 && 
					((TextRun7)nextLine.getFirstChild()).length == 1 && 
					nextLine.getFirstChild().getPrevious() == null && 
					nextLine.getFirstChild().getNext() == null)
			{
				// empty line or a single character: no wrapping around objects
				isFormat = false;
			}
			
			// Floating objects are placed only before the first line; a first line with no objects
			// does no wrap search.
			if (nextLine.getPrevious() == null && vItem != null && vItem.size() > 0)
			{
				if (objsToProcess && !FlagUtil.isSet(flag, 8))
					FlowUtil.placeObjects(doc, null, paraNode, rangeStart, nextLine.getDocEnd(doc), vItem, FlagUtil.isSet(flag, 16));
			}
			else if (nextLine.getPrevious() == null) 
				isFormat = false;
			
			nextLine.setSpaceBefore(nextLine.getSpaceBefore() + add);
			
			boolean created = false;
			LinkedBounds pdObj = null;
			float needHeight = height;
			// Wrap search must cover the whole extent: the first line adds border pad and space
			// before, the last line pad and space after, and a line past lineEne adds space after
			// or the paragraph mark width.
			if (isFormat){
				if (wordLayout)
					needHeight += fpad1 + shpStyle.spaceBefore;
				long lineEndPos = nextLine.getDocEnd(doc);
				if (lineEne == lineEndPos)
					needHeight += fpad2 + shpStyle.spaceAfter;
				else if (lineEne < lineEndPos){
					float withPad = needHeight + fpad2;
					if (!asm.isBlockedNone(doc.getRunBefore(lineEne - 1), paraNode.getTextRun(), charStyle, false)){
						needHeight = withPad + shpStyle.spaceAfter;
					}
					else{
						// width of the paragraph mark
						float markWidth = 0;
						if (lineEndPos < intrinsicEnd) {
							TextRun right = doc.findRun(lineEndPos - 1);
							if (right != null && lineEndPos == right.getEnd(doc)){
								if (asm.isStarted(right)){
									// Mark width is converted from points to pixels, e.g. 5 ×
									// POINT_TO_PIXEL.
									markWidth = 5 * DlgUtility.POINT_TO_PIXEL;
								}else{
									float fontSize = asm.getBoldWeight(right);
									if (asm.isBold(right))
										fontSize *= LayoutUtils.getFontSize(doc, lineEndPos);
									markWidth = fontSize * DlgUtility.POINT_TO_PIXEL;
								}
							}
						}
						needHeight = withPad + markWidth;
					}
				}
			}
			
			// look for the floating objects this line has to flow around
			while (pdObj == null && isFormat)
			{	
				if (wordLayout){
					pdObj = FlowUtil.findWrapBounds(doc, paraNode, 5, paraNode.getTopPosition((byte)0) + off + add, fTop, needHeight, fLeftWidth, vItem);
				}else{
					pdObj = FlowUtil.findWrapBounds(doc, paraNode, 5, paraNode.getTop() + off + add, fTop, needHeight, fLeftWidth, vItem);
				}
				if (shpStyle.direction == 1 && pdObj != null){
					pdObj = FlowUtil.mirrorBounds(pdObj, shpStyle);
				}
				
				// A bounds of zero width and positive height is a band with no usable gap. Its
				// height is gathered into add and the search repeats below it; the loop ends when
				// add is not positive or the line no longer fits under it.
				if (pdObj == null || pdObj.width != 0 || !(pdObj.height > 0))
					break;
				if (LayoutUtils.compareFloat(height, fAvailHeight, 1) || bOccupied){
					add += pdObj.height;
				}
				pdObj = null;
				// !(add > 0) also ends the loop when add is NaN.
				if (!(add > 0) || !(add + height <= fAvailHeight))
					break;
			}
			
			// Bit 12 is set only when more than one gap is found and the text is not justified.
			int seg = pdObj != null && pdObj.next != null && !shpStyle.justified ? FlagUtil.setFlag(flag, 12, true) : flag;
			float margin = 0.25f * DlgUtility.pixelScale;
			
			if (add != 0){
				if (LayoutUtils.compareFloat(add + height, fAvailHeight, 4)){
					// A skip that overflows the area ends the paragraph. On its first line nothing
					// is used; otherwise the current line is kept and an empty line starts the
					// continuation. Both breaks leave the lines loop.
					if (paraNode.getFirstChild() != nextLine || !bOccupied && doLayout){
						if (paraNode.getFirstChild() == nextLine){
							// line height is not enough to have one empty line
							usedHeight = 0;
							break;
						}
						startPos = nextLine.getDocEnd(doc);
						usedHeight += height;
						LayoutNode last = nextLine;
						if (attached && result == 4 || (!doLayout || startPos >= rangeEnd) && (doLayout || startPos >= endPos)){
							nextLine = null;
							break;
						}
						nextLine = DrawObjectFactory.createFromType(tl, (short) 2, null);
						insertNodeAfter(paraNode, last, nextLine);
						((LineNode) nextLine).setStartOffset((int) (startPos - lineStart));
						((LineNode) nextLine).setEndOffset((int) (lineEne - lineStart));
						nextLine.setState((short) 3);
						if (shpStyle.overlapToggle && fAvailHeight < 0){
							boolean toggled = !bChange;
						}
						break;
					}
					// Otherwise the skip is clamped to the remaining height and wrapping is turned
					// off for this line.
					add = fAvailHeight - height;
					isFormat = false;
					pdObj = null;
				}
				
				off += add;
				fAvailHeight -= add;
				usedHeight += add;
				controlWidth += add;

				// With no gap found after a skip, one bounds spanning the full line is made so the
				// cell path still runs; it is always accepted, so margin is 0 and seg drops bit
				// 12.
				if (pdObj == null){
					pdObj = new LinkedBounds();
					pdObj.x = fLeft + off + add;
					pdObj.y = fTop + lineIndent;
					pdObj.width = fLeftWidth + lineIndent;
					pdObj.height = height;
					seg = flag; 
					created = true;
					margin = 0;
				}
			}
			
			wordCount = (int)(nextLine.getDocEnd(doc) - nextLine.getDocStart(doc));
			
			if (pdObj != null)
			{ 
				// the line flows around objects: rebuild it as a row of cells
				float lineHeight = height;
				LayoutNode wrapLine = DrawObjectFactory.createFromType(tl, (short) 3, null);
				((LineNode) wrapLine).setStartOffset((int) (startPos - lineStart));
				LayoutNode prevLine = nextLine.getPrevious();
				NodeRecycler.getInstance().recycle(nextLine, paraStyle, shpStyle, doc, vItem);
				
				if (prevLine != null){
					prevLine.setNext(wrapLine);
					wrapLine.setPrevious(prevLine);
					nextLine.dispose();
					nextLine = wrapLine;
					nextLine.setParent(paraNode);
				}
				else{
					paraNode.removeFrom(nextLine, true);
					paraNode.append(wrapLine);
					nextLine = wrapLine;
				}
				nextLine.setState((short) 3);
				if (shpStyle.direction == 1)
					nextLine.setStartIndent(emsi);
				else
					nextLine.setEndIndent(emsi);
				
				nextLine.setLocation(off, nextLine.getStartIndent());
				nextLine.setSpaceBefore(controlWidth);
				nextLine.setLayouting(true);
				
				if (pdrwr != null)
				{
					pdrwr.setLinePosition(off);
					pdrwr.setSpaceBefore(0);
					pdrwr.setSpaceAfter(0);
				}
				
				long cellStart = startPos;
				long cellEnd = cellStart;
				float maxCellHeight = 0;
				float maxCellWidth = 0;
				// Starts near 2^31 so the first gap height replaces it.
				float minGap = 2.1474836E09f;
				while (true){
					if (pdObj != null){
						LayoutNode cell = DrawObjectFactory.createFromType(tl, (short) 2, null);
						nextLine.append(cell);
						
						cell.setLayouting(true);
						cell.setState((short) 3);
						cell.setLocation(0, 0);
						((LineNode) cell).setStartOffset((int) (cellStart - lineStart));
						cell.setState((short) 3);
						if (cell == nextLine.getFirstChild()){
							if (shpStyle.direction == 0){
								LinkedBounds cand = pdObj;
								while (cand.next != null)
									cand = cand.next;
								
								nextLine.setLineOffset(cand.y);
								nextLine.setEndIndent(fLeftWidth - cand.width - cand.y);
							}
							else{
								nextLine.setLineOffset(pdObj.y);
								nextLine.setEndIndent(fLeftWidth - pdObj.y);
							}
						}
						
						minGap = Math.min(minGap, pdObj.height);
						float cellHeight = 0;
						// Gaps no wider than margin get no text and are dropped below.
						if (pdObj.width > margin){
							LayoutHelper.clearJustify(shpStyle);
							if (pdObj.y > 0)
								((LineNode) cell).setAvailableWidth(pdObj.width);
							
							float _h = 0;
							
							if (wordLayout)
								pdObj.width -= lineIndent;
							
							boolean sJusti = shpStyle.fitText;
							// fitText is off only while a cell is filled and must be restored
							// after.
							shpStyle.fitText = false;
							result = fillLine(doc, (LineNode) cell, asm, tl, charStyle, paraStyle, shpStyle, cell == nextLine.getFirstChild() ? pdrwr : null, null, null, 0, off, 0, fAvailHeight, pdObj.width, lineStart, rangeEnd, intrinsicEnd, seg, 0);
							cell.setLineOffset(pdObj.y - nextLine.getLineOffset() + cell.getLineOffset());
							shpStyle.fitText = sJusti;
							cell.setLayouting(false);
							
							if (result == 6){
								ParagraphBox pp = (ParagraphBox) DrawObjectFactory.createFromType(tl, (short) 14, null);
								result = CheckBoxUtility.getInstance().layoutParagraphBox(doc, asm, tl, paraNode, wrapLine, pp, cell, cell == nextLine.getFirstChild() ? pdrwr : null, charStyle, paraStyle, shpStyle, vItem, vMiscItem, off, pdObj.y, fAvailHeight, pdObj.width, lineAdjHeight, lineStart, lineEne, intrinsicEnd, flag, objsToProcess, result);
								if (!pp.isEmpty()){
									cell = pp;
									cell.setLineOffset(pdObj.y - nextLine.getLineOffset() + cell.getLineOffset());
								}
							}
							else if (result == 9){
								ParagraphBox pp = (ParagraphBox) DrawObjectFactory.createFromType(tl, (short) 14, null);
								result = FormControlLayout.getInstance().layoutParagraphBox(doc, asm, tl, paraNode, wrapLine, pp, cell, cell == nextLine.getFirstChild() ? pdrwr : null, charStyle, paraStyle, shpStyle, vItem, vMiscItem, off, pdObj.y, fAvailHeight, pdObj.width, lineAdjHeight, lineStart, lineEne, intrinsicEnd, flag, objsToProcess, result);
								if (!pp.isEmpty()){
									cell = pp;
									cell.setLineOffset(pdObj.y - nextLine.getLineOffset() + cell.getLineOffset());
								}
							}
							else if (result == 3){
								LayoutNode lastCell = cell.getLastChild();
								float bottomSpace = 0;
								if (cell.getParent() != null && cell.getParent().getParent() != null && cell.getParent().getParent().getParent() != null)
									bottomSpace = cell.getParent().getParent().getParent().getBottom();
								// For result 3 with indent kind 3, the unused gap width becomes
								// flowHeight, which is added to this line's step. Clearing
								// pdObj.next ends the gap chain; a negative value, or a gap
								// reaching bottomSpace, gives 0.
								if (asm.getIndent(lastCell.getTextRun().getAttributes()) == 3){
									flowHeight = pdObj.width - cell.getExtent((byte) 1);
									pdObj.next = null;
									if (flowHeight < 0 || bottomSpace != 0 && pdObj.height >= bottomSpace){
										flowHeight = 0;
									}
								}
							}
							
							cellEnd = cell.getDocEnd(doc);
							float cellExtent = cell.getExtent((byte) 0);
							float cellWidth = cell.getExtent((byte) 1);
							// A cell from a made-up bounds is always accepted. Otherwise it must
							// have extent and advance the text; a zero-width cell needs result >
							// 2, and a wider one must fill the gap width within the compareFloat
							// tolerance unless result is 1 or 2 and its height does not match the
							// gap.
							boolean accepted = created;
							if (cellExtent > 0 && cellEnd > cellStart && !accepted){
								if (cellWidth == 0){
									if (result > 2)
										accepted = true;
								}
								else if (cellWidth > 0){
									if (result != 2 && result != 1 || !LayoutUtils.compareFloat(cellExtent, pdObj.height, 2)){
										if (LayoutUtils.compareFloat(cellWidth - ((LineNode) cell).getAvailableWidth(), pdObj.width, 2))
											accepted = true;
									}
									else
										accepted = true;
								}
							}
							if (accepted){
								cellHeight = cell.getExtent((byte) 0);
								maxCellWidth = Math.max(cellWidth, cell.getLineOffset() + cellWidth);
							}
							else
								cellHeight = 0;
						}
						
						// A rejected or empty cell is dropped without moving cellStart, so the
						// next gap retries the same text.
						if (cellHeight == 0 || cell.getFirstChild() == null){
							// nothing fits in this gap, drop the cell
							NodeRecycler.getInstance().recycle(cell, paraStyle, shpStyle, doc, vItem);
							nextLine.removeFrom(cell, true);
							pdObj = pdObj.next;
							continue;
						}
						
						boolean cdt_nextPdObj = pdObj.next != null && pdObj.next.width > UIConstants.DPIAdjust(22.4);
						cellStart = cellEnd;
						maxCellHeight = Math.max(maxCellHeight, cellHeight);
						((LineNode) nextLine).setEndOffset((int) (cellEnd - lineStart));
						// Further gaps are filled while text remains and result is not 4; after
						// result 3 only if the next gap is wider than DPIAdjust(22.4).
						if (cellEnd < rangeEnd && result != 4 && (result != 3 || cdt_nextPdObj)){
							pdObj = pdObj.next;
							continue;
						}
					}
					
					float finalHeight = maxCellHeight;
					nextLine.setSize(maxCellHeight, maxCellWidth <= 0 ? fWidth : maxCellWidth);
					nextLine.setLayouting(false);
					if (finalHeight > 0 && nextLine.getFirstChild() != null){
						((AlignedLine) nextLine).align(charStyle, paraStyle, shpStyle, pdrwr, fWidth, (short) 0, !FlagUtil.isSet(flag, 9));
						// controlWidth was stored as the line's space before, so it is taken back
						// out of height.
						height = nextLine.getExtent((byte) 0) - controlWidth;
						Object pending = null;
						break;
					}
					
					// no cell could be placed: retry below the objects
					startPos = nextLine.getDocStart(doc);
					paraNode.removeFrom(nextLine, true);
					add = Math.max(Math.max(minGap, 1f), lineHeight);
					// If the skip plus one line no longer fits, layout stops, except for the first
					// line of an occupied area, which is retried with wrapping turned off.
					if (fAvailHeight <= add + lineHeight){
						if (paraNode.getFirstChild() != nextLine){
							break lines;
						}
						if (!bOccupied){
							usedHeight = 0;
							break lines;
						}
						isFormat = false;
					}
					nextLine = DrawObjectFactory.createFromType(tl, (short) 2, null);
					paraNode.append(nextLine);
					((LineNode) nextLine).setStartOffset((int) (startPos - lineStart));
					nextLine.setState((short) 3);
					continue lines;
				}
			}
			
			long ne = nextLine.getDocEnd(doc);
			// Stops only when rangeEnd was clamped to the paragraph range and this line ran past
			// it.
			if (!bOccupied && paraRangeEnd == rangeEnd && ne > rangeEnd){
				break;
			}
			
			float lineStep = height + flowHeight;
			flowHeight = 0;
			off += lineStep;
			
			// From compatLevel 15, a line wrapped beside a partial-width object consumes the gap
			// height rather than the line step, but only when a previous node exists and the line
			// is unformatted or not after a text box.
			float usedStep = pdObj != null && paraNode.getPrevious() != null && (!isFormat || !(paraNode.getPrevious() instanceof TextBoxNode)) ? pdObj.height : lineStep;
			fAvailHeight -= (charStyle.compatLevel >= 15 && pdObj != null && !(pdObj.width >= fWidth)) ? usedStep : lineStep;
			
			// With the area used up, the skip is taken back out of usedHeight. Region 4 and table
			// cells stop here; elsewhere the line's space after, less any extra leading, may hang
			// past the bottom.
			if (doLayout && !bOccupied && LayoutUtils.compareFloat(fAvailHeight, 0, 1))
			{
				usedHeight -= add;
				
				if (shpStyle.region == 4 || inTable) {
					break;
				}
				
				float spaceAfter = nextLine.getSpaceAfter();
				if (FontUtils.hasExtraLeading(((LineNode) nextLine).getFontInfo()))
					spaceAfter -= FontUtils.getExtraLeading(nextLine.getBottom());
				if (fAvailHeight + spaceAfter < 0)
					break;
			}
			
			usedHeight += lineStep;
			startPos = ne;
			if (nextLine.getParent() != paraNode)
				nextLine.setParent(paraNode);
			
			add = 0;
			controlWidth = 0;
			wordLayout = false;
			
			LayoutNode last = nextLine;
			
			// In layout mode lines stop at rangeEnd, in measuring mode at endPos. In a table, if
			// the space after no longer fits, the last line is pushed back and stopped makes the
			// whole call report that nothing fit.
			if (attached && result == 4 && result != 8 || (!doLayout || startPos >= rangeEnd) && (doLayout || startPos >= endPos)){
				if (inTable && shpStyle.spaceAfter > fAvailHeight && !bOccupied && !paraNode.noSplit){
					stopped = true;
					startPos = nextLine.getDocStart(doc);
					break;
				}
				nextLine = null;
				break;
			}
			
			nextLine = DrawObjectFactory.createFromType(tl, (short) 2, null);
			insertNodeAfter(paraNode, last, nextLine);
			((LineNode) nextLine).setStartOffset((int) (startPos - lineStart));
			((LineNode) nextLine).setEndOffset((int) (lineEne - lineStart));
			nextLine.setState((short) 3);
			if (shpStyle.overlapToggle && fAvailHeight < 0)
				bChange = !bChange;
			// The occupied state applies to the first line only; clearing flag bit 4 keeps later
			// fills from seeing it.
			if (bOccupied){
				bOccupied = false;
				flag = FlagUtil.setFlag(flag, 4, false);
			}
		}
		
		if (drawLine)
			paraNode.clearBullet();
		
		// savedStart is put back only when captureStartPosition asked for it.
		paraStyle.savedStart = releaseCache ? startPosOld : paraStyle.savedStart;
		
		if (bounds != null)
			LayoutUtils.restoreNodeBinding(paraNode, paraNode.getFirstChild(), null, bounds, charStyle, (short) 0, (byte) 1, usedHeight);
		
		if (!(usedHeight <= 0) && !stopped){
			paraNode.setLayouting(false);
			paraNode.setSize(usedHeight, fWidth);
			// All text up to the line end is laid out; endKind 1 records a break past it with the
			// offset relative to lineStart.
			if (lineEne <= startPos){
				// the whole paragraph has been laid out
				paraNode.markComplete();
				text = null;
				if (lineEne == startPos){
					if (LayoutUtils.isParagraphEnd(doc, asm, charStyle, paraStyle, tl))
						paraNode.setEndKind(2);
					else
						paraNode.setEndKind(0);
					
					paraNode.setSpaceAfter(shpStyle.spaceAfter);
				}
				else{
					paraNode.setEndKind(1);
					paraNode.setBreakOffset(startPos - lineStart);
					if (!asm.isBlockedNone(doc.getRunBefore(lineEne - 1), paraNode.getTextRun(), charStyle, false)){
						paraNode.setSpaceAfter(shpStyle.spaceAfter);
					}
					else{
						// width of the paragraph mark
						float last = 0;
						if (startPos < intrinsicEnd) {
							TextRun right = doc.findRun(startPos - 1);
							if (right != null && startPos == right.getEnd(doc)){
								if (asm.isStarted(right)){
									last = 5 * DlgUtility.POINT_TO_PIXEL;
								}else{
									float fontSize = asm.getBoldWeight(right);
									if (asm.isBold(right))
										fontSize *= LayoutUtils.getFontSize(doc, startPos);
									last = fontSize * DlgUtility.POINT_TO_PIXEL;
								}
							}
						}
						paraNode.setSpaceAfter(last);
					}
				}
			} else if (doLayout){
				// the paragraph continues: move the rest into a continuation element
				paraNode.setSpaceAfter(0);
				// The border's end edge merges into the continuation, so this part gets no end
				// space.
				if (fb != null){
					fb.setEndMerged(true);
					fb.endSpace = 0;
				}
				boolean keepLines = true;
				
				// With overlapToggle, lines before nextLine are counted. With two or more, the
				// last line also moves to the continuation when the rest would fit in it, but only
				// if three or more lines were kept. With fewer than two lines, the whole paragraph
				// is returned unplaced unless flag bit 4 was set on entry.
				if (result != 4 && shpStyle.overlapToggle && nextLine != null){
					LayoutNode cl = nextLine.getPrevious();
					int lastLineIndex = 0;
					while (cl != null){
						lastLineIndex++;
						cl = cl.getPrevious();
					}
					
					// True when the text left from nextLine is no longer than the last laid-out
					// line (wordCount characters).
					boolean nextRange = nextLine.getDocStart(doc) + wordCount >= lineEne;
					
					if (lastLineIndex >= 2 && (!nextRange || lastLineIndex >= 3)){
						if (nextRange){
							nextLine = nextLine.getPrevious();
							startPos = nextLine.getDocStart(doc);
							paraNode.setSize(usedHeight - nextLine.getExtent((byte) 0), fWidth);
						}
					}
					else if (!bNeedCalcRange){
						text = paraNode;
						paraNode.setSize(0, 0);
						keepLines = false;
					}
				}
				
				if (keepLines){
					// The continuation is reused when present, else made as type 4 with the same
					// parent.
					LayoutElement cell = (LayoutElement) paraNode.getContinuation();
					if (cell == null){
						cell = (LayoutElement) DrawObjectFactory.createFromType(tl, (short) 4, null);
						paraNode.setContinuation(cell);
						cell.setParent(paraNode.getParent());
					}
					cell.setLayouting(true);
					cell.resetStart(startPos, doc);

					if (nextLine != null) {
						// transfer the remaining lines to the continuation
						cell.removeFrom(cell.getLineHead(), true);
						
						if (nextLine.getPrevious() != null)
							nextLine.getPrevious().setNext(null);
						
						cell.setFirstChild(nextLine);
						nextLine.setPrevious(null);
						
						// Ruler markers on a moved line are disposed before it becomes the
						// continuation's first line.
						if (((LineNode) nextLine).hasMarkers()) {
							RulerIndentMarker rnx = ((LineNode) nextLine).getFirstMarker();
							while (rnx != null){
								LayoutNode rn = rnx;
								rnx = (RulerIndentMarker) rnx.getNext();
								rn.dispose();
							}
						}
						((LineNode) nextLine).setMarkers(null);
					}
					paraNode.setNext(null);
					text = cell;
				}
			}
			
			// Floating objects are updated only when flag bits 8 and 2 are clear.
			if (!FlagUtil.isSet(flag, 8) && !FlagUtil.isSet(flag, 2)){
				long end = startPos;
				if (vItem != null && vMiscItem != null && (vItem.size() > 0 || vMiscItem.size() > 0))
				{
					FlowUtil.updateObjects(doc, null, paraNode, rangeStart, rangeEnd, vMiscItem, vItem, FlagUtil.isSet(flag, 16));
					FlowUtil.attachObjects(doc, paraNode, rangeStart, end, vItem, vMiscItem);
				}
			}
			
			paraNode.finishLayout();
		}
		else {
			// Nothing fit: the pending line is recycled and paraNode returned with zero size for
			// the caller to place elsewhere.
			NodeRecycler.getInstance().recycle(nextLine, paraStyle, shpStyle, doc, vItem);
			text = paraNode;
			paraNode.setSize(0, 0);
			if (vMiscItem != null && vMiscItem.size() > 0)
				vMiscItem.clear();
		}
		
		paraNode.getHolder().end();
		return text;
	}
}
