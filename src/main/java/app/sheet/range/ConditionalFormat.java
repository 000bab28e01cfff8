/*
 * Keeps a sheet's conditional formats as a vector of RectRegion objects, each pairing cell
 * rectangles with a CellAttrs that holds ConditionalRule entries. Rules are read from stored
 * records or built from commands, numbered by priority, and passed with a CompoundEdit to a
 * CondFormatController. Painting code calls resolveBounds, getCellStyle or getRangeStyles, which
 * collect covering rules through getMatchingRules or filterRules and merge styles or color-scale
 * fills. applyStyle receives sheet events and reshapes the rectangles, usually after pushing a
 * RangeEditSnapshot. Results are cached per cell and per rule; setRules drops the per-cell cache,
 * clearCaches the per-rule maps.
 */
package app.sheet.range;

import app.sheet.formula.eval.FormulaRefs;
import game.commonkit.ColorUtil;
import game.commonkit.SheetFormulaUtil;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.spreadsheet.SheetContent;
import emo.spreadsheet.SheetEventAdapter;
import emo.system.AppContext2;

import app.value.CellValue;
import sheet.edit.CompoundEdit;
import app.render.ConditionalFormatColors;
import app.sheet.subtotal.AutoFilter;
import sheet.formula.text.token.ParenToken;
import app.sheet.formula.parse.token.StorageToken;
import formula.eval.FunctionCalculator;
import app.sheet.edit.SheetUtil;
import app.sheet.manager.dialog.RuleEditDialog;
import emo.ss.formatrule.RangeSelection;
import app.sheet.border2.ListTableView;
import app.sheet.undo.edits.SelectionEdit;
import app.sheet.view.SheetView;

import java.awt.Color;
import java.util.HashMap;
import java.util.Vector;
import game.commonkit.SheetUtils;
import formula.eval.FormulaFormatter;
import sheet.formula.text.FormulaUtil;
import app.sheet.drawing.ValidationDialogs;
import app.format2.CellStyle2;
import sheet.formula.text.token.AreaToken;
import sheet.formula.text.token.FormulaToken;
import app.attrs.RowSpanElement;
import app.hyperlink.dialog.WrappedObject;
import java.util.Iterator;
import game.commonkit.CellAttributes3;
import game.commonkit.CompareContext;
import emo.doors.DoorsConfig;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SpreadsheetView;
import app.props.ErrorValue;
import app.doc.data.ValueHolder;
import app.media.MediaObject;
import app.format2.PictureObject;
import app.value.DecimalValue;
import app.value.LongValue;
import java.util.Arrays;
import app.shape.ShapeObject;
import app.grid.GridElement;
import sheet.content.ContentObject;
import emo.doors.AttrTable;
import formula.eval.CellDrawing;
import app.sheet.border2.ListSwapAction;
import java.awt.Rectangle;
import javax.swing.SwingUtilities;
import app.layout.RangeStyler;
import emo.spreadsheet.AttributeStore;
import app.sheet.cellrender.CondFormatPainter;
import emo.doors.Document2;
import app.format2.RefRange;
import emo.spreadsheet.CalcEvent;

/**
 * Each constructor registers the new instance with its sheet through addAttachment, and
 * getLayoutMode returns 4, the same number this class passes to getOperations to find a sheet's
 * instance.
 */
public class ConditionalFormat extends SheetEventAdapter {
	/** 条件格式记录列表 */
    public Vector rules;
	/** 页面 */
    SheetModel2 sheet;
	/**
	 * Top-left cell taken from model.getOrigin() on the first getCellStyle call; cells above or
	 * left of it come back unstyled. applyCommand and applyStyle clear it so it is read again.
	 */
	private int[] origin;
	/**
	 * Row bound for getCellStyle: a cell whose row is greater than this value is returned as
	 * given. Reset to -1 together with origin and selectedIndex.
	 */
	private int anchorRow = -1;
	/**
	 * Column bound for getCellStyle: a cell whose column is greater than or equal to this value is
	 * returned as given. Reset to -1 together with anchorRow.
	 */
	private int selectedIndex = -1;
	/**
	 * Per-cell styles indexed from origin that getCellStyle merges in before looking at rules; set
	 * to null whenever the bounds above are reset.
	 */
	private app.format2.CellStyle2[][] cellStyles;
	
	/**
	 * Destination ranges queued by paste events whose argument is "Cf_saveRange"; combined and
	 * emptied when "Cf_dealRange" arrives.
	 */
	private Vector pendingCells = new Vector();
	/**
	 * Source ranges of the same paste events, kept index-aligned with pendingCells.
	 */
	private Vector pendingItems = new Vector();
	/**
	 * Set to false by fetchValue on every type 46 event.
	 */
	private boolean sorted;
	private HashMap formatCache = new HashMap();
	private app.format2.CellStyle2[][] previewCellStyles;
	private HashMap rangeCache = new HashMap();
	private Vector pendingRules = new Vector();
	private Vector pendingPos = new Vector();
	/**
	 * Sheet origin captured by resolveBounds on first use; rsData is indexed from it, and setRules
	 * clears it.
	 */
	private int[] pos;
	/**
	 * Cache for resolveBounds, indexed [row - pos[0]][col - pos[1]]; an empty CellStyle2 marks a
	 * cell known to have no covering rule. Dropped by setRules.
	 */
	private CellStyle2[][] rsData;
	/**
	 * Highest row and column used to size rsData; read from the model while -1 and reset to -1 by
	 * setRules.
	 */
	private int maxRow = -1;
	private int maxCol = -1;
    private Vector ruleCache = new Vector<>();
    /**
     * While true, the "N" branch of event 46 in applyStyle is skipped; that case always sets it
     * back to false at its end.
     */
    private boolean ignoreNext = false;
    /**
     * Display strings of all cells a rule covers, keyed by the rule; filled by getTextValues and
     * emptied only by clearCaches.
     */
    private HashMap cache = new HashMap<>();
    /**
     * Style cache of getRangeStyles, indexed by the row's offset from that call's first row and by
     * absolute column; getCellStyles hands it out.
     */
    private CellStyle2[][] backupGrid;
    /**
     * Ascending numeric values of a rule's cells, keyed by the rule; filled by
     * getSortedNumericValues and emptied only by clearCaches.
     */
    private HashMap numberCache = new HashMap<>();
    private int currentIndex = -1;
    private GridElement[][] elements;
	private Vector regionList = new Vector();
	private Vector formatList = new Vector();
	private int firstIndex = -1;
	private int lastIndex = -1;
	private CellStyle2[][] styleGrid;
    private Vector cachedRegions = new Vector<>();
    private Vector cachedRanges = new Vector<>();
    private HashMap lookupTable = new HashMap<>();
	
	/**
	 * Creates an empty instance: rules stays null until setRules, addRule or an insertion creates
	 * the vector.
	 */
	public ConditionalFormat(SheetModel2 sheet) {
		this.sheet = sheet;
		sheet.addAttachment(this);
	}

	/**
	 * Rebuilds the regions from stored record ids passed as an int[] in data, then normalises
	 * priorities. Missing records and records with fewer than six entries are skipped. Files of
	 * type 27 with several priority-1 rules get distinct priorities first; then sheets whose first
	 * version entry is below 41 take priorities from stored order, and all others only number
	 * rules that lack a priority.
	 */
	public ConditionalFormat(SheetModel2 sheet, Object data) {
		this.sheet = sheet;
		sheet.addAttachment(this);
		int[] ids = (int[]) data;
		int count = ids.length;
		this.rules = new Vector(count);

		for (int index = 0; index < count; ++index) {
			// Each id is looked up once here for the presence check, and again by the RectRegion
			// constructor through the binder.
			Object[] record = sheet.getConditionRecord(ids[index]);
			if (record != null && record.length >= 6) {
				RectRegion region = new RectRegion(sheet.getBinder(), ids[index]);
				ConditionalRule[] regionRules = region.getAttrs().getRuleArray();
				ConditionalRule[] ruleArray = regionRules;
				int ruleCount = regionRules.length;

				for (int ruleIndex = 0; ruleIndex < ruleCount; ++ruleIndex) {
					ConditionalRule rule = ruleArray[ruleIndex];
					int type = rule.getType();
					Object formula = rule.getFormula1();
					// Type 8 rules with a parsed formula get two checks: a token scan that may
					// mark the sheet dirty, and a text test against the COUNTIF pattern of
					// isDuplicateFormula.
					if (type == 8 && formula instanceof CellValue) {
						if (!((SheetContent) sheet).isDirty2()) {
							StorageToken[] tokens = ((SheetStorage) formula)
									.getItems();
							if (tokens != null) {
								// Scans from the last token backwards and stops at the first
								// ParenToken with code 711; once the sheet is dirty, isDirty2
								// skips the scan for all later rules.
								for (int tokenIndex = tokens.length - 1; tokenIndex >= 0; --tokenIndex) {
									if (tokens[tokenIndex] instanceof ParenToken
											&& ((ParenToken) tokens[tokenIndex]).getCode() == 711) {
										((SheetContent) sheet).setDirty2(true);
										break;
									}
								}
							}
						}

						int activeRow = sheet.getActiveRow();
						int activeColumn = sheet.getActiveColumn();
						// The formula is rendered relative to the active cell only to compare its
						// text; a match rewrites the rule in place as type 7 with operator 0 and
						// template 36.
						String text = sheet.toFormulaText((SheetStorage) formula, activeRow, activeColumn);
						if (this.isDuplicateFormula(text)) {
							rule.setType(7);
							rule.setOperator(0);
							rule.setTemplate(36);
						}
					}
				}

				this.rules.add(region);
			}
		}

		// allRules gathers every rule of every region, topRules only those whose priority is
		// exactly 1.
		Vector allRules = new Vector();
		count = this.rules.size();
		Vector topRules = new Vector();

		int index;
		for (index = 0; index < count; ++index) {
			ConditionalRule[] regionRules = ((RectRegion) this.rules.get(index))
					.getAttrs().getRuleArray();

			for (int ruleIndex = 0; ruleIndex < regionRules.length; ++ruleIndex) {
				allRules.add(regionRules[ruleIndex]);
				if (regionRules[ruleIndex].getPriority() == 1) {
					topRules.add(regionRules[ruleIndex]);
				}
			}
		}

		// Several rules share the top priority: sort them and hand out free priorities.
		if (topRules.size() > 1 && sheet.getSheet().getFileType() == 27) {
			for (index = 0; index < topRules.size(); ++index) {
				// Insertion sort by sequence number; swapping only on a strict greater-than keeps
				// equal entries in their original order.
				for (int pos = index; pos > 0; --pos) {
					ConditionalRule previous = (ConditionalRule) topRules
							.get(pos - 1);
					ConditionalRule current = (ConditionalRule) topRules.get(pos);
					if (previous.sequence > current.sequence) {
						ConditionalRule swap = (ConditionalRule) topRules
								.get(pos);
						topRules.setElementAt((ConditionalRule) topRules
								.get(pos - 1), pos);
						topRules.setElementAt(swap, pos - 1);
					}
				}
			}

			for (index = 0; index < allRules.size(); ++index) {
				// The same insertion sort on allRules by priority, so when no rule is below 1 the
				// priority-1 rules lead the list.
				for (int pos = index; pos > 0; --pos) {
					ConditionalRule previous = (ConditionalRule) allRules
							.get(pos - 1);
					ConditionalRule current = (ConditionalRule) allRules.get(pos);
					if (previous.getPriority() > current.getPriority()) {
						ConditionalRule swap = (ConditionalRule) allRules
								.get(pos);
						allRules.setElementAt((ConditionalRule) allRules
								.get(pos - 1), pos);
						allRules.setElementAt(swap, pos - 1);
					}
				}
			}

			// Every leading rule after the first gets the first free priority from firstGapRank.
			// Example: priorities 1, 1, 3 give firstGapRank 2, so the second rule becomes 2 and
			// the list reads 1, 2, 3.
			for (index = 1; index < topRules.size(); ++index) {
				((ConditionalRule) allRules.get(index)).setPriority(this
						.firstGapRank(allRules));
			}
		}

		// Before version 41 the priorities are the stored order, reversed.
		if (sheet.getSheet().getVersionInfo().getVersion(0) < 41) {
			// Sorts by stored order, then gives each rule the order of its mirror position, so the
			// first stored rule gets the largest number. Example with orders 1, 2, 3: the first
			// rule gets priority 3, the last gets 1, and the middle one, handled by the odd-length
			// step, keeps 2. Orders are read, not priorities, so the pairwise writes do not
			// disturb each other.
			index = allRules.size();
			if (index > 0) {
				int pos;
				for (count = 0; count < index; ++count) {
					for (pos = count; pos > 0; --pos) {
						ConditionalRule previous = (ConditionalRule) allRules
								.get(pos - 1);
						ConditionalRule current = (ConditionalRule) allRules
								.get(pos);
						if (previous.getOrder() > current.getOrder()) {
							ConditionalRule swap = (ConditionalRule) allRules
									.get(pos);
							allRules.setElementAt((ConditionalRule) allRules
									.get(pos - 1), pos);
							allRules.setElementAt(swap, pos - 1);
						}
					}
				}

				for (count = 0; count < index / 2; ++count) {
					((ConditionalRule) allRules.get(count))
							.setPriority(((ConditionalRule) allRules.get(index - count - 1))
									.getOrder());
					((ConditionalRule) allRules.get(index - count - 1))
							.setPriority(((ConditionalRule) allRules.get(count)).getOrder());
				}

				if (index % 2 == 1) {
					pos = index / 2;
					((ConditionalRule) allRules.get(pos)).setPriority(((ConditionalRule) allRules
							.get(pos)).getOrder());
				}
			}
		} else {
			// Other sheets keep stored priorities; only rules at 0 or below are numbered.
			this.assignRanks();
		}

	}

	// Returns the first priority after a gap in the sorted rules, or one past the last.
	private int firstGapRank(Vector sortedRules) {
		// Expects the list sorted by ascending priority. next starts at 0, so a list with fewer
		// than two rules returns 1. Example: priorities 1, 2, 5 return 3; priorities 1, 2, 3
		// return 4.
		int next = 0;
		for (int index = 0; index < sortedRules.size() - 1; index++) {
			int priority = ((ConditionalRule) sortedRules.get(index)).getPriority();
			next = ((ConditionalRule) sortedRules.get(index + 1)).getPriority();
			if (priority + 1 < next) {
				return priority + 1;
			}
		}
		return next + 1;
	}

	// Gives every rule without a priority the next free number.
	private void assignRanks() {
		int count = this.rules.size();
		// Numbers start at 1 and follow region order, then rule order within a region; priorities
		// already above 0 are neither changed nor checked against the new numbers.
		int next = 1;
		for (int index = 0; index < count; index++) {
			ConditionalRule[] regionRules = ((RectRegion) this.rules.get(index)).getAttrs().getRuleArray();
			for (int ruleIndex = 0; ruleIndex < regionRules.length; ruleIndex++) {
				if (regionRules[ruleIndex].getPriority() <= 0) {
					regionRules[ruleIndex].setPriority(next++);
				}
			}
		}
	}

	/**
	 * Adds a preset color scale (kind 1), data bar (kind 2) or icon set (kind 3) to the current
	 * selection, anchored at the top-left of all selected ranges, with the selection recorded
	 * first in the undo group. An empty or null selection does nothing.
	 */
	public void createPreview(CondFormatController controller, SheetModel2 model,
			int kind) {
		Vector selection = model.getSelectionList();
		if (selection != null && selection.size() != 0) {
			// The anchor is the smallest top row and the smallest left column over all ranges,
			// which need not be a cell of any one range: ranges B5:C6 and D2:D3 give the anchor
			// B2.
			int topRow = Integer.MAX_VALUE;
			int leftColumn = Integer.MAX_VALUE;

			for (int index = 0; index < selection.size(); ++index) {
				CellRange range = (CellRange) selection.get(index);
				if (range.getTopRow() < topRow) {
					topRow = range.getTopRow();
				}
				if (range.getLeftColumn() < leftColumn) {
					leftColumn = range.getLeftColumn();
				}
			}

			AutoFilter filter = (AutoFilter) ((SheetContent) model)
					.getOperations(10);
			// With an enabled auto filter, each selected range that overlaps the filter range
			// causes the filter range without its first row to be passed to addObjectsAt.
			if (filter != null && filter.isEnabled()) {
				CellRange filterRange = filter.getFilterRange();
				int startRow = filterRange.getStartRow();
				int startColumn = filterRange.getStartColumn();
				int endRow = filterRange.getEndRow();
				int endColumn = filterRange.getEndColumn();

				for (int index = 0; index < selection.size(); ++index) {
					if (((CellRange) selection.get(index)).intersects(filterRange)) {
						CellRange shifted = new CellRange(startRow + 1, startColumn,
								endRow, endColumn);
						Vector shiftedSelection = new Vector();
						shiftedSelection.add(shifted);
						model.addObjectsAt(shiftedSelection, shifted.getStartRow(),
								shifted.getStartColumn(), true);
					}
				}
			}

			int activeRow = model.getActiveRow();
			int activeColumn = model.getActiveColumn();
			ConditionalRule rule = null;
			switch (kind) {
			case 1:
				ColorScaleFormat scale = new ColorScaleFormat(model.getSheet());
				scale.setType(1);
				scale.setMinimumPoint(0, (String) null,
						ConditionalFormatColors.RED_FILL);
				// The midpoint is the text 50 resolved as a formula of the scale's type at the
				// anchor, with the active cell as the place it is parsed.
				scale.setMidpoint(3,
						this.resolveFormula("50", model, topRow, leftColumn, activeRow, activeColumn,
								scale.getType()), Color.WHITE);
				scale.setMaximumPoint(0, (String) null,
						ConditionalFormatColors.GREEN_FILL);
				rule = scale;
				break;
			case 2:
				DataBarFormat bar = new DataBarFormat(model.getSheet());
				bar.setBarOptions(1, 0,
						ConditionalFormatColors.BLUE_FILL, 0, (String) null, 0,
						(String) null, true, (String) null, true, 0,
						(String) null);
				bar.setMinValue(5, (String) null);
				bar.setMaxValue(5, (String) null);
				bar.setBarColors(Color.red, false, (String) null, true, 0,
						Color.black);
				rule = bar;
				break;
			case 3:
				DoorCondition icons = new DoorCondition(model.getSheet());
				icons.setIconSet(0, 0, 1, 0);
				// Threshold percents come from the first gallery color list, walked from its last
				// color. If the list holds three colors, threshold 0 gets (int)(100/3*2 + 0.5) =
				// 67, threshold 1 gets 33, and threshold 2, the last color, gets no formula and -1
				// for both level flags.
				int[] colors = ConditionalFormatColors.MAP_ATTR_GALLERY[0];
				int colorCount = colors.length;

				for (int threshold = 0; threshold < 3; ++threshold) {
					String percent = String
							.valueOf((int) (100.0F / (float) colorCount
									* (float) (colorCount - threshold - 1) + 0.5D));
					icons.setIconValue(threshold, colors[colorCount - threshold - 1], threshold == colorCount - 1 ? -1 : 1, threshold
							== colorCount - 1 ? -1 : 0, this
							.resolveFormula(threshold == colorCount - 1 ? null : percent,
									model, topRow, leftColumn, activeRow, activeColumn, icons.getType()));
				}

				rule = icons;
			}

			// A copy of the current selection is recorded as the compound's first edit, before the
			// rule is applied.
			CompoundEdit edit = new CompoundEdit();
			Vector selectionCopy = model.copySelection();
			edit.addEdit(new SelectionEdit(model, selectionCopy, 1));
			ConditionalRule[] newRules = new ConditionalRule[] { null };
			// resolveValues parses text formulas at the anchor before setTopRank puts the new rule
			// ahead of every existing one and the controller applies it.
			newRules[0] = this.resolveValues((ConditionalRule) null,
					(ConditionalRule) rule, model, topRow, leftColumn, activeRow, activeColumn);
			this.setTopRank(newRules[0]);
			controller.applyRuleGroup(model, new CellAttrs(newRules), edit);
		}

	}

	/**
	 * Runs command 0 to 12 on a range: the range becomes the selection, then the matching rule is
	 * built and applied at top priority, or for commands 4, 6, 7 and 8 a RuleEditDialog is opened
	 * to create it. Any other command only changes the selection.
	 */
	public void applyCommand(CondFormatController controller, SheetModel2 model,
			CellRange range, int command) {
		// Clears the bounds and cache used by getCellStyle so the next paint reads them afresh.
		this.cellStyles = null;
		this.selectedIndex = -1;
		this.anchorRow = -1;
		this.origin = null;
		AppContext2 context = model.getSheet().getAppContext();
		Vector selection = model.getSelectionList();
		int activeRow = model.getActiveRow();
		int activeColumn = model.getActiveColumn();
		int topRow = range.getTopRow();
		int leftColumn = range.getLeftColumn();
		// The rule anchor stays the range's top-left cell; the cursor is the active cell when the
		// range contains it, else that same top-left cell.
		int cursorRow = range.contains(activeRow, activeColumn) ? activeRow : topRow;
		int cursorColumn = range.contains(activeRow, activeColumn) ? activeColumn : leftColumn;
		Vector newSelection = new Vector();
		newSelection.add(range);
		SheetView view = (SheetView) context.getCurrentView();
		// With a view open, the selection is set with the final flag false and the view is
		// refreshed and scrolled to the pane holding the cursor; without a view the flag is true.
		if (view != null) {
			model.addObjectsAt(newSelection, cursorRow, cursorColumn, false);
			view.updateSheetView(true);
			view.setGridOffset(SheetUtil.getPaneIndex(view, true, cursorColumn,
					cursorRow));
			view.repaint();
		} else {
			model.addObjectsAt(newSelection, cursorRow, cursorColumn, true);
		}

		ConditionalRule rule;
		switch (command) {
		// Commands 0, 1 and 9 build date rules: buildCondFormula turns codes 33, 30 and 26 into
		// the previous-month, WEEKDAY-window and TODAY()-1 formulas on the anchor cell.
		case 0:
			rule = this.createWarningItem(model, topRow, leftColumn, 33);
			break;
		case 1:
			rule = this.createWarningItem(model, topRow, leftColumn, 30);
			break;
		// Commands 2 and 3 build type 7 rules with operators 36 and 37, command 5 a type 10 rule
		// with operator 10, and commands 10, 11 and 12 a data bar, color scale and icon set.
		case 2:
			rule = this.createBadStyleAt(model, 36);
			break;
		case 3:
			rule = this.createBadStyleAt(model, 37);
			break;
		case 4:
			RuleEditDialog dialog4 = new RuleEditDialog(context.getMainFrame(), 4,
					model, controller, topRow, leftColumn, cursorRow, cursorColumn);
			dialog4.setMode(RuleEditDialog.MODE_CREATE);
			dialog4.show();
			// The dialog has pushed its own undo edit by now; the selection list and active cell
			// from before the command are stored on it through ListTableView.
			CompoundEdit lastEdit4 = (CompoundEdit) SheetFormulaUtil
					.getCurrentUndoManager(context).getLastEdit();
			if (lastEdit4 != null) {
				((ListTableView) lastEdit4).setRanges(selection);
				((ListTableView) lastEdit4).setCellPosition(activeRow, activeColumn);
			}

			return;
		case 5:
			rule = this.createBadStyle(model, topRow, leftColumn, 10);
			break;
		case 6:
			RuleEditDialog dialog6 = new RuleEditDialog(context.getMainFrame(), 5,
					model, controller, topRow, leftColumn, cursorRow, cursorColumn);
			dialog6.setMode(RuleEditDialog.MODE_CREATE);
			dialog6.show();
			CompoundEdit lastEdit6 = (CompoundEdit) SheetFormulaUtil
					.getCurrentUndoManager(context).getLastEdit();
			if (lastEdit6 != null) {
				((ListTableView) lastEdit6).setRanges(selection);
				((ListTableView) lastEdit6).setCellPosition(activeRow, activeColumn);
			}

			return;
		case 7:
			RuleEditDialog dialog7 = new RuleEditDialog(context.getMainFrame(), 2,
					model, controller, topRow, leftColumn, cursorRow, cursorColumn);
			dialog7.setMode(RuleEditDialog.MODE_CREATE);
			dialog7.show();
			CompoundEdit lastEdit7 = (CompoundEdit) SheetFormulaUtil
					.getCurrentUndoManager(context).getLastEdit();
			if (lastEdit7 != null) {
				((ListTableView) lastEdit7).setRanges(selection);
				((ListTableView) lastEdit7).setCellPosition(activeRow, activeColumn);
			}

			return;
		case 8:
			RuleEditDialog dialog8 = new RuleEditDialog(context.getMainFrame(), 22,
					model, controller, topRow, leftColumn, cursorRow, cursorColumn);
			dialog8.setMode(RuleEditDialog.MODE_CREATE);
			dialog8.show();
			CompoundEdit lastEdit8 = (CompoundEdit) SheetFormulaUtil
					.getCurrentUndoManager(context).getLastEdit();
			if (lastEdit8 != null) {
				((ListTableView) lastEdit8).setRanges(selection);
				((ListTableView) lastEdit8).setCellPosition(activeRow, activeColumn);
			}

			return;
		case 9:
			rule = this.createWarningItem(model, topRow, leftColumn, 26);
			break;
		case 10:
			rule = this.createItemByType(model, topRow, leftColumn, cursorRow,
					cursorColumn, 2);
			break;
		case 11:
			rule = this.createItemByType(model, topRow, leftColumn, cursorRow,
					cursorColumn, 1);
			break;
		case 12:
			rule = this.createItemByType(model, topRow, leftColumn, cursorRow,
					cursorColumn, 3);
			break;
		default:
			return;
		}

		CompoundEdit edit = new CompoundEdit();
		Vector selectionCopy = model.copySelection();
		edit.addEdit(new SelectionEdit(model, selectionCopy, 1));
		ConditionalRule[] newRules = new ConditionalRule[] { null };
		newRules[0] = this.resolveValues((ConditionalRule) null,
				(ConditionalRule) rule, model, topRow, leftColumn, cursorRow, cursorColumn);
		this.setTopRank(newRules[0]);
		controller.applyRuleGroup(model, new CellAttrs(newRules), edit);
		// The controller's edit is the last one on the undo stack here; it gets the pre-command
		// selection and active cell the same way.
		CompoundEdit lastEdit = (CompoundEdit) SheetFormulaUtil
				.getCurrentUndoManager(context).getLastEdit();
		if (lastEdit != null) {
			((ListTableView) lastEdit).setRanges(selection);
			((ListTableView) lastEdit).setCellPosition(activeRow, activeColumn);
		}

	}

	/**
	 * Applies the same command numbers to a given range without touching the selection or opening
	 * dialogs: commands 4, 6 and 7 build reference rules and 8 a text-contains rule directly, and
	 * the result goes through applyRuleToCell for that range only. Unknown commands do nothing.
	 */
	public void applyCommandTo(CondFormatController controller,
			SheetModel2 model, int command, CellRange range) {
		int topRow = range.getTopRow();
		int leftColumn = range.getLeftColumn();
		int cursorRow = range.contains(model.getActiveRow(), model.getActiveColumn()) ? model.getActiveRow() : topRow;
		int cursorColumn = range.contains(model.getActiveRow(), model.getActiveColumn()) ? model.getActiveColumn() : leftColumn;
		ConditionalRule rule;
		switch (command) {
		case 0:
			rule = this.createWarningItem(model, topRow, leftColumn, 33);
			break;
		case 1:
			rule = this.createWarningItem(model, topRow, leftColumn, 30);
			break;
		case 2:
			rule = this.createBadStyleAt(model, 36);
			break;
		case 3:
			rule = this.createBadStyleAt(model, 37);
			break;
		case 4:
			rule = this.createReferenceItem(model, range, 4);
			break;
		case 5:
			rule = this.createBadStyle(model, topRow, leftColumn, 10);
			break;
		case 6:
			rule = this.createReferenceItem(model, range, 5);
			break;
		case 7:
			rule = this.createReferenceItem(model, range, 2);
			break;
		case 8:
			rule = this.createRangeItem(model, range, 22);
			break;
		case 9:
			rule = this.createWarningItem(model, topRow, leftColumn, 26);
			break;
		case 10:
			rule = this.createItemByType(model, topRow, leftColumn, cursorRow,
					cursorColumn, 2);
			break;
		case 11:
			rule = this.createItemByType(model, topRow, leftColumn, cursorRow,
					cursorColumn, 1);
			break;
		case 12:
			rule = this.createItemByType(model, topRow, leftColumn, cursorRow,
					cursorColumn, 3);
			break;
		default:
			return;
		}

		CompoundEdit edit = new CompoundEdit();
		Vector selectionCopy = model.copySelection();
		edit.addEdit(new SelectionEdit(model, selectionCopy, 1));
		ConditionalRule[] newRules = new ConditionalRule[] { null };
		newRules[0] = this.resolveValues((ConditionalRule) null,
				(ConditionalRule) rule, model, topRow, leftColumn, cursorRow, cursorColumn);
		this.setTopRank(newRules[0]);
		controller.applyRuleToCell(model, new CellAttrs(newRules), range,
				edit);
	}

	/**
	 * In legacy mode the rule only gets priority 0. Otherwise every other rule of the sheet,
	 * except rules whose id matches a selected RangeSelection's format, moves one step down
	 * (priority + 1). Example: priorities 1, 2, 3 with the rule at 1 and nothing selected become
	 * 1, 3, 4.
	 */
	public void raiseOthersRank(ConditionalRule rule, Vector selections) {
		if (this.sheet.getSheet().isLegacyMode()) {
			rule.setPriority(0);
		} else {
			// getOperations(4) returns the sheet's instance; when there is none a new one is
			// built, which attaches itself and has null rules, so no priority is changed.
			ConditionalFormat format = (ConditionalFormat) this.sheet
					.getOperations(4);
			if (format == null) {
				format = new ConditionalFormat(this.sheet);
			}

			Vector regions = format.getRules();
			if (regions != null) {
				int regionCount = regions.size();
				if (selections != null && selections.size() != 0) {
					int selectionCount = selections.size();

					for (int index = 0; index < regionCount; ++index) {
						ConditionalRule[] regionRules = ((RectRegion) regions
								.get(index)).getAttrs().getRuleArray();

						for (int ruleIndex = 0; ruleIndex < regionRules.length; ++ruleIndex) {
							ConditionalRule other = regionRules[ruleIndex];
							boolean selected = false;

							for (int selIndex = 0; selIndex < selectionCount; ++selIndex) {
								RangeSelection item = (RangeSelection) selections
										.get(selIndex);
								ConditionalRule selectedRule = item.getFormat();
								if (other.id == selectedRule.id) {
									selected = true;
									break;
								}
							}

							if (rule != other && !selected) {
								regionRules[ruleIndex].setPriority(regionRules[ruleIndex].getPriority() + 1);
							}
						}
					}
				} else {
					for (int index = 0; index < regionCount; ++index) {
						ConditionalRule[] regionRules = ((RectRegion) regions.get(index))
								.getAttrs().getRuleArray();

						for (int ruleIndex = 0; ruleIndex < regionRules.length; ++ruleIndex) {
							if (rule != regionRules[ruleIndex]) {
								regionRules[ruleIndex].setPriority(regionRules[ruleIndex].getPriority() + 1);
							}
						}
					}
				}

			}
		}
	}

	/**
	 * Gives rule priority 1 and adds 1 to every other rule of the sheet, so it is evaluated ahead
	 * of all of them. Example: existing 1, 2, 3 become 2, 3, 4. The comparison is by identity, so
	 * the rule is not shifted if it already sits in a region. In legacy mode it just gets 0.
	 */
	public void setTopRank(ConditionalRule rule) {
		if (this.sheet.getSheet().isLegacyMode()) {
			rule.setPriority(0);
		} else {
			ConditionalFormat format = (ConditionalFormat) this.sheet
					.getOperations(4);
			if (format == null) {
				format = new ConditionalFormat(this.sheet);
			}

			rule.setPriority(1);
			Vector regions = format.getRules();
			if (regions != null) {
				int regionCount = regions.size();

				for (int index = 0; index < regionCount; ++index) {
					ConditionalRule[] regionRules = ((RectRegion) regions.get(index))
							.getAttrs().getRuleArray();

					for (int ruleIndex = 0; ruleIndex < regionRules.length; ++ruleIndex) {
						if (rule != regionRules[ruleIndex]) {
							regionRules[ruleIndex].setPriority(regionRules[ruleIndex].getPriority() + 1);
						}
					}
				}

			}
		}
	}

	/**
	 * Sets the rule's priority to one more than the highest value among the other rules at or
	 * above its own, placing it behind all of them. Example: rule at 2 with others at 1, 3 and 5
	 * gives 6; with none at or above it the rule gets its own value + 1. Legacy mode leaves it
	 * alone, as does a sheet without regions.
	 */
	public void bumpAboveAll(ConditionalRule rule) {
		if (!this.sheet.getSheet().isLegacyMode()) {
			ConditionalFormat format = (ConditionalFormat) this.sheet
					.getOperations(4);
			if (format == null) {
				format = new ConditionalFormat(this.sheet);
			}

			int priority = rule.getPriority();
			int highest = priority;
			Vector regions = format.getRules();
			if (regions != null) {
				int regionCount = regions.size();

				for (int index = 0; index < regionCount; ++index) {
					ConditionalRule[] regionRules = ((RectRegion) regions.get(index))
							.getAttrs().getRuleArray();

					for (int ruleIndex = 0; ruleIndex < regionRules.length; ++ruleIndex) {
						if (rule != regionRules[ruleIndex] && regionRules[ruleIndex].getPriority() >= priority) {
							int otherPriority = regionRules[ruleIndex].getPriority();
							if (highest < otherPriority) {
								highest = otherPriority;
							}
						}
					}
				}

				rule.setPriority(highest + 1);
			}
		}
	}

	/**
	 * Resolves every formula slot of target in place and returns it; source, when given, supplies
	 * priority and rangeInfo. A slot with anchor mode 1 is parsed at the active cell, any other
	 * mode at the range's top-left, and resolveFormula then moves it to the top-left. Data bars
	 * have two slots, color scales three, icon sets formula2 plus values 2 and 3, other rules
	 * formula1 and formula2.
	 */
	public ConditionalRule resolveValues(ConditionalRule source, ConditionalRule target,
			SheetModel2 model, int topRow, int leftColumn, int activeRow, int activeColumn) {
		
		if (source != null) {
			target.setPriority(source.getPriority());
			target.setRangeInfo(source.rangeInfo);
		}

		int formulaRow = topRow;
		int formulaColumn = leftColumn;
		int otherRow;
		int otherColumn;
		if (target.getAnchorMode() == 1) {
			formulaRow = activeRow;
			formulaColumn = activeColumn;
		}

		Object value = target.getFormula1();
		value = this.resolveFormula(value, model, topRow, leftColumn, formulaRow, formulaColumn, target.getType());
		target.setFormula1(value);
		if (target instanceof DataBarFormat) {
			DataBarFormat bar = (DataBarFormat) target;
			otherRow = topRow;
			otherColumn = leftColumn;
			if (bar.getFormula2AnchorMode() == 1) {
				otherRow = activeRow;
				otherColumn = activeColumn;
			}

			value = bar.getFormula2();
			value = this.resolveFormula(value, model, topRow, leftColumn, otherRow, otherColumn, bar.getType());
			bar.setFormula2(value);
		} else if (target instanceof ColorScaleFormat) {
			ColorScaleFormat scale = (ColorScaleFormat) target;
			otherRow = topRow;
			otherColumn = leftColumn;
			if (scale.getFormula2AnchorMode() == 1) {
				otherRow = activeRow;
				otherColumn = activeColumn;
			}

			value = scale.getFormula2();
			value = this.resolveFormula(value, model, topRow, leftColumn, otherRow, otherColumn, scale.getType());
			scale.setFormula2(value);
			otherRow = topRow;
			otherColumn = leftColumn;
			if (scale.getFormula3AnchorMode() == 1) {
				otherRow = activeRow;
				otherColumn = activeColumn;
			}

			value = scale.getFormula3();
			value = this.resolveFormula(value, model, topRow, leftColumn, otherRow, otherColumn, scale.getType());
			scale.setFormula3(value);
		} else if (target instanceof DoorCondition) {
			DoorCondition icons = (DoorCondition) target;
			otherRow = topRow;
			otherColumn = leftColumn;
			if (icons.getAnchorMode(1) == 1) {
				otherRow = activeRow;
				otherColumn = activeColumn;
			}

			value = icons.getFormula2();
			value = this.resolveFormula(value, model, topRow, leftColumn, otherRow, otherColumn, icons.getType());
			icons.setFormula2(value);
			otherRow = topRow;
			otherColumn = leftColumn;
			if (icons.getAnchorMode(2) == 1) {
				otherRow = activeRow;
				otherColumn = activeColumn;
			}

			value = icons.getValue(2);
			value = this.resolveFormula(value, model, topRow, leftColumn, otherRow, otherColumn, icons.getType());
			icons.setValue(2, value);
			otherRow = topRow;
			otherColumn = leftColumn;
			if (icons.getAnchorMode(3) == 1) {
				otherRow = activeRow;
				otherColumn = activeColumn;
			}

			value = icons.getValue(3);
			value = this.resolveFormula(value, model, topRow, leftColumn, otherRow, otherColumn, icons.getType());
			icons.setValue(3, value);
		} else {
			// Other rule classes resolve formula2 with formula1's anchor.
			value = target.getFormula2();
			value = this.resolveFormula(value, model, topRow, leftColumn, formulaRow, formulaColumn, target.getType());
			target.setFormula2(value);
		}

		return target;
	}

	/**
	 * Builds the same presets as createPreview, anchored at topRow/leftColumn and parsed at the
	 * cursor cell; kinds other than 1 to 3 return null.
	 */
	private ConditionalRule createItemByType(SheetModel2 model, int topRow, int leftColumn,
			int cursorRow, int cursorColumn, int kind) {
		ConditionalRule rule = null;
		int thresholdCount;
		String percent;
		switch (kind) {
		case 1:
			ColorScaleFormat scale = new ColorScaleFormat(model.getSheet());
			scale.setType(1);
			scale.setMinimumPoint(0, (String) null,
					ConditionalFormatColors.RED_FILL);
			scale.setMidpoint(3, this.resolveFormula("50", model, topRow, leftColumn, cursorRow, cursorColumn,
					scale.getType()), Color.WHITE);
			scale.setMaximumPoint(0, (String) null,
					ConditionalFormatColors.GREEN_FILL);
			rule = scale;
			break;
		case 2:
			DataBarFormat bar = new DataBarFormat(model.getSheet());
			bar.setBarOptions(1, 0,
					ConditionalFormatColors.BLUE_FILL, 0, (String) null, 0,
					(String) null, true, (String) null, true, 0, (String) null);
			bar.setMinValue(5, (String) null);
			bar.setMaxValue(5, (String) null);
			bar.setBarColors(Color.red, false, (String) null, true, 0,
					Color.black);
			rule = bar;
			break;
		case 3:
			DoorCondition icons = new DoorCondition(model.getSheet());
			icons.setIconSet(0, 0, 1, 0);
			thresholdCount = 3;
			int[] colors = ConditionalFormatColors.MAP_ATTR_GALLERY[0];
			int colorCount = colors.length;

			for (int threshold = 0; threshold < thresholdCount; ++threshold) {
				percent = String.valueOf((int) (100.0F / (float) colorCount
						* (float) (colorCount - threshold - 1) + 0.5D));
				icons.setIconValue(threshold, colors[colorCount - threshold - 1], threshold == colorCount - 1 ? -1
						: 1, threshold == colorCount - 1 ? -1 : 0,
						this.resolveFormula(threshold == colorCount - 1 ? null : percent,
								model, topRow, leftColumn, cursorRow, cursorColumn, icons.getType()));
			}

			rule = icons;
		}

		return rule;
	}

	/**
	 * Date rule of kind 4 with operator 3; the template code doubles as the date code passed to
	 * buildCondFormula, so the two always agree.
	 */
	private ConditionalRule createWarningItem(SheetModel2 model, int topRow, int leftColumn,
			int template) {
		ConditionalRule rule = RuleFactory.createRule(model, 4);
		rule.setOperator(3);
		rule.setTemplate(template);
		String formula = this.buildCondFormula(model, topRow, leftColumn, 3, template, (String) null);
		rule.setFormula1(formula);
		app.format2.CellStyle2 style = new app.format2.CellStyle2(model);
		style.fontColorSet = true;
		style.fontColor = ColorUtil.getColor(156, 0, 6);
		style.setBackground(model.getSheet(), ColorUtil.getColor(255, 199, 206));
		// The style, text (156, 0, 6) on fill (255, 199, 206), is handed to countStyle, whose
		// return value becomes the rule's style index.
		rule.setStyleIndex(model.getSheet().getSheetFlags().countStyle(style));
		return rule;
	}

	/**
	 * Rule with operator 0 whose first formula is the first text summarizeRange produces for the
	 * range in mode 1, with the same red style as createWarningItem.
	 */
	private ConditionalRule createReferenceItem(SheetModel2 model, CellRange range,
			int template) {
		ConditionalRule rule = RuleFactory.createRule(model, 4);
		rule.setOperator(0);
		rule.setTemplate(template);
		Vector ranges = new Vector();
		ranges.add(range);
		String[] texts = FunctionCalculator.summarizeRange(model, ranges, 1);
		rule.setFormula1(texts[0]);
		app.format2.CellStyle2 style = new app.format2.CellStyle2(model);
		style.fontColorSet = true;
		style.fontColor = ColorUtil.getColor(156, 0, 6);
		style.setBackground(model.getSheet(), ColorUtil.getColor(255, 199, 206));
		rule.setStyleIndex(model.getSheet().getSheetFlags().countStyle(style));
		return rule;
	}

	/**
	 * Text rule over the range: mode 3 of summarizeRange supplies the text and buildCondFormula
	 * wraps it for text family 2; with template 22 the formula is
	 * =NOT(ISERROR(SEARCH(text,cell))), cell being the range's top-left reference.
	 */
	private ConditionalRule createRangeItem(SheetModel2 model, CellRange range,
			int template) {
		ConditionalRule rule = RuleFactory.createRule(model, 4);
		rule.setOperator(2);
		rule.setTemplate(template);
		Vector ranges = new Vector();
		ranges.add(range);
		String[] texts = FunctionCalculator.summarizeRange(model, ranges, 3);
		String formula = this.buildCondFormula(model, range.getTopRow(), range.getLeftColumn(), 2, template, texts[0]);
		rule.setFormula1(formula);
		app.format2.CellStyle2 style = new app.format2.CellStyle2(model);
		style.fontColorSet = true;
		style.fontColor = ColorUtil.getColor(156, 0, 6);
		style.setBackground(model.getSheet(), ColorUtil.getColor(255, 199, 206));
		rule.setStyleIndex(model.getSheet().getSheetFlags().countStyle(style));
		return rule;
	}
	


	/**
	 * 创建红色填充、深红字体的规则（类型 5，子类型 10）
	 * @param model
	 * @param row 未使用
	 * @param col 未使用
	 * @param Op 运算符
	 * @return
	 */
	private ConditionalRule createBadStyle(SheetModel2 model, int row, int col, int Op) { 
        ConditionalRule r = RuleFactory.createRule(model, 5);
        // The priority 0 set here is replaced by setTopRank in applyCommand and applyCommandTo,
        // the callers in this class.
        r.setPriority(0);
        r.setOperator(Op);
        r.setType(10);

        CellStyle2 style = new CellStyle2(model);
        style.bold = true;
        style.fontColor = ColorUtil.getColor(156, 0, 6);
        style.setBackground(model.getSheet(), ColorUtil.getColor(255, 199, 206));
        int index = model.getSheet().getSheetFlags().countStyle(style);
        r.setStyleIndex(index);
        return r;
    }

	/**
	 * 创建红色填充、深红字体的规则（类型 7）
	 * @param model
	 * @param Op 运算符
	 * @return
	 */
	private ConditionalRule createBadStyleAt(SheetModel2 model, int Op) { 
        ConditionalRule r = RuleFactory.createRule(model, 7);
        r.setPriority(0);
        r.setOperator(Op);

        CellStyle2 style = new CellStyle2(model);
        style.bold = true;
        style.fontColor = ColorUtil.getColor(156, 0, 6);
        style.setBackground(model.getSheet(), ColorUtil.getColor(255, 199, 206));
        int index = model.getSheet().getSheetFlags().countStyle(style);
        r.setStyleIndex(index);
        return r;
    }

	/**
	 * 处理条件公式
	 * @param obj
	 * @param model
	 * @param x 目标行
	 * @param y 目标列
	 * @param row 公式所在行
	 * @param col 公式所在列
	 * @param type 规则类型
	 * @return
	 */
	private Object resolveFormula(Object obj, SheetModel2 model, int x, int y, int row, int col, int type){
		if(obj == null) return null;
		if(obj instanceof String){
			String formula = (String)obj;
			// Text is first parsed as a formula at the cell (row, col) it was written for.
			obj = FormulaUtil.parseText((String)obj, model, row, col);
			// For type 4 rules, text that did not parse is evaluated as a range; text wrapped in
			// double quotes is given a leading =, so "abc" with its quotes is evaluated as ="abc".
			if(type == 4 && !(obj instanceof SheetStorage)){
				if (formula.length() > 2 && formula.charAt(0) == '"'
						&& formula.charAt(formula.length() - 1) == '"')
				{
					// 首尾都是双引号时，保留引号并在前面加等号
					obj = FormulaUtil.evaluateRange("=" + formula, model, row, col);
				}
				else
				{
					obj = FormulaUtil.evaluateRange(formula, model, row, col);
				}
			}
			// Type 4 rules must end up with a parsed formula: a numeric result is reparsed as =n,
			// then the original text is tried with a leading =, and finally parsed as plain text
			// again.
			if(type == 4){
				if(obj instanceof Number){
					obj = FormulaUtil.parseFormulaWith(
								"=" + obj.toString(),
								model, row, col);
				}
				if(!(obj instanceof SheetStorage)){
					obj = FormulaUtil.parseFormulaWith("=" + formula, model, row, col);
				}
				if(!(obj instanceof SheetStorage)){
					obj = FormulaUtil.parseText(formula, model, row, col);
				}
			}
		}
		// A formula parsed at (row, col) is moved to the target cell with offsets x - row and y -
		// col. Example: parsed at C5 (row 4, column 2) for a range starting at A1 gives offsets -4
		// and -2.
		if(obj instanceof SheetStorage && (row != x || col != y)) {
			obj = ValidationDialogs.createSheetObject(model, (SheetStorage)obj, row, col, x - row, y - col);
		}
		return obj;
	}

	/**
	 * 把文本、日期、空值、错误类的条件转换成公式
	 */
	public String buildCondFormula(SheetModel2 sheetModel,
			int row, int col, int ruleType, int Op, String strValue) {
		// Starts from the last row and column index so the minimum search below can only move
		// toward the top-left.
		int sr = 1048575;
		int sc = 16383;
		// A negative row or column means no anchor was given, and the smallest start row and
		// column among the sheet's ranges are used instead.
		if (row < 0 || col < 0) {
			// 找出最顶端最左边的单元
			Vector ranges = sheetModel.getRanges();
			for (Object r : ranges) {
				CellRange range = (CellRange) r;
				if (range.getStartRow() < sr) {
					sr = range.getStartRow();
				}
				if (range.getStartCol() < sc) {
					sc = range.getStartCol();
				}
			}
		} else {
			sr = row;
			sc = col;
		}
		// cref refers to the single anchor cell and is inserted into every formula below.
		String cref = SheetUtils.getA1Reference(sr, sc, sr, sc);
		switch (ruleType) {
			case 2 : {
				// Text family: a leading + or = marks an expression and is dropped, a leading -
				// keeps the text as it is, and anything else is escaped as a text literal.
				// Example: "+B2" with operator 22 on A1 gives =NOT(ISERROR(SEARCH(B2,A1))). A null
				// strValue is not handled here.
				if (strValue.startsWith("+") || strValue.startsWith("=")){
					strValue = strValue.substring(1);
				} else if (!strValue.startsWith("-")){
					strValue = FormulaFormatter.escapeText(strValue);
				}
				// 24 and 25 compare the leftmost and rightmost LEN(text) characters with the text;
				// 22 tests that SEARCH finds the text and 23 that it fails. Any other operator
				// returns the prepared text alone.
				switch (Op) {
					case 24: {
						StringBuffer _sb = new StringBuffer("=LEFT(");
						_sb.append(cref).append(",LEN(").append(strValue).append("))=").append(strValue);
						return _sb.toString();
					}
					case 22: {
						StringBuffer _sb = new StringBuffer("=NOT(ISERROR(SEARCH(");
						_sb.append(strValue).append(",").append(cref).append(")))");
						return _sb.toString();
					}
					case 25: {
						StringBuffer _sb = new StringBuffer("=RIGHT(");
						_sb.append(cref).append(",LEN(").append(strValue).append("))=").append(strValue);
						return _sb.toString();
					}
					case 23: {
						StringBuffer _sb = new StringBuffer("=ISERROR(SEARCH(");
						_sb.append(strValue).append(",").append(cref).append("))");
						return _sb.toString();
					}
					default : {
						return strValue;
					}
				}
			}
			// Families 4 to 7 ignore Op: blank, non-blank, error and non-error tests on the anchor
			// cell, with TRIM so cells of spaces count as blank.
			case 4: {
				return new StringBuffer("=LEN(TRIM(").append(cref).append("))=0").toString();
			}
			case 5: {
				return new StringBuffer("=LEN(TRIM(").append(cref).append("))>0").toString();
			}
			case 6: {
				return new StringBuffer("=ISERROR(").append(cref).append(")").toString();
			}
			case 7: {
				return new StringBuffer("=NOT(ISERROR(").append(cref).append("))").toString();
			}
			case 3: {
				// Date family: FLOOR(cell,1) and ROUNDDOWN(cell,0) drop the time of day so whole
				// days compare with TODAY(). 29 covers the seven days up to today, 30 to 32 bound
				// week windows with WEEKDAY(TODAY()), and 33 to 35 compare MONTH and YEAR with the
				// previous, current and next month through EDATE.
				switch (Op) {
					case 27: 
						return new StringBuffer("=FLOOR(").append(cref).append(",1)=TODAY()").toString();
					case 26:
						return new StringBuffer("=FLOOR(").append(cref).append(",1)=TODAY()-1").toString();
					case 28:
						return new StringBuffer("=FLOOR(").append(cref).append(",1)=TODAY()+1").toString();
					case 29:
						return new StringBuffer("=AND(TODAY()-FLOOR(")
							.append(cref).append(",1)<=6,FLOOR(").append(cref).append(",1)<=TODAY())").toString();
					case 30:
						return new StringBuffer("=AND(TODAY()-ROUNDDOWN(")
							.append(cref).append(",0)>=(WEEKDAY(TODAY())),TODAY()-ROUNDDOWN(")
							.append(cref).append(",0)<(WEEKDAY(TODAY())+7))").toString();
					case 31:
						return new StringBuffer("=AND(TODAY()-ROUNDDOWN(").append(cref)
							.append(",0)<=WEEKDAY(TODAY())-1,ROUNDDOWN(")
							.append(cref).append(",0)-TODAY()<=7-WEEKDAY(TODAY()))").toString();
					case 32:
						return new StringBuffer("=AND(ROUNDDOWN(").append(cref)
							.append(",0)-TODAY()>(7-WEEKDAY(TODAY())),ROUNDDOWN(")
							.append(cref).append(",0)-TODAY()<(15-WEEKDAY(TODAY())))").toString();
					case 33:
						return new StringBuffer("=AND(MONTH(").append(cref)
							.append(")=MONTH(EDATE(TODAY(),0-1)),YEAR(").append(cref)
							.append(")=YEAR(EDATE(TODAY(),0-1)))").toString();
					case 34:
						return new StringBuffer("=AND(MONTH(").append(cref)
							.append(")=MONTH(TODAY()),YEAR(").append(cref)
							.append(")=YEAR(TODAY()))").toString();
					case 35: 
						return new StringBuffer("=AND(MONTH(").append(cref)
							.append(")=MONTH(EDATE(TODAY(),0+1)),YEAR(").append(cref)
							.append(")=YEAR(EDATE(TODAY(),0+1)))").toString();
					default: 
						return strValue;
				}
			}
		}
		// Families without a case return the text passed in, which may be null.
		return strValue;
	}

	/**
	 * 查是否已有属性和区域都相同的规则
	 * @param rr
	 */
	private boolean containsRule(RectRegion rr) {
		// True only when a region has attrs equal by CellAttrs.equals and the same rectangles by
		// sameRects.
		int size = rules.size();
		for(int i = 0; i < size; i++) {
			RectRegion r = (RectRegion)rules.get(i);
			if(r.getAttrs().equals(rr.getAttrs())) {	// 属性相同
				if(r.sameRects(rr.getRects())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 最简单的把区域添加到conditionalFormat中
	 * Simply add the area to the conditionalFormat
	 * @param rrs
	 * @param compoundEdit
	 */
	private void addRules(Vector rrs, CompoundEdit compoundEdit) {
		// The snapshot is taken before any cutting so undo restores the vector as it was. Each new
		// region first cuts its area out of the existing ones (insertRule with add false); only
		// then are all new regions appended, so they never cut one another.
		if(compoundEdit!=null){
			compoundEdit.add(new RangeEditSnapshot(this, this));
		}
		for(Object rr : rrs) {
			insertRule((RectRegion)rr, false);
		}
		if(rules == null) {
			rules = new Vector();
		}
		rules.addAll(rrs);
	}

	/**
	 * 添加规则，已有规则按新规则的区域裁剪
	 * @param rr
	 * @param add
	 * @return
	 */
	public Vector insertRule(RectRegion rr, boolean add) {
		// Makes room for rr: for each of its rectangles, every existing region loses the
		// overlapping part through cutShape. An empty vector is only created or returned, nothing
		// is cut.
		if(rules == null) {
			rules = new Vector();
		}
		int size = rules.size();
		if(size == 0) {
			if(add) {
				rules.addElement(rr);
			}
			return rules;
		}
		
		CellRange[] newRects = rr.getRects();
		for(int j = 0; j < newRects.length; j++) {
			CellRange newRect = newRects[j];
			int nR = newRect.getStartRow();
			int nC = newRect.getStartCol();
			int nR1 = newRect.getEndRow();
			int nC1 = newRect.getEndCol();
			
			RectRegion r = null;
			// Runs backwards because cutShape removes the region at the current index and appends
			// its remaining pieces at the end; entries below the index keep their places, and size
			// was read once before cutting, so appended pieces are not visited.
			for(int i = size - 1; i >= 0; i--) {
				r = (RectRegion)rules.elementAt(i);
				cutShape(rules, r, sheet, nR, nC, nR1, nC1);
			}
			if(add) {
				rules.addElement(rr);
			}
		}
		
		return rules;	
	}

	/**
	 * 在某区域内更改范围
	 * @param rr
	 * @param x
	 * @param y
	 * @param row
	 * @param col
	 * @param compoundEdit
	 */
	public void resizeRule(RectRegion rr, int x, int y, int row,
			int col, CompoundEdit compoundEdit) {
		// The RangeMoveUndo is recorded before excludeArea changes rr, so undo has the old shape.
		if(compoundEdit!=null){
			compoundEdit.add(new RangeMoveUndo(this, rr, false));
		}
		rr.excludeArea(x, y, row, col);
	}

	/**
	 * 把规则合并到区域相同的已有规则中，没有时新建
	 * @param rr
	 * @param attr
	 * @param compoundEdit
	 */
	public void mergeRule(CellRange[] rr, CellAttrs attr, CompoundEdit compoundEdit) {
		// Merges attr into each region whose rectangles equal rr once normalised; isAdded decides
		// whether a new region holding attr is appended at the end.
		if(rules == null) {
			rules = new Vector();
		}

		if(compoundEdit!=null){
			compoundEdit.add(new RangeEditSnapshot(this, this));
		}
		boolean isAdded = false;
		for(Object o : rules) {
			RectRegion rr2 = (RectRegion)o;
			CellRange[] rsRects = rr2.getRects();
			// Every region's rectangles are rewritten through mergeRangesColumn as a side effect,
			// whether or not the region matches.
			CellRange[] nmRects = mergeRangesColumn(rsRects);
			rr2.setRects(nmRects);
			
			if(rr2.sameRects(rr)) {
				CellAttrs a1 = rr2.getAttrs();
				ConditionalRule[] cs1 = a1.getEntries();
				ConditionalRule[] cs2 = attr.getEntries();
				boolean add = true;
				// A new rule replaces any existing rule with the same id in place.
				for(ConditionalRule c2 : cs2) {
					int id2 = c2.getId();
					for(int k = cs1.length - 1; k >= 0; k--) {
						ConditionalRule c1 = cs1[k];
						int id1 = c1.getId();
						if(id2 == id1) {
							cs1[k] = c2;
							add = false;
						}
					}
				}
				// Without an id match, the first rule of the same kind (kinds below 4 only) or the
				// very same object is replaced by the first new rule; otherwise all new rules are
				// appended to the array. Example: a region with rules of kinds 0 and 5 receiving a
				// kind-0 rule replaces the kind-0 entry and keeps two entries.
				if(add) {
					int length1 = cs1.length;
					int length2 = cs2.length;
					/** 是否已替换 */
					boolean changed = false;
					int kind = cs2[0].kind;
					for(int k = 0; k < length1; k++) {
						if((cs1[k].kind == kind && kind < 4) || cs1[k] == cs2[0]){
							cs1[k] = cs2[0];
							cs2 = null;
							changed = true;
							break;
						}
					}
					if(changed) length2 = 0;
					ConditionalRule[] n = new ConditionalRule[length1 + length2];
					System.arraycopy(cs1, 0, n, 0, length1);
					if(cs2 != null) System.arraycopy(cs2, 0, n, length1, length2);
					a1.setRules(n);
					isAdded = true;
				}
			}
		}
		if(!isAdded) rules.add(new RectRegion(rr, attr));
	}

	private void mergeSharedRanges() {
		// 遍历所有属性将其中ID相同过滤成拥有ID的集合
		if(rules == null) return;
		int id = 0;
		Vector ids = new Vector();
		RectRegion rr = null;
		int width = rules.size();
		for(int i = 0; i < width; i++) {
			rr = (RectRegion)rules.get(i);
			ConditionalRule[] crs = rr.getAttrs().getEntries();
			for(int j = 0, l = crs.length; j < l; j++) {
				id = crs[j].getId();
				boolean has = false;
				for(Object obj : ids) {
					Integer in = (Integer)obj;
					if(id == in.intValue()) {
						has = true;
						break;
					}
				}
				if(has) ids.add(Integer.valueOf(id));
			}
		}
		
		for(Object obj : ids) {
			Integer in = (Integer)obj;
			for(int i = 0; i < width; i++) {
				rr = (RectRegion)rules.get(i);
				ConditionalRule[] crs = rr.getAttrs().getEntries();
				for(int j = 0, l = crs.length; j < l; j++) {
					ConditionalRule crule = crs[j];
					if(crule.getId() == in.intValue()) {
						CellAttrs a = (CellAttrs)rr.getAttrs().clone();
						ConditionalRule[] crs1 = new ConditionalRule[1];
						crs1[0] = crule;
						a.setRules(crs1);
						
					}
				}
			}
		}
	}

	/**
	 * 合并相邻的区域
	 * @param rr
	 */
	private CellRange[] mergeRangesRow(CellRange[] rr) {
		int len = rr.length; // 区域的个数
		if(len == 1){
			return rr;
		}

		/** 合并后的区域 */
		CellRange[] cell = new CellRange[len];
		int count = 0;
		// j remembers the last input index absorbed into a merged range, so that index is skipped
		// later; each slot's range is compared with every later input range, and a match rewrites
		// the slot's bounds.
		for(int i = 0, j = 0; i < len; i++) {
			if(j!=0){
				if(j==i){
					continue;
				}
			}
			cell[count] = (CellRange)rr[i].clone();
			// 上下左右
			int X = cell[count].getMinRow();int Z = cell[count].getMinCol();
			int x = cell[count].getMaxRow();int z = cell[count].getMaxCol();
			int k = i + 1;
			boolean b = false;
			for(; k < len; k++) {
				int X1 = rr[k].getMinRow();int Z1 = rr[k].getMinCol();
				int x1 = rr[k].getMaxRow();int z1 = rr[k].getMaxCol();

				if(cell[i] != null && cell[i].getMaxCol()+1 == x1 && cell[i].getMinRow()==X1 && cell[i].getMinCol()==Z1) {
					/** 上 -> 下 */
					cell[i].setBounds(x, X, z1, Z);	
					b = true;j = k;
				}else if(cell[i] != null && cell[i].getMaxRow()-1 == z1 && cell[i].getMinRow()==X1 && cell[i].getMinCol()==Z1) {
					/** 下 -> 上 */
					cell[i].setBounds(x1, X, z, Z);	b = true;j = k;
				}else
				if(cell[i] != null && cell[i].getMinCol()+1 == X1 && cell[i].getMaxRow()==x1 && cell[i].getMaxCol()==z1) {
					/** 左 -> 右 */
					cell[i].setBounds(x, X, z, Z1);	b = true;j = k;
				}else
				if(cell[i] != null && cell[i].getMinRow()-1 == Z1 && cell[i].getMaxRow()==x1 && cell[i].getMaxCol()==z1 && X <= Z1) {
					/** 右 -> 左 */
					cell[i].setBounds(x, X1, z, Z);	b = true;j = k;
				}
			}
			// count advances for a merged range and for an unmerged range that is not the last
			// input; if the last input range neither merges nor is skipped, the whole input comes
			// back unchanged.
			if(b) count++;
			if(!b && i != len - 1) {
				count++;
			}
			if(!b && i == len - 1){
				return rr;
			}
		}
				
		// The first count slots of cell form the result.
		CellRange[] result = new CellRange[count];
		for(int i = 0; i < count; i++) {
			result[i] = cell[i];
		}
		
		return result;
	}

	/**
	 * 合并相邻的区域，不能全部合并时返回原区域
	 * @param rr
	 */
	private CellRange[] mergeRangesColumn(CellRange[] rr) {
		int len = rr.length; // 区域的个数
		if(len == 1){
			return rr;
		}

		/** 合并后的区域 */
		CellRange[] cell = new CellRange[len];
		cell[0] = (CellRange)rr[0].clone();
		// 上下左右
		int X = cell[0].getMinRow();int Z = cell[0].getMinCol();
		int x = cell[0].getMaxRow();int z = cell[0].getMaxCol();

		// set falls to 0 at the start of every pass and returns to 1 on a merge, so all merges
		// land in cell[0]. Any pass without a merge returns the input unchanged, so a successful
		// call always yields a single range.
		int set = 1;

		for(int i = 1; i < len; i++) {
			set-=1;
			boolean b = false;
			for(int j = 1; j < len; j++) {

				int X1 = rr[j].getMinRow();int Z1 = rr[j].getMinCol();
				int x1 = rr[j].getMaxRow();int z1 = rr[j].getMaxCol();
				
				if(cell[set].getMaxCol()+1 == x1 && cell[set].getMinRow()==X1 && cell[set].getMinCol()==Z1) {
					/** 上 -> 下 */
					cell[set].setBounds(x, X, z1, Z);	
					b = true;set+=1;break;
				}
				if(cell[set].getMaxRow()-1 == z1 && cell[set].getMinRow()==X1 && cell[set].getMinCol()==Z1) {
					/** 下 -> 上 */
					cell[set].setBounds(x1, X, z, Z);	b = true;set+=1;break;
				}
				if(cell[set].getMinCol()+1 == X1 && cell[set].getMaxRow()==x1 && cell[set].getMaxCol()==z1) {
					/** 左 -> 右 */
					cell[set].setBounds(x, X, z, Z1);	b = true;set+=1;break;
				}
				if(cell[set].getMinRow()-1 == Z1 && cell[set].getMaxRow()==x1 && cell[set].getMaxCol()==z1) {
					/** 右 -> 左 */
					cell[set].setBounds(x, X1, z, Z);	b = true;set+=1;break;
				}
			}
			if(!b) return rr;
		}
				
		CellRange[] result = new CellRange[set];
		for(int i = 0; i < set; i++) {
			result[i] = cell[i];
		}
		return result;
	}

	/**
	 * 获得规则
	 * @return
	 */
	public Vector getRules() {
		return rules;
	}

	/**
	 * Passes the same vector back through setRules only to reset the per-cell cache and its
	 * bounds.
	 */
	public void reloadRules() {
		this.setRules(rules);
	}

	/**
	 * 设置新规则，并清除缓存
	 * @param rules
	 */
	public void setRules(Vector rules) {
		this.rules = rules;
		// numberCache and cache are not touched here; clearCaches empties them.
		this.rsData = null;
		this.maxCol = -1;
		this.maxRow = -1;
		this.pos = null;
	}

	/**
	 * 通过 id 查找所有使用
	 * @param id
	 * @return Vector
	 */
	public Vector findRulesById(int id) {
		// Returns null rather than an empty vector when there are no regions or no match. A region
		// is added once per matching rule, so a region holding two rules with the id appears
		// twice.
		if(rules == null) return null;
		int size = rules.size();
		if(size == 0) return null;
		RectRegion rr = null;
		Vector rs = null;
		/** 判断各条件规则用的是否共享ID */
		for(int i = 0; i < size; i++) {
			rr = (RectRegion)rules.get(i);
			if(rr == null) continue;
			
			ConditionalRule[] crs = rr.getAttrs().getEntries();
			for(int j = 0; j < crs.length; j++) {
				if(crs[j] == null) continue;
				int aid = crs[j].getId();
				if(aid == id) {
					if(rs == null) rs = new Vector();
					rs.add(rr);
				}
			}			
		}
		return rs;
	}

	/**
	 * 添加集合
	 * @param vs
	 */
	public void addAllRules(Vector vs) {
		// Appends without cutting overlaps and without resetting any cache.
		if(rules == null) rules = new Vector();
		rules.addAll(vs);
	}

	/**
	 * 添加一个区域
	 * @param rr
	 */
	public void addRule(RectRegion rr) {
		// Appends one region as it is, with no overlap cutting and no cache reset.
		if(rules == null) rules = new Vector();
		rules.add(rr);
	}

	/**
	 * Removes the block of row x col cells starting at (x, y) from all regions, after an undo
	 * snapshot, then rebuilds the vector without null entries through setRules so the per-cell
	 * cache is reset. row and col are counts here, as subtractArea hands them to cutShape as
	 * height and width.
	 */
	public void applyRangeChange(int x, int y, int row,
			int col, CompoundEdit compoundEdit) {
		if(rules == null) return;
		if(compoundEdit!=null){
			compoundEdit.add(new RangeEditSnapshot(this, this));
		}
		subtractArea(x, y, row, col);
		Vector vs = new Vector();
		RectRegion rs = null;
		for(Object obj : rules) {
			rs = (RectRegion)obj;
			if(rs == null) continue;
			vs.add(rs);
		}
		setRules(vs);
	}

	/**
	 * Same cut as applyRangeChange with no snapshot and no cache reset.
	 */
	public void adjustRules(int x1, int y1, int x2, int y2){
		if(rules == null) return;
		subtractArea(x1, y1, x2, y2);
	}

	/**
	 * 取得单元的条件格式样式；允许缓存时按单元位置缓存结果
	 */
	@Override
	public CellStyle2 resolveBounds(SheetModel2 model, int startRow, int startCell, CellStyle2 style)
	{
		if(rules == null || rules.size() == 0) return null;
		// Bounds and origin are read once and kept until setRules resets them; the cache grid is
		// sized from them. Example: origin (0, 0), maxRow 99 and maxCol 20 give a 100 x 20 grid,
		// and cell (5, 3) uses rsData[5][3].
		if(maxRow == -1 || maxCol == -1) {
			this.maxRow = model.getMaxRow();
			this.maxCol = model.getMaxColumn();
		}
		if(pos == null) pos = model.getOrigin();
		int x = pos[0];
		int y = pos[1];
		int rowSize = this.maxRow - x + 1;
		int colSize = this.maxCol - y;
		int rowIndex = startRow - x;
		int colIndex = startCell - y; 
		// Cells outside the grid get no style; the column test uses >= because the grid has only
		// maxCol - y columns.
		if(startRow > maxRow || startCell >= maxCol || startRow < x || startCell < y) return null;

		boolean cacheOff = model.getSheet().isCacheDisabled();
		if(!cacheOff){
			if(rsData == null) rsData = new CellStyle2[rowSize][colSize];
			// A cached entry is copied into the caller's style, which is created when null.
			if(rsData[rowIndex][colIndex] != null){
				if(style == null) style = new CellStyle2(this);
				style.copyFrom(rsData[rowIndex][colIndex]);
				return style;
			}
		}
		boolean changed = false;
		// Mode 0 leaves categories 2 and 3 out. getMatchingRules sorts by descending priority
		// value, so the rule with priority 1 is applied last over the earlier ones.
		Vector vs = getMatchingRules(startRow, startCell, 0);
		if(vs != null) {
			for(Object o : vs) {
				RangeSelection sel = (RangeSelection)o;
				ConditionalRule rule = sel.getFormat();
				int styleIdx = rule.getStyleIndex();
				// A rule with a registered style (index 1 or above) copies it; a rule of type 0 or
				// 1 without one only contributes a background from getConditionColor, which is
				// null for anything but a color scale.
				if(styleIdx >= 1) {
					if(style == null) style = new CellStyle2(this);
					CellStyle2 temp = model.getSheet().getSheetFlags().getStyle(styleIdx);
					style.copyFrom(temp);
					changed = true;
				} else if(rule.getType() == 0 || rule.getType() == 1) {
					Color c = getConditionColor(startRow, startCell, sel);
					if(c != null) {
						if(style == null){
							style = new CellStyle2(this);
						}
						style.setBackground(model.getSheet(), c);
						changed = true;
					}
				}
			}
			if(!cacheOff){
				if(rsData == null) rsData = new CellStyle2[rowSize][colSize];
				// Only a changed style is cached; when rules matched but changed nothing, the cell
				// stays uncached and null is returned.
				if(changed){
					rsData[rowIndex][colIndex] = style;
					return style;
				}
			}
			return changed ? style : null;
		}
		// No rule covers the cell: an empty style is cached and returned so later calls skip the
		// search; with caching off null is returned.
		if(!cacheOff){
	
			rsData[rowIndex][colIndex] = new CellStyle2(model);
			return rsData[rowIndex][colIndex];
		} else {
			return null;
		}
	}

    /** 颜色渐变评分规则 */
    public Color getConditionColor(int row, int col, RangeSelection rangeSelection) {
        if (rangeSelection.getFormat() instanceof ColorScaleFormat == false) {
            return null;
        }
        // 获取相应区域条件格式中数据
        ColorScaleFormat colorScaleFormat = (ColorScaleFormat) rangeSelection.getFormat();
        int startRow = rangeSelection.getMinRow();
        int startCol = rangeSelection.getMinCol();

        // Values are the sorted numbers of every cell the rule covers; with none there is no
        // color.
        Double[] values = getSortedNumericValues(colorScaleFormat);
        if (values == null) {
            return null;
        }
        // A merged cell is read at its top-left.
        CellRange sole = sheet.getRangeAt(row, col);
        if (sole != null) {
            row = sole.getStartRow();
            col = sole.getStartCol();
        }
        Object valueObj = sheet.getCellValue(row, col);
        valueObj = unwrapValue(valueObj);
        if (valueObj instanceof Number == false) {
            return null;
        }

        double cellValue = ((Number) valueObj).doubleValue();
        // 预先计算出中间点的值，避免下面重复计算
        Object middleObj = null;
        Color middleColor = colorScaleFormat.getMidColor();
        // A middle point is used only when a middle color is set and the colour mode is 1; otherwise
        // middleObj stays null and a two-color blend is used.
        if (middleColor != null && colorScaleFormat.getColorMode() == 1) {
            int middleTypeValue = colorScaleFormat.getMidType();
            middleObj = colorScaleFormat.getFormula2();
            // Midpoint kinds: 0 a stored number, 1 a formula evaluated for this cell with the
            // selection's top-left as anchor, 8 a percent of the span between the smallest and
            // largest finite values, 9 a percentile. Example for 8: values 10 to 50 with 50 give
            // 10 + 40 * 0.5 = 30. A non-numeric result means no color.
            switch (middleTypeValue) {
            case 0:
                if (middleObj instanceof Number) {
                    middleObj = ((Number) middleObj).doubleValue();
                    break;
                }
                return null;
            case 1: {
                Object evaluated = FormulaEvaluator.evaluateOperand(sheet, middleObj, startRow, startCol, row, col);
                if (evaluated instanceof Number) {
                    middleObj = ((Number) evaluated).doubleValue();
                    break;
                }
                return null;
            }
            case 8: {
                // percent of the range between the smallest and the largest value
                Object evaluated = FormulaEvaluator.evaluateOperand(sheet, middleObj, startRow, startCol, row, col);
                if (evaluated instanceof Number) {
                    Double d = ((Number) evaluated).doubleValue() / 100;
                    double minDouble = minFinite(values);
                    middleObj = minDouble + (maxFinite(values) - minDouble) * d;
                    break;
                }
                return null;
            }
            case 9: {
                // percentile
                Object evaluated = FormulaEvaluator.evaluateOperand(sheet, middleObj, startRow, startCol, row, col);
                if (evaluated instanceof Number) {
                    middleObj = interpolatePercentile(values, ((Number) evaluated).doubleValue() / 100);
                    break;
                }
                return null;
            }
            default:
                break;
            }
        }

        // 2: the maximum lies below the middle point, 1: the minimum lies above it
        int reversedEnd = 0;
        // 预先计算出最大点的值，避免下面重复计算
        int maxTypeValue = colorScaleFormat.getEndType();
        int maxCompTypeValue = colorScaleFormat.getEndSubType();
        Object maxObj = colorScaleFormat.getFormula3();
        Color maxColor = colorScaleFormat.getEndColor();

        // End kinds mirror the midpoint: 0 with subtype 39 takes the largest finite value, 0 with
        // subtype 6 a formula, 1 a formula, 8 a percent of the span, 9 a percentile. Kinds 0, 1
        // and 9 return the end color at once for values at or above the end point; 0 with subtype
        // 39 skips this when the largest value lies below the midpoint.
        switch (maxTypeValue) {
        case 0:
            if (maxCompTypeValue == 39) {
                maxObj = maxFinite(values);
                // reversedEnd 2 records that the largest value lies below the midpoint; the lower
                // blend later runs from the start point to this maximum instead of to the
                // midpoint.
                if ((middleObj instanceof Number) && (Double) maxObj < (Double) middleObj) {
                    reversedEnd = 2;
                }
                if (reversedEnd != 2 && cellValue >= (Double) maxObj) {
                    return maxColor;
                }
                break;
            }
            if (maxCompTypeValue == 6) {
                Object evaluated = FormulaEvaluator.evaluateOperand(sheet, maxObj, startRow, startCol, row, col);
                if (evaluated instanceof Number) {
                    maxObj = ((Number) evaluated).doubleValue();
                    if (cellValue >= (Double) maxObj) {
                        return maxColor;
                    }
                    break;
                }
                return null;
            }
            break;
        case 1: {
            Object evaluated = FormulaEvaluator.evaluateOperand(sheet, maxObj, startRow, startCol, row, col);
            if (evaluated instanceof Number) {
                maxObj = ((Number) evaluated).doubleValue();
                if (cellValue >= (Double) maxObj) {
                    return maxColor;
                }
                break;
            }
            return null;
        }
        case 8: {
            Object evaluated = FormulaEvaluator.evaluateOperand(sheet, maxObj, startRow, startCol, row, col);
            if (evaluated instanceof Number) {
                Double d = ((Number) evaluated).doubleValue() / 100;
                double minDouble = minFinite(values);
                maxObj = minDouble + (maxFinite(values) - minDouble) * d;
                break;
            }
            return null;
        }
        case 9: {
            Object evaluated = FormulaEvaluator.evaluateOperand(sheet, maxObj, startRow, startCol, row, col);
            if (evaluated instanceof Number) {
                maxObj = interpolatePercentile(values, ((Number) evaluated).doubleValue() / 100);
                if (cellValue >= (Double) maxObj) {
                    return maxColor;
                }
                break;
            }
            return null;
        }
        default:
            break;
        }

        // 预先计算出最小点的值，避免下面重复计算
        int minTypeValue = colorScaleFormat.getStartType();
        int minCompTypeValue = colorScaleFormat.getStartSubType();
        Object minObj = colorScaleFormat.getFormula1();
        Color minColor = colorScaleFormat.getStartColor();
        // Start kinds mirror the end: subtype 38 takes the smallest finite value, subtype 7 a
        // formula; values at or below the start point get the start color at once, except when the
        // smallest value lies above the midpoint (reversedEnd 1), where the upper blend later
        // starts at the minimum.
        switch (minTypeValue) {
        case 0:
            if (minCompTypeValue == 38) {
                minObj = minFinite(values);
                if ((middleObj instanceof Number) && (Double) minObj > (Double) middleObj) {
                    reversedEnd = 1;
                }
                if (reversedEnd != 1 && cellValue <= (Double) minObj) {
                    return minColor;
                }
                break;
            }
            if (minCompTypeValue == 7) {
                Object evaluated = FormulaEvaluator.evaluateOperand(sheet, minObj, startRow, startCol, row, col);
                if (evaluated instanceof Number) {
                    minObj = ((Number) evaluated).doubleValue();
                    if (cellValue <= (Double) minObj) {
                        return minColor;
                    }
                    break;
                }
                return null;
            }
            break;
        case 1: {
            Object evaluated = FormulaEvaluator.evaluateOperand(sheet, minObj, startRow, startCol, row, col);
            if (evaluated instanceof Number) {
                minObj = ((Number) evaluated).doubleValue();
                if (cellValue <= (Double) minObj) {
                    return minColor;
                }
                break;
            }
            return null;
        }
        case 8: {
            Object evaluated = FormulaEvaluator.evaluateOperand(sheet, minObj, startRow, startCol, row, col);
            if (evaluated instanceof Number) {
                Double d = ((Number) evaluated).doubleValue() / 100;
                double minDouble = minFinite(values);
                minObj = minDouble + (maxFinite(values) - minDouble) * d;
                break;
            }
            return null;
        }
        case 9: {
            Object evaluated = FormulaEvaluator.evaluateOperand(sheet, minObj, startRow, startCol, row, col);
            if (evaluated instanceof Number) {
                minObj = interpolatePercentile(values, ((Number) evaluated).doubleValue() / 100);
                if (cellValue <= (Double) minObj) {
                    return minColor;
                }
                break;
            }
            return null;
        }
        default:
            break;
        }
        // Three-color scale: values up to the midpoint blend start to mid color, the rest mid to
        // end color. Example: start 10 red, mid 30 white, end 50 green; value 20 lies halfway from
        // 10 to 30 and blends red and white at 0.5.
        if (middleObj != null) {
            if (cellValue <= (Double) middleObj) {
                if (reversedEnd == 2) {
                    middleObj = maxObj;
                }
                return interpolateColor(minColor, middleColor, cellValue, (Double) minObj, (Double) middleObj);
            }
            if (reversedEnd == 1) {
                middleObj = minObj;
            }
            return interpolateColor(middleColor, maxColor, cellValue, (Double) middleObj, (Double) maxObj);
        }
        // Two-color scale blends start to end color directly.
        return interpolateColor(minColor, maxColor, cellValue, (Double) minObj, (Double) maxObj);
    }

    /**
     * Linear blend per channel, truncated toward zero. Example: red (255, 0, 0) to white (255,
     * 255, 255) over 0 to 100 at 25 gives fraction 0.25 and (255, 63, 63). Values at or past
     * either end return that end's color, which also keeps a zero span from reaching the division.
     */
    private Color interpolateColor(Color minColor, Color maxColor, double cellValue, double minValue, double maxValue) {
        if (cellValue <= minValue) {
            return minColor;
        }
        if (cellValue >= maxValue) {
            return maxColor;
        }
        int minRed = minColor.getRed();
        int minGreen = minColor.getGreen();
        int minBlue = minColor.getBlue();
        int maxRed = maxColor.getRed();
        int maxGreen = maxColor.getGreen();
        int maxBlue = maxColor.getBlue();
        double percent = (cellValue - minValue) / (maxValue - minValue);
        int red = minRed + (int) ((maxRed - minRed) * percent);
        int green = minGreen + (int) ((maxGreen - minGreen) * percent);
        int blue = minBlue + (int) ((maxBlue - minBlue) * percent);

        // Channel values above 255 are folded by modulo 255.
        if (red > 255) {
            red = red % 255;
        }
        if (green > 255) {
            green = green % 255;
        }
        if (blue > 255) {
            blue = blue % 255;
        }
        return new Color(red, green, blue);
    }

    /**
     * Linear interpolation between neighbours of a sorted array. Example: [10, 20, 30, 40] at 0.5
     * gives index 1.5 and 20 * 0.5 + 30 * 0.5 = 25; at 1.0 the last entry is returned. Percentiles
     * outside 0 to 1 give NaN, which fails every later comparison.
     */
    private double interpolatePercentile(Double[] sortedAttr, double percentile) {
        if (percentile < 0 || percentile > 1) {
            return Double.NaN;
        }
        int sz = sortedAttr.length;
        double doubleIndex = percentile * (sz - 1);
        int integralIndex = (int) doubleIndex;
        if (integralIndex + 1 > (sz - 1)) {
            return sortedAttr[integralIndex];
        }
        double decimalPart = doubleIndex - integralIndex;
        double oneMinusDecimalPart = 1 - decimalPart;
        return sortedAttr[integralIndex + 1] * decimalPart + sortedAttr[integralIndex] * oneMinusDecimalPart;
    }

    /**
     * 最大有限值
     * 
     * @param sortedAttr
     */
    private double maxFinite(Double[] sortedAttr) {
        // Walks down from the top past infinite entries. Example: [-Inf, 5, 9, +Inf] gives 9; if
        // every entry is infinite the last one is returned. NaN is not infinite and is returned
        // like a number.
        int sz = sortedAttr.length;
        for (int i = sz - 1; i >= 0; i--) {
            if (!Double.isInfinite(sortedAttr[i])) {
                return sortedAttr[i];
            }
        }
        return sortedAttr[sz - 1];
    }

    /**
     * 最小有限值
     * 
     * @param sortedAttr
     */
    private double minFinite(Double[] sortedAttr) {
        // Walks up from the bottom past infinite entries: [-Inf, 5, 9, +Inf] gives 5; if all are
        // infinite the first entry is returned.
        int sz = sortedAttr.length;
        for (int i = 0; i < sz; i++) {
            if (!Double.isInfinite(sortedAttr[i])) {
                return sortedAttr[i];
            }
        }
        return sortedAttr[0];
    }

    /**
     * Return list of rules in specified cell
     * 
     * @param row
     * @param col
     * @param mode
     *            0, 1 or 2
     * @return list of RangeSelection
     */
    public synchronized Vector getMatchingRules(int row, int col, int mode) {
        // Same as buildRuleList with its flag false; like the other rule queries it is
        // synchronized on this instance.
        return buildRuleList(row, col, mode, false);
    }

    /**
     * Returns the rules that apply to one cell, each wrapped in a RangeSelection over the
     * rectangle that contains the cell, sorted by descending priority value and cut at the
     * strongest stop-if-true rule. Modes other than 0, 1 and 2, and cells outside every region,
     * give null; a covered cell where nothing applies gives an empty vector.
     */
    public synchronized Vector buildRuleList(int row, int col, int mode, boolean checkTypeThree) {
        if (mode != 0 && mode != 1 && mode != 2) {
            return null;
        }

        Vector v1 = getRulesAt(row, col);
        if (v1 == null) {
            return null;
        }

        Vector v2 = new Vector();
        RectRegion r;
        CellAttrs attrs;
        ConditionalRule rule = null;
        ConditionalRule rule2 = null;
        ConditionalRule rule3 = null;
        Vector v3 = null;
        CellRange area[] = null;
        int x1, y1, x2, y2;
        int num = 0;
        int index = 0;

        Iterator enumeration = v1.iterator();
        while (enumeration.hasNext()) {
            r = (RectRegion) (enumeration.next());
            attrs = r.getAttrs();
            if (attrs == null) {
                continue;
            }
            ConditionalRule[] rules = attrs.getRules();
            if (rules == null) {
                continue;
            }
            num = rules.length;
            // Above 20 rules, num becomes the count of distinct rule types, and only that many
            // leading entries of the array are examined.
            if (num > 20) {
                num = dedupeCells(rules).size();
            }

            if (num <= 0) {
                continue;
            }

            area = r.getRects();

            // The top-left over all of the region's rectangles is the anchor for relative formulas
            // in matchesRule.
            int startRow = -1;
            int startCol = -1;
            if (area != null && area.length > 0) {
                for (CellRange ca : area) {
                    if (startRow < 0) {
                        startRow = ca.getTopRow();
                    }
                    if (startCol < 0) {
                        startCol = ca.getLeftCol();
                    }

                    if (startRow > ca.getTopRow()) {
                        startRow = ca.getTopRow();
                    }
                    if (startCol > ca.getLeftCol()) {
                        startCol = ca.getLeftCol();
                    }

                }
            }

            for (CellRange ca : area) {
                if (ca.contains(row, col)) {
                    y1 = ca.getStartRow();
                    x1 = ca.getStartCol();
                    y2 = ca.getEndRow();
                    x2 = ca.getEndCol();
                    rule = null;
                    rule2 = null;
                    rule3 = null;

                    for (int i = 0; i < num; i++) {

                        // rules with priority -1 are skipped
                        if (rules[i].getPriority() == -1) {
                            continue;
                        }
                        index = rules[i].getCategory();

                        // categories 2 and 3 keep only the rule with the lowest priority value
                        if (mode == 1 || mode == 2) {

                            if (index == 2) {
                                if (rule2 == null) {
                                    rule2 = rules[i];
                                } else {
                                    if (rules[i].getPriority() < rule2.getPriority()) {
                                        rule2 = rules[i];
                                    }

                                }
                            } else if (index == 3) {

                                if (rule3 == null && checkTypeThree(rules[i], index)) {
                                    rule3 = rules[i];
                                } else if (rule3 != null) {
                                    if (rules[i].getPriority() < rule3.getPriority() && checkTypeThree(rules[i], index)) {
                                        rule3 = rules[i];
                                    }
                                }
                            }
                        }

                        // Categories 0 and 1 keep one rule per rectangle, the lowest priority
                        // value; categories above 3 are each tested with matchesRule and every
                        // match is kept. Mode 0 leaves categories 2 and 3 out entirely; modes 1
                        // and 2 add one lowest-priority rule of each, category 3 only when
                        // checkTypeThree passes.
                        if ((mode == 0 || mode == 2) && index != 3 && index != 2 || mode == 1) {
                            if (index != 0 && index != 1) {
                                if (index != 3 && index != 2 && matchesRule(row, col, rules[i], startRow, startCol)) {
                                    v3 = new Vector();
                                    v3.add(new CellRange(y1, x1, y2, x2));
                                    v2.add(new RangeSelection(v3, rules[i], 0));
                                }
                            } else if (rule == null || rules[i].getPriority() < rule.getPriority()) {
                                rule = rules[i];
                            }
                        }
                    }

                    // One RangeSelection is made per chosen rule, each over the containing
                    // rectangle.
                    if (rule != null) {
                        v3 = new Vector();
                        v3.add(new CellRange(y1, x1, y2, x2));
                        v2.add(new RangeSelection(v3, rule, 0));
                    }
                    if (rule2 != null) {
                        v3 = new Vector();
                        v3.add(new CellRange(y1, x1, y2, x2));
                        v2.add(new RangeSelection(v3, rule2, 0));
                    }

                    if (rule3 != null) {
                        v3 = new Vector();
                        v3.add(new CellRange(y1, x1, y2, x2));
                        v2.add(new RangeSelection(v3, rule3, 0));
                    }
                }
            }
        }

        if (v2 != null) {
            int size = v2.size();
            if (size > 0) {
                // After sorting, the strongest rule is last. Scanning from the end, the first
                // stop-if-true rule drops everything before it. Example: priorities 5, 3, 1 with
                // the rule at 3 stopping leaves 3 and 1.
                sortByPriority(v2);
                for (int i = size - 1; i >= 0; i--) {
                    if (((RangeSelection) v2.get(i)).getFormat().isStopIfTrue()) {
                        // a stop-if-true rule drops the rules sorted before it
                        for (int j = i - 1; j >= 0; j--) {
                            v2.removeElementAt(j);
                        }

                        break;
                    }
                }
            }
        }

        return v2;
    }

    /**
     * Same selection as buildRuleList over a region list given by the caller, with these
     * differences: priority -1 rules are not skipped, deduplication starts above 10 rules,
     * category 3 needs no checkTypeThree, and the anchor for matchesRule is the containing
     * rectangle's own top-left. The result is never null.
     */
    public synchronized Vector filterRules(Vector rules, int row, int col, int mode) {

        Vector v2 = new Vector();
        RectRegion r;
        CellAttrs attrs;
        ConditionalRule rule = null;
        ConditionalRule rule2 = null;
        ConditionalRule rule3 = null;
        Vector v3 = null;
        CellRange area[] = null;
        int x1, y1, x2, y2;
        int num = 0;
        int index = 0;

        Iterator enumeration = rules.iterator();
        while (enumeration.hasNext()) {
            r = (RectRegion) enumeration.next();
            attrs = r.getAttrs();
            ConditionalRule[] rules1 = attrs.getRules();
            num = rules1.length;

            if (num > 10) {
                num = dedupeCells(rules1).size();
            }

            if (num <= 0) {
                continue;
            }

            area = r.getRects();

            for (CellRange ca : area) {
                if (ca.contains(row, col)) {
                    y1 = ca.getStartRow();
                    x1 = ca.getStartCol();
                    y2 = ca.getEndRow();
                    x2 = ca.getEndCol();
                    rule = null;
                    rule2 = null;
                    rule3 = null;

                    for (int i = 0; i < num; i++) {
                        index = rules1[i].getCategory();

                        // categories 2 and 3 keep only the rule with the lowest priority value
                        if (mode == 1 || mode == 2) {

                            if (index == 2) {
                                if (rule2 == null) {
                                    rule2 = rules1[i];
                                } else {
                                    if (rules1[i].getPriority() < rule2.getPriority()) {
                                        rule2 = rules1[i];
                                    }
                                }
                            } else if (index == 3) {

                                if (rule3 == null) {
                                    rule3 = rules1[i];
                                } else if (rule3 != null) {
                                    if (rules1[i].getPriority() < rule3.getPriority()) {
                                        rule3 = rules1[i];
                                    }
                                }
                            }
                        }

                        if ((mode == 0 || mode == 2) && index != 3 && index != 2 || mode == 1) {
                            if (index != 0 && index != 1) {
                                if (index != 3 && index != 2 && matchesRule(row, col, rules1[i], y1, x1)) {
                                    v3 = new Vector();
                                    v3.add(new CellRange(y1, x1, y2, x2));
                                    v2.add(new RangeSelection(v3, rules1[i], 0));
                                }
                            } else if (rule == null || rules1[i].getPriority() < rule.getPriority()) {
                                rule = rules1[i];
                            }
                        }

                    }

                    if (rule != null) {
                        v3 = new Vector();
                        v3.add(new CellRange(y1, x1, y2, x2));
                        v2.add(new RangeSelection(v3, rule, 0));
                    }
                    if (rule2 != null) {
                        v3 = new Vector();
                        v3.add(new CellRange(y1, x1, y2, x2));
                        v2.add(new RangeSelection(v3, rule2, 0));
                    }

                    if (rule3 != null) {
                        v3 = new Vector();
                        v3.add(new CellRange(y1, x1, y2, x2));
                        v2.add(new RangeSelection(v3, rule3, 0));
                    }

                }
            }
        }

        if (v2 != null) {
            int size = v2.size();
            if (size > 0) {

                sortByPriority(v2);
                for (int i = size - 1; i >= 0; i--) {
                    if (((RangeSelection) v2.get(i)).getFormat().isStopIfTrue()) {
                        // a stop-if-true rule drops the rules sorted before it
                        for (int j = i - 1; j >= 0; j--) {
                            v2.removeElementAt(j);
                        }

                        break;
                    }
                }
            }
        }

        return v2;
    }

    /**
     * 获取一定区域的条件格式对象
     * 
     * @param startRow
     *            查找区域的开始行
     * @param startCol
     *            查找区域的开始列
     * @param endRow
     *            查找区域的结束行
     * @param endCol
     *            查找区域的结束列
     * @return List 条件格式对象列表
     */
    private Vector getRulesInRange(int startRow, int startCol, int endRow, int endCol) {
        if (rules == null) {
            return null;
        }

        Vector v, v2 = null;
        RectRegion r;
        int sz = rules.size();
        for (int i = 0; i < sz; i++) {
            r = (RectRegion) rules.get(i);
            // Returns null, not an empty vector, when no region touches the area.
            if (r.intersects(startRow, startCol, endRow, endCol)) {
                v = v2;
                if (v == null) {
                    v2 = new Vector();
                    v = v2;
                }
                v.add(r);
            }
        }
        return v2;
    }

    /**
     * 获取一定区域的条件格式对象
     * 
     * @param startRow
     *            查找区域的开始行
     * @param startCol
     *            查找区域的开始列
     * @return List 条件格式对象列表
     */
    private Vector getRulesAt(int startRow, int startCol) {
        if (rules == null) {
            return null;
        }

        Vector v, v2 = null;
        RectRegion r;
        int sz = rules.size();
        for (int i = 0; i < sz; i++) {
            r = (RectRegion) rules.get(i);
            // Returns null, not an empty vector, when no region contains the cell.
            if (r.containsPoint(startRow, startCol)) {
                v = v2;
                if (v == null) {
                    v2 = new Vector();
                    v = v2;
                }
                v.add(r);
            }
        }
        return v2;
    }

    /**
     * Decides whether one rule holds for one cell. Type 0 rules compare the cell value: subtypes 8
     * to 11 by rank, 12 to 21 by statistics, 36 and 37 by occurrence count, others through
     * compareOperands. Every other type evaluates formula1 at the cell and converts the result
     * with toBoolean. A merged cell is read at its top-left.
     */
    private boolean matchesRule(int row, int col, ConditionalRule rule, int startRow, int startCol) {
        if (rule == null) {
            return false;
        }
        Object valueObj;

        CellRange sole = sheet.getRangeAt(row, col);
        if (sole != null) {
            row = sole.getStartRow();
            col = sole.getStartCol();
        }

        if (rule.getType() == 0) {
            valueObj = sheet.getCellValue(row, col);
            int typeCode = rule.getSubType();
            // rank
            if (typeCode >= 8 && typeCode <= 11) {
                return matchesRank(valueObj, rule, row, col, typeCode, startRow, startCol);
            }
            // average
            if (typeCode >= 12 && typeCode <= 21) {
                return matchesStatistic(valueObj, rule, typeCode);
            }
            if (typeCode != 36 && typeCode != 37) {
                // Only Long, Double, String, Boolean and Integer reach the comparison; an empty
                // cell goes in as ColorUtil.EMPTY_VALUE with isSpace set.
                boolean isSpace = false;
                // Process:original type of cell Text or Date or Number
                if (valueObj == null) {
                    isSpace = true;
                    valueObj = ColorUtil.EMPTY_VALUE;
                } else {
                    if (valueObj instanceof WrappedObject) {
                        valueObj = ((WrappedObject) valueObj).getValue();
                    }
                    if (valueObj instanceof SheetStorage) {

                        int f = ((SheetStorage) valueObj).getFlags();
                        if (f == 2752512) {// 0x2a0000, 表示内容表达式
                            return false;
                        }
                        valueObj = ((SheetStorage) valueObj).getPayload();
                    }
                    if (valueObj instanceof RowSpanElement) {
                        valueObj = SheetUtils.getTrimmedText((RowSpanElement) valueObj);
                    }
                }

                if (valueObj instanceof Long || valueObj instanceof Double || valueObj instanceof String) {
                    ;
                } else if (valueObj instanceof Boolean || valueObj instanceof Integer) {
                    ;
                } else {
                    return false;
                }

                // Arguments follow compareOperands' order: the cell's row and column fill its
                // value and type parameters, isSpace its ignoreCase flag, and the anchor its row
                // and col.
                return compareOperands(valueObj, rule, row, col, isSpace, startRow, startCol);
            }
            return matchesCountCriterion(valueObj, rule, typeCode);
        }
        Object flag = rule.getFormula1();
        if (flag instanceof SheetStorage) {
            // the formula's reference point is taken from its first area token
            if (rule.getType() == 3) {
                CellValue vcpme = (CellValue) flag;
                FormulaToken[] value = vcpme.copyTokens();

                if (value != null && value.length > 0 && value[0] instanceof AreaToken) {
                    AreaToken areaToken = (AreaToken) value[0];
                    startRow = areaToken.row;
                    startCol = areaToken.col;
                }
            }

            // Type 2 rules with subtype 22 take the anchor from the second token instead, when
            // that token is an area token.
            if (rule.getSubType() == 22 && rule.getType() == 2) {
                CellValue vcpme = (CellValue) flag;
                FormulaToken[] value = vcpme.copyTokens();
                if (value != null && value.length > 1 && value[1] instanceof AreaToken) {
                    AreaToken areaToken = (AreaToken) value[1];
                    startRow = areaToken.row;
                    startCol = areaToken.col;
                }
            }
            flag = FormulaEvaluator.evaluateFormula(sheet, (SheetStorage) flag, startRow, startCol, row, col);
        }

        // A formula1 that is not parsed is converted directly, so a stored Boolean or number acts
        // as a constant condition.
        return toBoolean(flag);
    }

    /**
     * Compares the cell value with a cut-off taken from the rule's sorted values, formula1 giving
     * the count or percent. With values 1 to 10: top 20 percent cuts at index 8, so 9 and 10
     * match; bottom 20 percent at index 1, so 1 and 2; top 3 matches 8 and above; bottom 3 matches
     * 3 and below. Ties with the cut-off match.
     */
    private boolean matchesRank(Object valueObj, ConditionalRule rule, int row, int col, int type, int traceRow,
            int traceCol) {
        Object value = unwrapValue(valueObj);
        if (value == null || value instanceof Number == false) {
            return false;
        }
        Double[] sortedAttr = getSortedNumericValues(rule);
        int sz = sortedAttr == null ? 0 : sortedAttr.length;
        if (sz <= 0) {
            return false;
        }
        double dValue = ((Number) value).doubleValue();
        Object obj = rule.getFormula1();
        obj = FormulaEvaluator.evaluateOperand(sheet, obj, traceRow, traceCol, row, col);
        if (obj instanceof Number == false) {
            return false;
        }
        int val = 0;

        switch (type) {
        // top percent
        case 10:
            // Percent counts are truncated and raised to at least 1, so at least one value is
            // marked.
            val = (int) (sz * Double.valueOf(((Number) obj).doubleValue() / 100));
            if (val <= 0) {
                val = 1;
            }
            // value[0] is the min Value, so use value[sz - val]
            val = sz - val;
            if (val < 0) {
                return false;
            }
            return dValue >= sortedAttr[val];
        // bottom percent
        case 11:
            val = (int) (sz * Double.valueOf(((Number) obj).doubleValue() / 100));
            if (val <= 0) {
                val = 1;
            }
            if (val > 0) {
                val = val - 1;
            } else {
                val = 0;
            }

            if (val < 0) {
                return false;
            }
            return dValue <= sortedAttr[val];
        // top count
        case 8:
            val = ((Number) obj).intValue();
            // A count above the number of values is capped, so every value matches.
            if (val > sz) {
                val = sz;
            }
            val = sz - val;

            if (val < 0) {
                return false;
            }
            return dValue >= sortedAttr[val];
        // bottom count
        case 9:
            val = ((Number) obj).intValue();
            if (val > sz) {
                val = sz;
            }
            if (val <= 0) {
                return false;
            }
            return dValue <= sortedAttr[val - 1];
        }
        return false;
    }

    /**
     * Mean and population standard deviation of the rule's values decide the match. Example:
     * values 2, 4, 4, 4, 5, 5, 7, 9 have mean 5 and deviation 2, so 7 passes subtype 16 (at least
     * 7) and 9 passes subtype 18 (at least 9).
     */
    private boolean matchesStatistic(Object valueObj, ConditionalRule rule, int type) {
        Object value = unwrapValue(valueObj);
        if (value == null || value instanceof Number == false) {
            return false;
        }
        Double[] sortedAttr = getSortedNumericValues(rule);
        int sz = sortedAttr == null ? 0 : sortedAttr.length;
        if (sz <= 0) {
            return false;
        }
        double sum = 0;
        for (int i = 0; i < sz; i++) {
            sum += sortedAttr[i];
        }
        // get the averages of data
        double avg = sum / sz;
        sum = 0;
        for (int i = 0; i < sz; i++) {
            sum += (sortedAttr[i] - avg) * (sortedAttr[i] - avg);
        }
        // get the std_dev for data
        double stdDev = Math.sqrt(sum / sz);

        double dValue = ((Number) value).doubleValue();
        switch (type) {
        case 12:// above average
            return dValue > avg;
        case 13:// below average
            return dValue < avg;
        case 14:// equal or above average
            return dValue >= avg;
        case 15:// equal or below average
            return dValue <= avg;
        case 16:// 1 std_dev above average
            return dValue >= avg + stdDev;
        case 17:// 1 std_dev below average
            return dValue <= avg - stdDev;
        case 18:// 2 std_dev above average
            return dValue >= avg + stdDev * 2;
        case 19:// 2 std_dev below average
            return dValue <= avg - stdDev * 2;
        case 20:// 3 std_dev above average
            return dValue >= avg + stdDev * 3;
        case 21:// 3 std_dev below average
            return dValue <= avg - stdDev * 3;
        }
        return false;
    }

    // 36: true when the value occurs more than once in the rule's ranges; 37: true when it occurs at most once
    private boolean matchesCountCriterion(Object object, ConditionalRule rule, int type) {
        if (object == null) {
            return false;
        }
        String[] textValuesOfRange = getTextValues(rule);
        if (textValuesOfRange == null) {
            return false;
        }
        // The cell value is brought into the same text form collectValues gives the range: Long
        // and stored numbers become Double, digit-only text becomes Double, and digit-only display
        // text is parsed again. Example: "12" and 12L both become "12.0".
        if (object instanceof Long) {
            object = ((Long) object).doubleValue();
        } else if (object instanceof SheetStorage) {
            if (((SheetStorage) object).getPayload() instanceof Long) {
                object = ((Long) ((SheetStorage) object).getPayload()).doubleValue();
            } else if (((SheetStorage) object).getPayload() instanceof Double) {
                object = (Double) ((SheetStorage) object).getPayload();
            }
        } else if ((object instanceof String) && isIntegerString((String) object)) {
            object = Double.parseDouble((String) object);
        }
        String text = toDisplayString(object);
        if (isIntegerString(text)) {
            text = toDisplayString(Double.parseDouble(text));
        }
        // Switches the shared comparison mode to non-strict before comparing; the setting is left
        // that way afterwards.
        CompareContext.setStrict(false);
        switch (type) {
            // Counts include the cell itself, so a value seen twice counts as repeated. Example:
            // range values a, b, a with cell a reach 2, so 36 is true and 37 false. Only case 36
            // reparses digit-only range strings.
            case 36: {
                int count = 0;
                for (String str : textValuesOfRange) {
                    if (isIntegerString(str)) {
                        str = toDisplayString(Double.parseDouble(str));
                    }
                    if (CompareContext.compareString(text, str, false) == 0) {
                        count++;
                    }
                    if (count > 1) {
                        return true;
                    }
                }
                return false;
            }
            case 37: {
                int count = 0;
                for (String str2 : textValuesOfRange) {
                    if (CompareContext.compareString(text, str2.toString(), false) == 0) {
                        count++;
                    }
                    if (count > 1) {
                        return false;
                    }
                }
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * Evaluates parsed operands at anchor (row, col) for the cell given as (value, type) and
     * rejects error results; plain operands are compared as they are. CellLookup.matches applies
     * the rule's operator to the value and both operands.
     */
    private boolean compareOperands(Object object, ConditionalRule rule, int value, int type, boolean ignoreCase, int row, int col) {
        Object operand = rule.getFormula1();
        if (operand == null) {
            return false;
        }
        Object operand2 = rule.getFormula2();
        if (operand instanceof SheetStorage) {
            operand = CellLookup.evaluate(sheet, (SheetStorage) operand, row, col, value, type);
            if (operand instanceof ErrorValue) {
                return false;
            }
        }
        if (operand2 instanceof SheetStorage) {
            operand2 = CellLookup.evaluate(sheet, (SheetStorage) operand2, row, col, value, type);
            if (operand2 instanceof ErrorValue) {
                return false;
            }
        }
        return CellLookup.matches(object, operand, operand2, rule.getOperator(), ignoreCase);
    }

    /**
     * Strips ValueHolder and SheetStorage layers recursively; storage with flags 2752512 yields
     * null and so counts as non-numeric.
     */
    private Object unwrapValue(Object obj) {
        if (obj instanceof ValueHolder) {
            obj = ((ValueHolder) obj).getValue();
        }
        if (obj instanceof SheetStorage) {
            if (((SheetStorage) obj).getFlags() == 2752512) {
                return null;
            }
            return unwrapValue(((SheetStorage) obj).getPayload());
        }
        return obj;
    }

    /**
     * Cached per rule in numberCache; an empty result is not stored and returns null, so a rule
     * over empty cells is collected again on every call. Stored lists stay until clearCaches runs.
     */
    Double[] getSortedNumericValues(ConditionalRule rule) {
        Double[] numericValuesOfRange = (Double[]) this.numberCache.get(rule);
        if (numericValuesOfRange != null) {
            return numericValuesOfRange;
        }
        Vector collectValues = collectValues(collectRuleCells(rule), true);
        int size = collectValues == null ? 0 : collectValues.size();
        if (size > 0) {
            numericValuesOfRange = new Double[size];
            collectValues.copyInto(numericValuesOfRange);
            if (numericValuesOfRange != null) {
                Arrays.sort(numericValuesOfRange);
            }
            this.numberCache.put(rule, numericValuesOfRange);
        }
        return numericValuesOfRange;
    }

    /**
     * Gathers every rectangle of every region holding a rule equal to the given one, so a rule
     * shared by several regions sees all their cells. Repeated rectangles are harmless, since
     * collectValues skips cells already covered by an earlier range.
     */
    private Vector collectRuleCells(ConditionalRule rule) {
        Vector vector = new Vector();
        int size = this.rules.size();
        for (int i = 0; i < size; i++) {
            RectRegion rectRegion = (RectRegion) this.rules.get(i);
            ConditionalRule[] attrRules = rectRegion.getAttrs().getRules();
            int length = attrRules.length;
            for (int i2 = 0; i2 < length; i2++) {
                if (rule.equals(attrRules[i2])) {
                    for (CellRange cellRange : rectRegion.getRects()) {
                        vector.add(cellRange);
                    }
                }
            }
        }
        return vector;
    }

    /**
     * Unsorted display strings of the rule's cells, cached in cache like the numeric list; null
     * when no cell has a value.
     */
    private String[] getTextValues(ConditionalRule rule) {
        String[] textValuesOfRange = (String[]) this.cache.get(rule);
        if (textValuesOfRange != null) {
            return textValuesOfRange;
        }
        Vector collectValues = collectValues(collectRuleCells(rule), false);
        int size = collectValues == null ? 0 : collectValues.size();
        if (size > 0) {
            textValuesOfRange = new String[size];
            collectValues.copyInto(textValuesOfRange);
            this.cache.put(rule, textValuesOfRange);
        }
        return textValuesOfRange;
    }

    // Gathers the cell values of the given ranges, as numbers or as display strings; a cell already covered by an earlier range is taken once
    private Vector collectValues(Vector vector, boolean numeric) {
        Vector vector2 = new Vector();
        int rowCount = this.sheet.getRowCount();
        // Returns null on a sheet without rows or for null input; otherwise a vector, possibly
        // empty.
        if (rowCount < 1 || vector == null) {
            return null;
        }
        int columnCount = this.sheet.getColumnCount();
        int size = vector.size();
        for (int i = 0; i < size; i++) {
            CellRange cellRange = (CellRange) vector.get(i);
            int startRow = cellRange.getStartRow();
            int startColumn = cellRange.getStartColumn();
            if (startRow < rowCount && startColumn < columnCount) {
                int endRow = cellRange.getEndRow();
                int endColumn = cellRange.getEndColumn();
                // Range ends are clamped to the row and column counts.
                if (endRow > rowCount) {
                    endRow = rowCount;
                }
                if (endColumn > columnCount) {
                    endColumn = columnCount;
                }
                for (int i2 = startRow; i2 <= endRow; i2++) {
                    // Rows whose last used column is 0 or less are skipped, and columns past the
                    // row's last used column are not read.
                    int lastColumn = this.sheet.getLastColumnInRow(i2);
                    if (lastColumn > 0) {
                        for (int i3 = startColumn; i3 <= endColumn; i3++) {
                            if (i3 <= lastColumn && !isCoveredByEarlierRange(vector, i, i2, i3)) {
                                Object cellValue = this.sheet.getCellValue(i2, i3);
                                if (cellValue != null) {
                                    // Numeric mode keeps numbers only, as Double; text mode keeps
                                    // every non-null cell, turning Long, stored numbers and
                                    // digit-only strings into Double before toDisplayString.
                                    if (numeric) {
                                        Object unwrapValue = unwrapValue(cellValue);
                                        if (unwrapValue != null) {
                                            if (unwrapValue instanceof Number) {
                                                vector2.add(Double.valueOf(((Number) unwrapValue).doubleValue()));
                                            }
                                        }
                                    } else {
                                        if (cellValue instanceof Long) {
                                            cellValue = Double.valueOf(((Long) cellValue).doubleValue());
                                        } else if (cellValue instanceof SheetStorage) {
                                            Object payload = ((SheetStorage) cellValue).getPayload();
                                            if (payload instanceof Long) {
                                                cellValue = Double.valueOf(((Long) payload).doubleValue());
                                            } else if (payload instanceof Double) {
                                                cellValue = (Double) payload;
                                            }
                                        } else if ((cellValue instanceof String) && isIntegerString((String) cellValue)) {
                                            cellValue = Double.valueOf(Double.parseDouble((String) cellValue));
                                        }
                                        vector2.add(toDisplayString(cellValue));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return vector2;
    }

    /**
     * True only for non-empty strings made of ASCII digits; "-1", "1.5" and " 1" are false.
     */
    private boolean isIntegerString(String str) {
        int length = str.length();
        if (length == 0) {
            return false;
        }
        int length2 = length;
        do {
            length2--;
            if (length2 < 0) {
                return true;
            }
        } while (str.charAt(length2) >= '0' && str.charAt(length2) <= '9');
        return false;
    }

    /**
     * Merges the conditional styles of one cell into cellStyle2 and returns it. Cells outside the
     * origin, anchorRow and selectedIndex bounds come back unchanged, and a cellStyles entry, when
     * present, is merged instead of evaluating rules.
     */
    public CellStyle2 getCellStyle(SheetModel2 model2, int i, int i2, CellStyle2 cellStyle2) {
        SpreadsheetView spreadsheet = model2.getSheet();
        if (this.origin == null) {
            this.origin = model2.getOrigin();
        }
        if (i > this.anchorRow || i2 >= this.selectedIndex || i < this.origin[0] || i2 < this.origin[1]) {
            return cellStyle2;
        }
        int i3 = i - this.origin[0];
        int i4 = i2 - this.origin[1];
        if (this.cellStyles != null && this.cellStyles[i3][i4] != null) {
            cellStyle2.merge(this.cellStyles[i3][i4]);
            return cellStyle2;
        }
        // Rules arrive with priority 1 last, so its style is merged last. Without a registered
        // style, rules of kind 0 or 1 add a color-scale background, and other kinds whose style
        // index is -1 merge the cell's own format.
        Vector matchingRules = getMatchingRules(i, i2, 0);
        if (matchingRules == null) {
            return cellStyle2;
        }
        Iterator it = matchingRules.iterator();
        while (it.hasNext()) {
            RangeSelection rangeSelection = (RangeSelection) it.next();
            ConditionalRule rule = rangeSelection.getFormat();
            int ruleStyle = rule.getStyleIndex();
            if (ruleStyle < 1) {
                if (rule.getKind() != 0 && rule.getKind() != 1) {
                    if (ruleStyle == -1) {
                        cellStyle2.merge(model2.getCellFormat(i, i2));
                    }
                } else {
                    Color conditionColor = getConditionColor(i, i2, rangeSelection);
                    if (conditionColor != null) {
                        cellStyle2.setBackground(spreadsheet, conditionColor);
                    }
                }
            } else {
                cellStyle2.merge(spreadsheet.getSheetFlags().getStyle(ruleStyle));
            }
        }
        return cellStyle2;
    }

    /**
     * Computes styles for rows i to i3 of column i2 and caches each in backupGrid at [row -
     * i][i2]. Each starts as a clone of cellStyle2 with the cell's own fill and pattern, then
     * takes the rules filterRules picks for that cell in mode 0. Returns null when no region
     * touches the area from (i, i2) to (i3, i4).
     */
    public CellStyle2[] getRangeStyles(SheetModel2 model2, int i, int i2, int i3, int i4, int i5, CellStyle2 cellStyle2) {
        SpreadsheetView spreadsheet = model2.getSheet();
        CellStyle2[] cellStyle2Arr = new CellStyle2[(i3 - i) + 1];
        int rowCount = model2.getLastRow() + 1;
        if (this.backupGrid == null) {
            this.backupGrid = new CellStyle2[rowCount][i4];
        }
        Vector rulesInRange = getRulesInRange(i, i2, i3, i4);
        if (rulesInRange == null) {
            return null;
        }
        for (int i6 = i; i6 <= i3; i6++) {
            if (this.backupGrid[i6 - i][i2] != null) {
                cellStyle2Arr[i6 - i] = this.backupGrid[i6 - i][i2];
            } else {
                CellStyle2 cellStyle22 = (CellStyle2) cellStyle2.clone();
                int styleIndex = model2.resolveIndex(i6, i2);
                if (styleIndex >= 0) {
                    CellStyle2 storedStyle = ((AttributeStore) spreadsheet.getSheetFlags()).getStyle(styleIndex);
                    if (storedStyle != null) {
                        if (storedStyle.hasFill) {
                            cellStyle22.hasFill = true;
                            cellStyle22.fill = storedStyle.fill;
                        }
                        if (storedStyle.hasPattern) {
                            cellStyle22.hasPattern = true;
                            cellStyle22.pattern = storedStyle.pattern;
                        }
                    }
                }
                Vector<RangeSelection> filterRules = filterRules(rulesInRange, i6, i2, 0);
                if (filterRules != null) {
                    for (RangeSelection rangeSelection : filterRules) {
                        ConditionalRule rule = rangeSelection.getFormat();
                        int ruleStyle = rule.getStyleIndex();
                        if (ruleStyle < 1) {
                            if (rule.getKind() != 0 && rule.getKind() != 1) {
                                if (ruleStyle == -1) {
                                    cellStyle22.merge(model2.getCellFormat(i6, i2));
                                }
                            } else {
                                Color conditionColor = getConditionColor(i6, i2, rangeSelection);
                                if (conditionColor != null) {
                                    cellStyle22.hasFill = true;
                                    // A color-scale color becomes a fill created in the document's
                                    // attribute store.
                                    cellStyle22.fill = CellAttributes3.createFill(spreadsheet.getDocument().getAttributeStore(), 268435479, -1, false, -1, conditionColor, 0);
                                }
                            }
                        } else {
                            cellStyle22.merge(spreadsheet.getSheetFlags().getStyle(ruleStyle));
                        }
                    }
                }
                cellStyle2Arr[i6 - i] = cellStyle22;
                this.backupGrid[i6 - i][i2] = cellStyle22;
            }
        }
        return cellStyle2Arr;
    }

    // Returns the distinct styles met in the column; stops as soon as more than one is found
    public CellStyle2[] getDistinctStyles(SheetModel2 model2, int i, int i2, int i3, int i4, CellStyle2 cellStyle2, boolean[] zArr, boolean z) {
        SpreadsheetView spreadsheet = model2.getSheet();
        Vector vector = new Vector();
        Vector rulesInRange = getRulesInRange(i, i2, i3, i4);
        if (rulesInRange == null) {
            return null;
        }
        CellStyle2 cellStyle22 = null;
        CellStyle2 cellStyle23 = null;
        int size = rulesInRange.size();
        for (int i5 = i; i5 <= i3; i5++) {
            // A row is skipped when it is hidden and either its zArr entry is set or z is false.
            if ((!zArr[i5 - i] || !model2.isRowHidden(i5)) && (z || !model2.isRowHidden(i5))) {
                CellStyle2 cellStyle24 = (CellStyle2) cellStyle2.clone();
                int styleIndex = model2.resolveIndex(i5, i2);
                for (int i6 = 0; i6 < size; i6++) {
                    CellRange[] rects = ((RectRegion) rulesInRange.get(i6)).getRects();
                    int length = rects.length;
                    // The rectangle loop stops at the first rectangle that does not span the row,
                    // so only a leading run of rectangles is considered.
                    for (int i7 = 0; i7 < length && rects[i7].getStartRow() <= i5 && rects[i7].getEndRow() >= i5; i7++) {
                        if (styleIndex >= 0) {
                            CellStyle2 storedStyle = ((AttributeStore) spreadsheet.getSheetFlags()).getStyle(styleIndex);
                            if (storedStyle != null) {
                                if (storedStyle.hasFill) {
                                    cellStyle24.hasFill = true;
                                    cellStyle24.fill = storedStyle.fill;
                                }
                                if (storedStyle.hasPattern) {
                                    cellStyle24.hasPattern = true;
                                    cellStyle24.pattern = storedStyle.pattern;
                                }
                            }
                        }
                        Vector<RangeSelection> filterRules = filterRules(rulesInRange, i5, i2, 0);
                        if (filterRules != null) {
                            // Rows with no matching rule add the base style once; the first row
                            // with rules fixes cellStyle22, and later rows add their style only
                            // when its fill object is a different reference.
                            if (filterRules.size() == 0) {
                                if (cellStyle23 == null) {
                                    cellStyle23 = cellStyle24;
                                    if (!vector.contains(cellStyle24)) {
                                        vector.add(cellStyle24);
                                    }
                                } else {
                                    continue;
                                }
                            } else {
                                Iterator<RangeSelection> it = filterRules.iterator();
                                if (cellStyle22 == null) {
                                    while (it.hasNext()) {
                                        RangeSelection next = it.next();
                                        ConditionalRule rule = next.getFormat();
                                        int ruleStyle = rule.getStyleIndex();
                                        if (ruleStyle < 1) {
                                            if (rule.getKind() != 0 && rule.getKind() != 1) {
                                                if (ruleStyle == -1) {
                                                    cellStyle24.merge(model2.getCellFormat(i5, i2));
                                                }
                                            } else {
                                                Color conditionColor = getConditionColor(i5, i2, next);
                                                if (conditionColor != null) {
                                                    cellStyle24.hasFill = true;
                                                    cellStyle24.fill = CellAttributes3.createFill(spreadsheet.getDocument().getAttributeStore(), 268435479, -1, false, -1, conditionColor, 0);
                                                }
                                            }
                                        } else {
                                            cellStyle24.merge(spreadsheet.getSheetFlags().getStyle(ruleStyle));
                                        }
                                        cellStyle22 = cellStyle24;
                                        if (!vector.contains(cellStyle24)) {
                                            vector.add(cellStyle24);
                                        }
                                    }
                                } else {
                                    while (it.hasNext()) {
                                        RangeSelection next2 = it.next();
                                        ConditionalRule rule2 = next2.getFormat();
                                        int ruleStyle2 = rule2.getStyleIndex();
                                        if (ruleStyle2 < 1) {
                                            if (rule2.getKind() != 0 && rule2.getKind() != 1) {
                                                if (ruleStyle2 == -1) {
                                                    cellStyle24.merge(model2.getCellFormat(i5, i2));
                                                }
                                            } else {
                                                Color conditionColor2 = getConditionColor(i5, i2, next2);
                                                if (conditionColor2 != null) {
                                                    cellStyle24.hasFill = true;
                                                    cellStyle24.fill = CellAttributes3.createFill(spreadsheet.getDocument().getAttributeStore(), 268435479, -1, false, -1, conditionColor2, 0);
                                                }
                                            }
                                        } else {
                                            cellStyle24.merge(spreadsheet.getSheetFlags().getStyle(ruleStyle2));
                                        }
                                        if (cellStyle22.fill != cellStyle24.fill && !vector.contains(cellStyle24)) {
                                            vector.add(cellStyle24);
                                        }
                                    }
                                }
                            }
                        }
                        // Returns as soon as two distinct styles are known.
                        if (vector.size() > 1) {
                            return (CellStyle2[]) vector.toArray(new CellStyle2[vector.size()]);
                        }
                    }
                }
            }
        }
        return (CellStyle2[]) vector.toArray(new CellStyle2[vector.size()]);
    }

    private boolean isCoveredByEarlierRange(Vector vector, int i, int i2, int i3) {
        for (int i4 = i - 1; i4 >= 0; i4--) {
            if (((CellRange) vector.get(i4)).contains(i2, i3)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Text form used for occurrence counts: booleans and errors upper-cased, Double and
     * DecimalValue through toString, LongValue beyond eleven digits either way formatted with
     * General, and unknown types or null as an empty string.
     */
    private String toDisplayString(Object object) {
        String timePart;
        if (object != null) {
            if (object instanceof String) {
                return (String) object;
            }
            if (object instanceof RowSpanElement) {
                return SheetUtils.getTrimmedText((RowSpanElement) object);
            }
            if (object instanceof SheetStorage) {
                return toDisplayString(((SheetStorage) object).getPayload());
            }
            if (object instanceof ErrorValue) {
                return ((ErrorValue) object).toString().toUpperCase();
            }
            if (object instanceof Boolean) {
                return ((Boolean) object).toString().toUpperCase();
            }
            if (object instanceof MediaObject) {
                String text = ((MediaObject) object).getText();
                return text != null ? text : "";
            }
            if (object instanceof PictureObject) {
                return ((PictureObject) object).getDisplayText();
            }
            if ((object instanceof Double) || (object instanceof DecimalValue)) {
                return object.toString();
            }
            if (object instanceof Long) {
                return Long.toString(((Number) object).longValue());
            }
            if (object instanceof LongValue) {
                long longValue = ((Number) object).longValue();
                if (longValue > 99999999999L || longValue < -99999999999L) {
                    timePart = SheetUtils.formatValue(this.sheet.getSheet(), object, 1, 0, "General");
                } else {
                    timePart = Long.toString(longValue);
                }
                return timePart;
            }
        }
        return "";
    }

    /**
     * Non-zero numbers, true Booleans and the text true in any case with surrounding spaces count
     * as true; everything else, null included, is false.
     */
    private boolean toBoolean(Object object) {
        if (object instanceof SheetStorage) {
            object = ((SheetStorage) object).getPayload();
        }
        if (object instanceof Boolean) {
            return ((Boolean) object).booleanValue();
        }
        if (object instanceof Number) {
            return ((Number) object).doubleValue() != 0.0d;
        }
        return (object instanceof String) && ((String) object).trim().equalsIgnoreCase("true");
    }

    /**
     * Insertion sort into descending priority value, so priority 1 ends up last. Lists longer than
     * 1000 keep their original order.
     */
    private void sortByPriority(Vector vector) {
        int size;
        if (vector == null || (size = vector.size()) <= 0 || size > 1000) {
            return;
        }
        for (int i = 0; i < size; i++) {
            for (int i2 = i; i2 > 0 && ((RangeSelection) vector.get(i2 - 1)).getFormat().getPriority() < ((RangeSelection) vector.get(i2)).getFormat().getPriority(); i2--) {
                swapEntries(vector, i2, i2 - 1);
            }
        }
    }

    private void swapEntries(Vector vector, int i, int i2) {
        RangeSelection rangeSelection = (RangeSelection) vector.get(i);
        vector.setElementAt((RangeSelection) vector.get(i2), i);
        vector.setElementAt(rangeSelection, i2);
    }

    /**
     * Dispatches a sheet event by type; the helpers push their own undo snapshots into
     * compoundEdit. Types 81 to 83 are handled before the ranges are read: 81 is ignored, 82
     * copies the formats to the event's first sheet and 83 disposes them.
     */
    @Override
    public void applyStyle(CalcEvent event, CompoundEdit compoundEdit) {
        this.cellStyles = null;
        this.selectedIndex = -1;
        this.anchorRow = -1;
        this.origin = null;
        int l = event.getType();
        // In the prepare pass only types 29 and 30 are acted on, and only the first range and
        // sheet are used.
        if (event.isPrepare()) {
            if (l == 29 || l == 30) {
                CellRange[] ranges = event.getRanges();
                if (ranges == null) {
                    return;
                }
                SheetModel2[] sheets = event.getSheets();
                checkConflict(ranges[0], sheets[0]);
            }
            return;
        }
        if (l == 81) {
            return;
        }
        if (l == 83) {
            dispose();
            return;
        }
        if (l == 82) {
            copyTo(event.getSheets()[0]);
            return;
        }
        CellRange[] ranges = event.getRanges();
        SheetModel2[] sheets = event.getSheets();
        CellRange[] sourceRanges = event.getSourceRanges();
        Object arg = event.getArgument();
        switch (l) {
            // Types 2 to 5 insert or delete whole rows and columns.
            case 2:
                insertRows(ranges, compoundEdit);
                break;
            case 3:
                deleteRows(ranges, compoundEdit);
                break;
            case 4:
                insertColumns(ranges, compoundEdit);
                break;
            case 5:
                deleteColumns(ranges, compoundEdit);
                break;
            case 6:
                // Type 6: argument 1 applies the range to every region, -1 inserts rows and clears
                // the range, and any other value or argument shifts rows only within the range's
                // columns.
                if (arg instanceof Integer) {
                    if (((Integer) arg).intValue() == 1) {
                        Vector vector = this.rules;
                        if (vector == null || vector.size() == 0) {
                            return;
                        }
                        applyRangeToRules(ranges[0], compoundEdit);
                        break;
                    }
                    if (((Integer) arg).intValue() == -1) {
                        insertRows(ranges, compoundEdit);
                        updateRanges(ranges, compoundEdit);
                        break;
                    }
                    updateRangesForCells(ranges, compoundEdit);
                    break;
                }
                updateRangesForCells(ranges, compoundEdit);
                break;
            case 7:
                shiftAll(ranges, compoundEdit);
                break;
            case 8:
                shiftRangesByRows(ranges, compoundEdit);
                break;
            case 9:
                refreshRangesAfter(ranges, compoundEdit);
                break;
            case 21:
                updateRanges(ranges, compoundEdit);
                break;
            case 22:
                updateRanges(ranges, compoundEdit);
                break;
            // Type 26: a CellData[] argument whose first entry is set, or that has more than one
            // entry, leaves the rules alone; otherwise, unless the argument is one of the two
            // named strings, nearby regions are extended to the range's top-left cell.
            case 26:
                if (arg instanceof CellData[]) {
                    CellData[] cellData = (CellData[]) arg;
                    if (cellData[0] != null || cellData.length > 1) {
                        break;
                    }
                }
                if (arg != "AutoFunction" && arg != "Sort") {
                    autoExtendRules(ranges[0], compoundEdit);
                }
                break;
            case 29:
                applyCellColors(ranges[0], sheets[0]);
                return;
            // Type 31 paste: the argument is the paste mode, optionally with a transpose flag as a
            // second int. "Cf_saveRange" queues source and target; "Cf_dealRange" adds the last
            // pair, merges each queue with mergeRangesRow and pastes the first merged ranges once;
            // both string cases run with mode 0.
            case 31:
                if (sheets != null && sourceRanges != null) {
                    int i2 = 0;
                    boolean z = false;
                    if (arg instanceof Integer) {
                        i2 = ((Integer) arg).intValue();
                    } else if (arg instanceof int[]) {
                        i2 = ((int[]) arg)[0];
                        z = ((int[]) arg)[1] != 0;
                    }
                    if ("Cf_saveRange".equals(arg)) {
                        this.pendingItems.add(sourceRanges[0]);
                        this.pendingCells.add(ranges[0]);
                        return;
                    }
                    if ("Cf_dealRange".equals(arg) && !this.pendingItems.isEmpty() && !this.pendingCells.isEmpty()) {
                        this.pendingItems.add(sourceRanges[0]);
                        this.pendingCells.add(ranges[0]);
                        CellRange[] cellRangeArr = new CellRange[this.pendingItems.size()];
                        this.pendingItems.toArray(cellRangeArr);
                        CellRange[] cellRangeArr2 = new CellRange[this.pendingItems.size()];
                        CellRange[] cellRangeArr3 = new CellRange[this.pendingCells.size()];
                        this.pendingCells.toArray(cellRangeArr3);
                        CellRange[] cellRangeArr4 = new CellRange[this.pendingCells.size()];
                        CellRange[] mergeRangesRow = mergeRangesRow(cellRangeArr);
                        pasteRange(mergeRangesRow(cellRangeArr3)[0], sheets[0], mergeRangesRow[0], i2, z, compoundEdit);
                        this.pendingItems.removeAllElements();
                        this.pendingCells.removeAllElements();
                        break;
                    }
                    pasteRange(ranges[0], sheets[0], sourceRanges[0], i2, z, compoundEdit);
                    break;
                }
                return;
            case 32:
                moveShapes(ranges[0], sheets[0], sourceRanges[0], compoundEdit);
                return;
            // Type 45: with source ranges the move is applied, vertically for codes 163, 0 and 2;
            // without them the range is expanded by direction. An int[] whose second entry is 4
            // stops here.
            case 45: {
                int i3 = 0;
                if (arg instanceof Integer) {
                    i3 = ((Integer) arg).intValue();
                } else if (arg instanceof int[]) {
                    i3 = ((int[]) arg)[0];
                    if (((int[]) arg)[1] == 4) {
                        return;
                    }
                }
                if (sourceRanges != null) {
                    moveDoorRange(ranges[0], sourceRanges[0], i3 == 163 || i3 == 0 || i3 == 2, compoundEdit);
                    break;
                }
                expandDoorsByDirection(ranges[0], i3, compoundEdit);
                break;
            }
            case 46:
                // Type 46 "N": when ignoreNext is false and the source is not inside the target,
                // or is inside it and reaches the last row, the regions are scanned from the end;
                // splitRange runs on the source as soon as a region has no rectangle sharing its
                // columns that starts more than one row below it, and the scan stops.
                if ("N".equals(arg) && !this.ignoreNext) {
                    CellRange cellRange = sourceRanges[0];
                    if (!ranges[0].contains(cellRange) || (cellRange.getEndRow() == DoorsConfig.maxCellMask && ranges[0].contains(cellRange))) {
                        if (this.rules == null) {
                            return;
                        }
                        boolean z2 = false;
                        for (int size = this.rules.size() - 1; size >= 0; size--) {
                            RectRegion rectRegion = (RectRegion) this.rules.elementAt(size);
                            if (rectRegion != null) {
                                CellRange[] rects = rectRegion.getRects();
                                if (rects == null) {
                                    break;
                                }
                                for (int i4 = 0; i4 < rects.length; i4++) {
                                    CellRange cellRange2 = rects[i4];
                                    int q = cellRange.getStartColumn();
                                    int q2 = cellRange2.getStartColumn();
                                    int s = cellRange.getEndColumn();
                                    int s2 = cellRange2.getEndColumn();
                                    // a region sharing columns that lies below the range
                                    if ((q >= q2 && q <= s2 || s >= q2 && s <= s2 || q <= q2 && s >= s2)
                                            && cellRange.getEndRow() + 1 < cellRange2.getStartRow()) {
                                        z2 = true;
                                    }
                                }
                                if (!z2) {
                                    splitRange(cellRange, compoundEdit);
                                    break;
                                }
                                z2 = false;
                            }
                        }
                    }
                }
                // "REMOVETITLE" removes one row from all regions: the row above the source, or row
                // 0 when the source starts there, across the source's width.
                if ("REMOVETITLE".equals(arg)) {
                    if (compoundEdit != null) {
                        compoundEdit.addEdit(new RangeEditSnapshot(this, this));
                    }
                    CellRange cellRange3 = sourceRanges[0];
                    subtractArea(cellRange3.getTop() == 0 ? cellRange3.getTop() : cellRange3.getTop() - 1, cellRange3.getLeft(), 1, cellRange3.getWidth());
                }
                // An Object[] argument starting with "E" extends aligned regions from the source
                // to the target.
                if (arg instanceof Object[]) {
                    Object[] args = (Object[]) arg;
                    if (args.length > 0 && "E".equals(args[0])) {
                        extendRangeIfAligned(sourceRanges[0], ranges[0], compoundEdit);
                    }
                }
                // ignoreNext holds for one type 46 event only.
                this.ignoreNext = false;
                break;
            case 60:
                // Type 60 "R": each source range is cut out of every region, with snapshot and
                // cache reset.
                if ("R".equals(arg) && sourceRanges != null) {
                    for (int i5 = 0; i5 < sourceRanges.length; i5++) {
                        if (sourceRanges[i5] != null) {
                            applyRangeChange(sourceRanges[i5].getTop(), sourceRanges[i5].getLeft(), sourceRanges[i5].getHeight(), sourceRanges[i5].getWidth(), compoundEdit);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    // 把指定区域应用到所有规则，然后合并多余的区域
    private void applyRangeToRules(CellRange range, CompoundEdit ce) {
        Vector ruleList = this.rules;
        if (ruleList.size() == 0) {
            return;
        }
        // One snapshot covers all regions; ce is used without a null check, and the caller only
        // gets here when regions exist.
        int editAdded = 0;
        for (RectRegion region : (Vector<RectRegion>) ruleList) {
            if (editAdded == 0) {
                ce.addEdit(new RangeEditSnapshot(this, this));
                editAdded = 1;
            }
            region.applyRange(range);
            mergeRedundant(region);
        }
    }

    /**
     * Extends downward only when source and target have the same column count and the target has
     * more rows.
     */
    private void extendRulesOnFill(CellRange target, CellRange source, CompoundEdit ce) {
        int sameColumns = source.getColumnCount() == target.getColumnCount() ? 1 : 0;
        int fewerRows = source.getRowCount() < target.getRowCount() ? 1 : 0;
        if (sameColumns != 0 && fewerRows != 0) {
            extendRulesDown(source, target, ce);
        }
    }

    // 在单元格上方或左侧查找相邻的规则区域，并把它扩展到该单元格
    private void autoExtendRules(CellRange cell, CompoundEdit ce) {
        Vector ruleList = this.rules;
        int row = cell.getStartRow();
        int col = cell.getStartColumn();
        boolean byRow = true;
        int count = 0;
        // Any cell of the range holding a formula, a content object or a shape stops the extension
        // before a snapshot is taken.
        for (int r = cell.getStartRow(); r <= cell.getEndRow(); r++) {
            for (int c = cell.getStartColumn(); c <= cell.getEndColumn(); c++) {
                Object o = sheet.getCellObject(r, c);
                if (o instanceof SheetStorage || o instanceof ContentObject || o instanceof ShapeObject) {
                    return;
                }
            }
        }
        SheetModel2[] sheets = {sheet};
        CellRange[] cellRanges = {cell};
        int step = 1;
        // The snapshot is pushed before the search, even when no region ends up extended.
        if (ce != null) {
            ce.addEdit(new RangeEditSnapshot(this, this));
        }
        if (ruleList != null) {
            Object found = null;
            int size = ruleList.size();
            int minDistance = 65535;
            RectRegion[] matched = new RectRegion[size];
            for (int index = 0; index < size; index++) {
                RectRegion region = (RectRegion) ruleList.get(index);
                CellRange[] ranges = region.getRects();
                // Any region whose relation to the cell is non-zero ends the method.
                if (region.getRelation(cell) != 0) {
                    return;
                }
                for (int k = 0; k < ranges.length; k++) {
                    CellRange range = ranges[k];
                    int depth;
                    // Rectangles taller than two rows are searched up to three rows above the
                    // cell, others one row; the cell found must be empty and inside the rectangle,
                    // and the sheet's checkAction for the rectangles must return null.
                    if (range.getRowCount() > 2) {
                        depth = 3;
                    } else {
                        depth = 1;
                    }
                    for (int distance = 1; distance <= depth; distance++) {
                        int aboveRow = row - distance;
                        if (aboveRow > -1 && range.contains(aboveRow, col) && sheet.getCellObject(aboveRow, col) == null) {
                            if (minDistance > aboveRow) {
                                minDistance = distance;
                                if (sheet.getSheet().checkAction(sheets, cellRanges, sheets, ranges, "R", 43, true) != null) {
                                    break;
                                }
                                if (range.getRowCount() >= 3) {
                                    if (count <= matched.length - 1) {
                                        matched[count] = region;
                                        count++;
                                    }
                                    break;
                                }
                            } else if (minDistance == distance) {
                                if (sheet.getSheet().checkAction(sheets, cellRanges, sheets, region.getRects(), "R", 43, true) != null || count > matched.length - 1) {
                                    break;
                                }
                                matched[count] = region;
                                count++;
                                break;
                            }
                        }
                    }
                }
            }
            // With no region found above, the search repeats to the left by columns with the same
            // depth rule.
            if (count == 0) {
                byRow = false;
                minDistance = 65535;
            }
            if (!byRow) {
                for (int index = 0; index < size; index++) {
                    RectRegion region = (RectRegion) ruleList.get(index);
                    CellRange[] ranges = region.getRects();
                    for (int k = 0; k < ranges.length; k++) {
                        CellRange range = ranges[k];
                        int depth;
                        if (range.getColumnCount() > 2) {
                            depth = 3;
                        } else {
                            depth = 1;
                        }
                        for (int distance = 1; distance < depth + 1; distance++) {
                            if (col - distance > 0 && region.containsPoint(row, col - distance) && sheet.getCellObject(row, col - distance) == null) {
                                if (minDistance > distance) {
                                    if (sheet.getSheet().checkAction(sheets, cellRanges, sheets, ranges, "R", 43, true) != null) {
                                        break;
                                    }
                                    if (range.getColumnCount() >= 3) {
                                        minDistance = distance;
                                        if (count <= matched.length - 1) {
                                            matched[count] = region;
                                            count++;
                                        }
                                        break;
                                    }
                                } else if (minDistance == distance) {
                                    if (sheet.getSheet().checkAction(sheets, cellRanges, sheets, region.getRects(), "R", 43, true) != null || count > matched.length - 1) {
                                        break;
                                    }
                                    matched[count] = region;
                                    count++;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Each matched region grows to the cell when canExpand allows it, then its rectangles
            // are merged where mergeRangesColumn can join all of them.
            if (count != 0) {
                for (int index = 0; index < count; index++) {
                    if (matched[index].canExpand(row, col, row, col, byRow, sheet)) {
                        matched[index].expand(row, col, row, col);
                    }
                }
            }
            for (int index = 0; index < count; index++) {
                matched[index].setRects(mergeRangesColumn(matched[index].getRects()));
            }
            return;
        }
    }

    // 向下填充时，把源区域所在的规则扩展到目标区域的末行
    private void extendRulesDown(CellRange source, CellRange target, CompoundEdit ce) {
        Vector ruleList = this.rules;
        if (ruleList == null) {
            return;
        }
        int firstCol = source.getStartColumn();
        int firstRow = source.getStartRow();
        int lastRow = source.getEndRow();
        int lastCol = source.getEndColumn();
        int columnCount = source.getColumnCount();
        // offset is how far the target reaches below the source's last row; the band from that row
        // to the target's end must be free of formulas, content objects and shapes.
        int offset = target.getEndRow() - lastRow;
        CellRange added = new CellRange(lastRow, firstCol, target.getEndRow(), lastCol);
        for (int r = added.getStartRow(); r <= added.getEndRow(); r++) {
            for (int c = added.getStartColumn(); c <= added.getEndColumn(); c++) {
                Object o = sheet.getCellObject(r, c);
                if (o instanceof SheetStorage || o instanceof ContentObject || o instanceof ShapeObject) {
                    return;
                }
            }
        }
        int size = ruleList.size();
        for (int index = 0; index < size; index++) {
            RectRegion region = (RectRegion) ruleList.get(index);
            int newExtent = region.getExtent() + offset;
            CellRange[] ranges = region.getRects().clone();
            // Only regions whose first rectangle lies inside the source are extended: for each
            // source column whose strip below the first row has relation 2 with the region, the
            // first rectangle's bottom moves down by offset, with a RuleRangeEdit for undo.
            if (source.contains(ranges[0])) {
                for (int c = firstCol; c < firstCol + columnCount; c++) {
                    if (region.getRelation(new CellRange(firstRow + 1, c, lastRow, c)) == 2 && newExtent > region.getExtent()) {
                        ce.addEdit(new RuleRangeEdit(this, region, true));
                        ranges[0].setBottom(ranges[0].getEndRow() + offset);
                        region.setRects(ranges);
                    }
                }
            }
        }
    }

    /**
     * One snapshot, then every region is shifted for each inserted range, and setRules resets the
     * per-cell cache.
     */
    private void insertRows(CellRange[] updRanges, CompoundEdit ce) {
        if (ce != null) {
            ce.addEdit(new RangeEditSnapshot(this, this));
        }
        for (CellRange range : updRanges) {
            setRules(collectRowInsertions(range.getStartRow(), range.getRowCount()));
        }
    }

    /**
     * Builds a new vector from the last region to the first, so each call reverses the stored
     * order; insertRowSpans without a column limit moves or stretches the rectangles in place.
     */
    private Vector collectRowInsertions(int row, int num) {
        if (this.rules == null) {
            return null;
        }
        Vector updateRangeList = new Vector<>();
        for (int j = this.rules.size() - 1; j >= 0; j--) {
            RectRegion region = (RectRegion) this.rules.elementAt(j);
            if (region != null) {
                updateRangeList.add(insertRowSpans(row, num, -1, -1, region));
            }
        }
        return updateRangeList;
    }

    /**
     * The deleted area is first cleared through updateRanges with the edit passed on, then
     * rectangles are shifted up; regions left with nothing are disposed and dropped.
     */
    private void deleteRows(CellRange[] updRanges, CompoundEdit ce) {
        updateRanges(updRanges, ce);
        for (CellRange range : updRanges) {
            setRules(collectRowDeletions(range.getStartRow(), range.getRowCount()));
        }
    }

    private Vector collectRowDeletions(int row, int num) {
        if (this.rules == null) {
            return null;
        }
        Vector updateRangeList = new Vector<>();
        for (int j = this.rules.size() - 1; j >= 0; j--) {
            RectRegion region = (RectRegion) this.rules.elementAt(j);
            if (region != null) {
                RectRegion rg = deleteRangeFromDoor(row, num, -1, -1, region);
                if (rg != null) {
                    updateRangeList.add(rg);
                } else {
                    region.dispose(sheet);
                }
            }
        }
        return updateRangeList;
    }

    /**
     * One snapshot, then every region is shifted for each inserted column range.
     */
    private void insertColumns(CellRange[] updRanges, CompoundEdit ce) {
        if (ce != null) {
            ce.addEdit(new RangeEditSnapshot(this, this));
        }
        for (CellRange range : updRanges) {
            setRules(collectColumnInsertions(range.getStartColumn(), range.getColumnCount()));
        }
    }

    /**
     * Same walk as collectRowInsertions for columns, again reversing the stored order.
     */
    private Vector collectColumnInsertions(int col, int num) {
        if (this.rules == null) {
            return null;
        }
        Vector updateRangeList = new Vector<>();
        for (int j = this.rules.size() - 1; j >= 0; j--) {
            RectRegion region = (RectRegion) this.rules.elementAt(j);
            if (region != null) {
                updateRangeList.add(insertColumnSpans(col, num, -1, -1, region));
            }
        }
        return updateRangeList;
    }

    /**
     * 插入列时调整规则区域；startRow 小于 0 时表示整列插入，否则只在 startRow 到 endRow 之间插入，
     * 区域会被切分。
     */
    private RectRegion insertColumnSpans(int col, int spNum, int startRow, int endRow, RectRegion region) {
        CellRange[] ranges = region.getRects();
        new CellRange();
        CellRange oldRect = (CellRange) ranges[0].clone();
        for (int i = 0; i < ranges.length; i++) {
            CellRange range = ranges[i];
            int l = range.getStartColumn();
            int r = range.getEndColumn();
            // Rectangles spanning every column are left alone. A rectangle is touched when the
            // insertion column is at most one past its right edge and, for a partial insertion,
            // the rows overlap. Example: columns 1 to 3 with 2 columns inserted at 2 become 1 to
            // 5; inserted at 1 they become 3 to 5.
            if ((l != 0 || r != 16383) && col <= range.getRight() + 1
                    && (startRow < 0 || startRow <= range.getBottom() && endRow >= range.getTop())) {
                // When the inserted rows cover only part of the rectangle, the rows outside them
                // are split off into new rectangles appended to the region, and only the
                // overlapping band is shifted.
                if (startRow >= 0 && (startRow > range.getTop() || endRow < range.getBottom())) {
                    if (startRow <= range.getTop()) {
                        CellRange addRect = new CellRange(endRow + 1, l, range.getBottom(), r);
                        CellRange[] rects = region.getRects();
                        CellRange[] newRects = new CellRange[rects.length + 1];
                        System.arraycopy(rects, 0, newRects, 0, rects.length);
                        newRects[rects.length] = addRect;
                        // Edges are clamped at column 16383, the last column.
                        if (col < l + 1) {
                            range.setLeft(l + spNum <= 16383 ? l + spNum : 16383);
                        }
                        range.setRight(r + spNum <= 16383 ? r + spNum : 16383);
                        range.setBottom(endRow);
                        region.setRects(newRects);
                    } else if (endRow >= range.getBottom()) {
                        CellRange addRect = new CellRange(range.getTop(), l, startRow - 1, r);
                        CellRange[] rects = region.getRects();
                        CellRange[] newRects = new CellRange[rects.length + 1];
                        System.arraycopy(rects, 0, newRects, 0, rects.length);
                        newRects[rects.length] = addRect;
                        if (col < l + 1) {
                            range.setLeft(l + spNum <= 16383 ? l + spNum : 16383);
                        }
                        range.setRight(r + spNum <= 16383 ? r + spNum : 16383);
                        range.setTop(startRow);
                        region.setRects(newRects);
                    } else {
                        CellRange addRect = new CellRange(range.getTop(), l, startRow - 1, r);
                        CellRange addRect2 = new CellRange(endRow + 1, l, range.getBottom(), r);
                        CellRange[] rects = region.getRects();
                        CellRange[] newRects = new CellRange[rects.length + 2];
                        System.arraycopy(rects, 0, newRects, 0, rects.length);
                        newRects[rects.length] = addRect;
                        newRects[rects.length + 1] = addRect2;
                        if (col < l + 1) {
                            range.setLeft(l + spNum <= 16383 ? l + spNum : 16383);
                        }
                        range.setRight(r + spNum <= 16383 ? r + spNum : 16383);
                        range.setTop(startRow);
                        range.setBottom(endRow);
                        region.setRects(newRects);
                    }
                } else {
                    if (col < l + 1) {
                        range.setLeft(l + spNum <= 16383 ? l + spNum : 16383);
                    }
                    range.setRight(r + spNum <= 16383 ? r + spNum : 16383);
                }
            }
        }
        // The first rectangle as it was before the change is sent to the format manager for
        // refresh.
        Vector changed = new Vector<>();
        changed.add(oldRect);
        sheet.getFormatManager().refreshRanges(changed, true);
        return region;
    }

    /**
     * Clears the deleted columns first, then shifts the remaining rectangles left.
     */
    private void deleteColumns(CellRange[] updRanges, CompoundEdit ce) {
        updateRanges(updRanges, ce);
        for (CellRange range : updRanges) {
            setRules(collectColumnDeletions(range.getStartColumn(), range.getColumnCount()));
        }
    }

    /**
     * Regions that lose every rectangle are disposed; the rest form the new vector in reverse
     * order.
     */
    private Vector collectColumnDeletions(int col, int num) {
        if (this.rules == null) {
            return null;
        }
        Vector updateRangeList = new Vector<>();
        for (int j = this.rules.size() - 1; j >= 0; j--) {
            RectRegion region = (RectRegion) this.rules.elementAt(j);
            if (region != null) {
                RectRegion rg = removeColumnSpans(col, num, -1, -1, region);
                if (rg != null) {
                    updateRangeList.add(rg);
                } else {
                    region.dispose(sheet);
                }
            }
        }
        return updateRangeList;
    }

    /**
     * 删除列时调整规则区域；区域被全部删除且只剩这一个矩形时返回 null。
     */
    private RectRegion removeColumnSpans(int col, int spNum, int startRow, int endRow, RectRegion region) {
        int unusedCount = 0;
        int oldEnd = col + spNum - 1;
        CellRange[] ranges = region.getRects();
        // Walks backwards because dropping a rectangle rebuilds the region's array; lower indexes
        // stay valid for the copy.
        for (int i = ranges.length - 1; i >= 0; i--) {
            CellRange range = ranges[i];
            int l = range.getStartColumn();
            int r = range.getEndColumn();
            int currentSpanNum = r - l + 1;
            if (col <= range.getRight() && (startRow < 0 || startRow <= range.getBottom() && endRow >= range.getTop())) {
                // With columns col to oldEnd deleted: a rectangle right of the block moves left by
                // spNum (5..8 minus 2..3 gives 3..6); one starting inside and ending beyond keeps
                // its part past the block from col (3..8 minus 2..4 gives 2..5); one inside the
                // block is dropped; one covering it shrinks by spNum (1..8 minus 2..3 gives 1..6);
                // one ending inside keeps its part left of col.
                if (l > col && r > oldEnd) {
                    if (l >= oldEnd) {
                        if (startRow >= 0 && (startRow > range.getTop() || endRow < range.getBottom())) {
                            if (startRow <= range.getTop()) {
                                CellRange addRect = new CellRange(endRow + 1, l, range.getBottom(), r);
                                CellRange[] rects = region.getRects();
                                CellRange[] newRects = new CellRange[rects.length + 1];
                                System.arraycopy(rects, 0, newRects, 0, rects.length);
                                newRects[rects.length] = addRect;
                                range.setLeft(l - spNum);
                                range.setRight(r - spNum);
                                range.setBottom(endRow);
                                region.setRects(newRects);
                            } else if (endRow >= range.getBottom()) {
                                CellRange addRect = new CellRange(range.getTop(), l, startRow - 1, r);
                                CellRange[] rects = region.getRects();
                                CellRange[] newRects = new CellRange[rects.length + 1];
                                System.arraycopy(rects, 0, newRects, 0, rects.length);
                                newRects[rects.length] = addRect;
                                range.setLeft(l - spNum);
                                range.setRight(r - spNum);
                                range.setTop(startRow);
                                region.setRects(newRects);
                            } else {
                                CellRange addRect = new CellRange(range.getTop(), l, startRow - 1, r);
                                CellRange addRect2 = new CellRange(endRow + 1, l, range.getBottom(), r);
                                CellRange[] rects = region.getRects();
                                CellRange[] newRects = new CellRange[rects.length + 2];
                                System.arraycopy(rects, 0, newRects, 0, rects.length);
                                newRects[rects.length] = addRect;
                                newRects[rects.length + 1] = addRect2;
                                range.setLeft(l - spNum);
                                range.setRight(r - spNum);
                                range.setTop(startRow);
                                range.setBottom(endRow);
                                region.setRects(newRects);
                            }
                        } else {
                            range.setLeft(l - spNum);
                            range.setRight(r - spNum);
                        }
                    } else {
                        int offset = r - oldEnd;
                        range.setLeft(col);
                        range.setRight(col + offset - 1);
                    }
                } else if (l >= col && r <= oldEnd) {
                    if (ranges.length == 1) {    // 要考虑全部删除
                        return null;
                    }
                    // 去掉被整个删除的矩形
                    CellRange[] rects = region.getRects();
                    CellRange[] newRects = new CellRange[rects.length - 1];
                    System.arraycopy(rects, 0, newRects, 0, i);
                    System.arraycopy(rects, i + 1, newRects, i, rects.length - i - 1);
                    region.setRects(newRects);
                } else if (l < col && r >= oldEnd) {
                    range.setRight(l + (currentSpanNum - spNum) - 1);
                } else if (l < col && r < oldEnd && r > col) {
                    range.setRight(l + (col - l) - 1);
                }
            }
        }
        return region;
    }

    /**
     * For each range, rows are inserted only within its columns, and the regions are replaced by
     * the result.
     */
    private void updateRangesForCells(CellRange[] updRanges, CompoundEdit ce) {
        for (CellRange range : updRanges) {
            setRules(collectAffectedRanges(range.getStartRow(), range.getStartColumn(),
                    range.getRowCount(), range.getColumnCount(), ce, true));
        }
    }

    /**
     * @param start 插入的位置
     * @param start1 插入的开始列
     * @param spNum 插入的行数
     */
    private Vector collectAffectedRanges(int start, int start1, int spNum, int colNum, CompoundEdit ce, boolean isInsert) {
        if (this.rules == null) {
            return null;
        }
        Vector updateRangeList = new Vector<>();
        int end1 = start1 + colNum - 1;
        for (int j = this.rules.size() - 1; j >= 0; j--) {
            RectRegion region = (RectRegion) this.rules.elementAt(j);
            if (region == null) {
                continue;
            }
            boolean isMatched = false;
            CellRange[] ranges = region.getRects();
            for (int i = 0, len = ranges.length; i < len; i++) {
                CellRange range = ranges[i];
                if (isInsert) {
                    // On insert a region is affected when some rectangle overlaps the columns and
                    // start is at most one past its bottom; otherwise the rectangle must intersect
                    // the block or end on the row just above it.
                    if (start > range.getBottom() + 1 || start1 > range.getRight() || end1 < range.getLeft()) {
                        continue;
                    }
                } else {
                    if (!range.intersects(new CellRange(start, start1, start + spNum - 1, start1 + colNum - 1))
                            && (start != range.getBottom() + 1 || start1 > range.getRight() || end1 < range.getLeft())) {
                        continue;
                    }
                }
                isMatched = true;
                break;
            }
            if (isMatched) {
                // A snapshot is pushed for every affected region.
                if (ce != null) {
                    ce.addEdit(new RangeEditSnapshot(this, this));
                }
                updateRangeList.add(insertRowSpans(start, spNum, start1, end1, region));
            } else {
                updateRangeList.add(region);
            }
        }
        return updateRangeList;
    }

    /**
     * 插入行时调整规则区域；start1 小于 0 时表示整行插入，否则只在 start1 到 end1 之间插入，
     * 区域会被切分。
     */
    private RectRegion insertRowSpans(int row, int spNum, int start1, int end1, RectRegion region) {
        CellRange[] ranges = region.getRects();
        new CellRange();
        CellRange oldRect = (CellRange) ranges[0].clone();
        for (int i = 0; i < ranges.length; i++) {
            CellRange range = ranges[i];
            int t = range.getTop();
            int b = range.getBottom();
            // Rectangles spanning every row are left alone. Example: rows 4 to 6 with 3 rows
            // inserted at 5 become 4 to 9; inserted at 4 they become 7 to 9. For a partial
            // insertion the columns outside start1 to end1 are split off unshifted.
            if ((t != 0 || b != 1048575) && row <= range.getBottom() + 1
                    && (start1 < 0 || start1 <= range.getRight() && end1 >= range.getLeft())) {
                if (start1 >= 0 && (start1 > range.getLeft() || end1 < range.getRight())) {
                    if (start1 <= range.getLeft()) {
                        CellRange addRect = new CellRange(t, end1 + 1, b, range.getRight());
                        CellRange[] rects = region.getRects();
                        CellRange[] newRects = new CellRange[rects.length + 1];
                        System.arraycopy(rects, 0, newRects, 0, rects.length);
                        newRects[rects.length] = addRect;
                        // Edges are clamped at row 1048575, the last row.
                        if (row < t + 1) {
                            range.setTop(t + spNum <= 1048575 ? t + spNum : 1048575);
                        }
                        range.setBottom(b + spNum <= 1048575 ? b + spNum : 1048575);
                        range.setRight(end1);
                        region.setRects(newRects);
                    } else if (end1 >= range.getRight()) {
                        CellRange addRect = new CellRange(t, range.getLeft(), b, start1 - 1);
                        CellRange[] rects = region.getRects();
                        CellRange[] newRects = new CellRange[rects.length + 1];
                        System.arraycopy(rects, 0, newRects, 0, rects.length);
                        newRects[rects.length] = addRect;
                        if (row < t + 1) {
                            range.setTop(t + spNum <= 1048575 ? t + spNum : 1048575);
                        }
                        range.setBottom(b + spNum <= 1048575 ? b + spNum : 1048575);
                        range.setLeft(start1);
                        region.setRects(newRects);
                    } else {    // 切断重写矩形区域
                        CellRange addRect = new CellRange(t, range.getLeft(), b, start1 - 1);
                        CellRange addRect2 = new CellRange(t, end1 + 1, b, range.getRight());
                        CellRange[] rects = region.getRects();
                        CellRange[] newRects = new CellRange[rects.length + 2];
                        System.arraycopy(rects, 0, newRects, 0, rects.length);
                        newRects[rects.length] = addRect;
                        newRects[rects.length + 1] = addRect2;
                        if (row < t + 1) {
                            range.setTop(t + spNum <= 1048575 ? t + spNum : 1048575);
                        }
                        range.setBottom(b + spNum <= 1048575 ? b + spNum : 1048575);
                        range.setLeft(start1);
                        range.setRight(end1);
                        region.setRects(newRects);
                    }
                } else {
                    if (row < t + 1) {
                        range.setTop(t + spNum <= 1048575 ? t + spNum : 1048575);
                    }
                    range.setBottom(b + spNum <= 1048575 ? b + spNum : 1048575);
                }
            }
        }
        Vector changed = new Vector<>();
        changed.add(oldRect);
        sheet.getFormatManager().refreshRanges(changed, true);
        return region;
    }

    /**
     * Builds a new vector from the last region to the first, each passed through subtractRange.
     */
    private Vector collectSubtractions(CellRange range, CellRange other, CompoundEdit ce) {
        if (this.rules == null) {
            return null;
        }
        Vector updateRangeList = new Vector<>();
        for (int j = this.rules.size() - 1; j >= 0; j--) {
            RectRegion region = (RectRegion) this.rules.elementAt(j);
            if (region != null) {
                updateRangeList.add(subtractRange(range, other, region));
            }
        }
        return updateRangeList;
    }

   /**
    * Removes range from each rectangle that intersects it, keeping the leftover pieces from
    * computeDifference; a piece below the range within its columns grows by one row, and a
    * rectangle equal to the range moves down by its own height. Rectangles touching only nextRange
    * are split at the range's columns with the inner part moved down one row. The region's
    * rectangles are replaced only when some piece was produced.
    */
   private RectRegion subtractRange(CellRange range, CellRange nextRange, RectRegion region) {
      int firstRow = range.getFirstRow();
      int firstCol = range.getFirstColumn();
      int lastRow = range.getLastRow();
      int lastCol = range.getLastColumn();
      int colSpan = lastCol - firstCol;
      int rowSpan = lastRow - firstRow;
      Vector pieces = new Vector();
      CellRange[] ranges = region.getRanges();

      for (int index = 0; index < ranges.length; index++) {
         CellRange current = ranges[index];
         if (current != null) {
            int curFirstRow = current.getFirstRow();
            int curFirstCol = current.getFirstColumn();
            int curLastRow = current.getLastRow();
            int curLastCol = current.getLastColumn();
            int curColSpan = curLastCol - curFirstCol;
            int curRowSpan = curLastRow - curFirstRow;
            // whole-column ranges are left as they are
            if (curFirstRow != 0 || curLastRow != 1048575) {
               if (range.intersects(current)) {
                  Rectangle currentRect = new Rectangle(curFirstCol, curFirstRow, curColSpan + 1, curRowSpan + 1);
                  Rectangle rangeRect = new Rectangle(firstCol, firstRow, colSpan + 1, rowSpan + 1);
                  Rectangle[] rest = SwingUtilities.computeDifference(currentRect, rangeRect);
                  // Since the two intersect, an empty difference means the rectangle lies inside
                  // the range.
                  if (rest.length != 0) {
                     for (int k = 0; k < rest.length; k++) {
                        Rectangle part = rest[k];
                        CellRange piece = new CellRange(part.y, part.x, part.height + part.y - 1, part.x + part.width - 1);
                        if (piece.getFirstRow() > lastRow && piece.getFirstColumn() >= firstCol && piece.getLastColumn() <= lastCol) {
                           piece.setLastRow(piece.getLastRow() + 1);
                        }

                        pieces.add(piece);
                     }
                  } else if (currentRect.equals(rangeRect)) {
                     pieces.add(new CellRange(firstRow + current.getRowCount(), firstCol, lastRow + current.getRowCount(), lastCol));
                  }
               } else if (nextRange.intersects(current)) {
                  if (curFirstCol < firstCol && curLastCol > lastCol) {
                     CellRange left = new CellRange(curFirstRow, curFirstCol, curLastRow, firstCol);
                     CellRange middle = new CellRange(curFirstRow + 1, firstCol, curLastRow + 1, lastCol);
                     CellRange right = new CellRange(curFirstRow, lastCol, curLastRow, curLastCol);
                     pieces.add(left);
                     pieces.add(middle);
                     pieces.add(right);
                  } else if (curFirstCol >= firstCol && curLastCol <= lastCol) {
                     pieces.add(new CellRange(curFirstRow + 1, curFirstCol, curLastRow + 1, curLastCol));
                  } else if (curFirstCol < firstCol && curLastCol < lastCol) {
                     CellRange left = new CellRange(curFirstRow, curFirstCol, curLastRow, firstCol);
                     CellRange shifted = new CellRange(curFirstRow + 1, firstCol, curLastRow + 1, curLastCol);
                     pieces.add(left);
                     pieces.add(shifted);
                  } else if (curFirstCol > firstCol && curLastCol > lastCol) {
                     CellRange shifted = new CellRange(curFirstRow + 1, curFirstCol, curLastRow + 1, lastCol);
                     CellRange right = new CellRange(curFirstRow, lastCol, curLastRow, curLastCol);
                     pieces.add(shifted);
                     pieces.add(right);
                  }
               }
            }
         }
      }

      if (pieces.size() != 0) {
         CellRange[] result = new CellRange[pieces.size()];
         pieces.toArray(result);
         region.setRects(result);
      }

      return region;
   }

   private void shiftAll(CellRange[] ranges, CompoundEdit edit) {
      for (CellRange range : ranges) {
         this.shiftRanges(range, edit);
      }
   }

   /**
    * Closes the gap left by removed: rectangles it touches are cut with cutRange, and rectangles
    * starting below it whose first or last column falls within its columns move up by its row
    * count. Example: removing rows 2 to 4 moves a rectangle at rows 10 to 12 to rows 7 to 9.
    */
   private void shiftRanges(CellRange removed, CompoundEdit edit) {
      if (this.rules == null) {
         return;
      }

      int firstCol = removed.getFirstColumn();
      int lastRow = removed.getLastRow();
      int lastCol = removed.getLastColumn();
      int rowCount = removed.getRowCount();
      int count = this.rules.size();
      if (edit != null) {
         edit.addEdit(new RangeEditSnapshot(this, this));
      }

      for (int index = 0; index < count; index++) {
         RectRegion region = (RectRegion)this.rules.get(index);
         if (region != null) {
            CellRange[] ranges = region.getRanges();

            for (int k = 0; k < ranges.length; k++) {
               CellRange current = ranges[k];
               int curFirstRow = current.getFirstRow();
               int curFirstCol = current.getFirstColumn();
               int curLastRow = current.getLastRow();
               int curLastCol = current.getLastColumn();
               if (current.intersects(removed)) {
                  region.cutRange(removed);
               } else if (curFirstRow > lastRow && (curFirstCol <= lastCol && curFirstCol >= firstCol || curLastCol <= lastCol && curLastCol >= firstCol)) {
                  // A rectangle inside the removed columns is replaced in the array directly.
                  if (curFirstCol >= firstCol && curLastCol <= lastCol) {
                     ranges[k] = new CellRange(curFirstRow - rowCount, curFirstCol, curLastRow - rowCount, curLastCol);
                  } else {
                     // split off the columns outside the removed range and move up the rest
                     region.subtractArea(region, current);
                     Vector parts = new Vector();
                     int startCol = curFirstCol;
                     int endCol = curLastCol;
                     if (curFirstCol < firstCol) {
                        CellRange left = new CellRange(curFirstRow, curFirstCol, curLastRow, firstCol);
                        startCol = firstCol;
                        region.addRange(curFirstRow, curFirstCol, curLastRow, firstCol);
                        parts.add(left);
                     }

                     if (curLastCol > lastCol) {
                        CellRange right = new CellRange(curFirstRow, lastCol, curLastRow, curLastCol);
                        endCol = lastCol;
                        region.addRange(curFirstRow, lastCol, curLastRow, curLastCol);
                        parts.add(right);
                     }

                     CellRange moved = new CellRange(curFirstRow - rowCount, startCol, curLastRow - rowCount, endCol);
                     region.addRange(curFirstRow - rowCount, startCol, curLastRow - rowCount, endCol);
                     parts.add(moved);
                  }
               }
            }
         }
      }
   }

   /**
    * For each range, columns are inserted only within its rows and the regions are replaced
    * through setRegions.
    */
   private void shiftRangesByRows(CellRange[] ranges, CompoundEdit edit) {
      if (edit != null) {
         edit.addEdit(new RangeEditSnapshot(this, this));
      }

      for (CellRange range : ranges) {
         int row = range.getFirstRow();
         int col = range.getFirstColumn();
         int rowCount = range.getRowCount();
         int colCount = range.getColumnCount();
         Vector regions = this.overlappingRanges(row, col, rowCount, colCount);
         this.setRegions(regions);
      }
   }

   /**
    * A region is affected when a rectangle overlaps the rows and ends no more than one column
    * before col; affected regions pass through insertColumnSpans limited to those rows. The result
    * lists regions from last to first.
    */
   public Vector overlappingRanges(int row, int col, int rowCount, int colCount) {
      if (this.rules == null) {
         return null;
      }

      int endRow = row + rowCount - 1;
      Vector result = new Vector();
      int count = this.rules.size();

      for (int index = count - 1; index >= 0; index--) {
         RectRegion region = (RectRegion)this.rules.elementAt(index);
         if (region != null) {
            boolean overlaps = false;

            for (CellRange range : region.getRanges()) {
               if (col <= range.getEndColumn() + 1 && row <= range.getEndRow() && endRow >= range.getStartRow()) {
                  overlaps = true;
                  break;
               }
            }

            if (overlaps) {
               RectRegion changed = this.insertColumnSpans(col, colCount, row, endRow, region);
               result.add(changed);
            } else {
               result.add(region);
            }
         }
      }

      return result;
   }

   /**
    * Clears each range first, then deletes columns only within its rows; regions that lose
    * everything are disposed.
    */
   private void refreshRangesAfter(CellRange[] ranges, CompoundEdit edit) {
      this.updateRanges(ranges, edit);

      for (CellRange range : ranges) {
         int row = range.getFirstRow();
         int col = range.getFirstColumn();
         int rowCount = range.getRowCount();
         int colCount = range.getColumnCount();
         Vector regions = this.collectOverlapping(row, col, rowCount, colCount);
         this.setRegions(regions);
      }
   }

   /**
    * Same overlap test as overlappingRanges but without the one-column allowance, followed by
    * removeColumnSpans limited to the rows.
    */
   private Vector collectOverlapping(int row, int col, int rowCount, int colCount) {
      if (this.rules == null) {
         return null;
      }

      Vector result = new Vector();
      int endRow = row + rowCount - 1;
      int count = this.rules.size();

      for (int index = count - 1; index >= 0; index--) {
         RectRegion region = (RectRegion)this.rules.elementAt(index);
         if (region != null) {
            boolean overlaps = false;

            for (CellRange range : region.getRanges()) {
               if (col <= range.getEndColumn() && row <= range.getEndRow() && endRow >= range.getStartRow()) {
                  overlaps = true;
                  break;
               }
            }

            if (overlaps) {
               RectRegion changed = this.removeColumnSpans(col, colCount, row, endRow, region);
               if (changed != null) {
                  result.add(changed);
               } else {
                  // the region lost all of its ranges
                  region.dispose(this.sheet);
               }
            } else {
               result.add(region);
            }
         }
      }

      return result;
   }

   /**
    * Gives the first row of range regions of its own: for each region touching that row, a copy of
    * its attributes over that single row is made, relocateRange is called with that row and the
    * full range, and the copies are added with each rule registered.
    */
   private void splitRange(CellRange range, CompoundEdit edit) {
      int row = range.getFirstRow();
      int firstCol = range.getFirstColumn();
      int lastCol = range.getLastColumn();
      Vector found = this.findRegions(row, firstCol, row, lastCol);
      Vector copies = new Vector();
      if (found != null) {
         int count = found.size();

         for (int index = 0; index < count; index++) {
            RectRegion region = (RectRegion)found.get(index);
            CellRange[] rowRanges = new CellRange[]{new CellRange(row, firstCol, row, lastCol)};
            CellAttrs attrs = (CellAttrs)region.getAttrs().clone();
            RectRegion copy = new RectRegion(rowRanges, attrs);
            copies.add(copy);
         }
      }

      if (edit != null) {
         edit.addEdit(new RangeEditSnapshot(this, this));
      }

      this.relocateRange(new CellRange(row, firstCol, row, lastCol), range, edit);
      if (!copies.isEmpty()) {
         for (int index = 0; index < copies.size(); index++) {
            RectRegion copy = (RectRegion)copies.get(index);
            ConditionalRule[] ruleList = copy.getAttrs().getRules();

            for (ConditionalRule rule : ruleList) {
               this.registerRule(rule);
            }

            this.rules.add(copy);
         }

         return;
      }
   }

   /**
    * Clears the conditional formats of each range's cells, passing the edit on.
    */
   private void updateRanges(CellRange[] ranges, CompoundEdit edit) {
      for (CellRange range : ranges) {
         this.clearFormats(range.getFirstRow(), range.getFirstColumn(), range.getRowCount(), range.getColumnCount(), edit);
      }
   }

   /**
    * When the other sheet has no instance yet and a rectangle here intersects range, a new empty
    * one is created; its constructor attaches it to that sheet.
    */
   private void checkConflict(CellRange range, SheetModel2 otherSheet) {
      if (otherSheet.getOperations(4) != null) {
         return;
      }

      int firstRow = range.getFirstRow();
      int firstCol = range.getFirstColumn();
      int lastRow = range.getLastRow();
      int lastCol = range.getLastColumn();
      int count = this.rules != null ? this.rules.size() : 0;

      for (int index = 0; index < count; index++) {
         RectRegion region = (RectRegion)this.rules.get(index);
         CellRange[] ranges = region.getRanges();

         for (int k = ranges.length - 1; k >= 0; k--) {
            CellRange current = ranges[k];
            if (current.intersects(firstRow, firstCol, lastRow, lastCol)) {
               new ConditionalFormat(otherSheet);
               return;
            }
         }
      }
   }

   /**
    * Copies the conditional formats of sourceRange in sourceSheet onto pasteRange of this sheet,
    * repeating them to tile the paste area and shifting their formulas. Only paste modes 0, 3, 6
    * and 8 are handled, and a non-null getCellValueChecked result stops the paste. Pasted rules
    * get the lowest priority numbers and existing ones move behind them.
    */
   private void pasteRange(CellRange pasteRange, SheetModel2 sourceSheet, CellRange sourceRange, int pasteMode, boolean transposeFlag, CompoundEdit edit) {
      if (sourceSheet == null) {
         return;
      }

      if (pasteMode != 0 && pasteMode != 3 && pasteMode != 8 && pasteMode != 6) {
         return;
      }

      if (this.sheet.getSheet().getCellValueChecked(this.sheet, pasteRange, 43, false) != null) {
         return;
      }

      int srcRow = sourceRange.getFirstRow();
      int srcCol = sourceRange.getFirstColumn();
      int srcRows = sourceRange.getRowCount();
      int srcCols = sourceRange.getColumnCount();
      int srcEndRow = sourceRange.getEndRow();
      int srcEndCol = sourceRange.getEndColumn();

      int pasteStartRow = pasteRange.getFirstRow();
      int pasteStartCol = pasteRange.getFirstColumn();
      int totalCols = pasteRange.getColumnCount();
      int maxRow = this.sheet.getRowLimit();
      // The paste's last row is clamped at the sheet's row limit.
      int pasteEndRow = pasteRange.getEndRow() > maxRow ? maxRow : pasteRange.getEndRow();
      int totalRows = pasteEndRow - pasteStartRow + 1;
      int pasteEndCol = pasteRange.getEndColumn();

      SpreadsheetView targetBook = this.sheet.getSheet();
      SpreadsheetView sourceBook = sourceSheet.getSheet();
      boolean sameBook = sourceBook == targetBook;
      boolean sameSheet = sourceSheet == this.sheet;
      // Same sheet: when no region overlaps the source there is nothing to copy, so the paste area
      // is only cut out of the existing regions. A rectangle partly outside it loses that area;
      // one inside it is removed, together with its region when it was the only rectangle.
      if (this.rules != null && sameBook && sameSheet && this.rules.size() > 0) {
         boolean sourceFormatted = false;

         for (int index = 0; index < this.rules.size(); index++) {
            if (((RectRegion)this.rules.get(index)).countOverlaps(sourceRange) != 0) {
               sourceFormatted = true;
               break;
            }
         }

         if (edit != null) {
            edit.addEdit(new RangeEditSnapshot(this, this));
         }

         if (!sourceFormatted) {
            // no format to copy: take the paste area out of the existing regions
            for (int index = this.rules.size() - 1; index >= 0; index--) {
               RectRegion region = (RectRegion)this.rules.get(index);
               RectRegion copy = (RectRegion)region.clone();

               for (int k = 0; k < copy.getRanges().length; k++) {
                  CellRange current = copy.getRanges()[k];
                  Rectangle currentRect = new Rectangle(current.getStartColumn(), current.getStartRow(), current.getColumnCount(), current.getRowCount());
                  Rectangle pasteRect = new Rectangle(pasteRange.getStartColumn(), pasteRange.getStartRow(), pasteRange.getColumnCount(), pasteRange.getRowCount());
                  Rectangle[] outside = SwingUtilities.computeDifference(currentRect, pasteRect);
                  Rectangle[] uncovered = SwingUtilities.computeDifference(pasteRect, currentRect);
                  if (outside.length != 0) {
                     region.subtractArea(region, pasteRange);
                  } else if (uncovered.length != 0 || currentRect.equals(pasteRect)) {
                     if (region.getRanges().length == 1) {
                        this.rules.remove(index);
                        break;
                     }

                     region.removeCell(region, current);
                  }
               }
            }

            return;
         }
      }

      // whole sheet copied onto whole sheet
      if (totalRows == 1048576 && totalCols == 16384 && totalRows == srcRows && totalCols == srcCols) {
         this.copyAllFrom(sourceSheet, false, edit);
         return;
      }

      // hasOverlap marks a source and target with the same columns and touching or overlapping
      // rows, or the same rows and touching or overlapping columns.
      boolean hasOverlap = false;
      if (srcCol == pasteStartCol && srcCols == totalCols && (srcRow == pasteEndRow || srcEndRow == pasteStartRow || srcRow < pasteStartRow && srcEndRow > pasteStartRow || pasteStartRow < srcRow && pasteEndRow > srcRow)) {
         hasOverlap = true;
      }

      if (srcRow == pasteStartRow && srcRows == totalRows && (srcCol == pasteEndCol || srcEndCol == pasteStartCol || srcCol < pasteStartCol && srcEndCol > pasteStartCol || pasteStartCol < srcCol && pasteEndCol > srcCol)) {
         hasOverlap = true;
      }

      // When no region touches the target, same-sheet source regions are deep-copied first so
      // clearing the target cannot change them, and the target is cleared unless source and target
      // overlap on one sheet.
      boolean targetFormatted = false;
      boolean actionCompleted = false;
      int ruleCount = this.rules != null ? this.rules.size() : 0;

      for (int index = 0; index < ruleCount; index++) {
         CellRange[] ranges = ((RectRegion)this.rules.elementAt(index)).getRanges();
         if (this.overlapsAny(pasteStartRow, pasteStartCol, pasteRange.getEndRow(), pasteRange.getEndColumn(), ranges)) {
            targetFormatted = true;
            break;
         }
      }

      Vector sourceRules = null;
      if (!targetFormatted) {
         if (sameSheet) {
            sourceRules = (Vector)SheetUtils.deepCopy(this.rules);
         }

         if (!hasOverlap || hasOverlap && !sameSheet) {
            this.clearFormats(pasteStartRow, pasteStartCol, totalRows, totalCols, edit);
            actionCompleted = true;
         }
      }

      // Otherwise the live source regions are used: the other sheet's conditional regions, or this
      // sheet's own vector.
      if (sourceRules == null) {
         sourceRules = sourceSheet != this.sheet ? sourceSheet.getConditionalRegions() : this.rules;
      }

      int sourceCount = sourceRules != null ? sourceRules.size() : 0;
      if (sourceCount == 0) {
         return;
      }

      // how often the source fits into the paste area
      int rowRepeats = transposeFlag ? totalRows / srcCols : totalRows / srcRows;
      // Example: a 2 x 3 source into a 5 x 6 area fits twice each way; in mode 3 a remainder adds
      // one more copy, so rows repeat 3 times (5 % 2 = 1) and columns twice. With transposeFlag
      // the source's width and height swap roles.
      int rowCopies = rowRepeats > 0 ? rowRepeats : 1;
      int colRepeats = transposeFlag ? totalCols / srcRows : totalCols / srcCols;
      int colCopies = colRepeats > 0 ? colRepeats : 1;
      if (pasteMode == 3) {
         if ((transposeFlag ? totalRows % srcCols : totalRows % srcRows) > 0) {
            rowCopies++;
         }

         if ((transposeFlag ? totalCols % srcRows : totalCols % srcCols) > 0) {
            colCopies++;
         }
      }

      if (edit != null) {
         // A ListSwapAction with the current rule vector is pushed before pasted regions are
         // added.
         edit.addEdit(new ListSwapAction(this.sheet, this.rules, 1));
      }

      int initialColCopies = colCopies;
      Vector copies = this.copyRegions(sourceRules);
      Vector pasted = new Vector();

      for (int index = 0; index < sourceCount; index++) {
         int rowTimes = rowCopies;
         int colTimes = initialColCopies;
         RectRegion source = (RectRegion)copies.get(index);
         CellRange[] ranges = source.getRanges();
         CellAttrs attrs = (CellAttrs)source.getAttrs().clone();
         RectRegion target = new RectRegion();
         target.setAttrs(attrs);

         for (int k = 0; k < ranges.length; k++) {
            CellRange current = ranges[k];
            Rectangle rangeRect = new Rectangle(current.getFirstColumn(), current.getFirstRow(), current.getColumnCount(), current.getRowCount());
            // part is the piece of this rectangle inside the source; rectangles that do not reach
            // into the source are skipped.
            Rectangle part = SwingUtilities.computeIntersection(srcCol, srcRow, srcCols, srcRows, (Rectangle)rangeRect.clone());
            if (part.width != 0 && part.height != 0) {
               // A rectangle covering the whole source in one direction is stretched across the
               // paste area in that direction instead of being repeated; with transposeFlag a
               // smaller piece has its width and height swapped.
               if (rowTimes == 1 && colTimes == 1 || rangeRect.x > srcCol || rangeRect.y > srcRow
                     || rangeRect.x + rangeRect.width < srcCol + srcCols || rangeRect.y + rangeRect.height < srcRow + srcRows) {
                  if (colTimes != 1 && rangeRect.x <= srcCol && rangeRect.x + rangeRect.width >= srcCol + srcCols) {
                     part.width = totalCols;
                     colTimes = 1;
                  } else if (rowTimes != 1 && rangeRect.y <= srcRow && rangeRect.y + rangeRect.height >= srcRow + srcRows) {
                     part.height = totalRows;
                     rowTimes = 1;
                  } else if (transposeFlag) {
                     int width = part.width;
                     part.width = part.height;
                     part.height = width;
                  }
               } else {
                  // the range covers the whole source: fill the paste area once
                  part.width = totalCols;
                  part.height = totalRows;
                  rowTimes = 1;
                  colTimes = 1;
               }

               // Pieces are clipped to the size of the paste area.
               part.width = part.width > totalCols ? totalCols : part.width;
               part.height = part.height > totalRows ? totalRows : part.height;

               for (int rowIndex = 0; rowIndex < rowTimes; rowIndex++) {
                  int rowOffset;
                  // rowOffset and colOffset move the piece from the source into copy rowIndex,
                  // colIndex. Example without transpose: source at row 2, two rows high, pasted at
                  // row 10 gives offset 8 for copy 0 and 10 for copy 1.
                  if (transposeFlag) {
                     rowOffset = pasteStartRow + rowIndex * srcCols + part.x - srcCol - part.y;
                  } else {
                     rowOffset = pasteStartRow + rowIndex * srcRows - srcRow;
                  }

                  for (int colIndex = 0; colIndex < colTimes; colIndex++) {
                     int colOffset;
                     if (transposeFlag) {
                        colOffset = pasteStartCol + colIndex * srcRows + part.y - srcRow - part.x;
                     } else {
                        colOffset = pasteStartCol + colIndex * srcCols - srcCol;
                     }

                     ConditionalRule[] ruleList = attrs.getRules();
                     if (ruleList != null) {
                        for (int r = ruleList.length - 1; r >= 0; r--) {
                           if (ruleList[r].getFormula1() instanceof SheetStorage) {
                              // Formula references move by the same displacement as the piece,
                              // measured from the rectangle's top-left.
                              ruleList[r].setFormula1(CellDrawing.offsetReferences((SheetStorage)ruleList[r].getFormula1(), rowOffset + part.y - rangeRect.y,
                                    colOffset + part.x - rangeRect.x, this.sheet, rangeRect.y, rangeRect.x, false, true));
                           }

                           if (ruleList[r].getFormula2() instanceof SheetStorage) {
                              ruleList[r].setFormula2(CellDrawing.offsetReferences((SheetStorage)ruleList[r].getFormula2(), rowOffset + part.y - rangeRect.y,
                                    colOffset + part.x - rangeRect.x, this.sheet, rangeRect.y, rangeRect.x, false, true));
                           }

                           if (ruleList[r] instanceof ColorScaleFormat) {
                              ColorScaleFormat scale = (ColorScaleFormat)ruleList[r];
                              if (scale.getFormula3() instanceof SheetStorage) {
                                 scale.setFormula3(CellDrawing.offsetReferences((SheetStorage)scale.getFormula3(), rowOffset + part.y - rangeRect.y,
                                       colOffset + part.x - rangeRect.x, this.sheet, rangeRect.y, rangeRect.x, false, true));
                              }
                           } else if (ruleList[r] instanceof DoorCondition) {
                              DoorCondition condition = (DoorCondition)ruleList[r];
                              if (condition.getValue(2) instanceof SheetStorage) {
                                 condition.setValue(2, CellDrawing.offsetReferences((SheetStorage)condition.getValue(2), rowOffset + part.y - rangeRect.y,
                                       colOffset + part.x - rangeRect.x, this.sheet, rangeRect.y, rangeRect.x, false, true));
                              }

                              if (condition.getValue(3) instanceof SheetStorage) {
                                 condition.setValue(3, CellDrawing.offsetReferences((SheetStorage)condition.getValue(3), rowOffset + part.y - rangeRect.y,
                                       colOffset + part.x - rangeRect.x, this.sheet, rangeRect.y, rangeRect.x, false, true));
                              }
                           }

                           if (!sameBook) {
                              // map the style into the target book
                              int styleIndex = AttrTable.adjustAttr(sourceBook.getSheetFlags(), targetBook.getSheetFlags(), 268435484, ruleList[r].getStyleIndex(), ruleList[r].getStyleIndex(), 0);
                              ruleList[r].setStyleIndex(styleIndex);
                           }

                           // Positive priorities are renumbered by reverse position in the array:
                           // the last rule gets 1 and the first gets the array length.
                           if (ruleList[r].getPriority() > 0) {
                              ruleList[r].setPriority(ruleList.length - r);
                           }
                        }

                        // A piece is placed when it does not land on the source rectangles, when
                        // the source is another sheet, or when the target was cleared; each
                        // placement pushes earlier pasted regions behind by this region's rule
                        // count. A same-sheet overlapping paste adds no rectangle here.
                        if (!this.overlapsAny(part.y + rowOffset, part.x + colOffset, part.y + rowOffset + part.height - 1, part.x + colOffset + part.width - 1, ranges)
                              || sourceSheet != this.sheet || actionCompleted) {
                           for (int p = 0; p < pasted.size(); p++) {
                              ConditionalRule[] earlier = ((RectRegion)pasted.get(p)).getAttrs().getRules();

                              for (int q = 0; q < earlier.length; q++) {
                                 earlier[q].setPriority(earlier[q].getPriority() + ruleList.length);
                              }
                           }

                           if (!hasOverlap || !sameSheet) {
                              if (target.getRanges() == null) {
                                 target.setRects(new CellRange[]{new CellRange(part.y + rowOffset, part.x + colOffset,
                                       part.y + rowOffset + part.height - 1, part.x + colOffset + part.width - 1)});
                              } else {
                                 target.addRange(part.y + rowOffset, part.x + colOffset, part.y + rowOffset + part.height - 1, part.x + colOffset + part.width - 1);
                              }
                           }
                        }
                     }
                  }
               }
            }
         }

         if (target.getRanges() != null) {
            pasted.add(target);
         }
      }

      // With an undo edit, same-sheet overlapping pastes move the existing regions instead of
      // adding copies, and other pastes apply the pasted regions. Without an edit, applyRegions is
      // used when regionsMatch holds and addRegions otherwise. adjustRanges runs first in every
      // branch, so existing rules fall behind the pasted ones.
      if (edit != null) {
         if (hasOverlap && sameSheet) {
            this.adjustRanges(pasted);
            this.moveRegions(this.rules, pasteRange, sourceRange, edit);
         } else {
            this.adjustRanges(pasted);
            this.applyRegions(pasted, edit);
         }
      } else if (this.regionsMatch(sourceRules, pasted)) {
         this.adjustRanges(pasted);
         this.applyRegions(pasted, null);
      } else {
         this.adjustRanges(pasted);
         this.addRegions(pasted);
      }
   }

   /**
    * Adds the total rule count of the pasted regions to every existing rule's priority. Example:
    * three pasted rules move existing priorities 1 and 2 to 4 and 5.
    */
   private void adjustRanges(Vector added) {
      int addedRules = 0;

      for (int index = 0; index < added.size(); index++) {
         RectRegion region = (RectRegion)added.get(index);
         addedRules += region.getAttrs().getRules().length;
      }

      if (this.rules != null) {
         int count = this.rules.size();

         for (int index = 0; index < count; index++) {
            RectRegion region = (RectRegion)this.rules.get(index);
            ConditionalRule[] ruleList = region.getAttrs().getRules();

            for (int k = 0; k < ruleList.length; k++) {
               ruleList[k].setPriority(ruleList[k].getPriority() + addedRules);
            }
         }
      }
   }

   /**
    * Returns the lowest priority among the last rule of each region, stopping early at 1; 0
    * without regions and -1 for an empty vector.
    */
   public int minRowOffset() {
      int min = -1;
      if (this.rules == null) {
         return 0;
      }

      int count = this.rules.size();
      int index = 0;

      while (index < count) {
         CellAttrs attrs = ((RectRegion)this.rules.get(index)).getAttrs();
         ConditionalRule[] ruleList = attrs.getRules();
         int priority = ruleList[ruleList.length - 1].getPriority();
         if (priority == 1) {
            return priority;
         }

         if (index == 0) {
            min = priority;
         } else if (priority < min) {
            min = priority;
         }

         index++;
      }

      return min;
   }

	/**
	 * Replaces this sheet's regions with clones of sm's, remapping style indices from sm's
	 * document to this one. With an edit, a move snapshots and clears sm's regions first, and this
	 * instance is snapshotted either way.
	 */
	private void copyShapesFrom(SheetModel2 sm, boolean isMove, CompoundEdit edit) {
		ConditionalFormat be = (ConditionalFormat) sm.getOperations(4);
		Vector v = be != null ? be.getRules() : null;
		if (v == null) {
			return;
		}
		if (edit != null) {
			// snapshot old, will be removed
			if (isMove) {
				edit.add(new RangeEditSnapshot(this, be, false));
				be.setRules(null);
			}
			// snapshot new
			edit.add(new RangeEditSnapshot(this, this, false));
		}
		Vector copy = new Vector();
		AttrTable at1 = sm.getSheet().getDocContext();
		AttrTable at2 = sheet.getSheet().getDocContext();
		for (int i = 0, size = v.size(); i < size; i++) {
			RectRegion rd = (RectRegion) v.get(i);
			rd = (RectRegion) rd.clone();
			if (rd != null) {
				ConditionalRule[] cfl = rd.getAttrs().getItems();
				for (int j = 0; j < cfl.length; j++) {
					if (cfl[j] == null) {
						continue;
					}
					int xfIndex = cfl[j].getStyleIndex();
					int newIndex = AttrTable.copyAttr(at1, at2, 268435484, xfIndex, 0);
					cfl[j].setStyleIndex(newIndex);
				}
				copy.add(rd);
			}
		}
		setRules(copy);
	}

	/**
	 * Turns the conditional result into plain cell formats inside range: for rules with a
	 * registered style, each cell that matches gets that style plus its fill color as its own
	 * entry; for type 0 and 1 rules, each cell with a color-scale color gets that background
	 * through RangeStyler.
	 */
	private void applyCellColors(CellRange range, SheetModel2 sheet) {
		Vector v = collectCellEntries(range);
		if (v == null) {
			return;
		}
		int rightside = this.sheet.getWidth() - 1;
		for (RangeSelection rs : (Vector<RangeSelection>) v) {
			ConditionalRule fd = rs.getFormat();
			int xfIndex = fd.getStyleIndex();
			if (xfIndex >= 1) {
				// copy the rule's cell style onto each covered cell
				Vector<CellRange> d = rs.getRanges();
				for (CellRange region : d) {
					CellRange intersect = region.intersection(range);
					if (intersect == null) {
						continue;
					}
					// Rows beyond this.sheet.getWidth() - 1 are not visited.
					int to = Math.min(rightside, intersect.getEndRow());
					int c1 = intersect.getStartCol(), c2 = intersect.getEndCol();
					for (int row = intersect.getStartRow(); row <= to; row++) {
						for (int col = c1; col <= c2; col++) {
							// The rectangle's top-left is the anchor for relative formulas.
							if (matchesRule(row, col, rs.getFormat(), region.getStartRow(), region.getStartCol())) {
								int src = sheet.resolveIndex(row, col);
								CellStyle2 sd = this.sheet.getSheet().getSheetFlags().getStyle(xfIndex);
								Color color = CellAttributes3.getFillColor(this.sheet.getSheet().getDocContext(), 268435479, sd.colorIndex);
								CellStyle2 up = sheet.getSheet().getSheetFlags().getStyle(src);
								if (up == null) {
									up = new CellStyle2(sheet.getSheet());
								}
								up.copyFrom(sd);
								if (color != null) {
									up.setBackground(sheet.getSheet(), color);
								}
								// The combined style is registered in the sheet's attribute store
								// and its index written to the cell.
								src = ((AttributeStore) sheet.getAttributeStore()).indexOfStyle(up);
								sheet.setCellEntry(row, col, src);
							}
						}
					}
				}
			} else if (fd.getType() == 0 || fd.getType() == 1) {
				Vector<CellRange> rsvector = rs.getRanges();
				for (CellRange rss : rsvector) {
					CellRange intcell = rss.intersection(range);
					if (intcell == null) {
						continue;
					}
					for (int row = intcell.getStartRow(); row <= intcell.getEndRow(); row++) {
						for (int col = intcell.getStartCol(); col <= intcell.getEndCol(); col++) {
							Color c = getConditionColor(row, col, rs);
							if (c != null) {
								CellStyle2 style = new CellStyle2(sheet);
								style.setBackground(sheet.getSheet(), c);
								RangeStyler.applyStyle(sheet.getSheet(), sheet, row, col, row, col, style, null);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * One RangeSelection per non-null rule of every region related to range, each spanning all of
	 * the region's rectangles; null when nothing qualifies.
	 */
	private Vector collectCellEntries(CellRange range) {
		if (rules == null) {
			return null;
		}
		int size = rules.size();
		if (size == 0) {
			return null;
		}

		Vector v = null;
		for (int k = 0; k < size; k++) {
			RectRegion region = (RectRegion) rules.elementAt(k);
			if (region.relationTo(range) <= 0) {
				continue;
			}
			ConditionalRule[] cf = region.getAttrs().getItems();
			if (cf == null) {
				continue;
			}
			int length = cf.length;
			if (length <= 0) {
				continue;
			}
			for (int j = 0; j < length; j++) {
				if (cf[j] == null) {
					continue;
				}
				Vector ranges = new Vector();
				for (CellRange r : region.getRects()) {
					ranges.add(r);
				}
				// combine ranges of region of conditional format objects
				if (v == null) {
					v = new Vector();
				}
				v.add(new RangeSelection(ranges, cf[j], 0));
			}
		}

		return v;
	}

	/**
	 * Moves conditional formats from dest in sheet sm to range in this sheet. A whole-sheet move
	 * hands everything over through copyShapesFrom. Otherwise the regions found are cloned and
	 * clipped to dest, dest is cut out of sm's regions and range out of this sheet's, formulas
	 * elsewhere that refer to the moved cells are updated, and the clones are shifted by the
	 * offset between the two areas and added.
	 */
	@SuppressWarnings("unchecked")
	private void moveShapes(CellRange range, SheetModel2 sm, CellRange dest, CompoundEdit edit) {
		int x1 = dest.getStartRow(), x2 = dest.getStartCol(), xs1 = dest.getRowCount(), xs2 = dest.getColumnCount();
		int y1 = x1 + xs1 - 1, y2 = x2 + xs2 - 1;
		int r1 = range.getStartRow(), r2 = range.getStartCol(), rs1 = range.getRowCount(), rs2 = range.getColumnCount();

		// whole sheet onto whole sheet
		if (xs1 == 1048576 && xs2 == 16384 && xs1 == rs1 && xs2 == rs2) {
			copyShapesFrom(sm, true, edit);
			return;
		}

		ConditionalFormat be = (ConditionalFormat) sm.getOperations(4);
		Vector srcRules = be != null ? be.getRules() : null;
		if (srcRules == null) {
			return;
		}

		int size = srcRules.size();
		if (size == 0) {
			return;
		}

		Vector addRules = new Vector();

		// snapshot old, will be removed
		if (edit != null) {
			if (sm != sheet) {
				edit.add(new RangeEditSnapshot(this, be));
			}
			// snapshot new
			edit.add(new RangeEditSnapshot(this, this));
		}

		boolean sameBook = sm.getSheet() == sheet.getSheet();
		AttrTable at1 = null;
		AttrTable at2 = null;
		if (!sameBook) {
			at1 = sm.getSheet().getDocContext();
			at2 = sheet.getSheet().getDocContext();
		}

		// Regions are looked up in this sheet's vector with the dest coordinates; when none are
		// found, all of sm's regions are used.
		Vector v2 = getRulesInRange(x1, x2, y1, y2);
		size = v2 != null ? v2.size() : size;
		while (size-- > 0) {
			RectRegion region = (RectRegion) (v2 != null ? v2.get(size) : srcRules.get(size));
			region = (RectRegion) region.clone();
			CellRange[] srcRange = region.getRects();
			Vector vv2 = new Vector();
			RectRegion rdd = new RectRegion(null, region.getAttrs());
			for (CellRange cr : srcRange) {
				int src_x1 = cr.getStartRow();
				int src_x2 = cr.getStartCol();
				int src_y1 = cr.getEndRow();
				int src_y2 = cr.getEndCol();
				switch (compareRanges(dest, cr)) {
				case 1:
					// keep only the part inside the destination
					int rx1 = Math.max(src_x1, x1);
					int rx2 = Math.max(src_x2, x2);
					int ry1 = Math.min(src_y1, y1);
					int ry2 = Math.min(src_y2, y2);
					vv2.add(new CellRange(rx1, rx2, ry1, ry2));
					break;
				case 2:
					vv2.add(cr);
				}
			}
			if (!vv2.isEmpty()) {
				CellRange[] crl = new CellRange[vv2.size()];
				vv2.toArray(crl);
				// set range
				rdd.setRects(crl);
			}

			// Within one book the clipped copy is kept; across books the whole clone is kept after
			// accept and translateStyles move it to the new document.
			if (sameBook) {
				if (rdd.getRects() == null && !vv2.isEmpty()) {
					addRules.add(region);
				} else {
					addRules.add(rdd);
				}

			} else {
				region.accept(sm.getSheet(), sheet.getSheet(), sm.getIndex(), sheet.getIndex());
				ConditionalRule[] cf = region.getAttrs().getItems();
				int j = cf.length;
				while (j-- > 0) {
					cf[j].translateStyles(at1, at2);
				}
				addRules.add(region);
			}
		}

		boolean flag = false;

		// remove the rules from the source area
		be.subtractArea(x1, x2, xs1, xs2);

		if (!flag) {
			subtractArea(r1, r2, rs1, rs2);
			adjustReferences(range, sm, dest);

			// dx and dy are the row and column distance from dest to range; they shift both the
			// rectangles and the formulas.
			int dx = r1 - x1, dy = r2 - x2;

			if (rules == null) {
				rules = new Vector();
			}
			int count = addRules.size();
			while (count-- > 0) {
				RectRegion rx = (RectRegion) addRules.get(count);

				offsetEntries(rx.getAttrs(), dx, dy, dest);

				CellRange[] crl = (CellRange[]) rx.getRects();
				if (crl != null) {
					for (int j = 0; j < crl.length; j++) {
						CellRange cr = crl[j];
						cr.setTop(cr.getTop() + dx);
						cr.setLeft(cr.getLeft() + dy);
						cr.setBottom(cr.getBottom() + dx);
						cr.setRight(cr.getRight() + dy);
					}
					rules.add(rx);
				}
			}
		}
	}

	/**
	 * True when one rectangle covers the whole block.
	 */
	private boolean containsArea(int x1, int y1, int x2, int y2, CellRange[] cpl) {
		for (int i = 0; i < cpl.length; i++) {
			if (cpl[i].getTop() <= x1 && cpl[i].getLeft() <= y1 && cpl[i].getBottom() >= x2 && cpl[i].getRight() >= y2) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True only when each vector holds one region with one rectangle and v1's rectangle lies
	 * inside v2's.
	 */
	private boolean isSingleContained(Vector v1, Vector v2) {
		if (v1.size() == 1 && v2.size() == 1) {
			RectRegion rd1 = (RectRegion) v1.elementAt(0);
			CellRange[] srcRange1 = rd1.getRects();

			RectRegion rd2 = (RectRegion) v2.elementAt(0);
			CellRange[] srcRange2 = rd2.getRects();
			if (srcRange1.length == 1 && srcRange2.length == 1) {
				// src_range2 contain src_range1
				int x1 = srcRange2[0].getTop();
				int y1 = srcRange2[0].getLeft();
				int x2 = srcRange2[0].getBottom();
				int y2 = srcRange2[0].getRight();
				for (int i = 0; i < srcRange1.length; i++) {
					if (srcRange1[i].getTop() >= x1 && srcRange1[i].getLeft() >= y1 && srcRange1[i].getBottom() <= x2 && srcRange1[i].getRight() <= y2) {
						return true;
					}
				}
			}
		}
		return false;
	}

	// 0: no overlap, 1: partial overlap, 2: range2 lies inside range1
	private int compareRanges(CellRange range1, CellRange range2) {
		int x1 = range1.getStartRow(), y1 = range1.getStartCol(), x2 = range1.getEndRow(), y2 = range1.getEndCol();
		int src_x1 = range2.getStartRow(), src_y1 = range2.getStartCol(), src_x2 = range2.getEndRow(), src_y2 = range2.getEndCol();
		// Example: range1 at rows 0 to 9 and range2 at rows 2 to 3 in the same columns give 2;
		// range2 at rows 8 to 12 gives 1; rows 20 to 22 give 0.
		if (!(x1 > src_x2 || x2 < src_x1 || y1 > src_y2 || y2 < src_y1)) {
			if (x1 > src_x1 || x2 < src_x2 || y1 > src_y1 || y2 < src_y2) {
				return 1;
			}
			return 2;
		} else {
			return 0;
		}
	}

	/**
	 * Shifts references in every formula slot by (xdiff, ydiff) relative to range: the first and
	 * second values of all rules, formula3 of type 1 and values 2 to 4 of type 3. Type 1 and 3
	 * rules are cast to ColorScaleFormat and DoorCondition. Changes attrs in place and returns it,
	 * or null when it has no items.
	 */
	private CellAttrs offsetEntries(CellAttrs attrs, int xdiff, int ydiff, CellRange range) {
		ConditionalRule[] fdl = attrs.getItems();
		if (fdl == null) {
			return null;
		}

		int length = fdl.length;
		for (int i = 0; i < length; i++) {
			Object value1 = fdl[i].getFirstValue();
			if (value1 != null && value1 instanceof SheetStorage) {
				value1 = CellDrawing.shiftBy((SheetStorage) value1, xdiff, ydiff, range);
				fdl[i].setFirstValue(value1);
			}
			Object value2 = fdl[i].getSecondValue();
			if (value2 != null && value2 instanceof SheetStorage) {
				value2 = CellDrawing.shiftBy((SheetStorage) value2, xdiff, ydiff, range);
				fdl[i].setSecondValue(value2);
			}
			int type = fdl[i].getType();
			if (type == 1) {
				ColorScaleFormat fd = (ColorScaleFormat) fdl[i];
				Object obj = fd.getFormula3();
				if (obj != null && obj instanceof SheetStorage) {
					obj = CellDrawing.shiftBy((SheetStorage) obj, xdiff, ydiff, range);
					fd.setFormula3(obj);
				}
			} else if (type == 3) {
				DoorCondition rd = (DoorCondition) fdl[i];
				Object obj = rd.getValue(2);
				if (obj != null && obj instanceof SheetStorage) {
					obj = CellDrawing.shiftBy((SheetStorage) obj, xdiff, ydiff, range);
					rd.setValue(2, obj);
				}
				obj = rd.getValue(3);
				if (obj != null && obj instanceof SheetStorage) {
					obj = CellDrawing.shiftBy((SheetStorage) obj, xdiff, ydiff, range);
					rd.setValue(3, obj);
				}
				obj = rd.getValue(4);
				if (obj != null && obj instanceof SheetStorage) {
					obj = CellDrawing.shiftBy((SheetStorage) obj, xdiff, ydiff, range);
					rd.setValue(4, obj);
				}
			}
		}

		attrs.setRules(fdl);
		return attrs;
	}

	/**
	 * Cuts the block of range1 rows by range2 columns starting at (x1, x2) out of every region,
	 * walking backwards because cutShape replaces the region it cuts with pieces at the end of the
	 * vector. Undo and cache reset are left to the caller.
	 */
	public void subtractArea(int x1, int x2, int range1, int range2) {
		if (this.rules == null) {
			return;
		}
		int size = rules.size();
		if (size == 0) {
			return;
		}
		for (int i = size - 1; i >= 0; i--) {
			RectRegion region = (RectRegion) rules.elementAt(i);

			cutShape(this.rules, region, this.sheet, x1, x2, range1, range2);
		}
	}

	/**
	 * Takes rule out of region rd: when rd holds no equal rule the vector comes back untouched.
	 * Otherwise, for each rectangle, any remaining rules are deep-copied into a new region over
	 * that rectangle, and rd is disposed and removed. The vector is changed in place and returned.
	 */
	public Vector splitAroundCell(RectRegion rd, ConditionalRule rule, int xx1, int yy1, int xx2, int yy2) {
		// remove the rule from rd
		ConditionalRule[] cr = rd.getAttrs().getItems();
		boolean remove = false;
		Vector rvt = new Vector();
		for (int k = 0; k < cr.length; k++) {
			if (cr[k].equals(rule)) {
				// find one and delete it
				remove = true;
			} else {
				rvt.add(cr[k]);
			}
		}

		if (!remove) {
			return rules;
		}
		// split the RectRegion that included the rule would be deleted
		CellRange[] crl = rd.getRects();
		for (int i = 0; i < crl.length; i++) {
			CellRange crange = crl[i];
			int top = crange.getTop();
			int left = crange.getLeft();
			int rowSpan = crange.getRowCount();
			int colSpan = crange.getColumnCount();
			Rectangle re = new Rectangle(left, top, colSpan, rowSpan);
			Rectangle re2 = new Rectangle(yy1, xx1, yy2, xx2);
			Rectangle[] diff = SwingUtilities.computeDifference(re, re2);
			if (diff.length == 0) {
				if (re2.contains(re)) { // totally contained
					// set everything else as one new RectRegion
					int rvtSize = rvt.size();
					if (rvtSize > 0) {
						rvt = (Vector) SheetUtils.deepCopy(rvt);

						ConditionalRule[] fd = new ConditionalRule[rvt.size()];
						for (int j = 0; j < rvtSize; j++) {
							fd[j] = (ConditionalRule) rvt.get(j);
						}
						CellAttrs ca = new CellAttrs(fd);
						rules.add(new RectRegion(top, left, rowSpan, colSpan, ca));
					}

					rd.dispose(sheet);
					rules.removeElement(rd);
				} // end if the crange is totally contained
			} else {// not totally contained
				int rvtSize = rvt.size();
				if (rvtSize > 0) {
					rvt = (Vector) SheetUtils.deepCopy(rvt);

					ConditionalRule[] fd = new ConditionalRule[rvt.size()];
					for (int j = 0; j < rvtSize; j++) {
						fd[j] = (ConditionalRule) rvt.get(j);
					}
					CellAttrs ca = new CellAttrs(fd);
					rules.add(new RectRegion(top, left, rowSpan, colSpan, ca));
				}

				rd.dispose(sheet);
				rules.removeElement(rd);
			}
		}
		return rules;
	}

	/**
	 * Removes the block of range1 rows by range2 columns at (x1, y1) from region. A rectangle
	 * partly outside the block is replaced by the pieces computeDifference returns, each a new
	 * single-rectangle region whose formulas are shifted by the piece's offset; a rectangle inside
	 * the block is dropped. If anything was cut, the untouched rectangles also become
	 * single-rectangle regions and the region is disposed.
	 */
	private void cutShape(Vector rulesv, RectRegion region, SheetModel2 sheet2, int x1, int y1, int range1, int range2) {

		CellRange[] srcRange = region.getRects();
		int length = srcRange.length;
		boolean cut = false;
		Vector<CellRange> v = new Vector();
		for (int i = 0; i < length; i++) {
			CellRange range = srcRange[i];
			int x2 = range.getTop(), y2 = range.getLeft();

			int range3 = range.getRowCount(), range4 = range.getColumnCount();
			// A rectangle spanning every row is skipped when the cut is as wide as the sheet.
			if (range3 - 1 == 1048575 && range2 - 1 == 16383) {
				continue;
			}
			Rectangle ra = new Rectangle(y2, x2, range4, range3);
			Rectangle ra2 = new Rectangle(y1, x1, range2, range1);
			Rectangle[] difference = SwingUtilities.computeDifference(ra, ra2);
			int s = difference.length;
			// computeDifference returns an empty array both when the rectangle is inside the block
			// and when they do not meet, so the else branch tells these apart with contains.
			// Example: rows 0 to 2 of columns 0 to 2 cut by row 1 across the same columns leave a
			// top and a bottom piece.
			if (s != 0) {
				// part of the range lies outside the cut area
				rulesv.remove(region);
				cut = true;
				for (int j = 0; j < s; j++) {
					Rectangle rt = difference[j];

					CellAttrs attrs = (CellAttrs) region.getAttrs().clone();
					// shift by rt.y - x2, rt.x - y2
					attrs = offsetEntries(attrs, rt.y - x2, rt.x - y2, range);
					rulesv.add(new RectRegion(rt.y, rt.x, rt.height, rt.width, attrs));
				}
			} else {
				if (ra2.contains(ra)) {
					rulesv.remove(region);
					cut = true;// totally contained
				} else {
					v.add(range);
				}
			}
		}
		if (cut) {
			int size = v.size();
			if (size != 0) {
				for (int i = 0; i < size; i++) {
					CellAttrs ca = (CellAttrs) region.getAttrs().clone();
					CellRange range = v.elementAt(i);
					rulesv.add(new RectRegion(range.getTop(), range.getLeft(), range.getRowCount(), range.getColumnCount(), ca));
				}
			}

			region.dispose(sheet2);
		}
	}

	/**
	 * Reshapes the regions of rulesv for hrange relative to range: each rectangle touching range
	 * is replaced by its part in hrange, a copy shifted by the difference between the ranges'
	 * bottom and right edges, and its own part outside, while other rectangles stay. Every region
	 * is then passed to mergeRedundant.
	 */
	private void intersectShapes(Vector rulesv, CellRange range, CellRange hrange, CompoundEdit edit) {

		int x1 = hrange.getStartRow(), y1 = hrange.getStartCol(), range1 = hrange.getRowCount(), range2 = hrange.getColumnCount();
		int bottom1 = hrange.getBottom(), right1 = hrange.getRight();
		int top = range.getStartRow(), left = range.getStartCol(), bottom = range.getBottom(), right = range.getRight();
		int xx1 = x1 > top ? x1 : top;
		int yy1 = y1 > left ? y1 : left;
		int xx2 = bottom1 < bottom ? bottom1 : bottom;
		int yy2 = right1 < right ? right1 : right;
		CellRange ranges = new CellRange(xx1, yy1, xx2, yy2);
		Rectangle ra2 = new Rectangle(y1, x1, range2, range1);
		Vector notMerge = new Vector();
		for (int i = 0; i < rulesv.size(); i++) {
			RectRegion rd = (RectRegion) rulesv.get(i);

			CellRange[] srcRange = rd.getRects();
			Vector v = new Vector();
			int length = srcRange.length;
			for (int j = 0; j < length; j++) {
				CellRange rt = new CellRange();
				int incline = bottom - bottom1;
				int incline1 = right - right1;
				CellRange cell = srcRange[j];
				new CellRange();
				int src_x1 = cell.getTop();
				int src_y1 = cell.getLeft();
				int src_x2 = cell.getBottom();
				int src_y2 = cell.getRight();
				Rectangle ra1 = new Rectangle(src_y1, src_x1, (src_y2 - src_y1) + 1, (src_x2 - src_x1) + 1);
				Rectangle difference_split[] = SwingUtilities.computeDifference(ra2, ra1);

				CellRange src_range = null;
				if (ra2.equals(ra1)) {
					rt = cell;
				} else if (ra2.contains(ra1)) {
					rt = cell;
				} else if (ra1.contains(ra2)) {
					src_range = cell;
					rt = hrange;
				} else if (difference_split.length != 0) {
					// intersection of the cell range with hrange
					int minRow = src_x1 > x1 ? src_x1 : x1;
					int minCol = src_y1 > y1 ? src_y1 : y1;
					int maxRow = src_x2 < bottom1 ? src_x2 : bottom1;
					int maxCol = src_y2 < right1 ? src_y2 : right1;
					rt = new CellRange(minRow, minCol, maxRow, maxCol);
				}

				// the intersected part moved by the offset between the two ranges
				CellRange cr = new CellRange(rt.getTop(), rt.getLeft() + incline1, rt.getBottom() + incline, rt.getRight() + incline1);
				Rectangle rect = new Rectangle(yy1, xx1, ranges.getColumnCount(), ranges.getRowCount());
				Rectangle ran[] = SwingUtilities.computeDifference(new Rectangle(rt.getLeft(), rt.getTop(), rt.getColumnCount(), rt.getRowCount()), rect);
				if (ranges.contains(rt)) {
					rt = null;
				}

				if (src_x1 <= bottom && src_y1 <= right && src_x2 >= top && src_y2 >= left) { // has related
					for (int k = 0; k < ran.length; k++) {
						Rectangle r = ran[k];
						if (rt.contains(new CellRange(r.y, r.x, (r.y + r.height) - 1, (r.x + r.width) - 1)) && !rt.intersects(hrange)) {
							rt.setBounds(r.y, r.x, (r.y + r.height) - 1, (r.x + r.width) - 1);
						}
					}
					if (src_range != null) {
						v.add(src_range);
					}
					if (rt != null) {
						v.add(rt);
					}
					v.add(cr);
					rd.removeCell(rd, cell);
				} else {
					v.add(cell);
				}
			}
			CellRange[] crl = new CellRange[v.size()];
			v.toArray(crl);
			rd.setRects(crl);
			notMerge.add(rd);
		}

		for (int i = 0; i < notMerge.size(); i++) {
			RectRegion obj = ((RectRegion) notMerge.get(i));
			mergeRedundant(obj);
		}
	}

	/**
	 * Simplifies a region's rectangles: one inside another is removed, and two with the same
	 * columns whose rows overlap or share an edge row, or the same rows with overlapping columns,
	 * are joined. After each change the method restarts on the new array. Example: rows 0 to 4 and
	 * 4 to 9 of one column become 0 to 9; rows 0 to 4 and 5 to 9 stay separate.
	 */
	public void mergeRedundant(RectRegion rd) {

		// merge redundant ranges of the region
		if (rd == null) {
			return;
		}

		CellRange[] srcRange = rd.getRects();
		int length = srcRange.length;
		if (length == 0) {
			return;
		}

		else if (length == 1) {
			return;
		}

		for (int i = 0; i < length; i++) {
			if (rd.getRects().length != length) {
				break;
			}
			for (int j = i + 1; j < length; j++) {
				if (rd.getRects().length == 1) {
					break;
				}

				CellRange src_range = srcRange[i], src_range2 = srcRange[j];
				int a = src_range.getTop();
				int b = src_range.getLeft();
				int c = src_range.getBottom(), d = src_range.getRight();
				int range1 = src_range.getRowCount(), rangeC = src_range.getColumnCount();
				int f = src_range2.getTop();
				int g = src_range2.getLeft();
				int h = src_range2.getBottom(), k = src_range2.getRight();
				int range2 = src_range2.getRowCount(), rangeR = src_range2.getColumnCount();
				// Pairs with a negative coordinate are skipped.
				if (a < 0 || b < 0 || c < 0 || d < 0 || f < 0 || g < 0 || h < 0 || k < 0) {
					continue;
				}
				if (src_range.contains(src_range2)) {
					rd.removeCell(rd, src_range2);
					mergeRedundant(rd);
					break;
				} else if (src_range2.contains(src_range)) {
					rd.removeCell(rd, src_range);
					mergeRedundant(rd);
					break;
				} else if (b == g && rangeC == rangeR) {
					if (a == h || c == f || (a < f && c > f) || (f < a && h > a)) { // a row by row intersect part
						int x2 = a < f ? a : f;
						int y2 = c > h ? c : h;
						src_range.setTop(x2);
						src_range.setBottom(y2);
						rd.removeCell(rd, src_range2);
						mergeRedundant(rd);
						break;
					}
				} else if (a == f && range1 == range2) { // column by column intersect part
					if (b == k || d == g || (b < g && d > g) || (g < b && k > b)) {
						int y2 = b < g ? b : g;
						int range4 = d > k ? d : k;
						src_range.setLeft(y2);
						src_range.setRight(range4);
						rd.removeCell(rd, src_range2);
						mergeRedundant(rd);
						break;
					}
				}
			}
		}

	}

    /**
     * After a move from oldRange on changedSheet to newRange, walks every sheet of every visible
     * document and rewrites the first and second values of rules whose formulas refer into the
     * moved area, chaining adjustOnMove, relocateFormulas and adjustOnCopy.
     */
    private void adjustReferences(CellRange oldRange, SheetModel2 changedSheet, CellRange newRange) {
        Vector binders = changedSheet.getSheet().getAppContext().getDocumentManager().getVisibleBinders();
        if (binders == null) return;
        int binderCount = binders.size();
        if (binderCount == 0) return;
        SpreadsheetView changedView = changedSheet.getSheet();
        SpreadsheetView ownView = sheet.getSheet();
        String name1 = changedView.getFullName();
        String name2 = ownView.getShortName();
        boolean sameView = (changedView == ownView);
        for (int i = 0; i < binderCount; i++) {
            SpreadsheetView view = ((Document2) binders.get(i)).getView();
            if (view != null) {
                Vector sheetsInView = view.getSheets();
                if (sheetsInView == null || sheetsInView.size() == 0) continue;
                int sheetCount = sheetsInView.size();
                for (int j = 0; j < sheetCount; j++) {
                    SheetModel2 candidate = (SheetModel2) sheetsInView.get(j);
                    ConditionalFormat format = (ConditionalFormat) candidate.getOperations(4);
                    Vector ruleList = (format != null) ? format.getRules() : null;
                    if (ruleList != null) {
                        int ruleCount = ruleList.size();
                        if (ruleCount == 0) continue;
                        for (int k = 0; k < ruleCount; k++) {
                            ConditionalRule[] ranges = ((RectRegion) ruleList.get(k)).getAttrs().getConditions();
                            for (int m = 0; m < ranges.length; m++) {
                                Object value = ranges[m].getFirstValue();
                                if (CellDrawing.overlapsRange(changedSheet, newRange, candidate, oldRange, value, view)) {
                                    Object result = CellDrawing.adjustOnCopy(changedSheet, newRange, candidate, oldRange,
                                            CellDrawing.relocateFormulas(changedView, view,
                                                    CellDrawing.adjustOnMove(changedSheet, newRange, candidate, oldRange, value, view, candidate),
                                                    name1, name2, changedSheet.getIndex(), changedSheet.getIndex(), sameView),
                                            view, candidate, true);
                                    ranges[m].setFirstValue(result);
                                }
                                Object value1 = ranges[m].getSecondValue();
                                if (CellDrawing.overlapsRange(changedSheet, newRange, candidate, oldRange, value1, view)) {
                                    Object result = CellDrawing.adjustOnCopy(changedSheet, newRange, candidate, oldRange,
                                            CellDrawing.relocateFormulas(changedView, view,
                                                    CellDrawing.adjustOnMove(changedSheet, newRange, candidate, oldRange, value1, view, candidate),
                                                    name1, name2, changedSheet.getIndex(), changedSheet.getIndex(), sameView),
                                            view, candidate, true);
                                    ranges[m].setSecondValue(result);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reshapes regions for directions 0 to 3 by calling resizeRule on regions related to the
     * range's edge cells. Code 160 does nothing and the listed codes need nothing; for any other
     * code, or when no region qualified, the range is cut out of all regions.
     */
    private void expandDoorsByDirection(CellRange range, int direction, CompoundEdit edit) {
        if (direction == 160) return;
        int count = this.rules != null ? this.rules.size() : 0;
        if (count == 0) return;
        boolean needsFallback = true;
        int top = range.getStartRow();
        int left = range.getStartColumn();
        int bottom = range.getEndRow();
        int right = range.getEndColumn();
        int rows = range.getRowCount();
        int cols = range.getColumnCount();
        switch (direction) {
            case 0: {
                for (int j = 0; j < count; j++) {
                    RectRegion region = (RectRegion) this.rules.get(j);
                    if (!((region.relationOf(top, left, top, left) != 1) &&
                            (region.relationOf(top - 1, left, top - 1, right) != 2 ||
                                    region.relationOf(top, left, top, left) != 0)) &&
                            region.relationOf(top, left, top, left) != 2) continue;
                    resizeRule(region, top, Math.min(left, region.getLeft()),
                            bottom, Math.max(right, region.getRight()), edit);
                    needsFallback = false;
                }
                break;
            }
            case 1: {
                for (int j = 0; j < count; j++) {
                    RectRegion region = (RectRegion) this.rules.get(j);
                    if (!(region.relationOf(top, left, top, left) > 0 ||
                            region.relationOf(top - 1, left, top - 1, right) > 0 ||
                            region.relationOf(top + 1, left, top + 1, right) > 0 ||
                            region.relationOf(top, left - 1, top, left) > 0)) continue;
                    resizeRule(region, Math.min(top, region.getTop()), left,
                            Math.max(bottom, region.getBottom()), right, edit);
                    needsFallback = false;
                }
                break;
            }
            case 2: {
                for (int j = 0; j < count; j++) {
                    RectRegion region = (RectRegion) this.rules.get(j);
                    if (region.relationOf(bottom, right, bottom, right) <= 0 &&
                            region.relationOf(bottom - 1, right, bottom - 1, left) <= 0)
                        continue;
                    resizeRule(region, top, Math.min(left, region.getLeft()),
                            bottom, Math.min(right, region.getRight()), edit);
                    needsFallback = false;
                }
                break;
            }
            case 3: {
                for (int j = count - 1; j >= 0; j--) {
                    RectRegion region = (RectRegion) this.rules.get(j);
                    if (region.relationOf(bottom, right, bottom, right) <= 0 &&
                            region.relationOf(bottom - 1, right, bottom - 1, left) <= 0)
                        continue;
                    resizeRule(region, Math.max(top, region.getTop()), left,
                            Math.max(bottom, region.getBottom()), right, edit);
                    needsFallback = false;
                }
                break;
            }
            // These directions need no fallback range change
            case 16:
            case 18:
            case 128:
            case 129:
            case 130:
            case 131:
            case 134:
            case 138:
            case 142:
            case 161:
            case 162:
            case 163:
            case 166:
            case 170:
            case 174:
            case 224:
            case 225:
                needsFallback = false;
                break;
            default:
                break;
        }
        if (needsFallback) {
            applyRangeChange(top, left, rows, cols, edit);
        }
    }

    /**
     * Moves or extends regions when cells shift from source to target. If one rectangle covers
     * both, nothing changes. Without vertical, regions are gathered per source column and
     * reapplied column by column across the shifted width; with vertical, per source row. When no
     * region moved this way, the target is cut out of all regions; every region goes through
     * mergeRedundant at the end.
     */
    private void moveDoorRange(CellRange target, CellRange source, boolean vertical, CompoundEdit edit) {
        int count = this.rules != null ? this.rules.size() : 0;
        if (count == 0) return;
        if (edit != null) {
            edit.addEdit(new RangeEditSnapshot(this, this));
        }
        boolean needsRefresh = true;
        int srcTop = source.getStartRow();
        int srcLeft = source.getStartColumn();
        int srcRight = source.getEndColumn();
        int srcBottom = source.getEndRow();
        int tgtTop = target.getStartRow();
        int tgtLeft = target.getStartColumn();
        int tgtBottom = target.getEndRow();
        int tgtRight = target.getEndColumn();
        boolean sameLeft = (srcLeft == tgtLeft);
        boolean sameTop = (srcTop == tgtTop && srcBottom <= tgtBottom);
        // shiftA and shiftB are the column and row distances, measured from the right or bottom
        // edges when source and target share the left or top edge.
        int shiftA = sameLeft ? (tgtRight - srcRight) : (srcLeft - tgtLeft);
        int shiftB = (srcTop == tgtTop) ? (tgtBottom - srcBottom) : (srcTop - tgtTop);
        Vector extra = new Vector();
        for (int a = 0; a < this.rules.size(); a++) {
            CellRange[] ranges = ((RectRegion) this.rules.get(a)).getRanges();
            for (int b = 0; b < ranges.length; b++) {
                CellRange other = ranges[b];
                if (other.contains(source) && other.contains(target)) return;
            }
        }
        if (extra.size() > 0) {
            for (int a = extra.size() - 1; a >= 0; a--) {
                this.rules.remove(extra.get(a));
            }
        }
        if (!vertical) {
            int n;
            if (sameLeft) {
                applyRangeChange(tgtTop, srcRight + 1, target.getRowCount(), shiftA, edit);
                n = this.rules != null ? this.rules.size() : 0;
                if (n == 0) return;
            } else {
                n = this.rules != null ? this.rules.size() : 0;
                if (n == 0) return;
            }
            int columns = source.getColumnCount();
            RectRegion[][] regionGrid = new RectRegion[columns][n];
            int[] fill = new int[columns];
            for (int j = 0; j < columns; j++) {
                fill[j] = 0;
            }
            for (int j = 0; j < n; j++) {
                RectRegion region = (RectRegion) this.rules.get(j);
                for (int k = 0; k < columns; k++) {
                    if (region.relationOf(tgtTop, srcLeft + k, srcBottom, srcLeft + k) > 0) {
                        regionGrid[k][fill[k]] = region;
                        fill[k]++;
                    }
                }
                // A region that touches the target but not the source loses its part inside the
                // move area.
                if (region.relationTo(source) == 0 && region.relationTo(target) > 0) {
                    CellRange piece = new CellRange();
                    piece.setStartRow(tgtTop);
                    piece.setStartColumn(srcLeft < tgtLeft ? tgtLeft : srcLeft);
                    piece.setEndRow(tgtBottom);
                    piece.setEndColumn(srcRight < tgtRight ? tgtRight : srcRight);
                    region.subtractArea(region, piece);
                }
            }
            // j walks the shifted columns and k cycles through the source columns. Example with 3
            // source columns: j = 1, 2, 3, 4 give k = 0, 1, 2, 0.
            for (int j = 1; j < shiftA + 1; j++) {
                int k = j % columns - 1;
                int shift = shiftA / columns;
                if (k == -1) k = columns - 1;
                for (int m = 0; m < columns && m >= 0; m++) {
                    if (k != m || fill[m] == 0) continue;
                    fill[m]--;
                    RectRegion region = regionGrid[m][fill[m]];
                    CellRange[] ranges = region.getRanges();
                    Object value = null;
                    for (int p = ranges.length - 1; p >= 0; p--) {
                        CellRange piece = ranges[p];
                        if (piece.intersects(source)) {
                            int from = (piece.getStartRow() < tgtTop) ? tgtTop : piece.getStartRow();
                            int to = (piece.getEndRow() > srcBottom) ? srcBottom : piece.getEndRow();
                            for (int q = 0; q < shift + 1; q++) {
                                if (from <= to) {
                                    if (sameLeft) {
                                        int col = srcRight + q * columns + j;
                                        resizeRule(region, from, (col > tgtRight) ? tgtRight : col,
                                                to, (col > tgtRight) ? tgtRight : col, edit);
                                    } else {
                                        int col = tgtLeft + q * columns + j - 1;
                                        resizeRule(region, from, col, to, col, edit);
                                    }
                                }
                                // mergeRangesRow runs only while the region has fewer than 1000
                                // rectangles.
                                if (region.getRanges().length < 1000) {
                                    region.setRects(mergeRangesRow(region.getRanges()));
                                }
                            }
                            needsRefresh = false;
                            m--;
                        }
                    }
                }
            }
        } else {
            SheetModel2[] sheets = {sheet};
            CellRange[] targets = {target};
            CellRange[] sources = {source};
            // Vertical moves cut the gap rows out first when checkAction returns non-null: below
            // the source when the tops match, or at the target when the source starts lower.
            Object result = sheet.getSheet().checkAction(sheets, targets, sheets, sources, "I", 43, true);
            if (result != null) {
                if (sameTop) {
                    applyRangeChange(srcBottom + 1, tgtLeft, shiftB, target.getColumnCount(), edit);
                    count = this.rules != null ? this.rules.size() : 0;
                    if (count == 0) return;
                } else if (srcTop > tgtTop) {
                    applyRangeChange(tgtTop, tgtLeft, shiftB, target.getColumnCount(), edit);
                    count = this.rules != null ? this.rules.size() : 0;
                    if (count == 0) return;
                }
            }
            int rowCount = source.getRowCount();
            RectRegion[][] regionGrid = new RectRegion[rowCount][count];
            int[] fill = new int[rowCount];
            for (int j = 0; j < rowCount; j++) {
                fill[j] = 0;
            }
            for (int j = 0; j < count; j++) {
                RectRegion region = (RectRegion) this.rules.get(j);
                for (int k = 0; k < rowCount; k++) {
                    if (region.relationOf(srcTop + k, tgtLeft, srcTop + k, srcRight) > 0) {
                        regionGrid[k][fill[k]] = region;
                        fill[k]++;
                    }
                }
                if (region.relationTo(source) == 0 && region.relationTo(target) > 0) {
                    CellRange piece = new CellRange();
                    piece.setStartRow(srcTop < tgtTop ? tgtTop : srcTop);
                    piece.setStartColumn(tgtLeft);
                    piece.setEndRow(tgtBottom < srcBottom ? srcBottom : tgtBottom);
                    piece.setEndColumn(tgtRight);
                    region.subtractArea(region, piece);
                }
            }
            for (int j = 1; j < shiftB + 1; j++) {
                int k = j % rowCount - 1;
                int shift = shiftB / rowCount;
                if (k == -1) k = rowCount - 1;
                for (int m = 0; m < rowCount && m >= 0; m++) {
                    if (k != m || fill[m] == 0) continue;
                    fill[m]--;
                    RectRegion region = regionGrid[m][fill[m]];
                    CellRange[] ranges2 = region.getRanges();
                    Object value = null;
                    for (int p = ranges2.length - 1; p >= 0; p--) {
                        CellRange piece = ranges2[p];
                        if (piece.intersects(source)) {
                            int from = (piece.getStartColumn() < tgtLeft) ? tgtLeft : piece.getStartColumn();
                            int to = (piece.getEndColumn() > srcRight) ? srcRight : piece.getEndColumn();
                            for (int q = 0; q < shift + 1; q++) {
                                int row;
                                if (sameTop) {
                                    row = srcBottom + q * rowCount + j;
                                } else {
                                    row = tgtTop + q * rowCount + j - 1;
                                }
                                // Rows the rectangle already covers, and rows past the target's
                                // bottom, are skipped.
                                if ((piece.getEndRow() >= row && piece.getStartRow() <= row) || row > tgtBottom) continue;
                                if (from > to) continue;
                                if (region.getRanges().length < 1000) {
                                    resizeRule(region, row, from, row, to, edit);
                                    region.setRects(mergeRangesRow(region.getRanges()));
                                }
                            }
                            needsRefresh = false;
                            m--;
                        }
                    }
                }
            }
        }
        if (extra.size() > 0) {
            for (int j = 0; j < extra.size(); j++) {
                this.rules.add((RectRegion) extra.get(j));
            }
        }
        Vector allRules = getRules();
        for (int j = 0; j < allRules.size(); j++) {
            mergeRedundant((RectRegion) allRules.get(j));
        }
        if (needsRefresh) {
            applyRangeChange(target.getStartRow(), target.getStartColumn(), target.getRowCount(), target.getColumnCount(), edit);
        }
    }

    /**
     * Row counterpart of removeColumnSpans: rectangles below the deleted rows move up by count,
     * ones straddling the block shrink, and ones inside it are dropped, returning null when it was
     * the only rectangle. With a column limit (startCol at least 0), a rectangle only partly
     * inside those columns keeps its outer columns as new rectangles. Example: rows 10 to 12 with
     * rows 2 to 4 deleted become 7 to 9.
     */
    private RectRegion deleteRangeFromDoor(int row, int count, int startCol, int endCol, RectRegion region) {
        CellRange[] ranges = region.getRanges();
        for (int k = ranges.length - 1; k >= 0; k--) {
            CellRange range = ranges[k];
            // skip ranges spanning every row
            if (range.getRowCount() == 1048576) continue;
            int lastRow = row + count - 1;
            int rangeTop = range.getFirstRow();
            int rangeBottom = range.getLastRow();
            int rowSpan = rangeBottom - rangeTop + 1;
            if (row > range.getLastRow() || (startCol >= 0 && (startCol > range.getLastColumn() || endCol < range.getFirstColumn())))
                continue;
            if (rangeTop > row && rangeBottom > lastRow) {
                if (rangeTop >= lastRow) {
                    if (startCol < 0 || (startCol <= range.getFirstColumn() && endCol >= range.getLastColumn())) {
                        range.setStartRow(rangeTop - count);
                        range.setEndRow(rangeBottom - count);
                    } else if (startCol > range.getFirstColumn() && endCol >= range.getLastColumn()) {
                        CellRange added = new CellRange(rangeTop, range.getFirstColumn(), rangeBottom, startCol - 1);
                        CellRange[] old1 = region.getRanges();
                        CellRange[] new2 = new CellRange[old1.length + 1];
                        System.arraycopy(old1, 0, new2, 0, old1.length);
                        new2[old1.length] = added;
                        range.setStartRow(rangeTop - count);
                        range.setEndRow(rangeBottom - count);
                        range.setStartColumn(startCol);
                        region.setRects(new2);
                    } else if (startCol <= range.getFirstColumn()) {
                        CellRange added = new CellRange(rangeTop, endCol + 1, rangeBottom, range.getLastColumn());
                        CellRange[] old1 = region.getRanges();
                        CellRange[] new2 = new CellRange[old1.length + 1];
                        System.arraycopy(old1, 0, new2, 0, old1.length);
                        new2[old1.length] = added;
                        range.setStartRow(rangeTop - count);
                        range.setEndRow(rangeBottom - count);
                        range.setEndColumn(endCol);
                        region.setRects(new2);
                    } else if (endCol < range.getLastColumn()) {
                        CellRange added = new CellRange(rangeTop, range.getFirstColumn(), rangeBottom, startCol - 1);
                        CellRange added2 = new CellRange(rangeTop, endCol + 1, rangeBottom, range.getLastColumn());
                        CellRange[] old1 = region.getRanges();
                        CellRange[] new2 = new CellRange[old1.length + 2];
                        System.arraycopy(old1, 0, new2, 0, old1.length);
                        new2[old1.length] = added;
                        new2[old1.length + 1] = added2;
                        range.setStartRow(rangeTop - count);
                        range.setEndRow(rangeBottom - count);
                        range.setStartColumn(startCol);
                        range.setEndColumn(endCol);
                        region.setRects(new2);
                    }
                } else {
                    // A rectangle starting inside the deleted block keeps its rows after it: top
                    // moves to row and bottom up by count, so rows 3 to 12 minus rows 2 to 4
                    // become 2 to 9.
                    range.setStartRow(row);
                    range.setEndRow(rangeBottom - count);
                }
            } else if (rangeTop >= row && rangeBottom <= lastRow) {
                if (ranges.length == 1) {
                    return null;
                }
                CellRange[] old1 = region.getRanges();
                CellRange[] new2 = new CellRange[old1.length - 1];
                System.arraycopy(old1, 0, new2, 0, new2.length);
                region.setRects(new2);
            } else if (rangeTop < row && rangeBottom >= lastRow) {
                range.setEndRow(rangeTop + (rowSpan - count) - 1);
            } else if (rangeTop < row && rangeBottom < lastRow && rangeBottom > row) {
                range.setEndRow(row - 1);
            }
        }
        region.setRects(mergeRangesColumn(ranges));
        return region;
    }

    /**
     * Returns the result of the first type 3 rule, in ascending priority order, whose thresholds
     * place the numeric cell value in a band with a positive result; -1 when nothing matches or
     * the value is not a number.
     */
    public int lookupResultIndex(int row, int col) {
        Vector matches = getMatchingRules(row, col, 1);
        if (matches == null) return -1;
        Object value = CellLookup.resolveValue(sheet.getCellValue(row, col));
        if (!(value instanceof Number)) return -1;
        double doubleValue = ((Number) value).doubleValue();
        // order the matching rules by priority
        Vector sorted = (Vector) matches.clone();
        for (int a = 0; a < sorted.size(); a++) {
            for (int b = a; b < sorted.size(); b++) {
                RangeSelection rangeA = (RangeSelection) sorted.get(a);
                RangeSelection rangeB = (RangeSelection) sorted.get(b);
                if (rangeA.getFormat().priority > rangeB.getFormat().priority) {
                    RangeSelection swap = (RangeSelection) rangeA.clone();
                    sorted.set(a, rangeB);
                    sorted.set(b, swap);
                }
            }
        }
        for (RangeSelection selection : (Vector<RangeSelection>) sorted) {
            if (selection.getFormat().getType() != 3) continue;
            int result = matchCondition(doubleValue, row, col, selection);
            if (result > 0) return result;
        }
        return -1;
    }

    // Walks the thresholds in order and returns the result of the band the value falls in.
    private int matchCondition(double value, int row, int col, RangeSelection selection) {
        DoorCondition cond = (DoorCondition) selection.getFormat();
        Double[] thresholds = getSortedNumericValues(cond);
        if (thresholds == null) return -1;
        // Operator 4 means strictly above, 6 at or above. Example with thresholds 67 and 33, both
        // operator 6, and no third value: 80 returns result 0, 50 returns result 1, 20 returns
        // result 2. A non-numeric threshold gives -1.
        int tp0 = cond.getLevelType(0);
        int op0 = cond.getOperator(0);
        int rs0 = cond.getResult(0);
        Object ob0 = CondFormatPainter.resolveThreshold(tp0, cond.getValue(0),
                thresholds, sheet, selection.getMinRow(), selection.getMinCol(), row, col);
        if (!(ob0 instanceof Number)) return -1;
        double n0 = ((Number) ob0).doubleValue();
        if ((op0 == 4 && value > n0) || (op0 == 6 && value >= n0)) return rs0;
        int tp1 = cond.getLevelType(1);
        int op1 = cond.getOperator(1);
        int rs1 = cond.getResult(1);
        Object v1 = CondFormatPainter.resolveThreshold(tp1, cond.getValue(1),
                thresholds, sheet, selection.getMinRow(), selection.getMinCol(), row, col);
        if (!(v1 instanceof Number)) return -1;
        double n1 = ((Number) v1).doubleValue();
        if ((op0 == 4 && value <= n0 || op0 == 6 && value < n0) &&
                (op1 == 4 && value > n1 || op1 == 6 && value >= n1)) return rs1;
        int spare0 = -1;
        int spare1 = -1;
        int rs2 = cond.getResult(2);
        Object ob2 = cond.getValue(2);
        if (ob2 != null) {
            int tp2 = cond.getLevelType(2);
            int op2 = cond.getOperator(2);
            Object v2 = CondFormatPainter.resolveThreshold(tp2, ob2,
                    thresholds, sheet, selection.getMinRow(), selection.getMinCol(), row, col);
            if (!(v2 instanceof Number)) return -1;
            double n2 = ((Number) v2).doubleValue();
            if ((op1 == 4 && value <= n1 || op1 == 6 && value < n1) &&
                    (op2 == 4 && value > n2 || op2 == 6 && value >= n2)) return rs2;
            Object ob3 = cond.getValue(3);
            int spare2 = -1;
            int spare3 = -1;
            int rs3 = cond.getResult(3);
            if (ob3 != null) {
                int tp3 = cond.getLevelType(3);
                int op3 = cond.getOperator(3);
                Object v3 = CondFormatPainter.resolveThreshold(tp3, ob3,
                        thresholds, sheet, selection.getMinRow(), selection.getMinCol(), row, col);
                if (!(v3 instanceof Number)) return -1;
                double n3 = ((Number) v3).doubleValue();
                if ((op2 == 4 && value <= n2 || op2 == 6 && value < n2) &&
                        (op3 == 4 && value > n3 || op3 == 6 && value >= n3)) return rs3;
                Object ob4 = cond.getValue(4);
                int spare4 = -1;
                int spare5 = -1;
                int rs4 = cond.getResult(4);
                if (ob4 != null) {
                    int tp4 = cond.getLevelType(4);
                    int op4 = cond.getOperator(4);
                    Object v4 = CondFormatPainter.resolveThreshold(tp4, ob4,
                            thresholds, sheet, selection.getMinRow(), selection.getMinCol(), row, col);
                    if (!(v4 instanceof Number)) return -1;
                    double n4 = ((Number) v4).doubleValue();
                    if ((op3 == 4 && value <= n3 || op3 == 6 && value < n3) &&
                            (op4 == 4 && value > n4 || op4 == 6 && value >= n4)) return rs4;
                    if (op4 == 4 && value <= n4 || op4 == 6 && value < n4) return rs4;
                } else {
                    if (op3 == 4 && value <= n3 || op3 == 6 && value < n3) return rs3;
                }
            } else {
                // With three thresholds a value below the third returns result 3.
                if (op2 == 4 && value <= n2 || op2 == 6 && value < n2) return rs3;
            }
        } else {
            if (op1 == 4 && value <= n1 || op1 == 6 && value < n1) return rs2;
        }
        return -1;
    }

    /**
     * Applies a one-slot rule group to the sheet's selection through the controller, after
     * recording the range list in a ListSwapAction and passing the slot to setTopRank.
     */
    public void applyEdit(CondFormatController controller, CellRange range, int row, int col) {
        ConditionalRule[] holder = new ConditionalRule[1];
        CellAttrs cellAttrs = new CellAttrs(holder);
        CompoundEdit edit = new CompoundEdit();
        Vector items = sheet.getRangeList();
        edit.addEdit(new ListSwapAction(sheet, items, 1));
        setTopRank(holder[0]);
        controller.applyRuleGroup(sheet, cellAttrs, edit);
    }

    /**
     * Registers a preset style and returns its index: 0 text (156, 0, 6) on fill (255, 199, 206),
     * 1 text (156, 101, 0) on (255, 235, 156), 2 text (0, 97, 0) on (198, 239, 206), 3 that pink
     * fill alone, 4 that red text alone, 5 a 0.75-wide red line on all four sides. 6 returns
     * fallback without registering; other kinds register an empty style.
     */
    public int createStyle(int kind, SheetModel2 target, AppContext2 context, int fallback) {
        CellStyle2 style = new CellStyle2(context);

        switch (kind) {
        case 0:
            style.hasFontColor = true;
            style.fontColor = ColorUtil.getColor(156, 0, 6);
            style.setBackground(target.getSheet(), ColorUtil.getColor(255, 199, 206));
            break;
        case 1:
            style.hasFontColor = true;
            style.fontColor = ColorUtil.getColor(156, 101, 0);
            style.setBackground(target.getSheet(), ColorUtil.getColor(255, 235, 156));
            break;
        case 2:
            style.hasFontColor = true;
            style.fontColor = ColorUtil.getColor(0, 97, 0);
            style.setBackground(target.getSheet(), ColorUtil.getColor(198, 239, 206));
            break;
        case 3:
            style.setBackground(target.getSheet(), ColorUtil.getColor(255, 199, 206));
            break;
        case 4:
            style.hasFontColor = true;
            style.fontColor = ColorUtil.getColor(156, 0, 6);
            break;
        case 5:
            style.hasLeftBorder = true;
            style.leftBorderStyle = 0;
            style.leftBorderWidth = 0.75f;
            style.leftBorderColor = ColorUtil.getColor(156, 0, 6);

            style.hasTopBorder = true;
            style.topBorderStyle = 0;
            style.topBorderWidth = 0.75f;
            style.topBorderColor = ColorUtil.getColor(156, 0, 6);

            style.hasRightBorder = true;
            style.rightBorderStyle = 0;
            style.rightBorderWidth = 0.75f;
            style.rightBorderColor = ColorUtil.getColor(156, 0, 6);

            style.hasBottomBorder = true;
            style.bottomBorderStyle = 0;
            style.bottomBorderWidth = 0.75f;
            style.bottomBorderColor = ColorUtil.getColor(156, 0, 6);
            break;
        case 6:
            return fallback;
        default:
            break;
        }
        int dci = target.getSheet().getSheetFlags().countStyle(style);

        return dci;
    }

    /**
     * Fills a rule from inputs: kind 0 compares values with operator index and unquoted formulas,
     * the second only for operators 0 and 1; kind 2 matches text with operator 22 + index; kind 3
     * uses date operator 26 + index; kinds 4 to 7 get the formula buildCondFormula makes for that
     * kind. Example: kind 2, index 0 and text ab give operator 22 and the SEARCH formula at (row,
     * col).
     */
    public ConditionalRule fillCell(ConditionalRule cell, int kind, int index, String text1, String text2, int row, int col) {
        index = columnOffset(kind, index);
        switch (kind) {
        case 0:
            cell.setOperator(index);
            text1 = unquote(text1);
            cell.setFormula1(text1);
            if (index == 0 || index == 1) {
                text2 = unquote(text2);
                cell.setFormula2(text2);
            }
            break;
        case 2:
            cell.setOperator(index);
            cell.setText(text1);
            cell.setFormula1(buildCondFormula(sheet, row, col, kind, index, text1));
            break;
        case 3:
            cell.setOperator(index);
            cell.setFormula1(buildCondFormula(sheet, row, col, kind, index, null));
            break;
        case 4:
        case 5:
        case 6:
        case 7:
            cell.setFormula1(buildCondFormula(sheet, row, col, kind, index, null));
            break;
        default:
            break;
        }
        return cell;
    }

    /**
     * Maps 0 to 0 and 1 through 6 to one more than themselves; anything else gives -1.
     */
    private int toStyleIndex(int kind) {
        int index;

        switch (kind) {
        case 0:
            index = 0;
            break;
        case 1:
            index = 2;
            break;
        case 2:
            index = 3;
            break;
        case 3:
            index = 4;
            break;
        case 4:
            index = 5;
            break;
        case 5:
            index = 6;
            break;
        case 6:
            index = 7;
            break;
        default:
            index = -1;
        }

        return index;
    }

    /**
     * Drops the leading = from text of the form ="..." longer than three characters, so ="abc"
     * becomes "abc" with its quotes; anything else comes back unchanged.
     */
    private String unquote(String text) {
        if (text != null) {
            if (text.length() > 3 && (text.charAt(0) == '=' && text.charAt(1) == '"') && text.charAt(text.length() - 1) == '"') {
                text = text.substring(1, text.length());
            }
        }
        return text;
    }

    /**
     * Turns a family and an index into an operator code: family 0 keeps the index, 2 adds 22, 3
     * adds 26, 4 always gives 3, others -1.
     */
    private int columnOffset(int target, int operator) {

        switch (target) {
        case 0:
            return operator;
        case 2:
            return 22 + operator;
        case 3:
            return 26 + operator;
        case 4:
            return 3;
        default:
            return -1;
        }
    }

    /**
     * Builds one rule from args and applies it at top priority. args[0] picks the kind, args[1]
     * and args[2] carry texts or a number, args[3] the preset style. Kinds 0 to 3 compare values
     * with operators 4, 5, 0 and 2; 4 matches text; 5 takes a date code from args[1]; 6 is type 7
     * with operator args[1] + 36; 7 to 10 type 5 with operators 8, 10, 9, 11; 11 and 12 type 6
     * with operators 12 and 13.
     */
    public void insertRule(CondFormatController controller, Object[] args, CellRange region) {
        ConditionalRule rule = RuleFactory.createRule(sheet, 4);
        int kind = (Integer) args[0];
        int subType = 0;
        int value = 0;
        switch (kind) {
        case 0:
            rule.setType(4);
            subType = toStyleIndex(0);
            rule.setSubType(subType);
            value = 4;
            break;
        case 1:
            rule.setType(4);
            subType = toStyleIndex(0);
            rule.setSubType(subType);
            value = 5;
            break;
        case 2:
            rule.setType(4);
            subType = toStyleIndex(0);
            rule.setSubType(subType);
            value = 0;
            break;
        case 3:
            rule.setType(4);
            subType = toStyleIndex(0);
            rule.setSubType(subType);
            value = 2;
            break;
        case 4:
            rule.setType(4);
            subType = toStyleIndex(1);
            rule.setSubType(subType);
            value = 0;
            break;
        case 5:
            rule.setType(4);
            subType = toStyleIndex(2);
            rule.setSubType(subType);
            value = (Integer) args[1];
            break;
        case 6:
            rule.setType(7);
            rule.setSubType(0);
            rule.setOperator((Integer) args[1] + 36);
            break;
        case 7:
            rule.setType(5);
            rule.setSubType(0);
            rule.setOperator(8);
            rule.setFormula1((Integer) args[1]);
            break;
        case 8:
            rule.setType(5);
            rule.setSubType(0);
            rule.setOperator(10);
            rule.setFormula1((Integer) args[1]);
            break;
        case 9:
            rule.setType(5);
            rule.setSubType(0);
            rule.setOperator(9);
            rule.setFormula1((Integer) args[1]);
            break;
        case 10:
            rule.setType(5);
            rule.setSubType(0);
            rule.setOperator(11);
            rule.setFormula1((Integer) args[1]);
            break;
        case 11:
            rule.setType(6);
            rule.setSubType(0);
            rule.setOperator(12);
            break;
        case 12:
            rule.setType(6);
            rule.setSubType(0);
            rule.setOperator(13);
            break;
        default:
            break;
        }

        if (kind < 6) {
            // Kind 5 passes no first text because args[1] holds its number.
            rule = fillCell(rule, subType, value, kind == 5 ? null : (String) args[1], (String) args[2], region.getStartRow(), region.getStartCol());
        }


        int sty = createStyle((Integer) args[3], sheet, sheet.getSheet().getAppContext(), -1);

        rule.setStyleIndex(sty);


        ConditionalRule[] added = new ConditionalRule[1];
        // Formulas are resolved for the region's top-left, with anchor mode 1 slots parsed at the
        // active cell.
        added[0] = resolveValues(null, rule, sheet, region.getStartRow(), region.getStartCol(), sheet.getActiveRow(), sheet.getActiveColumn());


        CellAttrs attr = new CellAttrs(added);
        CompoundEdit edit = new CompoundEdit();
        Vector conditions = sheet.getRangeList();
        edit.addEdit(new ListSwapAction(sheet, conditions, 1));
        setTopRank(added[0]);
        controller.applyRuleGroup(sheet, attr, edit);
    }

    /**
     * Checks a typed condition formula and returns true or a message key string. Blank text and
     * error results give one key; a formula naming more than one range, or a multi-cell range,
     * gives others, except a range whose end row and column are both -1, which is accepted.
     */
    public Object validateFormula(String text) {
        if (text == null || text.trim().length() == 0) {
            return "w10286";
        }
        Object parsed = FormulaUtil.evaluateRange(text, sheet, sheet.getActiveRow(), sheet.getActiveColumn());
        char[] buffer = text.toCharArray();
        if (buffer == null) {
            return "w10286";
        }
        int len = buffer.length;
        if (buffer[0] == '=' && len > 1) {
            RefRange[] ranges = FormulaUtil.parseRanges(text, sheet);
            if (ranges == null) {
                return parsed == null ? "w10286" : checkResult(parsed);
            }
            if (ranges.length > 1) {
                return "w11053";
            }
            if (ranges[0].endRow != ranges[0].startRow || ranges[0].endCol != ranges[0].startCol) {
                if (ranges[0].endRow == -1 && ranges[0].endCol == -1) {
                    return true;
                }
                return "w11616";
            }
            if (parsed != null) {
                return checkResult(parsed);
            }
        }

        if (parsed != null) {
            return checkResult(parsed);
        }
        return true;
    }

    private Object checkResult(Object parsed) {
        if (parsed instanceof ErrorValue) {
            return "w10286";
        } else {
            return true;
        }
    }

    /**
     * For type 46 it clears sorted, and for the SETLISTTITLE command returns false when a
     * rectangle ends on the range's row and spans its columns; otherwise, and for other events, it
     * returns null.
     */
    @Override
    public Object fetchValue(CalcEvent event, boolean flag) {
        switch (event.getType()) {
        case 46:
            this.sorted = false;
            if (event.getCommand() != null && event.getCommand().equals("SETLISTTITLE")) {
                CellRange[] range = event.getRanges();
                if (range == null || range.length != 1) {
                    return false;
                }
                CellRange region = range[0];
                int row = region.getStartRow();
                int col = region.getStartCol();
                int toCol = region.getEndCol();
                if (this.rules == null || this.rules.size() == 0) {
                    return null;
                }
                int len = this.rules.size();
                for (int i = 0; i < len; i++) {
                    CellRange[] aa = ((RectRegion) this.rules.get(i)).getRects();
                    if (aa == null || aa.length <= 0)
                        continue;

                    for (CellRange tempRange : aa) {
                        int row2 = tempRange.getEndRow();
                        int col2 = tempRange.getStartCol();
                        int toCol2 = tempRange.getEndCol();
                        if ((row == row2) && (col >= col2 && toCol <= toCol2)) {
                            return false;  //cond format exists
                        }
                    }
                }
            }
            break;
        default:
            break;
        }
        return null;
    }

    /**
     * Returns 4, the number this class uses with getOperations to fetch a sheet's instance.
     */
    @Override
    public int getLayoutMode() {
        return 4;
    }

    /**
     * Prepares the regions for saving: orders all rules by ascending priority and rewrites their
     * priorities pairwise from both ends, saves each region to the binder and stores the new ids
     * as property (210, 7), counts style use into styleCounts and marks cells referred to by
     * formula1 and formula2. Stored formats whose old id is not among the new ones are deleted.
     */
    @Override
    public void markFlags(int[] styleCounts, boolean[][] referenced) {

        if (rules == null) {
            return;
        }
        // A single region without rectangles is not saved at all.
        if (this.rules.size() == 1 && ((RectRegion) this.rules.get(0)).getRects().length < 1) {
            return;
        }
        Vector temp = new Vector();
        int len;

        int regionCount = this.rules.size();
        ConditionalRule[] ca;
        for (int i = 0; i < regionCount; i++) {
            ca = ((RectRegion) this.rules.get(i)).getAttrs().getRules();
            for (int j = 0; j < ca.length; j++) {
                temp.add(ca[j]);
            }
        }
        len = temp.size();
        // Reordering only runs for fewer than 10000 rules.
        if (len > 0 && len < 10000) {
            ca = new ConditionalRule[len];
            temp.toArray(ca);
            if (len > 1) {
                // order the rules by ascending priority
                int size = ca.length, k;
                for (int i = 0; i < size - 1; i++) {
                    k = ca[i].getPriority();
                    for (int j = i + 1; j < size; j++) {
                        int value = ca[j].getPriority();
                        if (k > value) {
                            ConditionalRule tmpRule = ca[j];
                            ca[j] = ca[i];
                            ca[i] = tmpRule;
                            k = value;
                        }
                    }
                }
                temp = new Vector();
                for (ConditionalRule tmpRule : ca) {
                    temp.addElement(tmpRule);
                }
            }
            int half = ca.length / 2;
            for (int i = 0; i < half; i++) {
                ((ConditionalRule) temp.get(i)).setPriority(((ConditionalRule) temp.get(ca.length - i - 1)).getPriority());
                ((ConditionalRule) temp.get(ca.length - i - 1)).setPriority(((ConditionalRule) temp.get(i)).getPriority());
            }
            if (ca.length % 2 == 1) {
                ((ConditionalRule) temp.get(ca.length / 2)).setPriority(((ConditionalRule) temp.get(ca.length / 2)).getPriority());
            }
        }
        SpreadsheetView view;
        int sheetIdx;
        RectRegion csh;

        int[] oldIds = (int[]) this.sheet.getProperty(210, 7);
        int[] newIds = null;
        if (this.rules != null && this.rules.size() > 0) {
            view = this.sheet.getSheet();
            sheetIdx = this.sheet.getIndex();
            newIds = new int[this.rules.size()];
            int i = this.rules.size();
            while (i-- > 0) {
                csh = (RectRegion) this.rules.get(i);
                int id = csh.save(sheet.getBinder());
                newIds[i] = id;
                if (styleCounts != null) {
                    CellAttrs attr = csh.getAttrs();
                    if (attr != null) {
                        ca = attr.getRules();
                        int n = ca.length;
                        while (--n >= 0) {
                            int styleIdx = ca[n].getStyleIndex();
                            // Rules without a registered style (index below 1) are neither counted
                            // nor have their formulas marked.
                            if (styleIdx < 1) {
                                continue;
                            }

                            if (styleIdx < styleCounts.length) styleCounts[styleIdx]++;
                            if (referenced != null) {

                                Object pobj = ca[n].getFormula1();
                                if (pobj instanceof CellValue) {
                                    FormulaRefs.markReferenced(((CellValue) pobj).getItems(), view, sheetIdx, referenced, null);
                                }
                                pobj = ca[n].getFormula2();
                                if (pobj instanceof CellValue) {
                                    FormulaRefs.markReferenced(((CellValue) pobj).getItems(), view, sheetIdx, referenced, null);
                                }
                            }
                        }
                    }
                }
            }
            this.sheet.setProperty(210, 7, newIds);
        } else {
            this.sheet.setProperty(210, 7, null);
        }

        //remove out-of-date CondFormat
        //which have been removed by user,but still saved in ss

        if (oldIds == null) {
            return;
        }
        for (int oldId : oldIds) {
            int i;
            boolean remove = true;
            // The old-id lookup runs only with fewer than 10000 regions.
            if (newIds != null && regionCount < 10000) {
                int[] ids = newIds;
                int n = newIds.length;
                for (i = 0; i < n; i++) {
                    if (ids[i] == oldId) {
                        remove = false;
                        break;
                    }
                }
            }
            if (remove) {
                this.sheet.deleteStoredFormat(oldId);
            }
        }
    }

    /**
     * Deep-copies the regions, remaps their style indices from this document's attribute table to
     * the target's, and installs them in a new instance that attaches itself to the target sheet.
     */
    public void copyTo(SheetModel2 target) {
        if (this.rules == null) {
            return;
        }
        Vector<RectRegion> vr = (Vector<RectRegion>) SheetUtils.deepCopy(this.rules);
        AttrTable attr = this.sheet.getSheet().getDocContext();
        AttrTable dest = target.getSheet().getDocContext();

        RectRegion csh;
        ConditionalRule[] ca;
        for (int i = 0, n = vr.size(); i < n; i++) {
            csh = vr.get(i);
            if (csh == null) {
                continue;
            }

            ca = csh.getAttrs().getRules();
            if (ca == null) {
                continue;
            }

            for (int j = 0; j < ca.length; j++) {
                if (ca[j] == null) {
                    continue;
                }

                int newIdx = AttrTable.copyAttr(attr, dest, 268435484, ca[j].getStyleIndex(), 0);
                ca[j].setStyleIndex(newIdx);
            }
        }

        ConditionalFormat cft = new ConditionalFormat(target);
        cft.setRules(vr);
    }

    /**
     * Removes rules of type 7, subtype 0 and operator 36 from each selected range, reading regions
     * from conditionalFormat and removing through this instance's removeCell, then commits all
     * changes as one named undo step, marks the sheet dirty and repaints.
     */
    public void applyRulesFrom(ConditionalFormat conditionalFormat) {
        CompoundEdit cEdit = new CompoundEdit();
        Vector selectRange = sheet.getSelectionList();
        if (selectRange != null && selectRange.size() > 0) {
            for (int j = 0; j < selectRange.size(); j++) {
                CellRange range = (CellRange) selectRange.get(j);
                int startRow = range.getTop();
                int startCol = range.getLeft();
                int endRow = range.getBottom();
                int endCol = range.getRight();
                Vector rules = conditionalFormat.rules;
                for (int k = rules.size() - 1; k >= 0; k--) {
                    RectRegion conditionRegion = (RectRegion) rules.get(k);
                    int ruleNum = conditionRegion.getAttrs().getRules().length;
                    // A single-rule region: rectangles wholly inside the selected range are
                    // removed, others have the range subtracted.
                    if (ruleNum == 1) {
                        ConditionalRule rule = conditionRegion.getAttrs().getRules()[0];
                        if (conditionRegion.countOverlap(range) > 0 && rule.getType() == 7 && rule.getSubType() == 0 && rule.getOperator() == 36) {
                            CellRange[] allReg = conditionRegion.getRects();
                            if (allReg != null) {
                                for (int cond = allReg.length - 1; cond >= 0; cond--) {
                                    CellRange reg = allReg[cond];
                                    int row2 = reg.getTop();
                                    int col2 = reg.getLeft();
                                    int endRow2 = reg.getBottom();
                                    int endCol2 = reg.getRight();
                                    if (row2 <= endRow && endRow2 >= startRow && endCol2 >= startCol && col2 <= endCol) {
                                        if (range.contains(reg)) {
                                            cEdit.addEdit(new RangeEditSnapshot(this, this));
                                            removeCell(k, cond);
                                        } else {
                                            cEdit.addEdit(new RangeEditSnapshot(this, this));
                                            conditionRegion.subtract(conditionRegion, range);
                                        }
                                    }
                                }
                            }
                        }
                    } else if (ruleNum > 1) {
                        // Several rules: a matching rule at index 0 is removed only with a single
                        // selection. For another index, a region with several rectangles or a
                        // multi-range selection has the selection subtracted; otherwise the rule
                        // is removed, and when the selection covers only part of the single
                        // rectangle the rule keeps the uncovered part as a new region.
                        int[] modifyRowFlag = new int[ruleNum];
                        int count = 0;
                        for (int j2 = 0; j2 < ruleNum; j2++) {
                            ConditionalRule rule = conditionRegion.getAttrs().getRules()[j2];
                            if (conditionRegion.countOverlap(range) > 0 && rule.getType() == 7 && rule.getSubType() == 0 && rule.getOperator() == 36) {
                                modifyRowFlag[count] = j2;
                                count++;
                            }
                        }
                        CellRange[] conAllReg = conditionRegion.getRects();
                        if (conAllReg != null) {
                            for (int r = 0; r < conAllReg.length; r++) {
                                CellRange conreg = conAllReg[r];
                                int row2 = conreg.getTop();
                                int col2 = conreg.getLeft();
                                int endRow2 = conreg.getBottom();
                                int endCol2 = conreg.getRight();
                                if (row2 <= endRow && endRow2 >= startRow && endCol2 >= startCol && col2 <= endCol) {
                                    cEdit.addEdit(new RangeEditSnapshot(this, this));
                                    for (int jj = count - 1; jj >= 0; jj--) {
                                        if (modifyRowFlag[jj] == 0) {
                                            if (jj == 0 && count > 0 && selectRange.size() == 1) {
                                                conditionRegion.getAttrs().removeRule(modifyRowFlag[jj]);
                                            }
                                        } else {
                                            if (conditionRegion.getRects().length != 1 || selectRange.size() != 1) {
                                                for (int o = 0; o < selectRange.size(); o++) {
                                                    conditionRegion.subtract(conditionRegion, (CellRange) selectRange.get(o));
                                                }
                                                continue;
                                            }
                                            if (range.contains(conditionRegion.getRects()[0])) {
                                                conditionRegion.getAttrs().removeRule(modifyRowFlag[jj]);
                                            } else {
                                                // keep the rule on the part of the region outside the selection
                                                CellRange bcgr, cgr;
                                                bcgr = conditionRegion.getRects()[0];
                                                cgr = range;

                                                Rectangle ccreg = new Rectangle(cgr.getStartCol(), cgr.getStartRow(), cgr.getEndCol() - cgr.getStartCol() + 1, cgr.getEndRow() - cgr.getStartRow() + 1);
                                                Rectangle cbcreg = new Rectangle(bcgr.getStartCol(), bcgr.getStartRow(), bcgr.getEndCol() - bcgr.getStartCol() + 1, bcgr.getEndRow() - bcgr.getStartRow() + 1);
                                                Rectangle[] crr = SwingUtilities.computeDifference(cbcreg, ccreg);
                                                if (crr.length > 0) {
                                                    CellRange[] acrr = new CellRange[crr.length];
                                                    for (int rlens = 0; rlens < crr.length; rlens++) {
                                                        Rectangle cRec = crr[rlens];
                                                        acrr[rlens] = new CellRange(cRec.y, cRec.x, cRec.y + cRec.height - 1, cRec.x + cRec.width - 1);
                                                    }
                                                    ConditionalRule crule = conditionRegion.getAttrs().rules[modifyRowFlag[jj]];
                                                    ConditionalRule[] ccrarr = new ConditionalRule[1];
                                                    ccrarr[0] = crule;
                                                    CellAttrs cattrs = new CellAttrs(ccrarr);
                                                    RectRegion cnrg = new RectRegion(acrr, cattrs);
                                                    this.rules.add(cnrg);
                                                }
                                                conditionRegion.getAttrs().removeRule(modifyRowFlag[jj]);
                                            }
                                        }
                                    }
                                    if (conditionRegion.getAttrs().equals("")) {
                                        removeCell(k, r);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The compound edit is closed before it is handed to the sheet under its display name.
        cEdit.end();
        SheetFormulaUtil.applyToSheet(cEdit, sheet.getSheet(), "\u9ad8\u4eae\u663e\u793a\u91cd\u590d\u503c");
        sheet.markDirty(33554432L);
        sheet.getSheet().repaint();
    }

    /**
     * Rebuilds the vector: region rowNum is dropped when it has one rectangle, otherwise it loses
     * rectangle colNum; regions whose rectangles are null are dropped too. Caches are not reset.
     */
    public void removeCell(int rowNum, int colNum){
        Vector tempRules = new Vector();
        for (int i=0;i<this.rules.size();i++) {
            RectRegion conditionRegion = (RectRegion) this.rules.get(i);
            CellRange[] allReg = conditionRegion.getRects();
            if(allReg==null){
                continue;
            }
            if(allReg.length==1){
                if(i!=rowNum){
                    tempRules.add(conditionRegion);
                }
                continue;
            }
            if(i==rowNum){
                CellRange[] newAllReg = new CellRange[allReg.length-1];
                int len = 0;
                for(int j=0;j<allReg.length;j++){
                    if(j==colNum){
                        continue;
                    }
                    newAllReg[len] = allReg[j];
                    len++;
                }
                conditionRegion.setRects(newAllReg);
            }
            tempRules.add(conditionRegion);
        }
        this.rules = tempRules;
    }

    /**
     * Empties the per-rule numeric and text caches, which setRules leaves alone.
     */
    public void clearCaches() {
        numberCache.clear();
        cache.clear();
    }

    /**
     * Matches by substring only; for example =AND(COUNTIF($A$1:$A$9,A1)>1,NOT(ISBLANK(A1)))
     * passes.
     */
    public boolean isDuplicateFormula(String formula) {
        if (formula.contains("=AND(COUNTIF(") && formula.contains(")>1,NOT(ISBLANK(") && formula.contains(")))")) {
            return true;
        }
        return false;
    }

    /**
     * Disposes every region through SheetUtils.disposeAll and drops the vector, so later queries
     * see null rules.
     */
    @Override
    public void dispose() {
        SheetUtils.disposeAll(this.rules);
        this.rules = null;
    }

    /**
     * Sorts within at most the first 100 regions: each region's rules by descending priority
     * value, then the regions by the priority of their first rule, also descending. A null vector
     * or one with a single region comes back unchanged.
     */
    public Vector sortRules(Vector rules){
        if(rules == null || rules.size() <= 1){
            return rules;
        }
        int tempj = rules.size();
        if(tempj > 100){
            tempj = 100;
        }

        for(int j=0;j<tempj;j++){
            RectRegion region = (RectRegion)rules.get(j);
            for(int t = 0, len = region.getRects().length;t < len;t++){
                ConditionalRule[] ra = region.getAttrs().getRules();
                if(ra == null || ra.length <= 1){
                    continue;
                }
                int size = ra.length;
                for(int i=0;i<size-1;i++){
                    for(int p=i+1;p<size;p++){
                        int thisType = ra[p].getPriority();
                        if (ra[i].getPriority() < thisType){
                            ConditionalRule tempRule = (ConditionalRule) ra[i].clone();
                            ra[i] = ra[p];
                            ra[p] = tempRule;
                        }
                    }
                }
            }
        }

        for(int i=0;i<tempj-1;i++){
            if(rules.get(i) == null ||
                    ((RectRegion)rules.get(i)).getAttrs() == null ||
                    ((RectRegion)rules.get(i)).getAttrs().getRules() == null ||
                    ((RectRegion)rules.get(i)).getAttrs().getRules().length <= 0){
                continue;
            }
            for(int j=i+1;j<tempj;j++){
                if(rules.get(j) == null ||
                        ((RectRegion)rules.get(j)).getAttrs() == null ||
                        ((RectRegion)rules.get(j)).getAttrs().getRules() == null ||
                        ((RectRegion)rules.get(j)).getAttrs().getRules().length <= 0){
                    continue;
                }
                int thisType = ((RectRegion)rules.get(j)).getAttrs().getRules()[0].getPriority();
                if(((RectRegion)rules.get(i)).getAttrs().getRules()[0].getPriority() < thisType){
                    RectRegion temp = (RectRegion) ((RectRegion)rules.get(i)).clone();
                    rules.set(i, rules.get(j));
                    rules.set(j, temp);
                }
            }
        }
        return rules;
    }

    /**
     * Keeps the first rule of each type, working on a copy so the input array is untouched;
     * callers here use only the size of the result.
     */
    private Vector dedupeCells(ConditionalRule[] aCR) {
        ConditionalRule[] aCR1 = aCR.clone();
        Vector vector = new Vector();

        for(int i = 0; i < aCR1.length; i++) {
            for(int j = i + 1; j < aCR1.length; j++){
                if(aCR1[i] != null && aCR1[j] != null){
                    if (aCR1[i].getType() == aCR1[j].getType()) {
                        aCR1[j] = null;
                    }
                }

            }
        }
        for(int i = 0, len = aCR1.length; i < len; i++){
            if(aCR1[i] != null){
                vector.add(aCR1[i]);
            }
        }
        return vector;
    }

    /**
     * Returns {icon set index, result} for the cell, or {-1, -1}. Rules come from buildRuleList in
     * mode 1 with onlyExist as its flag; rules with priority below -1 are passed over, and
     * matchCondition decides the band.
     */
    public int[] lookupRuleValue(SheetModel2 sheet, int row, int col, boolean onlyExist) {
        int[] result = new int[2];
        result[0] = -1;
        result[1] = -1;
        Vector<RangeSelection> matches = buildRuleList(row, col, 1, onlyExist);
        if (matches == null) {
            return result;
        }

        Object precisionValue = CellLookup.getPrecisionValue(sheet.getCellValue(row, col));
        if (!(precisionValue instanceof Number)) {
            return result;
        }
        double value = ((Number) precisionValue).doubleValue();
        // the last matching rule of type 3 is the one checked
        int tempType = -1;
        RangeSelection tempMatch = null;
        for (RangeSelection match : matches) {
            ConditionalRule rule = match.getFormat();
            if(rule == null){
                continue;
            }
            int type = rule.getType();
            if(type != 3){
                continue;
            }
            int p = rule.getPriority();

            if (p < -1) {
                continue;
            }
            tempType = match.getFormat().getType();
            tempMatch = match;

        }

        if (tempType == 3) {
            int compare = matchCondition(value, row, col, tempMatch);
            if (compare > 0) {
                result[0] = ((DoorCondition) tempMatch.getFormat()).getIndex();
                result[1] = compare;
                return result;
            }
        }

        return result;
    }

    /**
     * False for an icon-set rule when any of its first four values is stored with the flags
     * 2752512 that matchesRule also rejects; true otherwise.
     */
    private static Boolean checkTypeThree(ConditionalRule rule, int type) {
        Boolean judge = true;
        if (type == 3) {
            DoorCondition conRule = (DoorCondition) rule;
            for (int s = 0; s < 4; s++) {
                Object obj = conRule.getValue(s);
                if (obj instanceof SheetStorage) {
                    if (((SheetStorage) obj).getFlags() == 2752512) {
                        judge = false;
                        return judge;
                    }
                }
            }
        }
        return judge;
    }

    /**
     * True when any region intersects the single cell.
     */
    public boolean containsCell(int rowIndex, int colIndex){
        if(this.rules == null){
            return false;
        }
        int size = this.rules.size();
        for(int i=0;i<size;i++){
            RectRegion region = (RectRegion)this.rules.get(i);
            if(region.intersects(rowIndex, colIndex, rowIndex,colIndex)){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the grid getRangeStyles fills, not the cellStyles field getCellStyle reads.
     */
    public CellStyle2[][] getCellStyles() {
        return this.backupGrid;
    }
}
