/*
 * Builds the spell-check kernel from the Lexicon/spell directory and applies options from the
 * host, or fixed defaults when there is no main frame. It then builds the Chinese checker. For
 * that checker it copies three dictionary files through FileUtils.decryptCopy into an AppPaths
 * directory, passes that directory in and deletes the copies afterwards. A failure at the path or
 * kernel step shows a message, sets failed and leaves the later objects null.
 */
package emo.commonkit.spell.spelling;

import emo.system.AppContext2;
import emo.system.AppPaths;
import emo.system.MessageBox;

import g.d.chinese.check.ChineseSpellChecker;
import text.chinese.ChineseUtils;
import text.chinese.FileUtils;
import g.d.p.spell.kernel.SpellKernel;

import java.io.File;

/**
 * 该类用于加载拼写检查的词库。
 */

public class LexiconLoader {

	/**
	 * 拼写检查的内核类对象。
	 */

	private SpellKernel lexicon;

	/**
	 * 使用中文词库的检查对象。
	 */

	private ChineseSpellChecker spellChecker;

	/**
	 * 文件之间分隔符。
	 */

	private final String fileSeparator = File.separator;

	/**
	 * 记录词库路径是否获取成功。
	 */

	protected boolean available;

	/**
	 * 记录词库加载是否失败。
	 */

	protected boolean failed;

	/**
	 * Supplies the data paths, the option values and the owner frame for messages.
	 */
	private AppContext2 host;

	/**
	 * LexiconLoader 类的构造函数。
	 * @param app 应用程序上下文
	 */

	public LexiconLoader(AppContext2 app) {
		host = app;
		init();
	}

	/**
	 * 取得词库所在的目录。
	 * @return 词库所在的目录。
	 */

	protected String getDataDir() {

		// Without a main frame, the directory is cut from this class's resource path just before
		// the first "emo"; otherwise AppPaths entry 7 is used.
		if (host.getMainFrame() == null) {
			String s = getClass().getResource("").getPath();
			return s.substring(0, s.indexOf("emo"));
		}
		return AppPaths.getPath(7);
	}

	/**
	 * 加载拼写检查词库。获取拼写检查内核的引用类对象。
	 */

	private void init() {

		String dataDir = null;
		// Any exception while building the path disables the loader before any kernel is created.
		try {
			dataDir = getDataDir() + fileSeparator + "Lexicon" + fileSeparator
					+ "spell".concat(fileSeparator);
			available = true;
		} catch (Exception e) {
			MessageBox.showMessage(host.getMainFrame(), "w10800");
			available = false;
			failed = true;
			return;
		}

		lexicon = new SpellKernel(dataDir); // 获取拼写检查内核

		applyOptions(lexicon);

		// On load failure the kernel reference is dropped, so getLexicon returns null and reload
		// does nothing.
		if (lexicon.isLoadFailed()) {
			MessageBox.showMessage(host.getMainFrame(), "w10798");
			lexicon = null;
			failed = true;
			return;
		}

		String filePath = AppPaths.getPath(6) + File.separator;
		String[] fileNames = new String[] { "sing.dic", "stopwords.dic",
				"wrong_right.dic" };
		int arrayLength = fileNames.length;

		// If copying fails, the exception is printed and the checker is built from whatever
		// directory dataDir last held.
		try {
			dataDir = ChineseUtils.getLexiconDir(host) + "chineseDic"
					+ File.separator;
			for (int i = 0; i < arrayLength; i++) {
				FileUtils.decryptCopy(dataDir.concat(fileNames[i]),
						filePath.concat(fileNames[i]), 4);
			}
			dataDir = filePath;
		} catch (Exception e) {
			e.printStackTrace();
		}

		spellChecker = new ChineseSpellChecker(host, dataDir);

		// The copies are removed right after the checker has been constructed.
		for (int i = 0; i < arrayLength; i++) {
			File tempFile = new File(filePath.concat(fileNames[i]));
			if (tempFile.exists()) {
				tempFile.delete();
			}
		}
	}

	/**
	 * 重新应用拼写检查的参数。
	 */

	protected void reload() {
		// Reads the current host options into the kernel again; does nothing when the kernel
		// failed to load.
		applyOptions(lexicon);
	}

	/**
	 * 设置拼写检查内核的相关参数；无界面时使用默认参数。
	 * 
	 * @param lex
	 *            可配置可自定义拼写检查的内核。
	 */
	private void applyOptions(SpellKernel lex) {

		if (lex == null)
			return;

		// Without a main frame, fixed defaults replace the host options.
		if (host.getMainFrame() == null) {
			applyDefaultOptions(lex);
			return;
		}

		lex.setFlag(16,
				host.getOptions().isNoSpaceAtStart());
		lex.setFlag(4,
				host.getOptions().isFullWidthChecked());

		lex.setFlag(8,
				host.getOptions().isAsciiOnly());
		lex.setFlag(2,
				host.getOptions().isCaseSensitive());
		lex.setFlag(65536,
				host.getOptions().isMultiWordCheck());
		// This flag is set to the inverse of the local-pronoun option.
		lex.setFlag(4096,
				!host.getOptions().isLocalPronounAllowed());
		lex.setFlag(64,
				host.getOptions().isPreserveDualCase());

		lex.setFlag(1,
				host.getOptions().isAutoCorrect2());

		// Flag 32 is always cleared when the options come from the host; the default path leaves
		// it untouched.
		lex.setFlag(32, false);
	}

	/**
	 *在无界面情况下，设置拼写检查词库的默认参数。
	 */
	private void applyDefaultOptions(SpellKernel lex) {

		lex.setFlag(16, true);
		lex.setFlag(4, true);
		lex.setFlag(8, false);
		lex
				.setFlag(2, true);
		lex.setFlag(65536, true);
		lex
				.setFlag(4096, true);
		lex.setFlag(64, true);
		lex.setFlag(1, true);
	}

	/**
	 *获取拼写检查内核。
	 */

	public SpellKernel getLexicon() {

		// Null when the path or kernel step failed.
		return lexicon;
	}

	/**
	 * 获取使用中文词库的检查对象。
	 * @return 返回{@code spellChecker}
	 */

	public ChineseSpellChecker getSpellChecker() {

		// Null when init returned early.
		return spellChecker;
	}
}
