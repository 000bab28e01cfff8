/*
 * Builds a dialog tab that edits a CharacterStyle's scale, spacing, baseline position, kerning
 * threshold and grid snapping, with a live FontPreview of the result. The constructor only stores
 * context, and initComponents must run before anything else: it snapshots the model's starting
 * values into fields, lays out the controls and registers the panel as their listener. Item, focus
 * and action events then write single values into the model and refresh the preview. On commit,
 * checkValues and checkKerning validate typed text and write it to the model, and markChanges
 * compares the model with the snapshot to raise its "Set" flags. release drops the references and
 * disposes the preview.
 */
package app.font.dialog;

import game.commonkit.DlgUtility;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;
import emo.system.AppContext2;

import ui.controls.FontPreview;

import ui.LayoutMetrics;
import app.panel.geometry.DialogGeometry;

import app.chart.style.ColorPalette;
import app.chart.style2.CharacterStyle;
import app.chart.style2.NumberUtils2;
import app.format.presets.FontOptions;
import app.ui.combo.UnitSpinnerPanel;
import doc.measure.units.UnitLabels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

/**
 * Spacing 标签页——字符的间距和位移。
 */
public class FontSpacingPanel extends EPanel
		implements FocusListener, ItemListener, ActionListener {
	private UnitSpinnerPanel spacingValueBox;           // 间距的距离微调框
	private UnitSpinnerPanel positionValueBox;          // 位移的距离微调框
	static final String unitText = "磅";
	private static final long serialVersionUID = 1L;
	/**
	 * Filled from chineseNumerals inside checkKerning and used there only for membership tests on
	 * the first two typed characters.
	 */
	private Vector allowedChars = new Vector();           //存放合法的中文字号字符
	private final char[] chineseNumerals = new char[]{
			'初', '小', '一', '二', '三', '四', '五', '六', '七', '八', '号'}; //中文字号
	// 中文字号对应的大小 初 小 一 二 三  四  五 六 七  八
	private final float[] chineseNumeralSizes = new float[]{
			42f, 0f, 26f, 22f, 16f, 14f, 10.5f, 7.5f, 5.5f, 5f};

	/**
	 * Snapshot of the model's scale as a fraction (1.5 means 150%), or -1 when there is no model;
	 * markChanges compares the model against it.
	 */
	private float scalePercent;
	/**
	 * Sign-flipped when spacingMode is 2, and markChanges applies the same flip before comparing,
	 * so an unchanged model never looks modified.
	 */
	private float spacingPoints;
	private int spacingMode;        // char spacing unit
	/**
	 * Same sign convention as spacingPoints, driven by positionMode.
	 */
	private float positionPoints;
	private int positionMode;         // char position unit
	private int pageType;
	/**
	 * True when the model's snap value is 2, while defaultSnap is true when it is 1. Both feed the
	 * grid check box and the comparison in markChanges.
	 */
	private boolean snapToGrid;
	private boolean defaultSnap;
	/**
	 * Kerning snapshot: -1 when there is no model, 0 for none, and a positive value checks the
	 * kerning box. checkKerning restores it when the field is left empty.
	 */
	private float characterSpacing; // 0代表标准
	/**
	 * Only initKerningText sets this and displayText.
	 */
	private boolean legacyUnits;
	private String displayText;
	private EDialog dialog;
	private ColorPalette settings;
	private int[] indexes;
	CharacterStyle model;

	private EComboBox scaleCombo;
	protected EComboBox spacingCombo;
	protected EComboBox positionCombo;
	protected ComboSpinner spacingSpinner;
	protected ComboSpinner positionSpinner;
	public FontPreview preview;
	private ECheckBox letterSpacingCheck;
	protected CheckSpinner letterSpacingField;
	private ELabel letterSpacingLabel;
	private ECheckBox gridAlignCheck;
	/**
	 * compactLayout is app type 0 and simpleLayout is app type 0 or 2. In those modes several
	 * controls are placed at x = Integer.MAX_VALUE instead of their normal column.
	 */
	private boolean compactLayout;
	private boolean simpleLayout;

	public FontSpacingPanel(EDialog ctrl, Object source, int type,
							ColorPalette c, int[] st) {
		dialog = ctrl;
		pageType = type;
		settings = c;
		indexes = st;
		model = (CharacterStyle) source;
		compactLayout = AppContext2.findContext(this).getAppType() == 0;
		simpleLayout = compactLayout
				|| AppContext2.findContext(this).getAppType() == 2;
	}

	/**
	 * Reads the snapshot, then builds each row top to bottom, with every row's y taken from the
	 * control above it, so rows must be created in this order.
	 */
	public void initComponents() {
		TextFontMetrics fm = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
		if (model != null) {
			scalePercent = model.getCharacterScale();
			spacingMode = model.getSpacingUnit();
			spacingPoints = spacingMode == 2 ?
					-model.getCharacterSpacing() : model.getCharacterSpacing();
			positionMode = model.getPositionUnit();
			positionPoints = positionMode == 2 ?
					-model.getCharacterPosition() :
					model.getCharacterPosition();
			characterSpacing = model.getKerning();
			snapToGrid = model.getSnapToGrid() == 2;
			defaultSnap = model.getSnapToGrid() == 1;
		} else {
			scalePercent = -1;
			spacingPoints = 0;
			positionPoints = 0;
			defaultSnap = true;
			characterSpacing = -1;
		}
		// l1 is the widest of the three left labels plus a gap, so the scale, spacing and position
		// combos line up in one column; l2 does the same for the two value labels.
		int l1 = Math.max(fm.stringWidth("缩放(C):"),
				Math.max(fm.stringWidth("间距(S):"), fm.stringWidth("位置(P):"))) + LayoutMetrics.gap;
		int l2 = Math.max(fm.stringWidth("值(B):"),
				fm.stringWidth("值(Y):")) + LayoutMetrics.gap;
		scaleCombo = new EComboBox(FontOptions.zoomLevels, LayoutMetrics.comboWidth);
		scaleCombo.added(this, simpleLayout ? Integer.MAX_VALUE
						: LayoutMetrics.indent, LayoutMetrics.firstRowY,
				new ELabel("缩放(C):", 'C'), l1, dialog);
		scaleCombo.setEditable(true);
		// A fraction is shown as a rounded percent, for example 1.25 becomes "125%"; -1 leaves
		// nothing selected.
		if (scalePercent != -1) {
			String zoomText = new StringBuilder(Integer.toString(
					Math.round(scalePercent * 100))).append("%").toString();
			scaleCombo.setSelectedItem(zoomText);
		} else {
			scaleCombo.setSelectedIndex(-1);
		}
		spacingCombo = new EComboBox(FontOptions.charSpacingModes, LayoutMetrics.comboWidth);
		// On page type 2 the spacing combo takes the first row. Otherwise it sits one row below
		// the scale combo, or on the same y in the compact layout.
		if (pageType != 2) {
			spacingCombo.added(this, LayoutMetrics.indent,
					scaleCombo.getY() + (compactLayout ? 0
							: LayoutMetrics.rowHeight + 3 * LayoutMetrics.rowGap),
					new ELabel("间距(S):", 'S'), l1, dialog);
		} else {
			spacingCombo.added(this, LayoutMetrics.indent, LayoutMetrics.firstRowY,
					new ELabel("间距(S):", 'S'), l1, dialog);
		}
		spacingCombo.setSelectedIndex(spacingMode);
		int wSpinner = LayoutMetrics.comboWidth;
		// dWidth is how far the value column would overrun the panel. If valueX + width + l2 + two
		// gaps exceeds panelWidth by 12, the spinner is narrowed by 12 pixels.
		int dWidth = DialogGeometry.valueX
				+ wSpinner + l2 + 2 * LayoutMetrics.gap
				- DialogGeometry.panelWidth;
		if (dWidth > 0) wSpinner -= dWidth;
		if (compactLayout) {
			spacingSpinner = new ComboSpinner(spacingPoints,
					0.1f, wSpinner, 2, spacingCombo, false, true, this, false);
			spacingValueBox = new UnitSpinnerPanel(spacingSpinner, -1, UnitLabels.basicUnitNames, "磅");
		} else {
			spacingSpinner = new ComboSpinner(spacingPoints,
					0.1f, wSpinner, 2, spacingCombo, false, true, this);
			spacingValueBox = new UnitSpinnerPanel(spacingSpinner, -1, UnitLabels.basicUnitNames, "磅",
					spacingPoints > 0);
		}


		spacingValueBox.setPendingUnit("磅");
		// Spacing accepts 0 to 1000 points, and enableBlank lets the field stay empty; checkValues
		// applies the same bounds.
		spacingValueBox.setLimits(0, 1000, true, true, 0, " 磅");
		spacingSpinner.enableBlank();
		spacingValueBox.addWithLabel(this, DialogGeometry.valueX,
				spacingCombo.getY(), new ELabel("值(B):", 'B'),
				l2, dialog);

		positionCombo = new EComboBox(FontOptions.baselineOffsetModes, LayoutMetrics.comboWidth);
		positionCombo.added(this,
				compactLayout ? Integer.MAX_VALUE : LayoutMetrics.indent,
				spacingCombo.getY() + LayoutMetrics.rowHeight + 3 * LayoutMetrics.rowGap,
				new ELabel("位置(P):", compactLayout ? '挤' : 'P'),
				l1, dialog);

		positionCombo.setSelectedIndex(positionMode);


		positionSpinner = new ComboSpinner(positionPoints, 1, wSpinner,
				2, positionCombo, false, false, this);
		positionValueBox = new UnitSpinnerPanel(positionSpinner, -1, UnitLabels.basicUnitNames, "磅",
				positionPoints > 0);
		positionValueBox.setLimits(0, 1000, true, true, 0, " 磅");
		positionSpinner.enableBlank();
		positionValueBox.setPendingUnit("磅");
		positionValueBox.addWithLabel(this, compactLayout ? Integer.MAX_VALUE
						: DialogGeometry.valueX,
				spacingCombo.getY() + LayoutMetrics.rowHeight + 3 * LayoutMetrics.rowGap,
				new ELabel("值(Y):", compactLayout ? '挤' : 'Y'), l2,
				dialog);

		// l1 and l2 are reused for the kerning row: the check box label and the trailing unit
		// label.
		l1 = fm.stringWidth("为字体调整字间距(K):");
		l2 = fm.stringWidth("磅或更大(O)");
		letterSpacingCheck = new ECheckBox("为字体调整字间距(K):",
				characterSpacing > 0,
				simpleLayout ? '\u4396' : 'K', dialog, null, characterSpacing < 0);
		letterSpacingCheck.added(this, simpleLayout ? Integer.MAX_VALUE
						: LayoutMetrics.gap,
				positionValueBox.getY()
						+ LayoutMetrics.rowHeight + 3 * LayoutMetrics.rowGap);
		wSpinner = LayoutMetrics.spinnerWidth;
		// The kerning spinner starts after the check box and its label. Its width is shrunk by any
		// overrun past panelWidth, the same way as the value spinners.
		int x = 2 * LayoutMetrics.gap + l1 + LayoutMetrics.checkWidth;
		dWidth = x + l2 + wSpinner + 2 * LayoutMetrics.gap
				- DialogGeometry.panelWidth;
		if (dWidth > 0) wSpinner -= dWidth;
		letterSpacingField = new CheckSpinner(
				characterSpacing, 0.1f, wSpinner, 1, letterSpacingCheck, !CharacterStyle.applyOnSet, this);
		// 1 to 1638 is the range checkKerning also enforces on the typed text.
		letterSpacingField.setLimit(1, 1638, true, true, 0);
		letterSpacingField.enableBlank();
		letterSpacingField.added(this, simpleLayout ? Integer.MAX_VALUE : x,
				letterSpacingCheck.getY());
		letterSpacingField.setDialog(dialog);

		letterSpacingLabel = new ELabel("磅或更大(O)", simpleLayout ? '挤'
				: FontOptions.codeLetters[5]);
		letterSpacingLabel.added(this, simpleLayout ? Integer.MAX_VALUE
						: letterSpacingField.getX() + wSpinner + LayoutMetrics.gap,
				letterSpacingField.getY());
		letterSpacingLabel.setLabelFor(letterSpacingField);
		// A kerning of 0 or -1 shows an empty field; a positive value is formatted back into the
		// editor.
		if (characterSpacing >= 0) {
			letterSpacingCheck.setSelected(characterSpacing > 0);
			letterSpacingField.getEditor().setText(characterSpacing
					== 0 ? "" : CheckSpinner.formatValue(
					!CharacterStyle.applyOnSet ,
					characterSpacing, 0));
		} else {
			letterSpacingField.getEditor().setText("");
		}
		// Kerning controls are disabled for app types 0 and 2, and grid snapping is enabled only
		// for app type 1.
		int layoutMode = AppContext2.findContext(dialog).getAppType();
		if (layoutMode == 0 || layoutMode == 2) {
			letterSpacingField.setEnabled(false);
			letterSpacingCheck.setEnabled(false);
			letterSpacingLabel.setEnabled(false);
		}
		gridAlignCheck = new ECheckBox("如果定义了文档网格，则对齐网格(W)", snapToGrid,
				simpleLayout ? '挤' : 'W', dialog, this, defaultSnap);

		gridAlignCheck.added(this, simpleLayout ? Integer.MAX_VALUE : LayoutMetrics.gap,
				letterSpacingCheck.getY() + LayoutMetrics.rowHeight + LayoutMetrics.rowGap);
		if (layoutMode != 1) {
			gridAlignCheck.setEnabled(false);
		}
		// The preview title sits above previewY. It moves down by a DPI-scaled 62 in environment
		// layout modes 1 and 2, except on page types 10, 11 and 12.
		int ry = DialogGeometry.previewY - LayoutMetrics.titleHeight - 3;
		if ((AppContext2.findContext(dialog).getEnvironment().getLayoutMode()
				== 1 || AppContext2.findContext(dialog).getEnvironment().getLayoutMode() == 2) && pageType != 10
				&& pageType != 11 && pageType != 12)
			ry += UIConstants.DPIAdjust(62);
		preview = new FontPreview(0, settings, model.getStyleName(), indexes);
		ETitle pl = new ETitle("预览", DialogGeometry.panelWidth - 2 * LayoutMetrics.gap);
		pl.added(this, LayoutMetrics.gap, ry);

		EBeanUtilities.added(preview, this, DialogGeometry.previewX,
				ry + LayoutMetrics.titleHeight, DialogGeometry.previewWidth, DialogGeometry.previewHeight);

		// Shows the starting model once before any listener can change it.
		preview.applyCharacterStyle(model);
		preview.setBorder(EBorder.TEXT_BORDER);
		// Listeners are attached only after the initial selections above are made, so setting up
		// the combos does not push values into the model or touch a preview that did not exist
		// yet.
		scaleCombo.addItemListener(this);
		scaleCombo.editor.addFocusListener(this);
		spacingCombo.addItemListener(this);
		spacingSpinner.getEditor().addFocusListener(this);
		positionCombo.addItemListener(this);
		gridAlignCheck.addActionListener(this);
	}

	/**
	 * 解析缩放框中的百分数；无法解析时返回 NaN，只有后缀时返回 100。
	 */
	private float parseScale() {
		// The leading run of digits and dots is the number, and whatever follows may contain only
		// spaces and '%'. For example, "150 %" gives 150 and "%" alone gives 100. "15a", "1.2.3"
		// and empty text give NaN.
		float scale = 100;
		float minScale = 100;
		String text = DlgUtility.normalizeInput(
				scaleCombo.editor.getText().trim());
		if (text.length() == 0) return Float.NaN;
		String number = text;
		String unit = "";
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c <= '9' && c >= '0' || c == '.')
				continue;
			number = text.substring(0, i);
			unit = text.substring(i);
			break;
		}
		for (int i = 0; i < unit.length(); i++) {
			if (unit.charAt(i) != ' ' && unit.charAt(i) != '%')
				return Float.NaN;
		}
		if (number.length() == 0) return scale;
		try {
			return Float.parseFloat(number);
		} catch (NumberFormatException e) {
			return Float.NaN;
		}
	}

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
		// A typed scale is applied when the editor loses focus. NaN counts as 100, and values
		// outside 1 to 600 are ignored here so that checkValues can report them.
		if (e.getSource() == this.scaleCombo.editor) {
			if (model == null) return;
			float scale = parseScale();
			// x != x is true only for NaN.
			if (scale != scale) {
				scale = 100;
			}
			if (scale > 600 || scale < 1) return;
			model.setCharacterScale(scale / 100);
			preview.applyCharacterStyle(model);
		}
	}

	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		int j;
		// Selecting from the list applies the scale only if it equals a preset zoom level; each
		// preset is parsed after removing its last character. Other values wait for focusLost or
		// checkValues.
		if (source == scaleCombo) {
			if (e.getStateChange() == ItemEvent.DESELECTED) {
				return;
			}
			float scale = parseScale();
			if (scale != scale || scale <= 0) return;
			j = FontOptions.zoomLevels.length;
			for (int i = 0; i < j; i++) {
				if (scale == Float.parseFloat(
						FontOptions.zoomLevels[i].substring(0,
								FontOptions.zoomLevels[i].length() - 1))) {
					model.setCharacterScale(scale / 100);
					preview.applyCharacterStyle(model);
					return;
				}
			}
		} else if (source == spacingCombo) {
			j = spacingCombo.getSelectedIndex();
			// Index 0 clears the value spinner. The selected index is stored as the unit, and
			// markChanges compares it with spacingMode.
			if (j == 0) {
				spacingSpinner.getEditor().setText("");
			}
			model.setSpacingUnit(j);
			preview.applyCharacterStyle(model);
		} else if (source == positionCombo) {
			j = positionCombo.getSelectedIndex();
			// Same handling as the spacing combo, for the baseline position.
			if (j == 0) {
				positionSpinner.getEditor().setText("");
			}
			model.setPositionUnit(j);
			preview.applyCharacterStyle(model);
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == gridAlignCheck) {
			// The grid check box's state goes straight into the model; markChanges later compares
			// it with snapToGrid.
			model.setSnapToGrid(gridAlignCheck.getState());
		}
	}

	/**
	 * 校验缩放、间距和位置的输入并写入模型；有错误时提示并返回 false。
	 */
	public boolean checkValues() {
		float scale = parseScale();
		// Unparsable non-empty text reports an error, resets the model to 100% and keeps focus in
		// the scale box. Empty text stores -1 in the model.
		if (scale != scale) {
			if (scaleCombo.editor.getText().trim().length() != 0) {
				MessageBox.show("w10972");
				scaleCombo.editor.requestFocus();
				scaleCombo.editor.selectAll();
				model.setCharacterScale(1);
				preview.applyCharacterStyle(model);
				return false;
			} else {
				model.setCharacterScale(-1);
			}
		} else {
			// Valid scales lie between 1 and 600 percent and are stored as a fraction, for example
			// 250 becomes 2.5.
			if ((scale > 600 || scale < 1) && scale != -1) {
				MessageBox.show("w10474");
				scaleCombo.editor.requestFocus();
				scaleCombo.editor.selectAll();
				return false;
			} else if (scale == -1) {
				model.setCharacterScale(-1);
			} else
				model.setCharacterScale(scale / 100);
		}
		// A positive result from checkSpinner shows the range error and fails. -1 writes the
		// spinner value, converted to points, into the model, and any other result leaves the
		// model's spacing as it is.
		int check = DlgUtility.checkSpinner(1000, 0, spacingSpinner, true);
		if (check > 0) {
			DlgUtility.showRangeError(dialog, 1000, 0,
					spacingSpinner, DlgUtility.getUnitText(DlgUtility.getUnitType()), check, false);
			return false;
		} else if (check == -1) {
			model.setCharacterSpacing(
					(float) spacingValueBox.convertUnitValue("磅"));
		}
		// Same 0 to 1000 point check and conversion for the position spinner.
		check = DlgUtility.checkSpinner(1000, 0, positionSpinner, true);
		if (check > 0) {
			DlgUtility.showRangeError(dialog, 1000, 0,
					positionSpinner, DlgUtility.getUnitText(DlgUtility.getUnitType()), check, false);
			return false;
		} else if (check == -1) {
			model.setCharacterPosition(
					(float) positionValueBox.convertUnitValue("磅"));
		}
		return true;
	}

	public void requestInitialFocus() {
		scaleCombo.editor.requestFocus();
	}

	/**
	 * 与打开时的取值比较，标记模型中被修改过的属性。
	 */
	public void markChanges() {
		// An unchecked kerning box clears the model's kerning to 0 before the comparison below.
		byte kerningChecked = (byte) letterSpacingCheck.getState();
		if (kerningChecked != 1 && kerningChecked == 0) {
			model.setKerning(0f);
		}

		// Each "Set" flag is ORed: once raised it stays raised, and otherwise it is raised when
		// the model differs from the snapshot taken in initComponents.
		model.setKerningSet(model.isKerningSet()
				|| characterSpacing != model.getKerning());
		model.setCharacterScaleSet(model.isCharacterScaleSet()
				|| scalePercent != model.getCharacterScale());
		// Zero spacing resets the unit to 0 first, so a cleared amount is compared with its mode
		// at index 0.
		if (spacingMode != -1 && model.getCharacterSpacing() == 0)
			model.setSpacingUnit(0);
		model.setSpacingUnitSet(model.isSpacingUnitSet()
				|| spacingMode != model.getSpacingUnit());
		// The spacing amount and unit are marked together: a changed unit marks the amount, and
		// the amount flag is then ORed back into the unit flag.
		model.setCharacterSpacingSet(model.isSpacingUnitSet()
				|| model.isCharacterSpacingSet() || spacingPoints
				!= (model.getSpacingUnit() == 2
				? -model.getCharacterSpacing()
				: model.getCharacterSpacing()));
		model.setSpacingUnitSet(model.isSpacingUnitSet()
				|| model.isCharacterSpacingSet());
		model.setPositionUnitSet(model.isPositionUnitSet()
				|| positionMode != model.getPositionUnit());
		// The position amount and unit are paired the same way, with the sign flipped for unit 2
		// to match positionPoints.
		model.setCharacterPositionSet(model.isPositionUnitSet()
				|| model.isCharacterPositionSet()
				|| positionPoints != (model.getPositionUnit() == 2
				? -1 * model.getCharacterPosition()
				: model.getCharacterPosition()));
		model.setPositionUnitSet(model.isPositionUnitSet()
				|| model.isCharacterPositionSet());
		model.setSnapToGridSet(model.isSnapToGridSet()
				|| snapToGrid != (model.getSnapToGrid() == 2));
	}

	/**
	 * 校验字间距输入（数字或中文字号）并写入模型；有错误时提示并返回 false。
	 */
	public boolean checkKerning() {
		// Text must start with a digit or a CJK character. Digit text is checked character by
		// character, and CJK text is read as a named font size.
		String text = DlgUtility.normalizeInput(
				letterSpacingField.getEditor().getText().trim());
		boolean flag = true;
		int errorIndex = 0;
		if (text.length() > 0) {
			if (!NumberUtils2.isCjkChar(text.charAt(0))
					&& !NumberUtils2.isDigitChar(text.charAt(0))) {
				flag = false;
				MessageBox.showMessage(dialog, "w10996");
				letterSpacingField.requestFocus();
				letterSpacingField.getEditor().selectAll();
			} else {
				if (NumberUtils2.isDigitChar(text.charAt(0))) {
					// Only digits and '.' are allowed, and every digit after the dot must be 0 or
					// 5. For example, "12.5" passes, while "12.3" fails with errorIndex 3, where
					// the caret is placed.
					for (int i = 0; i < text.length(); i++) {
						if (!NumberUtils2.isDigitChar(text.charAt(i)) && text.charAt(i) != '.')
						{
							flag = false;
							errorIndex = i;
							break;
						}
						if (text.charAt(i) == '.') {
							for (int j = i + 1; j < text.length(); j++) {
								if (text.charAt(j) == '0' || text.charAt(j) == '5')
									;
								else {
									flag = false;
									errorIndex = j;
									break;
								}
							}
							if (!flag) {
								flag = false;
								break;
							}
						}
						// When the dot comes after index 4, an integer part above 1638 is reported
						// at once as out of range.
						if (text.indexOf('.') > 4) {
							if (Float.valueOf(text.substring(0, text.indexOf('.'))) > 1638) {
								flag = false;
								errorIndex = 0;
								MessageBox.showMessage(dialog, "w10347");
								letterSpacingField.requestFocus();
								letterSpacingField.getEditor().selectAll();
								return false;
							}
						}
					}
				} else {
					// Two size characters, such as "小五", are looked up among the first 16
					// fontSizeNames, and the kerning comes from reversedPointSizes at the same
					// index. A lone numeral other than '小' or '号' uses chineseNumeralSizes.
					for (int i = 0; i < chineseNumerals.length; i++) {
						allowedChars.add(i, Character.valueOf(chineseNumerals[i]));
					}
					if (text.length() > 1 && allowedChars.contains(text.charAt(0))
							&& allowedChars.contains(text.charAt(1))) {
						text = text.substring(0, 2);
						flag = false;
						for (int i = 0; i < 16; i++) {
							if (text.equals(FontOptions.fontSizeNames[i])) {
								flag = true;
								model.setKerning(FontOptions.reversedPointSizes[i]);
								return flag;
							}
						}
					} else if (allowedChars.contains(
							text.charAt(0)) && text.charAt(0) != '小'
							&& text.charAt(0) != '号') {
						for (int i = 0; i < chineseNumerals.length; i++) {
							if (text.charAt(0) == chineseNumerals[i]) {
								model.setKerning(chineseNumeralSizes[i]);
								return true;
							}
						}
					} else {
						flag = false;
					}
				}
				// On a format error the caret moves to the first bad character, which is index 0
				// when the leading character was rejected.
				if (!flag) { //说明有错
					MessageBox.showMessage(dialog, "w10996");
					letterSpacingField.requestFocus();
					letterSpacingField.getEditor().getCaretHandler().setCaretAt(errorIndex);
					letterSpacingField.getEditor().getCaretHandler().moveCaretTo(errorIndex);
				} else {
					// Numbers outside 1 to 1638 get a range message. The kerning written to the
					// model is then taken from the spinner's own value, not from the parsed text.
					float f = -1;
					try {
						f = Float.valueOf(DlgUtility.normalizeInput(letterSpacingField.getEditor().getText()));
					} catch (Exception ex) {
						f = -1;
					}
					if (f > 1638 || f < 1) {
						MessageBox.showMessage(dialog, "w10347");
						letterSpacingField.requestFocus();
						if (errorIndex != 0) {
							letterSpacingField.getEditor().getCaretHandler().setCaretAt(errorIndex);
							letterSpacingField.getEditor().getCaretHandler().moveCaretTo(errorIndex);
						} else {
							letterSpacingField.getEditor().selectAll();
						}
						flag = false;
					}
					f = (float) letterSpacingField.getValue();
					model.setKerning(f);
				}
			}
		} else if (text.length() == 0) {
			// An empty field restores the snapshot kerning, so -1 (no model value) stays -1.
			model.setKerning(characterSpacing == -1 ? -1 : characterSpacing);
		}
		return flag;
	}

	final String getDisplayText() {
		// Null or empty display text falls back to "1".
		if (displayText != null && !displayText.equals("")) {
			return displayText;
		}
		return "1";
	}

	final boolean isLegacyUnits() {
		return legacyUnits;
	}

	public void initKerningText(float characterSpacing) {
		legacyUnits = !CharacterStyle.applyOnSet;
		// Zero or negative spacing displays as "1"; a positive value is formatted with
		// NumberUtils2.
		if (characterSpacing <= 0)
			displayText = "1";
		else
			displayText = NumberUtils2.format(characterSpacing);
	}

	public CharacterStyle getModel() {
		return model;
	}

	/**
	 * Removes the focus listener from the scale editor and releases both spinners. The preview is
	 * disposed without a null check, so initComponents must have run first.
	 */
	public void release() {
		dialog = null;
		model = null;
		if (spacingCombo != null) {
			spacingCombo = null;
		}
		if (positionCombo != null) {
			positionCombo = null;
		}
		if (scaleCombo != null) {
			this.scaleCombo.editor.removeFocusListener(this);
			scaleCombo = null;
		}
		if (spacingSpinner != null) {
			spacingSpinner.release();
			spacingSpinner = null;
		}
		if (positionSpinner != null) {
			positionSpinner.release();
			positionSpinner = null;
		}
		if (letterSpacingField != null) {
			letterSpacingField = null;
		}
		preview.dispose();
		preview = null;
	}

}
