/*
 * Keeps width, height, depth and size as integers, each paired with a flag telling whether it is
 * automatic. Every value setter switches its flag off, and reset returns all four values to zero
 * and automatic.
 */
package chart.render;

/**
 * 三维属性，记录各尺寸值及其是否为自动值。
 */
public class Dimensions {

    public int width;
    public boolean widthAuto = true;
    public int height;
    public boolean heightAuto = true;
    public int depth;
    public boolean depthAuto = true;
    public int size;
    public boolean sizeAuto = true;

    /**
     * The auto flag is cleared before the equality check, so even setting the current value marks
     * the height as explicit: setHeight(0) on a fresh object leaves height 0 but heightAuto false.
     */
    public void setHeight(int height) {
        heightAuto = false;
        if (this.height == height) {
            return;
        }

        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Only the flag changes; getHeight keeps returning the stored number whichever way the flag is
     * set.
     */
    public void setHeightAuto(boolean auto) {
        if (heightAuto == auto) {
            return;
        }

        this.heightAuto = auto;
    }

    public boolean isHeightAuto() {
        return heightAuto;
    }

    /**
     * The width, depth and size setters follow the same rule as setHeight: the flag is cleared
     * even when the value is unchanged.
     */
    public void setWidth(int width) {
        widthAuto = false;
        if (this.width == width) {
            return;
        }

        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setWidthAuto(boolean auto) {
        if (widthAuto == auto) {
            return;
        }

        this.widthAuto = auto;
    }

    public boolean isWidthAuto() {
        return widthAuto;
    }

    public void setDepth(int depth) {
        depthAuto = false;
        if (this.depth == depth) {
            return;
        }

        this.depth = depth;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepthAuto(boolean auto) {
        if (depthAuto == auto) {
            return;
        }

        this.depthAuto = auto;
    }

    public boolean isDepthAuto() {
        return depthAuto;
    }

    public void setSize(int size) {
        sizeAuto = false;
        if (this.size == size) {
            return;
        }

        this.size = size;
    }

    public int getSize() {
        return size;
    }

    public void setSizeAuto(boolean auto) {
        if (sizeAuto == auto) {
            return;
        }

        this.sizeAuto = auto;
    }

    public boolean isSizeAuto() {
        return sizeAuto;
    }

    /**
     * 复位。
     */
    public void reset() {
        heightAuto = true;
        height = 0;
        widthAuto = true;
        width = 0;
        depthAuto = true;
        depth = 0;
        sizeAuto = true;
        size = 0;
    }
}
