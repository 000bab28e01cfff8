package app.template.ui;

import game.commonkit.ColorUtil;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Font;

/**
 * Shared sizes, fonts and colors. Interface fields are static and final, so each DPIAdjust result
 * is computed once when the interface is first initialised and stays fixed afterwards.
 */
public interface Theme {
    int marginSmall = UIConstants.DPIAdjust(20);
    int width200 = UIConstants.DPIAdjust(200);
    int width140 = UIConstants.DPIAdjust(140);
    int width170 = UIConstants.DPIAdjust(170);
    int width130 = UIConstants.DPIAdjust(130);
    int width750 = UIConstants.DPIAdjust(750);
    int width600 = UIConstants.DPIAdjust(600);
    int width500 = UIConstants.DPIAdjust(500);
    int spacing24 = UIConstants.DPIAdjust(24);
    /**
     * Style 0 is Font.PLAIN and 1 is Font.BOLD.
     */
    Font fontRegular16 = new Font(UIConstants.FONT_NAME, 0, UIConstants.DPIAdjust(16));
    int width240 = UIConstants.DPIAdjust(240);
    Font fontRegular14 = new Font(UIConstants.FONT_NAME, 0, UIConstants.DPIAdjust(14));
    Font fontBold14 = new Font(UIConstants.FONT_NAME, 1, UIConstants.DPIAdjust(14));
    Font fontRegular12 = new Font(UIConstants.FONT_NAME, 0, UIConstants.DPIAdjust(12));
    int height500 = UIConstants.DPIAdjust(500);
    int height620 = UIConstants.DPIAdjust(620);
    int offset70 = UIConstants.DPIAdjust(70);
    int height78 = UIConstants.DPIAdjust(78);
    int height57 = UIConstants.DPIAdjust(57);
    int height370 = UIConstants.DPIAdjust(370);
    /**
     * This is the sum of three separately adjusted values. Where DPIAdjust returns its argument,
     * 370 + 620 + 50 = 1040.
     */
    int pageHeight = height370 + height620 + UIConstants.DPIAdjust(50);
    /**
     * Likewise 500 + 50 = 550 where DPIAdjust returns its argument.
     */
    int pageOffsetY = height500 + UIConstants.DPIAdjust(50);
    int width550 = UIConstants.DPIAdjust(550);
    int inset50 = UIConstants.DPIAdjust(50);
    /**
     * The same value as inset50.
     */
    int insetCopy = inset50;
    int height380 = UIConstants.DPIAdjust(380);
    Color shadowColor = ColorUtil.getColor(0, 44, 121, 40);
    Color colorBlue = ColorUtil.getColor(1858974);
    Color colorGreen = ColorUtil.getColor(750141);
    Color colorTeal = ColorUtil.getColor(11482885);
    /**
     * Each palette holds three of the colors above, in the order written. The fields are final,
     * but the array elements can still be reassigned.
     */
    Color[] palette1 = {colorGreen, colorBlue, colorTeal};
    Color overlayWhite25 = ColorUtil.getColor(255, 255, 255, 25);
    Color colorMint = ColorUtil.getColor(3965640);
    Color colorSage = ColorUtil.getColor(827219);
    Color colorPale = ColorUtil.getColor(14504216);
    Color[] palette2 = {colorSage, colorMint, colorPale};
    Color overlayWhite20 = ColorUtil.getColor(255, 255, 255, 20);
    Color colorSky = ColorUtil.getColor(3504572);
    Color colorOcean = ColorUtil.getColor(363590);
    Color colorIndigo = ColorUtil.getColor(13518608);
    Color[] palette3 = {colorOcean, colorSky, colorIndigo};
    Color colorRose = ColorUtil.getColor(1993387);
    Color colorPlum = ColorUtil.getColor(687939);
    Color colorRuby = ColorUtil.getColor(12599813);
    Color[] palette4 = {colorPlum, colorRose, colorRuby};
    Color colorOrange = ColorUtil.getColor(2840474);
    Color colorGold = ColorUtil.getColor(2192198);
    Color colorAmber = ColorUtil.getColor(11354919);
    Color[] palette5 = {colorGold, colorOrange, colorAmber};
    Color colorCream = ColorUtil.getColor(15527409);
    Color colorSand = ColorUtil.getColor(14935011);
    Color colorTan = ColorUtil.getColor(14408667);
    /**
     * Built from the same value as colorSand, so the two compare equal.
     */
    Color colorHoney = ColorUtil.getColor(14935011);
    Color colorSilver = ColorUtil.getColor(13224393);
    Color colorSlate = ColorUtil.getColor(6710886);
    Color colorGraphite = ColorUtil.getColor(8947848);
    Color colorLime = ColorUtil.getColor(24503);
    Color colorEmerald = ColorUtil.getColor(1993658);
    Color colorForest = ColorUtil.getColor(2061123);
    Color colorMoss = ColorUtil.getColor(12010260);
    Color[] palette6 = {colorForest, colorEmerald, colorMoss};
    Color overlayWhite30 = ColorUtil.getColor(255, 255, 255, 30);
    Color colorFog = ColorUtil.getColor(12572138);
    Color colorMist = ColorUtil.getColor(9027566);
    Color colorPearl = ColorUtil.getColor(12115400);
    Color colorDust = ColorUtil.getColor(10406320);
    Color colorPewter = ColorUtil.getColor(11390441);
    Color colorCharcoal = ColorUtil.getColor(8631261);
    Color colorIvory = ColorUtil.getColor(15844530);
    Color colorLinen = ColorUtil.getColor(15049352);
    Color colorGrey = ColorUtil.getColor(8421504);
    int itemCount = 10;
    /**
     * By document level 0 to 2 (spreadsheet, text, presentation): the border of a start panel and
     * the colour its background gradient starts from; other levels take defaultBorderColor.
     */
    Color[] borderColors = palette1;
    Color[] gradientColors = palette2;
    Color defaultBorderColor = colorGrey;
    /**
     * By document level 0 to 2, as borderColors: the header of a start page, and the bar under a
     * pressed, selected or rolled-over type button; other levels take the single colour.
     */
    Color[] typeColors = palette1;
    /** Space around the back button in a start page's header: half above it, half below. */
    int headerPadding = UIConstants.DPIAdjust(20);
    Color defaultColor = colorBlue;
    Color[] pressedColors = palette6;
    Color pressedColor = colorEmerald;
    Color[] selectedColors = palette3;
    Color selectedColor = colorSky;
    Color[] rolloverColors = palette2;
    Color rolloverColor = colorMint;
    /** The background of the start and file panels, and the left margin of their headings. */
    Color background = colorCream;
    int leftMargin = marginSmall;
    /** Colour and font of a file's name in the file lists. */
    Color titleColor = colorSlate;
    Font titleFont = fontRegular12;
    /** Colour of the line under a file's name (its folder) in the file lists. */
    Color detailColor = ColorUtil.getColor(10066329);
    /** The background of the file lists. */
    Color listBackground = ColorUtil.getColor(16777215);
    /** Fills of a locked type button (style 3): selected, pressed and rolled over. */
    Color lockSelectedColor = ColorUtil.getColor(14277081);
    Color lockPressedColor = ColorUtil.getColor(13421772);
    Color lockRolloverColor = ColorUtil.getColor(15132390);
}
