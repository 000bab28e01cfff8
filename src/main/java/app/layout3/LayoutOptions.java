/*
 * Holds the fixed label, mnemonic and index tables used by the layout dialogs. unitNames is
 * derived once at class load from wrapTypeLabels.
 */
package app.layout3;

/**
 * A class to manage layout options strings and so on.
 * 
 *
 */
public class LayoutOptions {

	/**
	 * Each label ends with a three-character "(X)" mnemonic suffix; its letter matches the same
	 * position in alignCodes.
	 */
	public static final String[] wrapTypeLabels = { "四周型(Q)", "紧密型(T)", "穿越型(H)",
			"上下型(O)", "衬于文字下方(B)", "浮于文字上方(F)", "嵌入型(I)" };
	/**
	 * Display order of the wrap types: position i shows wrapTypeLabels[altIndexMap[i]].
	 */
	public static final int[] altIndexMap = { 6, 0, 1, 4, 5, 2, 3 };
	public static final String[] unitNames;

	private static final int UNIT_MODE = 1;
	static {
		
		// 去掉快捷键后缀的名称
		int count = wrapTypeLabels.length;
		// UNIT_MODE is 1, so the first branch runs and each name loses its last three characters.
		// For example, i = 0 maps to "嵌入型(I)", which becomes "嵌入型".
		unitNames = new String[count];
		switch (UNIT_MODE) {
		case 1:
		    case 2:
		    	case 3:
		    	case 4:
	    
			for (int i = 0; i < count; i++)
				unitNames[i] = wrapTypeLabels[altIndexMap[i]].substring(0, wrapTypeLabels[altIndexMap[i]].length() - 3);
			break;
			default:
			for (int i = 0; i < count; i++)
				unitNames[i] = wrapTypeLabels[altIndexMap[i]];
 		}
	}

	public static final char[] alignCodes = { 'Q', 'T', 'H', 'O', 'B', 'F', 'I' };

	/**
	 * The codes of alignCodes at the indexes in altIndexMap2: alignCodes[6]='I', [0]='Q', [1]='T',
	 * [4]='B', [5]='F'.
	 */
	public static final char[] altCodes = { 'I', 'Q', 'T', 'B', 'F' };
	public static final int[] altIndexMap2 = { 6, 0, 1, 4, 5 };

	/**
	 * Inverse of altIndexMap2: for a wrapTypeLabels index it gives the position in the five-entry
	 * list, or -1 for the two types left out. For example, index 4 gives 3.
	 */
	public static final int[] altTypeMap = { 1, 2, -1, -1, 3, 4, 0 };


	public static final String[] alignLabels = { "左对齐(L)", "居中(C)", "右对齐(R)",
			"其他(O)" };  

	public static final char[] alignKeys = { 'L', 'C', 'R', 'O' }; 

	public static final String[] alignPrompts = { "对齐方式(A):", "书籍版式(B):",
			"绝对位置(P):", "相对位置(R):" };

	public static final char[] alignPromptKeys = { 'A', 'B', 'P', 'R' };

	public static final String[] alignNames = { "左对齐", "居中", "右对齐" };

	public static final String[] pageElements = { "页边距", "页面", "栏", "字符",
			"左边距", "右边距", "内边距", "外边距" };

	public static final String[] pageElementsShort = { "页边距", "页面", "左边距",
			"右边距", "内边距", "外边距" };

	public static final String[] insideOutside = { "内部", "外部" };
	public static final String[] pageOptions = { "页边距", "页面" };

	public static final String[] relationPrompts = { "对齐方式(G):", "绝对位置(S):",
			"相对位置(I):" };

	public static final char[] relationKeys = { 'G', 'S', 'I' };

	public static final String[] verAlignLabels = { "顶端对齐", "居中", "下对齐", "内部",
			"外部" };

	public static final String[] verGapLabels = { "页边距", "页面", "行", "上边距",
			"下边距", "内边距", "外边距" };

	public static final String[] verParaLabels = { "页边距", "页面", "段落", "行",
			"上边距", "下边距", "内边距", "外边距" };

	public static final String[] verOptionLabels = { "页边距", "页面", "上边距",
			"下边距", "内边距", "外边距" };

	public static final String[] wrapLabels = { "两边(S)", "只在左侧(L)",
			"只在右侧(R)", "只在最宽的一侧(A)" };

	public static final char[] wrapKeys = { 'S', 'L', 'R', 'A' };

	public static final String[] verPrompts = { "上(P):", "下(M):", "左(E):",
			"右(G):" };


	public static final char[] verKeys = { 'P', 'M', 'E', 'G' };
}
