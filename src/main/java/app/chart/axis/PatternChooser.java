/*
 * Fills a texture grid with swatches tied to one fill panel, laid out eight rows by six columns,
 * each with a click handler and tooltip; refreshing only hands focus back to the chart editor's
 * view.
 */
package app.chart.axis;

import emo.dialog.texture.SwatchMouseHandler;
import emo.dialog.texture.TextureGridPanel;

import java.awt.GridLayout;
import java.awt.Insets;

public class PatternChooser extends TextureGridPanel {
    final FillColorPanel owner;

    PatternChooser(FillColorPanel owner) {
        super();
        this.owner = owner;
        // Clears what the superclass constructor added, so the grid holds only the swatches made
        // below.
        removeAll();
        setLayout(new GridLayout(8, 6));
        for (int i = 0; i < cellCount; ++i) {
            cells[i] = new TextureSwatch(owner, patterns[i]);
            cells[i].addMouseListener(new SwatchMouseHandler(this, i));
            cells[i].setToolTipText(getDescription(i));
            add(cells[i]);
        }
    }

    @Override
    public Insets getInsets() {
        int pad = 3;
        return new Insets(pad, pad, pad, pad);
    }

    public void refreshTextures() {
        owner.chartEditor.restoreFocusToView();
    }
}
