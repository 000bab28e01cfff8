package app.headerfooter;

import app.about.TypedValueStore;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;

/**
 * The page preview of the page setup tabs: the page drawn to scale in the panel, with its text
 * area (the page less the margins) framed and the binding margin shaded on the side it is on.
 * The sizes come from the settings, in points: width 512, height 513, top, bottom, left and
 * right margins 514 to 517, binding margin 518, and binding position 258 (0 left, 1 top,
 * 2 right). A value not known (POSITIVE_INFINITY, as for a mixed selection) counts as 0.
 */
public class PreviewPanel extends EPanel {

    private static final Color SHADOW_COLOR = Color.gray;
    private static final Color BINDING_COLOR = new Color(0xd8, 0xd8, 0xd8);

    private int previewWidth;
    private int previewHeight;
    private double pageWidth;
    private double pageHeight;
    private double top;
    private double bottom;
    private double left;
    private double right;
    private double binding;
    private int bindingPosition;

    public PreviewPanel(String title, int width, int height, TypedValueStore settings) {
        this.previewWidth = width;
        this.previewHeight = height;
        setOpaque(false);
        setToolTipText(title);
        loadAttributes(settings);
    }

    /** Places the preview in the parent at x, y, at the size it was made with. */
    public void added(Container parent, int x, int y) {
        EBeanUtilities.added(this, parent, x, y, previewWidth, previewHeight);
    }

    /** Reads the page size, the margins and the binding from the settings. */
    public void loadAttributes(TypedValueStore settings) {
        if (settings == null) {
            return;
        }
        pageWidth = length(settings, 512);
        pageHeight = length(settings, 513);
        top = length(settings, 514);
        bottom = length(settings, 515);
        left = length(settings, 516);
        right = length(settings, 517);
        binding = length(settings, 518);
        bindingPosition = settings.getInt(258);
    }

    private static double length(TypedValueStore settings, int id) {
        double value = settings.getDouble(id);
        return Double.isInfinite(value) || Double.isNaN(value) || value < 0 ? 0 : value;
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (pageWidth <= 0 || pageHeight <= 0) {
            return;
        }
        int shadow = UIConstants.DPIAdjust(2);
        int room = Math.min(getWidth(), getHeight()) - shadow;
        if (room <= 0) {
            return;
        }
        // The longer side of the page takes the room; the page is centred.
        double scale = room / Math.max(pageWidth, pageHeight);
        int w = Math.max(1, (int) (pageWidth * scale));
        int h = Math.max(1, (int) (pageHeight * scale));
        int x = (getWidth() - shadow - w) / 2;
        int y = (getHeight() - shadow - h) / 2;

        g.setColor(SHADOW_COLOR);
        g.fillRect(x + shadow, y + shadow, w, h);
        g.setColor(Color.white);
        g.fillRect(x, y, w, h);

        double textLeft = left;
        double textRight = right;
        double textTop = top;
        if (binding > 0) {
            g.setColor(BINDING_COLOR);
            int b = (int) (binding * scale);
            if (bindingPosition == 1) {
                g.fillRect(x, y, w, b);
                textTop += binding;
            } else if (bindingPosition == 2) {
                g.fillRect(x + w - b, y, b, h);
                textRight += binding;
            } else {
                g.fillRect(x, y, b, h);
                textLeft += binding;
            }
        }

        int tx = x + (int) (textLeft * scale);
        int ty = y + (int) (textTop * scale);
        int tw = w - (int) ((textLeft + textRight) * scale);
        int th = h - (int) ((textTop + bottom) * scale);
        if (tw > 0 && th > 0) {
            g.setColor(UIConstants.OBJECT_DARKER_BACKCOLOR);
            g.drawRect(tx, ty, tw - 1, th - 1);
        }
        g.setColor(Color.darkGray);
        g.drawRect(x, y, w - 1, h - 1);
    }

    /** Drops the settings read; the preview then draws nothing until loadAttributes runs again. */
    public void release() {
        pageWidth = 0;
        pageHeight = 0;
    }
}
