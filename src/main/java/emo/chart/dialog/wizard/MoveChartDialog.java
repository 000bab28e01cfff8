/*
 * Runs a modal dialog that moves a chart to one of three places: a sheet with a typed name, an
 * existing sheet picked from a combo, or a cell address. The constructor builds the three options
 * and preselects the one that matches where the chart sits now. OK calls applyMove, which checks
 * the input and hands off to moveToNewSheet, moveToSheet or moveToCell. Each of these reads
 * moveMode (0 shape object, 1 object held in the active cell, 2 the chart's own sheet) to copy the
 * chart's row, detach the source and rebuild the chart at the target. The fields sheet, moveMode
 * and chartObject are shared by all three, and moveToCell, moveToSheet and moveToNewSheet can
 * reassign or dispose them.
 */
package emo.chart.dialog.wizard;

import emo.chart.control.AuxHandleSet;
import emo.chart.control.ChartHelper;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartEditUtil;
import emo.chart.control.ChartElementBar;
import emo.chart.control.ChartHelperManager;
import emo.chart.control.ChartViewHelper;
import game.commonkit.ColorUtil;
import game.commonkit.CommonKit;
import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.DoorElement;
import emo.doors.DoorsUtil;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ERange;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.CellNavigator;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetTabHost;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;
import app.props.CellAddress;
import app.chart.data.ChartObject;
import app.chart.data.ChartUtil;
import app.chart.mouse.ChartEditController;
import doc.edit.EditController;
import app.jalsalio.JalsaLioData;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;
import app.format2.DataSeries;
import app.format2.PictureObject;
import app.attr.FlagsAttr;
import app.office.labels.ChartDialogLabels;
import app.clipboard.SelectionEvent;
import app.clipboard.ShapeEditView;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeUtils;
import app.shape.ShapeObject;
import ui.LayoutMetrics;
import ui.metrics.DialogMetrics;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JComponent;
import app.sheet.edit.SheetUtil;

public class MoveChartDialog extends EDialog implements ActionListener,
		EButtonGroupListener, TextEventListener {

	/**
	 * Option indexes are fixed by the array built in the constructor: 0 new sheet name, 1 existing
	 * sheet, 2 cell address. applyMove, focusActiveField and the text listeners all rely on this
	 * order.
	 */
	private EButtonGroup buttonGroup;
	private WizardTextField nameField;
	private ERange rangeField;
	private EComboBox sheetCombo;

	private ERadioButton rangeRadio;
	private ERadioButton existingRadio;
	private ERadioButton newRadio;

	/**
	 * True when the caller passes cellType 0. The cell option is then never placed on the panel
	 * but is still created, so the group keeps three entries and index 2 stays valid.
	 */
	private boolean rangeHidden;

	/**
	 * Static, so it is shared by every instance: init receives the previous value and its result
	 * is stored back for the next dialog.
	 */
	private static int savedLayout;
	private ChartControl chartControl;
	private SheetModel2 sheet;

	/**
	 * Captured once at construction from ChartHelper.listTargetSheets; isNameInSheetList checks
	 * against this snapshot, so sheets added later are not seen.
	 */
	private String[] sheetNames;
	/**
	 * The chart's current placement as given by the caller. Each mover branches on it to decide
	 * how the source is detached; the constructor overwrites it only briefly to preselect an
	 * option.
	 */
	private int moveMode;
	/**
	 * The shape that wraps the chart, when one exists. moveToSheet and moveToNewSheet dispose it
	 * and set it to null in mode 0, and moveToSheet then builds a replacement at the target.
	 */
	private ISolidObject chartObject;
	private IShapeMediator mediator;
	/**
	 * Set when the shape model reports at least one current object. It disables the cell option
	 * and makes moveToCell refuse the move.
	 */
	boolean objectsSelected;


	public MoveChartDialog(Frame parent, int type, ChartControl chtControl,
			ISolidObject chtObject, IShapeMediator imediator, int cellType) {
		super(parent, true);
		setTitle("\u79fb\u52a8\u56fe\u8868");

		int nWidth = DialogMetrics.moveChartWidth;
		int nHeight = DialogMetrics.moveChartHeight;

		int nTextX = DialogMetrics.moveChartFieldX;
		int textWidth = DialogMetrics.moveChartFieldWidth;
		int y = UIConstants.DPIAdjust(5);
		// Rows are stacked vertically: each row starts one row height plus 6 DPI-adjusted pixels
		// below the row above it.
		int deltaY = y + LayoutMetrics.rowHeight + UIConstants.DPIAdjust(6);
		int deltaY0 = deltaY + LayoutMetrics.rowHeight + UIConstants.DPIAdjust(6);

		chartControl = chtControl;
		// The sheet that owns the chart's document. Every mover treats it as the source of the
		// move.
		sheet = (SheetModel2) chartControl.document.getOwnerDoor();
		moveMode = type;
		chartObject = chtObject;
		mediator = imediator;


		rangeHidden = cellType == 0;

		// 移到新工作表
		newRadio = new ERadioButton(
				ChartDialogLabels.positionLabels[2], false, 'S');
		newRadio.added(panel, UIConstants.DPIAdjust(10), y);
		newRadio.addActionListener(this);

		// 新工作表名
		nameField = new WizardTextField(
				(type == 2 ? sheet.getName()
						: (sheet.getSpreadsheetView().getNewSheetName())), textWidth,
				31);
		nameField.added(panel, nTextX, y, null, 0, this);

		// 移到现有工作表
		existingRadio = new ERadioButton(
				ChartDialogLabels.positionLabels[3], true, 'O');
		existingRadio.added(panel, UIConstants.DPIAdjust(10), deltaY);
		existingRadio.addActionListener(this);

		// The list can be empty; the existing-sheet option and the combo are then disabled further
		// down.
		sheetNames = ChartHelper.listTargetSheets(0,
				0, type, sheet);

		sheetCombo = new EComboBox(sheetNames, textWidth);
		sheetCombo.added(panel, nTextX, deltaY, null, 0, this);

		// A standalone sheet leaves the combo on its default item instead of selecting the source
		// sheet's name.
		if (!sheet.isStandalone()) {
			sheetCombo.setSelectedItem(sheet.getName());
		}
		sheetCombo.addActionListener(this);

		if (!rangeHidden) {
			// 移至单元格
			rangeRadio = new ERadioButton(ChartDialogLabels.positionLabels[4],
					false, 'C');
			rangeRadio.added(panel, UIConstants.DPIAdjust(10), deltaY0);
			rangeRadio.addActionListener(this);

			rangeField = new ERange(ChartHelper.getDefaultCell(0,
					type, sheet), textWidth, 4104);
			rangeField.added(panel, nTextX, deltaY0, new ELabel(), 0, this);
		} else {
			// Placeholder controls that are never added to the panel, so later enable calls and
			// the button group can treat all three options alike.
			rangeRadio = new ERadioButton();
			rangeField = new ERange(null, 0, 0);
		}

		// check if objects are selected
		ISolidObject[] result = chartControl.getShapeModel().getCurrentObjects();
		objectsSelected = false;
		if (result != null) {
			int len = result.length;
			if (result != null && len > 0) {
				objectsSelected = true;
			}
		}
		// The text listener on the range editor is registered only when the cell option is usable,
		// so typing there can never select a disabled option.
		if (objectsSelected) {
			rangeRadio.setEnabled(false);
			rangeField.setEnabled(false);
			rangeField.editor.setEnabled(false);
		} else {
			rangeField.editor.getTextModel().addTextEventListener(this);
		}

		// 创建组
		buttonGroup = new EButtonGroup(new ERadioButton[] {
				newRadio, existingRadio, rangeRadio },
				this, this);

		// 预选与当前移动方式对应的选项，之后恢复原来的移动方式
		if (type == 0) {
			moveMode = 1;
		} else if (type == 1) {
			moveMode = 2;
		} else if (type == 2) {
			moveMode = 0;
		}
		buttonGroup.setSelectIndex(moveMode);

		nameField.getTextModel().addTextEventListener(this);
		moveMode = type;

		// 确定和取消按钮
		ok = new EButton("\u786e\u5b9a", panel, nWidth
				- LayoutMetrics.buttonWidth * 2
				- LayoutMetrics.buttonGap, nHeight - LayoutMetrics.buttonBottomMargin
				- (rangeHidden ? UIConstants.DPIAdjust(15) + 8 : 0), this);
		ok.addActionListener(this);
		cancel = new EButton("\u53d6\u6d88",
				panel, nWidth - LayoutMetrics.buttonWidth, ok.getY(), this);


		savedLayout = init(savedLayout, nWidth, nHeight
				- (rangeHidden ? UIConstants.DPIAdjust(15) + 8 : 0));

		// In a read-only state only the new-name option stays active; the existing-sheet and cell
		// options are turned off.
		if (!(chartControl.getAppContext().getAppState().isEditable(chartControl.getAppContext()))) {
			rangeRadio.setEnabled(false);
			existingRadio.setEnabled(false);
			sheetCombo.setEnabled(false);
			rangeField.setEnabled(false);
			rangeField.editor.setEnabled(false);
		}
		if (sheetNames.length == 0) {
			sheetCombo.setEnabled(false);
			existingRadio.setEnabled(false);
		}


		// Puts focus on the field that belongs to the preselected option, so the user can start
		// typing right away.
		focusActiveField();
	}

	/**
	 * Focuses the field of the selected option: index 0 selects the name text, index 2 selects the
	 * range text, and any other index focuses the combo. applyMove calls it after a refusal so the
	 * user lands back on the value that needs correcting.
	 */
	private void focusActiveField() {
		int index = buttonGroup.getSelectIndex();
		if (index == 0) {
			nameField.selectAll();
			nameField.requestFocus();
		} else if (index == 2) {
			rangeField.editor.selectAll();
			rangeField.editor.requestFocus();
		} else {
			sheetCombo.requestFocus();
		}
	}


	/**
	 * Nothing to do here; the selected index is read from the button group only when OK is
	 * pressed.
	 */
	@Override
	public void selected(EButtonGroup buttongroup, int nIndex) {
	}


	@Override
	public void textChanged(TextEvent textevent) {
	}


	/**
	 * Compares document identity to find which field changed: editing the name selects option 0
	 * and editing the range selects option 2. Changes to other documents are ignored.
	 */
	@Override
	public void textInserted(TextEvent textevent) {
		DocumentModel document = textevent.getDocument();
		if (document == nameField.getDocumentModel()) {
			// 激活新工作表名
			buttonGroup.setSelectIndex(0);
		} else if (document == rangeField.editor.getDocumentModel()) {
			// 激活移至单元格
			buttonGroup.setSelectIndex(2);
		}
	}


	/**
	 * Uses the same mapping as textInserted, so deleting text also switches the selected option.
	 */
	@Override
	public void textRemoved(TextEvent textevent) {
		DocumentModel document = textevent.getDocument();
		if (document == nameField.getDocumentModel()) {
			// 激活新工作表名
			buttonGroup.setSelectIndex(0);
		} else if (document == rangeField.editor.getDocumentModel()) {
			// 激活移至单元格
			buttonGroup.setSelectIndex(2);
		}
	}


	@Override
	public void textUpdated(TextEvent textevent) {
	}


	/**
	 * Choosing a sheet in the combo selects the existing-sheet option, and clicking a radio moves
	 * focus onward. OK performs the move with repaint and observers suspended. The dialog closes
	 * only when applyMove returns true; other sources are ignored.
	 */
	@Override
	public void actionPerformed(ActionEvent actioneevent) {
		if (actioneevent == null) {
			return;
		}
		Object source = actioneevent.getSource();
		if (source == sheetCombo) {
			buttonGroup.setSelectIndex(1);
		} else if (source == newRadio) {
			newRadio.transferFocus();
		} else if (source == existingRadio) {
			existingRadio.transferFocus();
		} else if (source == rangeRadio) {
			rangeRadio.transferFocus();
		} else if (source == ok) {

			// Both flags are saved and restored after applyMove whatever its result. Because this
			// restore runs last, the final repaint state is the saved one even though the movers
			// switch repaint back on themselves.
			boolean f1 = chartControl.getAppContext().isRepaintEnabled();
			boolean f2 = chartControl.getAppContext().isObserverEnabled();
			chartControl.getAppContext().setRepaintEnabled(false);
			chartControl.getAppContext().setObserverEnabled(false);
			// An edit that is still in progress is finished first, so the rows copied by the
			// movers hold its result.
			if (chartControl.isReady()) {
				chartControl.finishEdit();
			}

			if (applyMove()) {
				close();
			}

			chartControl.getAppContext().setRepaintEnabled(f1);
			chartControl.getAppContext().setObserverEnabled(f2);
		}
	}


	/**
	 * Returns true to let the dialog close and false to keep it open. It validates the input of
	 * the selected option, then calls the matching mover; a move that is refused or declined
	 * returns false and leaves the dialog open.
	 */
	private boolean applyMove() {
		int nIndex = buttonGroup.getSelectIndex();

		if (nIndex == 0) {
			// 图表:新工作表名
			if (sheet.getSheet().getWorkbookView().isSheetLimitReached()) {
				MessageBox.show("w11414");
				return false;
			}

			String sheetName = nameField.getText();
			SheetModel2 sheet2 = sheet.getSpreadsheetView().getSheetByName(sheetName);

			// A name that matches an existing sheet which currently has a shape selected is
			// refused.
			if ((sheet2 != null) && (sheet2.isShapeSelected())) {
				MessageBox.show("w11245");
				focusActiveField();
				return false;
			}

			if (!SheetUtil.isValidSheetName(sheetName)) {
				MessageBox.show("w10143");
				return false;
			}

			// The chart already lives on its own sheet and the name is unchanged, so there is
			// nothing to move and the dialog just closes.
			if (sheetName.equals(sheet.getName())
					&& moveMode == 2) {
				return true;
			}

			// A name that already exists in the workbook is handled as a move onto that sheet. It
			// needs a confirming reply of 0 and the name must be in the target list captured at
			// construction; otherwise focus returns to the field.
			if (isNameInBook(sheetName)) {
				int reply = MessageBox.show("c50341");
				if (reply != 0) {
					// user was "NO"
					focusActiveField();
					return false;
				} else if (!isNameInSheetList(sheetName)) {
					focusActiveField();
					return false;
				} else {
					if (!moveToSheet(sheetName)) {
						focusActiveField();
						return false;
					}
				}
			} else {
				// For a new name the view must allow one more sheet. moveToNewSheet returns
				// nothing, so this path ends at the final return true.
				if (!sheet.getSpreadsheetView().canAddSheet()) {
					MessageBox.show("w10714");
					return false;
				}
				moveToNewSheet(sheetName);
			}
		} else if (nIndex == 1) {
			// 图表:工作表
			String whichSheetToMove = (String) sheetCombo
					.getSelectedItem();

			// Picking the sheet that already holds the chart as a shape object needs no move.
			if (sheet.getName().equals(whichSheetToMove)
					&& moveMode == 0) {
				return true;
			}
			if (!moveToSheet(whichSheetToMove)) {
				focusActiveField();
				return false;
			}
		} else if (nIndex == 2) {

			// 图表:单元格

			CellAddress selection = (CellAddress) rangeField
					.getCellAddress();
			// A null address means the text could not be read as a cell reference.
			if (selection == null) {
				rangeField.editor.requestFocus();
				MessageBox.show("w10112");
				return false;
			}
			int errorType = rangeField.getErrorType();
			if (errorType != 0) {
				rangeField.showError(errorType);
				return false;
			}
			// The address's book and sheet names are joined to find the workbook, and its start
			// index resolves the sheet inside it.
			if (selection instanceof CellAddress) {
				CellAddress addr = (CellAddress) selection;
				SpreadsheetView rangeSheet = chartControl.getAppContext().getBookManager()
						.findBook(addr.getBookName() + addr.getSheetName())
						.getWorkbookView();
				SheetModel2 dbSheet = rangeSheet.getSheetById(addr.resolveStartIndex(chartControl.getAppContext()));

				// Refused when the target sheet has a shape selected, or when the target is in a
				// different workbook view from the source.
				if (dbSheet.isShapeSelected() || (sheet != null && rangeSheet != sheet.getSpreadsheetView())) {
					MessageBox.show("w10112");
					return false;
				}
				// A chart that occupies its own sheet cannot be moved to a cell on that same
				// sheet.
				if (addr.resolveStartIndex(chartControl.getAppContext()) == sheet.getIndex()
						&& moveMode == 2) {
					rangeField.editor.selectAll();
					rangeField.editor.requestFocus();
					MessageBox.show("w10111");
					return false;
				}
				String sheetName = addr.getSheetName();
				if ((sheetName != null) && (sheetName.length() > 0)) {
				}
			}
			// The range text must also pass ChartHelper.hasChartData for the source sheet before
			// any move starts.
			if (!ChartHelper.hasChartData(sheet,
					rangeField.getText())) {
				rangeField.editor.selectAll();
				rangeField.editor.requestFocus();
				MessageBox.show("w10111");
				return false;
			}
			// From here the move's own result decides whether the dialog closes.
			return moveToCell((CellAddress) selection);
		}

		return true;
	}


	/**
	 * Scans every sheet name in the workbook view with a case-sensitive equals; returns false for
	 * an empty list.
	 */
	protected boolean isNameInBook(String sheetName) {
		final String[] names = sheet.getSpreadsheetView().getSheetNames();
		String tmpName;
		for (int i = 0; i < names.length; i++) {
			tmpName = names[i];
			if (sheetName.equals(tmpName)) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Same scan but over the target list captured at construction, which can be narrower than the
	 * full workbook.
	 */
	protected boolean isNameInSheetList(String sheetName) {
		String tmpName;
		for (int i = 0, length = sheetNames.length; i < length; i++) {
			tmpName = sheetNames[i];
			if (sheetName.equals(tmpName)) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Move the chart to a particular cell address.
	 */
	public boolean moveToCell(CellAddress addr) {
		// Refuses the move whenever objects were selected when the dialog opened, even if the cell
		// option was reached some other way.
		if (objectsSelected) {
			return false;
		}

		int column = addr.getColumn();
		int row = addr.getRow();

		SpreadsheetView sheetView = sheet.getSpreadsheetView();
		SheetModel2 moveToSheet = sheetView.getSheetById(addr
				.resolveStartIndex(chartControl.getAppContext()));

		// A chart that occupies its own sheet is not placed into a target that is itself a chart
		// sheet; the user is told and nothing changes.
		if ((moveMode == 2)
				&& (moveToSheet != null) && moveToSheet.isChartSheet()) {
			MessageBox.show("w11414");
			return false;
		}

		// 确定地址是否在合并区域内
		CellRange range = new CellRange(column, row, column, row);
		// The single-cell range is queried first; any non-null answer ends the move silently with
		// false.
		if (sheetView.getCellValue(moveToSheet, range, 70) != null) {
			return false;
		}

		// A chart-sheet target without flag bit 8192 is refused and focus returns to the range
		// field.
		if ((moveToSheet != null) && moveToSheet.isChartSheet()
				&& !((moveToSheet.getFlags() & 8192) != 0)) {
			rangeField.editor.selectAll();
			rangeField.editor.requestFocus();

			MessageBox.show("w11393");
			return false;
		}

		// 系统提示是否覆盖
		Object cellObject = moveToSheet.getCellObject(column, row);
		if ((cellObject != null))
			if (!hasChartsInRange(moveToSheet, range.getFirstColumn(), range
					.getFirstRow(), range.getLastColumn(), range.getLastRow())) {
				if (MessageBox.show("w20121") != 0) {
					return true;
				}
			}

		// Connectors of the sheet being given up are cleared before that sheet is removed further
		// down.
		if (moveMode == 2) {
			// Make sure there is no leftover connector.
			sheetView.getWorkbookHandle().getConnectorManager()
					.removeConnectors(new SheetModel2[] { sheet });
		}

		// The row stays in the source door unless the target sheet differs; then it is copied into
		// the target door and the copy's index is used from here on.
		DoorData origdoor = chartControl.document;
		DoorData destdoor = origdoor;
		int destIndex = chartControl.chartIndex;

		if (sheet.getIndex() != addr.resolveStartIndex(chartControl.getAppContext())) {
			destIndex = DoorsUtil.copyRow(origdoor,
					destIndex, moveToSheet.getDoorData(),
					-1, 33554432);
			destdoor = moveToSheet.getDoorData();
			ChartHelper.prepareMove(chartControl.getAppContext());
		}

		if (chartObject != null) {
			chartObject.removeAllConnector();
		}

		ChartUtil.applyTypedAction(destdoor, destIndex,
				196608, -1, -1,
				32703, false);

		ChartControl chtControl = chartControl;
		ChartObject chartEditor = chtControl.getChartEditor();

		// Points the chart editor at the row in its destination and removes its shape there.
		chartEditor.setObjectPointer(destIndex);
		chartEditor.removeShape(destdoor);

		// Mode 0 takes the shape mediator from the hub, or from the edit view on an editor sheet.
		// It removes the shape from that model, announces the selection change, then deletes the
		// data entry (key 48) and shape entry (key 26) from the source door.
		if (moveMode == 0) {
			IShapeMediator imediator = (IShapeMediator) chartControl
					.getAppContext().getMediatorHub()
					.invoke(21, null);
			if (sheet.isEditorSheet()) {
				imediator = sheet.getEditController().getEditView().getMediator();
			}

			// Editing is stopped through the view of the mediator given to the constructor, not
			// the one looked up just above.
			ShapeEditView view = (ShapeEditView) mediator.getView();
			chartEditor.stopEdit(view);

			// 要删除图表对象
			imediator.getModel().removeObject(
					chartObject, 0);

			imediator.getModel()
					.fireStateChangeEvent(
							SelectionEvent.obtainSingle(imediator
									.getView(), chartObject));

			DoorsUtil.removeEntry(origdoor,
					48, chartObject.getDataPointer(), origdoor
							.size());
			DoorsUtil.removeEntry(origdoor,
					26, chartObject.getShapePointer(), origdoor
							.size());

		} else if (moveMode == 1) {
			// Mode 1 clears only the object reference in the active cell and keeps the rest of
			// that cell's data.
			sheet.setCellValue(sheet.getActiveColumn(), sheet.getActiveRow(),
					sheet.getCellObject(sheet.getActiveColumn(),
							sheet.getActiveRow()).withObject(null));

		} else if (moveMode == 2) {
			// Mode 2 changes attribute 19 only when it currently reads 1, applies two more
			// actions, then deletes the source sheet.
			if (CommonKit.getItemAttr(destdoor,
					destIndex, 196608,
					19, -210, false) == 1) {
				ChartUtil.applyTypedAction(destdoor, destIndex,
						196608,
						-1, -1,
						19, true);
			}

			ChartUtil.applyTypedAction(destdoor, destIndex,
					196608, -1, -1,
					16198, false);

			ChartUtil.applyTypedAction(destdoor, destIndex,
					196608, -1, -1,
					16197, false);
			sheetView.removeSheetsByIds(new int[] { sheet.getIndex() });
		}

		// From here the dialog's sheet field points to the target, so later code and any later
		// call see the target as the chart's sheet.
		sheet = moveToSheet;

		boolean insideUsedArea = false;
		int originalCellHeight = 0;
		int originalCellWidth = 0;
		Vector range2 = sheet.getMergedRanges();
		// 360 by 216 points converted to pixels; these minimums are applied to the target row and
		// column below.
		int w = (int) (360.0F * DlgUtility.POINT_TO_PIXEL);
		int h = (int) (216.0F * DlgUtility.POINT_TO_PIXEL);
		// Checks whether the target cell lies in a merged range, with inclusive bounds. For
		// example a merge over columns 2..4 and rows 1..3 contains cell (3,2), so row and column
		// sizes are left alone.
		if (range2 != null) {
			for (int x = 0; x < range2.size(); x++) {
				CellRange range3 = (CellRange) range2
						.elementAt(x);
				int c0, c1, r0, r1;
				c0 = range3.getStartColumn();
				r0 = range3.getStartRow();
				c1 = range3.getEndColumn();
				r1 = range3.getEndRow();
				if ((column >= c0) && (column <= c1) && (row >= r0)
						&& (row <= r1)) {
					insideUsedArea = true;
					break;
				}
			}
		}
		if (insideUsedArea == false) {
			originalCellWidth = sheet.getColumnWidthAt(column);
			originalCellHeight = sheet.getRowHeight(row);
		}
		chartControl.getAppContext().setRepaintEnabled(false);

		ChartUtil.applyTypedAction(destdoor, destIndex,
				196608, -1, -1,
				-198, true);
		ChartControl chtControl1 = chartEditor
				.getChartEditor();
		chtControl1.setDirty(true);
		chtControl1.resetState();
		chtControl1.setStrokeWidth(-1);
		chtControl1.applyMode(5, true, -1);
		chtControl1.applyMode(2, false, 1);

		// Sizes are only raised, never reduced: the row height goes up to at least w and the
		// column width to at least h.
		if (!insideUsedArea) {
			if (originalCellHeight < w) {
				sheet
						.setRowHeight(row, w, false,
								null);
			}
			if (originalCellWidth < h) {
				sheet
						.setColumnWidth(column, h, false,
								null);
			}
		}
		sheet.placeChart(column, row, chartEditor);

		// Saves the chart's attribute entry at its new position in the destination door.
		FlagsAttr chartcosthd = (FlagsAttr) destdoor
				.getEntry(
						chartEditor.getObjectPointer(),
						0);
		chartcosthd.justSave(
				sheet.getSheet()
						.getSaveContext(), destdoor,
				destIndex,
				0, false, 0);

		// Selects the target cell, then asks the hub to switch to the target sheet and move the
		// navigator to the cell.
		sheetView.setSelection(sheetView,
				sheet, column, row, column, row);
		ObjectMediatorHub mediatorHub = chtControl1.getAppContext()
				.getMediatorHub();
		mediatorHub.invoke(
				40, ColorUtil
						.box(sheet.getIndex()));
		((CellNavigator) mediatorHub.invoke(
				25, null)).moveTo(
				column, row);
		mediatorHub
				.invoke(
						51,
						new int[] {
								(Integer) mediatorHub
										.invoke(
												9,
												null),
								column, row });
		sheet.getSheet().fireChanged();
		sheet.markDirty(0x2000000);
		// The undo history is cleared, so steps taken before the move cannot be undone after it.
		SheetFormulaUtil.getCurrentUndoManager(sheet.getSheet().getDrawingLayer()).reset();

		CommonKit.setModified(destdoor,
				destIndex, true);
		CommonKit.setModified(destdoor,
				destIndex, true);
		sheet.getShapeModel().call(
				21, null);
		ChartViewHelper
				.repaintCharts(chtControl1.getAppContext(),
						sheetView, true);

		// Repaint is switched back on here; actionPerformed then sets it to the value it saved.
		chtControl1.getAppContext().setRepaintEnabled(true);
		return true;
	}

	/**
	 * Scans the inclusive rectangle column by column and returns true at the first cell whose
	 * object is a series, chart or picture. Empty cells are skipped. moveToCell passes a single
	 * cell, so the loop runs once.
	 */
	private boolean hasChartsInRange(SheetModel2 sheet2,
			int startColumn, int startRow, int endColumn, int endRow) {
		int column, row;
		CellData cellData;

		// search each cell in the move range
		for (column = startColumn; column <= endColumn; column++) {
			for (row = startRow; row <= endRow; row++) {
				cellData = sheet2.getCellObject(column, row);
				if ((cellData != null)) {
					if ((cellData.getObject() != null)) {
						Object obj = cellData.getObject();
						if (((obj instanceof DataSeries))
								|| ((obj instanceof ChartObject))
								|| ((obj instanceof PictureObject))) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}


	/**
	 * Move the chart to the existing sheet with the name specified.
	 * 
	 * @param sheetName
	 *            sheet name
	 */
	public boolean moveToSheet(String sheetName) {
		// Moving a chart out of its own sheet is blocked when the workbook is at its sheet limit.
		if ((moveMode == 2)
				&& (sheet.getSheet().getWorkbookView().isSheetLimitReached())) {
			MessageBox.show("w11414");
			return false;
		}

		SpreadsheetView sheetView = sheet.getSpreadsheetView();
		ChartControl srcchart = null;

		Rectangle boundsW = new Rectangle();
		SheetModel2 currentSheet = sheet;
		DoorData origdoor = chartControl.document;
		int origindex = chartControl.chartIndex;

		DoorData destdoor = origdoor;
		int destIndex = origindex;
		int oattr = -1;
		int cellPosition = 0;
		boolean isObjectChart = false;
		float origWidth = 0, origHeight = 0;
		// Only a chart moved as a shape object keeps its original width and height, and only when
		// it is rebuilt on a sheet that is neither an editor sheet nor right-to-left.
		boolean resize = moveMode == 0
				&& chartObject != null;

		if (chartObject != null) {
			origWidth = chartObject.getWidth();
			origHeight = chartObject.getHeight();
		}

		ISolidObject[] damonShapeObjs = null;

		// For a different target sheet, chart sheets without flag bit 8192 are refused. Otherwise
		// attribute 32703 of the source row is copied into the target door, and the returned
		// reference is stored on the copied row later.
		if (sheetView.getSheetByName(sheetName).getIndex() != sheet
				.getIndex()) {
			currentSheet = sheetView.getSheetByName(sheetName);

			if ((currentSheet != null) && (currentSheet.isChartSheet())
					&& !((currentSheet.getFlags() & 8192) != 0)) {
				rangeField.editor.selectAll();
				rangeField.editor.requestFocus();

				MessageBox.show("w11393");
				return false;
			}
			destdoor = currentSheet.getDoorData();
			oattr = DoorsUtil.copyReference(
					32703,
					CommonKit.read(origdoor, origindex,
							196608,
							32703), origdoor,
					currentSheet.getDoorData(), 1);
		}

		SheetModel2 oldActiveSheet = ChartUtil.getActiveSheet(
				origdoor, origindex);
		// The chart's active sheet is a chart sheet that is the source sheet in the same document,
		// so there is nothing to move.
		if (oldActiveSheet != null
				&& ChartHelper.isChartSheet(oldActiveSheet)
				&& oldActiveSheet.getIndex() == sheet
						.getIndex()
				&& ((oldActiveSheet.getSheet().getDocument() == sheet
						.getSheet().getDocument()))) {
			// 相同的工作表,没事可做
			return true;
		}

		ChartObject chtControl = null;
		// Finds the ChartObject for the current placement: the active cell's object in mode 1, the
		// chart of the sheet's leader in mode 2, or the shape's data in mode 0. Mode 0 also
		// remembers the shape's cell position.
		if (moveMode == 1) {
			chtControl = (ChartObject) sheet.getCellObject(
					sheet.getActiveColumn(), sheet.getActiveRow());

		} else if (moveMode == 2) {
			chtControl = (ChartObject) sheetView
					.getChartObject(sheet.getLeader()
							.getIndex());
			damonShapeObjs = CommonKit.getShapeObjects(chtControl
					.getShape(), chtControl.getObjectPointer());

			srcchart = chtControl.getChartEditor();
			// A chart sheet whose shapes include a chart object (type 3) is left in place after the
			// message, and the call still reports success.
			if (ChartAccess.containsProtectedObject(damonShapeObjs)) {
				return true;
			}
			AuxHandleSet auxHandles = srcchart.getAuxHandles();
			Rectangle chartBound = auxHandles.getPlotBounds();
			if (damonShapeObjs != null) {
				isObjectChart = ChartAccess.isObjectChart(damonShapeObjs,
						auxHandles.getScaleX(), auxHandles
								.getScaleY(), auxHandles.getZoom());
			}
			// Mode 2 captures the chart bounds to reapply after the move. With a plot area and no
			// object chart, the plot is shifted by width3 and height2; for example a 200x100 plot
			// at (10,20) with offsets 5 and 7 gives (15,27,200,100). Otherwise the editor's full
			// pixel size is used.
			if ((chartBound.width * chartBound.height != 0) && !isObjectChart) {
				boundsW.setBounds((int) (chartBound.getX() + auxHandles
						.getWidth3()),
						(int) (chartBound.getY() + auxHandles.getHeight2()),
						(int) (chartBound.getWidth()),
						(int) (chartBound.getHeight()));
			} else {
				boundsW.setBounds(0, 0, srcchart
						.getWidthPixels(), srcchart.getHeightPixels());
			}
		} else {
			chtControl = (ChartObject) chartObject
					.getDataByPointer();
			cellPosition = chartObject.getCellPosition();
			damonShapeObjs = CommonKit.getShapeObjects(chtControl
					.getShape(), chtControl.getObjectPointer());
		}

		AppContext2 appContext = chartControl.getAppContext();
		appContext.setRepaintEnabled(false);

		// The row is copied only across sheets, and its attribute 32703 and chart bindings are
		// carried over to the copy.
		if (currentSheet.getIndex() != sheet.getIndex()) {
			destIndex = DoorsUtil.copyRow(origdoor, origindex,
					destdoor, -1,
					33554432);
			CommonKit.setAttribute(destdoor, destIndex,
					196608,
					32703, oattr);
			ChartAccess.copyChartBindings(origdoor, origindex,
					destdoor, destIndex);
		}

		ISolidObject[] damonShapeObjsCopy = CommonKit
				.getDoorShapeObjects(destdoor, destIndex, true);

		// Shape attributes are copied from the source shapes onto their counterparts in the
		// destination row.
		if (damonShapeObjs != null && damonShapeObjsCopy != null) {
			ShapeUtils.copyAttributes(
					damonShapeObjs, damonShapeObjsCopy);
		}
		SheetFormulaUtil.getCurrentUndoManager(appContext).reset();

		// Mode 1 runs hub command 46 on the editor's parent and drops the source row only when the
		// sheet changes. It then clears the active cell's object and refreshes that row and
		// column.
		if (moveMode == 1) {
			Container container = chtControl
					.getChartEditor().getParent();
			if (container instanceof ObjectMediatorHub) {
				((ObjectMediatorHub) container).invoke(
						46, null);
			}
			if (currentSheet.getIndex() != sheet.getIndex()) {
				DoorsUtil.removeRow(origdoor,
						origindex, origdoor.size());
			}
			sheet.setCellValue(sheet.getActiveColumn(),
					sheet.getActiveRow(),
					sheet.getCellObject(sheet.getActiveColumn(),
							sheet.getActiveRow()).withObject(null));
			sheetView.updateRow(sheet.getActiveRow(),
					72, false);
			sheetView.updateColumn(sheet.getActiveColumn(),
					19, false);
			sheet.refreshColumn(sheet.getActiveColumn(),
					true, null);
		} else if (moveMode == 2) {
			// Mode 2 drops the source sheet together with its connectors.
			sheetView.getWorkbookHandle().getConnectorManager()
					.removeConnectors(new SheetModel2[] { sheet });
			sheetView.removeSheetsByIds(new int[] { sheet.getIndex() });
		} else {
			// Mode 0 across sheets deletes the selected shape, the source row and its data and
			// shape entries, and disposes the shape. Leaving chartObject null makes the code below
			// build a new shape on the target; on the same sheet the existing shape is kept.
			if (sheet.getIndex() != currentSheet.getIndex()) {
				if (mediator != null) {
					ShapeEditView view = (ShapeEditView) mediator.getView();
					chtControl.stopEdit(view);

					// 要删除图表对象
					mediator.deleteSelectObjects();

				}
				DoorsUtil.removeRow(origdoor,
						origindex, origdoor.size()
						| 0x2000000);

				DoorsUtil.removeEntry(origdoor,
						48, this.chartObject
								.getDataPointer(), origdoor.size());

				DoorsUtil.removeEntry(origdoor,
						26, this.chartObject
								.getShapePointer(), origdoor.size());
				this.chartObject.dispose();
				this.chartObject = null;
			}
		}

		chtControl.setObjectPointer(destIndex);
		chtControl.removeShape(destdoor);

		ChartControl toChart = chtControl.getChartEditor();

		if (!appContext.getAppState()
				.isViewMode(appContext)) {
			toChart.setEditMode(0, false);
		}
		toChart.setDirty(true);
		toChart.resetState();

		toChart.applyMode(2, false,
				0);
		toChart.applyMode(1, false, -1);

		// srcchart is set only in mode 2, so the bounds captured earlier are applied only there.
		if (srcchart != null) {
			toChart.setFlagBi(isObjectChart);
			toChart.setFlagBf(true);
			toChart.setBounds2(boundsW);
		}

		ShapeController controller = (ShapeController) appContext
				.getMediatorHub().invoke(
						21,
						null);

		// Automatic scrolling is switched off for every selected chart shape; it is switched back
		// on near the end for a chart that is not inside a frame.
		ISolidObject[] selObjArray = controller.getModel()
				.getCurrentObjects();
		if (selObjArray != null) {
			int len = selObjArray.length;
			ISolidObject obj;
			for (int i = 0; i < len; i++) {
				obj = selObjArray[i];
				if ((obj != null)
						&& (obj.getObjectType() == 3)) {
					if (obj.getDataByPointer() instanceof ChartObject) {
						((ChartObject) obj
								.getDataByPointer())
								.setAutoScroll(false);
					}
				}
			}
		}

		SheetModel2 aSheet = (currentSheet == null ? sheet
				: currentSheet);

		// Activates the workbook, switches to the target sheet, refreshes it and lays the hub
		// component out, so the view sizes read below belong to the target.
		appContext.getFocusManager().activate(
				sheetView.getWorkbookHandle(), null);
		sheetView.setActiveSheet(aSheet.getIndex());
		sheetView.refreshCellsWithFlags(
				new int[] { sheetView
						.indexOfSheet(aSheet) },
				1048576L);

		ObjectMediatorHub mediatorHub = appContext
				.getMediatorHub();
		JComponent comp = (JComponent) mediatorHub;
		comp.getLayout().layoutContainer(comp);

		ShapeView shapeView = controller.getView();

		// A new shape is built only when none is left. Editor sheets center it in the target
		// chart's view; other sheets get a new ShapeObject placed in the visible area.
		if (this.chartObject == null) {
			int w = (int) (360.0F * DlgUtility.POINT_TO_PIXEL);
			int h = (int) (216.0F * DlgUtility.POINT_TO_PIXEL);
			if (aSheet.isEditorSheet()) {
				CommonKit.setAttribute(destdoor, destIndex,
						196608,
						16198,
						(int) (h / DlgUtility.POINT_TO_PIXEL));
				CommonKit.setAttribute(destdoor, destIndex,
						196608,
						16197,
						(int) (w / DlgUtility.POINT_TO_PIXEL));

				ChartControl targetChart = (ChartControl) aSheet
						.getEditController()
						.getEditView();
				toChart.setDocument(destdoor);
				this.chartObject = targetChart.getMediator()
						.getSolidObject(chtControl);
				targetChart.getMediator().deSelectAll();

				this.chartObject.setBounds(targetChart
						.getWidthPixels()
						/ 2 - w / 2,
						targetChart.getHeightPixels() / 2 - h / 2, w, h);
				targetChart.getShapeModel().addObject(this.chartObject);

				if (appContext.getAppState().isEditable(appContext)) {
					this.chartObject.setSelected((ShapeView) mediatorHub.invoke(
							22, null), true);
				}

				targetChart.getMediator().synchronizeState(this.chartObject);
				toChart.setScale(1f);
				toChart.setRotationAngle(1f);
				chtControl.beginEdit(targetChart.getChartView(),
						targetChart.getWidth() / 2 - (w * targetChart.getScale())
								/ 2f,
						targetChart.getHeight()
								/ 2
								- (h * targetChart.getRotationAngle())
										/ 2f,
						w, h, 0.0, 1.0f);
				toChart.setZoomScale(1f);
				chtControl.getChartEditor()
						.setMediator(
								targetChart.getMediator());
			} else {
				IShapeMediator imediator = destdoor.getBinder()
						.getDrawingLayer().getShapeMediator();
				this.chartObject = new ShapeObject(destdoor,
						chtControl, 1, null, imediator);
				this.chartObject
						.setCellPosition(cellPosition);
				aSheet.getShapeModel().addObject(this.chartObject);
				this.chartObject.setSelected((ShapeView) mediatorHub
						.invoke(
								22,
								null), true);
				// The view type at the hub's right edge chooses which pane's bounds are used.
				// Types 4, 8 and 12 take panes 2, 1 and 3 plus their viewport offset; any other
				// type takes pane 0 plus the offsets from hub keys 32 and 31.
				int rightEdge = ((Integer) mediatorHub
						.invoke(
								12,
								null))
						.intValue();
				SheetModel2 desSheet = destdoor.getBinder().getWorkbookView().getActiveSheet();
				SheetModel2 srcSheet = desSheet;
				int iDensity = desSheet.getViewType(rightEdge);

				Rectangle viewBounds = null;
				if (shapeView.getAppType() == 0) {
					if (iDensity == 4) {
						viewBounds = (Rectangle) mediatorHub
								.invoke(
										30,
										ColorUtil
												.box(2));
						Point2D pdfViewPortOffset = shapeView
								.getViewLocation(mediatorHub, srcSheet,
										2);
						viewBounds.x += Math.abs(pdfViewPortOffset.getX());
						viewBounds.y += Math.abs(pdfViewPortOffset.getY());
					} else if (iDensity == 8) {
						viewBounds = (Rectangle) mediatorHub
								.invoke(
										30,
										ColorUtil
												.box(1));
						Point2D pdfViewPortOffset = shapeView
								.getViewLocation(mediatorHub, srcSheet,
										1);
						viewBounds.x += Math.abs(pdfViewPortOffset.getX());
						viewBounds.y += Math.abs(pdfViewPortOffset.getY());
					} else if (iDensity == 12) {
						viewBounds = (Rectangle) mediatorHub
								.invoke(
										30,
										ColorUtil
												.box(3));
						Point2D pdfViewPortOffset = shapeView
								.getViewLocation(mediatorHub, srcSheet,
										3);
						viewBounds.x += Math.abs(pdfViewPortOffset.getX());
						viewBounds.y += Math.abs(pdfViewPortOffset.getY());
					} else {
						viewBounds = (Rectangle) mediatorHub
								.invoke(
										30,
										ColorUtil
												.box(0));
						viewBounds.x += ((Integer) (mediatorHub.invoke(
								32,
								ColorUtil.box(0))))
								.intValue();
						viewBounds.y += ((Integer) (mediatorHub.invoke(
								31,
								ColorUtil.box(0))))
								.intValue();
					}
				}

				// The size is the smaller of the visible area and 360 by 216 points. For example,
				// if 360 points come to 480 pixels and the view is 300 pixels wide, wTmp is 300.
				int wTmp = (int) (viewBounds.width < 360.0F * DlgUtility.POINT_TO_PIXEL ? viewBounds.width
						: (360.0F * DlgUtility.POINT_TO_PIXEL));
				int hTmp = (int) (viewBounds.height < 216.0F * DlgUtility.POINT_TO_PIXEL ? viewBounds.height
						: (216.0F * DlgUtility.POINT_TO_PIXEL));

				double vsx = shapeView.getViewScale(); // X方向缩放系数
				double vsy = vsx / shapeView.getWHScale(); // Y方向缩放系数,考虑W:H
															// ≠ 1:1
				viewBounds.x = (int) (viewBounds.x / vsx);
				viewBounds.y = (int) (viewBounds.y / vsy);
				viewBounds.width = (int) (viewBounds.width / vsx);
				viewBounds.height = (int) (viewBounds.height / vsy);
				int wppt = (int) (wTmp / vsx);
				int hppt = (int) (hTmp / vsy);

				// 居中放置图表，并防止越界
				Rectangle2D.Float winRec = appContext
						.getViewManager()
						.getViewBounds(shapeView);
				// Centers the chart in the visible area and keeps it inside the window: for
				// viewBounds x 0, width 200 and wppt 150, x is 0+100-75=25. A negative value
				// becomes 1, and a right edge past the window is pulled back to winRec.width minus
				// wppt; y is handled the same way.
				double x = (double) (viewBounds.getX() + viewBounds.getWidth()
						/ 2.0 - wppt / 2);
				if (x < 0) {
					x = 1.0;
				}
				if (x + wppt > winRec.width) {
					x = winRec.width - wppt;
				}
				double y = (double) (viewBounds.getY()
						+ viewBounds.getHeight() / 2.0 - hppt / 2);
				if (y < 0) {
					y = 1.0;
				}
				if (y + hppt > winRec.height) {
					y = winRec.height - hppt;
				}

				// Right-to-left sheets mirror x across the sheet's total width, and there the
				// default size is always used.
				if (aSheet.isRightToLeft()) { // 镜像方式，即（从右到左）模式
					this.chartObject
							.setBounds(
									(int) (aSheet.getTotalWidth() - x - wppt),
									(int) y, wppt,
									hppt);
				} else {
					if (resize == true) {
						this.chartObject
								.setBounds((int) x, (int) y,
										origWidth,
										origHeight);
					} else {
						this.chartObject
								.setBounds((int) x, (int) y,
										wppt, hppt);
					}
				}

				// Stores the placed size back on the row, height under 16198 and width under
				// 16197, divided by the point-to-pixel factor.
				CommonKit.setAttribute(destdoor, destIndex,
						196608,
						16198,
						(int) (hppt / DlgUtility.POINT_TO_PIXEL));
				CommonKit.setAttribute(destdoor, destIndex,
						196608,
						16197,
						(int) (wppt / DlgUtility.POINT_TO_PIXEL));

				DoorElement liftElm = CommonKit
						.getLinkedElement(
								toChart.document,
								toChart.chartIndex);
				if (liftElm != null) {
					((ChartEditController) toChart.getShapeModel()).activateElement(liftElm);
					toChart.getMediator().deSelectAll();
				}

				IShapeMediator imeduator = (IShapeMediator) mediatorHub.invoke(
						21, null);
				imeduator.synchronizeState(this.chartObject);

			}
		}

		// Saves the chart under the new shape's data pointer in the destination's save context.
		chtControl.justSave(destdoor.getBinder()
				.getSaveContext(), this.chartObject.getCellObjectSheet(),
				48, this.chartObject
						.getDataPointer(), false, 0);

		CommonKit.setModified(destdoor, destIndex,
				true);
		CommonKit.setModified(destdoor, destIndex,
				true);
		aSheet.getSheet().fireChanged();

		if (!appContext.getAppState().isViewMode(appContext)) {
			toChart.resetSheetType();
			toChart.setAnimated(false);

			ChartEditUtil.selectElement(appContext, toChart,
					"\u56fe\u8868\u533a", false);
		}

		aSheet.getShapeModel().fireStateChangeEvent(
				SelectionEvent.obtainSingleFlagged(shapeView, this.chartObject,
						true));

		EditController ec = aSheet.getEditController();
		if (ec != null) {
			ec.getEditView().setStrokeWidth(-1);
		}

		// Observers are switched off during the selection below only if they were on, and switched
		// back on afterwards.
		boolean observerflag = appContext.isObserverEnabled();
		if (observerflag) {
			appContext.setObserverEnabled(false);
		}
		if (!appContext.getAppState()
				.isViewMode(appContext)
				&& !(aSheet.isEditorSheet())) {
			IShapeMediator imduator = (IShapeMediator) mediatorHub.invoke(
					21, null);
			imduator.select(this.chartObject, true, true, true);
		}
		if (observerflag) {
			toChart.getAppContext()
					.setObserverEnabled(true);
		}
		if (!appContext.getAppState().isViewMode(appContext)
				&& !ObjectRenderUtil.isInsideFrame(this.chartObject)) {
			toChart.setEditMode(0, false);
			toChart.getChartEditor().setAutoScroll(true);
		}
		// Copied shapes whose data is JalsaLioData are reloaded once they sit in the destination
		// door.
		if (damonShapeObjsCopy != null) {
			for (int i = 0; i < damonShapeObjsCopy.length; i++) {
				SolidContentInterface sci = damonShapeObjsCopy[i]
						.getDataByPointer();
				if (sci instanceof JalsaLioData) {
					((JalsaLioData) sci).reload();
				}
			}
		}
		ChartViewHelper
				.repaintCharts(toChart.getAppContext(),
						sheetView, true);

		toChart.getAppContext().setRepaintEnabled(true);
		return true;
	}


	/**
	 * Move the chart to a new chart sheet with the name specified.
	 * Will create the new sheet.
	 * 
	 * @param sheetName
	 *            sheet name
	 */
	public void moveToNewSheet(String sheetName) {
		SpreadsheetView sheetView = sheet.getSpreadsheetView();
		// A chart that occupies its own sheet, given a name no sheet has yet, is only renamed in
		// place (or left alone if the name is unchanged); no row is copied.
		if (sheetView.getSheetByName(sheetName) == null && moveMode == 2) {
			if (sheetName.equals(sheet.getName())) {
				return;
			}
			sheetView.renameSheet(sheet, sheetName);
			chartControl.getAppContext().getFocusManager().activate(sheetView.getWorkbookHandle(), null);
			return;
		}
		chartControl.getAppContext().setRepaintEnabled(false);
		ChartObject chtControl = null;
		DoorData origdoor = chartControl.document;
		int origindex = chartControl.chartIndex;
		SheetModel2 newSheet = sheet;
		DoorData destdoor = origdoor;
		ISolidObject[] damonShapeObjs = null;
		int oattr = -1;
		// A new sheet is inserted after the source and renamed unless the name already belongs to
		// the source sheet, which is then reused. If insertion yields null the method returns at
		// once.
		if (sheetView.getSheetByName(sheetName) == null
				|| sheetView.getSheetByName(sheetName).getIndex() != sheet.getIndex()) {
			newSheet = sheetView.insertSheetAfter(sheet);
			if (newSheet == null) {
				return;
			}
			sheetView.renameSheet(newSheet, sheetName);
			destdoor = newSheet.getDoorData();
			oattr = DoorsUtil.copyReference(32703,
					CommonKit.read(origdoor, origindex, 196608, 32703),
					origdoor, destdoor, 1);
		}
		// The row is always copied, even when the destination is the source door; the attribute
		// and bindings are carried over only for a new sheet.
		int destIndex = DoorsUtil.copyRow(origdoor, origindex, destdoor, -1, 33554432);
		if (oattr != -1) {
			CommonKit.setAttribute(destdoor, destIndex, 196608, 32703, oattr);
			ChartAccess.copyChartBindings(origdoor, origindex, destdoor, destIndex);
		}
		ShapeController controller = (ShapeController) chartControl.getAppContext()
				.getMediatorHub().invoke(21, null);
		// Mode 0 takes the chart from the shape, mode 1 from the active cell, and mode 2 from the
		// sheet's edit controller.
		if (moveMode == 0) {
			chtControl = (ChartObject) chartObject.getDataByPointer();
			damonShapeObjs = CommonKit.getShapeObjects(chtControl.getShape(), chtControl.getObjectPointer());
		} else if (moveMode == 1) {
			chtControl = (ChartObject) sheet.getCellObject(sheet.getActiveColumn(), sheet.getActiveRow());
		} else if (moveMode == 2) {
			chtControl = (ChartObject) sheet.getEditController();
			damonShapeObjs = CommonKit.getShapeObjects(chtControl.getShape(), chtControl.getObjectPointer());
		}
		ISolidObject[] damonShapeObjsCopy = CommonKit.getDoorShapeObjects(destdoor, destIndex, true);
		if (damonShapeObjs != null && damonShapeObjsCopy != null) {
			ShapeUtils.copyAttributes(damonShapeObjs, damonShapeObjsCopy);
		}
		boolean objectDeleted = false;
		boolean isObjectChart = false;
		Rectangle boundsW = new Rectangle();
		SheetFormulaUtil.getCurrentUndoManager(sheet.getSheet().getDrawingLayer()).reset();
		if (moveMode == 1) {
			Container container = chtControl.getChartEditor().getParent();
			if (container instanceof ObjectMediatorHub) {
				((ObjectMediatorHub) container).invoke(46, null);
			}
			// Mode 1 drops the source row and clears the object reference in the active cell.
			DoorsUtil.removeRow(origdoor, origindex, origdoor.size());
			sheet.setCellValue(sheet.getActiveColumn(), sheet.getActiveRow(),
					sheet.getCellObject(sheet.getActiveColumn(), sheet.getActiveRow()).withObject(null));
		} else if (moveMode == 0) {
			// Mode 0 captures the on-screen bounds only when a mediator exists, and objectDeleted
			// records that the shape was removed through it. Either way the row, both entries and
			// the shape itself are removed.
			if (mediator != null) {
				chtControl.stopEdit((ShapeEditView) mediator.getView());
				mediator.deleteSelectObjects();
				objectDeleted = true;
				AuxHandleSet auxHandles = chtControl.getChartEditor().getAuxHandles();
				Rectangle chartBound = auxHandles.getPlotBounds();
				if (damonShapeObjs != null) {
					isObjectChart = ChartAccess.isObjectChart(damonShapeObjs,
							auxHandles.getScaleX(), auxHandles.getScaleY(), auxHandles.getZoom());
				}
				if (chartBound.width * chartBound.height != 0 && !isObjectChart) {
					boundsW.setBounds((int) (chartBound.getX() + auxHandles.getWidth3()),
							(int) (chartBound.getY() + auxHandles.getHeight2()),
							(int) chartBound.getWidth(), (int) chartBound.getHeight());
				} else {
					boundsW.setBounds(0, 0, chtControl.getChartEditor().getWidthPixels(),
							chtControl.getChartEditor().getHeightPixels());
				}
			}
			DoorsUtil.removeRow(origdoor, origindex, origdoor.size() | 0x2000000);
			DoorsUtil.removeEntry(origdoor, 48, chartObject.getDataPointer(), origdoor.size());
			DoorsUtil.removeEntry(origdoor, 26, chartObject.getShapePointer(), origdoor.size());
			chartObject.dispose();
			chartObject = null;
		} else {
			sheetView.removeSheetsByIds(new int[] { sheet.getIndex() });
		}
		// Switching tabs is skipped in mode 2, because the source sheet was just removed and the
		// reused or new sheet is made current through the tab bar below.
		if (moveMode != 2) {
			chartControl.getAppContext().getFocusManager().activate(sheetView.getWorkbookHandle(), null);
			sheetView.setActiveSheet(newSheet.getIndex());
			sheetView.refreshCellsWithFlags(new int[] { sheetView.indexOfSheet(newSheet) }, 1048576L);
		}
		// The chart is pointed at its new row and cut loose from the old shape; it is bound to the
		// destination door except in mode 2.
		chtControl.setObjectPointer(destIndex);
		chtControl.removeShape(destdoor);
		chtControl.setSolidObject(null);
		if (moveMode != 2) {
			chtControl.bindDoor(destdoor, false);
		}
		if (controller.getAppType() == 0) {
			controller.deSelectAll();
			controller.setObjectSelected(false);
		}
		ChartControl toChart = chtControl.getChartEditor();
		// Configures the chart editor for sheet display: document set, sheet mode on, scale and
		// angle reset to 1.
		toChart.applyMode(3, false, -1);
		toChart.setDocument(destdoor);
		toChart.setEditMode(0, false);
		toChart.setSheetMode(true);
		toChart.setDirty(true);
		toChart.setScale(1.0F);
		toChart.setRotationAngle(1.0F);
		toChart.applyMode(1, false, -1);
		ChartElementBar elementBar = toChart.getElementBar();
		// Any wizard session still open on the chart's element bar is finished before the chart
		// settles on its sheet.
		if (elementBar != null) {
			ChartHelperManager helperManager = elementBar.getHelperManager();
			if (helperManager != null) {
				WizardSession session = helperManager.getWizardSession();
				if (session != null) {
					session.finish();
				}
			}
		}
		toChart.setSelectedState(false);
		// The bounds captured for a deleted shape are given to the chart editor here and again to
		// the hub's active chart at the end.
		if (objectDeleted) {
			toChart.setFlagBi(isObjectChart);
			toChart.setFlagBr(objectDeleted);
			toChart.setBounds2(boundsW);
		}
		toChart.resetState();
		toChart.applyMode(2, false, 2);
		toChart.markDirty();
		ObjectMediatorHub mediatorHub = toChart.getAppContext().getMediatorHub();
		Rectangle chartBounds = new Rectangle();
		// The new sheet's chart bounds come from ChartViewHelper, and their width and height are
		// stored on the row under 16197 and 16198 after division by the point-to-pixel factor.
		newSheet.setChartBounds(ChartViewHelper.computeDefaultBounds(chartBounds, mediatorHub, false));
		CommonKit.setAttribute(destdoor, destIndex, 196608, 16197,
				(int) (chartBounds.width / DlgUtility.POINT_TO_PIXEL));
		CommonKit.setAttribute(destdoor, destIndex, 196608, 16198,
				(int) (chartBounds.height / DlgUtility.POINT_TO_PIXEL));
		if (CommonKit.getLinkedElement(toChart.document, toChart.chartIndex) != null) {
			toChart.getMediator().deSelectAll();
		}
		sheetView.setGraphicAt(newSheet.getIndex(), chtControl);
		toChart.document.getBinder().refreshView();
		CommonKit.setModified(destdoor, destIndex, true);
		CommonKit.setModified(destdoor, destIndex, true);
		// After hub command 44, the tab bar selects the first of the view's selected sheet
		// indices.
		int[] selectedSheets = sheetView.getSelectedIndices();
		mediatorHub.invoke(44, null);
		((SheetTabHost) mediatorHub.invoke(27, null)).getTabBar().select(selectedSheets[0]);
		ChartViewHelper.repaintCharts(toChart.getAppContext(), sheetView, true);
		toChart.getAppContext().setRepaintEnabled(true);
		// The chart the hub reports as active receives the same bounds and flags, but only when a
		// shape was deleted and that chart exists.
		ChartControl activeChart = (ChartControl) mediatorHub.invoke(26, null);
		if (objectDeleted && activeChart != null) {
			activeChart.setFlagBi(isObjectChart);
			activeChart.setFlagBr(objectDeleted);
			activeChart.setBounds2(boundsW);
		}
	}


	@Override
	protected String getPrefix(Object obj) {
		// The name field and sheet combo get an empty prefix; every other component uses the
		// dialog's default.
		if (obj == nameField || obj == sheetCombo) {
			return "";
		} else {
			return super.getPrefix(obj);
		}
	}

}
