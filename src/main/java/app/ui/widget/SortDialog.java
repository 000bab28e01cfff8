/*
 * Modal dialog that edits three sort flags stored in the SheetViewState through getWidths and
 * setWidths. Slot 0 is non-zero for case-sensitive sorting, bit 0 of slot 1 selects row sorting,
 * and bit 0 of slot 2 selects stroke sorting. The constructor builds the controls from the current
 * flags. OK writes the collected flags back, and only when the direction changed does it refresh
 * the active frame and the host's headers.
 */
package app.ui.widget;

import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETitle;
import emo.system.AppContext2;

import ui.LayoutMetrics;
import layout.dialog.Layout;

import emo.system.DocumentFrame;
import app.sheet.fill.FillHandler;
import g.a4.n.event.SheetViewState;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;

public class SortDialog extends EDialog implements EButtonGroupListener, ActionListener{

	private DocumentFrame paint;
	/**
	 * Static, so the value returned by init carries over to the next dialog instance.
	 */
	private static int dialogState;
	private ECheckBox caseSensitiveBox;
	private ERadioButton columnSortButton;
	private SheetViewState sortModel;
	private PaintOwner host;
	private int[] sortFlags;
	/**
	 * True when the direction chosen now differs from the one read at opening.
	 */
	private boolean changed;
	private ERadioButton strokeSortButton;
	AppContext2 application;

	public SortDialog(AppContext2 application, EDialog parentDialog, PaintOwner host, SheetViewState model){
		super(parentDialog, true);
		this.host = host;
		this.sortModel = model;
		this.application = application;
		// The model must also implement FillHandler, or the cast throws. A fill target or a locked
		// model disables the row-sorting option.
		layoutControls(((FillHandler)model).getFillTarget() != null
				|| model.isLocked());
	}

	private void layoutControls(boolean hasContiguousFills){
		setTitle("排序选项");
		int totalHeight = 0;
		// Kept as the values from opening time; selected() compares against slot 1 of this array.
		sortFlags = sortModel.getWidths();
		caseSensitiveBox = new ECheckBox(" 区分大小写(C)", sortFlags[0] != 0, 'C', this);
		caseSensitiveBox.added(panel, 0, totalHeight);
		totalHeight += LayoutMetrics.ROW_HEIGHT;
		new ETitle("方向", Layout.WIDTH).added(panel, 0, totalHeight);
		totalHeight += LayoutMetrics.ROW_HEIGHT;
		columnSortButton = new ERadioButton(" 按列排序(T)", (sortFlags[1] & 0x1) == 0, 'T');
		ERadioButton rowSortButton = new ERadioButton(" 按行排序(L)", (sortFlags[1] & 0x1) != 0, 'l');
		rowSortButton.setEnabled(!hasContiguousFills);
		columnSortButton.added(panel, Layout.INDENT, totalHeight);
		totalHeight += LayoutMetrics.ROW_HEIGHT;
		rowSortButton.added(panel, Layout.INDENT, totalHeight);
		totalHeight += LayoutMetrics.ROW_HEIGHT;
		EButtonGroup horizontalOrientationButtonGroup = new EButtonGroup(new JToggleButton[]{
			columnSortButton, rowSortButton}, this, ok, this);
		new ETitle("方法", Layout.WIDTH).added(panel, 0, totalHeight);
		totalHeight += LayoutMetrics.ROW_HEIGHT;
		int orientationFlag = (sortFlags[2] & 0x1);
		strokeSortButton = new ERadioButton(" 笔划排序(R)", orientationFlag != 0, 'R');
		ERadioButton alphabeticalSortButton = new ERadioButton(" 字母排序(S)",
																orientationFlag == 0, 'S');
		alphabeticalSortButton.added(panel, Layout.INDENT, totalHeight);
		totalHeight += LayoutMetrics.ROW_HEIGHT;
		strokeSortButton.added(panel, Layout.INDENT, totalHeight);
		EButtonGroup orientationButtonGroup = new EButtonGroup(new JToggleButton[]{
			alphabeticalSortButton, strokeSortButton}, this, ok, this);
		// Adds the group gap after the last radio button, before the OK and Cancel row.
		totalHeight += LayoutMetrics.ROW_HEIGHT + LayoutMetrics.GROUP_GAP;
		ok = new EButton("确定", panel,
				Layout.WIDTH - 2 * LayoutMetrics.BUTTON_WIDTH - LayoutMetrics.BUTTON_GAP, totalHeight, this);
		ok.addActionListener(this);
		cancel = new EButton("取消", panel, Layout.WIDTH - LayoutMetrics.BUTTON_WIDTH, totalHeight, this);
		cancel.addActionListener(this);
		dialogState = init(dialogState, Layout.WIDTH, totalHeight + LayoutMetrics.BUTTON_HEIGHT + 3);
	}

	/*
	 * Selection changed in a button group.
	 */
	@Override
	public void selected(EButtonGroup group, int index){
		if(columnSortButton.getButtonGroup() == group){
			// Index follows group order, 0 for column and 1 for row. With a stored bit of 0,
			// picking row gives true, and returning to column gives false again.
			changed = (sortFlags[1] & 0x1) != index;
		}
	}

	@Override
	public void actionPerformed(ActionEvent event){
		// Flags are always written on OK. The frame refresh and refreshHeaders run only when the
		// direction actually changed.
		if(event.getSource() == ok){
			sortModel.setWidths(collectSortFlags());
			if(changed){
				paint = (DocumentFrame)application.getActiveFrame();
				// Passes the host's row orientation when sorting by column, and false when sorting
				// by row.
				sortModel.refresh(paint, columnSortButton.isSelected()
						? host.isRowOriented() : false);
				host.refreshHeaders(!columnSortButton.isSelected());
			}
		}
		// Every action closes the dialog, including Cancel and OK with no change.
		close();
	}

	/*
	 * Get the final status of the dialog
	 */

	private int[] collectSortFlags(){
		// Array order must match how layoutControls reads slots 0, 1 and 2.
		int strokeFlag = strokeSortButton.isSelected() ? 1: 0;
		return new int[]{caseSensitiveBox.isSelected() ? 1 : 0,
						columnSortButton.isSelected() ? 0 : 1, strokeFlag};
	}

}
