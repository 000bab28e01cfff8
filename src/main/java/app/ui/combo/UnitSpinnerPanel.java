/*
 * Pairs a numeric ESpinner with a unit combo box and converts the spinner's value, limits and step
 * whenever the user picks another unit. Constructors build both components and then call initUnit,
 * which takes the starting unit from the spinner's own unit string. setLimits or setLimitsAndValue
 * store the min and max in a source unit (unitName) and convert them into the displayed unit.
 * actionPerformed reacts to combo changes by reconverting the stored limits, mirroring the choice
 * onto a linked parentPanel and refreshing step and digits through refreshLimits. Every unit
 * conversion passes through convertBetweenUnits.
 */
package app.ui.combo;

import app.font.dialog.ComboSpinner;

import ui.LayoutMetrics;
import app.panel.geometry.ScrollBarGeometry;
import app.ui.toolbar.ComboSizes;

import game.commonkit.Binder;
import game.commonkit.DlgUtility;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EComboBox;
import emo.ebeans.ELabel;
import emo.ebeans.EListener;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.UIConstants;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 一个可以选择单位的ESpinner的化合面板。
 * @see ESpinner
 */
public class UnitSpinnerPanel extends EPanel implements  ActionListener {
	private ESpinner spinner; // 数字编辑框
	private PixelComboBox unitCombo; // 单位选择框
	private String unitSpec; // 默认单位字串

	/**
	 * Points per character unit used by convertBetweenUnits; -1 means unset, so character
	 * conversion falls back to DlgUtility.
	 */
	private float scale = -1;

	/* 联动的面板 */
	private UnitSpinnerPanel parentPanel;

	/**
	 * Target unit name for convertValue; null means the value is returned in the displayed unit.
	 */
	private String pendingUnit;
	private String[] unitNames;
	/**
	 * Fixed at construction from the length of unitNames and used to bound selectUnit's search.
	 */
	final int unitCount; // 单位个数
	private float savedValue;

	/* 输入的最大最小值 */
	private double maxInput, minInput;
	/**
	 * Unit number at initialisation; isUnitChanged and isValueChanged compare against it.
	 */
	private int startUnitIndex; // 初始被选中的单位
	/**
	 * Set by selectAutoUnit so that actionPerformed ignores the selection change it makes.
	 */
	private boolean updating;
	/**
	 * Sign of the spinner step: true uses the positive per-unit step, false its negation.
	 */
	private boolean incrementUp = true;

	/* 单位编号 */
	public static final int UNIT_NONE = -1;
	public static final int UNIT_AUTO = -2;

	public static final int UNIT_PT = 0;
	public static final int UNIT_PICA = 1;
	public static final int UNIT_INCH = 2;
	public static final int UNIT_MM = 3;
	public static final int UNIT_CM = 4;
	public static final int UNIT_CHAR = 5;
	public static final int UNIT_PERCENT = 6;
	public static final int UNIT_PIXEL = 7;
	public static final int UNIT_LINE = 8;
	public static final int UNIT_RESERVED = 9;

	/**
	 * Spinner step per unit number, e.g. 0.1 for inches and 1 for millimetres; these are steps,
	 * not the conversion factors built inside convertBetweenUnits.
	 */
	private double[] factors = { 1, 0.1, 0.1, 1, 1, 0.5, 0, };
	/**
	 * Decimal places shown per unit number; setDigits replaces the whole array.
	 */
	private int[] digits = { 2, 2, 2, 2, 2, 2, 2, 0 };

	/**
	 * Unit in which maxInput and minInput are held; setLimits writes it and actionPerformed
	 * converts from it.
	 */
	private String unitName;
	private boolean changed;

	/**
	 * Percent-mode limits written by setLimitsAndValue and used when the percent unit is selected.
	 */
	private Float percentMax = -1F, percentMin = -1F;

	/**
	 * @param scale
	 *            (单位换算系数)
	 */
	public UnitSpinnerPanel(float scale, String unitNames[]) {
		// The standalone constructor builds its own spinner and clears its text before the unit is
		// initialised.
		spinner = new ESpinner(0.0, 0.5, LayoutMetrics.spinnerWidth, 2, DlgUtility.getSpinnerFormat(), null);
		spinner.setValue("");
		this.scale = scale;
		unitCount = unitNames.length;
		this.unitNames = unitNames;
		buildComponents();
		initUnit(null, true);
	}

	public UnitSpinnerPanel(ESpinner spinner, float scale, String[] unitNames) {
		this(spinner, scale, unitNames, null);
	}

	/**
	 * Points that equal 100 percent; convertBetweenUnits uses it as the percent unit's factor.
	 */
	private float customFactor;

    void setUnitNames(String[] unitNams){
	    
    }

	public void setFactorsAndDigits(double[] factors, int[] digits){
    }

	public UnitSpinnerPanel(ESpinner spinner, float scale, String[] unitNames, String unitSpec) {
		this.spinner = spinner;
		this.scale = scale;
		unitCount = unitNames.length;
		this.unitNames = unitNames;
		buildComponents();
		initUnit(unitSpec, true);
	}

	public UnitSpinnerPanel(ESpinner spinner, float scale, String[] unitNames, String unitSpec, boolean incrementUp) {
		this.spinner = spinner;
		this.scale = scale;
		unitCount = unitNames.length;
		this.unitNames = unitNames;
		buildComponents();
		initUnit(unitSpec, incrementUp);
	}

	public void setParentPanel(UnitSpinnerPanel parentPanel) {
		this.parentPanel = parentPanel;
	}

	public UnitSpinnerPanel getParentPanel() {
		return parentPanel;
	}

	private void buildComponents() {
		// Combo width is the widest unit name plus padding, never below comboWidth; the pica name
		// is left out of the measurement.
		setPreferredSize(new Dimension(ScrollBarGeometry.panelWidth, LayoutMetrics.rowHeight));
		spinner.setPreferredSize(new Dimension(LayoutMetrics.spinnerWidth, LayoutMetrics.rowHeight));
		spinner.getEditor().setMode(65536);
		spinner.getEditor().enableInputMethods(false);

		int w = LayoutMetrics.comboWidth;
		for (String unitName : unitNames) {
			if(unitName != "十二点活字")
				w = Math.max(getFontMetrics(this.getFont()).stringWidth(unitName) + LayoutMetrics.textPadding, w);
		}
		unitCombo = new PixelComboBox(unitNames,w);

		unitCombo.setOpaque(true);
		// The combo starts with the same enabled state as the spinner.
		unitCombo.setEnabled(spinner.isEnabled());

		this.add(spinner);
		this.add(unitCombo);
	}

	public ESpinner getSpinner() {
		return spinner;
	}

	public void setUnitIndex(int index) {
		unitCombo.setSelectedIndex(index);
	}

	@Override
	public void setEnabled(boolean enabled) {
		spinner.setEnabled(enabled);
		unitCombo.setEnabled(enabled);
		super.setEnabled(enabled);
	}

	/**
	 * The spinner's unit string is read and then cleared, so the unit is shown by the combo
	 * instead of inside the spinner text; "%" maps to the percent entry.
	 */
	private void initUnit(String unit, boolean incrementUp) {
		String unitStr = spinner.getUnitString();
		spinner.setUnitString(null);

		selectUnit(unitStr != null && unitStr.equals("%") ? "百分比" : unitStr);
		startUnitIndex = unitIndex;
		
		// A pixel unit label switches the combo into pixel mode, so getSelectedItem reports the
		// pixel name.
		if (unitStr == DlgUtility.getPixelUnitLabel()) {
			changed = true;
			unitCombo.setPixelMode(changed);
		}
		
		// A given unit means the spinner's value is in that unit and is converted into the
		// displayed unit.
		if(unit != null){
			float temValue = (float) convertBetweenUnits((float) spinner.getValue(), unitIndexOf(unit), unitIndexOf(""));
			spinner.setValue(temValue);
		}
		spinner.setMode(128);
		// The listener is added only after the initial selection, so selectUnit's setSelectedIndex
		// does not trigger actionPerformed.
		unitCombo.addActionListener(this);

		// Percent uses a step of 1 with 2 decimals; other units take their step and digits from
		// factors and digits by unit number.
		if (unitCombo.getSelectedText() == "百分比") {
			spinner.setIncrement(1);
			spinner.setDigit(2);
		} else {
			spinner.setIncrement(incrementUp ? factors[unitIndex] : (-1 * factors[unitIndex]));
			spinner.setDigit(digits[unitIndex]);
		}
	}

	/**
	 * Takes the first unit name equal to name, either as given or with spaces removed; with no
	 * match, the selection and unitIndex stay as they were.
	 */
	private void selectUnit(String name) {
		for (int i = 0; i < unitCount; i++) {
			if (unitNames[i].equals(name) || unitNames[i].equals(name.replace(" ", ""))) {
				unitCombo.setSelectedIndex(i);
				unitIndex = i;
				break;
			}
		}
	}

	public int getSpinnerX(){
		return spinner.getX();
	}
	
	/**
	 * Spinner sits at 0,0 and the combo to its right after the layout gap plus 3 DPI-adjusted
	 * pixels; the panel grows beyond panelWidth only when the combo would overflow it.
	 */
	@Override
	public void added(Container p, int x, int y) {
		EBeanUtilities.added(this, p, x, y, 0, 0);
		spinner.added(this, 0, 0);
		int offset_y = 0;
		int offset_x = spinner.getPreferredSize().width + spinner.getX() + LayoutMetrics.gap + UIConstants.DPIAdjust(3);
		if (offset_x + LayoutMetrics.comboWidth > ScrollBarGeometry.panelWidth) {
			this.setSize(offset_x + LayoutMetrics.comboWidth, offset_y + ComboSizes.comboListWidth);
		} else {
			this.setSize(ScrollBarGeometry.panelWidth, offset_y + ComboSizes.comboListWidth);
		}
		unitCombo.added(this, offset_x, offset_y);
	}
	
	/**
	 * Like added, but lays out the spinner with a label; panel width is the combo offset plus the
	 * combo's preferred width.
	 */
	public void addWithLabel(Container p, int x, int y, ELabel label, int position, EListener listener){
		EBeanUtilities.added(this, p, x, y, 0, 0);
		spinner.added(this, 0, 0, label, position, listener);
		
		int offset_x = spinner.getPreferredSize().width + spinner.getX() + LayoutMetrics.gap + UIConstants.DPIAdjust(3);
		int offset_y = 0;
		// 标签位于上方时，单位框下移
		if(label != null && position == -1)
			offset_y = label.getPreferredSize().height;
		
		this.setSize((int)(offset_x + unitCombo.getPreferredSize().getWidth()), offset_y + ComboSizes.comboListWidth);
		unitCombo.added(this, offset_x, offset_y);
	}

	/**
	 * 设置各单位的小数位数
	 * 
	 * @param digits
	 */
	public void setDigits(int[] digits) {
		// Digits for the current unit are applied at once and the array is kept for later unit
		// switches.
		if (spinner instanceof ComboSpinner)
			((ComboSpinner) spinner).updating = true;
		spinner.setDigit(digits[unitIndex]);
		this.digits = digits;
	}

	/**
	 * 按当前单位换算并设置最大最小值
	 * 
	 * @param minInput
	 *            单位为 pendingUnit
	 * @param maxInput
	 *            单位为 pendingUnit
	 * @param pendingUnit
	 *            最大最小值的单位
	 */
	public void setLimits(double minInput, double maxInput, boolean snap, boolean self, double increment, String pendingUnit) {
		// Inputs stay in pendingUnit; only the converted copies go to the spinner. Example: 0 to
		// 72 pt shown in inches gives limits 0 to 1 and an increment of 7.2 pt becomes 0.1.
		this.maxInput = maxInput;
		this.minInput = minInput;

		int start = unitIndexOf(pendingUnit);
		int current = unitIndexOf(unitCombo.getSelectedText());

		this.maxValue = (start != current ? (float) convertBetweenUnits(this.maxInput, start, current) : this.maxInput);
		this.minValue = (start != current ? (float) convertBetweenUnits(this.minInput, start, current) : this.minInput);

		double inc = (float) convertBetweenUnits(increment, start, current);

		// Recorded as the source unit that actionPerformed converts maxInput and minInput from.
		this.unitName = pendingUnit;
		spinner.setLimit(minValue, maxValue, snap, self, inc);
	}

	public void setLimitsAndValue(double minInput, double maxInput, boolean snap, boolean self, double increment, String pendingUnit, float percentMax, float percentMin, float factor) {
		setLimits(minInput, maxInput, snap, self, increment, pendingUnit);

		this.percentMax = percentMax;
		this.percentMin = percentMin;
		
		// For the pixel unit, the factor is turned into points, because customFactor is always
		// held in points.
		if(unitIndexOf(pendingUnit) == UNIT_PIXEL){
			this.customFactor = DlgUtility.pixelToPoint(factor);
		}else{
			this.customFactor = factor;
		}
	}

	public EComboBox getUnitCombo() {
		return unitCombo;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// Only combo changes are handled; the finally block refocuses the editor on every exit,
		// including the early returns.
		if (e.getSource() == unitCombo) {

			if (updating) {
				return;
			}

			try {
				// The step sign is saved here and restored after refreshLimits; a ComboSpinner's
				// own direction is used meanwhile.
				boolean need = incrementUp;
				incrementUp = false;
				changed = false;
				unitCombo.setPixelMode(changed);
				// 先将模式标记设为FALSE
				if (spinner instanceof ComboSpinner) {
					((ComboSpinner) spinner).updating = true;
					incrementUp = ((ComboSpinner) spinner).isIncreasing();
				}

				int select = unitCombo.getSelectedIndex();

				int start = unitIndexOf(unitName);

				String text = unitCombo.getSelectedText();
				int dstIndex = unitIndexOf(text);
				
				// A selection that maps to no unit gets a 0-to-max range in character units with
				// step 1 and an empty editor.
				if(dstIndex == UNIT_NONE) {
					maxValue =  (float)convertBetweenUnits(maxInput, start, UNIT_CHAR);
					spinner.setIncrement(1);
					spinner.setLimit(0, maxValue, true, false, 0);
					spinner.getEditor().setText("");
					return;
				}
				
				// Limits are always reconverted from the stored inputs in unitName, not from the
				// previous displayed values, so repeated switching does not accumulate rounding.
				maxValue = (start == dstIndex) ? maxInput : (float) convertBetweenUnits(maxInput, start, dstIndex);
				minValue = (start == dstIndex) ? minInput : (float)convertBetweenUnits(minInput, start, dstIndex);
				
				if (text == "百分比") {
					maxValue = percentMin;
					minValue = percentMax;
				}

				// 控制数字场
				double temp_value = spinner.getValue();
				spinner.setValue(temp_value);
				if (spinner instanceof ComboSpinner) {
					((ComboSpinner) spinner).updating = false;
				}

				// Mirrors the selection onto the linked panel's combo.
				if (parentPanel != null) {
					parentPanel.getUnitCombo().setSelectedIndex(select);
				}

				spinner.setMaximumValue(maxValue);
				spinner.setMinimumValue(minValue);
				// unitIndex must be updated before refreshLimits, which reads factors and digits
				// by it.
				unitIndex = select;
				spinner.fireChanged1();
				
				refreshLimits(true);
				incrementUp = need;

				if(select == -1)
					return;
			} finally {
				spinner.getEditor().requestFocus();
				spinner.getEditor().getInputHelper().reset(0L);
			}
		}
	}

	private int unitIndex; // 单位
	private double minValue = -2.147483648E9, maxValue = 2.147483647E9;

	public double getMaximumValue() {
		return maxValue;
	}

	public double getMinimumValue() {
		return minValue;
	}
	
	private void refreshLimits(boolean temporary){
		// The current value is captured before setLimit and written back after it.
		float value = (float)spinner.getValue();
		
		if (unitCombo.getSelectedText() == "百分比") {
			spinner.setIncrement(1);
			spinner.setDigit(2);
		} else {
			spinner.setIncrement(incrementUp ? factors[unitIndex] : (-1 * factors[unitIndex]));
			spinner.setDigit(digits[unitIndex]);
		}
		
		spinner.setLimit(minValue, maxValue, true, false, 0);
		spinner.setValue(value);
	}

	/**
	 * 重置最大值
	 * 
	 * @param i
	 * @param unitName
	 */
	public void setValueWithUnit(float i, String unitName) {
		// Stores the new maximum and converts it into the displayed unit; the spinner's limits are
		// not updated here.
		maxInput = i;
		int dest = unitIndexOf("");
		int start = unitIndexOf(unitName);
		maxValue = (float) convertBetweenUnits(i, start, dest);
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setPendingUnit(String pendingUnit) {
		this.pendingUnit = pendingUnit;
	}

	/**
	 * 得到转换后的值
	 * @return
	 */
	public double getConvertedValue() {
		return convertValue(false);
	}

	/**
	 * 得到换算成 pendingUnit 后的值
	 * @param show
	 * @return
	 */
	public double convertValue(boolean show) {
		// Converts the displayed value from the current unit to pendingUnit; a null pendingUnit
		// returns it unchanged.
		double value = (double) spinner.getValue();
		int start = unitIndexOf("");
		int dest = unitIndexOf(pendingUnit);
		if (pendingUnit == null) {
			dest = start;
		}
		return convertBetweenUnits(value, start, dest);
	}
	
	/**
	 * Factors are points per unit, indexed by unit number: pt 1, pica 12, inch 72, mm and cm, then
	 * scale for characters, customFactor for percent and the pixel ratio. Conversion is
	 * factors[start] / factors[dest]; e.g. 10 mm to cm gives 2.8349 / 28.349 = 0.1, so 1 cm.
	 */
	double convertBetweenUnits(double value, int start, int dest) {
		// range packs the trimmed start in the low 16 bits and the trimmed end in the high bits;
		// e.g. " pt " gives 1 and 3.
		int range = trimRange(unitSpec, 0, -1);
		short trimmedStart = (short) range;
		int trimmedLen = range >> 16;

		// With a scale set, character values are multiplied by it and returned directly, skipping
		// all later steps.
		if (dest != UNIT_CHAR && start == UNIT_CHAR) {
			// 字符单位先转为磅
			if(scale !=  -1){
				return value * scale;
			}
			value = DlgUtility.fromCharUnits((float)value);
			start = UNIT_PT;
		} 
		
		// Otherwise the value goes to points via the factor table and then to characters; start
		// becomes UNIT_NONE so no second factor is applied.
		if (dest == UNIT_CHAR && start != UNIT_CHAR) { 
			// 转为字符单位
			if(scale != -1){
				return value / scale;
			}
			double[] f = {1, 12, 72, 2.8349246973127276, 28.349246973127276, scale, customFactor, 1.0f / DlgUtility.POINT_TO_PIXEL};
			value = DlgUtility.pointsToChars((float)(value * f[start]));
			start = UNIT_NONE;
		} 
		
		double conversion = 1.0;
		if (start != UNIT_NONE && dest != UNIT_NONE && start != dest) {
			double[] factors = {1, 12, 72, 2.8349246973127276, 28.349246973127276, scale, customFactor, 1.0f / DlgUtility.POINT_TO_PIXEL};
			conversion = factors[start] / factors[dest];
		}

		// NaN fails value == value, so it passes through untouched like the infinities.
		if (trimmedStart <= trimmedLen) {
			// NaN 与无穷值原样返回
			if (value == value && value != Double.POSITIVE_INFINITY && value != Double.NEGATIVE_INFINITY) {
				value = value * conversion;
				
				// Percent is scaled by 100 and rounded; e.g. 36 pt with customFactor 72 gives 0.5,
				// then 50.00.
				if(dest == UNIT_PERCENT)
					value = (float)Binder.round(value * 100, 2.0);
				if(start == UNIT_PERCENT)
					value = (float)Binder.round(value / 100, 2.0);
			}
		}
		return value;
	}
	
	public boolean isUnitChanged(){
		if(startUnitIndex != unitIndex)
			return true;
		return false;
	}

	/**
	 * Moves the end back past trailing spaces and the start forward past leading ones, so start
	 * never exceeds end; null or empty input gives 0 and 0.
	 */
	private int trimRange(final String str, int trimStart, int trimmedLen) {
		if (trimmedLen < 0)
			trimmedLen = str != null ? str.length() : 0;
		while (trimmedLen > trimStart && str.charAt(trimmedLen - 1) == ' ')
			trimmedLen--;
		while (trimStart < trimmedLen && str.charAt(trimStart) == ' ')
			trimStart++;
		return trimStart | (trimmedLen << 16);
	}
	
	/**
	 * An empty-string unit means the combo's current text; the character and line names both map
	 * to UNIT_CHAR, and any unlisted name yields UNIT_NONE.
	 */
	private int unitIndexOf(String unit){
	    int temUnitIndex = -1;
	    if(unit == ""){
	    	unit = unitCombo.getSelectedText();
	    }
		if ("磅".equals(unit)) {
			temUnitIndex = UNIT_PT;
		} else if ("十二点活字".equals(unit)) {
			temUnitIndex = UNIT_PICA;
		} else if ("英寸".equals(unit)) {
			temUnitIndex = UNIT_INCH;
		} else if ("毫米".equals(unit)) {
			temUnitIndex = UNIT_MM;
		} else if ("厘米".equals(unit)) {
			temUnitIndex = UNIT_CM;
		} else if ("字符".equals(unit) || "行".equals(unit)) {
			temUnitIndex = UNIT_CHAR;
		} else if ("百分比".equals(unit)) {
			temUnitIndex = UNIT_PERCENT;
		} else if ("像素".equals(unit)) {
			temUnitIndex = UNIT_PIXEL;
		}
		return temUnitIndex;
	}
	
	/**
	 * value 为初始单位下的值
	 * @param value
	 * @return
	 */
	public boolean isValueChanged(float value){
		// The combo's selected index is passed as a unit number, which assumes the combo's order
		// matches the unit numbers.
		float new_Value = (float)convertBetweenUnits(value, startUnitIndex, unitCombo.getSelectedIndex());
		
		double spin_value = spinner.getValue();
		spin_value = Math.abs(spin_value - new_Value);
		
		// The threshold is one step of the last shown decimal; e.g. with 2 digits, 1.004 against
		// 1.0 gives 0.004 < 0.01, so false. For 0 or more than 4 digits any value counts as
		// changed.
		switch(digits[unitIndex]){
		case 1: 
			return spin_value >= 0.1F; 
		case 2: 
			return spin_value >= 0.01F; 
		case 3: 
			return spin_value >= 0.001F; 
		case 4: 
			return spin_value >= 0.0001F;
		}
		return true;
	}

	/**
	 * Returns the step from factors, not a conversion factor; name must map to a known unit.
	 */
	public double getFactor(String name) {
		int index = unitIndexOf(name);
		return factors[index];
	}
	
	/**
	 * 输入当前的值，返回换算成name后的double
	 * @param name
	 * @return
	 */
	public double convertUnitValue(String name) {
		return convertWithScale(name, false, scale);
	}
	
	/**
	 * 输入当前的值，返回换算成name后的double
	 * @param name
	 * @param showChar
	 * @param newScale 单位换算系数
	 * @return
	 */
	public double convertWithScale(String name, boolean showChar, float newScale){
		// pendingUnit and scale are swapped in only for this conversion and restored afterwards; a
		// newScale of -1 keeps the current scale.
		String temPendingName = pendingUnit;
		setPendingUnit(name);
		float temScale = scale;
		if(newScale != -1){
			setScale(newScale);
		}
		double temValue = convertValue(showChar);
		setPendingUnit(temPendingName);
		setScale(temScale);
		return temValue;
	}
	
	/**
	 * Converts startValue from the named unit into the displayed unit.
	 */
	public double convertValueFrom(String name, Float startValue, float scale){
		int dest = unitIndexOf("");
		int start = unitIndexOf(name);
		return convertBetweenUnits(startValue, start, dest);
	}
	
	
	/**
	 * 设置当前单位
	 */
	public void setUnit(String name) {
		selectUnit(name);
	}
	
	public int getUnitIndex(){
		return unitCombo.getSelectedIndex();
	}
	
	public String getUnitText(){
		return unitCombo.getSelectedText();
	}
	
	/**
	 * 返回单位类型：英寸0，厘米1，毫米2，磅3，字符或行4，其余0
	 */
	public int getUnitType(){
		String unitName = unitCombo.getSelectedText();
		if(unitName == "英寸")
			return 0;
		if(unitName == "厘米")
			return 1;
		if(unitName == "毫米")
			return 2;
		if(unitName == "磅")
			return 3;
		if(unitName == "字符" || unitName == "行")
			return 4;
		return 0;
	}
	
	/**
	 * 得到单位换算系数的数组
	 * @return
	 */
	public double[] getFactors(){
		return factors;
	}
	
	public void setIncrementUp(boolean incrementUp){
		this.incrementUp = incrementUp;
	}
	
	/**
	 * 输入以名称为单位的值，将其换成对应此单位的数，并编辑数值场，作为初值
	 * @param curValue
	 * @param curUnitName
	 * @return
	 */
	public double convertAndSetValue(double curValue, String curUnitName){
		// Converts from the named unit into the displayed unit and writes the result to the
		// spinner as well as returning it.
		String dstUnit = unitCombo.getSelectedText();
		int start = unitIndexOf(curUnitName);
		int dest = unitIndexOf(dstUnit);
		double value = convertBetweenUnits(curValue, start, dest);
		spinner.setValue(value);
		return value;
	}
	
	public void selectAutoUnit(){
		try{
			// updating blocks actionPerformed while the auto entry is replaced by the entry before
			// it; finally clears the flag even if selection throws.
			updating = true;
			if(unitCombo.getSelectedText() == "自动")
				unitCombo.setSelectedIndex(unitCombo.getSelectedIndex() - 1);
		}finally{
			updating = false;
		}
	}
	
	public void syncValue() {
		boolean useCurrent = true;
		// When DlgUtility reports the value out of range and it is non-zero, the maximum rounded
		// to 2 decimals replaces it; otherwise the spinner's own value is written back.
		if(showDialog(false)){
			if(spinner.getValue() != 0){
				spinner.setValue(Binder.round(maxValue, 2.0));
			}
		}else if(useCurrent){
			spinner.setValue(spinner.getValue(true));
		}else{
			spinner.setValue(savedValue);
		}
		
		// savedValue always ends up holding the spinner's value after syncing.
		savedValue = (float)spinner.getValue(true);
	}
	
	/**
	 * @param forceDialog
	 * @return
	 */
	public boolean showDialog(boolean forceDialog){
		// The limits are passed as floats, with the owner cast to Dialog for the range check.
		return DlgUtility.checkOutOfRange((Dialog)owner, (float)maxValue, (float)minValue, spinner, null, forceDialog);
	}
	
	private Component owner;
}
