package help.viewer.panes;

import javax.swing.JSplitPane;

/**
 * 帮助主框架的分割面板: 左侧为目录、索引和查询的标签页, 右侧为帮助页面 (FrameEdge 设置两侧组件、分割条的大小和位置,
 * 并监听分割条的移动).
 */
public class DialogConfig extends JSplitPane {

	/**
	 * 构造左右分割、拖动时即时重排的分割面板
	 */
	public DialogConfig() {
		super(JSplitPane.HORIZONTAL_SPLIT, true);
	}
}
