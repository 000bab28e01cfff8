/*
 * Texture chooser whose icon set and preview depend on a color mode (0 or 1) and a pattern index.
 * The constructor starts with pattern 1 icons and no style selected. setPatternIndex swaps in the
 * icons for another pattern and reselects the current style. actionPerformed reads the chosen
 * style, publishes a preview image to DocProps, then notifies listeners. The preview is white on a
 * dark background and black otherwise; mode 0 uses the foreground texture factory and mode 1 the
 * background one.
 */
package app.align;

import app.color.picker.NavigableItem;

import java.awt.Color;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;

public class ColorTextureChooser extends emo.dialog.texture.TextureChooser {
    private int colorMode;
    private NavigableItem styleBox;
    private int selectedStyle = -1;
    private int patternIndex = -1;

    public ColorTextureChooser(int colorMode) {
        super(IconFactory.createArrowTypeIcons(colorMode, 1));
        // Any mode other than 0 or 1 is stored as 0, so createPreviewImage always takes one of its
        // two inner branches.
        if (colorMode == 0 || colorMode == 1) {
            this.colorMode = colorMode;
        } else {
            this.colorMode = 0;
        }
        styleBox = (NavigableItem) super.getChooserPanel();
        styleBox.setSelectedIndex(selectedStyle);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        selectedStyle = styleBox.getSelectedIndex();
        DocProps.setPreviewImage(createPreviewImage());
        notifyAction(e);
    }

    public void setPatternIndex(int patternIndex) {
        // Only indices 1 to 5 rebuild the icons, and only when the index actually changes; for
        // example 7 stores 0 and leaves the current panel in place.
        if (patternIndex >= 1 && patternIndex <= 5) {
            if (this.patternIndex != patternIndex) {
                if (!isEnabled()) {
                    setEnabled(true);
                }
                this.patternIndex = patternIndex;
                setChooserPanel(IconFactory.createArrowTypeIcons(colorMode,patternIndex));
                // The chooser panel was just replaced, so styleBox must be fetched again and given
                // the current style, or later selections would be read from the discarded panel.
                styleBox = (NavigableItem) getChooserPanel();
                styleBox.setSelectedIndex(selectedStyle);
            }
        } else {
            this.patternIndex = 0;
        }
    }

    public int getSelectedStyle() {
        return selectedStyle;
    }

    public void setSelectedStyle(int selectedStyle) {
        // Styles outside 0..8 clear the selection; for example 9 becomes -1. The panel is touched
        // only when the stored value changes.
        if (selectedStyle < 0 || selectedStyle > 8) {
            selectedStyle = -1;
        }
        if (this.selectedStyle != selectedStyle) {
            this.selectedStyle = selectedStyle;
            styleBox.setSelectedIndex(selectedStyle);
        }
    }

    @Override
    protected Image createPreviewImage() {
        BufferedImage image = null;
        if (DocProps.isDarkBackground()) {
            if (colorMode == 0)
                image = emo.dialog.texture.TexturePaintFactory.createForeTexture(patternIndex, selectedStyle, Color.white,
                        false);
            else if (colorMode == 1)
                image = emo.dialog.texture.TexturePaintFactory.createBackTexture(patternIndex, selectedStyle, Color.white,
                        false);
        } else {
            if (colorMode == 0)
                image = emo.dialog.texture.TexturePaintFactory.createForeTexture(patternIndex, selectedStyle, Color.black,
                        false);
            else if (colorMode == 1)
                image = emo.dialog.texture.TexturePaintFactory.createBackTexture(patternIndex, selectedStyle, Color.black,
                        false);
        }
        return image;
    }

}
