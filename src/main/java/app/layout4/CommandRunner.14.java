package app.layout4;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import emo.system.link.ClipItem;

import app.doc.util.TextEditor;
import app.attrs.AttributeSet2;
import app.attrs.CaretStateImpl;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.editor.input.ClipSession;
import app.doc.model.CaretState;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.rich.text.shape.JalsaLioData;
import app.shape.edit.ShapeController;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;

import java.awt.Color;

/**
 * Applies text edits to JalsaLio node documents. Each editing method forces the mediator into
 * editing mode and turns on the cell format cache, then puts both back afterwards.
 */
public class CommandRunner implements ShapeInteractionListener, ShapeHandler, Runnable {

    public static boolean enabled = true;

    private IShapeMediator mediator;

    private String newline = String.valueOf('\n');

    private ISolidObject solidObject;

    private boolean processing;

	/** 封装（修改，插入）效果以支持（粘帖，比较）的方法 */
	protected void pasteClipItem(int model, ISolidObject iso, ClipItem item, int offset, int index, int method) {
		SolidContentInterface data = iso.getDataByPointer();
		if(!(data instanceof JalsaLioData)) return;
		JalsaLioData smartData = (JalsaLioData)data;
		TextEditor editor = smartData.getEditor();
		DocumentModel dm = editor.getDocument();
		long start = smartData.getStartOffset(),end = smartData.getEndOffset(),mark = end -1;
		boolean sys = (method & 0x1) != 0;
		boolean fmt = (method & 0x2) != 0;
		boolean def = (method & 0x4) != 0;
		boolean append = (method & 0x8) != 0;
		boolean undo = (method & 0x10) != 0;
		AttributeSet2 attr = new AttributeSet2();
		CellFormat cellFormat = dm.getCellFormat();
		int direction = LayoutRules.getNodeDirection(model, offset);
		// The old editing flag and cache state are kept here and restored in the finally block, so
		// the early return for an empty undo paste restores them too.
		boolean isEditing = ((ShapeController)mediator).isEditing5();
		((ShapeController)mediator).setEditing(true);
		boolean cache = cellFormat.isCacheEnabled();
		cellFormat.setCacheEnabled(true);
		String text = "";
		try{
			TextRun run = dm.getRunAt(start), lastRun = dm.getRunAt(mark);
			int li = cellFormat.getIndenting(lastRun);
			int tb = cellFormat.getTableIndex(run);
			byte td = cellFormat.getTableType(run);
			int level = cellFormat.getMergeLevel(run);
			boolean emptyCell = false;
			// Reads as li == 0, or li == 1 only for model 84; emptyCell is set only when the node
			// holds a single character and index is -1.
			if(li == 0 || li == 1 && model == 84){//添加节点;
				if(start == mark && index == -1)emptyCell = true;
			}
			cellFormat.setColor(attr, cellFormat.getColor(run));
			if(fmt){
				cellFormat.setIndenting(attr, li < 0 ? -1 : cellFormat.getIndenting(run));
				cellFormat.setListIndex(attr, cellFormat.getListIndex(run));
			}
			if(fmt && (method & 0x20) != 0)
				cellFormat.setListStyle(attr, cellFormat.getListStyle(run));
			if(def){//删除
				dm.remove(start, end -start);
				mark = start;
			}else if(!undo && !append && end -start >= 1){//覆盖
				AttributeSet2 tmp = new AttributeSet2(dm.getLeafAt(mark).getAttributeData(), dm);
				dm.insertString(mark , newline, tmp);
				mark++;
			}
			if(item != null)
				text = item.toString();
			if(undo && text.length() < 1){
				editor.getCaret().moveTo(mark);
				return;
			}
			// Tracking mark across the paste lets end2 become the pasted length: mark 10 tracked
			// to 25 gives end2 = 15. The token is untracked as soon as it is read.
			int token = dm.getPositionTracker().track(mark, true);
			ClipSession.Paster.paste(editor, item, new long[]{mark,mark}, true);
			// An index of -2 with direction not above it leaves the table attributes in attr
			// unset.
			if(index == -1 || direction != -1 && index < direction){//文本
				//重置粘贴的属性
				cellFormat.setTableIndex(attr, tb);
				cellFormat.setTableType(attr, td);
			}else if(index != -2){//非文本
				//重置粘贴的属性
				cellFormat.setTableIndex(attr, -1);
				cellFormat.setTableType(attr, (byte)-1);
			}
			long end2 = dm.getPositionTracker().getPosition(token);
			dm.getPositionTracker().untrack(token);
			end2 -= mark;
			if(index >= 0){//设置层级
				if(li >= 0)cellFormat.setIndenting(attr, index);
				if(index >= direction && direction != -1){//设置表格属性
					cellFormat.setTableIndex(attr, cachedTableIndex(dm));
					cellFormat.setTableType(attr, (byte)0);
				}else{//清空表格属性
					cellFormat.setTableIndex(attr, -1);
					cellFormat.setTableType(attr, (byte)-1);
				}
			}
			//重排段落属性
			CellCursor cursor = dm.getCursor(mark);
			CellCursor cursor4 = cursor;
			TextRun run4 = cursor.getRun();
			long span = run4.getEnd(dm), length = dm.getContentLength(start), end4 = start + length;
			int indent = cellFormat.getIndenting(run4);
			if(indent == -1 && run4.getStart(dm) == start){//防粘帖后首个为表格单元;
				AttributeSet2 attr2 = new AttributeSet2();
				cellFormat.setIndenting(attr2, li);
				dm.setAttributes(run4.getStart(dm),1, attr2);
			}
			// Walks forward from the run after mark until the first run with indenting >= 0 or an
			// offset past end4. span ends at that run's start, or else at the end of the last run
			// seen. cursor4 keeps the last non-null cursor so it can be released below.
			while(true){//smartArt子级文本存在;
				cursor = cursor == null ? cursor : cursor.next();
				cursor4 = cursor== null ? cursor4 : cursor;
				if(cursor == null)break;
				if(cursor!= null){
					TextRun run5 = cursor.getRun();
					long span5 = cursor.getOffset();
					if(run5 == null || span5 >= end4)break;
					int cellIndenting = cellFormat.getIndenting(run5);
					if(cellIndenting >= 0){
						indent = cellIndenting;
						span = run5.getStart(dm);
						break;
					}
					span = run5.getEnd(dm);
				}
			}
			CellCursor cursor5 = dm.getCursor(mark);
			// Only runs ending at or before span get attr. Runs that had indenting -1 are set back
			// to -1 so table cell runs keep that marker.
			while(cursor5 != null){//smartArt子级属性重值;
				run4 = cursor5.getRun();
				if(run4.getEnd(dm) > span)break; 
				int indent5 = cellFormat.getIndenting(run4);
				dm.setAttributes(run4.getStart(dm),1, attr);
				if(indent5 == -1){
					AttributeSet2 attr3 = new AttributeSet2();
					cellFormat.setIndenting(attr3, indent5);
					dm.setAttributes(run4.getStart(dm),1, attr3);
				}
				cursor5 = cursor5.next();
			}
			// Continues from where the first walk stopped. Following runs with indenting equal to
			// li are set to -1, which turns them into table cell runs.
			if(emptyCell){//断载为单元表格, 合并单元;
				long end5_ =span;
				while(true){
					if(cursor == null)break; 
					if(cursor != null){
						run4 = cursor.getRun();
						long span5 = cursor.getOffset();
						if(run4 == null || span5 >= end4)break;
						int indent5 = cellFormat.getIndenting(run4);
						if(indent5 != li){
							span = run4.getStart(dm);
							break;
						}
						span = run4.getEnd(dm) ;
					}
					cursor = cursor.next();
					cursor4 = cursor == null ? cursor4 : cursor;
				}
				if(end5_ != span ){
					//重置粘贴的属性 - 表格
					AttributeSet2 attr3 = new AttributeSet2();
					cellFormat.setIndenting(attr3, -1);
					dm.setAttributes(end5_,span - end5_, attr3);
				}
			}
			CellCursor.release(cursor4);
			//重排段落尾行属性 
			long end6 = 1;
			if(end6 >= 1){//防段尾问题; 
				char ch = dm.charAt(end4 - end6 - 1);
				if(ch != '\n' && ch != '\r' || length == 1)end6--;
			}
			dm.remove(end4 - end6, end6);
			//单个节点选中内容重值;
			if(index != -1 && index < indent && span < end4 - end6){
				updateCellLevels(dm, span, end4 - end6, indent, direction);
			}
			//端行
			editor.getCaret().moveTo(end4 - end6 -1);
			//命令处理;
			if(sys){//修改
				// Models 19 and 27 keep the merge level of the pasted text; all others reset it to
				// 0.
				if(model !=19 && model!=27){//插入非开头开始粘帖属性;
				AttributeSet2 attr2 = new AttributeSet2();
				cellFormat.setMergeLevel(attr2, 0);
				dm.setAttributes(mark,end2,attr2);
				}
			}else {//其它;
				TextRun run2 = dm.getRunAt(start);
				long start3 = run2.getStart(dm), end3 = run2.getEnd(dm);
				int indent2 = cellFormat.getMergeLevel(run2);
				// A first run longer than one character with a positive merge level is reset to 0.
				// On undo, a single line break run gets back the merge level read before the
				// paste.
				if(end3 - start3 > 1 && indent2 > 0){//激活合并;
					AttributeSet2 attr2 = new AttributeSet2();
					cellFormat.setMergeLevel(attr2, 0);
					dm.setAttributes(start, 1,attr2);
				}else if(undo && end3 == start3+1 && indent2 <=0 &&level > 0){//还原合并;
					char ch = dm.charAt(start3);
					if(ch == '\n' || ch == '\r'){
						AttributeSet2 attr2 = new AttributeSet2();
						cellFormat.setMergeLevel(attr2, level);
						dm.setAttributes(start, 1, attr2);
					}
				}
			}
			if(undo)
				editor.getCaret().moveTo(mark);
		}finally{
			//重值缓存现场;
			cellFormat.setCacheEnabled(cache);
			((ShapeController)mediator).setEditing(isEditing);
			//反射UI更新
			if(def)
				LayoutRules.markChangeText(iso);
			else if(text != null && text.length() > 0)
				iso.setJalsaLioChangeText(true);
		}
	}

	/** 替换内容 */
	protected void replaceText(int model, ISolidObject iso, String text, boolean clearAll, int offset, int index) {
		SolidContentInterface data = iso.getDataByPointer();
		if(!(data instanceof JalsaLioData)) return;
		JalsaLioData smartData = (JalsaLioData)data;
		TextEditor editor = smartData.getEditor();
		DocumentModel dm = editor.getDocument();
		long start = smartData.getStartOffset();
		long end = smartData.getEndOffset();
		// Clearing happens only when the node holds more than one character, and end is read again
		// because the removal moves it.
		if(clearAll && (end - start) > 1){
			dm.remove(start, end -start);
			end = smartData.getEndOffset();
		}
		// Without clearing, the text goes in before the node's final character.
		long mark = clearAll ? start :end - 1;
		AttributeSet2 attr = new AttributeSet2();
		CellFormat cellFormat = dm.getCellFormat();
		boolean isEditing = ((ShapeController)mediator).isEditing5();
		((ShapeController)mediator).setEditing(true);
		boolean cache = cellFormat.isCacheEnabled();
		cellFormat.setCacheEnabled(true);
		try{
			TextRun run2 = dm.getRunAt(start);
			int tb = cellFormat.getTableIndex(run2);
			byte td = cellFormat.getTableType(run2);
			cellFormat.setColor(attr, cellFormat.getColor(run2));
			if(text != null && text.length()>0)
				dm.insertString(mark ,text, new AttributeSet2(dm.getLeafAt(mark).getAttributeData(), dm));
			int direction = LayoutRules.getNodeDirection(model, offset);
			if(index == -1 || direction != -1 && index < direction){//文本
				//重置粘贴的属性
				cellFormat.setTableIndex(attr, tb);
				cellFormat.setTableType(attr, td);
			}else{//非文本
				//重置粘贴的属性
				cellFormat.setTableIndex(attr, -1);
				cellFormat.setTableType(attr, (byte)-1);
			}
			CellCursor cursor = dm.getCursor(mark);
			TextRun run4 = cursor.getRun();
			long span = run4.getEnd(dm);
			CellCursor.release(cursor);
			dm.setAttributes(mark , span - mark, attr);
			long end2 = dm.getContentLength(start) - 1;
			editor.getCaret().moveTo(start + end2);
			TextRun run3 = dm.getRunAt(start);
			long start3 = run3.getStart(dm), end5 = run3.getEnd(dm);
			int indent2 = cellFormat.getMergeLevel(run3);
			boolean append = false;
			if(index == -1 && text == "")append = true;
			// Reads as a run of length >= 1 with a nonzero merge level, or a run of exactly one
			// character with merge level 0.
			if((end5 - start3) >= 1 && indent2 != 0 || indent2 == 0 && end5 - start3 == 1){//激活合并;
				AttributeSet2 attr2 = new AttributeSet2();
				cellFormat.setMergeLevel(attr2, append ? 1 : 0);
				dm.setAttributes(start ,1, attr2);
			}
		}finally{
			cellFormat.setCacheEnabled(cache);
			((ShapeController)mediator).setEditing(isEditing);
		}
		iso.setJalsaLioChangeText(true);
	}

	/** 单个选中内容指定层级 */
	protected void applyRangeStyle(int model, ISolidObject iso, int offset, int index, int method) {
		SolidContentInterface data = iso.getDataByPointer();
		if(!(data instanceof JalsaLioData)) return;
		JalsaLioData smartData = (JalsaLioData)data;
		TextEditor editor = smartData.getEditor();
		DocumentModel dm = editor.getDocument();
		long start = smartData.getStartOffset(),end = smartData.getEndOffset(),start2 = start,end2 = end;
		CellFormat cellFormat = dm.getCellFormat();
		// Method 0 works on the selection, widened to the whole paragraph when the selection is
		// empty. Method 2 runs from the node start to the first later run with indenting >= 0.
		// Other values keep the whole node.
		if(method == 0){
			start2 = editor.getSelectionStart();
			end = editor.getSelectionEnd();
			TextRun run = dm.getRunAt(start2);
			start = run.getStart(dm);
			if(start2 == end){//没有选中r区域，选整段
				end = run.getEnd(dm);
			}
		}else if(method == 2){
			CellCursor cursor = dm.getCursor(start);
			CellCursor cursor2 = cursor;
			TextRun run = cursor.getRun();
			end = run.getEnd(dm);
			while(true){
				cursor = cursor == null ? cursor : cursor.next();
				cursor2 = cursor== null ? cursor2 : cursor;
				if(cursor == null)break;
				if(cursor!= null){
					run = cursor.getRun();
					long span5 = cursor.getOffset();
					if(run == null || span5 >= end2)break;
					int cellIndenting = cellFormat.getIndenting(run);
					if(cellIndenting >= 0){
						end = run.getStart(dm);
						break;
					}
					end = run.getEnd(dm);
				}
			}
			CellCursor.release(cursor2);
		}
		int direction = LayoutRules.getNodeDirection(model, offset);
		AttributeSet2 attr = new AttributeSet2();
		TextRun run = dm.getRunAt(start);
		int indent =  cellFormat.getIndenting(run);
		cellFormat.setIndenting(attr, index);
		if(direction == -1 || index < direction){//文本
			//重置粘贴的属性
			cellFormat.setTableIndex(attr, -1);
			cellFormat.setTableType(attr, (byte)-1);
		}else{//非文本
			//重置粘贴的属性
			cellFormat.setTableIndex(attr, cachedTableIndex(dm));
			cellFormat.setTableType(attr, (byte)0);
		}
		dm.setAttributes(start , run.getLength(dm), attr);
		//重值;
		if(index < indent && end < end2)
			updateCellLevels(dm, end, end2, indent, direction);
		iso.setJalsaLioChangeText(true);
	}

    public static void updateRange(AppContext2 p, TextEditor editor, JalsaLioShape draftObj, ISolidObject element, long startFlow, long endFlow) {
    	CommandRunner.getInstance(p).applyFillColor(draftObj, editor, startFlow, endFlow, element);
	}

	private void applyFillColor(JalsaLioShape draftObj, TextEditor editor, long startFlow, long endFlow, ISolidObject element) {
		// A startFlow of -1 skips all text changes and only dispatches command 12.
		if(startFlow == -1){
			dispatchCommand(12, true);
			return;
		}
		DocumentModel dm2 = editor.getDocument();
		boolean append = false;
		char ch2 = ' ';
		if(endFlow > startFlow)ch2 = dm2.charAt(endFlow - 1);
		// A trailing line break is removed before colouring, and the caret is put back at the new
		// end afterwards.
		if(ch2 == '\n' || ch2 == '\r'){//移除行
			dm2.remove(endFlow - 1, 1);
			endFlow -= 1;
			append = true;
		}
		JalsaLioLayoutHelper layout = new JalsaLioLayoutHelper(draftObj);
		int smartType = draftObj.getJalsaLio_Type();
		int[] infor = layout.getNodeInfo(element);
		if(infor != null){
			Color color = layout.getNodeColor(element, infor[0], infor[1] , infor[2]);
			AttributeSet2 attr = new AttributeSet2();
			CellFormat cellFormat = dm2.getCellFormat();
			cellFormat.setColor(attr, color);
			TextRun run2 = dm2.getRunAt(endFlow);
			int index = cellFormat.getListIndex(run2);
			if(cellFormat.hasListIndex(run2)){
				cellFormat.setListIndex(attr, index);
			}
			cellFormat.setMergeLevel(attr, 0);
			dm2.setAttributes(startFlow,endFlow - startFlow, attr);
			if(append)editor.getCaret().moveTo(endFlow);
			int maxIndenting = LayoutRules.getNodeSlotCount(smartType, false);
			int infor1 = infor[1] - 1;
			if(infor1 <= maxIndenting)
				adjustIndent(element, smartType, infor[0], startFlow, endFlow, infor1, false);
		}
		dispatchCommand(12, true);
	}


	/**
	 * Sets the level of the first run of start..end. If the run at end has a higher level than
	 * tempIndent, later lower runs are raised to it. Otherwise the rest of the range loses its
	 * indenting and table attributes.
	 */
	private void adjustIndent(ISolidObject iso, int smartType, int dir, long start, long end, int tempIndent, boolean undo) {
		JalsaLioData smartData2 = (JalsaLioData)iso.getDataByPointer();
		DocumentModel dm = smartData2.getEditor().getDocument();
		CellFormat cellFormat = dm.getCellFormat();
		int indent = cellFormat.getIndenting(dm.getRunAt(end));
		int tableIndex = LayoutRules.getNodeDirection(smartType, dir);
		AttributeSet2 attr = new AttributeSet2();
		// When the first run's indenting is negative, attr stays empty, so the setAttributes call
		// below sets nothing.
		if(cellFormat.getIndenting(dm.getRunAt(start)) >= 0)
			setIndentAttributes(dm, attr, indent < 0 ? tempIndent : indent, tableIndex, cellFormat);
		TextRun run2 = dm.getRunAt(start);
		dm.setAttributes(start , 1, attr);
		long start2 = run2.getEnd(dm);
		if(start2 < end ){//边界问题
			if(indent > tempIndent){
				CellCursor cursor = dm.getCursor(start2);
				CellCursor cursor2 = cursor;
				while(cursor != null){
					boolean end4 = cursor == null;
					if(end4 == false){
						TextRun run3 = cursor.getRun();
						if(run3 == null || cursor.getOffset() >= end)break;
						if(cellFormat.getIndenting(run3) < indent){
							AttributeSet2 attr4 = new AttributeSet2();
							setIndentAttributes(dm, attr4, indent, tableIndex, cellFormat);
							dm.setAttributes(start2 , 1, attr4);
						}
						start2 = run3.getEnd(dm);
					}
					cursor = cursor== null ? cursor2 : cursor.next();
					cursor2 = cursor== null ? cursor2 : cursor;
					if(end4){
						TextRun run3 = dm.getRunAt(start2);
						if(run3 != null && cellFormat.getIndenting(run3) < indent){
							AttributeSet2 attr4 = new AttributeSet2();
							setIndentAttributes(dm, attr4, indent, tableIndex, cellFormat);
							dm.setAttributes(start2 , 1, attr4);
						}
						break;
					}
				}
				CellCursor.release(cursor2);
				return;
			}else{//调整触角状态,归零;
				AttributeSet2 attr2 = new AttributeSet2();
				cellFormat.setIndenting(attr2, -1);
				cellFormat.setTableIndex(attr2, -1);
				cellFormat.setTableType(attr2, (byte)-1);
				boolean match = false;
				if(iso != null && iso.isJalsaLio()){	//处理子级状态;
					ShapeObject parent = (ShapeObject)iso.getParentObject();
					int type =parent.getJalsaLio_Type();
					// For these parent JalsaLio types the clearing reaches one character further,
					// including the character at end.
					if(type == 27|| type ==19 ||type ==1 ||type ==32 ||type ==66 ||type ==29)match = true;
				}
				if(match)
					dm.setAttributes(start2 , end - start2 + 1, attr2);
				else dm.setAttributes(start2 , end - start2, attr2);
			}
		}
		return;
	}

	private void setIndentAttributes(DocumentModel dm, AttributeSet2 attr2, int indent, int tableIndex, CellFormat cellFormat) {
		cellFormat.setIndenting(attr2, indent);
		// A run counts as a table cell only when tableIndex is set and indent is at or above it.
		if(tableIndex == -1 || indent < tableIndex){//正常文本单元
			//重置表格单元属性
			cellFormat.setTableIndex(attr2,-1);
			cellFormat.setTableType(attr2,(byte)-1);
		}else{//表格文本单元
			//填充表格单元属性
			cellFormat.setTableIndex(attr2, cachedTableIndex(dm));
			cellFormat.setTableType(attr2,(byte)0);
		}
	}

	public void refreshJalsaLio(IShapeMediator mediator, JalsaLioShape draftObj, ISolidObject element) {
		int smartType = draftObj.getJalsaLio_Type();
		SolidContentInterface data = element.getDataByPointer();
		if(!(data instanceof JalsaLioData)) return;
		JalsaLioData smartData2 = (JalsaLioData)data;
		TextEditor editor = smartData2.getEditor();
		DocumentModel dm2 = editor.getDocument();
		
		CaretState cs = editor.getCaretState();
		ActionList al = cs.getOpenGroup();
		boolean isIngroup = al == null ? false : true;
		
		// With no open group, the last compound edit is reopened so these attribute changes undo
		// together with the preceding edit.
		if(!isIngroup)
		{
			int ii = cs.getEditCount();
			al = ii == 0 ? null: cs.getEdit(ii -1);		
		}
		
		CompoundEdit ce = al instanceof CompoundEdit ? (CompoundEdit)al : null;
		
		
		if(!isIngroup && ce != null){
			editor.resumeEdit(ce);
			ce.reopen();
		}
		
		
		long start = editor.getSelectionStart();
		CellFormat cellFormat = dm2.getCellFormat();
		TextRun run2 = dm2.getRunAt(start);
		int index2 = LayoutRules.findNodeIndex(draftObj, element);
		int tempIndent = cellFormat.getIndenting(run2);
		int maxLevelIndenting = LayoutRules.computeNodeSlotCount(smartType, false, index2, tempIndent);
		if(tempIndent <= maxLevelIndenting){
			AttributeSet2 attr = new AttributeSet2();
			cellFormat.setIndenting(attr, -1);
			if(tempIndent != 0) 
				cellFormat.setLevelMark(attr, true);
			dm2.setAttributes(start, 1, attr);
		}

		LayoutRules.applyNodeTypes(draftObj);
		dispatchAdd(draftObj, mediator);
		
		// Only an edit reopened above is closed here; an already open group is left to its owner.
		if(!isIngroup && ce != null)
		{
			ce.close();
			((CaretStateImpl)cs).endEdit();
		}

		mediator.synchronizeState(element);
	}

    }
