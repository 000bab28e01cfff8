/*
 * Supplies and drives the three chart toolbar buttons as a SizeList. getSizes lazily builds them
 * at list positions 0, 1 and 2, each wired to a ChartMenuAction of the same index and to this
 * manager. fitSize, called by the registry and by the actions, syncs the buttons' selected indexes
 * with the chart's editor state, chosen by an action code. Code 1 indexes the list without checks,
 * so getSizes must have run first.
 */
package chart.toolbar;

import emo.ebeans.EMenuItem;
import emo.interfaces.graphics.ISize;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import app.chart.data.ChartObject;
import app.shape.ShapeObject;
import doc.edit.ShapeEditor;
import app.view.layout.SizeList;
import app.view.layout.ToolWindow;

import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

public class ChartMenuManager implements SizeList
{

	private List tools;

	private AppContext2 context;

	public ChartMenuManager(AppContext2 context)
	{
		this.context = context;
	}

	@Override
	public List getSizes()
	{
		if (this.tools == null)
		{
			this.tools = new ArrayList();
		}
		// Rebuilt when the list is empty or its first slot is null; the buttons start with no
		// target shape and at index 0.
		if ((this.tools.size() == 0) || (this.tools.get(0) == null))
		{
			ToolWindow tool = new ChartMenuButton(this.context, null, "\u56fe\u8868\u5143\u7d20", new int[]
			{ 6734, 6737, 6740 }, 0);
			tool.setAction(new ChartMenuAction(this, 0));
			tool.setSizeList(this);
			this.tools.add(0, tool);

			tool = new ChartMenuButton(this.context, null, "\u56fe\u8868\u6837\u5f0f", new int[]
			{ 6735, 6738, 6735 }, 0);
			tool.setAction(new ChartMenuAction(this, 1));
			tool.setSizeList(this);
			this.tools.add(1, tool);

			tool = new ChartMenuButton(this.context, null, "\u56fe\u8868\u6570\u636e\u6e90", new int[]
			{ 6736, 6739, 6741 }, 0);
			tool.setAction(new ChartMenuAction(this, 2));
			tool.setSizeList(this);
			this.tools.add(2, tool);
		}
		return this.tools;
	}

	private ToolWindow getItem(int paramInt)
	{
		if ((this.tools != null) && (paramInt < this.tools.size()))
		{
			return (ToolWindow) this.tools.get(paramInt);
		}
		return null;
	}

	@Override
    public boolean fitSize(ISize paramObject, int action)
	{
		ToolWindow tool = null;
		switch(action) {
			case 0:
				if(paramObject != null) {
					ISolidObject solidObject = (ISolidObject)paramObject;
					// Code 0 rejects anything but a top-level chart. It returns whether the editor
					// has a fill mode of 0 or more and is not ready, and the registry creates a
					// layer only when this is true.
					if (!(solidObject.getDataByPointer() instanceof ChartObject) || (solidObject.getParentObject())!= null) return false;
					ChartObject co = (ChartObject) solidObject.getDataByPointer();//图表控件对象
					ShapeEditor editor = co.getTool();
					boolean flag0 = (editor.getFillMode() >= 0) && (!editor.isReady());
					// A first button left at index 1 is reset through option 4 when that test
					// fails or option 11 yields null.
					if (((!flag0) || (co.invokeEditorOption(11, null) == null)) && (this.tools != null) && (((ToolWindow) this.tools.get(0)).getWindowState() == 1))
					{
						co.invokeEditorOption(4, this.tools.get(0));
					}
					return flag0;
				}
				break;
			case 1:
				if(paramObject != null) {
					ISolidObject solidObject = (ISolidObject)paramObject;
					if (!(solidObject.getDataByPointer() instanceof ChartObject))
					{
						return true;
					}
					ChartObject co = (ChartObject) solidObject.getDataByPointer();//图表对象
					// Code 1: if option 8 is true, the first and third buttons move to index 2,
					// where ChartMenuAction does nothing. Otherwise the first takes 1 when option
					// 11 is non-null (after passing itself to option 10) or else 0, and the other
					// two take 0.
					if (((Boolean) co.invokeEditorOption(8, null)).booleanValue())
					{
						ToolWindow tool1 = (ToolWindow) this.tools.get(0);
						tool1.setWindowProperty(3, Integer.valueOf(2));
						ToolWindow tool2 = (ToolWindow) this.tools.get(2);
						tool2.setWindowProperty(3, Integer.valueOf(2));
					}
					else
					{
						Object editor = co.invokeEditorOption(11, null);
						if (editor != null)
						{
							co.invokeEditorOption(10, this.tools.get(0));
						}
						ToolWindow tool1 = (ToolWindow) this.tools.get(0);
						tool1.setWindowProperty(3, Integer.valueOf(editor != null ? 1 : 0));
						tool1 = (ToolWindow) this.tools.get(1);
						tool1.setWindowProperty(3, Integer.valueOf(0));
						tool1 = (ToolWindow) this.tools.get(2);
						tool1.setWindowProperty(3, Integer.valueOf(0));
					}
				}
				return true;
			case 2:
				if(paramObject != null) {
					// Code 2 sends the first button to option 10 at index 1, otherwise to option
					// 4, as null if it is missing.
					tool = getItem(0);
					ChartObject co = (ChartObject)((ISolidObject)paramObject).getDataByPointer();//图表对象
					if ((tool != null) && (tool.getWindowState() == 1)){
						co.invokeEditorOption(10, tool);
					}
					else {
						co.invokeEditorOption(4, tool);
					}
				}
				return true;
			case 3:
				if (paramObject != null)
				{
					// Code 3 with a shape returns true only if the first button is at index 1. In
					// that case it sends option 4 when isWindowVisible is false; otherwise it
					// returns false.
					if ((this.tools != null) && (((ToolWindow) this.tools.get(0)).getWindowState() == 1))
					{
						ToolWindow tool1 = (ToolWindow) this.tools.get(0);
						if ((!(tool1.isWindowVisible())) && (tool1.getWindowState() == 1))
						{
							ChartObject co = (ChartObject) ((ISolidObject) paramObject).getDataByPointer();
							co.invokeEditorOption(4, tool1);
						}
						return true;
					}
					break;
				}
				else//未指定图表控件时，遍历所有工具项
				{
					// Without a shape, each index-0 action button at state 1 has option 4 sent
					// with null to its own target chart.
					int i = 0;
					if ((this.tools != null) && (i = this.tools.size()) > 0) {
						for (int j = i - 1; j >= 0; j--) {
							ToolWindow item = (ToolWindow) this.tools.get(j);
							int actionIndex = ((ChartMenuAction) item.getAction()).index;
							int state = item.getWindowState();
							//“图表元素”选项状态为1
							if ((actionIndex == 0) && (state == 1)) {
								ISolidObject localShapeObject = (ISolidObject) item.getWindowSize();
								if (localShapeObject != null) {
									((ChartObject) ((ShapeObject) localShapeObject).getDataByPointer())
											.invokeEditorOption(4, null);
								}
							}
						}
					}
				}
				return true;
		}
		return false;
	}

	@Override
	public void clearSizes() {
		int i = 0;
		if ((this.tools != null) && (i = this.tools.size()) > 0) {
			// Same scan as code 3 without a shape, then each button is disposed, the list emptied
			// and the context nulled.
			for (int j = i - 1; j >= 0; j--) {
				ToolWindow item = (ToolWindow) this.tools.get(j);
				int actionIndex = ((ChartMenuAction) item.getAction()).index;
				int state = item.getWindowState();
				//“图表元素”选项状态为1
				if ((actionIndex == 0) && (state == 1)) {
					ISolidObject localShapeObject = (ISolidObject) item.getWindowSize();//工具项对应的图表控件对象
					if (localShapeObject != null) {
						((ChartObject) ((ShapeObject) localShapeObject).getDataByPointer()).invokeEditorOption(
								4, null);
					}
				}
				item.dispose();//释放工具条资源
			}
			this.tools.clear();
		}
		this.context = null;
	}

	// 由菜单项的父容器查找所在的ChartMenuButton
	final ChartMenuButton findMenuButton(EMenuItem item)
	{
		// A null item, or one without a parent, gives null; a direct ChartMenuButton parent is
		// returned.
		if (item != null)
		{
			Container container;
			do
			{
				container = item.getParent();
			}
			while ((container != null) && (!(container instanceof ChartMenuButton)));
			return (container != null) && ((container instanceof ChartMenuButton)) ? (ChartMenuButton) container : null;
		}
		return null;
	}
}
