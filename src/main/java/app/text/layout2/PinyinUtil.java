/*
 * Converts single Chinese characters to pinyin and reworks pinyin strings. Readings come from two
 * resource bundles keyed by the uppercase hex code of the character; one holds comma-separated
 * readings with tone digits, the other holds the rules for choosing among several readings.
 * getMarkedPinyin and getMarkedPinyinArray strip the trailing tone digit and pass it to applyTone,
 * which calls applyToneToVowel to pick the vowel that takes the mark; replaceVowelTone then
 * rebuilds the string with the character from markVowel. Both bundles are loaded once in the
 * static block and shared by all calls. The reading lookups use pinyinBundle directly, so it must
 * have loaded.
 */
package app.text.layout2;

import text.chinese.ChineseUtils;
import app.document.format.DocumentConstants;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 拼音工具：汉字读音查询与声调标注
 */
public class PinyinUtil {
	private PinyinUtil() {
	}

	/**
	 * Bundle base names resolved through ResourceBundle.getBundle on the classpath.
	 */
	private static String pinyinBundleName = "g/a1/unicodepinyin";
	private static String polyphoneBundleName = "g/a1/unicodepymuiti";
	private static ResourceBundle pinyinBundle;
	private static ResourceBundle polyphoneBundle;

	/**
	 * A reading value starting with this prefix means the character has no pronunciation.
	 */
	private static final String NONE_MARKER = "none";
	/**
	 * Separates readings in a bundle value and entries in a polyphone rule.
	 */
	public static final String SEPARATOR = ",";
	/**
	 * Marks the current character's position, both in the context passed to getPolyphoneIndex and
	 * in anchored patterns.
	 */
	public static final String MARK = "~";
	public static final String SPACE = " ";
	/**
	 * Wildcard in an anchored polyphone pattern; it matches any single context character.
	 */
	public static final char ANCHOR = '^';

	static {
		// A missing bundle is swallowed and leaves its field null. hasPolyphone and
		// getPolyphoneIndex check for null; the other lookups do not.
		try {
			pinyinBundle = ResourceBundle.getBundle(pinyinBundleName);
			polyphoneBundle = ResourceBundle.getBundle(polyphoneBundleName);
		} catch (MissingResourceException e) {
		}
	}

	/**
	 * 判断是否是可查拼音的汉字 <br>
	 * 只认〇（3007）和 3400-9FA5 范围内的字符。
	 */
	public static boolean isHanzi(char c) {
		if (c == 0x3007) {
			// a special "zero" character
			return true;
		} else if (c >= 0x3400 && c <= 0x9FA5) {
			return true;
		}
		return false;
	}

	/**
	 * 返回汉字的全部读音，保留数字声调
	 */
	public static String[] getPinyinArray(char ch) {
		return getPinyinArrayWithTone(ch, true);
	}

	/**
	 * 返回汉字的全部读音
	 * 
	 * @param ch
	 * @param withTone
	 *            true：保留数字声调，false：去掉声调数字 0-4
	 * @return 读音数组，不是汉字或没有读音时为 null
	 */
	public static String[] getPinyinArrayWithTone(char ch, boolean withTone) {
		if (!isHanzi(ch)) {
			return null;
		}
		// The bundle key is the uppercase hex code point, e.g. 0x4e2d gives "4E2D".
		String key = Integer.toHexString(ch).toUpperCase();
		if (!pinyinBundle.containsKey(key)) {
			return null;
		}
		// 汉字
		String value = pinyinBundle.getString(key);
		if (value == null) {
			return null;
		}
		if (value.startsWith(NONE_MARKER)) {
			// 没有音
			return null;
		}
		// Only tone digits are removed, so a value like "hang2,xing2" becomes ["hang", "xing"].
		if(!withTone) {
			// 去掉声调数字
			value = value.replaceAll("[0-4]", "");
		}
		String[] values = value.split(SEPARATOR);
		return values;
	}

	/**
	 * 如果有“多音字”，那么只返回第一个读音，忽略多音信息
	 */
	private static String getFirstPinyin(char ch, boolean tone) {
		if (!isHanzi(ch)) {
			return null;
		}
		// There is no containsKey check here, so the character must have an entry:
		// ResourceBundle.getString throws MissingResourceException for an absent key.
		String key = Integer.toHexString(ch).toUpperCase();
		// 汉字
		String value = pinyinBundle.getString(key);
		if (value == null) {
			return null;
		}
		if (value.startsWith(NONE_MARKER)) {
			// 没有音
			return null;
		}
		if (!tone) {
			// 去掉声调数字
			value = value.replaceAll("[0-5]", "");
		}
		// Everything before the first comma is the first reading; a value without a comma is
		// returned whole.
		int index = value.indexOf(SEPARATOR);
		if (index >= 0) {
			return value.substring(0, index);
		}
		return value;
	}

	/**
	 * 返回第一个读音的声调符号形式，1-4 以外的声调当作轻声
	 */
	public static String getMarkedPinyin(char ch) {
		// The reading is expected to end in its tone digit, which is read below as char minus 48
		// ('0').
		String value = getFirstPinyin(ch, true);
		if (value == null) {
			return value;
		}
		// u: 转换为 ü
		value = value.replaceAll("u:", "\u00fc");
		// Worked example: "lu:4" becomes "lü4", tone 4 and base "lü"; ü is chosen and marked,
		// giving "lǜ". Likewise "zhong1" gives "zhōng".
		int len = value.length();
		int tone = value.charAt(len - 1) - 48;
		String s = applyTone(value.substring(0, len - 1), tone);
		return s;
	}

	/**
	 * Returns every reading of ch. With tone true each is converted to mark form; with tone false
	 * the digits are already stripped and only u: becomes ü. An element becomes null when
	 * applyTone finds no vowel in it.
	 */
	public static String[] getMarkedPinyinArray(char ch, boolean tone) {
		String[] value = getPinyinArrayWithTone(ch, tone);
		if (value == null) {
			return value;
		}
		int len = value.length;
		for (int j = 0; j < len; j++) {
			// u: 转换为 ü
			value[j] = value[j].replaceAll("u:", "\u00fc");
			if (tone) {
				int len2 = value[j].length();
				int tone2 = value[j].charAt(len2 - 1) - 48;
				String s = applyTone(value[j].substring(0, len2 - 1), tone2);
				value[j] = s;
			}
		}
		return value;
	}

	/**
	 * 给拼音的主元音加上声调符号，1-4 以外的声调当作轻声（0）
	 */
	public static String applyTone(String param, int t) {
		// Out-of-range tones collapse to 0, and markVowel turns tone 0 into the plain vowel. For
		// example, applyTone("hǎo", 5) yields "hao".
		if (t > 4 || t < 1) {
			t = 0;
		}
		return applyToneToVowel(param, t);
	}

	/**
	 * 获取拼音的声调：按其中的带调元音判断，没有时为 0
	 */
	public static int getToneNumber(final String param) {
		int length = param.length();
		if (length < 1)
			return 0;
		char[] chars = param.toCharArray();

		int t = 0;
		// 末尾是否是数字声调
		boolean signalChar = false;
		if (Character.isDigit(chars[length - 1])) {
			signalChar = true;
			t = chars[length - 1] - 48;
			if (t < 0 || t > 4) {
				t = 0;
			}
		}

		if (signalChar) {
			t = 0;
		}

		// 带调元音按四个声调一组排列
		for (int cursor = 0; cursor < length; cursor++) {
			// The loop runs over every character, so when several toned vowels appear the last one
			// found decides the tone. The position in the table gives the tone: index 6 gives 6 %
			// 4 + 1 = 3.
			int allLength = DocumentConstants.TONED_VOWELS.length;
			for (int i = 0; i < allLength; i++) {
				if (chars[cursor] == DocumentConstants.TONED_VOWELS[i]) {
					t = i % 4 + 1;
					break;
				}
			}
		}
		return t;
	}

	/**
	 * 返回元音带指定声调的形式，不是元音时返回 'F'
	 */
	private static char markVowel(char v, int t) {
		// Each vowel case accepts the plain, uppercase and already toned forms, so a marked vowel
		// can be re-marked. The result is always lowercase, e.g. ('A', 1) gives 'ā'.
		switch (v) {
		case 'a':
		case 'A':
		case '\u00e0':
		case '\u00e1':
		case '\u0101':
		case '\u01ce':
			switch (t) {
			case 1:
				return '\u0101';
			case 2:
				return '\u00e1';
			case 3:
				return '\u01ce';
			case 4:
				return '\u00e0';
			case 0:
			default:
				return 'a';
			}
		case 'o':
		case 'O':
		case '\u00f2':
		case '\u00f3':
		case '\u014d':
		case '\u01d2':
			switch (t) {
			case 1:
				return '\u014d';
			case 2:
				return '\u00f3';
			case 3:
				return '\u01d2';
			case 4:
				return '\u00f2';
			case 0:
			default:
				return 'o';
			}
		case 'e':
		case 'E':
		case '\u00e8':
		case '\u00e9':
		case '\u0113':
		case '\u011b':
			switch (t) {
			case 1:
				return '\u0113';
			case 2:
				return '\u00e9';
			case 3:
				return '\u011b';
			case 4:
				return '\u00e8';
			case 0:
			default:
				return 'e';
			}
		case 'u':
		case 'U':
		case '\u00f9':
		case '\u00fa':
		case '\u016b':
		case '\u01d4':
			switch (t) {
			case 1:
				return '\u016b';
			case 2:
				return '\u00fa';
			case 3:
				return '\u01d4';
			case 4:
				return '\u00f9';
			case 0:
			default:
				return 'u';
			}
		case 'i':
		case 'I':
		case '\u00ec':
		case '\u00ed':
		case '\u012b':
		case '\u01d0':
			switch (t) {
			case 1:
				return '\u012b';
			case 2:
				return '\u00ed';
			case 3:
				return '\u01d0';
			case 4:
				return '\u00ec';
			case 0:
			default:
				return 'i';
			}
			// ü
		case '\u00fc':
		case '\u01d6':
		case '\u01d8':
		case '\u01da':
		case '\u01dc':
			switch (t) {
			case 1:
				return '\u01d6';
			case 2:
				return '\u01d8';
			case 3:
				return '\u01da';
			case 4:
				return '\u01dc';
			case 0:
				return '\u00fc';
			default:
				return '\u00fc';
			}
		default:
			// 'F' is a sentinel that replaceVowelTone checks for to reject non-vowels.
			return (char) 'F';
		}

	}

	/**
	 * 拼音里已有该声调的元音时原样返回，否则给主元音加上声调
	 *
	 * @param params
	 * @param t
	 * @return 带声调的拼音
	 */
	public static String markToneIfMissing(String params, int t) {
		// The variables a, o, e, i and u only record whether the scan for tone t found a hit.
		char[] chars = params.toCharArray();
		int a = -1;
		int o = -1;
		int e = -1;
		int i = -1;
		int u = -1;

		// 200 等于没有元音
		int tFlag = 200;

		// Cases 0 to 4 return the input unchanged once a vowel already in tone t is present. In
		// case 0, any plain vowel counts, even if another vowel carries a mark. Other t values
		// fall through to re-marking, where markVowel's default branch yields the plain vowel, so
		// ("hǎo", 7) gives "hao".
		switch (t) {
		case 0:
			for (int m = 0; m < chars.length; m++) {
				if (chars[m] == 'a' || chars[m] == 'A' || chars[m] == 'o'
						|| chars[m] == 'O' || chars[m] == 'e'
						|| chars[m] == 'E' || chars[m] == 'i'
						|| chars[m] == 'I' || chars[m] == 'u'
						|| chars[m] == 'U' || chars[m] == 'ü') {
					a = m;
					break;
				}
			}
			if (a != -1) {
				// 已有不带调的元音，直接返回原字符串
				return params;
			}
			break;
		case 1:
			for (int m = 0; m < chars.length; m++) {
				if (chars[m] == 'ā' || chars[m] == 'ē' || chars[m] == 'ō'
						|| chars[m] == 'ū' || chars[m] == 'ī'
						|| chars[m] == '\u01d6') {
					o = m;
					break;
				}
			}
			if (o != -1) {
				return params;
			}
			break;
		case 2:
			for (int m = 0; m < chars.length; m++) {
				if (chars[m] == 'á' || chars[m] == 'é' || chars[m] == 'ó'
						|| chars[m] == 'ú' || chars[m] == 'í'
						|| chars[m] == '\u01d8') {
					e = m;
					break;
				}
			}
			if (e != -1) {

				return params;
			}
			break;
		case 3:
			for (int m = 0; m < chars.length; m++) {
				if (chars[m] == 'ǎ' || chars[m] == 'ě' || chars[m] == 'ǒ'
						|| chars[m] == 'ǔ' || chars[m] == 'ǐ'
						|| chars[m] == '\u01da') {
					i = m;
					break;
				}
			}
			if (i != -1) {

				return params;
			}
			break;
		case 4:
			for (int m = 0; m < chars.length; m++) {
				if (chars[m] == 'à' || chars[m] == 'è' || chars[m] == 'ò'
						|| chars[m] == 'ù' || chars[m] == 'ì'
						|| chars[m] == '\u01dc') {
					u = m;
					break;
				}
			}
			if (u != -1) {

				return params;
			}
			break;
		default:

		}
		// Vowel selection is the same as in applyToneToVowel, except that with no vowel the input
		// is returned rather than null. For example, ("hǎo", 4) is not already tone 4, so a at
		// index 1 is re-marked, giving "hào".
		int a_index = findVowelIndex(chars, 'a');
		int o_index = findVowelIndex(chars, 'o');
		int e_index = findVowelIndex(chars, 'e');
		int i_index = findVowelIndex(chars, 'i');
		int u_index = findVowelIndex(chars, 'u');
		int u_circle_index = findVowelIndex(chars, 'v');
		if (a_index != -1) {
			tFlag = a_index;
		}
		if (o_index != -1) {
			tFlag = Math.min(o_index, tFlag);
		}
		if (e_index != -1) {
			tFlag = Math.min(e_index, tFlag);
		}
		// iu
		if (i_index != -1 && a_index != (i_index + 1)
				&& e_index != (i_index + 1) && u_index != (i_index + 1)
				&& o_index != (i_index + 1)) {
			tFlag = Math.min(i_index, tFlag);
		}
		// ui
		if (u_index != -1 && a_index != (u_index + 1)
				&& o_index != (u_index + 1) && i_index != (u_index + 1)
				&& e_index != (u_index + 1)) {
			tFlag = Math.min(u_index, tFlag);
		}
		// ü
		if (u_circle_index != -1 && e_index != (u_circle_index + 1)) {
			tFlag = Math.min(u_circle_index, tFlag);
		}
		switch (tFlag) {
		case 200:
			// 没有元音，原样返回
			return params;
		default:
			params = replaceVowelTone(params, chars[tFlag], t);
		}
		return params;
	}

	/**
	 * Picks the vowel that takes the mark: a, o or e at the smallest index wins. An i followed by
	 * a, e, u or o is skipped, as is a u followed by a, o, i or e, and a ü followed by e. So "liu"
	 * marks u ("liú"), "gui" marks i ("guì"), "hao" marks a and "xue" marks e.
	 */
	public static String applyToneToVowel(String param, int t) {
		char[] chars = param.toCharArray();
		int a_index = findVowelIndex(chars, 'a');
		int o_index = findVowelIndex(chars, 'o');
		int e_index = findVowelIndex(chars, 'e');
		int i_index = findVowelIndex(chars, 'i');
		int u_index = findVowelIndex(chars, 'u');
		int u_circle_index = findVowelIndex(chars, 'v');

		// 200 等于没有元音
		int tFlag = 200;
		if (a_index != -1) {
			tFlag = a_index;
		}
		if (o_index != -1) {
			tFlag = Math.min(o_index, tFlag);
		}
		if (e_index != -1) {
			tFlag = Math.min(e_index, tFlag);
		}
		// iu
		if (i_index != -1 && a_index != (i_index + 1)
				&& e_index != (i_index + 1) && u_index != (i_index + 1)
				&& o_index != (i_index + 1)) {
			tFlag = Math.min(i_index, tFlag);
		}
		// ui
		if (u_index != -1 && a_index != (u_index + 1)
				&& o_index != (u_index + 1) && i_index != (u_index + 1)
				&& e_index != (u_index + 1)) {
			tFlag = Math.min(u_index, tFlag);
		}
		// ü
		if (u_circle_index != -1 && e_index != (u_circle_index + 1)) {
			tFlag = Math.min(u_circle_index, tFlag);
		}
		switch (tFlag) {
		case 200:
			// 200 is above any index the vowel scan can set here, so it stands for "no vowel
			// found"; callers then get null.
			return null;
		default:
			return replaceVowelTone(param, chars[tFlag], t);
		}
	}

	/**
	 * 查找某个元音（带调或不带调）第一次出现的位置，flag 为 'v' 时查找 ü
	 */
	public static int findVowelIndex(final char[] chars, final char flag) {
		// Unknown flags fall through and return -1. ü is matched only in lowercase forms.
		int result = -1;
		int length = chars.length;
		if (flag == 'a') {
			for (int m = 0; m < length; m++) {
				switch (chars[m]) {
				case 'a':
				case 'A':
				case '\u00e0':
				case '\u00e1':
				case '\u0101':
				case '\u01ce':
					return m;
				default:
					;
				}
			}
			return result;
		} else if (flag == 'o') {
			for (int m = 0; m < length; m++) {
				switch (chars[m]) {
				case 'o':
				case 'O':
				case '\u00f2':
				case '\u00f3':
				case '\u014d':
				case '\u01d2':
					return m;
				default:
					;
				}
			}
			return result;
		} else if (flag == 'e') {
			for (int m = 0; m < length; m++) {
				switch (chars[m]) {
				case 'e':
				case 'E':
				case '\u00e8':
				case '\u00e9':
				case '\u0113':
				case '\u011b':
					return m;
				default:
					;
				}
			}
			return result;
		} else if (flag == 'i') {
			for (int m = 0; m < length; m++) {
				switch (chars[m]) {
				case 'i':
				case 'I':
				case '\u00ec':
				case '\u00ed':
				case '\u012b':
				case '\u01d0':
					return m;
				default:
					;
				}
			}
			return result;
		} else if (flag == 'u') {
			for (int m = 0; m < length; m++) {
				switch (chars[m]) {
				case 'u':
				case 'U':
				case '\u00f9':
				case '\u00fa':
				case '\u016b':
				case '\u01d4':
					return m;
				default:
					;
				}
			}

			return result;
		} else if (flag == 'v') {
			// ü
			for (int m = 0; m < length; m++) {
				switch (chars[m]) {
				case '\u00fc':
				case '\u01d6':
				case '\u01d8':
				case '\u01da':
				case '\u01dc':
					return m;
				default:
					;
				}
			}
			return result;
		}
		return result;
	}

	private static String replaceVowelTone(final String param, final char flag,
			int t) {
		if (param == null) {
			return null;
		}
		if (param.length() < 1) {
			return null;
		}
		// indexOf finds the first occurrence of the chosen character, which is the index
		// applyToneToVowel computed, because findVowelIndex also returned the first match.
		int in = param.indexOf(flag);
		if (in < 0) {
			return null;
		}
		String request = param.substring(0, in);
		String response = param.substring(in + 1);

		// There must be a following character before it is read; an i at the end of the string
		// never hits this rule.
		if (param.length() >= (in + 2)) {
			char nextChar = param.charAt(in + 1);
			if ((flag == 'i' || flag == '\u00ec'
					|| flag == '\u00ed'
					|| flag == '\u012b'
					|| flag == '\u01d0' || flag == 'I')
					&& (nextChar == 'u' 
					|| nextChar == 'ù' 
					|| nextChar == 'ú'
					|| nextChar == 'ū' 
					|| nextChar == 'ǔ' 
					|| nextChar == 'U')) {
				// i 后面紧跟 u 时不加调
				return null;
			}
		}
		char c = markVowel(flag, t);
		// 返回不是合法的字符
		if (c == 'F') {
			return null;
		}
		return new StringBuilder(request).append(c).append(response).toString();
	}

	/**
	 * 是否是多音字
	 */
	protected static boolean hasPolyphone(char c) {
		String key = Integer.toHexString(c).toUpperCase();
		// Returns false instead of throwing when the polyphone bundle failed to load.
		if (polyphoneBundle != null && polyphoneBundle.containsKey(key)) {
			return true;
		}
		return false;
	}
	



	/**
	 * 根据上下文选出多音字的读音序号
	 * @param c 当前多音字
	 * @param ctx 上下文，~ 标出当前字的位置
	 * @return 读音序号，匹配不到时为 0
	 */
	public static int getPolyphoneIndex(char c, String ctx) {
		boolean hasPolyphone = false;
		String key = Integer.toHexString(c).toUpperCase();
		// 汉字
		if (polyphoneBundle != null) {
			hasPolyphone = polyphoneBundle.containsKey(key);
		}
		if (!hasPolyphone) {
			return 0;
		}
		// 汉字
		String value = polyphoneBundle.getString(key);
		// Each comma-separated entry belongs to the reading with the same index, and entries are
		// tried in order, so the first matching entry wins. A result of 0 means either the first
		// reading or no match.
		String[] values = value.split(SEPARATOR);
		int size = values.length;
		int len = ctx.length();
		char[] chars = ctx.toCharArray();

		// 找到“~”位置
		int wave = ctx.indexOf(MARK);

		for (int i = 0; i < size; i++) {
			String v = values[i];
			if (v.length() > 0) {
				// An entry whose first character is '0' is selected at once, without checking any
				// later entries.
				if(v.charAt(0) == '0'){
					// 以 0 开头的读音直接选用
					return i;
				}
			}
			// 模式中的 ^ 匹配任意字符
			String[] prefices = null;
			// "-" 之后是用空格分开的匹配模式
			int start = v.indexOf("-");
			if (start < 0) {
				// 没有
				prefices = null;
			} else {
				// Only text after the first '-' is used, split on single spaces; empty items from
				// repeated spaces are skipped below.
				prefices = v.substring(start + 1).split(" ");
			}
			int size2 = prefices == null ? 0 : prefices.length;
			for (int j = 0; j < size2; j++) {
				String item = prefices[j];
				if (item.length() == 0) {
					continue;
				} else if(item.indexOf(ANCHOR) < 0) {
					// A pattern without '^' matches if it appears anywhere in the context,
					// regardless of where '~' is.
					if(ctx.indexOf(item) >= 0) {
						return i;
					}
					continue;
				} else {
					// 以 ~ 为中心向两边逐字比较
					int w = item.indexOf(MARK);
					
					char[] chars2 = item.toCharArray();
					int la = chars2.length;
					
					boolean equal = true;
					int m, n;
					// The pattern's '~' is aligned with the context's '~', and characters are
					// compared outward one by one. For example, with context "AB~C" and pattern
					// "^~C", 'B' matches the '^' on the left and 'C' matches 'C' on the right, so
					// the pattern matches. Running past either end of the context counts as a
					// mismatch.
					for (m = w - 1, n = 1; m >= 0; m--, n++) {
						if (wave - n < 0) {
							equal = false;
							break;
						}
						else if (chars2[m] != chars[wave - n] && chars2[m] != '^') {
							equal = false;
							break;
						}
					}
					if (!equal) {
						continue;
					}
					for (m = w + 1, n = 1; m < la; m++, n++) {
						if (wave + n >= len) {
							equal = false;
							break;
						}
						else if (chars2[m] != chars[wave + n] && chars2[m] != '^') {
							equal = false;
							break;
						}
					}
					if (!equal) {
						continue;
					}
					return i;
				}

			}
		}
		return 0;
	}
	


	/**
	 * 去掉拼音里的声调符号，ü 系列转换成 v
	 * @param param
	 * @return
	 */
	public static char[] toPlainPinyinChars(String param) {
		char[] chars = param.toCharArray();
		// Mapping works on a copy, so the string's own chars are untouched. For example, "lǜ"
		// becomes "lv" and "Hǎo" becomes "Hao", since only vowels are lowercased.
		char[] plainChars = (char[]) chars.clone();
		int len = chars.length;
		for (int i = 0; i < len; i++) {
			plainChars[i] = toPlainVowel(plainChars[i]);
		}
		return plainChars;
	}
	
	/**
	 * 统计汉字的个数或其间字母串的个数
	 * @param param
	 * @param countSyllables true 时返回汉字（及带调元音）的个数，否则返回其间字母串的个数
	 * @param keepToneVowel 带调元音是否也按汉字计
	 * @return
	 */
	public static int countSyllables(final String param,
			boolean countSyllables, boolean keepToneVowel) {
		// Characters are split into two kinds: toned vowels (only when keepToneVowel is set) and
		// characters accepted by ChineseUtils.startsWithHan, versus everything else. Each maximal
		// run of the other characters counts once. For "hǎo" with keepToneVowel set, and only ǎ
		// qualifying, charCount is 1 and there are 2 runs ("h" and "o").
		char[] chars = param.toCharArray();
		int len = chars.length;
		int syllableCount = 0;
		int charCount = 0;
		int occu = 0;
		for (int i = 0; i < len; i++) {
			if ((isToneVowel(chars[i]) && keepToneVowel)
					|| ChineseUtils.startsWithHan(String.valueOf(chars[i]))
					) {
				if(occu > 0){
					// 统计字母串数
					syllableCount++;
				}
				// 统计中文字数
				charCount++;
				occu = 0;
			} else {
				occu++;
			}
		}
		// Closes a run that reaches the end of the string; without this a trailing run would go
		// uncounted.
		if(occu > 0){
			// 统计字母串数
			syllableCount++;
		}
		// The flag picks which count to return: true gives the number of Han characters (and toned
		// vowels), false gives the number of runs between them.
		return countSyllables?charCount:syllableCount;
	}

	/**
	 * 去掉声调，大写元音转小写，ü 系列返回 v
	 * @param c
	 * @return
	 */
	private static char toPlainVowel(char c) {

		switch (c) {
		case '\u00e0':
		case '\u00e1':
		case '\u0101':
		case '\u01ce':
		case 'A':
			return 'a';
		case '\u00f2':
		case '\u00f3':
		case '\u014d':
		case '\u01d2':
		case 'O':
			return 'o';
		case '\u00e8':
		case '\u00e9':
		case '\u0113':
		case '\u011b':
		case 'E':
			return 'e';
		case '\u00ec':
		case '\u00ed':
		case '\u012b':
		case '\u01d0':
		case 'I':
			return 'i';
		case '\u00f9':
		case '\u00fa':
		case '\u016b':
		case '\u01d4':
		case 'U':
			return 'u';
		case '\u00fc':
		case '\u01d6':
		case '\u01d8':
		case '\u01da':
		case '\u01dc':
			return 'v';
		default:
			return c;
		}
	}
	/**
	 * Includes plain ü (00fc) as well as the toned vowels, so countSyllables treats ü like a
	 * marked vowel when keepToneVowel is set.
	 */
	private static boolean isToneVowel(char c) {
		switch (c) {
		case '\u00e0':
		case '\u00e1':
		case '\u00e8':
		case '\u00e9':
		case '\u00ec':
		case '\u00ed':
		case '\u00f2':
		case '\u00f3':
		case '\u00f9':
		case '\u00fa':
		case '\u00fc':
		case '\u0101':
		case '\u0113':
		case '\u011b':
		case '\u012b':
		case '\u014d':
		case '\u016b':
		case '\u01ce':
		case '\u01d0':
		case '\u01d2':
		case '\u01d4':
		case '\u01d6':
		case '\u01d8':
		case '\u01da':
		case '\u01dc':
			return true;
		default:
			return false;
		}
	}
}
