/*
 * Picks the mouse cursor for the page view of its owning mouse handler. setCursorType pushes a
 * cursor only when the requested type differs from the stored one. cursorFor maps type 2 to the
 * move cursor and every other type to the plain hand, loading each image on first use and caching
 * it until release drops the references.
 */
package app.pdf.view;

import emo.system.ImageLoader;

import java.awt.Cursor;
import java.awt.Point;

public class CursorManager {
   private PageMouseHandler owner;
   private byte cursorType;
   private Cursor handCursor;
   private Cursor handMoveCursor;

   public CursorManager(PageMouseHandler owner) {
      this.owner = owner;
   }

   public void setCursorType(byte type) {
      if(this.cursorType != type) {
         // The type is stored only when the native renderer is off; with it on, cursorType keeps
         // its initial value.
         if(PdfRenderer.USE_PDFIUM < 0) {
            this.cursorType = type;
         }

         this.owner.getPageView().setCursor(this.cursorFor(type));
      }
   }

   private Cursor cursorFor(byte type) {
      if(type == 1) {
         if(this.handCursor == null) {
            this.handCursor = ImageLoader.getCursor(5803, new Point(16, 16), "mouse hand", 0);
         }

         return this.handCursor;
      } else if(type == 2) {
         if(this.handMoveCursor == null) {
            this.handMoveCursor = ImageLoader.getCursor(5804, new Point(16, 16), "mouse hand_move", 0);
         }

         return this.handMoveCursor;
      } else {
         if(this.handCursor == null) {
            this.handCursor = ImageLoader.getCursor(5803, new Point(16, 16), "mouse hand", 0);
         }

         return this.handCursor;
      }
   }

   public void release() {
      this.owner = null;
      if(this.handCursor != null) {
         this.handCursor = null;
      }

      if(this.handMoveCursor != null) {
         this.handMoveCursor = null;
      }

   }
}
