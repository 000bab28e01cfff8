package emo.dialog.texture;

import game.commonkit.ColorUtil;

import java.awt.Color;

/**
 * The colours the fill dialogs fall back on where a fill has none: white behind a pattern (under
 * the names the panels use for it) and the default shape fill as the base of a gradient.
 */
public interface DefaultColors
{
    Color background = ColorUtil.DEFAULT_BACKGROUND;

    Color defaultBackground = background;

    Color fallbackColor = background;

    Color fillColor = ColorUtil.DEFAULT_FILL_COLOR;
}
