/*
 * Captures the screen the host frame is on and shows it full size in an undecorated modal dialog
 * holding a ScreenshotPanel for annotating. The image comes from a native call or from Robot,
 * after a short wait when the frame is hidden. Because the dialog is modal, setVisible(true) in
 * the constructor blocks until the dialog is hidden. The caller then checks isFailed and reads
 * getScreenshot, which returns null once dismiss has run.
 */
package app.textedit;

import emo.commonkit.image.ImageUtils;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EDialog;
import emo.ebeans.ScreenUtil;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.system.AppContext2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.JDialog;

public class ScreenCaptureDialog extends EDialog {
    private ScreenshotPanel canvas;
    
    private AppContext2 host;
    
    /**
     * Set when UIConstants.OS is 1; it selects the native capture path and skips always-on-top.
     */
    private boolean useNativeCapture = UIConstants.OS == 1;
    
    /**
     * Set only when capture produced no image; an exception during setup is printed and leaves it
     * false.
     */
    private boolean failed = false;
    
    public ScreenCaptureDialog(AppContext2 host) { 
        super(host.getFrame(), true);
        
        setHost(host);
        
        try {
            Rectangle b = ScreenUtil.getBounds(ScreenUtil.getScreen(host.getFrame()));
            
            // True only with more than one screen, UIConstants.OS 0, getWinOSVersion at least 10
            // and DPIZoom not 1.
            boolean hasSecondaryMonitor = ScreenUtil.getScreenCount() > 1
                    && UIConstants.OS == 0
                    && ENativeMethods.getWinOSVersion() >= 10
                    && UIConstants.DPIZoom != 1;
            if (hasSecondaryMonitor && ScreenUtil.getScreen(host.getFrame()) != 0) {
                Rectangle primary = ScreenUtil.getBounds(0);
                // A non-primary screen with nonzero x is moved to start right after the primary
                // screen, keeping its size. Example: a primary screen at 0,0 that is 1920 wide and
                // b.x 2400 give x 1920.
                if (b.x != 0) {
                    b = new Rectangle(primary.x + primary.width,
                            primary.y, b.width, b.height);
                }
            }
            
            Dimension size = new Dimension(b.width, b.height);
            
            BufferedImage screenshot = null;
            
            // A hidden frame gets a pause before capture: 500 ms on the native path, and 500 or
            // 200 ms with Robot.
            boolean needDelay = !host.getFrame().isVisible();
            
            if (useNativeCapture && ENativeMethods.check() == 0) {
                if (needDelay) Thread.sleep(500);
                BufferedImage tmp = ImageUtils.loadImageFor(ENativeMethods.getScreenshot2(), false, null, false);
                if (tmp != null) {
                    // The loaded image is drawn into an opaque RGB image of the same size.
                    screenshot = new BufferedImage(tmp.getWidth(), tmp.getHeight(), BufferedImage.TYPE_INT_RGB);
                    Graphics g = screenshot.getGraphics();
                    g.drawImage(tmp, 0, 0, null);
                    g.dispose();
                }
            }
            else {
                Robot robot = new Robot();
                if (needDelay) robot.delay(useNativeCapture ? 500 : 200);
                screenshot = robot.createScreenCapture(b);
            }
            
            if (screenshot != null) {
                this.canvas = new ScreenshotPanel(this, screenshot,
                        (int) size.width, (int) size.height);
                getContentPane().add(getCanvas(), BorderLayout.CENTER);

                setUndecorated(true);
                setSize(size);

                if (!useNativeCapture) setAlwaysOnTop(true);
                
                setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                // Blocks here until the modal dialog is hidden.
                setVisible(true);
            }
            else {
                failed = true;
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Returns null when capture failed or after dismiss.
     */
    public BufferedImage getScreenshot() {
        if (getCanvas() == null) return null;
        return getCanvas().getResultImage();
    }
    
    public ScreenshotPanel getCanvas() {
        return canvas;
    }
    
    public boolean isFailed() {
        return failed;
    }
    
    /**
     * Clears the result before releasing the canvas, then drops the host and hides the dialog,
     * which ends the modal wait in the constructor.
     */
    public void dismiss() {
        if (canvas != null) {
            canvas.clearResult();
            canvas.release();
            canvas = null;
        }

        setHost(null);
        EBeanUtilities.clearComponent(this);
        setAlwaysOnTop(false);
        setVisible(false);
        close();
    }

    public AppContext2 getHost() {
        return host;
    }

    public void setHost(AppContext2 host) {
        this.host = host;
    }

    protected void processWindowEvent(WindowEvent e) {
        // Closing the window runs the same teardown as dismiss before normal handling.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            dismiss();
        }
        super.processWindowEvent(e);
    }
}
