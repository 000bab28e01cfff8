/*
 * Decodes a packed byte table of default menu entries into menu item objects or text. The first
 * two bytes hold an entry count. Bit 0 of byte 2 chooses two- or four-byte offset slots, which
 * start at byte 4. Each nonzero offset points at an item record whose flags decide whether the
 * item is shown. getMenuText drives createMenuItemData, which returns null for none, "" for hidden
 * or placeholder, this for a plain item, or else a MenuItemData or a String.
 */
package emo.ebeans.data;

import emo.ebeans.EBeanUtilities;

public class MenuDataLib {

	public int defaultMenus;

	protected byte[] defaultMenuData;

	protected byte[] tooltipData;

	protected int baseMenuID;

	protected int pluginIndex;

	public MenuDataLib(int pIndex, byte[] defaultData, int defaultBaseID) {
		baseMenuID = defaultBaseID;
		pluginIndex = pIndex;
		if (defaultData != null && defaultData.length > 2) {
			defaultMenuData = defaultData;
			// Exclusive upper bound on handled ids: for example, count bytes 0x10 and 0x01 with
			// base 100 give 16 + 256 + 100 = 372.
			defaultMenus = (defaultData[0] & 0xff)
					+ (defaultData[1] << 8) + defaultBaseID;
		}
	}

	public MenuDataLib(int pIndex, byte[] defaultData, byte[] tips, int baseID) {
		baseMenuID = baseID;
		pluginIndex = pIndex;
		if (defaultData != null && defaultData.length > 2) {
			defaultMenuData = defaultData;
			tooltipData = tips;
			defaultMenus = (defaultData[0] & 0xff)
					+ (defaultData[1] << 8) + baseID;
		}
	}

	public Object createMenuItemData(IResource resource, int index, int iniFlag) {
		int type = (iniFlag >> 16) & 0xfff;
		if (index >= defaultMenus || defaultMenuData == null) { // 如果是插件扩充项
			return type != 0 ? "" : null;
		}
		int flag = 1;
		boolean optimize = true;
		if ((defaultMenuData[2] & 1) == 0) { // 判断菜单结构，为优化结构
			optimize = false;
			flag = 2;
		}
		// Optimized slots are two bytes and others four, so index 105 with base 100 reads bytes
		// 14–15 (optimized) or 24–26.
		int pos = ((index - baseMenuID) << flag) + 4;
		int fixed = (char) (defaultMenuData[pos] & 0xff
				| defaultMenuData[pos + 1] << 8);
		if (!optimize) {
			fixed |= (defaultMenuData[pos + 2] & 0xff) << 16;
		}
		if (fixed == 0) { // 如果是占位项
			return "";
		}
		// Type 0xfff queries the record instead of building an item. A negative iniFlag sets (-1)
		// or clears the bit that later makes state negative.
		if (type == 0xfff) {
			if (iniFlag < 0) {
				if (iniFlag == -1) {
					defaultMenuData[fixed + 11] |= 0x80;
				} else {
					defaultMenuData[fixed + 11] &= 0x7f;
				}
				return null;
			}
			// The low bits pick the info kind passed to getInfo: 2 when bit 1 is clear, 4 when
			// bits 0 and 1 are both set, otherwise 1. A positive result is a position, and the
			// text starts four bytes after it.
			flag = (iniFlag & 2) == 0 ? 2 : (iniFlag & 3) == 3 ? 4 : 1;
			flag = MenuItemData.getInfo(defaultMenuData, fixed + 12, flag,
					((char) iniFlag) >> 8);
			if (flag > 0) {
				return MenuItemData.getText(defaultMenuData, flag + 4,
						defaultMenuData[flag + 3]);
			}
			return null;
		}
		int state = defaultMenuData[fixed + 10] & 0xff
				| defaultMenuData[fixed + 11] << 8;
		// The high byte is sign-extended, so bit 0x80 of byte fixed+11 makes the item hidden.
		if (state < 0) {
			return "";
		}
		pos = 0;

		if ((type & state) != 0) { // 动态项（开始的双线分隔项动态条数也在扩充定义中）
			if ((type & 0x800) == 0) {
				return ""; // 表示无动态状态标志的
			}
			pos = state & 0xfff;
			// When the low 12 bits of state are 0xfff or lack 0x400, the entry is a fixed dynamic
			// separator, kept only while the plugin index is non-negative.
			if (pos == 0xfff || ((pos & 0x400) == 0)) { // fixed动态分隔项
				if (pluginIndex < 0) {
					return ""; // 插件卸掉
				}
				pos = 0xfff; // 走if判断终点符号（==0xfff不光是动态项）
			} else if ((pos & 0x700) == 0x700) { // 动态显示
				return "";
			}
		} else if ((iniFlag & 0x10) != 0 // 需使用判断时
				&& (defaultMenuData[fixed + 2] & 1) == 0) {
			if ((iniFlag & 0x80) == 0
					|| (defaultMenuData[fixed + 1] & 0x08) == 0) {
				iniFlag &= ~0x80; // 不用判断复选框
			}
			if ((iniFlag & 0xc0) == 0) {
				return this; // 普通菜单项
			}
			pos = -1; // 走if判断终点符号
		}
		// Items with a nonzero base carry the plugin index; base 0 passes -1.
		MenuItemData data = MenuItemData.create(baseMenuID != 0 ? pluginIndex
				: -1, index, defaultMenuData, tooltipData, fixed, state);
		if ((iniFlag & 0x10) != 0) {
			if (pos < 0) {
				iniFlag &= ~0x10;
			}
			// If checkHidden returns anything other than the item itself, the item is hidden.
			if (data.checkHidden(resource, iniFlag) != data) {
				return "";
			}
		}
		data.resource = resource;
		return data;
	}

	public String getMenuText(IResource resource, int index, int flag) {
		String text;
		if ((flag & 4) != 0 && resource != null) {
			Object obj = createMenuItemData(resource, index, 0);
			if (obj instanceof MenuItemData) {
				text = ((MenuItemData) obj).getText(flag >> 8);
			} else {
				text = null;
			}
		} else {
			// Builds a query iniFlag: bits 3–7 of flag move to bits 8–12, and flag>>8 fills the
			// low bits. Flag 0x0208 gives 0xfff0102, which is info kind 1 with argument 1.
			Object obj = createMenuItemData(null, index, (flag & 0xf8) << 5
					| flag >> 8 | 0xfff0000);
			text = obj != "" ? (String) obj : null;

		}
		// Bits 0–1 of flag select a text transform.
		if (text != null && (flag = flag & 3) > 0) {
			text = EBeanUtilities.processText(text, flag);
		}
		return text;

	}
}
