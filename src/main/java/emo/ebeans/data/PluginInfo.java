package emo.ebeans.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;

/**
 * A plugin: its index among the loaded ones, its id, the path it was loaded from, the menu level
 * (the module) it extends and the class loader of its classes. create makes an object of a class
 * of the program or of a plugin; process answers what the menus ask of the plugin.
 */
public class PluginInfo {

	/** process kind: the object of the class named by the last argument. */
	public static final int CREATE = 0;
	/** process kind: the id of the plugin. */
	public static final int ID = 3;
	/** process kind: the menu level the plugin extends (an Integer), null where it names none. */
	public static final int LEVEL = 5;
	/** process kind: the bytes of the plugin's resource named by the last argument. */
	public static final int BYTES = 14;
	/** process kind: the chars (UTF-8) of the plugin's resource named by the last argument. */
	public static final int CHARS = 15;

	public int index;
	public String id;
	public String path;
	public int level = -1;
	public ClassLoader classLoader;

	public PluginInfo() {
	}

	public PluginInfo(int index, String id, String path, ClassLoader classLoader) {
		this.index = index;
		this.id = id;
		this.path = path;
		this.classLoader = classLoader;
	}

	/**
	 * Makes an object of the class.
	 * @param type the class, or its name ("" or null for none)
	 * @param paramType the type of the argument its constructor takes (the no-argument
	 *        constructor serves where it has none taking it)
	 * @param arg the argument
	 * @param loader the loader of the class, null for the program's
	 * @param init whether the class is initialized as it loads
	 * @return the object, or null for no class
	 */
	public static Object create(Object type, Class<?> paramType, Object arg, ClassLoader loader, boolean init)
			throws ReflectiveOperationException {
		Class<?> c;
		if (type instanceof Class) {
			c = (Class<?>) type;
		} else if (type instanceof String && ((String) type).length() > 0) {
			c = Class.forName((String) type, init, loader != null ? loader : PluginInfo.class.getClassLoader());
		} else {
			return null;
		}
		if (paramType != null) {
			for (Constructor<?> k : c.getConstructors()) {
				Class<?>[] p = k.getParameterTypes();
				if (p.length == 1 && p[0].isAssignableFrom(paramType)) {
					return k.newInstance(arg);
				}
			}
		}
		return c.getDeclaredConstructor().newInstance();
	}

	/**
	 * Serves the plugin: CREATE makes an object of the class named by name with host as its
	 * argument; ID gives the plugin's id, LEVEL its menu level; BYTES and CHARS read the resource
	 * named by name (or by arg where name is null) from the plugin's classes. Other kinds give null.
	 */
	public Object process(Object host, int kind, int sub, Object arg, Object name) {
		switch (kind) {
			case CREATE:
				try {
					return create(name, host == null ? null : host.getClass(), host, classLoader, true);
				} catch (ReflectiveOperationException e) {
					return null;
				}
			case ID:
				return id;
			case LEVEL:
				return level < 0 ? null : Integer.valueOf(level);
			case BYTES:
			case CHARS:
				byte[] data = readResource(String.valueOf(name != null ? name : arg));
				return data == null || kind == BYTES ? data
						: new String(data, StandardCharsets.UTF_8).toCharArray();
			default:
				return null;
		}
	}

	/** The bytes of the resource (leading '/' optional) among the plugin's classes, or null. */
	private byte[] readResource(String name) {
		ClassLoader loader = classLoader != null ? classLoader : PluginInfo.class.getClassLoader();
		try (InputStream in = loader.getResourceAsStream(name.startsWith("/") ? name.substring(1) : name)) {
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}
}
