/*
 * Mutable holder of one picture's parameters that answers the ImageOptions accessors from fields
 * with different names. Mode is width, style is height, enabled is transparent, visible is
 * interlaced, scale and opacity are scaleX and scaleY, index is colorType, level is quality and
 * hidden is editable. A single int keeps up to 32 indexed boolean flags.
 */
package emo.commonkit.image;

public class PictureParamsImpl implements ImageOptions {
    private int width;
    private int height;
    private String[] tags;
    private boolean transparent;
    private boolean interlaced;
    private float scaleX;
    private float scaleY;
    private int colorType;
    private int quality;
    private boolean locked;
    private boolean editable;
    private int flags;

    /**
     * Width, height and both scales start at -1; colorType, quality, tags and the booleans keep
     * their Java defaults.
     */
    public PictureParamsImpl() {
        width = -1;
        height = -1;
        scaleX = -1;
        scaleY = -1;
        flags = 0;
    }

    /**
     * Both scales are passed on as -1, the same values the no-argument constructor uses.
     */
    public PictureParamsImpl(int colorType, int width, int height, String[] tags, boolean transparent, boolean interlaced) {
        this(colorType, width, height, tags, transparent, interlaced, -1, -1);
    }

    public PictureParamsImpl(int colorType, int width, int height, String[] tags, boolean transparent, boolean interlaced, float scaleX, float scaleY) {
        this.colorType = colorType;
        this.width = width;
        this.height = height;
        this.tags = tags;
        this.transparent = transparent;
        this.interlaced = interlaced;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        flags = 0;
    }

    @Override
    public int getMode() {
        return width;
    }

    @Override
    public void setMode(int mode) {
        width = mode;
    }

    @Override
    public int getStyle() {
        return height;
    }

    @Override
    public void setStyle(int style) {
        height = style;
    }

    @Override
    public String[] getNames() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    @Override
    public boolean isEnabled() {
        return transparent;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    @Override
    public boolean isVisible() {
        return interlaced;
    }

    public void setInterlaced(boolean interlaced) {
        this.interlaced = interlaced;
    }

    @Override
    public float getScale() {
        return scaleX;
    }

    @Override
    public void setScale(float scale) {
        this.scaleX = scale;
    }

    @Override
    public float getOpacity() {
        return scaleY;
    }

    @Override
    public void setOpacity(float opacity) {
        scaleY = opacity;
    }

    /**
     * The colorType returned here is what CachedImageLoader.getImageType maps to an image type
     * code.
     */
    @Override
    public int getIndex() {
        return colorType;
    }

    @Override
    public int getLevel() {
        return quality;
    }

    @Override
    public void setLevel(int level) {
        quality = level;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean isHidden() {
        return editable;
    }

    @Override
    public void setHidden(boolean hidden) {
        editable = hidden;
    }

    /**
     * Only indexes 0 to 31 are accepted; any other index returns false and leaves flags unchanged.
     * setFlagAt(3, true) ORs in 1 << 3 = 8, and setFlagAt(3, false) clears that bit again.
     */
    @Override
    public boolean setFlagAt(int index, boolean flag) {
        if (index < 0 || index >= 32) {
            return false;
        }
        if (flag) {
            flags |= 1 << index;
        } else {
            flags &= ~(1 << index);
        }
        return true;
    }

    @Override
    public boolean isFlagSet(int index) {
        // 负数索引表示检查是否设置了任一标志
        if (index < 0) {
            if (flags > 0)
                return true;
            else
                return false;
        }
        // Java masks an int shift count to its low five bits, so an index of 32 or more tests bit
        // index % 32.
        if (((flags >> index) & 1) == 1)
            return true;
        else
            return false;
    }
}
