/*
 * A small floating panel with one button, placed over the sheet for cells whose numbers are stored
 * as text. Hovering shows a CellFormat hint just below the panel, and leaving hides it. Clicking
 * the button opens a two-item menu. Choosing the check item reopens the active cell in the in-cell
 * editor with the formatter's text and moves focus back to the formatter. Any menu choice then
 * dismisses the NumberConvertPopup listener. The constructor adds the panel to the sheet, and
 * release removes it and releases the hint.
 */
package app.filter.view;

import emo.doors.CellRange;
import emo.ebeans.EButton;
import emo.ebeans.EButtonMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetCommands;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.ImageLoader;

import app.layout.NumberConvertPopup;
import app.attrs.AttributeSet2;
import app.attrs.TextLeaf;
import app.doc.util.DocEditor;
import app.doc.util.TextEditor;
import app.sheet.edit.SheetUtil;
import app.dropdown.MultiLineText;
import app.text.layout.CellEditor2;
import app.sheet.view.SheetView;
import app.style2.CellLookup;
import app.doc.model.DocumentModel;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * 扩展按钮面板.
 * <p>
 * 用于显示在文本编辑区, 主要方便文本格式单元格文本与数字之间切换功能.
 *
 * 
 */
public class ExpandButtonPanel extends JPanel implements ActionListener,
		MouseListener
{
	private static final long serialVersionUID = 1L;

	private SheetView sheet;
	private JButton button;
	private CellFormat hint;
	
	private EButtonMenu menu;
	private EMenuItem editItem;
	private EMenuItem inCellItem;
	private NumberConvertPopup listener;

	public ExpandButtonPanel(SheetView sheet, NumberConvertPopup listener)
	{
		// A null layout manager keeps the button at its absolute bounds.
		super(null);

		this.listener = listener;
		this.sheet = sheet;
		
		addMouseListener(this);
		setLayout(null);
		setSize(UIConstants.DPIAdjust(25), UIConstants.DPIAdjust(22));

		button = new EButton();
		button.setIcon(ImageLoader.getCachedIcon(7, true));
		
		button.addActionListener(this);
		button.setFocusable(false);

		button.addMouseListener(this);
		button.setBounds(0, 0, UIConstants.DPIAdjust(25), UIConstants.DPIAdjust(22));
		
		add(button);
		setOpaque(false);
		setFocusable(false);
		setVisible(true);
		// The panel adds itself to the sheet, so release must remove it.
		sheet.add(this);
	}

	public void setSheet(SheetView sheet)
	{
		this.sheet = sheet;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if(source == button)
		{
			// The button only opens the menu. Menu items fall through to dismiss, and only the
			// check item also commits text.
			showEditMenu();
			return;
		}
		
		if(source == inCellItem)
			commitText();
		
		listener.dismiss();
	}
	
	/**
	 * 显示下拉菜单
	 */
	private void showEditMenu()
	{
		// hint must already exist, from setHint or a prior mouseEntered, or this throws a
		// NullPointerException.
		hint.setVisible(false);

		// The menu and both items are rebuilt on every click, so the identity checks in
		// actionPerformed compare against the latest items.
		menu = new EButtonMenu(3853);
		menu.flag |= 0x40000000;
		editItem = (EMenuItem)sheet.getAppContext().menuResource.createMenuItem(1397,
				(sheet.getAppContext().menuResource.getFlag() << 16) | 3);

		editItem.addActionListener(this);
		menu.add(editItem);

		inCellItem = EMenuItem.createCheck("在编辑栏中编辑(F)", null, 'F', false);
		inCellItem.addActionListener(this);
		menu.add(inCellItem);
		
		menu.show(this, 0, 3);
	}
	
	/**
	 * 完成编辑	
	 */
	private void commitText()
	{
		setVisible(false);

		SheetCommands controller = sheet.getAppContext().commands;
		MultiLineText tf = controller.getFormatter();
		
		if(tf == null)
			return;
		

		String text = tf.getText();
		// A carriage return is appended, and n counts it. For "123", n is 4, so the editor caret
		// goes to off + 3, before the '\r'.
		String modifyTxt = text + '\r';
		int n = 0;
		if(modifyTxt != null)
			n = modifyTxt.length();

		SheetModel2 sheetModel = sheet.getEditTarget();
		int row = sheetModel.getActiveRow();
		int column = sheetModel.getActiveColumn();
		// The lock state is saved and locking is forced. The saved state is restored only if
		// starting the edit fails; on success the lock stays on.
		boolean bp = sheet.getEditController().isLocked();

		sheet.getEditController().setLocked(true);
		if(!sheet.startEditing(row, column, null))
			sheet.getEditController().setLocked(bp);

		controller.setEditor(null);

		CellEditor2 earea = null;
		if((earea = ((CellEditor2) sheet.getActiveEditor())) == null)
			return;
		
		TextEditor texteditor = earea.getView();
		if (texteditor instanceof TextEditor)
		{
			TextEditor editor2 = (TextEditor) texteditor;
			long off = earea.currentOffset();

			DocEditor docEditor = (DocEditor) earea.getDocEditor();
			// The editor extent starts from the active row height and the row height at column. A
			// merged range replaces both with sums over its bounds.
			int editW = sheet.getActiveRowHeight();
			int editH = sheet.getRowHeightPixels(column);

			CellRange cellrange2 = SheetUtil.findMergedRange(sheetModel, row, column);
			if (cellrange2 != null)
			{
				editW = sheet.computeWidthRange(cellrange2.getStartRow(), cellrange2.getEndRow());
				editH = sheet.sumRowHeights(cellrange2.getStartColumn(), cellrange2.getEndColumn());
			}

			DocumentModel doc = editor2.getDocument();
			AttributeSet2 paracon = (AttributeSet2) earea.getView().getInputAttributes();
			// Builds the new content from the formatter text, using the style found for the input
			// attributes' style index.
			TextLeaf editor = new TextLeaf(CellLookup.forDocument(doc).find(paracon.getStyleIndex(doc), 268435470), modifyTxt, doc);
			docEditor.setContent(editor, editH, editW, 0.0);

			editor2.repaint();

			// 设定编辑器的插入符号的位置
			editor2.getCaret().setPosition(n - 1 + off);

			sheet.getEditController().refresh(sheetModel, 1);
			// In edit mode 0 the formula bar is switched to state 2.
			if (sheet.getAppContext().getOptions().getEditMode() == 0)
				sheet.getAppContext().getFormulaBar().setState(2);

			tf.requestFocus();
			// Focus returns to the formatter, with its caret after the full text including the
			// '\r'.
			tf.getCaret().setPosition(n);				
		}
	}

	@Override
	public void setLocation(int x, int y)
	{
		super.setLocation(x, y);
	}

	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
	}

	public CellFormat getHint()
	{
		return hint;
	}

	public void setHint(CellFormat hint)
	{
		// hint must be non-null; it is made non-focusable before it is stored.
		hint.setFocusable(false);
		this.hint = hint;
	}

	public void release(boolean focus)
	{
		if(hint != null)
			hint.release(focus);
		if(sheet != null)
			sheet.remove(this);
	}

	public void place(int x, int y, Rectangle visRect)
	{
		// Ignored while the sheet is editing; otherwise the panel is re-sized to its fixed size
		// and shown at (x, y).
		if(sheet.isEditing())
			return;

		setSize(UIConstants.DPIAdjust(25), UIConstants.DPIAdjust(22));
		setLocation(x, y);
		setVisible(true);
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{

	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
		// The tip is suppressed while the menu is showing. It sits 3 scaled pixels below the
		// panel, converted to screen coordinates.
		if(menu == null || !menu.isShowing())
		{
			if(hint == null)
				hint = new CellFormat(sheet);

			Point location = getLocation();
			SwingUtilities.convertPointToScreen(location, sheet);
			hint.setLocation(location.x,
					location.y + getHeight() + UIConstants.DPIAdjust(3));
			hint.setVisible(true);
			hint.showTip(sheet, null,
					"此单元格中的数字为文本格式，或者其前面有撇号。", 4);
		}
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
		// Creates the hint if needed so it can be hidden. It is shrunk to zero size as well as
		// made invisible.
		if(hint == null)
			hint = new CellFormat(sheet);

		hint.setSize(0, 0);
		hint.setVisible(false);
	}

	@Override
	public void mousePressed(MouseEvent e)
	{

	}

	@Override
	public void mouseReleased(MouseEvent e)
	{

	}
}
