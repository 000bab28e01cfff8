/*
 * Builds one stroke, six colors and two path strings at initialization. The colors come from
 * ColorUtil.getColor with fourth arguments 100, 80 or 128, which is also written as 0x80.
 */
package app.ui.overlay;

import game.commonkit.ColorUtil;

import java.awt.BasicStroke;
import java.awt.Color;

public interface OverlayStyle {
    BasicStroke plainStroke=new BasicStroke();
    Color whiteSoft=ColorUtil.getColor(255, 255, 255, 100);
    Color whiteMid=ColorUtil.getColor(255, 255, 255, 80);
    Color blackSoft=ColorUtil.getColor(0, 0, 0, 100);
    Color blackMid=ColorUtil.getColor(0, 0, 0, 128);
    Color greyShade=ColorUtil.getColor(120, 120, 120, 0x80);
    Color whiteHalf=ColorUtil.getColor(255, 255, 255, 0x80);
    String resourceRoot="/g/z/k/a/";
    String clipartSoundPath="Clipart/sound/";
}
