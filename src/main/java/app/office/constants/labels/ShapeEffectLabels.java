/*
 * Holds the Chinese captions for shape and word-art effect settings: fill, outline, line width,
 * dash style, shadow, reflection and glow.
 */
package app.office.constants.labels;

public interface ShapeEffectLabels {

    // 形状效果
    String shapeStyle = "形状样式";
    String picture = "图片";
    String gradientFill = "渐变填充";
    String fillEffect = "填充效果";
    String artTextStyle = "艺术字样式";
    String outlineColor = "轮廓颜色";
    String lineWidth = "线条宽度";
    String dashStyle = "虚线线型";
    String shadow = "阴影";
    String reflection = "映像";
    String glow = "发光";
}
