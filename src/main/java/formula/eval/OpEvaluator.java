package formula.eval;

import java.util.ArrayList;
import app.layout.CellStyleHelper;
import app.props.ErrorValue;
import sheet.formula.text.token.ArrayToken;
import sheet.formula.text.token.FormulaToken;

public class OpEvaluator {
	
	/**
	 * Evaluation context that supplies the sheet and array tokens and receives every pushed
	 * result.
	 */
	private FormulaEvaluator context;
	private StringEncoder resolver;
	/**
	 * Set by any argument or cell that contributes a number; AND, OR and XOR reset it first and
	 * push error 7 instead of a boolean when it stays false.
	 */
	private boolean numericFound;

	OpEvaluator(FormulaEvaluator context) {
		this.context = context;
		this.resolver = context.valueResolver;
	}

	/**
	 * Codes outside the ten listed fall through with nothing pushed.
	 */
	void evaluate(short tkn, ArrayList args) {
		switch (tkn) {
		case 791: {
			this.evaluateAnd(args);
			break;
		}
		case 794: {
			this.evaluateOr(args);
			break;
		}
		case 792: {
			this.evaluateIf(args);
			break;
		}
		case 799: {
			this.evaluateSwitch(args);
			break;
		}
		case 795: {
			this.setBool(true);
			break;
		}
		case 790: {
			this.setBool(false);
			break;
		}
		case 793: {
			this.evaluateNot(args);
			break;
		}
		case 796: {
			this.evaluateIfError(args);
			break;
		}
		case 797: {
			this.evaluateIsNa(args);
			break;
		}
		case 798: {
			this.evaluateXor(args);
			break;
		}
		}
	}

	/**
	 * Computes the conjunction of all arguments, starting from true, so AND(1, 0) sets
	 * numericFound and gives true & false = false, while arguments that yield no number leave the
	 * result unchanged.
	 */
	private void evaluateAnd(ArrayList args) {
		this.numericFound = false;
		int sz = args.size();
		boolean bVal = true;
		int i = 0;

		do {
			if (i >= sz) {
				if (!this.numericFound) {
					this.signalError((short) 7);
				} else {
					this.setBool(bVal);
				}

				return;
			}

			FormulaToken docFormula = (FormulaToken) args.get(i);
			short tokenId = docFormula.getType();
			// An error-typed argument becomes the result at once and the remaining arguments are
			// not read.
			if (CellStyleHelper.isErrorType(tokenId)) {
				this.signalError(tokenId);
				break;
			}

			double dVal;
			// These type codes include the number, string, boolean and empty codes mapped in
			// evaluateIfError; the resolver converts them directly and they count as numeric
			// unless NaN, while every other type goes through andOperand.
			switch (tokenId) {
			case 0:
			case 1:
			case 5:
			case 6:
			case 109:
			case 118: {
				dVal = this.numericValue(docFormula);
				if (!Double.isNaN(dVal)) {
					this.numericFound = true;
					bVal &= dVal != 0.0D;
					break;
				}
				// NaN from the resolver stops evaluation with nothing pushed by this method.
				return;
			}
			default: {
				dVal = this.andOperand(docFormula);
				if (Double.isNaN(dVal)) {
					return;
				}

				bVal &= dVal != 0.0D;
			}
			}

			++i;
		} while (true);

	}

	private double andOperand(FormulaToken token) {
		int result = 1;
		short tokenId = token.getType();
		switch (tokenId) {
		case 3:
		case 4:
		case 17:
		case 18: {
			CellRangeIterator arrayModel = this.resolver.rangeIterator;
			// The returned flag is treated as whether a current cell exists and then drives the
			// loop through the shared rangeIterator.
			boolean dVal = arrayModel.init2(this.context.getSheet(), token, false, true);

			while (dVal) {
				double property = this.toDouble(arrayModel.getCurrent());
				if (Double.isNaN(property)) {
					return 0.0D / 0.0;
				}

				// hasNext is called before the skip check so that continue still moves past a
				// non-numeric cell instead of repeating it forever.
				dVal = arrayModel.hasNext();
				if (Double.isInfinite(property)) {
					continue;
				}

				this.numericFound = true;
				result &= property != 0.0D ? 1 : 0;
			}
			break;
		}
		case 16:
		case 121: {
			ArrayToken arrayToken = (ArrayToken) token;
			int rowCount = arrayToken.rows;
			// Keeps only the low 16 bits, so the column count is read as an unsigned value from 0
			// to 65535.
			int colCount = arrayToken.cols & '\uffff';

			for (int row = 0; row < rowCount; ++row) {
				for (int col = 0; col < colCount; ++col) {
					double dVal;
					Object value = arrayToken.valueAt(row, col);
					// Type 121 holds nested tokens folded recursively; other array types hold
					// plain values, so cells 1, TRUE and text give 1 & 1 with the text skipped,
					// returning 1.0.
					if (tokenId == 121) {
						dVal = this.andOperand((FormulaToken) value);
						if (Double.isNaN(dVal)) {
							return 0.0D / 0.0;
						}

						result &= dVal != 0.0D ? 1 : 0;
					} else {
						dVal = this.toDouble(value);
						if (Double.isNaN(dVal)) {
							return 0.0D / 0.0;
						}

						if (Double.isInfinite(dVal)) {
							continue;
						}

						this.numericFound = true;
						result &= dVal != 0.0D ? 1 : 0;
					}
				}
			}

			return result != 0 ? 1.0D : 0.0D;
		}
		default: {
			break;
		}
		}

		return result != 0 ? 1.0D : 0.0D;
	}

	/**
	 * Same flow as evaluateAnd with OR in place of AND, starting from false, so OR(0, 3) gives
	 * true and error 7 is pushed when no argument supplied a number.
	 */
	private void evaluateOr(ArrayList args) {
		this.numericFound = false;
		int sz = args.size();
		boolean val = false;
		int i = 0;

		do {
			if (i >= sz) {
				if (!this.numericFound) {
					this.signalError((short) 7);
				} else {
					this.setBool(val);
				}

				return;
			}

			FormulaToken token = (FormulaToken) args.get(i);
			short type = token.getType();
			if (CellStyleHelper.isErrorType(type)) {
				this.signalError(type);
				break;
			}

			double dVal;
			switch (type) {
			case 0:
			case 1:
			case 5:
			case 6:
			case 109:
			case 118: {
				dVal = this.numericValue(token);
				if (!Double.isNaN(dVal)) {
					this.numericFound = true;
					val |= dVal != 0.0D;
					break;
				}
				return;
			}
			default: {
				dVal = this.orOperand(token);
				if (Double.isNaN(dVal)) {
					return;
				}

				val |= dVal != 0.0D;
			}
			}

			++i;
		} while (true);

	}

	/**
	 * Mirrors andOperand but starts from 0, so an argument of another type or with no numeric
	 * cells returns 0.0, which is neutral for OR.
	 */
	private double orOperand(FormulaToken token) {
		int result = 0;
		short type = token.getType();
		switch (type) {
		case 3:
		case 4:
		case 17:
		case 18: {
			CellRangeIterator iter = this.resolver.rangeIterator;
			boolean dVal = iter.init2(this.context.getSheet(), token, false, true);

			while (dVal) {
				double property = this.toDouble(iter.getCurrent());
				if (Double.isNaN(property)) {
					return 0.0D / 0.0;
				}

				dVal = iter.hasNext();
				if (Double.isInfinite(property)) {
					continue;
				}

				this.numericFound = true;
				result |= property != 0.0D ? 1 : 0;
			}
			break;
		}
		case 16:
		case 121: {
			ArrayToken ref = (ArrayToken) token;
			int rc = ref.rows;
			int cc = ref.cols & '\uffff';


			for (int r = 0; r < rc; ++r) {
				for (int c = 0; c < cc; ++c) {
					double dVal;
					Object value = ref.valueAt(r, c);
					if (type == 121) {
						dVal = this.orOperand((FormulaToken) value);
						if (Double.isNaN(dVal)) {
							return 0.0D / 0.0;
						}

						result |= dVal != 0.0D ? 1 : 0;
					} else {
						dVal = this.toDouble(value);
						if (Double.isNaN(dVal)) {
							return 0.0D / 0.0;
						}

						if (Double.isInfinite(dVal)) {
							continue;
						}

						this.numericFound = true;
						result |= dVal != 0.0D ? 1 : 0;
					}
				}
			}

			return result != 0 ? 1.0D : 0.0D;
		}
		default: {

		}
		}

		return result != 0 ? 1.0D : 0.0D;
	}

	/**
	 * Builds an output array cell by cell from an array condition, taking each cell from the then
	 * or else argument, and pushes that array as the result.
	 */
	public void evaluateIf(ArrayList args) {
		int sz = args.size();
		FormulaToken condToken = (FormulaToken) args.get(0);
		// The assert is checked only when assertions are enabled; otherwise a non-array condition
		// makes the cast below throw ClassCastException.
		assert condToken instanceof ArrayToken;

		ArrayToken condArr = (ArrayToken) condToken;
		int rowLimit = condArr.rows;
		int colLimit = condArr.cols & '\uffff';

		FormulaToken thenToken = (FormulaToken) args.get(1);
		ArrayToken thenArr = this.resolver.toRange(thenToken);
		int rc;
		// When the row count reaches 1048575 or more and an end row is set, the real span is used
		// instead, so start row 4 and end row 9 give 6 rows.
		if (thenArr.rows >= 1048575 && thenArr.endRow > -1) {
			rc = thenArr.endRow - thenArr.startRow + 1;
		} else {
			rc = thenArr.rows;
		}

		int cc = thenArr.cols & '\uffff';
		// The output takes the largest row and column counts among the condition, then and else
		// arguments, so a 3x1 condition with a 1x4 then value gives a 3x4 output.
		if (rc > rowLimit) {
			rowLimit = rc;
		}

		if (cc > colLimit) {
			colLimit = cc;
		}

		ArrayToken elseArr = null;
		if (sz == 3) {
			FormulaToken elseToken = (FormulaToken) args.get(2);
			elseArr = this.resolver.toRange(elseToken);
			int rc2;
			if (elseArr.rows >= 1048575 && elseArr.endRow > -1) {
				rc2 = elseArr.endRow - elseArr.startRow + 1;
			} else {
				rc2 = elseArr.rows;
			}

			int cc2 = elseArr.cols & '\uffff';
			if (rc2 > rowLimit) {
				rowLimit = rc2;
			}

			if (cc2 > colLimit) {
				colLimit = cc2;
			}
		}

		ArrayToken outArr = this.newArray(rowLimit, colLimit);
		// Rows run over the condition's span, from its start row clamped to 0 through its end row,
		// or up to rowLimit when it has no end row.
		int startRow = condArr.startRow < 0 ? 0 : condArr.startRow;
		int endRow = condArr.endRow < 0 ? rowLimit : condArr.endRow + 1;

		for (int r = startRow; r < endRow; ++r) {
			for (int c = 0; c < colLimit; ++c) {
				Object condVal = condArr.getShifted(r, c);
				Object outVal;
				if (condVal instanceof ErrorValue) {
					outVal = condVal;
				} else {
					// Only a condition coercing to exactly 1.0 picks the then value; 0, 2 or -1
					// pick the else value, or FALSE without a third argument, and a NaN condition
					// puts error value 7 in that cell.
					double conditionVal = this.coerceNumber(condVal);
					if (Double.isNaN(conditionVal)) {
						outVal = ErrorValue.fromCode(7);
					} else if (conditionVal == 1.0D) {
						outVal = thenArr.getShifted(r, c);
					} else if (sz == 3) {
						outVal = elseArr.getShifted(r, c);
					} else {
						outVal = Boolean.FALSE;
					}
				}

				outArr.setCell(r, c, outVal);
			}
		}

		this.setResult(outArr);
	}

	/**
	 * Scans condition/value pairs in order and pushes a result for the first condition cell equal
	 * to 1.0.
	 */
	public void evaluateSwitch(ArrayList args) {
		int sz = args.size();
		ArrayToken resultArr = null;
		int i = 0;

		// arguments come in condition/value pairs
		while (true) {
			if (i < sz) {
				FormulaToken conditionToken = (FormulaToken) args.get(i);
				if (conditionToken instanceof ArrayToken) {
					ArrayToken condArr = (ArrayToken) conditionToken;
					int rowLimit = condArr.rows;
					int colLimit = condArr.cols;
					// A trailing condition with no value makes args.get(i + 1) throw
					// IndexOutOfBoundsException.
					ArrayToken thenArr = this.resolver.toRange((FormulaToken) args.get(i + 1));
					int rc = thenArr.rows;
					int cc = thenArr.cols;
					if (rc > rowLimit) {
						rowLimit = rc;
					}

					if (cc > colLimit) {
						colLimit = cc;
					}

					int startRow = condArr.startRow < 0 ? 0 : condArr.startRow;
					int endRow = condArr.endRow < 0 ? rowLimit : condArr.endRow + 1;

					for (int r = startRow; r < endRow; ++r) {
						for (int c = 0; c < colLimit; ++c) {
							Object condVal = condArr.getShifted(r, c);
							// An error in any cell scanned before a match aborts with that error
							// pushed.
							if (condVal instanceof ErrorValue) {
								this.signalError((short) ((ErrorValue) condVal).getCode());
								return;
							}

							double conditionVal = this.coerceNumber(condVal);
							if (Double.isNaN(conditionVal)) {
								this.signalError((short) 7);
								return;
							}

							Object resultVal;
							// The result array is created only on a match, holds just that cell
							// and is pushed at once, so later cells and pairs are never read; a
							// non-matching cell's error 9 value is dropped because resultArr is
							// still null.
							if (conditionVal == 1.0D) {
								resultArr = this.newArray(rowLimit, colLimit);
								resultVal = thenArr.getShifted(r, c);
							} else {
								resultVal = ErrorValue.fromCode(9);
							}

							if (resultArr != null) {
								resultArr.setCell(r, c, resultVal);
								this.setResult(resultArr);
								return;
							}
						}
					}

					i += 2;
					continue;
				}

				// A non-array condition ends with error 7; running out of pairs with no match ends
				// with error 9.
				this.signalError((short) 7);
			} else {
				this.signalError((short) 9);
			}

			return;
		}
	}

	/**
	 * Pushes the second argument when the first evaluates to an error, otherwise the first
	 * argument itself.
	 */
	private void evaluateIfError(ArrayList args) {
		FormulaToken token = (FormulaToken) args.get(0);
		short type = token.getType();
		// Type 14 is pushed as an error directly and the fallback is not used.
		if (type == 14) {
			this.signalError(type);
		} else {
			switch (type) {
			case 3:
			case 4:
			case 16:
			case 17:
			case 18: {
				// The value is resolved once more if it is itself a token, then its Java type sets
				// a type code for the error test: Number 1, String 109, TRUE 6, FALSE 5, null 118,
				// an error its own code, anything else 117.
				Object value = this.resolver.resolveValue(token);
				if (value instanceof FormulaToken) {
					value = this.resolver.resolveValue((FormulaToken) value);
				}

				if (value instanceof Number) {
					type = 1;
				} else if (value instanceof String) {
					type = 109;
				} else if (value instanceof Boolean) {
					type = (short) ((Boolean) value ? 6 : 5);
				} else if (value == null) {
					type = 118;
				} else if (value instanceof ErrorValue) {
					type = (short) ((ErrorValue) value).getCode();
				} else {
					type = 117;
				}
			}
			}

			if (CellStyleHelper.isErrorType(type)) {
				// The fallback is pushed as given, and a non-error pushes the original token, not
				// the resolved value.
				this.setResult((FormulaToken) args.get(1));
			} else {
				this.setResult(token);
			}

		}
	}

	/**
	 * Resolves the first argument exactly as evaluateIfError does, but substitutes the second
	 * argument only when the resulting type code is 9; other errors pass through in the pushed
	 * first token.
	 */
	private void evaluateIsNa(ArrayList args) {
		FormulaToken token = (FormulaToken) args.get(0);
		short type = token.getType();
		if (type == 14) {
			this.signalError(type);
		} else {
			switch (type) {
				case 3:
				case 4:
				case 16:
				case 17:
				case 18: {
					Object value = this.resolver.resolveValue(token);
					if (value instanceof FormulaToken) {
						value = this.resolver.resolveValue((FormulaToken) value);
					}

					if (value instanceof Number) {
						type = 1;
					} else if (value instanceof String) {
						type = 109;
					} else if (value instanceof Boolean) {
						type = (short) ((Boolean) value ? 6 : 5);
					} else if (value == null) {
						type = 118;
					} else if (value instanceof ErrorValue) {
						type = (short) ((ErrorValue) value).getCode();
					} else {
						type = 117;
					}
				}
			}

			if (type == 9) {
				this.setResult((FormulaToken) args.get(1));
			} else {
				this.setResult(token);
			}

		}
	}

	/**
	 * Computes parity across all arguments, starting from false, so XOR(1, 1, 1) gives true and
	 * XOR(1, 1) gives false.
	 */
	private void evaluateXor(ArrayList args) {
		this.numericFound = false;
		int sz = args.size();
		boolean bVal = false;
		int i = 0;

		do {
			if (i >= sz) {
				if (!this.numericFound) {
					this.signalError((short) 7);
				} else {
					this.setBool(bVal);
				}

				return;
			}

			FormulaToken quotePrefixVal = (FormulaToken) args.get(i);
			short tokenId = quotePrefixVal.getType();
			if (CellStyleHelper.isErrorType(tokenId)) {
				this.signalError(tokenId);
				break;
			}

			double dVal;
			switch (tokenId) {
			case 0:
			case 1:
			case 5:
			case 6:
			case 109:
			case 118: {
				dVal = this.numericValue(quotePrefixVal);
				if (!Double.isNaN(dVal)) {
					this.numericFound = true;
					bVal ^= dVal != 0.0D;
					break;
				} else {
					return;
				}
			}
			default: {
				dVal = this.xorOperand(quotePrefixVal);
				if (Double.isNaN(dVal)) {
					return;
				}

				bVal ^= dVal != 0.0D;
			}
			}

			++i;
		} while (true);

	}

	/**
	 * Folds cells by parity, so cells 1, 1 and 0 give 1 ^ 1 ^ 0 = 0 and return 0.0; the caller
	 * XORs this into its running value, which keeps the overall parity across every cell.
	 */
	private double xorOperand(FormulaToken token) {
		int result = 0;
		short tokenId = token.getType();
		switch (tokenId) {
			case 3:
			case 4:
			case 17:
			case 18: {
				CellRangeIterator id = this.resolver.rangeIterator;
				boolean dVal = id.init2(this.context.getSheet(), token, false, true);

				while (dVal) {
					double property = this.toDouble(id.getCurrent());
					if (Double.isNaN(property)) {
						return 0.0D / 0.0;
					}

					dVal = id.hasNext();
					if (Double.isInfinite(property)) {
						continue;
					}

					this.numericFound = true;
					result ^= property != 0.0D ? 1 : 0;
				}
				break;
			}
			case 16:
			case 121: {
				ArrayToken arrayToken = (ArrayToken) token;
				int rowCount = arrayToken.rows;
				int colCount = arrayToken.cols & '\uffff';

				for (int row = 0; row < rowCount; ++row) {
					for (int col = 0; col < colCount; ++col) {
						double dVal;
						Object value = arrayToken.valueAt(row, col);
						if (tokenId == 121) {
							dVal = this.xorOperand((FormulaToken) value);
							if (Double.isNaN(dVal)) {
								return 0.0D / 0.0;
							}

							result ^= dVal != 0.0D ? 1 : 0;
						} else {
							dVal = this.toDouble(value);
							if (Double.isNaN(dVal)) {
								return 0.0D / 0.0;
							}

							if (Double.isInfinite(dVal)) {
								continue;
							}

							this.numericFound = true;
							result ^= dVal != 0.0D ? 1 : 0;
						}
					}
				}

				return (double) (result != 0 ? 1 : 0);
			}
		}

		return (double) (result != 0 ? 1 : 0);
	}

	/**
	 * Reads only the first argument: 0 gives true and any other number false, while a NaN from the
	 * resolver pushes nothing here.
	 */
	private void evaluateNot(ArrayList args) {
		FormulaToken operand = (FormulaToken) args.get(0);
		double dval = this.numericValue(operand);
		if (!Double.isNaN(dval)) {
			boolean result = dval == 0.0D;
			this.setBool(result);
		}
	}

	/**
	 * Array tokens come from the context, which sizes them to rows by cols.
	 */
	ArrayToken newArray(int rows, int cols) {
		return this.context.nextArrayValToken(rows, cols);
	}

	private double numericValue(FormulaToken token) {
		double dval = this.resolver.toDouble(token);

		return dval;
	}

	// NaN: an error was pushed; infinity: value is not numeric and is skipped
	private double toDouble(Object docModel) {
		if (docModel instanceof ErrorValue) {
			this.signalError((short) ((ErrorValue) docModel).getCode());
			return 0.0D / 0.0;
		} else if (docModel instanceof Number) {
			return ((Number) docModel).doubleValue();
		} else if (docModel instanceof Boolean) {
			return (Boolean) docModel ? 1.0D : 0.0D;
		} else {
			return Double.POSITIVE_INFINITY;
		}
	}

	/**
	 * Used for IF and switch conditions, whose callers turn a NaN from it into error 7.
	 */
	private double coerceNumber(Object value) {
		return StringEncoder.asNumber(value);
	}

	private void signalError(short error) {
		this.context.pushErrorCode(error);
	}

	private void setResult(FormulaToken result) {
		this.context.pushToken(result);
	}

	private void setBool(boolean val) {
		this.context.pushBoolean(val);
	}
}
