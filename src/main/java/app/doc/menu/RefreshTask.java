/*
 * A Runnable that, when run, switches the editor panel it was given to display mode 4.
 */
package app.doc.menu;

import app.slide.view.SlideEditorPanel;

class RefreshTask implements Runnable {
    final ShapeMenuCommands outer;
    private final SlideEditorPanel appContext;

    RefreshTask(ShapeMenuCommands outer, SlideEditorPanel appContext) {
        this.outer = outer;
        this.appContext = appContext;
    }

    @Override
    public void run() {
        appContext.showMode(4);
    }
}
