/*
 * Builds and runs a dialog that collects table dimensions, either to insert a new table (mode 0)
 * or to convert text into a table (mode 1), and hands them back as a TableSpec. Each constructor
 * sets the mode and calls layoutDialog, which creates the controls, fills them from stored or
 * supplied options, wires the listeners and then shows the dialog. In mode 1, every change of
 * separator asks the converter for a column count and then for a row count, which keeps
 * totalCells, lastValue and resultRows in step with the spinners. Pressing OK validates the input,
 * builds new options, closes the dialog and passes the options to the converter; getOptions
 * returns them only after that confirmation.
 */
package app.layout.align;

import game.commonkit.DlgUtility;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ESpinner;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;
import emo.system.AppContext2;

import app.format2.TableSpec;

import ui.LayoutMetrics;

import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import app.border2.BorderResolver;
import app.border2.TableHelper;
import app.doc.util.EditEvent;
import app.api.edit.listener.CellEditorInterface;
import app.doc.api.control.DocumentController;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;

/**
 * 对话框：插入表格；文本转换成表格。
 */
public class TableDialog extends EDialog
		implements ActionListener, ChangeListener, CellEditorInterface, EButtonGroupListener, KeyListener, TextEventListener,
		Runnable {
	/** 定义对话框底部y坐标。 */
	private int bottomY = 4 * LayoutMetrics.ROW_HEIGHT + 2 * LayoutMetrics.GAP + 5 * LayoutMetrics.RADIO_HEIGHT
			+ 3 * LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.BOTTOM_MARGIN;
	/**
	 * Width of the whole dialog, computed in createControls from the label widths and used to
	 * right-align the spinners and the OK and Cancel buttons.
	 */
	private int dialogWidth;

	/**
	 * Style array whose first entry selects a colour name in colorName; it is taken from the
	 * options in loadOptions and passed unchanged into the new TableSpec on OK.
	 */
	private int[] colorStyle;
	/** 记住对话框上一次位置。 */
	private static int savedPosition;

	// 列数
	private ESpinner columnSpinner;
	// 行数
	private ESpinner rowSpinner;
	// 列宽
	private ESpinner heightSpinner;
	// 列宽-选项1：固定列宽
	private ERadioButton fixedWidthRadio;
	// 列宽-选项2：根据内容调整表格
	private ERadioButton fitContentRadio;
	// 列宽-选项3：根据窗口调整表格
	private ERadioButton fitWindowRadio;
	/**
	 * Group of the three sizing radios; index 0 (fixed width) is the only choice that keeps
	 * heightSpinner enabled and lets validateInput read a width.
	 */
	private EButtonGroup sizeModeGroup;
	// 记住尺寸
	private ECheckBox rememberSizeCheck;
	private EButton cancelButton;
	private ETextField separatorField;
	private ELabel label;
	// 对话框参数
	private TableSpec options;
	// 对话框上是否有错误，如有则不关闭对话框，等待用户修改再关闭。
	private boolean hasError;
	/**
	 * Spinner step per measurement unit; unit is used directly as an index into this array and
	 * decimalsByUnit, so it must be 0 to 4.
	 */
	private double[] stepByUnit = new double[] { 0.05, 0.1, 1d, 1d, 1d };
	private int[] decimalsByUnit = new int[] { 2, 2, 1, 2, 2 };
	// 最大列宽
	private float maxHeight;
	// 最小列宽
	private float minHeight;
	// 向上调整时的最小列宽
	private float defaultHeight;
	// 当前文档单位
	private int unit;
	/** 确认。 */
	private boolean confirmed;
	/** 正在键入。 */
	private boolean typingHeight;
	/**
	 * Fixed width accepted by validateInput, in the dialog's unit; 0 means automatic width, and
	 * saveOptions converts positive values back before storing them.
	 */
	private float resultHeight;
	/** 对话框类型：0插入表格；1文本转换成表格。 */
	private int mode;

	private ERadioButton paragraphRadio;
	private ERadioButton tabRadio;

	private ERadioButton commaRadio;
	private ERadioButton otherCharRadio;
	private ERadioButton spaceRadio;
	private EButtonGroup separatorGroup;

	/**
	 * Receives every count query in mode 1 and the final options on OK, so it must be set before
	 * either happens.
	 */
	private DocumentController converter;
	/** 上一次的自定义字符。 */
	private String savedSeparator;
	/**
	 * Set once OK has succeeded, so a repeated OK event cannot run validation or the converter a
	 * second time.
	 */
	private boolean accepted;
	private AppContext2 document;

	/**
	 * Insert-table dialog without a converter; it loads the stored defaults in loadOptions because
	 * options stays null.
	 */
	public TableDialog(AppContext2 context, Frame parent, boolean modal) {
		super(parent, modal);
		this.document = context;
		mode = 0;
		setTitle("插入表格");
		layoutDialog();
	}

	public TableDialog(AppContext2 context, Frame parent, boolean modal, DocumentController converter) {
		super(parent, modal);
		this.document = context;
		mode = 0;
		setTitle("插入表格");
		this.converter = converter;
		layoutDialog();
	}

	/**
	 * Text-to-table dialog: the supplied options are used as they are instead of being loaded from
	 * the document.
	 */
	public TableDialog(AppContext2 context, Frame parent, boolean modal, DocumentController converter, TableSpec options) {
		super(parent, modal);
		this.document = context;
		mode = 1;
		setTitle("文本转换成表格");
		this.options = options;
		this.converter = converter;
		layoutDialog();
	}
	/**
	 * The order matters: the unit limits must exist before createControls builds heightSpinner,
	 * and the controls must exist before loadOptions fills them. The dialog is shown only after
	 * the listeners are attached.
	 */
	private void layoutDialog() {
		unit = document.getOptions().getMeasureUnit();
		// 精确到小数点后两位。
		minHeight = (float) DlgUtility.round(DlgUtility.toUnit(18f, unit), 2);
		// 精确到小数点后两位。
		maxHeight = (float) DlgUtility.round(DlgUtility.toUnit(1584f, unit), 2);
		// 最小列宽加半个步进，保留一位小数。
		defaultHeight = (float) (Math.round(minHeight * 10f + stepByUnit[unit] * 5)
				/ 10.0);
		// Example for defaultHeight: with minHeight 0.64 and step 0.05, 6.4 + 0.25 = 6.65 rounds
		// to 7, giving 0.7.
		createControls();

		// 确定
		ok = new EButton("确定");
		// OK sits two button widths plus a gap from the right edge, and Cancel sits one button
		// width from it, both on the bottom row given by bottomY.
		ok.added(panel, dialogWidth - 2 * LayoutMetrics.BUTTON_WIDTH - LayoutMetrics.BUTTON_GAP,
				bottomY - LayoutMetrics.BUTTON_HEIGHT, this);
		// 取消
		cancel = new EButton("取消");
		cancel.added(panel, dialogWidth - LayoutMetrics.BUTTON_WIDTH, bottomY - LayoutMetrics.BUTTON_HEIGHT);
		// loadOptions runs before addListeners, so filling the spinners does not yet reach the
		// change and edit listeners.
		loadOptions();
		addListeners();
		// savedPosition is static, so every later dialog opens where the last one was placed.
		savedPosition = init(savedPosition, dialogWidth, bottomY);
		show();
	}

	/**
	 * Lays the controls out top to bottom, advancing y1 by row, radio and button heights. Insert
	 * mode ends with the remember-size check box and recomputes bottomY. Text mode ends with a
	 * two-row grid of separator radios and the one-character field, and keeps the initial bottomY.
	 */
	private void createControls() {
		final TextFontMetrics tfm = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);

		// 自动套用格式：宽度。
		final int sizeStringW2 = 2 * LayoutMetrics.INDENT + tfm.stringWidth("自动套用格式(A)...");
		// 表格尺寸：宽度。
		final int sizeStringW1 = 2 * tfm.stringWidth("表格样式:") + 6 * LayoutMetrics.INDENT;

		// 表格尺寸：宽度。
		int sizeStringW = Math.max(sizeStringW1, Math.max(Math.max(tfm.stringWidth("固定列宽(W):"),
				tfm.stringWidth("根据内容调整表格(F)")), tfm.stringWidth("根据窗口调整表格(D)")) + LayoutMetrics.RADIO_HEIGHT
				+ 2 * LayoutMetrics.INDENT) + sizeStringW2;
		// 列1的宽度。
		int w1 = 0;
		// 列2的宽度。
		int w2 = 0;
		// Insert mode only has to fit the sizing block and the check-box label. Text mode also
		// needs two radio columns plus the space radio on one row.
		if (mode == 0) {
			dialogWidth = Math.max(sizeStringW,
					tfm.stringWidth("为新表格记忆此尺寸(S)") + LayoutMetrics.MARGIN + LayoutMetrics.INDENT);
		} else {
			w1 = LayoutMetrics.RADIO_HEIGHT + LayoutMetrics.INDENT
					+ Math.max(tfm.stringWidth("段落标记(P)"), tfm.stringWidth("制表符(T)"));
			w2 = LayoutMetrics.RADIO_HEIGHT + LayoutMetrics.INDENT
					+ Math.max(tfm.stringWidth("逗号(M)"), tfm.stringWidth("其他字符(O):"));
			dialogWidth = Math.max(sizeStringW, w1 + w2 + LayoutMetrics.INDENT * 2 + tfm.stringWidth("空格(S)")
					+ LayoutMetrics.RADIO_HEIGHT);
		}
		new ETitle("表格尺寸", dialogWidth).added(panel, 0, 0);
		// 列数：起始位置。
		int y1 = LayoutMetrics.ROW_HEIGHT;

		// 列数。
		columnSpinner = new ESpinner(5, 1, sizeStringW2);
		// Columns are limited to 1..63 and rows to 1..600; enableCheck makes the spinner apply
		// these limits.
		columnSpinner.setLimit(1, 63, true, false, 1);
		columnSpinner.enableCheck();
		columnSpinner.added(panel, LayoutMetrics.INDENT, y1, new ELabel("列数(C):", 'c'),
				dialogWidth - LayoutMetrics.INDENT - sizeStringW2, this);
		// 行数：移出Y坐标。
		y1 += LayoutMetrics.ROW_HEIGHT + LayoutMetrics.GAP;
		rowSpinner = new ESpinner(2, 1, sizeStringW2);
		rowSpinner.setLimit(1, 600, true, false, 1);
		rowSpinner.enableCheck();
		rowSpinner.added(panel, LayoutMetrics.INDENT, y1, new ELabel("行数(R):", 'r'),
				dialogWidth - LayoutMetrics.INDENT - sizeStringW2, this);
		// In text mode the row count is derived from the text and the column count, so the user
		// cannot edit it.
		rowSpinner.setEnabled(mode == 0);
		y1 += LayoutMetrics.ROW_HEIGHT;
		new ETitle("“自动调整”操作", dialogWidth).added(panel, 0, y1);
		// 列宽：起始位置。
		y1 += LayoutMetrics.ROW_HEIGHT;
		// 列宽数字框。
		heightSpinner = new ESpinner(1.0d, stepByUnit[unit], sizeStringW2, decimalsByUnit[unit], 
				DlgUtility.getUnitName(unit), this);
		heightSpinner.setMaximumValue(maxHeight);
		// A minimum of -1 lets the value drop below minHeight, so stateChanged can switch the
		// editor to "自动".
		heightSpinner.setMinimumValue(-1.0);
		heightSpinner.added(panel, dialogWidth - sizeStringW2, y1, null, 0, this);
		// 固定列宽。
		fixedWidthRadio = new ERadioButton("固定列宽(W):", true, 'w');
		fixedWidthRadio.added(panel, LayoutMetrics.INDENT, y1);
		y1 += LayoutMetrics.RADIO_HEIGHT;
		// 根据内容调整表格。
		fitContentRadio = new ERadioButton("根据内容调整表格(F)", false, 'f');
		fitContentRadio.added(panel, LayoutMetrics.INDENT, y1);
		y1 += LayoutMetrics.RADIO_HEIGHT;
		// 根据窗口调整表格。
		fitWindowRadio = new ERadioButton("根据窗口调整表格(D)", false, 'D');
		fitWindowRadio.added(panel, LayoutMetrics.INDENT, y1);

		// The dialog is both the action listener and the selection listener; selections arrive in
		// selected().
		sizeModeGroup = new EButtonGroup(new ERadioButton[] { fixedWidthRadio, fitContentRadio, fitWindowRadio }, this,
				this);
		y1 += LayoutMetrics.RADIO_HEIGHT + LayoutMetrics.GAP;
		if (mode == 0) {
			// 记住尺寸。
			rememberSizeCheck = new ECheckBox("为新表格记忆此尺寸(S)", false, 'S', this, this);
			y1 += LayoutMetrics.BUTTON_HEIGHT;
			rememberSizeCheck.added(panel, 0, y1);
			// Replaces the initial bottomY with the actual height of the insert layout.
			bottomY = y1 + LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.MARGIN + LayoutMetrics.BOTTOM_MARGIN;
		} else {
			// “文字分隔位置”标题。
			y1 += LayoutMetrics.BUTTON_HEIGHT;
			new ETitle("文字分隔位置", dialogWidth).added(panel, 0, y1);
			// 段落标记。
			y1 += LayoutMetrics.ROW_HEIGHT;
			paragraphRadio = new ERadioButton("段落标记(P)", true, 'P');
			tabRadio = new ERadioButton("制表符(T)", false, 'T');
			commaRadio = new ERadioButton("逗号(M)", false, 'M');
			otherCharRadio = new ERadioButton("其他字符(O):", false, 'O');
			spaceRadio = new ERadioButton("空格(S)", false, 'S');

			// w1 becomes the x position of the second radio column and w2 that of the third, so
			// comma and other-char line up at w1, and space and the text field line up at w2.
			w1 += LayoutMetrics.INDENT;
			w2 += w1;
			paragraphRadio.added(panel, LayoutMetrics.INDENT, y1);
			commaRadio.added(panel, w1, y1);
			spaceRadio.added(panel, w2, y1);
			y1 += LayoutMetrics.BUTTON_HEIGHT;
			tabRadio.added(panel, LayoutMetrics.INDENT, y1);
			otherCharRadio.added(panel, w1, y1);

			separatorGroup = new EButtonGroup(
					new ERadioButton[] { paragraphRadio, tabRadio, commaRadio, otherCharRadio, spaceRadio }, this, this);

			// The field starts as "*" and is as wide as the space radio. setLimit(1) restricts it
			// to one character.
			separatorField = new ETextField("*", spaceRadio.getWidth());
			separatorField.setLimit(1);
			separatorField.added(panel, w2, y1);

			// Choosing other-char or leaving comma and space with the arrow keys both lead to
			// run(), which moves focus to the text field.
			otherCharRadio.addActionListener(this);
			commaRadio.addKeyListener(this);
			spaceRadio.addKeyListener(this);
		}
	}

	/**
	 * Attaches the listeners after loadOptions has filled the controls; the separator text
	 * listener exists only in mode 1.
	 */
	private void addListeners() {
		// 确定
		ok.addActionListener(this);
		columnSpinner.addChangeListener(this);
		if (mode == 0)
			rememberSizeCheck.addActionListener(this);
		// Edits in either editor reach caretUpdate, which enables OK only when both editors are
		// non-blank.
		columnSpinner.getEditor().addEditListener(this);
		rowSpinner.getEditor().addEditListener(this);
		columnSpinner.addDocumentListener();
		rowSpinner.addDocumentListener();

		heightSpinner.getEditor().addKeyListener(this);
		if (mode == 1) {
			separatorField.getTextModel().addTextEventListener(this);
		}
	}

	/**
	 * Returns the largest pixel width among the strings, or 0 for an empty array.
	 */
	private int maxStringWidth(String[] strs, FontMetrics m) {
		int w = 0;
		for (int i = 0; i < strs.length; i++) {
			int wd = m.stringWidth(strs[i]);
			w = (w > wd ? w : wd);
		}
		return w;
	}

	/**
	 * Handles both button groups: the sizing group toggles the width spinner, and the separator
	 * group recounts columns and rows for the newly selected separator.
	 */
	@Override
	public void selected(EButtonGroup bg, int index) {
		if (bg == sizeModeGroup) {
			heightSpinner.setEnabled(index == 0);
		} else if (bg == separatorGroup && mode == 1) {
			// Default '\n' also covers an empty custom field and any index outside 0..4.
			char separator = '\n';
			int k = -1;
			if (separatorGroup == null) {
				k = 0;
			} else {
				k = separatorGroup.getSelectIndex();
			}
			switch (k) {
			case 0:
				separator = '\n';
				break;
			case 1:
				separator = '\t';
				break;
			case 2:
				separator = ',';
				break;
			case 3: {
				String str = separatorField.getText();
				if (str.length() > 0) {
					separator = str.charAt(str.length() - 1);
				}
				break;
			}
			case 4:
				separator = ' ';
				break;
			}
			// 按分隔符取得列数。
			int count = (int) converter.execute(String.valueOf(separator), 36, 39);
			totalCells = count;
			lastValue = totalCells;
			columnSpinner.setValue((double) lastValue);
			updateRowsFromText();
		}
	}

	/** 上一次的列数。 */
	private int lastValue;
	/** 总单元格数量。 */
	private int totalCells;
	/** 要插入的表格行数。 */
	private int resultRows;
	/** 输入监听。 */
	@Override
	public void caretUpdate(EditEvent event) {
		// Runs on every edit in the column or row editor, so clearing either field disables OK
		// until a number is typed.
		ok.setEnabled(columnSpinner.getEditor().getText().trim().length() > 0 && rowSpinner.getEditor().getText().trim().length() > 0);
	}

	/**
	 * Sets hasError and resultHeight. An empty custom separator is rejected first. Then
	 * fixed-width mode checks the width, and every other sizing mode gives width 0.
	 */
	private void validateInput() {
		hasError = false;
		if (mode != 0 && separatorGroup.getSelectIndex() == 3 && separatorField.getText().equals("")) {
			MessageBox.showMessage(this, "w10790");
			separatorField.requestFocus();
			hasError = true;
			return;
		}

		String value1 = heightSpinner.getEditor().getText().trim();
		// 固定列宽。
		if (sizeModeGroup.getSelectIndex() == 0) {
			// A blank editor or the "自动" text both mean automatic width, stored as 0.
			if (value1.equals("自动") || value1.length() == 0) {
				resultHeight = 0;
			} else if (String.valueOf(heightSpinner.getValue(true)).trim().equals("NaN")) {
				MessageBox.showMessage(this, "w10216");
				heightSpinner.requestFocus();
				heightSpinner.getEditor().selectAll();
				hasError = true;
			} else {
				float value = (float) heightSpinner.getValue(true), min;
				// A width whose absolute value, converted back and rounded to two decimals, is
				// below 0.05 is treated as automatic rather than as an error.
				if ((float) DlgUtility.round(DlgUtility.fromUnit(Math.abs(value), unit), 2) < 0.05) {
					resultHeight = 0;
				} else {
					// 检测列宽是否在范围内。
					hasError = DlgUtility.checkOutOfRange(this, maxHeight, 0, heightSpinner, DlgUtility.getUnitName(unit), true);
					resultHeight = (float) heightSpinner.getValue(true);
					if (!hasError) {
						// 当前列数。
						int n = (int) columnSpinner.getValue();
						// 最小列宽。
						min = (float) DlgUtility.round(DlgUtility.toUnit(11.8f, unit), 2);
						// Second check: the upper limit is divided by the column count, so more
						// columns allow narrower maxima; for example, n = 3 gives a third of the
						// converted limit, rounded to two decimals.
						hasError = DlgUtility.checkOutOfRange(this, (float) DlgUtility.round(DlgUtility.toUnit(1578.6f, unit) / (float) n, 2), min, heightSpinner, DlgUtility.getUnitName(unit),
								true);
					}
				}
			}
		} else {
			// Fit-to-content and fit-to-window have no fixed width, so the width is 0.
			resultHeight = 0;
		}
	}

	@Override
	public void stateChanged(ChangeEvent evt) {
		Object src = evt.getSource();
		// Width spinner: values at or below minHeight are snapped, unless the user is typing, so
		// that partial input is not overwritten.
		if (src == heightSpinner) {
			float v = (float) heightSpinner.getValue(true);
			if (typingHeight) {
				return;
			}
			// Stepping up from the minimum jumps to defaultHeight. Stepping down from above the
			// minimum stops at minHeight. Stepping down from the minimum switches the editor to
			// "自动".
			if (v <= minHeight) {
				if (heightSpinner.isUp()) {
					heightSpinner.setValue(defaultHeight);
				} else {
					float height = (float) heightSpinner.getForeNum();
					if (height > minHeight) {
						heightSpinner.setValue(minHeight);
					} else {
						heightSpinner.getEditor().setText("自动");
					}
					heightSpinner.getEditor().setCaretPosition(0);
				}
			}
		} else if (src == columnSpinner) {
			// Column edits only affect the rows in text mode; a blank editor is skipped, so the
			// user can clear the field and type again.
			if (mode == 1) {
				if (columnSpinner.getEditor().getText().trim().length() < 1) {
					return;
				}
				// When the separator gave a single column, the rows are spread from the cell
				// total; otherwise the converter recalculates them.
				if (lastValue == 1) {
					updateRowsFromTotal();
				} else {
					updateRowsFromText();
				}
			}
		}
	}

	/**
	 * 根据总单元格数量计算行数。
	 */
	private void updateRowsFromTotal() {
		// Can run before the spinners exist or after extraAction has cleared them, hence the null
		// guard.
		if (rowSpinner == null || columnSpinner == null) {
			return;
		}
		int k = -1;
		if (separatorGroup == null) {
			k = 0;
		} else {
			k = separatorGroup.getSelectIndex();
		}
		// 只有按段落标记分隔时才按总单元格数量重新计算行数。
		boolean misTrue = k == 0;
		// Only a paragraph-mark separator recalculates rows from the cell count; every other
		// separator keeps resultRows.
		int column = 0;
		int count = 0;
		String str = columnSpinner.getEditor().getText();
		try {
			// The typed text is preferred over the spinner value, which may not yet reflect the
			// editor; unparsable text falls back to the spinner.
			column = Integer.valueOf(str);
		} catch (Exception ex) {
			column = (int) columnSpinner.getValue();
		}

		if (column < 1) {
			return;
		}
		// 新的行数。
		int row = 0;
		if (misTrue) {
			int count1 = totalCells * resultRows;
			// Ceiling division of the cell count by the columns: totalCells 3 and resultRows 4
			// give 12 cells, and with 5 columns 12/5 = 2 plus 1 for the remainder 2, so 3 rows.
			row = totalCells * resultRows / column + (count1 % column > 0 ? 1 : 0);
		} else {
			row = resultRows;
		}
		rowSpinner.setValue(row);
	}

	/**
	 * 计算行数。
	 */
	private void updateRowsFromText() {
		if (rowSpinner == null || columnSpinner == null) {
			return;
		}
		char separator = '\n';
		int k = -1;
		if (separatorGroup == null) {
			k = 0;
		} else {
			k = separatorGroup.getSelectIndex();
		}
		switch (k) {
		case 0:
			separator = '\n';
			break;
		case 1:
			separator = '\t';
			break;
		case 2:
			separator = ',';
			break;
		case 3: {
			String str = separatorField.getText();
			if (str.length() > 0) {
				separator = str.charAt(str.length() - 1);
			}
			break;
		}
		case 4:
			separator = ' ';
			break;
		}
		// Arguments for the converter: the separator as a one-character string, then the current
		// column count.
		Vector args = new Vector();
		// 分割符。
		args.add(String.valueOf(separator));

		String str = columnSpinner.getEditor().getText();
		// 列数。
		try {
			args.add(Integer.valueOf(str));
		} catch (Exception ex) {
			args.add(Integer.valueOf((int) columnSpinner.getValue()));
		}

		// 新的行数。
		int count = (int) converter.execute(args, 36, 40);
		resultRows = count;
		rowSpinner.setValue((double) count);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		Object src = evt.getSource();
		if (src == ok) {
			// Ignores OK after it has already been accepted.
			if (accepted) {
				return;
			}
			validateInput();
			if (hasError) {
				return;
			}
			confirmed = true;
			saveOptions();
			accepted = true;
			// The dialog is closed before the options are handed to the converter.
			close();
			converter.execute(options, 36, 0);
		} else if (otherCharRadio != null && src == otherCharRadio) {
			// run() is queued so that focus reaches the separator field after the radio's own
			// event handling.
			SwingUtilities.invokeLater(this);
			separatorField.requestFocus();
		}
	}

	/**
	 * Maps colorStyle[0] values 0..20 to style names; a null array or any other value gives "无色".
	 */
	private String colorName() {
		if (colorStyle != null) {
			switch (colorStyle[0]) {
			case 0:
				return "无色";
			case 1:
				return "蓝色";
			case 2:
				return "橙色";
			case 3:
				return "灰色";
			case 4:
				return "黄色";
			case 5:
				return "绿色";
			case 6:
				return "蓝色-镶边行";
			case 7:
				return "橙色-镶边行";
			case 8:
				return "灰色-镶边行";
			case 9:
				return "黄色-镶边行";
			case 10:
				return "绿色-镶边行";
			case 11:
				return "蓝色-镶边列";
			case 12:
				return "橙色-镶边列";
			case 13:
				return "灰色-镶边列";
			case 14:
				return "黄色-镶边列";
			case 15:
				return "绿色-镶边列";
			case 16:
				return "蓝色-镶边行列";
			case 17:
				return "橙色-镶边行列";
			case 18:
				return "灰色-镶边行列";
			case 19:
				return "黄色-镶边行列";
			case 20:
				return "绿色-镶边行列";
			}
		}
		return "无色";
	}

	/**
	 * Keeps the caller's array itself; saveOptions passes whatever is stored here at OK time.
	 */
	public void setColorStyle(int[] st) {
		colorStyle = st;
	}

	@Override
	public void keyPressed(KeyEvent evt) {
		Object src = evt.getSource();
		// Any key other than up, down, Enter or Alt marks the width as being typed, which stops
		// stateChanged from snapping it.
		if (src == heightSpinner.getEditor()) {
			int code = evt.getKeyCode();
			if (code != KeyEvent.VK_DOWN && code != KeyEvent.VK_UP && code != KeyEvent.VK_ENTER
					&& code != KeyEvent.VK_ALT) {
				typingHeight = true;
			}
		} else if (mode == 1) {
			int keyCode = evt.getKeyCode();
			// Down or right from comma, and up or left from space, queue run() to focus the
			// separator field.
			if (src == commaRadio && (keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_RIGHT)
					|| src == spaceRadio && (keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_LEFT)) {
				SwingUtilities.invokeLater(this);
			}
		}
	}

	@Override
	public void keyTyped(KeyEvent evt) {
		if ((evt.getSource()) == heightSpinner.getEditor()) {
			char k = evt.getKeyChar();
			// These four characters do not count as typing in the width editor.
			if (k != '(' && k != '&' && k != '\n' && k != '\u0012') {
				typingHeight = true;
			}
		}
	}

	@Override
	public void keyReleased(KeyEvent evt) {
		// Releasing any key in the width editor ends the typing state.
		if ((evt.getSource()) == heightSpinner.getEditor()) {
			typingHeight = false;
		}
	}

	@Override
	public void insertUpdate(TextEvent event) {
		// Typing a custom character selects other-char and recounts columns and rows with that
		// last character; an empty field changes nothing.
		if (event.getDocument() == separatorField.getTextModel()) {
			// 更新列数。
			String str = separatorField.getText();
			if (str.length() > 0) {
				// 将选择项置为：其他字符。
				separatorGroup.setSelectIndex(3);
				char separator = str.charAt(str.length() - 1);
				// 列数。
				int count = (int) converter.execute(String.valueOf(separator), 36, 39);
				totalCells = count;
				lastValue = totalCells;
				columnSpinner.setValue((double) lastValue);
				updateRowsFromText();
			}
		}
	}

	@Override
	public void removeUpdate(TextEvent event) {
		if (event.getDocument() == separatorField.getTextModel()) {
			// 更新列数。
			String str = separatorField.getText();
			if (str.length() > 0) {
				// 将选择项置为：其他字符。
				separatorGroup.setSelectIndex(3);
				char separator = str.charAt(str.length() - 1);
				// 列数。
				int count = (int) converter.execute(String.valueOf(separator), 36, 39);
				totalCells = count;
				lastValue = totalCells;
				columnSpinner.setValue((double) lastValue);
				updateRowsFromText();
			}
		}
	}

	@Override
	public void changedUpdate(TextEvent event) {
		if (event.getDocument() == separatorField.getTextModel()) {
			// 更新列数。
			String str = separatorField.getText();
			if (str.length() > 0) {
				// 将选择项置为：其他字符。
				separatorGroup.setSelectIndex(3);
				char separator = str.charAt(str.length() - 1);
				// 列数。
				int count = (int) converter.execute(String.valueOf(separator), 36, 39);
				// Same recount as for inserts and removals, with the spinner updated before the
				// fields.
				columnSpinner.setValue((double) count);
				totalCells = count;
				lastValue = totalCells;
				updateRowsFromText();
			}
		}
	}

	@Override
	public void eventFired(TextEvent event) {
	}

	/**
	 * Fills the controls from the options; with null options (insert mode) they are loaded from
	 * the document first.
	 */
	private void loadOptions() {
		if (options == null) {
			options = TableSpec.load(document);
		}
		rowSpinner.setValue(options.getRows());
		columnSpinner.setValue(options.getColumns());
		int k = options.getSizeMode();
		if (k == 0) {
			float h = options.getColumnWidth();
			// A stored width of 0 or less is shown as "自动"; a positive width is converted into the
			// current unit and rounded to two decimals.
			if (h <= 0) {
				heightSpinner.getEditor().setText("自动");
				heightSpinner.getEditor().setCaretPosition(0);
			} else {
				h = (float) DlgUtility.round(DlgUtility.toUnit(h, this.unit), 2);
				heightSpinner.setValue(h);
			}
		} else {
			heightSpinner.getEditor().setText("自动");
			heightSpinner.getEditor().setCaretPosition(0);
			// Non-fixed sizing modes show "自动" and lock the width spinner, as selected() does.
			heightSpinner.setEnabled(false);
		}
		sizeModeGroup.setSelectIndex(k);

		colorStyle = options.getStyle();

		// Text mode restores the separator choice and the last custom character, reduced to one
		// character or "*" when none was stored, then counts the columns and rows.
		if (mode != 0) {
			byte type = options.getSeparatorType();
			separatorGroup.setSelectIndex(type);
			savedSeparator = options.getCustomSeparator(document);
			if (savedSeparator == null || savedSeparator.length() < 1) {
				savedSeparator = "*";
			} else {
				savedSeparator = savedSeparator.substring(savedSeparator.length() - 1);
			}
			separatorField.setText(savedSeparator);
			
			char separator = '\n';
			switch (separatorGroup.getSelectIndex()) {
			case 0:
				separator = '\n';
				break;
			case 1:
				separator = '\t';
				break;
			case 2:
				separator = ',';
				break;
			case 3: {
				String str = separatorField.getText();
				if (str.length() > 0) {
					separator = str.charAt(str.length() - 1);
				}
				break;
			}
			case 4:
				separator = ' ';
				break;
			}
			// 按分隔符取得列数。
			int count = (int) converter.execute(String.valueOf(separator), 36, 39);
			totalCells = count;
			lastValue = totalCells;

			columnSpinner.setValue((double) lastValue);
			updateRowsFromText();
		}
	}

	private void saveOptions() {
		// A positive width is converted from the dialog's unit back into storage units before the
		// options are built.
		if (resultHeight > 0) {
			resultHeight = (float) DlgUtility
					.round(DlgUtility.fromUnit((float) heightSpinner.getValue(true), unit), 2);
		}
		// Always builds new options, replacing any supplied ones, from the spinners, the sizing
		// index, the width and the colour style.
		options = new TableSpec((int) rowSpinner.getValue(), (int) columnSpinner.getValue(),
				sizeModeGroup.getSelectIndex(), resultHeight, colorStyle);
		if (mode != 0) {
			int type = separatorGroup.getSelectIndex();
			if (type == 3) {
				String separator = separatorField.getText();
				if (separator != savedSeparator) {
					TableSpec.saveCustomSeparator(document, separator);
				}
				options.setCustomSeparator(separator);
			}
			options.setSeparatorType((byte) type);
		} else if (rememberSizeCheck != null && rememberSizeCheck.isSelected()) {
			options.saveAsDefault(document);
		}
		// Marks whether the options came from the text-to-table dialog.
		options.setFromText(mode == 1);
	}

	/**
	 * Null unless OK passed validation, so callers can tell a cancelled dialog from a confirmed
	 * one.
	 */
	public TableSpec getOptions() {
		if (confirmed) {
			return options;
		}
		return null;
	}

	@Override
	protected void extraAction() {
		// Drops the control references for the current mode and turns BorderResolver updates back
		// on.
		cancelButton = null;
		if (mode == 0) {
			rememberSizeCheck = null;
		} else {
			separatorGroup = null;
			spaceRadio = null;
			otherCharRadio = null;
			commaRadio = null;
			tabRadio = null;
			paragraphRadio = null;
		}
		heightSpinner = null;
		rowSpinner = null;
		columnSpinner = null;
		sizeModeGroup = null;
		fitContentRadio = null;
		fixedWidthRadio = null;
		separatorField = null;
		label = null;
		BorderResolver.setUpdatesEnabled(true);
	}

	/**
	 * Queued from actionPerformed and keyPressed to give the separator field focus.
	 */
	@Override
	public void run() {
		separatorField.requestFocus();
	}
}
