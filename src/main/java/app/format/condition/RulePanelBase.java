package app.format.condition;

import emo.ebeans.EDialog;
import emo.ebeans.EPanel;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import app.format2.CellStyle2;
import app.sheet.range.ConditionalRule;

import java.awt.Color;

/**
 * A rule editor shown inside the conditional format panel: it loads the values of a rule into
 * its controls, checks them and writes them back into a rule.
 */
public abstract class RulePanelBase extends EPanel {
	/** Fill colours of the preset formats of the style combo (null: no fill). */
	private static final Color[] PRESET_FILLS = {new Color(0xFFC7CE), new Color(0xFFEB9C), new Color(0xC6EFCE),
			new Color(0xFFC7CE), null, null};
	/** Text colours of the preset formats of the style combo (null: unchanged). */
	private static final Color[] PRESET_TEXTS = {new Color(0x9C0006), new Color(0x9C6500), new Color(0x006100),
			null, new Color(0xFF0000), null};
	/** The preset with a red border round the cell. */
	private static final int PRESET_RED_BORDER = 5;
	/** Palette index of red. */
	private static final int RED_INDEX = 10;

	/** The book's style index of the format picked last through "custom format..."; -1 while none is. */
	protected int customFormatIndex = -1;

	/**
	 * The book's style index of the entry of a style combo: entries 0 to 5 are the preset formats
	 * (added to the book's style pool), the entry after them the custom format picked last.
	 */
	protected int resolveFormatIndex(int styleIndex, EDialog dialog, SheetModel2 sheet, AppContext2 app) {
		if (styleIndex == PRESET_FILLS.length) {
			return customFormatIndex;
		}
		if (styleIndex < 0 || styleIndex > PRESET_FILLS.length) {
			return -1;
		}
		SpreadsheetView book = sheet.getSheet();
		CellStyle2 style = new CellStyle2(app);
		if (PRESET_FILLS[styleIndex] != null) {
			style.setBackground(book, PRESET_FILLS[styleIndex]);
		}
		if (PRESET_TEXTS[styleIndex] != null) {
			style.setColor(book, PRESET_TEXTS[styleIndex]);
		}
		if (styleIndex == PRESET_RED_BORDER) {
			for (int side = 1; side <= 4; side++) {
				style.setBorderType(side, 1);
				style.setBorderColor(side, RED_INDEX);
			}
		}
		return book.getSheetFlags().countStyle(style);
	}

	/**
	 * Shows the values of the rule; a null rule or a rule of another kind than formatType shows
	 * the defaults. The range is the one the rule applies to.
	 */
	protected abstract void loadFormat(ConditionalRule format, int formatType, int startRow, int startCol,
			int totalRows, int totalCols);

	/** Checks the entered values, telling the user about a wrong one; false keeps the dialog open. */
	protected abstract boolean validateInput();

	/** Writes the entered values into the rule and returns the rule to keep. */
	public abstract ConditionalRule applyFormat(ConditionalRule format);

	/** Drops the references to the controls when the dialog closes. */
	public abstract void release();
}
