package emo.system;

import emo.ebeans.data.PluginInfo;
import emo.ebeans.data.PluginUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The components that the loaded plugins add to the application. A component's type (its menu
 * level, its document state) is the index of its plugin among the loaded ones, plus 0x4000,
 * shifted left by 16; the built-in applications keep the small types below 3.
 */
public class ComponentFactory {

	/** Property key: the id of the plugin (a String), the key its entries are stored under. */
	public static final int KEY = 0;
	/** Property key: the index of the plugin among the loaded ones (an Integer). */
	public static final int INDEX = 3;
	/** Property key: the PluginInfo of the plugin. */
	public static final int INFO = 35;

	/** The component types each document uses, in the order of its own kinds 3, 4, 5... */
	private static final Map<Object, List<Integer>> documentTypes = new WeakHashMap<Object, List<Integer>>();

	private ComponentFactory() {
	}

	/**
	 * The component type that the document's own kind (3 or more) stands for, -1 where the
	 * document has no such kind.
	 */
	public static synchronized int getGlobalType(Object document, int kind) {
		List<Integer> types = documentTypes.get(document);
		int i = kind - 3;
		return types == null || i < 0 || i >= types.size() ? -1 : types.get(i).intValue();
	}

	/**
	 * The document's own kind (3 or more) for the component type; where the document has none
	 * for it and add is true, the next kind is given to it.
	 * @return the kind, -1 where the document has none for the type and add is false
	 */
	public static synchronized int getLocalType(Object document, int type, boolean add) {
		List<Integer> types = documentTypes.get(document);
		int i = types == null ? -1 : types.indexOf(Integer.valueOf(type));
		if (i < 0 && add) {
			if (types == null) {
				documentTypes.put(document, types = new ArrayList<Integer>());
			}
			types.add(Integer.valueOf(type));
			i = types.size() - 1;
		}
		return i < 0 ? -1 : i + 3;
	}

	/** The number of loaded plugins. */
	public static int getPluginCount() {
		PluginInfo[] list = PluginUtility.plugins;
		return list == null ? 0 : list.length;
	}

	/** The type (menu level) of the component of the plugin at index. */
	public static int getPluginLevel(int index) {
		return (index + 0x4000) << 16;
	}

	/** The type of the component of the loaded plugin of the id, -1 where none is loaded. */
	public static int getComponentType(String id) {
		PluginInfo[] list = PluginUtility.plugins;
		for (int i = 0; list != null && i < list.length; i++) {
			if (list[i] != null && id.equals(list[i].id)) {
				return getPluginLevel(i);
			}
		}
		return -1;
	}

	/** The plugin of the component type, or null where the type names no loaded plugin. */
	private static PluginInfo getPlugin(int level) {
		PluginInfo[] list = PluginUtility.plugins;
		int index = (level >>> 16) - 0x4000;
		return list == null || level < 3 || index < 0 || index >= list.length ? null : list[index];
	}

	/**
	 * What key asks of the component of the type level: KEY the plugin's id, INDEX its index, INFO
	 * its PluginInfo; other keys (its caption, icon, menu data, flags) the plugin answers itself,
	 * with res the resource of the asking menus and doc the document asked for.
	 * @return the answer, null where the type names no loaded plugin or the plugin has none
	 */
	public static Object getPluginProperty(Object doc, int level, int key, Object res) {
		PluginInfo info = getPlugin(level);
		if (info == null) {
			return null;
		}
		switch (key) {
			case KEY:
				return info.id;
			case INDEX:
				return Integer.valueOf(info.index);
			case INFO:
				return info;
			default:
				return info.process(res, key, 0, doc, null);
		}
	}

	/**
	 * Asks the component of the type level whether it answers kind for the text of value from
	 * offset on (length chars; all of it where length is not positive; value itself where it is
	 * no text).
	 * @return the plugin's answer, null where it gives none or no plugin is loaded for the type
	 */
	public static Object matchesCondition(int kind, Object value, int offset, int length, int level) {
		PluginInfo info = getPlugin(level);
		if (info == null) {
			return null;
		}
		Object name = value;
		if (value instanceof String) {
			String s = (String) value;
			int from = Math.max(0, Math.min(offset, s.length()));
			name = length > 0 ? s.substring(from, Math.min(s.length(), from + length)) : s.substring(from);
		}
		return info.process(null, kind, offset, value, name);
	}
}
