/*
 * Paints a light-gray rounded box with a darker rounded border, sized by the width and height
 * given at construction rather than by the component's current bounds. The panel is non-opaque and
 * has no Swing border, so only this painting shows.
 */
package app.shape.edit;

import game.commonkit.ColorUtil;
import emo.ebeans.EPanel;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.Graphics;

/**
 * A panel with a rounded rectangle border for framing content.
 */
class RoundedFramePanel extends EPanel {

    private static final long serialVersionUID = 1L;
    int variant;
    int frameWidth;
    int frameHeight;
    final PictureInsertDialog context;

    public RoundedFramePanel(PictureInsertDialog self, int variant,
                             int width, int height) {
        context = self;
        setOpaque(false);
        setBorder(null);

        this.variant = variant;
        this.frameWidth = width;
        this.frameHeight = height;
    }

    // Render a rounded border for frame panels.
    public void paintComponent(Graphics g) {
        UI2019 ui2019 = UI2019.get(g, true);
        ui2019.rect(0f, 0f, frameWidth, frameHeight,
                UIConstants.DPIAdjust(10), 0,
                ColorUtil.getColor(247, 247, 247),
                UIConstants.DPIAdjust(0.5f));
        // Variant 1 gets the lighter border gray (226); every other value gets 200.
        ui2019.pBorder(0f, 0f, frameWidth, frameHeight,
                UIConstants.DPIAdjust(10), 8f, 8f,
                (variant == 1) ? ColorUtil.getColor(226, 226, 226)
                        : ColorUtil.getColor(200, 200, 200), 1f);
    }
}
