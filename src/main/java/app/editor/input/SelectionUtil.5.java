package app.editor.input;

import app.chart.data.ChartObject;
import app.attrs.CellFormat;
import app.attrs.ChangeEvent2;
import app.attrs.TextDocument;
import app.core.shape.BorderUtil;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.bridge.DocumentActions;
import app.link.CommentManager;
import app.doc.layout.DocumentHelper2;
import app.barcode.ShapeLayoutUtil;
import app.mark.BookmarkManager;
import app.fields.FieldManager;
import app.contentcontrol.SelectionGuard;
import app.hyperlink.LinkController;
import app.command.DocumentGuard;
import app.editor.feature.link.LinkRemover;
import app.list.format.ListNumbering;
import app.text.layout2.RunLayoutBuilder;
import app.contextmenu.CursorManager;
import app.text.layout3.Anchor;
import app.text.layout3.DrawObjectFactory;
import app.text.layout3.LayoutUtils;
import app.text.layout3.PageLayout3;
import app.text.layout3.TextEditKit;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.view.RowLayout;
import app.view.ZoomView;
import app.shape.draw.ShapeUtil;
import app.shape.draw.TextFormatUtils;
import app.border2.BorderResolver;
import app.border2.TableHelper;
import app.text.base.caret.CaretState;
import app.text.base.caret.EditorListener;
import app.geom.render.Bounds;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.text.base.model.EventHandler;
import app.doc.model.TextRun;
import app.layout.page.ShapeNode;
import game.commonkit.ReflectUtil;
import emo.doors.DoorData;
import emo.ebeans.EBeanUtilities;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public final class SelectionUtil extends EditorHelper {

    /**
     * Selects from anchorPos to nStartPos and nEndPos, switching between text and
     * object selection where needed.
     */
    public static void selectCellAndEdit(final boolean allowMove, final TextEditor context, long anchorPos, long nStartPos, long nEndPos,
    		boolean dragging, boolean editable, boolean bScrollToVisible) {

    	if(context != null){
    		// Selection is left untouched under alignment 3 when the formula cannot be edited.
    		if (getCellAlignment(context.getDocument()) == 3 && !FormulaNode.isFormulaEditable(context.getDocument())) {
    			return;
    		}
    		PatternFillPanel docPanel = (PatternFillPanel)getParentDocView(context);
    		boolean bEditable = false;
    		if(docPanel != null){
    			bEditable = docPanel.isActive();
    		}
    		// Both flags are taken before the anchor may be rewritten below, so the branches use
    		// the original kinds.
    		boolean anchorSpecial = isSpecialMarker(anchorPos);
    		boolean startSpecial = isSpecialMarker(nStartPos);
    		// An object under alignment 4 stops the selection when its node is not editable or its
    		// layout type is not 6. No object found lets the selection proceed.
    		if(startSpecial){
    			if(getCellAlignment(context.getDocument()) == 4){
    				ISolidObject obj = BorderUtil.getObjectAt(context, nStartPos);
    				if(obj != null){
    					long pos = ShapeLayoutUtil.getPositionOf(context.getDocument(), obj);
    					boolean isNodeEditable = FormulaNode.isNodeEditable(context, pos);
    					if(!isNodeEditable){
    						return;
    					}

    					if(obj.getLayoutType() != 6)
    						return;
    				}
    			}
    		}
    		resetIndentForMode(context, nStartPos);
    		// On false, nothing below runs and the caret stays where it was.
    		if(!handleSelectionChange(context,anchorPos,nStartPos))	//处理选定区的改变，包括选定文本与选定框之间的改变，失败则返回 false
    				return;
    		if(anchorSpecial || startSpecial){  //选定文本与选定框之间的改变
    			if(anchorSpecial && !startSpecial){		//从目标到文本
    				context.getShapeMediator().deSelectAll();	//将所有已选择的框执行 deselect 操作
    			}else if(!anchorSpecial && startSpecial){ 	//from text to object
    				ISolidObject[] selObjs = context.getShapeMediator().getSelectedObjectsAndComment(0);
    				// A selected chart forces the following caret moves to be non-editing.
    				if(selObjs != null && selObjs.length > 0 && selObjs[0].isChartType()){// a selected chart turns editing off
    					editable = false;
    				}
    				if(selObjs != null && selObjs.length > 0){
    					context.getShapeMediator().deSelectAll();
    				}
    				ISolidObject selObj = BorderUtil.getObjectAt(context, nStartPos);
    				if(selObj != null && selObj.getObjectType() != 16){
    					if(allowMove){
	    					// A child of a type-21 group takes the group's position, so the caret
	    					// lands on the group rather than the member. The anchor then moves to
	    					// that position so the later caret call starts from the object. A
	    					// result of -1 keeps the old anchor.
	    					long pos = -1;
	    					ISolidObject group = (ISolidObject)selObj.getParentObject();
	    					if(group != null && group.getObjectType() == 21){
	    						pos = context.getDocument().resolvePosition(group.getPositionID());
	    					}else{
	    						pos = context.getDocument().resolvePosition(selObj.getPositionID());
	    					}
	    					if(pos != -1){
	    						setCursorPosition(context, anchorPos, pos, dragging, editable, bScrollToVisible);
	    						anchorPos = pos;
	    					}
    					}
    				}
    			}else{	// anchor and start are both objects
	   				ISolidObject selObj = BorderUtil.getObjectAt(context, nStartPos);
	   				long anchorRunIndex = TextEditUtil.getRunIndex(anchorPos);
	   				if(TextEditUtil.getRunIndex(nStartPos) != anchorRunIndex){	// not on the same embedded object: select again
	   					context.getShapeMediator().deSelectAll();
	   					if(selObj != null && selObj.getObjectType() != 16){
	   						if(allowMove){
	   	   						selObj.setSelected(context.getShapeMediator().getView(), true);
	   	   						context.getShapeMediator().getView().beginEdit(selObj, bEditable);
	   	   					}
	   					}
	   				}else{	//为同一个嵌入对象上，但选中的字符不一样，先deselect，再重新选择
	   					if(selObj != null){
		   					ISolidObject aObj_0 = BorderUtil.getObjectAt(context, anchorPos);
		   					// Same object but a different column: deselect, then reselect and
		   					// begin editing again.
		   					if(aObj_0 != null && aObj_0.getColumnNumber() != selObj.getColumnNumber()){	//deSelect the selection and reselect the current selection.
		   						context.getShapeMediator().deSelectAll();
		   						if(allowMove){
		   							selObj.setSelected(context.getShapeMediator().getView(), true);
		   	   						context.getShapeMediator().getView().beginEdit(selObj, bEditable);
		   	   					}
		   					}
	   					}
	   				}
	   			}
    		}

    		// Focus is restored only when scrolling was requested.
    		if(bScrollToVisible
    				&& docPanel != null
    				&& docPanel.isActive()
    				&& isGroupG(context.getMode())
    				&& !context.hasFocus()){	// the panel is active but the view has lost the focus
    			EditorHelper.getNavigationService().activateView(context);
	    	}

    		setCursorPosition(context, anchorPos, nStartPos, dragging, editable, bScrollToVisible);
    		if(bScrollToVisible && context instanceof Dispatch){ //设置跟随选定范围
    			if(((Dispatch)context).isImeActive()){
    				DocumentGuard hander = ((Dispatch)context).getImeHandler();
    				ArrayList list = hander.getGuardedList();
    				if(list.size() > 0){
    					// The first guarded index is turned into a position. Pending IME input is
    					// flushed when the new start is not in the same table as that position, or
    					// when that position lies in no table at all. Style 5 skips the check.
    					long start = context.getDocument().getIndexMap().getPositionOfIndex((Integer) list.get(0));//首先判断是否需要提交一下
    					if(getStyleIndex(nStartPos) != 5){
	    					ShapeNode node1 = TableHelper.getTableAt(start, context.getDocument());
	    					ShapeNode node2 = TableHelper.getTableAt(nStartPos, context.getDocument());
		    				if(node1 == null || node1 != node2){ // not inside the same table
		    					((Dispatch)context).getImeHandler().flushImeState();
		    				}
    					}
    				}
    				// The guard range always follows the new selection, whether or not input was
    				// flushed.
    				hander.setGuardRange(nStartPos, nEndPos);
    			}
    		}
    		// The caret is unlocked only for the extend or move and then locked again. Only an
    		// editable extend marks the view dirty.
    		if(nEndPos != nStartPos){
				CaretState state = context.getCaret();
				state.setLocked(false);
				if(editable){
					state.extendCaret(nEndPos, dragging);
					context.getDocumentContext().getView().getSettings().setDirtyFlag(true);
				}else{
					state.moveCaret(nEndPos, dragging);
				}
    			state.setLocked(true);
				unregisterView(context);
    		}else{
    			// A collapsed selection removes links when the document flag is set.
    			if(DocumentViewUtils.hasDocumentFlag(context)){
    				LinkRemover.removeLinks(context);
    			}
    		}
    	}else{
    		// A null editor is a programming error and is thrown as Error instead of being
    		// ignored.
    		throw new Error("传入当前正在编辑的EWord错误，不能是null");
    	}
    }

    private static void resetIndentForMode(TextEditor context, long startPos)
    {
    	if(context.getEditMode() == 0)
    		return ;

    	long mask = TextEditUtil.getMaskBits(startPos);

    	// Mode 25 resets the indent only for the two single-bit masks, bits 60 and 61. Other modes
    	// reset it for any non-zero mask, and edit mode 0 never does.
    	if(context.getMode() == 25){
    		if(mask == 1152921504606846976L || mask == 2305843009213693952L){
    			EditorHelper.resetIndentIfNeeded(context);
    		}
    	}
    	else{
    		if(mask != 0)
    			EditorHelper.resetIndentIfNeeded(context);
    	}
    }

    public static void selectAt(TextEditor context, long startPos, boolean ensureVisible) {
        applyToSheetRange(context, startPos, startPos, ensureVisible);
    }

    public static void navigateSelection(TextEditor context, long paragPos, long charPos, boolean ensureVisible) {
    	CaretState state = context.getCaret();
    	// Taken before the range is applied, so the span is measured against the viewport as it
    	// was on entry.
    	Rectangle r = context.getVisibleRect();
    	if(state.isActive()){
	    	Anchor aItem = LayoutUtils.getFirstAt(context, paragPos);
	        if (PageLayout3.getInstance().findItemAtPosition(aItem, paragPos, true) == null)
	        	state.setActive(false);
    	}

    	// Mode 25 clears the frame flag and keeps the caret state. Other modes set it, deactivate
    	// the caret, and pass true as the last option.
    	if(context.getMode() == 25){
    		((FrameEdge)state).setFrameFlag(false);
            applyToRangeOptions(true, context, state.getAnchorOffset(), paragPos, charPos, ensureVisible, false);
    	}else{
    		((FrameEdge)state).setFrameFlag(true);
    		state.setActive(false);
            applyToRangeOptions(true, context, state.getAnchorOffset(), paragPos, charPos, ensureVisible, true);
    	}
        if (context.getMode() == 25) {
            Anchor activeItem = LayoutUtils.getFirstAt(context, paragPos);
            if (activeItem != null) {
                float zoom = context.getZoomFactor();
                Bounds bounds = LayoutUtils.accumulateAnchorOffset(activeItem, DrawObjectFactory.defaultInstance());
                float offset = LayoutUtils.measureSpan(context, r.width, r.height, zoom, (byte) 1);
                // Scrolls so the item's top sits half the measured span below the view's top edge,
                // with both coordinates scaled by zoom. For example, y 400, span 200 and zoom 1.5
                // scroll to (400 - 100) * 1.5 = 450.
                context.scrollViewTo((int) (bounds.getX() * zoom), (int) ((bounds.getY() - offset / 2.0f) * zoom));
            }
        }

    }

    private static void setCursorPosition(TextEditor context, long anchorPos, long charPos, boolean allowMove, boolean dragging, boolean editable) {
    	boolean scrollToCaret = false;
    	boolean bEditable = false;
    	PatternFillPanel docPanel = (PatternFillPanel) getParentDocView(context);
    	if(docPanel != null){
    		bEditable = docPanel.isActive();
    	}
        if(editable && docPanel != null && docPanel.isActive() && !context.hasFocus()){
        	context.requestFocusLater();
        }
        int type = getStyleIndex(charPos);
        if(!EditorHelper.isSpecialMarker(charPos)){
			ISolidObject[] deSelObjs = context.getShapeMediator().getSelectedObjectsAndComment(0);
			if(deSelObjs != null && deSelObjs.length > 0)
				context.getShapeMediator().deSelectAll();
        }else{
			DocumentModel doc = context.getDocument();
			ISolidObject selObj = BorderUtil.getObjectAtModel(doc, charPos);
			if(selObj != null){
				long pos = -1;
				ISolidObject group = (ISolidObject)selObj.getParentObject();
				if(group != null && group.getObjectType() == 21){
					pos = doc.resolvePosition(group.getPositionID());
				}else{
					pos = doc.resolvePosition(selObj.getPositionID());
				}
				// A bullet at the object's position on page style 0 or 1 first deselects the
				// object and moves the caret to the paragraph start. Either way, the style comes
				// from the object's position.
				if(pos >= 0){
					boolean current = DocumentViewUtils.isBulletAt(doc, pos);
					int pageType = doc.getStyleKind();
					if(doc != null && current
			    			&& (pageType == 0 || pageType == 1)){
						selObj.setSelected(context.getShapeMediator().getView(), false);
			    		charPos = pos;	//charPos 需要设定为需要选择的对象框从属段首位置
			    	}

					type = getStyleIndex(pos);
				}

				// The editing flag is raised only around select and beginEdit, then lowered again.
				setEditingFlag(true);
				selObj.setSelected(context.getShapeMediator().getView(), true);
				context.getShapeMediator().getView().beginEdit(selObj, bEditable);
				setEditingFlag(false);

			}
		}
        // Scrolling to the caret is wanted when the editor lacks focus or the position has style 1
        // or 2.
        if(editable && docPanel != null &&  docPanel.isActive())
        	scrollToCaret = !context.hasFocus()	//焦点未获取
        			|| type == 1
        			|| type == 2;

		// In edit mode 1 the caret is pushed past every run the cell format marks as superscript.
		// If that walk reaches the end of the run range, the caret falls back to one before the
		// end of the anchor's run, clamped at 0. For example, an anchor run ending at 10 gives 9,
		// and one ending at 0 gives 0.
		if(context.getEditMode() == 1){
			DocumentModel doc = context.getDocument();
				CellFormat section = doc.getCellFormat();

			// move the position past the runs that the cell format marks
			TextRun run = doc.getRunAt(charPos);
			long end = doc.getRunEnd(charPos);
			long pos = 0;
			if(run != null){
				pos = charPos;
				while(section.isSuperscript(run.getKindCode())){
					pos = run.getEndOffset(doc);
					if(pos >= end){
						long prev = doc.getRunAt(anchorPos).getEndOffset(doc) - 1;
						charPos = (prev < 0) ? 0 : prev;
						break;
					}
					run = doc.getRunAt(pos);
				}
				if(pos < end)
					charPos = pos;
			}
		}

    	CaretState state = context.getCaret();
    	// A drag only moves the anchor, and scrolls only if asked. A plain click sets the caret
    	// position.
    	if(dragging){
			state.setAnchor(charPos);
    		if(scrollToCaret){
    			Rectangle caretRect = context.getRectAt(charPos, state.getCaretStyle());
				state.setCaretPos(charPos, state.getCaretStyle());
				state.scrollTo(caretRect.x, caretRect.y);
    		}
    	}
    	else
			state.setCaretPosition(charPos);

    	// All views are refreshed before the caret and this view, and suppression is lifted last.
    	DocumentViewUtils.refreshAllViews(context);
    	context.updateCaret();
    	context.refreshView();
    	context.setSuppressed(false);
    }

    protected static boolean handleSelectionChange(TextEditor context, long oldView, long nStartPos){
        // Two object markers on the same run index need no change of mode.
        if(EditorHelper.isSpecialMarker(oldView) && EditorHelper.isSpecialMarker(nStartPos) && TextEditUtil.getRunIndex(oldView) == TextEditUtil.getRunIndex(nStartPos)){
            return true;
        }
    	DocumentModel doc = context.getDocument();
        long oldStart = DocumentViewUtils.getStartPosition(doc, oldView);		//查询段首位置
        long startStart = DocumentViewUtils.getStartPosition(doc, nStartPos);	//查询段首位置
        int oldStyle = getStyleIndex(oldView);								//查询模式
        // For an object marker, style and paragraph start are taken from the object's own
        // position, not from the marker.
        if(EditorHelper.isSpecialMarker(oldView)){
        	ISolidObject selObj = BorderUtil.getObjectAtModel(doc, oldView);
        	if(selObj != null){
        		long pos = ShapeLayoutUtil.getPositionOf(doc, selObj);
        		oldStyle = getStyleIndex(pos);
	        	oldStart = DocumentViewUtils.getStartPosition(doc, pos);
        	}
        }
        long startStyle = getStyleIndex(nStartPos);
        IShapeMediator mediator = context.getShapeMediator();
        if(mediator != null && !EditorHelper.isSpecialMarker(oldView)){
        	ISolidObject[] objs = mediator.getSelectedObjects();
        	// A selected chart, while the old position is text, supplies the new side's style and
        	// paragraph start.
        	if(objs != null && objs.length > 0 && objs[0].getDataByPointer() instanceof ChartObject){
        		long pos = ShapeLayoutUtil.getPositionOf(doc, objs[0]);
        		startStyle = getStyleIndex(pos);
	        	startStart = DocumentViewUtils.getStartPosition(doc, pos);
        	}
        }
        if(EditorHelper.isSpecialMarker(nStartPos)){
			ISolidObject selObj = BorderUtil.findObjectAtModel(doc, nStartPos, false, 3);
        	if(selObj != null){
        		long pos = ShapeLayoutUtil.getPositionOf(doc, selObj);
        		startStyle = getStyleIndex(pos);
	        	startStart = DocumentViewUtils.getStartPosition(doc, pos);
        	}
        }

        // Entering style 1 or 2 in another paragraph scrolls to the old anchor point, offset by
        // one pixel.
        if((startStyle == 1
				|| startStyle == 2)
				&& oldStart != startStart){
			Rectangle r = new Rectangle();
			CaretState state = context.getCaret();
			Rectangle bounds = LayoutUtils.getScaledBounds(state.getAnchorPoint().x, state.getAnchorPoint().y, r, context, context.getZoomFactor());
			if(bounds != null){
				context.getCaret().scrollTo(bounds.x+1, bounds.y+1);
			}
		}
		if((oldStyle != 1 && oldStyle != 2 && !context.isFieldEditing())
				|| startStyle == 1
				|| startStyle == 2){
			// Entering style 1 or 2 from any other style is refused on page types 47 and 48 unless
			// DocumentActions is enabled. The second argument is true only for style 1.
			if(oldStyle != 1 && oldStyle != 2 && (startStyle == 1 || startStyle == 2)){	//从文本到注释或字段
				int pageType = context.getLayoutState().getCurrent().getIndex();
				if((pageType != 47 && pageType != 48) || DocumentActions.isEnabled()){
					context.beginTransaction();
					if (!context.moveCaretOnly(true, (startStyle == 1))){
					    return false;
					}
					context.endTransaction();
					return true;
				}
				return false;
			}
			return true;
		}
		//从注释或者字段框选择到文本区
		context.beginTransaction();
		// Leaving style 1 or 2 while field editing is on clears field editing inside its own
		// transaction.
		context.setFieldEditing(false);
		context.endTransaction();
        return true;
    }

    public static void setActiveCell(TextEditor context, long pos, boolean caretStyle) {
    	context.getCaret().setCaretPos(pos, caretStyle);
    }

    public static void setActiveCellNoFocus(TextEditor context, long pos) {
    	context.getCaret().setCaretPos(pos, false);
    }

	/**
	 * get the only child of this context component. If there are other
	 * component they will be ignored.
	 **/
	public static TextEditor findChildEditor(TextEditor context) {
		// Returns the first TextEditor child, or null when there is none.
		Component[] children = context.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof TextEditor)
				return (TextEditor) children[i];
		}
		return null;
	}

	public static long getHighWord(long v) {
		// Keeps the upper 32 bits, so 0x0000000500000007 gives 0x0000000500000000.
		return v & 0xffffffff00000000L;
	}

	public static int getFixedValue(TextEditor context, long highValue) {
		return 0x8;
	}

    public static  boolean isInSelectedRange(TextEditor context, long po)
    {
        long[] posArr;
        posArr = context.getRanges();
        if (posArr == null) return false;
        // getRanges holds the pair count in slot 0 and pair i at slots 2i and 2i+1. Both ends
        // count as inside, so for {2, x, 3, 5, 9, 12} the positions 5 and 12 match but 6 does not.
        for (int i = 1; i <= (int)(posArr[0]) ; i++ )
        {
            if (((po >= posArr[2*i]) && (po <= posArr[2*i+1]))) return true;
        }
        return false;
    }

	public static int getViewRowCount(TextEditor context) {
		return context.getRowView().getSize();
	}

	public static int[] getViewRowHeights(TextEditor context) {
		return context.getRowView().getOffsets();
	}

    public static void fillSelectionRanges(TextEditor context, CellRef attrSet)
	{
	    long pos;
	    DocumentModel doc = context.getDocument();
	    pos = context.getSelectionStart();
	    if ( pos != context.getSelectionEnd() )
	    {
	        long[] posArr = context.getRanges();
	        long posS, posE;
	        for ( int i = ( (int)posArr[0] ); i > 0; i--)
	        {
	            posS = posArr[i*2];              // 获得选定区的头部位置
	            posE = posArr[i*2+1];        // 获得选定区的尾部位置


	            if ( posS == posE ) return;    // 选定区为空


                // applyAttributes takes a start and a length, not an end, so a pair 3..8 is
                // applied as start 3, length 5. Pairs are walked from last to first, and an empty
                // pair stops the loop, so earlier pairs are left untouched.
                posE -= posS;
                doc.applyAttributes(posS, posE, attrSet);
	        }
	    }

	    else  // 当前 被选定范围为空
	    {

            TextRun tRun = doc.findRun(pos);
            // With a collapsed selection, only a run exactly one character long, ending at pos +
            // 1, is treated as an object and filled over length 1. Other runs get nothing.
            if(tRun.getEndOffset(doc) == (pos + 1L))	// 对象
			{
				fillObjectRange(context, pos, 1L, attrSet);
			}
	    }
	}

	public void onRefresh(boolean allowRefresh) {
	}

	public static void addCellRange(TextEditor context, long start, long end){
		// The document must be a WpDocument, or the cast throws.
		WpDocument doc = (WpDocument)context.getDocument();
		ChangeEvent2 evt = new ChangeEvent2(doc, start, end, 8, 0);
		context.getEventHub().getDispatcher().post(evt);
	}

	/**在选定区改变时调整选定区 - (left,right) 选定头位置小于尾位置
	 * @param context TextEditor
	 * @param range long[]
	 * @return long[] 修改后的选定区
	 */
	public static long[] adjustSelectionRange(TextEditor context, long[] range, boolean bSel) {
		DocumentModel doc = context.getDocument();
		// Group E modes pull the end back before the paragraph end, so an end of 20 in a paragraph
		// ending at 20 becomes 19.
		if(isGroupE(context.getMode())){
			long end = range[1];
			long pos = DocumentViewUtils.getEndPosition(doc, end);
			if(end >= pos)
				range[1] = pos - 1;	//调整到段尾前一个字符
		}
		// Each step may return a new array, and later steps see the earlier result, so changing
		// the order changes the final range.
		if(doc.hasSubmodel(23)){
			BookmarkManager manager = (BookmarkManager)doc.getSubmodel(23);
			range = manager.adjustSelection(context, range);
		}

		if(doc.hasSubmodel(1)){
			CommentManager manager = (CommentManager)doc.getSubmodel(1);
			range = manager.clampRange(range);
		}
		if(!DocumentViewUtils.isFeatureEnabled(((WpDocument)doc).getEditorSettings())
				&& context.getDocumentContext().getView().getSettings().getKind() == 2){
			range = SelectionGuard.guardRanges(doc, range);
		}
		if(!isGroupC(context.getMode())){
			LinkController con = (LinkController)doc.getSubmodel(4);
			if(con.isSpanning(range[0], range[1])){
				range = con.adjustRange(context,range);
				// A range widened by a link also marks the undo state dirty.
				context.getUndoState().setDirty(true);
			}
		}
		long pos = TextEditUtil.getRunWidth(doc, range[0]) + doc.getWidthAt(range[0]);
		if(pos != range[1]){
			CellFormat section = doc.getCellFormat();
			int type = doc.getRunAtPos(range[1]).getKindCode();	//获得字符类型
			if(section.getSpanObject(type) != null)
				range = ((RunLayoutBuilder)doc.getSubmodel(7)).adjustRange(range);
		}
		if(bSel){
    		FieldManager fMagr = (FieldManager)doc.getSubmodel(5);
            range = fMagr.adjustSelection(context, range);
		}
		int flag = doc.getLayoutFlag();
		if(isGroupF(flag)){
			range = TextFormatUtils.adjustRangeBounds(context, range);
		}
		TextEditKit.normalizeRange(context, range);
		range = BorderResolver.normalizeSelection(context, range);
		range = FormulaNode.normalizeRanges(context, range);
		range = trimSelectionTrailingNewline(context, range);

		CaretState caret = context.getCaret();
		// The caret is deactivated before the final clamp, which reads caret.isActive().
		if(context.getShapeMediator().getSelectedObjects() != null && caret.isActive()){
			caret.setActive(false);
		}

		// ZoomView clamps by rows; other views clamp by page layout.
		if(context instanceof ZoomView){
			return RowLayout.getInstance().adjustRange(context, range);
		}else{
			return PageLayout3.getInstance().clampRange(context, range, caret.isActive());
		}

	}

    public static TextEditor createView(AppContext2 appContext, DocumentModel doc){
    	// New views start in mode 0 and are registered with navigation.
    	TextEditor newView = new Dispatch(doc, 0, appContext);
    	newView.setMode(0);
    	EditorHelper.getNavigationService().register(newView, doc, newView.getEventHub().getDispatcher());
    	return newView;
    }

	/**
	 * Creates an editor for the given data and registers its input listener.
	 * @param worldData DoorData
	 * @param pageLayout int
	 * @return TextEditor
	 */
	public static TextEditor createEditor(DoorData worldData, int pageLayout) {
		return createEditorInstance(worldData, pageLayout, true);
	}
	public static TextEditor createDefaultEditor(DoorData worldData){
		AppContext2 appContext = worldData.getData().getContext();
		TextDocument model = new TextDocument(worldData, 7);
		TextEditor textEditView = new TextEditor(model, 7, appContext);
		EditorListener listener = (EditorListener)ReflectUtil.newInstanceWithArgs
		("g.a4.b.a.z", textEditView, 7);
		textEditView.setInputListener(listener);
		return textEditView;
	}
	/**
	 *
	 * @param worldData DoorData
	 * @param pageLayout int
	 * @param registListener boolean
	 * @return TextEditor
	 */

	public static TextEditor createEditorInstance(DoorData worldData, int pageLayout, boolean registListener) {
		AppContext2 appContext;
		// Sheet data takes its context from the sheet view; other data takes it from the data
		// itself.
		if(worldData.duplicate() instanceof SheetModel2){
			appContext = ((SheetModel2)worldData.duplicate()).getSheetView().getAppContext();
		}else{
			appContext = worldData.getData().getContext();
		}
		DocumentModel m_Model = null;
        // Only single-slot data shares a cached document; other data always gets a fresh model.
        if(worldData.getSlotCount() == 1){
        	m_Model = EditorHelper.getNavigationService().getCachedDocument(worldData);
        }

		if(m_Model == null){
			m_Model = new WpDocument(worldData, pageLayout);
			if(worldData.getSlotCount() == 1)
				EditorHelper.getNavigationService().cacheDocument(m_Model, worldData);
		}

        TextEditor textEditView = new Dispatch(m_Model, pageLayout, appContext);
		// Layouts 10 and 14 get a reflectively created listener and the shape mediator plugin.
		// Only layout 10 registers with navigation, links both models to each other, and adds
		// handlers in slots 16 and 18.
		if(pageLayout == 10 || pageLayout == 14){
			if(registListener){
				EditorListener editListener = (EditorListener)ReflectUtil.newInstanceWithArgs
				("g.z.j.m", textEditView, pageLayout);
				textEditView.setInputListener(editListener);
			}

			if(pageLayout == 10){
				EditorHelper.getNavigationService().register(textEditView, m_Model, textEditView.getEventHub().getDispatcher());
				DocumentModel linkedModel = ShapeUtil.getDocumentOf(m_Model).getLinkedDocument();
				if(linkedModel != null){
					linkedModel.linkTo(m_Model);
					m_Model.linkTo(linkedModel);
				}
				EventHandler sDocHandler = (EventHandler)ReflectUtil.newInstanceWithArgs
				("g.z.j.x", m_Model, 2);
				EventHandler docHandler = (EventHandler)ReflectUtil.newInstanceWithArgs
				("g.z.j.x", m_Model, 3);
				m_Model.addHandler(sDocHandler, (byte)16);
				m_Model.addHandler(docHandler, (byte)18);
			}
			// shape mediator plugin
			m_Model.setPlugin(6, DocumentHelper2.createPlugin(appContext, 6, m_Model));
		}else{
			if(registListener){
				// ListNumbering is reset for layout 12 only when a listener is being registered.
				if(pageLayout == 12){
					ListNumbering.resetState(m_Model);
				}
				if(pageLayout == 11){
					EditorListener editListener = (EditorListener)ReflectUtil.newInstanceWithArgs
					("g.z.j.m", textEditView, pageLayout);
					textEditView.setInputListener(editListener);
				}else
					textEditView.setInputListener(new AnimationListCell(textEditView, pageLayout));
			}

		}

        return textEditView;
	}


	public static TextEditor createSpecialEditor(AppContext2 appContext, DoorData worldData){
		// Mode 11 editors get handler argument 1 in slot 16 plus the shape mediator plugin.
		DocumentModel doc = new WpDocument(worldData, 11);
		EventHandler docHandler = (EventHandler)ReflectUtil.newInstanceWithArgs
		("g.z.j.x", doc, 1);
		doc.addHandler(docHandler, (byte)16);
		TextEditor newView = new Dispatch(doc, 11, appContext);
		// shape mediator plugin
		doc.setPlugin(6, DocumentHelper2.createPlugin(appContext, 6, doc));
		EditorListener listener = (EditorListener)ReflectUtil.newInstanceWithArgs("g.z.j.m", newView, 11);
		newView.setInputListener(listener);
		return newView;
	}

	public static TextEditor createEditorForModel(AppContext2 appContext, DoorData worldData, DocumentModel m_Model){
		EventHandler docHandler = (EventHandler)ReflectUtil.newInstanceWithArgs
		("g.z.j.x", m_Model, 1);
		// Handler argument 1 goes in slot 16 of the given model before the view is built.
		m_Model.addHandler(docHandler, (byte)16);

		TextEditor newView = new Dispatch(m_Model, 11, appContext);
		// shape mediator plugin
		m_Model.setPlugin(6, DocumentHelper2.createPlugin(appContext, 6, m_Model));
		EditorListener listener = (EditorListener)ReflectUtil.newInstanceWithArgs(
				"g.z.j.m", newView, 11);
		newView.setInputListener(listener);

		return newView;
	}

	/**
	 * Creates a new view on the document of the given view.
	 * @param sourceView TextEditor
	 * @return TextEditor
	 */
	public static TextEditor cloneEditor(TextEditor sourceView) {
		// The clone shares the source document, clears its flags, takes its mode from the source
		// layout kind and has auto refresh turned off.
		TextEditor newView = new Dispatch(sourceView.getDocument(),sourceView.getMode(), sourceView.getContext());
		newView.setFlags(0);
		newView.setMode(sourceView.getLayoutState().getKind());
		newView.getLayoutState().reset();
		newView.setAutoRefresh(false);
		EditorHelper.getNavigationService().register(newView, newView.getDocument(), newView.getEventHub().getDispatcher());
		return newView;
	}

	/**
	 * 是否是只读模式
	 * @param context TextEditor
	 * @return boolean
	 */
	public static boolean isReadOnlyMode(TextEditor context) {
		return context.getEditMode() == 2;
	}

	/**
	 * 用于处理键盘事件
	 * @param context TextEditor
	 * @param stroke KeyStroke
	 * @param e KeyEvent
	 * @param modifier int
	 * @param pressed boolean
	 * @return boolean
	 */
	public static boolean handleKeyEvent(TextEditor context, KeyStroke stroke, KeyEvent e, int modifier, boolean pressed) {
		PatternFillPanel pFillPanel = (PatternFillPanel) getParentDocView(context);
		// False lets the caller handle the key when there is no panel or the panel refuses input.
		if(pFillPanel == null){
			return false;
		}
		if(!pFillPanel.acceptsInput())
			return false;
		pFillPanel.handleKey(e, context);
		return true;
	}

	/**
	 * 响应RowHead鼠标事件
	 * @param context TextEditor
	 * @param e MouseEvent
	 * @return boolean
	 */
	public static boolean handleMouseEvent(TextEditor context, MouseEvent e) {
		PatternFillPanel pFillPanel = (PatternFillPanel) getParentDocView(context);
		if(pFillPanel == null){
			return false;
		}
		if(!pFillPanel.acceptsInput())
			return false;
		// The middle button is consumed with no panel action and no cursor change.
		if (SwingUtilities.isMiddleMouseButton(e))
   			return true;
		switch(e.getID()){
			case MouseEvent.MOUSE_RELEASED:
				if (!EBeanUtilities.isPopupTrigger(e))
					pFillPanel.onMousePressed();
				break;
			case MouseEvent.MOUSE_EXITED:
				Point p = SwingUtilities.convertPoint(context, e.getPoint(), pFillPanel);
				// Leaving sideways returns before the cursor is updated.
				if(p.x<0 || p.x >pFillPanel.getWidth())
					return true;
				else{
					if(p.y < 0)
						p.y = 0;
					else
						p.y = pFillPanel.getHeight();
				}
				break;
		}
		// Panel mode 1 shows the column split cursor; any other mode shows the row split cursor.
		if(pFillPanel.getMode() == 1)
			context.setCursor(CursorManager.getColumnSplitCursor());
		else
			context.setCursor(CursorManager.getRowSplitCursor());
		return true;
	}
}
