package app.shape.edit;

import game.commonkit.ColorUtil;
import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.doors.DoorData;
import emo.ebeans.UIConstants;
import emo.eiobeans.EIOTextBox;
import emo.eiobeans.IBean;
import emo.file.ole.OleDisplay;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidContentEvent;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.IToolbarInfo;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import emo.system.DndManager;
import emo.system.MessageBox;
import app.storage.BinaryPicture;
import sheet.edit.CompoundEdit;
import app.filedialog.OpenFileDialog;
import app.shape.menu.FileDialogs;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doc.layout.BorderUtil;
import app.border2.PGTableUtil;
import app.border2.TableHelper;
import app.shape.draw.ShapeUtil;
import app.chart.data.ChartObject;
import app.shape.JalsaLioShape;
import app.shape.GroupShape2;
import app.shape.ShapeObject;
import app.shape.connector.PresetShape;
import app.clipboard.ShapeEditView;
import app.clipboard.SelectionEvent;
import app.clipboard.HitTester;
import app.view.control.ControlEditor;
import app.view.smartart.data.SmartArtData;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;

public class ShapeController implements Runnable, OleDisplay, ActionListener,
IShapeMediator {

	protected AppContext2 application;

	protected ShapeModel model;

	/**当前可编辑状态的视图*/
	protected ShapeView view;
	/**额外绑定的视图列表*/
	protected ArrayList extraViews = new ArrayList();


	protected IToolbarInfo toolbarInfo;


	protected ControlEditor beanData;

	private Component currentBean;

	private boolean dirty;

	/**
	 * 将焦点切换到下一个或上一个物件
	 */
	@Override
	public void focusNext(boolean dir) {
		if (application.busy)
			return;
		ISolidObject[] solidObjects = null;
		if (view.getAppType() == 0) {
			solidObjects = (ISolidObject[]) model.call(6, ColorUtil.valueOf(8));
		}
		else if (view.getAppType() == 1 || view.getAppType() == 2) {
			solidObjects = model.getAllObjectsForTabAction();
		} else {
			solidObjects = model.getCurrentObjects();
		}

		ISolidObject solidObject = null;
		boolean flag = true;
		int length;
		if (solidObjects != null
				&& (length = (solidObjects).length) > 0) {

			/**
			 * 焦点的编号
			 */
			int num_selected = -1;
			//找到上一个被选中的物件序列号:
			if (dir) {
				for (int i = length - 1; i >= 0; i--) {
					if (solidObjects[i].isSelected()) {
						num_selected = i;
						break;
					}
				}
			} else {
				for (int i = 0; i < length; i++) {
					if (solidObjects[i].isSelected()) {
						num_selected = i;
						break;
					}
				}
			}

			// Forward wraps past the end: with 5 objects and index 4 selected the next is 0, and
			// with none selected (-1) it is also 0. Backward wraps to the end: with index 0
			// selected it lands on 4.
			int lastlen = -1;
			if (dir) {
				lastlen = (num_selected + 1) % length;
			} else {
				lastlen = (num_selected - 1 + length) % length;
			}

			solidObject = solidObjects[lastlen];

			/**处于表格分界线缩放时的处理 */
			if (num_selected != -1
					&& solidObjects[num_selected] != null
					&& PGTableUtil.isScaling(application)
					&& solidObjects[num_selected].isPGFreeTable()) {
				PGTableUtil.setScaling(TableHelper
						.getTable(solidObjects[num_selected]), false);
			}
			// 当组物件或智能图形处于焦点时, 进行相应处理
			if (num_selected != -1
					&& (solidObjects[num_selected].getObjectType() == 21 || solidObjects[num_selected]
							.getObjectType() == 22)) {
				ISolidObject[] so = null;
				boolean check = false;
				if (solidObjects[num_selected].getObjectType() == 21) {
					so = ((JalsaLioShape) solidObjects[num_selected])
							.getCurrentObjects();
					check = true;
				} else {
					so = ((GroupShape2) solidObjects[num_selected])
							.getObjects();
				}
				ISolidObject sObject = findAdjacentObject(so, check, dir);
				if (sObject != null) {
					solidObject = sObject;
				}
			}

			// Line edit mode is left on only when the newly focused object is itself a line shape.
			if (getView().isLineEdit()
					&& !ObjectRenderUtil.isLineShape(solidObject
							.getShapeType())) {
				getView().setLineEdit(false);
			}
			select(solidObject, true);

			if(view.getAppType() == 1){
				TextEditor word = getWord() ;
				Point2D location = EditorHelper.getInstance()
						.toViewPoint(word, BorderUtil.getPosition(word.getDocument(), solidObject));
				Rectangle r = solidObject.getRectBounds(false).getBounds();
				r.translate((int) location.getX(), (int) location.getY());
				word.scrollRectToVisible(r);
			}

			flag = false;

			// The dirty flag follows the first selected object after the move: it is true only
			// when that object is of type 3.
			solidObjects = getSelectedObjects();
			if (solidObjects != null && solidObjects[0] != null) {
				if (solidObjects[0].getObjectType() == 3) {
					dirty = true;
				} else {
					dirty = false;
				}
			}

			synchronizeState(solidObject);
		}
		// Reached only when there were no objects to cycle through, so the dirty flag is still
		// refreshed from the current selection.
		if (flag) {
			solidObjects = getSelectedObjects();
			if (solidObjects != null && solidObjects[0] != null) {
				if (solidObjects[0].getObjectType() == 3) {
					dirty = true;
				} else {
					dirty = false;
				}
			}
		}
	}

	/**
	 * 查找前一个或后一个组中物件
	 *
	 * @param so
	 * @param up
	 * @param dir
	 */
	private ISolidObject findAdjacentObject(ISolidObject[] so, boolean up, boolean dir) {
		ISolidObject ret = null;
		// 文档中智能图形的TAB键跳转处理
		if(view.getAppType() == 1){
		TextEditor word = getWord() ;
		int mode = EditorHelper.getViewMode(word.getDocument());
			if(mode == 4 || mode == 6)
				return ret;
		}

		if (so != null) {
			int pos = -1;
			int length = so.length;
			if (dir) {
				for (int i = length - 1; i >= 0; i--) {
					if (so[i].isSelected()) {
						pos = i;
						break;
					}
				}
				// Only the first call may descend into a selected child group; the recursive call
				// passes false, so at most one nested level is searched. A null result falls
				// through to the siblings at this level.
				if (up && pos >= 0 && pos <= (length - 1)
						&& so[pos].isGroup())
					ret = findAdjacentObject(
							((GroupShape2) so[pos]).getObjects(), false,
							dir);
				// Returns null when the last child is selected, which hands focus back to the
				// caller. A child whose JalsaLio type is -2 is skipped, but only if another child
				// follows it, so pos + 1 stays in range.
				if (ret == null && pos < length - 1) {
					if ((pos < length - 2)
							&& so[pos + 1].getJalsaLio_Type()
							== -2) {

						pos++;
					}
					ret = so[pos + 1];
				}
			} else {
				for (int i = 0; i < length; i++) {
					if (so[i].isSelected()) {
						pos = i;
						break;
					}
				}
				if (up && pos >= 0 && pos <= (length - 1)
						&& so[pos].isGroup())
					ret = findAdjacentObject(
							((GroupShape2) so[pos]).getObjects(), false,
							dir);
				// With nothing selected the last child is chosen. Skipping a type -2 child that
				// leaves nothing before it gives null.
				if (ret == null) {
					if (pos > 0
							&& so[pos - 1].getJalsaLio_Type()
							== -2) {
						pos--;
					}
					ret = (pos > 0 ? so[pos - 1]
							: (pos == -1 ? so[length - 1] : null));
				}
			}
		}
		return ret;
	}

	@Override
	public IToolbarInfo getToolbarInfo() {
		return toolbarInfo;
	}

	/**注册的模型*/
	@Override
	public void registerModel(ShapeModel model) {
		this.model = model;
		// A new model marks the current view as changed.
		if(view != null){
			((ShapeEditView)view).setChanged(true);
		}
	}

	@Override
	public ShapeModel getModel() {
		return this.model;
	}

	@Override
	public AppContext2 getMainControl() {
		return this.application;
	}

	@Override
	public void setMainControl(AppContext2 mc) {
		this.application = mc;
	}

	/*-----------------------视图处理-------------------------------*/

	@Override
	public int getAppType() {
		return 5;
	}

	@Override
	public TextEditor getWord() {
		return null;
	}
	/**
	 * 返回当前正在编辑的视图
	 */
	@Override
	public ShapeView getView() {
		return view;
	}

	@Override
	public ShapeView getView(TextEditor word){
		return view;
	}

	/**
	 * 绑定视图，并清除其他已绑定的视图
	 */
	@Override
	public void registerView(ShapeView view) {
		// Registering a different view stops editing in the previous one and leaves the new view
		// as the only bound view.
		if (this.view != view) {
			if (this.view != null)
				this.view.stopEdit();
			extraViews.clear();
			extraViews.add(view);
			this.view = view;
		}
	}

	@Override
	public void registerView(ShapeView view, boolean closePre) {
		if (closePre) {		//关闭上一个
			registerView(view);
		} else if (this.view != view) {
			if (!extraViews.contains(view))
				extraViews.add(view);
			if (this.view != null)
				this.view.stopEdit();
			this.view = view;
		}
	}

	/**
	 * 不再管理这个视图, 被关闭后
	 */
	@Override
	public void checkOutView(ShapeView view) {
		extraViews.remove(view);
		// When the current view is closed, the most recently bound remaining view takes its place,
		// or none if no view is left.
		if (this.view == view) {
			if (extraViews.size() > 0)
				this.view = (ShapeView) extraViews.get(extraViews.size() - 1);
			else
				this.view = null;
		}
	}

	@Override
	public Object call(int methodID, Object param) {
		return null;
	}

	@Override
	public ISolidObject getSolidObject(int id) {
		ISolidObject so = new ShapeObject(getActiveCellSheet(), id,
				1, getActiveMasterLibs(), this);
		return so;
	}

	@Override
	public ISolidObject getSolidObject(DoorData dd, SolidContentInterface contain) {
		ISolidObject so = new ShapeObject( dd,contain,
				1, null, this);
		return so;
	}

	@Override
	public ISolidObject getSolidObject(SolidContentInterface contain) {
		return getSolidObject(contain, null);
	}

	@Override
	public ISolidObject getSolidObject(SolidContentInterface contain, int mas[]) {
		// A chart takes its shape data from its own DoorData instead of the active sheet.
		if (contain != null && contain instanceof ChartObject) {
			DoorData dd=((ChartObject) contain).getShape();
			ISolidObject so = new ShapeObject(dd,contain, 1, mas, this);
			return so;
		}
		ISolidObject so = new ShapeObject(getActiveCellSheet(), contain, 1, mas, this);
		return so;
	}

	@Override
	public IBaseShape getBaseShape() {
		return new PresetShape();
	}


	@Override
	public ISolidObject getContainStateObject(Point p) {
		return getPicker().pick(p).getObject();
	}

	/**
	 * 在实现左键拖曳时, 调用此方法
	 */
	@Override
	public void dragDropInsertObject(ISolidObject[] solidObjects, int endX,
			int endY, ShapeView sView, int dx, int dy, double scaleX,
			double scaleY) {
		ISolidObject[] objects = null;
		if (solidObjects != null) {
			// The dragged objects are copied and the copies are what get positioned and inserted;
			// nothing is done if no copy is produced.
			objects = CurveConverter.copyObjects(this, solidObjects);
		}
		if (objects == null) {
			return;
		}
		
		// The undo state of the current selection is captured before anything moves, so undo can
		// restore it.
		CompoundEdit mulEdit = getStateUndoEdit(getSelectedObjects(), null);
		//拖动后的调用:

		Object value = DndManager.dispatchMessage(263,this, null);

		if(value != null){
			sView.stopEdit();
			for(int n = 0; n < objects.length; ++n){
				objects[n].setHorAlignType((byte) -1);
			}
		}
		int x = endX;
		int y = endY;
		if(sView.getAppType() == 3) {
			x = (Integer)call(1, endX);
			y = (Integer)call(2, endY);
		}
		Rectangle2D rect = toModelRect(new Rectangle2D.Double((float) (x - dx), (float) (y - dy),
				0, 0), true, sView, scaleX, scaleY);
		rect.setFrame(rect.getX(), rect.getY(), -1, -1);
		
		//设置新的位置.
		HitTester.moveTo(objects, rect);

		deSelectAll();

		int objLen = objects.length;
		for (int i = 0; i < objLen; i++) {
			select(objects[i], false, false, false);
		}

		//公式模板
		String mulEidtName = "公式模板";
		ShapeView view = getView();
		Point dragPoint = new Point(endX, endY);
		JalsaLioShape group = Dispatch.findGroupAt(getModel(), dragPoint, view.getViewScale(),
				view.getViewScale() / view.getWHScale(), view.getViewLocation());
		// The copies are inserted into the JalsaLio under the drop point only when it accepts them
		// and they can be inserted; otherwise they go in at the top level, and the selection is
		// cleared unless app mode 1 keeps it.
		if (group != null
				&& (group == null || Dispatch.canAccept(group, objects, true)
						&& Dispatch.canInsert(objects))) {
			Dispatch.prepareGroup(view, group);
		} else {
			group = null;
			if (!(application.getAppMode() == 1 && BorderUtil
					.isKeepSelection()))
				deSelectAll(false);

		}

		int curvesLen = objects.length;
		// Every insert is added to one compound edit, so the whole drop undoes in one step. The
		// edit is ended before it is fired.
		for (int i = 0; i < curvesLen; i++) {
			mulEdit.addEdit(Dispatch.createInsertEdit(this,objects[i], group));
		}
		if (group != null && objects[0].getParentObject() == group) {
			group.setSelected(view, true);
		}

		// A single editable chart of type 15 is recorded under the equation-insert name instead of
		// the template name.
		if (objects.length == 1
				&& objects[0].getObjectType() == 15
				&& ObjectRenderUtil.isEditableChart(objects[0])) {
			mulEdit.addEdit(getAddEquUndo(objects[0]));
			mulEidtName = "插入公式";
			
		}
		BorderUtil.linkObjects(solidObjects, objects);
		synchronizeState(objects);
		mulEdit.end();
		fireUndoableEditUpdate(mulEdit, mulEidtName);

		CurveConverter.restoredSectionSet(objects);
		sView.getComponent().requestFocus();
		if (ObjectRenderUtil.isEditableChart(objects[0])) {
			sView.getMediator().getView().beginEdit(objects[0]);
		}
		// Linked targets are collected without duplicates, so each SmartArtData is recalculated
		// once even when several dropped objects link to it.
		Vector vCalc=null;
		int objectlen=objects.length;
		for (int i = 0; i < objectlen; i++) {
			if(ObjectRenderUtil.isLinked(objects[i])){
				if(vCalc==null)
					vCalc=new Vector();
				ISolidObject obj=BorderUtil.getLinkedObject(objects[i]);
				if(!vCalc.contains(obj))
					vCalc.add(obj);
			}
		}

		//计算区间
		if(vCalc!=null){
			int vCalclen=vCalc.size();
			for (int i = 0; i < vCalclen; i++) {
				if(((ISolidObject)vCalc.get(i)).getDataByPointer()instanceof SmartArtData){
					((SmartArtData)((ISolidObject)vCalc.get(i)).getDataByPointer()).recalculate();
				}
			}
		}


		fireChangeEvent(objects, false, 1);
		getModel().fireStateChangeEvent(
				SelectionEvent.obtainMultiFlaggedAtLevel(sView,
						objects, false, 1));
	}

	private Rectangle2D toModelRect(Rectangle2D rect, boolean showPanos,
			ShapeView sView, double scaleX, double scaleY) {
		Rectangle2D.Double ret = null;
		if (rect != null) {
			// View offset is removed, then the scale: x 250, view x 50 and scaleX 2 give 100. In
			// the other branch the view offset is first divided by POINT_TO_PIXEL.
			if (showPanos) {
				ret = new Rectangle2D.Double(
						(rect.getX() - sView.getViewLocation().getX())
						/ scaleX, (rect.getY() - sView
								.getViewLocation().getY())
								/ scaleY, rect.getWidth() / scaleX, rect
								.getHeight()
								/ scaleY);
			} else {
				ret = new Rectangle2D.Double(
						(rect.getX() - sView.getViewLocation().getX()
								/ DlgUtility.POINT_TO_PIXEL)
								/ scaleX, (rect.getY() - sView
										.getViewLocation().getY()
										/ DlgUtility.POINT_TO_PIXEL)
										/ scaleY, rect.getWidth() / scaleX, rect
										.getHeight()
										/ scaleY);
			}
		}
		return ret;
	}

	/**
	 * 插入一个插件
	 */
	@Override
	public void insertEvermorePlug() {
		if(UIConstants.OS == 1) {
			File[] filePath = FileDialogs.chooseFiles(application, true, false,"插入北辰插件",null) ;
			if(filePath == null || filePath.length <= 0)
				return ;
			displayPlug(filePath[0]);
		} else {		
			OpenFileDialog open = new OpenFileDialog(application,application.getFrame(),
					2);
			open.setDialogTitle("插入北辰插件");
			open.setOkButtonText("插入(S)");
			open.setOkTextAndMnemonic("插入(S)",'S');
			open.show();
			if (open.getSelectedFile() != null) {
				File file = open.getSelectedFile();
				displayPlug(file);
			}
			// Dialog resources are released whether or not a file was chosen.
			open.releaseResources();
		}
	}

	@Override
	public void displayPlug(File file) {
		BinaryPicture bp = new BinaryPicture(file);
		Object obj = bp.toObject(application);
		if (obj != null) {
			SolidContentInterface scf = (SolidContentInterface) obj;
			// The same message is shown when the file cannot be read and when its content has no
			// image.
			if (scf.getImage() == null) {
				MessageBox.showMessage("w10418");
			} else {
				ISolidObject solidobj = new ShapeObject(getActiveCellSheet(),scf,
						1, getActiveMasterLibs(), this);
				if (obj instanceof ISolidContentEvent) {
					// 插件内容的状态变化由本对象监听
					((ISolidContentEvent) obj).addStateChangeListener(this);
				}
				// The object keeps its position and takes the image's pixel size.
				solidobj.setBounds(solidobj.getX(), solidobj
						.getY(), scf.getImage().getWidth(null),
						scf.getImage().getHeight(null));
				displayOLE(solidobj, null);
			}
		} else {
			MessageBox.showMessage("w10418");
		}
	}

	@Override
	public void displayOLE(ISolidObject so, String fileFullName) {
	}

	@Override
	public void addGraphObject(ISolidObject obj, String name) {

	}

	@Override
	public void insertMacroComponent(){}

	@Override
	public void addBean(ISolidObject so) {
		beanData = (ControlEditor) so.getDataByPointer();
		Component bean = beanData.getBean();
		JComponent beanContainer = view.getComponent();

		// 已添加到视图中则不再处理
		if (bean.getParent() == beanContainer)
			return;
		Shape rect = ObjectRenderUtil.getTransformedRect(so, view
				.getViewScale(), view.getViewScale() / view.getWHScale(), view
				.getViewLocation(), true);
		// Page sizing is switched off while the bounds are set and switched back on afterwards.
		if (bean instanceof EIOTextBox) {
			((EIOTextBox) bean).setDoPageSize(false);
			bean.setBounds(rect.getBounds());
			((EIOTextBox) bean).setDoPageSize(true);
		} else {
			bean.setBounds(rect.getBounds());
		}
		// 设置大小缩放比
		if (bean instanceof IBean) {
			((IBean) bean).setWidthScale(view.getViewScale());
			((IBean) bean).setHeightScale(view.getViewScale() / view.getWHScale());
		}
		beanContainer.add(bean);
		bean.setCursor(Cursor.getDefaultCursor());
		getView().setCursor(null);

		// The range flag stays false while the bean is hosted; removeBean sets it back to true.
		beanData.setRangeFlag(false);
		currentBean = bean;
		// The shape is deselected so that keyboard focus goes to the bean.
		so.setSelected(view, false);
		bean.requestFocus();
		view.repaint(null, true);
	}

	@Override
	public Component getCurrentBean() {
		return currentBean;
	}

	@Override
	public void removeBean() {
		// Does nothing when no bean is shown; beanData is the one set by the last addBean.
		if (currentBean != null) {
			JComponent beanContainer = view.getComponent();
			beanContainer.remove(currentBean);
			beanData.setRangeFlag(true);
			currentBean = null;
			beanContainer.repaint();
		}
	}

	@Override
	public void insertPicture3(TextEditor word,long start, ISolidObject obj, BufferedImage bi, 
			float currentWidth, float currentHeight, int range, boolean aspect, boolean dragInsert) {}

	@Override
	public void insertMedia(String path, String desc) {}

	@Override
	public ISolidObject createObjectWP(TextEditor word,int[] temp, List corners, long start) {
		return null;
	}

	@Override
	public void insertPicture(String path) {}

	@Override
	public void insertMedia(String path, boolean aspect, boolean play) {}

	@Override
	public boolean isHasAutoShape() {
		return false;
	}

	@Override
	public void showSelectComment() {}
	
	@Override
	public boolean scrollShapeToVisible(ShapeView sView, ISolidObject so){
		return false ;
	}

	/**
	 * 清除内容
	 */
	@Override
	public void clearContent() {
	}

	/** 停止编辑视图 */
	@Override
	public void stopEditingView() {
	}

	/**获取形状中不在大小调整范围内的点的指针*/
	@Override
	public Cursor getOutSizeCursor(Point p) {
		return Cursor.getDefaultCursor();
	}

	/**切换应用*/
	@Override
	public void switchApp() {
		if(view!=null && ((ShapeEditView)view).getMouseHandler()!=null){
			int states[]=application.getStates();
			if(states!=null
					&& ObjectRenderUtil.isLineShape(states[1])
					&&(states[2]>=3
							&&states[2]<=4)){
				((ShapeEditView)view).getMouseHandler().finishEditing(null);
			}else
				cancelRightPopup(false);
		}
	}

	/**当前选择的文本框状态:-1无选择;0正在编辑;1未编辑的文本物件;2其他*/
	@Override
	public int getTextBoxState() {
		if(view==null)return -1;
		ISolidObject so[]=getSelectedObjects(2);
		so=ShapeObjectUtils.getSelectedChildren(so);
		if(so==null)return -1;
		// An edited object of type 23, 3 or 15 does not count as text being edited.
		if(view.getEditObject()!=null
				&&view.getEditObject().isSelected()
				&&view.getEditObject().getObjectType()!=23
				&&view.getEditObject().getObjectType()!=3
				&&view.getEditObject().getObjectType()!=15){
			return 0;
		}
		if(ShapeUtil.isPictureSelected(this))
				return 0;
		// A single SmartArtData selection reports 0 while it is being edited and 1 otherwise;
		// anything else gives 2.
		if(so!=null
				&&so.length==1
				&&so[0].getObjectType()!=23
				&&so[0].getLayoutType()!=6
				&& so[0].getDataByPointer() instanceof SmartArtData){
			if(((SmartArtData)so[0].getDataByPointer()).isEditing())
				return 0;
			else
				return 1;
		}
		return 2;
	}

	/**
	 * 弹出右键菜单
	 */
	@Override
	public void popupMenu(Object component, int e, Point lastLocation,
			boolean isPattern, boolean isChart,
			Component container){
		popupMenu(component,e,lastLocation,isPattern,isChart,container, 0);
	}
}
