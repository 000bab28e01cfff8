/*
 * Refreshes a text editor on any action event by asking its action handler to update the view with
 * code 15 and marking the caret for repaint.
 */
package vba.word;

import app.doc.util.TextEditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RangeRepaintListener implements ActionListener {

    final Range range;
    private final TextEditor docView;

    RangeRepaintListener(Range range, TextEditor v) {
        this.range = range;
        this.docView = v;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        docView.getActionHandler().updateView(docView, 15);
        docView.getCaret().setRepaintFlag(true);
    }
}
