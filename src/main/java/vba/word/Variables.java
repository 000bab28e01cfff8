/*
 * Builds the variable list for one document from a Hashtable kept in the editor's document
 * attributes. If no table exists, an empty one is created and stored. Each Variable in the
 * in-memory vector wraps one table entry, and add, item and delete work on that vector and flag
 * the document for saving. The document's saved state is restored after loading, so reading the
 * variables does not mark it modified.
 */
package vba.word;

import java.util.Hashtable;

import app.attrs.AttributeSet2;
import app.style2.WpDocument;
import tools.word.model.DocumentBody;

import java.util.Iterator;
import java.util.Vector;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

public class Variables extends OfficeBaseImpl {
	private static final short clsid = 242;

	private Vector vars = new Vector();
	private Hashtable table;

	@Override
	public String toString() {
		return "Variables [" + vars + "]";
	}

	public Variables(Application app, Document document) {
		super(app, document);
		init(document);
	}

	/**
	 * The table is installed inside beginEdit and endEdit, as a new attribute set applied to the
	 * model. The saved flag is captured at the start and restored at the end, which undoes any
	 * dirty mark this setup leaves.
	 */
	private void init(Document document) {
		boolean saved = document.isSaved();
		DocumentBody mDocument = document.getMDocument();
		Object obj = mDocument.getModel().getEditor().getDocumentVariables((WpDocument) mDocument.getModel());
		if (obj instanceof Hashtable) {
			table = (Hashtable) obj;
		} else {
			mDocument.getEditor().beginEdit();

			table = new Hashtable(10);

			AttributeSet2 as = new AttributeSet2();
			mDocument.getModel().getEditor().putDocumentVariables(as, table);
			mDocument.getModel().setAllAttributes(as);

			mDocument.getEditor().endEdit();
		}

		if (table.size() != 0) {
			Variable var;
			Iterator set = table.keySet().iterator();
			while (set.hasNext()) {
				Object key = set.next();

				var = new Variable((Application) getApplication(), getParent(), key.toString(), table.get(key), table);
				vars.add(var);
			}
		}

		document.setSaved(saved);
	}

	/**
	 * Counts entries whose getValue text is non-empty. A null value becomes a single space and so
	 * is counted, while an empty string is not.
	 */
	public int getCount() {
		writeLog("Variables::getCount");
		int count = 0;
		Variable tmp;
		int size = vars.size();
		for (int i = 0; i < size; i++) {
			tmp = (Variable) vars.get(i);
			if (tmp.getValue() != null && !"".equals(tmp.getValue())) {
				count++;
			}
		}

		return count;
	}

	/**
	 * A null or empty key returns null. A case-insensitive name match reuses the existing entry
	 * only when its value is null or empty; in that case an empty new value returns it unchanged.
	 * A match with a value throws MacroRunException. A new variable is appended to the vector, and
	 * the document is flagged for saving.
	 */
	public Variable add(String key, Object value) {
		writeLog("Variables::add(" + key + "," + value + ")");
		if (key == null || key.length() == 0)
			return null;

		for (int i = 0; i < vars.size(); i++) {
			Variable v1 = (Variable) vars.get(i);
			if (v1.getName(false).equalsIgnoreCase(key)) {
				if ("".equals(v1.getValue(false))) {
					String valueStr = String.valueOf(value);
					if ("".equals(valueStr))
						return v1;

					v1.setValue(valueStr);
					return v1;
				} else {
					throw new MacroRunException("Variable 名称已经存在");
				}
			}
		}

		Variable var = new Variable((Application) getApplication(), getParent(), key, value, null);
		vars.add(var);

		mustSave();
		return var;
	}

	/**
	 * Numbers are one-based positions into the vector. Strings are matched ignoring case. An
	 * unknown name appends a placeholder holding the sentinel, which increases the size counted by
	 * later numeric lookups. Any other type returns null.
	 */
	public Variable item(Object obj) {
		writeLog("Variables::item(" + obj + ")");
		if (obj instanceof Number) {
			int idx = ((Number) obj).intValue();
			if (idx >= 1 && idx <= vars.size())
				return (Variable) vars.get(idx - 1);

			return null;
		} else if (obj instanceof String) {
			Variable v1;
			for (int i = 0; i < vars.size(); i++) {
				v1 = (Variable) vars.get(i);
				if (v1 != null) {
					String name = v1.getName(false);
					if (null != name && name.equalsIgnoreCase(obj.toString()))
						return v1;
				}
			}

			// placeholder entry marked invalid until a value is assigned
			v1 = new Variable((Application) getApplication(), getParent(), obj.toString(), Long.valueOf(Variable.INVALID_VALUE), null);
			vars.add(v1);
			return v1;
		}

		return null;
	}

	/**
	 * The variable is removed by identity from the vector, and the document is then flagged for
	 * saving.
	 */
	protected void delete(Variable v) {
		vars.remove(v);

		mustSave();
	}

	/**
	 * Zero-based, and -1 when the variable is not in the vector.
	 */
	protected int getIndex(Variable var) {
		return vars.indexOf(var);
	}

	public void mustSave() {
		WPUtil.mustSave(this);
	}
}
