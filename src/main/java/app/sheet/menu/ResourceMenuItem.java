/*
 * Decodes one record of the binary menu table into a menu item that always produces a
 * SpinnerMenuItem carrying the row mode, count and auto setting given at creation. fromBytes reads
 * the record header. createMenuItem turns flag bits and the k options into item flags and style,
 * then attaches an accelerator or a preferred size. findAccelerator looks up the shortcut text and
 * follows linked ids.
 */
package app.sheet.menu;

import emo.ebeans.data.AcceleratorManager;
import emo.ebeans.data.MenuItemData;
import emo.system.AppContext2;

import javax.swing.Icon;

public class ResourceMenuItem extends MenuItemData {
	private boolean rowMode;
	private int count;
	private boolean autoValue;
	private AppContext2 sheet;
	public ResourceMenuItem(AppContext2 sheet,boolean r, int c, boolean a){
		rowMode = r;
		count = c;
		autoValue =a;
		this.sheet = sheet;
	}
	public static ResourceMenuItem fromBytes(AppContext2 sheet, int menuType, int id, byte data[], int index, int hiddenStyle, boolean rowMode, int c, boolean a) {
		// Record layout: flag low and high halves at +0 and +2, action id at +4, icon id at +6,
		// unsigned order at +8, and text from +12.
		int itemFlag = (char)getShort(data, index) | getShort(data, index + 2) << 16;
		ResourceMenuItem resourceMenuItem = new ResourceMenuItem(sheet,rowMode, c, a);
		resourceMenuItem.actionID = getShort(data, index + 4);
		resourceMenuItem.iconID = getShort(data, index + 6);
		resourceMenuItem.menuOrder = (char)getShort(data, index + 8);
		resourceMenuItem.hiddenStyle = (short)hiddenStyle;
		resourceMenuItem.textObject = data;
		resourceMenuItem.offsetOrMnemonic = index + 12;
		resourceMenuItem.flag = itemFlag;
		resourceMenuItem.id = (short)id;
		return resourceMenuItem;
	}

	@Override
	protected Object createMenuItem(int i, int j, String s, Icon icon, int k, int l) {
		// Only bits 0x7c00 of the stored flag carry into the new item's flags.
		int itemFlags = flag & 0x7c00;
		if (i > 0 && i <= 3)
			itemFlags |= 32;
		int style = 0;
		int sizeInfo = 0;
		if ((k & 2) == 0) {
			itemFlags |= (k & 0x20) != 0 ? 67141632 : 32768;
			sizeInfo = k >>> 16;
			if (sizeInfo == 0 && (flag & 0x40000000) != 0) {
				sizeInfo = getValue('\005');
			}
			if (s == null) {
				if (i == 4)
					style = 0x20000088;
				else
					style = (k & 4) != 0 || sizeInfo != 0 ? 136 : 16520;
			} else {
				if (j == 1 || (flag & 0x800000) != 0) {
					itemFlags |= 0x20000000;
				}
				style = 456;
				if (j == 2 && (itemFlags & 0x20) != 0) {
					style |= 0x20000000;
				}
			}
			if ((k & 0x200) != 0)
				style |= 0x4000000;
		} else if (k == 3) {
			itemFlags |= 0x80;
		} else if (k == 7) {
			itemFlags |= 0x8000;
			style = 300;
		}
		if (i == 0 && (actionID == -1 || (flag & 0x1000) != 0)) {
			style = style & -9 | 0x20000;
		}
		if ((k & 0x200) != 0) {
			style |= 0x40000000;
		}

		SpinnerMenuItem menuItem = SpinnerMenuItem.create(sheet,s, icon, itemFlags, style, rowMode, count, autoValue);
		// A low byte of 2 in k asks for an accelerator; otherwise a positive size whose low byte
		// is not 1 gives width from its low byte and height from the rest, e.g. 0x1450 gives 80 by
		// 20.
		if ((byte) k == 2) {
			Object obj = findAccelerator();
			if (obj != null)
				menuItem.setDisplayAccelerator(obj);
		} else if (sizeInfo > 0 && (byte) sizeInfo != 1) {
			menuItem.setPreferredSize(sizeInfo & 0xff, sizeInfo >>> 8);
		}
		return menuItem;
	}

	private Object findAccelerator() {
		Object data = null;
		int pluginIndex = 0;
		// Ids in 0x7000..0x7eff with a positive plugin index take their key from value 6. If that
		// finds nothing, the resource is asked by action id with the plugin index in the upper
		// bits, and then the linked id in value 13 is followed.
		if (id >= '\u7000' && id <= '\u7eff') {
			pluginIndex = getPluginIndex();
			if (pluginIndex > 0) {
				int acceleratorKey = getValue('\006');
				if (acceleratorKey > 0) {
					data = AcceleratorManager.getAcceleratorText(acceleratorKey);
				}
			}
		}
		if (data == null && actionID >= 0) {
			data = resource.getAccelerator(actionID | pluginIndex << 16, id);
			if (data == null) {
				int linkedId = getValue('\r');
				if (linkedId != 0) {
					Object linkedData = resource.getMenuData(linkedId | pluginIndex << 16, 0);
					if (linkedData instanceof ResourceMenuItem) {
						return ((ResourceMenuItem)linkedData).findAccelerator();
					}
				}
			}
		}
		return data;
	}
}
