/*
 * Builds a color-picker panel for menus. createColorMenu turns optional extra entries into menu
 * items and measures the widest one. It reads the current color and layout values from its list
 * argument, sizes the panel through the private constructor, and copies the owning menu's
 * 0x40000000 flag and 0x200000 extended bit into menuFlags and exFlagMask. It then calls
 * fillColors for twelve fixed colors. fillColors builds each swatch through createSwatch, attaches
 * the listener, marks the swatch matching the current color, and either adds it to the panel or
 * collects it in items.
 */
package emo.pg.taskpane;

import app.props.ColorScheme;
import game.commonkit.ColorUtil;
import emo.ebeans.ColorIcon;
import emo.ebeans.EMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.EShortcut;
import emo.ebeans.UIConstants;
import emo.page.taskpane.PaneMenuItem;
import emo.system.ImageLoader;
import ui.LayoutMetrics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * 颜色的popup
 *
 */
public class CellVisitState extends JPanel{
    /**----------------------- 成员列表 --------------------------*/
    private int packedSize;//高16位为布局宽度，低16位为面板宽度
    private int separatorInfo;//=(顶端分割线高,底端分割线高),当为负数时，底端的分割线高是当前高-3
    /**
     * Only bit 0x40000000 is ever stored here. createSwatch ORs it into every swatch's flag, and
     * createMenuItem and createMenuButton pass it on to new items when this panel is their parent.
     */
    private int menuFlags;

    /**
     * When non-null, fillColors collects swatches here instead of adding them to the panel.
     * createSwatch also gives swatches visible text only while this list exists.
     */
    private ArrayList items;//保存面板下的所有项

    private boolean compact;//收缩样式，手动绘制分隔线

    /**
     * createColorMenu sets this to 0x200000 when the owning menu carries that extended bit,
     * otherwise to 0. applyExFlag then sets or clears the bit on each swatch to match.
     */
    private int exFlagMask;//为0x200000时同步到各项的exFlag

    //------------------------------------------ 公共参数 --------------------------------------
    public static int iconColumnWidth=UIConstants.DPIAdjust(24);
    public static int headerHeight=UIConstants.DPIAdjust(16);
    static int margin=UIConstants.DPIAdjust(2);
    public static int gap=UIConstants.DPIAdjust(2);

    public static int itemHeight=UIConstants.DPIAdjust(16);
    static int swatchSize=UIConstants.DPIAdjust(16);

    static int colorIconSize=UIConstants.DPIAdjust(14);//基本颜色的色块大小
    static int padding=UIConstants.DPIAdjust(2);//基本颜色的色块间距
    static int paletteWidth= UIConstants.DPIAdjust(170);
    /**----------------------- 成员列表 --------------------------*/

    /**
     * 私有构造函数，通过createColorMenu创建
     * F为布局类型，0为空面板，5为颜色面板
     */
    private CellVisitState(int j,int i,int F,int E,boolean C){
        // The parameters are: j, extra height added to the preferred size; i, the minimum panel
        // width; F, the layout type, which becomes the layout width; and E, the layout height. F
        // values other than 0 and 5 are used directly as the width.
        super(null);
        setOpaque(false);
        if(F==0){
            F=0;
            E=padding*2+ LayoutMetrics.rowHeight;
        }
        // Worked example with swatchSize 16 and padding 2: the layout width is 10*18-2 = 178. The
        // height adds five swatch rows, two headers, two text rows and one gap.
        if(F==5){
            F=10*(swatchSize +padding)-padding;
            E=5*swatchSize +2*headerHeight+2* LayoutMetrics.rowHeight+gap;
        }
        // Keeps the panel at least as wide as the layout plus a margin on each side. For example,
        // 178 plus 2*2 gives 182.
        if(i<F+margin*2) i=F+margin*2;
        ///高16位为布局宽度，低16位为面板宽度
        packedSize=i|((F<<16));
        ///设置面板的首选大小
        setPreferredSize(new Dimension(i,j+E));
    }

    /**
     * 根据exFlagMask设置或清除项的0x200000扩展标志
     * @param m
     */
    private void applyExFlag(EMenuItem m){
        // Clearing by subtraction only runs after the bit has been found set, so no other bit of
        // exFlag is disturbed.
        if(exFlagMask==0x200000)
            m.exFlag|=exFlagMask;
        else if((m.exFlag&0x200000)!=0)
            m.exFlag-=0x200000;
    }

    /**
     * 创建一个普通菜单项，若t已是菜单项则只继承父项的0x40000000标志
     * @param panel1 Object 父菜单项或面板
     * @param t Object 菜单项或其文本
     * @param mn char 激活键
     * @param tys int 菜单项类型
     * @param lis ActionListener 侦听
     * @param act boolean 是否选中
     * @return EMenuItem
     */
    public static EMenuItem createMenuItem(Object panel1,Object t,char mn,int tys,ActionListener lis,boolean act){
        //继承的键控制
        int exFlags = 0x40000000 & (panel1 instanceof EMenuItem ? ((EMenuItem)panel1).flag : ((CellVisitState)panel1).menuFlags);
        // The parent must be an EMenuItem or a CellVisitState; any other type fails the cast. Only
        // the 0x40000000 bit is taken from it.
        EMenuItem m;
        //如果t是一个菜单项的则继承父的鼠标控制
        if(t instanceof EMenuItem){
            m = (EMenuItem)t;
            m.flag |= exFlags;
            return m;
        }
        String tip = (String)t;
        // The operator & binds tighter than |, so the mnemonic argument is mn in the low byte plus
        // bits 0x7F00 of tys. Bit 1 of tys adds 32 to the masks.
        m = EMenuItem.create((String)t,null, tip,mn | tys & 0x7F00,
                0x8000 | ((tys & 1) == 0?0 : 32),
                0x12c | exFlags);
        bindListener(m,lis,tys&4);
        if(act) m.setSelected(true);
        return m;
    }

    /**
     * An Action with a non-zero standard becomes the item's action and controls its enabled state.
     * Any other Action only copies its enabled state and is then added as a listener. A non-Action
     * always enables the item, and a null listener attaches nothing.
     */
    private static void bindListener(EMenuItem m,ActionListener s,int standard){
        if(s instanceof Action){
            if(standard !=0){
                m.setAction((Action)s);
                return;
            }
            //设置项目的可利用性
            m.setEnabled(((Action)s).isEnabled());
        }
        else
            m.setEnabled(true);
        if(s != null)
            m.addActionListener(s);
    }

    /**
     * 绘制分隔线
     */
    @Override
    public void paintComponent(Graphics g) {
        int i=separatorInfo;
        //若不存分格线则不画
        g.setColor(UIConstants.DISABLED_TEXT_COLOR);
        // A zero separatorInfo draws nothing.
        if(i != 0){
            int w=getWidth();
            // The low 16 bits, read as a signed short, give the top line's y.
            short upper = (short)i;
            // When the whole value is negative, the second line moves to 3dp above the bottom
            // edge.
            if(i<0) i=getHeight()-UIConstants.DPIAdjust(3);//处理底端分割线高
            if(!compact){
                if(upper>0) g.drawLine(0,upper,w,upper);
                if(i>0) g.drawLine(0,i,w,i);
            } else {
                // In compact mode, lines stop 2dp short of the right edge. The high 16 bits give
                // an optional top line, and the low short minus 5dp gives a line that is always
                // drawn.
                i = getWidth() - UIConstants.DPIAdjust(2);
                if((separatorInfo>>16)>0) g.drawLine(0,separatorInfo>>16,i,separatorInfo>>16);
                g.drawLine(0,(short)separatorInfo-UIConstants.DPIAdjust(5),i,(short)separatorInfo-UIConstants.DPIAdjust(5));
            }
        }
    }

    /**
     * 填充颜色项
     * @param listener ActionListener 处理事件侦听
     * @param tabIdx int　起始纵向位置
     * @param i int 每行的项数
     * @param layer int　颜色项的个数
     * @param actionMask int　项的类型标志
     * @param actionCode int　起始序号
     * @param translate Color[]　颜色数组，为null时取默认颜色
     * @param retistr Object　提示文字数组
     * @param flag Object　当前选中的颜色
     * @param set boolean　传给createSwatch的选择标志
     * @param enable boolean　按钮的可使用性
     */
    public void fillColors(ActionListener listener,int tabIdx,int i,int layer,int
                                   actionMask,int actionCode,Color[] translate,Object retistr,Object flag,boolean set,boolean enable){
        int headGap=(short)packedSize-(packedSize>>16);//面板宽度与布局宽度之差的一半
        headGap=headGap>>1;
        // The padding is passed to createSwatch as the horizontal space between swatches, and the
        // vertical space is 0.
        int separator=padding;
        for(int index=0;index<layer;index++){
            //从配色中获取数值转换为颜色对象
            Color b=null;
	        // When translate is given, it must hold at least layer colors, or the index runs past
	        // its end.
	        if(translate!=null)
	        	b=translate[index];
	        else
	        	b=(Color)EShortcut.checkObject(null,index+768,null);
            // Tips are used only for an enabled panel with a String[] of at least layer entries.
            String tip=enable&&retistr instanceof String[]?(String)((String[])retistr)[index]:null;
            //创建颜色项
            EMenuItem resitem= createSwatch(index,b,tip,tabIdx,i,actionMask,actionCode+index,layer,separator,0,set);
            bindListener(resitem,listener,1);
            resitem.setEnabled(enable);
            // A swatch is matched by identity or by equal RGB, with alpha ignored. A null flag
            // never selects, and a disabled panel shows no selection.
            if(enable && (flag == b ||
                    (flag instanceof Color && sameColor(b,flag)))){
                resitem.setSelected(true);
            }
            if(items!=null){
                items.add(resitem);
            }else{
                //写入
                add(resitem);
            }
        }
        return;
    }

    /**
     * flag must be a Color, or the cast throws. The alpha channel is not compared.
     */
    public boolean sameColor(Color b,Object flag){
        Color c = (Color) flag;
        if(c.getRed() == b.getRed() && c.getBlue() == b.getBlue() && c.getGreen() == b.getGreen())
            return true;
        else
            return false;
    }

    /**
     * 创建一个用于绘制颜色的菜单项
     * @param index int 项编号
     * @param color Object 需绘的颜色
     * @param content String 提示文字
     * @param posH int 起始纵向位置
     * @param layer int 每行的项数
     * @param idx int 项的类型标志
     * @param frameId int 项的序号
     * @param total int 项的总数
     * @param posW int 横向间距
     * @param posV int 纵向间距
     * @param enable boolean 为true时使用0xC000000标志
     * @return PaneMenuItem
     */
    public PaneMenuItem createSwatch(int index,Object color,String content,int posH,
                                     int layer,int idx,int frameId,int total,int posW,int posV,boolean enable){
        // The free width is halved so the grid sits centred. For example, a panel 182 wide with a
        // 178 layout gives 2.
        int headGap=(short)packedSize-(packedSize>>16);//面板宽度与布局宽度之差的一半
        headGap=headGap>>1;
        PaneMenuItem resitem;
		// The tooltip always gets content, but the item text is shown only while items exists.
		String tip= items!=null?content:null;
        // More than ten swatches use styled icons: row 0 gets style 1, row 4 gets style 3, and the
        // others get style 2. Rows step by colorIconSize+2 below a double gap. For
        // createColorMenu's twelve swatches in rows of twelve, every swatch falls in row 0. With
        // swatch 16, gap 2 and headGap 2, index 3 lands at x = 2-1+18*3+1 = 56.
        if(total > 10){
			int style;
			if((index / layer ) == 0)  style  = 1;//第一行
			else if((index / layer ) == 4) style = 3;//第五行
			else  style  = 2;//中间的行
			resitem=PaneMenuItem.create(tip,new ColorIcon((Color)color, colorIconSize, true, (byte) style),
                  content,frameId<<8,0x8020, enable ? 0xC000000 : 0x4000000);
            resitem.setBounds(headGap-1+(swatchSize + posW)*(index%layer) + 1,
                      posH + (index / layer)*(colorIconSize+2) +
                      gap*2, swatchSize, swatchSize);
        } else {
            resitem=PaneMenuItem.create(tip,new ColorIcon((Color)color, colorIconSize, true, (byte) 0),content,frameId<<8,0x8020, enable ? 0xC000000 : 0x4000000);
            // Ten or fewer swatches use plain icons. Rows step by swatchSize plus posV, below one
            // gap.
            resitem.setBounds(headGap+(swatchSize + posW)*(index%layer),posH+ (index/layer)*(swatchSize + posV)+ gap,swatchSize,swatchSize);
        }
        // The per-row count goes in the high 16 bits. For example, idx 124 (0x7C) with 12 per row
        // gives 0xC467C.
        resitem.type = 0x4600 | idx | layer<<16;
        resitem.flag |= menuFlags;
        applyExFlag(resitem) ;
        return resitem;
    }

    /**
     * 创建一个带图标的菜单按钮
     * @param panel Object 菜单面板
     * @param t Object　菜单项标题
     * @param mn char 菜单项的激活键
     * @param tys int 菜单项类型
     * @param lis ActionListener 侦听
     * @param act boolean 是否选中
     * @param icon Icon 菜单项图标
     * @param exBase int 扩展类型
     * @return LineChain 生成的菜单项
     */
    private static LineChain createMenuButton(Object panel, Object t, char mn, int tys,
                                             ActionListener lis, boolean act, Icon icon, int exBase){
        //继承的鼠标控制
        int exFlags=0x40000000&(panel instanceof EMenuItem ? ((EMenuItem)panel).exFlag : ((CellVisitState)panel).menuFlags);
        LineChain resitem;
        // An existing LineChain only gains the inherited bit, and every other argument is ignored.
        // Unlike createMenuItem, an EMenuItem parent contributes its exFlag rather than its flag.
        if(t instanceof LineChain){
            //如果已是菜单项则继承他的鼠标控制
            resitem = (LineChain)t;
            resitem.flag |= exFlags;
            return resitem;
        }
        //项目提示标签
        String tabTip = (String)t;
        //创建工具项
        resitem = LineChain.create((String)t, icon, tabTip,
                mn|tys&0x7F00,
                0x8000|((tys&1)==0? 0 : 32),
                0x10c|exFlags);
        //附加扩展标志
        resitem.exFlag |= exBase;
        // Example with tys 10498 (0x2902): bit 4 is clear, so an Action listener is only added as
        // a listener, and bit 1 is clear, so the masks stay 0x8000. With 'M', the mnemonic
        // argument becomes 0x294D, and LineChain.create stores 0x29 as the order.
        bindListener(resitem,lis,tys&4);
        if(act) resitem.setSelected(true);
        return resitem;
    }

    /**
     * 创建颜色面板，若菜单不为空则添加到菜单中
     * @param labelPanel EMenu 所属菜单
     * @param newColor Color[]
     * @param extOrder int[]
     * @param lis ActionListener 侦听
     * @param list Object[] 当前颜色、选择状态、配色方案及布局参数
     * @param arg Object 附加的菜单项
     * @param svWidth int 布局标志
     * @param flag int
     * @param ena boolean 颜色项的选择标志
     * @return CellVisitState
     */
    public static CellVisitState createColorMenu(EMenu labelPanel, Color[] newColor, int[] extOrder, ActionListener lis,
                                                 Object[] list, Object arg, int svWidth, int flag, boolean ena){
        // Only the low 16 bits of getPreferredInfo are taken as the width.
        int maxWidth = 0;//各项中最大的首选宽度
        EMenuItem resitem;
        // A String or LineChain becomes an icon button, and an EMenuItem is reused. An array is
        // scanned from its end, and each String, LineChain or EMenuItem entry is replaced in place
        // by its item. Other entries are left unchanged.
        if(arg instanceof String || arg instanceof LineChain){
            resitem = createMenuButton(labelPanel,arg, 'M', 10498, lis, false,  ImageLoader.getIcon(0x18A5), 0);
            maxWidth = (char) resitem.getPreferredInfo();
        } else if(arg instanceof EMenuItem) {
            resitem = createMenuItem(labelPanel,arg,'M',10498,lis,false);
            maxWidth = (char) resitem.getPreferredInfo();
        } else if(arg!=null){
            //依次找出最大的宽度
            Object[] list2=(Object[])arg;
            for(int i=list2.length;i-->0;){
                arg = list2[i];
                if(arg instanceof String || arg instanceof LineChain){
                    resitem = createMenuButton(labelPanel,arg, 'M', 10498, lis, false,  ImageLoader.getIcon(0x18A5), 0);
                    list2[i] = resitem;
                    int c1 = (char) resitem.getPreferredInfo();
                    if(c1>maxWidth){
                        maxWidth = c1;
                    }
                }
                else if(arg instanceof EMenuItem){
                    resitem = createMenuItem(labelPanel,arg,'M',10498,lis,false);
                    list2[i] = resitem;
                    int c1 = (char) resitem.getPreferredInfo();
                    if(c1>maxWidth){
                        maxWidth = c1;
                    }
                }
            }
        }
        // Bit 1 of svWidth reserves the icon column's width. Bit 4 is passed as the constructor's
        // last argument.
        boolean le= (svWidth&1)!=0,gr=(svWidth&4)!=0;
        int b3=0,i=0,iconW = 0;
        iconW = le?iconColumnWidth:0;
        int order = 0;
        if(labelPanel != null && (labelPanel.exFlag & 0x200000) != 0) order = 0x200000;
//        *********************进行新建 --- 控件面板*********************************
        Color b=(Color)list[0];
        // A negative list[1] makes list[0] the color shown as selected. Any other value leaves all
        // swatches unselected.
        int c2=(Integer)list[1];
        ColorScheme table=(ColorScheme)list[2];
        int a=0;
        if(table!=null){
            table.clone();
        }
        // The optional list[6] gives the layout type and list[7] the layout height. A shorter list
        // gives an empty layout with no added height.
        if(list.length>=7)
            a=(Integer)list[6];
        if(list.length>=8)
            i=(Integer)list[7];
        // Adds 2dp only when some extra entry was measured.
        int orderWidth = maxWidth> 0 ? UIConstants.DPIAdjust(2) : 0;
//        *****************************  创建新的颜色面板 ******************************
        CellVisitState cp=new CellVisitState(iconW+orderWidth,maxWidth,a,i, gr);
        // Without an owning menu, the 0x40000000 bit is set by default.
        cp.menuFlags = labelPanel != null ? labelPanel.flag & 0x40000000 : 0x40000000;
        cp.exFlagMask = order;
//        新建主题色区域，共12种颜色
        cp.fillColors(lis,0,12,12,124,124,new Color[]{
                ColorUtil.getColor(255, 255, 255),
                ColorUtil.getColor(0, 0, 0),
                ColorUtil.getColor(192, 0, 0),
                ColorUtil.getColor(255, 0, 0),
                ColorUtil.getColor(255,192, 0),
                ColorUtil.getColor(255, 255, 0),
                ColorUtil.getColor(146, 208, 80),
                ColorUtil.getColor(0, 176, 80),
                ColorUtil.getColor(0, 176, 240),
                ColorUtil.getColor(0, 112, 195),
                ColorUtil.getColor(0, 32, 96),
                ColorUtil.getColor(112, 48, 160)
        },
                new String[]
                        {"白色","黑色","深红","红色","橙色","黄色","浅绿","绿色","浅蓝","蓝色","深蓝","紫色"}
                ,c2>=0? null:b,false,ena );
        // Without a menu, the caller must place the returned panel.
        if(labelPanel != null)labelPanel.add(cp);
        return cp;
    };
}
