/*
 * Person list whose left clicks drive locking. A press toggles the clicked entry, then either
 * locks the selection through updateLockRanges or unlocks it through applyLock. Afterwards the
 * check is re-derived from the lock marks actually present. In the ordinary list, checking two or
 * more people builds a combined comma-joined entry through the panel, while unchecking strips it
 * or rebuilds the single 每个人 entry. Item access goes through the inherited per-group arrays,
 * except getItem and getFirstItem, which read the panel's userList and anyoneList.
 */
package app.comment.share;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.taskpane.ETPList;
import emo.ebeans.taskpane.ICellRenderer;
import emo.interfaces.graphics.ISolidObject;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.LockedTextHelper;
import app.editor.input.SelectionUtil;
import app.ui.shape.MarkManager;
import app.ui.shape.ShapeElement;
import app.barcode.ShapeEditor;
import app.barcode.ShapeLayoutUtil;
import app.style2.WpDocument;

import java.awt.event.MouseEvent;
import java.util.ArrayList;

class LockRangeList extends ETPList {

	private ProtectionPanel taskPane;
	
	public LockRangeList(ProtectionPanel pp, int template, ICellRenderer renderer, int width, int w, int s, int s2) {
		super(template, renderer, width, w, s, s2);
		taskPane = pp;
	}

	// 鼠标事件
	@Override
	protected void processMouseEvent(MouseEvent e) {

		int type = e.getID();

		int index;
		Object item;

		// Every press hides the dialogs of both dialog factories before the list itself handles
		// it.
		if (type == MouseEvent.MOUSE_PRESSED) {
			EditorHelper.getDialogFactory().hide();
			EditorHelper.getDialogFactoryAlt().hide();
		}

		super.processMouseEvent(e);

		// 取得当前选中项
		index = getCurrentIndex();

		// Clicks that leave no current item are ignored.
		if (index == -1)
			return;

		// 单击切换状态
		if (type == MouseEvent.MOUSE_PRESSED && EBeanUtilities.isLeftButton(e)&& !onPopupMenuArrow(index, e, false)) {
			// checkTransform is true for the panel's anyone list, whose changes are copied to
			// same-named entries instead of combining users.
			boolean checkTransform = (this == taskPane.anyoneList);

			item = getObject(index);// 取得项目
			if (item != null) {
				// 切换选中状态
				((LockRangeCheckBox) item).setSelected(
						!((LockRangeCheckBox) item).isSelected());
				// 取得活动编辑器
				TextEditor te = EditorHelper.getActiveEditor(	this.taskPane.context);
				long position = te.getCaret().getDot();
				long markerType = SelectionUtil.getStyleIndex(position);
				boolean isInMarkerRange = EditorHelper.isInMarkerRange(te.getDocument(), position);
					// With the caret at style index 3 or 4, or inside a marker range, the entry is
					// forced unchecked, so the click takes the unlock path.
					if(markerType == 3 
							|| markerType == 4
							|| isInMarkerRange){
						
						((LockRangeCheckBox) item).setSelected(false);
				    }
					if(((LockRangeCheckBox) item).isSelected()){
						ShapeEditor se = (ShapeEditor)te.getShapeEditor();
						long[] range = this.taskPane.getSelectedRange();
						ISolidObject[] objects = se.getSelectedObjects();
						// A collapsed selection on a shape, with no shape selected, is widened to
						// that shape's one position: {40, 40} becomes {40, 41}.
						if(range.length == 2 && range[0] == range[1] && objects == null
								&& ShapeLayoutUtil.getObjectAt(te.getDocument(), range[0]) != null){
							range[1] = range[0] + 1;
						}
						((LockRangeCheckBox) item).updateLockRanges(range);
					}else if(((LockRangeCheckBox) item).userName.equals("每个人"))
						((LockRangeCheckBox) item).applyLock("anyoneUser");
					else
						((LockRangeCheckBox) item).applyLock("singleUser");

			}

			// 改变相同用户名的所有复选框(在人员列表中)
			if (checkTransform)
				taskPane.selectUsersIn(((LockRangeCheckBox) item).isSelected(),
						((LockRangeCheckBox) item).getUserName());
			else {
				ArrayList<LockRangeCheckBox> list = getSelectedItems();
				if (((LockRangeCheckBox) item).isSelected()) {// 选中人员项
					// 普通用户列表 (this != taskPane.anyoneList)
					// 至少选中两个用户
					if (list != null && list.size() >= 2) {
						int len = list.size();
						StringBuffer name = new StringBuffer();// 组合单用户
						String lastName = "";
						// With two checked names both are appended; with three or more the last
						// one goes to lastName. Either way the full name becomes A,B or A,B,C,
						// while the lookup below uses only A,B for three names.
						for (int i = 0; i < len; i++) {
							if (list.get(i) != null) {
									if (i < len - 1 && list.size() > 2 ||list.size() == 2 ) {
										name.append(list.get(i).getUserName()	+ ",");
									}
								else
									lastName = list.get(i).getUserName();
							}
						}

						// 组合单用户名称
						String tempName = name.toString(); // 原始名称
						tempName = tempName.endsWith(",") ? tempName
								.substring(0, tempName.length() - 1) : tempName;

						// 判断是否已经存在一样的名称
						long[] range = taskPane.getSelectedRange();// 获取选区
						// A result of -1 adds a new combined entry, checks it and calls
						// applyLock(null) once per pair. A result of -2 does nothing. Any other
						// index replaces that entry with a checked box whose lock index comes from
						// toLockIndex.
						int typeId = taskPane.findUserIndex(tempName, range[0],
								range[1]);
						if (typeId == -1) {
							LockRangeCheckBox check = taskPane.addUserEntry(
											tempName
													+ (lastName.equals("") ? ""
															: ("," + lastName)));
							if (check != null) {

								for (int i = 0; i < range.length; i += 2)
									check.applyLock(null);// 加锁
								check.setSelected(true);
							}

						} else if (typeId != -2) {
							// 修改人员列表数据
							LockRangeCheckBox check = new LockRangeCheckBox(taskPane, tempName
							+ (lastName.equals("") ? "" : ("," + lastName)),	 true, LockedTextHelper.toLockIndex(typeId));
									
							taskPane.setUserAt(check, typeId);
						}
					}
				}
				// 取消选中.
				else if (list.size() >= 2) {
					taskPane.stripSuffix(((LockRangeCheckBox) item).getUserName());
				} else {
					// With fewer than two entries left checked, the anyone list is reset to one
					// 每个人 box that keeps the first anyone entry's check state.
					LockRangeCheckBox check = new LockRangeCheckBox(taskPane, "每个人", getFirstItem()
							.isSelected(), LockedTextHelper.toLockIndex(-1));
					taskPane.anyoneUsers = new LockRangeCheckBox[] { check };
					taskPane.anyoneList.modifyGroup(0, (Object[]) null,
							taskPane.anyoneUsers.length, taskPane.anyoneUsers,
							(String[]) null);
				}
			}

			// 选区内每段都有该用户的锁定标记时才保持选中
			long[] range = taskPane.getSelectedRange();
			// k counts the pairs that hold a mark owned by this user, at most once per pair. For
			// range {0, 5, 8, 12}, marks of the user in both spans give k = 2 and keep the entry
			// checked. An empty range array also keeps it checked.
			int k = 0;
			for (int i = 0; i < range.length; i+=2) {
				MarkManager editorModel = (MarkManager) ((WpDocument) EditorHelper
						.getActiveEditor(this.taskPane.context).getDocument())
						.getHandler(0);

				ShapeElement se[] = editorModel.getMarksInSpan(range[i], range[i+1]);
				if(se != null){
					for (ShapeElement anotherM : se) {
						String n = anotherM.getName();
						String selectName = n.substring(0, n.indexOf('^'));
									if(((LockRangeCheckBox) item).userName.equals(selectName)){
										k++;
										break;
									}
					}
				}
			}

			if(k == range.length/2){
				((LockRangeCheckBox) item).setSelected(true);
			}else
				((LockRangeCheckBox) item).setSelected(false);

		}
	}

	/**
	 * 得到选择项列表
	 */
	protected ArrayList getSelectedItems() {
		LockRangeCheckBox item;
		ArrayList selectedList = new ArrayList();

		int size = getItemCount();// 得到项目数目

		for (int i = 0; i < size; i++) {
			item = (LockRangeCheckBox) getObject(i);
			if (item != null && ((LockRangeCheckBox) item).isSelected()) {
				selectedList.add(item);
			}
		}
		return selectedList;
	}

	// 根据鼠标经过的索引修改按钮的状态
	@Override
	protected void setMouseIndex(int row, int col) {

		// Hover changes are ignored while a popup menu is open.
		if (popupMenu != null)
			return;

		super.setMouseIndex(row, col);

	}
	
	protected LockRangeCheckBox getFirstItem(){
		return (LockRangeCheckBox) taskPane.anyoneList.getObject(0);
	}
	
	final LockRangeCheckBox findByText(String text){
		int items = getItemCount();
		LockRangeCheckBox check = null;
		
		for(int i=0; i<items; i++){
			check = (LockRangeCheckBox) getObject(i);
			if(check != null && check.getText() != null && ((LockRangeCheckBox) check).getText().equals(text))
				return (LockRangeCheckBox) check;
		}
		return null;
	}
	
	protected LockRangeCheckBox[] getAllItems(){
		int count = getItemCount();
		LockRangeCheckBox[] c = new LockRangeCheckBox[count];
		int cc = 0;
		// Items are copied group by group in order, into an array sized by getItemCount, which is
		// the sum of cellCounts.
		for(int i=0; i<groupCount; i++){
			if(cellCounts != null){
				for(int j=0; j < cellCounts[i]; j++){
					c[cc] = (LockRangeCheckBox) groupData[i][j];
					cc++;
				}
			}
		}
		return c;
	}
	
	protected String getItemText(int index){
		return getItem(index).getText();
	}
	
	/**
	 * This reads from the panel's user list, whichever list calls it.
	 */
	protected LockRangeCheckBox getItem(int index){
		return (LockRangeCheckBox) taskPane.userList.getObject(index);
	}
	
	protected int getItemCount(){
		int count = 0;
		if(cellCounts != null){
			int len = cellCounts.length;
			for(int i=0; i<len; i++)
				count += cellCounts[i];
		}
		return count;
	}
	
	protected LockRangeCheckBox getCurrentItem(){
		return (LockRangeCheckBox) getObject(getCurrentIndex());
	}

}
