package app.editor.input;

/**
 * Revalidates before repainting, so the paint uses the new layout.
 */
class RepaintTask2 implements Runnable {
    final DocumentPanel owner;

    RepaintTask2(DocumentPanel documentPanel) {
        owner = documentPanel;
    }

    @Override
    public void run() {
        owner.revalidate();
        owner.repaint();
    }
}
