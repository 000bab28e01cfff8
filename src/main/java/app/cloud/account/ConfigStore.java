/*
 * Reads and writes java.util.Properties files, and gives single-key get and put access to one
 * settings file under AppPaths.getPath(4). Each putSetting reloads the whole file, changes one key
 * and writes everything back. Load and store errors are swallowed, so callers only see null or
 * missing values.
 */
package app.cloud.account;

import emo.system.AppPaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;

public class ConfigStore {
	public static String configFilePath = AppPaths.getPath(4) + File.separatorChar + "UserConfig" + File.separatorChar + "yyFile.properties";

	public static void saveProperties(String path, Properties prop) {
		if (prop == null)
			return;
		File file = new File(path);
		if ((file.getParentFile() != null) && (!file.getParentFile().exists()))
			file.getParentFile().mkdir();
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(path));
			// Even with an empty comment, store writes a comment line and then its date line
			// before the entries.
			prop.store(out, "");
		} catch (IOException e) {
		} finally {
			try {
				if (out != null) {
					out.close();
					out = null;
				}
			} catch (IOException ignored) {
			}
		}
	}

	public static void saveListAsProperties(String filePath, ArrayList params) {
		Properties properties = new Properties();

		File file = new File(filePath);
		if ((file.getParentFile() != null) && (!file.getParentFile().exists()))
			file.getParentFile().mkdir();

		// the list holds key/value pairs one after the other
		int cnt = 0;
		if ((params != null) && (params.size() > 0)) {
			// An odd trailing element is dropped. With 5 items cnt is 2, so only the pairs at
			// indexes 0,1 and 2,3 are stored.
			cnt = params.size() / 2;
		}
		for (int i = 0; i < cnt; i++) {
			// Properties is a Hashtable, so a null key or value in the list throws here.
			properties.put(params.get(2 * i), params.get(2 * i + 1));
		}
		OutputStream is = null;
		try {
			is = new FileOutputStream(new File(filePath));
			properties.store(is, "");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
					is = null;
				}
			} catch (IOException ignored) {
			}
		}
	}

	public static Properties loadProperties(String path) {
		File file = new File(path);
		FileInputStream propsConf = null;
		try {
			propsConf = new FileInputStream(file);
		} catch (Exception e) {
			// A missing or unopenable file gives null rather than an empty Properties, and callers
			// rely on that difference.
			return null;
		}
		Properties props = new Properties();
		try {
			// If the file is malformed, the entries read before the failure are still returned.
			props.load(propsConf);
		} catch (Exception e) {
		} finally {
			if (propsConf != null)
				try {
					propsConf.close();
				} catch (Throwable ignored) {
				}
		}
		return props;
	}

	public static void putSetting(String key, String value) {
		Properties p = loadProperties(configFilePath);
		// When no file exists yet, the put starts from empty properties, so the first call creates
		// the file.
		if (p == null) {
			p = new Properties();
		}
		p.put(key, value);
		saveProperties(configFilePath, p);
	}

	public static String getSetting(String key) {
		Properties p = loadProperties(configFilePath);
		if (p == null) {
			return null;
		}
		return p.getProperty(key);
	}
}
