/*
 * Builds a modal dialog that splits one rectangular sheet range into groups, keyed by the values
 * found along one chosen line, and passes them to SheetOps.splitSheet either as separate new files
 * or as new sheets. The constructor derives a default range reference (buildRangeReference),
 * builds the controls and shows the dialog. Every edit of the range text, and every toggle of the
 * header box, re-runs refreshColumns, which parses the range, fills the basis combo with one label
 * per index and decides whether OK is enabled. On OK, the conflict and path checks run first, then
 * computeEndColumn and groupValues build the groups from the fields refreshColumns stored. Fields
 * such as startColumn, endColumn, startRow, headerColumn and columnRange are shared state:
 * buildRangeReference and refreshColumns write them and later steps read them, so a refresh must
 * happen before OK.
 */
package g.i.sheetselect;

import game.commonkit.DocumentFileKit;
import game.commonkit.SheetUtils;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ERange;
import emo.ebeans.ETextField;
import emo.interfaces.spreadsheet.SheetGrid;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.SheetOps;
import emo.system.AppContext2;
import emo.system.AppPaths;
import emo.system.MessageBox;

import emo.doors.CellRange;
import app.format2.CellStyle2;
import app.numfmt.CellTextUtil;
import app.sheet.edit2.RangeHelper;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;
import app.range.model.FilterUtils;
import formula.eval.FunctionCalculator;
import app.range.model.RangeEditHandler;
import app.filter.dialog.ConditionState;
import app.pivot.PivotStyleManager;
import app.savedialog.FileSaveDialog;
import app.layout.RangeExpander;
import app.layout6.WindowLayout;
import app.names.LinkRange;
import app.props.ErrorValue;
import sheet.formula.text.FormulaUtil;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;
import app.doc.model.TextRun;

import ui.LayoutMetrics;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.TreeMap;
import java.util.Vector;

public class SplitTableDialog extends EDialog implements ActionListener, EButtonGroupListener, WindowLayout, TextEventListener {

	private ERange splitRange;
	private ECheckBox headerCheck;
	private EComboBox basisCombo;

	private EButtonGroup modeGroup;
	private ERadioButton newFileRadio;
	private ERadioButton newSheetRadio;
	private ETextField pathField;
	private EButton browseButton;

	private AppContext2 workbook;
	private SpreadsheetView context;
	private SheetModel2 worksheet;
	private TableStyleManager splitHelper;
	private AutoFilter splitResult;

	/**
	 * Two-element origin read lazily from getDataOrigin; index 0 is compared against the
	 * startColumn/endColumn axis and index 1 against the startRow axis.
	 */
	private int[] columnRange;
	/**
	 * Set only when buildRangeReference finds a grid (from getFrozenRow); otherwise it stays -1,
	 * so it matches no startColumn of 0 or above.
	 */
	private int headerColumn = -1;
	private int selectionRow;
	private int selectionEndRow;
	/**
	 * startColumn and endColumn hold the parsed range's startRow and endRow, and startRow holds
	 * its startColumn, as assigned in refreshColumns.
	 */
	private int startColumn;
	private int endColumn;
	private int startRow;

	public SplitTableDialog(Frame frame, SpreadsheetView context) {
		super(frame, true);
		this.context = context;
		this.worksheet = context.getActiveSheet();
		this.workbook = context.getAppContext();
		// Reuses the TableStyleManager registered under entry 10 when one exists, so the filter
		// lookup in refreshColumns sees the view's existing state.
		this.splitHelper = (TableStyleManager) context.findEntry(10);
		if (this.splitHelper == null) {
			this.splitHelper = new TableStyleManager(context);
		}
		// The UI is built before show() so the controls, combo items and OK state are ready when
		// the dialog appears.
		buildUi();
		show();
	}

	private void buildUi() {
		setTitle("拆分工作表");
		int dialogWidth = DIALOG_WIDTH;
		// The range box is pre-filled with the reference built from the sheet's current grid or
		// data area.
		splitRange = new ERange(buildRangeReference(), dialogWidth - LABEL_WIDTH - LayoutMetrics.GAP - CHECK_BOX_WIDTH, 20505);
		splitRange.setAbsolute(true);
		splitRange.added(panel, 0, LayoutMetrics.ROW_HEIGHT, new ELabel("待拆分区域(A):", 'A'), LABEL_WIDTH, this);
		// Listening to the editor's document makes every typed change re-run refresh through the
		// TextEventListener callbacks below.
		splitRange.editor.getDocument().addTextEventListener(this);
		headerCheck = new ECheckBox("数据包含标题(H)", false, 'L', this);
		headerCheck.addActionListener(this);
		headerCheck.added(panel, dialogWidth - CHECK_BOX_WIDTH, LayoutMetrics.ROW_HEIGHT);
		basisCombo = new EComboBox(dialogWidth - LABEL_WIDTH - LayoutMetrics.GAP - CHECK_BOX_WIDTH);
		basisCombo.addActionListener(this);
		basisCombo.added(panel, 0, LayoutMetrics.ROW_HEIGHT * 2 + LayoutMetrics.ROW_SPACING, new ELabel("拆分的依据(B):", 'B'), LABEL_WIDTH, this);
		new ELabel("拆分后的工作表，保存到:").added(panel, 0, LayoutMetrics.ROW_SPACING * 2 + LayoutMetrics.ROW_HEIGHT * 3);
		newFileRadio = new ERadioButton("不同的新文件,保存路径(P)", false, 'P');
		newSheetRadio = new ERadioButton("不同的新工作表(N)", false, 'N');
		newFileRadio.added(panel, 0, LayoutMetrics.ROW_SPACING * 3 + LayoutMetrics.ROW_HEIGHT * 4);
		newSheetRadio.added(panel, 0, LayoutMetrics.ROW_SPACING * 4 + LayoutMetrics.ROW_HEIGHT * 5);
		modeGroup = new EButtonGroup(new ERadioButton[]{newFileRadio, newSheetRadio}, this, this);
		// Index 0 is the new-file option, the one that uses the path field and browse button (see
		// selected).
		modeGroup.setSelectIndex(0);
		modeGroup.setMode(1);
		pathField = new ETextField(getDefaultPath(), dialogWidth - FIELD_X - LayoutMetrics.BUTTON_WIDTH - LayoutMetrics.GAP);
		pathField.added(panel, FIELD_X, LayoutMetrics.ROW_SPACING * 3 + LayoutMetrics.ROW_HEIGHT * 4);
		browseButton = new EButton("浏览(O)", 'O');
		browseButton.addActionListener(this);
		browseButton.added(panel, dialogWidth - LayoutMetrics.BUTTON_WIDTH, LayoutMetrics.ROW_SPACING * 3 + LayoutMetrics.ROW_HEIGHT * 4, LayoutMetrics.BUTTON_WIDTH, this);
		int buttonY = LayoutMetrics.ROW_SPACING * 5 + LayoutMetrics.ROW_HEIGHT * 6;
		ok = new EButton("开始拆分", panel, dialogWidth - LayoutMetrics.BUTTON_WIDTH * 2 - LayoutMetrics.GAP, buttonY, this);
		cancel = new EButton("取消", panel, dialogWidth - LayoutMetrics.BUTTON_WIDTH, buttonY, this);
		ok.addActionListener(this);
		// savedWidth is static, so the width that init returns carries over to the next dialog
		// opened in the same process.
		savedWidth = init(savedWidth, dialogWidth, buttonY + LayoutMetrics.BUTTON_HEIGHT);
		// Runs once after construction so the combo and OK state match the initial reference.
		refresh();
	}

	private void refresh() {
		refreshColumns(true);
	}

	/**
	 * resetHeader is true for range edits, which re-derive the header box from headerColumn, and
	 * false for the header toggle, which keeps the user's choice; every early return leaves OK
	 * disabled.
	 */
	private void refreshColumns(boolean resetHeader) {
		if (basisCombo.getItemCount() > 0) {
			basisCombo.removeAllItems();
		}
		String text = splitRange.getText();
		if (text == null || text.trim().length() == 0) {
			headerCheck.setEnabled(false);
			ok.setEnabled(false);
			return;
		}
		// Only a reference that resolves to exactly one area is accepted; null or multi-area text
		// disables OK.
		CellRange[] ranges = FormulaUtil.evaluateNumberArray(text, this.worksheet);
		if (ranges == null || ranges.length != 1) {
			ok.setEnabled(false);
			return;
		}
		this.startColumn = ranges[0].startRow;
		this.endColumn = ranges[0].endRow;
		// Span on the startColumn/endColumn axis, with a negative end counted as one; for example
		// 2..10 gives 9. A single line leaves nothing to split, so the header box is cleared and
		// OK disabled.
		int colCount = this.endColumn < 0 ? 1 : this.endColumn - this.startColumn + 1;
		if (colCount == 1) {
			headerCheck.setSelected(false);
			headerCheck.setEnabled(false);
			ok.setEnabled(false);
			return;
		} else if (resetHeader) {
			headerCheck.setSelected(this.headerColumn == this.startColumn);
		}
		// The header box stays user-editable only when the range does not start at the stored
		// headerColumn.
		headerCheck.setEnabled(this.headerColumn != this.startColumn);
		this.startRow = ranges[0].startColumn;
		int endRow = ranges[0].endColumn;
		if (endRow - this.startRow + 1 <= 0) {
			headerCheck.setEnabled(false);
			ok.setEnabled(false);
			return;
		}
		// The range must overlap the area from columnRange up to these limits; startRow is then
		// raised to columnRange[1] and endRow capped at lastRow, so a selection of 0..50 with
		// origin 2 and limit 20 yields labels for indices 2..20, which is 19 items.
		int lastCol = this.worksheet.getLastRow();
		int lastRow = this.worksheet.getColumnCount() - 1;
		if (this.columnRange == null) {
			this.columnRange = this.worksheet.getDataOrigin();
		}
		if (this.startColumn <= lastCol && this.endColumn >= this.columnRange[0] && this.startRow <= lastRow && endRow >= this.columnRange[1]) {
			if (this.startRow < this.columnRange[1]) {
				this.startRow = this.columnRange[1];
			}
			if (endRow > lastRow) {
				endRow = lastRow;
			}
			CellRange merged = null;
			// When the first cell is merged, the span is counted from the merged area's end, so a
			// merged title covering all but one line leaves nothing to split.
			CellStyle2 style = this.worksheet.getCellStyle(this.startColumn, this.startRow);
			if (style != null && style.isMerged()) {
				merged = this.worksheet.getRangeAt(this.startColumn, this.startRow);
				colCount = this.endColumn - merged.getEndRow() + 1;
				if (colCount == 1) {
					headerCheck.setSelected(false);
					headerCheck.setEnabled(false);
					ok.setEnabled(false);
					return;
				}
			}
			// An existing filter on this line decides the header state and locks the box, so the
			// title setting cannot disagree with it.
			this.splitResult = this.splitHelper.findCellInRow(this.worksheet, this.startColumn, this.startRow, endRow);
			if (this.splitResult != null) {
				headerCheck.setSelected(this.splitResult.isTitleRow());
				headerCheck.setEnabled(false);
			}
			// One label per index: a "(列X)" suffix naming the column, prefixed with the header
			// cell's abbreviated display text when the header box is ticked; merged tracks the
			// current merged area so neighbouring cells in the same area reuse it.
			int labelCount = endRow - this.startRow + 1;
			String[] labels = new String[labelCount];
			for (int idx = 0; idx < labelCount; idx++) {
				String suffix = "(".concat("列").concat(SheetUtils.getColumnName(this.startRow + idx).concat(")"));
				if (headerCheck.isSelected()) {
					if (merged != null) {
						if (!merged.contains(this.startColumn, this.startRow + idx, this.startColumn, this.startRow + idx)) {
							CellStyle2 cellStyle = this.worksheet.getCellStyle(this.startColumn, this.startRow + idx);
							if (cellStyle != null && cellStyle.isMerged()) {
								merged = this.worksheet.getRangeAt(this.startColumn, this.startRow + idx);
							} else {
								merged = null;
							}
						}
					} else {
						CellStyle2 cellStyle = this.worksheet.getCellStyle(this.startColumn, this.startRow + idx);
						if (cellStyle != null && cellStyle.isMerged()) {
							merged = this.worksheet.getRangeAt(this.startColumn, this.startRow + idx);
						}
					}
					Object cellValue = this.worksheet.getCellValue(this.startColumn, this.startRow + idx);
					if (cellValue == null) {
						// An empty header cell inside a merged area borrows the text of the area's
						// top-left cell.
						if (merged != null) {
							Object mergedValue = this.worksheet.getCellValue(merged.getStartRow(), merged.getStartColumn());
							if (mergedValue != null) {
								CellStyle2 cellStyle = this.worksheet.getCellStyle(merged.getStartRow(), merged.getStartColumn());
								labels[idx] = new StringBuilder(String.valueOf(abbreviate(SheetUtils.toDisplayString(this.context, mergedValue, cellStyle)))).append(suffix).toString();
							} else {
								labels[idx] = suffix;
							}
						} else {
							labels[idx] = suffix;
						}
					} else {
						CellStyle2 cellStyle = this.context.getSheetFlags().getCellStyleFlag(this.worksheet.resolveIndex(this.startColumn, this.startRow + idx), true);
						labels[idx] = new StringBuilder(String.valueOf(abbreviate(SheetUtils.toDisplayString(this.context, cellValue, cellStyle)))).append(suffix).toString();
					}
				} else {
					labels[idx] = suffix;
				}
				basisCombo.addItem(labels[idx]);
			}
			// The active cell's index is preselected when it lies inside the range; otherwise the
			// first index is used.
			int selCol = this.worksheet.getActiveRow();
			int selRow = this.worksheet.getActiveColumn();
			if (selRow < this.startRow || selRow > endRow || selCol < this.startColumn || selCol > this.endColumn) {
				selRow = this.startRow;
			}
			basisCombo.setSelectedIndex(selRow - this.startRow);
			// With a header and only two lines, one line is the header and only one data line
			// remains, so OK stays disabled.
			if (headerCheck.isSelected() && colCount == 2) {
				ok.setEnabled(false);
				return;
			}
			ok.setEnabled(true);
			return;
		}
		ok.setEnabled(false);
	}

	/**
	 * Text over 70 characters or 80 bytes (platform default charset) is cut: it starts from the
	 * first 40 characters and grows one character at a time until it reaches 70 characters or 80
	 * bytes, then "..." is appended. For example, 100 ASCII characters become 70 plus "...".
	 */
	private String abbreviate(String text) {
		if (text != null && (text.length() > 70 || text.getBytes().length > 80)) {
			int end = Math.min(40, text.length());
			String prefix;
			do {
				prefix = text.substring(0, end++);
			} while (prefix.length() < 70 && prefix.getBytes().length < 80);
			return prefix.concat("...");
		} else {
			return text;
		}
	}

	/**
	 * Strips the extension from the document path, so "/d/report.xls" becomes "/d/report".
	 */
	private String getDefaultPath() {
		return this.context.getDocument().getFilePath().substring(0, this.context.getDocument().getFilePath().lastIndexOf("."));
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		String savePath;
		Object source = event.getSource();
		if (source == browseButton) {
			FileSaveDialog dialog = new FileSaveDialog(this.workbook, this, true, true);
			// The save dialog opens at the nearest existing directory of whatever is typed in the
			// path field.
			dialog.setPathText(getDirectoryOf(pathField.getText()));
			dialog.show();
			File file = dialog.getSelectedFile();
			if (file != null) {
				pathField.setText(file.getAbsolutePath());
			}
			dialog.releaseResources();
		} else if (source == headerCheck) {
			// false keeps the user's header choice instead of re-deriving it from headerColumn.
			refreshColumns(false);
		} else if (source == ok) {
			// A conflict shows a message and leaves the dialog open so the user can change the
			// settings.
			if (hasSplitConflict()) {
				MessageBox.showMessage(this, "w13076");
				return;
			}
			savePath = null;
			if (newFileRadio.isSelected()) {
				String pathText = pathField.getText().trim();
				if (pathText.length() == 0) {
					MessageBox.showMessage(this, "w13077");
					return;
				} else if (pathText.indexOf(File.separator) < 0) {
					MessageBox.showMessage(this, "w13077");
					return;
				} else {
					File file = new File(pathText);
					if (!file.isDirectory()) {
						DocumentFileKit.ensureDirectory(pathText);
					}
					savePath = file.getAbsolutePath();
				}
			}
			// The dialog is closed before the split runs.
			close();
			SheetOps.splitSheet(this.workbook, 
					this.worksheet, 
					savePath, 
					newFileRadio.isSelected(), 
					groupValues(computeEndColumn(), this.endColumn, (basisCombo.getSelectedIndex() + this.startRow)),
					splitResult, this.startColumn, this.endColumn);
		} else if (source == cancel) {
			close();
		}
	}

	/**
	 * Without a header this returns startColumn unchanged. With a header it walks indices
	 * 0..selected, moves startColumn to at least the end of any merged area found, and returns the
	 * line after it. For example, with startColumn 3 and a header cell merged through 4, it
	 * returns 5; with no merge it returns 4. This changes the startColumn field.
	 */
	private int computeEndColumn() {
		if (headerCheck.isSelected()) {
			CellRange merged = null;
			int selectedIndex = basisCombo.getSelectedIndex();
			for (int i = 0; i <= selectedIndex; i++) {
				// After a merged area is found, only the selected index is checked again.
				if (merged == null || i == selectedIndex) {
					CellStyle2 style = this.worksheet.getCellStyle(this.startColumn, i + this.startRow);
					if (style != null && style.isMerged()) {
						merged = this.worksheet.getRangeAt(this.startColumn, i + this.startRow);
						this.startColumn = Math.max(this.startColumn, merged.getEndRow());
					}
				}
			}
			return this.startColumn + 1;
		}
		return this.startColumn;
	}

	private String buildRangeReference() {
		// When operations entry 5 supplies a grid, the reference comes from the grid's hidden rows
		// and columns, frozen row and column, and the filter range's bottom, and headerColumn is
		// recorded. Otherwise it is the data origin expanded by RangeExpander, or the single cell
		// at 0,0 when the sheet has no data range.
		RangeEditHandler rangeHandler = (RangeEditHandler) worksheet.getOperations(5);
		SheetGrid grid = rangeHandler != null ? rangeHandler.getRange() : null;
		String reference;
		if (grid != null) {
			TableStyleManager tableStyles = (TableStyleManager) worksheet.getSheet().findEntry(10);
			ConditionState state = grid.getFilter();
			if (state == null) {
				state = new ConditionState();
			}
			int endRow = state.computeFilterRange(worksheet, grid, tableStyles).getBottomRow();
			// The end extends to whichever is further: the filter range's bottom or the grid's
			// frozen column.
			int lastRow = grid.getFrozenColumn() > endRow ? grid.getFrozenColumn() : endRow;
			this.headerColumn = grid.getFrozenRow();
			this.selectionRow = grid.getHiddenRows();
			this.selectionEndRow = grid.getHiddenColumns();
			reference = SheetUtils.getRangeText(this.selectionRow, 
					this.headerColumn, 
					this.selectionEndRow - this.selectionRow + 1, 
					lastRow - this.headerColumn + 1);
		} else {
			this.columnRange = this.worksheet.getDataOrigin();
			if (this.columnRange != null && this.worksheet.getDataRange() != null) {
				CellRange expanded = RangeExpander.expandRangeHorizontal(this.worksheet, this.columnRange[0], this.columnRange[1], this.worksheet.getLastRow(), this.worksheet.getColumnCount());
				reference = SheetUtils.getRangeText(this.columnRange[1], this.columnRange[0], expanded.getEndColumn() - this.columnRange[1], expanded.getEndRow() - this.columnRange[0] + 1);
			} else {
				reference = SheetUtils.getRangeText(0, 0, 1, 1);
			}
		}
		// The sheet name is quoted so names containing spaces still parse as a reference.
		return "='".concat(this.worksheet.getName()).concat("'!").concat(reference);
	}

	/**
	 * Returns an existing directory as is, and an existing file's parent. For a missing path it
	 * recurses on the part before the last separator, so "/a/b/new" with only "/a" existing yields
	 * "/a". Null, or no separator past index 0, yields AppPaths.getPath(0).
	 */
	private String getDirectoryOf(String path) {
		if (path != null) {
			File file = new File(path);
			if (file.exists()) {
				if (file.isDirectory()) {
					return path;
				} else {
					return file.getParent();
				}
			} else {
				int lastIndexOf = path.lastIndexOf(File.separator);
				if (lastIndexOf > 0) {
					return getDirectoryOf(path.substring(0, lastIndexOf));
				} else {
					return AppPaths.getPath(0);
				}
			}
		} else {
			return AppPaths.getPath(0);
		}
	}

	@Override
	public void selected(EButtonGroup group, int index) {
		// Index 0 is the new-file radio; the path field and browse button are active only for it.
		pathField.setEditable(index == 0);
		browseButton.setEnabled(index == 0);
	}

	/**
	 * Reports a conflict when RangeHelper says the sheet is not editable or when the pivot manager
	 * under entry 14 finds a pivot table on it.
	 */
	private boolean hasSplitConflict() {
		if (!RangeHelper.isEditable(this.worksheet)) {
			return true;
		}
		PivotStyleManager pivotStyles = (PivotStyleManager) this.context.findEntry(14);
		if (pivotStyles != null && pivotStyles.findPivotTable(this.worksheet) != null) {
			return true;
		}
		return false;
	}

	@Override
	public void onRangeChanged(TextEvent event) {
		refresh();
	}

	@Override
	public void onCheckChanged(TextEvent event) {
		refresh();
	}

	@Override
	public void onDataChanged(TextEvent event) {
		refresh();
	}

	/**
	 * Intentionally does nothing; a reset triggers no refresh.
	 */
	@Override
	public void onReset(TextEvent event) {

	}

	/**
	 * Walks positions startCol..endCol along the fixed row and keys each cell. Date-formatted
	 * numbers within the bound use their display text; hidden zeros and blanks use "_"; other
	 * numbers use trimmed text; errors use their code text; booleans use "TRUE" or "FALSE"; links
	 * use their range string. keys records first-seen order, while the TreeMap keeps each key's
	 * runs as [first,last] pairs. It returns {keys, map}.
	 */
	public Object[] groupValues(int startCol, int endCol, int row) {
		TreeMap map = new TreeMap<String, Vector<int[]>>();
		Vector keys = new Vector<String>();
		CellRange merged = null;
		for (int col = startCol; col <= endCol; col++) {
			Object cellValue = FunctionCalculator.unwrapValue(this.worksheet.getCellValue(col, row));
			CellStyle2 style = this.worksheet.getSheet().getSheetFlags().getCellStyleFlag(this.worksheet.resolveIndex(col, row), true);
			if (merged != null) {
				if (!merged.contains(col, row, col, row)) {
					CellStyle2 cellStyle = this.worksheet.getCellStyle(col, row);
					if (cellStyle != null && cellStyle.isMerged()) {
						merged = this.worksheet.getRangeAt(col, row);
					} else {
						merged = null;
					}
				}
			} else {
				CellStyle2 cellStyle = this.worksheet.getCellStyle(col, row);
				if (cellStyle != null && cellStyle.isMerged()) {
					merged = this.worksheet.getRangeAt(col, row);
				}
			}
			String text = SheetUtils.toDisplayString(this.context, cellValue, style);
			if (cellValue instanceof Number) {
				double doubleValue = ((Number) cellValue).doubleValue();
				// dates are grouped by their displayed text while within the date serial range
				if (isDateCell(style) && doubleValue >= 0.0 && doubleValue <= 2.958465999999E6) {
					if (!map.containsKey(text)) {
						int[] pos = new int[]{col, col};
						Vector poses = new Vector();
						poses.add(pos);
						map.put(text, poses);
						keys.add(text);
					} else {
						Vector poses = (Vector) map.get(text);
						int[] lastPos = (int[]) poses.get(poses.size() - 1);
						// A key seen again at the very next position extends its last run instead
						// of starting a new one, so A,A,B,A at 5..8 gives A: [5,6],[8,8] and B:
						// [7,7].
						if (lastPos[1] == col - 1) {
							lastPos[1] = col;
						} else {
							poses.add(new int[]{col, col});
						}
					}
				} else if (!this.worksheet.isZeroDisplayed(this.context.getActiveView()) && doubleValue == 0.0) {
					// hidden zeros are grouped with the blank cells under "_"
					if (!map.containsKey("_")) {
						int[] pos = new int[]{col, col};
						Vector poses = new Vector();
						poses.add(pos);
						map.put("_", poses);
						keys.add("_");
					} else {
						Vector poses = (Vector) map.get("_");
						int[] lastPos = (int[]) poses.get(poses.size() - 1);
						if (lastPos[1] == col - 1) {
							lastPos[1] = col;
						} else {
							poses.add(new int[]{col, col});
						}
					}
				} else {
					if (text != null && text.length() > 0) {
						text = text.trim();
					}
					if (!map.containsKey(text)) {
						int[] pos = new int[]{col, col};
						Vector poses = new Vector();
						poses.add(pos);
						map.put(text, poses);
						keys.add(text);
					} else {
						Vector poses = (Vector) map.get(text);
						int[] lastPos = (int[]) poses.get(poses.size() - 1);
						if (lastPos[1] == col - 1) {
							lastPos[1] = col;
						} else {
							poses.add(new int[]{col, col});
						}
					}
				}
			} else if (cellValue instanceof ErrorValue) {
				String key = ErrorValue.codeToText(((ErrorValue) cellValue).getCode());
				if (!map.containsKey(key)) {
					int[] pos = new int[]{col, col};
					Vector poses = new Vector();
					poses.add(pos);
					map.put(key, poses);
					keys.add(key);
				} else {
					Vector poses = (Vector) map.get(key);
					int[] lastPos = (int[]) poses.get(poses.size() - 1);
					if (lastPos[1] == col - 1) {
						lastPos[1] = col;
					} else {
						poses.add(new int[]{col, col});
					}
				}
			} else if (cellValue instanceof Boolean) {
				String key = null;
				if (cellValue == Boolean.FALSE) {
					key = "FALSE";
				} else if (cellValue == Boolean.TRUE) {
					key = "TRUE";
				}
				if (!map.containsKey(key)) {
					int[] pos = new int[]{col, col};
					Vector poses = new Vector();
					poses.add(pos);
					map.put(key, poses);
					keys.add(key);
				} else {
					Vector poses = (Vector) map.get(key);
					int[] lastPos = (int[]) poses.get(poses.size() - 1);
					if (lastPos[1] == col - 1) {
						lastPos[1] = col;
					} else {
						poses.add(new int[]{col, col});
					}
				}
			} else {
				if (cellValue instanceof LinkRange) {
					text = ((LinkRange) cellValue).toRangeString();
				} else if (cellValue instanceof TextRun) {
					SheetUtils.getTrimmedText((TextRun) cellValue);
				}
				if (text != null && text.length() > 0) {
					text = text.trim();
				}
				if (text == null || text.length() == 0) {
					// A blank outside any merged area, or inside one whose top-left cell is empty,
					// joins the "_" group.
					if (merged == null || this.worksheet.getCellValue(merged.getStartRow(), merged.getStartColumn()) == null) {
						if (!map.containsKey("_")) {
							int[] pos = new int[]{col, col};
							Vector poses = new Vector();
							poses.add(pos);
							map.put("_", poses);
							keys.add("_");
						} else {
							Vector poses = (Vector) map.get("_");
							int[] lastPos = (int[]) poses.get(poses.size() - 1);
							if (lastPos[1] == col - 1) {
								lastPos[1] = col;
							} else {
								poses.add(new int[]{col, col});
							}
						}
					} else {
						// an empty cell inside a merged area takes the value of the area's first cell
						Object mergedValue = FunctionCalculator.unwrapValue(this.worksheet.getCellValue(merged.getStartRow(), merged.getStartColumn()));
						CellStyle2 cellStyle = this.worksheet.getCellStyle(merged.getStartRow(), merged.getStartColumn());
						String key = SheetUtils.toDisplayString(this.context, mergedValue, cellStyle);
						if (key != null && key.length() > 0) {
							key = key.trim();
						}
						if (!map.containsKey(key)) {
							int[] pos = new int[]{col, col};
							Vector poses = new Vector();
							poses.add(pos);
							map.put(key, poses);
							keys.add(key);
						} else {
							Vector poses = (Vector) map.get(key);
							int[] lastPos = (int[]) poses.get(poses.size() - 1);
							if (lastPos[1] == col - 1) {
								lastPos[1] = col;
							} else {
								poses.add(new int[]{col, col});
							}
						}
					}
				} else if (!map.containsKey(text)) {
					int[] pos = new int[]{col, col};
					Vector poses = new Vector();
					poses.add(pos);
					map.put(text, poses);
					keys.add(text);
				} else {
					Vector poses = (Vector) map.get(text);
					int[] lastPos = (int[]) poses.get(poses.size() - 1);
					if (lastPos[1] == col - 1) {
						lastPos[1] = col;
					} else {
						poses.add(new int[]{col, col});
					}
				}
			}
		}
		// replace each key's runs by the runs of the range that do not hold that key
		int size = keys.size();
		// Each key's runs are replaced by their complement within startCol..endCol. In the example
		// above, A becomes [7,7], and B becomes [5,6],[8,8].
		for (int keyIdx = 0; keyIdx < size; keyIdx++) {
			Object[] items = ((Vector) map.get(keys.elementAt(keyIdx))).toArray();
			Vector poses = new Vector();
			int runStart = startCol;
			int length = items.length;
			for (int j = 0; j < length; j++) {
				if (runStart < ((int[]) items[j])[0]) {
					poses.add(new int[]{runStart, ((int[]) items[j])[0] - 1});
					runStart = ((int[]) items[j])[1] + 1;
				} else if (runStart == ((int[]) items[j])[0]) {
					runStart = ((int[]) items[j])[1] + 1;
				}
			}
			// Closes the trailing gap after the last run, or covers the whole range when a key's
			// runs begin after startCol.
			if (runStart <= endCol) {
				poses.add(new int[]{runStart, endCol});
			}
			map.put(keys.elementAt(keyIdx), poses);
		}
		return new Object[]{keys, map};
	}

	/**
	 * True only for a style with a number format of category 4, or of category 11 whose pattern
	 * CellTextUtil.getFormatType classifies as 4.
	 */
	private boolean isDateCell(CellStyle2 style) {
		if (style != null && style.hasNumberFormat) {
			if (style.formatCategory == 4) {
				return true;
			} else if (style.formatCategory == 11) {
				if (CellTextUtil.getFormatType(style.formatPattern) == 4) {
					return true;
				}
				return false;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Static so the dialog width returned by init persists across instances.
	 */
	private static int savedWidth = 0;



}
