/*
 * Edits a list of TeX command names and their replacement text, kept in the settings through
 * AutoCorrectData and shown in a two-column table. Typing in the TeX field finds and selects a
 * matching row. Arrow keys, page keys and mouse clicks move the selection and copy that row into
 * both fields. The add, replace and delete buttons write to the settings, then rebuild the table
 * model from the same rows vector. The navigating and suppressEvents flags make the text listeners
 * ignore edits that the panel makes to its own fields.
 */
package formula.autocorrect;

import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ETextArea;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;
import emo.system.AppContext2;

import ui.LayoutMetrics;
import ui.dialog.metrics.DialogMetrics;

import app.autofill.EditorDialog;
import javax.swing.JTable;
import layout.table.lookup.EntryIndex;

import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

/**
 * Registered as the listener for its own fields, buttons, checkboxes and table, so all the
 * interaction logic runs through the callbacks below.
 */
public class AutoCorrectPanel extends EPanel implements ActionListener,
		TextEventListener, MouseListener, FocusListener, KeyListener {

	private static final long serialVersionUID = 1L;
	private EditorDialog dialog;
	private AppContext2 settings;

	private ECheckBox texCheck;
	private ECheckBox mathCheck;
	public ETextField texField;
	private ETextField replaceField;
	private JScrollPane tableScroll;
	private JTable table;

	private EButton addButton;
	private EButton replaceButton;
	private EButton deleteButton;
	private EButton functionsButton;

	/**
	 * Loaded once from the settings and passed to every new DefaultTableModel; EntryIndex lookups
	 * search this same vector.
	 */
	private Vector rows;
	private Vector columnNames;
	private DefaultTableModel tableModel;

	/**
	 * Set by arrow or page keys and by a mouse press on the table, and cleared on mouse release;
	 * while it is true the text listeners skip matching and button updates.
	 */
	private boolean navigating;
	/**
	 * Raised only around the selectMatchingRow call in addEntry.
	 */
	private boolean suppressEvents;
	/**
	 * Replacement text of the row that moveSelection last copied into the fields.
	 */
	private String selectedReplacement;

	/**
	 * Builds the controls first, then passes the dialog's OK button to setButton with null.
	 */
	public AutoCorrectPanel(EditorDialog dialog, int i) {
		this.dialog = dialog;
		this.settings = dialog.getSettings();

		buildUi();

		dialog.setButton(dialog.getOkButton(), null);
	}

	/**
	 * Lays out the controls from top to bottom with a running y offset. The order matters: the
	 * table column widths read texField.getWidth(), and replaceButton takes addButton.getX(), so
	 * both of those must already exist.
	 */
	private void buildUi() {
		setBorder(null);

		int y = LayoutMetrics.SECTION_GAP;

		boolean mathEnabled = AutoCorrectData.isMathEnabled(settings);
		mathCheck = new ECheckBox("\u5141\u8bb8\u5728\u516c\u5f0f\u533a\u57df\u4ee5\u5916\u4f7f\u7528\u201c\u6570\u5b66\u81ea\u52a8\u66f4\u6b63\u201d\u89c4\u5219(U)\u3002",
				mathEnabled, 'U', dialog);
		mathCheck.added(this, LayoutMetrics.MARGIN, y);
		mathCheck.addActionListener(this);
		y += LayoutMetrics.ROW_GAP;

		ETextArea mathHint = new ETextArea(
				"\u5f53\u201c\u6570\u5b66\u81ea\u52a8\u66f4\u6b63\u201d\u89c4\u5219\u4e0e\u201c\u81ea\u52a8\u66f4\u6b63\u201d\u89c4\u5219\u51b2\u7a81\u65f6\uff0c\u4f7f\u7528\u201c\u81ea\u52a8\u66f4\u6b63\u201d\u89c4\u5219\u3002",
				this, LayoutMetrics.MARGIN * 4, y, DialogMetrics.CONTENT_WIDTH
						- LayoutMetrics.MARGIN * 4, (int) (LayoutMetrics.ROW_GAP * 1.5));
		y += mathHint.getHeight();

		boolean texEnabled = AutoCorrectData.isTexEnabled(settings);
		texCheck = new ECheckBox("\u5141\u8bb8Tex\u8bed\u8a00\u89e3\u6790(T)", texEnabled,
				'T', dialog);
		texCheck.added(this, LayoutMetrics.MARGIN, y);
		texCheck.addActionListener(this);
		y += LayoutMetrics.ROW_GAP;

		// x is the TeX field width at first; it then becomes the left edge of the replacement
		// field. For example, with MARGIN 5 it advances by 3*5/2 = 7 using integer division.
		int x = DialogMetrics.FIELD_WIDTH + UIConstants.DPIAdjust(20);
		texField = new ETextField("", x);
		texField.added(this, LayoutMetrics.MARGIN, y, new ELabel("Tex\u7801(E):", 'E'), -1,
				dialog);

		int totalWidth = DialogMetrics.CONTENT_WIDTH - LayoutMetrics.MARGIN;
		x += 3 * LayoutMetrics.MARGIN / 2;
		// Starts the replacement field with the dialog's selected entry, or null when no entry is
		// selected.
		String replacement = dialog.getSelectedEntry() == null ? null : dialog
				.getSelectedEntry().getReplacement();
		replaceField = new ETextField(replacement, totalWidth - x - LayoutMetrics.MARGIN);
		replaceField.added(this, x, y, new ELabel("\u66ff\u6362\u4e3a(W):", 'w'), -1,
				dialog);
		y += LayoutMetrics.ROW_GAP + DialogMetrics.FIELD_HEIGHT + LayoutMetrics.CONTROL_GAP;

		tableScroll = new JScrollPane();
		add(tableScroll);
		tableScroll.setBounds(LayoutMetrics.MARGIN, y, totalWidth - 2 * LayoutMetrics.MARGIN,
				LayoutMetrics.ROW_UNIT * 10);

		// The 15x2 table is only a placeholder; setModel below replaces its contents.
		table = new JTable(15, 2);
		table.setRowSelectionAllowed(true);
		table.setCellSelectionEnabled(false);

		columnNames = new Vector(2);
		rows = AutoCorrectData.loadRows(settings);
		// The column names are blanks because the table header is removed further down.
		String[] columns = {" ", " "};
		for (int i0 = 0; i0 < columns.length; i0++) {
			columnNames.addElement(columns[i0]);
		}
		tableModel = new DefaultTableModel(rows, columnNames);

		table.setModel(tableModel);
		table.setFont(new Font("Dialog", Font.PLAIN, 13));
		// Pins the TeX column to the width of the TeX field plus half a margin, so the column
		// lines up under that field.
		table.getColumnModel().getColumn(0).sizeWidthToFit();
		table.getColumnModel().getColumn(0)
				.setMaxWidth(texField.getWidth() + LayoutMetrics.MARGIN / 2);
		table.getColumnModel().getColumn(0)
				.setMinWidth(texField.getWidth() + LayoutMetrics.MARGIN / 2);
		table.setRowHeight(17);
		table.setRowSelectionAllowed(true);
		table.getSelectionModel().setSelectionMode(
				javax.swing.ListSelectionModel.SINGLE_SELECTION);
		table.setTableHeader(null);
		table.setBackground(UIConstants.WINDOW_BACKCOLOR);
		table.setForeground(UIConstants.OBJECT_FONTCOLOR);
		table.setSelectionBackground(UIConstants.SELECTED_BACKCOLOR);
		table.setSelectionForeground(UIConstants.SELECTED_FONTCOLOR);
		tableScroll.getViewport().add(table, null);

		y += LayoutMetrics.ROW_UNIT * 10 + LayoutMetrics.SECTION_GAP;

		// The button width is the measured width of its label plus one margin on each side.
		int buttonPad = 2 * LayoutMetrics.MARGIN;
		int functionsWidth = getFontMetrics(UIConstants.FONT).stringWidth(
				"\u53ef\u8bc6\u522b\u7684\u51fd\u6570(F)...")
				+ buttonPad;
		functionsButton = new EButton("\u53ef\u8bc6\u522b\u7684\u51fd\u6570(F)...", 'F', this,
				LayoutMetrics.MARGIN, y, functionsWidth, dialog);

		addButton = new EButton("\u6dfb\u52a0(A)", 'A', this, totalWidth - LayoutMetrics.MARGIN
				- 2 * LayoutMetrics.BUTTON_GAP - LayoutMetrics.MARGIN, y, dialog);

		// shares the add button's position; only one of the two is visible at a time
		replaceButton = new EButton("\u66ff\u6362(A)", 'a', this, addButton.getX(), y, dialog);

		deleteButton = new EButton("\u5220\u9664(D)", 'd', this, totalWidth - LayoutMetrics.MARGIN
				- LayoutMetrics.BUTTON_GAP, y, dialog);

		// Both text fields report key presses and text edits here; the table reports keys, focus
		// and mouse events.
		texField.addKeyListener(this);
		texField.getTextModel().addTextEventListener(this);
		texField.requestFocus();
		replaceField.addKeyListener(this);
		replaceField.getTextModel().addTextEventListener(this);

		functionsButton.addActionListener(this);
		addButton.addActionListener(this);
		deleteButton.addActionListener(this);
		replaceButton.addActionListener(this);
		table.addKeyListener(this);
		table.addFocusListener(this);
		table.addMouseListener(this);

		// Starting state is add mode, with Add disabled until updateButtons finds text in both
		// fields.
		replaceButton.setVisible(false);
		addButton.setEnabled(false);
		deleteButton.setEnabled(false);
	}

	/**
	 * Writes the two checkbox states back to the settings, so it must run before releaseResources
	 * drops the checkboxes.
	 */
	public void saveSettings() {
		AutoCorrectData.isTexEnabled(settings);
		texCheck.isSelected();
		AutoCorrectData.setTexEnabled(settings, texCheck.isSelected());
		AutoCorrectData.setMathEnabled(settings, mathCheck.isSelected());
	}

	/**
	 * The checkboxes also send actions here but match no branch; their state is read only in
	 * saveSettings.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		if (source == functionsButton) {
			new FunctionsDialog(dialog, true);
		} else if (source == replaceButton) {
			deleteButton.setEnabled(false);
			replaceEntry();
		} else if (source == addButton) {
			addEntry();
		} else if (source == deleteButton) {
			deleteEntry();
		}
	}

	// an optional leading backslash followed by ASCII letters only
	protected static boolean isCommandName(String name) {
		// For example, "\alpha" gives true, "\" gives false because nothing is left once the
		// backslash is stripped, and "a1" gives false.
		if (name.length() < 1) {
			return false;
		}

		if (name.startsWith("\\")) {
			name = name.substring(1);
		}

		int length = name.length();
		if (length < 1) {
			return false;
		}

		for (int i = 0; i < length; i++) {
			char c = name.charAt(i);
			if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z')) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Accepts only text that starts with a backslash and is a valid command name. It asks for
	 * confirmation, and a result of 0 goes ahead. The settings are written only when the new
	 * replacement differs, ignoring case, from column 1 of the row found by EntryIndex. The action
	 * button is relabelled whenever the TeX text is valid.
	 */
	private void replaceEntry() {
		String tex = texField.getText();
		if (tex.startsWith("\\") && isCommandName(tex)) {
			String replacement = replaceField.getText();
			if (MessageBox.showConfirm(dialog, "q50571", "", tex) == 0) {
				int row = EntryIndex.indexOf(tex, rows, true);
				if (!replacement.equalsIgnoreCase(table.getValueAt(row, 1).toString())) {
					AutoCorrectData.replaceEntry(settings, tex, replacement);
					tableModel = new DefaultTableModel(rows, columnNames);
					table.repaint();
					replaceButton.setEnabled(false);
					deleteButton.setEnabled(true);
				}
			}
			dialog.getActionButton().setText("\u5173\u95ed");
		} else {
			// On invalid TeX text, shows the message, then refocuses and selects the field so the
			// user can retype it.
			MessageBox.show("c11452");
			texField.requestFocus();
			texField.selectAll();
		}
	}

	/**
	 * Adds an entry only when the row EntryIndex returns does not already hold this TeX text,
	 * ignoring case. setModel rebuilds the columns, so the width limits on column 0 are set again
	 * afterwards.
	 */
	private void addEntry() {
		String tex = texField.getText().toString();
		if (tex.startsWith("\\") && isCommandName(tex)) {
			String replacement = replaceField.getText();
			int row = EntryIndex.indexOf(tex, rows, false);
			if (tex.compareToIgnoreCase(table.getValueAt(row, 0).toString()) != 0) {
				AutoCorrectData.addEntry(settings, tex, replacement);
				tableModel = new DefaultTableModel(rows, columnNames);
				table.setModel(tableModel);
				table.getColumnModel().getColumn(0).setMaxWidth(texField.getWidth() + 4);
				table.getColumnModel().getColumn(0).setMinWidth(texField.getWidth() + 4);
				table.repaint();

				// bounds.y is the table's offset inside the viewport, which becomes negative as it
				// scrolls. For example, with rowHeight 17 and index 20 the row starts at 340. At
				// offset 0 the target is 357, the row after; if the view is scrolled past 340, the
				// target is 323, the row before.
				int index = EntryIndex.indexOf(tex, rows, false);
				Rectangle bounds = table.getBounds();
				int rowHeight = table.getRowHeight();
				if (Math.abs(bounds.y) < rowHeight * index) {
					bounds.setBounds(0, rowHeight * index + rowHeight, 0, 0);
				} else if (Math.abs(bounds.y) > rowHeight * index) {
					bounds.setBounds(0, rowHeight * index - rowHeight, 0, 0);
				}
				table.scrollRectToVisible(bounds);
			}

			dialog.getActionButton().setText("\u5173\u95ed");
			// Ignores any text event fired while the new row is being selected.
			suppressEvents = true;
			selectMatchingRow(tex);
			suppressEvents = false;
			// The entry now exists, so the panel switches to replace mode with Replace disabled
			// until the replacement text changes.
			addButton.setVisible(false);
			replaceButton.setVisible(true);
			replaceButton.setEnabled(false);
			deleteButton.setEnabled(true);
			texField.requestFocus();
			texField.selectAll();
		} else {
			MessageBox.show("c11452");
			texField.requestFocus();
			texField.selectAll();
		}
	}

	/**
	 * Reads the selected row's values before deleting it. Afterwards it puts the deleted
	 * replacement back in its field and returns to add mode, so the same entry can be added again
	 * straight away.
	 */
	private void deleteEntry() {
		int row = table.getSelectedRow();
		String tex = table.getValueAt(row, 0).toString();
		String replacement = table.getValueAt(row, 1).toString();
		AutoCorrectData.deleteEntry(settings, tex);

		tableModel = new DefaultTableModel(rows, columnNames);
		table.setModel(tableModel);
		table.getColumnModel().getColumn(0).setMaxWidth(texField.getWidth() + 4);
		table.getColumnModel().getColumn(0).setMinWidth(texField.getWidth() + 4);

		addButton.setEnabled(true);
		addButton.setVisible(true);
		replaceButton.setEnabled(false);
		replaceButton.setVisible(false);
		deleteButton.setEnabled(false);
		texField.grabFocus();
		replaceField.setText(replacement);
		dialog.getActionButton().setText("\u5173\u95ed");
		dialog.setButton(dialog.BUTTON_NONE, dialog.getActionButton());
		table.repaint();
	}

	/**
	 * Escape, Tab and Shift+Tab are handled only when the table has focus. Up, Down, Page Up and
	 * Page Down come from the table or the TeX field. The Shift check needs an exact modifier
	 * match, so Ctrl+Shift+Tab falls through to the plain Tab branch.
	 */
	public void keyPressed(KeyEvent e) {
		Object source = e.getSource();
		int keyCode = e.getKeyCode();

		if (source == table && e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			dialog.close();
		} else if (source == table && e.getModifiers() == KeyEvent.SHIFT_MASK
				&& keyCode == KeyEvent.VK_TAB) {
			if (!replaceField.isVisible()) {
				texField.grabFocus();
			} else {
				replaceField.grabFocus();
			}
			e.consume();
		} else if (keyCode == KeyEvent.VK_TAB && source == table) {
			if (deleteButton.isEnabled()) {
				deleteButton.grabFocus();
			} else if (addButton.isEnabled()) {
				addButton.grabFocus();
			}
			e.consume();
		} else if (keyCode == KeyEvent.VK_UP && source != replaceField) {
			addButton.setVisible(false);
			replaceButton.setVisible(true);
			replaceButton.setEnabled(false);
			navigating = true;
			moveSelection("Up");
		} else if (keyCode == KeyEvent.VK_PAGE_UP && source != replaceField) {
			addButton.setVisible(false);
			navigating = true;
			replaceButton.setVisible(true);
			replaceButton.setEnabled(false);
			moveSelection("Page_Up");
		} else if (keyCode == KeyEvent.VK_DOWN && source != replaceField) {
			addButton.setVisible(false);
			replaceButton.setVisible(true);
			replaceButton.setEnabled(false);
			navigating = true;
			moveSelection("Down");
		} else if (keyCode == KeyEvent.VK_PAGE_DOWN && source != replaceField) {
			addButton.setVisible(false);
			replaceButton.setVisible(true);
			replaceButton.setEnabled(false);
			navigating = true;
			moveSelection("Page_Down");
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Only the table sends mouse events here. The press puts the panel into navigating mode, and
	 * the release copies whichever row Swing selected.
	 */
	public void mousePressed(MouseEvent e) {
		navigating = true;
		addButton.setVisible(true);
		addButton.setEnabled(false);
	}

	public void mouseReleased(MouseEvent e) {
		// An empty key leaves the row unchanged and skips scrolling.
		moveSelection("");
		navigating = false;
	}

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
	}

	/**
	 * Edits in the replacement field re-check the buttons; edits in the TeX field search for a
	 * matching row.
	 */
	@Override
	public void insertUpdate(TextEvent e) {
		if (!navigating && !suppressEvents) {
			if (e.getDocument() == replaceField.getTextModel()) {
				updateButtons();
			} else if (e.getDocument() == texField.getTextModel()) {
				selectMatchingRow(texField.getText());
			}
		}
	}

	/**
	 * Deletions follow the same routing as insertions.
	 */
	@Override
	public void removeUpdate(TextEvent e) {
		if (!navigating && !suppressEvents) {
			if (e.getDocument() == replaceField.getTextModel()) {
				updateButtons();
			} else if (e.getDocument() == texField.getTextModel()) {
				selectMatchingRow(texField.getText());
			}
		}
	}

	/**
	 * Change events follow the same routing as insertions.
	 */
	@Override
	public void changeUpdate(TextEvent e) {
		if (!navigating && !suppressEvents) {
			if (e.getDocument() == replaceField.getTextModel()) {
				updateButtons();
			} else if (e.getDocument() == texField.getTextModel()) {
				selectMatchingRow(texField.getText());
			}
		}
	}

	@Override
	public void attributeUpdate(TextEvent e) {
	}

	/**
	 * An empty table gives no row to select, so the method returns at once. With no selection the
	 * row starts at -1, so Down picks row 0 and Up clamps to 0. For example, with 30 rows and row
	 * 25 selected, Page_Down gives 38, which clamps to 29.
	 */
	private void moveSelection(String key) {
		if (table.getRowCount() <= 0) {
			return;
		}

		int row = table.getSelectedRow();
		if (row < 0) {
			table.grabFocus();
		}

		addButton.setVisible(false);
		replaceButton.setVisible(true);
		replaceButton.setEnabled(false);
		deleteButton.setEnabled(true);

		// a page moves by 13 rows
		if (key.equalsIgnoreCase("Up")) {
			row--;
		} else if (key.equalsIgnoreCase("Page_Up")) {
			row -= 13;
		} else if (key.equalsIgnoreCase("Down")) {
			row++;
		} else if (key.equalsIgnoreCase("Page_Down")) {
			row += 13;
		}

		int index0 = row >= table.getRowCount() ? table.getRowCount() - 1 : row;
		index0 = index0 < 0 ? 0 : index0;
		table.setRowSelectionInterval(index0, index0);

		if (key.length() > 0) {
			Rectangle bounds = table.getBounds();
			int rowHeight = table.getRowHeight();
			// For a row below the current scroll offset it targets the next row's top; otherwise
			// it targets the row's own top.
			if (Math.abs(bounds.y) < rowHeight * index0) {
				bounds.setBounds(0, rowHeight * index0 + rowHeight, 0, 0);
			} else if (Math.abs(bounds.y) >= rowHeight * index0) {
				bounds.setBounds(0, rowHeight * index0, 0, 0);
			}
			table.scrollRectToVisible(bounds);
			table.requestFocus();
		}

		// The cells are cast to String, so the rows must hold Strings. Callers set navigating
		// first, so the text events these setText calls fire are ignored.
		texField.setText((String) table.getValueAt(index0, 0));
		texField.requestFocus();
		texField.selectAll();
		selectedReplacement = (String) table.getValueAt(index0, 1);
		replaceField.setVisible(true);
		replaceField.repaint();
		replaceField.setText(selectedReplacement);
		dialog.setButton(dialog.BUTTON_NONE, dialog.getActionButton());
	}

	/**
	 * Resets to add mode first. Empty text, or text with a leading or trailing space, only clears
	 * the selection.
	 */
	private void selectMatchingRow(String prefix) {
		replaceButton.setVisible(false);
		deleteButton.setEnabled(false);
		addButton.setVisible(true);
		addButton.setEnabled(false);

		String tex = prefix;
		if (tex.length() < 1 || tex.startsWith(" ") || tex.endsWith(" ")) {
			table.clearSelection();
			return;
		}

		String replacement = replaceField.getText().toString();
		// When the row EntryIndex returns is not an exact match, the method scans downward and
		// then upward through neighbouring entries. It stops at an exact match or at the first
		// entry that differs even ignoring case. For example, if the start row holds "\Alpha" and
		// the next row holds "\alpha", typing "\alpha" moves to the next row.
		int row = EntryIndex.indexOf(tex, rows, true);
		if (!tex.equals(EntryIndex.entryAt(row, rows, true))) {
			// look among neighbouring rows that differ only in case for an exact match
			boolean found = false;
			for (int i0 = row + 1; i0 < rows.size(); i0++) {
				String entry = EntryIndex.entryAt(i0, rows, true);
				if (tex.equals(entry)) {
					found = true;
					row = i0;
					break;
				}
				if (!tex.equalsIgnoreCase(entry)) {
					break;
				}
			}

			for (int i1 = row - 1; i1 >= 0 && !found; i1--) {
				String entry = EntryIndex.entryAt(i1, rows, true);
				if (tex.equals(entry)) {
					row = i1;
					break;
				}
				if (!tex.equalsIgnoreCase(entry)) {
					break;
				}
			}
		}

		Rectangle bounds = table.getBounds();
		int rowHeight = table.getRowHeight();
		// With no match ignoring case, the selection is cleared and the view scrolls near the row.
		// For example, with rowHeight 17 and row 4, an offset below 85 targets y 323; otherwise it
		// targets 85. Add is enabled only when a replacement has been typed.
		if (tex.compareToIgnoreCase(table.getValueAt(row, 0).toString()) != 0) {
			if (Math.abs(bounds.y) < rowHeight * (row + 1)) {
				bounds.setBounds(0, rowHeight * (row + 15), 0, 0);
			} else if (Math.abs(bounds.y) > rowHeight * (row + 1)) {
				bounds.setBounds(0, rowHeight * (row + 1), 0, 0);
			}
			bounds.y = Math.abs(bounds.y);
			table.scrollRectToVisible(bounds);
			table.clearSelection();

			if (replacement != null && replacement.length() > 0) {
				addButton.setEnabled(true);
				dialog.setButton(addButton, dialog.getActionButton());
			} else {
				replaceButton.setEnabled(false);
				addButton.setEnabled(false);
				deleteButton.setEnabled(false);
			}
		} else {
			// On a match the row is selected and replace mode shown, then updateButtons decides
			// whether Replace is enabled.
			if (Math.abs(bounds.y) < rowHeight * row) {
				bounds.setBounds(0, rowHeight * (row + 8) - 1, 0, 0);
			} else if (Math.abs(bounds.y) > rowHeight * row) {
				bounds.setBounds(0, rowHeight * row, 0, 0);
			}
			bounds.y = Math.abs(bounds.y);
			table.scrollRectToVisible(bounds);
			table.setRowSelectionInterval(row, row);
			replaceButton.setVisible(true);
			replaceButton.setEnabled(false);
			addButton.setVisible(false);
			addButton.setEnabled(false);
			deleteButton.setEnabled(true);
			dialog.setButton(dialog.BUTTON_NONE, dialog.getActionButton());
			updateButtons();
		}
	}

	/**
	 * Starts with Add and Replace both disabled. Blank or space-edged TeX text, or an empty
	 * replacement, gives no default button.
	 */
	private void updateButtons() {
		String tex = texField.getText();
		String replacement = replaceField.getText();
		replaceButton.setEnabled(false);
		addButton.setEnabled(false);

		if (tex.length() < 1 || tex.startsWith(" ") || tex.endsWith(" ")
				|| replacement.length() < 1) {
			dialog.setButton(dialog.BUTTON_NONE, dialog.getActionButton());
			return;
		}

		replaceButton.setVisible(false);
		addButton.setVisible(true);
		deleteButton.setEnabled(false);
		int row = EntryIndex.indexOf(tex, rows, true);
		// The TeX text is already in the table, ignoring case. Replace is enabled only when the
		// replacement differs from the stored one ignoring case, so a stored "x" against a typed
		// "X" leaves it disabled.
		if (tex.compareToIgnoreCase(table.getValueAt(row, 0).toString()) == 0) {
			addButton.setVisible(false);
			replaceButton.setVisible(true);
			replaceButton.setEnabled(false);
			deleteButton.setEnabled(true);
			if (replacement.length() > 0
					&& replacement.compareToIgnoreCase(table.getValueAt(row, 1)
							.toString()) != 0) {
				replaceButton.setEnabled(true);
				dialog.setButton(replaceButton, dialog.getActionButton());
			}
			deleteButton.setEnabled(true);
		} else {
			deleteButton.setEnabled(false);
			if (!"".equals(replaceField.getText())) {
				addButton.setEnabled(true);
				dialog.setButton(addButton, dialog.getActionButton());
			} else {
				addButton.setEnabled(false);
				dialog.setButton(dialog.BUTTON_NONE, dialog.getActionButton());
			}
			replaceButton.setVisible(false);
		}
	}

	/**
	 * Detaches the checkbox listeners and drops every control reference. Most other methods here
	 * would then fail on null, so this call must come last, after saveSettings.
	 */
	public void releaseResources() {
		texCheck.removeActionListener(this);
		texCheck = null;
		mathCheck.removeActionListener(this);
		mathCheck = null;
		table = null;
		tableScroll = null;
		replaceField = null;
		texField = null;
		tableModel = null;
		columnNames = null;
		rows = null;
		functionsButton = null;
		deleteButton = null;
		replaceButton = null;
		addButton = null;
		settings = null;
	}
}
