package emo.pg.taskpane;

import emo.ebeans.EMenuItem;

import javax.swing.Icon;

/**
 * 菜单项，带有对象池以便重复使用。
 */
class LineChain extends EMenuItem{
    /**----------------------对象池相关控制参数---------------------*/
    protected static int poolCount;
    protected static LineChain[] pool;
    
    /**
     * 构造函数
     * @param text String 菜单项显示的文本内容
     * @param icon Object 菜单项显示的图标
     * @param swidth int 菜单项的掩码
     * @param sheight int 菜单项的标志
     */
    public LineChain(String text, Object icon, int swidth, int sheight) {
        super(text,icon,swidth,sheight) ;
    }

    /** Shows the icon: an Icon as the item's icon, anything else kept as property 0 (as the constructor does). */
    public void setIcons(Object icon) {
        if (icon instanceof javax.swing.Icon) {
            setIcon((javax.swing.Icon) icon);
        } else if (icon != null) {
            setProperty(0, icon);
        }
    }
    
   /**
    * A pooled item gets back every field this method resets; any new per-item state added to the
    * class must also be reset here, or it leaks from the previous use.
    */
   public static LineChain obtain(String text, Object icon, int swidth, int sheight){
       LineChain i ;
       if(poolCount>0){
           // The slot is cleared after popping so the pool keeps no second reference to an item
           // that is in use.
           i = pool[--poolCount] ;
           pool[poolCount]=null ;
           i.masks = swidth ;
           i.flag = sheight ;
           i.type = 0;
           i.setArmed(false);
           //按钮的首选大小
           i.setPreferredSize(null);
           //设置字体
           if(i.isFontSet())
               i.setFont(null);
           //设置前景色
           if(i.isForegroundSet())
               i.setForeground(null);

           i.setText(text);
           // A null icon leaves any icon already on the pooled item; recycle clears the icon
           // before pooling.
           if(icon != null){//设置图标
               i.setIcons(icon);
           }

           i.setMnemonic(0);
           i.setSelected(false);
           i.exFlag = 0;
           // Flag bit 0x20000 forces a reused item to enabled; create then enables every item
           // anyway.
           if((sheight & 0x20000) != 0 ){
               if( !i.isEnabled()) i.setEnabled(true);//设置按钮功能可用
           }
       } else {
           i = new LineChain(text,icon,swidth,sheight);
       }
       return i ;
   }
   
   /**
    * 创建一个菜单项
    * @param text String 菜单项的名字
    * @param icon Object 菜单项图标
    * @param tip String 菜单项的提示
    * @param mnemonics int 菜单项的激活键，高位为顺序
    * @param tys int 菜单项的掩码
    * @param wid int 菜单项的标志
    * @return LineChain
    */
    public static LineChain create(String text, Object icon, String tip, int mnemonics, int tys, int wid){
    	LineChain i;
        if(text != null) {
            // Any item with text gets flag 0x100; when flag bit 8 is set and no tip is given, the
            // text becomes the tip.
            wid |= 0x100;
            if(tip == null && (wid & 8) != 0)
                tip = text;
        }
        i = obtain(text,icon,tys,wid);
        if( !i.isEnabled()) i.setEnabled(true);
        //设置激活键
        if((byte)mnemonics != 0) i.setMnemonic((byte)mnemonics);
        i.order = mnemonics>>8 ;
        //设置提示条
        if(tip != null) i.setToolTipText(tip);
        return i ;
    }
    
    /** The same as the create above, for an item whose icon is an Icon. */
    public static LineChain create(String text, Icon icon, String tip, int mnemonics, int tys, int wid){
        return create(text, (Object) icon, tip, mnemonics, tys, wid);
    }

    /**
     * 回收对象
     * 首先调用父类方法回收对象，然后判断是否需要回收到对象池中，可以存放多少对象等
     */
    @Override
    public void recycle() {
        super.recycle();
        // Only exact LineChain instances are pooled, so subclasses are never handed out by obtain;
        // the pool holds at most 25.
        if(getClass() == LineChain.class && poolCount < 25){
            // Items with mask bit 0x10000000 are never pooled.
            if((masks & 0x10000000) != 0) return;
            //判断对象池是否为空
            if(pool == null) {
                pool = new LineChain[25];
                poolCount = 0 ;
            }
            pool[poolCount++]=this;
            if(getIcon() != null)
                super.setIcon(null);
        }
    }

}
