package app.layout.align;

import emo.ebeans.EMenuItem;
import emo.system.AppContext2;

import app.comment.StyleMenuItem;
import app.doc.util.TextEditor;
import app.editor.input.DocumentPane;
import app.preview.PreviewController;

import java.awt.event.ActionEvent;

/**
 * Menu item of the table style galleries (menu values 8740 to 8742), which show the table styles
 * by their own numbers, 0 to 104. Unlike the twenty-item style panel, whose positions are mapped
 * onto style numbers, an item's order here is the style number it applies.
 */
public class TableStyleMenuItem extends StyleMenuItem {

    /** The highest table style number a gallery shows. */
    public static final int LAST_STYLE = 104;

    private TextEditor editor;

    public TableStyleMenuItem(AppContext2 appCtx, int styleNumber, String text, Object icon, int mod,
            int flg, TextEditor txv) {
        super(appCtx, styleNumber, text, icon, mod, flg, txv);
        this.editor = txv;
    }

    /**
     * Applies the item's table style to the table at the selection, keeping the table's style
     * options. A negative event id drops an instant preview; the 0x20000000 bit keeps it, and
     * neither applies anything; the 0x40000000 bit applies the style as an instant preview, which
     * the next of those events drops or keeps.
     */
    public void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();
        if (!(obj instanceof EMenuItem) || editor == null) {
            return;
        }
        int style = ((EMenuItem) obj).order;
        if (style < 0 || style > LAST_STYLE) {
            return;
        }
        int[] fillStyle = BorderApplier.getDefaultFormat(editor);
        fillStyle[0] = style;
        int cmod = e.getID();
        if (cmod < 0) {
            PreviewController.cancelUndo((DocumentPane) editor, false);
            return;
        }
        if ((cmod & 0x20000000) != 0) {
            PreviewController.cancelUndo((DocumentPane) editor, true);
            return;
        }
        boolean isInstantPreview = (cmod & 0x40000000) != 0;
        if (isInstantPreview) {
            PreviewController.prepare((DocumentPane) editor);
        }
        applyStyle(fillStyle);
        if (isInstantPreview) {
            PreviewController.previewByUndo((DocumentPane) editor, editor.getSelectionRanges(), "设置表格样式");
        }
        repaint();
    }
}
