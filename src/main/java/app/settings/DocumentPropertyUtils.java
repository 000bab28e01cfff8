package app.settings;

import emo.doors.Document2;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * The properties of a document as its properties dialog, fields, macros and file filters read
 * and write them: the summary (title, subject, author, keywords, comments, manager, company,
 * category, last author, revision), the times (created, modified, printed, in milliseconds; the
 * total edit time in seconds), the preview and security flags, and the custom properties, each a
 * name with its link source, type name and value text. All are kept among the document's own
 * properties (Document2.setProperty), so they are saved and loaded with it.
 */
public final class DocumentPropertyUtils {

	private static final String PREFIX = "docprops.";
	private static final String TITLE = PREFIX + "title";
	private static final String SUBJECT = PREFIX + "subject";
	private static final String AUTHOR = PREFIX + "author";
	private static final String KEYWORDS = PREFIX + "keywords";
	private static final String COMMENTS = PREFIX + "comments";
	private static final String TEMPLATE = PREFIX + "template";
	private static final String LAST_AUTHOR = PREFIX + "lastAuthor";
	private static final String REVISION = PREFIX + "revision";
	private static final String APPLICATION = PREFIX + "application";
	private static final String MANAGER = PREFIX + "manager";
	private static final String COMPANY = PREFIX + "company";
	private static final String CATEGORY = PREFIX + "category";
	private static final String CREATED = PREFIX + "created";
	private static final String MODIFIED = PREFIX + "modified";
	private static final String PRINTED = PREFIX + "printed";
	private static final String EDIT_TIME = PREFIX + "editTime";
	private static final String SAVE_PREVIEW = PREFIX + "savePreview";
	private static final String SECURITY = PREFIX + "security";
	private static final String CUSTOM = PREFIX + "custom";

	/** The form of the date texts (getCreateDateText and the others). */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private DocumentPropertyUtils() {
	}

	// ------------------------------------------------------------------ storage

	private static Object get(Document2 doc, String key) {
		return doc == null ? null : doc.getProperty(key);
	}

	private static void put(Document2 doc, String key, Object value) {
		if (doc != null) {
			doc.setProperty(key, value);
		}
	}

	private static String getString(Document2 doc, String key) {
		Object v = get(doc, key);
		return v == null ? null : v.toString();
	}

	private static long getLong(Document2 doc, String key) {
		Object v = get(doc, key);
		return v instanceof Number ? ((Number) v).longValue() : 0L;
	}

	private static boolean getFlag(Document2 doc, String key) {
		return Boolean.TRUE.equals(get(doc, key));
	}

	// ------------------------------------------------------------------ summary

	public static String getTitle(Document2 doc) {
		return getString(doc, TITLE);
	}

	public static void setTitle(Document2 doc, String title) {
		put(doc, TITLE, title);
	}

	public static String getSubject(Document2 doc) {
		return getString(doc, SUBJECT);
	}

	public static void setSubject(Document2 doc, String subject) {
		put(doc, SUBJECT, subject);
	}

	public static String getAuthor(Document2 doc) {
		return getString(doc, AUTHOR);
	}

	public static void setAuthor(Document2 doc, String author) {
		put(doc, AUTHOR, author);
	}

	public static String getKeywords(Document2 doc) {
		return getString(doc, KEYWORDS);
	}

	public static void setKeywords(Document2 doc, String keywords) {
		put(doc, KEYWORDS, keywords);
	}

	/** The comments (the description, or abstract) of the document. */
	public static String getComments(Document2 doc) {
		return getString(doc, COMMENTS);
	}

	public static void setComments(Document2 doc, String comments) {
		put(doc, COMMENTS, comments);
	}

	/** The name of the template the document was made from. */
	public static void setTemplate(Document2 doc, String template) {
		put(doc, TEMPLATE, template);
	}

	/** The name of the application that wrote the document. */
	public static void setApplication(Document2 doc, String application) {
		put(doc, APPLICATION, application);
	}

	/** Who saved the document last. */
	public static String getLastAuthor(Document2 doc) {
		return getString(doc, LAST_AUTHOR);
	}

	public static void setLastAuthor(Document2 doc, String lastAuthor) {
		put(doc, LAST_AUTHOR, lastAuthor);
	}

	public static String getManager(Document2 doc) {
		return getString(doc, MANAGER);
	}

	public static void setManager(Document2 doc, String manager) {
		put(doc, MANAGER, manager);
	}

	public static String getCompany(Document2 doc) {
		return getString(doc, COMPANY);
	}

	public static void setCompany(Document2 doc, String company) {
		put(doc, COMPANY, company);
	}

	public static String getCategory(Document2 doc) {
		return getString(doc, CATEGORY);
	}

	public static void setCategory(Document2 doc, String category) {
		put(doc, CATEGORY, category);
	}

	/** The revision number, 0 where none is set. */
	public static int getRevision(Document2 doc) {
		return (int) getLong(doc, REVISION);
	}

	/**
	 * Sets the revision number, from a number or its text (the whole part is kept; text that is
	 * no number leaves the revision as it was).
	 */
	public static void setRevision(Document2 doc, Object revision) {
		int n;
		if (revision instanceof Number) {
			n = ((Number) revision).intValue();
		} else if (revision != null) {
			try {
				n = (int) Double.parseDouble(revision.toString().trim());
			} catch (NumberFormatException e) {
				return;
			}
		} else {
			return;
		}
		put(doc, REVISION, Integer.valueOf(n));
	}

	/**
	 * The user the document's changes are made by: the last author, else the author, else the
	 * user signed on to the system.
	 */
	public static String getUserName(Document2 doc) {
		String name = getLastAuthor(doc);
		if (name == null || name.length() == 0) {
			name = getAuthor(doc);
		}
		if (name == null || name.length() == 0) {
			name = System.getProperty("user.name");
		}
		return name;
	}

	// ------------------------------------------------------------------ times

	/** When the document was created, in milliseconds; 0 where it is not known. */
	public static long getCreated(Document2 doc) {
		return getLong(doc, CREATED);
	}

	public static void setCreated(Document2 doc, long time) {
		put(doc, CREATED, Long.valueOf(time));
	}

	/** When the document was saved last, in milliseconds; 0 where it is not known. */
	public static long getModified(Document2 doc) {
		return getLong(doc, MODIFIED);
	}

	public static void setModified(Document2 doc, long time) {
		put(doc, MODIFIED, Long.valueOf(time));
	}

	/** When the document was printed last, in milliseconds; 0 where it never was. */
	public static long getPrintTime(Document2 doc) {
		return getLong(doc, PRINTED);
	}

	/** Sets when the document was printed last, as a file that is read in records it. */
	public static void setPrintTime(Document2 doc, long time) {
		put(doc, PRINTED, Long.valueOf(time));
	}

	/**
	 * Called after the document is printed: takes now as its print time.
	 */
	public static void refresh(Document2 doc) {
		put(doc, PRINTED, Long.valueOf(System.currentTimeMillis()));
	}

	/** The total time the document was edited, in seconds. */
	public static long getEditTime(Document2 doc) {
		return getLong(doc, EDIT_TIME);
	}

	public static void setEditTime(Document2 doc, long seconds) {
		put(doc, EDIT_TIME, Long.valueOf(Math.max(0L, seconds)));
	}

	/** The creation time as text (yyyy-MM-dd HH:mm:ss), or null where it is not known. */
	public static String getCreateDateText(Document2 doc) {
		return formatTime(getCreated(doc));
	}

	/** The print time as text, or null where the document was never printed. */
	public static String getPrintDateText(Document2 doc) {
		return formatTime(getPrintTime(doc));
	}

	/** The time of the last save as text, or null where it is not known. */
	public static String getSaveDateText(Document2 doc) {
		return formatTime(getModified(doc));
	}

	private static String formatTime(long time) {
		return time == 0L ? null : new SimpleDateFormat(DATE_FORMAT).format(new Date(time));
	}

	// ------------------------------------------------------------------ flags

	/** Whether a preview picture (thumbnail) is saved with the document. */
	public static boolean isSavePreviewPicture(Document2 doc) {
		return getFlag(doc, SAVE_PREVIEW);
	}

	public static void setSavePreviewPicture(Document2 doc, boolean save) {
		put(doc, SAVE_PREVIEW, Boolean.valueOf(save));
	}

	/** Marks the document as read with security (protected) settings. */
	public static void setSecurity(Document2 doc, boolean security) {
		put(doc, SECURITY, Boolean.valueOf(security));
	}

	// ------------------------------------------------------------------ custom properties

	@SuppressWarnings("unchecked")
	private static LinkedHashMap<String, String[]> customOf(Document2 doc, boolean create) {
		Object o = get(doc, CUSTOM);
		if (o instanceof LinkedHashMap) {
			return (LinkedHashMap<String, String[]>) o;
		}
		if (!create || doc == null) {
			return null;
		}
		LinkedHashMap<String, String[]> map = new LinkedHashMap<String, String[]>();
		put(doc, CUSTOM, map);
		return map;
	}

	/**
	 * Sets (adds or replaces) the custom property.
	 * @param link the source it is linked to, or null
	 * @param type the name of its type (text, date, number, yes or no)
	 * @param value its value as text
	 */
	public static void setCustomProperty(Document2 doc, String name, String link, String type, String value) {
		if (name == null) {
			return;
		}
		LinkedHashMap<String, String[]> map = customOf(doc, true);
		if (map != null) {
			map.put(name, new String[] {type, link, value});
		}
	}

	/**
	 * The custom property as {type, link, value}, or null where the document has none of the name.
	 */
	public static String[] getCustomProperty(Document2 doc, String name) {
		LinkedHashMap<String, String[]> map = customOf(doc, false);
		String[] v = map == null || name == null ? null : map.get(name);
		return v == null ? null : v.clone();
	}

	/** The names of the document's custom properties in the order they were added, or null where it has none. */
	public static String[] getCustomPropertyNames(Document2 doc) {
		LinkedHashMap<String, String[]> map = customOf(doc, false);
		return map == null ? null : map.keySet().toArray(new String[map.size()]);
	}

	public static void removeCustomProperty(Document2 doc, String name) {
		LinkedHashMap<String, String[]> map = customOf(doc, false);
		if (map != null && name != null) {
			map.remove(name);
		}
	}

	// ------------------------------------------------------------------ texts

	/**
	 * The size of the file as the properties show it: "980 字节", "12.5 KB (12,800 字节)".
	 */
	public static String formatFileSize(File file) {
		long n = file == null ? 0L : file.length();
		DecimalFormat whole = new DecimalFormat("#,##0");
		if (n < 1024) {
			return whole.format(n) + " 字节";
		}
		String[] units = {"KB", "MB", "GB", "TB"};
		double size = n / 1024.0;
		int unit = 0;
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		return new DecimalFormat("#,##0.#").format(size) + " " + units[unit] + " (" + whole.format(n) + " 字节)";
	}

	/**
	 * An edit time in seconds as the properties show it, in whole minutes: "42 分钟".
	 */
	public static String formatDuration(long seconds) {
		return Math.max(0L, seconds) / 60 + " 分钟";
	}
}
