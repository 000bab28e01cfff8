/*
 * Carries out page navigation, zoom, rotation and print commands for a PageView. Each command
 * follows one of two paths chosen by PdfRenderer.USE_PDFIUM: a non-negative value hands the
 * request to the native renderer by document handle, otherwise the layout's page bounds drive
 * scrolling. Most commands end with updateView(e, 3), which refreshes both the status bar and the
 * viewer.
 */
package app.pdf.view;

import app.print.PrintManager;
import app.print.PrintSettings;
import app.zoom.ZoomController;
import app.zoom.ZoomValue;
import app.pdf.page.PageBounds;
import app.render2.RenderManager;

import emo.ebeans.EComboItem;
import emo.ebeans.UIConstants;
import emo.system.ActionManager;
import emo.system.AppContext2;
import emo.system.AppPaths;
import emo.system.MessageBox;

import java.util.HashMap;

import org.icepdf.core.pobjects.Destination;
import org.icepdf.core.pobjects.Name;
import org.icepdf.core.pobjects.OutlineItem;
import org.icepdf.core.pobjects.actions.Action;
import org.icepdf.core.pobjects.actions.GoToAction;
import org.icepdf.core.util.Library;

public class PageNavigator {
   /**
    * goToPage ignores a target outside the page range, so moving past either end only refreshes
    * the view.
    */
   public void nextPage(PageView e) {
      int n = PdfSupport.getCurrentPageIndex(e);
      this.goToPage(e, n + 1);
      this.updateView(e, 3);
   }

   public void previousPage(PageView e) {
      int n = PdfSupport.getCurrentPageIndex(e);
      this.goToPage(e, n - 1);
      this.updateView(e, 3);
   }

   public void firstPage(PageView e) {
      if(PdfSupport.getCurrentPageIndex(e) != 0) {
         this.goToPage(e, 0);
         this.updateView(e, 3);
      }
   }

   public void lastPage(PageView e) {
      int n = e.getPageCount() - 1;
      if(PdfSupport.getCurrentPageIndex(e) != n) {
         this.goToPage(e, n);
         this.updateView(e, 3);
      }
   }

   /**
    * In layout mode the view scrolls to the page's top-left corner, moved up by the layout's top
    * offset and then down 3 pixels.
    */
   public void goToPage(PageView pageView, int page) {
      if(page >= 0 && page < pageView.getPageCount()) {
         if(PdfRenderer.USE_PDFIUM >= 0) {
            PdfRenderer.gotoPage(pageView.pdfium.hDoc, page);
         } else {
            PageBounds p = pageView.getUI().getLayout().getPageBounds(page);
            pageView.scrollToPosition((int)p.getX(), (int)p.getY() - pageView.getUI().getLayout().getTopOffset() + 3);
         }
      }

      this.updateView(pageView, 3);
   }

   public void zoomIn(PageView e) {
      e.getZoomState().getZoomController().zoomOut();
      this.updateView(e, 3);
   }

   public void zoomOut(PageView e) {
      e.getZoomState().getZoomController().zoomIn();
      this.updateView(e, 3);
   }

   /**
    * The first preset gives mode -1 with scale 1.0, and the next three give modes 0, 1 and 2 with
    * scale -1. An unknown name still reaches applyZoom as mode -1, scale -1. In layout mode
    * fitZoomFor(2) runs first whatever the preset.
    */
   public void setZoomPreset(PageView e, String preset) {
      int n = -1;
      float n4 = -1.0F;
      if(PdfRenderer.USE_PDFIUM < 0) {
         e.getZoomState().getZoomController().fitZoomFor(2);
      }

      if(preset.equals("实际大小")) {
         n = -1;
         n4 = 1.0F;
      } else if(preset.equals("适合页面")) {
         n = 0;
      } else if(preset.equals("适合宽度")) {
         n = 1;
      } else if(preset.equals("适合高度")) {
         n = 2;
      }

      e.getZoomState().getZoomController().applyZoom(n, n4);
      this.updateView(e, 3);
   }

   public void setZoomValue(PageView e, int n, float n2) {
      e.getZoomState().getZoomController().applyZoom(n, n2);
      this.updateView(e, 3);
   }

   public void applyZoomInput(PageView e, Object object) {
      String string = "";
      if(object instanceof EComboItem) {
         Object object2 = ((EComboItem)object).getSelectedItem();
         string = (String)object2;
      } else if(object instanceof String) {
         string = (String)object;
      }

      // Input that is neither a combo item nor a string leaves the text empty, so only the view is
      // refreshed.
      if(string.length() > 0) {
         // A bare number is rounded and given a percent sign, so "87.6" becomes "88%"; text that
         // does not parse passes on unchanged.
         if(string.indexOf("%") == -1) {
            try {
               float n = Float.parseFloat(string);
               int k = Math.round(n);
               string = k + "%";
            } catch (Exception exception) { }
         }

         ZoomValue v = new ZoomValue(0.0F);
         float parseZoom = ZoomController.parseZoom(e, string, v);
         // Out of range, a message is shown and the label of action 294 is reset to the current
         // zoom, e.g. a zoom of 1.25 gives "125%".
         if(parseZoom < ZoomController.minZoom || parseZoom > ZoomController.maxZoom) {
            String s2 = "w10326";

            MessageBox.show(s2);
            int n2 = (int)(e.getZoom() * 100.0F);
            String s3 = n2 + "%";
            e.getHost().getActionManager().setLabel(294, s3);
         } else {
            if(v.getMode() != -1) {
               this.setZoomValue(e, v.getMode(), 1.0F);
            } else {
               this.setZoomValue(e, -1, v.getScaling());
            }

            String s = (int)(e.getZoom() * 100.0F) + "%";
            e.getHost().getActionManager().setLabel(294, s);
         }
      }

      this.updateView(e, 3);
   }

   public void fitToWindow(PageView e) {
      e.getZoomState().getZoomController().resetMode();
   }

   public void setViewMode(PageView e, PrintSettings printSetting) {
      e.getZoomState().getTileCache().applySettings(printSetting);
   }

   public void print(PageView e, PrintSettings s) {
      new PrintManager(e).startPrint(s);
   }

   /**
    * Toggles the view option for the current document and mirrors the result on flag action 28672
    * of the PdfActionFlagSet stored in the context. The flag is selected as the returned value
    * when visible is true and as its inverse otherwise. On OS 1 without AppPaths support only a
    * message appears.
    */
   public static void setActionFlag(AppContext2 appContext2, boolean visible) {
      if(UIConstants.OS != 1 || AppPaths.isSupported()) {
         boolean n = appContext2.getViewOptions().toggleOption(appContext2.getCurrentDocument(), visible);
         ActionManager actionManager = (ActionManager)appContext2.getAttribute(PdfActionFlagSet.class);
         actionManager.setSelectedFlag(28672, visible?n:!n);
      } else {
         MessageBox.show("w11440");
      }
   }

   /**
    * An action overrides the item's own destination: a GoTo action supplies it directly, and any
    * other action is read from its "D" entry.
    */
   public void goToOutlineItem(PageView pageView, OutlineItem outlineItem) {
      Destination dest = outlineItem.getDest();
      if(outlineItem.getAction() != null) {
         Action action = outlineItem.getAction();
         if(action instanceof GoToAction) {
            GoToAction gtaction = (GoToAction)action;
            dest = gtaction.getDestination();
         } else {
            Library lib = action.getLibrary();
            HashMap entries = action.getEntries();
            dest = new Destination(lib, lib.getObject(entries, new Name("D")));
         }
      }

      if(dest != null && dest.getPageReference() != null) {
         int pageNumber = pageView.getDocument().getPageTree().getPageNumber(dest.getPageReference());
         if(pageNumber < 0) {
            return;
         }

         // Layout and destination zoom are settled before page bounds are read; a negative page
         // number has already ended the jump.
         if(pageView.getUI().getLayout().needsRefresh()) {
            pageView.refreshLayout();
         }

         if(dest.getZoom() != null && dest.getZoom() > 0.0F) {
            setZoomValue(pageView, -1, dest.getZoom());
         }

         PageBounds p = pageView.getUI().getLayout().getPageBounds(pageNumber);
         if(p != null) {
            int x = (int)p.getX();
            int y = (int)p.getY();
            float storedScaling = pageView.getZoomState().getZoomController().getZoomValue().getStoredScaling();
            if(dest.getLeft() != null && dest.getLeft().floatValue() != 0.0F) {
               x += (int)((float)dest.getLeft() * storedScaling);
            }

            // Offsets are scaled into view pixels, and zero or absent values are skipped. Top
            // counts upward from the page bottom, so a page 1000 pixels high with top 700 at
            // scaling 1.25 lands 1000 - 875 = 125 pixels below the page top.
            if(dest.getTop() != null && dest.getTop().floatValue() != 0.0F) {
               y += (int)((float)p.getHeight() - (float)dest.getTop() * storedScaling);
            }

            pageView.scrollToPosition(x, y);
         }

         // A FITH destination then applies setZoomPreset's mode-1 preset.
         if(dest.getType() != null && dest.getType().equals(Destination.TYPE_FITH)) {
            setZoomPreset(pageView, "适合宽度");
         }

      }
   }

   /**
    * The render manager's pending-zoom value holds the rotation angle, and each turn adds 90. The
    * native path receives the new angle, while layout mode rebuilds the layout and scrolls back to
    * the current page.
    */
   public void rotateClockwise(PageView e) {
      int n = PdfSupport.getCurrentPageIndex(e);
      RenderManager mRenderManager = e.getZoomState();
      float n2 = mRenderManager.getPendingZoom();
      mRenderManager.setPendingZoom(n2 + 90.0F);
      if(PdfRenderer.USE_PDFIUM >= 0) {
         PdfRenderer.rotate(e.pdfium.hDoc, (int)n2 + 90);
      } else {
         this.refreshPage(e, n);
      }

   }

   public void rotateCounterclockwise(PageView e) {
      int n = PdfSupport.getCurrentPageIndex(e);
      RenderManager mRenderManager = e.getZoomState();
      float n2 = mRenderManager.getPendingZoom();
      mRenderManager.setPendingZoom(n2 - 90.0F);
      if(PdfRenderer.USE_PDFIUM >= 0) {
         PdfRenderer.rotate(e.pdfium.hDoc, (int)n2 - 90);
      } else {
         this.refreshPage(e, n);
      }

   }

   /**
    * Rebuilds the layout, reapplies the current zoom mode and value, scrolls back to page n when
    * it is valid, repaints and clears the dirty flag.
    */
   private void refreshPage(PageView e, int n) {
      e.refreshLayout();
      ZoomController zoomController = e.getZoomState().getZoomController();
      zoomController.applyZoom(zoomController.getZoomValue().getMode(), zoomController.getZoom());
      if(n >= 0 && n < e.getPageCount()) {
         PageBounds p = e.getUI().getLayout().getPageBounds(n);
         e.scrollToPosition((int)p.getX(), (int)p.getY() - e.getUI().getLayout().getTopOffset() + 3);
      }

      e.repaint();
      e.getZoomState().setDirty(false);
   }

   /**
    * Bit value 1 refreshes the status bar and bit value 2 calls refreshViewer(false); 3 does both.
    */
   private void updateView(PageView e, int n) {
      if((n & 1) == 1) {
         e.getHost().getStatusBar().refresh(1);
      }

      if((n & 2) == 2) {
         e.refreshViewer(false);
      }

   }

   public void noop() {
   }
}
