/*
 * Keeps up to ten recently used colours, most recent first, and stores them as RGB ints through a
 * SheetContext. getInstance shares one static instance and rebuilds it whenever the resolved
 * context is a different object from the cached one. recentColorSet marks filled slots, and the
 * count is the length of its leading run of true values. addRecentColor saves the list to the
 * cached context after every change.
 */
package app.color.picker;

import app.view.layout.SheetContext;
import emo.doors.Document2;
import emo.system.ActionInfo;
import emo.system.AppContext2;

import java.awt.Color;

/**
 * 最近使用的颜色集合
 */

public class RecentColors {
	
	public static RecentColors instance;
	private static Document2 document;
	private static SheetContext cachedSource;
	
	//最近使用颜色颜色数组，可以对该数组进行扩充
	private Color[] recentColors = new Color[10];
	private boolean[] recentColorSet = new boolean[10];

	/**
	 * Returns null when there is no current document. Otherwise the context is asked for only
	 * through the action info of an application of type 2, and it stays null on any other path.
	 */
	public static RecentColors getInstance(AppContext2 _appContext) {
		SheetContext context = null;

		if (_appContext != null) {
			Document2 document = _appContext.getDocumentManager().getCurrent();
			if (document == null) {
				return null;
			}
			ActionInfo info = document.getApp().getMainControl().actionInfo;
			if (info != null && document.getApp().getApplicationType() == 2) {
					Object _var = info.perform(46, null);
					if (_var instanceof SheetContext) {
						context = (SheetContext) _var;
					}
			}
		}

		// Contexts are compared by reference, so any different context object replaces the shared
		// instance and its colours.
		if (instance == null || cachedSource != context) {
			instance = new RecentColors(context);
			cachedSource = context;
		}
		return instance;
	}

	public RecentColors(SheetContext source) {
		loadColorsUntilEmpty(source);
	}

	//添加颜色进入 最近使用颜色区域
	public void addRecentColor(Color color) {
		// A repeat is found only among the counted slots, and the last match wins. A null colour
		// never matches, so it is inserted as new.
		int index = -1;
		int num = countRecentColors();
		
		for (int i = 0; i < num; i++) {
			if ( color!= null && color.equals(recentColors[i]) ) {
				index = i;
			}
		}

		// For a new colour all ten slots shift down, slot 9 drops out and the colour goes in
		// front. For example, [A,B,C] plus D becomes [D,A,B,C], with slot 3 now marked and a count
		// of 4.
		if (index == -1) {
			for (int i = 9; i > 0; i--) {
				recentColors[i] = recentColors[i - 1];
			}
			recentColors[0] = color;
			if (countRecentColors() < 10)	//如果个数还少于10，有效颜色个数加一
				recentColorSet[countRecentColors()] = true;
		} else {	
			// For a repeat, only the slots above it shift, so adding B to [A,B,C] gives [B,A,C]
			// and the count stays 3.
			for (int i = index; i > 0; i--) {
				recentColors[i] = recentColors[i - 1];
			}
			recentColors[0] = color;
		}

		saveColors(cachedSource);
	}
	
	//有效颜色个数，遇到值为false的数据为值数组的终点
	public int countRecentColors() {
		for (int i = 0; i < 10; i++) {
			if (!recentColorSet[i])
				return i;
		}
		return 10;
	}

	//获取最近使用的颜色
	public Color[] getRecentColors() {
		//有效个数
		Color[] _colors = new Color[countRecentColors()];
		int _count = 0;
		//重新排列颜色
		for (int i = 0; i < 10; i++) {
			if (recentColorSet[i]) {
				_colors[_count++] = recentColors[i];
			}
		}
		return _colors;
	}

	//保存颜色
	public void saveColors(SheetContext source) {
		// The array always has ten entries. Slots past the count, or holding null, stay 0, and
		// loadColorsUntilEmpty treats that 0 as the end. Opaque colours never give 0 because
		// getRGB includes the alpha bits.
		int[] _colors = recentColors != null ? new int[recentColors.length]
				: null;
		int _count = countRecentColors();
		for (int i = 0; i < _count; i++)
			if (recentColors[i] != null)
				_colors[i] = recentColors[i].getRGB();
		source.setRecentColorValues(_colors);
	}

	//读取最近颜色
	public void loadColors(SheetContext source) {
		Object _int = null;
		int[] _colors = source.getRecentColorValues();
		for (int i = 0; i < 10; i++) {
			if (_colors != null && i < _colors.length) {
				recentColors[i] = new Color(Integer.valueOf(_colors[i])
						.intValue());
				recentColorSet[i] = true;
			} else {
				recentColors[i] = null;
			}
		}
	}

	/**
	 * Stops at the first 0 value and leaves that slot and all later slots as they were, so a saved
	 * list of three colours loads back as exactly three.
	 */
	public void loadColorsUntilEmpty(SheetContext source) {
		Object _int = null;
		int[] _colors = source.getRecentColorValues();
		for (int i = 0; i < 10; i++) {
			if (_colors != null && i < _colors.length) {
				if (_colors[i] == 0)
					return;
				recentColors[i] = new Color(Integer.valueOf(_colors[i])
						.intValue());
				recentColorSet[i] = true;
			} else {
				recentColors[i] = null;
			}
		}
	}

	public boolean isFirstColorSet() {
		if (recentColorSet != null && recentColorSet[0])
			return true;
		else
			return false;
	}
}
