/*
 * Builds a DictLoader once, from the constructor. Each of six dictionary files in the chineseDic
 * folder is decrypted, minus its last four bytes, into the AppPaths.getPath(6) folder. The loader
 * then reads that folder, and the decrypted copies are deleted afterwards.
 */
package text.chinese;

import dict.lexicon.DictLoader;
import emo.system.AppContext2;
import emo.system.AppPaths;
import emo.system.MessageBox;

import java.io.File;

/**
 * DIC 词典加载器
 */
public class LexiconLoader {
	private DictLoader dictionary;
	private final String separator = File.separator;
	private AppContext2 context;

	public LexiconLoader(AppContext2 context) {
		this.context = context;
		loadDictionaries();
	}

	protected String getBasePath() {
		String basePath = null;
		// Unlike ChineseUtils.getLexiconDir, a null context takes the AppPaths branch. Only a
		// context without a main frame uses the class resource path.
		if (context != null && context.getMainFrame() == null) {
			String classPath = getClass().getResource("").getPath();
			basePath = classPath.substring(0, classPath.indexOf("emo"));
		} else
			basePath = AppPaths.getPath(7);
		return basePath;
	}

	private void loadDictionaries() {
		String dictFolderPath = null;
		try {
			dictFolderPath = getBasePath() + separator + "Lexicon"
					+ separator;
			dictFolderPath = dictFolderPath.concat("chineseDic" + separator);
		} catch (Exception e) {
			MessageBox.showMessage(context.getMainFrame(), "w10800");
			return;
		}
		String path = AppPaths.getPath(6)
				+ File.separator;
		String[] fn = new String[] { "leader.dic", "leaders.dic", "main.dic",
				"name.dic", "pinyin.dic", "placeName.dic" };
		try {
		for (int i = 0, size = fn.length; i < size; i++) {
			FileUtils.decryptCopy(dictFolderPath.concat(fn[i]), path.concat(fn[i]), 4);// 解密复制文件
		}
		// Reached only when every copy succeeds. If one throws, the loader reads the undecrypted
		// source folder.
		dictFolderPath = path;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		dictionary = new DictLoader(dictFolderPath);
		
		// 加载完成后删除解密出的临时文件
		for (int i = 0, size = fn.length; i < size; i++) {

			File file = new File(path.concat(fn[i]));
			if (file.exists())
				file.delete();
		}
	}

	public DictLoader getDictionary() {
		return this.dictionary;
	}
}
