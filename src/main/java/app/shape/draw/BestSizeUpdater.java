/*
 * Runnable that revalidates an editor. When the editor has a parent document view, it also reads a
 * best-size setting, pushes it to the ruler, deactivates the ruler, refreshes the editor and
 * stores the value as an option state.
 */
package app.shape.draw;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.RulerView;

class BestSizeUpdater implements Runnable {
   private final TextEditor editor;
   private final RulerView ruler;

   BestSizeUpdater(TextEditor editor, RulerView ruler) {
      this.editor = editor;
      this.ruler = ruler;
   }

   @Override
   public void run() {
      this.editor.revalidate();
      if (EditorHelper.getParentDocView(this.editor) != null) {
         EditorHelper.getParentDocView(this.editor).revalidate();
         short bestSize = EditorHelper.getBorderService().getSettingValue(this.editor, "最佳大小", false);
         this.ruler.setBestSize(bestSize);
         if (this.ruler.isActive()) {
            this.ruler.setActive(false);
         }

         FrameEdge.refresher.refreshEditor(this.editor);
         // The float divisor keeps the fraction, e.g. a setting of 150 is stored as 1.5F.
         this.editor.getContext().getOptions().setState(294, bestSize / 100.0F);
      }
   }
}
