package app.dropdown;

import emo.ebeans.EScrollBarUI;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseListener;

import javax.swing.JScrollBar;

class PopupScrollBarUI extends EScrollBarUI {

    void addArrowListeners(MouseListener l) {
        decrButton.addMouseListener(l);
        incrButton.addMouseListener(l);
    }

    /*
     * Lays out the vertical scrollbar with square arrow buttons at both
     * ends and keeps the thumb between them.
     */
    protected void layoutVScrollbar(JScrollBar sb) {
        Dimension sbSize = sb.getSize();
        Insets sbInsets = sb.getInsets();

        /*
         * Width and left of the thumb area.
         */
        int itemW = sbSize.width - (sbInsets.left + sbInsets.right);
        int itemX = sbInsets.left;

        /*
         * Both arrow buttons are as tall as the bar is wide.
         */
        int decrH = sbSize.width;
        int decrY = sbInsets.top;
        int incrH = sbSize.width;
        int incrY = sbSize.height - (sbInsets.bottom + incrH);

        int insetsH = sbInsets.top + sbInsets.bottom;
        int buttonsH = decrH + incrH;
        float itemH = sbSize.height - (insetsH + buttonsH);

        /* The thumb is proportional to the ratio of extent and range,
         * clamped to the minimum and maximum thumb sizes.
         */
        float min = sb.getMinimum();
        float extent = sb.getVisibleAmount();
        float range = sb.getMaximum() - min;
        float value = sb.getValue();

        // An empty or inverted range gives the largest thumb.
        int thumbH = (range <= 0)
                ? (getMaximumThumbSize().height)
                : (int) (itemH * (extent / range));

        thumbH = Math.min(Math.max(thumbH, getMinimumThumbSize().height),
                getMaximumThumbSize().height);

        int thumbY = incrY - thumbH;

        // At the end of the range the thumb keeps its place right above the lower button.
        if (sb.getValue() < sb.getMaximum() - sb.getVisibleAmount()) {
            float valueMax = range - extent;
            float valueRange = itemH - thumbH;
            // The 0.5 rounds to the nearest pixel. With a value range of 100, value 25 of a
            // valueMax of 50 gives 50.
            thumbY = (int) (0.5f + (valueRange * ((value - min) / valueMax)));
            thumbY += decrY + decrH;
        }

        /* Too short for full-size buttons: split the height between them. */
        int availH = sbSize.height - insetsH;
        if (availH < buttonsH) {
            incrH = decrH = availH / 2;
            incrY = sbSize.height - (sbInsets.bottom + incrH);
        }

        /*
         * This is where the ascent and descent arrows are adjusted
         */
        int w = sb.getWidth();
        int h = sb.getHeight();

        // The buttons take their size from the bar's full width, so the shrunken heights from the
        // split above are not used here.
        decrButton.setBounds(0, 0, w, w);
        incrButton.setBounds(0, (h - w), w, w);

        int itemY = decrY + decrH;
        trackRect.setBounds(itemX, itemY, itemW, incrY - itemY);

        // A thumb as tall as the track means everything fits, so no thumb is drawn.
        if (thumbH >= (int) itemH) {
            setThumbBounds(0, 0, 0, 0);
        } else {
            /* Make sure that the thumb doesn't overlap the arrow buttons. */
            if ((thumbY + thumbH) > incrY) {
                thumbY = incrY - thumbH;
            }
            if (thumbY < decrY + decrH) {
                // The 1 leaves a one-pixel gap below the upper button.
                thumbY = decrY + decrH + 1;
            }

            setThumbBounds(itemX, thumbY, itemW, thumbH);
        }
    }

    // Keeps the thumb between the two square arrow buttons.
    protected void setThumbBounds(int x, int y, int width, int height) {
        int h = scrollbar.getWidth();
        int y1 = scrollbar.getHeight();
        // The upper button's height equals the bar width, so h marks where the track starts.
        if (y < h) {
            y = h;
        }
        // The thumb's bottom may not pass the top of the lower button, which sits at height minus
        // width.
        if (y > y1 - h - height) {
            y = y1 - h - height;
        }
        super.setThumbBounds(x, y, width, height);
    }
}
