/*
 * Dialog that lets the user insert a page, column or line break, or one of four kinds of section
 * break, using seven radio buttons in one group. Incoming values hold two flags: index 0 disables
 * the section-break choices, and index 1 (in a table) disables the three plain breaks and
 * preselects the first section break. On OK, readSelection turns the chosen radio index into a
 * break type and a section offset, these are inserted into the list, and the list goes to the
 * DocumentController.
 */
package app.dialog.separator;

import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EDialog;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;

import ui.CurveFlags;

import app.doc.api.control.DocumentController;

import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

public class SeparatorDialog extends EDialog implements ActionListener {
	/**
	 * 设定属性值的接口
	 */
	private List values;
	/**
	 * 文档控制的接口
	 */
	private DocumentController callback;

	/**
	 * Dialog size computed by buildControls and passed to init; height also sets the y position of
	 * the button row.
	 */
	public int width;
	public int height;

	private EButtonGroup typeGroup;
	private ERadioButton pageBreakRadio; // 分页符
	private ERadioButton lineBreakRadio; // 换行符
	private ERadioButton columnBreakRadio; // 分栏符
	private ERadioButton nextPageRadio;
	private ERadioButton evenPageRadio;
	private ERadioButton oddPageRadio;
	private ERadioButton continuousRadio;

	// 0:分页符 1:分栏符 2:换行符 3:分节符
	private int selectedType = 1;
	private static int savedState;// init 返回的对话框状态
	/**
	 * Stays −1 unless a section break is chosen; for example, the even-page radio gives 2.
	 */
	private int selectedOffset = -1;// 选择的类型在分节符集合中的位置

	/**
	 * Used only by main, which shows the layout without values or a callback.
	 */
	private SeparatorDialog(Frame p, boolean ismode) {
		super(p, ismode);
		setTitle("分隔符");
		buildControls();
		show();
	}

	public SeparatorDialog(Frame parent, boolean ismode, List values,
			DocumentController callback) {
		super(parent, ismode);

		this.values = values;
		this.callback = callback;

		showDialog();
	}

	private void showDialog() {
		setTitle("分隔符");
		buildControls();
		show();
	}

	/**
	 * 创建对话框的控件并完成其布局
	 */
	private void buildControls() {
		FontMetrics metrics = getFontMetrics(UIConstants.FONT);

		// 第一列控件的宽度
		int fx1 = Math.max(
				Math.max(metrics.stringWidth("分页符(P)"),
						metrics.stringWidth("换行符(W)")), Math.max(
						metrics.stringWidth("下一页(N)"),
						metrics.stringWidth("偶数页(E)")))
				+ CurveFlags.ITEM_SPACE;
		// 第二列控件的宽度
		int fx2 = Math.max(Math.max(metrics.stringWidth("分栏符(C)"),
				metrics.stringWidth("连续(T)")), metrics.stringWidth("奇数页(O)"))
				+ CurveFlags.ITEM_SPACE;
		// Two columns, each as wide as its widest label plus item space, separated and bordered by
		// three gaps.
		width = CurveFlags.GAP * 3 + fx1 + fx2;

		// 分隔符类型标题
		ETitle title = new ETitle("分隔符类型", width);
		title.added(panel, 0, 0);
		int lx = CurveFlags.GAP;
		int ly = CurveFlags.ROW_HEIGHT;

		pageBreakRadio = new ERadioButton("分页符(P)", true, 'P');// 分页符
		pageBreakRadio.added(panel, lx, ly);

		columnBreakRadio = new ERadioButton("分栏符(C)", false, 'C');// 分栏符
		// The second column starts at two gaps plus the first column's width.
		columnBreakRadio.added(panel, lx * 2 + fx1, ly);

		ly += CurveFlags.ITEM_SPACE;

		lineBreakRadio = new ERadioButton("换行符(W)", false, 'W');// 换行符
		lineBreakRadio.added(panel, lx, ly);

		ly += CurveFlags.ITEM_SPACE + CurveFlags.V_GAP;

		// 分节符类型标题
		title = new ETitle("分节符类型", width);
		title.added(panel, 0, ly);

		ly += CurveFlags.ROW_HEIGHT;

		nextPageRadio = new ERadioButton("下一页(N)", false, 'N');// 下一页
		nextPageRadio.added(panel, lx, ly);

		continuousRadio = new ERadioButton("连续(T)", false, 't');// 连续
		continuousRadio.added(panel, lx * 2 + fx1, ly);

		ly += CurveFlags.ITEM_SPACE;

		evenPageRadio = new ERadioButton("偶数页(E)", false, 'E');// 偶数页
		evenPageRadio.added(panel, lx, ly);

		oddPageRadio = new ERadioButton("奇数页(O)", false, 'O');// 奇数页
		oddPageRadio.added(panel, lx * 2 + fx1, ly);

		// Group order defines the indexes readSelection relies on: 0 page, 1 column, 2 line, then
		// 3 next page, 4 continuous, 5 even page and 6 odd page.
		typeGroup = new EButtonGroup(new ERadioButton[] { pageBreakRadio,
				columnBreakRadio, lineBreakRadio, nextPageRadio,
				continuousRadio, evenPageRadio, oddPageRadio }, this, null);

		// Leaves room for one button row below the last radio row; the buttons are placed at
		// height minus the button height.
		height = ly + CurveFlags.BUTTON_HEIGHT + CurveFlags.BOTTOM_MARGIN + CurveFlags.ITEM_SPACE;

		cancel = new EButton("取消");
		cancel.added(panel, width - CurveFlags.BUTTON_WIDTH, height - CurveFlags.BUTTON_HEIGHT);

		ok = new EButton("确定");
		ok.added(panel, width - 2 * CurveFlags.BUTTON_WIDTH - CurveFlags.GAP, height - CurveFlags.BUTTON_HEIGHT, this);
		ok.addActionListener(this);

		// Value 1 at index 0 disables every section-break choice, and value 1 at index 1 disables
		// the plain breaks.
		if (values != null) {
			boolean isContinue = ((Integer) values.get(0)).intValue() == 1 ? true
					: false;
			boolean isInTable = ((Integer) values.get(1)).intValue() == 1 ? true
					: false;

			pageBreakRadio.setEnabled(!isInTable);// 分页符
			columnBreakRadio.setEnabled(!isInTable);// 分栏符
			lineBreakRadio.setEnabled(!isInTable);// 换行符
			if (isInTable) {
				// In a table, the selection moves to index 3, the next-page section break, because
				// the plain breaks are disabled.
				typeGroup.setSelectIndex(3);
			}

			nextPageRadio.setEnabled(!isContinue);// 下一页
			continuousRadio.setEnabled(!isContinue);// 连续
			evenPageRadio.setEnabled(!isContinue);// 偶数页
			oddPageRadio.setEnabled(!isContinue);// 奇数页
		}
		savedState = init(savedState, width, height);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == ok) {
			readSelection();
			if (callback != null) {
				if (values == null) {
					values = new Vector(3);
				}

				// Inserts the type at position 1 and the offset (−1 when no section break was
				// chosen) at position 2, shifting later entries, before the list goes to the
				// callback.
				values.add(1, new Integer(selectedType));
				if (selectedOffset != -1) {
					values.add(2, new Integer(selectedOffset));
				} else {
					values.add(2, new Integer(-1));
				}

				callback.execute(values, 23, 0);

			}
			close();
		}
	}

	/**
	 * 读取用户的选择结果，保存相关的数据
	 */
	private void readSelection() {
		// Indexes 0–2 are used as the type directly; indexes 3–6 give type 3 with an offset from
		// 0. For example, odd page at index 6 gives type 3 and offset 3.
		int selected = typeGroup.getSelectIndex();
		switch (selected) {
		case 0:
		case 1:
		case 2:
			selectedType = selected;
			break;
		case 3:
		case 4:
		case 5:
		case 6:
			selectedType = 3;
			selectedOffset = selected - 3;
			break;
		}
	}

	/**
	 * Runs on close: removes the OK listener and drops the radio buttons and their group.
	 */
	protected void extraAction() {
		ok.removeActionListener(this);

		oddPageRadio = null;
		evenPageRadio = null;
		nextPageRadio = null;
		lineBreakRadio = null;
		pageBreakRadio = null;
		continuousRadio = null;
		columnBreakRadio = null;
		typeGroup = null;
	}

	public static void main(String[] args) {
		// Sets up UI constants before building the dialog so it can be shown on its own.
		UIConstants.initialize(-1);
		new SeparatorDialog(null, false);
	}
}
