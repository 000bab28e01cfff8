/*
 * Decides whether a chart command edits an existing chart or starts a new one from the sheet
 * selection, and opens the matching wizard. All the work runs in the constructor. It first calls
 * showChart, which looks for a chart among the selected shapes or under the active cell and, if
 * one is found, opens ChartWizardDialog type 0 on it. Otherwise the constructor builds a
 * ChartEditTask from the selected ranges, then either applies type 2 directly or opens the dialog
 * as type 4. The isGroup field carries one fact from showChart back to the constructor.
 */
package emo.chart.dialog.wizard;

import app.chart.data.ChartObject;
import emo.chart.control.ChartHelper;
import app.chart.data.ChartUtil;
import doc.edit.EditController;
import app.shape.edit.ShapeController;
import app.shape.smart.SmartShapeInterface;
import emo.chart.control.ChartControl;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;

import java.awt.Frame;
import java.util.Vector;

import javax.swing.JComponent;

public class ChartWizardBuilder {
	/**
	 * Set by showChart when the one selected shape is a group; the constructor then passes null
	 * instead of the selected ranges to canUseSelection.
	 */
	private boolean isGroup;

	public ChartWizardBuilder(AppContext2 actx, Frame frame, boolean isTypeShown) {
		this(actx, frame, isTypeShown, false);
	}

	public ChartWizardBuilder(AppContext2 actx, Frame frame, boolean isTypeShown, boolean useFirstRange) {
		if (actx.getHost().getSheetController() == null)
			return;
		// With isTypeShown the selection must be exactly one range; otherwise a message is shown
		// and nothing opens.
		if (isTypeShown && actx.getHost().getSheetController().getSpreadsheetView().getSelectionRanges().length != 1) {
			MessageBox.show("w10011");
			return;
		}
		// With useFirstRange true, showChart is never called and a new chart is always prepared;
		// otherwise the new-chart path runs only when showChart found nothing to edit. showChart
		// must run before isGroup is read below.
		if (useFirstRange || !showChart(actx, frame, isTypeShown, useFirstRange)) {
			SheetModel2 model = actx.getHost().getSheetController().getSpreadsheetView().getSheetModel();
			ChartHelper.reset();
			ChartEditTask wizardModel = new ChartEditTask(actx, model, isTypeShown);
			Vector vc = isGroup ? null : model.getSelectedRanges();
			EditController editor = model.getEditController();
			if (useFirstRange && editor != null) {
				// If a chart object exists for this sheet index and editor mode, its collected
				// ranges replace the selection and it becomes the task's sheetView.
				SheetModel2 sview = ChartUtil.findChartObject(model.getIndex(), editor.getMode());
				if (sview != null) {
					vc = ChartHelper.collectRanges(sview, model.getIndex(), editor.getMode(), false);
					wizardModel.sheetView = sview;
				}
			}
			if (wizardModel.canUseSelection(vc)) {
				try {
					ChartHelper.bindContext(actx);
					// With isTypeShown, type 2 is applied with no dialog; otherwise the creation
					// dialog (type 4) opens.
					if (isTypeShown) {
						wizardModel.applyType(2);
					} else {
						new ChartWizardDialog(frame, 4, wizardModel).show();
					}
				} catch (Exception e) {
					// Failures are only printed, so the caller carries on as if the wizard had
					// run.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns true only when a chart editor was found and the edit dialog was shown; false sends
	 * the caller to the new-chart path.
	 */
	public boolean showChart(AppContext2 actx, Frame frame, boolean isTypeShown, boolean useFirstRange) {
		ChartControl chartEditor = null;
		ISolidObject[] array = null;
		ISolidObject data = null;
		int type = -1;
		SpreadsheetView sview = actx.getHost().getSheetController().getSpreadsheetView();
		SheetModel2 model = sview.getActiveSheet();
		boolean multiSelect = model.isMultiSelect();
		IShapeMediator mediator = null;
		if (multiSelect) {
			EditController edit = sview.getEditorAt(model.getActiveIndex());
			if (edit instanceof EditController) {
				chartEditor = ((ChartObject) edit).getChartEditor();
				type = 2;
				array = chartEditor.getMediator().getSelectedObjects();
			}

			if (array != null) {
				for (int i = 0, len = array.length; i < len; i++) {
					// Takes the first selected shape holding a ChartObject whose editor fill mode
					// is not -1, turns off its repaint and stops searching.
					if (array[i].isSelected() && array[i].getDataByPointer() instanceof ChartObject) {
						ChartControl temp = ((ChartObject) array[i].getDataByPointer()).getChartEditor();
						if (temp == null || temp.getFillMode() == -1)
							continue;
						data = array[i];
						mediator = chartEditor.getMediator();
						chartEditor = temp;
						type = 0;
						((ChartObject) array[i].getDataByPointer()).setRepaintEnabled(false);
						break;
					}
				}

			}

		} else {
			// 单元格浮动对象选中情况
			array = (ISolidObject[]) model.getShapeModel().call(8, null);
			// Single floating shape: a chart opens for editing, a group sets isGroup, and a smart
			// shape has its chart children stop editing with no dialog.
			if (array != null && array.length == 1) {
				if (array[0].getDataByPointer() != null && array[0].getDataByPointer() instanceof ChartObject) {
					ChartControl temp = ((ChartObject) array[0].getDataByPointer()).getChartEditor();
					if (temp != null && temp.getFillMode() != -1) {
						chartEditor = temp;
						data = array[0];
						mediator = (IShapeMediator) actx.getCommands().invoke(21, null);
						type = 0;
						((ChartObject) array[0].getDataByPointer()).setRepaintEnabled(false);
					}
				} else if (array[0].isGroup()) {
					this.isGroup = true;
					return false;
				} else if (array[0] instanceof SmartShapeInterface) {
					ISolidObject[] objs = ((SmartShapeInterface) array[0]).getCurrentObjects();
					if (objs == null)
						return false;
					JComponent com = (JComponent) ((IShapeMediator) actx.getCommands().invoke(21, null)).getView();
					for (int i = 0; i < objs.length; i++) {
						SolidContentInterface arrayData = objs[i].getDataByPointer();
						if (arrayData != null && arrayData instanceof ChartObject) {
							((ChartObject) arrayData).stopEdit(com);
						}
					}
					return false;
				}
			}
			// With no chart found in the shape, falls back to a chart in the active cell, kept
			// only when its editor's parent is an ObjectMediatorHub.
			if (type != 0) {
				Object object = model.getObjectAt(model.getActiveRow(), model.getActiveColumn());
				if (object instanceof ChartObject) {
					chartEditor = ((ChartObject) object).getChartEditor();
					if (chartEditor.getParent() instanceof ObjectMediatorHub) {
						type = 1;
					} else {
						chartEditor = null;
					}
				}
			}
		}
		if (chartEditor != null) {
			ChartHelper.reset();
			int dialog = 0;
			// For fill modes 13, 14, 26 and 27, origin X 8 or 9 or a valid origin clears the
			// stroke width; any other origin opens the task with dialog value 6 in place of 0.
			if (chartEditor.getFillMode() == 13 || chartEditor.getFillMode() == 14
					|| chartEditor.getFillMode() == 26 || chartEditor.getFillMode() == 27) {
				if(chartEditor.getOriginX() == 8 
						||  chartEditor.getOriginX() == 9
						|| ChartUtil.isValidOrigin(chartEditor.getOriginX(), chartEditor.getOriginY())) 
				{
					chartEditor.setStrokeWidth(0);
				}else {
					dialog = 6;
				}
			}
			ChartEditTask wizardModel = new ChartEditTask(dialog, model, chartEditor, type, data, (ShapeController) mediator);
			new ChartWizardDialog(frame, 0, wizardModel).show();
			return true;
		}
		return false;
	}

}
