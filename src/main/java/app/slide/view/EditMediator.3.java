package app.slide.view;

import emo.ebeans.EDialog;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.page.taskpane.CustomAnimationPane;
import emo.page.taskpane.SlideAnimationPanel;
import emo.page.taskpane.SlideEffectPanel;
import emo.doors.AttrTable;
import emo.system.ActionManager;
import emo.system.AppContext2;
import emo.system.MessageBox;
import game.commonkit.CellAttributes3;
import app.chart.style.ChartElement;
import app.command2.AnimationEdit;
import app.command2.ObjectTypeAction;
import app.command2.SelectionCommand2;
import app.assistant.ItemAssistant;
import app.imagecache.DocumentModel;
import app.listformat.ListFormatUtil;
import app.media.MediaInserter;
import app.media.MediaObject2;
import app.clipboard.SelectionEvent;
import app.shape.draw.SelectionUtil;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeSnapshot;
import app.shape.edit.ShapeToolbarState;
import app.doc.util.TextEditor;
import app.macro.support.focus.ControlFocusUtil;
import app.sheet.edit5.EditorHelper;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.slide.layout.SheetModel;
import animation.effect.AnimationEffect;
import app.view.layout.event.DropEvent;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Shape controller for a slide document. It keeps actions 20, 21, 37 and 38 and the task panes in
 * step with the selection, reorders objects with undo, and places inserted media and OLE objects
 * on the slide. As a listener it reacts only to "GetImage" events from media objects.
 */
public final class EditMediator extends ShapeController
implements PropertyChangeListener {

	private DocumentModel document;

	private EDialog dialog;

	// 是否第一次询问是否添加动画
	private boolean firstInsert;

	// mediaStopped 为 true 时媒体对象插入在此位置
	private float pointX, pointY;

	/**
	 * While set, media inserts do not show the animation question. Video then acts as if the
	 * answer were 0; audio adds a scheme effect only when the media object is animated.
	 */
	private boolean inSync;

	/**
	 * When true, inserted media keeps its own size at pointX, pointY and is neither centred nor
	 * shrunk to the slide.
	 */
	private boolean mediaStopped;

	/**
	 * Multi-selection variant. With null objects, draw type 2 disables 20, 21 and 37 and enables
	 * 38 only when the item assistant has a selected index. Types other than 1 and 2 follow the
	 * font of the current text editor. Type 1 leaves every state as it is.
	 */
	public void updateTaskPaneState(ISolidObject[] objects, boolean refreshTaskPane) {
		SlideEditorPanel editor = document.getEditor();
		super.synchronizeState(objects);
		RibbonController.updateRibbonState(document, objects);
		ActionManager manager = editor.getContext().getActionManager();

		if (objects == null) {

			EditorHelper.updateMenuState(-1, editor.getContext());
			if(editor != null){
				int drawType = editor.getDrawType();
				if(drawType == 2){
					manager.setEnabled(20, false);
					manager.setEnabled(21, false);
					manager.setEnabled(37, false);
					ItemAssistant itemAssistant = document.getItemAssistant();
					if(itemAssistant != null){
						itemAssistant.refresh();
						manager.setEnabled(38, itemAssistant.getSelectedIndex() >= 0);
					}else{
						manager.setEnabled(38, false);
					}
				}else if(drawType != 1){
					//判断当前是否有文本编辑器，有则按其字体状态设置按钮
					boolean flag = false;
					TextEditor editer2 = SelectionUtil.getCurrentTextEditor(application);
					if(editer2 != null)flag = editer2.getFont() != null;
					manager.setEnabled(20, flag);
					manager.setEnabled(21, flag);
					manager.setEnabled(37, false);
					manager.setEnabled(38, false);
				}
			}
		}

		else {
			int type = 0;
			int count = objects.length;
			for (int k = 1; k < count; k++) {
				if (type != 0) {
					type = -1;
				}
			}
			if (!editor.isLocked()) {
				// 刷新任务窗格
				EditorHelper.updateMenuByObjects( objects, editor.getContext() );
				// True when the first object is in text editing; the JalsaLio and hidden-object
				// checks are then skipped.
				boolean disposed = objects.length > 0 && objects[0].isEditing();
				if ((view != null && !view.isEditing()) || disposed) {

					boolean hasFont = true;
					if (objects.length > 0 && objects[0].isEditing()) {
						// 检测编辑中的文本控件是否含有字体对象
						TextEditor editer1 = SelectionUtil.getTextEditor(application, this, objects[0]);
						hasFont = editer1 != null && editer1.getFont() != null;
						// Object type 3 counts as having a font even when its editor reports none.
						if (objects[0].getObjectType() == 3) hasFont = true;
					}
					boolean canCopy = true;
					boolean autoAlignByTextMenu = false;

					if (objects.length > 0 && !disposed) {
						int max = objects.length;
						// Any JalsaLio object outside a canvas blocks 20 and 21, unless
						// objects[0].isJalsaLioCan() is true.
						if (!objects[0].isJalsaLioCan()) {
							for (int i = 0; i < max; i++) {
								if (objects[i].isJalsaLio() && !objects[i].isCanvasObject()) {
									canCopy = false;
									break;
								}
							}
						}
						for (int i = 0; i < max; i++) {
							// A hidden object without the draw-select flag disables only 20; 21
							// still follows hasFont and canCopy.
							if (objects[i].getHide() == 1 && !objects[i].getDrawSelectFlag()) {
								autoAlignByTextMenu = true;
								break;
							}
						}
					}
					manager.setEnabled(20, hasFont && canCopy && !autoAlignByTextMenu);
					manager.setEnabled(21, hasFont && canCopy);
					manager.setEnabled(38, hasFont);
				}
			}
		}

		// Pane 516 is refreshed only when it is not in object edit; pane 515 is always refreshed.
		if (refreshTaskPane) {
			// 516：自定义动画任务窗格
			ITaskPanel pane = application.taskPanes.getTaskPanel(516);
			if (pane instanceof CustomAnimationPane && !((CustomAnimationPane) pane).isObjectEdit) {
				pane.hasBeenAdded();
			}
			application.taskPanes.refreshTaskPanel(515, 4, null);
		}
	}

	@Override
	public void synchronizeState(ISolidObject object) {
		updateTaskPaneForObject(object, true);
	}

	/**
	 * Single-object variant. A selection moves draw type 0 to 2 and 6 to 5. With nothing selected,
	 * type 2 behaves as in the multi-selection path, types other than 0 and 1 disable all four
	 * actions, and types 0 and 1 leave them unchanged.
	 */
	public void updateTaskPaneForObject(ISolidObject object, boolean refreshTaskPane) {
		// A null object stays null, so the base class and the ribbon take the "nothing selected"
		// path.
		ISolidObject[] objects = (object != null ? new ISolidObject[] { object } : null);
		super.synchronizeState(objects);
		ActionManager manager = application.getActionManager();
		RibbonController.updateRibbonState(document, objects);

		SlideEditorPanel editor = document.getEditor();
		AppContext2 context = editor.getContext();

		// -1 without an editor, so none of the draw-type branches below match.
		int type = (editor != null ? editor.getDrawType() : -1);
		if (object != null) {
			if (editor != null) {
				if (type == 0) {
					editor.setDrawType(2);
				}else if (type == 6) {
					editor.setDrawType(5);
				}
			}

			// 刷新任务窗格
			EditorHelper.updateMenuByObjects(new ISolidObject[]{ object }, document.getEditor().getContext());

			if ((view != null && !view.isEditing())
					|| (objects.length > 0 && objects[0].isEditing())) {
				boolean hasFont = true;
				if (objects.length > 0 && objects[0].isEditing()) {
					TextEditor editer1 = SelectionUtil.getTextEditor(context, this, objects[0]);
					hasFont = editer1 != null && editer1.getFont() != null;
				}
				manager.setEnabled(20, hasFont);
				manager.setEnabled(21, hasFont);
				manager.setEnabled(38, hasFont);
			}
		}
		else {

			// 刷新任务窗格
			EditorHelper.updateMenuState(-1, document.getEditor().getContext());

			if (editor != null) {
				if (type == 2) {
					manager.setEnabled(20, false);
					manager.setEnabled(21, false);
					manager.setEnabled(37, false);
					ItemAssistant itemAssistant = document.getItemAssistant();
					if(itemAssistant != null){
						itemAssistant.refresh();
						manager.setEnabled(38, itemAssistant.getSelectedIndex() >= 0);
					}else{
						manager.setEnabled(38, false);
					}
				}else if (type != 1 && type != 0) {
					manager.setEnabled(20, false);
					manager.setEnabled(21, false);
					manager.setEnabled(37, false);
					manager.setEnabled(38, false);
				}
			}
		}

		// Refreshes panes 516 (unless in object edit), 515 and 517, each only when it has the
		// expected panel type.
		if (refreshTaskPane) {
			ITaskPanel pane = context.taskPanes.getTaskPanel(516);
			if (pane instanceof CustomAnimationPane && !((CustomAnimationPane) pane).isObjectEdit) {
				pane.hasBeenAdded();
			}

			ITaskPanel pane1 = context.taskPanes.getTaskPanel(515);
			if(pane1 instanceof SlideAnimationPanel){
				pane1.hasBeenAdded();
			}
			ITaskPanel pane2 = context.taskPanes.getTaskPanel(517);
			if(pane2 instanceof SlideEffectPanel){
				((SlideEffectPanel)pane2).hasBeenAdded();
			}
		}
	}

	/**
	 * Does nothing when there is no selection. With the table toolbar enabled and the view still
	 * editing, points the toolbar at the first selected object and opens ribbon tab 4. Otherwise
	 * it uses the array overload of synchronizeState, not the single-object override in this
	 * class.
	 */
	@Override
	public void disposeTableEditor() {
		super.stopTableEdit();
		ISolidObject[] objects = getSelectedObjects();
		if (objects == null) return;
		if (!AppContext2.disableTableToolbar && view.isEditing()) {

			toolbarInfo.setSelectedObject(objects);
			int index = ShapeToolbarState.getToolbarIndex(application, objects[0]);
			document.getEditor().getContext().getToolbar().setSelectedObject(new int[] { index }, toolbarInfo);
			document.getEditor().getContext().getRibbon().selectTab(4);
		}
		else{
			synchronizeState(objects);

		}
	}

	@Override
	public Rectangle getViewPortSize() {
		if (view == null) return null;
		// The view must be a SlideView2 here; null means there is no view.
		return ((SlideView2)view).getVisibleRect();
	}

	/**
	 * 改变对象的层次
	 * @param position 1：下移一层 2：上移一层 3：置于底层 4：置于顶层
	 * @param objects 要改变层次的对象，为 null 时取选中的对象
	 */
	@Override
	public void changePosition(int position, ISolidObject[] objects) {
		// Null means the selection returned by getSelectedObjects(2, 0).
		if (objects == null) objects = getSelectedObjects(2, 0);
		// When the count equals the number of the model's current objects, returns with no reorder
		// and no undo point.
		if(model.getCurrentObjects().length == objects.length)return;
		String text = "";
		if (position == 3) text = "\u7f6e\u4e8e\u5e95\u5c42";
		else if (position == 2) text = "\u4e0a\u79fb\u4e00\u5c42";
		else if (position == 1) text = "\u4e0b\u79fb\u4e00\u5c42";
		else if (position == 4) text = "\u7f6e\u4e8e\u9876\u5c42";
		// A true result means BarcodeUtils handled the move, and nothing more happens here.
		if(!BarcodeUtils.handleChangePosition(this, objects, position, text))
		{
			ControlFocusUtil.notifyPositionChange(application, position);
			boolean isPictureClip=false;
			IShapeMediator mediator = application.getShapeMediator();
			if(mediator!=null){
				ShapeView shapeview=mediator.getView();
				if(shapeview!=null){
					// Picture clip mode is turned off for the reorder and switched back on after
					// the undo edit is fired.
					isPictureClip=shapeview.isPictureClip();
					if(isPictureClip)shapeview.setPictureClip(false);
				}
			}
			SheetModel sheetModel = document.getSheetModel();
			// Indexes are read before and after changeObjectOrder so the undo command can restore
			// and redo the order.
			int[] oldIndexs = sheetModel.getObjectIndexes();
			sheetModel.changeObjectOrder(objects, position);
			int[] newIndexs = sheetModel.getObjectIndexes();
			SelectionCommand2 selectedObjCommand = new SelectionCommand2(sheetModel, objects,  oldIndexs, newIndexs);
			fireUndoableEditUpdate(selectedObjCommand, text);
			if(isPictureClip)view.setPictureClip(true);
			DropEvent event = new DropEvent(sheetModel, 203, objects);
			document.fireDropEvent(event);
		}
	}

	/**
	 * For a media object without a solid object, attributes are applied and it is inserted as
	 * video (content type 6) or audio (type 5); other content types get attributes but are not
	 * inserted. For an existing object, its data is swapped for the media and the object is
	 * selected. Both paths end by setting click action type 4 and the move action.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		String prop = evt.getPropertyName();
		if (prop.equals("GetImage"))
		{
			MediaObject2 mediaObject = (MediaObject2)evt.getSource();
			mediaObject.loadImage();

			Object renderer = null;

			ISolidObject obj;
			CompoundEdit edit = null;

			AnimationItemList aeaList = this.document.getSheetModel().getAnimationList();
			if(mediaObject.getSolidObject() == null)
			{
				// 新插入的媒体对象
				obj = getSolidObject(mediaObject);
				AttrTable shareAttLib = obj.getShareAttLib();
				obj.setLineOtherLib(CellAttributes3.applyAttributes(shareAttLib, obj.getFillAttRow(), obj.getLineOtherLib(), false));
				if (obj.getObjectType() == 5) obj.setFillAttLib(CellAttributes3.applyAttributes(shareAttLib, obj.getFillAttRow(), obj.getFillAttLib(), false));
				else
				{
					if (mediaObject.hasShadow())
					{
						obj.setFillAttLib(CellAttributes3.applyMediaAttributes(shareAttLib, obj.getFillAttRow(), obj.getFillAttLib(), true));
						obj.setShadowAttLib(ListFormatUtil.setShadowOffset(shareAttLib, obj.getShadowAttRow(), obj.getShadowAttLib(), 13, -2, -2));
					}
					else
					{
						obj.setFillAttLib(CellAttributes3.applyAttributes(shareAttLib, obj.getFillAttRow(), obj.getFillAttLib(), false));
					}
				}

				if (mediaObject.getContentType() == 6)
					insertVideo(obj, null);
				else if (mediaObject.getContentType() == 5)
					insertAudio(obj, null);
			}
			else
			{
				obj = (ISolidObject)mediaObject.getSolidObject();
				// Kept so ObjectTypeAction can undo the change of data.
				int oldDataPointer = obj.getDataPointer();
				obj.setDataByPointer(mediaObject); // 设置为影片 或 音乐

				select(obj, true, false);
				if (mediaObject.loaded)
				{
					edit = new CompoundEdit();
					// The snapshot is taken before the attributes change, so undo restores them.
					edit.addEdit(new ShapeSnapshot(this, new ISolidObject[]{obj}, 10, true));
					AttrTable shareAttLib = obj.getShareAttLib();
					obj.setLineOtherLib(CellAttributes3.applyAttributes(shareAttLib, obj.getFillAttRow(), obj.getLineOtherLib(), false));
					if (mediaObject.hasShadow())
					{
						obj.setFillAttLib(CellAttributes3.applyMediaAttributes(shareAttLib, obj.getFillAttRow(), obj.getFillAttLib(), true));
						obj.setShadowAttLib(ListFormatUtil.setShadowOffset(shareAttLib, obj.getShadowAttRow(), obj.getShadowAttLib(), 13, -2, -2));
					}
					else
					{
						obj.setFillAttLib(CellAttributes3.applyAttributes(shareAttLib, obj.getFillAttRow(), obj.getFillAttLib(), false));
					}
					// An answer of 0 adds a trigger-2 effect to the current scheme, with before
					// and after states for undo.
					if(MessageBox.show("q50367") == 0)
					{
						AnimationScheme selectedScheme  = aeaList.getCurrentScheme();
						AnimationEdit aea = new AnimationEdit(aeaList, document, 1);
						aea.setBefore(selectedScheme.getEffects(), selectedScheme.getOrder());
						// 刚插入的对象加入动画方案
						AnimationEffect effect = new AnimationEffect(document.getSheetModel().getEffectContext());
						effect.setTrigger(2);
						effect.setInfo(4, 0);
						effect.setObjectId(obj.getObjectID());
						selectedScheme.addEffect(obj.getObjectID(), effect);
						aea.setAfter(
								selectedScheme.getEffects(),
								selectedScheme.getOrder()
						);
						edit.addEdit(aea);
					}
					// 对象加入时间线
					AnimationEffect effect = new AnimationEffect(document.getSheetModel().getEffectContext());
					effect.setTrigger(0);
					effect.setInfo(4, 1);
					effect.setObjectId(obj.getObjectID());
					effect.setTargetId(obj.getObjectID());
					edit.addEdit(aeaList.addTimelineEffect(obj.getObjectID(), effect));
					// An undo point is fired here only for object type 6.
					if(obj!=null && obj.getObjectType() == 6){
						ObjectTypeAction fromOldTypeAction = new ObjectTypeAction(obj, 6, oldDataPointer);
						if(edit!=null){
							edit.addEdit(fromOldTypeAction);
							edit.end();
							model.fireUndoableEditUpdate(edit, "\u63d2\u5165\u5f71\u7247");
						}else{
							model.fireUndoableEditUpdate(fromOldTypeAction, "\u63d2\u5165\u5f71\u7247");
						}
					}
				}
				else MessageBox.show("c10387");
				DropEvent event = new DropEvent(document.getSheetModel(), 200, obj);
				document.fireDropEvent(event);
				// 刷新任务窗格
				synchronizeState(obj);
			}

			ChartElement ae = new ChartElement(obj.getCellObjectSheet(), 0);
			ChartElement ae2 = new ChartElement(obj.getCellObjectSheet(), 1);
			ae.setActionType(4);
			ae.setActionName("\u64ad\u653e");
			obj.setActionClickByPointer(ae);
			obj.setActionMoveByPointer(ae2);

		}
	}

	/**
	 * 插入声音
	 * @param obj 声音对象
	 * @param operPrompt 操作提示，为插入背景音乐时放在页面左下角
	 */
	private void insertAudio(ISolidObject obj, String operPrompt) {
		// Only this exact prompt marks background music: the object is placed at the bottom left,
		// is not selected, and its effect goes first. propertyChange passes null, so it never
		// takes this path.
		boolean isEqual = "\u63d2\u5165\u80cc\u666f\u97f3\u4e50".equals(operPrompt);
		if (isEqual && obj.getDataByPointer() != null && obj.getDataByPointer() instanceof MediaObject2) {
			((MediaObject2) obj.getDataByPointer()).setBackgroundMusic(true);
		}
		// Read before the prompt branch; inSync is cleared only inside that branch.
		boolean b = !inSync;
		double width = 32.0;
		double height = 32.0;
		if (mediaStopped) {
			obj.setStartEnd(pointX, pointY, (float) (pointX + width), (float) (pointY + height));
		} else {
			Dimension size = document.getSlideSize();
			// Example: slide height 540 gives x 32, y 476, size 32 by 32.
			if(isEqual){
				double x = width;
				double y = size.height - height * 2.0;
				obj.setStartEnd((float) x, (float) y, (float) (x + width), (float) (y + height));
			}else{
				// A 32 by 32 icon on a 720 by 540 slide lands at 344, 254. The fit branches run
				// only when the slide is smaller than the icon.
				double x = (size.width - width) / 2.0;	//横坐标
				// 等比例缩放
				double wh = width / height;
				if (x <= 0.0) {
					x = 40.0;
					width = size.width - 80;
					height = width / wh;
				}

				double y = (size.height - height) / 2.0;		//纵坐标
				if (y <= 0.0) {
					y = 30.0;
					height = size.height - 60;
					width = height * wh;
				}

				obj.setStartEnd((float) x, (float) y, (float) (x + width), (float) (y + height));
			}
		}

		// (1)写入文档
		ActionList actionList = document.addObject(obj);
		// (2)选取对象
		if(!isEqual)
		select(obj, true, false);

		CompoundEdit edit = null;
		MediaObject2 mo = (MediaObject2)obj.getDataByPointer();

		// Media of kind 3 gets no effect, so the undo point covers only the add.
		boolean isVisualMedia = MediaInserter.getMediaKind(mo.getPath()) == 3;
		if(!isVisualMedia)
		{
			int index = -1;
			AnimationEffect effect = new AnimationEffect(document.getSheetModel().getEffectContext());
			effect.setInfo(4, 0);
			effect.setObjectId(obj.getObjectID());
			AnimationItemList aeaList = document.getSheetModel().getAnimationList();
			if(b)
			{
				int okToAddVisible;
				if (!inSync && !isEqual)
				{
					// Only the first prompt is shown with dialog as its owner.
					if (firstInsert)
					{
						firstInsert = false;
						okToAddVisible = MessageBox.show(dialog, "q50388");
					}
					else
					{
						okToAddVisible = MessageBox.show("q50388");
					}
				}
				else
				{
					okToAddVisible = 0;
				}
				if(okToAddVisible == 0)
				{
					AnimationScheme selectedScheme = aeaList.getCurrentScheme();
					AnimationEdit aea = new AnimationEdit(aeaList, document, 1);
					aea.setBefore(selectedScheme.getEffects(), selectedScheme.getOrder());
					if(isEqual){
						effect.setStartMode(2);
						effect.setStopAfter(999);
						((MediaObject2)obj.getDataByPointer()).setContinuous(true);
					}
					effect.setTrigger(2);
					// Background music goes to index 0 so it comes before existing effects; other
					// audio is appended.
					index = (isEqual ? 0 : aeaList.getEffectCount());
					selectedScheme.insertEffect(obj.getObjectID(), effect, index);
					aea.setAfter(selectedScheme.getEffects(), selectedScheme.getOrder());
					if (edit == null)
					{
						edit = new CompoundEdit();
						edit.addEdit(actionList);
					}
					edit.addEdit(aea);
				}
				else//用户选择了"不加动画"
				{
					// 只加入时间线
					effect.setTrigger(0);
					effect.setTargetId(obj.getObjectID());
					if (edit == null)
					{
						edit = new CompoundEdit();
						edit.addEdit(actionList);
					}
					edit.addEdit(aeaList.addTimelineEffect(obj.getObjectID(), effect));
				}
				inSync = false;
			}
			else if (((MediaObject2) obj.getDataByPointer()).animated)
			{
				AnimationScheme selectedScheme = aeaList.getCurrentScheme();
				AnimationEdit aea = new AnimationEdit(aeaList, document, 1);
				aea.setBefore(selectedScheme.getEffects(), selectedScheme.getOrder());
				effect.setTrigger(2);
				selectedScheme.addEffect(obj.getObjectID(),effect);
				aea.setAfter(selectedScheme.getEffects(),selectedScheme.getOrder());
				if (edit == null)
				{
					edit = new CompoundEdit();
					edit.addEdit(actionList);
				}
				edit.addEdit(aea);
			}
			else
			{
				// Not animated: timeline entry only, no scheme effect.
				effect.setTrigger(0);
				effect.setTargetId(obj.getObjectID());
				if (edit == null)
				{
					edit = new CompoundEdit();
					edit.addEdit(actionList);
				}
				edit.addEdit(aeaList.addTimelineEffect(obj.getObjectID(), effect));
			}
		}
		// (4)生成撤消点
		String irdPrompt = (operPrompt != null ? operPrompt : "\u63d2\u5165\u58f0\u97f3");
		// Null only for media of kind 3.
		if(edit != null){
			edit.end();
			document.fireUndoableEditUpdate(edit, irdPrompt);
		}
		else{
			document.fireUndoableEditUpdate(actionList, irdPrompt);
		}

		DropEvent event = new DropEvent(document.getSheetModel(), 200, obj);
		document.fireDropEvent(event);
		synchronizeState(obj);
	}
	/**
	 * 插入影片
	 * @param obj 影片对象
	 * @param operPrompt 操作提示
	 */
	private void insertVideo(ISolidObject obj, String operPrompt) {
		MediaObject2 mediaObject = (MediaObject2) obj.getDataByPointer();
		boolean isVisualMedia = MediaInserter.getMediaKind(mediaObject.getPath()) == 3;
		// When false, no effect is added and the undo point covers only the add.
		boolean isFirst = mediaObject.animated;
		double width = mediaObject.getMediaWidth();
		double height = mediaObject.getMediaHeight();
		if (mediaStopped) {
			obj.setStartEnd(pointX, pointY, (float) (pointX + width), (float) (pointY + height));
		} else {
			Dimension size = document.getSlideSize();
			double x = (size.width - width) / 2.0;	//横坐标
			// 等比例缩放
			double wh = width / height;
			// Example: 1024 by 768 media on a 720 by 540 slide gives x 40 and width 640, so height
			// becomes 480 and y (540 - 480) / 2 = 30. The width is fitted first; the height check
			// can shrink it again.
			if (x <= 0.0) {
				x = 40.0;
				width = size.width - 80;
				height = width / wh;
			}

			double y = (size.height - height) / 2.0;		//纵坐标
			if (y <= 0.0) {
				y = 30.0;
				height = size.height - 60;
				width = height * wh;
			}

			obj.setStartEnd((float) x, (float) y, (float) (x + width), (float) (y + height));
		}

		// (1)写入文档
		ActionList actionList = document.addObject(obj);
		// (2)选取对象
		CompoundEdit compositeAction = null;
		select(obj, true, false);

		// The object stays on the slide with an undo point for the add only. No drop event is sent
		// and no state refresh is done.
		if (MediaObject2.isUnavailable()) {
			String prompt = (operPrompt != null ? operPrompt : "\u63d2\u5165\u5f71\u7247");
			document.fireUndoableEditUpdate(actionList, prompt);
			MessageBox.show("c10387");
			return;
		}
		int index = -1;
		if (isFirst) {
			int question;
			if (!inSync)
			{
				// Media of kind 3 is asked a different question.
				if (isVisualMedia) question = MessageBox.show("q51413");
				else question = MessageBox.show("q50367");
			}
			else question = 0;
			AnimationItemList aeaList = document.getSheetModel().getAnimationList();
			if (question == 0) {
				AnimationScheme selectedScheme = aeaList.getCurrentScheme();
				AnimationEdit aea = new AnimationEdit(aeaList, document, 1);
				aea.setBefore(selectedScheme.getEffects(), selectedScheme.getOrder());
				// 刚插入的对象加入动画方案
				AnimationEffect effect = new AnimationEffect(document.getSheetModel().getEffectContext());
				effect.setTrigger(2);
				effect.setInfo(4, 0);
				effect.setObjectId(obj.getObjectID());
				selectedScheme.addEffect(obj.getObjectID(),effect);

				aea.setAfter(selectedScheme.getEffects(),
						selectedScheme.getOrder());
				if (compositeAction == null) {
					compositeAction = new CompoundEdit();
					compositeAction.addEdit(actionList);
				}
				compositeAction.addEdit(aea);
			}
			// 添加到时间线
			if (compositeAction == null) {
				compositeAction = new CompoundEdit();
				compositeAction.addEdit(actionList);
			}
			AnimationEffect effect = new AnimationEffect(document.getSheetModel().getEffectContext());
			effect.setTrigger(0);
			effect.setInfo(4, 1);
			effect.setObjectId(obj.getObjectID());
			effect.setTargetId(obj.getObjectID());
			compositeAction.addEdit(aeaList.addTimelineEffect(obj.getObjectID(), effect));
			inSync = false;
		}

		if (compositeAction != null) {
			compositeAction.end();
			document.fireUndoableEditUpdate(compositeAction, "\u63d2\u5165\u5f71\u7247");
		}
		else document.fireUndoableEditUpdate(actionList, "\u63d2\u5165\u5f71\u7247");
		DropEvent event = new DropEvent(document.getSheetModel(), 200, obj);
		document.fireDropEvent(event);
		synchronizeState(obj);
	}

	/**
	 * 重写显示自定义的OLE对象
	 * @param operPrompt 操作提示
	 */
	@Override
	public void displayOLE(ISolidObject solidObject, String operPrompt) {
		// Default undo label when none is given.
		if (operPrompt == null) {
			operPrompt = "\u63d2\u5165\u5bf9\u8c61";
		}

		// 把对象添加到画布并置为选择状态
		document.setEditingObject(null);
		// Clearing the editing object and the selection first leaves only the new object selected.
		deSelectAll();
		solidObject.setSelected(view, true);

		// 显示对象
		double w = solidObject.getWidth(),
		h = solidObject.getHeight();
		// Shadows the field with the model of this controller.
		DocumentModel document = (DocumentModel)getModel();
		Dimension size = getPageSize();

		// Same fitting as for media, but the rescaled side is truncated to int. Example: 1000 by
		// 300 on a 720-wide page gives width 640, height (int)192.
		double x = (size.width - w) / 2.0;		//横坐标
		double wh = w / h;				//获取显示对象的比例。
		// 等比例缩放
		boolean defineInt = x <= 0;
		x = defineInt ? 40 : x;
		w = defineInt ? size.width - 80 : w;
		h = defineInt ? (int)(w / wh) : h;

		double y = (size.height - h) / 2.0;		//纵坐标
		defineInt = y <= 0;
		y = defineInt ? 30 : y;
		h = defineInt ? size.height - 60 : h;
		w = defineInt ? (int)(h * wh) : w;

		solidObject.setStartEnd((float)x, (float)y, (float)(w+x), (float)(h+y));

		ActionList actionList = addObjects(new ISolidObject[]{solidObject});
		// 生成撤消点
		fireUndoableEditUpdate(actionList, operPrompt);

		SlideEditorPanel presentEditor = document.getEditor();
		if(presentEditor != null){
			int type = presentEditor.getDrawType();
			// Draw types 0, 1 and 3 become 2, type 6 becomes 5, and others stay unchanged.
			if( type != 1 && type != 3 && type != 0){
				if (type == 6) {
					presentEditor.setDrawType(5);
				}
			}
			else {
				presentEditor.setDrawType(2);
			}
		}

		// A selection event is sent only when there is a view.
		if (view != null) getModel().fireStateChangeEvent(SelectionEvent.create(view, null, false));
		// 刷新任务窗格
		synchronizeState(new ISolidObject[]{solidObject});
	}
}
