/*
 * Lets macros read and change one condition value of a conditional format. Each public method
 * calls its Impl counterpart by name through invoke. Types are translated by FormatConditions
 * between the macro numbering and the model's numbering in both directions. modify checks the
 * translated type against an allowed set before writing it.
 */
package vba.excel;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

import app.model.format.condition.ConditionValueModel;

public class ConditionValue extends OfficeBaseImpl {
	private ConditionValueModel conditionValue;
	private static final short clsid = 0x07f8;

	public ConditionValue(Object application, Object parent, ConditionValueModel conditionValue) {
		super(application, parent);
		this.conditionValue = conditionValue;
	}

	public int getType() {
		// The result is unboxed from invoke's Object return, so the Impl method must return an
		// Integer.
		return (Integer) invoke(this, "getTypeImpl", null, null);
	}

	public int getTypeImpl() {
		writeLog("ConditionValue::getType");
		return FormatConditions.transConditionValueTypesToMS(conditionValue
				.getType());
	}

	public void modify(int type, Object formula1) {
		invoke(this, "modifyImpl", new Class[] { int.class,
				Object.class }, new Object[] { type, formula1 });
	}

	/**
	 * The allowed translated types are 0, 1, 8, 9 and 40, plus 38, or 39 instead of 38 when the
	 * model's condition type is 1. Any other type throws MacroRunException carrying the value. A
	 * null formula1 changes only the type and leaves the stored value as it was.
	 */
	public void modifyImpl(int type, Object formula1) {
		writeLog("ConditionValue::modify(" + type + "," + formula1 + ")");

		int valueType = FormatConditions.transConditionValueTypesToEio(type);
        int end = 38;

		if (conditionValue.getConditionType() == 1) {
			end = 39;
		}

		if (valueType != 0
				&& valueType != 1
				&& valueType != 8
				&& valueType != 9
				&& valueType != 40
				&& valueType != end) {
			throw new MacroRunException("常量不存在: " + valueType);
		}

		// The type is set only after the check passes, so a rejected call leaves the model
		// unchanged.
		conditionValue.setType(valueType);
		if (formula1 != null) {
			conditionValue.setValue(formula1);
		}
	}

	public void setValue(Object value) {
		invoke(this, "setValueImpl", new Class[] { Object.class },
				new Object[] { value });
	}

	public void setValueImpl(Object value) {
		writeLog("ConditionValue::setValue(" + value + ")");
		conditionValue.setValue(value);
	}

	public Object getValue() {
		return invoke(this, "getValueImpl", null, null);
	}

	public Object getValueImpl() {
		writeLog("ConditionValue::getValue");
		return conditionValue.getValue();
	}

}
