/*
 * Static helpers for the formula code: string lookup, token type names, reciprocal trigonometric
 * and hyperbolic functions and their inverses built from java.lang.Math with standard identities,
 * logarithms, a check for type codes that swap axes, and trimming of decimal strings.
 */
package shape.calc;

/**
 * 算法计算的常用函数集合。
 */
public class MathUtil{

	/*************************************************
	 * 查找字符串在数组中的下标。
	 *
	 * @param  txt    字符串。
	 * @param  items  字符串数组。
	 * @return 字符串在数组中的下标，找不到时为-1。
	 *************************************************/
	public static final int indexOfString(String txt, String[] items) {
		// The first match wins, so duplicates report the lowest index; a null txt never matches,
		// and a null slot throws.
		int n = items.length;
		for (int i = 0; i < n; i++) {
			if (items[i].equals(txt)) {
				return i;
			}
		}
		return -1;
	}

	/***********************************************
	 * 获得类型名称。
	 * @param type 类型。
	 * @return 类型名称。
	 ***********************************************/
	public static String typeName(byte type) {
		// Codes 1 and 2 share one name; 3 and any unlisted code give an empty string.
		switch (type) {
			case 0: {
				return "变量";
			}
			case 1:
			case 2: {
				return "数字";
			}
			case 4: {
				return "函数";
			}
			case 5: {
				return "操作符";
			}
			case 6: {
				return "逗号";
			}
			case 7: {
				return "开括号";
			}
			case 8: {
				return "闭括号";
			}
			default: {
				return "";
			}
		}
	}

	/**
	 * Double division, so cot(0) gives infinity rather than an exception; the same holds for the
	 * other reciprocals.
	 */
	public static double cot(double x) {
		return 1 / Math.tan(x);
	}

	public static double sec(double x) {
		return 1 / Math.cos(x);
	}

	public static double csc(double x) {
		return 1 / Math.sin(x);
	}

	public static double arccot(double x) {
		return Math.atan(1 / x);
	}

	public static double arcsec(double x) {
		return Math.acos(1 / x);
	}

	public static double arccsc(double x) {
		return Math.asin(1 / x);
	}

	public static double sinh(double x) {
		return (Math.pow(Math.E, x) - Math.pow(Math.E, -x)) / 2;
	}

	public static double cosh(double x) {
		return (Math.pow(Math.E, x) + Math.pow(Math.E, -x)) / 2;
	}

	public static double tanh(double x) {
		return sinh(x) / cosh(x);
	}

	public static double coth(double x) {
		return cosh(x) / sinh(x);
	}

	public static double sech(double x) {
		return 2 / (Math.pow(Math.E, x) + Math.pow(Math.E, -x));
	}

	public static double csch(double x) {
		return 2 / (Math.pow(Math.E, x) - Math.pow(Math.E, -x));
	}

	public static double asinh(double x) {
		return Math.log(x + Math.sqrt(x * x + 1));
	}

	public static double acosh(double x) {
		// Defined for x of at least 1; below that sqrt gives NaN.
		return Math.log(x + Math.sqrt(x * x - 1));
	}

	public static double atanh(double x) {
		// x = 1 gives infinity and |x| > 1 gives NaN.
		return Math.log((1 + x) / (1 - x)) / 2;
	}

	public static double arccoth(double x) {
		return atanh(1 / x);
	}

	public static double arcsech(double x) {
		return acosh(1 / x);
	}

	public static double arccsch(double x) {
		return asinh(1 / x);
	}

	// 自然对数。
	public static double log2(double x) {
		return Math.log(x) / Math.log(Math.E);
	}

	public static double log10(double x) {
		return Math.log(x) / Math.log(10);
	}

	public static double logBase(double base, double x) {
		return Math.log(x) / Math.log(base);
	}

	/***************************************************************
	 * 是否为自变量与因变量坐标对调的图形类型。
	 *
	 * @param type 图形类型。
	 * @return 是否为坐标对调的图形类型。
	 ***************************************************************/
	public static final boolean isRangeType(int type) {
		// build and applyAxisRange both use this to decide whether the variable runs along the
		// vertical axis.
		return type == 13
				|| type == 15
				|| type == 6
				|| type == 7
				|| type == 10
				|| type == 11;
	}

	/************************************************************************
	 * 去掉数字字符串小数点后的无效0。
	 *
	 * @param text  原字符串。
	 * @param point 应具有的最多小数位数。
	 * @return 去掉无效0后的字符串。
	 ***********************************************************************/
	public static final String trimTrailingZeros(String text, int point) {
		// Scans from the end for '.', counting the digits after it; decimals beyond point are cut
		// off, not rounded, and then trailing zeros and a bare point are dropped; a string without
		// '.' comes back unchanged.
		int shl = 0;	// 小数点后的位数
		int j = text.length();
		boolean  changed = false;$loop:
		while (--j >= 0) {
			if (text.charAt(j) == '.') {
				if (shl > point) {
					shl = point; changed = true;
				}
				int k = shl + j;
				// Example: "12.3400" with point 3 gives shl 4, capped to 3, so k = 5 holds '0' and
				// steps back to '4', giving "12.34"; "5.0" with point 0 gives k == j, so the point
				// goes too, giving "5".
				while (text.charAt(k) == '0') {
					--k; changed = true;
				}
				if (k == j) {
					--k; changed = true;
				}
				if (changed) {
					text = text.substring(0, k + 1);
				}
				break $loop;
			}
			++shl;
		}
		return text;
	}
}
