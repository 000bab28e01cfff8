package sheet.formula.text;

import emo.interfaces.spreadsheet.SheetModel2;

import app.numfmt.ArgSeparator;
import app.format2.CellStyle2;
import app.numfmt.FormulaException;
import app.numfmt.Token;

import java.util.LinkedList;

/**
 * The state a formula tokenizer keeps while it reads formula text (the text, the read position, the
 * tokens read so far and the cell the formula is in) and the steps that join tokens across the
 * operators: a function name before its '(', a sign before its number, a mixed number "1 1/2".
 * FormulaParser reads the tokens; FormulaParser2 compiles the token list.
 */
abstract class ParserBase {

	/** The tokens read, in order; FormulaParser2 compiles them. */
	protected LinkedList<Token> tokens = new LinkedList<Token>();

	/** The formula text, without its leading '='. */
	protected String text;

	/** The read position in text, the end of text, and where the token being read starts. */
	protected int pos, end, tokenStart;

	/** The sheet and cell the formula is in. */
	protected SheetModel2 context;

	protected int row, column;

	/** The token being handled, the one queued before it, and the last one that is not whitespace. */
	protected Token currentToken, previousToken, previousSignificant;

	/**
	 * @return the next token of the text, or null at its end
	 */
	protected abstract Token nextToken();

	/**
	 * @return the next token that is not whitespace (219, 220), or null at the end of the text
	 */
	protected abstract Token nextSignificantToken();

	/**
	 * Reads str, the formula of the cell (row, column) of context, into the token list.
	 */
	protected abstract double evaluate(String str, SheetModel2 context, int row, int column) throws FormulaException;

	/**
	 * Turns the current operand into the reference it names; false when it names none.
	 */
	protected abstract boolean tryCellReference();

	/**
	 * Completes a number written with an exponent ("1E5", "1E-5"); false when no digits follow.
	 */
	protected abstract boolean tryConcatenation();

	/**
	 * An operand (103) that '(' follows is a function name (110). With directly, the '(' must
	 * follow at once, as in "SUM(": after a space the operand stays one and the space is an
	 * operator. The read position is left where it was.
	 */
	protected void checkToken(boolean directly) {
		if (this.currentToken.type != 103) {
			return;
		}
		int saved = this.pos;
		Token next = directly ? nextToken() : nextSignificantToken();
		this.pos = saved;
		if (next != null && next.type == 250) {
			this.currentToken.type = 110;
		}
	}

	/**
	 * Joins the sign (216 or 217) queued last to the number being read, so that "-5" is one
	 * number token.
	 */
	protected void flushUnary() {
		Token sign = this.tokens.removeLast();
		this.currentToken.text = sign.text + this.currentToken.text;
	}

	/**
	 * A single space after an integer begins a mixed number when an integer, '/' and an integer
	 * follow: "1 1/2" becomes the number 1.5 (and "-1 1/2" -1.5), which replaces the integer
	 * queued last. Otherwise the space stays, and the read position with it.
	 */
	protected void handleIntersection() {
		int saved = this.pos;
		Token numerator = nextToken();
		Token slash = numerator != null && numerator.type == 0 ? nextToken() : null;
		Token denominator = slash != null && slash.type == 203 ? nextToken() : null;
		if (denominator == null || denominator.type != 0) {
			this.pos = saved;
			return;
		}
		double whole = Double.parseDouble(this.previousToken.text);
		double fraction = Double.parseDouble(numerator.text) / Double.parseDouble(denominator.text);
		if (Double.isInfinite(fraction) || Double.isNaN(fraction)) {
			this.pos = saved;
			return;
		}
		double value = this.previousToken.text.charAt(0) == '-' ? whole - fraction : whole + fraction;
		this.tokens.removeLast();
		this.currentToken.type = 1;
		this.currentToken.text = String.valueOf(value).replace('.', ArgSeparator.getDecimalSeparator());
	}

	/**
	 * @return the tokens read by the last evaluate
	 */
	LinkedList<Token> getTokenList() {
		return this.tokens;
	}

	/**
	 * Lets go of the last formula's text, tokens and sheet.
	 */
	void clearState() {
		this.tokens.clear();
		this.text = null;
		this.context = null;
		this.currentToken = this.previousToken = this.previousSignificant = null;
		this.pos = this.end = this.tokenStart = 0;
	}

	/**
	 * @return the format of the cell (row, column) of context, which a formula's result takes
	 *         unless its references give another
	 */
	static CellStyle2 getCellStyle(SheetModel2 context, int row, int column) {
		return context.getCellStyle(row, column);
	}
}
