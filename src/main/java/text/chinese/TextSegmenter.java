/*
 * Cuts text into tokens at punctuation and whitespace during construction. getTokens returns that
 * list, or null when the text was null.
 */
package text.chinese;

import java.util.ArrayList;

/**
 * 文本分割器
 */
public class TextSegmenter {
	private ArrayList tokens;
	private String text;

	public TextSegmenter(String text) {
		this.text = text;
		this.tokens = tokenize();
	}

	private ArrayList tokenize() {
		ArrayList tokens = null;
		if (this.text != null) {
			tokens = new ArrayList();
			String str = "";
			String stopWords = "。！？：；…~·#……&*（）——+=|、，“”‘’";
			stopWords += "\n\r \u3000\t";
			stopWords += stopWords + "!?:;~`!#^&*()+=\\|\"\"'',/";
			String[] chs = splitChars(this.text);
			for (int i = 0; i < chs.length; i++) {
				// Punctuation stays on the end of the current token, while whitespace becomes a
				// token of its own. For example, ab，cd ef gives ab，, cd, a space, and ef.
				if (stopWords.indexOf(chs[i]) == -1) {
					str += chs[i];
				} else {
					if (("\n\r \u3000\t").indexOf(chs[i]) == -1)
						str += chs[i];
					if (str.length() > 0) {
						tokens.add(str);
						str = "";
					}
					if (("\n\r \u3000\t").indexOf(chs[i]) != -1)
						tokens.add(chs[i]);
				}
			}
			if (str.length() > 0) {
				tokens.add(str);
			}
		}
		return tokens;
	}

	/**
	 * 分割为单个字符
	 */
	private static String[] splitChars(String s) {
		if (s == null)
			return null;
		String[] chars = null;
		int len = s.length();
		chars = new String[len];
		for (int i = 0; i < len; i++) {
			chars[i] = s.substring(i, i + 1);
		}

		return chars;
	}

	/**
	 * 获取分割后的数据
	 */
	public ArrayList getTokens() {
		return this.tokens;
	}
}
