/*
 * Scrolls an editor to the current item of its parent ruler view. The anchor's coordinates are
 * scaled by the editor's zoom and lifted 5 units before scrolling. Nothing happens when the layout
 * or its current item is null.
 */
package app.ui.menu2;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.RulerView;
import app.text.layout3.Anchor;

class ScrollPositionTask
implements Runnable {
    final MenuCommandHandler owner;
    private final TextEditor sheet;

    ScrollPositionTask(MenuCommandHandler menuCommandHandler, TextEditor textEditor) {
        this.owner = menuCommandHandler;
        this.sheet = textEditor;
    }

    @Override
    public void run() {
        float zoom = EditorHelper.getBorderService().getZoom(this.sheet);
        RulerView view = (RulerView)EditorHelper.getParentLayout(this.sheet);
        if (view != null) {
            Anchor anchor = (Anchor)view.getCurrentItem();
            if (anchor != null) {
                // Scaled values are truncated by the int casts; for example, an anchor at (100,
                // 40) with zoom 1.5 scrolls to (150, 55).
                this.sheet.scrollRectToPoint((int)(anchor.getX() * zoom), (int)(anchor.getY() * zoom) - 5);
            }
        }
    }
}
