package emo.chart.dialog.wizard;
import ui.LayoutMetrics;
import ui.UiMetrics;

import app.office.labels.ChartDialogLabels;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EComboBox;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetModel2;

/**
 * Wizard page that places the chart: as a new chart sheet under a name, or as an object in one
 * of the book's sheets. The name field is usable only with the first choice and the sheet list
 * only with the second.
 */
public class ChartSettingsPanel extends EPanel implements EButtonGroupListener {

	/**
	 * "放置图表"
	 */
	private ETitle placeTitle;

	/**
	 * "作为新的工作表"
	 */
	private ERadioButton newSheetRadio;

	/**
	 * "作为工作表中的对象"
	 */
	private ERadioButton objectRadio;

	private EButtonGroup placeGroup;

	private WizardTextField nameField;

	private EComboBox sheetCombo;

	private ChartWizardDialog wizardDialog;

	public ChartSettingsPanel(ChartWizardDialog parent) {
		setLayout(null);
		setBorder(null);
		this.wizardDialog = parent;

		int width = UiMetrics.ChartLayoutMetrics.LayoutMetrics2.panelWidth;
		int x = LayoutMetrics.panelTop
				- LayoutMetrics.titleHeight;
		int y = UiMetrics.ChartLayoutMetrics.LayoutMetrics2.sectionTop;
		int radioX = x + LayoutMetrics.gap;
		// The fields start at the middle of the page, right of the longest radio label.
		int fieldX = width / 2;
		int fieldWidth = width - fieldX - x;

		placeTitle = new ETitle(ChartDialogLabels.positionLabels[1], width - x);
		placeTitle.added(this, x, y);

		int newRow = y + LayoutMetrics.rowHeight + UIConstants.DPIAdjust(6);
		newSheetRadio = new ERadioButton(ChartDialogLabels.positionLabels[2], false, 'S');
		newSheetRadio.added(this, radioX, newRow);
		nameField = new WizardTextField("", fieldWidth, 31);
		nameField.added(this, fieldX, newRow, fieldWidth, LayoutMetrics.rowHeight);

		int objectRow = newRow + LayoutMetrics.rowSpacing * 2;
		objectRadio = new ERadioButton(ChartDialogLabels.positionLabels[3], true, 'O');
		objectRadio.added(this, radioX, objectRow);
		sheetCombo = new EComboBox(fieldWidth);
		sheetCombo.added(this, fieldX, objectRow);

		placeGroup = new EButtonGroup(new ERadioButton[] { newSheetRadio, objectRadio },
				wizardDialog, this);
		placeGroup.setSelectIndex(1);

		refresh();
	}

	@Override
	public void selected(EButtonGroup bg, int index) {
		nameField.setEnabled(index == 0);
		sheetCombo.setEnabled(index == 1);
	}

	/**
	 * Lists the sheets of the chart's book with the chart's own sheet selected, and offers the
	 * first chart sheet name not yet taken in the book.
	 */
	protected void refresh() {
		ChartEditTask model = wizardDialog.getModel();
		SheetModel2 sheet = model.currentObject;
		sheetCombo.removeAllItems();
		if (sheet != null) {
			String[] names = sheet.getSheet().getSheetNames();
			for (int i = 0; i < names.length; i++) {
				sheetCombo.addItem(names[i]);
			}
			sheetCombo.setSelectedItem(sheet.getName());
		}
		int number = 1;
		while (sheet != null && model.isNameTaken(ChartDialogLabels.positionLabels[5] + number)) {
			number++;
		}
		nameField.setText(ChartDialogLabels.positionLabels[5] + number);
		selected(placeGroup, placeGroup.getSelectIndex());
	}

	/**
	 * 释放资源
	 */
	public void release() {
		if (placeTitle != null) {
			remove(placeTitle);
			placeTitle = null;
		}
		if (newSheetRadio != null) {
			remove(newSheetRadio);
			newSheetRadio = null;
		}
		if (objectRadio != null) {
			remove(objectRadio);
			objectRadio = null;
		}
		if (nameField != null) {
			remove(nameField);
			nameField = null;
		}
		if (sheetCombo != null) {
			remove(sheetCombo);
			sheetCombo = null;
		}
		placeGroup = null;
		// The panel must not be refreshed after this, since refresh reads wizardDialog.
		wizardDialog = null;
	}
}
