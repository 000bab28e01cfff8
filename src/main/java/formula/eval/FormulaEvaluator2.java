/*
 * Evaluates a group of spreadsheet lookup, reference, array-shaping and sorting functions for a
 * FormulaEvaluator. dispatch picks a private handler from the function code. Each handler reads
 * its argument tokens from the list, checks their token types and any error they carry, and
 * resolves values through the evaluator's StringEncoder and its shared CellRangeIterator. It then
 * leaves its result on the evaluator's stack through the push helpers at the end of the class.
 * Several searches store per-range snapshots in the evaluator's formulaCache, keyed by the range's
 * hash code, and the RTD handler keeps parallel lists on this instance across calls.
 */
package formula.eval;

import com.rtd.RTDUpdateEventImpl;
import com.rtd.Tools;

import emo.doors.CellRange;
import app.layout.CalcFactory;
import app.layout.CellStyleHelper;
import app.names.DefinedName;
import app.numfmt.ArgSeparator;
import app.props.ErrorValue;
import app.search.CellMatcher;
import app.sheet.fill.PrintNames;
import app.value.CellValue;
import game.commonkit.CellReferenceParser;
import game.commonkit.CompareContext;
import game.commonkit.SheetUtils;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.spreadsheet.CellEditor2;
import emo.system.AppContext2;
import sheet.formula.text.token.ArcObject;
import sheet.formula.text.token.Area3DToken;
import sheet.formula.text.token.AreaToken;
import sheet.formula.text.token.DoubleToken;
import sheet.formula.text.token.FormulaToken;
import sheet.formula.text.token.LongToken;
import sheet.formula.text.token.MatrixToken;
import sheet.formula.text.token.RectObject;
import sheet.formula.text.token.StringToken;
import sheet.formula.text.ValueGrid;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Built only around a FormulaEvaluator and never replaced, so the RTD bookkeeping fields below
 * persist across every call routed through this instance; a later rtdConnect call with an argument
 * list already seen gets the stored result instead of a new connection.
 */
public class FormulaEvaluator2 {

	// compares sort keys
	CompareContext comparer = new CompareContext();

	/**
	 * Owner whose stack, current row and column, sheet, array scope and formulaCache every handler
	 * reads or writes; all push helpers forward to it.
	 */
	private FormulaEvaluator context;

	/**
	 * Copied from context.valueResolver once in the constructor; supplies number, text, value and
	 * matrix conversion for arguments, area counting, sheet lookups and the single rangeIterator
	 * that several handlers re-initialise with init2 before each use.
	 */
	private StringEncoder refResolver;

	private static final double TOLERANCE = 1.0E-7;

	/**
	 * Next topic id handed out by rtdConnect, starting at zero and incremented once for each new
	 * argument list, so topic id i always belongs to entry i of argLists and results.
	 */
	private long refIdCounter;

	/**
	 * RTD bookkeeping that grows together: argLists[i] is an argument list and results[i] its
	 * first value, while keyLists holds the first two arguments of each list and comObjects the
	 * server object started for them, added in the same call so both are found by the same index.
	 */
	private ArrayList argLists = new ArrayList();
	private ArrayList keyLists = new ArrayList();
	private ArrayList results = new ArrayList();
	private ArrayList comObjects = new ArrayList();

	/**
	 * Takes the resolver reference once; if the context later assigns a different valueResolver,
	 * this instance keeps using the one captured here.
	 */
	FormulaEvaluator2(FormulaEvaluator context) {
		this.context = context;
		this.refResolver = context.valueResolver;
	}

	/**
	 * Pushes the transpose of one area or array. An error-typed argument is pushed as its own
	 * error, several areas give error 13, and outside an array scope the argument token itself is
	 * pushed unchanged. A source taller than 1048575 rows gives error 12 before anything is read.
	 * Otherwise the argument is materialised with evalMatrix and cell (r, c) is copied to (c, r)
	 * of a new matrix, so a 2x3 source becomes 3x2.
	 */
	private void transpose(ArrayList args) {
		FormulaToken argToken = (FormulaToken) args.get(0);
		short argType = argToken.type();

		if (CellStyleHelper.isErrorType(argType)) {
			pushError(argType);
		} else if (refResolver.countAreas(argToken) > 1) {
			pushError((short) 13);
		} else if (context.getScope() == null) {
			pushRef(argToken);
		} else if (CellStyleHelper.rowCount(argToken) > 1048575) {
			pushError((short) 12);
		} else {
			MatrixToken matrix = evalMatrix(argToken);
			// evalMatrix may give null; this path returns without pushing anything.
			if (matrix == null) {
				return;
			}

			int sourceRows = matrix.rows;
			// Only the low 16 bits of cols are used as the column count, giving a value from 0 to
			// 65535 regardless of what the upper bits hold.
			int sourceCols = matrix.cols & 0xFFFF;
			// newMatrix takes rows first, so passing sourceCols first produces the swapped shape
			// the copy loop below fills.
			MatrixToken result = newMatrix(sourceCols, sourceRows);

			for (int row = 0; row < sourceRows; ++row) {
				for (int col = 0; col < sourceCols; ++col) {
					Object value = matrix.getCell(row, col);

					if (CellStyleHelper.isUnsupported(value)) {
						pushError((short) 14);
						// Stops at the first unsupported cell after pushing error 14; the partly
						// filled result is dropped and never pushed.
						return;
					}
					result.setCell(col, row, value);
				}
			}
			pushMatrix(result);
		}
	}

	/**
	 * Only the first argument is read; any further arguments are ignored.
	 */
	private void dereferenceFirst(ArrayList args) {
		FormulaToken argToken = (FormulaToken) args.get(0);
		readValue(argToken);
	}

	/**
	 * Resolves a reference token to the displayed text of its cell via CellTextHelper.cellText and
	 * pushes that string. Single-cell tokens (types 3 and 17) and rectangles (types 4 and 18) are
	 * handled, a type 121 token recurses on its first element, and any other type, or a target
	 * that is not a CellValue, gives error 9. Inside an array scope a rectangle yields a matrix of
	 * texts instead of one string.
	 */
	private void readValue(FormulaToken argToken) {
		// Read once so the rectangle branch can choose between building a whole matrix and
		// resolving a single value.
		boolean hasScope = context.getScope() != null;

		short argType = argToken.type();
		switch (argType) {
		case 3: {
			AreaToken areaToken = (AreaToken) argToken;
			int rowIndex = areaToken.row;
			short colIndex = areaToken.col;

			// Type 3 tokens are read straight from the current sheet, without going through
			// resolveCell or any sheet index.
			Object cellValue = context.getSheet().getCellObject(rowIndex, colIndex);
			if (cellValue instanceof CellValue) {
				String result = CellTextHelper.cellText((SheetStorage) cellValue, context.getSheet(), rowIndex,
						colIndex);
				pushText(result);
			} else
				pushError((short) 9);
			break;
		}
		case 4:
		case 18: {
			RectObject rect = (RectObject) argToken;
			int firstRow = rect.firstRow;
			short firstCol = rect.firstCol;
			int lastRow = rect.lastRow;
			short lastCol = rect.lastCol;

			int sheetIndex;
			boolean sheetFlag;
			// Only type 18 carries a sheet index and dynamic flag; plain rectangles pass -1 and
			// false to resolveCell.
			if (argType == 18) {
				Area3DToken area3D = (Area3DToken) argToken;
				sheetIndex = area3D.sheetIndex;
				sheetFlag = area3D.dynamic;
			} else {
				sheetIndex = -1;
				sheetFlag = false;
			}
			if (hasScope) {
				// Size follows the inclusive bounds, e.g. rows 1 to 3 and columns 1 to 2 give a
				// 3x2 matrix, filled by resolving one cell at a time.
				int rows = lastRow - firstRow + 1;
				int cols = lastCol - firstCol + 1;

				MatrixToken matrix = newMatrix(rows, cols);

				for (int row = 0; row < rows; ++row) {
					for (int col = 0; col < cols; ++col) {
						Object value = context.resolveCell(sheetIndex, firstRow + row, firstCol + col,
								firstRow + row, firstCol + col, sheetFlag);

						// A cell that does not resolve to a CellValue becomes
						// FormulaToken.ERROR_VALUES[2] in that position instead of aborting the
						// whole matrix.
						matrix.setCell(row, col, value instanceof CellValue
								? CellTextHelper.cellText((SheetStorage) value, context.getSheet(), firstRow, firstCol)
								: FormulaToken.ERROR_VALUES[2]);
					}
				}
				// Pushed and returned directly, so the single-value code after this block only
				// runs outside an array scope.
				context.pushToken(matrix);
				return;
			}
			// Outside an array scope the whole rectangle is handed to resolveCell, which returns a
			// single object for it; its text is formatted at the rectangle's first row and column.
			Object cellValue = context.resolveCell(sheetIndex, firstRow, firstCol, lastRow, lastCol, sheetFlag);

			if (cellValue instanceof CellValue) {
				String result = CellTextHelper.cellText((SheetStorage) cellValue, context.getSheet(), firstRow,
						firstCol);
				pushText(result);
			} else
				pushError((short) 9);
			break;
		}
		case 17: {
			ArcObject arc = (ArcObject) argToken;
			int rowIndex = arc.row;
			short colIndex = arc.col;
			int sheetIndex = arc.sheetIndex;
			boolean flag = arc.dynamic;
			Object cellValue = context.resolveCell(sheetIndex, rowIndex, colIndex, rowIndex, colIndex, flag);

			if (cellValue instanceof CellValue) {
				String result = CellTextHelper.cellText((SheetStorage) cellValue, context.getSheet(), rowIndex,
						colIndex);
				pushText(result);
			} else
				pushError((short) 9);
			break;
		}
		case 121:
			// Only element (0, 0) of the area list is used; the element is cast to FormulaToken
			// and read recursively.
			FormulaToken innerToken = (FormulaToken) ((MatrixToken) argToken).getCell(0, 0);
			readValue(innerToken);
			break;
		default:
			pushError((short) 9);
		}
	}

	/**
	 * With one argument pushes the text of that argument from textFrom; with two, the first is
	 * only validated and the value of the second is pushed. Checks run in a fixed order: a
	 * multi-selection sheet gives error 11, types 121 or 122 in either argument give error 7, an
	 * error-typed argument is pushed as its own error, and a multi-area argument gives error 13.
	 */
	private void evaluateSimple(ArrayList args) {
		if (context.getSheet().isMultiSelection()) {
			pushError((short) 11);
			return;
		}
		FormulaToken arg2 = null;
		short type2 = -1;

		FormulaToken argToken = (FormulaToken) args.get(0);
		short argType = argToken.type();

		boolean hasSecond = args.size() == 2;
		if (hasSecond) {
			arg2 = (FormulaToken) args.get(1);
			type2 = arg2.type();
		}
		if ((argType == 121) || (argType == 122)) {
			pushError((short) 7);
		} else if (hasSecond && ((type2 == 121) || (type2 == 122))) {
			pushError((short) 7);
		} else if (CellStyleHelper.isErrorType(argType))
			pushError(argType);
		else if (hasSecond && CellStyleHelper.isErrorType(type2))
			pushError(type2);
		else if (refResolver.countAreas(argToken) > 1)
			pushError((short) 13);
		else if ((hasSecond) && (refResolver.countAreas(arg2) > 1))
			pushError((short) 13);
		else if (hasSecond) {
			Object value = valueFrom(arg2);
			if ((value instanceof Number)) {
				double tmp = ((Number) value).doubleValue();

				pushNumber(tmp);
			} else {
				pushValue(value);
			}
		} else {
			String result = textFrom(argToken);
			// A null text means textFrom could not produce one; nothing is pushed here.
			if (result == null) {
				return;
			}
			pushText(result);
		}
	}

	/**
	 * Looks up arg1 in the first column of table arg2, or in its first row when opType is 605, and
	 * pushes the cell that the 1-based arg3 selects in the matching row or column. An optional
	 * arg4 equal to 0 switches from the sorted approximate search to an exact search. Error
	 * arguments are pushed in argument order before any table is read. Reference tables are read
	 * through the shared range iterator, except that a 3D table is cut down to its key line and
	 * the answer is read back with resolveRangeValue.
	 */
	private void lookupRange(ArrayList args, short opType) {
		int argCount = args.size();

		FormulaToken arg1 = (FormulaToken) args.get(0);
		short type1 = arg1.type();

		if (CellStyleHelper.isErrorType(type1)) {
			pushError(type1);
			return;
		}
		short lookupType = type1;
		// Only outside an array scope is a type 122 lookup value rejected with error 7 and a
		// multi-area lookup value with error 13; inside a scope both pass on.
		if (context.getScope() == null) {
			if (lookupType == 122) {
				pushError((short) 7);
				return;
			}
			if (refResolver.countAreas(arg1) > 1) {
				pushError((short) 13);
				return;
			}
		}

		FormulaToken arg2 = (FormulaToken) args.get(1);
		short type2 = arg2.type();
		if (CellStyleHelper.isErrorType(type2)) {
			pushError(type2);
			return;
		}
		FormulaToken arg3 = (FormulaToken) args.get(2);
		short type3 = arg3.type();
		if (CellStyleHelper.isErrorType(type3)) {
			pushError(type3);
			return;
		}

		boolean widthValid = false;
		// Reference tables must be a single area (error 7 otherwise), a type 16 table is read
		// directly as a MatrixToken, and every other table type gives error 9.
		switch (type2) {
		case 3:
		case 4:
		case 17:
		case 18:
			if (refResolver.countAreas(arg2) > 1) {
				pushError((short) 7);
				return;
			}
			break;
		case 16:
			widthValid = true;
			break;
		default:
			pushError((short) 9);
			return;
		}

		FormulaToken arg4 = null;
		int unusedIndex = -1;
		if (argCount > 3) {
			arg4 = (FormulaToken) args.get(3);
			short type4 = arg4.type();

			if (CellStyleHelper.isErrorType(type4)) {
				pushError(type4);
				return;
			}
		}

		if (type2 == 118) {
			pushError((short) 9);
			return;
		}

		// Sorted search is the default; only an arg4 converting to exactly 0.0 turns it off, so
		// 0.5 or -1 still search sorted. A NaN arg4 returns without pushing.
		boolean sorted = true;
		if (argCount > 3) {
			double matchMode = evalDouble(arg4);
			if (Double.isNaN(matchMode)) {
				return;
			}
			if (matchMode == 0.0D) {
				sorted = false;
			}
		}

		// Code 605 selects the row-wise variant: the key is searched across the columns of the
		// first row and the index then counts rows.
		boolean transposed = opType == 605;

		boolean viaArea3D = false;
		Area3DToken keyArea = null;

		int rowCount = CellStyleHelper.rowCount(arg2);
		int colCount = CellStyleHelper.colCount(arg2);

		// The search length starts as the full height, or width when transposed, and is tightened
		// below for reference tables.
		int length = transposed ? colCount : rowCount;
		ValueGrid lookupRange;
		if (widthValid) {
			lookupRange = (MatrixToken) arg2;
		} else {
			CellRangeIterator iter = refResolver.rangeIterator;

			if (arg2 instanceof Area3DToken) {
				Area3DToken source = (Area3DToken) arg2;
				int firstRow = source.firstRow;
				int lastRow = source.lastRow;
				short firstCol = (short) source.firstCol;
				short lastCol = (short) source.lastCol;
				Area3DToken area = newArea3DToken();
				area.sheetIndex = source.sheetIndex;
				// only the key row or key column is iterated
				if (transposed) {
					// Example: a 3D table covering rows 0 to 99 and columns 0 to 3, searched
					// column-wise, is iterated over rows 0 to 99 of column 0 only, while keyArea
					// keeps the origin used later to read the answer cell.
					if (lastRow > firstRow) {
						lastRow = firstRow;
					}
				} else if (lastCol > firstCol) {
					lastCol = firstCol;
				}
				area.firstRow = firstRow;
				area.firstCol = firstCol;
				area.lastRow = lastRow;
				area.lastCol = lastCol;
				// A false return from init2 gives error 9 before any search, and a multi-area
				// result of the iterator gives error 13.
				if (!iter.init2(context.getSheet(), area, false, true)) {
					pushError((short) 9);
					return;
				}
				if (iter.isMultiArea()) {
					pushError((short) 13);
					return;
				}
				// For the column-wise search the iterator's count replaces the referenced height
				// as the search length.
				if (!transposed) {
					length = iter.getCount();
				}
				viaArea3D = true;
				keyArea = area;
			} else {
				SheetModel2 sheet = context.getSheet();
				iter.init2(sheet, arg2, false, false);
				if (arg2 instanceof RectObject) {
					RectObject rect = (RectObject) arg2;
					if (transposed) {
						short firstCol = rect.firstCol;
						short lastCol = rect.lastCol;
						// The width is clipped to the sheet's getMaxColumn(); a rectangle starting
						// beyond it gets length 0, so both search paths find nothing and error 9
						// follows.
						int last = Math.min(sheet.getMaxColumn(), lastCol);
						if (firstCol > last) {
							length = 0;
						} else {
							length = last - firstCol + 1;
						}
					} else {
						int firstRow = rect.firstRow;
						int lastRow = rect.lastRow;
						// Clipping keeps whole-column tables from scanning every row: with
						// getMaxRow() returning 40 and a table over rows 0 to 1048575, length
						// becomes 40 - 0 + 1 = 41.
						int last = Math.min(sheet.getMaxRow(), lastRow);
						if (firstRow > last) {
							length = 0;
						} else {
							length = last - firstRow + 1;
						}
					}
				}
			}
			lookupRange = iter;
		}

		if (!isNumericType(type2)) {
			pushError((short) 7);
			return;
		}
		// The index argument is converted before the lookup value is resolved; a NaN index returns
		// without pushing.
		double indexValue = evalNumber(arg3);
		if (Double.isNaN(indexValue)) {
			return;
		}
		// An ErrorValue carried by the lookup value is pushed with its own code instead of
		// searching.
		Object lookupValue = valueFrom(arg1);
		if (lookupValue instanceof ErrorValue) {
			pushError((short) ((ErrorValue) lookupValue).getCode());
			return;
		}

		int matchIndex;
		// Sorted mode uses binarySearchLast, which returns the last position whose same-typed key
		// is not greater than the lookup value; exact mode chooses a cached search by the value's
		// type code.
		if (sorted) {
			matchIndex = binarySearchLast(lookupValue, lookupRange, length, transposed);
		} else {
			// typeCode(..., true) gives 1 for null, so a blank lookup value reaches
			// findNumberIndex as a null Number and is searched as 0.
			switch (typeCode(lookupValue, true)) {
			case 1:
				matchIndex = findNumberIndex((Number) lookupValue, lookupRange, length, transposed);
				break;
			case 2:
				// Text without *, ? or ~ uses the cached sorted-string index; text containing any
				// of them goes to the linear scan that understands those characters.
				if (!((String) lookupValue).contains("*") && !((String) lookupValue).contains("?")
						&& !((String) lookupValue).contains("~")) {
					matchIndex = findStringIndex((String) lookupValue, lookupRange, length, transposed);
					break;
				}
				matchIndex = findFirstMatch(lookupValue, lookupRange, length, transposed);
				break;
			case 3:
			// Codes 3 and 4 are FALSE and TRUE; both use the cached first-position map for
			// booleans.
			case 4:
				matchIndex = findBooleanIndex((Boolean) lookupValue, lookupRange, length, transposed);
				break;
			// Any object with type code 0 cannot be matched, giving -1 and then error 9.
			default:
				matchIndex = -1;
				break;
			}
		}
		if (matchIndex < 0) {
			pushError((short) 9);
			return;
		}

		// The index is floored only after the search, so 2.9 selects the second row or column, and
		// an index below 1 gives error 7 even when a match was found.
		double index = Math.floor(indexValue);
		if (index < 1.0) {
			pushError((short) 7);
			return;
		}
		// An index above 2147483646 pushes 0 instead of an error, and this is decided before the
		// size checks below.
		if (index > 2.147483646E9) {
			pushNumber(0.0);
			return;
		}
		Object result;
		if (opType == 605) {
			// In the row-wise variant the index counts rows of the table, so index 3 on a 2-row
			// table gives error 13.
			if (index > rowCount) {
				pushError((short) 13);
				return;
			}
			int offset = (int) index - 1;
			// For a 3D table the iterator only covered the key line, so the answer is read
			// directly: with keyArea starting at row 1, column 1, offset 2 and matchIndex 4, the
			// cell at row 3, column 5 is resolved.
			if (viaArea3D) {
				int row = keyArea.firstRow + offset;
				int col = keyArea.firstCol + matchIndex;
				result = context.resolveRangeValue(keyArea.sheetIndex, row, col, row, col, false);
			} else {
				// valueAt takes (row, column); in the row-wise variant the match position is a
				// column and the offset a row.
				result = lookupRange.valueAt(offset, matchIndex);
			}
		} else {
			if (index > colCount) {
				pushError((short) 13);
				return;
			}
			int offset = (int) index - 1;
			if (viaArea3D) {
				int row = keyArea.firstRow + matchIndex;
				int col = keyArea.firstCol + offset;
				result = context.resolveRangeValue(keyArea.sheetIndex, row, col, row, col, false);
			} else {
				result = lookupRange.valueAt(matchIndex, offset);
			}
		}
		pushValue(result);
	}

	/**
	 * Searches arg1 in a one-row or one-column range arg2 and pushes the element at the same
	 * position of the optional return range arg3, with an optional not-found value (arg4), match
	 * mode (arg5, -1 to 2) and search mode (arg6, -2 to 2 but not 0). Search modes 2 and -2 use
	 * binarySearchDirectional; 1 and -1 use findBestMatch scanning from the first or the last
	 * element. Validation records at most one lookup-range error and one return-shape error,
	 * reporting the lookup-range error first.
	 */
	private void lookupMatch(Document2 document2, ArrayList args) {
		int argCount = args.size();

		FormulaToken arg1 = (FormulaToken) args.get(0);
		short type1 = arg1.type();
		if (CellStyleHelper.isErrorType(type1)) {
			pushError(type1);
			return;
		}
		if (context.getScope() == null) {
			if (type1 == 122) {
				pushError((short) 7);
				return;
			}
			if (refResolver.countAreas(arg1) > 1) {
				pushError((short) 13);
				return;
			}
		}

		short argError = -1;
		short resultError = -1;

		FormulaToken token2 = (FormulaToken) args.get(1);
		short type2 = token2.type();
		if (CellStyleHelper.isErrorType(type2)) {
			argError = type2;
		}
		switch (type2) {
		case 3:
		case 4:
		case 16:
		case 17:
		case 18: {
			int rows = CellStyleHelper.rowCount(token2);
			int cols = CellStyleHelper.colCount(token2);

			// A 3x4 range gives error 7; a 1x5 or 5x1 range is searched along its single line. A
			// 1x1 range counts as a column, because byColumn needs rows < cols.
			if ((rows != 1) && (cols != 1)) {
				pushError((short) 7);
				return;
			}
			boolean byColumn = rows < cols;

			boolean isArray = type2 == 16;
			ValueGrid matchRange;
			if (isArray) {
				matchRange = (MatrixToken) token2;
			} else {
				CellRangeIterator iter = refResolver.rangeIterator;
				iter.init2(context.getSheet(), token2, false, false);
				matchRange = iter;
			}

			FormulaToken argToken3 = null;
			CellRange returnArea = null;
			short type3 = -1;
			if (argCount > 2) {
				argToken3 = (FormulaToken) args.get(2);
				type3 = argToken3.type();

				// An error-typed return argument is remembered only while no lookup-range error is
				// pending, so the lookup-range error takes precedence.
				if (CellStyleHelper.isErrorType(type3)) {
					if (argError == -1)
						resultError = type3;
				} else if (type3 == 3 || type3 == 17 || type3 == 4 || type3 == 18) {
					// Reference return arguments become a CellRange so the answer cell can be
					// computed from its start row and column.
					returnArea = CellRange.fromToken(argToken3, context.getSheet());
				}
			}

			int returnRows = 1;
			int returnCols = 1;
			// Shape rules: when the lookup range is not an array, a return reference with more
			// than one row and more than one column gives error 7, as does a return range whose
			// length along the search line differs, e.g. a 1x5 lookup range needs a return range 5
			// columns wide.
			if (isNumericType(type2)) {
				if (argCount > 2) {
					if (isNumericType(type3)) {
						if (argToken3 != null) {
							returnRows = CellStyleHelper.rowCount(argToken3);
							returnCols = CellStyleHelper.colCount(argToken3);
							if (!isArray && returnRows > 1 && returnCols > 1 && argError == -1 && resultError == -1) {
								resultError = 7;
							} else if (byColumn && returnCols != cols || !byColumn && returnRows != rows) {
								resultError = 7;
							}
						}
					} else if (argError == -1 && resultError == -1) {
						resultError = 7;
					}
				}
			} else if (argError == -1) {
				argError = 7;
			}
			// Errors found during validation are pushed here, the lookup-range error before the
			// return-shape error, before any optional argument is converted.
			if (argError != -1) {
				pushError(argError);
				return;
			}
			if (resultError != -1) {
				pushError(resultError);
				return;
			}

			Object unusedValue = null;
			Object notFoundValue = null;
			// The not-found value is resolved before the search. If valueFrom gives null here, a
			// failed search still gives error 9, as when the argument is absent.
			if (argCount > 3) {
				notFoundValue = valueFrom((FormulaToken) args.get(3));
			}
			Object unusedMatch = null;
			int matchMode = 0;
			if (argCount > 4) {
				// A NaN mode returns without pushing. After the range check the mode is truncated
				// toward zero, so 1.7 becomes 1 and -0.5 becomes 0.
				double mode = evalNumber((FormulaToken) args.get(4));
				if (Double.isNaN(mode)) {
					return;
				}
				if (mode > 2.0 || mode < -1.0) {
					pushError((short) 7);
					return;
				}
				matchMode = (int) mode;
			}
			Object unusedSearch = null;
			int searchMode = 1;
			if (argCount > 5) {
				// Search modes -2, -1, 1 and 2 pass this check; the value is then truncated, so
				// 1.9 searches as mode 1.
				double mode = evalNumber((FormulaToken) args.get(5));
				if (Double.isNaN(mode)) {
					return;
				}
				if (mode > 2.0 || mode == 0.0 || mode < -2.0) {
					pushError((short) 7);
					return;
				}
				searchMode = (int) mode;
			}

			SheetModel2 returnSheet = null;
			// Picks the sheet the answer is read from: types 3 and 4 use the current sheet, types
			// 17 and 18 are resolved through refResolver.sheetEntry. An invalid sheet ref gives
			// error 7, and an unresolved negative id error 13.
			if (type3 != 3 && type3 != 4) {
				if ((type3 == 17 || type3 == 18) && returnArea != null) {
					int sheetRefId = returnArea.sheetRefId;
					if (refResolver.isInvalidSheetRef(document2, sheetRefId)) {
						pushError((short) 7);
						return;
					}
					Object[] entry = refResolver.sheetEntry(sheetRefId);
					if (entry == null && sheetRefId < 0) {
						pushError((short) 13);
						return;
					}
					if (entry != null) {
						// entry[0] is the editor, and element 0 of the int array in entry[1]
						// selects the sheet inside it.
						returnSheet = ((CellEditor2) entry[0]).getSheetByIndex(((int[]) entry[1])[0]);
					}
				}
			} else {
				returnSheet = context.getSheet();
			}

			Object lookupValue = valueFrom(arg1);
			if (lookupValue instanceof ErrorValue) {
				pushError((short) ((ErrorValue) lookupValue).getCode());
				return;
			}
			// typeCode(..., true) maps null to 1, so only objects that are not a number, text or
			// boolean reach error 7 here.
			if ((short) typeCode(lookupValue, true) == 0) {
				pushError((short) 7);
				return;
			}

			int length;
			// A row search over exactly 1048576 rows is cut to the last used row of the sheet plus
			// one, so a whole-column range does not scan every row. Column searches always use the
			// full width.
			if (byColumn) {
				length = cols;
			} else if (rows == 1048576) {
				// whole column: search only up to the last used row
				SheetModel2 sheet = context.getSheet();
				// For a type 18 whole-column range the last row comes from the referenced sheet,
				// but only when the reference resolves to one sheet (both indices equal and not
				// -1); otherwise the current sheet's last row is used.
				if (type2 == 18) {
					Area3DToken area3D = (Area3DToken) token2;
					if (area3D.sheetIndex >= 0) {
						Object[] entry = sheet.getSheet().getRefTarget(area3D.sheetIndex);
						if (entry != null) {
							CellEditor2 editor = (CellEditor2) entry[0];
							if (editor != null) {
								int[] indices = (int[]) entry[1];
								if (indices[0] == indices[1] && indices[0] != -1) {
									sheet = editor.getItem((byte) 0, indices[0]);
								}
							}
						}
					}
				}
				length = sheet.getLastRow() + 1;
			} else {
				length = rows;
			}

			int unusedResult = -1;
			int matchIndex;
			// Modes 2 and -2 go to the binary search, with topDown true for 2; modes 1 and -1 go
			// to the linear best-match scan, top down for 1. matchMode is passed on as the
			// direction.
			if (searchMode != -1 && searchMode != 1) {
				matchIndex = binarySearchDirectional(lookupValue, matchRange, length, byColumn, searchMode == 2,
						matchMode);
			} else {
				matchIndex = findBestMatch(lookupValue, matchRange, length, byColumn, searchMode == 1, matchMode);
			}
			if (matchIndex < 0) {
				// The not-found value replaces error 9 only when it is non-null.
				if (notFoundValue != null) {
					pushValue(notFoundValue);
					return;
				}
				pushError((short) 9);
				return;
			}
			// The lookup range is one row or one column, so rows - 1 or cols - 1 is 0 and the
			// matched element of the lookup range itself is pushed.
			if (argCount == 2) {
				pushValue(byColumn ? matchRange.valueAt(rows - 1, matchIndex) : matchRange.valueAt(matchIndex, cols - 1));
				return;
			}
			if (type3 != 0 && type3 != 1) {
				// For an array return argument with one row, the element at column matchIndex is
				// pushed; otherwise row matchIndex is read. A position beyond the array gives
				// error 9.
				if (type3 == 16) {
					MatrixToken returnArray = (MatrixToken) argToken3;
					Object result;
					if (returnRows == 1) {
						if (matchIndex >= returnCols) {
							pushError((short) 9);
							return;
						}
						result = returnArray.valueAt(0, matchIndex);
					} else {
						if (matchIndex >= returnRows) {
							pushError((short) 9);
							return;
						}
						result = returnArray.valueAt(matchIndex, context.getColumn());
					}
					pushValue(result);
					return;
				}
				// For a reference, the answer cell is offset from the return range's start along
				// its single row or column. Moving past column 16383 or row 1048575 pushes 0
				// rather than an error.
				boolean singleRow = returnRows == 1;
				if (returnArea == null) {
					pushError((short) 9);
					return;
				}
				int row = returnArea.startRow;
				int col = returnArea.startColumn;
				if (singleRow) {
					col += matchIndex;
					if (col > 16383) {
						pushNumber(0.0);
						return;
					}
				} else {
					row += matchIndex;
					if (row > 1048575) {
						pushNumber(0.0);
						return;
					}
				}
				// With no resolved sheet, a non-negative sheetRefId is read through
				// context.getSheet().getSheet().getCellValue, and a negative one gives error 13.
				int sheetRefId = returnArea.sheetRefId;
				if (returnSheet == null && sheetRefId < 0) {
					pushError((short) 13);
					return;
				}
				if (returnSheet != null) {
					pushValue(returnSheet.getCellValue(row, col));
					return;
				}
				pushValue(context.getSheet().getSheet().getCellValue(sheetRefId, row, col));
			} else if (matchIndex == 0) {
				pushNumber(evalNumber(argToken3));
			} else {
				pushError((short) 9);
			}
			return;
		}
		default:
			pushError((short) 9);
			return;
		}
	}

	/**
	 * Pushes the distinct rows of an area or array, or its distinct columns when the second
	 * argument is non-zero. With a non-zero third argument it pushes only the lines that occur
	 * exactly once. Lines are compared by a key built from their cells with keyOf, so text
	 * compares case-insensitively and 1 equals 1.0. An argument that is neither an area nor an
	 * array is pushed back unchanged, and a result with no lines gives error 25.
	 */
	private void uniqueRows(ArrayList args) {
		FormulaToken argToken = (FormulaToken) args.get(0);
		boolean byColumn = false;
		boolean index = false;

		if (args.size() > 1) {
			Object value = valueFrom((FormulaToken) args.get(1));
			if ((value instanceof ErrorValue)) {
				int code = ((ErrorValue) value).getCode();
				pushError((short) code);
				return;
			}
			// x != x holds only for NaN, so a flag that coerces to NaN returns without pushing
			// anything.
			if (StringEncoder.coerceDouble(value) != StringEncoder.coerceDouble(value))
				return;
			byColumn = StringEncoder.coerceDouble(value) != 0.0D;
		}

		if (args.size() > 2) {
			Object value = valueFrom((FormulaToken) args.get(2));
			if ((value instanceof ErrorValue)) {
				int code = ((ErrorValue) value).getCode();
				pushError((short) code);
				return;
			}
			if (StringEncoder.coerceDouble(value) != StringEncoder.coerceDouble(value))
				return;
			index = StringEncoder.coerceDouble(value) != 0.0D;
		}

		short argType = argToken.type();

		boolean argElementIsNum = false;
		switch (argType) {
		case 3:
		case 4:
		case 17:
		case 18:
			int areaCount = refResolver.countAreas(argToken);
			if (areaCount > 1) {
				pushError((short) 7);
				return;
			}
			break;
		case 16:
			argElementIsNum = true;
			break;
		default:
			// Any other argument type, scalars included, is pushed back as it came in.
			pushRef(argToken);
			return;
		}

		ValueGrid uniqueRange = null;

		int rows = CellStyleHelper.rowCount(argToken);
		int cols = CellStyleHelper.colCount(argToken);
		int maxRows = context.getSheet().getMaxRow();
		int maxCols = context.getSheet().getMaxColumn();

		// Dimensions are clipped to the sheet's getMaxRow() and getMaxColumn(), so a whole-column
		// argument scans at most getMaxRow() rows.
		if (maxRows < rows) {
			rows = maxRows;
		}
		if (maxCols < cols) {
			cols = maxCols;
		}

		if (argElementIsNum) {
			uniqueRange = (MatrixToken) argToken;
		} else {
			CellRangeIterator iter = refResolver.rangeIterator;
			iter.init2(context.getSheet(), argToken, false, false);
			uniqueRange = iter;
		}
		ArrayList indices;
		if (index) {
			indices = collectUniqueIndices(uniqueRange, rows, cols, byColumn);
		} else
			indices = collectDistinctIndices(uniqueRange, rows, cols, byColumn);
		// null means a helper already pushed error 14 for an unsupported cell, so nothing more is
		// pushed.
		if (indices == null) {
			return;
		}
		if (indices.size() < 1) {
			pushError((short) 25);
			return;
		}
		int resultCount = indices.size();
		MatrixToken resultMatrix = null;
		// Selected columns keep every row and are placed in index order; e.g. indices [0, 2] of a
		// 3x4 range give a 3x2 matrix.
		if (byColumn) {
			resultMatrix = newMatrix(rows, resultCount);
			for (int i = 0; i < resultCount; ++i) {
				int idx = ((Integer) indices.get(i)).intValue();
				for (int j = 0; j < rows; ++j)
					resultMatrix.setCell(j, i, uniqueRange.valueAt(j, idx));
			}
		} else {
			resultMatrix = newMatrix(resultCount, cols);
			for (int i = 0; i < resultCount; ++i) {
				int idx = ((Integer) indices.get(i)).intValue();
				for (int j = 0; j < cols; ++j)
					resultMatrix.setCell(i, j, uniqueRange.valueAt(idx, j));
			}
		}
		pushMatrix(resultMatrix);
	}

	/**
	 * Returns the 0-based index of the first occurrence of each distinct row, or column when
	 * byColumn is set, in scan order. A line's key is the concatenation of keyOf for its cells,
	 * e.g. rows [a, 1], [A, 1], [b, 2] give keys "aNumber:1.0", "aNumber:1.0" and "bNumber:2.0",
	 * so the result is [0, 2]. Returns null after pushing error 14 for an unsupported cell, so the
	 * caller must not push again.
	 */
	private ArrayList collectDistinctIndices(ValueGrid data, int rows,
			int cols, boolean byColumn) {
		Set seen = new HashSet();
		ArrayList result = new ArrayList();
		StringBuilder keyBuilder = new StringBuilder();
		if (byColumn) {
			for (int col = 0; col < cols; ++col) {
				for (int row = 0; row < rows; ++row) {
					Object value = data.valueAt(row, col);
					if (CellStyleHelper.isUnsupported(value)) {
						pushError((short) 14);
						return null;
					}
					keyBuilder.append(keyOf(value));

				}

				String key = keyBuilder.toString();
				if (!seen.contains(key)) {
					seen.add(key);
					result.add(col);

				}
				// The builder is shared by all lines and must be cleared after each one, or keys
				// would accumulate across lines.
				keyBuilder.setLength(0);
			}

			return result;
		}

		for (int row = 0; row < rows; ++row) {
			for (int col = 0; col < cols; ++col) {
				Object cellValue = data.valueAt(row, col);
				if (CellStyleHelper.isUnsupported(cellValue)) {
					pushError((short) 14);
					return null;
				}
				keyBuilder.append(keyOf(cellValue));

			}

			String key = keyBuilder.toString();
			if (!seen.contains(key)) {
				seen.add(key);
				result.add(row);

			}
			keyBuilder.setLength(0);
		}

		return result;
	}

	/**
	 * Counts each line key in a map of {count, first index}; counts stop growing at 2, which is
	 * enough to separate lines seen once from repeated ones. Keys with count 1 are collected from
	 * the map, whose iteration order is unrelated to sheet order, and then sorted with
	 * IntComparator. Returns null after pushing error 14 for an unsupported cell.
	 */
	private ArrayList collectUniqueIndices(ValueGrid data, int rows, int cols,
			boolean byColumn) {
		HashMap counts = new HashMap();
		ArrayList result = new ArrayList();
		StringBuilder keyBuilder = new StringBuilder();

		if (byColumn) {
			for (int col = 0; col < cols; ++col) {
				for (int row = 0; row < rows; ++row) {
					Object cellValue = data.valueAt(row, col);
					if (CellStyleHelper.isUnsupported(cellValue)) {
						pushError((short) 14);
						return null;
					}
					keyBuilder.append(keyOf(cellValue));

				}

				String key = keyBuilder.toString();
				if (counts.containsKey(key)) {
					Integer[] entry = (Integer[]) counts.get(key);
					// A count already above 1 is left unchanged.
					if (entry[0].intValue() > 1) {
						keyBuilder.setLength(0);

					} else {
						entry[0] = Integer.valueOf(entry[0].intValue() + 1);
						counts.put(key, entry);

					}

				} else {
					counts.put(key, new Integer[] { Integer.valueOf(1),
							Integer.valueOf(col) });

				}
				keyBuilder.setLength(0);
			}

		} else {
			for (int row = 0; row < rows; ++row) {
				for (int col = 0; col < cols; ++col) {
					Object cellValue = data.valueAt(row, col);
					if (CellStyleHelper.isUnsupported(cellValue)) {
						pushError((short) 14);
						return null;
					}
					keyBuilder.append(keyOf(cellValue));

				}

				String key = keyBuilder.toString();
				if (counts.containsKey(key)) {
					Integer[] entry = (Integer[]) counts.get(key);
					if (entry[0].intValue() > 1) {
						keyBuilder.setLength(0);

					} else {
						entry[0] = Integer.valueOf(entry[0].intValue() + 1);
						counts.put(key, entry);

					}

				} else {
					counts.put(key, new Integer[] { Integer.valueOf(1),
							Integer.valueOf(row) });

				}
				keyBuilder.setLength(0);
			}

		}

		Iterator iter = counts.keySet().iterator();

		while (iter.hasNext()) {
			String key = (String) iter.next();
			Integer[] entry = (Integer[]) counts.get(key);
			if (entry[0].intValue() == 1) {
				result.add(entry[1]);

			}

		}

		result.sort(new IntComparator(this));
		return result;
	}

	/**
	 * Builds the per-cell part of a line key: text is lowercased, while booleans, numbers and
	 * error values get a type prefix, so TRUE, 1 and the text true produce different keys. Numbers
	 * go through doubleValue, so a Long 1 and a Double 1.0 both give "Number:1.0". Empty text and
	 * a null cell both give the empty string and so count as equal.
	 */
	private String keyOf(Object object) {
        if(object instanceof String)
            return ((String)object).toLowerCase();
        else if (object instanceof Boolean)
            return new StringBuilder().append("Boolean:").append(((Boolean)object).booleanValue()).toString(); //$NON-NLS-1$
        else if (object instanceof Number)
            return new StringBuilder().append("Number:").append(((Number)object).doubleValue()).toString(); //$NON-NLS-1$
        else if(object == null)
            return ""; //$NON-NLS-1$
        else if(object instanceof ErrorValue){
            ErrorValue tv = (ErrorValue)object;
            return new StringBuilder().append("Error:").append(tv.getCode()).toString(); //$NON-NLS-1$
        }else
            return object.toString();
    }

	/**
	 * Sorted lookup with the same first three arguments as lookupMatch: finds the last position in
	 * arg2 whose value is not greater than arg1 via binarySearchLast and pushes the element at
	 * that position of the optional result range arg3. With only two arguments it pushes the
	 * matched element itself. A two-dimensional result reference gives error 9 here. The lookup
	 * value's own error is pushed before any pending argument or shape error, the reverse of
	 * lookupMatch's order.
	 */
	private void matchSearch(Document2 document2, ArrayList args) {
		int argCount = args.size();

		FormulaToken arg1 = (FormulaToken) args.get(0);
		short type1 = arg1.type();
		if (CellStyleHelper.isErrorType(type1)) {
			pushError(type1);
			return;
		}
		if (context.getScope() == null) {
			if (type1 == 122) {
				pushError((short) 7);
				return;
			}
			if (refResolver.countAreas(arg1) > 1) {
				pushError((short) 13);
				return;
			}
		}

		short argError = -1;
		short resultError = -1;

		FormulaToken token2 = (FormulaToken) args.get(1);
		short type2 = token2.type();
		if (CellStyleHelper.isErrorType(type2)) {
			argError = type2;
		}
		switch (type2) {
		case 3:
		case 4:
		case 16:
		case 17:
		case 18: {
			ValueGrid matchRange;
			if (type2 == 16) {
				matchRange = (MatrixToken) token2;
			} else {
				CellRangeIterator iter = refResolver.rangeIterator;
				iter.init2(context.getSheet(), token2, false, false);
				matchRange = iter;
			}

			FormulaToken argToken3 = null;
			CellRange resultArea = null;
			short type3 = -1;
			if (argCount > 2) {
				argToken3 = (FormulaToken) args.get(2);
				type3 = argToken3.type();

				if (CellStyleHelper.isErrorType(type3)) {
					if (argError == -1)
						resultError = type3;
				} else if (type3 == 3 || type3 == 17 || type3 == 4 || type3 == 18) {
					resultArea = CellRange.fromToken(argToken3, context.getSheet());
				}
			}

			int unusedRows = 1;
			int unusedCols = 1;
			int resultRows = 1;
			int resultCols = 1;
			if (isNumericType(type2)) {
				if (argCount > 2) {
					if (isNumericType(type3)) {
						if (argToken3 != null) {
							resultRows = CellStyleHelper.rowCount(argToken3);
							resultCols = CellStyleHelper.colCount(argToken3);
							if (resultRows > 1 && resultCols > 1 && argError == -1 && resultError == -1) {
								resultError = 9;
							}
						}
					} else if (argError == -1 && resultError == -1) {
						resultError = 7;
					}
				}
			} else if (argError == -1) {
				argError = 7;
			}

			// The lookup range need not be one row or column: byColumn follows its shape and only
			// the first row or first column is searched, e.g. a 3x5 range is searched along row 0
			// over 5 positions.
			int rows = CellStyleHelper.rowCount(token2);
			int cols = CellStyleHelper.colCount(token2);
			boolean byColumn = rows < cols;
			int length = byColumn ? cols : rows;

			SheetModel2 resultSheet = null;
			if (type3 != 3 && type3 != 4) {
				if ((type3 == 17 || type3 == 18) && resultArea != null) {
					int sheetRefId = resultArea.sheetRefId;
					if (refResolver.isInvalidSheetRef(document2, sheetRefId)) {
						pushError((short) 7);
						return;
					}
					Object[] entry = refResolver.sheetEntry(sheetRefId);
					if (entry == null) {
						pushError((short) 13);
						return;
					}
					resultSheet = ((CellEditor2) entry[0]).getSheetByIndex(((int[]) entry[1])[0]);
				}
			} else {
				resultSheet = context.getSheet();
			}

			Object lookupValue = valueFrom(arg1);
			if (lookupValue instanceof ErrorValue) {
				pushError((short) ((ErrorValue) lookupValue).getCode());
				return;
			}
			if ((short) typeCode(lookupValue, true) == 5) {
				pushError((short) 7);
				return;
			}
			if (argError != -1) {
				pushError(argError);
				return;
			}
			if (resultError != -1) {
				pushError(resultError);
				return;
			}

			// Binary search over the first row or column; the result is -1 when every candidate is
			// greater than the lookup value.
			int matchIndex = binarySearchLast(lookupValue, matchRange, length, byColumn);
			if (matchIndex < 0) {
				pushError((short) 9);
				return;
			}
			if (argCount == 2) {
				pushValue(byColumn ? matchRange.valueAt(rows - 1, matchIndex) : matchRange.valueAt(matchIndex, cols - 1));
				return;
			}
			if (type3 != 0 && type3 != 1) {
				if (type3 == 16) {
					MatrixToken resultArray = (MatrixToken) argToken3;
					Object result;
					if (resultRows == 1) {
						if (matchIndex >= resultCols) {
							pushError((short) 9);
							return;
						}
						result = resultArray.valueAt(0, matchIndex);
					} else {
						if (matchIndex >= resultRows) {
							pushError((short) 9);
							return;
						}
						result = resultArray.valueAt(matchIndex, 0);
					}
					pushValue(result);
					return;
				}
				boolean singleRow = resultRows == 1;
				if (resultArea == null) {
					pushError((short) 9);
					return;
				}
				int row = resultArea.startRow;
				int col = resultArea.startColumn;
				if (singleRow) {
					col += matchIndex;
					if (col > 16383) {
						pushNumber(0.0);
						return;
					}
				} else {
					row += matchIndex;
					if (row > 1048575) {
						pushNumber(0.0);
						return;
					}
				}
				// Unlike lookupMatch there is no read by sheetRefId here; an unresolved sheet
				// always gives error 13.
				if (resultSheet == null) {
					pushError((short) 13);
					return;
				}
				pushValue(resultSheet.getCellValue(row, col));
			} else if (matchIndex == 0) {
				pushNumber(evalNumber(argToken3));
			} else {
				pushError((short) 9);
			}
			return;
		}
		default:
			pushError((short) 9);
			return;
		}
	}

	/**
	 * Binary search over the first row (byColumn) or first column of range, assuming ascending
	 * order. It returns the last element equal to lookupValue, or else the last one that compares
	 * below it, considering only elements of the lookup's type. It returns -1 for an unsupported
	 * lookup type or when every candidate is greater. Example: keys 10, 20, 30 and lookup 25 probe
	 * 20 (lookup greater, low becomes 2), then 30 (lookup smaller, high and mid become 1), and
	 * return 1.
	 */
	private int binarySearchLast(Object lookupValue, ValueGrid range,
			int length, boolean byColumn) {
		// typeOf(..., true) treats null as a number, and lookupNumber stays 0.0, so a blank lookup
		// value searches as 0.
		int lookupType = typeOf(lookupValue, true);
		if (lookupType == 0) {
			return -1;
		}
		double lookupNumber = 0.0D;
		String lookupString = "";
		boolean lookupBoolean = false;

		if (lookupType == 1) {
			if (lookupValue != null) {
				lookupNumber = ((Number) lookupValue).doubleValue();
			}
		} else if (lookupType == 2)
			lookupString = (String) lookupValue;
		else {
			lookupBoolean = ((Boolean) lookupValue).booleanValue();
		}

		int low = 0;
		int high = length - 1;
		int mid = -1;
		int cmp = 0;
		while (low <= high) {
			mid = (low + high) / 2;

			Object midValue = byColumn ? range.valueAt(0, mid) : range
					.valueAt(mid, 0);
			// When the element at mid has another type, the first same-typed element after mid
			// stands in for it. mid moves there when the lookup is not smaller, so a hit leaves
			// mid on a real match for the duplicate scan below.
			if (lookupType != typeOf(midValue, false)) {
				// compare with the next value of the same type after mid
				int next;
				for (next = mid + 1; next <= high; ++next) {
					Object value = byColumn ? range.valueAt(0, next) : range
							.valueAt(next, 0);
					if (lookupType == typeOf(value, false)) {
						cmp = compareValues(lookupType, lookupNumber, lookupString,
								lookupBoolean, value);
						break;
					}
				}
				if (next > high) {
					// No same-typed element up to high: the lookup is treated as smaller so the
					// search continues to the left.
					cmp = -1;
				} else if (cmp >= 0) {
					mid = next;
				}
			} else {
				cmp = compareValues(lookupType, lookupNumber, lookupString,
						lookupBoolean, midValue);
			}
			if (cmp == 0) {
				break;
			}
			if (cmp < 0) {
				// Decrementing mid along with high makes the final next - 1 land on the element
				// before this probe when the search ends here.
				high = --mid;
				continue;
			}
			low = mid + 1;
		}

		int next;
		// After an exact hit the scan walks right while elements stay equal, returning the last of
		// a run: keys 5, 7, 7, 7, 9 with lookup 7 probe index 2, then extend to 3 and stop at 9,
		// returning 3.
		for (next = mid + 1; next <= high; ++next) {
			Object value = byColumn ? range.valueAt(0, next) : range.valueAt(
					next, 0);
			if (lookupType != typeOf(value, false)
					|| compareValues(lookupType, lookupNumber, lookupString,
							lookupBoolean, value) != 0) {
				break;
			}
		}

		return next - 1;
	}

	/**
	 * Binary search for search modes 2 and -2 that records a candidate at each probe: an exact
	 * match, a probe greater than the lookup when direction is 1, or a probe smaller than it when
	 * direction is -1; the last recorded candidate is returned, -1 if none. Example with ascending
	 * 10, 20, 30, 40, lookup 25, direction 1 and topDown: probe 20 moves right, probe 30 is
	 * recorded and moves left, and the result is 2.
	 */
	private int binarySearchDirectional(Object lookupValue, ValueGrid range,
			int length, boolean byColumn, boolean topDown, int direction) {
		int cmp;

		int lookupType = typeOf(lookupValue, true);
		if (lookupType == 0) {
			return -1;
		}
		double lookupNumber = 0.0D;
		String lookupString = "";
		boolean lookupBoolean = false;

		if (lookupType == 1) {
			if (lookupValue != null) {
				lookupNumber = ((Number) lookupValue).doubleValue();
			}
		} else if (lookupType == 2)
			lookupString = (String) lookupValue;
		else {
			lookupBoolean = ((Boolean) lookupValue).booleanValue();
		}

		int low = 0;
		int high = length - 1;
		int result = -1;

		while (low <= high) {
			int mid = (low + high) / 2;
			Object rangeValue = byColumn ? range.valueAt(0, mid) : range
					.valueAt(mid, 0);

			int rangeType = typeOf(rangeValue, false);
			if (lookupType == rangeType) {
				// A blank lookup value meeting a number probe always counts as greater than it.
				if (lookupValue == null) {
					cmp = 1;
				} else {
					cmp = compareValues(lookupType, lookupNumber,
							lookupString, lookupBoolean, rangeValue);
				}
			} else if ((lookupValue == null) && (rangeValue == null)) {
				cmp = 0;
			} else {
				// A differently typed probe counts as greater than the lookup unless
				// isComparableType ranks the lookup's type above it; text ranks above numbers, so
				// a text lookup treats a numeric probe as smaller.
				cmp = isComparableType(lookupType, rangeType) ? 1 : -1;
			}

			// With direction 0 only exact matches are recorded.
			if ((cmp == 0) || ((direction == 1) && (cmp < 0))
					|| ((direction == -1) && (cmp > 0))) {
				result = mid;
			}

			// With topDown the search moves left whenever the probe is not below the lookup
			// (ascending data); otherwise it moves left when the probe is below the lookup
			// (descending data). When low equals high it steps right instead, which ends the loop.
			if (((topDown) && (cmp <= 0)) || ((!topDown) && (cmp > 0))) {
				if (low < high) {
					high = mid - 1;
					continue;

				}
			}
			low = mid + 1;
		}

		return result;
	}

	/**
	 * Returns the comparison of the lookup against a range element already known to share its
	 * type, or the casts fail. Numbers give -1, 0 or 1, and FALSE sorts before TRUE. Text uses the
	 * sign of CompareContext.compareText with the static compare mode switched off for the call
	 * and switched back on afterwards if it was on.
	 */
	private int compareValues(int lookupType, double lookupNumber,
			String lookupString, boolean lookupBoolean, Object rangeValue) {
		int cmp;
		if (lookupType == 1) {
			double rangeNumber = ((Number) rangeValue).doubleValue();
			cmp = lookupNumber == rangeNumber ? 0 : lookupNumber < rangeNumber ? -1
					: 1;
		} else if (lookupType == 2) {
			boolean saved = CompareContext.getCompareMode();

			CompareContext.setCompareMode(false);

			cmp = CompareContext.compareText(lookupString,
					(String) rangeValue, false);

			if (saved) {
				CompareContext.setCompareMode(true);
			}
		} else {
			boolean rangeBoolean = ((Boolean) rangeValue).booleanValue();

			cmp = lookupBoolean == rangeBoolean ? 0 : lookupBoolean ? 1 : -1;
		}
		return cmp;
	}

	/**
	 * Coarse type for the binary and linear searches: 1 number, 2 text, 3 either boolean, 0
	 * anything else. null counts as a number only with allowNull, which callers set for the lookup
	 * value but not for range elements, so blank cells form a separate type.
	 */
	private int typeOf(Object value, boolean allowNull) {
		int type;
		if (value == null) {
			type = allowNull ? 1 : 0;
		} else {
			if ((value instanceof Number))
				type = 1;
			else if ((value instanceof String))
				type = 2;
			else if ((value == Boolean.FALSE) || (value == Boolean.TRUE))
				type = 3;
			else
				type = 0;

		}
		return type;
	}

	/**
	 * Scan used when the match type is negative, assuming descending order. Among same-typed
	 * elements it stops at an exact match, keeps the latest element greater than the lookup while
	 * elements stay greater, and stops at the first smaller one. Example: 50, 40, 30, 20 with
	 * lookup 35 records 0, then 1, stops at 30 and returns 1.
	 */
	private int linearMatchFirst(Object lookupValue, ValueGrid range,
			int length, boolean byColumn) {
		int lookupType = typeOf(lookupValue, true);
		if (lookupType == 0) {
			return -1;
		}
		double lookupNumber = 0.0D;
		String lookupString = "";
		boolean lookupBoolean = false;

		if (lookupType == 1) {
			if (lookupValue != null) {
				lookupNumber = ((Number) lookupValue).doubleValue();
			}
		} else if (lookupType == 2)
			lookupString = (String) lookupValue;
		else {
			lookupBoolean = ((Boolean) lookupValue).booleanValue();
		}

		int matchIndex = -1;
		for (int i = 0; i < length; ++i) {
			Object rangeValue = byColumn ? range.valueAt(0, i) : range
					.valueAt(i, 0);

			int rangeType = typeOf(rangeValue, false);
			if (lookupType != rangeType) {
				continue;
			}
			int cmp = compareValues(lookupType, lookupNumber, lookupString,
					lookupBoolean, rangeValue);

			if (cmp == 0) {
				matchIndex = i;
				break;
			}
			if (cmp < 0) {
				matchIndex = i;

			} else {
				break;
			}

		}

		return matchIndex;
	}

	/**
	 * Exact search from the first element, without the last-character shortcut that matchLast
	 * enables.
	 */
	private int findFirstMatch(Object lookupValue, ValueGrid range, int length,
			boolean byColumn) {
		return findMatchIndex(lookupValue, range, length, byColumn, false);
	}

	/**
	 * Linear exact search returning the first position whose element has the lookup's type code
	 * and equals it. Numbers compare with ==, booleans match when the codes agree (3 FALSE, 4
	 * TRUE), and text compares through compareText, or through CellMatcher.find when it contains
	 * *, ? or ~. The range is first copied into a Vector cached in context.formulaCache, so later
	 * searches over the same range reuse it. Returns -1 when nothing matches.
	 */
	private int findMatchIndex(Object lookupValue, ValueGrid range, int length,
			boolean byColumn, boolean matchLast) {
		short lookupType = (short) typeCode(lookupValue, true);
		double lookupNumber = 0.0D;
		String lookupString = "";
		boolean lookupHasWildcard = false;

		int lookupLen = 0;
		boolean compareCase = false;
		String cacheKey;
		Vector rangeValues;
		if (lookupType == 1) {
			if (lookupValue != null) {
				lookupNumber = ((Number) lookupValue).doubleValue();
			}
		} else if (lookupType == 2) {
			lookupString = (String) lookupValue;
			lookupHasWildcard = (lookupString.contains("*"))
					|| (lookupString.contains("?"))
					|| (lookupString.contains("~"));

			lookupLen = lookupString.length();
			compareCase = CompareContext.getCompareMode();
		}
		// The key combines the range's hash code, the orientation and a suffix that keeps it apart
		// from the other caches kept by this class.
		cacheKey = String.valueOf(range.hashCode())
				+ String.valueOf(byColumn) + "MatrixValue";

		// A cached snapshot is reused only when its size equals length, so a different search
		// length rebuilds it.
		Object cacheEntry = context.formulaCache.get(cacheKey);
		if ((cacheEntry instanceof Vector)
				&& (((Vector) cacheEntry).size() == length)) {
			rangeValues = (Vector) cacheEntry;
		} else {
			rangeValues = new Vector();
			boolean isNoStore = false;

			CellEvaluator calc = CalcFactory.getEvaluator(
					null,
					context.getSheet().getSheet().getCalcSettings());

			for (int i = 0; i < length; ++i) {
				Object value = byColumn ? range.valueAt(0, i) : range
						.valueAt(i, 0);

				// When the evaluator reports pendingCount 1024 the collected values are not stored
				// in the cache.
				if ((!isNoStore) && (calc.pendingCount == 1024)) {
					isNoStore = true;
				}
				rangeValues.add(value);
			}

			// The shared cache is cleared outright, not trimmed, once it holds more than 60000
			// entries.
			if (context.formulaCache.size() > 60000) {
				context.formulaCache.clear();
			}
			if (!isNoStore) {
				context.formulaCache.put(cacheKey, rangeValues);
			}
		}

		// Elements whose type code differs from the lookup's are skipped; a blank lookup value has
		// code 1 and lookupNumber 0, so it matches the first numeric 0.
		for (int i = 0; i < length; ++i) {
			Object rangeValue = rangeValues.get(i);

			short rangeType = (short) typeCode(rangeValue, false);
			if (rangeType == 5) {
				continue;
			}
			if (lookupType != rangeType) {
				continue;
			}
			switch (rangeType) {
			case 1:
				double rangeNumber = toDouble(rangeValue);
				if (lookupNumber == rangeNumber) {
					return i;
				}

				break;
			case 3:
			case 4:
				return i;
			default:
				if (lookupHasWildcard) {
					int[] matchResult = CellMatcher.find(lookupString,
							StringEncoder.toText(rangeValue), false, false, true,
							true, 0);

					if ((matchResult != null) && (matchResult[1] > 0))
						return i;
				} else {
					String rangeString = StringEncoder.toText(rangeValue);
					int rangeLen = rangeString.length();
					if (lookupLen != rangeLen) {
						break;
					}
					// With matchLast, strings whose last characters differ are rejected before the
					// full comparison.
					if ((lookupString.charAt(lookupLen - 1) != rangeString
							.charAt(rangeLen - 1)) && (matchLast)) {
						break;
					}
					// The static compare mode is switched off only when it was on, and switched
					// back on right after the comparison.
					if (compareCase) {
						CompareContext.setCompareMode(false);
					}
					int cmp = CompareContext.compareText(lookupString,
							rangeString, false);
					if (compareCase) {
						CompareContext.setCompareMode(true);
					}
					if (cmp == 0)
						return i;
				}
				break;
			}

		}

		return -1;
	}

	/**
	 * Linear search for search modes 1 and -1 over a cached snapshot, scanning from the first
	 * element (topDown) or the last. An exact same-typed match returns at once. Otherwise
	 * direction 1 tracks the smallest element greater than the lookup and -1 the largest smaller
	 * one, across types ranked by isComparableType. Direction 0 needs an exact match and direction
	 * 2 enables wildcard matching. Example: 10, 30, 20 with lookup 15 and direction 1 first keeps
	 * 30 at index 1, then replaces it with 20 at index 2.
	 */
	private int findBestMatch(Object lookupValue, ValueGrid range, int length,
			boolean byColumn, boolean topDown, int direction) {
		short lookupType = (short) typeCode(lookupValue, true);
		double lookupNumber = 0.0D;
		String lookupString = "";

		if (lookupType == 1) {
			if (lookupValue != null) {
				lookupNumber = ((Number) lookupValue).doubleValue();
			}
		} else if (lookupType == 2) {
			lookupString = (String) lookupValue;
		}

		String cacheKey = String.valueOf(range.hashCode())
				+ String.valueOf(byColumn) + String.valueOf(topDown)
				+ "MatrixValue";

		Object cacheEntry = context.formulaCache.get(cacheKey);
		Vector rangeValues;
		if ((cacheEntry instanceof Vector)
				&& (((Vector) cacheEntry).size() == length)) {
			rangeValues = (Vector) cacheEntry;
		} else {
			rangeValues = new Vector();
			boolean isNoStore = false;

			CellEvaluator calc = CalcFactory.getEvaluator(
					null,
					context.getSheet().getSheet().getCalcSettings());

			for (int i = 0; i < length; ++i) {
				Object value = byColumn ? range.valueAt(0, i) : range
						.valueAt(i, 0);

				if ((!isNoStore) && (calc.pendingCount == 1024)) {
					isNoStore = true;
				}
				rangeValues.add(value);
			}

			if (context.formulaCache.size() > 60000) {
				context.formulaCache.clear();
			}
			if (!isNoStore) {
				context.formulaCache.put(cacheKey, rangeValues);
			}
		}

		int matchIndex = -1;

		Object matchValue = null;
		short matchType = 0;

		int i = topDown ? 0 : length - 1;

		while (((topDown) && (i < length)) || ((!topDown) && (i >= 0))) {
			Object rangeValue = rangeValues.get(i);

			short rangeType = (short) typeCode(rangeValue, false);
			// typeCode(..., false) gives 0 for blanks and unrecognised objects; they are skipped
			// whichever way the scan runs.
			if (rangeType == 0) {
				if (topDown)
					++i;
				else
					--i;
				continue;
			}
			if (lookupType == rangeType) {
				switch (rangeType) {
				case 1: {
					double rangeNumber = toDouble(rangeValue);
					if (lookupNumber == rangeNumber)
						return i;
					// Direction 1 keeps the smallest number above the lookup: a new candidate
					// replaces the current one only when there is none yet or the current is a
					// Double larger than it.
					if ((direction == 1) && (rangeNumber > lookupNumber)) {
						if ((matchIndex != -1)
								&& (!(matchValue instanceof Double) || !(toDouble(matchValue) > rangeNumber))) {
							break;
						}
						matchIndex = i;
						matchValue = rangeNumber;
						matchType = rangeType;
						break;
					}
					if ((direction == -1)
							&& (rangeNumber < lookupNumber)
							&& ((matchIndex == -1)
									|| ((matchValue instanceof Double)
											&& (toDouble(matchValue) < rangeNumber)))) {
						matchIndex = i;
						matchValue = rangeNumber;
						matchType = rangeType;
					}
					break;
				}
				case 3:
				case 4:
					return i;
				default: {
					// Text without wildcards: in direction 0, elements whose length or last
					// character differs are skipped before the full comparison.
					if (!lookupString.contains("*")
							&& !lookupString.contains("?")
							&& !lookupString.contains("~")) {
						String rangeString = StringEncoder.toText(rangeValue);

						int lookupLen = lookupString.length();
						int rangeLen = rangeString.length();
						if ((direction == 0)
								&& ((lookupLen != rangeLen) || (lookupString
										.charAt(lookupLen - 1) != rangeString
										.charAt(rangeLen - 1)))) {
							if (topDown)
								++i;
							else
								--i;
							continue;
						}
						boolean saved = CompareContext.getCompareMode();

						CompareContext.setCompareMode(false);

						int cmp = CompareContext.compareText(
								lookupString, rangeString, false);

						if (saved) {
							CompareContext.setCompareMode(true);
						}
						if (cmp == 0)
							return i;
						// Candidates are recorded only when compareText returns exactly 1 or -1,
						// and replace an earlier text candidate only when they are closer
						// according to CellCompare.
						if ((cmp == 1) && (direction == -1)) {
							if ((matchIndex != -1)
									&& (!(matchValue instanceof String) || !CellCompare
											.isLess(matchValue, rangeString))) {
								break;
							}
							matchIndex = i;
							matchValue = rangeString;
							matchType = rangeType;
							break;
						}
						if ((cmp == -1) && (direction == 1)
								&& ((matchIndex == -1)
										|| ((matchValue instanceof String)) && (CellCompare
												.isGreater(matchValue,
														rangeString)))) {
							matchIndex = i;
							matchValue = rangeString;
							matchType = rangeType;
						}
						break;
					}
					// Wildcard text: a CellMatcher hit returns at once; otherwise the element
					// still competes as a next-larger or next-smaller candidate, ordered by
					// CellCompare against the pattern text itself.
					String rangeString = StringEncoder.toText(rangeValue);

					int[] matchResult = CellMatcher.find(lookupString,
							rangeString, false, false,
							direction == 2, true, 0);

					if ((matchResult != null) && (matchResult[1] > 0)) {
						return i;
					}
					if ((direction == 1)
							&& (CellCompare.isGreater(rangeString,
									lookupString))) {
						if ((matchIndex != -1)
								&& (!(matchValue instanceof String) || !CellCompare
										.isGreater(matchValue, rangeString))) {
							break;
						}
						matchIndex = i;
						matchValue = rangeString;
						matchType = rangeType;
						break;
					}
					if ((direction == -1)
							&& (CellCompare
									.isLess(rangeString, lookupString))
							&& ((matchIndex == -1)
									|| ((matchValue instanceof String)) && (CellCompare
											.isLess(matchValue,
													rangeString)))) {
						matchIndex = i;
						matchValue = rangeString;
						matchType = rangeType;
					}
					break;
				}
				}

			} else if ((direction == -1) && isComparableType(lookupType, rangeType)) {
				// Different type with direction -1: an element whose type ranks below the lookup's
				// becomes the candidate when there is none yet, when it is larger than a
				// same-typed candidate, or when its type ranks above the candidate's type.
				if ((matchIndex == -1)
						|| (rangeType == matchType)
						&& (CellCompare.isGreater(rangeValue,
								matchValue))
						|| ((rangeType != matchType) && (isComparableType(
								rangeType, matchType)))) {
					matchIndex = i;
					matchValue = rangeValue;
					matchType = rangeType;

				}

			} else if ((direction == 1) && isComparableType(rangeType, lookupType) && ((matchIndex == -1)
					|| (rangeType == matchType) && (CellCompare.isGreater(matchValue, rangeValue))
					|| (rangeType != matchType) && (isComparableType(matchType, rangeType)))) {
				// Mirror for direction 1: an element whose type ranks above the lookup's replaces
				// the candidate when there is none yet, when it is smaller than a same-typed
				// candidate, or when its type ranks below the candidate's.
				matchIndex = i;
				matchValue = rangeValue;
				matchType = rangeType;

			}

			if (topDown)
				++i;
			else
				--i;
		}

		// Only directions 1 and -1 return a recorded candidate; other modes succeed only through
		// the early exact or wildcard returns.
		if ((direction != -1) && (direction != 1)) {
			return -1;
		}
		return matchIndex;
	}

	/**
	 * Exact numeric lookup through a cached table. One pass maps each distinct number to its
	 * lowest index, the table is sorted by value, and each lookup is then a binary search over it.
	 * NaN and non-numeric cells are left out, and a null key searches for 0. Example: cells 7, 3,
	 * 7 give rows [3, 1] and [7, 0], so looking up 7 returns 0.
	 */
	private int findNumberIndex(Number keyNumber, ValueGrid range, int length,
			boolean byColumn) {
		String cacheKey = String.valueOf(range.hashCode())
				+ String.valueOf(byColumn) + "MatrixNumber";

		double[][] sortedIndex = null;
		Object cacheEntry = context.formulaCache.get(cacheKey);
		if (cacheEntry == null) {
			boolean cacheable = true;

			CellEvaluator calc = CalcFactory.getEvaluator(null, context.getSheet()
					.getSheet().getCalcSettings());

			HashMap indexMap = new HashMap();

			// walked backwards so the first occurrence of each value wins
			for (int i = length - 1; i >= 0; --i) {
				Object cellValue = byColumn ? range.valueAt(0, i) : range
						.valueAt(i, 0);

				if ((cacheable) && (calc.pendingCount == 1024)) {
					cacheable = false;
				}
				if ((cellValue instanceof Number)) {
					double numValue = ((Number) cellValue).doubleValue();
					if (numValue == numValue) {
						indexMap.put(Double.valueOf(numValue), Integer.valueOf(i));
					}

				}

			}

			Set mapKeys = indexMap.keySet();
			Iterator keyIter = mapKeys.iterator();
			int keyCount = mapKeys.size();

			sortedIndex = new double[keyCount][2];

			int filled = -1;

			// insertion sort of the distinct values
			while (keyIter.hasNext()) {
				double numKey = ((Double) keyIter.next()).doubleValue();
				boolean atFront = true;

				// Insertion step: values larger than the new key shift one slot right until a slot
				// not above it is found. filled is the index of the last filled slot, so inserting
				// 3 into [7] moves 7 to slot 1 and puts 3 at the front.
				for (int i = filled; i >= 0; --i) {
					if (!(sortedIndex[i][0] > numKey)) {
						sortedIndex[(i + 1)][0] = numKey;
						atFront = false;
						break;
					}
					sortedIndex[(i + 1)][0] = sortedIndex[i][0];
				}

				if (atFront) {
					sortedIndex[0][0] = numKey;

				}

				++filled;
			}

			// Column 1 holds the first index as a double; it is cast back to int on return.
			for (int i = 0; i < keyCount; ++i) {
				sortedIndex[i][1] = ((Integer) indexMap
						.get(Double.valueOf(sortedIndex[i][0]))).intValue();
			}

			if (cacheable) {
				if (context.formulaCache.size() > 60000) {
					context.formulaCache.clear();
				}
				context.formulaCache.put(cacheKey, sortedIndex);
			}
		} else {
			sortedIndex = (double[][]) cacheEntry;
		}

		double keyValue;
		if (keyNumber == null)
			keyValue = 0.0D;
		else {
			keyValue = keyNumber.doubleValue();
		}

		int uiStart = 0;
		int uiEnd = sortedIndex.length - 1;

		while (uiStart <= uiEnd) {
			// The sum is shifted as unsigned, so it halves correctly even if it exceeds
			// Integer.MAX_VALUE.
			int mid = uiStart + uiEnd >>> 1;
			if (sortedIndex[mid][0] == keyValue)
				return (int) sortedIndex[mid][1];
			if (sortedIndex[mid][0] < keyValue)
				uiStart = mid + 1;
			else {
				uiEnd = mid - 1;
			}
		}

		return -1;
	}

	/**
	 * Exact text lookup through a cached, sorted array of distinct strings, each mapped to its
	 * first index, searched by binary search with compareText while the static compare mode is
	 * off. The cache holds the sorted strings, their indexes and the raw list under the keys
	 * string, index and list.
	 */
	private int findStringIndex(String keyString, ValueGrid range, int length,
			boolean byColumn) {
		String cacheKey = String.valueOf(range.hashCode())
				+ String.valueOf(byColumn) + "MatrixString";

		String[] sortedStrings = null;
		int[] indexes = null;
		List strings = null;

		Object cacheEntry = context.formulaCache.get(cacheKey);
		if (cacheEntry == null) {
			boolean cacheable = true;

			CellEvaluator calc = CalcFactory.getEvaluator(null, context.getSheet()
					.getSheet().getCalcSettings());

			HashMap stringToIndex = new HashMap();
			strings = new ArrayList();
			// Walking backwards lets earlier positions overwrite later ones in the map, so each
			// string keeps its first index.
			for (int i = length - 1; i >= 0; --i) {
				Object cellValue = byColumn ? range.valueAt(0, i) : range
						.valueAt(i, 0);

				if ((cacheable) && (calc.pendingCount == 1024)) {
					cacheable = false;
				}
				if ((cellValue instanceof String)) {
					String strValue = (String) cellValue;
					stringToIndex.put(strValue, Integer.valueOf(i));
					strings.add(strValue);
				}

			}

			Set keys = stringToIndex.keySet();
			int keyCount = keys.size();

			sortedStrings = new String[keyCount];
			indexes = new int[keyCount];

			Iterator keyIter = keys.iterator();

			int filled = 0;
			// The first key seeds slot 0; filled stays the index of the last occupied slot.
			if (keyIter.hasNext()) {
				sortedStrings[0] = ((String) keyIter.next());
			}

			// binary insertion sort of the distinct strings
			while (keyIter.hasNext()) {
				String currentKey = (String) keyIter.next();
				int start = 0;
				int end = filled;

				// Binary search for the insertion point in sortedStrings[0..filled]. When start
				// meets end, the key goes after that slot if it sorts higher and the tail shifts
				// right by one. Example: inserting b into [a, c] probes a (smaller, start becomes
				// 1), meets c at slot 1, shifts c to slot 2 and stores b at slot 1.
				while (true) {
					int mid = start + end >>> 1;
					int cmp = CompareContext.compareText(sortedStrings[mid], currentKey,
							false);

					if (start == end) {
						if (cmp < 0) {
							++start;
						}
						for (int i = filled + 1; i > start; --i) {
							sortedStrings[i] = sortedStrings[(i - 1)];
						}

						sortedStrings[start] = currentKey;

						++filled;

						break;
					}

					if (cmp < 0)
						start = mid + 1;
					else {
						// When mid equals start, end stays at mid so the interval still closes on
						// start == end without skipping slot start.
						end = mid == start ? mid : mid - 1;
					}
				}
			}

			for (int i = 0; i < keyCount; ++i) {
				indexes[i] = ((Integer) stringToIndex.get(sortedStrings[i]))
						.intValue();
			}

			if (cacheable) {
				if (context.formulaCache.size() > 60000) {
					context.formulaCache.clear();
				}
				HashMap cacheMap = new HashMap();
				cacheMap.put("string", sortedStrings);
				cacheMap.put("index", indexes);
				cacheMap.put("list", strings);
				context.formulaCache.put(cacheKey, cacheMap);
			}
		} else {
			HashMap cacheMap = (HashMap) cacheEntry;
			sortedStrings = (String[]) cacheMap.get("string");
			indexes = (int[]) cacheMap.get("index");
			strings = (List) cacheMap.get("list");
		}

		boolean saved = CompareContext.getCompareMode();

		if (saved) {
			CompareContext.setCompareMode(false);
		}
		int ustart = 0;
		int uiend = sortedStrings.length - 1;

		while (ustart <= uiend) {
			int mid = ustart + uiend >>> 1;
			int cmp = CompareContext.compareText(sortedStrings[mid],
					keyString, false);

			if (cmp < 0)
				ustart = mid + 1;
			else if (cmp > 0)
				uiend = mid - 1;
			else {
				// The compare mode is restored on both the found and not-found exits.
				if (saved) {
					CompareContext.setCompareMode(true);
				}
				return indexes[mid];
			}
		}

		if (saved) {
			CompareContext.setCompareMode(true);
		}
		return -1;
	}

	/**
	 * Returns the first index of TRUE or FALSE in the range, or -1 when that value never occurs,
	 * using a two-entry map cached under the range's hash code. Cells are compared by identity
	 * with Boolean.TRUE and Boolean.FALSE, so only those two instances are counted.
	 */
	private int findBooleanIndex(Boolean keyBoolean, ValueGrid range,
			int length, boolean byColumn) {
		HashMap booleanToIndex;
		String cacheKey = String.valueOf(range.hashCode())
				+ String.valueOf(byColumn) + "MatrixBoolean";

		Object cacheEntry = context.formulaCache.get(cacheKey);
		if (cacheEntry == null) {
			booleanToIndex = new HashMap();
			booleanToIndex.put(Boolean.TRUE, Integer.valueOf(-1));
			booleanToIndex.put(Boolean.FALSE, Integer.valueOf(-1));
			boolean cacheable = true;

			CellEvaluator calc = CalcFactory.getEvaluator(null, context.getSheet()
					.getSheet().getCalcSettings());

			for (int i = length - 1; i >= 0; --i) {
				Object cellValue = byColumn ? range.valueAt(0, i) : range
						.valueAt(i, 0);

				if ((cacheable) && (calc.pendingCount == 1024)) {
					cacheable = false;
				}
				if (cellValue == Boolean.TRUE)
					booleanToIndex.put(Boolean.TRUE, Integer.valueOf(i));
				else if (cellValue == Boolean.FALSE) {
					booleanToIndex.put(Boolean.FALSE, Integer.valueOf(i));
				}

			}

			if (cacheable) {
				if (context.formulaCache.size() > 60000) {
					context.formulaCache.clear();
				}
				context.formulaCache.put(cacheKey, booleanToIndex);
			}
		} else {
			booleanToIndex = (HashMap) cacheEntry;
		}

		return ((Integer) booleanToIndex.get(keyBoolean)).intValue();
	}

	/**
	 * Ranking test for the approximate searches: true when a value of lookupType ranks above one
	 * of rangeType, with booleans above text and text above numbers. TRUE (4) ranks above
	 * anything, FALSE (3) above anything except TRUE, and type 0 always returns true.
	 */
	private boolean isComparableType(int lookupType, int rangeType) {
		if ((lookupType == 0) || (lookupType == 4) || ((lookupType == 3) && (rangeType != 4)) || ((lookupType == 2) && (rangeType == 1))) {
			return true;
		}

		return false;
	}

	/**
	 * Finer than typeOf because it separates FALSE (3) from TRUE (4); numbers are 1, text 2, and
	 * null is 1 with blankIsZero and 0 without.
	 */
	private int typeCode(Object value, boolean blankIsZero) {
		if ((value instanceof Number))
			return 1;
		if (value == null) {
			return blankIsZero ? 1 : 0;
		}
		if ((value instanceof String))
			return 2;
		if (value == Boolean.FALSE)
			return 3;
		if (value == Boolean.TRUE)
			return 4;
		return 0;
	}

	/**
	 * Returns true for token types 0, 1, 3, 4, 16, 17 and 18, the set the lookup handlers accept
	 * for range and return arguments.
	 */
	private boolean isNumericType(short argType) {
		switch (argType) {
		case 0:
		case 1:
		case 3:
		case 4:
		case 16:
		case 17:
		case 18:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Pushes 1 for types 3 and 4 without counting areas, 1 for a single-area type 17 or 18 token,
	 * and the cols field of a type 121 list. A multi-area 17 or 18 gives error 7, a negative area
	 * count error 13, and other non-error types error 7.
	 */
	private void countColumns(ArrayList args) {
		FormulaToken argToken = (FormulaToken) args.get(0);
		short argType = argToken.type();
		short result;
		int areaCount;
		switch (argType) {
		case 3:
		case 4:
			result = 1;
			break;
		case 17:
		case 18:
			areaCount = refResolver.countAreas(argToken);
			if (areaCount < 0) {
				pushError((short) 13);
				return;
			}
			if (areaCount > 1) {
				pushError((short) 7);
				return;
			}
			result = 1;
			break;
		case 121:
			result = (short) ((MatrixToken) argToken).cols;
			break;
		default:
			if (CellStyleHelper.isErrorType(argType))
				pushError(argType);
			else
				pushError((short) 7);
			return;
		}

		pushNumber(result);
	}

	/**
	 * Pushes 1-based row numbers: of the current cell with no argument, otherwise of the
	 * argument's first row. In an array context it pushes a one-column matrix of consecutive
	 * numbers covering the scope or the referenced rectangle; 0-based rows 4 to 6 give 5, 6, 7.
	 * Multi-area arguments give error 7 and arrays error 13.
	 */
	private void rowNumber(ArrayList args) {
		int rowIndex;
		int rowCount = 1;

		CellRange selection = context.getScope();
		boolean hasScope = context.isArrayContext();
		if (args.size() == 0) {
			if ((hasScope) && (selection != null)) {
				rowCount = selection.getRowCount();

				rowIndex = selection.getStartRow();
			} else {
				rowIndex = context.getRow();
			}
		} else {
			FormulaToken argToken = (FormulaToken) args.get(0);
			short argType = argToken.type();

			int areaCount = refResolver.countAreas(argToken);

			if (areaCount > 1) {
				pushError((short) 7);
				return;
			}
			if (areaCount < 0) {
				pushError((short) 13);
				return;
			}
			switch (argType) {
			case 3:
			case 17:
				AreaToken areaToken = (AreaToken) argToken;
				rowIndex = areaToken.row;
				break;
			case 4:
			case 18:
				RectObject argRect = (RectObject) argToken;
				SheetModel2 ownerSheet = context.getSheet();
				if (hasScope) {
					rowCount = argRect.lastRow - argRect.firstRow + 1;

					if (argType == 18) {
						int sheetIndex = ((Area3DToken) argToken).sheetIndex;
						if (sheetIndex >= 0) {
							Object[] viewEntry = ownerSheet.getSheet().getRefTarget(sheetIndex);
							if (viewEntry != null && viewEntry[0] != null) {
								CellEditor2 editor = (CellEditor2) viewEntry[0];
								int[] indices = (int[]) viewEntry[1];
								int rowIdx = indices[0];
								int colIdx = indices[1];
								if ((rowIdx != -1) && (colIdx != -1) && (editor != null)) {
									editor.getItem((byte) 0, rowIdx);
								}
							}
						}
					}
				}
				rowIndex = argRect.firstRow;

				break;
			case 16:
				pushError((short) 13);
				return;
			case 121:
				pushError((short) 13);
				return;
			default:
				if (CellStyleHelper.isErrorType(argType))
					pushError(argType);
				else
					pushError((short) 7);
				return;
			}
		}
		// Stored rows are 0-based; this increment produces the 1-based numbers that are pushed.
		++rowIndex;

		if (hasScope) {
			MatrixToken result = newMatrix(rowCount, 1);
			for (int row = 0; row < rowCount; ++row) {
				result.setCell(row, 0, (long) (rowIndex + row));
			}
			pushMatrix(result);
		} else {
			pushNumber(rowIndex);
		}
	}

	/**
	 * Column counterpart of rowNumber: pushes the 1-based column of the current cell or the
	 * argument's first column, or in an array context a one-row matrix of consecutive numbers.
	 * 0-based columns 2 to 4 give 3, 4, 5.
	 */
	private void columnNumber(ArrayList args) {
		int columnIndex;
		int columnCount = 1;

		CellRange selection = context.getScope();
		boolean hasScope = context.isArrayContext();
		if (args.size() == 0) {
			if ((hasScope) && (selection != null)) {
				columnCount = selection.getEndCol() - selection.getStartCol() + 1;

				columnIndex = selection.getStartCol();
			} else {
				columnIndex = context.getColumn();
			}
		} else {
			FormulaToken argToken = (FormulaToken) args.get(0);
			short argType = argToken.type();

			if (refResolver.countAreas(argToken) > 1) {
				pushError((short) 7);
				return;
			}
			switch (argType) {
			case 3:
			case 17:
				AreaToken areaToken = (AreaToken) argToken;
				columnIndex = areaToken.col;
				break;
			case 4:
			case 18:
				RectObject rectToken = (RectObject) argToken;
				if (hasScope) {
					columnCount = rectToken.lastCol - rectToken.firstCol + 1;
				}
				columnIndex = rectToken.firstCol;
				break;
			case 121:
				pushError((short) 13);
				return;
			default:
				if (CellStyleHelper.isErrorType(argType))
					pushError(argType);
				else
					pushError((short) 7);
				return;
			}
		}
		++columnIndex;

		if (hasScope) {
			MatrixToken result = newMatrix(1, columnCount);
			for (int col = 0; col < columnCount; ++col) {
				result.setCell(0, col, (long) (columnIndex + col));
			}
			pushRef(result);
		} else {
			pushNumber(columnIndex);
		}
	}

	/**
	 * Pushes the row count, or column count when getRowCount is false, of a rectangle, 3D area or
	 * array, and 1 for any other non-error argument such as a single cell or number. Multi-area
	 * arguments and types 5, 6 and 109 give error 7, a type 121 list error 13, and an error-typed
	 * argument is pushed as its own error.
	 */
	private void countDimension(ArrayList args, boolean getRowCount) {
		FormulaToken argToken = (FormulaToken) args.get(0);
		short argType = argToken.type();
		int result = 1;

		if (refResolver.countAreas(argToken) > 1) {
			pushError((short) 7);
			return;
		}
		switch (argType) {
		case 4:
		case 16:
		case 18:
			result = getRowCount ? CellStyleHelper.rowCount(argToken)
					: CellStyleHelper.colCount(argToken);
			break;
		case 5:
		case 6:
		case 109:
			pushError((short) 7);
			return;
		case 121:
			pushError((short) 13);
			return;
		default:
			if (CellStyleHelper.isErrorType(argType)) {
				pushError(argType);
				return;
			}
			break;
		}

		pushNumber(result);
	}

	/**
	 * Pushes the 1-based position of arg1 in a one-row or one-column range arg2. Match type 0 uses
	 * the cached exact search with wildcards, a positive type the sorted last-not-greater search,
	 * and a negative type the descending scan; only the sign counts, so 0.3 acts as 1 and the
	 * default is 1. Error-typed arguments are pushed first, and a range that is not a reference or
	 * array gives error 9.
	 */
	private void matchPosition(ArrayList args) {
		int argCount = args.size();

		for (int i = 0; i < argCount; ++i) {
			FormulaToken argToken = (FormulaToken) args.get(i);
			short argType = argToken.type();

			if (CellStyleHelper.isErrorType(argType)) {
				pushError(argType);
				return;
			}
			if ((i == 1) && (argType != 3) && (argType != 17) && (argType != 4) && (argType != 18) && (argType != 16)) {

				pushError((short) 9);
				return;
			}
		}

		FormulaToken arg1 = (FormulaToken) args.get(1);
		short type1 = arg1.type();

		if ((refResolver.countAreas(arg1) > 1) || (type1 == 121)) {
			pushError((short) 7);
			return;
		}

		int rows = CellStyleHelper.rowCountIn(context.getSheet(), arg1);
		int cols = CellStyleHelper.colCountIn(context.getSheet(), arg1);

		if ((rows != 1) && (cols != 1)) {
			pushError((short) 9);
			return;
		}

		ValueGrid rangeValues;
		boolean argElementIsNum = type1 == 16;
		if (argElementIsNum) {
			MatrixToken matrix = (MatrixToken) arg1;
			rangeValues = matrix;
			// For an array with a startRow..endRow window the searched height shrinks to it, e.g.
			// startRow 2 and endRow 5 limit it to 4 rows.
			if (matrix.endRow >= 0 && matrix.startRow >= 0) {
				rows = Math.min(rows, matrix.endRow - matrix.startRow + 1);
			}
		} else {
			CellRangeIterator iter = refResolver.rangeIterator;
			iter.init2(context.getSheet(), arg1, false, false);
			rangeValues = iter;
		}

		Object unusedValue = null;
		int matchType = 1;
		if (argCount == 3) {
			double matchTypeCode = evalNumber((FormulaToken) args.get(2));
			if (Double.isNaN(matchTypeCode)) {
				return;
			}
			if (matchTypeCode < 0.0D)
				matchType = -1;
			else if (matchTypeCode == 0.0D) {
				matchType = 0;
			}

		}

		Object lookupValue = valueFrom((FormulaToken) args.get(0));

		if ((lookupValue instanceof ErrorValue)) {
			int code = ((ErrorValue) lookupValue).getCode();
			pushError((short) code);
			return;
		}

		// A 1x1 range is searched as a row.
		boolean byColumn = rows == 1;
		int length = byColumn ? cols : rows;

		int matchIndex;
		if (matchType == 0)
			matchIndex = findMatchIndex(lookupValue, rangeValues, length, byColumn, false);
		else if (matchType > 0)
			matchIndex = binarySearchLast(lookupValue, rangeValues, length, byColumn);
		else
			matchIndex = linearMatchFirst(lookupValue, rangeValues, length, byColumn);

		if (matchIndex < 0) {
			pushError((short) 9);
		} else
			pushNumber(matchIndex + 1);
	}

	/**
	 * Pushes the element or sub-reference that 1-based row, column and area numbers select. Row
	 * and column pass through CellCompare.truncate, where 0 means a whole column or row; negatives
	 * give error 7, as does an area of 0 or less, and values above 2147483647 give error 13.
	 * References go through subRange, a type 121 list first picks its area, and a type 16 array is
	 * sliced here. A scalar number is returned only for row and column up to 1.
	 */
	private void indexReference(ArrayList args) {
		int argCount = args.size();

		FormulaToken argToken1 = (FormulaToken) args.get(0);
		short arg1Type = argToken1.type();
		FormulaToken rowToken = (FormulaToken) args.get(1);
		FormulaToken columnToken = null;
		FormulaToken areaToken = null;
		double areaValue = 1.0D;
		int areaIndex = 1;
		if (argCount > 2) {
			columnToken = (FormulaToken) args.get(2);
			if (argCount == 4) {
				areaToken = (FormulaToken) args.get(3);
			}
		}

		double rowValue = evalNumber(rowToken);
		if (Double.isNaN(rowValue)) {
			return;
		}
		rowValue = CellCompare.truncate(rowValue);
		if (rowValue < 0.0D) {
			pushError((short) 7);
			return;
		}

		double columnValue = 0.0D;
		if (argCount > 2) {
			columnValue = evalNumber(columnToken);
			if (Double.isNaN(columnValue)) {
				return;
			}
			columnValue = CellCompare.truncate(columnValue);
			if (columnValue < 0.0D) {
				pushError((short) 7);
				return;
			}

			if (argCount == 4) {
				areaValue = evalNumber(areaToken);
				if (Double.isNaN(areaValue)) {
					return;
				}
				areaValue = CellCompare.truncate(areaValue);
				if (areaValue <= 0.0D) {
					pushError((short) 7);
					return;
				}

			}

		}

		if ((rowValue > 2.147483647E9D) || (columnValue > 2.147483647E9D)
				|| (areaValue > 2.147483647E9D)) {
			pushError((short) 13);
			return;
		}
		int rowArg = (int) rowValue;
		int columnArg = (int) columnValue;
		int areaArg = (int) areaValue;

		if (CellStyleHelper.isReferenceType(arg1Type)) {
			// A single reference has only area 1, so any larger area number gives error 13.
			if (areaArg > areaIndex)
				pushError((short) 13);
			else
				subRange(argToken1, rowArg, columnArg, argCount);
		} else if (arg1Type == 121) {
			MatrixToken areaList = (MatrixToken) argToken1;
			if (areaArg > areaList.cols) {
				pushError((short) 13);
				return;
			}
			// Area numbers are 1-based positions along the first row of the list.
			subRange((FormulaToken) areaList.getCell(0, areaArg - 1), rowArg, columnArg, argCount);
		} else if (arg1Type == 16) {
			MatrixToken currentGroup = (MatrixToken) argToken1;

			int refRowCount = currentGroup.rows;
			int refColumnCount = currentGroup.cols & 0xFFFF;
			if (areaArg > 1) {
				pushError((short) 13);
				return;
			}
			if (rowArg == 0) {
				if (columnArg == 0) {
					pushRef(argToken1);
					return;
				}
				if (columnArg > refColumnCount) {
					pushError((short) 13);
					return;
				}
				// Row 0 with a column number selects that whole column of the array as a rows x 1
				// matrix.
				MatrixToken result = newMatrix(refRowCount, 1);

				for (int refRowIndex = 0; refRowIndex < refRowCount; ++refRowIndex) {
					result.setCell(refRowIndex, 0, currentGroup.getCell(
							refRowIndex, columnArg - 1));

				}

				pushMatrix(result);
			} else if (columnArg == 0) {
				// With only a row number on a one-row array, the number walks along the columns:
				// an array 10, 20, 30 with row 2 gives 20.
				if ((argCount == 2) && (refRowCount == 1)) {
					if (rowArg > refColumnCount) {
						pushError((short) 13);
						return;
					}
					pushValue(currentGroup.getCell(0, rowArg - 1));
				} else {
					if (rowArg > refRowCount) {
						pushError((short) 13);
						return;
					}
					MatrixToken result = newMatrix(1, refColumnCount);
					for (int i = 0; i < refColumnCount; ++i) {
						result.setCell(0, i,
								currentGroup.getCell(rowArg - 1, i));
					}

					pushMatrix(result);
				}
			} else if ((rowArg <= refRowCount) && (columnArg <= refColumnCount))
				pushValue(currentGroup.getCell(rowArg - 1, columnArg - 1));
			else
				pushError((short) 13);
		} else if (arg1Type == 122) {
			pushError((short) 7);
		} else if ((rowArg <= 1) && (columnArg <= 1)) {
			switch (arg1Type) {
			case 0:
			case 1:
				double inValue = evalNumber(argToken1);
				pushNumber(inValue);

				break;
			default:
				pushError((short) 7);
			}

		} else
			pushError((short) 13);
	}

	/**
	 * Computes the sub-reference of a single area. With two arguments the index walks along a
	 * one-row or one-column range; otherwise row and column pick a cell, and a 0 in either keeps
	 * the whole line of the other. A multi-area reference gives error 7, while a missing area, an
	 * out-of-range index or a two-dimensional range in the two-argument form gives error 13.
	 */
	private void subRange(FormulaToken argToken1, int rowIndex,
			int columnIndex, int argCount) {
		int areaCount = refResolver.countAreas(argToken1);
		int refRowCount = 1;
		int refColumnCount = 1;

		if (areaCount > 1) {
			pushError((short) 7);
			return;
		}
		short arg1Type = argToken1.type();

		if (areaCount < 1) {
			pushError((short) 13);
			return;
		}

		// Single cells keep the 1x1 size set above; only types 4 and 18 report their real size
		// from the range.
		CellRange currentRange = CellRange.fromToken(argToken1, context.getSheet());
		if ((arg1Type == 4) || (arg1Type == 18)) {
			refRowCount = currentRange.endRow - currentRange.startRow + 1;
			refColumnCount = currentRange.endColumn - currentRange.startColumn + 1;
		}
		if ((currentRange == null) || ((argCount != 2) && ((rowIndex > refRowCount) || (columnIndex > refColumnCount))) || ((argCount == 2) && (refRowCount != 1) && (refColumnCount != 1)) || ((argCount == 2) && (rowIndex > (refRowCount >= refColumnCount ? refRowCount
						: refColumnCount)))) {

			pushError((short) 13);
			return;
		}
		CellRange currentGroup = null;
		if (argCount == 2) {
			if (rowIndex == 0) {
				pushRef(argToken1);
				return;
			}
			currentGroup = (CellRange) currentRange.clone();

			currentGroup.reset();
			// A one-column range starting at row 9 with index 3 becomes the cell at row 9 + 3 - 1
			// = 11 in the same column. The single-cell branches set end fields to -1, while the
			// whole-line branches set real end values.
			currentGroup.startRow = refRowCount == 1 ? currentRange.startRow
					: currentRange.startRow + rowIndex - 1;
			currentGroup.endRow = -1;
			currentGroup.startColumn = refColumnCount == 1 ? currentRange.startColumn
					: currentRange.startColumn + rowIndex - 1;
			currentGroup.endColumn = -1;
			pushRef(currentGroup.toToken());
		} else if (rowIndex == 0) {
			if (columnIndex == 0) {
				pushRef(argToken1);
				return;
			}
			if (refRowCount == 1) {
				if (columnIndex > refColumnCount) {
					pushError((short) 13);
					return;
				}

				currentGroup = (CellRange) currentRange.clone();

				currentGroup.startRow = currentRange.startRow;
				currentGroup.endRow = -1;
				currentGroup.startColumn = (currentRange.startColumn + columnIndex - 1);
				currentGroup.endColumn = -1;
				pushRef(currentGroup.toToken());
			} else if (refColumnCount == 1) {
				pushRef(argToken1);
			} else {
				currentGroup = (CellRange) currentRange.clone();

				currentGroup.startRow = currentRange.startRow;
				currentGroup.endRow = currentRange.endRow;
				currentGroup.startColumn = (currentRange.startColumn + columnIndex - 1);

				currentGroup.endColumn = currentGroup.startColumn;
				pushRef(currentGroup.toToken());
			}
		} else if (columnIndex == 0) {
			if (refColumnCount == 1) {
				if (rowIndex <= refRowCount) {
					currentGroup = (CellRange) currentRange.clone();

					currentGroup.startRow = (currentRange.startRow + rowIndex - 1);
					currentGroup.endRow = -1;
					currentGroup.startColumn = currentRange.startColumn;
					currentGroup.endColumn = -1;
					pushRef(currentGroup.toToken());
				} else {
					pushError((short) 13);
				}
			} else if (refRowCount == 1)
				pushRef(argToken1);
			else {
				currentGroup = (CellRange) currentRange.clone();

				currentGroup.startRow = (currentRange.startRow + rowIndex - 1);
				currentGroup.endRow = currentGroup.startRow;
				currentGroup.startColumn = currentRange.startColumn;
				currentGroup.endColumn = currentRange.endColumn;
				pushRef(currentGroup.toToken());
			}
		} else {
			currentGroup = (CellRange) currentRange.clone();

			currentGroup.startRow = (currentRange.startRow + rowIndex - 1);
			currentGroup.endRow = -1;
			currentGroup.startColumn = (currentRange.startColumn + columnIndex - 1);
			currentGroup.endColumn = -1;
			pushRef(currentGroup.toToken());
		}
	}

	/**
	 * Builds a reference moved by arg1 rows and arg2 columns from arg0, with optional height and
	 * width defaulting to the source's size. Error-typed arguments are pushed first. A result
	 * starting before row or column 0, or ending past row 1048575 or column 16383, gives error 13.
	 */
	private void offsetReference(ArrayList args) {
		int argCount = args.size();

		for (int i = 0; i < argCount; ++i) {
			FormulaToken argToken = (FormulaToken) args.get(i);
			short argType = argToken.type();

			if (CellStyleHelper.isErrorType(argType)) {
				pushError(argType);
				return;
			}
		}

		FormulaToken argToken1 = (FormulaToken) args.get(1);
		FormulaToken argToken2 = (FormulaToken) args.get(2);
		FormulaToken argToken3 = null;
		FormulaToken argToken4 = null;
		short argToken3Index = -1;
		short argToken4Index = -1;

		if (argCount > 3) {
			argToken3 = (FormulaToken) args.get(3);
			argToken3Index = argToken3.type();
			if (argCount == 5) {
				argToken4 = (FormulaToken) args.get(4);
				argToken4Index = argToken4.type();
			}
		}

		double rows = evalNumber(argToken1);
		if (Double.isNaN(rows)) {
			return;
		}
		// Adding 1e-7 before flooring absorbs tiny shortfalls: 1.99999999 moves 2 rows while 1.5
		// moves 1.
		rows = Math.floor(rows + 1.0E-7D);
		double cols = evalNumber(argToken2);
		if (Double.isNaN(cols)) {
			return;
		}
		cols = Math.floor(cols + 1.0E-7D);

		FormulaToken firstArg = (FormulaToken) args.get(0);
		short firstArgType = firstArg.type();
		CellRange source = CellRange.fromToken(firstArg, context.getSheet());

		// fromToken giving null for the first argument results in error 7.
		if (source == null) {
			pushError((short) 7);
			return;
		}
		int h = 1;
		int w = 1;
		if ((firstArgType == 4) || (firstArgType == 18)) {
			h = Math.abs(source.endRow - source.startRow) + 1;
			w = Math.abs(source.endColumn - source.startColumn) + 1;
		}

		if (argCount > 3) {
			if (argToken3Index != 118) {
				double height = evalNumber(argToken3);
				if (Double.isNaN(height)) {
					return;
				}
				// Height and width use the absolute floored value: -2 means 2, -0.5 floors to -1
				// and means 1, while 0.5 floors to 0 and gives error 13. Type 118 arguments keep
				// the source's size.
				h = (int) Math.abs(Math.floor(height));
				if (h == 0) {
					pushError((short) 13);
					return;
				}

			}

			if (argCount == 5 && argToken4Index != 118) {
				double width = evalNumber(argToken4);
				if (Double.isNaN(width)) {
					return;
				}
				w = (int) Math.abs(Math.floor(width));
				if (w == 0) {
					pushError((short) 13);
					return;
				}

			}

		}

		CellRange moveRange = (CellRange) source.clone();
		moveRange.startRow = source.startRow + (int) rows;
		if ((moveRange.startRow < 0) || (moveRange.startRow > 1048575)) {
			pushError((short) 13);
			return;
		}
		moveRange.endRow = (moveRange.startRow + h - 1);

		if (moveRange.endRow > 1048575) {
			pushError((short) 13);
			return;
		}
		moveRange.startColumn = source.startColumn + (int) cols;
		if ((moveRange.startColumn < 0) || (moveRange.startColumn > 16383)) {
			pushError((short) 13);
			return;
		}
		moveRange.endColumn = (moveRange.startColumn + w - 1);

		if (moveRange.endColumn > 16383) {
			pushError((short) 13);
			return;
		}

		pushRef(moveRange.toToken());
	}

	/**
	 * Parses the text of arg0 as a cell or range reference relative to the current cell and pushes
	 * it; arg1 equal to 0 selects R1C1 parsing, any other number A1. If parsing fails, the text is
	 * looked up as a defined name that must resolve to exactly one range; otherwise error 13.
	 */
	private void parseReference(Document2 document2, ArrayList args) {
		int argCount = args.size();

		FormulaToken textToken = (FormulaToken) args.get(0);
		FormulaToken modeToken = null;
		if (argCount == 2) {
			modeToken = (FormulaToken) args.get(1);
		}
		// When this is null a failed parse gives error 13 without trying a name lookup.
		SheetModel2 sheetModel = refResolver.getSheet(document2);

		int rowIndex = context.getRow();
		int columnIndex = context.getColumn();
		String format = textFrom(textToken);
		if (format == null) {
			return;
		}
		double mode = 1.0D;
		if (argCount == 2) {
			mode = evalDouble(modeToken);
			if (Double.isNaN(mode)) {
				return;
			}
		}
		boolean isR1C1 = mode == 0.0D;

		String regionRefString = ArgSeparator.normalize(format);
		int dotdotIndex = regionRefString.indexOf("..");
		// a run of two or more dots separates the corners of a range
		if (dotdotIndex >= 0) {
			// Rewrites each run of two or more dots as one colon: A1...B3 appends A1, then a
			// colon, skips to index 5 and appends B3, giving A1:B3.
			int idx = 0;
			int formlen = regionRefString.length();
			StringBuffer formBuffer = new StringBuffer(formlen);
			while (dotdotIndex >= 0) {
				for (int i = idx; i < dotdotIndex; ++i) {
					formBuffer.append(regionRefString.charAt(i));
				}

				formBuffer.append(':');
				idx = dotdotIndex + 2;
				for (; idx < formlen; ++idx) {
					if (regionRefString.charAt(idx) == '.'); else
						break;
				}

				dotdotIndex = regionRefString.indexOf("..", idx);
			}
			for (int i = idx; i < formlen; ++i)
				formBuffer.append(regionRefString.charAt(i));

			regionRefString = formBuffer.toString();
		}
		CellRange range = CellReferenceParser.parseRangeStatic(regionRefString, sheetModel,
				rowIndex, columnIndex, isR1C1);

		if (range == null) {
			if (sheetModel == null) {
				pushError((short) 13);
				return;
			}
			DefinedName dn = null;
			PrintNames pn = PrintNames.find(sheetModel.getSheet());
			if (pn != null) {
				DefinedName nameObject = pn.findName(sheetModel,
						regionRefString);
				dn = nameObject;
			}

			if (dn != null) {
				CellRange[] ranges = dn.getRanges(sheetModel);
				if ((ranges == null) || (ranges.length > 1)
						|| (ranges[0] == null)) {
					pushError((short) 13);
					return;
				} else {
					range = (CellRange) ranges[0].clone();
					// A named range of type 15, or a parsed range of type 17 or 18, goes through
					// toStatic on a clone before it is pushed.
					if (range.type() == 15)
						range.toStatic();
				}
			} else {
				pushError((short) 13);
				return;
			}
		} else {
			range = (CellRange) range.clone();
			short rangeType = range.type();
			if ((rangeType == 17) || (rangeType == 18))
				range.toStatic();
		}
		pushRef(range.toToken());
	}

	/**
	 * Builds an address string from floored row and column numbers, an optional reference type
	 * (default 1), a style flag (default 1, A1 when non-zero) and an optional sheet name; type 118
	 * arguments keep their defaults. A non-empty sheet name is wrapped as 'name'! and an empty one
	 * becomes just !.
	 */
	private void buildAddress(ArrayList args) {
		int argCount = args.size();

		FormulaToken rowToken = (FormulaToken) args.get(0);
		FormulaToken columnToken = (FormulaToken) args.get(1);
		FormulaToken absNumToken = null;
		FormulaToken referenceToken = null;
		FormulaToken workSheetToken = null;
		short absNumTokenIndex = -1;
		short referenceTokenIndex = -1;

		if (argCount > 2) {
			absNumToken = (FormulaToken) args.get(2);
			absNumTokenIndex = absNumToken.type();

			if (argCount > 3) {
				referenceToken = (FormulaToken) args.get(3);
				referenceTokenIndex = referenceToken.type();

				if (argCount == 5) {
					workSheetToken = (FormulaToken) args.get(4);
				}
			}
		}

		double absNum = 1.0D;
		double a1Num = 1.0D;
		String workSheet = "";

		double rowValue = evalNumber(rowToken);
		if (Double.isNaN(rowValue)) {
			return;
		}
		rowValue = Math.floor(rowValue);

		double columnValue = evalNumber(columnToken);
		if (Double.isNaN(columnValue)) {
			return;
		}
		columnValue = Math.floor(columnValue);

		if (argCount > 2) {
			if (absNumTokenIndex != 118) {
				absNum = evalNumber(absNumToken);
				if (Double.isNaN(absNum)) {
					return;
				}
			}
			if (argCount > 3) {
				if (referenceTokenIndex != 118) {
					a1Num = evalDouble(referenceToken);
				}
				// Checked even when the argument was skipped, in which case a1Num is still 1.
				if (Double.isNaN(a1Num)) {
					return;
				}
				if (argCount == 5) {
					if (workSheetToken.type() != 118) {
						String workSheetString = textFrom(workSheetToken);

						if (workSheetString == null) {
							return;
						}
						if (workSheetString.equalsIgnoreCase(""))
							workSheet = "!";
						else {
							workSheet = new StringBuilder().append("'").append(workSheetString).append(
									"'!").toString();
						}
					}
				}
			}
		}

		// The casts saturate, so a row of 1e12 becomes Integer.MAX_VALUE and then fails the range
		// check in formatAddress with error 7.
		String addressString = formatAddress((int) rowValue, (int) columnValue,
				(int) absNum, (int) a1Num, workSheet);

		if (addressString == null) {
			return;
		}

		pushText(addressString);
	}

	/**
	 * Formats one address, pushing error 7 and returning null when out of range; types 5 to 8 act
	 * like 1 to 4 because referenceType % 4 is used. In A1 style rows 1 to 1048576 and columns 1
	 * to 16384 are required: 1 puts $ before column name and row, 2 only before the row, 3 only
	 * before the column name, 0 before neither. In R1C1 style relative parts may be zero or
	 * negative and go in brackets, with 0 left out, e.g. type 4 with row -2 and column 0 gives
	 * R[-2]C.
	 */
	private String formatAddress(int rowIndex, int columnIndex, int referenceType, int referenceMode, String workSheetName) {
		String addressString = null;
		int maxRow = 1048576;
		int maxColumn = 16384;

		if (referenceMode != 0) {
			if ((rowIndex < 1) || (rowIndex > maxRow) || (columnIndex < 1) || (columnIndex > maxColumn) || (referenceType < 1) || (referenceType > 8)) {
				pushError((short) 7);
				return null;
			}
			if (referenceType % 4 == 1) {
				addressString = new StringBuilder().append(workSheetName).append("$").append(SheetUtils.getColumnName(columnIndex - 1)).append("$").append(rowIndex).toString();
			} else if (referenceType % 4 == 2) {
				addressString = new StringBuilder().append(workSheetName).append(SheetUtils.getColumnName(columnIndex - 1)).append("$").append(rowIndex).toString();
			} else if (referenceType % 4 == 3) {
				addressString = new StringBuilder().append(workSheetName).append("$").append(SheetUtils.getColumnName(columnIndex - 1)).append(rowIndex).toString();
			} else if (referenceType % 4 == 0) {
				addressString = new StringBuilder().append(workSheetName).append(SheetUtils.getColumnName(columnIndex - 1)).append(rowIndex).toString();
			}
		} else {
			if ((rowIndex < -1048575) || (rowIndex > maxRow) || (columnIndex < -16383) || (columnIndex > maxColumn) || (referenceType < 1) || (referenceType > 8))
			{
				pushError((short) 7);
				return null;
			}
			if (referenceType % 4 == 1) {
				if ((rowIndex <= 0) || (columnIndex <= 0)) {
					pushError((short) 7);
					return null;
				}
				addressString = new StringBuilder().append(workSheetName).append("R").append(rowIndex).append("C").append(columnIndex).toString();
			} else if (referenceType % 4 == 2) {
				if ((rowIndex <= 0) || (Math.abs(columnIndex) == maxColumn)) {
					pushError((short) 7);
					return null;
				}
				if (columnIndex == 0)
					addressString = new StringBuilder().append(workSheetName).append("R").append(rowIndex).append("C").toString();
				else
					addressString = new StringBuilder().append(workSheetName).append("R").append(rowIndex).append("C").append("[").append(columnIndex).append("]").toString();
			} else if (referenceType % 4 == 3) {
				if ((columnIndex <= 0) || (Math.abs(rowIndex) == maxRow)) {
					pushError((short) 7);
					return null;
				}
				if (rowIndex == 0)
					addressString = new StringBuilder().append(workSheetName).append("R").append("C").append(columnIndex).toString();
				else
					addressString = new StringBuilder().append(workSheetName).append("R").append("[").append(rowIndex).append("]").append("C").append(columnIndex).toString();
			} else if (referenceType % 4 == 0) {
				if ((Math.abs(rowIndex) == maxRow) || (Math.abs(columnIndex) == maxColumn)) {
					pushError((short) 7);
					return null;
				}
				if ((rowIndex == 0) && (columnIndex == 0))
					addressString = new StringBuilder().append(workSheetName).append("R").append("C").toString();
				else if (rowIndex == 0)
					addressString = new StringBuilder().append(workSheetName).append("R").append("C").append("[").append(columnIndex).append("]").toString();

				else if (columnIndex == 0)
					addressString = new StringBuilder().append(workSheetName).append("R").append("[").append(rowIndex).append("]").append("C").toString();

				else {
					addressString = new StringBuilder().append(workSheetName).append("R").append("[").append(rowIndex).append("]").append("C").append("[").append(columnIndex).append("]").toString();
				}

			}

		}

		return addressString;
	}

	/**
	 * For each cell of the index matrix in arg0, takes the same cell of the argument it names and
	 * pushes the resulting matrix; index 2 reads args[2], the second choice. Every other argument
	 * is first replaced in the list by toRange, so the caller's list is changed. A non-numeric or
	 * out-of-range index puts error value 7 in that cell only, and an error in the index cell is
	 * copied through.
	 */
	private void chooseValues(ArrayList args) {
		int argCount = args.size();

		MatrixToken indexMatrix = (MatrixToken) args.get(0);
		int rows = indexMatrix.rows;
		int cols = indexMatrix.cols & 0xFFFF;

		for (int i = 1; i < argCount; ++i) {
			FormulaToken argToken = (FormulaToken) args.get(i);
			args.set(i, refResolver.toRange(argToken));
		}

		MatrixToken valueRange = newMatrix(rows, cols);

		// When the index matrix has a startRow..endRow window only those rows are filled; the
		// other cells keep whatever newMatrix put there.
		int startRow = indexMatrix.startRow < 0 ? 0 : indexMatrix.startRow;
		int endRow = indexMatrix.endRow < 0 ? rows : indexMatrix.endRow + 1;

		for (int row = startRow; row < endRow; ++row) {
			for (int column = 0; column < cols; ++column) {
				Object value = indexMatrix.getCell(row, column);

				if ((value instanceof ErrorValue)) {
					valueRange.setCell(row, column, value);
					continue;
				}
				double indexDouble = toDouble(value);
				if (Double.isNaN(indexDouble)) {
					valueRange.setCell(row, column, ErrorValue
							.fromCode(7));
					continue;
				}
				// Fractional indexes truncate toward zero, so 2.7 picks the second choice and 0.5
				// gives error value 7.
				int index = (int) indexDouble;
				if ((index < 1) || (index >= argCount)) {
					valueRange.setCell(row, column, ErrorValue
							.fromCode(7));
					continue;
				}

				value = ((MatrixToken) args.get(index)).getCell(row, column);

				if ((value instanceof FormulaToken)) {
					value = valueFrom((FormulaToken) value);
				}

				valueRange.setCell(row, column, value);
			}

		}

		pushRef(valueRange);
	}

	/**
	 * During a refresh, the value for this cell's topicId is looked up in
	 * RTDUpdateEventImpl.refreshData, whose first row holds topic ids and second row values;
	 * nothing is pushed when the id is absent. Otherwise an argument list seen before reuses its
	 * stored result and topic id. A new list gets the next topic id, reuses or starts the server
	 * object for its first two arguments, and connects with the remaining arguments as topic
	 * strings.
	 */
	private void rtdConnect(ArrayList args) {
		CellValue resultCell = (CellValue) context.getFormula();

		if (RTDUpdateEventImpl.isRefreshResult()) {
			Object[][] refreshItems = (Object[][]) RTDUpdateEventImpl.refreshData;
			for (int i = 0; i < refreshItems[0].length; ++i) {
				long topicId = ((Integer) refreshItems[0][i]).longValue();
				if (resultCell.topicId == topicId) {
					pushValue(refreshItems[1][i]);
					return;
				}
			}
		} else {
			ArrayList currentArgs = (ArrayList) args.clone();
			ArrayList keys = new ArrayList();
			Object comObject = null;

			keys.add((FormulaToken) currentArgs.get(0));
			keys.add((FormulaToken) currentArgs.get(1));

			// indexOf uses ArrayList.equals, which compares the tokens element by element with
			// their own equals.
			long index = argLists.indexOf(currentArgs);

			int cIndex = this.keyLists.indexOf(keys);

			if (cIndex == -1) {
				this.keyLists.add(keys);
			}

			if (index == -1) {
				// Topic ids equal the position in argLists and results, since all three grow
				// together only here.
				long tmpRefId = this.refIdCounter++;
				resultCell.topicId = tmpRefId;
				this.argLists.add(currentArgs);

				int count = args.size();
				// Topics are arguments 2 onward converted by textFrom, so three arguments give one
				// topic.
				String[] topics = new String[count - 2];
				for (int i = 2; i < count; ++i) {
					topics[(i - 2)] = textFrom((FormulaToken) args.get(i));
				}

				if (cIndex == -1) {
					RTDUpdateEventImpl rtd = new RTDUpdateEventImpl();
					Object[] outValue = Tools.createInstance(rtd, textFrom((FormulaToken) args.get(0)));

					comObject = outValue[1];
					this.comObjects.add(comObject);
					rtd.comList = this.comObjects;
					rtd.rtdCom = comObject;
					Tools.serverStart(new Object[] { comObject, outValue[2] });
				} else {
					comObject = this.comObjects.get(cIndex);
				}

				Object[] outValue = Tools.connectData(new Object[] { comObject, Long.valueOf(tmpRefId), topics });
				this.results.add(outValue[2]);
				pushValue(outValue[2]);
			} else {
				resultCell.topicId = index;
				pushValue(this.results.get((int) index));
			}
		}
	}

	/**
	 * Filters arg0 by the include array arg1 and pushes the kept rows or columns. A one-row
	 * include array as wide as the input filters columns; otherwise it must be one column as tall
	 * as the input and filters rows, else error 7. When nothing is kept, the optional third
	 * argument is pushed instead, or error 25 when it is absent or of type 118.
	 */
	private void filterValues(ArrayList args) {
		FormulaToken inArray = (FormulaToken) args.get(0);
		short inArrayType = inArray.type();

		if (CellStyleHelper.isErrorType(inArrayType)) {
			pushError(inArrayType);
			return;
		}
		if (refResolver.countAreas(inArray) > 1) {
			pushError((short) 13);
			return;
		}
		MatrixToken inArrayRange = evalMatrix(inArray);
		if (inArrayRange == null) {
			pushError((short) 7);
			return;
		}
		FormulaToken incArray = (FormulaToken) args.get(1);
		short incArrayType = incArray.type();

		if (CellStyleHelper.isErrorType(incArrayType)) {
			pushError(incArrayType);
			return;
		}
		if (refResolver.countAreas(incArray) > 1) {
			pushError((short) 13);
			return;
		}
		MatrixToken incArrayRange = evalMatrix(incArray);
		if (incArrayRange == null) {
			pushError((short) 7);
			return;
		}
		int position;
		if ((incArrayRange.rows == 1) && (inArrayRange.cols == incArrayRange.cols)) {
			position = 1;
		} else {
			if ((incArrayRange.cols != 1) || (inArrayRange.rows != incArrayRange.rows)) {
				pushError((short) 7);
				return;
			}
			position = 0;
		}

		// true when the include array is a column, i.e. rows are filtered
		boolean flag = position != 1;
		int totalRows = incArrayRange.rows;
		int totalCols = incArrayRange.cols & 0xFFFF;
		ArrayList positiveFlags = new ArrayList();
		for (int i = 0; i < totalRows; ++i) {
			for (int j = 0; j < totalCols; ++j) {
				Object value = incArrayRange.getCell(i, j);
				if ((value instanceof ErrorValue)) {
					pushError((short)((ErrorValue)value).getCode());
					return;
				}
				if ((value instanceof String)){
					pushError((short) 7);
					return;
				}
				double doubleValue = toDouble(value);
				if (Double.isNaN(doubleValue))
					return;
				// Any non-zero number keeps its line: include 1, 0, 2 on a 3-row input keeps rows
				// 0 and 2.
				if (doubleValue != 0.0D) {
					if (!flag)
						positiveFlags.add(Integer.valueOf(j));
					else
						positiveFlags.add(Integer.valueOf(i));
				}
			}
		}
		if (positiveFlags.size() < 1) {
			if (args.size() < 3) {
				pushError((short) 25);
			} else {
				FormulaToken ifEmptyArray = (FormulaToken) args.get(2);
				short ifEmptyArrayType = ifEmptyArray.type();

				if (ifEmptyArray.type() == 118) {
					pushError((short) 25);
					return;
				}
				if (CellStyleHelper.isErrorType(ifEmptyArrayType)){
					pushError(ifEmptyArrayType);
					return;
				}
				if (refResolver.countAreas(ifEmptyArray) > 1) {
					pushError((short) 13);
					return;
				}
				MatrixToken ifEmptyArrayRange = evalMatrix(ifEmptyArray);
				if (ifEmptyArrayRange == null) {
					pushError((short) 7);
					return;
				}
				pushMatrix(ifEmptyArrayRange);
			}
			return;
		}
		MatrixToken cr;
		if (!flag)
			cr = newMatrix(inArrayRange.rows, positiveFlags.size());
		else {
			cr = newMatrix(positiveFlags.size(), inArrayRange.cols & 0xFFFF);
		}
		int size = positiveFlags.size();
		for (int s = 0; s < size; ++s) {
			Integer number = (Integer) positiveFlags.get(s);
			// For column filtering r walks rows and s the kept columns; for row filtering r walks
			// columns. The stored flag value names the source line.
			for (int r = 0; r < (!flag ? inArrayRange.rows : inArrayRange.cols & 0xFFFF); ++r) {
				cr.setCell(!flag ? r : s, !flag ? s : r,
						inArrayRange.valueAt(!flag ? r : number.intValue(), !flag ? number.intValue() : r));
			}
		}
		pushMatrix(cr);
	}

	/**
	 * Sorts an array by one or more 1-based key indexes with orders 1 or -1 and an optional
	 * by-column flag. It then hands off to sortRowsByKey, sortColumnsByKey or, when the flag
	 * argument is an array, combineMatrices. Keys and orders may be numbers, ranges or numeric
	 * text read digit by digit. Single-cell and text inputs are pushed back unchanged and type 118
	 * pushes 0; no sort happens for them.
	 */
	private void sortByKeys(ArrayList args) {
		int argCount = args.size();

		FormulaToken inArray = (FormulaToken) args.get(0);
		short inArrayType = inArray.type();
		MatrixToken inArrayRange = evalMatrix(inArray);

		boolean rowByKey;
		switch (inArrayType) {
		case 0:
		case 1:
		case 4:
		case 16:
		case 18:
			rowByKey = true;
			break;
		case 3:
		case 17:
		case 109:
			pushMatrix(inArrayRange);
			rowByKey = false;
			break;
		case 118:
			pushNumber(0.0D);
			rowByKey = false;
			break;
		default:
			pushError((short) 7);
			return;
		}

		long[] keyIndices = {1L};
		long[] keyOrders = {1L};
		boolean[][] unmergedCellMap = {new boolean[1]};
		int mapShape = 0;
		Object outKey = null;
		Object outOrder = null;
		Object rejectedOrder = null;

		if (argCount > 1) {
			// sort index: a column number, a reference or a range
			FormulaToken keyToken = (FormulaToken) args.get(1);
			switch (keyToken.type) {
			case 0: {
				LongToken keyIntToken = (LongToken) keyToken;
				keyIndices = new long[] {keyIntToken.value};
				break;
			}
			case 1: {
				DoubleToken keyDoubleToken = (DoubleToken) keyToken;
				keyIndices = new long[] {(long) keyDoubleToken.value};
				break;
			}
			case 3:
			case 4:
			case 16:
			case 17:
			case 18: {
				MatrixToken keyRange = evalMatrix(keyToken);
				keyIndices = new long[keyRange.rows * keyRange.cols];
				for (int i = 0; i < keyRange.rows; ++i) {
					for (int j = 0; j < keyRange.cols; ++j) {
						Object value = keyRange.getCell(i, j);
						if (value instanceof ErrorValue) {
							if ((keyToken.type != 3) && (keyToken.type != 17)) {
								pushError((short) 7);
								return;
							}
							pushError((short) ((ErrorValue) value).getCode());
							return;
						}
						if (!(value instanceof Long) && !(value instanceof Integer)) {
							if (!(value instanceof Double)) {
								if ((value != null) && !(value instanceof Boolean)) {
									if (value instanceof String) {
										String text = (String) value;
										boolean integerPart = true;
										for (int id = 0; id < text.length(); ++id) {
											// Only digits and '.' are accepted; anything at or
											// below '/' or above '9' gives error 7.
											if ((text.charAt(id) != '.') && ((text.charAt(id) <= '/') || (text.charAt(id) > '9'))) {
												pushError((short) 7);
												return;
											}
											if (text.charAt(id) == '.') {
												integerPart = false;
											}
											if (integerPart) {
												// integerPart stays false after the first '.', so
												// 12.7 accumulates 1, then 12, and gives key 12.
												keyIndices[i * keyRange.cols + j] *= 10L;
												keyIndices[i * keyRange.cols + j] += (long) (text.charAt(id) - '0');
											}
										}
										continue;
									}
									pushError((short) 11);
									return;
								}
								pushError((short) 7);
								return;
							}
							keyIndices[i * keyRange.cols + j] = ((Double) value).longValue();
						} else {
							keyIndices[i * keyRange.cols + j] = ((Number) value).longValue();
						}
					}
				}
				break;
			}
			case 109: {
				StringToken keyTextToken = (StringToken) keyToken;
				String text = (String) keyTextToken.value;
				keyIndices = new long[1];
				for (int id = 0; id < text.length(); ++id) {
					boolean integerPart = true;
					if ((text.charAt(id) != '.') && ((text.charAt(id) <= '/') || (text.charAt(id) > '9'))) {
						pushError((short) 7);
						return;
					}
					if (text.charAt(id) == '.') {
						integerPart = false;
					}
					if (integerPart) {
						keyIndices[0] *= 10L;
						keyIndices[0] += (long) (text.charAt(id) - '0');
					}
				}
				break;
			}
			case 118:
				keyIndices[0] = 1L;
				break;
			default: {
				Object value = valueFrom(keyToken);
				if (value instanceof ErrorValue) {
					pushError((short) ((ErrorValue) value).getCode());
					return;
				}
				pushError((short) 11);
				return;
			}
			}

			if (argCount > 2) {
				// sort order: 1 ascending, -1 descending
				FormulaToken orderToken = (FormulaToken) args.get(2);
				switch (orderToken.type) {
				case 0: {
					LongToken orderIntToken = (LongToken) orderToken;
					keyOrders = new long[] {orderIntToken.value};
					break;
				}
				case 1: {
					DoubleToken orderDoubleToken = (DoubleToken) orderToken;
					// A decimal order in [1, 2) means 1 and one in [-1, 0) means -1: 1.5 sorts
					// ascending, -0.5 descending, and 0.5 gives error 7.
					if ((orderDoubleToken.value >= 1.0) && (orderDoubleToken.value < 2.0)) {
						keyOrders[0] = 1L;
						break;
					}
					if ((orderDoubleToken.value >= -1.0) && (orderDoubleToken.value < 0.0)) {
						keyOrders[0] = -1L;
						break;
					}
					pushError((short) 7);
					return;
				}
				case 3:
				case 4:
				case 16:
				case 17:
				case 18: {
					MatrixToken orderRange = evalMatrix(orderToken);
					keyOrders = new long[orderRange.rows * orderRange.cols];
					for (int i = 0; i < orderRange.rows; ++i) {
						for (int j = 0; j < orderRange.cols; ++j) {
							Object value = orderRange.getCell(i, j);
							if (value instanceof ErrorValue) {
								if ((orderToken.type != 3) && (orderToken.type != 17)) {
									pushError((short) 7);
									return;
								}
								pushError((short) ((ErrorValue) value).getCode());
								return;
							}
							if (!(value instanceof Long) && !(value instanceof Integer)) {
								if ((value == null) || (value instanceof Boolean)) {
									pushError((short) 7);
									return;
								}
								if (value instanceof String) {
									String text = (String) value;
									for (int id = 0; id < text.length(); ++id) {
										if ((text.charAt(id) != '.') && ((text.charAt(id) <= '/') || (text.charAt(id) > '9'))
												&& (text.charAt(id) != '-')) {
											pushError((short) 7);
											return;
										}
									}
									// Text orders in a range are recognised by prefix: 1 or 1.x
									// give 1, while -1, -0.x and -.x give -1. Any other text
									// leaves the initial 0, which fails the order check below.
									if (text.charAt(0) == '1') {
										if ((text.length() >= 2) && (text.charAt(1) == '.')) {
											keyOrders[i * orderRange.cols + j] = 1L;
										}
										if (text.length() == 1) {
											keyOrders[i * orderRange.cols + j] = 1L;
										}
										continue;
									}
									if (text.charAt(0) == '-') {
										if ((text.length() == 2) && (text.charAt(1) == '1')) {
											keyOrders[i * orderRange.cols + j] = -1L;
										}
										if ((text.length() >= 3) && (text.charAt(1) == '0') && (text.charAt(2) == '.')) {
											keyOrders[i * orderRange.cols + j] = -1L;
										}
										if ((text.length() >= 2) && (text.charAt(1) == '.')) {
											keyOrders[i * orderRange.cols + j] = -1L;
										}
									}
									continue;
								}
								if (!(value instanceof Double)) {
									pushError((short) 11);
									return;
								}
								if (((Double) value >= 1.0) && ((Double) value < 2.0)) {
									keyOrders[i * orderRange.cols + j] = 1L;
								} else {
									if (!((Double) value >= -1.0) || !((Double) value < 0.0)) {
										pushError((short) 7);
										return;
									}
									keyOrders[i * orderRange.cols + j] = -1L;
								}
							} else {
								keyOrders[i * orderRange.cols + j] = ((Number) value).longValue();
							}
						}
					}
					break;
				}
				case 109: {
					StringToken orderTextToken = (StringToken) orderToken;
					String text = (String) orderTextToken.value;
					for (int id = 0; id < text.length(); ++id) {
						if ((text.charAt(id) != '.') && ((text.charAt(id) <= '/') || (text.charAt(id) > '9'))
								&& (text.charAt(id) != '-')) {
							pushError((short) 7);
							return;
						}
					}
					if (text.charAt(0) == '1') {
						if ((text.length() >= 2) && (text.charAt(1) == '.')) {
							keyOrders = new long[] {1L};
						}
						if (text.length() == 1) {
							keyOrders = new long[] {1L};
						}
						break;
					}
					if (text.charAt(0) == '-') {
						if ((text.length() == 2) && (text.charAt(1) == '1')) {
							keyOrders = new long[] {-1L};
						}
						if ((text.length() >= 3) && (text.charAt(1) == '0') && (text.charAt(2) == '.')) {
							keyOrders = new long[] {-1L};
						}
						if ((text.length() >= 2) && (text.charAt(1) == '.')) {
							keyOrders = new long[] {-1L};
						}
					}
					break;
				}
				case 118:
					keyOrders[0] = 1L;
					break;
				default: {
					Object value = valueFrom(orderToken);
					if (value instanceof ErrorValue) {
						pushError((short) ((ErrorValue) value).getCode());
						return;
					}
					pushError((short) 11);
					return;
				}
				}

				// Every order must be exactly 1 or -1, so an integer order such as 2 gives error 7
				// here.
				for (int i = 0; i < keyOrders.length; ++i) {
					if ((keyOrders[i] != 1L) && (keyOrders[i] != -1L)) {
						pushError((short) 7);
						return;
					}
				}

				if (argCount > 3) {
					// sort direction: true sorts by column
					FormulaToken byColToken = (FormulaToken) args.get(3);
					switch (byColToken.type) {
					case 3:
					case 17: {
						Object byColValue = valueFrom(byColToken);
						mapShape = 0;
						double byColNumber = toNumber(byColValue);
						if (byColValue instanceof ErrorValue) {
							pushError((short) ((ErrorValue) byColValue).getCode());
							return;
						}
						// 0 means false and any other number true. Text and other values convert
						// to NaN, which is neither above nor below zero, and give error 7.
						if (byColNumber == 0.0D) {
							unmergedCellMap[0][0] = false;
							break;
						}
						if (!(byColNumber > 0.0D) && !(byColNumber < 0.0D)) {
							pushError((short) 7);
							return;
						}
						unmergedCellMap[0][0] = true;
						break;
					}
					case 4:
					case 16:
					case 18: {
						MatrixToken byColRange = evalMatrix(byColToken);
						// mapShape records the flag array's shape: 1 for 1x1, 2 for one row, 3 for
						// one column, 4 for two dimensions; it stays 0 for a scalar flag.
						if (byColRange.rows == 1 && byColRange.cols == 1) {
							mapShape = 1;
						} else if (byColRange.rows == 1) {
							mapShape = 2;
						} else if (byColRange.cols == 1) {
							mapShape = 3;
						} else {
							mapShape = 4;
						}
						unmergedCellMap = new boolean[byColRange.rows][byColRange.cols];
						for (int i = 0; i < byColRange.rows; ++i) {
							for (int j = 0; j < byColRange.cols; ++j) {
								Object byColUnit = byColRange.getCell(i, j);
								double byColNumber = toNumber(byColUnit);
								if (byColUnit instanceof ErrorValue) {
									pushError((short) ((ErrorValue) byColUnit).getCode());
									return;
								}
								if (byColNumber == 0.0D) {
									unmergedCellMap[i][j] = false;
								} else {
									if (!(byColNumber > 0.0D) && !(byColNumber < 0.0D)) {
										pushError((short) 7);
										return;
									}
									unmergedCellMap[i][j] = true;
								}
							}
						}
						break;
					}
					case 118:
						unmergedCellMap[0][0] = false;
						mapShape = 0;
						break;
					default: {
						Object byColValue = valueFrom(byColToken);
						double byColNumber = toNumber(byColValue);
						if (byColValue instanceof ErrorValue) {
							pushError((short) ((ErrorValue) byColValue).getCode());
							return;
						}
						if (byColNumber == 0.0D) {
							mapShape = 0;
							unmergedCellMap[0][0] = false;
							break;
						}
						if (!(byColNumber > 0.0D) && !(byColNumber < 0.0D)) {
							pushError((short) 7);
							return;
						}
						mapShape = 0;
						unmergedCellMap[0][0] = true;
						break;
					}
					}
				}
			}
		}

		// a single order applies to every key
		long[] orders = new long[keyIndices.length];
		// Only the first key takes the single given order; the others get 1.
		if (keyIndices.length > keyOrders.length && keyOrders.length == 1) {
			System.arraycopy(keyOrders, 0, orders, 0, keyOrders.length);
			for (int length = keyOrders.length; length < keyIndices.length; length++) {
				orders[length] = 1L;
			}
		} else {
			if (keyIndices.length != keyOrders.length) {
				pushError((short) 7);
				return;
			}
			System.arraycopy(keyOrders, 0, orders, 0, keyOrders.length);
		}
		if (!rowByKey) {
			return;
		}
		if (mapShape == 0) {
			for (int k = 0; k < keyIndices.length; ++k) {
				for (int m = 0; m < unmergedCellMap.length; ++m) {
					for (int n = 0; n < unmergedCellMap[m].length; ++n) {
						if (unmergedCellMap[m][n]) {
							// Each key must fit the dimension it indexes: at most the row count
							// when the flag is true, at most the column count when false, and
							// never 0 or below.
							if ((inArrayRange.rows < keyIndices[k]) || (keyIndices[k] <= 0L)) {
								pushError((short) 7);
								return;
							}
						} else if ((inArrayRange.cols < keyIndices[k]) || (keyIndices[k] <= 0L)) {
							pushError((short) 7);
							return;
						}
					}
				}
			}
			// A true flag reorders whole columns by the values in the key row (sortRowsByKey);
			// false reorders rows by the key column (sortColumnsByKey).
			if (unmergedCellMap[0][0]) {
				sortRowsByKey(inArrayRange, keyIndices, orders);
				return;
			}
			sortColumnsByKey(inArrayRange, keyIndices, orders);
			return;
		}
		combineMatrices(inArrayRange, keyIndices, orders, unmergedCellMap, mapShape);
	}

	/**
	 * Converts a flag value to a double: number tokens and Numbers by value, null to 0, TRUE to 1
	 * and FALSE to 0; text, error values and other objects stay NaN.
	 */
	private double toNumber(Object object) {
		double value = Double.NaN;
		if ((object instanceof LongToken)) {
			value = ((LongToken)object).value;
		} else if ((object instanceof DoubleToken)) {
			value = ((DoubleToken)object).value;
		} else if((object instanceof Number)){
            value = ((Number)object).doubleValue();
        } else if(object == null){
            value = 0;
        }

		if(object == Boolean.TRUE){
			value = 1;
		}
		if(object == Boolean.FALSE){
			value = 0;
		}
		return value;
	}

	/**
	 * Reorders the columns of the input by the values in each key row. Keys are applied from last
	 * to first, so the first key decides the final order and later keys break its ties. Each pass
	 * is a bubble sort with adjacent swaps only, which keeps equal keys in their current order.
	 */
	private void sortRowsByKey(MatrixToken inArrayRange, long[] keyIndices, long[] keyOrders) {
		Object[][] inValues = new Object[inArrayRange.cols][inArrayRange.rows]; // 待排序的数组
		for (int k = 0; k < inArrayRange.cols; ++k) {
			for (int m = 0; m < inArrayRange.rows; ++m) {
				// values is row-major: the cell at row m, column k sits at k + m * cols, so
				// inValues[k] becomes column k.
				inValues[k][m] = inArrayRange.values[k + m * inArrayRange.cols];
			}
		}
		for (int k = keyIndices.length - 1; k >= 0; --k) {
			int index = (int)keyIndices[k] - 1;
			if (keyOrders[k] == 1) { // 增序
				for (int m = 0; m < inArrayRange.cols; ++m) {
					for (int n = 0; n < inArrayRange.cols - m - 1; ++n) {
						// An ascending pass swaps a blank key past a non-blank neighbour so blanks
						// end up last, and otherwise swaps only when comparer.compare returns
						// exactly 1.
						if ((inValues[n][index] == null) && (inValues[(n + 1)][index] != null)) {
							Object[] temp = inValues[n];
							inValues[n] = inValues[(n + 1)];
							inValues[(n + 1)] = temp;
						}else if ((inValues[(n + 1)][index] != null) && (comparer.compare(inValues[n][index],
							inValues[(n + 1)][index]) == 1))
						{
							Object[] temp = inValues[n];
							inValues[n] = inValues[(n + 1)];
							inValues[(n + 1)] = temp;
						}
					}
				}
			}else{ // 减序
				for (int m = 0; m < inArrayRange.cols; ++m) {
					for (int n = 0; n < inArrayRange.cols - m - 1; ++n) {
						if ((inValues[(n + 1)][index] != null) && (comparer.compare(inValues[n][index],
							inValues[(n + 1)][index]) == -1))
						{
							Object[] temp = inValues[n];
							inValues[n] = inValues[(n + 1)];
							inValues[(n + 1)] = temp;
						}
					}
				}
			}
		}

		Object[] outputArray = new Object[inArrayRange.rows * inArrayRange.cols];
		for (int k = 0; k < inArrayRange.cols; ++k) {
			for (int n = 0; n < inArrayRange.rows; ++n) {
				outputArray[(k + n * inArrayRange.cols)] = inValues[k][n];
			}
		}
		MatrixToken outputArrayRange = new MatrixToken(inArrayRange.rows, inArrayRange.cols, outputArray);
		pushMatrix(outputArrayRange);

	}

	/**
	 * Row counterpart of sortRowsByKey: each row is an array, the key picks a column, and the same
	 * last-key-first bubble passes reorder rows; keys 2 then 1 sort by column 1 with column 2
	 * breaking ties.
	 */
	private void sortColumnsByKey(MatrixToken inArrayRange, long[] keyIndices, long[] keyOrders) {
		Object[][] inValues = new Object[inArrayRange.rows][inArrayRange.cols];
		for (int k = 0; k < inArrayRange.rows; ++k) {
			for (int m = 0; m < inArrayRange.cols; ++m) {
				inValues[k][m] = inArrayRange.values[inArrayRange.cols * k + m];
			}
		}
		for (int k = keyIndices.length - 1; k >= 0; --k) {
			int index = (int) keyIndices[k] - 1;
			if (keyOrders[k] == 1L) {
				for (int m = 0; m < inArrayRange.rows; ++m) {
					for (int n = 0; n < inArrayRange.rows - m - 1; ++n) {
						if ((inValues[n][index] == null) && (inValues[n + 1][index] != null)) {
							Object[] temp = inValues[n];
							inValues[n] = inValues[n + 1];
							inValues[n + 1] = temp;
						} else if ((inValues[n + 1][index] != null)
								&& (comparer.compare(inValues[n][index], inValues[n + 1][index]) == 1)) {
							Object[] temp = inValues[n];
							inValues[n] = inValues[n + 1];
							inValues[n + 1] = temp;
						}
					}
				}
			} else {
				for (int m = 0; m < inArrayRange.rows; ++m) {
					for (int n = 0; n < inArrayRange.rows - m - 1; ++n) {
						if ((inValues[n + 1][index] != null)
								&& (comparer.compare(inValues[n][index], inValues[n + 1][index]) == -1)) {
							Object[] temp = inValues[n];
							inValues[n] = inValues[n + 1];
							inValues[n + 1] = temp;
						}
					}
				}
			}
		}
		Object[] outputArray = new Object[inArrayRange.rows * inArrayRange.cols];
		for (int k = 0; k < inArrayRange.rows; ++k) {
			for (int n = 0; n < inArrayRange.cols; ++n) {
				outputArray[k * inArrayRange.cols + n] = inValues[k][n];
			}
		}
		pushMatrix(new MatrixToken(inArrayRange.rows, inArrayRange.cols, outputArray));
	}

	/**
	 * Used when the by-column flag is an array. Instead of a sorted array it fills an output
	 * shaped by mapShape with one of two single values: the column candidate where a flag cell is
	 * true and the row candidate where it is false. Each candidate comes from ordering by the
	 * first key only, then taking the first cell of the last non-blank line for order 1, or of the
	 * first line for order -1. A key out of range for either direction turns that candidate into
	 * error value 7.
	 */
	private void combineMatrices(MatrixToken inArrayRange, long[] keyIndices, long[] keyOrders, boolean[][] unmergedCellMap, int mapShape) {
		Object row = null;
		Object column = null;

		for(int k = 0; k < keyIndices.length; ++k){
			for (int m=0;m < unmergedCellMap.length;++m){
				for (int n = 0; n < unmergedCellMap[m].length; ++n) {
					if (unmergedCellMap[m][n]) {
						if ((inArrayRange.rows < keyIndices[k]) || (keyIndices[k] <= 0L)) {
							column = ErrorValue.fromCode(7);
						}
					}else if ((inArrayRange.cols < keyIndices[k]) || (keyIndices[k] <= 0L)) {
						row = ErrorValue.fromCode(7);
					}
				}
			}
		}

		// The row candidate is computed only when no key was out of range for rows; otherwise the
		// error value stays in place.
		if(!(row instanceof ErrorValue)){
			Object[][] rowValues = new Object[inArrayRange.rows][inArrayRange.cols];
			for(int m = 0;m<inArrayRange.rows;++m){
				for(int n = 0;n<inArrayRange.cols;++n){
					rowValues[m][n] = inArrayRange.values[inArrayRange.cols*m + n];
				}
			}
			for (int m = 0; m < inArrayRange.rows; ++m) {
				for (int n = 0; n < inArrayRange.rows-m-1; ++n) {
					if (rowValues[(n + 1)][(int)keyIndices[0] - 1] != null && (comparer.compare(rowValues[n][(int)keyIndices[0] - 1],
		              rowValues[(n + 1)][(int)keyIndices[0] - 1]) == -1))
					{
						Object[] temp = rowValues[n];
						rowValues[n] = rowValues[(n + 1)];
						rowValues[(n + 1)] = temp;
					}
				}
			}
			if(keyOrders[0] == 1){
				int m;
				// The loop has an empty body and stops at the first blank key cell; m - 1 is the
				// last line before it.
				for(m = 0; (m < inArrayRange.rows) && (rowValues[m][(int)keyIndices[0] - 1] != null); ++m);
				row = rowValues[m-1][0];
			}
			if(keyOrders[0] == -1){
				row = rowValues[0][0];
			}
		}

		if (!(column instanceof ErrorValue)) {
			int m;
			Object[][] colValues = new Object[inArrayRange.cols][inArrayRange.rows];
        	for(m=0;m<inArrayRange.cols;++m){
        		for(int n=0;n<inArrayRange.rows;++n){
        			colValues[m][n] = inArrayRange.values[m + n*inArrayRange.cols];
        		}
        	}
        	for (m=0;m < inArrayRange.cols;++m){
				for (int n=0;n < inArrayRange.cols - m-1 ;++n){
					if (colValues[n+1][(int)keyIndices[0] - 1] != null && (comparer.compare(colValues[n][(int)keyIndices[0] - 1],
		              colValues[n+1][(int)keyIndices[0] - 1]) == -1))
					{
						Object[] temp = colValues[n];
						colValues[n] = colValues[n+1];
						colValues[n+1] = temp;
					}
				}
			}
			if(keyOrders[0] == 1){
				for(m = 0; (m < inArrayRange.cols) && (colValues[m][(int)keyIndices[0] - 1] != null); ++m);

				column = colValues[m-1][0];
			}
			if(keyOrders[0] == -1){
				column = colValues[0][0];
			}
        }

		MatrixToken outArrayRange;
		switch (mapShape) {
		// Shape 1 fills an output of the input's size with the one candidate the single flag
		// chooses. Shapes 2 to 4 take the flag array's own size, extended by the input's rows or
		// columns when the flag is one row or one column.
		case 1: {
			Object[] validOutput = new Object[inArrayRange.cols * inArrayRange.rows];
			if(unmergedCellMap[0][0]){
				for (int tp1 = 0;tp1<inArrayRange.rows;++tp1){
					for(int tt=0;tt<inArrayRange.cols;++tt){
						validOutput[tp1*inArrayRange.cols + tt] = column;
					}
				}
			}else{
				for(int tp2 = 0;tp2<inArrayRange.rows;++tp2){
					for(int tt=0;tt<inArrayRange.cols;++tt){
						validOutput[tp2*inArrayRange.cols + tt] = row;
					}
				}
			}
			outArrayRange = new MatrixToken(inArrayRange.rows,inArrayRange.cols,validOutput);
			break;
		}
		case 2: {
			Object[] validOutput1 = new Object[inArrayRange.rows * unmergedCellMap[0].length];
			for(int tk = 0; tk < inArrayRange.rows;++tk){
				for (int jk=0;jk<unmergedCellMap[0].length;++jk){
					if(unmergedCellMap[0][jk]){
						validOutput1[tk*unmergedCellMap[0].length + jk] = column;
					}else{
						validOutput1[tk*unmergedCellMap[0].length + jk] = row;
					}
				}
			}
			outArrayRange = new MatrixToken(inArrayRange.rows,unmergedCellMap[0].length,validOutput1);
			break;
		}
		case 3: {
			Object[] validOutput2 = new Object[unmergedCellMap.length * inArrayRange.cols];
			for(int u = 0; u < unmergedCellMap.length;++u){
				for (int v=0;v<inArrayRange.cols;++v){
					if(unmergedCellMap[u][0]){
						validOutput2[u*inArrayRange.cols + v] = column;
					}else{
						validOutput2[u*inArrayRange.cols + v] = row;
					}
				}
			}
			outArrayRange = new MatrixToken(unmergedCellMap.length,inArrayRange.cols,validOutput2);
			break;
		}
		case 4: {
			Object[] validOutput3 = new Object[unmergedCellMap.length * unmergedCellMap[0].length];
			for(int ul = 0; ul < unmergedCellMap.length;++ul){
				for (int vl=0;vl<unmergedCellMap[0].length;++vl){
					if(unmergedCellMap[ul][vl]){
						validOutput3[ul*unmergedCellMap[0].length + vl] = column;
					}else{
						validOutput3[ul*unmergedCellMap[0].length + vl] = row;
					}
				}
			}
			outArrayRange = new MatrixToken(unmergedCellMap.length,unmergedCellMap[0].length,validOutput3);
			break;
		}
		default:
			pushError((short) 7);
			return;
		}
		pushMatrix(outArrayRange);
	}

	/**
	 * Sorts arg0 by keys given as (key, order) pairs starting at arg1. Each key must be one column
	 * as tall as the data (rows are sorted) or one row as wide (columns are sorted), otherwise
	 * error 7. Orders must come out as 1 or -1: positives are truncated and negatives floored, so
	 * 1.5 is 1, -0.5 is -1 and 0.5 gives error 7. If any order is an array or rectangle, the
	 * result takes the order's shape and each cell holds the data value that sorts first under
	 * that cell's orders.
	 */
	private void sortByArrays(ArrayList args) {
		FormulaToken arrayToken = (FormulaToken) args.get(0);
		FormulaToken firstKeyToken = (FormulaToken) args.get(1);
		int argCount = args.size();
		int rows = CellStyleHelper.rowCount(arrayToken);
		int cols = CellStyleHelper.colCount(arrayToken);
		int keyRows = CellStyleHelper.rowCount(firstKeyToken);
		int keyCols = CellStyleHelper.colCount(firstKeyToken);

		// an order given as an array yields one result per order cell
		boolean hasArrayOrder = false;
		// Only the order positions 2, 4, ... are inspected to choose between the array-order path
		// and the plain sort.
		for (int i = 2; i < argCount; i += 2) {
			FormulaToken orderToken = (FormulaToken) args.get(i);
			if (orderToken instanceof MatrixToken || orderToken instanceof RectObject) {
				hasArrayOrder = true;
				break;
			}
		}

		boolean invalid = false;
		boolean sortable = true;
		boolean byColumn;
		// A key column matching the data height sorts rows and a key row matching the width sorts
		// columns; one-row data with a one-row key is left unsorted, and any other shape is
		// invalid.
		if (rows == keyRows && keyCols == 1) {
			if (rows == 1) {
				sortable = false;
				byColumn = true;
			} else {
				byColumn = false;
			}
		} else if (cols == keyCols && keyRows == 1) {
			byColumn = true;
		} else if (keyRows == 1 && rows == 1) {
			sortable = false;
			byColumn = true;
		} else {
			byColumn = false;
			invalid = true;
		}

		ArrayList keyArrays = new ArrayList();
		ArrayList keyOrders = new ArrayList();
		int[] orders;
		MatrixToken[] keys;
		if (argCount > 2) {
			orders = new int[(argCount - 1) / 2];
			keys = new MatrixToken[(argCount - 1) / 2];
		} else {
			orders = new int[] {1};
			keys = new MatrixToken[] {evalMatrix(firstKeyToken)};
			if (sortable && !invalid) {
				keyArrays.add(keys[0]);
				keyOrders.add(Integer.valueOf(orders[0]));
			}
		}

		MatrixToken data;
		// A type 118 data argument becomes a 1x1 array holding 0.
		if (arrayToken.type() == 118) {
			data = new MatrixToken(1, 1);
			data.setCell(0, 0, 0.0);
		} else {
			data = evalMatrix(arrayToken);
		}

		if (hasArrayOrder) {
			int outRows = 1;
			int outCols = 1;
			MatrixToken sizer = newMatrix(1, 1);
			MatrixToken[] orderArrays = new MatrixToken[(argCount - 1) / 2];
			for (int i = 1; i < argCount - 1; i += 2) {
				FormulaToken orderToken = (FormulaToken) args.get(i + 1);
				int orderRows;
				int orderCols;
				if (orderToken.type() == 118) {
					orderRows = 1;
					orderCols = 1;
				} else {
					MatrixToken orderArray = evalMatrix(orderToken);
					orderRows = orderArray.rows;
					orderCols = orderArray.cols & 0xFFFF;
					orderArrays[(i - 1) / 2] = orderArray;
				}
				// outRows and outCols start from the first order array's size; later order arrays
				// replace a dimension that is 1, or larger than theirs, when theirs is above 1.
				if (outRows < 2 && outCols < 2) {
					outRows = orderRows;
					outCols = orderCols;
					sizer.resize(outRows, outCols);
				} else {
					int sizerRows = sizer.rows;
					int sizerCols = sizer.cols & 0xFFFF;
					if (sizerRows < orderRows) {
						sizerRows = orderRows;
					}
					if (sizerCols < orderCols) {
						sizerCols = orderCols;
					}
					sizer.resize(sizerRows, sizerCols);
					if (orderRows > 1 && orderRows < outRows || outRows == 1) {
						outRows = orderRows;
					}
					if (orderCols > 1 && orderCols < outCols || outCols == 1) {
						outCols = orderCols;
					}
				}
				int thisKeyRows;
				int thisKeyCols;
				if (((FormulaToken) args.get(i)).type() == 118) {
					thisKeyRows = 1;
					thisKeyCols = 1;
				} else {
					MatrixToken key = evalMatrix((FormulaToken) args.get(i));
					keys[(i - 1) / 2] = key;
					thisKeyRows = CellStyleHelper.rowCount(key);
					thisKeyCols = CellStyleHelper.colCount(key);
				}
				if (byColumn) {
					if (thisKeyRows != 1) {
						invalid = true;
					}
					if (thisKeyCols != cols && rows != 1) {
						invalid = true;
					}
				}
				if (!byColumn && (thisKeyRows != rows || thisKeyCols != 1)) {
					invalid = true;
				}
			}
			MatrixToken result = newMatrix(outRows, outCols);
			if (invalid) {
				for (int r = 0; r < outRows; r++) {
					for (int c = 0; c < outCols; c++) {
						result.setCell(r, c, ErrorValue.fromCode(7));
					}
				}
			} else {
				ArrayList sorted = new ArrayList();
				for (int r = 0; r < outRows; r++) {
					for (int c = 0; c < outCols; c++) {
						keyArrays.clear();
						keyOrders.clear();
						int k = 0;
						while (true) {
							if (k >= keys.length) {
								if (keyArrays.size() > 0 && keyOrders.size() > 0) {
									sorted.clear();
									sorted = sortPairs(keyArrays, keyOrders, byColumn, sorted);
									// Only the first entry after sorting is used, so the result
									// cell holds the data value that sorts first under that cell's
									// orders.
									int firstIndex = ((SortEntry) sorted.get(0)).getIndex();
									result.setCell(r, c, data.valueAt(byColumn ? 0 : firstIndex, byColumn ? firstIndex : 0));
								} else {
									result.setCell(r, c, data.valueAt(0, 0));
								}
								break;
							}
							MatrixToken orderArray = orderArrays[k];
							Object orderValue;
							if (orderArray == null) {
								orderValue = 1;
							} else {
								int orderCols = orderArray.cols & 0xFFFF;
								int orderRows = orderArray.rows;
								// Each order array is read at the result cell: a column by r, a
								// row by c, a 1x1 by its only cell, and a two-dimensional array by
								// (r, c).
								if (orderRows != 1 && orderCols == 1) {
									orderValue = orderArray.valueAt(r, 0);
								} else if (orderRows == 1 && orderCols != 1) {
									orderValue = orderArray.valueAt(0, c);
								} else if (orderRows == 1) {
									orderValue = orderArray.valueAt(0, 0);
								} else {
									orderValue = orderArray.valueAt(r, c);
								}
								if (orderValue instanceof ErrorValue) {
									result.setCell(r, c, orderValue);
									break;
								}
							}
							double orderNumber = numberValue(orderValue);
							if (Double.isNaN(orderNumber)) {
								result.setCell(r, c, ErrorValue.fromCode(7));
								break;
							}
							int order = orderNumber > 0.0 ? (int) orderNumber : (int) Math.floor(orderNumber);
							if (order != 1 && order != -1) {
								result.setCell(r, c, ErrorValue.fromCode(7));
								break;
							}
							orders[k] = order;
							MatrixToken key = keys[k];
							if (key != null && (key.rows == rows && (key.cols & 0xFFFF) == 1 && !byColumn
									|| (key.cols & 0xFFFF) == cols && key.rows == 1 && byColumn) && sortable) {
								keyArrays.add(key);
								keyOrders.add(Integer.valueOf((int) ((Number) orderValue).doubleValue()));
							}
							k++;
						}
					}
				}
			}
			pushMatrix(result);
			return;
		}
		if (invalid) {
			pushError((short) 7);
			return;
		}
		// Plain path: each order is validated and converted before its key, so an order error is
		// pushed even when its key would also fail.
		for (int i = 1; i < argCount - 1; i += 2) {
			FormulaToken orderToken = (FormulaToken) args.get(i + 1);
			if (orderToken.type == 118) {
				orders[(i - 1) / 2] = 1;
			} else {
				if (CellStyleHelper.isErrorType(orderToken.type())) {
					pushError(orderToken.type());
					return;
				}
				double orderNumber = evalNumber(orderToken);
				if (Double.isNaN(orderNumber)) {
					return;
				}
				int order = orderNumber > 0.0 ? (int) orderNumber : (int) Math.floor(orderNumber);
				if (order != -1 && order != 1) {
					pushError((short) 7);
					return;
				}
				orders[(i - 1) / 2] = order;
			}
			FormulaToken keyToken = (FormulaToken) args.get(i);
			int thisKeyCols;
			int thisKeyRows;
			if (keyToken.type() != 118) {
				keys[(i - 1) / 2] = evalMatrix(keyToken);
				thisKeyCols = CellStyleHelper.colCount(keyToken);
				thisKeyRows = CellStyleHelper.rowCount(keyToken);
			} else {
				thisKeyCols = 1;
				thisKeyRows = 1;
			}
			if (thisKeyRows == rows && thisKeyCols == 1 && !byColumn || thisKeyCols == cols && thisKeyRows == 1 && byColumn) {
				if (sortable && keys[(i - 1) / 2] != null) {
					keyArrays.add(keys[(i - 1) / 2]);
					keyOrders.add(Integer.valueOf(orders[(i - 1) / 2]));
				}
			} else if (rows != 1 || thisKeyRows != 1 || thisKeyCols == cols) {
				pushError((short) 7);
				return;
			}
		}
		if (keyArrays.size() > 0 && keyOrders.size() > 0) {
			ArrayList pairs = new ArrayList();
			MatrixToken result = newMatrix(rows, cols);
			ArrayList sorted = sortPairs(keyArrays, keyOrders, byColumn, pairs);
			// sorted lists source positions in output order; entry j fills output line j from
			// source line getIndex().
			for (int i = 0; i < (byColumn ? rows : cols); i++) {
				for (int j = 0; j < sorted.size(); j++) {
					result.setCell(byColumn ? i : j, byColumn ? j : i,
							data.valueAt(byColumn ? i : ((SortEntry) sorted.get(j)).getIndex(),
									byColumn ? ((SortEntry) sorted.get(j)).getIndex() : i));
				}
			}
			pushMatrix(result);
		} else {
			pushMatrix(data);
		}
	}

	/**
	 * Builds one SortEntry per position of the first key, holding that position and its key value;
	 * when numeric is true keys are read along row 0, otherwise down column 0. Entries are sorted
	 * by value with blanks last and the direction from values[0]; List.sort is stable, so ties
	 * keep source order. Further keys only reorder the runs that collectRanges reports as equal,
	 * after refreshing each run's values from the next key.
	 */
	private ArrayList sortPairs(ArrayList keys, ArrayList values, boolean numeric,
			ArrayList arr) {
		MatrixToken firstKey = (MatrixToken) keys.get(0);
		for (int i = 0; i < (numeric ? firstKey.cols & 0xFFFF : firstKey.rows); i++) {
			arr.add(new SortEntry(this, i, numeric ? firstKey.valueAt(0, i) : firstKey.valueAt(i, 0)));
		}
		arr.sort((Comparator<SortEntry>) (first, second) -> {
			Object firstValue = first.getValue();
			Object secondValue = second.getValue();
			if (firstValue == null && secondValue == null) {
				return 0;
			}
			if (firstValue == null) {
				return 1;
			}
			if (secondValue == null) {
				return -1;
			}
			if (((Integer) values.get(0)).intValue() == 1) {
				return comparer.compare(firstValue, secondValue);
			}
			return comparer.compare(secondValue, firstValue);
		});
		int size = keys.size();
		if (size > 1) {
			// later keys only reorder runs that are equal on the earlier keys
			ArrayList ranges = new ArrayList();
			ArrayList found = new ArrayList();
			// The first search range is the whole list; each later key works within the equal runs
			// found inside the previous ranges.
			ranges.add(new Integer[] {Integer.valueOf(0), Integer.valueOf(arr.size() - 1)});
			for (int i = 1; i < size; i++) {
				found.clear();
				ArrayList groups = collectRanges(arr, ranges, found);
				ranges.clear();
				// No equal runs means later keys cannot change the order, so the list is returned
				// as sorted so far.
				if (groups.size() < 1) {
					return arr;
				}
				MatrixToken key = (MatrixToken) keys.get(i);
				for (int j = 0; j < groups.size(); j++) {
					Integer[] group = (Integer[]) groups.get(j);
					for (int index = group[0]; index <= group[1].intValue(); index++) {
						((SortEntry) arr.get(index)).setValue(numeric
								? key.valueAt(0, ((SortEntry) arr.get(index)).getIndex())
								: key.valueAt(((SortEntry) arr.get(index)).getIndex(), 0));
					}
					arr = partitionSort(arr, group[0], group[1], (Integer) values.get(i));
					ranges.add(group);
				}
			}
			return arr;
		}
		return arr;
	}

	/**
	 * Bubble sort of the entries from start to end inclusive by their current values, swapping the
	 * value and index fields in place rather than the entries. Mode 1 sorts ascending, -1
	 * descending, and blank values move toward end. Each pass lowers the upper limit by one: with
	 * start 2 and end 5 the passes stop at 5, 4 and 3.
	 */
	private ArrayList partitionSort(ArrayList array, int start, int end,
			int mode) {
		for (int i = start; i < end; i++) {
			int limit = start + end - i;
			for (int j = start; j < limit; j++) {
				SortEntry current = (SortEntry) array.get(j);
				SortEntry next = (SortEntry) array.get(j + 1);
				if (next.getValue() != null
						&& (current.getValue() == null
								|| comparer.compare(current.getValue(), next.getValue()) < 0 && mode == -1
								|| comparer.compare(current.getValue(), next.getValue()) > 0 && mode == 1)) {
					Object currentValue = current.getValue();
					int currentIndex = current.getIndex();
					Object nextValue = next.getValue();
					int nextIndex = next.getIndex();
					current.setValue(nextValue);
					current.setIndex(nextIndex);
					next.setValue(currentValue);
					next.setIndex(currentIndex);
				}
			}
		}
		return array;
	}

	/**
	 * For each range, finds runs of consecutive entries that SortEntry.equals reports equal and
	 * appends [first, last] for runs longer than one to result, which is returned. If a range has
	 * as many distinct entries as the whole list, result is returned at once.
	 */
	private ArrayList collectRanges(ArrayList pairs, ArrayList ranges,
			ArrayList result) {
		for (int i = 0; i < ranges.size(); i++) {
			Object[] distinct = pairs.subList(((Integer[]) ranges.get(i))[0], ((Integer[]) ranges.get(i))[1].intValue() + 1)
					.stream().distinct().toArray();
			int length = distinct.length;
			int size = pairs.size();
			if (size == length) {
				return result;
			}
			for (int j = 0; j < length; j++) {
				Object item = distinct[j];
				int first = pairs.indexOf(item);
				int last = first;
				for (int k = first + 1; k < size; k++) {
					if (!((SortEntry) pairs.get(k)).equals(item)) {
						last = k - 1;
						break;
					}
					if (k == size - 1) {
						last = size - 1;
					}
				}
				if (first != last) {
					result.add(new Integer[] {Integer.valueOf(first), Integer.valueOf(last)});
				}
			}
		}
		return result;
	}

	/**
	 * Routes a function code to its handler. Codes 605 and 613 share lookupRange, which separates
	 * them by opType, and 604 and 612 share countDimension for columns and rows. Handlers needing
	 * the document get it from the application context's session, and unknown codes push nothing.
	 */
	void dispatch(AppContext2 appContext2, short functionEnum, ArrayList args) {
		switch (functionEnum) {
		case 600:
			buildAddress(args);
			break;
		case 601:
			countColumns(args);
			break;
		case 602:
			chooseValues(args);
			break;
		case 603:
			columnNumber(args);
			break;
		case 604:
			countDimension(args, false);
			break;
		case 605:
		case 613:
			lookupRange(args, functionEnum);
			break;
		case 606:
			evaluateSimple(args);
			break;
		case 607:
			indexReference(args);
			break;
		case 608:
			matchSearch(appContext2.getSession().getDocument(), args);
			break;
		case 609:
			matchPosition(args);
			break;
		case 610:
			offsetReference(args);
			break;
		case 611:
			rowNumber(args);
			break;
		case 612:
			countDimension(args, true);
			break;
		case 614:
			parseReference(appContext2.getSession().getDocument(), args);
			break;
		case 615:
			transpose(args);
			break;
		case 616:
			dereferenceFirst(args);
			break;
		case 617:
			lookupMatch(appContext2.getSession().getDocument(), args);
			break;
		case 618:
			uniqueRows(args);
			break;
		case 619:
			rtdConnect(args);
			break;
		case 620:
			filterValues(args);
			break;
		case 621:
			sortByKeys(args);
			break;
		case 622:
			sortByArrays(args);
			break;
		default:
			break;
		}
	}

	private double evalNumber(FormulaToken argToken) {
		return refResolver.toDouble(argToken);
	}

	private double numberValue(Object value) {
		return refResolver.toDouble(value);
	}

	private double toDouble(Object value) {
		return refResolver.toDouble(value);
	}

	private String textFrom(FormulaToken argToken) {
		return refResolver.getText(argToken);
	}

	private double evalDouble(FormulaToken argToken) {
		return refResolver.toDouble(argToken);
	}

	/**
	 * refResolver.toRange can give null, which transpose and filterValues check before use.
	 */
	private MatrixToken evalMatrix(FormulaToken argToken) {
		return refResolver.toRange(argToken);
	}

	private Object valueFrom(FormulaToken argToken) {
		return refResolver.resolveValue(argToken);
	}

	private Area3DToken newArea3DToken() {
		return this.context.nextDynRangeToken();
	}

	/**
	 * Argument order is (rows, cols), matching setCell(row, col) on the returned matrix.
	 */
	private MatrixToken newMatrix(int rows, int cols) {
		return this.context.nextArrayValToken(rows, cols);
	}

	/**
	 * Every number goes through pushFiniteNumber, including integer results and Long cells
	 * converted by pushValue.
	 */
	private void pushNumber(double value) {
		context.pushFiniteNumber(value);
	}

	private void pushText(String text) {
		context.pushString(text);
	}

	private void pushBoolean(boolean value) {
		context.pushBoolean(value);
	}

	/**
	 * Maps a resolved value to its push: null to the empty token, Number to a double, Boolean,
	 * String, and ErrorValue by its code; any other object gives error 7.
	 */
	private void pushValue(Object value) {
		if (value == null) {
			pushRef(FormulaToken.EMPTY_TOKEN);
		} else if ((value instanceof Number)) {
			pushNumber(((Number) value).doubleValue());
		} else if ((value instanceof Boolean)) {
			pushBoolean(((Boolean) value).booleanValue());
		} else if ((value instanceof String)) {
			pushText((String) value);
		} else if ((value instanceof ErrorValue)) {
			pushError((short)((ErrorValue)value).getCode());
		} else
			pushError((short) 7);
	}

	private void pushRef(FormulaToken token) {
		context.pushToken(token);
	}

	private void pushError(short errorCode) {
		context.pushErrorCode(errorCode);
	}

	private void pushMatrix(MatrixToken range) {
		context.pushToken(range);
	}
}
