/*
 * Bridges the native EPDF renderer and the Swing pane that shows it. Native code reports state
 * into viewInfo and calls back through call, which records each event as a bit in pendingFlags and
 * either acts at once or queues run on the event thread. Run takes the flags atomically, so
 * several callbacks can share one pass. Painting copies native pixels into a cached image.
 */
package app.pdf.view;

import emo.ebeans.EShortcut;
import emo.enative.EPDF;
import emo.system.AppContext2;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class PdfRenderer extends EPDF implements Runnable
{
    public DocumentScrollPane view;
    
    /**
     * Filled by getViewInfo from native code. Entries 4 and 5 are the image size and 6 the page
     * number; 9 to 12 are the left, top, right and bottom of the visible area in screen
     * coordinates, as stored by updateBounds.
     */
    public int[] viewInfo = new int[13];
    
    private BufferedImage cachedImage;
    
    private int imageWidth;
    
    private int imageHeight;
    
    private byte updateMode;
    public int busyCount;
    private long lastHandle;
    private int displayMode;
    private int pendingFlags;
    
    public long findHandle(AppContext2 appContext2) {
        long handle = 0L;
        // walk up from the focused component until a native window handle is found
        for (Component component = appContext2.focusOwner; component != null && component != appContext2.rootComponent && handle == 0L; component = component.getParent()) {
            handle = appContext2.getWindowHandle(component);
        }
        if (handle == 0L) {
            handle = appContext2.getWindowHandle(null);
        }
        return this.lastHandle = handle;
    }
    
    public void updateHandle(AppContext2 appContext2) {
        long handle = this.lastHandle;
        if (this.findHandle(appContext2) != handle) {
            // The new window handle goes to native code, and clearing entry 11 makes the next
            // updateBounds resend the bounds.
            refresh(hDoc, this.lastHandle);
            this.viewInfo[11] = 0;
            this.view.recordLayout(false);
        }
    }
    
    public void setStatus(int n) {
        // A negative n clears bits by masking, e.g. -5 removes 4 and -2 removes 1; a positive n
        // sets them. Status 8 also detaches the view, zeroes the document handle and frees the
        // image.
        this.displayMode = ((n < 0) ? (this.displayMode & n) : (this.displayMode | n));
        EPDF.status(hDoc, n);
        if (n == 8) {
            this.view = null;
            this.hDoc = 0L;
            if (this.cachedImage != null) {
                this.cachedImage.flush();
                this.cachedImage = null;
            }
        }
    }
    
    public int getPageNum() {
        getViewInfo(hDoc, viewInfo);
        return viewInfo[6];
    }
    
    public int[] getViewInfo2() {
        getViewInfo(hDoc, viewInfo);
        return viewInfo;
    }
    
    public void updateBounds(JComponent jComponent) {
        Rectangle visibleRect = jComponent.getVisibleRect();
        Point p = new Point();
        SwingUtilities.convertPointToScreen(p, jComponent);
        int[] viewInfo = this.viewInfo;
        int x = visibleRect.x + p.x;
        int y = visibleRect.y + p.y;
        int width = x + visibleRect.width;
        int height = y + visibleRect.height;
        // The native call is skipped when the visible screen rectangle is unchanged.
        if (x == viewInfo[9] && y == viewInfo[10] && width == viewInfo[11] && height == viewInfo[12]) {
            return;
        }
        viewInfo[9] = x;
        viewInfo[10] = y;
        viewInfo[11] = width;
        viewInfo[12] = height;
        bounds(hDoc, p.x, p.y, jComponent.getWidth(), jComponent.getHeight(), visibleRect.x, visibleRect.y, visibleRect.width, visibleRect.height);
    }
    
    /**
     * x is {x, y, width, height}. It is returned when it overlaps the stored visible rectangle,
     * with touching edges not counting; otherwise the result is null.
     */
    public Object intersects(int[] x) {
        int[] viewInfo = this.viewInfo;
        if (viewInfo[11] > x[0] && x[0] + x[2] > viewInfo[9] && viewInfo[12] > x[1] && x[1] + x[3] > viewInfo[10]) {
            return x;
        }
        return null;
    }
    
    public void paintImage(Graphics graphics, JComponent c) {
        BufferedImage image = this.cachedImage;
        // A mode of exactly 1 drops the image and mode 0 draws it; any other value, such as
        // several bits set, paints nothing.
        if (this.displayMode == 1) {
            if (image != null) {
                this.cachedImage = null;
                image.flush();
            }
        }
        else if (this.displayMode == 0) {
            int[] viewInfo2 = this.getViewInfo2();
            // A smaller native area reuses the existing image without refilling it; call case 3
            // zeroes imageWidth to force a fresh image on the next paint.
            if (image != null && (viewInfo2[4] > this.imageWidth || viewInfo2[5] > this.imageHeight)) {
                image.flush();
                image = null;
            }
            if (image == null) {
                image = this.cachedImage = new BufferedImage(this.imageWidth = viewInfo2[4], this.imageHeight = viewInfo2[5], 1);
                fillImage(hDoc, ((DataBufferInt)image.getRaster().getDataBuffer()).getData(), viewInfo2);
            }
            graphics.drawImage(image, -c.getX(), -c.getY(), null);
        }
    }
    
    /**
     * Renders page n offscreen, taking entry n4 of the page size as width and the other entry as
     * height, scaled by n3. When yes is false each side is four times larger and then drawn back
     * at normal size, e.g. 600 at scale 1.5 renders 3600 pixels and draws 900.
     */
    public void printPage2(Graphics graphics, int n, float n3, int n4, boolean yes) {
        float[] p = pageSize(hDoc, n, true);
        int n5 = yes ? 0 : 2;
        int n6 = (int)(p[n4] * n3) << n5;
        int n7 = (int)(p[n4 ^ 0x1] * n3) << n5;
        BufferedImage bufferedImage = new BufferedImage(n6, n7, 1);
        printPage(hDoc, n, ((DataBufferInt)bufferedImage.getRaster().getDataBuffer()).getData(), n6, n7, n4);
        graphics.drawImage(bufferedImage, 0, 0, n6 >> n5, n7 >> n5, null);
        bufferedImage.flush();
    }
    
    @Override
    protected void call(int n, int scrollValue) {
        try {
            synchronized (this) {
                this.pendingFlags |= 1 << n;
            }
            switch (n) {
                case 0:
                case 1: {
                    this.addBusy(1);
                    this.view.setScrollValue(n == 0, scrollValue);
                    this.addBusy(-1);
                    break;
                }
                case 2: {
                    SwingUtilities.invokeLater(this);
                    break;
                }
                case 3: {
                    this.imageWidth = 0;
                    this.view.repaint();
                    break;
                }
                case 4: {
                    EShortcut.mousePressed();
                    this.view.pageView.requestFocusInWindow();
                    break;
                }
                case 5: {
                    this.updateMode = ((scrollValue != 0) ? (byte) 2 : (byte) 1);
                    SwingUtilities.invokeLater(this);
                    break;
                }
                default:
                    break;
            }
        }
        catch (Throwable t) {}
    }
    
    private synchronized void addBusy(int n) {
        this.busyCount += n;
    }
    
    @Override
    public void run() {
        int pendingFlags;
        // Flags are read and cleared under the lock, so events recorded during this pass wait for
        // the next one; only bits 5 and 2 are acted on.
        synchronized (this) {
            pendingFlags = this.pendingFlags;
            this.pendingFlags = 0;
        }
        if ((pendingFlags & 0x20) != 0x0 && this.view != null) {
            this.view.pageView.mouseHandler.track(this.updateMode);
        }
        if ((pendingFlags & 0x4) != 0x0) {
            this.addBusy(1);
            this.view.applyViewState(true);
            this.addBusy(-1);
        }
    }
}
