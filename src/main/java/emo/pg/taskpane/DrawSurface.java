/*
 * Shared painter for menu-item backgrounds. getInstance creates one DrawSurface lazily and resizes
 * it on later calls with a positive width. paintBackground picks a border mode from the item's
 * masks, flag, enabled and selected state, and drawBorder draws a two-rectangle highlight for
 * modes 2 and 5.
 */
package emo.pg.taskpane;

import game.commonkit.ColorUtil;
import emo.ebeans.EMenuItem;
import emo.ebeans.PaintGraphics;
import emo.ebeans.UIConstants;

import java.awt.Graphics;

/**
 * 共享的菜单项背景画板
 */
public class DrawSurface extends PaintGraphics{
    public static DrawSurface instance ;

    public DrawSurface(int width, int height) {
        super(width, height);
    }

    public static DrawSurface getInstance(int w,int h){
        if(instance==null){
            return instance =new DrawSurface(w,h);
        }else{
            if(w>0)instance.adjust(w,h);
            return instance;
        }
    }

    @Override
    public void paintBackground(Graphics g, EMenuItem mi) {
        // 实现绘制菜单项的背景
        int w = mi.getWidth(),h = mi.getHeight() ;
        int masks =mi.masks ;
        adjust(w,h);
        int flag = mi.flag ;
        boolean e = mi.isEnabled();
        // Flag 0x20000 suppresses any border. Otherwise, masks bits 3 or 0x10000000 give mode 3
        // when enabled. Bits 0x108, or bit 2 without 0x40 on an enabled item, give 5 when selected
        // and 1 otherwise. Any other selected, enabled item gets mode 2. Masks 0x800000 blocks
        // drawing.
        if((masks&0x8000)!=0){
            int mode=0;
            if((flag&0x20000)==0){
                if(((masks&3)==3||(masks&0x10000000)!=0)){
                    if(e)mode=3;
                }else if(((masks&0x108)!=0||(e&&(masks&0x42)==2))){
                    mode = e?(mi.isSelected()?5:1):1;
                }
                else if(mi.isSelected()&&e) mode=2;
            }
            if(mode>0&&(masks&0x800000)==0)
                drawBorder(g,0,0,w,h,mode);
        }
    }

    public void drawBorder(Graphics g, int x, int y, int w, int h, int mode){
        if(mode==1 ||  mode == 3){
            // 模式1和3不绘制边框
        } else {
            if(mode==5){
                g.setColor(ColorUtil.getColor(242, 149, 54));
            }else{
                g.setColor(ColorUtil.getColor(239, 72, 16));
            }
            // The outer rectangle sits one pixel outside the inner one, in a darker color. Mode 5
            // uses slightly different colors from mode 2.
            g.drawRect(x-1+UIConstants.DPIAdjust(2), y-1+UIConstants.DPIAdjust(2),
                    w-UIConstants.DPIAdjust(5)+2, h-UIConstants.DPIAdjust(5)+2);
            if(mode==5){
                g.setColor(ColorUtil.getColor(255, 227, 149));
            }else{
                g.setColor(ColorUtil.getColor(255, 226, 148));
            }
            g.drawRect(x+UIConstants.DPIAdjust(2), y+UIConstants.DPIAdjust(2), w-UIConstants.DPIAdjust(5),h-UIConstants.DPIAdjust(5));
        }
    }
}
