package app.editor.input2;

import emo.system.AppContext2;

import app.view2.PageView;
import app.view2.TextView;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The component that an embedded equation is edited in: it is laid over the document at the
 * equation's bounds while the equation is edited and holds the equation editor, which fills it.
 * One holder is made for each application context and shared by all embedded equations of it
 * (EmbeddedEditObject.getEditorHolder).
 */
public class EditorHolder extends JPanel {

   /** The equation editor that fills the holder. */
   private final EquationEditor textView;

   public EditorHolder(AppContext2 context) {
      super(new BorderLayout());
      this.textView = new EquationEditor(context);
      add(this.textView, BorderLayout.CENTER);
   }

   /** The editor the holder shows. */
   public TextView getTextView() {
      return this.textView;
   }

   /**
    * Shows the equation page in the editor and lays the holder out again for it; a null page
    * leaves the editor as it is.
    */
   public void setContent(PageView page) {
      if (page == null) {
         return;
      }
      this.textView.setPageView(page);
      revalidate();
      repaint();
   }
}
