/*
 * A panel that paints a barcode preview image inside a rounded frame. renderImage fills the image
 * from the settings vector through BarcodeData. paint uses that image, or a default image it loads
 * when none is set, and draws a rounded background, then the image at the origin, then a rounded
 * border in the parent's background colour.
 */
package app.dialog.tabs;

import app.render3.BarcodeData;

import emo.commonkit.font.FontConfig;
import emo.ebeans.EPanel;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;
import emo.system.ImageLoader;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Vector;

/*** 预览框 */
public class TexturePreview extends EPanel {

    private BufferedImage image;

    public TexturePreview() {
    }

    public TexturePreview(BufferedImage image) {
        this.image = image;
    }

    @Override
    public void paint(Graphics p1) {
        if (this.image == null) {
            // Loaded only while no image is set. Later paints reuse it until setImage or
            // renderImage replaces it.
            this.image = (BufferedImage) ImageLoader.getImage3(8167);
        }
        BufferedImage image = this.image;
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        UI2019 ui = UI2019.get(p1, true);
        ui.rect(0F, 0F, width, height, UIConstants.DPIAdjust(8), UIConstants.DPIAdjust(8), UIConstants.WINDOW_BACKCOLOR, 1f);

        Rectangle bounds = getVisibleRect();
        int centerX = (bounds.width - width) / 2;
        int centerY = (bounds.height - height) / 2;
        //先绘制图片
        FontConfig sfc = FontConfig.wrap((Graphics2D) p1);
        // The image is stretched to the DPI-adjusted size of its width and height minus one.
        sfc.drawImage(image, 0, 0,
                UIConstants.DPIAdjust(width - 1), UIConstants.DPIAdjust(height - 1), null);
        //绘制边框
        setOpaque(false);
        // The border is a fixed DPI-adjusted 254-unit square with radius-8 corners. It assumes the
        // panel has a parent, whose colour fills outside the corners.
        ui.pBorder(0F, 0F, UIConstants.DPIAdjust(254), UIConstants.DPIAdjust(254), UIConstants.DPIAdjust(0), UIConstants.DPIAdjust(8), UIConstants.DPIAdjust(8), getParent().getBackground(), 1f);
        sfc.dispose();
        super.paint(p1);
    }

    public BufferedImage getImage() {
        return image;
    }

    public void setImage(BufferedImage image) {
        this.image = image;
    }

    /*** 生成预览图片 */
    public void renderImage(Vector settings) {
        BarcodeData bd = new BarcodeData();
        // The order matters: settings are loaded, then encoded and laid out, and only then is the
        // image read.
        bd.loadFromVector(settings);
        bd.encodeAndLayout();
        image = (BufferedImage) bd.getImage();
    }

}
