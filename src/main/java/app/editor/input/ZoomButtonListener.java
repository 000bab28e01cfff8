/*
 * Applies one zoom step when ShapeViewHelper's shared refresh timer fires. Disabled-type editors
 * get a border reapplied through the border tool; others move the zoom percent by 10 per refresh
 * count within 10 to 500 and mirror it to the split editor. It then stops and clears that timer
 * and drops its editor, so it acts once.
 */
package app.editor.input;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.style2.AttrStyleManager;

/**
 * 缩放用的ActionListener
 */
public class ZoomButtonListener implements ActionListener {

    private TextEditor document;

    private boolean increase;

    public ZoomButtonListener(TextEditor doc, boolean z) {
        document = doc;
        increase = z;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent) {
        if (actionevent.getSource() == ShapeViewHelper.refreshTimer) {
            if (EditorHelper.isDisabledType(document)) {
                if (AttrStyleManager.isHighFlag(document.getMainControl()))
                    document.getBorderTool().removeBorder(document, false);
                document.getBorderTool().applyBorder(document, increase);
            } else {
                // The zoom factor becomes a whole percent, 0.001 keeping it from rounding down:
                // zoom 1.25 gives 125.1, so 125. The step runs when zooming out, or when zooming
                // in below 500.
                short percent = (short) (int) ((document.getZoom() + 0.001D) * 10000D / 100D);
                if (!increase || percent < 500 || !increase
                        && percent <= 10) {
                    // Example: percent 480, increasing, refreshCount 3 gives 510, clamped to 500;
                    // percent 20, decreasing, count 2 gives 0, clamped to 10.
                    short per = (short) (increase ? percent + 10
                            * ShapeViewHelper.refreshCount : percent - 10
                            * ShapeViewHelper.refreshCount);
                    short elem = per <= 500 ? per : 500;
                    elem = elem >= 10 ? elem : 10;
                    ShapeViewHelper.applyZoomPercent(document, elem);

                    TextEditor other = EditorHelper
                            .getSubEditor(document.getMainControl());
                    if (document.getMainControl().isSplitActive()
                            && other != null) {
                        ShapeViewHelper.applyZoomPercent(other, elem);
                    }
                }
            }
            document = null;
            ShapeViewHelper.refreshTimer.stop();
            ShapeViewHelper.refreshTimer = null;
        }
    }
}
