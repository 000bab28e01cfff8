/*
 * Builds the menu items for creating spreadsheets, word-processing documents, presentations and
 * plugin documents, plus template entries, and runs their commands. buildMenuItems turns its
 * arguments into a category bit mask and creates one item per selected category; with no document
 * the items go to the main program's listener with ids offset by 4096, otherwise a new TextLookup
 * bound to the document, context and page index becomes the listener. actionPerformed opens the
 * template dialog or online templates for ids 4351 and 4350 and passes every other id to
 * runCommand. getCharName is a separate lookup of names from preset tables by character code.
 */
package emo.system;

import emo.doors.Document2;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuItemData;
import emo.file.io.newbook.NewDialog;
import app.template.ui.FileTypes;
import app.office.labels.PresetTables;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

/**
 * 构造“新建”类的菜单项，并响应这些菜单项的命令。
 */
public class TextLookup implements ActionListener
{
	/**
	 * These fields are filled only by buildMenuItems; pageIndex holds the option after plugin
	 * resolution.
	 */
	private Document2 target;
	private AppContext2 app;
	private int pageIndex;

	// 按字符代码从对应的表中取名称。
	public static String getCharName(int code, int type)
	{
		String[] names = null;
		// Bits above the low seven choose a table and the low seven bits index it; code 0x3005
		// gives 0x3005 >> 7 = 0x60, so table0, at index 5. Groups such as 0x62 and 0x72 share a
		// table, and unknown groups, including negative codes, return null.
		int index = code & 0x7f;
		switch (code >> 7)
		{
			case 0x0060:
				names = PresetTables.table0;
				break;
			case 0x0061:
				names = PresetTables.table1;
				break;
			case 0x0062:
			case 0x0072:
				names = PresetTables.table2;
				break;
			case 0x0063:
			case 0x0073:
				names = PresetTables.table3;
				break;
			case 0x0064:
			case 0x0074:
				names = PresetTables.table4;
				break;
			case 0x0065:
			case 0x0075:
				names = PresetTables.table5;
				break;
			case 0x0066:
			case 0x0076:
				names = PresetTables.table6;
				break;
			case 0x0067:
			case 0x0077:
				names = PresetTables.table7;
				break;
			case 0x0080:
				names = PresetTables.table8;
				break;
			default:
				return null;
		}
		String name = names[index];
		return name;
	}

	// 由该方法构造的菜单项带有助记符。
	public static Object[] buildMenuItems(AppContext2 ctrl, Document2 doc, int option, boolean newDoc, boolean props)
	{
		// 确定要列出的文档类别。
		int mask = 0;
		// Mask bits 1, 2, 4 and 8 select spreadsheet, word processing, presentation and plugins;
		// without newDoc the mask stays 0 and only the optional properties entry is built.
		if (newDoc)
		{
			if (option < 0)
				mask = ctrl.getCodePage() < 0 ? -1 : 1 << ctrl.getCodePage();
			else if (option < 3)
				mask = 1 << option;
			else
			{
				mask = 8;
				// Larger options are resolved to a plugin, and the template entries remain only if
				// that plugin lacks property 1299.
				option = ComponentFactory.resolveIndex(doc, option);
				newDoc = ComponentFactory.getPluginProperty(null, option, 1299, null) == null;
			}
		}

		MenuResource res = ctrl.menuResource;
		int baseIndex = 0;
		ActionListener owner;
		if (doc == null)
		{
			owner = res.getAction(0);// 主程序的命令执行处。
			// Main-program command ids are offset by 4096; items for a document keep raw ids.
			baseIndex = 4096;
		}
		else
		{
			TextLookup lookup = new TextLookup();
			lookup.target = doc;
			lookup.app = ctrl;
			lookup.pageIndex = option;
			owner = lookup;
		}

		ArrayList buffer = new ArrayList<>();
		EMenuItem item;

		boolean active = true;// 模板新建项是否可用。

		// 要列出的类别由 mask 的各个二进制位决定。
		if ((mask & 2) != 0) // 文字处理。
		{
			item = EMenuItem.create("新建文字处理(D)", 'D', baseIndex + 1, owner);
			buffer.add(item);
		}
		if ((mask & 1) != 0) // 电子表格。
		{
			item = EMenuItem.create("新建电子表格(S)", 'S', baseIndex + 0, owner);
			buffer.add(item);

			// If the document reports app info 4104, the spreadsheet item is disabled, and when it
			// is the only category the template items are disabled too.
			if (doc != null && res.getAppInfo(0, null, 4104, -1, 0, doc) != null)
			{
				item.setEnabled(false);
				if (mask == 1)
					active = false;
			}
		}
		if ((mask & 4) != 0) // 简报。
		{
			item = EMenuItem.create("新建简报制作(P)", 'P', baseIndex + 2, owner);
			buffer.add(item);
		}
		if ((mask & 8) != 0) // 其它插件。
		{
			int len = 0;
			// A positive option lists just that plugin; otherwise all plugins are listed when
			// systemConfig bit 0x40 is set, else none.
			if (option > 0)
				len = 1;
			else if ((UIConstants.systemConfig & 0x40) != 0)
				len = ComponentFactory.getPluginCount();

			for (int k = 0; k < len; k++)
			{
				int factoryId = option;
				// With several plugins or a negative option, each id is (k + 16384) << 16, so k 0
				// gives 0x40000000.
				if (len > 1 || option < 0)
					factoryId = (k + 16384) << 16;

				// Plugins with property 531 (no document) or 275 (with a document) are skipped, as
				// are plugins without property 28.
				if (ComponentFactory.getPluginProperty(null, factoryId, doc == null ? 531 : 275, null) != null)
					continue;

				Object extra = ComponentFactory.getPluginProperty(null, factoryId, 28, res);
				if (extra == null)
					continue;

				String cap = null;
				char hotkey = 0;
				if (extra instanceof MenuItemData)
				{
					cap = ((MenuItemData)extra).getText(0);
					hotkey = ((MenuItemData)extra).mnemonic;
				}

				// Without menu data text, property 1 supplies the caption, and a plugin with no
				// caption gets no item.
				if (cap == null)
					cap = (String)ComponentFactory.getPluginProperty(null, factoryId, 1, res);
				if (cap != null)
				{
					item = EMenuItem.create(cap, hotkey, baseIndex + factoryId, owner);
					buffer.add(item);
				}
			}
		}
		if (newDoc) // 添加根据模板新建的功能。
		{
			// The dialog template entry appears only when docState is the NUL character; the
			// online entry always does.
			if (ctrl.docState == '\0')
			{
				item = EMenuItem.create("根据模板新建(T)...", 'T', 4351, owner);
				buffer.add(item);
				item.setEnabled(active);
			}

			item = EMenuItem.create("根据在线模板新建(R)", 'R', 4350, owner);
			buffer.add(item);
			item.setEnabled(active);
		}
		if (props)
		{
			// A null entry stands for a separator and is added only when other items come before
			// the properties entry.
			if (buffer.size() > 0)
			{// 添加分隔线。
				buffer.add(null);
			}
			buffer.add(MenuItemData.getComponent(Integer.valueOf(2),
					res, 0, 16387, 1 << 12));
		}
		return buffer.toArray();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		int command = ((EMenuItem)e.getSource()).order;
		AppContext2 ctrl = this.app;
		// Ids 4351 and 4350 are the two template entries built above and are never offset; any
		// other id runs against the bound document.
		if (command == 4351)
		{
			new NewDialog(ctrl, ctrl.getFrame(),
					true, "新建", pageIndex, target, null);
		}
		else if (command == 4350)
		{
			FileTypes.openBrowserView(ctrl, pageIndex, null);
		}
		else
		{
			// 其余命令交给主程序执行。
			ctrl.runCommand(target, command);
		}
	}
}
