/*
 * Background thread that saves a sheet view's image, either one it was handed or one the view
 * renders offscreen, to the background source's directory as a high- or low-quality variant. It
 * registers itself with the sheet as a task and uses bits of the owner's paintFlags to keep a
 * low-quality pass behind a running high-quality one. Its finally block clears the flags, drops
 * the image, unregisters the task and notifies any thread waiting on this thread object.
 */
package app.sheet.view;

import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

public class ImageRenderThread extends Thread
{
  boolean highQuality;
  BufferedImage image;
  final SheetView owner;

  public ImageRenderThread(SheetView owner, boolean highQuality)
  {
    this.owner = owner;
    this.highQuality = highQuality;
  }

  public void setImage(BufferedImage image)
  {
    this.image = image; }

  public void run() {
    try {
    	this.owner.getSheet().beginTask(this);
      // A low-quality pass polls every 10 ms until bit 2, set while a high-quality pass runs, is
      // clear; a high-quality pass skips the wait.
      while (true)
      {
        if ((this.highQuality) || ((this.owner.paintFlags & 0x2) == 0)) {
          break;
        }
        sleep(10L);
      }
      int value = this.highQuality ? new Integer(this.owner.backgroundSource.getHighQualityValue()).intValue() : new Integer(this.owner.backgroundSource.getLowQualityValue()).intValue();
      this.owner.paintFlags |= (this.highQuality ? 2 : 4);

      BufferedImage bi = this.image == null ? this.owner.renderOffscreen(this.highQuality) : this.image;
      this.owner.saveImage(bi, this.owner.backgroundSource.getDirectory(), value);
      // -3 and -5 are the complements of 2 and 4, so only this pass's own bit is cleared.
      this.owner.paintFlags &= (this.highQuality ? -3 : -5);
      if (this.owner.dirty) {
        SwingUtilities.invokeLater(new ImageUpdateTask(this));
        this.owner.dirty = false;
      }
    }
    catch (Exception e) {
    }
    finally {
      // Every flag bit is zeroed here, whether the pass finished or threw.
      this.owner.paintFlags = 0;
      this.image = null;
      this.owner.getSheet().endTask(this);
      synchronized (this) { notify(); }

    }
  }
}
