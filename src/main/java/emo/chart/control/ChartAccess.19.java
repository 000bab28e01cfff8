package emo.chart.control;

import app.attrs.CellFormat;
import app.chart.data.ChartUtil;
import app.chart.mouse.ChartCanvas;
import app.chart.mouse.ChartMediator;
import app.doc.control.api.DocumentController;
import app.slide.view.SlideEditorPanel;
import game.commonkit.CommonKit;
import emo.doors.DoorData;
import emo.interfaces.graphics.IShapeMediator;
import emo.page.taskpane.SlideEffectPanel;
import emo.system.ActionManager;
import emo.system.AppContext2;
import java.awt.Rectangle;

public class ChartAccess implements DocumentController{

	private static CellFormat cachedHelper;

	private static Rectangle cachedBounds;


	private static void bindControl(ChartControl control, AppContext2 as, IShapeMediator wb) {
		if (control == null) {
			return;
		}
		// A non-null mediator must be a ChartMediator, or the cast below throws.
		IShapeMediator xl = control.getMediator();
		if (xl != null) {
			xl.setMainControl(as);
			((ChartMediator)xl).setMediator(wb);
		}
		ChartCanvas cv = control.getCanvas();
		if (cv != null) {
			cv.setMainControl(as);
		}
	}

	/**
	 * 若首个图形的该属性未置 1,则为全部图形置 1
	 */
	private static void initLock(DoorData doc, int pos){
		int[] shapeIds = ChartUtil.getAllIds(doc, pos);
		if (shapeIds == null) return;
		// Only the first shape is read, so a mixed set whose first shape already holds 1 stays
		// unchanged.
		boolean noBorder = ( CommonKit.getIntAttr(doc, pos, 655360, shapeIds[0], -180) == 1);
		if(!noBorder){
			for(int id:shapeIds){
				CommonKit.setIntAttr(doc, pos, 655360, id, -180, 1);
			}
		}
	}

	/**
	 * 返回缓存的格式对象
	 */
	public static CellFormat getPanel() {
		return cachedHelper;
	}

	/**
	 * 切换只读与可编辑状态
	 * @param readonly 为 true 时禁用编辑相关的界面与动作
	 */
	public static void setEditMode(AppContext2 ctrl,boolean readonly) {
		// A null context skips everything, including the final editor refresh.
		if(ctrl==null) return;
		ActionManager m = ctrl.getActionManager();
		if(readonly) {
			if(ctrl.getActiveView() instanceof SlideEditorPanel) {
				((SlideEditorPanel)ctrl.getActiveView()).getSidePanel().setEnabled(false);
			}

			// 1073741824 is 1 << 30, and -1073741825 is its complement ~(1 << 30). Setting it here
			// and masking with it at line 91 toggles only that bit and keeps every other status
			// bit.
			m.orStatus(1073741824);
			// These three check statuses get the same mask, clearing bit 30 and keeping the rest.
			m.setCheckStatus(17, -1073741825);
			m.setCheckStatus(279, -1073741825);
			m.setCheckStatus(280, -1073741825);

			if (ctrl.getTaskPaneManager() != null) {
				SlideEffectPanel effect = (SlideEffectPanel) ctrl.getTaskPaneManager().getPane(517);
				if (effect != null) {
					effect.setAllEnabled(false);
				} else {
					// If the pane has not been built there is nothing to disable, so only its
					// stored state changes and the UI is refreshed to pick it up.
					ctrl.getTaskPaneManager().setPaneState(517, false);
					ctrl.uiUpdater.update(null);
				}
			}
		} else {
			if(ctrl.getActiveView() instanceof SlideEditorPanel) {
				((SlideEditorPanel)ctrl.getActiveView()).getSidePanel().setEnabled(true);
			}
			m.andStatus(-1073741825);

			if (ctrl.getTaskPaneManager() != null) {
				SlideEffectPanel effect = (SlideEffectPanel) ctrl.getTaskPaneManager().getPane(517);
				if (effect != null) {
					effect.setAllEnabled(true);
				} else {
					ctrl.getTaskPaneManager().setPaneState(517, true);
					ctrl.uiUpdater.update(null);
				}
			}
		}
		ctrl.getEditor().refresh(256);
	}
}
