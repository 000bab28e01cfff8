/*
 * Mutable holder of six drawing settings: module size, border width, margin, corner radius, logo
 * image and colour. equals and hashCode both cover all six fields, so two options match only when
 * every setting does.
 */
package app.draw.pattern;

import java.awt.Color;
import java.awt.image.BufferedImage;

public class StyleOptions {
    private int moduleSize;
    private int borderWidth;
    private int margin;

    private int cornerRadius;
    private BufferedImage logo;
    private Color color;

    /**
     * Leaves all sizes at 0 and logo and color null.
     */
    public StyleOptions() {
        super();
    }

    /**
     * Arguments are stored as given, with no range or null checks.
     */
    public StyleOptions(int moduleSize, int borderWidth, int margin, int cornerRadius, BufferedImage logo, Color color) {
        super();
        this.moduleSize = moduleSize;
        this.borderWidth = borderWidth;
        this.cornerRadius = cornerRadius;
        this.margin = margin;
        this.logo = logo;
        this.color = color;
    }

    /**
     * Each field folds in as result = 31 * result + value, with null counting as 0; with every
     * field zero or null the result is 31 to the sixth power, 887503681. The setters change these
     * fields, so an instance changed while held in a hash-based collection is no longer found
     * under its old hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((logo == null) ? 0 : logo.hashCode());
        result = prime * result + cornerRadius;
        result = prime * result + moduleSize;
        result = prime * result + ((color == null) ? 0 : color.hashCode());
        result = prime * result + borderWidth;
        result = prime * result + margin;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison, so a subclass instance never equals a plain StyleOptions.
        if (getClass() != obj.getClass())
            return false;
        StyleOptions other = (StyleOptions) obj;
        // BufferedImage inherits equals from Object, so two separately loaded but identical logos
        // count as different.
        if (logo == null) {
            if (other.logo != null)
                return false;
        } else if (!logo.equals(other.logo))
            return false;
        if (cornerRadius != other.cornerRadius)
            return false;
        if (moduleSize != other.moduleSize)
            return false;
        // Color.equals compares the packed RGB and alpha value, so distinct Color objects of the
        // same colour match.
        if (color == null) {
            if (other.color != null)
                return false;
        } else if (!color.equals(other.color))
            return false;
        if (borderWidth != other.borderWidth)
            return false;
        if (margin != other.margin)
            return false;
        return true;
    }

    /**
     * 获取rect的大小
     */
    public int getModuleSize() {
        return moduleSize;
    }

    /**
     * 设置模块大小
     */
    public void setModuleSize(int moduleSize) {
        this.moduleSize = moduleSize;
    }

    /**
     * 获取边框宽度
     */
    public int getBorderWidth() {
        return borderWidth;
    }

    /**
     * 设置边框宽度
     */
    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    /**
     * 获取边框与logo的距离
     */
    public int getMargin() {
        return margin;
    }

    /**
     * 设置边框与logo的距离
     */
    public void setMargin(int margin) {
        this.margin = margin;
    }

    /**
     * 获取圆角大小
     */
    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    /**
     * 获取logo
     */
    public BufferedImage getLogo() {
        return logo;
    }

    /**
     * 设置logo
     */
    public void setLogo(BufferedImage logo) {
        this.logo = logo;
    }

    /**
     * 获取边框的颜色
     */
    public Color getColor() {
        return color;
    }

    /**
     * 设置边框的颜色
     */
    public void setColor(Color color) {
        this.color = color;
    }

    /**
     * 清除logo
     */
    public void clearLogo() {
        // Same effect as setLogo(null); equality and hash then treat the logo as absent.
        this.logo = null;
    }

}
