/*
 * Records editor state around a text edit in a shape or slide so that undo and redo can put the
 * view back. The constructor captures a starting state: section, slide or layout position, view
 * mode, caret range, selected ids, caret ranges and text block index. end() calls captureState(),
 * which stores the same set for the finishing state in the edit* fields. redo() reapplies the
 * constructor state and undo() reapplies the end() state, each through applySection,
 * refreshSection and restoreState. dispose() drops every held reference.
 */
package app.command2;

import app.doc.util.TextEditor;
import app.editor.input.CaretPainter;
import app.editor.input.TextContent;
import app.shape.draw.TextAutoFitter;
import sheet.edit.CompoundEdit;
import app.sheet.edit5.EditorHelper;
import app.imagecache.DocumentModel;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.slide.view.EditMediator;
import app.slide.view.SlideEditorPanel;
import app.view.layout.DrawObject;
import app.view.text.caret.CaretState;
import app.text.core.edit.SelectionLayer;
import emo.doors.DoorData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;

public final class ShapeEditCommand extends CompoundEdit {

	/** 代表操作的图形对象 */
	private ISolidObject selectedObject;
	
	/** 代表操作的图形对象内部的文档 */
	private TextEditor document;
	
	/** document的选择区域 */
	private long rangeStart, rangeEnd;
	/**
	 * Copy of the selected ids taken at construction; restoreState treats null or a first entry of
	 * 0 as no selection.
	 */
	private long[] selectedIds;
	private boolean flag;
	/**
	 * Caret ranges handed to CaretPainter.selectRanges on redo; when the caller passes null they
	 * are copied from the caret at construction.
	 */
	private long[] pointers;
	/**
	 * Text block index, reapplied on redo only when actionType is 14; -1 when the document had no
	 * text blocks.
	 */
	private int index;
	
	/**
	 * actionType picks the branch in redo and editMode picks the branch in undo; editMode is set
	 * only by captureState, never by the constructor's parameter of the same name.
	 */
	private int actionType, editMode;
	
	/**
	 * View mode zoom for the two states; redo and undo test for 1, and captureState reads the
	 * viewport editor view for 1 or 3.
	 */
	private int pageType, editPageType;
	
	private DocumentModel owner;
	
	/** 开始操作时的幻灯片版式 */
	private SheetModel currentSection, editSection;
	/** 幻灯片版式偏移量 */
	private int currentPos, editPos;
	
	/** 结束操作时的文档、对象 */
	private ISolidObject editObject;
	private TextEditor editDocument;
	/** 编辑状态下的document的状态 */
	private long editStart, editEnd;
	private boolean editFlag;
	private long[] editIds;	
	private long[] editPointers;
	private int editIndex;
	
	/**
	 * 构造函数
	 * @param document  形状中的文档
	 * @param rangeStart  document文档开始位置
	 * @param rangeEnd  document文档结束位置
	 * @param flag  document文档标志
	 * @param ids  document中选中的grobjs
	 * @param pointers  document中的文本块
	 * @param index  document中文本块的位置
	 * @param object  形状
	 */
	public ShapeEditCommand(DocumentModel owner, TextEditor document, 
			long rangeStart, long rangeEnd, boolean flag, long[] ids, long[] pointers, int index, 
			ISolidObject object, int editMode){
		this.selectedObject = object;
		this.document = document;
		this.rangeStart = rangeStart;
		this.rangeEnd = rangeEnd;
		this.flag = flag;
		// Without explicit ids the document's own selection is used; cloning keeps later selection
		// changes out of the recorded state.
		this.selectedIds = ids != null ? ids.clone() : (document.getSelectedIds() != null ? document.getSelectedIds().clone() : null);
		this.pointers = pointers;
		this.index = index;
		
		// Runs only when pointers are absent and a caret exists; otherwise pointers stays as given
		// and index keeps the argument.
		if(pointers == null && document.getCaret() != null){
			this.pointers = ((CaretPainter) document.getCaret()).copyRanges();
			this.index = document.getTextBlocks() != null ? document.getTextBlocks().getCurrentIndex() : -1;
		}
		
		// The constructor argument wins unless it is -1; for example 11 makes redo switch to
		// sorter mode, while -1 takes getEditorType().
		this.actionType = (editMode != -1) ? editMode : document.getEditorType();
		
		this.owner = owner;
		
		if(owner != null){
			this.pageType = owner.getViewport().getModeZoom();
			this.currentSection = owner.getCurrentPage();
		}
		
		// Position is the layout index for layout sections and the sheet index for slides and
		// masters; for any other section currentPos stays 0.
		if (currentSection != null) {
			if (currentSection.isDrawDelegate()) // 保存版式
				this.currentPos = owner.getLayoutIndex();
			else if (currentSection.isPresentation() || currentSection.isMaster()) // 保存幻灯片或母板
				this.currentPos = owner.getSheetIndex(currentSection);
		}
	}

	/**
	 * undo后，重作命令
	 */
	@Override
	public boolean redo() {
		// Nothing is restored if the compound edit refuses the redo.
		if (!super.redo())
			return false;
		
		IShapeMediator cd = owner.getMediator();
		if (cd != null)
			cd.stopAll();
		
		document.resetEditing();
		
		// Section and mode are put back first, so the branches below work on the page that was
		// current at construction.
		applySection(currentSection, currentPos, pageType);
		
		refreshSection(currentSection);
		
		SlideEditorPanel frame = owner.getViewport();
		
		// Type 8 restores only when the page type is 1; type 11 forces sorter mode; any other type
		// reselects the shape and reopens its text for editing.
		if (actionType == 8) {
			if(pageType == 1) {
				frame.showNormalMode();
				restoreState(document, rangeStart, rangeEnd, flag, selectedIds);
				document.getCaret().refreshEditor();
				document.repaint();
			}
		}else if(actionType == 11) {
			frame.showSorterMode();
			restoreState(document, rangeStart, rangeEnd, flag, selectedIds);
		} else if(document != null && selectedObject != null){
			// 重新设定document的对象
			document.resetEditing();
			DrawObject dobject = selectedObject.getParent();
			// The shape is reselected only if it still sits in its parent drawing object, directly
			// or through enclosing groups, and a mediator exists; the caret is restored either
			// way.
			if(dobject != null && isWithinParent(dobject, selectedObject) && cd != null){
				cd.select(selectedObject, true);
				ShapeView sv = cd.getView(document); 
				if(sv != null){
					sv.beginEdit(selectedObject);
					document.getDocument().getEditHandler().fireEvent((byte) 6, ((TextContent)selectedObject.getDataByPointer()).getModel(), false);
				}
			}
			restoreState(document, rangeStart, rangeEnd, flag, selectedIds);
			
			((CaretPainter) document.getCaret()).selectRanges(pointers);

			document.getCaret().refreshEditor();
			
			if(actionType == 14 && document.getTextBlocks() != null){
				document.getTextBlocks().setCurrentIndex(index);
			}
			
			// Has an effect only when the viewport mode zoom is 3 or less.
			applyPosition(currentPos);
		}
		
		return true;
	}

	/**
	 * redo后，撤销命令，显示的是未做修改的外观
	 */
	@Override
	public boolean undo() {
		if (!super.undo())
			return false;
		
		IShapeMediator cd = owner.getMediator();
		if (cd != null)
			cd.stopAll();
		
		// With no finishing document captured, only the superclass undo and the mediator stop take
		// effect.
		if (editDocument == null)
			return true;
		applySection(editSection, editPos, editPageType);
		
		refreshSection(editSection);
		
		if (editMode == 8) {
			if(editPageType == 1){
				owner.getViewport().showNormalMode();
				restoreState(editDocument, editStart, editEnd, editFlag, editIds);
				editDocument.getCaret().refreshEditor();
				editDocument.repaint();
			}
		}else if (editMode == 11) {
			owner.getViewport().showSorterMode();
			restoreState(editDocument, editStart, editEnd, editFlag, editIds);
		}else if(editDocument != null && editObject != null){
			// Unlike redo, the caret and selection here are restored only when the shape is found
			// in its parent and a mediator exists.
			DrawObject dobject = editObject.getParent();
			if(dobject != null && isWithinParent(dobject, editObject) && cd != null){
				ShapeView sv = cd.getView(editDocument);
				cd.select(editObject, true);
				if(sv != null){
					sv.beginEdit(editObject);
					editDocument.getDocument().getEditHandler().fireEvent((byte) 6, ((TextContent)editObject.getDataByPointer()).getModel(), false);
				}
				restoreState(editDocument, editStart, editEnd, editFlag, editIds);
				
				CaretPainter caret = (CaretPainter) editDocument.getCaret();
				caret.selectRanges(editPointers);
				caret.refreshEditor();
				if(editMode == 14  && editDocument.getTextBlocks() != null){
					editDocument.getTextBlocks().setCurrentIndex(editIndex);
				}
				
				applyPosition(editPos);
			}
		}
		return true;
	}
	
	/**
	 * Restores object selection, then the caret. For example, ids null or {0, 7} clear the layer,
	 * while {5, 9} are set as ranges. The caret gets its bias first, then its position at start,
	 * with the mark extended to end.
	 */
	private void restoreState(TextEditor d, long start, long end, boolean flag, long[] ids) {
		SelectionLayer layer = d.getSelectionLayer();
		if(ids != null && ids[0] != 0){
			layer.setRanges(ids);  // 设置grobjs的选择范围
		} else {
			layer.clearSelection();		// 清除grobjs
		}
		
		CaretPainter caret = (CaretPainter) d.getCaret();
		if(caret != null){
			caret.setBack(flag);
			caret.setPosition(start);
			caret.moveMark(end, false);
			
			// 设置插入点
			if(d.getParent() != null && d.getDocument().getEditHandler().getInsertionRef() != null){
				// The insertion point is placed only when the document has a parent and its edit
				// handler reports an insertion reference.
				caret.placeDot(start, flag);
			}
		}
	}
	
	/**
	 * Public and also run from end(); each call overwrites the edit* fields from the current
	 * viewport and caret.
	 */
	public void captureState() {
		// 1. 版式状态
		if(owner != null){
			this.editSection = owner.getCurrentPage();
			
			if (editSection != null) {
				if (editSection.isDrawDelegate()) // 保存版式
					this.editPos = owner.getLayoutIndex();
				else if (editSection.isPresentation() || editSection.isMaster()) // 保存幻灯片或母板
					this.editPos = owner.getSheetIndex(editSection);
			}
			
			this.editPageType = owner.getViewport().getModeZoom();
			
			// 2. 文档状态
			if (owner.getMediator() != null)
				this.editObject = owner.getMediator().getEditObject();
			if (editObject != null){
				SolidContentInterface si = editObject.getDataByPointer();
				if(si != null && si instanceof TextContent){
					editDocument = ((TextContent)si).getEditor();
				}
			}
		}
		
		// For modes 1 and 3 the viewport editor view replaces any document taken from the edited
		// shape; these modes are only recorded when owner was present.
		if(this.editPageType == 1)
			this.editDocument = owner.getViewport().getEditorView();
		if(this.editPageType == 3)
			this.editDocument = owner.getViewport().getEditorView();
		
		if(this.editDocument != null){
			this.editMode = editDocument.getEditorType();
			CaretState cs = editDocument.getCaret();
			if(cs != null){
				this.editStart = cs.getDot();
				this.editEnd = cs.getMark();
				this.editFlag = cs.isBias();
				long[] ids = editDocument.getSelectionLayer().getRanges();
			
				// Same empty test as restoreState: a first entry of 0 is stored as null.
				if(ids != null && ids[0] != 0){
					editIds = new long[ids.length];
					System.arraycopy(ids, 0, editIds, 0, ids.length);
				}else{
					editIds = null;
				}
				// Caret ranges and the text block index are read only when a caret exists, so
				// without one the previous values stay.
				this.editPointers = ((CaretPainter)editDocument.getCaret()).copyRanges();
				this.editIndex = editDocument.getTextBlocks() != null ? editDocument.getTextBlocks().getCurrentIndex() : -1;
			}
		}
	}
	
	/*
	 * 恢复版式（母板/版式）的风格，位置
	 */
	private void applySection(SheetModel section, int pos, int pageType) {
		// Does nothing without an owner or a section; the mode zoom is set before any move.
		if (owner != null && owner instanceof DocumentModel
				&& section != null) {

			owner.getViewport().setModeZoom(pageType);
			
			if (section.isPresentation() || section.isMaster()) {
				// Moves only when the position differs; a recorded 2 with current index 2 leaves
				// the slide alone.
				if (pos != owner.getSlideIndex()) // 调节幻灯片或母板位置
					EditorHelper.applyIndexChange(owner, pos);
			} else if (section.isDrawDelegate()) {
				// For a layout the section itself, not pos, is passed to moveShapeWithUndo.
				if(pos != owner.getLayoutIndex()) {
					// 调节版式位置
					SlideLayout sl = (SlideLayout) section;
					EditorHelper.moveShapeWithUndo(owner, sl);
				}
			}
		}
	}
	
	/* 刷新document */
	private void refreshObject(ISolidObject object){
		// Looks for a view: the owner mediator's view first, otherwise the shape mediator reached
		// through the document's binder controller; without any view the object is left untouched.
		DoorData dd = null;
		EditMediator cd = null;
		ShapeView sv = null;
		if(owner != null){
			if(owner.getMediator() != null){
				cd = owner.getMediator();
				sv = cd.getView();
				dd = owner.getDocument();
			}
		}
		if(dd == null){
			dd = object.getCellObjectSheet();
		}
		if(sv == null && dd != null){
			if(dd.getBinder().getController().getShapeMediator() != null)
				sv = dd.getBinder().getController().getShapeMediator().getView();
		}
		
		if(sv == null)
			return;

		SolidContentInterface itm = object.getDataByPointer();
		if(itm != null  && (itm instanceof TextContent)){
			((TextContent)itm).refreshLayout();
		}
		// Text auto-fit runs only when the owner's mediator was found, not with the fallback view.
		if(cd != null)
			TextAutoFitter.adjustTextSize(object, cd.getView(), 2);
		object.setWantResetContentSize();		
		sv.repaint(new ISolidObject[]{object}, false);
	}
	
	/**
	 * Walks one level: groups and canvas objects refresh their direct children but not themselves,
	 * and deeper nesting is not visited.
	 */
	private void refreshSection(SheetModel section){
		if (section != null) {
			ISolidObject[] slayer = section.getChildren();
			if (slayer != null && slayer.length > 0)
				for (ISolidObject object : slayer) {
					if(object.isGroup() || object.isCanvasObject()){
						for (ISolidObject subObject : object.getDirectChild()) {
							refreshObject(subObject);
						}
					}else{
						refreshObject(object);
					}

				}
		}
	}
	
	/*
	 * 恢复幻灯片的位置
	 */
	private void applyPosition(int pos) {
		// Needs a non-null owner; scrolls only when mode zoom is 3 or less and a slide list
		// exists.
		SlideEditorPanel frame = owner.getViewport();
		if (frame != null && frame.getModeZoom() <= 3
				&& frame.getViewPane() != null && frame.getViewPane().getSlideList() != null) {
			frame.getViewPane().getSlideList().showSlide(pos);
		}
	}
	
	/*
	 * container是否包含shape
	 */
	private boolean isWithinParent(DrawObject container, ISolidObject shape){
		// Climbs from the shape through its parent objects until container holds one. Example:
		// shape in group G, G in container gives indexOf(shape) -1, then recursion with G finds it
		// and returns true; a non-solid or null parent ends with false.
		if(container != null && shape != null){
			int result = container.indexOf(shape);
			if(result != -1)
				return true;
			else{
				// 当前不包含，递归找，直到shape为最上方group
				Object obj = shape.getParentObject();
				if(obj != null && obj instanceof ISolidObject)
					return isWithinParent(container, (ISolidObject)obj);
				else
					return false;
			}
		}else{
			return false;
		}
	}
	
	@Override
	public void end() {
		super.end();
		// Captured after super.end() so the finishing state reflects the completed edit.
		captureState();
	}
	
	@Override
	public void dispose() {
		super.release();

		// Inherited undo references are cleared together with this command's own, so no document,
		// view or shape stays reachable after dispose.
		undoOwner = null;
		undoSource = null;
		
		selectedObject = null;
		document = null;
		selectedIds = null;
		pointers = null;
		editObject = null;
		editDocument = null;
		
		editIds = null;
		editPointers = null;
		owner = null;
		currentSection = null;
		editSection = null;
	}
}
