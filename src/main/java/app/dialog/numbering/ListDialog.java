/*
 * Lets the user adjust the indents of a bullet or numbered list: the symbol or number indent, the
 * text indent, what follows the number, and an optional tab stop. The constructor stores its
 * inputs and then calls initialize, which reads the owner's application context, the document and
 * the paragraph's current values, builds the controls, sizes the dialog and shows it. While the
 * dialog is open, stateChanged and the key listeners keep the three indent fields in points and
 * keep the tab stop from falling below the symbol indent. On OK, a clone of the paragraph gets the
 * new values, is applied through AlignParams, and is handed back to the owning BulletNumberDialog.
 */
package app.dialog.numbering;

import game.commonkit.DlgUtility;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import app.attrs.CellFormat;

import ui.CurveFlags;
import app.panel.geometry.DialogMetrics;

import app.ui.combo.UnitSpinnerPanel;
import doc.measure.units.UnitLabels;
import doc.paragraph.Paragraph;
import app.chart.style2.JalsaLioDefaults;

import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ListDialog extends EDialog implements ActionListener,
		ChangeListener, KeyListener {

	private AppContext2 app;

	/**
	 * 对话框的宽度
	 */
	private int dialogWidth;

	/**
	 * 对话框的高度
	 */
	private int dialogHeight;

	/**
	 * Document info taken from the owner; it is passed to AlignParams.applyIndent on OK and
	 * cleared in extraAction.
	 */
	private CellFormat document;

	/**
	 * 保存 init 返回的对话框状态
	 */
	private static int savedState;

	private BulletNumberDialog owner;

	/**
	 * 符号缩进的数值输入对象
	 */
	protected ESpinner symbolSpinner;

	/**
	 * 文本缩进的数值输入对象
	 */
	protected ESpinner textSpinner;

	/**
	 * 制表位的数值输入对象
	 */
	protected ESpinner endSpinner;

	private UnitSpinnerPanel symbolIndentControl;
	private UnitSpinnerPanel textIndentControl;
	private UnitSpinnerPanel endIndentControl;

	/**
	 * 编号符号之组合框
	 */
	private EComboBox afterCombo;

	/**
	 * 复选框:制表位添加位置
	 */
	private ECheckBox tabPosCheckBox;

	/**
	 * 当前调整编号或符号
	 */
	private int mode;

	/**
	 * 是否为只读模式
	 */
	private boolean readOnly;

	/**
	 * Passed through to AlignParams.applyIndent and to the options store on OK; the initial 1 is
	 * replaced by the constructor argument.
	 */
	private int kind = 1;

	/**
	 * Measure unit code from the options; it picks the spinner step from
	 * JalsaLioDefaults.unitSteps and the number of decimals, and is the target unit of
	 * DlgUtility.toUnit.
	 */
	private int unitType;

	private String unitText;

	/**
	 * Forwarded unchanged to owner.applyFormat after OK.
	 */
	private boolean refresh;

	/**
	 * Paragraph whose values seed the dialog; the tab checkbox writes its flag bit straight into
	 * it, while OK works on clones of it.
	 */
	private Paragraph settings;

	/**
	 * Stays false in read-only mode, so a read-only dialog labels its spinners with the text of
	 * the measure unit.
	 */
	private boolean useCustomUnit;

	/**
	 * Indents are held in points: stateChanged converts each spinner value to "磅" before storing
	 * it, and OK writes these fields into the paragraph copy.
	 */
	private float symbolIndent;

	private float textIndent;

	private float endIndent;

	/**
	 * 组合框"编号之后"选择的索引
	 */
	private byte afterIndex;

	/**
	 * True from a key press until its release in any spinner editor; while it is set, stateChanged
	 * does not pull the tab stop up to the symbol indent, so a number the user is still typing is
	 * not overwritten.
	 */
	private boolean typing;

	/**
	 * 符号缩进或编号缩进对话框,有可能为只读模式
	 * 
	 * @param frame
	 *            父窗口
	 * @param kind
	 *            调整的类型
	 * @param settings
	 *            缩进的段落
	 * @param refresh
	 *            是否需要刷新
	 * @param ns
	 *            BulletNumberDialog
	 * @param mode
	 *            0:调整符号 1:调整编号
	 * @param isReadOnly
	 *            是否为只读模式
	 */
	public ListDialog(Frame frame, int kind, Paragraph settings, boolean refresh,
			BulletNumberDialog ns, int mode, boolean isReadOnly) {
		super(frame, true);
		this.kind = kind;
		this.settings = settings;
		this.refresh = refresh;
		this.owner = ns;
		this.readOnly = isReadOnly;
		this.mode = mode;

		initialize();
	}

	/**
	 * The order matters: buildControls needs the values and unit read by loadSettings, and init
	 * needs the width and height that buildControls computes.
	 */
	private void initialize() {
		loadSettings();
		buildControls();

		// The static savedState carries the state returned by init from one ListDialog to the
		// next.
		savedState = init(savedState, dialogWidth, dialogHeight);
		show();
	}

	private void loadSettings() {
		// Relies on owner, which the constructor stores before it calls initialize.
		app = owner.mainControl;
		document = owner.getDocInfo();
		unitType = app.getOptions().getMeasureUnit();

		if (!readOnly) {
			useCustomUnit = app.getOptions().isCustomUnit();
		}

		unitText = useCustomUnit ? DlgUtility.getDefaultUnitName()
				: DlgUtility.getUnitText(unitType);

		symbolIndent = settings.getAlignPositionValue();
		textIndent = settings.getIndentValue();
		endIndent = settings.getTabOffsetValue();
		// The paragraph's low bits hold the "after number" choice, which is later used as the
		// combo index.
		afterIndex = settings.getLowBits();
	}

	/**
	 * 创建对话框的控件并完成其布局
	 */
	private void buildControls() {
		FontMetrics metrics = getFontMetrics(UIConstants.FONT);

		// 间距 + 勾选框宽度 + 文字宽度
		int handcraftedWidth = CurveFlags.GAP + CurveFlags.CHECK_WIDTH + metrics.stringWidth("不特别标注");
		// Spinners are at least one button wide, or wider if needed to fit a checkbox with its
		// label, plus five gaps.
		int spinnerWidth = Math.max(CurveFlags.BUTTON_WIDTH, handcraftedWidth)
				+ 5 * CurveFlags.GAP;

		setTitle(mode == 0 ? "调整符号缩进" : "调整编号缩进");

		int dialogSecondaryColumnWidth = CurveFlags.CHECK_WIDTH + metrics
				.stringWidth("制表位添加位置(B):")
				+ CurveFlags.GAP;
		int VSpacing = CurveFlags.ROW_HEIGHT + CurveFlags.FIELD_HEIGHT;

		dialogWidth = dialogSecondaryColumnWidth + DialogMetrics.EXTRA_WIDTH;

		int y = 0;

		// 转换为当前单位的缩进值
		float floatSymbolIndent = DlgUtility.toUnit(
				symbolIndent, unitType);
		// The stored indents are in points and are converted here into the unit the spinners
		// display.
		float floatTextIndent = DlgUtility.toUnit(
				textIndent, unitType);
		float floatEndIndent = DlgUtility.toUnit(
				endIndent, unitType);

		// With a custom unit, every spinner steps by 1.0 and shows two decimals; otherwise the
		// step comes from the unit table, and unit type 2 shows one decimal while the others show
		// two.
		if (useCustomUnit) {
			symbolSpinner = new ESpinner(floatSymbolIndent, 1.0d, spinnerWidth,
					2, unitText, this);
			endSpinner = new ESpinner(floatEndIndent, 1.0d, spinnerWidth, 2,
					unitText, this);
			textSpinner = new ESpinner(floatTextIndent, 1.0d, spinnerWidth, 2,
					unitText, this);
		} else {
			int aftercomma = unitType == 2 ? 1 : 2;
			symbolSpinner = new ESpinner(floatSymbolIndent,
					JalsaLioDefaults.unitSteps[unitType], spinnerWidth, aftercomma, unitText,
					this);
			textSpinner = new ESpinner(floatTextIndent,
					JalsaLioDefaults.unitSteps[unitType], spinnerWidth, aftercomma, unitText,
					this);
			endSpinner = new ESpinner(floatEndIndent,
					JalsaLioDefaults.unitSteps[unitType], spinnerWidth, aftercomma, unitText,
					this);
		}

		

		// Each spinner is wrapped in a UnitSpinnerPanel built with the basic unit names;
		// stateChanged later uses the panel to convert its value to points.
		symbolIndentControl = new UnitSpinnerPanel(symbolSpinner, -1.0f,
				UnitLabels.basicUnitNames);
		symbolIndentControl.addWithLabel(panel, 0, y, new ELabel(
				mode == 0 ? "符号缩进(A):" : "编号缩进(A):", 'A'), -1, this);

		// Each spinner row advances by a row height, a field height and two vertical gaps; the
		// combo row below uses two row heights instead.
		y = y + VSpacing + 2 * CurveFlags.V_GAP;
		
		textIndentControl = new UnitSpinnerPanel(textSpinner, -1.0f, UnitLabels.basicUnitNames);
		textIndentControl.addWithLabel(panel, 0, y, new ELabel(
		"文本缩进(I):", 'I'), -1, this);
		
		y = y + VSpacing + 2 * CurveFlags.V_GAP;

		// 编号之后
		afterCombo = new EComboBox(JalsaLioDefaults.FOLLOW_NAMES,
				dialogSecondaryColumnWidth);

		afterCombo.added(panel, 0, y, new ELabel(mode == 0 ? "符号之后(W):"
				: "编号之后(W):", 'W'), -1, this);

		y = y + (2 * CurveFlags.ROW_HEIGHT + 2 * CurveFlags.V_GAP);

		// 制表位添加位置
		tabPosCheckBox = new ECheckBox("制表位添加位置(B):", true, 'B', this);

		tabPosCheckBox.added(panel, 0, y);

		y += CurveFlags.ROW_HEIGHT;// 制表位的数值输入对象

		endIndentControl = new UnitSpinnerPanel(endSpinner, -1.0f,
				UnitLabels.basicUnitNames);

		endIndentControl.added(panel, 0, y);

		y += CurveFlags.ROW_HEIGHT;

		new ETitle("", dialogWidth - CurveFlags.GAP).added(panel, 0, y);

		y += CurveFlags.ROW_HEIGHT + CurveFlags.V_GAP;

		// 确定按钮
		ok = new EButton("确定", panel, dialogWidth - 2 * CurveFlags.BUTTON_WIDTH
				- CurveFlags.GAP, y, this);

		// 取消按钮
		cancel = new EButton("取消", panel, dialogWidth - CurveFlags.BUTTON_WIDTH, y, this);

		ok.addActionListener(this);

		if (readOnly) {
			symbolIndentControl.setEnabled(false);
			textIndentControl.setEnabled(false);
			tabPosCheckBox.setEnabled(false);
			endIndentControl.setEnabled(false);
			afterCombo.setEditable(false);
		} else {
			// Only an editable dialog restores the saved combo choice and listens for keys and for
			// combo and checkbox actions; extraAction removes the key and combo listeners only
			// when the dialog is not read-only, matching this.
			afterCombo.setSelectedIndex(afterIndex);

			symbolSpinner.getEditor().addKeyListener(this);
			textSpinner.getEditor().addKeyListener(this);
			endSpinner.getEditor().addKeyListener(this);

			// The tab checkbox applies only when index 0 of the follow list is chosen, and the
			// tab-stop spinner also needs the box ticked. For example, index 1 disables both,
			// while index 0 with flag bit 2 clear enables both.
			tabPosCheckBox.setEnabled(afterIndex == 0);
			// 根据符号之后的选择决定进行的显示

			afterCombo.addActionListener(this);

			// A set flag bit 2 means no tab position is added, so the checkbox shows the inverse
			// of the bit.
			boolean addPosition = !settings.isFlagBit2();

			tabPosCheckBox.setSelected(addPosition);

			endIndentControl.setEnabled(afterIndex == 0 && addPosition);
			tabPosCheckBox.addActionListener(this);
		}

		// All three spinners are limited to −1584..1584 in points, the same cap stateChanged
		// applies.
		symbolIndentControl.setLimits(-1584D, 1584D, true, false, 0, "磅");
		textIndentControl.setLimits(-1584D, 1584D, true, false, 0, "磅");
		endIndentControl.setLimits(-1584D, 1584D, true, false, 0, "磅");

		// The height comes from the button row's y position, which is the last value of y.
		dialogHeight = ok.getY() + CurveFlags.BUTTON_HEIGHT + CurveFlags.BOTTOM_MARGIN;
	}

	/**
	 * Invoked when an action occurs.
	 */
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		// The checkbox writes the inverse of its state into flag bit 2 of the original paragraph
		// at once, so the clone taken on OK carries it.
		if (src == tabPosCheckBox) {
			boolean selected = tabPosCheckBox.isSelected();
			settings.setFlagBit2(!selected);
			endIndentControl.setEnabled(selected);
		} else if (src == afterCombo) {
			afterIndex = (byte) afterCombo.getSelectedIndex();
			tabPosCheckBox.setEnabled(afterIndex == 0);
			endIndentControl.setEnabled(afterIndex == 0 && tabPosCheckBox.isSelected());
		} else if (src == ok) {
			// The current fields are written into a clone and applied through AlignParams, so the
			// paragraph passed in keeps its values apart from the flag bit set above.
			Paragraph copy = (Paragraph) settings
					.clone();

			copy.setAlignPositionValue(symbolIndent);// 符号缩进
			copy.setTabOffsetValue(endIndent);// 制表位
			copy.setIndentValue(textIndent);// 文本缩进
			copy.setLowBits((byte) afterIndex);// 编号之后

			boolean isSymbol = (mode == 0);

			AlignParams.applyIndent(owner.mainControl, document,
					isSymbol, readOnly, kind, copy);

			// Records which adjustment ran: 1 for symbol, 2 for number, and 4 or 5 for the same in
			// read-only mode. For example, mode 1 in an editable dialog gives 2.
			int type = 0;

			if (isSymbol) {
				type = readOnly ? 4 : 1;
			} else {
				type = readOnly ? 5 : 2;
			}

			owner.mainControl.getOptions().setValue(0,
					34, type, kind);

			NumberingState.index = 0;

			// 调整完成后关闭对话框
			close();
			// A further clone of the adjusted copy is handed to the owner after the dialog closes.
			copy = (Paragraph) copy
					.clone();

			if (isSymbol) {
				owner.applyFormat(0, refresh, copy,
						false);
			} else {
				// In number mode the first argument is 0 when the owner's settings hold a
				// "noSelect" property and 2 otherwise; symbol mode always passes 0.
				boolean usedBullet = owner.getSettings()
						.getProperty("noSelect") != null;
				owner.applyFormat(usedBullet ? 0 : 2,
						refresh, copy, false);
			}
		}
	}

	/**
	 * Invoked when a key has been pressed. See the class description for
	 * {@link KeyEvent} for a definition of a key pressed event.
	 */
	public void keyPressed(KeyEvent e) {
		Object src = e.getSource();
		// Together with keyTyped and keyReleased, this sets typing only for events from the three
		// spinner editors.
		if (src == symbolSpinner.getEditor() || src == textSpinner.getEditor()
				|| src == endSpinner.getEditor()) {
			typing = true;
		}
	}

	/**
	 * Invoked when a key has been typed. See the class description for
	 * {@link KeyEvent} for a definition of a key typed event.
	 */
	public void keyTyped(KeyEvent e) {
		Object src = e.getSource();
		if (src == symbolSpinner.getEditor() || src == textSpinner.getEditor()
				|| src == endSpinner.getEditor()) {
			typing = true;
		}
	}

	/**
	 * Invoked when a key has been released. See the class description for
	 * {@link KeyEvent} for a definition of a key released event.
	 */
	public void keyReleased(KeyEvent e) {
		Object src = e.getSource();
		if (src == symbolSpinner.getEditor() || src == textSpinner.getEditor()
				|| src == endSpinner.getEditor()) {
			typing = false;
		}
	}

	/**
	 * Runs when the dialog closes. It detaches this dialog from every control it listened to and
	 * drops the references to the controls, the document and the paragraph.
	 */
	protected void extraAction() {
		document = null;
		ok.removeActionListener(this);
		setButton(null, null);

		symbolSpinner.removeChangeListener(this);
		endSpinner.removeChangeListener(this);
		textSpinner.removeChangeListener(this);

		tabPosCheckBox.removeActionListener(this);

		if (!readOnly) {
			symbolSpinner.getEditor().removeKeyListener(this);
			textSpinner.getEditor().removeKeyListener(this);
			endSpinner.getEditor().removeKeyListener(this);
			afterCombo.removeActionListener(this);
		}

		symbolIndentControl = null;
		endIndentControl = null;
		textIndentControl = null;
		symbolSpinner = null;
		endSpinner = null;
		textSpinner = null;
		tabPosCheckBox = null;
		afterCombo = null;

		if (settings != null) {
			settings = null;
		}
	}

	/**
	 * Invoked when the target of the listener has changed its state.
	 */
	public void stateChanged(ChangeEvent e) {
		Object src = e.getSource();

		// For each spinner, blank editor text leaves the stored value unchanged, and a converted
		// value above 1584 points is ignored.
		if (src == symbolSpinner) {
			String text = symbolSpinner.getEditor().getText().trim();
			float tmp = 0.0f;
			if (text.length() > 0) {
				tmp = (float) symbolIndentControl.convertUnitValue("磅");

				if (tmp <= 1584.0f) {
					symbolIndent = tmp;
				}
			}

			// When the symbol indent passes the tab stop, the tab stop is pushed up to it and its
			// spinner is updated. For example, a symbol indent of 30 with a tab stop of 20 sets
			// the tab stop to 30.
			if (symbolIndent > endIndent) {
				endIndent = symbolIndent;
				endIndentControl.convertAndSetValue(endIndent, "磅");
			}
		} else if (src == textSpinner) {
			String text = textSpinner.getEditor().getText().trim();
			float		tmp = 0.0f;
			if (text.length() > 0) {
				tmp = (float) textIndentControl.convertUnitValue("磅");
				if (tmp <= 1584.0f) {
					textIndent = tmp;
				}
			}
		} else if (src == endSpinner) {
			String text = endSpinner.getEditor().getText().trim();
			float tmp = 0.0f;
			if (text.length() > 0) {
				tmp = (float) endIndentControl.convertUnitValue("磅");
				if (tmp <= 1584.0f) {
					endIndent = tmp;
				}
			}

			// A tab stop below the symbol indent snaps up to it, but only when no key is held, so
			// a value being typed is not replaced halfway.
			if (!typing && endIndent < symbolIndent) {
				endIndent = symbolIndent;
				endIndentControl.convertAndSetValue(endIndent, "磅");
			}
		}

	}
}
