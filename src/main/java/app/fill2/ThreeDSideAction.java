/*
 * Applies a 3D side stagger, chosen by the menu's action index, to the selected shapes, then
 * refreshes the owning ThreeDPanel and returns focus to the active text editor or, without one, to
 * the shape view.
 */
package app.fill2;

import emo.ebeans.EAction;
import emo.ebeans.EMenuItem;
import emo.ebeans.data.MenuItemData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.shape.edit.ShapeController;
import app.shape.edit.ThreeDActions;

/** 三维侧面角度动作。 */
class ThreeDSideAction extends EAction {
	ThreeDSideAction(ThreeDPanel host) {
		this.panel = host;
	}

	@Override
	public void perform(int command, int state, EMenuItem item, MenuItemData data, int actionIndex, int latest) {
		UiState.setFlagB(true) ;
		IShapeMediator tempApp = panel.app.getShapeMediator();
		// 图形对象
		ShapeController shapeMediator = (ShapeController)tempApp;
		ISolidObject[] selObjs = null;
		if (shapeMediator != null)
			selObjs = shapeMediator.getSelectedObjects();
		// 设置三维侧面角度(交错偏移)
        int selNum = UiState.getAnchorX();
        // The stagger is only applied when UiState reports 0 or 1, a ShapeController exists and
        // getSelectedObjects returned non-null; the refresh below runs regardless.
        if ((selNum == 0 || selNum == 1) && shapeMediator != null && selObjs != null) {
            ShapeController appMediator = shapeMediator;
            ThreeDActions.applyStagger(appMediator, actionIndex);
        }

        panel.updateFromSelection();


        TextEditor textComp = EditorHelper.getActiveEditor(panel.app);
    	if(textComp!=null){
    		textComp.requestFocusInWindow();
    	} else {
			panel.app.getShapeMediator().restoreFocus();
		}
	}

	final ThreeDPanel panel;
}
