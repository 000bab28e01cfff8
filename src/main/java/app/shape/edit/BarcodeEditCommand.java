/*
 * Wraps a shape edit that moves between a new set of objects and an original set. It restores
 * pending bounds, selection and an optional bound word-editor selection on each redo or undo. When
 * init is true, the main constructor may bind a ShapeSelectionCommand to a TextEditor found
 * through linked objects, the edit object or the controller. start captures that editor's state
 * before the compound edit begins. redo works with objects and undo works with altObjects. Each
 * one updates pending bounds unless suspended, delegates to CompoundEdit, reselects through
 * ShapeEditor, refreshes pendingState if it is set, and resets the editor bounds.
 */
package app.shape.edit;

import game.commonkit.ShapeObjectUtils;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import sheet.edit.CompoundEdit;
import app.chart.mouse.ChartMediator;
import app.doc.util.TextEditor;
import app.editor.input.TextContent;
import app.clipboard.SelectionEvent;
import app.shape.JalsaLioShape;
import app.shape.history.ShapeSelectionCommand;
import app.doc.link.BorderUtil;
import app.jalsalio.JalsaLioData;

/**
 * 批量修改图形属性命令，记录了原属性和新属性，可以进行重做或撤消以还原或恢复状态
 */
public class BarcodeEditCommand extends CompoundEdit {
	
	/**
	 * 新图形和原图形
	 */
	private ISolidObject[] objects, altObjects;
	
	/**
	 * 操作的图形控制器
	 */
	private IShapeMediator shapeMediator;
	
	/**
	 * 复制模式
	 */
	private boolean copyMode;
	
	/**
	 * 每个命令都绑定文字编辑命令对象
	 */
	private ShapeSelectionCommand wordEditor;
	
	/**
	 * 图形编辑对象
	 */
	private ISolidObject editObject;
	
	/**
	 * 绘图区域文字编辑器
	 */
	private TextEditor wordDocument;
	
	
	/**
	 * 标记重做或撤消前是否跳过图形状态与范围的刷新
	 */
	private boolean suspended;
	
	
	/**
	 * 选择图形时使用的索引
	 */
	private int index;
	/**
	 * When true, setupWordEditor takes the type from the main control's mode instead of the view's
	 * app type.
	 */
	private boolean useLegacyType;
	
	public BarcodeEditCommand(IShapeMediator control, ISolidObject[] objects, ISolidObject[] altObjects)
	{
		this(control, objects, altObjects, false);
	}
	
	public BarcodeEditCommand(IShapeMediator control, ISolidObject[] objects, ISolidObject[] altObjects, boolean moves)
	{
		this(control, objects, altObjects, moves, -1);
	}
	
	/**
	 * 使用指定的原属性和新属性对象创建图形属性修改命令
	 * @param control 关联的图形控制器
	 * @param objects 新图形
	 * @param altObjects 原图形
	 * @param moves 是否为移动或复制
	 * @param index 图形索引
	 */
	public BarcodeEditCommand(IShapeMediator control, ISolidObject[] objects, ISolidObject[] altObjects, boolean moves, int index)
	{
		this(control, objects, altObjects, moves, index, false, true);
	}
	
	/**
     * 使用指定的原属性和新属性对象创建图形属性修改命令
     * @param control 关联的图形控制器
     * @param objects 新图形
     * @param altObjects 原图形
     * @param moves 是否为移动或复制
     * @param index 图形索引
     * @param useLegacyType 是否按主控模式判断应用类型
     */
    public BarcodeEditCommand(IShapeMediator control, ISolidObject[] objects, ISolidObject[] altObjects, boolean moves, int index, boolean useLegacyType)
    {
        this(control, objects, altObjects, moves, index, useLegacyType, true);
    }
	
	public BarcodeEditCommand(IShapeMediator control, ISolidObject[] objects, ISolidObject[] altObjects, boolean moves, int index, boolean useLegacyType, boolean init)
	{
		this.objects = objects;
		this.altObjects = altObjects;
		this.useLegacyType = useLegacyType;
		// If both arrays are the same, or either one is null, both are passed through
		// ShapeObjectUtils.copyObjects.
		if(objects == altObjects || objects == null || altObjects == null)
		{
			this.objects = ShapeObjectUtils.copyObjects(this.objects);
			this.altObjects = ShapeObjectUtils.copyObjects(this.altObjects);
		}
		copyMode = moves;
		shapeMediator = control;
		// shapeMediator and useLegacyType are assigned before this point because setupWordEditor
		// reads both of them.
		if(init)
		{
			setupWordEditor(control.getMainControl());
		}
		// control must not be null, and neither may its main control, because both are
		// dereferenced whether or not init is set.
		IShapeMediator current = control.getMainControl().getActiveMediator();
		// editObject is looked up only when a different, non-chart mediator is active. A null
		// current passes this test and is rejected by the next check.
		if(!(current instanceof ChartMediator) && current != control)
		{
			if(current != null && current.getView() != null && current.getView().isEditing())
			{
				editObject = current.getView().getEditObject();
			}
			else if(objects != null && objects.length > 0 && objects[0].isEditing())
			{
				editObject = objects[0];
			}
		}
		// Passed to ShapeEditor.doSelectObjects on redo. The shorter constructors give -1.
		this.index = index;
	}
	
	/**
	 * 使用指定的原属性和新属性以及需要刷新的图形对象创建一个批量图形属性修改命令
	 * @param control 关联的图形控制器
	 * @param objects 已改变属性的新图形数据集合
	 * @param altObjects 原图形数据集合
	 * @param sam 重做或撤消后需要刷新的图形
	 */
	public BarcodeEditCommand(IShapeMediator control, ISolidObject[] objects, ISolidObject[] altObjects, JalsaLioShape sam) {
		// This constructor skips array copying, word editor setup and the editObject lookup. Its
		// JalsaLioShape is refreshed after every successful redo and undo.
		shapeMediator = control;
		this.objects = objects;
		this.altObjects = altObjects;
		pendingState = sam;
	}
	
	/**
	 * 准备与文字编辑器的交互操作
	 * @param comp
	 */
	private void setupWordEditor(AppContext2 comp)
	{
		// Nothing is bound while AppContext2.disabled is set or the mediator has no view. In that
		// case wordEditor stays null and start skips capturing.
		ShapeView view = shapeMediator.getView();
        if(!AppContext2.disabled)
        {
            if(view != null)
            {
                int type = useLegacyType ? comp.getMode() : view.getAppType();
                boolean sm = view.isEditing() && view.getEditObject() != null && view.getEditObject().isJalsaLio();
                ISolidObject current = shapeMediator == null ? null : shapeMediator.getCurrentCanvas();
                boolean can = false;
                // can is only ever true for type 1. Any other type later leaves the bound editor
                // non-selectable.
                if(current != null && type == 1)
                    can = current.isJalsaLioCan();
                // A word editor is bound only for type 1 or while the view edits a JalsaLio
                // object.
                if(type == 1 || sm)
                {
                    TextEditor flow = null;
                    int len;
                    // Lookup order: the first linked object whose link target holds JalsaLioData
                    // (its layer is created if needed), then the edit object's layer when type is
                    // not 1, then the controller's word.
                    if(objects != null && (len = objects.length) > 0)
                    {
                        // The do-while is a plain index loop. It stops at the first linked object
                        // whose target holds JalsaLioData, or after the last object.
                        int i = 0;
                        do
                        {
                            if(i >= len)
                                break;
                            // The mediator must be a ShapeController here, and also an
                            // app.barcode.ShapeEditor when an object is linked, or the casts fail.
                            if(objects[i].getLinkRow() != -1 && BorderUtil.isLinkedTo(objects[i], ((ShapeController)shapeMediator).getWord()))
                            {
                                ISolidObject target = BorderUtil.findLinkTarget(((app.barcode.ShapeEditor)shapeMediator).getDocument(), BorderUtil.getLinkIndex(((app.barcode.ShapeEditor)shapeMediator).getDocument(), objects[i]), true);
                                if(target != null)
                                {
                                    SolidContentInterface si = target.getDataByPointer();
                                    if(si instanceof JalsaLioData)
                                    {
                                        flow = ((JalsaLioData)si).resolveEditor(true);
                                        break;
                                    }
                                }
                            }
                            i++;
                        } while(true);
                    }
                    if(flow == null && type != 1)
                    {
                        ISolidObject obj = view.getEditObject();
                        if(obj != null)
                        {
                            SolidContentInterface si = obj.getDataByPointer();
                            // The edit object's data must be a TextContent. Any other type fails
                            // the cast.
                            flow = ((TextContent)si).getLayer();
                        }
                    }
                    if(flow == null)
                        flow = ((ShapeController)shapeMediator).getWord();
                    if(flow != null)
                    {
                        wordDocument = flow;
                        // Registers an OwnedTask for this command as the listener and starts the
                        // selection command before it is stored for redo and undo.
                        wordEditor = ShapeSelectionCommand.obtain(flow);
                        wordEditor.setListener(new OwnedTask(this));
                        wordEditor.start();
                        if(!can)
                            wordEditor.setSelectable(false);
                    }
                }
            }
        }
	}
	
	/**
	 * 绑定调用者给出的文字编辑器：命令开始时捕获它的选择状态，重做或撤消时恢复
	 * @param flow 图形文字所在的编辑器，为null时不绑定
	 */
	protected void bindWordEditor(TextEditor flow)
	{
		// Unlike setupWordEditor, this never calls setSelectable, and it does not check the app
		// type.
		if(flow != null && !AppContext2.disabled)
		{
			wordDocument = flow;
			wordEditor = ShapeSelectionCommand.obtain(flow);
			wordEditor.setListener(new OwnedTask(this));
			wordEditor.start();
		}
	}
	
	/**
	 * 命令开始前，让文字编辑命令捕获当前的文字编辑器
	 */
	@Override
	public void start() {
		// 如果命令尚未开始
		if(!isActive())
		{
			// 如果文字编辑器已创建且视图存在
			if(wordEditor != null && shapeMediator.getView() != null)
			{
				// For app type 1 the view's component itself must be a TextEditor. Other types
				// capture the editor found during setup.
				int type = shapeMediator.getView().getAppType();
				TextEditor document = type == 1 ? (TextEditor)shapeMediator.getView().getComponent() : wordDocument;
				wordEditor.capture(document);
			}
		}
		// 命令开始
		super.start();
	}
	
	/**
	 * 返回默认获取选中图形索引
	 * @return
	 */
	private int getDefaultIndex()
	{
		// Used as the default selection index for both redo and undo.
		return -1;
	}
	
	/**
	 * 重做修改属性命令，绘制并通知图形控制器更新
	 */
	@Override
	public boolean redo() {
		// 如果不是挂起状态并且有新图形
		if(!suspended && objects != null && shapeMediator.getView() != null)
		{
			// 记录新图形呈现状态
			int len = objects.length;
			// Each object's state is saved, forced to 1 while SelectionEvent computes pending
			// bounds, and then put back. This way the update sees every object in state 1 without
			// changing its lasting state.
			byte[] flags = new byte[len];
			for(int i = 0; i < len; i++)
			{
				flags[i] = objects[i].getState();
				objects[i].setState((byte) 1);
			}
			SelectionEvent.updatePendingBounds(objects, shapeMediator.getView());
			for(int i = 0; i < len; i++)
			{
				objects[i].setState(flags[i]);
			}
		}
		// 如果命令重做失败，则返回错误
		if(!super.redo()) return false;
		// Only redo passes index. undo calls restoreSelection without it.
		ShapeEditor.doSelectObjects(shapeMediator, objects, editObject, copyMode, getDefaultIndex(), wordEditor, index);
		if(pendingState != null)
		{
			FrameRenderer.refresh(pendingState);
		}
		
		// The view is checked again because selection or refresh may run when there is no view.
		if(shapeMediator.getView() != null) shapeMediator.getView().resetEditorBounds();
		return true;
	}

	/**
	 * 撤消修改属性命令，绘制并通知图形控制器更新
	 */
	@Override
	public boolean undo() {
		// Mirrors redo, but uses the original objects, so the bounds are computed for the state
		// being restored.
		if(!suspended && altObjects != null && shapeMediator.getView() != null)
		{
			int len = altObjects.length;
			byte[] flags = new byte[len];
			for(int i = 0; i < len; i++)
			{
				flags[i] = altObjects[i].getState();
				altObjects[i].setState((byte) 1);
			}
			SelectionEvent.updatePendingBounds(altObjects, shapeMediator.getView());
			for(int i = 0; i < len; i++)
			{
				altObjects[i].setState(flags[i]);
			}
		}
		if(!super.undo()) return false;
		// Restores the original objects, the edit object and the word-editor selection captured by
		// start.
		ShapeEditor.restoreSelection(shapeMediator, altObjects, editObject, copyMode, getDefaultIndex(), wordEditor);
		if(pendingState != null)
		{
			FrameRenderer.refresh(pendingState);
		}
		
		if(shapeMediator.getView() != null) shapeMediator.getView().resetEditorBounds();
		return true;
	}
	
	/**
	 * 是否暂停命令绘制行为
	 * @param flag
	 */
	public void setSuspended(boolean flag)
	{
		// Suspending skips only the pending-bounds step. Delegation, selection, refresh and the
		// editor-bounds reset still run.
		suspended = flag;
	}
	/**
	 * Null for every constructor except the one taking a JalsaLioShape.
	 */
	JalsaLioShape pendingState;
	
	

	/**
	 * 设置原图形属性集合
	 * @param objects
	 */
	public void setAltObjects(ISolidObject[] objects) {
		// Replaces the original set as given. Unlike the main constructor, it does no copy or
		// same-array check.
		this.altObjects = objects;
	}
	
	/**
	 * 返回批量修改的图形数据对象
	 * @return 图形数据对象
	 */
	public ISolidObject[] getObjects()
	{
		return objects;
	}
	
	/**
	 * Returns the same array as getObjects.
	 */
	public ISolidObject[] getShapes()
	{
		return objects;
	}
	
	/**
	 * 释放命令实例，这里主要是针对图形对象的引用等
	 */
	@Override
	public void dispose() {
		// Clears only the two object arrays. The mediator, the editors and pendingState keep their
		// references.
		objects = null;
		altObjects = null;
	}
}
