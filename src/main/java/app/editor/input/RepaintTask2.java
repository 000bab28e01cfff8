/*
 * Runnable that revalidates the panel before repainting, so the repaint follows the fresh layout.
 */
package app.editor.input;

import g.a9.view.DocumentPanel;

public class RepaintTask2 implements Runnable {
    final DocumentPanel owner;

    public RepaintTask2(DocumentPanel documentPanel) {
        owner = documentPanel;
    }

    @Override
    public void run() {
        owner.revalidate();
        owner.repaint();
    }
}
