package emo.ebeans.data;

import java.lang.reflect.Constructor;

/**
 * A plugin: its index among the loaded ones, its id, the path it was loaded from and the class
 * loader of its classes. create makes an object of a class of the program or of a plugin.
 */
public class PluginInfo {

	/** process kind: the object of the class named by the last argument. */
	public static final int CREATE = 0;
	/** process kind: the path of the plugin. */
	public static final int PATH = 3;

	public int index;
	public int id;
	public String path;
	public ClassLoader classLoader;

	public PluginInfo() {
	}

	public PluginInfo(int index, int id, String path, ClassLoader classLoader) {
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
	 * argument; PATH gives the plugin's path.
	 */
	public Object process(Object host, int kind, int sub, Object arg, Object name) {
		switch (kind) {
			case CREATE:
				try {
					return create(name, host == null ? null : host.getClass(), host, classLoader, true);
				} catch (ReflectiveOperationException e) {
					return null;
				}
			case PATH:
				return path;
			default:
				return null;
		}
	}
}
