/*
 * When an action fires and a slide show frame is active, this opens a screenshot frame built from
 * the current layout's snapshot and bounds. It gives that frame the active frame's bounds, makes
 * the active frame its callback, and installs it as the active frame's input handler.
 */
package app.doc.menu;

import app.magnifier.ScreenshotFrame;
import app.slide.view.SlideEditorPanel;
import app.transition.PageRenderer;
import app.transition.SlideShowFrame;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionHandler implements ActionListener {
    final ShapeMenuCommands outer;

    ActionHandler(ShapeMenuCommands outer) {
        this.outer = outer;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        SlideShowFrame frame = SlideEditorPanel.activeFrame;
        if (frame != null) {
            PageRenderer c = frame.getController();
            // Both the controller and its layout must exist, otherwise the event does nothing.
            if (c != null && c.getLayout() != null) {
                ScreenshotFrame sss = new ScreenshotFrame(c.getLayout().getSnapshot(), c.getLayout().getBounds());
                Rectangle b = frame.getBounds();
                sss.setBounds(b);
                sss.setCallback(frame);
                frame.setInputHandler(sss);
            }
        }
    }
}
