/*
 * Handles a click on a chart toolbar menu item. It finds the enclosing ChartMenuButton through the
 * manager and reads that button's selected index and target chart shape. It then sends the chart's
 * ChartObject an editor option chosen by this action's index. Finally it asks the manager to
 * resync every button with fitSize(o, 1).
 */
package chart.toolbar;

import emo.ebeans.EAction;
import emo.ebeans.EMenuItem;
import emo.interfaces.graphics.ISolidObject;

import app.chart.data.ChartObject;

import java.awt.event.ActionEvent;

class ChartMenuAction extends EAction {
	int index;//动作ID，标识是哪一个动作
	final ChartMenuManager manager;//编辑事件管理者

	//构造函数，传递参数
	public ChartMenuAction(ChartMenuManager manager, int index) {
		this.manager=manager;//编辑事件的管理者
		this.index = index;//这个动作的ID（0是"图表元素"）
	}

	//处理单击事件
	@Override
	public void actionPerformed(ActionEvent e) {
		EMenuItem item = (EMenuItem) e.getSource();
		ChartMenuButton button = this.manager.findMenuButton(item);//查找这个菜单项所在的InstantBar工具条
		if (button == null) {
			return;
		}
		int state = button.getWindowState();//获取该工具条当前选中的序号
		// A button at selected index 2 makes the click do nothing.
		if(state == 2) {
			return;
		}
		ISolidObject o = (ISolidObject) button.getWindowSize();//工具条对应的图表控件
		ChartObject data = (ChartObject) o.getDataByPointer();//获取图表对象
		switch(index) {
			case 0: // 图表元素
				if(state == 0) {
					data.invokeEditorOption(7, null);
					data.invokeEditorOption(1, button);
					break;
				}
				data.invokeEditorOption(4, button);
				break;
			case 1: // 样式
				data.invokeEditorOption(2, button);
				break;
			case 2: // 数据源
				data.invokeEditorOption(3, button);
				break;
		}
		this.manager.fitSize(o, 1);
	}
}
