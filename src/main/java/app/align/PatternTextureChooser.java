/*
 * Texture chooser for one of two color modes whose icons come from IconFactory.createArrowIcons.
 * actionPerformed stores the chosen index, publishes a preview image to DocProps and notifies
 * listeners. The preview treats the chosen index as the pattern with a fixed style of 3. It is
 * white on a dark background and black otherwise, using the foreground factory for mode 0 and the
 * background one for mode 1.
 */
package app.align;

import app.color.picker.NavigableItem;

import java.awt.Color;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;

public class PatternTextureChooser extends emo.dialog.texture.TextureChooser {
    private int colorMode;
    private NavigableItem styleBox;
    private int selectedStyle = -1;

    public PatternTextureChooser(int colorMode) {
        super(IconFactory.createArrowIcons(colorMode));
        // Mode values other than 0 or 1 are stored as 0, so the preview always takes one of its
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

    public int getSelectedStyle() {
        return selectedStyle;
    }

    public void setSelectedStyle(int selectedStyle) {
        // Only 0..5 are kept; for example 6 or -2 both become -1. The panel is updated only when
        // the stored value changes.
        if (selectedStyle < 0 || selectedStyle > 5) {
            selectedStyle = -1;
        }
        if (this.selectedStyle != selectedStyle) {
            this.selectedStyle = selectedStyle;
            // Keeping styleBox in step means the next actionPerformed reads the same index that
            // was set here.
            styleBox.setSelectedIndex(selectedStyle);
        }
    }

    @Override
    protected Image createPreviewImage() {
        BufferedImage image = null;
        if (DocProps.isDarkBackground()) {
            if (colorMode == 0)
                image = emo.dialog.texture.TexturePaintFactory.createForeTexture(selectedStyle, 3, Color.white, true);
            else if (colorMode == 1)
                image = emo.dialog.texture.TexturePaintFactory.createBackTexture(selectedStyle, 3, Color.white, true);
        } else {
            if (colorMode == 0)
                image = emo.dialog.texture.TexturePaintFactory.createForeTexture(selectedStyle, 3, Color.black, true);
            else if (colorMode == 1)
                image = emo.dialog.texture.TexturePaintFactory.createBackTexture(selectedStyle, 3, Color.black, true);
        }
        return image;
    }
}
