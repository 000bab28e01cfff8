/*
 * Describes one icon-set pattern as a row of MAP_ATTR_GALLERY: its length, each pattern id, and
 * each icon loaded through ImageLoader. An instance built from a DoorCondition keeps that
 * condition for isActive; one built from a bare index has none.
 */
package app.sheet.cell.props;

import app.render.ConditionalFormatColors;
import app.model.condition.rule.IconSet;
import app.sheet.range.DoorCondition;
import emo.system.ImageLoader;

import javax.swing.Icon;

/**
 * Wraps one icon-set pattern, given by its index into ConditionalFormatColors.MAP_ATTR_GALLERY.
 */
public class IconListModel implements IconSet {
    /**
     * Stays null when the index constructor is used, which makes isActive return false.
     */
    DoorCondition styleData;
    int patternIndex;

    public IconListModel(DoorCondition style) {
        this.styleData = style;
        this.patternIndex = style.getIconSetType();
    }

    public IconListModel(int index) {
        this.patternIndex = index;
    }

    @Override
    public int getCount() {
        // patternIndex must be a valid row of the gallery, or this and the per-item lookups throw
        // ArrayIndexOutOfBoundsException.
        return ConditionalFormatColors.MAP_ATTR_GALLERY[this.patternIndex].length;
    }

    @Override
    public int getType() {
        return this.patternIndex;
    }

    public boolean isActive() {
        if (this.styleData == null) {
            return false;
        }
        // Only a state of exactly 1 counts as active.
        if (this.styleData.getState() == 1) {
            return true;
        }
        return false;
    }

    @Override
    public Icon getIcon(int index) {
        return ImageLoader.getIcon(ConditionalFormatColors.MAP_ATTR_GALLERY[this.patternIndex][index]);
    }

    @Override
    public int getPattern(int index) {
        return ConditionalFormatColors.MAP_ATTR_GALLERY[this.patternIndex][index];
    }
}
