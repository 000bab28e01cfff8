/*
 * Shows three radio buttons that set how the selected chart object follows cells: size and
 * position change with cells, size fixed but position follows cells, or both fixed. Each choice
 * becomes an undoable edit. bind must run first, because selected writes the chosen index into the
 * AxisSettings model that bind stores. On a choice, selected resolves the chart view and stops if
 * the sheet is locked. It then groups a chart edit action and, on the drawing layer, a shape
 * snapshot into one CompoundEdit and updates the model. When the model allows the change, it
 * commits the edit, syncs the selected shape's cell position and refreshes the view.
 */
package app.chart.axis;

import app.chart.edit.ChartEditAction;
import sheet.edit.CompoundEdit;
import app.shape.edit.ShapeSnapshot;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartActions;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartHelper;
import game.commonkit.ChartUtils;
import game.commonkit.CommonKit;
import game.commonkit.SheetFormulaUtil;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import layout.LayoutConstants;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class CellFormatPanel extends EPanel implements EButtonGroupListener, ActionListener, ITaskPanel {
	private EPanel openPanel;
	private ERadioButton noSizeRadio;
	private ERadioButton fixedSizeRadio;
	private ERadioButton fixedSizeProportionateRadio;
	private EButtonGroup shapeModeGroup;
	private AxisSettings optionsModel;
	private AppContext2 editorPane;
	/**
	 * Bottom edge of the third radio button, computed once in initComponents, so a host can place
	 * content below the buttons through getCellPositionHeight.
	 */
	private int cellPositionHeight;

	public CellFormatPanel(EPanel panel, AppContext2 context) {
		this.openPanel = panel;
		this.editorPane = context;
		this.initComponents();
	}

	private void initComponents() {
		this.setOpaque(false);
		int x = LayoutConstants.columnX;
		int y = LayoutConstants.gap;
		this.noSizeRadio = new ERadioButton(" 大小和位置随单元格而变(S)", false, 'S');
		this.noSizeRadio.added(this, x, y);
		y += LayoutConstants.rowStep * 3;
		this.fixedSizeRadio = new ERadioButton(" 大小固定，位置随单元格而变(M)", false, 'M');
		this.fixedSizeRadio.added(this, x, y);
		y += LayoutConstants.rowStep * 3;
		this.fixedSizeProportionateRadio = new ERadioButton(" 大小和位置均固定(D)", false, 'D');
		this.fixedSizeProportionateRadio.added(this, x, y);
		this.cellPositionHeight = this.fixedSizeProportionateRadio.getY() + this.fixedSizeProportionateRadio.getHeight();
		// Array order fixes the indices the group reports: 0 for noSizeRadio, 1 for
		// fixedSizeRadio, 2 for fixedSizeProportionateRadio; the same indices go to setOptionMode
		// and come back from getSelectedIndex.
		this.shapeModeGroup = new EButtonGroup(
				new ERadioButton[] { this.noSizeRadio, this.fixedSizeRadio, this.fixedSizeProportionateRadio }, null, this);
	}

	public void bind(AxisSettings settings) {
		this.optionsModel = settings;
		this.shapeModeGroup.setSelectIndex(settings.getSelectedIndex());
	}

	public void resizeComponents(int width, int height) {
		this.setSize(width, height);
	}

	public int getCellPositionHeight() {
		return this.cellPositionHeight;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
	}

	@Override
	public void selected(EButtonGroup group, int index) {
		if (group.equals(this.shapeModeGroup)) {
			ChartControl control = ChartAccess.getChartViewWith(this.editorPane, false, true);
			ObjectMediatorHub editor = this.editorPane.getMediatorHub();
			ISolidObject v = null;
			if (control != null) {
				if (control.isDrawingLayer() && editor != null) {
					// Only the first selected object is kept, and only on the drawing layer with a
					// mediator hub; when it stays null the cell-position sync below is skipped.
					v = ((IShapeMediator) editor.invoke(21, null)).getSelectedObjects()[0];
				}

				SpreadsheetView view = control.document.getBinder().getActiveSheet();
				// A locked active sheet returns here unless its flags have bit 8192 set, so
				// neither an edit is built nor the model changed.
				if (view != null && view.getActiveSheet() != null && view.getActiveSheet().isLocked()
						&& (view.getActiveSheet().getFlags() & 8192) == 0) {
					return;
				}

				ShapeSnapshot snapshot = null;
				// Both undo records are created before setOptionMode runs, so they are built while
				// the model still holds the previous mode.
				ChartEditAction edit = ChartActions.createEditAction(control, false, new int[] { control.chartIndex });
				if (control.isDrawingLayer()) {
					snapshot = new ShapeSnapshot(
							(IShapeMediator) editor.invoke(21, null),
							((IShapeMediator) editor.invoke(21, null)).getSelectedObjects(), 2);
				}

				CompoundEdit compound = new CompoundEdit();
				compound.add(edit);
				compound.add(snapshot);
				compound.end();
				// The mode is stored even when isChangeAllowed then returns false; in that case
				// nothing is committed, the shape is not updated and no refresh happens.
				this.optionsModel.setOptionMode(index);
				if (this.optionsModel.isChangeAllowed()) {
					// With neither a chart selection nor the drawing layer, no edit is committed,
					// but the shape sync and modified flag below still run.
					if (ChartUtils.isChartSelectionKind()) {
						ChartHelper.commitChartEdit(control.getSurface(), control.getOwnerObject(), compound, "设置对象格式");
					} else if (control.isDrawingLayer()) {
						SheetFormulaUtil.applyFormula(control.getSurface(), compound, "设置对象格式", view.getPath(),
								view.getSelectedIndices(), true, true, true);
					}

					if (v != null && v.getCellPosition() != this.optionsModel.getSelectedIndex()) {
						v.setCellPosition(this.optionsModel.getSelectedIndex());
					}

					CommonKit.setModified(control.document, control.chartIndex, true);
					control.document.getBinder().refreshView();
				}
			}
		}

	}

	@Override
	public JComponent getComponent() {
		return null;
	}

	@Override
	public int getMinHeight(int width) {
		return 0;
	}

	@Override
	public void willBeRemoved() {
		// Drops held references and detaches this listener from the group; bind cannot be used
		// afterwards because the group is gone.
		this.openPanel = null;
		this.optionsModel = null;
		this.editorPane = null;
		this.noSizeRadio = null;
		this.fixedSizeRadio = null;
		this.fixedSizeProportionateRadio = null;
		if (this.shapeModeGroup != null) {
			this.shapeModeGroup.removeEButtonGroupListener(this);
			this.shapeModeGroup = null;
		}

	}

	@Override
	public void hasBeenAdded() {
	}

	@Override
	public Object checkInfo(int type, Object info) {
		return null;
	}
}
