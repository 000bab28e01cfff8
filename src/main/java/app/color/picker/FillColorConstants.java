/*
 * Shared constants for the fill and line colour pickers: slot numbers, interface labels, common
 * colours, spacing, a default font and the control text colour. Implementers also provide a getter
 * and a setter for a text colour.
 */
package app.color.picker;

import game.commonkit.ColorUtil;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Font;

import javax.swing.UIManager;

/**
 * 填充颜色常量接口类，存取数字，描述信息等常量
 */

public interface FillColorConstants{
    int SLOT_0 = 0;
    int SLOT_1 = 1;
    int SLOT_2 = 2;
    int SLOT_3 = 3;
    
    //颜色框信息描述字符串
	String labelAutomatic = "自动";
	/**
	 * Each label comes in two forms: a menu form with a mnemonic letter and an ellipsis, and a
	 * plain form.
	 */
	String labelFillEffectsMenu = "填充效果(F)...";
	String labelFillEffects = "填充效果";
	String labelNoFill = "无填充色";
	String labelMoreLineColors = "其他线条颜色";
	String labelNoLine = "无线条色";
	String labelMoreLineColorsMenu = "其他线条颜色(M)...";
	String labelPatternLinesMenu = "图案线条(P)...";
	String labelPatternLines = "图案线条";
	String labelMoreFillColorsMenu = "其他填充颜色(M)...";
	String labelMoreFillColors = "其他填充颜色";
	String labelMoreColors = "其他颜色";
	String labelMoreColorsMenu = "其他颜色(M)...";

    //常用颜色定义
    Color blackColor = Color.black;
    Color whiteColor = Color.white;
    Color blackAlt = Color.black;

    Color navyColor = ColorUtil.getColor(10, 36, 106);
    Color lavenderColor = ColorUtil.getColor(153, 153, 204);
    
    int MARGIN = 5;
    int PADDING = 12;

    Font defaultFont = UIConstants.FONT;
    /**
     * Read from UIManager once, when the interface initialises, so later look-and-feel changes are
     * not reflected.
     */
    Color controlTextColor = (Color) UIManager.get("controlText");
    
    Color getTextColor();
    void setTextColor(Color color);
}
