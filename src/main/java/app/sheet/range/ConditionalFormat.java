package app.sheet.range;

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
import app.sheet.formula.parse.token.ParenToken;
import app.sheet.formula.parse.token.StorageToken;
import formula.eval.FunctionCalculator;
import app.sheet.layout.FreezeHelper;
import app.sheet.manager.dialog.RuleEditDialog;
import emo.ss.formatrule.RangeSelection;
import app.sheet.border2.ListTableView;
import app.sheet.undo.edits.SelectionEdit;
import app.sheet.view.SheetView;

import java.awt.Color;
import java.util.HashMap;
import java.util.Vector;

/**
 * Keeps the conditional-format rule regions of one sheet, builds new rules from menu commands and
 * keeps rule priorities consistent. Priority 1 is the top; a larger number ranks lower.
 */
public class ConditionalFormat extends SheetEventAdapter {
	public Vector rules;
	SheetModel2 sheet;
	private int[] origin;
	private int anchorRow = -1;
	private int selectedIndex = -1;
	private app.format2.CellStyle2[][] cellStyles;
	
	private Vector pendingCells = new Vector();
	private Vector pendingItems = new Vector();
	private boolean sorted;
	private HashMap formatCache = new HashMap();
	private app.format2.CellStyle2[][] previewCellStyles;
	private HashMap rangeCache = new HashMap();
	
	/**
	 * Registers itself on the sheet but leaves rules null, so the priority methods below find no
	 * regions on an instance made this way.
	 */
	public ConditionalFormat(SheetModel2 sheet) {
		this.sheet = sheet;
		sheet.addAttachment(this);
	}

	/**
	 * data must be an int[] of condition record ids. Records that are missing or have fewer than 6
	 * entries are skipped, so rules may end up shorter than ids.
	 */
	public ConditionalFormat(SheetModel2 sheet, Object data) {
		this.sheet = sheet;
		sheet.addAttachment(this);
		int[] ids = (int[]) data;
		int count = ids.length;
		this.rules = new Vector(count);

		for (int index = 0; index < count; ++index) {
			Object[] record = sheet.getConditionRecord(ids[index]);
			if (record != null && record.length >= 6) {
				RectRegion region = new RectRegion(sheet.getDocument(), ids[index]);
				ConditionalRule[] regionRules = region.getAttrs().getRuleArray();
				ConditionalRule[] ruleArray = regionRules;
				int ruleCount = regionRules.length;

				for (int ruleIndex = 0; ruleIndex < ruleCount; ++ruleIndex) {
					ConditionalRule rule = ruleArray[ruleIndex];
					int type = rule.getType();
					Object formula = rule.getFormula1();
					// Only type 8 rules whose first formula is a CellValue are inspected here. The
					// cast below also needs it to be a SheetStorage.
					if (type == 8 && formula instanceof CellValue) {
						// The sheet's dirty2 flag is set at most once. Once it is set, the token
						// scan is skipped for all later rules.
						if (!((SheetContent) sheet).isDirty2()) {
							StorageToken[] tokens = ((SheetStorage) formula)
									.getItems();
							if (tokens != null) {
								// The tokens are scanned from the last one back, and the scan
								// stops at the first ParenToken with code 711.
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
						// The formula text is built relative to the sheet's active cell, so
						// isDuplicateFormula sees it as it would read at that cell.
						String text = sheet.toFormulaText((SheetStorage) formula, activeRow, activeColumn);
						if (this.isDuplicateFormula(text)) {
							// A matching rule is rewritten in place as type 7, operator 0,
							// template 36. Its formulas are kept.
							rule.setType(7);
							rule.setOperator(0);
							rule.setTemplate(36);
						}
					}
				}

				this.rules.add(region);
			}
		}

		// allRules gathers every rule of every region in region order. topRules holds those whose
		// priority is exactly 1.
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
		if (topRules.size() > 1 && sheet.getWorkbook().getFileType() == 27) {
			// This is a stable insertion sort by sequence, using adjacent swaps. Rules with equal
			// sequence keep their collected order.
			for (index = 0; index < topRules.size(); ++index) {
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

			// This is a stable insertion sort of all rules by priority, so the rules at priority 1
			// come first.
			for (index = 0; index < allRules.size(); ++index) {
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

			// The first rule of the sorted list keeps priority 1. Each following position up to
			// the number of top rules is given the first free gap in the list. Because the list is
			// not sorted again between calls, each call reads the priorities as just updated.
			for (index = 1; index < topRules.size(); ++index) {
				((ConditionalRule) allRules.get(index)).setPriority(this
						.firstGapRank(allRules));
			}
		}

		// Before version 41 the priorities are the stored order, reversed.
		if (sheet.getWorkbook().getVersionInfo().getVersion(0) < 41) {
			// index is reused here as the rule count and count as the loop counter. With no rules
			// nothing is renumbered.
			index = allRules.size();
			if (index > 0) {
				int pos;
				for (count = 0; count < index; ++count) {
					// This is a stable insertion sort by stored order.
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

				// Mirrored pairs swap orders as priorities. With orders 1,2,3,4, the priorities
				// become 4,3,2,1.
				for (count = 0; count < index / 2; ++count) {
					((ConditionalRule) allRules.get(count))
							.setPriority(((ConditionalRule) allRules.get(index - count - 1))
									.getOrder());
					((ConditionalRule) allRules.get(index - count - 1))
							.setPriority(((ConditionalRule) allRules.get(count)).getOrder());
				}

				// With an odd count the middle rule takes its own order. With orders 1,2,3, the
				// rule at position 1 gets 2.
				if (index % 2 == 1) {
					pos = index / 2;
					((ConditionalRule) allRules.get(pos)).setPriority(((ConditionalRule) allRules
							.get(pos)).getOrder());
				}
			}
		} else {
			// For newer versions, existing priorities are kept and only rules with priority zero
			// or below are numbered.
			this.assignRanks();
		}

	}

	// Returns the first priority after a gap in the sorted rules, or one past the last.
	private int firstGapRank(Vector sortedRules) {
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
	 * Builds a default color scale (kind 1), data bar (kind 2) or icon set (kind 3) for the
	 * current selection and applies it at the top priority. An empty or null selection does
	 * nothing.
	 */
	public void createPreview(CondFormatController controller, SheetModel2 model,
			int kind) {
		Vector selection = model.getSelectedRanges();
		if (selection != null && selection.size() != 0) {
			// These take the smallest top row and the smallest left column over all ranges. The
			// two may come from different ranges.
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
					.getAttachment(10);
			if (filter != null && filter.isEnabled()) {
				CellRange filterRange = filter.getFilterRange();
				int startRow = filterRange.getStartRow();
				int startColumn = filterRange.getStartColumn();
				int endRow = filterRange.getEndRow();
				int endColumn = filterRange.getEndColumn();

				// If any selected range meets an active auto filter, the selection becomes the
				// filter range without its first row. The header row is left out of the format.
				for (int index = 0; index < selection.size(); ++index) {
					if (((CellRange) selection.get(index)).intersects(filterRange)) {
						CellRange shifted = new CellRange(startRow + 1, startColumn,
								endRow, endColumn);
						Vector shiftedSelection = new Vector();
						shiftedSelection.add(shifted);
						model.setSelection(shiftedSelection, shifted.getStartRow(),
								shifted.getStartColumn(), true);
					}
				}
			}

			int activeRow = model.getActiveRow();
			int activeColumn = model.getActiveColumn();
			ConditionalRule rule = null;
			switch (kind) {
			case 1:
				ColorScaleFormat scale = new ColorScaleFormat(model.getWorkbook());
				scale.setType(1);
				scale.setMinimumPoint(0, (String) null,
						ConditionalFormatColors.RED_FILL);
				scale.setMidpoint(3,
						this.resolveFormula("50", model, topRow, leftColumn, activeRow, activeColumn,
								scale.getType()), Color.WHITE);
				scale.setMaximumPoint(0, (String) null,
						ConditionalFormatColors.GREEN_FILL);
				rule = scale;
				break;
			case 2:
				DataBarFormat bar = new DataBarFormat(model.getWorkbook());
				bar.setBarOptions(1, 0,
						ConditionalFormatColors.BLUE_FILL, 0, (String) null, 0,
						(String) null, true, (String) null, true, 0,
						(String) null);
				bar.setMinimum(5, (String) null);
				bar.setMaximum(5, (String) null);
				bar.setBarColors(Color.red, false, (String) null, true, 0,
						Color.black);
				rule = bar;
				break;
			case 3:
				DoorCondition icons = new DoorCondition(model.getWorkbook());
				icons.setIconOptions(0, 0, 1, 0);
				int[] colors = ConditionalFormatColors.COLOR_SETS[0];
				int colorCount = colors.length;

				for (int threshold = 0; threshold < 3; ++threshold) {
					// The percent is round(100 / n × (n − t − 1)) for n colors. With 3 colors, t =
					// 0 gives 67 and t = 1 gives 33. The threshold t = n − 1 gets no formula and
					// the flags −1, −1. The loop always runs three times whatever n is.
					String percent = String
							.valueOf((int) (100.0F / (float) colorCount
									* (float) (colorCount - threshold - 1) + 0.5D));
					icons.setThreshold(threshold, colors[colorCount - threshold - 1], threshold == colorCount - 1 ? -1 : 1, threshold
							== colorCount - 1 ? -1 : 0, this
							.resolveFormula(threshold == colorCount - 1 ? null : percent,
									model, topRow, leftColumn, activeRow, activeColumn, icons.getType()));
				}

				rule = icons;
			}

			CompoundEdit edit = new CompoundEdit();
			// The selection edit is recorded before the rule is applied, so undo can restore the
			// selection.
			Vector selectionCopy = model.copySelection();
			edit.addEdit(new SelectionEdit(model, selectionCopy, 1));
			ConditionalRule[] newRules = new ConditionalRule[] { null };
			newRules[0] = this.resolveValues((ConditionalRule) null,
					(ConditionalRule) rule, model, topRow, leftColumn, activeRow, activeColumn);
			this.setTopRank(newRules[0]);
			controller.applyRuleGroup(model, new CellAttrs(newRules), edit);
		}

	}

	/**
	 * Runs a format command on range. Commands 4, 6, 7 and 8 open a dialog and return. The others
	 * build a rule directly. Unknown commands do nothing after the selection has been changed.
	 */
	public void applyCommand(CondFormatController controller, SheetModel2 model,
			CellRange range, int command) {
		// Clears state kept from an earlier command before the selection is replaced.
		this.cellStyles = null;
		this.selectedIndex = -1;
		this.anchorRow = -1;
		this.origin = null;
		AppContext2 context = model.getWorkbook().getAppContext();
		Vector selection = model.getSelectedRanges();
		int activeRow = model.getActiveRow();
		int activeColumn = model.getActiveColumn();
		int topRow = range.getTopRow();
		int leftColumn = range.getLeftColumn();
		// The cursor stays on the active cell if it lies inside range. Otherwise it moves to the
		// range's top-left cell.
		int cursorRow = range.contains(activeRow, activeColumn) ? activeRow : topRow;
		int cursorColumn = range.contains(activeRow, activeColumn) ? activeColumn : leftColumn;
		Vector newSelection = new Vector();
		newSelection.add(range);
		SheetView view = (SheetView) context.getCurrentView();
		// With a view, the selection is set with the last flag false and the view is refreshed and
		// scrolled to the cursor. Without one, the flag is true.
		if (view != null) {
			model.setSelection(newSelection, cursorRow, cursorColumn, false);
			view.updateSheetView(true);
			view.setGridOffset(FreezeHelper.getFrozenRegion(view, true, cursorColumn,
					cursorRow));
			view.repaint();
		} else {
			model.setSelection(newSelection, cursorRow, cursorColumn, true);
		}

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
			RuleEditDialog dialog4 = new RuleEditDialog(context.getMainFrame(), 4,
					model, controller, topRow, leftColumn, cursorRow, cursorColumn);
			dialog4.setMode(RuleEditDialog.MODE_CREATE);
			dialog4.show();
			// The dialog's own edit is patched with the selection and active cell from before this
			// call, so undo returns to them.
			CompoundEdit lastEdit4 = (CompoundEdit) SheetFormulaUtil
					.getCurrentUndoManager(context).getLastEdit();
			if (lastEdit4 != null) {
				((ListTableView) lastEdit4).setRanges(selection);
				((ListTableView) lastEdit4).setActiveCell(activeRow, activeColumn);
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
				((ListTableView) lastEdit6).setActiveCell(activeRow, activeColumn);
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
				((ListTableView) lastEdit7).setActiveCell(activeRow, activeColumn);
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
				((ListTableView) lastEdit8).setActiveCell(activeRow, activeColumn);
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
		// The applied edit gets the same patch as in the dialog cases.
		CompoundEdit lastEdit = (CompoundEdit) SheetFormulaUtil
				.getCurrentUndoManager(context).getLastEdit();
		if (lastEdit != null) {
			((ListTableView) lastEdit).setRanges(selection);
			((ListTableView) lastEdit).setActiveCell(activeRow, activeColumn);
		}

	}

	/**
	 * The same commands as applyCommand, but with no dialog and no change to the selection.
	 * Commands 4, 6, 7 and 8 build their rules straight from range. The rule is applied to range
	 * through applyRuleToCell.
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
	 * In legacy mode the rule only gets priority 0. Otherwise every rule except this one and those
	 * whose id matches a selected item moves down one place.
	 */
	public void raiseOthersRank(ConditionalRule rule, Vector selections) {
		if (this.sheet.getWorkbook().isLegacyMode()) {
			rule.setPriority(0);
		} else {
			ConditionalFormat format = (ConditionalFormat) this.sheet
					.getAttachment(4);
			// A new instance has null rules, so in that case no rule shifts.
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
	 * Puts the rule at priority 1 and moves every other rule down one. For example, others at 1
	 * and 2 become 2 and 3. In legacy mode the priority is 0 and no other rule changes.
	 */
	public void setTopRank(ConditionalRule rule) {
		if (this.sheet.getWorkbook().isLegacyMode()) {
			rule.setPriority(0);
		} else {
			ConditionalFormat format = (ConditionalFormat) this.sheet
					.getAttachment(4);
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
	 * Sets the rule one past the highest priority that is at or below its own rank. With its own
	 * value 2 and others at 1, 3 and 5, it becomes 6. It stays as it is in legacy mode or when
	 * there are no regions.
	 */
	public void bumpAboveAll(ConditionalRule rule) {
		if (!this.sheet.getWorkbook().isLegacyMode()) {
			ConditionalFormat format = (ConditionalFormat) this.sheet
					.getAttachment(4);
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
	 * Copies priority and range info from source when one is given, then resolves every formula
	 * slot of target in place and returns target.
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
		// Anchor mode 1 resolves a formula relative to the active cell. Any other mode resolves it
		// relative to the top-left cell.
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
			// Each extra formula of a bar, scale or icon set has its own anchor mode and is
			// resolved separately.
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

			value = icons.getFormula(2);
			value = this.resolveFormula(value, model, topRow, leftColumn, otherRow, otherColumn, icons.getType());
			icons.setFormula(2, value);
			otherRow = topRow;
			otherColumn = leftColumn;
			if (icons.getAnchorMode(3) == 1) {
				otherRow = activeRow;
				otherColumn = activeColumn;
			}

			value = icons.getFormula(3);
			value = this.resolveFormula(value, model, topRow, leftColumn, otherRow, otherColumn, icons.getType());
			icons.setFormula(3, value);
		} else {
			// Plain rules resolve formula2 with the anchor of formula1.
			value = target.getFormula2();
			value = this.resolveFormula(value, model, topRow, leftColumn, formulaRow, formulaColumn, target.getType());
			target.setFormula2(value);
		}

		return target;
	}

	/**
	 * Builds the same default rules as createPreview for kinds 1 to 3. Any other kind returns
	 * null.
	 */
	private ConditionalRule createItemByType(SheetModel2 model, int topRow, int leftColumn,
			int cursorRow, int cursorColumn, int kind) {
		ConditionalRule rule = null;
		int thresholdCount;
		String percent;
		switch (kind) {
		case 1:
			ColorScaleFormat scale = new ColorScaleFormat(model.getWorkbook());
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
			DataBarFormat bar = new DataBarFormat(model.getWorkbook());
			bar.setBarOptions(1, 0,
					ConditionalFormatColors.BLUE_FILL, 0, (String) null, 0,
					(String) null, true, (String) null, true, 0, (String) null);
			bar.setMinimum(5, (String) null);
			bar.setMaximum(5, (String) null);
			bar.setBarColors(Color.red, false, (String) null, true, 0,
					Color.black);
			rule = bar;
			break;
		case 3:
			DoorCondition icons = new DoorCondition(model.getWorkbook());
			icons.setIconOptions(0, 0, 1, 0);
			thresholdCount = 3;
			int[] colors = ConditionalFormatColors.COLOR_SETS[0];
			int colorCount = colors.length;

			for (int threshold = 0; threshold < thresholdCount; ++threshold) {
				percent = String.valueOf((int) (100.0F / (float) colorCount
						* (float) (colorCount - threshold - 1) + 0.5D));
				icons.setThreshold(threshold, colors[colorCount - threshold - 1], threshold == colorCount - 1 ? -1
						: 1, threshold == colorCount - 1 ? -1 : 0,
						this.resolveFormula(threshold == colorCount - 1 ? null : percent,
								model, topRow, leftColumn, cursorRow, cursorColumn, icons.getType()));
			}

			rule = icons;
		}

		return rule;
	}

	/**
	 * Type 4 rule with operator 3. Its formula is built for the top-left cell. The style is dark
	 * red text on a light red fill, added to the workbook style pool, and the rule keeps the
	 * style's index.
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
		style.fontColor = ColorUtil.rgb(156, 0, 6);
		style.setFillColor(model.getWorkbook(), ColorUtil.rgb(255, 199, 206));
		rule.setStyleIndex(model.getWorkbook().getStylePool().addStyle(style));
		return rule;
	}

	/**
	 * Operator 0 rule whose formula is the first text that summarizeRange gives for range. It has
	 * the same red style.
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
		style.fontColor = ColorUtil.rgb(156, 0, 6);
		style.setFillColor(model.getWorkbook(), ColorUtil.rgb(255, 199, 206));
		rule.setStyleIndex(model.getWorkbook().getStylePool().addStyle(style));
		return rule;
	}

	/**
	 * Operator 2 rule. Its formula is built at the range's top-left cell from the summarizeRange
	 * text. It has the same red style.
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
		style.fontColor = ColorUtil.rgb(156, 0, 6);
		style.setFillColor(model.getWorkbook(), ColorUtil.rgb(255, 199, 206));
		rule.setStyleIndex(model.getWorkbook().getStylePool().addStyle(style));
		return rule;
	}
	

}
