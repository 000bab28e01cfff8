package emo.ebeans.data;

import emo.ebeans.EAction;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import app.codes.ui.AnimationListCell;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * 带滚轮功能的界面菜单
 */
public class MenuScroll extends EPanel implements ActionListener, Runnable{

	//数据内容
	public MenuData data;

	//相关的资源与动作
	IResource resource;
	EAction action;

	//该界面菜单的数据类型定义
	Object[] groupData;

	//各数据类型组件的索引及个数
	int[] offsetCountInfo;

	//该界面的所有组件
	EMenuItem[] allItems;

	//当前开始行,行数,列数,最少列数,设定列数
	private int start, rows, columns, minColumns, columnsSet;

	//点下箭头的位置,光标位置
	private int pressed, rollover;

	//箭头可用与否
	private boolean upEnabled, downEnabled;

	//是否处理过弹出菜单事件
	private int popupFlag;

	//组件大小
	private int itemSize, layoutRows;

	//滚动专用
	private Timer scrollTimer;

	//是否确定可见
	private boolean ensureVisible;

	//是否设定为隐藏
	private boolean hidden;

	//布局状态
	private int lastWidth, layoutFlags;

	public MenuScroll(IResource r, MenuData d){
		resource = r;
		data = d;
		Action ao = d.getAction();
		if (ao instanceof EAction){
			action = (EAction)ao;
			action.addListener(this);
			if ((d.flag & 0x800) != 0)
				hidden = d.isZeroSize(r, ao);
		}
		rollover = pressed = -1;
		if ((d.flag & 0x8000) != 0){ //百位以上为最少列数,后两位为列数
			int val = d.getElement(1);
			minColumns = val / 100;
			columns = val % 100;
		}
		enableEvents(0x30);

		groupData = MenuItemData.getComponents(d.getCompElements(0), r, d.getPluginIndex(), 16640);
		initialize(false);
	}

	private void initialize(boolean checkRights){
		int i = groupData != null ? groupData.length : 0;
		EMenuItem[] oldItems = allItems;
		if (oldItems != null)
			super.removeAll();
		int[] dataArray = offsetCountInfo;
		if (dataArray == null)
			dataArray = new int[i];

		ArrayList list = new ArrayList();

		int newCount = 0;
		for (int k = 0; k < i; k++){
			Object obj = groupData[k];
			if (!(obj instanceof MenuData))
				continue;
			MenuData md = (MenuData)obj;
			newCount = list.size();
			int code = dataArray[k];
			int iIndex = (char)code;
			int iCount = (code>>16) & 0x7FFF;
			EMenuItem[] oldList = oldItems;
			Object[] array;
			int hideState = -1;
			if (code < 0) //隐藏
				hideState = 0;
			else if ((checkRights || oldItems == null) && ((md.flag & 0xF) == 9 && md.getValue('\u0004') == 4)){
				int element = md.getElement(-1);
				if (element == 0) //按值隐藏组件
					hideState = 0;
				else if (element == 2 && ((md.flag & 0x8000) != 0))
					hideState = md.getElement(0) & 1;
			}
			if (oldItems == null || hideState == 0 && (checkRights || k == 0 && i > 1 && dataArray[1] != 0) || (checkRights && hideState > 0)){
				if (oldItems != null)
					while (iIndex < iCount){
						EMenuItem item = oldItems[iIndex++];
						item.recycle();
					}
				array = (Object[])md.getCompElements(16900);
				iIndex = 0;
				iCount = array != null ? array.length : 0;
				if (hideState >= 0){ //有控制
					offsetCountInfo = dataArray;
					if (hideState == 0){ //隐藏
						newCount |= Integer.MIN_VALUE;
					}
				}
			}else
				array = oldItems;

			int excludeVisitors = md.getValue('\u0015');

			for (int itemIndex = iIndex; itemIndex < iCount; itemIndex++){
				if (!(array[itemIndex] instanceof EMenuItem))
					continue;
				EMenuItem item = (EMenuItem)array[itemIndex];
				if (excludeVisitors != 0){
					item.exFlag |= 0x200000;
				}

				int iv = item.getPreferredInfo();
				if (iv > 0){
					if (itemSize == 0){ //还没确定,先判断
						int h = iv >> 16;
						int a = AnimationListCell.menuHeight / 2;
						if (h > a){
							if (h > AnimationListCell.menuHeight)
								h = AnimationListCell.menuHeight;
							layoutRows = 1;
						}else if (h <= AnimationListCell.menuHeight/3 + 1){
							h = AnimationListCell.menuHeight/3;
							layoutRows = 3;
						}else{
							h = AnimationListCell.menuHeight/2;
							layoutRows = 2;
						}
						itemSize = (char )iv | (h << 16);
					}
					item.exFlag |= 0x2100;
					if (array != oldList)
						item.setProperty(-2, this); //临时组件的父
					list.add(item);
				}
			}

			//结束的位置
			dataArray[k] = newCount | (list.size() << 16);
		}

		//创建新的
		allItems = new EMenuItem[list.size()];
		list.toArray(allItems);
	}
	
	@Override
	public void clearReference(){
		if (action != null)
			action.removeListener(this);
		EMenuItem[] array = allItems;
		for (int i = array.length; i-- > 0; ){
			EMenuItem item = array[i];
			if (item.getParent() == this)
				continue;
			item.recycle();
		}
	}

	@Override
	protected void addImpl(Component comp, Object constraints, int index){
		if (comp != this){
			super.addImpl(comp, constraints, index);
			return;
		}

		if (index == 97){ //弹出菜单
			EButtonMenu m = new EButtonMenu(this, 0, 0, getWidth()<<16, 3085);
			m.exFlag |= 0x3002;
			m.flag |= 0x40000000;
			m.setActionListener(this);
			Object[] array = groupData != null ? (Object[])groupData.clone() : null;
			for (int i = array != null ? array.length : 0; i-- > 0; ){
				if (!(array[i] instanceof MenuItemData))
					continue;
				MenuItemData mid = (MenuItemData)array[i];
				if (mid instanceof MenuData){
					MenuGroup group = new MenuGroup(null, (MenuData)mid, this);
					array[i] = group.getComponentCount() > 0 ? (Object)group : (Object)"";
				}else
					array[i] = mid.getItem(resource, null, 514, 0);
			}
			m.add(array);
			add(m);
			m.show(null, 0, 0);
			return;
		}else if (index == 96){
			((Object[])constraints)[0] = data;
			return;
		}

		if (constraints instanceof int[]){ //获取大小
			if (index >= 0 && !hidden)
				((int[])constraints)[index] = (AnimationListCell.menuHeight << 16) | preferredWidth(false);
			else
				columnsSet = 0; //重新计算
			return;
		}
		int order = index >> 8;
		if (order >= 0 && order != data.menuOrder)
			return;
		index = (byte)index;

		if (index == -3){ //刷新组件
			if (constraints instanceof EMenuItem){
				ensure((EMenuItem)constraints, false);
				repaint();
				return;
			}
			itemSize = 0;
			initialize(constraints != this);
			checkLayout(false);
			repaint();
		}else if (index == 10){ //设置状态改变
			boolean b = constraints != null && (data.flag & 0x800) != 0 && data.isZeroSize(null, constraints);
			if (b != hidden){
				hidden = b;
				ensureVisible = false;
				Container c = getParent();
				if (c instanceof ActionListener){
					try{
						ActionListener listener = (ActionListener)c;
						listener.actionPerformed(null);
					}catch (Throwable e){
						//忽略父容器的异常
					}
				}
			}
		}
	}

	/*
	 * 确保指定的项目可见
	 */
	private void ensure(EMenuItem item, boolean removeAll){
		for (int i = allItems.length; i-- > 0; )
			if ((allItems[i].masks & 0x10000000) != 0){
				if (removeAll)
					addImpl(this, this, -3);
				return;
			}
		MenuItemData rd = item != null ? item.menuData : null;
		int i = item == null ? 0 : (rd != null ? (int)rd.id : item.order);
		if (removeAll)
			addImpl(this, this, -3);
		int groupIndex = -1;
		int first = 0, count = allItems.length;
		int[] array = offsetCountInfo;
		if (item != null && array != null && item.getAction() instanceof EAction){
			EMenuItem bt = (EMenuItem)((EAction)item.getAction()).getProperty(112);
			Object obj = bt == null ? null : bt.getParent();
			if (obj instanceof MenuGroup){
				obj = ((MenuGroup)obj).data;
				Object[] groups = groupData;
				for (int n = 0, sum = groups.length; n < sum; n++){
					if (obj == groups[n]){
						groupIndex = n;
						first = array[n];
						count = (first >> 16) & 0x7FFF;
						first = (char )first;
						break;
					}
				}
			}
		}
		for (int index = first; index < count || groupIndex >= 0; index++){
			if (index == count){ //组内没找到,从开始处搜索全部
				count = allItems.length;
				index = groupIndex = -1;
				continue;
			}
			EMenuItem bt = allItems[index];
			boolean b = false;
			if (item == null)
				b = bt.isSelected();
			else if (rd == null && bt.order == i){
				b = true;
			}else if (rd != null && bt.menuData != null && i == bt.menuData.id)
				b = true;
			if (b){
				//确保可以完全显示
				int y = bt.getY(), rh = AnimationListCell.menuHeight / layoutRows;
				if (y < 0){
					while (start > 0 && y < 0){
						start--;
						y += rh;
					}
					bt = null;
				}else{
					int desY = y + bt.getHeight();
					if (desY > AnimationListCell.menuHeight){
						while (desY > AnimationListCell.menuHeight){
							start++;
							desY -= rh;
						}
						bt = null;
					}
				}
				if (bt == null){
					if (!removeAll)
						checkLayout(false);
					else
						revalidate();
				}
				return;
			}
		}//end for
	}

	/*
	 * 处理动作事件
	 */
	@Override
	public void actionPerformed(ActionEvent e){
		Object obj = e.getSource();
		if (obj instanceof EButtonMenu){
			//为了防止触发打开的,第二次不再打开
			if (popupFlag > 0 && e.getID() == 0)
				popupFlag = 0;
			return;
		}
		if (obj instanceof Object[]){
			obj = ((Object[])obj)[2];
			if (obj == this && EBeanUtilities.isLeftButton((MouseEvent)((Object[])e.getSource())[1]) && rollover == 2)
				popupFlag = -1;
			return;
		}
		if (obj instanceof EMenuItem){
			EMenuItem bt = (EMenuItem)obj;
			if ((bt.masks & 0x10000000) == 0)
				return;
			if (bt.menuData != null)
				data.processRecentCompose(0, bt.menuData.id);
			//改变组件的位置
			int index = offsetCountInfo != null ? offsetCountInfo.length : 0;
			for (; index-- > 0; ){
				if (offsetCountInfo[index] < 0) //有隐藏的组
					break;
			}
			ensure(bt, index >= 0);
			return;
		}
		if (obj == scrollTimer){
			if (!scroll()){
				scrollTimer.stop();
				scrollTimer = null;
			}
		}
	}

	@Override
	public Dimension getPreferredSize(){
		return new Dimension(hidden ? 0 : preferredWidth(true), AnimationListCell.menuHeight);
	}

	private int preferredWidth(boolean allow){
		int width = (short )itemSize;
		int columns = this.columns;
		//先用规定列数
		if (width > 0){
			if (columns == 0)
				columns = 6;
			if (columns > allItems.length)
				columns = allItems.length;
			if (!allow && columns > 1){
				int v = columnsSet - 1;
				if (v == 0)
					columns = 1;
				else{
					if (v < 0 || v >= columns)
						v = columns-1;
					if (width * v < AnimationListCell.areaWidth/2)
						v++;
					int min = minColumns;
					if (min == 0)
						min = 3;
					if (v < min && min <= columns)
						v = min;
					columns = v;
					columnsSet = v; //记录值后面使用
				}
			}
			width *= columns;
		}
		//根据每列大小折算
		return width == 0 ? 100 : width + AnimationListCell.scrollBarWidth + 6;
	}

	@Override
	public void paintComponent(Graphics g){
		int w = getWidth(), h = getHeight();
		UI2019 u = UI2019.get(g, true);
		int arc = UIConstants.DPIAdjust(12);
		w -= 2;
		//背景
		if(allItems.length > 0) {
			u.rect(0, 0, w, h, arc, 0, UIConstants.C2022_GENERAMENU, 0);
		}
		u.rect(0, 0, w, h, arc, 0, UIConstants.C2022_GENERAMENU_BORDER, UIConstants.DPIAdjust(1.0f));

		float lin = UIConstants.DPIAdjust(1.0f);
		int xi = w - AnimationListCell.scrollBarWidth;
		//中线
		u.poly(new float[] { xi,1,xi,h }, null, lin);
		//上下箭头
		int xm = xi + AnimationListCell.scrollBarWidth/2;
		float stroke = UIConstants.DPIAdjust(2.5f);
		u.arrow(xi, 0, AnimationListCell.scrollBarWidth, UIConstants.DPIAdjust(19), 1, stroke, upEnabled ? UIConstants.C2019_MENUSCROLL_ARROW : UIConstants.C2019_MENUSCROLL_ARROW_DISABLE);
		u.arrow(xi, UIConstants.DPIAdjust(21), AnimationListCell.scrollBarWidth, UIConstants.DPIAdjust(19), 0, stroke, downEnabled ? UIConstants.C2019_MENUSCROLL_ARROW : UIConstants.C2019_MENUSCROLL_ARROW_DISABLE);
		u.poly(new float[] { xm-stroke*2+2, UIConstants.DPIAdjust(45), xm+stroke*2-2, UIConstants.DPIAdjust(45) }, allItems.length > 0 ? UIConstants.C2019_MENUSCROLL_ARROW : UIConstants.C2019_MENUSCROLL_ARROW_DISABLE, UIConstants.DPIAdjust(1.0f));
		u.arrow(xi, UIConstants.DPIAdjust(40), AnimationListCell.scrollBarWidth, UIConstants.DPIAdjust(19), 0, stroke, null);
	}

	@Override
	public void doLayout(){
		layoutFlags = 0;
		checkLayout(true);
	}

	private void checkLayout(boolean delay){
		int width = getWidth();
		if (hidden || width == 0){
			lastWidth = 0;
			return;
		}
		if (width != lastWidth){
			if (lastWidth != 0){
				ensureVisible = false;
				start = 0; //开始项
			}
			lastWidth = width;
		}
		int w = (short )itemSize, h = itemSize >> 16, row = 0;
		int visibleRows = layoutRows; //行数
		int flag = ++layoutFlags;

		if (visibleRows > 0 && w > 0){
			int rh = AnimationListCell.menuHeight / visibleRows; //行高
			EMenuItem[] array = allItems;
			int count = array.length;

			int cols = (width - (AnimationListCell.scrollBarWidth+2))/w; //每行个数
			if (cols == 0)
				cols = 1;
			int max = (count-1) / cols + 1 - visibleRows;
			if (max < 0)
				max = 0;
			if (start > max)
				start = max;
			int l = 0; //当前行已放的个数
			int y = (rh - h)/2 + rh*-start; //顶部
			int xi = 2;
			int PP = getHeight(); //绘制区域高度
			for (int i = 0; i < count; i++){
				if (i > 0 && l == 0){ //换一行
					row++;
					xi = 2;
					y += rh;
				}
				//设置大小
				EMenuItem bt = array[i];
				bt.setBounds(xi, y, w, h);
				if ((flag & 0x10) == 0){ //添加组件
					if (y >= 0 && y < PP && bt.getParent() != this)
						layoutFlags = flag |= 0x10; //可见的组件还未加入
				}
				if (++l >= cols)
					l = 0;
				xi += w;
			}
		}
		rows = row+1; //行数=最后行+1
		upEnabled = layoutRows > 0 && start > 0;
		downEnabled = layoutRows > 0 && start < (rows - layoutRows);

		if (!ensureVisible){
			ensureVisible = true; //防止递归
			ensure(null, false); //需要确定可见
		}
		if ((--layoutFlags) == 16){
			//可见组件需要加入
			layoutFlags = 0;
			if (delay)
				SwingUtilities.invokeLater(this); //延迟执行
			else
				run();
		}
	}

	/**
	 * 设置可见范围内的组件参与布局，由checkLayout调用
	 */
	@Override
	public void run(){
		boolean layout = false;
		EMenuItem[] array = allItems;
		int i = array.length, height = getHeight();
		while (i-- > 0){
			EMenuItem bt = array[i];
			int y = bt.getY();
			boolean b = y >= 0 && y < height;
			if (b != (bt.getParent() == this)){
				if (b){
					layout = true;
					add(bt);
				}else
					remove(bt);
			}
		}
		if (layout)
			repaint();
	}

	@Override
	protected void processMouseEvent(MouseEvent e){
		int flag = 1;
		switch (e.getID()){
			case MouseEvent.MOUSE_PRESSED :
				if (EBeanUtilities.isLeftButton(e)){
					pressed = rollover;
					if (rollover == 2){ //操作
						int iFlag = popupFlag;
						if (iFlag >= 0)
							addImpl(this, null, 97);
						popupFlag += flag;
					}else if (rollover >= 0){ //箭头, 第一次延迟
						if (scroll()){ //箭头可用
							if (scrollTimer == null){
								scrollTimer = new Timer(500, this); //第一次
								scrollTimer.setDelay(20); //之后
							}else
								scrollTimer.stop();
							scrollTimer.start();
						}
					}
				}
				break;
			case MouseEvent.MOUSE_RELEASED :
				if (pressed >= 0){
					pressed = -1;
					repaint();
				}
				break;
			case MouseEvent.MOUSE_ENTERED : //移入
				checkMouse(e);
				break;
			case MouseEvent.MOUSE_EXITED : //退出
				checkMouse(null);
				break;
		}
		super.processMouseEvent(e);
	}

	@Override
	protected void processMouseMotionEvent(MouseEvent e){
		if (e.getID() == MouseEvent.MOUSE_MOVED) //移动
			checkMouse(e);
		super.processMouseMotionEvent(e);
	}

	//=============== 处理上下滚动 ================//

	/*
	 * 滚动
	 *
	 */
	private boolean scroll(){
		int rs = start;
		if (pressed == 0){
			if (rs > 0) rs--;
		}else if (pressed == 1){
			if (rs < rows - layoutRows)
				rs += 1;
		}
		if (rs != start){
			if (pressed == rollover){
				start = rs;
				checkLayout(false);
			}
			return true;
		}
		return false;
	}

	/*
	 * 检查鼠标点到了那里
	 * -1-无,0-上,1-下,2-操作
	 */
	private void checkMouse(MouseEvent me){
		int x = me == null ? -1 : getWidth()-me.getX()-3; //距右边的距离
		int y = me == null ? -1 : me.getY();
		int index = allItems.length > 0 ? (x >= 0 && y >= 0 && x < AnimationListCell.scrollBarWidth && y < getHeight() ? (y<UIConstants.DPIAdjust(21)?0:(y<UIConstants.DPIAdjust(41)?1:2)) : -1) : -1;
		if (index != rollover){
			rollover = index;
			repaint();
		}
	}

}
