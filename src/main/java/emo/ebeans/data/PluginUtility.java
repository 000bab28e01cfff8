package emo.ebeans.data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * The registry of the plugins. A plugin folder holds the jars of its classes and a descriptor,
 * plugin.txt (a properties file): id, version, level (the menu level it extends), scope (the bits
 * of the start kinds it loads for, 1, 2 or 4; all where absent) and flags (configuration bits it
 * sets). The program's own plugins are named by a descriptor on the class path paired with a class
 * name, and load through ReadUtil.CLASS_LOADER. Where a folder holds several versions of one
 * plugin, the newest loads. The keys of the disabled plugins (their folder names) are kept one a
 * line in disabledPlugins.txt in the user's folder.
 * <p>
 * getPluginInfo answers what the menus ask of a plugin, named by its id, its index or its
 * PluginInfo: 2 its index, 4 its PluginInfo; other kinds go to PluginInfo.process.
 */
public class PluginUtility {

	/** The descriptor of a plugin folder. */
	public static final String DESCRIPTOR = "plugin.txt";
	/** The file of the keys of the disabled plugins. */
	public static final String DISABLED_FILE = "disabledPlugins.txt";
	/** The configuration bit that says the plugins have been looked for. */
	public static final int SCANNED = 1;
	/** getPluginInfo kind: the index of the plugin (an Integer). */
	public static final int INDEX = 2;
	/** getPluginInfo kind: the PluginInfo of the plugin. */
	public static final int INFO = 4;

	/** The loaded plugins; a plugin's index is its place here. */
	public static PluginInfo[] plugins;
	/** The key of each disabled plugin found, to the path of its folder. */
	public static Hashtable disablePluginPaths;

	private static File disabledFile;

	/**
	 * What kind asks of the plugin named by key (its id, index or PluginInfo): INDEX its index,
	 * INFO its PluginInfo, other kinds what its process answers; null where no plugin is named.
	 */
	public static Object getPluginInfo(Object host, int kind, Object key, Object arg, Object name) {
		PluginInfo info = find(key);
		if (info == null) {
			return null;
		}
		switch (kind) {
			case INDEX:
				return Integer.valueOf(info.index);
			case INFO:
				return info;
			default:
				return info.process(host, kind, 0, arg, name);
		}
	}

	/** The plugin of the id, index or PluginInfo, or null. */
	private static PluginInfo find(Object key) {
		PluginInfo[] list = plugins;
		if (key instanceof PluginInfo) {
			return (PluginInfo) key;
		}
		if (list == null) {
			return null;
		}
		if (key instanceof Number) {
			int i = ((Number) key).intValue();
			return i >= 0 && i < list.length ? list[i] : null;
		}
		if (key instanceof String) {
			for (PluginInfo p : list) {
				if (p != null && key.equals(p.id)) {
					return p;
				}
			}
		}
		return null;
	}

	/**
	 * The number written in the text of o from index from on (digits, an optional '-' before
	 * them), or def where there is none.
	 */
	public static int getValue(Object o, int from, int def) {
		String s = o == null ? null : o.toString().trim();
		if (s == null || from < 0 || from >= s.length()) {
			return def;
		}
		int end = from < s.length() && s.charAt(from) == '-' ? from + 1 : from;
		while (end < s.length() && Character.isDigit(s.charAt(end))) {
			end++;
		}
		try {
			return Integer.parseInt(s.substring(from, end));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * Registers the program's own plugin that the descriptor resource on the class path names,
	 * with cls its class name (its id where the descriptor names none); where resource is null,
	 * cls may be an array of (resource, class name) pairs. level, where not negative, is the menu
	 * level it extends. A plugin whose scope leaves out scope, or whose descriptor is missing, is
	 * not registered.
	 * @return the configuration bits the registered plugins set
	 */
	public static int analyzeInnerPlugin(Object context, String resource, Object cls, int level, int scope) {
		if (resource == null) {
			int flags = 0;
			if (cls instanceof Object[]) {
				Object[] pairs = (Object[]) cls;
				for (int i = 0; i + 1 < pairs.length; i += 2) {
					flags |= analyzeInnerPlugin(context, (String) pairs[i], pairs[i + 1], level, scope);
				}
			}
			return flags;
		}
		Properties p = ReadUtil.readProperties(resource, 0);
		if (p == null || !inScope(p, scope)) {
			return 0;
		}
		PluginInfo info = add(p.getProperty("id", String.valueOf(cls)), resource, ReadUtil.CLASS_LOADER);
		info.level = level >= 0 ? level : getValue(p.getProperty("level"), 0, -1);
		return getValue(p.getProperty("flags"), 0, 0);
	}

	/**
	 * Loads the plugins of the folders in pluginPath and in the plugins folder of userDir (none
	 * where userDir is null) that the scope holds, the newest version of each; the disabled ones
	 * go to disablePluginPaths instead.
	 * @return SCANNED with the configuration bits the loaded plugins set
	 */
	public static int initialize(String pluginPath, String userDir, int scope) {
		if (userDir != null) {
			disabledFile = new File(userDir, DISABLED_FILE);
		}
		Vector disabled = readDisabled(disabledFile);
		Map<String, List<File>> byId = new LinkedHashMap<String, List<File>>();
		String[] roots = {pluginPath, userDir == null ? null : userDir + File.separator + "plugins"};
		for (String root : roots) {
			File[] dirs = root == null ? null : new File(root).listFiles();
			for (int i = 0; dirs != null && i < dirs.length; i++) {
				Properties p = readDescriptor(dirs[i]);
				if (p != null && inScope(p, scope)) {
					String id = p.getProperty("id", dirs[i].getName());
					List<File> list = byId.get(id);
					if (list == null) {
						byId.put(id, list = new ArrayList<File>());
					}
					list.add(dirs[i]);
				}
			}
		}
		int flags = SCANNED;
		for (List<File> versions : byId.values()) {
			String[] keys = adjustVerison(versions.toArray(new File[versions.size()]));
			if (disabled != null && disabled.contains(keys[2])) {
				if (disablePluginPaths == null) {
					disablePluginPaths = new Hashtable();
				}
				disablePluginPaths.put(keys[2], keys[3]);
				continue;
			}
			File dir = new File(keys[3]);
			Properties p = readDescriptor(dir);
			try {
				PluginInfo info = add(keys[0], keys[3], new URLClassLoader(classPath(dir),
						PluginInfo.class.getClassLoader()));
				info.level = getValue(p.getProperty("level"), 0, -1);
				flags |= getValue(p.getProperty("flags"), 0, 0);
			} catch (MalformedURLException e) {
				// a folder that can't be named by a URL holds no plugin
			}
		}
		return flags;
	}

	/**
	 * The keys of the newest of the folders of one plugin (by the version of their descriptors,
	 * compared number by number): its id, its version, its key in the list of disabled plugins
	 * (the folder's name) and the folder's path.
	 */
	public static String[] adjustVerison(File[] folders) {
		File best = null;
		String bestVersion = null;
		String id = null;
		for (File f : folders) {
			Properties p = readDescriptor(f);
			String version = p == null ? "" : p.getProperty("version", "");
			if (best == null || compareVersions(version, bestVersion) > 0) {
				best = f;
				bestVersion = version;
				id = p == null ? f.getName() : p.getProperty("id", f.getName());
			}
		}
		if (best == null) {
			return new String[] {"", "", "", ""};
		}
		return new String[] {id, bestVersion, best.getName(), best.getPath()};
	}

	/**
	 * The keys of the disabled plugins kept in the settings folder settings (a File or its path),
	 * or in the file initialize read; null where there is no such list.
	 */
	public static Vector getDisablePlugins(Object settings) {
		if (settings instanceof File || settings instanceof String) {
			disabledFile = new File(settings.toString(), DISABLED_FILE);
		}
		return readDisabled(disabledFile);
	}

	/** Writes the keys of the disabled plugins to the file getDisablePlugins or initialize read. */
	public static void writeDisablePlugins(Vector keys) {
		if (disabledFile == null) {
			return;
		}
		try (Writer out = new OutputStreamWriter(new FileOutputStream(disabledFile), StandardCharsets.UTF_8)) {
			for (int i = 0; keys != null && i < keys.size(); i++) {
				out.write(String.valueOf(keys.get(i)));
				out.write('\n');
			}
		} catch (IOException e) {
			// the list stays as it was on disk
		}
	}

	private static Vector readDisabled(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		Vector keys = new Vector();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file),
				StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				if (line.trim().length() > 0) {
					keys.add(line.trim());
				}
			}
		} catch (IOException e) {
			return null;
		}
		return keys;
	}

	private static PluginInfo add(String id, String path, ClassLoader loader) {
		PluginInfo[] old = plugins == null ? new PluginInfo[0] : plugins;
		PluginInfo info = new PluginInfo(old.length, id, path, loader);
		PluginInfo[] list = new PluginInfo[old.length + 1];
		System.arraycopy(old, 0, list, 0, old.length);
		list[old.length] = info;
		plugins = list;
		return info;
	}

	private static boolean inScope(Properties p, int scope) {
		String s = p.getProperty("scope");
		return s == null || (getValue(s, 0, 0) & scope) != 0;
	}

	private static Properties readDescriptor(File dir) {
		File f = new File(dir, DESCRIPTOR);
		if (!f.isFile()) {
			return null;
		}
		Properties p = new Properties();
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
			p.load(in);
		} catch (IOException | IllegalArgumentException e) {
			return null;
		}
		return p;
	}

	/** The folder and the jars in it. */
	private static URL[] classPath(File dir) throws MalformedURLException {
		List<URL> urls = new ArrayList<URL>();
		urls.add(dir.toURI().toURL());
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].getName().toLowerCase().endsWith(".jar")) {
				urls.add(files[i].toURI().toURL());
			}
		}
		return urls.toArray(new URL[urls.size()]);
	}

	/** Compares two versions number by number ("1.10" after "1.9"); a missing number counts 0. */
	private static int compareVersions(String a, String b) {
		String[] x = a == null ? new String[0] : a.split("\\.");
		String[] y = b == null ? new String[0] : b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int u = i < x.length ? getValue(x[i], 0, 0) : 0;
			int v = i < y.length ? getValue(y[i], 0, 0) : 0;
			if (u != v) {
				return u < v ? -1 : 1;
			}
		}
		return 0;
	}
}
