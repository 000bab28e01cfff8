package app.sheet.style;

import java.awt.Color;

import app.props.ColorScheme;

/**
 * The borders of a table cell: for each side and both diagonals a line style, a color, a pattern
 * value, a color scheme and a width. A style or pattern of -1 means the side has no border.
 * <p>
 * 表格单元格的边框：每条边和两条斜线的线型、颜色、样式值、颜色方案与宽度。
 */
public class CellBorders implements Cloneable {

    public int topStyle = -1, bottomStyle = -1, leftStyle = -1, rightStyle = -1,
            diagonalDownStyle = -1, diagonalUpStyle = -1;
    public Color topColor, bottomColor, leftColor, rightColor, diagonalDownColor, diagonalUpColor;
    public int topPattern = -1, bottomPattern = -1, leftPattern = -1, rightPattern = -1,
            diagonalDownPattern = -1, diagonalUpPattern = -1;
    public ColorScheme topImage, bottomImage, leftImage, rightImage, diagonalDownImage, diagonalUpImage;
    public float topWidth, bottomWidth, leftWidth, rightWidth, diagonalDownWidth, diagonalUpWidth;

    /** A copy that can be changed without changing this one (colors and schemes are shared). */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }
}
