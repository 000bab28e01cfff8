/*
 * Requests keyboard focus for the stored editor pane and then makes its caret visible; run does
 * not use the stored owner.
 */
package app.desktop;

import javax.swing.JEditorPane;

class CaretFocusTask implements Runnable {

    final HheaTable owner;
    private final JEditorPane editor;

    CaretFocusTask(HheaTable owner, JEditorPane editor) {
        this.owner = owner;
        this.editor = editor;
    }

    @Override
    public void run() {
        this.editor.requestFocus();
        this.editor.getCaret().setVisible(true);
    }
}
