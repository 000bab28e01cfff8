/*
 * Opens the diagnostic tool's main window and keeps a single live instance: a second construction
 * disposes itself and raises the first. Its content is a ProcessPanel that is also registered for
 * key events.
 */
package yozo.diagnostic;

import emo.system.ImageLoader;

import office.shell.OfficeFrame;

import java.awt.Component;
import java.awt.event.KeyEvent;

/* 程序主窗口
 */
public class DiagnosticFrame extends OfficeFrame {
    
    /**
     * Set by the first frame; the shown code never clears it.
     */
    private static DiagnosticFrame instance;
    
    public DiagnosticFrame() {        
        super("Acme Suite Diagnostic Tool");

        if (instance != null) {
            dispose();
            instance.toFront();
            return;
        }
        instance = this;
        setIconImage(ImageLoader.getImageFor(8606, false));
        setVisible(true);
    }
    
    @Override
    protected Component createContent() {
        ProcessPanel content = new ProcessPanel();
        DiagnosticFrame.registerEventTarget(KeyEvent.class, content);
        return content;
    }
    
}
