/*
 * Wraps a native grammar engine behind one shared instance: findRanges and checkText fetch it
 * through getInstance, hand it a paragraph with setText, then pull results one at a time through
 * advance. Each advance call copies the engine's status, category, start, end and kind into
 * fields. It skips kinds marked through markCategory and kind 127, and stops on status 2, on an
 * all-zero range, or on the first result whose suggestion text it fetches. computeRanges packs the
 * results into one flat array of triples, and check replays advance until it reaches a given
 * triple. Categories switched off in the stored options are disabled in the engine when it loads.
 */
package emo.commonkit.spell.spelling;

import emo.system.AppContext2;
import emo.system.AppPaths;
import emo.system.MessageBox;

import java.io.File;
import java.util.Vector;

/**
 * 该类用于实现语法检查功能。
 */

public class GrammarChecker {

	/**
	 * 语法引擎的类对象。
	 */
	private g.d.p.a.a grammarEngine;

	/**
	 * 语法引擎的句柄。
	 */

	protected int engineHandle;

	/**
	 * 需检查的文本。
	 */

	private String text;

	/**
	 * 规则库中规则的编号。
	 */

	protected int resultCategory;

	/**
	 * Start and end offsets of the current result, copied in advance; both being zero is read as
	 * no further result.
	 */
	protected int resultStart;

	protected int resultEnd;

	/**
	 * 语法检查的状态。
	 */

	private int status;

	/**
	 * 语法问题的类别。
	 */

	protected int resultKind;

	/**
	 * 记录语法检查是否结束。
	 */

	protected boolean hasMore = true;

	/**
	 * 记录是否包含语法问题。
	 */

	protected static boolean hasIssue;

	/**
	 * 记录语法引擎能否正常加载。
	 */

	protected boolean available = true;

	/**
	 * 语法问题的建议文本。
	 */

	private String suggestions;

	/**
	 * 共享的 GrammarChecker 实例，按需创建。
	 */

	private static GrammarChecker instance;

	/**
	 * 标记检查时需要跳过的语法类别。
	 */

	private static int[] categoryMarks;

	/**
	 * 调用 GrammarChecker 类的应用程序。
	 */

	private AppContext2 host;

	/**
	 * GrammarChecker 构造函数，加载语法引擎。
	 */

	public GrammarChecker(AppContext2 app) {
		// host must be set before loadEngine, because getDataPath and disableUnselectedCategories
		// both read it.
		host = app;
		loadEngine();
		// categoryMarks is static, so only the first instance allocates it and marks made earlier
		// carry over to later instances.
		if (categoryMarks == null) {
			categoryMarks = new int[32];
		}
	}

	/**
	 * Without a host or main frame, the path comes from this class's resource location, cut just
	 * before the first "emo"; otherwise the install directory is used.
	 */
	private String getDataPath() {

		if (host == null || host.getMainFrame() == null) {
			String s = getClass().getResource("").getPath();
			return s.substring(0, s.indexOf("emo"));
		}
		return AppPaths.getInstallDir();
	}

	/**
	 * 加载语法引擎。分别加载 pos.p1、pos.m1 和 grammar.g1 三个数据文件。
	 */

	protected void loadEngine() {

		grammarEngine = new g.d.p.a.a();
		char fileSeparator = File.separatorChar;
		String dataPath = getDataPath() + fileSeparator + "Lexicon"
				+ fileSeparator + "grammar" + fileSeparator;
		try {
			// The first call opens the engine with the two data files and returns the handle that
			// every later engine call passes; the rule file is then loaded into that handle.
			engineHandle = grammarEngine.a(dataPath + "pos.p1",
					dataPath + "pos.m1");
			grammarEngine.c(engineHandle, dataPath + "grammar.g1");
		} catch (UnsatisfiedLinkError e) {
			available = false;
			MessageBox.show("w10799");
			return;
		}
		disableUnselectedCategories();
	}

	public void advance() {

		// Cleared so that a run which ends without a reported issue leaves no stale text for
		// takeSuggestions.
		suggestions = "";
		hasMore = true;
		while (hasMore) {
			status = grammarEngine.n(engineHandle);
			int nPars = grammarEngine.p(engineHandle);
			resultCategory = grammarEngine.o(engineHandle);
			resultStart = grammarEngine.q(engineHandle);
			resultEnd = grammarEngine.r(engineHandle);
			resultKind = grammarEngine.F(resultCategory);
			// Status 2 means no further results: the loop ends after this pass, even when a check
			// below continues.
			if (2 == status) {
				hasMore = false;
				hasIssue = false;
			}

			// Kinds 1 to 32 index categoryMarks; a kind equal to its slot is skipped. For example,
			// markCategory(5) stores 5 in slot 4, so a kind 5 result is passed over.
			if (resultKind <= 32 && resultKind > 0) {
				if (resultKind == categoryMarks[resultKind - 1]) {
					hasIssue = false;
					continue;
				}
			}

			// Kind 127 results are always skipped; hasIssue is cleared only when E reports 2 for
			// the category.
			if (grammarEngine.F(resultCategory) == 127) {
				if (grammarEngine.E(resultCategory) == 2) {
					hasIssue = false;
				}
				continue;
			}

			// An all-zero range ends the search with no issue reported.
			if (resultEnd == 0 && resultStart == 0) {
				hasIssue = false;
				break;
			}

			// Fetching the suggestion text ends the loop; hasIssue becomes true only for non-null
			// text that differs from the fixed string.
			suggestions = grammarEngine.k(engineHandle, nPars);
			hasMore = false;

			if (suggestions != null) {
				hasIssue = !suggestions.equals("etween");
			} else {
				hasIssue = false;
			}
		}
	}

	/**
	 * Reads the start straight from the engine, not from resultStart, so it reflects the engine's
	 * current position.
	 */
	protected int getResultStart() {
		return grammarEngine.q(engineHandle);
	}

	protected void setMode(int mode) {
		grammarEngine.y(engineHandle, mode);
	}

	/**
	 * 设置需语法检查的文本。
	 * 
	 * @param u
	 *            待检的段落文本。
	 */

	protected void setText(String u) {
		// The normalized string goes to both the field and the engine, so the engine's offsets
		// refer to it.
		u = SpellCheckThread.normalizeText(u);
		text = u;
		grammarEngine.u(engineHandle, u);
	}

	/**
	 * 返回语法问题的建议文本。
	 */

	protected Vector takeSuggestions() {

		// Splits the suggestions field on "-OR-" markers, consuming the field as it goes; null
		// yields an empty list, and text without a marker past index 0 yields one entry.
		Vector<String> suggestionsList = new Vector<String>(6);
		boolean hasMoreSuggestions = true;
		String currentSuggestion;

		while (hasMoreSuggestions) {
			currentSuggestion = "";
			String collectedSuggestions;

			if (suggestions != null) {
				int ind = suggestions.indexOf("-OR-");
				hasMoreSuggestions = ind > 0;
				if (ind > 0) {
					collectedSuggestions = suggestions.substring(0, ind);
					// The remainder resumes five characters after the marker's start.
					suggestions = suggestions.substring(ind + 5);
				} else {
					collectedSuggestions = suggestions;
				}
				currentSuggestion += collectedSuggestions;
				suggestionsList.addElement(currentSuggestion);
			} else {
				hasMoreSuggestions = false;
			}
		}
		return suggestionsList;
	}

	/**
	 * Returns the static flag, which is shared by all instances and set by the last advance.
	 */
	protected boolean isIssue() {
		return hasIssue;
	}

	protected void clearIssue() {
		hasIssue = false;
	}

	protected void ignoreRange(int start, int end) {
		grammarEngine.i(start, end, true);
	}

	/**
	 * Maps a category number to an English label; 23 and any number outside 1 to 32 get the
	 * default label, and 30 and 31 share a label.
	 */
	public static String categoryName(int categoryId) {

		String s;
		switch (categoryId) {
		case 1:
			s = "Archaic word or phrase:"; // 过时的词或者短语
			break;
		case 2:
			s = "Awkward or unusual usage:"; // 尴尬或不寻常的用法
			break;
		case 3:
			s = "Classifying a singular noun:"; // 逐条列举一个单数名词:
			break;
		case 4:
			s = "Potentially confusing word or phrase:"; // 可能混淆的词或短语:
			break;
		case 5:
			s = "Double comparison:"; // 双重比较:
			break;
		case 6:
			s = "Double negative:"; // 双重否定:
			break;
		case 7:
			s = "Jargon:"; // 行话:
			break;
		case 8:
			s = "Commonly confused word:"; // 常见的混淆词:
			break;
		case 9:
			s = "Misused word:"; // 误用的词:
			break;
		case 10:
			s = "Qualified absolute:"; // 限定绝对值:
			break;
		case 11:
			s = "Phrase containing redundant words:"; // 包含多余单词的短语
			break;
		case 12:
			s = "Stilted word or phrase:"; // 拘泥词或短语:
			break;
		case 13:
			s = "Vague word or phrase:"; // 模糊的词或短语:
			break;
		case 14:
			s = "Wordy phrase:"; // 冗词短语:
			break;
		case 15:
			s = "Problem in number form:"; // 数字形式的问题:
			break;
		case 16:
			s = "Number and modifier may not agree:"; // 数字和修饰词可能不符:
			break;
		case 17:
			s = "Different verb tenses used in same sentence:"; // 在同一个句子中使用不同的动词时态:
			break;
		case 18:
			s = "Error in form or use of possessives:"; // 所有格中的形式或使用错误:
			break;
		case 19:
			s = "Run-on sentence:"; // 运行句论句:
			break;
		case 20:
			s = "Possible subject-verb mismatch:"; // 可能的主谓不匹配:
			break;
		case 21:
			s = "Capitalization error:"; // 大写误差:
			break;
		case 22:
			s = "Cliche or overworked phrase:"; // 陈词滥调或滥用短语:
			break;
		case 24:
			s = "Contraction:"; // 缩约:
			break;
		case 25:
			s = "Gender-specific term:"; // 性别特定的术语:
			break;
		case 26:
			s = "Syntax error:"; // 语法错误:
			break;
		case 27:
			s = "Error in abbreviation form or use:"; // 缩写形式或使用错误:
			break;
		case 28:
			s = "Unusual word combination:"; // 不寻常的单词组合:
			break;
		case 29:
			s = "Doubled word:"; // 双词:
			break;
		case 30:
			s = "Punctuation placement:"; // 标点符号放置:
			break;
		case 31:
			s = "Punctuation placement:"; // 标点符号放置:
			break;
		case 32:
			s = "Unbalanced punctuation:"; // 不平衡的标点符号:
			break;
		default:
			s = "Unknown category:"; // 未知类别:
			break;
		}
		return s;
	}

	protected void releaseEngine() {
		try {
			// Link errors on release are swallowed, so releasing after a failed load does not
			// throw.
			grammarEngine.b(engineHandle);
		} catch (UnsatisfiedLinkError e) {
		}
	}

	protected String getCurrentText() {
		return grammarEngine.t(engineHandle);
	}

	private void disableCategory(int category) {

		// The category number is converted through D with 0, and that rule is then switched off
		// for this handle.
		grammarEngine.i(engineHandle,
				grammarEngine.D(category, 0), true);
	}

	private void disableUnselectedCategories() {

		// 选项按 1..32 保存，与语法类别编号一致
		for (int i = 1; i <= 32; i++) {
			// Only a stored Boolean.FALSE disables a category; a missing or other value leaves it
			// enabled, as the options dialog reads it.
			if (host.getDocumentManager().getData(
					0, 30, i) == Boolean.FALSE) {
				disableCategory(i);
			}
		}
	}

	public void destroy() {
		// Releases the shared instance's engine and clears the reference, so the next getInstance
		// builds and loads a new engine.
		instance.releaseEngine();
		instance = null;
	}

	public static GrammarChecker getInstance(AppContext2 app) {
		// The app argument only matters on first creation; later calls return the existing
		// instance unchanged.
		if (instance == null)
			instance = new GrammarChecker(app);
		return instance;
	}

	/**
	 * 对语法的类别进行标记。
	 * 
	 * @param categoryId
	 *            语法类别的编号。
	 */

	protected void markCategory(int categoryId) {
		// Ids must be 1 to 32 to fit the 32 slots; zero and negative ids are ignored.
		if (categoryId > 0) {
			categoryMarks[categoryId - 1] = categoryId;
		}
	}

	public void resetCategories() {
		// Replaces the shared array, which clears the marks for every instance.
		categoryMarks = new int[32];
	}

	public int[] computeRanges() {

		// Results are packed as start, end, kind triples. For example, a first result 4, 9, 20
		// gives {4, 9, 20}; a second result 15, 22, 21 grows it to {4, 9, 20, 15, 22, 21}.
		advance();
		int nExtraLength = 0;
		int[] issueRanges = new int[3];
		issueRanges[0] = resultStart;
		issueRanges[1] = resultEnd;
		issueRanges[2] = resultKind;

		// Continues while status is not 2 and start plus end stays below the text length minus
		// one.
		while (status != 2 && text.length() - 1 > resultEnd + resultStart) {

			// 附加存储的问题区域大小
			int[] extraIssueRanges = new int[issueRanges.length + 3];
			System.arraycopy(issueRanges, 0, extraIssueRanges, 0,
					issueRanges.length);
			nExtraLength++;

			advance();

			// An all-zero result leaves issueRanges unchanged and drops the enlarged copy.
			if (resultStart != 0 || resultEnd != 0 || resultKind != 0) {
				extraIssueRanges[nExtraLength * 3] = (int) resultStart;
				extraIssueRanges[nExtraLength * 3 + 1] = (int) resultEnd;
				extraIssueRanges[nExtraLength * 3 + 2] = (int) resultKind;
				issueRanges = extraIssueRanges;
			}
		}

		return issueRanges;
	}

	public String[] check(String s, int[] ranges) {

		// Sets the text again so the search restarts from the beginning of s; ranges must hold at
		// least three entries.
		setText(s);
		boolean isSameLength = false;
		Vector vCheckRange;

		do {
			// Runs at least once; if status 2 arrives before a match, the suggestions of the last
			// result read are returned.
			advance();
			isSameLength = (resultStart == ranges[0]
					&& resultEnd == ranges[1] && resultKind == ranges[2]);
		} while (2 != status && !isSameLength);

		vCheckRange = takeSuggestions();
		int size = vCheckRange.size();
		String[] strValues = new String[size];
		for (int i = 0; i < size; i++) {
			strValues[i] = (String) vCheckRange.get(i);
		}

		return strValues;
	}

	public static int[] findRanges(AppContext2 app, String s) {

		// Creates the shared instance on demand, then returns the triples for s.
		getInstance(app);
		instance.setText(s);
		return instance.computeRanges();
	}

	public static String[] checkText(AppContext2 app, String s, int[] ranges) {

		// Returns the suggestions of the result in s that matches the triple in ranges.
		getInstance(app);
		return instance.check(s, ranges);
	}

}
