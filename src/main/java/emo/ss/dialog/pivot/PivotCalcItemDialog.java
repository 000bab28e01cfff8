/*
 * Implements a modal dialog that adds, modifies and deletes calculated items of one pivot field,
 * chosen from the active cell when the dialog opens. The constructor resolves that field through
 * locateTable, builds the controls and fills the name combo with the field's read-only items.
 * Edits to the name trigger updateButtons, which sets mode; the add and OK buttons then call
 * applyAdd or applyModify according to mode. The insert buttons splice quoted field or item
 * references into the formula text at the caret position that caretUpdate records. Any successful
 * change sets dirty, and on close, cancel or window closing the pivot is refreshed and the undo
 * manager is flushed.
 */
package emo.ss.dialog.pivot;

import game.commonkit.SheetFormulaUtil;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.CellInfo;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.doors.CellRange;
import emo.system.MessageBox;
import app.filter.rule.CellAnchor;
import app.filter.rule.SheetView;
import app.sheet.filter.CellRangeResolver;
import app.sheet.filter2.Binding;
import app.sheet.filter2.FilterColumn;
import app.sheet.filter2.ItemFlags;
import app.sheet.filter2.Series;
import app.sheet.pivot.filter.border.RecordItem;
import app.pivot.FormulaEvaluator;
import app.pivot.SheetInteractions;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;
import app.api.edit.listener.CellEditorInterface;
import app.doc.util.EditEvent;
import ui.LayoutMetrics;
import app.ui3.MenuMetrics;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.DefaultListModel;

/**
 * 插入计算项对话框（UI类）
 */
public class PivotCalcItemDialog extends EDialog implements ActionListener, MouseListener, TextEventListener, CellEditorInterface, WindowListener, KeyListener, FocusListener, ItemListener {

	private static final long serialVersionUID = 1L;

	private EComboBox fieldCombo;

	private ETextField nameField;

	private EButton addButton;

	private ETextField formulaField;

	private EButton deleteButton;

	private EList fieldList;

	private EList itemList;

	private DefaultListModel itemListModel;

	private EButton insertFieldButton;

	private EButton insertItemButton;

	private CellAnchor pivotController;

	private SheetView pivotManager;

	private CellInfo sheetContext;

	/**
	 * Field names from the pivot controller, shown in the field list; updateButtons and
	 * isItemReferenced also check names against them.
	 */
	String[] fieldNames;

	/**
	 * Working copy of the formula text, shared by the apply, select and insert methods; each of
	 * them reloads it from the formula field or overwrites it before use.
	 */
	String formulaText;

	/**
	 * Pivot field that the dialog edits; locateTable sets it, and every add, modify and delete
	 * works on its index.
	 */
	FilterColumn pivotTable;

	/**
	 * Caret offset in the formula field, taken in caretUpdate; insertFieldRef and insertItemRef
	 * splice text at this offset.
	 */
	private int caretPos;

	/**
	 * 0 when the name is new (add), 1 when it matches a combo entry (modify), -1 when it equals a
	 * field name (both buttons disabled); set by updateButtons and read by actionPerformed.
	 */
	private byte mode;

	/**
	 * Set once a delete is requested; it then makes refreshItems clear the name and formula fields
	 * and lets applyAdd skip an empty formula.
	 */
	private boolean deleting = false;

	/**
	 * Static, so the bounds returned by init carry over from one dialog instance to the next and
	 * are passed back in on the next construction.
	 */
	private static int dialogBounds;

	/**
	 * 工作薄是否发生改变
	 */
	private boolean dirty;

	/**
	 * Last non-empty name seen by updateButtons; itemStateChanged puts it back when the combo
	 * loses its selection and the editor goes empty.
	 */
	private String lastText;

	/**
	 * 构造器
	 * 
	 * @param parent 父窗口
	 * @param context 表格上下文
	 */
	public PivotCalcItemDialog(Frame parent, CellInfo context) {
		super(parent, true);

		// Both pivot objects come from the same context, which must therefore also be a
		// FormulaEvaluator or these casts throw.
		this.pivotController = ((FormulaEvaluator)context).getTable();

		this.pivotManager = ((FormulaEvaluator)context).getPivotSettings();

		this.sheetContext = context;
		dirty = false;

		// Must run before the title is built: the title and the following lines dereference
		// pivotTable, which only locateTable assigns.
		locateTable();
		
		setTitle("在\"" + this.pivotTable.getDisplayName() + "\"中插入计算项");
		String fieldLabelStr = "名称(N):";
		String formulaLabelStr = "公式(M):";
		int labelWidth = Math.max(EBeanUtilities.getTextWidth(fieldLabelStr, UIConstants.FONT, 0, 0), EBeanUtilities.getTextWidth(formulaLabelStr, UIConstants.FONT, 0, 0)) + LayoutMetrics.labelGap;
		this.fieldCombo = new EComboBox(LayoutMetrics.fieldWidth);
		int y0 = 0;
		/**添加"名称(N):"标签和可编辑的名称组合框*/
		this.fieldCombo.added(panel, 0, y0, new ELabel(fieldLabelStr, 'N'), labelWidth, this);
		this.fieldCombo.setEditable(true);
		this.nameField = (ETextField)this.fieldCombo.getEditor();
		// Fills the combo with the display values of read-only items, scanning from the last item
		// to the first; refreshItems below rebuilds this list in item order.
		Vector items = this.pivotTable.getItems();
		if (items != null) {
			int pt_index = this.pivotTable.findIndex();
			int p = items.size();
			while (--p >= 0)
				if (((ItemFlags)items.get(p)).isReadOnly()) {
					this.fieldCombo.addItem(this.pivotManager.getResolver().setType(pt_index).getDisplayValue(((ItemFlags)items.get(p)).getIndex()));
				}
		}
		// Action events select an existing item, item events restore the last name, and text
		// events on the editor drive updateButtons.
		this.fieldCombo.addActionListener(this);
		this.fieldCombo.addItemListener(this);
		this.nameField.getTextModel().addTextEventListener(this);
		this.addButton = new EButton("添加(A)", 'A');
		this.addButton.added(panel, LayoutMetrics.fieldWidth + 5 * LayoutMetrics.labelGap + labelWidth, y0);
		this.addButton.addActionListener(this);
		// Each row moves y0 down by one row height plus a gap, so the controls stack in the order
		// they are added.
		y0 += LayoutMetrics.rowHeight + LayoutMetrics.rowGap;
		this.formulaField = new ETextField("", LayoutMetrics.fieldWidth);
		this.formulaField.added(panel, 0, y0, new ELabel(formulaLabelStr, 'M'), labelWidth, this);
		this.formulaField.addEditListener(this);
		this.deleteButton = new EButton("删除(D)", 'D');
		this.deleteButton.added(panel, LayoutMetrics.fieldWidth + 5 * LayoutMetrics.labelGap + labelWidth, y0);
		this.deleteButton.addActionListener(this);
		y0 += LayoutMetrics.rowHeight + LayoutMetrics.sectionGap;
		ETitle title = new ETitle("", LayoutMetrics.titleWidth);
		title.added(panel, 0, y0);
		y0 += LayoutMetrics.rowHeight + LayoutMetrics.titleGap;
		ELabel label = new ELabel("字段(F):", 'F');
		label.added(panel, 0, y0);
		label = new ELabel("项(I):", 'I');
		label.added(panel, UIConstants.DPIAdjust(205), y0);
		y0 += LayoutMetrics.rowHeight + LayoutMetrics.labelGap;
		this.fieldList = new EList(MenuMetrics.fieldListWidth, LayoutMetrics.listHeight);
		this.fieldList.added(panel, 0, y0, new ELabel(null, 'F'), 0, this);
		this.fieldNames = this.pivotController.getFieldNames(this.sheetContext);
		this.fieldList.addKeyListener(this);
		this.fieldList.setListData(this.fieldNames);
		this.fieldList.addMouseListener(this);
		this.fieldList.disableDoubleClick();
		// Mode 0 is single selection in the Swing list model, so getSelectedText refers to exactly
		// one field.
		this.fieldList.setSelectionMode(0);
		// Starts with the edited pivot field selected, so that the item list built next matches
		// the highlighted field.
		this.fieldList.setSelectedIndex(this.pivotTable.findIndex());
		this.itemList = new EList(MenuMetrics.itemListWidth, LayoutMetrics.listHeight);
		this.itemList.added(panel, MenuMetrics.fieldListWidth + LayoutMetrics.listGap, y0, new ELabel(null, 'I'), 0, this);
		this.itemListModel = new DefaultListModel<>();
		this.itemList.setModel(this.itemListModel);
		this.itemList.addMouseListener(this);
		this.itemList.setSelectionMode(0);
		this.itemList.addFocusListener(this);
		this.itemList.disableDoubleClick();
		// Passing true makes refreshItems clear and refill the combo as well as the item list.
		refreshItems(this.pivotTable, this.pivotTable.findIndex(), true);
		// Proposes a default name that differs from every item now in the item list, so the dialog
		// opens ready to add.
		this.nameField.setText(buildFormula());
		// "= 0" is a placeholder: the insert methods replace it outright rather than splicing into
		// it.
		this.formulaText = "= 0";
		this.formulaField.setText(this.formulaText);
		y0 += LayoutMetrics.rowHeight + LayoutMetrics.listHeight;
		this.insertFieldButton = new EButton("插入字段(E)", 'E');
		this.insertFieldButton.added(panel, MenuMetrics.insertFieldX, y0);
		this.insertFieldButton.addActionListener(this);
		// x is the right edge used to place the insert-item, OK and close buttons; each one sits a
		// fixed number of button widths and gaps to its left.
		int x = LayoutMetrics.fieldWidth + labelWidth + 3 * LayoutMetrics.buttonWidth + LayoutMetrics.buttonGap;
		this.insertItemButton = new EButton("插入项(T)", 'T');
		this.insertItemButton.added(panel, x - 2 * LayoutMetrics.buttonWidth - (int)(1.5D * LayoutMetrics.buttonGap), y0);
		this.insertItemButton.setEnabled(false);
		this.insertItemButton.addActionListener(this);
		y0 += LayoutMetrics.rowHeight + LayoutMetrics.buttonRowGap;
		this.ok = new EButton("确定");
		this.ok.added(panel, x - 2 * (LayoutMetrics.buttonWidth + LayoutMetrics.buttonGap), y0);
		this.ok.addActionListener(this);
		this.cancel = new EButton("关闭", this.panel, LayoutMetrics.buttonGap, 7 * LayoutMetrics.labelGap, this);
		this.cancel.added(panel, x - LayoutMetrics.buttonWidth - LayoutMetrics.buttonGap, y0);
		this.cancel.addActionListener(this);
		y0 += LayoutMetrics.rowHeight + LayoutMetrics.buttonRowGap;
		// init receives the previous bounds and the content size and returns the bounds that are
		// stored for the next opening.
		dialogBounds = init(dialogBounds, x, y0);
		addWindowListener(this);
	}

	@Override
	protected String getSpecialTitle() {
		return "插入计算项";
	}

	@Override
	public void onFieldSelected(TextEvent e) {
	}

	@Override
	public void onFieldEdited(TextEvent e) {
	}

	@Override
	public void onFieldCleared(TextEvent e) {
	}

	/**
	 * Fired by the name editor's text model, so every change to the name re-evaluates the mode and
	 * the button states.
	 */
	@Override
	public void onFormulaChanged(TextEvent e) {
		updateButtons();
	}

	@Override
	public void caretUpdate(EditEvent e) {
		this.caretPos = this.formulaField.getCaretPosition();
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		Object obj = event.getSource();
		// Marks delete mode before deleteField runs, since refreshItems, which it calls, clears
		// the fields only when this flag is set.
		if (obj == this.deleteButton) {
			this.deleting = true;
			deleteField();
		} else if (obj == this.addButton) {
			// Returning here on failure keeps the dialog state; in the OK branch it also keeps the
			// dialog open, because close is skipped.
			if (this.mode == 0) {
				if (!applyAdd())
					return;
			} else if (this.mode == 1 && !applyModify()) {
				return;
			}
		} else if (obj == this.ok) {
			if (this.mode == 0) {
				if (!applyAdd())
					return;
			} else if (this.mode == 1 && !applyModify()) {
				return;
			}
			close();
		} else if (obj == this.insertFieldButton) {
			insertFieldRef();
		} else if (obj == this.insertItemButton) {
			insertItemRef();
		} else if (obj == this.fieldCombo) {
			if (this.fieldCombo.getSelectedItem() == null)
				return;
			String fieldName = this.fieldCombo.getSelectedItem().toString();
			if (fieldName == null || fieldName.length() == 0)
				return;
			selectItem(fieldName);
		} else if (obj == this.cancel) {
			if (this.dirty) {
				this.pivotController.refresh(this.sheetContext.getSheetModel().getSheet());
				SheetFormulaUtil.getCurrentUndoManager(this.sheetContext.getSheetModel().getBinder().getApp()).flush();
			}
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// A single click on a field only refreshes the item list (false leaves the combo alone)
		// and disables insert-item until an item is picked.
		if (e.getSource() == this.fieldList) {
			String fieldName = this.fieldList.getSelectedText();
			if (fieldName == null || fieldName.length() == 0)
				return;
			FilterColumn pt = ((FormulaEvaluator)this.sheetContext).getPivotSettings().getResolver().findRow(fieldName);
			if (pt == null)
				return;
			this.insertItemButton.setEnabled(false);
			refreshItems(pt, pt.findIndex(), false);
		}else if (e.getSource() == this.itemList){
			if(this.itemList.getSelectedValue() != null){
				this.insertItemButton.setEnabled(true);
			}
		}
		// Double clicks are handled here rather than by the lists: a double click on the field
		// list inserts the field, and one on the item list inserts the item.
		if (e.getClickCount() == 2) {
			if (e.getSource() == this.fieldList) {
				insertFieldRef();
			} else {
				insertItemRef();
			}
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void windowActivated(WindowEvent e) {
	}

	@Override
	public void windowClosed(WindowEvent e) {
	}

	/**
	 * Closing from the window frame goes through this path rather than close, so it repeats the
	 * same refresh and flush when dirty.
	 */
	@Override
	public void windowClosing(WindowEvent e) {
		if (this.dirty) {
			this.pivotController.refresh(this.sheetContext.getSheetModel().getSheet());
			SheetFormulaUtil.getCurrentUndoManager(this.sheetContext.getSheetModel().getBinder().getApp()).flush();
		}
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
	}

	@Override
	public void windowIconified(WindowEvent e) {
	}

	@Override
	public void windowOpened(WindowEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent arg0) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// 33, 34, 38 and 40 are the AWT key codes for Page Up, Page Down, Up and Down, the keys
		// that move the selection in the field list.
		int c = e.getKeyCode();
		if (c == 33 || c == 34 || c == 38 || c == 40) {
			String fieldName = this.fieldList.getSelectedText();
			if (fieldName == null || fieldName.length() == 0)
				return;
			FilterColumn pt = ((FormulaEvaluator)this.sheetContext).getPivotSettings().getResolver().findRow(fieldName);
			if (pt == null)
				return;
			this.insertItemButton.setEnabled(false);
			// Unlike a mouse click, keyboard navigation passes true, so the combo is rebuilt from
			// the newly selected field's read-only items.
			refreshItems(pt, pt.findIndex(), true);
		}
	}

	@Override
	public void keyTyped(KeyEvent arg0) {
	}

	/**
	 * Finds the pivot field under the active cell and stores it in pivotTable; it leaves
	 * pivotTable unset when the cell maps to no field.
	 */
	private void locateTable() {
		SheetModel2 sm = this.sheetContext.getSheetModel();
		int i = sm.getActiveRow();
		int j = sm.getActiveColumn();
		CellRange dr = this.sheetContext.getTableRange();
		// The active cell is converted to an offset from the table range's top-left before lookup;
		// for example, active cell (12, 5) in a range starting at (10, 3) is looked up as (2, 2).
		long ptLocation = SheetInteractions.getShapeFlagKey(this.sheetContext, i - dr.getStartRow(), j - dr.getStartColumn());
		// A negative key means the cell has no pivot entry.
		if (ptLocation < 0L)
			return;
		int pt_index = SheetInteractions.unpackIndex(ptLocation);
		if (pt_index < 0)
			return;
		this.pivotTable = ((FormulaEvaluator)this.sheetContext).getPivotSettings().getResolver().setType(pt_index);
	}

	/**
	 * Sets mode and the states of the add and delete buttons from the current name; an empty name
	 * disables both and leaves mode as it was.
	 */
	private void updateButtons() {

		String fieldName = this.nameField.getText();
		if (fieldName == null || fieldName.length() == 0) {
			this.deleteButton.setEnabled(false);
			this.addButton.setEnabled(false);
			return;
		}
		this.lastText = fieldName;
		
		
		boolean readonly = false;
		Vector pt_items = this.pivotTable.getItems();
		if (pt_items != null) {
			int pt_index = this.pivotTable.findIndex();
			int i = pt_items.size();
			while (--i >= 0) {
				if (!((ItemFlags)pt_items.get(i)).isReadOnly())
					continue;
				if (fieldName.equals(this.pivotManager.getResolver().setType(pt_index).getDisplayValue(i))) {
				}
				readonly = true;
				break;
			}
		}
		this.deleteButton.setEnabled(readonly);
		
		this.addButton.setEnabled(true);
		// Starts as add; a case-insensitive match in the combo turns it into modify and loads that
		// item's formula, so "profit" matches an entry "Profit".
		this.mode = 0;
		int cb_count = this.fieldCombo.getItemCount();
		while (--cb_count >= 0)
			if (fieldName.equalsIgnoreCase(this.fieldCombo.getItemAt(cb_count).toString())) {
				this.mode = 1;
				selectItem(fieldName);
				break;
			}
		// Runs only if no combo entry matched: a name equal to any field name, ignoring case, gets
		// mode -1, so for example "Region" with a field "Region" disables both buttons.
		if (this.mode == 0) {
			int k = this.fieldNames == null ? 0 : this.fieldNames.length;
			label:{
				do {
					if (--k < 0)
					break label;
				}while(!fieldName.equalsIgnoreCase(this.fieldNames[k]));
				this.mode = -1;
			}
		}
		if (this.mode == 0) {
			this.addButton.setText("添加(A)", 'A');
		} else if (this.mode == 1) {
			this.addButton.setText("修改(M)", 'M');
		} else {
			this.deleteButton.setEnabled(false);
			this.addButton.setEnabled(false);
		}
	}

	/**
	 * Returns true when there is nothing to add or the add succeeded, and false only when the
	 * controller rejects the item, so that OK keeps the dialog open.
	 */
	private boolean applyAdd() {
		String fieldName = this.nameField.getText();
		if (fieldName == null || fieldName.length() == 0)
			return true;
		this.formulaText = this.formulaField.getText();
		// Before any delete only a null formula is skipped; once a delete has run in this dialog,
		// an empty formula is skipped too.
		if ((!this.deleting && this.formulaText == null) || (this.deleting && (this.formulaText == null || this.formulaText.length() == 0)))
			return true;
		// Adds a leading '=' when it is missing, so "A+B" is sent as "=A+B"; the empty-string
		// check keeps charAt(0) from failing.
		if (!"".equals(this.formulaText) && this.formulaText.charAt(0) != '=')
			this.formulaText = Character.valueOf('=') + this.formulaText;
		// On rejection, focus returns to the formula field for correction and no state changes.
		if (!this.pivotController.addCalculatedItem(this.sheetContext, this.pivotTable.findIndex(), fieldName, this.formulaText, null)) {
			this.formulaField.requestFocus();
			return false;
		}
		this.fieldCombo.addItem(fieldName);
		this.dirty = true;
		// Rebuilds the item list and the combo so the new item appears in both, then shows it as
		// the selected name.
		refreshItems(this.pivotTable, this.pivotTable.findIndex(), true);
		this.fieldCombo.setSelectedItem(fieldName);
		return true;
	}

	/**
	 * Looks up the item whose display value matches the name, compares the typed formula with the
	 * stored one and sends changes to the controller; it returns false only when the controller
	 * rejects the change.
	 */
	private boolean applyModify() {
		
		String fieldName = this.nameField.getText();
		if (fieldName == null || fieldName.length() == 0)
			return true;
		int pt_index = this.pivotTable.findIndex();
		Vector pt_items = this.pivotTable.getItems();
		int item_index = -1;
		String fareStr = null;
		if (pt_items != null) {
			int i = pt_items.size();
			do {
				if (i-- <= 0)
					break;
				// Matching ignores case and checks items from the last to the first; item_index
				// stays -1 when no item has this name.
				if (fieldName.equalsIgnoreCase(this.pivotTable.getDisplayValue(((ItemFlags)pt_items.get(i)).getIndex()).toString())) {
					item_index = ((ItemFlags)pt_items.get(i)).getIndex();
					break;
				}
			}while(true);
		}
		if (item_index != -1)
			fareStr = this.pivotController.getFormats().getFormula(pt_index, item_index, ((FormulaEvaluator)this.sheetContext));
		
		String formStr = this.formulaField.getText();
		if (formStr == null || formStr.length() == 0) {
			return true;
		}
		if (formStr.charAt(0) != '=')
			formStr = Character.valueOf('=') + formStr;
		// The stored formula is compared after the '=' prefix is added, ignoring case; an
		// unchanged formula disables the button and counts as success without calling the
		// controller.
		if (formStr.equalsIgnoreCase(fareStr)) {
			this.addButton.setEnabled(false);
			return true;
		}else {
			this.formulaText = formStr;
		}
		if (!this.pivotController.modifyCalculatedItem(this.sheetContext.getSheetModel(), pt_index, item_index, fieldName, this.formulaText, this.sheetContext)) {
			this.formulaField.requestFocus();
			this.dirty = true;
			this.fieldCombo.setSelectedItem(fieldName);
			return false;
		}
		this.dirty = true;
		this.fieldCombo.setSelectedItem(fieldName);
		return true;
	}

	/**
	 * Removes the named calculated item: it clears series entries that point at the item, drops
	 * bindings that reference it, then removes the item and rebuilds the lists.
	 */
	private void deleteField() {
		String fieldName = this.nameField.getText();
		if (fieldName == null || fieldName.length() == 0) {
			return;
		}
		int cb_index = this.fieldCombo.getSelectedIndex();
		int pt_index = this.pivotTable.findIndex();
		int item_index = -1;
		Vector pt_items = this.pivotTable.getItems();
		if (pt_items != null) {
			int i = pt_items.size();
			do {
				if (i-- <= 0)
					break;
				if (fieldName.equalsIgnoreCase(this.pivotTable.getDisplayValue(i).toString())) {
					item_index = ((ItemFlags)pt_items.get(i)).getIndex();
					break;
				}
			} while (true);
		}
		// Shows a warning and stops when no item of the field carries this name.
		if (item_index == -1) {
			MessageBox.show("w10929");
			return;
		}
		// Stops without a message when the item has no stored formula.
		if (this.pivotController.getFormats().findFormula(pt_index, item_index) == null) {
			return;
		}
		Vector vector = null;
		if (this.sheetContext != null && this.sheetContext.getPivotSettings() != null)
			vector = this.sheetContext.getPivotSettings().getSeriesList();
		if (vector != null) {
			int g = 0;
			Series s;
			for (; g < vector.size(); g++) {
				s = (Series)vector.get(g);
				// A series whose start equals the field index and whose end equals the item index
				// has its row, start and end reset to 0.
				if (s != null && s.getStart() == pt_index && s.getEnd() == item_index) {
					s.setRow(0);
					s.setStart(0);
					s.setEnd(0);
				}
			}
		}
		// Collects every binding that has a record item on this field whose index list contains
		// the deleted item; a binding can be collected more than once, and removeAll drops each
		// occurrence.
		Vector bindings = new Vector();
		Vector paras = this.pivotTable.getOwner().getBindings();
		if (paras != null)
			for (int i = 0; i < paras.size(); i++) {
				Binding p = (Binding)paras.get(i);
				Vector groups = p.getGroup().getRecordItems();
				if (groups != null) {
					for (int j = 0; j < groups.size(); j++) {
						RecordItem group = (RecordItem)groups.get(j);
						if (group.getPivotIndex() == pt_index) {
							int[] indexes = group.getIndexes();
							if (indexes != null) {
								for (int k = 0; k < indexes.length; k++) {
									if (indexes[k] == item_index) {
										bindings.add(p);
									}
								}
							}
						}
					}
				}
			}
		if (bindings != null && paras != null)
			paras.removeAll(bindings);
		this.pivotController.removeCalculatedItem(pt_index, item_index, fieldName, this.sheetContext);
		refreshItems(this.pivotTable, this.pivotTable.findIndex(), true);
		
		// Counts unselected items among all but the last; if at least one of them is selected,
		// hasMatch is set true, so with 5 items and 4 counted as unselected it becomes false.
		int count = 0;
		for (int i = 0; i < this.pivotTable.getItems().size() - 1; i++) {
			if (!((ItemFlags) this.pivotTable.getItems().get(i)).isSelected())
				count++;
		}
		if (count < this.pivotTable.getItems().size() - 1)
			this.pivotTable.setHasMatch(true);
		else
			this.pivotTable.setHasMatch(false);
		
		this.dirty = true;
		if (this.fieldCombo.getItemCount() == 0) {
			return;
		}
		if (cb_index > 1) {
			return;
		}
		return;
	}

	/**
	 * Inserts the quoted name of the selected field into the formula; an empty, null or
	 * placeholder formula is replaced by "=" and the reference.
	 */
	private void insertFieldRef() {
		/**得到字段列中选择的内容*/
 		String fieldName = this.fieldList.getSelectedText();
		if (fieldName == null || fieldName.length() == 0)
			return;
		String formula = this.sheetContext.quoteName(fieldName);
		this.formulaText = this.formulaField.getText();
		if (this.formulaText == null || this.formulaText.length() == 0 || "= 0".equalsIgnoreCase(this.formulaText)) {
			this.formulaText = Character.valueOf('=') + formula;
			this.formulaField.setText(this.formulaText);
		} else {
			int length = this.formulaText.length();
			// At caret 0 a new '=' and the reference go in front of the existing text, with a
			// space added unless the text already starts with one.
			if (this.caretPos == 0) {
				if (this.formulaText.charAt(0) == ' ') {
					this.formulaText = Character.valueOf('=') +formula + this.formulaText;
				} else {
					this.formulaText = Character.valueOf('=') +formula + ' ' + this.formulaText;
				}
			} else if (this.caretPos == length) {
				if (this.formulaText.charAt(this.caretPos - 1) == ' ') {
					this.formulaText += formula;
				} else {
					this.formulaText += ' ' + formula;
				}
			} else {
				String s = this.formulaText.substring(0, this.caretPos);
				if (this.formulaText.charAt(this.caretPos - 1) == ' ') {
					s += formula;
				} else {
					s += ' ' + formula;
				}
				if (this.formulaText.charAt(this.caretPos) == ' ') {
					s += this.formulaText.substring(this.caretPos);
				} else {
					s += ' ' + this.formulaText.substring(this.caretPos);
				}
				this.formulaText = s;
			}
			this.formulaField.setText(this.formulaText);
		}
	}

	private void insertItemRef() {
		/**得到项列中选择的项内容*/
		String itemName = this.itemList.getSelectedText();
		if (itemName == null || itemName.length() == 0)
			return;
		// An item name that could be confused with a field or another field's item is written in
		// the qualified form field[item].
		boolean mod = isItemReferenced(itemName);
		String formula = this.sheetContext.quoteName(itemName);
		if (mod) {
			String fieldName = this.fieldList.getSelectedText();
			String fieldExp = this.sheetContext.quoteName(fieldName);
			formula = fieldExp +  '[' + formula + ']';
		}
		this.formulaText = this.formulaField.getText();
		if (this.formulaText == null || this.formulaText.length() == 0 || "= 0".equalsIgnoreCase(this.formulaText)) {
			this.formulaText =Character.valueOf('=') + formula;
			this.formulaField.setText(this.formulaText);
		} else {
			int length = this.formulaText.length();
			if (this.caretPos == 0) {
				if (this.formulaText.charAt(0) == ' ') {
					this.formulaText = Character.valueOf('=') + formula + this.formulaText;
				} else {
					this.formulaText = Character.valueOf('=') + formula + ' ' + this.formulaText;
				}
			} else if (this.caretPos == length) {
				if (this.formulaText.charAt(this.caretPos - 1) == ' ') {
					this.formulaText += formula;
				} else {
					this.formulaText += ' ' + formula;
				}
			} else {
				String s = this.formulaText.substring(0, this.caretPos);
				if (this.formulaText.charAt(this.caretPos - 1) == ' ') {
					s += formula;
				} else {
					s += ' ' + formula;
				}
				if (this.formulaText.charAt(this.caretPos) == ' ') {
					s += this.formulaText.substring(this.caretPos);
				} else {
					s += ' ' + this.formulaText.substring(this.caretPos);
				}
				this.formulaText = s;
			}
			this.formulaField.setText(this.formulaText);
		}
	}

	/**
	 * Returns true if the name equals any field name or, ignoring case, the display value of an
	 * item in any other field that is not a data field and whose index is not -2.
	 */
	private boolean isItemReferenced(String item) {
		int k = this.fieldNames.length;
		do {
			if (--k < 0)
				break;
			if (item.equalsIgnoreCase(this.fieldNames[k]))
				return true;
		} while (true);
		CellRangeResolver ptCF = this.pivotManager.getResolver();
		int pt_index = ptCF.findRow(this.fieldList.getSelectedText()).findIndex();
		if (pt_index < 0)
			return false;
		Vector row_cf = ptCF.getFilterColumns();
		int m = row_cf.size();
		label: while (--m >= 0) {
			if (((FilterColumn)row_cf.get(m)).findIndex() == pt_index || ((FilterColumn)row_cf.get(m)).findIndex() == -2 || ((FilterColumn)row_cf.get(m)).isDataField())
				continue;
			Vector si = ((FilterColumn)row_cf.get(m)).getItems();
			if (si == null)
				continue;
			int n = si.size();
			do {
				// Leaving this loop without a match moves on to the next field; a match falls
				// through to return true.
				if (--n < 0)
					continue label;
			}while(!item.equalsIgnoreCase(ptCF.setType(m).getDisplayValue(((ItemFlags)si.get(n)).getIndex()).toString()));
			return true;
		}
		return false;
	}

	/**
	 * Always clears the item list first, so it is left empty when the field is missing, is a data
	 * field, has index -2, has type 0 or has no items.
	 */
	private void refreshItems(FilterColumn row, int pt_index, boolean change) {
		this.itemListModel.removeAllElements();
		if (row == null || row.isDataField() || row.findIndex() == -2)
			return;
		boolean hasRange = row.getType() != 0;
		if (!hasRange)
			return;
		Vector items = row.getItems();
		if (items == null)
			return;
		if (change)
			this.fieldCombo.removeAllItems();
		int count = items.size();
		// Item names come from the resolver for pt_index and are read by position, so position i
		// must line up with items.get(i).
		Vector names = this.pivotManager.getResolver().setType(pt_index).getItemNames(false);
		int i = 0;
		while (i < count) {
			this.itemListModel.addElement(names.get(i));
			if (change && ((ItemFlags)items.get(i)).isReadOnly()){
				this.fieldCombo.addItem(names.get(i));
			}
			i++;
		}
		// After a delete the name, formula and remembered name are cleared, so no stale entry is
		// left for the deleted item.
		if (this.deleting) {
			this.nameField.setText("");
			this.formulaField.setText("");
			this.lastText = "";
		}
	}

	private void reloadComboItems() {
		if (this.pivotTable == null)
			return;
		Vector items = this.pivotTable.getItems();
		if (items == null || items.size() == 0)
			return;
		int count = items.size();
		int pt_index = this.pivotTable.findIndex();
		this.fieldCombo.removeAllItems();
		int i = count;
		do {
			if (--i < 0)
				break;
			if (((ItemFlags)items.get(i)).isReadOnly())
				this.fieldCombo.addItem(this.pivotManager.getResolver().setType(pt_index).getDisplayValue(((ItemFlags)items.get(i)).getIndex()));
		} while (true);
	}

	/**
	 * Loads the stored formula of the item whose display value at position p matches the name,
	 * ignoring case; it does nothing when no item matches.
	 */
	private void selectItem(String item) {
		Vector items = this.pivotTable.getItems();
		if (items == null || items.size() == 0)
			return;
		ItemFlags target_item = null;
		int pt_index = this.pivotTable.findIndex();
		int p = items.size();
		do {
			if (--p < 0)
				break;
			if (item.equalsIgnoreCase(this.pivotManager.getResolver().setType(pt_index).getDisplayValue(p).toString())) {
				target_item = (ItemFlags)items.get(p);
				break;
			}
		} while (true);
		if (target_item == null)
			return;
		this.formulaText = this.pivotController.getFormats().getFormula(this.pivotTable.findIndex(), target_item.getIndex(), (FormulaEvaluator)this.sheetContext);
		this.formulaField.setText(this.formulaText);
	}

	/**
	 * Gathers the item list's display strings, with "" for null entries, and asks the context for
	 * a name based on "公式" that none of them uses.
	 */
	private String buildFormula() {
		int c = this.itemListModel.getSize();
		String[] items = new String[c];
		int p = 0;
		while (p < c) {
			Object itemAt = this.itemListModel.getElementAt(p);
			if (itemAt != null) {
				items[p] = itemAt.toString();
			} else {
				items[p] = "";
			}
			p++;
		}
		return this.sheetContext.getUniqueName(items, "公式");
	}

	@Override
	public void close() {
		// Changes are pushed to the sheet once here rather than after each edit; the refresh and
		// undo flush happen only if some add, modify or delete took place.
		if (this.dirty) {
			this.pivotController.refresh(this.sheetContext.getSheetModel().getSheet());
			SheetFormulaUtil.getCurrentUndoManager(this.sheetContext.getSheetModel().getBinder().getApp()).flush();
		}
		super.close();
	}

	/**
	 * Registered on the item list only: when it gains focus with items present, the first item is
	 * selected if none is, and insert-item is enabled.
	 */
	@Override
	public void focusGained(FocusEvent arg0) {
		//项列表非空时默认选中第一项并启用插入项按钮
		if(this.itemListModel.size() > 0){
			if(this.itemListModel.getElementAt(0) != null){
				if(this.itemList.getSelectedIndex() < 0){
					this.itemList.setSelectedIndex(0);
				}
				this.insertItemButton.setEnabled(true);
			}
		}
	}

	@Override
	public void focusLost(FocusEvent arg0) {
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Both SELECTED and DESELECTED state codes are positive, so this runs on every item event
		// and refills an editor left empty by a deselect.
		if (e.getStateChange() >= 0) {
			String fieldName = this.nameField.getText();
			
			if (this.fieldCombo.getSelectedItem() == null && (fieldName == null || fieldName.length() == 0)) {
				this.nameField.setText(lastText);
			}
		}
	}
}
