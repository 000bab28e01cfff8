/*
 * Builds picker grids (NavigableItem) for textures, arrows, arrow variants and patterns. Each
 * method sizes its arrays from the grid's own item count and fills them with images drawn in black
 * by TexturePaintFactory. Every method except the pattern one also sets tooltips from
 * PresetTables. Each method then sets a fixed cell size; the methods share no state, and every
 * call returns a new grid.
 */
package app.align;

import app.office.labels.PresetTables;
import app.color.picker.NavigableItem;
import emo.dialog.texture.TexturePaintFactory;

import java.awt.Color;
import java.awt.image.BufferedImage;

public class IconFactory {

    public static NavigableItem createTextureIcons() {
        // The name and image arrays take their length from getItemCount, so
        // PresetTables.textureNames must hold at least that many entries or the copy throws
        // ArrayIndexOutOfBoundsException.
        NavigableItem textureGrid = new NavigableItem(8, 1, null, 1);
        int count = textureGrid.getItemCount();
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = PresetTables.textureNames[i];
        }
        BufferedImage[] images = new BufferedImage[count];
        for (int i = 0; i < count; i++) {
            images[i] = TexturePaintFactory.dashImage(i, Color.black, false);
        }
        textureGrid.setImages(images);
        // Texture cells are 96 (12 × 8) by 14 pixels; image i is dash image i drawn in black.
        textureGrid.setItemWidth(12 * 8);
        textureGrid.setItemHeight(14);
        textureGrid.setToolTips(names);

        return textureGrid;
    }

    /**
     * Any type other than 0 or 1 is treated as 0, so no input is rejected. Type 0 gives
     * begin-arrow images and type 1 gives end-arrow images, with the item index as the first image
     * argument and 3 as the second.
     */
    public static NavigableItem createArrowIcons(int type) {
        if (type != 0 && type != 1) {
            type = 0;
        }
        NavigableItem arrowGrid = new NavigableItem(2, 3, null, 1);
        int count = arrowGrid.getItemCount();
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = PresetTables.arrowNames[i];
        }
        BufferedImage[] images = new BufferedImage[count];
        if (type == 0) {
            for (int i = 0; i < count; i++) {
                images[i] = TexturePaintFactory.createBeginArrowImage(i, 3, Color.black, true);
            }
        } else {
            for (int i = 0; i < count; i++) {
                images[i] = TexturePaintFactory.createEndArrowImage(i, 3, Color.black, true);
            }
        }
        arrowGrid.setImages(images);
        arrowGrid.setItemWidth(28);
        arrowGrid.setItemHeight(28);
        arrowGrid.setToolTips(names);
        return arrowGrid;
    }

    /**
     * As in createArrowIcons, left is forced to 0 or 1 and chooses begin or end images and name
     * tables. Here top fixes the first image argument for every cell and the item index varies the
     * second, the reverse of createArrowIcons.
     */
    public static NavigableItem createArrowTypeIcons(int left, int top) throws IllegalArgumentException {
        if (left != 0 && left != 1) {
            left = 0;
        }
        if (top < 1 && top > 5) {
            if (left == 0) {
                throw new IllegalArgumentException(
                        "Arrow type must be one of "
                                + "LineStyleConstants.BEGIN_ARROW ,"
                                + "LineStyleConstants.BEGIN_OPEN_ARROW ,"
                                + "LineStyleConstants.BEGIN_STEALTH_ARROW ,"
                                + "LineStyleConstants.BEGIN_DIAMOND_ARROW ,"
                                + "LineStyleConstants.BEGIN_OVAL_ARROW.");
            } else if (left == 1) {
                throw new IllegalArgumentException(
                        "Arrow type must be one of "
                                + "LineStyleConstants.END_ARROW ,"
                                + "LineStyleConstants.END_OPEN_ARROW ,"
                                + "LineStyleConstants.END_STEALTH_ARROW ,"
                                + "LineStyleConstants.END_DIAMOND_ARROW ,"
                                + "LineStyleConstants.END_OVAL_ARROW.");

            }
        }
        NavigableItem arrowTypeGrid = new NavigableItem(3, 3, null, 1);
        int count = arrowTypeGrid.getItemCount();
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            String s;
            if (left == 0) {
                s = PresetTables.beginArrowNames[i];
            } else {
                s = PresetTables.endArrowNames[i];
            }
            names[i] = s;
        }
        BufferedImage[] images = new BufferedImage[count];
        if (left == 0) {
            for (int i = 0; i < count; i++) {
                images[i] = TexturePaintFactory.createBeginArrowImage(top, i, Color.black, false);
            }
        } else {
            for (int i = 0; i < count; i++) {
                images[i] = TexturePaintFactory.createEndArrowImage(top, i, Color.black, false);
            }
        }
        arrowTypeGrid.setImages(images);
        arrowTypeGrid.setItemWidth(28);
        arrowTypeGrid.setItemHeight(28);
        arrowTypeGrid.setToolTips(names);
        return arrowTypeGrid;
    }

    /**
     * The pattern grid gets no tooltips; its cells are 135 (9 × 15) by 16 pixels, and image i is
     * pattern number i.
     */
    public static NavigableItem createPatternIcons() {
        NavigableItem patternGrid = new NavigableItem(13, 1, null, 1);
        int count = patternGrid.getItemCount();
        BufferedImage[] images = new BufferedImage[count];
        for (int i = 0; i < count; i++) {
            images[i] = TexturePaintFactory.createPatternImage(i);
        }
        patternGrid.setImages(images);
        patternGrid.setItemWidth(9 * 15);
        patternGrid.setItemHeight(16);
        return patternGrid;
    }


}
