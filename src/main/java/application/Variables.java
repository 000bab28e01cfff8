/*
 * Keeps a document's named variables in two linked stores. A Hashtable held in the document
 * model's attributes holds the values, and a Vector of Variable wrappers gives them positions for
 * index lookup. init builds the wrappers from the table, add and delete update both stores, and
 * add marks the owning workbook modified. Only a Document parent gets a table attached.
 */
package application;

import application.workbooks.workbook.documents.Document;

import java.util.Hashtable;

import app.attrs.AttributeSet2;
import app.style2.WpDocument;
import tools.word.model.DocumentBody;

import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class Variables extends OfficeBaseImpl {

	private Vector vars = new Vector();
	private Hashtable table;

	public Variables(IApplication app, Object parent) {
		super(app, parent);
		if (parent instanceof Document) {
			init((Document) parent);
		}
	}

	private void init(Document doc) {
		// The saved state is captured here and restored at the end, so attaching a new variable
		// table while loading does not leave the workbook marked as changed.
		boolean hasSaved = doc.getParent().isSaved();
		DocumentBody mdoc = doc.getMDocument();
		Object obj = mdoc.getModel().getAttributeHandler().getVariableTable((WpDocument) mdoc.getModel());
		if (obj instanceof Hashtable) {
			table = (Hashtable) obj;
		} else if (table == null) {
			table = new Hashtable(10);
			AttributeSet2 aset = new AttributeSet2();
			mdoc.getModel().getAttributeHandler().putVariableTable(aset, table);
			mdoc.getModel().setAllAttributes(aset);
		}

		if (table.size() != 0) {
			Set set = table.keySet();

			// Wrapper order follows the Hashtable's key iteration, which is unspecified, so
			// integer indexes need not match the order variables were added.
			for (Iterator it = set.iterator(); it.hasNext();) {
				Object key = it.next();
				Variable var = new Variable(getApplication(), getParent(), key.toString(), table.get(key));
				vars.add(var);
			}
		}
		doc.getParent().setSaved(hasSaved);
	}

	public int getCount() {
		writeDebugLog("Variables::getCount");
		return vars.size();
	}

	public Variable add(String name, Object value) {
		writeDebugLog("Variables::add(" + name + "," + value + ")");
		if (name == null || name.length() == 0) {
			return null;
		}
		// A null value is stored as the string "NULL" because Hashtable does not accept null
		// values.
		Object value2 = value == null ? "NULL" : value;
		table.put(name, value2);
		mustSave();

		// An existing wrapper with the same name is updated in place rather than duplicated:
		// add("x",1) then add("x",2) leaves one variable x with value 2.
		for (int i = 0; i < vars.size(); i++) {
			Variable var = (Variable) vars.get(i);

			if (var.getName().equals(name)) {
				var.setValue(value2);
				return var;
			}
		}

		Variable var = new Variable(getApplication(), getParent(), name, value2);
		vars.add(var);
		return var;
	}

	public Variable item(Object indexOrName) {
		writeDebugLog("Variables::item(" + indexOrName + ")");
		if (indexOrName instanceof Integer) {
			int index = ((Integer) indexOrName).intValue();
			// Integer lookup is 0-based. Any index outside 0 to size-1 returns null.
			if (index < 0 || index > vars.size() - 1) {
				return null;
			}
			return (Variable) vars.get(index);
		} else if (indexOrName instanceof String) {
			for (int i = 0; i < vars.size(); i++) {
				Variable var = (Variable) vars.get(i);
				if (var != null) {
					String varName = var.getName();
					if (varName != null && varName.equals(indexOrName)) {
						return var;
					}
				}
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * Removes the name from the model table and the wrapper from the vector, keeping the two
	 * stores in step.
	 */
	protected void delete(Variable var) {
		if (var != null) {
			table.remove(var.getName());
		}
		vars.remove(var);
	}

	protected int getIndex(Variable var) {
		return vars.indexOf(var);
	}

	private void mustSave() {
		Object obj = getParent();
		if (obj instanceof Document) {
			Document doc = (Document) obj;
			doc.getParent().setModifiedFlag(true);
		}
	}
}
