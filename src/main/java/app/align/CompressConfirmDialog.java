/*
 * Modal confirmation shown before pictures are compressed, with a wrapped read-only message, a
 * don't-ask-again check box and Apply/Cancel buttons centred below it. The message's preferred
 * layout size sets the dialog's width and height. actionPerformed records the outcome and closes.
 * getChoice then gives 0 when Apply was not pressed, 1 for Apply with the check box ticked, and 2
 * for Apply alone.
 */
package app.align;

import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ETextArea;

import app.doc.view.TextLayoutView;
import ui.LayoutMetrics;
import ui.layout.metrics.v.FormMetrics;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class CompressConfirmDialog extends EDialog implements ActionListener {
    private ECheckBox dontAskCheck;
    private static int savedPosition;
    private int choice;

    public CompressConfirmDialog(Dialog owner) {
        super(owner, true);
        buildUI();
    }

    private void buildUI() {
        setTitle("示例套件");
        ETextArea textArea = new ETextArea();
        TextLayoutView mtx =(TextLayoutView)textArea.getEditorView().getRootView().getLayoutView();
        mtx.setWrapWidth(FormMetrics.messageWidth);
        mtx.setHorizontalMode((short)2);
        mtx.setVerticalMode((short)2);
        textArea.setOpaque(false);
        textArea.setEditable(false);
        textArea.setFocusable(false);
        textArea.setBorder(null);
        textArea.setLineWrap(true);
        textArea.setText("“压缩图片”命令可能会降低图片的质量。是否应用图片优化？");

        // The size is read after wrapping to the fixed message width, so the check box, buttons
        // and dialog height all follow the message's line count.
        int textAreaWidth = (int)mtx.getPreferredWidth();
        int textAreaHeight= (int)mtx.getPreferredHeight();

        textArea.added(panel, LayoutMetrics.leftMargin, LayoutMetrics.topMargin);
        dontAskCheck = new ECheckBox("不用再提示我(D)", false, 'd', this, null);
        dontAskCheck.added(panel, LayoutMetrics.leftMargin, LayoutMetrics.topMargin * 2 + textAreaHeight);
        int w = LayoutMetrics.leftMargin * 2 + textAreaWidth;
        // x centres the button pair: (w - 2 button widths - gap) / 2, and Cancel sits one button
        // width plus the gap to the right.
        ok = new EButton("应用(A)", 'a', panel, (w - LayoutMetrics.buttonWidth * 2 - LayoutMetrics.buttonGap)
                / 2, LayoutMetrics.topMargin * 3 + textAreaHeight + LayoutMetrics.buttonOffset, this);
        ok.addActionListener(this);
        cancel = new EButton("取消", panel, ok.getX() + LayoutMetrics.buttonWidth + LayoutMetrics.buttonGap,
                ok.getY(), this);
        int h = LayoutMetrics.topMargin * 3 + textAreaHeight + LayoutMetrics.buttonOffset + LayoutMetrics.buttonHeight;
        // init gets the position stored by the previous instance, and its result is kept in the
        // static field for the next one.
        savedPosition = init(savedPosition, w, h);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Any other source, such as Cancel, closes without touching choice, which stays 0.
        if (e.getSource() == ok) {
            if (dontAskCheck.isSelected()) {
                choice = 1;
            } else {
                choice = 2;
            }
        }
        close();
    }

    protected int getChoice() {
        return choice;
    }
}
