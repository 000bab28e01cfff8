/*
 * Supplies popup-menu definitions by module index and key, and stores changes to them.
 * getMenuObject reads in this order: a per-panel cache, then document-stored tables (keys 1 and 5,
 * through cacheData), then the toolbar manager, then defaults resolved from module bundles.
 * setValue writes back along the same routes and tells the panel to refresh. cacheData keeps one
 * parsed table per document, read from a document cell and serialized back to it through the
 * toolbar manager's buffer. Menu-item libraries are held in static fields shared by every
 * instance. Only the three-argument constructor sets the panel reference and both caches, which
 * most methods rely on.
 */
package app.menu2;

import emo.doors.Document2;
import emo.doors.IntObjectTable;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.data.AbstractConfig;
import emo.ebeans.data.MenuData;
import emo.ebeans.data.MenuDataLib;
import emo.ebeans.data.MenuItemData;
import emo.ebeans.data.PluginUtility;
import emo.system.AppContext2;
import emo.system.ComponentFactory;
import emo.system.ExtensionManager;
import emo.system.MenuResource;
import emo.system.ToolBarManager;
import emo.system.ValueResolver;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JComponent;

/**
 * 说明：必要信息提供者类
 */
public class MenuProvider implements ExtensionManager {

	private AppContext2 host;
	private MenuResource menuSource;
	private PopupMenuPanel context;
	
	/**
	 * Six slots indexed by key, valid only for the panel's selected index; setValue with a
	 * negative key clears them all.
	 */
	private Object[] cache;
	/**
	 * Maps each document to its parsed definition array, or to "" when nothing could be read, so
	 * the cell is parsed only once per document.
	 */
	private Hashtable dataCache;
	
	/**
	 * Owner recorded by clearEntry option 2; setValue with a negative key sets it to the current
	 * document instead.
	 */
	private Object current;
	/**
	 * Static: loaded once and shared across instances, like libs below.
	 */
	private static MenuDataLib defaultLib;
	private static MenuDataLib[] libs;
	
	public MenuProvider(AppContext2 context1, PopupMenuPanel menuPanel, MenuResource menuSource) {
		host = context1;
		context = menuPanel;
		this.menuSource = menuSource;
		cache = new Object[6];
		dataCache = new Hashtable();
	}

	public MenuProvider(AppContext2 context1) {
		host = context1;
		menuSource = context1.menuResource;
	}

	/**
	 * Keys above 0x10000000 pack a module key in the upper 16 bits and a slot in the low bits,
	 * e.g. 0x12340004 gives modKey 0x1234 and slot 4.
	 */
	public Object getMenuObject(int index, int key) {
		if (key > 0x10000000) {
			Object object = null;
			int modKey = key >> 0x10;			
			// An override stored by setValue in the slot's IntObjectTable wins; only without one
			// are matching menu definitions merged.
			if ((object = getMenuObject(index, (short) key)) instanceof IntObjectTable) {
				if ((object = ((IntObjectTable) object).get(modKey)) != null) {
					return object;
				}
			}
			object = context.activeMenu.resolve(4196, null);
			int startIndex = object instanceof Integer ? ((Integer)object).intValue(): 4250;
			ArrayList dataList = null;
			AbstractList list = (AbstractList) host.query(33, null, null, null);
			String menuName = null;
			// The source flag goes into the high half next to 0x10; checkHidden returning the same
			// object counts as visible.
			int option = 0x10 | menuSource.getFlag() << 0x10;
			int size = list == null ? 0: list.size();
			for (int i = 0; i < size; i++) {
				MenuData menuData = (MenuData) list.get(i);
				int mod = menuData.id;
				
				// Id 2 matches only when modKey equals startIndex, id 1 matches by normalized text
				// equal to modKey's own menu text, other ids match by equality with modKey.
				if (mod == 2) {
					mod = modKey - startIndex;
				} else if (mod == 1
						&& menuData.checkHidden(menuSource, option) == menuData) {
					
					if (menuName == null) {
						object = menuSource.getMenuData(modKey, 0);
						if (object instanceof MenuData) {
							menuName = EBeanUtilities.processText(((MenuData) object).getText(0), 0x7);
						}
					}
					// 与原始菜单的名称相同则视为匹配
					mod = menuName != null && menuName.equals(EBeanUtilities.processText(menuData.getText(0), 0x7)) ? 0: mod;
				} else if (mod == modKey
						&& menuData.checkHidden(menuSource, option) == menuData) {
					
					mod = 0;
				}
				
				// 匹配的项：合并其子元素
				if (mod == 0) {
					Object[] elements = (Object[]) menuData.getElements();
					int amount = elements == null ? 0 : elements.length;
					for (int j = 0; j < amount; j++) {
						(dataList != null ? dataList : (dataList = new ArrayList())).add(elements[j]);
					}
				}
			}
			// For the start index, toolbars from 58 up to predefinedCount are also appended as
			// MenuData, tagged 0x8000 in id and 0x4000 in pluginIndex, skipping those failing the
			// ex-flag or query-34 checks.
			if (modKey == startIndex) {
				ToolBarManager toolBarInfo = host.toolBars;
				for (int i = 58; i < toolBarInfo.predefinedCount; i++) {
					object = (toolBarInfo.getExFlag(i, 4194304) != 0 ? null : toolBarInfo.getInfo(i, 10));
					if (object != null && host.query(34, object, null, null) != null) {
						MenuData toolbarMenuEntry = MenuData.create(-1, -1, 4096, 
								(String) toolBarInfo.getInfo(i, 0), 0, 0, toolBarInfo.getInfo(i, 1));
						toolbarMenuEntry.id = (short) (0x8000 | i);
						toolbarMenuEntry.pluginIndex = (short) (0x4000 | ((Integer) object).intValue());
						(dataList != null ? dataList : (dataList = new ArrayList())).add(toolbarMenuEntry);
					}
				}
			}				
			// No match gives null, not an empty array.
			return dataList != null ? dataList.toArray(): null;
		}
		if (index < 0) {
			index = context.selectedIndex;
		}
		Object[] cacheArray = null;
		Object object = null;
		// Bit 0x100 bypasses cache and stored data: e.g. 0x101 becomes key 1 and only
		// getDefaultValue answers.
		if ((key & 0x100) != 0) {
			key = (byte) key;
		} else {
			cacheArray = (index == context.selectedIndex ? cache: cacheArray);
			if (cacheArray != null && (object = cacheArray[key]) != null) {
				return object;
			}
			if (key == 1) {
				object = cacheData(host.getEditor().getDocument(), index, this);
			} else if (key == 5) {
				object = cacheData(host.getDocumentHolder().document, index, this);
			} else {
				// Keys 0–2 are ORed with -16, others with -32768, e.g. key 1 becomes -15 and key 3
				// becomes -32765.
				object = host.toolBars.getMenuData(
						key | (key <= 2 ? -16: -32768),
						index, 1);
			}
		}
		// 没有数据，或应为MenuData却不是时，取默认值
		if (object == null || key <= 2 && !(object instanceof MenuData)) {
			object = getDefaultValue(index, key);
		}
		// Only non-null results for the selected index are cached.
		return cacheArray != null && object != null ? (cacheArray[key] = object): object;
	}
	/*
	 * 弹出菜单定义存储结构：
	 * 一个表对应一个文档，每三项一组存放，末项为数据内容
	 */ 
	private Object cacheData(Document2 document, int index, Object value) {
		// Passing this as value makes the call a read; any other value is written under the key
		// derived from index.
		if (document == null) {
			return null;
		}
		ToolBarManager toolBarInfo = host.toolBars;
		Object object = dataCache.get(document);
		if (object == null) {
			// On first access the cell's bytes are parsed; a parse failure leaves object null, and
			// "" is stored so it is not retried.
			Object obj = document.getCellData(600001, 9, 0x4);
			if (obj instanceof byte[]) {
				toolBarInfo.setBuffer(obj);
				try {
					object = toolBarInfo.readData();
				} catch (Throwable e) {
				}
				toolBarInfo.setBuffer(null);
			}
			dataCache.put(document, object != null ? object: "");
		}
		Object[] option = object instanceof Object[] ? ((Object[]) object): null;
		// Table keys are Integer for indexes below 3, otherwise the plugin property of the index.
		Object key = value == this && option == null ? null: (index < 3 ? Integer.valueOf(index)
				: ComponentFactory.getPluginProperty(null, index, 0, null));
		if (value == this) {
			if (option != null) {
				// Entries are triples, so a hit at found returns the data at found + 2.
				int found = AbstractConfig.searchData(option, 0, key, 3);
				if (found >= 0) {
					return option[found + 2];
				}
			}
			return null;
		}
		// The code treats Object.class as a signal to skip everything; null means the table
		// emptied and the document's entry is dropped.
		Object caches = AbstractConfig.setData(option, 0, value, key, 3);
		if (caches != Object.class) {
			// With host flag bit 0x80 clear, the table is serialized into a 0x2000-byte buffer and
			// written to the cell (null when emptied), and the document is marked modified.
			boolean needSave = (host.flags & 0x80) == 0;
			if (caches != null) {
				dataCache.put(document, caches);
				if (needSave) {
					toolBarInfo.setBuffer(new byte[0x2000]);
					try {
						toolBarInfo.writeData(caches);
						caches = toolBarInfo.getBuffer(true);
					} catch (Throwable e) {
					}
				}
			} else {
				dataCache.remove(document);
			}
			if (needSave) {
				document.setCellData(600001, 9, 4, caches);
				document.markModified();
			}
		}
		return value;
	}
	
	/**
	 * Keys 0–2 come from the bundle with fallback ids, key 3 from host query 32, any other key
	 * gives null.
	 */
	private Object getDefaultValue(int index, int key) {
		Object obj = null;
		switch (key) {
			case 0:
				obj = getDataItem(index, 4190, 4109);
				break;
			case 1:
				obj = getDataItem(index, 4188, 4096);
				break;
			case 2:
				obj = getDataItem(index, 4191, -1);
				break;
			case 3:
				obj = host.query(32, null, null, null);
				break;
		}
		return obj;
	}

	/**
	 * Refuses with false when owner is current and option is not 1; option 1 also drops its parsed
	 * table, option 2 records it as current. Slot 5 of cache is cleared in both other cases.
	 */
	public boolean clearEntry(Object owner, int option) {
		boolean peek = current == owner;
		if (peek) {
			if (option != 1) {
				return false;
			}
			current = null;
		}
		if (option == 0x1) {
			dataCache.remove(owner);
		} else if (option == 2) {
			current = owner;
		}
		cache[5] = null;
		return true;
	}

	public void setValue(int index, int key, Object value) {
		if (key < 0) {
			int i = cache.length;
			while (i-- > 0) {
				cache[i] = null;
			}
			current = host.getDocumentHolder().document;
			return;
		}
		// Packed key: the entry in slot (byte) key's table is put or removed, and the slot stores
		// null once the table is empty.
		if (key > 0x10000000) {
			IntObjectTable table = (IntObjectTable) getMenuObject(index, 4);
			if (value != null) {
				(table != null ? table: (table = new IntObjectTable())).put(key >> 0x10, value);
			} else if (table != null) {
				table.remove(key >> 0x10);
			}
			value = table != null && !table.isEmpty() ? table: null;
			key = (byte) key; 
		}
		if (index < 0) {
			index = context.selectedIndex;
		}
		// 值不是MenuData但类型为菜单时，放入原有的MenuData中
		if (value != null && key <= 2 && !(value instanceof MenuData)) {
			MenuData src = (MenuData) getMenuObject(index, key);
			src.modify(32, null, '\0');
			src.elements = value;
			value = src;
		}
		if (key == 1) {
			cacheData(host.getEditor().getDocument(), index, value);
		} else if (key == 5) { 
			Object obj = cacheData(host.getDocumentHolder().document, index, value);
			// cacheData returns null without a document, so no refresh follows unless the value
			// was null.
			if (obj != value) {
				return;
			}
		} else {
			host.toolBars.setMenuData(
					key | (key <= 2 ? -16: -32768),
					value, index);
		}
		// 通知视图更新
		if (index == context.selectedIndex) {
			cache[key] = value;
			int index2 = (1 << (key <= 2 ? key
					: key == 5 ? 1 : 2));
			context.handleRequest(11, index2, null);	
		}
	}
	
	// 从预设库中获取
	public Object getDataItem(int index, int key, int eid) {
		ValueResolver bundle = getBundle(index);
		Object object = bundle.resolve(key, null);
		if (object instanceof Integer) {
			object = menuSource.getMenuData(((Integer) object).intValue(), 0);
		}
		object = object != null && object != "" ? object
						: (eid > 0 ? menuSource.getMenuData(eid, 0) : null);
		return object;
	}
	// 依据，如果不是当前模块则读取其预设库
	private ValueResolver getBundle(int index) {
		ValueResolver bundle;
		PopupMenuPanel popupMenu = context;
		if (popupMenu == null || index >= 0 && index != popupMenu.selectedIndex) {	
			bundle = host.getModuleManager()
					.getResolver(null, index);
			Object obj = bundle.resolve(4186, null);
			return obj != null ? (ValueResolver) obj: bundle;
		}
		return popupMenu.activeMenu;		
	}

	@Override
	public Object createMenuItem(int index, int textResId, int flag) {
		MenuDataLib bundle = null;
		// Ids below 0x2000 use the default library, loaded lazily once from two resources.
		if (textResId < 0x2000) {
			if ((bundle = defaultLib) == null) {
				defaultLib = bundle = new MenuDataLib(-1, 
						(byte[]) host.menuResource.readResource(null, "/g/a1/rbData", 0x2000, 0, 0),
						(byte[]) host.menuResource.readResource(null, "/g/a1/rTooltipData", 0x2000, 0, 0), 0x1000);
			}
		} else {
			// index goes in as the library's id, and the selected index goes in as the module
			// fallback.
			bundle = getLibraryFor(index, context != null ? context.selectedIndex: -1);
		}
		return bundle != null ? bundle.createMenuItemData(menuSource, textResId, flag): null;
	}
	/*
	 * 按插件或模块索引获取菜单库，并按模块缓存
	 */
	private MenuDataLib getLibraryFor(int textResId, int index) {
		// A positive id finds its module through the plugin info of its low 13 bits; a negative id
		// with non-negative low byte uses that byte, e.g. -255 gives 1.
		if (textResId > 0) {
			Object object = PluginUtility.getPluginInfo(null, 5, textResId
					& 0x1fff, null, null);
			if (object != null) {
				index = (Integer) object;
			}
		} else if (textResId < 0 && (byte) textResId >= 0) {
			index = (byte) textResId;
		}
		if (index < 0) {
			index = host.moduleIndex;
		}
		// Indexes below 3 map directly; others use the high 16 bits minus 16381, e.g. 0x40000000
		// gives 3.
		int libIndex = index < 3 ? index : (index >> 0x10) - 16381;
		if (libs != null) {
			MenuDataLib bundle = libs[libIndex];
			if (bundle != null) {
				return bundle;
			}
		}
		Object object = getBundle(index)
				.resolve(4198, null);
		Object object1 = getBundle(index)
				.resolve(4187, null);
		// Without a resource path nothing is cached, so the lookup repeats on the next call.
		if (object1 == null) {
			return null;
		}
		textResId = (textResId > 0 ? textResId
				: (index < 3 ? -1
						: (Integer) ComponentFactory.getPluginProperty(null, index, 3, null)));
		Object bytes = host.menuResource.readResource(
				textResId < 0 ? Integer.valueOf(libIndex)
						: host.query(4, Integer.valueOf(textResId),
										null, null), (String) object1, 0x2000, 0, -1);
		Object bytes2 = host.menuResource.readResource(
				textResId < 0 ? Integer.valueOf(libIndex)
						: host.query(4, Integer.valueOf(textResId),
										null, null), (String) object, 0x2000, 0, -1);
		// Only a byte[] first resource creates and caches a library; the array is sized by module
		// count on first use.
		if (bytes instanceof byte[]) {
			if (libs == null) {
				libs = new MenuDataLib[host.getModuleCount()];
			}
			return (libs[libIndex] = new MenuDataLib(textResId,
					(byte[]) bytes, (byte[]) bytes2, 0x2000));
		}
		return null;
	}	

	public ArrayList getMenuItems(int index, Object owner) {
		ArrayList menuItems = new ArrayList();
		// Only MenuData entries survive from the components read with flag 17664.
		Object[] data = getComponents(index, owner, 17664);
		int size = data == null ? 0: data.length;
		for (int i = 0; i < size; i++) {
			if (data[i] instanceof MenuData) {
				menuItems.add(data[i]);
			}
		}
		return menuItems;
	}
	
	public Object[] getComponents(int index, Object owner, int flag) {
		// A MenuData owner is replaced by its component elements, and its plugin index replaces
		// index.
		if (owner instanceof MenuData) {
			MenuData menu = (MenuData) owner;
			owner = menu.getCompElements(0);
			index = menu.getPluginIndex();
		}
		return MenuItemData.getComponents(owner, menuSource, index, flag);	
	}


	@Override
	public JComponent getComponent() {
		return null;
	}
	@Override
	public Object getExtraData(int optionFlag, final int menuIndex, Object menuItem) {
		return null;
	}

	@Override
	public Object handleRequest(int id, int param, Object value) {
		// Both request paths end in getExtraData, which returns null.
		return getExtraData(id, param, value);
	}
}
