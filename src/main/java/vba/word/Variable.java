/*
 * One named document variable, holding a key and a value. A value equal to the Long INVALID_VALUE
 * marks an unusable placeholder: checkValid then throws MacroRunException from most accessors.
 * Changes and deletions are reported to the parent Document's Variables collection, which owns the
 * list of these objects.
 */
package vba.word;

import java.util.Hashtable;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

public class Variable extends OfficeBaseImpl {
	private static final short clsid = 241;

	private Object value;
	private String key;
	private Hashtable map;

	/**
	 * Returned by getValue in place of a null value or the text NULL.
	 */
	private String MS_NULL_VALUE = " ";

	/**
	 * Sentinel stored as the value of placeholder variables created by Variables.item for unknown
	 * names.
	 */
	protected static final long INVALID_VALUE = Long.MAX_VALUE;

	@Override
	public String toString() {
		return (String) invoke(this, "toStringImpl", null, null);
	}

	public String toStringImpl() {
		return key + "=" + value;
	}

	public Variable(Application app, Object parent, String key, Object value, Hashtable map) {
		super(app, parent);
		this.key = key;
		this.value = value;
		this.map = map;
	}

	/**
	 * Variables.getIndex is zero-based, so one is added to give the one-based position.
	 */
	public int getIndex() {
		checkValid();
		writeLog("Variable::getIndex");
		return ((Document) getParent()).getVariables().getIndex(this) + 1;
	}

	public String getName() {
		checkValid();
		return getNameImpl();
	}

	/**
	 * Passing false skips the validity check, which lets Variables look up names on placeholders
	 * without an exception.
	 */
	public String getName(boolean attach) {
		if (attach) {
			checkValid();
		}

		return getNameImpl();
	}

	public String getNameImpl() {
		writeLog("Variable::getName");

		return key;
	}

	/**
	 * No validity check is done here, so assigning a non-empty text to a placeholder replaces the
	 * sentinel and makes it usable. Null or empty text deletes the variable from the parent's
	 * collection instead.
	 */
	public void setValue(String valueStr) {
		writeLog("Variable::setValue(" + valueStr + ")");
		if (valueStr != null && !"".equals(valueStr)) {
			value = valueStr;
			((Document) super.getParent()).getVariables().mustSave();
		} else {
			Object obj = super.getParent();
			if (obj instanceof Document)
				((Document) obj).getVariables().delete(this);
		}
	}

	/**
	 * With attach false there is no validity check and no null substitution: null gives an empty
	 * string, and a placeholder gives the sentinel's digits.
	 */
	public String getValue(boolean attach) {
		if (attach)
			return getValue();

		return value == null ? "" : String.valueOf(value);
	}

	/**
	 * The NULL test ignores case, so a stored "null" also reports MS_NULL_VALUE.
	 */
	public String getValue() {
		checkValid();
		writeLog("Variable::getValue");
		Object result = value;
		if (value == null || String.valueOf(value).equalsIgnoreCase("NULL")) {
			result = MS_NULL_VALUE;
		}

		return String.valueOf(result);
	}

	public void delete() {
		checkValid();
		writeLog("Variable::delete");
		((Document) getParent()).getVariables().delete(this);
	}

	@Override
	public Object getApplication() {
		checkValid();
		return super.getApplication();
	}

	@Override
	public int getCreator() {
		checkValid();
		return super.getCreator();
	}

	@Override
	public Object getParent() {
		checkValid();
		return super.getParent();
	}

	/**
	 * Only a Long equal to the sentinel fails the check. Any other value, including null, passes.
	 */
	private void checkValid() {
		if (value instanceof Long) {
			long val = ((Long) value).longValue();
			if (val == INVALID_VALUE) {
				throw new MacroRunException("对象已被删除");
			}
		}
	}
}
