/*
 * Turns one token into a display value through a CellRangeResolver, with the low three bits of
 * kind choosing how. The token keeps a code, an owner column that is passed to setType, and an
 * args array whose first entry is the item or entry index to look up. Kind 2 packs a
 * summary-function number and a series number into code and builds a label from them. Kinds 1, 3,
 * 4 and 5 return a value straight from the resolver. copy duplicates every field and clones both
 * arrays.
 */
package app.sheet.filter2;

import app.format2.CellStyle2;
import app.numfmt.FormatHelper;
import app.numfmt.FormatResult;
import app.pivot.FormulaEvaluator;
import app.sheet.filter.CellRangeResolver;
import emo.interfaces.spreadsheet.SheetModel2;
import game.commonkit.SheetUtils;

public class FormulaToken {

	private int tokenIndex = 0;

	private int position = 0;

	private int extent;
	
	/**
	 * -2 is the default. getFunctionIndex treats -1 and -2 as having no function, and 11 marks a
	 * placeholder.
	 */
	private short code = -2;

	private int[] refs;
	
	private int[] args;

	private int kind;
	
	private int owner;

	public void setExtent(int extent) {
		this.extent = extent;
	}

	/**
	 * Evaluates without a cell style or sheet model, passing sheet context index 0.
	 */
	public Object evaluate(CellRangeResolver pi, boolean ded) {
		return evaluateWith(pi, ded, (CellStyle2) null, (SheetModel2) null,
				0);
	}

	public Object evaluateWith(CellRangeResolver pi, boolean ded,
			CellStyle2 sty, SheetModel2 fb, int csi) {
		Object val = null;
		// Only the low three bits of kind select the case; a kind that matches no case returns
		// null.
		switch (kind & 7) {
		case 1:
			val = pi.setType(owner).getDisplayValueWith(args[0], true);
			break;
		case 2:
			// 低6位为汇总函数序号+1，其余位为系列序号+1
			int cod = (code & 0x3f) - 1;
			// For example, code 131 (0x83) gives function index 2 and series index 1. A low part
			// of 0 gives function -1, which is handled as a plain total.
			int sei = (code >>> 6) - 1;
			// With ded set, the label is the value, a space, and then either the series name or a
			// summary-function name followed by the series field's display name. A total with no
			// series uses the fixed total text.
			if (ded) {
				String exp = null;
				String ref = null;
				if (cod == -1) {
					exp = sei >= 0 ? ((Series) pi.getListEntries().get(sei))
							.getName() : "汇总";
					String obt = SheetUtils.toDisplayString(fb.getSheet(),
							pi.setType(owner).getDisplayValue(args[0]), sty);
					return new StringBuilder().append(obt).append(' ').toString().concat(exp);
				}
				ref = FormulaEvaluator.summaryNames[cod].concat("\u9879:");
				exp = sei >= 0 ? ((Series) pi.getListEntries().get(sei))
						.getAttr().getDisplayName() : "";
				String obt = pi.setType(owner).getDisplayValue(args[0])
						.toString();
				return new StringBuilder().append(obt).append(' ').toString()
						.concat(ref).concat(exp);
			}

			// When the owner column has everything selected, the total text replaces the function
			// name.
			String fun = pi.setType(owner).isSelectAll() || cod == -1 ? "汇总"
					: FormulaEvaluator.summaryNames[cod];
			Object obj = pi.setType(owner).getDisplayValueWith(args[0], true);
			
			// Numeric values with a style are formatted through FormatHelper using the sheet
			// context at csi. All other values fall back to the sheet's display string.
			if (obj != null && obj instanceof Number && sty != null) {
				FormatResult fr = FormatHelper.format(3, obj, sty,
						FormatHelper.getFormatParams(fb, sty), fb
						.getSheetContext(csi), fb.getSheet().getSettings());
				fr.getText();
				return new StringBuilder().append(fr.getText()).append(' ')
						.toString().concat(fun);
			}
			
			obj = pi.setType(owner).getDisplayValue(args[0]);
			String pval = SheetUtils.toDisplayString(fb.getSheet(), obj, sty);
			return new StringBuilder().append(pval.toString()).append(' ')
					.toString().concat(fun);
		case 3:
			val = ((Series) pi.getListEntries().get(args[0])).getName();
			break;
		case 4:
			val = pi.setType(owner).getDisplayValue(args[0]);
			break;
		case 5:
			val = pi.setType(owner).getDisplayValue(args[0]);
			break;
		}
		return val;
	}

	public boolean isLiteral() {
		return kind == 1;
	}

	public boolean isFunction() {
		return kind == 3;
	}

	/**
	 * Returns -1 when no args array was created, as with the boolean constructor.
	 */
	public int getArg() {
		return args == null ? -1 : args[0];
	}

	public void setArg(int arg) {
		args[0] = arg;
	}

	/**
	 * An extent of 0 counts as length 1.
	 */
	public int getLength() {
		return extent == 0 ? 1 : extent;
	}

	public boolean isVariable() {
		return kind == 4;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Decodes the function part the same way evaluateWith does, so code 131 gives 2.
	 */
	public int getFunctionIndex() {
		return code == -1 || code == -2 ? -1 : (code & 0x3f) - 1;
	}

	public boolean isStringKind() {
		return kind == 2;
	}
	
	/**
	 * Sets only the token index and the first argument. Kind stays 0, so evaluateWith returns null
	 * for this token.
	 */
	public FormulaToken(int ref, int typ) {
		tokenIndex = ref;
		args = new int[] {typ };
	}

	public FormulaToken(boolean place) {
		if (place)code = 11;
	}

	/** Whether this is a placeholder (code 11, as the placeholder constructor sets it). */
	public boolean isPlaceholder() {
		return code == 11;
	}

	public boolean isError() {
		return kind == 5;
	}
	
	public int getOwner() {
		return owner;
	}
	
	/**
	 * Takes the upper bits of code minus one, the same series number evaluateWith decodes; code
	 * 131 gives 1.
	 */
	public int getSheetIndex() {
		return (code >>> 6) - 1;
    }

	/**
	 * The parameter named owner becomes args[0], while owe becomes the owner field.
	 */
	public FormulaToken(int owe, int typ, int owner, int cod, int[] reo) {
		refs = reo;
		kind = typ;
		this.owner = owe;
		args = new int[] { owner };
		code = (short) cod;
	}

	public FormulaToken copy() {
		FormulaToken cmp = new FormulaToken(code == 11 ? true : false);
		cmp.tokenIndex = tokenIndex;
		cmp.position = position;
		cmp.code = code;
		cmp.args = args == null ? null : (int[]) args.clone();
		cmp.extent = extent;
		cmp.refs = refs == null ? null : (int[]) refs.clone();
		cmp.kind = kind;
		cmp.owner = owner;
		return cmp;
	}

}
