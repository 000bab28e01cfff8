package app.filter.dialog;

import app.format2.CellRange3;
import app.range.model.RangeProvider;
import app.range.model.RangeSet;

import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetSelection;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Advanced filter of a sheet: filters the list range by the criteria range, in place (rows that do
 * not match are hidden) or by copying the header and the matching rows to the target range. The
 * first row of the list and of the criteria range holds the field names; the conditions of one
 * criteria row must all hold, and a list row matches when one criteria row does.
 */
public class FilterController implements RangeProvider {

	/** The sheets the list, the criteria and the target range lie on. */
	private SheetModel2 listSheet;
	private SheetModel2 criteriaSheet;
	private SheetModel2 targetSheet;

	/** The ranges of the last filter, null when the controller is detached. */
	private SheetSelection source;

	/** Per data row of the list (below its header): whether the filter hid it. */
	private boolean[] states;

	public FilterController() {
	}

	public void setListSheet(SheetModel2 sheet) {
		this.listSheet = sheet;
	}

	public void setCriteriaSheet(SheetModel2 sheet) {
		this.criteriaSheet = sheet;
	}

	public void setTargetSheet(SheetModel2 sheet) {
		this.targetSheet = sheet;
	}

	/** The sheet of the list range. */
	public SheetModel2 getSheetModel() {
		return listSheet;
	}

	public boolean[] getStates() {
		return states;
	}

	public void setStates(boolean[] states) {
		this.states = states;
	}

	/** Attaches the ranges this controller filters, or detaches it with null. */
	public void setRangeSet(RangeSet rangeSet) {
		this.source = rangeSet;
	}

	@Override
	public SheetSelection getRangeSource() {
		return source;
	}

	/**
	 * Filters the list of source by its criteria.
	 * @param copy true to copy the result to the source's target range instead of hiding rows
	 * @param unique true to keep only the first of equal rows
	 */
	@Override
	public void applyRange(SheetSelection source, boolean copy, boolean unique) {
		this.source = source;
		source.setRangeStyle(this);
		CellRange3 list = source.getSelectedRange();
		if (listSheet == null || list.startRow < 0 || list.startCol < 0) {
			return;
		}
		CellRange3 criteria = source.getActiveRange();
		int[] fields = criteriaFields(list, criteria);
		int first = list.startRow + 1;
		boolean[] hidden = new boolean[Math.max(0, list.endRow - first + 1)];
		Set<String> seen = unique ? new HashSet<String>() : null;
		for (int row = first; row <= list.endRow; row++) {
			boolean keep = matches(row, criteria, fields);
			if (keep && seen != null) {
				keep = seen.add(rowKey(row, list));
			}
			hidden[row - first] = !keep;
		}
		if (copy) {
			copyRows(list, source.getAnchorRange(), hidden);
			return;
		}
		for (int row = first; row <= list.endRow; row++) {
			listSheet.setRowHidden(row, hidden[row - first], null);
		}
		states = hidden;
	}

	/**
	 * Ends the run: the criteria and target sheets set for it are dropped; the list sheet, the
	 * ranges and the states stay for undo and for removing the filter.
	 */
	@Override
	public void clearRange() {
		criteriaSheet = null;
		targetSheet = null;
	}

	/** For each criteria column, the list column of the same field name; -1 where none has it. */
	private int[] criteriaFields(CellRange3 list, CellRange3 criteria) {
		if (criteria == null || criteria.startRow < 0 || criteria.startCol < 0) {
			return new int[0];
		}
		SheetModel2 sheet = criteriaSheet != null ? criteriaSheet : listSheet;
		int[] fields = new int[criteria.endCol - criteria.startCol + 1];
		for (int c = criteria.startCol; c <= criteria.endCol; c++) {
			String name = text(sheet.getCellValue(criteria.startRow, c, false)).trim();
			fields[c - criteria.startCol] = -1;
			for (int lc = list.startCol; lc <= list.endCol; lc++) {
				if (name.equalsIgnoreCase(text(listSheet.getCellValue(list.startRow, lc, false)).trim())) {
					fields[c - criteria.startCol] = lc;
					break;
				}
			}
		}
		return fields;
	}

	/** Whether one criteria row holds for the list row; without criteria rows every row matches. */
	private boolean matches(int row, CellRange3 criteria, int[] fields) {
		if (fields.length == 0 || criteria.endRow <= criteria.startRow) {
			return true;
		}
		SheetModel2 sheet = criteriaSheet != null ? criteriaSheet : listSheet;
		for (int cr = criteria.startRow + 1; cr <= criteria.endRow; cr++) {
			boolean all = true;
			for (int i = 0; i < fields.length && all; i++) {
				Object condition = sheet.getCellValue(cr, criteria.startCol + i, false);
				if (condition == null || text(condition).length() == 0) {
					continue;
				}
				all = fields[i] >= 0 && test(listSheet.getCellValue(row, fields[i], false), condition);
			}
			if (all) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tests a cell value against a condition: a number or a text, optionally led by =, <>, <, <=,
	 * > or >=. Text without an operator matches values that begin with it; * and ? are wildcards.
	 */
	private static boolean test(Object value, Object condition) {
		if (condition instanceof Number) {
			return value instanceof Number
					? ((Number) value).doubleValue() == ((Number) condition).doubleValue()
					: text(value).equalsIgnoreCase(text(condition));
		}
		String cond = text(condition);
		String op = "";
		for (String o : new String[] {"<=", ">=", "<>", "=", "<", ">"}) {
			if (cond.startsWith(o)) {
				op = o;
				break;
			}
		}
		String operand = cond.substring(op.length());
		String valueText = text(value);
		if (operand.length() == 0) {
			return "<>".equals(op) ? valueText.length() > 0 : valueText.length() == 0;
		}
		Double number = toNumber(operand);
		int cmp;
		if (number != null && value instanceof Number) {
			cmp = Double.compare(((Number) value).doubleValue(), number.doubleValue());
		} else if (op.length() == 0 || "=".equals(op) || "<>".equals(op)) {
			String pattern = wildcard(operand) + (op.length() == 0 ? ".*" : "");
			boolean equal = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.DOTALL)
					.matcher(valueText).matches();
			return "<>".equals(op) ? !equal : equal;
		} else {
			if (value instanceof Number || valueText.length() == 0) {
				return false;
			}
			cmp = valueText.toLowerCase(Locale.ROOT).compareTo(operand.toLowerCase(Locale.ROOT));
		}
		switch (op) {
		case "<":
			return cmp < 0;
		case "<=":
			return cmp <= 0;
		case ">":
			return cmp > 0;
		case ">=":
			return cmp >= 0;
		case "<>":
			return cmp != 0;
		default:
			return cmp == 0;
		}
	}

	/** The regular expression of a condition text with the wildcards * and ? (~ escapes them). */
	private static String wildcard(String text) {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '~' && i + 1 < text.length()) {
				buf.append(Pattern.quote(String.valueOf(text.charAt(++i))));
			} else if (c == '*') {
				buf.append(".*");
			} else if (c == '?') {
				buf.append('.');
			} else {
				buf.append(Pattern.quote(String.valueOf(c)));
			}
		}
		return buf.toString();
	}

	private static Double toNumber(String text) {
		try {
			return Double.valueOf(text.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String text(Object value) {
		return value == null ? "" : String.valueOf(value);
	}

	/** The values of a list row joined, to tell equal rows apart. */
	private String rowKey(int row, CellRange3 list) {
		StringBuilder key = new StringBuilder();
		for (int c = list.startCol; c <= list.endCol; c++) {
			Object value = listSheet.getCellValue(row, c, false);
			key.append(value instanceof Number ? Double.toString(((Number) value).doubleValue())
					: text(value).toLowerCase(Locale.ROOT)).append('\u0000');
		}
		return key.toString();
	}

	/** Copies the header and the rows not hidden to the target's top-left cell. */
	private void copyRows(CellRange3 list, CellRange3 target, boolean[] hidden) {
		if (target == null || target.startRow < 0 || target.startCol < 0) {
			return;
		}
		SheetModel2 sheet = targetSheet != null ? targetSheet : listSheet;
		int to = target.startRow;
		for (int row = list.startRow; row <= list.endRow; row++) {
			if (row > list.startRow && hidden[row - list.startRow - 1]) {
				continue;
			}
			for (int c = list.startCol; c <= list.endCol; c++) {
				sheet.setCellValue(to, target.startCol + c - list.startCol, listSheet.getCellValue(row, c, false));
			}
			to++;
		}
	}
}
