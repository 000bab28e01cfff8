/*
 * Sorts strings and characters into five kinds: 1 symbol, 2 Han character, 3 Latin letter, 4 digit
 * and 5 other. splitByCharType uses these kinds to cut text into runs of one kind. classifyString
 * judges the first one or two bytes of the platform-default encoding, while classifyFirstChar and
 * classifyChar judge the UTF-16 code unit. Also resolves the Lexicon directory.
 */
package text.chinese;

import emo.system.AppContext2;
import emo.system.AppPaths;

import java.io.File;
import java.util.ArrayList;

/**
 * 汉字工具类
 */
public class ChineseUtils {
	/**
	 * 字符分类
	 */
	public static int classifyString(String str) {
		if (str == null || str.length() <= 0) {
			return 5;
		}
		// The result depends on the platform's default charset. A one-byte string compares its
		// second byte as 0.
		byte[] bys = str.getBytes();
		byte first = bys[0];
		byte second = (byte) (bys.length > 1 ? bys[1] : 0x00);
		// 1 非汉字符号,3 英文 ,2汉字, 4 数字,5代表其他
		if (unsigned(first) < 128) {
			if ("\"!,.?()[]{}+=".indexOf((char) first) != -1) {
				return 1;
			}
			return 3;
		} else if (unsigned(first) == 162) {
			return 3;
		} else if (unsigned(first) == 163 && unsigned(second) > 175
				&& unsigned(second) < 186) { // if first==a3, second > af and
			// second < ba
			return 4;
		} else if (unsigned(first) == 163
				&& ((unsigned(second) >= 193 && unsigned(second) <= 218) || (unsigned(second) >= 225 && unsigned(second) <= 250))) {
			return 3;
		} else if (unsigned(first) == 161 || unsigned(first) == 163) { // if first==a1 or a3,
			// return 1
			return 1;
		} else if (unsigned(first) >= 176 && unsigned(first) <= 247) {
			return 2;
		}
		// 1 非汉字符号,2汉字,3英文,4数字,5代表其他
		return 5;
	}

	/**
	 * 字符首字母分类
	 */
	public static int classifyFirstChar(String str) {
		if (str == null || str.length() <= 0) {
			return 5;
		}
		// 1 非汉字符号,2汉字,3英文,4数字,5代表其他
		return classifyChar(str.charAt(0));
	}

	/**
	 * 字符分类
	 */
	private static int classifyChar(char ch) {
		// 汉字
		if ((ch >= 19968 && ch <= 40891) || (ch >= 13312 && ch <= 19893)) {
			return 2;
		} else if (ch >= 65280 && ch <= 65519) {
			// Full-width block: letters map to 3, digits to 4 and every other code point in the
			// block to 1.
			if ((ch >= 65313 && ch <= 65338) || (ch >= 65345 && ch <= 65370)) {
				return 3;
			} else if (ch >= 65296 && ch <= 65305) {
				return 4;
			} else {
				return 1;
			}
		} else if (ch >= 33 && ch <= 126) {
			if (ch >= 48 && ch <= 57) {
				return 4;
			} else if ((ch >= 65 && ch <= 90) || (ch >= 97 && ch <= 122)) {
				return 3;
			} else {
				return 1;
			}
		} else if (ch >= 161 && ch <= 255) {
			// Latin-1 range: 192 and up count as letters, and 161 to 191 count as symbols.
			if (ch >= 192 && ch <= 255) {
				return 3;
			} else {
				return 1;
			}
		} else {
			// Control characters, space, 127 to 160 and anything outside the listed ranges land
			// here.
			return 5;
		}
	}

	/**
	 * 字符串是否以汉字开头
	 */
	public static boolean startsWithHan(String str) {
		return classifyFirstChar(str) == 2 ? true : false;
	}

	/**
	 * 是否全是汉字
	 */
	public static boolean isAllHan(String str) {
		if (str == null || str.length() <= 0) {
			return false;
		}
		int len = str.length();
		char[] charArray = str.toCharArray();
		for (int i = 0; i < len; i++) {
			if (classifyChar(charArray[i]) != 2) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 按字符类型分隔字符串
	 */
	public static ArrayList splitByCharType(String str) {
		if (str == null || str.length() <= 0) {
			return null;
		}
		int begin = 0;
		ArrayList al = new ArrayList();
		String first = "";
		String temp = "";
		int len = str.length();
		String strFirstChar = "";
		for (int i = begin; i < len; i++) {
			strFirstChar = str.substring(i, i + 1);
			first += strFirstChar;
			int fcc = classifyFirstChar(strFirstChar);
			// A dot followed by a numeric character joins the digits after it. A digit before the
			// dot still ends its own run, so x3.14 splits into x, 3 and .14.
			if (".".equals(strFirstChar) && (i + 1) < len
					&& (classifyFirstChar(strFirstChar) == 4 || isNumeric(str
					.substring(i + 1, i + 2))))
				fcc = 4;

			// A run ends when the next character classifies differently or the string ends, and
			// the run accumulated in first is added then.
			if (fcc == 2) {
				if (i >= str.length() - 1
						|| classifyFirstChar(str.substring(i + 1, i + 2)) != fcc
						|| i == str.length() - 1) {
					al.add(first);
					temp = "";
					first = "";
				}
			} else {
				if (i >= str.length() - 1
						|| classifyFirstChar(str.substring(i + 1, i + 2)) != fcc
						|| i == str.length() - 1) {
					al.add(first);
					first = "";
				}
			}
		}
		if (al == null || al.size() < 1) {
			// 如果没有分割，则将原串以ArrayList返回
			al.add(str);
			first = "";
			return al;
		}
		if (!first.equals("")) {
			al.add(first);
			first = "";
		}
		return al;
	}

	/**
	 * 把一个字节强制转换为无符号
	 */
	public static int unsigned(byte b) {
		// The mask maps negative bytes into 128 to 255, so byte -95 becomes 161.
		return b > 0 ? b : b & 0xFF;
	}

	/**
	 * 是否为数字
	 */
	public static boolean isNumeric(String s) {
		// Accepts anything Double.parseDouble parses after trimming, including forms such as 1e3
		// or NaN.
		if (s != null) {
			try {
				double d = Double.parseDouble(s.trim()) + 1.0;
			} catch (NumberFormatException e) {
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获得词典目录
	 */
	public static String getLexiconDir(AppContext2 ctx) {
		String rootDir = "";
		// Without a context or main frame, the root is the class resource path cut before the
		// first emo, and a path without emo makes substring throw. Otherwise the root comes from
		// AppPaths.getPath(7).
		if (ctx == null
				|| ctx.getMainFrame() == null) {
			String classPath = ChineseUtils.class.getResource("").getPath();
			rootDir = classPath.substring(0, classPath.indexOf("emo"));
		} else {
			rootDir = AppPaths.getPath(7);
		}
		return rootDir + File.separator + "Lexicon" + File.separator;
	}
}
