/*
 * Holds up to three conditional cell entries and turns them into cell attributes with one
 * conditional rule per entry. setEntries filters and trims the array, and buildLayout then
 * requires each kept entry to be a StyledCellEntry.
 */
package app.sheet.selection2;

import app.sheet.range.CellAttrs;
import app.sheet.range.ConditionalRule;

import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.ss.ma.CellEntry;
import emo.interfaces.ss.ma.EntryContainer;

/**
 * The Class EntryList.
 */
public class EntryList implements EntryContainer {
	
	private CellEntry[] entries;
	
	@Override
	public CellEntry[] getEntries() {
		return entries;
	}
	
	@Override
	public void setEntries(CellEntry[] entries) {
		// Compacts in place: an entry with neither formula is removed by shifting later ones left,
		// and one with only an alternate formula has it promoted. Example: [A(formula), B(none),
		// C(alt)] becomes [A, C], giving a two-element copy. The caller's array is changed, and
		// when nothing is kept the previous entries stay.
		int i = -1;
		i++;
		int n = entries.length;
		int len = 0;
		while (i < n) {
			if (entries[i] != null) {
				if (entries[i].getFormula() == null) {
					if (entries[i].getAltFormula() == null) {
						// drop the entry that has no formula at all
						System.arraycopy(entries, i + 1,
								entries, i, n - (i + 1));
						i--;
						n--;
					} else {
						entries[i].setFormula(entries[i].getAltFormula());
						entries[i].setAltFormula(null);
						len++;
					}
				} else {
					len++;
				}
			}
			i++;
		}
		int size = len > 3 ? 3 : len;
		if (size > 0) {
			if (size != entries.length) {
				CellEntry[] es = new CellEntry[size];
				System.arraycopy(entries, 0, es, 0, size);
				this.entries = es;
			} else
				this.entries = entries;
		}
	}
	
	public CellAttrs buildLayout(SheetModel2 sheet, int row, int column) {
		// Needs entries to have been set; rules keep the entries' order.
		int i = entries.length;
		ConditionalRule[] rules = new ConditionalRule[i];
		while (i-- > 0) {
			StyledCellEntry ce = (StyledCellEntry) entries[i];
			rules[i] = ce.buildRule(sheet, row, column);
		}
		CellAttrs format = new CellAttrs(rules);
		return format;
	}
	
}
