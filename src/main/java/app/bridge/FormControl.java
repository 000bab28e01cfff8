/*
 * Wraps one indexed range of a TextEditor as a form control. It picks one of three run lookups by
 * the kind fixed in the constructor, and it adjusts the selection when the selection crosses
 * sections.
 */
package app.bridge;

import app.api.objects.ControlRange;
import app.doc.util.TextEditor;
import app.attrs.BitMaskUtil;
import app.editor.input.SelectionUtil;
import app.style2.TextEditUtil;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;

public class FormControl extends RangeViewBase implements ControlRange
   {
      private int kind;

      public FormControl(TextEditor editor, int index, int kind)
      {
         super(editor, index);
         this.kind = kind;
      }

      @Override
      public TextRun[] getRuns()
      {
         TextRun[] runs = new TextRun[1];
         DocumentModel doc = document.getDocument();
         TextRun format = doc.getLeafElement(sectionIndex);
         // Kinds 2 and 0 have their own lookups, and every other value falls to the level-1
         // lookup. The array always holds exactly one run.
         if (kind == 2) {
            runs[0] = TextEditUtil.getRunBeforeLevel2(doc, format);
         } else if (kind == 0) {
            runs[0] = TextEditUtil.getRunBeforeLevel0(doc, format);
         } else {
            runs[0] = TextEditUtil.getRunBeforeLevel1(doc, format);
         }
         return runs;
      }

      @Override
      public void updateSelection()
      {
         long s = getOffset();
         long e = document.getSelectionEnd();
         // When the offset and the selection end lie in different sections, the span flag is set
         // on an empty range at the offset before the bounds refresh.
         if (BitMaskUtil.sectionIndex(s) != BitMaskUtil.sectionIndex(e))
            SelectionUtil.setSpanFlag(document, s, s, false);
         document.getSelectionBounds().refresh();
      }
   }
