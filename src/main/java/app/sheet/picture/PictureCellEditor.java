/*
 * Shows a picture cell as a label that holds an image icon. createComponent applies the given
 * bounds to the label and then calls loadImage. loadImage reads the picture's physical size,
 * limits it to 2560000 pixels, gets the image at that size and enlarges the label to fit. It
 * returns null when the size is unknown or no image comes back. Only a successful load stores the
 * value that getValue returns. stopEditing fires beforeChange and cancelEditing fires afterChange
 * to the listeners kept by AbstractEventSource.
 */
package app.sheet.picture;

import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.ObjectView;
import emo.ebeans.ELabel;
import emo.system.MessageBox;
import emo.system.AppContext2;

import app.doc.util.TextEditor;
import app.sheet.edit.SheetUtil;
import app.sheet.view.SheetView;
import app.format2.PictureObject;
import app.chart.style2.CharacterStyle;
import app.text.layout.AbstractEventSource;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

public class PictureCellEditor
        extends AbstractEventSource
        implements ObjectView {

    protected Object value;
    protected AppContext2 context;
    protected ELabel view;

    @SuppressWarnings("unused")
    protected int type = 2;

    /**
     * The label gets a gray line border on an opaque white background, so any part of the label
     * the image does not cover shows white.
     */
    public PictureCellEditor() {
        view = new ELabel();
        view.setBorder(new LineBorder(Color.gray));
        view.setOpaque(true);
        view.setBackground(Color.white);
        type = 2;
    }

    @Override
    public void initialize(CharacterStyle style) {
    }

    @Override
    public Object getValue() {
        return this.value;
    }

    @Override
    public void setContext(AppContext2 context) {
        this.context = context;
    }

    /** Ready while the label is there to show the picture, that is until dispose. */
    @Override
    public boolean isReady() {
        return view != null;
    }

    @Override
    public boolean stopEditing() {
        fireBeforeChange();
        return true;
    }

    @Override
    public void cancelEditing(AppContext2 dc) {
        fireAfterChange();
    }

    /**
     * The view parameter is the sheet view and is used only for isMirrored; the label is
     * this.view.
     */
    private boolean loadImage(SheetView view, Object value) {
        PictureObject edit = (PictureObject) value;
        int width = edit.getPhysicalWidth();
        int height = edit.getPhysicalHeight();
        // A physical size of -1 in either dimension means the size is unknown. The label is
        // collapsed to 0x0 and SheetUtil.mouseButton1Down is cleared before the warning is shown.
        if (width == -1 || height == -1) {
            this.view.setSize(0, 0);
            MessageBox.show("w10597");
            SheetUtil.mouseButton1Down = false;
            return false;
        }
        float realP = 1;
        // scale down so the image has at most 2560000 pixels
        if (width * height > 2560000) {
            // Both sides are multiplied by the area ratio, so the area shrinks by its square; for
            // 2000 by 2000 (4000000 pixels) p is 0.64 and the result is 1280 by 1280, which is
            // 1638400 pixels.
            float p = (float) 2560000 / width / height;
            width = (int) (width * p);
            height = (int) (height * p);
        }
        edit.setDrawRect(0, 0, width, height);
        BufferedImage image = edit.getImage();
        if (image == null) {
            MessageBox.show("w10597");
            return false;
        }
        // The label bounds come from createComponent. They only grow to fit the image and never
        // shrink.
        Rectangle bs = this.view.getBounds();
        int tw = bs.width;
        int dw = bs.width - width;
        int dh = bs.height - height;
        if (dw < 0) {
            bs.width = width;
        }
        if (dh < 0) {
            bs.height = height;
        }
        if (view.isMirrored()) {
            // In a mirrored sheet the left edge moves by the growth so that the right edge stays
            // in place; with an original width of 100 and an image 150 wide, x drops by 50.
            bs.x = bs.x - (width - tw);
        }
        this.view.setBounds(bs);
        this.view.setVerticalTextPosition(SwingConstants.CENTER);
        this.view.setHorizontalTextPosition(SwingConstants.CENTER);
        ImageIcon icon = new ImageIcon(image);
        this.view.setIcon(icon);
        // The value is set only here, so a failed load keeps whatever value was stored before.
        this.value = value;
        return true;
    }

    @Override
    public Component createComponent(ObjectMediatorHub medi, Object value, boolean selected, int row, int column, int format, Rectangle bs) {
        this.view.setBounds(bs);
        if (!loadImage((SheetView) medi, value)) {
            return null;
        }
        return this.view;
    }

    @Override
    public Component getComponent() {
        return view;
    }

    /**
     * After this, isReady returns false and getComponent returns null.
     */
    @Override
    public void dispose() {
        value = null;
        view = null;
    }

    @Override
    public TextEditor getEditor() {
        return null;
    }

    @Override
    public long getKey() {
        return 0;
    }
}
