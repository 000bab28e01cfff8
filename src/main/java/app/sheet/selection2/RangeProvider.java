/*
 * Builds and reads conditional-format rules for the ranges of a CellSelection. Each add method
 * calls buildCell with fixed arguments; buildCell creates one rule, merges it into the sheet's
 * conditional format over every selected range, repaints the area and returns a RangeSelection
 * that the caller wraps in a typed adapter. getRuleCount and getRule ask the controller for the
 * rules covering the selection on every call, and getRule picks the adapter class from the rule's
 * format type.
 */
package app.sheet.selection2;

import app.api.sheet.RangeIteratorBase;
import app.model.condition.rule.RuleModel;
import app.api.format.rule.DataBarRule;
import app.model.condition.rule.IndexRuleModel;
import app.api.format.rule.IntValueRule;
import app.model.condition.rule.NumericRuleModel;
import app.api.format.rule.ColorScaleRule;
import app.model.condition.rule.IconSetRuleModel;
import app.shape.sync.RangeHelper;
import app.sheet.range.CellAttrs;
import app.sheet.range.CondFormatController;
import app.sheet.range.ConditionalFormat;
import app.sheet.range.ConditionalRule;
import app.sheet.range.RectRegion;
import app.sheet.range.RuleFactory;
import emo.ss.formatrule.RangeSelection;
import app.sheet.cell.props.CellPropertyModel;
import app.sheet.cell.props.DocumentOptionsAdapter;
import app.sheet.cell.props.IndexModel;
import app.sheet.cell.props.IntPropertyAdapter;
import app.sheet.cell.props.NumericModel;
import app.sheet.cell.props.PaletteAdapter;
import app.sheet.cell.props.PasteAdjuster;
import app.sheet.cell.props.StyleModel;

import emo.doors.CellRange;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetModel2;

import java.util.Vector;

/**
 * The Class RangeProvider.
 */
public class RangeProvider implements RangeIteratorBase {
	
	private CellSelection selection;
	
	/**
	 * Created once per provider from the sheet's app context and used only to collect the rules
	 * that apply to the current selection.
	 */
	private CondFormatController controller;
	
	public RangeProvider(CellSelection selection) {
		this.selection = selection;
		controller = new CondFormatController(selection.getSheet2().getSheet().getAppContext(), null);
	}
	
	@Override
	public RuleModel addCellProperty(int mode, int opt, 
			int colHint, String format, String key) {
		// Format and key both pass through PasteAdjuster.adjustObject with the selection's ranges
		// before buildCell sees them; mode, opt and colHint go through unchanged.
		WorksheetImpl sheet = (WorksheetImpl) selection.getWorksheet();
		return new CellPropertyModel(sheet,
				this.buildCell(sheet, mode, opt, colHint,
				PasteAdjuster.adjustObject(sheet,
						selection.getRanges(), format),
				PasteAdjuster.adjustObject(sheet,
						selection.getRanges(), key)));
	}
	
	private RangeSelection buildCell(
			WorksheetImpl sheet, int mode, int opt, int colHint,
			Object format, Object key) {
		SheetModel2 model = sheet.getSheet();
		// The rule is anchored at the selection's active cell and bounded by the sheet's maximum
		// row and column.
		ConditionalRule rule = RuleFactory.createRule(model,
				mode, opt, colHint, format, key,
				selection.getActiveRow(), selection.getActiveColumn(),
				model.getMaxRow(), model.getMaxColumn());
		CellAttrs format0 = new CellAttrs(
				new ConditionalRule[] {rule,});
		Document2 doc = model.getSheet().getDocument();
		Vector rc = selection.getRanges();
		int n = rc.size();
		CellRange range = new CellRange();
		// Operation 4 holds the sheet's conditional format; when it is absent a new one is made on
		// the first range and later ranges reuse it.
		ConditionalFormat cf = (ConditionalFormat) model.getOperations(4);
		for (int i = 0; i < n; i++) {
			CellRange r = (CellRange) rc.elementAt(i);
			range.expand(r.getStartRow(), r.getStartColumn(),
					r.getLastRow(), r.getLastColumn());
			if (cf == null) {
				cf = new ConditionalFormat(model);
			}
			// The same rule is merged into every range, each given as a clone rather than the
			// selection's own object, and is then ranked on top.
			cf.mergeRule(new CellRange[] {
				(CellRange) r.clone(),
			}, format0, null);
			cf.setTopRank(rule);
		}
		// The repaint covers the bounding box grown from every range: ranges A1:B2 and D5:D6
		// repaint rows 1 to 6, columns A to D.
		RangeHelper.repaintRange(range.getStartRow(), range.getStartColumn(), range.getEndRow(),
				range.getEndColumn(), model);
		model.fireEvent(33554432L);
		doc.refreshView();
		// The returned selection holds a copy of the range vector, so later changes to the
		// selection's vector do not reach it.
		return new RangeSelection(new Vector(rc), rule, 0);
	}
	
	@Override
	public void clearRules() {
		SheetModel2 model = ((WorksheetImpl) selection.getWorksheet()).getSheet();
		Vector rc = selection.getRanges();
		// Formats are removed only when some selected range overlaps a restricted area; otherwise
		// this only fires the event and refreshes the view.
		boolean b = overlapsRestricted(model, rc);
		if (b) {
			CellRange range = new CellRange();
			int n = rc.size();
			for (int i = 0; i < n; i++) {
				CellRange r = (CellRange) rc.elementAt(i);
				int left = r.getStartRow();
				int right = r.getStartColumn();
				int top = r.getEndRow();
				int bottom = r.getEndColumn();
				range.expand(left, right,
						r.getLastRow(), r.getLastColumn());
				// applyRangeChange receives each range's start row, start column, end row and end
				// column with null, while the repaint box grows from the last row and column.
				ConditionalFormat cf = (ConditionalFormat) model.getOperations(4);
				if (cf != null) {
					cf.applyRangeChange(
							left, right, top, bottom, null);
				}
			}
			RangeHelper.repaintRange(range.getStartRow(), range.getStartColumn(),
					range.getEndRow(), range.getEndColumn(), model);
		}
		model.fireEvent(33554432L);
		model.getSheet().getDocument().refreshView();
	}
	
	private boolean overlapsRestricted(SheetModel2 model, Vector rc) {
		int n = rc.size();
		Vector pc = model.getRestrictedAreas();
		int len;
		if (pc == null || (len = pc.size()) == 0)
			return false;
		for (int i = 0; i < n; i++) {
			CellRange range = (CellRange) rc.elementAt(i);
			for (int j = 0; j < len; j++) {
				RectRegion rect = (RectRegion) pc.elementAt(j);
				// Returns at the first pair whose relation is positive; a missing or empty list of
				// restricted areas means no overlap.
				if (rect.relationTo(range) > 0)
					return true;
			}
		}
		return false;
	}
	
	@Override
	public int getRuleCount() {
		Vector v = controller.collectRulesFor(
				selection.getSheet2(), selection.getRanges(), false);
		return v == null ? 0 : v.size();
	}
	
	@Override
	public RuleModel getRule(int index) {
		Vector v = controller.collectRulesFor(
			selection.getSheet2(), selection.getRanges(), false);
		// The list is collected again on every call, so index must be below the count getRuleCount
		// returns at that moment.
		if (v.size() > 0) {
			RangeSelection src = (RangeSelection) v.get(index);
			if (src == null)
				return null;
			WorksheetImpl sheet = (WorksheetImpl) selection.getWorksheet();
			int type = src.getFormat().getType();
			// Types 0 and 1 both map to PaletteAdapter and types 4 and 8 to CellPropertyModel; any
			// other type gives null.
			switch (type) {
				case 0:
				case 1:
					return new PaletteAdapter(sheet, src);
				case 2:
					return new DocumentOptionsAdapter(sheet, src);
				case 3:
					return new StyleModel(sheet, src);
				case 4:
				case 8:
					return new CellPropertyModel(sheet, src);
				case 5:
					return new NumericModel(sheet, src);
				case 6:
					return new IntPropertyAdapter(sheet, src);
				case 7:
					return new IndexModel(sheet, src);
				default:
					break;
			}
		}
		return null;
	}
	
	@Override
	public IntValueRule addIntProperty() {
		WorksheetImpl sheet = (WorksheetImpl) selection.getWorksheet();
		return new IntPropertyAdapter(sheet,
				this.buildCell(sheet, 6, 0,
				12, null, null));
	}
	
	@Override
	public ColorScaleRule addPalette(int isBackground) {
		WorksheetImpl sheet = (WorksheetImpl) selection.getWorksheet();
		return new PaletteAdapter(sheet,
				this.buildCell(sheet, isBackground, -1, -1,
				null, null));
	}
	
	@Override
	public DataBarRule addDocumentOptions() {
		WorksheetImpl sheet = (WorksheetImpl) selection.getWorksheet();
		return new DocumentOptionsAdapter(sheet,
				this.buildCell(sheet, 2, -1, -1,
				null, null));
	}
	@Override
	public IconSetRuleModel addStyle() {
		WorksheetImpl sheet = (WorksheetImpl) selection.getWorksheet();
		return new StyleModel(sheet,
				this.buildCell(sheet, 3, -1, -1,
				null, null));
	}
	
	@Override
	public NumericRuleModel addNumeric() {
		WorksheetImpl sheet = (WorksheetImpl) selection.getWorksheet();
		return new NumericModel(sheet,
				this.buildCell(sheet, 5, 0,
				8, "10", null));
	}
	
	@Override
	public IndexRuleModel addIndex() {
		WorksheetImpl sheet = (WorksheetImpl) selection.getWorksheet();
		return new IndexModel(sheet,
				this.buildCell(sheet, 7, 0,
				37, null, null));
	}
	
}
