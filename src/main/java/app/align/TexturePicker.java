/*
 * Chooser over the pattern icon grid that ties each grid cell to a float scale value and a mode.
 * Picking a cell looks its value up in ShapeFactory.arrowScaleTable and its mode via
 * ObjectFilters. setValue goes the other way, finding the cell for a value within the current
 * mode, so the mode must be set before setValue for the search to use the right range. After each
 * change, the preview image in DocProps is redrawn from the selected cell, or from fallbackIndex
 * when none is selected.
 */
package app.align;

import app.clipboard.ShapeFactory;
import app.shape.edit.ObjectFilters;
import app.color.picker.NavigableItem;
import emo.dialog.texture.TextureChooser;
import emo.dialog.texture.TexturePaintFactory;

import java.awt.Color;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;

public class TexturePicker extends TextureChooser {

    private NavigableItem textureList;
    private int mode = 0;
    private float value;
    /**
     * Cell drawn in the preview when nothing in the grid is selected; -1 means none.
     */
    private int fallbackIndex = -1;

    public TexturePicker() {
        super(IconFactory.createPatternIcons());
        textureList = (NavigableItem) super.getChooserPanel();
    }

    public void actionPerformed(ActionEvent e) {
        // A click that selects no cell keeps the previous value and mode, but the preview is still
        // refreshed and listeners are still notified.
        int index = textureList.getSelectedIndex();
        if (index != -1) {
            value = ShapeFactory.arrowScaleTable[index];
            setMode(ObjectFilters.getMode(index));
        }
        // Mode -1 clears the preview instead of drawing one.
        DocProps.setPreviewImage(mode == -1 ? null : createPreviewImage());
        notifyAction(e);
    }

    public float getValue() {
        return value;
    }

    public void setValue(final float value) {
        this.value = value;
        int scan = -1;
        // In mode 0 the table is searched without its last four entries, and a match within 1E-6
        // selects that cell and ends the loop by pushing i to the limit. Each entry below value
        // moves fallbackIndex to it. For example, suppose value is 2.5, entry 1 is 2.0 and entry 2
        // is 3.0: nothing is selected and the preview shows index 1. fallbackIndex is not reset
        // first, so a nonzero value below every entry keeps the previous fallback.
        if (mode == 0) {
            int tableLen = ShapeFactory.arrowScaleTable.length - 4;
            for (int i = 0; i < tableLen; i++) {
                if (Math.abs(value - ShapeFactory.arrowScaleTable[i]) <= 1E-6) {
                    scan = i;
                    i = tableLen;
                } else if (value > ShapeFactory.arrowScaleTable[i]) {
                    fallbackIndex = i;
                } else if (value == 0) {
                    scan = 0;
                    fallbackIndex = 0;
                }
            }
        } else if (mode == 1) {
            // Modes 1, 3, 2 and 4 each own one fixed cell: 9, 10, 11 and 12 respectively. That
            // cell becomes the fallback and is selected only if value matches its table entry.
            fallbackIndex = 9;
            if (Math.abs(value - ShapeFactory.arrowScaleTable[9]) <= 1E-6) {
                scan = 9;
            }
        } else if (mode == 3) {
            fallbackIndex = 10;
            if (Math.abs(value - ShapeFactory.arrowScaleTable[10]) <= 1E-6) {
                scan = 10;
            }
        } else if (mode == 2) {
            fallbackIndex = 11;
            if (Math.abs(value - ShapeFactory.arrowScaleTable[11]) <= 1E-6) {
                scan = 11;
            }
        } else if (mode == 4) {
            fallbackIndex = 12;
            if (Math.abs(value - ShapeFactory.arrowScaleTable[12]) <= 1E-6) {
                scan = 12;
            }
        }
        // scan stays -1 when nothing matched, leaving the grid without a selection while the
        // preview uses fallbackIndex.
        textureList.setSelectedIndex(scan);
        DocProps.setPreviewImage(createPreviewImage());
    }

    /**
     * The mode is stored either way; only mode -1 has side effects, clearing the grid selection,
     * the fallback and the preview.
     */
    public void setMode(int mode) {
        if (this.mode != mode) {
            this.mode = mode;
        }
        if (this.mode == -1) {
            textureList.select(-1);
            fallbackIndex = -1;
            DocProps.setPreviewImage(null);
        }
    }

    public int getMode() {
        return mode;
    }

    /**
     * Draws the pattern in white on a dark document background and in black otherwise; the
     * selected cell takes precedence over fallbackIndex.
     */
    @Override
    protected Image createPreviewImage() {
        BufferedImage image = null;
        int index = textureList.getSelectedIndex();
        if (index == -1) {
            index = fallbackIndex;
        }
        if (DocProps.isDarkBackground()) {
            image = TexturePaintFactory.paintPattern(index, Color.white, -1);
        } else {
            image = TexturePaintFactory.paintPattern(index, Color.black, -1);
        }
        return image;
    }


}
