/*
 * Shows a dialog for choosing a text direction and, for the main document, the range it applies
 * to. The constructor picks the title and layout flags from the target type, then builds the
 * controls, then loads the packed settings value into them, so buildControls must run before
 * initSelection. Clicking an option calls back into selected to refresh the preview. OK packs the
 * chosen direction and a scope code back into one int and passes it to the controller. extraAction
 * drops the component and controller references, after which the dialog must not be used.
 */
package app.textdirection;

import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;

import ui.controls.AlignIconButton;
import app.align.AlignIconUi;

import ui.LayoutMetrics;

import app.panel.geometry.FormatDialogGeometry;

import app.doc.api.control.DocumentController;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

public final class TextDirectionDialog extends EDialog implements ActionListener, EButtonGroupListener {

	private static final long serialVersionUID = 1L;
	public static final byte MAIN_DOCUMENT = 0;
	public static final byte TABLE_CELL = 1;
	public static final byte TEXT_BOX = 2;
	public static final byte TEXT_FRAME = 3;
	public static final byte TABLE_CELL_TARGET = 4;
	public static final byte TEXT_BOX_TARGET = 5;
	/**
	 * Target types 0 to 3 index this directly; types 4 and 5 reuse entries 1 and 2.
	 */
	static final String[] TITLES = {"文字方向 - 主文档", "文字方向 - 表格单元格", "文字方向 - 文本框", "文字方向 - 文本框架"};
	static final String[] APPLY_TO_LABELS = {"本节", "插入点之后", "整篇文档", "所选文字", "所选节"};
	private byte targetType;
	private EPanel directionPanel;
	private TextDirectionPreview previewPanel;
	private AlignIconButton[] optionButtons;
	private AlignIconUi buttonUI;
	private EButtonGroup optionGroup;
	private EComboBox applyToCombo;
	/**
	 * Shared by every instance: init returns a position that is passed back in when the next
	 * dialog opens.
	 */
	private static int savedPosition;
	private boolean compactLayout;
	private DocumentController context;
	/**
	 * Packed value: the low four bits hold the direction and bits 4 to 7 a row of labelIndexMap.
	 */
	private Integer settings;
	/**
	 * Each row lists which APPLY_TO_LABELS entries the combo shows; a combo index maps back
	 * through the same row, so row 3 with index 1 gives 4.
	 */
	public static final int[][] labelIndexMap = {{2, 1}, {3, 2}, {0, 1, 2}, {3, 4, 2}, {4, 2}};
	private boolean alternateLayout = false;
	private boolean largeLayout;
	private boolean applied;
	private boolean extendedLayout;
	static final int buttonWidth = UIConstants.DPIAdjust(50);
	private int value;
	private int mode;
	private int scope;

	public TextDirectionDialog(Frame frame, boolean model, DocumentController context, Object settings) {
		this(frame, model, (byte) 0, context, settings);
	}

	public TextDirectionDialog(Frame frame, boolean model, byte targetType, DocumentController context, Object settings) {
		super(frame, model);
		this.targetType = targetType;
		this.context = context;
		this.settings = (Integer) settings;
		// Reduces to targetType 2, or targetType 1 when the app type is 2; compact drops buttons 4
		// and 5 and shrinks the width.
		this.compactLayout = context.getIMainControl().getAppType() == 0 && targetType == 2 || context.getIMainControl().getAppType() == 2 && targetType == 1 || targetType == 2;
		if (this.targetType == 4) {
			this.setTitle(TITLES[1]);
		} else if (this.targetType == 5) {
			this.setTitle(TITLES[2]);
		} else if (this.targetType == 3) {
			this.setTitle(TITLES[3]);
		} else {
			this.setTitle(TITLES[targetType]);
		}

		this.buildControls();
		this.initSelection();
		// The width loses one narrow option plus two gaps when compact, and the height loses one
		// button height.
		savedPosition = this.init(savedPosition, FormatDialogGeometry.DIALOG_WIDTH + (this.extendedLayout ? buttonWidth : 0) + buttonWidth - (this.compactLayout && !this.alternateLayout ? FormatDialogGeometry.NARROW_OPTION_WIDTH + 2 * FormatDialogGeometry.OPTION_GAP : 0), FormatDialogGeometry.DIALOG_HEIGHT - (this.compactLayout ? LayoutMetrics.BUTTON_HEIGHT : 0));
		this.show();
	}

	private void buildControls() {
		this.largeLayout = false;
		this.context.getIMainControl().getMainView().refreshState();
		this.extendedLayout = false;
		// largeLayout and extendedLayout are only ever assigned false here, so every ternary on
		// them takes its false branch and six buttons are built.
		this.directionPanel = new EPanel("方向(O)", FormatDialogGeometry.PANEL_WIDTH + (this.extendedLayout ? buttonWidth : 0) + buttonWidth - (this.compactLayout && !this.alternateLayout || this.largeLayout ? FormatDialogGeometry.NARROW_OPTION_WIDTH + 2 * FormatDialogGeometry.OPTION_GAP : 0), FormatDialogGeometry.PANEL_HEIGHT, null);
		this.directionPanel.added(this.panel, 0, 2);
		this.directionPanel.setMnemonic('o');
		this.optionButtons = new AlignIconButton[this.extendedLayout ? 7 : 6];
		if (this.buttonUI == null) {
			this.buttonUI = new AlignIconUi((byte) 8);
		}

		for (int i = 0; i < this.optionButtons.length; ++i) {
			// Buttons 0 and 4 use the wide size and all others the narrow size.
			boolean ignore = i == 0 || i == 4;
			int by = ignore ? (this.largeLayout ? FormatDialogGeometry.LARGE_WIDE_OPTION_WIDTH : FormatDialogGeometry.WIDE_OPTION_WIDTH) + (this.extendedLayout ? buttonWidth : 0) + buttonWidth - (this.compactLayout && !this.alternateLayout ? FormatDialogGeometry.NARROW_OPTION_WIDTH + 2 * FormatDialogGeometry.OPTION_GAP : 0) : FormatDialogGeometry.NARROW_OPTION_WIDTH + (this.extendedLayout ? 5 : 0) + 5;
			int bh = ignore ? FormatDialogGeometry.WIDE_OPTION_HEIGHT : FormatDialogGeometry.NARROW_OPTION_HEIGHT + (this.compactLayout ? FormatDialogGeometry.NARROW_OPTION_WIDTH : 0);
			AlignIconButton b = this.optionButtons[i] = new AlignIconButton('O', i == 0, i);
			b.setIconOnly(true);
			b.setUI(this.buttonUI);
			// For wide buttons, i / 4 is 0 for button 0 and 1 for button 4, which pushes button 4
			// down by one full row pitch; narrow buttons share a single row under button 0.
			int bx = ignore ? FormatDialogGeometry.OPTION_TOP + i / 4 * (2 * FormatDialogGeometry.OPTION_GAP + FormatDialogGeometry.WIDE_OPTION_HEIGHT + FormatDialogGeometry.NARROW_OPTION_HEIGHT) : FormatDialogGeometry.OPTION_TOP + FormatDialogGeometry.WIDE_OPTION_HEIGHT + FormatDialogGeometry.OPTION_GAP;
			boolean plain = i == 0 || i == 2 || i == 4;
			// Buttons 0, 2 and 4 sit at OPTION_LEFT, button 5 one narrow slot over, and buttons 1
			// and 3 two and three slots over; when compact, 1 and 3 move back one slot to fill the
			// gap left by hidden button 5.
			int bw = i == 5 ? FormatDialogGeometry.OPTION_LEFT + FormatDialogGeometry.NARROW_OPTION_WIDTH + FormatDialogGeometry.OPTION_SPACING : (plain ? FormatDialogGeometry.OPTION_LEFT : (i == 1 ? FormatDialogGeometry.OPTION_LEFT + (this.alternateLayout ? 2 : 1) + 2 * (FormatDialogGeometry.NARROW_OPTION_WIDTH + FormatDialogGeometry.OPTION_SPACING) : FormatDialogGeometry.OPTION_LEFT + (this.alternateLayout ? 3 : 2) + 3 * (FormatDialogGeometry.NARROW_OPTION_WIDTH + FormatDialogGeometry.OPTION_SPACING))) - (i != 1 && i != 3 ? 0 : (this.compactLayout && !this.alternateLayout || this.largeLayout ? FormatDialogGeometry.NARROW_OPTION_WIDTH + (this.largeLayout ? FormatDialogGeometry.LARGE_OPTION_SPACING : FormatDialogGeometry.OPTION_SPACING) : 0));
			if (this.alternateLayout) {
				// Integer.MAX_VALUE is passed as bw for the buttons that initSelection also hides
				// in compact layout.
				bw = this.compactLayout && i == 4 ? Integer.MAX_VALUE : bw;
			} else {
				bw = this.compactLayout && (i == 4 || i == 5) ? Integer.MAX_VALUE : bw;
			}

			b.added(this.directionPanel, bw, bx, by, bh, this);
			// Buttons 1 and 5 get a second text line after a carriage return.
			b.setText("文字abc" + ((this.extendedLayout && (i == 1 || i == 6) || i == 1 || i == 5) ? "\r文字↓" : ""));
		}

		// Passing this as the listener routes option clicks to selected.
		this.optionGroup = new EButtonGroup(this.optionButtons, this, this);
		this.previewPanel = new TextDirectionPreview("预览", FormatDialogGeometry.PANEL_WIDTH, FormatDialogGeometry.PANEL_HEIGHT, null);
		this.previewPanel.added(this.panel, FormatDialogGeometry.PANEL_WIDTH + LayoutMetrics.GAP + (this.extendedLayout ? buttonWidth : 0) + buttonWidth - (this.compactLayout && !this.alternateLayout ? FormatDialogGeometry.NARROW_OPTION_WIDTH + 2 * FormatDialogGeometry.OPTION_GAP : 0), 2);
		// The label width is measured from the real font, so the combo lines up after the label
		// text.
		int labelWidth = this.getFontMetrics(UIConstants.FONT).stringWidth("应用于(Y):") + LayoutMetrics.GAP;
		this.applyToCombo = new EComboBox(APPLY_TO_LABELS, FormatDialogGeometry.COMBO_WIDTH + buttonWidth);
		this.applyToCombo.added(this.panel, this.compactLayout ? Integer.MAX_VALUE : 0, FormatDialogGeometry.PANEL_HEIGHT + LayoutMetrics.ROW_GAP, new ELabel("应用于(Y):", this.compactLayout ? '\u6324' : 'Y'), labelWidth, this);
		// Placed so OK and Cancel together end at the dialog's right edge; Cancel is then set one
		// button width plus a gap to the right of OK.
		this.ok = new EButton("确定", this.panel, FormatDialogGeometry.DIALOG_WIDTH + (this.extendedLayout ? buttonWidth : 0) + buttonWidth - 2 * LayoutMetrics.BUTTON_WIDTH - LayoutMetrics.BUTTON_GAP - (this.compactLayout && !this.alternateLayout ? FormatDialogGeometry.NARROW_OPTION_WIDTH + 2 * FormatDialogGeometry.OPTION_GAP : 0), FormatDialogGeometry.DIALOG_HEIGHT - LayoutMetrics.BUTTON_HEIGHT - (this.compactLayout ? LayoutMetrics.BUTTON_HEIGHT : 0), this);
		this.ok.addActionListener(this);
		this.cancel = new EButton("取消", this.panel, this.ok.getX() + LayoutMetrics.BUTTON_WIDTH + LayoutMetrics.BUTTON_GAP, this.ok.getY(), this);
	}

	private void initSelection() {
		if (this.compactLayout) {
			this.optionButtons[4].setEnabled(false);
			this.optionButtons[4].setVisible(false);
			this.optionButtons[5].setEnabled(false);
			this.optionButtons[5].setVisible(false);
		}

		// low four bits hold the direction, the next four the apply-to scope
		this.value = this.settings.intValue();
		// Direction 7 is stored as 5 because only six buttons exist; actionPerformed maps 5 back
		// to 7.
		this.mode = this.value & 15;
		if (this.mode == 7) {
			this.mode = 5;
		}

		// Example: settings 33 gives mode 1 and scope 2, so the combo lists APPLY_TO_LABELS 0, 1
		// and 2. Scope must be 0 to 4 to index labelIndexMap.
		this.scope = (this.value & 240) >> 4;
		if (this.mode != 10) {
			this.optionGroup.setSelectIndex(this.mode);
			this.previewPanel.setIconIndex(this.mode);
		} else {
			// Direction 10 leaves no button selected, while the preview still shows icon 5.
			this.optionGroup.setSelectIndex(-1);
			this.previewPanel.setIconIndex(5);
		}

		this.previewPanel.repaint();
		this.applyToCombo.removeAllItems();
		int[] labelIndices;
		int count = (labelIndices = labelIndexMap[this.scope]).length;

		for (int index = 0; index < count; ++index) {
			int i = labelIndices[index];
			this.applyToCombo.addItem(APPLY_TO_LABELS[i]);
		}

		// Other targets use a fixed scope in actionPerformed, so the combo is disabled and left
		// empty.
		if (this.targetType != 0) {
			this.applyToCombo.setEnabled(false);
			this.applyToCombo.setSelectedIndex(-1);
		}

	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Only OK is handled here; Cancel is left to the base dialog.
		if (event.getSource() == this.ok) {
			int index = this.optionGroup.getSelectIndex();
			if (index == 5) {
				index = 7;
			}

			int target = this.applyToCombo.getSelectedIndex();
			int scope;
			// Non-main targets send fixed scope codes 5, 6, 0, 7 and 8; the main document maps the
			// combo choice through the row it was filled from.
			if (this.targetType == 1) {
				scope = 5;
			} else if (this.targetType == 4) {
				scope = 6;
			} else if (this.targetType == 2) {
				scope = 0;
			} else if (this.targetType == 5) {
				scope = 7;
			} else if (this.targetType == 3) {
				scope = 8;
			} else {
				scope = labelIndexMap[(this.settings.intValue() & 240) >> 4][target];
			}

			// With an unchanged direction and a loaded scope of 4, the dialog closes without
			// running the command.
			if (index == this.mode && this.scope == 4) {
				this.close();
			} else {
				// Example: direction 7 with scope 2 packs as 7 | 32 = 39.
				int set = index | scope << 4;
				this.close();
				// applied stops a second OK event from running the command twice.
				if (!this.applied) {
					this.context.execute(new Integer(set), 18, 0);
					this.applied = true;
				}

			}
		}
	}

	@Override
	public void selected(EButtonGroup group, int index) {
		if (group == this.optionGroup) {
			this.previewPanel.setIconIndex(index);
			this.previewPanel.repaint();
		}
	}

	public void focusOption(int index) {
		this.optionButtons[index].requestFocus();
	}

	@Override
	protected boolean checkKey(KeyEvent event) {
		int id = event.getID();
		char ch = event.getKeyChar();
		// ID 401 is KeyEvent.KEY_PRESSED. The key press is consumed even when no option is
		// selected.
		if (id == 401 && (ch == 'o' || ch == 'O')) {
			int selected = this.optionGroup.getSelectIndex();
			if (selected >= 0) {
				this.optionButtons[selected].requestFocus();
			}
			return true;
		} else {
			return super.checkKey(event);
		}
	}

	@Override
	public String getSpecialTitle() {
		// Returns the four-character prefix that every entry in TITLES shares.
		return TextDirectionDialog.TITLES[0].substring(0, 4);
	}

	@Override
	public void extraAction() {
		// Clears listeners and references; the null controller and controls would make any later
		// action on this dialog fail.
		this.ok.removeActionListener(this);
		AlignIconButton[] buttons;
		int index;
		int count;
		AlignIconButton b;
		if (this.optionButtons != null) {
			count = (buttons = this.optionButtons).length;

			for (index = 0; index < count; ++index) {
				b = buttons[index];
				b = null;
			}

			this.optionButtons = null;
		}

		this.buttonUI = null;
		this.optionGroup = null;
		this.directionPanel = null;
		this.previewPanel = null;
		this.applyToCombo = null;
		this.context = null;
	}
}
