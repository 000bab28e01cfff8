package app.dropdown;

import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.ebeans.EPanel;
import emo.ebeans.ScreenUtil;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.ObjectView;
import emo.interfaces.spreadsheet.SSAwtInvokeInterface;
import emo.interfaces.spreadsheet.SheetCommands;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;

import app.common.text.ReferenceLabels;
import app.shared.text.edit.CellEditorInterface;
import app.shared.text.model.DocumentModel;
import app.text.layout.CellEditor2;
import g.a4.n.event.RangeListener;
import sheet.formula.text.FormulaSupport;
import sheet.formula.text.FormulaUtil;
import app.formula.dialog.FunctionArgsDialog;
import app.filter.view.AutoCompletePopup;
import app.sheet.popup.tip.CellFormat;
import app.sheet.selection.RangeSelector;
import app.sheet.edit.SheetUtil;
import app.sheet.view.SheetView;
import app.attrs.AttributeSet2;
import app.text.attr.TextFormat;
import app.doc.util.TextEditor;
import app.format2.IntList;
import base.ui.Spacing;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.LinkedList;
import java.util.Vector;
import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

/**
 * 公式栏面板：公式输入、函数补全列表及参数提示。
 */
public class FormulaBar extends EPanel implements ActionListener, RangeListener,
		FocusListener, ItemListener, MouseListener, CellEditorInterface, KeyListener,
		SheetCommands, Disposable, SSAwtInvokeInterface {

	private int expandedHeight;

	private String[] suggestions;

	private CompletionPopup completionPopup;

	private PopupController functionPopup;
	private AutoCompletePopup completionPopup2;

	private String cachedText;

	private int minNameWidth;

	private int endPos;

	private IntList fontMetricsCache;

	private String[] argInfo;

	private int openParenIndex;

	private int closeParenIndex;
	private Color background;
	private int lastTextLength;

	public boolean autoResize;

	private boolean autoShow;

	private Icon icon;

	private CellFormat cellFormat;

	private boolean composing;

	public FunctionArgsDialog cellEditor;

	NameBox nameBox;

	ToolPanel toolPanel;

	public FormulaField editorField;

	ButtonPanel buttonPanel;

	boolean refreshPending;

	boolean firstShow = true;

	AppContext2 appContext;

	private LineBorder bottomBorder = new LineBorder(UIConstants.TOOLBAR_BOTTOM_COLOR);

	@Override
	public void selectCell(SheetView view) {
		CellFormat tip = getCellFormat(view);
		String text = this.editorField.getText();
		int caret = (int)this.editorField.getCaret().getOffset();
		int length = text.length();
		// The caret is clamped to the text length, so the substring calls below cannot overrun.
		if (caret > length) {
			caret = length;
		}

		// The tip is hidden when the text before the caret is empty or just "=", or when the caret
		// sits at the end directly after a closing ')'.
		if (text != null && caret >= 1 && ("".equalsIgnoreCase(text.substring(0, caret)) || "=".equalsIgnoreCase(text.substring(0, caret)) || caret == length && text.charAt(caret - 1) == ')')) {
			tip.setDisplayed(false);
			tip.setActive(false);
		} else {
			if (this.getArgsDialog() != null) {
				tip.setVisible(false);
			}

			if (tip != null && tip.isVisible() && this.isShowing()) {
				ObjectView editorView = view.getEditorContext().getView();
				if (editorView != null && editorView instanceof CellEditor2) {
					TextEditor cellText = ((CellEditor2)view.getActiveEditor()).getView();
					--caret;
					if (caret < 0 || caret >= text.length()) {
						return;
					}

					// Element 0 of fontMetricsCache is the text offset the argument hint was
					// computed from. The tip is aligned to that character, not to the caret.
					int start = this.fontMetricsCache.get(0);
					Rectangle bounds = new Rectangle(0, 0, 0, 0);
					int tipX = 0;
					int tipY = 0;
					Point location;
					// Placement order: an anchored tip uses fixed offsets, inline editing uses the
					// formula field, and editing a different sheet also uses fixed offsets. Only
					// in-cell editing on the same sheet follows the cell.
					if (this.getCellFormat(view).isAnchored()) {
						location = view.getLocationOnScreen();
						tipX = location.x + this.getCellFormat(view).getOffsetX();
						tipY = location.y + this.getCellFormat(view).getOffsetY();
					} else {
						if (this.appContext.getSettings().isInlineEditing()) {
							location = this.editorField.getLocationOnScreen();
							int caretX = this.editorField.getPointAt(start, false).x;
							bounds.x = 0;
							bounds.y = 0;
							bounds.width = this.editorField.getWidth();
							bounds.height = this.editorField.getHeight();
							tipX = location.x + bounds.x + caretX;
							tipY = location.y + bounds.y + bounds.height + Spacing.GAP;
						} else if (view.getEditingSheet() != view.getEditTarget()) {
							location = view.getLocationOnScreen();
							tipX = location.x + this.getCellFormat(view).getOffsetX();
							tipY = location.y + this.getCellFormat(view).getOffsetY();
						} else {
							location = view.getLocationOnScreen();
							int caretX = cellText.getPointAt(((CellEditor2)view.getActiveEditor()).getTextOffset() + start, false).x;
							bounds.width = cellText.getWidth();
							bounds.height = cellText.getHeight();
							int gridIndex = view.getGridIndex();
							int row = view.getEditTarget().getCursorRow();
							int column = view.getEditTarget().getCursorColumn();
							if (view.getCellBounds(gridIndex).intersects(cellText.getBounds())) {
								bounds.x = cellText.getX();
								bounds.y = cellText.getY();
							} else {
								Rectangle cellRect = null;
								Vector ranges = view.getEditTarget().getSelectedRanges();
								if (ranges != null && ranges.size() != 0) {
									// Ranges are searched from last to first, so the most recently
									// added range containing the cursor supplies the cell
									// rectangle.
									for(int i = ranges.size() - 1; i >= 0; --i) {
										CellRange range = (CellRange)ranges.get(i);
										if (range.contains(row, column)) {
											cellRect = view.computeCellRect(gridIndex, range.getStartRow(), range.getStartColumn(), true).union(view.computeCellRect(gridIndex, range.getEndRow(), range.getEndColumn(), true));
											break;
										}
									}
								}

								if (cellRect == null) {
									cellRect = view.computeCellRect(gridIndex, row, column, true);
								}

								// In a mirrored view, x is flipped to measure from the right edge.
								if (view.isMirrored()) {
									cellRect.x = view.getWidth() - cellRect.x - cellRect.width;
								}

								bounds.x = cellRect.x;
								bounds.y = cellRect.y;
							}

							int maxX = view.getViewportOffset(0, gridIndex);
							int maxY = view.getViewportOffset(1, gridIndex);
							// The tip is first pulled left and up to fit inside the viewport, then
							// clamped at 0. When the viewport is too small, the top-left edge
							// wins.
							if (bounds.x + caretX > maxX) {
								bounds.x = maxX - caretX;
							}

							if (bounds.x < 0) {
								bounds.x = 0;
							}

							if (bounds.y + bounds.height + Spacing.GAP > maxY) {
								bounds.y = maxY - bounds.height - Spacing.GAP;
							}

							if (bounds.y < 0) {
								bounds.y = 0;
							}

							tipX = location.x + bounds.x + caretX;
							tipY = location.y + bounds.y + bounds.height + Spacing.GAP;
						}
					}

					int screen = ScreenUtil.getScreen(view);
					Rectangle screenBounds = (Rectangle)ScreenUtil.getAllScreenBounds()[screen].clone();
					Insets insets = ScreenUtil.getScreenInsets(screen, view);
					// Insets shrink the usable size but not the origin, so screenBounds keeps its
					// original x and y.
					screenBounds.setSize(screenBounds.width - insets.left - insets.right, screenBounds.height - insets.top - insets.bottom);
					// The right edge is clamped before the left, so a tip wider than the screen
					// ends up aligned to the left edge.
					if (tipX + tip.getWidth() > screenBounds.x + screenBounds.width) {
						tipX = screenBounds.x + screenBounds.width - tip.getWidth();
					}

					if (tipX < screenBounds.x) {
						tipX = screenBounds.x;
					}

					tip.setLocation(tipX, tipY);
				}
			}
		}

	}

	@Override
	public boolean isDirty() {
		// Popups are checked in a fixed priority: the function popup, then completionPopup, then
		// completionPopup2. handleKey uses the same order, so keys go to the popup reported as
		// dirty.
		if (this.functionPopup != null && this.functionPopup.isPopupShowing()) {
			return true;
		} else if (this.completionPopup != null && this.completionPopup.isPopupShowing()) {
			return true;
		} else {
			return this.completionPopup2 != null && this.completionPopup2.isPopupShowing();
		}
	}

	@Override
	public void handleKey(KeyEvent event) {
		if (this.functionPopup != null && this.functionPopup.isPopupShowing()) {
			this.functionPopup.handleKeyEvent(event);
		} else if (this.completionPopup != null && this.completionPopup.isPopupShowing()) {
			this.completionPopup.handleKey(event);
		} else if (this.completionPopup2 != null && this.completionPopup2.isPopupShowing()) {
			this.completionPopup2.handleKeyEvent(event);
		}

	}

	@Override
	public void beginBatch() {
		SheetView view = this.getSheetView();
		if (view != null && this.editorField.isEnabled()) {
			if (this.editorField.getCaret() == null) {
				return;
			}

			if (view.getActiveEditor() != null && view.getActiveEditor() instanceof CellEditor2) {
				TextEditor cellText = ((CellEditor2)view.getActiveEditor()).getView();
				String text = cellText.getText();
				// The cell text carries one trailing terminator character, which is dropped before
				// inspection. An empty string here would make substring throw.
				text = text.substring(0, text.length() - 1);
				char first = 0;
				int caret = (int)cellText.getCaret().getOffset();
				if (text.length() >= caret && caret >= 0 && text.length() > 0) {
					first = text.charAt(0);
				}

				// Assist is flipped only when the text starts with '='. Disabling closes the popup
				// before clearing the flag, and enabling sets the flag before toggle runs, since
				// toggle reads it.
				if (first == '=') {
					if (this.appContext.getFormulaAssist().isAssistOn()) {
						this.toggle(false);
						this.appContext.getFormulaAssist().setAssistOn(false);
					} else {
						this.appContext.getFormulaAssist().setAssistOn(true);
						this.toggle(true);
					}
				}
			}
		}

	}

	@Override
	public void refreshAll() {
		if (this.completionPopup != null) {
			SheetView view = this.getSheetView();
			String selected = this.completionPopup.getSelectedName();
			int clearAfter = 0;
			String newText;
			int caret;
			// 选中项的后缀标明其类别
			if (selected.endsWith("_function")) {
				// For a function entry, the suffix is stripped and only the prefix up to
				// minNameWidth is kept, so the typed fragment is replaced rather than extended.
				String name = selected.substring(0, selected.length() - 9);
				if (!name.equals("TRUE") && !name.equals("FALSE") && (this.cachedText.length() <= this.endPos || this.cachedText.charAt(this.endPos) != '(')) {
					String call = name.concat("()");
					newText = this.cachedText.substring(0, this.minNameWidth).concat(call);
					// 光标置于括号之间
					caret = newText.length() - 1;
				} else {
					newText = this.cachedText.substring(0, this.minNameWidth).concat(name);
					caret = newText.length();
				}
			} else if (selected.endsWith("_list")) {
				clearAfter = 1;
				String name = selected.substring(0, selected.length() - 5);
				newText = this.cachedText.substring(0, this.minNameWidth).concat(name);
				caret = newText.length();
			} else if (!selected.endsWith("_title") && !selected.endsWith("_#")) {
				if (selected.endsWith("_value")) {
					String entry = selected.substring(0, selected.length() - 6);
					// A value entry has the form "value - description" plus the 6-character
					// "_value" suffix. Only the part before " - " is inserted.
					String value = entry.substring(0, entry.indexOf(" - "));
					newText = this.cachedText.substring(0, this.minNameWidth).concat(value);
					caret = newText.length();
				} else if (selected.endsWith("_name")) {
					clearAfter = 1;
					String name = selected.substring(0, selected.length() - 5);
					newText = this.cachedText.substring(0, this.minNameWidth).concat(name);
					caret = newText.length();
				} else {
					newText = this.cachedText.substring(0, this.minNameWidth).concat(selected);
					caret = newText.length();
				}
			} else {
				if (selected.endsWith("_title")) {
					selected = selected.substring(0, selected.length() - 6);
				} else if (selected.endsWith("_#")) {
					selected = selected.substring(0, selected.length() - 2);
				}

				// The label at index 4 collapses to a bare "@". Any other label containing '@'
				// gets a quote inserted directly before it.
				if (selected.equals(ReferenceLabels.LABELS[4])) {
					selected = "@";
				} else if (selected.indexOf("@") != -1) {
					int at = selected.indexOf("@");
					selected = (new StringBuffer(selected)).insert(at, "'").toString();
				}

				// Title and "#" entries are appended to the whole cachedText, not to the prefix.
				// The typed fragment stays in place.
				newText = this.cachedText.concat(selected);
				caret = newText.length();
			}

			// The text after endPos is kept, so a completion in the middle of a formula preserves
			// whatever follows the replaced fragment.
			String fullText = newText.concat(this.cachedText.substring(this.endPos));
			// The busy flag is raised around the editor update, so the insert and caret move
			// happen as one change before it is lowered.
			this.setBusy(true);
			((CellEditor2)view.getActiveEditor()).insertText(fullText);
			((CellEditor2)view.getActiveEditor()).setCaretOffset(caret);
			this.setBusy(false);
			// Only "_list" and "_name" entries set clearAfter, so only they trigger clearCell
			// after insertion.
			if (clearAfter != 0) {
				this.clearCell();
			}
		}

	}

	@Override
	public boolean toggle(boolean enabled) {
		if (enabled) {
			SheetView view = this.getSheetView();
			if (view != null && this.editorField.isEnabled()) {
				if (this.editorField.getCaret() == null) {
					return false;
				} else if (view.getActiveEditor() == null) {
					return false;
				} else if (view.getActiveEditor() instanceof CellEditor2) {
					CellEditor2 editor = (CellEditor2)view.getActiveEditor();
					TextEditor cellText = editor.getView();
					String text = cellText.getText();
					// The trailing terminator is removed, as in beginBatch, so caret offsets line
					// up with the visible text.
					text = text.substring(0, text.length() - 1);
					char first = 0;
					char previous = 0;
					int caret = (int)cellText.getCaret().getOffset();
					if (text.length() >= caret && caret >= 0) {
						if (text.length() > 0) {
							first = text.charAt(0);
						}

						if (caret >= 1) {
							previous = text.charAt(caret - 1);
						} else {
							// When the caret is at offset 0, the first character stands in for the
							// preceding one.
							previous = first;
						}
					}

					boolean formulaStart = SheetUtil.isFormulaStart(first);
					// Suggestions are suppressed right after '@', including its full-width form
					// '＠'.
					view.getEditorContext().setSuggesting(formulaStart, this.isOperatorPair(first, previous) && previous != '@' && previous != '＠', this.appContext);
					if (formulaStart && this.suggestions != null) {
						return this.updatePopup(view, text, caret, cellText, editor);
					}
				}
			}
		} else {
			this.closePopup();
			this.suggestions = null;
		}

		return false;
	}

	private void showSuggestions(SheetView view, String text, int caret, TextEditor cellText, CellEditor2 editor) {
		if (this.fontMetricsCache == null) {
			this.fontMetricsCache = new IntList();
		}

		this.argInfo = FormulaSupport.getArgumentHint(text, this.fontMetricsCache, caret, view.getEditTarget());
		// The same hiding rules as in selectCell apply here, along with a null argument hint. The
		// composing flag is reset only if a tip exists.
		if (this.argInfo == null || this.editorField.getText().substring(0, caret).equalsIgnoreCase("") || this.editorField.getText().substring(0, caret).equalsIgnoreCase("=") || this.editorField.getText().charAt(caret - 1) == ')' && caret == this.editorField.getText().length()) {
			if (this.cellFormat != null) {
				this.cellFormat.setDisplayed(false);
				this.composing = false;
			}

		} else if (view != null && view.isShowing() && this.cellEditor == null) {
			SheetModel2 model = view.getEditTarget();
			int row = model.getCursorRow();
			int column = model.getCursorColumn();
			int caretX = 0;
			Rectangle bounds = new Rectangle(0, 0, 0, 0);
			Point location;
			int tipX;
			int tipY;
			if (this.getCellFormat(view).isAnchored()) {
				location = view.getLocationOnScreen();
				tipX = location.x + this.getCellFormat(view).getOffsetX();
				tipY = location.y + this.getCellFormat(view).getOffsetY();
			} else {
				int index = caret - 1;
				if (index < 0 || index >= text.length()) {
					return;
				}

				int start = this.fontMetricsCache.get(0);
				if (this.appContext.getSettings().isInlineEditing()) {
					caretX = this.editorField.getPointAt(start, false).x;
					location = this.editorField.getLocationOnScreen();
					bounds.x = 0;
					bounds.y = 0;
					bounds.width = this.editorField.getWidth();
					bounds.height = this.editorField.getHeight();
				} else {
					location = view.getLocationOnScreen();
					caretX = cellText.getPointAt(editor.getTextOffset() + start, false).x;
					int gridIndex = view.getGridIndex();
					bounds.width = cellText.getWidth();
					bounds.height = cellText.getHeight();
					if (view.getCellBounds(gridIndex).intersects(cellText.getBounds())) {
						bounds.x = cellText.getX();
						bounds.y = cellText.getY();
					} else {
						Rectangle cellRect = null;
						Vector ranges = view.getEditTarget().getSelectedRanges();
						if (ranges != null && ranges.size() != 0) {
							for(int i = ranges.size() - 1; i >= 0; --i) {
								CellRange range = (CellRange)ranges.get(i);
								if (range.contains(row, column)) {
									cellRect = view.computeCellRect(gridIndex, range.getStartRow(), range.getStartColumn(), true).union(view.computeCellRect(gridIndex, range.getEndRow(), range.getEndColumn(), true));
									break;
								}
							}
						}

						if (cellRect == null) {
							cellRect = view.computeCellRect(gridIndex, row, column, true);
						}

						if (view.isMirrored()) {
							cellRect.x = view.getWidth() - cellRect.x - cellRect.width;
						}

						// Negative cell coordinates are clamped to 0. The cell's height and width
						// replace the editor size only when they exceed the view margins.
						bounds.x = cellRect.x < 0 ? 0 : cellRect.x;
						bounds.y = cellRect.y < 0 ? 0 : cellRect.y;
						if (cellRect.height > view.getBottomMargin()) {
							bounds.height = cellRect.height;
						}

						if (cellRect.width > view.getRightMargin()) {
							bounds.width = cellRect.width;
						}
					}

					int maxX = view.getViewportOffset(0, gridIndex);
					int maxY = view.getViewportOffset(1, gridIndex);
					if (bounds.x + caretX > maxX) {
						bounds.x = maxX - caretX;
					}

					if (bounds.x < 0) {
						bounds.x = 0;
					}

					if (bounds.y + bounds.height + Spacing.GAP > maxY) {
						bounds.y = maxY - bounds.height - Spacing.GAP;
					}

					if (bounds.y < 0) {
						bounds.y = 0;
					}
				}

				tipX = location.x + bounds.x + caretX;
				tipY = location.y + bounds.y + bounds.height + Spacing.GAP;
			}

			int screen = ScreenUtil.getScreen(view);
			Rectangle screenBounds = (Rectangle)ScreenUtil.getAllScreenBounds()[screen].clone();
			Insets insets = ScreenUtil.getScreenInsets(screen, view);
			screenBounds.setSize(screenBounds.width - insets.left - insets.right, screenBounds.height - insets.top - insets.bottom);
			if (tipX + this.getCellFormat(view).getWidth() > screenBounds.x + screenBounds.width) {
				tipX = screenBounds.x + screenBounds.width - this.getCellFormat(view).getWidth();
			}

			if (tipX < screenBounds.x) {
				tipX = screenBounds.x;
			}

			// The tip may use up to two thirds of the usable screen width in both directions. For
			// example, 1920 gives 1280.
			int extent = screenBounds.width * 2 / 3;
			this.getCellFormat(view).setMaximumExtent(extent, extent);
			this.getCellFormat(view).setContent(null);
			this.getCellFormat(view).populate(view, this.argInfo, this.fontMetricsCache, 2);
			this.getCellFormat(view).showAt(tipX, tipY, screenBounds);
			location.x = tipX;
			location.y = tipY;
			// The final screen position is converted back to view coordinates, since setScreenX
			// and setScreenY store view-relative values.
			SwingUtilities.convertPointFromScreen(location, view);
			this.getCellFormat(view).setScreenX(location.x);
			this.getCellFormat(view).setScreenY(location.y);
			this.composing = true;
		}

	}

	public void highlightBrackets(SheetView view, String text, int caret, TextEditor target, long offset, boolean flag, TextEditor source, long sourceOffset) {
		if (!this.getAppContext().getSettings().isAutoComplete()) {
		} else if (caret - 1 >= text.length()) {
		} else {
			String sourceText = source.getText();
			// A trailing "\r" is stripped before comparing, so the source text must match the
			// caret text exactly. Otherwise nothing is coloured.
			if (sourceText.endsWith("\r")) {
				sourceText = sourceText.substring(0, sourceText.length() - 1);
			}

			if (!sourceText.equals(text)) {
			} else if (target.getSelectionStart() - target.getSelectionEnd() != 0L) {
			} else {
				DocumentModel document = target.getDocument();
				TextFormat format = document.getFormat();
				LinkedList[] references = FormulaUtil.findReferences(text, view.getEditTarget(), view.getEditTarget().getCursorRow(), view.getEditTarget().getCursorColumn());
				LinkedList tokens = null;
				if (references != null) {
					tokens = references[1];
				}

				if (tokens != null && tokens.size() > 0) {
					int size = tokens.size();
					if (target == this.editorField) {
						// 引用按其序号着色
						AttributeSet2 attributes = new AttributeSet2();
						document.applyAttributes(offset, text.length(), attributes);

						for(int i = 0; i < size; ++i) {
							int[] token = (int[])tokens.get(i);
							// Only tokens whose kind code is 250 or 215 are coloured. A positive
							// colour index wraps over the 7-entry palette, so index 9 uses entry
							// 2; other tokens are coloured black.
							if (token[0] == 250 || token[0] == 215) {
								if (token[2] > 0) {
									format.setColorValue(attributes, RangeSelector.PALETTE[token[2] % 7]);
									document.applyAttributes(token[1] + offset, 1L, attributes);
								} else {
									format.setColorValue(attributes, Color.BLACK);
									document.applyAttributes(token[1] + offset, 1L, attributes);
								}
							}
						}
					}

					AttributeSet2 plain = new AttributeSet2();
					format.setAttributeArray(plain, format.buildAttributes(0, format.mergeColors(null, format.resetColors(null, new short[0]))));
					if (target == this.editorField) {
						format.setEmphasis(plain, false);
						document.applyAttributes(offset, text.length(), plain);
					}

					// The previously highlighted brackets are repainted with the stored
					// background, and then the stored bracket state is reset.
					if (this.background != null) {
						if (this.openParenIndex != 0 && this.openParenIndex < text.length() && text.charAt(this.openParenIndex) == '(') {
							format.setColorValue(plain, this.background);
							document.applyAttributes(offset + this.openParenIndex, 1L, plain);
						}

						if (this.closeParenIndex != 0 && this.closeParenIndex < text.length()) {
							if (text.charAt(this.closeParenIndex) == ')') {
								format.setColorValue(plain, this.background);
								document.applyAttributes(offset + this.closeParenIndex, 1L, plain);
							} else if (text.length() != this.lastTextLength && this.lastTextLength != -1) {
								// 文本长度变化后重新定位右括号
								this.closeParenIndex = this.closeParenIndex - this.lastTextLength + text.length();
								if (this.closeParenIndex > 0 && this.closeParenIndex < text.length() && text.charAt(this.closeParenIndex) == ')') {
									format.setColorValue(plain, this.background);
									document.applyAttributes(offset + this.closeParenIndex, 1L, plain);
								}
							}
						}

						this.closeParenIndex = 0;
						this.openParenIndex = 0;
						this.lastTextLength = -1;
					}

					if (caret <= 1) {
						target.clearHighlight();
					} else {
						int depth = 0;
						int opened = 0;

						int open;
						// The scan runs backward from before the caret and stops at index 1, so
						// index 0 is never examined. It breaks at the first unmatched '('.
						for(open = caret - 1; open > 0; --open) {
							if (text.charAt(open) == '(') {
								opened += 1;
								depth -= 1;
							}

							if (text.charAt(open) == ')') {
								depth += 1;
								opened -= 1;
							}

							if (depth < 0) {
								break;
							}
						}

						// If no unmatched '(' is found before the caret, any highlight is cleared.
						if (opened <= 0) {
							target.clearHighlight();
						} else {
							int nesting = 1;

							// The forward scan starts with nesting 1 and stops at the ')' that
							// balances the opening bracket.
							for(int close = caret; close < text.length(); ++close) {
								if (text.charAt(close) == '(') {
									++nesting;
								} else if (text.charAt(close) == ')') {
									--nesting;
									if (nesting == 0) {
										break;
									}
								}
							}

							int[] match = null;

							for(int[] token : (LinkedList<int[]>)tokens) {
								if (token[1] == open) {
									match = token;
									break;
								}
							}

							Color color;
							if (match != null && match[2] > 0) {
								color = RangeSelector.PALETTE[match[2] % 7];
							} else {
								color = Color.BLACK;
							}

							// Black, or a missing palette entry, is replaced by blue.
							if (color == null || color.equals(Color.BLACK)) {
								color = Color.BLUE;
							}

							this.openParenIndex = open;
							this.lastTextLength = text.length();
							target.clearHighlight();
							// autoResize is set only when the source editor is not the formula
							// field.
							if (source != this.editorField) {
								this.autoResize = true;
							} else {
								this.autoResize = false;
							}
						}
					}
				}
			}
		}
	}
}
