package emo.ebeans;

import java.awt.Color;

/**
 * 有关所有配色方案的变量.
 */
public class RUIConstants {
	/**
	 * 主要控件默认的线条颜色
	 */
	public static Color STANDARD_LINE_COLOR = new Color(0xd4d4d4);
	/**
	 * 主要控件默认的背景颜色.
	 */
	public static Color MAIN_PANEL_BACKGROUND = new Color(0xf0f0f0);
	/**
	 * 主要控件的更亮背景颜色(较白).
	 */
	public static Color COMP_BRIGHTER_BACKGROUND = new Color(0xffffff);
	/**
	 * 主要控件的正常背景颜色.
	 */
	public static Color COMP_NORMAL_BACKGROUND = new Color(0xe5e9ee);
	/**
	 * 主要控件的更暗背景颜色(较黑).
	 */
	public static Color COMP_DARKER_BACKGROUND = new Color(0xdee4ec);

	/**
	 * 激活状态下的内部结构标题颜色.
	 */
	public static Color INTERNAL_FRAME_TITLE_ACTIVE_COLOR = new Color(0x444444);
	/**
	 * 非激活状态下的内部结构标题颜色.
	 */
	public static Color INTERNAL_FRAME_TITLE_DEACTIVE_COLOR = new Color(0xb1b1b1);

	/**
	 * Starts as null; any code that paints with it has to handle null or assign it first.
	 */
	public static Color TASKPANE_SPLIT_LINE_COLOR = null;
	/**
	 * ETaskPane中分离条的颜色
	 */
	public static Color TASKPANE_SPLIT_COLOR 		= new Color(0x444444);
	/**
	 * WindowTabPane控件选中颜色
	 */
	public static Color WINDOWTAB_COLOR           = new Color(0x3488c9);

	/**
	 * WindowTabPane控件与选中颜色二者之间的分割线的颜色
	 */
	public static Color WINDOWTAB_BORDER_COLOR    = new Color(0xb6b8bb);

	/**
	 * WindowTabPane中文字填充色
	 */
	public static Color WINDOWTAB_FONT_COLOR      = new Color(0x505050);

	/**
	 * UserPanel的填充颜色.
	 */
	public static Color PANEL_BACKGROUND =
		new Color(0xf7f7f7);

	// ///////////////////////
	// /////组件变量
	/**
	 * SS_ROLLOVER_COLOR 表格下一组变量. :一级按钮悬停颜色值
	 */
	public static Color SS_ROLLOVER_COLOR =
		new Color(0xd8d8d8);
	/**
	 * SS_SELECTED_COLOR 表格下一组变量. :一级按钮选中颜色值
	 */
	public static Color SS_SELECTED_COLOR =
		new Color(0xc5c5c5);

	/**
	 * SS_PRESSED_COLOR 表格下一组变量. :一级按钮按下颜色值
	 */
	public static Color SS_PRESSED_COLOR =
		new Color(0x86bfa0);

	/**
	 * SS_TAB_COLOR  表格下一组变量. :选项卡背景颜色,包括激活和非激活编辑界面时
	 */
	public static Color SS_TAB_COLOR =
		new Color(0x167656);

	/**
	 * SS_FILETAB_COLOR   表格下一组变量. :文件选项卡背景颜色
	 */
	public static Color SS_FILETAB_COLOR =
		new Color(0x1b5d39);

	/**
	 * SS_FILETAB_ROLLOVER_COLOR
	 * 表格下一组变量. :文件选项卡悬停填充颜色值
	 */
	public static Color SS_FILETAB_ROLLOVER_COLOR =
		new Color(0x439467);

	/**
	 * SS_TAB_ROLLOVER_COLOR
	 * 表格下一组变量. :选项卡悬停颜色值
	 */
	public static Color SS_TAB_ROLLOVER_COLOR =
		new Color(0x439467);

	/**
	 * SS_HEAD_NOR_BACKGROUND
	 * 表格下一组变量. :正常状态填充颜色值
	 */
	public static Color SS_HEAD_NOR_BACKGROUND =
		new Color(0xe0e0e0);

	/**
	 * SS_HEAD_BORDER_NOR_COLOR
	 * 表格下一组变量. :正常状态边框颜色值
	 */
	public static Color SS_HEAD_BORDER_NOR_COLOR =
		new Color(0xababab);

	/**
	 * SS_HEAD_SELECT_BACK_COLOR
	 * 表格下一组变量. :选中时状态填充颜色值
	 */
	public static Color SS_HEAD_SELECT_BACK_COLOR =
		new Color(0xd3f0e0);
	/**
	 * SS_HEAD_CELLSELECT_BACK_COLOR
	 * 表格下一组变量. :点击单元格选中状态填充颜色值
	 */
	public static Color SS_HEAD_CELLSELECT_BACK_COLOR =
		new Color(0x217346);

	/**
	 * SS_HEAD_CELLSELECT_FONT_COLOR
	 * 表格下一组变量. :点击单元格选中状态字体填充颜色值
	 */
	public static Color SS_HEAD_CELLSELECT_FONT_COLOR =
		new Color(0x39c483);

	/**
	 * SS_SHEETTABBAR_ARROW_COLOR 表格下一组变量. :SheetTabBar组件向左或向右滚动箭头填充颜色值
	 */
	public static Color SS_SHEETTABBAR_ARROW_COLOR =
		new Color(0x57585c);
	/**
	 * SS_SHEETTABBAR_ARROW_ROLLOVER_COLOR
	 * 表格下一组变量. :SheetTabBar组件的滚动箭头悬停时填充颜色值
	 */
	public static Color SS_SHEETTABBAR_ARROW_ROLLOVER_COLOR =
		new Color(0x439467);

	/**
	 * SS_SHEETTABBAR_LINE_COLOR   表格下一组变量. :SheetTabBar组件非选中时边框填充颜色值
	 */
	public static Color SS_SHEETTABBAR_LINE_COLOR =
		new Color(0xababab);

	/**
	 * SS_SHEETTABBAR_SELECT_LINE_COLOR
	 * 表格下一组变量. :SheetTabBar组件选中时边框填充颜色值
	 */
	public static Color SS_SHEETTABBAR_SELECT_LINE_COLOR =
		new Color(0x88dcb5);

	/**
	 * SS_SHEETTABBAR_SELECT_FONT_COLOR
	 * 表格下一组变量. :SheetTabBar组件选中时字体填充颜色值
	 */
	public static Color SS_SHEETTABBAR_SELECT_FONT_COLOR =
		new Color(0x1d9150);

	/**
	 * SS_CORNER_TRIANGLE_COLOR
	 * 表格下一组变量. :角落小三角的颜色
	 */
	public static Color SS_CORNER_TRIANGLE_COLOR =
		new Color(0x57585c);

	/**
	 * SS_FORMULABAR_BORDER_COLOR
	 * 表格下一组变量. :FormulaBar组件的边框颜色值
	 */
	public static Color SS_FORMULABAR_BORDER_COLOR =
		new Color(0xc7c7c7);

	/**
	 * No initializer, so it is null until assigned.
	 */
	public static Color SS_SCROLL_TRACK_BACK_COLOR;

	/**
	 * SS_SCROLL_ARROW_COLOR
	 * 表格下一组变量. :滚动条箭头填充颜色
	 */
	public static Color SS_SCROLL_ARROW_COLOR =
		new Color(0x777777);

	/**
	 * SS_SPLIT_COLOR
	 * 表格下一组变量. :锁定区的分离线颜色
	 */
	public static Color SS_SPLIT_COLOR =
		new Color(0xd3d3d3);

	/**
	 * SS_ZOOM_ROLLOVER_COLOR
	 * 表格下一组变量. :ZoomSlider的滑块背景填充颜色
	 */
	public static Color SS_ZOOM_ROLLOVER_COLOR =
		new Color(0x88dcb5);

	/**
	 * SS_ZOOM_DISABLE_COLOR
	 * 表格下一组变量. :ZoomSlider的滑块'-'与'+'无法使用所填充的颜色
	 */
	public static Color SS_ZOOM_DISABLE_COLOR =
		new Color(0x09542b);

	/**
	 * SS_FILTER_BORDER_COLOR
	 * 表格下一组变量. :表格自动筛选器使用
	 */
	public static Color SS_FILTER_BORDER_COLOR =
		new Color(0xa6acb3);
	/**
	 * SS_FILTER_FILLTOP_COLOR
	 * 表格下一组变量. :表格自动筛选器使用
	 */
	public static Color SS_FILTER_FILLTOP_COLOR =
		new Color(0xfeffff);
	/**
	 * SS_FILTER_FILLBOTTOM_COLOR
	 * 表格下一组变量. :表格自动筛选器使用
	 */
	public static Color SS_FILTER_FILLBOTTOM_COLOR =
		new Color(0xeff2f7);
	/**
	 * WP_ROLLOVER_COLOR
	 * 文档一组变量. :一级按钮悬停颜色值
	 */
	public static Color WP_ROLLOVER_COLOR =
		new Color(0xd8d8d8);
	/**
	 * WP_SELECTED_COLOR
	 * 文档一组变量. :一级按钮选中颜色值
	 */
	public static Color WP_SELECTED_COLOR =
		new Color(0xc5c5c5);

	/**
	 * WP_PRESSED_COLOR
	 * 文档一组变量. :一级按钮按下颜色值
	 */
	public static Color WP_PRESSED_COLOR =
		new Color(0xa3bde3);

	/**
	 * WP_TAB_COLOR 文档一组变量. :选项卡背景颜色
	 */
	public static Color WP_TAB_COLOR =
		new Color(0x1082c1);

	/**
	 * WP_FILETAB_COLOR
	 * 文档一组变量. :文件选项卡背景颜色
	 */
	public static Color WP_FILETAB_COLOR =
		new Color(0x0a73ad);

	/**
	 * WP_FILETAB_ROLLOVER_COLOR
	 * 文档一组变量. :文件选项卡悬停填充颜色值
	 */
	public static Color WP_FILETAB_ROLLOVER_COLOR =
		new Color(0x2f9bd7);

	/**
	 * WP_TAB_ROLLOVER_COLOR
	 * 文档一组变量. :选项卡悬停颜色值
	 */
	public static Color WP_TAB_ROLLOVER_COLOR =
		new Color(0x2f9bd7);

	/**
	 * WP_PAGE_CORNER_COLOR 文档一组变量. :视图空白页四个角
	 */
	public static Color WP_PAGE_CORNER_COLOR;

	/**
	 * WP_SPLIT_BORDER_COLOR
	 * 文档一组变量. :拆分条边框颜色值
	 */
	public static Color WP_SPLIT_BORDER_COLOR =
		new Color(0x8e949a);

	/**
	 * WP_SPLIT_FILL_COLOR
	 * 文档一组变量. :拆分条填充颜色值
	 */
	public static Color WP_SPLIT_FILL_COLOR =
		new Color(0xf0f1f3);

	/**
	 * WP_SPLIT_DRAG_COLOR
	 * 文档一组变量. :拆分条拖动处显示的线颜色值
	 */
	public static Color WP_SPLIT_DRAG_COLOR =
		new Color(0xaaaaaa);

	/**
	 * WP_SCROLL_TRACK_BACK_COLOR
	 * 文档一组变量. :滚动条轨道背景颜色值
	 */
	public static Color WP_SCROLL_TRACK_BACK_COLOR =
		new Color(0xdfdfe0);

	/**
	 * WP_ZOOM_ROLLOVER_COLOR
	 * 文档一组变量. :ZoomSlider的滑块背景填充颜色
	 */
	public static Color WP_ZOOM_ROLLOVER_COLOR =
		new Color(0x66a9ff);

	/**
	 * WP_ZOOM_DISABLE_COLOR
	 * 文档一组变量. :ZoomSlider的滑块'-'与'+'无法使用所填充的颜色
	 */
	public static Color WP_ZOOM_DISABLE_COLOR =
		new Color(0x153b73);

	/**
	 * WP_STATUSBAR_ROLLOVER_COLOR
	 * 文档一组变量. :状态栏悬停时背景颜色
	 */
	public static Color WP_STATUSBAR_ROLLOVER_COLOR =
		new Color(0xe0e0e0);

	/**
	 * WP_STATUSBAR_SELECT_COLOR
	 * 文档一组变量. :状态栏选中时状态背景颜色
	 */
	public static Color WP_STATUSBAR_SELECT_COLOR =
		new Color(0xcccccc);

	/**
	 * WP_RULER_CONTENTRECT_COLOR
	 * 文档一组变量. :ruler所表示的content区填充的颜色
	 */
	public static Color WP_RULER_CONTENTRECT_COLOR =
		new Color(0xd4d7db);

	/**
	 * PG_ROLLOVER_COLOR
	 * 演示一组变量. :一级按钮悬停颜色值
	 */
	public static Color PG_ROLLOVER_COLOR =
		new Color(0xd8d8d8);

	/**
	 * PG_SELECTED_COLOR
	 * 演示一组变量. :一级按钮选中颜色值
	 */
	public static Color PG_SELECTED_COLOR =
		new Color(0xc5c5c5);

	/**
	 * PG_PRESSED_COLOR
	 * 演示一组变量. :一级按钮按下颜色值
	 */
	public static Color PG_PRESSED_COLOR =
		new Color(0xf5ba9d);

	/**
	 * PG_FILETAB_COLOR
	 * 演示一组变量. :文件选项卡背景颜色
	 */
	public static Color PG_FILETAB_COLOR = new Color(0xae4203);

	/**
	 * PG_TAB_COLOR  演示一组变量. :选项卡背景颜色,包括激活和非激活编辑界面时
	 */
	public static Color PG_TAB_COLOR =
		new Color(0xce5d1b);

	/**
	 * PG_FILETAB_ROLLOVER_COLOR
	 * 演示一组变量. :文件选项卡悬停填充颜色值
	 */
	public static Color PG_FILETAB_ROLLOVER_COLOR =
		new Color(0xef8e55);

	/**
	 * PG_TAB_ROLLOVER_COLOR
	 * 演示一组变量. :选项卡悬停颜色值
	 */
	public static Color PG_TAB_ROLLOVER_COLOR = new Color(0xef8e55);

	/**
	 * PG_SPLIT_DRAG_COLOR
	 * 演示一组变量. :拆分条拖动处显示的线颜色值
	 * 这个就是(拖动线的颜色)
	 */
	public static Color PG_SPLIT_DRAG_COLOR = new Color(0xaaaaaa);

	/**
	 * PG_SLIDE_BORDER_COLOR 演示一组变量. :相对SlidePanel的内容边框
	 */
	public static Color PG_SLIDE_BORDER_COLOR =
		new Color(0xc1c1c1);

	/**
	 * PG_NOSLIDE_BACK_COLOR 演示一组变量. :SlidePane中没有Slide的界面背景色
	 */
	public static Color PG_NOSLIDE_BACK_COLOR =
		new Color(0xd0d4dd);

	/**
	 * PG_NOSLIDE_FONT_COLOR 演示一组变量. :SlidePane中没有Slide的界面提示字体色
	 */
	public static Color PG_NOSLIDE_FONT_COLOR =
		new Color(0x2c2c2c);

	/**
	 * PG_NOSLIDE_BORDER_COLOR 演示一组变量. :SlidePane中提示提示线条颜色
	 */
	public static Color PG_NOSLIDE_BORDER_COLOR =
		new Color(0x77797e);

	/**
	 * PG_SELECTSLIDE_LOSTFOCUS_BORDER_COLOR
	 * :演示一组变量. :选中的Slide失去焦点时的边框颜色
	 */
	public static Color PG_SELECTSLIDE_LOSTFOCUS_BORDER_COLOR =
		new Color(0xfdbc86);
	/**
	 * PG_SELECTSLIDE_GAINFOCUS_BORDER_COLOR
	 * 演示一组变量. :选中的Slide获得焦点时的边框颜色
	 */
	public static Color PG_SELECTSLIDE_GAINFOCUS_BORDER_COLOR =
		new Color(0xfb8f36);

	/**
	 * PG_SELECTSLIDE_ROLLOVER_BORDER_COLOR
	 * 演示一组变量. :选中的Slide经过时的边框颜色
	 */
	public static Color PG_SELECTSLIDE_ROLLOVER_BORDER_COLOR =
		new Color(0xd67a2e);

	/**
	 * PG_UNSELECTSLIDE_ROLLOVER_BORDER_COLOR
	 * 演示一组变量. :未被选中的Slide经过时的边框颜色
	 */
	public static Color PG_UNSELECTSLIDE_ROLLOVER_BORDER_COLOR =
		new Color(0x57585c);

	/**
	 * PG_UNSELECTSLIDE_NUMBER_COLOR
	 * 演示一组变量. :未被选中的Slide显示页码时的字体颜色
	 */
	public static Color PG_UNSELECTSLIDE_NUMBER_COLOR =
		new Color(0x666660);

	/**
	 * PG_SELECTSLIDE_NUMBER_COLOR
	 * 演示一组变量. :选中的Slide显示页码时的字体颜色
	 */
	public static Color PG_SELECTSLIDE_NUMBER_COLOR =
		new Color(0xd67a2e);

	/**
	 * PG_SCROLL_TRACK_BACK_COLOR
	 * 演示一组变量. :滚动条轨道背景颜色值
	 */
	public static Color PG_SCROLL_TRACK_BACK_COLOR =
		new Color(0xebebeb);

	/**
	 * PG_PLACEHOLDER_BORDER_COLOR
	 * 演示一组变量. :背景占位框的色彩
	 */
	public static Color PG_PLACEHOLDER_BORDER_COLOR =
		new Color(0x7f7f7f);

	/**
	 * PG_ZOOM_ROLLOVER_COLOR
	 * 演示一组变量. :ZoomSlider的滑块背景填充颜色
	 */
	public static Color PG_ZOOM_ROLLOVER_COLOR =
		new Color(0xfdbc86);

	/**
	 * PG_ZOOM_DISABLE_COLOR
	 * 演示一组变量. :ZoomSlider的滑块'-'与'+'无法使用所填充的颜色
	 */
	public static Color PG_ZOOM_DISABLE_COLOR =
		new Color(0x7d2914);

	/**
	 * PG_STATUSBAR_ROLLOVER_COLOR
	 * 演示一组变量. :状态栏悬停时背景颜色
	 */
	public static Color PG_STATUSBAR_ROLLOVER_COLOR =
		new Color(0xe0e0e0);

	/**
	 * PG_STATUSBAR_SELECT_COLOR
	 * 演示一组变量. :状态栏选中时状态背景颜色
	 */
	public static Color PG_STATUSBAR_SELECT_COLOR =
		new Color(0xcccccc);

	/**
	 * PG_THEME_DEFAULT_BORDER_COLOR
	 * 演示一组变量. :主题默认的边框颜色
	 */
	public static Color PG_THEME_DEFAULT_BORDER_COLOR =
		new Color(0xd2d2d2);

	/**
	 * PG_TOOLTIP_BORDER_COLOR 悬停提示文字框的边框颜色.
	 */
	public static Color PG_TOOLTIP_BORDER_COLOR = new Color(0x57585c);

	/**
	 * PG_TOOLTIP_FILLCOLOR  悬停提示文字框的填充颜色.
	 */
	public static Color PG_TOOLTIP_FILLCOLOR = new Color(0xffffff);

	/**
	 * PG_COMMENT_ROLLOVER_COLOR
	 * 演示一组变量. :批注悬停颜色
	 */
	public static Color PG_COMMENT_ROLLOVER_COLOR =
		new Color(0xfdbc86);
	/**
	 * PG_COMMENT_SELECT_COLOR
	 * 演示一组变量. :批注选中颜色
	 */
	public static Color PG_COMMENT_SELECT_COLOR =
		new Color(0xfdd6b6);
	/**
	 * PG_COMMENT_BORDER_COLOR
	 * 演示一组变量. :批注边框颜色
	 */
	public static Color PG_COMMENT_BORDER_COLOR =
		new Color(0xf0914b);

	/**
	 * PG_PAGEBUTTON_ROLLOVER_COLOR
	 * 演示一组变量. :翻页按钮的悬停色
	 */
	public static Color PG_PAGEBUTTON_ROLLOVER_COLOR =
		new Color(0xcccccc);

	/**
	 * PG_PAGEBUTTON_PRESSED_COLOR
	 * 演示一组变量. :翻页按钮的按下色
	 */
	public static Color PG_PAGEBUTTON_PRESSED_COLOR =
		new Color(0xc2c2c2);

	/**
	 * The DEFAULT_ colors have the same values as the WP_ colors of the same role. All fields are
	 * public and not final, so they can be reassigned at runtime. Code should read them when
	 * painting instead of caching them.
	 */
	public static Color DEFAULT_FILETAB_COLOR =
		new Color(0x1082c1);

	public static Color DEFAULT_TAB_COLOR =
		new Color(0x1082c1);

	public static Color DEFAULT_FILETAB_ROLLOVER_COLOR =
		new Color(0x2f9bd7);

	public static Color DEFAULT_TAB_ROLLOVER_COLOR =
		new Color(0x2f9bd7);
}
