package app.editor.input;

import app.api.frame.view.DocumentHandle;
import app.doc.util.EditorHelper;
import app.doc.util.ShapeStateHandler;
import app.doc.util.TextEditor;
import app.format2.PictureObject;
import app.doc.Edits;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.ActionManager;
import emo.system.AppContext2;

public class InkToolbarState extends ShapeStateHandler{

	@Override
	public void formatEnable(boolean b, TextEditor textEditor) {
		ActionManager manager = mainControl.getActionManager();
		if (b) {
			manager.setStatusChars("", 262144);
			manager.setCheckStatus(1101,262144);
		} else {
			manager.setStatusChars("", -262145);
			manager.setCheckStatus(1101,-262145);
		}
	}

	@Override
	public void stateChanged(TextEditor control, int newState) {
		if (control == null)
			return;
		ActionManager manager = mainControl.getActionManager();
		boolean stateChanged = (pendingState != newState);
		if ((pendingState == 1
				|| pendingState == -1
				|| pendingState == 5)
				&& (newState == 0 || newState == 2)) {
			if (mainControl.toolbars.isVisible(23)) {
				mainControl.toolbars.setVisible(23, false);
			}
		}
		if (stateChanged && newState == 5) {
			if (mainControl.toolbars.isVisible(23)) {
				mainControl.toolbars.setVisible(23, false);
			}
		}
		pendingState = newState;
		if(!AppContext2.locked)
		mainControl.toolbars.setEnabled(23, true);
		DocumentPanel view = (DocumentPanel) EditorHelper.getParentDocView(control);
		if (view != null && view.getToolbar() != null) {
			boolean b = newState != 23 && newState != 5 && newState != 25;
			view.getToolbar().setVisible(b);
			mainControl.getActionManager().setProperty(938, 10, -1, view.isViewMode() ? 2 : 0);
		}
		
		manager.andStatus(~4194304);
		int state = 4194304;
		manager.setCheckStatus (549, state);
		// true when the first selected object is a picture
		boolean isPicUnLocked = false;
		IShapeMediator mediator  =  control.getShapeMediator ();
		if(mediator!=null){
			ISolidObject[] objs = mediator.getSelectedObjects ();
			if(objs!=null&&objs[0].getDataByPointer () instanceof PictureObject){
				isPicUnLocked = true;
			}
		}
		switch (newState) {
		case 0:
		case 5:
			manager.setStatusChars("", state);
			if(stateChanged)mainControl.getStatusBar().showEditMode(16);
			break;
		case 1:
			if(stateChanged)mainControl.getStatusBar().showEditMode(17);
			manager.setStatusChars("", state);
			if(isPicUnLocked){
				manager.setEnabledState(384, state);
				manager.setEnabledState(357, state);
			}
			mainControl.toolbars.setVisible(23,true);
			break;
		case 2:
			manager.setStatusChars("", state);
			if (isPicUnLocked){
				manager.setEnabledState(384, state);
				manager.setEnabledState(357, state);
			}
			if (stateChanged) {
				mainControl.getStatusBar().showEditMode(18);
			}
			break;
		case 23:
			int aling = EditorHelper.getCellAlignment(control.getDocument());
			if(aling == 5){
				manager.setCheckStatus (58, state);
				manager.setCheckStatus (57, state);
				manager.setCheckStatus (660, state);
				manager.setCheckStatus (662, state);
				control.getView().refresh (control, false);
			}else{
				manager.setCheckStatus (549, ~state);
			}
			manager.setStatusChars("",(state));
			manager.setStatusChars("",(state));
			manager.setStatusChars("",(state));
			manager.setCheckStatus(73, ~state);
			manager.setCheckStatus(152, ~state);
			manager.setCheckStatus(185, ~state);
			manager.setCheckStatus(42, ~state);
			manager.setCheckStatus(65, ~state);
			break;
		case 25:
			if(stateChanged)mainControl.getStatusBar().showEditMode(19);
			manager.setStatusChars("",(state));
			break;
		default:
			break;
		}
	}
	
	@Override
	public void setFormatEnable(boolean b) {
		ActionManager manager = mainControl.getActionManager();
		int e = b ? 16384 : -16385;
		manager.setCheckStatus(105, e);
		manager.setCheckStatus(891, e);

		manager.setCheckStatus(94, e);
		manager.setCheckStatus(101, e);
		manager.setCheckStatus(110, e);
		manager.setCheckStatus(112, e);

		manager.setCheckStatus(92, e);

		manager.setCheckStatus(122, e);
		manager.setCheckStatus(125, e);

		manager.setCheckStatus(571, e);
		manager.setCheckStatus(140, e);
		manager.setCheckStatus(820, e);
		manager.setCheckStatus(191, e);
		manager.setCheckStatus(569, e);
		manager.setCheckStatus(121, e);
	
	}
	@Override
	public void onAttach(TextEditor textEditor) {
		DocumentHandle panel=EditorHelper.getParentDocView(textEditor);
		boolean isView=panel!=null&&panel.isViewMode();
		
		boolean isSign=(textEditor instanceof Dispatch) && ((Dispatch)textEditor).isSigned();
		boolean editable = !isSign&&Edits.isEditAllowed(mainControl);
		int lock = editable ? ~8388608 : 8388608;
		int lockBg = (editable&&isView)? ~8388608 : 8388608;
		
		ActionManager st = mainControl.getActionManager();
		st.setEnabledState(184, lockBg);
		st.setEnabledState(183, lock);
		st.setEnabledState(185, lock);
	}

}
