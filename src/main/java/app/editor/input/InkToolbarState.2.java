package app.editor.input;

import app.barcode.ShapeLayoutUtil;
import app.border2.TableHelper;
import app.doc.model.DocumentModel;
import app.doc.util.ShapeStateHandler;
import app.doc.util.TextEditor;
import game.commonkit.ShapeObjectUtils;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.ActionManager;
import emo.system.CommandStateController;

public class InkToolbarState extends ShapeStateHandler {

	@Override
	protected void updateButtons(TextEditor editor, int msgType) {
		ActionManager manager = mainControl.getActionManager();
		CommandStateController item = mainControl.getCommandStateController();
		switch (msgType) {
		case -106:
		case 105:
			manager.setStatusChars("", 8);
			item.enableItem(384);
			item.enableItem(320);
			break;
		case -36:
		case -25:
		case -9:
		case -7:
		case -6:
		case -1:
			manager.setStatusChars("", 8);
			if (msgType == -9) {
				item.enableItem(288);
			}
			break;
		case -35:
		case -22:
		case -16:
		case -2:
		case 1:
		case 15:
		case 21:
		case 34:
		case 112: {
			manager.setStatusChars("", 8);
			item.enableItem(384);
			item.enableItem(1016);
			int type = mainControl.getShapeView().objectInfo.getContainJalsaLioType();
			// types above 1000 carry an offset of 1100
			if (type > 1000) {
				type -= 1100;
			}
			boolean bResize = type == 1 || type == 2;
			if (msgType == 21 || msgType == -22) {
				if (!mainControl.getShapeView().objectInfo.isInCANVAS()) {
					item.enableItem(523);
					item.enableItem(524);
					item.enableItem(525);
				}
				if (bResize) {
					item.disableItemRaw(931);
				}
			}
			if (msgType == 112) {
				manager.setCheckStatus(397, -9);
				editor.getEditView().refresh();
			}
			if (msgType == 15 || msgType == -16) {
				manager.setCheckStatus(154, -33);
			}
			if (msgType != 34 && msgType != -35) {
				break;
			}
			item.disableItemRaw(138);
			item.disableItemRaw(931);
			item.disableItemRaw(784);
			item.disableItemRaw(285);
			break;
		}
		case -29:
		case -19:
		case -8:
		case 7:
		case 18:
		case 28: {
			ISolidObject[] selectObject = ShapeObjectUtils
					.getSelectedChildrenComment(editor.getShapeMediator().getSelectedObjectsAndComment(2));
			if (isEditableObject(selectObject[0])) {
				manager.setStatusChars("", 8);
				manager.setEnabledState(515, -9);
			} else {
				manager.setStatusChars("", 8);
			}
			item.enableItem(384);
			if ((msgType == 18 || msgType == -19) && selectObject[0].getContentLock() == 1) {
				disableUnusedItems();
			}
			if (msgType == -8) {
				item.disableItemRaw(105);
				item.disableItemRaw(891);
			}
			if (msgType == 28) {
				ISolidObject[] resGroup = ShapeObjectUtils.getSelectedChildrenComment(selectObject);
				if (resGroup[0].getParentObject() != null) {
					item.enableItem(158);
				} else {
					DocumentModel document = editor.getDocument();
					// objects placed inside a table keep the command enabled
					if (TableHelper.getTableAt(ShapeLayoutUtil
							.getPositionOf(document, resGroup[0]), document) != null) {
						item.enableItem(158);
					} else {
						item.disableItemRaw(158);
					}
				}
			}
			if (msgType == -29) {
				item.disableItemRaw(158);
			}
			break;
		}
		case -23:
		case 22:
			manager.setStatusChars("", 8);
			item.enableItem(384);
			break;
		case -18:
		case -17:
		case -15:
		case -10:
		case -4:
			manager.setStatusChars("", 8);
			if (msgType == -18 && UIConstants.OS == 1) {
				manager.setCheckStatus(552, 8);
			}
			if (msgType != -15 && msgType != -4) {
				break;
			}
			item.enableItem(136);
			manager.setItemEnabled(156, false);
			manager.setEnabledState(344, 8);
			manager.setEnabledState(345, 8);
			manager.setEnabledState(343, 8);
			manager.setEnabledState(925, 8);
			break;
		case -3:
			manager.setStatusChars("", 8);
			item.enableItem(384);
			item.enableItem(110);
			item.enableItem(322);
			break;
		case 0:
		case 5:
		case 6:
		case 8:
		case 24:
			manager.setStatusChars("", 8);
			if (msgType == 8) {
				item.enableItem(288);
			}
			break;
		case 2:
			manager.setStatusChars("", 8);
			item.enableItem(141);
			item.enableItem(384);
			break;
		case 3:
		case 9:
		case 14:
		case 16:
		case 17:
			manager.setStatusChars("", 8);
			if (msgType == 17 && UIConstants.OS == 1) {
				manager.setCheckStatus(552, 8);
			}
			if (msgType != 14 && msgType != 3) {
				break;
			}
			item.enableItem(136);
			manager.setItemEnabled(156, false);
			break;
		case 100:
		case 103:
			manager.setStatusChars("", 8);
			item.enableItem(384);
			break;
		case 101:
			manager.setStatusChars("", 8);
			break;
		case 102:
			manager.setStatusChars("", 8);
			manager.setStatusChars("", 8);
			disableCommands();
			break;
		case 104: {
			manager.setStatusChars("", 8);
			IShapeMediator mediator = editor.getShapeMediator();
			ISolidObject[] selectObject = null;
			if (mediator != null) {
				selectObject = mediator.getSelectedObjectsAndComment(2);
			}
			if (selectObject != null && selectObject[0].getParentObject() == null) {
				item.disableItemRaw(158);
			}
			item.enableItem(384);
			break;
		}
		case 106:
			item.enableItem(384);
			item.disableItemRaw(25);
			break;
		case 107:
			manager.setStatusChars("", 8);
			item.enableItem(1016);
			break;
		case 108:
		case 109:
			manager.setStatusChars("", 8);
			item.disableItemRaw(138);
			item.disableItemRaw(139);
			item.disableItemRaw(1144);
			item.disableItemRaw(818);
			item.disableItemRaw(299);
			item.disableItemRaw(323);
			item.disableItemRaw(513);
			item.disableItemRaw(931);
			item.disableItemRaw(784);
			item.disableItemRaw(514);
			item.disableItemRaw(515);
			item.disableItemRaw(516);
			item.disableItemRaw(517);
			item.disableItemRaw(518);
			item.disableItemRaw(519);
			item.disableItemRaw(325);
			item.disableItemRaw(284);
			item.disableItemRaw(324);
			item.disableItemRaw(322);
			item.disableItemRaw(164);
			if (mainControl.getShapeView().objectInfo.isEquationSingle()) {
				item.enableItem(288);
			}
			break;
		case 110:
			manager.setStatusChars("", 8);
			item.disableItemRaw(192);
			item.disableItemRaw(193);
			item.disableItemRaw(194);
			item.disableItemRaw(195);
			item.disableItemRaw(196);
			item.disableItemRaw(197);
			item.disableItemRaw(198);
			item.disableItemRaw(199);
			item.disableItemRaw(200);
			item.disableItemRaw(201);
			item.disableItemRaw(202);
			item.disableItemRaw(203);
			item.disableItemRaw(204);
			item.disableItemRaw(205);
			item.disableItemRaw(206);
			item.disableItemRaw(207);
			item.disableItemRaw(208);
			item.disableItemRaw(209);
			item.disableItemRaw(210);
			item.disableItemRaw(211);
			item.disableItemRaw(212);
			item.disableItemRaw(213);
			item.disableItemRaw(215);
			item.disableItemRaw(216);
			item.disableItemRaw(217);
			item.disableItemRaw(218);
			item.disableItemRaw(220);
			item.disableItemRaw(222);
			item.disableItemRaw(1122);
			item.disableItemRaw(1123);
			item.disableItemRaw(223);
			item.disableItemRaw(106);
			item.disableItemRaw(508);
			item.enableItem(385);
			item.enableItem(799);
			item.enableItem(114);
			if (getObjectCommand(editor) == -3) {
				item.enableItem(515);
				item.enableItem(322);
			}
			break;
		case 111:
			manager.setStatusChars("", 8);
			item.enableItem(143);
			item.enableItem(144);
			item.enableItem(583);
			item.enableItem(385);
			item.enableItem(799);
			item.enableItem(166);
			item.enableItem(384);
			item.enableItem(589);
			break;
		default:
			manager.setStatusChars("", 8);
			break;
		}
	}
}
