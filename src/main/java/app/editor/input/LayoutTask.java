/*
 * Scrolls a document pane to the anchor whose index the sheet context holds. If the anchor exists,
 * it polls in 10 ms steps until the parent page view's cursor reaches the anchor's start, then
 * scrolls to the zoom-adjusted position. A missing anchor does nothing.
 */
package app.editor.input;

import app.text.layout3.Anchor;
import app.text.layout3.LayoutUtils;
import app.text.layout3.PageLayoutView;
import app.doc.util.EditorHelper;
import app.api.editing.core.SheetContext;

class LayoutTask implements Runnable {
   final DocumentPane target;
   private final SheetContext source;

   LayoutTask(DocumentPane target, SheetContext source) {
      this.target = target;
      this.source = source;
   }

   @Override
   public void run() {
      float scale = EditorHelper.getBorderService().getZoom(this.target);
      Anchor anchor = LayoutUtils.findChildByIndex(this.target, this.source.getAnchorIndex(), true);
      if(anchor != null) {
         // wait until the layout has reached the anchor
         while(((PageLayoutView)anchor.getParent()).getCursorPos() < anchor.getStartOffset(this.target.document)) {
            try {
               Thread.sleep(10L);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }

         float zoom = ((PageLayoutView)anchor.getParent()).getZoom();
         // y is scaled, divided by the page zoom, truncated, then multiplied back, so it snaps to
         // whole page-zoom units. For example, y 101 with scale 1 and zoom 2 gives 50.5, truncated
         // to 50, so 100.
         int y = (int)((float)((int)((float)anchor.getY() * scale / zoom)) * zoom);
         this.target.scrollTo((int)((float)anchor.getX() * scale), y);
      }

   }
}
