/*
 * Evaluates spreadsheet formula functions and pushes each result, or an error code, onto a
 * FormulaEvaluator. dispatch routes a function code by its tens group to group evaluators that are
 * created on first use and cached in fields of that evaluator, and it handles codes 810 to 813
 * itself. User functions run either through the document's macro targets or through a VBA project;
 * convertArguments turns formula tokens into macro cell data, and the value that comes back is
 * mapped to a number, string, boolean or array token. Static helpers compute statistics and text
 * summaries over cell ranges of a sheet model, run aggregate operations on encoded values, and
 * round numbers at a given number of decimal places. setDispImage binds a picture to a key,
 * resizes the formula's cell to fit it and rewrites the cell's formula text.
 */
package formula.eval;

import game.commonkit.CellReferenceParser;
import app.storage.BoxCache;
import game.commonkit.CompareContext;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import app.control.VbaProjectManager;
import app.desktop.MacroInvoker;
import app.format2.CellStyle2;
import app.format2.PictureObject;
import app.api.frame.AppFrame;
import app.sheet.format.PictureInserter;
import app.macro.support.ActionTarget;
import app.bitset.RangeIterator;
import app.sheet.edit.SheetUtil;
import app.doc.model.TextRun;
import app.value.CellValue;
import app.sheet.view.SheetView;

import app.attrs.RowSpanElement;

import sheet.formula.text.FormulaUtil;
import sheet.formula.text.token.ArrayToken;
import sheet.formula.text.token.DoubleToken;
import sheet.formula.text.token.FormulaToken;
import sheet.formula.text.token.NumberToken;
import sheet.formula.text.token.StringToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;
import app.sheet.formula.eval.FormulaRefs;

/**
 * Dispatches function codes to the evaluator groups of a formula evaluator and
 * implements a few functions directly.
 */
public class FunctionCalculator {


	/**
	 * Picks a group from the code's tens, e.g. code 305 gives group 30 and goes to MathFunctions,
	 * and code 812 gives group 81 and goes to applyFormula. Codes that match no case and are below
	 * 1000, such as 820 or 250, do nothing and push nothing. A negative short also falls to the
	 * default branch and does nothing.
	 */
	public static void dispatch(AppContext2 ctx, FormulaEvaluator vm, short code, ArrayList args) {
		switch (code / 10) {
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37: {
				// Each group object is built once per evaluator and stored back in its vm field,
				// so later codes of the same group reuse the same instance and its state.
				MathFunctions calc = vm.cellRefs != null ? vm.cellRefs : (vm.cellRefs = new MathFunctions(vm));
				calc.evaluate(ctx, code, args);
				break;
			}
			case 38:
			case 39:
			case 40:
			case 41: {
				InfoFunctions calc = vm.names != null ? vm.names : (vm.names = new InfoFunctions(vm));
				calc.evaluate(ctx, code, args);
				break;
			}
			case 42:
			case 43:
			case 44:
			case 45:
			case 46:
			case 47:
			case 48:
			case 49: {
				// Groups 42 to 49 use vm.sheetContext as it stands, with no lazy creation, so that
				// field must already be set when these codes arrive.
				vm.sheetContext.evaluate(ctx, code, args);
				break;
			}
			case 50:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
			case 58:
			case 59: {
				StatsCalculator calc = vm.opCache != null ? vm.opCache : (vm.opCache = new StatsCalculator(vm));
				calc.evaluate(ctx, code, args);
				break;
			}
			case 60:
			case 61:
			case 62: {
				FormulaEvaluator2 calc = vm.sheetRefs != null ? vm.sheetRefs : (vm.sheetRefs = new FormulaEvaluator2(vm));
				calc.dispatch(ctx, code, args);
				break;
			}
			case 63:
			case 64:
			case 65: {
				ReferenceFunctions calc;
				if ((calc = vm.functions) == null) {
					calc = new ReferenceFunctions(vm);
					vm.functions = calc;
				}
				// This group is evaluated against the book context's active document rather than
				// against ctx itself.
				calc.evaluate(ctx.getBookContext().getActiveDocument(), code, args);
				break;
			}
			case 66:
			case 67:
			case 68:
			case 69:
			case 70: {
				TextFunctions calc;
				if ((calc = vm.flowControl) == null) {
					calc = new TextFunctions(vm);
					vm.flowControl = calc;
				}
				calc.dispatchText(ctx, code, args);
				break;
			}
			case 71:
			case 72:
			case 73: {
				FormulaFunctions calc;
				if ((calc = vm.dispatcher) == null) {
					calc = new FormulaFunctions(vm, vm.valueResolver);
					vm.dispatcher = calc;
				}
				calc.z(ctx, code, args);
				break;
			}
			case 74:
			case 75:
			case 76:
			case 77:
			case 78: {
				LookupFunctions calc = vm.funcLookup != null ? vm.funcLookup : (vm.funcLookup = new LookupFunctions(vm));
				calc.evaluate(code, args);
				break;
			}
			case 79: {
				OpEvaluator calc;
				if ((calc = vm.errorTable) == null) {
					calc = new OpEvaluator(vm);
					vm.errorTable = calc;
				}
				calc.evaluate(code, args);
				break;
			}
			case 80:
			case 81: {
				// In groups 80 and 81 only codes 810 to 813 have handlers; 800 to 809 and 814 to
				// 819 leave the stack unchanged.
				if (code == 810)
					addReference(ctx, vm, args);
				else if (code == 811)
					pushArgument(vm, args);
				else if (code == 812)
					applyFormula(vm, args);
				else if (code == 813) //DISPIMG
					setDispImage(ctx, vm, args);
				break;
			}
			default: {
				// Codes from 1000 upward give a tens group of 100 or more, which no case lists, so
				// they arrive here.
				if (code >= 1000) {
					FunctionEvaluator calc;
					if ((calc = vm.formulaSink) == null) {
						calc = new FunctionEvaluator(vm);
						vm.formulaSink = calc;
					}
					calc.evaluate(code, args);
				}
			}
		}
	}

	/**
	 * Returns null for a null or empty list, so the macro receives no argument array. Otherwise it
	 * returns one CellData per token, in the same order. The kind of each entry is marked with
	 * setIndex: 3 for a cell reference, 6 for an array, and the codes from fillValue and
	 * fillSimpleArgument for the other kinds.
	 */
	private static app.macro.support.CellData[] convertArguments(StringEncoder ctx, Document2 doc, final ArrayList args) {
		if (args == null)
			return null;
		int n = args.size();
		if (n == 0)
			return null;

		// The current sheet's name fills in any reference that carries an empty sheet name.
		final SheetModel2 sheet = ctx.getSheet(doc);
		final String sheetName = sheet.getSheetName();

		final app.macro.support.CellData[] result = new app.macro.support.CellData[n];
		for (int i = 0; i < n; i++) {
			app.macro.support.CellData arg = new app.macro.support.CellData();
			FormulaToken token = (FormulaToken) args.get(i);
			final short typeCode = token.getTypeCode();
			switch (typeCode) {
				case 3:
				case 4:
				case 17:
				case 18: {
					// Reference tokens are resolved against the sheet and then copied field by
					// field into a fresh CellRange, so the macro does not share the parsed range
					// object.
					final CellRange range = CellReferenceParser.cloneWithContext(token, sheet);
					final CellRange addr = new CellRange();
					addr.startColumn = range.startColumn;
					addr.startColumnAbsolute = range.startColumnAbsolute;
					addr.startRow = range.startRow;
					addr.startRowAbsolute = range.startRowAbsolute;
					addr.endColumn = range.endColumn;
					addr.endColumnAbsolute = range.endColumnAbsolute;
					addr.endRow = range.endRow;
					addr.endRowAbsolute = range.endRowAbsolute;
					addr.sheetName = range.sheetName;
					addr.lastSheet = range.lastSheet;
					// Directory and file name are joined into one path. invokeSheetFunction splits
					// such a path again at its last separator.
					addr.filePath = range.directory + range.fileName;
					if ("".equals(addr.sheetName) == true)
						addr.sheetName = sheetName;

					arg.setIndex(3);
					arg.setRangeAddress(addr);
					break;
				}
				case 16: {
					ArrayToken crt = (ArrayToken) token;
					int rows = crt.rows;
					// The column count is masked to its low 16 bits, so it is read as an unsigned
					// 16-bit number.
					int cols = crt.cols & 0xFFFF;
					app.macro.support.CellData[][] grid = new app.macro.support.CellData[rows][cols];
					// Besides the full grid, values keeps the raw objects of the first row only,
					// one per column.
					Object[] values = new Object[cols];
					for (int r = 0; r < rows; r++) {
						for (int c = 0; c < cols; c++) {
							app.macro.support.CellData tmp = new app.macro.support.CellData();
							Object value = crt.getCell(r, c);
							fillValue(value, tmp);
							grid[r][c] = tmp;
							if (r == 0)
								values[c] = value;
						}
					}
					arg.setIndex(6);
					arg.setCells(grid);
					arg.setValues(values);
					break;
				}
				default: {
					fillSimpleArgument(token, typeCode, arg);
					break;
				}
			}
			result[i] = arg;
		}
		return result;
	}

	/**
	 * A number whose value survives a cast to long is marked 0, otherwise 1; for example, 3.0 gets
	 * index 0 and 2.5 gets index 1, and both store their value through setScale. Values that are
	 * not a Number, String or Boolean, null included, leave arg untouched.
	 */
	private static void fillValue(final Object value, final app.macro.support.CellData arg) {
		if (value instanceof java.lang.Number) {
			final double number = ((java.lang.Number) value).doubleValue();
			if (number == (long) number)
				arg.setIndex(0);
			else
				arg.setIndex(1);
			arg.setScale(number);
		} else if (value instanceof java.lang.String) {
			arg.setIndex(2);
			arg.setLabel((String) value);
		} else if (value instanceof java.lang.Boolean) {
			arg.setIndex(5);
			arg.setEnabled((Boolean) value);
		}
	}

	/**
	 * Maps scalar tokens onto the same kind codes that fillValue uses: 0 for a whole number, 1 for
	 * a double, 2 for text and 5 for a boolean. Type codes 5 and 6 both become booleans, and only
	 * 6 reads as true. Any other type code leaves arg untouched.
	 */
	private static void fillSimpleArgument(final FormulaToken token, final short typeCode, final app.macro.support.CellData arg) {
		switch (typeCode) {
			case 0: {
				arg.setIndex(0);
				arg.setScale(((NumberToken) token).value);
				break;
			}
			case 1: {
				arg.setIndex(1);
				arg.setScale(((DoubleToken) token).value);
				break;
			}
			case 5:
			case 6: {
				arg.setIndex(5);
				arg.setEnabled(typeCode == 6);
				break;
			}
			case 109: {
				arg.setIndex(2);
				arg.setLabel((String) ((StringToken) token).value);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Calls a user macro function of the sheet's document.
	 */
	public static void invokeSheetFunction(FormulaEvaluator vm, String name, ArrayList args) {
		ActionTarget[] targets;
		boolean match;
		int i;

		// get names of targets
		Document2 doc = vm.getSheet().getBinder();
		// Without action targets the document has no macros to call, so error 11 is pushed before
		// any lookup.
		targets = MacroInvoker.getActionTargets(doc);
		if (targets == null) {
			vm.pushErrorCode((short) 11);
			return;
		}

		// find target having specified name
		match = false;
		// The scan runs from the last target downwards and compares names without regard to case.
		// Only whether a match exists matters, because the macro is then invoked by the name that
		// was passed in.
		i = targets.length - 1;
		while (i >= 0) {
			if (targets[i].getName().equalsIgnoreCase(name)) {
				match = true;
				break;
			}
			i--;
		}
		if (match == false) {
			vm.pushErrorCode((short) 11);
			return;
		}

		// The evaluator's value resolver serves as the StringEncoder that convertArguments uses to
		// find the sheet for the argument conversion.
		app.macro.support.CellData retVal = (app.macro.support.CellData) MacroInvoker.invokeMacro(doc, name,
				convertArguments(vm.valueResolver, doc, args));
		if (retVal == null) {
			vm.pushErrorCode((short) 10);
			return;
		}

		// The returned index follows the kind codes set in convertArguments: 0 and 1 become a
		// number, 2 becomes a string and 5 becomes a boolean. Any index not listed here pushes
		// error 11.
		switch (retVal.getIndex()) {
			case 0:
			case 1: {
				vm.pushNumber(retVal.getScale());
				break;
			}
			case 2: {
				vm.pushString(retVal.getLabel());
				break;
			}
			case 3: {
				final CellRange addr = retVal.getRangeAddress();
				final CellRange range = new CellRange();
				range.startColumn = addr.startColumn;
				range.startColumnAbsolute = addr.startColumnAbsolute;
				range.startRow = addr.startRow;
				range.startRowAbsolute = addr.startRowAbsolute;
				range.endColumn = addr.endColumn;
				range.endColumnAbsolute = addr.endColumnAbsolute;
				range.endRow = addr.endRow;
				range.endRowAbsolute = addr.endRowAbsolute;
				range.sheetName = addr.sheetName;
				range.lastSheet = addr.lastSheet;
				// Splits the returned path at its last separator, so "dir/book.xls" gives the
				// directory "dir/" and the file name "book.xls". A path with no separator leaves
				// both fields unset.
				int index = addr.filePath.lastIndexOf(File.separatorChar);
				if (index != -1) {
					range.directory = addr.filePath.substring(0, index + 1);
					range.fileName = addr.filePath.substring(index + 1);
				}
				vm.pushNumber(0.0);
				break;
			}
			case 4: {
				vm.pushNumber(117.0);
				break;
			}
			case 5: {
				vm.pushBoolean(retVal.isEnabled());
				break;
			}
			default:
				vm.pushErrorCode((short) 11);
				break;
		}
	}

	/**
	 * Pushes the first argument back, unless two arguments were given.
	 */
	private static void pushArgument(FormulaEvaluator vm, ArrayList args) {
		// A call with exactly two arguments is rejected with error 13. Any other count passes its
		// first argument through, and the list must then hold at least one token, since remove(0)
		// on an empty ArrayList throws.
		if (args.size() == 2) {
			vm.pushErrorCode((short) 13);
			return;
		}

		// remove takes the token out of the caller's argument list, so the list is one entry
		// shorter afterwards.
		FormulaToken value = (FormulaToken) args.remove(0);
		vm.pushToken(value);
	}

	/**
	 * Builds a link to the referenced cell range, widened to a merged range
	 * that fully contains it.
	 */
	static void addReference(AppContext2 ctx, FormulaEvaluator vm, ArrayList args) {
		SheetModel2 model = vm.getSheet();
		// While a shape is selected no reference is built, and error 11 is pushed.
		if (model.isShapeSelected() == true) {
			vm.pushErrorCode((short) 11);
			return;
		}

		// get cell reference
		FormulaToken first = (FormulaToken) args.get(0);
		final short typeCode = first.getTypeCode();
		final CellRange range = CellReferenceParser.cloneWithContext(first, model);
		switch (typeCode) {
			case 3:
			case 4:
				break;
			case 17:
			case 18: {
				// External reference types (17 and 18) are looked up by directory plus file name,
				// then by the document's active sheet view, then by sheet name. If any of the
				// three lookups fails, error 13 is pushed.
				Document2 doc = ctx.getBookContext().findDocument(range.directory + range.fileName);
				if (doc == null) {
					vm.pushErrorCode((short) 13);
					return;
				}
				final SpreadsheetView book = doc.getActiveSheet();
				if (book == null) {
					vm.pushErrorCode((short) 13);
					return;
				}
				model = book.getSheetByName(range.sheetName);
				if (model == null) {
					vm.pushErrorCode((short) 13);
					return;
				}
				break;
			}
			default: {
				// Error tokens pass their own code through to the stack; any other token that is
				// not a reference pushes error 7.
				if (app.layout.CellStyleHelper.isErrorType(typeCode) == true)
					vm.pushErrorCode(typeCode);
				else
					vm.pushErrorCode((short) 7);
				return;
			}
		}

		// get first cell info
		int l = range.startColumn;
		int r = range.endColumn;

		int t = range.startRow;
		int b = range.endRow;

		// An end column of -1 marks a single-cell reference, so the end is set to the start cell.
		if (r == -1) {
			r = l;
			b = t;
		}

		Vector dimensions = model.getMergedRanges();
		if (dimensions != null && dimensions.size() > 0) {
			// If the whole reference lies inside a merged range, it takes that range's bounds. For
			// example, the single cell at column 2, row 2 inside a merged range spanning columns 1
			// to 3 and rows 1 to 3 becomes that 3 by 3 block. Later merged ranges are tested
			// against the widened bounds.
			for (int i = 0, dcount = dimensions.size(); i < dcount; i++) {
				CellRange dimension = (CellRange) dimensions.get(i);
				int l1 = dimension.getStartCol();
				int r1 = dimension.getEndCol();
				int t1 = dimension.getStartRow();
				int b1 = dimension.getEndRow();

				if (l >= l1 && l <= r1 && r >= l1 && r <= r1 && t >= t1 && t <= b1 && b >= t1 && b <= b1) {
					l = l1;
					r = r1;
					t = t1;
					b = b1;
				}
			}
		}

		app.props.CellAddress addr = new app.props.CellAddress();
		addr.setSheetIndex(model.getIndex());
		// A reference with no directory takes the document's default name; a reference with a
		// directory takes the directory joined with the file name.
		addr.setSheetName("".equals(range.directory) ? model.getBinder().getDefaultName() : range.directory.concat(range.fileName));
		addr.setStartCol(l);
		addr.setStartRow(t);
		addr.setEndCol(r);
		addr.setEndRow(b);
		app.names.LinkRange link = new app.names.LinkRange(ctx, addr);
		// keep the settings of a link already stored in this cell
		Object obj = vm.getSheet().getObjectAt(vm.getRow(), vm.getColumn());
		if (obj instanceof CellValue && ((CellValue) obj).getPayload() instanceof app.names.LinkRange) {
			copyAttributes((app.names.LinkRange) ((CellValue) obj).getPayload(), link);
		}
		// The link object itself travels inside a StringToken of type 117, not as text.
		vm.pushToken(new StringToken((short) 117, link));
	}

	/**
	 * Calculates statistical values of numbers from specified range collection.
	 * Sum, average, max and min become NaN once an error value is found.
	 *
	 * @param result
	 *            the container for receiving calculated values, the order is
	 *            corresponding to the following sequence of return values:
	 *            average[0], count[1], count_nums[2], max[3], min[4], sum[5]
	 * @param model
	 *            the specified sheet model
	 * @param ranges
	 *            the collection of cell ranges
	 * @param strict
	 *            if true the values are only filled in when more than one
	 *            non-empty cell was found
	 * @return the array container of result
	 */
	public static double[] computeStats(double[] result, SheetModel2 model, CellRange[] ranges, boolean strict) {
		// initialize array values
		result[0] = Double.NaN;
		result[1] = Double.NaN;
		result[2] = Double.NaN;
		result[3] = Double.NaN;
		result[4] = Double.NaN;
		result[5] = Double.NaN;

		// Both early returns, for a sheet with no columns or for null ranges, leave all six
		// results NaN.
		int count = model.getColumnCount();
		if (count < 1 || ranges == null)
			return result;

		int q = model.getRowCount();
		int C = ranges.length;
		long count_cmp = 0;
		long count_nums = 0;
		double sum = 0;
		double max = -Double.MAX_VALUE;
		double min = Double.MAX_VALUE;
		boolean valid = true;
		for (int Q = 0; Q < C; Q++) {
			CellRange range = ranges[Q];

			// filter out range lying outside the used area
			int l0 = range.getStartCol();
			int t0 = range.getStartRow();
			// Ranges that start beyond the used columns or rows are skipped, and their ends are
			// clamped to the column and row counts.
			if (l0 >= count || t0 >= q)
				continue;

			int r0 = range.getEndCol();
			int b0 = range.getEndRow();
			if (r0 > count)
				r0 = count;
			if (b0 > q)
				b0 = q;

			boolean filter_row = false;
			// -2 cannot equal a real start index, so the first cell always reads the hidden flag.
			int lastIndex = -2;
			RangeIterator iter = model.getRangeViewWithFlag(l0, t0, r0, b0, true);
			while (iter.hasNext()) {
				int start = iter.startIndex();
				int end = iter.endIndex();
				// skip hidden rows, checking each row only once
				if (start == lastIndex) {
					if (filter_row)
						continue;
				} else {
					filter_row = model.isRowHidden(start);
					lastIndex = start;
					if (filter_row)
						continue;
				}
				// skip cells already counted in an earlier range
				if (isOverlapped(ranges, Q, start, end) == true)
					continue;

				Object value = ((CellData) iter.next()).getValue();
				if (value instanceof CellValue)
					value = ((CellValue) value).peekContent();
				if (value == null)
					continue;

				// increase result count
				count_cmp++;
				if (value instanceof Number) {
					count_nums++;

					// Once an error has been seen, numbers are still counted but no longer change
					// sum, max or min, which stay NaN.
					if (valid) {
						double qu;
						if (value instanceof Long)
							qu = ((Long) value).longValue();
						else if (value instanceof app.value.LongValue) {
							qu = ((app.value.LongValue) value).longValue();
						} else if (value instanceof Double) {
							qu = ((Double) value).doubleValue();
						} else {
							qu = ((app.value.DecimalValue) value).doubleValue();
						}

						sum += qu;
						if (max < qu)
							max = qu;
						if (min > qu)
							min = qu;
					}
					continue;
				}
				// Only the first error value switches the totals to NaN; later error values change
				// nothing.
				if (value instanceof app.props.ErrorValue && valid) {
					max = min = sum = Double.NaN;
					valid = false;
				}
			}
		}

		// With strict set, a range holding a single non-empty cell returns all NaN. Without
		// strict, the count is always filled in, and when no numbers were found the other five
		// stay NaN. For example, the values 2, 4 and "x" give count 3, count_nums 2, sum 6,
		// average 3, max 4 and min 2.
		if (count_cmp > 1 || strict == false) {
			result[1] = count_cmp;
			if (count_nums == 0)
				return result;

			// An infinite sum leaves sum and average NaN while count_nums, max and min are still
			// set.
			if (Double.isInfinite(sum) == false) {
				result[5] = sum;
				result[0] = sum / count_nums;
			}
			result[2] = count_nums;
			result[3] = max;
			result[4] = min;
		}
		return result;
	}

	/**
	 * Copies eleven stored values of the existing link into the new one, so that rebuilding the
	 * link keeps them. src is only read.
	 */
	static void copyAttributes(app.names.LinkRange src, app.names.LinkRange target) {
		target.setColRepeatTo(src.getColRepeatFrom());
		target.setWithHeader(src.isSuppressed());
		target.setAutoHeight(src.getStartCol());
		target.setCachedWidth(src.getEndRow());
		target.setOutlineLevel(src.getTargetName());
		target.setContext(src.getAttributes());
		target.setWholeRow(src.getSheetIndex());
		target.setTextCells(src.getStartRow());
		target.setCachedHeight(src.getTargetSheet());
		target.setHeightAtScale(src.getHeightAtScale());
		target.setRepeatTo(src.getRepeatFrom());
	}

	/**
	 * Returns true when any range with an index below start contains the given position. Ranges
	 * later in the array are not checked, so a cell is counted once, for the first range that
	 * holds it.
	 */
	private static boolean isOverlapped(CellRange[] ranges, int start, int row, int col) {
		for (int i = start - 1; i >= 0; i--) {
			if (ranges[i].contains(row, col) == true)
				return true;
		}
		return false;
	}

	/**
	 * Reduces a cell value to its plain content: a CellValue gives its payload, and a TextRun
	 * payload becomes its trimmed text. Anything else is returned as is.
	 */
	public static Object unwrapValue(Object value) {
		if (value instanceof CellValue) {
			value = ((CellValue) value).getPayload();
		}
		if (value instanceof TextRun) {
			value = SheetUtils.getTrimmedText((TextRun) value);
		}
		return value;
	}

	public static Object evaluateOperation(final SpreadsheetView book, AppContext2 ctx, Object[] values, final int mode) {
		Object result = null;

		final int argc = values.length;
		byte[][] args = new byte[argc][];

		Document2 doc = ctx.getBookContext().getActiveDocument();
		FormulaEvaluator vm = app.layout.CalcFactory.createEvaluator(book, ctx);
		FunctionEvaluator2 aggregator = vm.sheetContext;
		StatsCalculator calc = vm.getOpCache();

		for (int i = 0; i < argc; i++) {
			// Each value is encoded into a byte form for the active document before any calculator
			// sees it.
			args[i] = CellDrawing.encodeValue(doc, values[i]);
		}

		// Modes 0 and 5 (sum and product) go to the evaluator's sheet-context aggregator, and
		// modes 1 to 4 and 6 to 10 go to the StatsCalculator. A mode outside 0 to 10 returns null.
		switch (mode) {
			case 0:
				result = aggregator.sumBytes(book, ctx, args);
				break;
			case 1:
				result = calc.countValues(doc, args);
				break;
			case 2:
				result = calc.maxBytes(ctx, args);
				break;
			case 3:
				result = calc.minBytes(ctx, args);
				break;
			case 4:
				result = calc.averageBytes(ctx, args);
				break;
			case 5:
				result = aggregator.productBytes(book, ctx, args);
				break;
			case 6:
				result = calc.medianBytes(ctx, args);
				break;
			case 7:
				result = calc.varianceBytes(ctx, args);
				break;
			case 8:
				result = calc.stdevBytes(ctx, args);
				break;
			case 9:
				result = calc.countNonEmptyBytes(ctx, args);
				break;
			case 10:
				result = calc.sumSquaresBytes(ctx, args);
				break;
		}

		if (result instanceof byte[]) {
			byte[] data = (byte[]) result;
			ByteStream dp = FormulaRefs.getPool(book, ctx);
			// the leading value tells whether a long or a double follows
			int typeofflag = dp.readShort(0, data);
			// A leading short of 0 means that a long follows at offset 2, and 1 means a double
			// follows at offset 2. Any other flag leaves the byte array as the result.
			if (typeofflag == 0) {
				long l = dp.readLong(2, data);
				result = BoxCache.boxLong(l);
			} else if (typeofflag == 1) {
				double d = dp.readDouble(2, data);
				result = BoxCache.boxDouble(d);
			}
		}
		// A double with a whole value becomes a boxed long, e.g. 4.0 becomes 4. NaN and infinities
		// fail the comparison and stay doubles.
		if (result instanceof Double) {
			Double e = (Double) result;
			if (e.longValue() == e.doubleValue()) {
				result = BoxCache.boxLong(e.longValue());
			}
		}
		return result;
	}

	/**
	 * Mode 0 rounds half away from zero, mode 1 rounds away from zero and mode -1 truncates toward
	 * zero. All three work on the magnitude and restore the sign at the end. For example, with
	 * mode 0, -1.25 at one place gives dn -12.5, temp 13.0, then 1.3, and finally -1.3.
	 */
	private static double roundToMode(double number, double places, int mode) {
		if (number == 0.0) {
			return 0.0;
		}

		boolean logic = number > 0;
		double scaled = number;
		// Fractional places are cut toward zero, so 2.7 places acts as 2 and -1.5 places acts as
		// -1. Negative places round to tens, hundreds and so on.
		double poses = (places > 0.0 ? Math.floor(places) : Math.ceil(places));
		int b = 0;
		// split very large exponents so that the power of ten stays finite
		if (poses >= 308.0) {
			poses -= 308;
			scaled *= 1e308;
			b = 1;
		} else if (poses <= -308.0) {
			poses += 308;
			scaled *= 1e-308;
			b = -1;
		}
		// e is the power of ten for the places, e.g. 100 for 2 places, so dn is the number shifted
		// until the rounding digit sits just left of the point.
		double e = Math.pow(10.0, poses);
		double dn = scaled * e;
		// If the shifted value overflows, the number is returned unrounded.
		if (Double.isInfinite(dn)) {
			return number;
		}
		// When the shift underflows to zero, modes 0 and -1 give 0. Mode 1 gives one unit at the
		// requested place, or an infinity of the number's sign when e itself is zero.
		if (dn == 0.0) {
			if (mode != 1) {
				return 0.0;
			}
			if (e == 0.0) {
				return (logic ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY);
			}
			dn = (logic ? 1 : -1);
		}
		double temp = Math.abs(dn);
		if (mode == 0) {
			temp += 0.5;
		}
		double dp = Math.rint(temp);
		// When subtractSafe reports no difference between temp and its nearest whole number, temp
		// snaps to that whole number before the floor or ceil below.
		if (app.numfmt.DoubleUtil.subtractSafe(temp, dp) == 0) {
			temp = dp;
		}
		switch (mode) {
			case -1:
				temp = Math.floor(temp);
				break;
			case 1:
				temp = Math.ceil(temp);
				break;
			default:
				temp = Math.floor(temp);
				break;
		}
		// Undoes the shift by e, including the extra 1e308 factor applied for very large place
		// counts.
		switch (b) {
			case 0:
				temp /= e;
				break;
			case -1:
				temp *= 1e308 / e;
				break;
			case 1:
				temp *= 1e-308 / e;
				break;
		}
		if (!logic) {
			temp = -temp;
		}
		return temp;
	}

	/**
	 * Rounds away from zero, e.g. 1.21 at one place gives 12.1, ceil 13, then 1.3.
	 */
	public static double roundUp(double number, double places) {
		return roundToMode(number, places, 1);
	}

	public static double round(double number, double places) {
		// treat places that are almost whole as whole
		double pos = Math.rint(places);
		// Places this close to a whole number are treated as that number, e.g. 1.9999999 acts as
		// 2.
		if (Math.abs(pos - places) <= 2.385349949785E-7) {
			places = pos;
		}
		return roundToMode(number, places, 0);
	}

	/**
	 * Rounds toward zero, e.g. -1.29 at one place gives a magnitude of 12.9, floor 12, then -1.2.
	 */
	public static double roundDown(double number, double places) {
		return roundToMode(number, places, -1);
	}

	/**
	 * Evaluates a formula given as text at the current cell, using the cell evaluator's auxiliary
	 * worker, and pushes a copy of its result.
	 */
	private static void applyFormula(FormulaEvaluator vm, ArrayList args) {
		// get argument
		CellEvaluator calc = vm.evalContext;
		FormulaEvaluator inner = calc.getAuxWorker();
		// changed stays true for the whole of an inner evaluation, so a formula reached during
		// that evaluation gets error 7 instead of starting another one.
		if (calc.changed == true) {
			vm.pushErrorCode((short) 7);
			return;
		}
		FormulaToken arg = (FormulaToken) args.get(0);
		String text = vm.valueResolver.stringOf(arg);
		if (text == null) {
			vm.pushErrorCode((short) 7);
			return;
		}

		// parse formula text
		SheetModel2 sheet = vm.getSheet();
		int row = vm.getRow();
		int col = vm.getColumn();
		// The text is parsed relative to the current row and column; text that does not parse
		// pushes error 7.
		SheetStorage content = FormulaUtil.evaluateRange(text, sheet, row, col);
		if (content == null) {
			vm.pushErrorCode((short) 7);
			return;
		}

		CellRange scope = vm.getScope();
		// The parsed content gets size 2 when the evaluator has a scope area and size 0 when it
		// does not.
		final boolean area_flag = (scope != null);
		if (area_flag == true)
			content.setSize(2);
		else
			content.setSize(0);

		// set CellEvaluator#changed as true while evaluating
		calc.changed = true;
		inner.evaluateCellInArea(sheet, row, col, null, content, scope, false);
		calc.changed = false;

		// push a copy of the result token into the stack
		vm.pushToken((FormulaToken) inner.getResult().clone());
		// The result is cloned before reset because the inner worker is reused and reset clears
		// its state.
		inner.reset();
	}

	/**
	 * Binds a picture to a key for the DISPIMG formula: it registers or looks up the picture, fits
	 * the cell to it unless the cell is merged, places the picture over the target area and pushes
	 * the picture as the result.
	 */
	private static void setDispImage(AppContext2 ctx, FormulaEvaluator vm, ArrayList args) {
		// get arguments
		FormulaToken arg0 = (FormulaToken) args.get(0);
		String key = vm.valueResolver.stringOf(arg0);
		if (key == null) {
			vm.pushErrorCode((short) 7);
			return;
		}

		FormulaToken arg1 = (FormulaToken) args.get(1);
		double dval = vm.valueResolver.toDouble(arg1);
		int row = vm.getRow();
		int col = vm.getColumn();
		SheetView view = (SheetView) ctx.getActiveView();
		SheetStorage elem = vm.getFormula();
		// The second argument must be exactly 0 or 1: NaN pushes error 11, and any other value,
		// such as 2, pushes error 7.
		if (Double.isNaN(dval) == true) {
			vm.pushErrorCode((short) 11);
			return;
		}

		if (dval != 0.0 && dval != 1.0) {
			vm.pushErrorCode((short) 7);
			return;
		}

		// A picture held as the formula element's payload is stored under the key, unless the map
		// already holds that picture under some key.
		PictureObject image = null;
		if (elem != null) {
			Object payload = elem.getPayload();
			if (payload instanceof PictureObject) {
				image = (PictureObject) payload;
			}
		}

		Map map = view.getAttributes();
		if (map != null && image != null && map.containsValue(image) == false) {
			map.put(key, image);
		}

		// The key must then resolve to a picture, or error 7 is pushed. With no attribute map, the
		// method returns without pushing any token.
		if (map != null) {
			image = (PictureObject) map.get(key);
			if (image == null) { // image does not exist
				vm.pushErrorCode((short) 7);
				return;
			}
		} else
			return;

		SheetModel2 sheet = vm.getSheet();
		PictureInserter.resetImageFormat(sheet, row, col, false);

		int imgW = 0;
		int imgH = 0;
		// getSoundIndex and getAnimationIndex override the physical width and height when they are
		// positive.
		if (image.getSoundIndex() > 0) {
			imgW = image.getSoundIndex();
		} else {
			imgW = image.getPhysicalWidth();
		}
		if (image.getAnimationIndex() > 0) {
			imgH = image.getAnimationIndex();
		} else {
			imgH = image.getPhysicalHeight();
		}
		int orgImgW = 0;
		int orgImgH = 0;
		orgImgW = image.getFrameIndex();
		orgImgH = image.getSlideIndex();
		// When getFrameIndex or getSlideIndex is not positive, the size chosen above is used as
		// the original size.
		orgImgW = orgImgW > 0 ? orgImgW : imgW;
		orgImgH = orgImgH > 0 ? orgImgH : imgH;
		int colWidth, rowHeight;
		float cellWidth = 0, cellHeight = 0;

		colWidth = sheet.getColumnWidthAt(col);
		rowHeight = sheet.getRowHeight(row);

		CellRange range = SheetUtil.findMergedRange(sheet, row, col);
		boolean isRowLocked = sheet.isRowAutoFit(row);
		boolean isColLocked = sheet.isColumnAutoFit(col);
		// Only a cell outside any merged range is resized. Unlocked sides grow to fit the image up
		// to MAX_CELL_WIDTH, keeping the aspect ratio to two decimals. With a locked column of width
		// 100 and an image of 200 by 100, the height becomes 50.
		if (range == null) {
			if (!isRowLocked) {
				// A square image with an unlocked column takes the larger of column width and
				// image size, capped at MAX_CELL_WIDTH on both sides. For example, a column of 80
				// and a 50 by 50 image give width 80 and height 50.
				if (orgImgW == orgImgH) {
					if (!isColLocked) {
						if (orgImgW <= colWidth) {
							cellWidth = colWidth;
							cellHeight = orgImgH;
						} else if (orgImgW <= PictureInserter.MAX_CELL_WIDTH) {
							cellWidth = orgImgW;
							cellHeight = orgImgH;
						} else {
							cellWidth = PictureInserter.MAX_CELL_WIDTH;
							cellHeight = PictureInserter.MAX_CELL_WIDTH;
						}
					} else if (colWidth > 0 && colWidth <= orgImgW) {
						cellWidth = colWidth;
						cellHeight = Math.round(100.0F * cellWidth * orgImgH / orgImgW) / 100.0F;
					} else if (colWidth > orgImgW) {
						cellWidth = colWidth;
						cellHeight = Math.round(100.0F * cellWidth * orgImgH / orgImgW) / 100.0F;
					}
				} else if (orgImgW > orgImgH) {
					if (!isColLocked) {
						if (orgImgW <= colWidth) {
							cellWidth = colWidth;
							cellHeight = orgImgH;
						} else if (orgImgW <= PictureInserter.MAX_CELL_WIDTH) {
							cellWidth = orgImgW;
							cellHeight = orgImgH;
						} else {
							cellWidth = PictureInserter.MAX_CELL_WIDTH;
							cellHeight = Math.round(100.0F * cellWidth * orgImgH / orgImgW) / 100.0F;
						}
					} else if (colWidth > 0 && colWidth <= orgImgW) {
						cellWidth = colWidth;
						cellHeight = Math.round(100.0F * cellWidth * orgImgH / orgImgW) / 100.0F;
					} else if (colWidth > orgImgW) {
						cellWidth = colWidth;
						cellHeight = Math.round(100.0F * cellWidth * orgImgH / orgImgW) / 100.0F;
					}
				} else {
					if (!isColLocked) {
						if (orgImgW <= colWidth) {
							cellHeight = orgImgH;
							cellWidth = colWidth;
						} else if (orgImgW <= PictureInserter.MAX_CELL_WIDTH) {
							cellHeight = orgImgH;
							cellWidth = orgImgW;
						} else {
							cellHeight = PictureInserter.MAX_CELL_WIDTH;
							cellWidth = Math.round(100.0F * cellHeight * orgImgW / orgImgH) / 100.0F;
						}
					} else if (colWidth > 0 && colWidth <= orgImgW) {
						cellWidth = colWidth;
						cellHeight = Math.round(100.0F * cellWidth * orgImgH / orgImgW) / 100.0F;
					} else if (colWidth > orgImgW) {
						cellWidth = colWidth;
						cellHeight = Math.round(100.0F * cellWidth * orgImgH / orgImgW) / 100.0F;
					}
				}
			} else {
				if (!isColLocked) {
					cellHeight = rowHeight;
					if (orgImgW <= colWidth) {
						cellWidth = colWidth;
					} else {
						cellWidth = Math.round(100.0F * cellHeight * orgImgW / orgImgH) / 100.0F;
					}
				} else {
					cellHeight = rowHeight;
					cellWidth = colWidth;
				}
			}
			// Unlocked sides are never made smaller than the current column width or row height.
			if (!isColLocked && cellWidth <= colWidth) {
				cellWidth = colWidth;
			}
			if (!isRowLocked && cellHeight <= rowHeight) {
				cellHeight = rowHeight;
			}
			// While the view is tracking, the cell keeps its current size whatever was computed.
			if (view.isTracking()) {
				cellHeight = rowHeight;
				cellWidth = colWidth;
			}
			// Sizes are truncated to int, and each side is written back with its own auto-fit
			// flag.
			sheet.setColumnWidth(col, (int) cellWidth, isColLocked, null);
			sheet.setRowHeight(row, (int) cellHeight, isRowLocked, null);
		}

		// 目标单元格宽高
		int dstWidth = 0;
		int dstHeight = 0;
		// The target area is the merged range's span, with hidden entries counting zero; for an
		// unmerged cell it is the cell's size after the resizing above.
		if (range != null) {// 如果单元格有合并的情况
			int l = range.getStartCol();
			int r = range.getEndCol();
			int t = range.getStartRow();
			int b = range.getEndRow();

			for (int i = t; i <= b; i++) {
				boolean hidden = sheet.isColumnHidden(i);
				dstWidth += hidden ? 0 : sheet.getColumnWidthAt(i);
			}
			for (int i = l; i <= r; i++) {
				boolean hidden = sheet.isRowHidden(i);
				dstHeight += hidden ? 0 : sheet.getRowHeight(i);
			}
		} else {
			dstWidth = sheet.getColumnWidthAt(col);
			dstHeight = sheet.getRowHeight(row);
		}

		// The picture is reset to unscaled and drawn from the target's origin over its full width
		// and height.
		image.setScale(1.0, 1.0);
		image.setDrawRect(0f, 0f, dstWidth, dstHeight);
		image.setLinkTarget(sheet.getDoorData(), key);
		image.setHoverIndex((int) dval);

		// Rewrites the cell's formula text in a fixed form; the key "a" with mode 1 gives
		// =DISPIMG("a",1).
		String dispimg = "=DISPIMG(\"" + key + "\"," + (int) dval + ")";
		if (elem != null) {
			((CellValue) elem).text = dispimg;
		}

		vm.pushToken(new StringToken((short) 117, image));
	}


	/**
	 * Summarizes the values of all range references into text.
	 *
	 * @param model
	 *            the model reference
	 * @param refs
	 *            the range references collection
	 * @param mode
	 *            1 for the formatted middle of the largest and smallest
	 *            number, 2 for two rounded points between them, 3 for the
	 *            first text or boolean value
	 * @return the summary texts
	 */
	public static String[] summarizeRange(SheetModel2 model, final Vector refs, final int mode) {
		// Both result strings start empty, and they are returned unchanged for a sheet with no
		// columns or for null refs.
		double[] values = new double[2];
		String[] ret = new String[]{"", ""};
		values[0] = Double.NaN;
		values[1] = Double.NaN;

		int count = model.getColumnCount();
		if (count < 1 || refs == null)
			return ret;

		int q = model.getRowCount();
		int ref_count = refs.size();
		double max = -Double.MAX_VALUE;
		double min = Double.MAX_VALUE;
		boolean mixed_styles = false;
		boolean no_numbers = true;
		int style_index = 0;
		String style_name = null;
		String text_contents = null;
		String text_bools = null;

		for (int U = 0; U < ref_count; U++) {
			CellRange range = (CellRange) refs.get(U);

			// filter out range lying outside the used area
			int l0 = range.getStartCol();
			int t0 = range.getStartRow();
			if (l0 >= count || t0 >= q)
				continue;

			int r0 = range.getEndCol();
			int b0 = range.getEndRow();
			if (r0 > count)
				r0 = count;
			if (b0 > q)
				b0 = q;

			RangeIterator iter = model.getRangeViewWithFlag(l0, t0, r0, b0, true);
			while (iter.hasNext()) {
				CellData elem = (CellData) iter.next();
				int start = iter.startIndex();
				int end = iter.endIndex();
				Object value = elem.getValue();
				if (elem == null || value == null)
					continue;

				// The value's type is read before unwrapping. Type 1 is handled as a number, 2 as
				// text and 3 as a possible boolean.
				int vt = CompareContext.typeOf(value, model.getSheet(), model, start, end);
				if (value instanceof CellValue)
					value = ((CellValue) value).peekContent();
				// In mode 3 each RowSpanElement overwrites the text found so far, so the last one
				// seen wins. In the other modes these values are skipped.
				if (value instanceof RowSpanElement) {
					if (mode == 3) {
						text_contents = ((RowSpanElement) value).getText();
					}
					continue;
				}
				if (vt == 1) {
					double qu;
					if (value instanceof Long)
						qu = ((Long) value).longValue();
					else if (value instanceof app.value.LongValue) {
						qu = ((app.value.LongValue) value).longValue();
					} else if (value instanceof Double) {
						qu = ((Double) value).doubleValue();
					} else {
						qu = ((app.value.DecimalValue) value).doubleValue();
					}
					if (max < qu)
						max = qu;
					if (min > qu)
						min = qu;
					// remember the style of the first number
					if (no_numbers) {
						int styleIndex = model.resolveIndex(iter.startIndex(), iter.endIndex());
						CellStyle2 style = model.getBinder().getContent().getSheetFlags().getCellStyle(styleIndex);
						if (style != null) {
							style_index = style.styleIndex;
							style_name = style.styleName;
						}
					}
					// compare the style of later numbers with the first one
					if (!no_numbers && !mixed_styles) {
						int styleIndex = model.resolveIndex(iter.startIndex(), iter.endIndex());
						CellStyle2 style = model.getBinder().getContent().getSheetFlags().getCellStyle(styleIndex);
						if (style != null) {
							if (style_index != style.styleIndex || style_name != style.styleName) {
								mixed_styles = true;
							}
						} else if (style_index != 0 || style_name != null) {
							mixed_styles = true;
						}
					}
					no_numbers = false;
					continue;
				}
				// Only the first text value is kept.
				if (vt == 2) {
					if (text_contents == null) {
						text_contents = value.toString();
					}
					continue;
				}
				if (vt == 3 && text_bools == null && value instanceof Boolean) {
					text_bools = ((Boolean) value).booleanValue() ? "TRUE" : "FALSE";
				}
			}
		}

		// For example, numbers ranging from 2 to 10 give 6 in mode 1. Mode 1 uses the shared
		// number style when every number has the same style, and the default format when the
		// styles differ. With no numbers, mode 1 falls back to text, then to a boolean, then to an
		// empty string.
		switch (mode) {
			case 1: {
				values[0] = (max + min) / 2.0;
				Double value = values[0];
				SpreadsheetView book = model.getSheet();
				if (!no_numbers && !mixed_styles) {
					// all numbers share one style: format with it
					CellStyle2 style_ = new CellStyle2(model);
					style_.overridden = true;
					style_.styleIndex = style_index;
					style_.styleName = style_name;
					ret[0] = SheetUtils.toDisplayString(book, value, style_);
					break;
				}
				if (no_numbers) {
					if (text_contents != null) {
						ret[0] = text_contents;
						break;
					}
					if (text_bools != null) {
						ret[0] = text_bools;
						break;
					}
					ret[0] = "";
					break;
				}
				ret[0] = SheetUtils.toDisplayString(book, value, null);
				break;
			}
			case 2: {
				// Both bounds still at their start values means no number was seen.
				if (max == -Double.MAX_VALUE && min == Double.MAX_VALUE) {
					ret[0] = "";
					ret[1] = "";
					break;
				}
				// For a range from 2 to 10, this gives round(2.5 + 1.5) = 4 and round(7.5 + 0.5) =
				// 8, which are shown as "4" and "8".
				values[0] = Math.round(max * 0.25 + min * 0.75);
				values[1] = Math.round(max * 0.75 + min * 0.25);
				ret[0] = String.valueOf(values[0] - (int) values[0] == 0.0
						? (Object) Integer.toString((int) values[0]) : (Object) Double.valueOf(values[0]));
				ret[1] = String.valueOf(values[1] - (int) values[1] == 0.0
						? (Object) Integer.toString((int) values[1]) : (Object) Double.valueOf(values[1]));
				break;
			}
			case 3: {
				if (text_contents != null) {
					ret[0] = text_contents;
				} else if (text_bools != null) {
					ret[0] = text_bools;
				} else {
					ret[0] = "";
				}
				break;
			}
			default:
				break;
		}
		return ret;
	}


	/**
	 * Calls a user function through the VBA project of the document or of an
	 * open add-in.
	 */
	public static void invokeFunction(FormulaEvaluator vm, String name, ArrayList args, Document2 doc) {
		// Outside debug mode the call goes to invokeSheetFunction. In debug mode the function is
		// looked up and run through the frame's VBA manager, and its result is pushed in a form
		// that depends on its Java type.
		Object result;
		VbaProjectManager vba;
		Vector docs;
		Document2 doc2;
		Document2 owner;
		boolean match;
		app.macro.support.CellData[] cells;
		CellEvaluator calc;
		int rows;
		int cols;
		ArrayToken array;
		app.props.ErrorValue errorValue;
		Object[] source;
		Object[][] array2;
		AppFrame frame = doc.getEnvironment().getFrame();

		frame.log("FunctionCalculator::function()::Thread_getId()=" + Thread.currentThread().getId(), 2);
		if (doc != null) {
			SpreadsheetView book = doc.getActiveSheet();
			if (book != null) {
				frame.log("FunctionCalculator::function()::book_isOpening=" + book.isOpening(), 2);
			}
		}

		frame.log("FunctionCalculator::function()::start::name=" + name, 2);

		if (name != null && !"".equals(name) && doc != null) {
			if (frame.isDebugMode() == false) {
				FunctionCalculator.invokeSheetFunction(vm, name, args);
				return;
			}

			// strip a leading '@' and any 'book!' qualifier
			if (name.startsWith("@")) {
				name = name.substring(1);
			}
			// Only the part after the first '!' is kept, so "@Book1!MyFunc" becomes "MyFunc".
			int ux = name.indexOf('!');
			if (ux != -1) {
				name = name.substring(ux + 1);
			}
			vba = frame.getVbaManager();
			vba.bindDocument(doc.getHandle(), doc);

			// first find function name in current document
			// and then find in add-in documents
			docs = doc.getApp().getDocumentManager().getVisibleBinders();
			match = false;
			owner = null;
			// The search runs only when doc is among the visible binders. It tries doc first, then
			// every other visible document whose title ends in ".xla", and owner records where the
			// function was found.
			if (docs.contains(doc) == true) {
				match = vba.isFunctionExist2(doc, null, name);
				if (match == false) {
					for (int i = 0; i < docs.size(); i++) {
						doc2 = (Document2) docs.get(i);
						if (doc2 != null && doc2 != doc && doc2.getTitle().endsWith(".xla")) {
							match = vba.isFunctionExist2(doc2, null, name);
							if (match == true) {
								owner = doc2;
								break;
							}
						}
					}
				} else {
					owner = doc;
				}
			}

			frame.log("FunctionCalculator::function()::isFunctionExist=" + match, 2);

			if (match == true && owner != null) {
				cells = convertArguments(vm.valueResolver, doc, args);
				calc = app.layout.CalcFactory.getEvaluator(doc.getActiveSheet(), null);
				// The sheet's evaluator is disabled while the function runs and enabled again
				// afterwards.
				calc.setEnabled(false);
				result = vba.runFunction2(doc, null, name, cells, owner);
				calc.setEnabled(true);

				frame.log("FunctionCalculator::function()::result=" + result, 2);
				if (result != null) {
					frame.log("FunctionCalculator::function()::result.class=" + result.getClass(), 2);
				}
				// A null or Integer result pushes error 10. Long and Double results both become
				// numbers, and unsupported types push error 11.
				if (result == null || (result instanceof Integer)) {
					vm.pushErrorCode((short) 10);
					return;
				} else if (result instanceof String) {
					vm.pushString((String) result);
				} else if (result instanceof Boolean) {
					vm.pushBoolean(((Boolean) result).booleanValue());
				} else if (result instanceof Long) {
					vm.pushNumber(((Long) result).doubleValue());
				} else if (result instanceof Double) {
					vm.pushNumber(((Double) result).doubleValue());
				} else if (result instanceof Object[]) {
					// An array result fills an array token sized to the evaluator's scope, and
					// cells the result does not cover get error value 9. A one-dimensional result
					// fills every row the same way, so a 2 by 3 scope with {1, 2} gives 1, 2 and
					// the error value in each row.
					final CellRange scope = vm.getScope();
					rows = scope.getRowCount();
					cols = scope.getColumnCount();
					array = vm.nextArrayValToken(rows, cols);

					errorValue = app.props.ErrorValue.fromCode(9);
					if (result instanceof Object[][]) {
						array2 = (Object[][]) result;
						for (int r = 0; r < rows; r++) {
							if (r >= array2.length) {
								for (int c = 0; c < cols; c++) {
									array.setCell(r, c, errorValue);
								}
								continue;
							}
							for (int c = 0; c < cols; c++) {
								if (c >= array2[r].length) {
									array.setCell(r, c, errorValue);
									continue;
								}
								array.setCell(r, c, array2[r][c]);
							}
						}
						vm.pushToken(array);
					} else {
						source = (Object[]) result;

						for (int r = 0; r < rows; r++) {
							for (int c = 0; c < cols; c++) {
								if (c >= source.length) {
									array.setCell(r, c, errorValue);
									continue;
								}
								array.setCell(r, c, source[c]);
							}
						}
						vm.pushToken(array);
					}
				} else {
					vm.pushErrorCode((short) 11);
				}
				frame.log("FunctionCalculator::function()::end::name=" + name, 2);
				return;
			}
			// A function found in no searched document pushes error 11.
			vm.pushErrorCode((short) 11);
			return;
		}
		// A null or empty name, or a null document, also pushes error 11.
		vm.pushErrorCode((short) 11);
		return;
	}

}
