/*
 * Stores one conditional entry: its formulas, style pieces, alignment, flag, width and label.
 * buildRule evaluates the formulas at a given cell and builds a CellStyle2 from the border, color
 * and font that are set. It registers that style with the sheet flags and returns a
 * ConditionalRule combining all of it.
 */
package app.sheet.selection2;

import app.text.attrs.FontAttributes;
import app.ui.api.BorderStyleModel;
import app.sheet.range.ConditionalRule;
import sheet.formula.text.FormulaUtil;
import app.format2.CellStyle2;
import app.chart.style2.CharacterStyle;
import app.chart.style2.ChartStyle;

import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.ss.ma.CellEntry;

import java.awt.Color;

/**
 * The Class StyledCellEntry.
 */
public class StyledCellEntry implements CellEntry {
	
	private int row;
	
	private int column;
	
	private String formula;
	
	/**
	 * Second formula; EntryList.setEntries moves it into formula when formula is null.
	 */
	private String altFormula;
	
	private BorderStyleModel border;
	
	private Color color;
	
	private FontAttributes pattern;
	
	private int alignment;
	
	private boolean enabled;
	
	private int width;
	
	private String label;
	
	@Override
	public int getRow() {
		return row;
	}
	
	@Override
	public void setRow(int row) {
		this.row = row;
	}
	
	@Override
	public int getColumn() {
		return column;
	}
	
	@Override
	public void setColumn(int column) {
		this.column = column;
	}
	
	@Override
	public String getFormula() {
		return formula;
	}
	
	@Override
	public void setFormula(String formula) {
		this.formula = formula;
	}
	
	@Override
	public String getAltFormula() {
		return altFormula;
	}
	
	@Override
	public void setAltFormula(String formula) {
		this.altFormula = formula;
	}
	
	@Override
	public FontAttributes getPattern() {
		return pattern;
	}
	
	@Override
	public void setPattern(FontAttributes pattern) {
		this.pattern = pattern;
	}
	
	@Override
	public BorderStyleModel getBorder() {
		return border;
	}
	
	@Override
	public void setBorder(BorderStyleModel border) {
		this.border = border;
	}
	
	@Override
	public Color getColor() {
		return color;
	}
	
	@Override
	public void setColor(Color color) {
		this.color = color;
	}
	
	@Override
	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}
	
	@Override
	public int getAlignment() {
		return alignment;
	}
	
	@Override
	public boolean isEnabled() {
		return enabled;
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	@Override
	public int getWidth() {
		return width;
	}
	
	@Override
	public void setWidth(int width) {
		this.width = width;
	}
	
	@Override
	public String getLabel() {
		return label;
	}
	
	@Override
	public void setLabel(String label) {
		this.label = label;
	}
	
	
	public ConditionalRule buildRule(SheetModel2 sheet,
			 int r, int index) {
		Object o0 = null;
		Object o1 = null;
		try {
			// A failure in either evaluation puts the raw formula text in place of any value not
			// yet computed. If the first evaluation succeeded and the second threw, only o1 falls
			// back; a null result without an exception stays null.
			o0 = FormulaUtil.evaluateRange(formula, sheet, r, index);
			if (altFormula != null) {
				o1 = FormulaUtil.evaluateRange(altFormula, sheet, r, index);
			}
		} catch(Exception e) {
			// fall back to the raw formula text
			if (o0 == null)
				o0 = formula;
			if (o1 == null)
				o1 = altFormula;
		}
		SpreadsheetView view = sheet.getSheet();
		CellStyle2 format = new CellStyle2(view.getDocument());
		// border and pattern are cast to the chart style types, so they must be of those kinds at
		// run time; null members are skipped.
		if (border != null)
			format.applyChartStyle((ChartStyle) border);
		if (color != null)
			format.setBackground(view, color);
		if (pattern != null) 
			format.setFont((CharacterStyle) pattern);
		// The rule uses this entry's stored row and column; the r and index arguments serve only
		// to evaluate the formulas. countStyle's result for the new format is passed as the style
		// value.
		return new ConditionalRule(view, row, column, 
				o0, o1, view.getSheetFlags().countStyle(format), alignment,
				enabled, width, label);
	}
	
	
}
