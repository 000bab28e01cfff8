/*
 * Evaluates a family of spreadsheet information functions: type tests, parity, error numbers,
 * blank counts, sheet positions and counts, environment queries, and cell and workbook queries.
 * Entry is z, which takes a function number and the argument tokens, checks the argument count and
 * calls one private handler. Each handler reads its arguments through the StringEncoder evaluator
 * and the sheet model, then reports through the push helpers at the end, which forward to the
 * result evaluator. Most paths push one number, string, boolean, error code or array token, but
 * some return without pushing, for example on a NaN number or null keyword text. The format tables
 * and colour palette serve the cell-query handlers r and u and their converters s, v, w, x and y.
 */
package formula.eval;

import app.format.presets.FontOptions;
import emo.doors.CellRange;
import app.format2.CellStyle2;
import app.layout.CellStyleHelper;
import app.layout.RangeStyler;
import app.numfmt.DoubleUtil;
import app.outline.bar.GroupBlock;
import app.outline.bar.OutlineModel;
import app.pivot.PivotStyleManager;
import app.pivot.FormulaEvaluator;
import app.pivot.SheetInteractions;
import app.props.ErrorValue;
import app.sheet.edit2.RangeHelper;
import app.sheet.filter.CellRangeResolver;
import app.sheet.filter2.FilterColumn;
import app.sheet.filter2.Series;
import app.tablestyle.ObjectAttribute;
import app.tablestyle.StyleManager;
import app.ui.text4.TextStyle;
import app.value.CellValue;
import app.value.LongValue;
import app.doc.model.TextRun;
import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil;
import game.commonkit.DlgUtility;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.AttrTable;
import emo.doors.DoorsConfig;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.CellEditor2;
import emo.system.AppConfig;
import emo.system.AppContext2;
import sheet.formula.text.token.ArcObject;
import sheet.formula.text.token.Area3DToken;
import sheet.formula.text.token.AreaToken;
import sheet.formula.text.token.ArrayToken;
import sheet.formula.text.token.DoubleToken;
import sheet.formula.text.token.FormulaToken;
import sheet.formula.text.token.LongToken;
import sheet.formula.text.token.RectObject;

import java.awt.Color;
import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

/**
 * 公式函数类。
 * Formula function class.
 * 提供了处理公式中相关函数的方法。
 * Provides methods for processing related functions in the formula.
 */
public class FormulaFunctions {
	/**结果*/
	/** Result */
	private formula.eval.FormulaEvaluator result;

	/**
	 * Number format strings recognised by the "format" keyword in r. Each entry pairs by index
	 * with formatCodes, so both arrays must keep the same length (25) and the same order. Matching
	 * is exact and case-sensitive via equals, after the format has been trimmed. Example: a cell
	 * formatted "0.00%" matches index 8 and yields formatCodes[8], "P2".
	 */
	private final String[] numberFormatPatterns= {
		"0",
		"#,##0",
		"#,##0.00",
		"$#,##0_);($#,##0)",
		"$#,##0_);[Red]($#,##0)",
		"$#,##0.00_);($#,##0.00)",
		"$#,##0.00_);[Red]($#,##0.00)",
		"0%",
		"0.00%",
		"0.00E+00",
		"yy-m-d",
		"yy-m-d h:mm",
		"dd-mm-yy",
		"d-mmm-yy",
		"dd-mmm-yy",
		"d-mmm",
		"dd-mmm",
		"mmm-yy",
		"h:mm:ss AM/PM",
		"dd-mm",
		"h:mm AM/PM",
		"h:mm:ss",
		"h:mm",
		"yyyy/m/d;@",
		"yyyy-m-d;@",
	};
	/**
	 * Short codes returned for the pattern at the same index in numberFormatPatterns, and several
	 * patterns share a code: for example, indexes 10 to 12 all give "D4". A pattern added without
	 * a matching code here would make r index past the end of this array.
	 */
	private final String[] formatCodes = {
		"F0",
		",0",
		",2",
		"C0",
		"C0-",
		"C2",
		"C2-",
		"P0",
		"P2",
		"S2",
		"D4",
		"D4",
		"D4",
		"D1",
		"D1",
		"D2",
		"D2",
		"D3",
		"D5",
		"D6",
		"D7",
		"D8",
		"D9",
		"D1",
		"D1",
	};

	/**
	 * Resolves argument tokens to values, text and doubles and counts areas. It also supplies the
	 * range iterator and the workbook and sheet lookups that the handlers use, and it is set once
	 * in the constructor.
	 */
	private StringEncoder evaluator;


	/**
	 * A 56-entry palette searched by x. A match at index i is reported as i + 1, so the colour
	 * numbers range from 1 to 56. Some colours appear more than once, and an exact match always
	 * returns the first occurrence. Reordering entries changes the numbers u reports for font and
	 * fill colours.
	 */
	private Color[] colorPalette = {
		ColorUtil.BLACK,
		ColorUtil.WHITE,
		ColorUtil.RED,
		ColorUtil.BRIGHT_GREEN,
		ColorUtil.BLUE,
		ColorUtil.YELLOW,
		ColorUtil.PINK,
		ColorUtil.TURQUOISE,
		ColorUtil.DARK_RED,
		ColorUtil.getColor(0, 128, 0),

		ColorUtil.DARK_BLUE,
		ColorUtil.DARK_YELLOW,
		ColorUtil.VIOLET,
		ColorUtil.TEAL,
		ColorUtil.GRAY_25,
		ColorUtil.GRAY_50,
		ColorUtil.PERIWINKLE,
		ColorUtil.PLUM,
		ColorUtil.IVORY,
		ColorUtil.LIGHT_TURQUOISE,
		ColorUtil.getColor(102, 0, 102),

		ColorUtil.CORAL,
		ColorUtil.OCEAN_BLUE,
		ColorUtil.ICE_BLUE,
		ColorUtil.DARK_BLUE,
		ColorUtil.PINK,
		ColorUtil.YELLOW,
		ColorUtil.TURQUOISE,
		ColorUtil.VIOLET,
		ColorUtil.DARK_RED,
		ColorUtil.TEAL,

		ColorUtil.BLUE,
		ColorUtil.SKY_BLUE,
		ColorUtil.LIGHT_TURQUOISE,
		ColorUtil.LIGHT_GREEN,
		ColorUtil.LIGHT_YELLOW,
		ColorUtil.PALE_BLUE,
		ColorUtil.ROSE,
		ColorUtil.LAVENDER,
		ColorUtil.TAN,
		ColorUtil.LIGHT_BLUE,

		ColorUtil.AQUA,
		ColorUtil.LIME,
		ColorUtil.GOLD,
		ColorUtil.LIGHT_ORANGE,
		ColorUtil.ORANGE,
		ColorUtil.BLUE_GRAY,
		ColorUtil.GRAY_40,
		ColorUtil.DARK_TEAL,
		ColorUtil.SEA_GREEN,
		ColorUtil.DARK_GREEN,

		ColorUtil.OLIVE_GREEN,
		ColorUtil.BROWN,
		ColorUtil.PLUM,
		ColorUtil.INDIGO,
		ColorUtil.GRAY_80
	};

	/**
	 * FormulaFunctions构造方法。
	 * FormulaFunctions constructor.
	 * @param result formula.eval.FormulaEvaluator 结果。 formula.eval.FormulaEvaluator result.
	 * @param evaluator StringEncoder 求值器。 evaluator StringEncoder evaluator.
	 */
	FormulaFunctions(formula.eval.FormulaEvaluator result, StringEncoder evaluator) {
		// Every handler pushes through result and most resolve tokens through evaluator, so both
		// must be non-null before z is called.
		this.result= result;
		this.evaluator= evaluator;
	}

	/**
	 * 将参数转换为数值；文本为0，数组中保留数值和错误值。
	 * Converts the argument to a number; text gives 0, arrays keep numbers and errors.
	 * @param args ArrayList 参数列表。 args ArrayList Argument list.
	 */
	private void a(ArrayList args) {
		// Only the first argument is read; z has already guaranteed that at least one exists.
		FormulaToken token= (FormulaToken) args.get(0);
		short opcode= token.getType();
		// An error token is passed through unchanged as the result.
		if (CellStyleHelper.isErrorType(opcode)) {
			pushError(opcode);
			return;
		}

		// A type 4 token is reduced to a new single reference at its top-left cell, so a
		// multi-cell range converts only its first cell.
		if (opcode == 4) {
			AreaToken ref= newSingleRef();
			RectObject singleRefToken= (RectObject) token;
			ref.row= singleRefToken.firstRow;
			ref.col= singleRefToken.firstCol;
			token= ref;
		} else if (opcode == 18) {
			ArcObject refToken= newExtRef();
			Area3DToken cellRef3DToken= (Area3DToken) token;
			refToken.row= cellRef3DToken.firstRow;
			refToken.col= (short) cellRef3DToken.firstCol;
			refToken.sheetIndex= cellRef3DToken.sheetIndex;
			token= refToken;
		} else if (opcode == 16) {
			ArrayToken array= (ArrayToken) token;
			int rows= array.rows;
			int columns= array.cols;
			ArrayToken newArray= newArray(rows, columns);

			for (int i= 0; i < rows; i++) {
				for (int j= 0; j < columns; j++) {
					Object item= array.getCell(i, j);
					if (item instanceof FormulaToken) {
						// Nested tokens are resolved first so that the checks below see a plain
						// value.
						item= evaluator.resolveValue((FormulaToken) item);
					}
					// A recalc marker anywhere stops the whole conversion with error 14, and the
					// partly filled array is dropped.
					if (CellStyleHelper.isRecalcMarker(item)) {
						pushError((short) 14);
						return;
					}
					// Numbers and error values are copied as they are.
					if ((item instanceof Number) || (item instanceof ErrorValue)) {
						newArray.setCell(i, j, item);
					} else if (item instanceof Boolean) {
						LongValue value= newBoolValue();
						value.value= ((Boolean) item).booleanValue() ? 1 : 0;
						newArray.setCell(i, j, value);
					} else {
						// Any other element, such as text or an empty cell, is replaced by
						// ColorUtil.DEFAULT_VALUE.
						newArray.setCell(i, j, ColorUtil.DEFAULT_VALUE);
					}
				}
			}
			pushValue(newArray);
			return;
		}

		// Non-array tokens, including the rewritten single references above, are resolved here.
		Object result= evaluator.resolveValue(token);
		double d;
		// Text always converts to 0 and is never parsed, so a cell holding "12" yields 0.
		if (result instanceof String) {
			d= 0;
		} else {
			d= evaluator.toDouble(result);
			if (Double.isNaN(d)) {
				return;
			}
		}
		pushNumber(d);
	}

	/**
	 * 返回错误值对应的编号；参数不是错误值时返回错误。
	 * Returns the number of the error type; if the argument is not an error, an error is returned.
	 * @param args ArrayList 参数列表。 args ArrayList Arguments list.
	 */
	private void b(ArrayList args) {
		FormulaToken token= (FormulaToken) args.get(0);
		short opcode= token.getType();

		short errorCode;

		// The code comes either directly from an error token or from an ErrorValue that the
		// argument resolves to; any other argument gives error 9.
		if (CellStyleHelper.isErrorType(opcode)) {
			errorCode= opcode;
		} else {
			Object errVal= evaluator.resolveValue(token);
			if (errVal instanceof ErrorValue) {
				errorCode= (short) ((ErrorValue) errVal).getCode();
			} else {
				// plainarg, must be err
				pushError((short) 9);
				return;
			}
		}

		// Error 14 is propagated rather than numbered, so it never falls to the default 0.
		if (errorCode == 14) {
			pushError((short) 14);
			return;
		}

		double d;
		// Each recognised code maps to a number from 1 to 7: for example, code 8 yields 2.0 and
		// code 9 yields 7.0. Any other code falls to the default and yields 0.0.
		switch (errorCode) {
			case 10 :
				d= 1.0;
				break;
			case 8 :
				d= 2.0;
				break;
			case 7 :
				d= 3.0;
				break;
			case 13 :
				d= 4.0;
				break;
			case 11 :
				d= 5.0;
				break;
			case 12 :
				d= 6.0;
				break;
			case 9 :
				d= 7.0;
				break;
			default :
				d= 0.0;
		}

		pushNumber(d);
	}

	/**
	 * 判断数字的奇偶性。
	 * Determine the parity of a number.
	 * @param args ArrayList 参数列表。 args ArrayList Arguments list.
	 * @param fno short 函数索引。 fno short function index.
	 */
	private void c(ArrayList args, short fno) {
		FormulaToken arg1= (FormulaToken) args.get(0);
		short type= arg1.getType();
		// Error tokens pass through as the result.
		if (CellStyleHelper.isErrorType(type)) {
			pushError(type);
			return;
		}

		double value;

		// Literal integer and double tokens are used directly. A negative literal is not made
		// positive, but the floor-and-remainder test still gives the right parity: floor(-4 +
		// 1e-10) is -4, and -4 % 2 is -0.0, which equals 0.0.
		if (type == 0) {
			value= ((LongToken) arg1).value;
		} else if (type == 1) {
			value= ((DoubleToken) arg1).value;
		} else if (type == 6 || type == 5) {
			pushError((short) 7);
			return;
		} else {
			Object argevl= evaluator.resolveValue(arg1);
			if (argevl instanceof Boolean) {
				pushError((short) 7);
				return;
			}
			// Other arguments, such as references and text, are converted through the evaluator,
			// and a NaN result returns without pushing anything.
			value= toNumber(argevl);
			if (Double.isNaN(value)) {
				return;
			}
			// Resolved negatives are made positive before the test.
			if (value < 0) {
				value= -value;
			}
		}

		// The 1e-10 nudge lets values just under a whole number floor to it, so 4.99999999995
		// floors to 5 and counts as odd. The XOR with fno == 724 inverts the result: 5 gives false
		// for 710 and true for 724.
		pushBoolean((Math.floor(value + 0.0000000001) % 2 == 0.0) ^ (fno == 724));
	}

	/**
	 * 判断表达式是否为引用（引用为true，非引用为false）。
	 * Determines whether the expression is a reference (reference is true, non-reference is false).
	 * @param args ArrayList 参数。 args ArrayList parameters.
	 */
	private void d(ArrayList args) {
		FormulaToken token= (FormulaToken) args.get(0);

		// Types 3, 4 and 121 always count as references. Types 17 and 18 count only when
		// countAreas reports at most one area, and every other type yields false.
		switch (token.getType()) {
			case 3 :
			case 4 :
			case 121 :
				pushBoolean(true);
				return;
			case 17 :
			case 18 :
				if (evaluator.countAreas(token) <= 1) {
					pushBoolean(true);
					return;
				} else {
					pushBoolean(false);
					return;
				}
			default :
				pushBoolean(false);
		}
	}

	/**
	 * 返回引用单元格的文本。
	 * Returns the text of the referenced cells.
	 * @param args ArrayList 参数列表。 args ArrayList Arguments list.
	 */
	private void e(ArrayList args) {
		// Exactly one argument is required; any other count returns without pushing a result.
		if (args.size() != 1) {
			return;
		}

		FormulaToken arg= (FormulaToken) args.get(0);
		short refType= arg.getType();
		switch (refType) {
			case 3 :
			case 4 :
			case 17 :
			case 18 :
				// Reference types are turned into text by f and pushed as one string.
				result.pushString(f(arg));
				return;

			case 121 :
				ArrayToken range= (ArrayToken) arg;
				int rows= range.rows;
				int columns= (range.cols) & 0xFFFF;

				// Array elements are cast to tokens, and the text of each is appended row by row,
				// left to right, with no separator. A 2x2 array of A, B / C, D therefore gives
				// "ABCD".
				StringBuffer value= new StringBuffer();
				for (int i= 0; i < rows; i++) {
					for (int j= 0; j < columns; j++) {
						FormulaToken item= (FormulaToken) range.getCell(i, j);
						value.append(f(item));
					}
				}
				result.pushString(value.toString());
				return;

			// Error token types 7 to 14 are returned as that error rather than as text.
			case 7 :
			case 8 :
			case 9 :
			case 10 :
			case 11 :
			case 12 :
			case 13 :
			case 14 :
				result.pushErrorCode(refType);
				return;

			// Any other argument, such as a literal number, yields the empty string.
			default :
				result.pushString("");
		}

	}

	/**
	 * 作用：获取单元格的文本信息
	 * Action: Get text information for the cell
	 * @param arg FormulaToken 参数。
	 * @return String 单元格的文本信息。
	 */
	private String f(FormulaToken arg) {
		// Cells are read from the sheet the formula is evaluated on, unless a type 17 or 18 token
		// resolves to another single sheet.
		SheetModel2 sheet= result.getSheet();
		Object value;

		switch (arg.getType()) {
			case 3 : {
				AreaToken singleRefToken= (AreaToken) arg;
				int row= singleRefToken.row;
				short col= singleRefToken.col;

				// Only String and TextRun contents produce text; numbers, booleans and empty cells
				// give the empty string.
				value= sheet.getCellObject(row, col);
				if (value instanceof String) {
					return (String) value;
				} else if (value instanceof TextRun) {
					return SheetUtils.getTrimmedText((TextRun) value);
				} else {
					return "";
				}
			}
			case 4 : {
				RectObject areaToken= (RectObject) arg;
				int firstRow= areaToken.firstRow;
				short firstCol= areaToken.firstCol;
				int lastRow= areaToken.lastRow;
				int lastCol= areaToken.lastCol;

				// The end of the area is clipped to the sheet's used size. If lastRow is 1000 and
				// getMaxRow returns 10, only rows firstRow through 10 are read.
				int maxRow= sheet.getMaxRow() ;
				if (lastRow > maxRow) {
					lastRow= maxRow;
				}
				int maxCol= sheet.getMaxColumn();
				if (lastCol > maxCol) {
					lastCol= maxCol;
				}

				StringBuffer buffer= new StringBuffer();
				int row;
				int col;
				for (row= firstRow; row <= lastRow; row++) {
					for (col= firstCol; col <= lastCol; col++) {
						value= sheet.getCellObject(row, col);

						// Cell texts are joined with no separator, so cells holding "ab" and "c"
						// give "abc". Non-text cells add nothing.
						if (value instanceof String) {
							buffer.append((String) value);
						}
						if (value instanceof TextRun) {
							buffer.append(SheetUtils.getTrimmedText((TextRun) value));
						}
					}
				}

				return buffer.toString();
			}

			case 17 : {
				SpreadsheetView manager= sheet.getSheet();
				ArcObject refToken= (ArcObject) arg;
				SheetModel2 refSheet= null;
				// A sheet index is resolved through getRefTarget. The target is used only when its
				// first and last indexes are equal and not -1, so that it names exactly one sheet.
				if (refToken.sheetIndex >= 0) {
					Object[] editos= manager.getRefTarget(refToken.sheetIndex);
					if (editos != null) {
						CellEditor2 obj= (CellEditor2)editos[0];
						if (obj != null) {
							int[] indexs= (int[])editos[1];
							if (indexs[0] == indexs[1] && indexs[0] != -1) {
								refSheet= obj.getItem((byte)0, indexs[0]);
							}
						}
					}
				}
				// When the target cannot be resolved to one sheet, the cell is read from the
				// current sheet instead.
				if (refSheet == null) {
					refSheet= sheet;
				}
				value= refSheet.getCellObject(refToken.row, refToken.col);
				if (value instanceof String) {
					return (String)value;
				} else if (value instanceof TextRun) {
					return SheetUtils.getTrimmedText((TextRun)value);
				}
				return "";
			}

			case 18 : {
				Area3DToken cellAreaRef= (Area3DToken) arg;

				SpreadsheetView spreadsheetManager= sheet.getSheet();
				SheetModel2 refSheet= null;
				if (cellAreaRef.sheetIndex >= 0) {
					Object[] o= spreadsheetManager.getRefTarget(cellAreaRef.sheetIndex);
					if (o != null) {
						CellEditor2 obj= (CellEditor2)o[0];
						if (obj != null) {
							int[] index= (int[])o[1];
							if (index[0] == index[1] && index[0] != -1) {
								refSheet= obj.getItem((byte)0, index[0]);
							}
						}
					}
				}
				// This uses the same fallback as the single-cell case: an unresolved or
				// multi-sheet target reads from the current sheet.
				if (refSheet == null) {
					refSheet= sheet;
				}
				int firstRow= cellAreaRef.firstRow;
				int firstCol= cellAreaRef.firstCol;
				int lastRow= cellAreaRef.lastRow;
				int lastCol= cellAreaRef.lastCol;

				// Clipping uses the referenced sheet's size, not the current sheet's.
				int maxRow= refSheet.getMaxRow();
				if (lastRow > maxRow) {
					lastRow= maxRow;
				}
				int maxCol= refSheet.getMaxColumn();
				if (lastCol > maxCol) {
					lastCol= maxCol;
				}

				StringBuffer buffer= new StringBuffer();
				int row;
				int col;
				for (row= firstRow; row <= lastRow; row++) {
					for (col= firstCol; col <= lastCol; col++) {
						value= refSheet.getCellObject(row, col);
						if (value instanceof String) {
							buffer.append((String) value);
						} else if (value instanceof TextRun) {
							buffer.append(SheetUtils.getTrimmedText((TextRun) value));
						}
					}
				}
				return buffer.toString();
			}
		}
		// Token types not handled above give the empty string.
		return "";
	}

	/**
	 * 如果单元格中存在公式，则返回数值结果为True；如果单元格包含常数，则返回False。
	 * If there are formulas in the cell, the return value is True; if the cell contains constants, it returns False.
	 * @param args ArrayList 参数列表。 args ArrayList Arguments list.
	 */
	private void g(ArrayList args) {
		// Only the first argument matters, and h pushes the result.
		FormulaToken arg= (FormulaToken) args.get(0);
		h(arg);
	}

	/**
	 * 判断单元格中是否存在公式。
	 * Determine whether there is a formula in the cell.
	 * @param arg FormulaToken 参数。 arg FormulaToken parameters.
	 */
	private void h(FormulaToken arg) {
		// A non-null scope makes area arguments produce an element-by-element array instead of a
		// single boolean.
		boolean firstCalc= result.getScope() != null;

		short refType= arg.getType();
		switch (refType) {
			case 3 : {
				AreaToken singleRefToken= (AreaToken) arg;
				int row= singleRefToken.row;
				short col= singleRefToken.col;
				// A cell counts as holding a formula when its stored object is a CellValue.
				Object value= result.getSheet().getCellObject(row, col);
				if (value instanceof CellValue) {
					pushBoolean(true);
				} else {
					pushBoolean(false);
				}
				return;
			}

			case 4 :
			case 18 : {
				RectObject areaToken= (RectObject) arg;
				int firstRow= areaToken.firstRow;
				short firstCol= areaToken.firstCol;
				int lastRow= areaToken.lastRow;
				short lastCol= areaToken.lastCol;

				Object value;
				
				int sheetIndex= -1;
				boolean external= false;
				// For type 18 the sheet index and dynamic flag come from the 3D token; for type 4
				// they stay -1 and false.
				if (refType == 18) {
					Area3DToken areaToken3= (Area3DToken) areaToken;
					sheetIndex= areaToken3.sheetIndex;
					external= areaToken3.dynamic;
				}
				
				if (firstCalc) {
					// Example: an area covering rows 2 to 4 and columns 1 to 2 gives a 3x2 array.
					// Each element is true when that single cell resolves to a CellValue.
					int rowNum= lastRow - firstRow + 1;
					int colNum= lastCol - firstCol + 1;
					ArrayToken array= newArray(rowNum, colNum);

					for (int i= 0; i < rowNum; i++) {
						for (int j= 0; j < colNum; j++) {
							value= result.resolveCell(sheetIndex, firstRow + i, firstCol + j, firstRow + i, firstCol + j, external);
							array.setCell(i, j, value instanceof CellValue);
						}
					}

					result.pushToken(array);
					return;
				}

				// Without a scope, the whole area is passed to resolveCell at once, and one
				// boolean is pushed from what it returns.
				value= result.resolveCell(sheetIndex, firstRow, firstCol, lastRow, lastCol, external);
				if (value instanceof CellValue) {
					pushBoolean(true);
				} else {
					pushBoolean(false);
				}
				return;
			}

			case 17 : {
				ArcObject refToken= (ArcObject) arg;
				int row= refToken.row;
				short col= refToken.col;
				int sheetIndex= refToken.sheetIndex;
				boolean external= refToken.dynamic;
				Object value= result.resolveCell(sheetIndex, row, col, row, col, external);
				if (value instanceof CellValue) {
					pushBoolean(true);
				} else {
					pushBoolean(false);
				}
				return;
			}

			// An array argument is judged only by its top-left element, through recursion.
			case 121 :
				ArrayToken arr= (ArrayToken) arg;
				h((FormulaToken) arr.getCell(0, 0));
				return;

			// Anything that is not a reference yields error 11.
			default :
				pushError((short) 11);
		}
	}

	/**
	 * 返回引用所在工作表的序号。
	 * Returns the index of the sheet the reference is on.
	 * @param args ArrayList 参数列表。 args ArrayList Arguments list.
	 */
	private void i(ArrayList args) {
		// With no argument, the 1-based position of the current sheet is returned, so the third
		// sheet gives 3.
		if (args.size() == 0) {
			pushNumber(result.getSheet().getSheet().indexOfSheet(result.getSheet()) + 1);
		} else {
			j((FormulaToken) args.get(0));
		}
	}

	/**
	 * 返回引用所在工作表的序号。
	 * Returns the index of the sheet the reference is on.
	 * @param token FormulaToken 参数标记。 token FormulaToken parameter tag.
	 */
	private void j(FormulaToken token) {
		switch (token.getType()) {
			// Plain references lie on the current sheet, so its position is returned.
			case 3 :
			case 4 :
				pushNumber(result.getSheet().getSheet().indexOfSheet(result.getSheet()) + 1);//返回工作表序号
				return;

			case 17 :
			case 18 :
				int sheetIndex;
				if (token.getType() == 18) {
					sheetIndex=  ((Area3DToken) token).sheetIndex;
				} else {
					sheetIndex=  ((ArcObject) token).sheetIndex;
				}
				SheetModel2 refSheet= null;
				// A negative sheet index is treated as the current sheet.
				if (sheetIndex < 0) {
					refSheet= result.getSheet();
				} else {
					Object[] o= result.getSheet().getSheet().getRefTarget(sheetIndex);
					if (o == null || o[0] == null) {
						pushError((short) 9); // invalid sheet (ref error)
						return;
					}
					CellEditor2 obj= (CellEditor2) o[0];
					int[] index= (int[]) o[1];
					int startIndex= index[0];
					int endIndex= index[1];
					// Only the first sheet of the target is used. If either end is -1, refSheet
					// stays null and error 9 follows.
					if (startIndex != -1 && endIndex != -1) {
						if (obj != null) {
							refSheet= obj.getItem((byte) 0, startIndex);
						}
					}
				}
				if (refSheet != null) {
					// The position is looked up in the current workbook, so a sheet that
					// indexOfSheet cannot find yields error 9.
					int index= result.getSheet().getSheet().indexOfSheet(refSheet);
					if (index < 0) {
						pushError((short) 9); // invalid sheet (ref error)
						return;
					}
					pushNumber(index + 1); //返回工作表序号
				} else {
					pushError((short) 9); // invalid sheet (ref error)
				}
				return;

			// Text and name arguments are treated as a sheet name and looked up with indexOfName;
			// an unknown name gives error 9.
			case 109 :
			case 117 :
				String refName= evaluator.getText(token);
				int sheetIndex2= result.getSheet().getSheet().indexOfName(refName);
				if (sheetIndex2 < 0) {
					pushError((short) 9); // invalid sheet (ref error)
					return;
				}
				pushNumber(sheetIndex2 + 1); //返回工作表序号
				return;

			// An array argument is judged by its top-left element.
			case 121 :
				ArrayToken array= (ArrayToken) token;
				j((FormulaToken)array.getCell(0,0));
				return;

			default :
				pushError((short) 9);
		}
	}

	/**
	 * 返回引用中包含的工作表个数。
	 * Returns the number of sheets in the reference.
	 * @param args ArrayList 参数列表。 args ArrayList Arguments list.
	 */
	private void k(ArrayList args) {
		// With no argument, the number of sheets in the workbook is returned.
		if (args.size() == 0) {
			pushNumber(result.getSheet().getSheet().getSheets().size());
		} else {
			l((FormulaToken) args.get(0));
		}
	}

	/**
	 * 返回引用中包含的工作表个数。
	 * Returns the number of sheets in the reference.
	 * @param token FormulaToken 参数标记。 token FormulaToken parameter tag.
	 */
	private void l(FormulaToken token) {
		short type= token.getType();
		switch (type) {
			// A reference without a sheet part spans exactly one sheet.
			case 3 :
			case 4 :
				pushNumber(1);
				return;

			case 17 :
			case 18 :
				int sheetIndex;
				if (type == 18) {
					sheetIndex= ((Area3DToken) token).sheetIndex; //figure out which sheet
				} else {
					sheetIndex= ((ArcObject) token).sheetIndex;
				}
				SheetModel2 refSheet= null;
				if (sheetIndex < 0) {
					refSheet= result.getSheet();
				} else {
					Object[] o= result.getSheet().getSheet().getRefTarget(sheetIndex);
					if (o == null || o[0] == null) {
						pushError((short) 9); // invalid sheet (ref error)
						return;
					}
					CellEditor2 obj= (CellEditor2) o[0];
					int[] index= (int[]) o[1];
					int startIndex= index[0];
					int endIndex= index[1];
					if (startIndex != -1 && endIndex != -1) {
						if (obj != null) {
							refSheet= obj.getItem((byte) 0, startIndex);
						}
					}
				}
				// The target is resolved only to check that it exists in this workbook. The number
				// pushed is countAreas of the original token.
				if (refSheet != null) {
					int index= result.getSheet().getSheet().indexOfSheet(refSheet);
					if (index < 0) {
						pushError((short) 9); // invalid sheet (ref error)
					} else {
						pushNumber(evaluator.countAreas(token)); //返回工作表个数
					}
				} else {
					pushError((short) 9); // invalid sheet (ref error)
				}
				return;

			// A type 109 argument gives error 7 here, whereas j looks such arguments up by name.
			case 109 :
				pushError((short) 7);
				return;

			case 121 :
				ArrayToken array= (ArrayToken) token;
				l((FormulaToken) array.getCell(0, 0));
				return;

			default :
				pushError((short) 9);
		}
	}

	/**
	 * 统计引用区域中空白单元格的个数。
	 * Counts the blank cells in the referenced range.
	 * @param args ArrayList 参数列表。 args ArrayList Arguments list.
	 */
	private void m(ArrayList args) {
		FormulaToken arrgToken= (FormulaToken) args.get(0);

		// Multi-area arguments are rejected with error 7.
		if (evaluator.countAreas(arrgToken) > 1) {
			pushError((short) 7);
			return;
		}
		// A token that CellRange cannot convert also gives error 7; otherwise its start row and
		// column anchor the count.
		CellRange cellRange= CellRange.fromToken(arrgToken, result.getSheet());
		if (cellRange == null) {
			pushError((short) 7);
			return;
		}
		int firstCol = 0;
		int firstRow = 0;
		if (cellRange != null) {
			firstRow= cellRange.startRow;
			firstCol= cellRange.startColumn;
		}
		int width= CellStyleHelper.colCount(arrgToken);
		int height= CellStyleHelper.rowCount(arrgToken);
		// There are two ways to count. With no ref sheet from the evaluator, the range iterator
		// walks every cell. Otherwise the sheet is scanned directly, using row lengths to skip
		// each row's empty tail.
		SheetModel2 refSheet = evaluator.getRefSheet();
		if (refSheet == null) {
			CellRangeIterator it= evaluator.rangeIterator;
			// init2 reports whether a first cell exists and next reports whether another follows,
			// so an empty range pushes 0.
			boolean hasNext= it.init2(result.getSheet(), arrgToken, false, false);
			int count= 0;
			while (hasNext) {
				Object value = it.getCurrent();
				if (CellStyleHelper.isRecalcMarker(value)) {
					pushError((short) 14);
					return;
				}
				// A cell is blank when its value is null or an empty string; a recalc marker stops
				// the count with error 14.
				if (value == null || (value instanceof String && "".equals(value))) {
					count++;
				}
				hasNext= it.next();
			}
			pushNumber(count);
			return;
		}
		int maxRow= refSheet.getMaxRow() ;
		int maxCol= refSheet.getMaxColumn();
		// When the range starts beyond the sheet's used rows or columns, every cell counts as
		// blank, so a 3x4 range gives 12 without reading any cell.
		if (maxRow < firstRow + 1 || maxCol < firstCol + 1) {
			pushNumber(width * height);
			return;
		}
		int lastCol= firstCol + width - 1;
		int count= 0;
		for (int i= 0; i < height; i++) {
			int row= i + firstRow;
			// The row length bounds the cells that hold content in this row. A row shorter than
			// firstCol + 1 adds the whole width as blank.
			int rowMaxColIdx= refSheet.getRowLength(row);
			if (rowMaxColIdx < firstCol + 1) { // all cells in this row are blank
				count += width;
				continue;
			}
			// Example: firstCol 2 and width 5 give lastCol 6 and contentCount 7. With a row length
			// of 4, columns 4 to 6 are added as three blanks at once, and only columns 2 and 3 are
			// read.
			int contentCount= lastCol + 1;
			if (contentCount > rowMaxColIdx) {
				count += contentCount - rowMaxColIdx;
				contentCount= rowMaxColIdx;
			}
			for (int j= firstCol; j < contentCount; j++) {
				Object value= refSheet.getCellValue(row, j);
				if (CellStyleHelper.isRecalcMarker(value)) {
					pushError((short) 14);
					return;
				}
				if (value == null || (value instanceof String && "".equals(value))) {
					count++;
				}
			}
		}
		pushNumber(count);
	}

	/**
	 * 返回当前操作环境的信息。
	 * Returns information about the current operating environment.
	 * @param appContext AppContext2 应用程序上下文对象。 appContext AppContext2 Application Context Object.
	 * @param args ArrayList 参数列表。 args ArrayList Arguments list.
	 */
	private void n(AppContext2 appContext, ArrayList args) {
		String refName= textArgument((FormulaToken) args.get(0));

		// A null keyword ends the call without pushing a result.
		if (refName == null) {
			return;
		}

		// Keywords are matched without regard to case, and an unknown keyword gives error 7.
		if (refName.equalsIgnoreCase("osversion")) {
			pushString(System.getProperty("os.name") + " " + System.getProperty("os.arch") + " " +
					System.getProperty("os.version"));
		} else if (refName.equalsIgnoreCase("system")) {
			pushString(System.getProperty("os.name"));
		} else if (refName.equalsIgnoreCase("directory")) {
			// The directory is the current workbook's file path cut just after its last
			// File.separator, so the file name is dropped and the separator kept.
			String str= evaluator.getWorkbook(appContext.getDocumentManager().getCurrent()).getFilePath();
			str= str.substring(0, str.lastIndexOf(File.separator) + 1);
			pushString(str);
		} else if (refName.equalsIgnoreCase("origin")) {
			SheetModel2 sheet = evaluator.getSheet(appContext.getDocumentManager().getCurrent());

			// origin.x holds the first visible row and origin.y the first visible column of the
			// active view.
			Point origin= new Point(0, 0);
			origin.x= sheet.getFirstVisibleRow(sheet.getSheet().getViewIndex(), 0);
			origin.y= sheet.getFirstVisibleColumn(sheet.getSheet().getViewIndex(), 0);
			// Hidden rows and columns are skipped forward, and each loop is bounded by a
			// DoorsConfig limit so it ends even when every row or column is hidden.
			while (sheet.isRowHidden(origin.x) && origin.x < DoorsConfig.maxCellMask) {
				origin.x++;
			}
			while (sheet.isColumnHidden(origin.y) && origin.y < DoorsConfig.maxCellIndex) {
				origin.y++;
			}
			// The reference is written in R1C1 form when SheetFormulaUtil.isEnabled is true,
			// otherwise in A1 form. Both use 1-based numbers, so row 0 and column 2 give
			// "$A:R1C3".
			if (SheetFormulaUtil.isEnabled()) {
				pushString("$" + 'A' + ":R" + (origin.x + 1) + "C" + (origin.y + 1));
			} else {
				pushString("$" + 'A' + ":$" + FormulaFormatter.columnLabel(origin.y) + "$" + (origin.x + 1));
			}
		} else if (refName.equalsIgnoreCase("totmem_jvm")) {
			// The memory keywords report the JVM's own Runtime figures in bytes, with used memory
			// computed as total minus free.
			pushNumber(Runtime.getRuntime().totalMemory());
		} else if (refName.equalsIgnoreCase("memavail_jvm")) {
			pushNumber(Runtime.getRuntime().freeMemory());
		} else if (refName.equalsIgnoreCase("memused_jvm")) {
			pushNumber(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
		} else if (refName.equalsIgnoreCase("numfile")) {
			String str= evaluator.getWorkbook(appContext.getDocumentManager().getCurrent()).getFilePath();
			// The sheet count comes from the binder found by the current workbook's file path.
			pushNumber(appContext.getDocumentManager().findBinder(str).getActiveSheet().getSheets().size());
		} else if (refName.equalsIgnoreCase("release")) {
			pushString(AppConfig.get(7));
		} else if (refName.equalsIgnoreCase("recalc")) {
			// Recalculation mode is reported as one of two fixed strings, depending on whether the
			// level equals 1.
			pushString(SheetFormulaUtil.getLevel() != 1 ? "自动" : "手动");
		} else {
			pushError((short) 7);
		}
	}

	/**
	 * 判断参数值的类型。
	 * Tests the type of the argument value.
	 * @param args ArrayList 参数列表。 args ArrayList Arguments list.
	 * @param testId int 函数索引。 testId int function index.
	 */
	private void o(ArrayList args, int testId) {
		FormulaToken arg= (FormulaToken) args.get(0);
		short op= arg.getType();
		// Only error 14 is propagated here; other error tokens fall to the default branch and are
		// tested as type ids.
		if (op == 14) {
			pushError(op);
			return;
		}
		
		short typeId;
		switch (op) {
		case 3:
		case 4:
		case 16:
		case 17:
		case 18:
			// References and arrays are resolved to a value, a second time if the first result is
			// itself a token. The value is then mapped to a type id: 1 for numbers, 109 for text,
			// 6 or 5 for true or false, 118 for null, the error code for errors and 117 for
			// anything else.
			Object value = evaluator.resolveValue(arg);
			if (value instanceof FormulaToken) {
				value = evaluator.resolveValue((FormulaToken) value);
			}
			if (value instanceof Number) {
				typeId= 1;
			} else if (value instanceof String) {
				typeId= 109;
			} else if (value instanceof Boolean) {
				typeId= (Boolean) value ? (short) 6 : (short) 5;
			} else if (value == null) {
				typeId= 118;
			} else if (value instanceof ErrorValue) {
				typeId= (short) ((ErrorValue) value).getCode();
			} else {
				typeId= 117;
			}
			break;
		// Literal tokens keep their own type as the id, so both paths are compared against the
		// same ids below.
		default:
			typeId= op;
		}
		// testId selects the check: 715 null, 716 an error other than 9, 717 any error, 718
		// boolean, 719 error 9, 720 anything but text, 721 id 1 or 0, and 723 text. A cell holding
		// "x" maps to 109, which is true for 723 and false for 720.
		switch (testId) {
			case 715 :
				pushBoolean(typeId == 118);
				return;
			case 716 :
				pushBoolean(typeId != 9 && CellStyleHelper.isErrorType(typeId));
				return;
			case 718 :
				pushBoolean(typeId == 6 || typeId == 5);
				return;
			case 720 :
				pushBoolean(typeId != 109);
				return;
			case 721 :
				pushBoolean(typeId == 1 || typeId == 0);
				return;
			case 723 :
				pushBoolean(typeId == 109);
				return;
			case 717 :
				pushBoolean(CellStyleHelper.isErrorType(typeId));
				return;
			case 719 :
				pushBoolean(typeId == 9);
				return;
			default :
				pushBoolean(false);
		}
	}

	/**
	 * 返回错误值。
	 * Returns an error value.
	 */
	private void p() {
		// Arguments are ignored. z calls this before its argument-count check, so it also answers
		// when there are no arguments.
		pushError((short) 9);
		return;
	}

	/**
	 * 返回类型的数值。
	 * Returns the numeric value of the type.
	 * @param args ArrayList 参数列表。 args ArrayList Arguments list.
	 */
	private void q(ArrayList args) {
		FormulaToken token= (FormulaToken) args.get(0);
		short type= token.getType();
		// Error 14 is propagated. Any other error token reports 16, the same number as an error
		// value read from a cell.
		if (type == 14) {
			pushError(type);
			return;
		}
		if (CellStyleHelper.isErrorType(type)) {
			pushNumber(16);
			return;
		}

		boolean firstCalc= result.getScope() != null;
		// With a scope set, an area of more than one cell is treated like an array and reports 64,
		// for example a 2x1 range.
		if (firstCalc && (type == 4 || type == 18)) {
			if (CellStyleHelper.colCount(token) != 1 || CellStyleHelper.rowCount(token) != 1) {
				type= 16;
			}
		}

		if (type == 16) {
			pushNumber(64);
			return;
		}

		Object cell= evaluator.resolveValue(token);
		int result;
		// Empty cells report 1, like numbers. Text reports 2, booleans 4, errors 16 and anything
		// else 128, and error 14 is propagated.
		if (cell == null || cell instanceof Number) {
			result= 1;
		} else if (cell instanceof String) {
			result= 2;
		} else if (cell instanceof Boolean) {
			result= 4;
		} else if (cell instanceof ErrorValue) {
			short err= (short) ((ErrorValue) cell).getCode();
			if (err == 14) {
				pushError(err);
				return;
			}
			result= 16;
		} else {
			result= 128;
		}
		pushNumber(result);
	}

	/**
	 * 返回单元格的信息。
	 * Returns information about a cell.
	 * @param doc Document2 当前文档。 doc Document2 current document.
	 * @param args ArrayList 参数列表。 args ArrayList Arguments list.
	 */
	private void r(Document2 doc, ArrayList args) {
		// The first argument is the keyword. It is read only after the reference has been
		// resolved, so a bad reference is reported ahead of a bad keyword.
		FormulaToken type= (FormulaToken) args.get(0);
		CellRange cell= null;

		SheetModel2 refSheet= evaluator.getSheet(doc);
		
		// The defaults point at the active cell of the document's sheet, with that sheet's
		// workbook path and name.
		int firstRow= refSheet.getActiveRow();
		int firstCol= refSheet.getActiveColumn();
		SpreadsheetView spreadsheetManager= refSheet.getSheet();
		String filePath= spreadsheetManager.getDocument().getFilePath();
		String sheetName= refSheet.getName();
		
		short errorCode= -1;		// error encountered while processing arguments
		int scope; // 1 when the reference is not a 3D reference
		if (args.size() == 2) {
			FormulaToken argToken= (FormulaToken) args.get(1);
			short argType= argToken.getType();

			// An error token given as the reference is remembered and pushed after the branches
			// below, before the keyword is examined.
			if (CellStyleHelper.isErrorType(argType)) {
				errorCode= argType;
				scope= 0;
			} else {
				cell= CellRange.fromToken(argToken, refSheet);
				if (cell == null) {
					pushError((short) 7);
					return;
				} else {
					firstRow= cell.startRow;
					firstCol= cell.startColumn;
					argType= cell.getType();
					// Reference types 3 and 4 stay on the current sheet and set scope 1, which
					// makes "address" omit the workbook and sheet.
					if (argType == 3 || argType == 4) {
						scope= 1;
					} else {
						scope= 0;
						// A 3D reference is normalised and its workbook found through
						// getRefTarget. Only the sheet that resolveSheetIndex picks is read, and a
						// missing workbook or sheet gives error 9.
						cell.normalize();
						spreadsheetManager= (CellEditor2) refSheet.getSheet().getRefTarget(cell.sheetIndex)[0];
						if (spreadsheetManager == null) {
							pushError((short) 9);
							return;
						}
						filePath= spreadsheetManager.getDocument().getFilePath();
						//only need to get the top left sheet, since the others are not needed anyway
						refSheet= spreadsheetManager.getSheetByIndex(cell.resolveSheetIndex(doc.getView().getActiveIndex()));
						if (refSheet == null) {
							pushError((short) 9);
							return;
						} else {
							sheetName= refSheet.getName();
						}
					}
				}
			}
		} else {
			// Without a reference argument, the active cell is used with scope 0, so "address"
			// includes the workbook and sheet.
			cell= new CellRange(firstRow, false, firstCol, false);
			scope= 0;
		}

		if (errorCode != -1) {
			pushError(errorCode);
			return;
		}

		String refName= textArgument(type);
		if (refName == null) {
			return;
		}

		if (refName.equalsIgnoreCase("address")) {
			// With scope 0, the text from getRangeText is prefixed by the file name after the last
			// separator in brackets, then the sheet name and "!", as in "[book.xls]Sheet1!" plus
			// the cell text.
			String ref= SheetUtils.getRangeText(firstCol, firstRow, 1, 1);
			String value= scope == 1 ? ref :
				("[" + filePath.substring(filePath.lastIndexOf(File.separator) + 1) + "]" + sheetName + "!" + ref);
			pushString(value);
		} else if (refName.equalsIgnoreCase("col")) {
			// Column and row numbers are reported 1-based.
			pushNumber(firstCol + 1);
		} else if (refName.equalsIgnoreCase("color")) {
			String color= "";

			// Only a style that carries a number format is inspected, and the test is a lowercase
			// search for "[red]".
			CellStyle2 style= refSheet.getCellStyle(firstRow, firstCol);
			if (style != null && style.hasNumberFormat == true) {
				color= style.numberFormat;
			}
			if (color.toLowerCase().indexOf("[red]") > 0) {
				pushNumber(1.0);
			} else {
				pushNumber(0.0);
			}
		} else if (refName.equalsIgnoreCase("contents")) {
			// Contents are pushed with their own type. Null pushes the BLANK token, and unknown
			// objects give error 7.
			Object cellObj= refSheet.getCellValue(firstRow, firstCol);
			if (cellObj instanceof ErrorValue) {
				pushError((short)((ErrorValue)cellObj).getCode());
			} else if (cellObj instanceof Number) {
				pushNumber(((Number)cellObj).doubleValue());
			} else if (cellObj instanceof String) {
				pushString((String)cellObj);
			} else if (cellObj instanceof Boolean) {
				pushBoolean((Boolean)cellObj);
			} else if (cellObj == null) {
				pushValue(FormulaToken.BLANK);
			} else {
				pushError((short) 7);
			}
		} else if (refName.equalsIgnoreCase("filename")) {
			// A save state of 0 gives the empty string. Otherwise the directory, the bracketed
			// file name and the sheet name are joined, as in the directory followed by
			// "[book.xls]Sheet1".
			if (spreadsheetManager.getFileInfo().getSaveState() == 0) {
				pushString("");
			} else {
				String str= filePath.substring(0, filePath.lastIndexOf(File.separator) + 1);
				str += "["+filePath.substring(filePath.lastIndexOf(File.separator) + 1)+"]"+sheetName;
				pushString(str);
			}
		} else if (refName.equalsIgnoreCase("format")) {
			CellStyle2 style= refSheet.getCellStyle(firstRow, firstCol);
			if (style == null) {
				pushString("G");
				return;
			}

			String formatStr= style.getFormat().trim();
			String fmt;
			// Conversion tries "General" first, then a "0." prefix counted into Fn, then the fixed
			// pattern table. It gives "G" when nothing matches or no style exists.
			if (formatStr.equalsIgnoreCase("General")) {
				pushString("G");
				return;
			} else if (formatStr.startsWith("0.")) {
				// fmt is everything after "0.", and an empty remainder, from the format "0.",
				// gives "F0".
				fmt= formatStr.substring(2, formatStr.length());
				if (fmt.equals("")) {
					pushString("F0");
					return;
				}
				Integer len= fmt.length();
				// The backward scan stops at the first character that is neither '0' nor a
				// trailing '_'. Finding one lowers len, which skips the Fn branch. So "0.00" gives
				// "F2", "0.00_" also gives "F2" once the trailing '_' is dropped, and "0.00%"
				// skips Fn and matches the table as "P2".
				for (int k= fmt.length() - 1; k >= 0; k--) {
					if (fmt.charAt(k) != '0' && !(k == (fmt.length() - 1) && fmt.charAt(k) == '_')) {
						len= len - 1;
						break;
					}
				}
				if (len == fmt.length()) {
					if (fmt.endsWith("_")) {
						len= len - 1;
					}
					fmt= "F" + len.toString();
					pushString(fmt);
					return;
				}
			}
			// The table lookup pairs numberFormatPatterns with formatCodes by index.
			for (int i= 0; i < numberFormatPatterns.length; i++) {
				if (formatStr.equals(numberFormatPatterns[i])) {
					pushString(formatCodes[i]);
					return;
				}
			}
			pushString("G");
		} else if (refName.equalsIgnoreCase("parentheses")) {
			pushNumber(0.0);
		} else if (refName.equalsIgnoreCase("prefix")) {
			// The prefix depends on the cell's content, format and alignment; see s.
			pushString(s(refSheet, spreadsheetManager.getSheetFlags(), firstRow, firstCol));
		} else if (refName.equalsIgnoreCase("protect")) {
			CellStyle2 style= refSheet.getCellStyle(firstRow, firstCol);
			pushNumber(style.locked ? 1 : 0);
		} else if (refName.equalsIgnoreCase("row")) {
			pushNumber(firstRow + 1);
		} else if (refName.equalsIgnoreCase("type")) {
			// Type is "b" for an empty cell, "l" for text, error 14 for a recalc marker and "v"
			// for any other value.
			Object cellObj= refSheet.getCellValue(firstRow, firstCol);
			if (cellObj == null) {
				pushString("b");
			} else if (cellObj instanceof String) {
				pushString("l");
			} else if (CellStyleHelper.isRecalcMarker(cellObj)) {
				pushError((short)14);
			} else {
				pushString("v");
			}
		} else if (refName.equalsIgnoreCase("width")) {
			// The width is whatever getColumnWidthAt returns; unlike info 16 in u, it is not
			// converted or rounded.
			pushNumber(refSheet.getColumnWidthAt(firstCol));
		} else {
			pushError((short) 7);
		}
	}

	/**
	 * 获取标签前缀。
	 * Gets the label prefix.
	 * @param refSheet SheetModel2 表格模型。 refSheet SheetModel2 spreadsheet model.
	 * @param flag SheetFlags 表格标签。 flag SheetFlags table tag.
	 * @param row int 行号。 row int row index.
	 * @param col int 列号。 col int column index.
	 * @return String 标签前缀。 String label prefix.
	 */
	private String s(SheetModel2 refSheet, SheetFlags flag, int row, int col) {
		Object val= null;
		CellStyle2 style;
		// val is assigned only when refSheet is non-null. A text cell picks a quote symbol by its
		// horizontal alignment, or index 0 when no style resolves.
		if (refSheet != null &&
				(val= FunctionCalculator.resolveValue(refSheet.getCellObject(row, col))) instanceof String) {
			if ((style= RangeStyler.resolveStyle(flag, refSheet, row, col)) == null) {
				return TextStyle.quoteSymbols[0];
			}
			int i= style.horizontalAlign;
			// Alignments outside 0 to 7 fall through to quoteSymbols[8].
			if ( i >= 0 && i < 8) {
				return TextStyle.quoteSymbols[i];
			}
		} else if (val instanceof Number &&
				(style= RangeStyler.resolveStyle(flag, refSheet, row, col)) != null && style.numberFormatType == 9) {
			// Numbers get an alignment symbol only when their style's numberFormatType is 9; every
			// other cell gets quoteSymbols[8].
			int i= style.horizontalAlign;
			if ( i >= 0 && i < 8) {
				return TextStyle.quoteSymbols[i];
			}
		}
		return TextStyle.quoteSymbols[8];
	}

	/**
	 * 返回工作簿的信息。
	 * Returns information about a workbook.
	 * @param args ArrayList 参数列表。 args ArrayList Arguments list.
	 */
	private void t(ArrayList args) {
		FormulaToken token= (FormulaToken) args.get(0);
		double value= evaluator.toDouble(token);
		if (Double.isNaN(value)) {
			return;
		}

		// The info number must be 1 to 38. Only 1, 3 and 4 produce a value, and the rest of that
		// range gives error 7.
		if (value < 1 || value > 38) {
			pushError((short) 7);
			return;
		}

		Object ex= null;
		SheetModel2 refSheet;
		String fileName;
		SpreadsheetView spreadsheetManager;
		refSheet= result.getSheet();
		// fileName holds the sheet's name, which info 3 uses in its "[book]sheet" text.
		fileName= refSheet.getName();
		spreadsheetManager= refSheet.getSheet();
		String workBookName= spreadsheetManager.getDocument().getTitle();
		if (args.size() == 2) {
			FormulaToken fileNameToken= (FormulaToken) args.get(1);

			short refType= fileNameToken.getType();
			if (CellStyleHelper.isErrorType(refType)) {
				pushError(refType);
				return;
			}
			String refName= evaluator.getText(fileNameToken);

			boolean currentWorkBook= false;
			Document2 doc= null;
			// A second argument equal to the current workbook's title keeps the current workbook.
			// Any other name is searched with findBinder, and a null, empty or unknown name gives
			// error 9.
			if (refName != null && refName.length() > 0) {
				if (!refName.equals(workBookName)) {
					doc= spreadsheetManager.getAppContext().getDocumentManager().findBinder(refName, true);
				} else {
					currentWorkBook= true;
				}
			}
			if (!currentWorkBook) {
				if (doc == null) {
					pushError((short) 9); // invalid file (ref error)
					return;
				}
				// For another workbook, its active sheet and that sheet's name are used.
				spreadsheetManager= doc.getActiveSheet();
				workBookName= spreadsheetManager.getDocument().getTitle();
				refSheet= spreadsheetManager.getActiveSheet();
				fileName= refSheet.getName();
			}
		}

		int index= (int) value;
		int count= spreadsheetManager.getSheets().size();
		switch (index) {
			case 1 : {
				// Info 1 builds a one-row array with one "[book]sheet" entry per sheet, in sheet
				// order.
				ArrayToken array= newArray(1, count);
				for (int i= 0; i < count; i++) {
					String str= "["+workBookName+"]"+spreadsheetManager.getSheetByIndex(i).getName();
					array.setCell(0, i, str);
				}
				pushValue(array);
				return;
			}
			case 3 : 
				ex= new StringBuilder().append("[").append(workBookName).append("]").append(fileName).toString();
				break;

			case 4 : 
				// Info 4 reports the sheet count, pushed through result.pushValue as an Integer.
				ex= count;
				break;

			default : 
				pushError((short) 7);
				return;
		}

		result.pushValue(ex);
	}

	/**
	 * 返回单元格的格式、位置或内容信息。
	 * Returns information about the formatting, location or contents of a cell.
	 * @param args ArrayList 参数列表。 args ArrayList Arguments list.
	 */
	private void u(ArrayList args) {
		FormulaToken arg1= (FormulaToken) args.get(0);
		double value= evaluator.toDouble(arg1);
		if (Double.isNaN(value)) {
			return;
		}

		// The info number must be 1 to 66. Numbers in that range without a case below, such as 47
		// or 52, give error 7.
		if (value < 1 || value > 66) {
			pushError((short) 7);
			return;
		}
		Object ex= null;
		SheetModel2 cell= result.getSheet();
		// The cell defaults to the one the formula is evaluated in, or to the active cell when the
		// row or column is negative.
		int row= result.getRow();
		if (row < 0) {
			row= cell.getActiveRow();
		}
		int col= result.getColumn();
		if (col < 0) {
			col= cell.getActiveColumn();
		}
		SpreadsheetView spreadsheetManager= cell.getSheet();
		boolean refType= false;
		boolean currentCell= false;
		if (args.size() == 2) {
			FormulaToken arg2= (FormulaToken) args.get(1);

			short type= arg2.getType();
			if (CellStyleHelper.isErrorType(type)) {
				pushError(type);
				return;
			}
			CellRange cellRange= CellRange.fromToken(arg2, cell);
			if (cellRange == null) {
				pushError((short) 7);
				return;
			}

			// A reference to this same cell on this sheet, with no workbook name, is flagged as
			// the current cell; its value is not evaluated and stands as 0.
			if ((cellRange.bookName == null || cellRange.bookName.length() == 0)
					&& cellRange.sheetName.equals(cell.getName())
					&& row == cellRange.startRow && col == cellRange.startColumn) {
				currentCell= true;
			} else {
				row= cellRange.startRow;
				col= cellRange.startColumn;
				type= cellRange.getType();
				// refType is true only for reference types 3 and 4. It decides whether the info 1
				// address is local or prefixed with "[book]sheet!".
				refType= type == 3 || type == 4;
				if (!refType) {
					cellRange.normalize();
					// Other references switch to the target's view and its first sheet, and a
					// closed or missing view or a missing sheet gives error 9. When getRefTarget
					// returns null, the current sheet is kept.
					Object[] o= cell.getSheet().getRefTarget(cellRange.sheetIndex);
					if (o != null) {
						spreadsheetManager= (SpreadsheetView) o[0];
						if (spreadsheetManager == null || spreadsheetManager.isClosed()) {
							pushError((short) 9);
							return;
						}
						//only need to get the top left sheet, since the others are not needed anyway
						cell= spreadsheetManager.getItem(
								(byte) 0, ((int[]) o[1])[0]);
						if (cell == null) {
							pushError((short) 9);
							return;
						}
					}
				}
			}
		} else {
			// With no reference, the formula's own cell is described with a local address.
			refType= true;
			currentCell= true;
		}
		
		String workBook= spreadsheetManager.getDocument().getTitle();
		String sheetName= cell.getName();

		// obj is the stored cell object, used for formula checks. val is the evaluated value,
		// replaced by 0 for the current cell.
		Object obj= cell.getCellObject(row, col);
		Object val= currentCell ? 0 : cell.evaluateCell(row, col, result.evalContext);
		CellStyle2 style= cell.getCellStyle(row, col);
		// A missing cell style falls back to the workbook default, so the style reads below use a
		// non-null style.
		if (style == null) {
			style= spreadsheetManager.getDefaultStyle();
		}

		String tmpString= "";
		int i;
		switch ((int) value) {
			case 1 :
				tmpString= SheetUtils.getRangeText(col, row, 1, 1);
				ex= refType ? tmpString : "[" + workBook + "]" + sheetName + "!" + tmpString;
				break;
			case 2 :
				ex= row + 1;
				break;
			case 3 :
				ex= col + 1;
				break;
			case 4 :
				// Info 4 uses the same type numbers as q: 1, 2, 4, 16 or 128, and error 14 is
				// propagated.
				if (val == null || val instanceof Number) {
					ex= 1;
				} else if (val instanceof String) {
					ex= 2;
				} else if (val instanceof Boolean) {
					ex= 4;
				} else if (val instanceof ErrorValue) {
					short err= (short) ((ErrorValue) val).getCode();
					if (err == 14) {
						pushError(err);
						return;
					}
					ex= 16;
				} else {
					ex= 128;
				}
				break;
			case 5 :
				ex= val;
				break;
			case 6 :
			case 41 :
				// A formula cell is rendered as its formula text. Otherwise the value's toString
				// is used, upper-cased for booleans, so true gives "TRUE" and the current cell
				// gives "0".
				if (obj instanceof SheetStorage) {
					ex= FormulaFormatter.toText((SheetStorage) obj, cell, row, col);
				} else {
					String value2= val.toString();
					if (val instanceof Boolean) {
						value2= value2.toUpperCase();
					}
					ex= value2;
				}
				break;
			case 7 :
				// An unset or "General" number format is reported as a fixed string.
				ex= style.numberFormat;
				if (ex == null || ex.equals("General")) {
					ex= "G/通用格式";
				}
				break;
			case 8 :
				// Alignment values are shifted to be 1-based.
				ex= style.horizontalAlign + 1;
				break;
			
			case 9 :
				// Each border is converted by w from line type and width; for example, type 0 at
				// width 1.5 gives 2.
				i= w(style.leftBorderType, style.leftBorderWidth);
				ex= i;
				break;
			case 10 :
				i= w(style.rightBorderType, style.rightBorderWidth);
				ex= i;
				break;
			case 11 :
				i= w(style.topBorderType, style.topBorderWidth);
				ex= i;
				break;
			case 12 :
				i= w(style.bottomBorderType, style.bottomBorderWidth);
				ex= i;
				break;
			case 13 :
				// For info 13, no pattern gives 0. Otherwise fill type -1 gives 1, type 0 gives
				// 40, and type 2 maps the secondary colour index through v.
				if (!style.hasPattern) {
					ex= 0;
				} else {
					AttrTable prop= spreadsheetManager.getActiveSheet().getAttributes();
					int state= CellAttributes3.getFillType(prop, 268435479, style.patternIndex);
					if (state == -1) {
						ex= 1;
					} else if (state == 0) {
						ex= 40;
					} else if (state == 2) {
						int patternType= CellAttributes3.getSecondaryColorIndex(prop, 268435479, style.patternIndex);
						i= v(patternType);
						ex= i;
					}
				}
				break;
			case 14 :
				ex= style.locked;
				break;
			case 15 :
				ex= style.hidden;
				break;
			case 16 :
				// Column width is converted from pixels to points to units and rounded to 2
				// decimals. Info 17 does the same for row height.
				ex= DoubleUtil.roundTo(DlgUtility.pointsToUnits(DlgUtility.pixelToPoint(cell.getColumnWidthAt(col))), 2);
				break;
			case 17 :
				ex= DoubleUtil.roundTo(DlgUtility.pointsToUnits(DlgUtility.pixelToPoint(cell.getRowHeight(row))), 2);
				break;
			case 18 :
				ex= style.fontName;
				break;
			case 19 :
				ex= style.fontSize;
				break;
			case 20 :
				ex= style.bold;
				break;
			case 21 :
				ex= style.italic;
				break;
			case 22 :
				// Underline is true only for underline style 2, and strikethrough only for 1.
				ex= style.underline == 2;
				break;
			case 23 :
				ex= style.strikethrough == 1;
				break;
			case 24 :
				// Colours are reported as 1-based palette numbers from x, and a null colour gives
				// 0.
				ex= x(style.fontColor);
				break;
			case 62 :
				ex= "[" + workBook + "]"+sheetName;
				break;
			case 38 :
			case 39 :
			case 63 :
			case 64 : {
				// With fill type 2, 38 and 64 report the primary colour and 39 the secondary. With
				// any other fill type, 38 and 63 report the fill colour. Any combination left
				// without a colour reports 0.
				AttrTable prop= spreadsheetManager.getActiveSheet().getAttributes();
				int state= CellAttributes3.getFillType(prop, 268435479, style.patternIndex);
				Color cl= CellAttributes3.getFillColor(prop, 268435479, style.patternIndex);
				if (state == 2) {
					if ((int) value != 38 && (int) value != 64) {
						if ((int) value == 39) {
							ex= x(CellAttributes3.getSecondaryColor(prop, 268435479, style.patternIndex));
						}
					} else {
						ex= x(CellAttributes3.getPrimaryColor(prop, 268435479, style.patternIndex));
					}
				} else if ((int) value == 38 || (int) value == 63) {
					ex= x(cl);
				}
				if (null == ex) {
					ex= 0;
				}
				break;
			}
			case 40 :
				StyleManager manager;
				// The style name comes from the StyleManager entry when one exists and has a style
				// at this index; otherwise a fixed name is used.
				if ((manager= (StyleManager) spreadsheetManager.findEntry(1)) != null) {
					ObjectAttribute tTableStyle= manager.getStyleAtIndex(style.styleIndex, true);
					if (tTableStyle != null) {
						ex= tTableStyle.getName();
					}
				}
				if (ex == null) {
					ex= "常规";
				}
				break;
			case 42 :
			case 44 :
				// Positions are converted from pixels to points. 42 is the column's left edge and
				// 44 adds the column width for its right edge; 43 and 45 do the same for the row's
				// top and bottom.
				int fWidth= SheetUtils.getColumnX(cell, col);
				if ((int) value == 44) {
					fWidth += cell.getColumnWidthAt(col);
				}
				ex= DlgUtility.pixelToPoint(fWidth);
				break;
			case 43 :
			case 45 :
				int fHeight= SheetUtils.getRowY(cell, row);
				if ((int) value == 45) {
					fHeight += cell.getRowHeight(row);
				}
				ex= DlgUtility.pixelToPoint(fHeight);
				break;
			case 46 :
				// 46 reports whether getShapeAt finds a shape at the cell, and 48 reports whether
				// the stored object is a SheetStorage.
				ex= cell.getShapeAt(row, col) != null;
				break;
			case 48 :
				ex= obj instanceof SheetStorage;
				break;
			case 49 :
				i= 0;
				ex= false;
				// The cell is tested against every range from getCellRanges, last to first,
				// stopping at the first that contains it.
				emo.doors.CellRange[] arrayAreas= RangeHelper.getCellRanges(cell);
				if (arrayAreas != null) {
					for (i= arrayAreas.length - 1; i >= 0; i--) {
						emo.doors.CellRange area= arrayAreas[i];
						if (area != null && area.contains(row, col, row, col)) {
							ex= true;
							break;
						}
					}
				}
				break;
			case 50 :
				ex= style.verticalAlign + 1;
				break;
			case 51 :
				// Vertical text gives 1. Otherwise rotation -90 gives 3, 0 gives 0, 90 gives 2 and
				// any other angle gives 4.
				if (style.verticalText) {
					ex= 1;
				} else {
					switch (style.rotation) {
						case -90 :
							i= 3;
							break;
						case 0 :
							i= 0;
							break;
						case 90 :
							i= 2;
							break;
						default :
							i= 4;
					}
					ex= i;
				}
				break;
			case 53 :
				ex= SheetUtils.toDisplayString(spreadsheetManager,
						obj, style);
				break;
			
			case 54 :
			case 55 :
			case 56 :
			case 61 :
				// Pivot queries need a PivotStyleManager and a pivot covering the cell. The cell's
				// offset from the table's top-left yields a key, whose area, item and field
				// numbers drive the answer. If nothing sets ex, error 9 is pushed.
				PivotStyleManager pivotStyleManager= (PivotStyleManager) spreadsheetManager.findEntry(14);
				if (pivotStyleManager != null) {
					FormulaEvaluator pivotBuilder= pivotStyleManager.findPivot(cell, row, col, row, col);
					if (pivotBuilder != null) {
						CellRangeResolver refPoint= pivotBuilder.getDefinition();
						emo.doors.CellRange offset= pivotBuilder.getTableRange();
						int startRow= row - offset.getStartRow();
						int startCol= col - offset.getStartColumn();

						long ref= SheetInteractions.getShapeKey(pivotBuilder, startRow, startCol);
						int colDimType= pivotStyleManager.getAreaType(ref);
						int colAxisType= pivotStyleManager.getItemType(ref);
						int colCount= pivotBuilder.getDefinition().getListEntries().size();
						int seriesIndex= pivotStyleManager.getFieldIndex(ref);
						// 54 gives the pivot definition's name, and 55 maps the area and item
						// numbers to 0, 1, 3, 4, 5, 7 or 8.
						if ((int) value == 54) {
							ex= pivotBuilder.getDefinition().getName();
						} else if ((int) value == 55) {
							if (colDimType == 2 && colAxisType == 1) {
								ex= 0;
							} else if (colDimType == 3 && colAxisType == 1) {
								ex= 1;
							} else if (colDimType == 0 && colAxisType == 0 && colCount > 1 && startCol == 0) {
								ex= 3;
							} else if (colDimType == 2 && colAxisType == 3) {
								ex= 4;
							} else if (colDimType == 3 && (colAxisType == 3 || colAxisType == 5)) {
								ex= 5;
							} else if (colAxisType == 9 || colAxisType == 2 || (colAxisType == 17 && colCount == 1)) {
								ex= 7;
							} else if (colDimType == 4) {
								ex= 8;
							}
						} else if ((int) value == 56) {
							// For 56, a field index at or past the number of filter columns
							// selects the data field instead of a filter column.
							FilterColumn column;
							if (seriesIndex >= pivotBuilder.getDefinition().getFilterColumns().size()) {
								column= pivotBuilder.getDefinition().getDataField();
							} else {
								column= pivotBuilder.getDefinition().setType(seriesIndex);
							}
							if (colDimType == 2 || colDimType == 3) {
								if (colAxisType == 3 ||
										colAxisType == 1 ||
										colAxisType == 5 ||
										colAxisType == 7 ||
										colAxisType == 8 ||
										colAxisType == 7 ||
										colAxisType == 13 ||
										colAxisType == 18) {
									ex= column.getDisplayName();
								} else if (colAxisType == 2 || colAxisType == 4 || colAxisType == 6 || colAxisType == 9) {
									ex= ((Series) pivotBuilder.getDefinition().getListEntries().get(seriesIndex)).getName();
								}
							} else if (colDimType == 4 || colDimType == 5 || colDimType == 6) {
								ex= ((Series) pivotBuilder.getDefinition().getListEntries().get(seriesIndex)).getName();
							}
						} else {
							// 61 gives the series name for area types 4 to 6 and an empty string
							// for item type 1 in areas 2 and 3. Otherwise it gives the cell value,
							// except in the first row of an auto-fit pivot at area 0, where error
							// 9 follows.
							if (colDimType == 4 || colDimType == 5 || colDimType == 6) {
								ex= ((Series) pivotBuilder.getDefinition().getListEntries().get(seriesIndex)).getName();
							} else if (colDimType == 2 && colAxisType == 1 || colDimType == 3 && colAxisType == 1) {
								ex= "";
							} else {
								if (refPoint.isAutoFit() && startRow == 0 && colDimType == 0) {

								} else {
									ex= val;
								}
							}
						}
					}
				} 
				if (ex == null) {
					pushError((short) 9); // invalid file (ref error)
					return;
				}
				break;
			case 57 :
				ex = style.scriptType == 1;
				break;
			case 58 :
				if (style.bold) {
					// The font-style name index is 1 for bold plus 2 for italic, so bold italic
					// picks index 3 and neither picks 0.
					ex= style.italic ? FontOptions.fontStyleNames[3] : FontOptions.fontStyleNames[1];
				} else {
					ex= style.italic ? FontOptions.fontStyleNames[2] : FontOptions.fontStyleNames[0];
				}
				break;
			case 59 :
				// Underline styles 0, 2 and 3 map to 1, 2 and 3.
				switch (style.underline) {
					case 0 :
						ex= 1;
						break;
					case 2 :
						ex= 2;
						break;
					case 3 :
						ex= 3;
						break;
					default :
						break;
				}
				break;
			case 60 :
				ex= style.scriptType == 2;
				break;
			case 65 :
				ex = false;
				break;
			case 66 :
				ex= workBook;
				break;
			case 27 :
				// The result is 1 when the row is in the horizontal break list, 2 when the column
				// is in the vertical list, 3 for both and 0 for neither.
				Vector v1= cell.getVerticalBreaks();
				Vector v2= cell.getHorizontalBreaks();
				boolean rowIsPageBreak = false;
				boolean colIsPageBreak = false;
				int j;
				int size;
				if (v1 != null) {
					size= v1.size();
					for (j= 0; j < size; j++) {
						if (((Integer) v1.get(j)).intValue() == col) {
							colIsPageBreak= true;
							break;
						}
					}
				}
				if (v2 != null) {
					size= v2.size();
					for (j= 0; j < size; j++) {
						if (((Integer) v2.get(j)).intValue() == row) {
							rowIsPageBreak= true;
							break;
						}
					}
				}
				if (rowIsPageBreak && colIsPageBreak) {
					ex= 3;
				} else if (colIsPageBreak) {
					ex= 2;
				} else if (rowIsPageBreak) {
					ex= 1;
				} else {
					ex= 0;
				}
				break;
			case 25 :
			case 26 :
				ex= false;
				break;
			case 30 : // 判断是否紧随行分组之后
			case 28 : { // 返回单元格所在行分组的级别
				// Groups are scanned from last to first. For 30 the result is true when the row
				// sits right after a group's end. For 28 it is the level of the first group met
				// that contains the row, or 1 when groups exist but none contains it. 29 and 31 do
				// the same for columns.
				OutlineModel list= new OutlineModel(cell.getOutline(), true);
				for (i = list.getGroupCount() - 1; i >= 0; i--) {
					GroupBlock sg = (GroupBlock) list.getGroup(i);
					int b = sg.getStart();
					int e = sg.getEnd();
					if ((int) value == 30) {
						if (row == e + 1) {
							ex = true;
							break;
						}
						ex = false;
					} else {
						if (row >= b && row <= e) {
							ex = sg.getLevel();
							break;
						}
						ex = 1;
					}
				}
				break;
			}
			case 31 : // 判断是否紧随列分组之后
			case 29 : { // 返回单元格所在列分组的级别
				OutlineModel list= new OutlineModel(cell.getOutline(), false);
				for (i = list.getGroupCount() - 1; i >= 0; i--) {
					GroupBlock sg = (GroupBlock) list.getGroup(i);
					int b = sg.getStart();
					int e = sg.getEnd();
					if ((int) value == 31) {
						if (col == e + 1) {
							ex = true;
							break;
						}
						ex = false;
					} else {
						if (col >= b && col <= e) {
							ex = sg.getLevel();
							break;
						}
						ex = 1;
					}
				}
				break;
			}
			case 32 :
				// A single-sheet workbook reports its title only when the title without its
				// extension equals the sheet name, so "Data.xls" with sheet "Data" gives
				// "Data.xls". Workbooks with more sheets report "[book]sheet".
				if (spreadsheetManager.getSheets().size() == 1) {
					if (workBook.substring(0, workBook.lastIndexOf(".")).equals(sheetName)) {
						ex= workBook;
					}
					break;
				}
				ex= "[" + workBook + "]" + sheetName;
				break;
			case 33 :
				ex= style.wrapText;
				break;
			case 34 :
			case 35 :
			case 36 :
			case 37 :
				ex= 0;
				break;
			
			default :
				pushError((short) 7);
				return;
		}

		// Every case that sets ex ends with this single push; error cases have already returned.
		result.pushValue(ex);

		return;
	}

	/**
	 * 转换成枚举类型。
	 * Converting to Enumeration Types.
	 * @param typeId int 转换前的枚举类型。 typeId int The enumeration type before conversion.
	 * @return int 返回转换后的枚举类型。 int Returns the enumeration type after conversion.
	 */
	private int v(int typeId) {
		// Example: 1 gives 2 and 43 gives 5. Numbers not listed are returned unchanged.
		int wwType;
		switch (typeId) {
			case 1 :
				wwType= 2;
				break;
			case 2 :
				wwType= 13;
				break;
			case 3 :
				wwType= 12;
				break;
			case 7 :
				wwType= 15;
				break;
			case 8 :
				wwType= 18;
				break;
			case 10 :
				wwType= 14;
				break;
			case 11 :
				wwType= 11;
				break;
			case 16 :
				wwType= 17;
				break;
			case 17 :
				wwType= 3;
				break;
			case 18 :
				wwType= 7;
				break;
			case 23 :
				wwType= 9;
				break;
			case 24 :
				wwType= 4;
				break;
			case 26 :
				wwType= 8;
				break;
			case 32 :
				wwType= 16;
				break;
			case 35 :
				wwType= 6;
				break;
			case 38 :
				wwType= 10;
				break;
			case 43 :
				wwType= 5;
				break;
			default :
				wwType= typeId;
		}

		return wwType;
	}

	/**
	 * 转换成边框类型。
	 * Convert to Border Type.
	 * @param type int 边框线型。 type int border line type.
	 * @param width float 边框宽度。 width float Border width.
	 * @return int 返回边框类型。 int Returns the border style.
	 */
	private int w(int type, float width) {
		// Widths are compared with ==, which is exact here because 0.25, 0.5, 0.75, 1.5 and 2.25
		// are all exactly representable in binary. For example, type 0 at 2.25 gives 5, type 2 at
		// 1.5 gives 8, and any pair not listed gives 0.
		int result= 0;

		if (type == 0) {
			if (width == 0.75) {
				result= 1;
			} else if (width == 1.5) {
				result= 2;
			} else if (width == 2.25) {
				result= 5;
			}
		} else if (type == 1) {
			if (width == 0.25) {
				result= 7;
			}
		} else if (type == 2) {
			if (width == 0.5) {
				result= 3;
			} else if (width == 1.5) {
				result= 8;
			}
		} else if (type == 4) {
			if (width == 0.5) {
				result= 9;
			} else if (width == 1.5) {
				result= 10;
			}
		} else if (type == 5) {
			if (width == 0.5) {
				result= 11;
			} else if (width == 1.5) {
				result= 12;
			}
		} else if (type == 6) {
			if (width == 0.75) {
				result= 6;
			}
		}
		return result;
	}

	/**
	 * 转换为调色板颜色索引。
	 * Converted to a palette color index (1-based, 0 when no color is given).
	 * @param color Color 颜色。 color Color Color.
	 * @return int 返回调色板颜色索引。 int Returns the palette color index.
	 */
	private int x(Color color) {
		if (color != null) {
			int r= color.getRed();
			int g= color.getGreen();
			int b= color.getBlue();
			// Each palette entry is first checked for an exact RGB match, which returns its
			// 1-based position at once. Otherwise the entry closest by summed absolute difference
			// of the three components from y is kept.
			float[] yiq= y(r, g, b);

			float min= 0;
			float min1;
			float[] yiq1;
			int k= 0;
			for (int i= 0; i < colorPalette.length; i++) {
				Color color0= colorPalette[i];
				int r0= color0.getRed();
				int g0= color0.getGreen();
				int b0= color0.getBlue();
				if (r == r0 && g == g0 && b == b0) {
					return i + 1;
				}
				yiq1= y(r0, g0, b0);
				min1= Math.abs(yiq[0] - yiq1[0]) + Math.abs(yiq[1] - yiq1[1]) + Math.abs(yiq[2] - yiq1[2]);
				// min == 0 marks that no candidate has been kept yet. A later entry replaces the
				// best only when strictly closer, so ties keep the earlier index. Pure black
				// matches entry 0 exactly and returns 1.
				if (min == 0 || min > min1) {
					min= min1;
					k= i + 1;
				}
			}
			return k;
		} else {
			return 0;
		}
	}

	/**
	 * 返回YUV颜色值。
	 * Returns the YUV color value.
	 * @param r int 源RGB颜色值中的red值。 r int red value in the source RGB color value.
	 * @param g int 源RGB颜色值中的green值。 g int green value in the source RGB color value.
	 * @param b int 源RGB颜色值中的blue值。 b int The blue value of the source RGB color value.
	 * @return float[] 返回YUV颜色值。 float [] returns the YUV color value.
	 */
	private float[] y(int r, int g, int b) {
		// Example: white (255, 255, 255) gives y = 255 and the other two close to 0, about 0.0026
		// and 0.0, since each set of chroma weights sums to nearly zero.
		float y= (float) (r * 0.299 + g * 0.587 + b * 0.114);
		float i= (float) (r * -0.14713 - g * 0.28886 + b * 0.436);
		float q= (float) (r * 0.615 - g * 0.51499 - b * 0.10001);
		return new float[] {
			y, i, q
		};
	}

	/**
	 * 函数调度。
	 * Function scheduling.
	 * @param appContext AppContext2 应用程序上下文对象。 appContext AppContext2 Application Context Object.
	 * @param fno short 函数的索引号。 fno The index of the short function.
	 * @param args ArrayList 参数的列表。 args ArrayList List of parameters.
	 */
	void z(AppContext2 appContext, short fno, ArrayList args) {
		// 726, 729 and 730 are handled before the argument check because they work with no
		// arguments: p ignores them, and i and k fall back to the current sheet or workbook.
		switch (fno) {
			case 726:
				p();
				return;
			case 729:
				i(args);
				return;
			case 730:
				k(args);
				return;
			default:
		}

		// Every other function needs at least one argument, and an empty list gives error 9.
		if (args.size() < 1) {
			pushError((short) 9);
			return;
		}

		// 710 and 724 share c and differ only in its inverted result. 715 to 721 and 723 share o,
		// which receives the function number as its test id. An unknown number pushes nothing.
		switch (fno) {
			case 710 :
			case 724:
				c(args, fno);
				break;
			case 711 :
				r(appContext.getDocumentManager().getCurrent(), args);
				break;
			case 712 :
				m(args);
				break;
			case 713 :
				b(args);
				break;
			case 714 :
				n(appContext, args);
				break;
			case 715 :
			case 716 :
			case 717 :
			case 718 :
			case 719 :
			case 720 :
			case 721 :
			case 723 :
				o(args, fno);
				break;
			case 722 :
				d(args);
				break;
			case 725 :
				a(args);
				break;
			case 727 :
				q(args);
				break;
			case 728 :
				g(args);
				break;
			case 731 :
				e(args);
				break;
			case 732 :
				u(args);
				break;
			case 733 :
				t(args);
				break;
			default :
				//Unknown function
		}
	}

	/**
	 * Booleans inside arrays are stored as LongValue objects taken from the result evaluator.
	 */
	private LongValue newBoolValue() {
		return result.nextLongValue();
	}

	private double toNumber(Object obj) {
		return evaluator.toDouble(obj);
	}

	private String textArgument(FormulaToken arg) {
		return evaluator.getText(arg);
	}

	private AreaToken newSingleRef() {
		return result.nextRefToken();
	}

	/**
	 * The ArcObject that a fills when it reduces a 3D area to its top-left cell.
	 */
	private ArcObject newExtRef() {
		return result.nextArrayToken();
	}

	private ArrayToken newArray(int rows, int cols) {
		return result.nextArrayValToken(rows, cols);
	}

	/**
	 * All numeric results from the handlers go through pushFiniteNumber on the result evaluator.
	 */
	private void pushNumber(double value) {
		result.pushFiniteNumber(value);
	}

	private void pushString(String value) {
		result.pushString(value);
	}

	private void pushBoolean(boolean value) {
		result.pushBoolean(value);
	}

	private void pushError(short type) {
		result.pushErrorCode(type);
	}

	/**
	 * Pushes tokens such as built arrays; t and u instead call result.pushValue with plain
	 * objects.
	 */
	private void pushValue(FormulaToken token) {
		result.pushToken(token);
	}

}
