/*
 * Checks ConfigStore's static helpers. Single settings are read and written in the file at the
 * static configFilePath, and whole Properties, or a list of key and value pairs, are saved to and
 * loaded from any path. The path is shared static state, so the first test points it at a
 * temporary file and restores the old value in finally.
 */
package app.cloud.account;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Keeping the signed-in user's settings in the UserConfig properties file. */
class ConfigStoreTest {

	@TempDir
	Path dir;

	@Test
	void settingsAreWrittenAndReadBackOneKeyAtATime() {
		String old = ConfigStore.configFilePath;
		try {
			// The UserConfig directory does not exist yet, so this test relies on putSetting
			// creating it.
			ConfigStore.configFilePath = dir.resolve("UserConfig").resolve("yyFile.properties").toString();
			assertNull(ConfigStore.getSetting("user"), "no file yet");
			ConfigStore.putSetting("user", "li@acme.cn");
			ConfigStore.putSetting("lang", "zh_CN");
			// Writing "user" a second time replaces its value and leaves "lang" in place.
			ConfigStore.putSetting("user", "wang@acme.cn");
			assertEquals("wang@acme.cn", ConfigStore.getSetting("user"));
			assertEquals("zh_CN", ConfigStore.getSetting("lang"));
			assertNull(ConfigStore.getSetting("missing"));
		} finally {
			ConfigStore.configFilePath = old;
		}
	}

	@Test
	void aListOfPairsIsSavedAsProperties() {
		String path = dir.resolve("sub").resolve("pairs.properties").toString();
		// The five items make the pairs a=1 and b=2, and the unpaired last item is dropped, which
		// gives a size of 2.
		ArrayList<Object> pairs = new ArrayList<>(List.of("a", "1", "b", "2", "dangling"));
		ConfigStore.saveListAsProperties(path, pairs);
		Properties p = ConfigStore.loadProperties(path);
		assertEquals(2, p.size());
		assertEquals("2", p.getProperty("b"));
		Properties q = new Properties();
		q.setProperty("k", "v=1");
		ConfigStore.saveProperties(path, q);
		// After this save only k is left, which shows that saving rewrites the file rather than
		// merging into it.
		assertEquals(q, ConfigStore.loadProperties(path), "saving replaces the whole file");
		// A file that does not exist loads as null, not as an empty Properties.
		assertNull(ConfigStore.loadProperties(dir.resolve("none.properties").toString()));
	}
}
