/*
 * Paints an image stretched to the panel's full size, or a white outline when there is none. Over
 * it go a two-pixel accent border and a filled right triangle in the bottom-right corner, and on
 * the triangle a white check mark. setImage stores the image and asks for a repaint, so
 * paintComponent always draws the latest image.
 */
package app.filebrowser;

import emo.ebeans.EPanel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * 显示图片的面板，并在右下角绘制带勾选标记的三角。
 */
class ImageGripPanel extends EPanel {
    /** 拥有此面板的面板 */
    final PanelHost owner;
    /** 要显示的图片 */
    private Image image;
    /**
     * 构造面板
     * @param fbp 拥有此面板的父面板
     * @param image 要显示的图片
     */
    public ImageGripPanel(PanelHost fbp, ImageIcon image)  {
        this.owner = fbp;
        setOpaque(true);
        // A null icon becomes a null image, so painting takes the white-outline branch instead of
        // failing.
        setImage(image != null ? image.getImage() : null);
    }
    /**
     * 设置此面板要显示的图片
     * @param image 图片
     */
    public void setImage(Image image) {
        this.image = image;
        repaint();
    }
    /**
     * 重载父类方法绘制面板
     * @param g 画笔
     */
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D)g;
        int width = getWidth();
        int height = getHeight();
        if (image != null) {
            // 绘制图片
            g2.drawImage(image, 0, 0, width, height, this);
        }
        else {
            g2.setColor(Color.WHITE);
            g2.drawRect(0, 0, width, height);
        }
        // 绘制边框
        g2.setColor(AppStyles.ACCENT_COLOR);
        // The two nested rectangles, one pixel apart, form a border two pixels thick.
        g2.drawRect(0, 0, width-2, height-2);
        g2.drawRect(1, 1, width-4, height-4);
        int gw = 24;
        // 绘制右下角的三角
        for (int i = 5; i <= gw; i++) {
            // Each pass draws a diagonal from (width-i, height-3) to (width-3, height-i). For i
            // from 5 to 24 these stack into a solid triangle whose legs run 3 px inside the bottom
            // and right edges.
            g2.drawLine(width-i, height-3, width-3, height-i);
        }
        // 绘制勾选标记
        g2.setColor(Color.WHITE);
        // Moving the anchor 5 px inward places the mark inside the triangle. With gw 24 the
        // strokes go (W-14,H-8) to (W-11,H-5) to (W-6,H-10) in panel coordinates.
        width -= 5;
        height -= 5;
        g2.setStroke(new BasicStroke(2.0f));
        g2.drawLine(width-gw/2+3, height-3, width-gw/2+6, height-3+3);
        g2.drawLine(width-gw/2+6, height-3+3, width-1, height-5);
    }
}
