package app.macro.util;

import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.Introspector;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Helpers of the macro model: maps, paths, numbers, and the events and methods of controls.
 */
public final class StringUtils2 {

	/** Events of macro runs that ended, kept until the error check has looked at them. */
	private static final List pendingEvents = new ArrayList();

	private StringUtils2() {
	}

	/** The events kept since the last clear, oldest first. */
	public static Object[] getPendingEvents() {
		synchronized (pendingEvents) {
			return pendingEvents.toArray();
		}
	}

	public static void clearPendingEvents() {
		synchronized (pendingEvents) {
			pendingEvents.clear();
		}
	}

	/** Empties a map; null is left alone. */
	public static void clearMap(Map map) {
		if (map != null) {
			map.clear();
		}
	}

	/** The class of a control. */
	public static Class typeOf(Object bean) {
		return bean.getClass();
	}

	/**
	 * Calls a public method of an object by name; null args call the method that takes none.
	 */
	public static Object invoke(Object target, String name, Object[] args) throws Exception {
		if (args == null) {
			args = new Object[0];
		}
		Method[] methods = target.getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
				return methods[i].invoke(target, args);
			}
		}
		throw new NoSuchMethodException(target.getClass().getName() + "." + name);
	}

	/** True when the text is not a whole number ("150" is one, "15x" and "" are not). */
	public static boolean isNotNumber(String text) {
		try {
			Integer.parseInt(text.trim());
			return false;
		} catch (NumberFormatException ex) {
			return true;
		}
	}

	/** The path with every "/" and "\" as the separator of this system. */
	public static String normalizePath(String path) {
		if (path == null) {
			return null;
		}
		return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
	}

	/**
	 * The path split at its last count separators ("/" or "\\"): the folder part first, then the
	 * last count names; fewer parts where the path has fewer separators.
	 */
	public static String[] splitPath(String path, int count) {
		if (path == null) {
			return new String[0];
		}
		List parts = new ArrayList();
		String rest = path;
		for (int i = 0; i < count; i++) {
			int cut = Math.max(rest.lastIndexOf('/'), rest.lastIndexOf('\\'));
			if (cut < 0) {
				break;
			}
			parts.add(0, rest.substring(cut + 1));
			rest = rest.substring(0, cut);
		}
		parts.add(0, rest);
		return (String[]) parts.toArray(new String[parts.size()]);
	}

	/** The last part of a dotted name ("Project1.Class1" gives "Class1"). */
	public static String getSimpleName(String name) {
		if (name == null) {
			return null;
		}
		return name.substring(name.lastIndexOf('.') + 1);
	}

	/** The folder and the name joined with the separator of this system. */
	public static String joinPath(String folder, String name) {
		if (folder == null || folder.length() == 0) {
			return name;
		}
		if (folder.endsWith("/") || folder.endsWith("\\")) {
			return folder + name;
		}
		return folder + File.separator + name;
	}

	/**
	 * The default event of a control: the one its bean info names, else its action event, else
	 * its first; null when it has none.
	 */
	public static EventSetDescriptor getDefaultEventSet(Object bean) {
		try {
			BeanInfo info = Introspector.getBeanInfo(bean.getClass());
			EventSetDescriptor[] sets = info.getEventSetDescriptors();
			if (sets == null || sets.length == 0) {
				return null;
			}
			int index = info.getDefaultEventIndex();
			if (index >= 0 && index < sets.length) {
				return sets[index];
			}
			for (int i = 0; i < sets.length; i++) {
				if ("action".equals(sets[i].getName())) {
					return sets[i];
				}
			}
			return sets[0];
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * The listener method of the control's default event (actionPerformed of a button), or null.
	 */
	public static Method getDefaultMethod(Object bean) {
		EventSetDescriptor set = getDefaultEventSet(bean);
		if (set == null) {
			return null;
		}
		Method[] methods = set.getListenerMethods();
		return methods.length > 0 ? methods[0] : null;
	}

	/**
	 * Escapes the buffer's text in place for a Java string literal: backslash, double quote,
	 * line feed, carriage return and tab become their escape sequences.
	 */
	public static void escape(StringBuffer buffer) {
		for (int i = buffer.length() - 1; i >= 0; i--) {
			char c = buffer.charAt(i);
			String esc;
			switch (c) {
				case '\\':
					esc = "\\\\";
					break;
				case '"':
					esc = "\\\"";
					break;
				case '\n':
					esc = "\\n";
					break;
				case '\r':
					esc = "\\r";
					break;
				case '\t':
					esc = "\\t";
					break;
				default:
					continue;
			}
			buffer.replace(i, i + 1, esc);
		}
	}

	/**
	 * Reads len characters of in from off, turning the escapes \\uXXXX, \\t, \\n, \\r and \\f into
	 * their characters (any other escaped character stands for itself).
	 *
	 * @param buf a buffer to work in; a larger one is made when it is too small
	 * @return the text read
	 */
	public static String fromChars(char[] in, int off, int len, char[] buf) {
		if (buf.length < len) {
			buf = new char[len];
		}
		int out = 0;
		int end = off + len;
		while (off < end) {
			char c = in[off++];
			if (c == '\\' && off < end) {
				c = in[off++];
				if (c == 'u' && off + 4 <= end) {
					int value = 0;
					for (int i = 0; i < 4; i++) {
						int digit = Character.digit(in[off++], 16);
						if (digit < 0) {
							throw new IllegalArgumentException("Malformed \\uXXXX encoding.");
						}
						value = (value << 4) + digit;
					}
					buf[out++] = (char) value;
				} else {
					if (c == 't') {
						c = '\t';
					} else if (c == 'r') {
						c = '\r';
					} else if (c == 'n') {
						c = '\n';
					} else if (c == 'f') {
						c = '\f';
					}
					buf[out++] = c;
				}
			} else {
				buf[out++] = c;
			}
		}
		return new String(buf, 0, out);
	}
}
