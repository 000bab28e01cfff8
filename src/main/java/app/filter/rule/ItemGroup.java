package app.filter.rule;

import app.pivot.FormulaEvaluator;

import java.util.Vector;

/**
 * The data fields of a pivot table, laid out as one more row or column field: for each data
 * field the source field it sums up, its summary function, its shown name and its number format.
 */
public class ItemGroup
{
	private String name = "\u6570\u636e";
	private final Vector<DataItem> fields = new Vector<DataItem>();
	private final Vector<int[]> functions = new Vector<int[]>();
	private final Vector<String> names = new Vector<String>();
	private final Vector<String> formats = new Vector<String>();

	/**
	 * Adds a data field over field with summary function (an index into
	 * FormulaEvaluator.summaryNames); a null name gives the usual "function item: field" name.
	 */
	public void addField(DataItem field, int function, String name) {
		fields.add(field);
		functions.add(new int[] {function, 0});
		names.add(name != null ? name : FormulaEvaluator.summaryNames[function] + "\u9879:" + field.getName());
		formats.add(null);
	}

	public void removeField(int index) {
		fields.remove(index);
		functions.remove(index);
		names.remove(index);
		formats.remove(index);
	}

	/** The caption of the group where it stands as a row or column field. */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getGroupCount() {
		return fields.size();
	}

	public DataItem getFieldAt(int index) {
		return fields.get(index);
	}

	/** The summary function of the data field at index. */
	public int getSubtotal(int index) {
		return functions.get(index)[0];
	}

	public void setSubtotal(int index, int function) {
		functions.get(index)[0] = function;
	}

	/** The shown names of the data fields. */
	public String[] getNames() {
		return names.toArray(new String[names.size()]);
	}

	/** The names offered where a field is sorted or filtered by a data field. */
	public String[] getFieldNames(SheetView view) {
		return getNames();
	}

	/** The number-format type of the data field at index; 0 keeps the source's format. */
	public int getExtraCount(int index) {
		return functions.get(index)[1];
	}

	/** The number-format pattern of the data field at index, or null. */
	public String getExtraLabel(int index) {
		return formats.get(index);
	}

	public void setFormat(int index, int type, String pattern) {
		functions.get(index)[1] = type;
		formats.set(index, pattern);
	}

	/**
	 * Whether the group's row is left out of a transposed layout: as for a single field, when its
	 * first data field is locked.
	 */
	public boolean shouldSkipRow(boolean transposed) {
		return transposed && !fields.isEmpty() && fields.get(0).isLocked();
	}

	public ItemGroup copy() {
		ItemGroup copy = new ItemGroup();
		copy.name = name;
		for (int i = 0; i < fields.size(); i++) {
			copy.fields.add(fields.get(i));
			copy.functions.add(functions.get(i).clone());
			copy.names.add(names.get(i));
			copy.formats.add(formats.get(i));
		}
		return copy;
	}
}
