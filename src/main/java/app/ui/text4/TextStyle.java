/*
 * Fonts, cursors, boxed Integers and small arrays, each built once at initialization and shared by
 * every reader.
 */
package app.ui.text4;

import game.commonkit.ColorUtil;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;

public interface TextStyle {
    Color tipBackground=new Color(0xffffdc);
    /**
     * Style 1 is Font.BOLD and 0 is Font.PLAIN; the sizes pass through UIConstants.DPIAdjust.
     */
    Font titleFont=new Font(UIConstants.FONT_NAME, 1, UIConstants.DPIAdjust(0xe));
    Font bodyFont=new Font(UIConstants.FONT_NAME, 0, UIConstants.DPIAdjust(0xc));
    Font boldBodyFont=new Font(UIConstants.FONT_NAME, 1, UIConstants.DPIAdjust(0xc));
    /**
     * Cursor types 11, 9 and 13 are E_RESIZE_CURSOR, S_RESIZE_CURSOR and MOVE_CURSOR.
     */
    Cursor eastResizeCursor=Cursor.getPredefinedCursor(11);
    Cursor southResizeCursor=Cursor.getPredefinedCursor(9);
    Cursor moveCursor=Cursor.getPredefinedCursor(13);
    Cursor defaultCursor=Cursor.getDefaultCursor();
    Integer sentinelValue=ColorUtil.UNSET;
    Integer width200=ColorUtil.box(200);
    Integer width300=ColorUtil.box(300);
    Integer width150=ColorUtil.box(150);
    Integer width400=ColorUtil.box(400);
    Integer offscreenPosition=ColorUtil.box(-30000);
    String[] quoteSymbols={"'", "'", "^", "\"", "\\", "'", "^", "'", ""};
    /**
     * Sign i sits at index i, for i from 1 to 4.
     */
    String[] operatorSymbols={"", "+", "-", "*", "/"};
    int[] unitFlags={1, 1};
    /**
     * A single two-element array shared by all users, so its contents carry over from one use to
     * the next.
     */
    int[] scratchPair=new int[2];
}
