/*
 * Exposes one conditional-formatting rule, a ConditionModel, through a scripting-style object.
 * Each public method hands its Impl counterpart to the inherited invoke, and the Impl logs the
 * call and then reads or writes the model. Type and operator codes are converted between model and
 * scripting values by static FormatConditions helpers, and priorities are mirrored between the two
 * orderings. Font and Interior are built over the range captured at construction, while AppliesTo,
 * Borders and the number format look up the model's range on every call. Borders is created once
 * and reused.
 */
package vba.excel;

import emo.interfaces.ss.ma.CellRange;
import emo.interfaces.ss.ma.Workbook2;
import app.chart.style2.ChartStyle;
import app.ui.api.BorderStyleModel;
import engine.format.attribute.NumberFormatModel;
import engine.format.conditional.model.ConditionModel;

import vba.office.OfficeBaseImpl;

public class FormatCondition extends OfficeBaseImpl {

	private static final short clsid = 2077;

	/**
	 * The constructor accepts null, but every Impl method except getApplicationImpl,
	 * getParentImpl, getFontImpl and getInteriorImpl dereferences this without a check.
	 */
	ConditionModel mfc;
	Application app;
	Object parent;
	/**
	 * Captured once in the constructor and not refreshed by modifyAppliesToRangeImpl, so Font and
	 * Interior keep the original range.
	 */
	CellRange mRange;// for interior and font
	Font font;
	/**
	 * Filled lazily by getBordersImpl and then returned on every later call.
	 */
	Borders borders;

	public FormatCondition(Application app, Object parent, ConditionModel fc) {
		super(app, parent);
		this.mfc = fc;
		this.app = app;
		this.parent = parent;
		// With a null model, mRange stays null.
		if (fc != null)
			mRange = fc.getRange();
	}

	protected ConditionModel getMFormatCondition() {
		return mfc;
	}

	@Override
	public Application getApplication() {
		return (Application) invoke(this, "getApplicationImpl", null, null);
	}

	public Application getApplicationImpl() {
		writeLog("FormatCondition::getApplication");
		return app;
	}

	@Override
	public Object getParent() {
		return invoke(this, "getParentImpl", null, null);
	}

	public Object getParentImpl() {
		writeLog("FormatCondition::getParent");
		return parent;
	}

	public Range getAppliesTo() {
		return (Range) invoke(this, "getAppliesToImpl", null, null);
	}

	public Range getAppliesToImpl() {
		writeLog("FormatCondition::getAppliesTo");
		CellRange crg = mfc.getRange();
		// Each call builds a new Worksheet and Range around the model's current range, after
		// finding the workbook wrapper that owns the sheet's workbook. The result is null when the
		// condition has no range.
		if (crg != null) {
			Workbook2 wb2 = crg.getSheet().getParent();
			Workbook wb = app.getWorkbooks().getWorkbook(wb2);
			Worksheet sheet = new Worksheet(this, wb, crg.getSheet());
			Range range = new Range(app, sheet, crg);
			return range;
		} else {
			return null;
		}
	}

	public Borders getBorders() {
		return (Borders) invoke(this, "getBordersImpl", null, null);
	}

	public Borders getBordersImpl() {
		writeLog("FormatCondition::getBorders");
		if (borders == null) {
			CellRange crg = mfc.getRange();
			BorderStyleModel border = null;
			if (crg != null)
				border = crg.getBorderAttributes();
			// Falls back to a ChartStyle as the border model when there is no range or the range
			// has no border attributes.
			if (border == null)
				border = new ChartStyle();
			borders = new Borders(app, this, border, null);
		}
		return borders;
	}

	public int getDateOperator() {
		return (Integer) invoke(this, "getDateOperatorImpl", null, null);
	}

	public int getDateOperatorImpl() {
		writeLog("FormatCondition::getDateOperator");
		return mfc.getDateOperator();
	}

	public void getDateOperator(int dateOperator) {
		invoke(this, "getDateOperatorImpl", new Class[] { int.class }, new Object[] { dateOperator });
	}

	public void getDateOperatorImpl(int dateOperator) {
		writeLog("FormatCondition::getDateOperator(" + dateOperator + ")");
		mfc.setDateOperator(dateOperator);
	}

	public void delete() {
		invoke(this, "deleteImpl", null, null);
	}

	public void deleteImpl() {
		writeLog("FormatCondition::delete");
		mfc.delete();
	}

	public Font getFont() {
		return (Font) invoke(this, "getFontImpl", null, null);
	}

	public Font getFontImpl() {
		writeLog("FormatCondition::getFont");
		// Nothing in this class assigns font, so each call builds a new Font over mRange.
		if (font != null)
			return font;
		return new Font(app, this, mRange);

	}

	public String getFormula1() {
		return (String) invoke(this, "getFormula1Impl", null, null);
	}

	public String getFormula1Impl() {
		writeLog("FormatCondition::getFormula1");
		// Prefixes the stored formula with "=", so a model formula A1>5 is returned as =A1>5.
		return "=" + mfc.getFormula1();
	}

	public void setFormula1(String formula1) {
		invoke(this, "setFormula1Impl", new Class[] { String.class }, new Object[] { formula1 });
	}

	public void setFormula1Impl(String formula1) {
		writeLog("FormatCondition::setFormula1(" + formula1 + ")");
		// The text is passed to the model exactly as given, whether or not it starts with "=".
		mfc.setFormula1(formula1);
	}

	public String getFormula2() {
		return (String) invoke(this, "getFormula2Impl", null, null);
	}

	public String getFormula2Impl() {
		writeLog("FormatCondition::getFormula2");
		return "=" + mfc.getFormula2();
	}

	public void setFormula2(String formula2) {
		invoke(this, "setFormula2Impl", new Class[] { String.class }, new Object[] { formula2 });
	}

	public void setFormula2Impl(String formula2) {
		writeLog("FormatCondition::setFormula2(" + formula2 + ")");
		mfc.setFormula2(formula2);
	}

	public Interior getInterior() {
		return (Interior) invoke(this, "getInteriorImpl", null, null);
	}

	public Interior getInteriorImpl() {
		writeLog("FormatCondition::getInterior");
		// Reaches the application through the public getApplication, which runs through invoke
		// again, rather than reading the app field directly.
		return new Interior(getApplication(), this, mRange);
	}

	public void modify(int type, Object operator, Object formula1, Object formula2, Object formula3, Object formula4) {
		invoke(this, "modifyImpl",
				new Class[] { int.class, int.class, String.class, String.class, String.class, int.class },
				new Object[] { type, operator, formula1, formula2, formula3, formula4 });
	}

	public void modifyImpl(int type, Object operator, Object formula1, Object formula2, Object formula3, Object formula4) {
		writeLog("FormatCondition::modify(" + type + "," + operator + "," + formula1 + "," + formula2 + "," + formula3
				+ "," + formula4 + ")");
		// An operator that is not a Number becomes 0, and non-String formulas become null, before
		// the type and operator are translated to model codes. formula3 and formula4 are only
		// logged.
		int smart_operator = 0;
		if (operator instanceof Number) {
			smart_operator = ((Number) operator).intValue();
		}

		String formula1_ = null;
		if (formula1 instanceof String) {
			formula1_ = String.valueOf(formula1);
		}

		String formula2_ = null;
		if (formula2 instanceof String) {
			formula2_ = String.valueOf(formula2);
		}

		mfc.modify(FormatConditions.transFormatConditionTypeToEio(type),
				FormatConditions.transFormatConditionOperatorToEio(smart_operator), formula1_, formula2_);

	}

	public void modifyAppliesToRange(Range range) {
		invoke(this, "modifyAppliesToRangeImpl", new Class[] { Range.class }, new Object[] { range });
	}

	public void modifyAppliesToRangeImpl(Range range) {
		writeLog("FormatCondition::modifyAppliesToRange(" + range + ")");
		// range must be non-null, because its model range is read directly.
		mfc.modifyAppliesTo(range.getMRange());
	}

	public Object getNumberFormat() {
		return invoke(this, "getNumberFormatImpl", null, null);
	}

	public Object getNumberFormatImpl() {
		writeLog("FormatCondition::getNumberFormat");
		String nf = mfc.getRange().getCurrentNumberFormat().getPattern();
		// An empty pattern is reported as null instead of an empty string.
		if (nf.length() == 0)
			return null;
		return nf;
	}

	public void setNumberFormat(Object formatting) {
		invoke(this, "setNumberFormatImpl", new Class[] { Object.class }, new Object[] { formatting });
	}

	public void setNumberFormatImpl(Object formatting) {
		writeLog("FormatCondition::setNumberFormat(" + formatting + ")");
		// A value that is not a String gives a null pattern. The range's number format is read,
		// changed and then written back through setNumberFormat.
		String temp = formatting instanceof String ? String.valueOf(formatting) : null;

		CellRange cr = mfc.getRange();
		NumberFormatModel nfm = cr.getNumberFormat();
		nfm.setPattern(temp);
		cr.setNumberFormat(nfm);
	}

	public int getOperator() {
		return (Integer) invoke(this, "getOperatorImpl", null, null);
	}

	public int getOperatorImpl() {
		writeLog("FormatCondition::getOperator");
		// Converts the model's operator code to the scripting value, whereas the date and text
		// operators are returned untranslated.
		return FormatConditions.transFormatConditionOperatorToMs(mfc.getOperator());
	}

	public int getPriority() {
		return (Integer) invoke(this, "getPriorityImpl", null, null);
	}

	public int getPriorityImpl() {
		// With 3 conditions, model index 3 becomes priority 1 and index 1 becomes priority 3.
		writeLog("FormatCondition::getPriority");
		// the model counts priorities in reverse order
		return mfc.getCount() - mfc.getPriorityIndex() + 1;
	}

	public void setPriority(int priority) {
		invoke(this, "setPriorityImpl", new Class[] { int.class }, new Object[] { priority });
	}

	public void setPriorityImpl(int priority) {
		writeLog("FormatCondition::setPriority(" + priority + ")");
		int allcount = mfc.getCount();
		// This is the inverse of getPriorityImpl: priority 1 among 4 conditions gives index 4. The
		// priority is not checked against the count.
		int temp = allcount - priority + 1;
		mfc.setPriorityIndex(temp);
	}

	public void setFirstPriority() {
		invoke(this, "setFirstPriorityImpl", null, null);
	}

	public void setFirstPriorityImpl() {
		writeLog("FormatCondition::setFirstPriority");
		mfc.setFirstPriority();
	}

	public void setLastPriority() {
		invoke(this, "setLastPriorityImpl", null, null);
	}

	public void setLastPriorityImpl() {
		writeLog("FormatCondition::setLastPriority");
		mfc.setLastPriority();
	}

	public boolean getStopIfTrue() {
		return (Boolean) invoke(this, "getStopIfTrueImpl", null, null);
	}

	public boolean getStopIfTrueImpl() {
		writeLog("FormatCondition::getStopIfTrue");
		return mfc.isStopIfTrue();
	}

	public void setStopIfTrue(boolean b) {
		invoke(this, "setStopIfTrueImpl", new Class[] { boolean.class }, new Object[] { b });
	}

	public void setStopIfTrueImpl(boolean b) {
		writeLog("FormatCondition::setStopIfTrue(" + b + ")");
		mfc.setStopIfTrue(b);
	}

	public String getText() {
		return (String) invoke(this, "getTextImpl", null, null);
	}

	public String getTextImpl() {
		writeLog("FormatCondition::getText");
		return mfc.getText();
	}

	public void setText(String text) {
		invoke(this, "setTextImpl", new Class[] { String.class }, new Object[] { text });
	}

	public void setTextImpl(String text) {
		writeLog("FormatCondition::setText(" + text + ")");
		mfc.setText(text);
	}

	public int getTextOperator() {
		return (Integer) invoke(this, "getTextOperatorImpl", null, null);
	}

	public int getTextOperatorImpl() {
		writeLog("FormatCondition::getTextOperator");
		return mfc.getTextOperator();
	}

	public void setTextOperator(int textOperator) {
		invoke(this, "setTextOperatorImpl", new Class[] { int.class }, new Object[] { textOperator });
	}

	public void setTextOperatorImpl(int textOperator) {
		writeLog("FormatCondition::setTextOperator(" + textOperator + ")");
		mfc.setTextOperator(textOperator);
	}

	public int getType() {
		return (Integer) invoke(this, "getTypeImpl", null, null);
	}

	public int getTypeImpl() {
		writeLog("FormatCondition::getType");
		// Returns the scripting type code converted from the model's type, the reverse of the
		// conversion that modifyImpl applies.
		return FormatConditions.transFormatConditionTypeToMs(mfc.getType());
	}
}
