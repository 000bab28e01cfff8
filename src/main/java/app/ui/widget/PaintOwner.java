/*
 * Shows a sort dialog in which a row of buttons edits a list of sort conditions held by
 * SortKeyList, and a checkbox says whether the data has a header row. When OK is accepted, the
 * conditions are written back to the SheetViewState passed in. The constructor reads the state's
 * spans and widths first, and everything after that depends on bit 0 of the second width entry.
 * The list shows column names taken from the state's names, labels or titles, and a numeric prefix
 * is added to any name that repeats. The helper methods turn a condition's offset into cell
 * selections over the state's bounds.
 */
package app.ui.widget;

import emo.doors.CellRange;
import emo.doors.IntObjectTable;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.Workbook;
import emo.system.ImageLoader;
import emo.system.MessageBox;

import ui.LayoutMetrics;
import gui.layout.Layout;

import app.value.LongValue;
import app.sheet.range.CellLookup;
import app.sheet.fill.FillHandler;
import g.a4.n.event.SheetViewState;
import app.sheet.view.SheetView;
import app.format2.IntList;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

/**
 * Handles the actions of every button and the checkbox in one listener, and keeps the edited
 * conditions in conditionList until OK copies them into sortKeys and the state.
 */
public class PaintOwner extends EDialog implements ActionListener {

	/** 上移、下移条件按钮 */
	private ArrowButton moveUpButton, moveDownButton;

	/** 添加、删除、复制、更改选项按钮 */
	private EButton addButton, deleteButton, copyButton, optionsButton;

	/** [□数据包含标题] CheckBox */
	protected ECheckBox headerCheckBox;

	/** 排序条件存储列表 */
	private SortKeyList conditionList;

    /** 表格模型 */
    protected Workbook sheetModel;

	/** 排序数据接口 */
	private SheetViewState sortData;

	/** 返回的排序条件集合 */
	private int[][] sortKeys;

	/** 标志  */
	private int[] flags;

	/** 列名称集合 */
	String[] columnNames;

	/** 最大的排序条件数量 */
	private static final int MAX_CONDITIONS = 64;

	/**
	 * 返回该[数据包含标题]的checkbox的状态
	 */
	private int headerOption;

	/** 对话框确定状态 */
	private int confirmState;

	/** 记录注册的控件ID */
	private static int registerId;

	/**
	 * 构造一个Sort对话框
	 * @param f - 父窗体
	 * @param book - 表格
	 * @param data - 排序数据接口
	 * @param headerType - 数据包含标题状态
	 */
	public PaintOwner(Frame f, Workbook book, SheetViewState data, boolean headerType) {
		super(f, true);
		sheetModel = book;
		sortData = data;
		// These must be read before buildLayout, because the layout reads flags[1] and fills the
		// list from sortKeys.
		sortKeys = data.getSpans();
		flags = data.getWidths();
		buildLayout(headerType);
	}

	/**
	 * 创建对话框的显示布局
	 * @param headerType - 数据包含标题状态
	 */
	private void buildLayout(boolean headerType) {
		//设置标题
		setTitle("排序");
		// A clear bit 0 selects column mode. For example, flags[1] of 2 gives true and 3 gives
		// false.
		boolean columnWith = (flags[1] & 1) == 0;
		boolean visiable = sortData.isVisible();
		// Column mode uses names when the header is visible and labels otherwise. The other mode
		// always uses titles.
		columnNames = columnWith ? (visiable ? sortData.getNames() : sortData.getLabels()) : sortData.getTitles();
        int x = 0, y = UIConstants.DPIAdjust(3);
		// This one Dimension is shared by the first three buttons; its width is changed for the
		// arrow buttons further down.
		Dimension itemSize = new Dimension(Layout.conditionButtonWidth, LayoutMetrics.buttonHeight + UIConstants.DPIAdjust(2));
		//创建添加条件按钮
		addButton = new EButton("添加条件(A)", ImageLoader.getIcon(5342), 'A');
		addButton.setPreferredSize(itemSize);
		addButton.addActionListener(this);
		addButton.added(panel, x, y, Layout.conditionButtonWidth, this);
		// Each button advances x by its width plus half the horizontal gap, so the buttons run
		// left to right.
		x += Layout.conditionButtonWidth + LayoutMetrics.horizontalGap / 2;

		//创建删除条件按钮
		deleteButton = new EButton("删除条件(D)", ImageLoader.getIcon(1077), 'D');
		deleteButton.setPreferredSize(itemSize);
		deleteButton.addActionListener(this);
		deleteButton.added(panel, x, y, Layout.conditionButtonWidth, this);
		x += Layout.conditionButtonWidth + LayoutMetrics.horizontalGap / 2;

		//创建复制条件按钮
		copyButton = new EButton("复制条件(C)", ImageLoader.getIcon(5341), 'C');
		copyButton.setPreferredSize(itemSize);
		copyButton.addActionListener(this);
		copyButton.added(panel, x, y, Layout.conditionButtonWidth, this);
		x += Layout.conditionButtonWidth + LayoutMetrics.horizontalGap / 2;

		//创建向前移动条件按钮
		moveUpButton = new ArrowButton(this, 1);
		// Only the width changes for the two arrow buttons, and the height stays as set above.
		itemSize.width = Layout.arrowButtonWidth;
		moveUpButton.setPreferredSize(itemSize);
		moveUpButton.addActionListener(this);
		moveUpButton.added(panel, x, y, 0, this);
		x += Layout.arrowButtonWidth + LayoutMetrics.horizontalGap / 2;

		//创建向后移动条件按钮
		moveDownButton = new ArrowButton(this, 0);
		moveDownButton.setPreferredSize(itemSize);
		moveDownButton.addActionListener(this);
		moveDownButton.added(panel, x, y, 0, this);
		x += Layout.arrowButtonWidth + LayoutMetrics.horizontalGap / 2;

		//创建选项对话框按钮
		optionsButton = new EButton("选项(O)...", 'O');
		optionsButton.addActionListener(this);
		optionsButton.added(panel, x, y, LayoutMetrics.buttonWidth, this);

		//创建[数据包含标题] CheckBox
		String s = "数据包含标题(H)";
		headerCheckBox = new ECheckBox(s, true, 'H', this);
		headerCheckBox.addActionListener(this);

		// A FillHandler whose fill target is set, when headerType is false, forces the checkbox on
		// and locks it. The flag is then cleared, so this forcing applies only to the dialog being
		// built now.
		if (sortData instanceof FillHandler && ((FillHandler)sortData).isFillTargetSet() && !headerType) {
			headerCheckBox.setSelected(true);
			headerCheckBox.setEnabled(false);
			((FillHandler)sortData).setFillTargetSet(false);
		} else {
			// In every other case the checkbox follows isVisible. It is editable only in column
			// mode with a clean state and headerType false.
			headerCheckBox.setSelected(sortData.isVisible());
			// 只有列方式下才能更改checkbox
			headerCheckBox.setEnabled(columnWith && !sortData.isDirty() && !headerType);
		}

		// The checkbox width is its text width plus 16 DPI-adjusted pixels, and x places its right
		// edge at rightMargin inside the dialog width.
		int checkBoxWith = EBeanUtilities.getTextWidth(s, UIConstants.FONT, 0, 0) + UIConstants.DPIAdjust(16);
		x = Layout.sortDialogWidth - checkBoxWith - LayoutMetrics.rightMargin;
		FontMetrics fm = getFontMetrics(UIConstants.FONT);
		// Centres the font height within a row of buttonHeight plus 2. For example, a button
		// height of 22 and a font height of 16 give y = 4.
		y = (LayoutMetrics.buttonHeight + 2 - fm.getHeight()) / 2;
		headerCheckBox.added(panel, x, y);

		// Runs only after the checkbox state is settled, because makeUniqueNames returns at once
		// unless the checkbox is enabled and selected.
		makeUniqueNames();
		//创建排序条件存储列表
		conditionList = new SortKeyList(this);
		conditionList.addRows(sortKeys);
		conditionList.added(panel, 0, 2 + LayoutMetrics.buttonHeight + LayoutMetrics.verticalGap);

		//创建确定取消按钮
		ok = new EButton("确定", panel, Layout.sortDialogWidth - 2 * LayoutMetrics.buttonWidth - LayoutMetrics.rightMargin,
					     Layout.sortDialogHeight - LayoutMetrics.buttonHeight, this);
		ok.addActionListener(this);
		cancel = new EButton("取消", panel, Layout.sortDialogWidth - LayoutMetrics.buttonWidth, Layout.sortDialogHeight - LayoutMetrics.buttonHeight, this);

		// The static registerId is passed in and stored back, so every instance shares the id
		// returned by the last init.
		registerId = init(registerId, Layout.sortDialogWidth, Layout.sortDialogHeight + 3);
	}

	/**
	 * 返回该[数据包含标题]的checkbox的状态
	 * @return int - 选择状态
	 */
	public int getHeaderOption() {
		// Stays 0 until the checkbox is clicked. After that it is 1 when the box is checked and 2
		// when it is cleared.
		return headerOption;
	}

	/**
	 * 记录该[数据包含标题]的checkbox的选择状态
	 * @param i - 选择状态
	 */
	public void setHeaderOption(int i) {
		headerOption = i;
	}

	/**
	 * 如果OK按钮按下后是否需要执行确定动作
	 * @return int - 确定状态
	 */
	public int getConfirmState() {
		// Set to 1 when OK is pressed and put back to 0 if the conditions fail validation.
		return confirmState;
	}

	/**
	 * 对话框是否确定
	 * @param b - 确定状态
	 */
	public void setConfirmState(int b) {
		confirmState = b;
	}

	/**
	 * 处理事件
	 * @param e - ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == addButton) {
			// 加入条件
			conditionList.addRow();
		} else if (source == deleteButton) {
			// 删除选择的条件
			conditionList.removeRow();
		} else if (source == copyButton) {
			// 复制当前选择的条件
			conditionList.duplicateRow();
		} else if (source == moveUpButton) {
			// 往上移动当前滚动的条件
			conditionList.moveRow(true);
		} else if (source == moveDownButton) {
			// 往下移动当前滚动的条件
			conditionList.moveRow(false);
		} else if (source == optionsButton) {
			// 弹出设置对话框
			new SortDialog(sheetModel.getMainControl(), this, this, sortData).show();
		} else if (source == headerCheckBox) {
			// [□数据包含标题]被点击
			boolean isCheck = headerCheckBox.isSelected();
			if (isCheck){
				headerOption = 1;
			}
			else {
				headerOption = 2;
			}
			applyHeaderChange(isCheck);
		} else if (source == ok) {
			// Set before validation so that a failed check can put it back to 0, leaving the
			// dialog open.
			confirmState = 1;
			new PendingDialog(conditionList.owner, sheetModel.getMainControl(), new LongValue(-1L)).dispose();
			// 按ok按钮
			ArrayList list = conditionList.getAllStates();
			// On failure a message is shown and the method returns, so nothing is written to the
			// state.
			if (!validateConditions(list)) {
				MessageBox.show("w10297");
				confirmState = 0;
				return;
			}
			// Writes to the state in this order: header visibility, the new spans, then the lock.
			// The dialog closes only after that.
			sortData.setVisible(headerCheckBox.isSelected());
			sortKeys = (int[][])list.toArray(new int[list.size()][]);
			sortData.setSpans(sortKeys);
			sortData.setLocked(true);
			close();
		}
	}

	/**
	 * 更新各个按钮的状态：
	 * 添加按钮条件满六十四个时不可点击
	 * 复制按钮条件满六十四个时不可点击
	 * 向上移动按钮如果当前被选择的位置是第一个时不可点击
	 * 向下移动按钮如果当前被选择的位置是最后一个时不可点击
	 * 删除按钮当没有选择条件时不可点击
	 */
	public void updateButtonStates() {
		// For example, 64 rows disable add and copy. A selection of -1 disables copy, both moves
		// and delete. Selecting row 0 disables move-up, and selecting row cnt-1 disables
		// move-down.
		int cnt = conditionList.getRowCount();
		addButton.setEnabled((cnt < MAX_CONDITIONS));
		int count = conditionList.getSelectedRow();
		if (count < 0 || count >= cnt) {
			copyButton.setEnabled(false);
			moveUpButton.setEnabled(false);
			moveDownButton.setEnabled(false);
			deleteButton.setEnabled(false);
		} else {
			copyButton.setEnabled((cnt < MAX_CONDITIONS));
			moveUpButton.setEnabled((count != 0));
			moveDownButton.setEnabled((count != cnt - 1));
			deleteButton.setEnabled(true);
		}
	}

	protected boolean checkKey(KeyEvent e) {
		int keyStroke = 0;
		// The modifier bits are masked to the low four and shifted above the key code. Because of
		// this, only an unmodified arrow matches the cases; Shift+Up gives (1 << 8) | VK_UP and
		// does not match.
		int modiStroke = e.getModifiers() & 0xF;
		int ID = e.getID();
		if (ID == KeyEvent.KEY_PRESSED) {
			keyStroke = (modiStroke << 8) | e.getKeyCode();
			switch (keyStroke) {
				case KeyEvent.VK_RIGHT :
				case KeyEvent.VK_LEFT :
				case KeyEvent.VK_UP :
				case KeyEvent.VK_DOWN :
					// Arrow keys inside a combo box can move the selected row, so the row's bounds
					// are scrolled into view before normal key handling continues.
					if (e.getSource() instanceof EComboBox) {
						Rectangle cell = conditionList.getRowBounds(conditionList.getSelectedRow());
						conditionList.scrollRectToVisible(cell);
					}
			}
		}
		return super.checkKey(e);
	}

	/**
	 * 处理[数据包含标题]checkBox的选择状态的变化
	 * @param state - [数据包含标题]checkBox的状态
	 */
	private void applyHeaderChange(boolean state) {
		// Refreshes the state for the new header choice and then reloads the names. The current
		// sort model is kept, with force1 false.
		SheetView sv = (SheetView)sheetModel.getMainControl().getActiveView();
		sortData.refresh(sv, state);
		reloadColumns(false, state, false);
	}

	/**
	 * 确保名称列表所有的值都是唯一的列名，否则加上前缀进行区分
	 */
	private void makeUniqueNames() {
		// Names are made unique only when the header checkbox is both enabled and selected.
		// Otherwise columnNames stays as loaded.
		if (!headerCheckBox.isEnabled() || !headerCheckBox.isSelected()) {
			return;
		}
		// The copy is made lazily, the first time a name has to change. While it is null, only the
		// original names are compared.
		String[] accessNames	= null;
		int length				= columnNames.length;
		StringBuilder sb		= new StringBuilder();
		for (int i = 0; i < length; i++) {
			String n	= columnNames[i];
			int count	= 0;
			// Counts the earlier entries equal to n, checking both the original names and the
			// names already renamed.
			for (int j = 0; j < i; j++) {
				boolean b1 = n.equals(columnNames[j]);
				boolean b2 = accessNames != null && n.equals(accessNames[j]);
				if (b1 || b2) {
					count++;
				}
			}
			// Tries the prefix "(count)n" and raises the count on any clash. For example, with
			// {"A","A","(1)A"}, entry 1 first tries "(1)A", which clashes with entry 2, then
			// settles on "(2)A", giving {"A","(2)A","(1)A"}.
			while (count > 0) {
				sb.setLength(0);
				String candidate = sb.append('(').append(count).append(')').append(n).toString();
				// 前缀名称仍然重复时，以增加后的计数再试
				int found = 0;
				for (int j = 0; j < length; j++) {
					boolean b1 = i != j && candidate.equals(columnNames[j]);
					boolean b2 = accessNames != null && j < i && candidate.equals(accessNames[j]);
					if (b1 || b2) {
						count++;
						found = count;
					}
				}
				count = found;
				if (count == 0) {
					if (accessNames == null) {
						accessNames = (String[])columnNames.clone();
					}
					accessNames[i] = candidate;
				}
			}
		}
		if (accessNames != null) {
			columnNames = accessNames;
		}
	}

	/**
	 * 重新加载列名称
	 * @param force - 是否强迫刷新
	 */
	protected void refreshHeaders(boolean force) {
		// Forcing disables the checkbox, and so does a dirty state.
		headerCheckBox.setEnabled(!force && !sortData.isDirty());
		reloadColumns(force, headerCheckBox.isSelected(), true);
	}

	/** 重新加载列的值。
     *  @param force 是否根据选择状态重新加载数据
     *  @param isCheck 是否包含标题
     */
	private void reloadColumns(boolean force, boolean isCheck, boolean force1){
		// The sort model is saved before columnNames is replaced and restored afterwards, so the
		// conditions survive the change of names.
		IntList sortModel = conditionList.getSortModel();
		// Forcing takes titles, and otherwise the checkbox picks names or labels. The new names
		// are then de-duplicated.
		columnNames = force ? sortData.getTitles() : (isCheck ?
			sortData.getNames() : sortData.getLabels());
		makeUniqueNames();
		conditionList.setSortModel(sortModel, force1);
	}

	/**
	 * 返回是否是按列方式进行排序
	 * @return boolean - 是否按列排序
	 */
	protected boolean isRowOriented() {
		// 标志数据
		flags = sortData.getWidths();
		// Reloads flags from the state on every call, so the answer follows later changes to the
		// state. It returns true when bit 0 of flags[1] is clear.
		return (flags[1] & 1) == 0;
	}

	/**
	 *  构造一个开关数组，以决定是否对某行或列进行排序。数组的大小和排序方式都是按照被选择进行排序的WorkSheet的范围。
	 * @param index - 排序列或行
	 * @return IntList - 排序的列或行
	 */
	protected IntList buildSelection(int index) {
		// The walked span runs over the rows of the bounds when byRows is true, and over the
		// columns otherwise.
		boolean byRows = (sortData.getWidths()[1] & 1) == 0;
		SheetModel2 smodel = sheetModel.getSheetModel();
		CellRange range = sortData.getBounds();
		// 分解范围
		int endIdx0 = (byRows ? range.getStartRow() : range.getStartColumn());
		int endIdx1 = (byRows ? range.getEndRow() : range.getEndColumn());
		// The index is made absolute from the other axis's start. For example, a range starting at
		// column 3 with index 2 gives column 5.
		index += (byRows ? range.getStartColumn() : range.getStartRow());
		// 构造开关选择组
		return SortRangeHelper.buildSelection(smodel, byRows, endIdx0, endIdx1, index);
	}

	/**
	 *  构造一个开关数组，以决定是否对某行或列进行排序。数组的大小和排序方式都是按照被选择进行排序的WorkSheet的范围。
	 * @param index - 排序列或行
	 * @return ArrayList - 排序的列或行
	 */
	protected ArrayList buildSelectionList(int index) {
		// Uses the same range split as buildSelection, but asks for an ArrayList result.
		boolean byRows = (sortData.getWidths()[1] & 1) == 0;
		SheetModel2 smodel = sheetModel.getSheetModel();
		CellRange range = sortData.getBounds();
		// 分解范围
		int endIdx0 = (byRows ? range.getStartRow() : range.getStartColumn());
		int endIdx1 = (byRows ? range.getEndRow() : range.getEndColumn());
		index += (byRows ? range.getStartColumn() : range.getStartRow());
		// 构造开关选择组
		return SortRangeHelper.buildSelectionList(smodel, byRows, endIdx0, endIdx1, index);
	}

	/** 构造一个用于排序的selection列表。
     *  @param index 要加上的对齐偏差值
     */
	protected IntList collectSelection(int index){
		boolean sort = (sortData.getWidths()[1] & 1) == 0;
		SheetModel2 sheetModel = this.sheetModel.getSheetModel();
		IntList outSorts = new IntList();
		CellRange bounds = sortData.getBounds();
		int fr, to, baseIndex;
		if(sort){
			fr = bounds.getStartRow();
			to = bounds.getEndRow();
			baseIndex = index + bounds.getStartColumn();
		}
		else {
			fr = bounds.getStartColumn();
			to = bounds.getEndColumn();
			baseIndex = index + bounds.getStartRow();
		}
		boolean link = false;
		// Walks from the end of the span back to the start and keeps each cell id once, in the
		// order first met.
		for(; to >= fr; to--){
			// 根据排序或列, 判断其cell Id
			int cellId = CellLookup.getCellId(sheetModel,
			                                   sort ? to : baseIndex,
			                                   sort ? baseIndex : to);
			if(cellId != -1){
				if(!outSorts.contains(cellId)){
					outSorts.add(cellId);
				}
			}
			else {
				// 没有cell Id时，最后加入-1
				link = true;
			}
		}
		// Missing cells add a single -1 at the end. For example, ids 7, -1, 7, 9 met from the end
		// give [7, 9, -1].
		if(link){
			outSorts.add(-1);
		}
		return outSorts;
	}

	/** 判断输入的排序参数合理性。
     */
	private boolean validateConditions(ArrayList list) {
		if(list == null) {
			return false;
		}
		// sortKeys is replaced before any check, so after a rejected OK it holds the list that was
		// rejected.
		sortKeys = (int[][])list.toArray(new int[list.size()][]);
		int row = list.size();
		IntObjectTable columnIDs = new IntObjectTable();
		IntObjectTable columnSorts = new IntObjectTable();
		for(int i = 0; i < row; i++){
			int[] key = (int[])list.get(i);
			// A negative first entry means no column is chosen, and the list is rejected.
			if(key[0] < 0){
				return false;
			}
			// Packs the column and the second entry into one key. For example, column 5 with entry
			// 1 gives 21.
			int id = key[0]<< 2 | key[1];
			// At the first repeated key the method decides: it rejects the list if both rows have
			// 0 in entry 1 or if their entry 3 values match, and accepts it otherwise. Rows after
			// that point are not checked.
			if(columnIDs.containsKey(id)){
				// 相同的列重复出现时，检查两者的排序设置
				if(sortKeys[((Integer)columnIDs.get(id)).intValue()][1] == 0
				   && sortKeys[i][1] == 0){
					return false;
				}
				if(sortKeys[((Integer)columnIDs.get(id)).intValue()][3] == sortKeys[i][3]) {
					return false;
				}
				return true;
			}
			// Maps each key to the first row index that used it.
			columnIDs.put(id, i);
			columnSorts.put(i, sortKeys[i][1]);
		}
		return true;
	}

	/**
	 * @return 是否选择了[数据包含标题]
	 */
	protected boolean isHeaderChecked() {
		return headerCheckBox.isSelected();
	}
}
