package emo.ebeans;

import game.commonkit.AttrStyleApplier;
import game.commonkit.ColorUtil;
import game.commonkit.ColorUtil2;
import emo.ebeans.data.IResource;
import emo.ebeans.data.MenuItemData;
import emo.system.ShellMethods;
import emo.system.ImageLoader;
import emo.system.AppContext2;

import app.format.presets.PatternFills;
import app.color.picker.ColorTable;
import app.color.picker.RecentColors;
import app.props.ColorScheme;

import ui.LayoutMetrics;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPanel;

public class ColorPanel extends JPanel implements ActionListener {
	/** 主题颜色中实际颜色所在格子的高度. */
	static int THEME_PALLETTE_SIZE = UIConstants.DPIAdjust(15);
	/** 默认颜色格子的宽高. */
	public static int PALLETTE_SIZE = UIConstants.DPIAdjust(18);
	static int PALLETTE_REAL_SIZE = UIConstants.DPIAdjust(11);
	static int PALLETTE_GAP = UIConstants.DPIAdjust(1), PALLETTE_LEFT = UIConstants.DPIAdjust(5);
	/** 非颜色按钮格子的宽高. */
	public static int PALLETTE_OTHER = UIConstants.DPIAdjust(27);
	/** 菜单默认高度. */
	public static int ITEM_HEIGHT = UIConstants.DPIAdjust(24);
	static int PALLETTE_LABEL_WIDTH = UIConstants.DPIAdjust(165);
	public static int PALLETTE_TOP = UIConstants.DPIAdjust(3);//颜色格子上方空出来的位置
	private int separator;
	// 低16位: 面板宽度, 高16位: 颜色区宽度
	private int preferredWidth;
	// 不为空时构件存放于此而不直接加入面板
	private ArrayList list;
 	private boolean isForBGDlg;
 	// 即时预览标志, 0 表示不预览
 	private int enableInstantPreview;
 	private int inExtension;
 	private Object autoColor;
 	/**
	 * 构造用于对话框的颜色选择区
	 * @param height 面板高度
	 * @param separator 分隔线位置
	 */
	public ColorPanel(int height, int separator) {
		super(null);
		setOpaque(false);
		setFocusable(true);
		ShellMethods.enableInputMethods(this, false);
		int w = 10 * PALLETTE_SIZE;
		int width = w + UIConstants.DPIAdjust(2);
		preferredWidth = width | w << 16;
		setPreferredSize(new Dimension(width, height));
		
		this.separator = separator;
		isForBGDlg = true;
		enableEvents(AWTEvent.FOCUS_EVENT_MASK);
	}
	
	/**
	 * 构造一个颜色选择区
	 * @param size 菜单头的高度
	 * @param w 菜单的宽度
	 * @param col 颜色区宽度, 0 或 5 时按主题颜色布局计算
	 * @param row 颜色区高度
	 * @param recolor 是否为最近使用的颜色留出位置
	 */
	private ColorPanel(int size, int w, int col, int row, boolean recolor) {
		super(null);
		setOpaque(false);
		if (col == 0){
			col = 10 * (THEME_PALLETTE_SIZE + PALLETTE_GAP) - PALLETTE_GAP;
			row = 5 * THEME_PALLETTE_SIZE + 2 * PALLETTE_SIZE + 2 * LayoutMetrics.titleHeight + PALLETTE_TOP;
			if(recolor && AppContext2.findContext(null).getAppType() == 2 &&
					RecentColors.getInstance(AppContext2.findContext(null)) != null &&
					RecentColors.getInstance(AppContext2.findContext(null)).isFirstColorSet()) {
				row += LayoutMetrics.titleHeight + PALLETTE_SIZE;
			}
		}
		if (col == 5){
			col = 10 * (THEME_PALLETTE_SIZE + PALLETTE_GAP) - PALLETTE_GAP;
			row = 5 * THEME_PALLETTE_SIZE + 2 * PALLETTE_SIZE + 2 * LayoutMetrics.titleHeight + PALLETTE_TOP;
		}
		if (w < col + PALLETTE_LEFT * 2){
			w = col + PALLETTE_LEFT * 2;
		}
		preferredWidth = (w | col << 16);
		setPreferredSize(new Dimension(w, size + row));
	}

	public EMenuItem createButton(int k, Object v, String text, int icolumns, int type) {
		int padding = (short) preferredWidth - (preferredWidth >> 16) >> 1, rows = icolumns, groupORcodeofAction = k + (type&0xff) << 8, columns, size, size_;
		EMenuItem menuItem;
		String tips = list!=null ? text:null;
		if (v instanceof Color) { // 颜色
			if ((columns = rows >> 8) == 0) {
				columns = 10;
			}
			menuItem = EMenuItem.create(tips, new ColorIcon((Color) v, UIConstants.DPIAdjust(11)), text, groupORcodeofAction,
					32800, 201326592);
			size = size_ = PALLETTE_SIZE;
		} else { // 切换线条风格 切换填充
			columns = rows >> 8;
			if (v instanceof EMenuItem) {
				menuItem = (EMenuItem) v;
				menuItem.flag |= 0xc000000;
			} else
				menuItem = EMenuItem.create(tips, (Icon) v, text, groupORcodeofAction,
						32800, 201342976);
			size = PALLETTE_OTHER - 1;
			size_ = PALLETTE_OTHER;
		}
		menuItem.setBounds(padding + (size_ * (k % columns)), (byte) rows + (k / columns) * size_ + PALLETTE_TOP, size, size);
		menuItem.type = type | columns << 16;
		menuItem.flag |= inExtension;
		dealInstantPreview(menuItem);
		return menuItem;
	}

	public void addButtons(ActionListener listener, int v, int count, int type, IResource res, Object v2, Object v3, int select) {
		for (int i = 0; i < count; i++) {
			String text = null;
			int id = v2 instanceof Integer ? ((Integer) v2).intValue() + i : ((int[]) v2)[i];
			EMenuItem menuItem;
			Object button;
			if (v3 == this) { // 由菜单数据生成按钮
				if (!((button = MenuItemData.getComponent(
						res.getMenuData(id, 1), res, -1, 16385, 0)) instanceof EMenuItem))
					continue;
			} else {
				button = res.getIcon(id);
				text = v3 instanceof String[] ? ((String[]) v3)[i] : null;
			}
			menuItem =createButton(i, button, text, v, count << 8 | type);
			if (v3 != this) {
				setAction(menuItem, listener, 1);
			}
			if (i == select)
				menuItem.setSelected(true);
			add(menuItem);
		}
	}

	// 对话框中的普通颜色按钮区
	public void addColorsForDlg(ActionListener listener, int size, int size_, int count, int type, Color[] newColor, Object v3, Object select) {
		boolean enabled = listener instanceof Action ? ((Action) listener).isEnabled() : true;
		EMenuItem moreColorItem;
		Color color;
		for (int i = 0; i < count; i++) {
			 color = (newColor != null ? newColor[i] : (Color) EShortcut.checkObject(null, 768 + i, null));
			 moreColorItem = createBtnForDlg(i, i, color, enabled && v3 instanceof String[] ? ((String[]) v3)[i] : null, size, type);
			 setAction(moreColorItem, listener, 1);
			 if (enabled && (select == color || select instanceof Color && equals(color, select))) {
				 moreColorItem.setSelected(true);
				}
			if (list != null) {
				list.add(moreColorItem);
			} else
				add(moreColorItem);
		}
		if (size > UIConstants.DPIAdjust(100))
			separator = (separator << 16) | size;
	}
	// 配色方案对话框的颜色按钮区, 跳过第7、8个颜色
	public void addColorsForColorSchemeDlg(ActionListener listener, int size, int size_, int count, int type, Color[] newColor, Object v3, Object select) {
		boolean enabled = listener instanceof Action ? ((Action) listener).isEnabled() : true;
		EMenuItem btnColor;
		Color color;
		for (int i = 0, j=0; i < count; i++) {
			if (i==6) {
				j=j+2;
			}
			color = (newColor != null ? newColor[j] : (Color) EShortcut.checkObject(null, 768 + i, null));
			btnColor = createBtnForDlg(i, j, color, enabled && v3 instanceof String[] ? ((String[]) v3)[j] : null, size, type);
			setAction(btnColor, listener, 1);
			if (enabled && (select == color ||  select instanceof Color && select.equals(color))) {
				btnColor.setSelected(true);
			}
			if (list != null) {
				list.add(btnColor);
			} else
				add(btnColor);
			j++;
		}
		if (size > UIConstants.DPIAdjust(100))
			separator = (separator << 16) | size;
	}
	
	public EMenuItem createBtnForDlg(int k, int num, Object v, String text, int b, int type) {
		int padding = (short) preferredWidth - (preferredWidth >> 16) >> 1;
		int groupORcodeofAction = num + (type&0xff) << 8, columns, size, size_;
		EMenuItem menuItem;
		columns = (int) (b / UIConstants.DPIZoom) >> 8;
		String tips = list!=null ? text:null;
		if (v instanceof Color) { // 颜色
			if (columns == 0) {
				columns = 10;
			}
			menuItem=EMenuItem.create(tips, new ColorIcon((Color) v, UIConstants.DPIAdjust(10)), text, groupORcodeofAction,
					32800, 201326592);
			menuItem.flag |= 0x40000000;
			size = size_ = PALLETTE_SIZE;
		} else { // 切换线条风格 切换填充
			if (v instanceof EMenuItem) {
				menuItem = (EMenuItem) v;
				menuItem.flag |= 0xc000000;
			} else
				menuItem = EMenuItem.create(tips, (Icon) v, text,groupORcodeofAction,
						32800, 201342976);
			menuItem.flag |=0x40000000;
			size = size_ = PALLETTE_OTHER;
		}
		menuItem.setBounds(padding + (size * (k % columns)), b + (k / columns) * size_, size_, size_);
		menuItem.type = type | columns << 16;
		menuItem.flag |= inExtension;
		return menuItem;
	}

	public void addColors(ActionListener listener, int size, int count, int type,  Color[] newColor, Object tips, Object select) {
		boolean enabled = listener instanceof Action ? ((Action) listener).isEnabled() : true;
		if (enabled && newColor == null) {
			tips = ColorTable.INDEXED_COLOR_NAMES;
		}
		EMenuItem moreColorItem;
		Color color;
		for (int i = 0; i < count; i++) {
			 color = (newColor != null ? newColor[i] : (Color) EShortcut.checkObject(null, 256 + i, null));
			 moreColorItem = createButton(i, color, enabled && tips instanceof String[] ? ((String[]) tips)[i] : null, size, count << 8 | type);
			 setAction(moreColorItem, listener, 1);
				if (enabled && (select == color || select instanceof Color && equals(color, select))) {
					moreColorItem.setSelected(true);
				}
			if (list != null) {
				list.add(moreColorItem);
			} else
				add(moreColorItem);
		}
	}
	
	public boolean equals(Color color, Object obj){
		Color obj1 = (Color) obj;
		if (obj1.getRed() == color.getRed() &&
		obj1.getBlue() == color.getBlue() &&
		obj1.getGreen() == color.getGreen()){
			return true;
		}
		return false;
	}
	//主题颜色区
	public void addColors(ActionListener listener, int position, Color[] newColor, Object tips, int select) {
		addMenuTitleItem(new ColorPanel$MenuTitle("主题颜色"), position
				+ PALLETTE_TOP);
		position = position + PALLETTE_TOP + PALLETTE_SIZE;
		/** button区的起始x坐标. */
		int width = (short) preferredWidth - (preferredWidth >> 16) >> 1;
		/** 面板宽度. */
		int pw = (short) preferredWidth;
		 /** 主题颜色格子的固定宽度. */
		int actualWidth = 10 * THEME_PALLETTE_SIZE;
		 /** 格子的间隙. */
		int space = ((pw - 2 * width - actualWidth) / 9);
		if (space < PALLETTE_GAP){
			space = PALLETTE_GAP;
		}
		boolean enabled = listener instanceof Action ? ((Action) listener).isEnabled() : true;
		EMenuItem moreColorItem;
		Color color;
		boolean isIso = newColor != null&&newColor.length == 12;//12个颜色时跳过第7、8个
		for (int i = 0, j=0; i < 10; i++) {
			if (isIso) {
				if (i==6) {
					j=j+2;
				}
			}
			color = newColor != null && j < newColor.length ? newColor[j] : null;
			moreColorItem = createBtnForPG(i, j, color, enabled&&tips != null?  tips instanceof String[] ?
					ColorUtil2.colorName(color) + ", " +((String[])tips)[j] : (String) tips : null,
					position, 2603, space);
			setAction(moreColorItem, listener, 1);
			if (enabled && select == j) {
				moreColorItem.setSelected(true);
			}
			add(moreColorItem);
			j++;
		}
		separator = (separator << 16) | (position
				+ ITEM_HEIGHT - PALLETTE_TOP);
	}
	
	private ColorPanel$ColorMenuItem createBtnForPG(int k, int num, Object v, String tips, int valueY, int type,int space) {
		int padding = (short) preferredWidth - (preferredWidth >> 16) >> 1,groupORcodeofAction = num + (type&0xff) << 8, columns, size, size_;
 		ColorPanel$ColorMenuItem menuItem;
		String text = list != null ? tips : null;
		if (v instanceof Color || v == null) { // 颜色
			if ((columns = valueY >> 8) == 0) {
				columns = 10;
			}
			menuItem = ColorPanel$ColorMenuItem.create(text, new ColorIcon((Color) v, PALLETTE_REAL_SIZE, true, (byte) 0),
					tips, groupORcodeofAction, 32800
					, 67108864);
			size = size_ = THEME_PALLETTE_SIZE;
		} else { // 切换线条风格 切换填充
			columns = valueY >> 8;
			if (v instanceof ColorPanel$ColorMenuItem) {
				menuItem = (ColorPanel$ColorMenuItem) v;
				menuItem.flag |= 0x4000000;
			} else
				menuItem = ColorPanel$ColorMenuItem.create(text, (Icon) v, tips, groupORcodeofAction, 32800, 67125248);
			size = PALLETTE_OTHER - 1;
			size_ = PALLETTE_OTHER;
		}
		menuItem.setBounds(padding + (size_ + space) * (k % columns), (valueY & 255) + PALLETTE_TOP + ((k / columns) * size_), size,
				size);
		menuItem.type = type | columns << 16;
		menuItem.flag |= inExtension;
		dealInstantPreview(menuItem);
		return menuItem;
	}

	public void addMenuItem(EMenuItem item, int y) {
		int columns = preferredWidth >> 16;
		int x = (short) preferredWidth - columns >> 1;
		item.setBounds(x, y + PALLETTE_TOP, columns, UIConstants.DPIAdjust(22));
		if (list != null) {
			list.add(item);
		} else
			add(item);
	}

	public void addTitleMenu(String text, String tips, Color icon, ActionListener listener, Object action, int y, int groupORCodeofAction) {
		if (text == null) return;
		EMenuItem menuItem = EMenuItem.create(text, icon!=null? new ColorIcon(icon,PALLETTE_REAL_SIZE) : null, tips!=null?tips:text, groupORCodeofAction<<8, 32800, inExtension|0x100|0x80|0x8000000|0x10|0x4000000);
		menuItem.flag	|= 0x40000000;
		if(UIConstants.OS == 1)
			menuItem.setFont(UIConstants.FONT);
		if (listener == null) {
			menuItem.setEnabled(false);
		} else{
			setAction(menuItem, listener, 1);
			if(action == Boolean.TRUE || (icon != null && action == null))
				menuItem.setSelected(true);
			dealInstantPreview(menuItem);
		}
		addMenuItem(menuItem, y);
	}

	public void addNullMenu(Object solt, String text, String tips, Color icon, ActionListener listener, Object action, int y, int groupORCodeofAction) {
		if (text == null) return;
		EMenuItem menuItem=EMenuItem.create(text,icon!=null? new ColorIcon(icon,PALLETTE_REAL_SIZE) : new ColorIcon(ColorUtil.getColor(0,0,0,0),PALLETTE_REAL_SIZE), tips!=null?tips:text, groupORCodeofAction<<8, 32800, 134218124);
		
		if (listener == null) {
			menuItem.setEnabled(false);
		} else{
			setAction(menuItem, listener, 1);
			if(action == Boolean.TRUE || icon != null && action == null) {
				menuItem.setSelected(true);	
			}
			dealInstantPreview(menuItem);
		}
		addMenuItem(menuItem, y);
	}
	/**
	 * 按面板的设置为按钮打开或清除即时预览标志
	 * @param menuItem 颜色按钮
	 */
	private void dealInstantPreview(EMenuItem menuItem) {
		if (enableInstantPreview == 2097152) {
			menuItem.exFlag |= enableInstantPreview;
		} else if ((menuItem.exFlag & 0x200000) != 0) {
			menuItem.exFlag -= 2097152;
		}
	}
	/**
	 * 添加面板顶部的标题菜单项
     * @param text 					按钮文字
     * @param tips 					按钮提示信息 为空取text
     * @param icon 					图标或数据
     * @param listener 				按钮上绑定的listener
     * @param action 				如果是颜色区域选中的是icon, 为Boolean.TRUE选中按钮
     * @param y 					未使用
     * @param groupORCodeofAction 	编号
     * @param width 				Panel宽
	 */
	public void addISBTitleMenu(String text, String tips, Color icon, ActionListener listener, Object action, int y, int groupORCodeofAction, int width) {
		EMenuItem menuItem = EMenuItem.create(text, icon!=null? new ColorIcon(icon,PALLETTE_REAL_SIZE) : null, tips!=null?tips:text, groupORCodeofAction<<8, 32800, inExtension|0x100|0x80|0x8000000|0x10|0x4000000);
		if (listener == null) {
			menuItem.setEnabled(false);
		} else{
			setAction(menuItem, listener, 1);
			if(action == Boolean.TRUE || (icon != null && action == null))
				menuItem.setSelected(true);
		}
		menuItem.setBounds(PALLETTE_LEFT, PALLETTE_TOP, width-PALLETTE_LEFT*2, UIConstants.DPIAdjust(22));
		if (list != null) {
			list.add(menuItem);
		} else
			add(menuItem);
	}
	
    public static EMenuItem getButton(Object solt, Object text, char lineBody, int groupOrKeyborad, ActionListener l, boolean isSelected) {
		int exFlag = ((solt instanceof EMenuItem) ? ((EMenuItem) solt).flag : ((ColorPanel) solt).inExtension)&0x40000000;
		if (text instanceof EMenuItem) {
			EMenuItem moreColorItem=(EMenuItem) text;
			moreColorItem.flag |= exFlag;
			return moreColorItem;
		}
		EMenuItem moreColorItem = EMenuItem.create((String) text, null, (String) text, lineBody | (groupOrKeyborad & 32512),
				(0x8000 | (((groupOrKeyborad & 1) == 0) ? 0 : 32)), (300 | exFlag));
		setAction(moreColorItem, l, (groupOrKeyborad & 4));
		if (isSelected) {
			moreColorItem.setSelected(true);
		}
		return moreColorItem;
	}

    public static void formPanel(EMenu solt, int itemHeight, String text, String tips, Color icon, ActionListener l, Object select) {
		ColorPanel p= new ColorPanel(itemHeight, 0, 0, 0, true);
		Object o=solt.getProperty(9);
		if(o instanceof ArrayList)
			p.list = (ArrayList) o;
		if(text!=null) p.addTitleMenu(text, tips, icon, l, select, 0, 40);
		p.addColors(l, itemHeight, 40, 64, null, null, select instanceof Color ? (Color)select:null);
		
			if(p.list==null)solt.add(p);
	}

	// 由菜单数据构造颜色面板
	public static ColorPanel getPanel(MenuItemData g, Action action, int flag) {
		int v = g.getValue('\u0005');
		int columns=v & 0xFF,rows=((char)v) >> 8;
		if (columns == 0)
			columns = 10;
		if (rows == 0)
			rows = 4;
		int mutiBoard = g.getValue('\u0006') & 0x7;
		// 外加的菜单头
		int extHeight = ((mutiBoard & 1) == 0 ? 0 : ITEM_HEIGHT) + ((mutiBoard & 2) == 0 ? 0 : ITEM_HEIGHT);
		int tmp = ((g.getValue('\u0015') == 0)) ? 0 : 2097152;
		ColorPanel p = new ColorPanel(extHeight, 0, columns * PALLETTE_SIZE,
				rows * PALLETTE_SIZE + PALLETTE_TOP * 2 + ((mutiBoard & 4) == 0 ? 0 : ITEM_HEIGHT), true);
		p.inExtension = (flag&0x200)!=0 ? 1073741824 : 0;
		p.enableInstantPreview = tmp;
		Object select = action != null ? action.getValue("color") : p;

		int y = 0;
		// 第一个菜单头无
		if ((mutiBoard & 1) != 0) {
			p.addTitleMenu("无", "无", null, action, select!=null ? p : Boolean.TRUE, y, 40);
			y += ITEM_HEIGHT;
		}
		// 第二个菜单头自动
		if ((mutiBoard & 2) != 0) {
			Object color = action != null ? action.getValue("autoColor") : null;
			if (!(color instanceof Color)) {
				color = (v = g.getValue('\u0010')) != 0 ? new Color(v) : UIConstants.WINDOW_FONTCOLOR;
			}
			Object selected;
			if (select == Boolean.TRUE || (y == 0 && select == null)) {
				selected = Boolean.TRUE;
				p.autoColor = color;
			} else
				selected = p;
			p.addTitleMenu("自动", "自动颜色", (Color) color, action, selected, y, (y == 0 ? 40 : 41));
		}

		Object tip = action != null ? action.getValue("tips") : null;
		Object colors=action!=null?action.getValue("colors"):null;
		p.addColors(action,columns<<8|extHeight, rows * columns, 0, colors instanceof Color[] ? (Color[]) colors : null, tip, select);

		if ((mutiBoard & 4) != 0) {
			extHeight += rows * PALLETTE_SIZE;
			p.addMenuItem(getButton(p, "其他颜色(M)...", 'M', 10758, action, false), extHeight);
		}
		int count = p.getComponentCount();
		while (count-- > 0) {
			((EMenuItem) p.getComponent(count)).exFlag|=0x8000;
		}
		return p;
	}
	
	public static ColorPanel getPanel(EMenu menu,String text,String tips,Color clr,ActionListener listener,Object slt,Object data,int boardHeight,int type,int h) {
		int max=0;
		if(data instanceof String||data instanceof EMenuItem) {
			EMenuItem btn=getButton(menu, data, 'M', 10498, listener, false);
			if(UIConstants.OS==1) {
				btn.setFont(new Font(UIConstants.FONT.getName(),Font.PLAIN,btn.getFont().getSize()-3));
            }
			int sum=(char) btn.getPreferredInfo();
			max=sum;
			data=btn;
		}else if(data!=null) {
			Object datas[]=(Object[])data;
			for(int i=datas.length;i-->0;){
				if(datas[i] instanceof String||datas[i] instanceof EMenuItem) {
					EMenuItem btn=getButton(menu, datas[i], 'M', 10498, listener, false);
					datas[i]=btn;
					int sum=(char) btn.getPreferredInfo();
					if(sum>max)max=sum;
				}
			}
		}
		int FOR_WHAT=text!=null?ITEM_HEIGHT:0,col=(byte)boardHeight;
		ActionListener titleListener=listener;
		if(boardHeight!=col) {
			if((boardHeight&0x1000)!=0)
				titleListener=null;
			//设定otheritems的height
			FOR_WHAT+=(boardHeight>>8&3)*ITEM_HEIGHT;
		}
		if(col!=0) {
			FOR_WHAT+=ITEM_HEIGHT+PALLETTE_SIZE;
		}
		
		int tmp=(menu.exFlag & 0x200000)!=0 ? 2097152: 0;
		ColorPanel panel=new ColorPanel(FOR_WHAT+(max>0? UIConstants.DPIAdjust(2):0) ,max, type + 5, h, true);
		panel.inExtension=menu.flag & 0x40000000;
		panel.enableInstantPreview = tmp;
		//标题菜单项
		panel.addTitleMenu(text,tips,clr, titleListener,(clr instanceof Color && slt!=null && slt!=Boolean.TRUE) || (clr==null && slt!=Boolean.TRUE) ?panel:Boolean.TRUE, 0, 40);
		//渐变区
		if(type==0){
			int y = FOR_WHAT + PALLETTE_TOP;
			panel.addMenuTitleItem(new ColorPanel$MenuTitle("渐变色"), y);
			y += PALLETTE_SIZE;
			panel.addThemeColors(listener, y, 10, 10, 64, 64, ColorTable.THEME_COLORS, ColorTable.THEME_COLOR_NAMES, col <= 0 && slt instanceof Color ? (Color) slt : null, true);
			y = y + THEME_PALLETTE_SIZE;
			panel.addThemeColors(listener, y, 10, 50, 64, 74, ColorTable.THEME_TINTS, ColorTable.THEME_TINT_NAMES, col <= 0 && slt instanceof Color ? (Color) slt : null, true);
			y = y + THEME_PALLETTE_SIZE * 5  + PALLETTE_TOP;

			panel.addMenuTitleItem(new ColorPanel$MenuTitle("标准色"), y);
			y = y + PALLETTE_SIZE;
			panel.addThemeColors(listener, y, 10, 10, 64, 124,ColorTable.STANDARD_COLORS, ColorTable.STANDARD_COLOR_NAMES, col <= 0 && slt instanceof Color ? (Color) slt : null, true);
		}
		menu.add(panel);
		if(max>0) {
			panel.separator = -1;
			if(data instanceof EMenuItem)
				menu.add((EMenuItem)data);
			else
				for(int i=0,n=((Object[])data).length;i<n;i++) {
					if(((Object[])data)[i] instanceof EMenuItem)
						menu.add((EMenuItem)((Object[])data)[i]);
				}
		}
		return panel;
	}
	private static void setAction(EMenuItem item, ActionListener l, int menuFlag) {
		if (l instanceof Action) {
			if (menuFlag != 0) {
				item.setAction((Action) l);
				return;
			} else
				item.setEnabled(((Action) l).isEnabled());
		} else{
			item.setEnabled(true);
		}
		if(l!=null)
			item.addActionListener(l);
	}
	
	public void paintComponent(Graphics g) {
		int separator = this.separator;
		g.setColor(UIConstants.DISABLED_TEXT_COLOR);
		if (separator != 0) {
				if (!isForBGDlg ) {
				int cx = getWidth();
				short x = (short) separator;
				if (separator < 0) {
					separator = getHeight() - UIConstants.DPIAdjust(3);
				}
				if (x > 0) {
					g.drawLine(0, x, cx, x);
				}
				if (separator > 0) {
					g.drawLine(0, separator, cx, separator);
				}
			} else {
				int cx = getWidth() - UIConstants.DPIAdjust(2);
				int y;
				if ((y = this.separator >> 16) > 0)
					g.drawLine(0, y, cx, y);
				y = (short) separator - UIConstants.DPIAdjust(5);
				g.drawLine(0, y, cx, y);
			}
		}
	}
	
    public void setSelectedColor(Object action, int i, int step) {
		EMenuItem chooser = null, selected = null;
		int count = getComponentCount();
		if (action == null || !(action instanceof EMenuItem)) {
			for (int n = 0; n < count; n++) {
				Component component = getComponent(n);
				if (component instanceof EMenuItem) {
					EMenuItem item = (EMenuItem) component;
					if (chooser == null) {
						if (step < 0) {
							if (i == item.order) {
								chooser = item;
							}
						} else if (action != null) {
							Icon g = item.getIcon();
							if (g instanceof ColorIcon) {
								if (item.order >= i && item.order < i + step && action instanceof Color && action.equals(((ColorIcon) g).color)) {
									chooser = item;
								}
							} else if (!(action instanceof Color)) {
								chooser = item;
							}
						}
					}
					if (selected == null && item.isSelected()) {
						selected = item;
					}
					if (selected != null && chooser != null)
						break;
				}
			}
		} else {
			EMenuItem chooser_ = (EMenuItem) action;
			for (int n = 0; n < count; n++) {
				Component component = getComponent(n);
				if (component instanceof EMenuItem) {
					EMenuItem item = (EMenuItem) component;
					if (item.isSelected() && item != chooser_) {
						item.setSelected(false);
					}
				}
			}
			chooser_.setSelected(true);
			return;
		}
		if (chooser != selected) {
			if (selected != null)
				selected.setSelected(false);
			if (chooser != null)
				chooser.setSelected(true);
		}
	}

	protected void processFocusEvent(FocusEvent e) {
		super.processFocusEvent(e);
		EMenuSelectionManager.processButton(this, null, null, 0, e.getID());
	}

	protected void processKeyEvent(KeyEvent e) {
		int n = Short.MAX_VALUE;
		if (e.getID() == e.KEY_PRESSED) {
			switch (e.getKeyCode() | e.getModifiers() << 8) {
			case KeyEvent.VK_UP:
			case KeyEvent.VK_UP + 256:
				n = -3;break;
			case KeyEvent.VK_RIGHT:
			case KeyEvent.VK_RIGHT+ 256:
				n = 2;break;
			case KeyEvent.VK_DOWN:
			case KeyEvent.VK_DOWN + 256:
				n = 3;break;
			case KeyEvent.VK_LEFT:
			case KeyEvent.VK_LEFT + 256:
				n = -2;break;
			case KeyEvent.VK_ENTER:
			case KeyEvent.VK_SPACE:
            case KeyEvent.VK_ENTER + 256:
            case KeyEvent.VK_SPACE+ 256:
            	n = -128;break;
			case KeyEvent.VK_HOME:
            case KeyEvent.VK_HOME+ 256: n = 0;break;
			case KeyEvent.VK_END:
			case KeyEvent.VK_END+ 256: n = 5;break;
			}
		}
		if (n < Short.MAX_VALUE) {
			e.consume();
			EMenuSelectionManager.processButton(this, null, null, n, KeyEvent.KEY_PRESSED);
		} else {
			super.processKeyEvent(e);
		}
	}

	@SuppressWarnings("unused")
	@Override
	public void actionPerformed(ActionEvent e) {
		EMenuItem btn = (EMenuItem) e.getSource();
		Action action = btn.getAction();
		Object data = null;
		switch(btn.order) {
		case 40: break;
		case 41: data = Boolean.TRUE;break;
		case 42: 
			// 打开颜色选择对话框
			Object color=autoColor != null ? autoColor : action.getValue("color"), 
				chooser=EShortcut.checkObject(null, 26, new Object[] {
					EBeanUtilities.getWindow(this), color instanceof Color ? color : null});
			if(chooser==null) {
				e.setSource(null);
				return;
			}
			data=chooser;
			break;
		default:Icon icon=btn.getIcon();
			if(!(icon instanceof ColorIcon)) return;
			data=((ColorIcon)icon).color;
			break;
		}
		if (action instanceof EAction) {
			((EAction) action).setProperty(9, -1, data);
		} else{
			action.putValue("color", data);
		}
	}
	
	/**
	 * 填充多个颜色格子
	 * @param listener
	 * @param position 			y坐标
	 * @param rows 			每行颜色格子数
	 * @param count 			颜色格子个数
	 * @param type 			按钮类型
	 * @param index 			按钮的起始编号
	 * @param newColor 			格子中的颜色
	 * @param tips 			提示
	 * @param select 			当前选中的颜色
	 * @param isVertical 			为 true 时按钮使用面板按钮标志
	 */
	public void addThemeColors(ActionListener listener, int position,  int rows, int count,int type, int index,Color[] newColor, Object tips, Object select, boolean isVertical) {
		boolean enabled = listener instanceof Action ? ((Action) listener).isEnabled() : true;
		/** button区的开始x坐标. */
		int width = (short) preferredWidth - (preferredWidth >> 16) >> 1;
		int horizontalSpace = PALLETTE_GAP;
		EMenuItem moreColorItem;
		Color color;
		
		for (int i = 0; i < count; i++) {
			 color = (newColor != null ? newColor[i] : (Color) EShortcut.checkObject(null, 768 + i, null));
			 moreColorItem = createThemeButton(i, color, enabled && tips instanceof String[] ? ((String[]) tips)[i] : null, position, rows, type, index + i, count, horizontalSpace, 0, isVertical);
				setAction(moreColorItem, listener, 1);
				if (enabled && (select == color || select instanceof Color && equals(color, select))) {
					moreColorItem.setSelected(true);
				}
			if (list != null) {
				list.add(moreColorItem);
			} else
				add(moreColorItem);
		}
	}

	public ColorPanel$ColorMenuItem createThemeButton(int k, Object v, String text, int position, int rows, int type, int index, int count, int horizontalSpace, int verticalSpace, boolean isVertical) {
		int padding = (short) preferredWidth - (preferredWidth >> 16) >> 1;
		ColorPanel$ColorMenuItem moreColorItem;
		// tips显示的条件
		String tips = list != null ? text : null;
		if (count > 10 /*渐变色多行*/) {
			// 首行、末行与中间行使用不同的图标样式
			int iconMask = 0;
			if (k / rows == 0) {
				iconMask = 1;
			} else if (k / rows == 4) {
				iconMask = 3;
			} else {
				iconMask = 2;
			}
			moreColorItem = ColorPanel$ColorMenuItem.create(tips, new ColorIcon((Color) v, PALLETTE_REAL_SIZE, true, (byte)iconMask), text, index<<8,
						32800, isVertical ? 201326592 : 67108864);
			//先算经过空隙的列数
			moreColorItem.setBounds(-1 + padding + (THEME_PALLETTE_SIZE + horizontalSpace) * (k % rows) + 1, position + (k / rows)
					* (PALLETTE_REAL_SIZE + 2) + PALLETTE_TOP * 2, THEME_PALLETTE_SIZE, THEME_PALLETTE_SIZE);
		} else /*主题色单行*/{
			moreColorItem = ColorPanel$ColorMenuItem.create(tips, new ColorIcon((Color) v, PALLETTE_REAL_SIZE, true, (byte) 0), text, 
					index<<8, 32800, isVertical ? 201326592 : 67108864);
			moreColorItem.setBounds(padding + (THEME_PALLETTE_SIZE + horizontalSpace) * (k % rows), position + (k/ rows)* (THEME_PALLETTE_SIZE + verticalSpace) + PALLETTE_TOP , THEME_PALLETTE_SIZE, THEME_PALLETTE_SIZE);
		}
		moreColorItem.type =0x4600 |type|(rows<<16);
		moreColorItem.flag |= inExtension;
		dealInstantPreview(moreColorItem);
		return moreColorItem;
	}
	
	// 按配色方案生成的多行主题颜色区
	public void addThemeColors2019(ActionListener listener, int position, int rows, int count, int type, Color[] newColor, String[] tips, int[] index, int select, ColorScheme colorScheme) {
		boolean enabled = listener instanceof Action ? ((Action) listener).isEnabled() : true;
		int width = (short) preferredWidth - (preferredWidth >> 16) >> 1;
		int len = count / rows + (count % rows == 0 ? 0 : 1);
		int horizontalSpace = Math.max(PALLETTE_GAP,
				(((short) preferredWidth)- 2 * width - rows * THEME_PALLETTE_SIZE) / (rows - 1));
		int verticalSpace = Math.max(0, 
					((short) (preferredWidth >> 16)
					-ITEM_HEIGHT-PALLETTE_TOP-PALLETTE_SIZE-THEME_PALLETTE_SIZE-ITEM_HEIGHT-PALLETTE_TOP-PALLETTE_SIZE-2 * PALLETTE_GAP
					- len * THEME_PALLETTE_SIZE)/(len - 1));
		for(int i=0; i<len; i++) {
			for(int j=0; j<rows; j++) {
				int k=j;
				if (j>=6) {
					k=k+2;
				}
				Color color = newColor != null ? newColor[k] : null;
				ColorScheme tmpC = (color != null) ? AttrStyleApplier.createForColor(color, i) : null;
				if (tmpC != null)
					color = tmpC.applyColorWith(color, 0, false);
				EMenuItem moreColorItem = createThemeButton(i*rows + j, color, enabled&&tips!=null?(color!=null?
						ColorUtil2.colorName(color) + ", " +tips[k]+(tmpC != null ? tmpC.describeShade(0):null) :null) : null, position,
						rows, type, type + (i * 12 + k), count, horizontalSpace, verticalSpace, false);
				setAction(moreColorItem, listener, 1);
				int colorSelectId = (tmpC == null ? 0 : tmpC.getBrightness(0));
				if (enabled && (k == select && colorScheme != null && (colorScheme.getBrightness(0) == colorSelectId))) {
					moreColorItem.setSelected(true);
				}
				if (list != null) {
					list.add(moreColorItem);
				} else
					add(moreColorItem);
			}
		}
	}
	
	private static ColorPanel$IconMenuItem getColorMenuBtn(Object solt, Object text, char lineBody, int groupOrKeyborad, ActionListener l, 
			boolean isSelected, Icon icon, int changeExflag) {
		ColorPanel$IconMenuItem moreColorItem;
		int exFlag = ((solt instanceof EMenuItem) ? ((EMenuItem) solt).exFlag : ((ColorPanel) solt).inExtension) & 0x40000000;
		if (text instanceof ColorPanel$IconMenuItem) {
			moreColorItem = (ColorPanel$IconMenuItem) text;
			moreColorItem.flag |= exFlag;
			return moreColorItem;
		}
		moreColorItem = ColorPanel$IconMenuItem.create((String) text, icon, (String) text, lineBody | (groupOrKeyborad & 32512), (0x8000|((groupOrKeyborad & 1) == 0 ? 0 : 32)), (268 | exFlag));
		moreColorItem.exFlag |= changeExflag;
		setAction(moreColorItem, l, (groupOrKeyborad & 4));
		if (isSelected) {
			moreColorItem.setSelected(true);
		}
		return moreColorItem;
	}
	
	/**
	 * @param menu
	 * @param text 							标题按钮文字
	 * @param fr_tips 				    	标题按钮提示
	 * @param clr 							标题按钮的颜色
	 * @param l 							按钮上绑定的listener
	 * @param slt 							当前选中的颜色
	 * @param data 							文字, 菜单按钮或它们的数组
	 * @param boardHeight 					布局标志
	 */
	public static ColorPanel getColorPanel(EMenu menu,String text,String fr_tips,Color clr,ActionListener l,Object slt,Object data,int boardHeight) {
		return getColorPanel(menu, text, fr_tips, clr, l, slt, data, boardHeight, false);
	}
	/**
	 * @param menu
	 * @param text 							标题按钮文字
	 * @param fr_tips 				    	标题按钮提示
	 * @param clr 							标题按钮的颜色
	 * @param l 							按钮上绑定的listener
	 * @param slt 							当前选中的颜色
	 * @param data 							文字, 菜单按钮或它们的数组
	 * @param boardHeight 					布局标志
	 * @param addFill 						是否添加填充效果按钮
	 */
	public static ColorPanel getColorPanel(EMenu menu,String text,String fr_tips,Color clr,ActionListener l,Object slt,Object data,int boardHeight,boolean addFill) {
		int max=0;
		ColorPanel$IconMenuItem btn;
		if(data instanceof String||data instanceof EMenuItem) {
			btn=(ColorPanel$IconMenuItem) getColorMenuBtn(menu, data, 'M', 10498, l, false, ImageLoader.getIcon(6309), 0);
			max=(char) btn.getPreferredInfo();
			data=btn;
		}else if(data!=null) {
			Object datas[]=(Object[])data;
			for(int i=datas.length;i-->0;){
				if(datas[i] instanceof String||datas[i] instanceof EMenuItem) {
					btn=(ColorPanel$IconMenuItem) getColorMenuBtn(menu, datas[i], 'M', 10498, l, false, ImageLoader.getIcon(6309), 0);
					datas[i]=btn;
					int sum=(char) btn.getPreferredInfo();
					if(sum>max)max=sum;
				}
			}
		}
		int headHeight=text!=null?ITEM_HEIGHT:0,col=(byte)boardHeight,cols=0,rows=0;
		ActionListener titleListener=l;
		if(boardHeight!=col) {
			if((boardHeight&0x1000)!=0)
				titleListener=null;
			headHeight+=(boardHeight>>8&3)*ITEM_HEIGHT;
			// 高16位: 颜色区的宽(低8位)和高(高8位)
			char size=(char)(boardHeight>>16);
			if(size!='\0') {
				cols=size&0xff;
				rows=size>>8;
			}
		}
		int tmp=(menu.exFlag & 0x200000)!=0 ? 2097152: 0;
		
		ColorPanel panel=new ColorPanel(headHeight+(max>0? UIConstants.DPIAdjust(2) : 0) ,max, cols, rows, true);
		panel.inExtension=menu.flag & 0x40000000;
		panel.enableInstantPreview = tmp;
		//无格式、自动
		panel.addTitleMenu(text,fr_tips,clr, titleListener,((clr instanceof Color && slt!=null && slt!=Boolean.TRUE) || (clr==null && slt!=Boolean.TRUE)) 
				&& !panel.isAutoColor(clr, slt) ?panel:Boolean.TRUE, 0, 40);
		
		//渐变色、标准色
		if(cols==0) {
			int y = headHeight + PALLETTE_TOP;
			panel.addMenuTitleItem(new ColorPanel$MenuTitle("渐变色"), y);
			y += PALLETTE_SIZE;
			panel.addThemeColors(l, y, 10, 10, 64, 64, ColorTable.THEME_COLORS, ColorTable.THEME_COLOR_NAMES, col <= 0 && slt instanceof Color ? (Color) slt : null, true);
			y = y + THEME_PALLETTE_SIZE;
			panel.addThemeColors(l, y, 10, 50, 64, 74, ColorTable.THEME_TINTS, ColorTable.THEME_TINT_NAMES, col <= 0 && slt instanceof Color ? (Color) slt : null, true);
			y = y + THEME_PALLETTE_SIZE * 5  + PALLETTE_TOP;

			panel.addMenuTitleItem(new ColorPanel$MenuTitle("标准色"), y);
			y = y + PALLETTE_SIZE;
			headHeight = y;
			panel.addThemeColors(l, y, 10, 10, 64, 124,ColorTable.STANDARD_COLORS, ColorTable.STANDARD_COLOR_NAMES, col <= 0 && slt instanceof Color ? (Color) slt : null, true);
		}
		menu.add(panel);
		// 获取最近使用颜色信息
		RecentColors histColor = null;
		if (AppContext2.findContext(null).getAppType() == 2) {
			histColor = RecentColors.getInstance(AppContext2.findContext(null));
		}
		//最近颜色区
		if (histColor != null && histColor.isFirstColorSet()) {
			int y = headHeight + (PALLETTE_SIZE + PALLETTE_TOP);
			panel.addMenuTitleItem(new ColorPanel$MenuTitle("最近使用的颜色"), y);
			y = y + PALLETTE_SIZE;
			int s = histColor.countRecentColors();
			panel.addThemeColors(l, y, s, s, 64, 134, histColor.getRecentColors(), ColorUtil2.colorNames(histColor.getRecentColors()), col <= 0 && slt instanceof Color ? (Color) slt : null, true);
			menu.add(panel);
		}
		if(max>0) {
			panel.separator = -1;
			ColorPanel$IconMenuItem autoColorItem = getColorMenuBtn(menu, "取色器(E)",  'E', 14338, l, false, 
					ImageLoader.getIcon(6310), 0);
			if(data instanceof ColorPanel$IconMenuItem) {
				menu.add((ColorPanel$IconMenuItem)data);
				menu.add(autoColorItem);
			}else{
				menu.add((ColorPanel$IconMenuItem)((Object[])data)[0]);
				menu.add(autoColorItem);
				if(addFill) {
					menu.add(getColorMenuBtn(menu,"填充效果(F)...",'F',10754,l,false,null, 0));
				}
			}
		}
		return panel;
	}
	
	private boolean isAutoColor(Color move, Object slt) {
		if(slt!=null&&slt instanceof Color&&move!=null) {
            if(UIConstants.WINDOW_FONTCOLOR.equals(move)) return false;
            if(move.getRed()==((Color)slt).getRed()&&move.getBlue()==((Color)slt).getBlue()&&move.getGreen()==((Color)slt).getGreen()) {
            	return true;
            }
        }
		return false;
	}

	public static ColorPanel getColorPanel2020(EMenu menu,  Color[] newColor, int[] index, ActionListener l, Object[] solt, Object data, int boardHeight, int type) {
		int max = 0;
		ColorPanel$IconMenuItem btn;
		if (data instanceof String || data instanceof ColorPanel$IconMenuItem) {
			btn = (ColorPanel$IconMenuItem) getColorMenuBtn(
					menu, data, 'M', 10498, l, false, 
					ImageLoader.getIcon(6309), 0);
			max = (char) btn.getPreferredInfo();
			data=btn;
		} else if (data instanceof EMenuItem) {
			EMenuItem btn1=getButton(menu, data, 'M', 10498, l, false);
			max=(char) btn1.getPreferredInfo();
			data=btn1;
		} else if (data != null) {
			Object[] datas = (Object[]) data;
			for (int i = datas.length; i-- > 0; ) {
				if (datas[i] instanceof String || datas[i] instanceof ColorPanel$IconMenuItem) {
					btn = (ColorPanel$IconMenuItem) getColorMenuBtn(menu, datas[i], 'M', 10498, l, false,
							ImageLoader.getIcon(6309), 0);
					datas[i] = btn;
					int sum = (char) btn.getPreferredInfo();
					if (sum > max) max = sum;
				}else if(datas[i] instanceof EMenuItem) {
					EMenuItem btn1=getButton(menu, datas[i], 'M', 10498, l, false);
					datas[i]=btn1;
					int sum=(char) btn1.getPreferredInfo();
					if(sum>max)
						max=sum;
				}
			}
		}

		boolean isSingleColorFill;//自动颜色菜单头
		boolean isNewLine;//增加无轮廓或无填充项
		boolean hasRecentColor;//最近使用的颜色,有RecentColors以及颜色时才显示
		boolean hasMoreColor = false;//取色器
		isSingleColorFill = (boardHeight & 1) != 0;
		hasRecentColor = (boardHeight & 4) != 0;
		isNewLine = (boardHeight & 2) != 0;
		hasMoreColor = (boardHeight & 8) != 0;
		int cols = 0, row = 0;
		int y = (isSingleColorFill) ? ITEM_HEIGHT : 0;
		
		int tmp = (menu != null && (menu.exFlag & 0x200000)!=0) ? 2097152: 0;
		Color color1 = (Color) solt[0];
		int	selColor = (Integer) solt[1];
		ColorScheme selectedScheme = (ColorScheme) solt[2];
		Color autoColor = (Color) solt[3];
		Boolean autoSelect = (Boolean) solt[4], nullColorSelect = (Boolean) solt[5];
		boolean enabled = (!(l instanceof Action && !((Action)l).isEnabled()));
		if(selectedScheme != null) selectedScheme = (ColorScheme) selectedScheme.clone();
		if (solt.length >= 7)
			cols = (Integer) solt[6];
		if (solt.length >= 8)
			row = (Integer) solt[7];
		ColorPanel panel=new ColorPanel(y+(max>0? UIConstants.DPIAdjust(2) : 0) ,max, cols, row, hasRecentColor);
		panel.inExtension = (menu != null ? menu.flag & 0x40000000 : 1073741824);
		panel.enableInstantPreview = tmp;
		if(isSingleColorFill) { //自动
			panel.addTitleMenu("自动", "自动颜色", autoColor, l, autoSelect, 0, 55);
			y = ITEM_HEIGHT;
		}
		//主题颜色
		panel.addColors(l, y, newColor, enabled && newColor!=null?PatternFills.backgroundEffectNames:null, selectedScheme!=null ? -1 : selColor);

		int gradualY,standardY=0;
		gradualY = y + PALLETTE_TOP + PALLETTE_SIZE + THEME_PALLETTE_SIZE;
		panel.addThemeColors2019(l, gradualY, 10,50, 1000, newColor, newColor!=null?PatternFills.backgroundEffectNames:null, index,
				selColor, selectedScheme);
		//标准色
		standardY = gradualY + THEME_PALLETTE_SIZE * 5 + PALLETTE_TOP;
		panel.addMenuTitleItem(new ColorPanel$MenuTitle("标准色"), standardY);
		standardY = standardY + PALLETTE_SIZE;
		panel.addThemeColors(l, standardY, 10, 10, 124,124, ColorTable.STANDARD_COLORS, ColorTable.STANDARD_COLOR_NAMES, 
				selColor >= 0 ? null : color1, false);
		standardY = standardY + PALLETTE_SIZE;
		if(menu != null) menu.add(panel);
					
					
		//最近颜色区
		if (hasRecentColor) {
			RecentColors histColor = null;
			if (AppContext2.findContext(null).getAppType() == 2) {
				histColor = RecentColors.getInstance(AppContext2.findContext(null));
			}
			if (histColor != null && histColor.isFirstColorSet()) {
				panel.addMenuTitleItem(new ColorPanel$MenuTitle("最近使用的颜色"), standardY);
				standardY += PALLETTE_SIZE;
				int s = histColor.countRecentColors();
				panel.addThemeColors(l, standardY, s, s, 134, 134, histColor.getRecentColors(), ColorUtil2.colorNames(histColor.getRecentColors()),
						selColor >= 0 ? null : color1, false);
				if (menu != null) menu.add(panel);
				standardY += PALLETTE_SIZE;
			}
		}
					
		
		if(isNewLine) {
			if(menu != null)
				menu.add(getColorMenuBtn(menu, 
					(type==1 ? "无轮廓(N)" : "无填充颜色(N)"), 
					'N', 10242, l, nullColorSelect,
					new ColorIcon(ColorUtil.getColor(0,0,0,0), LayoutMetrics.itemHeight - 2 * LayoutMetrics.iconGap, true, (byte) 0), tmp));
			else {
				panel.addNullMenu(menu, (type==1 ? "无轮廓(N)" : "无填充颜色(N)"), 
					(type==1 ? "无轮廓(N)" : "无填充颜色(N)"), null, l, nullColorSelect, standardY, 40);
				standardY += ITEM_HEIGHT;
			}
		}
		if(max>0 && menu != null) {
			panel.separator = -1;
			if(data instanceof ColorPanel$IconMenuItem)
				menu.add((ColorPanel$IconMenuItem)data);
			if(data instanceof EMenuItem)
				menu.add((EMenuItem)data);
			else if(data != null){
				for (Object datum : (Object[]) data) {
					menu.add((EMenuItem) datum);
				}
			}
			if (hasMoreColor)
				menu.add(getColorMenuBtn(menu, "取色器(E)",
						'E', 14338,
						l, false, ImageLoader.getIcon(6310), 0));
		}	
		else 
			panel.separator = -1;
		return panel;
	}

	public void addMenuTitleItem(ColorPanel$MenuTitle title, int y) {
		title.setBounds(UIConstants.DPIAdjust(2), y, Math.max(PALLETTE_LABEL_WIDTH, (short) preferredWidth), LayoutMetrics.titleHeight);
		if (list != null) {
			list.add(title);
		} else
			add(title);
	}
}
