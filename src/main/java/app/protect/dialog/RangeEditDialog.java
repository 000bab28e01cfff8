/*
 * Edits one row of a protected-range table owned by a RegionDialog, either a new row or the row
 * selected when the dialog opens, through a modal form with a title, a cell reference and a
 * password. The constructor lays out the widgets, fills them from the table row or from the sheet
 * selection, and then shows the form. On OK the title, reference and password are checked in that
 * order. modify then writes the row, and the name-to-password map, back through the RegionDialog
 * and closes, which makes the RegionDialog visible again.
 */
package app.protect.dialog;

import game.commonkit.SheetUtils;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPassword;
import emo.ebeans.ERange;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.MessageBox;

import app.about.PasswordConfirmDialog;
import app.numfmt.ArgSeparator;
import app.layout.CellRangeUtil;
import app.props.CellAddress;
import app.sheet.fill.PrintNames;

import ui.LayoutMetrics;
import ui.dims.ProtectSizes;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.HashMap;

import javax.swing.table.DefaultTableModel;

public class RangeEditDialog extends EDialog implements ActionListener
{
	private SpreadsheetView book;
	private SheetModel2 sm;
	private RegionDialog rd;
	/**
	 * Table row captured at construction; fillField and modify read and write this row, not
	 * whatever row is selected later.
	 */
	private int rowIndex;
	private boolean isNew;
	/**
	 * Set only through setEditContext; modify reads it when the change-password button is showing.
	 */
	private boolean hasPsw;
	/**
	 * Passed by actionPerformed as modify's third argument when the change-password button is
	 * visible; empty unless setEditContext sets it.
	 */
	private String oldName = "";

	private ELabel label;
	private ETextField tf;
	private ELabel referLabel;
	private ERange rangeField;
	private ELabel passwordLabel;
	private EPassword passwordField;
	private EButton changePwd;

	/**
	 * Shared by every instance: buildDialog passes it to init and stores the result back, so the
	 * value carries over from one opening of the dialog to the next.
	 */
	private static int initState;

    public RangeEditDialog(Frame parent, SpreadsheetView book, RegionDialog rd, boolean isNew)
	{
        super(parent, true);
		this.book = book;
		this.rd = rd;
		this.isNew = isNew;
		sm = book.getActiveSheet();
		// rowIndex is read before the widgets are built so that fillField can load that row; show
		// comes last, after the fields hold their first text.
		rowIndex = rd.getTable().getSelectedRow();
		String title = isNew ? "新区域" : "修改区域";
		setTitle(title);

		buildDialog();

		fillField();

		show();
	}

	private void buildDialog()
    {
		// y is the running top edge; each block adds its label and field heights plus V_GAP, and
		// the final y plus 3 becomes the height passed to init.
		int y = LayoutMetrics.LABEL_HEIGHT;
		label = new ELabel("标题(T):", 'T');
		tf = new ETextField("", LayoutMetrics.FIELD_WIDTH);
		tf.added(panel, 0, 0, label, -1, this);

		y += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.V_GAP;
		referLabel = new ELabel("引用单元格(R):", 'R');
		rangeField = new ERange("", LayoutMetrics.FIELD_WIDTH, 17);
		rangeField.added(panel, 0, y, referLabel, -1, this);

		y += LayoutMetrics.LABEL_HEIGHT + LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.V_GAP;
		passwordLabel = new ELabel("区域密码(P):", 'P');
		passwordField = new EPassword(LayoutMetrics.FIELD_WIDTH);
		passwordField.setLimit(255);
		passwordField.added(panel, 0, y, passwordLabel, -1, this);

		y += LayoutMetrics.LABEL_HEIGHT + LayoutMetrics.FIELD_HEIGHT;
		new ETitle("", LayoutMetrics.FIELD_WIDTH).added(panel, 0, y);

		y += LayoutMetrics.TITLE_HEIGHT + LayoutMetrics.SECTION_GAP;
		int x = 0;
		changePwd = new EButton("密码(P)...", 'P', panel, x, y, LayoutMetrics.BUTTON_WIDTH, this);
		changePwd.addActionListener(this);
        
		// Right-aligns the two buttons: OK starts two button widths and one gap in from the right
		// edge, and Cancel starts one width and gap after it, so it ends at DIALOG_WIDTH.
		x = ProtectSizes.DIALOG_WIDTH - (LayoutMetrics.BUTTON_WIDTH << 1) - LayoutMetrics.H_GAP;
		ok = new EButton("确定", panel, x, y, this);
		ok.addActionListener(this);

		x += LayoutMetrics.BUTTON_WIDTH + LayoutMetrics.H_GAP;
		cancel = new EButton("取消", panel, x, y, this);
		y += LayoutMetrics.BUTTON_HEIGHT;
		initState = init(initState, ProtectSizes.DIALOG_WIDTH, y + 3);
	}

	private void fillField()
	{
		// For a new row the title comes from gName and the reference from the sheet selection; for
		// an existing row both come from the stored table row. References are kept without a
		// leading '=', so one is added back for display.
		String name = "";
		String address = "";
		if (isNew)
		{
			name = gName();
			address = "="
					+ CellRangeUtil.getSelectionText(sm);
			passwordField.setVisible(true);
			changePwd.setVisible(false);
		}
		else
		{
			name = (String) rd.getTable().getValueAt(rowIndex, 0);
			address = "="
					+ (String) rd.getTable().getValueAt(rowIndex, 1);
			HashMap map = rd.getRefMap();
			Object pwd = null;
			int pwdIndex = 0;
			if (map != null)
			{
				pwd = map.get(name);
				if(pwd != null && pwd instanceof Integer){
					pwdIndex = ((Integer)pwd).intValue();
				}
			}
			
			// A password counts as present unless the map or its entry is missing or the entry is
			// the Integer -1. A non-Integer entry, such as a String stored by modify, leaves
			// pwdIndex at 0 and so counts as present. With a password, the change button replaces
			// the password field.
			boolean hasPwd = (map != null && pwd != null && pwdIndex != -1);
			passwordField.setVisible(!hasPwd);
			changePwd.setVisible(hasPwd);
		}
		tf.setText(name);
		// Focus and a full selection go to the title, so typing replaces the proposed name.
		tf.grabFocus();
		tf.selectAll();
		rangeField.setText(address);
	}

	/** 生成区域名 */
	private String gName()
	{
		// Finds the lowest unused positive number after the prefix "区域", skipping titles whose
		// remainder is not an integer. Example: 区域1 and 区域3 give max 3; the loop finds 1 present
		// and 2 absent, and 区域2 is returned. With 区域1 and 区域2 nothing below max is missing, so 区域3
		// is returned.
		DefaultTableModel tm = rd.getTableModel();
		int len = tm.getRowCount();
		if (len == 0)
			return "区域1";

		String[] names = new String[len];
		for (int i=0; i < len; i++)
		{
			names[i] = (String) tm.getValueAt(i, 0);
		}
		String name = "区域";
		int min = Integer.MAX_VALUE;
		int max = 0;
		int num = 0;
		int[] array = null;
		for (int i=names.length-1; i>-1; i--)
		{
			if (names[i].startsWith(name))
			{
				String s = names[i].substring(name.length());
				try
				{
					num = Integer.parseInt(s);
				}
				catch (Exception e)
				{
					continue;
				}
				array = appendVector(array, num);
				if (min > num)
					min = num;
				if (max < num)
					max = num;
			}
		}
		if (array == null || array.length == 0)
		{
			return "区域1";
		}
		boolean has = true;
		// min is reset to 0 whatever was found, so the gap search always starts at 1.
		if (min != 0)
			min = 0;
		int nextNum = min + 1;
		for (int i=nextNum; i<max; i++)
		{
			has = false;
			for (int j=array.length-1; j>-1; j--)
			{
				if (array[j] == i)
				{
					has = true;
					break;
				}
			}
			if (!has)
			{
				nextNum = i;
				break;
			}
		}

		// has is still true either when the loop found no gap or when it never ran (max of 1 or
		// less), so the name continues after the highest number.
		if (has)
			return name + (max + 1);

		return name + nextNum;
	}

	/**
	 * Returns a copy that is one slot longer, with num at the end; a null or empty array gives a
	 * one-element array, so callers must keep the returned array.
	 */
	private int[] appendVector(int[] a, int num)
	{
		if (a == null || a.length == 0)
			return new int[]{num};

		int n = a.length;
		int[] nvs = new int[n + 1];
		System.arraycopy(a, 0, nvs, 0, n);
		nvs[n] = num;
		return nvs;
	}

	public void actionPerformed(ActionEvent e)
	{
		// OK checks, in order, a non-empty title, a valid trimmed title, no duplicate, and then a
		// non-empty, parseable reference. The first failure shows its message and returns, so
		// nothing is written until every check passes.
		Object obj = e.getSource();
		if (obj == ok)
		{
			String name = tf.getText();
			if (name == null || name.equals("") || name.length() < 1)
			{
				MessageBox.show("w11408");
				tf.grabFocus();
				tf.selectAll();
				return;
			}

			// Only the trimmed title is validated, checked for duplicates and stored.
			name = name.trim();
			if (name.length() == 0 || !isValidName(name))
			{
				MessageBox.showMessage("w11395", name, "");
				tf.grabFocus();
				tf.selectAll();
				return;
			}

			if (isExistName(name))
			{
				MessageBox.showMessage("w11396", name, "");
				tf.grabFocus();
				tf.selectAll();
				return;
			}
			String address = rangeField.getText();
			address = ArgSeparator.normalize(address);
			if (address == null || address.equals(""))
			{
				MessageBox.show("w11397");
				return;
			}
			address = parseAddress(address);
			if (address == null)
				return;

			// A visible change-password button means the row already has a password. The password
			// field is then ignored, and oldName is passed as modify's third argument.
			if (changePwd.isVisible())
			{
				modify(name, address, oldName);
				return;
			}

			String psw = new String(passwordField.getPassword());
			// An empty password skips confirmation; modify stores it as null.
			if (psw.equals(""))
			{
				modify(name, address, psw);
				return;
			}

			// A non-empty password must be typed again. Cancelling or a mismatch leaves the dialog
			// open with the password field selected.
			PasswordConfirmDialog dialog = new PasswordConfirmDialog(this,
					"请再次输入工作表保护密码(R):");
			dialog.show();
			if (!dialog.confirmed)
			{
				passwordField.grabFocus();
				passwordField.selectAll();
				return;
			}
			if (psw.equals(dialog.password))
				modify(name, address, psw);
			else
			{
				passwordField.grabFocus();
				passwordField.selectAll();
				MessageBox.show("w10158");
			}
		}
		else if (obj == changePwd)
		{
			// Opens the change-password dialog with this dialog as owner; nothing is read back
			// from it here.
			ChangePasswordDialog dialog = new ChangePasswordDialog(this);
		}
	}

	private boolean isValidName(String name)
	{
		// The first character must be a letter; later ones may be letters, digits or Unicode space
		// characters. Example: "区域 2" passes, "A-1" fails at the hyphen, and "1A" fails at once.
		if (name == null || name.equals("") || name.length() < 1)
			return false;
		char[] c = name.toCharArray();
		if (!Character.isLetter(c[0]))
			return false;

		for (int i=1; i<c.length; i++)
		{
			if (!Character.isLetterOrDigit(c[i]) && !Character.isSpaceChar(c[i]))
				return false;
		}
		return true;
	}

	/** 名字是否已经存在 */
	private boolean isExistName(String name)
	{
		// Titles are compared ignoring case. When editing, the selected row is skipped, so keeping
		// the row's own title, or changing only its case, is not a duplicate.
		DefaultTableModel tm = rd.getTableModel();
		int n = rd.getTable().getSelectedRow();
		int len = tm.getRowCount();
		for (int i=0; i<len; i++)
		{
			if (!isNew && i == n)
				continue;
			if (name.equalsIgnoreCase( (String) tm.getValueAt(i, 0)))
			{
				return true;
			}
		}
		return false;
	}

	/** 检验每个区域的地址并规范化 */
	private String parseAddress(String address)
	{
		// Each comma-separated part must resolve on the active sheet. A part that cannot be parsed
		// shows w11397, and one naming another sheet or spanning sheets shows w10268; either way
		// the range text is selected and null is returned. Valid parts are rebuilt from their
		// bounds, so the result has no leading '='.
		String[] addr = address.split(",");
		for (int i=0,len=addr.length; i<len; i++)
		{
			CellAddress ads = resolveRange(addr[i]);
			int t;
			String msg = null;
			if (ads == null)
				t = 2;
			else if (ads.getSheetName() != null && !ads.getSheetName().equals("")
					&& !ads.getSheetName().equals(sm.getSheetHeader().getSheetName()))
			{
				t = 1;
			}
			else if (sm.getIndex() != ads.resolveStartIndex(sm.getSheet()
					.getAppContext()) || ads.getStartSheet() != ads.getEndSheet())
			{
				t = 1;
			}
			else
			{
				int x = ads.getLeft();
				int y = ads.getTop();
				// Width and height come from inclusive bounds: left 1, top 2, right 3 and bottom 5
				// give width 3 and height 4.
				addr[i] = SheetUtils.getRangeText(x, y, ads.getRight() - x + 1, ads
						.getBottom() - y + 1);
				t = 0;
			}

			if (t > 0)
			{
				rangeField.editor.selectAll();
				rangeField.editor.requestFocus();
				msg = t == 2 ? "w11397" : "w10268" ;
				MessageBox.show(msg);
				return null;
			}
		}
		String s = addr[0];
		for (int i=1,len=addr.length; i<len; i++)
		{
			s += ("," + addr[i]);
		}
		return s;
	}

	/** 解析区域字符 */
	private CellAddress resolveRange(String str)
	{
		// Null or empty text gives null; otherwise one leading '=' is removed and PrintNames
		// parses the rest against the active sheet.
		CellAddress ads = null;
		if (str != null && str.length() > 0)
		{
			int len = str.length();
			char c = str.charAt(0);
			if (c == '=')
			{
				// 检查结果不影响解析
				if (len < 2)
				{
					Object o = null;
				}
				str = str.substring(1, len);
			}
			int n = str.lastIndexOf('!');
			if (n == 0 || n == (str.length() - 1))
			{
				Object o = null;
			}
			
			ads = PrintNames.parseRangeOnSheet(book, sm, str);
		}
		return ads;
	}

	private void modify(String name, String address, String pwd)
	{
		// A new row is appended, its password is stored under the title, and the new last row is
		// selected. For an existing row, when the password button shows and hasPsw is false, the
		// map entry moves from the old title to the new one; the old key is removed only if the
		// titles differ ignoring case. Otherwise the old key is removed and pwd is stored under
		// the new title. An empty pwd is stored as null.
		DefaultTableModel tm = rd.getTableModel();
		HashMap map = rd.getRefMap();
		if (isNew)
		{
			tm.addRow(new String[]{name, address});
			map.put(name, pwd.equals("") ? null : pwd);
			
			int n = tm.getRowCount();
			if (n > 0)
			{
				rd.getTable().setRowSelectionInterval(n - 1, n - 1);
			}
		}
		else
		{
			if (changePwd.isVisible() && !hasPsw)
			{
				String name1 = (String) tm.getValueAt(rowIndex, 0);
				map.put(name, map.get(name1));
				if (!name1.equalsIgnoreCase(name))
					map.remove(name1);
			}
			else
			{
				map.remove( (String) tm.getValueAt(rowIndex, 0));
				map.put(name, pwd.equals("") ? null : pwd);
			}
			tm.setValueAt(name, rowIndex, 0);
			tm.setValueAt(address, rowIndex, 1);
		}
		rd.updateButtons(true);
		close();
	}

    public void setEditContext(String oldName, boolean hasPsw)
	{
		this.oldName = oldName;
		this.hasPsw = hasPsw;
	}

	protected void close()
	{
		// Every close reshows the RegionDialog; processWindowEvent does the same for the window's
		// close box.
		super.close();
		rd.setVisible(true);
	}

	protected void processWindowEvent(WindowEvent e)
	{
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
		{
			rd.setVisible(true);
		}
	}

	protected void extraAction()
	{
		// Drops the references to the form widgets.
		label = null;
		tf = null;
		referLabel = null;
		rangeField = null;
		passwordLabel = null;
		passwordField = null;
		changePwd = null;
	}
}
