/*
 * Splits a formula string into a list of classified Token objects and throws FormulaException when
 * the input cannot be read. evaluateFormula drives the loop. nextToken scans characters, and
 * readSpecialToken and insideBrackets decide whether separators and operators inside square
 * brackets belong to an operand. Each token is then refined by a try* helper that may look ahead
 * with nextToken or nextSignificantToken and rewind pos if the look-ahead fails. The helpers share
 * pos, tokenStart, currentToken, previousToken, previousSignificant and tokens, and several merge
 * the last listed token into currentToken by removing it from tokens. After the loop, unclosed
 * parentheses are appended or offered to the user; callers read the result through getTokens.
 */
package sheet.formula.text;

import app.sheet.formula.text.BorderWidths;
import game.commonkit.CellReferenceParser;
import game.commonkit.SheetUtils;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.MessageBox;

import app.numfmt.FormulaException;
import app.numfmt.ArgSeparator;
import app.numfmt.Token;
import emo.doors.CellRange;
import app.control.MainControl;
import app.props.ErrorValue;
import app.dropdown.FormulaBar;

import java.util.LinkedList;

final class FormulaParser extends ParserBase {

	/**
	 * Taken from the argument or, when that is null, from the sheet's view mode and
	 * reference-style settings. It changes how brackets, ':' joins and lone R/C names are read,
	 * and it is passed on to CellReferenceParser.
	 */
	private boolean refAllowed;

	/**
	 * Normalized copy of text with any leading '=' removed from both. Characters are tested here
	 * while token text is cut from text, so both are indexed by the same pos.
	 */
	private String formulaText;

	/**
	 * True between '{' and '}'. While set, readSpecialToken returns 259 and 260 for column and row
	 * separators; a nested '{' or a stray '}' is rejected.
	 */
	private boolean inArrayConstant;

	/**
	 * Set through setMode. In mode 5 '/' may stay inside an operand and generic operands become
	 * type 2 without a reference check; mode 0 allows the parenthesis retry prompt.
	 */
	private int mode;

	/**
	 * Not reset by evaluateFormula, so a value set by setNamedRange or by an earlier parse carries
	 * over to later parses on this instance.
	 */
	private boolean namedRange;

	/**
	 * Reset at the start of each evaluateFormula call, and set only when the user accepts
	 * automatically appended closing parentheses.
	 */
	private boolean retried = false;

	/**
	 * Builds one token starting at pos. tokenType accumulates the operand class: 0 for digits
	 * only, 1 after a decimal separator or exponent digits, 1000 after 'e', 103 generic, 109 for a
	 * closed double-quoted string, 257 once a '!' is seen. specialTokenType holds an operator
	 * code. The loop stops at the first operator. If operand text is already pending, pos steps
	 * back one so the operator is read again on the next call.
	 */
	@Override
	protected Token nextToken() {
		if (this.pos >= this.end) {
			return null;
		}

		short specialTokenType = -1;
		int tokenType = -1;
		this.tokenStart = this.pos;
		// Counts '[' and ']' so that whitespace inside brackets stays part of the operand instead
		// of ending it.
		int leftBracketCount = 0;
		int rightBracketCount = 0;

		while (this.pos < this.end) {
			// Runs before the character switch. When readSpecialToken returns a code, it has
			// already moved pos past the separator.
			specialTokenType = readSpecialToken();
			if (specialTokenType != -1) {
				break;
			}

			char c = this.formulaText.charAt(this.pos);
			// operator characters leave this block directly; all others are classified as part of an operand
			scan: {
				switch (c) {
					case ' ':
					case '\n':
					case '\r': {
						if (leftBracketCount == rightBracketCount) {
							specialTokenType = (c == ' ') ? (short) 220 : (short) 219;
						}

						if (tokenType == -1) {
							while (this.pos + 1 < this.end && this.formulaText.charAt(this.pos + 1) == c)
								this.pos++;
						}
						break scan;
					}

					// Once a '!' is seen, later characters keep type 257, because the
					// classification block below is skipped for it.
					case '!': {
						tokenType = 257;
						break scan;
					}

					case '[': {
						leftBracketCount++;

						// A '[' directly followed by '+' or '-' consumes both characters, so the
						// sign never becomes an operator. The continue skips the pos++ below
						// because pos already moved by two.
						if (this.pos + 1 < this.end) {
							char c2 = this.formulaText.charAt(this.pos + 1);
							if (c2 == '+' || c2 == '-') {

								this.pos += 2;
								if (tokenType != 257) {
									tokenType = 103;
								}
								continue;
							}

						}

						break;
					}
					case '#': {
						// A '#' right after '[' or a quote stays in the operand, as in "T[#Data]".
						// Otherwise it starts token 230, which tryErrorValue later expands.
						if (this.pos >= 1
								&& ((this.formulaText.charAt(this.pos - 1)) == '[' || (this.formulaText.charAt(this.pos - 1)) == '\'')) {
							break scan;
						}
						if (tokenType == 257) {
							break scan;
						}

						specialTokenType = 230;
						break scan;
					}
					case '%': {
						specialTokenType = 213;
						break scan;
					}

					case '(': {
						// Parentheses, '&' and ':' are operators except inside brackets, and they
						// always are after a finished string (109) or, for three of them, after a
						// '!' operand.
						if (tokenType == 109 || tokenType == 257 || !insideBrackets()) {
							specialTokenType = 250;
						}

						break scan;
					}
					case ')': {
						if (tokenType == 109 || tokenType == 257 || !insideBrackets()) {
							specialTokenType = 215;
						}

						break scan;
					}
					case '&': {
						if (tokenType == 109 || !insideBrackets()) {
							specialTokenType = 212;
						}
						break scan;
					}
					case ':': {
						if (tokenType == 109 || tokenType == 257 || !insideBrackets()) {
							specialTokenType = 214;
						}
						break scan;
					}
					case '+': {
						specialTokenType = 200;
						break scan;
					}
					case '-': {
						specialTokenType = 201;
						break scan;
					}
					case '*': {
						specialTokenType = 202;
						break scan;
					}
					case '/': {
						// '/' stays in the operand in mode 5 when the text holds the three CJK
						// characters tested and both square brackets, or when it sits inside
						// brackets of an operand that is not a string.
						if (this.mode == 5 && this.formulaText.indexOf("年") != -1 && this.formulaText.indexOf("月") != -1
								&& this.formulaText.indexOf("日") != -1 && this.formulaText.indexOf("[") != -1 && this.formulaText.indexOf("]") != -1
								|| tokenType != 109 && insideBrackets()) {
							break scan;
						}

						specialTokenType = 203;
						break scan;
					}
					case '^': {
						specialTokenType = 204;
						break scan;
					}
					case '<': {
						specialTokenType = 205;
						// The two-character forms "<>" and "<=" are only built when '<' starts a
						// token. With an operand pending, the '<' is pushed back and the next call
						// builds the pair.
						if (tokenType != -1 || this.pos + 1 >= this.end) {
							break scan;
						}

						c = this.formulaText.charAt(this.pos + 1);
						if (c == '>') {
							specialTokenType = 210;
							this.pos++;
							break scan;
						}
						if (c == '=') {
							specialTokenType = 206;
							this.pos++;
						}
						break scan;
					}

					case '=': {
						specialTokenType = 207;
						break scan;
					}
					case '>': {
						specialTokenType = 209;
						// Same rule as '<': ">=" is only combined when '>' starts the token.
						if (tokenType == -1 && this.pos + 1 < this.end && this.formulaText.charAt(this.pos + 1) == '=') {
							specialTokenType = 208;
							this.pos++;
						}

						break scan;
					}
					case '|': {
						specialTokenType = 218;
						break scan;
					}
					case '{': {
						specialTokenType = 253;
						break scan;
					}
					case '}': {
						specialTokenType = 254;
						break scan;
					}
					default:
						break;
				}

				// ']' is counted here because it is not an operator and falls through the switch
				// above.
				if (c == ']') rightBracketCount++;
				if (tokenType != 257) {
					// A closed string followed by more operand characters is demoted to 103 and
					// rescanned from one past tokenStart, one character at a time. For example,
					// "a"b becomes a single 103 token.
					if (tokenType == 109) {
						tokenType = 103;
						this.pos = this.tokenStart + 1;
						continue;
					}
					switch (c) {
						case '\'':
						case '"':
							// A quote opens a string only at the start of a token and only if
							// readQuoted finds the close, which leaves pos on the closing quote. A
							// single-quoted run is kept as 103.
							if (tokenType != -1 || readQuoted(c) == null) {
								tokenType = 103;
								break;
							}

							tokenType = (c == '"') ? 109 : 103;
							break;
						case 'e':
						case 'E':
							// An 'e' right after a number marks 1000. A digit that follows makes
							// the token 1 again, so "1e5" stays one token; a sign ends the token
							// and tryConcatenation joins it.
							if (tokenType == 1 || tokenType == 0) {
								tokenType = 1000;
								break;
							}

							tokenType = 103;
							break;
						case '.':
							// Only a '.' equal to the current decimal separator starts a decimal
							// number; under another separator '.' makes the operand generic.
							if (c == ArgSeparator.getDecimalSeparator() && (tokenType == -1 || tokenType == 0)) {
								tokenType = 1;
								break;
							}

							tokenType = 103;
							break;

						case '\\':
						case '_':
							tokenType = 103;
							break;

						default: {
							if (!ArgSeparator.isDigit(c)) {
								tokenType = 103;
								break;
							}

							// Digits keep 0 only while nothing else has been seen. After 1 or 1000
							// the token becomes 1, and after 103 it stays 103.
							if (tokenType == -1 || tokenType == 0) {
								tokenType = 0;
								break;
							}

							if (tokenType == 1 || tokenType == 1000) {
								tokenType = 1;
								break;
							}

							break;
						}
					}
					if (tokenType == -1) {
						tokenType = 103;
					}
				}
			}

			this.pos++;

			if (specialTokenType != -1) {
				break;
			}
		}

		Token token = new Token();
		if (tokenType != -1) {
			// When an operator ended the token, step back so that character begins the next token.
			// Operand text keeps its original characters, while operator text is normalized.
			if (specialTokenType != -1) {
				this.pos--;
			}
			token.type = (short) tokenType;
			token.text = this.text.substring(this.tokenStart, this.pos);
			return token;
		}

		token.type = specialTokenType;
		token.text = ArgSeparator.normalize(this.text.substring(this.tokenStart, this.pos));
		return token;
	}

	/**
	 * Consumes one character and returns 259 or 260 for array separators, 258 for a list
	 * separator, or 261 for a decimal separator other than '.'. Otherwise it restores pos and
	 * returns -1. Inside brackets it reads nothing.
	 */
	protected short readSpecialToken() {
		if (this.pos >= this.end) {
			return -1;
		}

		if (insideBrackets()) {
			return -1;
		}
		char nextChar = this.formulaText.charAt(this.pos++);

		if (this.inArrayConstant && nextChar == ArgSeparator.getColumnSeparator()) {
			return 259;
		}

		if (this.inArrayConstant && nextChar == ArgSeparator.getRowSeparator()) {
			return 260;
		}

		if (nextChar == ArgSeparator.getListSeparator()) {
			// The operand text so far. A list separator splits it unless the text is a bracketed
			// name that is not a structured, R-prefixed or quoted form, in which case the
			// separator stays in the operand.
			String str = this.formulaText.substring(this.tokenStart, this.pos - 1);
			if (str.indexOf("[") == -1 || str.indexOf("]") == -1 || str.indexOf("!") != -1
					|| this.formulaText.charAt(this.tokenStart) == '\"' || this.formulaText.charAt(this.pos - 2) == '\"')
				return 258;
			int at = str.indexOf("[");
			if (isStructuredReference(str) || (at > 0 && ((str.charAt(at - 1) == 'R') && this.refAllowed)))
				return 258;
			boolean customs = false;
			// str holds both '[' and ']' at this point, so it has at least two characters for the
			// suffix check.
			if (this.tokenStart > 0)
				customs = this.formulaText.charAt(this.tokenStart - 1) == ':'
						&& str.substring(str.length() - 2, str.length()).equals("]]");
			if (customs)
				return 258;
			boolean cannotBeFunction = false;
			if (str.startsWith("\"") && str.endsWith("\""))
				cannotBeFunction = true;
			if (cannotBeFunction)
				return 258;
		}

		if (nextChar != '.' && nextChar == ArgSeparator.getDecimalSeparator()) {
			return 261;
		}
		this.pos--;

		return -1;
	}

	private boolean isStructuredReference(String str) {

		// Each pattern must match the whole string, and names inside brackets may not contain
		// brackets. The accepted forms are "[A]", "[[A]]", "T[A]", "T[[A]]", "T[[A]:[B]]",
		// "T[[X],[Y]]", "T[[X],[A]:[B]]", "T[@[A]]", "[@[A]]" and "T[]".
		String oneRef = "\\[[^\\[\\]]+\\]";
		String twoRef = "\\[{2}[^\\[\\]]+\\]{2}";
		String allSub = oneRef + "\\:" + oneRef;
		String oneRef2 = "[^\\[\\]]+" + oneRef;
		String twoRef2 = "[^\\[\\]]+" + twoRef;
		String allSub2 = "[^\\[\\]]+\\[" + allSub + "\\]";
		String allSub31 = "[^\\[\\]]+\\[" + oneRef + "\\,";
		String allSub32 = oneRef + "\\]";
		String oneRefSub1 = "[^\\[\\]]+\\[" + oneRef + "\\,";
		String allSubSub1 = oneRefSub1 + allSub + "\\]";
		String finalRefA = "[^\\[\\]]+\\[[@]\\[[^\\[\\]]+\\]{2}";
		String finalRefB = "\\[[@]\\[[^\\[\\]]+\\]{2}";
		String finalRefC = "[^\\[\\]]+\\[\\]";

		if (!str.matches(oneRef) && !str.matches(twoRef) && !str.matches(oneRef2)
				&& !str.matches(twoRef2) && !str.matches(allSub2) && !str.matches(allSub31 + allSub32) && !str.matches(allSubSub1)
				&& !str.matches(finalRefA) && !str.matches(finalRefB) && !str.matches(finalRefC))
			return false;
		return true;
	}

	/**
	 * Returns true when the character at pos sits between a '[' and a ']'. It scans left to
	 * tokenStart for '[', stopping at a ']' not preceded by a quote, then scans right to the end
	 * of the formula for ']', stopping at an unquoted '['. A quote before a bracket makes that
	 * bracket literal.
	 */
	private boolean insideBrackets() {
		int k = this.pos - 1;
		int j = this.pos + 1;
		boolean leftNear = false;
		boolean rightNear = false;


		for (; k >= this.tokenStart; ) {
			char nc = this.formulaText.charAt(k);
			// A '&' directly after ']' is never treated as inside brackets.
			if (k == this.pos - 1 && this.formulaText.charAt(this.pos) == '&' && nc == ']')
				break;
			int lastone = k;
			lastone--;
			if (lastone < 0) lastone = this.tokenStart;
			if (nc == ']' && this.formulaText.charAt(lastone) != '\'') {
				break;
			}
			if (nc == '[') {
				leftNear = true;
				break;
			}
			k--;
		}

		for (; leftNear; ) {
			if (j >= this.formulaText.length()) {
				break;
			}
			char nc = this.formulaText.charAt(j);
			// With refAllowed, any '[' met on the right ends the search, so "[...][...]" pairs are
			// not joined.
			if ((this.refAllowed || (j == this.pos + 1 && this.formulaText.charAt(this.pos) == '&')) && nc == '[')
				break;
			int lastone = j;
			lastone--;
			if (lastone < 0) lastone = this.tokenStart;
			if (nc == '[' && this.formulaText.charAt(lastone) != '\'') {
				break;
			}
			if (nc == ']') {
				rightNear = true;
				break;
			}

			j++;
		}

		if (leftNear && rightNear) {
			// A ')' inside brackets still counts as a closing parenthesis when the text rebuilt
			// around it is a structured reference. After ':' a leading "[@" followed by a name
			// becomes "[[#THIS ROW],", for example "[@A" gives "[[#THIS ROW],A".
			if (this.formulaText.charAt(this.pos) == ')') {
				String str = "";
				if (this.previousSignificant != null && this.previousSignificant.type == 250) {
					str = this.formulaText.substring(this.tokenStart, this.pos);
				} else if (this.currentToken != null && this.currentToken.type == 214) {
					str = this.previousSignificant.text + this.currentToken.text + this.formulaText.substring(this.tokenStart, this.pos);
					int at = str.indexOf("@");
					if (at - 1 >= 0 && str.charAt(at - 1) == '[' && str.length() > at + 1 && str.charAt(at + 1) != ']') {
						str = str.replaceAll("@", "[#THIS ROW],");
					}
				}
				if (isStructuredReference(str)) {
					return false;
				}
			}
			return true;
		}

		return false;
	}

	/**
	 * Skips space and line-break tokens and returns null at the end of the text. Callers that only
	 * peek save pos first and restore it afterwards.
	 */
	@Override
	protected Token nextSignificantToken() {
		Token token;
		do {
			token = nextToken();
			if (token == null) {
				return null;
			}
		} while (token.type == 220 || token.type == 219);
		return token;
	}

	@Override
	protected double evaluate(String str, SheetModel2 context, int row, int column) throws FormulaException {
		// A null refAllowed makes evaluateFormula read the setting from the sheet, and retry false
		// never prompts.
		return evaluateFormula(str, context, row, column, null, false);
	}

	protected double evaluateFormula(String str, SheetModel2 context, int row, int column, Boolean refAllowed, boolean retry)
			throws FormulaException {
		this.tokens.clear();
		this.retried = false;
		this.text = str;
		// Null or empty input gives NaN and leaves the token list empty.
		if (this.text == null)
			return Double.NaN;
		this.end = this.text.length();

		if (this.end == 0)
			return Double.NaN;
		this.formulaText = ArgSeparator.normalize(this.text);

		// The '=' is cut from both strings so positions stay aligned. A formula that is only "="
		// is rejected.
		if (this.formulaText.charAt(0) == '=') {
			this.formulaText = this.formulaText.substring(1);
			this.text = this.text.substring(1);
			this.end--;
			if (this.end == 0) {
				throw new FormulaException("w50015");
			}
		}
		// Allows at most 8191 characters after the '='. For example, 8191 gives 8192, which
		// passes, while 8192 fails.
		if (this.end + 1 > 8192)
			throw new FormulaException("w50015");
		this.pos = 0;
		this.tokenStart = 0;
		this.context = context;
		this.row = row;
		this.column = column;
		if (refAllowed == null) {
			SpreadsheetView csv = context.getSheet();
			if (!csv.hasViewMode() || csv.getViewMode() == 30) {
				this.refAllowed = (context.isRefStyleLocked()) ? false : csv.isRefStyleEnabled();
			} else {
				this.refAllowed = false;
			}
		} else {
			this.refAllowed = refAllowed.booleanValue();
		}

		this.tokens.clear();

		int leftBracketCount = 0;
		int rightBracketCount = 0;
		int parenthesesCount = 0;

		// A blank Token serves as the previous token, so the first real token's look-back tests
		// read an object rather than null.
		this.previousToken = new Token();

		this.previousSignificant = this.previousToken;
		this.inArrayConstant = false;
		while ((this.currentToken = nextToken()) != null) {
			// Only strings may exceed 255 characters. Their text includes both quotes, so 255
			// characters between quotes (257 in all) pass and 256 fail.
			if (this.currentToken.text.length() > 255) {
				if (this.currentToken.type != 109)
					throw new FormulaException("w11881");
				if (this.currentToken.text.length() > 257)
					throw new FormulaException("w11882");
			}

			checkToken(true);
			switch (this.currentToken.type) {
				case 0:
				case 1:
					this.currentToken.text = BorderWidths.limitSignificantDigits(ArgSeparator.normalize(this.currentToken.text));

					if (this.previousToken.type == 216 || this.previousToken.type == 217)
						flushUnary();
					break;
				case 103:
					// A leading '@' is stripped from a known function name or from "@[". Any other
					// name must be a defined name on the active sheet with function checking
					// enabled; it then sets namedRange and keeps its '@'.
					if (ArgSeparator.normalize(this.currentToken.text).charAt(0) == '@') {
						String token = this.currentToken.text.substring(1);
						if (token.equals("") || token.charAt(0) != '[') {
							int j = SheetUtils.getCodeForName(token);
							if (j == -1) {
								MainControl mainctrl = (MainControl) context.getSheet().getFrame().getControl();
								if (!mainctrl.isFunctionChecked()) {
									throw new FormulaException("w50015");
								}

								if (!mainctrl.getNameManager().getNames(context.getSheet().getActiveSheet(), false).contains(token)) {

									throw new FormulaException("w50015");
								}

								this.namedRange = true;
							}


							if (!this.namedRange)
								this.currentToken.text = token;
							break;
						}
						this.currentToken.text = token;
					}
					if (this.mode == 5) {
						this.currentToken.type = 2;
						break;
					}
					FormulaBar findbar = (FormulaBar) context.getSheet().getFrame().formulaBar;
					// A disabled formula bar accepts any generic operand without calling
					// tryCellReference; otherwise the operand must resolve as a reference or name.
					if (findbar != null && findbar.isDisabled() || tryCellReference()) {
						break;
					}

					throw new FormulaException("w50015");

				case 200:
				case 201:
					// '+' or '-' becomes unary when it starts the formula or follows an operator
					// other than '%', ')' or '}'. For "2*-3" the '-' follows 202 and becomes 217;
					// in "(1)-2" it stays binary.
					if (this.previousSignificant.type == -1 || (this.previousSignificant.type >= 200 &&
							this.previousSignificant.type != 213 &&
							this.previousSignificant.type != 215 &&
							this.previousSignificant.type != 254)) {

						this.currentToken.type = (this.currentToken.type == 200) ? (short) 216 : (short) 217;
					}
					break;
				case 202:
					tryExponent();
					break;
				case 214:
					tryJoinReference();
					break;
				case 215:
					rightBracketCount++;
					break;
				case 220:
					if (this.currentToken.text.length() == 1 && this.previousToken.type == 0) {
						handleIntersection();
					}
					break;
				case 230:
					tryErrorValue();
					break;
				case 250:
					parenthesesCount++;
					// A '(' after an operand turns that operand into a function call (110). Its
					// name must be legal after dropping '@' for named ranges or a quoted sheet
					// prefix, so "'S 1'!F(" checks "F". leftBracketCount counts only calls,
					// parenthesesCount counts every '('.
					if (this.previousToken.type != -1 && this.previousToken.type < 200) {
						String fun = this.previousToken.text;
						if (this.namedRange && fun.charAt(0) == '@') {
							fun = fun.substring(1);
						} else if (fun.startsWith("'") && fun.contains("!")) {
							fun = fun.substring(fun.indexOf("!") + 1, fun.length());
						}
						if (!SheetUtils.isLegalCellName(fun)) {
							throw new FormulaException("w50015");
						}
						this.previousToken.type = 110;
						leftBracketCount++;
					}

					break;
				case 253:
					if (this.inArrayConstant) {
						throw new FormulaException("w50015");
					}
					this.inArrayConstant = true;
					break;
				case 254:
					if (!this.inArrayConstant) {
						throw new FormulaException("w50015");
					}
					this.inArrayConstant = false;
					break;
				case 257:
					tryExternalReference();
					break;
				case 1000:
					if (!tryConcatenation()) {
						throw new FormulaException("w50015");
					}
					break;
				default:
					break;
			}
			this.tokens.offer(this.currentToken);
			this.previousToken = this.currentToken;
			// Whitespace tokens are listed but never become previousSignificant.
			if (this.currentToken.type != 220 && this.currentToken.type != 219) {
				this.previousSignificant = this.currentToken;
			}
		}

		// A single unclosed function call, as in "SUM(1,2", is closed silently. More ')' than '('
		// is always rejected.
		if (leftBracketCount == 1 && parenthesesCount == 1 && rightBracketCount == 0) {

			Token rp = new Token((short) 215, ")");
			(this.tokens).offer(rp);
		} else if (parenthesesCount != rightBracketCount) {

			// Builds the text with the missing ')' added, for example "SUM(1,(2" becomes
			// "SUM(1,(2))". A fresh parser checks it with retry off, so no nested prompt appears.
			// A message-box result of 0 accepts it; the catch turns every failure, including a
			// refusal, into the same exception.
			if (this.mode == 0 && retry && parenthesesCount > rightBracketCount) {

				int leci = parenthesesCount - rightBracketCount;
				String s = str;
				for (int k = 0; k < leci; k++) {
					s = s.concat(")");
				}

				try {
					FormulaParser parser = new FormulaParser();
					parser.evaluate(s, context, row, column);
					this.retried = retry;
					int mb = MessageBox.showMessage("w50015", s, "");
					if (mb != 0) {
						throw new FormulaException("w50015");
					} else {
						Token rp = new Token((short) 215, ")");
						for (int k = 0; k < leci; k++) {
							(this.tokens).offer(rp);
						}
					}
				} catch (FormulaException e) {
					throw new FormulaException("w50015");
				}
			} else {
				throw new FormulaException("w50015");
			}
		}

		// Context is dropped after a successful parse, so helpers that read it only work during
		// this call. The numeric result is always 0.
		this.context = null;

		return 0.0D;
	}

	protected boolean tryJoinReference()
			throws FormulaException {
		// With refAllowed, a whole row or column such as "R2" (no 'C', code 67) or "C3" (no 'R',
		// code 82) is joined only with an identical right side, for example "R2:r2". The last
		// listed token is removed and the ':' token takes over its text and type.
		if (this.refAllowed && this.previousSignificant.type == 4) {
			String prevUc = ArgSeparator.normalize(this.previousSignificant.text).toUpperCase();
			if (prevUc.indexOf(':') != -1) {
				return false;
			}
			if ((prevUc.charAt(0) != 'R' || prevUc.indexOf(67) != -1)
					&& (prevUc.charAt(0) != 'C' || prevUc.indexOf(82) != -1)) {
				return false;
			}

			int i = this.pos;
			Token tmpToken = nextSignificantToken();
			if (tmpToken != null && prevUc.equals(ArgSeparator.normalize(tmpToken.text).toUpperCase())) {
				this.currentToken.text = this.previousSignificant.text + ':' + tmpToken.text;

				this.currentToken.type = this.previousSignificant.type;

				this.tokens.removeLast();
				return true;
			}

			this.pos = i;
		}

		// Continues only when the left side is type 0, 3 or 107, type 4 under refAllowed, or a
		// non-23 text that ends in a bracketed part or holds both ':' and '!'.
		if (this.previousSignificant.type != 0 &&
				this.previousSignificant.type != 3 &&
				this.previousSignificant.type != 107 &&
				(!this.refAllowed || this.previousSignificant.type != 4) &&
				(
						this.previousSignificant.type == 23 ||
								((!this.previousSignificant.text.contains("[") || !this.previousSignificant.text.endsWith("]")) &&
										(!this.previousSignificant.text.contains(":") || !this.previousSignificant.text.contains("!")))
				)
		) {
			return false;
		}


		int tmp = this.pos;
		Token tmpToken = nextSignificantToken();
		if (tmpToken == null) {
			throw new FormulaException("w50015");
		}


		if (this.previousSignificant.type == 3 &&
				tmpToken.text.charAt(tmpToken.text.length() - 1) == ']' &&
				(!this.previousSignificant.text.contains("[") || !this.previousSignificant.text.endsWith("]")
						|| this.previousSignificant.type == 23)) {
			this.pos = tmp;
			return false;
		}


		// Joins left, ':' and right and parses the result as a range. Bracketed results take the
		// range's type; others become 18 when the right side held '!', otherwise 4.
		String nstr = this.previousSignificant.text + this.currentToken.text + tmpToken.text;
		CellRange cellRange = CellReferenceParser.parseRangeStatic(nstr, this.context, this.row, this.column, this.refAllowed);
		if (cellRange != null) {
			this.currentToken.text = nstr;
			if (nstr.contains("[") && nstr.endsWith("]"))
				this.currentToken.type = (short) cellRange.getType();
			else {
				this.currentToken.type = (short) ((tmpToken.type == 257) ? 18 : 4);
			}
			this.tokens.removeLast();
			return true;
		}
		// A number before ':' must form a range. A number after ':' is only allowed if another ':'
		// follows.
		if (this.previousSignificant.type == 0) throw new FormulaException("w50015");
		if (tmpToken.type == 0) {
			tmp = this.pos;
			Token nextTmpToken = nextSignificantToken();
			if (nextTmpToken == null || nextTmpToken.type != 214) throw new FormulaException("w50015");
			this.pos = tmp;
		}

		// Moves pos back by the right operand's length to its first character, so it is tokenized
		// again after the ':'.
		this.pos -= tmpToken.text.length();
		return false;
	}

	/**
	 * For an operand containing '!', it appends ":" plus the next operand when a ':' follows, as
	 * in "S2!A1:B3". If that second operand has its own '!', pos rewinds and only the first part
	 * is used.
	 */
	private boolean tryExternalReference()
			throws FormulaException {
		final int saved = this.pos;
		Token range_end = nextSignificantToken();

		String text = this.currentToken.text;

		if (range_end != null && range_end.type == 214) {
			range_end = nextSignificantToken();
			if (range_end == null || (range_end.type != 0 && range_end.type != 103 && range_end.type != 257))
				throw new FormulaException("w50015");

			if (range_end.type != 257)
				text += ':' + range_end.text;
			else
				this.pos = saved;
		} else {
			this.pos = saved;
		}

		int i = text.indexOf("!");
		// The type 257 guarantees a '!' in text. A "#REF!" after it becomes 13 when the named
		// sheet does not exist and 17 when it does.
		if (text.substring(i + 1, text.length()).equals("#REF!")) {
			String sheetName = text.substring(0, i);


			if (sheetName.startsWith("'") && sheetName.endsWith("'")) {
				sheetName = sheetName.substring(1, sheetName.length() - 1);
			}
			if (this.context.getSheet().getSheetByName(sheetName) == null) {
				this.currentToken.type = 13;
			} else {
				this.currentToken.type = 17;
			}
			this.currentToken.text = text;

			this.currentToken.text = this.currentToken.text;
			return true;
		}

		CellRange cellRange;

		// If the extended text fails to parse, only the current token is parsed and pos returns to
		// before the ':'.
		if ((cellRange = CellReferenceParser.parseRangeFullWith(text, this.context, this.row, this.column, this.refAllowed)) == null) {
			cellRange = CellReferenceParser.parseRangeFullWith(this.currentToken.text, this.context, this.row, this.column, this.refAllowed);
			if (cellRange == null) throw new FormulaException("w50015");
			this.pos = saved;
			text = this.currentToken.text;
		}

		// When UIConstants.OS is 0, forward slashes in the file path and the token text become
		// backslashes.
		if (UIConstants.OS == 0 && cellRange.filePath.contains("/")) {
			cellRange.filePath = cellRange.filePath.replaceAll("/", "\\\\");
			text = text.replaceAll("/", "\\\\");
		}

		this.currentToken.type = cellRange.getType();
		this.currentToken.text = text;

		this.currentToken.text = this.currentToken.text;
		return true;
	}

	/**
	 * Used only when refAllowed is false. It tries the '$' operand alone, then joins it as
	 * "$A$1:$B$2" with the operand after a ':' and parses again.
	 */
	protected boolean tryDollarReference() {
		if (this.refAllowed)
			return false;
		CellRange ref;
		if ((ref = CellReferenceParser.parseAtRangeDefault(this.currentToken.text, this.context, this.row, this.column)) != null) {
			this.currentToken.type = (short) ref.getType();
			return true;
		}

		Token range_end = nextSignificantToken();
		if (range_end == null || range_end.type != 214) {
			return false;
		}

		range_end = nextSignificantToken();
		if (range_end == null)
			return false;

		this.currentToken.text += ':' + range_end.text;
		if ((ref = CellReferenceParser.parseAtRangeDefault(this.currentToken.text, this.context, this.row, this.column)) == null) {
			return false;
		}
		this.currentToken.type = (short) ref.getType();
		return true;
	}

	@Override
	protected boolean tryCellReference() {
		String str = this.currentToken.text;

		// Tests run on uppercase text. Paths that parse a reference restore the original case from
		// str, while TRUE, FALSE, '$' and ".." results keep the uppercase form.
		this.currentToken.text = ArgSeparator.normalize(this.currentToken.text).toUpperCase();
		int n = this.currentToken.text.length();


		if (this.currentToken.text.indexOf("..") != -1 && tryRangeOperator())
			return true;


		char ch = this.currentToken.text.charAt(0);
		// Text starting with a digit, the decimal separator or a no-break space is never a
		// reference.
		if (ArgSeparator.isDigit(ch) || ch == ArgSeparator.getDecimalSeparator() || ch == '\u00a0') {
			return false;
		}


		if (ch == '$') {
			return tryDollarReference();
		}


		// A lone "C" or "R" is joined with ':' and the following operand, as in "C:D", and parsed
		// as one range.
		if (n == 1 && !this.refAllowed && (ch == 'C' || ch == 'R')) {
			Token range_end = nextSignificantToken();

			if (range_end != null && range_end.type == 214) {
				Token rowOrColumn = nextSignificantToken();
				if (rowOrColumn != null && rowOrColumn.type == 103) {
					this.currentToken.text += range_end.text + rowOrColumn.text;

					CellRange cellRange;
					if ((cellRange = CellReferenceParser.parseAtRangeDefault(this.currentToken.text, this.context, this.row, this.column)) == null) {
						return false;
					}

					this.currentToken.type = (short) cellRange.getType();
					return true;
				}
				return false;
			}

			if (this.refAllowed) {
				this.currentToken.type = 4;
				return true;
			}

			return false;
		}

		if (this.currentToken.text.equals("TRUE")) {
			this.currentToken.type = 6;
			return true;
		}
		if (this.currentToken.text.equals("FALSE")) {
			this.currentToken.type = 5;
			return true;
		}

		// Peeks at the next significant token and then restores pos.
		int j = this.pos;
		Token token = nextSignificantToken();
		this.pos = j;

		int i = this.currentToken.text.indexOf("[");
		j = this.currentToken.text.lastIndexOf("[");
		int k = this.currentToken.text.lastIndexOf("]");

		// Accepts a partial structured reference that continues after ':', such as "T[[X],[A]"
		// before ":[B]]", without parsing it. It needs two '[' and no "]]" at the end.
		boolean specialStructuredReference = (this.currentToken.text.contains("[") && this.currentToken.text.endsWith("]"))
				&& token != null && token.type == 214 && i != j && this.currentToken.text.charAt(k - 1) != ']';
		if (specialStructuredReference) {
			this.currentToken.text = str;
			return true;
		}

		CellRange cellRange;
		// The operand must parse either as a static range or through parseFormula; the resulting
		// range type becomes the token type.
		if ((cellRange = CellReferenceParser.parseRangeStatic(this.currentToken.text, this.context, this.row, this.column, this.refAllowed)) == null &&
				(cellRange = CellReferenceParser.parseFormula(this.currentToken.text, this.context)) == null) {
			return false;
		}

		this.currentToken.type = (short) cellRange.getType();
		this.currentToken.text = str;
		return true;
	}

	/**
	 * Turns "A1..B2" into "A1:B2" of type 4. Extra decimal separators after ".." are skipped, and
	 * the right side is the rest of the token or, if nothing is left, the next token.
	 */
	private boolean tryRangeOperator() {
		int n = this.currentToken.text.length();
		int m = this.currentToken.text.indexOf("..");
		if (m == -1) {
			return false;
		}


		int i;
		for (i = m + 2; i < n && this.currentToken.text.charAt(i) == ArgSeparator.getDecimalSeparator(); i++);

		String str;

		// A token that starts with ".." takes the previous significant token (3, 0 or 107) as its
		// left side. Tokens back to and including that one are removed from the list.
		if (m == 0) {


			if (this.previousSignificant.type != 3 &&
					this.previousSignificant.type != 0 &&
					this.previousSignificant.type != 107) {
				return false;
			}


			if (i >= n) {
				Token t = nextSignificantToken();
				if (t == null) {
					return false;
				}
				str = t.text;
			} else {
				str = this.currentToken.text.substring(i);
			}

			if (!isValidRange(this.previousSignificant.text, str)) {
				return false;
			}


			while (this.tokens.removeLast() != this.previousSignificant) {
			}
			this.currentToken.text = this.previousSignificant.text + ':' + str;
			this.currentToken.type = 4;

			return true;
		}


		String str2 = this.currentToken.text.substring(0, m);


		if (i >= n) {
			Token t = nextSignificantToken();
			if (t == null) {
				return false;
			}

			str = t.text;
		} else {
			str = this.currentToken.text.substring(i);
		}


		if (!isValidRange(str2, str)) {
			return false;
		}

		this.currentToken.text = str2 + ':' + str;
		this.currentToken.type = 4;

		return true;
	}

	// Reads the signed exponent digits that follow a number written with 'E'.
	@Override
	protected boolean tryConcatenation() {
		// For "1e-3", nextToken stops before the sign and produces "1e" (1000). This reads "-" and
		// "3" and makes "1e-3" of type 1. A unary sign token just before is removed and put in
		// front, giving "-1e-3".
		Token numb = nextToken();
		if (numb == null) {
			return false;
		}

		if (numb.type == 200 || numb.type == 201) {

			Token num2 = nextToken();
			if (num2 == null || num2.type != 0)
				return false;
			numb.text += num2.text;
		} else if (numb.type != 0) {
			return false;
		}



		if (this.previousToken.type == 216 || this.previousToken.type == 217) {
			Token negTok = (Token) this.tokens.removeLast();
			this.currentToken.text = negTok.text + this.currentToken.text;
		}

		this.currentToken.text += numb.text;
		this.currentToken.type = 1;
		return true;
	}

	/**
	 * Both sides must be cell addresses, or both row numbers. Otherwise the left must parse as
	 * type 3 or 17 and the right as type 3.
	 */
	private boolean isValidRange(String str1, String str2) {
		if (CellReferenceParser.isValidCellAddress(str1)) {
			return CellReferenceParser.isValidCellAddress(str2);
		} else if (CellReferenceParser.isValidRowNumber(str1)) {
			return CellReferenceParser.isValidRowNumber(str2);
		} else {

			CellRange ref;
			ref = CellReferenceParser.parseAtRangeDefault(str1, this.context, this.row, this.column);
			if (ref == null || (ref.getType() != 3
					&& ref.getType() != 17)) {
				return false;
			}

			ref = CellReferenceParser.parseAtRangeDefault(str2, this.context, this.row, this.column);
			if (ref != null && ref.getType() == 3) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Joins "2**3" into "2E3" and "2**-3" into "2E-3" of type 1, replacing the listed number. Raw
	 * nextToken is used, so a space between the stars stops the join.
	 */
	private boolean tryExponent() {
		int i = this.pos;
		Token token = nextToken();
		if (token == null) {
			return false;
		}


		String str = "*" + ArgSeparator.normalize(token.text).toUpperCase();
		// When the next character is not another '*' or the left side is not a number, pos rewinds
		// and the '*' stays an operator. The return value is not used by evaluateFormula.
		if (!str.equals("**") ||
				this.previousToken.type != 0 &&
						this.previousToken.type != 1) {
			this.pos = i;
			return true;
		}

		Token power = nextToken();
		if (power == null) {
			return false;
		}


		if (power.type == 200 || power.type == 201) {
			Token digits = nextToken();
			if (digits == null) {
				return false;
			}

			digits.text = power.text + digits.text;
			power = digits;
		}

		if (power.type != 0) {
			this.pos = i;
			return false;
		}

		this.tokens.removeLast();
		this.currentToken.text = this.previousToken.text + 'E' + power.text;
		this.currentToken.type = 1;
		return true;
	}

	private boolean tryErrorValue() {
		if (!this.currentToken.text.equals("#"))
			return false;
		int i = this.pos;
		Token token = nextToken();
		if (token == null)
			return false;
		String str = "#" + ArgSeparator.normalize(token.text).toUpperCase();

		// "#N" and "#DIV" take a '/' and the following token, so "#N/A" is read as "#", "N", "/"
		// and "A".
		if (str.equals("#N") || str.equals("#DIV")) {

			Token slash = nextToken();
			if (slash == null || slash.type != 203) {
				this.pos = i;
				return false;
			}

			token = nextToken();
			if (token == null) {
				this.pos = i;
				return false;
			}

			str = str + slash.text + token.text;
		}

		// These names need a following "!" token. "#DIV/0!" arrives here already complete, because
		// "0!" is read as a single token.
		if (str.equals("#VALUE") || str.equals("#NULL") || str.equals("#NUM") || str.equals("#DIV/0") || str.equals("#REF")) {

			token = nextToken();
			if (token == null || token.type != 257) {
				this.pos = i;
				return false;
			}

			str = str + token.text;
		}

		// An unknown code leaves the token as 230 with pos rewound to just after the '#'.
		short errVal = (short) ErrorValue.parseCode(str);
		if (errVal == -1) {
			this.pos = i;
			return false;
		}

		this.currentToken.type = errVal;
		this.currentToken.text = str;
		return true;
	}

	/**
	 * Starting at the opening quote, it finds the nearest of the quote and its alternate
	 * character. A quote directly followed by another quote is kept as a pair and the scan
	 * continues. On success pos stays on the closing quote; unclosed text restores pos and returns
	 * null.
	 */
	private String readQuoted(char quote) {
		int start = this.pos;
		char endQuote = ArgSeparator.alternateChar(quote);
		StringBuilder builder = new StringBuilder();
		builder.append(quote);

		for (; this.pos < this.end; ) {
			this.pos++;
			int l = this.text.indexOf(String.valueOf(quote), this.pos);
			int k = this.text.indexOf(String.valueOf(endQuote), this.pos);

			if ((l < k && l != -1) || k == -1)
				k = l;
			if (k != -1) {

				builder.append(this.text.substring(this.pos, k));


				// A doubled quote is only recognized before the last character. In "a"" ending the
				// text, the first closing quote ends the string.
				if (++k < this.end - 1) {
					char ch = this.text.charAt(k);
					if (ch == quote || ch == endQuote) {
						builder.append(quote).append(this.text.charAt(k));
						this.pos = k;
						continue;
					}
				}
				builder.append(quote);
				this.pos = --k;


				return builder.toString();
			}


			builder.append(this.text.substring(this.pos, this.end));
			this.pos = this.end;
			break;
		}

		this.pos = start;
		return null;
	}

	/**
	 * The same list is cleared and refilled by each evaluateFormula call.
	 */
	LinkedList getTokens() {
		return this.tokens;
	}

	void setMode(int mode) {
		this.mode = mode;
	}

	void setNamedRange(boolean namedRange) {
		this.namedRange = namedRange;
	}

	/**
	 * True only after the user accepted automatically added closing parentheses in the last parse.
	 */
	public boolean isRetried() {
		return retried;
	}
}
